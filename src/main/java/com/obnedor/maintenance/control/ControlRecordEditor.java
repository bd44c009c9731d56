package com.obnedor.maintenance.control;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlBranchMaint;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The abstract base class for implementations of the
 * ControlParameterEditor interface.
 * 
 */
public abstract class ControlRecordEditor extends ContentPane implements
		ControlParameterEditor {
	/** The control code of the control record being edited */
	protected String controlID;
	/** The display string of the control record being edited */
	protected String display;
	/** The component record for the control this is editing */
	protected EDynArray cmpRec;
	/** User is only allowed to view, not edit */
	protected boolean viewOnly;
	/** The panel that displays the bottom row of buttons */
	protected RowPanel buttonPanel;
	/** The save button */
	protected EButton saveButton;
	/** The cancel button */
	protected EButton cancelButton;
	/** The log button */
	protected EButton logButton;
	/** static logger for this class */
	private static final Logger LOGGER = Logger.getLogger(ControlMaint.class);

	/**
	 * Show an error dialog and log the exception
	 * 
	 * @param e
	 *            The exception
	 * @param msg
	 *            Message
	 */
	protected void logError(Exception e, String msg) {
		String addlInfo = ErrorLogDialog.showDialog(this, msg,
				ControlRecordEditor.class.getName(), e);
		LOGGER.error(this, e, addlInfo);
	}

	/** Builds the panels and buttons of this dialog */
	@Override
	public void initContent() {
		buttonPanel = new RowPanel();
		setLayout(new BorderLayout(5, 5));
		// display must be set by initValues before this runs, or the title reads "null".
		setTitle("Control Record Editor - " + display);
		saveButton = new EButton("save", "Save", 'S', this);
		cancelButton = new EButton("cancel", "Cancel", 'C', this);
		logButton = new EButton("log", "View Log", 'L', this);
		// The Save button is still created when view-only, so the identity checks in
		// actionPerformed stay valid. It is simply never added to the panel.
		if (!viewOnly) {
			buttonPanel.add(saveButton);
		}
		buttonPanel.add(cancelButton);
		buttonPanel.add(logButton);
		// buildUI is called after the buttons exist, so subclasses may refer to them while
		// building their panel.
		add(buildUI(), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Set values for this particular sub-class of the editor
	 * 
	 * @param id
	 *            The control code
	 * @param disp
	 *            The display string of the control record being edited
	 * @param cmp_rec
	 *            The component record for the control
	 * @param viewOnly
	 *            True if only allowed to view
	 */
	@Override
	public void initValues(String id, String disp, EDynArray cmp_rec,
			boolean viewOnly) {
		// The viewOnly argument is combined with any view-only restriction set by isAuthorized.
		this.viewOnly = this.viewOnly || viewOnly;
		this.controlID = id;
		this.display = disp;
		this.cmpRec = cmp_rec;
	}

	/**
	 * Creates the panels, subroutines, and builds the UI for this dialog.
	 * 
	 * @return the panel that will be put in the Center of a BorderLayout
	 */
	protected abstract JPanel buildUI();

	/**
	 * Subclasses should implement to return the new value set by the user.
	 * 
	 * @return Record containing the new data input by the user.
	 */
	public abstract EDynArray getNewRecord();

	/**
	 * Read the old record from the database. If the control uses a shared
	 * record, this will return the other control's data.
	 * 
	 * @return Record containing the old data before the current edit started.
	 */
	public EDynArray getOldRecord() {
		// Store the old record
		EDynArray record = Tools.readControlRecord(controlID);
		// If using a shared record, read the old data from the shared
		// control code's record, not the current control code's record.
		String cmpId = cmpRec.get(3).toString();
		// The fallback read happens only when this control's own record is empty, a shared code is
		// named and that code differs from this one ignoring case. A control that names itself
		// therefore never reads twice.
		if (!cmpId.isEmpty() && !cmpId.equalsIgnoreCase(controlID)
				&& record.dcount() == 0) {
			record = Tools.readControlRecord(cmpId);
		}
		return record;
	}

	/** Ask for permission to edit this control record */
	@Override
	public boolean shouldShowPane(ContentPane parent) {
		// isAuthorized may set viewOnly as a side effect. This runs before initContent, so the
		// Save button is left out for view-only users.
		return isAuthorized();
	}

	/** Called when a button is clicked. */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == saveButton) {
			// The window closes only on return code 3, which means saved or unchanged. Any other
			// code leaves the editor open with the user's edits in place.
			if (tryUpdate() == 3) {
				closeWindow(false);
			}
		} else if (evt.getSource() == cancelButton) {
			closeWindow(false);
		} else if (evt.getSource() == logButton) {
			viewLog();
		}
	}

	/** Shows the maintenance history log */
	protected void viewLog() {
		MaintenanceLog maintLog = new MaintenanceLog("CONTROL", controlID,
				cmpRec.get(1).toString());
		EclipseWindowController.showDialog(this, maintLog, true);
	}

	/** If they try to close the window, make sure they want to do it. */
	@Override
	public boolean windowCloseAllowed() {
		// Return code 0 from tryUpdate keeps the window open. Any other code lets it close,
		// including 3, which is also returned when nothing changed.
		if (tryUpdate() == 0) {
			return false;
		}
		// Other buttons are permissible values to close the window
		return true;
	}

	/**
	 * If the new record has changed from the old record, calls saveImpl() to
	 * prompt for reason and save.
	 * 
	 * @return Button pressed
	 */
	protected int tryUpdate() {
		// The default of 3 means "no change, nothing to save", so callers treat an unchanged
		// record the same as a completed save.
		int retVal = 3;
		if (!getNewRecord().equals(getOldRecord())) {
			retVal = saveImpl();
			// The cache clear and the UPDATE.CACHE broadcast run whenever the record differed,
			// whatever saveImpl returned. They run even when the user backed out of the reason
			// prompt.
			StaticDataManager.clearCMPRecordData();
			EclipseSubroutine updateSubr = new EclipseSubroutine(
					"SOLAR.J2EE.MSG.SEND", 3);
			try {
				updateSubr.setArg(0, "ALL");
				updateSubr.setArg(1, "UPDATE.CACHE");
				updateSubr.setArg(2, "");
				updateSubr.call();
			} catch (Exception e) {
				String msg = "Could not communicate to host to send update message";
				logError(e, msg);
			}
		}
		return retVal;
	}

	/**
	 * Subclasses should implement to prompt for reason and save new values.
	 * 
	 * @return Button pressed
	 */
	protected abstract int saveImpl();

	/**
	 * Check if authorized to edit or view this control record. If they are
	 * allowed to only view the control record, turns on viewOnly.
	 * 
	 * @return True if permitted to edit or view the control record, false if
	 *         not.
	 */
	public boolean isAuthorized() {
		// You are allowed to do anything if you have the SUPERUSER key.
		if (!Authorization.checkKey("SUPERUSER")) {
			EDynArray authRec = Tools.readRecord("CMP.AUTH", controlID);
			if (authRec == null) {
				authRec = new EDynArray();
			}
			// First, check the special edit authority (field four of the
			// record)
			if (!authRec.get(4, 1).toString().equals("")) {
				String authKey = authRec.get(4, 1).toString();
				// After a failed special edit check, a filled special view field that passes still
				// requires the basic view level from field 1 before view-only access is granted.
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
			// The required level is a minimum. For example, a user holding the key at level 3
			// passes when 3 or less is required and fails when 4 is required.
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

	/**
	 * Returns a Constructor object that will create an object of the
	 * appropriate type depending on the fields of the control definition
	 * record.
	 * 
	 * @param cmpRec
	 *            the control definition record.
	 * @return Constructor object for the requested control type.
	 */
	public static Constructor getEditor(EDynArray cmpRec) {
		String className = "";
		Constructor constructor = null;
		// The editor class is chosen by the first non-empty field in this order: 16 (Java class
		// name), 10, 11, 6 (where "0" counts as empty), 12, and otherwise the generic editor.
		if (!cmpRec.get(16).toString().equals("")) {
			className = cmpRec.get(16).toString();
			try {
				@SuppressWarnings("rawtypes")
				Class controlClass = Class.forName(className);
				// Any reflection failure is only printed, so the method can return null. Callers
				// must handle a null constructor.
				constructor = controlClass.getConstructor();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else if (!cmpRec.get(10).toString().equals("")) {
			// handle etermControl subroutine
			try {
				constructor = EtermControlSubr.class.getConstructor();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else if (!cmpRec.get(11).toString().equals("")) {
			// handle eterm validation subroutine
			try {
				constructor = EtermVerfSubr.class.getConstructor();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else if (!cmpRec.get(6).toString().equals("")
				&& !cmpRec.get(6).toString().equals("0")) {
			// handle branch controls
			try {
				constructor = ControlBranchMaint.class.getConstructor();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else if (!cmpRec.get(12).toString().equals("")) {
			// handle input windows
			try {
				constructor = MultiInputEditor.class.getConstructor();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else {
			// handle input dialogs
			try {
				constructor = GenericEditor.class.getConstructor();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return constructor;
	}
}
