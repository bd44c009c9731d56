/*
 * Edits the "SECURE.ACH.ACCTS" control record, where attribute 1 is the yes/no flag for encrypting
 * ACH account data and attribute 2 is the flag for decryption in API responses. buildUI builds a
 * Y/N input and a checkbox and fills them from the record through loadData. getNewRecord writes
 * the inputs back into the shared newRec array, and the prompts later read the chosen flag from
 * newRec, so getNewRecord has to run first. checkForChanges makes that call. When the encryption
 * flag has changed, saving runs ENCRYPT.DECRYPT.ACH at once or schedules the
 * ENCRYPT.DECRYPT.PH.RPT phantom report before the record is written.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JPanel;

public class AchBankAccountCryptoAction extends ControlRecordEditor{
	private InputField achCrypto;
	private EDynArray newRec, oldRec;
	private EclipseCheckBox apiBox;
	private static final Logger LOGGER = Logger.getLogger(AchBankAccountCryptoAction.class);

	/**
	 * method to actually assemble the UI components
	 */
	@Override
	protected JPanel buildUI() {
		InputPanel panel = new InputPanel();
		achCrypto = new InputField("Encryption ACH Data: ", new YNValidation(), -1, false);
		achCrypto.setPreferredWidth(10);
		achCrypto.addInputChangeListener(this);
		
		panel.add("Encrypt ACH Data: ", achCrypto);
		
		apiBox = new EclipseCheckBox("apiBox", "");
		
		panel.add("Enable Decryption in API Response: ", apiBox);
		
		loadData();
		return panel;
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		if(e.getSource().equals(achCrypto)){
			String achID = achCrypto.getID();	
			// Shows "No" when the entered ID is empty or "0" and "Yes" otherwise, so an ID of "1"
			// displays as "Yes".
			achCrypto.setValue(achID, !(achID.equals("") || achID.equals("0")) ? "Yes" : "No");
		}

	}
	
	/**
	 * method to load the ECB data into the UI components
	 */
	private void loadData() {
		newRec = getOldRecord();
		String value = newRec.get(1).toBoolean() ? "Yes" : "No";
		// The stored boolean becomes the ID "1" or "0" with a Yes/No display text, and
		// getNewRecord writes that ID back into attribute 1.
		achCrypto.setValue(newRec.get(1).toBoolean() ? "1" : "0",  value);
		apiBox.setSelected(newRec.get(2).toBoolean());
	}

	/**
	 * gets data from the ui components and builds the newRec entry
	 */
	@Override
	public EDynArray getNewRecord() {
		newRec.set(1, achCrypto.getID());
		newRec.set(2, apiBox.isSelected());
		return newRec;
	}

	/**
	 * method to get the current oldRecord for the control file
	 */
	@Override
	public EDynArray getOldRecord() {
		// Reads the control record again on every call, so checkForChanges compares the edited
		// values with what is currently stored.
		oldRec = Tools.readControlRecord("SECURE.ACH.ACCTS");
		return oldRec;
	}
	
	@Override
	protected final int saveImpl() {

		int result = 0;
		// Only a change to the encryption flag leads to the run/schedule prompt; a change to the
		// API checkbox alone goes straight to the plain save below.
		boolean hasChanges = checkForChanges();
		
		if (hasChanges) {
			while (true) {
				int promptRes = promptWindow();
				// A prompt result of 0 means the process ran now and 1 means it was scheduled. -1
				// comes from cancelling, declining the confirmation, a failed subroutine call, or
				// closing the scheduler without OK, and it returns 0 without saving.
				if (promptRes == 0 || promptRes == 1) {
					if (saveData()) {
						result = 3;
						// An ID of "1" gives "Encrypted"; any other ID gives "Decrypted".
						String encryptType = achCrypto.getID().equals("1") ? "Encrypted" : "Decrypted";
						String message;
						if (promptRes == 0)
							message = "ACH account numbers have been successfully " + encryptType
									+ " for all Customers and Vendors.";
						else
							message = "The phantom routine has started " + encryptType
									+ " the ACH account numbers for all customers and vendors.";
						EclipseOptionPane.showMessageDialog("", this, message);
						break;
					}
				} else {
					result = 0;
					break;
				}
			}
		} else if (saveData()) {
			result = 3;
		}
		return result;
	}
	
	/**
	 * checks if oldRecord and newRec are different
	 */
	private boolean checkForChanges() {
		EDynArray oldRec = getOldRecord();
		EDynArray newRec = getNewRecord();
		return (oldRec.get(1).toBoolean() != newRec.get(1).toBoolean());
	}
	
	/**
	 * prompts the user for how they would like the crypto action to be executed
	 */
	private int promptWindow() {
		int promptResult = -1;
		String[] cryptoOpts = new String[] { "Run Now", "Schedule for Later", "Cancel" };
		String cryptoMsg = "\r\n Would you like to run the crypto process now or schedule it for later?\r\n";
		int cryptoRes = EclipseOptionPane.showOptionDialog("cryptoExecution", this, cryptoMsg,
				"Crypto Execution", EclipseOptionPane.QUESTION_MESSAGE, cryptoOpts,
				new char[] { 'R', 'S', 'C' }, 1);

		// 0 is "Run Now", 1 is "Schedule for Later"; "Cancel" or a closed dialog leaves
		// promptResult at -1.
		if (cryptoRes == 0) {
			if (confirmationPrompt() == 0) {
				// The only argument is the new flag value from newRec. A thrown exception is
				// logged and leaves promptResult at -1, so saveImpl does not save.
				EclipseSubroutine subr = new EclipseSubroutine("ENCRYPT.DECRYPT.ACH", 1);
				subr.setArg(0, newRec.get(1));
				try {
					subr.call();
					promptResult = 0;
				} catch (Exception ex) {
					LOGGER.error("Failed to complete call to subroutine  ENCRYPT.DECRYPT.ACH.", ex);
				}
			}
		} else if (cryptoRes == 1) {
			EDynArray data = new EDynArray();
			// Puts the title at attribute 1, value 1 of the data handed to the scheduler dialog.
			data.set(1, 1, "ACH Account Crypto Action");

			ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
			EclipseWindowController.showDialog(this, rps, true);
			String close_option = rps.getCloseOption();
			String scheduleOptions = rps.getReturnValue();

			// The phantom is started only when the scheduler dialog closed with "OK"; its return
			// value holds the schedule options.
			if (close_option.equals("OK")) {
				runPhantom(scheduleOptions);
				promptResult = 1;

			}
		}
		return promptResult;
	}
	
	/**
	 * schedules the phantom crypto report with the given schedule options
	 */
	private void runPhantom(String scheduleOpt) {
		String title = "ACH Account Crypto Scheduler";
		// The schedule string from the scheduler dialog is parsed into a dynamic array for the
		// report options.
		EDynArray schedule = new EDynArray(scheduleOpt);
		
		ReportOptions rptOpts = new ReportOptions(this, title);
		rptOpts.setSchedule(schedule);

		PhantomExecute.startReport(this, 3, title, "ENCRYPT.DECRYPT.PH.RPT",
				getParameterList(), rptOpts, null, null);
	}
	
	/**
	 * builds parameter list to pass into the call to PhantomExecute
	 */
	private EDynArray getParameterList() {
		EDynArray parameters = new EDynArray();
		// The report gets the new flag value as its first parameter, the same value the immediate
		// subroutine call receives.
		parameters.set(1, newRec.get(1));
		return parameters;
	}
	
	/**
	 * prompts the user to make sure they want to run the encryption or
	 * decryption process now
	 */
	private int confirmationPrompt() {
		String encrtypType = newRec.get(1).toBoolean() ? "Encryption" : "Decryption";
		String confirmMsg = "\r\n Are you sure you want to run the " + encrtypType + " process now?\r\n\r"
				+ "\r\n This operation may take some time to complete.\r\n";
		// Only a result of 0 ("OK") lets promptWindow run the subroutine.
		int confirmRes = EclipseOptionPane.showOptionDialog("confirmExecution", this, confirmMsg,
				"Confirm Execution", EclipseOptionPane.WARNING_MESSAGE, new String[] { "OK", "Cancel" },
				new char[] { 'O', 'C' }, 1);
		return confirmRes;
	}
	
	/**
	 * Method which saves the newRec data to the ECB
	 * 
	 * @return results
	 */
	private boolean saveData() {
		// Writes the edited newRec against a fresh read with an empty change reason. It returns
		// true in every case, so the loop in saveImpl ends on its first pass.
		Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(),
				false, "", "CONTROL", false, true);
		return true;
	}

}
