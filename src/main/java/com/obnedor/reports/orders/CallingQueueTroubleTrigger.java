/*
 * Collects the limits for a trouble-order notification run by the CALLINGQ.PH.TROUBLE phantom
 * routine. buildComponents creates seven inputs. runReportAllowed blocks the run until days in
 * trouble, end date and branch are filled. getParameterList maps the inputs, plus fixed values, to
 * positions 1 to 12. The CALLING.QUEUE authorization level is read once per instance; below 2 it
 * locks the writer to the current user, and at -1 it closes the window.
 */
package com.obnedor.reports.orders;

import com.obnedor.Authorization;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class CallingQueueTroubleTrigger extends AbstractReportPane {
	private NumberInput daysInTrouble;
	private DateInput endDate;
	private BranchInputField branch;
	private InputField writer;
	private InputField shipVia;
	private InputField insideSales;
	private InputField outsideSales;

	private int authLevel = Authorization.getLevel("CALLING.QUEUE");

	private static final long serialVersionUID = 14732714672664L;

	public CallingQueueTroubleTrigger() {
		super();
	}

	public boolean hasPrintAbility() {
		return false;
	}

	protected void buildComponents() {
		daysInTrouble = new NumberInput("daysInTrouble");
		// Nulls are disallowed here, and runReportAllowed also checks this field and endDate for
		// an empty ID before the run.
		daysInTrouble.setNullsAllowed(false);
		endDate = new DateInput("endDate", true);
		endDate.setNullsAllowed(false);
		branch = new BranchInputField("Branch", 20, 1, false,
				false);

		writer = new InputField("writer", new Validation(
				"INITIALS", ""), 15, true);
		shipVia = new InputField("shipVia", new Validation(
				"F:SHIP.VIAS", "MCU"), 35, true);
		insideSales = new InputField("insideSales", new Validation(
				"INITIALS", ""), 15, true);
		outsideSales = new InputField("outsideSales",
				new Validation("INITIALS", ""), 15, true);

		// Below level 2 the writer is set to the session user and disabled, so that ID goes out as
		// parameter 5.
		if (authLevel < 2) {
			writer.setValue(EclipseSession.getUserID());
			writer.setEnabled(false);
		}

		JLabel text = new JLabel("Schedule or click Begin");

		InputPanel panel = new InputPanel();
		panel.add("Days in Trouble", daysInTrouble);
		panel.add("End Date", endDate);
		panel.add("Branch", branch);
		panel.add("Writer", writer);
		panel.add("Ship Via", shipVia);
		panel.add("Inside Sales", insideSales);
		panel.add("Outside Sales", outsideSales);
		panel.add(text);

		setLayout(new BorderLayout());
		add(panel);
	}

	protected String getPhantomRoutine() {
		return "CALLINGQ.PH.TROUBLE";
	}

	protected String getReportTitle() {
		return "Trouble Order Notification";
	}

	/**
	 * Checks run in a fixed order and stop at the first empty field. With both days and end date
	 * blank, only the days message appears, and focus moves to that field.
	 */
	protected boolean runReportAllowed() {
		if (daysInTrouble.getID().equals("")) {
			showErrorMsg("Days In Trouble", daysInTrouble);
			return false;
		} else {
			if (endDate.getID().equals("")) {
				showErrorMsg("End Date", endDate);
				return false;
			} else {
				if (branch.getID().equals("")) {
					showErrorMsg("Branch Field", branch);
					return false;
				}
			}
		}
		return true;
	}

	private void showErrorMsg(String msg, EComponent comp) {
		// The message reads, for example, "End Date Must Be Entered", titled with the window
		// title.
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, msg
				+ " Must Be Entered", getTitle());
		comp.requestFocus();
	}

	protected EDynArray getParameterList() {
		EDynArray params = new EDynArray();
		params.set(1, branch.getID());
		// Positions 2, 8, 10 and 11 are the constants "2", "1", "" and "Exclude". Position 12 is
		// set only when the branch ID is exactly "ALL", because compareTo returns 0 only for equal
		// strings.
		params.set(2, "2");
		params.set(3, endDate.getID());
		params.set(4, shipVia.getID());
		params.set(5, writer.getID());
		params.set(6, insideSales.getID());
		params.set(7, outsideSales.getID());
		params.set(8, "1");
		params.set(9, daysInTrouble.getID());
		params.set(10, "");
		params.set(11, "Exclude");

		if (branch.getID().compareTo("ALL") == 0) {
			params.set(12, "ALL");
		}

		return params.lower(1);
	}

	/**
	 * Overrides the report pane's handler so the authorization check runs
	 * when the frame opens.
	 */
	public void reportFrameOpened(EclipseFrameEvent e) {
		if (authLevel == -1) {
			EclipseOptionPane.showAuthorizationError(this);
			this.closeWindow(false);
		}
	}
}
