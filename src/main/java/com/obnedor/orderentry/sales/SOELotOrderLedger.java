/*
 * Loads an order's lot transactions through the OE.LOT.ORDER.GET.DATA subroutine when the report
 * frame opens. It shows them in a table in one of two prepared orderings, by date or by product,
 * and the View menu switches between them. buildComponents must create the table and viewLabel
 * before init fills them, and init must run before sorting, viewing detail or building report
 * parameters, since those read the arrays and sort it sets. To run the report, runReportAllowed
 * first collects report options, then getParameterList sends them with the order ID and the rows
 * in the ordering on screen.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OEViewItems;
import com.obnedor.orderentry.lot.OELotItemStatus;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JMenu;

/**
 * This report pane displays the lot transactions on an order ledger.
 */

public class SOELotOrderLedger extends AbstractReportPane implements TableInputChangeListener, ActionListener {

  // public constructor
  public SOELotOrderLedger(Ledger order) {
    super(NO_SELECTION_TYPE);
    this.order = order;
  }

  public ContentPane getMessageReceiverContentPane() {
    return null;
  }

  /**
   * The order data is fetched only once the frame is open, so the table built by buildComponents
   * already exists when init fills it.
   */
  public void reportFrameOpened(EclipseFrameEvent e) {
    // get the order data
    init();
  }

  protected void init() {
    try {
      // The subroutine fills four result arguments: date-ordered rows, product-ordered rows, and
      // per-row lot IDs and generation numbers that viewDetail reads by row position.
      OESubroutine subr = new OESubroutine(order.getID(), "OE.LOT.ORDER.GET.DATA", 4);
      subr.call();
      dateView = new EDynArray(subr.getArg(0));
      productView = new EDynArray(subr.getArg(1));
      lotLdids = new EDynArray(subr.getArg(2));
      lotGens = new EDynArray(subr.getArg(3));
      // Date ordering is the starting view, and setting sort here gives getParameterList a value
      // to test.
      table.setData(dateView);
      sort = DATE_SORT;
      viewLabel.setText("Date");
    }
    catch (Exception e) {
      // A failed call or parse is only logged; the user gets no message and the table and fields
      // keep their earlier contents.
      LOGGER.error("Failed to complete subroutine call to OE.LOT.ORDER.GET.DATA.", e);
    }
  }

  /**
   * The compared strings are the same text as the popup item label and the menu labels given in
   * createAdditionalMenus; any other command is ignored.
   */
  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();

