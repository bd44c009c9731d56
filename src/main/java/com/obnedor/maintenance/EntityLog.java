/*
 * Shows a table of trackers (user, date, time, tracker ID, comment and problem/solution text) for
 * one customer, vendor, order, user or the system log, and lets the user open, append to or
 * cross-reference a selected tracker. initContent builds the inputs, table and status bar, and
 * frameOpened then checks the type's authorization level and may preset the entity and load at
 * once. loadData starts an EntityLogSearchDialog, which runs getExtraCriteria, then searchImpl,
 * getQuerySubroutine and the subroutine call, and hands the reply to processQueryReply to fill the
 * table. entity_id, selection_criteria, auth_level and expanded are shared between the outer pane
 * and the dialog, so initContent must run before any handler touches the widgets.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.CallTrackingAppend;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.calltracking.CallTrackingQueue;
import com.obnedor.files.ReminderMessage;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Listens for mouse clicks on the table itself; actions from the menus, popup items and buttons
 * all arrive through actionPerformed, dispatched by action command text.
 */
public class EntityLog extends ContentPane implements MouseListener {

	private static final long serialVersionUID = 1L;

	public static final String CUSTOMER = "C";
	public static final String VENDOR = "V";
	public static final String USER = "U";
	public static final String ORDER = "O";
	public static final String SYSTEM = "S";
	
	/**
	 * Only this constructor calls setMenuConstructorParameters; the others leave entity_id preset
	 * so frameOpened can load without user input.
	 */
	public EntityLog(String Type) {
		setMenuConstructorParameters(Type);
		type = Type;
	}

	public EntityLog(String type, String id) {
		this.type = type;
		entity_id = id;
	}
	
	public EntityLog(String type, String id, String initial_source) {
		this(type,id);
		this.initial_source = initial_source;
	}
	
	/**
	 * actType and endDate are stored for setUpEntity, which copies them into the activity type and
	 * end date inputs before the first load.
	 */
	public EntityLog(String type, String id, String actType, String endDate) {
		this(type,id);
		initial_act_type = actType;
		initial_end_date = endDate;
	}
	
