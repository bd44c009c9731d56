/*
 * Shows the items on one generation of an order in a read-only table, with a status bar giving the
 * order status, stock branch and ship date for that generation. When the frame opens it fills the
 * status bar from the ledger and calls the JAVA.OE.VIEW.ITEMS.INIT subroutine for the rows. Each
 * row gets a line-detail ID, which the File menu's lot material item uses to open an
 * OELotMaterialDetail dialog. Column titles and the last column's type depend on the order mode.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.orderentry.lot.OELotMaterialDetail;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public  class OEViewItems extends ContentPane 
                          implements ActionListener
{
  private static final Logger LOGGER = Logger.getLogger(OEViewItems.class);

  private  Ledger        order;
  private  int           gen;
  /**
   * Line-detail IDs passed in by the caller and sent to the subroutine; the two-argument
   * constructor supplies an empty list.
   */
  private  EDynArray     ldid_list;  
  private  EclipseTable  table;
  private  ELabel        status_label;
  private  ELabel        ship_br_label;
  private  ELabel        ship_dt_label;

  public  OEViewItems(Ledger order, int gen)
  {
    this(order, gen, new EDynArray());
  }
  public  OEViewItems(Ledger order, int gen, EDynArray ldid_list)
  {
    super("Items On Order " + order.getID());
    setNoWindowCloseIfUnvalidated(true);

    this.order = order;
    this.gen   = gen;
    this.ldid_list = ldid_list;
  }

  /**
   * Uses the table and labels created in initContent, so initContent must have run before the
   * frame opens.
   */
  public  void  frameOpened(EclipseFrameEvent evt)
  {
    displayStatus();
    fetchData();
  }


// private methods
  private  void  displayStatus()
  {
    // Every status field is read for this pane's generation rather than the ledger's current one.
    status_label.setText (order.getField(Ledger.ORDER_STATUS,  gen));
    ship_br_label.setText(order.getField(Ledger.STOCK_BRANCH,  gen));
    ship_dt_label.setText(ToolsDateTime.convertEclipseDate(order.getField(Ledger.SHIP_DATE, gen)));
  }

  private void  fetchData()
  {
    fetchDataImpl();
  }

  private void  fetchDataImpl()
  {
    try
    {
      OESubroutine       subr = new OESubroutine(order, "JAVA.OE.VIEW.ITEMS.INIT",3, false);
                                       subr.setArg(0, getOEVars());
                                       subr.setArg(1, this.ldid_list);

      subr.call();

      // This local shadows the field, so the field keeps the list passed to the constructor while
      // the returned list goes only to the table.
      EDynArray  ldid_list = new EDynArray(subr.getArg(1));

      // The IDs returned in argument 1 are raised and stored as "LDIDS" row data, which
      // actionPerformed reads back by row index.
      table.setData(subr.getUniArg(2), true, "LDIDS", ldid_list.raise(1));
      table.requestFocus();
    } catch (Exception e)
    {
    	// On failure the table stays empty and the exception is only logged.
    	LOGGER.error("Failed to complete call to subroutine JAVA.OE.VIEW.ITEMS.INIT.", e);
    }
  }

  /**
   * Packs the order ID, this pane's generation and the ledger's mode and flags into an OEVars. The
   * line, log and new-item slots are empty and POST_ENTRY is false.
   */
  private OEVars  getOEVars()
  {
    OEVars       vars = new OEVars();
                    vars.set(OEVars.OID,        order.getID());
                    vars.set(OEVars.GEN,        gen);
                    vars.set(OEVars.MODE,       order.getMode());
                    vars.set(OEVars.QSIGN,      order.getQSign());
                    vars.set(OEVars.VIEW_ONLY,  order.isViewOnly());
                    vars.set(OEVars.NEW_ORDER,  order.isNewItem());
                    vars.set(OEVars.LDID,       "");
                    vars.set(OEVars.LOG_MV,     "");
                    vars.set(OEVars.NEW_ITEM,   "");
                    vars.set(OEVars.POST_ENTRY, false);
    return(vars);
  }


