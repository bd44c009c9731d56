/*
 * Lets the user spread one G/L account's budget for a branch and year across subledgers by
 * percentage, in a table of percentage, subledger ID and description. When the frame opens,
 * loadData fills the table from the GL.BUDGET.DATA subroutine in GET.SUBGL.PERCENT mode. The File
 * menu commands reshape the table; Save writes the IDs and percentages to GL.BUDGET, and Exit,
 * once confirmed and with a 100 total, runs GL.BUDGET.DATA in ROLLDOWN mode. idList mirrors the
 * IDs in the table to reject duplicates, and changed gates saving. initContent must build the
 * table before any other method touches it.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

/**
 * Rolls down G/L budgets to Subledgers for a given year.
 */
public class GLRollDown extends ContentPane implements EditabilityVerifier{
    /**
     * Standard constructor.
     * @param glId Value of the G/L ID.
     * @param glDesc Value of the G/L description.
     */
    public GLRollDown(String glId, String glDesc, String br, String year, boolean isBalenceSheet, String baseBudget)
    {
        this.glId = glId;
        this.glDesc = glDesc;
        this.br = br;
        this.year = year;
        this.isBalenceSheet = isBalenceSheet;
        this.baseBudget = baseBudget;
        // Field 32 of the account's GENLED record is kept as the validation type; getAll only
        // compares it with "S".
        this.validationType = Tools.readRecord("GENLED", glId, 32).toString();

        //Checking that the BEGIN_MONTH is defined in the G.CONTROL.
        if (BEGIN_MONTH < 1) 
        {
            // BEGIN_MONTH is static, so the first instance resolves it and later ones skip this
            // block. When the FY.BEG.MO control value was not found, it falls back to month 1.
            if(BEGIN_MONTH_STR == null)
                BEGIN_MONTH = 1;
            else
                BEGIN_MONTH = BEGIN_MONTH_STR.toInt();
        }
    }

    /**
     * Creates the Table (center part)
     * for entering the information.
     */
    protected void createTable()
    {
        // The percentage column is totaled, which produces the totals row that checkHundredPerc
        // reads through totalModel.
        cols[0] = TableColumnFactory.createNumberColumn(
                "Percentage", 2, 2, true, 8);
        cols[0].setIsTotaled(true);
        //Create a Validation object to ensure valid Subledger ID's are entered.
        subGLValidation = new SubGLValidation(glId, true, true);
        // The SubGLValidation built for this account checks each subledger ID typed into this
        // column.
        cols[1] = TableColumnFactory.createInputTableColumn(
            "Subledger ID", subGLValidation, -1, false, false, true);
        cols[1].setIsTotaled(false);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Description", true, 20);
        cols[2].setIsTotaled(false);
        table = new EclipseTable(cols, true, true, true);
        // totalModel is the separate model holding the totals row, not the row data.
        totalModel = 
              ((EclipseTableModel) table.getModel()).getTotalTableModel();
        table.setVisibleRowCount(12);
        table.setEnterToTabMap();
        // Registering this pane means the table calls inputValueChanged after edits and
        // verifyEditability before them.
        table.addTableInputChangeListener(this);
        table.setEditabilityVerifier(this);
    }

