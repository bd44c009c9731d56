/*
 * Lists suggested consignment transfers by branch and customer and turns a selected one into a
 * sales order. The Update button calls the SUGG.CONS.XFER.GET subroutine with the branch list and
 * customer and fills a two-column table. Detail opens a dialog for the selected row. Create reads
 * that row's SUGG.CONS.XFER record, warns about blank quantities, then calls SUGG.CONS.XFER.ORDER.
 * The sales source is resolved once in frameOpened and kept in salesSource for createNewOrder, so
 * until the frame has opened an empty source is sent. During the order call, a private listener
 * answers the subroutine's messages by authorizing certificates on the new order's ledger.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.SuggestedConsignmentTransferDetail;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SuggestedConsignmentTransferQueue extends ContentPane implements ActionListener{
  private static final Logger LOGGER = Logger.getLogger(SuggestedConsignmentTransferQueue.class);

  /**
   * Holds the rows returned by SUGG.CONS.XFER.GET; column 0 carries the branch ID and column 1 the
   * customer ID, which showDetail and createOrder read for the selected row.
   */
  private EclipseTable main_table;
  private BranchInputField branch_input;
  private InputField customer_input;

  public void initContent() {
    setTitle("Suggested Consignment Transfer Queue");
    setLayout(new BorderLayout());

    add(createTopPanel(), BorderLayout.NORTH);
    add(createCenterPanel(), BorderLayout.CENTER);
  }

  public void frameOpened(EclipseFrameEvent e) {
    // Resolved once here and reused by every createNewOrder call; getSalesSource may show a
    // selection dialog or an error message while the frame opens.
    salesSource = getSalesSource();
  }


  protected JPanel createTopPanel() {
    branch_input = new BranchInputField("BrchInp", 10, 1, false, false);
    branch_input.setAsInitialIDField(true);
    customer_input = new InputField("CustInp", (new CustomerValidation()), -1, true);
    EButton update_button = new EButton("update", "Update");
    update_button.setMnemonic('p');
    update_button.setActionCommand("Update");
    update_button.addActionListener(this);

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.WEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.insets = new Insets(2, 5, 2, 5);

    gc.gridy = 0;
    // RELATIVE places each added component to the right of the previous one on row 0; labels and
    // the button get weightx 0, so the two inputs split extra width equally at 0.5 each.
    gc.gridx = GridBagConstraints.RELATIVE;
    gc.gridwidth = 5;
    gc.gridheight = 1;
    gc.weightx = 0;
    gc.weighty = 0;
    panel.add(new JLabel("Branch/Territory"), gc);
    gc.weightx = .5;
    panel.add(branch_input, gc);
    gc.weightx = 0;
    panel.add(new JLabel("Customer"), gc);
    gc.weightx = .5;
    panel.add(customer_input, gc);
    gc.weightx = 0;
    panel.add(update_button, gc);

    return panel;
  }

  protected Container createCenterPanel() {
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createReadOnlyColumn("BranchCol", false, 25);
    cols[1] = TableColumnFactory.createReadOnlyColumn("CustomerCol", false, 75);

    // The table exists only after initContent has run, and displayData, showDetail and createOrder
    // all use it.
    main_table = new EclipseTable(cols, false, true, true, false);
    main_table.setVisibleRowCount(20);
    main_table.setHelpID("suggestedConsignmentTransferQueueTable");
    return main_table.getScrollContainer();
  }

  public boolean hasExternalMenus() {
    return true;
  }

  public Component[] getExternalMenus() {
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("Detail", 'D', KeyEvent.VK_D, this);
    menus[0].addItem("Create", 'R', KeyEvent.VK_R, this);
    menus[0].addSeparator();
    menus[0].addExitItem(this);
    return menus;
  }

  public void actionPerformed(ActionEvent evt) {
    // Commands are matched against the menu item labels and the Update button's action command set
    // in createTopPanel.
    String cmd = evt.getActionCommand();
    if(cmd.equals("Exit")) {
      closeWindow();
    } else if(cmd.equals("Detail")) {
      showDetail();
    } else if (cmd.equals("Create")) {
        createOrder();
    } else if(cmd.equals("Update")) {
      displayData();
    }
  }

  protected void displayData() {
    EDynArray branches = branch_input.getSelectedBranches();
    // When the branch field shows ALL, the literal "ALL" is sent instead of a branch list;
    // otherwise the selection is converted with raise(1) before it is passed.
    if(branch_input.getDisplayString().equalsIgnoreCase("ALL")) {
      branches.setValue("ALL");
    } else {
      branches = branches.raise(1);
    }
    // Argument 0 is the branch list, argument 1 the customer ID, and argument 2 returns the table
    // rows.
    EclipseSubroutine sub = new EclipseSubroutine("SUGG.CONS.XFER.GET", 3);
    sub.setArg(0, branches);
    sub.setArg(1, customer_input.getID());
    try {
      sub.call();
      EDynArray data = new EDynArray(sub.getArg(2));
      // An empty result still reaches setData after the message, so rows from an earlier update
      // are replaced by the empty data.
      if(data.toString().equals(""))
        EclipseOptionPane.showErrorMessage("displayData", this, "           No Items Found!             ");
      main_table.setData(data);
      // Selecting the first cell lets Detail and Create act on a row without a click.
      if(main_table.getRowCount() > 0) {
        main_table.selectCellAt(0, 0);
      }
    }
    catch(Exception ex) {
      // A failed call is only logged, and the table keeps whatever it showed before.
      LOGGER.error("Failed to complete call to subroutine SUGG.CONS.XFER.GET.", ex);
    }
  }
  protected void showDetail() {
    int row = main_table.getSelectedRow();
    // With no row selected, getSelectedRow gives a negative value and nothing happens.
    if(row < 0) {
      return;
    }
    String br = main_table.getIDValueAt(row, 0);
    String cn = main_table.getIDValueAt(row, 1);
    EclipseWindowController.showDialog(this, new SuggestedConsignmentTransferDetail(br, cn), true);
  }

  protected void createOrder() {
    int row = main_table.getSelectedRow();
    if(row < 0) {
      return;
    }
    // Check for blank quantities
    String br = main_table.getIDValueAt(row, 0);
    String cn = main_table.getIDValueAt(row, 1);
    // The record key joins branch and customer with "~"; branch "10" and customer "5001" read
    // record "10~5001".
    String xfer_id = br + "~" + cn;
    EDynArray rec =
      Tools.readRecord("SUGG.CONS.XFER", xfer_id);
    // The count of values in attribute 1 bounds the scan of attribute 2, whose values are tested
    // for a zero or empty quantity.
    int pn_ct = rec.dcount(1);
    boolean blank_qty = false;
    // The scan stops at the first position whose attribute 2 value equals 0 or "", so one blank is
    // enough to trigger the warning.
    for(int xx = 0; xx <= pn_ct; xx++) {
      if(rec.equals(2, xx, 0) || rec.equals(2, xx, "")) {
        blank_qty = true;
        break;
      }
    }
    if(blank_qty) {
      String msg  = "There are items without quantities. Continue?";
      int answer  = EclipseOptionPane.showConfirmDialog("createOrder",
          this,
          msg ,
          "",
          EclipseOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE);
      // Only an explicit No cancels; any other answer goes on to create the order.
      if(answer == EclipseOptionPane.NO_OPTION) {
        return;
      }
    }
    createNewOrder(xfer_id);
  }

  protected void createNewOrder(String xfer_id) {
    // Argument 0 passes the transfer ID and argument 4 the sales source; arguments 1, 2 and 3
    // return the order ID, the generation number and an error message.
    EclipseSubroutine sub = new EclipseSubroutine("SUGG.CONS.XFER.ORDER", 5);
    // The listener answers messages the subroutine sends while call() is running.
    UvSubroutineListener listener = new SubroutineListener();
    sub.setUvSubroutineListener(listener);

    sub.setArg(0, xfer_id);
    try {
      sub.setArg(4, salesSource);
      sub.call();
      String oid = sub.getArg(1);
      String sgen = sub.getArg(2);
      // Non-numeric generation text throws NumberFormatException, which is caught below and
      // logged, so no order window opens.
      Integer igen = new Integer(sgen);
      int gen = igen;
      String error_msg = sub.getArg(3);

      // The order window opens only when there is no error and an order ID came back; if both are
      // empty, nothing is shown at all.
      if (error_msg.equals("") && !oid.equals("")) {
        EclipseWindowController.createWindow(this, new OrderEntry("S", oid, false, gen));
        // Removes the currently selected row, the transfer just turned into an order, so it cannot
        // be ordered twice from this view.
        main_table.deleteRow(main_table.getSelectedRow());
      }
      else if (!error_msg.equals(""))
        EclipseOptionPane.showErrorMessage("createNewOrder", this, error_msg);
    }
    catch (Exception ex) {
      LOGGER.error("Failed to complete call to subroutine SUGG.CONS.XFER.ORDER.", ex);
    }
  }

  /**
   * Each message is parsed as a dynamic array: attribute 1 is the order ID, and attributes 2 and 3
   * become values 1 and 2 of attribute 1 in certData. The ledger for that order is read, and
   * authCertAction's result is returned as the reply.
   */
  private class SubroutineListener implements UvSubroutineListener {
    private static final long serialVersionUID = 1L;

    public String onMessage(String message)
    {
      EDynArray data = new EDynArray(message);
      String oid = data.get(1).toString();

      // Authorize certificates for the order
      EDynArray certData = new EDynArray();
      certData.set(1, 1, data.get(2));
      certData.set(1, 2, data.get(3));
      Ledger ledger = Ledger.readLedger(getDialogParent(), oid, true, null);
      return OEActionManager.authCertAction(getDialogParent(), ledger, certData, null, null, false);
    }
  }


   // Prompts for the sales source if required
   private String salesSource = "";
   public String getSalesSource() {
    // Attribute 2 of GL.SALES.TYPE holds sale types and attribute 1 the matching source codes at
    // the same positions.
    EDynArray GLSalesType = Tools.readControlRecord("GL.SALES.TYPE");
    int pos = 0;
    pos = Tools.locate("CREDIT", GLSalesType, 2, 0);
    if(pos >= 0) {
      // The same position is removed from both attributes so that codes and types stay paired.
      GLSalesType.remove(1,pos);
      GLSalesType.remove(2,pos);
    }
    pos = Tools.locate("DIR", GLSalesType, 2, 0);
    if(pos >= 0) {
      GLSalesType.remove(1,pos);
      GLSalesType.remove(2,pos);
    }

    // no need to continue, bail!
    if(GLSalesType.get(1).equals("")) {
     return "";
    }

    String sourceID = "";
    String source = "";
    EDynArray sources = new EDynArray(UserInformation.getField(Initials.AUTH_SALE_SOURCES));

    String ttySource = TTYData.getField(4).toString();
    // A source in TTY field 4 takes precedence over the prompt, but it must appear in the user's
    // authorized sources or an error is shown and "" is returned.
    if(!ttySource.isEmpty()) {
      pos = Tools.locate(ttySource, sources, 1, 1);
      if(pos < 0) {
        EclipseOptionPane.showErrorMessage("authSource", this, "You are not authorized for sales source: " + ttySource);
        return "";
      }
      source = ttySource;
    } else {
      // prompt them with a menu table
      EDynArray heading = new EDynArray("\u00fe20");
      MenuTableDialog mt = new MenuTableDialog(this, "Sales Source", heading, sources, sources);
      mt.showDialog();

      // If the dialog gives no selection, source stays empty, the check below is skipped, and ""
      // is returned.
      source = mt.getSelectedID();
    }

    // final sanity check
    if(!source.isEmpty()) {
      // The chosen code is looked up in attribute 1, and the result is the attribute 2 value at
      // the same position; for example, if the code is the third value, the third type is
      // returned.
      pos = Tools.locate(source, GLSalesType, 1, 1);
      if(pos < 0) {
        EclipseOptionPane.showErrorMessage("invalidSource", this, source + " is an invalid sales source!");
        return "";
      }

      sourceID = GLSalesType.toString(2, pos);
    }

    return sourceID;
  }
}
