package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.table.MenuTableDialog;

public class InventoryHistoryLedgerSelect {

  public InventoryHistoryLedgerSelect(ContentPane parent, String default_oid_selection) {
    this.parent = parent;
    // A null or empty default selects the six order types S, P, T, A, W and R.
    if (default_oid_selection == null || default_oid_selection.equals("")) {
      all_oid_selections = new EDynArray("S,P,T,A,W,R".replace(',', '\u00fd'));
    }
    else
      all_oid_selections = new EDynArray(default_oid_selection);
    
    all_stock_selections = new EDynArray("S,F,O,R,L,T,D,P,E,M,V,C".replace(',', '\u00fd'));

    stock_selections = new EDynArray(all_stock_selections);  
    oid_selections = new EDynArray(all_oid_selections);
    show_branch_only = false;
    show_open_serial_only = false;
    canceled = false;
  }

  public EDynArray getStockSelections() {
    return stock_selections;
  }

  public EDynArray getOIDSelections() {
    return oid_selections;
  }

  public boolean showBranchOnly() {
    return show_branch_only;
  }

  public boolean showOpenSerialNumbersOnly() {
    return show_open_serial_only;
  }

  public boolean shouldUpdate() {
    return !canceled;
  }

  /**
   * Unlike the constructor, this assigns the "all" arrays themselves to the working fields.
   */
  public void reset() {  
    stock_selections = all_stock_selections;
    oid_selections = all_oid_selections;
    show_branch_only = false;
    show_open_serial_only = false;
    canceled = false;
  }


  /**
   * Menu rows are numbered from 0 in the order of valid_selections, and the switch cases depend on
   * that order.
   */
  public void show() {
    canceled = false;
    MenuTableDialog mt = new MenuTableDialog(parent, "Sales Types", valid_selections, valid_selections);
    mt.showDialog();
    int row = mt.getSelectedRow();
    if (row < 0) {
      canceled = true;
      return;
    }

    show_open_serial_only = false;
    EDynArray prior_oids = oid_selections;
    switch (row) {
    case 0:   // All
      show_branch_only = false;
      oid_selections = all_oid_selections;
      stock_selections = all_stock_selections;
      break;
    case 1:   // Sales
      // The order type is set first so a choice made in a reopened menu is kept;
      // cancelling the inner list reopens show through recursion.
      oid_selections = new EDynArray("S");
      // selectTypes may re-enter show, so canceled reflects the last menu the user left.
      selectTypes("Stock Types", sales_selections);
      if (canceled)
        oid_selections = prior_oids;
      break;
    case 2:   // Purchases
      oid_selections = new EDynArray("P");
      selectTypes("Stock Types", purchace_selections);
      if (canceled)
        oid_selections = prior_oids;
      break;
    case 3:   // Transfers
      oid_selections = new EDynArray("T");
      selectTypes("Stock Types", transfer_selections);
      if (canceled)
        oid_selections = prior_oids;
      break;
    case 4:   // Adjustments
      show_branch_only = false;
      oid_selections = new EDynArray("A");
      stock_selections = all_stock_selections;
      break;
    case 5:   // Work Orders
      show_branch_only = false;
      oid_selections = new EDynArray("W");
      stock_selections = all_stock_selections;
      break;
    case 6:   // Open Serial No.
      // "XX" matches no word in set(), so set() falls to its last branch and restores all order
      // and stock types.
      show_open_serial_only = true;
      set("XX");
      break;
    case 7:   // Rentals
      show_branch_only = false;
      oid_selections = new EDynArray("R");
      stock_selections = all_stock_selections;
      break;
    }
  }

  /**
   * Cancelling this list reopens the top menu rather than ending the selection.
   */
  protected void selectTypes(String title, EDynArray ids) {
    MenuTableDialog mt = new MenuTableDialog(parent, title, ids, ids);
    mt.showDialog();
    if (mt.getSelectedRow() < 0)
      show();
    else
      set(mt.getSelectedID());
  }

  /**
   * Maps a stock-type menu word to stock codes and clears the branch-only flag first. "Tagged"
   * selects two codes, T and P. "BR..." keeps all stock types and turns on branch-only. Any
   * unknown word resets both the stock and the order-type lists.
   */
  protected void set(String word) {
    show_branch_only = false;
    if (word.equals("All"))
      stock_selections = all_stock_selections;
    else
    if (word.equals("Directs"))
      stock_selections = new EDynArray("D");
    else
    if (word.equals("Stock"))
      stock_selections = new EDynArray("S");
    else
    if (word.equals("Defective"))
      stock_selections = new EDynArray("F");
    else
    if (word.equals("Over Shipment") || word.equals("Overship"))
      stock_selections = new EDynArray("O");
    else
    if (word.equals("Review"))
      stock_selections = new EDynArray("R");
    else
    if (word.equals("Display"))
      stock_selections = new EDynArray("L");
    else
    if (word.equals("Tagged"))
      stock_selections = new EDynArray("T\u00fdP");
    else
    if (word.equals("Procure"))      
      stock_selections = new EDynArray("P");
    else
    if (word.equals("Except"))
      stock_selections = new EDynArray("E");
    else
    if (word.equals("Remnant"))
      stock_selections = new EDynArray("M");
    else
    if (word.equals("VendCnsgn"))
      stock_selections = new EDynArray("V");
    else
    if (word.equals("CustCnsgn"))
      stock_selections = new EDynArray("C");
    else
    if (word.equals("BR...")) {
      show_branch_only = true;
      stock_selections = all_stock_selections;
    }
    else {
      stock_selections = all_stock_selections;
      oid_selections = all_oid_selections;
    }
  }

// Fields
  protected ContentPane parent;

  protected EDynArray all_oid_selections;
  protected EDynArray oid_selections;

  protected EDynArray all_stock_selections;
  protected EDynArray stock_selections;
 
  protected boolean show_branch_only;
  protected boolean show_open_serial_only;
  protected boolean canceled;

  /**
   * This order must match the switch cases in show().
   */
  protected static final EDynArray valid_selections = new EDynArray("All,Sales,Purchases,Transfers,Adjustments,Work Orders,Open Serial,Rentals".
                                            replace(',', '\u00fd'));
  /**
   * Each word here must match a string in set(), or choosing it falls to the reset branch.
   * "Overship" appears only in the transfer list.
   */
  protected static final EDynArray sales_selections = new EDynArray("All,Stock,Directs,Tagged,Defective,Review,Over Shipment,Display,Except,Remnant,Procure,CustCnsgn,BR...".
                                            replace(',', '\u00fd'));
  protected static final EDynArray purchace_selections = new EDynArray("All,Stock,Directs,Tagged,Defective,Review,Over Shipment,Display,Procure,VendCnsgn,BR...".
                                            replace(',', '\u00fd'));
  protected static final EDynArray transfer_selections = new EDynArray("All,Stock,Tagged,Defective,Review,Overship,Display,Procure,BR...".
                                            replace(',', '\u00fd'));
}//end class InventoryHistoryLedgerSelect