	/**
	 * Commands are matched by exact label text, so renaming a menu item or button label also
	 * changes which branch runs.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit")) closeWindow();
		else if (cmd.equals("Update")) loadData();
		else if (cmd.equals("Edit Cross-References")) {
			// Cross-references are read from column TRKR_ID_COL+1 (4), the column after the
			// tracker ID; with no selected row (-1) nothing happens.
			int row = datatable.getSelectedRow();
			if (row >= 0) 
				Tools.viewEditString(this, datatable.getIDValueAt(row, TRKR_ID_COL+1), false);
		} else if (cmd.equals("View Cross-References")) {
			int row = datatable.getSelectedRow();
			if (row >= 0) 
				Tools.viewEditString(this, datatable.getIDValueAt(row, TRKR_ID_COL+1), true);
		} else if (cmd.equals("Select Criteria")) 
			selectCriteria();
		else if (cmd.equals("Clear Selection")) {
			selection_criteria = "";
			select_button.setVisible(false);
			loadData();
		} else if (cmd.equals("Expanded View") && !expanded)
			toggleDescriptions();
		else if (cmd.equals("Synopsis View") && expanded)
			toggleDescriptions();
		else if (cmd.equals("New Tracker")) {
			// The new tracker is created against the current entity_id and any initial source
			// given to the constructor.
			TrackingLog t_log = TrackingLog.createNew(entity_id, "", initial_source);
			EclipseWindowController.createWindow(this, new CallTrackingEntry(t_log));
		} else if (cmd.equals("Edit Tracker")) {
			editTracker();
		} else if (cmd.equals("Append Tracker")) {
			appendTracker();
		} else if (cmd.equals("User Job Queue")) {
			int row = datatable.getSelectedRow();
			if (row >= 0) {
				String user = datatable.getIDValueAt(row, 0);
				EclipseWindowController.createWindow(this, new CallTrackingQueue(user));
			}
		} else if (cmd.equals("Auto Clear Selection Criteria")) {
			// Mirrors the checkbox state into the flag read by selectCriteria and
			// inputValueChanged.
			if (sel_item.isSelected())
				auto_clear_criteria = true;
			else
				auto_clear_criteria = false;
		}
	}
	
	/**
	 * Opens the tracker whose ID sits in column TRKR_ID_COL (3) of the selected row; -1 means no
	 * selection and does nothing.
	 */
	private void editTracker() {
		int row = datatable.getSelectedRow();
		if (row >= 0) { 
			String tracker_id = datatable.getIDValueAt(row, TRKR_ID_COL);
			EclipseWindowController.createWindow(
					this, new CallTrackingEntry(tracker_id, false));
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A double click anywhere on the table opens the selected row, the same as Edit Tracker.
		if (e.getClickCount() == 2)
			this.editTracker();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}	
	
	/**
	 * The append dialog is shown with the third argument true; once showDialog returns, the log is
	 * written with update and only then are its locks released, so the record stays locked while
	 * the user types.
	 */
	protected void appendTracker() {
		int row = datatable.getSelectedRow();
		if (row >= 0) { 
			String tracker_id = datatable.getIDValueAt(row, TRKR_ID_COL);
			TrackingLog tlog = new TrackingLog(tracker_id);
			CallTrackingAppend cta = new CallTrackingAppend(tlog);
			cta.display(-1);
			EclipseWindowController.showDialog(this, cta, true);
			tlog.update();
			tlog.releaseLocks();
		}		
	}

	/**
	 * The criteria dialog gets the current criteria and getKey, and its returned string replaces
	 * selection_criteria; an empty result hides the select button without reloading.
	 */
	protected void selectCriteria() {
		selection_criteria = 
			EclipseWindowController.showDialog(this, new EntityLogSelectionCriteria(type, selection_criteria, getKey()), true);
		if (!selection_criteria.equals("")) {
			loadData();
			select_button.setVisible(true);
			// With auto-clear on, selection_criteria is emptied right after loadData returns,
			// while the select button stays visible.
			if (auto_clear_criteria)
				selection_criteria = "";
		} else select_button.setVisible(false);
	}	
	
	/**
	 * Always returns "CUST" whatever the type; the key field set in frameOpened is a separate
	 * value.
	 */
	public String getKey() { 
		return "CUST"; 
	}
	
	/** 
	 * Toggles the expanded/synopsis display of comments.
	 *
	 */
	protected void toggleDescriptions() {
		// Swaps fields 5 and 6 of every row with the alt_cmt and alt_prob_cmt arrays that
		// processQueryReply filled, so two calls restore the original text. Rows are indexed from
		// 1, as EDynArray is 1-based.
		EDynArray data = datatable.getData();
		EDynArray alt_cmt = datatable.getAdditionalData("alt_cmt");
		EDynArray alt_prob = datatable.getAdditionalData("alt_prob_cmt");
		int ct = datatable.getRowCount();
		for (int i=1; i<=ct; i++) {
			// comments
			EDynArray tmp_cmt = data.get(i,5);
			data.set(i,5,alt_cmt.get(i));
			alt_cmt.set(i,tmp_cmt);
			// problem/resolution
			tmp_cmt = data.get(i,6);
			data.set(i,6,alt_prob.get(i));
			alt_prob.set(i,tmp_cmt);
		}
		Object[] keys = {"alt_cmt","alt_prob_cmt"};
		Object[] addl = {alt_cmt,alt_prob};
		// The swapped alt arrays are stored back under the same keys so the next toggle finds the
		// other version.
		datatable.setData(data,true,keys,addl);
		expanded = !expanded;
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent ev) {
		// An empty end date disables Update.
		if (ev.getSource().equals(endDate)) {
			if (endDate.getID().equals("")) 
				button.setEnabled(false);
			else button.setEnabled(true);
		}
		if (ev.getSource().equals(entity_input)) {
			// Only a non-empty new ID is acted on; clearing the entity field leaves entity_id and
			// the title as they were.
			if (!ev.getNewID().equals("")) {
				entity_id = entity_input.getID();
				button.setEnabled(true);
				if (!entity_id.equals(""))
					select_button.setEnabled(true);
				entity_id_label.setText(entity_string+"  :  "+entity_id);
				if (auto_clear_criteria)
					selection_criteria = "";
				// For customers and vendors, field 1 of the ENTITY record becomes both the display
				// string and entity_name used in the title.
				if (type.equals(VENDOR) || type.equals(CUSTOMER)) {
					EDynArray ven = Tools.readRecord("ENTITY",entity_id,1);
					entity_input.setDisplayString(ven.toString());
					entity_name = ven.toString();
					if (type.equals(EntityLog.CUSTOMER))
						setTitle("Customer Activity Log Viewing - "+entity_name);
					if (type.equals(EntityLog.VENDOR))
						setTitle("Vendor Activity Log Viewing - "+entity_name);
				} else if (type.equals("U")) {
					// For users the title shows field 3 of the INITIALS record, or nothing when
					// the record is missing.
					EDynArray u = Tools.readRecord("INITIALS",entity_input.getID(),3);
					if (u == null) u = new EDynArray("");
					setTitle("User Activity Log Viewing - "+u.toString());
				}
			}
		}
	}
	
	protected void loadData() {
		// With both dates empty the user must answer Yes; No, Cancel or closing the prompt
		// abandons the load.
		if (startDate.getID().isEmpty() && endDate.getID().isEmpty()) {
			int ans = EclipseOptionPane.showYesNoCancelDialog("datesPrompt", this, 
					"Do you want to start the search with no date range?");
			if (ans == EclipseOptionPane.NO_OPTION || ans == EclipseOptionPane.CANCEL_OPTION || ans == EclipseOptionPane.CLOSED_OPTION) {
				return;
			}
		}
		// A fresh dialog is built on every load, so cancel state from an earlier search never
		// carries over.
		search_dialog = new EntityLogSearchDialog();
		search_dialog.startSearch();
	}

	private void processQueryReply(EclipseSubroutine sbr) {
		// Argument 9, left free by getQuerySubroutine, holds the reply rows.
		EDynArray data = new EDynArray(sbr.getArg(9));
		EDynArray alt_cmts = new EDynArray("");
		EDynArray alt_pcmts = new EDynArray("");
		int ct = data.dcount();
		// For each row the synopsis copies of fields 5 and 6 are cut at the first (char) 251, for
		// example "abc" + (char) 251 + "def" becomes "abc"; a marker at index 0 (pos 0) or no
		// marker leaves the text whole.
		for (int i=1; i<=ct; i++) {
			String tmp = data.toString(i,5);
			int pos = tmp.indexOf((char) 251);
			if (pos > 0) tmp = tmp.substring(0,pos);
			alt_cmts.set(i,tmp);
			tmp = data.toString(i,6);
			pos = tmp.indexOf((char) 251);
			if (pos > 0) tmp = tmp.substring(0,pos);
			alt_pcmts.set(i,tmp);
		}
		Object[] keys = {"alt_cmt","alt_prob_cmt"};
		Object[] addl = {alt_cmts,alt_pcmts};
		// The table first gets the full text, so the view is expanded, and the Expanded View item
		// (menus[2] item 0) and the flag are reset to match.
		datatable.setData(data,true,keys,addl);
		// check expanded comments
		JMenuItem exp = menus[2].getItem(0);
		exp.setSelected(true);
		expanded = true;
		// Selects the first cell when rows exist, otherwise reports that none were found; the
		// reminder for the entity is shown in both cases.
		if (datatable.getRowCount() > 0)
			datatable.selectCellAt(0,0);
		else
			EclipseOptionPane.showMessageDialog("loadData", this, "  No tracker available!  ");
		ReminderMessage rm = new ReminderMessage(entity_input.getID(), this);
		rm.displayReminder(ReminderMessage.Area.ACTIVITY_LOG_VIEWING);
	}

	private EclipseSubroutine getQuerySubroutine(String choice, String ents) {
		String tracker_selection_choice = choice;
		String entities = ents;
		
		// Clears the table before the call, so a failed query leaves it empty rather than showing
		// stale rows.
		datatable.clearTable();
		EDynArray dates = new EDynArray();
		// Field 1 holds the end date and field 2 the start date, either of which may be empty.
		dates.set(1,endDate.getID());
		dates.set(2,startDate.getID());
		// Ten arguments: 0 to 8 carry type, entity, tracker choice, entity list, dates, user,
		// activity type, selection criteria and auth level; 9 is read back by processQueryReply.
		EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.JOB.TRACKERS",10);
		sbr.setArg(0,type);
		sbr.setArg(1,entity_input.getID());
		sbr.setArg(2, ""+tracker_selection_choice);
		sbr.setArg(3,entities);
		sbr.setArg(4,dates);
		sbr.setArg(5,user_input.getID());
		sbr.setArg(6,type_input.getID());
		sbr.setArg(7,selection_criteria);
		sbr.setArg(8,auth_level);
		return sbr;
	}
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// Rebuilds the array on each call; setMenusEnabled and processQueryReply index into this
		// array, so item positions here must match theirs.
		menus = new EMenu[4];
		menus[0] = new EMenu("File",  'F', this, this); // file menu
		menus[0].addItem(	// 0
				"New Tracker",'N','N',false,false);
		menus[0].addSeparator();
		menus[0].addExitItem();
		menus[1] = new EMenu("Edit",  'E', this, this);
		menus[1].addItem("Edit Tracker",'I','I',false,false);
		menus[1].addItem("Append Tracker",'T','T',false,false);
		menus[1].addItem("Edit Cross-References",'E','E',false,false);
		menus[1].addItem("User Job Queue",'Q',0,false,false);
		menus[2] = new EMenu("View");
		menus[2].setMnemonic('V');
		// Expanded View starts selected because processQueryReply loads the full text.
		JCheckBoxMenuItem c = new JCheckBoxMenuItem("Expanded View");
		c.addActionListener(this);
		c.setMnemonic('E');
		c.setSelected(true);
		JCheckBoxMenuItem s = new JCheckBoxMenuItem("Synopsis View");
		JMenuItem view_cross = new JMenuItem("View Cross-References", 'w');
		view_cross.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
		view_cross.addActionListener(this);
		s.addActionListener(this);
		s.setMnemonic('S');
		// The button group keeps exactly one of the two view items checked.
		ButtonGroup bg = new ButtonGroup();
		bg.add(c);
		bg.add(s);
		menus[2].add(c);
		menus[2].add(s);
		menus[2].addSeparator();
		menus[2].add(view_cross);
		menus[2].addSeparator();
		// The Change View submenu switches between the column views defined in initContent.
		JMenu chng_view = view_manager.getViewMenu("Change View");
		chng_view.setMnemonic('C');
		menus[2].add(chng_view);
		menus[3] = new EMenu("Selection",  'S', this, this);
		menus[3].addItem("Select Criteria", 'L', 0, false, false); //0
		menus[3].addItem("Clear Selection", 'C', 0, false, false); //1
		menus[3].addSeparator();
		sel_item = new JCheckBoxMenuItem("Auto Clear Selection Criteria");
		sel_item.setMnemonic('A');
		sel_item.addActionListener(this);
		// Auto-clear starts on, matching the auto_clear_criteria default.
		sel_item.setSelected(true);
		menus[3].add(sel_item); //3
		return menus;
	}
	
