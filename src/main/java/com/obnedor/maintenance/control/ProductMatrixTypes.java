/*
 * Maintains a list of product matrix type codes kept as the values of attribute 1 in the control
 * record, shown one per row in a single-column table. buildUI disables the save button and builds
 * the table and a Remove button, then setTableData loads the codes and keeps the record as the
 * baseline. Each edit passes through check, which rejects codes with spaces, numeric codes and
 * case-insensitive duplicates; a real change or a confirmed deletion sets changed and enables
 * save. saveImpl checks the whole table again, asks for a change reason and writes the compacted
 * list, clearing changed only when the update succeeds.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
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

/*
 * Maintenance of product matrix types.
 */

public class ProductMatrixTypes extends ControlRecordEditor implements TableInputChangeListener, DeleteabilityVerifier
{
   protected EclipseTable table;

   protected EDynArray record;

   /**
    * Set by a confirmed deletion or by an edit that differs from the loaded record; while false,
    * saveImpl returns without writing.
    */
   protected boolean changed = false;

   protected boolean busy = false;
   
   private static final Logger LOGGER = 
       Logger.getLogger(CustInvConsolidationParams.class); 

   protected JPanel buildUI()
   {
      JPanel editPanel = new JPanel(new BorderLayout());
      // Stays disabled until an edit or deletion sets changed.
      saveButton.setEnabled(false);

      editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
      setTableData();

      return editPanel;
   }

