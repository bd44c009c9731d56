/*
 * Shows one customer's accounts receivable ledger, with payment pattern columns, a page at a time,
 * plus the customer's name, address and contacts. A customer entry, a selection, currency or view
 * change, or a page move that misses the cache all go through getData. getData builds the select
 * criteria and starts a PaymentPatternDialog. The dialog's search calls JAVA.AR.LEDGER, sorts and
 * filters the rows, fills the table and stores them in the page cache. Paging, the cache, the end
 * flag and the server boundary key are shared fields, so every restart must reset them together.
 * The menus must be built before rows are shown, because the zero cash item is read whenever rows
 * are displayed.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.DynArray;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePrintJob;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.ar.ARAdjustments;
import com.obnedor.table.CompanyPhoneTable;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * The <code>CustomerPaymentPattern</code> displays Accounts Receivable ledger
 * information for a specified customer including payment pattern information,
 * and allows you to print the ledger.
 */
public class CustomerPaymentPattern extends ContentPane implements ActionListener,
                                                                   InputChangeListener,
                                                                   PageScrollListener,
                                                                   TableViewChangeListener
                                                                   {

   // Sub-objects
   protected PaymentPatternDialog paymentPatternDialog;
   protected CustomerValidation customervalidation;
   protected InputField customerinput;
   protected DateInput asof_field;
   protected EclipseTable datatable;
   /**
    * All thirteen columns. The two table views choose subsets of them by index, so these positions
    * must stay in step with the view arrays and with the header names that getData compares.
    */
   protected EclipseTableColumn[] datatablecolumn;
   protected PageableScrollPane pagescrollpane;

   // Search data
   protected String page_data = "";
   /**
    * Direction of the current request: empty for a fresh first page, or BACKWARD when an uncached
    * page is fetched. searchImpl sends it to the server and also uses it to decide which row to
    * select.
    */
   protected String direction = "";

   // Sub-windows
   protected CompanyPhoneTable contacts;
   protected JLabel customerlabel;
   protected JLabel statuslabel;

   // Parameters
   protected String cust_id = "";
   /**
    * Raw customer record returned by the ledger call. searchImpl reads the name from attribute 9
    * and the address from attributes 2 to 5.
    */
   protected String cuss_data = "";
   /**
    * Customer name taken from attribute 9 of cuss_data. It is used in the title and the address
    * box, and is passed to posting history and audit.
    */
   protected String comp = "";
   /**
    * Selection criteria passed to the server. getData rewrites attribute 2 on every request with
    * the select view, either empty or PaymentPattern.
    */
   protected String select_crit = "";

   // Menu
   protected EMenu[] menu;

   // Misc
   protected JLabel line_label = new JLabel("");   // line number at window base
   protected JLabel page_label;
   /**
    * 1-based number of the page on screen. selPrev raises it, selNext lowers it, and searchImpl
    * caches each fetched page under it.
    */
   protected int current_page = 0;
   /**
    * Highest page number reached so far. It is shown as the total only after eof is set.
    */
   protected int last_page = 0;
   /**
    * Cleared when a fetch starts and set once searchImpl has put the new page into the table.
    */
   protected boolean can_read_table = false;
   /**
    * The server's end-of-data flag. Once true, page up is disabled at the last page and the status
    * bar shows the page total.
    */
   protected boolean eof;
   /**
    * Authorization rows sent to the server: row 1 for AR.ALLOWED.HOMETR and row 2 for
    * AR.ALLOWED.HOMEBR, each holding a flag and a level. It stays empty for users holding
    * AR.ALLOWED.
    */
   protected EDynArray auths;
   /**
    * Branch list, replaced by the server's reply after each fetch and filled by the selection
    * dialog. It is also passed to the print subroutine.
    */
   protected EDynArray s_branches;
   protected TextAreaInput address_field;
   protected String entity = "";
   protected SEDatePane se_date_pane;
   /**
    * Unfiltered rows of each loaded page, keyed by page number, so a revisited page needs no
    * server call. It is cleared whenever paging restarts.
    */
   protected Hashtable<Integer, EDynArray> pages = new Hashtable<Integer, EDynArray>();
   /**
    * Row found by the last as-of date search. getAsOfDateInTable uses -1 and -2 to mean the date
    * lies beyond the rows shown.
    */
   protected int asof_date_row = -1;

// View Control
   protected int default_view = 0;
   /**
    * Holds the columns and views. View index 1 is the payment pattern view that getData checks,
    * and its user-defined view name feeds oldView.
    */
   protected DefaultViewManager viewManager;




   /**
    * Sorted, unfiltered rows of the page on screen. The zero cash toggle and view changes rebuild
    * the table from a copy of these rows.
    */
   protected EDynArray allData;

   /**
    * Created in getExternalMenus and read by every path that shows rows. When it is unchecked,
    * rows pass through filterZeroCash first.
    */
   protected ECheckBoxMenuItem zero_receipts_menuitem;

   /**
    * Currency code sent as the last subroutine argument. It is empty until Change Currency is
    * used, and is DEFAULT when the base currency is chosen.
    */
   protected String xtype = "";
   /**
    * Name of the last user-defined view. While it is still none, getData does not inspect the
    * displayed headers for payment columns.
    */
   private String oldView = "none";

   private static final String CLASS_NAME = ContentPane.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

   private static final long serialVersionUID = 1L;

   /**
    * Creates a new <code>CustomerPaymentPattern</code> with a customer id specified.
    * @param cn the customer id.
    */
   public CustomerPaymentPattern(String cn) {
      // Only the id is kept here; the components are built in initContent and the first fetch
      // happens in frameOpened.
      cust_id = cn;
      // auths starts empty, so a user holding AR.ALLOWED sends the server no restriction rows.
      auths = new EDynArray("");
      default_view = 1; // payment pattern view
   }

   /**
    * Initializes the content of this pane. Creates and adds components.
    */
   public void initContent() {
      setTitle("Customer Payment Pattern");

      JPanel customerpanel = new JPanel(new GridBagLayout());
      JPanel infopanel = new JPanel(new BorderLayout());
      JPanel tablepanel = new JPanel(new BorderLayout());

      customervalidation = new CustomerValidation();
      customerinput = new InputField("Entity",
         customervalidation, 30, false);
      customerinput.setPreferredWidth(30);
      customerinput.addInputChangeListener(this);
      customerinput.setAsInitialIDField(true);
      customerlabel = Tools.createLabel("Customer",
         'C', customerinput);

      asof_field = new DateInput("AsOfDate");
      asof_field.addInputChangeListener(this);
      asof_field.setPreferredWidth(12);
      // The as-of date stays read-only until searchImpl has loaded a page, because getAsOfDate
      // needs rows to search.
      asof_field.setEditable(false);
      JLabel asof_label = new JLabel("As of Date" + "  ");
      asof_label.setDisplayedMnemonic('A');
      asof_label.setLabelFor(asof_field);

      InputPanel cuspanel = new InputPanel();
      cuspanel.add(customerlabel, customerinput);
      InputPanel asofpanel = new InputPanel();
      asofpanel.add(asof_label, asof_field);

      customerpanel = new JPanel(new BorderLayout());
      customerpanel.add(cuspanel, BorderLayout.WEST);
      customerpanel.add(asofpanel, BorderLayout.EAST);
      customerpanel.setBorder(BorderFactory.createTitledBorder(""));

      address_field = new TextAreaInput("Address", 3, 35);
      address_field.setEditable(false);
      address_field.setHighlightEnabled(false);
      JPanel addresspanel = new JPanel(new BorderLayout());
      addresspanel.setBorder(BorderFactory.createTitledBorder(
                                "Address"));
      addresspanel.add(address_field, BorderLayout.CENTER);

      contacts = createContactInfo();
      infopanel.add(contacts,BorderLayout.CENTER);
      infopanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Contact Information"), BorderFactory.createEmptyBorder(0, 5, 5, 5)));

      JPanel toppanel = new JPanel(new BorderLayout());
      toppanel.add(customerpanel, BorderLayout.NORTH);
      toppanel.add(addresspanel, BorderLayout.WEST);
      toppanel.add(infopanel, BorderLayout.CENTER);

      datatablecolumn = new EclipseTableColumn[13];
      datatablecolumn[0] = TableColumnFactory.createReadOnlyColumn("Reference ID", false, 15);
      datatablecolumn[1] = TableColumnFactory.createDateColumn ("Post Date", false, 10, true);
      datatablecolumn[2] = TableColumnFactory.createReadOnlyColumn("Branch", false, 5);
      datatablecolumn[3] = TableColumnFactory.createReadOnlyColumn("Information", false, 20);
      datatablecolumn[4] = TableColumnFactory.createNumberColumn("Debit", 2, 0, false, 10);
      datatablecolumn[5] = TableColumnFactory.createNumberColumn("Credit", 2, 0, false, 10);
      datatablecolumn[6] = TableColumnFactory.createNumberColumn("Balance", 2, 0, false, 12);
      datatablecolumn[7] = TableColumnFactory.createDateColumn("Payment Date", false, 5);
      datatablecolumn[8] = TableColumnFactory.createNumberColumn("Payment Amount", 2, 2, false, 5);
      datatablecolumn[9] = TableColumnFactory.createNumberColumn("Past Due After Payment", 2, 2, false, 5);
      datatablecolumn[10] = TableColumnFactory.createReadOnlyColumn("Check Number", false, 5);
      datatablecolumn[11] = TableColumnFactory.createReadOnlyColumn("User ID", false, 5);
      datatablecolumn[12] = TableColumnFactory.createReadOnlyColumn("BATCH", true, 5);

      // Default shows the ledger amounts and Payment Pattern shows the payment columns. Both keep
      // Reference ID at column 0, which View Order, Edit Order and Audit read from the selected
      // row.
      final TableView[] views = new TableView[2];
      views[0] = new TableView("Default", new int[]{0,1,2,3,4,5,6});
      views[1] = new TableView("Payment Pattern", new int[]{0,7,8,9,10,11,12});

      String view_menu_text =  "View Order";
      String edit_menu_text =  "Edit Order";

      this.viewManager = new DefaultViewManager(this.datatablecolumn, views, this);
      this.viewManager.addTableViewChangeListener(this);

      EMenuItem item0 = new EMenuItem(view_menu_text);
      item0.addActionListener(this);
      item0.setParentPane(this);
      EMenuItem item1 = new EMenuItem(edit_menu_text);
      item1.addActionListener(this);
      item1.setParentPane(this);
      EMenuItem item2 = new EMenuItem("Posting History");
      item2.addActionListener(this);
      item2.setParentPane(this);
      EMenuItem item3 = new EMenuItem("Audit");
      item3.addActionListener(this);
      item3.setParentPane(this);
      // The body menu reuses command names handled in actionPerformed, so renaming a label here
      // breaks its handler.
      this.datatablecolumn[0].setBodyMenuItems(new EMenuItem[] {item0, item1, item2, item3});
      this.datatable = new EclipseTable(viewManager, false, false);
      // Applies default_view, which the constructor sets to the payment pattern view.
      this.viewManager.setView(this.default_view, false);
      line_label = datatable.getLineInfoComponent();
      pagescrollpane = datatable.getPageableScrollContainer();
      pagescrollpane.addPageScrollListener(this);
      page_label = new JLabel("Page" + " 0");
      tablepanel.add(pagescrollpane, BorderLayout.CENTER);

      datatable.setVisibleRowCount(14);

      // At row 0 with page up enabled, Page Up switches page. Otherwise it moves the selection up
      // one screenful, snapping to row 0 when the target falls inside the first screenful. Example
      // with 14 visible rows: row 20 gives 6, which is below 14, so row 0; row 40 gives 26. With
      // no row selected nothing happens.
      datatable.getActionMap().put("page_up_key", new EAction(this) {
         public void runAction(ActionEvent e) {
            int vis_row_count = datatable.getVisibleRowCount();
            if (datatable.getSelectedRow() == 0 && pagescrollpane.isPageUpEnabled())
               previousPageSelected();
            else if (datatable.getSelectedRow() > 0) {
               int sel_row = datatable.getSelectedRow() - vis_row_count;
               if (sel_row < vis_row_count)
                  sel_row = 0;
               int col = datatable.getSelectedColumn();
               if (col < 0)
                  col = 0;
               datatable.selectCellAt(sel_row, col);
            }
         }
      });
      datatable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,0),"page_up_key");
      // At the last row with page down enabled, Page Down switches page. Otherwise it moves down
      // one screenful, clamped to the last row. Example with 30 rows and 14 visible: row 20 gives
      // 34, clamped to row 29.
      datatable.getActionMap().put("page_down_key", new EAction(this) {
         public void runAction(ActionEvent e) {
            int row_count = datatable.getRowCount();
            int vis_row_count = datatable.getVisibleRowCount();
            if (datatable.getSelectedRow() == row_count - 1 && pagescrollpane.isPageDownEnabled())
               nextPageSelected();
            else if (datatable.getSelectedRow() < row_count - 1) {
               int sel_row = datatable.getSelectedRow() + vis_row_count;
               if (sel_row >= row_count)
                  sel_row = row_count - 1;
               int col = datatable.getSelectedColumn();
               if (col < 0)
                  col = 0;
               datatable.selectCellAt(sel_row, col);
            }
         }
      });
      datatable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,0),"page_down_key");

      // The popup entries use the same command strings as the menus, so actionPerformed serves
      // both.
      datatable.addPopupItem(view_menu_text, this, true);
      datatable.addPopupItem(edit_menu_text, this);
      datatable.setHelpID("arDataTable");
      this.setComponentAfter(asof_field, datatable);

      EclipseStatusBar esb = new EclipseStatusBar();
      if (cust_id != null)
         statuslabel = new JLabel("");
      else
         statuslabel =  new JLabel("");
      esb.add("", statuslabel, 15, 0.0);
      esb.add("", new JLabel(), 20, 1.0);
      esb.add("Line" + " ", line_label, 9, 0.2);
      esb.add(page_label, 9, 0.2);

      setLayout(new BorderLayout());
      add(toppanel, BorderLayout.NORTH);
      add(tablepanel, BorderLayout.CENTER);
      add(esb, BorderLayout.SOUTH);
      customerinput.requestFocus();
   }

   /**
    * Overrides the <code>shouldShowPane</code> method in <code>ContentPane</code>.
    * Tests for A/R Ledger authorization.
    * @return <code>true</code> if the user has A/R Ledger authorization, otherwise there is an error dialog and <code>false</code> is returned.
    */
   public boolean shouldShowPane(ContentPane parent) {
      // AR.ALLOWED gives full access and leaves auths empty. Otherwise the home-territory key is
      // tried before the home-branch key, and only the first one held is written to auths for the
      // server; holding neither shows an error and refuses the pane.
      boolean ar_ok = Authorization.checkKey("AR.ALLOWED");
      int view_level = 0;
      if (!ar_ok) {
         if (!Authorization.checkKey("AR.ALLOWED.HOMETR")) {
            if (!Authorization.checkKey("AR.ALLOWED.HOMEBR")) {
               EclipseOptionPane.showErrorMessage("shouldShowPane", parent, "You do not have AR Ledger authorization.");
               return false;
            }
            else {
               view_level = Authorization.getLevel("AR.ALLOWED.HOMEBR");
               // A level of 0 is raised to 1, so a held key is never sent with level 0.
               if (view_level == 0)
                  view_level = 1;
               auths.set(2, 1, true);
               auths.set(2, 2, view_level);
            }
         } else {
            view_level = Authorization.getLevel("AR.ALLOWED.HOMETR");
            if (view_level == 0)
               view_level = 1;
            auths.set(1, 1, true);
            auths.set(1, 2, view_level);
         }
      }
      return true;
   }

   /**
    * Resets paging and calls the <code>getData</code> method.
    */
   public void frameOpened(EclipseFrameEvent evt) {
      // These resets repeat what getData does for an empty direction; afterwards the pane leaves
      // ID-only mode.
      current_page = 1;
      last_page = 1;
      eof = false;
      this.pages.clear();
      this.getData("");
      setIDOnly(false);
   }

   /**
    * Creates a <code>CompanyPhoneTable</code> and returns the object.
    * @return a <code>CompanyPhoneTable</code> object.
    */
   private CompanyPhoneTable createContactInfo() {
      CompanyPhoneTable cpt = new CompanyPhoneTable("Name", "Phone #", true);
      cpt.setTableSize(new Dimension(50, 50));
      return cpt;
   }

   /**
    * Retrieves data using the <code>JAVA.AR.LEDGER</code> subroutine.
    * @param direction the paging direction; empty to start from the first page.
    */
   private void getData(String direction) {
      // Cleared here and set again by searchImpl once the new page is in the table.
      can_read_table = false;
      this.direction = direction;
      // An empty direction starts over. Cached pages are dropped, page down is disabled because
      // page 1 is the lowest, and page_data is cleared so the server begins at the first page.
      if (StringUtils.isEmpty(direction)) {
         current_page = 1;
         last_page = 1;
         eof = false;
         pages.clear();
         pagescrollpane.enablePageUp(true);
         pagescrollpane.enablePageDown(false);
         page_data = "";
      }

      // Attribute 2 carries the select view. The server gets PaymentPattern when view 1 is active,
      // or when a user-defined view displays any payment column; otherwise it gets an empty value.
      EDynArray selCrit = new EDynArray(select_crit);
      selCrit.set(2, ""); // reset select view
      if (this.viewManager.getView() == 1)
          selCrit.set(2, "PaymentPattern"); // set select view for payment pattern
      else if (this.oldView.compareToIgnoreCase("none") != 0) {
         // Header names must match the titles given in initContent, since this check compares
         // display text.
         DynArray cols = this.datatable.getDisplayHeaders();
         EDynArray columns = Tools.convertArrayToDynArray(cols);
         for (int i = 0 ; i < columns.dcount() ; i++) {
             if (columns.get(i).equals("Payment Date")
             || columns.get(i).equals("Payment Amount")
             || columns.get(i).equals("Past Due After Payment")
             || columns.get(i).equals("Check Number")
             || columns.get(i).equals("User ID")
             || columns.get(i).equals("BATCH")) {
                 selCrit.set(2, "PaymentPattern"); // set select view for payment pattern
                 break;
             }
         }
      }
      select_crit = selCrit.toString();

      // A new dialog is made for every request. Its search reads direction, page_data,
      // select_crit, auths and xtype from this pane when it runs.
      this.paymentPatternDialog = null;
      System.gc();
      this.paymentPatternDialog = new PaymentPatternDialog(this);
      this.paymentPatternDialog.startSearch();
   }

   /**
    * Filters old data for zero cash entries and returns filtered data.
    * @return zero cash entries filtered out from old_data.
    */
   private EDynArray filterZeroCash(EDynArray old_data) {
      // A row is kept when its first value starts with S or its ninth value is above zero.
      // Example: a row whose ninth value is 0 and whose first value does not start with S is
      // dropped; the same row with 12.50 there is kept.
      EDynArray new_data = new EDynArray();
      for (int i=1;i<=old_data.dcount();i++)
         if (old_data.get(i,1).toString().startsWith("S")
         || old_data.get(i,9).toDouble() > 0.0) {
            new_data.append(old_data.get(i));
         }
      return new_data;
   }

   /**
    * Selects a cell in the table according to the paging
    * direction. Called after a new set of data is obtained
    * from the server.
    */
   private void selectTableCell(String direction) {
      int sel_row = 0;
      int row_ct = datatable.getRowCount();
      if (row_ct == 0) return;
      // On a fresh load the selection goes to row 0, unless the page is longer than the view. In
      // that case the last row is selected first and then the top of the last screenful. Example:
      // 30 rows and 14 visible select row 29, then row 16.
      if (StringUtils.isEmpty(direction)) {
         sel_row = 0;
         int vis_ct = datatable.getVisibleRowCount();
         if (vis_ct < row_ct) {
            datatable.selectCellAt(row_ct - 1, 0);
            sel_row = row_ct - vis_ct;
         }
      } else if (direction.equals("BACKWARD")) {
         sel_row = row_ct > 0 ? row_ct - 1 : 0;
      }
      datatable.selectCellAt(sel_row, 0);
   }

   /**
    * Shows the page after the current one, loading it from
    * the server when it is not cached.
    */
   private void selPrev() {
      // current_page is raised before the lookup, so on a cache miss searchImpl stores the fetched
      // rows under the new number.
      EDynArray data = pages.get(++current_page);
      if (data != null) {
         allData = data;
         datatable.setData(zero_receipts_menuitem.isSelected() ? data : filterZeroCash(data));
         setStatusBar();
         pagescrollpane.enablePageDown(true);
         // Once the end is known, page up stays enabled only below the last page. Example: page 2
         // of 3 keeps it, page 3 of 3 turns it off.
         if (eof) pagescrollpane.enablePageUp(current_page < last_page);
         selectTableCell("BACKWARD");
      } else {
         // The server continues from page_data, the boundary kept from the most recent fetch, in
         // the BACKWARD direction, and last_page grows to the new page.
         direction = "BACKWARD";
         last_page = current_page;
         pagescrollpane.enablePageDown(true);
         getData(direction);
      }
   }

   /**
    * Shows the cached page before the current one.
    */
   private void selNext() {
      // Page down is disabled on page 1, and getAsOfDate only asks for this move while page down
      // is enabled.
      if (current_page < 2)
         throw new IllegalArgumentException("Cannot select page 0.");
      current_page--;
      EDynArray data = pages.get(current_page);
      if (data != null) {
         allData = data;
         datatable.setData(zero_receipts_menuitem.isSelected() ? data : filterZeroCash(data));
         setStatusBar();
         pagescrollpane.enablePageUp(true);
         // Page down stays on while a lower page exists. Moving from 3 to 2 leaves it on; reaching
         // 1 turns it off.
         pagescrollpane.enablePageDown(current_page > 1);
         selectTableCell("FORWARD");
      } else {
         // Lower pages are never fetched here, so a missing entry is reported instead, and
         // current_page has already been lowered.
         EclipseOptionPane.showErrorMessage("ErrorReceivingData", this, "Error retrieving data. Please re-enter customer");
      }
   }

   /**
    * Overrides <code>hasExternalMenus</code> method in
    * <code>ContentPane</code>. As this component includes
    * its own external menus, it returns <code>true</code>.
    * @return <code>true</code>.
    */
   public boolean hasExternalMenus() {
      return true;
   }

   /**
    * Overrides <code>getExternalMenus</code> method in
    * <code>ContentPane</code>. As this component includes
    * its own external menus, it returns an <code>Array</code>
    * filled with the customer ledger window's menu items.
    * @return menu <code>Array</code> of menu items.
    */
   public Component[] getExternalMenus() {
      // All four menus are rebuilt on each call, and their item labels must match the strings
      // tested in actionPerformed.
      menu = new EMenu[4];
      menu[0] = new EMenu("File", 'F', this, this);
      menu[0].addItem("Print",
                      'P',
                      0, false, true);
      boolean print_ok = Authorization.checkKey("SOE.PRINT.INVOICE");
      boolean reprint_ok = Authorization.checkKey("SOE.REPRINT.INVOICE");
      EMenuItem reprint = menu[0].addItem("Reprint Invoices",
                               'R',
                               0,
                               false,
                               print_ok);
      // Reprint is disabled when the user holds neither invoice key.
      if (!print_ok && !reprint_ok)
         reprint.setEnabled(false);
      menu[0].addSeparator();
      menu[0].addExitItem();
      menu[1] = new EMenu("Selection", 'S', this, this);
      menu[1].addItem("Select Criteria",
                      'e',
                      0, false, true);
      menu[1].addItem("Clear Selection",
                      'C',
                      0, false, true);
      menu[2] = new EMenu("Inquiry",
                          'Q', this, this);
      menu[2].addItem("Posting History",
                      'H',
                      0, false, true);
      menu[2].addItem("Audit",
                      'A',
                      0, false, true);
      menu[2].addSeparator();
      menu[2].addItem("View Order",
                      'V',
                      0, false, true);
      menu[2].addItem("Edit Order",
                      'E',
                      0, false, true);

      menu[3] = new EMenu("Options",
         'p', this, this);
      menu[3].addItem("Change Currency",
         'R', 0, false, true);
      menu[3].addSeparator();
      final JMenu view_menu = this.viewManager.getViewMenu("Table Views");
      view_menu.setMnemonic('T');
      menu[3].add(view_menu);
      this.addIDOnlyComponent(view_menu);
      menu[3].addSeparator();

      this.zero_receipts_menuitem = new ECheckBoxMenuItem("Display Zero Cash Entries");
      this.zero_receipts_menuitem.setParentPane(this);
      // Checked by default, so zero cash rows show until the user clears the item or presses
      // Ctrl+Z.
      this.zero_receipts_menuitem.setSelected(true);
      this.zero_receipts_menuitem.addActionListener(this);
      this.zero_receipts_menuitem.setMnemonic('Z');
      this.zero_receipts_menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK, false));
      this.addIDOnlyComponent(this.zero_receipts_menuitem);
      menu[3].add(this.zero_receipts_menuitem);

      return menu;
   }

   /**
    * Sorts data by post date, then by reference ID.
    * @param   data   data to be sorted.
    * @return   sorted data <code>EDynArray</code>.
    */
   private EDynArray sortData(EDynArray data) {
      // Rows are ordered by the integer in value 2, the post date, then by the text of value 1,
      // the reference ID. Example: dates 200 and 150 put the 150 row first; with equal dates, IDs
      // 10 and 9 compare as text, so 10 comes first.
      Comparator com1 = new Comparator() {
         public int compare(Object o1, Object o2) {
            EDynArray d1 = new EDynArray(o1.toString());
            EDynArray d2 = new EDynArray(o2.toString());
            int i1 = Tools.uniInt(d1.get(1, 2, 1));
            int i2 = Tools.uniInt(d2.get(1, 2, 1));
            if (i1 > i2) {
               return 1;
            }
            else if (i1 == i2) {
               String id1 = d1.toString(1, 1, 1);
               String id2 = d2.toString(1, 1, 1);
               return id1.compareTo(id2);
            }
            return -1;
         }
      };
      // Rows are copied into a 0-based array for Arrays.sort and written back at 1-based
      // positions.
      EDynArray temp[] = new EDynArray[data.dcount()];
      for (int i = 0; i < data.dcount(); i++) {
         temp[i] = data.get(i+1);
      }
      Arrays.sort(temp, com1);
      EDynArray ret = new EDynArray();
      for (int j = 0; j < temp.length; j++) {
         ret.set((j+1), temp[j]);
      }
      return ret;
   }

   /**
    * Sets the status bar to a page status message.
    */
   private void setStatusBar() {
      // Before the end is known only the current page appears, e.g. Page 2; afterwards it reads
      // Page 2 of 3.
      if (eof)
         page_label.setText("Page " + current_page + " of " + last_page);
      else
         page_label.setText("Page " + current_page);
   }

   /**
    * Implements the <code>actionPerformed</code> method
    * of the <code>ActionListener</code> interface.
    * Handles the menu and popup commands.
    * @param   e      <code>ActionEvent</code>.
    */
   public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      if (cmd.equals("Exit"))
         closeWindow();
      else if (cmd.equals("View Order")) {
         // View and Edit both open the reference ID in column 0 of the selected row; the last
         // argument is true for viewing and false for editing.
         String ref_id = datatable.getDisplayValueAt(datatable.getSelectedRow(), 0);
         Tools.viewEditString(this, ref_id, true);
      } else if (cmd.equals("Edit Order")) {
         String ref_id = datatable.getDisplayValueAt(datatable.getSelectedRow(), 0);
         Tools.viewEditString(this, ref_id, false);
      } else if (cmd.equals("Print")) {
         this.print();
      } else if (cmd.equals("Reprint Invoices")) {
         invoiceReprint();
      } else if (cmd.equals("Select Criteria")) {
         // The branch list and criteria are saved so that a cancelled dialog, which returns an
         // empty string, leaves the search unchanged. The dialog receives a new empty branch list
         // to fill.
         EDynArray s_branches_save = new EDynArray(s_branches);
         String select_crit_save = select_crit;
         s_branches = new EDynArray();
         select_crit = EclipseWindowController.showDialog(
            this, new ARSelectionInput(select_crit, "C", s_branches), true);
         if (select_crit.equals("")) {
            s_branches = s_branches_save;
            select_crit = select_crit_save;
            return;
         }
         // reinitialize
         eof = false;
         pages.clear();
         pagescrollpane.enablePageUp(true);
         current_page = 1;
         last_page    = 1;

         this.getData("");
      } else if (cmd.equals("Clear Selection")) {
         // With no criteria set there is nothing to clear, so no refetch is made.
         if (select_crit.equals("")) {
            return;
         }
         select_crit = "";

         // reinitialize
         eof = false;
         pages.clear();
         pagescrollpane.enablePageUp(true);
         pagescrollpane.enablePageDown(true);
         current_page = 1;
         last_page    = 1;

         this.getData("");
      } else if (cmd.equals("Posting History")) {
         // Posting history needs a selected row. The row's ID value in column 0 is passed together
         // with the customer name held in comp.
         int row = datatable.getSelectedRow();
         if (row >= 0) {
            String ref_id = datatable.getIDValueAt(row, 0);
            ARAdjustments adj = new ARAdjustments(
                  "A/R",
                  ref_id,
                  comp,
                  "",
                  "",
                  "",
                  "",
                  "",
                  "",
                  "",
                  true,
                  "",
                  "");
            EclipseWindowController.showDialog(this, adj, true);
         }
      } else if (cmd.equals("Audit")) {
         ARLedgerAudit la = new ARLedgerAudit(
                                   customerinput.getID(),
                                   datatable.getDisplayValueAt(datatable.getSelectedRow(), 0),
                                   comp,
                                   "C");
         EclipseWindowController.showDialog(this, la, true);
      } else if (cmd.equals("Display Zero Cash Entries")) {
         // The table is rebuilt from allData rather than from its own rows, so checking the item
         // again brings back rows that were filtered out.
         EDynArray new_data = new EDynArray(this.allData);
         if (!this.zero_receipts_menuitem.isSelected())
            new_data = filterZeroCash(new_data);
         this.datatable.setData(new_data);
      } else if (cmd.equals("Change Currency")) {
         InputField ip = new InputField("Currency", new Validation("S:VERF.XCURR.ID", "MCU"), 20, false);
         ip.setPreferredWidth(20);
         EDynArray res =  EclipseOptionPane.showInputDialog("changeCurrency",
                                           this,
                                           "Enter New Currency :     ",
                                           ip,
                                           "Change Currency");
         // Only the first value of the reply is used, and an empty entry leaves the currency
         // unchanged.
         String curr = res.toString(1,1,1);
         if (curr.length() > 0) {
            EDynArray base_curr = Tools.readControlRecord("BASE.CURRENCY");
            // Choosing the base currency sends DEFAULT instead of its code.
            if (base_curr != null && base_curr.toString(1).equals(curr))
               curr="DEFAULT";

            this.xtype = curr;
            this.getData("");
         }
      }

   }

