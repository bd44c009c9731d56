package com.obnedor.orderentry;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PromptsManager;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.OrderEntryProductValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.purchase.ProductSalesHistoryGrid;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The order entry body panel.
 */
public class OEBody extends OETabPanel implements ListSelectionListener, EditabilityVerifier, CellChangeNotifier, ActionListener, TableInputChangeListener, TableRowListener, EclipseMinimizeListener
{
  private static final String CLASS_NAME      = OEBody.class.getName();
  private static final Logger LOGGER          = Logger.getLogger(CLASS_NAME);
  private static final String ADDITIONAL_KEY;
  private static final String LDIDS_KEY;
  private static final String FLAGS_KEY;

  private static final EDynArray MESSAGE_RESET;

  private OrderEntry order_entry;

  private EclipseTable table;

  private ProductSalesHistoryGrid product_sales_history;

  private int last_selected_row;
  private int last_active_row;

  // Holds information regarding what lines can be substituted on
  private EDynArray subs_entry_xref;

  private ECheckBoxMenuItem auto_schedule_menu;
  private ECheckBoxMenuItem auto_sourcing_menu;

  private boolean synop_view = false;

  private ECheckBoxMenuItem showProductHistory;

  private boolean stopActionDisplay = false;
  private OrderEntryProductValidation curr_val;
  private EDynArray messageCache_actions = new EDynArray();
  private EDynArray messageCache_responses = new EDynArray();
  private boolean collecting_history_data = false;
  private Object collectLock = new Object();
  private volatile int load_history_data_for_row = -1;

  private EDynArray overriddenLdids;
  private OEInfoBodyPanel infoPanel;

  private boolean displayOEPrompt = true;

  protected EDynArray getCPOTransfers(int row) {
    Object o = table.getAdditionalData(FLAGS_KEY, row);
    if (o != null)
      return new EDynArray(o).get(1, 9);
    return new EDynArray();
  }

  private void setMessageCache(EDynArray actions, EDynArray responses, String... action_id_exceptions) {
    // Cache the actions and responses, leaving out the given action ids.
    messageCache_actions = new EDynArray(actions);
    messageCache_responses = new EDynArray(responses);

    if (action_id_exceptions != null) {
      for (int ct = 0; ct < action_id_exceptions.length; ct++) {
        String action_id = action_id_exceptions[ct];
        FieldKey pos = messageCache_actions.findString(action_id);
        if (pos != null)
          messageCache_actions.delete(pos.am_pos);
        int int_pos = 0;
        if ((int_pos = messageCache_responses.locate(action_id, 1, 1)) > 0) {
          messageCache_responses.delete(1, int_pos);
          messageCache_responses.delete(2, int_pos);
        }
      }
    }
  }