// external menu interface
  public  boolean          hasExternalMenus()
  {
    return(true);
  }

  public  Component[]      getExternalMenus()
  {
    EMenu         result[] = new EMenu[1];
                  result[0] = new EMenu("File", 'F', this, this);

    // The lot item is offered when the lot-bill flag is set on the order. For a direct PO
    // generation, the flag on the direct generation also counts.
    boolean       view_mat_det = ! order.getField(Ledger.LOT_BILL_FLAG).isEmpty();

    if (! view_mat_det && order.isDirectPOGen())
    {
      // This local shadows the gen field and holds the direct generation only for the flag lookup.
      int  gen = order.getDirectGen();
      view_mat_det = ! order.getField(Ledger.LOT_BILL_FLAG, gen).isEmpty();
    }

    if (view_mat_det)
    {
      result[0].addItem("View Lot Item Material Detail", 'M', KeyEvent.VK_M, this);
      result[0].addSeparator();
    }
    result[0].addExitItem();
    return(result);
  }

  public  void             actionPerformed(ActionEvent e)
  {
    // Any other command, including the exit item, closes the window.
    if (e.getActionCommand().equals("View Lot Item Material Detail"))
    {
      int         row = table.getSelectedRow();
      // Both bounds are checked so a selection outside the loaded rows is ignored.
      if (row >= 0 && row < table.getRowCount())
      {
        String      ldid = table.getAdditionalData("LDIDS", row).toString();
        // Rows without a line-detail ID have no material detail to show.
        if (! ldid.isEmpty())
        {
          LedgerDetail    ld = new LedgerDetail(order.getID(), ldid);
          OELotMaterialDetail    matDetail = new OELotMaterialDetail(order, ld, true);
          EclipseWindowController.showDialog(this, matDetail, true, true);
        }
      }
    }
    else
    {
      closeWindow();
    }
  }


  public  void   initContent()
  {
    table = createTable();
    table.setHelpID("OETable");

    EclipseStatusBar        status_bar = createStatusBar();

    setLayout(new BorderLayout(0, 5));

    JPanel       p = new JPanel(new BorderLayout());
    p.setBorder(BorderFactory.createEmptyBorder(6, 5, 0, 5));
    p.add(table.getScrollContainer(), BorderLayout.CENTER);


    add(p        ,   BorderLayout.CENTER);
    add(status_bar,  BorderLayout.SOUTH);
  }

  /**
   * Column 1 holds the product description. Column 4 is a number column for mode "P" and a
   * read-only column otherwise.
   */
  private  EclipseTable  createTable()
  {
    String            names[] = getColumnNames();
    EclipseTableColumn  cols[] = new EclipseTableColumn[5];

    cols[0] = TableColumnFactory.createReadOnlyColumn(names[0], false, 8 );
    cols[1] = TableColumnFactory.createReadOnlyColumn(names[1], true , 35);
    cols[2] = TableColumnFactory.createReadOnlyColumn(names[2], false, 12);
    cols[3] = TableColumnFactory.createReadOnlyColumn(names[3], false, 12);

    if (order.getMode().equals("P"))
    {
      cols[4] = TableColumnFactory.createNumberColumn(names[4], 2, 0, false, 15);
    }
    else
    {
      cols[4] = TableColumnFactory.createReadOnlyColumn(names[4], false, 12);
    }

    return(new EclipseTable(cols, false, false, false));
  }

  /**
   * Mode "T" leaves the last title as a single space. Mode "P" uses item and cost titles. Every
   * other mode uses shipping and backorder titles.
   */
  private  String[]      getColumnNames()
  {
    String    mode = order.getMode();
    String    names[] = new String[5];
                  names[0] = "Qty/Unit";
                  names[1] = "Product Description";

    if (mode.equals("T"))
    {
      names[2] = "Ship Qty";
      names[3] = "Recv Qty";
      names[4] = " ";
    }
    else if (mode.equals("P"))
    {
      names[2] = "Item#";
      names[3] = "Recv Qty";
      names[4] = "Extended Cost";
    }
    else
    {
      names[2] = "Ship Qty";
      names[3] = "Backorder";
      names[4] = "Earliest Avail";
    }

    return(names);
  }

  private  EclipseStatusBar  createStatusBar()
  {
    EclipseStatusBar       result = new EclipseStatusBar();
                           status_label  = new ELabel("stat_lbl");
                           ship_br_label = new ELabel("shipBr_lbl");
                           ship_dt_label = new ELabel("shipDt_lbl");

                           result.add("Status  :  ",      status_label,   12);
                           result.add("Ship Branch  :  ", ship_br_label,  18);
                           result.add("Ship Date  :  ",   ship_dt_label,  16, 1.0);

    return(result);
  }
}
