/*
 * Edits, per branch, a list of status codes held in one shared data set. getData loads every
 * branch entry from JAVA.GET.OOSRQ.DATA into oosrqData, where value 1 of each attribute is the
 * branch and value 3 is its status list. Choosing a branch first stores the table back into the
 * previously chosen entry, then fills the table with the new branch's statuses as display text.
 * getNewRecord reduces each table row to its one-letter code. Table edits and deletions are
 * checked for duplicates and enable Save, and saveImpl sends the whole of oosrqData with a change
 * reason to JAVA.SET.OOSRQ.DATA.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class RemoveOrdersFromOOSRQ extends ControlRecordEditor implements TableInputChangeListener, DeleteabilityVerifier
{

   protected EclipseTable table;
   protected EDynArray oosrqData;
   /**
    * Set by an accepted edit or deletion; saveImpl skips the update while it is false.
    */
   protected boolean changed = false;
   protected BranchInputField branchInput;
   /**
    * Attribute in oosrqData of the branch shown in the table, or -1 when no entry matched. Table
    * rows are written back only while it is set.
    */
   protected int currentIndex = -1;
   /**
    * Set while a table change is being handled, so a change event raised during that handling is
    * ignored.
    */
   protected boolean busy = false;
   private static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);

   /**
    * Builds the screen.
    */
   @Override
   protected JPanel buildUI()
   {
      JPanel editPanel = new JPanel(new BorderLayout());
      // Save stays disabled until an edit or a deletion enables it.
      saveButton.setEnabled(false);
      editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
      // All branches are loaded once here; switching branches only reads and writes this in-memory
      // copy.
      getData();
      return editPanel;
   }

   /**
    * The Selection Panel.
    * 
    */
   protected JPanel buildSelectionPanel()
   {
      JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));

      InputPanel branchPanel = new InputPanel();
      branchInput = new BranchInputField("branchInput", 10, false, false, true);
      branchInput.addInputChangeListener(this);

      branchPanel.add("Branch", branchInput);
      selectionPanel.add(branchPanel, BorderLayout.NORTH);

      // Each choice starts with its one-letter code, which getNewRecord keeps; getDisplayValue
      // maps the codes back to these same strings.
      String statuses = "B - Batch Print,H - No Batch Print,N - No Print,P - Detailed Invoice Preview Report,Q - Invoice Preview Queue";

      Validation validation = new Validation("D:," + statuses, "");
      EclipseTableColumn[] cols = new EclipseTableColumn[1];
      cols[0] = TableColumnFactory.createInputTableColumn("Status", validation, 50, true, false);
      table = new EclipseTable(cols, true); // Create table with InputValidation columns only
      table.addTableInputChangeListener(this);
      table.setHelpID("statusTable");
      table.setDeleteabilityVerifier(this);
      table.setBorder(BorderFactory.createLineBorder(Color.gray));
      // Disabled until a branch is entered in the branch field.
      table.setEnabled(false);
      selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
      selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

      return selectionPanel;
   }

   /**
    * Get the status data.
    * 
    */
   protected void getData()
   {
      try
      {
         // On a SessionException the error is shown and oosrqData keeps its previous value.
         EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.OOSRQ.DATA", 1);
         subr.call();
         oosrqData = new EDynArray(subr.getArg(0));
      }
      catch (SessionException ex)
      {
         EclipseOptionPane.showErrorMessage("getError", this, "Error fetching status data: " + ex.getMessage());
      }
   }

   /**
    * Set the data in the table.
    * 
    * @param recordData
    */
   protected void setTableData(EDynArray recordData)
   {
      EDynArray data = new EDynArray();

      // dcount(1) counts the codes in attribute 1, and each code becomes one row. A code other
      // than B, H, N, P or Q gives an empty row.
      int count = recordData.dcount(1);
      int index = 1;

      if (count > 0)
      {
         for (int i = 1; i <= count; i++)
         {
             String val = recordData.toString(1, i, 1);
             data.set(index++, 1, getDisplayValue(val));
         }
      }
      table.setData(data);
   }

     
    /**
     * Returns an empty string for any other value, including a full display string.
     */
    protected String getDisplayValue(String val)
    {
        String displayValue = "";
        switch (val){
            case "B":
                displayValue = "B - Batch Print";
                break;
            case "H":
                displayValue = "H - No Batch Print";
                break;   
            case "N":    
                displayValue = "N - No Print";
                break;
            case "P":
                 displayValue = "P - Detailed Invoice Preview Report";
                 break;
            case "Q":
                 displayValue = "Q - Invoice Preview Queue";
                 break;

        }
        return displayValue;
    }

   @Override
   public void inputValueChanged(InputChangeEvent evt)
   {
      Object source = evt.getSource();
      if (source == branchInput)
      {
         if (currentIndex != -1)
         {  // Save the current data
            // The shown branch's rows are saved into its entry before switching, so edits to
            // several branches are kept until Save. lowerString(1) lowers the codes so they fit in
            // value 3, and raise(1) below turns them back into attribute 1 for setTableData.
            EDynArray newRecord = getNewRecord();
            oosrqData.set( currentIndex, 3, newRecord.lowerString(1));
         }
         String branch = branchInput.getID();
         EDynArray recordData = new EDynArray();
         currentIndex = -1;
         int count = oosrqData.dcount();
         for (int i=1; i<=count; i++)
         {  // find the index for the branch
            // If no entry matches, recordData stays empty and currentIndex stays -1.
            if (oosrqData.toString(i,1).equals(branch))
            {
               recordData = oosrqData.get(i, 3);
               currentIndex = i;
               break;
            }
         }
         setTableData(recordData.raise(1));
         table.setEnabled(true);
         return;
      }
   }

   @Override
   public void actionPerformed(ActionEvent ev)
   {
      String cmd = ev.getActionCommand();
      if(cmd.equals("View Log"))
      {
         viewLog();
      }
      else if(cmd.equals("Save"))
      {
         // With no matched branch, Save does nothing. Otherwise the table is checked with no
         // event, so a duplicate row is cleared rather than restored, and the current rows are
         // stored before the inherited handler runs.
         if (currentIndex != -1)
         {  // save the current values in the array
            if (checkForDuplicates(null))
            {
               EDynArray newRecord = getNewRecord();
               oosrqData.set( currentIndex, 3, newRecord.lowerString(1));
               super.actionPerformed(ev);
            }
         }
      }
      else
      {
         super.actionPerformed(ev);
      }
   }

   /**
    * This implements the DeleteabilityVerifier interface.
    * 
    */
   @Override
   public boolean verifyDeleteability(int row)
   {
      // An empty row is deleted without asking, because ans keeps its initial value 6. A non-empty
      // row is deleted only when the dialog returns that same value. Each allowed deletion marks
      // the screen changed and enables Save.
      boolean ok = false;
      // Ask if they really want to delete the displayed entry
      int ans = 6;
      String value = table.getDisplayValueAt(row, 0).trim();

      if (row > -1)
      {
         if (!(value.equals("")))
         {
            String message = "Do you want to delete the entry for \"" + value + "\"?";
            ans = EclipseOptionPane.showYesNoCancelDialog("deleteOption", this, message);
         }

         if (ans == 6)
         {
            changed = true;
            saveButton.setEnabled(true);
            ok = true;
         }
      }

      return ok;
   }

   /**
    * This implements the TableInputChangeListener interface.
    * 
    * @param ev
    */
   @Override
   public void inputValueChanged(TableInputChangeEvent ev)
   {
      // Only the outermost change event is handled; busy is cleared at the end so that the next
      // edit is processed.
      if (!busy)
      {
         busy = true;
         if (!(getNewRecord().equals(oosrqData)))
         {
            if (checkForDuplicates(ev))
            {
               saveButton.setEnabled(true);
               changed = true;
            }
         }
         busy = false;
      }
   }

   /**
    * Check for duplicates in the table and report the error if found.
    * 
    * @param ev - TableInputChangeEvent
    * @return - boolean value
    */
   protected boolean checkForDuplicates(TableInputChangeEvent ev)
   {
      // Compares each trimmed display value with every later row, ignoring case and empty values,
      // and stops at the first pair; badrow is the later row of the pair. For example, with the
      // same status in rows 0 and 2, row 2 is selected and reset. The reset uses the event's old
      // ID and its old display string passed through getDisplayValue; with no event both are
      // empty, so the row is cleared.
      boolean ok = true;
      int badrow = -1;
      String displayValue = "";
      int count = table.getRowCount();
      for (int i = 0; (i < count) && ok; i++)
      {
         displayValue = table.getDisplayValueAt(i, 0).trim();

         for (int j = i + 1; j < count; j++)
         {
            String val = table.getDisplayValueAt(j, 0);
            if (displayValue.equalsIgnoreCase(val) && !displayValue.equals(""))
            {
               badrow = j;
               ok = false;
               break;
            }
         }
      }
      ok = (badrow == -1);
      if (!ok)
      {
         String message = "Duplicates are not allowed. \"" + displayValue + "\" is already in the table.";
         EclipseOptionPane.showMessageDialog("dupDialog", this, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
         table.selectCellAt(badrow, 0); // selecting the cell
         String oldId = "";
         String oldValue = "";
         if (ev != null)
         {
            oldValue = ev.getOldDisplayString();
            oldId = ev.getOldID();
         }
          displayValue = getDisplayValue(oldValue);

         table.setDisplayValueAt(displayValue, badrow, 0, false);
         table.setIDValueAt(oldId, badrow, 0, false);
      }
      return ok;
   }

   /**
    * Save the changes.
    * 
    * @return - integer
    */
   @Override
   protected int saveImpl()
   {
      // Returns 3 when there is nothing to save, and the dialog's own answer when the reason is
      // not confirmed. Returns 3 after a successful update and 0 after an error, which is shown
      // and logged.
      if (!changed)
      {
         return 3;
      }
      StringBuffer reason = new StringBuffer();

      int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, reason);

      if (reasonRetVal == EclipseOptionPane.YES_OPTION)
      {
          // the change reason
          String changeReason = reason.toString();
          String errMsg = "";
          try
          {
              // The whole data set for all branches is sent, so the edits to every branch visited
              // are saved in one call.
              EclipseSubroutine subr = new EclipseSubroutine("JAVA.SET.OOSRQ.DATA", 3);
              subr.setArg(0, oosrqData);
              subr.setArg(1, changeReason);
              subr.call();
              errMsg = subr.getArg(2);
              // changed is cleared only after a call that raised no exception and returned no error.
              changed = !errMsg.equals("");
          }
          catch (SessionException ex)
          {
              errMsg = ex.getMessage();
          }
          if (!errMsg.equals(""))
          {
              reasonRetVal = 0;
              String message = "Control file could not be updated: " + errMsg;
              EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
              LOGGER.error(message);
          }
          else
          {
              reasonRetVal = 3;
          }
      }
      return reasonRetVal;
   }

   /**
    * getNewRecord() implementation.
    * 
    * @return EDynArray
    */
   @Override
   public EDynArray getNewRecord()
   {
      // Takes the first character of each non-empty row, so B - Batch Print is stored as B. The
      // codes are packed into consecutive values of attribute 1, and blank rows are dropped.
      EDynArray newRecord = new EDynArray();
      EDynArray data = table.getData();
      int count = data.dcount();
      int index = 1;

      for (int i = 1; i <= count; i++)
      {
         String status = data.toString(i,1,1).trim();
         if (!status.equals(""))
         {
            newRecord.set(1, index++, status.substring(0,1));
         }
      }
      return newRecord;
   }

   /**
    * Run log screen for a branch record.
    */
   @Override
   protected void viewLog()
   {
      // Shows the log only when a branch entry is selected, keyed by the control ID and that
      // branch joined with ~.
      if (currentIndex > -1)
      {
         String branch = oosrqData.toString(currentIndex, 1, 1);
         MaintenanceLog maintLog = new MaintenanceLog("CONTROL.BR", controlID + "~" + branch, cmpRec.get(1).toString());
         EclipseWindowController.showDialog(this, maintLog, true);
      }
      return;
   }
}
