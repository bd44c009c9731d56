/*
 * Shows a product's future ledger: pending transactions for one or more branches, filtered by a
 * "Show Only" mode and an optional sub-mode. The constructors only store the product, branch and
 * flags. initContent builds the ledger table, the input panel with its two summary grids, and the
 * status bar. frameOpened then restores saved settings and usually triggers the first display.
 * display calls the server subroutine JAVA.PROD.LEDGER.DATA and caches the unfiltered rows and
 * their per-row ids, which filterEntity narrows without calling the server again. Branch, entity
 * and show-mode edits, menu commands, the toolbar button and table double-clicks all route back
 * into these methods through the listener callbacks below.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.orderentry.OECellNumberRenderer;
import com.obnedor.table.DataGrid;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Acts as its own listener for menu and toolbar commands, input edits and table mouse events, so
 * each handler dispatches on the event source or the command text.
 */
public class ProductFutureLedger extends ContentPane implements ActionListener, InputChangeListener, MouseListener
{
  /**
   * Delegates with no product and an empty branch; a product must be supplied before the content
   * is built, because the status bar and the menus read product.getID().
   */
  public ProductFutureLedger()
  {
    this((Product) null, "", false);
  }

  public ProductFutureLedger(String product_id)
  {
    this(product_id, "", false);
  }

  public ProductFutureLedger(String product_id, String branch)
  {
    // A null id yields a null Product instead of constructing one from null.
    this(product_id != null ? new Product(product_id) : (Product) null, branch, false);
  }

  public ProductFutureLedger(String product_id, String branch, boolean returns_only)
  {
    this(product_id != null ? new Product(product_id) : (Product) null, branch, returns_only);
  }

  public ProductFutureLedger(Product product_record, String branch)
  {
    this(product_record, branch, false);
  }

  public ProductFutureLedger(Product product_record, String branch, boolean returns_only)
  {
    this(product_record, branch, returns_only, false);
  }

  /**
   * The two labels are created here rather than in initContent so that setSelectedCustomer can
   * write to select_cn_label before the pane's content exists.
   */
  public ProductFutureLedger(Product product_record, String branch, boolean returns_only, boolean bids_only)
  {
    product = product_record;
    this.branch = branch;
    this.returns_only = returns_only;
    show_label = new ELabel("show_lbl");
    select_cn_label = new ELabel("select_cn_lbl");
    select_cn_label.setForeground(Color.red);
    this.bids_only = bids_only;
  }

  /**
   * Set the customer to find records for.
   * 
   * @param id
   */
  public void setSelectedCustomer(String id)
  {
    // The id is sent as argument 4 of the subroutine call in display, with null sent as "";
    // changing it does not refresh the table, so it takes effect on the next display.
    selected_customer = id;
    if (id != null && !id.equals(""))
    {
      // The text shows in red in the status bar, set up in the constructor.
      select_cn_label.setText("Customer: " + id);
    }
    else
    {
      select_cn_label.setText("");
    }
  }

  /**
   * Return the customer to find records for.
   * 
   * @return id
   */
  public String getSelectedCustomer()
  {
    return selected_customer;
  }

  public boolean getReturnsOnly()
  {
    return returns_only;
  }

  public void setExcludeOID(String oid)
  {
    // Sent as argument 6 in display; null is sent as "".
    exclude_oid = oid;
  }

  public String getExcludeOID()
  {
    return exclude_oid;
  }

  protected void viewOrder(int row)
  {
    // The order id comes from column 0 and the generation from the "GIDS" additional data that
    // display and filterEntity attach row by row.
    String order_id = table.getIDValueAt(row, 0);
    String gid = table.getAdditionalData("GIDS", row).toString();
    // A generation that does not parse to at least 1 stops here with an error instead of opening a
    // viewer.
    int tgen = Tools.uniInt(gid);
    if (tgen < 1)
    {
      EclipseOptionPane.showErrorMessage("viewOrder", this, "No generation found.");
      return;
    }

    // The key is order, generation and product joined by dots; for example, order S100, generation
    // 2 and product P5 give "S100.2.P5".
    String itemToView = order_id + "." + gid + "." + product.getID();
    Tools.viewEditString(this, itemToView, true, false, true, false, false, false, true);
  }

