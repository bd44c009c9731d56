/*
 * Dialog that sets a lock date on a physical count. Entering a count ID loads the title, branch
 * and stored lock date from the PHYS:-prefixed WORK.MISC record. OK requires a lock date, writes
 * it to position 7 of that record, then calls PHYS.COUNT.CHK.DATES in check mode. If the count
 * dates differ, the user may rerun the routine in update mode to align them. After the save the
 * window closes whatever the checks return, except when the count ID is not found.
 */
package com.obnedor.reports.physical;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JLabel;

public class LockPhysicalCountDate 
	extends ContentPane 
{

	private InputField countIdField,
		titleField,
		branchField;
	
	private DateInput lockDateField;
	
	private EButton ok_button,
		cancel_button;
	
	/**
	 * Mode values passed as subroutine argument 2: 1 only checks the dates, 2 updates them.
	 */
	private static int CHK_DATES = 1;
	
	private static int UPD_DATES = 2;
	
	private static final long serialVersionUID = 1442646796001130699L;
	
	private static final Logger LOGGER = Logger.getLogger(LockPhysicalCountDate.class);
	
	/**
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent() {
		InputPanel myPanel = new InputPanel();
		setLayout(new FlowLayout());
		// Uses the same PHYS:-prefixed WORK.MISC lookup as the count ID in the verification
		// report.
		countIdField = new InputField("CountID", new Validation("WORK.MISC,1,,PHYS:",""), 10, false);
		countIdField.setAsInitialIDField(true);
		countIdField.setPreferredWidth(10);
		countIdField.addInputChangeListener(this);
		titleField = new InputField("Title");
		titleField.setEditable(false);
		titleField.setPreferredWidth(10);
		branchField = new InputField("Branch");
		branchField.setEditable(false);
		branchField.setPreferredWidth(10);
		// Defaults to today's date until a loaded count replaces it with its stored lock date.
		lockDateField = new DateInput("LockDate",new Date());
		lockDateField.setPreferredWidth(10);
		
		ok_button = new EButton("~okbutton", "OK");
		ok_button.setMnemonic('O');
		ok_button.addActionListener(this);
		cancel_button = new EButton("~cancelbutton", "Cancel");
		cancel_button.setMnemonic('C');
		cancel_button.addActionListener(this);
		
		myPanel.add(new JLabel("Count ID#"), countIdField);
		myPanel.add(new JLabel("Title"), titleField);
		myPanel.add(new JLabel("Branch"), branchField);
		myPanel.add(new JLabel("Lock Physical Date To"), lockDateField);
		
		myPanel.add(ok_button, cancel_button);
		
		add(myPanel);
		setTitle("Lock Physical Count Date");
	}
	
	/**
	 * @see com.obnedor.ContentPane#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// checkRequiredFields only rejects an empty lock date; an unknown count ID is caught
		// inside update.
		if (e.getSource().equals(ok_button)) {
			if (checkRequiredFields())
				update();
		}
		if (e.getSource().equals(cancel_button))
			closeWindow();
	}
	
	/**
	 * Saves the lock date on the count record, then checks the count dates against it.
	 */
	private void update() {
		String physID = "PHYS:" + countIdField.getDisplayString();
		EDynArray retArray = Tools.readRecord("WORK.MISC", physID);
		if (retArray == null) {
			EclipseOptionPane.showErrorMessage("Count ID Error", this, "Please enter a valid count ID");
			return;
		}
		// The whole record is written back with the new position 7 before any date check, so the
		// lock date stays saved even if the subroutine fails or the user declines the update.
		retArray.set(7, lockDateField.getID());
		Tools.writeRecord("WORK.MISC", physID, retArray);
		
		// if the lock date field is not null, then execute subroutine to
		// check the count dates.
		if (!lockDateField.getID().equals("")) {
			try {
				// args: 0 = count ID, 1 = lock date, 2 = mode, 3 = dates match flag, 4 = error message
				EclipseSubroutine sub = new EclipseSubroutine("PHYS.COUNT.CHK.DATES", 5);
				sub.setParentPane(this);
				sub.setArg(0, physID);
				sub.setArg(1, lockDateField.getID());
				sub.setArg(2, CHK_DATES);
				sub.call();
				// A non-empty argument 4 reports failure and skips the match question.
				String errMsg = sub.getArg(4);
				if (!errMsg.equals(""))
					EclipseOptionPane.showErrorMessage("Count Date Error", this, errMsg);
				else {
					boolean datesMatch = Tools.uniBoolean(sub.getArg(3));
					if (!datesMatch) {
						String message = "Caution: The count dates on the Physical Load-In do not match the selected lock date.\nDo you want to change all dates to match?";
						int ans = EclipseOptionPane.showConfirmDialog("CountDatesMismatch", this, message, "Date Mismatch", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
						if (ans == EclipseOptionPane.YES_OPTION) {
							// The same subroutine object is reused with only the mode changed, so
							// the count ID and lock date set for the check call carry over.
							sub.setArg(2, UPD_DATES);
							sub.call();
							errMsg = sub.getArg(4);
							if (!errMsg.equals(""))
								EclipseOptionPane.showErrorMessage("CountDateError", this, errMsg);
							else
								EclipseOptionPane.showMessageDialog("CountDatesUpdated", this, "Count dates have been updated", "", EclipseOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			}
			catch (Exception ex) {
				// Any exception is only logged, and the window still closes below.
				LOGGER.error("Failed to complete call to subroutine PHYS.LOCK.CHK.DATES", ex);
			}
		}
		closeWindow();
	}
	
	/**
	 * 
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(countIdField))
			countIdFieldChanged();
	}
	
	/**
	 * Loads title, branch and lock date of the selected count.
	 */
	private void countIdFieldChanged() {
		String phys_id = "PHYS:" + countIdField.getDisplayString();
		EDynArray retArray = Tools.readRecord("WORK.MISC",phys_id);
		// For an unknown count the lock date keeps whatever value it held.
		if (retArray == null) {
			titleField.setValue("");
			branchField.setValue("");
			return;
		} else {
			titleField.setValue(retArray.get(1));
			branchField.setValue(retArray.get(2));
			// Replaces the default date with position 7 of the count record.
			lockDateField.setID(retArray.get(7).toString());
		}
	}
	
	/**
	 *	 
	 * @see com.obnedor.AbstractContentPane#checkRequiredFields()
	 */
	public boolean checkRequiredFields() {
		if (lockDateField.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("Lock Date Field", this, "Please enter a lock date", "Lock Date");
			return false;
		}
		return true;
	}
}
