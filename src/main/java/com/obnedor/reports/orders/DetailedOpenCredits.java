/*
 * Collects the settings for a detailed open credits report: batch, branch and sort order. The
 * branch field starts with every branch returned by a server subroutine selected, and the sort
 * field starts on Customer. runReportAllowed requires a branch and a sort choice. getParameterList
 * then joins the batch, branch ID, branch display text, sort label and selection criteria into one
 * delimited array.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class DetailedOpenCredits extends AbstractReportPane {

	private static final Logger LOGGER = Logger.getLogger(DetailedOpenCredits.class);
	private InputField batch_field;
	private BranchInputField branch_field;
	private InputField sortby_field;

	public DetailedOpenCredits() {
		super("S");
	}

	protected void buildComponents() {
		batch_field = new InputField("Batch", null, 35, true);
		branch_field = new BranchInputField("Branch", 20, true);
		// Passing true sets argument 1 to "1" before the branch subroutine is called.
		branch_field.setValue(getBranches(true));
		branch_field.setSelectedBranchesToAll();
		sortby_field = new InputField("SortBy", new DataValidation(",Time,Customer,Invoice#"), 20, false);
		sortby_field.setDisplayString("Customer");
		sortby_field.setID("Customer");
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gc = Tools.createConstraints();
		setLayout(gb);
		add(Tools.createLabel("Batch", 'B', batch_field), gc);
		add(Tools.createLabel("Branch/Territory", 'T', branch_field), gc);
		add(Tools.createLabel("Sortby", 'o', sortby_field), gc);
		// Moves the fields into the next column after the labels, and weightx gives that column
		// any extra width.
		gc.gridx = 1;
		gc.weightx = 1.0D;
		add(batch_field, gc);
		add(branch_field, gc);
		add(sortby_field, gc);
	}

	protected String getReportTitle() {
		return "Detailed Open Credits";
	}

	protected String getPhantomRoutine() {
		return "PRC.PHR.NEG.ORDER";
	}

	protected EDynArray getParameterList() {
		String temp = "";
		String sort_opt = "";
		// Any display value other than Customer or Time, including "Invoice#", is sent as "Invoice
		// #" with a space.
		if (sortby_field.getDisplayString().equals("Customer"))
			sort_opt = "Customer";
		else if (sortby_field.getDisplayString().equals("Time"))
			sort_opt = "Time";
		else
			sort_opt = "Invoice #";
		temp = batch_field.getID() + "þ" + branch_field.getID() + "þ" + branch_field.getDisplayString() + "þ" + sort_opt
				+ "þ" + getSelectionCriteria();
		return new EDynArray(temp);
	}

	public void showErrorMsg(String what_error) {
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " must not be blank!", getTitle());
	}

	protected boolean runReportAllowed() {
		if (branch_field.getID().equals("")) {
			showErrorMsg("Branch Field ");
			branch_field.requestFocus();
			return false;
		}
		if (sortby_field.getID().equals("")) {
			showErrorMsg("Sort By Field ");
			sortby_field.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * If the subroutine call fails, the error is logged and the initial empty array is returned.
	 */
	public EDynArray getBranches(boolean terok) {
		EDynArray valid_branches = new EDynArray("");
		EclipseSubroutine get_branches;
		get_branches = new EclipseSubroutine("JAVA.VERIFY.BR", 4);
		try {
			if (terok)
				get_branches.setArg(1, "1");
			get_branches.call();
			valid_branches = new EDynArray(get_branches.getArg(0));
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine JAVA.VERIFY.BR.", e);
		}
		return valid_branches;
	}
}
