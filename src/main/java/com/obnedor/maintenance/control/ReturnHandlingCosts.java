package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>Title: Return Handling Costs Maintenance</p>
 *
 * <p>Description: This class displays the screen for changing control record information
 * for data related to costs associated with returns.</p>
 */
public class ReturnHandlingCosts extends ControlRecordEditor {

	/**
	 * The input for the minimum amount.
	 */
	protected NumberInput amountInput;

	/**
	 * The input for the percentage.
	 */
	protected NumberInput percentInput;

	/**
	 * The current record.
	 */
	protected EDynArray record;

	/**
	 * TRUE if data has been changed.
	 */
	protected boolean changed = false;

	/**
	 * The exclude list.
	 */
	protected EDynArray excludeList;

	/**
	 * The exclude button.
	 */
	protected EButton excludeButton;

	/**
	 * The background color of a button.
	 */
	protected Color buttonBGColor;

	/**
	 * The error message from reading the control record.
	 */
	protected String errMessage;

	/**
	 * The flag to set if record is inaccessible.
	 */
	protected boolean viewOnly = false;

	/**
	 * The exclusion codes that can be used.
	 */
	protected String types = "S-Stock,F-Defective,O-Overship,R-Review";

	/**
	 * Logger for this class.
	 */
	private static final Logger LOGGER = Logger.getLogger(ReturnHandlingCosts.class);

	/**
	 * Build the user interface and data values.
	 * @return the panel holding the maintenance form
	 */
	@Override
	protected JPanel buildUI() {
		final JPanel editPanel = new JPanel(new BorderLayout());

		saveButton.setEnabled(false);

		editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
		// Must run after buildSelectionPanel, which reads the record and creates the inputs and
		// exclude button that this method fills.
		setData();

		return editPanel;
	}

	/**
	 * Read the control record and build the panel holding the amount and
	 * percentage inputs and the exclude types button.
	 * @return the panel built
	 */
	protected JPanel buildSelectionPanel() {
		// The record is always read; any error text makes the screen view only, so the inputs
		// still show the data but saveImpl skips the update.
		final Tools.ReadRecordResults results = Tools.readControlRecord("", controlID, false, false, "");
		record = results.getRecord();
		errMessage = results.getErrorMessage();
		if (!errMessage.isEmpty()) {
			viewOnly = true;
		}

		final InputPanel inputPanel = new InputPanel();

		// Two decimal places, limited to 0.00 through 999.99.
		amountInput = new NumberInput("amountInput", 2, 2, true);
		amountInput.setMaximumRange(999.99);
		amountInput.setMinimumRange(0.0);
		amountInput.addInputChangeListener(this);
		inputPanel.add("Minimum Amount", amountInput);

		// One decimal place, limited to 0.0 through 999.9.
		percentInput = new NumberInput("percentInput", 1, 1, true);
		percentInput.setMaximumRange(999.9);
		percentInput.setMinimumRange(0.0);
		percentInput.addInputChangeListener(this);
		inputPanel.add("Percentage", percentInput);

		excludeButton = new EButton("excludeButton", "Exclude Types");
		excludeButton.setToolTipText("Exclude Return Types");
		excludeButton.setMnemonic('E');
		excludeButton.addActionListener(this);
		// The default background is kept so the button can be put back after every exclusion is
		// removed.
		buttonBGColor = excludeButton.getBackground();
		buttonPanel.add(excludeButton);

		return inputPanel;
	}

	/**
	 * If the control record cannot be edited the user is told that the
	 * screen switches to read only.
	 * @param evt frame event
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		if (viewOnly) {
			final String message = "This control record is inaccessible: " + errMessage + "\nSwitching to read only";
			EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the panel with data.
	 */
	protected void setData() {
		//Build exclude list with proper values
		excludeList = new EDynArray();
		// Field 3 holds the excluded type codes as single letters, one value per code.
		final EDynArray excluded = new EDynArray(record.get(3));

		final int count = excluded.dcount(1);
		// index moves only on a recognised code, so the list has no gaps when a code is skipped.
		int index = 1;
		if (count > 0) {
			for (int i = 1; i <= count; i++) {
				final String val = excluded.toString(1, i);
				// Codes other than S, F, O and R are dropped here, so they are also left out of
				// the record on the next save.
				switch (val) {
				case "S":
					excludeList.set(1, index++, "S-Stock");
					break;
				case "F":
					excludeList.set(1, index++, "F-Defective");
					break;
				case "O":
					excludeList.set(1, index++, "O-Overship");
					break;
				case "R":
					excludeList.set(1, index++, "R-Review");
					break;
				}
			}
		} else {
			// With no codes, the empty array read from the record is used as the list.
			excludeList = excluded;
		}

		// A red button shows that at least one return type is excluded.
		if (excludeList.dcount() > 0) {
			excludeButton.setBackground(Color.RED);
		}
		amountInput.setValue(record.toString(1));
		percentInput.setValue(record.toString(2));
	}

