/*
 * Scroll pane whose vertical scroll bar carries page-up and page-down buttons at its two ends and,
 * optionally, a go-to-page button in the lower-right corner. Button clicks reach actionPerformed,
 * which turns them into calls on each registered PageScrollListener through firePageScrolled. The
 * custom scroll bar enlarges its insets by the buttons' heights, and its UI places the buttons in
 * that reserved space. Scroll steps come from the view's own Scrollable sizes when it has them.
 * Mouse wheel events go first to weakly held "ninja" listeners, and any of them can consume an
 * event before the normal scrolling runs.
 */
package com.obnedor;

import com.obnedor.inputs.NumberInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.WeakHashMap;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class PageableScrollPane extends JScrollPane implements ActionListener {
	public PageableScrollPane(Component view) {
		this(view, false);
	}
	
	public PageableScrollPane(Component view, boolean show_goto_button) {
		this(view, show_goto_button, null);
	}
	
	/**
	 * When parent is null, the go-to button fires a plain GOTO instead of prompting for a number,
	 * because the dialog needs a parent.
	 */
	public PageableScrollPane(Component view, boolean show_goto_button, ContentPane parent) {
		super(view);
		this.parent = parent;
		initComponents(show_goto_button);
	}
	
	protected void initComponents(boolean show_goto) {
		pg_up_button = createPgUpButton();
		pg_up_button.setToolTipText("Previous Page");
		pg_up_button.addActionListener(this);
		pg_down_button = createPgDownButton();
		pg_down_button.setToolTipText("Next Page");
		pg_down_button.addActionListener(this);
		if (show_goto) {
			goto_pg_button = new NoteButton();
			goto_pg_button.setActionCommand("Goto Page");
			goto_pg_button.setToolTipText("Goto Page");
			goto_pg_button.addActionListener(this);
		}
		// The page buttons must already exist at this point, because the ViewerScrollBar
		// constructor adds them to itself.
		setVerticalScrollBar(new ViewerScrollBar());
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		if (show_goto) {
			// In a JScrollPane the lower-right corner is shown only when both scroll bars are
			// present, so the horizontal bar is forced on to keep the go-to button visible.
			setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			setCorner(JScrollPane.LOWER_RIGHT_CORNER, goto_pg_button);}
	}
	
	/**
	 * Subclasses can override these factories to supply other page buttons. The scroll bar insets
	 * and layout then follow each button's preferred height.
	 */
	protected EButton createPgUpButton() {
		return new DoubleArrowButton(SwingConstants.NORTH);
	}
	protected EButton createPgDownButton() {
		return new DoubleArrowButton(SwingConstants.SOUTH);
	}
	
	/**
	 * Turning off the border together with the enabled state leaves a disabled button with just
	 * its painted glyph.
	 */
	public void enablePageUp(boolean b) {
		pg_up_button.setBorderPainted(b);
		pg_up_button.setEnabled(b);
	}
	
	public void enablePageDown(boolean b) {
		pg_down_button.setBorderPainted(b);
		pg_down_button.setEnabled(b);}
	
	public void enablePageDowm(boolean b) {
		enablePageDown(b);}
	
	public boolean isPageUpEnabled() {
		return pg_up_button.isEnabled();}
	
	public boolean isPageDownEnabled() {
		return pg_down_button.isEnabled();}
	
	/**
	 * Sources are compared against the page buttons. If the go-to button was never created, its
	 * field is null and that branch cannot match.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src.equals(pg_up_button))
			firePageScrolled(PREVIOUS);
		else if (src.equals(pg_down_button))
			firePageScrolled(NEXT);
		else if (src.equals(goto_pg_button)) {
			if (parent != null) {
				NumberInput input_field = new NumberInput("goto");
				input_field.setPreferredWidth(4);
				EDynArray res = EclipseOptionPane.showInputDialog("gotopage", parent, "Enter Page Number", input_field, "Go To Page");
				// An empty reply from the dialog fires nothing.
				if (res.toString().isEmpty()) return;
				// Field 1 of the reply is parsed as the page number. A value such as 0 or a
				// negative number shows an error and fires nothing.
				int selectedPage = Tools.uniInt(res.toString(1));
				if (selectedPage < 1) {
					EclipseOptionPane.showErrorMessage("", parent, "Page number should be greater than 0");
					return;
				}
				firePageScrolled(GOTO_EXACT, selectedPage);
			} else {
				firePageScrolled(GOTO);
			}
		}
	}
	
	public synchronized void addPageScrollListener(PageScrollListener l) {
		listenerList.add(PageScrollListener.class, l);
	}
	
	public synchronized void removePageScrollListener(PageScrollListener l) {
		listenerList.remove(PageScrollListener.class, l);
	}
	
	protected void firePageScrolled(int type) {
		firePageScrolled(type, -1);
	}
	
	/**
	 * EventListenerList stores pairs of class and listener, so the loop starts at the last pair
	 * and steps by 2. The most recently added listener is therefore notified first. Each call is
	 * wrapped on its own, so a listener that throws is logged and the rest are still notified.
	 * Page is -1 for every type except GOTO_EXACT.
	 */
	protected void firePageScrolled(int type, int page) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length-2; i >= 0; i -=2) {
			try {
				if (listeners[i] == PageScrollListener.class)
				switch (type) {
				case PREVIOUS:
					((PageScrollListener)listeners[i+1]).previousPageSelected();
					break;
				case NEXT:
					((PageScrollListener)listeners[i+1]).nextPageSelected();
					break;
				case GOTO:
					((PageScrollListener)listeners[i+1]).gotoPageSelected();
					break;
				case GOTO_EXACT:
					((PageScrollListener)listeners[i+1]).gotoPageSelected(page);
					break;
				}
			} catch (Throwable err) {
				LOGGER.error("Error notifying listeners", new Error("Error encountered during notify", err));}
		}
	}
	/**
	 * Add an listener for mousewheel events who gets first dibs
	 */
	public void addMouseWheelNinjaListener(MouseWheelListener listener) {
		// The WeakHashMap with null values serves as a weak set. Adding the same listener twice
		// keeps one entry, and a listener with no other strong reference can drop out on its own.
		synchronized (ninjaLock) {
			mouseWheelNinjaListeners.put(listener,null);
		}
	}

	/**
	 * Override the processing of mouseWheelEvents to include "ninja" listeners
	 * who may prioritize and block others
	 */
	@Override
	protected void processMouseWheelEvent(MouseWheelEvent e) {
		MouseWheelListener[] ninjaListeners;
		synchronized (ninjaLock) {
			// A copy is taken under the lock so that dispatch runs without holding it, and
			// listeners added meanwhile do not disturb the loop.
			ninjaListeners = mouseWheelNinjaListeners.keySet().toArray(new MouseWheelListener[0]);
		}
		// WeakHashMap iteration order is unspecified, so no ninja listener is guaranteed to run
		// before another.
		for (MouseWheelListener ninjaListener: ninjaListeners) {
			// The check runs before each listener and again after the loop. Once any listener
			// consumes the event, later ninjas and the default wheel scrolling are skipped.
			if (e.isConsumed()) {
				return;
			}
			if (ninjaListener != null) {
				ninjaListener.mouseWheelMoved(e);
			}
		}
		if (e.isConsumed()) {
			return;
		}
		super.processMouseWheelEvent(e);
	}

	/**
	 * Fixed 16×16 button that paints its own arrow-and-bar glyph. The glyph coordinates below
	 * assume that size.
	 */
	protected class DoubleArrowButton extends EButton {
		public DoubleArrowButton(int direction) {
			super();
			dir = direction;
			setMargin(new Insets(0, 0, 0, 0));
			setRequestFocusEnabled(false);
			setFocusPainted(false);
			setFocusable(false);
		}
		
		public Dimension getPreferredSize() {
			return pref_size;
		}
		
		public Dimension getMinimumSize() {
			return pref_size;
		}
		
		public void paint(Graphics g) {
			super.paint(g);
			Graphics2D g2d = (Graphics2D)g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(Color.black);
			int[] xpts = new int[3];
			int[] ypts = new int[3];
			// While the button is pressed, the glyph is drawn one pixel down and to the right so
			// the button looks pushed in.
			boolean is_pressed = getModel().isPressed();
			if (is_pressed)
				g2d.translate(1, 1);
			// NORTH draws an upward triangle with a bar above it at y 4–5. Any other direction
			// draws a downward triangle with a bar below it at y 9–10.
			if (dir == SwingConstants.NORTH) {
				xpts[0] = 8;	ypts[0] = 6;
				xpts[1] = 4;	ypts[1] = 11;
				xpts[2] = 12;	ypts[2] = 11;
			} else {
				xpts[0] = 11;	ypts[0] = 3;
				xpts[1] = 4;	ypts[1] = 3;
				xpts[2] = 7;	ypts[2] = 7;}
			g2d.fillPolygon(xpts, ypts, 3);
			if (dir == SwingConstants.NORTH)
				g2d.fillRect(4, 4, 8, 2);
			else
				g2d.fillRect(4, 9, 8, 2);
			if (is_pressed)
				g2d.translate(-1, -1);}
		
		private Dimension pref_size = new Dimension(16, 16);
		private int dir;
	}
	
	protected class NoteButton extends EButton {
		public NoteButton() {
			super("", ImageLoader.getImageIcon("note.gif"));
			setMargin(new Insets(0, 0, 0, 0));
			setRequestFocusEnabled(false);
			setFocusPainted(false);
			setFocusable(false);}
	}
	
	protected class ViewerScrollBar extends JScrollBar {
		public ViewerScrollBar() {
			super(VERTICAL);
			setUI(new ViewerScrollBarUI());
			add(pg_up_button);
			add(pg_down_button);
		}
		
		public void setMaximum(int maximum) {
			super.setMaximum(maximum);
		}
		
		/**
		 * With two DoubleArrowButtons, the top and bottom insets each grow by 16. This shrinks the
		 * track and leaves a strip at each end for the buttons.
		 */
		public Insets getInsets() {
			Insets result = super.getInsets();
			result.top += pg_up_button.getPreferredSize().height;
			result.bottom += pg_down_button.getPreferredSize().height;
			return result;
		}
		
		/**
		 * getViewport is the enclosing pane's viewport. A Scrollable view decides the step from
		 * the rectangle that is currently visible.
		 */
		public int getUnitIncrement(int direction) {
			JViewport viewport = getViewport();
			Component view = viewport.getView();
			if (view instanceof Scrollable) {
				Rectangle view_rect = viewport.getViewRect();
				return((Scrollable)view).getScrollableUnitIncrement(view_rect, getOrientation(), direction);
			} else {
				return super.getUnitIncrement(direction);
			}
		}

		public int getBlockIncrement(int direction) {
			JViewport viewport = getViewport();
			Component view = viewport.getView();
			if (view instanceof Scrollable) {
				Rectangle view_rect = viewport.getViewRect();
				return((Scrollable)view).getScrollableBlockIncrement(view_rect, getOrientation(), direction);
			} else {
				// When the view is not Scrollable, one block is a full visible extent. For a
				// vertical bar showing 400 pixels, that is 400.
				Dimension extent_size = viewport.getExtentSize();
				return getOrientation() == VERTICAL ? extent_size.height : extent_size.width;} 
		}	
	}
	
	// private inner-classes
	
	// places the page up/down buttons in the space reserved by the scroll bar insets
	private class ViewerScrollBarUI extends BasicScrollBarUI {
		/**
		 * After the basic layout, the buttons go into the inset strips. For a bar 300 high with
		 * insets of 16 at top and bottom, page-up sits at y 0 and page-down at y 284, both
		 * spanning the inner width.
		 */
		protected void layoutVScrollbar(JScrollBar sb) {
			super.layoutVScrollbar(sb);
			Dimension sb_size = sb.getSize();
			Insets sb_insets = sb.getInsets();
			int width = (sb_size.width - (sb_insets.left + sb_insets.right));
			int x = sb_insets.left;
			int pg_up_h = pg_up_button.getPreferredSize().height;
			int pg_up_y = sb_insets.top - pg_up_h;
			int pg_down_h = pg_down_button.getPreferredSize().height;
			int pg_down_y = sb_size.height - sb_insets.bottom;
			pg_up_button.setBounds(x, pg_up_y, width, pg_up_h);
			pg_down_button.setBounds(x, pg_down_y, width, pg_down_h);
		}
	}
	
	// Members
	
	private WeakHashMap<MouseWheelListener,Void> mouseWheelNinjaListeners = new WeakHashMap<MouseWheelListener,Void>();
	/**
	 * Guards every access to mouseWheelNinjaListeners.
	 */
	private Object ninjaLock = new Object();
	
	protected ContentPane parent;
	protected EButton pg_up_button;
	protected EButton pg_down_button;
	protected EButton goto_pg_button;
	/**
	 * Type codes that firePageScrolled maps to the PageScrollListener callbacks. Any other value
	 * notifies nobody.
	 */
	protected static final int PREVIOUS = 0;
	protected static final int NEXT = 1;
	protected static final int GOTO = 2;
	protected static final int GOTO_EXACT = 3;
	private static final Logger LOGGER = Logger.getLogger(PageableScrollPane.class);
}
