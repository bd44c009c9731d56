/*
 * Lets the user pick which purchase-order lines to pay so that their amounts come as close as
 * possible to a payment or unapplied amount. The caller builds the pane with the amounts and the
 * line data, and the pane refuses to open for a zero or negative payment. Update clears the result
 * table and shows a processing dialog that runs run(), which filters the lines by the option
 * boxes, hands them to SubsetSum and fills the table. Changing any option calls clearData, which
 * empties the table and disables Apply, so Apply only ever acts on the latest result, which
 * getSelectedLines then returns.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SubsetSum;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;

public class APAutoSuggest extends ContentPane implements Runnable,
		InputChangeListener, TableInputChangeListener, TableRowListener {
	/**
	 * Payment passed in by the caller; it is the default target unless the Unapplied box is
	 * ticked.
	 */
	protected double payment_amt;
	protected double unapplied_amt;
	/**
	 * Line data read by field: 2 is the PO id, 3 the receive date, 6 the amount, 7 the terms, 8 a
	 * flag tested when Unapplied is ticked, and 14 an age from 1 to 6.
	 */
	protected EDynArray po_data;

	protected EButton update_button;
	protected NumberInput payment_field;
	protected NumberInput unapplied_field;
	protected NumberInput accuracy_field;
	protected EButton apply_button;
	protected EButton cancel_button;
	protected JTabbedPane tabbed_pane; // tabbed pane
	protected JProgressBar progress_bar;

	protected EclipseTable table;
	protected EclipseTable terms_table;

	protected EclipseCheckBox unapplied_box;
	protected EclipseCheckBox credits_box;
	protected EclipseCheckBox directs_box;
	/**
	 * Six age filters, all ticked at first; clearing any of them makes run() check field 14 of
	 * each line.
	 */
	protected EclipseCheckBox age_boxes[];

	public static final String APPLY_LINES = "Apply Lines";
	public static final String CANCEL = "Cancel";

	/**
	 * Constructor
	 * 
	 * @param payment_amt
	 */
	public APAutoSuggest(double payment_amt, double unapplied_amt,
			EDynArray po_data) {
		this.payment_amt = payment_amt;
		this.unapplied_amt = unapplied_amt;
		this.po_data = po_data;
		setTitle("A/P Auto Suggest");
		setReturnValue(CANCEL);
	}

	/** @see com.obnedor.ContentPane.shouldShowPane */
	public boolean shouldShowPane(ContentPane parent) {
		// Zero and negative payments are rejected here, so the pane opens only with a positive
		// target.
		if (payment_amt == 0) {
			EclipseOptionPane.showErrorMessage("shouldShowPane(1)", parent,
					"You must enter a payment first.");
			return false;
		} else if (payment_amt < 0) {
			EclipseOptionPane.showErrorMessage("shouldShowPane(2)", parent,
					"Cannot auto suggest for negative payments.");
			return false;
		} else
			return true;
	}

	public boolean isUsingPaymentAmount() {
		// When true, the lines were fitted against the payment rather than against the unapplied
		// amount.
		return !unapplied_box.isSelected();
	}

	public EDynArray getSelectedLines() {
		// Holds the po_data line numbers behind the result rows, credit lines included when
		// credits were used; it is empty until Update succeeds.
		return table.getAdditionalData("LINES");
	}

	// @see com.obnedor.table.TableRowListener#tableRowChanged
	public void tableRowChanged(TableRowEvent evt) {
		clearData();
	}

	// @see com.obnedor.table.TableInputChangeListener#inputValueChanged
	public void inputValueChanged(TableInputChangeEvent evt) {
		clearData();
	}

	/** @see com.obnedor.inputs.InputChangeListener.inputValueChanged */
	public void inputValueChanged(InputChangeEvent evt) {
		// Only accuracy changes are handled; it is stored as a screen setting so initComponents
		// restores it the next time the pane opens.
		if (evt.getSource().equals(accuracy_field)) {
			setScreenSetting("accuracy", accuracy_field.getID());
			clearData();
		}
	}

	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		if (src.equals(cancel_button)) {
			setReturnValue(CANCEL);
			closeWindow();
		} else if (src.equals(apply_button)) {
			setReturnValue(APPLY_LINES);
			closeWindow();
		} else if (src.equals(update_button)) {
			findBestFit();
		}
	}

	// This method will clear out the table and set the table and number field
	// based on inputs.
	protected void clearData() {
		// Resets both amount fields to the current target and drops any earlier result, so a stale
		// fit can never be applied.
		double amt;
		if (unapplied_box.isSelected()) {
			amt = unapplied_amt;
		} else {
			amt = payment_amt;
		}
		payment_field.setValue("" + amt);
		unapplied_field.setValue(payment_field.getValue());
		table.setData(new EDynArray(), true, "LINES", new EDynArray());

		apply_button.setEnabled(false);
	}

	protected void findBestFit() {
		// Clears old rows and brings the Suggest tab forward before the processing dialog, which
		// is given this pane as the task to run.
		table.setData(new EDynArray(), true, "LINES", new EDynArray());
		tabbed_pane.setSelectedIndex(0);
		EclipseOptionPane.showProcessingDialog("findBestFit", this,
				progress_bar, getTitle(), this);
	}

	public void run() {
		try {
			// Target comes from the payment field, which clearData sets to either the payment or
			// the unapplied amount.
			int target_amt = (int) Tools.uniDouble(payment_field.getID());
			// Accuracy is a percent turned into a fraction, so 90 gives 0.9 for SubsetSum.
			double trim_amt = Tools.uniDouble(accuracy_field.getID()) / 100;
			int credit_amt = 0;

			EDynArray amounts = new EDynArray();
			EDynArray credits = new EDynArray();
			EDynArray credit_lines = new EDynArray();
			EDynArray terms_data = terms_table.getData();

			boolean filter_terms = terms_data.dcount() > 0;
			boolean use_credits = credits_box.isSelected();
			boolean use_directs = directs_box.isSelected();
			boolean use_unapplied = unapplied_box.isSelected();
			boolean check_ages = false;

			int cr_ct = 0;
			int ct = po_data.dcount();
			int line = 0;

			// Only when some age box is cleared does the age of each line need to be checked.
			for (int j = 0; j < 6; j++) {
				if (age_boxes[j].isSelected() == false) {
					check_ages = true;
					break;
				}
			}

			// Only the first value of each entered term is kept, so Tools.locate compares plain
			// term codes.
			for (int j = 1; j <= terms_data.dcount(); j++) {
				terms_data.set(j, terms_data.get(j, 1, 1)); // strip multiple
															// values.
			}

			for (int j = 1; j <= ct; j++) {
				int value = Tools.uniInt(po_data.get(j, 6));

				// Negative amounts are credits: they never enter the fit, but when Credits is
				// ticked they are summed and kept aside with their line numbers.
				if (value < 0) {
					if (use_credits) {
						credit_amt += value;
						cr_ct++;
						credits.set(cr_ct, 1, po_data.get(j, 2));
						credits.set(cr_ct, 2, po_data.get(j, 6));
						credit_lines.set(cr_ct, "" + j);
					}
				} else if (use_directs
						|| !po_data.get(j, 2).toString().endsWith(".DIR")) {
					if (!use_unapplied
							|| !Tools.uniBoolean(po_data.get(j, 8))) {
						if (check_ages) {
							int age = Tools.uniInt(po_data.get(j, 14));
							// Age 1 maps to age_boxes[0], so an age of 3 is kept only while the 31
							// - 60 box is ticked.
							if (age_boxes[age - 1].isSelected() == false) {
								continue;
							}
						}
						EDynArray terms = po_data.get(j, 7);
						// Lines with no terms, or terms that are not in the exclude list, become
						// candidates holding the amount and the po_data line number.
						if ((filter_terms == false) || terms.equals("")) {
							line++;
							amounts.set(line, 1, "" + value);
							amounts.set(line, 2, "" + j);
						} else {
							int pos = Tools.locate(terms, terms_data, 1);
							if (pos <= 0) {
								line++;
								amounts.set(line, 1, "" + value);
								amounts.set(line, 2, "" + j);
							}
						}
					}
				}
			}

			if (use_credits) {
				// credit_amt is negative, so the target rises: a 1000 payment with -200 in credits
				// needs 1200 of debit lines, which nets to 1000 once the credits apply.
				target_amt -= credit_amt;
			}

			EDynArray lines = SubsetSum.findBestFit(amounts, target_amt,
					trim_amt, progress_bar);

			// The first entry of the SubsetSum result holds the total reached, or an EXACT marker
			// with that total in its second value; the entries after it are line numbers.
			if (lines.toString(1, 1).equals("EXACT")) {
				String targ = lines.toString(1, 2);
				lines.delete(1);
				int ect = lines.dcount();
				// With more than one exact candidate, the user picks one PO from a menu keyed by
				// line number; picking nothing returns and leaves the table empty and Apply
				// disabled.
				if (ect > 1) {
					EDynArray sel = new EDynArray();
					for (int i = 1; i <= ect; i++) {
						int ln = Tools.uniInt(lines.get(i));
						sel.set(i, 1, po_data.get(ln, 2));
						sel.set(i, 2, ToolsDateTime.convertEclipseDate(po_data
								.get(ln, 3)));
					}

					// Now display a menu window and let the user choose which
					// lines to apply.
					sel = sel.lower(1);
					MenuTableDialog mtd = new MenuTableDialog(this,
							"Exact Fit PO's", new EDynArray(
									"Purchase Order ID\u00fdReceive Date"), sel, lines
									.lower(1));
					mtd.showDialog();
					String id = mtd.getSelectedID();

					if (id.equals("")) {
						return;
					}

					// Rebuilds the result in the usual shape, the total first and then the chosen
					// line.
					lines.clearValue();
					lines.set(1, targ);
					lines.set(2, id);
				} else {
					// Puts the total back in front so both branches leave the same layout.
					lines.insert(1, targ);
				}
			}

			// What is left unapplied is the target minus the total reached, for example 1200 -
			// 1150 = 50.
			unapplied_field.setValue(""
					+ (target_amt - Tools.uniDouble(lines.get(1))));
			lines.delete(1);

			EDynArray data = new EDynArray();
			int count = lines.dcount();
			for (int j = 1; j <= count; j++) {
				int ln = Tools.uniInt(lines.get(j));
				data.set(j, 1, po_data.get(ln, 2));
				data.set(j, 2, po_data.get(ln, 6));
			}

			// Credit rows and their line numbers are added to the table and the LINES data
			// whatever the fit chose.
			if (credits.dcount() > 0) {
				data.set(-1, credits);
				lines.set(-1, credit_lines);
			}
			table.setData(data, true, "LINES", lines);
			// Apply is enabled only when at least one debit line was chosen.
			if (count > 0) {
				apply_button.setEnabled(true);
			}
		} catch (OutOfMemoryError e) {
            	LOGGER.warn("Ran out of memory when calculating the A/P auto suggest.", e);
			EclipseOptionPane.showErrorMessage("run", this,
					"You do not have enough memory for this calculation.\n"
							+ "Please decrease your accuracy and then try again.");
		} catch (Exception e) {
            	String msg = "Error encountered while calculating the A/P auto suggest.";
            	String addlInfo = ErrorLogDialog.showDialog(this, msg, APAutoSuggest.CLASS_NAME, e);
            	LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * @see com.obnedor.ContentPane#initContent
	 */
	public void initContent() {
		// Components must exist first, because the panels built next place the fields, boxes and
		// buttons.
		initComponents();
		tabbed_pane = createTabbedPanel();
		setLayout(new BorderLayout());
		add(tabbed_pane, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);

		// The bar is only handed to the processing dialog and SubsetSum during Update, so its
		// width is fixed here.
		progress_bar = new JProgressBar();
		progress_bar.setString("Finding best fit...");
		progress_bar.setStringPainted(true);
		Dimension size = progress_bar.getPreferredSize();
		size.width = 200;
		progress_bar.setPreferredSize(size);
	}

	/**
	 * Setup the components for the panel.
	 */
	public void initComponents() {
		cancel_button = new EButton(CANCEL, CANCEL, 'C', this);
		update_button = new EButton("Update", "Update", 'U', this);
		apply_button = new EButton("Apply", "Apply", 'A', this);
		apply_button.setEnabled(false);

		payment_field = new NumberInput("Payment", 2, 2, true);
		payment_field.setEditable(false);
		payment_field.setValue("" + payment_amt);

		unapplied_field = new NumberInput("Unapplied", 2, 2, true);
		unapplied_field.setEditable(false);
		// Both fields start at the payment; clearData later switches them to the unapplied amount
		// if that box is ticked.
		unapplied_field.setValue("" + payment_amt);

		accuracy_field = new NumberInput("Accuracy", 0, 0, true,
				new PercentageValidation());
		accuracy_field.setID(getScreenSetting("accuracy"));
		accuracy_field.addInputChangeListener(this);
		accuracy_field.setPreferredWidth(3);

		// One shared action clears results whenever any option box changes.
		Action clear_action = new ClearTable();
		unapplied_box = new EclipseCheckBox("Unapplied", clear_action);
		credits_box = new EclipseCheckBox("Credits", clear_action);
		directs_box = new EclipseCheckBox("Directs", clear_action);
		age_boxes = new EclipseCheckBox[6];

		age_boxes[0] = new EclipseCheckBox("Ages", "Future", true);
		age_boxes[1] = new EclipseCheckBox("Ages", "Current", true);
		age_boxes[2] = new EclipseCheckBox("Ages", "31 - 60", true);
		age_boxes[3] = new EclipseCheckBox("Ages", "61 - 90", true);
		age_boxes[4] = new EclipseCheckBox("Ages", "91 - 120", true);
		age_boxes[5] = new EclipseCheckBox("Ages", "Over 120", true);

		for (int j = 0; j < 6; j++) {
			age_boxes[j].addActionListener(clear_action);
		}

		// Without a positive unapplied amount, fitting against it makes no sense, so that option
		// is locked.
		if (unapplied_amt <= 0) {
			unapplied_box.setEnabled(false);
		}
	}

	/**
	 * Create the tabbed panel
	 * 
	 * @return JTabbedPane
	 */
	public JTabbedPane createTabbedPanel() {
		JTabbedPane panel = new JTabbedPane(JTabbedPane.TOP);
		panel.addTab("Suggest", createMainPanel());
		panel.addTab("Advanced", createAdvancedPanel());
		panel.addTab("Exclude Terms", createTermsTablePanel());
		return panel;
	}

	public JPanel createAdvancedPanel() {
		InputPanel input_panel = new InputPanel();
		input_panel.add("Enter accuracy percentage", accuracy_field);
		input_panel.add("Use unapplied amount", unapplied_box);
		input_panel.add("Include credits", credits_box);
		input_panel.add("Include directs", directs_box);

		// The grid fills row by row, so this order puts Future, Current and 31 - 60 in the left
		// column and the older ages in the right.
		JPanel box_panel = new JPanel(new GridLayout(3, 2));
		box_panel.setBorder(BorderFactory.createTitledBorder("Include Ages"));
		box_panel.add(age_boxes[0]);
		box_panel.add(age_boxes[3]);
		box_panel.add(age_boxes[1]);
		box_panel.add(age_boxes[4]);
		box_panel.add(age_boxes[2]);
		box_panel.add(age_boxes[5]);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(input_panel, BorderLayout.NORTH);
		panel.add(box_panel, BorderLayout.CENTER);

		JPanel outer_panel = new JPanel(new BorderLayout());
		outer_panel.add(panel, BorderLayout.NORTH);
		return outer_panel;
	}

	/**
	 * Create the main panel
	 * 
	 * @return JPanel
	 */
	public JPanel createMainPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createTopPanel(), BorderLayout.NORTH);
		panel.add(createTablePanel(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Create the top input panel that will handle the payment and unapplied
	 * fields.
	 * 
	 * @return JPanel
	 */
	protected JPanel createTopPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = com.obnedor.Tools.createConstraints();

		panel.add(new JLabel("Payment Amount"), c);
		panel.add(new JLabel("Unapplied Amount"), c);

		// Fields go one column right of the labels and take any extra width.
		c.gridx++;
		c.weightx = 1;
		panel.add(payment_field, c);
		panel.add(unapplied_field, c);
		return panel;
	}

	/**
	 * Create the container for the main table with the list of invoices.
	 * 
	 * @return Container
	 */
	protected Container createTablePanel() {
		EclipseTableColumn[] columns = new EclipseTableColumn[2];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Invoice #",
				false, 10);
		columns[1] = TableColumnFactory.createNumberColumn("Apply Amount", 2,
				2, false, 10);
		// The totaled Apply Amount column shows the sum that will be applied, credits included.
		columns[1].setIsTotaled(true);

		table = new EclipseTable(columns, false, true, true);
		table.setVisibleRowCount(5);
		return table.getScrollContainer();
	}

	/**
	 * Create a panel that will allow the user to enter the list of terms to
	 * exclude from the list.
	 * 
	 * @return Container with the table of terms.
	 */
	protected Container createTermsTablePanel() {
		EclipseTableColumn[] columns = new EclipseTableColumn[1];
		columns[0] = TableColumnFactory.createInputTableColumn(
				"Exclude Terms", new Validation("TERMS", "MCU"), -1, true,
				false);

		terms_table = new EclipseTable(columns, true, true);
		// Editing or changing rows of the exclude list clears the result, because it changes which
		// lines are candidates.
		terms_table.addTableInputChangeListener(this);
		terms_table.addTableRowListener(this);
		return terms_table.getScrollContainer();
	}

	/**
	 * Create the panel containing the update, apply and cancel button.
	 * 
	 * @return JPanel
	 */
	protected JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(update_button);
		panel.add(apply_button);
		panel.add(cancel_button);
		return panel;
	}
	
	/**
	 * Accuracy check: a value over 100 is flagged invalid and 1 is returned; anything else goes to
	 * the base validation.
	 */
	public class PercentageValidation extends Validation
	{
		public int validate(InputField field, Object word, boolean help, String validation_mode)
		{
			int value = Tools.uniInt(word);
			if (value > 100) {
				fireInvalidData(field);
				return 1;
			} else {
				return getReturn(field, word);
			}
		}
		
		public boolean hasButton()
		{
			// No lookup button is shown for this field.
			return false;
		}
	}
	
	/**
	 * Shared by the option boxes so that every toggle goes through clearData.
	 */
	protected class ClearTable extends AbstractAction
	{
		public void actionPerformed(ActionEvent evt)
		{
			clearData();
		}
	}

   /**
    * Class name used as the logger name and passed to the error dialog in run().
    */
   private static final String CLASS_NAME = APAutoSuggest.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
