/*
 * Shows one product's header details and a table of B2B vendors with status, available quantity,
 * price and description, filled by the server subroutine EC.PROD.INQ.GET.DATA. initContent reads
 * the API endpoint setting and builds the layout, and frameOpened runs init, which loads the data
 * and then adds the table popup items. The One Inq and All Inq actions rebuild vendor_ids, call
 * getData again and redisplay the table. product_data, vendor_data, inquiryDetails and rawJson are
 * sent to the subroutine on each call and replaced by what it returns. Other actions open
 * inventory and ledger windows, show per-vendor inquiry details, or create a P/O through
 * EC.CREATE.PROC.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * <p>Title: EclipseCommerceMaint </p>
 *
 * <p>Description: This class displays and allows User to sourceitem to Vendor (B2B Extranet). User can also do the item inquiry to the vendors</p>
 */
public class EclipseCommerceMaint extends ContentPane implements ActionListener, TableInputChangeListener
{
   private static final long serialVersionUID = 2565081008925358598L;

   /**
    * Null when built with the two-argument constructor; createTable and getData use it only after
    * a null check.
    */
   protected Ledger order;
   /**
    * Passed to EC.PROD.INQ.GET.DATA as argument 10 and to EC.CREATE.PROC both as a constructor
    * argument and as argument 2.
    */
   protected String ldid;

   protected String prod_id;
   protected String branch;

   /**
    * Leaves order and ldid null; menus are built here so getExternalMenus can return them before
    * initContent runs.
    */
   public EclipseCommerceMaint(String prod_id, String branch)
   {
      super("Eclipse B2B Commerce");
      this.prod_id = prod_id;
      this.branch = branch;
      buildMenus();
   }

   public EclipseCommerceMaint(String prod_id, String branch, Ledger order, String ldid)
   {
      super("Eclipse B2B Commerce");
      this.order = order;
      this.ldid = ldid;

      this.prod_id = prod_id;
      this.branch = branch;

      buildMenus();
   }

   /**
    * hasExternalMenus
    *
    * @return boolean
    * @override
    */
   public boolean hasExternalMenus()
   {
      return true;
   }

   /**
    * getExternalMenus
    *
    * @return Component[]
    * @override
    */
   public Component[] getExternalMenus()
   {
      return menus;
   }

   /**
    * Builds the menus
    */
   protected void buildMenus()
   {
      // Menu item texts double as action commands, so they must match the literals tested in
      // actionPerformed exactly.
      menus = new EMenu[2];

      menus[0] = new EMenu("File", 'F');
      menus[0].addItem("One Inq", 'O', 0, this);
      menus[0].addItem("All Inq", 'A', 0, this);
      // Starts disabled, unlike the other File items.
      menus[0].addItem("Source Item", 'S', 0, this).setEnabled(false);
      menus[0].addItem("Inquiry Details", 'D', 0, this);
      menus[0].addExitItem(this);
      menus[1] = new EMenu("Inquiries", 'Q');
      menus[1].addItem("Inventory Inquiry", 'I', 0, this);
      menus[1].addItem("Future Ledger", 'F', 0, this);
      menus[1].addItem("History Ledger", 'H', 0, this);

      menus[1].getMenuComponent(1);
      menus[1].getMenuComponent(2);  
   }