  public void actionPerformed(ActionEvent e)
  {
    // Read before dispatch; it is -1 when no row is selected, and only "View Order" checks it.
    int row = table.getSelectedRow();
    String cmd = e.getActionCommand();
    if (cmd.equals("Exit"))
    {
      closeWindow();
    }
    else if (cmd.equals("View Order"))
    {
      if (row < 0)
      {
        EclipseOptionPane.showErrorMessage("actionPerformed", this, "An Order Number must be selected!");
      }
      else
      {
        viewOrder(row);
      }
    }
    else if (cmd.equals("Inventory Inquiry"))
    {
      InventoryInquiry inq = new InventoryInquiry(product.getID(), branch);
      EclipseWindowController.createWindow(this, inq);
    }
    else if (cmd.equals("Maintenance Log"))
    {
      EclipseWindowController.createWindow(this, new MaintenanceLog("PRODUCT", product.getID(),
          product.getDescription()));
    }
    else if (cmd.equals("History Ledger"))
    {
      EclipseWindowController.createWindow(this, new InventoryHistoryLedger(product.getID(), "", branch));
    }
    else if (cmd.equals("Location Maintenance"))
    {
      EclipseWindowController.createWindow(this, new ProductLocationMaintenance(product, branch));
    }
    else if (cmd.equals("Save Settings"))
    {
      // Persists the raw show_box ID and the current sub-mode under the two keys that frameOpened
      // reads back.
      setScreenSetting(SHOW_ONLY_SETTING, show_box.getID());
      setScreenSetting(SUB_SHOW_MODE, sub_show_mode);
    }
  }

  public boolean hasExternalMenus()
  {
    return true;
  }

  /**
   * Each label passed to addItem must stay identical to the string that actionPerformed compares
   * against, or the item does nothing.
   */
  public Component[] getExternalMenus()
  {
    EMenu menu;
    EMenu[] menus = new EMenu[2];

    menu = new EMenu("File", 'F');
    menu.addItem("Maintenance Log", 'g', KeyEvent.VK_G, this);
    menu.addItem("View Order", 'V', KeyEvent.VK_W, this);
    menu.addSeparator();
    menu.addItem("Save Settings", 'S', KeyEvent.VK_S, this);
    menu.addSeparator();
    menu.addItem("Exit", 0, 0, this);
    menus[0] = menu;

    menu = new EMenu("Inquiry", 'Q');
    menu.addItem("Location Maintenance", 'L', 0, this);
    menu.addItem("Inventory Inquiry", 'I', 0, this);
    menu.addItem("History Ledger", 'H', 0, this);
    menus[1] = menu;

    return menus;
  }

  protected EMenuItem[] getPopupItems()
  {
    // The table's right-click menu holds only "View Order", handled by the same actionPerformed
    // branch as the menu item.
    EMenuItem[] items = new EMenuItem[1];
    items[0] = new EMenuItem("View Order");
    items[0].addActionListener(this);
    items[0].setParentPane(this);
    return items;
  }

  public String getTitle()
  {
    return "Product Future Ledger";
  }

