/*
 * Forwards mouse presses, releases, moves, drags, enters and exits anywhere inside a parent window
 * to that window's component resizer, even over child components that handle the mouse themselves.
 * It listens to every mouse event through the AWT toolkit from construction until dispose.
 */
package com.obnedor.fx;

import com.obnedor.ComponentResizerMover;
import com.intuit.dms.framework.logging.Logger;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OutsideGlassPanel extends JPanel implements AWTEventListener
{
	private EWindow		parentWindow;
	private ComponentResizerMover cr;

	public OutsideGlassPanel(EWindow parentWindow, ComponentResizerMover cr)
	{
		this.parentWindow = parentWindow;
		this.cr = cr;
		
		// Registered globally, so it sees mouse events of the whole application; dispose must be
		// called to unregister it.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}
	
	public boolean contains(int x, int y)
	{
		// Returning false makes Swing never pick this panel as a mouse target, so events reach the
		// components beneath it.
		return false;
	}

	@Override
	public void eventDispatched(AWTEvent event)
	{
		if (event instanceof MouseEvent)
		{
			MouseEvent me = (MouseEvent) event;
			if(me.getComponent() == null)
				return;
			if(!SwingUtilities.isDescendingFrom(me.getComponent(), (Component)parentWindow))
				return;
			// No resizing or moving while the frame is busy or shows a modal dialog.
			if(parentWindow.getEclipseFrame().isBusy() || parentWindow.getEclipseFrame().hasModalDialog())
				return;
			
			// Only events whose own window is parentWindow itself, not a child window inside it.
			if(SwingUtilities.getWindowAncestor(me.getComponent()) == parentWindow)
			{
				me = SwingUtilities.convertMouseEvent(me.getComponent(), me, (Component)parentWindow);
				// The source becomes the deepest component at the converted point, or the window
				// itself if none is there.
				Component newSource = SwingUtilities.getDeepestComponentAt((Component)parentWindow, me.getX(), me.getY());
				if(newSource == null)
					newSource = (Component)parentWindow;
				me.setSource(newSource);
				// Clicks and wheel events are not forwarded.
				switch(me.getID())
				{
					case MouseEvent.MOUSE_PRESSED:	parentWindow.getComponentResizer().mousePressed(me);	break;
					case MouseEvent.MOUSE_RELEASED: parentWindow.getComponentResizer().mouseReleased(me);	break;
					case MouseEvent.MOUSE_MOVED: 	parentWindow.getComponentResizer().mouseMoved(me);		break;
					case MouseEvent.MOUSE_ENTERED: 	parentWindow.getComponentResizer().mouseEntered(me);	break;
					case MouseEvent.MOUSE_EXITED:	parentWindow.getComponentResizer().mouseExited(me);		break;
					case MouseEvent.MOUSE_DRAGGED:	parentWindow.getComponentResizer().mouseDragged(me);	break;
				}
			}
		}
	}
	
	public void dispose()
	{
		try	{ Toolkit.getDefaultToolkit().removeAWTEventListener(this); }
		catch (Throwable err) { LOGGER.warn(err); }
	}
	
	private static final String CLASS_NAME  = OutsideGlassPanel.class.getName();
	private static final Logger LOGGER    = Logger.getLogger(CLASS_NAME);

}
