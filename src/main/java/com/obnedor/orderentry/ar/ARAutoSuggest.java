package com.obnedor.orderentry.ar;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SubsetSum;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Used to figure out the best combinations of entries on a customer's account to automatically apply a payment to.
 */
public class ARAutoSuggest extends ContentPane implements ActionListener, Runnable {

	// the accuracy fraction used when searching for the best fit
	protected double trim_amt;
	// the amount of payment to apply
	protected double payment_amt;
	// the amount of unapplied money
	protected double unapplied_amt;
	// the amount of credit money
	protected int credit_amt;
	// the items that we can apply
	protected EDynArray debit_lines;
	// the dynamic array of the credits
	protected EDynArray credit_lines;
	// used to enable/disable using credits
	protected EclipseCheckBox credits_box;
	// used to enable/disable using discounts
	protected EclipseCheckBox discounts_box;
	// the button used to update the calculation
	protected EButton update_button;
	// the field that shows the amount of the payment
	protected NumberInput payment_field;
	// the field that shows how much of the payment is unapplied
	protected NumberInput unapplied_field;
	// the button that tells the calling window to apply the selected lines
	protected EButton apply_button;
	// the button that lets the user cancel applying
	protected EButton cancel_button;
	// used to show an advanced dialog for the auto suggest
	protected EButton advanced_button;
	// used to build the progress dialog
	protected JProgressBar progress_bar;
	// used to display the values of the selected table
	protected EclipseTable table;
	// the dynamic array data from the main table window
	protected EDynArray cr_table_data;
	// the ages of the main table lines
	protected int[] cr_table_ages;
	// which age groups to apply to
	protected boolean[] apply_age;
	// true if using unapplied amount
	protected boolean use_unapplied_amt;
	/**
	 * returned if the close procedure should apply the auto suggest lines
	 */
	public static final String APPLY_LINES = "Apply Lines";
	/**
	 * returned if the window is closed
	 */
	public static final String CANCEL = "Cancel";
	
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////// CONSTRUCTOR
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor takes a payment, a list of lines that could possibly be paid by this payment, and the aged
	 * values for those lines so that lines can be included or excluded by age.
	 * @param payment_amt the amount of the payment
	 * @param unapplied_amt the unapplied amount
	 * @param cr_table_data the table data for the lines
	 * @param line_ages the age group of each line (1 based)
	 */
	public ARAutoSuggest(double payment_amt, double unapplied_amt, EDynArray cr_table_data, EDynArray line_ages) {
		super();
		
		this.cr_table_data = cr_table_data;
		
		this.payment_amt = payment_amt;
		this.unapplied_amt = unapplied_amt;
		use_unapplied_amt = false;
		
		// One age slot is kept per table line; line_ages must have at least as many values as
		// cr_table_data, and each age must be 1 to 6 so the 0 based value indexes apply_age.
		int len = cr_table_data.dcount();
		cr_table_ages = new int[len];
		for (int j = 0; j < len; j++) {
			// offset by one to be 0 based
			cr_table_ages[j] = Tools.uniInt(line_ages.get(j + 1)) - 1;
		}
		// Six age groups, all included at first: future, current, 31-60, 61-90, 91-120 and over
		// 120, in the order the Advanced dialog reads them.
		apply_age = new boolean[] {true, true, true, true, true, true};
		
		setTitle("Cash Receipts Auto Suggest");

		setReturnValue("Cancel");
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////// CONTENT PANE FUNCTIONS
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Runs a series of tests to see if the auto suggest has enough data to actually be run.
	 * @return true if the pane has enough data to be run
	 */
	public boolean shouldShowPane(ContentPane parent) {
		// A zero payment has nothing to spread, and a negative one cannot be matched against
		// positive debit lines.
		if (payment_amt == 0) {
			EclipseOptionPane.showErrorMessage("shouldShowPane(1)", parent, "You must enter a payment first.");
			return false;
		}
		else if (payment_amt < 0) {
			EclipseOptionPane.showErrorMessage("shouldShowPane(2)", parent, "Cannot auto suggest for negative payments.");
			return false;
		}
		
		if (cr_table_data.dcount() < 1) {
			EclipseOptionPane.showErrorMessage("shouldShowPane(3)", parent, "There must be line items before anything can be suggested.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * @return true if the parent should use the check amount, false if it should use the unapplied amount
	 */
	public boolean isUsingCheckAmount() {
		return !use_unapplied_amt;
	}
	
	/**
	 * @return the line numbers of the selected lines, including the credits if they are being used
	 */
	public int[] getSelectedLines() {
		
		EDynArray table_lines = table.getAdditionalData("LINES");
		// The credits go at the front of the list so the caller gets the credit line numbers along
		// with the chosen debits.
		if (credits_box.isSelected() && ! credit_lines.equals("")) {
			table_lines.insert(1, credit_lines);
		}
		
		// Each entry is a 1 based line number into the caller's table data.
		int count = table_lines.dcount();
		int[] lines = new int[count];
		
		for (int j = 0; j < count; j++) {
			lines[j] = Tools.uniInt(table_lines.get(j + 1));
		}
		
		return lines;
	}
	
	/**
	 * @return true if the user wants the discounts applied to the invoices
	 */
	public boolean useDiscounts() {
		return discounts_box.isSelected();
	}

	/**
	 * Handles the buttons and check boxes of the pane.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		
		if (src.equals(cancel_button)) {
			setReturnValue(CANCEL);
			closeWindow();
		}
		else if (src.equals(apply_button)) {
			setReturnValue(APPLY_LINES);
			closeWindow();
		}
		else if (src.equals(update_button)) {
			findBestFit();
		}
		else if (src.equals(advanced_button)) {
			showAdvanced();
		}
		
		else if (src.equals(credits_box)) {
			// Toggling credits changes the target amount, so the old suggestion is cleared and
			// Update must be pressed again.
			clearData();
		}
		else if (src.equals(discounts_box)) {
			// Discounts change each debit's value, so the debit list is rebuilt before the old
			// suggestion is cleared.
			applyDiscounts();
		}
	}

	/**
	 * Removes discounts from values if the discounts box is checked and rebuilds the data
	 */
	protected void applyDiscounts() {
		buildArray();
		clearData();
	}

	/**
	 * Removes all the data from the temporary table
	 */
	protected void clearData() {
		double amt;
		// The target is the payment or the unapplied amount, plus the total of all credits when
		// credits are used; for example 500 paid and 120 of credits gives a target of 620.
		if (use_unapplied_amt) {
			amt = unapplied_amt;
		}
		else {
			amt = payment_amt;
		}
		if (credits_box.isSelected()) {
			amt += credit_amt;
		}
		payment_field.setValue("" + amt);
		unapplied_field.setValue(payment_field.getValue());
		// With the suggestion cleared, Apply stays off until a new search finds lines.
		table.setData(new EDynArray(), true, "LINES", new EDynArray());
		apply_button.setEnabled(false);
	}

	/**
	 * Shows an advanced window to allow the user to enter the auto suggest accuracy, the ages to include
	 * and whether to use the unapplied amount.
	 */
	protected void showAdvanced() {
		// The accuracy is held as a fraction but entered as a percentage, so 0.9 is shown as 90.
		NumberInput field = new NumberInput("numberInput", 0, 0, true, new PercentageValidation());
		field.setValue("" + (trim_amt * 100));
		field.setPreferredWidth(3);
		
		InputPanel input_panel = new InputPanel();
		input_panel.add("Enter accuracy percentage", field);
		
		EclipseCheckBox[] age_boxes = new EclipseCheckBox[6];
		age_boxes[0] = new EclipseCheckBox("future", "Future", apply_age[0]);
		age_boxes[1] = new EclipseCheckBox("current", "Current", apply_age[1]);
		age_boxes[2] = new EclipseCheckBox("31", "31 - 60", apply_age[2]);
		age_boxes[3] = new EclipseCheckBox("61", "61 - 90", apply_age[3]);
		age_boxes[4] = new EclipseCheckBox("91", "91 - 120", apply_age[4]);
		age_boxes[5] = new EclipseCheckBox("over120", "Over 120", apply_age[5]);
		
		// The boxes are added in the order a 3 by 2 grid needs for the first column to read
		// future, current, 31-60 and the second 61-90, 91-120, over 120.
		JPanel box_panel = new JPanel(new GridLayout(3, 2));
		box_panel.setBorder(BorderFactory.createTitledBorder("Include Ages"));
		box_panel.add(age_boxes[0]);
		box_panel.add(age_boxes[3]);
		box_panel.add(age_boxes[1]);
		box_panel.add(age_boxes[4]);
		box_panel.add(age_boxes[2]);
		box_panel.add(age_boxes[5]);
		
		EclipseCheckBox unapplied_box = new EclipseCheckBox("unappliedAmount", "Use Unapplied Amount", use_unapplied_amt);
		unapplied_box.setHorizontalAlignment(JLabel.CENTER);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(input_panel, BorderLayout.NORTH);
		panel.add(box_panel, BorderLayout.CENTER);
		panel.add(unapplied_box, BorderLayout.SOUTH);
		
		int ans = EclipseOptionPane.showConfirmDialog("showAdvanced", this, panel, getTitle(), EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
		// Any answer other than 3 leaves the settings untouched.
		if (ans != EclipseOptionPane.OK_OPTION) {
			return;
		}
		double old_trim_amt = trim_amt;
		// A value of 0 or blank is saved as is, but initContent resets anything outside 0 to 1 to
		// 0.9 the next time the pane opens.
		trim_amt = Tools.uniDouble(field.getID()) / 100.0;
		if (old_trim_amt != trim_amt) {
			setScreenSetting("trim_amt", "" + trim_amt);
		}
		
		for (int j = 0; j < 6; j++) {
			apply_age[j] = age_boxes[j].isSelected();
		}
		use_unapplied_amt = unapplied_box.isSelected();
		
		// Age and unapplied choices decide which debits are candidates, so the list is rebuilt and
		// the old suggestion cleared.
		buildArray();
		clearData();
	}

	/**
	 * Finds the best fit using the values in all the field of the tables.
	 */
	protected void findBestFit() {
		// clears all data from the temporary table
		table.setData(new EDynArray(), true, "LINES", new EDynArray());
		// The dialog runs run() on this pane while the progress bar shows the search.
		EclipseOptionPane.showProcessingDialog("findBestFit", this, progress_bar, getTitle(), this);
	}

	/**
	 * Searches for the set of debit lines whose values best add up to the target and fills the
	 * table with them.
	 */
	public void run() {
		try {
			// the target amount of money that must be put towards the line items
			int target_amt = (int) Tools.uniDouble(payment_field.getID());
			
			// The result holds the applied total first and the chosen line numbers after it; when
			// the first field is EXACT its second field holds the total and the lines are the
			// single invoices that match exactly.
			EDynArray lines = SubsetSum.findBestFit(debit_lines, target_amt, trim_amt, progress_bar);
			if (lines.toString(1, 1).equals("EXACT")) {
				String targ = lines.toString(1, 2);
				lines.delete(1);
				int ct = lines.dcount();

				// With one exact match the total is put back in front so the result has the same
				// shape as a normal one.
				if (ct > 1) {
					// several single invoices match exactly, let the user pick one
					EDynArray sel = new EDynArray();
					for (int i = 1; i <= ct; i++) {
						int line = Tools.uniInt(lines.get(i));
	
						sel.set(i, 1, cr_table_data.get(line, 1));
						sel.set(i, 2, ToolsDateTime.convertEclipseDate(cr_table_data.get(line, 7)));
					}
	
					sel = sel.lower(1);
					MenuTableDialog mtd = new MenuTableDialog(this, "Exact Fit Invoices", new EDynArray("Invoice ID\u00fdInvoice Date"), sel, lines.lower(1));
					mtd.showDialog();
					String id = mtd.getSelectedID();
					
					// Closing the picker without a choice leaves the table empty and Apply
					// disabled.
					if (id.equals("")) {
						return;
					}
					
					lines.clearValue();
					lines.set(1, targ);
					lines.set(2, id);
				} else {
					lines.insert(1, targ);
				}
			}
			// the target amount minus the applied amount is the unapplied amount
			unapplied_field.setValue("" + (target_amt - Tools.uniDouble(lines.get(1))));
			// After the total is removed only line numbers remain, which are also stored with the
			// table as LINES for getSelectedLines.
			lines.delete(1);
			EDynArray data = new EDynArray();
			int count = lines.dcount();
			for (int j = 1; j <= count; j++) {
				int line = Tools.uniInt(lines.get(j));
				int value = Tools.uniInt(cr_table_data.get(line , 8));
				// The same discount columns are subtracted as in buildArray, so the shown amounts
				// match the values the search used.
				if (discounts_box.isSelected()) {
					value -= Tools.uniInt(cr_table_data.get(line , 10));
					value -= Tools.uniInt(cr_table_data.get(line , 11));
				}
				data.set(j, 1, cr_table_data.get(line, 1));
				data.set(j, 2, cr_table_data.get(line, 3));
				data.set(j, 3, "" + value);
			}
			table.setData(data, true, "LINES", lines);
			// Apply is enabled only when at least one line was found.
			if (count > 0) {
				apply_button.setEnabled(true);
			}
		} 
		catch (OutOfMemoryError e) {
			String msg = "Ran out of memory while performing the A/R auto suggest.";
			LOGGER.warn(	msg, e);
			e.printStackTrace();
			EclipseOptionPane.showErrorMessage("run", this, "You do not have enouph memory for this calculation.\nPlease decrease your accuracy and then try again.");
		}
		catch (Exception e) {
			String msg = "Error encountered while performing the A/R auto suggest.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg,e, addlInfo);
		}
	}

	/**
	 * Adds all the components to the dialog.
	 */
	public void initContent() {
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(createTablePanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
		
		progress_bar = new JProgressBar();
		progress_bar.setString("Finding best fit...");
		progress_bar.setStringPainted(true);
		Dimension size = progress_bar.getPreferredSize();
		size.width = 200;
		progress_bar.setPreferredSize(size);
		
		// The check boxes from createTopPanel must exist before this, since buildArray reads the
		// discounts box.
		buildArray();
		
		trim_amt = Tools.uniDouble(getScreenSetting("trim_amt"));
		// A stored accuracy outside 0 to 1, or none at all, falls back to 90 percent.
		if (trim_amt <= 0 || trim_amt > 1) {
			trim_amt = 0.9;
		}
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////// CONTENT PANE SET UP FUNCTIONS
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * This builds the debit_lines and returns the high item index in the dynamic array.
	 */
	protected int buildArray() {
		// Credits are summed as a positive amount; for example lines of -50 and -20 give a
		// credit_amt of 70.
		credit_amt = 0;
		
		int count = cr_table_data.dcount();
		ValueNode[] values = new ValueNode[count];
		for (int j = 1; j <= count; j++) {
			// Line numbers are kept as shorts, so they are correct only up to 32767 lines.
			values[j - 1] = new ValueNode(Tools.uniInt(cr_table_data.get(j, 8)), (short)j);
		}
		//now find all the credits
		credit_lines = new EDynArray();
		for (int j = 0; j < count; j++) {
			if (values[j].value < 0) {
				credit_amt -= values[j].value;
				credit_lines.set(-1, "" + values[j].index);
			}
		}

		// loop to find only the debits in the values array and put them into the subset sum array
		debit_lines = new EDynArray();
		int index;
		int value;
		int line = 0;
		boolean use_discounts = discounts_box.isSelected();
		for (int j = 0; j < count; j++) {
			value = values[j].value;
			index = values[j].index;
			// A debit is a candidate only if it is positive, its age group is included, and when
			// the unapplied amount is used its column 12 value is not above zero.
			if (value > 0 && apply_age[cr_table_ages[j]] && !(use_unapplied_amt && Tools.uniInt(cr_table_data.get(index, 12)) > 0)) {
				if (use_discounts) {
					value -= Tools.uniInt(cr_table_data.get(index, 10));
					value -= Tools.uniInt(cr_table_data.get(index, 11));
				}
				// Candidates are numbered from 1 in the order of the table, with the line number
				// kept in the second value.
				line++;
				debit_lines.set(line, 1, "" + value);
				debit_lines.set(line, 2, "" + index);
			}
		}
		return line;
	}
	
	/**
	 * Used to create the header that shows the amount paid and the amount unapplied.
	 * @return the top panel containing the payment information 
	 */
	protected JPanel createTopPanel() {
		credits_box = new EclipseCheckBox("credits_box", "Use Credits");
		credits_box.addActionListener(this);
		discounts_box = new EclipseCheckBox("discounts_box", "Use Discounts");
		discounts_box.addActionListener(this);
		// Discounts start on, so the first list built in initContent already has them subtracted.
		discounts_box.setSelected(true);
		
		payment_field = new NumberInput("paymentField", 2, 2, true);
		payment_field.setEditable(false);
		payment_field.setValue("" + payment_amt);
		unapplied_field = new NumberInput("unapplied_field", 2, 2, true);
		unapplied_field.setEditable(false);
		// Both fields start at the payment; clearData later adds credits and switches to the
		// unapplied amount as chosen.
		unapplied_field.setValue("" + payment_amt);
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		panel.add(new JLabel("Payment Amount"), c);
		panel.add(new JLabel("Unapplied Amount"), c);
		c.gridx++;
		c.weightx = 1.0;
		panel.add(payment_field, c);
		panel.add(unapplied_field, c);
		c.gridx++;
		c.weightx = 0.0;
		panel.add(credits_box, c);
		panel.add(discounts_box, c);
		
		return panel;
	}
	
	/**
	 * Creates a table to show how much of each invoice is being applied.
	 * @return the panel containing the table of the new line values
	 */
	protected Container createTablePanel() {
		EclipseTableColumn[] columns = new EclipseTableColumn[3];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Invoice #", false, 10);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Customer P/O", false, 10);
		columns[2] = TableColumnFactory.createNumberColumn("Apply Amount", 2, 2, false, 10);
		columns[2].setIsTotaled(true);
		
		table = new EclipseTable(columns, false, true, true);
		table.setVisibleRowCount(7);
		table.setHelpID("arTable");
		
		return table.getScrollContainer();
	}
	
	/**
	 * Used to create the "Update", "Apply", "Advanced" and "Cancel" buttons.
	 * @return the panel with the buttons
	 */
	protected JPanel createButtonPanel() {
		advanced_button = new EButton("", "Advanced");
		advanced_button.addActionListener(this);
		advanced_button.setMnemonic('V');

		apply_button = new EButton("", "Apply");
		apply_button.addActionListener(this);
		apply_button.setMnemonic('A');
		apply_button.setEnabled(false);

		cancel_button = new EButton("", "Cancel");
		cancel_button.addActionListener(this);
		cancel_button.setMnemonic('C');

		update_button = new EButton("", "Update");
		update_button.addActionListener(this);
		update_button.setMnemonic('U');

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(update_button);
		panel.add(apply_button);
		panel.add(advanced_button);
		panel.add(cancel_button);
		return panel;
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////// CLASSES
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Used to validate that the accuracy entered by the user is a percentage.
	 */
	public class PercentageValidation extends Validation {

		// rejects values over 100
		public int validate(InputField field, Object word, boolean help, String validation_mode) {
			int value = Tools.uniInt(word);
			
			// Only the upper bound is checked here; other input goes to the normal validation.
			if (value > 100) {
				fireInvalidData(field);
				return 1;
			}
			return getReturn(field, word);
		}

		public boolean hasButton() {
			return false;
		}

	}
	
	/**
	 * Holds the value of a line together with its line number.
	 */
	protected static class ValueNode {
		public int value;
		public short index;
		
		public ValueNode(int value, short index) {
			this.value = value;
			this.index = index;
		}
	}
	
	private static final String CLASS_NAME = ARAutoSuggest.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
