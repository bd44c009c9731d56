/*
 * Runs a Swing screen for viewing and editing branch records, held in memory as a Territory
 * object. The user enters a branch ID in the top field or starts a new one through the New dialog.
 * loadBranch() then fetches the record through the BRANCH.MAINT.GET.DATA subroutine and
 * displayData() copies its fields into the inputs. inputValueChanged() writes each edit back into
 * the same Territory, and the save path asks for a reason and sends the record to
 * BRANCH.MAINT.UPD.DATA. The fields branch, branch_id, old_branch, stock_flag, new_item and
 * update_needed carry state between these steps. initContent() must run before frameOpened() or
 * any listener, because it builds every field they touch.
 */
package com.obnedor.maintenance.branch;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.BranchTerritoryList;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Territory;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.sprc.SprcMaintenance;
import com.obnedor.userdefined.FormScreen;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Content pane that is its own action listener and input change listener. Every button, menu item,
 * check box and input field reports back to this class, which dispatches on the action command
 * text or on the event source.
 */
public class BranchMaint
        extends ContentPane
                implements ActionListener, InputChangeListener {

    /**
     * Constructor. Calls Constructor with parameter false.
     */
    public BranchMaint() {
        // Starts editable; frameOpened() may still switch to view-only if the user's authorization
        // level is too low.
        this(false);
    }

    /**
     * Constructor.
     * @param view_only
     */
    public BranchMaint(boolean view_only) {
        super("Branch Maintenance");
        // Stored here and also passed to the parent, whose isViewOnly() is what the rest of the
        // class checks.
        this.view_only = view_only;
        setViewOnly(view_only);
        // With an empty ID, frameOpened() puts focus on the branch field instead of loading a
        // record.
        branch_id = new String("");
    }

    /**
     * Initializes content pane. Called by parent
     */
    public void initContent() {
        // Must come first: createMainPanel(), createStatusBar() and clear() all branch on
        // show_po_billto, so the P/O Bill-To field and label exist only if the flag is already set
        // when they are built.
        readAltPOBillTo();
        createMenus();
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createMainPanel(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        // Starts in ID-only mode, the state clear() returns to and displayData() leaves once a
        // branch is shown.
        setIDOnly(true);
        // Reserved names that createNewBranch() refuses as new branch IDs. They are matched with
        // locate(), so "ALL" is rejected, while "ALLX" is allowed unless another rule stops it.
        badBranches = new EDynArray();
        badBranches.append("NEW");
        badBranches.append("D");
        badBranches.append("DFLT");
        badBranches.append("ALL");
        badBranches.append("YES");
        badBranches.append("NO");
        badBranches.append("Y");
        badBranches.append("N");
        badBranches.append("CTRL");
    }

    /**
     * Reads whether the alternate P/O Bill-To entity is shown.
     */
    private void readAltPOBillTo() {
        EDynArray ctrl_rec = Tools.readControlRecord("BR.ALT.PO.BILLTOS");
        // The record is missing or its first value is not true, so the P/O Bill-To entity stays
        // hidden.
        show_po_billto = (ctrl_rec != null && ctrl_rec.toBoolean(1, 1));
    }

    /**
     * Creates menus for external menubar.
     */
    protected void createMenus() {
        // Two top-level menus, File and Maintenance, which the parent shows as external menus.
        // Their item labels are the command strings that menuActionPerformed() and
        // actionPerformed() compare against.
        menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);

        EMenuItem m_new = menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this, true, false);
        // Choosing New does not run the input verifier of the field that has focus, so a
        // half-finished entry does not block starting a new branch.
        m_new.setVerifyInputWhenFocusTarget(false);
        menus[0].addSeparator();
        menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, true, true);
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
        menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Maintenance Log", KeyEvent.VK_L, KeyEvent.VK_L, this, false, true);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        menus[1] = new EMenu("Maintenance", 'M');
        menus[1].setParentPane(this);
        EMenu ent_menus = new EMenu("Edit Entity", 'E');

        // The Edit Entity submenu follows ID-only mode, so its items are tied to whether a branch
        // is displayed.
        addIDOnlyComponent(ent_menus);
        ent_menus.addItem("Branch Entity", KeyEvent.VK_B, 0, this, false, true);
        ent_menus.addItem("Remit-To Entity", KeyEvent.VK_R, 0, this, false, true);
        ent_menus.addItem("P/O Bill-To Entity", KeyEvent.VK_P, 0, this, false, true);
        menus[1].add(ent_menus);
        menus[1].addItem("Credit Card Branch Setup", KeyEvent.VK_R, KeyEvent.VK_R, this, false, true);
        menus[1].addItem("Inventory Inquiry Branches", KeyEvent.VK_I, KeyEvent.VK_I, this, false, true);
        menus[1].addItem("Ship Via Branch Overrides", KeyEvent.VK_S, KeyEvent.VK_S, this, false, true);
        menus[1].addItem("Check Verification", KeyEvent.VK_V, KeyEvent.VK_V, this, false, true);
        menus[1].addItem("Matrix Hierarchy", KeyEvent.VK_M, KeyEvent.VK_M, this, false, true);

        EMenuItem spItem = menus[1].addItem("Strategic Pricing", KeyEvent.VK_P, 0, this, false, true);
        // Strategic Pricing is enabled only when the add-on check passes; the item is still
        // created either way.
        spItem.setEnabled(AddOnProducts.isAddOnEnabled(82));

    }

    /**
     * Create input panel for top panel.
     * @return a JPanel object
     */
    protected JPanel createTopPanel() {
        // The result is passed to the branch field as its ignoreAuth argument.
        boolean ignoreAuth = Tools.checkBrAuth("BranchMaint");
        JPanel top_panel = new JPanel(new BorderLayout(5, 5));
        top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        // The "New Branch" text is the command actionPerformed() matches to start
        // createNewBranch(). The button is not focusable and does not trigger input verification,
        // so clicking it leaves the current field's focus alone.
        EButton new_button = new EButton("new_button", "New Branch");
        new_button.setMnemonic('r');
        new_button.addActionListener(this);
        new_button.setVerifyInputWhenFocusTarget(false);
        new_button.setFocusable(false);
        top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        // The branch ID field. Its changes reach inputValueChanged(), which loads the chosen
        // branch after windowCloseAllowed() agrees.
        branch_field = new BranchInputField("branch_field", 25, false, ignoreAuth, false);
        branch_field.setAsInitialIDField(true);
        branch_field.addInputChangeListener(this);
        branch_field.setVerifyOnDuplicates(true);
        top_panel.add(Tools.createLabel("Branch", 'C', branch_field), BorderLayout.WEST);
        top_panel.add(branch_field, BorderLayout.CENTER);
        top_panel.add(new_button, BorderLayout.EAST);
        top_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
        return top_panel;
    }

    /**
     * Create main panel.
     * @return a JPanel object
     */

    protected final JPanel createMainPanel() { 
        JPanel main_panel = new JPanel(new BorderLayout());
        // Each field is paired with a validation object. The entity fields use CustomerValidation,
        // and the distributor branch ID field further down is given null.
        short_desc = new InputField("short_desc", new com.obnedor.inputs.Validation(), 12, true);
        long_desc = new InputField("long_desc", new com.obnedor.inputs.Validation(), 35, true);
        branch_entity = new InputField("branch_entity",
                new CustomerValidation(3, "~CUSTOMER.MAINT"), 35, true);
        remit_entity = new InputField("remit_entity",
                new CustomerValidation(2, "~CUSTOMER.MAINT"), 35, true);
        price_class = new InputField("price_class",
                new com.obnedor.inputs.Validation("S:VERF.PRICE.CLASS", ""), -1, true);
        branch_manager = new InputField("branch_manager", new com.obnedor.inputs.Validation("INITIALS", ""), 8, true);
        cost_center = new InputField("cost_center", new ControlValidation("VALID.COST.CENTER.TYPES"), 28, true);
        schneiderDisributorBranchID = new InputField("schneiderID", null, 10, true);

        // pobillto_entity stays null when the flag is off. Later uses are guarded by
        // show_po_billto, and in inputValueChanged() the equals test against a null field never
        // matches.
        if (show_po_billto) {
            pobillto_entity = new InputField("pobillto_entity",
                    new CustomerValidation(2, "~CUSTOMER.MAINT"), 35, true);
            initializeInput(pobillto_entity);
        }

        // The check box reports through actionPerformed(), where setStockBranch() handles it, not
        // through the input change listener.
        stocking_branch = new EclipseCheckBox("stocking_branch");
        stocking_branch.addActionListener(this);
        addViewOnlyComponent(stocking_branch);
        addIDOnlyComponent(stocking_branch);

        initializeInput(short_desc);
        initializeInput(long_desc);
        initializeInput(branch_entity);
        initializeInput(remit_entity);
        initializeInput(price_class);
        initializeInput(branch_manager);
        initializeInput(cost_center);
        initializeInput(schneiderDisributorBranchID);
        // Registers the two fields the parent's checkRequiredFields() will test; checkFields()
        // later tests the same two again by ID.
        addRequiredField(branch_entity, "Branch Entity is a required field");
        addRequiredField(short_desc, "Short Description is a required field");

        JPanel stockBranchPanel = new JPanel(new BorderLayout());
        stockBranchPanel.add(stocking_branch, BorderLayout.WEST);
        // Clicks on the panel around the check box are consumed so they do not reach other mouse
        // listeners.
        stockBranchPanel.addMouseListener(new MouseAdapter() {
            // Consumes mouse clicks on the panel around the check box.
            public void mouseClicked(MouseEvent evt) {
                evt.consume();
            }
        });

        // The order of these add calls is the order of the rows on screen.
        InputPanel main_input_panel = new InputPanel();
        main_input_panel.add("Short Description", short_desc);
        main_input_panel.add("Long Description", long_desc);
        main_input_panel.add("Branch Entity", branch_entity);
        main_input_panel.add("Remit-To", remit_entity);
        if (show_po_billto) {
            main_input_panel.add("P/O Bill-To", pobillto_entity);
        }
        main_input_panel.add("Default Price Class", price_class);
        main_input_panel.add("Branch Manager", branch_manager);
        main_input_panel.add("Cost Center", cost_center);
        main_input_panel.add("Schneider Distributor Branch ID", schneiderDisributorBranchID);
        main_input_panel.add("Stocking Branch",stockBranchPanel);

        main_panel.add(main_input_panel, BorderLayout.CENTER);
        return main_panel;
    }

    /**
     * Initializes input with listener, viewOnlyComponent and idOnlyComponent
     * 
     * @param input an InputField object
     */
    private void initializeInput(InputField input) {
        // Every detail field reports its changes to inputValueChanged() and follows both view-only
        // and ID-only mode.
        input.addInputChangeListener(this);
        addViewOnlyComponent(input);
        addIDOnlyComponent(input);

    }

    /**
     * Create status bar
     * @return an EclipseStatusBar object
     */
    private EclipseStatusBar createStatusBar() {
        // These labels show the IDs of the branch, entity and remit-to. displayData() and
        // inputValueChanged() fill them, and clear() empties them.
        branch_id_label = new ELabel("branch_id_lbl");
        entity_id_label = new ELabel("entity_id_lbl");
        remit_id_label = new ELabel("remit_id_lbl");
        EclipseStatusBar status_bar = new EclipseStatusBar();
        status_bar.add("Branch : ", branch_id_label, 10, 0.0);
        status_bar.add("Entity ID : ", entity_id_label, 15, 0.0);
        status_bar.add("Remit-To ID : ", remit_id_label, 15, 0.0);

        if (show_po_billto) {
            pobillto_id_label = new ELabel("pobillto_id_lbl");
            status_bar.add("P/O Bill-To ID : ", pobillto_id_label, 15, 0.0);
        }

        // getNewItemLabel() reads the new_item flag once, at the time the bar is built.
        status_bar.add("", getNewItemLabel(), 10, 0.00);
        status_bar.add("", getViewOnlyLabel(), 10, 1.0);
        return status_bar;
    }

    protected JLabel getViewOnlyLabel() {
        // Created once, on first call; its text reflects isViewOnly() at that moment and is drawn
        // in red.
        if (sb_viewonly_label == null) {
            sb_viewonly_label = new ELabel("view_lbl",(isViewOnly() ? "View Only" : ""));
            sb_viewonly_label.setForeground(Color.red);
        }
        return sb_viewonly_label;
    }

    /** 
     * Called by parent
     * @param evt an EclipseFrameEvent object
     */
    public void frameOpened(EclipseFrameEvent evt) {
        // Without the BRANCH.MAINT key, the user sees an error, the window is closed and nothing
        // else runs.
        if (!Authorization.checkKey("BRANCH.MAINT")) {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow(false);
            return;
        }
        // Authorization levels below 2 can only view.
        if (Authorization.getLevel("BRANCH.MAINT") < 2) {
            setViewOnly(true);
        }

        // With no preset ID, the user must pick a branch. Otherwise the preset branch is loaded,
        // or shown if it is already in memory, and the ID field is locked to it.
        if (branch_id == null || branch_id.equals("")) {
            branch_field.requestFocus();
        } else {
            if (branch == null) {
                loadBranch();
            } else {
                displayData();
            }
            branch_field.setEnabled(false);
        }
    }

    /**
     * @return true if the branch is new
     */
    public boolean isNewItem() {
        // The new_item flag decides what saveBranch() and deleteBranch() send as the prior record
        // and new flag, and how the Branch Entity menu behaves.
        return new_item;
    }



    /**
     * Sets branch as new
     * @param new_item
     */
    protected void setNewItem(boolean new_item) {
        this.new_item = new_item;
    }

    /**
     * @return a JLabel showing if it is a new item or not
     */
    private JLabel getNewItemLabel() {
        // Text is "New Item" only if the flag is set at the time of this call; red like the
        // view-only label.
        JLabel new_item_label = new JLabel(isNewItem() ? "New Item" : "");
        new_item_label.setForeground(Color.red);
        return new_item_label;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    public Component[] getExternalMenus() {
        return menus;
    }

    /**
     * Brings up an input dialog to determine new branch id.
     */
    private void createNewBranch() {
        // Pending changes to the current branch are saved or dropped first; a cancel leaves
        // everything as it is.
        if (windowCloseAllowed()) {
            InputField new_br = new InputField("new branch",
                    new com.obnedor.inputs.Validation("", "MCU"), 4, false);
            new_br.setPreferredWidth(5);
            EDynArray ans = EclipseOptionPane.showInputDialog("Enter New Branch Name", this,
                    "Enter New Branch's Name", new_br, "New Branch", true);

            // First value of the dialog's answer is taken as the new branch ID.
            String new_branch = ans.get(1, 1, 1).toString();

            if (new_branch != null && !new_branch.equals("")) {
                boolean branch_ok = true;
                // A positive position means the name is in the reserved list, for example "NEW" or
                // "CTRL".
                if (badBranches.locate(new_branch, 1) > 0) {
                    branch_ok = false;
                }
                // IDs with a leading zero such as "01" are refused.
                if (new_branch.startsWith("0")) {
                    branch_ok = false;
                }
                if (!branch_ok) {
                    EclipseOptionPane.showErrorMessage("invalid_branch", this, "Invalid Branch Name");
                } else {
                    // A TERRITORY record with a non-empty first value means the ID is already in
                    // use.
                    EDynArray tmp = Tools.readRecord("TERRITORY", new_branch, 1);
                    if (tmp != null && !tmp.get(1, 1, 1).equals("")) {
                        EclipseOptionPane.showErrorMessage("Branch Already Exists", this, "Branch Already Exists");
                    } else {
                        // clear() sets branch to null and returns to ID-only mode. The new ID and
                        // an empty Territory built with the new-item argument then replace it.
                        clear();
                        branch_id = new_branch;
                        branch = new Territory(branch_id, new EDynArray(), true); // must
                        // set
                        // new_item
                        // flag
                        // first!

                        setNewItem(true);
                        // Because the Territory reports itself as new, displayData() shows "New"
                        // beside the ID in the branch field.
                        displayData();
                    }
                }
            }
        }
    }

    /**
     * Gets data and displays it.
     */
    private void loadBranch() {
        // An empty or null ID loads nothing and leaves the screen unchanged.
        if (branch_id != null && !branch_id.equals("")) {
            EDynArray terr = new EDynArray();
            try {
                // Three arguments: 0 is the branch ID in; 1 returns the record and 2 returns the
                // stock flag.
                EclipseSubroutine subr = new EclipseSubroutine("BRANCH.MAINT.GET.DATA", 3);
                subr.setArg(0, branch_id);
                subr.call();
                terr.setValue(subr.getArg(1));
                stock_flag = subr.getArg(2);
            } catch (Exception e) {
                String msg = "Error encountered while calling BRANCH.MAINT.GET.DATA.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
            branch = new Territory(branch_id, terr);
            // Snapshot of the record as loaded. saveBranch() and deleteBranch() send it as the
            // prior record for an existing branch.
            old_branch = branch.toString();
            setNewItem(false);
            displayData();
        }
    }

    /**
     * Prompts the user with a "reason for change" dialog and, if the user
     * opted to save, saves the data via the BRANCH.MAINT.UPD.DATA subroutine.
     * The reason for the change is passed to the subroutine.
     */
    protected void doSave() {
        // Reset first, so a missing branch or a declined dialog reads as a failed save;
        // menuActionPerformed() reloads only when this ends true.
        last_save_ok = false;
        if (branch != null) {
            StringBuffer buffer = new StringBuffer();
            // The dialog fills buffer with the reason text the user typed; only YES goes on to
            // save.
            int opt = EclipseOptionPane.showReasonForChangeDialog("reason_change", this, false, buffer);
            String comment = buffer.toString();
            if (opt == EclipseOptionPane.YES_OPTION) {
                last_save_ok = saveBranch(comment);
            }
        }
    }

    /**
     * Save the branch via the BRANCH.MAINT.UPD.DATA subroutine.
     * @param comment a String object for the reason for the change
     * @return a boolean
     */
    private boolean saveBranch(String comment) {
        // No change inside the Territory and no update_needed flag means there is nothing to send,
        // and the save counts as successful without a server call.
        if (!branch.isChanged() && !update_needed) {
            return true;
        }
        boolean close_ok = false;
        // Field checks run before the ship-via prompt, but their result is only acted on after it.
        boolean save_ok = checkFields();
        // A new branch with a blank ship-via list is offered the full list. On OK, argument 0 of
        // GET.ALL.SHIP.VIAS is stored through Tools.lower(). A failure there is only printed and
        // the save goes on.
        if (branch.isNewItem() && Tools.trim(branch.getField(Territory.SHIP_VIAS)).equals("")) {
            int sv_ans =
                    EclipseOptionPane.showConfirmDialog("Load All Ship Vias", this,
                            "%370");
            if (sv_ans == EclipseOptionPane.OK_OPTION) {
                try {
                    EclipseSubroutine svia_sub =
                            new EclipseSubroutine("GET.ALL.SHIP.VIAS", 2);
                    svia_sub.call();
                    branch.setField(Territory.SHIP_VIAS, Tools.lower(svia_sub.getArg(0)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        if (save_ok) {
            // This check sits outside the try, so the exception leaves saveBranch() and reaches
            // the caller instead of being shown as a dialog.
            if (branch.hasChangeStack()) {
                throw new IllegalArgumentException("Attempted to update file with an active change stack.");
            }
            try {
                // Argument layout: 0 branch ID, 1 current record, 2 prior record (empty for a new
                // branch), 3 delete flag, 4 stock flag from the last load, 5 new flag, 6 error
                // message returned, 7 reason for change.
                EclipseSubroutine subr = new EclipseSubroutine("BRANCH.MAINT.UPD.DATA", 8);
                subr.setArg(0, branch_id);
                subr.setArg(1, branch.toString());
                subr.setArg(2, isNewItem() ? "" : old_branch);
                subr.setArg(3, false);
                subr.setArg(4, stock_flag);
                subr.setArg(5, isNewItem());
                subr.setArg(7, comment);
                subr.call();
                String error_message = subr.getArg(6);
                // An empty error message is the subroutine's success signal.
                if (error_message.equals("")) {
                    close_ok = true;

                    branch.setValue(branch_id, new EDynArray(branch), false, false);
                    // After a new branch is added the BranchTerritoryList instance is cleared, as
                    // deleteBranch() does after a removal.
                    if (isNewItem()) {
                        BranchTerritoryList.clearInstance();
                    }
                    // User-defined screens and delivery times are saved only after the branch
                    // record itself was accepted.
                    saveUDScreen();
                    saveDeliveryTimes();
                } else {
                    EclipseOptionPane.showErrorMessage("Branch Update Error", this, error_message);
                    close_ok = false;
                }

            } catch (Exception e) {
                // An exception here is reported to the user, and close_ok stays false, so the
                // caller treats the save as failed.
                String msg = "Error encountered while calling BRANCH.MAINT.UPD.DATA.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
            return close_ok;
        } else {
            return false;
        }
    }

    /**
     * Saves delivery times
     */
    private void saveDeliveryTimes() {
        try {
            // Two arguments: 0 the branch ID in, 1 an error message out. An error here is shown
            // but does not change the result of the save that called it.
            EclipseSubroutine subr = new EclipseSubroutine("DEL.SCHED.SVIA.UPDATE", 2);
            subr.setArg(0, branch_id);
            subr.call();
            String error_message = subr.getArg(1);
            if (!error_message.equals("")) {
                EclipseOptionPane.showErrorMessage("Error saving delivery times", this, error_message);
            }
        } catch (Exception e) {
            String msg = "Error encountered while saving delivery times.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Delete the branch data by calling the BRANCH.MAINT.UPD.DATA subroutine.
     * @return boolean
     */
    private boolean deleteBranch() {
        // Nothing is sent unless the user answers YES to the warning.
        boolean del_ok = false;
        String msg = "Deleting this branch may cause balance errors if it has transactions "
                + "associated. Are you sure you want to delete this branch?";
        int ans =
                EclipseOptionPane.showConfirmDialog("Delete Branch", this, msg, "Delete Branch",
                        EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        if (ans == EclipseOptionPane.YES_OPTION) {
            try {
                // Same update subroutine as saveBranch(), with seven arguments, the delete flag
                // set in argument 3 and no reason for change; argument 6 again returns the error
                // message.
                EclipseSubroutine subr = new EclipseSubroutine("BRANCH.MAINT.UPD.DATA", 7);
                subr.setArg(0, branch_id);
                subr.setArg(1, branch);
                subr.setArg(2, old_branch);
                subr.setArg(3, true); // delete flag
                subr.setArg(4, stock_flag);
                subr.setArg(5, isNewItem());
                subr.call();

                String error_message = subr.getArg(6);
                if (error_message.equals("")) {
                    del_ok = true;
                    // On success the screen is emptied and the BranchTerritoryList instance is
                    // cleared.
                    clear();
                    BranchTerritoryList.clearInstance();
                } else {
                    EclipseOptionPane.showErrorMessage("Delete Branch Error", this, error_message);
                    del_ok = false;
                }
            } catch (Exception e) {
                // Exceptions are only printed, and del_ok stays false.
                e.printStackTrace();
            }
        } else {
            del_ok = false;
        }
        return del_ok;
    } 

    /**
     * Check the field for null values
     * @return a boolean
     */
    private boolean checkFields() {
        String err_msg = "";
        // View-only users cannot have changed anything, and with no branch loaded there is nothing
        // to check.
        if (isViewOnly()) {
            return true;
        }
        if (branch == null) {
            return true;
        }
        // Beyond the parent's check, both fields are tested again by ID. Branch Entity is tested
        // first, so when both are empty the message and the focus go to Branch Entity.
        if (!checkRequiredFields()) {
            return false;
        } else {
            if (branch_entity.getID().equals("")) {
                err_msg = "Branch Entity is a required field";
                focus_comp = branch_entity;
            } else if (short_desc.getID().equals("")) {
                err_msg = "Short Description is a required field";
                focus_comp = short_desc;
            }
            if (!err_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("Incomplete Data", this, err_msg, "Incomplete Data");
                focus_comp.requestFocus();
                return false;
            }
            return true;
        }
    }

    /**
     * Clear all the data.
     */
    private void clear() {
        // Clears every input and status label; the P/O Bill-To ones only when they were built.
        branch_field.setValue("");
        short_desc.setValue("");
        long_desc.setValue("");
        branch_entity.setValue("");
        remit_entity.setValue("");
        if (show_po_billto) {
            pobillto_entity.setValue("");
            pobillto_id_label.setText("");
        }

        price_class.setValue("");
        branch_manager.setValue("");
        cost_center.setValue("");
        schneiderDisributorBranchID.setValue("");
        stocking_branch.setSelected(false);
        branch_id_label.setText("");
        entity_id_label.setText("");
        remit_id_label.setText("");

        branch_field.requestFocus();
        branch_field.setNullsAllowed(false);
        clearUDScreens();
        // With branch null, windowCloseAllowed() and checkFields() pass without prompting until
        // another branch is loaded or created.
        branch = null;
        setIDOnly(true);
    }

    /**
     * Display the branch data.
     */
    private void displayData() {

        String desc;

        // A new branch shows "New" as its description in the ID field; an existing one shows its
        // own ID.
        if (branch.isNewItem()) {
            desc = "New";
        } else {
            desc = branch_id;
        }

        branch_field.setValue(branch.getID(), desc);
        branch_id_label.setText(branch.getID());

        String temp_entity_id = new String();
        String temp_remit_id = new String();
        String temp_pobillto_id = new String();

        // Each Territory field is copied into its input. The three entity inputs get the stored ID
        // plus a display name read through getEntityName().
        short_desc.setValue(branch.getField(Territory.SHORT_DESC).toString());
        long_desc.setValue(branch.getField(Territory.LONG_DESC).toString());
        temp_entity_id = branch.getField(Territory.ENTITY_ID).toString();
        temp_remit_id = branch.getField(Territory.REMIT_ID).toString();
        temp_pobillto_id = branch.getField(Territory.PO_BILLTO_ID).toString();

        entity_id_label.setText(temp_entity_id);
        remit_id_label.setText(temp_remit_id);

        branch_entity.setID(temp_entity_id);
        remit_entity.setID(temp_remit_id);

        if (show_po_billto) {
            pobillto_entity.setID(temp_pobillto_id);
            pobillto_entity.setValue(getEntityName(temp_pobillto_id));
            pobillto_id_label.setText(temp_pobillto_id);
        }

        branch_entity.setValue(getEntityName(temp_entity_id));
        remit_entity.setValue(getEntityName(temp_remit_id));
        price_class.setValue(branch.getField(Territory.PRICE_CLASS).toString());
        branch_manager.setValue(branch.getField(Territory.BRANCH_MANAGER).toString());
        cost_center.setValue(branch.getField(Territory.COST_CENTER).toString());
        schneiderDisributorBranchID.setValue(branch.getField(Territory.SCHNEIDER_DIS_BR_ID).toString());
        stocking_branch.setSelected(Tools.uniBoolean(branch.getField(Territory.STOCK_BRANCH).toString()));
        // Publishes the branch ID under "ACTIVE_ID", then leaves ID-only mode so the detail fields
        // can be edited.
        setActiveID("ACTIVE_ID", branch_id);
        setIDOnly(false);
        short_desc.requestFocus();
    }

    /**
     * Get name of entity.
     * @param entity_id the Entity ID
     * @return a String
     */
    protected static String getEntityName(String entity_id) {
        // The whole ENTITY record string is used as the name; a missing record yields "".
        EDynArray tmp = Tools.readRecord("ENTITY", entity_id, 1);
        String cn_name = tmp == null ? "" : tmp.toString();
        return cn_name;
    }

    public boolean isUDScreenAttachmentAllowed() {
        return true;
    }

    public void actionPerformed(ActionEvent evt) {
        // The "New Branch" and "Next Item" commands are tested before the check box source, and
        // anything unmatched, including all other menu items, falls through to
        // menuActionPerformed().
        Object src = evt.getSource();
        Object cmd = evt.getActionCommand();
        if (cmd.equals("New Branch")) {
            createNewBranch();
        } else if (cmd.equals("Next Item")) {
            nextItem();
        } else if (src.equals(stocking_branch)) {
            setStockBranch();
        } else {
            menuActionPerformed(evt);
        }
    }

    private boolean nextItem() {
        boolean clear_ok = true;
        // Runs only if windowCloseAllowed() lets the current branch go. It then clears the screen,
        // resets the ID field's state, and returns to editable, ID-only mode.
        clear_ok = windowCloseAllowed();
        if (clear_ok) {
            clear();
            branch_field.setValue("");
            branch_field.requestFocus();
            branch_field.setNullsAllowed(false);
            branch_field.resetIDFieldState();
            setViewOnly(false);
            setIDOnly(true);
            return true;
        }
        return false;
    }

    /**
     * Updates the stocking branch flag from the check box, asking for
     * confirmation when the system setting requires it.
     */
    private void setStockBranch() {
        // Confirmation is asked only when Tools.uniBoolean() reads true from Common.getField(28);
        // otherwise the box state is stored directly.
        if (Tools.uniBoolean(Common.getField(28))) {
            boolean cur_opt;
            int ans;
            // The stored flag, not the box, decides which message is shown: "1" means the branch
            // was a stocking branch before this click.
            if (branch.getField(Territory.STOCK_BRANCH).equals("1")) {
                cur_opt = true;
                ans =
                        EclipseOptionPane.showOptionDialog(
                                "Set Stock Branch",
                                this,
                                "%371",
                                "Stocking Branch",
                                EclipseOptionPane.QUESTION_MESSAGE,
                                new String[] { "Yes", "No" }, 0);
            } else {
                cur_opt = false;
                ans =
                        EclipseOptionPane.showOptionDialog(
                                "Set Stock Branch",
                                this,
                                "%372",
                                "Stocking Branch",
                                EclipseOptionPane.QUESTION_MESSAGE,
                                new String[] { "Yes", "No" }, 0);
            }
            // Index 1 is "No" in the option list. The box goes back to the stored state and the
            // Territory is left unchanged; for example, stored "1", box unchecked, "No" re-checks
            // it.
            if (ans == 1) {
                stocking_branch.setSelected(cur_opt);
                return;
            }
        }
        // A checked box stores "1" and an unchecked one stores an empty string.
        if (stocking_branch.isSelected()) {
            branch.setField(Territory.STOCK_BRANCH, "1");
        } else {
            branch.setField(Territory.STOCK_BRANCH, "");
        }
    }

    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        // Switching branches goes through windowCloseAllowed() first, so a cancel keeps the
        // current branch and its edits.
        if (src.equals(branch_field)) {
            if (windowCloseAllowed()) {
                branch_id = branch_field.getID();
                loadBranch();
            }
        } else if (src.equals(short_desc)) {
            branch.setField(Territory.SHORT_DESC, short_desc.getID());
            // For a new item, the first short description entered also fills the long description.
            // firstTime is never set back in this class, so this happens once per pane.
            if (isNewItem() && firstTime) { // only when new item.
                firstTime = false;
                long_desc.setValue(short_desc.getID()); // default the long_desc
                // to short_desc
                branch.setField(Territory.LONG_DESC, long_desc.getID());
            }
        } else if (src.equals(long_desc)) {
            branch.setField(Territory.LONG_DESC, long_desc.getID());
        } else if (src.equals(branch_entity)) {
            // The status bar label follows the entity ID as it changes; the remit-to and P/O
            // Bill-To branches below do the same.
            branch.setField(Territory.ENTITY_ID, branch_entity.getID());
            entity_id_label.setText(branch_entity.getID());
        } else if (src.equals(remit_entity)) {
            branch.setField(Territory.REMIT_ID, remit_entity.getID());
            remit_id_label.setText(remit_entity.getID());
        } else if (src.equals(pobillto_entity)) {
            branch.setField(Territory.PO_BILLTO_ID, pobillto_entity.getID());
            pobillto_id_label.setText(pobillto_entity.getID());
        } else if (src.equals(price_class)) {
            branch.setField(Territory.PRICE_CLASS, price_class.getID());
        } else if (src.equals(branch_manager)) {
            branch.setField(Territory.BRANCH_MANAGER, branch_manager.getID());
        } else if (src.equals(cost_center)) {
            branch.setField(Territory.COST_CENTER, cost_center.getID());
        }else if (src.equals(schneiderDisributorBranchID)) {
            branch.setField(Territory.SCHNEIDER_DIS_BR_ID, schneiderDisributorBranchID.getID());
        }
    }

    public void menuActionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // A user-defined form screen signals its own edits with UD_CHANGE_FLAG. update_needed then
        // makes saveBranch() send the record even when the Territory itself is unchanged.
        if (evt.getSource() instanceof FormScreen) {
            if (cmd.equals("UD_CHANGE_FLAG")) {
                update_needed = true;
            }
        } else {
            if (cmd.equals("Exit")) {
                closeWindow();
            } else if (cmd.equals("New")) {
                createNewBranch();
            } else if (cmd.equals("Save")) {
                // The branch is reloaded from the server only after a save that succeeded.
                doSave();
                // The branch is reloaded from the server only after a save that succeeded.
                if (last_save_ok) {
                    loadBranch();
                }
            } else if (cmd.equals("Delete")) {
                deleteBranch();
            } else if (cmd.equals("Branch Entity")) {
                // An existing branch entity opens in customer maintenance. For a new branch a
                // blank customer maintenance window is also offered, or an authority warning in
                // view-only mode.
                String cn = new String(branch.getField(Territory.ENTITY_ID).toString());
                if (!cn.equals("")) {
                    CustomerMaint cus_maint = new CustomerMaint(cn, isViewOnly());
                    EclipseWindowController.createWindow(this, cus_maint);
                }
                if (isNewItem()) {
                    if (isViewOnly()) { // need to give warning
                        EclipseOptionPane.showErrorMessage(
                                "You Do Not Have Proper Authority",
                                this,
                                "You do not have the proper authority!");
                    } else {
                        CustomerMaint cus_maint = new CustomerMaint();
                        EclipseWindowController.createWindow(this, cus_maint);
                    }
                }
            } else if (cmd.equals("Remit-To Entity")) {
                String cn = new String(branch.getField(Territory.REMIT_ID).toString());
                if (!cn.equals("")) {
                    // The remit-to entity is opened through the three-argument constructor; an
                    // empty ID shows an error instead.
                    CustomerMaint cus_maint = new CustomerMaint(cn, isViewOnly(), true);
                    EclipseWindowController.createWindow(this, cus_maint);
                } else {
                    EclipseOptionPane.showErrorMessage(
                            "Entity Not Yet Defined",
                            this,
                            "This entity is not yet defined.");
                }
            } else if (cmd.equals("P/O Bill-To Entity")) {
                String cn = new String(branch.getField(Territory.PO_BILLTO_ID).toString());
                if (!cn.equals("")) {
                    CustomerMaint cus_maint = new CustomerMaint(cn, isViewOnly());
                    EclipseWindowController.createWindow(this, cus_maint);
                }
            } else if (cmd.equals("Credit Card Branch Setup")) {
                // If the Territory already has changes, update_needed is set before the same
                // Territory is handed to the modal dialog. The next three menu items repeat this
                // step.
                if (branch.isChanged()) {
                    update_needed = true;
                }
                EclipseWindowController.showDialog(this, new BranchCreditCard(branch, isViewOnly()), true);
            } else if (cmd.equals("Inventory Inquiry Branches")) {
                if (branch.isChanged()) {
                    update_needed = true;
                }
                EclipseWindowController.showDialog(this, new BranchInventoryInquiry(branch, isViewOnly()), true);
            } else if (cmd.equals("Ship Via Branch Overrides")) {
                if (branch.isChanged()) {
                    update_needed = true;
                }
                EclipseWindowController.showDialog(this, new BranchShipViaOverride(branch, isViewOnly()), true, true);
            } else if (cmd.equals("Check Verification")) {
                if (branch.isChanged()) {
                    update_needed = true;
                }
                EclipseWindowController.showDialog(this, new BranchCheckVerification(branch, isViewOnly()), true);
            } else if (cmd.equals("Matrix Hierarchy")) {
                if (branch.isChanged()) {
                    update_needed = true;
                }
                // The stored hierarchy is raised into rows, and its row count sizes the dialog
                // table.
                EDynArray matrix_data = new EDynArray(Tools.raise(branch.getField(Territory.MATRIX_HIERARCHY)));
                int row_ct = matrix_data.dcount();
                MultipleInputDialog matrix =
                        new MultipleInputDialog(
                                "matrix",
                                new BranchValidation(4, true),
                                "",
                                "Matrix Hierarchy",
                                matrix_data,
                                15,
                                row_ct,
                                true,
                                "");
                matrix.setPreferredSize(new Dimension(400, 300));
                matrix.setViewOnly(isViewOnly());
                String result = matrix.showDialog(this);
                // On OK, the list is rebuilt row by row, preferring value 2 and falling back to
                // value 1. For example, ("A","B") stores "B" and ("A","") stores "A".
                if (result.equals("OK")) {
                    matrix_data.clearValue();
                    int tot_ct = matrix.getTableData().dcount();
                    for (int ct = 1; ct <= tot_ct; ct++) {
                        if (!matrix.getTableData().get(ct, 1, 2).equals("")) {
                            matrix_data.set(1, ct, matrix.getTableData().get(ct, 1, 2).toString());
                        } else {
                            matrix_data.set(1, ct, matrix.getTableData().get(ct, 1, 1).toString());
                        }
                    }
                    branch.setField(Territory.MATRIX_HIERARCHY, matrix_data.toString());
                }
            } else if (cmd.equals("Strategic Pricing")) {
                // Strategic Pricing opens with no reference to the current branch.
                EclipseWindowController.showDialog(this, new SprcMaintenance(), true);
            } else if (cmd.equals("Maintenance Log")) {
                showMaintLog();
            }
        }
    }

    /**
     * Shows MaintenanceLog dialog
     */
    protected void showMaintLog() {
        // The log is for the TERRITORY file, keyed by the branch ID and labelled with the branch
        // field's display string.
        MaintenanceLog log =
                new MaintenanceLog("TERRITORY", branch.getID(), branch_field.getDisplayString());
        EclipseWindowController.createWindow(this, log);
    }

    public boolean windowCloseAllowed() {
        boolean close_ok = true;
        // Closing, New, Next Item and a change of branch all pass through here. With view-only
        // mode or no branch there is nothing to lose. Only changes inside the Territory prompt;
        // update_needed does not.
        if (isViewOnly() || branch == null) {
            close_ok = true;
        } else {
            if (branch.isChanged()) {
                StringBuffer buffer = new StringBuffer();
                int opt =
                        EclipseOptionPane.showReasonForChangeDialog(
                                "reason_change",
                                this,
                                false,
                                buffer);
                String comment = buffer.toString();
                // NO drops the edits, CANCEL keeps the window, and YES saves and allows the action
                // only if the save succeeded.
                if (opt == EclipseOptionPane.NO_OPTION) {
                    close_ok = true;
                } else if (opt == EclipseOptionPane.CANCEL_OPTION) {
                    close_ok = false;
                } else if (opt == EclipseOptionPane.YES_OPTION) {
                    close_ok = saveBranch(comment);
                }
            }
        }


        return close_ok;
    }

    private boolean new_item;
    /**
     * Set by user-defined screen changes and before the sub-dialogs open; it lets saveBranch()
     * proceed without Territory changes.
     */
    private boolean update_needed;
    /**
     * Result of the last doSave(), read right after it by the Save menu handler.
     */
    private boolean last_save_ok;

    /** the branch id */
    private String branch_id;
    /**
     * Record text as last loaded, sent as the prior record on update and delete.
     */
    private String old_branch;
    /**
     * Null whenever no branch is loaded or created; several checks use that as "nothing to save".
     */
    private Territory branch;
    /**
     * Value returned by the load subroutine and sent back unchanged on save and delete.
     */
    private String stock_flag = "";

    private EDynArray badBranches;

    protected BranchInputField branch_field;
    protected InputField short_desc;
    protected InputField long_desc;
    protected InputField branch_entity;
    protected InputField remit_entity;
    protected InputField pobillto_entity;
    protected InputField price_class;
    protected InputField branch_manager;
    protected InputField cost_center;
    protected InputField schneiderDisributorBranchID;
    protected EclipseCheckBox stocking_branch;

    protected EMenu[] menus;

    protected ELabel branch_id_label;
    protected ELabel entity_id_label;
    protected ELabel remit_id_label;
    protected ELabel pobillto_id_label;

    /**
     * Field that checkFields() sends focus to after reporting missing data.
     */
    private Component focus_comp;
    /**
     * Guards the one-time copy of the short description into the long description.
     */
    private boolean firstTime = true;
    /**
     * Read once in initContent() from the control record; decides whether the P/O Bill-To parts
     * exist.
     */
    private boolean show_po_billto;

    private static final String CLASS_NAME = BranchMaint.class.getName();
    /**
     * Logger named after this class, used with the error dialog when a subroutine call fails.
     */
    private static final Logger LOGGER = Logger.getLogger(BranchMaint.CLASS_NAME);
}
