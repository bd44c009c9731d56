/*
 * Edits the set of branches a user may access, together with the user's home branch and two
 * territory values. The caller passes in the current values, which are read back afterwards
 * through getAccessibleBranches, getAuthFlags, getHomeBranch and getHomeTerritory. frameOpened
 * checks the USER.BRANCH.MAINT key, switches to view-only below level 2, and then loadHostData
 * fills the table from the host. Edits in the top fields and in the inner UserBranchTable set
 * changed. Save, or agreeing to save on close, sets UPDATE as the return value. Each table row is
 * split by its flag: rows flagged I, S or T are returned by getAuthFlags, and all other rows by
 * getAccessibleBranches.
 */
package com.obnedor.maintenance.user;

import static java.awt.event.KeyEvent.VK_A;
import static java.awt.event.KeyEvent.VK_C;
import static java.awt.event.KeyEvent.VK_F;
import static java.awt.event.KeyEvent.VK_S;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class UserBranchMaint extends ContentPane implements InputChangeListener
    {

    /* ----- instance fields ----- */
    private String homeBranch;
    /**
     * Value 1,1 is the home territory and value 1,2 the inventory inquiry territory.
     * inputValueChanged writes into this same object, which the caller passed in.
     */
    private EDynArray homeTerritory;
    /**
     * accessBranches and authFlags are only sent to USER.BRS.MAINT.GET.DESCS in loadHostData. The
     * table is filled from what that call returns.
     */
    private EDynArray accessBranches;
    private String userID; // user ID for which we are maintaining user branches
    private EDynArray authFlags;
    private InputField homeBranchInput;
    private InputField territoryInput;
    private InputField inventoryInput;
    private UserBranchTable branchTable;
    /**
     * These are the return values set through setReturnValue, by Save and by windowCloseAllowed.
     */
    public static final String UPDATE = "UPDATE";
    public static final String CANCEL = "CANCEL";

    // pass in the home branch, territory and branches that are authorized to the user
    // the home branch will be added as the first in the list
    UserBranchMaint(String homeBranch, EDynArray homeTerritory, EDynArray accessBranches, String userID, EDynArray authFlags)
        {
        this.homeBranch = homeBranch;
        this.homeTerritory = homeTerritory;
        this.accessBranches = accessBranches;
        this.userID = userID;
        this.authFlags = authFlags;
        }

    private JPanel createTopPanel()
        {
        JPanel topPanel = new InputPanel();
        // ignoreAuth is read here, so initContent assigns it before building this panel.
        homeBranchInput = new BranchInputField("homeBranchInput", 20, false, ignoreAuth);
        // Both territory fields share the same host validation.
        territoryInput = new InputField("territoryInput", new Validation("S:VERF.ALL.TERR","MCU"), -1, true);
        inventoryInput = new InputField("inventoryInput", new Validation("S:VERF.ALL.TERR","MCU"), -1, true);
        homeBranchInput.addInputChangeListener(this);
        territoryInput.addInputChangeListener(this);
        inventoryInput.addInputChangeListener(this);
        addViewOnlyComponent(homeBranchInput);
        addViewOnlyComponent(territoryInput);
        addViewOnlyComponent(inventoryInput);
        topPanel.add("Home Branch", homeBranchInput);
        topPanel.add("Home Territory", territoryInput);
        topPanel.add("Inventory Inquiry Territory", inventoryInput);
        topPanel.setBorder(BorderFactory.createTitledBorder(""));
        return topPanel;
        }

    /**
     * The allowed authorization codes and their display texts come from the host. If the call
     * fails, both lists stay empty: an error is shown, and the table is still built with an empty
     * Authorized choice list.
     */
    private UserBranchTable createBranchTable()
        {
        EDynArray auth_ids = new EDynArray();
        EDynArray auth_disp = new EDynArray();
        EclipseSubroutine subr = new EclipseSubroutine("GET.USER.BR.AUTH.OPTS", 2);

        try
            {
            subr.call();
            auth_ids = new EDynArray(subr.getArg(0));
            auth_disp = new EDynArray(subr.getArg(1));
            }
        catch (SessionException e)
            {
            String msg = "Unable to call host to get valid branch auth types";
            LOGGER.error(msg);
            EclipseOptionPane.showErrorMessage("authval_error", this, msg);
            }
        // Column 0 holds the branch ID, column 1 the read-only description and column 2 the
        // authorization flag. Other methods read these by index through getIDValueAt(row, 0) and
        // getIDValueAt(row, 2).
        EclipseTableColumn[] cols = new EclipseTableColumn[3];

        cols[0] = TableColumnFactory.createBranchColumn("Branch ID", true, 6, false, ignoreAuth, 8, true);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Branch Description", false, 29);
        cols[2] = TableColumnFactory.createInputTableColumn("Authorized", new DataValidation(auth_ids, auth_ids, auth_disp), -1, true, false, 7);
        UserBranchTable table = new UserBranchTable(cols, true);

        addViewOnlyComponent(table);
        table.setHelpID("branchTable");
        return table;
        }

    public void initContent()
        {
        // This must run before createBranchTable and createTopPanel, which both pass ignoreAuth to
        // their branch fields.
        ignoreAuth = Tools.checkBrAuth("UserBranchMaint");
        // make sure the proper security is set up to allow/not allow them to update
        installUserDefinedRequiredAbility();
        setLayout(new BorderLayout());
        // The table is built before the status bar because createStatusBar reads
        // branchTable.getLineInfoComponent.
        branchTable = createBranchTable();
        add(createTopPanel(), BorderLayout.NORTH);

        add(branchTable.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        setTitle("User Accessible Branches");
        }

    /**
     * Sends the passed branches and flags to the host, which returns three parallel lists in args
     * 2 to 4: descriptions, branch IDs and flags. Row i of the table data gets ID, description and
     * flag in columns 1 to 3. For example, three returned IDs give three rows.
     */
    private void loadHostData()
        {
        EDynArray branchDesc = new EDynArray();
        EDynArray branches = new EDynArray();
        EDynArray flags = new EDynArray();
        EDynArray data = new EDynArray();
        EclipseSubroutine sub = new EclipseSubroutine("USER.BRS.MAINT.GET.DESCS", 5);

        sub.setArg(0, accessBranches);
        sub.setArg(1, authFlags);
        try
            {
            sub.call();
            branchDesc.setValue(sub.getArg(2));
            branches.setValue(sub.getArg(3));
            flags.setValue(sub.getArg(4));
            }
        catch(Exception e)
            {
            LOGGER.error("Failed to complete call to subroutine USER.BRS.MAINT.GET.DESCS.", e);
            EclipseOptionPane.showErrorMessage("branchdesc_error", this,
                    "Unable to load the user's accessible branches from the host.");
            closeWindow(false);
            return;
            }
        // If the call failed, the window is closed above, so the table is never cleared.
        int ct = branches.dcount();

        // The loop is 1-based over branches.dcount(). The description and flag lists are indexed
        // by the same position.
        for(int i = 1; i <= ct; i++)
            {
            data.set(i,1,branches.get(i));
            data.set(i,2,branchDesc.get(i));
            data.set(i,3,flags.get(i));
            }
        branchTable.setData(data);
        // The top fields are filled after the table, so a home branch missing from the returned
        // list is not added to the table here.
        homeBranchInput.setValue(homeBranch);
        territoryInput.setValue(homeTerritory.toString(1,1));
        inventoryInput.setValue(homeTerritory.toString(1,2));
        }

    public void frameOpened(EclipseFrameEvent evt)
        {
        // make sure this is a valid user to update a users branch
        if(!Authorization.checkKey("USER.BRANCH.MAINT"))
            {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow(false);
            return;
            }
        // Users below level 2 still get the data loaded, only in view-only mode.
        if(Authorization.getLevel("USER.BRANCH.MAINT") < 2)
            {
            this.setViewOnly(true);
            }
        loadHostData();
        }

    private Component createStatusBar()
        {
        EclipseStatusBar bar = new EclipseStatusBar();
        // The three widths 0.4, 0.3 and 0.3 split the bar completely.
        bar.add(new ELabel("user_lbl","User : " + userID), .4);
        bar.add("", getViewOnlyLabel(), .3);
        bar.add("",branchTable.getLineInfoComponent(),.3);
        return bar;
        }

    /**
     * called to determine if this ContentPane wishes to have external menus
     *
     * @return true if menus provided
     */
    public boolean hasExternalMenus()
        {
        return true;
        }

    /**
     * called to get external menus provided by this class
     *
     * @return array of external menus
     */
    public Component[] getExternalMenus()
        {
        // The item labels are the action commands matched in actionPerformed.
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Save", VK_S, 0, this, true, false);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        menus[1] = new EMenu("Edit", 'E', this, this);
        menus[1].addItem("Find Branch", VK_F, VK_F, this);
        menus[1].addSeparator();
        menus[1].addItem("Clear All Branches", VK_C, 0, this, true, true);
        menus[1].addItem("Add Branches", VK_A, 0, this, true, true);
        return menus;
        }

    public void actionPerformed(ActionEvent evt)
        {
        String command = evt.getActionCommand();

        if(command.equals("Find Branch"))
            findBranch();
        else if(command.equals("Clear All Branches"))
            clearAllBranches();
        else if(command.equals("Exit"))
            closeWindow();
        else if(command.equals("Save"))
            {


            // Save does not close the window. It only records UPDATE and clears changed, so a
            // later close skips the save prompt. If the required-field check fails, nothing
            // changes.
            if(checkRequiredFieldsByRule())
                {
                setReturnValue(UPDATE);
                changed = false;
                }
            }
        else if(command.equals("Add Branches"))
            addBranchTerritory();

        }

    private void clearAllBranches()
        {
        int answer = EclipseOptionPane.showConfirmDialog("clearAllBranches", this,
                "Are you sure you want to clear all branches ?", "Clear Branches", EclipseOptionPane.YES_NO_OPTION);
        if(answer == EclipseOptionPane.YES_OPTION)
            branchTable.clearTable();
        }

    /* adds all branches associated with the territory */
    private void addBranchTerritory()
        {
        // The validation accepts a territory or the literal ALL.
        InputField field = new InputField("addBranchInp", new Validation("S:VERF.ALL.TERR,ALL","MCU"), -1, true);
        field.setPreferredWidth(12);
        EDynArray e = EclipseOptionPane.showInputDialog("EnterTerritory", this, "Enter Territory/All", field);

        // Nothing is added when the dialog returns null or an empty first value. Otherwise the
        // window is marked changed.
        if(e != null && !e.toString(1,1,1).equals(""))
            {
            // ALL loads every branch through BRS.ALL.GET. Any other value loads that territory's
            // branch list.
            if(field.getID().equals("ALL"))
                branchTable.addAllBranches();
            else
                branchTable.addTerritory(field.getID());
            changed = true;
            }
        }

    private void findBranch()
        {
        BranchInputField field = new BranchInputField("findBranchInp", 10, false, true, true);
        EDynArray e = EclipseOptionPane.showInputDialog("Enter Branch", this, "Enter Branch To Find", field, "Find Branch");

        if(e != null && !e.toString(1,1,1).equals(""))
            {
            String branch = field.getID();
            // branchExists returns a 0-based row index, or -1 when the branch is absent.
            int existing_row = branchTable.branchExists(branch, -1);

            if(existing_row < 0)
                EclipseOptionPane.showMessageDialog("Branch", this, "Branch: " + branch + " not found.");
            else
                {
                // Only the branch-ID cell of the first matching row is selected.
                branchTable.selectCellAt(existing_row, 0);
                }
            }
        }
    //end function findBranch

    /**
     * called when a value in an InputField is changed
     *
     * @param evt an InputChangeEvent that holds the details of the change
     */
    public void inputValueChanged(InputChangeEvent evt)
        {
        Object source = evt.getSource();

        if(source.equals(homeBranchInput))
            {
            // if a home branch is changed, add the branch to the table and indicate as such as default
            homeBranch = evt.getNewID();
            // The new home branch is inserted at the top only if no row holds it yet. An existing
            // row stays where it is, and the previous home branch's row is kept.
            branchTable.addBranch(homeBranch, 0);
            }
        else if(source.equals(territoryInput))
            homeTerritory.set(1,1,evt.getNewID());
        else if(source.equals(inventoryInput))
            homeTerritory.set(1,2,evt.getNewID());
        // changed is set for any of the three top fields, including a value that did not change.
        changed = true;
        }

    /**
     * return a formatted string representing the accessible branches
     *
     * @return a formatted string representing the accessible branches
     */
    public String getAccessibleBranches()
        {
        // A row is collected if its branch is non-empty and its flag is not I, S or T. For
        // example, rows (100,""), (200,"I"), ("","") and (050,"") yield 100 and 050. Each branch
        // is inserted at the position Tools.locate returns for it.
        EDynArray auth_brs = new EDynArray();

        for(int i = 0; i < branchTable.getRowCount(); i++)
            {
            String br = branchTable.getIDValueAt(i,0);
            String flag = branchTable.getIDValueAt(i,2);

            if(!br.equals("") && !flag.equals("I") && !flag.equals("S") && !flag.equals("T"))
                {
                int pos = Tools.locate(br, auth_brs, 0, "AR");
                auth_brs.insert(1, pos, br);
                }
            }
        return auth_brs.toString();
        }

    /**
     * return the home branch
     *
     * @return the home branch
     */
    public String getHomeBranch()
        {
        return homeBranchInput.getID();
        }

    /**
     * return the home territory
     *
     * @return the home territory
     */
    public String getHomeTerritory()
        {
        return territoryInput.getID() + "\u00fd" + inventoryInput.getID();
        }

    /**
     * This is the complement of getAccessibleBranches: only rows with a branch and an I, S or T
     * flag. Each one becomes value idex, with the branch in subvalue 1 and the flag in subvalue 2.
     * For example, (200,"I") then (300,"T") give value 1 = 200/I and value 2 = 300/T.
     */
    public String getAuthFlags()
        {
        EDynArray auths = new EDynArray();
        int idex = 1;
        for(int i = 0; i < branchTable.getRowCount(); i++)
            {
            String br = branchTable.getIDValueAt(i,0);
            String flag = branchTable.getIDValueAt(i,2);

            if((flag.equals("I") || flag.equals("S") || flag.equals("T")) && br.length() > 0)
                {
                auths.set(1,idex, 1, br);
                auths.set(1,idex, 2, flag);
                idex++;
                }
            }
        return auths.toString();
        }

    /**
     * An unchanged window always closes. Yes validates, sets UPDATE and closes, but stays open if
     * validation fails. No closes with CANCEL. Any other answer keeps the window open.
     */
    public boolean windowCloseAllowed()
        {
        if(changed)
            {
            int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
            if(op == EclipseOptionPane.YES_OPTION)
                {
                if(!checkRequiredFieldsByRule())
                    return false;
                setReturnValue(UPDATE);
                return true;
                }
            else if(op == EclipseOptionPane.NO_OPTION)
                {
                setReturnValue(CANCEL);
                return true;
                }
            else
                return false;
            }
        return true;
        }

    /**
     * This inner table reads and writes the outer homeBranch, changed and ignoreAuth. The
     * editability verifier also goes through the outer branchTable field.
     */
    class UserBranchTable extends EclipseTable implements TableInputChangeListener
        {
        public UserBranchTable(EclipseTableColumn[] columns, boolean new_del_ok)
            {
            super(columns, new_del_ok);
            addTableInputChangeListener(this);
            setEditabilityVerifier(new EditabilityVerifier()
                {
                public boolean verifyEditability(int row, int col)
                    {
                    // The flag column stays locked until the row has a branch ID.
                    if(col == 2 && branchTable.getIDValueAt(row, 0).equals(""))
                        return false;
                    else
                        return true;
                    }
                });
            setEnterToTabMap();
            }

        /**
         * Does nothing if the branch is already in any row. Otherwise it inserts a row holding
         * only the ID at the given index and fills in its description.
         */
        public void addBranch(String branch, int row)
            {
            int existing_row = branchExists(branch, -1);

            if(existing_row < 0)
                {
                insertRow(row, new EDynArray(branch));
                loadBranchDescription(branch, row);
                }
            }

        public void addTerritory(String territory)
            {
            // Attribute 2 of the territory record holds the branch list. raise(1) reshapes it so
            // addBranchArray can walk it with dcount() and toString(i).
            EDynArray territory_br = Tools.readRecord("TERRITORY", territory, 2);
            territory_br = territory_br.raise(1);

            addBranchArray(territory_br);
            }

        public void addAllBranches()
            {
            EDynArray all_branches = new EDynArray();
            EclipseSubroutine subr = new EclipseSubroutine("BRS.ALL.GET", 4);

            try
                {
                // Arg 2 carries the opposite of ignoreAuth. If the call fails, the stack trace is
                // printed and addBranchArray receives an empty array, so nothing is added.
                subr.setArg(2, !ignoreAuth);
                subr.call();
                all_branches.setValue(subr.getArg(0));
                }
            catch(Exception e)
                {
                e.printStackTrace();
                }
            addBranchArray(all_branches);
            }
        //end addAll

        private EDynArray loadDescriptionArray(EDynArray branches)
            {
            EDynArray descArray = branches.clone();
            if(descArray.dcount() > 0)
                {
                descArray = Tools.convertIDS(descArray.lower(1),"TTERRITORY;X;3;3");
                }
            return descArray;
            }
        // end loadDescr

        private void addBranchArray(EDynArray branches)
            {
            EDynArray new_branches = new EDynArray();
            int branch_ct = branches.dcount();

            for(int i = 1; i <= branch_ct; i++)
                {
                String branch = branches.toString(i);
                int existing_row = branchExists(branch, -1);

                if(existing_row < 0)
                    new_branches.set(-1, branch);
                }
            new_branches = loadDescriptionArray(new_branches);
            // The row count is taken from attribute 1 of the converted array, not from the
            // pre-conversion count.
            branch_ct = new_branches.dcount(1);
            EDynArray newrow = new EDynArray();
            for(int i = 1; i <= branch_ct; i++)
                {
                newrow.set(1,1,new_branches.toString(1,i));
                newrow.set(1,2,new_branches.toString(2,i));

                this.addRow(newrow);
                }
            }
        //end addBranchArray

        public int branchExists(String branch, int ignoreRow)
            {
            EDynArray data = getData();
            int row_ct = data.dcount();
            for(int i = 0; i < row_ct; i++)
                {
                if(i != ignoreRow)
                    {
                    String branch_value = getIDValueAt(i, 0);

                    if(branch_value.equals(branch))
                        return i; // branch found at this row
                    }
                }
            return -1;
            }

        private boolean rowIsHomeBranch(int row)
            {
            return homeBranch.equals(getIDValueAt(row, 0));
            }

        private void showHomeBranchWarning()
            {
            EclipseOptionPane.showErrorMessage("showBranchWarning",UserBranchMaint.this,
            "You can not delete your home branch.\nYou must change your home branch " +
                    "if you would like to delete this row.");
            }

        @Override
        public void deleteRow(int pos)
            {
            // The row holding the current home branch cannot be deleted through this method.
            if(rowIsHomeBranch(pos))
                showHomeBranchWarning();
            else
                {
                super.deleteRow(pos);
                changed = true;
                }
            }

        /**
         * Only edits to the branch-ID column get special handling. Every path except the duplicate
         * case marks the window changed.
         */
        public void inputValueChanged(TableInputChangeEvent evt)
            {
            int col = evt.getColumn();
            final int row = evt.getRow();
            String newID = evt.getNewID();
            final String oldID = evt.getOldID();

            if(col == 0)
                {
                if(newID.length() > 0)
                    {
                    int existing_row = branchExists(newID, row);
                    // On a duplicate, the old ID is restored and the cell reselected. The reselect
                    // is queued on the task manager rather than run inside this change
                    // notification, and the method returns before changed is set.
                    if(existing_row >= 0)
                        {
                        EclipseOptionPane.showErrorMessage("AlreadyExists", UserBranchMaint.this,
                                "Branch " + newID + " already exists at line " + (existing_row + 1));
                        setValueAtAbsolute(oldID, row, col, false);
                        getTaskManager().submitTask(new Runnable()
                            {
                            public void run()
                                {
                                selectCellAt(row, col);
                                }});
                        return;
                        }
                    loadBranchDescription(newID, row);
                    }
                else if(homeBranch.equals(oldID) && branchExists(oldID, row) < 0)
                    {
                    showHomeBranchWarning();
                    setValueAtAbsolute(oldID, row, col);
                    }
                else
                    super.deleteRow(row);
                }
            changed = true;
            }

        private void loadBranchDescription(String branch, int row)
            {
            // The description comes from attribute 3 of the TERRITORY record, then attribute 1,
            // then empty. The first value is written to column 1.
            EDynArray desc = Tools.readRecord("TERRITORY", branch, 3);

            if(desc == null)
                {
                desc = Tools.readRecord("TERRITORY", branch, 1);

                if(desc == null)
                    desc = new EDynArray();
                }
            setValueAtAbsolute(desc.toString(1,1,1), row, 1);
            }
        }

    //helper boolean to track if anything was changed
    private boolean changed = false;

    //helper boolean to track if we need to ignore authorization for branches in this windows (defaulted to true)
    private boolean ignoreAuth = true;

    // Make sure this refers to the name of your class.
    private static final Logger LOGGER = Logger.getLogger(UserBranchMaint.class);

    }
