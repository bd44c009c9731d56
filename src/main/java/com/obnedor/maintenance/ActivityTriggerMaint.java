/*
 * Maintains, for one customer or vendor entity, the table that links trigger descriptions to
 * activity descriptions, along with each link's property data. When the frame opens, display()
 * loads the entity's rows from GET.ENTITY.TRIGGER.DATA into an EclipseTable. The non-column data
 * (email, fax, label, EDI, carton, SMS, subroutine and trigger properties) is kept as keyed
 * additional data on each row, where the property dialogs read and replace it. Every edit sets the
 * shared changed flag. save() checks the rows with tableCleaned() and propertyCheck(), rebuilds
 * the attribute layout with getData() and sends it, with the record IDs from the load, to
 * SAVE.TRIGGER.DATA. display() needs the menu items created by getExternalMenus(), since it
 * enables and disables them.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.email.EmailSetup;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
The purpose of this window is to allow managing which Trigger Descriptions are
linked to which Activity Descriptions.<br>
Multiple additional menu items are added to the menu bar:  The Activity Properties menu allows setup to handle the activity.<br>
Selecting a row and clicking Trigger Properties causes the trigger's specific properties that may or may not be defined<br>
for the trigger to be set.<p>
Display and input functions will be included herein.
 */
public class ActivityTriggerMaint extends ContentPane implements ActionListener, TableInputChangeListener, InputChangeListener {

	/**
     * The serialization ID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * IDs of the inherit choices, paired by position with VALID_INHERIT_VALUES: the blank ID with
     * Default, YES with Yes and NO with No. display() matches the entity's stored flag against
     * these.
     */
    private static final EDynArray VALID_INHERIT_IDS = new EDynArray(" \u00fdYES\u00fdNO");
	private static final EDynArray VALID_INHERIT_VALUES = new EDynArray("Default\u00fdYes\u00fdNo");
	/** Entity type for customers. */
	public static final int CUST = 0;
	/** Entity type for vendors. */
	public static final int VENDOR = 1;
	/**
	 * Columns are 0 trigger, 1 activity, 2 type, 3 foreground, 4 background and 5 disable. Each
	 * cell holds an ID and a display value, and each row also carries additional data under the
	 * string keys declared at the end of the class.
	 */
	private EclipseTable table;
	private InputField en_name_field;
	private String en_name;
	private String en_id;
	/**
	 * Set by every table or inherit edit, by row deletion and by each accepted property dialog.
	 * save() and windowCloseAllowed() consult it and clear it after a successful save or a
	 * discard.
	 */
	private boolean changed;
	/**
	 * CUST or VENDOR; passed to GET.TRIGGER.LIST, used for the status-bar label and handed on to
	 * the dollar-entity window.
	 */
	private int type;
	/**
	 * Slot 0 holds the trigger list and slot 1 the activity list from GET.TRIGGER.LIST; in each,
	 * attribute 1 is the IDs and attribute 2 the display values at matching positions.
	 */
	private EDynArray[] list; // trigger/activity data
	/**
	 * Kept so display() and the table listener can enable or disable these items after the menu is
	 * built.
	 */
	private EMenuItem dollar_menu;
	private EMenuItem trigger_menu;
	private InputField inherit_box;
	/**
	 * Shared by every row of the activity column, so resetActivityValidation() narrows it to the
	 * current row's trigger each time an activity cell becomes editable.
	 */
	private DataValidation act_validation;
	/**
	 * Filled by getTriggerData() and passed back as the third argument of SAVE.TRIGGER.DATA; stays
	 * null if the load failed.
	 */
	private EDynArray record_ids;
	/**
	 * Hidden red status-bar button that opens the dollar-entity triggers window. It is shown when
	 * JAVA.CHECK.DOL.TRIGS reports triggers or after that window saves.
	 */
	private EButton dollar_ent_label;
	/**
	 * Bill-to or pay-to entity chosen by display(). Both this and the name stay null when the
	 * dollar menu is disabled, which blocks the dollar-entity action.
	 */
	private String dollar_ent_id;
	private String dollar_ent_name;

	/**
	 * Creates the trigger maintenance window for the given entity.
	 * @param type {@link #CUST} or {@link #VENDOR}
	 * @param isViewOnly whether editing is disabled
	 * @param entity the entity whose triggers are maintained
	 */
	public ActivityTriggerMaint(int type, boolean isViewOnly, Entity entity) {
		// Only copies values; components are built later in initContent() and filled by display().
		en_id = entity.getID();
		en_name = entity.getField(Entity.NAME).toString();
		this.type = type;
		setViewOnly(isViewOnly);
		// The field's null initializer runs before this constructor body, so declaring the field
		// at the end of the class does not undo this assignment.
		this.entity = entity;
	}

	/**
	 * Overrides method in super to get the correct title of this window frame for the UI to display
	 * @return the corresponding title name
	 */
	@Override
	public String getTitle() {
		return "Activity Trigger Maintenance";
	}

