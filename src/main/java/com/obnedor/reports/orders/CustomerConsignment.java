/*
 * Collects a branch, a date range, a sort order and one selection type with its value, then sends
 * six parameters to the phantom routine INV.PHR.CONSIGNMENT. runReportAllowed requires the branch,
 * both dates and the sort order; the combo selection is optional.
 */
package com.obnedor.reports.orders;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

/**
 * Customer Consignment report
 */

public class CustomerConsignment extends AbstractReportPane
{
	public CustomerConsignment()
	{
		// Passes NO_SELECTION_TYPE to the base report pane.
		super(NO_SELECTION_TYPE);
	}

	protected void buildComponents()
	{
		InputPanel input_panel = new InputPanel();
		branch = new BranchInputField("Branch", 20);
		input_panel.add("Branch",branch);
		start_date = new DateInput("Start Date",true);
		input_panel.add("Start Date",start_date);
		end_date = new DateInput("End Date",true);
		input_panel.add("End Date",end_date);
		new StartEndDateVerifier(start_date, end_date, this);
		String valid_sortbys = ",Customer,Buy Line,Price Line,Customer Part#,Description,Location";
		DataValidation dv = new DataValidation(valid_sortbys);
		sort_by = new InputField("Sort By",dv,-1,false);
		input_panel.add("Sort By",sort_by);
		// Positions 1 to 5 line up with multiTitles and line_validation, so each selection type is
		// checked by its own routine; "Select By" is the initial selection.
		EDynArray line_types = new EDynArray();
		line_types.set(1,"Bill-To Customer");
		line_types.set(2,"Ship-To Customer");
		line_types.set(3,"Buy Line");
		line_types.set(4,"Price Line");
		line_types.set(5,"Product");
		String[] multiTitles={"Bill-To Customer", "Ship-To Customer", "Buy Line", "Price Line", "Product"};
		Validation[] line_validation ={new Validation("S:VERF.CUS.BT",""),
									new Validation("S:VERF.CUS.ST",""),
									new Validation("BUY.LINE","MCU"),
									new Validation("PRICE.LINE","MCU"),
									new Validation("S:VERF.PRD.ID","")};
		combo_inp = new SelectionComboInput("buildComponents",line_types,"Select By",line_validation,true,multiTitles);
		input_panel.add(combo_inp.getSelectionBox(),combo_inp.getInputField());
		add(input_panel);
	}

	protected String getPhantomRoutine()
	{
		return "INV.PHR.CONSIGNMENT";
	}
	protected String getReportTitle()
	{
		return "Customer Consignment Report";
	}

	/**
	 * Fields are checked in form order, and only the first empty one is reported and focused.
	 */
	protected boolean runReportAllowed()
	{
		if (branch.getID().equals(""))
		{
			showErrorMsg("Branch Field",branch);
			return false;
		}
		else if (start_date.getID().equals(""))
		{
			showErrorMsg("Start Date",start_date);
			return false;
		}
		else if (end_date.getID().equals(""))
		{
			showErrorMsg("End Date",end_date);
			return false;
		}
		else if (sort_by.getID().equals(""))
		{
			showErrorMsg("Sort By",sort_by);
			return false;
		}
		return true;
	}

	private void showErrorMsg(String msg,EComponent comp)
	{
		// For example, "Start Date Must Be Entered", with the window title as the dialog title.
		EclipseOptionPane.showErrorMessage( "showErrorMsg" , this , msg +
			" Must Be Entered" , getTitle() );
		comp.requestFocus();
	}

	protected EDynArray getParameterList()
	{
		EDynArray parameter = new EDynArray();
		// Dates and sort order are sent as their values, not their IDs; the combo sends its
		// current selection and field ID in positions 4 and 5.
		parameter.set(1,branch.getSelectedBranches());
		parameter.set(2,start_date.getValue());
		parameter.set(3,end_date.getValue());
		parameter.set(4,combo_inp.getCurrentSelectionValue());
		parameter.set(5,combo_inp.getCurrentFieldID());
		parameter.set(6,sort_by.getValue());
		return parameter;
	}
	private BranchInputField branch;
	private DateInput start_date;
	private DateInput end_date;
	private SelectionComboInput combo_inp;
	private InputField sort_by;
}
