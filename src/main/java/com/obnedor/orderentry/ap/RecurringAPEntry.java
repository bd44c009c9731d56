/*
 * Maintains recurring accounts payable records. Entering an ID loads and locks a RecurringJE and
 * fills the form, while New reserves a fresh record, and a nested schedule panel edits the posting
 * pattern. The A/P Entry option opens a ledger dialog whose saved arrays are written into the
 * record and echoed in the read-only vendor, invoice, total and branch fields. Save runs getData
 * to copy the form and schedule into the record, then saveData to check it, work out a first
 * next-post date through a host subroutine for new records, and update it. The listener callbacks
 * share ap_rec and the change, new-record, description and expired flags, and windowCloseAllowed
 * must agree before a loaded record is replaced or the window closes.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Initials;
import com.obnedor.files.RecurringJE;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.reports.SchedulePanel;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * This ContentPane is used to perform the maintenance of the Recurring A/P
 * information.
 */
public class RecurringAPEntry extends ContentPane {
	/**
	 * Built in initContent as a RecSchedulePanel; getData reads the first row of its data to fill
	 * the schedule parts of field 17.
	 */
	private SchedulePanel schedulePanel;
	private EButton new_bt;
	private InputField idField, descField, vendorField, invNumField;
	private NumberInput totalField;
	private BranchInputField branchField;
	private NumberInput expQtyField, postQtyField;
	private DateInput startDateField, endDateField, nextDateField;
	/**
	 * Built by getExternalMenus; the item labels match the command strings compared in
	 * actionPerformed.
	 */
	private EMenu[] menu;
	private JLabel status_label, view_only_label;
	private EclipseStatusBar status_bar;
	/**
	 * Null once a record is deleted or an unposted new record is abandoned; windowCloseAllowed and
	 * frameClosed test for null.
	 */
	protected RecurringJE ap_rec; // Set by inputValueChanged() or createNewRecurringAP()

	/**
	 * Raised copies of LEDGER_RECORD and field 18, handed to the ledger dialog; when it reports
	 * save, these same arrays are lowered back into the record, so edits must land in these
	 * objects.
	 */
	private EDynArray ap_led_rec, ap_ar_rec;
	/**
	 * "1" when the loaded record is expired; unExpire blanks it when the user touches the end
	 * date, expire quantity, next date or schedule, and getData writes it back to EXPIRED_FLAG.
	 */
	private String expired;
	/**
	 * isNewRecord holds from New until the first good save; changed_flag gates Save;
	 * isValidDescription is set false by a rejected description and blocks exactly one saveData
	 * call.
	 */
	private boolean isNewRecord, changed_flag, isValidDescription;

	public String getTitle() {
		return "Recurring A/P Entry";
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		menu = new EMenu[2];
		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].addItem("New", 'N', KeyEvent.VK_N, false, false);
		menu[0].addSeparator();
		menu[0].addItem("Save", 'S', 0, true, true);
		menu[0].addItem("Delete", 'D', 0, true, true);
		menu[0].addItem("Log", 'L', 0, false, true);
		menu[0].addSeparator();
		menu[0].addExitItem(this);
		menu[1] = new EMenu("Options", 'P', this, this);
		menu[1].addItem("A/P Entry", 'A', 0, false, true);
		menu[1].addItem("History", 'H', 0, false, true);
		menu[1].addItem("Clear", 'C', 0, true, true);

