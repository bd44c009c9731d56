/*
 * Edits the reminder categories kept in a control record. A table lists each category's
 * description, color and request-to-read flag, with the category ID kept as hidden per-row data
 * under ADD_ID, and a field below it picks the default category. loadScreen raises attribute 1 of
 * the old record into four value lists (ID, description, color, flag) to fill the table, and reads
 * the default ID from attribute 2. getNewRecord rebuilds that layout from the table through
 * getAllCategories. Editing a description checks for duplicates, gives a new row an ID from the
 * host and refreshes the default field's choices, and saveImpl checks the rows before sending the
 * old and new records to the update subroutine.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Auxilliary class to handle the reminder categories maintenance.
 *
 */
public class ReminderCategories extends ControlRecordEditor implements TableInputChangeListener
{
   public ReminderCategories()
   {
   }
   
   @Override
   protected JPanel buildUI()
   {
      JPanel inp = new JPanel(new BorderLayout());
      inp.add(createTable(), BorderLayout.CENTER);
      inp.add(createDefault(), BorderLayout.SOUTH);
      
      // The table and the default field must exist before loadScreen runs, because loadScreen
      // fills both and builds the default field's choices from the table rows.
      loadScreen();
      
      return inp;
   }

   private JPanel createDefault()
   {
       InputPanel inp = new InputPanel();
       // The default category is an ID field created with no validation; its list of choices is
       // set later from the table through setValidation.
       dfltCategoryInp = new InputField("dfltCat", null, 35, true);
       Border blackline = BorderFactory.createLineBorder(Color.black);
       inp.add("Default Category", dfltCategoryInp);
       inp.setBorder(blackline);
       return inp;
   }

   private Container createTable()
   {
      // Array slots follow the COL_* indices, which are also the column numbers seen in change
      // events and, plus 2, the attribute numbers used by getAllCategories.
      EclipseTableColumn cols[] = new EclipseTableColumn[3];
      cols[COL_DESC] = TableColumnFactory.createInputTableColumn(COL_DESC_HEADER, null, 35, false, false);
      cols[COL_COLOR] = TableColumnFactory.createColorChooserColumn(COL_COLOR_HEADER, true, 10);
      cols[COL_REQ] = TableColumnFactory.createCheckBoxColumn(COL_REQ_HEADER);
      
      // An anonymous subclass replaces the table's insert and delete actions so that both are
      // disabled in view-only mode and so that deleting a row can clear the default category.
      categoryTable = new EclipseTable(cols, true, true, false, false, false) {
         
         private static final long serialVersionUID = 1L;

         @Override
         protected void createInsDelActions(){
            insert_row_action = new EAction(ReminderCategories.this, "Insert Row") {

               private static final long serialVersionUID = 1L;
               public void runAction(ActionEvent e) {
                  int row = getSelectedRow();
                  insertRow(row);
               }
               
               @Override
               public boolean isEnabled()
               {
                  return !view_only;
               }
            };
            
            delete_row_action = new EAction(ReminderCategories.this, "Delete Row") {

               private static final long serialVersionUID = 1L;
               public void runAction(ActionEvent e) {
                  int row = getSelectedRow();
                  // The ID is read before deleteRow, while row still refers to the row being
                  // removed.
                  String id = categoryTable.getAdditionalData(ADD_ID, row).toString();
                  deleteRow(row);
                  // Only a row with an ID can be offered as the default, so only a non-empty ID
                  // can match. The field is cleared and its choices are rebuilt after the
                  // deletion, so the removed category is no longer listed.
                  if(!id.isEmpty() && id.equals(dfltCategoryInp.getID())) {
                      dfltCategoryInp.setValue("");
                      dfltCategoryInp.setValidation(getDfltCategoryValidation());
                  }
                }
               
               @Override
               public boolean isEnabled()
               {
                  return !view_only;
               }
            };
         }
      };

      // Registers inputValueChanged below, so each cell edit is checked for duplicates and can
      // assign the row an ID.
      categoryTable.addTableInputChangeListener(this);
      
      return categoryTable.getScrollContainer();
   }
   
