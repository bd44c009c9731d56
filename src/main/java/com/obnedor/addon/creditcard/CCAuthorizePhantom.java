/*
 * A report pane that collects a branch and one or more print statuses, then passes them to the
 * CC.PH.PHANTOM.AUTH phantom routine. runReportAllowed blocks the run until both inputs are filled
 * in. getParameterList then packs the branch list, the status IDs and the branch display text into
 * positions 1 to 3. Printing is turned off.
 */
package com.obnedor.addon.creditcard;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class CCAuthorizePhantom extends AbstractReportPane {
	
	private BranchInputField branch;
	private InputField prt_status;
	
	public ContentPane getMessageReceiverContentPane() { return null; }
	
	protected void buildComponents() {
		this.branch = new BranchInputField("branchInput", 20, true, false);
		EDynArray stat_ids = new EDynArray();
		// Codes and labels are paired by value position. For example, value 4 holds "B" in
		// stat_ids and "B - Print Invoices" in stat_disps.
		stat_ids.set(1, 1, "P");
		stat_ids.set(1, 2, "Q");
		stat_ids.set(1, 3, "N");
		stat_ids.set(1, 4, "B");
		stat_ids.set(1, 5, "M");
		EDynArray stat_disps = new EDynArray();
		stat_disps.set(1, 1, "P - Detailed Invoice Preview Report");
		stat_disps.set(1, 2, "Q - Invoice Preview Queue");
		stat_disps.set(1, 3, "N - No Print");
		stat_disps.set(1, 4, "B - Print Invoices");
		stat_disps.set(1, 5, "M - Manifest");
		this.prt_status = new InputField("prt_status", new DataValidation(stat_ids, stat_disps), -1, true, "Multiple Print Statuses", "");
		InputPanel p = new InputPanel();
		p.add(this.branch.getBranchLabel(), 'B', this.branch);
		p.add("Print Status", this.prt_status);
		setLayout(new BorderLayout());
		add(p, "North");
	}
	
	public boolean hasPrintAbility() { return false; }
	
	protected String getPhantomRoutine() { return "CC.PH.PHANTOM.AUTH"; }
	
	public EDynArray getParameterList() {
		// Position 1 gets the branch list from getBranchListParameter, which takes nothing from
		// this pane. Position 3 gets the display form of the entered branch.
		String br_disp = Tools.getBranchDisplayParameter(this.branch.getDisplayString(), "1", "1");
		String br_list = Tools.getBranchListParameter();
		EDynArray param = new EDynArray();
		param.set(1, br_list);
		param.set(2, this.prt_status.getID());
		param.set(3, br_disp);
		return param;
	}
	
	protected String getReportTitle() { return "Credit Card Authorize Phantom"; }
	
	protected boolean runReportAllowed() {
		// Branch is checked first, so focus goes to the first empty field, and only one error
		// shows per attempt.
		if (this.branch.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("Enter a branch", this, "Please enter a branch");
			this.branch.requestFocus();
			return false;
		}
		if (this.prt_status.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("Enter a status", this, "Please enter print statuses");
			this.prt_status.requestFocus();
			return false;
		}
		return true;
	}
}
