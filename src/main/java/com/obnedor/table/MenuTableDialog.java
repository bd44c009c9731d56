package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

/**
 * MenuTableDialog is a Dialog which uses a MenuTable.
 * <BR>For a more complete description of the functionality, please view the
 * javadoc for {@link com.obnedor.table.MenuTable MenuTable}.
 * <P>
 * <BR>Usage: MenuTableDialog tdl = new MenuTableDialog(<i>parent</i>,<i>[title]</i>,<i>heading_info</i>, <i>display_list</i>, <i>id_list</i>);
 * <BR>&nbsp;&nbsp;&nbsp;&nbsp;<i>parent</i> is the EclipsePane or Taskmaster that owns the form.
 * <BR>&nbsp;&nbsp;&nbsp;&nbsp;<i>title</i> contains either the title of  the Dialog
 * <BR>&nbsp;&nbsp;&nbsp;&nbsp;<i>heading_info</i> is a dataarray where each attribute represents a column number.
 * <BR>&nbsp;&nbsp;&nbsp;&nbsp;Eaach attribute has the following format:
 * <BR>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;col_width [VM] Alignment number [VM] col_name [VM] Attribute [VM] Description
 * <BR>where Alignment is either "R" or "L", number is data subfield for which this column contains information,
 * <BR>and attribute is specific attribute in that data subfield which this column contains information.
 * <BR>&nbsp;&nbsp;&nbsp;&nbsp;<i>display_list</i> is a dimensional array where each attribute
 * contains the data to be displayed in the cells of the table for one row.
 * <BR>&nbsp;&nbsp;&nbsp;&nbsp;<i>id_list</i> is a dimensional array where each attribute is an ID.
 * In fact, <i>id</i> can be same as display_list. The attributes correspond to the attributes
 * in <i>display_list</i>, esp. when user selects particular row, this corresponding information
 * is returned by getSelectedData()
 *
 * <P>
 * <BR>Example:
 * <BR>
 * <P>
 * <BR>MenuTableDialog dialog = new MenuTableDialog(parentpane,"This is dialog for abc",null,"a]b]c",null);
 * <BR>dialog.setSize(new Dimension(50,50));
 *
 * <BR>
 * <P>
 * @see com.obnedor.ContentPane
 * @see com.obnedor.EDynArray
 * @see com.obnedor.table.MenuTable
 */
public class MenuTableDialog extends ContentPane implements ActionListener, KeyListener {
	/**
	 * For serializable interface.
	 */
	private static final long serialVersionUID = -2337730728553328575L;

	/**
	 * the parent form
	 */
	protected ContentPane parent;

	/**
	 * the just constructed MenuTable
	 */
	protected MenuTable table;

	/**
	 * the ScrollPane that contains the MenuTable
	 */
	protected JScrollPane scroll_pane;

	/**
	 * Dialog doesn't have an EventListenerList.
	 */
	protected EventListenerList listenerList;

	/**
	 * Whether showDialog widens the dialog to fit its title.
	 */
	protected boolean resizeWindowToFitTitle;

	/**
	 * Remember last action event.
	 */
	protected ActionEvent actionEventToFire;

	/**
	 * The simplest constructor. Takes no title.
	 * @param owner Owner of this dialog
	 * @param heading_info EDynArray which contains heading information--column width, etc.
	 * @param display_list EDynArray which contains information to be displayed to user
	 * @param id_list contains information associated with data shown to the user.
	 */
	public MenuTableDialog(ContentPane owner, EDynArray heading_info, EDynArray display_list, EDynArray id_list) {
		// Passes a null title cast to String so the call binds to the five-argument constructor
		// that takes a title.
		this(owner, (String) null, heading_info, display_list, id_list);
	}

