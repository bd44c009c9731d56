package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StkAvailProductValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.inquiry.ProductSalesHistory;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.ProductSelection;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
  <p>Title: ProductKitMaintenance</p>
  <p>Description: This frame provides the ability to maintain kit items from either product maintenance,
  or from within order entry.  If used from within order entry, the <code>EDynArray</code> variables
  must have value of the kit components'. If the class is called from within product maintenance,
  no <code>EDynArray</code> variable needs a value and the <code>ledger</code> variable should be <code>null</code>.
  </p>
  */
public class ProductKitMaintenance extends ContentPane implements TableInputChangeListener, EditabilityVerifier, DeleteabilityVerifier,
  InputChangeListener {
  private EclipseTable table; // Table displaying the kit components
  private Product product; //Currently selected product
  private DefaultViewManager view_manager; //Used to keep track of the table views 
  /**
    Constructor used when the class is called from within product maintenance.
    The table data is read from the product and filled in getInitialData.<br>
    @param product Product object containing kit field values for a kit product
    @param stk_br String containing a stock branch id.  If this parameter is passed a null 
    or a blank string, the home branch of the user is used instead.  This parameter must not
    be a non-null string that is not a valid branch id.
    @param view_only boolean specifying whether or not the product kit is in view only mode
    */
  public ProductKitMaintenance(Product product, String stk_br, boolean view_only) {
    this.product = product;
    this.comp_qtys = product.getEField( Product.COMPONENT_QTYS );
    this.comp_pns = product.getEField( Product.COMPONENT_PNS );
    this.kit_opts = product.getEField( Product.KIT_OPTIONS );
    this.comp_cmts = product.getEField( Product.COMPONENT_COMMENTS );
    this.comp_spoils = product.getEField( Product.COMPONENT_SPOIL );
    this.prorate = product.getEField(Product.PRORATE).toBoolean();
    this.comp_keys = product.getEField( Product.COMP_KEYS );
    this.brProdCtrRec = (Tools.readControlRecord( "BRCH.PROD" )).toString();
    this.dkit_flag = Tools.uniBoolean(product.getField(Product.DYNAMIC_KIT));
    // A null or blank branch falls back to the user's home branch.
    if((stk_br != null) && (!stk_br.equals(""))) {
      this.stock_br = stk_br;
    } else {
      this.stock_br = UserInformation.getField(Initials.HOME_BRANCH).toString(1, 1);
    }
    this.setViewOnly(view_only);
  }
  /**
    Constructor used when the class is called from within order entry.
    <br>
    @param ledger Ledger object being modified by user when this class is called.
    @param prd_id String containing the id of the kit item that is being added to the order.
    @param component_qtys EDynArray needed to display the initial table information.
    @param component_pns EDynArray needed to display the initial table information.
    @param kit_options EDynArray needed to display the initial table information and to 
    save user's changes to the kit.
    @param dynamic_kit boolean specifying whether or not the current kit is dynamic.
    @param stk_br String containing a stock branch id.  If this parameter is passed a null
    or a blank string, the stock branch of the ledger is used instead.  If it is a non-blank
    string, it must be a valid branch id.
    @param view_only boolean specifying whether or not the product kit is in view only mode
    */
  public ProductKitMaintenance(Ledger ledger, String prd_id, EDynArray component_qtys, EDynArray component_pns,
    EDynArray component_comments, EDynArray component_spoil, EDynArray kit_options, boolean dynamic_kit, 
    String stk_br, boolean view_only) {
    this.ledger = ledger;
    this.comp_qtys = component_qtys;
    this.comp_pns = component_pns;
    this.comp_cmts = component_comments;
    this.comp_spoils = component_spoil;
    this.kit_opts = kit_options;
    this.dkit_flag = dynamic_kit;
    this.brProdCtrRec = (Tools.readControlRecord( "BRCH.PROD" )).toString();    
    this.product = new Product(prd_id);
    this.comp_keys = product.getEField( Product.COMP_KEYS );
    this.cn = ledger.getField( Ledger.PRODUCT_ENTITY );
    this.price_date = ledger.getField( Ledger.PRICE_DATE );
    // A null or blank branch falls back to the ledger's stock branch.
    if((stk_br != null) && (!stk_br.equals(""))) {
      this.stock_br = new String(stk_br);
    } else {
      this.stock_br = ledger.getField( Ledger.STOCK_BRANCH );
    }
    this.setViewOnly(view_only);
  }
  /**
    Creates the columns for the product kit table
    @return EclipseTableColumn[] An array of columns containing the correct definition for 
    the table
    */
  private EclipseTableColumn[] createColumns() {
    EclipseTableColumn[] result = new EclipseTableColumn[8];
    result[QTY_COL] = TableColumnFactory.createInputTableColumn("Quantity",
      new Validation("", ""), 12, false, false, 12);
    result[SPL_COL] = TableColumnFactory.createNumberColumn("Spoil %", 1, 1, true, 10);
    EDynArray showAvail = Tools.readControlRecord( "INV.INQ.DISP.AVAIL" );
    Boolean hideLC = Tools.readControlRecord( "INV.INQ.HIDE.PLC" ).toBoolean();
    // When the INV.INQ.DISP.AVAIL control record is set, product lookup uses the stock
    // availability validation. INV.INQ.HIDE.PLC is passed along to it.
    if((showAvail != null) && (!showAvail.equals(""))) {
      StkAvailProductValidation productVal = null;
      productVal = new StkAvailProductValidation("NOPDW,JMDTSOK", hideLC);
      result[PRD_COL] = TableColumnFactory.createInputTableColumn("Component Description", productVal,
        35, true, true, true, 35);
    } else {
      result[PRD_COL] = TableColumnFactory.createInputTableColumn("Component Description",
        new ProductValidation(false), 35, true, true, true, 35);
    }
    result[AVAIL_COL] = TableColumnFactory.createReadOnlyColumn("Available", "CENTER", 12);
    result[LIST_COL] = TableColumnFactory.createReadOnlyColumn("Default List", "RIGHT", 12);
    result[COST_COL] = TableColumnFactory.createReadOnlyColumn("Cost", "RIGHT", 12);
    result[COGS_COL] = TableColumnFactory.createReadOnlyColumn("COGS", "RIGHT", 12);
    result[KEY_COL] = TableColumnFactory.createCheckBoxColumn("Key", true, 6);
    return result;
  }
  /**
    Creates the table views for the set of static table columns defined in createColumns
    @param cost_ok boolean indicating whether or not to add Cost table view
    @param cogs_ok boolean indicating whether or not to add COGS table view
    @return TableView[] An array of table views as outlined in createColumns
    */
  private TableView[] createViews(boolean cost_ok, boolean cogs_ok) {
    // Availability and Default List are always indexes 0 and 1. Cost, then COGS, fill the
    // following slots. With cost only, the array has 3 views and Cost sits at index 2.
    int view_ct = 2;//Availability and Default List views are always added
    int view_no = 2;
    view_ct += (cost_ok)?1:0;
    view_ct += (cogs_ok)?1:0;
    TableView[] views = new TableView[view_ct];
    views[0] = new TableView("Availability", new int[] {QTY_COL, SPL_COL, PRD_COL, AVAIL_COL, KEY_COL} );
    views[1] = new TableView("Default List", new int[] {QTY_COL, SPL_COL, PRD_COL, LIST_COL, KEY_COL} );
    if(cost_ok) {
      views[view_no] = new TableView("Cost", new int[] {QTY_COL, SPL_COL,PRD_COL, COST_COL, KEY_COL} );
      view_no++;
    }
    if(cogs_ok) {
      views[view_no] = new TableView("COGS", new int[] {QTY_COL, SPL_COL, PRD_COL, COGS_COL, KEY_COL} );
    }
    return views;
  }
  /**
    Organizes the creation and layout of the product table
    @return EclipseTable The component's table
    */
  private EclipseTable createTable() {
    EclipseTableColumn[] cols = createColumns();
    // Every view is offered at first. getInitialData later narrows the list with the permissions
    // returned by the server.
    TableView[] views = createViews(true, true);
    view_manager = new DefaultViewManager( cols, views, this );
    EclipseTable result = new EclipseTable(view_manager, true, false);
    result.setEditabilityVerifier(this);
    result.setDeleteabilityVerifier(this);
    result.setEnterToTabMap();
    return result;
  }
  /**
    Adds inquiry menu options to the table popup menu.
    */
  protected void setTableMenus() {
    JMenuItem[] items = new JMenuItem[1];
    items[0] = createTableInquiryMenu();
    table.setPopupMenuItems(items);
  }
  /**
    Creates the inquiry menu list of possible options
    @return EMenu the inquiry menu containing all possible inquiry options
    */
  private EMenu createTableInquiryMenu() {
    EMenu menu = new EMenu("Inquiries", '\0', this, this);
    menu.addItem("Inventory Inquiry", 0, 0, false, false);
    menu.addItem("Future Ledger", 0, 0, false, false);
    menu.addItem("History Ledger", 0, 0, false, false);
    menu.addItem("Product Maint", 0, 0, false, false);
    menu.addItem("Inventory Data", 0, 0, false, false);
    menu.addItem("Sales History", 0, 0, false, false);
    return menu;
  }
  /**
    Sets the availability of the dynamic kit checkbox based on input parameter and view mode 
    @param enable boolean indicating whether or not the dynamic kit checkbox should be enabled
    */
  private void setDynamicKitEnabled(boolean enable) {
    // View-only mode always overrides the request, so the checkbox stays disabled.
    if(this.isViewOnly()) {
      enable = false;
    }
    this.dyn_kit_box.setEnabled(enable);
  }
  /**
    Sets the availability of the COGS and Cost views on the table.  The Availability and Default List views
    are always present.
    @param enable_cogs boolean indicating whether or not to enable the COGS view
    @param enable_cost boolean indicating whether or not to enable the Cost view
    */
  private void setCostCogsViewsEnabled(boolean enable_cogs, boolean enable_cost) {
    // createViews takes cost first and COGS second, the reverse of this method's parameters.
    TableView[] new_views = this.createViews(enable_cost, enable_cogs);
    this.table.setViewList(new_views);
  }
  /**
    Gets the straight data needed when the window is created, and inputs that data appropriately.  This method
    uses <code>PROD.KIT.MAINT.INIT</code> to get all of the table data, and based upon what is 
    returned, determines the state of the high level of the window.
    */
  private void getInitialData() {
    try {
      EclipseSubroutine subr = new EclipseSubroutine("PROD.KIT.MAINT.INIT", 19);
      subr.setArg(0, this.product.getID());
      subr.setArg(1, this.comp_qtys);
      subr.setArg(2, this.comp_pns);
      subr.setArg(3, this.comp_cmts);
      subr.setArg(4, this.comp_spoils);
      subr.setArg(5, this.dkit_flag?1:0);
      subr.setArg(6, this.stock_br);
      subr.setArg(7, this.price_date);
      subr.setArg(8, this.cn);
      subr.setArg(9, this.ledger != null?1:0);
      subr.setArg(18, this.comp_keys);
      subr.call();
      // Argument 12 is the authorization flag. Without it the window closes before any data is
      // shown.
      if(!Tools.uniBoolean(subr.getArg(12))) {
        EclipseOptionPane.showAuthorizationError(this);
        this.closeWindow(false);
        return;
      }
      //On an error, close the window unless the kit may be made dynamic and the user agrees
      String err_msg = subr.getArg(16);
      if(!err_msg.equals("")) {
        // Argument 17 says whether the kit could be made dynamic instead. A view-only window
        // cannot make that change, so it closes on any error.
        if(!Tools.uniBoolean(subr.getArg(17)) || isViewOnly()) {
          EclipseOptionPane.showErrorMessage("errorInitial", this, err_msg);
          closeWindow(false);
          return;
        } else {
          err_msg += "\nCreate dynamic kit?";
          int ans = EclipseOptionPane.showConfirmDialog("createKit", this, err_msg, getTitle(), EclipseOptionPane.YES_NO_OPTION);
          // An answer of 6 accepts. Only then does the kit become dynamic and the window stay
          // open.
          if(ans == EclipseOptionPane.YES_OPTION) {
            this.dkit_flag = true;
          } else {
            this.closeWindow(false);
            return;
          } 
        }
      }
      // An already view-only window stays view-only. Otherwise argument 10 may switch it to
      // view-only.
      if(!isViewOnly()) {
        this.setViewOnly(Tools.uniBoolean(subr.getArg(10)));
      }
      //update the views enabled for the new part number
      setCostCogsViewsEnabled(Tools.uniBoolean(subr.getArg(13)), Tools.uniBoolean(subr.getArg(14)));
      setDynamicKitEnabled(Tools.uniBoolean(subr.getArg(11)));
      // Table rows come from argument 15.
      this.table_data = new EDynArray(subr.getArg(15));
      if(table_data != null) {
        this.table.setData(table_data, false);
        if(table.getRowCount() > 0) {
          table.selectCellAt(0, 0); //initially no cell is selected
        }
      }
      // Comments and part numbers are kept as hidden per-row data under these keys. The rest of
      // the class reads and writes rows through them.
      Object[] keys = new Object[] {  "COMMENTS", "COMP_PNS" };
      Object[] addl = new Object[] { Tools.raise(this.comp_cmts), Tools.raise(this.comp_pns) };
      table.setData(table_data, true, keys, addl);
    } catch(SessionException e) {
      final String msg = "Error encountered while calling PROD.KIT.MAINT.INIT.";
      final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }
  /**
    Method used to change the branch used to create the kit.  This method uses 
    <code>PROD.KIT.MAINT.BLD.TABLE</code> to rebuild the table based on the new stock branch.
    */
  public void changeStockBranch() {
    // The old branch is kept so the table is rebuilt only when the branch actually changes.
    String old_stock_br = new String(this.stock_br);
    BranchInputField field = new BranchInputField("stock branch", 10, false, false, true );
    EDynArray opt = EclipseOptionPane.showInputDialog( "changeStock", this, "Enter New Stock Branch", field);
    // A cancelled or blank entry leaves the branch and the table unchanged.
    if((opt == null) || opt.toString(1,1,1).equals("")) {
      return;
    } else {
      this.stock_br = field.getID();
    }
    if(!old_stock_br.equals(this.stock_br)) {
      EDynArray new_comp_qtys = new EDynArray();
      EDynArray new_comp_pns = new EDynArray();
      EDynArray new_comp_cmts = new EDynArray();
      EDynArray new_comp_spoils = new EDynArray();
      EDynArray new_kit_opts = new EDynArray();
      EDynArray new_comp_keys = new EDynArray();
      // The current table, including unsaved edits, is gathered first so the rebuilt table keeps
      // the user's components. Only the pricing and availability for the new branch come back in
      // argument 7.
      this.getUpdateData(new_comp_qtys, new_comp_pns, new_comp_cmts, new_comp_spoils, new_kit_opts, new_comp_keys);
      try {
      EclipseSubroutine update = new EclipseSubroutine("PROD.KIT.MAINT.BLD.TABLE", 9);
      update.setArg(0, new_comp_qtys);
      update.setArg(1, new_comp_pns);
      update.setArg(2, new_comp_cmts);
      update.setArg(3, new_comp_spoils);
      update.setArg(4, this.stock_br);
      update.setArg(5, this.price_date);
      update.setArg(6, this.cn);
      update.setArg(8, new_comp_keys);
      update.call();
      this.table_data = new EDynArray(update.getArg(7));
      if(table_data != null) {
        this.table.setData(table_data);
      }
      this.branch_label.setText("Branch : " + this.stock_br);
      } catch(SessionException e) {                             
        final String msg = "Error encountered while calling PROD.KIT.MAINT.BLD.TABLE.";
        final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
        LOGGER.error(msg, e, addlInfo);
        return;        
      }
    }                       
  }
  /**
    Edits the comments of the selected table row in a dialog shown with
    <code>EclipseWindowController</code>.  If the row has no part number, the row's other values are
    cleared so that it becomes a comment-only line.
    */
  private void addComment() {
    final int row = this.table.getSelectedRow();
    // Comments are edited one row at a time, so a multi-row selection is refused.
    if((row >= 0) && (this.table.getSelectedRowCount() <= 1)) {
      final String cmt = this.table.getAdditionalData("COMMENTS", row).toString();
      TextAreaDialog c_box = new TextAreaDialog("comments", "Comments", 5, 35, isViewOnly(), true, true);
      c_box.setDisplayString(cmt.replace('\u00fd', '\n'));
      EclipseWindowController.showDialog(this, c_box, true);
      String ret = (c_box.getDisplayString()).replace('\n', '\u00fd');
      if(!ret.equals(cmt)) {
        // Long lines are folded to 35 characters, the dialog's width.
        ret = Tools.fold(ret, 35);
        // A row with no part number becomes a comment-only line, so its other cells are emptied.
        if(this.table.getAdditionalData("COMP_PNS", row).equals("")) {
          for(int j = 0; j < this.table.getColumnCount(); j++) {
            this.table.setValueAtAbsolute("", row, j, false);
          }
        }
        this.table.setAdditionalData("COMMENTS", ret, row);
        EDynArray temp = new EDynArray(this.table.getDisplayValueAt(row, PRD_COL));
        String new_val = new String(new EDynArray(Tools.raise(temp)).get(1,1,1).toString());
        if(!new_val.equals("")) {
          new_val += "\u00fb";
        }
        new_val +=  Tools.lower(Tools.lower(ret));
        this.table.setDisplayValueAt(new_val, row, PRD_COL, false);
      }
    } else {
      EclipseOptionPane.showErrorMessage("addComment", this, "No valid component is selected.");
    }
  }
  /**
    Helper method called when the quantity of a row changes.  If a part number exists at the row,
    the row is updated through <code>updateComponent</code> so that the pricing values match
    the new quantity.
    @param row the row of the table to update
    @return boolean true if the table could be successfully updated, false if it could not be
    updated for some reason.
    */
  private boolean updateQuantity(int row) {
    // A quantity change on a row with no part number needs no server update and is accepted as is.
    if((row >= 0) && !this.table.getAdditionalData("COMP_PNS", row).toString().equals("")) {
      return updateComponent(row);
    } // perform update only if one product exists at the row for a given quantity update
    return true;
  }
  /**
    Updates the selected item in the dynamic table.  If the item is a part number family, this
    method launches <code>ProductSelection.selectProductsFromFamily</code> to 
    allow the user to choose a part number from the list of part numbers returned.
    <br>
    @param row Row of the table to update
    @return boolean indicating whether or not the product was successfully updated
    */
  private boolean updateComponent(int row) {
    String err_msg;
    int pos;
    String new_pn = this.table.getIDValueAt(row, PRD_COL);
    EDynArray item_list = new EDynArray();
    // A leading "/" marks a part number family. The user picks members from it, and the list
    // returned is used in place of a single part number and quantity.
    if(new_pn.startsWith("/")) {
      item_list = ProductSelection.selectProductsFromFamily(this, this.stock_br, new_pn.substring(1));
    } else {
      item_list.set(1, new_pn);
      item_list.set(2, this.table.getDisplayValueAt(row, QTY_COL));
    }
    // The family selection returns null when the user cancels, so the component is not changed.
    if(item_list == null) {
      return false;
    }
    int item_ct = item_list.dcount(1);
    // Walks the list from the end so that deleting entry i does not shift the entries still to be
    // checked. An entry that fails a check is deleted once and the remaining checks are skipped.
    for(int i=item_ct; i>=1; i--) {
      new_pn = item_list.get(1, i).toString();
      if(new_pn.equals(this.product.getID())) {
        err_msg = "Cannot add Kit item as a component.";
        EclipseOptionPane.showErrorMessage("kitComment", this, err_msg);
        item_list.delete(1, i);
        item_list.delete(2, i);
        continue;
      }
      EDynArray pns = this.table.getAdditionalData("COMP_PNS");
      pos = Tools.locate(new_pn, pns , 0);
      if(pos > 0 && pos != (i+row)) {
        err_msg = new String("Already component # " + pos + ".");
        EclipseOptionPane.showErrorMessage("componentExists", this, err_msg);
        item_list.delete(1, i);
        item_list.delete(2, i);
        continue;
      }
      if(!isAuthorizedProd(new_pn)){
        EclipseOptionPane.showErrorMessage("error", this, "Product not Available at this Branch.");
        item_list.delete(1, i);
        item_list.delete(2, i);
      }
    }
    // Only the first surviving part number and quantity are sent. The subroutine may return
    // several products for them, and those fill the following rows.
    new_pn = item_list.get(1).toString();
    if(new_pn.isEmpty()) {
      return false;
    }
    String new_qty = item_list.get(2).toString();
    String old_pn = this.table.getAdditionalData("COMP_PNS", row).toString(); // previous part number
    //extract the comment at this row to be added back into the table.
    String old_cmt = this.table.getAdditionalData("COMMENTS", row).toString(); 
    //update this.table at this row based upon the outcome of the sub-routine's results
    try {
      EclipseSubroutine subr;
      if(ledger != null) {
        // From order entry the subroutine is tied to the ledger, with its ID, generation and sign
        // passed in arguments 2 to 4.
        subr = new OESubroutine(this.ledger.getID(), "PROD.KIT.MAINT.UPD.LINE", 18);
        subr.setArg(2, this.ledger.getID());
        subr.setArg(3, this.ledger.getGen());
        subr.setArg(4, this.ledger.getQSign());
      } else {
        subr = new EclipseSubroutine("PROD.KIT.MAINT.UPD.LINE", 18);
      }
      subr.setArg(0, new_pn);
      subr.setArg(1, new_qty);
      subr.setArg(5, this.price_date);
      subr.setArg(6, this.cn);
      subr.setArg(7, this.stock_br);
      subr.call();      
      EDynArray pn_list = new EDynArray(subr.getArg(0));
      EDynArray um_tables = new EDynArray(subr.getArg(9));
      EDynArray um_qtys = new EDynArray(subr.getArg(10));
      EDynArray avails = new EDynArray(subr.getArg(11));
      EDynArray lists = new EDynArray(subr.getArg(12));
      EDynArray costs = new EDynArray(subr.getArg(13));
      EDynArray cogs = new EDynArray(subr.getArg(14));
      EDynArray err_msgs = new EDynArray(subr.getArg(15));
      EDynArray prd_desc = new EDynArray(subr.getArg(16));
      EDynArray wrn_msgs = new EDynArray(subr.getArg(17));      
      //Show any errors returned
      for(int i=1; i<=err_msgs.dcount(1); i++) {
        String msg = err_msgs.get(1, i).toString();
        if(!msg.equals("")) {
          msg = msg.replace('\374', '\n');
          EclipseOptionPane.showErrorMessage("updateComponent", this, msg);
        }
      }
      // An empty product list means nothing usable came back. The row gets back its old part
      // number and comment, and the caller restores the cell's previous value.
      int pnCount = pn_list.dcount(1);;
      if(pnCount <= 0) { //no products on order
        restoreProduct(old_pn, old_cmt, row);
        return false;
      }
      //Show any warnings, and restore the previous product if the user declines
      for(int i=1; i<=wrn_msgs.dcount(1); i++) {
        String msg = wrn_msgs.get(1, i).toString();
        if(!msg.equals("")) {
          msg = msg.replace('\374', '\n');
          // A confirm answer of 1 declines the warning. That puts back the previous product and
          // stops before any row is overwritten.
          if(EclipseOptionPane.showConfirmDialog("updateComponent", this, msg, "Component Warning", EclipseOptionPane.YES_NO_OPTION) == EclipseOptionPane.NO_OPTION) {
            restoreProduct(old_pn, old_cmt, row);
            return false; // stop the method from running, until the product is fixed
          }
        }
      }
      int upd_row = row;
      String qty_total, qty_alpha;
      for(int i=1; i<=pnCount; i++) {
        qty_alpha = new EDynArray(subr.getArg(1)).get(1, i).toString();
        qty_total = new EDynArray(subr.getArg(8)).get(1, i).toString();
        // An empty alpha quantity means the unit of measure is still undecided, so the user picks
        // one from the valid units returned for this product.
        if(qty_alpha.equals("")) {
          EDynArray um_table = um_tables.get(1, i).raise(1);
          EDynArray um_qty = um_qtys.get(1, i).raise(1);
          EDynArray disp_values = new EDynArray();
          for(int j=1; j<=um_table.dcount(1); j++) {
            disp_values.set(1, j, um_table.get(1, j) + "   -   " + um_qty.get(1, j));
          }
          String tableHeading = "Valid Units of Measure";
          //If pnCount is more than 1, several products were returned, so the product
          //description is appended to the heading.
          if(pnCount > 1) {
            String desc = prd_desc.get(1, i).toString();
            //Truncate the description to fit into the dialog
            if(desc.length() > 55) {
              desc = desc.substring(0, 52) + "...";
            }
            tableHeading += " for " + desc;
          }
          MenuTableDialog mtd = new MenuTableDialog(this, tableHeading, disp_values, disp_values);
          Dimension d = mtd.getPreferredSize();
          mtd.setTableSize(200, (int)d.getHeight());
          mtd.showDialog();
          int um_row = mtd.getSelectedRow();
          // A closed dialog with no selection falls back to the first unit of measure.
          if(um_row < 0) {
            um_row = 0;
          }
          qty_alpha = qty_total + um_table.get(1, um_row+1).toString();
          //convert quantity to various units of measure
          int uom_qty = Tools.uniInt(um_qty.get(1, um_row+1));
          qty_total = Integer.toString(uom_qty * Integer.parseInt(qty_total.toString()));
        }
        this.table.setValueAtAbsolute(pn_list.get(1, i).toString(), upd_row, PRD_COL, false);
        this.table.setAdditionalData("COMP_PNS", pn_list.get(1, i).toString(), upd_row);
        if(i == 1) {
          this.table.setDisplayValueAt(prd_desc.get(1, i).toString()  + "\u00fb"
            + Tools.lower(Tools.lower(old_cmt)), upd_row, PRD_COL, false);
        } else {
          this.table.setDisplayValueAt(prd_desc.get(1, i).toString(), upd_row, PRD_COL, false);
        }
        this.table.setValueAtAbsolute(qty_total + "\u00fc" + qty_alpha, upd_row, QTY_COL, false);
        this.table.setIDValueAt(avails.get(1, i).toString(), upd_row, AVAIL_COL, false);
        this.table.setIDValueAt(lists.get(1, i).toString(), upd_row, LIST_COL, false);
        this.table.setIDValueAt(costs.get(1, i).toString(), upd_row, COST_COL, false);
        this.table.setIDValueAt(cogs.get(1, i).toString(), upd_row, COGS_COL, false); 
        // A row that had no part number before gets its Key box checked by default.
        if(old_pn.toString().equals("")) {
          String select = "1";
          this.table.setIDValueAt(select, upd_row, KEY_COL, false);
        }
        upd_row++;
        // Multiple products found matching family
        if(i < pnCount) {
          if(upd_row >= this.table.getRowCount()) {
            this.table.addRow();
          } else {
            this.table.insertRow(upd_row);
          }
        }
      }
      return true;
    } catch(SessionException e){
      // On a session failure the row's hidden part number and comment are reset. The caller then
      // restores the visible cell.
      this.table.setAdditionalData("COMP_PNS", old_pn, row);
      this.table.setAdditionalData("COMMENTS", old_cmt, row);
      final String msg = "Error encountered while calling PROD.KIT.MAINT.UPD.LINE.";
      final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      return false;
    }
  }
  /**
   * Checks whether the product may be used at the stock branch when products are restricted by branch.
   * @param new_pn part number to check
   * @return boolean false if the product is not authorized for the stock branch
   */
  private boolean isAuthorizedProd(final String new_pn) {
    // Branch checks apply only when the BRCH.PROD control record reads "User Branch". A product
    // with no authorized branches listed is allowed anywhere.
    if (brProdCtrRec.equals("User Branch")) {
      final EDynArray accessible_branches = new EDynArray(new Product(new_pn).getField(Product.AUTHORIZED_BRANCHES));
      if (accessible_branches != null && accessible_branches.dcount() > 0) {
        final int x = Tools.locate(this.stock_br, accessible_branches, 1, 0);
        if (x < 0) {
          return false;
        }
      }
    }
    return true;
  }
  /**
    Helper method that restores the table to the previous value of the user set product.
    @param pn Previous part number
    @param cmt Previous comment
    @param row Row of the table to restore
    */
  private void restoreProduct(String pn, String cmt, int row) {
    this.table.setAdditionalData("COMP_PNS", pn, row);
    this.table.setAdditionalData("COMMENTS", cmt, row);
    if("".equals(pn)) {
      this.table.setValueAtAbsolute("\u00fc", row, QTY_COL, false); //clear the quantity, and allow the user to try again
    }
  }
  /**
    Sets the initial high level data, based upon the calculation methods, and
    the property data.  This method sets most of the high level view data, although
    the table view may actually be updated when the frame is opened.  The data comes
    from the variables set by the constructor.
    */
  private void displayData() {
    // A dynamic kit keeps its calculation methods fixed, so the three method fields become
    // read-only.
    this.dyn_kit_box.setSelected(this.dkit_flag);
    if(this.dyn_kit_box.isSelected()) {
      this.calc_sell_field.setEditable(false);
      this.calc_cogs_field.setEditable(false);
      this.calc_cost_field.setEditable(false);
    }
    // Kit option value 2 is the Print Components flag.
    this.print_comp_box.setSelected(Tools.uniBoolean(this.kit_opts.get(1, 2)));
    // Kit options hold zero-based method positions: values 1, 3 and 4 are the sell, COGS and cost
    // methods. One is added to reach the one-based entry in calc_methods.
    this.calc_sell_field.setValue(this.calc_methods.get(1, Tools.uniInt(this.kit_opts.get(1, 1))+1));
    this.calc_cogs_field.setValue(this.calc_methods.get(1, Tools.uniInt(this.kit_opts.get(1, 3))+1));
    this.calc_cost_field.setValue(this.calc_methods.get(1, Tools.uniInt(this.kit_opts.get(1, 4))+1));
    this.prorate_box.setSelected(this.prorate);
  }
  /**
    Confirms the user's decision to save their data, discard it, or stay with the current window.
    If the user chooses to save, the product or the order data is updated with the new information, and the
    result variable of the frame is set to <code>UPDATE_OPTION</code>
    @return boolean Indicating whether to remove the window from the desktop (<code>true</code>), 
    or keep the window active on the desktop (<code>false</code>)
    */
  private boolean confirmSave() {
    int ans;
    boolean has_product;
    boolean has_key;
    boolean exit_ok = true;
    EDynArray new_comp_qtys = new EDynArray();
    EDynArray new_comp_pns = new EDynArray();
    EDynArray new_comp_cmts = new EDynArray();
    EDynArray new_comp_spoils = new EDynArray();
    EDynArray new_kit_opts = new EDynArray();
    EDynArray new_comp_keys = new EDynArray();
    boolean has_changed = getUpdateData(new_comp_qtys, new_comp_pns, new_comp_cmts, new_comp_spoils, new_kit_opts, new_comp_keys);
    if(has_changed) {
      ans = EclipseOptionPane.showSaveDialog("save", this);
      switch(ans) {
        // -1 and 0 keep the window open, 1 discards the changes, and 6 saves. Any other answer
        // also keeps the window open.
        case EclipseOptionPane.CLOSED_OPTION:
        case EclipseOptionPane.CANCEL_OPTION:
          exit_ok = false;
          break;
        case EclipseOptionPane.NO_OPTION: // discard the changes
          // Discarding also clears the recalculation flag, so callers do not reprice.
          this.price_changed = false;
          exit_ok = true;
          break;
        case EclipseOptionPane.YES_OPTION: // perform update to product file, or send back to ledger
          has_key = false;
          has_product = false;
          for(int i=0; i<this.table.getRowCount(); i++) {
            if(!this.table.getIDValueAt(i, PRD_COL).equals("")) {
              has_product = true;
            }
            //if any keys exist, the Yes option can exist
            if(Tools.uniBoolean(this.table.getIDValueAt(i, KEY_COL))) {
              has_key = true;
            }
          }
          // A save needs at least one product and at least one checked Key. Otherwise the window
          // stays open with an error.
          if(has_product && has_key) {
            //save only when the kit has products and at least one of them is a key
            this.setReturnValue(UPDATE_OPTION);
            // In product maintenance the product fields are written. From order entry the arrays
            // are kept here for getUpdatedOrderData, and component keys are not returned.
            if(this.ledger == null) {
              saveProductData(new_comp_qtys, new_comp_pns, new_comp_cmts, new_comp_spoils, new_kit_opts, new_comp_keys);
            } else {
              saveOrderData(new_comp_qtys, new_comp_pns, new_comp_cmts, new_comp_spoils, new_kit_opts);
            }
            exit_ok = true;
          } else {
            EclipseOptionPane.showErrorMessage("noKey", this, "There must be at least one key component!");
            return false;
          } 
          break;
        default:
          exit_ok = false;
          break;
      }
    }
    return exit_ok;
  }
  /**
    Saves the Product kit data based on the frame state
    */
  private void saveProductData(EDynArray new_comp_qtys, EDynArray new_comp_pns, EDynArray new_comp_cmts,
    EDynArray new_comp_spoils, EDynArray new_kit_opts, EDynArray new_comp_keys) {
    this.product.setField(Product.COMPONENT_QTYS, new_comp_qtys);
    this.product.setField(Product.COMPONENT_PNS, new_comp_pns);
    this.product.setField(Product.COMPONENT_COMMENTS, new_comp_cmts);
    this.product.setField(Product.COMPONENT_SPOIL, new_comp_spoils);
    this.product.setField(Product.KIT_OPTIONS, new_kit_opts);
    this.product.setField(Product.DYNAMIC_KIT, this.dkit_flag?"1":"0");
    this.product.setField(Product.PRORATE, prorate_box.getValue());
    this.product.setField(Product.COMP_KEYS, new_comp_keys);
  }
  /**
    Saves the order data based on the frame state
    */
  private void saveOrderData(EDynArray new_comp_qtys, EDynArray new_comp_pns, EDynArray new_comp_cmts,
    EDynArray new_comp_spoils, EDynArray new_kit_opts) {
    this.comp_qtys = new_comp_qtys;
    this.comp_pns = new_comp_pns;
    this.comp_cmts = new_comp_cmts;
    this.comp_spoils = new_comp_spoils;
    this.kit_opts = new_kit_opts;
  }
  /**
    Returns the kit data saved for the order: quantities, part numbers, comments, spoils and kit options
    */
  public EDynArray[] getUpdatedOrderData() {
    EDynArray[] ret = new EDynArray[5];
    ret[0] = this.comp_qtys;
    ret[1] = this.comp_pns;
    ret[2] = this.comp_cmts;
    ret[3] = this.comp_spoils;
    ret[4] = this.kit_opts;
    return ret;
  }
  /**
    Fills the given EDynArrays with the kit data from the window and the table, and determines
    whether anything changed.  Rows with a quantity and a part number are stored as components;
    rows without a quantity store only their comment.
    @param new_comp_qtys The quantities to be saved to the database.
    @param new_comp_pns The part numbers to be saved to the database.
    @param new_comp_cmts The comments to be saved to the database.
    @param new_comp_spoils The spoils to be saved to the database.
    @param new_kit_opts The kit options to be saved to the database.
    @param new_comp_keys The kit keys to be saved to the database.
    @return boolean true if the kit data changed
    */
  private boolean getUpdateData(EDynArray new_comp_qtys, EDynArray new_comp_pns, EDynArray new_comp_cmts, EDynArray new_comp_spoils,
    EDynArray new_kit_opts, EDynArray new_comp_keys) {
    int pos;
    pos = getCalcMethodValue(this.calc_sell_field.getID());
    // Kit option positions: 1 is the sell method, 2 is print components, 3 is the COGS method and
    // 4 is the cost method, matching displayData.
    new_kit_opts.insert(1, 1, Integer.toString(pos));
    new_kit_opts.insert(1, 2, this.print_comp_box.isSelected()?"1":"0");
    pos = getCalcMethodValue(this.calc_cogs_field.getID());
    new_kit_opts.insert(1, 3, Integer.toString(pos));
    pos = getCalcMethodValue(this.calc_cost_field.getID());
    new_kit_opts.insert(1, 4, Integer.toString(pos));
    //store items in the table
    String qty, pn, cmt, spl, key;
    int ct = this.table.getRowCount();
    // Component numbers count only the rows that are stored, so blank rows leave no gaps.
    int comp = 1;
    for(int i=0; i<ct; i++) {
      qty = this.table.getIDValueAt(i, QTY_COL);
      pn = this.table.getAdditionalData("COMP_PNS", i).toString();
      cmt = this.table.getAdditionalData("COMMENTS", i).toString();
      spl = this.table.getIDValueAt(i, SPL_COL);
      key = Tools.uniBoolean(this.table.getIDValueAt(i, KEY_COL))?"1":"0";
      // A non-blank spoil percentage is converted with a scale of 0 before storing.
      spl = ((spl != null) && (!spl.equals("")))? Tools.iconvMR(spl, 0) : "";
      // A row without a quantity keeps only its comment. A row with a quantity but no part number
      // is dropped.
      if(qty.equals("")) {
        if(!cmt.equals("")) {
          //comment-only line: store just the comment
          new_comp_cmts.insert(1, comp, Tools.lower(cmt));
          comp++;
        }
      } else {
        if(!pn.equals("")){
          new_comp_qtys.insert(1, comp, qty);
          new_comp_pns.insert(1, comp, pn);
          new_comp_cmts.insert(1, comp, Tools.lower(cmt));
          new_comp_spoils.insert(1, comp, spl);
          new_comp_keys.insert(1, comp, key);
          comp++;
        }
      }
    }
    //trim new data
    String quantitiesTrimmed =  Tools.trim(new_comp_qtys, '\u00fd', 2);
    new_comp_qtys = new EDynArray(quantitiesTrimmed);    
    
    String pnTrimmed =  Tools.trim(new_comp_pns, '\u00fd', 2);
    new_comp_pns = new EDynArray(pnTrimmed);       
    
    String cmtTrimmed =  Tools.trim(new_comp_cmts, '\u00fd', 2);
    new_comp_cmts = new EDynArray(cmtTrimmed);    
    
    String splTrimmed =  Tools.trim(new_comp_spoils, '\u00fd', 2);
    new_comp_spoils = new EDynArray(splTrimmed);
    
    // Pricing changes when quantities, part numbers, spoils, the sell, COGS or cost methods, or
    // keys differ. Comments, print components and prorate change only has_changed.
    if(new_comp_qtys.toString().equals(Tools.trim(this.comp_qtys, '\u00fd', 2)) && 
      new_comp_pns.toString().equals(Tools.trim(this.comp_pns, '\u00fd', 2)) &&
       new_comp_spoils.toString().equals(Tools.trim(this.comp_spoils, '\u00fd', 2)) &&
      (Tools.uniInt(new_kit_opts.get(1, 1)) == Tools.uniInt(this.kit_opts.get(1, 1))) &&
      (Tools.uniInt(new_kit_opts.get(1, 3)) == Tools.uniInt(this.kit_opts.get(1, 3))) &&
      (Tools.uniInt(new_kit_opts.get(1, 4)) == Tools.uniInt(this.kit_opts.get(1, 4))) &&
      new_comp_keys.toString().equals(Tools.trim(this.comp_keys, '\u00fd', 2))) {
      this.price_changed = false;
    } else {
      this.price_changed = true;
    }              
    boolean has_changed;
    if(new_comp_cmts.toString().equals(Tools.trim(this.comp_cmts, '\u00fd', 2)) &&
      (Tools.uniInt(new_kit_opts.get(1, 2)) == Tools.uniInt(this.kit_opts.get(1, 2))) && 
      !this.price_changed &&
      (product.getEField(Product.PRORATE).toBoolean() == prorate)) {
      has_changed = false;
    } else {
      has_changed = true;
    }
    // Any input change event, such as toggling a checkbox, forces a save prompt even if the values
    // ended up the same.
    if(changed) {
      has_changed = true;
    }
    return has_changed;
  }  
  /**
    Helper method to get the value of the current calculation method (the position number)
    @param method String containing the calculation method
    @return int containing the position of the current method with respect to <code>calc_methods</code>
    */
  private int getCalcMethodValue(String method) {
    // Maps a method name to its zero-based position. "Sum Component Prices, Less Kit Discount" is
    // found at 2 and stored as 1. An unknown name falls back to 0, "Use Kit Product Price".
    int pos = Tools.locate(method, this.calc_methods, 1, 0);
    if(pos < 1) {
      pos = 0;
    } else {
      pos--;
    }
    return pos;
  }
  /**
    Tells whether the line item prices should be recalculated.  Set by <code>getUpdateData</code>
    when quantities, part numbers, spoils, calculation methods or keys changed, and reset when the
    window is opened or the changes are discarded.
    @return boolean Indicates whether or not the pricing data actually changed
    */
  public boolean shouldRecalcPrice() {
    return this.price_changed;
  }
  /** Implementation of abstract method in the ContentPane class */
  @Override
  public void initContent() {
    this.table = createTable();
    this.table.addTableInputChangeListener(this);
    this.table.setHelpID("kitTable");
    this.setTableMenus();
    
    JPanel desc_panel = new JPanel();
    desc_panel.setBorder(BorderFactory.createEtchedBorder());
    desc_panel.setLayout(new GridBagLayout());
    GridBagConstraints d_gbc = new GridBagConstraints();
    this.desc_field = new TextAreaInput("description_inp", 3, 35);
    this.desc_field.setEditable(false);
    this.desc_field.setValue(this.product_desc);
    
    d_gbc.insets = new Insets(10, 5, 10, 5); 
    d_gbc.weightx = 0.0;
    d_gbc.anchor = GridBagConstraints.NORTH;
    desc_panel.add(new JLabel("Description"), d_gbc);
    
    d_gbc.weightx = 1.0;
    d_gbc.gridx = 1;
    d_gbc.fill = GridBagConstraints.HORIZONTAL;
    desc_panel.add(this.desc_field, d_gbc);
    
    String calc_meth_string = this.calc_methods.toString();
    this.calc_sell_field = new InputField("calc sell", new Validation("D:" + calc_meth_string, ""), 40, false);
    this.calc_cost_field = new InputField("calc cost", new Validation("D:" + calc_meth_string, ""), 40, false);
    this.calc_cogs_field = new InputField("calc cogs", new Validation("D:" + calc_meth_string, ""), 40, false);
    this.dyn_kit_box = new EclipseCheckBox("dynamic kit", "Dynamic Kit");
    this.dyn_kit_box.addInputChangeListener(this);
    this.dyn_kit_box.setEnterToTabMap(true);
    this.print_comp_box = new EclipseCheckBox("Print Components", "Print Components");
    this.print_comp_box.addInputChangeListener(this);
    this.print_comp_box.setEnterToTabMap(true);
    this.prorate_box = new EclipseCheckBox("Prorate Price", "Prorate Price");
    this.prorate_box.addInputChangeListener(this);
    this.prorate_box.setEnterToTabMap(true);
    InputPanel inp_panel = new InputPanel();
    inp_panel.add("Calculate Sell Method", this.calc_sell_field);
    inp_panel.add("Calculate Cost Method", this.calc_cost_field);
    inp_panel.add("Calculate COGS Method", this.calc_cogs_field);
    inp_panel.setBorder(BorderFactory.createTitledBorder("Calculation Methods"));
    
    JPanel box_p = new JPanel(new FlowLayout(FlowLayout.CENTER, 25, 0));
    box_p.add(this.dyn_kit_box);
    box_p.add(this.print_comp_box);
    box_p.add(this.prorate_box);
    box_p.setBorder(BorderFactory.createTitledBorder(""));    
    JPanel center_p = new JPanel(new BorderLayout());
    center_p.add(box_p, BorderLayout.NORTH);
    center_p.add(inp_panel, BorderLayout.SOUTH);
    
    this.addViewOnlyComponent(this.calc_sell_field);
    this.addViewOnlyComponent(this.calc_cost_field);
    this.addViewOnlyComponent(this.calc_cogs_field);
    this.addViewOnlyComponent(this.dyn_kit_box);
    this.addViewOnlyComponent(this.print_comp_box);
    this.addViewOnlyComponent(this.prorate_box);
    this.setTitle("Product Kit Maintenance");
    final EclipseStatusBar sbar = new EclipseStatusBar();
    status_bar_label = new ELabel("status_lbl", "Product : ");
    sbar.add(status_bar_label, 0.80);
    branch_label = new ELabel("branch_lbl", "Branch :");
    sbar.add(branch_label, 0.75);
    view_only_label = new ELabel("view_lbl", "");
    sbar.add("", view_only_label, 10, 1.0);
    JPanel top = new JPanel(new BorderLayout());
    top.add(desc_panel, BorderLayout.NORTH);
    top.add(center_p, BorderLayout.SOUTH);
    this.setLayout(new BorderLayout());
    this.add(top, BorderLayout.NORTH);
    this.add(this.table.getScrollContainer(), BorderLayout.CENTER);
    this.add(sbar, BorderLayout.SOUTH);
  }
  /** Implementation of abstract method in the ContentPane class */
  @Override
  public boolean hasExternalMenus() {
    return true;
  }
  /** Implementation of abstract method in the ContentPane class */
  @Override
  public Component[] getExternalMenus() {
    EMenu[] menu = new EMenu[3];
    menu[0] = new EMenu("File", 'F', this, this);
    menu[0].addItem("Change Branch", 'B', 'B', false, false);
    menu[0].addSeparator();
    menu[0].addExitItem();
    menu[1] = new EMenu("Inquiries", 'I', this, this);
    menu[1].addItem("Inventory Inquiry", 'I', 'I', false, false);
    menu[1].addItem("Future Ledger", 'F', 'F', false, false);
    menu[1].addItem("History Ledger", 'H', 'H', false, false);
    menu[1].addItem("Product Maint", 'P', 'P', false, false);
    menu[1].addItem("Inventory Data", 'D', 'D', false, false);
    menu[1].addItem("Sales History", 'S', 'S', false, false);
    menu[1].addItem("Comment", 'T', 'T', false, false);
    menu[2] = new EMenu("View", 'V', this, this);
    JMenu view_menu = view_manager.getViewMenu("Change View");
    view_menu.setMnemonic('V');
    menu[2].add(view_menu);
    return menu;
  }
  /** Implementation of method in interface <code>InputChangeListener</code> */
  @Override
  public void inputValueChanged(InputChangeEvent e) {
    Object src = e.getSource();
    if(src.equals(dyn_kit_box)) {
      // Only the change from regular to dynamic is confirmed, because it cannot be undone.
      if(dyn_kit_box.isSelected() && !this.dkit_flag) {
        String dyn_msg = "WARNING! A Dynamic kit may not be changed back to a regular kit.";
        int ans = EclipseOptionPane.showConfirmDialog("cannotConvert", this, dyn_msg, 
          this.getTitle(), EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
        // An answer of 3 confirms. The methods are then forced to the first method, "Use Kit
        // Product Price", and the fields and the checkbox are locked.
        if(ans == EclipseOptionPane.OK_OPTION) {
          this.dkit_flag = true;
          this.calc_sell_field.setValue(this.calc_methods.get(1,1).toString());
          this.calc_cost_field.setValue(this.calc_methods.get(1, 1).toString());
          this.calc_cogs_field.setValue(this.calc_methods.get(1, 1).toString());
          this.calc_sell_field.setEnabled(false);
          this.calc_cost_field.setEnabled(false);
          this.calc_cogs_field.setEnabled(false);
          this.setDynamicKitEnabled(false);
        } else {
          // A declined change unchecks the box again.
          this.dyn_kit_box.setSelected(false);
        }
      }
    } else if(src.equals(prorate_box)) {
      prorate = prorate_box.isSelected();
    }
    // Marks the window as changed for every input event, including a declined dynamic kit change.
    this.changed = true;
  }
  /** Implementation of abstract method in <code>ContentPane</code> */
  @Override
  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();
    if(cmd.equals("Inventory Inquiry") || cmd.equals("Future Ledger") || 
      cmd.equals("Product Maint") || cmd.equals("Inventory Data") || cmd.equals("Sales History") || 
      cmd.equals("History Ledger")) {
      this.displayInquiry(cmd);
    } else if(cmd.equals("Comment")) {
      this.addComment();
    } else if (cmd.equals("Change Branch")) {
      this.changeStockBranch();
    } else if(cmd.equals("Exit")) {
      this.closeWindow();
    }
  }
  /**
    This method allows an inquiry to be done on the selected line item.
    @param cmd String passed from the menu description
    */
  public void displayInquiry(String cmd) {
    final int row = table.getSelectedRow();
    if(row < 0) {
      EclipseOptionPane.showErrorMessage("noValidComponent", this, "No Valid component is selected.");
      return;
    }
    String cpn = table.getAdditionalData("COMP_PNS", row).toString();
    if(cpn != null && !cpn.equals("")) {
      ContentPane window;
      if(cmd.equals("Inventory Inquiry")) {
        window = new InventoryInquiry(cpn, view_only);
        EclipseWindowController.createWindow(this, window);
      } else if(cmd.equals("Future Ledger")) {
        window = new ProductFutureLedger(cpn, this.stock_br);
        EclipseWindowController.createWindow(this, window);
      } else if(cmd.equals("History Ledger")) {
        window = new InventoryHistoryLedger(cpn, "", this.stock_br);
        EclipseWindowController.createWindow(this, window);
      } else if(cmd.equals("Product Maint")) {
        window = new ProductMaint(cpn);
        EclipseWindowController.createWindow(this, window);
      } else if(cmd.equals("Inventory Data")) {
        window = new PrimaryInventoryMaint(cpn);
        EclipseWindowController.createWindow(this, window);
      } else {
        ProductSalesHistory sls_hist = new ProductSalesHistory(cpn, this.stock_br);
        sls_hist.setViewOnly(true);
        EclipseWindowController.createWindow(this, sls_hist);
      }
    }
  }
  /** Implementation of abstract method in <code>TableInputChangeListener</code> */
  @Override
  public void inputValueChanged(TableInputChangeEvent evt) {
    final int col = evt.getColumn();
    final int row = evt.getRow();
    final String old_id = evt.getOldID();
    final String old_disp = evt.getOldDisplayString();
    if(col == QTY_COL) { // changing quantity
      if(!this.updateQuantity(row)) {
        this.table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
      }
    } else if(col == PRD_COL){ // changing the component
      if(!this.updateComponent(row)) {
        this.table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
      }
    }
    this.table.requestFocus();
  }
  /** 
    Implementation of <code>EclipseFrameListener</code> 
    @param evt <code>EclipseFrameEvent</code>
    */
  @Override
  public void frameOpened(EclipseFrameEvent evt) {
    // The flag is cleared on open so that only edits made in this window trigger repricing.
    this.price_changed = false;
    this.status_bar_label.setText("Product : " + this.product.getID());
    this.setTitle("Product Kit Maintenance - " + this.product.getField(Product.DESC_LINE_1));
    this.desc_field.setValue(product.getDescription());
    this.branch_label.setText("Branch : " + this.stock_br);
    // Loads the table and permissions before displayData, because getInitialData may turn the kit
    // dynamic, which displayData reads.
    this.getInitialData();
    this.displayData();
    if(this.isViewOnly()) {
      view_only_label.setForeground(Color.red);
      view_only_label.setText("View Only");
    }
  }
  /** Implementation of method in abstract class <code>EditabilityVerifier</code> */
  @Override
  public boolean verifyEditability(int row, int col) {
    if(this.isViewOnly()) {
      return false;
    }  
    boolean can_edit = false;
    switch(col) {
      case QTY_COL:
        can_edit = true;
        break;
      case SPL_COL: // if quanity is set, allow to set spoil
        // Column 0 is the quantity column. Spoil, component and key can be edited only once a
        // quantity is entered.
        if(valExists(row, 0)) {
          can_edit = true;
        }
        break;
      case PRD_COL: // if quantity is set, allow to set component
        if(valExists(row, 0)) {
          can_edit = true;
        }
        break;
      case KEY_COL: // if quantity is set, allow key to change
        if(valExists(row, 0)) {
          can_edit = true;
        }
        break;
    }
    return can_edit;
  }
  /** Implementation of method in abstract class <code>DeleteabilityVerifier</code> */
  @Override
  public boolean verifyDeleteability(int row) {
    // Outside order entry any row can be deleted.
    if(this.ledger == null) {
      return true; // no check needed if not on order
    }
    int ct = this.table.getRowCount();
    int prds=0;
    for(int i=0; i<ct; i++) {
      // Counts the rows holding a part number. Comment-only rows are not counted.
      prds += this.table.getAdditionalData("COMP_PNS", i).toString().equals("")?0:1;
    }
    if(prds > 1) {
      return true;
    } else {
      //a kit on order must keep at least one product, so deleting is refused
      //when no more than one product is left
      String err_msg = "You cannot delete every item from a kit on order.";
      EclipseOptionPane.showErrorMessage("cannotDelete", this, err_msg);      
      return false;
    }
  }
  /**
    Checks to see if a non-blank value exists at the specified location of the table
    @param row Row to check for non-blank value
    @param col Column to check for non-blank values
    @return <code>boolean</code> True if a non-blank value exists at the given row and column.
    */
  public boolean valExists(int row, int col) {
    if(this.table.getIDValueAt(row, col).equals(""))  {
      return false;
    }
    return true;
  }  
  /**
    Implementation of <code>EclipseInternalFrame</code> method
    @return <code>true</code> if ok to close window; <code>false</code> otherwise
    */
  @Override
  public boolean windowCloseAllowed() {
    boolean exit_ok = true;
    if(!this.isViewOnly()) {
      // A cell still being edited is ended first so its value is part of the change check.
      if(this.table.isEditing()) {
        this.table.stopEditing();
      }
      exit_ok  = this.confirmSave();
    }
    return exit_ok;
  }
  private String product_desc = new String();
  private EDynArray comp_qtys;
  private EDynArray comp_pns;
  private EDynArray kit_opts;
  private EDynArray comp_cmts;
  private EDynArray comp_spoils;
  private EDynArray comp_keys;
  private EDynArray table_data;
  private Ledger ledger;
  private boolean dkit_flag;
  private String stock_br;
  private String price_date = new String();
  private String cn = new String();
  private String brProdCtrRec = new String();
  private InputField calc_sell_field;
  private InputField calc_cost_field;
  private InputField calc_cogs_field;
  private EclipseCheckBox dyn_kit_box;
  private EclipseCheckBox print_comp_box;
  private boolean changed;
  private ELabel status_bar_label;
  private ELabel view_only_label;
  private ELabel branch_label;
  private TextAreaInput desc_field;
  private EclipseCheckBox prorate_box;
  private boolean prorate;
  private static EDynArray calc_methods = new EDynArray("Use Kit Product Price\u00fdSum Component Prices, Less Kit Discount\u00fdSum Discounted Component Prices");
  private static final int QTY_COL = 0;
  private static final int SPL_COL = 1;
  private static final int PRD_COL = 2;
  private static final int AVAIL_COL = 3;
  private static final int LIST_COL = 4;
  private static final int COST_COL = 5;
  private static final int COGS_COL = 6;
  private static final int KEY_COL = 7;
  private static final int AVAIL_VIEW = 0;
  private static final int LIST_VIEW = 1;
  private boolean price_changed;
  public static String UPDATE_OPTION = "UPDATE";
  public static String CANCEL_OPTION = "CANCEL";
  private static final String CLASS_NAME = ProductKitMaintenance.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
