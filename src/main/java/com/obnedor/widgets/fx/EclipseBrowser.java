package com.obnedor.widgets.fx;

import java.awt.Container;

import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * A web page inside a JavaFX layout (web and report widgets, web pop-up windows). Must be
 * created on the JavaFX thread.
 */
public class EclipseBrowser extends StackPane
{
	private final WebView view = new WebView();
	private final Container swingParent;

	/**
	 * @param enableJSObjects whether the page may run JavaScript
	 */
	public EclipseBrowser(boolean enableJSObjects)
	{
		this(null, enableJSObjects);
	}

	/**
	 * @param swingParent the Swing window that shows this browser
	 * @param enableJSObjects whether the page may run JavaScript
	 */
	public EclipseBrowser(Container swingParent, boolean enableJSObjects)
	{
		this.swingParent = swingParent;
		view.getEngine().setJavaScriptEnabled(enableJSObjects);
		getChildren().add(view);
	}

	public void setUrl(String url)
	{
		view.getEngine().load(url);
	}

	public WebEngine getEngine()
	{
		return view.getEngine();
	}

	/**
	 * @return the Swing window that shows this browser, or null
	 */
	public Container getSwingParent()
	{
		return swingParent;
	}

	/**
	 * Stops the page and lets it go.
	 */
	public void dispose()
	{
		view.getEngine().load(null);
		getChildren().clear();
	}
}
