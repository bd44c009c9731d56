package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.obnedor.release.versioncontrol.ProgramLogViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Prompts maintenance
 */
public class PromptsMaintenance extends ContentPane
    implements ActionListener, InputChangeListener {

    protected InputField        prompt_input, desc_input, language_input;
    protected TextAreaInput     text_input;
    protected JCheckBox         bell_cb;
    protected String            id;
    protected boolean           changed;
    protected EDynArray         rec;
    protected JLabel            new_label;
    protected JLabel            v_only_label;
    protected String            lang;
    protected boolean           view_only;
    protected boolean           close_on_save;
    protected JLabel            open_label;
    protected JLabel            version_label;
    protected int               version;
    protected int               modification;
    protected String            user_lang;

    public PromptsMaintenance () {
        this(null);
    }

    /**
     * A null or empty ID opens the window in ID-only mode; frameOpened otherwise loads that
     * prompt.
     */
    public PromptsMaintenance (String prompt_id) {
        super();
        this.id = prompt_id;
        // The user's language is kept in upper case to match the language field, which display
        // also upper-cases.
        this.user_lang =
            UserInformation.getField(Initials.LANGUAGE).toString().toUpperCase();
    }

    /**
     * The user has selected a menu item.
     */
    public void actionPerformed (ActionEvent ev) {
        String cmd = ev.getActionCommand();
        // The Bell checkbox reports through this listener rather than through inputValueChanged,
        // so it sets the changed flag here.
        if (cmd.equals("Bell")) {
            changed = true;
        }
        else if (cmd.equals("Save")) {
            saveData(true);
        }
        else if (cmd.equals("New")) {
            createNew();
        }
        else if (cmd.equals("Close")) {
            closeIt();
        }
        else if (cmd.equals("Undo")) {
            undoIt();
        }
        else if (cmd.equals("Maintenance Log")) {
            viewLog();
        }
        else if (cmd.equals("Activate")) {
            activateItem();
        }
        else {
            // "Exit"
            closeWindow();
        }
    }
    
    
    protected String getFullID () {
    	String temp = id;
    	// The language is appended after '~' only when one is set; for example id "ABC" with lang
    	// "FRENCH" gives "ABC~FRENCH", and with lang "" it gives "ABC".
    	if (lang != null && !lang.equals("")) {
    		temp = id + "~" + lang;
    	}
    	return temp;
    }

    
    protected void activateItem () {
        try {
            EclipseSubroutine sbr =
                new EclipseSubroutine("PROMPTS.MAINT.ACTIVATE", 1);
            sbr.setArg(0, getFullID());
            sbr.call();
        }
        catch (Exception e) {
            String msg =
                "Error encountered while calling PROMPTS.MAINT.ACTIVATE.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    

    /**
     * View maintenance log for this prompt.
     */
    protected void viewLog () {
        ProgramLogViewer pcl = new ProgramLogViewer();
        pcl.showDialog(this, getFullID(), "PROMPTS");
    }


    
    /**
     * Undo maintenance on this prompt.
     */
    protected void undoIt () {
        // Don't allow undo if we created a new prompt.
        if (!new_label.getText().equals("")) {
            return;
        }
        String prompt = "";
        String ans = "";
        String pver_id = "PROMPTS~"+getFullID();
        // If there is more than one modification then ask which one to undo.
        if (modification > 1) {
            prompt = "Undo " + pver_id + " - Ver# " + version + "/  Mod# " +
                version + "[" + modification + "]/  Nothing ? (V/M/N) : ";
            InputField field =
                new InputField("", new DataValidation(",Version,Modification,Nothing"),
                    15, false);
            field.setPreferredWidth(10);
            field.setValue("Nothing");
            EDynArray tmp =
                EclipseOptionPane.showInputDialog("undoIt(1)", this, prompt, field, "", false);
            String choice = tmp.get(1, 1, 1).toString();
            ans = choice.equals("") ? "" : "" + choice.charAt(0);
        }
        // Otherwise just ask if undoing the version is OK.
        else {
            prompt = "'Undo Ver # " + version + " for " + pver_id + "?";
            int ret_val =
                EclipseOptionPane.showConfirmDialog("undoIt(2)", this, prompt, "Confirm Undo",
                    EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            // Only a return of 6 sets the answer; any other return leaves it empty and the undo is
            // skipped.
            if (ret_val == EclipseOptionPane.YES_OPTION) {
                ans = "V";
            }
        }
        if (ans.equals("")) {
            return;
        }
        boolean sv_changed = changed;
        // Set so that checkActivate asks whether to activate during the undo; it is put back on
        // error and cleared on success.
        changed = true;
        try {
            EclipseSubroutine sbr =
                new EclipseSubroutine("PROMPTS.MAINT.UNDO", 6);
            sbr.setArg(0, getFullID());
            sbr.setArg(1, ans);
            sbr.setArg(5, ""+checkActivate());
            sbr.call();
            String err_msg = sbr.getArg(3);
            int err_code = Tools.uniInt(sbr.getArg(4));
            // Error code 2 means the item is locked; the loop repeats the call with argument 4 set
            // to "1" until no message comes back or the user declines.
            if (err_code == 2) {
                // The item was locked.  Ask user to undo anyway.
                while (!err_msg.equals("")) {
                    int ret_val =
                        EclipseOptionPane.showConfirmDialog("undoIt(3)", this, err_msg + "  Proceed?",
                            "Interrupted Session", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                    if (ret_val != EclipseOptionPane.YES_OPTION) {
                        err_msg = "";
                        return;
                    }
                    sbr.setArg(4, "1");
                    sbr.call();
                    err_msg = sbr.getArg(3);
                    err_code = Tools.uniInt(sbr.getArg(4));
                }
            }
            // If the undo was successful then clear the 'changed' flag.
            else if (err_msg.equals("")) {
                changed = false;
            }
            // Result of call was an error. Issue warning.
            else {
                EclipseOptionPane.showErrorMessage("undoIt(4)", this, err_msg);
                changed = sv_changed;
            }
        }
        catch (Exception e) {
            String msg =
                "Error encountered while calling PROMPTS.MAINT.UNDO.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        finally {
            // The screen is always reloaded, even after an error or a declined retry.
            display();
        }
    }

    /**
     * Save the item, then close it out with a tracker comment.
     */
    protected void closeIt () {
        // Save the item (asking whether to activate it), then update the log record.
        saveData(true, true);
        try {
            EclipseSubroutine sbr =
                new EclipseSubroutine("JAVA.PROMPT.MAINT.CLOSEIT", 6);
            sbr.setArg(0, getFullID());
            sbr.call();
            EDynArray plog_data = new EDynArray(sbr.getArg(2));
            String err_msg = sbr.getArg(4);
            String log_number = sbr.getArg(5);
            // Any true-valued error message stops the close with the item left on screen.
            if (Tools.uniBoolean(err_msg)) {
                EclipseOptionPane.showErrorMessage("closeIt(1)", this, err_msg);
                return;
            }
            PgmTrackerInfoDialog dlg = new PgmTrackerInfoDialog();
            int dlg_val =
                dlg.showDialog(this, "PROMPTS", getFullID(), log_number,
                    plog_data.get(9).toString(),
                    false, false, false);
            // 2 from the tracker dialog cancels the close; otherwise the comment and tracker ID go
            // into log fields 5 and 8 and the subroutine is called again with argument 1 set.
            if (dlg_val != 2) {
                plog_data.set(5, dlg.getComment());
                plog_data.set(8, dlg.getTrackerID());
                sbr.setArg(1, "1");
                sbr.setArg(2, plog_data);
                sbr.call();
                err_msg = sbr.getArg(4);
                if (Tools.uniBoolean(err_msg)) {
                    EclipseOptionPane.showErrorMessage("closeIt(2)", this, err_msg);
                    return;
                }
            }
            else {
                return;
            }
            // Clear the currently loaded prompt and its data.
            prompt_input.setValue("");
            language_input.setValue("");
            id = "";
            lang = user_lang;
            clearFields();
            prompt_input.requestFocus();
            prompt_input.resetIDFieldState();
        }
        catch (Exception e) {
            String msg =
                "Error encountered while calling JAVA.PROMPT.MAINT.CLOSEIT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Update the record without releasing locks.
     */
    protected void saveData (boolean do_save) {
        saveData(do_save, false);
    }

    /**
     * Asks only when something changed. A return of 1 becomes 0, so callers get 0 or the dialog's
     * other return value.
     */
    protected int checkActivate () {
        int act = 0;
        if (changed) {
            act =
                EclipseOptionPane.showConfirmDialog("checkActivate", this, "Activate this prompt?", "Activate",
                    EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (act == EclipseOptionPane.NO_OPTION) {
                act = 0;
            }
        }
        return act;
    }

    /**
     * Update the prompt record.  If requested, take the values from the
     * screen and ask whether to activate; optionally release the locks.
     */
    protected void saveData (boolean do_save, boolean release_locks) {
        // Copy taken before the screen values are written into rec, so a cancelled tracker dialog
        // can put the record back as it was.
        EDynArray old_rec  = new EDynArray(rec);
        // Get current values from screen.
        int act = 0;
        if (do_save) {
            rec.set(1, text_input.getID());
            rec.set(3, desc_input.getID());
            rec.set(4, bell_cb.isSelected() ? "1" : "");
            act = checkActivate();
        }
        // Copied into a final local so the value sent to the subroutine is the one fixed here.
        final int activate = act;
        // Call subroutine to update the record.
        try {
            EclipseSubroutine sbr =
                new EclipseSubroutine("PROMPTS.MAINT.UPD", 8);
            sbr.setArg(0, getFullID());
            sbr.setArg(1, rec);
            sbr.setArg(2, ""+activate);
            // When true the subroutine is asked to release the record locks; closeOK, createNew
            // and inputValueChanged pass true because they are leaving this item.
            sbr.setArg(7, release_locks);
            sbr.call();
            String err = sbr.getArg(3);
            EDynArray plog_data = new EDynArray(sbr.getArg(4));
            EDynArray pver = new EDynArray(sbr.getArg(6));
            if (!err.equals("")) {
                EclipseOptionPane.showErrorMessage("saveData", this, err);
            }
            // Log data comes back only when the update needs a tracker entry; otherwise the first
            // call is the only call.
            if (Tools.uniBoolean(plog_data)) {
                PgmTrackerInfoDialog dlg = new PgmTrackerInfoDialog();
                int ret_val =
                    dlg.showDialog(this, plog_data.get(6).toString(), getFullID(),
                        plog_data.get(9).toString(),
                        plog_data.get(9).toString(),
                        true, false, false);
                // A return of 2 from the tracker dialog cancels: the screen record is restored
                // from old_rec and argument 5 is set so the second call is made in that mode.
                if (ret_val == 2) {
                    rec.setValue(old_rec);
                    sbr.setArg(5, "1");
                }
                else {
                    plog_data.set(5, dlg.getComment());
                    plog_data.set(8, dlg.getTrackerID());
                }
                // The same subroutine object is called again with the filled-in log data, so
                // arguments set for the first call are sent again.
                sbr.setArg(4, plog_data);
                sbr.call();
            }
            // Cleared even when an error message was shown above, so a failed update does not
            // trigger another save prompt.
            changed = false;
            // Set by windowCloseAllowed; the window closes only once the save has run.
            if (close_on_save) {
                closeWindow();
			}
			else if (!release_locks) {
                version = Tools.uniInt(pver.get(4));
                modification = Tools.uniInt(pver.get(8));
                // A non-empty open field means a modification is open, so the version shows as
                // "version[modification]", for example "Version : 3[2]".
                if (!pver.get(2).equals("")) {
                    open_label.setText("Open To : " + pver.get(2));
                    version_label.setText("Version : " + version + "[" +
                        modification + "]");
                }
                else {
                    open_label.setText("");
                    version_label.setText("Version : " + version);
                }
            }
        }
        catch (Exception e) {
            String msg =
                "Error encountered while calling PROMPTS.MAINT.UPD.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * We are trying to close this window.  Check if it is OK to close.
     */
    public boolean windowCloseAllowed () {
        if (view_only || close_on_save) {
            return true;
        }
        if (id == null || id.equals("")) {
            return true;
        }
        // Returning false keeps the window open for now; with close_on_save set, the save inside
        // closeOK closes it through saveData.
        close_on_save = true;
        boolean close_ok = closeOK();
        if (!close_ok) {
            // The user cancelled, so the flag is cleared to let later saves leave the window open.
            close_on_save = false;
        }
        return false;
    }

    /**
     * If the item has changed then ask the user if we should save it.
     */
    protected boolean closeOK () {
        if (changed) {
            int ret_val = EclipseOptionPane.showSaveDialog(this);
            // 1 from the save dialog means "don't save": the record is still written with the
            // values it held at load time so the locks are released.
            if (ret_val == EclipseOptionPane.NO_OPTION) {
                changed = false;
                saveData(false, true);
                return true;
            }
            else if (ret_val == EclipseOptionPane.YES_OPTION) {
                saveData(true, true);
                return true;
            }
            else if (ret_val == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        else {
            // Nothing changed, but the call is still needed to release the locks.
            saveData(false, true);
        }
        return true;
    }

    /**
     * The contents of the input field has changed.  If the ID field was changed
     * then check for changed and ask to save.
     */
    public void inputValueChanged (InputChangeEvent ev) {
        Object src = ev.getSource();
        // Any field other than the two ID fields marks the screen as changed.
        if (!src.equals(prompt_input) && !src.equals(language_input)) {
            // Some other field changed.  Mark that the data has changed.
            changed = true;
        }
        // The prompt ID or language changed.
        else if (changed) {
            // Ask if changed data should be saved first.
            int ret_val = EclipseOptionPane.showSaveDialog(this);
            // The save dialog returns 1 for no, 6 for yes and anything else for cancel.
            if (ret_val == EclipseOptionPane.NO_OPTION) {
                // User doesn't want to save.
                if (src.equals(prompt_input)) {
                    // A new prompt ID resets the language, so the old language is not applied to a
                    // different prompt.
                    language_input.setValue("");
                }
                saveData(false, true);
                display();
            }
            else if (ret_val == EclipseOptionPane.YES_OPTION) {
                // User wants to save.
                if (src.equals(prompt_input)) {
                    language_input.setValue("");
                }
                saveData(true, true);
                display();
            }
            else {
                // Cancel.  Restore original item id and do nothing.
                if (src.equals(prompt_input)) {
                    // Restores the field the user edited so the screen matches the record still
                    // loaded.
                    prompt_input.setValue(ev.getOldID());
                }
                else {
                    language_input.setValue(ev.getOldID());
                }
                return;
            }
        }
        // Screen has not changed.
        else {
            // If the ID field was empty before then just display the new item.
            if (src.equals(prompt_input) && ev.getOldID().equals("")) {
                display();
            }
            // User has moved to a new item.  Clear fields and display new one.
            else {
                // Releases the locks on the previous item before the next one is loaded.
                saveData(false, true);
                clearFields();
                if (src.equals(prompt_input)) {
                    language_input.setValue("");
                }
                display();
            }
        }
    }

    /**
     * Clear all input field from the screen.
     */
    protected void clearFields () {
        desc_input.setValue("");
        bell_cb.setSelected(false);
        text_input.setValue("");
        new_label.setText("");
        v_only_label.setText("");
        open_label.setText("");
        version_label.setText("");
        // Back to ID-only mode, so only the ID fields can be edited until an item is displayed.
        setIDOnly(true);
    }

    /**
     * Create a new, empty prompt with a newly assigned ID.
     */
    protected void createNew () {
        // If the displayed screen has changed then ask if we are to save it
        // before adding new item.
        boolean do_save = false;
        if (changed) {
            int ret_val =
                EclipseOptionPane.showSaveDialog(this);
            if (ret_val == EclipseOptionPane.NO_OPTION) {
                // No. Don't save.
                do_save = false;
            }
            else if (ret_val == EclipseOptionPane.YES_OPTION) {
                // Yes. Save currently displayed item.
                do_save = true;
            }
            else {
                // Clicked CANCEL.  Do nothing.
                return;
            }
        }
        // Save any changes to currently displayed item.  If original screen
        // was in id only mode then don't save.
        if (id != null && !id.equals("")) {
            saveData(do_save, true);
        }
        // Get new prompt ID.
        try {
            EclipseSubroutine sbr =
                new EclipseSubroutine("JAVA.GET.NEW.ID", 7);
            sbr.setArg(0, "PROMPTS.FILE.IDS");
            sbr.setArg(4, "PROMPTS");
            sbr.call();
            // The new ID is returned in argument 1.
            id = sbr.getArg(1);
            // Clear fields and display the new item id.
            clearFields();
            prompt_input.setValue(id);
            // A new item starts with an empty record; lang is cleared so the full ID has no
            // language suffix.
            rec = new EDynArray();
            new_label.setText("New Item");
            // Marked changed so leaving the new item asks whether to save it.
            changed = true;
            lang = "";
            setIDOnly(false);
        }
        catch (Exception e) {
            String msg =
                "Error encountered while calling JAVA.GET.NEW.ID.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Set the view only mode for this window and mark it so that the user
     * knows they can only view the item.
     */
    public void setViewOnly (boolean vonly) {
        super.setViewOnly(vonly);
        if (vonly) {
            v_only_label.setText("View Only");
        }
        else {
            v_only_label.setText("");
        }
    }

    /**
     * Display record for the currently selected prompt.  Fill in the input
     * fields with the data in the record.  If a lock error is reported then
     * only allow the record to be displayed in view only mode.
     */
    protected void display () {
        // The ID may hold "id~lang", for example "ABC~FRENCH", which is split here into id "ABC"
        // and lang "FRENCH" and written back to the two fields.
        id = prompt_input.getID();
        lang = language_input.getID().toUpperCase();
        // See if the item contains a language specifier.
        int x = id.indexOf('~');
        // A '~' in the first position is not split, so an ID must have at least one character
        // before the separator.
        if (x > 0) {
            lang = id.substring(x+1);
            id = id.substring(0, x);
            prompt_input.setValue(id);
            language_input.setValue(lang);
        }
        // English is stored with no language suffix, so getFullID gives the bare ID.
        if (lang.equals("ENGLISH")) {
        	lang = "";
        }
        setIDOnly(false);
        // Look up the prompt record and version data and load them into the screen.
        try {
            EclipseSubroutine sbr =
                new EclipseSubroutine("PROMPTS.MAINT.GET.DATA", 6);
            sbr.setArg(0, getFullID());
            sbr.call();
            rec = new EDynArray(sbr.getArg(1));
            int err_type = Tools.uniInt(sbr.getArg(2));
            String err_msg = sbr.getArg(3);
            view_only = Tools.uniBoolean(sbr.getArg(4));
            EDynArray pver = new EDynArray(sbr.getArg(5));
            // If a record lock error occured then issue a warning to the user.
            int opt = 3, type = 0;
            // Error type 2 asks to proceed; types 3 and 4 ask only to view. Other types keep the
            // plain message settings.
            switch (err_type) {
                case 2:
                    err_msg = err_msg + "\u00feProceed?";
                    opt = 5;
                    type = 3;
                    break;
                case 3:
                case 4:
                    err_msg = err_msg + "\u00feView?";
					opt = 5;
					type = 3;
					break;
                default:
                    break;
            }
            // A warning was issued.  If user doesn't want to view then clear
            // screen and allow user to enter another component ID.  Otherwise
            // allow record viewing.
            if (!err_msg.equals("")) {
                int ret_val =
                    EclipseOptionPane.showConfirmDialog("display", this, err_msg, "Lock Error",
                        opt, type);
                // A return of 1 or 3 means the user declined, so the screen goes back to an empty
                // ID-only state with the user's language.
                if (ret_val == EclipseOptionPane.NO_OPTION || ret_val == EclipseOptionPane.OK_OPTION) {
                    clearFields();
                    prompt_input.setValue("");
                    language_input.setValue("");
                    id = "";
                    lang = user_lang;
                    prompt_input.requestFocus();
                    prompt_input.resetIDFieldState();
                    return;
                }
                // Once a lock warning has been accepted the record is always shown view-only,
                // whatever the subroutine reported.
                view_only = true;
            }
            // Write out fields in record to the appropriate sreen fields.
            boolean bell = Tools.uniBoolean(rec.get(4));
            bell_cb.setSelected(bell);
            desc_input.setValue(rec.get(3).toString());
            text_input.setID(rec.get(1).toString());
            version = Tools.uniInt(pver.get(4));
            modification = Tools.uniInt(pver.get(8));
            if (!pver.get(2).equals("")) {
                open_label.setText("Open To : " + pver.get(2));
                version_label.setText("Version : " +version + "[" +
                    modification + "]");
            }
            else {
                open_label.setText("");
                version_label.setText("Version : " +version);
            }
            // Applied after the fields are filled so the view-only state covers the loaded values.
            setViewOnly(view_only);
        }
        catch (Exception e) {
            String msg =
                "Error encountered while calling PROMPTS.MAINT.GET.DATA.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * This method is called after this frame has been loaded.
     */
    public void frameOpened (EclipseFrameEvent ev) {
        // If we were passed an item ID when this frame was selected then
        // display it.
        if (id != null && !id.equals("")) {
            prompt_input.setValue(id);
            display();
        }
        else {
            setIDOnly(true);
        }
    }

    /**
     * This window has menus to load.
     */
    public boolean hasExternalMenus () {
        return true;
    }

    /**
     * Create and return menu components to load.
     */
    public Component[] getExternalMenus () {
    	EMenu[] menu = new EMenu[1];
	    menu[0] = new EMenu("File", 'F', this, this);
			menu[0].addItem("New", 'N', 0, this);
			menu[0].addSeparator();
			menu[0].addItem("Maintenance Log", 'L', 0, this, false, true);
			menu[0].addSeparator();
			menu[0].addItem("Activate", 'A', 0, this, true, true);
			menu[0].addItem("Undo", 'U', 0, this, true, true);
			menu[0].addItem("Close", 'C', 0, this, true, true);
			menu[0].addItem("Save", 'S', 0, this, true, true);
			menu[0].addSeparator();
			menu[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		menu[0].setParentPane(this);
        return menu;
    }

    /**
     * Initialize screen components.
     */
    public void initContent () {
    	// rec is created before any subroutine call so saveData always has a record to copy.
    	rec = new EDynArray();
        version = 0;
        modification = 0;

        prompt_input =
            new InputField("prompt_inp", new Validation("S:VERF.PROMPT.ID",
                "SEL.CONV.PROMPT"), 35, false);
        // The prompt field is the initial ID field, which resetIDFieldState and ID-only mode refer
        // to.
        prompt_input.setAsInitialIDField(true);
        prompt_input.addInputChangeListener(this);

        language_input =
            new InputField("language_inp", new ControlValidation("VALID.LANGUAGES"),
                10, true);
        language_input.addInputChangeListener(this);
        language_input.setPreferredWidth(8);
        desc_input =
            new InputField("desc_inp", new Validation("", ""), 50, true);
        desc_input.addInputChangeListener(this);

        text_input =
            new TextAreaInput("text_inp", 5, 78);
        text_input.addInputChangeListener(this);

        bell_cb =
            new EclipseCheckBox("bell_inp", "Bell");
        bell_cb.addActionListener(this);

        setComponentAfter(prompt_input, language_input);
        setComponentAfter(language_input, desc_input);
        setComponentAfter(desc_input, text_input);

        InputPanel ip = new InputPanel();
        ip.add("ID", 'I', prompt_input);
        ip.add("Description", desc_input);

        InputPanel p2 = new InputPanel();
        p2.add("Language", language_input);
        p2.add("", bell_cb);

        // These fields are disabled in ID-only mode and in view-only mode, leaving only the ID and
        // language fields editable.
        addIDOnlyComponent(desc_input);
        addIDOnlyComponent(text_input);
        addIDOnlyComponent(bell_cb);

        addViewOnlyComponent(desc_input);
        addViewOnlyComponent(text_input);
        addViewOnlyComponent(bell_cb);

        open_label = new JLabel();
        version_label = new JLabel();
        new_label = new JLabel();
        new_label.setForeground(Color.red);
        v_only_label = new JLabel();
        v_only_label.setForeground(Color.red);
        EclipseStatusBar sbar = new EclipseStatusBar();
        sbar.add(open_label, 15, 0.75);
        sbar.add(version_label, 10, 0.75);
        sbar.add(new_label, 8, 0.15);
        sbar.add(v_only_label, 8, 0.15);

        JPanel top = new JPanel(new BorderLayout());
        top.add(ip, BorderLayout.CENTER);
        top.add(p2, BorderLayout.EAST);

        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(text_input, BorderLayout.CENTER);
        add(sbar, BorderLayout.SOUTH);

        pack();
        setTitle("Prompts Maintenance");
    }
    
    private static final String CLASS_NAME = PromptsMaintenance.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
