/*
 * Lets the user edit, per branch or territory, the return policy text and return comments of a buy
 * line, shown in a BranchatedTable bound to the branch file. frameOpened starts change tracking on
 * both the buy line and branch files. Each edit is written into the branch file through setField
 * and copied into its table cell. windowCloseAllowed later commits or discards the pending changes
 * on both files together. Edits are reached from the File menu or by double-clicking a policy or
 * comments cell, and all three edit paths first require a selected, editable row.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.BuyLine;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Maintenance window used to edit the return policy and comment information for a buy line.
 */
public class BuyLineReturnPolicyMaint
        extends ContentPane
        implements ActionListener, MouseListener {

    /**
     * Only stores the files and hierarchy; the table is built later in initContent, which reads
     * buy_line_br_file and init_hierarchy.
     */
    public BuyLineReturnPolicyMaint(BuyLine parent_file, BuyLineBranch child_file, String hierarchy_br, boolean view_only) {
        super("Return Policy Maintenance");
        this.buy_line_file = parent_file;
        this.buy_line_br_file = child_file;
        this.init_hierarchy = hierarchy_br;
        // The view-only flag decides whether frameOpened starts change tracking and whether
        // windowCloseAllowed returns at once.
        setViewOnly(view_only);
    }

    public void frameOpened(EclipseFrameEvent evt) {
        // Tracking starts only when editing is allowed, matching the early return in
        // windowCloseAllowed, so commitChanges or ignoreChanges is reached only after
        // startChanges.
        if (!isViewOnly()) {
            this.buy_line_file.startChanges();
            this.buy_line_br_file.startChanges();
        }
    }

    public boolean windowCloseAllowed() {
        if (isViewOnly()) {
            return true;
        }
        // With no pending changes the flag stays false, no prompt appears, and both files fall
        // through to ignoreChanges.
        boolean should_update = false;
        if (this.buy_line_file.isChanged() || this.buy_line_br_file.isChanged()) {
            int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
            if (ans == EclipseOptionPane.NO_OPTION) {
                should_update = false;
            }
            else if (ans != EclipseOptionPane.YES_OPTION) {
                // Any answer other than yes or no, such as cancelling the dialog, keeps the window
                // open with the changes still pending.
                return false;
            }
            else {
                should_update = true;
            }
        }
        // Both files are committed or discarded together, so the buy line and its branch records
        // stay in step.
        if (should_update) {
            this.buy_line_file.commitChanges();
            this.buy_line_br_file.commitChanges();
        }
        else {
            this.buy_line_file.ignoreChanges();
            this.buy_line_br_file.ignoreChanges();
        }
        return true;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'f', this, this);
        // The standard table items come first, then the edit commands; actionPerformed dispatches
        // on these same label strings.
        this.table.addStandardMenuItems(menus[0]);
        menus[0].addSeparator();
        menus[0].addItem("Edit Policy", KeyEvent.VK_E, KeyEvent.VK_E, true, false);
        menus[0].addItem("Edit Comments", 100, 100, true, false);
        menus[0].addItem("Standard Comments", 109, 109, this, true, false);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        return menus;
    }

    public void actionPerformed(ActionEvent evt) {
        // Commands not matched below are ignored.
        String cmd = evt.getActionCommand();
        if (cmd.equals("Edit Policy")) {
            editPolicy();
        }
        else if (cmd.equals("Edit Comments")) {
            editComments();
        }
        else if (cmd.equals("Standard Comments")) {
            selectStandardComments();
        }
        else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    public void mouseClicked(MouseEvent e) {
        // Only double-clicks act, and the selected column picks the edit: 2 is Return Policy and 3
        // is Return Comments, as built in initContent, while clicks on the branch or days columns
        // do nothing.
        if (e.getClickCount() == 2) {
            int col = ((BranchatedTable) e.getSource()).getSelectedColumn();
            if (col == 2) {
                editPolicy();
            }
            else if (col == 3) {
                editComments();
            }
        }
    }

    /**
     * These empty methods exist only to satisfy MouseListener; only clicks are used.
     */
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    private void editPolicy() {
        int row = this.table.getSelectedRow();
        // A negative row means nothing is selected.
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("editPolicy1", this,
                    "A comment must be selected before you can edit it.");
            return;
        }
        // Rows the user may not edit are refused, naming the branch taken from the table's
        // "branches" additional data for that row.
        if (!this.table.isRowEditable(row)) {
            String branch = this.table.getAdditionalData("branches", row).toString();
            EclipseOptionPane.showErrorMessage("editPolicy2", this,
                    "You are not authorized to edit \"" + branch + "\".");
            return;
        }
        // isViewOnly() is passed to the dialog, so this method still opens it in view-only mode
        // rather than returning early, unlike selectStandardComments.
        TextAreaDialog dialog = new TextAreaDialog("editPolicy3", "Return Policy Message", 10, 60,
                isViewOnly(), true, true);
        // The cell value goes through Tools.raise before it fills the dialog, and the edited text
        // goes through Tools.lower on its way back into the cell.
        dialog.setID(Tools.raise(this.table.getIDValueAt(row, 2), 2));
        String ans = EclipseWindowController.showDialog(this, dialog, true);
        if (ans == "OK") {
            String message = dialog.getID();
            // Column 0 holds the branch ID that keys the record written in the branch file.
            String branch = this.table.getIDValueAt(row, 0);
            this.buy_line_br_file.setField(branch, BuyLineBranch.RETURN_POLICY, message);
            // The cell is refreshed so the table shows the text just stored in the file.
            this.table.setIDValueAt(Tools.lower(message, 2), this.table.getSelectedRow(), 2, false);
        }
    }

    private void editComments() {
        // Same flow as editPolicy, but on column 3 and the RETURN_COMMENTS field.
        int row = this.table.getSelectedRow();
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("editComment1", this,
                    "A comment must be selected before you can edit it.");
            return;
        }
        if (!this.table.isRowEditable(row)) {
            String branch = this.table.getAdditionalData("branches", row).toString();
            EclipseOptionPane.showErrorMessage("editComment2", this,
                    "You are not authorized to edit \"" + branch + "\".");
            return;
        }
        TextAreaDialog dialog = new TextAreaDialog("editComment3", "Return Comments", 10, 60,
                isViewOnly(), true, true);
        dialog.setID(Tools.raise(this.table.getIDValueAt(row, 3), 2));
        String ans = EclipseWindowController.showDialog(this, dialog, true);
        if (ans == "OK") {
            String message = dialog.getID();
            String branch = this.table.getIDValueAt(row, 0);
            this.buy_line_br_file.setField(branch, BuyLineBranch.RETURN_COMMENTS, message);
            this.table.setIDValueAt(Tools.lower(message, 2), this.table.getSelectedRow(), 3, false);
        }
    }

    public void selectStandardComments() {
        EDynArray comments;

        // In view-only mode this returns silently with no message, since its only effect is to
        // change data.
        if (isViewOnly()) {
            return;
        }
        int row = this.table.getSelectedRow();
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("standardComments1", this,
                    "A comment must be selected before you can edit it.");
            return;
        }
        if (!this.table.isRowEditable(row)) {
            String branch = this.table.getAdditionalData("branches", row).toString();
            EclipseOptionPane.showErrorMessage("standardComments2", this,
                    "You are not authorized to edit \"" + branch + "\".");
            return;
        }

        // The pick list comes from the RET.STANDARD.COMMENTS control record; with no record
        // nothing is shown.
        comments = Tools.readControlRecord("RET.STANDARD.COMMENTS");
        if (comments == null || comments.equals("")) {
            return;
        }

        MenuTableDialog mt = new MenuTableDialog(this, "Standard Comments", comments, comments);
        mt.showDialog();
        String comment = mt.getSelectedID();
        // A null or empty selection means nothing was picked, so the row is left unchanged.
        if (comment == null || comment.equals("")) {
            return;
        }

        // The selected row is checked above, as in the edit methods.
        String full_comment = Tools.raise(this.table.getIDValueAt(this.table.getSelectedRow(), 3), 2);
        if (full_comment.equals("")) {
            full_comment = comment;
        }
        else {
            full_comment = Tools.trim(full_comment, '\u00fd', 1) + "\u00fd" + comment;
        }
        String branch = this.table.getIDValueAt(this.table.getSelectedRow(), 0);
        // Written to the same RETURN_COMMENTS field that editComments uses.
        this.buy_line_br_file.setField(branch, BuyLineBranch.RETURN_COMMENTS, full_comment);
        this.table.setIDValueAt(Tools.lower(full_comment, 2), this.table.getSelectedRow(), 3, false);
    }

    /**
     * Creates the components for this window.
     */
    public void initContent() {
        // Column order must match DISPLAY_KEYS one for one, and indexes 0, 2 and 3 are relied on
        // by the edit methods and mouseClicked.
        EclipseTableColumn[] columns = new EclipseTableColumn[4];
        columns[0] = TableColumnFactory.createBranchColumn("Branch/Terr",
                false,8,true,true,12);
        columns[1] = TableColumnFactory.createNumberColumn("Return Days",
                3, 0, 0, true, 5);
        // Policy and comments are read-only in the grid, so they change only through the dialogs.
        columns[2] = TableColumnFactory.createReadOnlyColumn("Return Policy", true, 60);
        columns[3] = TableColumnFactory.createReadOnlyColumn("Return Comments", true, 60);


        this.table = new BranchatedTable(columns, DISPLAY_KEYS);
        // Rows are loaded from the branch file for the hierarchy passed to the constructor.
        this.table.setData(this.buy_line_br_file,this.init_hierarchy);
        // Routes double-clicks to mouseClicked.
        this.table.addMouseListener(this);
        this.table.setHelpID("buyTable");

        setLayout(new BorderLayout());
        add(this.table.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    private JPanel createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        // The empty label with weight 1.0 takes the spare width, while the hierarchy and view-only
        // labels get weight 0.0.
        bar.add(new JLabel(), 1.0);
        bar.add(this.table.getHierarchyLabel(),
                12,0.0);
        bar.add(getViewOnlyLabel(),
                12, 0.0);
        return bar;
    }

    /**
     * Branch-file fields shown in the table, in column order.
     */
    private static final FieldKey[] DISPLAY_KEYS = {
        BuyLineBranch.BRANCH_INDEX,
        BuyLineBranch.RETURN_DAYS,
        BuyLineBranch.RETURN_POLICY,
        BuyLineBranch.RETURN_COMMENTS
    };

    /**
     * Created in initContent; getExternalMenus and the edit methods use it, so they rely on
     * initContent having run first.
     */
    private BranchatedTable table;
    private BuyLine buy_line_file;
    private BuyLineBranch buy_line_br_file;
    private String init_hierarchy;
}
