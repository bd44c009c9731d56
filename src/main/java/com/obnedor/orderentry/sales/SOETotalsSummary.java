/*
 * Shows money totals for an order: five read-only amount fields, a seven-column table of orders
 * and a status bar with currency. initContent builds the panels and getExternalMenus builds the
 * menus, including the Detail check box. frameOpened calls displayInformation, which runs
 * SOE.TOTALS.SUMMARY.INIT and fills everything. displayInformation reads detail_item, so the menus
 * must exist before it runs. Each table row carries a customer number and a payment flag as
 * additional data. A/R Inquiry and Receipts use these, and Receipts also reuses the currency info
 * from the last fill.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SOETotalsSummary extends ContentPane implements ActionListener {

  private ECheckBoxMenuItem detail_item;
  private Ledger order;
  private EclipseTable table;
  private NumberInput invoice_input;
  private NumberInput open_input;
  private NumberInput payments_input;
  private NumberInput bid_input;
  private NumberInput balance_input;
  private JLabel order_label;
  private ELabel currency_field;
  /**
   * Rate from the last fill, passed on to SOEShowPayments.
   */
  private double xrate;

  /**
   * Currency info from the last fill: position 1 currency, 2 exchange rate, 3 error message; null
   * until displayInformation succeeds.
   */
  private EDynArray currInfo; 

  /**
   * Only stores the order; panels are built in initContent and data loads when the frame opens.
   */
  public SOETotalsSummary(Ledger order) {
    this.order = order;

    setNoWindowCloseIfUnvalidated(true);
  }

  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();

    if (cmd.equals("Exit"))
      closeWindow();
    else if (cmd.equals("View Item")) {
      int row = table.getSelectedRow();

      if (row < 0)
        return;

      String id = table.getIDValueAt(row, 0);

      Tools.viewEditString(this, id, true, true, false);
    }
    else if (cmd.equals("Detail")) {
      // When the command comes from an EButton, the check box state is flipped here, so the refill
      // below uses the new mode.
      String className = ev.getSource().getClass().getSimpleName();
      if (className.equals("EButton")) {
        if (detail_item.isSelected()) {
          detail_item.setState(false);
        } else {
          detail_item.setState(true);
        }
      }
      displayInformation();      
    }
    else if (cmd.equals("Receipts")) {
      int row = table.getSelectedRow();

      if (row < 0)
        return;

      // Rows flagged in the PAYMENTS data beep instead of opening receipts.
      boolean payment = Tools.uniBoolean(table.getAdditionalData("PAYMENTS", row));

      if (payment) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }

      String id = table.getIDValueAt(row, 0);
      // The row ID has the form order.generation: "12345.3" gives order 12345, generation 3, and
      // "12345" gives 0, which becomes 1.
      int gen = Tools.uniInt(Tools.field(id, ".", 2));

      if (gen == 0)
        gen = 1;

      String oid = Tools.field(id, ".", 1);
      // readLedger may return null, in which case nothing opens.
      Ledger led = Ledger.readLedger(this, oid, true, new EDynArray());

      if (led != null) {
        led.setGen(gen);
        // Passes the rate and error message from the last fill, not values read for the selected
        // order.
        SOEShowPayments ssp = new SOEShowPayments(led, led.getQSign(), xrate, currInfo.get(3).toString());
        EclipseWindowController.showDialog(this, ssp, true);
      }
    }
    else if (cmd.equals("A/R Inquiry")) {
      int row = table.getSelectedRow();

      if (row < 0)
        return;

      // The customer number comes from the CN data stored with the row, not from a visible column.
      String cn = table.getAdditionalData("CN", row).toString();
      ARInquiry ar_inq = new ARInquiry(cn);
      EclipseWindowController.createWindow(this, ar_inq);
    }
    else if (cmd.equals("Print")) {
      table.printTable();
    }
  }

  protected void displayInformation() {
    try {
      // In: 0 order ID, 1 mode ("2" when Detail is checked, else "1"), 7 view-only flag. Out: 2
      // totals, 3 table rows, 4 customer numbers, 5 payment flags, 6 currency info.
      OESubroutine sbr = new OESubroutine(order, "SOE.TOTALS.SUMMARY.INIT", 8);
      EDynArray vars;
      EDynArray tbl_data;

      sbr.setArg(0, order.getID());
      sbr.setArg(1, detail_item.isSelected() ? "2" : "1");
      sbr.setArg(7, order.isViewOnly());

      sbr.call();

      vars = new EDynArray(sbr.getArg(2));
      tbl_data = new EDynArray(sbr.getArg(3));

      EDynArray cns = new EDynArray(sbr.getArg(4));
      EDynArray pmts = new EDynArray(sbr.getArg(5));

      // currency info: 1 = currency, 2 = exchange rate, 3 = error message
      currInfo   = new EDynArray(sbr.getArg(6));
      final String currExch   = Tools.uniString(currInfo.get(1));
      xrate                   = Tools.uniDouble(currInfo.get(2));
      final String errMsg     = Tools.uniString(currInfo.get(3));
      
      // With no error and a rate of 1.25, the label reads the currency followed by " - 1.25"; a
      // rate of exactly 1 leaves the label unchanged.
      if(errMsg.equals("") && xrate != 1) {
        currency_field.setText(currExch + " - " + xrate);
      }

      if (!errMsg.equals(""))
        EclipseOptionPane.showWarningMessage("Currency Issue",this, Tools.raise(errMsg));  
      
      // keys and addl are parallel, so getAdditionalData("CN", row) reads cns and "PAYMENTS" reads
      // pmts.
      Object[] keys = new Object[] { "CN", "PAYMENTS" };
      Object[] addl = new Object[] { cns, pmts };

      table.setData(tbl_data, true, keys, addl);

      // Totals positions 1 to 5 map to invoice, open, payments, bid and balance.
      invoice_input.setValue(vars.get(1).toString());
      open_input.setValue(vars.get(2).toString());
      payments_input.setValue(vars.get(3).toString());
      bid_input.setValue(vars.get(4).toString());
      balance_input.setValue(vars.get(5).toString());

      if (table.getRowCount() > 0)
        table.selectCellAt(0, 0);
    }
    catch (Exception e) {
      String msg = "Error encountered while calling SOE.TOTALS.SUMMARY.INIT.";
      // The dialog's returned text is logged alongside the exception.
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  public void frameOpened(EclipseFrameEvent ev) {
    displayInformation();
  }

  public boolean hasExternalMenus() {
    return true;
  }

  public Component[] getExternalMenus() {
    EMenu[] menus;

    menus = new EMenu[2];
    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("Print", KeyEvent.VK_P, 0, this);
    menus[0].addSeparator();
    // Key code 120 is F9 and, below, 114 is F3.
    menus[0].addItem("Exit", 120, 0, this);
    menus[1] = new EMenu("Inquiry", 'q');
    menus[1].addItem("View Item", KeyEvent.VK_V, 0, this);

    //Add checkbox to the Inquiry Menu Item
    detail_item = new ECheckBoxMenuItem("Detail");
    // Registering this pane as listener routes the toggle to actionPerformed's "Detail" branch,
    // which refills the data.
    detail_item.setParentPane(this);
    detail_item.setMnemonic('D');
    detail_item.addActionListener(this);
    menus[1].add(detail_item);

    menus[1].addItem("Receipts", 114, 0, this);
    menus[1].addItem("A/R Inquiry", KeyEvent.VK_A, 0, this);

    return menus;
  }

  public JPanel createTopPanel() {
    JPanel mp;
    JPanel jp;
    InputPanel ip;

    // All five fields show two decimals, allow negatives and are read-only; only
    // displayInformation sets them.
    invoice_input = new NumberInput("Invoice Amount", 2, 2, true);
    invoice_input.setNegativesAllowed(true);
    open_input = new NumberInput("Open Amount", 2, 2, true);
    open_input.setNegativesAllowed(true);
    payments_input = new NumberInput("Payments", 2, 2, true);
    payments_input.setNegativesAllowed(true);
    bid_input = new NumberInput("Bid Amount", 2, 2, true);
    bid_input.setNegativesAllowed(true);
    balance_input = new NumberInput("Balance", 2, 2, true);
    balance_input.setNegativesAllowed(true);

    invoice_input.setEditable(false);
    open_input.setEditable(false);
    payments_input.setEditable(false);
    bid_input.setEditable(false);
    balance_input.setEditable(false);

    ip = new InputPanel();
    ip.add("Invoice Amount", invoice_input);
    ip.add("Open Amount", open_input);
    ip.add("Payments", payments_input);
    jp = new InputPanel();
    jp.add("Bid Amount", bid_input);
    jp.add("Balance", balance_input);

    mp = new JPanel(new GridLayout(1, 2));
    mp.add(ip);
    mp.add(jp);
    mp.setBorder(BorderFactory.createTitledBorder(""));

    return mp;
  }

  public Component createCenterPanel() {
    EclipseTableColumn[] cols = new EclipseTableColumn[7];

    cols[0] = TableColumnFactory.createReadOnlyColumn("Order ID", false, 15);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);
    cols[2] = TableColumnFactory.createDateColumn("Date", false, 12);
    cols[3] = TableColumnFactory.createReadOnlyColumn("Status", false, 22);
    cols[4] = TableColumnFactory.createNumberColumn("Original Amt", 2, 2, false, 14);
    cols[5] = TableColumnFactory.createNumberColumn("Apply Amt", 2, 2, false, 14);
    cols[6] = TableColumnFactory.createNumberColumn("Balance Due", 2, 2, false, 14);

    table = new EclipseTable(cols, false);

    // The popup sends the same "View Item" and "Receipts" commands as the Inquiry menu.
    EMenuItem[] items = new EMenuItem[2];

    items[0] = new EMenuItem("View Item");
    items[0].setParentPane(this);
    items[0].addActionListener(this);
    items[1] = new EMenuItem("Receipts");
    items[1].setParentPane(this);
    items[1].addActionListener(this);
    table.setPopupMenuItems(items);

    return table.getScrollContainer();
  }

  public JPanel createStatusBar() {
    EclipseStatusBar sbar;

    sbar = new EclipseStatusBar();
    order_label = new JLabel("Order : " + order.getID());

    sbar.add(order_label, 10, 5.0);

    currency_field = new ELabel("currency");
    sbar.add("Currency :    ", currency_field, 20, 0.2);
    currency_field.setText("");
    currency_field.setForeground(Color.red);
    currency_field.setOpaque(true);

    return sbar;
  }

  public void initContent() {
    setLayout(new BorderLayout());

    // The top, center and status panels must be built here before frameOpened, since
    // displayInformation writes into their fields.
    add(createTopPanel(), BorderLayout.NORTH);
    add(createCenterPanel(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
    
		setTitle("Order Totals Summary - " + order.getID());
  }
  
  /**
   * Declared before LOGGER because static fields initialize in textual order and LOGGER reads this
   * value.
   */
  private static final String CLASS_NAME = SOETotalsSummary.class.getName();

	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
