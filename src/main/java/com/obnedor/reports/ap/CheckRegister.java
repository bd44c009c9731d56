/*
 * Builds the Check Register report form and turns its inputs into a ten-slot parameter list for
 * the report routine named by getPhantomRoutine. buildComponents assembles a centre panel of
 * branch, date and bank inputs above a 2x2 grid of radio-button groups. The panel is registered as
 * the change listener of the branch and start-date inputs, so a branch change re-scopes and clears
 * the bank account and a start date is copied into the end date. runReportAllowed rejects blank
 * dates or bank account before getParameterList reads every control's current state.
 */
package com.obnedor.reports.ap;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Run Check Register Report
 */
public class CheckRegister extends AbstractReportPane implements InputChangeListener
{
	private EclipseRadioButton	void_yes;
	private EclipseRadioButton	void_no;
	private EclipseRadioButton	sort_check;
	private EclipseRadioButton	sort_vendor;
	private EclipseRadioButton	both_type;
	private EclipseRadioButton	manual_type;
	private EclipseRadioButton	computer_type;
	private EclipseRadioButton	detail;
	private EclipseRadioButton	summary;
	private BranchInputField	br_input;
	private DateInput			start_date;
	private DateInput			end_date;
	private InputField			bank_field;

	/**	Constructor											*/
	public CheckRegister()									{ super("Y"); }

