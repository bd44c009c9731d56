/*
 * Shows a pick list of possible values for an InputField inside a lightweight JPopupMenu, with
 * optional mode tabs at the top and a paging panel and search button at the bottom. Pages of rows
 * arrive through showPage or setData and are added to a MenuTable. Later pages are fetched from
 * the input on demand while a loading layer covers the list. Keyboard actions created here move
 * the selection only while the popup is visible and not loading. A table action hides the popup
 * and forwards a "Selection Made" event to listeners registered here, and setVisible pairs the
 * popup with a PopupCanceller that turns moves, resizes, closing and iconifying of the input's
 * window into popup-cancelled events.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.MenuTable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;

public class InputFieldPopup extends JPanel implements MouseListener, MouseMotionListener, ActionListener {
	/**
	 * Index of the selected mode tab; 0 when there are no tabs.
	 */
	protected int mode = 0;
	/**
	 * Return-display values for every loaded row, or null after a reset; getSelectedDisplayData
	 * indexes it by table row plus one.
	 */
	protected EDynArray ret_disp_values;
	protected InputField input;
	protected PopupCanceller popup_canceller;
	
	/**
	 * Paging counters: 1-based result positions shown in the "Results x-y of z" label, set by
	 * setPageOfData and advanced by appendNextPage.
	 */
	private int totalNumResults = 0;
	private int currentStartResult = 0;
	private int currentEndResult = 0;
	/**
	 * Non-null exactly while the popup is showing, which is what isVisible reports; swapped out
	 * under popupLock in releasePopup.
	 */
	private JPopupMenu popup = null;
	/**
	 * Usable screen area, checked in getPopup to decide whether the list fits below the field.
	 */
	private Dimension screenSize;

	private EclipseLayerPane decorationPane;
	private SwingDecorationLayer decorationLayer;
	/**
	 * True while the decoration layer is shown; the navigation actions and the More button do
	 * nothing while it is set.
	 */
	private boolean isLoading = false;

	private JLabel errorLabel;

	// These are protected so subclasses can access them.
	protected MenuTable table;
	protected JPanel tab_panel;
	protected JPanel nextResultsPanel;
	protected JLabel nextResultsLabel;
	protected JPanel kykloPanel;
	protected JPanel southPanel;
	protected JTabbedPane tabs;
	private Object popupLock = new Object();

	private static final Logger LOGGER = Logger.getLogger(InputFieldPopup.class);

	public InputFieldPopup(InputField input) {
		this.input = input;

		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Maximum window bounds leave out areas such as task bars; if that yields a non-positive
		// size, the full screen size is used instead.
		screenSize = env.getMaximumWindowBounds().getSize();
		if(screenSize.width <= 0 || screenSize.height <= 0)
			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		configurePopup();
	}

	public void setHeadingInfo(EDynArray hdg_info) {
		table.setHeadingInfo(hdg_info);
	}

	public String getSelectedID() {
		return table.getSelectedID();
	}

	public EDynArray getSelectedDisplayData() {
		// With return-display values loaded, the selected table row maps to entry row + 1, so row
		// 0 reads entry 1; otherwise the table supplies the data.
		if (ret_disp_values != null && !"".equals(ret_disp_values.toString())) {
			int pos = table.getSelectedRow();
			return ret_disp_values.get(1, pos + 1);
		}
		return table.getSelectedDisplayData();
	}

	@Override
	public Dimension getPreferredSize() {
		// Width is raised to at least the input's width and the table header height is added on
		// top, e.g. 150x200 with a 220-wide input and an 18-high header gives 220x218.
		Dimension result = super.getPreferredSize();
		int input_width = input == null ? 0 : input.getWidth();
		if(result.width < input_width)
			result.width = input_width;
		JTableHeader header = table.getTableHeader();
		if(header != null)
			result.height += header.getPreferredSize().getHeight();
		return result;
	}

	public void showPage(EDynArray page, int startResult, int totalNumberOfResults) {
		// Clears the loading layer set by fireModeChanged or appendNextPage before the new page is
		// shown.
		showDecorationVisible(false);
		setVisible(true);
		// A timeout reply is shown as an error message built from two values of its third row, and
		// the list is emptied with a total of zero, so the More panel hides.
		if("%^REQUEST TIMEOUT%^".equals(page.toString(1,1))) {
			setErrorLabel(page.toString(3,1) + " - " + page.toString(3,2));
			EDynArray mockData = new EDynArray();
			setPageOfData(mockData, 1, 0);
		} else {
			setErrorLabel("");
			setPageOfData(page, startResult, totalNumberOfResults);
		}
	}

	private void setErrorLabel(String text) {
		// Null and empty text both hide the label; a visible label also stops setPageOfData from
		// selecting a row.
		if(text != null && !"".equals(text)) {
			errorLabel.setText(text);
			errorLabel.setVisible(true);
		} else {
			errorLabel.setVisible(false);
			errorLabel.setText("");
		}
	}

	@Override
	public void setVisible(boolean vis) {
		// A repeated request is ignored, since visibility is judged by whether a popup exists.
		if(vis == isVisible()) {
			return;
		} else if (!input.isShowing()) {
			if(popup != null) {
				firePopupMenuWillBecomeInvisible();
				releasePopup();
				firePopupMenuCanceled();
			}
			if(popup_canceller != null)
				popup_canceller.deinstall();

			input.unlockValidation();
			return;
		}

		// The canceller is created lazily once and reused, so install and deinstall always act on
		// the same listener object.
		if(popup_canceller == null)
			popup_canceller = createPopupCanceler();

		if(vis) {
			popup_canceller.install();
			firePopupMenuWillBecomeVisible();
			// getPopup also releases any earlier popup and hides it after the new one is shown.
			popup = getPopup();
			input.getContentPane().fireSolarAutomationEvent(1004, "", "");
		} else {
			popup_canceller.deinstall();
			firePopupMenuWillBecomeInvisible();
			releasePopup();
			input.unlockValidation();
		}
	}

	/**
	 * Visible means a popup exists, not that this panel is showing.
	 */
	public boolean isVisible() {
		return popup != null;
	}

	public void pack() {
		if(popup != null) {
			Dimension pref_sz = getPreferredSize();
			// When the preferred size differs from the current size, the popup is rebuilt so it is
			// sized and placed again; otherwise the existing popup is just shown.
			if(pref_sz == null || pref_sz.width != getWidth() || pref_sz.height != getHeight()) {
				popup = getPopup();
			} else
				popup.setVisible(true);
		}
	}

	public void setValidationModes(String[] modes) {
		// Resets the mode index to 0; with no modes the tab pane is dropped, otherwise one empty
		// tab is added per mode name.
		mode = 0;
		if (modes == null || modes.length == 0) {
			tab_panel.removeAll();
			if (tabs != null) {
				tabs.removeMouseListener(this);
				tabs = null;
			}
		} else {
			if (tabs == null) {
				tabs = new JTabbedPane();
				tabs.addMouseListener(this);
				tabs.setFocusable(false);
				tab_panel.add(tabs);
			} else
				tabs.removeAll();

			for (int i = 0; i < modes.length; i++) {
				JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
				tabs.addTab(modes[i], p);
			}
			Dimension size = tabs.getPreferredSize();
			// Tabs hold no content, so their height is cut to 60 percent, e.g. 30 pixels becomes
			// 18.
			size.height = (int) (size.height * 0.6);
			tabs.setPreferredSize(size);
		}
	}

	public int getNextValidationMode() {
		// Cycles through the tabs: with three tabs, mode 2 wraps to 0; with no tabs it is always
		// 0.
		if (tabs != null && mode < (tabs.getTabCount() - 1))
			return (mode + 1);

		return 0;
	}

	public void setValidationMode(String new_mode) {
		int m;
		try {
			// Non-numeric text selects mode 0, and a numeric string that still fails to parse,
			// such as one too large for an int, is logged and also falls back to 0.
			m = Tools.isNumeric(new_mode) ? Integer.parseInt(new_mode) : 0;
		} catch (Exception e) {
			LOGGER.error("Failed to convert new_mode to an integer.", e);
			m = 0;
		}
		setValidationMode(m);
	}

	public void setValidationMode(int new_mode) {
		// Out-of-range indexes and a missing tab pane leave the mode unchanged; the search panel
		// shows only for the tab titled "Kyklo Index".
		if (tabs != null && new_mode < tabs.getTabCount()) {
			tabs.setSelectedIndex(new_mode);
			mode = new_mode;
			if(tabs.getTitleAt(mode).equals("Kyklo Index")) {
				kykloPanel.setVisible(true);
			} else {
				kykloPanel.setVisible(false);
			}
		}
	}


	public void selectNextPossibleValue() {

		int sel_row = table.getSelectedRow();
		// On the last loaded row with more results pending, the next page is fetched first so the
		// step down can land on a new row.
		if(sel_row == table.getRowCount()-1 && currentEndResult < totalNumResults) {
			appendNextPage();
		}
		
		// With no selection the first row is chosen; at the very end the selection stays put.
		if(sel_row == -1) {
			table.setSelectedRow(0);
		} else {
			sel_row++;
			if(sel_row < table.getRowCount()) {
				table.setSelectedRow(sel_row);
			}
		}
	}

	public void selectPreviousPossibleValue() {

		int curr_selection = table.getSelectedRow();
		// No selection picks the first row; row 0 stays where it is.
		if(curr_selection == -1) {
			table.setSelectedRow(0);
		} else if(curr_selection > 0) {
			table.setSelectedRow(curr_selection - 1);
		}
	}

	public void pageUp() {
		Rectangle rect = table.getVisibleRect();
		int selected_row = table.getSelectedRow();
		// Top row of the visible area; e.g. rows 10-19 in view with row 15 selected moves to 10,
		// and a second press from 10 goes up by the visible row count, clamped at 0.
		int top_row = table.rowAtPoint(new Point(rect.x,rect.y));

		int new_selection;
		if(selected_row != top_row)
			new_selection = top_row;
		else
			new_selection = top_row - table.getVisibleRowCount();

		if(new_selection < 0)
			new_selection = 0;

		table.setSelectedRow(new_selection);
	}

	public void pageDown() {
		Rectangle rect = table.getVisibleRect();
		int selected_row = table.getSelectedRow();
		int bottom_row = table.rowAtPoint(new Point(rect.x + rect.width - 1, rect.y + rect.height - 1));

		int new_selection;
		// On the last row with more results pending, the next page is appended and the selection
		// lands just past the old bottom row, clamped to the last row.
		if(selected_row == table.getRowCount()-1 && currentEndResult < totalNumResults) {
			appendNextPage();
			new_selection = bottom_row + 1;
		} else if(selected_row != bottom_row) {
			new_selection = bottom_row;
		} else {
			new_selection = bottom_row + table.getVisibleRowCount();
		}

		if(new_selection >= table.getRowCount())
			new_selection = table.getRowCount() - 1;

		table.setSelectedRow(new_selection);
	}

	public void jumpToTop() {
		table.setSelectedRow(0);
	}

	public void jumpToBottom() {
		table.setSelectedRow(table.getRowCount() - 1);
	}

	public Action createUpAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Each navigation action is ignored while the popup is hidden or a page is
				// loading.
				if (InputFieldPopup.this.isVisible() && !InputFieldPopup.this.isLoading()) {
					selectPreviousPossibleValue();
				}
			}
		};
	}

	public Action createDownAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (InputFieldPopup.this.isVisible() && !InputFieldPopup.this.isLoading()) {
					selectNextPossibleValue();
				}
			}
		};
	}

	public Action createPgUpAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (InputFieldPopup.this.isVisible() && !InputFieldPopup.this.isLoading()) {
					pageUp();
				}
			}
		};
	}

	public Action createPgDownAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (InputFieldPopup.this.isVisible() && !InputFieldPopup.this.isLoading()) {
					pageDown();
				}
			}
		};
	}

	public Action createHomeAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (InputFieldPopup.this.isVisible() && !InputFieldPopup.this.isLoading()) {
					jumpToTop();
				}
			}
		};
	}

	public Action createEndAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (InputFieldPopup.this.isVisible() && !InputFieldPopup.this.isLoading()) {
					jumpToBottom();
				}
			}
		};
	}

	protected void setData(EDynArray data) {
		// Replaces all rows without touching the paging counters; the last remembered position for
		// this input is selected, or row 0.
		table.clearTable();
		ret_disp_values = null;

		appendData(data);

		String sel_pos = LastValidationList.getLastValidationPos(input);
		if(sel_pos != null)
			table.setSelectedRow(Tools.uniInt(sel_pos));
		else
			table.setSelectedRow(0);
	}

	protected void setPageOfData(EDynArray page, int startResult, int totalNumberOfResults) {
		table.clearTable();
		ret_disp_values = null;
		// Packing the emptied table lets the popup shrink before the new page is added.
		pack();

		appendData(page);

		String sel_pos = LastValidationList.getLastValidationPos(input);
		if(!errorLabel.isVisible()) {
			if(sel_pos != null)
				table.setSelectedRow(Tools.uniInt(sel_pos));
			else
				table.setSelectedRow(0);
		}

		currentStartResult = startResult;
		// End position is derived from the page's row count, e.g. start 51 with 50 rows gives 100;
		// with a total of 230 the label reads "Results 51-100 of 230" and the More panel is shown.
		currentEndResult = startResult + page.dcount(1) - 1;
		totalNumResults = totalNumberOfResults;

		if(currentEndResult < totalNumberOfResults) {
			updateNextResultsPanel();
			nextResultsPanel.setVisible(true);
		} else {
			nextResultsPanel.setVisible(false);
		}
	}

	protected void appendData(EDynArray data) {
		// Data rows are ids, return-display values and table-display values; an empty display row
		// falls back to the one before it, ending with the ids.
		EDynArray ids = data.get(1);
		EDynArray ret_disps = data.get(2);
		EDynArray tbl_disps = data.get(3);

		if(ret_disps.equals(""))
			ret_disps = ids;
		if(tbl_disps.equals(""))
			tbl_disps = ret_disps;

		// The first page is taken as is; later pages are merged into it through set(1, -1, ...).
		if(ret_disp_values == null)
			ret_disp_values = ret_disps;
		else
			ret_disp_values.set(1, -1, ret_disps);

		table.appendData(ids, tbl_disps);

		// When the input has a non-empty identifier, the whole table's data is stored under it in
		// StaticDataManager after every append.
		String identifier = LastValidationList.getIdentifier(input, false);
		if(identifier != null && !identifier.toString().equals("")) {
			StaticDataManager.setData(identifier, table.getData(), true, false);
		}

		pack();
		revalidate();
		table.revalidate();
	}

	protected void fireModeChanged(int new_mode) {
		// Shows the loading layer before updating the mode, and it stays up until showPage hides
		// it; listeners receive the "mode" property change with old and new indexes.
		setDecorationLayerText(new_mode);
		showDecorationVisible(true);
		int old_mode = mode;
		mode = new_mode;
		firePropertyChange("mode", new Integer(old_mode), new Integer(mode));
	}

	protected void configurePopup() {
		// Layout is this panel, then a layer pane with the decoration layer, then a bordered
		// wrapper holding tabs at the top, error label and scrolling table in the centre, and the
		// More and search panels at the bottom.
		setOpaque(false);
		setLayout(new BorderLayout());

		JPanel wrapperPane = new JPanel();
		wrapperPane.setFocusable(false);
		wrapperPane.setLayout(new BorderLayout());
		wrapperPane.setBorder(BorderFactory.createLineBorder(Color.black));

		tab_panel = new JPanel(new BorderLayout());
		wrapperPane.add(tab_panel, BorderLayout.NORTH);

		table = new MenuTable("table", null, null, null);
		// Nothing here is focusable, so keyboard focus stays in the input field while the popup is
		// open.
		table.setFireActionEventInTask(false);
		table.setFocusable(false);
		table.addMouseMotionListener(this);
		table.addActionListener(this);

		table.setBorder(null);
		JScrollPane sp = new JScrollPane(table);
		sp.setFocusable(false);
		sp.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		sp.setBackground(UIManager.getColor("Table.background"));

		JPanel centerPanel = new JPanel(new BorderLayout());

		errorLabel = new JLabel();
		errorLabel.setForeground(Color.RED);
		errorLabel.setFont(errorLabel.getFont().deriveFont(Font.BOLD));
		errorLabel.setVisible(false);
		centerPanel.add(errorLabel, BorderLayout.NORTH);

		centerPanel.add(sp, BorderLayout.CENTER);
		wrapperPane.add(centerPanel, BorderLayout.CENTER);

		southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());
		southPanel.setFocusable(false);

		nextResultsPanel = new JPanel();
		nextResultsPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		nextResultsPanel.setLayout(new BorderLayout());
		nextResultsPanel.setFocusable(false);

		nextResultsLabel = new JLabel("");
		nextResultsPanel.add(nextResultsLabel, BorderLayout.WEST);

		JButton moreResultsButton = new JButton("More");
		moreResultsButton.setMnemonic('M');
		moreResultsButton.setDisplayedMnemonicIndex(0);
		moreResultsButton.addActionListener(new MoreButtonListener());
		// Clicking the buttons does not run the focused field's input verifier.
		moreResultsButton.setVerifyInputWhenFocusTarget(false);
		moreResultsButton.setFocusable(false);

		nextResultsPanel.add(moreResultsButton, BorderLayout.EAST);
		// This panel is also registered as a mouse listener on the More panel, so presses there
		// run the same tab check as presses on the tabs.
		nextResultsPanel.addMouseListener(this);
		southPanel.add(nextResultsPanel, BorderLayout.NORTH);

		kykloPanel = new JPanel();
		kykloPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		kykloPanel.setLayout(new BorderLayout());
		kykloPanel.setFocusable(false);
		kykloPanel.setVisible(false);

		JButton kykloSearchButton = new JButton("Search on Kyklo");
		kykloSearchButton.setMnemonic('K');
		kykloSearchButton.setDisplayedMnemonicIndex(0);
		kykloSearchButton.addActionListener(new KykloButtonListener());
		kykloSearchButton.setVerifyInputWhenFocusTarget(false);
		kykloSearchButton.setFocusable(false);

		kykloPanel.add(kykloSearchButton, BorderLayout.EAST);
		southPanel.add(kykloPanel, BorderLayout.SOUTH);

		wrapperPane.add(southPanel, BorderLayout.SOUTH);

		decorationLayer = new SwingDecorationLayer();
		decorationPane = new EclipseLayerPane(wrapperPane, decorationLayer);
		add(decorationPane, BorderLayout.CENTER);
	}

	protected JPopupMenu getPopup() {
		JPopupMenu result = new JPopupMenu() {
			// Empty override, so menu selection changes do not close the popup.
			@Override public void menuSelectionChanged(boolean changed) {
				// Do nothing
			}
		};
		result.setFocusable(false);
		result.setOpaque(true);
		result.setLightWeightPopupEnabled(true);
		result.setInvoker(input);
		result.setLayout(new BorderLayout());
		// Adding this panel moves it out of any earlier popup into the new one.
		result.add(this, BorderLayout.CENTER);
		// Starting point is the bottom-left corner of the input in screen coordinates.
		Point p = new Point(0,input.getHeight());
		SwingUtilities.convertPointToScreen(p,input);

		// do a visible magic dance to make the popup properly size and display above the field if
		// it's below the field but can't fit on the screen
		doLayout();
		int height = getPreferredSize().height;
		// If the preferred height overflows the screen, the popup goes above the field, e.g. a
		// field at y 700 and 20 high gives 720; with height 200 on an 800 screen it moves to 720 -
		// 220 = 500, so its bottom meets the field's top.
		if(p.y + height > screenSize.height) {
			p.y -= (input.getHeight() + height);
			int old_y = p.y;

			result.setLocation(p);
			result.setVisible(true);
			p = new Point(0,input.getHeight());
			// The actual height after showing can differ from the preferred one, so the position
			// is recomputed and the popup is moved if it changed.
			height = getHeight();

			SwingUtilities.convertPointToScreen(p,input);
			p.y -= (input.getHeight() + height);
			if(p.y != old_y) {
				result.setVisible(false);
				result.setLocation(p);
				result.setVisible(true);
			}
		} else {
			result.setLocation(p);
			result.setVisible(true);

			height = getHeight();
			// A popup placed below that turns out too tall once shown is hidden and moved above
			// the field.
			if(p.y + height > screenSize.height) {
				result.setVisible(false);
				p.y -= (input.getHeight() + height);
				result.setLocation(p);
				result.setVisible(true);
			}

		}
		if (isHeavyWeightPopup(result)) {
			result.repaint();
		}

		// Hides the previous popup only after the new one is shown; the caller stores the returned
		// one.
		releasePopup();
		return result;
	}

	public void releasePopup() {
		// Cache these values locally, in case some other thread calls releasePopup()
		// while we are doing stuff with it.
		final JPopupMenu popup;

		// The field is swapped under the lock, so two concurrent calls never hide the same popup
		// twice.
		synchronized(popupLock) {
			popup = this.popup;
			this.popup = null;
		}

		if (popup == null) {
			return;
		}

		Runnable doRun = new Runnable() {
			public void run() {
				popup.setVisible(false);
			}
		};
		// Hiding is done on the event dispatch thread, right away when already on it, otherwise
		// queued.
		if (SwingUtilities.isEventDispatchThread()) {
			doRun.run();
		} else {
			SwingUtilities.invokeLater(doRun);
		}
	}

	protected PopupCanceller createPopupCanceler() {
		return new PopupCanceller();
	}

	public void showDecorationVisible(boolean show){
		decorationPane.showDecoration(show);
		// The loading flag follows the decoration's visibility, which gates key actions and the
		// More button.
		isLoading = show;
	}

	public void setDecorationLayerText(int new_mode){
		String loadingText = "Loading";
		try {
			// Index -1 or a missing tab pane throws and is swallowed, giving "Loading..."; a tab
			// titled "Parts" gives "Loading Parts...".
			loadingText = "Loading " + tabs.getTitleAt(new_mode);
		} catch (Exception e) {
		} finally {
			loadingText += "...";
		}
		decorationLayer.setText(loadingText);
	}

	public synchronized void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class,l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class,l);
	}

	protected synchronized void fireActionEvent() {
		Object[] listeners = listenerList.getListenerList();
		ActionEvent evt = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"Selection Made");

		// The listener list holds class and listener pairs, walked from the end so the most
		// recently added listener is notified first.
		for(int i=listeners.length-2; i>=0; i-=2) {
			if(listeners[i]==ActionListener.class) {
				((ActionListener)listeners[i+1]).actionPerformed(evt);
			}
		}
	}

	protected synchronized void addPopupMenuListener(PopupMenuListener l) {
		listenerList.add(PopupMenuListener.class,l);
	}

	protected synchronized void removePopupMenuListener(PopupMenuListener l) {
		listenerList.remove(PopupMenuListener.class,l);
	}

	protected void firePopupMenuWillBecomeVisible() {
		Object[] listeners = listenerList.getListenerList();
		PopupMenuEvent evt = new PopupMenuEvent(this);

		for(int i=listeners.length-2; i>=0; i-=2) {
			if(listeners[i]==PopupMenuListener.class) {
				((PopupMenuListener)listeners[i+1]).popupMenuWillBecomeVisible(evt);
			}
		}
	}

	protected void firePopupMenuWillBecomeInvisible() {
		Object[] listeners = listenerList.getListenerList();
		PopupMenuEvent evt = new PopupMenuEvent(this);

		for(int i=listeners.length-2; i>=0; i-=2) {
			if(listeners[i]==PopupMenuListener.class) {
				((PopupMenuListener)listeners[i+1]).popupMenuWillBecomeInvisible(evt);
			}
		}
	}

	protected void firePopupMenuCanceled() {
		Object[] listeners = listenerList.getListenerList();
		PopupMenuEvent evt = new PopupMenuEvent(this);

		for(int i=listeners.length-2; i>=0; i-=2) {
			if(listeners[i]==PopupMenuListener.class) {
				((PopupMenuListener)listeners[i+1]).popupMenuCanceled(evt);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Hides the popup before the selection event goes out to this panel's listeners.
		setVisible(false);
		fireActionEvent();
	}

	public void mousePressed(MouseEvent e) {
		if(tabs != null && SwingUtilities.isLeftMouseButton(e)) {
			// The tab pane has already changed its selection when this runs, so a differing index
			// means the user picked another mode.
			int tab_clicked = tabs.getSelectedIndex();
			if (tab_clicked != mode) {
				// The input's validation is requested before the mode change starts the loading
				// layer.
				input.getValidation();
				fireModeChanged(tab_clicked);
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		// Do nothing
	}

	public void mouseClicked(MouseEvent e) {
		// Do nothing
	}

	public void mouseEntered(MouseEvent e) {
		// Do nothing
	}

	public void mouseExited(MouseEvent e) {
		// Do nothing
	}

	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		int row = table.rowAtPoint(p);
		  // Hovering over a row selects it; points outside any row leave the selection alone.
		  if ( row != -1 )
		    table.setSelectedRow(row);
	}

	public void mouseDragged(MouseEvent e) {
		// Do nothing
	}

	public MenuTable getMenuTable() {
		return table;
	}

	/**
	 * Listens on the window that holds the input while the popup is shown; install and deinstall
	 * look the window up at call time.
	 */
	protected class PopupCanceller implements WindowListener, ComponentListener {

		public PopupCanceller() {
			// Do nothing
		}

		public void install() {
			Window w = SwingUtilities.getWindowAncestor(input);
			if(w != null) {
				w.addComponentListener(this);
				w.addWindowListener(this);
			}
		}

		public void deinstall() {
			Window w = SwingUtilities.getWindowAncestor(input);
			if(w != null) {
				w.removeComponentListener(this);
				w.removeWindowListener(this);
			}
		}

		public void windowClosing(WindowEvent e) {
			firePopupMenuCanceled();
		}

		public void windowIconified(WindowEvent e) {
			firePopupMenuCanceled();
		}

		public void windowActivated(WindowEvent e) {
			// Do nothing
		}

		public void windowDeactivated(WindowEvent e) {
			// Losing window focus cancels only heavyweight popups.
			if(isHeavyWeightPopup(popup))
				firePopupMenuCanceled();
		}

		public void windowClosed(WindowEvent e) {
			// Do nothing
		}

		public void windowOpened(WindowEvent e) {
			// Do nothing
		}

		public void windowDeiconified(WindowEvent e) {
			// Do nothing
		}

		/**
		 * Any move or resize of the window cancels the popup, since its screen position would no
		 * longer match the field.
		 */
		public void componentMoved(ComponentEvent e) {
			firePopupMenuCanceled();
		}

		public void componentResized(ComponentEvent e) {
			firePopupMenuCanceled();
		}

		public void componentHidden(ComponentEvent e) {
			// Do nothing
		}

		public void componentShown(ComponentEvent e) {
			// Do nothing
		}
	}

	//Update the "Results x-y of z" display panel
	private void updateNextResultsPanel() {
		// Builds the label text from the current counters, e.g. " Results 1-50 of 230".
		StringBuffer labelText = new StringBuffer(" Results ");
		labelText.append(currentStartResult);
		labelText.append("-");
		labelText.append(currentEndResult);
		labelText.append(" of " + totalNumResults);
		
		nextResultsLabel.setText(labelText.toString());
	}

	public boolean isHeavyWeightPopup(JPopupMenu popup) {
		if(popup == null)
			return false;
		Container myRoot = popup.getTopLevelAncestor();
		// A popup counts as heavyweight when its top-level ancestor's class name contains
		// "HeavyWeight".
		String className = myRoot.getClass().getSimpleName();
		return className.contains("HeavyWeight");
	}

	private void appendNextPage() {
		// Index -1 makes the layer read "Loading..." while the next page is fetched from the
		// input.
		setDecorationLayerText(-1);
		showDecorationVisible(true);
		if(currentEndResult < totalNumResults) {
			// The fetch asks for the result right after the last one shown and runs on the calling
			// thread.
			EDynArray page = input.getPage(currentEndResult + 1);
			// The first new row's index is the old row count, so the selection lands on the first
			// appended row.
			int newPagePosition = table.getRowCount();
			currentEndResult = currentEndResult + page.dcount(1);
			updateNextResultsPanel();
			appendData(page);
			table.setSelectedRow(newPagePosition);
			
			// The More panel hides once the last result is loaded.
			if(currentEndResult == totalNumResults) {
				nextResultsPanel.setVisible(false);
			}
		}
		showDecorationVisible(false);
	}

	private class MoreButtonListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if(!isLoading()) {
				appendNextPage();
			}
		}
	}

	private class KykloButtonListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			input.cancelPopup();
			// Requires the input's content pane to be an OrderEntry; the popup is cancelled first,
			// then the search uses the editor text and ledger ID, and the input value is cleared
			// afterwards.
			Tools.doKykloSearch(input.getEditor().getText(), ((OrderEntry)input.getContentPane()).getLedger().getID());
			input.clearValue();
		}
	}

	public boolean isLoading() {
		return isLoading;
	}
}
