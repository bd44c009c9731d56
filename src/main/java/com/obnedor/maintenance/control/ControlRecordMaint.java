package com.obnedor.maintenance.control;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlBranchMaint;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Class to handle control record maintenance. The way a control code is edited
 * depends on the record type returned by the host:
 * 
 * a Java editor that implements ControlParameterEditor,
 * an ETERM control subroutine,
 * an ETERM validation subroutine,
 * branch maintenance,
 * a multi-row table window,
 * or a dialog of input prompts.
 * 
 */
public class ControlRecordMaint extends ContentPane {

	/** The control code */
	private String controlID;
	/** The display text for the control */
	private String display;
	/**
	 * Determines the maximum amount of permissions for the current user (view
	 * or view/edit)
	 */
	private boolean viewOnly;
	/** Determines if this window should be closed */
	private boolean shouldClose;
	/** Stores the input components */
	private List<Component> inputComponents;
	/** Stores the input prompts */
	private List<String> inputPrompts;
	/** The save button */
	private EButton saveButton;
	/** The View Log button */
	private EButton logButton;
	/** The close button */
	private EButton closeButton;
	/** The table object */
	private EclipseTable table;
	/** The CMP Record */
	private EDynArray cmpRec;
	/** The control data returned by the host */
	private EDynArray data;
	/** The type of control */
	private RecordType recType;
	/** static logger for this class */
	private static final Logger LOGGER = Logger
			.getLogger(ControlRecordMaint.class.getName());

	/**
	 * An enum definition of the types of controls.
	 * Note that the ordering of the items listed in the enum must align with
	 * the record type numbers returned by the host.
	 * 
	 * 
	 */

	public enum RecordType {
		/**
		 * The host sends 1-based type numbers. initContent indexes values() with number minus 1,
		 * so declaration order must match these numbers.
		 */
		ETERM_CSUBR(1), ETERM_VSUBR(2), BRANCH(3), WINDOW(4), PROMPT(5), SOLAR_SUBR(
				6);

		private int value;

		/**
		 * Registers the enum values.
		 * 
		 * @param newValue
		 *            the int value for the type.
		 */
		private RecordType(int newValue) {
			value = newValue;
		}

		/**
		 * Returns the value.
		 * 
		 * @return the integer value of this enum type
		 */
		public int getValue() {
			return value;
		}
	}

	/** Constructor for ControlRecordMaint */
	public ControlRecordMaint() {
		// Both the control ID and the description are null after this constructor. The ID must be
		// known before shouldShowPane reads CMP.AUTH.
		this(null, null);
	}

	/**
	 * Constructor accepting control and desription.
	 * 
	 * @param id
	 *            the control to be maintained.
	 * @param desc
	 *            the description of the control.
	 */
	public ControlRecordMaint(String id, String desc) {
		controlID = id;
		display = desc;
		shouldClose = false;
		viewOnly = false;

		inputComponents = new Vector<Component>();
		inputPrompts = new Vector<String>();
	}

