package com.obnedor.maintenance.product;

import com.obnedor.ChangeableInput;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.util.EventListener;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.table.TableModel;

/**
 * Panel around an EclipseTable with one row per unit of measure. Column 0 holds the UM, column 1
 * the quantity, and columns 2 to 6 hold one default checkbox for each transaction type (S, P, T,
 * A, I). It listens to its own table so it can keep one default per type, block duplicate UMs and
 * keep UMs that UPC codes use.
 */
public class UMTable
   extends JPanel
   implements TableInputChangeListener,
              EditabilityVerifier,
              ChangeableInput
{
   //The classification of columns in the table
   public static final int UM_COL             = 0;
   public static final int QTY_COL            = 1;
   public static final int SALES_COL          = 2;
   public static final int PURCHASING_COL     = 3;
   public static final int TRANSFERS_COL      = 4;
   public static final int ADJUSTMENT_COL     = 5;
   public static final int INVENTORY_COL      = 6;


   public UMTable()
   {
      // createUMTable must run before clearValue and getScrollContainer, because um_table is only
      // assigned there.
      setLayout(new BorderLayout());
      createUMTable();
      clearValue();
      add(um_table.getScrollContainer(), BorderLayout.CENTER);
   }

   public void lockLowestQuantity(boolean locked)
   {
      lowest_lock = locked;
   }
   
   
//========================================================================  
// Create the UM Table
//========================================================================  

   protected void createUMTable()
   {
      EclipseTableColumn[] cols = new EclipseTableColumn[7];
      cols[UM_COL]   =
         TableColumnFactory.createInputTableColumn("UM", 
            null, 2, true, 
            false, true, 12, 12, 12);
      cols[QTY_COL]   =
         TableColumnFactory.createNumberColumn("Quantity", 0, 0, true, true, 
           false, false, 12);
      cols[SALES_COL]   =
         TableColumnFactory.createCheckBoxColumn("S", true, 5, 5, 5);
      cols[PURCHASING_COL]   =
         TableColumnFactory.createCheckBoxColumn("P", true, 5, 5, 5);
      cols[TRANSFERS_COL]   =
         TableColumnFactory.createCheckBoxColumn("T", true, 5, 5, 5);
      cols[ADJUSTMENT_COL]   =
         TableColumnFactory.createCheckBoxColumn("A", true, 5, 5, 5);
      cols[INVENTORY_COL]   =
         TableColumnFactory.createCheckBoxColumn("I", true, 5, 5, 5);

      um_table =
         new EclipseTable(cols, false, false, false);
      um_table.setHelpID("um_table");
      um_table.setVisibleRowCount(6);
      um_table.setSearchTableEnabled(false);
      um_table.setSaveEnabled(false);
      um_table.setGraphEnabled(false);
      um_table.setPrintEnabled(false);

      um_table.addTableInputChangeListener(this);
      um_table.setEditabilityVerifier(this);
   }

   /** Get the default UM based on the type of transaction in the table.
    @param col_type The column indicator for the type of transaction.
    Must be one of the UMTable column indicators.
    @return The default unit of measure for the requested column.
    */
   public String getDefaultUM(char col_type)
   {
      // An unknown letter maps to -1, so this returns "".
      return getDefaultUMByCol(mapUMCol(col_type));
   }

   private String getDefaultUMByCol(int col)
   {
      int default_row = getDefaultOffset(col);
      if (default_row < 0)
         return "";

      return um_table.getIDValueAt(default_row, 0);
   }

   /** Get an array that represents the entire default UM setup.
    Form:
    @return  <,Sales Default UM #>
    <,Purchasing Default UM #>
    <,Transfers Default UM #>
    <,Adjustment Default UM #>
    <,Inventory Default UM #>
    */
   public EDynArray getDefaultUMArray()
   {
      EDynArray return_val = new EDynArray();
      for (int col = 2; col <= 6; col++)
      {
         // Each position holds a 1-based row number. Positions 1 to 5 match columns 2 to 6.
         // Example: if the Sales default is on the third row, position 1 holds 3. A column with
         // nothing checked gives 1, because getDefaultOffset falls back to row 0.
         return_val.set(1, col - 1, getDefaultOffset(col) + 1);
      }
      return return_val;
   }

   /** Get the default quantity per the given UM type from the table.
    @param col_type The column indicator for the type of transaction.
    @return The default quantity per for the requested column.
    */
   public int getDefaultPer(char col_type)
   {
      // Returns -1 only for a letter other than S, P, T, A or I. A known type with nothing checked
      // reads row 0.
      int default_row = getDefaultOffset(col_type);
      if (default_row < 0)
         return -1;

      return  Tools.uniInt(um_table.getIDValueAt(default_row, 1));
   }

   private int getDefaultOffset(char col_type)
   {
      int col = mapUMCol(col_type);
      return getDefaultOffset(col);
   }

   private int mapUMCol(char col_type)
   {
      int col = -1;
      switch (col_type)
      {
         case 'S':
            col = 2;
            break;
         case 'P':
            col = 3;
            break;
         case 'T':
            col = 4;
            break;
         case 'A':
            col = 5;
            break;
         case 'I':
            col = 6;
            break;
      }
      return col;
   }

   private int getDefaultOffset(int col)
   {
      if (col < 2)
         return -1;

      // Returns the first row whose cell in this column is non-empty. If no row matches, it
      // returns row 0 rather than -1, so callers always get a usable row for a valid column.
      for (int r = 0; r < um_table.getRowCount(); r++)
      {
         if (!um_table.getIDValueAt(r, col).equals(""))
            return r;
      }
      return 0;
   }

   public String getProductID()
   {
      if (product != null)
         return product.getID();
      else
         return "";
   }

   /**
    * Returns true when any row has a UM whose quantity is blank or below 1. Rows with a blank UM
    * are ignored.
    */
   public boolean checkQuantities()
   {
      int row_ct = um_table.getRowCount();
      EDynArray cur_val = new EDynArray();
      EDynArray cur_uom = new EDynArray();
      for (int j = 0; j < row_ct; j++)
      {
         cur_uom.setValue(um_table.getIDValueAt(j, 0));
         cur_val.setValue(um_table.getIDValueAt(j, 1));
         if (!cur_uom.equals("")
            && (cur_val.equals("")
            || 1 > cur_val.toInt()))
            return true;
      }
      return false;
   }

   public void setData(Product prd)
   {
      product = prd;
      EDynArray prd_ums = prd.getEField(Product.PRODUCT_UMS);
      EDynArray prd_quant = prd.getEField(Product.UOM_QTY);
      EDynArray prd_dflt = prd.getEField(Product.DEFAULT_UMS);
      // The table must be cleared before filling, because only the product's rows are written
      // below. uniqueUMs is rebuilt from the same list, so the duplicate check in
      // inputValueChanged matches what is shown.
      clearValue();

      uniqueUMs = new HashSet<>();

      // Fallback chain: the product's own UMs, then the price-line UMs, then a single "ea" row. An
      // empty quantity list falls back to "1".
      if (prd_ums.toString().equals(""))
      {
         prd_ums = new EDynArray(prd.getPriceLineUMs());
         if (prd_ums.toString().equals(""))
         {
            prd_ums = new EDynArray("ea");
         }
      }
      if (prd_quant.toString().equals(""))
      {
         prd_quant = new EDynArray("1");
      }
      if (prd_dflt.toString().equals(""))
      {
         prd_dflt = new EDynArray(prd.getPriceLineDfltUMs());
      }
      int ct = prd_ums.dcount(1);
      for (int j = 1; j <= ct; j++)
      {
         um_table.setValueAtAbsolute(prd_ums.get(1, j), j - 1, UM_COL, false);
         um_table.setValueAtAbsolute(prd_quant.get(1, j), j - 1, QTY_COL, false);
         uniqueUMs.add(prd_ums.toString(1, j));
      }
      int default_row = 0;
      for (int j = 2; j <= 6; j++)
      {
         // Stored defaults are 1-based row numbers. Anything outside 1 to 5, including blank or 0,
         // falls back to the first row. Example: "3" checks row index 2, and "0" or "7" checks row
         // index 0.
         default_row = prd_dflt.toInt(1, j - 1);
         if (default_row < 1 || default_row > 5)
            default_row = 1;
         default_row--;
         um_table.setValueAtAbsolute(Boolean.TRUE, default_row, j, false);
      }

      um_table.setEnabled(true);
   }

   public EDynArray getUMValues()
   {
      EDynArray ums = new EDynArray();
      String um = "";
      for (int r = 0; r < um_table.getRowCount(); r++)
      {
         um = um_table.getIDValueAt(r, 0);
         // Values keep their row position (row r goes to position r + 1). A blank row leaves an
         // empty slot, so later positions still line up with table rows.
         if (!um.equals("")) ums.set(1, r + 1, um);
      }
      return ums;
   }

   public EDynArray getUMs()
   {
      return getUMValues();
   }
   public EDynArray getUMQtys()
   {
      EDynArray qtys = new EDynArray();
      String qty = "";
      for (int r = 0; r < um_table.getRowCount(); r++)
      {
         qty = um_table.getIDValueAt(r, 1);
         // Only quantities above zero are kept, at position r + 1. Blank, zero and non-numeric
         // entries leave an empty slot.
         if (Tools.uniInt(qty)>0)
         {
            qtys.set(1, r + 1, qty);
         }
      }
      return qtys;
   }

   public void setDefaultTransactionTypes()
   {
      um_table.clearTable();
      EDynArray data = new EDynArray();
      for (int i = 2; i <= 6; i++)
         data.set(i, true);
      um_table.setData(data);
   }

   /** Saves the GUI'd UMs to the backing product.
    */
   public void writeData(Product prd)
   {
      // A null argument writes back to the product last passed to setData.
      if (prd == null)
         prd = product;

      EDynArray umv = getUMValues();
      EDynArray umq = getUMQtys();
      EDynArray um_dflt = new EDynArray();
      
      int umCnt;
      umCnt = umv.dcount(1);
      boolean hasDelete = false;
      int[] toDelete = new int[umCnt];
      for (int i = 0; i < umCnt; i++)
        toDelete[i] = -1;
      
      for (int i = 1; i <= umv.dcount(1); i++)
      {
        String umval = umv.toString(1, i);
        String umquan = umq.toString(1, i);

        // For each type, the last row in this loop whose checkbox is set decides the stored
        // 1-based default row number.
        for (int j = 2; j <= 6; j++)
        {
            if (!um_table.getIDValueAt(i - 1, j).equals(""))
              um_dflt.set(1, j - 1, "" + i);
        }
        // A row counts for removal only when both its UM and its quantity are empty.
        if (umval.equals("") && umquan.equals(""))
        {
           hasDelete = true;
           toDelete[i-1] = i;
        }
      }
      if(hasDelete)
      {
        for (int i = umCnt - 1; i >= 0; i--)
        {
            if(toDelete[i] != -1)
            {
                umv.delete(1, toDelete[i]);
                umq.delete(1, toDelete[i]);
                // Positions 1 to 5 are the five transaction types. Defaults at or after a removed
                // row shift down by one so they still point at the same UM. Example: removing row
                // 2 turns a default of 4 into 3.
                for (int j = 1; j < 6; j++)
                {
                    int del_row = um_dflt.toInt(1, j);
                    if(del_row >= toDelete[i])
                      um_dflt.set(1, j, "" + (del_row-1));
                }
            }
        }
      }
      // Update these fields
      prd.setField(Product.PRODUCT_UMS, umv.toString());
      prd.setField(Product.UOM_QTY, umq.toString());
      prd.setField(Product.DEFAULT_UMS, um_dflt.toString());
   }


   public TableModel getModel()
   {
      return um_table.getModel();
   }

   public void clearValue()
   {
      // Resets every row to blank and leaves no default checked.
      um_table.clearTable();
      EDynArray data = new EDynArray();
      for (int i = 1; i <= 6; i++)
      {
         data.set(i, "");
      }
      um_table.setData(data);
   }

//========================================================================  
// ChangeableInput requirements
//========================================================================  

   public void addInputChangeListener(EventListener l)
   {
      // The cast throws ClassCastException for a listener that is not a TableInputChangeListener.
      addUOMTableListener((TableInputChangeListener)l);
   }
   public void addUOMTableListener(TableInputChangeListener l)
   {
      // Only one listener is kept. A second call replaces the first, and removal clears it
      // whatever argument is passed.
      listener = l;
   }
   public void removeUOMTableListener(TableInputChangeListener l)
   {
      listener = null;
   }
   public void setValueAt(Object value, int row, int col, boolean fire_action)
   {
      um_table.setValueAt(value, row, col);
   }


//========================================================================  
// Policy for the UM Table
// There can be only one default UOM for each transaction type.
//========================================================================  

   public void inputValueChanged(TableInputChangeEvent evt)
   {
      // Only handle events coming from this table's model
      if (evt.getSource().equals(um_table.getModel()))
      {
         boolean isPresent = false;
         int col = evt.getColumn();
         int row = evt.getRow();
         String new_id = evt.getNewID();
         String old_id = evt.getOldID();

         // If the UOM is changing, then check whether the old UOM
         // is used by the product's UPC codes (upc_uoms field).
         // If it is, then do not allow the change/deletion.
         if (col == 0 && !("").equals(old_id))
         {
            // isPresent is worked out before any of the branches below, so that a rename, a clear
            // and the row-clearing step all respect UMs that UPC codes still reference.
            EDynArray upc_uoms = new EDynArray(product.getField(Product.UPC_UOMS));
            for (int i = 1; i <= 11; i++)
            {
               if (upc_uoms.get(1, i).toString().equals(old_id))
               {
                  isPresent = true;
                  break;
               }
            }
            if (!isPresent)
               if (upc_uoms.locate(old_id, 1, 12, 1) > 0)
            {
               isPresent = true;
            }
         }


         if (col == 0 && !(("").equals(new_id)) && !new_id.equals(old_id))
         {

            // Has the unit of measure already been defined?
            if (uniqueUMs.contains(new_id))
            {
               // Don't allow
               um_table.setValueAtAbsolute(old_id, row, col, false);
               ContentPane parent = (listener instanceof ContentPane) ? (ContentPane) listener : null;
               EclipseOptionPane.showErrorMessage("DUP_UM", parent,
                  "Unit of Measure already exists for this product.\n"
                                                    + "Cannot define same Unit of Measure twice.");
               // new_id is set back to the old value after the value is reverted, so the later
               // steps see the rejected edit as no change.
               new_id = old_id;
            }
            else
            {
               if (isPresent)
               {
                  um_table.setValueAtAbsolute(old_id, row, col, false);
                  ContentPane parent = (listener instanceof ContentPane) ? (ContentPane) listener : null;
                  EclipseOptionPane.showErrorMessage("UPC_UM", parent,
                     "Unit of Measure is used by UPC Code Maintenance.\n"
                                                       + "Cannot Delete Unit of Measure. UM: " + old_id);
               }
               else
               {
                  // The replaced UM is not removed from uniqueUMs here, so the old value still
                  // counts as defined.
                  uniqueUMs.add(new_id);
               }
            }
         }
         else if (col == 0 && ("").equals(new_id) && !new_id.equals(old_id))
         {
            // The user is removing a uom from the table, so unless it is
            // used by a UPC code, remove it from 'uniqueUMs'.
            if (isPresent)
            {
               um_table.setValueAtAbsolute(old_id, row, col, false);
               ContentPane parent = (listener instanceof ContentPane) ? (ContentPane) listener : null;
               EclipseOptionPane.showErrorMessage("UPC_UM", parent,
                  "Unit of Measure is used by UPC Code Maintenance.\n"
                                                    + "Cannot Delete Unit of Measure. UM: " + old_id);
            }
            else
            {
               uniqueUMs.remove(old_id);
            }
         }

         // Do not allow more than one default UOM for each transaction type
         else if (col >= 2 && Tools.uniBoolean(new_id))
         {
            // Checking a default unchecks the same column in every other row, so each transaction
            // type keeps exactly one default row.
            for (int i = 0; i < um_table.getRowCount(); i++)
            {
               if (i != row)
               {
                  um_table.setValueAtAbsolute("", i, col, false);
               }
            }
         }

         // If the old UOM is used by a UPC code, then do not clear
         // the row that contains it.
         if (!isPresent)
         {
            // If the cells are empty for the selected row,
            // then clear all the values.
            if (col == 0 && row > 0) // Do not try and clear row 0 as there is no row 0-1 to compare to.
            {
               if (new_id.equals(""))
               {
                  clearRow(row);
               }
            }
         }

         // The outside listener is told only after local rules have run, so it sees the table
         // after any reverts or clears.
         if (listener != null)
            listener.inputValueChanged(evt);
      }
   }

   /**
    * Blanks the UM and quantity of the row. Any defaults checked on it move to the first other row
    * that still has a UM. Example: clearing row 2 while it holds the Sales default, with row 0
    * holding "ea", moves the Sales default to row 0. If no other row has a UM, the defaults stay
    * where they are.
    */
   public void clearRow(int row)
   {
      // Clear the UM and quantity of the selected row.
      um_table.setValueAtAbsolute("", row, UM_COL, false);
      um_table.setValueAtAbsolute("", row, QTY_COL, false);
      // If the cleared row had a default setting, move that default
      // to the first other row that has a uom.
      // If no other row has a uom, then the defaults are left as they are.

      // Find the first row that is not empty
      EDynArray umv = getUMValues();
      int newRow = -1;
      for (int i = 1; i <= umv.dcount(1); i++)
      {
         // umv position i is table row i - 1, so this skips the row being cleared.
         if (row + 1 != i) // <-- If this is not the current row.
         {
            String umval = umv.toString(1, i);
            if (!"".equals(umval))
            {
               newRow = i - 1;
               break;
            }
         }
      }
      if (newRow >= 0)
      {
         for (int j = 2; j <= 6; j++) // <-- For the number of transaction types (sales, etc.)
         {
            if (Tools.uniBoolean(um_table.getIDValueAt(row, j)))
            {
               // If the current row is blank and it has a default setting, then move the default to the first non-blank row.
               um_table.setValueAtAbsolute(true, newRow, j, false);
               um_table.setValueAtAbsolute("", row, j, false);
            }
         }
      }
   }

   /**
    * Counts rows whose UM is non-blank.
    */
   public int getValidUMCnt()
   {
      int cnt = 0;
      EDynArray umv = getUMValues();
      for (int i = 1; i <= umv.dcount(1); i++)
      {
         if (!("").equals(umv.toString(1, i)))
            cnt++;
      }
      return cnt;
   }

   /**
    * Rules apply in order. View-only blocks everything. The lock protects only row 0's quantity,
    * and only for a product that is not new. Cells beside a blank UM are closed. A UM cell from
    * row 2 on opens only once the row above has a UM, so row 1 stays open even when row 0 is
    * blank.
    */
   public boolean verifyEditability(int row, int col)
   {
      // Nothing is editable while view only
      if (view_only)
         return false;

      // Not editable if lowest quantity lock and we are looking at the Lowest quantity field
      if (lowest_lock && col == 1 && row == 0 && !product.isNewItem())
         return false;

      // Not editable if the UM is blank.
      if (col != 0 && um_table.getIDValueAt(row, 0).equals("")
                                               && um_table.getIDValueAt(row, 0).equals(""))
         return false;

      // UM not editable if the previous row's UM is blank
      if (col == 0 && row > 1 && um_table.getIDValueAt(row - 1, 0).equals(""))
         return false;

      return true;
   }

   public void setEditable(boolean editable)
   {
      um_table.setEditable(editable);
   }

   public boolean isEditable()
   {
      return um_table.isEditable();
   }


   /**
    * Sets both the table's editable flag and view_only, so verifyEditability also refuses edits.
    */
   public void setViewOnly(boolean is_view_only)
   {
      um_table.setEditable(!is_view_only);
      view_only = is_view_only;
   }

   public EclipseTable getTable()
   {
      return um_table;
   }

   public int getActionRow()
   {
      return um_table.getSelectedRow();
   }

   public int getActionColumn()
   {
      return um_table.getSelectedColumn();
   }

   public String getHelpID()
   {
      return um_table.getHelpID();
   }
   public void setHelpID(String help_id)
   {
      um_table.setHelpID(help_id);
   }

   private EclipseTable um_table;
   private boolean lowest_lock;
   private Product product;

   private boolean view_only = false;
   private HashSet <String>uniqueUMs;

   private TableInputChangeListener listener;
}