   /**
    * Builds a record whose attribute 1 holds the row IDs and whose attributes 2 to 4 hold the
    * description, color and flag columns, one value per kept row. The table's row-major data is
    * transposed so that each column becomes an attribute, and tableData.get(c, idx, 1) reads
    * column c of row idx. With nullIDAllowed false, rows without an ID are skipped and pos closes
    * the gaps: IDs A, empty, B give values 1 and 2 holding A and B.
    */
   public EDynArray getAllCategories(boolean nullIDAllowed) {
       EDynArray tableData = categoryTable.getData();
       EDynArray tableIDs = categoryTable.getAdditionalData(ADD_ID);
       tableData = tableData.transpose();
       // The loop runs over the ID list, so its count decides how many rows are read.
       int catCt = tableIDs.dcount();
       EDynArray data = new EDynArray();
       
       int pos = 1;
       for (int idx = 1; idx <= catCt; idx++) {
           String id = tableIDs.get(idx).toString();
           if(nullIDAllowed || !id.isEmpty()) {
               data.insert(1, pos, id);
               data.insert(2, pos, tableData.get(1, idx, 1));
               data.insert(3, pos, tableData.get(2, idx, 1));
               data.insert(4, pos, tableData.get(3, idx, 1));
               pos++;
           }
       }
       return data;
   }
   
   /**
    * Offers only the categories that already have an ID, with the IDs as the stored values and the
    * descriptions as the text shown.
    */
   public DataValidation getDfltCategoryValidation() {
       EDynArray data = getAllCategories(false);
       return new DataValidation(data.get(1), data.get(2));
       
   }
   
   /**
    * Asks GET.NEW.ID for the next ID under the key NEXT.REM.CATEGORY and reads it back from
    * argument 1. On a SessionException the user sees an error and an empty string is returned,
    * which leaves the row without an ID.
    */
   public String getNewReminderID() {
       String id = "";
       EclipseSubroutine newIdSubr = new EclipseSubroutine("GET.NEW.ID", 6);
       try {
           newIdSubr.setArg(0, "NEXT.REM.CATEGORY");
           newIdSubr.setArg(5, true);
           newIdSubr.call();
           id = newIdSubr.getArg(1);
       } catch (SessionException exc) {
           EclipseOptionPane.showErrorMessage("errGetId", this, "Error getting new ID.", getTitle());
       }
       return id;
   }

   /**
    * Returns the new Reminder Category record.
    * 
    */
   @Override
   public EDynArray getNewRecord()
   {
       return getNewRecord(true);
   }
   
   /**
    * Returns the category lists lowered into attribute 1, with the default category ID in
    * attribute 2, which is the layout loadScreen raises. saveImpl passes false, so rows that never
    * got an ID are left out of the saved record.
    */
   public EDynArray getNewRecord(boolean nullsAllowed)
   {
       EDynArray data = getAllCategories(nullsAllowed);

       data = data.lower(1);      // lower the delimiters
       data.set(2, dfltCategoryInp.getID());
       
       return data;
   }

   /**
    * Nothing happens when the new value is empty. Otherwise the row is checked for a duplicate
    * description, then given an ID if it has none.
    */
   public void inputValueChanged(TableInputChangeEvent evt)
   {
      String newId = evt.getNewID();
      String oldId = evt.getOldID();
      int row = evt.getRow();
      int col = evt.getColumn();
      if(!newId.isEmpty()) {
         EDynArray data = getAllCategories(true);

          int locPos = 0;
          String columnHeader = "";
          if (col == COL_DESC) {
              // The edited row's own entry is blanked in this copy so that locate never matches
              // the row itself. COL_DESC+2 is attribute 2 because attribute 1 holds the IDs and
              // columns count from 0; row+1 turns the 0-based table row into a 1-based value
              // position.
              data.set(COL_DESC+2, row+1, "");
              locPos = data.locate(newId, COL_DESC+2, 1);
              columnHeader = COL_DESC_HEADER;
          }
          if(locPos > 0) {
              String error = columnHeader+" "+newId+" already exists at line "+locPos+".";
              EclipseOptionPane.showErrorMessage("repeatedValue", this, error, getTitle());
              categoryTable.setValueAt(oldId, row, col);
              return;
          }
          
          // A row gets its ID the first time a non-empty value is entered, and keeps that ID
          // afterwards.
          String id = categoryTable.getAdditionalData(ADD_ID, row).toString();
          if(id.isEmpty()) {  // new row
              id = getNewReminderID();
              categoryTable.setAdditionalData(ADD_ID, id, row);
          }
          // A changed description changes the text shown for the default field's choices, so the
          // choices are rebuilt.
          if (col == COL_DESC) {
              dfltCategoryInp.setValidation(getDfltCategoryValidation());             
          }
      }
   }
   
