/*
 * Builds the Swing pane for the Sell Matrix Usage Report and hands fourteen positional parameters
 * to SLS.PHR.MATRIX.USAGE. The north panel holds the branch, the date range, the detail level, a
 * Buy Line/Price Line selector, two cutoff percentages and product status. The south strip holds
 * three radio groups. The two cutoff fields report changes to inputValueChanged, which
 * range-checks them and clears bad entries. runReportAllowed requires branch, both dates and
 * detail level before getParameterList is used.
 */
package com.obnedor.reports.pricing;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class SellMatrixUsage extends AbstractReportPane implements InputChangeListener {
	private BranchInputField branch;
	private DateInput start_date;
	private DateInput end_date;
	private InputField detail;
	private InputField prod_stat;
	private NumberInput cutoff_usage;
	private NumberInput cutoff_gp;
	
	private SelectionComboInput select_by;
	private EclipseRadioButtonGroup group_by;
	private EclipseRadioButtonGroup directs;
	private EclipseRadioButtonGroup cus_spec;
	
	public SellMatrixUsage() {
		super("S");
	}
	@Override
	protected void buildComponents() {
		setTitle("Sell Matrix Usage Report");
		setLayout(new BorderLayout());
		buildNorth(); buildSouth();
	}
	@Override
	protected String getPhantomRoutine() {
		return "SLS.PHR.MATRIX.USAGE";
	}
	@Override
	protected String getReportTitle() {
		return "Sell Matrix Usage Report";
	}
	@Override
	protected boolean runReportAllowed() {
		// The checks run in order and the first blank field wins. Cutoffs, selection, product
		// status and the radio groups are all optional.
		if (branch.getID().equals("")) {
			showErrorMsg("Branch Field", branch);
			return false;
		} else if (start_date.getID().equals("")) {
			showErrorMsg("Start Date", start_date);
			return false;
		} else if (end_date.getID().equals("")) {
			showErrorMsg("End Date", end_date);
			return false;
		} else if (detail.getID().equals("")) {
			showErrorMsg("Detail Level", detail);
			return false;
		}
		return true;
	}
	
	@Override
    public boolean hasExternalMenus() {
		return true;
	}
	
	private void showErrorMsg(String msg, EComponent comp) {
		// The dialog title is getTitle(), which buildComponents sets.
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, msg + " Must Be Entered", getTitle());
		comp.requestFocus();
	}
	@Override
	protected EDynArray getParameterList() {
		// The branch display is built from this field's display string. The branch list comes from
		// Tools.getBranchListParameter, which takes no argument from this pane.
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		EDynArray parameter = new EDynArray();
		parameter.set(1, br_list);
		parameter.set(2, br_disp);
		parameter.set(3, start_date.getValue());
		parameter.set(4, end_date.getValue());
		// Attribute 5 carries which choice is selected (Buy Line or Price Line) and attribute 6
		// the value entered for it.
		parameter.set(5, select_by.getCurrentSelectionValue());
		parameter.set(6, select_by.getInputField().getValue());
		parameter.set(7, detail.getValue());
		parameter.set(8, group_by.getValue());	
		// Both cutoffs are sent as IDs, the same form inputValueChanged range-checks.
		parameter.set(9, cutoff_usage.getID());
		parameter.set(10, cutoff_gp.getID());
		parameter.set(11, directs.getValue());
		parameter.set(12, prod_stat.getValue());
		parameter.set(13, cus_spec.getValue());
	    parameter.set(14, getSelectionCriteria());
		return parameter;
	}
		
	private void buildNorth() {
		InputPanel input_panel = new InputPanel();
		
		// Branch
		branch = new BranchInputField("Branch", 20, 1, false, false);
		input_panel.add("Branch", branch);
		// Start Date
		start_date = new DateInput("Start Date", new Date(), true);
		input_panel.add("Start Date", start_date);
		// End Date
		end_date = new DateInput("End Date", new Date(), true);
		input_panel.add("End Date", end_date);
		// Detail Level
		Validation v = new Validation("D:,Detail by Product,Detail by Branch,Summary by Product,Summary by Branch,Summary", "");
		detail = new InputField("Detail", v, -1, false, "", "");
		input_panel.add("Detail Level", detail);
		// Select By
		EDynArray selections = new EDynArray();
		selections.append(1, "Buy Line");
		selections.append(2, "Price Line");
		Validation[] vals = new Validation[2];
		vals[0] = new Validation("BUY.LINE", "MCU");
		vals[1] = new Validation("PRICE.LINE", "MCU");
		// The validations and titles are in the same order as the choices: Buy Line first, then
		// Price Line.
		String[] multiTitles = { "Buy Line", "Price Line" };
		select_by = new SelectionComboInput("buildNorth", selections, "Select By", vals, true, multiTitles);
		input_panel.add(select_by.getSelectionBox(), select_by.getInputField());
		// Cutoff Percentage Usage
		cutoff_usage = new NumberInput("Cutoff Usage", 0, 2, true);
		// These listener registrations are what route cutoff edits to inputValueChanged. Cutoff GP
		// is registered the same way below.
		cutoff_usage.addInputChangeListener(this);
		input_panel.add("Cutoff Usage %", cutoff_usage);
		// Cutoff Percentage GP
		cutoff_gp = new NumberInput("Cutoff GP", 0, 2, true);
		cutoff_gp.addInputChangeListener(this);
		input_panel.add("Cutoff GP %", cutoff_gp);
		// Start/end date verifier
		new StartEndDateVerifier(start_date, end_date, this);
		// Product status 
		prod_stat = new InputField("Product Status", new Validation("C:PROD.STATUS", ""), -1, true, "Product Status", "Product Status");
		input_panel.add("Product Status", prod_stat);
		
		add(input_panel, BorderLayout.NORTH);
	}
	
	private void buildSouth() {
		// A horizontal Box lays out the three radio groups from left to right.
		Box input_panel = new Box(BoxLayout.X_AXIS);
		//Group by
		String[] valid_vals = { "Sell Group", "Price Class" };
		group_by = new EclipseRadioButtonGroup("buildSouth1", valid_vals, 2, 1, 0, "Group By", 'G');
		input_panel.add("", group_by);
		//Directs
		String[] valid_dir = { "Include", "Exclude", "Only" };
		directs = new EclipseRadioButtonGroup("buildSouth2", valid_dir, 3, 1, 0, "Directs", 'D');
		input_panel.add("", directs);
		//Cus Spec
		String[] valid_cus = { "Cost", "Price", "Cost & Price" };
		cus_spec = new EclipseRadioButtonGroup("buildSouth3", valid_cus, 3, 1, -1, "Customer Specific Override", 'C');
		input_panel.add("", cus_spec);
		
		add(input_panel, BorderLayout.SOUTH);
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// Only the two cutoff fields are handled; events from any other source do nothing.
		if (evt.getSource().equals(cutoff_usage)) {
				// The ID is read as an integer. Since the inputs have 2 decimals, an upper bound
				// of 10000 matches the 99% limit in the message; for example, 99.99 is stored as
				// 9999. A blank ID is skipped; a non-integer ID throws NumberFormatException.
				if (cutoff_usage.getID().equals("")) return;
				int temp = new Integer(cutoff_usage.getID());
				if (temp < 0 || temp >= 10000) {
					EclipseOptionPane.showErrorMessage("inputValueChanged", this, "Cutoff Usage must be a percentage between 0% and 99%", getTitle());
					// An out-of-range entry is blanked and focus returns to the field so the user
					// must re-enter it.
					cutoff_usage.setValue("");
					cutoff_usage.requestFocus();
				}
		} else if  (evt.getSource().equals(cutoff_gp)) {
			// The same checks as Cutoff Usage apply: blank is allowed, and the valid range is 0 up
			// to but not including 10000.
			if (cutoff_gp.getID().equals("")) return;
			int temp = new Integer(cutoff_gp.getID());
			if (temp < 0 || temp >= 10000) {
				EclipseOptionPane.showErrorMessage("inputValueChanged2", this, "Cutoff GP must be a percentage between 0% and 99%", getTitle());
				cutoff_gp.setValue("");
				cutoff_gp.requestFocus();
			}
		}
	}

}
