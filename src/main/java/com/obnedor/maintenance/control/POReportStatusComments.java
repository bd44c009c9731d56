/*
 * Edits a comment for each PO order status, with all statuses and comments read from the host by
 * GET.PO.STATUS.COMMENTS into localData. The status dropdown is built from subvalue 2 of each
 * entry in attribute 1, and choosing a status shows the comment at the same value position in
 * attribute 2. Comment edits are copied back into localData when the text box loses focus, which
 * also marks the pane changed. Saving asks for confirmation and a reason, then sends the rebuilt
 * two-attribute record to UPD.PO.STATUS.COMMENTS. The return value tells the caller whether
 * closing followed a successful save (OK) or not (Cancel).
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class POReportStatusComments extends ContentPane implements
		InputChangeListener, TableInputChangeListener, ActionListener,
		ControlParameterEditor {

	private EButton logButton;

	private EButton saveButton;

	private EButton closeButton;

	/**
	 * Set when a comment edit is stored into localData and cleared after a save or a No answer to
	 * the save prompt; it decides whether closing prompts to save.
	 */
	private boolean hasChanged;

	private String cmp_id;

	private String display;

	private EDynArray cmp_rec;

	private InputField orderStatus;
	private TextAreaInput orderStatusValue;
	/**
	 * Host data: attribute 1 holds one value per status with the status text at subvalue 2, and
	 * attribute 2 holds that status's comment at the same value position.
	 */
	private EDynArray localData;

	public POReportStatusComments(String id, String disp, EDynArray cmp_rec) {

		this.cmp_id = id;
		this.display = disp;
		this.cmp_rec = cmp_rec;
	}

	public POReportStatusComments() {

		this(null, null, null);
	}

	/**
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent() {

		setTitle(display);

		// loadData must run before initUpper, whose dropdown choices are built from localData.
		loadData();
		setLayout(new BorderLayout());
		add(initUpper(), BorderLayout.CENTER);
		add(initButtonPanel(), BorderLayout.SOUTH);

	}

	private InputPanel initUpper() {

		InputPanel retVal = new InputPanel();

		orderStatus = new InputField("OrdStatus", new Validation(
				"D:," + getOrderStatus(), ""), -1, true);

		orderStatus.setPreferredWidth(30);

		orderStatusValue = new TextAreaInput("OrdStatusValue", 3, 30);

		// Comments are written back on focus loss rather than on each keystroke, so an edit only
		// counts once the box is left.
		orderStatusValue.getEditor().addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {

				setDataToLocalEDynarray();
			}

			public void focusGained(FocusEvent e) {

			}
		});
		orderStatus.addInputChangeListener(this);

		retVal.add(new JLabel("Order Status"), orderStatus);
		retVal.add(new JLabel("Comments for Order Status"), orderStatusValue);
		return retVal;
	}

	/**
	 * Joins subvalue 2 of each status entry with commas to form the choice list; entries A, B and
	 * C give "A,B,C", and no entries give an empty list.
	 */
	private String getOrderStatus() {

		String retval = "";
		int edySize = localData.dcount(1);
		for (int x = 1; x <= edySize; x++) {

			if (x < edySize) {
				retval = retval + localData.get(1, x, 2).toString() + ",";
			} else {
				retval = retval + localData.get(1, x, 2).toString();
			}

		}

		return retval;
	}

	private RowPanel initButtonPanel() {

		RowPanel buttonPanel = new RowPanel();
		logButton = new EButton("log", "Log");
		logButton.addActionListener(this);
		logButton.setMnemonic(KeyEvent.VK_L);

		saveButton = new EButton("save", "Save");
		saveButton.addActionListener(this);
		saveButton.setMnemonic(KeyEvent.VK_A);

		closeButton = new EButton("close", "Close");
		closeButton.addActionListener(this);
		closeButton.setMnemonic(KeyEvent.VK_E);

		buttonPanel.add(logButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(closeButton);
		return buttonPanel;
	}

	/**
	 * @see com.obnedor.maintenance.ControlParameterEditor#initValues(java.lang.String,
	 *      java.lang.String, com.obnedor.EDynArray, boolean)
	 */
	public void initValues(String id, String disp, EDynArray cmp_rec,
			boolean viewOnly) {

		this.cmp_id = id;
		this.display = disp;
		this.cmp_rec = cmp_rec;

		// Calls CONTROL.MAINT.GET.DATA with the control ID; a host error is shown in a dialog and
		// logged.
		EclipseSubroutine ctrlMaintGetData = new EclipseSubroutine(
				"CONTROL.MAINT.GET.DATA", 5);
		ctrlMaintGetData.setArg(0, id);
		try {
			ctrlMaintGetData.call();
		} catch (SessionException e) {
			String msg = "Could not communicate to the host to get control data.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg,
					POReportStatusComments.class.getName(), e);
			LOGGER.error(this, e, addlInfo);
		}
	}

	public void actionPerformed(ActionEvent evt) {

		String cmd = evt.getActionCommand();
		// Buttons are told apart by their action command text, which matches their labels.
		if (cmd.equals("Save")) {
			saveDataValidations();
		} else if (cmd.equals("Close")) {
			setReturnValue(CANCEL_OPTION);
			closeWindow();
		} else if (cmd.equals("Log")) {
			showLog();
		}

	}

	public void inputValueChanged(InputChangeEvent evt) {

		// Shows the comment stored for the newly chosen status, or empty text if no entry matches.
		orderStatusValue.setValue(getStatusComment(orderStatus.getID()));
	}

	public void frameOpened(EclipseFrameEvent evt) {

		// Starts as Cancel so a close without a successful save reports no change to the caller.
		setReturnValue(CANCEL_OPTION);
	}

	@Override
	public boolean windowCloseAllowed() {

		// With unsaved changes, closing is allowed only when the save succeeds; any other result
		// keeps the window open, though a No answer clears hasChanged so the next close goes
		// through.
		if (hasChanged) {
			if (saveDataValidations() == 3) {
				setReturnValue(OK_OPTION);
				return true;
			} else {
				setReturnValue(CANCEL_OPTION);
				return false;
			}
		}
		return true;
	}

	private void setDataToLocalEDynarray() {

		String status = "";
		String statusValue = "";
		status = orderStatus.getID();
		statusValue = orderStatusValue.getEditor().getText();

		// previous value was changed
		if (!statusValue.equals(getStatusComment(status))) {

			// Stores the text at the matching status's value position in attribute 2 and stops at
			// the first match; a status with no entry changes nothing.
			for (int x = 1; x <= localData.dcount(1); x++) {
				if (status.equals(localData.get(1, x, 2).toString())) {
					localData.set(2, x, statusValue);
					hasChanged = true;
					break;
				}
			}

		}
	}

	private String getStatusComment(String Status) {

		String retVal = "";
		// The first match wins, so with duplicate status names only the earliest comment is read.
		for (int x = 1; x <= localData.dcount(1); x++) {
			if (Status.equals(localData.get(1, x, 2).toString())) {
				retVal = localData.get(2, x).toString();
				break;
			}

		}

		return retVal;
	}

	/**
	 * Returns 3 after a successful save, 0 when either dialog is cancelled or the host call fails,
	 * and 1 when nothing changed, the user answers No, or the reason dialog gives any other
	 * answer.
	 */
	private int saveDataValidations() {

		if (hasChanged) {

			int ans = EclipseOptionPane.showSaveDialog("", this);
			if (ans == EclipseOptionPane.CANCEL_OPTION)
				return 0;
			if (ans != EclipseOptionPane.YES_OPTION) {
				// Answering No drops the pending flag, although the edited text stays in
				// localData.
				hasChanged = false;
				return 1;
			}
			StringBuffer reason = new StringBuffer();
			int promptValue = EclipseOptionPane.showReasonForChangeDialog(
					"ReasonForChange", this, false, "", reason,
					2);
			if (promptValue == EclipseOptionPane.CANCEL_OPTION) {
				return 0;
			}
			if (promptValue == EclipseOptionPane.OK_OPTION) {

				int retVal = saveData(reason.toString());
				if (retVal == 3)
					hasChanged = false;
				return retVal;
			}

		}
		return 1;

	}

	private EDynArray getDataToSave() {

		EDynArray retVal = new EDynArray();
		int dcount = localData.dcount(1);

		// Rebuilds the record with subvalue 1 of each status entry in attribute 1 and the first
		// subvalue of its comment in attribute 2, at the same value position.
		for (int x = 1; x <= dcount; x++) {
			retVal.set(1, x, localData.get(1, x, 1));
			retVal.set(2, x, localData.get(2, x, 1));
		}

		return retVal;
	}

	private int saveData(String reason) {

		EclipseSubroutine ctrlMaintSaveData = new EclipseSubroutine(
				"UPD.PO.STATUS.COMMENTS", 2);
		ctrlMaintSaveData.setArg(0, getDataToSave());
		ctrlMaintSaveData.setArg(1, reason);
		try {
			ctrlMaintSaveData.call();
		} catch (SessionException e) {
			String msg = "Could not communicate to the host to get control data.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg,
					POReportStatusComments.class.getName(), e);
			LOGGER.error(this, e, addlInfo);
			return 0;
		}

		// Reports success only when the host call completes.
		return 3;
	}

	/**
	 * On a host error the pane still opens, after the error is shown and logged, with no status
	 * choices and an empty comment box.
	 */
	private void loadData() {

		EclipseSubroutine ctrlMaintGetData = new EclipseSubroutine(
				"GET.PO.STATUS.COMMENTS", 1);

		try {
			ctrlMaintGetData.call();
			// If the call throws, localData is left empty.
			localData = new EDynArray(ctrlMaintGetData.getArg(0));

		} catch (SessionException e) {
			localData = new EDynArray();
			String msg = "Could not communicate to the host to get control data.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg,
					POReportStatusComments.class.getName(), e);
			LOGGER.error(this, e, addlInfo);
		}
	}

	private void showLog() {

		// Opens the change log for this control ID, passing attribute 1 of the record given at
		// construction or by initValues.
		MaintenanceLog maintLog = new MaintenanceLog("CONTROL", cmp_id, cmp_rec
				.get(1).toString());

		EclipseWindowController.showDialog(this, maintLog, true);
	}

	private static final Logger LOGGER = Logger
			.getLogger(POReportStatusComments.class.getName());

	public static final String OK_OPTION = "OK";

	public static final String CANCEL_OPTION = "Cancel";
}
