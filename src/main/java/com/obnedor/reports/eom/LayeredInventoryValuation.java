package com.obnedor.reports.eom;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * Use this class to intialize the Layered Inventory Valuation Report.
 * 
 */
public class LayeredInventoryValuation extends AbstractReportPane
{
	/**
	 * Branch entered by the user.
	 */
	private BranchInputField branch;

	/**
	 * As of date entered by the user.
	 */
	private DateInput asof_date;

	/**
	 * Price line entered by the user.
	 */
	private InputField price_line;

	/**
	 * Cost basis entered by the user.
	 */
	private InputField cost_basis;

	/**
	 * Detail or summary selection.
	 */
	private EclipseRadioButtonGroup detail_level;

	/**
	 * Suppress zero on hand selection.
	 */
	private EclipseRadioButtonGroup zero_oh;

	/**
	 * Transfers selection.
	 */
	private EclipseRadioButtonGroup transfers;

	/**
	 * Credits selection.
	 */
	private EclipseRadioButtonGroup credits;

	/**
	 * Inventory adjustment selection.
	 */
	private EclipseRadioButtonGroup inv_adj;

	/**
	 * Nonstock selection.
	 */
	private EclipseRadioButtonGroup nonstock;

	/**
	 * Devalued inventory items selection.
	 */
	private EclipseRadioButtonGroup devalued_inv_items;

	/**
	 * Default Constructor
	 */
	public LayeredInventoryValuation()
	{
		super(AbstractReportPane.NO_SELECTION_TYPE);
	}

	/**
	 * This method creates the settings necessary for building the main screen of the 
	 * Layered Inventory Valuation Report.
	 */
	protected void buildComponents()
	{
		setTitle("Layered Inventory Valuation Report");
		EclipseTabbedPane tab = new EclipseTabbedPane();

		buildTab1();
		// buildTab1 must run before this line because it creates panel1.
		tab.addTab("General", panel1, KeyEvent.VK_G);
		buildTab2();
		// buildTab2 creates panel2 and the table read later by getTableData.
		tab.addTab("Writedown", panel2, KeyEvent.VK_W);

		add(tab);
	}

	/**
	 * This function fires off the INV.PHR.AGE.LAYER phantom.
	 * 
	 * @return This function returns "INV.PHR.AGE.LAYER" as a String.
	 */
	protected String getPhantomRoutine()
	{
		return "INV.PHR.AGE.LAYER";
	}

	/**
	 * This function provides a title for this report, which is "Layered Inventory Valuation Report".
	 * 
	 * @return Returns "Layered Inventory Valuation Report".
	 */
	protected String getReportTitle()
	{
		return "Layered Inventory Valuation Report";
	}

	/**
	 * Validate all the user input fields on tab 1, to ensure that everything is valid.
	 * 
	 * @return true if it passes all validation tests.
	 */
	protected boolean runReportAllowed()
	{
		if (branch.getID().equals("")) {
			showErrorMsg("Branch Field", branch);
			return false;
		}
		
		/* Check for As Of Date */
		if (asof_date.getID().equals("")) {
			showErrorMsg("As Of Date", asof_date);
			return false;
		}
		
		/* Check for Cost Basis */
		if (cost_basis.getID().equals("")) {
			showErrorMsg("Cost Basis", cost_basis);
			return false;
		}

		return true;
	}
	