    /**
     * raise(1) turns the lowered category lists in attribute 1 into attributes 1 to 4. Each
     * category's ID becomes the row's hidden data, and the other three values fill the table
     * columns.
     */
    private void loadScreen()
    {
        EDynArray record = getOldRecord();
        EDynArray data = record.get(1).raise(1); // raise the file record to get the category data
        
        EDynArray tableAddData = new EDynArray();
        EDynArray tableData = new EDynArray();

        int catCt = data.dcount(1);
        for(int idx=1; idx<=catCt; idx++) {
            tableAddData.set(idx,1, data.get(1, idx, 1));
            tableData.set(idx, 1, data.get(2, idx, 1));
            tableData.set(idx, 2, data.get(3, idx, 1));
            tableData.set(idx, 3, data.get(4, idx, 1));
        }
    
        categoryTable.setData(tableData, true, ADD_ID, tableAddData);
        // The choices are built after setData, so they reflect the loaded rows.
        dfltCategoryInp.setValidation(getDfltCategoryValidation());
        
        String dfltId = record.get(2).toString();
        String dfltDisplayString = "";
        // The default's description is found by the position of its ID in the ID list. If the ID
        // is not in the list, the field is set with an empty display string.
        int pos = data.get(1).locate(dfltId, 1, 1);
        if(pos > 0) {
            dfltDisplayString = data.get(2, pos).toString();
        }
        dfltCategoryInp.setValue(dfltId, dfltDisplayString);       
    }



   @Override
   protected int saveImpl()
   {
      // Returns 0 when a row is incomplete. Returns 3 when the reason dialog is not confirmed with
      // OK, or when the update subroutine returns an empty error message. Every other outcome
      // returns 0, including exceptions, which are logged.
      if (!validateInput()) {
         return 0;
      }
      
      String reason = "";
      StringBuffer temp = new StringBuffer();
      int ans = EclipseOptionPane.showReasonForChangeDialog("updateRecord", this, false, "", temp, 2);
      
      if (ans != EclipseOptionPane.OK_OPTION) {
         return 3;
      }
      
      if (!("".equals(temp.toString()))) {
         reason = temp.toString();
      }
      
      try 
      {
         EclipseSubroutine subr = new EclipseSubroutine("REMINDER.CATEGORIES.UPD",4);
         // Argument 0 is the new record without ID-less rows, argument 1 the record as loaded and
         // argument 2 the change reason; argument 3 comes back holding an error message.
         subr.setArg(0,getNewRecord(false));
         subr.setArg(1,getOldRecord());
         subr.setArg(2,reason);
         subr.call();
         String err_msg = subr.getArg(3);
         if(err_msg.equals("")) {
            return 3;
         }
      }
      catch(Exception e) 
      {
         LOGGER.error("Update Record failed: "+e.getMessage(),e);
      }
      return 0;
   }
   
   private boolean validateInput()
   {
       EDynArray data = getAllCategories(true);
       int catCt = data.get(COL_DESC+2).dcount(1);
       boolean ok = true;
       String columnHeader = "";
       int idx=0;
       for(idx=1; idx <= catCt; idx++) {
           if((data.get(COL_DESC+2, idx).toString().isEmpty()) &&
                   (!data.get(COL_COLOR+2, idx).toString().isEmpty() || !data.get(COL_REQ+2, idx).toString().isEmpty())) {
               columnHeader = COL_DESC_HEADER;
               ok = false;
               break;
           } else if((data.get(COL_COLOR+2, idx).toString().isEmpty()) &&
                  (!data.get(COL_DESC+2, idx).toString().isEmpty() || !data.get(COL_REQ+2, idx).toString().isEmpty())) {
              columnHeader = COL_COLOR_HEADER;
              ok = false;
              break;
          }
       }
          
       if (!ok) {
           String error = "Missing "+columnHeader+" at line "+idx+".";
           EclipseOptionPane.showErrorMessage("repeatedValue", this, error, getTitle());
      }
      return ok;
   }

   /**
    * Column indices in the table; getAllCategories stores column c in attribute c+2.
    */
   private static int COL_DESC = 0; // Desc column
   private static int COL_COLOR = 1;   // Color column
   private static int COL_REQ = 2;
   /**
    * Key under which each row's category ID is kept as additional table data.
    */
   private static String ADD_ID = "ID";
   
   private EclipseTable categoryTable;
   private InputField dfltCategoryInp;
   private static String COL_DESC_HEADER = "Description";
    private static String COL_COLOR_HEADER = "Color";
    private static String COL_REQ_HEADER = "Request to Read";
   
   private final static String CLASS_NAME = ReminderCategories.class.getName(); //$NON-NLS-1$
   private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);
   private static final long serialVersionUID = 1L;
}
