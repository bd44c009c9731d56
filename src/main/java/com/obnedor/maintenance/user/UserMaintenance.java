/*
 * Provides a Swing screen for looking up, creating, editing, saving and deleting user records,
 * backed by server subroutines and an Initials record held in current_record. Opening the frame
 * checks authorization, leaves only the user ID field usable and loads lookup lists. Entering an
 * ID loads the record through getUserRecord, and displayData copies its fields into the inputs.
 * Edits set the shared changed flag, menu commands open sub-dialogs handed current_record, and
 * update copies the inputs back before saving. windowCloseAllowed guards every switch of record,
 * new record, next item and close, prompting to save and then calling releaseRecord.
 */
package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.UserGPMaint;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.orderentry.OEDynamicFieldsPanel;
import com.obnedor.orderentry.OEPanelDesigner;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Listens to its own checkboxes, menu items and New User button through actionPerformed, and to
 * its input fields through inputValueChanged; both paths feed the single changed flag that Save
 * and windowCloseAllowed consult.
 */
public class UserMaintenance extends ContentPane implements ActionListener, InputChangeListener
{
    /**
     * Opens with no preset user, so frameOpened loads nothing and waits for an ID to be typed.
     */
    public UserMaintenance()
    {
        this("");
    }

    /**
     * The ID is only stored here; frameOpened puts it in the user field and loads its record. An
     * empty string means no preset user.
     */
    public UserMaintenance(String UserID)
    {
        user_id = UserID;
    }

    @Override
    public boolean isImageIndexingAllowed()
    {
        return true;
    }

    /**
     * Dispatches on the command text, which must match the labels given in getExternalMenus and on
     * the New User button exactly; renaming a menu item without renaming its branch here leaves
     * the item doing nothing. Checkbox clicks are tested first by source type, so a checkbox
     * toggle only sets changed and never reaches the command branches.
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();
        Object src = ev.getSource();

        if (src instanceof EclipseCheckBox)
        {
            changed = true;
        }
        else if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Recall Original"))
        {
            // Restores the record's original values; clearing changed and redisplaying makes the
            // inputs show the restored values, so edits made through them no longer count as
            // pending.
            current_record.recallOriginal();
            changed = false;
            displayData();
        }
        else if (cmd.equals("Next User"))
        {
            nextItem();
        }
        else if (cmd.equals("Save"))
        {
            // Save does nothing unless the changed flag is set. The text typed in the reason
            // dialog, read through getID, becomes the change reason passed to update.
            if (changed)
            {
                TextAreaDialog change_dialog = new TextAreaDialog("save", 4, 50);
                change_dialog.setTitle("Reason For Change");
                String ret = EclipseWindowController.showDialog(this,
                                change_dialog, true);
                if (ret.equals("OK"))
                {
                    update(change_dialog.getID());
                }
            }
        }
        else if (cmd.equals("Detailed Auth Key List"))
        {
            showAuthKeys();
        }
        else if (cmd.equals("Authorization Keys"))
        {
            editAuthKeys();
        }
        else if (cmd.equals("Branch"))
        {
            editBranches();
        }
        else if (cmd.equals("Gross Profit Control"))
        {
            editGP();
        }
        else if (cmd.equals("Delete"))
        {
            deleteUser();
        }
        else if (cmd.equals("New"))
        {
            createNew();
        }
        else if (cmd.equals("Password"))
        {
            editPassword();
        }
        else if (cmd.equals("Order Entry Views"))
        {
            editOEViews();
        }
        else if (cmd.equals("Solar Eclipse Options"))
        {
            editSolarOptions();
        }
        else if (cmd.equals("Additional User Data"))
        {
            editMiscellaneousData();
        }
        else if (cmd.equals("Time Clock"))
        {
            editTimeClockOptions();
        }
        else if (cmd.equals("Scheduler"))
        {
            editScheduleOptions();
        }
        else if (cmd.equals("Job Queue"))
        {
            editJobQueueOptions();
        }
        else if (cmd.equals("Language"))
        {
            editLanguage();
        }
        else if (cmd.equals("Territories"))
        {
            editTerritories();
        }
        else if (cmd.equals("Change Log"))
        {
            viewLog();
        }
        else if (cmd.equals("Palm and Imaging Options"))
        {
            editPalmOptions();
        }
        else if (cmd.equals("Authorization Passwords"))
        {
        	editAuthPasswords();
        }
        else if (cmd.equals("New User"))
        {
            createNew();
        }
        else if (cmd.equals("Maximum Dollar Authorized P/O Level"))
        {
        	editPODollarLevel();
        }
        else if (cmd.equals("Order Entry Information Panel Templates"))
        {
            editOEPanelTemplates();
        }
    }
    
    /**
     * Passes the in-memory record rather than its ID; nothing here sets changed or saves
     * afterwards, so anything written to the record waits for the next update.
     */
    protected void editAuthPasswords()
    {
        AuthPasswordMaint passMaint = new AuthPasswordMaint(current_record);
        
        EclipseWindowController.showDialog(this, passMaint, true);
    }

	/**
	 * Unlike most sub-dialogs this one receives only the record ID, not current_record, and
	 * nothing from it is copied back into the record here.
	 */
	protected void editPalmOptions()
    {
        UserPalmMaintenance  palmMaint = new UserPalmMaintenance(current_record.getID());
        
        EclipseWindowController.showDialog(this, palmMaint, true);
        
    }
    
    /**
     * Asks for a level between 1 and 99, prefilled with the stored value. An empty result from the
     * input dialog counts as a cancel; otherwise its first entry is the new level. The field is
     * written only when the text differs, so confirming the same value leaves the record
     * untouched. Example: stored "5", user enters 7, so "7" is written; entering 5 again writes
     * nothing.
     */
    private void editPODollarLevel() {
        NumberInput levelInput = new NumberInput("poLeveField", 0);
        levelInput.setMinimumRange(1);
        levelInput.setMaximumRange(99); //Up to 99 levels allowed
        
        String oldLevel = current_record.getField(Initials.PO_DOLLAR_LEVEL).toString();
        levelInput.setValue(oldLevel);
        
        EDynArray levelArray = EclipseOptionPane.showInputDialog("editPODolarLevel",this,"Maximum Dollar Authorized P/O Level", levelInput);
        
        if (!levelArray.toString().isEmpty())
        {
            String level = levelArray.get(1).toString();
            
            if (!level.equals(oldLevel))
            {
                current_record.setField(Initials.PO_DOLLAR_LEVEL, level);
            }
        }
    }
    
    /**
     * Both fields share the name "templateId" but each is validated against a different panel ID,
     * one for the product panel and one for the customer panel, and each is prefilled from its own
     * record field.
     */
    private void editOEPanelTemplates()
    {
        InputField prdTemplateIdField = new InputField("templateId",
                OEPanelDesigner.getTemplateIdValidation(OEDynamicFieldsPanel.PanelIds.PRODUCT.getId(), this, false), 20, true);
        InputField cusTemplateIdField = new InputField("templateId",
                OEPanelDesigner.getTemplateIdValidation(OEDynamicFieldsPanel.PanelIds.CUSTOMER.getId(), this, false), 20, true);
        
        prdTemplateIdField.setValue(current_record.getField(Initials.OE_PRD_PANE_TEMPLATE));
        cusTemplateIdField.setValue(current_record.getField(Initials.OE_CUS_PANE_TEMPLATE));
        
        ELabel[] labels = new ELabel[2];
        InputField[] fields = new InputField[2];
        
        labels[0] = new ELabel("prdTemplateIdLabel", "Product Panel Template");
        fields[0] = prdTemplateIdField;
        labels[1] = new ELabel("cusTemplateIdLabel", "Customer Panel Template");
        fields[1] = cusTemplateIdField;
        
        EDynArray result = null;
        
        // A null or empty result means the dialog was cancelled and the record stays as it was.
        // Otherwise the values are read back from the two fields themselves, not from the result
        // array.
        result = EclipseOptionPane.showInputDialog("templateSelection", this, labels, fields, "Order Entry Information Panel Templates");
        
        if (result == null || result.toString().equals(""))
        {
            return;
        }
        
        current_record.setField(Initials.OE_PRD_PANE_TEMPLATE, prdTemplateIdField.getID());
        current_record.setField(Initials.OE_CUS_PANE_TEMPLATE, cusTemplateIdField.getID());
    }

    /**
     * The log is looked up by the file name "INITIALS" plus the record ID, with the stored NAME
     * passed along. A record must be loaded.
     */
    protected void viewLog()
    {
        MaintenanceLog log =
                new MaintenanceLog("INITIALS", current_record.getID(), current_record.getField(
                        Initials.NAME).toString());

        EclipseWindowController.showDialog(this, log, true);
    }

    protected void editTerritories()
    {
        AuthorizedTerritoriesMaint maint = new AuthorizedTerritoriesMaint(current_record);
        EclipseWindowController.showDialog(this, maint, true);
    }