	/**Implemented by this class in order to have a customized menu bar */	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/** @see #hasExternalMenus() */
	@Override
	public Component[] getExternalMenus() {
		// Builds the single File menu with this pane as each item's listener. The Trigger
		// Properties and Dollar Entity Triggers items are kept in fields for later enabling.
		EMenu[] menus = new EMenu[1];
		// Create the menu bar item for users to choose
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Activity Properties", KeyEvent.VK_P, KeyEvent.VK_P, this, true, false);
		trigger_menu = menus[0].addItem("Trigger Properties", KeyEvent.VK_T, KeyEvent.VK_T, this, true, false);
		menus[0].addItem("Maintenance Log", KeyEvent.VK_L, KeyEvent.VK_L, this, true, false);
		menus[0].addSeparator(); 
		dollar_menu = menus[0].addItem("Dollar Entity Triggers", KeyEvent.VK_D, KeyEvent.VK_D, this, true, false);
		menus[0].addSeparator();
		menus[0].addItem("Subroutine Override", KeyEvent.VK_S, 0, this, true, false); 
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false); 
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		return menus;
	}

	/** Retrieves valid triggers of the type and initializes the screen dialog with them.  Information is
	 * retrieved from the list<br> */
	@Override
	public void initContent() {
		// Lays out the read-only entity name and the inherit choice across the top, the table in
		// the center and the status bar at the bottom. The table stays empty until frameOpened()
		// calls display().
		setLayout(new BorderLayout());
		en_name_field = new InputField("EntityName", null, -1, true);
		en_name_field.setValue(en_name);
		en_name_field.setEditable(false);
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		p.add(new JLabel("Entity Name   "), gc);
		// Weights .75, .01 and .24 give the name field most of the spare width and the inherit
		// field about a quarter.
		gc.gridx = 1;
		gc.weightx = .75;
		p.add(en_name_field, gc);
		// The inherit field is enabled only in edit mode and reports to
		// inputValueChanged(InputChangeEvent), so a flag change alone counts as unsaved.
		inherit_box = new InputField("Inherit", new DataValidation(VALID_INHERIT_IDS, VALID_INHERIT_VALUES, VALID_INHERIT_VALUES), -1, false);
		inherit_box.setEnabled(!view_only);
		inherit_box.addInputChangeListener(this);
		gc.gridx++;
		gc.weightx = .01;
		p.add(new JLabel("Inherit "), gc);
		gc.gridx++;
		gc.weightx = .24;
		p.add(inherit_box, gc);
		add(p, BorderLayout.NORTH);
		add(createTable().getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(view_only), BorderLayout.SOUTH);
	}

	protected EclipseStatusBar createStatusBar(boolean isViewOnly) {
		// Adds the entity ID label, the view-only label and the hidden dollar-trigger button at
		// widths .2, .2 and .6.
		EclipseStatusBar status_bar = new EclipseStatusBar();
		dollar_ent_label = new EButton("", "$ Triggers");
		dollar_ent_label.setVisible(false);
		// Using the menu item's command lets the button reuse the Dollar Entity Triggers branch of
		// actionPerformed().
		dollar_ent_label.setActionCommand("Dollar Entity Triggers");
		dollar_ent_label.addActionListener(this);
		dollar_ent_label.setForeground(Color.red);
		// A type other than CUST or VENDOR leaves this label blank.
		JLabel id = new JLabel("");
		if(type == CUST)
			id.setText("Customer : " + en_id);
		else if(type == VENDOR)
			id.setText("Vendor : " + en_id);
		status_bar.add("", id, .2);
		status_bar.add("", getViewOnlyLabel(), .2);
		status_bar.addButton(dollar_ent_label, .6);
		return status_bar;
	}

	/** Handles events for buttons */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the command string, which menu items, table popup items and the status-bar
		// button all supply.
		String cmd = e.getActionCommand();
		if (cmd.equals("Save")) {
			save();
		} else if (cmd.equals("Dollar Entity Triggers")) {
			// Both values are set only when display() enabled the dollar menu. The nested window
			// edits the bill-to or pay-to entity with the same type and view mode, and a "save"
			// result from it (its ret_val) reveals the $ Triggers button.
			if ((dollar_ent_id != null) && (dollar_ent_name != null)) {
				ActivityTriggerMaint dol_maint = new ActivityTriggerMaint(type, view_only, 
					new Entity(dollar_ent_id));
				String s = EclipseWindowController.showDialog(this, dol_maint, true);
				if (s.equals("save")) {
					dollar_ent_label.setVisible(true);
				}
			}
		} else if (cmd.equals("Exit")) {
			closeWindow();
		}
		else if (cmd.equals("Activity Properties")) {		
			if(table.getSelectedRow() < 0){
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 1", this, "     Please select a row!     ");
			}
			else {
				int row = table.getSelectedRow();
				if(row < 0)
					return;
				// Column 2 holds the activity's type, and each known type opens its own property
				// dialog; a non-blank type not listed here does nothing.
				if (table.getIDValueAt(row,2).equals(""))
					EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 2", this, "          No valid trigger selected!        "); 
				else if (table.getIDValueAt(row,2).equals("EMAIL"))
					emailPropertiesSetup(row);
				else if (table.getIDValueAt(row,2).equals("FAX"))
					faxPropertiesSetup(row);
				else if (table.getIDValueAt(row,2).equals("LABEL"))
					labelPropertiesSetup(row);
				else if (table.getIDValueAt(row,2).equals("EDI"))
					ediPropertiesSetup(row);
				else if (table.getIDValueAt(row,2).equals("TRDPR"))
					tradePowerPropertiesSetup(row);
				else if (table.getIDValueAt(row, 2).equals("CARTON"))
					cartonPropertiesSetup(row);
				else if (table.getIDValueAt(row, 2).equals("SMS"))
					smsSetup(row);
			}
		}
		else if (e.getActionCommand().equals("Trigger Properties")) {
			int row = table.getSelectedRow();
			// A trigger ID is required; triggerPropertiesSetup() itself acts only for T025 and
			// T027.
			if(row < 0 || table.getIDValueAt(row,0).equals(""))
				EclipseOptionPane.showErrorMessage("Maint Trigger Message error", this, "Not a valid Trigger Property row!");
			else
				triggerPropertiesSetup(row);
		}
		else if(cmd.equals("Maintenance Log")) {
			int row = table.getSelectedRow();
			// The log is keyed by entity ID and trigger ID joined with "~" and titled with the
			// activity's display value. For example, trigger T025 on entity 100 gives "100~T025".
			// With no row selected nothing happens.
			if(row >= 0)
				EclipseWindowController.createWindow(this, new MaintenanceLog("ENTITY.TRIGGER",entity.getID() + "~" + table.getIDValueAt(row,0),table.getDisplayValueAt(row,1)));
		}
		else if(e.getActionCommand().equals("Subroutine Override")) {
			int row = table.getSelectedRow();
			if(row < 0)
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 3", this, "Please select a row to perform Subroutine Override on!");
			else
				subroutineOverride(row);
		}
	}

	/** Handles functionality from the Subroutine Override menu option */
	protected void subroutineOverride(int row) {
		// Reads the row's activity, trigger and current subroutine, which is stored under "subr",
		// the same string as SUBR. Both IDs must be set before the override dialog opens.
		String act = table.getIDValueAt(row, 1);
		String trigger = table.getIDValueAt(row, 0);
		String sub = table.getAdditionalData("subr", row).toString();
		if(act.equals("")) {
			EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 4", this, "Please select an activity description!");
			return;
		}
		if(trigger.equals("")) {
			EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 5", this, "Please select a trigger description!");
			return;
		}
		
		TriggerSubroutineOverride sub_ovrd =
			new TriggerSubroutineOverride(en_id, act, trigger, sub, isViewOnly());
		String s = EclipseWindowController.showDialog(this, sub_ovrd, true);
		// Only an OK result, compared with the class constant "ok", stores the new subroutine and
		// marks the data changed.
		if (s.equals(OK)) {
			table.setAdditionalData("subr", sub_ovrd.getSubroutine(), row);
			changed = true;
		}
	}

	/**
	 * Email data is stored lowered in the row's additional data, raised two levels here for
	 * EmailSetup and lowered back before storing. Attribute 23 carries the activity's email types
	 * set by checkActivity(). em_passer itself, not a return value, is what gets stored after the
	 * dialog.
	 */
	private String emailPropertiesSetup(int row) {
		EDynArray em_passer = table.getAdditionalData("email", row).raise(2);
		em_passer.set(23, table.getAdditionalData("email types", row));
		EDynArray em_data = new EDynArray("");
		em_data.set(7 , "1");
		em_data.set(9, "1");
		em_passer.set(10, "1");
		em_passer.set(35, "1");
		EmailSetup mail = new EmailSetup(em_data, em_passer, false, en_id);
		String s = EclipseWindowController.showDialog(this, mail, true);
		// On save, EMAIL.ATTACH.LOAD receives attributes 34 and 30 of the passer plus two flags of
		// 1. A non-empty argument 1 from the call replaces attribute 34.
		if (s.equals("save")) {
			EclipseSubroutine subr = new EclipseSubroutine("EMAIL.ATTACH.LOAD", 6);
			subr.setArg(0, em_passer.get(34));
			subr.setArg(2, em_passer.get(30));
			subr.setArg(4, 1);
			subr.setArg(5, 1);
			try {
				subr.call();
				if (!subr.getArg(1).isEmpty()) {
					em_passer.set(34, subr.getArg(1));	
				}
			} catch (SessionException e) {
					// A failure here is shown and logged, but the email data is still stored and
					// marked changed below.
					String errmsg = "Error encountered processing file attachments. Verify the list.";
					String addlInfo = ErrorLogDialog.showDialog(this, errmsg, CLASS_NAME, e);
					LOGGER.error(errmsg, e, addlInfo);
			}
			table.setAdditionalData("email", em_passer.lower(2), row);
			changed = true;
		}
		return s;
	}

	/**
	 * FaxMemoSetup takes its options in attribute 29 of an otherwise empty record. The stored fax
	 * data is raised one level to fit there, and the returned options are lowered one level back.
	 */
	private void faxPropertiesSetup(int row) {
		EDynArray drpt = new EDynArray();
		
		drpt.set(29, table.getAdditionalData(FAX, row).raise(1));
		FaxMemoSetup fax = new FaxMemoSetup(drpt, true, true, en_id);
		fax.setAllowSavingOnly(true);
		String s = EclipseWindowController.showDialog(this, fax, true);
		// Only the upper-case "OK" result stores the options; any other result leaves the row as
		// it was.
		if (s.equals("OK")) {
			EDynArray fax_data = fax.getFaxOptions().lower(1);
			table.setAdditionalData(FAX, fax_data, row);
			changed = true;
		}
	}

	/** Marks the data as changed when the inherit flag is edited. */
	@Override
	public void inputValueChanged(InputChangeEvent event) {
		// Only the inherit field registers this listener, and the source check keeps any other
		// source from setting changed.
		if (event.getSource().equals(inherit_box)) {
			changed = true;
		}
	}

	/** Interface method {@link com.obnedor.table.TableInputChangeListener#inputValueChanged(TableInputChangeEvent e) inputValueChanged}
	 * for handling changes between input fields within the window */
	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		// Every table edit counts as unsaved, including the cell clears made below.
		changed = true;
		int row = e.getRow();
		int col = e.getColumn();
		// A new activity gets its type and default colors from checkActivity(). Data tied to the
		// old activity (EDI, email, fax, label and SMS) is cleared so it cannot carry over, while
		// carton, trade-power and trigger properties are kept.
		if (col == 1) {
			checkActivity(row);
			table.setAdditionalData("edi", "", row);
			table.setAdditionalData(EMAIL, "", row);
			table.setAdditionalData(FAX, "", row);
			table.setAdditionalData(LABEL, "", row);
			table.setAdditionalData(SMS, "", row);
		} else if (col == 0) {
			// A new trigger makes the rest of the row invalid, so every column from 1 to the last
			// is blanked.
			for (int i=1; i<table.getColumnCount(); i++) {
				table.setValueAtAbsolute("", row, i, false);
			}
		}
		// The new ID is checked whatever column changed. T025 and T027 have their own properties,
		// so the menu is enabled for them in edit mode; it is never disabled here.
		if ((e.getNewID().toString().equalsIgnoreCase("T027") || e.getNewID().toString().equalsIgnoreCase("T025")) && !view_only)
			trigger_menu.setEnabled(true);
	}
	
	/** Interface method {@link com.obnedor.ContentPane#getReturnValue getReturnValue} (overridden) */
	@Override
	public String getReturnValue() {
		// Is "save" after a successful save() and blank otherwise; the dollar-entity branch of
		// actionPerformed() reads it from the nested window.
		return ret_val;
	}

	/** Method for creating a table for the UI to display and to allow the User to interact with */
	private EclipseTable createTable() {
		// create columns
		list = getTriggerList();
		// Starts with the full activity list (IDs in attribute 1, displays in attribute 2) before
		// resetActivityValidation() narrows it per row.
		act_validation = new DataValidation(list[1].get(1), list[1].get(2));
		EclipseTableColumn[] col = new EclipseTableColumn[6];
		col[0] = TableColumnFactory.createInputTableColumn("Trigger Description",
				new DataValidation(list[0].get(1),list[0].get(2)),
				-1, true, false, true, 25);
		col[1] = TableColumnFactory.createInputTableColumn("Activity Description", 
				act_validation,
				-1, true, false, true, 25);
		// Type values come from checkActivity() using the activity list, not from user input.
		col[2] = TableColumnFactory.createInputTableColumn("Type", null, -1, false, false, false, 8);
		col[3] = TableColumnFactory.createInputTableColumn("Foreground", 
				new DataValidation(FOREGROUND_IDS, FOREGROUND_DISPS), -1, false, false, true, 18);
		col[4] = TableColumnFactory.createInputTableColumn("Background", 
				new DataValidation(BACKGROUND_IDS, BACKGROUND_DIPS), -1, false, false, true, 18);
		col[5] = TableColumnFactory.createCheckBoxColumn("Disable", true, 8);
		// Row deletion raises no input event, so this override marks the data changed itself.
		table = new EclipseTable(col) {
			@Override
			public void deleteRow(int row) {
				super.deleteRow(row);
				ActivityTriggerMaint.this.changed = true;
			}
		};
		// Popup items repeat the menu commands and exist only in edit mode.
		if (!view_only) {
			table.addPopupItem("Activity Properties", this, true);
			table.addPopupItem("Trigger Properties", this);
			table.addPopupItem("Subroutine Override", this);
		}
		table.setEnabled(!view_only);
		table.setEnterToTabMap();
		table.addTableInputChangeListener(this);
		table.setVisibleRowCount(8);
		addViewOnlyComponent(table);
		table.setEditabilityVerifier(new EditabilityVerifier() {
			@Override
			public boolean verifyEditability(int row, int col) {
				// A cell is editable only when the cell to its left has an ID, so a row fills from
				// the trigger rightward. For example, foreground (column 3) stays locked until the
				// type in column 2 is set.
				if (col > 0) {
					if (table.getIDValueAt(row, col-1).equals(""))
						return false;
				}
				// Before an activity cell opens, the shared activity validation is narrowed to the
				// activities allowed for this row's trigger.
				if (col == 1) {
					resetActivityValidation(row);
				}
				return true;
			}
		});
		return table;
	}

	/**
	 * Subroutine to return trigger list. GET.TRIGGER.LIST
	 */	
	public EDynArray[] getTriggerList() {
		// Arguments 0 and 1 return the trigger and activity lists for the entity type passed in
		// argument 2.
		EclipseSubroutine sub = new EclipseSubroutine("GET.TRIGGER.LIST", 3);
		sub.setArg(2, type);
		EDynArray[] temp = new EDynArray[2];
		try {
			sub.call();
			temp[0] = new EDynArray(sub.getArg(0));
			temp[1] = new EDynArray(sub.getArg(1));
		} catch (Exception ex) {
			// On failure the error is shown and logged, and both slots of the returned array are
			// left null.
			String msg = "An error has occurred, please try the action again.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
		return temp;
	}
	
	/** Fills in the defaults and the type for the activity chosen in the given row. */
	private void checkActivity(int row) {
		// An activity without a trigger is cleared, and the selection goes back to the trigger
		// cell.
		String trigg_desc = table.getIDValueAt(row, 0);
		if (trigg_desc.equals("")) {
			table.setValueAtAbsolute("", row, 1, false);
			table.selectCellAt(row, 0);
			return;
		}
		if (table.getIDValueAt(row, 3).equals("")) {
			table.setValueAtAbsolute("P\u00fcP-Always Process", row, 3, false);
		}
		if (table.getIDValueAt(row, 4).equals("")) {
			table.setValueAtAbsolute("P\u00fcP-Always Process", row, 4, false);
		}
		String act_type = table.getIDValueAt(row, 1);
		// The activity's position in the activity list gives its type (attribute 4) and email
		// types (attribute 23). An activity not found leaves the type column as it was.
		int pos = Tools.locate(act_type, list[1], 1, 0);
		if (pos > 0) {
			String trigger_type = list[1].toString(4, pos);
			String email_type = list[1].toString(23, pos);
			table.setAdditionalData("email types", email_type, row);
			table.setValueAtAbsolute(trigger_type, row, 2, false);
			// An EDI activity needs the EDI ID found by display(); without one, everything after
			// the trigger is cleared.
			if (trigger_type.equals("EDI") && edi_id.toString().equals("")) {
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 6", this, 
						"This account is not setup for EDI");
				for (int i=1; i<table.getColumnCount(); i++) {
					table.setValueAtAbsolute("", row, i);
				}
			}
		}
	}

	/** 
	* Retrieves trigger data from database and return it as EDynArray<br>
	* Subroutine to return trigger data
	*/	
	protected EDynArray getTriggerData() {
		// Argument 0 sends the entity ID; argument 1 returns the trigger rows and argument 2 the
		// record IDs that save() later sends back.
		EclipseSubroutine sub = new EclipseSubroutine("GET.ENTITY.TRIGGER.DATA", 3);
		EDynArray data = new EDynArray("");
		try {
			sub.setArg(0,en_id);
			sub.call();
			data = new EDynArray(sub.getArg(1));
			record_ids = new EDynArray(sub.getArg(2));
		} catch (Exception ex) {
			// On failure an empty record is returned, so display() shows no rows, and record_ids
			// keeps its earlier value.
			String msg = "An error has occurred, please try the action again.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
		return data;
	}

	/** 
	* Display trigger information from given database return values<br>
	* Subroutine to display trigger data
	*/	
	public void display() {
		// Each value position i of the loaded data is one trigger row. Table columns get ID and
		// display pairs, and the other attributes become per-row additional data.
		EDynArray data = getTriggerData();
		// Rows are counted on attribute 1, the trigger IDs.
		int ct = data.dcount(1);
		EDynArray tbl_data = new EDynArray();
		EDynArray email_data = new EDynArray();
		EDynArray fax_data = new EDynArray();
		EDynArray subroutines = new EDynArray();
		EDynArray trigger_props = new EDynArray();
		EDynArray email_types = new EDynArray();
		EDynArray trade_powers = new EDynArray();
		EDynArray label_data = new EDynArray();
		EDynArray calls = new EDynArray();
		EDynArray edi = new EDynArray();
		EDynArray cartonData = new EDynArray();
		EDynArray smsData = new EDynArray();
		for (int i=1; i<=ct; i++)	{
			// Row i gets each table column as the second index; part 1 is the ID and part 2 the
			// display text. For example, value i of attribute 1 becomes the ID in row i's trigger
			// column.
			tbl_data.set(i, 1, 1, data.toString(1, i)); // triggers
			tbl_data.set(i, 1, 2, data.toString(2, i));
			tbl_data.set(i, 2, 1, data.toString(3, i)); // activities
			tbl_data.set(i, 2, 2, data.toString(4, i));
			// Only the first subvalue of the type is shown.
			tbl_data.set(i, 3, data.toString(5, i, 1)); // type
			tbl_data.set(i, 4, 1, data.toString(9, i));  // foreground
			// Foreground IDs are shown with their text from FOREGROUND_DISPS; an ID not in the
			// list, such as "Z", is shown as itself.
			int pos = Tools.locate(data.toString(9, i), FOREGROUND_IDS, 1, 0);
				if (pos > 0)
					tbl_data.set(i, 4, 2, FOREGROUND_DISPS.toString(1, pos));
				else
					tbl_data.set(i, 4, 2, data.toString(9, i));
			tbl_data.set(i, 5, 1, data.toString(10, i)); //background
			// Background uses its own ID and display lists in the same way.
			pos = Tools.locate(data.toString(10, i), BACKGROUND_IDS, 1, 0);
			if (pos > 0)
				tbl_data.set(i, 5, 2, BACKGROUND_DIPS.toString(1, pos));
			else
				tbl_data.set(i, 5, 2, data.toString(10, i));
			// The disable flag is a single value with no display part.
			tbl_data.set(i, 6, data.toString(15, i)); // disable
			// These attribute positions match those getData() writes back, except email types
			// (23), which is loaded but not written by getData().
			email_data.set(i, data.toString(7, i)); 
			fax_data.set(i, data.toString(8, i));
			subroutines.set(i, data.toString(14, i));
			trigger_props.set(i, data.toString(16, i));
			label_data.set(i, data.toString(12, i));
			email_types.set(i, data.toString(23, i));
			trade_powers.set(i, data.toString(13, i));
			calls.set(i, data.toString(6, i));
			edi.set(i, data.toString(11, i));
			cartonData.set(i, data.toString(25, i));
			smsData.set(i, data.toString(26, i));
		}
		// These keys are the names used with getAdditionalData() and setAdditionalData()
		// elsewhere. The literals "email types", "edi", "subr" and "calls" used in other methods
		// equal these constants, so a change must be made in both places.
		Object[] keys = new Object[11];
		Object[] addl = new Object[11];
		keys[0] = EMAIL;
		addl[0] = email_data;
		keys[1] = FAX;
		addl[1] = fax_data;
		keys[2] = SUBR;
		addl[2] = subroutines;
		keys[3] = LABEL;
		addl[3] = label_data;
		keys[4] = TRIG_PROP;
		addl[4] = trigger_props;
		keys[5] = EMAIL_TYPES;
		addl[5] = email_types;
		keys[6] = TRADE_POWER;
		addl[6] = trade_powers;
		keys[7] = CALLS;
		addl[7] = calls;
		keys[8] = EDI;
		addl[8] = edi;
		keys[9] = CARTON;
		addl[9] = cartonData;
		keys[10] = SMS;
		addl[10] = smsData;
		table.setData(tbl_data, true, keys ,addl);
		// The entity is reread here for its type flags, bill-to, pay-to, inherit flag and EDI IDs.
		Entity en = new Entity(en_id);
		EDynArray en_type = en.getField(Entity.ENTITY_TYPE);
		if (en_type == null) en_type = new EDynArray();
		// The dollar menu is offered only in edit mode and when value positions 1 and 5 of the
		// entity type are both false. Position 6 then picks pay-to over bill-to as the dollar
		// entity.
		if ((!en_type.toBoolean(1, 1)) && (!en_type.toBoolean(1, 5) && !view_only)) {
			dollar_menu.setEnabled(true);
			if (!en_type.toBoolean(1, 6))
				dollar_ent_id = en.getField(Entity.BILL_TO).toString();
			else
				dollar_ent_id = en.getField(Entity.PAY_TO).toString();
			// Attribute 1 of the dollar entity's record becomes its name. A missing record gives
			// an empty, non-null name, which still lets actionPerformed() open the window.
			EDynArray temp = Tools.readRecord("ENTITY", dollar_ent_id, 1);
			if (temp == null)
				temp = new EDynArray();
			dollar_ent_name = temp.toString();
		}
		else {
			dollar_menu.setEnabled(false);
		}
	
		if (dollar_menu.isEnabled()) {
			try {
				// Argument 2 tells whether the dollar entity has triggers, which shows or hides
				// the red $ Triggers button. A failure is only logged and leaves the button as it
				// was.
				EclipseSubroutine sub = new EclipseSubroutine("JAVA.CHECK.DOL.TRIGS", 3);
				sub.setArg(0, en_id);
				sub.setArg(1, en_type);
				sub.call();
				if (Tools.uniBoolean(sub.getArg(2))) {
					dollar_ent_label.setVisible(true);
				} 
				else {
					dollar_ent_label.setVisible(false);
				}
			} catch (Exception ex) {
				LOGGER.error("Failed to complete subroutine call to JAVA.CHECK.DOL.TRIGS.", ex);
			}
		}
		// All rows' trigger properties are joined in trigger_props, so the menu is enabled in edit
		// mode when any row has some.
		if(!trigger_props.toString().equals("") && !view_only) {
			trigger_menu.setEnabled(true);
		}
		else {
			trigger_menu.setEnabled(false);
		}
		// The stored flag selects the matching choice, and an unmatched value, including an empty
		// one, falls back to the blank ID shown as Default. For example, a stored "NO" gives ID NO
		// shown as No.
		String inheritID = en.getField(Entity.TR_INHERIT).toString();
		inherit_box.setDisplayString("Default");
		inherit_box.setID(" ");
		for (int i=1; i<=VALID_INHERIT_IDS.dcount(1); i++) {
			if (inheritID.equals(VALID_INHERIT_IDS.toString(1, i))) {
				inherit_box.setID(inheritID);
				inherit_box.setDisplayString(VALID_INHERIT_VALUES.toString(1, i));
				break;
			}
		}
		//check for EDI
		if(en.getField(Entity.EDI_IDS).toBoolean())
			edi_id = en.getField(Entity.EDI_IDS).toString(); 
		else if(en.getField(Entity.ENTITY_TYPE).toBoolean(1,2) && !en.getField(Entity.ENTITY_TYPE).toBoolean(1,1)){
			// Reached when the entity has no EDI IDs of its own and type position 2 is set but 1
			// is not. Attribute 15 of the bill-to record then supplies the EDI ID, and a missing
			// record gives a blank one.
			EDynArray tst = Tools.readRecord("ENTITY",en.getField(Entity.BILL_TO).toString(),15);
			if(tst==null)
				tst = new EDynArray();
			edi_id = tst.toString(); //15EDI.IDS
		}
		else if(en.getField(Entity.ENTITY_TYPE).toBoolean(1,6) && !en.getField(Entity.ENTITY_TYPE).toBoolean(1,5)){
			// Same lookup on the pay-to record when position 6 is set and 5 is not. If no case
			// applies, edi_id keeps its earlier value.
			EDynArray tst = Tools.readRecord("ENTITY",en.getField(Entity.PAY_TO).toString(),15);
			if(tst==null)
				tst = new EDynArray();
			edi_id = tst.toString(); //15EDI.IDS
		}
	}

	
	/** Retrieves trigger data from database and displays it */	
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// display() needs the table, inherit field, status-bar button and menu items already
		// built.
		display();
	}

	/** Collects the rows that have a trigger into the trigger data passed to SAVE.TRIGGER.DATA.
	 * @see #save()
	 */
	protected EDynArray getData() {
		// Rows without a trigger are skipped and kept rows are numbered from 1 without gaps. For
		// example, triggers in table rows 0 and 2 with a blank row 1 become value positions 1 and
		// 2.
		EDynArray e = new EDynArray();
		int index = 1;
		for (int i=0; i<table.getRowCount(); i++) {
			if (!table.getIDValueAt(i, 0).equals("")) {
				// Each attribute number here matches where display() read the same value.
				e.set(1, index, table.getIDValueAt(i, 0)); // triggers
				e.set(2, index, table.getDisplayValueAt(i, 0));
				e.set(3, index, table.getIDValueAt(i, 1)); // activities
				e.set(4, index, table.getDisplayValueAt(i, 1));
				e.set(5, index, table.getIDValueAt(i, 2)); // type
				e.set(6, index, table.getAdditionalData("calls", i)); // calls
				e.set(7, index, table.getAdditionalData(EMAIL, i));
				e.set(8, index, table.getAdditionalData(FAX, i));
				e.set(9, index, table.getIDValueAt(i, 3)); //foreground
				e.set(10, index, table.getIDValueAt(i, 4)); //background
				e.set(11, index, table.getAdditionalData(EDI, i));
				e.set(12, index, table.getAdditionalData(LABEL, i));
				e.set(13, index, table.getAdditionalData(TRADE_POWER, i));
				e.set(14, index, table.getAdditionalData(SUBR, i));
				e.set(15, index, table.getIDValueAt(i, 5)); //disabled
				e.set(16, index, table.getAdditionalData(TRIG_PROP, i));
				e.set(25, index, table.getAdditionalData(CARTON, i));
				e.set(26, index, table.getAdditionalData(SMS, i));
				index++;
			}
		}
		return e;
	}

	/** 
	* Save the trigger data<br>
	* Subroutine to save trigger data
	*/	
	public boolean save() {
		// With nothing changed it returns true without calling the server. A validation failure
		// returns false and leaves changed set.
		if (changed) {
			if (tableCleaned() && propertyCheck()) {
				// Trimming turns the Default ID " " into an empty string, both on the local entity
				// and in argument 3.
				entity.setField(Entity.TR_INHERIT, inherit_box.getID().trim());
				EclipseSubroutine sub = new EclipseSubroutine("SAVE.TRIGGER.DATA",4);
				try {
					sub.setArg(0, en_id);
					sub.setArg(1, getData());
					// These are the record IDs received by getTriggerData() at load time.
					sub.setArg(2, record_ids);
					sub.setArg(3, inherit_box.getID().trim());
					sub.call();
				} catch (Exception ex) {
					String msg = "An error has occurred, please try the action again.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
					LOGGER.error(msg, ex, addlInfo);
					return false;
				}
				// The window is marked saved and returns "save" only when the call above
				// succeeded.
				changed = false;
				ret_val = "save";
				return true;
			}
			else
				return false;
		}
		else
			return true;
	}

	/** Check to see that trigger has been set <br>
 	* @see #tableCleaned()
	 */
	public boolean propertyCheck() {
		// Stops at the first row missing required properties, shows an error, opens that row's
		// setup dialog and returns false. The save is abandoned even if the user completes the
		// dialog, so it must be repeated.
		for (int i=0; i<table.getRowCount(); i++) {
			if ((table.getIDValueAt(i, 0).equals("T027") || table.getIDValueAt(i, 0).equals("T025")) &&
					table.getAdditionalData(TRIG_PROP, i).toString().equals("")) {
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint Trig Prop", this, 
					"Properties must be set for the Trigger");
				triggerPropertiesSetup(i);
				return false;
			}
			// Email data counts as set when its first subvalue is non-empty.
			if(table.getIDValueAt(i, 2).equals("EMAIL") && 
					table.getAdditionalData(EMAIL, i).get(1,1,1).toString().equals("")){ // Email data
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 7", this, 
					"Properties must be set for the activity");
				emailPropertiesSetup(i);
				return false;
			}
			if(table.getIDValueAt(i, 2).equals("FAX") && 
					table.getAdditionalData(FAX, i).toString().equals("")){
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 8", this, 
					"Properties must be set for the activity");
				faxPropertiesSetup(i);
				return false;

			}
			if(table.getIDValueAt(i, 2).equals("EDI") && 
					table.getAdditionalData(EDI, i).toString().equals("")){
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 9", this, 
					"Properties must be set for the activity");
				ediPropertiesSetup(i);
				return false;
			}
			if(table.getIDValueAt(i, 2).equals("LABEL") && 
					table.getAdditionalData(LABEL, i).toString().equals("")){
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 10", this, 
					"Properties must be set for the activity");
				labelPropertiesSetup(i);
				return false;
			}
			if(table.getIDValueAt(i, 2).equals("TRDPR") && 
					table.getAdditionalData(TRADE_POWER, i).toString().equals("")){
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 11", this, 
					"Properties must be set for the activity");
				tradePowerPropertiesSetup(i);
				return false;
			}
			if (table.getIDValueAt(i, 0).equals("T025") &&
					table.getAdditionalData(TRIG_PROP, i).toString().equals("")) {
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 12", this, "Properties must be set for the Trigger");
				triggerPropertiesSetup(i);
				return false;
			}
			if (table.getIDValueAt(i, 2).equals("CARTON") && table.getAdditionalData(CARTON, i).toString().equals("")) {
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 13", this, "Properties must be set for the activity");
				cartonPropertiesSetup(i);
				return false;
			}
			if (table.getIDValueAt(i, 2).equals("SMS") && table.getAdditionalData(SMS, i).toString().equals("")) {
				EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 14", this, "Properties must be set for the activity");
				smsSetup(i);
				return false;
			}			
		}
		return true;
	}

	/** Lets the user pick the user defined document for a label activity. */
	protected void labelPropertiesSetup(int row) {

		// Stored documents are raised one level into a list. The choices are attribute 1 of the
		// UD.SHIP.FORMATS control record, used as both IDs and displays.
		EDynArray docs = table.getAdditionalData(LABEL, row).raise(1);
		EDynArray snames = Tools.readControlRecord("UD.SHIP.FORMATS");
		if (snames == null) snames = new EDynArray();
		snames = snames.get(1);
		InputField field = new InputField("field", 
				new DataValidation(snames, snames), -1, true, "User Defined Documents", "");
		field.setPreferredWidth(25);
		field.setID(docs.toString());
		// The display value is preset only when fewer than two documents are stored; otherwise
		// only the ID is set.
		if (docs.dcount() < 2) {
			field.setValue(docs.toString());
		}
		EDynArray e = EclipseOptionPane.showInputDialog("Maint ActTrigMaint 13", this, "User Defined Documents", field);
		// A non-empty first entry from the dialog stores the field's ID, lowered back one level.
		if (!e.toString(1, 1, 1).equals("")) {
			table.setAdditionalData(LABEL, Tools.lower(field.getID()), row);
			changed = true;
		}
	}

	private void cartonPropertiesSetup(int row) {
		// Stored data is raised two levels for CartonLabelProperties, and the dialog's return
		// string is not consulted.
		EDynArray odata = table.getAdditionalData(CARTON, row).raise(2);
		CartonLabelProperties clp = new CartonLabelProperties(en_id, odata);
		EclipseWindowController.showDialog(this, clp, true);
		EDynArray labelProps = clp.getProperties();
		if (!labelProps.equals(odata)) {
			// compare to do nothing if nothing changed
			table.setAdditionalData(CARTON, labelProps.lower(2), row);
			changed = true;
		}
	}
	
	private void smsSetup(int row) {
		// Works like cartonPropertiesSetup(): the return string is ignored, and the row changes
		// only when the properties differ from the raised originals.
		EDynArray odata = table.getAdditionalData(SMS, row).raise(2);
		SmsProperties sp = new SmsProperties(odata);
		EclipseWindowController.showDialog(this, sp, true);
		EDynArray smsProps = sp.getProperties();
		if(!smsProps.equals(odata)) {
			table.setAdditionalData(SMS, smsProps.lower(2), row);
			changed = true;
		}
	}

	/** Lets the user pick an outbound EDI document set up for this entity's EDI ID. */
	protected void ediPropertiesSetup(int row) {
		// Offers only the documents that are both allowed for this trigger and set up as outbound
		// for edi_id.
		EDynArray edi_doc = table.getAdditionalData(EDI, row);
		String trigger = table.getIDValueAt(row, 0);
		// Part of the trigger ID, cut by Tools.subString(2, 3, …) and converted by uniInt, is the
		// value position of this trigger's documents in attribute 1 of EDI.ACT.TRG.DOCS.
		int pos = Tools.uniInt(Tools.subString(2, 3, trigger));
		EDynArray vld_docs = Tools.readControlRecord("EDI.ACT.TRG.DOCS");
		if (vld_docs == null) vld_docs = new EDynArray();
		EDynArray vdocs = vld_docs.get(1,pos);
		EDynArray doc_list = new EDynArray();
		vdocs = vdocs.raise(2);
		// A document ID X is offered only when "X~O" is found in attribute 22 of the EDI.ISA
		// record for edi_id; set(1, -1, …) appends it to the choices.
		EDynArray docs = Tools.readRecord("EDI.ISA", edi_id, 22);
		if (docs == null) docs = new EDynArray();
		int doc_ct = vdocs.dcount();
		for (int i=1; i<=doc_ct; i++) {
			String doc_id = vdocs.toString(i)+"~O";
			int doc_pos = Tools.locate(doc_id,docs,1,0);
			if (doc_pos > 0) {
				doc_list.set(1,-1,vdocs.toString(i));
			} 
		}

		// With no match the user is told and the row is left as it was.
		if (doc_list.toString().equals("")) {
			EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 14", this, 
					"No logical outbound EDI documents setup for this ID");
			return;
		}
		InputField field = new InputField("edidoc", new DataValidation(
				doc_list, doc_list), -1, true);
		field.setValue(edi_doc.toString());
		field.setPreferredWidth(20);
	
		EDynArray e = EclipseOptionPane.showInputDialog("Maint ActTrigMaint 15",
				this, "EDI Document Type", field); 
		// A non-empty dialog entry stores the chosen document ID.
		if (!e.toString(1, 1, 1).equals("")) {
			table.setAdditionalData(EDI, field.getID(), row);
			changed = true;
		}
	}
	
	/** Asks for the Trade Powers ID of the given row. */
	protected void tradePowerPropertiesSetup(int row) {
		// Only a non-empty entry that differs from the stored ID is kept, so a blank entry cannot
		// clear it.
		String trade_power = table.getAdditionalData(TRADE_POWER, row).toString();
		EDynArray e = EclipseOptionPane.showInputDialog("Maint ActTrigMaint 16", this, "Enter Trade Powers ID", 
				trade_power, 10);
		if (!e.toString(1, 1, 1).equals("") && !e.toString(1, 1, 1).equals(trade_power)) {
			table.setAdditionalData(TRADE_POWER, e.toString(1, 1, 1), row);
			changed = true;
		}
	}
	
	/** Edits the properties of the T025 and T027 triggers. */
	protected void triggerPropertiesSetup(int row){
		// T025 keeps a day count. On cancel OverdueDaysDialog returns the old value, which matches
		// numDays and changes nothing. Trigger IDs other than T025 and T027 do nothing.
		if(table.getIDValueAt(row,0).equals("T025")) {
			String numDays = table.getAdditionalData(TRIG_PROP, row).toString();
			OverdueDaysDialog overdueDaysDialog = new OverdueDaysDialog(numDays);
			String daysOverdue = EclipseWindowController.showDialog(this,overdueDaysDialog,true);
			if(!daysOverdue.equals("") && !daysOverdue.equals(numDays)){
				table.setAdditionalData(TRIG_PROP, daysOverdue, row);
				changed = true;
			}
		}
		else if(table.getIDValueAt(row, 0).equals("T027")){
			// T027 data is stored lowered two levels; it is raised for the calling-queue window,
			// lowered again and stored only when it differs from the original.
			EDynArray odata = table.getAdditionalData(TRIG_PROP,row);
			EDynArray data = new EDynArray("");
			if(odata != null)
				data = odata.raise(2);
			data = createCallingQueueTriggerWindow(data).lower(2);
			if(!data.equals("") && !data.equals(odata)){
				table.setAdditionalData(TRIG_PROP, data.toString(), row);
				changed = true;
			}
		}
	}

	/** Shows the calling queue notification options and returns the entered data,
	 * or the given data if nothing was entered. */
	public EDynArray createCallingQueueTriggerWindow(EDynArray inData){
		// The leading comma gives Type a blank first choice; Credits and Directs likewise offer
		// blank, Include, Exclude and Only.
		String typeOpts = new String(",NEW ITEMS,TROUBLE,CANCEL,DIRECTS,LOT ITEMS,CREDIT");
		BranchInputField fBranch = new BranchInputField("Branch", 12, 1, false, false);
		InputField fType = new InputField("Type", new DataValidation(typeOpts), 12, true);
		InputField fWriter = new InputField("Writer Input", 
				new Validation("S:VERF.USER.ID","MCU"), 12, true);
		InputField fShipVia = new InputField("Ship Via", new Validation("SHIP.VIAS","MCU"), 12, true);
		InputField fInSlsp = new InputField("Inside Sales Person", new Validation("S:VERF.USER.ID","MCU"), 12, true);
		InputField fOutSlsp = new InputField("Outside Sales Person", new Validation("S:VERF.USER.ID","MCU"), 12, true);
		InputField fCredits = new InputField("Credits", new DataValidation(",Include,Exclude,Only"), 12, true);
		InputField fDirects = new InputField("Credits", new DataValidation(",Include,Exclude,Only"), 12, true);
		NumberInput fDaysInTroub  = new NumberInput("field");
		// Attribute 1 holds the selected branches, attributes 2 to 9 the first value of each other
		// field in label order, and attribute 10 the branch display string lowered two levels.
		fBranch.setSelectedBranches(inData.get(1));
		String branchDisplayString = inData.get(10).toString();
		// The display string is restored only when present, so data without attribute 10 keeps the
		// branch field's own display.
		if(branchDisplayString != null && !branchDisplayString.isEmpty())
			fBranch.setDisplayString(inData.get(10).raiseString(2));
		fType.setValue(inData.get(2, 1, 1));
		fWriter.setValue(inData.get(3, 1, 1));
		fShipVia.setValue(inData.get(4, 1, 1));
		fInSlsp.setValue(inData.get(5, 1, 1));
		fOutSlsp.setValue(inData.get(6, 1, 1));
		fCredits.setValue(inData.get(7, 1, 1));
		fDirects.setValue(inData.get(8, 1, 1));
		fDaysInTroub.setValue(inData.get(9, 1, 1));
		InputField[] IFArray = new InputField[9];
		IFArray[0] = fBranch;
		IFArray[1] = fType;
		IFArray[2] = fWriter;
		IFArray[3] = fShipVia;
		IFArray[4] = fInSlsp;
		IFArray[5] = fOutSlsp;
		IFArray[6] = fCredits;
		IFArray[7] = fDirects;
		IFArray[8] = fDaysInTroub;
		JLabel[] arrLabel = {new JLabel("Branch"),new JLabel("Type"), new JLabel("Writer"), new JLabel("ShipVia"), new JLabel("Inside Sales Rep"), new JLabel("Outside Sales Rep"), new JLabel("Credits"), new JLabel("Directs"), new JLabel("Days In Trouble")};
		
		// Each label pairs by index with the field at the same index in IFArray.
		EDynArray outData = EclipseOptionPane.showInputDialog("Calling Queue Notify Trigger", this, arrLabel, IFArray, "Calling Queue Notification Trigger", true);
		// An empty result returns the input unchanged, which triggerPropertiesSetup() treats as no
		// change. Otherwise attribute 10 is refreshed from the branch field.
		if(outData.dcount()>0) {
			outData.set(10, Tools.lower(fBranch.getDisplayString(),2));
			return outData;
		}
		else {
			return inData;
		}
	}

	/** Ensures that there is data in the table <br>
	 * @see #save()*/
	public boolean tableCleaned() {
		// Scans each row left to right, joining the IDs seen so far; once an earlier column has an
		// ID, a blank in columns 0 to 4 is incomplete. For example, trigger T025 with a blank
		// activity fails at column 1. A fully blank row passes, and Disable may be blank.
		for (int i=0; i<table.getRowCount(); i++) {
			String s = "";
			for (int j=0; j<table.getColumnCount(); j++) {
				if(!s.equals("") && table.getIDValueAt(i, j).equals("") && j < 5){ 
					EclipseOptionPane.showErrorMessage("Maint ActTrigMaint 18", this, "Incomplete Input.");
					table.selectCellAt(i, j);
					return false;
				}
				s = s + table.getIDValueAt(i, j);
			}
		}
		return true;
	}

	/** Windows close event */
	@Override
	public boolean windowCloseAllowed() {
		// Yes closes only if save() succeeds, No discards the edits, and any other answer keeps
		// the window open.
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
			if (op == EclipseOptionPane.YES_OPTION) {
				if (save()) {
					changed = false;
					return true;
				} else
					return false;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				changed = false;
				return true;
			} else
				return false;
		}
		return true;

	}

	/** Returns the ID of the selected inherit flag. */
	public String getInheritFlag() {
		// Unlike save(), returns the ID untrimmed, so Default comes back as a single space.
		return inherit_box.getID();
	}

	/** Limits the activity choices to those allowed for the trigger of the given row. */
	protected void resetActivityValidation(int row) {
		// The trigger's position among the trigger IDs selects attribute 4 of the trigger list,
		// which holds its allowed activity IDs, raised one level into a list.
		String trigger_id = table.getIDValueAt(row, 0);
		if (trigger_id.equals("")) return;
		int pos = Tools.locate(trigger_id, list[0].get(1), 1, 0);
		if (pos < 0) return;
		EDynArray act_ids = list[0].get(4, pos).raise(1);
		int ct = act_ids.dcount(1);
		int index = 1;
		EDynArray act_disps = new EDynArray();
		// Display values come from the activity list. An ID not found there is shown as itself,
		// and blank IDs get no display entry.
		for (int i=1; i<=ct; i++) {
			String act_id = act_ids.toString(1, i);
			if (!act_id.equals("")) {
				int act_pos = Tools.locate(act_id, list[1].get(1), 1, 0);
				if (act_pos > 0) {
					act_disps.set(1, index, list[1].toString(2, act_pos));
				} else {
					act_disps.set(1, index, act_id);
				}
				index++;
			}
		}
		// This changes the validation shared by the whole activity column.
		act_validation.setDataList(act_ids, act_disps);
	}

	/** 
	 * Dialog asking for the number of days overdue of the T025 trigger.
	 */
	private class OverdueDaysDialog extends ContentPane{
		
		/**
		 * Stored day count; shown at open and returned when nothing is entered.
		 */
		private String oldOverdueDays;
		/**
		 * Entered day count; stays blank until Ok is pressed.
		 */
		private String return_val;
		private NumberInput numInput;
		private EButton ok, cancel;
		/**
		 * Cleared by Cancel so windowCloseAllowed() skips the blank and zero check.
		 */
		private boolean closeCheck;
		String prompt = "Enter Number Of Days Overdue";
		
		/** 
		 * Constructor that takes in an old overdue days value, if called sets that value to the old overdue days
		 * @param overdueDays
		 */
		public OverdueDaysDialog(String overdueDays){
			oldOverdueDays = overdueDays;
		}
		
		
		/** Initializes the UI when called */
		@Override
		public void initContent() {
			// Reset on each build so the dialog starts with no answer and with the check on.
			return_val = "";
			closeCheck = true;
			setLayout(new BorderLayout());
			// make top panel
			JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p.add(new JLabel(prompt));
			numInput = new NumberInput("Field");
			// Negative counts are accepted; only blank and 0 are refused on close.
			numInput.setNegativesAllowed(true);
			numInput.setPreferredWidth(5);
			numInput.setValue(""+oldOverdueDays);
			p.add(numInput);
			add(p, BorderLayout.NORTH);

			p = new JPanel(new FlowLayout(FlowLayout.CENTER));
			ok = new EButton("Ok", "Ok", 'O', this);
			cancel = new EButton("Cancel", "Cancel", 'C', this);			
			p.add(ok);
			p.add(cancel);
			add(p, BorderLayout.SOUTH);
			setTitle("Activity Trigger Maintenance");
		}

		/** When days overdue field has loaded, it sets the field to empty if the old overdue days is equal to 
		 * to zero */
		@Override
		public void frameOpened(EclipseFrameEvent e){
			// A stored 0 is shown as blank, so the user has to type a count.
			if(oldOverdueDays.equals("0")){
				numInput.setDisplayString("");
			}
		}
		
		/** Handles events for buttons */
		@Override
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if(src.equals(ok)){
				// The entered ID is upper-cased before being returned.
				return_val = numInput.getID().toUpperCase();
			}
			if(src.equals(cancel)){
				closeCheck = false;
			}
			closeWindow();
		}

		/** 
		 * An empty value falls back to the old overdue days.  Unless the dialog was cancelled,
		 * closing is denied while the value is empty or 0.
		 */
		@Override
		public boolean windowCloseAllowed(){
			if(return_val.equals(""))
				return_val = "" + oldOverdueDays;
			// For example, Ok with the field at 0 leaves return_val "0", which refuses the close
			// and clears the field. After Cancel the check is skipped and the stored value is
			// returned.
			if(closeCheck && (return_val.equals("") || Integer.valueOf(return_val) == 0)){
				numInput.setID("");
				numInput.requestFocus();
				return false;
			}
			setReturnValue(return_val);
			return true;
		}
	}
	/**
	 * Set by display() and read by checkActivity() and ediPropertiesSetup(); blank until an EDI ID
	 * is found.
	 */
	private String edi_id = "";
	private String ret_val = "";
	/**
	 * Foreground IDs pair by position with FOREGROUND_DISPS. The background lists have no C, so
	 * Confirm is offered for foreground only.
	 */
	private static final EDynArray FOREGROUND_IDS = new EDynArray("P\u00fdC\u00fdX\u00fdQ");
	private static final EDynArray FOREGROUND_DISPS = new EDynArray("P-Always Process\u00fdC-Confirm\u00fdX-Cancel, DO NOT Process\u00fdQ-Queue");
	private static final EDynArray BACKGROUND_DIPS = new EDynArray("P-Always Process\u00fdX-Cancel, DO NOT Process\u00fdQ-Queue");
	private static final EDynArray BACKGROUND_IDS = new EDynArray("P\u00fdX\u00fdQ");
	/**
	 * Every read and write of a row's additional data uses these strings, so changing a value
	 * changes which data a row finds.
	 */
	private static final String EMAIL = "email";
	private static final String FAX = "fax";
	private static final String SUBR = "subr";
	private static final String LABEL = "label";
	private static final String EMAIL_TYPES = "email types";
	private static final String TRADE_POWER = "trade pwer";
	private static final String TRIG_PROP = "trigger_prop";
	private static final String EDI = "edi";
	private static final String CALLS = "calls";
	private static final String CARTON = "carton";
	private static final String SMS = "sms";
	private Entity entity = null;
    /** Return value of a dialog confirmed with OK. */
    public static final String OK = "ok";

    /** Return value of a cancelled dialog. */
    public static final String CANCEL = "cancel";
    
    /**
     * Passed to ErrorLogDialog with each reported failure and used to name the logger.
     */
    private static final String CLASS_NAME = ActivityTriggerMaint.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
