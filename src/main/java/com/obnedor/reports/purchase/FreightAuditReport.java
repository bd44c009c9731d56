/*
 * Gathers branch, date range, freight, directs, paid-only and selection-date choices for the
 * freight audit report run by the POE.PHR.FGHT.AUDIT phantom. inputValueChanged fills an empty end
 * date from the start date and locks the selection date to Receive Date while paid activity only
 * shows No. runReportAllowed requires a start date and fills defaults for the end date and directs
 * before getParameterList builds nine numbered positions.
 */
package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.Toolkit;

public class FreightAuditReport extends AbstractReportPane implements InputChangeListener {
	private BranchInputField branch;
	private DateInput st_date;
	private DateInput ed_date;
	private InputField freight;
	private InputField directs;
	private InputField paid_only;
	private InputField select_date;

	public FreightAuditReport() {
		super("P");
	}

	public String getReportTitle() {
		return "Freight Audit Report";
	}

	public String getPhantomRoutine() {
		return "POE.PHR.FGHT.AUDIT";
	}

	public void buildComponents()
	{
		InputPanel input_panel = new InputPanel();

		branch = new BranchInputField("BRANCH", 20, true);
		input_panel.add("Branch/Territory",branch);

		st_date = new DateInput("Start Date",true);
		st_date.addInputChangeListener(this);
		input_panel.add(st_date,"Start Date");

		ed_date = new DateInput("End Date",true);
		input_panel.add(ed_date,"End Date");

		new StartEndDateVerifier(st_date,ed_date,this);

		DataValidation valid_frght = new DataValidation(",All,In Only");
		freight = new InputField("Freight",valid_frght,20,false);
		freight.setValue("All");
		input_panel.add(freight,"Freight");

		DataValidation valid_directs = new DataValidation(",Include,Exclude,Only");
		directs = new InputField("Directs",valid_directs,20,false);
		directs.setValue("Exclude");
		directs.addInputChangeListener(this);
		input_panel.add(directs,"Directs");

		// Starts with a blank ID but shows No, so the selection date starts locked to Receive
		// Date.
		paid_only = new InputField("Paid Only",new YNValidation(),-1,true);
		paid_only.setValue("","No");
		paid_only.addInputChangeListener(this);
		input_panel.add(paid_only,"Paid Activity Only");

		DataValidation valid_dates = new DataValidation(",Receive Date,Payable Date");
		select_date = new InputField("selectDate_inp",valid_dates,20,false);
		select_date.setValue("Receive Date");
		// Stays read-only until paid activity only is changed away from No.
		select_date.setEditable(false);
		input_panel.add(select_date,"Selection Date");

		add(input_panel);
	}

	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(st_date)) {
			if (ed_date.getID().equals(""))
				ed_date.setValue(st_date.getValue());
		} else if (evt.getSource().equals(paid_only)) {
			// Switching back to No also resets the selection date to Receive Date, so a Payable
			// Date choice is not kept while locked.
			if (paid_only.getDisplayString().equals("No")) {
				select_date.setValue("Receive Date");
				select_date.setEditable(false);
			} else {
				select_date.setEditable(true);
			}
		}
	}

	/**
	 * Beeps and focuses the start date when it is blank; otherwise copies the start date into an
	 * empty end date and resets a blank directs choice to Exclude, so the report runs with both
	 * dates and a directs value.
	 */
	public boolean runReportAllowed() {
		if (st_date.getID().equals("")) {
			st_date.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false; }

		if (ed_date.getID().equals(""))
			ed_date.setValue(st_date.getValue());

		if (directs.getID().equals("")) 
			directs.setValue("Exclude");

		return true;
	}

	protected EDynArray getParameterList()
	{
		String selection = super.getSelectionCriteria();
        	EDynArray array = new EDynArray();
        	// Position 1 is the field's selected branch list and position 2 its display text.
        	array.set(1,branch.getSelectedBranches());
        	array.set(2,branch.getDisplayString());
        	array.set(3,st_date.getID());
        	array.set(4,ed_date.getID());
        	array.set(5,selection);
        	array.set(6,freight.getID());
        	array.set(7,directs.getID());
        	array.set(8,paid_only.getID());
        	// Position 9 sends the display text, such as Receive Date, rather than the ID.
        	array.set(9,select_date.getDisplayString());

		System.out.println(""+array);
		return array;
	}
}