  public void initContent()
  {
    // createTable must run first, because the table's scroll container is added below and
    // createStatusBar reads count_label, which createTable assigns.
    createTable();
    setLayout(new BorderLayout());
    add(northPane(), BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
  }

  public EButton[] getPredefinedToolbarButtons()
  {
    EButton[] b = new EButton[1];
    // Declared final so the anonymous mouse listener can reach it; the border is painted only
    // while the pointer is over the button.
    final EButton saveButton = new EButton();
    saveButton.setActionCommand("Save Settings");
    saveButton.addActionListener(this);
    ImageIcon print_icon = ImageLoader.getImageIcon("disk.png");
    if (print_icon != null)
    {
      saveButton.setIcon(print_icon);
    }

    saveButton.setMargin(new Insets(2, 0, 2, 0));
    saveButton.setBorderPainted(false);
    saveButton.setFocusPainted(false);
    saveButton.addMouseListener(new MouseAdapter()
    {
      public void mouseEntered(MouseEvent e)
      {
        saveButton.setBorderPainted(true);
      }

      public void mouseExited(MouseEvent e)
      {
        saveButton.setBorderPainted(false);
      }
    });

    saveButton.setToolTipText("Save Show Only Setting");

    b[0] = saveButton;
    return b;
  }

  protected EclipseStatusBar createStatusBar()
  {
    // count_label and show_label must already exist here, so this runs after createTable and the
    // constructor.
    ELabel product_label = new ELabel("product_lbl", "Product : " + product.getID());
    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add("", product_label, 15, 0.0);
    bar.add("", show_label, 15, 0.5);
    bar.add("", select_cn_label, 10, 0.0);
    bar.add("", new JLabel(), 0.5);
    bar.add("", count_label, 10, 0.0);
    return bar;
  }

  private void createDataGrid()
  {
    // EDynArray positions start at 1, so these five labels are rows 1 to 5 of the first grid.
    EDynArray rows = new EDynArray();
    rows.set(1, " On Hand");
    rows.set(2, " Commited");
    rows.set(3, " On P/O");
    rows.set(4, " On Transfer");
    rows.set(5, " On Work Order");

    EclipseTableColumn[] grid_columns = new EclipseTableColumn[2];
    grid_columns[0] = TableColumnFactory.createReadOnlyColumn("Stock", "right", 6);
    grid_columns[1] = TableColumnFactory.createReadOnlyColumn("Tagged", "right", 6);
    // display fills this grid from attribute 1 of the subroutine's field data, one row per label
    // above.
    datagrid = new DataGrid(grid_columns, rows);
    datagrid.setHelpID("dataGridTable");

    EDynArray rows2 = new EDynArray();
    rows2.set(1, " On Bid");
    rows2.set(2, " In Review");
    rows2.set(3, " In Process");
    rows2.set(4, " Net Commitments");

    EclipseTableColumn[] grid_columns2 = new EclipseTableColumn[1];
    grid_columns2[0] = TableColumnFactory.createReadOnlyColumn("Quantities", "right", 12);
    // display fills this grid from attribute 2 of the same field data.
    quan_datagrid = new DataGrid(grid_columns2, rows2);
    quan_datagrid.setHelpID("quanDataGridTable");
  }

  protected JPanel stPane()
  {
    JPanel p = new JPanel(new BorderLayout());
    // Creates both grids as a side effect, so stPane must run before display or frameOpened, which
    // call setData on them.
    createDataGrid();
    p.add(datagrid.getScrollContainer(), BorderLayout.CENTER);
    p.setBorder(BorderFactory.createTitledBorder(""));

    JPanel p2 = new JPanel(new BorderLayout());
    p2.add(quan_datagrid.getScrollContainer(), BorderLayout.CENTER);
    p2.setBorder(BorderFactory.createTitledBorder(""));

    JPanel pn = new JPanel(new BorderLayout());
    pn.add(p, BorderLayout.CENTER);
    pn.add(p2, BorderLayout.EAST);
    return pn;
  }

  /**
   * Display the product description and the branch on the screen.
   *
   */
  protected void displayProductDesc()
  {
    // The caret is moved to 0 so the three-row area shows the start of a long description.
    product_desc.setID(product.getField(Product.DESCRIPTION).toString());
    product_desc.setCaretPosition(0);
    branch_field.setValue(branch);
  }

  public void inputValueChanged(InputChangeEvent e)
  {
    if (e.getSource().equals(branch_field))
    {
      // Counts selected branches by raising the list and taking dcount; with two branches selected
      // the count is 2, and Priority mode is then reset to All before the redisplay.
      if (new EDynArray(Tools.raise(branch_field.getSelectedBranches())).dcount() > 1 && show_mode.equals("Priority"))
      {
        EclipseOptionPane.showMessageDialog("Preview", this, "Can't display Priority Mode for multiple branches.");
        show_mode = "";
        sub_show_mode = "";
        show_box.setID("All");
        setIDOnly(false);
        branch = branch_field.getID();
        display();
        show_box.setDisplayString("All");
        return;
      }
      setIDOnly(false);
      // branch mirrors the field for the sub-windows opened from the menus, while display itself
      // sends getSelectedBranches.
      branch = branch_field.getID();
      display();
    }
    else if (e.getSource().equals(entity_field))
    {
      // An entity change only filters the cached rows; it does not call the server.
      filterEntity();
    }
    else if (e.getSource().equals(show_box))
    {
      // A show box edit goes through updateTable, which may prompt for a sub-mode before
      // displaying.
      updateTable();
    }
  }

  private void filterEntity()
  {
    // A blank entity restores the full cached rows and the original addl, undoing any earlier
    // filter.
    if (entity_field.getDisplayString().trim().isEmpty())
    {
      table.setData(table_data, true, keys, addl);
    }
    else
    {
      EDynArray sel_ids = new EDynArray(addl[0]);
      EDynArray gids = new EDynArray(addl[1]);
      EDynArray tableInfo = new EDynArray();
      EDynArray sel_idsInfo = new EDynArray();
      EDynArray gidsInfo = new EDynArray();
      // associated ship-tos of the selected entity
      EDynArray assoShts = Tools.readRecord("ENTITY", entity_field.getID(), 14);
      // With no associated ship-tos, only a direct match on the entity id can keep a row.
      boolean isEmptyAssoShts = assoShts.toString().isEmpty();
      // Field 19 of each cached row is compared with the entity id and then with each ship-to; the
      // ids and generations of a kept row are appended in step, so the three lists stay aligned by
      // row index.
      for (int i = 1; i <= table_data.dcount(); i++)
      {
        if (table_data.get(i, 19).equals(entity_field.getID()))
        {
          tableInfo.insert(-1, table_data.get(i));
          sel_idsInfo.insert(-1, sel_ids.get(i));
          gidsInfo.insert(-1, gids.get(i));
        }
        else if (!isEmptyAssoShts)
        {
          for (int j = 1; j <= assoShts.dcount(1); j++)
          {
            if (table_data.get(i, 19).equals(assoShts.get(1, j)))
            {
              tableInfo.insert(-1, table_data.get(i));
              sel_idsInfo.insert(-1, sel_ids.get(i));
              gidsInfo.insert(-1, gids.get(i));
              // Stops at the first matching ship-to so that a row is added only once.
              break;
            }
          }
        }
      }
      if (tableInfo.dcount() == 0)
      {
        String message = "No items were found.";
        int ans = EclipseOptionPane.showOptionDialog("noItemsFound", this, message, getTitle(),
            EclipseOptionPane.QUESTION_MESSAGE, new String[]
            {
                "Reselect", "Close"
            }, 0);
        // Option 0 is "Reselect"; any other answer, including dismissing the dialog, closes the
        // window.
        if (ans == 0)
        {
          entity_field.requestFocus();
        }
        else
        {
          closeWindow();
        }
      }
      else
      {
        // A new array is built so that the addl field keeps the unfiltered ids for a later reset.
        Object[] addlInfo =
        {
            sel_idsInfo, gidsInfo
        };
        table.setData(tableInfo, true, keys, addlInfo);
      }
    }
  }

  private void updateTable()
  {
    // Both updateTable and frameOpened trim the ID, because a chosen mode is stored back with a
    // trailing space at the end of this method.
    show_mode = show_box.getID().trim();
    String col_name = table.getColumnName(0);
    // Column 0 is looked up by its current name because an earlier Bids choice may have renamed it
    // to "Bid Number"; resetting it lets the lookup of "Order Number" below succeed.
    table.getColumn(col_name).setHeaderValue("Order Number");

    String s;
    if (show_mode.equals("Bids")) // get secondary mode from popupselect
    {
      sel_dialog = new MenuTableDialog(this, "Stock Types", null, new EDynArray(BID_SELS), new EDynArray(BID_SELS));
      sel_dialog.setTableSize(100, 150); // only one column to display
      sel_dialog.showDialog();
      s = sel_dialog.getSelectedID();
      // An empty or cancelled choice returns before display and before the show box text is
      // updated, so the table keeps its previous rows.
      if (s == null || s.equals(""))
      {
        return;
      }
      sub_show_mode = s;
      table.getColumn("Order Number").setHeaderValue("Bid Number");
      display();
    }
    else if (show_mode.equals("All") || show_mode.equals(""))
    {
      //clear show_mode and sub_show_mode
      show_mode = "";
      sub_show_mode = "";
      display();
    }
    else if (show_mode.equals("Sales")) // get secondary mode from popupselect
    {
      sel_dialog = new MenuTableDialog(this, "Stock Types", null, new EDynArray(SALES_SELS), new EDynArray(SALES_SELS));
      sel_dialog.setTableSize(100, 150); // only one column to display
      sel_dialog.showDialog();
      s = sel_dialog.getSelectedID();
      if (s == null || s.equals(""))
      {
        return;
      }
      sub_show_mode = s;
      display();
    }
    else if (show_mode.equals("Purchases")) // get secondary mode from popupselect
    {
      sel_dialog = new MenuTableDialog(this, "Stock Types", null, new EDynArray(PURCH_SELS), new EDynArray(PURCH_SELS));
      sel_dialog.setTableSize(100, 150); // only one column to display
      sel_dialog.showDialog();
      s = sel_dialog.getSelectedID();
      if (s == null || s.equals(""))
      {
        return;
      }
      sub_show_mode = s;
      display();
    }
    else if (show_mode.equals("Transfers")) // get secondary mode from popupselect
    {
      sel_dialog = new MenuTableDialog(this, "Stock Types", null, new EDynArray(TRANS_SELS), new EDynArray(TRANS_SELS));
      sel_dialog.setTableSize(100, 150); // only one column to display
      sel_dialog.showDialog();
      s = sel_dialog.getSelectedID();
      if (s == null || s.equals(""))
      {
        return;
      }
      sub_show_mode = s;
      display();
    }
    else if (show_mode.equals("Adjustments")) // no secondary mode
    {
      sub_show_mode = "";
      display();
    }
    else if (show_mode.equals("Priority")) // no secondary mode
    {
      // Same multi-branch check as in inputValueChanged; the reset to All is displayed before the
      // show box is changed.
      if (new EDynArray(Tools.raise(branch_field.getSelectedBranches())).dcount() > 1)
      {
        EclipseOptionPane.showMessageDialog("Preview", this, "Can't display Priority Mode for multiple branches.");
        show_mode = "";
        sub_show_mode = "";
        display();
        show_box.setID("All");
        show_box.setDisplayString("All");
        return;
      }

      sub_show_mode = "";
      display();
    }
    else if (show_mode.equals("Work Orders")) // no secondary mode
    {
      sub_show_mode = "";
      display();
    }
    else
    {
      //do default
      show_mode = "";
      sub_show_mode = "";
      display();
    }
    // Reflects the final mode in the box; a mode reset to "" is shown as "All".
    if (!show_mode.equals(""))
    {
      show_box.setDisplayString(show_mode);
      show_box.setID(show_mode + " ");
    }
    else
    {
      show_box.setDisplayString("All");
    }
  }

  protected JPanel productPane()
  {
    // Must run before VALID_SELS is handed to DataValidation below.
    initSelect(); // turn the comma separated selects into value mark lists
    product_desc = new TextAreaInput("product_inp", 3, 20);
    entity_field = new InputField("entity_field", new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1"), -1, true);
    branch_field = new BranchInputField("branch_inp", 15, 19, false, false);
    branch_field.setAsInitialIDField(true);
    if (returns_only)
    {
      // In returns-only mode the box is fixed, not editable and has no listener, so updateTable is
      // never triggered from it.
      show_box = new InputField("show_inp", null, 20, true);
      show_box.setEditable(false);
      show_box.setValue("Return Orders");
    }
    else
    {
      show_box = new InputField("show_inp", new DataValidation(new EDynArray(VALID_SELS)), 20, true);
      show_box.addInputChangeListener(this);
    }
    show_box.setPreferredWidth(10);
    branch_field.setPreferredWidth(7);
    entity_field.setPreferredWidth(17);
    // Both listeners lead back to inputValueChanged, which tells the fields apart by source.
    branch_field.addInputChangeListener(this);
    entity_field.addInputChangeListener(this);

    product_desc.setEditable(false);
    product_desc.getEditor().setForeground(UIManager.getColor("EclipseLabelValueColor"));

    JPanel prd_pane = new JPanel(new BorderLayout());
    prd_pane.add(product_desc, BorderLayout.CENTER);
    prd_pane.setBorder(BorderFactory.createTitledBorder("Product Description"));

    JPanel entity_pane = new JPanel(new BorderLayout());
    entity_pane.add(entity_field, BorderLayout.CENTER);
    entity_pane.setBorder(new LabelBorder(this, new JLabel("Entity"), LabelBorder.TOP_LEFT));

    JPanel branch_pane = new JPanel(new BorderLayout());
    branch_pane.add(branch_field, BorderLayout.CENTER);
    branch_pane.setBorder(new LabelBorder(this, new JLabel("Branch"), LabelBorder.TOP_LEFT));

    JPanel pc = new JPanel(new BorderLayout());
    pc.add(show_box, BorderLayout.CENTER);
    JLabel l = new JLabel("Show Only");
    l.setDisplayedMnemonic('S');
    l.setLabelFor(show_box);
    pc.setBorder(new LabelBorder(this, l, LabelBorder.TOP_LEFT));

    JPanel p = new JPanel(new BorderLayout());
    p.add(branch_pane, BorderLayout.WEST);
    p.add(pc, BorderLayout.CENTER);
    p.add(entity_pane, BorderLayout.SOUTH);

    JPanel main = new JPanel(new BorderLayout());
    main.add(p, BorderLayout.NORTH);
    main.add(prd_pane, BorderLayout.CENTER);
    return main;
  }

  protected JPanel northPane()
  {
    JPanel p = new JPanel(new BorderLayout());
    p.add(productPane(), BorderLayout.WEST);
    p.add(stPane(), BorderLayout.CENTER);
    return p;
  }

  protected void createTable()
  {
    // The two authorization checks decide which price columns the second and third views contain.
    cogsViewOk = Authorization.checkKey("COGS.VIEW");
    costViewOk = Authorization.checkKey("COST.VIEW");

    // Columns 15 to 17 are built but listed in no view below; column 6 ("Available") and column 8
    // ("Customer/Vendor") appear only in the first view.
    EclipseTableColumn[] cols = new EclipseTableColumn[18];

    cols[0] = TableColumnFactory.createReadOnlyColumn("Order Number", false, 10);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Status", false, 4);
    cols[2] = TableColumnFactory.createDateColumn("Date", false, 7);
    cols[3] = TableColumnFactory.createReadOnlyColumn("Type", false, 8);
    cols[4] = TableColumnFactory.createNumberColumn("In", 2, 0, false, false, true,
        true, 5);
    cols[5] = TableColumnFactory.createNumberColumn("Out", 2, 0, false, false, true,
        true, 5);
    cols[6] = TableColumnFactory.createNumberColumn("Available", 2, 0, false, false,
        true, true, 8);
    cols[7] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);
    cols[8] = TableColumnFactory.createReadOnlyColumn("Customer/Vendor", false, 25);
    cols[9] = TableColumnFactory.createReadOnlyColumn("Customer P/O", false, 12);
    cols[10] = TableColumnFactory.createNumberColumn("Unit Price", 3, 0, false, true,
        true, true, 10);
    cols[10].setCellRenderer(new OECellNumberRenderer(3, 0, true, true));
    cols[11] = TableColumnFactory.createNumberColumn("Unit COGS", 3, 0, false, true,
        true, true, 10);
    cols[11].setCellRenderer(new OECellNumberRenderer(3, 0, true, true));
    cols[12] = TableColumnFactory.createNumberColumn("Unit COGS GP%", 1, 0, false, true,
        true, true, 10);
    cols[12].setCellRenderer(new OECellNumberRenderer(1, 0, true, true));
    cols[13] = TableColumnFactory.createNumberColumn("Unit Cost", 3, 0, false, true,
        true, true, 10);
    cols[13].setCellRenderer(new OECellNumberRenderer(3, 0, true, true));
    cols[14] = TableColumnFactory.createNumberColumn("Unit Cost GP%", 1, 0, false, true,
        true, true, 10);
    cols[14].setCellRenderer(new OECellNumberRenderer(1, 0, true, true));
    cols[15] = TableColumnFactory.createNumberColumn("Gid", 1, 0, false, true, true, true, 6);
    cols[15].setCellRenderer(new OECellNumberRenderer(1, 0, true, true));
    cols[16] = TableColumnFactory.createNumberColumn("LDID", 1, 0, false, true, true, true, 6);
    cols[16].setCellRenderer(new OECellNumberRenderer(1, 0, true, true));
    cols[17] = TableColumnFactory.createReadOnlyColumn("Replacement Description", true, 25);

    // The view titles grow with authorization; with COGS.VIEW the second view is titled "Selling
    // Price / COGS / GP%".
    StringBuilder sellingCogs = new StringBuilder("Selling Price");
    StringBuilder sellingCost = new StringBuilder("Selling Price");
    if (cogsViewOk)
    {
      sellingCogs.append(" / COGS / GP%");
    }
    if (costViewOk)
    {
      sellingCost.append(" / Cost / GP%");
    }

    TableView[] views = new TableView[3];
    views[0] = new TableView("Customer / On-Hand", new int[]
    {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9
    });
    // Without COGS.VIEW the second view drops columns 11 and 12; the third view likewise drops 13
    // and 14 without COST.VIEW.
    if (cogsViewOk)
    {
      views[1] = new TableView(sellingCogs.toString(), new int[]
      {
          0, 1, 2, 3, 4, 5, 7, 9, 10, 11, 12
      });
    }
    else
    {
      views[1] = new TableView(sellingCogs.toString(), new int[]
      {
          0, 1, 2, 3, 4, 5, 7, 9, 10
      });
    }
    if (costViewOk)
    {
      views[2] = new TableView(sellingCost.toString(), new int[]
      {
          0, 1, 2, 3, 4, 5, 7, 9, 10, 13, 14
      });
    }
    else
    {
      views[2] = new TableView(sellingCost.toString(), new int[]
      {
          0, 1, 2, 3, 4, 5, 7, 9, 10
      });
    }
    view_manager = new DefaultViewManager(cols, views, this);
    table = new EclipseTable(view_manager, false, false, false);
    // The table supplies its own row count label, which createStatusBar later places on the right
    // of the bar.
    count_label = table.getLineInfoComponent();
    table.setVisibleRowCount(7);
    table.addMouseListener(this);
    table.setPopupMenuItems(getPopupItems());
    table.setHelpID("productTable");
  }

  public void display()
  {
    EDynArray field_data = new EDynArray();
    // Replaced on every call, so filterEntity always works from the latest server result.
    table_data = new EDynArray();
    EDynArray sel_ids = new EDynArray();
    EDynArray gids = new EDynArray();
    // The subroutine takes 11 arguments: 0 to 6 are inputs (branches, product, mode, sub-mode,
    // customer, returns flag "1" or "0", excluded id), and 7 to 10 return the rows, the grid data,
    // the row ids and the generations.
    EclipseSubroutine sub = new EclipseSubroutine("JAVA.PROD.LEDGER.DATA", 11);
    try
    {
      sub.setArg(0, branch_field.getSelectedBranches());
      sub.setArg(1, product.getID());
      sub.setArg(2, show_mode);
      sub.setArg(3, sub_show_mode);
      sub.setArg(4, selected_customer == null ? "" : selected_customer);
      sub.setArg(5, returns_only ? "1" : "0");
      sub.setArg(6, exclude_oid == null ? "" : exclude_oid);
      sub.call();
      field_data.setValue(sub.getArg(8));
      table_data.setValue(sub.getArg(7));
      sel_ids.setValue(sub.getArg(9));
      gids.setValue(sub.getArg(10));
    }
    catch (Exception ex)
    {
      String msg = "Failed to complete cto subroutine JAVA.PROD.LEDGER.DATA.";
      // After a failure the dialog and the log record the error, and the method continues with
      // empty results, so both grids and the table are cleared rather than left stale.
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
      LOGGER.error(msg, ex, addlInfo);
      sel_ids = new EDynArray("");
    }

    datagrid.setData(new EDynArray(Tools.raise(field_data.get(1)))); // raise item subvalues
    quan_datagrid.setData(new EDynArray(Tools.raise(field_data.get(2)))); // raise item subvalues

    // The order of sel_ids and gids matches keys, so "GIDS" from getAdditionalData in viewOrder
    // refers to the generations array.
    addl = new Object[] {sel_ids, gids};
    table.setData(table_data, true, keys, addl);
    // An empty result is reported and focus returns to the branch field so another branch can be
    // tried.
    if (table_data.toString().equals(""))
    {
      EclipseOptionPane.showMessageDialog("display", this, "      No items found!       ");
      branch_field.requestFocus();
    }

    // Each part falls back to "All"; for example, mode "Sales" with sub-mode "Stock" gives "Show :
    // Sales  -  Stock", and "Adjustments" with no sub-mode gives "Show : Adjustments  -  All".
    String show1 = "All";
    String show2 = "All";
    if (show_mode.equals("") && sub_show_mode.equals(""))
    {
      show_label.setText("Show : All");
    }
    else
    {
      if (!show_mode.equals(""))
      {
        show1 = show_mode;
      }
      if (!sub_show_mode.equals(""))
      {
        show2 = sub_show_mode;
      }
      show_label.setText("Show : " + show1 + "  -  " + show2);
    }
  }

  public void frameOpened(EclipseFrameEvent e)
  {
    // Values saved by the "Save Settings" command; a restored sub-mode is used as is when a later
    // branch change calls display directly, but updateTable below asks for it again for modes that
    // have sub-modes.
    String showOnlySetting = getScreenSetting(SHOW_ONLY_SETTING);
    String subModeSetting = getScreenSetting(SUB_SHOW_MODE);
    if (showOnlySetting == null && !"".equals(showOnlySetting))
    {
      this.show_box.setValue("All");
    }
    else
    {
      this.show_box.setValue(showOnlySetting);
      show_mode = showOnlySetting;
      sub_show_mode = subModeSetting;
    }

    displayProductDesc();
    // Clears the first grid before any display.
    datagrid.setData(new EDynArray());
    if (bids_only)
    {
      // In bids-only mode the mode is forced to Bids and, when a branch and product are known, the
      // sub-mode is asked for at once, bypassing updateTable.
      sel_dialog = new MenuTableDialog(this, "Stock Types", null, new EDynArray(BID_SELS), new EDynArray(BID_SELS));
      sel_dialog.setTableSize(100, 150); // only one column to display
      show_box.setValue("Bids");
      show_mode = "Bids";
      if (!branch.equals("") && product != null)
      {
        sel_dialog.showDialog();
        String s = sel_dialog.getSelectedID();
        if (s == null || s.equals(""))
        {
          return;
        }
        sub_show_mode = s;
        display();
        // The column is renamed after display, matching what updateTable does for Bids.
        table.getColumn("Order Number").setHeaderValue("Bid Number");
        branch_field.requestFocus();
        return;
      }
    }

    // With no starting branch nothing is shown until the user picks one, which fires
    // inputValueChanged.
    if (!branch.equals("") && product != null)
    {
      show_mode = show_box.getID().trim();
      if (show_mode.equals("All"))
      {
        display();
      }
      else
      {
        // Any mode other than All goes through updateTable, which shows the sub-mode dialog again
        // for Bids, Sales, Purchases and Transfers.
        updateTable();
      }
    }

    branch_field.requestFocus();
  }

  private void initSelect()
  {
    // Every comma becomes a separator, so no entry may contain a comma; once converted, a second
    // call changes nothing.
    VALID_SELS = VALID_SELS.replace(',', EDynArray.VM);
    BID_SELS = BID_SELS.replace(',', EDynArray.VM);
    SALES_SELS = SALES_SELS.replace(',', EDynArray.VM);
    PURCH_SELS = PURCH_SELS.replace(',', EDynArray.VM);
    TRANS_SELS = TRANS_SELS.replace(',', EDynArray.VM);
  }

  public void mouseClicked(MouseEvent evt)
  {
    // A double-click on a row opens the same order view as the "View Order" command.
    if (evt.getClickCount() == 2)
    {
      int row = table.rowAtPoint(evt.getPoint());
      if ((row >= 0) && (row <= table.getRowCount()))
      {
        viewOrder(row);
      }
    }
  }

  public void mouseEntered(MouseEvent evt)
  {
  }

  public void mouseExited(MouseEvent evt)
  {
  }

  public void mousePressed(MouseEvent evt)
  {
  }

  public void mouseReleased(MouseEvent evt)
  {
  }

  /**
   * Names for the two additional-data arrays, in the same order as addl and the filtered arrays
   * built by filterEntity.
   */
  private Object[] keys =
  {"IDS", "GIDS"};

  /**
   * The unfiltered rows from the last display, kept as the source for entity filtering.
   */
  private EDynArray table_data;
  /**
   * Per-row ids and generations for table_data, paired with keys.
   */
  private Object[] addl;
  /**
   * Created anew for each sub-mode prompt; only the latest one is held.
   */
  private MenuTableDialog sel_dialog;
  private DefaultViewManager view_manager;
  /** product record */
  private Product product;
  private TextAreaInput product_desc;
  /** ledger table */
  private EclipseTable table;
  /** display the no. of rows in table */
  private JLabel count_label;
  /** data grid table for more information */
  private DataGrid datagrid;
  private DataGrid quan_datagrid; // quantity datagrid
  private BranchInputField branch_field;
  private InputField entity_field;
  /**
   * Updated from the branch field on each branch change and passed to the windows opened from the
   * menus.
   */
  private String branch;
  private InputField show_box;
  private ELabel show_label;
  private ELabel select_cn_label;
  private String exclude_oid = "";

  /**
   * An empty string means no filter, which the show box and status bar present as "All".
   */
  private String show_mode = "";
  private String sub_show_mode = "";
  private String selected_customer = null;
  private boolean returns_only = false;

  /**
   * Instance fields rather than constants, so initSelect converts this object's own copies.
   */
  private String VALID_SELS = "All,Bids,Sales,Purchases,Transfers,Adjustments,Work Orders,Priority";
  private String BID_SELS = "All,Stock,Directs,Tagged,Defective,Review,Over Shipment,Display,Except,Remnant,Procure,CustCnsgn,Reserve,DTS Order,Transfers";
  private String SALES_SELS = "All,Stock,Directs,Tagged,Defective,Review,Over Shipment,Display,Except,Remnant,Procure,CustCnsgn,Reserve,DTS Order,DTS Shipment";
  private String PURCH_SELS = "All,Stock,Directs,Tagged,Defective,Review,Over Shipment,Display,Except,Remnant,Procure,VendCnsgn,DTS PO";
  private String TRANS_SELS = "All,Stock,Tagged,Defective,Review,Overship,Display,Procure,DTS Transfer";

  /**
   * Makes frameOpened open the window in Bids mode and prompt for a bid sub-mode.
   */
  private boolean bids_only = false;

  /** whether you have COGS.VIEW authorization */
  protected boolean cogsViewOk = false;
  /** whether you have COST.VIEW authorization */
  protected boolean costViewOk = false;
  /**
   * Screen-setting keys shared by the "Save Settings" command and frameOpened.
   */
  private static final String SHOW_ONLY_SETTING = "ShowOnlySetting";
  private static final String SUB_SHOW_MODE = "SubShowMode";
  private static final String CLASS_NAME = ProductFutureLedger.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