  private boolean checkPDW(String pn, int row)
  {
    try
    {
      boolean val_mode           = curr_val.getPDWTabIndicator();
      boolean userSelectedProduct = false;
      EDynArray record_ids       = curr_val.getAllRecordIds();
      if (record_ids != null && record_ids.dcount(1) > 0)
      {
        userSelectedProduct = (record_ids.locate(pn, 1, 0) > 0);
      }
      if (!val_mode || !userSelectedProduct)
      {
        return true;
      }

      EclipseSubroutine subr = new EclipseSubroutine("PDW.GET.PRD.ID", 3);
      subr.setArg(0, pn);
      subr.call();

      String pdw_pn = subr.getArg(0);
      String test = subr.getArg(1);

      if (!test.equals(""))
      {
        String prompt = PromptsManager.getPrompt("%52");
        EclipseOptionPane.showMessageDialog("f1", order_entry, prompt);
        table.setIDValueAt(test, row, 1, false);
        curr_val.clearPDWTabIndicator();
        return true;
      }

      // Find the nonstock definition based on PDW config...
      if (!pdw_pn.startsWith("IDW"))
      {
        pdw_pn = "IDW" + pdw_pn;
      }
      String ldid = getLdidForRow( row );
      OENonstockEntry nonstock = new OENonstockEntry(order_entry.getLedger(), pdw_pn, ldid);
      String result = EclipseWindowController.showDialog(order_entry, nonstock, true);

      // If a nonstock entry was returned, put it on the row
      if ((result != null) && (!result.equals("")))
      {
        EDynArray nonStockResult = new EDynArray(result);
        String productID     = nonStockResult.get(1).toString();
        String productDesc   = nonStockResult.get(2).toString();
        ldid                 = nonstock.getLDID();

        table.setIDValueAt(productID, row, 1, false);
        table.setDisplayValueAt(productDesc, row, 1, false);
        table.setAdditionalData(LDIDS_KEY, ldid, row);

        curr_val.clearPDWTabIndicator();
        order_entry.setRedisplayAllLineItemFlag(true);
        return true;
      } else
      {
        // Clear the product ID...
        table.setIDValueAt("", row, 1, false);
        return false;
      }
    } catch (SessionException exc)
    {
      String msg = "Error encountered while calling PDW.GET.PRD.ID.";
      String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, exc);
      LOGGER.error(msg, exc, addlInfo);
      return true;
    }

  }

  /**
   * Call to set value to input field of eclipsetable
   */
  public void updateInputField(int row, String new_value, int col, boolean help, boolean changed, String oldValue)
  {
    doUpdateInput(row, 1, new_value, col, help, changed, oldValue);
  }

  /**
   * Returns the internal variables block for the current line item
   * as pointed to by body panel.
   */
  public OEVars getOEVars(int row)
  {
    LedgerGen ledger_gen = order_entry.getLedgerGen();
    Ledger ledger = ledger_gen.getLedger();
    OEVars vars = new OEVars();
    String ldid = table.getAdditionalData(LDIDS_KEY, row).toString();

    vars.set(OEVars.OID, ledger.getID());
    vars.set(OEVars.GEN, ledger.getGen());
    vars.set(OEVars.LDID, ldid);
    vars.set(OEVars.MODE, ledger.getMode());
    vars.set(OEVars.QSIGN, ledger.getQSign());
    vars.set(OEVars.NEW_ORDER, ledger.isNewItem());
    vars.set(OEVars.NEW_ITEM, ldid.equals(""));
    vars.set(OEVars.POST_ENTRY, false);
    vars.set(OEVars.VIEW_ONLY, ledger.isViewOnly());
    vars.set(OEVars.LOG_MV, ledger.getLogMV());

    return vars;
  }

  /**
   * Sets the internal ledger related vars from the specified vars.
   */
  public void setOEVars(OEVars vars)
  {
    order_entry.getLedger().addLogMV(vars.get(OEVars.LOG_MV));
  }


  /**
   * Cleans the product descriptions returned in po.entry.select() to include
   * only the description and not the details flag.
   * @param data the dynamic array containing the po.entry.select() data
   */
  protected void cleanProdDesc(EDynArray data)
  {
    int row;
    int rowCount = data.dcount();

    for (row = 1; row <= rowCount; row++)
    {
      // Keep only the text before the first subvalue mark in descs.
      data.set(row, 2, 2, Tools.field(data.toString(row, 2, 2), EDynArray.AT_SSVM, 1));
    }
  }


  /**
   * Cleans the product images returned in po.entry.select() by simply
   * stripping off the imgs from the dyn array
   * @param data the dynamic array containing the po.entry.select() data
   */
  protected void cleanProdImage(EDynArray data)
  {
    int row;

    int rowCount = data.dcount();
    for (row = 1; row <= rowCount; row++)
    {
      data.set(row, 13, "");
    }
  }


  /**
   * Checks to see if the user is in an acceptable state to navigate off of
   * this panel.
   * @return true if user can navigate from panel, false if tab
   *         selection must be denied.
   */
  @Override
  public boolean isLeavingTabAllowedImpl()
  {
    boolean return_value = false;


    if (order_entry.getLedger() != null)
    {
      // If the user is in view only mode that doesn't need to be saved then return true.
      if (order_entry.getLedger().isViewOnly() == true)
      {
        return_value = true;
      }
      else
      {
        // Otherwise try to close the order and return that status to the caller.
        return_value = order_entry.closeBody(false, false);
      }
    }


    if (return_value == true)
    {
      displayOEPrompt = true;
    }
    if (return_value == true)
    {
      // Restore the tooltip dismiss delay
      ToolTipManager.sharedInstance().setDismissDelay(4000);
      last_active_row = -1;
    }


    return return_value;
  }


  /**
   * Delegates the rule based required field check to the order entry.
   */
  @Override
  protected boolean checkRequiredFieldsByRule()
  {
    return order_entry.checkRequiredFieldsByRule(this);
  }


  /**
   * Redisplays the information when the state changes.
   */
  public void stateChanged(ChangeEvent e)
  {
    displayInformation(true);
  }

