package com.obnedor.reports.prcupdate;

import com.obnedor.EDynArray;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PriceVarianceReport extends AbstractReportPane
{

	// **************************************
	//				Variables
	// **************************************

	// Form input fields
	protected EclipseRadioButton sel_yes, sel_no;
	/**
	 * Each Yes/No pair sits in its own ButtonGroup, so at most one button of a pair is selected,
	 * and initComponents preselects one of each.
	 */
	protected EclipseRadioButton show_yes, show_no;

	// Select product with...
	protected BranchInputField branch_field;
	protected DateInput aod1_field, aod2_field;
	protected InputField price_line_field;
	protected InputField basis1_field, basis2_field;
	protected NumberInput allow_decrease_field, allow_increase_field;
	protected NumberInput unit_cost_field1, unit_cost_field2;

	protected JLabel branch, price_line, allow_decrease;
	protected JLabel allow_increase, basis1, basis2;
	protected JLabel aod1, aod2;
	protected JLabel unit_cost1, unit_cost2;
	protected JLabel sel_code, show_onhand;
	protected JLabel percentage1, percentage2, dollar1, dollar2, blank;

	// **************************************
	//				Methods
	// **************************************

	protected void buildComponents()
	{
		// All construction lives in initComponents, so this hook only forwards to it.
		initComponents();
	}


	protected String getPhantomRoutine()
	{
		return "PRC.PHR.COMPARE";
	}
	protected String getReportTitle()
	{
		return "Price Variance Report";
	}
	protected void initComponents()
	{
		setLayout(new GridBagLayout());

		// Select branch
		branch_field = new BranchInputField("Branch", 10, 1, false, false);
        branch_field.setAsInitialIDField(true);		// Use initial focus on branch field

		price_line_field = new InputField("Price Line", new Validation("PRICE.LINE", "MCU"), -1, true, "Price Line", "PLINES");

		allow_decrease_field	= new NumberInput("Allow Decrease");
		allow_increase_field	= new NumberInput("Allow Increase");
		basis1_field			= new InputField("Basis 1", new Validation("S:VERF.GLOBAL.BASIS", ""), -1, true);
		basis2_field 			= new InputField("Basis 2", new Validation("S:VERF.GLOBAL.BASIS", ""), -1, true);
		aod1_field 				= new DateInput("As of Date 1", new Date(), true);
		aod2_field 				= new DateInput("As of Date 2", new Date(), true);
		unit_cost_field1		= new NumberInput("Unit Cost 1", 2);
		unit_cost_field2		= new NumberInput("Unit Cost 2", 2);

		// Set allowed ranges
		allow_decrease_field.setMaximumRange(999999);
		allow_increase_field.setMaximumRange(999999);
		allow_decrease_field.setMinimumRange(-999999);
		allow_increase_field.setMinimumRange(-999999);
		allow_decrease_field.setNegativesAllowed(true);
		allow_increase_field.setNegativesAllowed(true);


		// Set default values
		aod1_field.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		aod2_field.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		allow_decrease_field.setValue("10");
		allow_increase_field.setValue("10");
		// These basis defaults are set as values, while slot 5 is built from getID rather than
		// from these texts.
		basis1_field.setValue("Avg Actual Cost");
		basis2_field.setValue("Last Cost");

		sel_yes = new EclipseRadioButton("","Yes");
		sel_no = new EclipseRadioButton("","No");
		show_yes = new EclipseRadioButton("","Yes");
		show_no = new EclipseRadioButton("","No");
		ButtonGroup group1 = new ButtonGroup();
		ButtonGroup group2 = new ButtonGroup();
		group1.add(sel_yes);
		group1.add(sel_no);
		group2.add(show_yes);
		group2.add(show_no);
		// With No preselected, slots 8 and 9 send 0 unless the user picks Yes.
		sel_no.setSelected(true);
		show_no.setSelected(true);

		// Create the labels
		branch			= new JLabel("Branch/Territory");
		price_line		= new JLabel("Price Line");
		allow_decrease 	= new JLabel("Allow Decrease");
		allow_increase 	= new JLabel("Allow Increase", SwingConstants.RIGHT);
		basis1 			= new JLabel("Basis #1");
		basis2		 	= new JLabel("Basis #2");
		aod1			= new JLabel("As of", SwingConstants.RIGHT);
		aod2			= new JLabel("As of", SwingConstants.RIGHT);
		percentage1		= new JLabel("%");
		percentage2		= new JLabel("%");
		unit_cost1		= new JLabel("Exclude Products with Unit Cost Less Than");
		unit_cost2		= new JLabel("Exclude Products with Unit Cost Less Than");
		sel_code		= new JLabel("Show Product Select Code");
		show_onhand		= new JLabel("Show Only Products with On-Hand");
		dollar1			= new JLabel("$", SwingConstants.RIGHT);
		dollar2			= new JLabel("$", SwingConstants.RIGHT);
		blank			= new JLabel("");

  		// Because setLabelFor points at the Yes button, each label's mnemonic moves focus to the
  		// Yes button of its group.
  		sel_code.setDisplayedMnemonic('W');
  		sel_code.setLabelFor(sel_yes);
  		show_onhand.setDisplayedMnemonic('N');
  		show_onhand.setLabelFor(show_yes);

		// Group the yes/no buttons into panels
		JPanel jpselcode = new JPanel();
		jpselcode.setLayout(new GridLayout(2,1));
		jpselcode.setBorder(new LabelBorder(jpselcode, sel_code, SwingConstants.LEFT));
		jpselcode.add(sel_yes);
		jpselcode.add(sel_no);

		JPanel jpshowonhand = new JPanel();
		jpshowonhand.setLayout(new GridLayout(2,1));
		jpshowonhand.setBorder(new LabelBorder(jpshowonhand, show_onhand, SwingConstants.LEFT));
		jpshowonhand.add(show_yes);
		jpshowonhand.add(show_no);

		// One GridBagConstraints object is reused for every add, and GridBagLayout copies its
		// values at add time. Each row must therefore reset weightx, gridx and gridwidth, or the
		// previous component's settings carry over.
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.HORIZONTAL;
		java.awt.Insets insets = new java.awt.Insets(2,2,2,2);
		gc.insets = insets;
		gc.ipady = 2;

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.weightx = 0;
		// weighty is never changed after this, so every row shares extra vertical space equally.
		gc.weighty = 1;
		add(branch, gc);
		gc.weightx = 1;
		gc.gridx = 1;
		// The input spans columns 1 through 4, which leaves column 5 empty on this row.
		gc.gridwidth = 4;
		add(branch_field, gc);

		gc.weightx = 0;
		gc.gridy = 1;
		gc.gridx = 0;
		gc.gridwidth = 1;					// restore to normal
		add(price_line, gc);
		gc.weightx = 1;
		gc.gridx = 1;
		gc.gridwidth = 4;
		add(price_line_field, gc);

		gc.weightx = 0;
		gc.gridy = 2;
		gc.gridx = 0;
		gc.gridwidth = 1;					// restore to normal
		add(allow_decrease, gc);
		// Horizontal growth on this row is split between the two allowance inputs at 0.5 each,
		// with fixed-width % labels in columns 2 and 5.
		gc.weightx = .5;
		gc.gridx = 1;
		add(allow_decrease_field, gc);
		gc.weightx = 0;
		gc.gridx = 2;
		add(percentage1, gc);
		gc.gridx = 3;
		add(allow_increase, gc);
		gc.weightx = .5;
		gc.gridx = 4;
		add(allow_increase_field, gc);
		gc.weightx = 0;
		gc.gridx = 5;
		add(percentage2, gc);

		gc.gridx = 0;
		gc.gridy = 3;
		add(basis1, gc);
		gc.weightx = .5;
		gc.gridx = 1;
		add(basis1_field, gc);
		gc.weightx = 0;
		gc.gridx = 2;
		add(blank, gc);
		gc.gridx = 3;
		add(aod1, gc);
		gc.weightx = .5;
		gc.gridx = 4;
		add(aod1_field, gc);

		gc.weightx = 0;
		gc.gridx = 0;
		gc.gridy = 4;
		// The exclusion label spans columns 0 to 2, so the $ sign and the cost input fall in
		// columns 3 and 4 under the as-of label and date input.
		gc.gridwidth = 3;
		add(unit_cost1, gc);
		gc.gridx = 3;
		gc.gridwidth = 1;					// restore to normal
		add(dollar1, gc);
		gc.weightx = 1;
		gc.gridx = 4;
		gc.gridwidth = 1;
		add(unit_cost_field1, gc);

		gc.weightx = 0;
		gc.gridwidth = 1;
		gc.gridx = 0;
		gc.gridy = 5;
		add(basis2, gc);
		gc.weightx = .5;
		gc.gridx = 1;
		add(basis2_field, gc);
		gc.weightx = 0;
		gc.gridx = 2;
		add(blank, gc);
		gc.gridx = 3;
		add(aod2, gc);
		gc.weightx = .5;
		gc.gridx = 4;
		add(aod2_field, gc);

		gc.weightx = 0;
		gc.gridx = 0;
		gc.gridy = 6;
		gc.gridwidth = 3;
		add(unit_cost2, gc);
		gc.gridx = 3;
		gc.gridwidth = 1;					// restore to normal
		add(dollar2, gc);
		gc.weightx = 1;
		gc.gridx = 4;
		gc.gridwidth = 1;
		add(unit_cost_field2, gc);

		// The last row splits the yes/no panels: select code over columns 0-1 and on-hand over
		// columns 2-5, both with a larger weight of 5.
		gc.weightx = 5;
		gc.gridx = 0;
		gc.gridy = 7;
		gc.gridwidth = 2;
		add(jpselcode, gc);
		gc.gridx = 2;
		gc.gridwidth = 4;
		add(jpshowonhand, gc);

	}

	// Initialize the parameter array with user input data
	public EDynArray getParameterList()
	{
		// Slots 1 and 2 come from Tools helpers: the display parameter is built from the branch
		// field text, and the branch list takes no argument from this form.
		String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray list1 = new EDynArray();
		list1.set(1, br_disp);			// Display branch
		list1.set(2,br_list);			// Branch List
		list1.set(3, price_line_field.getID());

		diff_data = allow_decrease_field.getID();
		diff_data = diff_data + "\u00fd" + allow_increase_field.getID();
		list1.set(4, diff_data);

		bas_data = basis1_field.getID();
		bas_data = bas_data + "\u00fd" + basis2_field.getID();
		list1.set(5, bas_data);

		list1.set(6,aod1_field.getID());
		list1.set(7,aod2_field.getID());

		// Radio selections are sent as integers, 1 for Yes and 0 for No.
		if (sel_yes.isSelected())
			list1.set(8,1);
		else
			list1.set(8,0);

		if (show_yes.isSelected())
			list1.set(9,1);
		else
			list1.set(9,0);

		dol_val = unit_cost_field1.getID();
		dol_val = dol_val + "\u00fd" + unit_cost_field2.getID();
		list1.set(10, dol_val);

		return list1;

	}
	/**
	 * These scratch strings are overwritten on each getParameterList call, so their values carry
	 * no meaning between calls.
	 */
	private String diff_data = "";
	private String bas_data = "";
	private String dol_val = "";
}
