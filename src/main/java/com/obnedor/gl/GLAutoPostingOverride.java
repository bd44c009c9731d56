/*
 * An editing pane for automatic G/L posting overrides, which are kept as override values indexed
 * by reason-code position, posting-type position and G/L segment row. In one mode it edits a copy
 * of an override array passed in by the caller, and saving only records a "save" return value. In
 * control mode, which `initValues` selects, the overrides belong to the branch or branches chosen
 * in the header and are sent to a host subroutine together with a reason-for-change comment.
 * `frameOpened` loads setup data through `initData` and then fills the inputs and the table. Table
 * edits write into `override_codes`, and `orig_codes` is the baseline used to detect unsaved
 * changes.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

/**
 * The pane registers itself as the listener for its own header inputs, its table and its menu
 * items, so the `inputValueChanged` and `actionPerformed` handlers below decide what to do by
 * checking the event source.
 */
public class GLAutoPostingOverride extends ContentPane implements InputChangeListener, TableInputChangeListener, ControlParameterEditor {

    /**
     *  Constructor for use without parameter editor interface
     */
    public GLAutoPostingOverride(EDynArray override_codes, boolean view_only) {
        // The caller's array is kept as the baseline and edits go into a separate copy, so
        // `equalsEDynArray` can tell whether anything changed.
        orig_codes = override_codes;
        this.override_codes = new EDynArray(orig_codes);
        // Without control mode the pane shows no branch field, no reason-code field and no Log
        // menu item.
        control_mode = false;
        setViewOnly(view_only);
    }

    /**
     *  Constructor for use with parameter editor interface
     */
    public GLAutoPostingOverride() {
    }

    // implementation of ControlParameterEditor method
    public void initValues(String id, String display, EDynArray cmp_rec, boolean viewOnly) {
        // The arguments are ignored here; real branch data replaces these empty arrays when a
        // branch is selected in `processBranchSelection`.
        orig_codes = new EDynArray();
        override_codes = new EDynArray();
        control_mode = true;
    }

    public String getTitle() {
        return "Automatic G/L Posting Override";
    }

    public void initContent() {
        setLayout(new BorderLayout());
        // The order matters: `buildTable` must run before `buildStatusBar`, because the status bar
        // reads `table.getLineInfoComponent()`.
        add(buildHeaderPanel(), BorderLayout.NORTH);
        add(buildTable(), BorderLayout.CENTER);
        add(buildStatusBar(), BorderLayout.SOUTH);
    }

    private InputPanel buildHeaderPanel() {
        InputPanel ip = new InputPanel();
        if (control_mode) {
            // `branch_field` exists only in control mode, so every use of it elsewhere is guarded
            // by `control_mode`.
            branch_field = new BranchInputField("", 20, true);
            branch_field.setPreferredWidth(20);
            branch_field.setAsInitialIDField(true);
            branch_field.addInputChangeListener(this);
            ip.add(branch_field.getBranchLabel(), branch_field);
        }
        // The validation is attached later, in `initInputs`, because the posting options are not
        // loaded until `initData` runs.
        post_type_field = new InputField("", null, -1, true);
        post_type_field.addInputChangeListener(this);
        ip.add(new JLabel("Post Type"), post_type_field);
        if (control_mode) {
            // The reason field is created only in control mode, matching the reason codes that
            // `initData` requires in that mode.
            reason_field = new InputField("", new Validation("VALID.RCODES", null), -1, true);
            reason_field.addInputChangeListener(this);
            ip.add(new JLabel("Reason Code"), reason_field);
        }
        return ip;
    }

    private Container buildTable() {
        // Column 0 shows the segment description and column 1 holds the editable override, which
        // is checked by `GLStructureValidation` and reaches
        // `inputValueChanged(TableInputChangeEvent)` as column index 1.
        EclipseTableColumn cols[] = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Segment Description", "LEFT", 25);
        cols[1] = TableColumnFactory.createInputTableColumn("Override",
                new GLStructureValidation(), 25, true, false, true, 25);
        table = new EclipseTable(cols, false, false, false);
        table.addTableInputChangeListener(this);
        table.setGraphEnabled(false);
        addViewOnlyComponent(table);
        return table.getScrollContainer();
    }

