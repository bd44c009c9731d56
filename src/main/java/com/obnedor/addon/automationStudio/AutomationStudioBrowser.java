/*
 * Embeds a web page in a content pane and hands it a one-time session key. initContent runs three
 * steps in order: checkValidSettings builds url from control records, createOneTimeToken fetches
 * the key from a host subroutine, and createBrowserInstance opens url and registers this pane as
 * load handler. A failing step shows an error and closes the window, and initContent stops when
 * url or the key is missing. When loading finishes, onLoadingStateChange posts the key to the
 * page's parent window for the url's origin only, then blanks it so it is sent once.
 * windowCloseAllowed saves the pane size and detaches the browser.
 */
package com.obnedor.addon.automationStudio;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.browser.chrome.ChromeBrowserManager;
import com.obnedor.browser.chrome.ChromeLoadHandler;
import com.obnedor.client.ClientResources;
import com.obnedor.tools.EclipseProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.net.MalformedURLException;
import java.net.URL;

public class AutomationStudioBrowser extends ContentPane implements ChromeLoadHandler {

	private static final long serialVersionUID = 1L;
	private ChromeBrowserManager manager;
	private ChromeBrowserManager.Client client;
	private ChromeBrowserManager.Browser browser;
	private Component browserUI;
	/**
	 * Passed to createBrowser as its second argument; false here, so off-screen rendering is not
	 * requested.
	 */
	private boolean useOSR = false; // Off-Screen-Rendering
	private String url;
	private String title = "AutomationStudio";
	private String contextRoot = "pages/AutomationStudio.html";
	/**
	 * Key returned by API.CREATE.ONETIMEUSE.KEY; null until fetched, and set to blank once it has
	 * been posted to the page.
	 */
	private String oneTimeSession;

	/**
	 * Default constructor
	 */
	public AutomationStudioBrowser() {
		setTitle(title);
	}

	@Override
	public boolean shouldShowPane(ContentPane parent) {
		// A super user passes regardless of the key; anyone else needs AUTOMATION.STUDIO or gets
		// an authorization error and the pane is not shown.
		boolean isAllowed = Authorization.checkKey("AUTOMATION.STUDIO");
		if (!Authorization.isSuperUser()) {
			if (!isAllowed) {
				EclipseOptionPane.showAuthorizationError(parent);
				return false;
			}
		}
		return true;
	}

	public void initContent() {
		checkValidSettings();
		// url stays null when checkValidSettings rejected the configuration, so no browser is
		// built.
		if (url == null) {
			return;
		}
		createOneTimeToken();
		// A missing or blank key means the token step failed and has already closed the window.
		if (oneTimeSession == null || oneTimeSession.trim().isEmpty()) {
			return;
		}
		createBrowserInstance();
		setLayout(new BorderLayout());
		add(browserUI, BorderLayout.CENTER);
		setSize(500, 500);
	}

	private void createOneTimeToken() {
		try {
			// Two arguments: 0 returns the key and 1 an error reason; a non-blank reason wins even
			// if a key came back.
			EclipseSubroutine sbr = new EclipseSubroutine("API.CREATE.ONETIMEUSE.KEY", 2);
			sbr.call();
			String errorReason = sbr.getArg(1);
			if (!errorReason.toString().trim().isEmpty()) {
				EclipseOptionPane.showErrorMessage("ErrorMessage", this, "Unable to create an One time session :" + errorReason);
				closeWindow();
				return;
			}
			oneTimeSession = sbr.getArg(0);
			if (oneTimeSession.toString().trim().isEmpty()) {
				EclipseOptionPane.showErrorMessage("ErrorMessage", this, "Unable to create an One time session");
				closeWindow();
				return;
			}
		} catch (SessionException e) {
			EclipseOptionPane.showErrorMessage("ErrorMessage", this, "Unable to create an One time session");
			closeWindow();
			return;
		}
	}