    /**
     * The language is edited in a multi-value dialog validated against the VALID.LANGUAGES control
     * record. Comparing with the "OK" constant first also covers a null return; only OK writes
     * back, so cancelling leaves LANGUAGE as it was.
     */
    protected void editLanguage()
    {
        MultipleInputDialog dlg = new MultipleInputDialog("language", "User Language",
                new ControlValidation("VALID.LANGUAGES"));
        dlg.setData(current_record.getField(Initials.LANGUAGE));

        String ret_val = EclipseWindowController.showDialog(this, dlg, true);
        if ("OK".equals(ret_val))
        {
            current_record.setField(Initials.LANGUAGE, dlg.getData());
        }
    }

    /**
     * Like the scheduler, additional-data, option and view dialogs below, this one is handed
     * current_record directly, and nothing is copied back or flagged as changed here.
     */
    private void editJobQueueOptions()
    {
        UserJobQueueOptions dlg = new UserJobQueueOptions(current_record);
        EclipseWindowController.showDialog(this, dlg, true);
    }

    private void editScheduleOptions()
    {
        UserScheduleDefaults dlg = new UserScheduleDefaults(current_record);
        EclipseWindowController.showDialog(this, dlg, true);
    }

    /**
     * The dialog is handed current_record, and the employee type, status and department inputs are
     * refreshed from it afterwards. update copies every input back into the record, so without
     * this refresh stale input values would overwrite what the dialog set.
     */
    private void editTimeClockOptions()
    {
        TimeClockOptions dlg = new TimeClockOptions(current_record);
        EclipseWindowController.showDialog(this, dlg, true);

        // dlg may have affected one of the entries on this page.
        type_input.setValue(current_record.getField(Initials.EMPLOYEE_TYPE));
        status_input.setValue(current_record.getField(Initials.EMPLOYEE_STATUS));
        dept_input.setValue(current_record.getField(Initials.DEPARTMENT));
    }

    private void editMiscellaneousData()
    {
        UserMiscellaneousData dlg = new UserMiscellaneousData(current_record);
        EclipseWindowController.showDialog(this, dlg, true);
    }

    private void editSolarOptions()
    {
        SolarUserOptions dlg = new SolarUserOptions(current_record);
        EclipseWindowController.showDialog(this, dlg, true);
    }

    private void editOEViews()
    {
        OEViewSelection dlg = new OEViewSelection(current_record);
        EclipseWindowController.showDialog(this, dlg, true);
    }

    /**
     * Reuses the cached PasswordMaint only while it belongs to the current record; otherwise a
     * fresh one is built. The dialog is kept only if it still holds state after closing, which
     * update uses later to commit a pending password change after the record itself is saved.
     */
    private void editPassword()
    {
        PasswordMaint pwMaint = passwordMaintDialog;
        if (pwMaint == null || !pwMaint.isRecord(current_record))
        {
            pwMaint = new PasswordMaint(current_record, this, sid);
        }
        EclipseWindowController.showDialog(this, pwMaint, true);
        if (pwMaint.hasState())
        {
            passwordMaintDialog = pwMaint;
        }
    }

    /**
     * Creates a record after first letting windowCloseAllowed save or discard the current one; a
     * cancel there aborts. With a record on screen the user may copy it as a prototype, otherwise
     * the screen is cleared and an empty prototype is used. The ID prompt then repeats until an
     * acceptable new ID is given or the prompt is left blank.
     */
    private void createNew()
    {
        EDynArray ret_val;
        String val;
        boolean id_ok = false;

        if (!windowCloseAllowed())
        {
            return;
        }

        // The user field stays disabled while the new record is set up; the blank-ID path,
        // nextItem and deleteUser are the places that enable it again.
        user_input.setEnabled(false);

        EDynArray record_data = new EDynArray();
        if (current_record != null)
        {
            val = current_record.getID();
            int opt =
                    EclipseOptionPane.showConfirmDialog("prototype", this, "Use " + val
                            + " as a prototype?", "Prototype",
                            EclipseOptionPane.YES_NO_OPTION);
            if (opt == EclipseOptionPane.YES_OPTION)
            {
                // The prototype data is the current record's full string form, handed to
                // createNewFromPrototype below.
                record_data = new EDynArray(current_record.toString());
            }
            else
            {
                current_record = null;
                record_data = new EDynArray();
                displayData();
            }
        }

        user_input.resetIDFieldState();

        while (!id_ok)
        {
        	InputField newUserField = new InputField("newUser", new Validation("", "MCU"), 8, false);
        	newUserField.setPreferredWidth(8);
        	
            ret_val =
                    EclipseOptionPane.showInputDialog("newUser", this,
                            "Enter New User ID", newUserField);

            // get(1, 1, 1) takes the first entry of the dialog result; a cancelled or blank prompt
            // yields "".
            user_id = ret_val.get(1, 1, 1).toString();
 
            // A blank ID abandons creation: if the prototype was declined there is no record left
            // and nextItem resets the screen; otherwise the previous record is shown again and the
            // ID field becomes editable.
            if (user_id.equals(""))
            {
                if (current_record == null)
                {
                    nextItem();
                }
                else
                {
                    user_input.setEnabled(true);
                    displayData();
                    user_input.resetIDFieldState();
                    user_input.requestFocus();
                }
                return;
            }

            // An ID with a space after its first character is refused and the prompt repeats.
            if (user_id.indexOf(' ') > 0)
            {
                EclipseOptionPane.showErrorMessage("noSpaces", this, "ID cannot contain spaces.");
                id_ok = false;
            }
            else
            {
                // Any IllegalStateException from createNewFromPrototype is reported as an existing
                // user; continue skips the success steps below and prompts again.
                try
                {
                    current_record = Initials.createNewFromPrototype(user_id, record_data);
                }
                catch (IllegalStateException err)
                {
                    id_ok = false;
                    LOGGER.error("Unable to create new user from prototype, assuming dup user", err);
                    EclipseOptionPane.showErrorMessage("alreadyExists", this, "User already exists.");
                    continue;
                }

                id_ok = true;
                full_name_input.requestFocus();
                displayData();

                // The new ID also goes into the sort-by field as its initial value, which the user
                // can still edit.
                user_input.setValue(user_id);
                sort_by_input.setValue(user_id);

            }
        }

        // Publishes the new ID under the same two keys that displayData and nextItem set and
        // clear.
        setActiveID("ACTIVE_ID", user_input.getID());
        setActiveID("USER", user_input.getID());

        // A new record starts with the DEFUNCT_PW marker so that update can demand a password
        // before the first save, unless the record's logon option slot is set.
        current_record.setField(Initials.PASSWORD, DEFUNCT_PW);

        // Level 2 may create users even though checkAuthorization made the screen view-only below
        // level 3, so the new record is opened for editing here.
        if (level >= 2)
        {
            setViewOnly(false);
            viewOnlyLabel.setText("");
        }

        // changed is forced on so that leaving the unsaved record always prompts to save it.
        changed = true;
        setIDOnly(false);
        setMenusEnabled(true);
        full_name_input.requestFocus();
    }

    /**
     * Refuses one fixed user ID and any user currently logged in; the login check runs again after
     * the confirmation because the user could log in while the dialog is open. The local user_id
     * is read from the user field and hides the field of the same name.
     */
    private void deleteUser()
    {
        int ret_val;
        String user_id;

        user_id = user_input.getID();

        if (user_id.equals("ECLIPSE"))
        {
            EclipseOptionPane.showErrorMessage("deleteEclipse", this,
                            "You can not delete \"ECLIPSE\" user!");
            return;
        }

        if (isUserLoggedIn(user_id))
        {
            EclipseOptionPane.showErrorMessage("deleteOnlineUser", this, "User " + user_id
                            + " is currently logged in and cannot be deleted.");
            return;
        }

        ret_val =
                EclipseOptionPane.showConfirmDialog("deleteConfirm", this,
                        "Are you sure you want to delete user " + user_id + "?",
                        "Confirm Delete", EclipseOptionPane.YES_NO_OPTION,
                        EclipseOptionPane.WARNING_MESSAGE);

        if (ret_val != EclipseOptionPane.YES_OPTION)
		{
			return;
		}

		// Check again after the confirmation, the user may have logged in meanwhile
		if (isUserLoggedIn(user_id))
		{
			EclipseOptionPane.showErrorMessage("deleteOnlineUser", this,
							"User " + user_id + " is currently logged in and cannot be deleted.");
			return;
		}
		
		deleteUserImpl(user_id);
		
		user_input.setEnabled(true);
		user_input.requestFocus();
    }
    
    /**
     * Calls GET.LOGGED and searches the list it returns in argument 2. locate gives a position, so
     * any value above 0 means the ID is listed. A session failure returns true, so deletion is
     * refused whenever the login state cannot be read.
     */
    private boolean isUserLoggedIn(String userID)
	{
		EclipseSubroutine subr = new EclipseSubroutine("GET.LOGGED", 6);
		try
		{
			subr.call();
		}
		catch (SessionException err)
		{
			LOGGER.error("Error checking for an existing login", err);
			return true;
		}
		
		EDynArray users = new EDynArray(subr.getArg(2));
		if (users.locate(userID, 1) > 0)
		{
			return true;
		}
		
		return false;
	}
    