	/**
	 * MenuTableDialog Con
	 * @param owner Owner of this dialog
	 * @param heading_info EDynArray which contains heading information--column width, etc.
	 * @param display_list EDynArray which contains information to be displayed to user
	 * @param id_list contains information associated with data shown to the user.
	 * @param title Text title of dialog
	 */
	public MenuTableDialog(ContentPane owner, String title, EDynArray heading_info, EDynArray display_list, EDynArray id_list) {
		// The owner is stored before init so the rest of the dialog can reach it; init builds all
		// child components.
		super();
		parent = owner;
		init(title, heading_info, display_list, id_list);
	}

	/**
	 * Takes no title, or second array.
	 * @param owner Owner of this dialog
	 * @param display_list EDynArray which contains information to be displayed to user
	 * @param id_list contains information associated with data shown to the user.
	 */
	public MenuTableDialog(ContentPane owner, EDynArray display_list, EDynArray id_list) {
		this(owner, null, null, display_list, id_list);
	}

	/**
	 * Does not take a heading EDynArray.
	 * @param owner Owner of this dialog
	 * @param title Text title of dialog
	 * @param display_list EDynArray which contains information to be displayed to user
	 * @param id_list contains information associated with data shown to the user.
	 */
	public MenuTableDialog(ContentPane owner, String title, EDynArray display_list, EDynArray id_list) {
		super();
		parent = owner;
		init(title, null, display_list, id_list);
	}

	/**
	 * Try to encourage calling the create methods, and this should help in the future
	 * in enabling the ability to silently morph additional types of table dialogs.
	 * @param owner Owner of this dialog
	 * @param heading_info EDynArray which contains heading information--column width, etc.
	 * @param display_list EDynArray which contains information to be displayed to user
	 * @param id_list contains information associated with data shown to the user.
	 * @return
	 */
	public static MenuTableDialog create(ContentPane owner, EDynArray heading_info, EDynArray display_list, EDynArray id_list) {
		return create(owner, (String) null, heading_info, display_list, id_list);
	}

	/**
	 * Try to encourage calling the create methods, and this should help in the future
	 * in enabling the ability to silently morph additional types of table dialogs.
	 * @param owner Owner of this dialog
	 * @param title Text title of dialog
	 * @param heading_info EDynArray which contains heading information--column width, etc.
	 * @param display_list EDynArray which contains information to be displayed to user
	 * @param id_list contains information associated with data shown to the user.
	 * @return
	 */
	public static MenuTableDialog create(ContentPane owner, String title, EDynArray heading_info, EDynArray display_list, EDynArray id_list) {
		return new MenuTableDialog(owner, title, heading_info, display_list, id_list);
	}

	/**
	 * Required method.
	 * @return String
	 */
	public String getReturnValue() {
		return "";
	}

	/**
	 * initializes components on dialog
	 * @param title Text title of dialog
	 * @param heading_info EDynArray which contains heading information--column width, etc.
	 * @param display_list EDynArray which contains information to be displayed to user
	 * @param id_list contains information associated with data shown to the user.
	 */
	protected void init(String title, EDynArray heading_info, EDynArray display_list, EDynArray id_list) {
		// A null title becomes an empty string because showDialog measures the title text when it
		// fits the width.
		setTitle(title != null ? title : "");
		setLayout(new BorderLayout());
		if (heading_info != null) {
			// Show the heading description above the table.
			String header = heading_info.get(4).toString();
			// The description label is added only when attribute 4 of the heading data is
			// non-empty, so an empty description leaves no gap above the table.
			if (!header.equals("")) {
				JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				JLabel desc_label = new JLabel(header);
				top_panel.add(desc_label);
				add(top_panel, BorderLayout.NORTH);
			}
		}
		JPanel main_panel = new JPanel(new GridLayout(1, 1));

		// The listener list is created here, so addActionListener must not be called before
		// construction finishes.
		listenerList = new EventListenerList();
		// The dialog listens to the table: an action closes the dialog, and Escape typed in the
		// table cancels it.
		table = new MenuTable("table", heading_info, display_list, id_list);
		table.addActionListener(this);
		table.addKeyListener(this);
		table.setName("mtdTable");

		scroll_pane = new JScrollPane(table);
		main_panel.add(scroll_pane);
		add(main_panel, BorderLayout.CENTER);
	}

