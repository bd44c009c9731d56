/*
 * Shows a dialog for a plan being copied: open orders, each with an Update checkbox, and invoiced
 * orders, which are read-only. The open orders the user ticks are sent to the host subroutine
 * PLAN.COPY.UPDATE.ORDERS. The constructor only stores the plan IDs, descriptions and order
 * arrays. initContent builds the two tables and the buttons, and frameOpened then fills the
 * tables, so initContent must have run before the frame opens. Update runs updateOrders and then
 * closes the window, Cancel only closes it, and windowCloseAllowed returning false leaves those
 * two buttons as the way out.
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
public class PlanCopyOrdersUpdate extends ContentPane {

  /** Constructor. */
  public PlanCopyOrdersUpdate(String old_plan_id, String new_plan_id, String old_plan_desc, String new_plan_desc,
  EDynArray open_orders, EDynArray inv_orders) {
    // The plan values are only stored here; the tables are created in initContent and are filled
    // from openOrders and invOrders in frameOpened.
    super("Update Open Orders with Copied Plan");
    oldPlanID = old_plan_id;
    newPlanID = new_plan_id;
    oldPlanDesc = old_plan_desc;
    newPlanDesc = new_plan_desc;
    openOrders = open_orders;
    invOrders = inv_orders;
  }

  /** Do the orders updating. */
  private void updateOrders() {
    EDynArray orders = new EDynArray();

    boolean found = false;
    // A row counts as chosen when the ID value of column 2, the Update checkbox, is "1"; only the
    // order shown in column 0 is collected.
    for (int row = 0; row < openTable.getRowCount(); ++row) {
      if (openTable.getIDValueAt(row, 2).equals("1")) {
        orders.append(openTable.getDisplayValueAt(row, 0));
        found = true;
      }
    }

    // With no rows ticked the host is never called, yet actionPerformed still closes the window,
    // so pressing Update with nothing checked acts like Cancel.
    if (!found) {
      return;
    }

    // The declared argument count of 5 matches setArg slots 0 to 4: the order list first, then the
    // old and new IDs, then the old and new descriptions.
    EclipseSubroutine subr = new EclipseSubroutine("PLAN.COPY.UPDATE.ORDERS", 5);
    subr.setArg(0, orders);
    subr.setArg(1, oldPlanID);
    subr.setArg(2, newPlanID);
    subr.setArg(3, oldPlanDesc);
    subr.setArg(4, newPlanDesc);

    // A host failure is logged and reported to the user, and the window still closes after
    // this returns.
    try {
      subr.call();
    } catch (SessionException se) {
      LOGGER.error("Failed to call PLAN.COPY.UPDATE.ORDERS on host!", se);
      EclipseOptionPane.showErrorMessage("update_error", this,
      "The selected orders could not be updated on the host. No orders were changed.");
      return;
    }
  }

  /** {@inheritDoc} */
  public void initContent() {
    EclipseTableColumn[] cols = new EclipseTableColumn[3];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Open Orders", false, 20);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Phase #", false, 50);
    cols[2] = TableColumnFactory.createCheckBoxColumn("Update", true, 8);

    openTable = new EclipseTable(cols, false, true);

    cols = new EclipseTableColumn[1];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Invoiced Orders", false, 20);

    invoiceTable = new EclipseTable(cols, false, true);

    JPanel openPanel = new JPanel(new BorderLayout());
    // Both descriptions are quoted inside the title, e.g. "Basic" and "Deluxe" give: Selected Open
    // Orders to Change from "Basic" to "Deluxe".
    openPanel.setBorder(BorderFactory.createTitledBorder(
    "Selected Open Orders to Change from \"" + oldPlanDesc + "\" to \"" + newPlanDesc + "\""));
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
    openTable.setData(openOrders);
    invoiceTable.setData(invOrders);
  }

  /** {@inheritDoc} */
  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();

    // The action command is compared exactly and case-sensitively with "Update" and "Cancel"; any
    // other command leaves the window open.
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

  private String oldPlanID;
  private String newPlanID;
  private String oldPlanDesc;
  private String newPlanDesc;
  private EDynArray openOrders;
  private EDynArray invOrders;
  /**
   * Both tables are created in initContent and read in frameOpened and updateOrders, so those
   * methods depend on initContent having run first.
   */
  private EclipseTable openTable;
  private EclipseTable invoiceTable;
}
