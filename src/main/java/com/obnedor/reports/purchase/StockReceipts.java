/*
 * Collects input for the stock receipts register and turns it into a positional parameter list for
 * the host phantom routine POE.PHR.RECV.REG. buildComponents creates the fields that
 * runReportAllowed and getParameterList later read, so it must run before either of them. Two
 * button groups let the user pick the branch basis (Purchasing or Receiving) and the unit of
 * measure display (Lowest or Ordered).
 */
package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;

public class StockReceipts extends AbstractReportPane implements ActionListener {
	public StockReceipts() {
		super("P");
	}
	/**
	 * Batch starts as ALL. Each radio pair shares a ButtonGroup, so selecting one button clears
	 * the other; Purchasing and Lowest start selected. The text fields fill the center and the two
	 * radio panels sit side by side below them.
	 */
	@Override
	public void buildComponents() {
		branch = new BranchInputField("Branch", 16, true);
		branch.setAsInitialIDField(true);

		start_date = new DateInput("Start Date", true);
        end_date = new DateInput("End Date", true);

		batch = new InputField("Batch");
        batch.setValue("ALL");

		ven_id = new InputField("VENDOR", new VendorValidation(), 30, true);

		unrec_only = new EclipseCheckBox("Unrec");

		InputPanel a_panel = new InputPanel();
		a_panel.add("Branch/Territory", branch);
		a_panel.add("Start Date", start_date);
		a_panel.add("End Date", end_date);
		a_panel.add("Batch", batch);
		a_panel.add("Vendor", ven_id);
		a_panel.add("Unreconciled Only", unrec_only);

		br_purch = new EclipseRadioButton("br_purch", "Purchasing", true);
		br_recv = new EclipseRadioButton("br_recv", "Receiving", false);

		ButtonGroup br = new ButtonGroup();
		br.add(br_purch);
		br.add(br_recv);

		InputPanel br_panel = new InputPanel();
		br_panel.setBorder(BorderFactory.createTitledBorder("Branch"));
		br_panel.add(br_purch);
		br_panel.add(br_recv);

		uom_lowest = new EclipseRadioButton("uom_lowest", "Lowest", true);
		uom_ordered = new EclipseRadioButton("uom_ordered", "Ordered", false);

		ButtonGroup uom_disp = new ButtonGroup();
		uom_disp.add(uom_lowest);
		uom_disp.add(uom_ordered);

		InputPanel ud_panel = new InputPanel();
		ud_panel.setBorder(BorderFactory.createTitledBorder("Unit Of Measure Display"));
		ud_panel.add(uom_lowest);
		ud_panel.add(uom_ordered);

		InputPanel b_panel = new InputPanel();
		b_panel.setLayout(new GridLayout(1, 2));
		b_panel.add(br_panel);
		b_panel.add(ud_panel);

		setLayout(new BorderLayout());
		add(a_panel, BorderLayout.CENTER);
		add(b_panel, BorderLayout.SOUTH);
	}
	@Override
	public String getPhantomRoutine() {
		return "POE.PHR.RECV.REG";
	}
	@Override
	public String getReportTitle() {
		return "Stock Receipts";
	}
	/**
	 * Parameters are positional, 1 through 10, and must match what the phantom routine expects.
	 * Position 4 is a branch list built by Tools with no input, and position 5 is a display value
	 * derived from the branch field's display string. Position 7 is a boolean rather than a
	 * "1"/"0" string.
	 */
	@Override
	public EDynArray getParameterList() {
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		EDynArray u = new EDynArray();
		u.set(1, start_date.getID());
		u.set(2, end_date.getID());
		u.set(3, batch.getID());
		u.set(4, br_list);
		u.set(5, br_disp);
		u.set(6, ven_id.getID());
		if (unrec_only.isSelected()) {
			u.set(7, true);
		} else {
			u.set(7, false);
		}
		u.set(8, getSelectionCriteria());
		// Each radio pair is grouped, so when br_purch is not selected the report reports
		// Receiving, and when uom_lowest is not selected it reports Ordered.
		if (br_purch.isSelected()) {
			u.set(9, "Purchasing");
		} else {
			u.set(9, "Receiving");
		}
		if (uom_lowest.isSelected()) {
			u.set(10, "Lowest");
		} else {
			u.set(10, "Ordered");
		}
		return u;
	}
	/**
	 * Checks branch, then start date, then end date, and stops at the first empty one with a
	 * message and focus on that field. With all three empty, only the branch message appears.
	 */
	@Override
	public boolean runReportAllowed() {
		if (branch.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "Please enter a branch.");
			branch.requestFocus();
			return false;
		}
		if (start_date.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed2", this, "Please enter a start date.");
			start_date.requestFocus();
			return false;
		}
		if (end_date.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed3", this, "Please enter an end date.");
			end_date.requestFocus();
			return false;
		}
		return true;
	}
    /**
     * Protected so subclasses can read or change the form fields.
     */
    protected BranchInputField branch;
    protected DateInput start_date;
   	protected DateInput end_date;
    protected InputField batch;
    protected InputField ven_id;
    protected EclipseCheckBox unrec_only;
	protected EclipseRadioButton br_purch;
	protected EclipseRadioButton br_recv;
	protected EclipseRadioButton uom_lowest;
	protected EclipseRadioButton uom_ordered;
}