	/**
	 * Popup items send the same action commands as the menu items, so actionPerformed handles
	 * both.
	 */
	protected EMenuItem[] getPopupMenu() {
		popup_items = new EMenuItem[4];
		popup_items[0] = new EMenuItem("Edit Tracker");
		popup_items[0].addActionListener(this);
		popup_items[1] = new EMenuItem("Append Tracker");
		popup_items[1].addActionListener(this);
		popup_items[2] = new EMenuItem("View Cross-References");
		popup_items[2].addActionListener(this);
		popup_items[3] = new EMenuItem("Edit Cross-References");
		popup_items[3].addActionListener(this);
		return popup_items;
	}

	/**
	 * Positions follow getExternalMenus: menus[2] item 3 is View Cross-References, since item 2 is
	 * a separator. Must run after getExternalMenus, because menus is null before that.
	 */
	protected void setMenusEnabled(boolean enable) {
		JMenuItem item = menus[0].getItem(0);
		item.setEnabled(enable);
		item = menus[1].getItem(0);
		item.setEnabled(enable);
		item = menus[1].getItem(1);
		item.setEnabled(enable);
		item = menus[1].getItem(2);
		item.setEnabled(enable);
		item = menus[1].getItem(3);
		item.setEnabled(enable);
		item = menus[2].getItem(0);
		item.setEnabled(enable);
		item = menus[2].getItem(1);
		item.setEnabled(enable);
		item = menus[2].getItem(3);
		item.setEnabled(enable);
	}
	
