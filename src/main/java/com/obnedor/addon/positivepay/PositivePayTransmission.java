/*
 * Collects a branch, bank account and date range and passes them to background subroutines that
 * produce the Positive Pay transmission: run now, run on a schedule, or shown as a preview. When
 * the frame opens, loadData reads the PPAY.CTRL.SETTINGS control record into a baseline and a
 * working copy. The Options menu hands the working copy to PositivePayTransmissionOptions, which
 * edits it in place. Begin, Schedule and closing the window compare the two copies and write the
 * working copy back when they differ. Every run path calls validateFields first and then packs the
 * inputs through getFieldsData.
 */
package com.obnedor.addon.positivepay;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.reports.ReportViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Date;

public class PositivePayTransmission extends ContentPane {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(PositivePayTransmission.class);

	private static final String BRANCHES_FIELD_ID = "branches";
	private static final String BANK_ACCOUNTS_FIELD_ID = "bankAccounts";
	private static final String START_DATE_FIELD_ID = "startDate";
	private static final String END_DATE_FIELD_ID = "endDate";
	private static final String PPAY_CTRL_SETTINGS = "PPAY.CTRL.SETTINGS";
	private static final String JAVA_PH_EXE = "JAVA.PH.EXE";
	private static final String CD_PHR_PPAY = "CD.PHR.PPAY";
	private static final String CD_PPAY_PRT_LNS = "CD.PPAY.PRT.LNS";
	
	private BranchInputField branchInputField = null;
	private InputField bankAccountsInputField = null;
	private DateInput startDateInputField = null;
	private DateInput endDateInputField = null;
	/**
	 * Control record as read when the frame opens. Only loadData assigns it, so it stays the
	 * baseline for detecting unsaved option edits.
	 */
	private EDynArray oldTransmissionOptionsData = null;
	/**
	 * Working copy that the options dialog edits in place and saveData writes out. After loadData
	 * it is never null, because a missing record yields an empty array.
	 */
	private EDynArray newTransmissionOptionsData = null;

	/**
	 * Constructor
	 */
	public PositivePayTransmission() {
		super("Positive Pay Transmission");
	}

	@Override
	public boolean shouldShowPane(ContentPane parent) {
		// Both add-ons must be enabled. The checks run in order, so only the first missing one is
		// reported, and the pane is not shown.
		if (!AddOnProducts.isAddOnEnabled(110)) {
			EclipseOptionPane.showErrorMessage("eft_addon_error", parent, "EFT Account Setup Add-on Product is not enabled.");
			return false;
		}
		if (!AddOnProducts.isAddOnEnabled(111)) {
			EclipseOptionPane.showErrorMessage("ppay_addon_error", parent, "Posititve Pay Add-on Product is not enabled.");
			return false;
		}
		return true;
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(450, 125));