    /**
     * Creates the top panel showing the
     * account, branch and year.
     */
    private JPanel createTopPanel()
    {
        // All three fields are read-only displays of the values passed to the constructor.
        InputField acctField = new InputField("", null, -1, true);
        acctField.setValue(glDesc);
        acctField.setPreferredWidth(20);
        acctField.setEditable(false);

        InputField brField = new InputField("", null, -1, true);
        brField.setValue(br);
        brField.setPreferredWidth(8);
        brField.setEditable(false);

        InputField yearField = new InputField("", null, -1, true);
        yearField.setValue(year);
        yearField.setPreferredWidth(8);
        yearField.setEditable(false);
        // The labels take no extra width, and the fields share it at weights 1, .5 and .3, so the
        // account description grows most.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        gc.weightx = 0;
        p.add(new JLabel("Account"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(acctField, gc);
        gc.gridx++;
        gc.weightx = 0;
        p.add(new JLabel("Branch"), gc);
        gc.gridx++;
        gc.weightx = .5;
        p.add(brField, gc);
        gc.gridx++;
        gc.weightx = 0;
        p.add(new JLabel("Year"), gc);
        gc.gridx++;
        gc.weightx = .3;
        p.add(yearField, gc);

        return p;
    }

    /**
     * Performs all initialization of content.
     * Called once on startup of ContentPane.
     */
    public void initContent()
    {
        // createTable has to run first, because the scroll container and createStatusBar's
        // line-info component both come from the table.
        createTable();
        setLayout(new BorderLayout());
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(createTopPanel(), BorderLayout.NORTH);
        add(createStatusBar(), BorderLayout.SOUTH); 
    }

    private EclipseStatusBar createStatusBar()
    {
        EclipseStatusBar bar = new EclipseStatusBar();
        // The blank middle section, with weight .4, only spaces the account ID apart from the line
        // info.
        bar.add("Account ID : ", new JLabel(glId), .3);
        bar.add("", new JLabel(""), .4);
        bar.add("", table.getLineInfoComponent(), .3);
        return bar;
    }

    public void frameOpened(EclipseFrameEvent e)
    {
        // The table is filled only once the frame opens, after initContent has built it.
        loadData();
    }

    /**
     * Always return true if panel wants to show
     * external menus.
     */
    public boolean hasExternalMenus()
    {
        return true;
    }

    public Component[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        // Each item names this pane as its listener, and actionPerformed dispatches on the item's
        // label.
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
        menus[0].addItem("Get All", KeyEvent.VK_G, 0, this);
        menus[0].addItem("Clear All", KeyEvent.VK_C, 0, this);
        menus[0].addItem("Even Allocation", KeyEvent.VK_A, 0, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        return menus;
    }

    /**
     * This is to prevent the user from
     * using the arrow keys to get to
     * a row such that if the user does
     * not make a selection for the Subledger
     * ID, he cannot either exit or type
     * another value in that cell.
     */
    public boolean verifyEditability(int row, int col)
    {
        boolean ret_val = true;
        if (col!=0)
        {
            // Only the percentage column of a row with a blank percentage can be edited. For
            // example, on an empty row 3, column 1 returns false and column 0 returns true.
            if (table.getIDValueAt(row, 0).length() == 0)
            {
                ret_val = false;
            }
        }
        return ret_val;
    }

    /**
     * Perform subledger ID validation.
     */
    public void inputValueChanged(TableInputChangeEvent e)
    {
        int row = e.getRow();
        int col = e.getColumn();
        String newId = e.getNewID();
        String oldId = e.getOldID();
        // Clearing the percentage of a row that had one deletes the whole row.
        if (col==0)
        {
            changed = true;
            if ("".equals(newId) && !"".equals(oldId))
            {
                // The ID must be read and dropped from idList before deleteRow, since afterwards
                // the row index points at a different row.
                idList.remove(table.getIDValueAt(row,1));
                table.deleteRow(row);
            }
        }
        else if(col==1 && !newId.equals(oldId))
        {
            changed = true;
            //If the old ID is not blank, remove it from the list.
            if(!"".equals(oldId))
            {
                // Freeing the old ID first lets a replaced subledger be chosen again on another
                // row.
                idList.remove(oldId);
            }
            //There can be no duplicates.
            if(idList.containsKey(newId))
            {
                // On a duplicate, the cell is blanked and reselected. The old ID has already left
                // idList, so the row is left without an ID.
                EclipseOptionPane.showErrorMessage("", this, 
                    "This Subledger is already selected");
                table.setValueAtAbsolute("", row, 1, false);
                table.selectCellAt(row, 1);
                return;
            }
            // The map is used as a set, with each ID as both key and value.
            idList.put(newId, newId);
            //Fill in the description.
            String newDesc = e.getNewDisplayString();
            // The description comes from the event's display string for the chosen ID.
            table.setValueAtAbsolute(newDesc, row, 2, false);
            table.setValueAtAbsolute(newId, row, 1, false);
        }
    }

    /**
     * This is a shortcut method for performing
     * the save event. It will save the changes
     * that have been done to the table.
     */
    private void save()
    {
        // Nothing is written unless an edit happened and the total is exactly 100;
        // checkHundredPerc shows its own error. changed is never reset, so later saves write
        // again.
        if(changed && checkHundredPerc())
        {
            try
            {
            int rowCnt = table.getRowCount();

            // A trailing row with a blank percentage is the empty entry row and is not saved.
            if ("".equals(table.getValueAtAbsolute(rowCnt-1, 0)))
            {
                rowCnt--;
            }
            StringBuffer subIds = new StringBuffer();
            StringBuffer subPercs = new StringBuffer();
            for (int i = 0; i < rowCnt; i++)
            {
                if (i != 0)
                {
                    subPercs.append('\u00fd');
                    subIds.append('\u00fd');
                }
                subPercs.append(table.getIDValueAt(i, 0));
                subIds.append(table.getIDValueAt(i, 1));
            }
            //Constructing the Key.
            int curYear = Integer.valueOf(year).intValue();
            // When the fiscal year starts after June, the key uses the previous year. For example,
            // a year of N with BEGIN_MONTH 7 becomes N-1 in the key.
            if (BEGIN_MONTH > 6)
            {
                curYear--;
            }
            String budgetId = glId+"*"+curYear+"*"+br;
            //Inputting values into G/L Budget.
            Tools.writeRecord("GL.BUDGET", budgetId, subIds, 2);
            Tools.writeRecord("GL.BUDGET", budgetId, subPercs, 3);
            }
            catch(Exception ex)
            {
                // Failures are shown in a dialog and logged; the table keeps its contents.
                String msg = "Error encountered while calling GL.BUDGET.DATA." + 
                    " save()";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, 
                    ex);
                LOGGER.error(msg,  ex , addlInfo);
            }
        }
    }

    /**
     * Called on the opening of this dialog.
     * Fills in the table for the subledgers.
     */
    private void loadData()
    {
        // Argument 4 carries the result: attribute 1 holds the IDs, 2 the descriptions and 3 the
        // percentages, with value i belonging to row i-1.
        EclipseSubroutine sub = new EclipseSubroutine("GL.BUDGET.DATA", 7);
        sub.setArg(0, glId);
        sub.setArg(1, br);
        sub.setArg(2, year);
        sub.setArg(3, isBalenceSheet);
        sub.setArg(5, "GET.SUBGL.PERCENT");
        try
        {
            sub.call();
            EDynArray data = new EDynArray(sub.getArg(4));
            int idCnt = data.dcount(1);
            for (int i = 1; i <= idCnt; i++)
            {
                String id = data.toString(1, i);
                // Seeding idList with the loaded IDs lets the duplicate check cover rows that were
                // not typed.
                idList.put(id, id);
                table.setValueAtAbsolute(data.get(3, i), i-1, 0, false);
                table.setValueAtAbsolute(id, i-1, 1, false);
                table.setValueAtAbsolute(data.get(2, i), i-1, 2, false);
            }
        }
        catch(Exception ex)
        {
        String msg = "Error encountered while calling GL.BUDGET.DATA." +
                    " loadData()";
        String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
        LOGGER.error(msg, ex, addlInfo);
        }
    }
        
    /**
     * This method will call the Subroutine that will
     * create individual subledger budgets based on the
     * amount specified in the percentages column.
     */
    private void rollDown()
    {
        // Attribute 1 collects the percentages and attribute 2 the IDs, one value per row in table
        // order, and attribute 3 holds the base budget. The array goes in argument 4 with mode
        // ROLLDOWN.
        EclipseSubroutine sub = new EclipseSubroutine("GL.BUDGET.DATA", 7);
        EDynArray e = new EDynArray();
        int rowCnt = table.getRowCount();
        // The blank entry row is left out, the same as in save.
        if ("".equals(table.getValueAtAbsolute(rowCnt-1, 0)))
        {
            rowCnt--;
        }
        for (int i = 0; i<rowCnt; i++)
        {
            e.set(1, -1, 
                table.getIDValueAt(i, 0));
            e.set(2, -1, 
                table.getIDValueAt(i, 1));
        }
        e.set(3, baseBudget);
        sub.setArg(0, glId);
        sub.setArg(1, br);
        sub.setArg(2, year);
        sub.setArg(3, isBalenceSheet);
        sub.setArg(4, e);
        sub.setArg(5, "ROLLDOWN");

        try
        {
            // A failure is only reported. actionPerformed still closes the window after rollDown
            // returns.
            sub.call();
        }
        catch(Exception ex)
        {
            String msg = "Error encountered while calling GL.BUDGET.DATA." +
                    " rollDown()";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, 
                    ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    /**
     * This method will get all WITHIN the validation
     * range for the particular G/L in question.
     */
    private void getAll()
    {
        // With validation type "S", the user is told that only active subledgers will come back.
        if("S".equals(validationType))
        {
            EclipseOptionPane.showMessageDialog("", this, 
                "Only active Subledgers will be retrieved " + 
                "since validation for this G/L is done with Subroutines.");
        }
        // Only the table is cleared; idList keeps its entries, and the IDs fetched below are put
        // into it again.
        table.clearTable();
        EclipseSubroutine sub = new EclipseSubroutine("GL.BUDGET.DATA", 7);
        sub.setArg(0, glId);
        sub.setArg(1, br);
        sub.setArg(2, year);
        sub.setArg(3, isBalenceSheet);
        sub.setArg(5, "GET.ALL.SUBGL");
        try
        {
            sub.call();
            EDynArray data = new EDynArray(sub.getArg(4));
            int idCnt = data.dcount(1);
            for (int i = 1; i <= idCnt; i++)
            {
                String id = data.toString(1, i);
                // Rows get only an ID and a description. Their percentages stay blank until the
                // user fills them, and until then verifyEditability locks the other columns.
                table.setValueAtAbsolute(id, i-1, 1, false);
                table.setValueAtAbsolute(data.get(2, i), i-1, 2, false);
                idList.put(id, id);
            }
        }
        catch(Exception ex)
        {
            String msg = "Error encountered while calling GL.BUDGET.DATA." +
                " getAll()";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, 
                ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    /**
     * Allocate evenly across subledgers.
     */
    private void evenAlloc()
    {
        int rowCnt = table.getRowCount();
        // if last cell is blank , we lessen the count since it is 
        // definitely the last row.
        if ("".equals(table.getValueAtAbsolute(rowCnt-1, 0))) 
        {
            rowCnt--;
        }
        // An empty table returns here, which also avoids dividing by zero.
        if (rowCnt <= 0)
        {
            return;
        }
        // 10000 is split in whole units, and the last row takes the remainder. For example, with 3
        // rows, each is 3333, the first two rows get 3333, and the last gets 10000-6666=3334, so
        // the sum is exactly 10000.
        int each = 10000/rowCnt;
        int tot = 0;
        for (int i = 0; i < rowCnt; i++) 
        {
            if (i == rowCnt -1)
            {
               table.setValueAtAbsolute("" + (10000 - tot), i, 0); 
            }
            else
            {
                table.setValueAtAbsolute("" + each, i, 0); 
                tot += each;
            }
        }
    }

    /**
     * Used for checking that the percentages total to 100.
     */
    private boolean checkHundredPerc()
    {
        boolean isHundred = true;
        // The first cell of the totals row is formatted with oconvMR at scale 2, and only the
        // exact string "100" passes.
        String total = Tools.oconvMR(totalModel.getValueAt(0, 0), 2);
        if (!"100".equals(total))
        {
            EclipseOptionPane.showErrorMessage(
                    "", this,"Total percentage must be 100.");
            isHundred = false;
        }
        return isHundred;
    }

    /**
     * Manage events with this method.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if ("Save".equals(cmd))
        {
            save();
        }
        else if ("Exit".equals(cmd))
        {
            // Exit asks for confirmation. OK requires a 100 total, or the window stays open; with
            // it, the budget is rolled down and the window closes. Any other answer closes without
            // saving or rolling down.
            int ret = EclipseOptionPane.showConfirmDialog("", this,
                ROLL_DOWN_MSG, "G/L Budget Maintenance");
            if (ret==EclipseOptionPane.OK_OPTION)
            {
                if (!checkHundredPerc())
                {
                    return;
                }
                rollDown();
                closeWindow();
            }
            else
            {
                closeWindow();
                return;
            }
        }
        else if ("Get All".equals(cmd))
        {
            getAll();
        }
        else if ("Clear All".equals(cmd))
        {
            // Clearing idList together with the table keeps the duplicate check in step with the
            // rows.
            table.clearTable();
            idList.clear();
        }
        else if ("Even Allocation".equals(cmd))
        {
            evenAlloc();
        }
    }

    public String getReturnValue()
    {
        // returnVal is never reassigned in this class, so this returns "".
        return returnVal;
    }

    public String getTitle()
    {
        return "GL Roll Down";
    }

    /**
     * Read once when the class loads, from the FY.BEG.MO control value. The constructor turns it
     * into BEGIN_MONTH.
     */
    public static EDynArray BEGIN_MONTH_STR = 
                    Tools.readControlRecord("", "FY.BEG.MO", true);

    /**
     * Shared by every instance and set by the first constructor that finds it below 1.
     */
    private static int BEGIN_MONTH = 0; 
    //The number of the first month in the fiscal year.

    private SubGLValidation subGLValidation;
    private EclipseTable table;
    private TableModel totalModel;
    private EclipseTableColumn[] cols = new EclipseTableColumn[3];
    private String glId;
    private String glDesc;
    private String br;
    private String year;
    private boolean isBalenceSheet;
    private String baseBudget;
    private String validationType;
    private String returnVal = "";

    // Map of IDs to keep track of what were in the table.
    private Map<String,String> idList = new HashMap<String, String>();
    
    //Determined if a change has been made to the table or not.
    private boolean changed;
    /**
     * The text of the confirmation shown on Exit, before rollDown replaces subledger budgets.
     */
    private static final String ROLL_DOWN_MSG = 
            "All current budget figures in the Subledgers specified"+
            " will be replaced "+
            " by values according to the percentages given.";

    private static final String CLASS_NAME = 
        GLRollDown.class.getName();
    private static final Logger LOGGER =
          Logger.getLogger(CLASS_NAME);
}
