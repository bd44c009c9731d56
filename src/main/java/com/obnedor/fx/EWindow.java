/*
 * Lists the window operations other code needs from a frame: extended state and maximized bounds,
 * location, event dispatch, a busy flag, resizing support, the header and main content panels, and
 * disposal.
 */
package com.obnedor.fx;

import com.obnedor.ComponentResizerMover;
import com.obnedor.EclipseFrame;

import java.awt.AWTEvent;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

public interface EWindow {	
	
	public EclipseFrame getEclipseFrame();
	public int getExtendedState();
	public void setExtendedState(int newState);
	public GraphicsConfiguration getGraphicsConfiguration();
	public void setMaximizedBounds(Rectangle r);
	public void setState(int newState);
	public void setLocation(int x, int y);
	public Point getLocation();	
	public void dispatchEvent(AWTEvent e);
	public void setBusy(boolean isBusy);
	public ComponentResizerMover getComponentResizer();
	public JComponent getMainContentPanel();
	public JComponent getHeaderPanel();
	public void dispose();
	
}
