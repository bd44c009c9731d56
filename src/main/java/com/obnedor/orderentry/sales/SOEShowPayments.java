/*
 * Shows the receipts applied to an invoiced order in a read-only six-column table, and opens the
 * selected one. The constructor stores the order, sign and exchange rate. It then builds the table
 * and status bar and fills the table from the server subroutine SOE.SHOW.PAYMENTS.DATA, using the
 * order ID, generation and rate. ap_ids keeps the receipt IDs in row order, so the View command
 * can map the selected row back to an ID. When the frame opens, an uninvoiced order closes the
 * window; otherwise the currency label or a currency warning is shown.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.ar.CashReceipts;
import com.obnedor.table.EclipseDateRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 *
 *		 SOE receipts for order and can link to receipts from here.
 */

public class SOEShowPayments extends ContentPane implements ActionListener {

  protected EclipseTableColumn[] columns;
  protected EclipseTable table;
  protected Ledger order;
  protected int qsign;
  /**
   * Starts as the rate passed in and is compared to 1 in frameOpened; View overwrites it with the
   * rate of the deposit being opened.
   */
  protected double xrate;
  protected String currExchErr;
  protected EMenu[] menus;
  protected JLabel order_label;
  /**
   * Receipt IDs from subroutine argument 3, one per table row; positions start at 1, so table row
   * r maps to position r + 1.
   */
  protected EDynArray ap_ids;
  protected ELabel currency_field;
  
	private static final Logger LOGGER = Logger.getLogger(SOEShowPayments.class);

  /**
   * createContent must run before init, because init writes into order_label and table, which
   * createContent builds.
   */
  public SOEShowPayments(Ledger order, int qsign, double xrate,
                         String currExchErr) {
    this.order = order;
    this.qsign = qsign;
    this.xrate = xrate;
    this.currExchErr = currExchErr;
    setNoWindowCloseIfUnvalidated(true);
    createContent();
    init();
  }

  public String getTitle() {
    return "Receipts";
  }

  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();

    if (cmd.equals("Exit"))
      closeWindow();