	private void checkValidSettings() {
		// Get the configured settings from the control
		EDynArray apiSettings = Tools.readControlRecord("API.SETTINGS");
		// Position 1 of API.SETTINGS holds the base address; a blank record or blank position 1
		// aborts before url is set.
		if (apiSettings.toString().trim().isEmpty() || apiSettings.get(1).toString().trim().isEmpty()) {
			EclipseOptionPane.showErrorMessage("ErrorMessage", this, "Missing configuration in control record : API.SETTINGS");
			closeWindow();
			return;
		}
		// Get the API Automation Studio configured settings
		EDynArray asSettings = Tools.readControlRecord("AUTOMATION.STUDIO.SETTINGS");
		// Positions 2 and 3 of the studio record must both be filled, though url below is taken
		// only from the API record.
		if (asSettings.toString().isEmpty() || asSettings.get(2).toString().trim().isEmpty()
				|| asSettings.get(3).toString().trim().isEmpty()) {
			EclipseOptionPane.showErrorMessage("ErrorMessage", this,
					"Missing configuration(Embed Url / Base Url) in control record : AUTOMATION.STUDIO.SETTINGS."
							+ "use API configuration -> Automation studio for configuration");
			closeWindow();
			return;
		}

		//Url for accessing as embed
		url = apiSettings.get(1).toString();
		// Adds a slash before contextRoot only when the base lacks one; a base already ending in
		// "/" is used as is.
		if (!url.endsWith("/")) {
			url = url.concat("/");
		}
		url = url.concat(contextRoot);
	}

	/**
	 * Creates a browser instance via the manager.
	 */
	private void createBrowserInstance() {
		manager = ChromeBrowserManager.getInstance();
		client = manager.createClient();
		browser = client.createBrowser(url, useOSR, true);
		browserUI = browser.getUIComponent();
		browserUI.setSize(500, 500);
		client.disableContextMenu();
		// Registering this pane makes onLoadingStateChange fire for the page, which is where the
		// key is delivered.
		client.addLoadHandler(this);
	}

	/**
	 * @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
	public boolean windowCloseAllowed() {
		saveWindowSize();
		// The handler is removed before the references are dropped so no further load callback
		// reaches a pane being closed.
		client.removeLoadHandler(this);
		client = null;
		browser = null;
		Container bp = browserUI.getParent();
		// The component may already be detached, so removal is attempted only while it still has a
		// parent.
		if (bp != null)
			bp.remove(browserUI);
		browserUI = null;
		return true;
	}

	/**
	 * Records the pane's width and height in relative eclipse units (pixels
	 * divided by the font ascent). Sizes smaller than 8 eclipse units are
	 * stored as -1.
	 */
	public void saveWindowSize() {
		float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT);
		float relativeWidth = (float) getWidth() / fontHeight;
		float relativeHeight = (float) getHeight() / fontHeight;
		// E.g. width 400 and height 60 pixels with ascent 10 give 40 and 6; since 6 is below 8,
		// both values are stored as -1.
		if (relativeWidth < 8 || relativeHeight < 8) {
			relativeHeight = -1f;
			relativeWidth = -1f;
		}
		EclipseProperties externProperties = ClientResources.getExternalProps();
		// Keys are the class name plus "_width" and "_height", so every instance of this pane
		// shares one stored size.
		String prefix = this.getClass().getName();
		externProperties.setProperty(prefix + "_width", "" + relativeWidth);
		externProperties.setProperty(prefix + "_height", "" + relativeHeight);
	}

	@Override
	public void onLoadingStateChange(ChromeBrowserManager.Browser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
		// Acts only when loading has stopped and a key is still pending; blanking the key at the
		// end makes later reloads skip this.
		if (!isLoading && oneTimeSession != null && !oneTimeSession.isEmpty()) {
			// Handle post message
			System.out.println("Is Loading end called" + browser.getUrl());
			String targetOrigin = originOf(url);
			if (targetOrigin == null) {
				return;
			}
			// The key is spliced into a script literal and posted to the page's parent window,
			// addressed only to the configured server's origin; the script runs in the page at its
			// current address.
			String json = "{ \"oneTimeSession\":\"" + oneTimeSession + "\"}";
			String postDataScript = "window.parent.postMessage(" + json + ", '" + targetOrigin + "');";
			browser.executeScript(postDataScript, browser.getUrl(), 0);
			oneTimeSession = "";
		}
	}

	/**
	 * Returns the origin (scheme, host and port) of the given address, or null
	 * if it cannot be determined.
	 */
	private static String originOf(String address) {
		if (address == null) {
			return null;
		}
		try {
			URL parsed = new URL(address);
			String host = parsed.getHost();
			// A host holding a quote or backslash is refused because the origin is placed inside a
			// single-quoted script string.
			if (host == null || host.isEmpty() || host.contains("'") || host.contains("\\")) {
				return null;
			}
			int port = parsed.getPort();
			return parsed.getProtocol() + "://" + host + (port == -1 ? "" : ":" + port);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
