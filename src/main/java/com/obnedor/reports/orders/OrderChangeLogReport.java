package com.obnedor.reports.orders;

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
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

/**
 * This Report Prints Ledger Change Log File
 */
public class OrderChangeLogReport extends AbstractReportPane {
	private DateInput start_date;
	private DateInput end_date;
	private BranchInputField branch;
	private InputField user_field;
	private InputField order_type;
	private InputField select_pattern;

	protected void buildComponents() {
		branch = new BranchInputField("branch", 15, true);
		start_date = new DateInput("startdate", true);
		start_date.addInputChangeListener(new InputChangeListener() {
			public void inputValueChanged(InputChangeEvent e) {
				// The start date fills the end date only while the end date is blank, so a chosen
				// end date is not overwritten.
				if (end_date.getID().equals("")) {
					end_date.setID(e.getNewID());
				}
			}
		});
		end_date = new DateInput("endate", true);
		// The verifier registers itself with the inputs; no reference to it is kept.
		new StartEndDateVerifier(start_date, end_date, this);
		user_field = new InputField("useridfield", new Validation("S:VERF.USER.ID.ONLY", "MCU"), -1, true);
		order_type = new InputField("ordertype", new DataValidation(",Sales,Purchase,Transfer,ALL"), -1, true);
		// A null validation leaves the select pattern as free text.
		select_pattern = new InputField("selectPattern", null, -1, true);

		InputPanel p = new InputPanel();
		p.add(branch.getBranchLabel(), branch);
		p.add("Start Date", start_date);
		p.add("End Date", end_date);
		p.add("User ID", user_field);
		p.add("Order Type", order_type);
		p.add("Select Pattern", select_pattern);
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		setTitle("Order Change Log Report");
	}

	/**
	 * Check if this report can be run or not. This method will be executed
	 * every time the user pushes the generate report button on the report pane.
	 * 
	 * @return True if the user can generate the report, false otherwise. This
	 *         method will call showErrorMessage to tell the user if it can not
	 *         be run.
	 */
	public boolean runReportAllowed() {
		if (order_type.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "Please enter an order type");
			order_type.requestFocus();
			return false;
		}
		if (start_date.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed2", this, "Please enter a start date");
			start_date.requestFocus();
			return false;
		}
		// The report needs either a user ID or a select pattern; both may be given.
		if (user_field.getID().equals("") && select_pattern.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed3", this, "Please enter an select pattern");
			select_pattern.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * SOE.PHR.LEDGER.LOG
	 */
	protected String getPhantomRoutine() {
		return "SOE.PHR.LEDGER.LOG";
	}

	protected String getReportTitle() {
		return "Order Change Log Report";
	}

	/**
	 * List of parameters to send to the host
	 * 
	 * @return a list of parameters to send to the host
	 */
	public EDynArray getParameterList() {
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray e = new EDynArray();
		// Display comes before the list here, the reverse of the order used in
		// OpenSaleOrderReport.
		e.set(1, br_disp);
		e.set(2, br_list);
		e.set(3, start_date.getID());
		// The end date may still be blank if only a start date was typed without triggering the
		// listener.
		e.set(4, end_date.getID());
		e.set(5, user_field.getID());
		// Only the first letter of the order type is sent, for example "S" for Sales or "A" for
		// ALL.
		e.set(6, Tools.subString(1, 1, order_type.getID()));
		e.set(7, select_pattern.getID());
		return e;
	}
}
