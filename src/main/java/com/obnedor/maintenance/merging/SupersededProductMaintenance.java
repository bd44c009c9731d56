/*
 * Lets the user keep a saved list of original-to-replacement product pairs, stored under a product
 * list ID, and start a host phantom job that finds where the original products are used. Entering
 * a list ID loads its rows through the JAVA.SUPERSEDE.LIST.UPD subroutine and reads the
 * SUPERSEDED.PRD.HIST record, which feeds the drillable history pane and the progress bar. The
 * begin action saves the list, marks that record as running and starts the progress bar; the bar's
 * events then swap the lower panel between progress and history. Table edits are checked on the
 * event thread and tracked in two position arrays, so rows that share an original product, or an
 * original~replacement pair, keep their shared columns equal. The changed flag decides whether
 * leaving a list asks to save, and the Update action sends every row to JAVA.SUPERSEDE.PROD.UPD.
 */
package com.obnedor.maintenance.merging;

import com.obnedor.ContentPane;
import com.obnedor.DrillableProductHistoryPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.EPhantomProgressEvent;
import com.obnedor.EPhantomProgressListener;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePassThroughMenuHandler;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.inquiry.ProductSalesHistory;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.GenericProductProgressBar;
import com.obnedor.maintenance.product.PrimaryInventoryMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.table.ViewManager;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;

/**
 * Allow the user to set up the replacement products for a superseded product
 */