	/**
	 * Column positions are fixed: TRKR_ID_COL (3) is Tracker ID, and the views in initContent
	 * refer to columns 4 and 5 by position.
	 */
	protected EclipseTableColumn[] getTableColumns() {
		EclipseTableColumn[] tablecolumns = new EclipseTableColumn[6];
		tablecolumns[0] = TableColumnFactory.createReadOnlyColumn("User ID","LEFT","TOP",12);
		tablecolumns[0].setMaxWidth(90);
		tablecolumns[1] = TableColumnFactory.createDateColumn("Date",false,12,"LEFT","TOP");
		tablecolumns[1].setMaxWidth(90);
		// The Time column uses TimeValidation with width 12 and a 90-pixel cap like the first two
		// columns.
		tablecolumns[2] = TableColumnFactory.createInputTableColumn("Time      ", 
				new TimeValidation(), 12, true, false, -1, -1, -1, 12, "LEFT", "TOP");
		tablecolumns[2].setMaxWidth(90);
		tablecolumns[3] = TableColumnFactory.createReadOnlyColumn("Tracker ID","LEFT","TOP",16);
		tablecolumns[3].setMaxWidth(120);
		tablecolumns[4] = TableColumnFactory.createReadOnlyColumn("Comment",true,35);
		tablecolumns[5] = TableColumnFactory.createReadOnlyColumn("Problem/Solution",true,35);
		return tablecolumns;
	}

