/*
 * Shows the Cash Receipts Journal selection screen and turns its entries into the parameter list
 * for the CR.PHR.JRL routine. buildComponents creates the input fields and the two radio-button
 * groups; runReportAllowed checks that both dates are present; getParameterList then reads every
 * field into one delimited string. The getType and getOptions methods read arrays that only exist
 * after typePane and optionPane have run, and buildComponents calls both. testBatchNumber asks the
 * REALDATE subroutine whether a batch ID that looks like MM/DD/YY is really a date, so such IDs
 * can be marked in the parameters.
 */
package com.obnedor.reports.AR;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CashReceiptJournal extends AbstractReportPane {
	private BranchInputField branch;
	private DateInput start_date, end_date;
	private InputField break_on_periods;
	private InputField batch;
	private InputField sortby;
	private InputField service_charges;
	private InputField release_input;
	private InputField po_input;
	private InputField gl_acct_input;
	private InputField shipto_input;
	/**
	 * Filled by optionPane; getOptions reads the selected button from it.
	 */
	private JRadioButton[] options;
	/**
	 * Filled by typePane in the order Summary, Detail, Totals; getType turns the array index into
	 * the type code.
	 */
	private JRadioButton[] type;


	public CashReceiptJournal() {
		super("S");
	}


	public void buildComponents() {
		branch = new BranchInputField("Branch", 20, true, false);
		branch.setAsInitialIDField(true);
		start_date = new DateInput("StartDate", new Date(), true);
		// When focus leaves the start date for good and the end date is still blank, the start
		// date is copied into it. A temporary focus loss, such as switching windows, is ignored.
		start_date.getEditor().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (e.isTemporary())
					return;
				if (end_date.getID().equals(""))
					end_date.setID(start_date.getID());
			}

			public void focusGained(FocusEvent e) {
			}
		}
		);
		end_date = new DateInput("EndDate", true);
		new StartEndDateVerifier(start_date, end_date, this);
		// Yes/No field that starts as No, with the ID "0" set to match the display.
		break_on_periods = new InputField("Break", new YNValidation(), 10, false);
		break_on_periods.setDisplayString("No");
		break_on_periods.setID("0");
		batch = new InputField("Batch", null, 12, true);

		DataValidation sortIds = new DataValidation(",Date,Bank,Customer by Date");
		sortby = new InputField("SortBy", sortIds, 16, false);
		sortby.setValue("Date");
		DataValidation scIds = new DataValidation(",Include,Exclude,Only");
		service_charges = new InputField("ServiceCharges", scIds, 10, false);
		service_charges.setValue("Include");
		service_charges.setPreferredWidth(9);

		release_input = new InputField("Release", null, 30, true, "Release Number", "");
		po_input = new InputField("PO", null, 30, true, "P/O Number", "");

		Validation ship_to_validation = new Validation("S:VERF.CUS.ST", "TENTITY;X;9;9");
		shipto_input = new InputField("ShipTo", ship_to_validation, 35, true,
				"Ship-To Customer", "");

		Validation gl_validation = new Validation("S:VERF.BANK.AUTH", "");
		gl_acct_input = new InputField("GLAcct", gl_validation, 35, true, "Cash GL Acct",
		"");

		InputPanel main = new InputPanel();
		main.add(new JLabel(branch.getBranchLabel()), branch);
		main.add(new JLabel("Start Date"), start_date);
		main.add(new JLabel("End Date"), end_date);
		main.add(new JLabel("Break On Periods"), break_on_periods);
		main.add(new JLabel("Batch ID"), batch);
		main.add(new JLabel("Sort By"), sortby);
		main.add(new JLabel("S/O Customer Release #"), release_input);
		main.add(new JLabel("S/O Customer P/O #"), po_input);
		main.add(new JLabel("S/O Ship-To Customer"), shipto_input);
		main.add(new JLabel("Cash G/L Account"), gl_acct_input);
		main.add(new JLabel("Service Charges"), service_charges);
		setLayout(new BorderLayout());
		add(main, BorderLayout.CENTER);
		Box b = Box.createHorizontalBox();
		b.add(optionPane());
		b.add(typePane());
		add(b, BorderLayout.SOUTH);
	}


	protected String getReportTitle() {
		return "Cash Receipts Journal";
	}


	protected String getPhantomRoutine() {
		return "CR.PHR.JRL";
	}


	protected boolean runReportAllowed() {
		// Collects the label of each missing date so one dialog can list them all.
		String input_errors = new String("");

		// Placeholder only: it is replaced whenever an error is recorded, so focus always goes to
		// a real date field.
		InputField return_inp = new InputField("returnInput");

		if(start_date.getID().equals("") || start_date.getID() == null) {
			input_errors += "Start Date\n";
			return_inp = start_date;
		}
		// This runs after the start-date check, so when both dates are blank the end date gets
		// focus.
		if(end_date.getID().equals("")) {
			input_errors += "End Date\n";
			return_inp = end_date;
		}

		if (!input_errors.equals("")) {
			showErrorMsg(input_errors);
			//after user acknowledges the message, focus is in offending field
			return_inp.requestFocus();
			return false;
		}
		else
			return true;


	}


	/** showErrorMsg(String what_error) pops up message box if mandatory entry for
     *  line is missing.
     **/
	public void showErrorMsg(String what_error) {

		EclipseOptionPane.showMessageDialog("showErrorMsg", this, "Missing"
			+ " Required Field(s): \n" + what_error, getTitle(), JOptionPane.ERROR_MESSAGE);
	}


	public String getType() {
		// Returns the 1-based index of the selected type as a string. Because typePane stores
		// Summary at index 0, Summary gives "1", Detail "2" and Totals "3". Returns "" if nothing
		// is selected.
		for (int i = 0; i < 3; i++)
			if (type[i].isSelected())
				return Integer.toString(i + 1);
		return "";
	}


	protected EDynArray getParameterList() {
		String temp = "";
		String batchNum = batch.getID();
		// A batch ID that passes the date test, such as "03/15/24", gets the marker string put in
		// front of it. Any other ID is sent unchanged.
		if (testBatchNumber(batchNum))
			batchNum = "!@#$Removethis$#@!" + batchNum;
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		temp = start_date.getID() + "\u00fe" + end_date.getID() + "\u00fe"
		+ break_on_periods.getID() + "\u00fe" + br_list + "\u00fe" + br_disp
		+ "\u00fe" + getType() + "\u00fe" + batchNum + "\u00fe"
		+ getOptions() + "\u00fe" + sortby.getID() + "\u00fe" + getSelectionCriteria()
		+ "\u00fe" + service_charges.getID() + "\u00fe" + release_input.getID() + "\u00fe"
		+ po_input.getID() + "\u00fe" + shipto_input.getID() + "\u00fe"
		+ gl_acct_input.getID();
		return new EDynArray(temp);
	}


	public String getOptions() {
		// Returns the label text of the selected option button, or "" when none is selected.
		for (int i = 0; i < 3; i++)
			if (options[i].isSelected())
				return options[i].getText();
		return "";
	}


	public JPanel optionPane() {
		options = new JRadioButton[3];
		options[0] = new EclipseRadioButton("Options", "Regular");
		options[0].setMnemonic('R');
		options[1] = new EclipseRadioButton("Options", "Misc");
		options[1].setMnemonic('M');
		options[2] = new EclipseRadioButton("Options", "Both");
		options[2].setMnemonic('B');
		ButtonGroup bg = new ButtonGroup();
		// Regular starts selected, so getOptions normally returns a value.
		options[0].setSelected(true);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		for (int i = 0; i < 3; i++) {
			bg.add(options[i]);
			p.add(options[i]);
		}
		p.setBorder(BorderFactory.createTitledBorder("Options"));
		return p;
	}


	public JPanel typePane() {
		type = new JRadioButton[3];
		// Detail is built first but stored at index 1; the array index, not the build order, sets
		// the code getType returns.
		type[1] = new EclipseRadioButton("Types", "Detail");
		type[1].setMnemonic('D');
		type[0] = new EclipseRadioButton("Types", "Summary");
		type[0].setMnemonic('u');
		type[0].setSelected(true);
		type[2] = new EclipseRadioButton("Types", "Totals");
		type[2].setMnemonic('T');
		ButtonGroup bg = new ButtonGroup();
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		for (int i = 0; i < 3; i++) {
			bg.add(type[i]);
			p.add(type[i]);
		}
		p.setBorder(BorderFactory.createTitledBorder("Types"));
		return p;
	}


	/**
     * Returns true when the batch number has the form MM/DD/YY and REALDATE
     * translates it to a numeric internal date.
     */
	public static boolean testBatchNumber(String batchNum) {
		boolean isDate = false;
		int indexOfBS = -1;
		int indexOf2BS = -1;
		// The slash positions must be exactly 2 and 5. For example, "03/15/24" passes this shape
		// check, while "3/15/24" fails because its first slash is at index 1.
		if (!Tools.uniBoolean(batchNum))
			return false;
		indexOfBS = batchNum.indexOf("/");
		indexOf2BS = batchNum.indexOf("/", indexOfBS+1);
		if (batchNum.isEmpty() || indexOfBS != 2 || indexOf2BS != 5)
			return false;
		try {
			// REALDATE takes the text in argument 1 and returns the converted value in argument 0.
			// The batch counts as a date only when that value is numeric.
			EclipseSubroutine subr = new EclipseSubroutine("REALDATE", 4);
			subr.setArg(1, batchNum);
			subr.call();
			String internalDate = subr.getArg(0);
			if (Tools.isNumeric(internalDate))
				isDate = true;
		} catch (Exception e) {
			String msg = "Could not test for a date being used as the Batch Number.";
			LOGGER.error(msg, e);
		}
		return isDate;
	}
}
/* END CLASS DECLARATION */
