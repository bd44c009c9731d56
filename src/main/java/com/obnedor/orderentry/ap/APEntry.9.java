package com.obnedor.orderentry.ap;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.edi.EDI810ReviewQueue;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Objects;
import javax.swing.table.TableModel;

public class APEntry extends ContentPane
  implements TableInputChangeListener, TableRowListener,
             InputChangeListener, TableViewChangeListener,
             MessageListener, EclipseDataListener {


  protected boolean new_order, changed;
  protected SessionId sid = new SessionId();
  protected boolean jm_update;
  protected String ap_id;      // hold key of open A/P
  protected APInfo host_data;
  protected EDynArray ap_led;  // hold A/P ledger data read for open A/P
  protected EDynArray debitMemoCtrlRec; //Holds DF.OPT records for Debit/Credit Memo's
  protected Entity bt_entity;
  protected Ledger ledger;

  protected NumberInput payment_amt, totals_diff;

  protected APDeductions ap_deductions = null;

  protected boolean is_recurring = false;


  private EclipseTable po_table;
  private EclipseTable open_table;

  protected EclipseTable gl_table;

  protected EclipseTabbedPane tabs;

  protected String advice;

  private boolean editClosedPeriodHeader = false;

  private volatile boolean blockOnLedDetail = false;

  protected static final Logger LOGGER
      = Logger.getLogger(APEntry.CLASS_NAME);

  private String cor_invoice;


  private String cor_url;

  /**
   * Adds a Debit or Credit Memo as a G/L line item in the first row with a blank
   * G/L name. The posting is NOT balanced with the total amount of the invoice, and
   * manual modification will have to be made in order to commit the Debit or Credit Memo.
   */
  protected void addDebitMemoGLPosting(String memoType, EDynArray debitInfo) {
    /* Find the first row with a blank G/L Name */
    int nextAvailRow = 0;
    // If no row has a blank G/L name, nextAvailRow stays 0 and the memo is written into the first
    // row.
    int rowCnt = gl_table.getRowCount();
    for (int i = 0; i < rowCnt; i++) {
      if (gl_table.getDisplayValueAt(i, 1).equals("")) {
        nextAvailRow = i;
        break;
      }
    }
    /* Set G/L Branch to that of the Invoice's Primary G/L Account */
    String glBr = ap_led.get(2, 1, 3).toString();
    String glNo = "";
    String debitAmount = debitInfo.get(2).toString();
    // DCM takes its G/L account from field 1 of the control record and DQM from field 2. Any other
    // type leaves glNo empty.
    if (memoType.equals("DCM")) { /* Debit Memo */
      glNo = debitMemoCtrlRec.get(1).toString();
    }
    else if (memoType.equals("DQM")) { /* Credit Memo */
      glNo = debitMemoCtrlRec.get(2).toString();
    }
    EDynArray addl_data = new EDynArray();
    addl_data.set(1, 1, glBr);
    addl_data.set(1, 2, glNo);
    addl_data.set(1, 3, debitAmount);
    // GL_DATA for the row is set before the visible cells are filled, with value 1 holding branch,
    // account and amount.
    gl_table.setAdditionalData("GL_DATA", addl_data, nextAvailRow);
    String glDesc = "";
    // A failed description lookup is only logged. The posting goes ahead with a blank G/L name.
    try {
      glDesc = Tools.oconv(glNo, "TGENLED;X;3;3");
    }
    catch (Exception ex) {
      LOGGER.error("Error reading G/L description for G/L Id", ex);
    }
    // Tab 1 is selected and focused first so that the cell writes below land on the visible G/L
    // table.
    tabs.setSelectedIndex(1);
    gl_table.requestFocus();
    gl_table.selectCellAt(nextAvailRow, 1);
    gl_table.setValueAtAbsolute(glBr, nextAvailRow, 0, false);  /* Set G/L Branch */
    gl_table.setValueAtAbsolute(debitAmount, nextAvailRow, 3, false);  /* Set G/L Debit Amount */
    gl_table.setValueAtAbsolute(glNo, nextAvailRow, 1, false);  /* Set G/L Account */
    gl_table.setDisplayValueAt(glDesc, nextAvailRow, 1, false); /* Display G/L Name */
    changed = true;
    // The update call validates the new account. It runs after changed is set, so the memo counts
    // as an unsaved change.
    update("", 0, true, false); /* Validate the new G/L Account */
  }

  /**
   * Rule to test whether or not an account is a job account.  Here, a job account is
   * a string beginning with "@JOBNO=".
   */
  protected boolean isJobMgmt(String jobNum) {
    // Only strings of 7 or more characters are cut down to their first 7 before the compare.
    // Shorter strings can never equal the 7-character "@JOBNO=", so they return false.
    if (jobNum.length() > 6) {
      jobNum = jobNum.substring(0, 7);
    }
    return "@JOBNO=".equals(jobNum);
  }

  /**
   * Simple function to get job account number, the text after the first 7 characters.
   * If the string is not longer than 6 characters, returns an empty string.
   */
  protected String getJobNum(String jobNum) {
    String retstring = "";
    int strlength = jobNum.length();

    // A string of exactly 7 characters gives "" from substring(7, 7). For example, "@JOBNO=1234"
    // gives "1234". The prefix itself is not checked.
    if (strlength > 6){
      retstring = jobNum.substring(7, strlength);
    }
    else {
      retstring = "";
    }
    return retstring;
  }

  /**
   * Provides a window for entering notes on the A/P.
   */
  protected void editNotes() {
    // The AP.EDIT.VIEW.ONLY.NOTES key lets a user edit notes even when the pane is view only.
    boolean can_ed = Authorization.checkKey("AP.EDIT.VIEW.ONLY.NOTES");
    boolean v_only = isViewOnly() && !can_ed;
    TextAreaDialog notes_window = new TextAreaDialog("A/P Notes", "A/P Notes", 5, 70, v_only);
    notes_window.setID(ap_led.get(80).toString());
    String result = EclipseWindowController.showDialog(this, notes_window, true);
    if (!v_only && !result.equals("Cancel")) {
      String new_notes = notes_window.getID();
      if (!new_notes.equals(ap_led.get(80).toString())) {
        changed = true;
        ap_led.set(80, new_notes);
      }
      // In view-only mode the normal save path is not used, so the notes are written straight to
      // attribute 80 of the LEDGER record. The record key is the part of ap_id before the first
      // ".". Recurring entries are excluded from this write.
      if (isViewOnly() && can_ed && !is_recurring) {
        Tools.writeRecord("LEDGER", Tools.field(ap_id, ".", 1), new_notes, 80);
      }
    }
  }

  /**
   * Provides a window for entering notation on advice printout.
   */
  protected void editAdvice() {
    boolean viewOnly = isViewOnly();
    // Editing a closed-period header allows the advice text to change even when the pane is view
    // only.
    if (viewOnly && editClosedPeriodHeader) {
      viewOnly = false;
    }
    TextAreaDialog advice_window = new TextAreaDialog("A/P Advice", "A/P Advice Notation", 5, 70, viewOnly);
    advice_window.setID(advice);
    String result = EclipseWindowController.showDialog(this, advice_window, true);
    if (!viewOnly && !result.equals("Cancel")) {
      String new_advice = advice_window.getID();
      if (!new_advice.equals(advice)) {
        changed = true;
        advice = new_advice;
      }
    }
  }

  /**
   * This method launches the auto-suggest dialog box and applies any potential
   * changes to the P/O table directly.
   *
   */
  protected void autoSuggest() {
    double payment = Tools.uniDouble(payment_amt.getID());
    double diff = Tools.uniDouble(totals_diff.getID());
    EDynArray po_data = getPOData();
    APAutoSuggest dialog = new APAutoSuggest(payment, diff, po_data);
    String ans = EclipseWindowController.showDialog(this, dialog, true);

    if (ans != null && ans.equals("Apply Lines")) {
      EDynArray toggle_lines = dialog.getSelectedLines();
      int ct = po_data.dcount();
      // When the payment amount drives the suggestion, the selected list is turned into a list of
      // lines to toggle. A line that is already applied (field 8) and selected is dropped, so it
      // stays applied. A line that is applied but not selected is added, so it gets unapplied.
      // Unapplied selected lines stay in the list and get applied.
      if (dialog.isUsingPaymentAmount()) {
        for (int j = 1 ; j <= ct ; j++) {
          if (Tools.uniBoolean(po_data.get(j, 8))) {
            int pos = Tools.locate("" + j, toggle_lines, 1);
            if (pos > 0) {
              toggle_lines.delete(pos);
            }
            else {
              toggle_lines.set(-1, "" + j);
            }
          }
        }
      }
      toggleLines(toggle_lines);
    }
  }


  protected void editDeductions() {
    if (ap_deductions == null) {
      ap_deductions = new APDeductions(isViewOnly());
    }
    EDynArray deduct_amts = host_data.get(21);
    EDynArray deduct_reasons = host_data.get(22);
    ap_deductions.setData(ap_id, deduct_amts, deduct_reasons);
    String ap_job_num = getJobNum(ap_led.get(83, 1).toString());
    EclipseWindowController.showDialog(this, ap_deductions, true);
    // A change is detected by comparing the string forms of fields 21 and 22 with the arrays
    // handed to the dialog. View-only panes never record deduction changes.
    if (!isViewOnly() && (!host_data.get(21).toString().equals(deduct_amts.toString()) ||
        !host_data.get(22).toString().equals(deduct_reasons.toString()))) {
      changed = true;
      host_data.set(21, deduct_amts);
      host_data.set(22, deduct_reasons);
      update("", 1, false);
      // Update code 25 runs only when the A/P carries a job number (attribute 83) and jm_update is
      // set.
      if (!ap_job_num.equals("") && jm_update) {
        update("", 25, true);
      }
    }
  }

  /**
   * Brings up a dialog box showing detail notes for the given line.
   * If the dialog box is not in view only mode and a the user has
   * changed the notes, then the GL_DATA additional data associated
   * with the line item is also updated.
   *
   * @return the detail notes associated with the record.
   */
  protected String editDetailNotes() {
    int row = gl_table.getSelectedRow();
    String detailNote = "";
    if (row >= 0) {
      String glBranch = gl_table.getValueAt(row, 0).toString();
      String glAccount = gl_table.getValueAt(row, 1).toString();
      // Notes are only offered on rows that have both a branch and an account.
      if (!glBranch.equals("") && !glAccount.equals("")) {
        EDynArray glData = gl_table.getAdditionalData("GL_DATA", row);
        // Stored notes are kept lowered and raised for display. New text is lowered again before
        // being stored in value 1, subvalue 6, so the stored form stays the same either way.
        String lineItemNotes = Tools.raise(glData.get(1, 6).toString());
        TextAreaDialog notes_window = new TextAreaDialog("Detail Notes",
            "Detail Notes", 5, 70, isViewOnly());
        notes_window.setID(lineItemNotes);
        String result = EclipseWindowController.showDialog(this, notes_window, true);
        boolean abortChanges = isViewOnly() || result.equals("Cancel");
        if (!abortChanges) {
          String newNotesValue = Tools.lower(notes_window.getID());
          String newNotesIDValue = notes_window.getDisplayString();
          glData.set(1, 6, newNotesValue);
          gl_table.setAdditionalData("GL_DATA", glData, row);
          // Column 4 shows the dialog's display string for the notes, not the raw stored value.
          gl_table.setIDValueAt(newNotesIDValue, row, 4, true);
          detailNote = newNotesValue;
        }
        gl_table.requestFocus();
      }
    }
    return(detailNote);
  }

  /**
   * Called on view change events for tables. This implementation ignores the event.
   */
  public void tableViewChanged(TableViewChangeEvent evt) {}

  /**
   * View of edit a P/O with a proper order ID.
   *
   * @param po_id A fully resolved ledger/line ID, possibly part
   *              of a multiple invoice/credit memo
   * @param vonly true to view, an false to edit the P/O.
   */
  private void viewEditPOImpl(String po_id, boolean vonly) {
    this.blockOnLedDetail();
    EDynArray oid_data = getViewEditOID(po_id, vonly);
    String ap_oid = Tools.field(ap_id, ".", 1);
    boolean unlocked = false;
    // A field 1 of "INVALID GEN" rejects the request before anything is unlocked or opened.
    if (oid_data.toString(1).equals("INVALID GEN")) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    // Unlock the A/P ledger record while the P/O is open; it is locked again
    // below if the P/O was changed
    if (oid_data.toString(1).equals("FILEIT")) {
      try {
        EclipseSubroutine subr = new EclipseSubroutine("OE.UNLOCK.LED", 1, getSessionID());
        subr.setArg(0, ap_oid);
        subr.call();
        unlocked = true;
      }
      catch (SessionException ex) {
        ex.printStackTrace();
      }
    }
    boolean editDTSSalesOrder = false;
    String dtsSOID = "";
    // The order ledger is read again after the order window closes so that the version compare
    // sees any save made there.
    Ledger poLed = Ledger.readLedger(this, po_id, true, null);
    if (poLed.isDTSPurchaseOrder() && !poLed.isJMDTSPurchaseOrder()) {
      dtsSOID = poLed.getEField(Ledger.DTS_ORDER_ID, 1).toString();
      if (!dtsSOID.equals("")) {
        String [] button_titles = {"Sales Order", "Purchase Order"};
        char [] mnemonics = {'S', 'P'};
        String editText = "";
        if (vonly)
          editText = "view";
        else
          editText = "edit";
        int opt = EclipseOptionPane.showOptionDialog("chooseOrderQuestion", this,
                                                     "Which Direct Through Stock Order would you like to " + editText + "?",
                                                     "Direct Through Stock Order", 2,
                                                     button_titles, mnemonics, 0);
        // A negative choice means the dialog was dismissed, so nothing is opened. Choice 0 is the
        // "Sales Order" button.
        if (opt < 0) {
          return;
        }
        else if (opt == 0) {
          editDTSSalesOrder = true;
        }
      }
    }
    String newMode = "";
    String order = Tools.field(po_id, ".", 1);
    ArrayList<String> varianceIds = new ArrayList<String>();
    if (editDTSSalesOrder) {
      newMode = dtsSOID;
    }
    else {
      // Every applied P/O line (column 7 true) from the same order gets a variance record, not
      // just the selected line. That way all of them are checked again after the order window
      // closes.
      for (int i = 0; i < po_table.getRowCount(); i++) {
        if (Tools.uniBoolean(po_table.getIDValueAt(i, 7))) {
          String po_id_temp = po_table.getIDValueAt(i, 1);
          if (order.equals(Tools.trim(Tools.field(po_id_temp, ".", 1)))) {
            generateVarianceRecord(po_id_temp);
            varianceIds.add(po_id_temp);
          }
        }
      }
      // The opened id always gets a variance record, even when its line is not applied.
      if (!varianceIds.contains(po_id)) {
        generateVarianceRecord(po_id);
        varianceIds.add(po_id);
      }
      newMode = "VPOE";
      // Ids starting with "S" open with the VDOE mode prefix and all others with VPOE. The full id
      // is appended, e.g. "VPOE" + id.
      if (po_id.startsWith("S")) {
        newMode = "VDOE";
      }
      newMode += po_id;
    }
    Integer versionPO = Tools.uniInt(poLed.getEField(Ledger.ECLIPSE_OID, 2));
    // The order's version number (the second value of ECLIPSE_OID) is read before and after the
    // order window runs. A difference means the order was saved while it was open, which is what
    // triggers relocking and the ledger update below.
    Tools.viewEditString(this, newMode, vonly, true, false, false, false, false, false, true);
    poLed = Ledger.readLedger(this, po_id, true, null);
    Integer versionPOAfterOpen = Tools.uniInt(poLed.getEField(Ledger.ECLIPSE_OID, 2));
    for (int i = 0; i < varianceIds.size(); i++) {
      po_id = varianceIds.get(i);
      String upd_value = po_id + "\u00fd" + oid_data.toString(4) + "\u00fd" + oid_data.toString(2);
      boolean isVariance = isVariance(ap_id, po_id);
      if (isVariance) {
        if (tabs.getSelectedIndex() == 0) {
          int row = po_table.getSelectedRow();
          if (row >= 0) {
            // make sure wasn't deleted while viewEditPO was running
            boolean applied = Tools.uniBoolean(po_table.getIDValueAt(row, 7));
            if (!applied) {
              toggleLine(row+1);
            }
          }
        }
      }
      else {
        deleteVarianceRecord(ap_id, po_id);
      }
      // Both the relock and update code 24 run only when the P/O version changed. OE.LOCK.LED is
      // called only if this method released the A/P lock above, so a lock it never released is not
      // taken again.
      if (!Objects.equals(versionPOAfterOpen, versionPO)) {
        if (unlocked) {
          try {
            EclipseSubroutine subr = new EclipseSubroutine("OE.LOCK.LED", 10, getSessionID());
            subr.setArg(0, ap_oid);
            subr.setArg(2, true);
            subr.setArg(9,"APEntry.java");
            subr.call();
          }
          catch (SessionException ex) {
            ex.printStackTrace();
          }
        }
        update(upd_value, 24, true, false);
      }
    }
  }

  /**
   * Called to generate a variance record.
   *
   * @param po_id id of the purchase order
   */
  private void generateVarianceRecord(String po_id) {
    POVarianceUtil poVarUtil = new POVarianceUtil(ap_id, po_id);

    poVarUtil.generateVarianceRecord(this);
  }

  /**
   * @param ap_id id of the ledger
   * @param po_id id of the purchase order
   * @return true if the po is actually a variance of the ledger
   */
  protected boolean isVariance(String ap_id, String po_id) {
    POVarianceUtil poVarUtil = new POVarianceUtil(ap_id, po_id);
    return poVarUtil.isVariance();
  }

  /**
   * @param ap_id id of ledger
   * @param po_id id of purchase order
   */
  protected void deleteVarianceRecord(String ap_id, String po_id) {
    POVarianceUtil poVarUtil = new POVarianceUtil(ap_id, po_id);
    poVarUtil.deletePOVarianceRecord(ap_id, po_id);
  }

  /**
   * Method to view or edit the P/O selected in one of the 2 tables. If no row
   * is selected, it beeps and does nothing.
   *
   * @param viewIt boolean indicating whether or not to view the PO in view only mode.
   */
  protected void viewEditPO(boolean viewIt) {
    this.blockOnLedDetail();
    int row;
    int col;
    String po_id;
    // Get the proper row that contains the P/O ID since there are 2 tables
    // that can lead to the P/O information: table for selecting purchase orders
    // to bill off  and the other table which is a list of all the open orders that could
    // possibly be billed
    if (tabs.getSelectedIndex() != 2) {
      row = po_table.getSelectedRow();
      col = po_table.getSelectedColumn();
      if (row < 0) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      String displayedPO = po_table.getDisplayValueAt(row, 1);
      if (displayedPO.equals("")) {
        EclipseOptionPane.showErrorMessage("No Order",this, "No Order Selected.");
        return;
      }
      // IDs are 1-based while table rows are 0-based, hence row + 1.
      po_id = getPO_IDS().toString(row + 1);
    } else {
      row = open_table.getSelectedRow();
      col = open_table.getSelectedColumn();
      if (row < 0) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      po_id = getOPEN_IDS().toString(row + 1);
    }

    // The pane's own view-only state forces view mode even when editing was asked for.
    boolean vonly = viewIt || view_only;

    try {
      viewEditPOImpl(po_id, vonly);
    } catch (Exception ex) {
      LOGGER.error("view edit PO", ex);
    } finally {
      // The selection is restored only if the row still exists, since lines may have been removed
      // while the order was open. An out-of-range column falls back to 0.
      if (row < po_table.getRowCount() && row >= 0) {
        if (col < 0 || col >= po_table.getColumnCount()) {
          col = 0;
        }
        po_table.selectCellAt(row, col);
      }
    }

  }

  /** Get the data that is necessary for viewing or editing a P/O
   *
   * @param po_id A fully resolved ledger/line ID
   * @param vonly true if viewing the PO, false if editing
   */
  private EDynArray getViewEditOID(String po_id, boolean vonly) {
    this.blockOnLedDetail();
    EDynArray e = new EDynArray();
    EclipseSubroutine sub = new EclipseSubroutine("AP.GET.PO", 12);
    sub.setArg(0, ap_id);
    sub.setArg(1, po_id);
    sub.setArg(6, host_data.get(18).toString());
    sub.setArg(9, new_order);
    sub.setArg(10, vonly);
    // On failure the returned array stays empty, so its field 1 is neither INVALID GEN nor FILEIT.
    try {
      sub.call();
      e.set(1, sub.getArg(11)); // editable
      e.set(2, sub.getArg(3));  // oid
      e.set(3, sub.getArg(4));  // prevoid
      e.set(4, sub.getArg(5));  // prevoid_length
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return e;
  }

  /**
   * Displays the related EDI 810 Review Queue.
   *
   * @param ap_id id of the A/P ledger
   * @param parent pane the dialog is shown over
   */
  public static void viewEDIReviewQueue(String ap_id, ContentPane parent) {
    //We see if we can find the EDI queue reference.
    EDynArray log_cmts = Tools.readRecord("LEDGER.LOG",Tools.field(ap_id,".",1));
    int count = log_cmts.dcount(10);
    String queueID = "";
    String recvDt = "";
    for (int i = 1; i <= count; i++) {
      String cmt = log_cmts.get(10, i, 6).toString();
      if (Tools.findString("** EDI 810 Review Queue Ref #", cmt)) {
        // 29 is the length of the "** EDI 810 Review Queue Ref #" prefix, so the text after it is
        // taken as the queue id. When several comments match, the last one wins, along with its
        // date from value 2.
        queueID = cmt.substring(29, cmt.length());
        recvDt = log_cmts.get(10,i,2).toString();
      }
    }

    // No dialog opens when no log comment carries a queue reference.
    if (! queueID.equals("")) {
      EDI810ReviewQueue reviewQueue = new EDI810ReviewQueue(queueID, recvDt);
      EclipseWindowController.showDialog(parent, reviewQueue, true);
    }
  }

  /**
   * Displays the order in corcentric.
   */
  private void getCorcentricInvoice() {
    if (! cor_invoice.equals("")) {
      String corcentricURL = "HTTP\u00fe" + cor_url.replace("&INVOICE&", cor_invoice);
      Tools.openReference(this,corcentricURL,view_only,true,false,false);
    }
  }

  /**
   * Determine if window should open.
   * @param parent  Parent Frame requesting window.
   * @return true if it is ok to open
   */
  public boolean shouldShowPane(ContentPane parent) {
    boolean open_ok = true;
    // Check is user has access to A/P Entry
    if (!Authorization.checkKey("AP.ALLOWED")) {
      EclipseOptionPane.showErrorMessage("No Authority",parent,"You do not have the proper authority.","A/P Entry");
      open_ok = false;
    }
    return open_ok;
  }

  /**
   * Called when the frame is opening. This implementation registers for
   * order-viewed messages and selects the vendor.
   * @param evt event object.
   */
  public void frameOpened(EclipseFrameEvent evt)  {
    //Listen for messages indicating a PO has been viewed.
    MessageDispatcher.addMessageListener("ORDER_VIEWED", this);
    selectVendor(false);
  }

  /**
   * Called just before the frame is closing.  Clean up any listeners/resources
   * that this frame is responsible for.
   * @param e event object
   */
  public void frameClosed(EclipseFrameEvent e){
    MessageDispatcher.removeMessageListener("ORDER_VIEWED", this);
    // A session still reserved at close is logged with a stack trace and released, so the
    // connection is not kept.
    if (sid.isActive()) {
      LOGGER.error("Attempting to leak reserved connection.",
          new IllegalStateException("Connection still reserved after window close"));
      sid.release();
    }
  }

  /**
   * Listens for the message "ORDER_VIEWED".  When an order is viewed, the order id is passed
   * along in the message data.  If the purchase order is in the P/O line item section of the
   * A/P entry screen, the vendor in the corresponding Purchase Order is compared to the
   * vendor on Accounts Payable screen.  If it has changed, the line item in the A/P
   * corresponding to the order is removed from the invoice.
   */
  public void messageReceived(MessageEvent e) {
    if (e.getType().equals("ORDER_VIEWED")) {
      String orderId = e.getMessageData().toString(1, 1, 1);
      //Make sure that a valid order id was passed before doing anything with it.
      if (!orderId.equals("")) {
        EDynArray errs = new EDynArray();
        Ledger ledger = Ledger.readLedger(this, orderId, true, errs);
        //Ensure the ledger is successfully read.
        if (!errs.equals("")) {
          LOGGER.error("Error received during readLedger operation in APEntry after notification of order viewed: "
              + errs.toString());
          return;
        }
        int poColumnId = 1;
        TableModel model = po_table.getModel();
        boolean poVendorChanged = false;
        ArrayList<Integer> rowsToDelete = new ArrayList<Integer>();
        EDynArray po_data = getPOData();
        for (int row = 0; row < model.getRowCount(); row++) {
          String value = (String)model.getValueAt(row, poColumnId);
          if (value != null) {
            if (value.startsWith(orderId)) {
              String poNumber = getPO_IDS().get(row + 1).toString();
              //check to make sure the order is being paid for by the voucher
              String order_extension = Tools.field(poNumber, ".", 2);
              //If the field is not 4 characters in length, it is not vendor paid freight and
              //I need to do this check of the vendor on the PO vs the vendor on the A/P screen.
              if (order_extension.length() != 4) {
                //Once the PO number is obtained, I have to get the order generation number in order
                //to get at the entity on the P/O dollar section to compare against the A/P entry
                //vendor.
                int gen = OrderTools.parseGen(poNumber, ledger.getValue());
                EDynArray dollarEntity = ledger.getEField(Ledger.DOLLAR_ENTITY, gen);
                String remitTo = dollarEntity.toString();
                String vendorId = bt_entity.getID();
                //Check to make sure that the dollar entity and the vendor I see on the A/P screen are
                //the same, and if not, delete out the line item associated with the A/P entry.
                if (remitTo != null &&
                    vendorId != null &&
                    !remitTo.equals(vendorId)) {
                  //If it is selected line item on the A/P screen, then we need to toggle the line item.
                  //Toggling a selected line item removes its totals from the A/P Entry screen.
                  boolean applied = po_data.get(row + 1, 8).toBoolean();
                  // Applied lines are toggled off first so that their totals leave the screen
                  // before the rows are deleted.
                  if (applied) {
                    toggleLine(row + 1);
                  }
                  poVendorChanged = true;
                  rowsToDelete.add(new Integer(row));
                }
              }
            }
          }
        }
        if (poVendorChanged) {
          String message = "The vendor on P/O# " + orderId +
              " has been changed\n" +
              "or the P/O has since been reconciled.\n" +
              "Items corresponding to the P/O will be unreconciled and removed from the list.";
          EclipseOptionPane.showMessageDialog("APEntry", this, message);
          //After the message has been shown, clean up corresponding rows out of the po_table
          for (Integer row : rowsToDelete) {
            po_table.deleteRow(row.intValue());
          }
        }
      }
    }
  }

  /**
   * Selects the vendor; same as selectVendor(false).
   */
  protected void selectVendor() {
    selectVendor(false);
  }
}
