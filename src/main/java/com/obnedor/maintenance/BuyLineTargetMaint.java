/*
 * Edits per-branch buy line targets in a BranchatedTable bound to the branch file: two target
 * levels, each with type, target and discount, plus target basis and currency. It follows the same
 * lifecycle as BuyLineReturnPolicyMaint: frameOpened starts change tracking on both files unless
 * view-only, and windowCloseAllowed prompts, then commits or discards both together. Editing
 * happens directly in the table cells, whose order matches DISPLAY_KEYS, and a grouped header puts
 * each level's three columns under one title.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.BuyLine;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.ColumnGroup;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.GroupableTableHeader;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BuyLineTargetMaint 
        extends ContentPane
        implements ActionListener {

    public BuyLineTargetMaint(BuyLine parent_file, BuyLineBranch child_file, String hierarchy_br, boolean view_only) {
        // The title includes the buy line ID, so parent_file must be non-null here.
        super("Buy Line Target Maintenance - " + parent_file.getID());
        this.buy_line_file = parent_file;
        this.buy_line_br_file = child_file;
        this.init_hierarchy = hierarchy_br;
        setViewOnly(view_only);
    }

    public void frameOpened(EclipseFrameEvent evt) {
        // Tracking starts only when editable, matching the early return in windowCloseAllowed.
        if (!isViewOnly()) {
            this.buy_line_file.startChanges();
            this.buy_line_br_file.startChanges();
        }
    }

    public boolean windowCloseAllowed() {
        if (isViewOnly()) {
            return true;
        }
        boolean should_update = false;
        // If neither file changed, no prompt appears and both files fall through to ignoreChanges.
        if (this.buy_line_file.isChanged() || this.buy_line_br_file.isChanged()) {
            int ans = EclipseOptionPane.showSaveDialog(this);
            if (ans == EclipseOptionPane.NO_OPTION) {
                should_update = false;
            }
            else if (ans != EclipseOptionPane.YES_OPTION) {
                // Any answer other than yes or no keeps the window open with the edits pending.
                return false;
            }
            else {
                should_update = true;
            }
        }
        // Both files are committed or discarded together so parent and branch records stay in
        // step.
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
        // The menu holds only the standard table items and Exit, and actionPerformed handles
        // nothing but Exit.
        this.table.addStandardMenuItems(menus[0], true, false);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        return menus;
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    /**
     * Creates the components for this window.
     */
    public void initContent() {
        setLayout(new BorderLayout());
        // The table panel must be built before the status bar, which reads the table's hierarchy
        // label.
        add(createTablePanel(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    /**
     * Builds the branch target table with its two grouped target levels.
     */
    private Container createTablePanel() {
        // Each Type column gets its own ControlValidation over TARGET.TYPES rather than sharing
        // one instance.
        Validation target_val = new ControlValidation("TARGET.TYPES");
        Validation target_val2 = new ControlValidation("TARGET.TYPES");
        Validation basis_val = new Validation("S:VERF.GLOBAL.BASIS", "");
        Validation xcurr_val = new Validation("S:VERF.XCURR.ID", "");

        // Column i shows DISPLAY_KEYS field i: branch at 0, level 1 at 1 to 3, level 2 at 4 to 6,
        // then basis and currency, so both must change together.
        EclipseTableColumn[] columns = new EclipseTableColumn[9];
        columns[0] = TableColumnFactory.createBranchColumn("Branch or\nTerritory",
                false,8,true,true,12);
        columns[1] = TableColumnFactory.createInputTableColumn("Type", target_val,
                -1, true, false, true, 12);
        columns[2] = TableColumnFactory.createNumberColumn("Target",
                0, 0, true, 12);
        columns[3] = TableColumnFactory.createNumberColumn("Discount %",
                2, 2, true, 12);
        columns[4] = TableColumnFactory.createInputTableColumn("Type", target_val2,
                -1, true, false, true, 12);
        columns[5] = TableColumnFactory.createNumberColumn("Target",
                0, 0, true, 12);
        columns[6] = TableColumnFactory.createNumberColumn("Discount %",
                2, 2, true, 12);
        columns[7] = TableColumnFactory.createInputTableColumn("Target Basis", basis_val,
                -1, true, false, true, 15);
        columns[8] = TableColumnFactory.createInputTableColumn("Currency", xcurr_val,
                -1, true, false, true, 10);

        this.table = new BranchatedTable(columns, DISPLAY_KEYS);

        // The grouped header is built from the table's column model, so it can only be made once
        // the table exists; columns 0, 7 and 8 stay outside any group.
        GroupableTableHeader hdr = new GroupableTableHeader(this.table.getColumnModel());
        ColumnGroup grp = new ColumnGroup("Target Level #1");
        grp.add(columns[1]);
        grp.add(columns[2]);
        grp.add(columns[3]);
        hdr.addColumnGroup(grp);
        grp = new ColumnGroup("Target Level #2");
        grp.add(columns[4]);
        grp.add(columns[5]);
        grp.add(columns[6]);
        hdr.addColumnGroup(grp);
        this.table.setTableHeader(hdr);

        // Rows are loaded from the branch file for the hierarchy passed to the constructor.
        this.table.setData(this.buy_line_br_file, this.init_hierarchy);
        // The table is registered with addViewOnlyComponent; it is the only component this class
        // registers.
        addViewOnlyComponent(this.table);

        return this.table.getScrollContainer();
    }

    private JPanel createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        // The empty label with weight 1.0 takes the spare width, while the hierarchy and view-only
        // labels get weight 0.0.
        bar.add(new JLabel(), 1.0);
        bar.add(this.table.getHierarchyLabel(),
                15,0.0);
        bar.add(getViewOnlyLabel(),
                15, 0.0);
        return bar;
    }

    private static final FieldKey[] DISPLAY_KEYS = {
        BuyLineBranch.BRANCH_INDEX,
        BuyLineBranch.TARGET_UNIT_LEVEL_1,
        BuyLineBranch.TARGET_AMOUNT_LEVEL_1,
        BuyLineBranch.DISCOUNT_LEVEL_1,
        BuyLineBranch.TARGET_UNIT_LEVEL_2,
        BuyLineBranch.TARGET_AMOUNT_LEVEL_2,
        BuyLineBranch.DISCOUNT_LEVEL_2,
        BuyLineBranch.TARGET_BASIS,
        BuyLineBranch.TARGET_CURRENCY
    };

    /**
     * Set in createTablePanel; createStatusBar and getExternalMenus both read it.
     */
    private BranchatedTable table;
    private BuyLine buy_line_file;
    private BuyLineBranch buy_line_br_file;
    private String init_hierarchy;
}