    if (cmd.equals("View")) {
      int row = table.getSelectedRow();
      // getSelectedRow is zero-based while EDynArray positions start at 1, so the first row reads
      // ap_ids position 1.
      String ap_id = ap_ids.get(row + 1).toString();

      // IDs starting with "C" are cash receipts; everything else is opened as a deposit
      if (ap_id.startsWith("C")) {
        CashReceipts receiptsWindow = new CashReceipts(ap_id, true);
        EclipseWindowController.showDialog(this, receiptsWindow, true);
      } else {
        // A non-C ID is read as its own ledger record in the current order's context. Its rate
        // comes from the EXCHANGE_RATE field of that generation, converted with a scale of 4.
        Ledger copyOrder = new Ledger(ap_id, order.getValue(), false, true);
        xrate = Tools.uniDouble(Tools.oconvMR(copyOrder.getEField(Ledger.EXCHANGE_RATE, copyOrder.getGen()),4));
        // When the converted rate tests false under uniBoolean, such as 0, the deposit editor is
        // given 1.0 instead.
        if (!Tools.uniBoolean(xrate)) xrate = 1.0;
        SOEEditDeposit deposit_edit = new SOEEditDeposit(copyOrder, true, xrate);
        EclipseWindowController.showDialog(this, deposit_edit, true);
      }
    }
  }

  protected void init() {
    String invn = order.getField(Ledger.INVOICE_ID);

    // An uninvoiced order is left with an empty table; frameOpened reports it and closes the
    // window.
    if (invn.equals(""))
      return;

    try {
      // Of the 10 arguments, 0 (order ID), 1 (generation) and 9 (rate) go in. 2 to 6 and 8 come
      // back as parallel lists of branch, receipt ID, check number, date, amount and gift card
      // number.
      OESubroutine subr = new OESubroutine(order.getID(), "SOE.SHOW.PAYMENTS.DATA", 10);
      EDynArray data;
      EDynArray branches;
      EDynArray check_nums;
      EDynArray app_dates;
      EDynArray app_amounts;
      EDynArray giftc_nums;

      order_label.setText(order.getID());

      subr.setArg(0, order.getID());
      subr.setArg(1, order.getGen() + "");
      subr.setArg(9, xrate);

      subr.call();

      data = new EDynArray();
      branches = new EDynArray(subr.getArg(2));
      ap_ids = new EDynArray(subr.getArg(3));
      check_nums = new EDynArray(subr.getArg(4));
      app_dates = new EDynArray(subr.getArg(5));
      app_amounts = new EDynArray(subr.getArg(6));
      giftc_nums = new EDynArray(subr.getArg(8));

      // An empty ID list shows the error but does not stop; the loop below then runs zero times
      // and the table is emptied.
      if (ap_ids.equals(""))
        EclipseOptionPane.showErrorMessage("init", this, "No Payments Found!", "Receipts");

      int ln_ct = ap_ids.dcount();

      // Transposes the parallel lists into rows; the column order here must match the column order
      // built in createContent.
      for (int ln = 1; ln <= ln_ct; ++ln) {
        data.set(ln, 1, branches.get(ln));
        data.set(ln, 2, ap_ids.get(ln));
        data.set(ln, 3, check_nums.get(ln));
        data.set(ln, 4, giftc_nums.get(ln));
        data.set(ln, 5, app_dates.get(ln));
        data.set(ln, 6, app_amounts.get(ln));
      }

      table.setData(data);

      if (table.getRowCount() > 0) {
        // Preselecting the first row lets View act without a click.
        table.selectCellAt(0, 0);
      }
    }
    catch (Exception e) {
    	// Failures are only logged; the window stays open with an unfilled table.
    	LOGGER.error("Failed to complete call to subroutine SOE.SHOW.PAYMENTS.DATA.", e);
    }
  }

  public void frameOpened(EclipseFrameEvent evt) {
    String invn = order.getField(Ledger.INVOICE_ID);

    // Runs after init, so an uninvoiced order reaches here with an empty table before the window
    // closes.
    if (invn.equals("")) {
      EclipseOptionPane.showErrorMessage("frameOpened", this, "This order has not been invoiced.", "Receipts");
      closeWindow();
    }
    else if (currExchErr.equals("") && xrate != 1) {
      String exchCurr = Tools.uniString(order.getEField(Ledger.CURRENCY_ID, order.getGen()));
      currency_field.setText(exchCurr + " - " + xrate);
    }
    else if(!currExchErr.equals("")) EclipseOptionPane.showWarningMessage("Currency Issue",this, Tools.raise(currExchErr));
  }

  protected void createContent() {
    columns = new EclipseTableColumn[6];

    columns[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 6);
    columns[1] = TableColumnFactory.createReadOnlyColumn("Invoice", false, 12);
    columns[2] = TableColumnFactory.createReadOnlyColumn("Check #", false, 10);
    columns[3] = TableColumnFactory.createReadOnlyColumn("Gift Card #", false, 10);
    // The cast below relies on the date column's renderer being an EclipseDateRenderer.
    columns[4] = TableColumnFactory.createDateColumn("Applied Date", false, 10, -1, 10);
    columns[5] = TableColumnFactory.createNumberColumn("Applied Amount", 2, 2, false, 13);

    table = new EclipseTable(columns, false);
    table.setHelpID("SOEShowPaymentsTable");
    ((EclipseDateRenderer) columns[4].getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

    JScrollPane pane = new JScrollPane(table);
    Dimension dim = table.getPreferredScrollableViewportSize();
    // The viewport height is fixed at six rows, whatever the row count.
    dim.height = 6 * table.getRowHeight();
    pane.setPreferredSize(dim);

    EclipseStatusBar status_bar = new EclipseStatusBar();
    JLabel status_label = new JLabel();
    order_label = new JLabel();

    status_bar.add("Order # : ", order_label, 15);
    status_bar.add("", status_label, 30, 1.0);

    if (order.isViewOnly())
      status_label.setText("View Only");

    status_label.setForeground(Color.red);

    currency_field = new ELabel("currency");
    status_bar.add("", currency_field, 20, 0.2);
    currency_field.setText("");
    currency_field.setForeground(Color.red);
    currency_field.setOpaque(true);

    setLayout(new BorderLayout());
    add(pane, BorderLayout.CENTER);
    add(status_bar, BorderLayout.SOUTH);

    // F12 closes the window from any focused descendant of this pane, the same as Exit.
    InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    imap.put(KeyStroke.getKeyStroke("F12"), "Cancel");

    ActionMap amap = getActionMap();
    amap.put("Cancel", new AbstractAction() {
      public void actionPerformed(ActionEvent ev) {
        closeWindow();
      }
    });
  }

  public boolean hasExternalMenus() {
    return true;
  }

  public Component[] getExternalMenus() {

    // Rebuilt on each call; both items report to this pane, whose actionPerformed handles "View"
    // and "Exit".
    menus = new EMenu[1];
    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("View", KeyEvent.VK_V, 0, this);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    return menus;
  }

}
