/*
 * Builds the input screen for a vendor payables report as of one date and packs the choices into a
 * positional parameter list for a back-end routine. buildComponents creates and lays out the
 * fields, and reportFrameOpened fills in today's date and the Payable sort when the frame opens.
 * getParameterList reads the fields' current IDs with no check of its own.
 */
package com.obnedor.reports.ap;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JLabel;

public class VendorPayables extends AbstractReportPane
{

	private BranchInputField branch_field;
	private DateInput as_of_date;
	private InputField sort_by;
	private InputField vendor_currency;
	private InputField report_currency;

	protected void buildComponents()
	{
		branch_field = new BranchInputField("Branch", 20, 1, false, false);
		branch_field.setAsInitialIDField(true);

		as_of_date = new DateInput("Date", true);
		// The as-of date may not be left blank.
		as_of_date.setNullsAllowed(false);

		sort_by = new InputField("SortBy", new DataValidation(",Payable,Vendor"), 7, false);

		vendor_currency = new CurrencyInputField("VendorCurrency", true, true);
	    report_currency = new CurrencyInputField("ReportCurrency", true, false);


		InputPanel input_panel = new InputPanel();
		input_panel.add(new JLabel(branch_field.getBranchLabel()), branch_field);
		input_panel.add(new JLabel("As of Date"), as_of_date);
		input_panel.add(new JLabel("Sort By"), sort_by);
	   	input_panel.add(new JLabel("Vendor Currency"), vendor_currency);
		input_panel.add(new JLabel("Report Currency"), report_currency);

		setLayout(new BorderLayout(5, 5));
		add(input_panel, BorderLayout.NORTH);

		setTitle("Vendor Payables Report");
	}

	/**
	 * Defaults are set here rather than in buildComponents, so each opening of the frame resets
	 * the date to today and the sort to Payable.
	 */
	public void reportFrameOpened(EclipseFrameEvent evt)
	{
		as_of_date.setDate(new Date());
		sort_by.setValue("Payable");
	}

	protected String getPhantomRoutine()
	{
		return "AP.PHR.VEN.PAYABLES";
	}

    protected String getReportTitle()
    {
	    return "Vendor Payable Summary Report";
    }

	public EDynArray getParameterList()
	{
		// The branch display comes from the field's text with "1", while the branch list comes
		// from Tools alone and not from this field.
		String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray list = new EDynArray();
		// Parameter positions are fixed by these calls: date, branch list, branch display, sort,
		// vendor currency and report currency.
		list.set(1, as_of_date.getID());
		list.set(2, br_list);
		list.set(3, br_disp);
		list.set(4, sort_by.getID());
	   list.set(5, vendor_currency.getID());
		list.set(6, report_currency.getID());

		return list;
	}
}
