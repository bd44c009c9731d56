/*
 * Builds the Journals report form with a branch, a source and a start and end date, and converts
 * the entries into the positional parameter list for the report routine. buildComponents delegates
 * to initComponents. initComponents creates the fields, passes both dates to a
 * StartEndDateVerifier and stacks the labelled inputs at the top of the pane. No change listeners
 * are attached, so the fields are only read when getParameterList runs.
 */
package com.obnedor.reports.gl;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class Journals extends AbstractReportPane
{
	protected BranchInputField branch_field;
	protected DateInput start_date_field;
	protected DateInput end_date_field;
	protected InputField source_field;
	protected StartEndDateVerifier verifier;
	protected JLabel branch_label;
	protected JLabel start_date_label;
	protected JLabel end_date_label;
	protected JLabel source_label;
	protected void buildComponents()
	{
		initComponents();
	}
	protected void initComponents()
	{
		this.setLayout(new BorderLayout(5, 5));
		branch_field = new BranchInputField("branch_field", 10, 1, false, false);
		branch_field.setAsInitialIDField(true);
		start_date_field = new DateInput("start_date_field", true);
		end_date_field = new DateInput("end_date_field", true);
		verifier = new StartEndDateVerifier(start_date_field, end_date_field, this);
		// These source names must match the strings compared in getParameterList exactly; any
		// other text falls back to code 1.
		source_field = new InputField("source_field", new DataValidation(",ALL,Journal Entries(J),Sales(S),Cash Receipts(C),Purchases(P),Payables(Y),Disbursements(D)"), 20, true);
		branch_label = new JLabel("Branch/Territory");
		start_date_label = new JLabel("Start Date");
		end_date_label = new JLabel("End Date");
		source_label = new JLabel("Source");

		InputPanel ipnorth = new InputPanel();
		ipnorth.add(branch_label, branch_field);
		ipnorth.add(source_label, source_field);
		ipnorth.add(start_date_label, start_date_field);
		ipnorth.add(end_date_label, end_date_field);

		add(ipnorth, BorderLayout.NORTH);
	}
/**
 *  Gets the phantomRoutine attribute of the Journals object
 *
 *@return    The phantomRoutine value
 */
	protected String getPhantomRoutine()
	{		return "GL.JRL.JRL.PHR";	}
/**
 *  Gets the reportTitle attribute of the Journals object
 *
 *@return    The reportTitle value
 */
	protected String getReportTitle()
	{		return "Journals";	}
/**
 *  Gets the parameterList attribute of the Journals object
 *
 *@return    The parameterList value
 */
	public EDynArray getParameterList()
	{
		// Branch slots 1 and 2 come from Tools helpers, and the display value is built from the
		// field's text.
		String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray list1 = new EDynArray();
		list1.set(1, br_list);
		list1.set(2, br_disp);
		list1.set(4, start_date_field.getID());
		list1.set(5, end_date_field.getID());
		// Slot 3 turns the chosen source text into a code from 1 to 7 in list order. ALL and any
		// text not listed map to 1. Example: Sales(S) gives 3 and Disbursements(D) gives 7.
		if (source_field.getID().equals("ALL") )
		{
			list1.set(3, 1);
		}
		else if (source_field.getID().equals("Journal Entries(J)") )
		{
			list1.set(3, 2);
		}
		else if (source_field.getID().equals("Sales(S)") )
		{
			list1.set(3, 3);
		}
		else if (source_field.getID().equals("Cash Receipts(C)") )
		{
			list1.set(3, 4);
		}
		else if (source_field.getID().equals("Purchases(P)") )
		{
			list1.set(3, 5);
		}
		else if (source_field.getID().equals("Payables(Y)") )
		{
			list1.set(3, 6);
		}
		else if (source_field.getID().equals("Disbursements(D)") )
		{
			list1.set(3, 7);
		}
		else
		{
			list1.set(3, 1);
		}
		return list1;
	}
}
