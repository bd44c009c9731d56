/*
 * Manages an accounts payable entry table that shows either purchase-order rows or G/L
 * distribution rows in one EclipseTable, through five column views. Views below VIEW_CUTOFF show
 * P/O data along with four parallel arrays of ids, freight distribution and dates, which are
 * attached to the table as additional data under fixed keys. Views from VIEW_CUTOFF up show G/L
 * data. The side that is not on screen is kept in this object's arrays. Crossing the cutoff saves
 * the table into those arrays and loads the other side. setTable must be called before the
 * view-switching, selection and editability code can reach the table.
 */
package com.obnedor.orderentry.ap;

import javax.swing.SwingConstants;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDateRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;

public class APEntryViewManager extends DefaultViewManager
                                implements EditabilityVerifier
{

  /**
   * These arrays hold the side that is not on screen; while a side is displayed, the table's own
   * data and additional data are the live copies, which is why the getters check curr_view first.
   */
  protected EDynArray po_data;
  protected EDynArray gl_data;
  protected EDynArray frt_dist;
  protected EDynArray date_data;
  protected EDynArray po_ids;
  protected EDynArray bol_ids;
  
  protected EclipseTable table;
  protected boolean freight_mode;
  protected int last_view;
  protected SubGLValidation sub_gl_val;
  
  /**
   * Views 0 to 2 are P/O views and views 3 and 4 are G/L views; every data switch and getter
   * branches on this value.
   */
  public static final int VIEW_CUTOFF = 3;
  /**
   * First G/L-side column; the constructor renumbers model indexes from here, and
   * verifyEditability also reads this field of a P/O row.
   */
  public static final int COL_CUTOFF = 8;
  /**
   * Keys under which the four parallel arrays are attached to the table as additional data.
   */
  public static final String PO_IDS = "po_ids";
  public static final String BOL_IDS = "bol_ids";
  public static final String FRT_DIST = "frt_dist";
  public static final String DATE_DATA = "date_data";

  public APEntryViewManager(boolean freight_mode)
  {
    super(null);
    this.columns = createColumns();
    this.views = createViews();
    this.column_model = new EclipseTableColumnModel();
    for (int i = 0; i < columns.length; i++)
    {
      columns[i].setModelIndex(i);
      column_model.addColumn(columns[i]);
    }
    // Start on the first P/O view
    setView(0);
    
    po_data = new EDynArray();
    gl_data = new EDynArray();
    po_ids = new EDynArray();
    bol_ids = new EDynArray();
    frt_dist = new EDynArray();
    date_data = new EDynArray();
    
    // Gives the G/L-side columns their own model indexes starting at zero: columns 8 to 15 get 0
    // to 7, then column 12 (Equip ID) is set again, to 8, while column 16 keeps 16.
    int j = 0;
    for (int i = COL_CUTOFF; i < columns.length - 1; i++)
      columns[i].setModelIndex(j++);
    columns[12].setModelIndex(j);
  
    // This runs after setView(0), so the hide in setView still saw freight_mode as false;
    // setFreightMode hides the Frt column itself.
    setFreightMode(freight_mode);
    last_view = curr_view;
  }
  
  public ContentPane getContentPane()
  {
    // Returns null until setTable has been called.
    if (table != null)
      return table.getContentPane();
    else
      return null;
  }
 
  /**
   * @see EditabilityVerifier#verifyEditability(int,int)
   */
  public boolean verifyEditability(int row, int col)
  {
    // Table rows are zero-based while the data arrays are one-based.
    int line = row + 1;
    // Freight column in a P/O view: editing is refused in freight mode when the row's field
    // COL_CUTOFF does not read as true, outside freight mode when the row already has a freight
    // distribution, and in either mode when the shown value is not numeric.
    if (col == 4 && curr_view < VIEW_CUTOFF) //freight edits
    {
      if (freight_mode)
      {
        if (!Tools.uniBoolean(this.getPOData(line,COL_CUTOFF)))
          return false;
      }

      if (!table.getAdditionalData(FRT_DIST,line).equals("") && !freight_mode)
        return false;

      String disp = table.getDisplayValueAt(row, 4);

      if (!Tools.isNumeric(disp))
        return false;
    }
    else if (col == 2) // Sub GL Account Number
    {        
      // The sub account needs a G/L account in column 1, and the GENLED value read for that
      // account (position 31) must be neither missing, empty nor N.
      if(table.getIDValueAt(row, 1).equals(""))
        return false;

      EDynArray record = Tools.readRecord("GENLED",table.getIDValueAt(row, 1),31);

      // On success, the sub-GL validation is pointed at that account before editing starts.
      if(record == null || record.toString().equals("") || record.toString().equals("N"))
        return false;
      else
        sub_gl_val.setParentGL(table.getIDValueAt(row, 1));
      
    }
    return true;
  }
  
  public void setView(int view)
  {
    if (view == curr_view) return;
    // Data is swapped only when the move crosses VIEW_CUTOFF or no view was set yet; for example,
    // going from 0 to 2 keeps the P/O data, while going from 1 to 3 swaps to G/L.
    boolean change_columns =
      (curr_view == -1 ||
       view < VIEW_CUTOFF && curr_view >= VIEW_CUTOFF ||
       view >= VIEW_CUTOFF && curr_view < VIEW_CUTOFF);
    super.setView(view);
    // This is reapplied after every view change so the Frt column stays hidden in freight mode.
    if (freight_mode) columns[3].hide();
    if (change_columns && table != null)
    {
      // super.setView has already run, so curr_view is the new view: moving into G/L stores the
      // P/O table into po_data and the id arrays, and moving back stores the G/L table into
      // gl_data before setData loads the new side.
      switchData();
      setData();
      if (table.getRowCount() > 0)
        table.selectCellAt(0,0);
      table.setNewDeleleteOk(curr_view >= VIEW_CUTOFF);
    }
    last_view = curr_view;
  }
  
  public void setSelectedRow(int index)
  {
    // Out-of-range indexes are ignored and the selection is left as it was.
    if(index >= 0 && index < table.getRowCount())
      table.getSelectionModel().setSelectionInterval(index,index);
  }
  
  public void setData(EDynArray po_data,
                      EDynArray gl_data,
                      EDynArray po_ids,
                      EDynArray bol_ids,
                      EDynArray frt_dist,
                      EDynArray date_data)
  {
    // The six arrays are taken by reference; each non-empty G/L row is then rebuilt into five
    // fields with the fourth repeated as the fifth, so (A,B,C,D) becomes (A,B,D,C,D), and empty
    // rows stay unset.
    this.po_data = po_data;
    this.gl_data = gl_data;
    this.po_ids = po_ids;
    this.bol_ids = bol_ids;
    this.frt_dist = frt_dist;
    this.date_data = date_data;
    
    EDynArray newData = new EDynArray();
    int ct = gl_data.dcount();
    for (int i = 1; i <= ct; i++)
    {
      if (!gl_data.get(i).toString().equals(""))
      {
        newData.set(i,1,gl_data.get(i,1));
        newData.set(i,2,gl_data.get(i,2));
        newData.set(i,3,gl_data.get(i,4));
        newData.set(i,4,gl_data.get(i,3)); // fields 3 and 4 trade places
        newData.set(i,5,gl_data.get(i,4));
      }
    }
      
    this.gl_data.setValue(newData);
    
    setData();
  }

  protected void setData()
  {
    if (curr_view < VIEW_CUTOFF)
    {
      // These are passed by key so getAdditionalData and switchData can find each array again.
      Object[] keys = { PO_IDS, BOL_IDS, FRT_DIST, DATE_DATA };
      Object[] addl = { po_ids, bol_ids, frt_dist, date_data };
      if (!freight_mode)
        table.setData(po_data, false, keys, addl);
      else
      {
        // Freight mode shows a separate array built from po_data's string form, with field 2 of
        // each row replaced by that row's bill-of-lading ids and field 4 set to 1, so po_data
        // itself keeps its values.
        EDynArray data = new EDynArray(po_data.toString());
        int c = data.dcount();
        for (int i = 1; i <= c; i++)
        {
          data.set(i,2,bol_ids.get(i));
          data.set(i,4,"1");
        }
        table.setData(data, true, keys, addl);
      }
        
    } else // View # 3 & above, the G/L views
    {
      // Added this line to get rid of the extra mark in front of the 
      // Gl accounts that have no distribution.
      gl_data.setValue(Tools.trim(gl_data,'þ'));
      table.setData(gl_data);
    }
  }
                      
  /**
   * The table must be saved before setData reloads it, or edits made in the outgoing view are
   * lost.
   */
  protected void switchData()
  {
    if (curr_view < VIEW_CUTOFF)
      gl_data.setValue(table.getData());
    else
    {
      po_data.setValue(table.getData());
      po_ids.setValue(table.getAdditionalData(PO_IDS));
      bol_ids.setValue(table.getAdditionalData(BOL_IDS));
      frt_dist.setValue(table.getAdditionalData(FRT_DIST));
      date_data.setValue(table.getAdditionalData(DATE_DATA));
    }
  }
  
  /**
   * This sets the header of column 1, which createColumns leaves empty, and of column 7; the
   * constructor always calls it.
   */
  public void setFreightMode(boolean mode)
  {
    freight_mode = mode;
    if (freight_mode)
    {
      columns[1].setHeaderValue("Bill of Lading");
      columns[7].setHeaderValue("Selected");
      columns[3].hide();
    }
    else
    {
      columns[1].setHeaderValue("P/O #");
      columns[7].setHeaderValue("Applied");
    }
  }

  public void setTable(EclipseTable table)
  {
    this.table = table;
    table.setEditabilityVerifier(this);
    Object[] keys = { PO_IDS, BOL_IDS, FRT_DIST, DATE_DATA };
    Object[] addl = { new EDynArray(), new EDynArray(), new EDynArray(), new EDynArray() };
    // An empty data set is loaded with all four keys attached, so additional-data lookups work
    // before the first real setData.
    table.setData(new EDynArray(), true, keys, addl);
  }
  
  public EDynArray getPOData()
  {
    // In P/O views the table holds the current, edited rows; otherwise the copy saved by
    // switchData is returned.
    if (curr_view < VIEW_CUTOFF)
      return table.getData();
    else
      return po_data;
  }

  /**
   * These overloads index into the same array one, two or three levels deep.
   */
  public EDynArray getPOData(int am)
  {
    return getPOData().get(am);  
  }

  public EDynArray getPOData(int am, int vm)
  {
    return getPOData().get(am,vm);
  }

  public EDynArray getPOData(int am, int vm, int svm)
  {
    return getPOData().get(am,vm,svm);
  }

  public EDynArray getGLData()
  {
    // In P/O views, fields 3 and 4 of the stored gl_data are swapped back, taking the first
    // sub-value of fields 1 and 4, so a stored (A,B,D,C,D) comes back as (A,B,C,D,C).
    if (curr_view < VIEW_CUTOFF)
    {
      int ct = gl_data.dcount();
      EDynArray glData = new EDynArray();
      for (int i = 1; i <= ct; i++)
      {
        glData.set(i,1,gl_data.get(i,1,1));
        glData.set(i,2,gl_data.get(i,2));
        glData.set(i,3,gl_data.get(i,4,1));
        glData.set(i,4,gl_data.get(i,3)); // fields 3 and 4 trade places
        glData.set(i,5,gl_data.get(i,4,1));
      }
      return glData;
    }
    else
    {
      EDynArray glData = new EDynArray();
      // In G/L views the rows are read straight from the table: zero-based rows become one-based
      // attributes, columns 2 and 3 go into fields 4 and 3, and column 3 is repeated as field 5.
      for (int i = 0; i < table.getRowCount(); i++)
      {
        glData.set(i + 1,1, table.getIDValueAt(i,0));
        glData.set(i + 1,2, table.getValueAtAbsolute(i,1));
        glData.set(i + 1,3, table.getIDValueAt(i,3));
        glData.set(i + 1,4, table.getIDValueAt(i,2));
        glData.set(i + 1,5, table.getIDValueAt(i,3));
      }
      return glData;
    }
  }

  public EDynArray getGLData(int am)
  {
    return getGLData().get(am);  
  }

  public EDynArray getGLData(int am, int vm)
  {
    return getGLData().get(am,vm);
  }

  public EDynArray getGLData(int am, int vm, int svm)
  {
    return getGLData().get(am,vm,svm);
  }
  
  public int getView()
  {
    return curr_view;
  } 

  public EDynArray getPO_IDS()
  {

    // Same pattern as getPOData: live table data in P/O views, the saved array otherwise.
    if (curr_view < VIEW_CUTOFF)
      return table.getAdditionalData(PO_IDS);
    else
      return po_ids;

  }
  
  public EDynArray getBOL_IDS()
  {
    if (curr_view < VIEW_CUTOFF)
      return table.getAdditionalData(BOL_IDS);
    else
      return bol_ids;
  }
  
  public void setSubGLParentID(String gl_id)
  {
    // sub_gl_val exists once the constructor has run createColumns.
    sub_gl_val.setParentGL(gl_id);
  }

  protected EclipseTableColumn[] createColumns()
  {
    // Columns 0 to 7 and column 16 are used by the P/O views, and columns 8 to 12 by the G/L
    // views.
    EclipseTableColumn[] result = new EclipseTableColumn[17];

    Validation equip_val = new Validation("EQUIPMENT,1","MCU");
    Validation gl_val = new Validation("S:VERF.GL.ID","CALL SEL.CONV.GL.ID"); 
    // It is kept in a field so verifyEditability and setSubGLParentID can set its parent G/L
    // account.
    sub_gl_val = new SubGLValidation();
    
    result[0] = TableColumnFactory.createReadOnlyColumn("Br", false, 2);
    // The header is filled in by setFreightMode.
    result[1] = TableColumnFactory.createReadOnlyColumn("", false, 10);
    result[2] = TableColumnFactory.createDateColumn("Rec Date", false, 6);
    result[3] = TableColumnFactory.createYNColumn("Frt", false, 3, 4, 4);  // Freight (Y/N)
    result[4] = TableColumnFactory.createNumberColumn("Freight", 2, 2, true, true, false, true, 10, -1, -1, 0, null, true);
    result[5] = TableColumnFactory.createNumberColumn("P/O Total", 2, 2, true, true, false, true, 10);
    result[6] = TableColumnFactory.createReadOnlyColumn("Terms", false, 10);
    result[7] = TableColumnFactory.createYNColumn("Applied", true, 5, 5, -1);

    result[8] = TableColumnFactory.createBranchColumn("Br", true, 3, false, false, 3);
    result[9] = TableColumnFactory.createInputTableColumn("G/L Account",gl_val, -1, true, false, true, 15);
    result[10] = TableColumnFactory.createInputTableColumn("Sub Account", sub_gl_val, -1, true, false, true, 10);
    result[11] = TableColumnFactory.createNumberColumn("Amount", 2, 2, true, true, false, true, 15);
    result[12] = TableColumnFactory.createInputTableColumn("Equip ID", equip_val, 10, true, false, true, 10);
    result[13] = TableColumnFactory.createReadOnlyColumn("Actual PO Rate", false, 10);
    result[14] = TableColumnFactory.createReadOnlyColumn("Age", false, 5);
    result[15] = TableColumnFactory.createReadOnlyColumn("Freight Terms", false, 5);
    result[16] = TableColumnFactory.createReadOnlyColumn("Order ID", false, 10);

    ((EclipseDateRenderer)result[2].getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
    
    return result;
  }

  protected TableView[] createViews()
  {
    // Each view lists column indexes in display order; the three P/O views differ only in the
    // sixth column, which is freight (4), terms (6) or order ID (16), and they must stay below
    // VIEW_CUTOFF to be treated as P/O views.
    TableView[] views = new TableView[5];
    views[0] = new TableView("P/O, Freight, & Bol",
                  new int[] {0,1,7,2,3,4,5});
    views[1] = new TableView("P/O & Terms",
                  new int[] {0,1,7,2,3,6,5});
    views[2] = new TableView("P/O & Order ID",
                  new int[] {0,1,7,2,3,16,5});
    views[3] = new TableView("G/L Distribution",
                  new int[] {8,9,10,11});
    views[4] = new TableView("Equipment",
                  new int[] {12,9,11});
    return views;
  }

}