	/**
	 * Runs only with a preset entity_id; a missing ENTITY record shows an error and loads nothing.
	 */
	protected void setUpEntity() {
		if (!entity_id.equals("")) {
			EDynArray u = Tools.readRecord("ENTITY",entity_id,1);
			if (u != null) {
				entity_input.setID(entity_id);
				entity_input.setDisplayString(u.toString());
				// The initial activity type and end date from the four-argument constructor are
				// applied here, before loadData uses them.
				type_input.setValue(initial_act_type);
				endDate.setID(initial_end_date);
				select_button.setEnabled(true);
				entity_id_label.setText(entity_string + "  :  " + entity_id);
				if (type.equals(EntityLog.CUSTOMER))
					setTitle("Customer Activity Log Viewing - " + entity_name);
				if (type.equals(EntityLog.VENDOR))
					setTitle("Vendor Activity Log Viewing - " + entity_name);
				button.setEnabled(true);
				loadData();
			} else 
				EclipseOptionPane.showErrorMessage("setUpEntity", this, "No Entity with ID : "+entity_id+" exits!");				
		}
	}
	
	/**
	 * The initial source becomes the selection criteria in field 1, value 3. Each type checks its
	 * own authorization; a level of -1 closes the window. The order branch loads only with a
	 * non-empty entity_id. The user branch pins the entity to the session user only at level 1 or below;
	 * higher levels may type any user. The system branch loads inside a processing dialog.
	 */
	public void frameOpened(EclipseFrameEvent ev) {
		entity_input.requestFocus();
		if (initial_source != null && !initial_source.equals("")) {
			EDynArray e = new EDynArray();
			e.set(1,3,initial_source);
			selection_criteria = e.toString();
		}
		// entity_name is read before setUpEntity runs, because setUpEntity puts it in the window
		// title.
		if (!entity_id.equals("") && (type.equals(EntityLog.CUSTOMER) || type.equals(EntityLog.VENDOR))) {
			EDynArray en = Tools.readRecord("ENTITY",entity_id, 1);
			if (en != null) entity_name = en.toString();
		}
		if (type.equals(EntityLog.CUSTOMER)) {
			key = "CUST";
			auth_level = Authorization.getLevel(key+".ACTIVITY.VIEW");
			if (auth_level == -1) {
				EclipseOptionPane.showAuthorizationError(this);
				closeWindow(false);
			} else {
				setUpEntity();
			}
		} else if (type.equals(EntityLog.ORDER)) { 
			key = "ORD";
			auth_level = Authorization.getLevel(key+".ACTIVITY.VIEW");
			if (auth_level == -1) {
				EclipseOptionPane.showAuthorizationError(this);
				closeWindow(false);
			} else if (!entity_id.equals("")) {
				// An order ID is fixed: the field is disabled and the load starts at once.
				entity_input.setValue(entity_id);
				entity_id_label.setText("Order : "+entity_id);
				EclipseThreadHelper.threadsafeEnable(entity_input, false);
				endDate.requestFocus();
				loadData();
			}
		} else if (type.equals(EntityLog.VENDOR)) { 
			key = "VENDOR";
			auth_level = Authorization.getLevel(key+".ACTIVITY.VIEW");
			if (auth_level == -1) {
				EclipseOptionPane.showAuthorizationError(this);
				closeWindow();
			} else {
				setUpEntity();
			}
		} else if (type.equals(EntityLog.USER)) {
			key = "USER";
			auth_level = Authorization.getLevel("USER.JOB.QUEUE");
			if (auth_level == -1) {
				EclipseOptionPane.showAuthorizationError(this);
				closeWindow();
			} else if (auth_level <= 1) {
				entity_input.setValue(EclipseSession.getUserID());
				entity_input.setEditable(false);
				EDynArray name = Tools.readRecord("INITIALS", entity_input.getID(), 3);
				if (name == null) name = new EDynArray("");
				setTitle("User Activity Log Viewing - " + name.toString());
				endDate.requestFocus();
				button.setEnabled(true);
			}
		} else if (type.equals(EntityLog.SYSTEM)) {
			key = "SYSTEM";
			auth_level = Authorization.getLevel(key+".ACTIVITY.VIEW");
			if (auth_level == -1) {
				EclipseOptionPane.showAuthorizationError(this);
				closeWindow(false);
			} else {
				entity_input.setValue("System Log");
				entity_input.setEditable(false);
				// The system log loads at once inside a processing dialog, using the entity_id
				// "SYSTEM" set in initContent.
				EclipseOptionPane.showProcessingDialog("getdata", this, "Acquiring Data",
						new Runnable() {
							public void run() {
								loadData();
							}
						});
			}
		}
	}
	