	/**
	 * Lays out the text inputs in the centre and the option groups underneath, then sizes the pane
	 * to fit both.
	 */
	public void	buildComponents()
	{
		setLayout(new BorderLayout());
		add(buildInputPanel(), BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Only br_input and start_date get this pane as listener, so edits to end_date or bank_field
	 * never reach inputValueChanged.
	 */
	private InputPanel	buildInputPanel()
	{
		br_input = new BranchInputField("Branch", 20, true, false);
		start_date = new DateInput("StartDate", true);
		end_date = new DateInput("EndDate", true);
		// Shares bank_validation with inputValueChanged, which narrows it to the chosen branch, so
		// the bank lookup follows the branch picked above it.
		bank_field = new InputField("Bank", bank_validation, -1, false);

		br_input.addInputChangeListener(this);
		start_date.addInputChangeListener(this);
		start_date.setPreferredWidth(20);
		end_date.setPreferredWidth(20);
		bank_field.setPreferredWidth(20);

		InputPanel	input_panel = new InputPanel();
		input_panel.add(br_input.getBranchLabel(), br_input);
		input_panel.add("Start Date", start_date);
		input_panel.add("End Date", end_date);
		input_panel.add("Bank Account", bank_field);

		return	input_panel;
	}

	private JPanel	buildButtonPanel()
	{
		// The four groups fill the grid row by row: voided-check and sort-by on the top row, check
		// type and display options on the bottom.
		JPanel		button_panel = new JPanel(new GridLayout(2,2));
		button_panel.add(buildVoidedCheck());
		button_panel.add(buildSortBy());
		button_panel.add(buildCheckType());
		button_panel.add(buildDisplayOptions());
		return	button_panel;
	}

	private JPanel	buildVoidedCheck()
	{
		void_yes = new EclipseRadioButton("Include", "Yes");
		void_no = new EclipseRadioButton("Include", "No");
		// Selecting one button before grouping gives the group a default, so getParameterList
		// never sees an empty choice; Yes is preselected here.
		void_yes.setSelected(true);
		ButtonGroup buttons = new ButtonGroup();
		buttons.add(void_yes);
		buttons.add(void_no);

		JPanel		panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(void_yes);
		panel.add(void_no);

		JLabel		void_label = new JLabel("Include Voided Check");
		void_label.setDisplayedMnemonic('V');
		// The mnemonic moves focus to the first button of the group; the ButtonGroup keeps Yes and
		// No mutually exclusive.
		void_label.setLabelFor(void_yes);
		LabelBorder	label_border = new LabelBorder(panel, void_label, TitledBorder.CENTER);
		panel.setBorder(BorderFactory.createCompoundBorder(label_border, BorderFactory.createEmptyBorder()));
		return	panel;
	}

	private JPanel	buildSortBy()
	{
		sort_check = new EclipseRadioButton("SortBy", "Check #");
		sort_vendor = new EclipseRadioButton("SortBy", "Vendor");
		sort_check.setSelected(true);
		ButtonGroup	buttons = new ButtonGroup();
		buttons.add(sort_check);
		buttons.add(sort_vendor);

		JPanel		panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(sort_check);
		panel.add(sort_vendor);

		JLabel		sort_label = new JLabel("Sort By");
		sort_label.setDisplayedMnemonic('B');
		sort_label.setLabelFor(sort_check);
		LabelBorder	label_border = new LabelBorder(panel, sort_label, TitledBorder.CENTER);
		panel.setBorder(BorderFactory.createCompoundBorder(label_border, BorderFactory.createEmptyBorder()));
		return	panel;
	}

	private JPanel	buildCheckType()
	{
		both_type = new EclipseRadioButton("CheckType", "Both");
		manual_type = new EclipseRadioButton("CheckType", "Manual");
		computer_type = new EclipseRadioButton("CheckType", "Computer");
		// All three types share one group, so at most one of Manual or Computer is ever selected
		// and getParameterList's checks cannot both apply.
		both_type.setSelected(true);
		ButtonGroup	buttons = new ButtonGroup();
		buttons.add(both_type);
		buttons.add(manual_type);
		buttons.add(computer_type);

		JPanel		panel = new JPanel(new GridLayout(1,3));
		panel.add(both_type);
		panel.add(manual_type);
		panel.add(computer_type);

		JLabel		type_label = new JLabel("Check Type");
		type_label.setDisplayedMnemonic('C');
		type_label.setLabelFor(both_type);
		LabelBorder	label_border = new LabelBorder(panel, type_label, TitledBorder.CENTER);
		panel.setBorder(BorderFactory.createCompoundBorder(label_border, BorderFactory.createEmptyBorder()));
		return	panel;
	}

	private JPanel	buildDisplayOptions()
	{
		detail = new EclipseRadioButton("Display", "Detail");
		summary = new EclipseRadioButton("Display", "Summary");
		detail.setSelected(true);
		ButtonGroup	buttons = new ButtonGroup();
		buttons.add(detail);
		buttons.add(summary);

		JPanel		panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(detail);
		panel.add(summary);

		JLabel		display_label = new JLabel("Display Options");
		display_label.setDisplayedMnemonic('D');
		display_label.setLabelFor(detail);
		LabelBorder	label_border = new LabelBorder(panel, display_label, TitledBorder.CENTER);
		panel.setBorder(BorderFactory.createCompoundBorder(label_border, BorderFactory.createEmptyBorder()));
		return	panel;
	}

	protected String	getReportTitle()							{ return	"Check Register"; }
	protected String	getPhantomRoutine()							{ return	"CD.PHR.CHECK.REG"; }

	protected boolean	runReportAllowed()
	{
		// Checks run in form order and stop at the first blank field, so only one message is shown
		// and focus lands on that field; the branch input is not checked.
		if (start_date.getID().equals(""))
		{
			showErrorMsg("Start Date Field");
			start_date.requestFocus();
			return	false;
		}
		else if (end_date.getID().equals(""))
		{
			showErrorMsg("End Date Field");
			end_date.requestFocus();
			return	false;
		}
		else if (bank_field.getID().equals(""))
		{
			showErrorMsg("Bank Account Field");
			bank_field.requestFocus();
			return	false;
		}
		return	true;
	}

	protected void	showErrorMsg(String what_error)
	{
		// The field name is put before a fixed suffix, e.g. "End Date Field" becomes "End Date
		// Field Must Not Be Blank.".
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " Must Not Be Blank.", getTitle());
	}

	protected EDynArray	getParameterList()
	{
		// Slots 3 and 4 carry the branch list from Tools and the display form of the selected
		// branch.
		String			br_disp = Tools.getBranchDisplayParameter(br_input.getDisplayString(), "1");
		String			br_list = Tools.getBranchListParameter();

		EDynArray	params = new EDynArray();

		params.set(1, start_date.getID());
		params.set(2, end_date.getID());
		params.set(3, br_list);
		params.set(4, br_disp);
		params.set(5, bank_field.getID());

		// Each option starts at its group's default and is overridden only by the other button,
		// e.g. Vendor with Summary yields "V" in slot 7 and "Summary" in slot 9.
		boolean		void_check = true;
		if (void_no.isSelected())		void_check = false;
		params.set(6, void_check);

		String		sort_by = "C";
		if (sort_vendor.isSelected())	sort_by = "V";
		params.set(7, sort_by);

		String		type = "Both";
		if (manual_type.isSelected())	type = "Manual";
		if (computer_type.isSelected())	type = "Computer";
		params.set(8, type);

		String		opt = "Detail";
		if (summary.isSelected())		opt = "Summary";
		params.set(9, opt);

		params.set(10, getSelectionCriteria());

		return	params;
	}

	public void	inputValueChanged(InputChangeEvent event)
	{
		// A branch change re-scopes bank_validation and blanks the bank account, so a bank from
		// the old branch cannot be submitted.
		if (event.getSource().equals(br_input))
		{
			bank_validation.setBranch(br_input.getDisplayString());
			bank_field.setValue("");
		}
		else if (event.getSource().equals(start_date))
		{
			// Copying the start date sets a one-day range by default; the end date can still be
			// edited afterwards without affecting the start.
			end_date.setValue(start_date.getValue());
		}
	}

	private BankBranchValidation	bank_validation = new BankBranchValidation();
}