	/**
	 * Handle operations
	 * @param ev ActionEvent
	 */
	@Override
	public void actionPerformed(final ActionEvent ev) {
		final String cmd = ev.getActionCommand();
		if (cmd.equals("Exclude Types")) {
			//Show multi-input dialog for types and if excluded
			final Validation val = new Validation("D:," + types, "");
			final MultipleInputDialog excluded =
					new MultipleInputDialog("exclude", "Excluded Return Types Selection", val);
			excluded.setData(excludeList);
			excluded.setViewOnly(viewOnly);

			final String result = excluded.showDialog(this);
			if (result.equals("OK")) {
				// Only a change made inside the dialog is considered; the button colour is then
				// reset to match the new list.
				if (excluded.tableHasChanged()) {
					final EDynArray list = excluded.getData();
					if (list.dcount() > 0) {
						excludeButton.setBackground(Color.RED);
					} else {
						excludeButton.setBackground(buttonBGColor);
					}

					// The save button and the changed flag are set only when the list really
					// differs from the one already held.
					if (!excludeList.equals(list)) {
						excludeList = list;
						saveButton.setEnabled(true);
						changed = true;
					}
				}
			}
		} else {
			super.actionPerformed(ev);
		}
	}

	/**
	 * The value of an input has changed.
	 * @param ev InputChangeEvent
	 */
	@Override
	public void inputValueChanged(final InputChangeEvent ev) {
		saveButton.setEnabled(true);
		changed = true;
	}

	/**
	 * Save the changed return handling cost values.
	 * @return the return value from the save option dialog
	 */
	@Override
	protected int saveImpl() {
		int reasonRetVal;

		// With nothing changed, or in view only mode, nothing is written and 3 is returned.
		if (changed && !viewOnly) {
			//Build record for saving
			final EDynArray newRecord = getNewRecord();

			//Get reason for change
			final StringBuffer reason = new StringBuffer();
			reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("reasonDialogScreen", this, false, reason);
			// Any other result from the reason dialog is returned unchanged and the record is not
			// written.
			if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
				String changeReason = reason.toString();
				if (changeReason.equals("")) {
					// A blank reason is stored as "**".
					changeReason = "**";
				}

				//Update record
				final String errMsg = Tools.updateRecord(this, controlID, newRecord, record, false, changeReason, "CONTROL", false, true);
				// The changed flag is cleared only when the update succeeds.
				//If error message returned
				if (!errMsg.equals("")) {
					// A failed update returns 0 after the error is shown and logged.
					reasonRetVal = 0;
					final String message = "Control file could not be updated: " + errMsg;
					EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
					LOGGER.error(message);
				} else {
					changed = false;
					reasonRetVal = 3;
				}
			}
		} else {
			reasonRetVal = 3;
		}

		return reasonRetVal;
	}

	/**
	 * Return the new record built from the input data.
	 * @return EDynArray new record with data in proper format
	 */
	@Override
	public EDynArray getNewRecord() {
		final EDynArray newRecord = new EDynArray();
		final EDynArray excluded = new EDynArray();

		final int count = excludeList.dcount(1);
		if (count > 0) {
			for (int i = 1; i <= count; i++) {
				final String val = excludeList.toString(1, i);
				// This is a substring test against types, and only the first letter is stored,
				// e.g. "F-Defective" is saved as "F".
				if (types.contains(val)) {
					excluded.append(1, i, val.substring(0, 1));
				}
			}
		}

		// Fields 1 and 2 take the inputs' IDs, and field 3 takes the single-letter exclusion
		// codes.
		newRecord.set(1, amountInput.getID());
		newRecord.set(2, percentInput.getID());
		newRecord.set(3, excluded);

		return newRecord;
	}
}
