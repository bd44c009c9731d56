/*
 * Dialog that makes part of a work order step's quantity available and sets a new completion date
 * for the rest. initContent builds the inputs, frameOpened fills the status labels and reads the
 * step's start date, and inputValueChanged validates each edit. OK runs makeAvailUpdate, which
 * sends the order ID, gen, material options and date to the WIP.MAKE.AVAIL subroutine. Element 7
 * of moptsData is shared state: it supplies the maximum quantity and receives the accepted
 * quantity.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.wip.dao.WipData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WIPMakeAvailable extends ContentPane implements ActionListener,
		InputChangeListener {
	protected WipData wipData;

	private int gen;

	private EDynArray moptsData;

	private int maxMakeQty;

	private String calcMethod;


	private DateInput compDate;

	/**
	 * Filled in frameOpened, so completion date checks made before the frame opens compare against
	 * 0.
	 */
	private int startDate;

	private NumberInput makeQty;

    public WIPMakeAvailable(WipData wipData, int gen, EDynArray moptsData, String calcMethod) {
		this.wipData = wipData;
		this.gen = gen;
		this.moptsData = moptsData;
		// The quantity in element 7 on entry becomes both the upper bound for the make available
		// quantity and its initial value.
		this.maxMakeQty = moptsData.get(7).toInt();
		this.calcMethod = calcMethod;
	}

	/**
	 * Returns title of frame.
	 */
	@Override
	public String getTitle() {
		return "Work Order Make Available";
	}

	/**
	 * Fired when frame is opened
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		order_label.setText(wipData.getLedger().getID());
		step_label.setText(gen + "-"
				+ wipData.getLedger().getField(Ledger.TRANSACTION_ID, gen));
		startDate = Tools.uniInt(wipData.getLedger().getField(
				Ledger.ORDER_DATE, gen));
		compDate.requestFocus();
	}

	/**
	 * Initializes all the components in the frame.
	 */
	@Override
	public void initContent() {
		String msg = "";
		String autoRecType = wipData.getLedger().getEField(Ledger.COMM_PLAN)
				.toString();
		// Process costs are copied only when the ledger's COMM_PLAN field reads "by Step", in any
		// letter case, and the calculation method is "I". Setup costs are never copied.
		if (autoRecType.equalsIgnoreCase("by Step") && calcMethod.equals("I"))
			msg = "Process Costs Will Be Copied.\n";
		else
			msg = "Process Costs Will NOT Be Copied.\n";
		msg += "Setup Costs Will NOT Be Copied.\n";

		TextAreaInput text = new TextAreaInput("CostMsg");
		text.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		text.setEditable(false, 0);
		text.setForeground(Color.blue);
		text.setValue(msg);

		makeQty = new NumberInput("makeNum", 0, 0, true);
		makeQty.addInputChangeListener(this);
		makeQty.setValue("" + maxMakeQty);

		compDate = new DateInput("compDate", false);
		compDate.setPreferredWidth(12);
		compDate.addInputChangeListener(this);

		okButton = new EButton("OK", "OK");
		okButton.setMnemonic('O');
		okButton.addActionListener(this);

		cancelButton = new EButton("Cancel", "Cancel");
		cancelButton.setMnemonic('C');
		cancelButton.addActionListener(this);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel apanel = new JPanel(new GridBagLayout());
		apanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 2, 0));
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridy = 0;

		apanel.add(new JLabel("Make Available Quantity"), gc);
		gc.gridy = 1;
		apanel.add(new JLabel("New Completion Date For Remaining Quantity"), gc);

		gc.gridx = 1;
		gc.weightx = 1;
		gc.gridwidth = 1;
		gc.gridy = 0;
		apanel.add(makeQty, gc);
		gc.gridy = 1;
		apanel.add(compDate, gc);

		gc.gridx = 0;
		gc.weightx = 1;
		gc.gridwidth = 3;
		gc.gridy = 2;
		apanel.add(text, gc);
		gc.gridy = 3;
		apanel.add(buttonPanel, gc);

		EclipseStatusBar status_bar = new EclipseStatusBar();
		order_label = new JLabel("");
		step_label = new JLabel("");

		status_bar.add("Order ID: ", order_label, 1.0);
		status_bar.add("Step: ", step_label, 1.0);

		setLayout(new BorderLayout());
		add(apanel, "Center");
		add(status_bar, "South");
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(compDate)) {
			// A date before the step's start date is rejected, and the field is cleared so it must
			// be entered again.
			if (Tools.uniInt(compDate.getEclipseDate()) < startDate) {
				EclipseOptionPane.showErrorMessage("compDateError", this,
						"New Completion Date Cannot be Before the Start Date.");
				compDate.setValue("");
				compDate.requestFocus();
			}
		} else if (evt.getSource().equals(makeQty)) {
			int qty = Tools.uniInt(makeQty.getID());
			// With a maximum of 10, entering 12 or 0 shows an error and resets the field to 10,
			// while entering 4 stores 4 in element 7 of moptsData for the subroutine call.
			if (qty > maxMakeQty) {
				EclipseOptionPane.showErrorMessage("makeQtyError1", this,
						"Make Available Quantity Cannot Be Greater Than "
								+ maxMakeQty + ".");
				makeQty.setValue("" + maxMakeQty);
				makeQty.requestFocus();
			} else if (qty == 0) {
				EclipseOptionPane.showErrorMessage("makeQtyError2", this,
						"Make Available Quantity Is Required.");
				makeQty.setValue("" + maxMakeQty);
				makeQty.requestFocus();
			} else
				moptsData.set(7, qty);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// The window stays open when the update fails so the user can correct the input; any other
		// command closes it without an update.
		if (cmd.equals("OK")) {
			if (makeAvailUpdate())
				closeWindow();
		} else
			closeWindow();
	}

	public boolean makeAvailUpdate() {
		// The date is checked here as well, because the change listener only rejects dates earlier
		// than the start date, not an empty one.
		if (compDate.getID().isEmpty()) {
			EclipseOptionPane.showErrorMessage("makeError1", this,
					"Completion Date Is Required.");
			compDate.requestFocus();
			return false;
		}
		String errMsg;
		int actionId = 0;
		try {
			String id = wipData.getLedger().getID();
			// The subroutine takes 8 arguments, and argument 5 is left unset for it to fill with
			// an error message.
			OESubroutine subr = new OESubroutine(id, "WIP.MAKE.AVAIL",
					8);
			subr.setArg(0, id); // order ID
			subr.setArg(1, gen); // gen to update
			subr.setArg(2, moptsData); // material options data
			subr.setArg(3, compDate.getID()); // new completion date for
												// remaining QTY
			subr.setArg(4, calcMethod);
			subr.setArg(6, actionId);
			subr.setArg(7, "");
			subr.call();
			// argument 5 returns the error message, empty on success
			errMsg = subr.getArg(5);
			if (!errMsg.isEmpty()) {
				EclipseOptionPane.showErrorMessage("makeError2", this, errMsg);
				return false;
			}
			// Set only after a call that returns no error message, so getChanged reports true only
			// after a successful update.
			changed = true;
		} catch (Exception ex) {
			// Any exception leaves changed as it was and keeps the dialog open.
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean getChanged() {
		return changed;
	}

	private boolean changed = false;

	// Buttons
	private EButton okButton, cancelButton;

	// label to display order id
	private JLabel order_label;

	// label to display step
	private JLabel step_label;
}