	public void initContent() {
		// Two views share columns 0 to 3 and differ only in the last one: 4 (Comment) or 5
		// (Problem/Solution).
		TableView[] views = new TableView[2];
		views[0] = new TableView("Comment",new int[] { 0,1,2,3,4 });
		views[1] = new TableView("Problem/Solution",new int[] { 0,1,2,3,5 });
		view_manager = new DefaultViewManager(getTableColumns(), views, this);
		datatable = new EclipseTable(view_manager,false);
		datatable.setPopupMenuItems(getPopupMenu());
		datatable.setVisibleRowCount(15);
		datatable.addMouseListener(this);
		datatable.setGraphEnabled(false);
		datatable.setHelpID("activityTable");
		user_input = new InputField("user_id",new Validation("INITIALS","MCU"),10,true);
		EDynArray activityCtrlRec = Tools.readControlRecord("CRM.ACTIVITY.TYPES");
		// "All" is inserted as the first choice ahead of the activity types in field 1 of the
		// control record.
		activityCtrlRec.insert(1,1,"All");
		type_input = new InputField("activity_type",new DataValidation(activityCtrlRec.get(1)), -1, true);
		entity_string = "";
		JLabel entity_label = new JLabel();
		entity_input = new InputField("entity_input",new Validation(),35,false);
		entity_input.addInputChangeListener(this);
		entity_input.setAsInitialIDField(true);
		// The vendor check is a separate if; the else-if chain starts at ORDER, so a vendor
		// matches none of its branches.
		if (type.equals(EntityLog.VENDOR)) {
			entity_input.setValidation(new VendorValidation());
			entity_string = "Vendor";
			entity_label = new JLabel("Vendor");
			entity_label.setDisplayedMnemonic('V');
			setTitle("Vendor Activity Log Viewing ");
		}
		if (type.equals(EntityLog.ORDER)) {
			entity_input.setValidation(null);
			entity_string = "Order";
			entity_label = new JLabel("Order");
			entity_label.setDisplayedMnemonic('O');
			setTitle("Order Activity Log Viewing");
		} else if (type.equals(EntityLog.CUSTOMER)) {
			entity_input.setValidation(new CustomerValidation());
			entity_label = new JLabel("Customer");
			entity_label.setDisplayedMnemonic('C');
			entity_string = "Customer";
			setTitle("Customer Activity Log Viewing");
		} else if (type.equals(EntityLog.USER)) {
			entity_input.setValidation(new Validation("S:VERF.USER.ID","MCU"));
			entity_string = "User ID";
			setTitle("User Activity Log Viewing");
			entity_label = new JLabel("User");
			entity_label.setDisplayedMnemonic('r');
		} else if (type.equals(EntityLog.SYSTEM)){
			entity_input.setValidation(null);
			entity_string = "User ID";
			entity_label = new JLabel("Cust/Ven :");
			entity_label.setDisplayedMnemonic('C');
			setTitle("System Activity Log Viewing");
			// Presets entity_id so getExtraCriteria does not stop the system search for lack of an
			// ID.
			entity_id = "SYSTEM";
		}
		JPanel toppanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.insets = new Insets(3, 10, 3, 10);

		entity_label.setLabelFor(entity_input);
		toppanel.add(entity_label, gc);
		gc.gridx++;
		gc.weightx = 1.0;
		toppanel.add(entity_input, gc);
		gc.gridx++;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		JLabel dateLabel = new JLabel("Start Date");
		toppanel.add(dateLabel, gc);
		gc.gridx++;
		gc.weightx = 1.0;
		// The start date may be empty, while the end date defaults to today.
		startDate = new DateInput("start_date_input");
		startDate.setNullsAllowed(true);
		startDate.addInputChangeListener(this);
		startDate.setValue("");
		toppanel.add(startDate, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		JLabel dateLabel1 = new JLabel("End Date");
		toppanel.add(dateLabel1, gc);
		gc.gridx++;
		gc.weightx = 1.0;
		endDate = new DateInput("date_input");
		endDate.addInputChangeListener(this);
		endDate.setDate(new Date());
		toppanel.add(endDate, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		new StartEndDateVerifier(startDate, endDate, this);
		gc.gridx = 0;
		gc.gridy++;
		JLabel userLabel = new JLabel("User");
		toppanel.add(userLabel, gc);
		gc.gridx++;
		gc.weightx = 1.0;
		toppanel.add(user_input, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		// Without the Activity Type pair, gridx is still advanced by two, so the Update button
		// lands in the same grid column for every type.
		if (!type.equals(EntityLog.SYSTEM)) {
			JLabel typeLabel = new JLabel("Activity Type");
			toppanel.add(typeLabel, gc);
			gc.gridx++;
			gc.weightx = 1.0;
			toppanel.add(type_input, gc);
			gc.gridx++;
			gc.weightx = 0.0;
		} else { gc.gridx++;gc.gridx++; }
		gc.gridx++;
		button = new EButton("update_button", "Update");
		button.setMnemonic('p');
		button.addActionListener(this);
		gc.anchor = GridBagConstraints.EAST;
		gc.fill = GridBagConstraints.NONE;
		toppanel.add(button,gc);

		EclipseStatusBar sb = new EclipseStatusBar();
		entity_id_label = new ELabel("entity_lbl", entity_string + "  :  ");
		sb.add(entity_id_label,8,0.3);
		sb.add(new JLabel(), 8, .5);
		sb.add(datatable.getLineInfoComponent(), 8, .5);
		select_button = new EButton("select_button", "Select Criteria");
		select_button.setMnemonic('C');
		select_button.addActionListener(this);
		// The select button stays hidden until selectCriteria returns non-empty criteria.
		select_button.setVisible(false);
		sb.addButton(select_button);
		
		setLayout(new BorderLayout());
		add(toppanel,BorderLayout.NORTH);
		add(datatable.getScrollContainer(),BorderLayout.CENTER);
		add(sb,BorderLayout.SOUTH);
		setPreferredSize(new Dimension(900,600));
		pack();
	}

	/**
	 * Modal progress dialog that runs the query: startSearch gathers extra criteria, and search
	 * then calls the subroutine and closes the dialog when done.
	 */
	protected class EntityLogSearchDialog extends SearchItemDialog {
	    private static final long serialVersionUID = 1L;

		private boolean cancelSrch = false;
	    
	  public EntityLogSearchDialog() {
	    super(EntityLog.this, null, null, 500);
	  }	  
	  
	  /**
	   * Refuses to close and instead sets cancelSrch, which the next onMessage reports back as
	   * "CANCEL".
	   */
	  public boolean windowCloseAllowed() {
	    cancelSrch = true;
	    return false;
	  }
	  
	  public void startSearch() {
	    // Stops with no search when getExtraCriteria returns false, that is when entity_id is
	    // empty.
	    if(!getExtraCriteria())
	    return;
	    super.startSearch("","","","","");
	    setTitle("Selecting Items...");
	  }
	  
      private String ents,choice;
	  /**
	   * Chooses the entity list: normally only entity_id with choice "1". For a customer, fields
	   * 10 and 14 of its ENTITY record are joined as related entities, and choosing "2" appends
	   * them. For example id C1 with fields B1 and S1 gives C1, B1, S1 joined by the separator.
	   */
	  private boolean getExtraCriteria() {
		String id = entity_id;
		if (id.equals("")) return false;
		String choice = "1";
		String ents = id;
		if (type.equals(EntityLog.CUSTOMER)) {
		    // Ask for Extra Selection Criteria
		    EDynArray rec = Tools.readRecord("ENTITY", id);
		    String relatedEnts = "";
		    String stEnts = rec.toString(14);
		    String btEnt = rec.toString(10);
		    // Field 14 alone is used when field 10 is empty; the options prompt appears only when
		    // some related entity exists.
		    if(!"".equals(btEnt)){
		        relatedEnts = btEnt;
		        if(!"".equals(stEnts))
		            relatedEnts += "\u00fd" + stEnts ;
		    }else{
		        relatedEnts = stEnts;
		    }
		    if(!"".equals(relatedEnts)) {
		    String disp_list = "Show Only Trackers Pertaining to This Account"+ "\u00fd" +
                        		"Show All Trackers for This Account";
                String id_list = "1\u00fd2";
                MenuTableDialog mtd = new MenuTableDialog(EntityLog.this, "Tracker Display Options",
                        new EDynArray(), new EDynArray(disp_list), new EDynArray(id_list));
                mtd.showDialog();
		        choice = mtd.getSelectedID();
		    }
		    if (choice.equals("2")) {
		        ents += "\u00fd"+relatedEnts;
		    }
		}
	  	// Results go to fields because the local names shadow them; searchImpl reads the fields.
	  	this.ents = ents;
	  	this.choice = choice;
	  	return true;
	}

	  /**
	   * The finally block closes the dialog even when searchImpl throws, provided its parent
	   * container is still visible.
	   */
	  public void search() {
		  try {
			  searchImpl();
		  } finally {
			  if (getParentFrame() != null && getParentFrame().getActualContainer().isVisible())
				  closeWindow(false); 
		  }
	  }
	  
	  private void searchImpl() {
	    EclipseSubroutine subr = EntityLog.this.getQuerySubroutine(choice,ents);
	    // Progress text starts at zero and is then rewritten by the listener as messages arrive.
	    search_string = "Selected 0 items, 0 items searched...";
	    if(select_string != null)
	      setStatusLabel(select_string);
	    else
	      setStatusLabel("Selecting...");
	    try {
	      UvSubroutineListener listener = new SubroutineListener();
	      subr.setUvSubroutineListener(listener);
	      subr.call();
	      setStatusLabel(search_string);
	      EntityLog.this.processQueryReply(subr);
	    }
	    catch(Exception err) { 
	    	throw new Error("Unable to process query",err);
	    }
	    finally {
	      // Always clears performingSearch, on success or failure.
	      performingSearch = false;
	    }
	  }
	  public String getTitle() {
	    return "Selecting Items";
	  }
	  public void initContent() {
	    super.initContent();
	    status_bar.setString("Selecting ...");
	  }
	  private class SubroutineListener implements UvSubroutineListener{
          private static final long serialVersionUID = 1L;

        SubroutineListener(){
	      super();
	    }

		/**
		 * Each message is an EDynArray whose field 1 names it: TOTAL.COUNT gives the row total in
		 * field 2, and PROGRESS.UPDATE adds the current row in field 3. Other messages only get
		 * the continue or cancel reply.
		 */
		public String onMessage(String message) {
	        EDynArray data = new EDynArray(message);
	        if("TOTAL.COUNT".equals(data.toString(1))){
		    final int totRows = data.toInt(2);
		    search_string = "Selected " + totRows + " items, 0 items searched...";
		    // Widget updates are posted through runLaterWithSwingUI rather than made directly in
		    // the callback.
		    new EclipseThreadWorker() {
		    	protected Void run() {
		    		setButtonVisibility(true);
					status_bar.setMaximum(totRows);
					requestFocus();
					return null;
		    	}	
		    }.runLaterWithSwingUI();
		}
		if("PROGRESS.UPDATE".equals(data.toString(1))) {
		    final int totRows = data.toInt(2);
		    final int currentRow =  data.toInt(3);
		    search_string = "Selected " + totRows + " items, " + currentRow+ " items searched...";
		    new EclipseThreadWorker() {
		        protected Void run() {
		            status_bar.setMaximum(totRows);
		            setStatusLabel(search_string,currentRow);
		            return null;
		        }       
		    }.runLaterWithSwingUI();
		}
		// Returning "CANCEL" asks the subroutine to stop after a close attempt or the dialog's
		// stop flag; otherwise "GO_ON" lets it continue.
		if(cancelSrch || stop_search){
		    setStatusLabel("Ending search now...");
		    return "CANCEL";
		} else{
		    return "GO_ON";
		}
	    }
	 }
    }

	protected String type = "";
	protected String entity_string = "";
	/**
	 * Encoded criteria from EntityLogSelectionCriteria or the initial source; empty means no extra
	 * criteria, and it is sent as argument 7.
	 */
	protected String selection_criteria = "";
	protected String key;
	/**
	 * Level from Authorization, set in frameOpened; -1 closes the window and the value is sent as
	 * argument 8.
	 */
	protected int auth_level;
	protected ELabel entity_id_label;
	protected EMenu[] menus;
	protected DefaultViewManager view_manager;
	protected InputField entity_input;
	protected InputField user_input;
	protected InputField type_input;
	protected DateInput startDate, endDate;
	protected EButton button;
	protected EMenuItem[] popup_items;
	protected EButton select_button;
	protected String entity_id = "";
	protected String entity_name = "";
	/**
	 * True while the table holds the full text and the alt arrays hold the synopsis;
	 * toggleDescriptions flips it with each swap.
	 */
	protected boolean expanded = true;
	protected boolean auto_clear_criteria = true;
	protected JCheckBoxMenuItem sel_item;
	private String initial_source = "";
	private String initial_act_type = "";
	private String initial_end_date = "";
	private EntityLogSearchDialog search_dialog;
	
	/**
	 * Zero-based table column holding the tracker ID; the cross-reference actions read the column
	 * after it.
	 */
	protected static final int TRKR_ID_COL = 3;
	protected EclipseTable datatable;

}
