/*
 * Edits, per branch, which user IDs are notified of backorders, and saves them as a control
 * record. buildUI builds the branch table and the Clear All, Set All, Copy and Find buttons.
 * setTableData loads the rows through a host subroutine, and that loaded data is kept as
 * oldRecord. Button actions and the user cell editor write into column 1 of the table, set the
 * shared changed flag and enable Save. saveImpl then sends the table data and oldRecord to a
 * second subroutine, together with a reason for the change.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Provides a form to specify, per branch, which users
 * get notified of backorders.
 */
public class NotifyUserOfBackorder extends ControlRecordEditor
{
  /* branch / user ID table */
  protected EclipseTable table;
  
  /* the data as it was loaded, passed along
   * as the old record when saving.
   */
  protected EDynArray oldRecord;
  /**
   * Set by every edit path: Clear All, Set All, Copy and the user cell editor. saveImpl checks it
   * so that it can skip the reason dialog and the subroutine call when nothing was edited.
   */
  protected boolean changed = false;
  
  private static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);

  public NotifyUserOfBackorder()
  {
  }

  /**
   * Build the presentation panel, and return a reference to it.
   * Note that we are not building the command button panel, since that is
   * done by ControlRecordEditor
   *@return  a JPanel with the full presentation
   */
  protected JPanel buildUI()
  {
    JPanel editPanel = new JPanel(new BorderLayout());

    /* nothing to save until a user list is edited */
    saveButton.setEnabled(false);
    
    /* build the table data dynarray */
    editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
    // Must run after buildSelectionPanel, because it writes into the table that method creates.
    setTableData();
    return editPanel;
  }

  /**
   * Build the branch selection panel
   */
  protected JPanel buildSelectionPanel()
  {
    /* do selection panel */
    JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
    
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Branch",false,20);
    // Only this column can be edited. Its UserCellEditor opens a dialog instead of editing the
    // text in place.
    cols[1] = new EclipseTableColumn( "User IDs", new UserCellEditor(),
                               null,null,true, 30 );

    table = new EclipseTable(cols,false);

    table.setHelpID("levelTable");
    table.setBorder(BorderFactory.createLineBorder(Color.gray));
    selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);

    selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

    /* add some buttons to the button panel */
    EButton button = new EButton("clearButton", "Clear All");
    button.setMnemonic('f');
    button.addActionListener(this);
    buttonPanel.add(button);

    /* Set notify all */
    button = new EButton("setButton", "Set All");
    button.setMnemonic('s');
    button.addActionListener(this);
    buttonPanel.add(button);

    /* copy the value forward to some other branch */
    button = new EButton("copyButton", "Copy");
    button.setMnemonic('s');
    button.addActionListener(this);
    buttonPanel.add(button);

    button = new EButton("findButton", "Find");
    button.setMnemonic('s');
    button.addActionListener(this);
    buttonPanel.add(button);

    return selectionPanel;
  }

  /**
   * Fetches the branch user data into a local EDynArray.
   * Then sets that data on the selection table
   */
  protected void setTableData()
  {
    try
    {
    	// Argument 1 carries the control ID in, and argument 0 returns the branch/user data that
    	// fills the table.
    	EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.BO.USER.IDS", 2);
		subr.setArg(1, controlID);
      subr.call();
      EDynArray data = new EDynArray(subr.getArg(0));
      table.setData(data);
      oldRecord = data;
    }
    catch (SessionException ex)
    {
      EclipseOptionPane.showErrorMessage("getError", this,
                  "Error fetching branch ID data: " + ex.getMessage());
    }
  }

  public void actionPerformed(ActionEvent ev)
  {
    String cmd = ev.getActionCommand();
    // The selected row is read once and shared by every branch below; -1 means no row is selected.
    int row = table.getSelectedRow();

    if (cmd.equals("Clear All"))
    {
      int result = EclipseOptionPane.showConfirmDialog("clearAllConfirm",
              this, "This will clear all IDs in all rows in the table\n" + "Continue?", getTitle(),
              EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
      if (result == EclipseOptionPane.OK_OPTION)
      {
        // The clear runs only when some row is selected, even though it empties column 1 of every
        // row.
        if (row > -1)
        {
          String idToSet = "";
          int count = table.getRowCount();
          for (int i=0; i<count; i++)
          {
            table.setIDValueAt(idToSet, i, 1, false);
          }
          changed = true;
          saveButton.setEnabled(true);
        }
      }
    }
    else if (cmd.equals("Set All"))
    {
      int result = EclipseOptionPane.showConfirmDialog("setAllConfirm",
              this, "This will change all rows in the table to the ID values in row "
              + (row+1) + "\n" +
              "Continue?", getTitle(),
              EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
      if (result == EclipseOptionPane.OK_OPTION)
      {
        if (row > -1)
        {
          // The selected row's IDs are copied into column 1 of every row, the selected row
          // included.
          String idToSet = table.getIDValueAt(row, 1);
          int count = table.getRowCount();
          for (int i=0; i<count; i++)
          {
            table.setIDValueAt(idToSet, i, 1, false);
          }
          changed = true;
          saveButton.setEnabled(true);
        }
      }
    }
    else if (cmd.equals("Find"))
    {
      table.doSearch(0);
    }
    else if (cmd.equals("Copy"))
    {
      if (row > -1)
      {
        String fromBrch = table.getDisplayValueAt(row, 0);
        BranchValidation val = new BranchValidation(1, true);
        // The prompt can return several branches as values of field 1, and the loop walks each of
        // them. Empty entries are skipped.
        EDynArray answer = EclipseOptionPane.showInputDialog("newHit", this, 
                "Branch to copy " + fromBrch + " IDs to",
                val, 15);

        for (int i=1; i<=answer.dcount(); i++)
        {
          String toBrch = answer.toString(1,i);
          if (toBrch.length() > 0)
          {
            int index = 0;
            int count = table.getRowCount();
            // Linear search for the row whose displayed branch equals the entered one. If none
            // matches, index ends up equal to count, and that triggers the error message below.
            while (index < count)
            {
              if (table.getDisplayValueAt(index, 0).equals(toBrch)) {
                break;
              }
              index++;
            }
            if (index < count)
            {
              // The source IDs are re-read from the selected row on each pass, so copying to
              // several branches gives each the same value.
              String idToSet = table.getIDValueAt(row, 1);
              table.setIDValueAt(idToSet, index, 1, false);
              changed = true;
              saveButton.setEnabled(true);
            }
            else
            {
              String message = "Unable to find branch " + toBrch +
              " in the table";
              EclipseOptionPane.showMessageDialog("ErrDialog", this, message,
                        getTitle(), EclipseOptionPane.ERROR_MESSAGE);

            }
          }
        }
      }
    }
    else if (cmd.equals("View Log"))  
	{
		viewLog();      
	}
    else
    {
      // Any command not handled here, such as Save, falls through to ControlRecordEditor.
      super.actionPerformed(ev);
    }
  }

  /**
   * Shows the maintenance log for the branch
   * in the current row.
   */
  protected void viewLog()
  {
    int row = table.getSelectedRow();
    if (row > -1)
    {
      String branch = (String)table.getValueAt(row,0);

      // The log key joins the control ID and the branch with "~", for example ID~100 for branch
      // 100.
      MaintenanceLog maintLog = new MaintenanceLog("CONTROL.BR",
                                          controlID + "~" + branch, cmpRec.get(1).toString());
      EclipseWindowController.showDialog(this, maintLog, true);
    }
  }

  /**
   * Saves the table after asking for a reason for change.
   */
  protected int saveImpl()
  {
	// Returns 3 without prompting, the same value a successful save returns.
	if (!changed)  // don't include the comment dialog if nothing changes
      return 3;  
      
    EDynArray newRecord = getNewRecord();

    StringBuffer reason = new StringBuffer();
    // When the dialog is not answered YES, its own return value is passed back unchanged.
    int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(
                                getTitle(), this, false, reason);
    if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
    	
    	String changeReason = reason.toString();
    	// An empty reason is replaced by "**", so the subroutine always receives some text.
    	if (changeReason.equals("")) {
    		changeReason = "**";
    	}
        String errors = "";
		try{
		 	// Argument 0 is the new data, 1 the data as loaded, 2 the reason, and 4 the control
		 	// ID. Argument 3 comes back with error text, or empty on success.
		 	EclipseSubroutine subr = new EclipseSubroutine("JAVA.SET.BO.USER.IDS", 5);
		 	subr.setArg(0, newRecord);
		 	subr.setArg(1, oldRecord);
		 	subr.setArg(2, changeReason);
		 	subr.setArg(4, controlID);
		 	subr.call();
		  
	      errors = subr.getArg(3);
	      reasonRetVal = 3;
	      // The flag is cleared only when the subroutine reports no error text.
	      changed = !errors.equals("");
		}catch (SessionException ex){
		  // On an exception, changed keeps its earlier value, so a later save tries again.
		  errors = ex.getMessage();
		}
      
      if (!errors.equals(""))
      {
        // Any error text, whether from the subroutine or an exception, turns the result into 0 and
        // is shown and logged.
        reasonRetVal = 0;
        String message = "Control file could not be updated: " + errors;
        EclipseOptionPane.showMessageDialog("ErrDialog", null, message,
             getTitle(), EclipseOptionPane.ERROR_MESSAGE);
        LOGGER.error(message);
      }
      
    }
    return reasonRetVal;

  }

  public EDynArray getNewRecord()
  {
	return table.getData(); 
  }

  /**
   * Provides the cell editing for the user ID cells,
   * through a multiple input dialog.
   */
  private class UserCellEditor extends DefaultCellEditor implements Runnable
  {
    private int row;
    private String value;

    /**
     * The text field is only a non-editable placeholder shown while the dialog is open.
     */
    public UserCellEditor()
    {
      super( new JTextField( "Editing..." ) );
      ((JTextField)editorComponent).setEditable( false );
    }

    public Component getTableCellEditorComponent( JTable table, Object value,
                               boolean isSelected, int row, int col )
    {
      // The row is stored so that editUsers and refreshCellEditorValue work on the row being
      // edited.
      this.row = row;
      this.value = (String)value;
      return editorComponent;
    }

    public Object getCellEditorValue()
    {
      refreshCellEditorValue();
      return value;
    }

    protected String editUsers()
    {
      // Works on the row stored by getTableCellEditorComponent, not on the table's selected row.
      int row = this.row;
      String usersValue = "";
      // A negative row skips the dialog and returns "", which run then stores as the cell value.
      if (row >= 0)
      {
        String id = table.getIDValueAt( row, 1 );
        Validation validation = new Validation( "S:VERF.USER.ID,Writer,In Salesperson,Out Salesperson", "MCU" );
        MultipleInputDialog miDialog = new MultipleInputDialog( "multipleInputDialog", "Users to Notify", validation );
        // The stored ID string goes through raise(2) before it reaches the dialog. The dialog's
        // result goes through lower(2) before it is stored, so the two conversions must stay
        // paired.
        miDialog.setData( new EDynArray( id ).raise( 2 ) );
        String result = miDialog.showDialog( NotifyUserOfBackorder.this );
        if( result.equals( "OK" ) )
        {
          usersValue =  miDialog.getData().toString();
          // The table is written directly, and Save is enabled only when the dialog returns "OK".
          table.setIDValueAt( new EDynArray( usersValue ).lower( 2 ), row, 1, false );
          saveButton.setEnabled(true);
          changed = true;
        }
        table.requestFocus();
      }
      return usersValue;
    }

    /**
     * Editing starts from here. A qualifying event opens the dialog at once through run. The cell
     * is reported as selectable in every case.
     */
    public boolean shouldSelectCell( EventObject evt )
    {
      if ( isCellEditable( evt ) )
      {
        run();
      }
      return true;
    }

    public void refreshCellEditorValue()
    {
      // If the table holds null for the row, the last value is kept instead.
      String usersValue = table.getIDValueAt( row, 1 );
      if ( usersValue != null )
      {
        value = usersValue;
      }
    }

    public void run()
    {
      // The dialog result becomes the editor value. fireEditingStopped then lets the table collect
      // it through getCellEditorValue.
      value = editUsers();
      fireEditingStopped();
    }

    /**
     * Only a mouse press, release or click, or an ActionEvent with the command "Detail Notes",
     * opens the editor. Keyboard typing does not.
     */
    public boolean isCellEditable( EventObject evt )
    {
      boolean mouseCellEvent = false;
      if ( evt instanceof MouseEvent )
      {
        final int mouseValue = ( (MouseEvent)evt ).getID();
        mouseCellEvent = ( ( mouseValue == MouseEvent.MOUSE_PRESSED ) || ( mouseValue == MouseEvent.MOUSE_RELEASED )
                    || ( mouseValue == MouseEvent.MOUSE_CLICKED ) );
      }

      final boolean actionCellEvent = ( ( evt instanceof ActionEvent ) && ( ( (ActionEvent)evt ).getActionCommand()
                    .equals( "Detail Notes" ) ) );
      return ( mouseCellEvent || actionCellEvent );
    }
  }
}
