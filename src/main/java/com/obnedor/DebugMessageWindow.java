/*
 * Shows a read-only styled text pane that collects debug text appended from any thread. A message
 * may carry detail text that a double-click shows below it or hides again. The first window built
 * becomes the shared instance, and shouldShowPane only lets that instance be shown. open() marks
 * the window as opening, and append calls from threads other than the event thread wait on the
 * shared lock until frameOpened clears that flag. After that, every document edit is queued to the
 * event thread. Expansion state lives in the paragraph attributes "exp-data", "is-expanded" and
 * "is-exp-line", which ExpandableParagraphView reads to indent lines and to paint a plus or minus
 * icon.
 */
package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class DebugMessageWindow extends ContentPane
							 implements MouseListener
{
	/**
	 * Returns the shared window, building it on first use. The constructor also registers itself,
	 * so whichever runs first supplies the instance.
	 */
	public static DebugMessageWindow getInstance() {
		if (instance == null)
			instance = new DebugMessageWindow();
		return instance;
	}

	public DebugMessageWindow() {
		super("Debug Messages");
		createTextPane();
		setLayout(new BorderLayout());
		JScrollPane scroll_pane = new JScrollPane(text_pane);
		// the empty pane has no size of its own: room for 15 lines of 70 characters
		FontMetrics fm = text_pane.getFontMetrics(text_pane.getFont());
		scroll_pane.setPreferredSize(new Dimension(70 * fm.charWidth('m'), 15 * fm.getHeight()));
		add(scroll_pane);
		// Only the first window built becomes the shared instance. Later ones stay separate, and
		// shouldShowPane sends their display to the first.
		if (instance == null)
			instance = this;
	}
	
	/**
	 * Both flags are set under the lock before the frame is created. Appends from other threads
	 * that arrive in between therefore wait for frameOpened instead of writing into a window that
	 * is not yet open.
	 */
	public void open() {
		synchronized(lock) {
			is_open = true;
			setOpening(true);
		}
		EclipseWindowController.createWindow(null, this);
	}
	
	/**
	 * Read under the lock because open, frameOpened and frameClosed change the flag.
	 */
	public boolean isOpen() {
		synchronized(lock) {
			return is_open;
		}
	}

	private void createTextPane() {
		text_pane = new ETextPane("");
		// The custom kit supplies views that never wrap lines and paragraph views that draw the
		// expand icons.
		text_pane.setEditorKit(new DebugEditorKit());
		text_pane.setCaret(new ViewOnlyCaret());
		text_pane.setFont(UIManager.getFont("EclipseFont"));
		text_pane.setEditable(false);
		text_pane.addMouseListener(this);
		text_pane.setTabSize(4);
		
		// Add some actions.
		ActionMap amap = text_pane.getActionMap();
		amap.put("delete-line", new DeleteLineAction());
		amap.put("clear-all", new ClearAllAction());
		
		// Map some keystrokes to the actions.
		InputMap imap = text_pane.getInputMap();
		// Alt+Delete removes the caret's line and Ctrl+Backspace clears everything.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.ALT_MASK),
				"delete-line");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.CTRL_MASK),
				"clear-all");
	}
	
	/**
	 * Any other debug window counts as the same content, so only the type is compared.
	 */
	public boolean contentEquals(ContentPane src) {
		return src instanceof DebugMessageWindow;
	}

	/**
	 * Only the shared instance is made opaque and shown. Any other instance returns false and
	 * instead opens the shared window if it is closed.
	 */
	public boolean shouldShowPane(ContentPane dialog_parent) {
		if (instance == this) {
			setOpaque(true);
			return true;
		} else {
			if (!instance.isOpen())
				EclipseWindowController.createWindow(null, instance);
			return false;
		}
	}
	
	public void append(String txt) {
		append(txt, null, false);
	}

	/**
	 * A null or empty expandable_data makes this a plain append. Otherwise the first line of txt
	 * becomes a header that toggles the detail text.
	 */
	public void append(final String txt, final String expandable_data,
					   final boolean start_expanded)
	{
		// Don't want to get out of this method if we haven't
		// yet received a frameOpened() callback from the EclipseWindowController.
		// Otherwise, if other threads call this method, they may get
		// execution on this method before this window is even opened and/or
		// visible.
		if (!SwingUtilities.isEventDispatchThread()) {
			synchronized(lock) {
				// The flag is re-checked after every wake-up, because notifyAll wakes every
				// waiter. An interrupt also just loops back to the check.
				while (is_opening)
					try {
						lock.wait();
					} catch (InterruptedException ie) {
						// Do nothing.
					}
			}
		}
		
		// Queued runnables run in the order they were posted, so messages appear in the order of
		// the calls.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					StyledDocument doc = text_pane.getStyledDocument();
					// The length is taken before the insert so that the attributes below land on
					// the paragraph holding the new text's first character.
					int ins_pos = doc.getLength();
					doc.insertString(doc.getLength(), txt, null);
					if (expandable_data != null && !expandable_data.equals("")) {
						// The following statement MUST BE HERE!!!
						// If you remove it, the paragraph attribute setting
						// will work on the paragraph above the one you intend
						// to work on.
						if (!txt.endsWith("\n")) doc.insertString(doc.getLength(), "\n", null);
						String exp_data = expandable_data;
						// One trailing newline is dropped because insertExpandedData adds its own.
						// A lone "\n" is kept, so the detail never becomes empty. For example,
						// "a\nb\n" becomes "a\nb".
						if (exp_data.endsWith("\n") && exp_data.length() > 1)
							exp_data = exp_data.substring(0, exp_data.length() - 1);
						SimpleAttributeSet attbs = new SimpleAttributeSet();
						attbs.addAttribute("exp-data", exp_data);
						attbs.addAttribute("is-expanded", start_expanded ? Boolean.TRUE : Boolean.FALSE);
						// The replace flag is false, so the header keys are merged into the
						// paragraph's existing attributes.
						doc.setParagraphAttributes(ins_pos, 1, attbs, false);
						// The header now ends with a newline, so the document end is the line
						// right below it.
						if (start_expanded) insertExpandedData(doc.getLength(), exp_data);
					}
				} catch (BadLocationException e) {LOGGER.error("Appending expanded data failed.", e);}
			}
		});
	}
	
	/**
	 * Inserts the data plus a newline at pos. It then visits each paragraph of the inserted span
	 * and swaps its attributes for a copy that has no header keys and is marked as a detail line.
	 * A detail line is therefore indented but never treated as a header itself.
	 */
	private void insertExpandedData(int pos, String data) {
		StyledDocument doc = text_pane.getStyledDocument();
		try {
			doc.insertString(pos, data + "\n", null);
			// Add a bogus attribute, so we can differentiate between regular text, and this text.
			// Then set all of the inserted lines as paragraphs.
			for (int cur = pos, end = cur + data.length() + 1; cur < end;) {
				Element paragraph = doc.getParagraphElement(cur);
				SimpleAttributeSet attbs = new SimpleAttributeSet(paragraph.getAttributes());
				attbs.removeAttribute("exp-data");
				attbs.removeAttribute("is-expanded");
				attbs.addAttribute("is-exp-line", Boolean.TRUE);
				// The replace flag is true, so the stripped copy replaces the attributes outright.
				// Merging would keep the removed keys.
				doc.setParagraphAttributes(paragraph.getStartOffset(), 1, attbs, true);
				cur = paragraph.getEndOffset();
			}
		} catch (BadLocationException e) {
			LOGGER.error("Inserting expanded data failed.", e);
		}
	}
	
	/**
	 * Offsets outside 0 to length-1 are ignored. Only a paragraph with non-empty "exp-data"
	 * toggles, so double-clicking a detail line does nothing.
	 */
	private void toggleExpanded(int offset) {
		StyledDocument doc = text_pane.getStyledDocument();
		if (offset >= 0 && offset < doc.getLength()) {
			Element p = doc.getParagraphElement(offset);
			AttributeSet attbs = p.getAttributes();
			String exp_data = (String) attbs.getAttribute("exp-data");
			if (exp_data != null && !exp_data.equals("")) {
				Boolean is_exp = (Boolean) attbs.getAttribute("is-expanded");
				if (is_exp != null && is_exp) {
					try {
						// The detail follows the header's newline. Removing from that newline for
						// detail length+1 leaves the detail's own final newline to end the header.
						// For example, "err\n" with detail "x" is "err\nx\n", and remove(3, 2)
						// leaves "err\n".
						doc.remove(p.getEndOffset() - 1, exp_data.length() + 1); // -1,+1 for the last "\n"
					} catch (BadLocationException e) {
						LOGGER.error("Toggling expanded data failed.", e);
					}
					is_exp = false;
				} else {
					insertExpandedData(p.getEndOffset(), exp_data);
					is_exp = true;
				}
				// Only "is-expanded" is merged. The header's start offset is unchanged by edits
				// made after it.
				SimpleAttributeSet new_attbs = new SimpleAttributeSet();
				new_attbs.addAttribute("is-expanded", is_exp);
				doc.setParagraphAttributes(p.getStartOffset(), 1, new_attbs, false);
			}
		}
	}

	/**
	 * Clearing the flag wakes every append thread waiting on the lock. Callers that already hold
	 * the lock may re-enter it, because Java monitors are reentrant.
	 */
	private void setOpening(boolean opening) {
		synchronized(lock) {
			is_opening = opening;
			if (!opening) lock.notifyAll();
		}
	}
	
	/**
	 * Starts debugging if it is not already running, then marks the window open and releases any
	 * waiting appenders.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		if (!Debug.isDebugging())
			Debug.startDebugging(false, false, false);
		synchronized(lock) {
			is_open = true;
			setOpening(false);
		}
	}

	/**
	 * Only is_open is cleared. is_opening stays false, so later appends from other threads do not
	 * block.
	 */
	public void frameClosed(EclipseFrameEvent e) {
		synchronized(lock) {
			is_open = false;
		}
	}


	// MouseListener interface.
	public void mouseClicked(MouseEvent e) {
		// A double-click toggles the message under the pointer. Other click counts are ignored.
		if (e.getClickCount() == 2) {
			int click_offset = text_pane.viewToModel(e.getPoint());
			toggleExpanded(click_offset);
		}
	}

	public void mousePressed (MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered (MouseEvent e) {}
	public void mouseExited (MouseEvent e) {}

	/**
	 * Acts as its own view factory. Content runs never wrap, paragraphs get expand icons, and any
	 * unknown element name falls back to a LabelView.
	 */
	private static class DebugEditorKit extends StyledEditorKit implements ViewFactory
	{
		public ViewFactory getViewFactory() {
			return this;
		}

		public View create(Element elem) {
			String kind = elem.getName();
			if (kind != null) {
				if (kind.equals("content")) {
					return new NoWrapLabelView(elem);
				} else if (kind.equals("paragraph")) {
					return new ExpandableParagraphView(elem);
				} else if (kind.equals("section")) {
					return new BoxView(elem, View.Y_AXIS);
				} else if (kind.equals("component")) {
					return new ComponentView(elem);
				} else if (kind.equals("icon")) {
					return new IconView(elem);
				}
			}
			// Default to text display
			return new LabelView(elem);
		}
	}
	
	private static class ExpandableParagraphView extends ParagraphView
	{
		public ExpandableParagraphView(Element elem) {
			super(elem);
		}

		/**
		 * Header and detail lines get a left inset of the icon width plus 3, so they line up; for
		 * example, a 9-pixel icon gives 12. Other lines get 0. The icons are loaded on the first
		 * call for each view.
		 */
		protected void setPropertiesFromAttributes() {
			super.setPropertiesFromAttributes();
			AttributeSet attbs = getAttributes();
			if (attbs != null) {
				if (exp_icon == null) {
					exp_icon = Tools.getImageIcon("tree_minus.gif");
					con_icon = Tools.getImageIcon("tree_plus.gif");
				}
				int left_inset = 0;
				String exp_data = (String) attbs.getAttribute("exp-data");
				if (exp_data != null && !exp_data.equals("")) {
					left_inset = exp_icon.getIconWidth() + 3;
				} else {
					Boolean is_exp_line = (Boolean) attbs.getAttribute("is-exp-line");
					if (is_exp_line != null && is_exp_line) {
						left_inset = exp_icon.getIconWidth() + 3;
					}
				}
				setInsets(getTopInset(), (short) left_inset,
						  getBottomInset(), getRightInset());
			}
		}

		/**
		 * After the text is painted, header paragraphs get a minus icon when expanded and a plus
		 * icon otherwise. The icon sits at the left edge and is centred vertically, never above 0.
		 * For example, y 20, height 48 and a 16-pixel icon give y 36.
		 */
		public void paint(Graphics g, Shape a) {
			super.paint(g, a);
			AttributeSet attbs = getAttributes();
			if (attbs != null) {
				String exp_data = (String) attbs.getAttribute("exp-data");
				if (exp_data != null && !exp_data.equals("")) {
					Boolean is_exp = (Boolean) attbs.getAttribute("is-expanded");
					if (is_exp != null) {
						Rectangle bounds = a.getBounds();
						int x = bounds.x;
						int y = Math.max(0, bounds.y + (bounds.height - exp_icon.getIconHeight()) / 2);
						if (is_exp)
							exp_icon.paintIcon(getContainer(), g, x, y);
						else
							con_icon.paintIcon(getContainer(), g, x, y);
					}
				}
			}
		}

		private Icon exp_icon;
		private Icon con_icon;
	}

	/**
	 * A label view that never breaks along the x axis, so lines are not wrapped.
	 */
	private static class NoWrapLabelView extends LabelView
	{
		public NoWrapLabelView(Element elem) {
			super(elem);
		}

		/**
		 * Returning the worst weight on the x axis stops the paragraph from choosing a break, so
		 * long lines run on and scroll sideways.
		 */
		public int getBreakWeight(int axis, float pos, float len) {
			if (axis == View.X_AXIS) {
				return View.BadBreakWeight;
			}

			return super.getBreakWeight(axis, pos, len);
		}

		/**
		 * If a break is forced anyway, this returns a fragment holding just the glyphs that fit in
		 * len from pos. Breaks on other axes return the whole view.
		 */
		public View breakView(int axis, int startPos, float pos, float len) {
			if (axis == View.X_AXIS) {
				checkPainter();
				int endPos = getGlyphPainter().getBoundedPosition(this, startPos, pos, len);
				GlyphView v = (GlyphView) createFragment(startPos, endPos);
				v.getTabbedSpan(pos, v.getTabExpander());	// Sets the perma x.
				return v;
			}

			return this;
		}
	}

	// Caret for a read-only pane that stays visible while the pane has focus.
	private static class ViewOnlyCaret extends DefaultCaret
	{
		public ViewOnlyCaret() {
			setBlinkRate(UIManager.getInt("TextPane.caretBlinkRate"));
		}
		
		/**
		 * The base handler shows the caret only for editable components. This shows it whenever
		 * the pane is enabled, so the read-only pane keeps a visible caret for Alt+Delete.
		 */
		public void focusGained(FocusEvent e) {
			super.focusGained(e);
			if (getComponent().isEnabled())
				setVisible(true);
		}
	}

	////////////////////////////
	// Some actions.
	////////////////////////////
	private class DeleteLineAction extends AbstractAction
	{
		public DeleteLineAction() {
			super("delete-line");
		}
		
		/**
		 * Removes the whole paragraph at the caret, including its newline. For example, with
		 * "ab\ncd\n" and the caret at 4, range 3 to 6 is removed. With the caret at 6, the empty
		 * last paragraph starts at 6, so nothing is removed.
		 */
		public void actionPerformed(ActionEvent e) {
			StyledDocument doc = text_pane.getStyledDocument();
			int doc_len = doc.getLength();
			if (doc_len > 0) {
				try {
					Element p = doc.getParagraphElement(text_pane.getCaretPosition());
					int st = p.getStartOffset();
					int len = p.getEndOffset() - st;
					if (st < doc_len)
						doc.remove(st, len);
				} catch (BadLocationException ble) {
					LOGGER.error("Getting the element from the paragraph failed.", ble);
				}
			}
		}
	}
	
	private class ClearAllAction extends AbstractAction
	{
		public ClearAllAction() {
			super("clear-all");
		}
		
		/**
		 * Removes all text, headers and detail alike. An empty document is left alone.
		 */
		public void actionPerformed(ActionEvent e) {
			StyledDocument doc = text_pane.getStyledDocument();
			int len = doc.getLength();
			if (len > 0) {
				try {
					doc.remove(0, len);
				} catch (BadLocationException ble) {
					LOGGER.error("Removing document for the clear all action failed.", ble);
				}
			}
		}
	}
	
	
	/////////////////////////
	// Fields.
	/////////////////////////
	private ETextPane text_pane;
	/**
	 * Set by open and frameOpened, and cleared by frameClosed.
	 */
	private boolean is_open = false;
	/**
	 * While true, appends from threads other than the event thread wait on the lock.
	 */
	private boolean is_opening = false;
	private static DebugMessageWindow instance;
	/**
	 * Static, so every window shares one monitor for the flags and the waiting.
	 */
	private static Object lock = new String("l");
	
	private static final Logger LOGGER = Logger.getLogger(DebugMessageWindow.class);
}
