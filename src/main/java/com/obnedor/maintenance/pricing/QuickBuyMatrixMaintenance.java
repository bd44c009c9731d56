/*
 * Sets up a quick matrix screen on top of QuickMatrixMaintenance by defining a 46-column table
 * layout, three named views over it, and four menus that hold mostly inherited menu items.
 * getMatrixTable calls createTableColumns, wraps the columns and views in a DefaultViewManager,
 * and registers this class as a view-change listener. The inherited showProdCount flag decides
 * whether the product count column is visible and part of the Prices view. The remaining overrides
 * return constants or a one-column offset, and actionPerformed passes events to the superclass.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.inputs.CurrencyValidation;
import com.obnedor.inputs.FormulaValidation;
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

public class QuickBuyMatrixMaintenance extends QuickMatrixMaintenance implements ActionListener, TableViewChangeListener {

   protected EMenu[] menus;


   public QuickBuyMatrixMaintenance() {
      super("Quick Buy Matrix Maintenance");
   }

   /**
    * Each TableView lists indices into the array from createTableColumns, so the MX_ constants and
    * the literal indices there must stay in step with these views.
    */
   protected MatrixEclipseTable getMatrixTable() {
      EclipseTableColumn[] columns = createTableColumns();
      
      TableView[] views = new TableView[3];
      
      // With showProdCount true, column 40 is added to the Prices view, matching the labelled
      // column that createTableColumns builds for it.
      if(showProdCount) {
         views[0] = new TableView("Prices", new int[] { MX_DEFINED_CELLS, MX_TYPE, MX_PBASIS, MX_PFORM, MX_PQTY, MX_PUM, MX_EFF, MX_EXP, MX_PROD_COUNT });
      } else {
         views[0] = new TableView("Prices", new int[] { MX_DEFINED_CELLS, MX_TYPE, MX_PBASIS, MX_PFORM, MX_PQTY, MX_PUM, MX_EFF, MX_EXP  });
      }

      views[1] = new TableView("Currency", new int[] { MX_DEFINED_CELLS, MX_TYPE, MX_PBASIS, MX_PFORM, MX_CURRENCY, MX_EFF, MX_EXP });
      views[2] = new TableView("Product Info", new int[] { MX_DEFINED_CELLS, MX_UPC, MX_PRODUCT_ID, MX_PRICE_LINE, MX_STATUS });
      
      // Stored in the inherited view_manager field; this class is passed as its owner and is then
      // added as a view-change listener, although tableViewChanged is empty.
      view_manager = new DefaultViewManager(columns, views, this);
      MatrixEclipseTable matrix_table = new MatrixEclipseTable(view_manager, false, true);
      
      view_manager.addTableViewChangeListener(this);
      
      return matrix_table;
   }

   /**
    * Also creates the three validators held in inherited fields, so basis_validation,
    * cell_validation and type_validation are set only once this has run.
    */
   protected EclipseTableColumn[] createTableColumns() {

      basis_validation = new BasisValidation();
      cell_validation = new CellValidation();
      type_validation = new TypeValidation();

      EclipseTableColumn[] cols = new EclipseTableColumn[46];

      cols[MX_DEFINED_CELLS] = TableColumnFactory.createInputTableColumn("Defined Cells", cell_validation, 35, false, false,
            35);
      cols[MX_TYPE] = TableColumnFactory.createInputTableColumn("Type", type_validation, 1, false, false, 3);
      cols[MX_PBASIS] = TableColumnFactory.createInputTableColumn("Price Basis", basis_validation, 10, false, false, 10);
      cols[MX_PFORM] = TableColumnFactory.createInputTableColumn("Price Formula", new FormulaValidation(this), 13, true,
            false, 15);
      cols[MX_PQTY] = TableColumnFactory.createReadOnlyColumn("PQty", false, 5);
      cols[MX_PUM] = TableColumnFactory.createReadOnlyColumn("UM", false, 3);
      cols[MX_EFF] = TableColumnFactory.createDateColumn("Effective", true, 10);
      cols[MX_EXP] = TableColumnFactory.createDateColumn("Expires", true, 10);

      // Indices 8 through 34, which is 27 columns, get hidden placeholders, so currency and the
      // product columns keep their fixed positions from 35 onward and no slot is left null.
      for (int index = 8; index < 35; index++) {
         cols[index] = TableColumnFactory.createReadOnlyColumn("Empty", false);
         cols[index].setIsUDHidden(true);
      }
      cols[MX_CURRENCY] = TableColumnFactory.createInputTableColumn("Currency", new CurrencyValidation(), 6, false, false, true);
      cols[MX_CURRENCY].setCellRenderer(new QuickMatrixCurrencyRenderer());

      cols[MX_UPC] = TableColumnFactory.createReadOnlyColumn("UPC", false);
      cols[MX_PRODUCT_ID] = TableColumnFactory.createReadOnlyColumn("Product ID", false);
      cols[MX_PRICE_LINE] = TableColumnFactory.createReadOnlyColumn("Price Line", false);
      cols[MX_STATUS] = TableColumnFactory.createReadOnlyColumn("Status", false);
      // When product counts are off, slot 40 still gets a column, only hidden, so the array has no
      // gap.
      if(showProdCount) {
         cols[MX_PROD_COUNT] = TableColumnFactory.createReadOnlyColumn("Product Count", false);
      } else {
         cols[MX_PROD_COUNT] = TableColumnFactory.createReadOnlyColumn("Empty", false);
         cols[MX_PROD_COUNT].setIsUDHidden(true);
      }

      // Indices 41 to 45 have no MX_ constants and appear in none of the three views.
      cols[41] = TableColumnFactory.createReadOnlyColumn("Matrix ID", false);
      cols[42] = TableColumnFactory.createReadOnlyColumn("Branch", false);
      cols[43] = TableColumnFactory.createReadOnlyColumn("Vendor ID", false);
      cols[44] = TableColumnFactory.createReadOnlyColumn("Empty", false);
      cols[44].setIsUDHidden(true);
      cols[45] = TableColumnFactory.createReadOnlyColumn("Group", false);

      return cols;
   }



   /**
    * 2 is the same value that ProductGroupDialog maps to the "B" matrix code.
    */
   protected int getType() {
      return 2;
   }

   /**
    * Apart from the new EMenu objects, everything placed here (copy_menu, display_lines,
    * select_criteria, adjust_menu, matrix_maint, products_group_menu, cost_menu and the rest)
    * comes from inherited fields, so these must already exist when this runs.
    */
   protected void createMenus() {
      menus = new EMenu[4];

      // File menu
      menus[0] = new EMenu("File", 'F');
      menus[0].setParentPane(this);
      menus[0].addItem("Next Item", KeyEvent.VK_F5, KeyEvent.VK_PERIOD, this, true, true);
      menus[0].addSeparator();
      menus[0].add(copy_menu);
      menus[0].addItem("Save Data", KeyEvent.VK_S, 0, this, false, true);
      menus[0].addSeparator();
      menus[0].addItem("Change Log", KeyEvent.VK_L, 0, this, false, true);
      menus[0].addSeparator();
      menus[0].addExitItem(this);

      // options menu
      menus[1] = new EMenu("Options", 'O');
      menus[1].setParentPane(this);
      
      menus[1].add(display_lines);
      menus[1].addSeparator();
      menus[1].add(select_criteria);
      menus[1].add(clear_selection);
      menus[1].addSeparator();
      menus[1].add(search_item);


      menus[2] = adjust_menu;

      // maintenance menu
      menus[3] = new EMenu("Maintenance", 'M');
      menus[3].add(matrix_maint);
      menus[3].add(product_maint);
      menus[3].add(products_group_menu);
      
      menus[3].add(cost_menu);
      addIDOnlyComponent(menus[3]);
   }
   
   public void tableViewChanged(TableViewChangeEvent evt) {
   }
   
   /**
    * Supplies no popup items for this screen.
    */
   protected EMenuItem[] createPopupMenus() {
      return null;
   }

   public Component[] getExternalMenus() {
      return menus;
   }
   
   public void actionPerformed(ActionEvent evt) {
      super.actionPerformed(evt);
   }

   /**
    * Every move is allowed, whatever the row, column or matrix type.
    */
   protected boolean checkMoveInTable(int row, int col, String mx_type) {
      return true;
   }
   
   
   /**
    * Shifts by one; for example column 0 maps to 1 and column 3 to 4.
    */
   protected int getCurrentViewColumn(int col) {
      return col+1;
   }
   
   /**
    * Always reports view 0, the Prices view built first in getMatrixTable.
    */
   protected int getCurrentMatrixView() {
      return 0;
   }



   /**
    * Column indices. 0 to 7 are the Prices columns, and 35 to 40 follow the hidden placeholder
    * range.
    */
   private final static int MX_DEFINED_CELLS = 0;

   private final static int MX_TYPE = 1;

   private final static int MX_PBASIS = 2;

   private final static int MX_PFORM = 3;

   private final static int MX_PQTY = 4;

   private final static int MX_PUM = 5;

   private final static int MX_EFF = 6;

   private final static int MX_EXP = 7;
   
   private final static int MX_CURRENCY = 35;

   private final static int MX_UPC = 36;

   private final static int MX_PRODUCT_ID = 37;

   private final static int MX_PRICE_LINE = 38;

   private final static int MX_STATUS = 39;
   
   private final static int MX_PROD_COUNT = 40;   

}
