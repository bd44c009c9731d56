/*
 * Lets a user pick a branch or territory and an invoice date range, then starts the
 * AVA.TAX.PH.COMMIT.TH routine to commit the matching invoices to Avalara. buildComponents creates
 * the fields that runReportAllowed and getParameterList read, so it must run first. Print and hold
 * are turned off and the run action is relabelled Begin Commit. Process control depends on the
 * user's PHANTOM.THREAD.COUNT authorization level.
 */
package com.obnedor.reports.orders;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AvalaraTaxCommit extends AbstractReportPane {

	private DateInput startDateInput;
	private DateInput endDateInput;
	private StartEndDateVerifier dateVerifier;
	private BranchInputField branchInput;

	public AvalaraTaxCommit() {
		super("S");
	}

	@Override
	protected void buildComponents() {

		setLayout(new BorderLayout());

		this.startDateInput = new DateInput("startDateInput", true);
		this.endDateInput = new DateInput("endDateInput", true);
		// Links the two date fields as a start and end range.
		this.dateVerifier = new StartEndDateVerifier(startDateInput, endDateInput, this);

		this.branchInput = new BranchInputField("branchInput", 10, 1, false, false);
		this.branchInput.setAsInitialIDField(true);

		InputPanel panel = new InputPanel();
		panel.add("Branch/Territory/All", branchInput);
		panel.add("Start Date", startDateInput);
		panel.add("End Date", endDateInput);

		// The empty title frames the pane with no caption text.
		setBorder(BorderFactory.createTitledBorder(""));

		// The HTML label breaks the instructions onto three lines at each <br/>.
		JLabel label = new JLabel("<html>Choose branch and date range from which to select invoices.<br/>"
				+ "Selected invoices will be committed to Avalara.<br/>"
				+ "Press the Run button to begin the commit process.");
		JPanel labelPanel = new JPanel();
		labelPanel.setBorder(new EmptyBorder(5, 2, 5, 2));
		labelPanel.add(label);
		add(labelPanel, BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);

	}

	@Override
	protected String getReportTitle() {
		return "Avalara Tax Commit";
	}

	@Override
	protected String getPhantomRoutine() {
		return "AVA.TAX.PH.COMMIT.TH";
	}

	@Override
	public boolean hasPrintAbility() {
		return false;
	}

	@Override
	public boolean hasHoldAbility() {
		return false;
	}

	@Override
	public boolean hasProcessControl() {
		// Process control is offered only when the level is above zero; zero or a negative level
		// hides it.
		int level = Authorization.getLevel("PHANTOM.THREAD.COUNT");
		if (level > 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getBeginActionDescription() {
		return "Begin Commit";
	}

	@Override
	public String getBeginActionToolTip() {
		return "Commit Invoices in Given Date Range to Avalara";
	}

	@Override
	protected boolean runReportAllowed() {
		// Every missing value is collected first, so one dialog lists all of them, one per line,
		// instead of stopping at the first.
		ArrayList<String> errors = new ArrayList<>();

		if (this.branchInput.getID().equals("")) {
			errors.add("You must fill in the branch for orders to commit.");
		}

		if (this.startDateInput.getID().equals("")) {
			errors.add("You must fill in the start date.");
		}

		if (this.endDateInput.getID().equals("")) {
			errors.add("You must fill in the end date.");
		}

		if (!errors.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (String s : errors) {
				builder.append(s);
				builder.append("\n");
			}

			EclipseOptionPane.showErrorMessage("commitError", this, builder.toString(), "Cannot Run Avalara Commit");
			return false;
		}

		return true;
	}

	@Override
	protected EDynArray getParameterList() {

		// The branch list comes from Tools.getBranchListParameter, which takes no argument here;
		// only the display parameter is built from branchInput's text, with "1" passed alongside
		// it.
		String branchList = Tools.getBranchListParameter();
		String branchDisplay = Tools.getBranchDisplayParameter(this.branchInput.getDisplayString(), "1");

		// Positions are set explicitly: 1 is the start date, 2 the end date, 3 the branch list and
		// 4 the branch display.
		EDynArray parameters = new EDynArray();
		parameters.set(1, this.startDateInput.getID());
		parameters.set(2, this.endDateInput.getID());
		parameters.set(3, branchList);
		parameters.set(4, branchDisplay);
		return parameters;

	}

}
