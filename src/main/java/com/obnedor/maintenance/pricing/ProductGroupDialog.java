/*
 * Shows, in a read-only two-column table, the products that a pricing subroutine returns for one
 * group, branch and matrix type, and opens maintenance windows for the selected product.
 * initContent builds the menus, the table and the popup items, but the table is filled only when
 * frameOpened runs getData. Menu bar items and popup items both send their command to
 * actionPerformed, which reads the product ID from column 0 of the selected row. For the price
 * sheet, primary inventory and UPC windows, loadProduct first refills the shared product and
 * prod_br fields, and those windows receive them.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.PriceSheetMaint;
import com.obnedor.maintenance.product.PrimaryInventoryMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.maintenance.product.ProductUPCCodeMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ProductGroupDialog extends ContentPane {
   /**
    * Lists the products of a matrix group.
    * 
    *           matrix_type - 2 for a bracket matrix ("B"), anything else for a standard one ("S")
    */
   public ProductGroupDialog(String group_id, String branch_id, int matrix_type) {
      this.group_id = group_id;
      this.branch_id = branch_id;

      // Kept as a one-letter code because getData passes it unchanged as argument 2 of the group
      // subroutine; for example 2 becomes "B", while 0 or 1 becomes "S".
      this.matrix_type = matrix_type == 2 ? "B" : "S";
   }

   /**
    * Order matters: createTable must run before createPopupMenus, which attaches items to table,
    * and getData later fills that same table.
    */
   public void initContent() {
      setTitle("Group " + group_id + " Products");
      setLayout(new BorderLayout());
      JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      button_panel.add(new EButton("Close", "Close", 'C', this));
      add(button_panel, BorderLayout.SOUTH);

      createMenus();
      createTable();
      setLayout(new BorderLayout());
      add(button_panel, BorderLayout.SOUTH);

      add(table.getScrollContainer(), BorderLayout.CENTER);
      
      createPopupMenus();
   }

   /**
    * Paired with getExternalMenus, which supplies the two menus built in createMenus.
    */
   public boolean hasExternalMenus() {
      return true;
   }

   /**
    * File holds only the exit item. Maintenance holds four items whose labels are the exact
    * strings actionPerformed compares against, so renaming a label means changing the matching
    * string there too.
    */
   private void createMenus() {


      // File menu
      menus = new EMenu[2];
      menus[0] = new EMenu("File", 'F');
      menus[0].setParentPane(this);
      menus[0].addExitItem(this);


      // Maintenance menu
      menus[1] = new EMenu("Maintenance", 'P');
      menus[1].setParentPane(this);
      menus[1].addActionListener(this);

      product_maint = new EMenuItem("Product Maintenance", KeyEvent.VK_P);
      product_maint.addActionListener(this);
      product_maint.setParentPane(this);
      product_maint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
      
      prc_sheet_maint = new EMenuItem("Price Sheet Maintenance", KeyEvent.VK_S);
      prc_sheet_maint.addActionListener(this);
      prc_sheet_maint.setParentPane(this);
      prc_sheet_maint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
      
      pri_inv_maint = new EMenuItem("Primary Inventory Maintenance", KeyEvent.VK_I);
      pri_inv_maint.addActionListener(this);
      pri_inv_maint.setParentPane(this);
      pri_inv_maint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
      
      upc_code_maint = new EMenuItem("UPC Code Maintenance", KeyEvent.VK_U);
      upc_code_maint.addActionListener(this);
      upc_code_maint.setParentPane(this);
      upc_code_maint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
     
      menus[1].add(product_maint);
      menus[1].add(prc_sheet_maint);
      menus[1].add(pri_inv_maint);
      menus[1].add(upc_code_maint);

      
   }
   
   /**
    * Builds separate item instances for the table popup, with the same labels as the Maintenance
    * menu, so actionPerformed handles both sources alike.
    */
   private void createPopupMenus() {
      EMenuItem popup_items[] = new EMenuItem[4];
      
      popup_items[0] = new EMenuItem("Product Maintenance", KeyEvent.VK_P);
      popup_items[0].addActionListener(this);
      popup_items[0].setParentPane(this);
      popup_items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
      
      popup_items[1] = new EMenuItem("Price Sheet Maintenance", KeyEvent.VK_S);
      popup_items[1].addActionListener(this);
      popup_items[1].setParentPane(this);
      popup_items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
      
      popup_items[2] = new EMenuItem("Primary Inventory Maintenance", KeyEvent.VK_I);
      popup_items[2].addActionListener(this);
      popup_items[2].setParentPane(this);
      popup_items[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
      
      popup_items[3] = new EMenuItem("UPC Code Maintenance", KeyEvent.VK_U);
      popup_items[3].addActionListener(this);
      popup_items[3].setParentPane(this);
      popup_items[3].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
     
      
      // Needs table, so this must run after createTable.
      table.setPopupMenuItems(popup_items);
   }

   public Component[] getExternalMenus() {
      return menus;
   }

   /**
    * Dispatches on the action command, which is the item label. Every command except "Exit" and
    * "Close" needs a selected row, so nothing else happens while the table has no selection.
    */
   public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();
      int row = table.getSelectedRow();

      if (!cmd.equals("Exit") && !cmd.equals(CLOSE_OPTION) && row < 0)
         return;

      // Column 0 holds the product ID. For "Exit" or "Close" the row may be -1 here, so no ID is
      // read; that branch only closes the window.
      String prodId = row < 0 ? "" : table.getIDValueAt(row, 0);
      // ProductMaint takes only the ID, so it needs no loadProduct call, unlike the three branches
      // below.
      if (cmd.equals("Product Maintenance")){
         ProductMaint prodMaint = new ProductMaint(prodId);
         EclipseWindowController.createWindow(this, prodMaint);
      }
      else
         if (cmd.equals("Price Sheet Maintenance")){
            // loadProduct replaces product and prod_br with the selected row's records before they
            // are handed to the new window.
            loadProduct(prodId);
            PriceSheetMaint prcSheetMaint = new PriceSheetMaint(product, view_only);
            EclipseWindowController.createWindow(this, prcSheetMaint);
         }
         else
            if (cmd.equals("Primary Inventory Maintenance")){
               loadProduct(prodId);
               PrimaryInventoryMaint priInvMaint = new PrimaryInventoryMaint(product, prod_br, false);
               EclipseWindowController.createWindow(this, priInvMaint);
            }
            else
               if (cmd.equals("UPC Code Maintenance")){
                  loadProduct(prodId);
                  ProductUPCCodeMaintenance upcCodeMaint = new ProductUPCCodeMaintenance(product, false);
                  EclipseWindowController.createWindow(this, upcCodeMaint);
               } else {
                  // Reached for "Exit", for "Close" and for any other command not matched above.
                  closeWindow();
               }
   }

   /**
    * Calls the group subroutine with five arguments. Arguments 0 to 2 carry group_id, branch_id
    * and the one-letter matrix_type. After the call, argument 3 holds the rows and argument 4 a
    * flag that, when true, raises the warning below.
    */
   private void getData() {
      try {
         EclipseSubroutine subr = new EclipseSubroutine("MATRIX.GET.PRODUCTS.GROUP", 5);
         subr.setArg(0, group_id);
         subr.setArg(1, branch_id);
         subr.setArg(2, matrix_type);
         subr.call();

         EDynArray rows = new EDynArray(subr.getArg(3));
         boolean overCounter = Tools.uniBoolean(subr.getArg(4));

         if (overCounter) {
            // The limit shown is the number of rows actually returned; for example 500 returned
            // rows with the flag set gives "More than 500 items found in this group, only the
            // first 500 items will be displayed."
            int limit = rows.dcount();

            String message = "More than " + limit + " items found in this group, only the first " + limit
                  + " items will be displayed.";

            EclipseOptionPane.showWarningMessage("overCounter", this, message);
         }
         // The rows are loaded even after the warning, so the user still sees the returned subset.
         table.setData(rows);
      }
      catch (Exception e) {
         String msg = "Error Getting Products for Group";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }

   }

   /**
    * Column 0 must stay the product ID, because actionPerformed reads the ID from it with
    * getIDValueAt.
    */
   private void createTable() {
      EclipseTableColumn cols[] = new EclipseTableColumn[2];

      cols[0] = TableColumnFactory.createReadOnlyColumn("Product ID", false, 10);
      cols[1] = TableColumnFactory.createReadOnlyColumn("Description", false, 30);

      table = new EclipseTable(cols);
      table.setEditable(false);
   }

   /**
    * The table stays empty until this frame-opened event arrives and getData runs.
    */
   public void frameOpened(EclipseFrameEvent e) {
      getData();
   }
   
   /**
    * Returns early for a null or empty ID, leaving product and prod_br as they were. Otherwise it
    * passes the ID as argument 0 of the load subroutine and takes the branch data from argument 2.
    * If the call fails, the error is shown and logged and prd_br stays empty, but product and
    * prod_br are still rebuilt for pn.
    */
   private void loadProduct( String pn)
   {
      if( pn==null || pn.equals(""))
         return;
      
      EDynArray prd_br = new EDynArray();
      try
      {
         EclipseSubroutine subr = new EclipseSubroutine( "JAVA.PROD.MAINT.LOAD.PRD",6);
         subr.setArg(0, pn);
         subr.call();
         prd_br.setValue(subr.getArg(2));
      } catch( Exception e)
      {
         String msg = "Error encountered while calling JAVA.PROD.MAINT.LOAD.PRD.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }
      
      product = new Product( pn);
      prod_br = new ProductBranch( pn, prd_br);
   }
   
   

   private static final String CLASS_NAME = ProductGroupDialog.class.getName();

   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

   /**
    * Same text as the Close button's command in initContent, which actionPerformed checks so that
    * closing works with no row selected.
    */
   public static final String CLOSE_OPTION = "Close";

   /**
    * Shared by createTable, createPopupMenus, actionPerformed and getData.
    */
   protected EclipseTable table;

   private EMenu[] menus;

   private String group_id;

   private String branch_id;

   private String matrix_type;
   
   private Product product;
   
   private ProductBranch prod_br;
   
   protected EMenuItem product_maint;
   
   protected EMenuItem prc_sheet_maint;
   
   protected EMenuItem pri_inv_maint;
   
   protected EMenuItem upc_code_maint;

}
