/*
 * Edits up to five rank values per branch for one product, loading them from and saving them to
 * the server subroutine JAVA.RANK.MAINT.UPD. When the frame opens, getRankData reads every
 * branch's ranks into the parallel fields branches and ranks and keeps a snapshot in old_ranks;
 * setTableData then shows only the branches chosen in the top field. Table edits write straight
 * into ranks, and on close any difference from the snapshot prompts a save in WRITE mode.
 * setTableData reads branch_field and table, so createTopPanel and createTable must have run
 * before frameOpened.
 */
package com.obnedor.maintenance.product;

import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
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
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RankMaintenance extends ContentPane implements ActionListener, InputChangeListener,
        TableInputChangeListener {
    private Product product;

    private EclipseTable table;

    private BranchInputField branch_field;

    /**
     * Branch list used as a positional index: attribute N of ranks holds the ranks of the branch
     * at position N here, so the two arrays must stay aligned.
     */
    private EDynArray branches;

    /**
     * One attribute per branch, with values 1 to 5 holding Rank #1 to Rank #5.
     */
    private EDynArray ranks;

    /**
     * Copy taken right after the READ call; it is only compared against ranks to decide whether
     * closing needs a save prompt.
     */
    private EDynArray old_ranks;

    public RankMaintenance(Product prod, boolean view_only) {
        product = prod;

        setViewOnly(view_only);
    }

    // ------------------------
    // -- INPUT FIELD EVENTS --
    // ------------------------

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // A new selection in the branch field rebuilds the table from the ranks already in memory,
        // without a server call.
        if (evt.getSource().equals(branch_field)) {
            setTableData();
        }
    }

    /**
     * The table column number equals the rank number, because setTableData puts rank j in column
     * j+1 of its 1-based data, which is table column j; for example, editing Rank #2 on the first
     * row gives col 2 and stores value 2 of that branch's attribute.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        String new_id = evt.getNewID();
        int row = evt.getRow();
        int col = evt.getColumn();
        String branch = getBranch(row);
        int br_pos = getBranchPos(branch);

        ranks.set(br_pos, col, new_id);
    }

    // -------------------------
    // -- RANKS UTIL FUNCTIONS --
    // -------------------------

    /**
     * @param row
     *            The row number of the table to get the branch/territory from.
     * 
     * @return The branch/territory as a String.
     */
    private String getBranch(int row) {
        return table.getIDValueAt(row, 0);
    }

    /**
     * Returns the 1-based position of the branch in branches, which doubles as its attribute
     * number in ranks; setTableData treats a result of 0 as no stored ranks.
     */
    private int getBranchPos(String branch) {
        return Tools.locate(branch, branches, 1);
    }

    // ------------------------
    // -- FRAME POPUP METHODS --
    // ------------------------

    /**
     * @see com.obnedor.ContentPane#windowCloseAllowed
     */
    @Override
    public boolean windowCloseAllowed() {
        // View-only windows never prompt, and an unchanged ranks array closes without asking.
        if (!isViewOnly() && !ranks.equals(old_ranks)) {
            int ans = EclipseOptionPane.showSaveDialog(this);

            switch (ans) {
            case EclipseOptionPane.CANCEL_OPTION:
                return false;
            case EclipseOptionPane.NO_OPTION:
                return true;
            case EclipseOptionPane.YES_OPTION:
                // Closing only proceeds if the write succeeds, so a server error message or
                // session failure keeps the window open with the edits intact.
                return update(product.getID(), "WRITE", branches, ranks);
            }

            return false;
        }

        return true;
    }

    @Override
    public void frameOpened(EclipseFrameEvent ev) {
        getRankData();
        setTableData();
    }

    // ----------------
    // -- DB METHODS --
    // ----------------

    private void getRankData() {
        // Seeds the branch list before the READ call, which may replace it with the list the
        // subroutine returns.
        branches = new EDynArray(Tools.raise(BranchTerritoryList.getBranchList(1, -1, false)));

        ranks = new EDynArray();
        update(product.getID(), "READ", branches, ranks);
        // The snapshot is taken after update has refilled ranks, so it reflects the server's data
        // rather than the empty array.
        old_ranks = new EDynArray(ranks);
    }

    private void setTableData() {
        EDynArray data = new EDynArray();
        EDynArray br_list = branch_field.getSelectedBranches();
        int row_ct = br_list.dcount(1);

        for (int row = 1; row <= row_ct; row++) {
            String branch = br_list.get(1, row).toString();
            int pos = getBranchPos(branch);
            data.set(row, 1, branch);

            // Branches missing from the loaded list still get a row, but with blank rank columns.
            if (pos > 0) {
                for (int j = 1; j <= 5; j++) {
                    data.set(row, j + 1, ranks.get(pos, j));
                }
            }
        }

        table.setData(data);
    }

    private static final String CLASS_NAME = RankMaintenance.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Arguments 2 and 3 are both sent and received: the subroutine's results replace the contents
     * of the passed arrays in place, which is how the branches and ranks fields get updated when
     * they are the ones passed. Argument 4 carries an error message, where empty means success.
     */
    private boolean update(String pn, String mode, EDynArray branches, EDynArray ranks) {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.RANK.MAINT.UPD", 5);
            subr.setArg(0, pn);
            subr.setArg(1, mode);
            subr.setArg(2, branches);
            subr.setArg(3, ranks);
            subr.call();

            // These replacements happen before the error check, so the arrays take the returned
            // values even when an error message comes back.
            branches.setValue(subr.getArg(2));
            ranks.setValue(subr.getArg(3));

            String error_message = subr.getArg(4);
            if (error_message.equals("")) {
                return true;
            }
            else {
                EclipseOptionPane.showErrorMessage("update", this, error_message);
                return false;
            }
        }
        catch (SessionException e) {
            String msg = "Error encountered while calling JAVA.RANK.MAINT.UPD.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        return false;
    }

    // ---------------------
    // -- MENU/BUTTON EVENTS --
    // ---------------------

    /**
     * @see com.obnedor.ContentPane#hasExternalMenus
     *      <p>
     *      This method returns true because RankMaintenance uses an external
     *      menu bar.
     *      </p>
     */
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Find Branch", 'F', 'F', false, false);
        menus[0].addItem("Clear Ranks", 'R', 'R', false, false);
        menus[0].addSeparator();
        menus[0].addExitItem();

        return menus;
    }

    /**
     * This method is invoked when the menu item has been clicked by the user.
     * 
     * @param evt
     *            The menu event
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();

        if (command.equals("Find Branch")) {
            String prompt = "Enter the branch to find";
            Validation val = new BranchValidation(-1, false);
            EDynArray ans = EclipseOptionPane.showInputDialog("actionPerformed(1)", this, prompt, val, "", getTitle(),
                    6, true, false);

            // Cancelling or entering nothing ends the search quietly.
            if (ans == null || ans.equals("")) {
                return;
            }

            String branch = ans.get(1, 1, 1).toString();
            int row_ct = table.getRowCount();

            // Table rows are 0-based; the first row whose branch matches is selected, keeping the
            // current column when one is selected and otherwise using column 0.
            for (int row = 0; row < row_ct; row++) {
                if (table.getIDValueAt(row, 0).equals(branch)) {
                    table.selectCellAt(row, Math.max(0, table.getSelectedColumn()));
                    return;
                }
            }

            EclipseOptionPane.showErrorMessage("actionPerformed(2)", this, branch + " is not displayed.");
        }
        else if (command.equals("Clear Ranks")) {
            String msg = " You are about to clear ranks. Continue ?";
            int result = EclipseOptionPane.showConfirmDialog("", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

            // Only a yes (6) clears, and the clear is sent to the server straight away rather
            // than at close.
            if (result == EclipseOptionPane.YES_OPTION) {
                // The result of the call is not checked; the table is redrawn from whatever ranks
                // holds afterwards.
                update(product.getID(), "CLEAR", branches, ranks);
                setTableData();
            }
        }
        else if (command.equals("Exit")) {
            closeWindow();
        }
    }

    // -------------------------
    // -- INSTANTIATION CODE  --
    // -------------------------

    /**
     * @see com.obnedor.ContentPane#initContent
     */
    @Override
    public void initContent() {
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createTable(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        setTitle("Rank Maintenance - " + product.getDescription());
    }

    private JPanel createTopPanel() {
        // Listening on this field routes each branch selection to inputValueChanged, which
        // refreshes the table.
        branch_field = new BranchInputField("", 15, 1, false, false);
        branch_field.setAsInitialIDField(true);
        branch_field.addInputChangeListener(this);

        InputPanel panel = new InputPanel();
        panel.add("Branch/Territory/All", 'B', branch_field);

        return panel;
    }

    private Container createTable() {
        Validation val = new Validation("", "MCU");

        EclipseTableColumn cols[] = new EclipseTableColumn[6];
        cols[0] = TableColumnFactory.createBranchColumn("Branch", false, 8);
        cols[1] = TableColumnFactory.createInputTableColumn("Rank #1", val, 3, true, false, true, 12);
        cols[2] = TableColumnFactory.createInputTableColumn("Rank #2", val, 3, true, false, true, 12);
        cols[3] = TableColumnFactory.createInputTableColumn("Rank #3", val, 3, true, false, true, 12);
        cols[4] = TableColumnFactory.createInputTableColumn("Rank #4", val, 3, true, false, true, 12);
        cols[5] = TableColumnFactory.createInputTableColumn("Rank #5", val, 3, true, false, true, 12);

        // Registering this pane as the table listener is what sends cell edits into ranks;
        // addViewOnlyComponent lets the view-only setting apply to the table.
        table = new EclipseTable(cols, false, false, false);
        table.addTableInputChangeListener(this);
        addViewOnlyComponent(table);

        return table.getScrollContainer();
    }

    private JPanel createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add(new JLabel(), 10, 1.00);
        bar.add(getViewOnlyLabel(), 10, 0.00);

        return bar;
    }
}
