package com.obnedor;

import com.obnedor.files.IndexedImage;
import com.obnedor.imaging.Imaging;
import com.intuit.dms.framework.logging.Logger;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * <p>
 * The Glass Pane is a special component that shows up in front of all other components on the
 * EclipseFrame.  It is hidden until a message or error needs to either be displayed or have
 * an action performed on it, at which time, this component grabs all mouse and keyboard events,
 * preventing them from going to the components "behind" this one until the condition has been
 * properly managed.
 * </p>
 * <p>
 * This component also coordinates with the EclipseFrame to change the cursor on behalf of
 * currently shown dialogs, messages or its own current "busy" state.
 * </p>
 */
public class EclipseGlassPane extends JComponent implements ActionListener {

	/**
	 * Construct the Glass Pane for the given parent frame.  This contructor initializes all
	 * of the resources it needs that might be "expensive" from the perspctive of performance,
	 * meaning, that it would be worth caching them so that they can be loaded only once.
	 */
	public EclipseGlassPane(EclipseFrame parent) {
		super();

		this.parent_frame = parent;

		setLayout(
			new LayoutManager() {
				@Override
				public void removeLayoutComponent(Component comp) {
					// Not Implemented
				}

				@Override
				public Dimension preferredLayoutSize(Container parent) {
					// Not Implemented
					return null;
				}

				@Override
				public Dimension minimumLayoutSize(Container parent) {
					// Not Implemented
					return null;
				}

				@Override
				public void layoutContainer(Container parent) {
					// Each note is capped at WIDTH_PERCENT and HEIGHT_PERCENT tenths of the pane,
					// so 8 gives 80%; e.g. a 1000x600 pane caps notes at 800x480.
					Dimension parent_size = parent.getSize();
					Dimension limits =
							new Dimension(
							parent_size.width * EclipseGlassPane.WIDTH_PERCENT / 10,
							parent_size.height * EclipseGlassPane.HEIGHT_PERCENT / 10);
					// Only ContentPaneNote children are laid out; any other child keeps the bounds
					// it was given.
					for (Component comp : parent.getComponents()) {
						if (comp instanceof ContentPaneNote) {
							Dimension comp_new_size = comp.getPreferredSize();
							comp_new_size.width = Math.min(comp_new_size.width, limits.width);
							comp_new_size.height = Math.min(comp_new_size.height, limits.height);

							Dimension comp_size = comp.getSize();
							// Resizing only on a real change avoids firing component events and
							// repaint requests on every layout pass.
							if (!comp_size.equals(comp_new_size)) {
								comp.setSize(comp_new_size);
								comp_size = comp_new_size;
							}

							// After the size is final, the note is pulled back inside the pane:
							// first so its far edge fits, then so x and y are not negative. The
							// max(0) steps run last, so a note larger than the pane lands at 0,0.
							int max_y = parent_size.height - comp_size.height;
							int max_x = parent_size.width - comp_size.width;

							Point comp_location = comp.getLocation();
							Point comp_new_location = new Point();
							comp_new_location.x = Math.min(comp_location.x, max_x);
							comp_new_location.y = Math.min(comp_location.y, max_y);
							comp_new_location.x = Math.max(comp_new_location.x, 0);
							comp_new_location.y = Math.max(comp_new_location.y, 0);

							if (!comp_location.equals(comp_new_location)) {
								comp.setLocation(comp_new_location);
							}
						}
					}
				}

				@Override
				public void addLayoutComponent(String name, Component comp) {
					// Not Implemented
				}
			});

		/*
		 * Glasspanes always intercept the following events for their parent component
		 */
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);

		/*
		 * The Glass Pane should never have focus.  Therefore, setting it to false here
		 * will prevent it from ever getting focus.
		 */
		setFocusable(false);

