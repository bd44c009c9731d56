/*
 * Builds the Swing pane for the Sell Matrix Proof Report: branch, effective date, customer type
 * and an optional price-class range. runReportAllowed checks these in a fixed order and stops at
 * the first failure, focusing the field at fault. getParameterList reads the VALID.CLASSES control
 * record, sorts its classes with numeric ones before alphabetic ones, and sends them after the
 * five field values to MATRIX.PHR.PROOF.
 */
package com.obnedor.reports.pricing;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.tools.NaturalOrderComparator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SellMatrixProofReport extends AbstractReportPane {

	BranchInputField branch_field;
	DateInput eff_date;
	InputField customer_type;
	InputField pclass_from;
	InputField pclass_to;

	private static final String REPORT_TITLE = "Sell Matrix Proof Report";

	@Override
	protected void buildComponents() {
		setLayout(new BorderLayout());
		add(createMainPane(), "Center");
		add(createBottomPane(), "South");
	}

	private JPanel createMainPane() {
		JPanel main_panel = new JPanel(new BorderLayout());
		branch_field = new BranchInputField("Branch", 10, false, false, false);
		branch_field.setAsInitialIDField(true);
		eff_date = new DateInput("Effective date", Calendar.getInstance().getTime(), true);
		customer_type = new InputField("Customer type", new Validation("S:VERF.MATRIX.QUOTE.TYPE",""), 15,  true, "Customer Types", "WORK.MISC");
		InputPanel tmp = new InputPanel();
		tmp.add("Branch", branch_field);
		tmp.add("Effective Date", eff_date);
		tmp.add("Customer Type", customer_type);
		main_panel.add(tmp, "Center");
		return main_panel;
	}

	private JPanel createBottomPane() {
		JPanel bottom_panel = new JPanel(new GridLayout(1, 2));
		pclass_from = new InputField("Price_class_from", new Validation("S:VERF.PRICE.CLASS",""), -1, true);
		pclass_to = new InputField("Price_class_to", new Validation("S:VERF.PRICE.CLASS",""), -1, true);

		InputPanel left = new InputPanel();
		left.add("From", pclass_from);
		InputPanel right = new InputPanel();
		right.add("To", pclass_to);

		bottom_panel.add(left);
		bottom_panel.add(right);

		// The empty border has zero insets, so only the titled border changes the look.
		bottom_panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Include Price Classes"),
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		return bottom_panel;
	}

	@Override
	public boolean runReportAllowed() {
		// Each check shows its message, moves focus to the field and returns false, so later
		// checks run only once earlier ones pass.
		if (branch_field.getID().equals("")) {
			showErrorMessage("Branch");
			branch_field.requestFocus();
			return false;
		}

		if (eff_date.getID().equals("")) {
			showErrorMessage("Effective Date");
			eff_date.requestFocus();
			return false;
		}
		
		// This check and the next one require the range to be filled at both ends or left blank at
		// both.
		if (pclass_from.getID().equals("") && !pclass_to.getID().equals("")) {
			showErrorMessage("From Price Class");
			pclass_from.requestFocus();
			return false;
		}
		
		if (!pclass_from.getID().equals("")&& pclass_to.getID().equals("")) {
			showErrorMessage("To Price Class");
			pclass_to.requestFocus();
			return false;
		}
		
		// With both ends blank the sorted list is ["", ""], so validation passes. With from "10"
		// and to "9", natural order gives ["9", "10"], so it fails. Equal values pass.
		if (!validation()) {
			EclipseOptionPane.showErrorMessage("runReportAllowed", this,
					"From Price Class Must Be Less Than To Price Class");
			pclass_from.requestFocus();
			return false;
		}
		
		// By now a blank From means the whole range is blank, so a customer type becomes required
		// instead.
		if (pclass_from.getID().equals("")	&& customer_type.getID().equals("")) {
			showErrorMessage("From Price Class");
			pclass_from.requestFocus();
			return false;
		}
		return true;
	}

	// True when the from price class sorts first in natural order
	private boolean validation() {
		ArrayList<String> validar = new ArrayList<>();
		validar.add(pclass_from.getID());
		validar.add(pclass_to.getID());
		Collections.sort(validar, new NaturalOrderComparator());
		if (pclass_from.getID().equals(validar.get(0))) {
			return true;
		}
		return false;
	}

	private void showErrorMessage(String err_msg) {
		EclipseOptionPane.showMessageDialog(
				"showErrorMessage",
				this,
				err_msg + " is a Required Field", getReportTitle(),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Builds the report parameters; the valid price classes are sent numeric ones first, then alphabetic ones.
	 */
	@Override
	public EDynArray getParameterList() {
		EDynArray sort_class = new EDynArray();
		EDynArray alpha_class = new EDynArray();
		// Each value of attribute 1 in the control record is placed into either the numeric or the
		// alphabetic list.
		EDynArray all_class = Tools.readControlRecord("VALID.CLASSES");
		int cls_cnt = all_class.dcount(1);
		for (int cls = 1; cls <= cls_cnt; cls++) {
			String cur_class = all_class.get(1, cls).toString();
			if (Tools.isNumeric(cur_class)) {
				// Numeric classes are looked up and inserted with the same unpadded value.
				int loc = Tools.locate(cur_class, sort_class, 1, 0, "AR");
				// A result below 1 is treated as not found, and its negation is used as the insert
				// position. A class that is already present is skipped, so duplicates are dropped.
				if (loc < 1) {
					loc *= -1;
					sort_class.insert(1, loc, cur_class);
				}
			} else {
				int loc = Tools.locate(cur_class, alpha_class, 1, 0, "AL");
				if (loc < 1) {
					loc *= -1;
					alpha_class.insert(1, loc, cur_class);
				}
			}
		}
		int alpha_count = alpha_class.dcount(1);
		// Alphabetic classes are appended after all numeric ones in attribute 1 of sort_class.
		for (int cls = 1; cls <= alpha_count; cls++) {
			String cur_class = alpha_class.get(1, cls).toString();
			sort_class.append(1, cur_class);
		}
		// The branch is sent as its display string and the other fields as IDs. The sorted class
		// list goes last, so its contents follow the five fields in the resulting array.
		String params = branch_field.getDisplayString() + '\376'
				+ eff_date.getID() + '\376' + pclass_from.getID() + '\376'
				+ pclass_to.getID() +  '\376' + customer_type.getID() + '\376'
				+ sort_class;
		return new EDynArray(params);
	}

	@Override
	protected String getPhantomRoutine() {
		return "MATRIX.PHR.PROOF";
	}

	@Override
	protected String getReportTitle() {
		return REPORT_TITLE;
	}

	
}