	/**
	 * Handles controls that require user permission to edit them.
	 * 
	 * @param parent
	 *            the window that we should pass this dialog up to, if
	 *            necessary.
	 * @return boolean True if permitted to edit or view the control record,
	 *         false if not.
	 */
	@Override
	public boolean shouldShowPane(ContentPane parent) {
		// You are allowed to do anything if you have the SUPERUSER key.
		if (!Authorization.checkKey("SUPERUSER")) {
			// If not, see if you have one of the special keys
			EDynArray authRec = Tools.readRecord("CMP.AUTH", controlID);
			if (authRec == null) {
				authRec = new EDynArray();
			}
			// First, check the special edit authority (field four of the
			// record)
			if (!authRec.get(4, 1).toString().equals("")) {
				String authKey = authRec.get(4, 1).toString();
				if (!checkEditAllowed(authKey, authRec.get(4, 2).toInt())) {
					// Next, check the special view authority (field three of
					// the
					// record)
					if (!authRec.get(3, 1).toString().equals("")
							&& !checkViewAllowed(authRec.get(3, 1).toString(),
									authRec.get(3, 2).toInt())) {
						authErrorMsg();
						return false;
					}
					// Finally, check the basic view authority (field one of
					// the
					// record)
					if (!checkViewAllowed("CONTROL.MAINT.VIEW",
							authRec.get(1).toInt())) {
						authErrorMsg();
						return false;
					} else {
						viewOnly = true;
					}
				}
			}
			// If no special edit authority, check the special view authority
			// (field three in the record)
			else if (!authRec.get(3, 1).toString().equals("")) {
				String authKey = authRec.get(3, 1).toString();
				if (!checkViewAllowed(authKey, authRec.get(3, 2).toInt())) {
					authErrorMsg();
					return false;
				} else {
					viewOnly = true;
				}
			}
			// If no special view authority, check the basic edit authority
			// (field two in the record)
			else if (!authRec.get(2).toString().equals("")) {
				if (!checkEditAllowed("CONTROL.MAINT.EDIT",
						authRec.get(2).toInt())) {
					// Next, check the basic view authority (field one of
					// the record)
					if (!checkViewAllowed("CONTROL.MAINT.VIEW",
							authRec.get(1).toInt())) {
						authErrorMsg();
						return false;
					} else {
						viewOnly = true;
					}
				}
			}
			// If no special view authority, check the basic view authority
			// (field one in the record)
			else if (!authRec.get(1).toString().equals("")) {
				if (!checkViewAllowed("CONTROL.MAINT.VIEW",
						authRec.get(1).toInt())) {
					authErrorMsg();
					return false;
				} else {
					viewOnly = true;
				}
			}
		}
		return true;
	}

	/** Builds any dialog defined by the control record. */
	@Override
	public void initContent() {

		EclipseSubroutine controlMaintGetData = new EclipseSubroutine(
				"CONTROL.MAINT.GET.DATA", 5);
		try {
			controlMaintGetData.setArg(0, controlID);

			controlMaintGetData.call();

		} catch (SessionException e) {
			String msg = "Could not communicate to the host to get control data.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg,
					ControlRecordMaint.class.getName(), e);
			LOGGER.error(this, e, addlInfo);
			// shouldClose makes frameOpened dismiss this pane at once, because the get-data call
			// failed and nothing was built.
			shouldClose = true;
			return;
		}
		cmpRec = new EDynArray(controlMaintGetData.getArg(2));
		data = new EDynArray(controlMaintGetData.getArg(4));