	/**
	 * Shows a required-field error and moves the focus to the component.
	 */
	private void showErrorMsg(String msg, EComponent comp) {
		// The message is the field label followed by " Must Be Entered", shown under the pane
		// title.
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, msg + " Must Be Entered", getTitle());
		comp.requestFocus();
	}

	/**
	 * This function send out parameters to the phantom
	 * 
	 * @return Returns a dyn array containing information to be displayed on the report. 
	 */
	protected EDynArray getParameterList()
	{
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray parameter = new EDynArray();
		parameter.set(1, br_list);
		parameter.set(2, br_disp);
		// Parameter positions 1 to 13 are read by position by the phantom, so their order must not
		// change.
		parameter.set(3, asof_date.getValue());
		parameter.set(4, price_line.getValue());
		parameter.set(5, cost_basis.getValue());
		parameter.set(6, nonstock.getValue());
		// Suppress zero on hand is sent as "Yes" or an empty string, never "No".
		if (zero_oh.getValue().equals("Yes")) {
			parameter.set(7, "Yes");
		} else {
			parameter.set(7, "");
		}

		// The writedown table is converted with Tools.lower before sending, moving its delimiters
		// down one level to fit inside attribute 8.
		parameter.set(8, Tools.lower(getTableData()));
		parameter.set(9, devalued_inv_items.getValue());
		parameter.set(10, detail_level.getValue());
		parameter.set(11, transfers.getValue());
		parameter.set(12, credits.getValue());
		parameter.set(13, inv_adj.getValue());
		return parameter;
	}

	/**
	 * Copies the first value of each column of every writedown table row.
	 * 
	 * @return Returns a converted Dyn array().
	 */
	private EDynArray getTableData() {
		EDynArray tableData = table.getData();
		int count = Tools.dcount(tableData, '\u00fe');
		EDynArray newRec = new EDynArray();
		for (int i=1; i<=count; i++) {
			// Only the first value of each cell is kept, for the three columns From Month, To
			// Month and Percentage.
			newRec.set(i, 1, tableData.get(i, 1, 1));
			newRec.set(i, 2, tableData.get(i, 2, 1));
			newRec.set(i, 3, tableData.get(i, 3, 1));
		}
		return newRec;
	}

	/**
	 * Calls the GLOBAL.BNAME.GET subroutine and then sets the 
	 * cost_basis InputField to the 5th basis name.
	 */
	private void getBasisInfo() {
		try {
			// The subroutine is called with 5 arguments; argument 1 returns the basis names.
			EclipseSubroutine subr = new EclipseSubroutine("GLOBAL.BNAME.GET", 5);
			subr.call();
			String names = Tools.trim(subr.getArg(1), '\u00fd');
			// The 5th basis name becomes the default cost basis; any failure is logged and leaves
			// the field empty.
			cost_basis.setValue((new EDynArray(names)).get(1, 5).toString());

		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine GLOBAL.BNAME.GET."  , e );
		}
	}

	/**
	 * Build General Tab
	 */
	private void buildTab1() {
		buildTab1Section1();
		buildTab1Section2();
		buildTab1Section3();
	}

	/**
	 * Build Writedown Tab
	 */
	private void buildTab2() {
		panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());

		// we need 3 columns
		EclipseTableColumn[] columns = new EclipseTableColumn[3];
		columns[0] = new EclipseTableColumn("From Month", true);
		columns[1] = new EclipseTableColumn("To Month", true);
		columns[2] = new EclipseTableColumn("Percentage", true);
		EDynArray data = new EDynArray("0\u00fd4\u00fd0\u00fe5\u00fd8\u00fd0\u00fe9\u00fd12\u00fd0"
				+ "\u00fe13\u00fd24\u00fd50\u00fe24\u00fdOver\u00fd100");

		table = new EclipseTable(columns, false);
		table.setData(data);
		// Five visible rows match the five default entries.
		table.setVisibleRowCount(5);
		table.setHelpID("writeDownTable");
		panel2.add(table.getScrollContainer(), BorderLayout.CENTER);
	}

	/**
	 * Build First panel
	 */
	private void buildTab1Section1() {
		InputPanel input_panel = new InputPanel();
		panel1 = new JPanel();
		panel1.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0; gc.gridy = 0;
		gc.gridheight = 1; gc.gridwidth = 1;
		gc.weightx = 1.0;
		gc.weighty = 1.0;

		// The branch field is built here because runReportAllowed and getParameterList read it.
		branch = new BranchInputField("Branch", 20, 1, false, false);
		input_panel.add("Branch", branch);

		asof_date = new DateInput("As Of Date", true);
		input_panel.add("As Of Date", asof_date);

		price_line = new InputField("Price Line", new Validation("PRICE.LINE", "MCU"), 20, true, "Price Lines", "PLINES");
		input_panel.add("Price Line", price_line);
		cost_basis = new InputField("Cost Basis", new Validation("S:VERF.GLOBAL.BASIS", "MCU"), 20, false);
		// Must follow creation of cost_basis, since it sets that field's value.
		getBasisInfo();
		input_panel.add("Cost Basis", cost_basis);

		String[] det_sum = {"Detail", "Summary"};
		detail_level = new EclipseRadioButtonGroup("DetailLevel", det_sum, 1, 2, 0);
		input_panel.add("Detail Level", detail_level);

		String[] yes_no_opt = {"Yes", "No"};    
		zero_oh = new EclipseRadioButtonGroup("ZeroOh", yes_no_opt, 1, 2, 0);
		input_panel.add("Suppress Zero On Hand", zero_oh);

		panel1.add(input_panel, gc);
	}

	/**
	 * Build Second panel
	 */
	private void buildTab1Section2() {
		InputPanel input_panel = new InputPanel();
		input_panel.setLayout(new GridLayout(1, 3, 10, 10));
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0; gc.gridy = 1;
		gc.gridheight = 1; gc.gridwidth = 1;
		gc.weightx = 0;
		gc.weighty = 0;

		// inc_exc_only is a field initializer, so it is already set when this method runs from
		// buildComponents.
		transfers = new EclipseRadioButtonGroup("Transfers", inc_exc_only ,3, 1, 0, "Transfers", 'T');
		input_panel.add(transfers);

		credits = new EclipseRadioButtonGroup("Credits", inc_exc_only ,3, 1, 0, "Credits", 'C');
		input_panel.add(credits);

		inv_adj = new EclipseRadioButtonGroup("InvAdj", inc_exc_only ,3, 1, 0, "Inv. Adjustment", 'A');
		input_panel.add(inv_adj);

		panel1.add(input_panel, gc);
	}

	/**
	 * Build Third Panel
	 */
	private void buildTab1Section3() {
		InputPanel input_panel = new InputPanel();
		input_panel.setLayout(new GridLayout(2, 1, 20, 20));
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTH;
		gc.fill = GridBagConstraints.BOTH;
		// Column 1 spanning two rows places this panel to the right of sections 1 and 2.
		gc.gridx =1; gc.gridy = 0;
		gc.gridheight = 2; gc.gridwidth = 1;
		gc.weightx = 0;
		gc.weighty = 1.0;

		nonstock = new EclipseRadioButtonGroup("Nonstock", inc_exc_only, 3, 1, 0, "Nonstock", 'N');
		input_panel.add(nonstock);

		// The padded "Include" label differs from inc_exc_only, so the value sent for this group
		// may carry trailing spaces.
		String[] inc_exc_only_spec = {"Include               ", "Exclude", "Only"};
		devalued_inv_items = new EclipseRadioButtonGroup("DevaluedInv", inc_exc_only_spec ,3, 1, 0, "Devalued Inv Items", 'I');
		input_panel.add(devalued_inv_items);

		panel1.add(input_panel, gc);
	}

	/**
	 * Include/Exclude/Only radio button options.
	 */
	private String[] inc_exc_only = {"Include", "Exclude", "Only"};

	/**
	 * General tab panel.
	 */
    private JPanel panel1;

    /**
     * Writedown tab panel.
     */
    private JPanel panel2;

    /**
     * Writedown table.
     */
    private EclipseTable table;
    
    private static final Logger LOGGER = Logger.getLogger(LayeredInventoryValuation.class);
}
