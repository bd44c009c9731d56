/*
 * Lists open work orders in a Swing pane. The user picks a branch, queue type, process and vendor,
 * or widget parameters fill them in. Update runs a background search through a SearchItemDialog:
 * each record it finds comes back through itemFound as a table row, and searchEnded then sorts the
 * rows and enables the menus, or reports that nothing was found. initContent must run before any
 * search, because it builds the table, the fields and the dialog. The menus are built later, on
 * the first getExternalMenus call, and their commands reach actionPerformed to print, set all
 * flags, or open a WorkOrderEntry window.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.orderentry.wip.WorkOrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;

public class OpenWorkOrderQueue extends ContentPane implements SearchListener {
  private BranchInputField branchField;
  private InputField typeField;
  private InputField processField;
  private InputField vendorField;
  private EButton updateButton;
  /**
   * Stays null until createInputFields runs inside buildLayout.
   */
  private InputPanel inputFieldPanel = null;
  private EclipseTable table;
  private SearchItemDialog searchDialog;
  private JLabel lineLabel;
  private EclipseStatusBar statusBar;
  /**
   * Stays null until getExternalMenus first runs; setMenusEnabled does nothing while it is null.
   */
  private EMenu[] menus;
  /**
   * Null when the no-arg constructor is used; frameOpened then sets defaults instead of starting a
   * search.
   */
  private WidgetParameters param;
  private DefaultViewManager viewManager;

  public OpenWorkOrderQueue() {
  }
  
  public OpenWorkOrderQueue(WidgetParameters param) {
    this();
    this.param = param;
  }

  /**
   * buildLayout runs first because the dialog needs the finished table for enableUDBackloading.
   */
  public void initContent() {
    buildLayout();
    searchDialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 30);
    searchDialog.addSearchListener(this);
    searchDialog.enableUDBackloading(table);
  }

  private void buildLayout() {
    // createTable must precede createStatusBar, which reads the table's line info component.
    createTable();
    createInputFields();
    createStatusBar();

    // removeAll clears earlier children, so a second call replaces the layout instead of stacking
    // a copy.
    removeAll();
    setLayout(new BorderLayout());
    add(inputFieldPanel, BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(statusBar, BorderLayout.SOUTH);
  }

  private void createInputFields() {
    branchField = new BranchInputField("Branch", 20, true, false, true);
        // Six queue types are offered; getPassedData treats "InProcess" specially.
        DataValidation d = new DataValidation(new EDynArray("Available\u00fdAll Open\u00fdTrouble\u00fdShort\u00fdTagged\u00fdInProcess"));
        typeField = new InputField("Type", d, 40, false);
    processField = new InputField("process", new Validation("C:VALID.WIP.IDS", ""), 20, true, "Process Selection", "");
    vendorField = new InputField("vendor", new VendorValidation(""), 20, true, "Vendor Selection", "");
    updateButton = new EButton("update", "Update");
    updateButton.setMnemonic('d');
    // Clicks reach actionPerformed, whose Update branch clears the table and calls update.
    updateButton.addActionListener(this);

    branchField.setPreferredWidth(20);
    typeField.setPreferredWidth(20);

    processField.setPreferredWidth(20);
    vendorField.setPreferredWidth(20);

    JPanel fieldPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    // Row 0 holds branch and type; row 1 holds process, vendor and, in column 2, the button.
    gc.gridx = 0;
    gc.gridy = 0;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.BOTH;
    gc.weightx = 1.0;

    JPanel pn = new JPanel(new BorderLayout());
    pn.add(branchField, BorderLayout.CENTER);
    JLabel lbel = new JLabel("Br/Tr/ALL");
    // setLabelFor links the label to branchField, so the B mnemonic moves focus to the branch
    // field.
    lbel.setDisplayedMnemonic('B');
    lbel.setLabelFor(branchField);

        LabelBorder lbord = new LabelBorder(pn, lbel, LabelBorder.TOP_LEFT);
    pn.setBorder(lbord);
    fieldPanel.add(pn, gc);
    gc.gridx++;
    fieldPanel.add(createTitledBox("Type", typeField), gc);

    gc.gridx = 0;
    gc.gridy++;

    fieldPanel.add(createTitledBox("Process", processField), gc);
    gc.gridx++;
    fieldPanel.add(createTitledBox("Vendor", vendorField), gc);
    gc.gridx++;

    // The button takes little extra width, keeps its own size and is centered in its cell.
    gc.weightx = 0.2;
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.CENTER;
    fieldPanel.add(updateButton, gc);

    inputFieldPanel = new InputPanel();
    GridBagConstraints g = Tools.createConstraints();
    g.weightx = 1.0;
    inputFieldPanel.add(fieldPanel, g);
  }

  private JPanel createTitledBox(String title, Component content) {

    JPanel p = new JPanel(new BorderLayout());
    p.add(content, BorderLayout.CENTER);
    p.setBorder(BorderFactory.createTitledBorder(title));

    return p;
  }

  private void createMenus() {
    // Both menus send their items' actions to this pane.
    menus = new EMenu[2];

    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("Print", 'P', (char)0, this);
    menus[0].addSeparator();
    menus[0].addItem("Exit", 'x', (char)0, this);

    menus[1] = new EMenu("Order", 'O', this, this);
    menus[1].addItem("View Order", 'W', 'W', false, false);
    menus[1].addItem("Edit Order", 'E', 'E', false, false);
    menus[1].addSeparator();
    menus[1].addItem("Set All", 'A', 'A', false, false);

  }

  private EMenuItem[] popupItems() {
    // The popup offers the same View and Edit actions as the Order menu, both handled by
    // actionPerformed.
    EMenuItem[] items = new EMenuItem[2];
    items[0] = new EMenuItem("View Order");
    items[0].addActionListener(this);
    items[0].setParentPane(this);
    items[1] = new EMenuItem("Edit Order");
    items[1].addActionListener(this);
    items[1].setParentPane(this);
    return items;
  }

  /**
   * Exit, Process and Vendor items are always enabled. Print and Set All follow the setting only
   * when the user holds WOE.CLOSE.ORDER, otherwise they are disabled. Every other item follows the
   * setting; for example, true without the key enables View Order and disables Print.
   */
  private void setMenusEnabled(boolean setting) {
    if (menus != null) {
      for (int i = 0; i < menus.length; i++) {
        for (int j = 0; j < menus[i].getItemCount(); j++) {
          JMenuItem item = menus[i].getItem(j);
          if (item != null) {
            if (!item.getText().equals("Exit") && !item.getText().equals("Process") &&
            !item.getText().equals("Vendor")) {
              if (!item.getText().equals("Print") && !item.getText().equals("Set All")) {
                item.setEnabled(setting);
              } else {
                  if (Authorization.checkKey("WOE.CLOSE.ORDER"))
                      {
                      item.setEnabled(setting);
                      }
                      else
                      {
                      item.setEnabled(false);
                      }
              
              }
            } else {
              item.setEnabled(true);
            }
          }
        }
      }
    }
  }

  private synchronized void createTable() {
    // Column positions matter: setAll and printOrders read column 0, printOrders and viewEditOrder
    // read column 2, and searchEnded sorts on column 1.
    EclipseTableColumn[] cols = new EclipseTableColumn[15];
    // The Print column gets the same WOE.CLOSE.ORDER check that gates the Print and Set All menu
    // items.
    cols[0] = TableColumnFactory.createYNColumn("Print", Authorization.checkKey("WOE.CLOSE.ORDER"), false, 5 );
    cols[1] = TableColumnFactory.createReadOnlyColumn("Ship Branch", false, 20);
    cols[2] = TableColumnFactory.createReadOnlyColumn("Order ID", false, 15);
    cols[3] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);
    cols[4] = TableColumnFactory.createReadOnlyColumn("Step #", false, 10);
    cols[5] = TableColumnFactory.createReadOnlyColumn("Process", false, 20);
    cols[6] = TableColumnFactory.createDateColumn("Avail Date", false, 15);
    cols[7] = TableColumnFactory.createDateColumn("Start Date", false, 15);
    cols[8] = TableColumnFactory.createDateColumn("Complete Date", false, 15);
    cols[9] = TableColumnFactory.createReadOnlyColumn("Description", false, 25);
    cols[10] = TableColumnFactory.createReadOnlyColumn("Number of Items", false, 10);
    cols[11] = TableColumnFactory.createReadOnlyColumn("Items not Available", false, 10);
    cols[12] = TableColumnFactory.createDateColumn("Required Date", false, 15);
    cols[13] = TableColumnFactory.createReadOnlyColumn("To Be Processed", false, 20);
    cols[14] = TableColumnFactory.createReadOnlyColumn("Vendor", false, 30);

    TableView[] views = new TableView[1];
    // The single view shows all fifteen columns in their declared order.
    views[0] = new TableView("Default", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14});

    viewManager = new DefaultViewManager(cols, views, this);

    table = new EclipseTable(viewManager, false, true, false);
    table.setName("dataTable");
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.setPopupMenuItems(popupItems());
    table.setHelpID("openTable");
  }

  private void createStatusBar() {
    // This label must come from the table so the status bar shows the table's own line
    // information.
    lineLabel = table.getLineInfoComponent();

    statusBar = new EclipseStatusBar();
    statusBar.add("", new JLabel(""), 1.0);
    statusBar.add(lineLabel, 8, 0.0);
  }

  public String getTitle() {
    return "Open Work Order Queue";
  }

  public boolean hasExternalMenus() {
    return true;
  }

  public Component[] getExternalMenus() {
    if (menus == null) {
      createMenus();
    }
    return menus;
  }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals("Exit")) {
      closeWindow();
    } else if (cmd.equals("Update")) {
      table.clearTable();
      update();
    } else if (cmd.equals("Set All")) {
      setAll();
    } else if (cmd.equals("Print")) {
      printOrders();
    } else if (cmd.equals("View Order")) {
      viewEditOrder(true);
    } else if (cmd.equals("Edit Order")) {
      viewEditOrder(false);
    }
  }

  private void setAll() {
    // Copies the Print flag of the selected row into every row; if the selected row holds "Y", all
    // rows become "Y".
    String setVal = table.getValueAt(table.getSelectedRow(), 0).toString();
    for (int i = 0; i < table.getRowCount(); i++) {
      table.setValueAt(setVal, i, 0);
    }
  }

  private void printOrders() {
    EDynArray printData = new EDynArray();
    String errMsg = "";
    for (int i = 0; i < table.getRowCount(); i++) {
      // Rows are stored 1-based: table row 0 becomes element 1, holding its Print flag in position
      // 1 and its Order ID in position 2.
      printData.set(i + 1, 1, table.getValueAt(i, 0));
      printData.set(i + 1, 2, table.getValueAt(i, 2));
    }

    try {
      // Argument 0 carries the rows and argument 1 the queue type; argument 2 returns an error
      // text, and a non-empty text is shown to the user.
      EclipseSubroutine subr = new EclipseSubroutine("WIP.QUEUE.PRINT", 3);
      subr.setArg(0, printData);
      subr.setArg(1, typeField.getValue().toString());
      subr.call();
      errMsg = subr.getArg(2);
      if (!errMsg.equals("")) {
        EclipseOptionPane.showErrorMessage("printError", this, errMsg);
      }
    } catch (Exception ex) {
      // Failures are only printed, so the user sees no message when the call throws.
      ex.printStackTrace();
    }

  }

  private void viewEditOrder(boolean viewOnly) {
      // Opens the selected row's order using field 1 of its Order ID cell split on ".", in
      // view-only or edit mode as requested.
      String id = Tools.field(table.getValueAt(table.getSelectedRow(), 2).toString(), ".", 1);
    EclipseWindowController.createWindow(this, new WorkOrderEntry(id, viewOnly));
        
  }

  public void frameOpened(EclipseFrameEvent e) {
    // Without parameters, the pane defaults to the Available queue and keeps the menus disabled
    // until a search returns rows.
    if (param == null) {
      typeField.setValue("Available");
      setMenusEnabled(false);
    } else {
      // comma-separated widget parameters become value-mark separated lists
      if (param.getNonNullParamValue("display branch").equals("ALL")) {
        branchField.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
      } else {
        branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("ship branch").replace(',', EDynArray.VM)));
      }

      typeField.setValue(param.getNonNullParamValue("type"));
      processField.setValue(new EDynArray(param.getNonNullParamValue("process").replace(',', EDynArray.VM)));
      vendorField.setValue(new EDynArray(param.getNonNullParamValue("vendor").replace(',', EDynArray.VM)));
      // Vendor IDs from the parameters are replaced by the values Tools.convertIDS returns for
      // them.
      if (!vendorField.getID().isEmpty()) {
              EDynArray disps = Tools.convertIDS(vendorField.getID(), "TENTITY;X;1;1");
              vendorField.setValue(disps);
      }
      
      // Parameter-driven panes search at once, without waiting for Update.
      update();
    }
  }

  private void update() {
    // An empty branch stops the search and returns focus to the branch field.
    if (branchField.getID().equals("")) {
      EclipseOptionPane.showErrorMessage("branchRequired", this, "Branch Required");
      branchField.requestFocus();
      return;
    }

    setMenusEnabled(true);
    // The table is emptied so that rows added by itemFound come only from this search.
    table.setData(new EDynArray(""));
    // The same criteria array serves both the select step and the filter step.
    searchDialog.startSearch("QUEUE.SELECT.OWIP", getPassedData(), "QUEUE.FILTER.OWIP", getPassedData(), "", "");
  }

  private EDynArray getPassedData() {
    // Position 1 holds the type, position 2 holds "1" only for InProcess, 3 the branch, and 4 and
    // 5 only the first selected process and vendor.
    EDynArray u = new EDynArray("");

    u.set(1, typeField.getID());
    if (typeField.getID().equals("InProcess")) {
      u.set(2, "1");
    }
    u.set(3, branchField.getID());
    u.set(4, processField.getValue().get(1));
    u.set(5, vendorField.getValue().get(1));

    return u;
  }

  public void itemFound(Object source, String id, String data) {
    // Each found id string becomes one table row.
    EDynArray temp = new EDynArray(id);
    table.addRow(temp);
  }

  public void searchEnded(Object source) {
    if (table.getRowCount() > 0) {
      setMenusEnabled(true);
      // A saved user sort wins; otherwise rows sort on column 1, Ship Branch, with order code 0.
      if (table.hasSavedSort()) {
        table.setSavedTableSort();
      } else {
        TableSortDescriptor tsd = new TableSortDescriptor();
        int[] sort = new int[]{1};
        int[] sortOrder = new int[]{0};
        tsd.setSortValue(sort, sortOrder);
        table.setSort(tsd);
      }
      table.requestFocus();
      // Selects the first row so the View and Edit actions have a row to act on.
      table.selectCellAt(0, 1);
    } else {
      // With no rows, the menus are disabled again after the message.
      EclipseOptionPane.showMessageDialog("No Orders Found", this, "No Orders found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
      setMenusEnabled(false);
    }
  }
}
