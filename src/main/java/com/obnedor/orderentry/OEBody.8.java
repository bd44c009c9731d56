package com.obnedor.orderentry;
import com.obnedor.EDynArray;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.fx.EclipseNotification;
import com.obnedor.fx.EclipseNotificationController;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class OEBody extends    OETabPanel
                    implements ListSelectionListener,
                               EditabilityVerifier,
                               CellChangeNotifier,
                               ActionListener,
                               TableInputChangeListener,
                               TableRowListener,
                               EclipseMinimizeListener {
  private static final String CLASS_NAME = OEBody.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
  private OrderEntry       order_entry;
  private EclipseTable     table;
  private BodyStatusBar    status_bar;
  private int              last_active_row;
  private EDynArray        select_criteria;
  private static final String LDIDS_KEY;
  private boolean          show_prd_image = false;
  private Object           lineItemUpdateLock = new Object();
  private ArrayList<AddLineItemData> remoteLines = new ArrayList<AddLineItemData>();

  private void goToLineNumber() {
    NumberInput field = new NumberInput("toLineInput", 0, 0, true);
    String message = "Enter a line #";  // NON-NLS
    EDynArray ans = EclipseOptionPane.showInputDialog("GotoSelectLine", order_entry, message, field);  // NON-NLS
    int line      = ans.toInt(1);

    // Line numbers are 1-based for the user; column 1 is used when no column is selected.
    if (line >= 1 && line <= table.getRowCount()) {
      int col = table.getSelectedColumn();

      if (col < 0) {
        col = 1;
      }

      table.selectCellAt(line - 1, col);
    } else {
      EclipseOptionPane.showErrorMessage("GotoInvalidLine", order_entry, "\"" + line + "\" is not a valid line number.");
    }
  }

  private void doDutyInfo() {
    String ldid = getSelectedLineItemID();
    // A missing, empty or non-positive line ID means no line item is selected.
    if (ldid == null || "".equals(ldid) || Tools.uniInt(ldid) <= 0) {
      return;
    }
    OECustomsInfo duty = new OECustomsInfo(order_entry.getLedger(), ldid);
    EclipseWindowController.showDialog(order_entry, duty, true);
  }

  private void doSelectAllLines() {
    table.selectAll();
  }

  private void doAdvancedSelect() {
    Ledger ledger       = order_entry.getLedger();
    boolean select_flag = false;
    OESubroutine subr   = null;

    LineItemSelectionCriteria dialog =
      new LineItemSelectionCriteria(ledger, select_criteria);

    // Show the 'criteria' dialog
    String ans = (EclipseWindowController.showDialog(order_entry, dialog, true));

    // Get list of lines to select
    if (ans.equals("1")) {
      try {
        subr = new OESubroutine(ledger.getID(),
                                "VERF.OE.LINE.ITEM.INIT",
                                14);
        subr.setParentPane(order_entry);

        subr.setArg(0,  ledger.getID());
        subr.setArg(1,  ledger.getGen());
        subr.setArg(2,  ledger.getQSign());
        subr.setArg(10, select_criteria);
        subr.setArg(11, table.getAdditionalData(LDIDS_KEY));
        subr.call();
        select_flag = true;
      } catch (SessionException e) {
        String msg = "Error encountered initializing a line item while calling VERF.OE.LINE.ITEM.INIT.";
        String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
        LOGGER.error(msg, e, addlInfo);
      }
    }

    // Only reached after a successful host call, so subr is non-null here.
    if (select_flag) {
      EDynArray line_numbers = new EDynArray(subr.getArg(6));
      EDynArray selected_array = new EDynArray(subr.getArg(7));

      ListSelectionModel sel_model = table.getSelectionModel();
      sel_model.clearSelection();

      int row_count = table.getRowCount();

      // Entries of the subroutine's result are 1-based; an empty selected flag leaves that row
      // unselected, and line numbers are converted to 0-based table rows.
      for (int i = 1; i <= row_count; i++) {
        if (selected_array.equals(i, "")) {
          continue;
        }

        int row = line_numbers.toInt(i) - 1;

        sel_model.addSelectionInterval(row, row);
      }
    }
  }

  public void doDisplayInformation() {
    // A possible price change clears the flag and forces a full redisplay instead of the normal
    // refresh.
    boolean possiblePriceChanged = order_entry.getPossiblePriceChanged();
    if (possiblePriceChanged) {
        order_entry.setPossiblePriceChanged(false);
        redisplayAllLineItems();
    } else {
        displayInformation(true, false, -1, false);
        displayInformationUpdateUI(order_entry.getLedger(), -1, true);
    }
  }

  public void doDisplayInformationNoReload() {
    displayInformation(false, false, -1, false);
    displayInformationUpdateUI(order_entry.getLedger(), -1, true);
  }

  /**
   * Calls are serialized on lineItemUpdateLock; the work itself runs through EclipseThreadHelper
   * without the UI.
   */
  public void addRemoteLineItem(String pn, int qty,
                                String um, String source) {
    synchronized (lineItemUpdateLock) {
      doAddRemoteLineItem(pn, qty, um, source, true);
    }
  }

  private void doAddRemoteLineItem(String pn, int qty,
                                   String um, String source, boolean disp_message) {
    EclipseThreadHelper.executeWithoutUI(
        new EclipseThreadWorker() {
      @Override
      protected Void run() {
        // If the table is being edited, queue the line item data
        if (table.isEditing()) {
          // Only the first queued line shows the notification; later lines added during the same
          // edit join the queue silently.
          if (remoteLines.size() == 0 && disp_message) {
            EclipseNotification notification = new EclipseNotification("Collaborative Order Entry",
                                         "The customer has added a product from Collaborative Order\n" +
                                         "Entry. Let the customer know they will not see their product\n" +
                                         "until you finish editing the current line.");
            notification.setPosition(EclipseNotification.Position.TOP_CENTER);                             
            EclipseNotificationController.displayNotification(notification);
          }
          remoteLines.add(new AddLineItemData(pn, qty, um, source));
          return null;
        }
        
        int row        = 0;
        boolean msg_flag = false;
        EDynArray li_data = new EDynArray();
        EDynArray actions = new EDynArray();
        EDynArray resps = new EDynArray();
        OEVars vars;
        String desc;
        
        // Add the line item to the order.
        while (true) {
          // The row and ledger generation are read fresh on every pass because a new generation
          // may have been created by the previous pass.
          row = table.getSelectedRow();
          Ledger ledger = order_entry.getLedger();
          int gen = ledger.getGen();  
          vars = getOEVars(row);
          msg_flag = false;
          OESubroutine subr = new OESubroutine(ledger, "OE.REMOTE.ADD.LINE.ITEM",
                                               13, true);
          vars.set(OEVars.GEN, ledger.getGen());
          subr.setArg( 0, vars);
          subr.setArg( 1, pn);
          subr.setArg( 2, qty);
          subr.setArg( 3, um);
          subr.setArg( 4, source);
          subr.setArg( 5, "");
          subr.setArg( 6, "");
          subr.setArg( 7, "");
          subr.setArg( 8, "");
          subr.setArg( 9, li_data);
          subr.setArg(10, msg_flag);
          subr.setArg(11, actions);
          subr.setArg(12, resps);
          
          try {
            subr.call();
          } catch (SessionException se) {
            String msg = "Unable to call OE.REMOTE.ADD.LINE.ITEM on the host!";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, se);
            LOGGER.error(msg, se, addlInfo);
            return null;
          }
          
          row = table.getSelectedRow();
          vars.setValue(subr.getArg(0));
          boolean no_gen = Tools.uniBoolean(subr.getArg(5));
          String avail = subr.getArg(6);
          desc = subr.getArg(7);
          String error = subr.getArg(8);
          li_data = new EDynArray(subr.getArg(9));
          msg_flag = Tools.uniBoolean(subr.getArg(10));
          actions = new EDynArray(subr.getArg(11));
          resps = new EDynArray(subr.getArg(12));
          
          if(!error.isEmpty()) {
            EclipseOptionPane.showErrorMessage("cfoe_add_error", order_entry, error, "Collaborative Order Entry");
            return null;
          }
          if(no_gen) {
            // A "no open shipment" reply offers to create one; 6 is taken as the confirming
            // answer, and a new generation restarts the loop so the host call is retried against
            // it.
            int ans = EclipseOptionPane.showConfirmDialog("cfoe_shipment", order_entry, "The customer is unable to add a product to the order\u00febecause no open shipments were found.\u00fe(The product is available " + avail + ")\u00fe\u00feCreate a new shipment now?", "Collaborative Order Entry", 5, 2);  // NON-NLS
            if(ans == 6) {
              gen = order_entry.createNewGeneration(true, false);
              // A zero generation means none was created, so the add is dropped rather than
              // retried.
              if(gen == 0) {
                return null;
              }
              continue;
            }
            return null;
          }
          // The loop ends once the host raises no message; otherwise the actions and responses are
          // shown and the call repeats with the user's answers, unless displayActions asks to
          // abort.
          if(!msg_flag) {
            break;
          }
          if(displayActions(row, actions, resps)) {
            return null;
          }
        }
        order_entry.showMessage("The customer added \"" + desc + "\" to the order from Collaborative Order Entry");
        setOEVars(vars);
        redisplayAllLineItems(true);
        
        // veto selecting a different row if the table can't release focus.
        // otherwise, select the newly added item.
        if(table.canReleaseFocus(null, false, false) == 0) {
          EDynArray ldids = table.getAdditionalData(LDIDS_KEY);
          // Scans from the last row back, so if the same line ID occurs more than once the lowest
          // matching row is selected.
          for (int idx = ldids.dcount(); idx > 0; idx--) {
            String ldid = ldids.toString(idx, 1);
            if (ldid.equals(vars.toString(3, 1))) {
              table.selectCellAt(idx - 1, 0);
              return null;
            }
          }
        }
        return null;
      }
    });
  }

  private void doPricingOverride() {
    OEPricingOverride dialog = new OEPricingOverride(order_entry.getLedger(), getSelectedLineItemID());

    EclipseWindowController.showDialog(order_entry, dialog, true, true);
    redisplayAllLineItems();
  }

  private void doItemTagDetailEntry() {
    String ldid = getSelectedLineItemID();
    // Nothing happens when no line item is selected.
    if (!"".equals(ldid)) {
      Ledger ledger = order_entry.getLedger();
      ItemTagDetailEntry irte = new ItemTagDetailEntry(ledger, LedgerDetail.readLedgerDetail(ledger.getID(), ldid),
                                                       false);

      EclipseWindowController.showDialog(order_entry, irte, true, true);
      redisplayAllLineItems();
    }
  }

  private void doItemsByDeliveryGroupDetail() {
    Ledger ledger = order_entry.getLedger();
    ItemsByDeliveryGroupDetail irte = new ItemsByDeliveryGroupDetail(ledger);

    EclipseWindowController.showDialog(order_entry, irte, true, true);
    redisplayAllLineItems();
  }

  private void doCopyOrder(char copy_mode) {
    CopyBid dialog;
    Ledger order = order_entry.getLedger();
    boolean is_post_order = false;

    // Shipment and 'P' copies of an order in status "E" need checkPostOrder to agree first; a
    // refusal ends the copy.
    if ((copy_mode == 'S' || copy_mode == 'P') && order.getField(Ledger.ORDER_STATUS).equals("E")) {
      is_post_order = checkPostOrder();

      if (!is_post_order) {
        return;
      }
    }

    if (copy_mode == 'T') {
      dialog = new TransferCopyBid(order);
    } else {
      dialog = new StandardCopyBid(order, copy_mode, is_post_order);
    }

    EclipseWindowController.showDialog(order_entry, dialog, true);
  }

  private void doLaunchImport(Object importDialog) {
    //Snapshot generations
    EDynArray oldGIDs = order_entry.getLedger().getAllGensEField(Ledger.GEN_ID);
    EclipseWindowController.showDialog(order_entry, (Component)importDialog, true);
    EDynArray newGIDS = order_entry.getLedger().getAllGensEField(Ledger.GEN_ID);
    if (oldGIDs.equals(newGIDS)) {
      return;
    }

    //Find which generation changed, or what new generation was created by the import
    int ct = newGIDS.dcount(1);
    int gen = 1;
    for (int idx = 1; idx <= ct; idx++) {
      if (oldGIDs.locate(newGIDS.get(1, idx), 1, 1) < 1) {
        gen = idx;
      }
    }
    order_entry.setGen(gen, true);
    displayInformation(true);
    displayInformationUpdateUI(order_entry.getLedger(), -1, true);
  }

  private void deleteLineItem() {
    int row = table.getSelectedRow();

    if (row < 0 || row >= table.getRowCount()) {
      throw new IllegalArgumentException("Row #" + row + " does not exist in the table!");
    }

    String ldid = table.getAdditionalData(LDIDS_KEY, row).toString();

    // A row with no line ID is not a line item, so the table is only refreshed and the cursor put
    // back on the row.
    if (ldid == null || ldid.equals("")) {    // This row is not a line item
      redisplayAllLineItems();
      table.selectCellAt(row, 0);
      table.requestFocus();

      return;
    }

    LedgerGen ledger_gen = order_entry.getLedgerGen();
    Ledger    ledger     = order_entry.getLedger();

    // Cannot Delete DTS items
    if (ledger.isDTSShipment() || ledger.isDTSCredit()) {
      String msg = "Cannot delete items from a Direct Through Stock ";

      if (ledger.getMode().equals("T")) {
        msg += "Transfer.";
      } else if (ledger.isDTSCredit()) {
        msg += "Credit.";
      } else {
        msg += "Shipment.";
      }

      EclipseOptionPane.showErrorMessage("deleteDTS", order_entry, msg);

      return;
    }

    // Cannot delete items from a Linked CPO Transfer
    if (ledger.isLinkedTransfer()) {
      String msg = "Cannot delete items from a Central Purchase Order Transfer.";

      EclipseOptionPane.showErrorMessage("deleteCPO", order_entry, msg);

      return;
    }

    // Confirm before deleting a Central Purchase Order item that has linked transfers
    if (ledger.isLinkedPO() && !status_bar.getTransferLabelText().isEmpty()) {
      int ans = EclipseOptionPane.showOptionDialog("deleteCPOitem", order_entry,
              "Warning! This item has linked Transfers.\u00feAre you sure you want to delete this item?",
              "Central Purchase Order - Delete Line Item",
              3, new String[] { "Yes", "No" }, 1);
      if (ans != 0)
        return;

    }


    // Deleting the last item of an invoiced generation cancels the generation, if the control record allows it and the user is authorized
    if(ledger.getField(Ledger.ORDER_STATUS).equals("I") && ledger_gen.getLDIDs().dcount(1) == 1 ){
      boolean cancelInvoicedGenerationControl = Tools.readControlRecord("CANCEL.INVOICE.GEN").toBoolean(1,1);
      if(cancelInvoicedGenerationControl) {
        boolean change_ok = false;
        try {
          OESubroutine subr = new OESubroutine(order_entry.getLedger().getID(),
                  "CHECK.OE.CLOSED.AUTH.KEYS", 6);
          subr.setArg(0, order_entry.getLedger().getID());
          subr.setArg(1, order_entry.getLedger().getGen());
          subr.setArg(2, "SOE.CLOSED.ORDER.CANCEL");
          subr.call();
          change_ok = Tools.uniBoolean(subr.getArg(3));
        } catch (Exception e) {
          LOGGER.error("Failed to complete call to subroutine CHECK.OE.CLOSED.AUTH.KEYS.", e);
        }

        if (!change_ok) {
          EclipseOptionPane.showAuthorizationError(order_entry);
          return;
        }
        else {
          int ans = EclipseOptionPane.showConfirmDialog("Cancel Invoice", order_entry,
                  "If you delete the last invoiced item of the generation then the generation will be canceled \n"
                          + "Are you sure you want to delete this item?", "Deleting Last Invoiced Item",
                  5, 2);

          // 6 is taken as the confirming answer; any other answer cancels the delete.
          if (ans == 6) {
            String error = OrderTools.updateStatus(order_entry, ledger, "X", ledger.getGen(), "", "" , null, ledger_gen.getReturnAuthOK());

            // A non-empty error from the status change stops the delete so the line is kept.
            if (!error.equals("")) {
              EDynArray errorArr = new EDynArray(error);
              EclipseOptionPane.showConfirmDialog("Order Reconciled", order_entry,
                      "Error Cancelling previous Generation, GID:" + ledger.getField(Ledger.GEN_ID, ledger.getGen()) + ". " + errorArr, "Order Entry", 3, 4);
            return;
            }
          }
          else return;
        }
      }
    }

    OESubroutine subr = new OESubroutine(ledger,
                                         "JAVA.OE.SUBS.DEL.LINE",
                                         13, true, ldid);
    subr.setParentPane(order_entry);

    OEVars oe_vars = getOEVars(row);
    boolean delete_ok = false;
    boolean msg_flag = false;
    boolean abort = false;
    EDynArray actions = new EDynArray();
    EDynArray resps = new EDynArray();
    String credit_message = "";
    String credit_settings = "";

    try {
      // The delete call is repeated while the host raises a message, passing back the updated
      // vars, actions and responses, until it reports none or the user aborts.
      do {
        subr.setArg(0, oe_vars);
        subr.setArg(1, delete_ok);
        subr.setArg(2, msg_flag);
        subr.setArg(3, actions);
        subr.setArg(4, resps);
        subr.setArg(5, getLineItemCheckList());
        subr.setArg(6, ledger_gen.getOEView().getID());
        subr.setArg(12, show_prd_image);

        subr.call();

        delete_ok = Tools.uniBoolean(subr.getArg(1));
        msg_flag = Tools.uniBoolean(subr.getArg(2));
        oe_vars.setValue(subr.getArg(0));
        actions.setValue(subr.getArg(3));
        resps.setValue(subr.getArg(4));
        credit_message = subr.getArg(8);
        credit_settings = subr.getArg(10);

        if (!actions.equals("")) {
          abort = displayActions(row, actions, resps);
        }
      } while (!abort && msg_flag);

      // A warehouse request to close is only acted on when the user did not abort.
      if(!abort) {
        EDynArray closeWhReq = new EDynArray(subr.getArg(9));
        if(!closeWhReq.equals("")) {
          OrderTools.closeWarehouseRequest(order_entry, closeWhReq);
        }
      }

      setOEVars(oe_vars);

      ledger_gen.integrateViewData(new EDynArray(subr.getArg(7)));
      ledger_gen.setCreditMessage(credit_message);
      ledger_gen.setCreditSettingsMessage(credit_settings);
      order_entry.getStatusBar()
                 .setCreditMessageText(credit_message);
      order_entry.getStatusBar()
                 .setCreditSettingsText(credit_settings);
      // Resetting the last active row before redisplay forces the selected row to be treated as
      // newly entered.
      last_active_row = -1;
      redisplayAllLineItems();
      table.selectCellAt(row, 0);
      table.requestFocus();

      ldid = table.getAdditionalData(LDIDS_KEY, row).toString();

      // If the row now holding the cursor still has a line ID, or it is the first row, no session
      // update is sent; otherwise the line above is reported.
      if ((ldid != null) && (ldid.isEmpty() == false || row <= 0)) {
        return;
      }

      ldid = table.getAdditionalData(LDIDS_KEY, row - 1).toString();

      COEManager.getInstance().updateSession(order_entry, ldid);
    } catch (SessionException e) {
      String msg = "Error encountered while calling JAVA.OE.SUBS.DEL.LINE.";
      String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  /**
   * Holds one remotely added product queued while the table is being edited.
   */
  private class AddLineItemData {
    private String pn;
    private int qty;
    private String um;
    private String source;

    public AddLineItemData(String pn, int qty, String um, String source) {
      this.pn = pn;
      this.qty = qty;
      this.um = um;
      this.source = source;
    }

    public String getProduct() {
      return pn;
    }

    public int getQuantity() {
      return qty;
    }

    public String getUnitOfMeasure() {
      return um;
    }

    public String getSource() {
      return source;
    }
  }
}