   /**
    * actionPerformed
    *
    * @param e ActionEvent
    */
   public void actionPerformed(ActionEvent e)
   {
      // Menu and popup items share this handler and are told apart only by their command text.
      String cmd = e.getActionCommand();

      if (cmd.equals("One Inq"))
      {
         // Builds a new one-entry vendor list at position 1 from the selected row, so only that
         // vendor is sent and marked "Send".
         int row = table.getSelectedRow();
         String vendor_id = table.getIDValueAt(row, VENDOR_COL);
         vendor_ids = new EDynArray();
         vendor_ids.set(1, vendor_id);
         getData(vendor_ids,true);
         displayTableData();
      }
      else if (cmd.equals("All Inq"))
      {
         table.getRowCount();
         int ct = table.getRowCount();
         // Table row i-1 goes to list position i; with 3 rows, rows 0, 1 and 2 fill positions 1, 2
         // and 3. The list is the one left by init or by an earlier inquiry.
         for (int i = 1; i <= ct; i++)
         {
            int row = i - 1;
            String vendor_id = table.getIDValueAt(row, VENDOR_COL);
            vendor_ids.set(i, vendor_id);
         }
         getData(vendor_ids,true);
         displayTableData();

      }
     
      else if (cmd.equals("Source Item"))
      {
         String msg = "What type of P/O do you want to create?";
         String[] buttons = { "Direct", "Procured", "Tagged" };
         char[] mnemonics = { 'D', 'P', 'T' };

         // The chosen button index 0, 1 or 2 becomes P/O type 1, 2 or 3 (Direct, Procured, Tagged)
         // before being passed to sourceItem.
         int choice = EclipseOptionPane.showOptionDialog("P/O Type", this, msg,
                  "P/O Type", EclipseOptionPane.QUESTION_MESSAGE, buttons, mnemonics, 0);
         int row = table.getSelectedRow();
         String vendor_id = table.getIDValueAt(row, VENDOR_COL);
         sourceItem(vendor_id, choice + 1);
      }
      else if (cmd.equals("Inventory Inquiry"))
      {
         // Each inquiry window opens for the same product and branch this pane was built with.
         EclipseWindowController.createWindow(this,
                  new InventoryInquiry(prod_id, branch));
      }
      else if (cmd.equals("Future Ledger"))
      {
          EclipseWindowController.createWindow(this,
                   new ProductFutureLedger(prod_id, branch));
      }
      else if (cmd.equals("History Ledger"))
      {
          // The history ledger gets an empty string as its middle argument.
          EclipseWindowController.createWindow(this,
                   new InventoryHistoryLedger(prod_id, "",branch));
      }
      else if(cmd.equalsIgnoreCase("Inquiry Details")){
          
          // Table row r corresponds to position r+1 in rawJson and inquiryDetails. A row without
          // raw inquiry data gets an error asking the user to run the inquiry for that vendor
          // first.
          int row = table.getSelectedRow();
          if(rawJson == null || rawJson.get(row+1) == null || Tools.raise(rawJson.get(row+1)).equals("" ))
            {
            EclipseOptionPane.showErrorMessage("REQError",
                     this,
                     "Please do the Inquiry for - '" +table.getDisplayValueAt(row, VENDOR_COL)+"', then try again.");
            return;
            }
          
          // Falls back to an empty array when no detail entry is stored for the row.
          EDynArray rowInquiryDetails = null;
            if (inquiryDetails != null  && inquiryDetails.get(row+1)!=null)
                rowInquiryDetails = inquiryDetails.get(row+1).raise(1);
                else
                rowInquiryDetails = new EDynArray();
                          
                // Table column 2 holds the Total Avail Qty and column 1 the Status, so those
                // displayed values go to the details dialog with the row's raw data.
                B2BProductInquiryDetails Inquirydetails = new B2BProductInquiryDetails(rowInquiryDetails, product_desc.getDisplayString(),
                table.getValueAt(row, 2).toString(), new EDynArray(Tools.raise(rawJson.get(row+1))), table.getValueAt(row, 1).toString());
            EclipseWindowController.showDialog(this, Inquirydetails, true,true);
            
        }
      
      else if (cmd.equals("Exit"))
      {
         closeWindow();
      }

   }

   /**
    * Sets the popups onto the table
    */
   protected void setPopupItems()
   {
      // The popup offers the same commands as the File menu, dispatched through actionPerformed.
      table.addPopupItem("One Inq", this, false);
      table.addPopupItem("All Inq", this, false);
      // Source Item is built as its own item so it can be added in a disabled state.
      EMenuItem sourceItem = new EMenuItem();
      sourceItem.setText("Source Item");
      sourceItem.setEnabled(false);
      table.addPopupItem(sourceItem, false, false);
      table.addPopupItem("Inquiry Details", this, false);
   }

  
   /**
    * inputValueChanged
    *
    * @param e TableInputChangeEvent
    * @override
    */
   public void inputValueChanged(TableInputChangeEvent e)
   {

   }

