/*
 * Builds an equipment profit report pane with inputs for an as-of date, branches, equipment IDs
 * and a report type. Running is blocked until a branch and a date are present. The inputs are
 * mapped into a five-attribute parameter list for EQUIP.PHR.PROFIT.
 */
package com.obnedor.reports;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.util.Date;

public class EquipmentProfitReport extends AbstractReportPane
{
	private DateInput asof_date;
	private BranchInputField branch_field;
	private InputField equip_field;
	private InputField report_field;
	
	@Override
	protected String getReportTitle()
	{
		return "Equipment Profit Report";
	}

	@Override
	protected void buildComponents()
	{
		// The date starts at today, so the date check passes unless the user clears it.
		asof_date = new DateInput("asof_date", new Date());
		branch_field = new BranchInputField("branch_field", 15, false);
		branch_field.setAsInitialIDField(true);
		equip_field = new InputField("equip_field", new Validation("EQUIPMENT,1","MCU"), -1, true, "Equipment IDs", "");
		// The leading comma adds an empty first choice, and Detail is preset on the next line.
		report_field = new InputField("report_field", new DataValidation(",Summary,Detail"), -1, false);
		report_field.setValue("Detail");

		InputPanel p = new InputPanel();
		p.add("As Of Date",asof_date);
		p.add("Branch",branch_field);
		p.add("Equipment",equip_field);
		p.add("Report Type",report_field);
		
		this.setLayout(new BorderLayout());
		this.add(p,BorderLayout.NORTH);
	}

	@Override
	public boolean runReportAllowed()
	{
		// The branch is checked before the date, and only the first failure is shown.
		if(branch_field.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("runReportAllowed1",this,"A branch must be entered");
			return false;
		}
		if(asof_date.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("runReportAllowed2",this,"As of date must be entered");
			return false;
		}
		return true;
	}

	@Override
	protected String getPhantomRoutine()
	{
		return "EQUIP.PHR.PROFIT";
	}

	@Override
	public EDynArray getParameterList()
	{
		EDynArray data = new EDynArray();
		data.set(1,asof_date.getID());
		// Attributes 2 and 3 both receive the same raised list of selected branches.
		data.set(2,Tools.raise(branch_field.getSelectedBranches()));
		data.set(3,Tools.raise(branch_field.getSelectedBranches()));
		data.set(4,equip_field.getID());
		// Any value other than "Detail", including a blank one, sends "S".
		if (report_field.getID().equals("Detail"))
			data.set(5, "D");
		else
			data.set(5, "S");
		return data;
	}

}