		// A non-numeric type throws NumberFormatException, and a number outside 1..6 throws
		// ArrayIndexOutOfBoundsException. Neither is caught here.
		recType = ControlRecordMaint.RecordType.values()[Integer
				.parseInt(controlMaintGetData.getArg(3)) - 1];
		switch (recType) {
		case SOLAR_SUBR:
			executeSolarSubroutine();
			break;
		case ETERM_CSUBR:
			executeEtermControlSubr();
			break;
		case ETERM_VSUBR:
			executeEtermValidationSubr();
			break;
		case BRANCH:
			executeBranchControlMaint();
			break;
		case WINDOW:
			buildMultiInputComponents(controlMaintGetData);
			break;
		case PROMPT:
			buildInputDialogComponents();
			break;
		default:
			break;
		}
		// Only the window and prompt types build a UI here. The other types hand off to another
		// program or dialog and set shouldClose.
		if (recType == ControlRecordMaint.RecordType.WINDOW
				|| recType == ControlRecordMaint.RecordType.PROMPT) {
			buildUI();
		}
	}

	/** Builds the UI for a ControlRecordMaint object. */
	private void buildUI() {
		InputPanel tempInputPanel = new InputPanel();
		RowPanel buttonPanel = new RowPanel();
		setLayout(new BorderLayout(5, 5));
		setTitle("Control Record Maintenance");

		// inputComponents and inputPrompts are parallel lists of equal length. An empty prompt
		// adds the component without a label, as the table does.
		for (int i = 0; i < inputComponents.size(); i++) {
			if (!inputPrompts.get(i).equals("")) {
				tempInputPanel.add(new JLabel(inputPrompts.get(i)),
						inputComponents.get(i));
			} else {
				tempInputPanel.add(inputComponents.get(i));
			}
		}

		saveButton = new EButton("save", "Save");
		saveButton.addActionListener(this);
		logButton = new EButton("log", "View Log");
		logButton.addActionListener(this);
		closeButton = new EButton("close", "Close");
		closeButton.addActionListener(this);

		buttonPanel.add(logButton);
		if (!viewOnly) {
			buttonPanel.add(saveButton);
		}
		buttonPanel.add(closeButton);
		// The buttons go inside the input panel rather than a separate BorderLayout region.
		tempInputPanel.add(buttonPanel);
		add(tempInputPanel);
	}

	/** Build controls for a generic prompt control record */
	private void buildInputDialogComponents() {
		// Field 2 (the prompts) fixes the row count. Fields 1, 3 and 5 are read at the same value
		// position i for each row.
		int numFields = data.dcount(2);
		int widestInp = data.get(7).toInt();
		for (int i = 1; i <= numFields; i++) {
			String verf = data.get(3, i).toString();
			String conv = data.get(5, i).toString();
			InputField field = new InputField("CMP:" + controlID, Validation
					.getValidation(verf, conv), widestInp, true);
			// The width never drops below 5 columns, even when the widest-input value is 0 or
			// missing.
			field.setPreferredWidth(Math.max(widestInp, 5));
			field.setValue(data.get(1, i).raise(2));
			if (viewOnly) {
				field.setEditable(false);
			}
			inputComponents.add(field);
			inputPrompts.add(data.get(2, i).toString());
		}
	}

	/** Build controls for a multi-prompt control record */
	private void buildMultiInputComponents(
			EclipseSubroutine controlMaintGetData) {
		EDynArray controlData = new EDynArray(controlMaintGetData.getArg(4));
		EclipseTableColumn[] column = new EclipseTableColumn[1];
		if (!viewOnly) {
			column[0] = TableColumnFactory
					.createInputTableColumn(
							"Data",
							Validation.getValidation(controlData.get(3)
									.toString(), controlData.get(5).toString()),
							controlData.get(6).toInt(), true, false, true,
							controlData.get(6).toInt());
		} else {
			column[0] = TableColumnFactory.createReadOnlyColumn("Data", false);
		}
		table = new EclipseTable(column);
		// Field 1 is raised one delimiter level, so each of its values becomes one table row.
		table.setData(controlData.get(1).raise(1));
		inputComponents.add(table.getScrollContainer());
		inputPrompts.add("");
	}

	/**
	 * Create the ControlBranchMaint dialog, required for certain control branch
	 * controls.
	 */
	private void executeBranchControlMaint() {
		setTitle("Control Record Branch Maintenance");
		// This is set before the modal dialog so the host pane closes when it opens, whatever
		// happens in the branch dialog.
		shouldClose = true;
		ControlBranchMaint controlBranchMaint = new ControlBranchMaint(
				controlID, display, cmpRec, data);
		String result = EclipseWindowController.showDialog(this,
				controlBranchMaint, true);
		// The update is sent only if the branch dialog reports changes, was closed with "OK", and
		// the reason prompt returned 3.
		if (controlBranchMaint.isChanged() && result.equals("OK")) {
			StringBuffer reason = new StringBuffer();
			int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(
					"ControlMaintReason", this, false, "", reason,
					2);
			if (reasonRetVal == EclipseOptionPane.OK_OPTION) {
				EclipseSubroutine updateSubr = new EclipseSubroutine(
						"CONTROL.MAINT.UPDATE", 5);
				try {
					updateSubr.setArg(0, recType.getValue());
					updateSubr.setArg(1, controlID);
					updateSubr.setArg(2, cmpRec);
					updateSubr.setArg(3, controlBranchMaint.getData());
					updateSubr.setArg(4, reason);
					updateSubr.call();
				} catch (SessionException e) {
					String msg = "Could not communicate to the host to update control record.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg,
							ControlRecordMaint.class.getName(), e);
					LOGGER.error(this, e, addlInfo);
				}
			}
		}
	}

	/**
	 * Executes the ETERM validation subroutine through
	 * CONTROL.MAINT.CALL.SUBR.
	 */
	private void executeEtermValidationSubr() {
		EtermProgram vSubr = new EtermProgram("CONTROL.MAINT.CALL.SUBR");
		EDynArray args = new EDynArray();
		shouldClose = true;

		// The leading "1" selects the validation-subroutine mode of CONTROL.MAINT.CALL.SUBR.
		// Control subroutines pass "2".
		args.set(1, "1");
		args.append(cmpRec.get(11).toString());
		args.append(cmpRec.get(2).toString());
		args.append(cmpRec.get(3).toString());
		args.append(cmpRec.get(12).toString());
		if (viewOnly) {
			// The final argument is the view-only flag as 1 or 0, since the ETERM program receives
			// only the lowered array.
			args.append(1);
		} else {
			args.append(0);
		}
		args = args.lower(3); // Formatted for passing to eterm program.

		vSubr.setArguments(args);
		vSubr.loadProgram();
	}

	/**
	 * Executes the ETERM control subroutine through CONTROL.MAINT.CALL.SUBR.
	 */
	private void executeEtermControlSubr() {
		EDynArray args = new EDynArray();
		EtermProgram controlSubr = new EtermProgram("CONTROL.MAINT.CALL.SUBR");
		shouldClose = true;

		args.set(1, "2");
		args.append(cmpRec.get(10).toString());
		// The current CONTROL record is lowered one level so that it fits inside a single argument
		// slot before the whole list is lowered again.
		EDynArray controlRec = Tools.readRecord("CONTROL", controlID);
		if (controlRec == null) {
			controlRec = new EDynArray();
		}
		args.append(controlRec.lower(1));
		if (viewOnly) {
			args.append(1);
		} else {
			args.append(0);
		}
		args = args.lower(3); // Formatted for passing to eterm program.

		controlSubr.setArguments(args);
		controlSubr.loadProgram();
	}

	/**
	 * Executes the Solar Java editor named in the component record.
	 */
	private void executeSolarSubroutine() {
		shouldClose = true;
		ContentPane dialog;
		String className = cmpRec.get(16).toString();
		try {
			@SuppressWarnings("rawtypes")
			Class controlClass = Class.forName(className);
			@SuppressWarnings("unchecked")
			Constructor constructor = controlClass.getConstructor();
			// The class named in field 16 must have a public no-argument constructor, extend
			// ContentPane and implement ControlParameterEditor. Otherwise the failure is only
			// logged.
			dialog = (ContentPane) constructor.newInstance();
			((ControlParameterEditor) dialog).initValues(controlID, display,
					cmpRec, viewOnly);
			EclipseWindowController.showDialog((ContentPane) getParent(),
					dialog, true);
		} catch (Exception e) {
			String msg = "Could not call Solar subroutine.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg,
					ControlRecordMaint.class.getName(), e);
			LOGGER.error(this, e, addlInfo);
		}

	}

	/**
	 * Show message that the user is not authorized to view or edit this control
	 * code.
	 */
	private void authErrorMsg() {
		EclipseOptionPane.showMessageDialog("",
				(ContentPane) getParent(),
				"You are not authorized to edit or view the control record "
						+ controlID, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Checks to see if user is allowed to edit this control record
	 * 
	 * @param key
	 *            check to see if the user has this key.
	 * @param reqLevel
	 *            check to see if the user has a level of this key.
	 * @return boolean True if provided key and level match user's key and level.
	 */
	private boolean checkEditAllowed(String key, int reqLevel) {
		if (Authorization.checkKey(key)) {
			int keyLevel = Authorization.getLevel(key);
			if (keyLevel < reqLevel) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if user is allowed to view this control record
	 * 
	 * @param key
	 *            check to see if the user has this key.
	 * @param reqLevel
	 *            check to see if the user has a level of this key.
	 * @return boolean True if provided key and level match user's key and level.
	 */
	private boolean checkViewAllowed(String key, int reqLevel) {
		if (Authorization.checkKey(key)) {
			int keyLevel = Authorization.getLevel(key);
			if (keyLevel < reqLevel) {
				return false;
			}
			return true;
		}
		return false;
	}

	/** Called when a button is clicked. */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(saveButton)) {
			EDynArray oldRec = Tools.readControlRecord(controlID);
			EDynArray newRec = getNewRec();
			if (!newRec.equals(oldRec)) {
				// Here the window closes on return code 3 from the reason prompt. It also closes
				// when nothing changed, with no prompt shown.
				if (saveButtonAction() == 3) {
					closeWindow(false);
				}
			} else {
				closeWindow(false);
			}
		} else if (evt.getSource().equals(logButton)) {
			MaintenanceLog maintLog = new MaintenanceLog("CONTROL", controlID,
					display);
			EclipseWindowController.showDialog(this, maintLog, true);
		} else if (evt.getSource().equals(closeButton)) {
			closeWindow();
		}
	}

	/**
	 * Handles the pressing of the save button.
	 * 
	 * @return Button pressed
	 */
	private int saveButtonAction() {
		EDynArray newControlVal = getNewRec();
		EclipseSubroutine updateSubr = new EclipseSubroutine(
				"CONTROL.MAINT.UPDATE", 5);
		int retVal = 0;
		StringBuffer reason = new StringBuffer();
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(
				"ControlMainReasonSave", this, false, "", reason,
				2);
		retVal = reasonRetVal;
		if (reasonRetVal == EclipseOptionPane.OK_OPTION) {
			try {
				updateSubr.setArg(0, recType.getValue());
				updateSubr.setArg(1, controlID);
				updateSubr.setArg(2, cmpRec);
				updateSubr.setArg(3, newControlVal);
				updateSubr.setArg(4, reason);
				updateSubr.call();
			} catch (SessionException e) {
				String msg = "Could not communicate to the host to update control record.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg,
						ControlRecordMaint.class.getName(), e);
				LOGGER.error(this, e, addlInfo);
			}

			// The cache is cleared even when the host call failed, but only when the user
			// confirmed a reason.
			StaticDataManager.clearCMPRecordData();
		}
		return retVal;
	}

	/**
	 * Gather the new values of the control and return as an EDynArray.
	 * 
	 * @return the new values of the control
	 */
	private EDynArray getNewRec() {
		EDynArray newControlVal = new EDynArray();
		if (recType == ControlRecordMaint.RecordType.PROMPT) {
			for (int i = 0; i < inputComponents.size(); i++) {
				// The prompt type stores every field under value 1 of field 1. Other types take
				// each table row from column 0. If the table was never built, these calls fail.
				newControlVal
						.append(1, 1, ((InputField) inputComponents.get(i))
								.getID());
			}
		} else {
			for (int i = 0; i < table.getRowCount(); i++) {
				newControlVal.append(1, table.getIDValueAt(i, 0));
			}
		}
		return newControlVal;
	}

	/** Closes the window at once when another dialog handled the control. */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		if (shouldClose) {
			closeWindow(false);
		}
	}

	/**
	 * If the user attempts to close the window with changed values, this
	 * method checks to see if the user wants to save the changes.
	 * 
	 * @return wantsToClose Returns true unless the promptValue ends up being a
	 *         cancel.
	 */
	@Override
	public boolean windowCloseAllowed() {
		EDynArray oldRec = Tools.readControlRecord(controlID);
		EDynArray newRec = getNewRec();
		boolean retVal = true;

		if (!newRec.equals(oldRec)) {
			int promptValue = EclipseOptionPane.showConfirmDialog(
					"confirmExit", this, "Do you want to save changes?",
					getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION,
					EclipseOptionPane.INFORMATION_MESSAGE);

			// A return of 0 (cancel) keeps the window open, 6 saves first, and any other answer
			// closes without saving.
			if (promptValue == EclipseOptionPane.CANCEL_OPTION) {
				retVal = false;
			} else if (promptValue == EclipseOptionPane.YES_OPTION) {
				// If the user cancels the reason prompt during the save, the window stays open.
				if (saveButtonAction() == 0) {
					retVal = false;
				}
			}
		}
		return retVal;
	}
}