    /**
     * INITIALS.DELETE reports failure as text in argument 1; a non-empty message is shown and the
     * record stays on screen. After a successful delete the record is dropped, changed is cleared
     * and displayData blanks every field.
     */
    private void deleteUserImpl(String userID)
	{
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("INITIALS.DELETE", 2, sid.getSessionID());
			sbr.setArg(0, userID);
			sbr.call();

			String errorMessage = sbr.getArg(1);
			if (!errorMessage.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("deleteError", this, errorMessage);
				return;
			}
		}
		catch (SessionException e)
		{
			String msg = "Error encountered while calling JAVA.DELETE.USER.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return;
		}

		current_record = null;
		changed = false;
		displayData();
		// Turning off verify-on-focus means the input verifier of whichever component holds focus
		// is skipped when focus moves back to the now-empty user field.
		user_input.setVerifyInputWhenFocusTarget(false);
		user_input.resetIDFieldState();
		user_input.requestFocus();
	}

    /**
     * Whatever string the gross profit dialog returns is stored in MINIMUM_GP as it is.
     */
    private void editGP()
    {
        EDynArray gps = current_record.getField(Initials.MINIMUM_GP);
        UserGPMaint gp_maint = new UserGPMaint(gps, current_record.getID());
        String ret_val = EclipseWindowController.showDialog(this, gp_maint, true);
        current_record.setField(Initials.MINIMUM_GP, ret_val);
    }

    /**
     * The home branch is turned into a String by concatenation while the other three fields stay
     * arrays. Only an "UPDATE" result writes back, and then all four fields are replaced together
     * from the dialog.
     */
    private void editBranches()
    {
        String home_br = "" + current_record.getField(Initials.HOME_BRANCH);
        EDynArray home_terr = current_record.getField(Initials.HOME_TERRITORY);
        EDynArray auth_brs = current_record.getField(Initials.AUTH_BRANCHES);
        EDynArray auth_flags = current_record.getField(Initials.AUTH_FLAGS);

        UserBranchMaint br_maint =
                new UserBranchMaint(home_br, home_terr, auth_brs, current_record.getID(), auth_flags);

        String ret_val = EclipseWindowController.showDialog(this, br_maint, true);
        if (ret_val.equals("UPDATE"))
        {
            current_record.setField(Initials.AUTH_BRANCHES, br_maint.getAccessibleBranches());
            current_record.setField(Initials.HOME_BRANCH, br_maint.getHomeBranch());
            current_record.setField(Initials.HOME_TERRITORY, br_maint.getHomeTerritory());
            current_record.setField(Initials.AUTH_FLAGS, br_maint.getAuthFlags());
        }
    }

    /**
     * The menu item that reaches this is enabled only when keys_ok allows it; see setMenusEnabled.
     * The dialog is keyed by the text in the user field.
     */
    private void editAuthKeys()
    {
        AuthKeyMaintenance dlg =
                new AuthKeyMaintenance(current_record, null, user_input.getID(), this);
        EclipseWindowController.showDialog(this, dlg, true);
    }

    /**
     * Looks the user up by the text in the user field rather than through current_record.
     */
    private void showAuthKeys()
    {
        DisplayUserInfo dlg = new DisplayUserInfo(user_input.getID(), 2);
        EclipseWindowController.showDialog(this, dlg, true);
    }

    /**
     * Releases the session ID shared by the load, save, delete and close subroutine calls once the
     * frame is gone.
     */
    @Override
    public void frameClosed(EclipseFrameEvent evt)
    {
        sid.release();
    }

    /**
     * Any input other than the user field marks the record changed. A new user ID first lets
     * windowCloseAllowed save or discard the previous record; if that is cancelled, the field is
     * set back to the loaded record's ID and nothing is loaded. Otherwise the new record is loaded
     * and displayed.
     */
    @Override
    public void inputValueChanged(InputChangeEvent ev)
    {
        Object src = ev.getSource();
        String new_id = ev.getNewID();

        if (!src.equals(user_input))
        {
            changed = true;
        }

        if (src.equals(user_input))
        {
            // An empty old ID means no record was shown, so there is nothing to save first.
            if (!ev.getOldID().isEmpty())
            {
                if (!windowCloseAllowed())
                {
                    user_input.setValue(current_record.getID());
                    return;
                }
            }

            // getUserRecord reads the ID from the user field, which already holds new_id, and also
            // sets view-only from the server's reply.
            current_record = new Initials(new_id, getUserRecord());
            displayData();
        }
        else if (src.equals(comm_plan_input))
        {
            // Typing NEW in the commission plan field opens commission maintenance for a new plan;
            // a non-empty returned ID becomes the value, and an empty return puts the previous
            // plan back.
            if (new_id.equalsIgnoreCase("NEW"))
            {
                UserCommissionMaint ucm = new UserCommissionMaint("NEW");
                String ret_val = EclipseWindowController.showDialog(this, ucm, true);
                if (!ret_val.equals(""))
                {
                    comm_plan_input.setValue(ret_val);
                }
                else
                {
                    comm_plan_input.setValue(ev.getOldID());
                }
            }
        }
        else if (src.equals(dept_input) && new_id.equalsIgnoreCase("ALL"))
        {
            // Once "ALL" is selected, drop it from the department list.
            int pos = deptList.locate("ALL", 1, 1);
            // pos is 0 when ALL is not in the list, so nothing changes; otherwise ALL is removed
            // from deptList at that position and the field is refreshed with the shortened list.
            if (pos > 0)
            {
                deptList.remove(1, pos);
                dept_input.setValue(deptList);
            }
        }
    }

    /**
     * Returns true when leaving the current record is allowed. View-only screens return at once,
     * before releaseRecord. With no record and no edits there is nothing to ask. Otherwise a
     * three-way dialog decides: Cancel keeps the record, No drops the edits, and Yes saves with
     * the typed reason, allowing the move only if update returns true. releaseRecord runs whenever
     * the answer is true.
     */
    @Override
    public boolean windowCloseAllowed()
    {
        if (isViewOnly())
        {
            return true;
        }

        boolean returnValue = true;

        if (current_record == null && changed == false)
        {
            returnValue = true;
        }
        else if (changed || current_record.hasChanged())
        {
            // Edits count through either the changed flag or the record's own hasChanged, which
            // lets the record report edits written straight into it by the methods above.
            StringBuffer comment = new StringBuffer();
            int ret_val =
                    EclipseOptionPane
                            .showReasonForChangeDialog(
                                    "reasonDialog",
                                    this,
                                    false,
                                    "Changes have been made to user \""
                                            + current_record.getID()
                                            + "\". Do you wish to save the changes?", comment,
                                    true);
            if (ret_val == EclipseOptionPane.CANCEL_OPTION)
            {
                returnValue = false;
            }
            else if (ret_val == EclipseOptionPane.NO_OPTION)
            {
                changed = false;
                returnValue = true;
            }
            else
            {
                returnValue = update(comment.toString());
            }
        }

        if (returnValue)
        {
            releaseRecord();
        }

        return returnValue;
    }

    /**
     * Validates in a fixed order, showing a message, focusing the offending input and returning
     * false at the first failure, before anything is written. Then copies every input into
     * current_record, rebuilds the work-order view and options slots, saves, commits any pending
     * password change, and saves again if the record changed meanwhile. A failed server save drops
     * the edits, moves to the next item and still returns true, so callers such as
     * windowCloseAllowed carry on.
     */
    private boolean update(String change_reason)
    {
        if (!checkRequiredFieldsByRule())
        {
            return false;
        }
        if (full_name_input.getID().equals(""))
        {
            EclipseOptionPane.showErrorMessage("userRequired", this, "User name is required.");
            full_name_input.requestFocus();
            return false;
        }
        // These checks are skipped when OPTIONS slot (1,3), which update fills from the No Logon
        // box, is set; they read the OPTIONS value already in the record because the options are
        // rebuilt only further down. Example: empty menu, a role given, slot empty and
        // CHECK.ROLE.MENUS answering false gives the menuRequired error; with no role at all the
        // first branch fires instead.
        if (menu_input.getID().equals("") && role_input.getID().equals("")
                && current_record.getField(Initials.OPTIONS).toString(1, 3).equals(""))
        {
            EclipseOptionPane.showErrorMessage("rootRoleRequired", this,
                            "A root menu or role is required.");
            menu_input.requestFocus();
            return false;
        }
        else if (menu_input.getID().equals("") && !role_input.getID().equals("")
                && current_record.getField(Initials.OPTIONS).toString(1, 3).equals("")
                && !roleValidation(new EDynArray(role_input.getID())))
        {
            EclipseOptionPane
                    .showErrorMessage(
                            "menuRequired",
                            this,
                            "This user does not have menus assigned at the User level or a the Role level. You must assign menus at one of these levels before saving changes.");
            role_input.requestFocus();
            return false;
        }
        if (account_input.getID().equals("")
                && current_record.getField(Initials.OPTIONS).toString(1, 3).equals(""))
        {
            EclipseOptionPane.showErrorMessage("accountRequired", this, "At least one account is required.");
            account_input.requestFocus();
            return false;
        }
        // A password is demanded only while the record still holds DEFUNCT_PW, the logon slot is
        // empty, password_ok from setMenusEnabled is true, and no cached password dialog has a
        // change waiting. The editor is opened and the save is abandoned so the user saves again
        // afterwards.
        if (current_record.getField(Initials.PASSWORD).toString().equals(DEFUNCT_PW)
                && current_record.getField(Initials.OPTIONS).toString(1, 3).equals("") && password_ok
                && !(passwordMaintDialog != null && passwordMaintDialog.hasPendingUpdate()))
        {
            EclipseOptionPane.showErrorMessage("passwordRequired", this, "User password is required."
                            );
            editPassword();
            return false;
        }

        // From here the record is overwritten from the inputs, so any sub-dialog that edits these
        // same fields must bring the inputs up to date, as editTimeClockOptions does.
        current_record.setField(Initials.NAME, full_name_input.getID());
        current_record.setField(Initials.NICKNAME, nickname_input.getID());
        current_record.setField(Initials.TITLE, title_input.getID());
        current_record.setField(Initials.ROLE, role_input.getID());
        current_record.setField(Initials.OVERRIDE_ROLE,
                override_roles.isSelected() ? "1" : "");
        current_record.setField(Initials.EMPLOYEE_TYPE, type_input.getID());
        current_record.setField(Initials.EMPLOYEE_STATUS, status_input.getID());
        current_record.setField(Initials.DEPARTMENT, dept_input.getID());
        current_record.setField(Initials.MENU, menu_input.getID());
        current_record.setField(Initials.JAVA_MENU, java_menu_input.getID());
        current_record.setField(Initials.WMS_MENU, wms_menu_input.getID());
        current_record.setField(Initials.BIRTH_DATE, birthday_input.getID());
        current_record.setField(Initials.MESSAGE_TUNE, tune_input.getID());
        current_record.setField(Initials.SORTBY, sort_by_input.getID());
        current_record.setField(Initials.COMMISSION_PERS, comm_plan_input.getID());
        current_record.setField(Initials.COMM_PROFILES, commProfileInput.getID());
        current_record.setField(Initials.FAX_CODES, fax_input.getID());
        current_record.setField(Initials.REMOTE_CUSTOMER, rem_cus_input.getID());
        current_record.setField(Initials.PROGRAMMER_FLAG, job_desc_input.getID());
        current_record.setField(Initials.AUTH_ACCOUNTS, account_input.getID());
        current_record.setField(Initials.LOCATIONS, location_input.getID());
        current_record.setField(Initials.AUTH_SALE_SOURCES, sales_source_input.getID());
        current_record.setField(Initials.TIME_ZONE, time_zone_input.getID());

        // Work-order views are stored as positions in the WIP.VIEWS control record: slot (1,4) for
        // recall and (1,5) for new. Example: if the recall input's value sits at position 3, "3"
        // is stored, and displayData later reads 3 back and shows entry 3. A value not found
        // leaves the stored position as it was.
        EDynArray wo_views = current_record.getField(Initials.OE_VIEW);
        EDynArray allviews = Tools.readControlRecord("WIP.VIEWS");

        int wo_rec = Tools.locate(wo_recall_input.getID(), allviews, 1, 0);
        int wo_new = Tools.locate(wo_new_input.getID(), allviews, 1, 0);

        if (wo_rec > 0)
        {
            wo_views.set(1, 4, "" + wo_rec);
        }
        if (wo_new > 0)
        {
            wo_views.set(1, 5, "" + wo_new);
        }

        current_record.setField(Initials.OE_VIEW, wo_views + "");

        String sperson = salesperson_box.isSelected() ? "1" : "";
        String enable = enable_break_box.isSelected() ? "1" : "";
        String logon = logon_box.isSelected() ? "1" : "";
        String message = messaging_box.isSelected() ? "1" : "";
        String remote = remote_box.isSelected() ? "1" : "";
        String picker = picker_box.isSelected() ? "1" : "";
        String checker = checker_box.isSelected() ? "1" : "";
        String planner = planner_box.isSelected() ? "1" : "";
        String uet = uetInput.getID();
        String bypass = bypass_box.isSelected() ? "1" : "";
        String creditManager = credit_box.isSelected() ? "1" : "";
        String noQueues = queue_box.isSelected() ? "1" : "";

        // The options value is rebuilt from scratch, one slot per control, and the slot numbers
        // must match those read in displayData. Slot 7 has no control and writes back the
        // msg_group value captured when the record was displayed; slot 8 takes the UET field's raw
        // ID instead of a checkbox.
        EDynArray opts = new EDynArray();

        opts.set(1, 2, sperson);
        opts.set(1, 1, enable);
        opts.set(1, 3, logon);
        opts.set(1, 4, message);
        opts.set(1, 5, remote);
        opts.set(1, 6, picker);
        opts.set(1, 7, msg_group);
        opts.set(1, 8, uet);
        opts.set(1, 9, planner);
        opts.set(1, 10, bypass);
        opts.set(1, 11, creditManager);
        opts.set(1, 12, noQueues);
        opts.set(1, 13, checker);

        current_record.setField(Initials.OPTIONS, opts + "");

        // A user with the No Logon slot set is saved with an empty password.
        if (!current_record.getField(Initials.OPTIONS).toString(1, 3).equals(""))
        {
            current_record.setField(Initials.PASSWORD, "");
        }

        // update reports problems by filling upd_err; a non-empty result is shown with a note that
        // the changes were discarded, and the screen drops the record and resets through nextItem.
        // Returning true lets the caller move on instead of retrying.
        EDynArray upd_err = new EDynArray();
        current_record.update(upd_err, false, change_reason, sid);
        if (!upd_err.toString().isEmpty())
        {
            upd_err.append("Error saving changes, changes discarded.");
            EclipseOptionPane.showErrorMessage("UpdateError", this, upd_err);
            current_record = null;
            changed = false;
            nextItem();
            return true;
        }
        // After a successful save the last-accessed marker is updated and a COMMON message is
        // sent, addressed to the user_id field.
        current_record.updateLastRecordAccessed();
        MessageDispatcher.sendMessage(user_id, "COMMON", "$COMMON$", "");

        // The record has been saved, so any pending password change can be committed now.
        while (passwordMaintDialog != null && passwordMaintDialog.hasPendingUpdate())
        {
        	// Password changes are committed only once the record is saved; a failed commit
        	// reopens the password editor, and the loop keeps going while the dialog still reports
        	// a pending update.
        	boolean updateOk = passwordMaintDialog.commitPendingUpdate();
        	if (!updateOk)
        	{
        		this.editPassword();
        	}
        }

        // If the record reports changes after the password step, it is saved again with an empty
        // reason, and a failure there is handled like the first save.
        if (current_record.hasChanged())
        {
            upd_err = new EDynArray();
            current_record.update(upd_err, false, "", sid);
            if (!upd_err.toString().isEmpty())
            {
                upd_err.append("Error saving changes, some changes discarded.");
                EclipseOptionPane.showErrorMessage("UpdateError", this, upd_err);
                current_record = null;
                changed = false;
                nextItem();
                return true;
            }
        }
        if (passwordMaintDialog != null && !passwordMaintDialog.hasState())
        {
        	// If there is no remaining state we can free it.
        	passwordMaintDialog = null;
        }
        changed = false;
        return true;
    }

    /**
     * Asks CHECK.ROLE.MENUS whether the given roles supply menus. Argument 1 carries the answer
     * and argument 2 any error text; the error is shown but the answer is still returned. A
     * session failure is logged and returns false, which update treats as roles without menus.
     */
    private boolean roleValidation(EDynArray roles)
    {
        try
        {
            EclipseSubroutine sbr = new EclipseSubroutine("CHECK.ROLE.MENUS", 3);
            sbr.setArg(0, roles);
            sbr.call();
            if (!sbr.getArg(2).equals(""))
            {
                EclipseOptionPane.showErrorMessage("errorCheckRole", this,
                        "CHECK.ROLE.MENUS Subroutine error: " + sbr.getArg(2));
            }
            return Tools.uniBoolean(sbr.getArg(1));
        }
        catch (SessionException e)
        {
            String msg = "Error encountered while calling CHECK.ROLE.MENUS.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return false;
        }
    }

    /**
     * Copies current_record into every input, or blanks them when no record is loaded, then sets
     * title, menus, active IDs and the view-only label. Only update writes the inputs back, so
     * calling this discards unsaved input edits.
     */
    private void displayData()
    {
        if (current_record != null)
        {
            full_name_input.setValue(current_record.getField(Initials.NAME));
            nickname_input.setValue(current_record.getField(Initials.NICKNAME));
            title_input.setValue(current_record.getField(Initials.TITLE));
            role_input.setValue(current_record.getField(Initials.ROLE));
            override_roles.setSelected(
                    Tools.uniBoolean(current_record.getField(Initials.OVERRIDE_ROLE)));
            type_input.setValue(current_record.getField(Initials.EMPLOYEE_TYPE));
            status_input.setValue(current_record.getField(Initials.EMPLOYEE_STATUS));
            dept_input.setValue(current_record.getField(Initials.DEPARTMENT));
            menu_input.setValue(current_record.getField(Initials.MENU));
            java_menu_input.setValue(current_record.getField(Initials.JAVA_MENU));
            wms_menu_input.setValue(current_record.getField(Initials.WMS_MENU));
            birthday_input.setID(current_record.getField(Initials.BIRTH_DATE).toString());
            tune_input.setValue(current_record.getField(Initials.MESSAGE_TUNE));
            sort_by_input.setValue(current_record.getField(Initials.SORTBY));
            rem_cus_input.setValue(current_record.getField(Initials.REMOTE_CUSTOMER));
            fax_input.setValue(current_record.getField(Initials.FAX_CODES));
            comm_plan_input.setValue(current_record.getField(Initials.COMMISSION_PERS));
            commProfileInput.setValue(current_record.getField(Initials.COMM_PROFILES));
            account_input.setValue(current_record.getField(Initials.AUTH_ACCOUNTS));
            location_input.setValue(current_record.getField(Initials.LOCATIONS));
            sales_source_input.setValue(current_record.getField(Initials.AUTH_SALE_SOURCES));
            time_zone_input.setValue(current_record.getField(Initials.TIME_ZONE));
            String roleID = role_input.getID();
            // A non-empty role shows the role warning panel and puts the roles tooltip on the
            // three menu fields, since their menus may then also come from the role.
            if (roleID != null && !roleID.isEmpty())
            {
            	roleMsgPanel.setVisible(true);
                menu_input.setToolTipText(ROLES_TOOLTIP);
                java_menu_input.setToolTipText(ROLES_TOOLTIP);
                wms_menu_input.setToolTipText(ROLES_TOOLTIP);
            }
            else
            {
            	roleMsgPanel.setVisible(false);
                menu_input.setToolTipText("");
                java_menu_input.setToolTipText("");
                wms_menu_input.setToolTipText("");
            }

            EDynArray wo_views = current_record.getField(Initials.OE_VIEW);
            EDynArray allviews = Tools.readControlRecord("WIP.VIEWS");

            // The stored positions index into WIP.VIEWS; a position of 0 or less skips the input,
            // leaving whatever it showed before.
            int wr = Tools.uniInt(wo_views.get(1, 4));
            if (wr > 0)
            {
                wo_recall_input.setValue(allviews.get(1, wr));
            }
            int wn = Tools.uniInt(wo_views.get(1, 5));
            if (wn > 0)
            {
                wo_new_input.setValue(allviews.get(1, wn));
            }

            EDynArray desc = current_record.getField(Initials.PROGRAMMER_FLAG);

            job_desc_input.setValue(desc.toString());

            // A remote customer ID is checked by reading field 9 of its ENTITY record, which
            // becomes the display text; if no record comes back, the ID is cleared both on screen
            // and in current_record.
            String remcus = current_record.getField(Initials.REMOTE_CUSTOMER).toString();
            if (!remcus.equals(""))
            {
                EDynArray tmp = Tools.readRecord("ENTITY", remcus, 9);
                if (tmp != null)
                {
                    rem_cus_input.setDisplayString("" + tmp);
                }
                else
                {
                    remcus = "";
                    current_record.setField(Initials.REMOTE_CUSTOMER, "");
                }
            }
            rem_cus_input.setID(remcus + "");

            EDynArray opts = current_record.getField(Initials.OPTIONS);

            salesperson_box.setSelected(Tools.uniBoolean(opts.get(1, 2)));
            enable_break_box.setSelected(Tools.uniBoolean(opts.get(1, 1)));
            logon_box.setSelected(Tools.uniBoolean(opts.get(1, 3)));
            messaging_box.setSelected(Tools.uniBoolean(opts.get(1, 4)));
            remote_box.setSelected(Tools.uniBoolean(opts.get(1, 5)));
            picker_box.setSelected(Tools.uniBoolean(opts.get(1, 6)));
            // Slot 7 has no control on screen, so its value is held in msg_group for update to
            // write back unchanged.
            msg_group = Tools.uniBoolean(opts.get(1, 7));
            checker_box.setSelected(Tools.uniBoolean(opts.get(1, 13)));
            planner_box.setSelected(Tools.uniBoolean(opts.get(1, 9)));
            // The UET slot is three-state: empty shows blank, a true value shows Yes and anything
            // else No, while the raw stored value stays as the field's ID.
            uetInput.setID(opts.get(1, 8).toString());
            if (opts.get(1, 8).toString().equals(""))
            {
                uetInput.setDisplayString("");
            }
            else if (Tools.uniBoolean(opts.get(1, 8)))
            {
                uetInput.setDisplayString("Yes");
            }
            else
            {
                uetInput.setDisplayString("No");
            }
            bypass_box.setSelected(Tools.uniBoolean(opts.get(1, 10)));
            credit_box.setSelected(Tools.uniBoolean(opts.get(1, 11)));
            queue_box.setSelected(Tools.uniBoolean(opts.get(1, 12)));
            

            // The title shows the stored name, not the text currently in the name input.
            setTitle("User Maintenance - " + current_record.getField(Initials.NAME));
            full_name_input.requestFocus();
            setMenusEnabled(true);
            setActiveID("ACTIVE_ID", user_input.getID());
            setActiveID("USER", user_input.getID());
            setHasImages(current_record.hasImageAttached());
            setIDOnly(false);
            setMenusEnabled(true);
        }
        else
        {
            // With no record, the inputs are blanked, only the user field stays usable and the
            // menus are disabled, leaving the screen ready for another ID.
            user_input.setValue("");
            full_name_input.setValue("");
            nickname_input.setValue("");
            title_input.setValue("");
            role_input.setValue("");
            override_roles.setSelected(false);
            type_input.setValue("");
            status_input.setValue("");
            dept_input.setValue("");
            menu_input.setValue("");
            java_menu_input.setValue("");
            wms_menu_input.setValue("");
            birthday_input.setID("");
            tune_input.setValue("");
            sort_by_input.setValue("");
            rem_cus_input.setValue("");
            fax_input.setValue("");
            comm_plan_input.setValue("");
            wo_recall_input.setValue("");
            wo_new_input.setValue("");
            job_desc_input.setValue("");
            rem_cus_input.setValue("");
            salesperson_box.setSelected(false);
            enable_break_box.setSelected(false);
            logon_box.setSelected(false);
            messaging_box.setSelected(false);
            remote_box.setSelected(false);
            picker_box.setSelected(false);
            checker_box.setSelected(false);
            planner_box.setSelected(false);
            uetInput.setValue("");
            bypass_box.setSelected(false);
            credit_box.setSelected(false);
            queue_box.setSelected(false);
            account_input.setValue("");
            location_input.setValue("");
            sales_source_input.setValue("");
            setActiveID("ACTIVE_ID", "");
            setActiveID("USER", "");

            // Make sure only the user field is enabled
            setIDOnly(true);
            setMenusEnabled(false);
            setTitle("User Maintenance");
        }

        // Reflects the view-only state set by checkAuthorization, getUserRecord or createNew.
        viewOnlyLabel.setText(isViewOnly() ? "View Only" : "");
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * Sets enablement for every item of the three menus, which getExternalMenus must already have
     * built. Exit is always on, New depends only on level 2 or more, and Authorization Keys needs
     * keys_ok and an editable screen. Password is off unless the USER.PASSWORD.EDIT key is held or
     * the shown ID is the logged-in user; otherwise, on an editable screen, it follows enabled and
     * password_ok becomes true for update. Other items follow enabled, and on view-only screens
     * keep their current state.
     */
    private void setMenusEnabled(boolean enabled)
    {
        for (int i = 0; i < 3; ++i)
        {
            int ct = menus[i].getItemCount();
            for (int j = 0; j < ct; ++j)
            {
                // The null check skips entries that are not menu items, such as the separators
                // added in getExternalMenus.
                EMenuItem item = (EMenuItem) menus[i].getItem(j);
                if (item != null)
                {
                    if (item.getText().equals("Exit"))
                    {
                        item.setEnabled(true);
                    }
                    else if (item.getText().equals("New"))
                    {
                        if (level < 2)
                        {
                            item.setEnabled(false);
                        }
                        else
                        {
                            item.setEnabled(true);
                        }
                    }
                    else if (item.getText().equals("Authorization Keys"))
                    {
                        if (!keys_ok)
                        {
                            item.setEnabled(false);
                        }
                        else
                        {
                            item.setEnabled(enabled && !isViewOnly());
                        }
                    }
                    else if (item.getText().equals("Password"))
                    {
                    	password_ok = Authorization.checkKey("USER.PASSWORD.EDIT");
                    	String id = user_input.getID();

                    	if (!password_ok && !id.equals(EclipseSession.getUserID()))
                    	{
                    		item.setEnabled(false);
                    	}
                    	else
                    	{
                    		if (!view_only)
                    		{
                    			item.setEnabled(enabled);
                    			password_ok = true;
                    		}
                    	}
                    }
                    else
                    {
                        if (!view_only)
                        {
                            item.setEnabled(enabled);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the three menus on each call, replacing the array that setMenusEnabled walks. Item
     * labels double as the commands matched in actionPerformed, and New and Exit turn off focus
     * verification so they work while an input holds text that would fail validation.
     */
    @Override
    public Component[] getExternalMenus()
    {
        menus = new EMenu[3];

        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        menus[0].addItem("New", 'N', 0, this, true, false)
            .setVerifyInputWhenFocusTarget(false);
        menus[0].addItem("Next User", 't', 46, this, false, true);
        menus[0].addItem("Save", 'S', 0, this, true, true);
        menus[0].addItem("Recall Original", 'R', 0, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Change Log", 'L', 0, this, false, true);
        menus[0].addSeparator();
        menus[0].addItem("Delete", 'D', 0, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 0, 0, this,false, false)
                .setVerifyInputWhenFocusTarget(false);

        menus[1] = new EMenu("Maintenance", 'M');
        menus[1].setParentPane(this);
        menus[1].addItem("Branch", 'B', 0, this, true, true);
        menus[1].addItem("Territories", 'T', 0, this, true, true);
        menus[1].addItem("Gross Profit Control", 'G', 0, this, true, true);
        menus[1].addItem("Order Entry Views", 'O', 'O', this, true, true);
        menus[1].addItem("Order Entry Information Panel Templates", 'N', 0, this, true, true);
        menus[1].addItem("Password", 'P', 0, this, true, true);
        menus[1].addItem("Detailed Auth Key List", 'H', 'H', this, true, true);
        menus[1].addItem("Authorization Keys", 'K', 'K', this, true, true);
        menus[1].addItem("Authorization Passwords", 'A', 0, this, true, true);
        menus[1].addItem("Maximum Dollar Authorized P/O Level", 'L', 0, this, true, true);
        menus[1].addSeparator();
        menus[1].addItem("Solar Eclipse Options", 'E', 0, this, false, true);

        menus[2] = new EMenu("Additional", 'A');
        menus[2].setParentPane(this);
        menus[2].addItem("Time Clock", 'T', 0, this, true, true);
        menus[2].addItem("Job Queue", 'Q', 0, this, true, true);
        menus[2].addItem("Scheduler", 'S', 0, this, true, true);
        menus[2].addItem("Additional User Data", 'D', 0, this, true, true);
        menus[2].addItem("Language", 'L', 0, this, true, true);
        menus[2].addItem("Palm and Imaging Options", 'P', 0, this, true, true);

        return menus;
    }

    /**
     * Runs the authorization check first and locks the screen to the ID field.
     * JAVA.INIT.USER.MAINT returns the allowed accounts in argument 0 and commission plans in
     * argument 1, replacing the empty validations set in initContent; any failure is only printed,
     * leaving those lists empty. The VALID.DEPT list is kept in deptList because inputValueChanged
     * later removes ALL from it. A user ID given to the constructor is loaded last.
     */
    @Override
    public void frameOpened(EclipseFrameEvent ev)
    {
        checkAuthorization();
        setIDOnly(true);
        setMenusEnabled(false);
        try
        {
            EclipseSubroutine sbr =
                    new EclipseSubroutine("JAVA.INIT.USER.MAINT", 2);
            sbr.call();
            String accts = sbr.getArg(0);
            String comms = sbr.getArg(1);

            account_input.setValidation(new DataValidation(new EDynArray(accts)));
            comm_plan_input.setValidation(new DataValidation(new EDynArray(comms)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        user_input.requestFocus();
        deptList = Tools.readControlRecord("VALID.DEPT");
        dept_input.setValidation(new DataValidation(new EDynArray(deptList)));
        if (!user_id.equals(""))
        {
            user_input.setValue(user_id);
            current_record = new Initials(user_id, getUserRecord());
            displayData();
        }
    }

    /**
     * Without USER.MAINT.ALLOWED the window is closed. That key's level decides the rest: below 3
     * the screen is view-only, and below 2 the New User button is also disabled. Example: level 2
     * opens view-only, yet createNew may still run and lifts view-only for the new record; level 3
     * edits normally. orig_view_only keeps the result so nextItem can restore it after
     * getUserRecord changes view-only.
     */
    public void checkAuthorization()
    {
        if (!Authorization.checkKey("USER.MAINT.ALLOWED"))
        {
            EclipseOptionPane.showErrorMessage("auth_error", this,
                            "You do not have the proper authority!");
            closeWindow();
        }
        keys_ok = Authorization.checkKey("USER.KEY.MAINT");
        level = Authorization.getLevel("USER.MAINT.ALLOWED");
        if (level < 3)
        {
            orig_view_only = true;
            setViewOnly(orig_view_only);
            viewOnlyLabel.setText("View Only");
            if (level < 2)
            {
                new_button.setEnabled(false);
            }
        }
    }

    /**
     * Creates every input before createLayout places them. Inputs report edits through
     * inputValueChanged and checkboxes through actionPerformed. Each editable control is
     * registered with addViewOnlyComponent so that setViewOnly can toggle it; the user field is
     * not registered and stays usable. Account, commission and department validations start empty
     * and are replaced in frameOpened.
     */
    @Override
    public void initContent()
    {
        installUserDefinedRequiredAbility();
        user_input = new InputField("user_input", new Validation("INITIALS,3", "MCU"), 35, false);
        user_input.setAsInitialIDField(true);
        user_input.addInputChangeListener(this);

        full_name_input = new InputField("full_name_input", null, 35, true);
        full_name_input.setPreferredWidth(17);
        full_name_input.addInputChangeListener(this);
        addViewOnlyComponent(full_name_input);

        nickname_input = new InputField("nickname_input", null, 35, true);
        nickname_input.addInputChangeListener(this);
        addViewOnlyComponent(nickname_input);

        title_input = new InputField("title_input", null, 20, true);
        title_input.addInputChangeListener(this);
        addViewOnlyComponent(title_input);

        role_input =
                new InputField("role_input", new Validation("S:VERF.INP.ROLES", ""), 20, true,
                        "Roles Selection", "");
        role_input.addInputChangeListener(this);
        role_input.setMultipleInputFileCode("UserRoles");
        addViewOnlyComponent(role_input);

        type_input = new InputField("EmpType", new ControlValidation("VALID.TC.TYPES"), 25, true);
        type_input.addInputChangeListener(this);
        addViewOnlyComponent(type_input);

        status_input = new InputField("Status", new DataValidation(",Exempt,Hourly"), 6, true);
        status_input.addInputChangeListener(this);
        addViewOnlyComponent(status_input);
        dept_validation = new DataValidation(new EDynArray());
        dept_input = new InputField("dept_input", dept_validation, 20, true, "Departments", "");
        dept_input.addInputChangeListener(this);
        addViewOnlyComponent(dept_input);

        menu_input =
                new InputField("menu_input", new Validation("MENUS", "MCU"), 50, true);
        menu_input.addInputChangeListener(this);
        addViewOnlyComponent(menu_input);

        java_menu_input =
                new InputField("java_menu_input", new Validation("MENUS", "MCU"), -1, true);
        java_menu_input.setPreferredWidth(15);
        java_menu_input.addInputChangeListener(this);
        addViewOnlyComponent(java_menu_input);

        wms_menu_input =
                new InputField("wms_menu_input", new Validation("MENUS", "MCU"), -1, true);
        wms_menu_input.setPreferredWidth(15);
        wms_menu_input.addInputChangeListener(this);
        addViewOnlyComponent(wms_menu_input);

        birthday_input = new DateInput("birthday_input");
        birthday_input.setAllowAllDates(true);
        birthday_input.addInputChangeListener(this);
        addViewOnlyComponent(birthday_input);

        tune_input = new InputField("tune_input", new Validation("TUNES_COMPOSE", "MCU"), 15, true);
        tune_input.addInputChangeListener(this);
        addViewOnlyComponent(tune_input);

        sort_by_input = new InputField("sort_by_input", null, 20, false);
        sort_by_input.addInputChangeListener(this);
        addViewOnlyComponent(sort_by_input);

        wo_recall_input =
                new InputField("wo_recall_input", new ControlValidation("WIP.VIEWS"), 20, true);
        wo_recall_input.addInputChangeListener(this);
        addViewOnlyComponent(wo_recall_input);

        wo_new_input =
                new InputField("wo_new_input", new ControlValidation("WIP.VIEWS"), 20, true);
        wo_new_input.addInputChangeListener(this);
        wo_new_input.setPreferredWidth(10);
        addViewOnlyComponent(wo_new_input);

        rem_cus_input = new InputField("rem_cus_input", new CustomerValidation(), 35, true);
        rem_cus_input.addInputChangeListener(this);
        addViewOnlyComponent(rem_cus_input);
        
        time_zone_input = new InputField("time_zone_input", new Validation("S:VERF.TIME.ZONE,2","MCU"), -1, true);
        time_zone_input.addInputChangeListener(this);
        addViewOnlyComponent(time_zone_input);

        comm_validation = new DataValidation(new EDynArray());
        comm_plan_input =
                new InputField("comm_plan_input", comm_validation, 20, true, "Commission Plans",
                        "MCOMM");
        comm_plan_input.addInputChangeListener(this);
        addViewOnlyComponent(comm_plan_input);
        
        // Commission profile choices come from the first entry of the COMMISSION.PAY.PERIOD
        // control record.
        EDynArray commControl = Tools.readControlRecord("COMMISSION.PAY.PERIOD");
        commProfValidation = new DataValidation(commControl.get(1));
        commProfileInput = new InputField("profileId", commProfValidation, 25, true, "Commission Profile", "");
        commProfileInput.addInputChangeListener(this);
        addViewOnlyComponent(commProfileInput);

        fax_input = new NumberInput("fax_input");
        fax_input.addInputChangeListener(this);
        addViewOnlyComponent(fax_input);

        ControlValidation jobFunctionValidate = new ControlValidation("JOB.FUNCTIONS");

        job_desc_input = new InputField("job_desc_input", jobFunctionValidate, 35, true,
                        "Job Description", "");
        job_desc_input.addInputChangeListener(this);
        addViewOnlyComponent(job_desc_input);

        account_validation = new DataValidation();
        account_input = new InputField("account_input", account_validation, 15, false, "Accounts", "");
        account_input.addInputChangeListener(this);
        addViewOnlyComponent(account_input);

        location_validation = new Validation("S:VERF.LOC.MAINT","MCU");
        location_input = new InputField("location_input", location_validation, 15, true, "Locations", "");
        location_input.addInputChangeListener(this);
        addViewOnlyComponent(location_input);

        sales_source_input =
                new InputField("sales_source_input", new ControlValidation("GL.SALES.TYPE"),
                        -1, true, "Sales Sources", "");
        sales_source_input.addInputChangeListener(this);
        addViewOnlyComponent(sales_source_input);

        salesperson_box = new EclipseCheckBox("salesperson_box", "Salesperson");
        salesperson_box.addActionListener(this);
        addViewOnlyComponent(salesperson_box);

        enable_break_box =
                new EclipseCheckBox("enable_break_box", "Enable Break Key");
        enable_break_box.addActionListener(this);
        addViewOnlyComponent(enable_break_box);

        logon_box = new EclipseCheckBox("logon_box", "No Logon");
        logon_box.addActionListener(this);
        addViewOnlyComponent(logon_box);

        messaging_box = new EclipseCheckBox("messaging_box", "No Messaging");
        messaging_box.addActionListener(this);
        addViewOnlyComponent(messaging_box);

        remote_box = new EclipseCheckBox("remote_box", "Remote Logon OK");
        remote_box.addActionListener(this);
        addViewOnlyComponent(remote_box);

        picker_box = new EclipseCheckBox("picker_box", "Picker");
        picker_box.addActionListener(this);
        addViewOnlyComponent(picker_box);
        
        checker_box = new EclipseCheckBox("checker_box", "Checker");
        checker_box.addActionListener(this);
        addViewOnlyComponent(checker_box);

        planner_box = new EclipseCheckBox("planner_box", "No Planner");
        planner_box.addActionListener(this);
        addViewOnlyComponent(planner_box);

        uetInput =
                new InputField("uetInput",
                        new YNValidation(), -1, true);
        uetInput.setPreferredWidth(3);
        uetInput.addInputChangeListener(this);
        addViewOnlyComponent(uetInput);

        bypass_box =
                new EclipseCheckBox("bypass_box", "Bypass Eclipse Logon");
        bypass_box.addActionListener(this);
        addViewOnlyComponent(bypass_box);
        
        credit_box = new EclipseCheckBox("credit_box", "Credit Manager");
        credit_box.addActionListener(this);
        addViewOnlyComponent(credit_box);
  
        queue_box = new EclipseCheckBox("queue_box", "No Job Queues");
        queue_box.addActionListener(this);
        addViewOnlyComponent(queue_box);

        createLayout();
        setTitle("User Maintenance");
    }

    /**
     * Options, parameters and roles stack in the east column, user information fills the centre
     * and the ID row sits on top. roleMsgPanel must be created here before createStatusBar runs,
     * because the status bar adds it.
     */
    private void createLayout()
    {
        JPanel op = new JPanel(new BorderLayout());
        op.add(createOptionsPanel(), BorderLayout.NORTH);
        op.add(createParamPanel(), BorderLayout.CENTER);
        op.add(createRolePanel(), BorderLayout.SOUTH);
        final String warningText = "Additional settings (Menus, Auth-Keys or Options) could be coming from Role Maintenance";
        Icon userIcon = EclipseIcon.WARNING.getImage(14F, Color.ORANGE);
        ELabel roleMsgIcon = new ELabel("roleMsgLabel", userIcon);
        roleMsgIcon.setBackground(Color.RED);
        roleMsgIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        roleMsgIcon.setMaximumSize(new Dimension(30, 20));
        roleMsgIcon.setMinimumSize(new Dimension(30, 20));
        roleMsgIcon.setPreferredSize(new Dimension(30, 20));
        roleMsgIcon.setHorizontalAlignment(ELabel.RIGHT);
        roleMsgIcon.setToolTipText(warningText);
        ELabel roleMsgLabel = new ELabel("roleMsgLabel", "<html><a href=''>This user has settings from their assigned Role(s)</a></html>");
        roleMsgLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        roleMsgLabel.setMaximumSize(new Dimension(240, 18));
        roleMsgLabel.setMinimumSize(new Dimension(240, 18));
        roleMsgLabel.setPreferredSize(new Dimension(240, 18));
        roleMsgLabel.setToolTipText(warningText);
        // Clicking the role link opens role maintenance on the first role in the role field.
        roleMsgLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Open Role Maintenance on the user's first role
                EDynArray userRoles = new EDynArray(role_input.getID());
                String roleID = userRoles.toString(1, 1);
                Tools.openWindow(getDialogParent(),
                        RoleMaintenance.class.getName(),
                        new Class[]{String.class},
                        new Object[]{roleID});
            }
        });
        // The weighted empty label takes the spare width; weightx goes back to 0 afterwards so the
        // icon and link keep their fixed sizes.
        roleMsgPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.LAST_LINE_END;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridx++;
        gc.weightx = 1.0;
        roleMsgPanel.add(new JLabel(""), gc);
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0.0;
        roleMsgPanel.add(roleMsgIcon, gc);
        gc.gridx++;
        roleMsgPanel.add(roleMsgLabel, gc);
        // Stays hidden until displayData finds a role on the record.
        roleMsgPanel.setVisible(false);

        JPanel eastpanel = new JPanel(new BorderLayout());
        eastpanel.add(op, BorderLayout.NORTH);

        JPanel mn = new JPanel(new BorderLayout());
        mn.add(eastpanel, BorderLayout.EAST);
        mn.add(createInfoPanel(), BorderLayout.CENTER);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(mn, BorderLayout.CENTER);
        mainPanel.add(createUserPanel(), BorderLayout.NORTH);
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        setTitle("User Maintenance");
    }

    /**
     * The button's label "New User" is its action command, handled the same as the File menu's
     * New. It takes no focus and skips input verification so it can be pressed while the ID field
     * holds unchecked text.
     */
    private JPanel createUserPanel()
    {
        JPanel userPanel = new JPanel(new BorderLayout(5, 5));
        userPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        new_button = new EButton("new_button", "New User");
        new_button.setMnemonic('e');
        new_button.addActionListener(this);
        new_button.setVerifyInputWhenFocusTarget(false);
        new_button.setFocusable(false);

        userPanel.add(Tools.createLabel("User", 's', user_input), BorderLayout.WEST);

        userPanel.add(user_input, BorderLayout.CENTER);

        userPanel.add(new_button, BorderLayout.EAST);

        return userPanel;
    }

    private JPanel createInfoPanel()
    {
        InputPanel info_panel = new InputPanel();
        info_panel.add("Full Name", full_name_input);
        info_panel.add("Nickname", nickname_input);
        info_panel.add("Title", title_input);
        info_panel.add("Employee Type", type_input);
        info_panel.add("Employee Status", status_input);
        info_panel.add("Department", dept_input);
        info_panel.add("Birthdate", birthday_input);
        info_panel.add("Message Tune", tune_input);
        info_panel.add("Sort By", sort_by_input);
        info_panel.add("Commission Plan", comm_plan_input);
        info_panel.add("Commission Profile", commProfileInput);
        info_panel.add("Remote Customer", rem_cus_input);
        info_panel.add("Time Zone", time_zone_input);
        info_panel.add("Job Functions", job_desc_input);
        info_panel.add("Fax Access Code", fax_input);
        info_panel
                .setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder("User Information"),
                        BorderFactory.createEmptyBorder(0, 7, 0, 7)));
        return info_panel;
    }

    private JPanel createParamPanel()
    {
        InputPanel south_panel = new InputPanel();
        south_panel.add("Accounts", account_input);
        south_panel.add("Locations", location_input);
        south_panel.add("Sales Sources", sales_source_input);

        south_panel.setBorder(BorderFactory.createTitledBorder("User Parameters"));
        return south_panel;
    }

    private JPanel createRolePanel()
    {
        InputPanel role_panel = new InputPanel();
        role_panel.add("Role(s)", role_input);
        override_roles = new EclipseCheckBox("override_roles", "Override user settings with role settings");
        override_roles.addActionListener(this);
        role_panel.add(override_roles);
        role_panel.add("Default Menu", menu_input);
        role_panel.add("Solar Override Menu", java_menu_input);
        role_panel.add("WMS Override Menu", wms_menu_input);
        
        role_panel.setBorder(BorderFactory.createTitledBorder("Roles & Menus"));
        return role_panel;
    }

    @Deprecated
    private JPanel createWorkPanel()
    {
        InputPanel wo_panel = new InputPanel();
        wo_panel.add("Work Order Recall", wo_recall_input);
        wo_panel.add("Work Order New", wo_new_input);

        wo_panel.setBorder(BorderFactory.createTitledBorder("Work Order Default Views"));
        return wo_panel;
    }

    /**
     * Six rows by two columns give twelve cells: eleven checkboxes plus the UET panel.
     */
    private JPanel createOptionsPanel()
    {
        JPanel cbpanel = new JPanel(new GridLayout(6, 2));

        cbpanel.add(salesperson_box);
        cbpanel.add(enable_break_box);
        cbpanel.add(logon_box);
        cbpanel.add(messaging_box);
        cbpanel.add(remote_box);
        cbpanel.add(picker_box);
        cbpanel.add(planner_box);
        cbpanel.add(checker_box);
        cbpanel.add(bypass_box);
        cbpanel.add(credit_box);
        cbpanel.add(queue_box);
        
        InputPanel inputPanel = new InputPanel();
        inputPanel.add("Auto UET Message", uetInput);

        cbpanel.add(inputPanel);

        cbpanel.setBorder(BorderFactory.createTitledBorder("Options"));

        return cbpanel;
    }

    /**
     * The view-only label gets 55% of the width and the role panel the remaining 45%.
     */
    private EclipseStatusBar createStatusBar()
    {
        viewOnlyLabel = new ELabel("");
        viewOnlyLabel.setForeground(Color.red);

        statusBar = new EclipseStatusBar();
        // Make view only label 55% of status bar width
        statusBar.add("", viewOnlyLabel, 0.55);
        statusBar.add(roleMsgPanel, 0.45);

        return statusBar;
    }

    /**
     * Moves to a blank screen only if windowCloseAllowed agrees. Besides clearing fields it drops
     * the cached password dialog and password_ok, reopens the ID field and restores the view-only
     * state from checkAuthorization, which getUserRecord may have changed for the previous user.
     */
    protected void nextItem()
    {
        if (windowCloseAllowed())
        {
            clearAllFields();
            changed = false;
            password_ok = false;
            passwordMaintDialog = null;
            user_input.setEnabled(true);
            user_input.resetIDFieldState();
            user_input.requestFocus();
            setIDOnly(true);
            setMenusEnabled(false);
            setViewOnly(orig_view_only);
            viewOnlyLabel.setText(view_only ? "View Only" : "");
            setActiveID("ACTIVE_ID", "");
            setActiveID("USER", "");
        }
    }

    /**
     * Loads the record of the user entered in the user field.
     *
     * @return EDynArray
     */
    private EDynArray getUserRecord()
    {
        // USER.MAINT.LOAD takes the ID from the user field in argument 0, so the field must hold
        // the wanted ID first. It returns the record in argument 1, a view-only flag in 2 and
        // error text in 3; non-blank text is shown but the record is still returned. Any exception
        // is logged and yields an empty array, so the caller builds an empty record.
        try
        {
            EclipseSubroutine subr =
                    new EclipseSubroutine("USER.MAINT.LOAD", 4, sid.getSessionID());
            subr.setArg(0, user_input.getID());
            subr.call();
            setViewOnly(Tools.uniBoolean(subr.getArg(2)));
            String err = subr.getArg(3);
            if (!err.isBlank())
            {
            	EclipseOptionPane.showErrorMessage("subr_err", this, err);
            }
            return new EDynArray(subr.getArg(1));
        }
        catch (Exception e)
        {
            String msg = "Error encountered while building screen data";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return new EDynArray();
        }
    }
    
    /**
     * Calls USER.MAINT.CLOSE with the current record's ID; windowCloseAllowed calls this only when
     * leaving is allowed, and a failure is logged without stopping the move.
     */
    private void releaseRecord()
    {
        // only close if we actually had a record
        if (current_record != null)
        {
            try
            {
                EclipseSubroutine subr =
                        new EclipseSubroutine("USER.MAINT.CLOSE", 1, sid.getSessionID());
                subr.setArg(0, current_record.getID());
                subr.call();
            }
            catch (Exception e)
            {
                String msg = "Error encountered while building screen data";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
        }
    }

    /**
     * Set by checkAuthorization; nextItem restores setViewOnly from it.
     */
    private boolean orig_view_only = false;
    private EButton new_button;
    /**
     * Filled by getExternalMenus and walked by setMenusEnabled; null until the menus are built.
     */
    private EMenu[] menus;
    /**
     * The ID passed to the constructor, overwritten by createNew; update also addresses its COMMON
     * message to it.
     */
    private String user_id;
    /**
     * The record being edited, or null when the screen is blank; sub-dialogs receive this same
     * object.
     */
    private Initials current_record;
    private InputField user_input;
    private InputField full_name_input;
    private InputField nickname_input;
    private InputField title_input;
    private InputField role_input;
    private InputField type_input;
    private InputField status_input;
    private InputField dept_input;
    private InputField menu_input;
    private InputField java_menu_input;
    private InputField wms_menu_input;
    private InputField tune_input;
    private InputField sort_by_input;
    private InputField wo_recall_input;
    private InputField wo_new_input;
    private InputField rem_cus_input;
    private InputField comm_plan_input;
    private InputField commProfileInput;
    private InputField job_desc_input;
    private InputField account_input;
    private InputField location_input;
    private InputField sales_source_input;
    private InputField uetInput;
    private NumberInput fax_input;
    private DateInput birthday_input;
    private InputField time_zone_input;
    private EclipseCheckBox salesperson_box;
    private EclipseCheckBox enable_break_box;
    private EclipseCheckBox logon_box;
    private EclipseCheckBox messaging_box;
    private EclipseCheckBox remote_box;
    private EclipseCheckBox picker_box;
    private EclipseCheckBox checker_box;
    private EclipseCheckBox planner_box;
    private EclipseCheckBox bypass_box;
    private EclipseCheckBox credit_box;
    private EclipseCheckBox queue_box;
    private EclipseCheckBox override_roles;
    /**
     * keys_ok comes from USER.KEY.MAINT; changed marks unsaved input edits; msg_group carries
     * options slot 7 from displayData to update.
     */
    private boolean keys_ok, changed, msg_group;
    /**
     * Recomputed in setMenusEnabled and cleared by nextItem; update demands a password only while
     * it is true.
     */
    private boolean password_ok;
    /**
     * Level of USER.MAINT.ALLOWED: below 2 no new users, below 3 view-only.
     */
    private int level;
    private DataValidation account_validation, comm_validation, commProfValidation, dept_validation;
    private Validation location_validation;
    /**
     * VALID.DEPT list read in frameOpened; ALL is removed from it once chosen.
     */
    private EDynArray deptList;
    private EclipseStatusBar statusBar;
    private JPanel roleMsgPanel;
    private ELabel viewOnlyLabel;
    
    private static final String CLASS_NAME = UserMaintenance.class.getName();
    private static final String ROLES_TOOLTIP = "NOTE: Additional menus could be coming from Roles Maintenance";
    
    /**
     * Password editor kept between editPassword and update while it holds state; null when there
     * is none.
     */
    private PasswordMaint passwordMaintDialog = null;
    /**
     * Session used by the load, save, delete and close calls; released in frameClosed.
     */
    protected SessionId sid = new SessionId();
    /**
     * Stored as the password of a new record; update refuses to save while it remains, under the
     * conditions checked there.
     */
    static final String DEFUNCT_PW = "***Uninitialized***";
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
