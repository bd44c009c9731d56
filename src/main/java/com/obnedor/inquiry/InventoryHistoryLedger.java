/*
 * Shows a product's inventory history for the chosen branches, as-of date, entity and type
 * filters, in a paged table with many column views and an on-hand summary grid. initContent builds
 * the filter lists, columns, views, fields and menus, and the pane starts in ID-only mode. Opening
 * with a product id, or changing a field, calls getData, which refreshes the kit flag and then
 * calls display to load page 1 through the host subroutine JAVA.INV.HIST.GET.DATA. Further pages
 * come from JAVA.INV.HIST.GET.LINES and are cached in pages and pagesIDs. getSelection packs the
 * shared filter state into one EDynArray for every host call, while last_root, last_on_hand and
 * end_of_file carry the paging position from one call to the next.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.ProductActivityLog;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.orderentry.ItemSerialNumberEntry;
import com.obnedor.orderentry.OECellNumberRenderer;
import com.obnedor.reports.inventory.InventoryHistoryLedgerReport;
import com.obnedor.table.DataGrid;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.util.ProductCrossReferenceViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The pane is its own listener for menus, input fields, table selection, cell edits, mouse clicks
 * and page scrolling, so every handler below reads and writes the same shared fields.
 */
public class InventoryHistoryLedger extends ContentPane implements ActionListener, 
InputChangeListener, MouseListener, PageScrollListener,
                                         ListSelectionListener, TableInputChangeListener
{
  /**
   * Each row keeps a '~'-delimited key under the additional-data name "IDS". getLineBranch takes
   * its second field as the branch, and serial entry reads fields 4, 5 and 6.
   */
  protected EclipseTable table;
  /**
   * Holds 26 column definitions. Index 12 is the Type column, which valueChanged and
   * inputValueChanged refer to by number.
   */
  protected EclipseTableColumn[] columns;
  /**
   * Holds the eleven views; printReport sends its current index plus one as the report's view
   * number.
   */
  protected DefaultViewManager view_manager;
  /**
   * The paging container of the table. display and the page handlers turn its page up and page
   * down buttons on and off.
   */
  protected PageableScrollPane scroll_pane;

  /**
   * Summary grid with six quantity rows and two columns, Stock and Tagged, filled from argument 5
   * of the GET.DATA call.
   */
  protected DataGrid data_grid;

  protected DateInput as_of_field;
  protected BranchInputField branch_field;
  protected InputField  status_field;
  protected ELabel stock_label;
  protected ELabel select_label;
  /**
   * Chooses the transaction type. It is validated against valid_selections, and selectType maps
   * its value to filter lists.
   */
  protected InputField show_field;
  protected InputField entity_field;
  protected InputField product_field;

  protected TextAreaInput desc_field;

  /**
   * The constructor's branch after its fallbacks. newLedger restores it, initContent validates it,
   * and contentEquals compares it.
   */
  protected String init_branch = "";
  protected String product_id;
  protected String product_desc;
  /**
   * Working customer values go into getSelection and contentEquals. The init_ copies keep the
   * constructor arguments so newLedger can restore the entity.
   */
  protected String ship_to_customer;
  protected String init_ship_to_customer;
  protected String bill_to_customer;
  protected String init_bill_to_customer;
  /**
   * Initial as-of date, applied in initContent and again by newLedger.
   */
  protected String init_aod;
  /**
   * Paging cursor returned by the host. display resets it to empty so page 1 starts fresh, and
   * every GET.LINES call sends it back.
   */
  protected String last_root = "";
 
  /**
   * Running on-hand value, taken from position 13 of the selection the host returns.
   */
  protected String last_on_hand;
  protected String default_selection;

  protected boolean ship_to_only;
  /**
   * Set when the host reports no more lines, or after any host error. Once set, page-up is limited
   * and the status bar shows "n of last".
   */
  protected boolean end_of_file;
  /**
   * In select mode the File menu offers "Select Item", and closing the window offers to return the
   * current line.
   */
  protected boolean select_ledger;
  /**
   * Result of the OE.PRODUCT.TYPE.EDIT key. It gates editing of the Type column.
   */
  protected boolean type_ok;
  /**
   * These two flags decide whether the COGS and cost columns and titles appear in the price views.
   */
  protected boolean cogsViewOk;
  protected boolean costViewOk;


  /**
   * Stays empty until selectItem stores the selected row's IDS key.
   */
  protected String return_value;
  protected String customer_po;
  protected String material_selection;

  /**
   * Pages count upward from 1 as older lines are fetched. last_page stays -1 until the end has
   * been reached.
   */
  protected int current_page;
  protected int last_page;
  /**
   * Cache of fetched pages and their IDS arrays, keyed by page number. display clears both, so a
   * new search never reuses old pages.
   */
  protected Hashtable<Integer, EDynArray> pages;
  protected Hashtable<Integer, EDynArray> pagesIDs;

  protected JLabel lines_label;
  protected ELabel pages_label;

  /**
   * Holds three menus: File, Inquiry and View. initContent fills the View menu from the view
   * manager.
   */
  protected EMenu menus[];

  protected InventoryHistoryLedgerSelect select;

  /**
   * Option lists for the Show field and for the stock-type dialogs of sales, purchases and
   * transfers.
   */
  protected EDynArray valid_selections;
  protected EDynArray sales_selections;
  protected EDynArray purchase_selections;
  protected EDynArray transfer_selections;
  /**
   * Transaction-type codes sent at position 7 of the selection. The all_ list holds every code
   * used when no narrower filter is chosen.
   */
  protected EDynArray oid_selections;
  protected EDynArray all_oid_selections;
  protected EDynArray all_stock_selections;
  /**
   * Stock-type codes sent at position 8 of the selection; set() narrows them to one code, or two
   * for Tagged.
   */
  protected EDynArray stock_selections;
  /**
   * Extra DTS code sent at position 16: "W" for DTS Order, "H" for DTS Shipment, empty otherwise.
   */
  protected String dts_type;
  /**
   * Sent as "1" or "0" at positions 9 and 11 of the selection.
   */
  protected boolean show_branch_only;
  protected boolean show_open_serial_only;


  //Set if user wants view other than the first one
  private int default_view = -1;
  
  //Used to display alert icon to display that the item is a kit
  protected static Image infoImg;
  
   //Indicates if this product is kit or not 
  private boolean kitItem;
  
  /**
   * Number of lines in a full page of history.
   */
  public static final int MAX_LINES_STORED = 100;
  private static final int BRANCH_COL = 7;
  private static final String CLASS_NAME = InventoryHistoryLedger.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

 

  /**
   * The shorter constructors all forward to the seven-argument form, filling the missing strings
   * with "" and select_ledger with false.
   */
  public InventoryHistoryLedger()
  {
    this ("", "", "", "", "", "", false);
  }


  public InventoryHistoryLedger(String product_id)
  {
    this ( product_id, "", "", "", "", "", false);
  }

  /**
   * Creates an inventory history ledger from a product id.  The product 
   * id is displayed and a data search initiated for the value passed in 
   * product_id. 
   * @param product_id String
   */

  public InventoryHistoryLedger(
                                String product_id,
                                String as_of_date)
  {
    this ( product_id, as_of_date, "", "", "", "", false);
  }

  public InventoryHistoryLedger(
                                String product_id,
                                String as_of_date,
                                String branch)
  {
    this ( product_id, as_of_date, branch, "", "", "", false);
  }

  public InventoryHistoryLedger(
                                String product_id,
                                String as_of_date,
                                String branch,
                                String entity_id)
  {
    this ( product_id, as_of_date, branch, entity_id, "", "", false);
  }

  /**
   * bt_cn sets both the working and the initial bill-to customer. frameOpened shows that customer
   * in the entity field.
   */
  public InventoryHistoryLedger(
                                String product_id,
                                String as_of_date,
                                String branch,
                                String bt_cn,
                                String st_cn,
                                String default_oid_selection)
  {
    this ( product_id, as_of_date, branch, bt_cn, st_cn, default_oid_selection, false);
  }







 /*******************************************************************************
   * Create an inventory history ledger dialog.
   * select_ledger    - Determine how to obtain a return value (in getReturnValue)
   *                    false (default):  return_value stays empty.
   *                    true:             allows the user to select a line from the list
   *                                      and return the result when the window is closed.
   *
   * @param product_id Product id to display
   * @param as_of_date Initial as of date
   * @param branch Branch; the user's home branch (or first authorized branch) when empty
   * @param bt_cn Bill to customer id
   * @param st_cn Ship to customer id
   * @param default_oid_selection - select via OID type ("S,P,T,A,W,R")
   * @param select_ledger - INTERNAL USE
   *******************************************************************************/



    public InventoryHistoryLedger(
                                String product_id,
                                String as_of_date,
                                String branch,
                                String bt_cn,
                                String st_cn,
                                String default_oid_selection,
                                boolean select_ledger)



  {
    // An empty branch falls back to the first value of the user's home branch, then to the first
    // authorized branch.
    if ( (branch == null) || (branch.equals(""))) branch = UserInformation.getField(Initials.HOME_BRANCH).toString(1, 1);
    if ( (branch == null) || (branch.equals(""))) branch = UserInformation.getField(Initials.AUTH_BRANCHES).get(1, 1).toString();

    init_aod = as_of_date;
    init_branch = branch;
    // A null product id becomes "", so the equals calls in frameOpened and contentEquals have a
    // non-null value.
    this.product_id   = (product_id     == null) ? "" : product_id;
    this.product_desc = "";
    init_bill_to_customer = bt_cn;
    init_ship_to_customer = st_cn;
    this.bill_to_customer = bt_cn;
    this.ship_to_customer = st_cn;
    this.customer_po = "";
    this.material_selection = "";
    this.select_ledger = select_ledger;

    this.return_value = "";
    this.dts_type = "";

    this.oid_selections = new EDynArray( default_oid_selection.replace(',', '\u00fd'));
  }


  @Override
  public String getTitle()
  {
    return "Inventory History Ledger";
  }



  /**
   * Empty unless selectItem ran before the window closed.
   */
  @Override
  public String getReturnValue()
  {
    return return_value;
  }



  @Override
  public boolean hasExternalMenus()
  {
    return true;
  }

  /**
   * Null until initContent has called createMenus.
   */
  @Override
  public Component[] getExternalMenus()
  {
    return menus;
  }



  /**
   * The first File item's text depends on select_ledger, and actionPerformed dispatches on that
   * exact text. display toggles item index 3 of this menu, so inserting items here changes which
   * item that is.
   */
  protected void createMenus()
  {
    String text;
    if (select_ledger)
      text = "Select Item";
    else
      text = "Next Item";

    menus = new EMenu[3];

    menus[0] = new EMenu("File", 'F');
    menus[0].addItem(text, 'I', KeyEvent.VK_PERIOD, this);
    menus[0].addSeparator();
    menus[0].addItem("P/O Search", 'P', 0, this);
    menus[0].addItem("Material Search", 'M', 0, this);
    menus[0].addSeparator();
    menus[0].addItem("Serial Number Entry", 'E', 0, this);
    menus[0].addSeparator();
    menus[0].addItem("Activity Log", 'A', 0, this);
    menus[0].addItem("Print", 'P', KeyEvent.VK_P, this);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1] = new EMenu("Inquiry", 'Q');
    menus[1].addItem("Inventory Inquiry", 'I', 0, this);
    menus[1].addItem("Branch Cost Inquiry", 'B', 0, this);
    menus[1].addItem("Future Ledger", 'F', 0, this);
    menus[1].addItem("Location Maintenance", 'L', 0, this);
    menus[1].addItem("Sales History", 'S', 0, this);
    menus[1].addItem("External References", KeyEvent.VK_F9, 0, this);
    menus[1].addItem("Edit Location", 'E', 0, this);
    menus[1].addItem("View Item", 'W', 0, this);


    // Left empty here; initContent inserts the view manager's "Change View" entries into it.
    menus[2] = new EMenu("View", 'V');
  }



  /**
   * Dispatches on the menu text. branch starts as the branch field's ID only when exactly one
   * branch is entered, otherwise it is empty. Most commands then replace it with the selected
   * line's branch, so with several branches and no selected row they pass an empty branch.
   */
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    String cmd = evt.getActionCommand();
    EDynArray branches = new EDynArray( branch_field.getID());
    String branch;
    String brs = "";

    // For example, a single branch such as "10" gives brs = "10", while two entered branches leave
    // brs empty.
    if ( branches.dcount(1) == 1)
      brs = branch_field.getID();

    branch = brs;
    if ( cmd.equals("Exit"))
        closeWindow();


    else if ( cmd.equals("Next Item"))
        newLedger();




    else if ( cmd.equals("Select Item"))
    {
      selectItem();
    }

    else if ( cmd.equals("P/O Search"))
      searchPO();



    else if ( cmd.equals("Print"))
    {
       String br = branch;
       br = getLineBranch(br);

       printReport(br);

    }

    else if ( cmd.equals("View Item"))
      viewOrder(table.getSelectedRow());


    else if ( cmd.equals("Material Search"))
        searchMaterial();


    else if ( cmd.equals("Activity Log"))
    {
       String br = branch;
       br = getLineBranch(br);

       ProductActivityLog log = new ProductActivityLog( br, product_id);
       EclipseWindowController.createWindow(this, log);
    }




     else if ( cmd.equals("Inventory Inquiry"))
     {

       String br = branch;
             br = getLineBranch(br);


       InventoryInquiry inq = new InventoryInquiry(product_id, br);
       EclipseWindowController.createWindow(this, inq);
     }


    else if ( cmd.equals("Future Ledger"))
     {

       String br = branch;
             br = getLineBranch(br);

       ProductFutureLedger led = new ProductFutureLedger(product_id, br);
       EclipseWindowController.createWindow(this, led);
     }


    else if ( cmd.equals("Sales History"))
     {
       String br = branch;
             br = getLineBranch(br);

       ProductSalesHistory hist = new ProductSalesHistory(product_id, br);

       EclipseWindowController.createWindow(this, hist);
     }



   else if ( cmd.equals("External References"))
   {
         // Needs only the product id, so no branch is worked out here.
         ProductCrossReferenceViewer ref = new ProductCrossReferenceViewer(this, product_id);
         ref.viewProductCrossReference();
   }


    else if ( cmd.equals("Location Maintenance"))
     {
       String br = branch;
             br = getLineBranch(br);

       Product product = new Product(product_id);
       ProductLocationMaintenance maint = new ProductLocationMaintenance( product, br, true);
       EclipseWindowController.createWindow(this, maint);
     }

    else if ( cmd.equals("Branch Cost Inquiry"))
     {
       String br = branch;
             br = getLineBranch(br);

       BranchCostInquiry brInq = new BranchCostInquiry( br, product_id);
       EclipseWindowController.createWindow(this, brInq);
     }


    else if ( cmd.equals("Edit Location"))
     {
       // Receives the unresolved branch; editLocation finds the line's branch itself.
       editLocation(branch);

     }

    else if ( cmd.equals("Serial Number Entry"))
    {
      // Serial entry works on one ledger line, so a selected row is required.
      int row = table.getSelectedRow();
      if (row < 0) {
        EclipseOptionPane.showErrorMessage("validOrder",
                                           this,
                                           "You must select a valid order.");
        return;
      }
      // get the ids of the selected line
      String id = table.getAdditionalData("IDS", row).toString();

      // When several branches are entered, the line branch is merged into the key first. Then
      // fields 4, 5 and 6 give the ledger id, the invoice value matched below, and the line id.
      String br = getLineBranch(branch);
            id  = getBranchInIDS(br, id);

      String oid  = Tools.field(id,"~", 4);
      String invn = Tools.field(id,"~", 5);
      String ldid = Tools.field(id,"~", 6);


      EDynArray lockedMessage = new EDynArray();
      // A non-empty lockedMessage after the read ends the command, showing that text as the error.
      Ledger ledger = Ledger.readLedger(this, oid, false, lockedMessage);
      if (!lockedMessage.equals("")) {
        EclipseOptionPane.showErrorMessage("ledgerLocked",
                                           this,
                                           lockedMessage);
        return;
       }

      if (ledger != null) {
        // now, try and find the appropriate generation record in invoice
          EDynArray led8 = ledger.getAllGensEField(Ledger.INVOICE_ID);
        // Finds invn among the INVOICE_ID values of all generations. For example, if it sits at
        // position 2, generation 2 is used; a negative result falls back to generation 1.
        int gen = Tools.locate(Tools.uniInt(invn), led8, 1, 1);

        //
        // if we can not positively find an invoice corresponding to the sum
        // record, then update generation record 1
        //
        if (gen < 0)
          ledger.setGen(1);
        else
          ledger.setGen(gen);

        // Checks serial numbers only for the line id taken from the key.
        ItemSerialNumberEntry.checkIfNumbersNeeded(this, ledger, new EDynArray(ldid), false, true, false);

        // unlock runs only when isPrevLock is false, so a lock that reports itself as previously
        // held is left in place.
        if (!ledger.isPrevLock())
          ledger.unlock();
      }
    }
  }

  /**
   *  Returns the branch of the selected line, or br when no line is selected
   */
  private String getLineBranch(String br)
  {
   // Without a selected row the caller's branch is returned unchanged.
   int row = table.getSelectedRow();
   
    if ( row >= 0)
    {
     // The branch is the second '~'-delimited field of the row's IDS key.
     String id = table.getAdditionalData("IDS", row).toString();

     if ( id != null)
      br = Tools.field(id, "~", 2);

    }

  return br;

  }


  /**
   * When selected, displays location maintenance dialog of selected line.
   */
  protected void editLocation(String branch)
  {
     int row = table.getSelectedRow();
     // Reads the Type column (index 12) of the selected row. Direct, Excluded and Tagged/Excluded
     // rows are refused before any dialog opens.
     String type = table.getIDValueAt(table.getSelectedRow(), 12);
     if ( "Direct".equals(type))
     {
          EclipseOptionPane.showMessageDialog("InventoryHistoryLedgerLocation",
          this, "Editing the location for Direct types is not allowed.");
          return;
     }
     
     if (type.equals("Excluded") || type.equals("Tagged/Excluded") ) 
     {
         EclipseOptionPane.showMessageDialog("ExcludedQty",
         this, "Editing the location for Excluded and Tagged/Excluded types is not allowed.");
         return;
     }

     String id = table.getAdditionalData("IDS", row).toString();

     String br = getLineBranch(branch);
      id  = getBranchInIDS(br, id);


      InventoryHistoryLedgerLocation loc = new InventoryHistoryLedgerLocation(id);
      // The dialog result "Update" means the location changed. The row is then fetched again
      // through getLine using the dialog's id.
      String result = EclipseWindowController.showDialog(this, loc, true);
      if ( result.equals("Update"))
      {
         EDynArray line = getLine(loc.getID()) ;

         if ( line != null)
         {
           EDynArray data = table.getData();
           // Table rows count from 0 while the data positions start at 1, so row r is stored at
           // r+1. The IDS key is replaced as well so later commands see the new id.
           data.set( row+1, line);
           table.setData( data, false);
           table.setAdditionalData("IDS", loc.getID(), row);
           table.setData( data, true);

         }

      }

  }

  /**
  * This method returns the ID with the branch set to the correct one on the order.
  * @param br branch of the line
  * @param id line ids
  * @return the adjusted ids
  */
  private String getBranchInIDS( String br, String id)
  {
       // Acts only when more than one branch is entered and the key is not empty. A key whose
       // second field already equals br is returned unchanged; otherwise fields from 2 onward are
       // rewritten using a copy of the key with br stored in field 1.
       EDynArray branches = new EDynArray( branch_field.getID());
       if ( branches.dcount(1) > 1 && !id.isEmpty())
       {
           String tempId = id;
           int idLength = (id.length() > 0) ? id.length() : 1;
           tempId = Tools.fieldStore(tempId, '~', 1, 1, br);
           String brId = Tools.field(id, "~", 2);
           boolean iDsExist = brId.equals(br) ? true : false;

           if (!iDsExist)
            id = Tools.fieldStore(id, '~', 2, idLength, tempId);
       }


       return id;
  }



 /**
  * Passes the view number starting at 1 (view 0 prints as "1") together with the branch and the
  * entity text.
  */
 protected void printReport(String branch)
  {
      InventoryHistoryLedgerReport report = new InventoryHistoryLedgerReport(
	                           product_field.getID(), ""+(view_manager.getView()+1), branch, "", "", entity_field.getValue());

        EclipseWindowController.createWindow(this, report);

  }



  /**
   * locate returns a 1-based position in valid_selections, or 0 or less when the value is not
   * found, in which case nothing changes. The position is then lowered to a 0-based case. For
   * example, "Purchases" at position 3 becomes case 2, which uses the purchase list and oid "P".
   */
  protected void selectType()
  {
    int val;
    String id = show_field.getID().trim();

    val = Tools.locate(id, valid_selections, 1, 0);
    if ( val <= 0) return;

    val--;
    select_label.setText(id);
    show_open_serial_only = false;

    switch(val)
    {
      case 0: show_branch_only = false;
              oid_selections = all_oid_selections;
              stock_selections = all_stock_selections;
              break;

      // oid_selections is assigned after selectTypes returns, so it overrides the reset that set()
      // applies to an unmatched word.
      case 1: selectTypes("Stock Types", sales_selections);
              oid_selections = new EDynArray("S");
              break;

      case 2: selectTypes("Stock Types", purchase_selections);
              oid_selections = new EDynArray("P");
              break;

      case 3: selectTypes("Stock Types", transfer_selections);
              oid_selections = new EDynArray("T");
              break;

      case 4: show_branch_only = false;
              oid_selections = new EDynArray("A");
              stock_selections = all_stock_selections;
              break;

      case 5: show_branch_only = false;
              oid_selections = new EDynArray("W");
              stock_selections = all_stock_selections;
              break;

      // set("XX") matches no word, so both lists reset to all and the label reads "Open Serial -
      // XX". Only the open-serial flag narrows the search.
      case 6: show_open_serial_only = true;
              set("XX");
              break;

      case 7: show_branch_only = false;
              oid_selections = new EDynArray("R");
              stock_selections = all_stock_selections;
              break;
    }
  }


  /**
   * The dialog lists the ids as both keys and text. If no row is picked, "All" is passed to set().
   */
  protected void selectTypes(String title, EDynArray ids)
  {
    MenuTableDialog mt = new MenuTableDialog(this, title, ids, ids);
    mt.showDialog();
    String word = "All";

    if ( mt.getSelectedRow() >= 0)
      word = mt.getSelectedID();

    set(word);
  }





  /**
   * Clears the branch flag and dts_type first, then maps the word to stock codes and writes the
   * label "<show> - <word>". The exact DTS Order and DTS Shipment checks must stay before the
   * startsWith("DTS") test. Other DTS words such as "DTS PO" get code W with an empty dts_type.
   */
  protected void set(String word)
  {
      this.show_branch_only = false;
      this.dts_type = "";

      select_label.setText(show_field.getID().trim() + " - " + word);

      if ( word.equals("All"))
       this.stock_selections = this.all_stock_selections;

      else
      if ( word.equals("Directs"))
       this.stock_selections = new EDynArray("D");

      else
      if ( word.equals("Stock"))
       this.stock_selections = new EDynArray("S");

      else
      if ( word.equals("Defective"))
       this.stock_selections = new EDynArray("F");

      else
      if ( word.equals("Over Shipment"))
       this.stock_selections = new EDynArray("O");

      else
      if ( word.equals("Review"))
       this.stock_selections = new EDynArray("R");

      else
      if ( word.equals("Display"))
       this.stock_selections = new EDynArray("L");

      else
      if ( word.equals("Tagged"))
       this.stock_selections = new EDynArray("T\u00fdP");

      else
      if ( word.equals("Procure"))
       this.stock_selections = new EDynArray("P");

      else
      if ( word.equals("Except"))
       this.stock_selections = new EDynArray("E");

      else
      if ( word.equals("Remnant"))
       this.stock_selections = new EDynArray("M");

      else
      if ( word.equals("VendCnsgn"))
       this.stock_selections = new EDynArray("V");

      else
      if ( word.equals("CustCnsgn"))
       this.stock_selections = new EDynArray("C");

      else
      if ( word.equals("DTS Order"))
      {
       this.stock_selections = new EDynArray("W");
       this.dts_type = "W";
      }

      else
      if ( word.equals("DTS Shipment"))
      {
       this.stock_selections = new EDynArray("W");
       this.dts_type = "H";
      }

      else
      if ( word.startsWith("DTS"))
       this.stock_selections = new EDynArray("W");


      else
      if ( word.equals("BR..."))
      {
       // "BR..." keeps every stock code but sets show_branch_only, which is sent as "1" at
       // position 9.
       this.show_branch_only = true;
       this.stock_selections = this.all_stock_selections;
      }

      else
      {
         // Any word not listed above resets both the stock and the transaction lists to all.
         this.stock_selections = this.all_stock_selections;
         this.oid_selections = this.all_oid_selections;
      }
  }



  /**
   * Restores the default filters and shows "All". Product and branch changes call this before
   * reloading.
   */
  public void selectionReset() {
    this.stock_selections = this.all_stock_selections;
    this.oid_selections = this.all_oid_selections;
    this.show_branch_only = false;
    this.show_open_serial_only = false;
    show_field.setValue("All");
    select_label.setText("All");
  }



  /**
   * Keeps the previous text when the dialog returns empty. Otherwise the answer is stored in upper
   * case and the search reloads from page 1.
   */
  protected void searchMaterial()
  {
     String message = "Search material detail for";
     InputField temp = new InputField("temp_field",null,-1,true);
     temp.setPreferredWidth(20);
     temp.setValue(this.material_selection);
     EDynArray ans = EclipseOptionPane.showInputDialog("searchMaterial",
                                                       this,
                                                       message,
                                                       temp);

     if ( ans.equals("")) return;

     this.material_selection = ans.get(1).toString().toUpperCase();
     getData();

  }


  /**
   * Same flow as searchMaterial, but the P/O is stored as typed. noItemsFound later uses a
   * non-empty P/O to word its message.
   */
  protected void searchPO()
  {
    String message = "Enter Customer P/O";
    InputField temp = new InputField("temp_field",null,-1,true);
    temp.setPreferredWidth(20);
    temp.setValue(this.customer_po);
    EDynArray ans = EclipseOptionPane.showInputDialog("enterPO",
                                                      this,
                                                      message,
                                                      temp);

    if ( ans.equals("")) return;

    this.customer_po = ans.get(1).toString();
    getData();
  }



  /**
   * Dispatches on the field that changed. Every path that reloads goes through getData, which
   * resets paging to page 1.
   */
  @Override
  public void inputValueChanged(InputChangeEvent evt)
  {
      Object src = evt.getSource();

      if (src.equals(as_of_field))
      {
        getData();
      }


      else
      if (src.equals(branch_field))
      {
         // A new branch leaves ID-only mode, drops the type filters and re-reads the product id
         // before loading.
         setIDOnly(false);  selectionReset();
         product_id = product_field.getID();
         getData();
      }

      else
      if (src.equals(entity_field))
        getData();


      else
      if (src.equals(product_field))
      {
        // With no branch selected, a product entry only moves focus to the branch field; the
        // branch change then triggers the load.
        if ( branch_field.getSelectedBranches().dcount() == 0)
        {
           setIDOnly(false);
           branch_field.requestFocus();
        }
        else
        {
          setIDOnly(false);  selectionReset();
          product_id = product_field.getID();
          getData();
        }
      }

      else
      if (src.equals(show_field))
      {
        selectType();
        getData();
        // selectType trims the ID, so the trailing space added here does not affect the next
        // match.
        show_field.setID( show_field.getID()+ " ");
      }
  }


  @Override
  public void inputValueChanged(TableInputChangeEvent ev) {
    // Only Type (column 12) edits are sent to the host. The first letter of each ID is passed,
    // e.g. "Except" becomes "E". A failed update puts back the old ID and display text without
    // raising another change.
    int column  = ev.getColumn();
    int row = ev.getRow();

    if (column == 12) { // Stock Type column

      // update Inventory (ORDER.STOCK) record, restore the old value on failure

      if (!updateType(Tools.subString(1,1,ev.getNewID()), Tools.subString(1,1,ev.getOldID()))) {
        table.setIDValueAt(ev.getOldID(), row, column, false);
        table.setDisplayValueAt(ev.getOldDisplayString(), row, column, false);
      }

    }
  }


  /**
   * Returns false when the host reports an error message, or after a session exception, which is
   * logged, so the old value is restored.
   */
  public boolean updateType(String new_type, String old_type) {
    String err_msg;
    try {
      EclipseSubroutine sbr = new EclipseSubroutine("JAVA.UPD.ORDER.STOCK.TYPE", 4);
      // Uses the selected row's IDS key, so the edited row must be the selected one.
      String id = table.getAdditionalData("IDS", table.getSelectedRow()).toString();
      sbr.setArg(0,id);
      sbr.setArg(1, new_type);
      sbr.setArg(2, old_type);
      sbr.call();

      // Argument 3 returns the host's error text; empty means the update succeeded.
      err_msg = sbr.getArg(3);
      if (err_msg.equals(""))
        return true;

      EclipseOptionPane.showErrorMessage("updateError",
                                         this,
                                         err_msg);

      return false;
    }
    catch (SessionException e) {
      String msg = "Unable to update Inventory History Ledger Type";
      String addlInfo = ErrorLogDialog.showDialog(
        InventoryHistoryLedger.this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }

    return false;
  }


  @Override
  public void valueChanged(ListSelectionEvent ev)
  {
    // Ignores intermediate events while the selection is still changing.
    if (ev.getValueIsAdjusting()) {return;}

    int row = table.getSelectedRow();

    if (row < 0) {return;}

    String type_id = table.getIDValueAt(row, 12);

    // Column 12 becomes editable only for users with type_ok on rows typed Stock or Except. Every
    // other row locks it again, since one column object serves all rows.
    if (type_ok &&
        (type_id.equals("Stock") || type_id.equals("Except") ) &&
        //Do not allow type to be Excluded or Tagged/Excluded
        !type_id.equals("Excluded") && !type_id.equals("Tagged/Excluded"))
      columns[12].setEditable(true);
    else
      columns[12].setEditable(false);
  }



  @Override
  public boolean windowCloseAllowed()
  {
    // Asks only in select mode, with no value chosen yet and rows present. Yes selects the current
    // line, No closes without a value, and Cancel keeps the window open.
    if ( select_ledger && return_value.equals("") )
    {
      if ( table.getRowCount() > 0 )
      {
        String message = "Select the current line item and exit?";
        int ans = EclipseOptionPane.showYesNoCancelDialog("selectCurrent", this, message);

        if ( ans == EclipseOptionPane.YES_OPTION)
        {
          selectItem();
          return true;
        } else if (ans == EclipseOptionPane.NO_OPTION )
          return true;
        else return false;

      } else return true;

    } else return true;
  }



  @Override
  public void frameOpened(EclipseFrameEvent evt)
  {
    product_field.requestFocus();
    product_field.setAsInitialIDField(true);

    // A preset product id loads at once. The field shows it, Show resets to "All", and ID-only
    // mode ends.
    if ( product_id != null && !product_id.equals("") )
    {
        product_field.setID(product_id);
        show_field.setValue("All");
        select_label.setText("All");
        setIDOnly(false);
        getData();
    }

    if ( bill_to_customer != null && !bill_to_customer.equals("") )
    {
      // Field 1 of the ENTITY record becomes the entity field's display text. A null read leaves
      // the field unchanged.
      EDynArray u = Tools.readRecord("ENTITY", bill_to_customer, 1);

      if ( u != null )
      {
        entity_field.setID(bill_to_customer);
        entity_field.setDisplayString(u.toString());
      }
    }

  	// Values above 0 switch the view. The initial -1 and 0 both leave the first view.
  	if ( default_view > 0 )
  	  view_manager.setView( default_view );


  }

  /**
   * Takes effect only when called before the frame opens, because frameOpened is where it is
   * applied.
   */
  public void setDefaultView( int v )
  {
  	default_view = v;

  }

  @Override
  public String getTableID(EclipseTable in_table )
  {
  	// The summary grid is reported as "GRID" and anything else as "MAIN".
  	if ( in_table.equals(data_grid))
  	  return "GRID";
  	else return "MAIN";
  }



  protected void getData()
  {
    //Refresh the kit flag before loading the data in display()
    checkKitItem();
    display();
  }


  /**
   * Clears every field, the filters and both tables, then restores the initial date, branch and
   * bill-to entity and returns focus to the product.
   */
  protected void newLedger()
  {
    product_field.setValue("");
    customer_po = "";
    material_selection = "";
    stock_label.setText("");
    selectionReset();

    lines_label.setText("");
    pages_label.setText("");
    desc_field.setValue("");
    as_of_field.setValue("");
    branch_field.setValue("");
    entity_field.setValue("");
    table.setData( new EDynArray());
    data_grid.setData( new EDynArray());

    as_of_field.setDate(init_aod);
    branch_field.setValue(init_branch);
    entity_field.setID(init_bill_to_customer);
    product_field.requestFocus();
    product_field.resetIDFieldState();
  }



  protected void reSelectItems()
  {
    // Empties the table and sends focus to the date field if it has text, otherwise to the branch
    // field.
    table.clearTable();

    if ( as_of_field.getDisplayString().length() > 0 )
      as_of_field.requestFocus();

    else
      branch_field.requestFocus();
  }



  protected void selectItem()
  {
   int row = table.getSelectedRow();
   if ( row < 0 )
   {
    EclipseOptionPane.showErrorMessage("noLineSelected", this, "No line item is selected.");
    return;
   }

   // The row's full IDS key becomes the return value before the window closes.
   return_value = table.getAdditionalData("IDS", row).toString();
   closeWindow();
  }


  protected EDynArray getSelection()
  {
    // Positions used in the selection: 1 product, 2 entity, 3 branches, 4 date, 5 ship-to, 6 to 12
    // filters and P/O, 13 last on-hand, 16 DTS type. getLine sets 14 and getLines sets 15 on their
    // own copies.
    EDynArray sel = new EDynArray();

    sel.set( 1, product_field.getID());
    sel.set( 2, entity_field.getID());
    sel.set( 3, branch_field.getSelectedBranches());
    sel.set( 4, as_of_field.getEclipseDate());
    sel.set( 5, ship_to_customer);
    sel.set( 6, ship_to_only ? "1" : "0");
    sel.set( 7, oid_selections);
    sel.set( 8, stock_selections);
    sel.set( 9, (show_branch_only ? "1" : "0"));
    sel.set(10, material_selection);
    sel.set(11, (show_open_serial_only ? "1" : "0"));
    sel.set(12, customer_po);
    sel.set(13, last_on_hand);
    sel.set(16, dts_type);

    return sel;
  }
  
  
  /**
   * This method checks to see if this product is a kit item, that is, whether it
   * has component items or mapped kits, and keeps the result in kitItem.
  */
  protected boolean checkKitItem () 
  {
      // Starts false, so a product without components in either field is reported as not a kit.
      kitItem = false;
      //field 53 of the product holds the component items
      EDynArray prodComps = Tools.readRecord("PRODUCT", product_id, 53);
      String kComponents = prodComps.toString();
      if (!kComponents.equals("")) //If this field is not empty, then the component item exists
         kitItem = true;
      else //field 54 of the product holds the mapped kits
      {
           EDynArray prodKits = Tools.readRecord("PRODUCT", product_id, 54); 
           String kProducts = prodKits.toString();
           if (!kProducts.equals(""))
              kitItem = true;
      }  
      
      return kitItem;
      
  }


  public void display()
  {
    // The icon is static and shared with the Kit renderer; it is loaded again on every display.
    infoImg = ImageLoader.getImage("accept.png");

    // Resets all paging state so the GET.DATA call starts from page 1 with an empty cursor and no
    // on-hand carry.
    pages = new Hashtable<>();
    pagesIDs = new Hashtable<>();

    current_page = 1;
    last_page = -1;
    last_root = "";
    last_on_hand = "";
    end_of_file = false;

    EDynArray sel = getSelection();
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.INV.HIST.GET.DATA", 11);
      subr.setArg(0, branch_field.getSelectedBranches());
      subr.setArg(1, product_field.getID());
      subr.setArg(2, as_of_field.getEclipseDate());
      sel.set(1, product_field.getID());
      subr.setArg(6, sel);
      subr.setArg(7, last_root);
      // Outputs after the call: 3 description (its first value becomes the product display), 4
      // stock type label, 5 grid data, 6 updated selection, 7 cursor, 8 end flag, 9 rows, 10 row
      // keys.
      subr.call();

      desc_field.setID( subr.getArg(3));
      product_field.setDisplayString(
                       new EDynArray( subr.getArg(3)).get(1,1).toString());
      stock_label.setText(subr.getArg(4));
      data_grid.setData(new EDynArray( subr.getArg(5)));
      sel.setValue(subr.getArg(6));
      last_on_hand = sel.get(13).toString();
      last_root = subr.getArg(7);
      end_of_file = Tools.uniBoolean(subr.getArg(8));

      // If the host reports the end on the first call, there is exactly one page.
      if (end_of_file) last_page = 1;
      setStatusBar();

      EDynArray data = new EDynArray(subr.getArg(9));
      EDynArray ids = new EDynArray(subr.getArg(10));

      pages.put(new Integer(current_page), data);
      pagesIDs.put(new Integer(current_page), ids);

      table.setData(data, true, "IDS", ids);

      if ( table.getRowCount() <= 0)
      {
        noItemsFound();
        return;
      }

      // Selects the last row and starts with page-down off, since page 1 has nothing below it.
      table.selectCellAt(table.getRowCount()-1, 0);
      table.requestFocus();
      scroll_pane.enablePageDowm(false);
      scroll_pane.enablePageUp(!end_of_file);

      // This check sets the final page-up state. A full page of 100 rows enables it, while a short
      // page such as 37 rows disables it.
      if ( data.dcount() < MAX_LINES_STORED)
        scroll_pane.enablePageUp(false);
      else
        scroll_pane.enablePageUp(true);

      if ( current_page > 1)
         scroll_pane.enablePageDowm(true);

      // Enables item index 3 of the File menu only when the stock label reads "LotItem".
      menus[0].getItem(3).setEnabled(stock_label.getText().equals("LotItem"));
    }
    catch (Exception e)
    {
      String msg = "Error encountered while calling JAVA.INV.HIST.GET.DATA.";
      String addlInfo = ErrorLogDialog.showDialog(
        InventoryHistoryLedger.this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      // After an error the current page is treated as the last, so paging cannot ask the host
      // again.
      end_of_file = true;
      last_page = current_page;
    }

   setTitle("Inventory History Ledger - " + product_field.getDisplayString());
  }



  protected void noItemsFound()
  {
    // In select mode the user is sent back to the branch field instead of being offered Close.
    if ( select_ledger ) {
      EclipseOptionPane.showErrorMessage("noItemsFound",
                                         this,
                                         "No items were found.  Press OK to change branch and search again.");
      branch_field.requestFocus();
      return;
    }

    String message = "No items were found";

    if ( customer_po.equals("")) {
      message = message +  ".";
    } else {
      message = message + " with customer P/O \"" + customer_po + "\".";
    }

    int ans = EclipseOptionPane.showOptionDialog("noItemsFound2",
                                                 this,
                                                 message,
                                                 getTitle(),
                                                 EclipseOptionPane.QUESTION_MESSAGE,
                                                 new String[]{"Reselect", "Close"},
                                                 0);
    if ( ans == 0)
    {
      // Reselect goes back to the P/O prompt when a P/O filter is active, otherwise to the date or
      // branch field.
      if ( customer_po.equals("")) reSelectItems();
      else searchPO();

    } else  closeWindow();

  }




  public void getLines(EDynArray lines, EDynArray ids)
  {
    EDynArray sel = getSelection();
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.INV.HIST.GET.LINES", 5);
      // Works out the on-hand before the first shown row from its data fields 13, 16, 17 and 18,
      // which are the Type, In, Out and On Hand columns. For Stock, VCnsgn and Except rows, In is
      // taken off and Out added back, e.g. On Hand 20, In 5, Out 2 sends 17.
      EDynArray data = table.getData();
      String type = data.get(1,13,1).toString();
      double in   = Tools.uniDouble(data.get(1, 16, 1));
      double out  = Tools.uniDouble(data.get(1, 17, 1));
      double oh   = Tools.uniDouble(data.get(1, 18, 1));

      if (type.equals("Stock") || type.equals("VCnsgn") || type.equals("Except"))
      {
         oh = oh - in;
         oh = oh + out;
      }

      sel.set(13, ""+oh);
      // Position 15 set to true goes out with this call; getLine leaves it unset.
      sel.set(15, true);
      subr.setArg(0,sel);
      subr.setArg(1,last_root);
      subr.call();

      // The results go into the caller's arrays: argument 3 holds the lines and argument 4 their
      // keys. An error leaves them empty and sets end_of_file.
      sel.setValue(subr.getArg(0));
      last_on_hand = sel.get(13).toString();
      last_root = subr.getArg(1);
      end_of_file = Tools.uniBoolean(subr.getArg(2));
      lines.setValue(subr.getArg(3));
      ids.setValue(subr.getArg(4));
    }
    catch (Exception e)
    {
      String msg = "Error encountered while calling JAVA.INV.HIST.GET.LINES.";
      String addlInfo = ErrorLogDialog.showDialog(
                          InventoryHistoryLedger.this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      end_of_file = true;
    }
  }



  public EDynArray getLine( String id)
  {
    EDynArray sel = getSelection();
    // Asks for one line by its id at position 14, sending no cursor. Returns argument 3, or null
    // on error, which editLocation checks before replacing the row.
    sel.set(14, id);
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.INV.HIST.GET.LINES", 5);
      subr.setArg(0, sel);
      subr.call();
      return new EDynArray(subr.getArg(3));
    }
    catch (Exception e)
    {
      String msg = "Error encountered while calling JAVA.INV.HIST.GET.LINES.";
      String addlInfo = ErrorLogDialog.showDialog(
                          InventoryHistoryLedger.this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      return null;
    }
  }



  @Override
  public void previousPageSelected()
  {
    // Moves to the next higher page number. A cached page is shown directly; otherwise getLines
    // fetches it and it is added to the cache.
    EDynArray data = pages.get(new Integer(current_page+1));
    EDynArray ihIDs = pagesIDs.get(new Integer(current_page+1));

    if ( data != null )
    {
      current_page++;
      table.setData( data, true, "IDS", ihIDs);
      setStatusBar();
      scroll_pane.enablePageDowm(true);

      // Once the end is known, page-up stays on only below last_page.
      if ( end_of_file)
        scroll_pane.enablePageUp(current_page < last_page);

      table.selectCellAt(data.dcount()-1, 0);
    }

    else
    {
      EDynArray lines = new EDynArray();
      EDynArray ids = new EDynArray();
      getLines( lines, ids);

      // An empty result at the end means the current page is the last. The page number stays, and
      // only the buttons and status change.
      if ( lines.equals("") && end_of_file)
      {
        last_page = current_page;
        String message = "The last page was reached on " + last_page;
        EclipseOptionPane.showMessageDialog("lastPage", this, message,
                                            getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
        scroll_pane.enablePageUp(false);
        scroll_pane.enablePageDowm(current_page > 1);
        setStatusBar();

      }

     else
      {
         current_page++;
         table.setData(lines, true, "IDS", ids);
         // New pages are cached under their number, so stepping back and forth never fetches a
         // page twice.
         pages.put( new Integer(current_page), lines);
         pagesIDs.put( new Integer(current_page), ids);
         scroll_pane.enablePageDowm(true);
         scroll_pane.enablePageUp(!end_of_file);
         if ( end_of_file)
            last_page = current_page;

         setStatusBar();
         table.selectCellAt(lines.dcount()-1, 0);
      }
    }
  }



  @Override
  public void nextPageSelected()
  {
    // Steps back toward page 1 using only cached pages. Every lower page was stored on the way up,
    // so page 1 itself cannot step further.
    if ( current_page < 2 ) {
      throw new IllegalArgumentException("Cannot select page 0.");
    }

    current_page--;

    EDynArray data = pages.get(new Integer(current_page));
    EDynArray ihIDs = pagesIDs.get(new Integer(current_page));
    table.setData( data, true, "IDS", ihIDs);
    // Selects the first row here, while moving up selects the last row.
    table.selectCellAt(0,0);
    setStatusBar();

    scroll_pane.enablePageUp(true);
    scroll_pane.enablePageDowm(current_page > 1);
  }



  @Override
  public void gotoPageSelected()
  {
  }


  @Override
  public boolean contentEquals(Object src)
  {
    // Two ledgers match when product id, bill-to customer and initial branch are equal. Date,
    // ship-to and filters are not compared.
    if ( src instanceof InventoryHistoryLedger )
    {
       InventoryHistoryLedger ihl = ((InventoryHistoryLedger)src);

       if ( !ihl.product_id.equals(product_id) )
         return false;

       if ( !ihl.bill_to_customer.equals(bill_to_customer))
         return false;

       if ( !ihl.init_branch.equals(init_branch))
        return false;

      return true;
    }
    else return false;
  }




  protected void setStatusBar() {
    // Shows "3 of 5" once the last page is known, otherwise only "3".
    if ( end_of_file)
      pages_label.setText( current_page + " of " + last_page);
    else
      pages_label.setText(""  + current_page);
  }

  @Override
  public void initContent()
  {
    // The order of this list fixes the case numbers in selectType: All is 0 and Rentals is 7.
    String vs = new String("All,Sales,Purchases,Transfers,Adjustments,Work Orders," +
                           "Open Serial,Rentals").replace(',', '\u00fd');

    String ss = new String("All,Stock,Directs,Tagged," +
                           "Defective,Review,Over Shipment,Display,Except,Remnant,Procure," +
                           "CustCnsgn,DTS Order,DTS Shipment,BR...").replace(',', '\u00fd');
    String ps = new String("All,Stock,Directs,Tagged," +
                           "Defective,Review,Over Shipment,Display,Procure,VendCnsgn," +
                           "DTS PO,BR...").replace(',', '\u00fd');
    String ts = new String("All,Stock,Tagged," +
                           "Defective,Review,Overship,Display,Procure," +
                           "DTS Transfer,BR...").replace(',', '\u00fd');

    valid_selections  = new EDynArray(vs);
    sales_selections = new EDynArray(ss);
    purchase_selections = new EDynArray(ps);
    transfer_selections = new EDynArray(ts);


    all_oid_selections = new EDynArray("S,P,T,A,W,R".replace(',', '\u00fd'));
    // The trailing comma leaves an empty last entry in the stock code list.
    all_stock_selections = new EDynArray("S,F,O,R,L,T,D,P,E,M,V,C,W,Z,".replace(',', '\u00fd'));
    stock_selections = new EDynArray(all_stock_selections);

    // Keeps a transaction list given to the constructor and falls back to all codes only when it
    // is empty.
    if ( oid_selections == null || oid_selections.toString().equals(""))
     oid_selections = new EDynArray(all_oid_selections);

    show_branch_only = false;
    show_open_serial_only = false;

    // The six row headers of the summary grid, in the order the host fills them.
    EDynArray rows = new EDynArray();
    rows.set(1, " On Hand");
    rows.set(2, " Commited");
    rows.set(3, " On P/O");
    rows.set(4, " On Transfer");
    rows.set(5, " In Process");
    rows.set(6, " On Work Order");

    type_ok = Authorization.checkKey("OE.PRODUCT.TYPE.EDIT");
    cogsViewOk = Authorization.checkKey("COGS.VIEW");
    costViewOk = Authorization.checkKey("COST.VIEW");
   
   

    EclipseTableColumn[] grid_columns = new EclipseTableColumn[2];
    grid_columns[0] = TableColumnFactory.createReadOnlyColumn("Stock", "right", 10);
    grid_columns[1] = TableColumnFactory.createReadOnlyColumn("Tagged", "right", 10);


    // Column index n corresponds to data field n+1 of a row, as getLines' reads of fields 13 and
    // 16 to 18 show.
    columns = new EclipseTableColumn [26];

    columns[0] = TableColumnFactory.createReadOnlyColumn("Reference", false, 18, 18, 1000);
    columns[1] = TableColumnFactory.createReadOnlyColumn("Customer P/O", false, 15);
    columns[2] = TableColumnFactory.createReadOnlyColumn("Post Date", false, 10, 10, 1000);
    columns[3] = TableColumnFactory.createReadOnlyColumn("Customer / Vendor", false, 25);
    columns[4] = TableColumnFactory.createNumberColumn("In/Out", 2, 0, false, false, true, true, 6);
       columns[4].setCellRenderer(new OECellNumberRenderer(2,0,false,true));
    columns[5] = TableColumnFactory.createNumberColumn("Unit Price", 3, 0, false, true, true, true, 10);
       columns[5].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
    columns[6] = TableColumnFactory.createNumberColumn("Unit COGS", 3, 0, false, true, true, true, 10);
       columns[6].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
    
    columns[7] = TableColumnFactory.createNumberColumn("Unit COGS GP%", 1, 0, false, true, true, true, 10);
       columns[7].setCellRenderer(new OECellNumberRenderer(1,0,true,true));
       
    columns[8] = TableColumnFactory.createNumberColumn("Unit COST", 3, 0, false, true, true, true, 10);
       columns[8].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
       
    columns[9] = TableColumnFactory.createNumberColumn("Unit COST GP%", 1, 0, false, true, true, true, 10);
       columns[9].setCellRenderer(new OECellNumberRenderer(1,0,true,true));
    
    columns[10] = TableColumnFactory.createNumberColumn("Serial Count", 0, 0, false, false, true, true, 15);
       columns[10].setCellRenderer(new OECellNumberRenderer(0,0,false,true));
       
    columns[11] = TableColumnFactory.createReadOnlyColumn("Location", false, 15);

    // The Type editor offers an empty entry plus Stock and Except.
    DataValidation type_validation = new DataValidation(",Stock,Except");
    columns[12] = TableColumnFactory.createInputTableColumn("Type", type_validation, 6, true, false);

    if ( !type_ok) columns[12].setEditable(false);
    columns[13] = TableColumnFactory.createReadOnlyColumn("Country Manufactured", false, 20);
    columns[14] = TableColumnFactory.createReadOnlyColumn("Lead Time", false);
    columns[15] = TableColumnFactory.createNumberColumn("In", 2, 0, false, false, true, true, 6);
    columns[16] = TableColumnFactory.createNumberColumn("Out", 2, 0, false, false, true, true, 6);
    columns[17] = TableColumnFactory.createNumberColumn("On Hand", 2, 0, false, false, true, true, 6);
    columns[18] = TableColumnFactory.createReadOnlyColumn("Ship Via", false, 16);
    columns[19] = TableColumnFactory.createReadOnlyColumn("Print Status", false, 6);
    // The Kit column shows the info icon through the inner renderer instead of text.
    columns[20] = TableColumnFactory.createReadOnlyColumn("Kit", "center", 10);
    columns[20].setCellRenderer(new EclipseFormsControlCellRenderer());
    columns[21] = TableColumnFactory.createReadOnlyColumn("Ldid", false, 4);
    columns[21].setIsUDHidden(true);
    columns[22] = TableColumnFactory.createReadOnlyColumn("Replacement Description", true, 25);
    columns[23] = TableColumnFactory.createBranchColumn("Branch", false, 24, false, false, 2);
    columns[24] = TableColumnFactory.createReadOnlyColumn("File Id", true, 25);
    columns[25] = TableColumnFactory.createReadOnlyColumn("Time", false, 10, 10, 1000);


    // Price views include COGS or cost columns only when authorized. For example, with COGS.VIEW
    // view 1 is titled "Selling Price / COGS / GP%" and adds columns 6 and 7.
    TableView views[] = new TableView[11];


    StringBuilder sellingCogs = new StringBuilder("Selling Price");
    StringBuilder sellingCost = new StringBuilder("Selling Price");
    StringBuilder CustPO = new StringBuilder("Cust PO");
   
    if (cogsViewOk)
      sellingCogs.append(" / COGS / GP%");
    
    if (costViewOk)
      sellingCost.append(" / Cost / GP%");
    
    if (cogsViewOk)
      CustPO.append(" / COGS");
    
  
      views[0] = new TableView("Customer / On-Hand",
          new int[] {0,2,12,15,16,17,3,23});
     if (cogsViewOk) 
     {
      views[1] = new TableView(sellingCogs.toString(),
          new int[] {0,2,4,3,5,6,7,20,23});
    }   
     else
     {
      views[1] = new TableView(sellingCogs.toString(),
        new int[] {0,2,4,3,5,20,23});
     }  
    
      
    if (costViewOk) 
    {
      views[2] = new TableView(sellingCost.toString(),
          new int[] {0,2,4,3,5,8,9,20,23});
    }   
     else
     {
      views[2] = new TableView(sellingCost.toString(),
        new int[] {0,2,4,3,5,20,23});
     }      

      views[3] = new TableView("Customer / Location",
          new int[] {0,2,12,4,11,3,23});
      views[4] = new TableView("Customer / Serial #",
          new int[] {0,2,12,4,10,3,23});
      views[5] = new TableView("Customer / Customer P/O",
          new int[] {0,2,12,4,1,3,23});
     if (cogsViewOk) 
    {
      views[6] = new TableView(CustPO.toString(),
          new int[] {1,2,4,3,5,6,7,20,23});
    }
     else
    {
       views[6] = new TableView(CustPO.toString(),
          new int[] {1,2,4,3,5,20,23});
    }

      views[7] = new TableView("Customer / Manufacture Country",
          new int[] {0,2,12,4,3,13,23});
      views[8] = new TableView("Customer / Lead Time",
          new int[] {0,2,12,4,14,3,23});
      views[9] = new TableView("Customer / Ship Via / Print Status",
          new int[] {0,2,12,4,3,18,19,23});
      views[10] = new TableView("Customer / On-Hand / Time",
          new int[] {0, 2, 25, 12,15,16,17,3,23});

    // The view manager must exist before the table, which is built from it.
    view_manager = new DefaultViewManager(columns, views, this);
    table = new EclipseTable(view_manager, false, false, false);

    table.getSelectionModel().addListSelectionListener(this);
    table.addTableInputChangeListener(this);
    table.addMouseListener(this);

    data_grid = new DataGrid(grid_columns, rows);
    data_grid.setHelpID("dataGridTable");

    product_field = new InputField("product_field", new ProductValidation(),-1, false);

    as_of_field = new DateInput("as_of_field");
    branch_field = new BranchInputField("branchInput", 15, true, false);
    branch_field.setValidation( new BranchValidation(26, false));
    branch_field.addInputChangeListener(this);

    branch_field.setPreferredWidth(20);

    desc_field = new TextAreaInput("desc_field", 2,40);

    entity_field = new InputField("entity_field", new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1"),-1, true);
    
    status_field = new InputField("status_field", null, -1, true);
    show_field = new InputField("show_field", new DataValidation(valid_selections),-1, true);
    show_field.addInputChangeListener(this);

    pages_label = new ELabel("pages_lbl");

    lines_label = table.getLineInfoComponent();

    createMenus();



    // Moves the entries of the view manager's "Change View" popup into the View menu, in the same
    // order.
    JMenuItem item =       view_manager.getViewMenu("Change View");
    item.setMnemonic('C');
    MenuElement[] comps = item.getSubElements();
    JPopupMenu pmenu = (JPopupMenu) comps[0];
    comps = pmenu.getSubElements();

    for ( int i = 0; i < comps.length; i++)
      menus[2].insert((EMenuItem) comps[i], i);



    // The table's right-click menu, routed back to actionPerformed by text.
    EMenuItem[] items = new EMenuItem[2];
    items[0] = new EMenuItem("View Item");
    items[1] = new EMenuItem("Edit Location");


    for ( int j = 0; j < items.length; j++)
    {
      items[j].addActionListener(this);
      items[j].setParentPane(this);

    }

    table.setPopupMenuItems(items, new boolean[] { false, false});




    as_of_field.addInputChangeListener(this);
    entity_field.addInputChangeListener(this);
    product_field.addInputChangeListener(this);

    desc_field.setEditable(false);

    desc_field.getEditor().setForeground(UIManager.getColor("EclipseLabelValueColor"));

    table.setVisibleRowCount(10);

    as_of_field.setPreferredWidth(6);
    show_field.setPreferredWidth(8);

    data_grid.setRowHeaderAlignment(SwingConstants.LEFT);

    EclipseStatusBar status_bar = new EclipseStatusBar();

    stock_label = new ELabel("stock_lbl");
    select_label = new ELabel("select_lbl");

    status_bar.add("Stock Type : ", stock_label, 9, 1.0);
    status_bar.add("Show : ", select_label, 9, 1.0);

    status_bar.add("Line ", lines_label, 9, 0.1);
    status_bar.add("Page ", pages_label, 9, 0.0);

    scroll_pane = table.getPageableScrollContainer();

    JPanel select_panel = createSelectPanel();
    JPanel quantity_panel = createQuantityPanel();

    JPanel top_panel = new JPanel(new BorderLayout());

    scroll_pane.addPageScrollListener(this);

    top_panel.add(select_panel, BorderLayout.CENTER);
    top_panel.add(quantity_panel, BorderLayout.EAST);

    setLayout(new BorderLayout());

    add(top_panel, BorderLayout.NORTH);
    add(scroll_pane, BorderLayout.CENTER);
    add(status_bar, BorderLayout.SOUTH);
    
    //Set the as of date to the initial value.
    as_of_field.setDate(init_aod);
    // Checks the initial branch against the user's allowed branches; if it is not valid, no branch
    // is preselected.
    EDynArray results = new EDynArray(init_branch);
    
    // Verify if the initial branch value is valid for the user
    BranchValidation bv =  (BranchValidation) branch_field.getValidation();
    boolean br_val = bv.getValidatedValues(init_branch, results);
    
    //If not, then no branch is preselected
    if (br_val)
      results = new EDynArray(init_branch);
    else
      results = new EDynArray();
    
    branch_field.setSelectedBranches( results);
    
    // preset the entity with the bill to customer
    entity_field.setID(bill_to_customer);
    


    //---------------------------
    // READ-ONLY (ID_ONLY) SETUP
    //---------------------------


    addIDOnlyComponent( as_of_field);
    // Components registered here follow setIDOnly. The pane starts with setIDOnly(true), and
    // product or branch changes switch it to false.
    addIDOnlyComponent( branch_field);
    addIDOnlyComponent( entity_field);
    addIDOnlyComponent( status_field);

    for ( int i = 0; i < menus.length; i++)
    {
      for ( int j = 0; j < menus[i].getItemCount(); j++)
      {
        EMenuItem mitem = (EMenuItem) menus[i].getItem(j);

        // Skips null entries and leaves Exit out of ID-only handling.
        if ( mitem != null && !mitem.getText().equals("Exit"))
        {
          addIDOnlyComponent(mitem);
          mitem.setParentPane(this);
        }
      }
    }

    setIDOnly( true);
    table.setHelpID( "historyTable");
  }





  protected JPanel createSelectPanel()
  {
    // Lays out three rows: product on row 0, date, branch and Show on row 1, and entity on row 2.
    // The product and entity fields each span five cells.
    JPanel select_panel = new JPanel( new GridBagLayout());
    JPanel desc_panel = new JPanel(new BorderLayout());
    JPanel panel = new JPanel(new BorderLayout());

    GridBagConstraints c = Tools.createConstraints();
    c.gridx = GridBagConstraints.RELATIVE;

    JLabel plabel = new JLabel("Product");
    plabel.setDisplayedMnemonic('P');
    plabel.setLabelFor(product_field);

    c.weightx = 0.0;
    select_panel.add(plabel, c);
    c.gridwidth = 5;
    c.weightx = 1.0;
    select_panel.add(product_field, c);

    c.gridwidth = 1;
    c.gridy = 1;


    JLabel as_of_label = new JLabel("As of Date");
    as_of_label.setDisplayedMnemonic('A');
    as_of_label.setLabelFor(as_of_field);
    c.weightx = 0.0;
    select_panel.add(as_of_label, c);
    c.weightx = 0.3;
    select_panel.add(as_of_field, c);

    c.weightx = 0.0;
    select_panel.add(new JLabel("Branch"), c);
    c.weightx = 0.3;
    select_panel.add(branch_field, c);

    c.weightx = 0.0;
    select_panel.add(new JLabel("Show"), c);
    c.weightx = 0.4;
    select_panel.add(show_field, c);

    c.gridy = 2;
    c.weightx = 0.0;
    select_panel.add(new JLabel("Entity"), c);
    c.gridwidth = 5;
    c.weightx = 1.0;
    select_panel.add(entity_field, c);

    c.gridy = 0;
    select_panel.setBorder(BorderFactory.createTitledBorder("Selection"));


    desc_panel.add(desc_field);
    desc_panel.setBorder(BorderFactory.createTitledBorder("Product Description"));

    panel.add(select_panel,BorderLayout.NORTH);
    panel.add(desc_panel,BorderLayout.CENTER);


    return panel;
  }





  protected JPanel createQuantityPanel()
  {
    JPanel panel = new JPanel(new BorderLayout());
    // Hosts the summary grid's scroll container under an untitled border.
    panel.add(data_grid.getScrollContainer());
    panel.setBorder(BorderFactory.createTitledBorder(""));

    return panel;
  }



  protected void viewOrder(int row)
  {
    // The record key is the row's column 0 ID joined to the product id with a dot.
    String ledger_id = table.getIDValueAt(row, 0) + "." + product_id;
    Tools.viewEditString(this, ledger_id, true, false, true, false, false,
                         false, true);
  }



  /**
   * Displays an icon in the cell, this icon is displayed at the center of the cell
   */
  public class EclipseFormsControlCellRenderer
      extends EclipseDisplayRenderer implements ImageObserver {


    /**
     * One renderer instance is reused for every cell, so the flag is reset on each call before
     * paint reads it.
     */
    private boolean hasInfoImg = false;


    @Override
    public Component getTableCellRendererComponent(JTable jtable,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int col) {
       hasInfoImg = false;

       super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);

      // Rows whose value is "*Kit*" get the icon; the text is then cleared so only the icon shows.
      if (value.equals("*Kit*")) //This means that the component has a kit item and the icon needs to be displayed
             hasInfoImg = true;
      else
             hasInfoImg = false;


      getTextLabel().setText("");

      return this;
    }



    /**
    * Paint the cell and the image if it is a kit item
    */
    @Override
    public void paint(Graphics g) {
      super.paint(g);

      if (hasInfoImg)
        drawImageInCellCenter(infoImg, g, this);

    }



    /**
     * Draw img in the center of comp.
     * @param img Image to draw.
     * @param g Graphics object on which the image is drawn.
     * @param comp Component on which the image is drawn.
     */
    private void drawImageInCellCenter(Image img, Graphics g, JComponent comp) {
      int w = img.getWidth(comp);
      int h = img.getHeight(comp);
      // Centers the image. For a 40x20 cell and a 16x16 image: x = 20 - 8 = 12, y = 20 - 16 - 2 =
      // 2.
      int x = comp.getWidth() / 2 - w / 2;
      int y = comp.getHeight()- h - (comp.getHeight()-h)/2;
      g.drawImage(img, x, y, comp);
    }
  }


  @Override
  public void mouseClicked(MouseEvent evt)
  {

    // A double click opens the record of the row under the pointer.
    if ( evt.getClickCount() == 2)
   {

     int row = table.rowAtPoint(evt.getPoint());

       if ( row >= 0 && row <= table.getRowCount())
            viewOrder(row);
   }
  }

  @Override
  public void mousePressed(MouseEvent evt) {}
  @Override
  public void mouseReleased(MouseEvent evt) {}
  @Override
  public void mouseEntered(MouseEvent evt) {}
  @Override
  public void mouseExited(MouseEvent evt) {}



}