// ------------------- ListSelectionListener Implementation ----------------------//
  /**
   * Method forms the ListSelectionListener implementation that captures row selection
   * events and updates the information panel accordingly.
   */
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    // Nothing to do while action display is stopped.
    if (stopActionDisplay)
      return;

    if (table.getRowCount() <= 0)
      return;

    // Get required component handles
    int row     = table.getSelectedRow();
    int col     = table.getSelectedColumn();
    int row_ct  = table.getSelectedRowCount();

    if (row_ct > 1 || row == last_selected_row) {
      return;
    }
    if (row < 0 || row >= table.getRowCount())
    {
      return;
    }
    last_selected_row = row;

    updateActiveLineInfo();

    // If the selected row has no ldid, move the selection back to the first column
    if(getLdidForRow(row).equals("") && col != 0) {
      // Use a timer so that the selection happens after the pending events on the EDT.
      Timer t = new Timer(50, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          table.selectCellAt(row,0);
        }
      });
      t.setRepeats(false);
      t.start();
    }

    refreshOneProductSalesHistory(row);

    EDynArray lowActions = table.getAdditionalData(ADDITIONAL_KEY, row);
    if (lowActions != null)
    {
      // Retrieve actions for the selected row
      final EDynArray actions = table.getAdditionalData(ADDITIONAL_KEY, row).raise(1);
      if (actions == null)
        return;

      // Create a runnable to perform this processing
      Runnable r = new Runnable()
      {
        @Override
        public void run()
        {
          // Perform for each line item selection
          EDynArray addl_data = getActionAddlData(row);
          displayActions(addl_data, actions);
          parseActionAddlData(row, addl_data);
        }
      };
      order_entry.getTaskManager().submitTask(r);
    }

    infoPanel.loadPanelContent(OEDynamicFieldsPanel.PanelIds.PRODUCT.getId(), false, false, true);

    // Select the line item in the reminders tab
    infoPanel.selectReminderFor(getSelectedLineItemID());
  }


  private void refreshOneProductSalesHistory(final int row) {
    // Retrieve history information for the selected line item
    if (!showProductHistory.isSelected())
      return;

    Runnable r = new Runnable() {
      @Override
      public void run() {

        try {
          // This will make the grid display data loading the first time through
          boolean isShowingData = true;
          while (load_history_data_for_row > -1) {
            if (isShowingData) {
              product_sales_history.setDataLoading();
              isShowingData = false;
            }

            int row;
            String ldid = "";
            synchronized (collectLock) {
              row = load_history_data_for_row;
              load_history_data_for_row = -1;
            }

            Ledger ledger;
            try {
              ledger = order_entry.getLedger();
              ldid = table.getAdditionalData(LDIDS_KEY, row).toString();
            } catch (Exception ex) {
              product_sales_history.updateHistoryTable(new EDynArray());
              return;
            }
            if (ldid.equals("")) {
              product_sales_history.updateHistoryTable(new EDynArray());
              continue;
            }

            // Retrieve sales history information from host
            OESubroutine subr;
            try {
              subr = new OESubroutine(ledger, "JAVA.PO.GET.LINE.SLS.HIST", 4, false);
              subr.setArg(0, ledger.getID());
              subr.setArg(1, ledger.getGen());
              subr.setArg(2, ldid);
              subr.call();

              // Check if it was determined that this data is no longer of use before processing it.
              if (load_history_data_for_row > -1)
                continue;

              isShowingData = true;

              // Update the table with results of call to backend.
              EDynArray line_data = new EDynArray(subr.getArg(3));
              product_sales_history.updateHistoryTable(line_data);
            }
            catch(SessionException se) {
              isShowingData = true;
              LOGGER.error("Error calling host to retrieve Product Sales History Data", se);
              product_sales_history.setDataError();
            }
          }
        } finally {
          collecting_history_data = false;
        }
      }
    };
    synchronized (collectLock) {
      load_history_data_for_row = row;
      if (collecting_history_data)
        return;
      collecting_history_data = true;
    }
    ApplicationThreadPool.submit(r);
  }


  private boolean displayActions(int row, EDynArray actions, EDynArray resps)
  {
    EDynArray addl_data = this.getActionAddlData(row);
    return displayActions(addl_data, actions, resps);
  }


  private boolean displayActions(EDynArray addl_data, EDynArray actions)
  {
    return displayActions(addl_data, actions, new EDynArray());
  }


  private boolean displayActions(EDynArray addl_data, EDynArray actions, EDynArray resps)
  {
    Ledger ledger = order_entry.getLedger();

    // Filter any actions based on block controls
    checkForSingleDisplayMessages(actions, resps);

    boolean result = OEActionManager.displayActions(order_entry, ledger, addl_data, actions, resps, false);

    return result;
  }


  private void checkForSingleDisplayMessages(EDynArray actions, EDynArray resps)
  {
    // Iterate through each action-response pair
    int count = actions.dcount();
    for (int i = 1; i < count+1; i++)
    {
      EDynArray action = actions.get(i);
      String no_redisp_type = new String("" + action.toString(ActionManager.NO_REDISPLAY));
      if (!no_redisp_type.equals("") && table.getAdditionalData(no_redisp_type, table.getSelectedRow()) != null && Boolean.valueOf(table.getAdditionalData(no_redisp_type, table.getSelectedRow()).toString()))
      {
        // If the user has already seen this message, ignore it
        actions.remove(i);
        resps.remove(i);
        count--;
        i--;
      }
      else if (!no_redisp_type.equals(""))
      {
        // If the user has not seen the message yet, set the block so it won't display for the selected row
        blockMessage(no_redisp_type, table.getSelectedRow());
      }
    }
  }


  private void clearDisplayedActions(int row) {
    int count = MESSAGE_RESET.dcount();
    for (int i = 1; i < count + 1; i++) {
      setMessageBlock(MESSAGE_RESET.get(i).toString(), row, false);
    }
  }


  private void blockMessage(String message_type, int row)
  {
    setMessageBlock(message_type, row, true);
  }


  private void setMessageBlock(String message_type, int row, boolean viewed)
  {
    table.setAdditionalData(message_type, Boolean.valueOf(viewed), row);
  }

  private EDynArray getActionAddlData(int row)
  {
    EDynArray flags = table.getAdditionalData(FLAGS_KEY, row);
    if (flags == null) return new EDynArray();

    EDynArray data = new EDynArray();
    boolean lot_item     = flags.toString(LedgerGen.LI_FLAGS_PRD_STATUS).equals("9");
    boolean is_pn        = Tools.uniInt(table.getIDValueAt(row, 1)) > 0;

    data.set(OEActionManager.ADDL_LDID, table.getAdditionalData(LDIDS_KEY, row));
    data.set(OEActionManager.ADDL_LOT_ITEM_FLAG, lot_item);
    data.set(OEActionManager.ADDL_SUBS_XFER, subs_entry_xref);
    data.set(OEActionManager.ADDL_QTY_ORDERED, flags.toString(LedgerGen.LI_FLAGS_QTY_ORDERED));
    data.set(OEActionManager.ADDL_PRODUCT_ID, table.getIDValueAt(row, 1));
    data.set(OEActionManager.ADDL_PN_FLAG, is_pn);
    data.set(OEActionManager.ADDL_DUTY_ACTIVE, flags.toString(LedgerGen.LI_FLAGS_DUTY_ACTIVE));
    data.set(OEActionManager.ADDL_SHOULD_PROMPT_PAF, "");
    data.set(OEActionManager.ADDL_HAVE_PROMPTED_PAF, "");
    data.set(OEActionManager.ADDL_UPDATE_PAF, "");

    // Add an auto-schedule flag
    Ledger order = order_entry.getLedger();
    int sched_active = 0;
    int source_active = 0;
    String dts = "";

    if(order != null) {
      dts = order.getEField(Ledger.DTS_FLAG, 1).toString();
    }

    boolean isDts = dts.equals("W") || dts.equals("H");

    if (auto_schedule_menu.isSelected() && !isDts)
    {
      sched_active = Authorization.getLevel(order.getMode() + "OE.SCHEDULE");
      if (sched_active == 99 || sched_active == -1)
      {
        sched_active = 1;
      }
    }

    if (auto_sourcing_menu != null && auto_sourcing_menu.isSelected() && !isDts)
    {
      source_active = Authorization.getLevel("SOE.SOURCING");
      if (source_active == 99 || source_active == -1)
      {
        source_active = 1;
      }
    }

    data.set(OEActionManager.ADDL_SCHED_ACTIVE, sched_active);
    data.set(OEActionManager.ADDL_SOURCE_ACTIVE, source_active);

    return data;
  }


  private EDynArray getLineItemCheckList()
  {
    LedgerGen ledger_gen = order_entry.getLedgerGen();
    EDynArray result = new EDynArray();
    result.set(1, ledger_gen.getLDIDs());
    result.set(2, ledger_gen.getLineItemStamps());
    return result;
  }


  private void parseActionAddlData(int row, EDynArray data)
  {
    subs_entry_xref.setValue(data.toString(OEActionManager.ADDL_SUBS_XFER));

    EDynArray flags = new EDynArray(table.getAdditionalData(FLAGS_KEY, row));
    flags.set(LedgerGen.LI_FLAGS_DUTY_ACTIVE, data.toString(OEActionManager.ADDL_DUTY_ACTIVE));
    flags.set(LedgerGen.LI_FLAGS_SCHED_ACTIVE, data.toString(OEActionManager.ADDL_SCHED_ACTIVE));
    table.setAdditionalData(FLAGS_KEY, flags, row);
  }

  /**
   * Method retrieves the line item id selected on the body panel.
   * @return String containing the LD_ID of the selected line item.
   */
  public String getSelectedLineItemID()
  {
    int row = table.getSelectedRow();
    if(row >= 0)
    {
      EDynArray e = table.getAdditionalData(LDIDS_KEY, row);
      if (e == null)
      {
        e = new EDynArray();
      }
      return e.toString();
    }

    return ("");
  }


  public void setOverriddenLdids(EDynArray ldids)
  {
    overriddenLdids = ldids;
  }


  public EDynArray getOverriddenLdids()
  {
    return overriddenLdids;
  }


  public String getLdidForRow(int row)
  {
    EDynArray e = table.getAdditionalData(LDIDS_KEY, row);
    if (e == null)
    {
      e = new EDynArray();
    }
    return e.toString();
  }


  private void setProdDescView()
  {
    if (synop_view)
    {
      order_entry.setScreenSetting("Line View", "Synopsis");
    }
    else
    {
      order_entry.setScreenSetting("Line View", "Expanded");
    }
  }


  protected String getSelectedProductID()
  {
    int row = table.getSelectedRow();

    String pn = "";
    try
    {
      pn = table.getIDValueAt(row, 1);
    } catch (IllegalArgumentException e)
    { }
    return pn;
  }


  protected String selectEntity()
  {
    String st_cn = order_entry.getLedger().getField(Ledger.PRODUCT_ENTITY);
    String bt_cn = order_entry.getLedger().getField(Ledger.DOLLAR_ENTITY);
    String cn = bt_cn;

    if (!bt_cn.equals(st_cn)) // if they are not the same entity, prompt for selection.
    {
      String user_prompt = "";
      String auth_types = "";
      String dflt_prompt = "";

      String mode = order_entry.getLedger().getMode();
      if (mode.equals("P"))
      {
        user_prompt = "Use the pay-to or ship-from customer?";
        auth_types = ",Pay-to,Ship-from";
        dflt_prompt = "Pay-to";
      }
      else if (mode.equals("S"))
      {
        user_prompt = "Use the bill-to or ship-to customer?";
        auth_types = ",Bill-to,Ship-to";
        dflt_prompt = "Bill-to";
      }
      else if (mode.equals("T"))
      {
        user_prompt = "Use the From or To Branch?";
        auth_types = ",From-Branch,To-Branch";
        dflt_prompt = "From-Branch";
      }

      InputField prompt = new InputField("Auth_type", new DataValidation(auth_types), 11, false);
      prompt.setPreferredWidth(9);
      prompt.setValue(dflt_prompt);
      EDynArray cust_type = EclipseOptionPane.showInputDialog("SelectEntity", order_entry, user_prompt, prompt, "Entity Type");
      if (cust_type.toString().equals(""))
      {
        return "";
      }

      String val = cust_type.toString(1, 1, 1).substring(0,2).toUpperCase();
      if (val.equals("SH") || val.equals("TO"))
      {
        cn = st_cn;
      }
    }


    return cn;
  }

}