		// place the input-field panel
		add(createInputFields(), BorderLayout.NORTH);
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// Settings load when the frame opens rather than at construction, so both option arrays
		// stay null until then.
		loadData();
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] externalMenus = new EMenu[3];

		EMenu fileMenu = new EMenu("File", 'F', this, this);
		fileMenu.addItem("Begin", 'B', 'B', this, true, true);
		fileMenu.addItem("Schedule", 'U', 'U', this, true, true);
		fileMenu.addItem("Preview", 'P', 'P', this, true, true);
		fileMenu.addItem("Options", 'O', 'O', this, true, true);
		fileMenu.addSeparator();
		fileMenu.addItem("Save", 'S', 'S', this, true, true);
		fileMenu.addExitItem(this);
		fileMenu.setParentPane(this);
		externalMenus[0] = fileMenu;

		return externalMenus;
	}

	@Override
	public boolean windowCloseAllowed() {
		// The three-way prompt appears only when the working copy differs from the baseline; with
		// no edits the window closes without asking.
		if (!oldTransmissionOptionsData.equals(newTransmissionOptionsData)) {// changed
																				// -
																				// prompt
																				// user
																				// to
																				// save
																				// or
																				// not
			return updateData();
		}

		return true;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		String menuCmd = evt.getActionCommand();

		switch (menuCmd) {

		// Exit and Save share one path. Save writes only if the user answers Yes to the prompt
		// raised by a pending change, and the window then closes unless the user cancels.
		case "Exit":
			handleSaveOrCloseWindow();
			break;
		case "Begin":
			begin();
			break;
		case "Save":
			handleSaveOrCloseWindow();
			break;
		case "Schedule":
			schedule();
			break;
		case "Preview":
			preview();
			break;
		case "Options":
			options();
			break;
		}
	}

	/**
	 * Create and return the input fields panel
	 *
	 * @return the input fields panel
	 */
	private InputPanel createInputFields() {
		InputPanel inputPanel = new InputPanel();

		// create/initialize/configure the input fields
		this.branchInputField = new BranchInputField(BRANCHES_FIELD_ID, 10, true, false);
		// The branch field is flagged required and registers this pane as its change listener.
		this.branchInputField.setIsRequired(true);
		this.branchInputField.addInputChangeListener(this);

		this.bankAccountsInputField = new InputField(BANK_ACCOUNTS_FIELD_ID,
				new Validation("S:VERF.BANK.ID", "TGENLED;X;3;3"), -1, true, "Bank Accounts", "");

		this.startDateInputField = new DateInput(START_DATE_FIELD_ID);
		this.startDateInputField.setPreferredWidth(10);
		// Both dates start at the current date, so untouched inputs give a start and end of today.
		this.startDateInputField.setDate(new Date());

		this.endDateInputField = new DateInput(END_DATE_FIELD_ID);
		this.endDateInputField.setPreferredWidth(10);
		this.endDateInputField.setDate(new Date());

		new StartEndDateVerifier(this.startDateInputField, this.endDateInputField, this);

		// add the input fields to the panel
		inputPanel.add("Br/Tr/All", this.branchInputField);
		inputPanel.add("Bank Account", this.bankAccountsInputField);
		inputPanel.add("Start Date", this.startDateInputField);
		inputPanel.add("End Date", this.endDateInputField);

		// add the ID only fields
		addIDOnlyComponent(this.branchInputField);
		addIDOnlyComponent(this.bankAccountsInputField);
		addIDOnlyComponent(this.startDateInputField);
		addIDOnlyComponent(this.endDateInputField);

		return inputPanel;
	}

	/**
	 * Close the window once any unsaved changes have been saved or discarded.
	 */
	private void handleSaveOrCloseWindow() {
		if (windowCloseAllowed()) {
			closeWindow(false);
		}
	}

	/**
	 * Loading the data from PPAY.CTRL.SETTINGS file.
	 */
	private void loadData() {
		// read PPAY.CTRL.SETTINGS
		this.oldTransmissionOptionsData = Tools.readControlRecord(PPAY_CTRL_SETTINGS);
		// A missing record leaves the baseline null but gives an empty working copy. Otherwise the
		// working copy starts as a clone, so the options dialog's edits show up as a difference
		// from the baseline.
		this.newTransmissionOptionsData = (this.oldTransmissionOptionsData == null) ? new EDynArray()
				: this.oldTransmissionOptionsData.clone();
	}

	/**
	 * Prompt the user to save the data when the user tries to close this card
	 * window without saving the data. Based on the user selection either
	 * discard or save the data.
	 * 
	 * @return Return true if user either discard changes or save the changes,
	 *         false if the user clicks on back to card.
	 */
	private boolean updateData() {
		// prompt user for saving the changes
		int reasonRetVal = EclipseOptionPane.showConfirmDialog("save_confirm", this,
				"Changes have been made. Do you want to save the changes?", getTitle(),
				EclipseOptionPane.YES_NO_CANCEL_OPTION);

		if (reasonRetVal == EclipseOptionPane.YES_OPTION) { // save data & allow close
			saveData();
			return true;
		} else if (reasonRetVal == EclipseOptionPane.NO_OPTION) { // discard data & allow close
			return true;
		} else {
			// Any answer other than Yes or No, such as Cancel, keeps the window open and returns
			// focus to the branch field.
			this.branchInputField.requestFocus();
			return false;
		}
	}

	/*
	 * This method saves the PPAY.CTRL.SETTINGS file.
	 */
	private void saveData() {
		// Writes the whole working array into the CONTROL file under the PPAY.CTRL.SETTINGS key.
		// The baseline is not refreshed afterward.
		Tools.writeRecord("CONTROL", PPAY_CTRL_SETTINGS, this.newTransmissionOptionsData);
	}

	/**
	 * This method extract all the values from user interface
	 * 
	 * @return the start date, end date, branch and bank account IDs
	 */
	private EDynArray getFieldsData() {

		EDynArray fieldsArray = new EDynArray();

		// Positions 1 to 4 hold the start date, end date, branch and bank account IDs. preview
		// unpacks them by these same positions, while begin and schedule pass the array whole.
		fieldsArray.set(1, this.startDateInputField.getID());
		fieldsArray.set(2, this.endDateInputField.getID());
		fieldsArray.set(3, this.branchInputField.getID());
		fieldsArray.set(4, this.bankAccountsInputField.getID());

		return fieldsArray;
	}

	/*
	 * This method starts the phantom subroutine CD.PHR.PPAY
	 */
	private void begin() {

		if (validateFields()) { // validate the additional fields
			// save pending option changes before the phantom run
			if (!this.oldTransmissionOptionsData.equals(this.newTransmissionOptionsData)) {
				// The subroutine call below receives only the field values, not the options, so
				// pending option edits are written to the record before it runs.
				saveData();
			}

			try {
				// call phantom subroutine
				EclipseSubroutine sbr = new EclipseSubroutine(JAVA_PH_EXE, 21);
				// JAVA.PH.EXE is called with 21 argument slots. Slot 0 names CD.PHR.PPAY as the
				// routine to run, slot 1 carries the field values and slot 2 the literal HOLD.
				sbr.setArg(0, CD_PHR_PPAY);

				sbr.setArg(1, getFieldsData());
				sbr.setArg(2, "HOLD");

				sbr.call();

				EclipseOptionPane.showMessageDialog("phantomroutine", this,
						"The process has started successfully in the background.");

				// The window closes only after a successful call. On SessionException it stays
				// open with the inputs intact so the user can retry.
				closeWindow();
			} catch (SessionException e) {
				EclipseOptionPane.showErrorMessage("phantom_error", this,
						"Failed to call Phantom Routine " + CD_PHR_PPAY + ": " + e.getMessage());

				LOGGER.error("Failed to call the Phantom Routine: " + CD_PHR_PPAY + e.fillInStackTrace());
			}
		}
	}

	/**
	 * Open the scheduler dialog and schedule the phantom subroutine CD.PHR.PPAY
	 */
	private void schedule() {
		if (validateFields()) {
			if (!this.oldTransmissionOptionsData.equals(this.newTransmissionOptionsData)) {
				saveData();
			}

			var dynArray = new EDynArray();

			// The scheduler dialog receives the report title at position 1,1 of its setup array.
			dynArray.set(1, 1, "Positive Pay Transmission");

			var phantomScheduler = new ReportPhantomScheduler(dynArray);
			EclipseWindowController.showDialog(this, phantomScheduler, true);

			// Only an OK close proceeds. Any other close runs nothing and leaves the window open,
			// though option edits saved above stay written.
			if (phantomScheduler.getCloseOption().equals("OK")) {

				var schedule = new EDynArray(phantomScheduler.getReturnValue());

				var reportOptions = new ReportOptions(this, "Positive Pay Transmission");
				reportOptions.setSchedule(schedule);

				try {
					EclipseSubroutine sbr = new EclipseSubroutine(JAVA_PH_EXE, 21);
					sbr.setArg(0, CD_PHR_PPAY);

					sbr.setArg(1, getFieldsData());
					sbr.setArg(2, "HOLD");
					// Same call as begin, plus slot 4 carrying report options that hold the
					// schedule returned by the dialog.
					sbr.setArg(4, reportOptions);

					sbr.call();

					EclipseOptionPane.showMessageDialog("schedule_phantomroutine", this,
							"The process has started successfully in the background.");

					closeWindow();
				} catch (SessionException e) {
					EclipseOptionPane.showErrorMessage("schedule_phantom_error", this,
							"Failed to call Phantom Routine " + CD_PHR_PPAY + ": " + e.getMessage());

					LOGGER.error("Failed to call the Phantom Routine: " + CD_PHR_PPAY + e.fillInStackTrace());
				}
			}
		}

	}

	/**
	 * This method will preview the report in a report viewer window.
	 */
	@SuppressWarnings("deprecation")
	private void preview() {
		if (validateFields()) {
			try {
				// call the preview subroutine
				EDynArray data = getFieldsData();

				// The preview subroutine uses eight slots. Slots 0 to 3 take the four field values
				// in getFieldsData order and slot 4 is set to 1. After the call, slot 5 holds a
				// document ID and slot 7 any error text.
				EclipseSubroutine previewSubroutine = new EclipseSubroutine(CD_PPAY_PRT_LNS, 8);

				previewSubroutine.setArg(0, data.get(1));
				previewSubroutine.setArg(1, data.get(2));
				previewSubroutine.setArg(2, data.get(3));
				previewSubroutine.setArg(3, data.get(4));
				previewSubroutine.setArg(4, 1);

				previewSubroutine.call();

				String docId = previewSubroutine.getArg(5);

				String errroMsgs = previewSubroutine.getArg(7);

				// A document ID takes precedence over error text. If both come back empty, nothing
				// is shown.
				if (!docId.equals("")) {
					ReportViewer viewer = new ReportViewer(docId, false);

					viewer.setPreferredSize(new Dimension(500, 1000));

					EclipseWindowController.showDialog(this, viewer, false, true);
				} else if (!errroMsgs.isEmpty()) {
					// Error text is folded to width 35, wrapped in an array and passed through
					// raise(1) before it is displayed.
					EDynArray newErrorMsgs = new EDynArray(Tools.fold(errroMsgs, 35));
					EclipseOptionPane.showErrorMessage("preview_error", this, newErrorMsgs.raise(1));
				}
			} catch (Exception e) {
				EclipseOptionPane.showErrorMessage("preview_error", this,
						"Error while previewing the report: " + e.getMessage());

				LOGGER.error("Error while previewing the report: " + e.fillInStackTrace());
			}
		}
	}

	/**
	 * This method will open the options dialog
	 */
	private void options() {

		// Opening options requires only a branch, not the full validateFields check. The dialog
		// receives the shared working copy, so its Save writes straight into it.
		if (this.branchInputField.getID().isEmpty()) {
			EclipseOptionPane.showWarningMessage("branch_warn_msg", this, "Branch/Territory is required!");
			this.branchInputField.requestFocus();
			return;
		}

		EclipseWindowController
				.showDialog(this, new PositivePayTransmissionOptions(this.newTransmissionOptionsData), true);
	}

	/**
	 * Checks branch, then bank account, then start date, stopping at the first empty one and
	 * focusing it. The end date is not checked here.
	 */
	private boolean validateFields() {
		if (this.branchInputField.getID().isEmpty()) {
			EclipseOptionPane.showWarningMessage("branch_mandatory_msg", this, "Branch/Territory is required!");
			this.branchInputField.requestFocus();
			return false;
		}
		if (this.bankAccountsInputField.getID().isEmpty()) {
			EclipseOptionPane.showWarningMessage("bankaccount_mandatory_msg", this, "Bank Account is required!");
			this.bankAccountsInputField.requestFocus();
			return false;
		}
		if (this.startDateInputField.getID().isEmpty()) {
			EclipseOptionPane.showWarningMessage("startdate_mandatory_msg", this, "Start date is required!");
			this.startDateInputField.requestFocus();
			return false;
		}
		return true;
	}
}
