/*
 * Maintains rebate vendor lookup records in the REBATE.VN.LOOKUP file, keyed by an upper-cased
 * lookup ID, and shows the vendors that a host phantom finds for each one. Entering or creating an
 * ID leaves ID-only mode. readRecord then loads the record through a host subroutine, fills the
 * branch, date and last-run fields, and starts the progress bar, whose events swap the centre of
 * the display between the vendor table and a progress panel. Attribute 1 of the record holds the
 * run status shared with the progress bar: postFileMenuAction writes "1" when a run begins and
 * resetLookupHostDied writes "0". The changed and is_new flags decide when doSaveChanges writes
 * the branches and dates back, and when the pane is opened from the report driver, Select These
 * Vendors marks the table as chosen so getVendorList returns it after the window closes.
 */
package com.obnedor.reports.eom;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.EPhantomProgressEvent;
import com.obnedor.EPhantomProgressListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class CustomerSalesRebatesVendorLookup extends AbstractReportPane implements EPhantomProgressListener {
	/**
	 * The default constructor opens the pane without the Select These Vendors menu item.
	 */
	public CustomerSalesRebatesVendorLookup(){
		this(false);
	}
	
	//	When called from the rebate report driver, a menu option is added that lets the user
	//	select the vendors found by the lookup for use on the report.
	public CustomerSalesRebatesVendorLookup(boolean called_from_driver){
		super("Customer Sales Rebate - Automated Vendor Lookup");
		this.called_from_driver = called_from_driver;
	}
	
	/**
	 * Clears select_type and builds the input and display panels, then starts in ID-only mode so
	 * that only the lookup ID and the New button are usable until an ID is chosen.
	 */
	protected void buildComponents(){
		select_type = null;
		setLayout(new BorderLayout());
		
		add(createInputPanel(), BorderLayout.NORTH);
		add(createDisplayPanel(), BorderLayout.CENTER);
		
		setIDOnly(true);
	}

	protected JPanel createInputPanel(){
		JPanel panel = new JPanel(new BorderLayout());

		Validation lookup_val = new Validation("F:REBATE.VN.LOOKUP", "MCU");
		// The lookup ID validates against the lookup file, and a change to it reaches
		// inputValueChanged, which loads that record.
		lookupID = new InputField("createInputPanel~LookupID", lookup_val, 20, true);
		lookupID.addInputChangeListener(this);

		JPanel lookup_panel = new JPanel(new BorderLayout());
		lookup_panel.add(new JLabel("Lookup ID"), BorderLayout.WEST);
		lookup_panel.add(lookupID, BorderLayout.CENTER);

		new_button = new EButton("createInputPanel~NewLookup", "New");
		new_button.addActionListener(this);
		new_button.setMnemonic('N');
		// Moving focus to New does not run the focused field's input verifier, so a half-typed
		// invalid ID does not block creating a new one.
		new_button.setVerifyInputWhenFocusTarget(false);

		panel.add(lookup_panel, BorderLayout.CENTER);
		panel.add(new_button, BorderLayout.EAST);
		panel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);

		return panel;
	}
	
	protected JPanel createDisplayPanel(){
		displayPanel = new JPanel(new BorderLayout());

		branches = new BranchInputField("branch", 10, true);
		startDate = new DateInput("start_date", true);
		endDate = new DateInput("end_date", true);
		
		// The three last-run fields are display-only; readRecord fills them from attributes 6 to
		// 8, and saveChangesImpl never writes them back.
		userID = new InputField("user_id", new Validation("S:VERF.USER.ID", "MCU"), 25, true);
		runDate = new InputField("run_date");
		runTime = new InputField("run_time");
		
		new StartEndDateVerifier(startDate, endDate, true, this);

		userID.setEnabled(false);
		runDate.setEnabled(false);
		runTime.setEnabled(false);
		
		// Branches and both dates are required, and both runReportAllowed and a Yes answer in the
		// save prompt go through checkRequiredFields.
		addRequiredField(branches, "A branch must be specified!");
		addRequiredField(startDate, "A start date must be specified!");
		addRequiredField(endDate, "An end date must be specified!");

		// Registering these inputs lets them follow setIDOnly and setViewOnly; view-only is
		// switched on while the phantom runs.
		addIDOnlyComponent(branches);
		addIDOnlyComponent(startDate);
		addIDOnlyComponent(endDate);
		
		addViewOnlyComponent(branches);
		addViewOnlyComponent(startDate);
		addViewOnlyComponent(endDate);

		// Edits to these inputs set the changed flag through inputValueChanged.
		branches.addInputChangeListener(this);
		startDate.addInputChangeListener(this);
		endDate.addInputChangeListener(this);

		InputPanel ip = new InputPanel();
		ip.add("Branches", branches);
		ip.add("Start Date", startDate);
		ip.add("End Date", endDate);
		ip.add("Last Run By User", userID);
		ip.add("Last Run Date", runDate);
		ip.add("Last Run Time", runTime);
		
		// Both panels are built now, but only the table starts in the centre;
		// setDisplayToProgressTable swaps them later.
		createTablePanel();
		createProgressPanel();
		
		displayPanel.add(ip, BorderLayout.NORTH);
		displayPanel.add(tablePanel, BorderLayout.CENTER);
		
		return displayPanel;
	}
	
	protected void createTablePanel(){
		tablePanel = new JPanel(new BorderLayout());
		
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		// The table has a single read-only vendor column; readRecord fills it from attribute 2,
		// and getVendorList reads both its ID value and its display value.
		cols[0] = TableColumnFactory.createInputTableColumn("Vendors", new VendorValidation(), 35, false, false, false);

		table = new EclipseTable(cols, false);
		table.setHelpID("customerSalesRebatesVendorLookupTable");
		
		tablePanel.setBorder(BorderFactory.createTitledBorder("Vendor List"));
		tablePanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		
		// This name lets setDisplayToProgressTable find the panel among displayPanel's children.
		tablePanel.setName(TABLE_NAME);
	}
	
	protected void createProgressPanel(){
		progressPanel = new JPanel(new BorderLayout());
		progressPanel.setBorder(BorderFactory.createTitledBorder("Automatic Vendor Lookup Progress"));
		
		String body = "<html><body>The automatic vendor lookup is currently running. Once the lookup has completed, a list " +
				"of rebate vendors displays. At that time, you may select the list of vendors found during the lookup " +
				"to use on the rebate report using the <b>Select These Vendors</b> option under the <b>File</b> menu.</body></html>";

		JEditorPane bodyPanel = new JEditorPane();
        bodyPanel.setBackground(getBackground());
        bodyPanel.setOpaque(false);
        bodyPanel.setContentType("text/html");
        bodyPanel.setEditable(false);
		// Makes the HTML text use the component's own font and colour rather than the editor's
		// defaults.
		bodyPanel.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		bodyPanel.setText(body);
		bodyPanel.setCaretPosition(0);
		
		JLabel progressLabel = new JLabel("Current lookup progress");
		Font font = progressLabel.getFont();
		// XOR toggles italic, so a plain label font becomes italic and an italic one becomes
		// plain.
		progressLabel.setFont(font.deriveFont(font.getStyle() ^ Font.ITALIC));

		JPanel textPanel = new JPanel(new BorderLayout());
		textPanel.add(bodyPanel, BorderLayout.CENTER);
		textPanel.add(progressLabel, BorderLayout.SOUTH);

		// The pane listens to the bar so that progressUpdated can switch panels when a run starts,
		// completes or times out.
		progressBar.addProgressListener(this);

		progressPanel.add(textPanel, BorderLayout.CENTER);
		progressPanel.add(progressBar, BorderLayout.SOUTH);
		
		progressPanel.setName(PROGRESS_NAME);
	}
	
	public boolean runReportAllowed(){
		// A run needs a chosen ID, all required fields filled and no phantom already running; a
		// running lookup shows a message and reloads the record.
		return !isIDOnly() && checkRequiredFields() && !isLookupRunning(true);
	}
	
	/**
	 * The progress bar reads the host status from attribute 1 of the lookup record, and only
	 * RUNNING counts here.
	 */
	protected boolean isLookupRunning(boolean display_message){
		//	Check the status of the lookup
		if (progressBar.getHostStatus() != EPhantomProgressBar.Status.RUNNING){
			return false;
		}
		
		if (display_message){
			String message = "The lookup is already running and cannot be started a second time.";
			EclipseOptionPane.showMessageDialog("lookup_running", this, message, getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
			// Reloading refreshes the fields from the host and starts the progress bar again for
			// this ID.
			readRecord();
		}
		
		return true;
	}
	
	public boolean hasPrintAbility(){
		return false;
	}
	
	protected EMenuItem[] addAdditionalFileMenuItems(){
		// There are three fixed items, plus Select These Vendors as a fourth only when the pane is
		// called from the driver.
		int menu_ct = called_from_driver? 4 : 3;
		
		EMenuItem[] menu = new EMenuItem[menu_ct];

		nextMenuItem = new EMenuItem(MENU_NEXT, KeyEvent.VK_I);
		nextMenuItem.addActionListener(this);
		nextMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, InputEvent.CTRL_MASK, false));
	
		saveMenuItem = new EMenuItem(MENU_SAVE, KeyEvent.VK_S);
		saveMenuItem.addActionListener(this);
		
		deleteMenuItem = new EMenuItem(MENU_DELETE, KeyEvent.VK_D);
		deleteMenuItem.addActionListener(this);

		if (called_from_driver){
			selectMenuItem = new EMenuItem(MENU_SELECT, KeyEvent.VK_T);
			selectMenuItem.addActionListener(this);
			selectMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK, false));
		}
		
		addIDOnlyComponent(nextMenuItem);
		addIDOnlyComponent(deleteMenuItem);
		addIDOnlyComponent(saveMenuItem);

		addViewOnlyComponent(deleteMenuItem);
		addViewOnlyComponent(saveMenuItem);
		addViewOnlyComponent(selectMenuItem);
		
		menu[0] = nextMenuItem;
		menu[1] = saveMenuItem;
		menu[2] = deleteMenuItem;
		
		if (called_from_driver){
			menu[3] = selectMenuItem;
			addIDOnlyComponent(selectMenuItem);
		}
		
		return menu;
	}
	
	private void setDisplayToVendorTable(){
		// Walks displayPanel's children and swaps the panel named PROGRESS_NAME for the vendor
		// table; if the table is already showing, nothing changes.
		for (int ct = 0; ct < displayPanel.getComponentCount(); ct++){
			Component comp = displayPanel.getComponent(ct);
			
			if (comp instanceof JPanel){
				String name = ((JPanel)comp).getName();
				
				if (name != null && name.equals(PROGRESS_NAME)){
					displayPanel.remove(comp);
					displayPanel.add(tablePanel, BorderLayout.CENTER);
				}
			}
		}

		repaint();
	}
	
	/**
	 * Works the other way from setDisplayToVendorTable: replaces the table panel with the progress
	 * panel and puts the pane in view-only mode so the inputs cannot change during the run.
	 */
	private void setDisplayToProgressTable(){
		for (int ct = 0; ct < displayPanel.getComponentCount(); ct++){
			Component comp = displayPanel.getComponent(ct);
			
			if (comp instanceof JPanel){
				String name = ((JPanel)comp).getName();
				
				if (name != null && name.equals(TABLE_NAME)){
					displayPanel.remove(comp);
					displayPanel.add(progressPanel, BorderLayout.CENTER);
				}
			}
		}
		
		setViewOnly(true);
		repaint();
	}

	/**
	 * Returns null unless the user picked Select These Vendors. Otherwise attribute 1 holds each
	 * row's vendor ID and attribute 2 its display value, with positions counted from 1; for
	 * example, table row 0 goes to position 1 of both attributes.
	 */
	public EDynArray getVendorList(){
		EDynArray vendors = null;
		
		if (user_selected_vendors){
			vendors = new EDynArray();

			for (int row = 0; row < table.getRowCount(); row++){
				vendors.set(1, row + 1, table.getIDValueAt(row, 0));
				vendors.set(2, row + 1, table.getDisplayValueAt(row, 0));
			}
		}
		
		return vendors;
	}
	
	protected void readRecord(){
		// The host subroutine takes the lookup ID in argument 0 and returns the record in argument
		// 1 and an error message in argument 2, which is empty on success.
		EclipseSubroutine subr = new EclipseSubroutine("SOLAR.REB.LOOKUP.GET.DATA", 3);
		String lookup_id = lookupID.getDisplayString();
		
		try{
			subr.setArg(0, lookup_id);
			subr.call();
		} catch(SessionException se) {
			LOGGER.error("Unable to call host to retrieve Rebate Vendor Lookup Data!", se);
			EclipseOptionPane.showErrorMessage("host_error",
					this, "Unable to load data from the host!");
			closeWindow(false);
		}
		
		// Record layout used in this pane: 1 run status, 2 vendors, 3 branches, 4 and 5 the start
		// and end dates with two values each, 6 last user, 7 last run date, 8 last run time.
		record = new EDynArray(subr.getArg(1));
		String error_message = subr.getArg(2);
		
		if (!error_message.isEmpty()){
			EclipseOptionPane.showErrorMessage("file_error", this, error_message);
			closeWindow(false);
		}
		
		EDynArray vendor_data = record.raise(2,1);
		
		table.setData(vendor_data);
		
		String text_branches = record.toString(3).replace('\u00fd', ',');
		branches.setValue(text_branches);
		startDate.setValue(record.toString(4, 1), record.toString(4, 2));
		endDate.setValue(record.toString(5, 1), record.toString(5, 2));
		
		String lastDate = record.toString(7);
		String lastTime = record.toString(8);
		
		// An empty date or time from the host stays empty instead of being converted.
		lastDate = lastDate.isEmpty() ? "" : ToolsDateTime.convertEclipseDate(lastDate);
		lastTime = lastTime.isEmpty() ? "" : ToolsDateTime.convertEclipseTime(lastTime);
		
		userID.setDisplayString(record.toString(6));
		runDate.setDisplayString(lastDate);
		runTime.setDisplayString(lastTime);
		
		// The bar ID becomes the lookup ID, and the progress bar uses it as the key when it reads
		// and writes the status attribute.
		progressBar.setLookupID(lookup_id);
		progressBar.start();
	}
	
	/**
	 * Returns false only when the user cancels the save prompt, or answers Yes while a required
	 * field is empty; answering No discards the edits and returns true. Without a prompt, dirty
	 * data is saved silently.
	 */
	protected boolean doSaveChanges(boolean prompt){
		if (prompt){
			if ((changed || is_new)){
				int opt = EclipseOptionPane.showSaveDialog("save_changes", this);

				if (opt == EclipseOptionPane.YES_OPTION){
					if (!checkRequiredFields()){
						return false;
					}

					saveChangesImpl();
				}

				return opt != EclipseOptionPane.CANCEL_OPTION;
			}
		} else {
			if ((changed || is_new)){
				saveChangesImpl();
			}
		}

		return true;
	}

	/**
	 * Runs on a time-out: sets the status back to 0, clears the vendor list and the last user,
	 * date and time, and saves the record while leaving the branches and dates as they were.
	 */
	protected void resetLookupHostDied(){
		EclipseOptionPane.showMessageDialog("host_routine_died", this, "The phantom routine on the host has stopped and " +
				"the vendor list\u00fehas been cleared. Restart the phantom to build the vendor list.", getTitle(), EclipseOptionPane.WARNING_MESSAGE);
		
		record.set(1, "0");
		record.set(2, "");
		record.set(6, "");
		record.set(7, "");
		record.set(8, "");
		
		saveChangesImpl();
		
		table.clearTable();
	}
	
	protected void saveChangesImpl(){
		// A new or never-loaded lookup starts a fresh record with status 0. Otherwise the loaded
		// record keeps its vendors and last-run attributes, only attributes 3 to 5 are overwritten
		// from the inputs, and the whole record is written under the lookup ID.
		if (record == null || is_new){
			record = new EDynArray();
			record.set(1, "0");
		}
		
		record.set(3, branches.getID());
		record.set(4, startDate.getID());
		record.set(5, endDate.getID());
		
		Tools.writeRecord(LOOKUP_FILE, lookupID.getDisplayString(), record);
		
		// Delete becomes usable once a new lookup has been written, unless the pane is in
		// view-only mode.
		if (is_new && !isViewOnly()){
			deleteMenuItem.setEnabled(true);
		}

		changed = false;
		is_new = false;
	}

	/**
	 * Returns true only after the record has been removed, so the caller resets the pane only in
	 * that case.
	 */
	protected boolean deleteItem(){
		int opt = EclipseOptionPane.showDeleteDialog("delete_lookup",
				this, "", null);

		if (opt == EclipseOptionPane.YES_OPTION){
			Tools.deleteRecord(LOOKUP_FILE, lookupID.getDisplayString());

			return true;
		}

		return false;
	}
	
	public void preFileMenuAction(MenuAction action){
		// Before a run begins, pending edits are saved so the phantom sees the current branches
		// and dates; if a run is already going, the edits are dropped from the dirty flag instead.
		if (action == MenuAction.BEGIN){
			if (!isLookupRunning(false)){
				doSaveChanges(false);	
			} else {
				changed = false;
			}
		}
	}
	
	public void postFileMenuAction(MenuAction action){
		if (action == MenuAction.BEGIN){
			// Sets the status to 1 and forces a save, so the next host status check reports
			// RUNNING and isLookupRunning refuses a second start.
			record.set(1, "1");
			changed = true;
			doSaveChanges(false);
		}
	}
	
	public boolean windowCloseAllowed(){
		// The window closes only when doSaveChanges(true) does not return false.
		return doSaveChanges(true);
	}
	
	protected EDynArray getParameterList(){
		EDynArray params = new EDynArray();
		// The phantom receives the lookup ID as its only parameter.
		params.set(1, lookupID.getDisplayString());

		return params;
	}

	protected String getPhantomRoutine(){
		return PHANTOM_ROUTINE;
	}
	
	protected String getReportTitle(){
		return REPORT_TITLE;
	}
	
	public void setIDOnly(boolean value) {
		super.setIDOnly(value);

		// The lookup ID and the New button are enabled only in ID-only mode, the opposite of the
		// record inputs.
		lookupID.setEnabled(value);
		new_button.setEnabled(value);

		//	If a new item is in process, prevent the delete menu item
		//	from being enabled when in something other than ID only mode.
		if (is_new){
			deleteMenuItem.setEnabled(false);
		}
	}
	
	public void progressUpdated(EPhantomProgressEvent evt) {
		EPhantomProgressEvent.ProgressType progressType = evt.getProgressType();
		
		// STARTED shows the progress panel and locks the inputs. COMPLETE unlocks them, reloads
		// the record to pick up the vendors found and shows the table. TIMED_OUT unlocks them and
		// clears the run data before showing the table.
		switch (progressType){
		case STARTED:
			setDisplayToProgressTable();
			break;
		case COMPLETE:
			setViewOnly(false);
			readRecord();
			setDisplayToVendorTable();
			break;
		case TIMED_OUT:
			setViewOnly(false);
			resetLookupHostDied();
			setDisplayToVendorTable();
			break;
		}
	}
	
	public void inputValueChanged(InputChangeEvent evt){
		// Choosing a lookup ID leaves ID-only mode and loads that record, while an edit to any
		// other input this pane listens to marks the record dirty.
		if (evt.getSource() == lookupID) {
			setIDOnly(false);
			readRecord();
			branches.requestFocus();
		} else {
			changed = true;
		}
	}

	public void actionPerformed(ActionEvent evt){
		String command = evt.getActionCommand();

		if (command.equals("New")){
			String prompt = "Enter New Lookup ID";
			String new_id = "";

			// Keeps prompting until an unused ID is entered; an empty or missing answer ends the
			// action with nothing changed.
			while (new_id.isEmpty()) {
				new_id = EclipseOptionPane.showInputDialog("new_id",
						this, prompt).toString(1);

				//	The user cancelled or otherwise failed to enter an ID
				if (new_id == null || new_id.isEmpty()) {
					return;
				}

				//	Make sure this ID doesn't already exist
				EDynArray test = Tools.readRecord(LOOKUP_FILE, new_id.toUpperCase(), 1);

				//	ID in use - have the user try again.
				if (test != null) {
					String message = "The Lookup ID \"" + new_id.toUpperCase() + 
							"\" is already in use. Please select a different ID.";

					EclipseOptionPane.showErrorMessage("bad_new_id",
							this, message);
					new_id = "";
				}
			}

			// is_new makes the next save start a fresh record, and it keeps Delete disabled until
			// that save.
			is_new = true;
			// IDs are stored upper-cased. The duplicate check above uses the upper-cased ID.
			lookupID.setValue(new_id.toUpperCase());

			setIDOnly(false);
			branches.requestFocus();

		} else if (command.equals(MENU_NEXT)){
			// Once the save prompt passes, the progress bar is terminated, the pane returns to the
			// table and to ID-only mode, and any vendor selection is forgotten.
			if (doSaveChanges(true)){
				progressBar.terminate();
				setViewOnly(false);
				setDisplayToVendorTable();
				setIDOnly(true);
				clearAllFields();
				lookupID.requestFocus();
				user_selected_vendors = false;
			}
		} else if (command.equals(MENU_SAVE)){
			doSaveChanges(false);
		} else if (command.equals(MENU_DELETE)){
			// Resets the pane the same way as Next Item, but without terminating the progress bar.
			if (deleteItem()){
				setIDOnly(true);
				clearAllFields();
				lookupID.requestFocus();
				user_selected_vendors = false;
			}
		} else if (command.equals(MENU_SELECT)){
			// Saves first; only after that is the table flagged as selected and the window closed,
			// so the driver can read it through getVendorList.
			if (doSaveChanges(true)){
				user_selected_vendors = true;
				closeWindow(false);
			}
		}
	}
	
	private InputField lookupID;
	private EButton    new_button;

	private BranchInputField branches;
	private DateInput startDate;
	private DateInput endDate;
	
	private InputField userID;
	private InputField runDate;
	private InputField runTime;

	private EclipseTable table;

	private EMenuItem nextMenuItem;
	private EMenuItem saveMenuItem;
	private EMenuItem deleteMenuItem;
	private EMenuItem selectMenuItem;

	private JPanel displayPanel;
	private JPanel tablePanel;
	private JPanel progressPanel;
	/**
	 * Created with this pane as its parent, and final, so every method works with the same bar and
	 * its lookup ID.
	 */
	private final CustomerSalesRebatesVendorLookupProgressBar progressBar = new CustomerSalesRebatesVendorLookupProgressBar(this);
	private EDynArray record;

	/**
	 * Dirty flags that doSaveChanges reads and saveChangesImpl clears.
	 */
	private boolean changed = false;
	private boolean is_new = false;
	private boolean called_from_driver;
	/**
	 * Set only by Select These Vendors, and it controls whether getVendorList returns anything.
	 */
	private boolean user_selected_vendors;

	private static final String MENU_NEXT = "Next Item";
	private static final String MENU_SAVE = "Save";
	private static final String MENU_DELETE = "Delete";
	private static final String MENU_SELECT = "Select These Vendors";

	private static final String PHANTOM_ROUTINE = "SLS.PH.REBATE.GET.VENDORS";
	private static final String REPORT_TITLE = "Automatic Vendor Rebate Lookup";
	private static final String LOOKUP_FILE = "REBATE.VN.LOOKUP";
	/**
	 * Component names that identify the two swappable centre panels.
	 */
	private static final String TABLE_NAME = "vendorLookup~vendorTable";
	private static final String PROGRESS_NAME = "vendorLookup~progressTable";
}
