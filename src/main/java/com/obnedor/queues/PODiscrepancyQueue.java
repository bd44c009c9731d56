/*
 * Shows a filterable table of purchase orders with price or quantity discrepancies, with search
 * controls for branch, discrepancy type, writer, pay-on date and directs. initContent builds the
 * table, filter panel and status bar, then creates the search dialog. frameOpened disables most
 * menus and the Update button until a filter changes; when widget parameters were supplied it runs
 * a search at once instead. update checks the branch, clears the table and passes the five filter
 * values to the search dialog. Menu, popup and button commands all go through actionPerformed,
 * which reads the selected row's PO number and generation to open an order window or an items
 * dialog.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OEViewItems;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class PODiscrepancyQueue extends ContentPane implements SearchListener {

  /** State fields */
  private static final long serialVersionUID = -3908503845097530932L;
  /**
   * Built lazily by getExternalMenus, so it stays null until then and setMenusEnabled does nothing
   * before that call.
   */
  private EMenu[] menus;
  private EclipseTable table;
  private DefaultViewManager viewManager;
  private InputField writerField;
  private BranchInputField branchField;
  private InputField discrepTypeField;
  private InputField directsInput;
  private DateInput payOnDate;

  private EButton updateButton;
  private int secLevel;
  private JPanel bottomPanel = null;
  private SearchItemDialog searchDialog;
  /**
   * Set only by the WidgetParameters constructor; a non-null value makes frameOpened load it and
   * search without waiting for the user.
   */
  private WidgetParameters param;
  private boolean poDiscrepancyCloseOrder = false;
  /**
   * Key of the per-row additional data that holds the order generation, read by viewItems and
   * getGen.
   */
  private static final String GENS = "Gens";
  private String calledFrom = "";
  /**
   * Must match the index of the "PO #" column in createTable; reordering the columns requires
   * changing this value too.
   */
  private static final int PO_COLUMN = 3;
  /**
   * Both one of the allowed discrepancy types and the default value of that field.
   */
  private static final String BOTH_TYPES = "Both";

  public ContentPane getMessageReceiverContentPane() {
    return null;
  }
  
  public PODiscrepancyQueue(String calledFrom) {
    super();
    this.calledFrom = calledFrom;
  }

  public PODiscrepancyQueue(WidgetParameters param) {
    super();
    this.param = param;
  }

  public PODiscrepancyQueue() {
    calledFrom = "";
  }

  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  @Override
  public Component[] getExternalMenus() {
    if (menus == null) {
      createMenus();
    }
    return menus;
  }

  /**
   * Walks every item of every menu and skips null entries. Exit, Show Order Detail Pane and Set
   * Preferred Search Length stay enabled whatever the setting, so the user can always leave or
   * adjust the search length before the first search.
   */
  private void setMenusEnabled(boolean setting) {
    if (menus != null) {
      for (int i = 0; i < menus.length; i++) {
        for (int j = 0; j < menus[i].getItemCount(); j++) {
          JMenuItem item = menus[i].getItem(j);
          if (item != null) {
            if (!item.getText().equals("Exit")
                && (!item.getText().equals("Show Order Detail Pane"))
                && (!item.getText().equals("Set Preferred Search Length"))) {
              item.setEnabled(setting);
            } else {
              item.setEnabled(true);
            }
          }
        }
      }
    }
  }

  public String getTitle() {
    return "Purchase Order Discrepancy Queue";
  }

  /**
   * Builds nine columns and a single view that shows all of them. It also wires the popup menu and
   * a double-click handler, and registers this pane for input changes.
   */
  private synchronized void createTable() {
    table = null;
    EclipseTableColumn[] cols = new EclipseTableColumn[9];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Type", false, 10);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Branch", false, 4);
    cols[2] = TableColumnFactory.createReadOnlyColumn("Vendor", false, 30);
    cols[3] = TableColumnFactory.createReadOnlyColumn("PO #", false, 15);
    cols[4] = TableColumnFactory.createDateColumn("Date Received", false, 10);
    cols[5] =
        TableColumnFactory.createColorChooserColumn("Payable/Pay-On Date", false, 25);
    cols[6] = TableColumnFactory.createNumberColumn("Total Disprepancies", 0, 0, false, 5);
    cols[7] = TableColumnFactory.createNumberColumn("Days in Queue", 0, 0, false, 5);
    cols[8] = TableColumnFactory.createReadOnlyColumn("Invoice Image", false, 5);

    TableView[] views = createViews();
    viewManager = new DefaultViewManager(cols, views, this);

    table = new EclipseTable(viewManager, false, true, false);
    table.setName("dataTable");

    table.addTableInputChangeListener(this);
    table.setAutoResizeMode(EclipseTable.AUTO_RESIZE_ALL_COLUMNS);

    setPopupMenuItems(table);
    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double click opens the order for editing, not view-only; a click below the last row
        // gives -1 and is ignored.
        if (e.getClickCount() == 2) {
          int row = table.rowAtPoint(e.getPoint());
          if (row >= 0) {
            viewEditOrder(false);
          }
        }
      }
    });
  }

  /**
   * Four menus: File, View, Order and Options. The item texts are the command strings that
   * actionPerformed compares.
   */
  private void createMenus() {
    menus = new EMenu[4];
    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addExitItem();

    menus[1] = new EMenu("View", 'V', this, this);
    menus[1].addItem("View Items", KeyEvent.VK_I, KeyEvent.VK_I, false, false);

    menus[2] = new EMenu("Order", 'O', this, this);
    menus[2].addItem("View Order", KeyEvent.VK_W, KeyEvent.VK_W, false, false);
    menus[2].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, false, false);
    menus[2].addSeparator();
    menus[2].addItem("Close Order", KeyEvent.VK_C, KeyEvent.VK_C, false, false);

    menus[3] = new EMenu("Options", 'P', this, this);
    menus[3].addItem("Set Preferred Search Length", KeyEvent.VK_P, 0, this);
  }

  protected InputPanel createInputPanel() {
    branchField = new BranchInputField("BranchInput", 10, true, false, false);
    branchField.addInputChangeListener(this);
    branchField.setPreferredWidth(10);

    // Gives the string ",Price,Quantity,Both", whose first entry is empty.
    String discrepValues = "," + "Price" + "," + "Quantity" + "," + BOTH_TYPES;

    discrepTypeField =
        new InputField("DiscrepancyTypeInput", new DataValidation(discrepValues), 8, false);
    discrepTypeField.setPreferredWidth(8);
    discrepTypeField.setValue(BOTH_TYPES);
    discrepTypeField.addInputChangeListener(this);

    writerField =
        new InputField("Writer", new Validation("S:VERF.USER.ID", "MCU"), 20, true);
    writerField.setPreferredWidth(7);
    writerField.addInputChangeListener(this);

    // The pay-on filter starts at the current date and time at panel creation.
    Calendar cal = Calendar.getInstance();
    payOnDate = new DateInput("PayOnDateInput", cal.getTime(), true);
    payOnDate.setPreferredWidth(14);
    payOnDate.addInputChangeListener(this);

    String directsValues = "," + "Include" + "," + "Exclude" + "," + "Only";

    directsInput =
        new InputField("directsInput", new DataValidation(directsValues), 7, true);
    directsInput.setPreferredWidth(8);
    directsInput.addInputChangeListener(this);

    // The "Update" action command routes clicks to update() through actionPerformed.
    updateButton = new EButton("updateButton", "Update");
    updateButton.setMnemonic('d');
    updateButton.setActionCommand("Update");
    updateButton.addActionListener(this);
    updateButton.setMargin(new Insets(0, 10, 0, 10));

    InputPanel ip = new InputPanel();

    ip.add(createTitledBox("Branch/Territory/All", branchField));
    ip.add(createTitledBox("Discrepancy Type", discrepTypeField));
    ip.add(createTitledBox("Writer", writerField));
    ip.add(createTitledBox("Pay-On Date (On or Before)", payOnDate));
    ip.add(createTitledBox("Directs", directsInput));
    ip.add(updateButton);

    ip.setLayout(new FlowLayout(FlowLayout.LEADING));
    
    return ip;
  }

  private JPanel createTitledBox(String title, Component component) {
    JPanel p = new JPanel(new BorderLayout());
    p.add(component, BorderLayout.CENTER);
    p.setBorder(BorderFactory.createTitledBorder(title));
    return p;
  }

  private void createBottomPanel() {
    bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    bottomPanel.add(createStatusBar());
  }

  private EclipseStatusBar createStatusBar() {
    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add(new JLabel(), 1.0); // no components in middle panel
    bar.add(table.getLineInfoComponent(), 8, 0.0);
    return bar;
  }

  /**
   * Order matters. Menus are disabled until a search runs, and a security level of 1 prefills the
   * writer with the session user. Update stays disabled until inputValueChanged enables it, except
   * with widget parameters, where the search starts immediately and the button is re-enabled.
   */
  public void frameOpened(EclipseFrameEvent e) {
    if (searchDialog != null) {
      searchDialog.setPreferedSearchLength(this, false);
    }
    setMenusEnabled(false);

    if (secLevel == 1) {
      String userId = EclipseSession.getUserID();
      writerField.setValue(userId);
    }
    branchField.requestFocus();

    updateButton.setEnabled(false);

    if (param != null) {
      initParam();
      update();
      updateButton.setEnabled(true);
    }
  }

  /**
   * A branch parameter of "10,20" becomes two selected branches, 10 and 20, once its commas are
   * swapped for the value mark.
   */
  protected void initParam() {
    writerField.setValue(param.getNonNullParamValue("writer"));
    // Comma-separated branches become a value-mark delimited list
    branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch")
        .replace(',', '\u00fd')));
  }

  /**
   * The popup repeats the Order menu items and View Items. Each item uses createMenuItem, so it
   * reaches the same actionPerformed branches as the menu bar.
   */
  private void setPopupMenuItems(EclipseTable table) {
    EMenu m = new EMenu("Order");
    m.add(createMenuItem("View Order"));
    m.add(createMenuItem("Edit Order"));
    m.add(createMenuItem("Close Order"));
    m.add(createMenuItem("View Items"));

    // Register the popup with the table.
    table.addPopupItem(m);
  }

  private EMenuItem createMenuItem(String name) {
    EMenuItem item = new EMenuItem(name);
    item.setParentPane(this);
    item.addActionListener(this);
    return item;
  }

  /**
   * The layout is built before the search dialog exists, so frameOpened and actionPerformed check
   * searchDialog for null.
   */
  public void initContent() {
    buildLayout();
    searchDialog = new SearchItemDialog(this,
        "Purchase Order Discrepancy Search", "Selecting items ....", 30);
    searchDialog.addSearchListener(this);
  }

  /**
   * The table is created once and reused, while the input and bottom panels are rebuilt on each
   * call. removeAll keeps repeated calls from stacking components.
   */
  private void buildLayout() {
    if (table == null) {
      createTable();
    }

    createBottomPanel();

    removeAll();
    setLayout(new BorderLayout());
    add(createInputPanel(), BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(bottomPanel, BorderLayout.SOUTH);
  }

  /**
   * With an empty branch it shows an error, returns focus to the branch field and leaves the menus
   * as they were. Otherwise it enables the menus, empties the table and starts the search, giving
   * the same filter array to both the select and filter routines.
   */
  private void update() {
    if (branchField.getID().equals("")) {
      EclipseOptionPane.showErrorMessage("f3", this,
          "     Please enter a branch      ");
      branchField.requestFocus();
      return;
    }
    setMenusEnabled(true);

    table.setData(new EDynArray(""));
    searchDialog.startSearch("QUEUE.SELECT.PODQ", getPassedData(),
        "QUEUE.FILTER.PODQ", getPassedData(), "", "");
  }

  /**
   * Fills positions 1 to 5 in this order: branch, discrepancy type, writer, pay-on date, directs.
   */
  private EDynArray getPassedData() {
    EDynArray u = new EDynArray("");
    u.set(1, branchField.getID());
    u.set(2, discrepTypeField.getID());
    u.set(3, writerField.getID());
    u.set(4, payOnDate.getID());
    u.set(5, directsInput.getID());

    return u;
  }

  /**
   * Dispatches on the command string, which for menu and popup items is the item text shown in
   * createMenus and setPopupMenuItems.
   */
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals("Exit")) {
      closeWindow();
    } else if (cmd.equals("View Order")) {
      viewEditOrder(true);
    } else if (cmd.equals("Edit Order")) {
      viewEditOrder(false);
    } else if (cmd.equals("View Items")) {
      viewItems();
    } else if (cmd.equals("Update")) {
      update();
    } else if (cmd.equals("Set Preferred Search Length")) {
      if (searchDialog != null) // If it has already been created so it can be reset
      {
        searchDialog.setPreferedSearchLength(this, true);
      }
    } else if (e.getSource().equals("Update") || cmd.equals("Update")) {
      update();
    }
  }

  /**
   * With no selection it shows an error, focuses the table, selects the first cell and returns
   * null; callers return early on null. Otherwise it returns the trimmed display text of the PO
   * column.
   */
  public String getSelectedOrder() {
    int row = table.getSelectedRow();

    if (row < 0) {
      EclipseOptionPane.showErrorMessage("f6", this,
          "A row must be selected!");
      table.requestFocus();
      table.selectCellAt(0, 0);

      return null;
    }

    String orderId = table.getDisplayValueAt(row, PO_COLUMN).trim();

    return orderId;
  }

  /**
   * Opens the items dialog only for a positive generation number and only when a ledger could be
   * read for the selected PO.
   */
  private void viewItems() {

    String oid = getSelectedOrder();
    if (oid == null) return;
    int row = table.getSelectedRow();
    String genNum = table.getAdditionalData(GENS, row).toString();
    if (genNum == null) return;
    int gen = Tools.uniInt(genNum);

    if (gen > 0) {
      Ledger ledger = Ledger.readLedger(this, oid, true, null);
      if (ledger != null) {
        OEViewItems viewItems = new OEViewItems(ledger, gen);
        EclipseWindowController.showDialog(this, viewItems, true);
      }
    }
  }

  /**
   * vonly is true for View Order and false for Edit Order or a double click. A generation of zero
   * or less returns silently. The order number is field 1 of the PO value split on ".", so
   * "12345.002" gives "12345".
   */
  private void viewEditOrder(boolean vonly) {

    String oid = getSelectedOrder();
    if (oid == null) return;

    int gen = getGen(table.getSelectedRow());
    if (gen <= 0) return;

    String orn = Tools.field(oid, ".", 1);

    OrderEntry oe = new OrderEntry("S", orn, vonly, gen);

    EclipseWindowController.createWindow(this, oe);
  }

  /**
   * Converts the generation text stored for the row with Tools.uniInt; the initial 0 is returned
   * only when that text is null.
   */
  private int getGen(int row) {
    int gen = 0;
    String genNum = table.getAdditionalData(GENS, row).toString();
    if (genNum != null) {
      return Tools.uniInt(genNum);
    }

    return gen;
  }

  /**
   * Any change to a filter field re-enables Update, which frameOpened disabled.
   */
  public void inputValueChanged(InputChangeEvent e) {
    updateButton.setEnabled(true);
  }


  public boolean poDiscrepancyClosed() {
    return poDiscrepancyCloseOrder;
  }

  /**
   * The pane takes no action when a search ends or reports an item.
   */
  public void searchEnded(Object source) {
  }

  public void itemFound(Object source, String id, String data) {
  }

  /**
   * A single "Normal" view that lists all nine column indices in table order.
   */
  private TableView[] createViews() {
    TableView[] views = new TableView[1];

    views[0] = new TableView("Normal", new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8});

    return views;
  }

  private void recordScreenSettings() {
    saveScreenSettings();
  }

  /**
   * Saves the screen settings before every close, and never blocks the close.
   */
  public boolean windowCloseAllowed() {
    recordScreenSettings();
    return true;
  }
}