@SuppressWarnings("serial")
public class SupersededProductMaintenance extends AbstractReportPane 
	implements ActionListener, TableInputChangeListener, EPhantomProgressListener {
	
	protected String helpid = "SupersededProductMaintenancet~"; 
	/**
	 * Passed to the error log dialog and used to get the logger, which records exceptions caught
	 * around the two subroutine calls.
	 */
	protected static final String CLASS_NAME = SupersededProductMaintenance.class.getName();
	protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
    // menu items
    protected EMenuItem nextMenuItem;
    protected EMenuItem newMenuItem;
    protected EMenuItem saveMenuItem;
    protected EMenuItem deleteMenuItem;
    protected EMenuItem updateMenuItem;
  
    // column constants
    protected static final int OLD_PROD_COLUMN = 0;
    /**
     * Each constant is the slot its column takes in the cols array built by createTable, so a
     * constant and that slot must change together. The single view shows To and From Branch right
     * after the two products, so on-screen order differs from these indexes.
     */
    protected static final int NEW_PROD_COLUMN = 1;
    protected static final int ADD_DMD_COLUMN = 2;
    protected static final int ADD_PIL_COLUMN = 3;
    protected static final int PROD_STATUS_COLUMN = 4;
    protected static final int ADD_SUB_COLUMN = 5;
    protected static final int ADD_REL_COLUMN = 6;
    protected static final int ALLOWED_BRS_COLUMN = 7;
    protected static final int QUANTITY_COLUMN = 8;
    protected static final int REL_PROD_TYPE_COLUMN = 9;
    protected static final int REQUIRED_COLUMN = 10;
    protected static final int SPLIT_SHIP_COLUMN = 11;
    protected static final int TO_BRANCH_COLUMN = 12;
    protected static final int FROM_BRANCH_COLUMN = 13;
    protected static final int COPY_MINMAX = 14;
    protected static final int COPY_STKFLAG = 15;
    protected static final int COPY_LOCATIONS = 16;
    protected static final int REPLACE_KITS = 17;
  
    // menu action constants
    protected static final String MENU_NEW = "New Product List";
    /**
     * actionPerformed compares each event's action command against these strings to choose its
     * branch. The popup menu and the additional menus reuse the same strings.
     */
    protected static final String MENU_NEXT = "Next Item";
    protected static final String MENU_SAVE = "Save";
    protected static final String MENU_DELETE = "Delete";
    protected static final String MENU_EXIT = "Exit";
    protected static final String MENU_UPDATE = "Update Product List";   
    protected static final String MENU_PROD_MAINT = "Product Maintenance";
    protected static final String MENU_PROD_REL = "Product Relationship";
    protected static final String MENU_ADD_DEMAND = "Add Demand";
    protected static final String INQ_MENU_INV_INQ = "Inventory Inquiry";
    protected static final String INQ_MENU_FUT_LED = "Product Future Ledger";
    protected static final String INQ_MENU_HIST_LED = "Inventory History Ledger";
    protected static final String INQ_MENU_INV_DATA = "Primary Inventory Maintenance";
    protected static final String INQ_MENU_SLS_HIST = "Sales History";
    
    // update types
    protected static final int NEW_LIST = 1;
    /**
     * Passed as the first argument to JAVA.SUPERSEDE.LIST.UPD. Only UPD_LIST sends the table rows,
     * and only GET_LIST reads rows back into the table.
     */
    protected static final int GET_LIST = 2;
    protected static final int UPD_LIST = 3;
    protected static final int DEL_LIST = 4;
    
    // GUI components and variables
    protected EclipseTable table;
    protected ProductBranch prod_br;
    protected Product product;
    protected JPanel displayPanel;
    protected JPanel historyPanel;
    protected JPanel progressPanel;
    protected JSplitPane splitPane;
    protected Validation validRecords;
    /**
     * Working copy of the SUPERSEDED.PRD.HIST record for the current list. Attribute 1 is the
     * running flag ("1" while a check runs, "0" after a reset), and attributes 2 to 4 hold the
     * last-run user, date and time that setLastRunInfo shows.
     */
    protected EDynArray histRec;
    /**
     * Set by cell edits and row deletes, and cleared after a save, after a discard and by
     * clearScreen. windowCloseAllowed asks to save only while this is true.
     */
    protected boolean changed;
    protected EButton newButton;
    protected JLabel userLabel;
    protected JLabel dateLabel;
    protected JLabel timeLabel;
    protected String lastRunInfo;
    /**
     * List ID sent to the subroutine calls. It is copied from plistField at several points and is
     * empty while the rows have not yet been saved under any ID.
     */
    protected String plist_id;
    protected InputField plistField;
    protected DrillableProductHistoryPane histBodyPane;
    /**
     * One bar serves the whole pane. readRecord and postFileMenuAction restart it on the current
     * list ID, and isHistCheckRunning reads its host status to block a second check.
     */
    protected final GenericProductProgressBar progressBar = new GenericProductProgressBar(this);
    /**
     * setDisplayToHistoryPanel and setDisplayToProgressBar use these names to find which panel
     * currently sits in displayPanel.
     */
    protected static final String PROGRESS_NAME     = "supersededProduct~progressPanel";
    protected static final String HISTORY_NAME      = "supersededProduct~HistoryPanel";
    /**
     * Key/value pairs handed to the Product Relationship pass-through. actionPerformed fills this
     * just before it calls doProductPassThrough.
     */
    protected Object[] addl_prd_rel = new Object[0]; 
    
    protected ViewManager viewManager;  
    protected EMenu[] menus;
    
    /**
     * Build the gui
     */
    public void buildComponents() {
      // create the table
      createTable();
      // The popup items attach to the table, and createDisplayPanel reads the table's scroll
      // container and line-info component, so createTable must run first.
      createTablePopupMenuItems();
      
      JPanel top_panel = new JPanel(new BorderLayout());
      top_panel.add(createInputPanel(), BorderLayout.NORTH);
      top_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
      
      setLayout(new BorderLayout());
      // The top half holds the list ID row and the table. The bottom half is displayPanel, which
      // shows either the history or the progress panel; reportFrameOpened sets the divider
      // position.
      splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top_panel, createDisplayPanel());
      splitPane.setOneTouchExpandable(true);
      splitPane.setDividerSize(10);
      
      add(splitPane, BorderLayout.CENTER);
      
    }
    
    /**
     * Create the gui components
     */
    private JPanel createInputPanel() {
      // Any change to this field comes back through inputValueChanged(InputChangeEvent), which
      // loads the list and its history record.
      plistField = new InputField("enterProductList", new Validation("F:SUPERSEDED.PRODUCTS","MCU"),-1, true);
      plistField.setPreferredWidth(20);
      plistField.addInputChangeListener(this);
      newButton = new EButton("newProductList", "New Product List", 'N', this);
      // The action command is the same text that actionPerformed tests, so the button and the New
      // Product List menu item share one branch.
      newButton.setActionCommand("New Product List");
      // Registered with the pane's view-only components. setViewOnly(true) is called when the
      // progress panel appears, and setViewOnly(false) when the job completes or times out.
      addViewOnlyComponent(plistField);
      addViewOnlyComponent(newButton);
      ELabel plistLabel = new ELabel("plistID", "Product List ID");
      plistLabel.setDisplayedMnemonic('P');
      plistLabel.setLabelFor(plistField);
      JPanel p = new JPanel(new GridBagLayout());
      GridBagConstraints gc = Tools.createConstraints();
      gc.gridy = 0;
      gc.gridx = 0;
      gc.anchor = GridBagConstraints.CENTER;
      p.add(plistLabel,gc);
      
      gc.gridx++;
      p.add(plistField,gc);
      
      gc.gridx++;
      p.add(newButton,gc);
       
      gc.gridx++;
      // The empty label takes all spare width, which keeps the label, field and button packed to
      // the left.
      gc.weightx = 1.0;
      p.add(new JLabel(""), gc);
      
      // additional panel for individual input field stacking
      JPanel inputFieldPanel = new JPanel(new GridBagLayout());
      GridBagConstraints g = Tools.createConstraints();
      g.insets = new Insets(0, 0, 0, 0);
      g.weightx = 1.0;
      inputFieldPanel.add(p, g);
      g.gridx = 1;
      g.weightx = 0.0;
      
      // An empty titled border only draws a frame around the row.
      p.setBorder(BorderFactory.createTitledBorder(""));
      
      return p;
    }    
    
    /**
     * Override AbstractReportPane obtain handle for parent menus
     */
    public boolean hasExternalMenus() {
      return true;
    }

    /**
     * Each item is handled by actionPerformed through this listener. The Maintenance items also
     * appear in the table popup, and the Inquiries items also appear in its Inquiries submenu.
     */
    protected JMenu[] createAdditionalMenus() {
      EMenu[] menus = new EMenu[2];
      menus[0] = new EMenu("Maintenance", 'M');
      menus[0].addItem(MENU_PROD_MAINT, KeyEvent.VK_P , KeyEvent.VK_P, this);
      menus[0].addItem(MENU_ADD_DEMAND, KeyEvent.VK_M , KeyEvent.VK_M, this);
      menus[0].addItem(MENU_PROD_REL, KeyEvent.VK_R , KeyEvent.VK_R, this);
      menus[1] = new EMenu("Inquiries", 'I');
      menus[1].addItem(INQ_MENU_INV_INQ, KeyEvent.VK_I , 0, this);
      menus[1].addItem(INQ_MENU_FUT_LED, KeyEvent.VK_F , 0, this);
      menus[1].addItem(INQ_MENU_HIST_LED, KeyEvent.VK_H , 0, this);
      menus[1].addItem(INQ_MENU_INV_DATA, KeyEvent.VK_T , 0, this);
      menus[1].addItem(INQ_MENU_SLS_HIST, KeyEvent.VK_Y , 0, this);
      return menus;
    }
    
    /**
     * Add additional menu items to the standard file menu
     */
    protected EMenuItem[] addAdditionalFileMenuItems() {
      // The slot order here is the order the items appear in the File menu.
      EMenuItem[] menu = new EMenuItem[5];
  
      // add our menu items
      newMenuItem = new EMenuItem(MENU_NEW, KeyEvent.VK_N);
      nextMenuItem = new EMenuItem(MENU_NEXT, KeyEvent.VK_I);
      saveMenuItem = new EMenuItem(MENU_SAVE, KeyEvent.VK_S);
      deleteMenuItem = new EMenuItem(MENU_DELETE, KeyEvent.VK_D);
      updateMenuItem = new EMenuItem(MENU_UPDATE, KeyEvent.VK_U);
      // Only Save, Delete and Update are registered as view-only; Next and New are not.
      addViewOnlyComponent(saveMenuItem);
      addViewOnlyComponent(deleteMenuItem);
      addViewOnlyComponent(updateMenuItem);
  
      // add menu items to the array in the same order as they will be display on the menu
      menu[0] = nextMenuItem;
      menu[1] = newMenuItem;
      menu[2] = saveMenuItem;
      menu[3] = deleteMenuItem;
      menu[4] = updateMenuItem;
  
      // add accelerators to the menu items
      menu[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, InputEvent.CTRL_MASK, false));
      menu[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK, false));
      menu[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
      menu[3].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK, false));
      menu[4].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, false));
  
      // add actionListeners to the menu item
      menu[0].addActionListener(this);
      menu[1].addActionListener(this);
      menu[2].addActionListener(this);
      menu[3].addActionListener(this);
      menu[4].addActionListener(this);
      
      return menu;
  
    }
    
    /**
     * Create the table
     */
    protected void createTable() {
      // setup the columns for the table
      EclipseTableColumn[] cols = new EclipseTableColumn[18];
      // Each slot index equals its column constant, because the verifier, the listeners and the
      // copy loops read cells by those constants.
      cols[0] = TableColumnFactory.createInputTableColumn("Original Product", new ProductValidation(), 40, true, false, true, 30);
      cols[0].setIsUDRequired(true);
      cols[1] = TableColumnFactory.createInputTableColumn("Replacement Product", new ProductValidation(), 40, true, false, true, 30);
      cols[1].setIsUDRequired(true);
      cols[2] = TableColumnFactory.createCheckBoxColumn("Add\nDemand", 8);
      cols[3] = TableColumnFactory.createCheckBoxColumn("Add\nPIL", 8);
      cols[4] = TableColumnFactory.createInputTableColumn("Product Status", new ControlValidation("PROD.STATUS"), 20, true, false, true, 10);
      cols[5] = TableColumnFactory.createCheckBoxColumn("Add as\nSubstitute", 10);
      cols[5].setIsUDRequired(true);
      cols[6] = TableColumnFactory.createCheckBoxColumn("Add as\nRelated", 10);
      cols[6].setIsUDRequired(true);
      cols[7] = TableColumnFactory.createBranchColumn("Allowed\nBranches",true,10,true, false, 10, true);
      cols[7].setIsUDRequired(true);
      cols[8] = TableColumnFactory.createNumberColumn("Quantity",0,0,true, true, false, false, 10);
      cols[8].setIsUDRequired(true);
      cols[9] = TableColumnFactory.createInputTableColumn("Related\nProduct Type", new ControlValidation("VALID.ADD.TYPES"), 30, true, false, true, 20);
      cols[9].setIsUDRequired(true);
      cols[10] = TableColumnFactory.createCheckBoxColumn("Required", 10);
      cols[11] = TableColumnFactory.createCheckBoxColumn("Split\nShipment", 10);
      cols[12] = TableColumnFactory.createBranchColumn("To Branch", true, 5, false, false, 5, false);
      cols[13] = TableColumnFactory.createBranchColumn("From Branch", true, 10, true, false, 10, false);
      cols[14] = TableColumnFactory.createCheckBoxColumn("Copy\nMin/Max", 10);
      cols[15] = TableColumnFactory.createCheckBoxColumn("Copy\nStock Flag", 10);
      cols[16] = TableColumnFactory.createCheckBoxColumn("Copy\nLocations", 12);      
      cols[17] = TableColumnFactory.createCheckBoxColumn("Replace\nin Kits", 10);
 
      // setup the views for the table
      TableView[] views = new TableView[1];
      // Lists all 18 columns once. Only the branch columns are moved forward, so the product pair
      // is followed by the routing of demand.
      views[0] = new TableView("Product Update", new int[]{OLD_PROD_COLUMN, NEW_PROD_COLUMN, TO_BRANCH_COLUMN,
          FROM_BRANCH_COLUMN, ADD_DMD_COLUMN, ADD_PIL_COLUMN, PROD_STATUS_COLUMN, 
          ADD_SUB_COLUMN, ADD_REL_COLUMN, ALLOWED_BRS_COLUMN, QUANTITY_COLUMN, 
          REL_PROD_TYPE_COLUMN, REQUIRED_COLUMN, SPLIT_SHIP_COLUMN,
          COPY_MINMAX, COPY_STKFLAG, COPY_LOCATIONS, REPLACE_KITS});
      
      viewManager = new DefaultViewManager(cols, views, this);
  
      // The subclass keeps the position arrays in step with row order. Row numbers stored in them
      // go stale after a sort, insert or delete, so those cases rebuild both arrays.
      table = new EclipseTable(viewManager,true,true) {
        @Override
        public void deleteRow(int row) {
          // Deleting a row counts as an unsaved change.
          super.deleteRow(row);
          changed = true;
        }
        
        protected JTableHeader createDefaultTableHeader() {
          return new EclipseTableHeader(getColumnModel()) {
              // Sorting reorders the model, so the stored rows must be rebuilt after the sort.
              protected void sortModel(boolean remember_row) {
                super.sortModel(remember_row);
                createPositionArrays();
              }
          };
       }
        
       @Override
       public void tableChanged(TableModelEvent e) {
         super.tableChanged(e);
         int eType = e.getType();
         // An UPDATE event for a bounded range of rows only changes cell values, not row
         // positions, so it does not rebuild. Editing row 3 fires UPDATE for rows 3..3 and is
         // skipped; an insert, a delete, a whole-table update (last row Integer.MAX_VALUE) or a
         // header-row event rebuilds both arrays.
         if (eType != TableModelEvent.UPDATE || e.getLastRow() == Integer.MAX_VALUE
             || e.getFirstRow() == TableModelEvent.HEADER_ROW)
           createPositionArrays();
       }
        
      };
      
      // Cell edits reach inputValueChanged(TableInputChangeEvent) through this listener.
      table.addTableInputChangeListener(this);
      table.setEnterToTabMap();
  
      final int rows = 15;
      // setup the data for the table
      Dimension size = new Dimension(1300,rows*20);
      table.setPreferredScrollableViewportSize(size); 
      addViewOnlyComponent(table);
      table.setHelpID("supersededTable");
      
      // Decides per cell whether editing is allowed, from the row's four flag columns and its
      // place among duplicate rows. A cell is editable only if none of the rules below returns
      // false.
      table.setEditabilityVerifier(new EditabilityVerifier() {
        public boolean verifyEditability(int row, int col) {
          boolean add_rel_prod = Tools.uniBoolean(table.getIDValueAt(row, ADD_REL_COLUMN));
          boolean add_sub_prod = Tools.uniBoolean(table.getIDValueAt(row, ADD_SUB_COLUMN));
          boolean addDmd = Tools.uniBoolean(table.getIDValueAt(row, ADD_DMD_COLUMN));
          boolean addPil = Tools.uniBoolean(table.getIDValueAt(row, ADD_PIL_COLUMN));

          // Apart from the product, demand and branch columns, a product combination is only editable in its first occurrence.
          if (col != OLD_PROD_COLUMN && col != NEW_PROD_COLUMN) {
            switch(col) {
              case ADD_DMD_COLUMN:
              case ADD_PIL_COLUMN:
              case FROM_BRANCH_COLUMN:
              case TO_BRANCH_COLUMN:
                break;
              default:
                // Rows 0 and 2 both holding 100~200 puts row 0 first for that pair. Row 2's
                // status, substitute, related and copy columns are then locked, and
                // updateProductsCombinationInTable fills them from row 0.
                if (!isFocusInFirstOccurrence(productsCombinationArray, row)) {
                  return false;
                }
            }
          }
          
          // Product status belongs to the original product rather than the pair, so only the first
          // row with that original can edit it.
          if (col == PROD_STATUS_COLUMN) {
            if (!isFocusInFirstOccurrence(originalProductArray, row)) {
              return false;
            }
          }
          
          // Quantity, Related Product Type, Required and Split Shipment apply only when Add as
          // Related is checked.
          if ((!add_rel_prod) && (col == REL_PROD_TYPE_COLUMN || 
                                  col == REQUIRED_COLUMN ||
                                  col == SPLIT_SHIP_COLUMN ||
                                  col == QUANTITY_COLUMN)) {
            return false;
          }

          // Allowed Branches is needed by a substitute or a related entry, so it stays locked when
          // neither box is checked.
          if ((!add_rel_prod) && (!add_sub_prod) && (col == ALLOWED_BRS_COLUMN)) {
            return false;
          }
          
          // The branch pair only matters when Add Demand is checked.
          if (!addDmd && 
              (col == TO_BRANCH_COLUMN || 
               col == FROM_BRANCH_COLUMN)) {
            return false;
          }

          return true;
        }

      });
      
      // histBodyPane is assigned later, in createDisplayPanel, during buildComponents. Each
      // selection change shows the history for the newly selected row.
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
  
        public void valueChanged(ListSelectionEvent e) {
          int row = table.getSelectedRow();
          histBodyPane.displayRow(row,false);
        }
        
      });
    }
    
    /**
     * These popup entries use the same command strings as the menus, so actionPerformed handles
     * them the same way. getPn uses the selected cell to decide which product an inquiry opens.
     */
    protected void createTablePopupMenuItems() {
      EMenu mItem = new EMenu("Inquiries");
      mItem.add(createMenuItem(INQ_MENU_INV_INQ));
      mItem.add(createMenuItem(INQ_MENU_FUT_LED));
      mItem.add(createMenuItem(INQ_MENU_HIST_LED));
      mItem.add(createMenuItem(INQ_MENU_INV_DATA));
      mItem.add(createMenuItem(INQ_MENU_SLS_HIST));
      table.addPopupItem(mItem);
      table.addPopupSeparator();
      table.addPopupItem(MENU_PROD_MAINT, this, false, false);
      table.addPopupItem(MENU_ADD_DEMAND, this, false, false);
      table.addPopupItem(MENU_PROD_REL, this, false, false);
    }
    
    /**
     * Setting the parent pane and this listener lets a submenu item built outside the menu bar
     * reach actionPerformed.
     */
    private EMenuItem createMenuItem(String name) {
      EMenuItem item = new EMenuItem(name);
      item.setParentPane(this);
      item.addActionListener(this);
      return item;
    }

    /**
     * Get the phantom routine name
     */
    protected String getPhantomRoutine() {
      // return the name of the phantom routine to execute on the host
      return "PRD.PH.SUPERSEDE.GET.HIST"; 
    }
        
    /**
     * Used for printing
     */
    protected String getReportTitle() {
      return "Superseded Product History";
    }

    /**
     * Gets the name for this panel
     */
    public String getTitle() {
      return "Superseded Product Maintenance";
    }
    
    /**
     * Return the parameterlist passed to the phantom program
     */
    protected EDynArray getParameterList() {
      // we need to tell the phantom program which product list to do the history for
      EDynArray params = new EDynArray();
      // Only the list ID is sent. preFileMenuAction saves the table rows under that ID when the
      // job begins.
      params.set(1, plistField.getID());
      return params;
    }

    /**
     * Setup the description for the begin action
     */
    public String getBeginActionDescription() {
      return "Check original product locations";
    }

    /**
     * Setup the accelerator for the begin action
     */
    public char getBeginActionAccelerator() {
      // The letter l occurs in "locations" in the begin action description.
      return 'l';
    }

    /**
     * Setup the tooltip for the Job initiation button
     */
    public String getBeginActionToolTip() {
      return getBeginActionDescription();
    }
    
    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#runReportAllowed()
     */
    public boolean runReportAllowed() {
      // check to see if the user has entered products.
      return !plistField.getID().equals("") && productExists() && !isHistCheckRunning(true);
    }
    
    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#runReport(int)
     */
    public void runReport(int option) {
      // Delegates to the inherited two-argument runReport with false.
      runReport(option, false);
    }
    
    /**
     * Returns true only while the progress bar reports RUNNING from the host. When display_message
     * is set, it also tells the user a check cannot start twice.
     */
    protected boolean isHistCheckRunning(boolean display_message){
      if (progressBar.getHostStatus() != EPhantomProgressBar.Status.RUNNING) {
        return false;
      }
      if (display_message) {
        // display a message indicating that they need to wait for the progress to finish
        String message = "A product history check is already running and cannot be started a second time.";
        EclipseOptionPane.showMessageDialog("hist_check_running",this,message,getTitle(),EclipseOptionPane.INFORMATION_MESSAGE);
      }
      return true;
    }
    
    /**
     * Handle the Pre Menu action
     */
    public void preFileMenuAction(AbstractReportPane.MenuAction action) {
      // Runs before the job starts: it creates a list ID if needed, saves the rows, and starts a
      // fresh history record for postFileMenuAction.
      if (action == AbstractReportPane.MenuAction.BEGIN) {
        // do not allow more than one progress bar to be executed
        if (isHistCheckRunning(false)){
          return;
        }
        
        // if they started the report with a new list, then they have accepted it, so we can process 
        // the new list record.
        plist_id = plistField.getID();
        // An empty ID means the rows were never saved. A new ID is asked for only if at least one
        // original product exists.
        if (plist_id.equals("")) {
          if (!productExists()) {
            EclipseOptionPane.showErrorMessage("NoProducts", this,"At least one Original Product must be entered in order to get history!",getTitle());
            return;
          }
          doCreateNew();
        }
        // Saves the current rows under the ID, since the phantom reads the list by ID.
        updateProductList(UPD_LIST);
        // A fresh record drops the last-run fields. postFileMenuAction sets only the running flag
        // before writing it.
        histRec = new EDynArray();
        changed = false;
      }
    }
    
    /**
     * Handle the Post Menu action
     */
    public void postFileMenuAction(AbstractReportPane.MenuAction action) {
      if (action == AbstractReportPane.MenuAction.BEGIN) {
        // we need to indicate to the report/screen that a job is running
        histRec.set(1,"1");
        updateHistoryRecord();
        progressBar.setFileID("SUPERSEDED.PRD.HIST");
        progressBar.setLookupID(plistField.getID());
        progressBar.start();
      }
    }
    
    /**
     * Override the print ability
     */
    public boolean hasPrintAbility() {
      return false;
    }

    /**
     * Hold is not allowed
     */
    public boolean hasHoldAbility() {
      return false;
    }

    /**
     * This is called when the frame is opened
     */
    public void reportFrameOpened(EclipseFrameEvent evt) {
      // Restores the divider position that windowCloseAllowed stores. With no stored value, the
      // divider sits at 60 percent of the split height.
      String splitPanePos = this.getScreenSetting("SplitPanePosition");
      if (splitPanePos != null && !splitPanePos.trim().equals("")) {
        splitPane.setDividerLocation(Tools.uniInt(splitPanePos));
      } else {
        splitPane.setDividerLocation(.60);
      }
      
      // setting our table with empty data.
      table.setData(new EDynArray(),true);
      
    }
    
    /**
     * Update the gui based on the changed data
     */
    public void inputValueChanged(InputChangeEvent evt) {
      // On a switch away from a list that had an ID, the save prompt can cancel the switch and put
      // the old ID back. When the field was empty before, no prompt is shown here.
      if (evt.getSource().equals(plistField)) {
        if (!evt.getOldID().equals("") && !windowCloseAllowed()) {
          plistField.setValue(evt.getOldID());
          return;
        }
        // The running bar watches the previous list's record; readRecord restarts it for the new
        // ID.
        progressBar.terminate();
        plist_id = plistField.getID();
        // GET_LIST replaces the rows and rebuilds the position arrays. readRecord then loads that
        // list's history record and last-run labels.
        updateProductList(GET_LIST);
        readRecord();
      }      
    }
    
    /**
     * Update the records when the change is made to the table
     */
    public void inputValueChanged(TableInputChangeEvent evt) {
       // Final copies so the Runnable below can use the event and this pane.
       final TableInputChangeEvent e = evt;
       final ContentPane panel = this;
       Runnable doRun = new Runnable() {
         public void run() {
           int row = e.getRow();
           int col = e.getColumn();   
           // new and old product
           String new_id = e.getNewID();
           String old_id = e.getOldID();
           
           // Every other column describes a pair, so a value entered before both products are set
           // is cleared again.
           if (col != OLD_PROD_COLUMN && col != NEW_PROD_COLUMN) {
             String oldProdId = table.getIDValueAt(row, OLD_PROD_COLUMN);
             String newProdId = table.getIDValueAt(row, NEW_PROD_COLUMN);
             // - Checking for Product entered on Original Product, Replacement Product
             if (oldProdId.equals("") || newProdId.equals("") ) {
               String message = "Original/Replacement Product cannot be empty.";
               EclipseOptionPane.showErrorMessage("newProductEmpty", panel,message);
               // reset the table cell
               table.setValueAtAbsolute("", row, col, false); 
              return;
             }
           }
           
           if (col == OLD_PROD_COLUMN) {
             // - Checking for replacement product same as original product
             String newProdId = table.getIDValueAt(row, NEW_PROD_COLUMN);
             // Compares the newly entered original with this row's replacement. A row with
             // replacement 200 rejects original 200 and restores the previous ID and display text.
             if (new_id.equals(newProdId) && !newProdId.equals("")) {
               EclipseOptionPane.showErrorMessage("productsAreSame", panel,"Original Product cannot be the same as Replacement Product.","Superseded Products");
               // reset the table cell
               table.setIDValueAt(old_id, row, OLD_PROD_COLUMN, false); 
               table.setDisplayValueAt(e.getOldDisplayString(), row, OLD_PROD_COLUMN, false); 
               return;             
             }
             
             // - Checking for not entering a kit product as the original product
             if (isKitProduct(new_id)) {
               EclipseOptionPane.showErrorMessage("supersedeKit", panel,"Cannot supersede a Kit Product. Supersede the components instead.");
               // reset old product
               table.setIDValueAt(old_id, row, OLD_PROD_COLUMN, false); 
               table.setDisplayValueAt(e.getOldDisplayString(), row, OLD_PROD_COLUMN, false);
               return;
             }
             
             // Both arrays are moved from the old ID to the new one first. The copy steps below
             // look up this row's new position, so this order is needed.
             updateOriginalProductArray(e);
             updateProductsCombinationArray(e);     
           } else if (col == NEW_PROD_COLUMN) {
             String oldProdId = table.getIDValueAt(row, OLD_PROD_COLUMN);
             if (new_id.equals(oldProdId) && !oldProdId.equals("")) {
               EclipseOptionPane.showErrorMessage("productsAreSame", panel,"Replacement Product cannot be the same as Original Product.","Superseded Products");
               // reset the table cell
               table.setIDValueAt(old_id, row, NEW_PROD_COLUMN, false); 
               table.setDisplayValueAt(e.getOldDisplayString(), row, NEW_PROD_COLUMN, false);
               return;             
             }
             if (isKitProduct(new_id)) {
               EclipseOptionPane.showErrorMessage("supersedeKit", panel,"Cannot supersede a Kit Product. Supersede the components instead.");
               // reset old product
               table.setIDValueAt(old_id, row, NEW_PROD_COLUMN, false); 
               table.setDisplayValueAt(e.getOldDisplayString(), row, NEW_PROD_COLUMN, false);
               return;
             }
             // Changing only the replacement leaves the original product array alone; only the
             // pair changes.
             updateProductsCombinationArray(e);
           } else if (col == ALLOWED_BRS_COLUMN) {
             // - Checking if ALL branches entered in Allowed Branches then branches ID is ALL
             String dispBr = table.getDisplayValueAt(row, col);
             // When the branch cell shows ALL, its ID is forced to ALL too, which checkRequired
             // accepts as a branch.
             if (dispBr.equals("ALL")) {
               table.setIDValueAt("ALL", row, col, false);
             } 
           }
           
           // Both routines run after every accepted edit, and each one decides from col whether to
           // copy anything.
           updateOriginalProductInTable(row, col);
           updateProductsCombinationInTable(row, col);

           changed = true;
         }
       }; 
      SwingUtilities.invokeLater(doRun);
             
    } 
    
    /**
     * A product counts as a kit when its record has any value in the COMPONENT_PNS field.
     */
    protected boolean isKitProduct(String prod_id) {
      boolean isKit = false;
      Product product = new Product(prod_id);
      if (!product.getField(Product.COMPONENT_PNS).equals("")) {
        isKit = true;
      }
      return isKit;
    }
   
    /**
     * Will verify the required fields have been entered
     */
    protected boolean checkRequired() {
      // The last table row is left out here, as in productExists and getProductList. A count of 1
      // therefore leaves nothing to check and returns false.
      int row_cnt    = table.getRowCount() - 1;
      
      // protect against an empty table
      if (row_cnt == 0) {
        return false;
      }
      
      // If rows do not have both products selected, error
      int emptyPnRow = -1;
      // The first row missing either product gets the message, and the cursor moves to its
      // Original Product cell.
      for (int i = 0; i < row_cnt; i++) {
        if (table.getIDValueAt(i, OLD_PROD_COLUMN).equals("") || table.getIDValueAt(i, NEW_PROD_COLUMN).equals("")) {
          emptyPnRow = i;
          break;
        }
      }
      if (emptyPnRow >= 0) {
        EclipseOptionPane.showErrorMessage("productsNotSet", this,"All Original Products and Replacement Products must be specified.","Superseded Products");
        table.selectCellAt(emptyPnRow, 0);
        return false;
      }
 
      // If a Substitute or Related is selected than Branch is required
      int emptyBranchRow = -1;
      for (int i = 0; i < row_cnt; i++) {
        boolean subSelected = Tools.uniBoolean(table.getIDValueAt(i, ADD_SUB_COLUMN));
        boolean relSelected = Tools.uniBoolean(table.getIDValueAt(i, ADD_REL_COLUMN));
        if (subSelected || relSelected) {
          // A branch counts as set when it has an ID or when its display text is ALL. A related
          // row with an empty ID showing ALL passes this check.
          if (table.getIDValueAt(i, ALLOWED_BRS_COLUMN).equals("") && !table.getDisplayValueAt(i, ALLOWED_BRS_COLUMN).equals("ALL")) {
            emptyBranchRow = i;
            break;
          }
        }
      }
      if (emptyBranchRow >= 0) {
        EclipseOptionPane.showErrorMessage("branchesNotSet", this,"All substitute and related items must have a branch specified.","Superseded Products");
        table.selectCellAt(emptyBranchRow, ALLOWED_BRS_COLUMN);
        return false;
      }

      // If Related, then Quantity and Related Product Type are Required.
      int emptyQtyRow = -1;
      int emptyTypRow = -1;
      for (int i = 0; i < row_cnt; i++) {
        boolean relSelected = Tools.uniBoolean(table.getIDValueAt(i, ADD_REL_COLUMN));
        if (relSelected) {
          // Quantity is checked before type, and the loop stops at the first related row missing
          // either one, so at most one of the two row indexes gets set. A related row with
          // quantity 5 and no type sets emptyTypRow, and the message names Related Product Type.
          if (table.getIDValueAt(i, QUANTITY_COLUMN).equals("") || table.getIDValueAt(i, QUANTITY_COLUMN).equals("0")) {
            emptyQtyRow = i;
            break;
          } else {
            if (table.getIDValueAt(i, REL_PROD_TYPE_COLUMN).equals("")) {
              emptyTypRow = i;
              break;
            }
          }
        }
      }

      if (emptyQtyRow >= 0 || emptyTypRow >= 0) {
        String missingType = "";
        int missingRow = 0;
        if (emptyQtyRow >= 0) {
          missingType = "Quantity";
          missingRow = emptyQtyRow;
        }
        if (emptyTypRow >= 0) {
          missingType = "Related Product Type";
          missingRow = emptyTypRow;
        }
        
        EclipseOptionPane.showErrorMessage("quantityOrTypeNotSet", this,"All related items must have a "+ missingType +" specified.","Superseded Products");
        // The cursor goes to the Quantity cell whichever field is missing.
        table.selectCellAt(missingRow, QUANTITY_COLUMN);
        return false;
      }

      return true;          
    }
    
    /**
     * Will verify at least one product has been entered
     */
    protected boolean productExists() {
      // Ignores the last row, and needs only one row with an original product for true.
      int row_cnt = table.getRowCount() - 1;
      
      // protect against an empty table
      if (row_cnt == 0) {
        return false;
      }
      
      // If any row has an original product, return true
      for (int i = 0; i < row_cnt; i++) {
        if (!table.getIDValueAt(i, OLD_PROD_COLUMN).equals("")) {
          return true;
        }
      }
      return false;     
    }
    
    /**
     * Verify the user wants to exit
     */
    public boolean windowCloseAllowed() {
      // if the data has not changed than we do not need to determine if things need to be saved
      if (changed) {
        // Cancel keeps the window open. No discards the edits. Yes saves only when checkRequired
        // passes and a list ID exists or can be created.
        String msg = "Do you want to save changes? ";
        int retVal = EclipseOptionPane.showYesNoCancelDialog("save",this,msg);
        if (retVal == EclipseOptionPane.CANCEL_OPTION) {
          return false;
        }
        if (retVal == EclipseOptionPane.NO_OPTION) {
          changed = false;
          return true;
        }
        if (retVal == EclipseOptionPane.YES_OPTION) {
          // verify that all required fields have been set.
          if (!checkRequired()) {
            return false;
          }
          // doCreateNew leaves plist_id empty when the user enters no ID, and the next check then
          // returns false.
          if (plist_id == null || plist_id.equals("")) {
            doCreateNew();
          }
          // save the current entry
          if (plist_id == null || plist_id.equals("") || !updateProductList(UPD_LIST)) {
            return false;
          }
          changed = false;
          return true;
        }    
      }
      // The divider position is stored only on the path that reaches this point, which the Yes, No
      // and Cancel answers leave early.
      setScreenSetting("SplitPanePosition", ""+splitPane.getDividerLocation());
      return true;
    }
   
    protected void updateProducts() {
      try {
        // Subroutine to update the products from the table data.
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.SUPERSEDE.PROD.UPD",2);
        subr.setArg(0, table.getData());
        subr.call();
        String errMsg = subr.getArg(1);        
        // Any error text from the subroutine is replaced by a general message.
        if (!errMsg.equals("")) {
          EclipseOptionPane.showErrorMessage("updateError",this,"There was an error updating the products.");
          return;
        } 
        // let the user know that the update is complete
        EclipseOptionPane.showConfirmDialog("updateOk", this, "All Products have been updated.", getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
      } catch (Exception e) {
        String msg = "Error encountered while calling JAVA.SUPERSEDE.UPD.";
        String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
        LOGGER.error(msg, e, addlInfo);
      }
    }
    
    /**
     * Build the product list
     */
    protected EDynArray getProductList(){
      // Attribute n+1 holds the original product of table row n, and the last row is left out.
      // Rows A, blank, C plus the last row give attributes A, "", C, so blanks keep their place.
      EDynArray prodList = new EDynArray();
      int rowCnt = table.getRowCount();
      rowCnt -= 1;
      if (rowCnt == 0) {
        return prodList;
      }
      for (int row = 0; row < rowCnt; row++ ) {
        prodList.set(row+1,table.getIDValueAt(row, OLD_PROD_COLUMN));
      }
      return prodList;
    }
    
    /**
     * Implement actionPerformed for the menu items
     */
    public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();
      Object src = evt.getSource();
      // Starting a new list first offers to save the current one, stops the progress bar, shows
      // the history panel, clears the screen and then asks for the new ID.
      if (src.equals(newButton) || cmd.equals("New Product List")) {
        if (!windowCloseAllowed()) {
          return;
        }
        progressBar.terminate();
        setViewOnly(false);
        setDisplayToHistoryPanel();
        clearScreen();
        doCreateNew();
      } else if (cmd.equals(MENU_NEXT)) {
        if (!windowCloseAllowed()) {
          return;
        }
        progressBar.terminate();
        setViewOnly(false);
        setDisplayToHistoryPanel();
        clearScreen();
      } else if (cmd.equals(MENU_EXIT)) {
        if (!windowCloseAllowed()) {
          return;
        }
        closeWindow();
      } else if (cmd.equals(MENU_SAVE)) {
        // Save needs checkRequired to pass. With no ID yet, only a new list ID is created: the
        // rows are not sent in this branch and changed stays set.
        if (checkRequired()) {
          plist_id = plistField.getID();
          if (plist_id.equals("")) {
            doCreateNew();
          } else {
            updateProductList(UPD_LIST);
            changed = false;
          }
        }
      } else if (cmd.equals(MENU_DELETE)) {
        // Delete removes the stored list for the ID in the field and then clears the screen; with
        // no ID it does nothing.
        plist_id = plistField.getID();
        if (plist_id.equals("")) {
          return;
        }
        updateProductList(DEL_LIST);
        clearScreen();
      } else if (cmd.equals(MENU_UPDATE)) {
        // Update sends every row to the product update subroutine, but only after the
        // required-field checks pass.
        if (checkRequired()) {
          updateProducts();
        }
      } else if (cmd.equals(MENU_PROD_MAINT)) {
        // getPn may ask whether to use the original or the replacement product; an empty result
        // opens nothing.
        String pn = getPn(cmd);
        if (!pn.equals("")){
          ProductMaint pm = new ProductMaint(pn);
          EclipseWindowController.showDialog(this,pm,true);
        }
      } else if (cmd.equals(MENU_PROD_REL)) {
        // Pass through the original product if one has been entered
        int row = table.getSelectedRow();
        if (row >= 0) {
          String pn = table.getIDValueAt(row, OLD_PROD_COLUMN);
          if (!pn.equals("")) {
            String rel_type = table.getIDValueAt(row, REL_PROD_TYPE_COLUMN);
            String sel_substitute = table.getIDValueAt(row, ADD_SUB_COLUMN);
            addl_prd_rel = new Object[] {"VIEW_ONLY","0","SEL_SUBS",sel_substitute,"REL_TYPE",rel_type};
            doProductPassThrough(cmd,pn);   
          }
        }
      } else if (cmd.equals(MENU_ADD_DEMAND)) {
        // Add Demand always acts on the replacement product of the selected row.
        String pn = getReplacementPn();
        if (!pn.equals("")){
          doProductPassThrough(cmd,pn);
        }
      } else if (cmd.equals(INQ_MENU_INV_INQ)) {
        String pn = getPn(cmd);
        if (!pn.equals("")) {
          InventoryInquiry invInq = new InventoryInquiry(pn,true);
          EclipseWindowController.showDialog(this,invInq,true);
        }
      } else if (cmd.equals(INQ_MENU_FUT_LED)) {
        String pn = getPn(cmd);
        if (!pn.equals("")) {
          // The future ledger, history ledger and sales history all open for the user's home
          // branch.
          String branch = UserInformation.getField(Initials.HOME_BRANCH).toString();
          ProductFutureLedger futLed = new ProductFutureLedger(pn, branch);
          EclipseWindowController.showDialog(this,futLed,true);
        }
      } else if (cmd.equals(INQ_MENU_HIST_LED)) {
        String pn = getPn(cmd);
        if (!pn.equals("")) {
          String branch = UserInformation.getField(Initials.HOME_BRANCH).toString();
          InventoryHistoryLedger invHistLed = new InventoryHistoryLedger(pn, "", branch);
          EclipseWindowController.showDialog(this,invHistLed,true);
        }
      } else if (cmd.equals(INQ_MENU_INV_DATA)) {
        String pn = getPn(cmd);
        if (!pn.equals("")) {
          PrimaryInventoryMaint priInvMaint = new PrimaryInventoryMaint(pn);
          EclipseWindowController.showDialog(this,priInvMaint,true);
        }
      } else if (cmd.equals(INQ_MENU_SLS_HIST)) {
        String pn = getPn(cmd);
        if (!pn.equals("")) {
          String branch = UserInformation.getField(Initials.HOME_BRANCH).toString();
          ProductSalesHistory slsHist = new ProductSalesHistory(pn, branch);
          EclipseWindowController.showDialog(this,slsHist,true);
        }
      }
    }
    
    /**
     * Small dialog asking whether an action should use the selected row's original or replacement
     * product. As an inner class it reads the outer table through getOriginalPn and
     * getReplacementPn.
     */
    public class SelectProduct extends ContentPane {
      
      private EclipseRadioButton originalPN;
      private EclipseRadioButton replacementPN;
      private EButton okButton;
      private EButton cancelButton;
      private ButtonGroup bgroup;
      
      SelectProduct(String title) {
        this.setTitle("Select Product - " + title);
      }
      @Override
      public void initContent() {
        // Original Product starts selected, so pressing OK right away picks the original.
        originalPN = new EclipseRadioButton("originalPN", "Original Product",true);
        originalPN.setMnemonic('O');
        replacementPN = new EclipseRadioButton("replacementPN", "Replacement Product",false);
        replacementPN.setMnemonic('R');
        // add to enterToTabMap to allow selection of radio button next to testing field
        originalPN.setEnterToTabMap(true);
        replacementPN.setEnterToTabMap(true);
        bgroup = new ButtonGroup();
        bgroup.add(originalPN);
        bgroup.add(replacementPN);
        // add additional panel for individual input field stacking
        JPanel panel = new InputPanel();
        panel.add(originalPN);
        panel.add(replacementPN);
        
        okButton = new EButton("OK","OK");
        okButton.setMnemonic('O');
        okButton.addActionListener(this);
        cancelButton = new EButton("Cancel","Cancel");
        cancelButton.setMnemonic('C');
        cancelButton.addActionListener(this);
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        // set the layout for the frame
        this.setLayout(new BorderLayout(5,0));
        this.add(panel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
        
      }
      
      /**
       * Both buttons close the dialog, but only OK sets selectedPn. Cancel leaves it empty, and
       * getPn then opens nothing.
       */
      public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("OK")) {
          if (replacementPN.isSelected()) {
            selectedPn = getReplacementPn();
          } else {
            selectedPn = getOriginalPn();
          }
        }
        this.closeWindow();
      }
      
      /**
       * getPn reads this after showDialog returns.
       */
      public String selectedPn = "";  
    }
    
    /**
     * Both product columns also sit at positions 0 and 1 in the single view, so the
     * selected-column test matches them. A selected Replacement cell on row 3 returns that row's
     * replacement ID; a selected Quantity cell opens SelectProduct instead.
     */
    protected String getPn(String title) {
      String pn = "";
      // if the cell is not a product cell ask them for one
      int col = table.getSelectedColumn();
      if (col != OLD_PROD_COLUMN && col != NEW_PROD_COLUMN) {
        SelectProduct dialog = new SelectProduct(title);
        EclipseWindowController.showDialog(this, dialog, true);
        pn = dialog.selectedPn;
      } else {
        int row = table.getSelectedRow();
        if (row >= 0) {
          pn = table.getIDValueAt(row, col);
        }  
      }
      return pn;
    }
    
    /**
     * Returns an empty string when no row is selected; getReplacementPn below works the same way.
     */
    protected String getOriginalPn() {
      String pn = "";
      int row = table.getSelectedRow();
      if (row >= 0) {
        pn = table.getIDValueAt(row, OLD_PROD_COLUMN);
      }
      return pn;
    }
    
    protected String getReplacementPn() {
      String pn = "";
      int row = table.getSelectedRow();
      if (row >= 0) {
        pn = table.getIDValueAt(row, NEW_PROD_COLUMN);
      }
      return pn;
    }
    
    /**
     * Will handle the pass through.
     * @param menuItem  The menu item
     * @param pn  The product id
     */
    public void doProductPassThrough(String menuItem, String pn) {
      // based on the menu item, we want to issue the pass through
      EclipsePassThroughMenuHandler handler = null;
      // Product Relationship passes its menu name followed by the addl_prd_rel pairs. Add Demand
      // walks the menu path Primary Inventory Maintenance, User Controls, Add Demand. Any other
      // item creates no handler and opens nothing.
      if (menuItem.equals(MENU_PROD_REL)) {
        handler = new EclipsePassThroughMenuHandler();
        handler.addMenuData(MENU_PROD_REL);
        handler.addMenuData(addl_prd_rel);
      } else if (menuItem.equals(MENU_ADD_DEMAND)) {
        handler = new EclipsePassThroughMenuHandler();
        handler.addMenuData("Primary Inventory Maintenance");
        handler.addMenuData("User Controls");
        handler.addMenuData(MENU_ADD_DEMAND);
      }
      if (handler != null) {
        // check for null pn in doShowProductMaint() and if null, do not launch program.
        doShowProductMaint(handler, pn);
      }
    }
   
    /**
     * Method to show Product Maintenance.
     */
    public void doShowProductMaint(String pn) {
      doShowProductMaint(null, pn);
    }
    
    /**
     * Method to show Product Maintenance.
     */
    public void doShowProductMaint(EclipsePassThroughMenuHandler handler, String pn) {
      //first try and open the product maintenance with a pass through menu
      ProductMaint pm = null;
      // A non-empty ID must convert through Tools.uniInt to a positive number, or no window opens
      // and the toolkit beeps. A null or empty ID opens an empty Product Maintenance.
      if (pn != null && !pn.equals("")) {
        // make sure there is a product id
        if (Tools.uniInt(pn) > 0) {
          pm = new ProductMaint(pn);
        }   
      } else {
        pm = new ProductMaint();
      }

      // check to see if the product maintenance was actually created
      if (pm == null) {
        Toolkit.getDefaultToolkit().beep();
      } else {
        // check for any passthrough requests
        if (handler != null) {
          pm.setPassThroughMenuHandler(handler);
        }
        EclipseWindowController.createWindow(this, pm);
      }
    }
    
    protected boolean updateProductList(int updateType) {
      try {
        // Subroutine to create, read, update or delete the product list.
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.SUPERSEDE.LIST.UPD",4);
        // Argument 0 is the action, 1 the list ID, 2 the rows (sent for UPD_LIST, returned for
        // GET_LIST), and 3 the returned error message.
        subr.setArg(0,updateType);
        subr.setArg(1,plist_id);
        if (updateType == UPD_LIST) {
          subr.setArg(2, table.getData());
        }
        subr.call();
        String errMsg = subr.getArg(3);        
        // Only a non-empty error message gives false. The exception path below also ends by
        // returning true.
        if (!errMsg.equals("")) {
          EclipseOptionPane.showErrorMessage("updateError",this, errMsg);
          return false;
        } 
        if (updateType == GET_LIST) {
          // The returned rows replace the table, and the cursor moves to the first cell.
          table.setData(new EDynArray(subr.getArg(2)));
          table.selectCellAt(0,0);
        }
        // Every action ends with a rebuild, since the rows or their IDs may have changed.
        createPositionArrays();
      } catch (Exception e) {
        String msg = "Error encountered while calling JAVA.SUPERSEDE.UPD.";
        String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
        LOGGER.error(msg, e, addlInfo);
      }
      
      
      return true;
    }
    
    /**
     * Clear the Screen and set the focus to the entry field.
     */
    public void clearScreen() {
      // Clearing plist_id together with the field means the next save asks for a new list ID.
      plist_id = "";
      plistField.setValue("");
      userLabel.setText("");
      dateLabel.setText("");
      timeLabel.setText("");
      table.setData(new EDynArray(""));
      histBodyPane.clearDisplay();
      plistField.requestFocus();
      changed = false;
    }
    
    public void doCreateNew() {
      // prompt for a new product list ID
      InputField id_field = new InputField("id_field",new Validation("","MCU"), 20, true);
      id_field.setPreferredWidth(12);
      EDynArray newIDArray = EclipseOptionPane.showInputDialog("newID",this,"Enter new Product List ID", id_field);
      String newId = newIDArray.get(1,1).toString();
      if (!newId.equals("")) {
        // plist_id is set before the NEW_LIST call and stays set even if the call reports an
        // error; the field is updated only when the call succeeds.
        plist_id = newId;
        boolean idOk = updateProductList(NEW_LIST);
        if (idOk) {
          plistField.setValue(newId);
          table.selectCellAt(0, 0);
        }
      }
    }
    
    /**
     * Update the history record
     */
    private void updateHistoryRecord() {
      // we will put information into the record to tell us what status it's in.  If the
      // status is incomplete, we know that the data is there, but the program is still
      // running.  We will use this to ensure the screen displays some type of message to let them know 
      if (histRec == null) {
        // A missing record is written with flag "0", meaning no check is under way.
        histRec = new EDynArray();
        histRec.set(1,"0");
      }
      Tools.writeRecord("SUPERSEDED.PRD.HIST", plistField.getID(), histRec);
    }
    
    /**
     * Will read the history record
     */
    protected void readRecord() {
      // Loads the record for the ID in the field, shows its last-run info, points the history pane
      // at it, and restarts the progress bar on that record.
      String histID = plistField.getID();
      histRec = Tools.readRecord("SUPERSEDED.PRD.HIST",histID);
      setLastRunInfo();
      
      // set the drillable pane
      histBodyPane.setFileID("SUPERSEDED.PRD.HIST");
      histBodyPane.setRecordID(histID);
      histBodyPane.displayRow(table.getSelectedRow(), true);     
      
      // set the progress bar data
      progressBar.setFileID("SUPERSEDED.PRD.HIST");
      progressBar.setLookupID(histID);
      progressBar.start();
    }
    
    /**
     * Creates the display panel holding the history and progress panels
     */
    protected JPanel createDisplayPanel() {
      // Both panels are built now, but only the history panel is added. progressUpdated swaps it
      // for the progress panel when a job starts.
      displayPanel = new JPanel(new BorderLayout());
      createHistoryPanel();
      createProgressPanel();
      
      // setup the size of the panel
      Dimension size = new Dimension(table.getScrollContainer().getWidth(), 150);
      displayPanel.setPreferredSize(size);
      
      displayPanel.add(historyPanel, BorderLayout.CENTER);
      
      return displayPanel;
    }
    
    /**
     * Returns a panel with the history information
     */
    protected JPanel createHistoryPanel() {
      // The pane is tied to the table, and the table's selection listener asks it to show the
      // selected row.
      histBodyPane = new DrillableProductHistoryPane(this, table, 0); 
      historyPanel = new JPanel(new BorderLayout());
      historyPanel.add(new JScrollPane(histBodyPane),BorderLayout.CENTER);
      historyPanel.add(createStatusBar(), BorderLayout.SOUTH);
      historyPanel.setBorder(BorderFactory.createTitledBorder("Original product located in the following areas:"));
      historyPanel.setName(HISTORY_NAME);
      return historyPanel;
    }
    
    /**
     * Creates the panel used to display the progress information
     */
    protected void createProgressPanel() {
      progressPanel = new JPanel(new BorderLayout());
      progressPanel.setBorder(BorderFactory.createTitledBorder("Superseded Product History Progress"));
      
      // Text shown above the bar while the host job runs.
      String body = 
        "<html><body>"+
        "<font color=blue size=5>"+
        "<br><i>Eclipse is retrieving the product history. When complete, all areas containing the original product will be displayed. "+
        "Click on the provided links to drill into the history data<br>and proceed with manual updates."+
        "</font></body></html>";
      
      // add a textarea
      JEditorPane bodyPanel = new JEditorPane();
      bodyPanel.setBackground(getBackground());
      bodyPanel.setOpaque(false);
      bodyPanel.setContentType("text/html");
      bodyPanel.setEditable(false);
      // Makes the editor pane draw the HTML with the component's own font and colors.
      bodyPanel.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
      bodyPanel.setText(body);
      bodyPanel.setCaretPosition(0);
      // add a label to display the current progress of the job (in english)
      JLabel progressLabel = new JLabel("Current progress");
      Font f = progressLabel.getFont();
      // XOR flips the italic bit, so a plain label font becomes italic.
      progressLabel.setFont(f.deriveFont(f.getStyle() ^ Font.ITALIC));
      
      JPanel textPanel = new JPanel(new BorderLayout());
      textPanel.add(bodyPanel, BorderLayout.CENTER);
      textPanel.add(progressLabel, BorderLayout.SOUTH);
      
      // Registering this pane routes the bar's events to progressUpdated.
      progressBar.addProgressListener(this);
      progressPanel.add(textPanel, BorderLayout.CENTER);
      progressPanel.add(progressBar, BorderLayout.SOUTH);
      progressPanel.setName(PROGRESS_NAME);
    }
    
    /**
     * Progress has been made
     */
    public void progressUpdated(EPhantomProgressEvent evt) {
      // STARTED shows the progress panel and locks editing. COMPLETE unlocks, rereads the record
      // and shows the history. TIMED_OUT unlocks, warns, resets the running flag and shows the
      // history. Other types are ignored.
      EPhantomProgressEvent.ProgressType progressType = evt.getProgressType();
      switch (progressType) {
      case STARTED:
        setDisplayToProgressBar();
        break;
      case COMPLETE:
        setViewOnly(false);
        readRecord();
        setDisplayToHistoryPanel();
        break;
      case TIMED_OUT:
        setViewOnly(false);
        resetLookupHostDied();
        setDisplayToHistoryPanel();
        break;
      default:
        break;
      } 
    }
    
    /**
     * Set the displayed component to the history panel
     */
    private void setDisplayToHistoryPanel() {
      // get the number of components in the display panel
      for (int ct = 0; ct < displayPanel.getComponentCount(); ct++) {
        // Removes the progress panel by name. Adding the history panel at CENTER then puts it back
        // in that slot.
        Component comp = displayPanel.getComponent(ct);
        if (comp instanceof JPanel) {
          String name = ((JPanel)comp).getName();
          if (name != null && name.equals(PROGRESS_NAME)) {
            displayPanel.remove(comp);
          }
        }
      }
      
      // add the history
      displayPanel.add(historyPanel, BorderLayout.CENTER);
      repaint();
    }
    
    /**
     * Set the displayed component to the progress bar
     */
    private void setDisplayToProgressBar() {
      // get the number of components in the display panel
      for (int ct = 0; ct < displayPanel.getComponentCount(); ct++) {
        // Mirror of setDisplayToHistoryPanel: the history panel is removed by name and the
        // progress panel placed at CENTER.
        Component comp = displayPanel.getComponent(ct);
        if (comp instanceof JPanel) {
          String name = ((JPanel)comp).getName();
          if (name != null && name.equals(HISTORY_NAME)) {
            displayPanel.remove(comp);
          }
        }
      }
      
      // add the progress bar
      displayPanel.add(progressPanel, BorderLayout.CENTER);
      // Editing stays locked until progressUpdated sees COMPLETE or TIMED_OUT.
      setViewOnly(true);
      repaint();
    }
    
    /**
     * Reset the history record when the host routine has stopped
     */
    protected void resetLookupHostDied() {
      EclipseOptionPane.showMessageDialog("host_routine_died", this,"The phantom routine on the host has stopped. Restart the phantom to get product history for this list of products.",getTitle(),EclipseOptionPane.WARNING_MESSAGE);
      // Flag "0" is written back, so the record no longer shows a check as under way.
      histRec.set(1,"0");
      updateHistoryRecord();
    }
    
    /**
     * Creates the staus bar
     */
    protected EclipseStatusBar createStatusBar() {
      // setup the status bar
      EclipseStatusBar bar = new EclipseStatusBar();
      // These labels are filled by setLastRunInfo and cleared by clearScreen.
      userLabel = new JLabel("");
      dateLabel = new JLabel("");
      timeLabel = new JLabel("");
      
      userLabel.setForeground(Color.BLUE);
      dateLabel.setForeground(Color.BLUE);
      timeLabel.setForeground(Color.BLUE);
      
      bar.add("Last Run By: ",userLabel, 10, 0.5);
      bar.add("Last Run Date: ", dateLabel, 10, 0.5);
      bar.add("Last Run Time: ", timeLabel, 10, 3);
      // The table's own line-info component sits at the right end of the status bar.
      bar.add("", table.getLineInfoComponent(), 8, .5);
      return bar;
    }
    
    /**
     * Set the last run date, time and user
     */
    public void setLastRunInfo() {
      String userId = "";
      String lastDate = "";
      String lastTime = "";    
      if (histRec != null){
        // Attributes 2 to 4 hold the user, date and time of the last run. The date and time are
        // converted for display only when present, and a null record leaves all three labels
        // blank.
        userId = histRec.toString(2);
        lastDate = histRec.toString(3);
        lastTime = histRec.toString(4);
        lastDate = lastDate.isEmpty() ? "" : ToolsDateTime.convertEclipseDate(lastDate);
        lastTime = lastTime.isEmpty() ? "" : ToolsDateTime.convertEclipseTime(lastTime);
      }
      // set the defaults for a non existent history rec
      userLabel.setText(userId);
      dateLabel.setText(lastDate);
      timeLabel.setText(lastTime);
    }
    
    /*----------------------------------------------------------------------------------*/
    // Position arrays maintained by the program:
    // originalProductArray     - attribute 1: original product ids (values),
    //                            attribute 2: table rows (subvalues) where each one occurs
    // productsCombinationArray - attribute 1: "original~replacement" ids (values),
    //                            attribute 2: table rows (subvalues) where each one occurs
    
    
    // ---------------------------------------------------------------------------------//
    // Routine to fill a position array from the rows of the table.                     //
    // ---------------------------------------------------------------------------------//
    private void fillPositionsArray(EDynArray positionsArray) {
      // table is still null while the anonymous table is being constructed, so a rebuild set off
      // from its tableChanged then leaves the arrays empty.
      if (table == null) return;
      // Unlike checkRequired, this covers every row, including the last; rows with an empty ID are
      // dropped by insertValInPositionsArray.
      int ct = table.getRowCount();
      if (ct >= 1) {
        for (int row=0; row < ct; row++) {
          String id = ""; 
          // The == test on the array reference picks the kind of ID; any array other than
          // productsCombinationArray gets original product IDs.
          if (positionsArray == productsCombinationArray) {
            id = getProductsCombinationId(row);
          } else { // if positionsArray == originalProductArray
            id = table.getIDValueAtAbsolute(row, OLD_PROD_COLUMN);
          }
          insertValInPositionsArray(positionsArray, id, row);
        }
      }
    }
  
    // ---------------------------------------------------------------------------------//
    // Routine to insert an id and its row into a position array, rows kept sorted.     //
    // ---------------------------------------------------------------------------------//
    private void insertValInPositionsArray(EDynArray positionsArray, String id, int row) {
      // Rows with no ID are not tracked.
      if (id.equals("")) return;
      // By mark positions
      int vmPos = Tools.locate(id,positionsArray,1,1);
      
      // A miss comes back as a non-positive number, whose negation is the slot where the new ID is
      // stored. Its row list is still empty there, so the row goes in as subvalue 1.
      if (vmPos < 1) { 
        vmPos *= -1;
        positionsArray.set(1,vmPos,id);
      }
      int svmPos = 1;
      if (!positionsArray.get(2,vmPos).equals("")) {
        // For an existing list, the negated search result is the sorted insert point. Rows 1,5
        // with row 3 give position 2, and the list becomes 1,3,5.
        svmPos = Tools.locate(Integer.valueOf(row),positionsArray,2,vmPos,1,"AR");
        svmPos *= -1;
      }
      
      // By sub mark positions
      positionsArray.insert(2,vmPos,svmPos,row);
    }
    
    // ---------------------------------------------------------------------------------//
    // boolean routine to see if need to disable focus.                                 //
    // Returns true or false                                                            //
    // ---------------------------------------------------------------------------------//
    private boolean isFocusInFirstOccurrence(EDynArray positionsArray, int row) {
      // Returns true when the row has no ID or its ID is not tracked. Otherwise the row must equal
      // the smallest stored row: with 100~200 on rows 1 and 4, row 4 returns false.
      String id = ""; 
      if (positionsArray == productsCombinationArray) {
        id = getProductsCombinationId(row);
      } else { // if positionsArray == originalProductArray
        id = table.getIDValueAtAbsolute(row, OLD_PROD_COLUMN);
      }
      
      if (!id.equals("")) {
        int vmPos = Tools.locate(id,positionsArray,1,1);
        if (vmPos >= 0) {
          int firstOccurrence = Tools.uniInt(positionsArray.get(2, vmPos, 1));
          if (row != firstOccurrence) {
              return false;
          }
        }
      } 
      return true;
    }
    
    // ---------------------------------------------------------------------------------//
    // Routine to update original product in table.  It keeps the product status the   //
    // same across all occurrences of the same original product.                        //
    // ---------------------------------------------------------------------------------//
    private void updateOriginalProductInTable(int row, int col) {
      // Only runs when the row has an original product that appears on more than one row; ct is
      // the number of rows stored for it.
      String oldProdId = table.getIDValueAtAbsolute(row, OLD_PROD_COLUMN).toString();
      if (oldProdId.equals("")) return;
      int vmPos = Tools.locate(oldProdId, originalProductArray,1,1);
      int ct = Tools.dcount(originalProductArray.get(2, vmPos),'\u00fc');
      
      if (ct > 1) {
        int firstOccurrence = Tools.uniInt(originalProductArray.get(2, vmPos, 1));
        int secondOccurrence = Tools.uniInt(originalProductArray.get(2, vmPos, 2));
        
        if (col == OLD_PROD_COLUMN) {
          // The edited row became the first of an existing group, so it takes the status of the
          // row that was first before. With X on rows 2 and 6, entering X on row 0 copies row 2's
          // status into row 0.
          if ( (firstOccurrence == row) && (secondOccurrence > 0) ) {
            // Update the current row with the data in the second occurrence and assign the data to the row 
            Object value = table.getValueAtAbsolute(secondOccurrence, PROD_STATUS_COLUMN);
            table.setValueAtAbsolute(value, firstOccurrence, PROD_STATUS_COLUMN, false);
          } else {
            // Update the 2nd product line with the data of the first row
            Object value = table.getValueAtAbsolute(firstOccurrence, PROD_STATUS_COLUMN);
            for (int svmPos = 2; svmPos <= ct; svmPos++) {
              int line = Tools.uniInt(originalProductArray.get(2, vmPos, svmPos));
              table.setValueAtAbsolute(value, line, PROD_STATUS_COLUMN, false);
            }
          }
        } else if (col == PROD_STATUS_COLUMN) {
          // Only the first row can edit status, because of the verifier, so its new value is
          // copied to the rest.
          Object value = table.getValueAtAbsolute(firstOccurrence, col);
          for (int svmPos = 2; svmPos <= ct; svmPos++) {
            int line = Tools.uniInt(originalProductArray.get(2, vmPos, svmPos));
            table.setValueAtAbsolute(value, line, col, false);
          }
        }
      }
    }
    
    // ---------------------------------------------------------------------------------//
    // Routine to update products combination in table.  It keeps the data columns the //
    // same across all occurrences of the same product combination.                     //
    // ---------------------------------------------------------------------------------//
    private void updateProductsCombinationInTable(int row, int col) {
      // Same idea as updateOriginalProductInTable, but keyed by the pair and covering columns 4
      // (Product Status) to 17. Add Demand, Add PIL and the two branch columns stay per row.
      String productsCombinationId = getProductsCombinationId(row);
      if (productsCombinationId.equals("")) return;
      int vmPos = Tools.locate(productsCombinationId, productsCombinationArray,1,1);
      int ct = Tools.dcount(productsCombinationArray.get(2, vmPos),'\u00fc');
      
      if (ct > 1) {
        int firstOccurrence = Tools.uniInt(productsCombinationArray.get(2, vmPos, 1));
        int secondOccurrence = Tools.uniInt(productsCombinationArray.get(2, vmPos, 2));
        
        // Demand and branch columns are kept per row
        switch(col) {
          case OLD_PROD_COLUMN:
          case NEW_PROD_COLUMN:
            if ( (firstOccurrence == row) && (secondOccurrence > 0) ) {
              // Update the current row with the data in the second occurrence and assign the data to the row 
              for (int col2 = 4; col2 <= REPLACE_KITS; col2++ ) {
                if (col2 == TO_BRANCH_COLUMN || col2 == FROM_BRANCH_COLUMN) continue;
                Object value = table.getValueAtAbsolute(secondOccurrence, col2);
                table.setValueAtAbsolute(value, firstOccurrence, col2, false);
              }
            } else {
              // Update the 2nd product line with the data of the first row
              for (int col2 = 4; col2 <= REPLACE_KITS; col2++ ) {
                if (col2 == TO_BRANCH_COLUMN || col2 == FROM_BRANCH_COLUMN) continue;
                Object value = table.getValueAtAbsolute(firstOccurrence, col2);
                for (int svmPos = 2; svmPos <= ct; svmPos++) {
                  int line = Tools.uniInt(productsCombinationArray.get(2, vmPos, svmPos));
                  table.setValueAtAbsolute(value, line, col2, false);
                }
              }
            }
            break;                
          // Demand, PIL and branch edits stay on the row where they were made.
          case ADD_DMD_COLUMN:
          case ADD_PIL_COLUMN:
          case FROM_BRANCH_COLUMN:
          case TO_BRANCH_COLUMN:
            break;                
          default:
            // Update the 2nd product line with the data of the first row
            Object value = table.getValueAtAbsolute(firstOccurrence, col);
            for (int svmPos = 2; svmPos <= ct; svmPos++) {
              int line = Tools.uniInt(productsCombinationArray.get(2, vmPos, svmPos));
              table.setValueAtAbsolute(value, line, col, false);
            }
        }
      }
    }

    /**
     * Original 100 with replacement 200 gives "100~200". If either side is empty the result is "",
     * and the pair is then neither tracked nor synced.
     */
    private String getProductsCombinationId(int row){
      String oldProdId = table.getIDValueAtAbsolute(row, OLD_PROD_COLUMN).toString();
      String newProdId = table.getIDValueAtAbsolute(row, NEW_PROD_COLUMN).toString();
      if ( !oldProdId.equals("") && !newProdId.equals("") ) {
        return oldProdId + "~" + newProdId;
      } else {
        return "";
      }
    }
  
    /**
     * Rebuilt whole by createPositionArrays, and changed one row at a time by the two update
     * routines below.
     */
    private EDynArray productsCombinationArray;
    private EDynArray originalProductArray;
    
    /**
     * Full rebuild, run after sorts, structural table events and every list subroutine call.
     */
    private void createPositionArrays() {
      originalProductArray = new EDynArray();
      fillPositionsArray(originalProductArray);
      productsCombinationArray = new EDynArray();
      fillPositionsArray(productsCombinationArray);
    }

    /**
     * Moves one row from the original product's old ID to its new one, using the IDs carried by
     * the edit event.
     */
    private void updateOriginalProductArray(TableInputChangeEvent evt) {
      int row = evt.getRow();
      String oldProdId = evt.getOldID();
      
      if (!oldProdId.equals("")) {
        int vmPos = Tools.locate(oldProdId, originalProductArray,1,1);
        if (vmPos > 0) {
          // raise(2) turns the row list into its own array so that the row can be found and
          // removed; lower(2) puts the shortened list back.
          EDynArray linesArray = originalProductArray.get(2, vmPos).raise(2);
          int  lnPos = Tools.locate(Integer.valueOf(row),linesArray,1);
          linesArray.delete(lnPos);
          if (linesArray.equals("")) {
            // The ID and its row list are deleted at the same position, which keeps attributes 1
            // and 2 aligned.
            originalProductArray.delete(1,vmPos);
            originalProductArray.delete(2,vmPos);
          } else {
            originalProductArray.set(2, vmPos, linesArray.lower(2));
          }
        }
      }
      
      if (!evt.getNewID().equals("")) {
        insertValInPositionsArray( originalProductArray, evt.getNewID(), row );
      }
    }

    private void updateProductsCombinationArray(TableInputChangeEvent evt) {
      int row = evt.getRow();
      int col = evt.getColumn();
      // The pair before the edit is built from the event's old ID and the other product cell's
      // current value. If that cell is empty, no pair existed and nothing is removed.
      String oldProductsCombinationId = "";
      if (col == OLD_PROD_COLUMN) {
        String newProdId = table.getIDValueAtAbsolute(row, NEW_PROD_COLUMN);
        if (!newProdId.equals("")) {
          oldProductsCombinationId = evt.getOldID() + "~" + newProdId;
        }
      } else { // NEW_PROD_COLUMN
        String oldProdId = table.getIDValueAtAbsolute(row, OLD_PROD_COLUMN);
        if (!oldProdId.equals("")) {
          oldProductsCombinationId = oldProdId  + "~" + evt.getOldID();
        }
      }
      
      if (!oldProductsCombinationId.equals("")) {
        int vmPos = Tools.locate(oldProductsCombinationId, productsCombinationArray,1,1);
        if (vmPos > 0) {
          EDynArray linesArray = productsCombinationArray.get(2, vmPos).raise(2);
          int  lnPos = Tools.locate(Integer.valueOf(row),linesArray,1);
          linesArray.delete(lnPos);
          if (linesArray.equals("")) {
            productsCombinationArray.delete(1,vmPos);
            productsCombinationArray.delete(2,vmPos);
          } else {
            productsCombinationArray.set(2, vmPos, linesArray.lower(2));
          }
        }
      }
      
      // Changing row 3's replacement from 200 to 300 under original 100 removes row 3 from 100~200
      // and adds it to 100~300.
      if (!evt.getNewID().equals("")) {
        String newProductsCombinationId = "";
        if (col == OLD_PROD_COLUMN) {
          String newProdId = table.getIDValueAtAbsolute(row, NEW_PROD_COLUMN);
          if (!newProdId.equals("")) {
            newProductsCombinationId = evt.getNewID() + "~" + newProdId;
          }
        } else { // NEW_PROD_COLUMN
          String newProdId = table.getIDValueAtAbsolute(row, OLD_PROD_COLUMN);
          if (!newProdId.equals("")) {
            newProductsCombinationId = newProdId  + "~" + evt.getNewID();
          }
        }
        // When the other product cell is empty, the ID stays "" and insertValInPositionsArray
        // ignores it.
        insertValInPositionsArray( productsCombinationArray, newProductsCombinationId, row );
      }
    }
}