/**
 * Sets up AR Print dialog and type of print.
 */
   public void print() {
      se_date_pane = new SEDatePane();
      // Only OK continues. Cancel, or closing the pane without a button, leaves ret_val set to
      // something else.
      String ret_val = EclipseWindowController.showDialog(this, se_date_pane, true);
      if (!ret_val.equals("OK")) return;
      EDynArray print_data = new EDynArray("");
      EDynArray header = new EDynArray("");
      try {
         // Arguments 0, 1, 2 and 5 are inputs, and 3 and 4 come back as the print rows and their
         // header.
         EclipseSubroutine sub = new EclipseSubroutine("JAVA.AR.PRINT.DATA", 6);
         sub.setArg(0, this.customerinput.getID());
         sub.setArg(1, this.se_date_pane.getStart());
         sub.setArg(2, this.se_date_pane.getEnd());
         sub.setArg(5, this.s_branches);
         sub.call();
         print_data = new EDynArray(sub.getArg(3));
         header = new EDynArray(sub.getArg(4));
      } catch (Exception ex) {
         String msg = "Error encountered while calling JAVA.AR.PRINT.DATA.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
         LOGGER.error(msg, ex, addlInfo);
      }
      EclipsePrintJob job = new EclipsePrintJob(2);
      job.print(print_data, header);
   }

