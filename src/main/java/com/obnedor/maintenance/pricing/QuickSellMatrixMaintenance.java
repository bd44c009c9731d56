/*
 * A sell-side quick matrix maintenance pane built on QuickMatrixMaintenance. The constructor reads
 * three authorization keys into key_level, hasCostEditKey and hasCOGSEditKey, and those values
 * then decide which columns can be edited, which views and menu items exist, whether copying is
 * allowed and when the pane becomes view-only. getMatrixTable builds the 46-column model and its
 * views into a DefaultViewManager and registers this pane for view changes. createMenus reads
 * view_manager, so getMatrixTable must run before it. Column positions are shared through the MX_
 * constants, which index the column array, the view lists, and the row lookups in actionPerformed
 * and checkMoveInTable.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.Authorization;
import com.obnedor.AuthorizationKey;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.client.ClientResources;
import com.obnedor.files.Initials;
import com.obnedor.inputs.CurrencyValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.FormulaValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.KeyStroke;

/**
 * Listens both for menu and popup actions and for view switches, so access rules are applied again
 * whenever the user changes view.
 */
public class QuickSellMatrixMaintenance extends QuickMatrixMaintenance
  implements ActionListener, TableViewChangeListener {
  /**
   * Holds the four top-level menus; it stays null until createMenus runs, and getExternalMenus
   * returns it unchanged.
   */
  protected EMenu[] menus;
  /**
   * Set in getMatrixTable and read later by createMenus, tableViewChanged and
   * getCurrentMatrixView, so those callers need the table to have been built first.
   */
  private DefaultViewManager view_manager;
  /**
   * Kept as a field so the Maintenance menu item can be registered as a view-only component; the
   * popup menu builds its own separate Rebate Information item.
   */
  private EMenuItem rebate_menu;
  private EMenuItem contract_menu;
  
  /**
   * No argument, no auto-update constructor.
   */
  public QuickSellMatrixMaintenance() {
    // Passes empty strings for all five auto-update values; setAutoUpdate decides how blanks are
    // handled.
    this("", "", "", "", "");
  }
  
  /**
   * Constructor with auto-update values.
   */
  public QuickSellMatrixMaintenance(String br, String contract, String contractName, 
     String effDate, String expDate) {
    super("Quick Sell Matrix Maintenance");
    
    // key_level gates most access: 1 or less gives the five-view list, below 2 disables Cost
    // Override in the popup, and below 4 disables Contract Maintenance, blocks copying rows that
    // hold cost or COGS bases, and makes the cost-related views view-only.
    key_level = Authorization.getLevel("SMATRIX.MAINT");
    // Any level other than -1 counts as holding the key; these two flags set editability of the
    // cost and COGS column groups and together enable adjust_formula.
    hasCostEditKey = Authorization.getLevel("SMATRIX.COST.EDIT") != -1;
    hasCOGSEditKey = Authorization.getLevel("SMATRIX.COGS.EDIT") != -1;
    
    setAutoUpdate(br, contract, contractName, effDate, expDate);
  }
  
  /**
   * Displays the matrix data and shows the split column as readable text.
   */  
  @Override
  protected void displayData() {
    super.displayData();

    // Only rows with a non-empty Defined Cells id get the split code replaced by text; other rows
    // keep whatever display value the superclass set.
    for (int i = 0; i < matrix_table.getRowCount(); i++) {
      if (!matrix_table.getIDValueAt(i, MX_DEFINED_CELLS).isEmpty()) {
        matrix_table.setDisplayValueAt(getSplitDisplayString(
           matrix_table.getIDValueAt(i, MX_SPLIT)), i, MX_SPLIT, false);
      }
    }
  }
  
  /**
   * Maps the stored split code to the same words that yne_val pairs with it: "1" gives "Yes", "2"
   * gives "Extendable", and anything else, including "0" or an empty string, gives "No".
   */
  private String getSplitDisplayString(String idValueAt) {
    String displayString = "";
    
    switch (idValueAt) {
      case "1":
        displayString = "Yes";
        break;
      case "2":
        displayString = "Extendable";
        break;
      default:
        displayString = "No";
        break;
    }
    
    return displayString;
  }

  /**
   * Gets the table that will be put in the matrix maintenance pane even for the Quick version.
   */
  @Override
  protected MatrixEclipseTable getMatrixTable() {
    // Columns and views are both built before the manager, because the manager takes both arrays
    // at construction.
    EclipseTableColumn[] columns = createTableColumns();
    TableView[] views = createTableViews();
    
    view_manager = new DefaultViewManager(columns, views, this);
    MatrixEclipseTable matrix_table = new MatrixEclipseTable(view_manager, false, true);
    // Registered after the table exists, so tableViewChanged can safely reach matrix_table,
    // adjust_formula and view_manager on its first call.
    view_manager.addTableViewChangeListener(this);
    
    return matrix_table;
  }

  /**
   * Create the eclipse columns for the matrix table.
   */
  protected EclipseTableColumn[] createTableColumns() {
    EDynArray valid_qty_types = new EDynArray("U-Unit\u00FDW-Weight\u00FDL-Load Factor\u00FDD-DFLT LIST");
    // Codes 0, 1 and 2 pair by position with No, Yes and Extendable, matching
    // getSplitDisplayString.
    DataValidation yne_val = new DataValidation(new EDynArray("0\u00FD1\u00FD2"),
       new EDynArray("No\u00FDYes\u00FDExtendable"));
    // These validations are stored in inherited fields; the single cbasis_validation instance is
    // shared by all eight cost and COGS basis columns.
    basis_validation = new BasisValidation();
    cbasis_validation = new BasisValidation();
    cell_validation = new CellValidation();
    type_validation = new TypeValidation();
    // Level-2 key attached to the cost, COGS, price value, GP, override date and currency columns.
    AuthorizationKey smatrix_auth = new AuthorizationKey("SMATRIX.MAINT", 2);
    
    // Slots 0 to 40 are filled through the MX_ constants and 41 to 45 through literal indices, so
    // each of the 46 slots is assigned before return.
    EclipseTableColumn[] cols = new EclipseTableColumn[46];
    
    cols[MX_DEFINED_CELLS] = TableColumnFactory.createInputTableColumn(
       "Defined Cells", cell_validation, 35, true, false, 35);
    cols[MX_DEFINED_CELLS].setIsUDRequired(true);
    
    cols[MX_TYPE] = TableColumnFactory.createInputTableColumn(
       "Type", type_validation, 1, false, false, 3);
    cols[MX_TYPE].setIsUDRequired(true);
    
    cols[MX_PBASIS] = TableColumnFactory.createInputTableColumn(
       "Price Basis", basis_validation, 10, true, false, 10);
    
    cols[MX_PFORM] = TableColumnFactory.createInputTableColumn(
       "Price Formula", new FormulaValidation(this), 13, true, false, 15);
    
    cols[MX_PQTY] = TableColumnFactory.createReadOnlyColumn("PQty", false, 5);
    cols[MX_PUM] = TableColumnFactory.createReadOnlyColumn("UM", false, 3);
    
    cols[MX_EFF] = TableColumnFactory.createDateColumn("Effective", true, 10);
    cols[MX_EXP] = TableColumnFactory.createDateColumn("Expires", true, 10);
    
    cols[MX_COST_BASIS] = TableColumnFactory.createInputTableColumn(
       "Cost Basis", cbasis_validation, 10, true, false, 10);
    
    cols[MX_COST_FORMULA] = TableColumnFactory.createInputTableColumn(
       "Cost Formula", new FormulaValidation(this), 13, true, false, 15);
    cols[MX_COST_BASIS].setRequiredAuthorization(smatrix_auth);
    cols[MX_COST_FORMULA].setRequiredAuthorization(smatrix_auth);
    // Cost and direct cost columns depend on the cost edit key, while the COGS pairs below depend
    // on the COGS edit key; the level-2 authorization is set separately from this editable flag.
    cols[MX_COST_BASIS].setEditable(hasCostEditKey);
    cols[MX_COST_FORMULA].setEditable(hasCostEditKey);
    
    cols[MX_DCOST_BASIS] = TableColumnFactory.createInputTableColumn(
       "(Dir) Cost Basis", cbasis_validation, 10, true, false, 10);

    cols[MX_DCOST_FORMULA] = TableColumnFactory.createInputTableColumn(
       "(Dir) Cost Formula", new FormulaValidation(this), 13, true, false, 15);
    cols[MX_DCOST_BASIS].setRequiredAuthorization(smatrix_auth);
    cols[MX_DCOST_FORMULA].setRequiredAuthorization(smatrix_auth);
    cols[MX_DCOST_BASIS].setEditable(hasCostEditKey);
    cols[MX_DCOST_FORMULA].setEditable(hasCostEditKey);
    
    cols[MX_COGS_BASIS] = TableColumnFactory.createInputTableColumn(
       "COGS Basis", cbasis_validation, 10, true, false, 10);
    
    cols[MX_COGS_FORMULA] = TableColumnFactory.createInputTableColumn(
       "COGS Formula", new FormulaValidation(this), 13, true, false, 15);
    cols[MX_COGS_BASIS].setRequiredAuthorization(smatrix_auth);
    cols[MX_COGS_FORMULA].setRequiredAuthorization(smatrix_auth);
    cols[MX_COGS_BASIS].setEditable(hasCOGSEditKey);
    cols[MX_COGS_FORMULA].setEditable(hasCOGSEditKey);
    
    cols[MX_DCOGS_BASIS] = TableColumnFactory.createInputTableColumn(
       "(Dir) COGS Basis", cbasis_validation, 10, true, false, 10);

    cols[MX_DCOGS_FORMULA] = TableColumnFactory.createInputTableColumn(
       "(Dir) COGS Formula", new FormulaValidation(this), 13, true, false, 15);
    cols[MX_DCOGS_BASIS].setRequiredAuthorization(smatrix_auth);
    cols[MX_DCOGS_FORMULA].setRequiredAuthorization(smatrix_auth);
    cols[MX_DCOGS_BASIS].setEditable(hasCOGSEditKey);
    cols[MX_DCOGS_FORMULA].setEditable(hasCOGSEditKey);
    
    cols[MX_CONTRACT] = TableColumnFactory.createInputTableColumn(
       "Contract Number", new Validation(), 20, true, false, 25);
    
    cols[MX_VENDOR] = TableColumnFactory.createInputTableColumn(
       "Vendor Name", new Validation("S:VERF.VEN.ID", "TENTITY;X;1;1"), 30, true, false, 20);
    
    cols[MX_REBATE_EFF] = TableColumnFactory.createDateColumn("(Rebate) Effective", true, 10);    
    cols[MX_REBATE_EXP] = TableColumnFactory.createDateColumn("(Rebate) Expires", true, 10);
    
    cols[MX_DCONTRACT] = TableColumnFactory.createInputTableColumn(
       "(Dir) Contract Number", new Validation(), 20, true, false, 25);
    
    cols[MX_DVENDOR] = TableColumnFactory.createInputTableColumn(
       "(Dir) Vendor Name", new Validation("S:VERF.VEN.ID", "TENTITY;X;1;1"), 30, true, false, 20);
    
    cols[MX_DREBATE_EFF] = TableColumnFactory.createDateColumn("(Dir) Effective", true, 10);
    cols[MX_DREBATE_EXP] = TableColumnFactory.createDateColumn("(Dir) Expires", true, 10);
    
    cols[MX_PRICE_VAL] = TableColumnFactory.createNumberColumn("Price$", 2, 0, true, 10);
    
    cols[MX_GP_VAL] = TableColumnFactory.createNumberColumn("GP $", 2, 0, true, 10);
    cols[MX_GP_PERC] = TableColumnFactory.createNumberColumn("GP %", 2, 0, true, 10);
    cols[MX_PRICE_VAL].setRequiredAuthorization(smatrix_auth);
    cols[MX_GP_VAL].setRequiredAuthorization(smatrix_auth);
    cols[MX_GP_PERC].setRequiredAuthorization(smatrix_auth);
    
    cols[MX_EXP_QTY] = TableColumnFactory.createNumberColumn("Exp Qty", 2, 2, true, 8);
    
    cols[MX_EXP_TYPE] = TableColumnFactory.createInputTableColumn("Exp Type", new DataValidation(
       valid_qty_types, valid_qty_types), 1, true, false, 8);
    
    // Uses the overload with an extra boolean and -1 in the third position; stored values are the
    // codes 0, 1 and 2 from yne_val.
    cols[MX_SPLIT] = TableColumnFactory.createInputTableColumn(
       "Split", yne_val, -1, false, false, true, 8);
    
    cols[MX_COGS_OVRD] = TableColumnFactory.createDateColumn("COGS Override Date", true, 10);    
    cols[MX_COGS_OVRD].setRequiredAuthorization(smatrix_auth);
    
    cols[MX_DIR_COGS_OVRD] = TableColumnFactory.createDateColumn("Direct COGS Override Date", true, 10);    
    cols[MX_DIR_COGS_OVRD].setRequiredAuthorization(smatrix_auth);
    
    cols[MX_COST_OVRD] = TableColumnFactory.createDateColumn("Cost Override Date", true, 10);    
    cols[MX_COST_OVRD].setRequiredAuthorization(smatrix_auth);
    
    cols[MX_DIR_COST_OVRD] = TableColumnFactory.createDateColumn("Direct Cost Override Date", true, 10);    
    cols[MX_DIR_COST_OVRD].setRequiredAuthorization(smatrix_auth);
    
    cols[MX_SELL_PRC_OVRD] = TableColumnFactory.createDateColumn("Sell Price Override Date", true, 10);
    cols[MX_SELL_PRC_OVRD].setRequiredAuthorization(smatrix_auth);
    
    cols[MX_CURRENCY] = TableColumnFactory.createInputTableColumn("Currency", new CurrencyValidation(), 6, false, false, true);
    cols[MX_CURRENCY].setRequiredAuthorization(smatrix_auth);
    cols[MX_CURRENCY].setCellRenderer(new QuickMatrixCurrencyRenderer());
    
    cols[MX_UPC] = TableColumnFactory.createReadOnlyColumn("UPC", false);
    cols[MX_PROD_ID] = TableColumnFactory.createReadOnlyColumn("Product ID", false);
    cols[MX_PRICE_LINE] = TableColumnFactory.createReadOnlyColumn("Price Line", false);
    cols[MX_STATUS] = TableColumnFactory.createReadOnlyColumn("Status", false);
    
    // Slot 40 is filled either way so the array has no gap; without showProdCount it is titled
    // "Empty" and hidden, and the Prices view also leaves index 40 out.
    if (showProdCount) {
      cols[MX_PROD_COUNT] = TableColumnFactory.createReadOnlyColumn("Product Count", false);
    } else {
      cols[MX_PROD_COUNT] = TableColumnFactory.createReadOnlyColumn("Empty", false);
      cols[MX_PROD_COUNT].setIsUDHidden(true);
    }
    
    // Columns 41 to 45 have no MX_ constant and appear in no view list built in createTableViews.
    cols[41] = TableColumnFactory.createReadOnlyColumn("Matrix ID", false);
    cols[42] = TableColumnFactory.createReadOnlyColumn("Branch", false);
    cols[43] = TableColumnFactory.createReadOnlyColumn("Customer ID", false);

    cols[44] = TableColumnFactory.createReadOnlyColumn("Class", false);
    cols[45] = TableColumnFactory.createReadOnlyColumn("Group", false);
    
    return cols;
  }

  /**
   * Creates the table views for this pane.
   */
  private TableView[] createTableViews() {
    TableView[] views;
    
    // Each TableView lists model column indices in display order, e.g. Rebates {0,16,17,18,19}
    // shows Defined Cells, Contract Number, Vendor Name and the two rebate dates. A view's
    // position in this array is the number tableViewChanged and checkMoveInTable test against.
    if (key_level <= 1) {
      views = new TableView[5];
      
      if (showProdCount) {
        views[0] = new TableView("Prices", new int[] {0,1,2,3,4,5,6,7,38,40});
      } else {
        views[0] = new TableView("Prices", new int[] {0,1,2,3,4,5,6,7,38});
      }
      
      views[1] = new TableView("Rebates", new int[] {0,16,17,18,19});
      views[2] = new TableView("Direct Rebates", new int[] {0,20,21,22,23});
      views[3] = new TableView("Price/Qty", new int[] {0,1,2,3,7,27,28,29});
      views[4] = new TableView("Currency", new int[] {0,1,2,3,35,6,7});
    } else {
      // In the 18-view layout index 9 is Gross Profit, which tableViewChanged checks for a branch,
      // and indices 1 to 4, 7, 8 and 11 to 14 are the cost and COGS views it turns view-only below
      // level 4.
      views = new TableView[18];
      
      if (showProdCount) {
        views[0] = new TableView("Prices", new int[] {0,1,2,3,4,5,6,7,38,40});
      } else {
        views[0] = new TableView("Prices", new int[] {0,1,2,3,4,5,6,7,38});
      }
  
      views[1] = new TableView("Costs", new int[] {0,1,8,9,4,5,6,7});
      views[2] = new TableView("COGS", new int[] {0,1,12,13,4,5,6,7});
      views[3] = new TableView("Direct Costs", new int[] {0,1,10,11,4,5,6,7});
      views[4] = new TableView("Direct COGS", new int[] {0,1,14,15,4,5,6,7});
      views[5] = new TableView("Rebates", new int[] {0,16,17,18,19});
      views[6] = new TableView("Direct Rebates", new int[] {0,20,21,22,23});
      views[7] = new TableView("Prices/Costs", new int[] {0,1,2,3,8,9,4,5});
      views[8] = new TableView("Prices/COGS", new int[] {0,1,2,3,12,13,4,5});
      views[9] = new TableView("Gross Profit", new int[] {0,1,2,3,24,25,26});
      views[10] = new TableView("Price/Qty", new int[] {0,1,2,3,7,27,28,29});
      views[11] = new TableView("COGS Override Date", new int[] {0,1,12,13,4,5,30});
      views[12] = new TableView("Direct COGS Override Date", new int[] {0,1,14,15,4,5,31});
      views[13] = new TableView("Cost Override Date", new int[] {0,1,8,9,4,5,32});
      views[14] = new TableView("Direct Cost Override Date", new int[] {0,1,10,11,4,5,33});
      views[15] = new TableView("Sell Price Override Date", new int[] {0,1,2,3,4,5,34});
      views[16] = new TableView("Currency", new int[] {0,1,2,3,35,6,7});
      views[17] = new TableView("Product Info", new int[] {0,36,37,38,39});
    }
    
    return views;
  }

  /**
   * Reports only whether a branch can be resolved, not which one. It tries the branch field first,
   * then the user's home branch when the field is blank or "DFLT", then the first field of the
   * terminal's TTY.DEFINE record. For example, with the branch field set to DFLT, no home branch
   * and no terminal record, it returns false.
   */
  private boolean checkGPBranch() {
    String branch_name = branch_field.getID();
    String gp_branch = "";
    
    if (branch_name.equals("") || branch_name.equals("DFLT")) {
      // Reads the first value of the first position of the user's HOME_BRANCH field.
      gp_branch = UserInformation.getField(Initials.HOME_BRANCH).get(1,1).toString();
    } else {
      gp_branch = branch_name;
    }
    
    if (gp_branch.equals("")) {
      EDynArray tty_location = Tools.readRecord("TTY.DEFINE",
         ClientResources.getTerminalID());
      // A missing record or empty first field leaves gp_branch blank, which leads to false.
      if (tty_location != null && tty_location.get(1) != null) {
        gp_branch = tty_location.get(1).toString();
      }
    }
    
    if (gp_branch.equals("")) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Return the type of this matrix.
   */
  protected int getType() { return 1; }
  
  /**
   * Creates the menu permanently assigned to this pane. These include
   * the File menu, the Options menu, the Adjust menu, and the Maintenance menu.
   */
  protected void createMenus() {
    // menus[2] reuses the inherited adjust_menu rather than building a new one.
    menus = new EMenu[4];
    
    menus[0] = new EMenu("File", 'F'); // The File Menu
    menus[0].setParentPane(this);
    menus[0].addItem("Next Item", KeyEvent.VK_F5, KeyEvent.VK_PERIOD, this, true, true);
    menus[0].addSeparator();
    menus[0].add(copy_menu);
    menus[0].addItem("Save Data", KeyEvent.VK_S, 0, this, true, true);
    menus[0].addSeparator();
    menus[0].addItem("Change Log", KeyEvent.VK_L, 0, this, false, true);
    menus[0].addSeparator();
    menus[0].addExitItem(this);
    
    menus[1] = new EMenu("Options", 'O'); // The Options Menu
    menus[1].setParentPane(this);
    
    // Needs view_manager from getMatrixTable; the submenu is generated from the views built in
    // createTableViews.
    JMenu change_view = view_manager.getViewMenu("Change View");
    change_view.setMnemonic('V');
    
    menus[1].add(change_view);
           
    menus[1].addSeparator();
    menus[1].add(display_lines);
    menus[1].addSeparator();
    menus[1].add(select_criteria);
    menus[1].add(clear_selection);
    menus[1].addSeparator();
    menus[1].add(search_item);
    menus[1].addSeparator();
    // Include Line and Edit Cells are added disabled here; enabling them is left to other code.
    menus[1].add(include_line).setEnabled(false);
    menus[1].add(edit_cells).setEnabled(false);
    
    menus[2] = adjust_menu;
    
    // The Maintenance Menu
    rebate_menu = new EMenuItem("Rebate Information", KeyEvent.VK_R);
    rebate_menu.addActionListener(this);
    rebate_menu.setParentPane(this);
    this.addViewOnlyComponent(rebate_menu);
    // Uses the same Ctrl+N accelerator as the popup's Contract Maintenance item.
    contract_menu = new EMenuItem("Contract Maintenance", KeyEvent.VK_N);
    contract_menu.addActionListener(this);
    contract_menu.setParentPane(this);
    contract_menu.setAccelerator(KeyStroke.getKeyStroke(
       KeyEvent.VK_N, ActionEvent.CTRL_MASK));
    // Below level 4 the item stays visible but disabled.
    if (key_level < 4) {
      contract_menu.setEnabled(false);
    }
    
    menus[3] = new EMenu("Maintenance", 'M');
    
    menus[3].add(matrix_maint);
    menus[3].add(product_maint);
    menus[3].add(products_group_menu);
    menus[3].addSeparator();
    menus[3].add(rebate_menu);
    menus[3].add(contract_menu);
    menus[3].addSeparator();
    menus[3].add(cost_menu);
    // Registered as an ID-only component, unlike rebate_menu, which is registered as view-only.
    addIDOnlyComponent(menus[3]);
  }
  
  /**
   * Creates the array of menus that appear in the popup menu for the
   * matrix table only. These include Rebate Information, Contract Maintenance,
   * Cost Override, and Core Status Discount items.
   */
  protected EMenuItem[] createPopupMenus() {
    int x;
    // The array is sized 4 only for GOLD or PLATINUM, and the test at the end uses the opposite
    // condition, so slot 3 is filled exactly when it exists.
    if (!sprcDataLevel.equals(SprcDataLevel.GOLD)
       && !sprcDataLevel.equals(SprcDataLevel.PLATINUM)) {
      x = 3;
    } else {
      x = 4;
    }
    EMenuItem[] popup_menus = new EMenuItem[x];
    
    // Mnemonic M here differs from R on the Maintenance menu item; Ctrl+R is the accelerator.
    popup_menus[0] = new EMenuItem("Rebate Information", KeyEvent.VK_M);
    popup_menus[0].setParentPane(this);
    popup_menus[0].addActionListener(this);
    popup_menus[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
    
    popup_menus[1] = new EMenuItem("Contract Maintenance", KeyEvent.VK_N);
    popup_menus[1].setParentPane(this);
    popup_menus[1].addActionListener(this);
    popup_menus[1].setAccelerator(KeyStroke.getKeyStroke(
                                          KeyEvent.VK_N, ActionEvent.CTRL_MASK));
    
    popup_menus[2] = new EMenuItem("Cost Override", KeyEvent.VK_O);
    popup_menus[2].setParentPane(this);
    popup_menus[2].addActionListener(this);
    // Cost Override needs only level 2, unlike Contract Maintenance on the main menu, which needs
    // level 4.
    if (key_level < 2) {
      popup_menus[2].setEnabled(false);
    }
    popup_menus[2].setAccelerator(KeyStroke.getKeyStroke(
                                          KeyEvent.VK_O, ActionEvent.CTRL_MASK));

    
    if (sprcDataLevel.equals(SprcDataLevel.GOLD) || 
       sprcDataLevel.equals(SprcDataLevel.PLATINUM)) {
      popup_menus[3] = new EMenuItem("Core Status Discount", KeyEvent.VK_U);
      popup_menus[3].setParentPane(this);
      popup_menus[3].addActionListener(this);
      popup_menus[3].setAccelerator(KeyStroke.getKeyStroke(
                                            KeyEvent.VK_U, ActionEvent.CTRL_MASK));
    }
    
    return popup_menus;
  }
  /**
   * Returns the array of Menus for this component.
   */
  public Component[] getExternalMenus() {
    return menus;
  }
  
  /**
   * Responds to user click on menu events and other events that take place.
   */ 
  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();
    // Copy is checked here before the superclass handles it; any other command, or a Copy that
    // passes both checks, goes straight to super.actionPerformed.
    if (cmd.equals("Copy")) {
      int row = matrix_table.getSelectedRow();
      int col = matrix_table.getSelectedColumn();
      // Narrows the selection to the one focused cell, so the copy acts on that cell's row.
      matrix_table.clearSelection();
      matrix_table.selectCellAt(row, col);
      String cogsBasis = matrix_table.getIDValueAtAbsolute(row, MX_COGS_BASIS);
      String cogsDBasis = matrix_table.getIDValueAtAbsolute(row, MX_DCOGS_BASIS);
      String costBasis = matrix_table.getIDValueAtAbsolute(row, MX_COST_BASIS);
      String costDBasis = matrix_table.getIDValueAtAbsolute(row, MX_DCOST_BASIS);
      // A row with a COGS or direct COGS basis can be copied only with the COGS edit key and level
      // 4 or more. For example, level 5 without the COGS key and a non-empty COGS basis shows the
      // error and returns.
      if ((!cogsBasis.isEmpty() || !cogsDBasis.isEmpty())
         && (!hasCOGSEditKey
            || key_level < 4)) {
        EclipseOptionPane.showErrorMessage("cogsError", this,
           "You are not authorized to copy cost override matrix cells.");
        return;
      }
      // The same rule applies to cost bases with the cost edit key, and the same message is shown.
      if ((!costBasis.isEmpty() || !costDBasis.isEmpty())
         && (!hasCostEditKey
            || key_level < 4)) {
        EclipseOptionPane.showErrorMessage("costError", this,
           "You are not authorized to copy cost override matrix cells.");
        return;
      }
    }
    super.actionPerformed(evt);
  }
  
  public void tableViewChanged(TableViewChangeEvent evt) {
    // View 9 is Gross Profit in the 18-view list. When no branch can be resolved, the user is told
    // and the manager is switched back to the previous view.
    if (evt.getNewView() == 9) { // if view is GP
      //check for branch
      
      if (!checkGPBranch()) {
        EclipseOptionPane.showErrorMessage("No Home Branch", this,
           "User has no home branch defined! Please Define a Home "
              + "Branch Before Using This View.");
        view_manager.setView(evt.getOldView());
      }
    }
    
    int view = evt.getNewView();
    
    // Runs after the branch check and uses the requested view number. With the five-view list,
    // indices 1 to 4 are Rebates, Direct Rebates, Price/Qty and Currency, so those are the views
    // this marks view-only. This method only ever sets view-only to true.
    if ((view == 1 || view == 2 || view == 3 || view == 4 ||
            view == 7 || view == 8 || view == 11 || view == 12 || view == 13
            || view == 14 || view == -2) && key_level < 4) {
      setViewOnly(true);
    }
    
    // Recomputed on every view change; needs both edit keys, whatever the level.
    adjust_formula.setEnabled(hasCostEditKey && hasCOGSEditKey);
  }
  
  /*
   * Checks whether the given cell may be entered. Price cells of "O" type rows
   * are locked, and override date cells need a basis or formula in the row.
   */
  protected boolean checkMoveInTable(int row, int col, String mx_type) {
    // For type "O" rows all price columns and the sell price override date are locked. Effective
    // and Expires are locked only in view 0 (Prices); in other views the switch breaks and falls
    // through to the checks below.
    if (mx_type.equals("O")) {
      switch (col) {
        case MX_PBASIS:
        case MX_PFORM:
        case MX_PRICE_VAL:
        case MX_GP_VAL:
        case MX_GP_PERC:
        case MX_SELL_PRC_OVRD:
          return false;
        case MX_EFF:
        case MX_EXP:
          if (getCurrentMatrixView() == 0) {
            return false;
          }
          break;
      }
    }
    
    String basis = "";
    String form = "";
    
    // An override date cell can be entered only when its row has a basis or a formula in the
    // matching group. For example, a blank COGS Basis with a blank COGS Formula refuses
    // MX_COGS_OVRD. Columns not listed here return true.
    switch (col) {
      case MX_COGS_OVRD:
        basis = matrix_table.getIDValueAtAbsolute(row, MX_COGS_BASIS);
        form = matrix_table.getIDValueAtAbsolute(row, MX_COGS_FORMULA);
        if (basis.isEmpty() && form.isEmpty()) {
          return false;
        }
        break;
      case MX_DIR_COGS_OVRD:
        basis = matrix_table.getIDValueAtAbsolute(row, MX_DCOGS_BASIS);
        form = matrix_table.getIDValueAtAbsolute(row, MX_DCOGS_FORMULA);
        if (basis.isEmpty() && form.isEmpty()) {
          return false;
        }
        break;
      case MX_COST_OVRD:
        basis = matrix_table.getIDValueAtAbsolute(row, MX_COST_BASIS);
        form = matrix_table.getIDValueAtAbsolute(row, MX_COST_FORMULA);
        if (basis.isEmpty() && form.isEmpty()) {
          return false;
        }
        break;
      case MX_DIR_COST_OVRD:
        basis = matrix_table.getIDValueAtAbsolute(row, MX_DCOST_BASIS);
        form = matrix_table.getIDValueAtAbsolute(row, MX_DCOST_FORMULA);
        if (basis.isEmpty() && form.isEmpty()) {
          return false;
        }
        break;
    }
    
    return true;
  }
  
  protected int getCurrentViewColumn(int col) {
    // Converts a displayed column to its model index and adds one, e.g. a displayed column showing
    // model column 2 gives 3.
    return matrix_table.convertColumnIndexToModel(col) + 1;
  }

  protected int getCurrentMatrixView() {
    // Returns the index into the views array, which checkMoveInTable compares with 0 for the
    // Prices view.
    return view_manager.getView();
  }

  /**
   * Read once per instance while the field initializers run, which in Java happens after the
   * superclass constructor returns. It sets the popup size.
   */
  private SprcDataLevel sprcDataLevel = SprcDataLevel.getLevel();
  /**
   * Both flags are set in the constructor from whether the key level is -1.
   */
  private boolean hasCostEditKey;
  private boolean hasCOGSEditKey;
  
  /**
   * Model column indices shared by the cols array, the view lists and the row lookups; slots 41 to
   * 45 have no constant.
   */
  private static final int MX_DEFINED_CELLS = 0;
  private static final int MX_TYPE = 1;
  private static final int MX_PBASIS = 2;
  private static final int MX_PFORM = 3;
  private static final int MX_PQTY = 4;
  private static final int MX_PUM = 5;
  private static final int MX_EFF = 6;
  private static final int MX_EXP = 7;
  private static final int MX_COST_BASIS = 8;    
  private static final int MX_COST_FORMULA = 9;  
  private static final int MX_DCOST_BASIS = 10;    
  private static final int MX_DCOST_FORMULA = 11; 
  private static final int MX_COGS_BASIS = 12;    
  private static final int MX_COGS_FORMULA = 13;
  private static final int MX_DCOGS_BASIS = 14;    
  private static final int MX_DCOGS_FORMULA = 15;  
  private static final int MX_CONTRACT = 16; 
  private static final int MX_VENDOR = 17;   
  private static final int MX_REBATE_EFF = 18;
  private static final int MX_REBATE_EXP = 19;
  private static final int MX_DCONTRACT = 20;
  private static final int MX_DVENDOR = 21;
  private static final int MX_DREBATE_EFF = 22;
  private static final int MX_DREBATE_EXP = 23;
  private static final int MX_PRICE_VAL = 24;
  private static final int MX_GP_VAL = 25;
  private static final int MX_GP_PERC = 26;
  private static final int MX_EXP_QTY = 27;
  private static final int MX_EXP_TYPE = 28;
  private static final int MX_SPLIT = 29;
  private static final int MX_COGS_OVRD = 30;
  private static final int MX_DIR_COGS_OVRD = 31;
  private static final int MX_COST_OVRD = 32;
  private static final int MX_DIR_COST_OVRD = 33;
  private static final int MX_SELL_PRC_OVRD = 34;
  private static final int MX_CURRENCY = 35;
  private static final int MX_UPC = 36;
  private static final int MX_PROD_ID = 37;
  private static final int MX_PRICE_LINE = 38;
  private static final int MX_STATUS = 39;
  private static final int MX_PROD_COUNT = 40;
}
