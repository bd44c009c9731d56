package com.obnedor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**	Simulates a popup menu window with a JPanel as the content component.
	Essentially the main difference between this and a JPopupMenu is that
	this one can have multiple components in it as opposed to only
	JMenuItem's that JPopupMenu has.

	PopupMenuListener interface has been replicated here and similar
	events fired when the popup window shows and hides. */
public class EPopupWindow extends JPanel
{
	/**	Constructor. Creates an empty popup window right aligned relative to "component".
	 	@param component the component relative to which the window will be shown. */
	public EPopupWindow(Component component)
	{
		this(component, LOWER_RIGHT);
	}

	/**	Constructor. Creates an empty popup window relative to "component".
	 	@param component the component relative to which the window will be shown. */
	public EPopupWindow(Component component, int align)
	{
		parent = component;
		position = align;
		popup = null; handler = null;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(Color.black));
	}

	/**
	 * Visibility is driven by the Popup, not the panel's own flag, so showing installs the dismiss
	 * listeners first and hiding removes them before the popup goes away.
	 */
	public void setVisible(boolean vis)
	{
		// check if already set like that...
		if (vis == isVisible()) return;

		if (handler == null) handler = new PopupHandler();
		if (vis)
		{
			handler.install(parent);
			firePopupMenuWillBecomeVisible();
			popup = getPopup();
		}
		else
		{
			handler.uninstall();
			firePopupMenuWillBecomeInvisible();
			// The popup is hidden after listeners are told, so they still see it on screen when
			// notified.
			popup.hide();
			popup = null;
		}
	}

	/**	Returns whether the pop up window is visible or not. */
	public boolean isVisible()
	{
		// The panel's own visibility flag is never consulted; only a live Popup counts as shown.
		return (popup != null);
	}

	/**	If the window is already open, then this method resets the size of the
		window based on the preferred size of its components and the size of the
		window becomes equal to the preferred size. */
	public void pack()
	{
		// Does nothing while hidden; the next show picks up the preferred size anyway.
		if (popup != null)
		{
			Dimension pref_sz = getPreferredSize();
			if ((pref_sz == null) || (pref_sz.width != getWidth()) ||
				(pref_sz.height != getHeight()))
				popup = getPopup();
		}
	}

	/**
	 * Hides any current popup and shows a new one, because a Popup from PopupFactory cannot be
	 * moved or resized once shown.
	 */
	protected Popup getPopup()
	{
		if (popup != null) popup.hide();
		// The anchor is the parent's lower left corner, converted to screen coordinates.
		Point p = new Point(0, parent.getHeight());
		SwingUtilities.convertPointToScreen(p, parent);
		// For LOWER_LEFT, the popup's right edge lines up with the parent's right edge. A 200 wide
		// popup under an 80 wide parent is shifted left by 120.
		if (position == LOWER_LEFT)
			p.x -= (getPreferredSize().width - parent.getWidth());

		Popup result = PopupFactory.getSharedInstance().getPopup(
			parent, this, p.x, p.y);
		result.show();
		return result;
	}

	public synchronized void addPopupMenuListener(PopupMenuListener l)
	{
		listenerList.add(PopupMenuListener.class, l);
	}

	public synchronized void removePopupMenuListener(PopupMenuListener l)
	{
		listenerList.remove(PopupMenuListener.class, l);
	}

	protected synchronized void firePopupMenuWillBecomeVisible()
	{
		Object[] listeners = listenerList.getListenerList();
		PopupMenuEvent evt = new PopupMenuEvent(this);
		// Listeners are stored as class and listener pairs, so the step is 2, and the list is
		// walked from the end.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i]==PopupMenuListener.class)
				((PopupMenuListener)listeners[i+1]).popupMenuWillBecomeVisible(evt);
		}
	}

	protected synchronized void firePopupMenuWillBecomeInvisible()
	{
		Object[] listeners = listenerList.getListenerList();
		PopupMenuEvent evt = new PopupMenuEvent(this);
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i]==PopupMenuListener.class)
				((PopupMenuListener)listeners[i+1]).popupMenuWillBecomeInvisible(evt);
		}
	}

	protected synchronized void firePopupMenuCanceled()
	{
		Object[] listeners = listenerList.getListenerList();
		PopupMenuEvent evt = new PopupMenuEvent(this);
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i]==PopupMenuListener.class)
				((PopupMenuListener)listeners[i+1]).popupMenuCanceled(evt);
		}
	}

	// inner class to handle events from other components that might hide the popup
	protected class PopupHandler implements WindowListener, ComponentListener,
		MouseListener, MouseMotionListener, MouseWheelListener, KeyListener
	{
		public PopupHandler()
		{ list = null; }

		/**
		 * Records every component it listens to in list, so that uninstall can remove exactly
		 * those listeners.
		 */
		public void install(Component invoker)
		{
			synchronized (lock_object)
			{
				if (list == null)
					list = new ArrayList();

				Window w = SwingUtilities.getWindowAncestor(invoker);
				if (w != null)
				{
					w.addComponentListener(this);
					w.addWindowListener(this);
					list.add(w);
				}
				// Listens on every visible component under the enclosing window or internal frame,
				// so a press or key anywhere in it closes the popup.
				grabContainer(getWindow(invoker));
			}
		}

		public void uninstall()
		{
			synchronized (lock_object)
			{
				if (list != null)
				{
					Component comp;
					// Both windows and components are in the same list; each kind loses only the
					// listeners it was given.
					for (int j = list.size() - 1; j >= 0; j--)
					{
						comp = (Component)list.get(j);
						if (comp instanceof Window)
						{
							((Window)comp).removeComponentListener(this);
							((Window)comp).removeWindowListener(this);
						}
						else
						{
							comp.removeMouseListener(this);
							comp.removeMouseMotionListener(this);
							comp.removeMouseWheelListener(this);
							comp.removeKeyListener(this);
						}
					}
					list = null;
				}
			}
		}

		/**
		 * Walks up to the first Window or JInternalFrame; returns null if neither encloses c.
		 */
		private Container getWindow(Component c)
		{
			// looks for the container enclosing window
			Component w;
			for (w = c; !(w instanceof Window) &&
				!(w instanceof JInternalFrame) && (w != null); w = w.getParent());
			return (Container)w;
		}

		private void grabContainer(Container c)
		{
			// Holds the tree lock so the child array and count stay consistent while the tree is
			// walked.
			synchronized (c.getTreeLock())
			{
				Component comp;
				int comp_count = c.getComponentCount();
				Component[] components = c.getComponents();
				for (int i = 0; i < comp_count; i++)
				{
					comp = components[i];

					// Hidden components and their subtrees get no listeners.
					if (!comp.isVisible()) continue;
					comp.addMouseListener(this);
					comp.addMouseMotionListener(this);
					comp.addMouseWheelListener(this);
					comp.addKeyListener(this);
					list.add(comp);

					if (comp instanceof Container)
						grabContainer((Container)comp);
				}
			}
		}

		public void windowActivated(WindowEvent e)
		{}

		public void windowDeactivated(WindowEvent e)
		{}

		public void windowClosed(WindowEvent e)
		{}

		public void windowOpened(WindowEvent e)
		{}

		public void windowClosing(WindowEvent e)
		{
			EPopupWindow.this.setVisible(false);
		}

		public void windowIconified(WindowEvent e)
		{
			EPopupWindow.this.setVisible(false);
		}

		public void windowDeiconified(WindowEvent e)
		{}

		public void componentHidden(ComponentEvent e)
		{}

		public void componentShown(ComponentEvent e)
		{}

		public void componentMoved(ComponentEvent e)
		{
			EPopupWindow.this.setVisible(false);
		}

		public void componentResized(ComponentEvent e)
		{
			EPopupWindow.this.setVisible(false);
		}

		public void mousePressed(MouseEvent e)
		{
			EPopupWindow.this.setVisible(false);
		}

		public void mouseReleased(MouseEvent e)
		{}

		public void mouseEntered(MouseEvent e)
		{}

		public void mouseExited(MouseEvent e)
		{}

		public void mouseMoved(MouseEvent e)
		{}

		public void mouseDragged(MouseEvent e)
		{}

		public void mouseClicked(MouseEvent e)
		{}

		public void mouseWheelMoved(MouseWheelEvent e)
		{
			EPopupWindow.this.setVisible(false);
		}

		private ArrayList list;
		private Object lock_object = new Object();

		public void keyPressed(KeyEvent e)
		{
			EPopupWindow.this.setVisible(false);
		}

		public void keyTyped(KeyEvent e)
		{}

		public void keyReleased(KeyEvent e)
		{}
	}

	protected Component parent;
	protected int position;
	protected PopupHandler handler;
	private Popup popup;
	public static final int LOWER_RIGHT = 0;
	public static final int LOWER_LEFT = 1;
}