   /**
    * initContent
    *
    * @override
    */
   public void initContent()
   {
	 // The first field of the API.SETTINGS control record is the endpoint; getData refuses to call
	 // the subroutine while it is blank.
	 apiSettings = Tools.readControlRecord("API.SETTINGS");
         apiEndpointUrl = apiSettings.get(1).toString();

      // create table

      createTable();

      // The table is created before the status bar, because createStatusBar asks the table for its
      // line-info component.
      JPanel p = new JPanel(new BorderLayout());
      p.add(createDescriptionPanel(), BorderLayout.CENTER);
      p.add(createInfoFieldPanel(), BorderLayout.EAST);

      setLayout(new BorderLayout());
      add(p, BorderLayout.NORTH);
      
      add(table.getScrollContainer(), BorderLayout.CENTER);
      add(createStatusBar(), BorderLayout.SOUTH);
   }

   /**
    * Creates the table
    */
   private void createTable()
   {
      //create columns

      EclipseTableColumn[] cols = new EclipseTableColumn[6];
      // Each column is stored at its index constant, so array slots match the column numbers used
      // with getIDValueAt and setIDValueAt.
      cols[VENDOR_COL] = TableColumnFactory.createReadOnlyColumn("B2B Vendor", false, 30);
      cols[STATUS_COL] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);
      cols[AVAIL_COL] = TableColumnFactory.createReadOnlyColumn("Total Avail Qty", false, 10);
      
      String currency = "";
      // Adds a currency suffix only when an order exists and has a currency; for currency CAD the
      // heading reads "Your Price (CAD)", otherwise "Your Price " with a trailing space.
      if (order != null) 
      {
         currency = order.getField(Ledger.CURRENCY_ID);
         if (!currency.equals("")) currency = "(" + currency + ")";
      }
      cols[PRICE_COL] = TableColumnFactory.createReadOnlyColumn("Your Price " + currency,
               false, 10);
      cols[DESC_COL] = TableColumnFactory.createReadOnlyColumn("Vendor's Description", false, 30);
      cols[DETAIL_COL] = TableColumnFactory.createReadOnlyColumn("Detail", false, 30);

      table = new EclipseTable(cols, false, true);
      