		/*
		 * The busy cursor is simply a standard "hourglass" cursor.
		 */
		if (EclipseGlassPane.BUSY_CURSOR == null) {
			// The cursors are static and built once, by the first pane constructed; later panes
			// reuse them.
			EclipseGlassPane.BUSY_CURSOR =
					new Cursor(java.awt.Cursor.WAIT_CURSOR);
		}
		/*
		 * The modal cursor is loaded from an image and indicates that there is some
		 * type of modal alert open, which requires attention by the user.  If the
		 * image cannot be loaded, the wait cursor is used instead.
		 */
		if (EclipseGlassPane.MODAL_CURSOR == null) {
			try {
				Image image = ImageLoader.getImage("modal_cursor.gif");

				// The hotspot is the image centre, e.g. a 32x32 image gives point 16,16.
				EclipseGlassPane.MODAL_CURSOR =
						Toolkit.getDefaultToolkit()
						.createCustomCursor(
						image,
						new Point(image.getWidth(this) / 2, image.getHeight(this) / 2),
						"Eclipse Modal Cursor");

			} catch (Exception ex) {
				// Any failure while loading or building the custom cursor falls back to the wait
				// cursor, so MODAL_CURSOR is never left null after this block.
				EclipseGlassPane.LOGGER.error(
						"Failed to load modal_cursor.gif",
						ex);
				EclipseGlassPane.MODAL_CURSOR = new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR);
			}
		}

		// Drops are routed to the frame's real container, and for an internal frame also to its
		// root pane, so a file dropped over either lands in the same listener.
		this.setDropTarget(
				new DropTarget(
				parent_frame.getActualContainer(),
				new DocumentDropTargetListener(parent_frame)));

		if (parent_frame.getActualContainer() instanceof JInternalFrame) {
			((JInternalFrame) parent_frame.getActualContainer()).getRootPane().setDropTarget(
					new DropTarget(
					parent_frame.getActualContainer(),
					new DocumentDropTargetListener(parent_frame)));
		}
	}

	/**
	 * Set the Parent Frame G.P. will need to examine for conditions that might affect it.
	 */
	public void setParentFrame(EclipseFrame parent) {
		this.parent_frame = parent;
	}

	/**
	 * Overriding the setVisible() method to go through our own chain of logic
	 * starting with the change visiblity function.
	 */
	@Override
	public void setVisible(boolean vis) {

		// Showing always succeeds; hiding goes through the frame's modal, busy and message checks,
		// so a plain setVisible(false) may leave the pane visible.
		this.changeVisibleStateIfAllowed(vis);

	}

	/**
	 * Mouse events reaching this component are not passed on; while the parent is
	 * active, each one is used as an attempt to hide this component.
	 */
	@Override
	protected void processMouseEvent(MouseEvent evt) {

		// Mouse events are never passed to super, so they never reach listeners and the pane
		// swallows every click while shown.
		if (this.parentIsActive) {
			changeVisibleStateIfAllowed(false);
		}
	}

	/**
	 * Mouse motion events reaching this component are not passed on; while the parent
	 * is active, each one is used as an attempt to hide this component.
	 */
	@Override
	protected void processMouseMotionEvent(MouseEvent e) {

		if (this.parentIsActive) {
			changeVisibleStateIfAllowed(false);
		}
	}

	/**
	 * Standard override of the KeyEvent handling.  This component will change
	 * behavior based upon how many messages are currently being shown to the
	 * user.  The default action is to consume all events as they are generated,
	 * except for a few cases.
	 *
	 * If a single message is showing, then we check for the pressing and the
	 * releasing of the typical keys we use to close a message.  If a succession
	 * of key-pressed, key-released is detected, then we dismiss the messge.
	 *
	 * If a series of messages are being shown to the user, only the press is checked.
	 *
	 * If the parent frame's event thread is waiting, all events are consumed.
	 */
	@Override
	public void processKeyEvent(KeyEvent evt) {

		// While the frame's event thread is waiting, every key event is swallowed before any
		// message handling.
		if (parent_frame.isEventThreadWaiting()) {
			evt.consume();
			return;
		}

		final int id = evt.getID();
		final int key_code = evt.getKeyCode();

		// A null list counts as zero messages; it is only created on the first showMessageImpl
		// call.
		int msg_ct = messages == null ? 0 : messages.size();

		if (msg_ct > 0) {

			// If the front message is hidden (frame deactivated), keys are swallowed without
			// closing anything.
			if (messages.get(0).isVisible()) {

				if (msg_ct == 1) {

					if (id == KeyEvent.KEY_PRESSED) {
						// With one message, a close key must be pressed and then released on this
						// pane; a release with no matching press, e.g. from a key pressed before
						// the note appeared, does not close it.
						last_pressed_key = key_code;
					} else if (id == KeyEvent.KEY_TYPED) {
						evt.consume();
						return;
					}

					if (key_code == KeyEvent.VK_ENTER ||
							key_code == KeyEvent.VK_SPACE ||
							key_code == KeyEvent.VK_ESCAPE) {
						if (id == KeyEvent.KEY_RELEASED && key_code == last_pressed_key) {
							closeCurrentMessage();
						} else {
							evt.consume();
						}

					} else if (key_code == last_pressed_key) {
						// For other keys, a KEY_PRESSED sets last_pressed_key to the same code
						// just above, so any non-close key closes the note on its press.
						closeCurrentMessage();
					}

				} else {
					// With several messages queued, a close key closes one note on its press, and
					// every event is consumed so repeats do not flow through.
					if (evt.getID() == KeyEvent.KEY_PRESSED) {
						if (key_code == KeyEvent.VK_ENTER ||
								key_code == KeyEvent.VK_SPACE ||
								key_code == KeyEvent.VK_ESCAPE) {
							closeCurrentMessage();
						}
					}
					evt.consume();
				}

			} else {
				evt.consume();
			}

		} else if (this.parentIsActive) {

			// With no messages, a key first tries to hide the pane; only if hiding is refused is
			// the event swallowed. Ctrl+Cancel on press clears the frame's busy state.
			if (!changeVisibleStateIfAllowed(false)) {

				// Since we weren't able to just "go away" when we got the event,
				// the glass pane has to "swallow" the event.
				if (evt.getID() == KeyEvent.KEY_PRESSED &&
						evt.getKeyCode() == KeyEvent.VK_CANCEL &&
						evt.getModifiers() == KeyEvent.CTRL_MASK) {
					if (parent_frame != null && parent_frame.isBusy()) {
						parent_frame.setBusy(false);
					}
				}
				evt.consume();
			}

		} else {
			evt.consume();
		}
	}

	/**
	 * Close the current message when it fires an action.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		closeCurrentMessage();
	}

	/**
	 * Monitoring the parent frame's activation is important to determine the logic
	 * of reacting to key events.
	 */
	public void parentActivated() {

		// Reactivation reshows the front note that parentDeactivated hid.
		if (this.messages != null && this.messages.size() > 0) {
			Component c = this.messages.get(0);
			if (!c.isVisible()) {
				c.setVisible(true);
			}
		}

		this.parentIsActive = true;
	}

	/**
	 * Monitoring the parent frame's activation is important to determine the logic
	 * of reacting to key events.
	 */
	public void parentDeactivated() {

		if (this.messages != null && this.messages.size() > 0) {
			this.messages.get(0).setVisible(false);
		}

		this.parentIsActive = false;
		// Hidden notes still leave the pane visible, so input stays blocked while the frame is
		// inactive.
		this.changeVisibleStateIfAllowed(true);
	}

	/**
	 * Based upon whether or not we have any more info on the screen, return true or false.
	 */
	public boolean hasMessagesShowing() {
		return this.messages != null && this.messages.size() > 0;
	}

	/**
	 * Show the given message on the application's frame
	 */
	public void showMessage(String message) {
		showMessageImpl(
				new ContentPaneNote(
				parent_frame,
				message,
				null,
				false,
				new EDynArray()),
				-1, -1);
	}

	/**
	 * Show the given message on the application's frame
	 */
	public void showMessage(String message,
			Color bgColor,
			boolean requestToRead,
			EDynArray reminderIDs) {
		showMessageImpl(
				new ContentPaneNote(
				parent_frame,
				message,
				bgColor,
				requestToRead,
				reminderIDs),
				-1, -1);
	}

	/**
	 * Show the given message on the application's frame
	 */
	public void showMessage(String message, int pos_x, int pos_y) {
		showMessageImpl(
				new ContentPaneNote(
				parent_frame,
				message,
				null,
				false,
				new EDynArray()),
				pos_x, pos_y);
	}

	/**
	 * Show the given message on the application's frame
	 */
	public void showMessage(String message,
			int pos_x,
			int pos_y,
			Color bgColor,
			boolean requestToRead,
			EDynArray reminderIDs) {
		showMessageImpl(
				new ContentPaneNote(
				parent_frame,
				message,
				bgColor,
				requestToRead,
				reminderIDs),
				pos_x, pos_y);
	}

	/**
	 * Show the given message at the rectangle of a component, and based upon where
	 * that rectangle is, try to show the rectangle to the bottom, and if not, to
	 * the top, and if not, then at the top of the pane.
	 */
	public void showMessage(String message, Rectangle rect, Component rect_source) {
		showMessage(message, rect, rect_source, null, false, new EDynArray());
	}

	/**
	 * Show the given message at the rectangle of a component, and based upon where
	 * that rectangle is, try to show the rectangle to the bottom, and if not, to
	 * the top, and if not, then at the top of the pane.
	 */
	public void showMessage(String message, Rectangle rect,
			Component rect_source,
			Color bgColor,
			boolean requestToRead,
			EDynArray reminderIDs) {
		// The anchor rectangle is converted into pane coordinates. The note goes below it if it
		// fits, otherwise above it if there is room, otherwise at the top; it is always centred
		// horizontally.
		Rectangle converted_rect = SwingUtilities.convertRectangle(rect_source, rect, this);
		Dimension gp_size = getSize();
		ContentPaneNote mess =
				new ContentPaneNote(
				parent_frame,
				message,
				bgColor,
				requestToRead,
				reminderIDs);
		Dimension size = mess.getPreferredSize();

		int x = (gp_size.width - size.width) / 2;
		int y;

		if (size.height + converted_rect.getMaxY() <= gp_size.height) {
			y = (int) converted_rect.getMaxY();
		} else {
			if ((converted_rect.getMinY() - size.height) > 0) {
				y = (int) converted_rect.getMinY() - size.height;
			} else {
				y = 0;
			}
		}

		showMessageImpl(mess, x, y);
	}

	/**
	 * Key code of the last KEY_PRESSED seen while a single note shows; -1 means none, and it is
	 * reset after each close.
	 */
	private int last_pressed_key = -1;
	private ArrayList<ContentPaneNote> messages;
	private boolean parentIsActive = true;

	/**
	 * Close all messages showing.
	 */
	public void closeAllMessages() {

		if (this.messages != null) {
			while (this.messages.size() > 0) {
				int before = this.messages.size();
				closeCurrentMessage();
				if (this.messages.size() == before) {
					break;
				}
			}
		}
	}

	private void showMessageImpl(final ContentPaneNote mess, final int pos_x, final int pos_y) {

		// The queue is changed on the Swing event thread, so callers on any thread can queue
		// notes.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				// This lock is the Runnable, not the pane, so it does not exclude
				// closeCurrentMessage.
				synchronized (this) {

					int x = pos_x;
					int y = pos_y;

					if (EclipseGlassPane.this.messages == null) {
						EclipseGlassPane.this.messages = new ArrayList<ContentPaneNote>();
					}
					mess.addActionListener(EclipseGlassPane.this);
					EclipseGlassPane.this.messages.add(mess);

					Dimension size = mess.getPreferredSize();
					Dimension gp_size = EclipseGlassPane.this.getSize();

					// -1 for either coordinate means centre on that axis, e.g. a 300-wide note in
					// a 1000-wide pane gets x = 350.
					if (x == -1) {
						x = (gp_size.width - size.width) / 2;
					}
					if (y == -1) {
						y = (gp_size.height - size.height) / 2;
					}

					mess.setLocation(x, y);
					mess.setSize(size);

					// Only the first queued note is added and shown; later ones wait in order.
					// Mode 1 on the front note marks that more follow.
					if (EclipseGlassPane.this.messages.size() == 1) {

						EclipseGlassPane.this.doShowMessage(mess);

					} else {

						// More messages are queued behind the one showing
						ContentPaneNote first = EclipseGlassPane.this.messages.get(0);
						first.setMode(1);
					}
				}
			}
		});
	}

	/**
	 * Removes and closes only the front note, and only if it allows closing. Removing the last one
	 * also tries to hide the pane.
	 */
	private void closeCurrentMessage() {

		synchronized (this) {
			int msg_ct = this.messages.size();
			if (msg_ct == 0) {
				return;
			}

			ContentPaneNote n = this.messages.get(0);
			// A note that refuses to close stays at the front, and closeAllMessages then stops
			// there.
			if (!n.isCloseAllowed()) {
				return;
			}
			this.messages.remove(0);
			n.removeActionListener(this);
			remove(n);

			if (msg_ct == 1) {
				setVisible(false);

			} else {

				ContentPaneNote next = this.messages.get(0);
				next.doLayout();
				// Mode 0 for the last queued message, mode 1 while more follow
				if (msg_ct == 2) {
					next.setMode(0);
				} else {
					next.setMode(1);
				}
				doShowMessage(next);
			}
			this.last_pressed_key = -1;
		}
		invalidate();
		revalidate();
		repaint();
	}

	private void doShowMessage(ContentPaneNote note) {

		add(note);
		setVisible(true);
		repaint();
		invalidate();
		validate();
		invalidate();
	}

	public void setFatalError(String errorText, Icon errorIcon) {
		this.errorText = errorText;
		this.errorIcon = errorIcon;

		hasDied = true;

		repaint();
	}

	private String errorText = null;
	private boolean hasDied = false;
	private Icon errorIcon = null;

	@Override
	protected void paintComponent(Graphics g) {

		// Once set, the fatal state is never cleared here; the pane stays tinted dark red at half
		// opacity with the text and icon centred.
		if (this.hasDied) {
			Graphics2D g2d = (Graphics2D) g.create();

			final Rectangle bounds = getBounds();

			g2d.setColor(new Color(0.25f, 0, 0, 0.5f));
			g2d.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

			Rectangle iconBounds;
			if (this.errorIcon == null) {
				iconBounds = new Rectangle();
			} else {
				iconBounds = new Rectangle(
						this.errorIcon.getIconWidth(),
						this.errorIcon.getIconHeight());
				// A new Rectangle(w, h) starts at y 0, so the allowance below stays 0 and the icon
				// sits just above the text.
				iconBounds.x = (int) (-iconBounds.getWidth() / 2.0);
			}

			String errorText = this.errorText;
			Icon errorIcon = this.errorIcon;

			if (errorText != null && !errorText.isEmpty()) {
				Font font = EclipseFontManager.getEclipseFont();
				float fontSize = font.getSize2D() * 2;
				font = font.deriveFont(fontSize);

				g2d.setFont(font);
				FontRenderContext frc = g2d.getFontRenderContext();
				Rectangle2D textBounds = font.getStringBounds(errorText, frc);

				double iconYAllowance = 0;
				if (iconBounds.getY() > 0) {
					// The sample string measures a full line height, ascenders and descenders, for
					// the gap between icon and text.
					iconYAllowance = iconBounds.getY() + font.getStringBounds("XYZZYgjpq", frc).getHeight();
				}
				double totalHeight = iconYAllowance + textBounds.getHeight() + iconBounds.getHeight();

				// The text and icon block is centred vertically. The baseline is placed so the
				// text's lower bound meets the block's bottom edge.
				double bottomEdge = bounds.y + bounds.height / 2 + totalHeight / 2;
				double textX = bounds.x + bounds.width / 2 - (textBounds.getWidth() / 2);
				double textY = bottomEdge - textBounds.getMaxY();

				g2d.setColor(Color.WHITE);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2d.drawString(errorText, (int) textX, (int) textY);

				if (errorIcon != null) {
					double topEdge = bottomEdge - totalHeight;
					double horizontalMidPoint = (bounds.width / 2) + bounds.x;

					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					errorIcon.paintIcon(
							this,
							g2d,
							(int) (horizontalMidPoint - (iconBounds.getWidth() / 2)),
							(int) topEdge);
				}

			} else if (errorIcon != null) {

				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				double topEdge = bounds.height / 2 - iconBounds.getHeight() / 2;
				double horizontalMidPoint = (bounds.width / 2) + bounds.x;
				double leftEdge = horizontalMidPoint - (iconBounds.getWidth() / 2);

				errorIcon.paintIcon(this, g2d, (int) leftEdge, (int) topEdge);
			}
		}

		// The super call runs after the overlay is drawn.
		super.paintComponent(g);
	}

	private void checkCursor() {
		final EclipseFrame parent_frame = this.parent_frame;

		if (parent_frame != null) {
			if (parent_frame.hasModalDialog()) {
				setCursor(EclipseGlassPane.MODAL_CURSOR);
			} else if (parent_frame.isBusy()) {
				setCursor(EclipseGlassPane.BUSY_CURSOR);
			} else {
				setCursor(java.awt.Cursor.getDefaultCursor());
			}
		}
	}

	/**
	 * The heavylifting of this class is right here, in determining when we are allowed
	 * to turn off the visibility of ourself or not.
	 */
	private boolean changeVisibleStateIfAllowed(boolean new_vis_state) {

		checkCursor();

		boolean at_new_state;
		// Asking for the current state counts as success. Hiding is allowed only with no modal
		// dialog, no busy frame and no content pane messages; otherwise the cursor is refreshed
		// and false returned.
		if (new_vis_state == isVisible()) {
			at_new_state = true;
		} else if (new_vis_state) {
			super.setVisible(true);
			at_new_state = true;
		} else {
			final EclipseFrame parent_frame = this.parent_frame;

			// With no parent frame there is nothing to check, so hiding always succeeds.
			if (parent_frame == null) {
				super.setVisible(false);
				at_new_state = true;
			} else {
				final boolean has_modal = parent_frame.hasModalDialog();
				final boolean is_busy = parent_frame.isBusy();

				boolean has_msgs = false;
				ContentPane cp = parent_frame.getContentPane();
				if (cp != null) {
					has_msgs = cp.hasMessagesShowing();
				}
				if (!has_modal && !is_busy && !has_msgs) {
					super.setVisible(false);
					at_new_state = true;
				} else {
					checkCursor();
					at_new_state = false;
				}
			}
		}
		return at_new_state;
	}

	private EclipseFrame parent_frame;

	// All of the transient images used in this component
	protected static Cursor BUSY_CURSOR;
	protected static Cursor MODAL_CURSOR;

	// Statics -- adjusts the size of the messages pop-up
	private static final int WIDTH_PERCENT = 8;
	private static final int HEIGHT_PERCENT = 8;

	private static final Logger LOGGER = Logger.getLogger(EclipseGlassPane.class);

	public static class DocumentDropTargetListener implements DropTargetListener {

		private EclipseFrame parent_frame;

		public DocumentDropTargetListener(EclipseFrame f) {
			this.parent_frame = f;
		}

		@Override
		public void dragEnter(DropTargetDragEvent dtde) {
			// Not Implemented
		}

		@Override
		public void dragExit(DropTargetEvent dte) {
			// Not Implemented
		}

		@Override
		public void dragOver(DropTargetDragEvent dtde) {
			ContentPane pane = this.parent_frame.getContentPane();
			// Drags are offered only as links, and only when the screen allows image indexing and
			// has active IDs.
			if (!pane.isImageIndexingAllowed()
					|| pane.getActiveIDs() == null || pane.getActiveIDs().isEmpty()) {
				dtde.rejectDrag();
			} else {
				dtde.acceptDrag(DnDConstants.ACTION_LINK);
			}
		}

		@Override
		@SuppressWarnings("rawtypes")
		public void drop(DropTargetDropEvent dtde) {

			// Only link drops are accepted; any other source action is rejected outright.
			if ((dtde.getSourceActions() & DnDConstants.ACTION_LINK) != 0) {

				dtde.acceptDrop(DnDConstants.ACTION_LINK);

				ContentPane source_pane = this.parent_frame.getContentPane();
				if (!source_pane.isImageIndexingAllowed()) {
					dtde.dropComplete(false);
					EclipseOptionPane.showMessageDialog(
							"GP1",
							source_pane,
							"This screen doesn't allow document indexing !");
					return;
				}

				Transferable transferable = dtde.getTransferable();
				boolean completed = false;

				DataFlavor[] flavors = dtde.getCurrentDataFlavors();
				for (int i = 0; i < flavors.length; i++) {

					DataFlavor flavor = flavors[ i];

					try {
						// Check for file lists specifically; only the first file is indexed
						if (flavor.equals(DataFlavor.javaFileListFlavor)) {
							List file_list = (List) transferable.getTransferData(flavor);
							// Only the first file of a dropped list is indexed; an empty list
							// throws and is logged below.
							File file = (File) file_list.get(0);

							if (source_pane.isImageIndexingAllowed()
									&& source_pane.getActiveIDs() != null
									&& !source_pane.getActiveIDs().isEmpty()) {

								if (file.isDirectory()) {
									dtde.dropComplete(false);
									EclipseOptionPane.showErrorMessage(
											"GP2", source_pane,
											"A directory can not be indexed !");
									return;
								}

								dtde.dropComplete(true);
								completed = true;

								IndexedImage ifile = new IndexedImage();
								ifile.setField(IndexedImage.IMG_PATH, file.getAbsolutePath());
								Imaging.indexImages(source_pane, ifile);
							}
						}

					} catch (Exception e) {
						EclipseGlassPane.LOGGER.error(
								"Drop of file could not be completed.",
								e);
					}
				}
				// The loop continues over later flavors and does not return, so failure is only
				// reported when no drop was completed.
				if (!completed) {
					dtde.dropComplete(false);
				}
			} else {
				dtde.rejectDrop();
			}
		}

		// Ignore this event
		@Override
		public void dropActionChanged(DropTargetDragEvent dtde) {
			// Not Implemented
		}
	}
}