	public void frameClosing(EclipseFrameEvent evt) {
		// Clearing the selection on close means a caller reading getValue or getSelectedID
		// afterwards sees no selection.
		table.getSelectionModel().clearSelection();
	}

	public void frameOpened(EclipseFrameEvent evt) {
		// This map fires while any child has focus, so F12 works whichever component in the dialog
		// holds focus.
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap amap = getActionMap();

		// The following action & key stroke causes F12 to work as a cancel key.

		AbstractAction action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// F12 cancels the same way Escape does: it clears the selection and closes without
				// remembering an action, so frameClosed fires nothing.
				table.getSelectionModel().clearSelection();
				closeWindow();
			}
		};

		amap.put("cancel_action", action);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "cancel_action");

		table.requestFocus();
		int row = table.getSelectedRow();
		int col = table.getSelectedColumn();
		// The existing selection is re-applied only when both indices fall inside the table,
		// because changeSelection would otherwise get an out-of-range cell.
		if (row >= 0 && col >= 0 && row < table.getRowCount() && col < table.getColumnCount()) {
			table.changeSelection(row, col, false, false);
		}

		// Packing happens after the data and selection are in place, so the window is sized to the
		// current table.
		pack();
	}

	/**
	 * return display value of selected row
	 * @return String
	 */
	public String getValue() {
		return table.getValue();
	}

	/**
	 * Get the ID currently selected.
	 * @return
	 */
	public String getSelectedID() {
		return table.getSelectedID();
	}

	/**
	 * return data
	 * @return EDynArray
	 * @nota returns the display_data array
	 */
	public EDynArray getSelectedDisplayData() {
		return table.getSelectedDisplayData();
	}

	/**
	 * Select an value.
	 * @param id
	 */
	public void selectId(String id) {
		table.selectId(id);
	}

	/**
	 * return the selected row
	 * @return int
	 */
	public int getSelectedRow() {
		return table.getSelectedRow();
	}

	/**
	 * sets the table's DisplayData
	 * @param data EDynArray
	 */
	public void setData(EDynArray data) {
		// The display data is also used as the IDs. The model then takes each row's first value as
		// its ID.
		setData(data, data, true);
	}

	/**
	 * sets the table's display and ID data
	 * @param ids EDynArray ID's
	 * @param data EDynArray
	 */
	public void setData(EDynArray ids, EDynArray data) {
		setData(ids, data, true);
	}

	/**
	 * sets the table's display and ID data
	 * @param ids EDynArray ID's
	 * @param data EDynArray
	 * @param pack_table boolean
	 *
	 * NOTE: pack_table takes care of recalculating the greatest child width.
	 * */
	public void setData(EDynArray ids, EDynArray data, boolean pack_table) {
		table.setData(ids, data);
		// The first row is selected only when rows exist, because an empty table has no row 0.
		if (table.getRowCount() > 0) {
			table.setSelectedRow(0);
		}
		if (pack_table) {
			pack();
		}
	}

	/**
	 * sets the table's heading info
	 * @param hdg_info EDynArray
	 */
	public void setHeadingInfo(EDynArray hdg_info) {
		table.setHeadingInfo(hdg_info);
	}

	/**
	 * method to display dialog
	 */
	public void showDialog() {
		// Stale events from an earlier showing are dropped, so frameClosed fires only for a choice
		// made in this showing.
		actionEventToFire = null;
		int selected_row = table.getSelectedRow();
		if (selected_row >= 0) {
			// Scrolls the selected row into view so a preselected entry is visible when the dialog
			// opens.
			table.scrollRectToVisible(table.getCellRect(selected_row, 0, false));
		}
		if (resizeWindowToFitTitle) {
			// This desktop property may be missing on some platforms, so the resize is skipped
			// when it is not a Font.
			Object f = Toolkit.getDefaultToolkit().getDesktopProperty("win.frame.captionFont");
			if (f != null && f instanceof Font) {
				FontMetrics fm = getFontMetrics((Font) f);
				int title_width = fm.stringWidth(title);
				// this is a little bit arbitrary
				title_width += 64 / 2;
				// The two halves add 64 pixels of margin in total. For example, a 200 pixel title
				// needs a width of 264.
				title_width += 64 / 2;
				int width = getPreferredSize().width;
				// The width only ever grows here; a dialog already wider than the title keeps its
				// preferred size.
				if (title_width > width) {
					Dimension d = getPreferredSize();
					d.width = title_width;
					setPreferredSize(d);
				}
			}
		}
		EclipseWindowController.showDialog(parent, this, true);
	}

	/**
	 * method to display dialog
	 */
	public void show() {
		showDialog();
	}

	/**
	 * method to display dialog
	 * @param center_component component to center dialog around
	 */
	public void show(java.awt.Component center_component) {
		// The center component is ignored; placement is left to showDialog.
		showDialog();
	}

	/**
	 * method to display dialog
	 * @param x unused
	 * @param y unused
	 */
	public void show(int x, int y) {
		showDialog();
	}

	/**
	 * set the preferred size the scrollable table window
	 * @param x width in pixels
	 * @param y height in pixels
	 */
	public void setTableSize(int x, int y) {
		table.setPreferredScrollableViewportSize(new java.awt.Dimension(x, y));
	}

	/**
	 * The number of rows visible when shown.
	 * Note: This isn't really much different from setTableSize.
	 * @param value
	 */
	public void setVisibleRowCount(int value) {
		table.setVisibleRowCount(value);
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Escape cancels: the selection is cleared and no action is remembered, so listeners are
		// not notified.
		if (c == KeyEvent.VK_ESCAPE) {
			table.getSelectionModel().clearSelection();
			closeWindow();
		}
	}

	public void actionPerformed(ActionEvent evt) {
		// The event is captured before closing, while the selection still exists. frameClosing
		// clears the selection, and frameClosed fires this saved event.
		setActionToFire();
		closeWindow();
	}

	public synchronized void addActionListener(java.awt.event.ActionListener l) {
		listenerList.add(java.awt.event.ActionListener.class, l);
	}

	public synchronized void removeActionListener(java.awt.event.ActionListener l) {
		listenerList.remove(java.awt.event.ActionListener.class, l);
	}

	protected void fireActionPerformed() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == java.awt.event.ActionListener.class) {
				((java.awt.event.ActionListener) listeners[i + 1]).actionPerformed(actionEventToFire);
			}
		}
		// Clearing the event makes each selection fire once, even if frameClosed runs again.
		actionEventToFire = null;
	}

	/**
	 * @return Returns the resizeWindowToFitTitle.
	 */
	public boolean isResizeWindowToFitTitle() {
		return resizeWindowToFitTitle;
	}

	/**
	 * @param resizeWindowToFitTitle The resizeWindowToFitTitle to set.
	 */
	public void setResizeWindowToFitTitle(boolean resizeWindowToFitTitle) {
		this.resizeWindowToFitTitle = resizeWindowToFitTitle;
	}

	/*
	 * fires the remembered action event once the frame has closed
	 */
	public void frameClosed(EclipseFrameEvent e) {
		if (actionEventToFire != null) {
			if (parent != null) {
				// With a parent, listeners run through the parent's task manager rather than
				// directly on this thread.
				parent.getTaskManager().submitTask(new Runnable() {
					public void run() {
						fireActionPerformed();
					}
				});
			}
			else {
				fireActionPerformed();
			}
		}
	}

	protected void setActionToFire() {
		// The command string is the selected row's display value.
		actionEventToFire = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getValue());
	}
}