   protected JPanel buildSelectionPanel()
   {
      JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));

      EclipseTableColumn[] cols = new EclipseTableColumn[1];
      cols[0] = TableColumnFactory.createInputTableColumn("Type", new Validation("", "MCU"), 15, false, false, true, 20);

      table = new EclipseTable(cols, true);

      table.addTableInputChangeListener(this);
      table.setHelpID("valueTable");
      table.setEnterToTabMap();
      table.setDeleteabilityVerifier(this);
      table.setBorder(BorderFactory.createLineBorder(Color.gray));
      selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
      selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

      EButton removeButton = new EButton("removeButton", "Remove");
      removeButton.setMnemonic('R');
      removeButton.addActionListener(this);
      // Added to the inherited button panel; its command is handled by actionPerformed here.
      buttonPanel.add(removeButton);

      return selectionPanel;
   }

   /**
    * Get data from record and populate Table text.
    */
   protected void setTableData()
   {
      // Kept as the baseline that inputValueChanged compares against and that saveImpl passes to
      // updateRecord as the old record.
      record = getOldRecord();
      EDynArray data = new EDynArray();
      int count = record.dcount(1);
      if (count > 0)
      {
         for (int i = 1; i <= count; i++)
         {
            // Each value of attribute 1 becomes one row: values "A" and "B" give rows 1 and 2 in
            // column 1.
            data.set(i, 1, record.toString(1, i));
         }
      }

      table.setData(data);
   }

   /**
    * Respond to pushbuttons.
    */
   public void actionPerformed(ActionEvent ev)
   {
      String cmd = ev.getActionCommand();
      // Remove deletes the selected row; every other command goes to the parent's handler.
      if (cmd.equals("Remove"))
      {
         int row = table.getSelectedRow();
         table.deleteRow(row, false);
      }
      else
         super.actionPerformed(ev);
   }

   /*
    * Check Validity of deleting a row. Empty rows are deleted without
    * confirmation.
    */
   public boolean verifyDeleteability(int row)
   {
      boolean ok = false;
      String value = table.getDisplayValueAt(row, 0).trim();
      // With no row selected, -1, nothing is asked and false is returned.
      if (row > -1)
      {
         // Starting at 6, the value the test below accepts, lets a blank row reach that test with
         // no dialog; a filled row passes only when the second dialog also returns 6.
         int ans = 6;
         if (!value.equals(""))
         {
            // Then have a value.
            String message = "Do you want to delete the entry for \"" + value + "\"?";
            ans = EclipseOptionPane.showYesNoCancelDialog("deleteOption", this, message);
            // The pricing warning is shown only after the first question is answered yes.
            if (ans == EclipseOptionPane.YES_OPTION)
            {
               message = "Removing a Product Matrix Type may affect pricing." + "\n\nContinue?";
               ans = EclipseOptionPane.showYesNoCancelDialog("delete2Option", this, message);
            }
         }
         if (ans == 6)
         {
            ok = true;
            changed = true;
            saveButton.setEnabled(true);
         }
      }

      return ok;
   }

   /*
    * Respond to table change event.
    */
   public void inputValueChanged(TableInputChangeEvent ev)
   {
      // Runs first, so an invalid value is reverted before the table is compared with the
      // baseline.
      check(ev);

      // Only a difference sets changed; editing back to the original later does not clear it.
      if (!(getNewRecord().equals(record)))
      {
         saveButton.setEnabled(true);
         changed = true;
      }
   }

   /*
    * Save the updated maintenance screen record
    */
   protected int saveImpl()
   {
      // Nothing changed, so 3 is returned with no check, prompt or write.
      if (!changed)
      {
         return 3;
      }
      else
      {
         // A null event makes check look at the whole table and clear the bad row rather than
         // revert an edit.
         if (!check(null))
         {
            return 0;
         }
         else
         {
            EDynArray newRecord = getNewRecord();
            StringBuffer reason = new StringBuffer();
            String label = "Changes have been made. Do you want to save the changes?";
            int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("reasonDialogScreen", this, false, label, reason, 2);
            if (reasonRetVal == EclipseOptionPane.OK_OPTION)
            {
               String changeReason = reason.toString();
               // A blank reason is sent as "**".
               if (changeReason.equals(""))
               {
                  changeReason = "**";
               }

               String errMsg = Tools.updateRecord(this, controlID, newRecord, record, false, changeReason, "CONTROL", false, true);


               // On failure 0 is returned and changed stays set; if the reason dialog is not OK,
               // its own return value is returned unchanged.
               if (!errMsg.equals(""))
               {
                  reasonRetVal = 0;
                  String message = "Control file could not be updated: " + errMsg;
                  EclipseOptionPane.showMessageDialog("ErrDialog", null, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
                  LOGGER.error(message);
               }
               else
               {
                  // Cleared only after a successful update, so a retry after a failure still writes.
                  changed = false;
                  reasonRetVal = 3;
               }
            }

            return reasonRetVal;

         }
      }
   }

   public EDynArray getNewRecord()
   {
      EDynArray newRecord = new EDynArray();
      EDynArray data = table.getData();
      String code;
      int count = data.dcount();
      int index = 1;
      if (count > 0)
      {
         for (int i = 1; i <= count; i++)
         {
            code = data.toString(i, 1, 1).trim();
            if (!code.isEmpty())
            {
               // Blank rows are skipped and codes packed from value 1: rows "A", blank, "B" give
               // values 1 "A" and 2 "B".
               newRecord.set(1, index++, code);
            }
         }
      }

      return newRecord;
   }

   /*
    * Make sure the types are valid.
    */
   protected boolean check(TableInputChangeEvent ev)
   {
      boolean ok = true;
      String value = "";
      int invalidRow = -1;

      int count = table.getRowCount();
      // Stops at the first invalid row, so only one row is reported and reverted per call.
      for (int i = 0; i < count && ok; i++)
      {
         value = table.getDisplayValueAt(i, 0).trim();

         // After trimming, any inner space makes the code invalid, e.g. "A B".
         int in = value.indexOf(" "); // First occurance of space.
         if (in != -1)
         {
            invalidRow = i;
            ok = false;
            break;
         }

         try
         {
            // A value that parses as a double is numeric and rejected, e.g. "12", "1.5" or "NaN";
            // a blank value throws and so passes this test.
            Double.parseDouble(value);
            invalidRow = i;
            ok = false;
            break;
         }
         catch (NumberFormatException e)
         {
            // Compares case-insensitively with later rows only, so the later row of a pair is the
            // one marked; a blank value never counts as a duplicate.
            for (int j = i + 1; j < count; j++)
            {
               String val = table.getDisplayValueAt(j, 0);
               if (value.equalsIgnoreCase(val))
               {
                  if (!value.equals(""))
                  {
                     invalidRow = j;
                     ok = false;
                     break;
                  }
               }
            }
         }
      }

      if (!ok)
      {
         String message = "A type cannot not be numeric, or contain spaces," + " and must be unique";
         EclipseOptionPane.showMessageDialog("badValErr", this, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
         // With a null event, as on save, the row found invalid is cleared; otherwise the selected
         // row is reverted.
         int badrow = table.getSelectedRow();
         // Also falls back to the invalid row when nothing is selected.
         if (ev == null || badrow < 0)
            badrow = invalidRow;
         String oldVal = "", oldId = "";

         if (ev != null)
         {
            oldId = ev.getOldID();
            oldVal = ev.getOldDisplayString();
         }
         table.setDisplayValueAt(oldVal, badrow, 0, false);
         table.setIDValueAt(oldId, badrow, 0, false);
         table.selectCellAt(badrow, 0);
      }

      return ok;
   }
}
