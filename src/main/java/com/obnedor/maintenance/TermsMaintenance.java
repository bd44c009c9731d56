/*
 * Maintains TERMS records in a Swing pane. Choosing an ID in terms_input triggers a
 * save-or-discard check, then loadData builds a Terms record, display fills the screen from it,
 * and checkSplit may open the split dialog at once. Field edits only set the changed flag;
 * updatePeriod copies the screen back into the record before any save, period switch or close.
 * Menu commands arrive through actionPerformed and open dialogs for credit override, discount
 * table and split payments, which write their results directly into the record. The shared state
 * is the current record (null when none is loaded), the changed flag and the auth_level read in
 * shouldShowPane.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Terms;
import com.obnedor.files.UpdateHandler;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Implements both listener interfaces itself, so every button, menu item and input registered in
 * initContent reports back to this one object.
 */
public class TermsMaintenance extends ContentPane implements ActionListener,
        InputChangeListener{

	/**
	 * The ID field; a change here loads a different record rather than marking an edit.
	 */
	protected InputField terms_input;
	protected InputField desc_input;
	/**
	 * A plain InputField rather than a NumberInput, because it also accepts a P-prefixed passalong
	 * value such as "P2.50".
	 */
	protected InputField perc_disc_input;
	protected NumberInput perc_serv_input;
	protected NumberInput months_disc_input;
	protected NumberInput months_net_input;
	protected NumberInput months_serv_input;
	protected NumberInput days_disc_input;
	protected NumberInput days_net_input;
	protected NumberInput days_serv_input;
	/**
	 * Each column (discount, net, service) has three alternative "from" inputs: a code, a day of
	 * month and a specific date. inputValueChanged keeps at most one of them filled, and
	 * updatePeriod stores whichever is set.
	 */
	protected InputField from_disc_input;
	protected InputField from_net_input;
	protected InputField from_serv_input;
	protected NumberInput dom_disc_input;
	protected NumberInput dom_net_input;
	protected NumberInput dom_serv_input;
	protected DateInput date_disc_input;
	protected DateInput date_serv_input;
	protected DateInput date_net_input;
	protected NumberInput grace_disc_input;
	protected NumberInput min_net_input;
	protected NumberInput min_serv_input;
	protected EclipseCheckBox post_box;
	protected EclipseRadioButton yes_tax_button;
	protected EclipseRadioButton no_tax_button;
	protected EclipseRadioButton default_tax_button;
	/**
	 * The period inputs only show the record's period dates; initContent disables both.
	 */
	protected NumberInput period_start_input;
	protected NumberInput period_end_input;
	protected EclipseCheckBox sales_box;
	protected EclipseCheckBox purchase_box;
	/**
	 * Set only in shouldShowPane; below 2 it disables New and forces view-only after each load.
	 */
	protected int auth_level;

	/**
	 * The record being edited, or null while the screen waits for an ID.
	 */
	protected Terms terms;
	protected boolean inc_tax_ctrl_rec;
	protected JLabel new_label;
	/**
	 * True when screen fields may differ from the record; updatePeriod consumes it and resets it
	 * to false.
	 */
	protected boolean changed;

	/**
	 * Built in initContent to give exactly two decimals, so 5 shows as "5.00".
	 */
	private DecimalFormat formatter;

	/**
	 * Command names are tested before the source type, so a checkbox or radio button only sets
	 * changed unless its action command matches one of the names tested above it.
	 */
	public void actionPerformed(ActionEvent ev){
		String cmd = ev.getActionCommand();
		Object src = ev.getSource();


		if (cmd.equals("Exit")){
			closeWindow();
		}
		else if (cmd.equals("Change Period")){
			changePeriod();
		}
		else if (cmd.equals("Recall")){
			reload();
		}
		else if (cmd.equals("Delete")){
			deleteItem();
		}

		else if (cmd.equals("Save")){

			// Save keeps the record lock (releaseLock false) and skips the save dialog, so the
			// user stays on the same record.
			saveData(false, true);
		}
		else if (cmd.equals("New")){
			createNew();
		}
		else if (src instanceof EclipseCheckBox){
			changed = true;

		}
		else if (src instanceof EclipseRadioButton){
			changed = true;
		}
		else if (cmd.equals("Discount Table")){
			editDiscountTable();
		}
		else if (cmd.equals("Split Payment")){
			splitPayments();
		}
		else if (cmd.equals("Clear Split Payments")){
			clearSplitPayments();
		}
		else if (cmd.equals("Change Log")){
			viewChangeLog();
		}
		else if(cmd.equals("Credit Control")){
			editCreditControls();
		}

		else if (cmd.equals("Next Item")) {
			nextItem();
		}
	}

	/**
	 * Returns the screen to ID entry with no record loaded and makes the ID field required again.
	 */
	public void clear(){
		clearAllFields();
		setTitle("Terms Maintenance");
		terms_input.requestFocus();
		terms_input.setNullsAllowed(false);
		terms = null;
		setIDOnly(true);
	}

	/**
	 * Proceeds only when windowCloseAllowed succeeds, meaning the current record was saved or
	 * discarded and its lock released; the return value tells the caller whether the screen was
	 * reset.
	 */
	protected boolean nextItem() {
		if (windowCloseAllowed()) {
			clear();
			terms_input.setValue("");
			terms_input.requestFocus();
			terms_input.setNullsAllowed(false);
			terms_input.setEnabled(true);
			terms_input.resetIDFieldState();
			terms_input.requestFocus();
			new_label.setText("");
			setViewOnly(false);
			return true;
		}
		return false;
	}

	/**
	 * Shows eleven checkboxes. Box 0 means "use the customer's credit control" and is stored as an
	 * empty override field. Otherwise positions 1 to 10 of value 1 in CREDIT_OVRD hold boxes 1 to
	 * 10; ticking "Always COD" and "Disable", for example, sets positions 1 and 10.
	 */
	protected void editCreditControls(){
		final EclipseCheckBox[] boxes = new EclipseCheckBox[11];
		boxes[0] = new EclipseCheckBox("Credit Control",
			"Use Customer's Credit Control");
		boxes[1] = new EclipseCheckBox("Always COD", "Always COD");
		boxes[2] = new EclipseCheckBox("COD", "COD when Credit Limit Exceeded");
		boxes[3] = new EclipseCheckBox("message always",
			"Print Approval Required Message on All Shipping Tickets");
		boxes[4] = new EclipseCheckBox("message credit",
			"Print Approval Required Message when Credit Limit Exceeded");
		boxes[5] = new EclipseCheckBox("No OE", "Always No Order Entry");
		boxes[6] = new EclipseCheckBox("No OE COD",
			"No Order Entry when Credit Limit Exceeded, Unless Authorized");
		boxes[7] = new EclipseCheckBox("No OE Unless",
			"No Order Entry, regardless of Credit Limit, Unless Authorized");
		boxes[8] = new EclipseCheckBox("No Print COD",
			"No Printing of Shipping Ticket when Credit Limit Exceeded, Unless Authorized");
		boxes[9] = new EclipseCheckBox("No Print",
			"No Printing of Shipping Ticket, regardless of Credit Limit, Unless Authorized");
		boxes[10] = new EclipseCheckBox("Disable",
			"Disable Credit Control");



		EDynArray controls = terms.getEField(Terms.CREDIT_OVRD);
		if(controls.equals("")) {
			boxes[0].setSelected(true);
		}
		// Twelve rows: box 0, a separator, then boxes 1 to 10.
		JPanel panel = new JPanel(new GridLayout(12, 1));
		panel.add(boxes[0]);
		panel.add(new JSeparator(SwingConstants.HORIZONTAL));
		// While box 0 is selected the other boxes stay disabled and unticked; otherwise each one
		// reflects its stored position.
		for(int i = 1; i < 11; i++){
			panel.add(boxes[i]);
			if(boxes[0].isSelected()) {
				boxes[i].setEnabled(false);
			}
			else {
				boxes[i].setSelected(controls.toBoolean(1, i));
			}
			if(isViewOnly())
				boxes[i].setEnabled(false);
		}
		panel.setBorder(BorderFactory.createTitledBorder(""));
		boxes[0].setEnabled(! isViewOnly());
		// Toggling box 0 unticks every other box and enables them only when box 0 is off.
		boxes[0].addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				for(int i = 1; i < 11; i++){
					boxes[i].setSelected(false);
					boxes[i].setEnabled(
						(!boxes[0].isSelected()));
				}
			}
		});
		// "Disable" excludes boxes 1 to 9: ticking it unticks and locks them, and unticking it
		// unlocks them again.
		boxes[10].addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				for(int i = 1; i < 10; i++){
					if(boxes[10].isSelected()) {
						boxes[i].setSelected(false);
						boxes[i].setEnabled(false);
					}
					else {
						boxes[i].setEnabled(true);
					}
				}
			}
		});

		int ret = EclipseOptionPane.showConfirmDialog("editCreditControls",
				this, panel, "Terms Credit Control Override");
		// In view-only mode the dialog can be confirmed, but nothing is written.
		if(ret == EclipseOptionPane.OK_OPTION && !isViewOnly()){

			// The field is cleared first either way, so positions left over from an earlier
			// override never survive.
			if(boxes[0].isSelected()){
				controls.clearValue();
			}
			else{

				controls.clearValue();
				for(int i = 1; i < 11; i++){
					controls.set(1, i, boxes[i].isSelected());

				}
			}
			terms.setField(Terms.CREDIT_OVRD, Tools.trim(controls, '\u00fd', 2));
		}
	}

	/**
	 * Passes the current ID as both the start and the end of the log range, limiting the log to
	 * this one record.
	 */
	protected void viewChangeLog() {
		MaintenanceLog log = new MaintenanceLog("TERMS",
				terms_input.getID(), terms_input.getID());
		EclipseWindowController.showDialog(this, log, true);
	}

	/**
	 * Runs after each load. When the record already has split terms, the split dialog opens
	 * straight away. A non-zero result in an editable session asks whether to keep the split. No
	 * goes to clearSplitPayments, which asks again. Any other answer clears the screen, releases
	 * the lock and returns to ID entry.
	 */
	protected void checkSplit() {
		if (!terms.getField(Terms.SPLIT_TERMS).equals("")) {
			int returnCode = splitPayments();
			if(returnCode != 0 && (! isViewOnly())) {
				int ret = EclipseOptionPane.showConfirmDialog("checkSplit",
					this, "Do you wish to keep these split payments?",
					"Confirm Split", EclipseOptionPane.YES_NO_OPTION);
				if (ret == EclipseOptionPane.NO_OPTION) {
					clearSplitPayments();
				} else {
					clearFields();
					terms_input.setValue("");
					terms.releaseLock(this);
					terms = null;
					setIDOnly(true);
					terms_input.requestFocus();
					terms_input.resetIDFieldState();
				}
			}
		}
	}

	/**
	 * SPLIT_TERMS and SPLIT_PCTS are parallel lists, so both are emptied together, and only on
	 * Yes.
	 */
	protected void clearSplitPayments() {
		int ret = EclipseOptionPane.showConfirmDialog("clearSplitPayments",
			this, "Are you sure you want to clear split payments?",
			"Confirm Clear", EclipseOptionPane.YES_NO_OPTION);
		if(ret == EclipseOptionPane.YES_OPTION) {
			terms.setField(Terms.SPLIT_TERMS, "");
			terms.setField(Terms.SPLIT_PCTS, "");
		}
	}

	/**
	 * Edits the split as a two-column table of terms code and percent, built from the parallel
	 * SPLIT_TERMS and SPLIT_PCTS lists matched by position. The row count comes from pcts. Returns
	 * the dialog result; the record changes only when the user confirms valid data in an editable
	 * session.
	 */
	protected int splitPayments() {
		int ret = 0;
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createInputTableColumn("Terms Code",
			new Validation("TERMS,1", "MCU"),
			12, false, false, true, 15);
		cols[0].setHelpID("TermsSplitPayments.TermsCode");
		cols[1] = TableColumnFactory.createNumberColumn("Percent", 2, 2, true,
			10);
		cols[1].setHelpID("TermsSplitPayments.Percent");
		final EclipseTable table = new EclipseTable(cols);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		EDynArray split_terms = terms.getEField(Terms.SPLIT_TERMS);
		EDynArray pcts = terms.getEField(Terms.SPLIT_PCTS);
		EDynArray data = new EDynArray();
		int ct = pcts.dcount(1);
		for (int i = 1; i <= ct; i++) {
			data.set(i, 1, split_terms.toString(1, i));
			data.set(i, 2, pcts.toString(1, i));
		}
		table.setData(data);
		table.setEnterToTabMap();
		table.setEditable(! isViewOnly());
		table.setHelpID("splitTermsTable");
		// Each newly entered code has its own TERMS record read. If that lookup yields a non-empty
		// value, the code is refused and the cell reverts to old_id.
		table.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent ev) {
				String new_id = ev.getNewID();
				String old_id = ev.getOldID();

				EDynArray rec = Tools.readRecord("TERMS", new_id, 33);
				if (rec != null) {
					if (!Tools.trim(rec, '\u00fd', 4).equals("")) {
						EclipseOptionPane.showErrorMessage("splitPayments",
								TermsMaintenance.this, new_id
										+ " can not use split.");
						table.setValueAtAbsolute(old_id, ev.getRow(), ev
								.getColumn());
					}
				}
			}
		});
		// Repeats the dialog until the user cancels, is view-only (both return without writing),
		// or the data passes both checks below.
		while (true) {
			ret = EclipseOptionPane.showConfirmDialog("splitPayments1", this,
					panel, "Split Terms", EclipseOptionPane.OK_CANCEL_OPTION);
			if (ret != EclipseOptionPane.OK_OPTION || isViewOnly())
				return ret;
			data = table.getData();
			split_terms.clearValue();
			pcts.clearValue();
			ct = data.dcount();
			int pct = 0;
			int ctr = 1;
			// Rows missing either the code or the percent are dropped, and ctr packs the kept rows
			// together. With rows A/60, blank/20 and B/40, only A and B are stored, at positions 1
			// and 2.
			for (int i = 1; i <= ct; i++) {
				if (!data.toString(i, 1).equals("")
						&& !data.toString(i, 2).equals("")) {
					split_terms.set(1, ctr, data.toString(i, 1, 1));
					pcts.set(1, ctr, data.toString(i, 2, 1));
					pct += Tools.uniInt(data.toString(i, 2, 1));
					ctr++;
				}
			}
			// The integer total must equal 10000, while the message states the limit as 100. For
			// example, values 6000 and 4000 pass, and 6000 alone fails and re-prompts.
			if (pct != 10000) {
				EclipseOptionPane.showErrorMessage("splitPayments2", this,
						"Percentages must sum up to 100.");
			} else {
				// A record cannot split onto its own code; Tools.locate returns a position above 0
				// when the current ID appears in the list.
				if (Tools.locate(terms_input.getID(), split_terms, 1, 0) > 0) {
					EclipseOptionPane.showErrorMessage(
						"splitPayments3",
						this,
						"Current terms can not be used to define its own split "
							+ " percentages.");
				}
				else {
					break;
				}
			}
		}
		terms.setField(Terms.SPLIT_PCTS, pcts);
		terms.setField(Terms.SPLIT_TERMS, split_terms);
		changed = true;
		return ret;
	}

	/**
	 * The discount table is three parallel sub-value lists (months, days, percent) under value 1.
	 * hadTable records whether a table existed before editing, so removing it can be detected
	 * afterwards.
	 */
	protected void editDiscountTable(){
		EDynArray days = terms.getEField(Terms.DISC_TBL_DAYS);
		EDynArray months = terms.getEField(Terms.DISC_TBL_MONTHS);
		EDynArray pcts = terms.getEField(Terms.DISC_TBL_PCTS);
		EDynArray data = new EDynArray();
		boolean hadTable = terms.getBooleanField(Terms.DISC_TBL_PCTS);
		int ct = pcts.dcount(1, 1);
		for(int i = 1; i <= ct; i++){
			data.set(i, 1, months.toString(1, 1, i));
			data.set(i, 2, days.toString(1, 1, i));
			data.set(i, 3, pcts.toString(1, 1, i));
		}
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createNumberColumn("Months", 0, 0, true,
			10);
		cols[0].setHelpID("TermsDiscountTable.Months");
		cols[1] = TableColumnFactory.createNumberColumn("Days", 0, 0, true, 10);
		cols[1].setHelpID("TermsDiscountTable.Days");
		cols[2] = TableColumnFactory.createNumberColumn("Percentage", 2, 2,
			true, 15);
		cols[2].setHelpID("TermsDiscountTable.Percentage");
		EclipseTable table = new EclipseTable(cols);
		table.setEnterToTabMap();
		table.setHelpID("discountTable");
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		table.setData(data);
		table.setEditable(! isViewOnly());
		int ret = EclipseOptionPane.showConfirmDialog("editDiscountTable",
			this, panel, "Discount Table");
		if(ret == EclipseOptionPane.OK_OPTION && !isViewOnly()){
			data = table.getData();
			months.clearValue();
			days.clearValue();
			pcts.clearValue();
			ct = data.dcount();

			// get the rows into a sortable form
			List items = new ArrayList(ct);
			for (int i = 1; i <= ct; i++) {
				int mth = data.toInt(i, 1, 1);
				int day = data.toInt(i, 2, 1);
				int pct = data.toInt(i, 3, 1);
				if (pct != 0) {
					items.add(new DiscountItem(mth, day, pct));
				}
			}

			// sort and load in order
			Collections.sort(items);
			for (int i = 0; i < items.size(); i++) {
				DiscountItem item = (DiscountItem) items.get(i);
				months.append(item.getMonth());
				days.append(item.getDay());
				pcts.append(item.getPercent());
			}

			months = months.lower(2);
			days = days.lower(2);
			pcts = pcts.lower(2);

			// The record is updated and flagged as changed only when a list really differs, so
			// pressing OK without edits leaves the record clean.
			if (! months.equals(terms.getEField(Terms.DISC_TBL_MONTHS)) ||
				! days.equals(terms.getEField(Terms.DISC_TBL_DAYS)) ||
				! pcts.equals(terms.getEField(Terms.DISC_TBL_PCTS))) {
				terms.setField(Terms.DISC_TBL_MONTHS, months);
				terms.setField(Terms.DISC_TBL_DAYS, days);
				terms.setField(Terms.DISC_TBL_PCTS, pcts);
				changed = true;
			}
			// With a table present, the single-discount inputs stay locked. If the table was just
			// emptied, the percent field, which was showing the table marker, is cleared before
			// the inputs are unlocked.
			if(terms.getBooleanField(Terms.DISC_TBL_PCTS))
				setDiscountTable(true);
			else {
				if (hadTable)
					perc_disc_input.clearValue();
				setDiscountTable(false);
			}
		}
	}

	/**
	 * Saves or discards the current record first, then asks for a new ID. An empty answer returns
	 * to ID entry. Trailing blanks are removed, and an ID that already exists is refused.
	 * Otherwise a new Terms is created with a default period of 1 to 31, and changed is set so the
	 * first updatePeriod copies the screen into it.
	 */
	protected void createNew(){
		if(windowCloseAllowed()){
			clearFields();
			terms_input.setValue("");
			InputField field = new InputField("field", new Validation("",
					"MCU"), 12, false);
			field.setPreferredWidth(10);
			EDynArray ret = EclipseOptionPane.showInputDialog("createNew1",
				this, "Enter new terms ID", field);
			if(ret.toString(1, 1, 1).equals("")){
				clearFields();
				terms_input.setValue("");
				terms_input.resetIDFieldState();
				setIDOnly(true);
				return;
			}
			String id = ret.toString(1, 1, 1).stripTrailing();
			if(Tools.readRecord("TERMS", id) != null){
				EclipseOptionPane.showErrorMessage("createNew2", this,
					"Terms already exist under this name.");
				return;
			}
			terms = new Terms(id, null, true);
			terms_input.setValue(id);
			terms_input.setEnabled(false);
			new_label.setText("New Item");
			desc_input.requestFocus();
			setIDOnly(false);
			period_start_input.setValue("1");
			period_end_input.setValue("31");
			terms.startChanges();
			changed = true;
			desc_input.requestFocus();
		}
	}

	/**
	 * Prompts to save and releases the lock only when the save step agrees. The caller must not
	 * leave the record when this returns false.
	 */
	public boolean windowCloseAllowed(){
		boolean okayToClose = saveData(true, false);
		if (okayToClose && terms != null) {
			terms.releaseLock(this);
		}
		return okayToClose;
	}

	/**
	 * updatePeriod runs first so that screen edits reach the record before isChanged is tested. No
	 * record, or an unchanged one, counts as success. On the quiet path (skipPrompt) the fields
	 * are checked and saved. On the prompted path, Yes saves with the comment typed in the dialog,
	 * No succeeds without saving, and any other answer fails so that navigation or closing stops.
	 * startChanges after each update restarts change tracking from the saved state.
	 */
	protected boolean saveData(boolean releaseLock, boolean skipPrompt) {
		updatePeriod();
		if(terms == null || (! terms.isChanged())){
			if(releaseLock && terms != null)
				return true;
			return true;
		}

		boolean updateOK;
		if (skipPrompt) {
			boolean fieldsOK = checkFields();
			if (fieldsOK) {
				updateOK = terms.update(this, releaseLock, skipPrompt);
				terms.startChanges();
			}
			else {
				updateOK = false;
			}
		}
		else {
			StringBuffer updateComment = new StringBuffer();
			final int ans = EclipseOptionPane.showSaveDialog("saveDialog", this,
					terms.getFileCode(), updateComment);
			if(ans == EclipseOptionPane.YES_OPTION) {
				boolean fieldsOK = checkFields();
				if (fieldsOK) {
					updateOK = terms.update(this, releaseLock,
						updateComment.toString());
					terms.startChanges();
				}
				else {
					updateOK = false;
				}
			}
			else if (ans == EclipseOptionPane.NO_OPTION){
				updateOK = true;
			}
			else {
				updateOK = false;
			}
		}

		// After success the "New Item" label is cleared and the ID field, which createNew
		// disabled, is re-enabled.
		if (updateOK) {
			if (! new_label.getText().equals("")) {
				new_label.setText("");
			}
			terms_input.setEnabled(true);
		}
		return updateOK;
	}

	/**
	 * Unless the record uses split payments, all three "from" fields must be stored. Focus goes to
	 * the discount field and the save is refused.
	 */
	private boolean checkFields() {
		boolean result = true;
		if (terms.getField(Terms.SPLIT_TERMS).equals("")) {
			if (terms.getField(Terms.DISC_FROM).equals("")
				|| terms.getField(Terms.NET_FROM).equals("")
				|| terms.getField(Terms.SERV_FROM).equals("")) {
				from_disc_input.requestFocus();
				EclipseOptionPane.showErrorMessage("checkFields", this,
					"From information is required.");
				result = false;
			}
		}
		return result;
	}

	/**
	 * Commits the pending changes before deleting. On success the screen returns to ID entry; on
	 * failure change tracking restarts on the same record.
	 */
	protected void deleteItem(){
		terms.commitChanges();
		if (UpdateHandler.deleteRecord(this, terms, -1,
			false, new UpdateHandler.UpdateResults())) {
			clearFields();
			setIDOnly(true);
			terms_input.setValue("");
			terms_input.requestFocus();
			terms_input.resetIDFieldState();
			terms = null;
		}
		else {
			terms.startChanges();
		}
	}

	/**
	 * Rebuilds the record from the ID field without a save prompt, so unsaved edits are dropped.
	 */
	protected void reload() {
		loadData();
	}

	/**
	 * Copies screen edits into the record before terms.changePeriod runs, then redraws everything
	 * from the record.
	 */
	protected void changePeriod(){
		updatePeriod();
		terms.changePeriod(this);
		display();
	}

	/**
	 * Does nothing unless changed is set. The flag is reset before copying, so repeated calls
	 * write only once per batch of edits.
	 */
	protected void updatePeriod(){
		if(terms == null || (! changed)) {
			return;
		}
		changed = false;
		terms.setField(Terms.DESC, desc_input.getID());
		terms.setField(Terms.SELLING,
			sales_box.isSelected() ? "1" : "");
		terms.setField(Terms.PURCHASING,
			purchase_box.isSelected() ? "1" : "");
		// The tax flag is "1" for Yes, "0" for No and empty for Default, matching how display
		// reads it back.
		String tax_flag = "";
		if(yes_tax_button.isSelected())
			tax_flag = "1";
		else if(no_tax_button.isSelected())
			tax_flag = "0";
		terms.setField(Terms.INCLUDE_TAX, tax_flag);
		terms.setField(Terms.POST_MIN_CHARGE,
			post_box.isSelected() ? "1" : "");
		// The percent is written only while enabled, that is, without a discount table. A numeric
		// value goes through iconvMR with 2, the inverse of the oconvMR in display. A passalong
		// "P…" value is stored as typed.
		if (perc_disc_input.isEnabled()) {
			String id = perc_disc_input.getID();
			if ((! id.equals("")) && Tools.isNumeric(id)) {
				id = Tools.iconvMR(id, 2);
			}
			terms.setField(Terms.DISC_PERC, id);
		}
		if (months_disc_input.isEnabled()) {
			terms.setField(Terms.DISC_MONTHS, months_disc_input.getID());
		}
		if (days_disc_input.isEnabled()) {
			terms.setField(Terms.DISC_DAYS, days_disc_input.getID());
		}
		// The stored mode takes the code first, then the day of month with a leading "-", then the
		// date. Day 10 is stored as "-10", which setFromDate turns back into day 10.
		String disc_mode = "";
		if (! from_disc_input.getID().equals("")) {
			disc_mode = from_disc_input.getID();
		}
		else if (! dom_disc_input.getID().equals("")) {
			disc_mode = "-" + dom_disc_input.getID();
		}
		else if (! date_disc_input.getID().equals("")) {
			disc_mode = date_disc_input.getDisplayString();
		}
		terms.setField(Terms.DISC_FROM, disc_mode);
		terms.setField(Terms.DISC_GRACE, grace_disc_input.getID());
		terms.setField(Terms.NET_MONTHS, months_net_input.getID());
		terms.setField(Terms.NET_DAYS, days_net_input.getID());
		String net_mode = "";
		if (! from_net_input.getID().equals("")) {
			net_mode = from_net_input.getID();
		}
		else if (! dom_net_input.getID().equals("")) {
			net_mode = "-" + dom_net_input.getID();
		}
		else if (! date_net_input.getID().equals("")) {
			net_mode = date_net_input.getDisplayString();
		}
		terms.setField(Terms.NET_FROM, net_mode);
		terms.setField(Terms.NET_MIN_CHARGE, min_net_input.getID());
		terms.setField(Terms.SERV_PERC, perc_serv_input.getID());
		terms.setField(Terms.SERV_MONTHS, months_serv_input.getID());
		terms.setField(Terms.SERV_DAYS, days_serv_input.getID());
		String serv_mode = "";
		if (! from_serv_input.getID().equals("")) {
			serv_mode = from_serv_input.getID();
		}
		else if (! dom_serv_input.getID().equals("")) {
			serv_mode = "-" + dom_serv_input.getID();
		}
		else if (! date_serv_input.getID().equals("")) {
			serv_mode = date_serv_input.getDisplayString();
		}
		terms.setField(Terms.SERV_FROM, serv_mode);
		terms.setField(Terms.SERV_MIN_CHARGE, min_serv_input.getID());


	}
	/**
	 * Any source other than the ID field marks the screen changed. An ID change saves or discards
	 * the current record and then loads the new one.
	 */
	public void inputValueChanged(InputChangeEvent ev){
		Object src = ev.getSource();
		String new_id = ev.getNewID();
		String old_id = ev.getOldID();
		if(!src.equals(terms_input)) {
			changed = true;
		}
		if(src.equals(terms_input)){
			if(windowCloseAllowed())
				loadData();
		}
		else if(src.equals(perc_disc_input)){
			// Accepts a number whose absolute value is below 100, or P followed by a number below
			// 100. "5" becomes "5.00" and "p3" becomes "P3.00". "100" or "x1" shows an error and
			// restores old_id.
			String err = "";
			if (! new_id.equals("")) {
				if (Tools.isNumeric(new_id)) {
					double val = Math.abs(Tools.uniDouble(new_id));
					if(val < 0 || val >= 100) {
						err = "Discount percentage must be between 0 and 100.";
					}
				}
				else {
					if(new_id.charAt(0) == 'P' || new_id.charAt(0) == 'p'){
						if(Tools.isNumeric(new_id.substring(1))){
							if(Tools.uniDouble(new_id.substring(1)) >= 100) {
								err = "Discount percentage must be between 0 and 100.";
							}
						}
						else {
							err = "Format must be numeric or P#.# for passalong.";
						}
					}
					else {
						err = "Format must be numeric or P#.# for passalong.";
					}
				}
				if(! err.equals("")){
					EclipseOptionPane.showErrorMessage("inputValueChanged",
						this, err);
					perc_disc_input.setValue(old_id);
				}
				else {
					new_id = formatPercent(new_id);
					perc_disc_input.setValue(new_id);
				}
			}
		}
		else if (src.equals(from_disc_input)) {
			dom_disc_input.setValue("");
			date_disc_input.setValue("");
		}
		else if (src.equals(from_net_input)) {
			dom_net_input.setValue("");
			date_net_input.setValue("");
		}
		else if (src.equals(from_serv_input)) {
			dom_serv_input.setValue("");
			date_serv_input.setValue("");
		}
		else if (src.equals(dom_disc_input)) {
			from_disc_input.setValue("");
			date_disc_input.setValue("");
		}
		else if (src.equals(dom_net_input)) {
			from_net_input.setValue("");
			date_net_input.setValue("");
		}
		else if (src.equals(dom_serv_input)) {
			from_serv_input.setValue("");
			date_serv_input.setValue("");
		}
		else if (src.equals(date_disc_input)) {
			from_disc_input.setValue("");
			dom_disc_input.setValue("");
		}
		else if (src.equals(date_net_input)) {
			from_net_input.setValue("");
			dom_net_input.setValue("");
		}
		else if (src.equals(date_serv_input)) {
			from_serv_input.setValue("");
			dom_serv_input.setValue("");
		}
	}
	/**
	 * startChanges runs before display so that the tracked baseline is the loaded record.
	 * checkSplit comes last, so the split dialog appears over a fully drawn screen.
	 */
	protected void loadData(){
		terms = new Terms(terms_input.getID());
		terms.startChanges();
		setIDOnly(false);
		display();
		if(auth_level < 2){
			setViewOnly(true);
		}
		checkSplit();
	}
	/**
	 * Starts from clearFields so that values from the previous record cannot linger in inputs this
	 * record leaves blank.
	 */
	protected void display(){
		clearFields();

		sales_box.setSelected(
			terms.getBooleanField(Terms.SELLING));
		purchase_box.setSelected(
			terms.getBooleanField(Terms.PURCHASING));
		String tax = terms.getField(Terms.INCLUDE_TAX);
		if(tax.equals("1")) {
			yes_tax_button.setSelected(true);
		}
		else if(tax.equals("0")) {
			no_tax_button.setSelected(true);
		}
		else {
			default_tax_button.setSelected(true);
		}
		post_box.setSelected(
			terms.getBooleanField(Terms.POST_MIN_CHARGE));
		desc_input.setValue(terms.getField(Terms.DESC));
		// A numeric stored percent is converted with oconvMR and then formatted. A P-prefixed
		// value skips the conversion and only gains two decimals.
		String pdv = terms.getField(Terms.DISC_PERC);
		if (Tools.isNumeric(pdv)) {
			pdv = Tools.oconvMR(pdv, 2);
		}
		pdv = formatPercent(pdv);
		perc_disc_input.setValue(pdv);
		months_disc_input.setValue(terms.getField(Terms.DISC_MONTHS));
		days_disc_input.setValue(terms.getField(Terms.DISC_DAYS));
		grace_disc_input.setValue(terms.getField(Terms.DISC_GRACE));
		EDynArray from_val = terms.getEField(Terms.DISC_FROM);
		setFromDate(from_val, from_disc_input, dom_disc_input,
			date_disc_input);
		months_net_input.setValue(terms.getField(Terms.NET_MONTHS));
		days_net_input.setValue(terms.getField(Terms.NET_DAYS));
		min_net_input.setValue(terms.getField(Terms.NET_MIN_CHARGE));
		// from_val is reused: setValue replaces its content with each column's stored mode in
		// turn.
		from_val.setValue(terms.getEField(Terms.NET_FROM));
		setFromDate(from_val, from_net_input, dom_net_input,
			date_net_input);

		perc_serv_input.setValue(terms.getField(Terms.SERV_PERC));
		months_serv_input.setValue(terms.getField(Terms.SERV_MONTHS));
		days_serv_input.setValue(terms.getField(Terms.SERV_DAYS));
		min_serv_input.setValue(terms.getField(Terms.SERV_MIN_CHARGE));
		from_val.setValue(terms.getEField(Terms.SERV_FROM));
		setFromDate(from_val, from_serv_input, dom_serv_input,
			date_serv_input);

		// The period start and end come from positions 1 and 2 of getPeriodDates.
		EDynArray days = terms.getPeriodDates();
		period_start_input.setValue(days.toString(1));
		period_end_input.setValue(days.toString(2));

		setDiscountTable(terms.getBooleanField(Terms.DISC_TBL_PCTS));
		desc_input.requestFocus();
	}

	/**
	 * Decodes a stored "from" mode into one of the three inputs. 1 and 2 are month-end codes, and
	 * only the literal "0" means invoice date. A negative value is a day of month, so "-15" fills
	 * day 15. Any other numeric value is a date, and anything else is put into the date input as
	 * is.
	 */
	private void setFromDate(EDynArray from_data, InputField type_input,
		NumberInput day_input, DateInput date_input) {
		if (from_data.toInt() == 1) {
			type_input.setDisplayString("Fiscal Month End");
			type_input.setID("1");
		}
		else if (from_data.toInt() == 2) {
			type_input.setDisplayString("Calendar Month End");
			type_input.setID("2");
		}
		else if (from_data.equals("0")) {
			type_input.setDisplayString("Invoice Date");
			type_input.setID("0");
		}
		else if (from_data.toInt() < 0) {
			day_input.setValue("" + (-1 * from_data.toInt()));
		}
		else if (Tools.isNumeric(from_data.toString())) {
			date_input.setDate(from_data.toString());
		}
		else {
			date_input.setValue(from_data.toString());
		}
	}

	/**
	 * With a table, the single discount percent, months and days are locked, showing "*Multi*" or
	 * blanks. Without one, they are unlocked only outside view-only mode.
	 */
	private void setDiscountTable(boolean hasTable) {
		if(hasTable) {
			perc_disc_input.setEnabled(false);
			perc_disc_input.setDisplayString("*Multi*");
			months_disc_input.setEnabled(false);
			months_disc_input.setValue("");
			days_disc_input.setEnabled(false);
			days_disc_input.setValue("");
		}

		else if (! isViewOnly()) {
			perc_disc_input.setEnabled(true);
			months_disc_input.setEnabled(true);
			days_disc_input.setEnabled(true);

		}
	}
	/**
	 * Empty or null input gives "0.00". A leading P or p keeps an uppercase P, so "p2.5" becomes
	 * "P2.50", and "12" becomes "12.00".
	 */
	private String formatPercent(String unformated){
		if (unformated == null || unformated.length() < 1){
			return formatter.format(0.0);
		}
		if ((unformated.charAt(0) == 'P') || (unformated.charAt(0) == 'p')) {

			return "P" + formatter.format(Tools.uniDouble(
				unformated.substring(1)));
		}
		return formatter.format(Tools.uniDouble(unformated));
	}

	/**
	 * Resets every editable input and selects the Default tax button; it leaves the ID field and
	 * the current record alone.
	 */
	protected void clearFields(){
		desc_input.setValue("");
		period_start_input.setValue("");
		period_end_input.setValue("");
		sales_box.setSelected(false);
		purchase_box.setSelected(false);
		post_box.setSelected(false);
		default_tax_button.setSelected(true);
		perc_disc_input.setValue("");
		months_disc_input.setValue("");
		days_disc_input.setValue("");
		from_disc_input.setValue("");
		dom_disc_input.setValue("");
		date_disc_input.setValue("");
		grace_disc_input.setValue("");
		months_net_input.setValue("");
		days_net_input.setValue("");
		from_net_input.setValue("");
		dom_net_input.setValue("");
		date_net_input.setValue("");
		min_net_input.setValue("");
		perc_serv_input.setValue("");
		months_serv_input.setValue("");
		days_serv_input.setValue("");
		from_serv_input.setValue("");
		dom_serv_input.setValue("");
		date_serv_input.setValue("");
		min_serv_input.setValue("");
		new_label.setText("");
	}


	/**
	 * Reads the user's level for TERMS.MAINT and hides the pane at 0 or below. auth_level is set
	 * nowhere else, so checks made before this call see 0.
	 */
	public boolean shouldShowPane(ContentPane pane){
		auth_level = Authorization.getLevel("TERMS.MAINT");
		if(auth_level <= 0){
			return false;
		}
		return true;
	}

	public boolean hasExternalMenus(){
		return true;
	}

	/**
	 * Builds the File and Options menus; all but Next Item route to actionPerformed through the
	 * command names it tests.
	 */
	public Component[] getExternalMenus(){
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this, this);
		EMenuItem new_menu =
			menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this);
		if (auth_level < 2) {
			new_menu.setEnabled(false);
		}
		// Item 0 is New. Turning off input verification lets it be clicked even while the focused
		// field holds invalid input.
		menus[0].getItem(0).setVerifyInputWhenFocusTarget(false);
		menus[0].addSeparator();
		menus[0].addItem("Recall", KeyEvent.VK_R, 0, this, true, true);
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
		menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
		menus[0].addItem("Change Log", KeyEvent.VK_L, 0, this, false, true);
		menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Options", 'O', this, this);
		menus[1].addItem("Credit Control", KeyEvent.VK_C, 0, this, false, true);
		menus[1].addItem("Change Period", KeyEvent.VK_P, 0, this, true, true);
		menus[1].addItem("Discount Table", KeyEvent.VK_T, 0, this, false, true);
		menus[1].addSeparator();
		menus[1].addItem("Split Payment", KeyEvent.VK_S, 0, this, false, true);
		menus[1].addItem("Clear Split Payments", 108, 0, this, true, true);
		return menus;
	}

	public void frameOpened(EclipseFrameEvent ev){
		setIDOnly(true);
	}
	/**
	 * Creates every input, registers this pane as the listener, lays out the top, main and bottom
	 * panels, and registers the inputs that ID-only and view-only modes disable. formatter must be
	 * built here before display or inputValueChanged can call formatPercent.
	 */
	public void initContent(){
		formatter = new DecimalFormat();
		formatter.setMinimumIntegerDigits(1);
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(2);
		terms_input = new InputField("terms_input", new Validation("TERMS,1,New",
				"MCU"), 20, false);
		terms_input.setAsInitialIDField(true);
		desc_input = new InputField("desc_input", null, 25, false);
		perc_disc_input = new InputField("perc_disc_input", null, 6, false);
		((DefaultInputEditor)perc_disc_input.getEditor()).setHorizontalAlignment(
			JTextField.RIGHT);
		perc_serv_input = new NumberInput("perc_serv_input", 2, 2, true);
		// The codes 0, 1 and 2 and their labels match the codes setFromDate decodes. One
		// validation object is shared by all three "from" fields.
		EDynArray ids = new EDynArray("0\u00fd1\u00fd2");
		EDynArray disp = new EDynArray("Invoice Date\u00fdFiscal Month End\u00fdCalendar Month End");
		DataValidation from_validation = new DataValidation(ids, disp);
		months_disc_input = new NumberInput("months_disc_input");
		months_disc_input.setNegativesAllowed(true);
		months_net_input = new NumberInput("months_net_input");
		months_net_input.setNegativesAllowed(true);

		months_serv_input = new NumberInput("months_serv_input");
		months_serv_input.setNegativesAllowed(true);
		days_disc_input = new NumberInput("days_disc_input");
		days_disc_input.setNegativesAllowed(true);
		days_net_input = new NumberInput("days_net_input");
		days_net_input.setNegativesAllowed(true);
		days_serv_input = new NumberInput("days_serv_input");
		days_serv_input.setNegativesAllowed(true);
		from_disc_input = new InputField("from_disc_input", from_validation, 20, true);
		from_net_input = new InputField("from_net_input", from_validation, 20, true);
		from_serv_input = new InputField("from_serv_input", from_validation, 20, true);
		// Day-of-month inputs take whole numbers only and pass through DOMValidation, which limits
		// them to 1 to 28.
		dom_disc_input = new NumberInput("dom_disc_input", 0, 0, false,
			new DOMValidation());
		dom_net_input = new NumberInput("dom_net_input", 0, 0, false,
			new DOMValidation());
		dom_serv_input = new NumberInput("dom_serv_input", 0, 0, false,
			new DOMValidation());
		date_disc_input = new DateInput("date_disc_input", true);
		date_net_input = new DateInput("date_net_input", true);
		date_serv_input = new DateInput("date_serv_input", true);
		grace_disc_input = new NumberInput("grace_disc_input");
		grace_disc_input.setNegativesAllowed(true);
		min_net_input = new NumberInput("min_net_input", 2, 2, true);
		min_net_input.setNegativesAllowed(true);
		min_serv_input = new NumberInput("min_serv_input", 2, 2, true);
		post_box = new EclipseCheckBox("post_box", "Post Minimum Service Charge");
		yes_tax_button = new EclipseRadioButton("include_tax_yes", "Yes");
		no_tax_button = new EclipseRadioButton("include_tax_no", "No");
		default_tax_button = new EclipseRadioButton("include_tax_default", "");
		period_start_input = new NumberInput("period_start_input");
		period_end_input = new NumberInput("period_end_input");
		// Checkboxes and radio buttons go to actionPerformed, where any click only marks the
		// screen changed.
		post_box.addActionListener(this);
		period_start_input.setEnabled(false);
		period_end_input.setEnabled(false);
		sales_box = new EclipseCheckBox("sales_box", "Selling");
		sales_box.addActionListener(this);
		purchase_box = new EclipseCheckBox("purchase_box", "Purchasing");
		purchase_box.addActionListener(this);
		sales_box.setEnterToTabMap(true);
		purchase_box.setEnterToTabMap(true);
		post_box.setEnterToTabMap(true);

		desc_input.addInputChangeListener(this);
		terms_input.addInputChangeListener(this);
		perc_disc_input.addInputChangeListener(this);
		perc_serv_input.addInputChangeListener(this);
		from_disc_input.addInputChangeListener(this);
		from_net_input.addInputChangeListener(this);
		from_serv_input.addInputChangeListener(this);
		dom_disc_input.addInputChangeListener(this);
		dom_net_input.addInputChangeListener(this);
		dom_serv_input.addInputChangeListener(this);
		date_disc_input.addInputChangeListener(this);
		date_net_input.addInputChangeListener(this);
		date_serv_input.addInputChangeListener(this);
		months_disc_input.addInputChangeListener(this);
		months_net_input.addInputChangeListener(this);
		months_serv_input.addInputChangeListener(this);
		days_disc_input.addInputChangeListener(this);
		days_net_input.addInputChangeListener(this);
		days_serv_input.addInputChangeListener(this);
		min_net_input.addInputChangeListener(this);
		min_serv_input.addInputChangeListener(this);
		grace_disc_input.addInputChangeListener(this);

		yes_tax_button.addActionListener(this);
		no_tax_button.addActionListener(this);
		default_tax_button.addActionListener(this);

		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(createMainPanel(), BorderLayout.CENTER);
		JPanel p = new JPanel(new BorderLayout());
		p.add(createCheckPanel(), BorderLayout.CENTER);
		p.add(createStatusBar(), BorderLayout.SOUTH);
		add(p, BorderLayout.SOUTH);
		pack();
		setTitle("Terms Maintenance");
		addIDOnlyComponent(desc_input);
		addIDOnlyComponent(sales_box);
		addIDOnlyComponent(purchase_box);
		addIDOnlyComponent(post_box);
		addIDOnlyComponent(yes_tax_button);
		addIDOnlyComponent(no_tax_button);
		addIDOnlyComponent(default_tax_button);
		addIDOnlyComponent(perc_disc_input);
		addIDOnlyComponent(months_disc_input);
		addIDOnlyComponent(days_disc_input);
		addIDOnlyComponent(from_disc_input);
		addIDOnlyComponent(dom_disc_input);
		addIDOnlyComponent(date_disc_input);
		addIDOnlyComponent(grace_disc_input);
		addIDOnlyComponent(months_net_input);
		addIDOnlyComponent(days_net_input);
		addIDOnlyComponent(from_net_input);
		addIDOnlyComponent(dom_net_input);
		addIDOnlyComponent(date_net_input);
		addIDOnlyComponent(min_net_input);
		addIDOnlyComponent(perc_serv_input);
		addIDOnlyComponent(months_serv_input);
		addIDOnlyComponent(days_serv_input);
		addIDOnlyComponent(from_serv_input);
		addIDOnlyComponent(dom_serv_input);
		addIDOnlyComponent(date_serv_input);
		addIDOnlyComponent(min_serv_input);
		addViewOnlyComponent(desc_input);
		addViewOnlyComponent(sales_box);
		addViewOnlyComponent(purchase_box);
		addViewOnlyComponent(post_box);
		addViewOnlyComponent(yes_tax_button);
		addViewOnlyComponent(no_tax_button);
		addViewOnlyComponent(default_tax_button);
		addViewOnlyComponent(perc_disc_input);
		addViewOnlyComponent(months_disc_input);
		addViewOnlyComponent(days_disc_input);
		addViewOnlyComponent(from_disc_input);
		addViewOnlyComponent(dom_disc_input);
		addViewOnlyComponent(date_disc_input);
		addViewOnlyComponent(grace_disc_input);
		addViewOnlyComponent(months_net_input);
		addViewOnlyComponent(days_net_input);
		addViewOnlyComponent(from_net_input);
		addViewOnlyComponent(dom_net_input);
		addViewOnlyComponent(date_net_input);
		addViewOnlyComponent(min_net_input);
		addViewOnlyComponent(perc_serv_input);
		addViewOnlyComponent(months_serv_input);
		addViewOnlyComponent(days_serv_input);
		addViewOnlyComponent(from_serv_input);
		addViewOnlyComponent(dom_serv_input);
		addViewOnlyComponent(date_serv_input);
		addViewOnlyComponent(min_serv_input);
		// Overrides the focus order so that focus moves from the description to the checkboxes,
		// and from the purchasing box to the discount percent.
		setComponentAfter(desc_input, sales_box);
		setComponentAfter(purchase_box, perc_disc_input);
		setDefaultTaxLabel();
	}

	/**
	 * Reads INC.TAX.IN.DISC; a missing record counts as No. The Default button shows the resolved
	 * value, for example "Default (Yes)".
	 */
	private void setDefaultTaxLabel() {
		EDynArray val = Tools.readControlRecord("", "INC.TAX.IN.DISC", true);
		if(val == null)
			inc_tax_ctrl_rec = false;
		else
			inc_tax_ctrl_rec = val.toBoolean(1, 1);
		String default_val = (inc_tax_ctrl_rec ? "Yes" : "No");
		default_tax_button.setText("Default (" + default_val + ")");
	}

	/**
	 * Creates new_label, so it must run before anything sets that label; initContent calls it
	 * during layout.
	 */
	protected JPanel createStatusBar(){
		new_label = new JLabel();
		new_label.setForeground(Color.red);
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(new_label, 10, 1.0);
		sbar.add(getViewOnlyLabel(), 10, 1.0);
		return sbar;
	}
	protected JPanel createTopPanel(){
		EButton new_button = new EButton("new_button", "New Terms");
		new_button.setMnemonic('N');
		new_button.setActionCommand("New");
		new_button.addActionListener(this);
		new_button.setMargin(new Insets(3, 3, 2, 3));
		// Clicking New skips input verification of the focused field, so a new record can be
		// started from an invalid entry.
		new_button.setVerifyInputWhenFocusTarget(false);
		new_button.setBounds(0, 0, 0, 0);
		if(auth_level < 2){
			new_button.setEnabled(false);
		}
		terms_input.setPreferredWidth(40);
		period_start_input.setPreferredWidth(5);
		period_end_input.setPreferredWidth(5);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = new Insets(2,2, 2, 2);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridwidth = 1;
		JLabel t = new JLabel("Terms Code");
		t.setDisplayedMnemonic('T');
		t.setLabelFor(terms_input);
		panel.add(t, gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(terms_input, gc);
		gc.gridwidth = 1;
		panel.add(new JLabel("Period"), gc);
		panel.add(period_start_input, gc);
		panel.add(new JLabel("-"), gc);
		panel.add(period_end_input, gc);
		panel.add(Box.createHorizontalStrut(20), gc);
		panel.add(new JLabel("Description"), gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(desc_input, gc);
		gc.gridwidth = 1;
		panel.add(new JLabel(""), gc);
		panel.add(sales_box);
		panel.add(new JLabel(""), gc);
		panel.add(purchase_box);

		GridLayout gl = new GridLayout(2, 1);
		gl.setVgap(0);
		JPanel buttons = new JPanel(gl);
		buttons.add(new_button);
		FlowLayout flt = new FlowLayout(FlowLayout.LEFT);
		flt.setVgap(0);
		flt.setHgap(5);
		JPanel top = new JPanel(flt);
		top.add(panel);
		top.add(buttons);
		top.setBorder(BorderFactory.createTitledBorder(""));
		return top;
	}
	/**
	 * The ButtonGroup keeps the three tax buttons exclusive, so updatePeriod sees at most one of
	 * them selected.
	 */
	protected JPanel createCheckPanel(){
		JPanel service_panel = new JPanel(new GridLayout(3, 1));
		service_panel.add(post_box);
		service_panel.setBorder(BorderFactory.createTitledBorder(
			"Service Charge Options"));

		JPanel tax_panel = new JPanel(new GridLayout(3, 1));
		TitledBorder tax_border =
			new TitledBorder("Include Tax with Discount");
		tax_border.setTitleJustification(TitledBorder.LEFT);
		tax_panel.setBorder(tax_border);
		ButtonGroup tax_group = new ButtonGroup();
		tax_group.add(yes_tax_button);
		tax_group.add(no_tax_button);
		tax_group.add(default_tax_button);
		tax_panel.add(yes_tax_button);
		tax_panel.add(no_tax_button);
		tax_panel.add(default_tax_button);
		JPanel panel = new JPanel(new GridLayout(1, 2));
		panel.add(tax_panel);
		panel.add(service_panel);
		return panel;
	}
	/**
	 * Columns 1 to 3 hold the discount, net and service inputs, with row labels in column 0. Net
	 * has no percent, grace applies only to discount, and the minimum charge applies to net and
	 * service.
	 */
	protected JPanel createMainPanel(){
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.anchor = GridBagConstraints.WEST;
		perc_disc_input.setPreferredWidth(13);
		perc_serv_input.setPreferredWidth(13);

		months_net_input.setPreferredWidth(13);
		gc.gridx = 1;
		gc.gridy = 0;
		panel.add(new JLabel("Discount"), gc);
		gc.gridx = 2;
		panel.add(new JLabel("Net Due"), gc);
		gc.gridx = 3;
		panel.add(new JLabel("Service Charge"), gc);
		gc.gridy = 1;
		gc.gridx = 0;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
		panel.add(sep, gc);
		gc.gridwidth = 1;
		gc.gridy = 2;
		panel.add(new JLabel("Percent"), gc);
		gc.gridx = 1;
		gc.weightx = 1;
		panel.add(perc_disc_input, gc);

		gc.gridx = 3;
		panel.add(perc_serv_input, gc);
		gc.gridy = 3;
		gc.gridx = 0;
		panel.add(new JLabel("Months Allowed"), gc);
		gc.gridx = 1;
		panel.add(months_disc_input, gc);

		gc.gridx = 2;
		panel.add(months_net_input, gc);

		gc.gridx = 3;
		panel.add(months_serv_input, gc);

		gc.gridx = 0;
		gc.gridy = 4;
		panel.add(new JLabel("Days Allowed"), gc);
		gc.gridx = 1;
		panel.add(days_disc_input, gc);

		gc.gridx = 2;
		panel.add(days_net_input, gc);

		gc.gridx = 3;
		panel.add(days_serv_input, gc);

		gc.gridy = 5;
		gc.gridx = 0;
		panel.add(new JLabel("From INV/EOM/CME"), gc);
		gc.gridx = 1;
		panel.add(from_disc_input, gc);

		gc.gridx = 2;
		panel.add(from_net_input, gc);
		gc.gridx = 3;
		panel.add(from_serv_input, gc);

		gc.gridx = 0;
		gc.gridy = 6;
		panel.add(new JLabel("  or Day of Month"), gc);
		gc.gridx = 1;
		panel.add(dom_disc_input, gc);

		gc.gridx = 2;
		panel.add(dom_net_input, gc);
		gc.gridx = 3;
		panel.add(dom_serv_input, gc);

		gc.gridx = 0;
		gc.gridy = 7;
		panel.add(new JLabel("  or Specific Date"), gc);
		gc.gridx = 1;
		panel.add(date_disc_input, gc);

		gc.gridx = 2;
		panel.add(date_net_input, gc);
		gc.gridx = 3;
		panel.add(date_serv_input, gc);
		gc.gridx = 0;
		gc.gridy = 8;
		panel.add(new JLabel("Grace Period"), gc);
		gc.gridx = 1;
		panel.add(grace_disc_input, gc);
		gc.gridx = 0;
		gc.gridy = 9;
		panel.add(new JLabel("Minimum Charge"), gc);
		gc.gridx = 2;
		panel.add(min_net_input, gc);
		gc.gridx = 3;
		panel.add(min_serv_input, gc);

		return panel;
	}

	/**
	 * Accepts days 1 to 28. For example, 29 shows the error, fires invalid data and returns 1,
	 * while 15 is passed on to the base validation.
	 */
	protected class DOMValidation extends Validation {
		public DOMValidation() {
			super("", "");
		}
		public int validate(InputField field, Object word, boolean help,
				String validation_mode) {
			int day_of_month = Tools.uniInt(word);
			if (day_of_month < 1 || day_of_month > 28) {
				String msg = "Day of Month must be between 1 to 28 or blank (if you wish to enter "
						+ "a code or specific date).";
				EclipseOptionPane.showErrorMessage("validate", TermsMaintenance.this,
						msg);
				fireInvalidData(field);
				return 1;
			} else {
				return super.validate(field, word, help, validation_mode);
			}
		}
	}

	/**
	 * Holds one discount row for sorting. compareTo orders by month and then by day, and returns 0
	 * for equal keys or for other types; the percent is carried along but never compared.
	 */
	private class DiscountItem implements Comparable {
		private int month;
		private int day;
		private int percent;

		DiscountItem(int month, int day, int percent) {
			this.month = month;
			this.day = day;
			this.percent = percent;
		}

		public int getMonth() {
			return month;
		}

		public int getDay() {
			return day;
		}

		public int getPercent() {
			return percent;
		}

		public int compareTo(Object o) {
			if (o instanceof DiscountItem) {
				DiscountItem di = (DiscountItem) o;
				if (month > di.month)
					return 1;
				if (month < di.month)
					return -1;
				if (day > di.day)
					return 1;
				if (day < di.day)
					return -1;
			}
			return 0;
		}

	}

}
