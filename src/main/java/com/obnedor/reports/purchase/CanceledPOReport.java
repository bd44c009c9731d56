/*
 * Collects the branch, a start and end date, sort order and P/O type for the canceled purchase
 * order report run by the POE.PHR.CANCEL.ORDERS phantom. A listener fills an empty end date from
 * the start date. runReportAllowed checks branch, sort, type and dates in that order, stopping at
 * the first blank one with a message and focus on that field. getParameterList then packs the
 * values into eight numbered positions.
 */
package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class CanceledPOReport extends AbstractReportPane {
    private BranchInputField      branch;
    private DateInput st_date,end_date;
    private InputField            sortby,type;

    public CanceledPOReport() {
    	super("P");
    }

    protected void buildComponents()
    {
        branch = new BranchInputField("Branch",15,true);
	st_date = new DateInput("Start Date",true);
	end_date = new DateInput("End Date",true);
	new StartEndDateVerifier(st_date,end_date,this);
        // The leading comma gives a blank first choice, which runReportAllowed rejects for both
        // sort and type.
        sortby = new InputField("Sort By",new DataValidation(",Vendor,Order #,Date"),-1,true);
	type = new InputField("Type",new DataValidation(",Invoices,Orders,Both"),-1,true);
        InputPanel p = new InputPanel();
	p.add(new JLabel(branch.getBranchLabel()),branch);
	p.add("Start Date",st_date);
	p.add("End Date",end_date);
	p.add("Sort By",sortby);
	p.add("P/O Type",type);
	setLayout(new BorderLayout());
	add(p,BorderLayout.NORTH);
	// copy the start date to the End Date field when it is empty
	st_date.addInputChangeListener(
	new InputChangeListener() {
	    public void inputValueChanged(InputChangeEvent e) {
		if (end_date.getID().equals("")) end_date.setID(e.getNewID());
	    }
	});
    }

    protected String getPhantomRoutine() {
	return "POE.PHR.CANCEL.ORDERS";
    }

    protected String getReportTitle() {
	return "Canceled P/O Report";
    }

    public EDynArray getParameterList() {
	// The branch display text and the branch list come from Tools helpers rather than straight
	// from the branch field's ID.
	String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(),"1");
	String br_list = Tools.getBranchListParameter();
	EDynArray param = new EDynArray();
	param.set(1,br_list);
	param.set(2,br_disp);
	param.set(3,st_date.getID());
	param.set(4,end_date.getID());
	param.set(5,type.getID());
	// Position 6 is always the fixed word Summary; position 8 carries the inherited selection
	// criteria.
	param.set(6,"Summary");
	param.set(7,sortby.getID());
	param.set(8,getSelectionCriteria());
	return param;
    }

    public boolean runReportAllowed() {
	if (branch.getID().equals("")) {
	    EclipseOptionPane.showErrorMessage("runReportAllowed1",this,"Please enter a branch!");
	    branch.requestFocus();
	    return false;
	}
	if (sortby.getID().equals("")) {
	    EclipseOptionPane.showErrorMessage("runReportAllowed2",this,"Sort By field can not be blank");
	    sortby.requestFocus();
	    return false;
	}
	if (type.getID().equals("")) {
	    EclipseOptionPane.showErrorMessage("runReportAllowed3",this,"P/O type field can not be blank");
	    type.requestFocus();
	    return false;
	}
	// Focus goes to the start date even when only the end date is blank.
	if (st_date.getID().equals("") || end_date.getID().equals("")) {
	    EclipseOptionPane.showErrorMessage("runReportAllowed4",this,"Please enter a start date and an end date");
	    st_date.requestFocus();
	    return false;
	}
	return true;
    }
}
