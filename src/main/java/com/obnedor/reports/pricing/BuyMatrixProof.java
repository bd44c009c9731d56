/*
 * Collects a branch and an effective date for a buy matrix proof report and hands them on as three
 * parameter slots. buildComponents fills an InputPanel at the top of a BorderLayout.
 * runReportAllowed rejects an empty branch or date and reports only the first missing field.
 * getParameterList builds the slots from the branch display text, the Tools branch list and the
 * date ID.
 */
package com.obnedor.reports.pricing;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class BuyMatrixProof extends AbstractReportPane {
	// -------------------------------------
	// Variable Declarations
	// -------------------------------------
	private BranchInputField branch;
	private DateInput eff_date;

	// -------------------------------------
	// Methods
	// -------------------------------------
	public BuyMatrixProof(){
		super(NO_SELECTION_TYPE);
	}

	protected void buildComponents(){
		//-----------------------------
		//	Set the Layout
		//-----------------------------
		setLayout(new BorderLayout());

		//-----------------------------
		//	Populate Top Panel
		//-----------------------------
		InputPanel input_panel = new InputPanel();
		branch = new BranchInputField("Branch",20,1,false,false);
		// The branch starts as ALL and the date as the host date, so both checks in
		// runReportAllowed pass unless the user clears a field.
		branch.setValue("ALL");
		input_panel.add("Branch",branch);

		eff_date = new DateInput("Effective Date",true);
		eff_date.setValue(ToolsDateTime.convertEclipseDate(ToolsDateTime.getHostDate()));
		input_panel.add("Effective Date",eff_date);

		add(input_panel,BorderLayout.NORTH);

	}

	protected String getPhantomRoutine(){
		return("MATRIX.PHR.BUY.OVRD");
	}

	protected String getReportTitle(){
		return("Buy Matrix Proof Report");
	}

	protected boolean runReportAllowed()
	{
		// The branch is checked before the date; on failure the message names the field and focus
		// moves to it so the user can correct it.
		if (branch.getID().equals("")){
			showErrorMsg("Branch Field", branch);
			return(false);
		}
		else if (eff_date.getID().equals("")){
			showErrorMsg("Effective Date", eff_date);
			return(false);
		}
		return(true);
	}

	private void showErrorMsg(String msg, EComponent comp){
		// The dialog text is the field name followed by " Must Be Entered", shown under the pane's
		// title.
		EclipseOptionPane.showErrorMessage("showErrorMsg",this,msg + " Must Be Entered", getTitle());
		comp.requestFocus();
	}

	protected EDynArray getParameterList(){
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		// Parameters
		EDynArray parameter = new EDynArray();
		parameter.set(1,br_disp);
		parameter.set(2,br_list);
		// Slot 3 sends the date ID, like the date getID calls used in the other reports.
		parameter.set(3,eff_date.getID());
		return(parameter);
	}
}
