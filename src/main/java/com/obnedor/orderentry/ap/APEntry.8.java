package com.obnedor.orderentry.ap;
import com.obnedor.ContentPane;
import com.obnedor.Currency;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Entity;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.entity.EntityAdditionalAddress;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.CurrencyExchange;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.userdefined.UserDefinedDocumentPrint;
import com.intuit.dms.framework.logging.Logger;
import javax.swing.JMenuItem;

/**
 *
 * Accounts payable entry.
 *    RecurringAPLedger inherits from APEntry for
 *    recurring payables.
 * <p>
 * Supports debit memos, split payments
 * and multiple currencies.
 *
 */
public class APEntry extends ContentPane
  implements TableInputChangeListener, TableRowListener, InputChangeListener,
  TableViewChangeListener, MessageListener, EclipseDataListener
{
  private boolean allowPOUpd = false;
  protected boolean new_order;
  protected boolean changed;
  protected SessionId sid = new SessionId();
  protected String ap_id;
  protected String passed_id;
  protected String update_id;

  protected APInfo host_data;
  protected EDynArray ap_led;
  protected EDynArray ap_ar;
  protected EDynArray debitMemoCtrlRec;
  protected EDynArray originalDebitMemo;

  protected Entity bt_entity;
  protected Entity st_entity;

  protected InputField approved;

  protected NumberInput deduct_amt;
  protected NumberInput disc_amt;
  protected NumberInput payment_amt;
  protected NumberInput totals_diff;

  protected ECheckBoxMenuItem quick_mode;

  protected boolean is_recurring = false;
  private String glPostID = ""; //post ID for this transaction

  protected String old_rate;
  private EclipseTable po_table;
  private EclipseTable poVarTable;
  protected EclipseTable gl_table;
  private DefaultViewManager po_view_manager;
  protected DataValidation po_validation;
  protected EclipseTabbedPane tabs;
  protected JMenuItem currency;
  private InputField paymentType;
  private EclipseCheckBox paidChk;
  private boolean editClosedPeriodHeader = false;
  private boolean paymentSectionDisabled = false;
  private String userLock = "";
  private boolean allowToggle = true;

  private volatile boolean blockOnLedDetail = false;
  
  private static final String CLASS_NAME = APEntry.class.getName();
  
  protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  private Object lock = new Object();


  /**
   * A recurring ledger saves through its own saveData and skips the changed check. Otherwise
   * nothing is written unless changed is set, and false is returned when there is nothing to save
   * or fileIt fails.
   */
  private boolean save()
  {
    if (is_recurring)
      return((RecurringAPLedger)this).saveData();
    else if (changed)
    {
      // ap_id is captured before clearItems, which runs before the reload, so the same payable can
      // be reopened afterwards.
      String reload_id = ap_id;
      if (fileIt(20))
      {
    	  if(!paymentSectionDisabled){
	        // A card payment is processed only when the payment section is active, the paid box is
	        // ticked, and the payment type is neither of the two types tested here.
	        if(!isWFPayment(paymentType.getID()) && paidChk.isSelected() && !isBOFAPayment(paymentType.getID())){          	
	        	procCCPayment();
	        }
    	  }

        // The session is released before the screen is cleared and the vendor reloaded.
        sid.release();
        clearItems();
        // passed_id is pointed at the saved payable only for the selectVendor call and is then put
        // back, so its caller-supplied value is kept.
        String sv_passed_id = passed_id;
        passed_id = reload_id;
        selectVendor(false);
        passed_id = sv_passed_id;
        return(true);
      }
    }
    return(false);
  }

  /**
   *  Print user-defined documents for this payable.
   */
  private void doPrintLabels()
  {
    UserDefinedDocumentPrint udPrint = new UserDefinedDocumentPrint (ap_id.toString(), 1, ""); 
    udPrint.setCallFrom ("1");
		
    EclipseWindowController.showDialog(this, udPrint, true);
  }

  /**
   * Show the additional addresses of the remit-to or ship-from vendor.
   */
  protected void viewEntityAddresses()
  {
    // The validation list begins with an empty entry, so a blank answer is possible and means the
    // user backed out.
    InputField field = new InputField("VendorType", new DataValidation(",Ship-From,Remit-To"), 1, false);
    field.setValue("S");
    field.setPreferredWidth(5);
    EDynArray ret = EclipseOptionPane.showInputDialog("RemitTo or ShipFrom", this,
    	"Remit-To or Ship-From Vendor?", field);
    if(ret.toString(1, 1, 1).equals("")){
      return;
    }

    // Ship-from is the default because the field starts at "S". Only an explicit "R" switches to
    // the remit-to vendor.
    EDynArray name = st_entity.getField(Entity.NAME);
    EDynArray addr = st_entity.getField(Entity.ADDRESS);
    if(ret.toString(1, 1, 1).equals("R")){
      name = bt_entity.getField(Entity.NAME);
      addr = bt_entity.getField(Entity.ADDRESS);
    }
    EntityAdditionalAddress add = new EntityAdditionalAddress(name, addr, true);
    EclipseWindowController.showDialog(this, add, true);
  }

  protected void manualCheck()
  {
    cutManualCheck();
  }

  /**
   * Generate a manual check for the A/P ledger.
   */
  protected void cutManualCheck()
  {
    // A manual check needs an approved payable and at least one pay date not yet paid off.
    if(!Tools.uniBoolean(approved.getID()))
    {
      EclipseOptionPane.showErrorMessage("Must be Approved", this, "The payable must be approved first.");
      return;
    }
    EDynArray pay_dates = host_data.get(24);
    EDynArray paid_offs = host_data.get(23, 4);
    boolean all_paid = true;
    // Pay dates are scanned from the last to the first. The scan stops at the first unpaid one,
    // since one is enough to go ahead.
    for (int ct = pay_dates.dcount(1), j = ct; j > 0; j--)
      if(!Tools.uniBoolean(paid_offs.get(1, 1, j)))
      {
        all_paid = false;
        break;
      }
    if(all_paid)
    {
      //all pay dates have been paid off
      EclipseOptionPane.showErrorMessage("No Open Pay Dates", this, "No more open pay dates exist!");
      return;
    }
    //ask for post-id if there is a diff and not editing a closed period
    if(Tools.uniDouble(totals_diff.getID()) != 0.0 && !editClosedPeriodHeader)
    {
      do{glPostID = getPostID();}
      while(glPostID == null);
    }

    if(fileIt(23))
    {
      try{
        String name = bt_entity.getField(Entity.NAME).get(1, 1, 1).toString();
        ManualCheck dialog = new ManualCheck(ap_id, name, ap_led, ap_ar, getSessionID());
        EclipseWindowController.showDialog(this, dialog, true);
        // Once the check dialog closes, the payable counts as saved and not new, so moving to the
        // next item raises no unsaved-changes prompt.
        changed = false;
        new_order = false;
        nextItem(false);
      }
      catch(SessionException e)
      {
    	LOGGER.error("encountered error while creating new ManualCheck", e);
        EclipseOptionPane.showErrorMessage("Network Error", this, "Unable to create a new ManualCheck()");
      }
    }
  }

  /**
   * Returns the vendor number to act on, or null if the user dismisses the choice. A non-recurring
   * payable takes pay-to and ship-from from host_data fields 26 and 27, a recurring one from the
   * two entities. If both are the same vendor no menu is shown.
   */
  protected String promptVendor(String title)
  {
    String bt_cn = (!is_recurring) ? host_data.get(26).toString() :
        bt_entity.getID();
    String st_cn = (!is_recurring) ? host_data.get(27).toString() :
        st_entity.getID();
    String ret = null;
    if(bt_cn.equals(st_cn))
      ret = bt_cn;
    else
    {
      EDynArray ids = new EDynArray("Select Pay-to Vendor\u00fdSelect Ship-from Vendor");
      MenuTableDialog dialog = new MenuTableDialog(this, title, ids, ids);
      dialog.showDialog();
      // Row 0 is the pay-to entry and row 1 the ship-from entry, in the order of the value-mark
      // list above. A negative row means nothing was picked.
      if(dialog.getSelectedRow() < 0)
        return(null);
      else if(dialog.getSelectedRow() == 0)
        ret = bt_cn;
      else //1
        ret = st_cn;
    }
    return (ret);
  }

  /**
   * Cancel the payable after confirmation.
   */
  protected void cancelIt()
  {
    // A new order has nothing filed yet to cancel. An order locked by another user must be
    // released before the payable can be cancelled.
    if(new_order)
    {
      EclipseOptionPane.showMessageDialog("New not allowed", this,
        "You cannot cancel a new order. Instead, exit without saving.", "A/P Entry", 3);
    }
    else if(isJMOrderLocked()) {
      EclipseOptionPane.showMessageDialog("Order locked", this,
        "Order "+Tools.field(ap_led.get(83, 2).toString(), ".", 1)+" is locked by user "+userLock+".\nYou cannot cancel the payable until the order is released", "A/P Entry", 3);
    }
    else
    {
      int op = EclipseOptionPane.showConfirmDialog("Cancel Sure", this,
        "Are you sure you want to cancel this payable?", getTitle(), 5);
      // 6 is the confirm dialog's yes answer. Any other answer leaves the payable as it was.
      if(op != 6)
        return;

      String comment = "";
      // A change comment is asked for only when field 21 of ap_ar holds no 'D'.
      if (ap_ar.get(21).toString().indexOf ('D') < 0)
        comment = getChangeComment ();

      boolean success = true;
      // Debit memos are cancelled first when one was loaded with the payable or the host still
      // reports one. The payable itself is cancelled only if that step succeeds.
      if(!this.originalDebitMemo.equals("") || !new EDynArray(getDebitMemoInfo(ap_id)).equals(""))
        success = cancelDebitMemo(ap_id, comment, "Cancel", "");

      if(success)
      {
        success = update(comment, 19, true, false);
        if(success)
          nextItem(false);
      }
    }
  }

  protected void findPO()
  {
    blockOnLedDetail();
    tabs.setSelectedIndex(0);
    po_view_manager.setView(0);
    po_table.doSearch(1);
    po_table.requestFocus();
  }

  protected void reconcileVariancePO()
  {
    getTaskManager().submitAsynchronousTask(new Runnable() {
      public void run()
      {
        reconcileVariancePOImpl();
      }
    });
  }
  
  /**
   * This runs as an asynchronous task (see reconcileVariancePO). The shared PO data is only
   * touched while holding lock.
   */
  protected void reconcileVariancePOImpl()
  {
    blockOnLedDetail();
    EDynArray poIDs = null;
    try{
      EclipseSubroutine sbr = new EclipseSubroutine("PO.VARIANCE.GET.REC", 2);
      sbr.setArg(0, ap_id);
      sbr.call();
      poIDs = new EDynArray(sbr.getArg(1));
    }
    catch(Exception e){
      final String msg = "Error encountered while calling PO.VARIANCE.GET.REC.";
      final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
    if(poIDs != null && !poIDs.equals("")) {
      synchronized(lock) {
        int poCnt = poIDs.dcount();
        EDynArray poDispList = new EDynArray(po_validation.getTableDisplayList());
        EDynArray poData = new EDynArray(getPOData());
        EDynArray dispList = new EDynArray();
        EDynArray idList = new EDynArray();
        EDynArray unrcvdPOs = new EDynArray();
        int idCnt = poDispList.dcount(1);
        // ctr counts the matched rows separately from i, so idList and dispList stay packed with
        // no gaps. A PO line whose field 8 is "1" is skipped.
        for(int ctr = 1, i = 1; i <= idCnt; i++) {
          if(!poData.get(i, 8).equals("1")) {
            String tmpPO = poDispList.get(1, i, 1).toString();
            for(int j = 1; j <= poCnt; j++) {
              String orderID = poIDs.get(j).toString();
              // A display entry matches when it begins with the variance order ID. For example,
              // order "1234" matches the entry "1234.1".
              if(Tools.subString(1, orderID.length(), tmpPO).equals(orderID)) {
                idList.set(1, ctr, poDispList.get(1, i, 1));
                dispList.set(1, ctr, poDispList.get(1, i));
                // unrcvdPOs holds each order ID once, however many of its lines match.
                if(Tools.locate(orderID, unrcvdPOs.get(), 1) < 0)
                  unrcvdPOs.set(unrcvdPOs.dcount()+1, orderID);
                ctr++;
              }
            }
          }
        }
        if(!idList.get(1).equals("")) {
          poVarTable.setData(unrcvdPOs);
          poVarTable.setVisible(true);

          EDynArray headings = new EDynArray("Order\u00fdReceived Date\u00fdAmout");
          MenuTableDialog selectDialog = new MenuTableDialog(this, "Received PO Selection", headings, dispList, idList);
          selectDialog.showDialog();
          String receivedPO = selectDialog.getSelectedID().toString();
          if(!receivedPO.equals("")) {
            po_table.requestFocus();
            // allowPOUpd is set before the change event is built and fed straight to
            // POValueChanged. This acts as if the user had typed the chosen PO into row 0, column
            // 1.
            allowPOUpd = true;
            String oldValue = po_table.getValueAt(0,1).toString();
            po_table.setValueAtAbsolute(receivedPO,0,1,false);
            TableInputChangeEvent evt = new TableInputChangeEvent(this, receivedPO, oldValue, receivedPO, receivedPO,0,1);
            POValueChanged(evt);
            if (!quick_mode.isSelected() && allowToggle)
              toggleQuickMode(true);
          }
        }
      }
    }
  }

  /**
   * this will set the pay dates and amounts in host_data
   */
  protected void splitPayments()
  {
    if(isViewOnly())
      return;
    if(payment_amt.getLongValue() == 0)
    {
      EclipseOptionPane.showErrorMessage("Pay Amount Required", this,
        "You must have a payment amount before entering split payments.");
      return;
    }

    EDynArray pay_dates = host_data.get(24);
    EDynArray split_amts = host_data.get(23);
    // With fewer than two pay dates and no split amounts yet, the first split row is seeded from
    // the current payment, discount and deduction entries.
    if(pay_dates.dcount(1) < 2 && split_amts.get(1, 4).equals(""))
    {
      //set the split amts from the entry boxes to default
      split_amts.setValue("");
      split_amts.set(1, 1, payment_amt.getID());
      split_amts.set(1, 2, disc_amt.getID());
      split_amts.set(1, 3, deduct_amt.getID());
    }

    SplitPayments spay = new SplitPayments(payment_amt.getLongValue(),
                                      disc_amt.getLongValue(),
                                      deduct_amt.getLongValue(),
                                      pay_dates, split_amts);
    EclipseWindowController.showDialog(this, spay, true);
    // SplitPayments edits pay_dates and split_amts. The results are compared with host_data as
    // text, and only a real difference marks the payable changed. Field 25 flags a split, meaning
    // more than one date.
    if(!host_data.get(24).toString().equals(pay_dates.toString()) ||
        !host_data.get(23).toString().equals(split_amts.toString()))
    {
      changed = true;
      //one or more changed, so let's set the summary
      if(pay_dates.dcount(1) > 1)
      { //more than one date
        setPayDate("Split");
        host_data.set(25, "1");
      }
      else
        host_data.set(25, "");
      //store the new dates and amounts
      host_data.set(24, pay_dates);
      host_data.set(23, split_amts);
    }
  }

  protected void currency()
  {
    if (isViewOnly ())
      return;

    // The stored rate is kept scaled by four decimal places (MR4). A blank rate is taken as 1, for
    // example "" becomes a rate of 1.0.
    old_rate = Tools.oconvMR (ap_led.get (92,1,2).toString (), 4);
    if (old_rate.equals (""))
      old_rate = "1";

    CurrencyExchange currency_exchange = new CurrencyExchange (this,
        Double.valueOf (old_rate).doubleValue (),
        ap_led.get (92,1,1).toString (), true);
    EclipseWindowController.showDialog (this, currency_exchange, true);
    if (currency_exchange.isUpdated ()) {
      // Choosing the base currency stores a blank currency code rather than the code itself.
      if (Tools.readControlRecord ("BASE.CURRENCY").toString ().equals (currency_exchange.getNewCurrency ()))
        ap_led.set (92, 1, 1, "");
      else
        ap_led.set (92, 1, 1, currency_exchange.getNewCurrency ());

      ap_led.set (92, 1, 2, Tools.iconvMR (Double.valueOf (currency_exchange.getNewRate ()), 4));

      if (!is_recurring)
        doCurrency ();
      else {
        changed = true;
        ((RecurringAPLedger) this).ap_currency = new Currency (Tools.oconvMR (Double.valueOf (currency_exchange.getNewRate ()), 0),
          currency_exchange.getNewCurrency ());
        setCurrency ();
        // For recurring payables a currency code of "@@@" clears both the code and the rate.
        if (ap_led.get (92, 1, 1).equals ("@@@")) {
          ap_led.set (92, 1, 1, "");
          ap_led.set (92, 1, 2, "");
        }
      }
    }
  }

  protected void createDebitMemo()
  {
    //don't allow debit memo of a debit memo
    String memoType = ap_ar.get(44).toString();
    // A payable whose field 44 holds a memo type other than blank or "0" is already a debit memo
    // and cannot get another.
    if (!memoType.equals("") && !memoType.equals("0"))
    {
      EclipseOptionPane.showErrorMessage("createMemoError", this,
         "Cannot create a debit memo for a debit memo!");
      return;
    }

    //check if G/L posting acct is set up
    debitMemoCtrlRec = Tools.readControlRecord("AUTO.DEBIT.MEMO.SETUP");
    // Memos can only be created when fields 1 and 2 of the setup control record are both filled.
    // The code treats these as the G/L posting account setup.
    if (debitMemoCtrlRec != null
          && !debitMemoCtrlRec.get(1).equals("")
            && !debitMemoCtrlRec.get(2).equals(""))
    {
      AutomatedDebitMemo debitMemo = new AutomatedDebitMemo(ap_id, false, "", ap_led);
      EclipseWindowController.showDialog(this, debitMemo, true, true);

      //if user created cost debit memo, add it as a posting in g/l table
      EDynArray costDebitInfo = debitMemo.getCostDebitMemoInfo();
      if(!costDebitInfo.equals(""))
      {
        addDebitMemoGLPosting("DCM", costDebitInfo);
      }

      //if user created qty debit memo, add it as a posting in g/l table
      EDynArray qtyDebitInfo = debitMemo.getQtyDebitMemoInfo();
      if(!qtyDebitInfo.equals(""))
      {
        addDebitMemoGLPosting("DQM", qtyDebitInfo);
      }

      //reflect in button whether or not a debit memo exists
      setDebitMemoEnabled();
    }
    else
    {
      EclipseOptionPane.showErrorMessage("createMemoError", this,
         "G/L posting account must be set up in Automated Debit Memo Setup!");
    }
  }

  /*
   * Displays debit memo info for this payable. For a debit memo payable the original payable is
   * reviewed; for a payback memo, the payable behind the original debit memo.
   */
  protected void reviewDebitMemo()
  {
    String origAPId = this.ap_id;
    String memoType = ap_ar.get(44).toString();
    // A debit memo points through field 43 to its original payable. A payback memo needs a second
    // hop through the AR record to reach the payable behind the original memo, and to take that
    // memo's type.
    if(!memoType.equals("") && !memoType.equals("0"))
    {
      origAPId = ap_ar.get(43).toString();
      if(memoType.equals("DFP") || memoType.equals("DCP")
          || memoType.equals("DQP"))
      {
        EDynArray dmRec = Tools.readRecord("AR", origAPId);
        origAPId = dmRec.get(43).toString();
        memoType = dmRec.get(44).toString();
      }
    }

    AutomatedDebitMemo debitMemo = new AutomatedDebitMemo(origAPId, true, memoType, ap_led);
    EclipseWindowController.createWindow(this, debitMemo, "Automated Debit Memo Review");
  }

  /*
   * Cancels debit memos for origAPId. If origAPId is blank, the current debit memo payable is canceled after
   * confirmation. A payback memo closes its review window once canceled. If cancelAbortPayable is true, the
   * payable data is reloaded from the subroutine. If cancelAbortPayable is blank, the window is closed and the
   * original payable is opened.
   */
  protected boolean cancelDebitMemo(String origAPId, String comment, String cancelAbortPayable, String cancelDebitMemoId)
  {
    String debitMemoType = "";
    boolean isPB = false;
    // A blank origAPId means "cancel the debit memo on screen". Only this path asks for
    // confirmation and fills in the memo type.
    if(origAPId.equals(""))
    {
      origAPId = ap_ar.get(43).toString();
      debitMemoType = ap_ar.get(44).toString();
      int op = EclipseOptionPane.showConfirmDialog("Cancel Sure", this,
        "Are you sure you want to Cancel this Debit Memo?", getTitle(), 5);
      if(op != 6)
        return false;

      if (ap_ar.get(21).toString().indexOf ('D') < 0)
        comment = getChangeComment ();

      // find out if it is a payback memo
      if(debitMemoType.equals("DFP") || debitMemoType.equals("DCP")
          || debitMemoType.equals("DQP"))
      {
        isPB = true;
        //get the original ap id
        EDynArray dmRec = Tools.readRecord("AR", origAPId);
        origAPId = dmRec.get(43).toString();
      }
    }
    boolean cancelPayable = Tools.uniBoolean(cancelAbortPayable);
     try{
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.AP.CANCEL.DEBIT.MEMO", 9);
        subr.setArg(0, origAPId);
        subr.setArg(1, cancelDebitMemoId);
        subr.setArg(2, debitMemoType);
        subr.setArg(3, comment);
        subr.setArg(4, cancelPayable);
        subr.call();
        String errMsg = subr.getArg(7);
        // An error is shown and logged. The call goes on anyway unless the subroutine also raised
        // the abort flag in argument 8.
        boolean abort = Tools.uniBoolean(subr.getArg(8));
        if(!errMsg.equals(""))
        {
          EclipseOptionPane.showErrorMessage("DEBIT_MEMO_CNCL_ERR", this, errMsg);
          LOGGER.error(errMsg);
          if(abort)
            return false;
        }
        //user is already viewing review window for payback, so close it
        if(isPB)
        {
          closeWindow(false);
          return true;
        }
        //parent payable was canceled
        if(cancelPayable)
        {
          //refresh data changed by the subroutine
          this.ap_led = new EDynArray(subr.getArg(5));
          this.ap_ar = new EDynArray(subr.getArg(6));
          this.update_id = Tools.uniString(ap_led.get(82));
        }
        //clear the stored lines in the g/l table
        gl_table.clearTable();
     }
     catch(Exception e)
     {
       EclipseOptionPane.showErrorMessage("DEBIT_MEMO_CNCL_ERR", this,
          "Error cancelling debit memo: "+e.getMessage());
       LOGGER.error(e.getMessage(), e);
     }

     /*
      * For a debit memo payable with cancelAbortPayable blank, close this window
      * and open the original payable.
      */
     if(cancelAbortPayable.equals("") && !ap_ar.get(43).toString().equals(""))
     {
        closeWindow(false);
        APEntry ap = new APEntry(origAPId, false);
        EclipseWindowController.createWindow(this, ap, "AP Entry");
     }

     return true;
  }

  /*
   * Creates a pay back debit memo for original ap_id. User is prompted to select pay back reason.
   */
  protected void paybackDebitMemo()
  {
    int op = EclipseOptionPane.showConfirmDialog("Payback", this,
        "Are you sure you want to Pay Back this Debit Memo?", getTitle(), 5);
    if(op != 6)
      return;

    //get pay back reason
    EDynArray ctrlRec = Tools.readControlRecord("AUTO.DEBIT.MEMO.SETUP");
    EDynArray validReasons = ctrlRec.get(4);
    InputField reasonField = new InputField("PaybackReason", new DataValidation(validReasons), -1, false);
    EDynArray validReason = EclipseOptionPane.showInputDialog("ValidReasons", this,
                            "Pay Back Reason", reasonField);
    if(validReason.get(1, 1, 1).equals(""))
      return;

    //call subroutine to create debit memo payback
    String origAPId = ap_ar.get(43).toString(), origMemoType = ap_ar.get(44).toString();
    String newPayId = "", memoType = "";

    // Each debit memo type maps to its payback type: DFM to DFP, DCM to DCP and DQM to DQP. Any
    // other type sends a blank type to the subroutine.
    switch(origMemoType)
    {
      case "DFM":
        memoType = "DFP";
        break;
      case "DCM":
        memoType = "DCP";
        break;
      case "DQM":
        memoType = "DQP";
        break;
      default:
        memoType = "";
        break;
    }

    String addlData = validReason.get(1, 1, 1).toString();
    //Get original debit memo amount
    EDynArray dmRec = getDebitMemoInfo(origAPId);
    // The payback amount is the original memo amount recorded against this payable, taken from
    // value 2 at the same position. If the payable is missing from the list, nothing is created.
    int dmPos = Tools.locate(this.ap_id, dmRec, 1, 0);
    if(dmPos < 0)
    {
      EclipseOptionPane.showErrorMessage("PayBackError", this,
                "Could not retrieve original Debit Memo Amount");
      return;
    }
    String debitAmount = dmRec.get(2, dmPos).toString();

    try{
       EclipseSubroutine subr = new EclipseSubroutine("AP.AUTO.CREATE.DEBIT.MEMO", 6);
         subr.setArg(0, memoType);
         subr.setArg(1, this.ap_id);
         subr.setArg(2, debitAmount);
         subr.setArg(3, addlData);
         subr.call();
         String errMsg = subr.getArg(5);
         if(!errMsg.equals(""))
         {
           EclipseOptionPane.showErrorMessage("DEBIT_MEMO_ERR", this, errMsg);
           LOGGER.error(errMsg);
           return;
         }
         newPayId = subr.getArg(4);
     }
     catch(Exception e)
     {
      EclipseOptionPane.showErrorMessage("DEBIT_MEMO_CALL_ERR", this,
          "Error creating payback debit memo: "+e.getMessage());
        LOGGER.error(e.getMessage(), e);
         return;
     }

     //close for the next program to take over
     this.update("", 22, false, false);
     closeWindow(false);
     //launch payback memo window
    APEntry ap = new APEntry(newPayId, false);
    EclipseWindowController.createWindow(this, ap, "AP Entry");
  }
}