		return menu;
	}

	/**
	 * Blanks every form field except the ID; callers clear or set the ID themselves.
	 */
	private void clearFields() {

		descField.setValue("");
		vendorField.setValue("");
		invNumField.setValue("");
		totalField.setValue("");
		branchField.setValue("");
		expQtyField.setValue("");
		postQtyField.setValue("");
		startDateField.setValue("");
		endDateField.setValue("");
		nextDateField.setValue("");
	}

	public void frameOpened(EclipseFrameEvent evt) {

		setIDOnly(true);
		idField.requestFocus();
	}

	/**
	 * Does nothing unless windowCloseAllowed lets go of the current record, by saving, discarding
	 * or finding no changes. The new record is built with an empty ID, and whatever ID it then
	 * reports is shown in the disabled ID field.
	 */
	private void createNewRecurringAP() {
		if (windowCloseAllowed()) {
			isNewRecord = true;
			changed_flag = false;
			isValidDescription = true;

			idField.setValue("");
			clearFields();

			ap_rec = new RecurringJE("", new EDynArray(), true);

			idField.setValue(ap_rec.getID());
			idField.setEnabled(false);
			descField.requestFocus();
			status_label.setText("New Item");
			status_label.setForeground(Color.red);

			resetSchedulePanel("1");
			setIDOnly(false);
			ap_rec.startChanges();

			// Fresh ledger arrays so the A/P Entry dialog opens empty for the new record.
			ap_led_rec = new EDynArray();
			ap_ar_rec = new EDynArray();

			expired = "";
		}
	}

	/**
	 * Builds the input fields, registers this pane as their change listener, and lays them out in
	 * a header row, a left column and a right column.
	 */
	private JPanel createTopPanel() {

		idField = new InputField("idField", new Validation("S:VERF.REC.ID,,AP",
				""), 30, true);
		// An ID change lands in inputValueChanged, which loads the record.
		idField.addInputChangeListener(this);
		idField.setAsInitialIDField(true);
		idField.setVerifyOnDuplicates(true);

		descField = new InputField("descField", null, 30, true);
		descField.addInputChangeListener(this);
		// Only fields added to these lists are switched by setIDOnly and setViewOnly; vendor,
		// invoice, total, branch and posted quantity stay disabled because they are filled from
		// the ledger and the posting count.
		addIDOnlyComponent(descField);
		addViewOnlyComponent(descField);

		vendorField = new InputField("vendorField");
		vendorField.addInputChangeListener(this);
		vendorField.setEditable(false);

		invNumField = new InputField("invNumField");
		invNumField.addInputChangeListener(this);
		invNumField.setEnabled(false);

		totalField = new NumberInput("totalField", 2, 2, true);
		totalField.addInputChangeListener(this);
		totalField.setEnabled(false);

		branchField = new BranchInputField("Branch", 20, true, false, true);
		branchField.addInputChangeListener(this);
		branchField.setEnabled(false);

		expQtyField = new NumberInput("expQtyField", 0);
		expQtyField.setIntegerPlaces(3);
		expQtyField.addInputChangeListener(this);
		addIDOnlyComponent(expQtyField);
		addViewOnlyComponent(expQtyField);

		postQtyField = new NumberInput("postQtyField", 0);
		postQtyField.addInputChangeListener(this);
		postQtyField.setEnabled(false);

		startDateField = new DateInput("StartDate");
		startDateField.setPreferredWidth(8);
		startDateField.addInputChangeListener(this);
		addIDOnlyComponent(startDateField);
		addViewOnlyComponent(startDateField);
		startDateField.setIsRequired(true);

		endDateField = new DateInput("EndDate");
		endDateField.setPreferredWidth(8);
		endDateField.addInputChangeListener(this);
		addIDOnlyComponent(endDateField);
		addViewOnlyComponent(endDateField);

		nextDateField = new DateInput("nextDateField");
		nextDateField.setPreferredWidth(8);
		nextDateField.addInputChangeListener(this);
		addIDOnlyComponent(nextDateField);
		addViewOnlyComponent(nextDateField);

		new_bt = new EButton("", "New");
		new_bt.addActionListener(this);

		JPanel top = new JPanel();
		GridBagLayout gridbag1 = new GridBagLayout();
		top.setLayout(gridbag1);
		GridBagConstraints c1 = new GridBagConstraints();

		// Row 0 holds the label, the ID field (the only cell with weightx 1, so it takes spare
		// width) and the New button; row 1 is a separator spanning all three columns.
		c1.insets = new Insets(5, 5, 5, 5);
		c1.gridheight = 1;
		c1.anchor = GridBagConstraints.WEST;

		JLabel id_lbl = Tools.createLabel("Recurring ID", 'R', idField);

		JSeparator div = new JSeparator(SwingConstants.HORIZONTAL);
		// Top Panel
		c1.gridx = 0;
		c1.gridy = 0;
		c1.gridwidth = 1;
		c1.weightx = 0;
		c1.fill = GridBagConstraints.NONE;
		gridbag1.setConstraints(id_lbl, c1);
		top.add(id_lbl);

		c1.gridx = 1;
		c1.gridy = 0;
		c1.gridwidth = 1;
		c1.weightx = 1;
		c1.fill = GridBagConstraints.HORIZONTAL;
		gridbag1.setConstraints(idField, c1);
		top.add(idField);

		c1.gridx = 2;
		c1.gridy = 0;
		c1.gridwidth = 1;
		c1.weightx = 0;
		c1.fill = GridBagConstraints.NONE;
		gridbag1.setConstraints(new_bt, c1);
		top.add(new_bt);

		c1.gridx = 0;
		c1.gridy = 1;
		c1.gridwidth = 3;
		c1.weightx = 1;
		c1.fill = GridBagConstraints.HORIZONTAL;
		gridbag1.setConstraints(div, c1);
		top.add(div);

		// Top Left Panel
		InputPanel left = new InputPanel();
		left.add(new JLabel("Desc"), descField);
		left.add(new JLabel("Vendor"), vendorField);
		left.add(new JLabel("Inv #"), invNumField);
		left.add(new JLabel("Total"), totalField);
		left.add(new JLabel("Start Date"), startDateField);
		left.add(new JLabel("End Date"), endDateField);
		left.add(new JLabel("Next Date"), nextDateField);

		// Top Right Panel
		InputPanel right = new InputPanel();
		right.add(new JLabel("Branch"), branchField);
		right.add(new JLabel("Expire Qty"), expQtyField);
		right.add(new JLabel("Posted Qty"), postQtyField);

		// Main Panel
		GridBagConstraints c2 = new GridBagConstraints();
		c2.insets = new Insets(5, 5, 5, 5);
		c2.gridheight = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.weightx = .5;
		c2.weighty = 0;
		c2.anchor = GridBagConstraints.CENTER;
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		c2.gridwidth = 2;
		c2.gridx = 0;
		c2.gridy = 0;
		panel.add(top, c2);

		c2.gridwidth = 1;
		c2.gridx = 0;
		c2.gridy = 1;
		panel.add(left, c2);

		c2.gridx = 1;
		c2.gridy = 1;
		panel.add(right, c2);

		// Clear all field objects.
		clearAllFields();

		return panel;
	} // end createTopPanel();

	/**
	 * status_label shows "New Item" or "Expired"; the second slot shows the view-only label
	 * provided by the base pane.
	 */
	protected EclipseStatusBar createStatusBar() {

		status_bar = new EclipseStatusBar();
		status_label = new JLabel();
		status_bar.add("", status_label, 12, 0);

		view_only_label = getViewOnlyLabel();
		status_bar.add("", view_only_label, 7, 1);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		// Status Bar
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .16;
		c.weighty = .16;
		gridbag.setConstraints(status_bar, c);
		return status_bar;
	}// end createStatusBar()

	/**
	 * The schedule panel stays view-only until a record is loaded or created. It is built before
	 * createTopPanel runs, because resetSchedulePanel and the listeners use it.
	 */
	public void initContent() {
		schedulePanel = new RecSchedulePanel("");
		schedulePanel.setViewOnly(true);

		setMinimumSize(new Dimension(100, 300));
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(schedulePanel, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

	}

	/* If there is a problem with the posting don't allow posting */
	private boolean isOKToPost() {

		// Only new records are checked: one with no LEDGER_RECORD cannot post. Every path through
		// the prompt returns false, so the save stops either way.
		boolean ok_to_post = true;
		if( isNewRecord &&
			ap_rec.getField( RecurringJE.LEDGER_RECORD ).equals("") ){

			ok_to_post = false;

			int opt = EclipseOptionPane.showYesNoCancelDialog("ledger_record_error",
					this, "A/P information is required. Abort?");
			// On Yes the reserved ID is handed back and the lock released. Setting ap_rec to null
			// first makes windowCloseAllowed inside createNewRecurringAP return true without a
			// save prompt. No or Cancel leaves the form so A/P data can be added.
			if (opt == EclipseOptionPane.YES_OPTION){
				ap_rec.reuseID();
				ap_rec.releaseLock(this);
				ap_rec = null;
				createNewRecurringAP();
			}
		}
		return ok_to_post;
	} // end isOKToPost()

	/**
	 * Must run before saveData. Field 17 holds, by part: 1 end date, 2 expire quantity, 3 per-day
	 * list, 4 period code, 5 interval.
	 */
	protected void getData() {

		ap_rec.setField(RecurringJE.DESCRIPTION, descField.getID());
		ap_rec.setField(RecurringJE.NEXT_POST_DATE, nextDateField.getID());
		ap_rec.setField(RecurringJE.EXPIRED_FLAG, expired);
		ap_rec.setField(RecurringJE.START_DATE, startDateField.getID());
		ap_rec.setField(RecurringJE.TYPE, "AP");

		ap_rec.setField(FieldKey.getFieldKey(17, 1), endDateField.getID());
		ap_rec.setField(FieldKey.getFieldKey(17, 2), expQtyField.getID());

		EDynArray schedule = schedulePanel.getData() != null ? schedulePanel.getData().lower(1) : null;
		if(schedule != null && !schedule.get(1, 2).equals("")) {

			// A weekly schedule whose day list is empty once the (char) 252 delimiters are trimmed
			// is stored as "0"; loadData sees W with a day sum of 0 and brings it back as the
			// Daily radio.
			if(schedule.get(1, 2).equals("W") && Tools.trim(schedule.get(1, 1), (char) 252).equals("")){
				ap_rec.setField(FieldKey.getFieldKey(17, 3), "0");
			}else{
				ap_rec.setField(FieldKey.getFieldKey(17, 3), schedule.get(1, 1));
			}
			ap_rec.setField(FieldKey.getFieldKey(17, 4), schedule.get(1, 2));
			// A blank interval becomes "1" on an existing record but stays blank on a new one.
			String interval = schedule.get(1, 3).equals("") && !isNewRecord ? "1" : schedule.get(1, 3).toString();
			ap_rec.setField(FieldKey.getFieldKey(17, 5), interval);
		} else {
			// Without a period code, field 17 is blanked as a whole.
			ap_rec.setField(FieldKey.getFieldKey(17), "");
		}
	} // end of getData()

	/**
	 * Checks run in order: a pending invalid description (consumed here), no record, missing start
	 * date, then isOKToPost. rel_lock is true only when called from verifySave; Save passes false
	 * and keeps the lock.
	 */
	private boolean saveData(boolean rel_lock) {

		if (!isValidDescription) {
			isValidDescription = true;
			return false;
		}

		if (ap_rec == null || ap_rec.toString().equals(""))
			return false;

		if (startDateField.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("start_date_error", this,
					"You Must Enter a Start Date", getTitle());
			startDateField.requestFocus();
			return false;
		}

		if(!isOKToPost()){
			return false;
		}

		// Only a new record with no next post date gets one computed. Field 17 is raised so its
		// third part, the per-day list, can be indexed by the weekday number of the start date.
		if (ap_rec.getEField(RecurringJE.NEXT_POST_DATE).equals("") && isNewRecord) {
			try {
				EDynArray rdata = new EDynArray(Tools.raise(ap_rec.getField(FieldKey.getFieldKey(17))));
				Long base_date = Long.parseLong(ap_rec.getField(RecurringJE.START_DATE));
				int day_to_run = Integer.parseInt(Tools.oconv(base_date, "DW"));

				Date d = Calendar.getInstance().getTime();
				Long date = Long.parseLong(ToolsDateTime.convertDateJavaToEclipse(d));

				// If the Start Date falls on a scheduled day of the week and is not
				// in the future, back the base date up one day so it is picked up.
				if( !rdata.get(3, day_to_run).equals("") && base_date <= date) {
					base_date--;
				}

				// Because the posting program will be run daily
				// the third argument of the next post date sbr
				// is one day < current date.
				// This way, if we run it today it'll always pick up
				// records that we've entered before today or on today.
				EclipseSubroutine subr = new EclipseSubroutine("RECURRING.NEXT.POST", 6);
				// The subroutine returns the next post date in argument 0 and the updated history
				// in argument 5, and both are written back.
				subr.setArg(1, "");
				subr.setArg(2, ap_rec.getField(RecurringJE.START_DATE));
				subr.setArg(3, base_date);
				subr.setArg(4, rdata);
				subr.setArg(5, ap_rec.getField(RecurringJE.HISTORY));
				subr.call();

				ap_rec.setField(RecurringJE.NEXT_POST_DATE, subr.getArg(0));
				ap_rec.setField(RecurringJE.HISTORY, subr.getArg(5));
			} catch (SessionException e) {
				// A session failure aborts the save before update, so nothing is written.
				e.printStackTrace();
				return false;
			}
		}

		// On failure the caller keeps its flags and the record stays unsaved.
		if (!ap_rec.update(this, rel_lock))
			return false;

		ap_rec.startChanges();
		return true;
	}

	/**
	 * On success the form returns to ID-only entry with no record and a blank, view-only schedule;
	 * on failure the record stays on screen.
	 */
	private void deleteRecord() {

		ap_rec.commitChanges();
		if (ap_rec.deleteRecord(this)) {
			clearFields();
			setIDOnly(true);
			idField.setValue("");
			idField.setEnabled(true);
			idField.requestFocus();
			ap_rec = null;
			new_bt.setEnabled(true);

			resetSchedulePanel("1");
			schedulePanel.setViewOnly(true);
		}
	}

	/**
	 * Row 1 receives argument 1 and row 2 argument 2, matching the Payable ID and Inv Date columns
	 * in showHistory. A session failure is logged and an empty array is returned, so the table
	 * shows no rows.
	 */
	private EDynArray getHistoryList() {

		EDynArray historyData = new EDynArray();

		try {
			EclipseSubroutine sbr = new EclipseSubroutine("AP.RECURRING.HISTORY.LIST", 3);

			sbr.setArg(0, ap_rec.getField(RecurringJE.HISTORY));
			sbr.call();

			historyData.set(1, sbr.getArg(1));
			historyData.set(2, sbr.getArg(2));

		} catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine AP.RECURRING.HISTORY.LIST.", e);
		}

		return historyData;
	}

	protected void showHistory() {

		// Counts history entries by the (char) 253 delimiter; with fewer than one, only the
		// message is shown.
		int count = Tools.dcount(ap_rec.getField(RecurringJE.HISTORY), (char) 253);

		if (count < 1) {
			EclipseOptionPane.showErrorMessage("No history", this,
					"No history exists.");
		} else {

			EDynArray apHistory = getHistoryList();
			String strTitle = "History Selection";
			EDynArray table_headings = new EDynArray("Payable ID" + (char)253 + "Inv Date");
			MenuTableDialog table = new MenuTableDialog(this, strTitle,
					table_headings, apHistory.get(1), apHistory.get(2));

			table.setResizeWindowToFitTitle(true);
			table.showDialog();

			// A picked payable opens read-only in a modal APEntry, then showHistory runs again;
			// the loop ends only when the table closes with nothing selected, and each pass nests
			// one call deeper.
			String ap_id =table.getSelectedDisplayData().toString();
			if( !ap_id.equals("") ){
				APEntry entry = new APEntry( ap_id, false );
				entry.setViewOnly(true);

				EclipseWindowController.showDialog(this, entry, true);

				showHistory();
			}
		}
	}

	/**
	 * The schedule data holds only the interval, at position 3; periods are unselected and both
	 * schedule dates cleared. Example: interval "2" keeps 2 in the interval field with no period
	 * chosen.
	 */
	private void resetSchedulePanel(String interval) {

		EDynArray interval_only = new EDynArray();
		interval_only.set(3, interval);
		schedulePanel.setData(interval_only);
		schedulePanel.doUnselectAllPeriods();

		schedulePanel.setStartDate("");
		schedulePanel.setExpireDate("");
	}

	/**
	 * Only a record flagged "1" is affected; clearing the flag lets getData save it as not
	 * expired.
	 */
	private void unExpire() {
		if (!expired.equals("1"))
			return;

		status_label.setText("");
		expired = "";
	}

	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();

		// Leaves view-only mode before creating the record, and sets changed_flag after
		// createNewRecurringAP, which clears it, so a new record can be saved without edits.
		if (cmd.equals("New")) {

			view_only = false;
			setViewOnly(view_only);
			schedulePanel.setViewOnly(view_only);

			createNewRecurringAP();
			changed_flag = true;

		} else if (cmd.equals("Save")) {

			// Nothing is saved unless an edit, New or the ledger dialog set changed_flag.
			if (changed_flag) {
				getData();
				if (saveData(false)) {
					// Only a new record shows "New Item", so that is the only case that clears the
					// label.
					if (isNewRecord) {
						status_label.setText("");
					}
					isNewRecord = false;
					changed_flag = false;

				}
			}
		} else if (cmd.equals("Delete")) {

			int option = EclipseOptionPane.showConfirmDialog("Delete", this,
					"Continue with delete?");
			if (option == EclipseOptionPane.OK_OPTION)
				deleteRecord();

		} else if (cmd.equals("Log")) {

			// Opens the maintenance log for the RECURRING.JE file, keyed by the current ID and
			// description.
			MaintenanceLog log = new MaintenanceLog("RECURRING.JE", idField
					.getID(), descField.getDisplayString());
			EclipseWindowController.showDialog(this, log, false);

		} else if (cmd.equals("Exit")) {

			closeWindow();

		} else if (cmd.equals("A/P Entry")) {

			RecurringAPLedger ledgerPanel = new RecurringAPLedger(ap_led_rec, ap_ar_rec, ap_rec.getID(), view_only);
			// Presetting "" means only an explicit "save" from the dialog writes the ledger arrays
			// back.
			ledgerPanel.setReturnValue("");
			ledgerPanel.setHasImages(false);
			ledgerPanel.setImageIndexingAllowed(false);
			EclipseWindowController.showDialog(this, ledgerPanel, true);

			if (ledgerPanel.getReturnValue().equals("save")) {
				ap_rec.setField(RecurringJE.LEDGER_RECORD, Tools.lower(ap_led_rec, 1));
				ap_rec.setField(FieldKey.getFieldKey(18), Tools.lower(ap_ar_rec, 1));

				displayLedgerInfo();
				changed_flag = true;
			}

		} else if (cmd.equals("History")) {
			showHistory();

		} else if (cmd.equals("Clear")) {
			// Clears the expiry limits and resets the schedule to an interval of 1 with no period.
			expQtyField.setValue("");
			endDateField.setValue("");
			resetSchedulePanel("1");
		}
	}

	/**
	 * An ID change loads and locks a record; any other source marks the form changed and keeps the
	 * schedule panel and expiry state in step.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();

		if (src.equals(idField)) {

			clearFields();
			resetSchedulePanel("1");

			// The raised ledger copies are taken before the lock check, so they hold data even
			// when the record is locked elsewhere.
			ap_rec = new RecurringJE(idField.getID());

			ap_led_rec = new EDynArray(Tools.raise(ap_rec.getField(RecurringJE.LEDGER_RECORD)));
			ap_ar_rec = new EDynArray(Tools.raise(ap_rec.getField(FieldKey.getFieldKey(18))));

			// On a lock error ap_rec keeps the locked record, and windowCloseAllowed later lets it
			// go without a prompt.
			if (ap_rec.lockError()) {
				dispErrMess();
				setIDOnly(true);
			} else {
				idField.setEnabled(false);
				setIDOnly(false);
				ap_rec.startChanges();

				// Locate returns a negative position when the ledger's first branch is not among
				// the user's authorized branches; the record then opens view-only.
				int pos = Tools.locate(ap_led_rec.get(2, 1, 2), UserInformation.getField(Initials.AUTH_BRANCHES).raise(1), 1);
				if (pos < 0)
					view_only = true;

				// The flags are reset after loadData, so values it sets through the listeners are
				// not counted as edits.
				loadData();
				isNewRecord = false;
				changed_flag = false;
				isValidDescription = true;

				setViewOnly(view_only);
				schedulePanel.setViewOnly(view_only);
			}
		} else {
			changed_flag = true;

			if (src.equals(descField)) {
				try {
					isValidDescription = true;
					// A description of NEW is refused: the old value comes back and the next
					// saveData returns false once.
					if (Tools.oconv(descField.getID(), "MCU").equals("NEW")) {

						EclipseOptionPane.showErrorMessage(
										"description_err", this,
										"Not a Valid Description 'NEW'",
										getTitle());
						descField.setValue(evt.getOldID(), evt
								.getOldDisplayString(), false);
						descField.requestFocus();
						isValidDescription = false;
					}
				} catch (SessionException e) {
					e.printStackTrace();
				}

			} else if (src.equals(startDateField)) {
				// Start and end dates are forwarded so the schedule panel works with the same date
				// range.
				schedulePanel.setStartDate(evt.getNewID());

			} else if (src.equals(endDateField)) {
				schedulePanel.setExpireDate(evt.getNewID());
				unExpire();

			} else if (src.equals(expQtyField)) {
				unExpire();

			} else if (src.equals(nextDateField)) {
				unExpire();
			}
		}
	}

	/**
	 * Asks RECURRING.GET.POSTED for the count of postings in the record's history; returns 0 when
	 * the call fails.
	 */
	public int totalPostings(RecurringJE rec) {
		int temp_post = 0;

		try {
			EclipseSubroutine sbr = new EclipseSubroutine("RECURRING.GET.POSTED", 2);
			sbr.setArg(1, rec.getField(RecurringJE.HISTORY));
			sbr.call();
			temp_post = Integer.parseInt(sbr.getArg(0));
		} catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine RECURRING.GET.POSTED.", e);
		}
		return temp_post;
	}

	/**
	 * Fills the read-only fields from ap_led_rec: vendor from 5.1, invoice from 13, total from 14
	 * and branch from 2.1.2. The vendor display text comes from the TENTITY conversion, and a
	 * session failure blanks the vendor.
	 */
	private void displayLedgerInfo() {
		/* Starting at position 5 is Vendor. Replace with vendor ID */
		try {
			String vendorId = ap_led_rec.get(5, 1).toString();
			vendorField.setValue(vendorId, Tools.oconv(vendorId, "TENTITY;X;1;1"));
		} catch (SessionException ex) {
			vendorField.setValue("");
		}
		/* Get the InvoiceNumber from APLedgerRecord II, 13 */
		invNumField.setDisplayString(ap_led_rec.get(13).toString());

		/* Get the TotalAmount from APLedgerRecord II, 14 */
		totalField.setValue(ap_led_rec.get(14).toString());

		/* Get the Branch from APLedgerRecord II, 2 */
		branchField.setSelectedBranches(ap_led_rec.get(2, 1, 2));
	}

	/**
	 * Adds the posting count and the expired state; the status label is set only when the flag is
	 * "1".
	 */
	private void display() {
		displayLedgerInfo();
		postQtyField.setValue(String.valueOf(totalPostings(ap_rec)));

		expired = ap_rec.getField(RecurringJE.EXPIRED_FLAG);

		if (expired.equals("1")) {
			status_label.setText("Expired");
			status_label.setForeground(Color.red);
		}
	}

	/**
	 * Rebuilds the form and schedule from the record. A stored W with a day-list sum of 0, such as
	 * the "0" written by getData, comes back as Daily with the stored interval. Any other schedule
	 * is rebuilt as row 1 from parts 3 to 5 and raised into the shape the panel takes.
	 */
	protected void loadData() {

		idField.setValue(ap_rec.getID());
		descField.setValue(ap_rec.getField(RecurringJE.DESCRIPTION));
		startDateField.setDate(ap_rec.getField(RecurringJE.START_DATE).toString());
		endDateField.setDate(ap_rec.getField(FieldKey.getFieldKey(17, 1)).toString());
		nextDateField.setDate(ap_rec.getField(RecurringJE.NEXT_POST_DATE).toString());
		expQtyField.setValue(ap_rec.getField(FieldKey.getFieldKey(17, 2)).toString());

		if (!ap_rec.getField(FieldKey.getFieldKey(17)).equals("")) {
			if(ap_rec.getField(FieldKey.getFieldKey(17, 4)).equals("W")
					&& Tools.sum(new EDynArray((ap_rec.getField(FieldKey.getFieldKey(17, 3))))) == 0) {
				resetSchedulePanel(ap_rec.getField(FieldKey.getFieldKey(17, 5)));
				schedulePanel.getTimeLy()[1].setSelected(true);
			} else {
				EDynArray schedule = new EDynArray();
				schedule.set(1, 1, ap_rec.getField(FieldKey.getFieldKey(17, 3)));
				schedule.set(1, 2, ap_rec.getField(FieldKey.getFieldKey(17, 4)));
				schedule.set(1, 3, ap_rec.getField(FieldKey.getFieldKey(17, 5)));
				schedulePanel.setData( schedule.raise(1,1) );

				schedulePanel.setStartDate(startDateField.getID());
				schedulePanel.setExpireDate(endDateField.getID());
				// With more than one weekday checked, RecSchedulePanel forces the interval to 1,
				// so the field is locked.
				if(ap_rec.getField(FieldKey.getFieldKey(17, 4)).equals("W") && schedulePanel.getDaysSelected() > 1)
					schedulePanel.getIntervalField().setEnabled(false);
			}
		} else {
			resetSchedulePanel("1");
		}
		display();
	} // end loadData()

	/* Show a warning message if an error occured while trying to get a lock */
	public void dispErrMess() {
		EclipseOptionPane.showErrorMessage("Record is Being Edited", this,
				"This record is being editied by another user.");
	}

	/*
	 * Check to see if there are changes that need to be saved. If so, ask the
	 * user if the changes should be saved or not.
	 */
	private boolean verifySave() {
		int ans;

		boolean save_successful = false;

		if (!ap_rec.isChanged() && !changed_flag) {
			ap_rec.releaseLock(this);
			save_successful = true;
		} else {
			ans = EclipseOptionPane.showSaveDialog("", this);
			switch (ans) {
			case EclipseOptionPane.NO_OPTION:
				getData();
				if (ap_rec.isNewItem())
					ap_rec.reuseID();
				ap_rec.releaseLock(this);
				save_successful = true;
				break;
			case EclipseOptionPane.YES_OPTION:
				getData();
				save_successful = saveData(true);
				break;
			}
		}

		return save_successful;
	}

	/**
	 * No record, or one locked by another user, is let go without a prompt; otherwise verifySave
	 * decides. createNewRecurringAP also calls this before replacing the record.
	 */
	public boolean windowCloseAllowed() {
		boolean close_window = false;
		if (ap_rec == null || ap_rec.equals("") || ap_rec.lockError())
			close_window = true;
		else
			close_window = verifySave();

		return close_window;
	}

	public void frameClosed(EclipseFrameEvent evt) {

		// Releases the session ID of any record still held when the frame closes.
		if( ap_rec != null )
			ap_rec.releaseSessionID();
	}

	private static final Logger LOGGER = Logger.getLogger(RecurringJE.class);

	/**
	 * Schedule panel that hides two of the period options and keeps the
	 * Daily radio button selected while a day of the week is checked off.
	 */
	private class RecSchedulePanel extends SchedulePanel {

		public RecSchedulePanel( String title ){

			super( title );

			super.getTimeLy()[5].setVisible(false);
			super.getTimeLy()[6].setVisible(false);
		}

		/**
		 * Does nothing in view-only mode, not even the base handling. Any other event ends by
		 * clearing the expired state and marking the form changed.
		 */
		public void actionPerformed(ActionEvent evt) {
			if (!RecurringAPEntry.this.isViewOnly()) {

				// Update Daily so it cannot be clicked if another radio is selected.
				if (evt.getSource() instanceof JRadioButton) {

					// Dates are pushed before the base panel handles the radio button, so it works
					// with the current range.
					super.setStartDate(startDateField.getID());
					super.setExpireDate(endDateField.getID());

					// Clicking Daily (index 1) with no weekday checked resets the schedule while
					// keeping the interval; with days checked, nothing else is done.
					if (evt.getSource().equals(super.getTimeLy()[1])) {
						if (super.getDaysSelected() == 0) {
							resetSchedulePanel(super.getIntervalField().getID());
							super.getTimeLy()[1].setSelected(true);
						}
					} else {
						super.actionPerformed(evt);
					}

				// Process day of the week check boxes.
				}else if (evt.getSource() instanceof JCheckBox) {
					// Unchecking the last day resets the schedule while keeping the interval;
					// either way Daily stays selected while a day box is used.
					if(super.getDaysSelected() == 0){
						resetSchedulePanel(super.getIntervalField().getID());
					}else{
						setIntervalFieldEnabled();
						super.setStartDate(startDateField.getID());
						super.setExpireDate(endDateField.getID());
					}

					super.getTimeLy()[1].setSelected(true);
				}
				unExpire();
				changed_flag = true;
			}
		}

		/**
		 * The base handling is skipped only while Daily is selected with no day checked. The form
		 * counts as changed only when some period radio is selected.
		 */
		public void inputValueChanged(InputChangeEvent evt){

			if (!super.getTimeLy()[1].isSelected() || super.getDaysSelected() != 0) {
				super.inputValueChanged(evt);
			}

			for(JRadioButton rad : super.getTimeLy()){
				if(rad.isSelected()){
					changed_flag = true;
					break;
				}
			}
		}

		/**
		 * Example: with Monday and Wednesday checked, getDaysSelected is 2, so the interval is set
		 * to "1", which is the case where loadData locks the field.
		 */
		public void setIntervalFieldEnabled(){

			super.setIntervalFieldEnabled();
			if(super.getDaysSelected() > 1){
				super.getIntervalField().setValue("1");
			}
		}
	}
}