    if (cmd.equals("Detail")) {
      viewDetail();
    } else if (cmd.equals(DATE_SORT)) {
      table.setData(dateView);
      sort = cmd;
      viewLabel.setText("Date");
    } else if (cmd.equals(PRODUCT_SORT)) {
      table.setData(productView);
      sort = cmd;
      viewLabel.setText("Product");
    }
  }

  /**
   * Shows a view-only lot item status when the row has a lot ID, otherwise the items of its
   * generation, otherwise an error. With no selection it uses the first row. The table row is
   * 0-based but the arrays are read at row+1, so row 2 reads entry 3; an empty lot ID with
   * generation "2" there opens OEViewItems for generation 2.
   */
  protected void viewDetail() {
    int row = table.getSelectedRow();
    if (row < 0) {
      row = 0;
    }
    String ldid = lotLdids.get(row+1).toString();
    if (!ldid.isEmpty()) {
      OELotItemStatus lotBillStatus = new OELotItemStatus(order, ldid);
      lotBillStatus.setViewOnly(true);
      EclipseWindowController.showDialog(this, lotBillStatus, true);
    } else {
      int gen = lotGens.get(row+1).toInt() + 0;
      // A generation of zero or below marks a summary row that has no lot detail to open.
      if (gen > 0) {
        OEViewItems view_items = new OEViewItems(order, gen);
        EclipseWindowController.showDialog(this, view_items, true);
      } else {
        EclipseOptionPane.showErrorMessage("nonLot", this, "Cannot View Detail for a Non-Lot Summary.");
      }
    }
  }

  // set up all the components of this form
  public void buildComponents() {
    // The eight columns are defined once, and each view picks from them by index.
    EclipseTableColumn cols[] = new EclipseTableColumn[8];
    cols[0] = TableColumnFactory.createDateColumn("Date", false, 10);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Description", false, 35);
    cols[2] = TableColumnFactory.createNumberColumn("Price", 2, 0, false, 8);
    cols[3] = TableColumnFactory.createNumberColumn("Cost", 2, 0, false, 8);
    cols[4] = TableColumnFactory.createNumberColumn("Open Price", 2, 0, false, 8);
    cols[5] = TableColumnFactory.createNumberColumn("Open Cost", 2, 0, false, 8);
    cols[6] = TableColumnFactory.createNumberColumn("GP%", 1, 0, false, 8);
    cols[7] = TableColumnFactory.createNumberColumn("Open GP%", 1, 0, false, 8);
    // Determine if the user has access to view COGS data
    if (Authorization.checkKey("COGS.VIEW")) {
      cogsOK = true;
      TableView views[] = new TableView[2];
      views[0] = new TableView("COGS View", new int[] {0,1,2,3,4,5,6,7});
      views[1] = new TableView("Price View", new int[] {0,1,2,4});
      viewManager = new DefaultViewManager(cols, views, this);
    } else {
      cogsOK = false;
      viewManager = new DefaultViewManager(cols, new TableView[] {new TableView("Price View", new int[] {0,1,2,4})}, this);
    }
    table = new EclipseTable(viewManager, false, false, false);

    // The right-click Detail item goes through actionPerformed just like the View menu's Detail.
    EMenuItem items[] = new EMenuItem[1];
    items[0] = new EMenuItem("Detail");
    items[0].setParentPane(this);
    items[0].addActionListener(this);

    table.setPopupMenuItems(items);

    EclipseStatusBar bar = new EclipseStatusBar();
    JLabel orderLabel = new JLabel(order.getID());
    bar.add("Order : ", orderLabel, 15);
    // viewLabel is updated by init and actionPerformed to name the current ordering.
    viewLabel = new EclipseLabel("");
    bar.add("Sort : ", viewLabel, 12);
    JLabel spaceLabel = new JLabel("");
    bar.add("", spaceLabel, 0.6);
    JLabel viewOnlyLabel = new JLabel("");
    viewOnlyLabel.setForeground(Color.red);
    viewOnlyLabel.setText("View Only");
    bar.add("", viewOnlyLabel, 8, 0.0);

    setLayout(new BorderLayout());
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(bar, BorderLayout.SOUTH);
  }

  public JMenu[] createAdditionalMenus() {
    EMenu menu[] = new EMenu[1];

    menu[0] = new EMenu("View", 'V');
    menu[0].addItem("Detail", (int)'D', (int)'D', this);
    menu[0].addSeparator();
    menu[0].addItem("Date Sort", (int)'S', (int)'S', this);
    menu[0].addItem("Product Sort", (int) 'P', (int) 'P', this);

    return menu;
  }
  
  /**
   * With COGS access, the report runs only if the options dialog returns "OK", and its options are
   * kept. Otherwise, Yes sets value 1 of attribute 1 to "1", the same position the options dialog
   * uses for Show Price. No runs with empty options, and Cancel returns false.
   */
  public boolean runReportAllowed() {
    if (cogsOK) {
      SOELotOrderReportOptions opts = new SOELotOrderReportOptions();		// declare window
      String retVal = EclipseWindowController.showDialog(this, opts, true);
      if (retVal.equals("OK")) {
        reportOptions = opts.getReportOptions();
        return true;
      }
    }
    else {
      int retVal = EclipseOptionPane.showConfirmDialog("ShowPrice", this, "Show Price on Report?", "Lot Order Ledger", EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
      reportOptions = new EDynArray("");
      if (retVal == EclipseOptionPane.YES_OPTION) {
        reportOptions.set(1, 1, "1");
        return true;
      }
      else if (retVal == EclipseOptionPane.NO_OPTION) {
        return true;
      }
    }
    return false;
  }

  /**
   * reportOptions is set by runReportAllowed, so that call must come first. Any sort other than
   * DATE_SORT sends productView. The report therefore gets the rows in the order currently on
   * screen, along with the sort name.
   */
  public EDynArray getParameterList() {
    EDynArray params = new EDynArray();
    params.set(1, order.getID().toString());
    params.set(2, reportOptions);
    EDynArray sortView = new EDynArray();
    if (sort.equals(DATE_SORT)) {
      sortView = dateView;
    } else {
      sortView = productView;
    }

    sortView = sortView.lower(1);
    params.set(3, sortView);
    params.set(4, sort);
    return params;
  }

  public String getReportTitle() {
    return "Lot Order Ledger";
  }

  public String getPhantomRoutine() {
    return "OE.PHR.LOT.ORDER.LEDGER";
  }

  // protected data members
  protected EclipseTable table;
  /**
   * Set in buildComponents from the COGS.VIEW authorization check.
   */
  protected boolean cogsOK = false;
  protected Ledger order;
  protected EDynArray reportOptions;
  protected DefaultViewManager viewManager;
  protected EDynArray dateView;
  protected EDynArray productView;
  protected EDynArray lotLdids;
  protected EDynArray lotGens;
  /**
   * Holds DATE_SORT or PRODUCT_SORT once init succeeds.
   */
  protected String sort;
  // Private members
  private EclipseLabel viewLabel;
  /**
   * These values double as the View menu item labels.
   */
  private static final String DATE_SORT = "Date Sort";
  private static final String PRODUCT_SORT = "Product Sort";
  
  private static final Logger LOGGER = Logger.getLogger(SOELotOrderLedger.class);
}
