/*
 * Edits a list of IDs held as the values of attribute 1 in the control record under controlID,
 * shown as a one-column table. buildUI creates the table and then loads it, keeping the record it
 * read as the old record for saving. inputValueChanged rejects an ID already present in another
 * row by putting back the cell's previous value. saveImpl writes the table's non-blank IDs back to
 * the CONTROL file.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.util.StringUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class PayableVarianceQueueAssigned extends ControlRecordEditor
{

   /**
    * Index of the table's only column, used both to build it and to read and revert its cells.
    */
   private static final int RES_ID_COLUMN = 0;

   private EclipseTable table;

   /**
    * Set by buildData and passed unchanged to updateRecord in saveImpl as the record being
    * replaced.
    */
   private EDynArray oldRecord;

   /**
    * Create and define the content of the frame.
    */
   protected JPanel buildUI()
   {
      JPanel mainPanel = new JPanel(new BorderLayout());
      EclipseTableColumn[] cols = new EclipseTableColumn[1];
      cols[RES_ID_COLUMN] =
         TableColumnFactory.createInputTableColumn("", new Validation("INITIALS", "MCU"), -1, true, false, true, 25);

      table = new EclipseTable(cols);
      // Lets inputValueChanged see each edit so duplicates can be rejected as they are typed.
      table.addTableInputChangeListener(this);
      mainPanel.add(table.getScrollContainer(), BorderLayout.CENTER);

      // Must run after the table exists, since buildData calls table.setData.
      buildData();
      return mainPanel;
   }

   /**
    * Retrieve the data from the control record and fill the table.
    */
   private void buildData()
   {
      oldRecord = Tools.readControlRecord(controlID);
      table.setData(getTableData(oldRecord));
   }

   /**
    * Display data to the table.
    */
   private EDynArray getTableData(EDynArray oldRecord)
   {
      EDynArray rowData = null;
      EDynArray tableData = new EDynArray();

      // Displaying data to the Table.
      for (int i = 1; i <= oldRecord.dcount(1); i++)
      {
         rowData = new EDynArray();
         rowData.set(1, oldRecord.get(1, i));
         tableData.append(rowData.lower(1));
      }

      return tableData;
   }

   /**
    * Return a dynamic array representing rows of resource IDs assigned to the
    * queue.
    */
   public EDynArray getNewRecord()
   {
      EDynArray newRecord = new EDynArray();
      for (int i = 0; i < table.getRowCount(); i++)
      {
         String resID = table.getIDValueAt(i, RES_ID_COLUMN);
         if (!StringUtils.isBlank(resID))
         {
            // The position follows the table row, so a blank row leaves its slot empty rather than
            // moving later IDs up: rows "AB", blank, "CD" give values 1 and 3.
            newRecord.set(1, i + 1, resID);
         }
      }
      return newRecord;
   }

   /**
    * An input value in the table has been changed.
    * 
    * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(TableInputChangeEvent)
    */
   public void inputValueChanged(TableInputChangeEvent evt)
   {
      int col = evt.getColumn();
      int newRow = evt.getRow();
      String newID = evt.getNewID();
      if (col == RES_ID_COLUMN)
      {
         for (int row = 0; row < table.getRowCount(); row++)
         {
            String resID = table.getIDValueAt(row, RES_ID_COLUMN);
            // Compares case-insensitively with every other row and ignores a blank new ID; "abc"
            // typed into row 1 while row 3 holds "ABC" reports row 4 in the message, since it adds
            // 1 to the zero-based index.
            if (!StringUtils.isBlank(newID) && resID.equalsIgnoreCase(newID) && row != newRow)
            {
               EclipseOptionPane.showErrorMessage("duplicateIdError", this, newID + " is already in use in row " + (row + 1) + " can't be used again");
               // put the old values in the cell
               table.setDisplayValueAt(evt.getOldDisplayString(), newRow, col, false);
               table.setIDValueAt(evt.getOldID(), newRow, col, false);
               table.selectCellAt(newRow, col);
               return;
            }
         }
      }
   }

   /* (non-Javadoc)
    * @see com.obnedor.maintenance.control.ControlRecordEditor#saveImpl()
    */
   protected int saveImpl()
   {
      Tools.updateRecord(this, controlID, getNewRecord(), oldRecord, false, "", "CONTROL", 1, true);

      // Returns 3 whatever updateRecord reports.
      return 3;
   }

}
