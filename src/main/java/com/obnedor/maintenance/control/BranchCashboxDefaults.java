package com.obnedor.maintenance.control;

import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlBranchMaint;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Maintains the per-branch default values used by the Cashbox program,
 * with separate tabs for Cash, Checks and Credit Cards.
 */
public class BranchCashboxDefaults extends ContentPane
  implements InputChangeListener,
  			 TableInputChangeListener,
                                   ActionListener, ControlParameterEditor
{

    /** Creates a new instance of BranchCashboxDefaults
     * @param id The id of the control record
     * @param disp A description of the control record
     * @param cmp_rec Previously retrieved company record
     */
    public BranchCashboxDefaults(String id, String disp, EDynArray cmp_rec)
    {
        super();
        cmp_id = id;
        display = disp;
        this.cmp_rec = cmp_rec;
    }

    /** No-argument constructor **/
    public BranchCashboxDefaults()
    {
        // Company id, description and record stay null until initValues supplies them.
        this(null, null, null);
    }

    /** Called when the Content pane is initializing
     *  @see ContentPane#initContent
     */
    public void initContent()
    {
        // The row lists are created here rather than with the fields, so initContent must run
        // before any table edit is handled.
        setTitle(display);
        //track modified rows of each table to validate them before a save
        modifiedRows = new ArrayList<String>();
        modifiedRowsCheck = new ArrayList<String>();
        modifiedRowsCredit = new ArrayList<String>();

		final GridBagConstraints gbc = Tools.createConstraints();
		gbc.fill = GridBagConstraints.NONE;
        //credit card panel
		cc_panel = new JPanel(new BorderLayout());
        cc_table = initLower("");
        cc_branch_field = initUpper();
        cc_branch_field.setPreferredWidth(15);
		final InputPanel cc_branchPanel = new InputPanel(gbc);
		cc_branchPanel.add("Branch", 'B', cc_branch_field);
		cc_panel.add(cc_branchPanel, BorderLayout.NORTH);
		cc_panel.add(cc_table.getScrollContainer(), BorderLayout.CENTER);
        cc_panel.add(initButtonPanel(), BorderLayout.SOUTH);

		cash_panel = new JPanel(new BorderLayout());
        cash_table = initLower("Cash");
        cash_branch_field = initUpper();
        cash_branch_field.setPreferredWidth(15);
        final InputPanel cash_branchPanel = new InputPanel(gbc);
        cash_branchPanel.add("Branch", 'B', cash_branch_field);
        cash_panel.add(cash_branchPanel, BorderLayout.NORTH);
		cash_panel.add(cash_table.getScrollContainer(), BorderLayout.CENTER);
        cash_panel.add(initButtonPanel(), BorderLayout.SOUTH);

		checks_panel = new JPanel(new BorderLayout());
        checks_table = initLower("Checks");
        checks_branch_field = initUpper();
        checks_branch_field.setPreferredWidth(15);
        final InputPanel checks_branchPanel = new InputPanel(gbc);
        checks_branchPanel.add("Branch", 'B', checks_branch_field);
        checks_panel.add(checks_branchPanel, BorderLayout.NORTH);
		checks_panel.add(checks_table.getScrollContainer(), BorderLayout.CENTER);
        checks_panel.add(initButtonPanel(), BorderLayout.SOUTH);

		//main display
		tabs = new EclipseTabbedPane();
		tabs.add(cash_panel, "Cash");
		tabs.add(checks_panel, "Checks");
		tabs.add(cc_panel, "Credit Cards");
		setLayout(new GridBagLayout());
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
        add(tabs, gbc);
		//load the table with company values
        allBranches = com.obnedor.BranchTerritoryList.getBranchList(1, -1, false);
        refreshTableData(allBranches.toString(), true); //entire company
    }

    /** Initializes the upper panel
     *  A branch field to filter the table by branch
     */
    private BranchInputField initUpper()
    {
        //Branch field
        final BranchInputField branch_field = new BranchInputField("Branch/Territory", 1, true);
        branch_field.addInputChangeListener(this);
        branch_field.setDisplayString("ALL");

       return branch_field;
    }

    /** Initializes a table to display field options **/
    private EclipseTable initLower( String type )
    {
        //Set the validations for the columns

         //Branch - non editable
         //Deposit Branch - branch column
         //Bank - Validation - BankBranchValidation
         //Comment - no validation
         // added below only for 'cash' table
         //GL Account - Validation G/L Master S:VERF.GL,ARM~,TGENLED;X;3;3
         //Cashbox Amount - Number
         //Restrict Cash in Worksheet - checkbox
         //Combine Cash Deposit? Validation 0 - None, 3 - Checks, 1 - Credit cards, All - All

         new_bank_validation = new BankBranchValidation();
         new_bank_validation.setBranch("");

         //set validation for Cash G/L
         if (gl_val == null)
         {
             gl_val = new Validation("S:VERF.GL,ARM~","TGENLED;X;3;3");
         }

         //combine cash - Combine Cash Deposit?
         EDynArray dispValues = new EDynArray("None\u00fdChecks\u00fdCredit Cards\u00fdAll");
         // The ids are matched by position to the display values: 0 is None, 3 is Checks, 1 is
         // Credit Cards and All is All.
         EDynArray idValues = new EDynArray("0\u00fd3\u00fd1\u00fdAll");
         DataValidation combineValidation = new DataValidation(idValues, dispValues);

         /*
          * DEFINE Table
          */
        EclipseTableColumn[] columns;

        //Set number of columns to be displayed depending on table Tab of Cashbox
        //Create columns in the table
		if (type.equals("Cash"))
        {
            	// Only the Cash table has the four extra columns 4 to 7. Checks and Credit Cards
            	// have columns 0 to 3 only, which is why the tracking and validation code reads at
            	// most column 3 for those tables.
            	columns = new EclipseTableColumn[8];
                //Over/Short G/L Account - input column - over/short acct
                columns[4] = TableColumnFactory.createInputTableColumn("Over/Short G/L Account", gl_val, -1, true, false, true, 12);
                //Cash Drawer Funds - number column - cashbox amount
                columns[5] = TableColumnFactory.createNumberColumn("Cash Drawer Funds", 2, 2, true, 5);
                //Restrict in Worksheet? - checkbox column - amount restrict
                columns[6] = TableColumnFactory.createCheckBoxColumn("Restrict in Worksheet?", true, 2);
                //Combine Cash Deposit? - input column - deposit type
                columns[7] = TableColumnFactory.createInputTableColumn("Combine Cash Deposit?", combineValidation, -1, true, false, true, 8);
        }
        else
        {
            columns = new EclipseTableColumn[4];
        }
        //Branch - non editable - Branch
        columns[0] =  TableColumnFactory.createBranchColumn("Branch", false, 4, true, true, 3);
        //Deposit branch - branch column - Deposit branch
        columns[1] =  TableColumnFactory.createBranchColumn("Deposit Branch", true, 4, false, true, 3, true);
        //Bank - Input for checks - dropdown - Bank code
        if (type.equals("Checks"))
        {
            //If in Checks Tab, Bank should be drop down
            columns[2] =  TableColumnFactory.createInputTableColumn("Bank", new_bank_validation, -1, true, true, true, 15, 15, -1, -1, "Banks", "DEPOSIT.BANKS");
        }
        else
        {
          columns[2] =  TableColumnFactory.createInputTableColumn("Bank", new_bank_validation, -1, true, false, true, 15);
        }
        //Comment - input column - comment
        columns[3] =  TableColumnFactory.createInputTableColumn("Comment", null, -1, true, false, true, 20);

        // Every table reports edits back to this pane, which updates hasChanged and the
        // modified-row lists.
        final EclipseTable table = new EclipseTable(columns, false, true);
        table.addTableInputChangeListener(this);
        table.setHelpID(type.toLowerCase()+"Table");

        return (table);
    }

    //
    //implement TableInputChangeListener
    //tracks the branch of the changed row in the list of the selected tab;
    //a tracked row whose editable columns are all empty is no longer tracked
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        // Any edit marks the pane as changed. Save, close and branch-filter changes all check this
        // flag.
        hasChanged = true;
       //verify the current tab selected on the UI
        if(tabs.getSelectedIndex() == 0)
        {
            //save branch on modified rows to track data changes
            String branchId = cash_table.getDisplayValueAt(evt.getRow(), 0).toString();
            int rowIndex = evt.getRow();
            if (modifiedRows.contains(branchId))
            {
                // Cash rows count columns 1 to 7 as editable. The other tabs only have columns 1
                // to 3.
                if (cash_table.getDisplayValueAt(rowIndex,1).toString().isEmpty() &&
                    cash_table.getDisplayValueAt(rowIndex,2).toString().isEmpty() &&
                    cash_table.getDisplayValueAt(rowIndex,3).toString().isEmpty() &&
                    cash_table.getDisplayValueAt(rowIndex,4).toString().isEmpty() &&
                    cash_table.getDisplayValueAt(rowIndex,5).toString().isEmpty() &&
                    cash_table.getDisplayValueAt(rowIndex,6).toString().isEmpty() &&
                    cash_table.getDisplayValueAt(rowIndex,7).toString().isEmpty() )
                        modifiedRows.remove(branchId);
            }else
            {
                modifiedRows.add(cash_table.getDisplayValueAt(evt.getRow(), 0).toString());
            }
        }else if(tabs.getSelectedIndex() == 1)
        {
            //save branch on modified rows to track data changes
            String branchId = checks_table.getDisplayValueAt(evt.getRow(), 0).toString();
            int rowIndex = evt.getRow();
            if (modifiedRowsCheck.contains(branchId))
            {
                if (checks_table.getDisplayValueAt(rowIndex,1).toString().isEmpty() &&
                    checks_table.getDisplayValueAt(rowIndex,2).toString().isEmpty() &&
                    checks_table.getDisplayValueAt(rowIndex,3).toString().isEmpty() )
                        modifiedRowsCheck.remove(branchId);
            }else
            {
                modifiedRowsCheck.add(checks_table.getDisplayValueAt(evt.getRow(), 0).toString());
            }
        }
        else if(tabs.getSelectedIndex() == 2)
        {
            //save branch on modified rows to track data changes
            String branchId = cc_table.getDisplayValueAt(evt.getRow(), 0).toString();
            int rowIndex = evt.getRow();
            if (modifiedRowsCredit.contains(branchId))
            {
                if (cc_table.getDisplayValueAt(rowIndex,1).toString().isEmpty() &&
                    cc_table.getDisplayValueAt(rowIndex,2).toString().isEmpty() &&
                    cc_table.getDisplayValueAt(rowIndex,3).toString().isEmpty() )
                        modifiedRowsCredit.remove(branchId);
            }else
            {
                modifiedRowsCredit.add(cc_table.getDisplayValueAt(evt.getRow(), 0).toString());
            }
        }



    }

    private RowPanel initButtonPanel()
    {
        final RowPanel buttonPanel = new RowPanel();
        clearAllButton = new EButton("clearAll", "Clear All");
        clearAllButton.addActionListener(this);
        clearAllButton.setMnemonic(KeyEvent.VK_C);
        setAllButton = new EButton("setAll", "Set All");
        setAllButton.addActionListener(this);
        setAllButton.setMnemonic(KeyEvent.VK_S);
        logButton = new EButton("log", "Log");
        logButton.addActionListener(this);
        logButton.setMnemonic(KeyEvent.VK_L);
        saveButton = new EButton("save", "Save");
        saveButton.addActionListener(this);
        saveButton.setMnemonic(KeyEvent.VK_A);
        closeButton = new EButton("close", "Close");
        closeButton.addActionListener(this);
        closeButton.setMnemonic(KeyEvent.VK_E);
        cancelButton = new EButton("cancel", "Cancel");
        cancelButton.addActionListener(this);
        cancelButton.setMnemonic(KeyEvent.VK_Q);

        buttonPanel.add(clearAllButton);
        buttonPanel.add(setAllButton);
        buttonPanel.add(logButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(closeButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }

    /** Retrieve the data from the host to populate the fields table
     *  based on a branch id
     */
    private void refreshTableData(String branchID, boolean refreshAll)
    {
      if(refreshAll)
      {
          cash_branch_field.setValue("ALL");
          cc_branch_field.setValue("ALL");
          checks_branch_field.setValue("ALL");

          // Reloads all three tabs in one host call for every company branch. The branch filters
          // were reset to ALL just above so they match what is shown.
          EDynArray tabsData = getBranchesData(allBranches.toString());
          if (tabsData == null)
          {
              return;
          }
          //credit card tab data
          EDynArray CCBranchDefaults = tabsData.get(1).raise(1); //create columns from array

          //Cash tab data
          EDynArray CashBranchDefaults = tabsData.get(2).raise(1); //create columns from array

          //Checks tab data
          EDynArray ChecksBranchDefaults = tabsData.get(3).raise(1); //create columns from array

          cc_table.setData(CCBranchDefaults);
          cash_table.setData(CashBranchDefaults);
          checks_table.setData(ChecksBranchDefaults);
      }
      else
      {
          selectTabObjects();
          //map the current tab to its position in the host data
          int selectedTab = tabs.getSelectedIndex();
          // Tab order on screen is Cash, Checks, Credit Cards, but the host reply stores Credit
          // Cards in field 1, Cash in field 2 and Checks in field 3. For example, the Checks tab
          // (index 1) reads field 3. Keep this mapping in step with the refreshAll branch above
          // and with the save argument order.
          if(selectedTab == 0)
          {
              selectedTab = 2;
          }else if(selectedTab == 1)
          {
              selectedTab = 3;
          }else
          {
              selectedTab = 1;
          }

                    //get branches depending of what branch is selected or select all company branches
        EDynArray tabsData = getBranchesData(branchID);
          if (tabsData == null)
          {
              return;
          }
          //Depending on Tab selected(credit card or Cash or Checks), put data on table
          EDynArray branchesData = tabsData.get(selectedTab).raise(1); //create columns from array

          // Only the selected tab's table is reloaded here. selectTabObjects has already pointed
          // branch_table at it, so the other two tabs keep their current rows.
          branch_table.setData(branchesData);
            //warn when no branch rows were returned
            if (branchesData.dcount() <=0)
            {
                EclipseOptionPane.showMessageDialog("filteredBranch",
                                                          this,
                                                                //message
                                                          "Branch "+branchID+" was marked as 'Combine deposits' in the Cash Tab and will use the Cash table data.\n"+
                                                          "If you don't want this change 'Combine deposits' to 'No' for Branch "+branchID+" in the Cash Tab",
                                                                //title
                                                          "No check branches found",
                                                          EclipseOptionPane.INFORMATION_MESSAGE);
            }
      }

    }

    /** Retrieve the data from the host to fill in branch information tables
     *@param branchID branch codes. Sent to host subroutine.
     *@return Returns a dynamic array of the data to be used to get 3 tables information records
     */
    private EDynArray getBranchesData(String branchID)
    {
        // Stays null when the host call throws, after the error dialog and log entry. Callers
        // skip the reload when the result is null.
        EDynArray tabsData = null;
        // Argument 0 is the company id and argument 1 the branch list or code sent in. Argument 2
        // returns the three tab blocks read by refreshTableData.
        EclipseSubroutine sub = new EclipseSubroutine("CTRL.GET.CASHBOX.DFLTS", 3);
        sub.setArg(0, cmp_id);//company id
        sub.setArg(1, branchID);//branch code

        try
        {
            sub.call();
            tabsData = new EDynArray(sub.getArg(2));
        }
        catch (final SessionException se)
        {
            final String addlInfo = ErrorLogDialog.showDialog(this,
                                                          "Could not communicate with host to retrieve the branches",
                                                          ControlBranchMaint.class.getName(),
                                                          se);
            LOGGER.error(this, se, addlInfo);
        }

        return tabsData;
    }

    /** Initializes the values
     * @param id The id of the control record
     * @param disp A description of the control record
     * @param cmp_rec Previously retrieved company record
     * @param viewOnly If true, ReadOnly access
     */
    public void initValues(String id, String disp, EDynArray cmp_rec, boolean viewOnly)
    {
        cmp_id = id;
        display = disp;
        this.cmp_rec = cmp_rec;
        // Only the company id is sent to the host. The returned arguments are not read here.
        final EclipseSubroutine ctrlMaintGetData = new EclipseSubroutine("CONTROL.MAINT.GET.DATA", 5);
        ctrlMaintGetData.setArg(0, id);
        try
        {
            ctrlMaintGetData.call();
        }
        catch (final SessionException se)
        {
            final String msg = "Could not communicate to the host to get control data.";
            final String addlInfo = ErrorLogDialog.showDialog(this,msg,CutTicketPrintOptions.class.getName(),se);
            LOGGER.error(this, se, addlInfo);
        }
    }

    /** Process Save/Close requests
     *
     *@param evt ActionEvent instance
     */
    public void actionPerformed(ActionEvent evt)
    {
        final String cmd = evt.getActionCommand();

        // branch_field and branch_table must point at the visible tab before Set All, Clear All or
        // Log act on them.
        selectTabObjects();

        if(cmd.equals("Save"))
        {
           // With nothing changed, Save just closes the window without calling the host.
           if (!hasChanged)
           {
               cancel();
           }
           else
           {
               //validate required fields before saving
               String errorMessage = validateRequiredFields();
               // validateRequiredFields returns an empty string when every tracked row is
               // complete. Otherwise it returns the first message found and has already moved to
               // the offending tab and cell.
               if(!(errorMessage.equals("")))//if error
               {
                   //show error
                   EclipseOptionPane.showErrorMessage("Message error for fields validation", this, errorMessage);
               }
               else
               {
                   //allow reason for change
                    final StringBuffer reason = new StringBuffer();
                    int promptValue = EclipseOptionPane.showReasonForChangeDialog("ReasonForChange",
                                                                                       this,
                                                                                       false,
                                                                                       "",
                                                                                       reason,
                                                                                       2);
                    // The data is saved only when the dialog returns 3. Any other answer keeps the
                    // edits and the changed flag.
                    if (promptValue == EclipseOptionPane.OK_OPTION)
                    {
                        saveData(reason.toString());
                    }

               }
           }

        }
        else if(cmd.equals("Close"))
        {
            setReturnValue(CANCEL_OPTION);
            closeWindow();
        }
        else if(cmd.equals("Set All"))
        {
            setAll();
        }
        else if(cmd.equals("Clear All"))
        {
            clearAll();
        }
        else if(cmd.equals("Log"))
        {
            showLog();
        }
        else if(cmd.equals("Cancel"))
        {
            cancel();
        }
    }

    /** Cancel changes and close the window
     */
    private void cancel()
    {
        closeWindow(false);
    }

    /** Copy a value from a selected field to all other fields
     * within the panel.
     * One cell must be selected before this can be done.
     *
     * Copies the cell located on the current row and column to all rows on this column.
     */
    private void setAll()
    {
        //get selected element
        final int col = branch_table.getSelectedColumn();

        // The selected column decides the target. The branch column is never overwritten.
        if (col == BRANCH_COL) //RULE: branch column can't be updated
        {
            return;
        }

        final int row_ct = branch_table.getRowCount();
        if (branch_table.getSelectedRow() < 0)
        {
            return;
        }
        final Object value = branch_table.getValueAt(branch_table.getSelectedRow(), col);//get value of selected cell
        // An empty source cell is never copied, so Set All cannot be used to blank a column. Clear
        // All does that.
        if (value.toString().trim().equals("")) //if it's empty, don't copy anything
        {
            return;
        }

        //for all rows on the column
        for (int row = 0; row < row_ct; row++)
        {
            // Every row of the visible table gets the value, including rows filtered out of view
            // by the branch field, if any.
            branch_table.setValueAtAbsolute(value, row, col, true);
        }
    }

    /** Delete all information from a column
     * One cell must be selected in the column that is to be cleared.
     */
    private void clearAll()
    {
        final int col = branch_table.getSelectedColumn();//get selected element

        if (col == BRANCH_COL) //RULE: branch column can't be updated
        {
            return;
        }
        final int row_ct = branch_table.getRowCount();

        //for all rows on the column clean all
        for (int row = 0; row < row_ct; row++)
        {
            // Blanking every cell fires edit events. A row whose editable cells all end up empty
            // drops out of its tab's modified list.
            branch_table.setValueAtAbsolute("", row, col, true);
        }

    }

    /** Retrieves the history of changes to this record. */
    private void showLog()
    {
				// The log key is the company id and the branch id of the visible tab joined by
				// "~". cmp_rec field 1 supplies the company description, so cmp_rec must be set
				// before Log is used.
				final MaintenanceLog maintLog = new MaintenanceLog("CONTROL.BR",
                                                                                        cmp_id+"~"+branch_field.getID(),//company ID
                                                                                                cmp_rec.get(1).toString());//company description
        EclipseWindowController.showDialog(this, maintLog, true);
    }

    /**
     * Points branch_field and branch_table at the objects of the selected tab
     */
    private void selectTabObjects()
    {
        // Any other index leaves the previous tab's objects in place.
        switch (tabs.getSelectedIndex())
			{
				//Cash tab
				case 0:
                    branch_field = cash_branch_field;
                    branch_table = cash_table;
					break;
                //Checks tab
				case 1:
                    branch_field = checks_branch_field;
                    branch_table = checks_table;
					break;
                //Credit Cards tab
				case 2:
                    branch_field = cc_branch_field;
                    branch_table = cc_table;
					break;
				default:
					break;
			}

    }

    /** Test if window close allowed. */
    public boolean windowCloseAllowed()
    {
        // Closing is blocked while tracked rows are incomplete. Otherwise the user is asked
        // whether to save.
        if (hasChanged)
        {
            //validate required fields before closing
            String errorMessage = validateRequiredFields();
            if(!(errorMessage.equals("")))//if error
            {
                //show error
                EclipseOptionPane.showErrorMessage("Message error for fields validation", this, errorMessage);
                return false;
            }
            else
            {
                selectTabObjects();
                int response = saveDataValidations();
                // 3 means saved and closes with OK. 1 means the user declined to save and closes
                // with the current return value. Anything else keeps the window open.
                if (response == 3)
                {
                    setReturnValue(OK_OPTION);
                    return true;
                }
                else if (response == 1)
                {
                    return true;
                }
                else
                {
                    setReturnValue(CANCEL_OPTION);
                    return false;
                }
            }
        }
        else
        {
            return true;
        }

    }

    //validate required fields on cash, checks or credit card tabs
    private String validateRequiredFields() {

        //CASH TAB
        //for every row in cash table
        for(int i = 0; i < cash_table.getRowCount(); i++)
        {
            String branchId = cash_table.getValueAt(i, BRANCH_COL).toString();
            //If the current row is one that was modified validate the row
            if (modifiedRows.contains(branchId))
            {
                cash_table.setCellSelectionEnabled(true);

                //if column 1 is empty
                if (cash_table.getDisplayValueAt(i,1).toString().equals(""))
                {
                   //Change tab selection
                   tabs.setSelectedIndex(0);
                   //highlight the corresponding cell
                   cash_table.changeSelection(i,1,false,false);
                   //focus
                   cash_table.requestFocus();
                   return ("Deposit Branch value required for Branch : "+branchId+" in Cash.");
                }//if column 2 is empty
                else if (cash_table.getDisplayValueAt(i,2).toString().equals(""))
                {
                   //Change tab selection
                   tabs.setSelectedIndex(0);
                   //specific cell for alert
                   cash_table.changeSelection(i,2,false,false);
                   //focus
                   cash_table.requestFocus();
                   return ("Bank value required for Branch : "+branchId+" in Cash.");
                }//if column 4 is empty
                else if (cash_table.getDisplayValueAt(i,4).toString().equals(""))
                {
                   //Change tab selection
                   tabs.setSelectedIndex(0);
                   //specific cell for alert
                   cash_table.changeSelection(i,4,false,false);
                   //focus
                   cash_table.requestFocus();
                   return ("Over/Short G/L Account value required for Branch : "+branchId+" in Cash.");
                }
           //if column 7 is empty
                else if (cash_table.getDisplayValueAt(i,7).toString().equals(""))
                {
                   //Change tab selection
                   tabs.setSelectedIndex(0);
                   //specific cell for alert
                   cash_table.changeSelection(i,7,false,false);
                   //focus
                   cash_table.requestFocus();
                   return ("Combine Cash Deposit? value required for Branch : "+branchId+" in Cash.");
                }

            }

        }

        //CHECK TAB
        for(int i = 0; i < checks_table.getRowCount(); i++)
        {
            String branchId = checks_table.getValueAt(i, BRANCH_COL).toString();
            checks_table.setCellSelectionEnabled(true);
            // For Checks and Credit Cards, only Deposit Branch and Bank are required.
            if (modifiedRowsCheck.contains(branchId))
            {
                //if column 1 is empty
                if (checks_table.getDisplayValueAt(i,1).toString().equals(""))
                {
                   //Change tab selection
                   tabs.setSelectedIndex(1);
                   //specific cell for alert
                   checks_table.changeSelection(i,1,false,false);
                   //focus
                   checks_table.requestFocus();
                   return ("Deposit Branch value required for Branch: "+branchId+" in Checks.");
                }//if column 2 is empty
                else if (checks_table.getDisplayValueAt(i,2).toString().equals(""))
                {
                   //Change tab selection
                   tabs.setSelectedIndex(1);
                   //specific cell for alert
                   checks_table.changeSelection(i,2,false,false);
                   //focus
                   checks_table.requestFocus();
                   return ("Bank value required for Branch: "+branchId+" in Checks.");
                }
            }
        }

        //CREDIT CARD TAB
        for(int i = 0; i < cc_table.getRowCount(); i++)
        {
            String branchId = cc_table.getValueAt(i, BRANCH_COL).toString();
            cc_table.setCellSelectionEnabled(true);
            if (modifiedRowsCredit.contains(branchId))
            {
            	//if column 1 is empty
                if (cc_table.getDisplayValueAt(i,1).toString().equals(""))
                {
                   //Change tab selection
                   tabs.setSelectedIndex(2);
                   //specific cell for alert
                   cc_table.changeSelection(i,1,false,false);
                   //focus
                   cc_table.requestFocus();
                   return ("Deposit Branch value required for Branch: "+branchId+" in Credit Card.");
                }//if column 2 is empty
                else if (cc_table.getDisplayValueAt(i,2).toString().equals(""))
                {
                   //Change tab selection
                   tabs.setSelectedIndex(2);
                   //specific cell for alert
                   cc_table.changeSelection(i,2,false,false);
                   //focus
                   cc_table.requestFocus();
                   return ("Bank value required for Branch: "+branchId+" in Credit Card.");


                }
            }
        }
        return "";
    }



    /** Prompts user to save changes if any are found
     *  @return 0 if cancelled or not saved, 3 if saved, 1 otherwise
     */
    private int saveDataValidations()
    {
        if (hasChanged)
        {
            final StringBuffer reason = new StringBuffer();
                int ans = EclipseOptionPane.showReasonForChangeDialog("Changes has been Made",
                                                                                      this,
                                                                                      false,
                                                                                      reason);
                // The dialog answer 0 cancels, 6 saves and any other value continues without
                // saving. These are mapped to 0, 3 and 1 for callers.
                if (ans == EclipseOptionPane.CANCEL_OPTION)
                {
                    return 0;
                }
                else if (ans == EclipseOptionPane.YES_OPTION)
                {
                    saveData(reason.toString());
                    return hasChanged ? 0 : 3;
                }
                else
                {
                    return 1;
                }
         }
        else//no changes
        {
            return 1;
        }

    }

    /** Saves the entered data
      @param reason from user
     */
    private void saveData(final String reason)
    {
        // Nothing is sent when no edit has been made since the last save.
        if (!hasChanged)
        {
            return;
        }

        final EclipseSubroutine ctrlMaintSaveData = new EclipseSubroutine("CTRL.SAVE.CASHBOX.DFLTS", 4);
        //pass 3 tables information with arrays
        ctrlMaintSaveData.setArg(0, cc_table.getData());

        ctrlMaintSaveData.setArg(1, cash_table.getData());
        ctrlMaintSaveData.setArg(2, checks_table.getData());
        ctrlMaintSaveData.setArg(3, reason);//reason for change
        try
        {
            ctrlMaintSaveData.call();
        }
        catch (final SessionException se)
        {
            final String msg = "Could not communicate to the host to get control data.";
            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CutTicketPrintOptions.class.getName(), se);
            LOGGER.error(this, se, addlInfo);
            return;
        }
        // After a successful save all tabs are reloaded for the whole company and the branch
        // filters reset to ALL. Host failures return before this, so the edited rows stay on
        // screen.
        refreshTableData("",true);
        hasChanged = false;
    }

    //
    //implement InputChangeListener
    //
    public void inputValueChanged(InputChangeEvent evt)
    {
        // Only the branch filter fields trigger a reload. They are matched by exact class, so
        // subclasses are ignored.
        if (evt.getSource().getClass().equals(BranchInputField.class))
        {
            final BranchInputField branch_field = (BranchInputField)evt.getSource();

            // The Cash G/L validation string is rebuilt with the newly chosen branch id appended.
            gl_val.setValidationString("S:VERF.GL,ARM~" + evt.getNewID()); //set validation for Cash G/L

            if (hasChanged)
            {
                int ans = saveDataValidations();//Verify if we need to save the data
                // On cancel the filter is put back to its old id and text, so the shown rows still
                // match the field.
                if (ans == 0)//if cancel
                {
                    branch_field.setID(evt.getOldID());
                    branch_field.setDisplayString(evt.getOldDisplayString());
                }
                else//if saved or no option selected by user
                {
                    //refresh branches list in tabs
                    refreshTableData(branch_field.getID(),false);
                }
            }
            else //no changes
            {
                //refresh branches list in tabs
                refreshTableData(branch_field.getID(),false);
            }

        }

    }

    public void frameOpened(EclipseFrameEvent evt)
    {
        /*setting the default return value so if the windows closed
         * without clicking close button
         */
        setReturnValue(CANCEL_OPTION);
    }

    private boolean hasChanged = false;

    //fields for put data and user interaction
    private BranchInputField cc_branch_field, checks_branch_field, cash_branch_field,branch_field;
    private EclipseTable branch_table, cc_table, cash_table, checks_table;

    private EButton clearAllButton, setAllButton, logButton, saveButton, closeButton, cancelButton;
    private BankBranchValidation new_bank_validation;
    private Validation gl_val;
    private EclipseTabbedPane tabs;

    private EDynArray allBranches; //DA with all branches

    //keep track of changes made for each table row
	private ArrayList<String> modifiedRows, modifiedRowsCheck, modifiedRowsCredit;

    private String cmp_id;
    private String display;
    private EDynArray cmp_rec;

	private JPanel cc_panel;
	private JPanel cash_panel;
	private JPanel checks_panel;

    private static final com.intuit.dms.framework.logging.Logger LOGGER =
															       com.intuit.dms.framework.logging.Logger.getLogger(CutTicketPrintOptions.class.getName());

    /** Return value to indicate OK option was clicked. */
    public static final String OK_OPTION = "OK";
    /** Return value to indicate Cancel option was clicked. */
    public static final String CANCEL_OPTION = "Cancel";
    //table field for branch column
    public static final int BRANCH_COL = 0;


}