      table.setHelpID("eclipseCommerceMaintTable");

   }

   /**
    * Creates the description panel
    *
    * @return Container
    */
   private Container createDescriptionPanel()
   {
      // The text area is read-only; its disabled background is set to the normal text-area color.
      product_desc = new TextAreaInput("product_desc", 3, 35);
      product_desc.setEditable(false);
      product_desc.setDisabledBackground(UIManager.getColor("TextArea.background"));

      JPanel p = new JPanel(new BorderLayout());
      p.setBorder(BorderFactory.createTitledBorder("Description"));
      p.add(product_desc, BorderLayout.CENTER);

      return p;
   }

   /**
    * Creates the product information panel
    *
    * @return Container
    */
   private Container createInfoFieldPanel()
   {
      status_label = createInfoLabel();
      weight_label = createInfoLabel();
      load_label = createInfoLabel();
      pkg_qty_label = createInfoLabel();
      buy_line_label = createInfoLabel();
      price_line_label = createInfoLabel();

      // Two side-by-side groups of three labels, with a 5 pixel horizontal gap.
      JPanel p = new JPanel(new GridLayout(1, 2, 5, 0));
      p.setBorder(BorderFactory.createTitledBorder("Product Information"));

      InputPanel ip = new InputPanel();
      ip.add("Status", status_label);
      ip.add("Weight", weight_label);
      ip.add("Load", load_label);
      p.add(ip);

      ip = new InputPanel();
      ip.add("Package Qty", pkg_qty_label);
      ip.add("Buy Line", buy_line_label);
      ip.add("Price Line", price_line_label);
      p.add(ip);

      return p;
   }

   /**
    * Creates an information label
    *
    * @return JLabel
    */
   private JLabel createInfoLabel()
   {
      JLabel result = new JLabel();
      result.setForeground(UIManager.getColor("EclipseLabelValueColor"));
      // Sizing against an eight-character sample and then clearing the text gives each label a
      // fixed preferred width whether it is empty or filled later.
      result.setText("12345678");
      result.setPreferredSize(result.getPreferredSize());
      result.setText("");
      return result;
   }

   /**
    * Creates the status bar for the maint window
    *
    * @return StatusBar
    */
   protected EclipseStatusBar createStatusBar()
   {
      EclipseStatusBar bar = new EclipseStatusBar();

      id_label = new JLabel();

      // Only the product label gets a nonzero last argument; the view-only label and table line
      // info get 0.0.
      bar.add("Product : ", id_label, 12, 1.0);
      bar.add(getViewOnlyLabel(), 8, 0.0);
      bar.add(table.getLineInfoComponent(), 9, 0.0);

      return bar;
   }

   /**
    * frameOpened
    *
    * @param e EclipseFrameEvent
    * @override
    */
   public void frameOpened(EclipseFrameEvent e)
   {
      // Data is loaded each time the frame opens; popup items are added after the load.
      init();
      
      setPopupItems();
   }

  
   /**
    * windowCloseAllowed
    *
    * @return boolean
    * @override
    */
   public boolean windowCloseAllowed()
   {
      boolean close_ok = true;

      // Yes runs saveAndClose(false), which clears the flag without closing, and lets the close go
      // ahead. No discards the change, and Cancel keeps the window open.
      if (changed)
      {
            int ret = EclipseOptionPane.showSaveDialog("Save", this);
            switch (ret)
            {
               case EclipseOptionPane.YES_OPTION:
                  saveAndClose(false);
                  close_ok = true;
                  break;
               case EclipseOptionPane.NO_OPTION:
                  close_ok = true;
                  changed = false;
                  break;
               case EclipseOptionPane.CANCEL_OPTION:
                  close_ok = false;
                  break;
         	}
      }
      return close_ok;
   }

   /**
    * Initializes the maint
    */
   protected void init()
   {
      // The first load sends a vendor list built from an empty string and isInquiry false, unlike
      // the One Inq and All Inq requests.
      vendor_ids = new EDynArray("");
      getData(vendor_ids,false);

      displayHeaderData();
      displayTableData();

   }

   /**
    * Retrieves the maint data
    */
   protected void getData(EDynArray vendor_ids, boolean isInquiry)
   {
	 // With a blank endpoint nothing is sent and no field changes, so the caller's
	 // displayTableData shows the previous vendor_data again.
	 if(apiEndpointUrl.trim().isEmpty()) {
         EclipseOptionPane.showErrorMessage("Error", this,
                  "Please set the API Endpoint URL in API Settings control record. Please try again.");
         return;
 	}
       int row_ct = table.getRowCount();
      // Rows whose vendor id is found in vendor_ids (a positive position) get status "Send" until
      // the table is reloaded with the subroutine's result.
      for (int i = 0; i < row_ct; i++)
      {
         String vendor_id = table.getIDValueAt(i, VENDOR_COL);
         int pos = Tools.locate(vendor_id, vendor_ids, 1);
         if (pos > 0)
         {
            table.setIDValueAt("Send", i, STATUS_COL, false);
         }
      }
      try
      {
         // Arguments 3, 4, 5 and 8 are in/out: the current arrays, null before the first call, are
         // sent and replaced by the returned values. Argument 9 receives error text.
         OESubroutine subr = new OESubroutine(order, "EC.PROD.INQ.GET.DATA", 12);
         subr.setArg(0, prod_id);
         subr.setArg(1, branch);
         subr.setArg(2, vendor_ids);
         subr.setArg(3, product_data);
         subr.setArg(4, vendor_data);
         subr.setArg(5, inquiryDetails); 
         subr.setArg(6, isInquiry);   
         if (order != null) subr.setArg(7, order.getGen()); 
         subr.setArg(8, rawJson);
         subr.setArg(10, ldid);
         // Order ID and zero-padded generation; order S100 with generation 7 gives "S100.0007".
         if (order != null) subr.setArg(11, String.format("%s.%s",order.getID(), StringUtils.leftPad(order.getField(Ledger.GEN_ID), 4, "0")));
         subr.call();
         product_data = new EDynArray(subr.getArg(3));
         vendor_data = new EDynArray(subr.getArg(4));
         inquiryDetails = new EDynArray(subr.getArg(5));
         rawJson = new EDynArray(subr.getArg(8));
         
         // A returned error is only logged; the user is not told, and the returned arrays have
         // already replaced the previous ones.
         EDynArray error_msg = new EDynArray(subr.getArg(9));
         String error = error_msg.get(1).toString();
         if(!error.equals("")){
        	 LOGGER.error("An unexpected error occurred calling EC.PROD.INQ.GET.DATA - "+error);
         }

      }
      catch (Exception e)
      {
    	  // On an exception the four data arrays keep their previous values.
    	  LOGGER.error("Failed to complete call to subroutine EC.PROD.INQ.GET.DATA", e);
      }
   }

   /**
    * Displays the header data
    */
   protected void displayHeaderData()
   {
      // The product id is shown even when no product data was loaded.
      id_label.setText(prod_id);
      // no data when the lookup was skipped or failed
      if (product_data == null) return;
      // Positions 1 to 7 of product_data are description, status, weight, load, package quantity,
      // buy line and price line.
      product_desc.setDisplayString(product_data.get(1).toString());
      status_label.setText(product_data.get(2).toString());
      weight_label.setText(product_data.get(3).toString());
      load_label.setText(product_data.get(4).toString());
      pkg_qty_label.setText(product_data.get(5).toString());
      buy_line_label.setText(product_data.get(6).toString());
      price_line_label.setText(product_data.get(7).toString());
   }

   /**
    * Displays the table data
    */
   protected void displayTableData()
   {
      // Replaces the whole table with vendor_data, which also overwrites the "Send" markers set in
      // getData.
      table.setData(vendor_data);
   }

   /**
    * Calls the subroutine to source the item
    */
   protected void sourceItem(String vendor_id, int choice)
   {

      try
      {
         // Inputs are arguments 0 to 5; argument 7 returns the new P/O id and argument 8 any error
         // text.
         OESubroutine subr = new OESubroutine(order, "EC.CREATE.PROC", 9,
                  true, ldid);
         subr.setArg(0, order.getID());
         subr.setArg(1, Integer.toString(order.getGen()));
         subr.setArg(2, ldid);
         subr.setArg(3, choice);
         subr.setArg(4, vendor_id);         
         subr.setArg(5, branch);
         subr.call();
         po_id = new String(subr.getArg(7));
         
         EDynArray error_msg = new EDynArray(subr.getArg(8));
         String error = error_msg.get(1).toString();
         
         // The success message and the error message are checked separately, so both can appear.
         if (!po_id.equals(""))
         {
            String message = "Order # " + po_id + " has been created.";
            
            EclipseOptionPane.showMessageDialog(
                     "poCreated", this, message);
         }
         if(!error.equals("")){
        	 EclipseOptionPane.showErrorMessage("Error", this,
                     "An unexpected error occurred calling EC.CREATE.PROC.  Please try again.");
         }
      }
      catch (Exception e)
      {
    	  LOGGER.error("Failed to complete call to subroutine EC.CREATE.PROC", e);
      }
   }

   /**
    * Clears the changed flag and optionally closes the window
    */
   protected void saveAndClose(boolean closeWindow)
   {

      // Clears the unsaved-changes flag, and closes the window only when asked.
      changed = false;
      if(closeWindow) closeWindow(false);
   }

   /**
    * Checked by windowCloseAllowed to decide whether to prompt for saving.
    */
   protected boolean changed = false;
   protected TextAreaInput product_desc;
   protected EclipseTable table;
   protected EMenu[] menus;
   protected JLabel id_label;
   protected JLabel status_label;
   protected JLabel weight_label;
   protected JLabel load_label;
   protected JLabel pkg_qty_label;
   protected JLabel buy_line_label;
   protected JLabel price_line_label;
   /**
    * product_data, vendor_data, inquiryDetails and rawJson start null and are replaced on each
    * successful getData call.
    */
   protected EDynArray product_data;
   protected EDynArray vendor_data;
   /**
    * Positions start at 1, matching the search start passed to Tools.locate in getData.
    */
   protected EDynArray vendor_ids;
   protected String po_id;
   protected EDynArray inquiryDetails;
   protected EDynArray rawJson;
   private EDynArray apiSettings = null;
   private String apiEndpointUrl = "";

   /**
    * Column indices into the vendor table, also used as slots in the column array built in
    * createTable.
    */
   protected static final int VENDOR_COL = 0;
   protected static final int STATUS_COL = 1;
   protected static final int AVAIL_COL = 2;
   protected static final int PRICE_COL = 3;
   protected static final int DESC_COL = 4;
   protected static final int DETAIL_COL = 5;
   private static final Logger LOGGER = Logger.getLogger(EclipseCommerceMaint.class);
}