/**
 * Opens the invoice reprint window for the current customer.
 */
   public void invoiceReprint() {
      InvoiceReprint inv_reprint = new InvoiceReprint(customerinput.getID());
      EclipseWindowController.createWindow(this, inv_reprint);
   }

   /**
    * Overrides <code>tableViewChanged</code> method in
    * <code>TableViewChangeListener</code>. As this component is
    * listening for table view changes, it checks first, then gets data from the server
    * and updates the table with the data to be displayed.
    */
   public void tableViewChanged(TableViewChangeEvent evt) {
      // A negative new view whose user-defined view matches the last one is ignored, so
      // re-applying an unchanged view makes no server call.
      if ((evt.getNewView() < 0) && (this.oldView.equals(this.viewManager.getUDView())))
         return;

      // The user-defined view name is stored so that getData can inspect its headers for payment
      // columns.
      if ((this.viewManager.getUDView() != null) && !this.viewManager.getUDView().isEmpty())
         this.oldView = this.viewManager.getUDView();
      this.getData("");
      // The table is refilled from allData with the current zero cash setting applied.
      EDynArray new_data = new EDynArray(this.allData);
      if (!this.zero_receipts_menuitem.isSelected())
         new_data = filterZeroCash(new_data);
      this.datatable.setData(new_data);
   }

   /**
    * Implements the <code>inputValueChanged</code> method
    * of the <code>InputChangeListener</code> interface.
    * @param   ev      <code>InputChangeEvent</code>
    */
   public void inputValueChanged(InputChangeEvent ev) {
      Object src = ev.getSource();
      if (src.equals(customerinput)) {
         // An empty ID is ignored. A new customer drops cached pages and any selection criteria
         // before its first page is fetched.
         if (ev.getNewID().length() > 0) {
            setIDOnly(false);
            pagescrollpane.enablePageUp(true);
            pagescrollpane.enablePageDown(true);
            cust_id = customerinput.getID();
            current_page = 1;
            last_page = 1;
            eof = false;
            pages.clear();
            select_crit = "";
            getData("");
         }
      } else if (src.equals(asof_field)) {
         getAsOfDate();
      }

   }

   /**
    * Selects the cell with the nearest date to the
    * input into the as of date. Goes to prev or next
    * page as necessary.
    */
   protected void getAsOfDate() {
      // Returning on an empty table is what lets getAsOfDateInTable read the first and last rows
      // without a check.
      if (datatable.getRowCount() == 0) return;
      asof_date_row = getAsOfDateInTable();
      // Keeps switching pages until the date falls inside the shown rows: -1 calls selPrev and -2
      // calls selNext. A disabled button makes getAsOfDateInTable return the first or last row
      // instead, which ends the loop.
      while (asof_date_row < 0) {
         if (asof_date_row == -1)
            selPrev();
         else
            selNext();
         asof_date_row = getAsOfDateInTable();
      }
      datatable.selectCellAt(asof_date_row,0);
   }

   /**
    * Returns the row number in the table closest
    * to the inputed date. Returns -1 or -2 if page
    * up/page down buttons need to be pressed as
    * not all data is represented in current table.
    */
   protected int getAsOfDateInTable() {
      int row_ct = datatable.getRowCount();
      int asofdate = Tools.uniInt(asof_field.getID());
      // Rows are assumed to be sorted ascending by post date, which sortData guarantees. An empty
      // table never gets here, as getAsOfDate returns first.
      int first_date = Tools.uniInt(datatable.getIDValueAt(0,1));
      int last_date = Tools.uniInt(datatable.getIDValueAt(row_ct - 1,1));
      // A date before the first row gives -1 while page up is enabled, else row 0. A date after
      // the last row gives -2 while page down is enabled, else the last row.
      if (asofdate < first_date) {
         if (!pagescrollpane.isPageUpEnabled())
            return 0;
         else
            return -1;
      }
      else if (asofdate > last_date) {
         if (!pagescrollpane.isPageDownEnabled())
            return datatable.getRowCount() - 1;
         else
            return -2;
      }
      int lower = first_date;
      if (asofdate == lower) return 0;
      // Walks adjacent rows and picks the nearer of the two dates, with ties going to the earlier
      // row. Example: dates 10, 20 and 30 with as-of 24 step past 20; 30 is larger, the
      // differences are 4 and 6, so row 1 is returned.
      for (int i = 1; i < row_ct; i++) {
         int upper = Tools.uniInt(datatable.getIDValueAt(i,1));
         if (asofdate == upper) return i;
         if (asofdate < upper) {
               int lower_diff = asofdate - lower;
               int upper_diff = upper - asofdate;
               return lower_diff <= upper_diff ? i - 1 : i;
         }
         lower = upper;
      }
      return row_ct - 1;
   }

   /**
    * Implements the <code>nextPageSelected</code> method
    * of the <code>PageScrollListener</code> interface.
    * Calls <code>selNext()</code>.
    */
   public void nextPageSelected() {
      // Lowers current_page through selNext, showing the cached page below.
      selNext();
   }


   /**
    * Implements the <code>previousPageSelected</code> method
    * of the <code>PageScrollListener</code> interface.
    * Calls <code>selPrev()</code>.
    */
   public void previousPageSelected() {
      // Raises current_page through selPrev, fetching that page when it is not cached.
      selPrev();
   }

   /**
    * Implements the <code>gotoPageSelected</code> method
    * of the <code>PageScrollListener</code> interface.
    */
   public void gotoPageSelected() {
   }

   /**
    * A <code>SEDatePane</code> provides a window from which the user
    * can input a start and end date for use in printing or reprinting
    * invoices. Displays customer name if reprinting invoices.
    */
   protected class SEDatePane extends ContentPane implements ActionListener {

      /**
       * The start date to be printed
       *
       */
      private DateInput start_date;

      /**
       * The end date to be printed.
       *
       */
      private DateInput end_date;
      /**
       * <i>add_cus_field</i> : boolean         - <i>true</i> if a customer name field is to be included(re-printing invoices), <i>false</i> otherwise (printing).
       * <i>cus_name</i> : String               - Name of customer to be displayed.
       * <i>ret_val</i> : String                - Value returned by custom <code>showDialog</code> method.
       * <i>serialVersionUID</i> : long
       */
      private boolean add_cus_field;
      private String cus_name;
      private String ret_val = "";
      private static final long serialVersionUID = 1L;

      /**
       * Custom constructor for <code>SEDatePane</code>.
       */
      public SEDatePane() {
         // Print form: no customer field is shown, and either date may be left empty.
         this(false, "");
      }

      /**
       * Custom constructor for <code>SEDatePane</code>.
       */
      public SEDatePane(boolean add_cus, String cus_name) {
         add_cus_field = add_cus;
         this.cus_name = cus_name;
      }

      /**
       * Initializes the content of this pane. Creates and adds components.
       */
      public void initContent() {
         start_date = new DateInput("");
         end_date = new DateInput("");
         start_date.setPreferredWidth(15);
         // The verifier is not stored; it is linked to both inputs and to this pane when it is
         // built.
         new StartEndDateVerifier(start_date, end_date, this);

         EButton ok = new EButton("", "OK");
         ok.setMnemonic('O');
         ok.addActionListener(this);
         JPanel p = new JPanel(new GridBagLayout());
         GridBagConstraints gc = Tools.createConstraints();
         // Labels are added first with the starting constraints, then the fields at gridx 1 in the
         // same order, so each field lines up with its label.
         if (add_cus_field)
            p.add(new JLabel(customerlabel.getText()), gc);
         p.add(new JLabel("Start Date"), gc);
         p.add(new JLabel("End Date"), gc);
         gc.gridx = 1;
         gc.weightx = 1.0;
         if (add_cus_field) {
            JTextField field = new JTextField(cus_name, 20);
            field.setEditable(false);
            p.add(field, gc);
         }
         p.add(start_date, gc);
         p.add(end_date, gc);

         p.setBorder(BorderFactory.createLoweredBevelBorder());

         JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
         p1.add(ok);
         EButton cancel = new EButton(
            "", "Cancel");
         cancel.setMnemonic('C');
         cancel.addActionListener(this);
         p1.add(cancel);

         setLayout(new BorderLayout());
         add(p, BorderLayout.CENTER);
         add(p1, BorderLayout.SOUTH);
         if (!add_cus_field)
            setTitle("A/R Ledger Printing");
         else
            setTitle("A/R Ledger Invoice Re-Printing");
      }

      /**
       * Implements <code>getReturnValue</code> from the <code>ContentPane</code> class.
       * @return ret_val - The value returned.
       */
      public String getReturnValue() {
         return ret_val;
      }

      /**
       * Get the start date.
       * @return start date
       */
      public String getStart() {
         return start_date.getID();
      }

      /**
       * Get the end date.
       * @return end date
       */
      public String getEnd() {
         return end_date.getID();
      }

      /**
       * Implements the <code>actionPerformed</code> method of the <code>ActionListener</code> interface.
       * @param e - <code>ActionEvent</code> occurred.
       */
      public void actionPerformed(ActionEvent e) {
         if (e.getActionCommand().equals("OK")) {
            // Both dates are required only in the reprint form.
            if (add_cus_field)
               if (getStart().equals("") || getEnd().equals("")) {
                  EclipseOptionPane.showErrorMessage(
                     "DatesRequired", this, "Please enter both start date and end date!");
                  return;
               }
            ret_val = "OK";
            closeWindow();
         } else if (e.getActionCommand().equals("Cancel")) {
            ret_val = "Cancel";
            closeWindow();
         }
      }
   }

   /**
    * The <code>PaymentPatternDialog</code> class provides a progress dialog
    * for the <code>JAVA.AR.LEDGER</code> subroutine; its
    * <code>UvSubroutineListener</code> receives and displays progress messages.
    */
   protected class PaymentPatternDialog extends SearchItemDialog {
      /**
       * Set when the user tries to close the dialog, so the listener answers CANCEL to the running
       * call.
       */
      private boolean cancelSrch = false;
      private boolean firstPass = true; // un-hides search buttons

      private static final long serialVersionUID = 1L;

      public PaymentPatternDialog(ContentPane parent) {
         super(parent, null, null, 25);
      }

      /**
       * Returning false keeps the dialog open. It only closes after the running call reads the
       * cancel and search calls closeWindow.
       */
      @Override
      public boolean windowCloseAllowed() {
         // Intercept close operation allowing the blocking JAVA.AR.LEDGER
         // execution to complete if the Search dialog is not cancelled.
         cancelSrch = true;
         return false;
      }

      public void startSearch() {
         super.startSearch("", "", "", "", "");
      }

      /**
       * The dialog is asked to close even when searchImpl returns early or fails.
       */
      @Override
      public void search() {
         try {
            searchImpl();
         } finally {
            closeWindow(false); // request this search dialog to close and disappear
         }
      }

      private void searchImpl() {
         try {
            // Inputs go in arguments 0, 1, 3, 5, 7 and 10. Outputs come back in 2 (ledger rows), 4
            // (customer record), 6 (end flag), 8 (branches) and 9 (authorization message).
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.AR.LEDGER", 11);
            SubroutineListener listener = new SubroutineListener();
            subr.setUvSubroutineListener(listener);
            subr.setParentPane(this);
            subr.setArg(0, cust_id);
            subr.setArg(1, page_data);
            subr.setArg(3, direction);
            subr.setArg(5, select_crit);
            subr.setArg(7, auths);
            subr.setArg(10, xtype);
            subr.call();
            String viewAuthorizationMsg = subr.getArg(9); // 9 is where the system passes us any view authorization trouble
            // An authorization message stops the update. The table, cache and paging state keep
            // their old values, and focus returns to the customer field.
            if (!StringUtils.isEmpty(viewAuthorizationMsg)) {
               EclipseOptionPane.showErrorMessage("authError", this, viewAuthorizationMsg);
               customerinput.requestFocus();
               return;
            }
            String data_out = Tools.trim(subr.getArg(2), EDynArray.FM);
            cuss_data = subr.getArg(4);
            eof = Tools.uniBoolean(subr.getArg(6));
            s_branches = new EDynArray(subr.getArg(8));
            EDynArray led_data = new EDynArray(data_out);
            // The first and last entries are kept as the boundary for the next request before any
            // entry is removed or the rows are sorted.
            page_data = led_data.toString(1) + EDynArray.FM +
                        led_data.toString(led_data.dcount());
            led_data.delete(Tools.dcount(led_data, (char)0xFE));

            allData = sortData(led_data);
            EDynArray filterData = new EDynArray(allData);
            if (!zero_receipts_menuitem.isSelected())
               filterData = filterZeroCash(filterData);
            datatable.setData(filterData);
            // The unfiltered rows are cached, keyed by page number; the current zero cash setting
            // is applied when a cached page is shown again.
            pages.put(new Integer(current_page), allData);
            // Reaching the end disables page up, and page 1 disables page down; these are the two
            // ends of the paging.
            if (eof)
               pagescrollpane.enablePageUp(false);
            if (current_page == 1)
               pagescrollpane.enablePageDown(false);

            can_read_table = true;
            asof_field.setEditable(true);
            setStatusBar();

            // Only a fresh load clears the as-of date and fills the customer details; paging
            // requests leave them untouched.
            if (StringUtils.isEmpty(direction)) {
               asof_field.clearValue(false);

               EDynArray cusstemp = new EDynArray(cuss_data);
               contacts.setEntity(new Entity(cust_id, cuss_data));
               comp = cusstemp.get(9, 1).toString();
               String a1 = cusstemp.get(2, 1).toString();
               String a2 = cusstemp.get(2, 2).toString();
               // Attributes 3, 4 and 5 are joined as "a, b  c" for the last address line.
               String s  = cusstemp.get(3).toString() + ", " +
                           cusstemp.get(4).toString() + "  " +
                           cusstemp.get(5).toString();
               setTitle(title + "  -  " + comp);
               customerinput.setDisplayString(comp);
               customerinput.setID(cust_id);
               // An empty second address line is left out, giving three lines instead of four.
               if (a2.length() < 1)
                  address_field.setID(comp + "\n" + a1 + "\n" + s);
               else
                  address_field.setID(comp + "\n" + a1 + "\n" + a2 + "\n" + s);
               statuslabel.setText(entity + cust_id);
            }
            selectTableCell(direction);
         } catch (Exception ex) {
            // A failure is only logged; rows set before the exception stay in the table.
            LOGGER.error("Failed to complete call to subroutine JAVA.AR.LEDGER", ex);
         } finally {
            // Cleared on every exit, including the return after an authorization message.
            performingSearch = false;
         }
      }

      @Override
      public String getTitle() {
         return "Selecting Customer Payments";
      }

      @Override
      public void initContent() {
         super.initContent();
         status_bar.setString("Selected 0 payments ...");
      }

      private class SubroutineListener implements UvSubroutineListener {

         /** * <i>serialVersionUID</i> : long   - Serial Version UID */
         private static final long serialVersionUID = 1L;

         /**
          * Messages have the form found~maximum. The first one sets the progress maximum, shows
          * the buttons and takes focus, and every message updates the count. The reply is CANCEL
          * once the dialog was closed or stop_search is set, and GO_ON otherwise.
          */
         public String onMessage(String message) {
            final String foundPayments = Tools.field(message, "~", 1);
            final int maxPayments = Tools.uniInt(Tools.field(message, "~", 2));

            if (firstPass) {
               status_bar.setMaximum(Tools.uniInt(maxPayments));
               firstPass = false;
               setButtonVisibility(true);
               requestFocus(); // from table to main search dialog
            }
            setStatusLabel("Selected " + foundPayments + " payments ... ",
               Tools.uniInt(foundPayments));

            if (cancelSrch || stop_search) {
               setStatusLabel("Ending search now ...");
               return "CANCEL";
            } else {
               return "GO_ON";
            }
         }
      }
   } // PaymentPatternDialog
}
