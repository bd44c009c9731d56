/*
 * Lets the user pick which open orders receive a plan's product line changes. Those orders, the
 * line IDs to add and the line IDs to remove are then sent to the host subroutine
 * OE.PLAN.REPLACE.LINES. Invoiced orders appear in a second, read-only table. initContent builds
 * both tables and the Update and Cancel buttons, and frameOpened calls loadTables to fill them, so
 * initContent must run first. Update runs updateOrders and then closes the window, Cancel only
 * closes it, and windowCloseAllowed refuses the window's own close control.
 */
package com.obnedor.maintenance.plans;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** Allow an end-user to selectively choose which orders are changed when a Plan is changed. */
public class PlanLineChangeUpdateOrders extends ContentPane {

  /** Constructor. */
  public PlanLineChangeUpdateOrders(EDynArray open_orders, String plan_id, EDynArray inv_orders,
  EDynArray add_line_ids, EDynArray remove_ldids) {
    // Nothing is loaded here; the stored arrays are applied to the tables only when the frame
    // opens.
    super("Update Changed Items on Orders");

    openOrders = open_orders;
    planID = plan_id;
    invOrders = inv_orders;
    addLineIDs = add_line_ids;
    removeLDIDs = remove_ldids;
  }

  /** Load the open and invoiced orders tables. */
  private void loadTables() {
    // removeLDIDs is handed to the open-orders table under the key "REMOVE.LDIDS" together with
    // the rows, and the same array is later sent to the host as argument 3.
    openTable.setData(openOrders, true, "REMOVE.LDIDS", removeLDIDs);
    invoiceTable.setData(invOrders);
  }

  /** Do the orders updating. */
  private void updateOrders() {
    EDynArray orders = new EDynArray();

    boolean found = false;
    for (int row = 0; row < openTable.getRowCount(); ++row) {
      // Column 5 is the Update checkbox; a row is chosen when its ID value is "1".
      if (openTable.getIDValueAt(row, 5).equals("1")) {
        // Each chosen row becomes one entry. It starts from the order in column 0, and the phase,
        // lot, tract and address from columns 1 to 4 are added in that order through append(1,
        // ...), all taken as displayed text.
        EDynArray data = new EDynArray(openTable.getDisplayValueAt(row, 0));
        data.append(1, openTable.getDisplayValueAt(row, 1));
        data.append(1, openTable.getDisplayValueAt(row, 2));
        data.append(1, openTable.getDisplayValueAt(row, 3));
        data.append(1, openTable.getDisplayValueAt(row, 4));
        orders.append(data);
        found = true;
      }
    }

    // If nothing is ticked the host is not called, but actionPerformed still closes the dialog
    // afterwards.
    if (!found) {
      return;
    }

    // Four arguments fill slots 0 to 3: the plan ID, the chosen order records, the line IDs to add
    // and the line IDs to remove.
    EclipseSubroutine subr = new EclipseSubroutine("OE.PLAN.REPLACE.LINES", 4);
    subr.setArg(0, planID);
    subr.setArg(1, orders);
    subr.setArg(2, addLineIDs);
    subr.setArg(3, removeLDIDs);

    // A host failure is logged and shown to the user; the caller closes the dialog regardless.
    try {
      // On failure the error message says no orders were changed, and the early return is followed
      // by the caller closing the window anyway.
      subr.call();
    } catch (SessionException se) {
      LOGGER.error("Failed to call OE.PLAN.REPLACE.LINES on host!", se);
      EclipseOptionPane.showErrorMessage("update_error", this,
      "The selected orders could not be updated on the host. No orders were changed.");
      return;
    }
  }

  /** {@inheritDoc} */
  public void initContent() {
    EclipseTableColumn[] cols = new EclipseTableColumn[6];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Open Orders", false, 20);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Phase #", false, 50);
    cols[2] = TableColumnFactory.createReadOnlyColumn("Lot #", false, 25);
    cols[3] = TableColumnFactory.createReadOnlyColumn("Tract #", false, 25);
    cols[4] = TableColumnFactory.createReadOnlyColumn("Address", false, 50);
    cols[5] = TableColumnFactory.createCheckBoxColumn("Update", true, 8);

    openTable = new EclipseTable(cols, false, true);

    // The invoiced table repeats the first five open-order columns but has no Update checkbox, so
    // updateOrders never reads its rows.
    cols = new EclipseTableColumn[5];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Invoiced Orders", false, 20);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Phase #", false, 50);
    cols[2] = TableColumnFactory.createReadOnlyColumn("Lot #", false, 25);
    cols[3] = TableColumnFactory.createReadOnlyColumn("Tract #", false, 25);
    cols[4] = TableColumnFactory.createReadOnlyColumn("Address", false, 50);

    invoiceTable = new EclipseTable(cols, false, true);

    JPanel openPanel = new JPanel(new BorderLayout());
    openPanel.setBorder(BorderFactory.createTitledBorder("Update Open Orders with Plan Product Changes"));
    openPanel.add(openTable.getScrollContainer(), BorderLayout.CENTER);

    JPanel invoicePanel = new JPanel(new BorderLayout());
    invoicePanel.setBorder(BorderFactory.createTitledBorder("Invoiced Orders (Cannot Change)"));
    invoicePanel.add(invoiceTable.getScrollContainer(), BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new FlowLayout());

    EButton updateButton = new EButton("update", "Update");
    EButton cancelButton = new EButton("cancel", "Cancel");

    updateButton.addActionListener(this);
    cancelButton.addActionListener(this);

    buttonPanel.add(updateButton);
    buttonPanel.add(cancelButton);

    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(openPanel, BorderLayout.NORTH);
    tablePanel.add(invoicePanel, BorderLayout.SOUTH);

    setLayout(new BorderLayout());
    add(tablePanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  /** {@inheritDoc} */
  public void frameOpened(EclipseFrameEvent evt) {
    loadTables();
  }

  /** {@inheritDoc} */
  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();

    // The action command is compared exactly and case-sensitively; any other command leaves the
    // dialog open.
    if (cmd.equals("Update")) {
      updateOrders();
      closeWindow(false);
    } else if (cmd.equals("Cancel")) {
      closeWindow(false);
    }
  }

  /** {@inheritDoc} */
  public boolean windowCloseAllowed() {
    // Advoid this dialog from being closed by the JFrame 'X' button.
    // Only the buttons on this dialog can close this dialog.
    return false;
  }

  // Members
  protected static final Logger LOGGER = Logger.getLogger(PlanCopyOrdersUpdate.class);

  private EDynArray openOrders;
  private String planID;
  private EDynArray invOrders;
  private EDynArray addLineIDs;
  private EDynArray removeLDIDs;
  private EclipseTable openTable;
  private EclipseTable invoiceTable;
}
