/*
 * Base pane for a widget's body, placed in the centre of a WidgetComponentFX. Subclasses build
 * their nodes in initContent and redraw them in contentChanged. By default the body is redrawn on
 * every refresh, adds no header buttons, ignores mouse events and icons, and asks for no rebuild
 * of the parent frame.
 */
package com.obnedor.widgets.fx;

import com.obnedor.EDynArray;
import com.obnedor.widgets.WidgetTools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetIcon;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;

public abstract class WidgetContentFX extends AnchorPane
{
	protected WidgetComponentFX parent;

	public abstract void initContent(WidgetData data);

	public abstract void contentChanged(EDynArray contentData, WidgetData widgetData);

	public String getBackgroundColor()
	{
		return "#FFFFFF";
	}
	
	@Override
	public void setPrefSize(double width, double height)
	{
		super.setPrefSize(width, height);
		
		// Each child gets its own clip of the new size, as a node can clip only one node; each
		// child is anchored to all four edges so it fills the pane.
		for(Node c : this.getChildren())
		{
			AnchorPane.setBottomAnchor(c, 0.0);
			AnchorPane.setLeftAnchor(c, 0.0);
			AnchorPane.setRightAnchor(c, 0.0);
			AnchorPane.setTopAnchor(c, 0.0);
			
			c.setClip(new Rectangle(width, height));
		}
	}
	
	public void setIcon(WidgetIcon icon)
	{
		
	}

	public void setParentWidget(WidgetComponentFX parent)
	{
		this.parent = parent;
	}

	public WidgetComponentFX getParentWidget()
	{
		return this.parent;
	}

	/**
	 * Called from WidgetComponentFX.openWidgetScreen; subclasses may override how a screen is
	 * opened.
	 */
	protected void openScreen(WidgetData data)
	{
		WidgetTools.openScreen(data);
	}
	
	public boolean redrawOnRefresh()
	{
		return true;
	}
	
	public boolean hasExternalButtons()
	{
		return false;
	}
	
	public Node[] getExternalButtons()
	{
		return new Node[0];
	}

	public void handleEvents(MouseEvent evt)
	{
		
	}
	
	/**
	 * When true, WidgetComponentFX rebuilds its header and menu each time the body is rebuilt on
	 * refresh.
	 */
	public boolean refreshParentContent()
	{
		return false;
	}
}