    private EclipseStatusBar buildStatusBar() {
        EclipseStatusBar status_bar = new EclipseStatusBar();
        status_bar.add(getViewOnlyLabel(), 0.75);
        status_bar.add(table.getLineInfoComponent(), 0.25);
        return status_bar;
    }

    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        EMenu menu = new EMenu("File", 'F');
        menu.setParentPane(this);
        // The Log item exists only in control mode; otherwise `log_menu_item` stays null and never
        // matches an event source.
        save_menu_item = menu.addItem("Save", 'S', 'S', this, true, true);
        if (control_mode) {
            log_menu_item = menu.addItem("Log", 'L', 'L', this, false, true);
        }
        menu.addSeparator();
        exit_menu_item = menu.addExitItem(this);
        menus[0] = menu;
        return menus;
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    public boolean shouldShowPane(ContentPane parent) {
        boolean ret_val = true;
        // The pane opens only when value 1 of attribute 1 of this control record is true; control
        // mode also requires the user to confirm the warning.
        EDynArray auth = Tools.readControlRecord("DYNAMIC.AUTO.POSTING");
        if ((auth != null) && (auth.toBoolean( 1, 1))) {
            if (control_mode) {
                final String msg =
                    "Creating overrides here will prevent returns from using the " +
                    "Original Sales Order Postings.\n\n" +
                    "Do you want to continue?";
                final int ans = EclipseOptionPane.showConfirmDialog("shouldShowPane(2)",
                        null, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                ret_val = (ans == EclipseOptionPane.YES_OPTION);
            }
        } else {
            ret_val = false;
            EclipseOptionPane.showErrorMessage("shouldShowPane(1)", null,
                    "Dynamic AutoPosting is not set."
            );
        }
        return ret_val;
    }

    public void frameOpened(EclipseFrameEvent evt) {
        final String init_result = initData();
        // An empty result means the data loaded. "ERROR" means `initData` has already shown an
        // error dialog, so nothing more is done. Any other text is shown as a message and the
        // window is closed.
        if (init_result.length() == 0) {
            // `initInputs` uses `post_index` for the initial post type, and `displayData` needs
            // the `table_data` rows that `initTable` creates, so these calls must run in this
            // order.
            initInputs();
            initTable();
            displayData();
            // Every G/L segment row is shown at once, with no scrolling.
            table.setVisibleRowCount(table.getRowCount());
            if (control_mode) {
                branch_field.requestFocus();
                // In control mode only the ID field is usable until a branch is picked;
                // `processBranchSelection` unlocks the rest.
                setIDOnly(true);
            } else {
                post_type_field.requestFocus();
            }
        } else if (!init_result.equals("ERROR")) {
            EclipseOptionPane.showErrorMessage("frameOpened", this, init_result);
            closeWindow();
        }
    }

    /**
     *  Init data items
     *
     * @return error message if failure; empty string if successful;
     *          "ERROR" if serious error has occurred
     */
    private String initData() {
        try {
            // The subroutine takes the mode in arg 0 and returns the G/L structure in arg 1, the
            // mask in arg 2, the posting options in arg 3 and the reason codes in arg 4.
            EclipseSubroutine subr = new EclipseSubroutine("GL.AUTO.POST.OVRD.INIT", 5);
            subr.setArg(0, control_mode);
            subr.call();
            final String gls_str = subr.getArg(1);
            // A result of "-" marks a missing GL.STRUCTURE record, which stops setup.
            if (gls_str.equals("-")) {
                return "There is no GL.STRUCTURE control record.";
            }
            gls_rec = new EDynArray(gls_str);
            // The number of values in attribute 5 sets the number of table rows; that attribute
            // also supplies the descriptions in column 0.
            gl_count = gls_rec.dcount(5);
            gl_mask = new EDynArray(subr.getArg(2));
            posting_options = new EDynArray(subr.getArg(3));
            final String r_codes = subr.getArg(4);
            // Reason codes are required only in control mode; without control mode an empty list
            // is accepted.
            if (control_mode && (r_codes.length() == 0)) {
                return "There are no valid reason codes.";
            }
            reason_codes = new EDynArray(r_codes);
        } catch (SessionException ex) {
            final String msg = "Error encountered while calling GL.AUTO.POST.OVRD.INIT.";
            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
            return "ERROR";
        }
        return "";
    }

    /**
     *  Init table data structure
     */
    private void initTable() {
        table_data = new EDynArray();
        for (int row = 1; row <= gl_count; row++) {
            // Column 1 of each row gets the segment description at the same position in attribute
            // 5.
            table_data.set(row, 1, gls_rec.toString(5, row));
        }
    }

    /**
     *  Init inputs
     */
    private void initInputs() {
        final DataValidation post_opts_val =
                new DataValidation(posting_options, posting_options);
        post_type_field.setValidation(post_opts_val);
        post_type_field.setNullsAllowed(false);
        // The field starts on the posting option at `post_index`, which is 1 until the user picks
        // another one.
        post_type_field.setValue(posting_options.toString(1, post_index));
        // set data validations
        if (control_mode) {
            final DataValidation reason_val =
                    new DataValidation(reason_codes, reason_codes);
            reason_field.setValidation(reason_val);
        }
    }

    /**
     *  Display data
     */
    private void displayData() {
        for (int row = 1; row <= gl_count; row++) {
            // The override for the current reason and posting type is shown. If it is empty, the
            // mask value for that row is shown instead; for example, with no override at row 2,
            // value 2 of the mask appears.
            String gl_override = override_codes.toString(reason_index, post_index, row);
            if (gl_override.length() == 0) {
                gl_override = gl_mask.toString(1, row);
            }
            table_data.set(row, 2, gl_override);
        }
        table.setData(table_data);
    }

    /**
     *  Save data
     */
    private void saveData() {
        if (control_mode) {
            // A save from the menu in control mode uses the basic reason dialog (options false),
            // with no Yes/No choice.
            verifyBranchDataSave(branch_field.getID(), "", false, false);
        } else {
            // Without control mode nothing is sent anywhere. The baseline is reset and "save" is
            // returned, and the caller reads the result through `getOverrideCodes`.
            if (!orig_codes.equalsEDynArray(override_codes)) {
                orig_codes = new EDynArray(override_codes);
                return_value = "save";
            }
        }
    }

    /**
     *  Verifies whether the data for the branch(es) being changed has been
     *  modified.  If so, asks for a reason for change and saves the data.
     *
     * @param branches The branch(es) being verified
     * @param msg Msg to display in data verify dialog
     * @param options Whether to show the reason for change dialog with options
     * @param cancel_allowed Whether to allow user to cancel out of dialog
     * @return false if the user cancelled, otherwise true
     */
    private boolean verifyBranchDataSave(final String branches, final String msg,
            final boolean options, final boolean cancel_allowed) {
        // Nothing is saved when no branch is selected or nothing changed, and the method returns
        // true in both cases.
        if ((branches.length() != 0)
                && (!orig_codes.equalsEDynArray(override_codes))) {
            String comment = "";
            if (options) {
                final StringBuffer comment_buf = new StringBuffer();
                final int opt = EclipseOptionPane.showReasonForChangeDialog(this,
                        false, msg, comment_buf, cancel_allowed);
                // NO discards the changes and returns true without saving. YES saves with the
                // typed comment. Any other answer counts as a cancel and returns false.
                if (opt == EclipseOptionPane.NO_OPTION) {
                    return true;
                } else if (opt == EclipseOptionPane.YES_OPTION) {
                    comment = comment_buf.toString();
                } else {
                    return false;
                }
            } else {
                final EDynArray comment_arr =
                    EclipseOptionPane.showBasicReasonForChangeDialog(this);
                comment = comment_arr.toString();
            }
            comment = Tools.replace(comment,
                    String.valueOf('\u00fd'), " ").trim();
            if (comment.length() == 0) {
                comment = "No reason given.";
            }
            saveBranchData(branches, comment);
        }
        return true;
    }

    /**
     *  Saves changed data in the branch data structure.
     */
    private void saveBranchData(final String branches, final String comment) {
        final EDynArray br_codes = new EDynArray();
        // The loop covers every position in `br_reason_codes`, and position N there matches entry
        // N of `override_codes`.
        final int rcode_count = br_reason_codes.dcount(1);
        for (int rpos = 1; rpos <= rcode_count; rpos++) {
            String tmp_codes = override_codes.toString(rpos);
            // After the two characters are removed, an entry made only of them counts as empty and
            // its reason code is skipped. For example, with reasons A and B where B has no
            // overrides, only A is sent.
            tmp_codes = Tools.replace(tmp_codes, String.valueOf('\u00fc'), "");
            tmp_codes = Tools.replace(tmp_codes, String.valueOf('\u00fd'), "");
            if (tmp_codes.length() > 0) {
                br_codes.append(1, br_reason_codes.toString(1, rpos));
                // The entry is lowered one level before it is sent, which mirrors the `raise(1)`
                // applied when branch data is loaded.
                br_codes.append(2, override_codes.get(rpos).lower(1).toString());
            }
        }
        final EclipseSubroutine subr = new EclipseSubroutine("JAVA.GL.AUTO.OVRD.SAVE", 3);
        subr.setArg(0, branches);
        subr.setArg(1, br_codes);
        subr.setArg(2, comment);
        try {
            subr.call();
            // The baseline is reset only after a successful call. If the call fails, the data
            // still counts as changed, so closing the window prompts again.
            orig_codes = new EDynArray(override_codes);
        } catch (SessionException ex) {
            final String msg = "Error encountered while calling JAVA.GL.AUTO.OVRD.SAVE.";
            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    /**
     *  Builds log key for the branch and displays the log
     */
    private void displayLog() {
        final EDynArray branches = new EDynArray(branch_field.getID());
        // Only the first branch in the ID is used for the log key, for example
        // "AUTO.GL.OVERRIDES~" followed by that branch.
        String branch = branches.toString(1, 1);
        if (branch.length() > 0) {
            final String item = AUTO_OVRDS_CODE + "~" + branch;
            final String desc = "Automatic G/L Posting Overrides for Returns - Br: " + branch;
            final MaintenanceLog ml = new MaintenanceLog("CONTROL.BR", item, desc);
            EclipseWindowController.showDialog(this, ml, true);
        }
    }

    public EDynArray getOverrideCodes() {
        return override_codes;
    }

    /**
     *  Process change in post type
     *
     * @param post_id The selected post id.
     */
    private void processPostSelection(final String post_id) {
        // The selected ID is located in attribute 1 of the posting options, and its position
        // becomes the middle index for reading and writing overrides.
        post_index = Tools.locate(post_id, posting_options, 1, 1);
        displayData();
        // After a new posting type is selected, the first override cell is selected.
        table.selectCellAt(0, 1);
    }

    /**
     *  Process change in reason code
     *
     * @param reason_code The selected reason code.
     */
    private void processReasonSelection(final String reason_code) {
        reason_index = br_reason_codes.locate(reason_code, 1, 1);
        // A negative result means the reason code is new for this branch. An empty override entry
        // and the code are appended together, and the index becomes the new count, so both arrays
        // stay aligned position for position.
        if (reason_index < 0) {
            // reason code not yet in the branch data; add an empty entry
            override_codes.append("");
            br_reason_codes.append(1, reason_code);
            reason_index = br_reason_codes.dcount(1);
        }
        displayData();
        table.selectCellAt(0, 1);
    }

    /**
     *  Process change in branch
     *
     * @param evt The InputChangeEvent.
     */
    private void processBranchSelection(final InputChangeEvent evt) {
        final String prev_branch = evt.getOldID();
        final String new_branch = evt.getNewID();
        // prompt to save current data
        final String msg = "Do you want to save the changes to the previous branch(es)?";
        // Cancel is not offered here, so the user can only save or discard the previous branch's
        // changes before switching.
        verifyBranchDataSave(prev_branch, msg, true, false);
        // get data for new branch
        final EDynArray br_ovrd_codes = getBranchData(new_branch);
        if (br_ovrd_codes != null) {
            // Reason codes that are no longer valid are removed before the data is split.
            // Attribute 1 holds the reason codes, and attribute 2, raised one level, holds the
            // override entries in the same order.
            removeObsoleteCodes(br_ovrd_codes);
            br_reason_codes = br_ovrd_codes.get(1);
            orig_codes = br_ovrd_codes.get(2).raise(1);
            override_codes = new EDynArray(orig_codes);
            // set up input field
            reason_index = 1;
            // When the branch has no override at position 1, that position is relabelled with the
            // first valid reason code, so the reason field always starts on a valid code.
            if (override_codes.toString(1, 1).length() == 0) {
                br_reason_codes.set(1, 1, reason_codes.toString(1, 1));
            }
            reason_field.setValue(br_reason_codes.toString(1, 1));
            displayData();
            setIDOnly(false);
            branch_field.setDisplayString(evt.getNewDisplayString());
            post_type_field.requestFocus();
        } else {
            // If loading failed or the user declined, the branch field goes back to the previous
            // branch.
            branch_field.setValue(prev_branch, evt.getOldDisplayString());
            branch_field.requestFocus();
        }
    }

    /**
     *  Removes reason codes that are no longer in the list of valid reason
     *  codes.
     *
     * @param br_ovrd_codes Branch override codes
     */
    private void removeObsoleteCodes(final EDynArray br_ovrd_codes) {
        final int code_ct = br_ovrd_codes.dcount(1);
        // The loop runs backwards so that removing position `cpos` does not shift the positions
        // not yet checked. For example, with codes 1 to 3 where codes 3 and 1 are obsolete, 3 is
        // removed first and position 1 is still correct.
        for (int cpos = code_ct; cpos > 0; cpos--) {
            String rcode = br_ovrd_codes.toString(1, cpos);
            int rpos = reason_codes.locate(rcode, 1, 1);
            if (rpos < 0) {
                // The same position is removed from both attributes so that reason codes and
                // overrides stay paired.
                br_ovrd_codes.remove(1, cpos);
                br_ovrd_codes.remove(2, cpos);
            }
        }
    }

    /**
     *  Get branch data and verifies if all matches otherwise warns that new
     *  data will get set to all branches
     *
     * @param branches The id of the selected branches
     */
    private EDynArray getBranchData(final String branches) {
        final EclipseSubroutine subr = new EclipseSubroutine("GL.AUTO.POST.OVRD.GET.BR", 3);
        subr.setArg(0, branches);
        try {
            subr.call();
        } catch (SessionException ex) {
            final String msg = "Error encountered while calling GL.AUTO.POST.OVRD.GET.BR.";
            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
            return null;
        }
        // Arg 2 says whether all selected branches have the same settings, and arg 1 holds the
        // data. Because the data is returned only after the user agrees, saving later applies one
        // set of settings to every branch.
        final boolean all_match = Tools.uniBoolean(subr.getArg(2));
        if (!all_match) {
            final String msg =
                "Not all branch settings match. If you continue, all branches " +
                "will get the same settings.\n\n" +
                "Do you want to continue?";
            final int ans = EclipseOptionPane.showConfirmDialog("getBranchData",
                    this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (ans == EclipseOptionPane.YES_OPTION) {
                return new EDynArray(subr.getArg(1));
            } else {
                return null;
            }
        }
        return new EDynArray(subr.getArg(1));
    }

    public boolean windowCloseAllowed() {
        boolean ret_val = true;
        if (control_mode) {
            final String msg = "Changes have been made. Do you want you want to save the changes?";
            // Here cancel is allowed, and a false result from `verifyBranchDataSave` keeps the
            // window open.
            ret_val = verifyBranchDataSave(branch_field.getID(), msg, true, true);
        } else {
            if (!orig_codes.equalsEDynArray(override_codes)) {
                final int ans = EclipseOptionPane.showSaveDialog(this);
                if (ans == EclipseOptionPane.YES_OPTION) {
                    saveData();
                } else if (ans == EclipseOptionPane.NO_OPTION) {
                    // Choosing No discards the edits by pointing `override_codes` back at the
                    // baseline, so the two compare as equal.
                    override_codes = orig_codes;
                } else {
                    ret_val = false;
                }
            }
        }
        return ret_val;
    }

    public String getReturnValue() {
        return return_value;
    }

    public void inputValueChanged(InputChangeEvent evt) {
        if (evt.getSource() == post_type_field) {
            processPostSelection(post_type_field.getID());
        } else if (evt.getSource() == reason_field) {
            processReasonSelection(reason_field.getID());
        } else if (evt.getSource() == branch_field) {
            processBranchSelection(evt);
        }
    }

    public void inputValueChanged(final TableInputChangeEvent evt) {
        // Only column 1, the override column, is processed.
        if (evt.getColumn() != 1) {
            return;
        }
        String seg_val = evt.getNewID();
        String gl_strt = "";
        // The table row is zero-based and is converted to the one-based segment position. The
        // segment length comes from attribute 6 at that position.
        int pos = evt.getRow() + 1;
        String seg_len = gls_rec.toString(6, pos);
        try {
            // The conversion code is "MR%" followed by the segment length, so a length of 4 gives
            // "MR%4". Clearing a cell stores an empty override but shows the formatted mask value;
            // any other input is stored in its formatted form.
            if (seg_val.length() == 0) {
                gl_strt = Tools.oconv(gl_mask.toString(1, pos), "MR%" + seg_len);
                override_codes.set(reason_index, post_index, pos, "");
            } else {
                gl_strt = Tools.oconv(seg_val, "MR%" + seg_len);
                override_codes.set(reason_index, post_index, pos, gl_strt);
            }
        } catch (SessionException e) {
        }
        table.setValueAtAbsolute(gl_strt, pos - 1, 1, false);
    }

    public void actionPerformed(final ActionEvent evt) {
        // Menu actions are matched by source object; in control mode Save and closing both go
        // through `verifyBranchDataSave`.
        if (evt.getSource() == log_menu_item) {
            displayLog();
        } else if (evt.getSource() == save_menu_item) {
            saveData();
        } else if (evt.getSource() == exit_menu_item) {
            closeWindow();
        }
    }

    private static final String CLASS_NAME = GLAutoPostingOverride.class.getName();
    protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private final static String AUTO_OVRDS_CODE = "AUTO.GL.OVERRIDES";
    /**
     * This flag is set only by the constructors and `initValues`, and it decides which header
     * fields, menu items and save path are used.
     */
    private boolean control_mode;
    private EDynArray orig_codes;
    /**
     * The values are indexed as reason-code position, then posting-type position, then segment
     * row. Without control mode only reason position 1 is used, because `reason_index` never
     * changes.
     */
    private EDynArray override_codes;
    private EDynArray posting_options;
    private EDynArray gls_rec;
    private EDynArray gl_mask;
    private EDynArray reason_codes;
    /**
     * The reason codes of the current branch, in attribute 1; each position matches the entry at
     * the same position in `override_codes`.
     */
    private EDynArray br_reason_codes;
    private EDynArray table_data;
    /**
     * Both indexes are one-based and start at 1, so data can be shown before the user picks
     * anything.
     */
    private int post_index = 1;
    private int reason_index = 1;
    private int gl_count;
    /**
     * This holds "save" after a save in the mode without control mode; otherwise it stays empty.
     */
    private String return_value = "";
    private BranchInputField branch_field;
    private InputField post_type_field;
    private InputField reason_field;
    private EclipseTable table;
    private EMenuItem log_menu_item;
    private EMenuItem save_menu_item;
    private EMenuItem exit_menu_item;

    /**
     *  Class that contains GL Structure record validation processing.
     */
    class GLStructureValidation extends Validation {

        /**
         * A single subroutine object is reused for every check made by this validation instance.
         */
        private EclipseSubroutine subr = new EclipseSubroutine("VERF.GL.STRUCTURE", 6);

        /**
         *  Constructor is empty
         */
        public GLStructureValidation() {
        }

        /**
         *  Validation processing.
         *
         * @return int 0 if valid, 1 if invalid, 2 if more than one match
         */
        public int validate(final InputField field, Object word,
                final boolean help, final String validation_mode) {
            // In help mode an empty word is sent, so the lookup is not filtered.
            if (help) {
                word = "";
            }
            final int pos = table.getSelectedRow() + 1;
            // The value sent starts with attribute 7 of the selected row. If attribute 9 names
            // another segment, that segment's row is found in attribute 5 and any override stored
            // there is added after a "~". For example, when a row depends on row 1 and row 1's
            // override is "100", "~100" is appended.
            String passer = gls_rec.toString(7, pos);
            if (gls_rec.toBoolean(9, pos)) {
                final int depend_pos = gls_rec.locate(
                    gls_rec.toString(9, pos), 5, 0);
                if (depend_pos > 0) {
                    String depend_val = override_codes.toString(reason_index, post_index, depend_pos);
                    if (depend_val.length() > 0) {
                        passer += ("~" + override_codes.toString(reason_index, post_index, depend_pos));
                    }
                }
            }
            subr.setArg(3, word.toString());
            subr.setArg(4, passer);

            try {
                subr.call();
                // Arg 3 returns the matches. Attribute 4 of that result holds parameters, and
                // value 3 of those parameters carries the validation mode, so it is removed before
                // the matches are counted.
                final EDynArray ids = new EDynArray(subr.getArg(3));
                final EDynArray params = ids.remove(4);
                setFinalValidationMode(reverseTranslateMode(params.toString(1, 3)));  // synchronize mode
                buildHeader(ids);  // make sure header has been built
                int is_valid;
                // No match returns 1 (invalid), exactly one match returns 0, and several matches
                // return 2.
                if (ids.dcount(1) == 0) {
                    fireInvalidData(field);
                    is_valid = 1;
                } else {
                    fireAllData(field, ids);
                    is_valid = ids.dcount(1) > 1 ? 2 : 0;
                }
                return is_valid;

            } catch (Exception ex) {
                final String msg = "Error encountered while calling VERF.GL.STRUCTURE.";
                final String addlInfo = ErrorLogDialog.showDialog(GLAutoPostingOverride.this, msg, CLASS_NAME, ex);
                LOGGER.error(msg, ex, addlInfo);
            }
            // If the subroutine fails, the error is logged and 0 is returned, which is the same
            // value as a valid result.
            return 0;
        }

        /**
         *  Returns true always
         */
        public boolean hasButton() {
            return true;
        }
    }
}
