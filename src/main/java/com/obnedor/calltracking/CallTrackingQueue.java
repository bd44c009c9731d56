/*
 * Shows one user's queue of trackers in a sortable, multi-view table, and lets the user edit,
 * append, forward, close, review, print or fax them. A load starts in selectItems, which clears
 * the table and runs a CallTrackingSearchDialog. Each hit arrives through itemFound as a table row
 * plus an entry in id_list, and searchEnded then calls retrieveData to apply the server's sort,
 * the current view and the row colors. TRACKER_UPDATE and TRACKER_VIEWED messages either patch one
 * row in place or mark the queue stale, and reload at once only when auto update is on and the
 * frame has focus. Cell edits are written straight to the TrackingLog record, and closing the
 * window stores the sort and the auto update flag in the user's LAST.UQ.SET record.
 */
package com.obnedor.calltracking;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePrintJob;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserPreferences;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.Initials;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.table.DefaultColorRenderer;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseColorEditor;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.table.ViewManager;
import com.obnedor.table.YNComparator;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CallTrackingQueue 	extends ContentPane
								implements ActionListener, InputChangeListener, SearchListener,
										   TableInputChangeListener, MouseListener, MessageListener,
										   ListSelectionListener, TableViewChangeListener {

	/**
	 * Level for USER.JOB.QUEUE. A value of 1 or less confines the user to their own queue and
	 * makes the user field read-only in frameOpened.
	 */
	protected int auth_level;
	protected int view_level;
	protected String user_name;

	public ContentPane getMessageReceiverContentPane() { return this; }
									   
    
    /**
     * Opens the queue of the session user and does not load it until the user asks.
     */
    public CallTrackingQueue() {
    	this(false);
    }
   
    public CallTrackingQueue(boolean init_select) {
    	this("", init_select);
    }
    
    public CallTrackingQueue(String initial_user) {
		this(initial_user, false);
    }

	/**
	 * An empty or null user falls back to the session user. When init_select is true, frameOpened
	 * loads the queue at once.
	 */
	public CallTrackingQueue(String initial_user, boolean init_select) {
		getAuthLevels();
		user_name = initial_user;
		this.init_select = init_select;
		if (user_name == null || user_name.equals(""))
			user_name = EclipseSession.getUserID();

		search_criteria = new EDynArray("");
		id_list = null;
	}

	/**
	 * 
	 * This constructor is used when the widget code creates and instance
	 * of this class.  
	 * @param p widget parameters
	 */
	public CallTrackingQueue( WidgetParameters p ) {
		//	get authorized levels
		getAuthLevels();
		//	save the parameters
		param = p;
		// The criteria start empty, so the first search runs without extra filters until initParam
		// or the criteria dialog sets some.
		search_criteria = new EDynArray("");

		id_list = null;
		
		// The "user id" widget parameter picks the queue, and a blank value falls back to the
		// session user just as in the other constructors.
		user_name = param.getNonNullParamValue( "user id" );
		if( user_name == null || user_name.equals( "" ) )
			user_name = EclipseSession.getUserID( );
	}

	
	
	
	/**
	 * Get authorized levels associated with class
	 * 
	 */
	public void getAuthLevels(){
		auth_level = Authorization.getLevel("USER.JOB.QUEUE");
		view_level = Authorization.getLevel("USER.ACTIVITY.VIEW");
	}
	
	/**
	 * Initialize window's contents.
	 * 
	 */
	public void initContent() {
		expanded_view = false;
		save_sort = null;
		// Panel first, then menus: createMenus builds the "Change View" submenu from view_manager,
		// which createPanel creates. The two listeners are removed again in windowCloseAllowed.
		createPanel();
		createMenus();
		MessageDispatcher.addMessageListener("TRACKER_UPDATE", this);
		MessageDispatcher.addMessageListener("TRACKER_VIEWED", this);
	}

	/**
	 * Create window components.
	 */
	protected void createPanel() {
		setTitle("User Job Queue");
		
		// The user field validates its input against this server verification, and the queue is
		// only switched after inputValueChanged also passes verifyUser.
		Validation user_validation = new Validation("S:VERF.USER.ID,*JOBQ*", "MCU");
		
		user_input = new InputField("user_input", user_validation, 10, true);
		user_input.addInputChangeListener(this);
		user_input.setPreferredWidth(10);
		end_date_input = new DateInput("end_date_input", new Date(System.currentTimeMillis()));
		end_date_input.addInputChangeListener(this);
		select_type_input = new InputField("select_type_input", new DataValidation(VALID_SELECTS), 15, false);
		select_type_input.setPreferredWidth(15);
		select_type_input.addInputChangeListener(this);
		update_button = new EButton("update_button", "Update");
		update_button.setMnemonic('p');
		update_button.addActionListener(this);
		update_button.setDefaultCapable(false);

		setLayout(new BorderLayout());
		
		JPanel top_panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		// RELATIVE places each added component in the next column of row 0. The three inputs get
		// weightx .25 and horizontal fill so they share any extra width, while the labels and the
		// button keep their preferred size.
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = 0;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.NONE;
		gc.weighty = 0;
		gc.weightx = 0;
		gc.insets = new Insets(0,5,0,0);
		top_panel.add(Tools.createLabel("User ID", 'I', user_input), gc);
		gc.weightx = .25;
		gc.fill = GridBagConstraints.HORIZONTAL;
		top_panel.add(user_input, gc);
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		top_panel.add(new JLabel("End Date"), gc);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = .25;
		top_panel.add(end_date_input, gc);
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		top_panel.add(new JLabel("Selection Type"), gc);
		gc.weightx = .25;
		gc.fill = GridBagConstraints.HORIZONTAL;
		top_panel.add(select_type_input, gc);
		gc.insets = new Insets(0,5,0,5);
		top_panel.add(update_button, gc);
		
		EclipseTableColumn columns[] = createTableColumns();
		TableView views[] = createTableViews();

		// The view manager pairs the full column set with the five views, so the view indices used
		// later (0 for synopsis, 4 for expanded) refer to the array that createTableViews returns.
		view_manager = new DefaultViewManager(columns, views, this);
		
		tracker_table = new EclipseTable(view_manager, false, true);
		view_manager.addTableViewChangeListener(this);
		tracker_table.addTableInputChangeListener(this);
		tracker_table.setVisibleRowCount(17);
		tracker_table.setHelpID("trackerTable");
		
		((EclipseTableHeader) tracker_table.getTableHeader()).setSortOnChange(true);
		createTablePopup();
		tracker_table.addMouseListener(this);
		tracker_table.setGraphEnabled(false);
		ListSelectionModel lm = tracker_table.getSelectionModel();
		lm.addListSelectionListener(this);
        
		row_label = tracker_table.getLineInfoComponent();

		EclipseStatusBar status_bar = new EclipseStatusBar();
		addl_button = new EButton("addl_button", "Select Criteria");
		addl_button.setMnemonic('C');
		addl_button.addActionListener(this);
		status_bar.addButton(addl_button);
		// The blank filler is given the button's height so the status bar stays that tall even
		// while the criteria button is hidden.
		JLabel blank_label = new JLabel("");
		Dimension d = blank_label.getPreferredSize();
		d.height = addl_button.getPreferredSize().height;
		blank_label.setPreferredSize(d);
		status_bar.add("", blank_label, 1, 1.0);
		status_bar.add(row_label, 8, 0.0);

		// Hidden until some search criteria are in force; initParam and the "Select Criteria"
		// handler show it, and clearing the criteria hides it again.
		addl_button.setVisible(false);

		add(top_panel, BorderLayout.NORTH);
		add(tracker_table.getScrollContainer(), BorderLayout.CENTER);
		add(status_bar, BorderLayout.SOUTH);
		
		// Seeds the inputs with the chosen user and the Followup selection type, which
		// verifySelect later uses to decide whether an edited tracker still belongs in the queue.
		user_input.setValue(user_name);
		select_type_input.setValue("Followup");
	}

	/**
	 * Create table columns.
	 * 
	 * @return table columns
	 */
	protected EclipseTableColumn[] createTableColumns() {
		// status_validation and comp are fields because retrieveStatusInformation refills both
		// whenever the queue user changes. This call runs with the constructor's user_name, before
		// any selection.
		status_validation = new DataValidation();
		EclipseCellRenderer renderer = new EclipseDisplayRenderer();
		EclipseInputFieldEditor editor = new EclipseInputFieldEditor(status_validation, 8, true);
		comp = new TrackerStatusComparator();
		retrieveStatusInformation();
		// When the server returns no statuses, the editor's validation is dropped rather than left
		// with an empty list.
		if (status_validation.getDisplayList().equals(""))
			editor.setValidation(null);
		YNComparator image_comp = new YNComparator();
		ImageIcon icon = ImageLoader.getImageIcon("red_dot.gif");
		ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(icon);
		EclipseTableColumn stat_column = new EclipseTableColumn("Status", editor, renderer, comp, true, 15);
		EclipseTableColumn read_column = new EclipseTableColumn("R", null, image_renderer, image_comp, false, 5);

		// The position of each column in this array is its index, so it must stay in step with the
		// *_COL constants. For example, stat_column sits at 4, which is STATUS_COL, and
		// read_column sits at 7, which is UNREAD_COL.
		EclipseTableColumn columns[] = {TableColumnFactory.createReadOnlyColumn("Tracker", false, 15),
									 TableColumnFactory.createDateColumn("Followup Date", true, 15, 1),
									 TableColumnFactory.createDateColumn("Expected Date", true, 15, 1),
									 TableColumnFactory.createDateColumn("Delivery Date", true, 15, 1),
									 stat_column,
									 TableColumnFactory.createReadOnlyColumn("Comments", false, 35),
									 TableColumnFactory.createReadOnlyColumn("Customer", false, 35),
									 read_column,
									 TableColumnFactory.createReadOnlyColumn("Release Notes", false, 35),
									 TableColumnFactory.createReadOnlyColumn("Keywords", false, 35),
									 TableColumnFactory.createReadOnlyColumn("Expanded Comments", true, 30)};
		return columns;
	}

	/**
	 * Create table views.
	 * 
	 * @return table views
	 */
	protected TableView[] createTableViews() {
		// Every view starts with the unread marker and the tracker id. tableViewChanged and the
		// Expanded/Synopsis menu items treat index 4 as the expanded view and index 0 as the
		// synopsis view.
		TableView views[] = new TableView[5];
		views[0] = new TableView("Tracker Comments", new int[] { UNREAD_COL,
																 AL_ID_COL,
																 FOLLOWUP_COL,
																 EXPECTED_COL,
																 REQUIRE_COL,
																 STATUS_COL,
																 DESCRIPTION_COL });
		views[1] = new TableView("Customer", new int[] { UNREAD_COL,
														 AL_ID_COL,
														 CUSTOMER_COL,
														 STATUS_COL,
		 												 DESCRIPTION_COL });
		views[2] = new TableView("Release Notes", new int[] { UNREAD_COL,
															  AL_ID_COL,
															  FOLLOWUP_COL,
															  EXPECTED_COL,
															  REQUIRE_COL,
															  STATUS_COL,
															  RELEASE_COL });
		views[3] = new TableView("Tracker Keywords", new int[] { UNREAD_COL, 
																 AL_ID_COL, 
																 FOLLOWUP_COL,
																 EXPECTED_COL,
																 REQUIRE_COL,
																 STATUS_COL,
																 KEYWORDS_COL });
		views[4] = new TableView("Expanded Tracker Comments", new int[] { UNREAD_COL, 
																		  AL_ID_COL, 
																		  FOLLOWUP_COL,
																		  EXPECTED_COL,
																		  REQUIRE_COL,
																		  STATUS_COL,
																		  EXPANDED_COL });

		return views;
	}

	/**
	 * Create popup menu items for the table.
	 * 
	 */
	protected void createTablePopup() {
		EMenuItem popup[] = new EMenuItem[7];
		popup[0] = new EMenuItem("Edit Tracker");
		popup[0].addActionListener(this);
		popup[1] = new EMenuItem("Append Tracker");
		popup[1].addActionListener(this);
		popup[2] = new EMenuItem("Forward Tracker");
		popup[2].addActionListener(this);
		popup[3] = new EMenuItem("View Cross-References");
		popup[3].addActionListener(this);
		popup[4] = new EMenuItem("Edit Cross-References");
		popup[4].addActionListener(this);
		popup[5] = new EMenuItem("Review Tracker");
		popup[5].addActionListener(this);
		popup[6] = new EMenuItem("Mark As Read");
		popup[6].addActionListener(this);

		// Only "Review Tracker" and "Mark As Read" accept several selected rows, because
		// reviewTracker works on every selected row. The other items go through getSelectedID,
		// which needs one tracker.
		boolean multi_allowed[] = new boolean[7];
		multi_allowed[0] = false;
		multi_allowed[1] = false;
		multi_allowed[2] = false;
		multi_allowed[3] = false;
		multi_allowed[4] = false;
		multi_allowed[5] = true;
		multi_allowed[6] = true;

		tracker_table.setPopupMenuItems(popup, multi_allowed);
	}

	private void reviewTracker() {
		reviewTracker(false);
	}

	/**
	 * Sends the ids of all selected rows to the server with the queue user and the flag, then
	 * updates the unread column locally. Marking as read clears the column, and a plain review
	 * sets it to "1". If the call throws, the loop never runs and the table is left as it was.
	 */
	private void reviewTracker(boolean mark_as_read) {
		int rows[] = tracker_table.getSelectedRows();
		if (rows.length == 0)
			return;

		try {
			EDynArray ids = new EDynArray();
			int len = rows.length;
			for (int i = 0; i < len; i++)
				ids.append(tracker_table.getIDValueAt(rows[i], AL_ID_COL));
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.JOBQ.REVIEW.TRACKER", 3);
			sub.setArg(0, ids);
			sub.setArg(1, user_input.getID());
			sub.setArg(2, mark_as_read);
			sub.call();

			for (int i = 0; i < len; i++) {
				if (mark_as_read)
					tracker_table.setValueAtAbsolute("", rows[i], UNREAD_COL, false);
				else
					tracker_table.setValueAtAbsolute("1", rows[i], UNREAD_COL, false);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Create this frame's menus.
	 * 
	 */
	protected void createMenus() {
		// Five top-level menus are handed to the frame through getExternalMenus. Their indices 0
		// to 4 are File, Edit, View, Selection and Options.
		menus = new JMenu[5];

		menus[0] = new EMenu("File");
		menus[0].setMnemonic('F');
		menus[1] = new EMenu("Edit");
		menus[1].setMnemonic('E');
		menus[2] = new EMenu("View");
		menus[2].setMnemonic('V');
		menus[3] = new EMenu("Selection");
		menus[3].setMnemonic('S');
		menus[4] = new EMenu("Options");
		menus[4].setMnemonic('O');

	// File Menu
		EMenuItem mitem = new EMenuItem("New Tracker", KeyEvent.VK_N);
		mitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK, false));
		mitem.addActionListener(this);
		menus[0].add(mitem);
		close_menu_item = new EMenuItem("Close Tracker", KeyEvent.VK_T);
		close_menu_item.addActionListener(this);
		close_menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK, false));
		menus[0].add(close_menu_item);
		menus[0].addSeparator();
		print_queue_menu_item = new EMenuItem("Print Queue", KeyEvent.VK_P);
		print_queue_menu_item.addActionListener(this);
		print_queue_menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK, false));
		menus[0].add(print_queue_menu_item);
		fax_queue_menu_item = new EMenuItem("Fax Queue", KeyEvent.VK_Q);
		fax_queue_menu_item.addActionListener(this);
		menus[0].add(fax_queue_menu_item);
		menus[0].addSeparator();
		mitem = new EMenuItem("Exit", 'x');
		mitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false));
		mitem.addActionListener(this);
		menus[0].add(mitem);

	// Edit Menu
		edit_item_menu_item = new EMenuItem("Edit Tracker", 'i');
		edit_item_menu_item.addActionListener(this);
		edit_item_menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK, false));
		menus[1].add(edit_item_menu_item);
		append_menu_item = new EMenuItem("Append Tracker", KeyEvent.VK_K);
		append_menu_item.addActionListener(this);
		append_menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, ActionEvent.CTRL_MASK, false));
		menus[1].add(append_menu_item);
        forward_menu_item = new EMenuItem("Forward Tracker", KeyEvent.VK_F);
        forward_menu_item.addActionListener(this);
        forward_menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK, false));
		menus[1].add(forward_menu_item);
        edit_xref_menu = new EMenuItem("Edit Cross-References", KeyEvent.VK_E);
        edit_xref_menu.addActionListener(this);
        edit_xref_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK, false));
		menus[1].add(edit_xref_menu);
		review_menu = new EMenuItem("Review Tracker");
		review_menu.setMnemonic('R');
		review_menu.addActionListener(this);
		menus[1].add(review_menu);
		mark_as_read_menu = new EMenuItem("Mark As Read");
		mark_as_read_menu.setMnemonic('M');
		mark_as_read_menu.addActionListener(this);
		menus[1].add(mark_as_read_menu);

	// View Menu	
        view_xref_menu = new EMenuItem("View Cross-References", 'w');
        view_xref_menu.addActionListener(this);
        view_xref_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));
		menus[2].add(view_xref_menu);
		
		JMenu view_menu = view_manager.getViewMenu("Change View");
		view_menu.setMnemonic('C');
		menus[2].add(view_menu);

	// Selection Menu
	    select_menu_item = new EMenuItem("Select Criteria", 'l');
		select_menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK, false));
		select_menu_item.addActionListener(this);
		menus[3].add(select_menu_item);
	    clear_select_menu = new EMenuItem("Clear Selection", KeyEvent.VK_C);
	    clear_select_menu.addActionListener(this);
		menus[3].add(clear_select_menu);
	    
	// Options Menu	
		button_grp = new ButtonGroup();
		expanded_cb = new ECheckBoxMenuItem("Expanded View");
		expanded_cb.setMnemonic('x');
		expanded_cb.setActionCommand("Expanded View");
		expanded_cb.addActionListener(this);
		button_grp.add(expanded_cb);
		menus[4].add(expanded_cb);

		synopse_cb = new ECheckBoxMenuItem("Synopsis View");
		synopse_cb.setMnemonic('y');
		synopse_cb.setSelected(true);
		synopse_cb.setActionCommand("Synopsis View");
		synopse_cb.addActionListener(this);
		button_grp.add(synopse_cb);
		menus[4].add(synopse_cb);

		menus[4].addSeparator();
		auto_update_cb = new ECheckBoxMenuItem("Auto Update");
		auto_update_cb.setMnemonic('U');
		auto_update_cb.addActionListener(this);
		menus[4].add(auto_update_cb);
		
		menus[4].addSeparator();
		// A missing COLOR_ROW setting is treated as "", and Tools.uniBoolean then decides the
		// initial check state.
		String con = getScreenSetting("COLOR_ROW");
		color_on = new ECheckBoxMenuItem("Color Rows");
		if (con == null)
			con = "";
		color_on.setSelected(Tools.uniBoolean(con));
		color_on.setMnemonic('C');
		color_on.addActionListener(this);
		menus[4].add(color_on);
		
		EMenuItem row_color_item = new EMenuItem("Row Color Maintenance", KeyEvent.VK_M);
		row_color_item.addActionListener(this);
		menus[4].add(row_color_item);

		// The queue-specific items stay disabled until selectItems enables them on the first load,
		// so commands like Close or Print cannot run before there is a queue.
		setMenusEnabled(false);
	}

	/**
	 * Return true to indicate that this frame has external menus.
	 * 
	 * @return true to indicate that we have external menus
	 */
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Return the external menus for this frame.
	 * 
	 * @return this frame's menus
	 */
	public Component[] getExternalMenus() {
		return menus;
	}

	/**
	 * @see com.obnedor.ContentPane#windowCloseAllowed
	 */
	public boolean windowCloseAllowed() {
		// Set before anything else so that messages still arriving during teardown are dropped by
		// messageReceived. They would otherwise touch a closing table.
		ignore_messages = true;
		String types[] = {"TRACKER_VIEWED", "TRACKER_UPDATE"};
        MessageDispatcher.removeMessageListener(types, this);
        
		//	save the table sort state
		saveSort( );
		
		// The auto update flag is stored as "1" or "0" in attribute 4 of the user's LAST.UQ.SET
		// record. saveSort writes the sort to attribute 3 of the same record.
		String auto_up = "0";
		if (auto_update)
			auto_up = "1";
		Tools.writeRecord("MISC.DATA", "LAST.UQ.SET:" + EclipseSession.getUserID(), auto_up, 4);
		// When user preference field 13 is 1, a TRACKER_VIEWED notification is sent to the session
		// user as the window closes. The method returns true in every case, so closing is never
		// vetoed.
		if (Tools.uniInt(UserPreferences.getField(13)) == 1) {
			TrackingLog alog = new TrackingLog( "AAA000", true);
	        MessageDispatcher.sendClientNotification(EclipseSession.getUserID(), "TRACKER_VIEWED", alog, true);
		}
		return true;
	}
	
	/**
	 * Save this table's sort
	 *
	 */
	protected void saveSort( ){
		// A sort with no columns counts as no sort, so nothing is written and any sort already
		// stored in attribute 3 is kept.
		if( tracker_table.getSort( ).getColumnCount( ) > 0 )
			table_sort = tracker_table.getSort( );
		else
			table_sort = null;
		//	do we have a table sort
		if( table_sort != null ){
			//	save the sort to the user's queue settings record
			Tools.writeRecord("MISC.DATA", "LAST.UQ.SET:" + EclipseSession.getUserID(), table_sort.getSortData().toString(), 3);
		}
	}
	/**
	 * @see com.obnedor.ContentPane#frameOpened
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		// Makes the next retrieveData call read the stored auto update flag from the server once.
		initial_load = true;
		// A user at level 1 or lower may only open their own queue. Any other user name shows an
		// error and closes the window before anything loads.
		if (auth_level <= 1 && !user_name.equals(EclipseSession.getUserID())) {
			EclipseOptionPane.showMessageDialog("frameOpened", null, "You do not have the proper authority!", getTitle(), EclipseOptionPane.ERROR_MESSAGE);
			closeWindow();
			return;
		}
		if (auth_level <= 1) {
			user_input.setEditable(false);
			end_date_input.requestFocus();
		} else
			user_input.requestFocus();
		
		// Widget parameters take priority over init_select. Both paths load the queue immediately.
		// Either way the status list is refreshed for user_name afterwards.
		if( param != null ) {
			
			initParam();
			setTitle( "User Job Queue for " + user_name );
			selectItems();
			
		} else if (init_select) {
			setTitle("User Job Queue for " + user_name);
			selectItems();
		}
		retrieveStatusInformation();
	}

	/**
	 * 
	 * Resolve parameters passed to the widget constructor.   
	 *
	 */
	protected void initParam( ) {
		user_input.setValue(user_name);
		end_date_input.setDate(ToolsDateTime.convertDateEclipseToJava(ToolsDateTime.realDate(
				param.getNonNullParamValue("end date"))));
		select_type_input.setValue(param.getNonNullParamValue("type"));
		String filters = param.getNonNullParamValue("filters");
		filters = filters.replace(',', '\u00fe');
		filters = filters.replace('^', '\u00fd');
		filters = filters.replace('|', '\u00fc');
		search_criteria = new EDynArray(filters);
		
		if(!filters.isEmpty()){
			addl_button.setVisible(true);
		}
	} 
	
	/**
	 * Handle user actions.
	 * 
	 */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		String cmd = evt.getActionCommand();
		
		// Ends any cell edit first, so a pending edit is committed through
		// inputValueChanged(TableInputChangeEvent) before the command acts on the rows.
		if (tracker_table.isEditing())
			tracker_table.stopEditing();
		
		if (src.equals(update_button)) {
			// user_name only changes when inputValueChanged has accepted the typed user through
			// verifyUser. A typed id that did not pass therefore stops here instead of loading.
			if (!user_input.getID().equals(user_name)) {
				EclipseOptionPane.showErrorMessage("actionPerformed(1)", this, "       Invalid user name!         ",  "User Job Queue");
				return;
			}
			setTitle("User Job Queue for " + user_name);
			selectItems();
		} else if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Select Criteria")) {
			// The criteria dialog is created once and reused. A reload happens only when the
			// criteria text differs from what it was before the dialog opened. Criteria that trim
			// down to nothing are cleared completely, and the status-bar button is hidden.
			if (criteria_dialog == null)
				criteria_dialog = new CallTrackingCriteriaDialog(search_criteria);
			criteria_dialog.setUser(user_input.getID());
			criteria_dialog.setValues(search_criteria);
			String old_search = search_criteria.toString();
			EclipseWindowController.showDialog(this, criteria_dialog, true);
			if (! search_criteria.toString().equals(old_search)) {
				search_criteria = criteria_dialog.getValues();
				if (Tools.trim(search_criteria, '\u00fe').equals("")) {
					search_criteria.setValue("");
					addl_button.setVisible(false);
				} else
					addl_button.setVisible(true);
				selectItems();
			}
		} else if (cmd.equals("Clear Selection")) {
			search_criteria.setValue("");
			addl_button.setVisible(false);
			selectItems();
		} else if (cmd.equals("Edit Tracker")) {
			String al_id = getSelectedID();
			if (!al_id.equals("")) {
				CallTrackingEntry tracker = new CallTrackingEntry(al_id , notify_name );
				EclipseWindowController.createWindow(this, tracker);
			}
		} else if (cmd.equals("Append Tracker")) {
			String al_id = getSelectedID();
			if (!al_id.equals("")) {
				TrackingLog alog = new TrackingLog(al_id);
				alog.setNameToNotify(notify_name);
				CallTrackingAppend append = new CallTrackingAppend(alog);
				append.display(-1);
				EclipseWindowController.showDialog(this, append, true);
				String changed = append.getReturnValue();
				if (changed == null)
					return;
				// Only the update option writes the tracker and releases its locks; any other
				// return leaves the record untouched. If the tracker no longer fits the selection
				// type, its row is removed from the table and from id_list.
				if (changed.equals(CallTrackingAppend.UPDATE_OPTION)) {
					alog.update(false);
					alog.releaseLocks();
					if (!verifySelect(alog))
						deleteRow(tracker_table.getSelectedRow());
				}
			}
		} else if (cmd.equals("Forward Tracker")) {
			String al_id = getSelectedID();
			if (!al_id.equals("")) {
				TrackingLog alog = new TrackingLog(al_id);
				alog.setNameToNotify(notify_name);
				CallTrackingFollowup followup = new CallTrackingFollowup(alog);
				EclipseWindowController.showDialog(this, followup, true);
				// A view-only tracker is not written, but its locks are released either way. The
				// row is then checked against the selection type, as for Append.
				if (!alog.isViewOnly())
					alog.update(false);
				alog.releaseLocks();
				if (!verifySelect(alog))
					deleteRow(tracker_table.getSelectedRow());
			}
		} else if (cmd.equals("Print Queue") || cmd.equals("Fax Queue")) {
			String types = "All\u00fdInternal\u00fdExternal\u00fdSecure";
			InputField type_input = new InputField("type_input", new DataValidation(types), 9, false);
			type_input.setPreferredWidth(10);
			type_input.setValue("All");
			EDynArray ret_val = EclipseOptionPane.showInputDialog("actionPerformed(2)", this, "Print append types", type_input, cmd);
			// The chosen print type is turned into its position in the types list, and anything
			// below 1 falls back to 1. An empty choice, such as a cancelled dialog, prints
			// nothing.
			String print_option = ret_val.toString(1, 1, 1);
			if (!print_option.equals("")) {
				int show_option = Tools.locate(print_option, types, 1, 0);
				if (show_option < 1)
					show_option = 1;
				if (cmd.equals("Print Queue"))
					printQueue(show_option);
				else
					faxQueue(show_option);
			}
		} else if (cmd.equals("New Tracker")) {
			CallTrackingEntry entry = new CallTrackingEntry(TrackingLog.createNew(EclipseSession.getUserID()));
			EclipseWindowController.createWindow(this, entry);
		} else if (cmd.equals("Expanded View")) {
			expanded_view = true;
			// When the first row has no expanded text yet, the rows are fetched again with
			// expanded data for the ids in id_list. Otherwise the data is already there and only
			// the view is switched to 4.
			if (tracker_table.getRowCount() > 0 && tracker_table.getIDValueAt(0, EXPANDED_COL).equals(""))
				retrieveData(id_list, true);
			else
				((DefaultViewManager) view_manager).setView(4);
		} else if (cmd.equals("Synopsis View")) {
			expanded_view = false;
			((DefaultViewManager) view_manager).setView(0);
		} else if (cmd.equals("Close Tracker")) {
			String al_id = getSelectedID();
			if (!al_id.equals("")) {
				TrackingLog alog = new TrackingLog(al_id);
				alog.setNameToNotify(notify_name);
				if (!alog.isViewOnly()) {
					alog.close(this);
					alog.releaseLocks();
					// seletectedRow was set by getSelectedID before the close dialog ran, so the
					// row that was picked is deleted, not whatever is selected now.
					if (alog.getCloseResult().equals("OK"))
						deleteRow(seletectedRow); // The above dialog changes our row
				}
			}
		} else if (cmd.equals("View Cross-References")) {
			String al_id = getSelectedID();
			if (!al_id.equals("")) {
				viewEditXrefs(al_id, false);
			}
		} else if (cmd.equals("Edit Cross-References")) {
			String al_id = getSelectedID();
			if (!al_id.equals("")) 
				viewEditXrefs(al_id, true);
		} else if (cmd.equals("Auto Update")) {
			if (auto_update_cb.isSelected())
				auto_update = true;
			else
				auto_update = false;
			// The flag is written into attribute 4 of the existing settings record. When no record
			// exists yet, nothing is written here and the flag is only stored on window close.
			EDynArray udflts = Tools.readRecord("MISC.DATA", "LAST.UQ.SET:" + EclipseSession.getUserID());
			if (udflts == null)
				return;
			udflts.set(4, auto_update);
			Tools.writeRecord("MISC.DATA", "LAST.UQ.SET:" + EclipseSession.getUserID(), udflts);
		} 
		else if( cmd.equals( "Review Tracker" ) ) {
			reviewTracker( );
		} 
		else if( cmd.equals( "Mark As Read" ) ) {
			reviewTracker( true );
		} 
		else if( cmd.equals( "Row Color Maintenance" ) ) {
			String colors = getScreenSetting( "ROW_COLORS" );
			if( colors == null )
				colors = "";
			if( colors.equals( "" ) ) {
				colors = Color.orange.getRGB( ) + "\u00fd" +
						   Color.yellow.getRGB( ) + "\u00fd" +
						   Color.red.getRGB( );
			}
			EDynArray colors_array = new EDynArray( Tools.raise( colors ) );
			ColorSelectionPane color_pane = new ColorSelectionPane( colors_array );
			String result = EclipseWindowController.showDialog( this, color_pane, true );
			// Only an "OK" result saves the colors and repaints; any other result discards the
			// choices. updateRowColors(false) recolors without moving the selection.
			if( result.equals( "OK" ) ) {
				setScreenSetting( "ROW_COLORS", Tools.lower( color_pane.getColors( ) ) );
				updateRowColors( false );
			}
		} 
		else if( cmd.equals( "Color Rows" ) ) {
			if( color_on.isSelected( ) )
				setScreenSetting( "COLOR_ROW" , "1" );
			else
				setScreenSetting( "COLOR_ROW" , "" );
			updateRowColors( false );
		} 
	}

	/**
	 * Handle events when column's view changes.
	 * 
	 */
	public void tableViewChanged(TableViewChangeEvent ev) {
		int new_view = ev.getNewView();
		// Keeps the Options check items in step with views chosen from the View menu. Switching to
		// view 4 also fetches expanded data when the first row lacks it, just as the Expanded View
		// menu item does.
		if (new_view == 4) {
			expanded_cb.setSelected(true);
			expanded_view = true;
			if (tracker_table.getRowCount() > 0 && tracker_table.getIDValueAt(0, EXPANDED_COL).equals(""))
				retrieveData(id_list, true);
		} else {
			expanded_view = false;
			synopse_cb.setSelected(true);
		}
	}
	
	/**
	 * Handle this frame's input components' change events.
	 * 
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();
		if (src.equals(user_input)) {
			// An empty user id disables Update, and nothing else changes.
			if (evt.getNewID().equals("")) {
				update_button.setEnabled(false);
				return;
			} else
				update_button.setEnabled(true);
			// A permitted user becomes the queue user. Statuses are reloaded for that user, and
			// the table is emptied while keeping its sort (when a sort was saved before). The
			// criteria are reset and the title loses the user name until the next load. A refused
			// user puts the previous name back in the field.
			if (verifyUser(evt.getNewID())) {
				user_name = evt.getNewID();
				retrieveStatusInformation();
				if(save_sort != null)
					if( tracker_table.getSort( ).getColumnCount( ) > 0 )
						save_sort = tracker_table.getSort( );
				((EclipseTableModel) tracker_table.getModel()).clearRowColors();
				tracker_table.setData(new EDynArray());
				if (save_sort != null)
					tracker_table.setSort(save_sort);
				search_criteria = new EDynArray("");
				addl_button.setVisible(false);
				setTitle("User Job Queue");
			} else
				user_input.setValue(user_name);
		} else if (src.equals(end_date_input) || src.equals(select_type_input)) {
			((EclipseTableModel) tracker_table.getModel()).clearRowColors();
			tracker_table.setData(new EDynArray(""));
			search_criteria = new EDynArray("");
			setTitle("User Job Queue");
		}
	}

	/**
	 * Handle this frame's table's input components' change events.
	 * 
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		int column = evt.getColumn();
		int row = evt.getRow();
		// Ignores events for rows outside the table. The tracker is read fresh so that a record
		// locked by someone else shows up as view-only.
		if (row < 0 || row >= tracker_table.getRowCount())
			return;
		String new_id = evt.getNewID();
		String al_id = tracker_table.getValueAtAbsolute(row, AL_ID_COL).toString();
		TrackingLog alog = new TrackingLog(al_id);
		if (!alog.isViewOnly()) {
			// Expected date goes to field 36 and delivery date to field 37 of the record. Followup
			// date and status are multivalued fields 7 and 9, written at the position where the
			// queue user appears in field 8. If the user is not in field 8, the cell gets its old
			// value back.
			if (column == EXPECTED_COL) {
				alog.setField(36, 0, new_id);
				alog.update(false);
				alog.releaseLocks();
			} else if (column == REQUIRE_COL) {
				alog.setField(37, 0, new_id);
				alog.update(false);
				alog.releaseLocks();
			} else if (column == FOLLOWUP_COL) {
				int followup_pos = Tools.locate(user_input.getID(), alog.getField(8), 1, 0);
				if (followup_pos > 0) {
					alog.setField(7, followup_pos, new_id);
					alog.update(false);
					alog.releaseLocks();
				} else
					tracker_table.setValueAtAbsolute(evt.getOldID(), row, column, false);
			} else if (column == STATUS_COL) {
				int followup_pos = Tools.locate(user_input.getID(), alog.getField(8), 1, 0);
				if (followup_pos > 0) {
					alog.setField(9, followup_pos, new_id);
					alog.update(false);
					alog.releaseLocks();
				} else
					tracker_table.setValueAtAbsolute(evt.getOldID(), row, column, false);
			}
		} else {
			showMessage("The tracker is currently locked by another user.");
			EDynArray old_value = new EDynArray(evt.getOldID() + "\u00fc" + evt.getOldDisplayString());
			tracker_table.setValueAtAbsolute(old_value, row, column, false);
		}
	}
    
	/**
	 * Handle a search result.
	 * 
	 */
	public void itemFound(Object src, String al_id, String data) {
		// Each hit becomes one table row, and its id is appended to id_list. Because rows and ids
		// arrive in the same order, table row n matches id_list position n + 1, which deleteRow
		// depends on.
		EDynArray data_array = new EDynArray(Tools.raise(data, 2));
		tracker_table.addRow(data_array);
		if (id_list == null)
			id_list = new EDynArray(al_id);
		else
			id_list.set(-1, al_id);
	}

	/**
	 * Handle the end of search events.
	 * 
	 */
	public void searchEnded(Object src) {
		// The rows are already in the table from itemFound, so this call passes an empty id list
		// and does not redisplay. It only applies the server's sort, the view, the row colors and
		// the focus.
		retrieveData(new EDynArray(), false);
	}

	private void retrieveData(EDynArray al_list, boolean redisplay_table) {

		try {
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.USER.QUEUE.GET.DATA", 8);
			// Argument 5 asks for expanded data when the expanded view is on. The server returns
			// the table data in argument 2, the sort option in 3, the sort data in 4 and the
			// stored auto update flag in 6.
			if (al_list != null && !al_list.equals(""))
					subr.setArg(0, al_list);
			subr.setArg(1, user_name);
			subr.setArg(5, (expanded_view ? "1" : ""));
			subr.setArg(7, "1");
			subr.call();
			EDynArray table_data = new EDynArray(subr.getArg(2));
			String sort_option = subr.getArg(3);				
			EDynArray sort_object = new EDynArray(subr.getArg(4));
			// The stored auto update flag is applied only on the first load after frameOpened, so
			// later reloads do not undo a change the user made from the menu.
			if (initial_load) {				
				auto_update = Tools.uniBoolean(subr.getArg(6));
				if (auto_update)
					auto_update_cb.setSelected(true);
				initial_load = false;
			}
			if (redisplay_table) {
				((EclipseTableModel) tracker_table.getModel()).clearRowColors();
				tracker_table.setData(table_data);
			}

		//	without saved screen settings, use the sort returned by the server
			if( !tracker_table.hasScreenSettings( ) ){
				//	build the sort from the returned sort option and sort data
				buildSort( sort_option, sort_object );
				tracker_table.setSort(table_sort);
			} else {
				//	keep the sort restored from the screen settings
				save_sort = tracker_table.getSort(); 
				tracker_table.setSort(save_sort);
			}			

			// After an expanded reload, the table is switched to view 4 if it is not already
			// showing it.
			if (expanded_view && (((DefaultViewManager) view_manager).getView() != 4))
				((DefaultViewManager) view_manager).setView(4);

			// Passing true lets updateRowColors reselect the row whose id messageReceived stored
			// in keep_tracker_id.
			updateRowColors(true);
			if (tracker_table.getRowCount() > 0)
				tracker_table.requestFocus();
			else
				user_input.requestFocus();
			
		} catch (SessionException e) {
			LOGGER.error(this, e);
		}
	}

	/**
	 * Colors each row by the first rule that holds: delivery date past today uses the third color,
	 * expected date past today the second, and status ALARM the first. With today at 100, a row
	 * with delivery 95 and status ALARM takes the third color. Rows that match no rule keep their
	 * current color. When Color Rows is off, matching rows get the table background.
	 */
	protected void updateRowColors(boolean select_original_row) {
		int today = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		int sel_row = -1;
		String colors = getScreenSetting("ROW_COLORS");
		if (colors == null || colors.equals(""))
			colors = Color.orange.getRGB() + "\u00fd" +
					   Color.yellow.getRGB() + "\u00fd" +
					   Color.red.getRGB();
		EDynArray colors_u = new EDynArray(Tools.raise(colors));
		Color c1 = null;
		Color c2 = null;
		Color c3 = null;
		// A blank saved color, or one missing from the list, falls back to the table background
		// below.
		if (! colors_u.toString(1).equals(""))
			c1 = new Color(colors_u.toInt(1));
		if (! colors_u.toString(2).equals(""))
			c2 = new Color(colors_u.toInt(2));
		if (! colors_u.toString(3).equals(""))
			c3 = new Color(colors_u.toInt(3));
	    Color normal_color = tracker_table.getBackground();
	    if (c1 == null)
	    	c1 = normal_color;
	    if (c2 == null)
	    	c2 = normal_color;
	    if (c3 == null)
	    	c3 = normal_color;
		if (tracker_table.getRowCount() > 0) {
			EDynArray data = tracker_table.getData();
			for (int i = 1; i <= data.dcount(); i++) {
				String alarm = tracker_table.getIDValueAt(i - 1, STATUS_COL);
				int exp_date = Tools.uniInt(tracker_table.getIDValueAt(i - 1, EXPECTED_COL));
				int req_date = Tools.uniInt(tracker_table.getIDValueAt(i - 1, REQUIRE_COL));
				if (req_date > 0 && req_date < today) {
					if (color_on.isSelected())
						tracker_table.setRowColor(i - 1, c3);
					else
						tracker_table.setRowColor(i - 1, normal_color);
				} else if (exp_date > 0 && exp_date < today) {
					if (color_on.isSelected())
						tracker_table.setRowColor(i - 1, c2);
					else
						tracker_table.setRowColor(i - 1, normal_color);
				} else if (alarm.equals("ALARM")) {
					if (color_on.isSelected())
						tracker_table.setRowColor(i - 1, c1);
					else
						tracker_table.setRowColor(i - 1, normal_color);
				}
				// The search for the kept tracker id runs only when select_original_row is true.
				// keep_tracker_id is cleared on the first row whose data contains it, so that row
				// gets reselected and later rows are not checked.
				if (! keep_tracker_id.equals("") && select_original_row) {
					boolean fnd = Tools.findString(keep_tracker_id, data.toString(i));
					if (fnd) {
						keep_tracker_id = "";
						sel_row = i - 1;
					}
				}
			}
			if (select_original_row && sel_row >= 0) {
				tracker_table.setRowSelectionInterval(sel_row, 0);
				tracker_table.selectCellAt(sel_row, REQUIRE_COL);
			}
			tracker_table.repaint();
		}
	}
	/**
	 * Handle this frame being deactivated.
	 * 
	 */
	public void frameDeactivated(EclipseFrameEvent ev) {
		has_focus = false;
	}

	/**
	 * Handle this frame being activated.
	 * 
	 */
	public void frameActivated(EclipseFrameEvent ev) {
		// Deferred with invokeLater so the reload runs after activation handling finishes. A queue
		// marked stale while the frame lacked focus reloads now, but only when auto update is on.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				has_focus = true;
				if (auto_update && needs_update)
					selectItems();
			}
		});
	}
	
	/**
	 * Handle table row update messages.
	 * 
	 */
	public void messageReceived(MessageEvent evt) {
		// The selected tracker id is recorded even when messages are ignored, so a later reload
		// with updateRowColors(true) can select the same tracker again.
		int row = tracker_table.getSelectedRow();
		if (row >= 0)
			keep_tracker_id = tracker_table.getIDValueAt(row, AL_ID_COL).toString();
		if (ignore_messages)
			return;
		handleMessage(evt, row);
	}

	protected void handleMessage(MessageEvent evt, int row) {
		String message_type = evt.getType();

		// An update reloads at once only when auto update is on and the frame has focus. Otherwise
		// the title gets a leading "*" and needs_update stays set for frameActivated.
		if (message_type.equals("TRACKER_UPDATE")) {
			needs_update = true;
			if (auto_update && has_focus)
				selectItems();
			else
				setTitle("* User Job Queue for " + user_name);
		} else if (message_type.equals("TRACKER_VIEWED")) {
		//	save the current table sort before updating the table contents
			if( tracker_table.getSort( ).getColumnCount( ) > 0 )
				save_sort = tracker_table.getSort( );
			// The viewed tracker is looked up by its id in the table data. EDynArray positions are
			// 1-based, hence i for row i - 1 and AL_ID_COL + 1 for the id column.
			String tl_id = evt.getMessageData().toString();
			FollowupData followup_data = getFollowupData(tl_id);
			EDynArray tracker_data = tracker_table.getData();
			int found = -1;
			int count = tracker_data.dcount() + 1;
			for (int i = 1; i < count; i++) {
				if (tracker_data.toString(i, AL_ID_COL + 1).equals(tl_id)) {
					found = i - 1;
					break;
				}
			}

			if (found >= 0) {
				// A tracker no longer on the user's forward list leaves the table. When
				// getFollowupData fails, on_forward_list stays false, so a row that is found is
				// removed.
				if (!followup_data.on_forward_list) {
					tracker_table.deleteRow(found);
					row_label = tracker_table.getLineInfoComponent();
					return;
				}
				// Customer, comments, release notes and keywords are copied from the row and set
				// back unchanged. Only the dates, the status and the unread flag take new values.
				String ent = tracker_data.toString(found + 1, CUSTOMER_COL + 1);
				String cmt = tracker_data.toString(found + 1, DESCRIPTION_COL + 1);
				String rnt = tracker_data.toString(found + 1, RELEASE_COL + 1);
				String kwd = tracker_data.toString(found + 1, KEYWORDS_COL + 1);
				String followup_status = followup_data.status;
				String alarm_date = followup_data.alarm_date;
				// A non-empty alarm date on or before today turns the status into ALARM, which
				// updateRowColors colors with the first color. Both values must be numeric,
				// because Integer.parseInt throws NumberFormatException otherwise.
				if (!alarm_date.equals("")) {
					int aldt = Integer.parseInt(alarm_date);
					int tday = Integer.parseInt(followup_data.todays_date);
					if (aldt <= tday)
						followup_status = "ALARM";
				}
				tracker_data.set(found + 1, FOLLOWUP_COL + 1, followup_data.followup_date);
				tracker_data.set(found + 1, EXPECTED_COL + 1, followup_data.expected_date);
				tracker_data.set(found + 1, REQUIRE_COL + 1, followup_data.delivery_date);
				tracker_data.set(found + 1, STATUS_COL + 1, followup_status);
				tracker_data.set(found + 1, DESCRIPTION_COL + 1, cmt);
				tracker_data.set(found + 1, CUSTOMER_COL + 1, ent);
				tracker_data.set(found + 1, UNREAD_COL + 1, "");
				tracker_data.set(found + 1, RELEASE_COL + 1, rnt);
				tracker_data.set(found + 1, KEYWORDS_COL + 1, kwd);
				
				((EclipseTableModel) tracker_table.getModel()).clearRowColors();
				tracker_table.setData( tracker_data );
				updateRowColors( false );
				tracker_table.setSort( save_sort ); // set the saved sort
				tracker_table.repaint();
				tracker_table.selectCellAt(row, REQUIRE_COL);
				return;
			}
			// A viewed tracker that is not in the table may now belong to the queue, so it is
			// handled like TRACKER_UPDATE.
			needs_update = true;
			if (auto_update && has_focus)
				selectItems();
			else
				setTitle("* User Job Queue for " + user_name);
		}
	}

	protected FollowupData getFollowupData(String id) {
		FollowupData data = new FollowupData();
		try {
			// Arguments 2 to 8 of the server reply fill the fields of FollowupData in order. On a
			// SessionException the error is shown and logged, and the defaults are returned: false
			// and null strings.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.JOBQ.GET.FOLLOWUP", 9);
			subr.setArg(0, id);
			subr.setArg(1, user_input.getID());
			subr.call();
			data.on_forward_list = Tools.uniBoolean(subr.getArg(2));
			data.status = subr.getArg(3);
			data.alarm_date = subr.getArg(4);
			data.followup_date = subr.getArg(5);
			data.expected_date = subr.getArg(6);
			data.delivery_date = subr.getArg(7);
			data.todays_date = subr.getArg(8);
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.JOBQ.GET.FOLLOWUP.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
	    }

	   return data;
	}

	public void valueChanged( ListSelectionEvent ev ) {
		
		
		
		// Publishes the selected tracker id under both TRACKER_ID and ACTIVE_ID, or "" for both
		// when no row is selected.
		int row = tracker_table.getSelectedRow( );		
		if( row >= 0 ){
			
			//	get the id of the currently selected row
			String tracker_id = tracker_table.getIDValueAt( row, AL_ID_COL);
		
			//	share the active id across all frames receiving the value changed event.
			setActiveID( "TRACKER_ID" , tracker_id);
			setActiveID( "ACTIVE_ID" , tracker_id);
		}else {
			setActiveID( "TRACKER_ID" , "");
			setActiveID( "ACTIVE_ID" , "");
		}
	}

	
	public void mouseClicked(MouseEvent evt) {
		// A double click opens the tracker under the pointer in its own entry window, without
		// going through the selection dialog in getSelectedID.
		if (evt.getClickCount() == 2) {
			int row = tracker_table.rowAtPoint(evt.getPoint());
			if (row >= 0 && row <= tracker_table.getRowCount()) {
				String al_id = tracker_table.getValueAtAbsolute(row, AL_ID_COL).toString();
				if (al_id != null && !al_id.equals("")) {
					CallTrackingEntry tracker = new CallTrackingEntry(al_id, notify_name);
					EclipseWindowController.createWindow(this, tracker);
				}
			}
		}
	}
	
	public void mouseEntered(MouseEvent evt) {
	}
	
	public void mouseExited(MouseEvent evt) {
	}
	
	public void mousePressed(MouseEvent evt) {
	}
	
	public void mouseReleased(MouseEvent evt) {
	}
	
	/**
	 * Loads the statuses for user_name and feeds the same list both to the status cell editor (as
	 * data and display) and to the status comparator, so validation and sort order stay in step. A
	 * failure is only logged.
	 */
	protected void retrieveStatusInformation() {
		try {
    		EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.UQ.STATUSES", 2);
    		subr.setArg(0, user_name);
    		subr.call();
    		EDynArray statuses = new EDynArray(subr.getArg(1));
    		status_validation.setDataList(statuses, statuses);
    		comp.setStatusList(statuses);
		} catch (SessionException ex) {
			LOGGER.error("Error in retrieveStatusInformation", ex);
		}
	}

	/**
	 * Enable or disable the menu items that act on the queue.
	 * 
	 */
	protected void setMenusEnabled(boolean enable) {
		close_menu_item.setEnabled(enable);
		print_queue_menu_item.setEnabled(enable);
		fax_queue_menu_item.setEnabled(enable);
		append_menu_item.setEnabled(enable);
		edit_item_menu_item.setEnabled(enable);
		forward_menu_item.setEnabled(enable);
		expanded_cb.setEnabled(enable);
		synopse_cb.setEnabled(enable);
		edit_xref_menu.setEnabled(enable);
		view_xref_menu.setEnabled(enable);
		review_menu.setEnabled(enable);
		mark_as_read_menu.setEnabled(enable);
	}

	/**
	 * Check that the current user may view the given user's queue.
	 * A restricted queue may only be viewed by its maintenance users.
	 * 
	 */
	protected boolean verifyUser(String user_id) {
		// Access is refused only when all three hold: the user's job tracking defaults are set at
		// position 1, 8, the maintenance id list is not empty, and the session user is not in that
		// list.
		boolean user_allowed = true;
		Initials ini_record = new Initials(user_id);
		String maint_ids = ini_record.getField(Initials.MAINT_USER_IDS).toString();
		if (!ini_record.getField(Initials.JOB_TRACKING_DFLTS).toString(1, 8).equals("") && !maint_ids.equals("")
				&& Tools.locate(EclipseSession.getUserID(), maint_ids, 1, 0) < 1) {
			EclipseOptionPane.showMessageDialog("verifyUser", this, "You are not authorized to view this queue.", getTitle(), EclipseOptionPane.ERROR_MESSAGE);
			user_allowed = false;
		}
		return user_allowed;
	}

	/**
	 * Show the cross-references of a tracker, optionally allowing edits.
	 * 
	 */
	protected void viewEditXrefs(String al_id, boolean edit_allowed) {
		try {
			// Argument 1 of the reply holds the cross-references at position 1, shown in a
			// read-only viewer unless editing is allowed.
			EclipseSubroutine subr = new EclipseSubroutine("JOB.TRACKING.PARSE.DATA", 2);
			subr.setArg(0, al_id);
			subr.call();
			EDynArray al_data = new EDynArray(subr.getArg(1));
			Tools.viewEditString(this, al_data.toString(1), !edit_allowed);
		} catch (SessionException ex) {
			LOGGER.error(this, ex);
		}
	}

	/**
	 * Start a search for the trackers in the selected user's queue.
	 * 
	 */
	protected void selectItems() {
		// notify_name is cleared on every load and set again only when the queue belongs to
		// another user, so edits of one's own queue carry no notify name.
		notify_name = null;
		user_name = user_input.getID();
		if (!user_name.equals(EclipseSession.getUserID()))
			getNotifyName(user_name);
		needs_update = false;
		// The current sort is captured only when a saved sort already exists and the table is
		// sorted by at least one column, so a later reload restores what the user last chose.
		if (save_sort != null && tracker_table.getSort().getColumnCount() > 0)
			save_sort = tracker_table.getSort();
		id_list = null;
		((EclipseTableModel) tracker_table.getModel()).clearRowColors();
		tracker_table.setData(new EDynArray());
		setMenusEnabled(true);
		// The search dialog is created once and reused. Only its ID conversion changes with the
		// view, so expanded loads return the extra text.
		if (search_dialog == null) {
			search_dialog = CallTrackingSearchDialog.create(this, "SEL.CONV.TRACKER.UQ", true, 1000);
			search_dialog.addSearchListener(this);
			search_dialog.enableUDBackloading(tracker_table);
		}
		if (expanded_view)
			search_dialog.setIDConversion("SEL.CONV.TRACKER.UQ.EXP");
		else
			search_dialog.setIDConversion("SEL.CONV.TRACKER.UQ");
		// Arguments 2, 3 and 5 carry the queue user, the selection type and the end date.
		// search_criteria holds any extra filters from initParam or the criteria dialog.
		search_dialog.startSearch("", user_name, select_type_input.getID(), "", end_date_input.getID(), "", false,
				search_criteria, new EDynArray(), user_name);
		setTitle("User Job Queue for " + user_name);
	}

	/**
	 * Get the tracker id of the selected row. When several rows are
	 * selected the user picks one of them.
	 * 
	 * @return tracker id, or "" when nothing is selected
	 */
	protected String getSelectedID() {
		int rows[] = tracker_table.getSelectedRows();
		if (rows.length == 0) {
			EclipseOptionPane.showMessageDialog("getSelectedID", this, "No current line selected to edit.", getTitle(), EclipseOptionPane.ERROR_MESSAGE);
			return "";
		}
		// A single selected row is used directly. Several rows are offered in a MenuTableDialog
		// whose ids are the row numbers, so getSelectedID on that dialog gives back the table row
		// stored in seletectedRow.
		if (rows.length == 1) {
			seletectedRow = rows[0];
			return tracker_table.getValueAtAbsolute(rows[0], AL_ID_COL).toString();
		}
		EDynArray sel_ids = new EDynArray();
		EDynArray row_nums = new EDynArray();
		for (int i = 0; i < rows.length; i++) {
			sel_ids.set(1, i + 1, tracker_table.getIDValueAt(rows[i], AL_ID_COL));
			row_nums.set(1, i + 1, rows[i]);
		}
		MenuTableDialog menu_dialog = new MenuTableDialog(this, "Tracker", sel_ids, row_nums);
		menu_dialog.showDialog();
		String id = menu_dialog.getSelectedDisplayData().toString();
		seletectedRow = Integer.valueOf(menu_dialog.getSelectedID());
		return id;
	}

	/**
	 * Check whether a tracker still belongs in the queue for the
	 * current selection type.
	 * 
	 */
	protected boolean verifySelect(TrackingLog track_log) {
		String queue_name = user_input.getID();
		String selection = select_type_input.getID();
		if (selection.equals("Followup")) {
			// For Followup, the queue user must be in the multivalued field 8. Action Required
			// compares field 30, and Final Action compares field 34. Any other type, such as All,
			// always passes.
			int user_pos = Tools.locate(queue_name, track_log.getField(8), 1, 0);
			if (user_pos < 1)
				return false;
		} else if (selection.equals("Action Required")) {
			if (!queue_name.equals(track_log.getField(30).toString()))
				return false;
		} else if (selection.equals("Final Action") && !queue_name.equals(track_log.getField(34).toString())) {
			return false;
		}
		return true;
	}

	/**
	 * Print the trackers in the queue.
	 * 
	 */
	protected void printQueue(int show_option) {
		EDynArray print_data = new EDynArray("");
		EDynArray header = new EDynArray("");
		try {
			// Argument 0 passes the ids of the loaded rows and argument 2 the print type position.
			// The print lines come back in argument 4 and the header in argument 5. An empty
			// result prints nothing.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.USER.QUEUE.PRINT", 6);
			subr.setArg(0, id_list);
			subr.setArg(1, user_input.getID());
			subr.setArg(2, "" + show_option);
			subr.setArg(3, "");
			subr.call();
			print_data.setValue(subr.getArg(4));
			header.setValue(subr.getArg(5));
		} catch (SessionException ex) {
			ex.printStackTrace();
		}
		if (!print_data.toString().equals("")) {
			EclipsePrintJob print_job = new EclipsePrintJob();
			print_job.print(print_data, header);
		}
	}

	/**
	 * Fax the trackers in the queue.
	 * 
	 */
	protected void faxQueue(int show_option) {
		EDynArray print_data = new EDynArray("");
		EDynArray header = new EDynArray("");
		try {
			// The same server call as printQueue. Only the output differs: the lines go into a fax
			// memo instead of a print job.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.USER.QUEUE.PRINT", 6);
			subr.setArg(0, id_list);
			subr.setArg(1, user_input.getID());
			subr.setArg(2, "" + show_option);
			subr.setArg(3, "");
			subr.call();
			print_data.setValue(subr.getArg(4));
			header.setValue(subr.getArg(5));
		} catch (SessionException ex) {
			ex.printStackTrace();
		}
		if (!print_data.toString().equals("")) {
			//	flatten the lower delimiters so each line becomes a message line
			String tmp = print_data.toString().replace('\u00fb', '\u00fc');
			tmp = Tools.lower(tmp, 2).replace('\u00fa', '\u00fc');
			print_data = new EDynArray(tmp);
			EDynArray dflt_data = new EDynArray();
			FaxMemoSetup fax_setup = new FaxMemoSetup(dflt_data, true, false, true);
			fax_setup.addMessageData(print_data);
			EclipseWindowController.showDialog(this, fax_setup, true);
		}
	}

	/**
	 * Determine the name to notify when the current user works on
	 * another user's queue.
	 * 
	 */
	private void getNotifyName(String user_id) {
		Initials ini = new Initials(user_id);
		EDynArray maint_users = ini.getField(Initials.MAINT_USER_IDS);
		EDynArray append_flags = ini.getField(Initials.APPEND_FLAGS);
		// Only a maintenance user of the queue gets a notify name. With that user's append flag
		// false, the name combines both users: queue AB worked by CD gives "AB(CD)". A flag of
		// exactly "1" gives just the queue user. Any other true flag leaves notify_name null.
		int mpos = Tools.locate(EclipseSession.getUserID(), maint_users, 1, 0);
		if (mpos > 0) {
			if (!append_flags.toBoolean(1, mpos))
				notify_name = user_id + "(" + EclipseSession.getUserID() + ")";
			else if (append_flags.toString(1, mpos).equals("1"))
				notify_name = user_id;
		}
	}

	/**
	 * Build the table sort from the returned sort data, falling back
	 * to the default sort for the sort option.
	 * 
	 */
	protected void buildSort(String sort_option, EDynArray sort_object) {
		// When the server returns sort data, an existing saved sort takes priority over it, so the
		// user's sort survives reloads. Only without sort data is the default for the sort option
		// used. Either way the result becomes save_sort.
		if (sort_object != null && !sort_object.equals("")) {
			if (save_sort == null) {
				table_sort = new TableSortDescriptor();
				table_sort.setSortValue(sort_object);
			} else
				table_sort = save_sort;
		} else
			buildDefaultSort(sort_option);
		save_sort = table_sort;
	}

	/**
	 * Build the default table sort for a sort option.
	 * 
	 */
	protected void buildDefaultSort(String sort_option) {
		// The unread column always comes first. Option 2 then sorts by expected date, 3 by
		// delivery date and 4 by customer, each followed by status. Options 1, 0, empty or
		// anything else give unread, status, followup date. For example, "3" yields unread,
		// delivery, status.
		table_sort = new TableSortDescriptor();
		table_sort.addColumn(UNREAD_COL, 1);
		int sort = Tools.uniInt(sort_option);
		int column = -1;
		if (sort < 1)
			sort = 1;
		switch (sort) {
			case 2:
				column = EXPECTED_COL;
				break;
			case 3:
				column = REQUIRE_COL;
				break;
			case 4:
				column = CUSTOMER_COL;
				break;
			default:
				break;
		}
		if (column > 0)
			table_sort.addColumn(column, 0);
		table_sort.addColumn(STATUS_COL, 0);
		if (column < 0)
			table_sort.addColumn(FOLLOWUP_COL, 0);
	}

	/**
	 * Removes the row and its id together so that id_list position row + 1 stays matched to table
	 * row row.
	 */
	protected void deleteRow(int row) {
		tracker_table.deleteRow(row);
		id_list.delete(row + 1);
	}
    
    /**
     * Holds the reply of JAVA.JOBQ.GET.FOLLOWUP for one tracker. The dates are numeric strings,
     * compared as ints in handleMessage.
     */
    protected class FollowupData {
    	public boolean on_forward_list;
    	public String status;
    	public String alarm_date;
    	public String followup_date;
    	public String expected_date;
    	public String delivery_date;
    	public String todays_date;
    }

    /**
     * Id of the tracker that was selected when the last message arrived. It is cleared once
     * updateRowColors has reselected it.
     */
    protected String keep_tracker_id = "";
    
    protected boolean init_select = false;
    protected JMenu menus[];
    protected EButton update_button;
    protected EButton addl_button;
    protected DateInput end_date_input;
    protected InputField user_input;
    protected InputField select_type_input;
	protected EclipseTable tracker_table;
	protected ViewManager view_manager;
    protected EMenuItem close_menu_item;
    protected EMenuItem select_menu_item;
    protected EMenuItem print_queue_menu_item;
    protected EMenuItem fax_queue_menu_item;
    protected EMenuItem append_menu_item;
    protected EMenuItem edit_item_menu_item;
    protected EMenuItem forward_menu_item;
    protected EMenuItem expand_line_menu_item;
    protected EMenuItem clear_select_menu;
    protected EMenuItem view_xref_menu;
    protected EMenuItem edit_xref_menu;
    protected EMenuItem review_menu;
    protected EMenuItem mark_as_read_menu;
    protected JLabel row_label;
	protected EDynArray search_criteria;
    /**
     * Ids of the loaded rows in table order. It is null until the first search hit and reset to
     * null at the start of each load.
     */
    protected EDynArray id_list;
	protected DataValidation status_validation;
	protected TrackerStatusComparator comp;
    protected CallTrackingSearchDialog search_dialog;
    protected CallTrackingCriteriaDialog criteria_dialog;
    protected TableSortDescriptor table_sort;
    /**
     * The sort to carry across reloads. It stays null until buildSort runs or a TRACKER_VIEWED
     * message captures the table's sort.
     */
    protected TableSortDescriptor save_sort;
    protected boolean expanded_view;
    protected boolean ignore_messages = false;
    protected boolean initial_load;
    
    
    protected ECheckBoxMenuItem expanded_cb;
    protected ECheckBoxMenuItem synopse_cb;
    protected ECheckBoxMenuItem auto_update_cb;
    protected ECheckBoxMenuItem color_on;
    protected ButtonGroup button_grp;

    /**
     * Starts true, but the first retrieveData after frameOpened replaces it with the flag stored
     * on the server.
     */
    protected boolean auto_update = true;
    /**
     * Set by selectItems-triggering messages that could not reload at once. It is cleared when
     * selectItems runs.
     */
    protected boolean needs_update;
    protected boolean has_focus;
    protected String notify_name;
    /**
     * Table row picked by the last getSelectedID call, used by Close Tracker after its dialog has
     * changed the selection.
     */
    private int seletectedRow = -1;
    
    private WidgetParameters param;
    
    private static final String CLASS_NAME = CallTrackingQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    protected static final String VALID_SELECTS = ",Followup,Action Required,Final Action,All";
    /**
     * Built with new String, so it is a distinct object rather than the interned "RefreshLock"
     * literal.
     */
    public static final String REFRESH_LOCK = new String("RefreshLock");
	/**
	 * Indices into the column array from createTableColumns. EDynArray access adds 1 to each, as
	 * in handleMessage.
	 */
	private static final int AL_ID_COL = 0;
	private static final int EXPECTED_COL = 2;
	private static final int FOLLOWUP_COL = 1;
	private static final int REQUIRE_COL = 3;
	private static final int DESCRIPTION_COL = 5;
	private static final int STATUS_COL = 4;
	private static final int CUSTOMER_COL = 6;
	private static final int UNREAD_COL = 7;
	private static final int RELEASE_COL = 8;
	private static final int KEYWORDS_COL = 9;
	private static final int EXPANDED_COL = 10;
	
	
	/**
	 * Modal dialog with three fixed rows, alarm, expected and delivery, which become the first,
	 * second and third colors in updateRowColors. The result starts as CANCEL, so closing the
	 * window any other way reports CANCEL.
	 */
	private class ColorSelectionPane extends ContentPane {

		EclipseTable color_table;
		String ret_val = CANCEL;
		public static final String OK = "OK";
		public static final String CANCEL = "CANCEL";
		EDynArray colors;
		
		public ColorSelectionPane(EDynArray colors) {
			super("Color Maintenance");
			this.colors = colors;
		}
		
		public void initContent() {
			JPanel p = new JPanel(new FlowLayout());
			p.add(new EButton("Ok_button", "OK", 'C', this));
			p.add(new EButton("Cancel_button", "Cancel", 'C', this));
			EclipseTableColumn cols[] = new EclipseTableColumn[2];
			cols[0] = TableColumnFactory.createReadOnlyColumn("Type", false, 12);
			cols[1] = new EclipseTableColumn("Color", new EclipseColorEditor(), new DefaultColorRenderer(), new NumberCellComparator(), true, 10);
			color_table = new EclipseTable(cols, false, false);
			color_table.setVisibleRowCount(3);
			color_table.addRow();
			color_table.setValueAtAbsolute("Alarm Date", 0, 0, false);
			color_table.addRow();
			color_table.setValueAtAbsolute("Expected Date", 1, 0, false);
			color_table.addRow();
			color_table.setValueAtAbsolute("Delivery Date", 2, 0, false);
			// Only non-empty saved colors are placed in the Color column; a blank entry leaves
			// that cell empty.
			for (int i = 0;i < 3; i++) {
				String color = colors.toString(i + 1);
				if (! color.equals(""))
					color_table.setValueAtAbsolute(color, i, 1, false);
			}
			setLayout( new BorderLayout( ) );
			add(color_table.getScrollContainer(), BorderLayout.CENTER);
			add(p, BorderLayout.SOUTH);
		}

		/**
		 * Get the colors chosen in this dialog.
		 * 
		 * @return list of colors
		 */
		public EDynArray getColors() {
			// Returns the Color column ids at positions 1 to 3, in the same row order the caller
			// stores under ROW_COLORS.
			EDynArray color_values = new EDynArray();
			for (int i = 0; i < 3; i++)
				color_values.set(i + 1, color_table.getIDValueAt(i, 1));
			return color_values;
		}

		
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals(OK)) {
				ret_val = OK;
				closeWindow();
			} else if (e.getActionCommand().equals("Cancel")) {
				ret_val = CANCEL;
				closeWindow();
			}
		}

		public String getReturnValue() {
			return ret_val;
		}

	}
	
	

}
