/*
 * Builds a sales inquiry screen, or a purchase order inquiry screen in vendor mode, that lists one
 * customer's or vendor's documents, optionally narrowed to one product. initContent must run first
 * because it creates the inputs, columns, four views and table that everything else uses. getData
 * is the single fetch path: it reads the entity and product IDs and the current view, calls the
 * SALES.INQ.GET.LINES subroutine and fills the address, contact, table and title. View changes
 * from the menu, the view manager or input edits funnel back into getData. The mode string always
 * tracks the view index plus one.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Control;
import com.obnedor.files.Entity;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.CompanyPhoneTable;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.ETableComparator;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.IDCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SalesInquiry extends ContentPane implements TableViewChangeListener, ListSelectionListener
{
   /**
    * Customer or vendor ID; getData overwrites it from customer_input on every fetch.
    */
   private String cn = "";
   /**
    * View mode sent to the subroutine, "1" to "4", equal to the view index plus one.
    */
   private String mode = "";
   /**
    * Mode whose rows are currently shown; it is set only after a successful fetch and cleared on
    * input edits, so doOrderTask can skip a redundant fetch.
    */
   private String disp_mode = "";

   private EclipseTable table;
   private DefaultViewManager view_manager;
   private InputField product_input, customer_input;
   private EButton update;
   private ELabel add_label_0, add_label_1, add_label_2, entity_label;

   private String pn = "";
   /**
    * Shared column set: index 0 is the document ID, 2 the branch and 4 the date, and
    * tableViewChanged and valueChanged rely on these positions.
    */
   private EclipseTableColumn[] cols;
   private boolean vendor_mode = false;
   /**
    * Created in getExternalMenus, so tableViewChanged needs the menus to exist before a view
    * change arrives.
    */
   private ECheckBoxMenuItem[] check_items;
   /**
    * Menu label, view name and action command for view 1; initContent changes it to "A/P Items" in
    * vendor mode before the views are built.
    */
   private String ar_string = "A/R Items";
   protected CompanyPhoneTable contact_table;
   private JLabel show_label = new ELabel("show_lbl", "Open Orders");
   private EMenu currency_menu;
   /**
    * Currency code passed as argument 3 to the fetch; empty until the user picks one in
    * doCurrencyExchange.
    */
   private String exchange_type = "";
   private ELabel currency_label;

   public SalesInquiry()
   {
      // Nulls are tolerated: frameOpened replaces a null mode with ORDER_MODE and skips the
      // initial fetch when cn is null, and getData reads pn again from product_input.
      this(null, null, false, null);
   }

   public SalesInquiry(String is_vendor_mode)
   {
      // Always opens in vendor mode on the open-orders view with no preset vendor.
      this("", ORDER_MODE, true);
      setMenuConstructorParameters(is_vendor_mode);
   }

   public SalesInquiry(String cn, String mode)
   {
      this(cn, mode, false);
   }

   public SalesInquiry(String cn, String mode, boolean vendor_mode)
   {
      this(cn, mode, vendor_mode, null);
   }

   public SalesInquiry(String cn, String mode, boolean vendor_mode, String pn)
   {
      super();
      this.cn = cn;
      this.mode = mode;
      this.vendor_mode = vendor_mode;
      this.pn = pn;
      setImplementsTaskQueues(true);
   }

   /**
    * A customer or product edit clears disp_mode, so the next doOrderTask fetches even if the view
    * is unchanged.
    */
   public void inputValueChanged(InputChangeEvent ev)
   {
      disp_mode = "";
      getData();
   }

   public void tableViewChanged(TableViewChangeEvent ev)
   {
      // Clears any sort first, because column meanings shift between views.
      table.setSort(new TableSortDescriptor());
      // View 0 gives "1" (orders), 1 gives "2" (account items), 2 gives "3" (bids) and 3 gives "4"
      // (credits).
      mode = (view_manager.getView() + 1) + "";

      if (mode.equals(ACCOUNT_MODE))
      {
         cols[0].setHeaderValue("Invoice #");
         cols[4].setHeaderValue("Posting Date");
         check_items[1].setSelected(true);
      }
      else if (mode.equals(BID_MODE))
      {
         cols[0].setHeaderValue("Bid #");
         cols[4].setHeaderValue("Ship Date");
         check_items[2].setSelected(true);
      }
      else if (mode.equals(ORDER_MODE) || mode.equals("4"))
      {
         cols[0].setHeaderValue("Order #");
         cols[4].setHeaderValue("Ship Date");

         if (mode.equals(ORDER_MODE))
         {
            check_items[0].setSelected(true);
         }
         else
         {
            check_items[3].setSelected(true);
         }

      }

      // Fetch runs before the status label changes, so the label moves even if the fetch returns
      // early on an empty customer.
      getData();
      int view = ev.getNewView();

      if (view == 0)
      {
         show_label.setText("Open Orders");
      }
      else if (view == 1)
      {
         show_label.setText(ar_string);
      }
      else if (view == 2)
      {
         show_label.setText("Bids");
      }
      else if (view == 3)
      {
         show_label.setText("Credits");
      }
   }

   public void valueChanged(ListSelectionEvent evt)
   {
      // Ignores intermediate events while a selection is still being dragged, so the active IDs
      // update only once.
      if (evt.getValueIsAdjusting())
      {
         return;
      }
      int selectedRow = table.getSelectedRow();
      String oid = "", branch = "";
      if (selectedRow >= 0)
      {
         branch = table.getIDValueAt(selectedRow, 2);
         oid = table.getIDValueAt(selectedRow, 0);

         // Cuts the ID at the first "." and then at the first "(", so "S1234.001" becomes "S1234"
         // and "C55(2)" becomes "C55".
         int invoiceIndex = oid.indexOf(".");
         if (invoiceIndex != -1)
         {
            oid = oid.substring(0, invoiceIndex);
         }

         int parenIndex = oid.indexOf("(");
         if (parenIndex != -1)
         {
            oid = oid.substring(0, parenIndex);
         }
      }
      // With no row selected, both IDs are set to empty strings rather than keeping the previous
      // order.
      setActiveID("ORDER_ID", oid);
      setActiveID("BRANCH_ID", branch);
   }

   public boolean hasExternalMenus()
   {
      return true;
   }

   public Component[] getExternalMenus()
   {
      // Arrange Delivery is disabled only when the screen is already in account mode at the moment
      // the menus are built.
      boolean is_ar = "2".equals(mode);
      check_items = new ECheckBoxMenuItem[4];
      EMenu[] menus = new EMenu[3];
      menus[0] = new EMenu("File", 'F', this, this);
      EMenuItem ad = menus[0].addItem("Arrange Delivery", KeyEvent.VK_A, 0, this, true, true);
      menus[0].addSeparator();
      menus[0].addExitItem(this);

      menus[1] = new EMenu("View", 'V', this, this);
      menus[1].addItem("View Item", KeyEvent.VK_V, 0, this, false, true);
      menus[1].addItem("Edit Item", KeyEvent.VK_E, 0, this, true, true);
      menus[1].addItem("Update", KeyEvent.VK_U, 0, this, true, true);

      menus[1].addSeparator();

      check_items[0] = menus[1].addCheckBoxItem("Open Orders", "Open Orders", KeyEvent.VK_O, 0, this, false, true);
      check_items[1] = menus[1].addCheckBoxItem(ar_string, ar_string, KeyEvent.VK_A, 0, this, false, true);
      check_items[2] = menus[1].addCheckBoxItem("Bids", "Bids", KeyEvent.VK_B, 0, this, false, true);
      check_items[3] = menus[1].addCheckBoxItem("Credits", "Credits", KeyEvent.VK_C, 0, this, false, true);
      // The button group keeps the four view check boxes mutually exclusive, so selecting one
      // elsewhere unchecks the rest.
      ButtonGroup grp = new ButtonGroup();

      for (int i = 0; i < check_items.length; i++)
      {
         grp.add(check_items[i]);
      }

      check_items[0].setSelected(true);

      if (is_ar)
      {
         ad.setEnabled(false);
      }

      buildCurrencyMenu();
      menus[2] = currency_menu;

      return menus;
   }

   public void actionPerformed(ActionEvent e)
   {
      // Dispatch goes by command text; the A/R or A/P entry is compared against ar_string so it
      // matches whichever label was used.
      String cmd = e.getActionCommand();

      if (cmd.equals("Arrange Delivery"))
      {
         doArrangeDelivery();
      }
      else if (cmd.equals("Exit"))
      {
         closeWindow();
      }
      else if (cmd.equals("View Item"))
      {
         doViewReference(true);
      }
      else if (cmd.equals("Edit Item"))
      {
         doViewReference(false);
      }
      else if (cmd.equals("Update"))
      {
         getData();
      }
      else if (cmd.equals("Open Orders"))
      {
         doOrderTask(0);
      }
      else if (cmd.equals(ar_string))
      {
         doOrderTask(1);
      }
      else if (cmd.equals("Bids"))
      {
         doOrderTask(2);
      }
      else if (cmd.equals("Credits"))
      {
         // Credits switches the view directly instead of going through doOrderTask, so the
         // disp_mode check is skipped.
         doViewManager();
      }
      else if (cmd.equals("Currency Exchange"))
      {
         doCurrencyExchange();
      }
   }

   public void frameOpened(EclipseFrameEvent ev)
   {
      // ID-only display stays on until a successful fetch clears it in getData.
      setIDOnly(true);

      if (mode == null || mode.equals(""))
      {
         mode = ORDER_MODE;
      }

      if (cn != null && !cn.equals(""))
      {
         customer_input.setID(cn);
         // Converts the mode back to a view index, so mode "2" selects view 1.
         view_manager.setView(Tools.uniInt(mode) - 1);
         getData();
      }

   }

   public void initContent()
   {
      if (vendor_mode)
      {
         // Vendor mode validates against vendors instead of customers and renames the account view
         // before the views below are created.
         customer_input = new InputField("customer_input", new VendorValidation(), 35, false);
         ar_string = "A/P Items";
      }
      else
      {
         customer_input = new InputField("customer_input", new CustomerValidation(), 35, false);
      }

      customer_input.setAsInitialIDField(true);
      customer_input.addInputChangeListener(this);
      customer_input.setPreferredWidth(25);
      product_input = new InputField("product_input", new ProductValidation(), 35, true);
      product_input.addInputChangeListener(this);
      contact_table = new CompanyPhoneTable("Name", "Phone #", true);
      cols = new EclipseTableColumn[8];
      cols[0] = TableColumnFactory.createReadOnlyColumn("Order #", false, 15);
      String po_text = "Customer PO #";

      if (vendor_mode)
         po_text = "Order ID";

      cols[1] = TableColumnFactory.createReadOnlyColumn(po_text, false, 15);
      cols[2] = TableColumnFactory.createReadOnlyColumn("Branch", false, 8);
      cols[3] = TableColumnFactory.createReadOnlyColumn("Balance", "RIGHT", 15);
      // The balance is sorted numerically from its displayed digits rather than as text.
      cols[3].setComparator(getSequenceComparator());
      
      String col_text = "Ship Date";

      if (vendor_mode)
         col_text = "Receive Date";

      cols[4] = TableColumnFactory.createDateColumn(col_text, false, 13);
      cols[5] = TableColumnFactory.createReadOnlyColumn("Avail Date", false, 11);
      // Avail Date sorts by the underlying ID value, not the displayed text.
      cols[5].setComparator(new IDCellComparator());
      cols[6] = TableColumnFactory.createReadOnlyColumn("Status", false, 7);
      cols[7] = TableColumnFactory.createReadOnlyColumn("Ship Via", false, 20);
      
      TableView[] views = new TableView[4];
      // Each view lists column indices into cols; the account view shows only the first five
      // columns, through the date.
      views[0] = new TableView("Open Orders", new int[]
      {
         0, 1, 2, 3, 4, 5, 6, 7
      });
      views[1] = new TableView(ar_string, new int[]
      {
         0, 1, 2, 3, 4
      });
      views[2] = new TableView("Bids", new int[]
      {
         0, 1, 2, 3, 4, 5, 6, 7
      });

      views[3] = new TableView("Credits", new int[]
      {
         0, 1, 2, 3, 4, 5, 6, 7
      });

      // The view manager owns the columns and views; the table is built on top of it, and this
      // screen listens to it for view switches.
      view_manager = new DefaultViewManager(cols, views, this);
      view_manager.setUDViewsUnavailable(true);
      table = new EclipseTable(view_manager, false, true);
      table.setSaveSettingsEnabled(false);
      view_manager.addTableViewChangeListener(this);
      table.setVisibleRowCount(14);
      table.setHelpID("salesTable");
      table.addPopupItem("View Item", this, true);
      table.addPopupItem("Edit Item", this, false);
      table.getSelectionModel().addListSelectionListener(this);
      JPanel westpanel = new JPanel(new BorderLayout());
      InputPanel cp = new InputPanel();

      if (!vendor_mode)
      {
         cp.add("Customer", 'C', customer_input);
      }
      else
      {
         cp.add("Vendor", 'n', customer_input);
      }

      cp.add("Product", product_input);

      JPanel addresspanel = new JPanel(new BorderLayout());
      add_label_0 = new ELabel("add_0_lbl", " ");
      add_label_1 = new ELabel("add_1_lbl", " ");
      add_label_2 = new ELabel("add_1_lbl", " ");
      addresspanel.add(add_label_0, BorderLayout.NORTH);
      addresspanel.add(add_label_1, BorderLayout.CENTER);
      addresspanel.add(add_label_2, BorderLayout.SOUTH);
      addresspanel.setBorder(BorderFactory.createTitledBorder("Address"));
      westpanel.add(cp, BorderLayout.CENTER);
      westpanel.add(addresspanel, BorderLayout.SOUTH);

      JPanel eastpanel = new JPanel(new BorderLayout());
      eastpanel.add(contact_table, BorderLayout.CENTER);
      eastpanel.setBorder(BorderFactory.createTitledBorder("Contact Information"));

      JPanel toppanel = new JPanel(new BorderLayout());
      toppanel.add(westpanel, BorderLayout.WEST);
      toppanel.add(eastpanel, BorderLayout.CENTER);
      toppanel.setBorder(BorderFactory.createTitledBorder(""));

      EclipseStatusBar sb = new EclipseStatusBar();
      entity_label = new ELabel("entity_lbl");

      update = new EButton("Update", "Update", 'U', this);
      update.setHoverEnabled(true);
      update.setToolTipText("Click to Refresh the Data on This Screen");
      currency_label = new ELabel("currency_lbl");
      currency_label.setForeground(Color.red);
      sb.add("", entity_label, 0.3);
      sb.add("Show : ", show_label, 0.3);
      sb.add("", update, 0.2);
      sb.add("", table.getLineInfoComponent(), 0.2);
      sb.add("", currency_label, 9);


      JPanel tablepanel = new JPanel(new BorderLayout());
      tablepanel.add(table.getScrollContainer(), BorderLayout.CENTER);
      tablepanel.add(sb, BorderLayout.SOUTH);
      setLayout(new BorderLayout());
      add(toppanel, BorderLayout.NORTH);
      add(tablepanel, BorderLayout.CENTER);
      pack();
      // Focus moves from the product field straight to the table.
      setComponentAfter(product_input, table);
      setTitle((vendor_mode ? "Purchase Order " : "Sales ") + "Inquiry");
      // Clears all shared IDs until a fetch or a row selection supplies real ones.
      setActiveID("ENTITY_ID", "");
      setActiveID("PRODUCT_ID", "");
      setActiveID("ORDER_ID", "");
      setActiveID("BRANCH_ID", "");
   }
   
   /**
    * Provides a comparator that sorts by the digits of the displayed text,
    * treated as negative when the text contains a minus sign.
    * @return ETableComparator
    */
   protected ETableComparator getSequenceComparator()
   {
      // Example: "1,250.00" strips to 125000 and "-30.00" to -3000 with its sign restored, so the
      // negative balance sorts first. Any "-" anywhere makes the value negative. The result is a
      // plain subtraction of the two integers.
      return new DisplayCellComparator()
      {
         public int compare(EDynArray data, int row1, int col1, int row2, int col2)
         {
            String s1 = data.toString(row1, col1, 1);
            String s2 = data.toString(row2, col2, 1);
            boolean s1isNeg = s1.contains("-");
            boolean s2isNeg = s2.contains("-");

            int s1num = Tools.uniInt(s1.replaceAll("[^\\d]", ""));
            int s2num = Tools.uniInt(s2.replaceAll("[^\\d]", ""));
            if (s1isNeg)
               s1num *= -1;
            if (s2isNeg)
               s2num *= -1;

            return s1num - s2num;
         }
      };
   }

   public String getHelpID()
   {
      // Help ID gets a suffix from the mode, so each mode can have its own help page.
      if (vendor_mode)
      {
         return getScreenSettingID() + ".Purchase";
      }

      return getScreenSettingID() + ".Sales";
   }

   protected void buildCurrencyMenu()
   {
      currency_menu = new EMenu("CuRrency", 'R', this, this);
      currency_menu.addItem("Currency Exchange", KeyEvent.VK_C, 0, this, true, false);
   }

   public void setCurrencyText(String value)
   {
      currency_label.setText(value);
   }

   protected void getData()
   {
      EDynArray data = null;
      EclipseSubroutine sbr = null;
      // An empty customer ID returns before anything is touched, so the previous results stay on
      // screen.
      cn = customer_input.getID();

      if (cn.equals(""))
      {
         return;
      }

      // Mode and product are taken again from the live view and input, so callers need not keep
      // them in sync first.
      mode = (view_manager.getView() + 1) + "";
      pn = product_input.getID();

      try
      {
         // Arguments 0 to 3 go in as customer, product, mode and currency; after the call,
         // argument 5 holds the rows, 6 the entity address, 3 the currency label text and 7 the
         // product description.
         sbr = new EclipseSubroutine("SALES.INQ.GET.LINES", 8);
         sbr.setArg(0, cn);
         sbr.setArg(1, pn);
         sbr.setArg(2, mode);
         sbr.setArg(3, exchange_type);
         sbr.call();
         data = new EDynArray(sbr.getArg(5));
      }
      catch (Exception e)
      {
         // On failure the method returns after printing the trace, leaving the display and
         // disp_mode as they were.
         e.printStackTrace();
         return;
      }

      // This runs only when the try block completed, so sbr and data are both set.
      EDynArray ent_data = new EDynArray(sbr.getArg(6));
      add_label_0.setText("    " + ent_data.toString(1));
      add_label_1.setText("    " + ent_data.toString(2));
      add_label_2.setText("    " + ent_data.toString(3));
      contact_table.setEntity(new Entity(cn));
      setCurrencyText(sbr.getArg(3));
      // disp_mode is recorded only once the call has succeeded, so a failed fetch is retried on
      // the next view request.
      disp_mode = mode;
      customer_input.setDisplayString(ent_data.toString(1));
      String prd_desc = sbr.getArg(7);
      table.setData(data);

      // The first row is selected only when rows exist, so the active order ID follows the new
      // data.
      if (table.getRowCount() > 0)
      {
         table.selectCellAt(0, 0);
      }

      setTitle((vendor_mode ? "Purchase Order " : "Sales ") + "Inquiry - " + customer_input.getDisplayString());
      entity_label.setText((vendor_mode ? "Vendor : " : "Customer : ") + customer_input.getID());
      product_input.setID(pn);
      product_input.setDisplayString(prd_desc);
      // Turns off the ID-only display set by frameOpened once real data has loaded.
      setIDOnly(false);
      setActiveID("ENTITY_ID", cn);
      setActiveID("PRODUCT_ID", pn);
   }

   protected void doArrangeDelivery()
   {
      int row = table.getSelectedRow();

      if (row >= 0)
      {
         String id = table.getIDValueAt(row, 0);

         // Only IDs starting with 'S' are handled; any other row, or no selection, does nothing.
         if (id.length() > 0 && id.charAt(0) == 'S')
         {
            try
            {
               EclipseSubroutine sbr = new EclipseSubroutine("JAVA.OE.NEXT.SHIPDATE", 2);
               sbr.setArg(0, id);
               sbr.call();
               // The subroutine returns the generation to schedule; 0 means none was found, and
               // the user sees an error instead of a new order window.
               int gen = Tools.uniInt(sbr.getArg(1));

               if (gen != 0)
               {
                  OrderEntry oe = new OrderEntry("S", id, false, gen, true, "Detail Scheduling");
                  EclipseWindowController.createWindow(this, oe);
               }
               else
               {
                  EclipseOptionPane.showErrorMessage("arrangeDelivery", this, "Gen not found." );
               }
            }
            catch (Exception e)
            {
               // Subroutine failures are only logged; the user gets no message.
               LOGGER.error("Failed to complete call to subroutine JAVA.OE.NEXT.SHIPDATE.", e);
            }
         }
      }
   }
   
   protected void doCurrencyExchange()
   {
      
       Control validCurrency = new Control(false);
       EDynArray validCurrencies = new EDynArray();
       EDynArray baseCurrency = new EDynArray();
       
       validCurrency.readRecord("VALID.CURRENCIES", null, validCurrencies, false);
       validCurrency.readRecord("BASE.CURRENCY", null, baseCurrency, false);
       // IDs are cloned before "*BASE*" is inserted, so position 1 shows "*BASE*" but validates to
       // the base currency code while the other entries keep their own codes.
       EDynArray validCurrenciesID = validCurrencies.clone();
       validCurrencies.insert(1, 1, "*BASE*");
       validCurrenciesID.insert(1, 1, baseCurrency);
       DataValidation currency_validation = new DataValidation(validCurrenciesID, validCurrencies);
       // The dialog result replaces exchange_type even when empty; an empty answer changes neither
       // the label nor the data until the next fetch.
       exchange_type = EclipseOptionPane.showInputDialog("CurrencyPrompt",
            this, "Enter New Currency : ", currency_validation, exchange_type, 
            6).get(1, 1, 1).toString();

      if (!exchange_type.equals(""))
      {
         // Choosing the base currency clears the red currency label; any other code is shown
         // there.
         if (exchange_type.equals(baseCurrency.get(1, 1, 1).toString()))
         {
            setCurrencyText("");
         }
         else
         {
            setCurrencyText(exchange_type);
         }
         getData();
      }
   }

   protected void doViewReference(boolean view_only)
   {
      int row = table.getSelectedRow();

      // Without a selected row, nothing opens.
      if (row < 0)
      {
         return;
      }

      String id = table.getIDValueAt(row, 0);
      Tools.viewEditString(this, id, view_only, false, false);
   }

   protected void doViewManager()
   {
      view_manager.setView(3);
   }

   /**
    * Switches the view, then fetches only if the new mode differs from what is shown; picking Open
    * Orders again while orders are shown does not refetch.
    */
   protected void doOrderTask(int view)
   {
      view_manager.setView(view);
      mode = (view_manager.getView() + 1) + "";

      if (!mode.equals(disp_mode))
      {
         getData();
      }
   }
   /**
    * Mode constants equal the view index plus one: orders at 0, account items at 1, bids at 2.
    */
   public static final String ORDER_MODE = "1";
   public static final String ACCOUNT_MODE = "2";
   public static final String BID_MODE = "3";

   private static final Logger LOGGER = Logger.getLogger(SalesInquiry.class);
}
