/*
 * Drives a Swing pane where a returned sales-order line is tied to its original sale and checked
 * before it is saved. initContent builds the input fields. openInit, run from frameOpened or
 * setReturnInfo, must come after it, because it fills those fields from SOE.RETURN.CHECK.INIT and
 * snapshots the order header. The original order can be typed in (OIDValidation and checkOID),
 * picked from inventory history, or found by a serial-number search. Each path loads ldata and
 * orig_ld_array and may copy writer and tax data onto the shared Ledger. On save,
 * checkAndGetParams validates and prompts, then runSubroutine sends the values to
 * SOE.RETURN.CHECK.UPDATE and repeats the call until its actions are settled.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.Product;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.CusInventoryHistLedger;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OESerialNumberSearch;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.userdefined.FormScreen;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ReturnGoodsVerification extends ContentPane  implements ActionListener, InputChangeListener {

  /**
   * Order being edited. Its writer and tax fields are overwritten when an original order is
   * chosen, and restored from the old* snapshot if the user answers No on close.
   */
  protected Ledger order;
  /**
   * Record of the chosen original line, split on '~'; fields 4 and 5 hold the original order ID
   * and invoice number. Stays null until a history pick, checkOID or the init subroutine supplies
   * one.
   */
  protected EDynArray ldata;
  /**
   * Current return line. It is replaced by slot 4 of the update subroutine after each pass of its
   * loop.
   */
  protected EDynArray ld_array;
  /**
   * Line from the original order. Its field 1 is compared with the current line's product to
   * detect kit components, and fields 4, 30, 31 and 39 feed the quantity checks.
   */
  protected EDynArray orig_ld_array;
  protected String ldid;
  /**
   * Return quantity type IDs with digits stripped; checkAndGetParams accepts only these when
   * doTypeCheck is set.
   */
  protected String type_list;

  /**
   * Same as the five-argument form, but dialogs use the given parent; the assignment after
   * this(...) replaces the parent = this set by the full constructor.
   */
  public ReturnGoodsVerification(Ledger order, String ldid, EDynArray ld, long qty_ordered,
      boolean check_future_shipments, ContentPane parent) {
    this(order, ldid, ld, qty_ordered, check_future_shipments, "", false);
    this.parent = parent;
  }

  public ReturnGoodsVerification(Ledger order, String ldid, EDynArray ld, long qty_ordered,
      boolean check_future_shipments) {
    this(order, ldid, ld, qty_ordered, check_future_shipments, "", false);
  }

  public ReturnGoodsVerification(Ledger order, String ldid, EDynArray ld, long qty_ordered,
      boolean check_future_shipments, String default_return_type, boolean view_only) {
    this(order, ldid, ld, qty_ordered, check_future_shipments, default_return_type, view_only,
         false);
  }

  public ReturnGoodsVerification(Ledger order, String ldid, EDynArray ld, long qty_ordered,
      boolean check_future_shipments, String default_return_type, boolean view_only, boolean forceReprice) {
    this(order, ldid, ld, qty_ordered, check_future_shipments, default_return_type, view_only, forceReprice, true);
  }

  /**
   * Stores the inputs and reads whether a reason code is required from the control record of the
   * order's price branch, or of branch "1" when order is null. No fields exist yet; initContent
   * and openInit build and fill them later.
   */
  public ReturnGoodsVerification(Ledger order, String ldid, EDynArray ld, long qty_ordered,
      boolean check_future_shipments, String default_return_type, boolean view_only, boolean forceReprice, boolean orderFldEditable) {
    this.order = order;
    this.ldid = ldid;
    this.ld_array = ld;
    this.qty_ordered = qty_ordered;
    this.check_future_shipments = check_future_shipments;
    this.default_return_type = default_return_type;
    this.view_only = view_only;
    this.update_flag = false;
    this.show_save_prompt = false;
    this.is_dts_credit = false;
    setNoWindowCloseIfUnvalidated(true);
    this.parent = this;
    this.forceReprice = forceReprice;
    this.orderFldEditable = orderFldEditable;
    String price_br = "1";
    if (this.order != null) {
      price_br = order.getField(Ledger.PRICE_BRANCH);
    }
    this.checkReasonCode(price_br);
  }

  public String getTitle() {
    return "Return Goods Verification";
  }

  /**
   * OK_OPTION after a save chosen in windowCloseAllowed, CANCEL_OPTION after frameOpened or a
   * declined save, and null before frameOpened runs.
   */
  public String getReturnValue() {
    return this.return_type;
  }

  public boolean getUpdateFlag() {
    return this.update_flag;
  }

  public void setIsDtsCredit(boolean flag) {
    this.is_dts_credit = flag;
  }

  /**
   * Every change from the wired fields ends by marking the pane changed, so windowCloseAllowed
   * will prompt. Clearing the original order calls checkOID(""), which only resets the
   * header-changed flags and returns false.
   */
  public void inputValueChanged(InputChangeEvent evt) {
    Object source = evt.getSource();
    if (source.equals(this.order_field)) {
      if (this.order_field.getID().equals("")) {
        this.checkOID("");
      }
    }

    if (source.equals(this.reason_field)) {
      // Picking the Warranty reason opens the warranty entry when Common field 70 is true and
      // control JS.WARR.ACTIVE is "1". If that entry leaves its line's field 7 empty, this line's
      // field 7 is blanked and the window is closed with the save prompt turned off.
      if (this.reason_field.getID().equals("Warranty")) {
        boolean johnstone = Tools.uniBoolean(Common.getField(70));
        if (johnstone == true && Tools.readRecord("CONTROL", "JS.WARR.ACTIVE").equals("1")) {
          if (jsWarrantyEntry() == false) {
            show_save_prompt = false;
            ld_array.set(7, "");
            closeWindow();
          }
        }
      }
    }
    this.show_save_prompt = true;
  }

  public void setShowSavePrompt(boolean show) {
    this.show_save_prompt = show;
  }
  
  public boolean changed() {
    return this.show_save_prompt;
  }

  /**
   * In edit mode with changes, Yes saves through update and closes only if that succeeds. No
   * writes back the writer and tax fields captured in openInit and reports CANCEL_OPTION. Cancel
   * keeps the window open. A DTS credit skips the question and always tries update.
   */
  public boolean windowCloseAllowed() {
    if (!this.view_only && this.show_save_prompt && !this.is_dts_credit) {
      String message = "Do you want to save the changes?  Answering 'No' will cause "
                          + "this return item to be deleted.";
      int ans = EclipseOptionPane.showYesNoCancelDialog("", this.parent, message);
      if (ans == EclipseOptionPane.YES_OPTION) {
        this.return_type = OK_OPTION;
        return this.update();
      } else if (ans == EclipseOptionPane.NO_OPTION) {
        this.order.setField(Ledger.WRITER, this.oldWriter);
        this.order.setField(Ledger.TAX_JUR, this.oldTaxJur);
        this.order.setField(Ledger.TAX_JUR_OVRD, this.oldTaxJurOvrd);
        this.order.setField(Ledger.ORDER_LEVEL_SPLIT_TAX, this.oldOrderLvlSplitTax);
        this.return_type = CANCEL_OPTION;
        return true;
      } else {
        return false;
      }
    } else if (this.is_dts_credit) {
      this.return_type = OK_OPTION;
      return this.update();
    } else {
      return true;
    }
  }

  /**
   * Reuses the pane for another line: it replaces the order, line and quantity, then reruns
   * openInit, which needs the fields built by initContent.
   */
  public void setReturnInfo(Ledger order, String ldid, EDynArray ld, long qtyReturned) {
    this.order = order;
    this.ldid = ldid;
    this.ld_array = ld;
    this.qty_ordered = qtyReturned;
    openInit();
  }

  /**
   * Returns false without calling the server when validation or a declined prompt makes
   * checkAndGetParams return null.
   */
  public boolean update() {
    ArrayList<String> arguments = checkAndGetParams(true);
    if (arguments == null) {
      return false;
    } else {
      return runSubroutine(order, arguments);
    }
  }
  
  /**
   * Validates the screen and builds the 17 positional values for runSubroutine; returns null after
   * an error or a declined prompt, which stops the save. Checks run in this order: return type
   * present and, with doTypeCheck, listed in type_list; reason code when required; original-line
   * lookup; quantity warnings; lot-controlled returns; the SPJ rebate choice.
   */
  public ArrayList<String> checkAndGetParams(boolean doTypeCheck) {
    String id;
    if (this.return_type_field.getID().equals("")) {
      EclipseOptionPane.showErrorMessage("update(1)", this.parent,
                                           "Return Quantity Type is required.");
      this.return_type_field.requestFocus();
      return null;
    } else if (doTypeCheck) {
      id = this.return_type_field.getID();
      // A position below zero rejects the typed return type.
      int pos = Tools.locate(id, this.type_list, 1, 1);
      if (pos < 0) {
        EclipseOptionPane.showErrorMessage("update(2)", this.parent, 
                                             id + " is not a valid Return Quantity Type.");
        this.return_type_field.requestFocus();
        return null;
      }
    }

    // The reason is enforced only when the REQ.RET.CODE control is set and the pane is editable.
    if (this.reason_field.getID().equals("") && this.reason_required && ! this.view_only) {
      EclipseOptionPane.showErrorMessage("update(3)", this.parent,
                                           "Reason for Return Code is required.");
      this.reason_field.requestFocus();
      return null;
    }

    // When the init subroutine asked for an original and none is linked, the history dialog opens.
    // Cancelling it leaves ldata null, so the quantity checks below are skipped.
    if (this.check_for_original && this.ldata == null) {
      selectHistory();
    }

    if (this.ldata != null) {
      // A product that differs between the original line and this line marks a kit component, so
      // repricing is turned off for this save.
      if (!(this.orig_ld_array.get(1)).equals(
          this.ld_array.get(1).toString())) {
        String message = "The return is a component of a kit and must be manually priced.";
        EclipseOptionPane.showConfirmDialog("update(4)", this.parent, message, getTitle(), 
                                              EclipseOptionPane.OK_OPTION,
                                              EclipseOptionPane.INFORMATION_MESSAGE);
        this.forceReprice = false;
        // old_ordered is the original line's field 4 with its sign flipped.
        long old_ordered = (Tools.uniLong(this.orig_ld_array.get(4)) * -1);

        // Sums old_ordered times each matching component's quantity in field 30, raised by its
        // percent in field 39. Example: field 4 "-2" gives old_ordered 2, and a match with field
        // 30 "3" and field 39 "10" adds 2*3*1.1 = 6.6, which the int compound assignment truncates
        // to 6.
        int comp_total = 0;
        EDynArray ld_31 = this.orig_ld_array.get(31);
        int ct = Tools.dcount(ld_31, '\u00FD');
        for (int i = 1; i <= ct; i++) {
          if (ld_31.get(1, i).toString().equals(
                  this.ld_array.get(1).toString())) {
            int spoil = 0;
            // Field 39 is read as a number only when Tools.uniBoolean accepts it; otherwise spoil
            // stays 0 and mult is 1.
            if (Tools.uniBoolean(this.orig_ld_array.get(39, i)
                .toString())) {
              spoil = Tools.uniInt(this.orig_ld_array.get(39, i)
                  .toString());
            }
            double mult = 1 + spoil / 100.0;
            comp_total += (old_ordered * Tools.uniInt(this.orig_ld_array.get(30,
                i).toString()) * mult);
          }
        }
        // Warns only for a nonzero total below the negated return quantity. With comp_total 6 and
        // qty_ordered -10, 6 < 10 holds and the user must confirm.
        if (comp_total != 0 && comp_total < -this.qty_ordered) {
          String mess = "Original order component quantity was " + comp_total
              + ", Do you want to continue?";
          int ans = EclipseOptionPane.showConfirmDialog("update(5)", this.parent, mess, 
                                                          getTitle(), EclipseOptionPane.YES_NO_OPTION, 
                                                          EclipseOptionPane.QUESTION_MESSAGE);
          if (ans != EclipseOptionPane.YES_OPTION) {
            this.order_field.requestFocus();
            return null;
          }
        }
      } else {
        // This warning is suppressed only when duplicate returns are stopped and the order mode is
        // "S".
        boolean do_warn = !this.stop_duplicate_returns
            || !this.order.getMode().equals("S");
        long old_ordered = (Tools.uniLong(this.orig_ld_array.get(4)) * -1);
        // Example: field 4 "-4" gives old_ordered 4, and qty_ordered -6 makes 4 < 6 true, so the
        // user is asked to confirm.
        if (old_ordered < -this.qty_ordered && do_warn) {
          String message = "Original order quantity was " + old_ordered + ", Do you want to continue?";
          int ans = EclipseOptionPane.showConfirmDialog("update(6)", this.parent, message, 
                                                          getTitle(), EclipseOptionPane.YES_NO_OPTION, 
                                                          EclipseOptionPane.QUESTION_MESSAGE);
          if (ans != EclipseOptionPane.YES_OPTION) {
            this.order_field.requestFocus();
            return null;
          }
        }
      }
    }
    
    // The lot-control setting is field 11 of the PROD.BR record keyed product*stock branch.
    String br = this.order.getField(Ledger.STOCK_BRANCH);
    id = this.ld_array.get(1) + "*" + br;
    EDynArray lot_controls = Tools.readRecord("PROD.BR", id, 11);

    EDynArray return_qtys = new EDynArray();
    if (lot_controls != null && this.orig_ld_array != null) {
      // Lot control "D" or "L" triggers lot handling, and only when an original line is linked.
      if (lot_controls.get(1).equals("D")
          || lot_controls.get(1).equals("L")) {

        int orig_gen = 1;
        //Obtain the original invoices from the ID
        String orig_oid = Tools.field(this.ldata, "~", 4);
        String orig_invn = Tools.field(this.ldata, "~", 5);
        EDynArray inv_ids = Tools.readRecord("LEDGER", orig_oid, 8);

        //Get the actual gen value of the invoice
        if (inv_ids != null) {
          // orig_gen becomes the original invoice number's position in field 8 of the original
          // LEDGER record; with no record it stays 1.
          orig_gen = Tools.locate(orig_invn, inv_ids, 1, 1);
        }

        // The lot dialog opens only when the original line's field 7 at that position has more
        // than one subvalue. The total passed in is fields 5 plus 6 at the current gen, truncated
        // to an int; for example, 2.0 and 3.0 give "5".
        if (this.orig_ld_array.get(7).dcount(1, orig_gen) > 1) {
          double sum5 = Tools.sum(this.ld_array.get(5,
              this.order.getGen()));
          double sum6 = Tools.sum(this.ld_array.get(6,
              this.order.getGen()));
          SOELotReturnCheck lot_check = new SOELotReturnCheck(this.ld_array, this.orig_ld_array,
              orig_gen, this.order_field.getID(), "" + (int) (sum5 + sum6));


          EclipseMainWindow.showDialog(this, lot_check, true);
          // The returned lot quantities become argument 9 through lower(1); without the dialog an
          // empty array is sent.
          return_qtys = lot_check.getReturnQtys();
        }
      }
    }

    // Only an original line with a non-empty SPJ_XREF is considered. Policy "P" asks the user, and
    // Cancel aborts the save. "A" returns the rebate without asking. Any other value leaves
    // checkSPJ false.
    boolean checkSPJ = false;
    if (this.orig_ld_array != null && !this.orig_ld_array.toString(LedgerDetail.SPJ_XREF).isEmpty()) {
      if (spj_policy.equals("P")) {
        String message = "The COGS on the original order selected has a Small Project Job rebate."+"\u00fe"
                          + "Do you want to return the rebate to the vendor?";
        int ans = EclipseOptionPane.showConfirmDialog("use_spj", parent, message, 
                                                     getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION,
                                                     EclipseOptionPane.QUESTION_MESSAGE);
        if (ans == EclipseOptionPane.CANCEL_OPTION) {
          return null;
        } else {
          checkSPJ = (ans == EclipseOptionPane.YES_OPTION);
        }
      } else {
        checkSPJ = (spj_policy.equals("A"));
      }
    }

    // Null line arrays become empty ones so the toString calls below have a value.
    if (this.ld_array == null) {
      this.ld_array = new EDynArray();
    }
    if (this.orig_ld_array == null) {
      this.orig_ld_array = new EDynArray();
    }

    // These are list indexes, not subroutine slots; runSubroutine maps indexes 9 onward to slots
    // 10 and 14 to 19. Flags are sent as "1" or an empty string.
    ArrayList<String> arguments = new ArrayList<String>();
    arguments.add(0, this.order.getID());
    arguments.add(1, this.order.getGen() + "");
    arguments.add(2, this.ldid + "");
    arguments.add(3, this.ldata == null ? "" : this.ldata.toString());
    arguments.add(4, this.ld_array.toString());
    arguments.add(5, this.orig_ld_array.toString());
    arguments.add(6, this.return_type_field.getID());
    arguments.add(7, this.reason_field.getID());
    arguments.add(8, this.comment_field.getID());
    arguments.add(9, return_qtys.lower(1).toString());
    arguments.add(10, this.restocking_field.getID());
    arguments.add(11, (this.writerChanged ? "1" : ""));
    arguments.add(12, (this.taxChanged ? "1" : ""));
    arguments.add(13, (this.serialNum == null ? "" : this.serialNum));
    arguments.add(14, (checkSPJ ? "1" : ""));
    arguments.add(15, this.rga_number_field.getID());
    arguments.add(16, this.ldid);

    return arguments;
  }

  /**
   * Sends the validated values to SOE.RETURN.CHECK.UPDATE. Indexes 0–8 go to slots 0–8, index 9 to
   * slot 10, and indexes 10–15 to slots 14–19. Slot 20 carries forceReprice and slot 21 is always
   * false. Sets update_flag and returns true only after a pass that asks for no actions.
   */
  public boolean runSubroutine(Ledger order, ArrayList<String> arguments) {
    OESubroutine subr = new OESubroutine(order, "SOE.RETURN.CHECK.UPDATE",
                                         23, 
                       true, this.ldid);
    subr.setParentPane(this);
    subr.setArg(0, arguments.get(0));
    subr.setArg(1, arguments.get(1));
    subr.setArg(2, arguments.get(2));
    subr.setArg(3, arguments.get(3));
    subr.setArg(4, arguments.get(4));
    subr.setArg(5, arguments.get(5));
    subr.setArg(6, arguments.get(6));
    subr.setArg(7, arguments.get(7));
    subr.setArg(8, arguments.get(8));
    subr.setArg(10, arguments.get(9));
    subr.setArg(14, arguments.get(10));
    subr.setArg(15, arguments.get(11));
    subr.setArg(16, arguments.get(12));
    subr.setArg(17, arguments.get(13));
    subr.setArg(18, arguments.get(14));
    subr.setArg(19, arguments.get(15));
    subr.setArg(20, this.forceReprice);
    subr.setArg(21, false);

    EDynArray actions = new EDynArray();
    EDynArray resps = new EDynArray();

    // Handles any errors / actions that need to be handled in a loop, executes subroutine again with
    // exemptions.
    try {
      boolean return_ok = false;
      // Each pass sends back, in slots 11 and 12, the actions and responses gathered so far. When
      // slot 13 is true the actions are shown and the call repeats. If displayActions returns
      // true, the save ends with false and update_flag stays unset.
      while (return_ok == false) {
        subr.setArg(11, actions);
        subr.setArg(12, resps);
        subr.call();
        actions.setValue(subr.getArg(11));
        resps.setValue(subr.getArg(12));
        boolean act_msg = Tools.uniBoolean(subr.getArg(13));
        if (act_msg) {
          EDynArray addlData = new EDynArray();
          addlData.set(OEActionManager.ADDL_LDID, this.ldid);
          addlData.set(OEActionManager.ADDL_PRODUCT_ID, this.ld_array.get(1).toString());
          boolean b = OEActionManager.displayActions(this.parent, order, addlData, actions, resps, false);
          if (b) {
            return false;
          }
        } else {
          return_ok = true;
        }
        // The server's copy of the line replaces ld_array after every pass, including the last.
        this.ld_array.setValue(subr.getArg(4));
      }
      // Keeping the original order ID lets later checkOID calls send it as slot 9.
      this.orig_ld_array.setValue(subr.getArg(5));
      if (this.ldata != null) {
        this.init_orig_oid = Tools.field(ldata, "~", 4);
      }
    } catch (Exception e) {
      String msg = "Error encountered while calling SOE.RETURN.CHECK.UPDATE."; //$NON-NLS-1$
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      return false;
    }

    this.update_flag = true;
    return true;
  }

  /**
   * Defaults the result to CANCEL_OPTION before loading, so a close without saving reports a
   * cancel.
   */
  public void frameOpened(EclipseFrameEvent evt) {
    this.return_type = CANCEL_OPTION;
    openInit();
  }

  /**
   * Links the line picked from history or serial search; JAVA.RETURN.CHECK.COMPARE checks it
   * against the current line. A message in slot 6 is shown and nothing changes. Otherwise slots
   * 7–10 give the original writer, tax data, ldata and original line, and the order field shows
   * oid.invn with invn padded to three characters with '0'.
   */
  private void returnOIDCheck(String oid, String invn, String ldid) {

    try {
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.RETURN.CHECK.COMPARE", 11);
      subr.setArg(0, this.order.getID());
      subr.setArg(1, this.order.getGen());
      subr.setArg(2, this.ldid);
      subr.setArg(3, oid);
      subr.setArg(4, invn);
      subr.setArg(5, ldid);
      subr.call();
      if (!subr.getArg(6).equals("")) {
        EclipseOptionPane.showErrorMessage("selectHistory", this.parent, subr.getArg(6));
        return;
      } else {
        String origWriter = subr.getArg(7);
        EDynArray taxInfo = new EDynArray(subr.getArg(8));
        setHeaderInfo(origWriter, taxInfo);
        this.ldata = new EDynArray(subr.getArg(9));
        this.orig_ld_array = new EDynArray(subr.getArg(10));
        String new_oid = oid + "." + Tools.padRight(invn, '0', 3);
        this.order_field.setValue(new_oid, new_oid, true);
      }
    } catch (Exception e) {
      String msg = "Error encountered while calling JAVA.RETURN.CHECK.COMPARE."; //$NON-NLS-1$
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }
  /**
   * Run before each new original-order lookup, so only the latest selection's header changes are
   * flagged for the update subroutine.
   */
  private void resetHeaderChanged() {
    this.writerChanged = false;
    this.taxChanged = false;
  }
  
  /**
   * Copies the original order's writer and tax settings onto the current order and raises the
   * flags that become arguments 11 and 12. Tax values come from positions (1,1,1), (1,1,2) and
   * (1,1,5) of taxInfo.
   */
  private void setHeaderInfo(String writer, EDynArray taxInfo) {
    if (!writer.equals("") ) {
      this.order.setField(Ledger.WRITER, writer);
      this.writerChanged = true;
    }
    
    if (!taxInfo.equals("")) {
      this.order.setField( Ledger.TAX_JUR, taxInfo.get(1, 1, 1).toString());
      this.order.setField(Ledger.TAX_JUR_OVRD, taxInfo.get(1, 1, 2).toString());
      this.order.setField(Ledger.ORDER_LEVEL_SPLIT_TAX, taxInfo.get(1, 1, 5).toString());
      this.taxChanged = true;
    }
  }
  
  /**
   * A missing REQ.RET.CODE record is replaced by an empty array before its first field is read as
   * a boolean.
   */
  public void checkReasonCode(String price_br) {
    EDynArray required_reason = Tools.readControlRecord(price_br, "REQ.RET.CODE", true );
    if (required_reason == null) {
      required_reason = new EDynArray();
    }
    this.reason_required = Tools.uniBoolean(required_reason.get(1));
  }
  
  /**
   * Lets the user pick an original sale from history. If control OE.SEL.RETURN.HIST starts with
   * "C", customer history opens, filtered by product in field 10. Otherwise product inventory
   * history opens for the stock branch, bill-to and ship-to. The chosen ID, split on '~', gives
   * order (4), invoice (5) and line (6) to returnOIDCheck.
   */
  protected void selectHistory() {

    String product = this.ld_array.get(1).toString();
    String branch = this.order.getField(Ledger.STOCK_BRANCH);
    String bill_to = this.order.getField(Ledger.DOLLAR_ENTITY);
    String ship_to = this.order.getField(Ledger.PRODUCT_ENTITY);
    String aod = ToolsDateTime.getHostDate();
    // Header flags are reset even when the user then picks nothing.
    this.resetHeaderChanged();
    
    String chkHist = Tools.readControlRecord("OE.SEL.RETURN.HIST").toString();
    
    String id = "";
    if (chkHist.startsWith("C")) {
      EDynArray sel_data = new EDynArray();
      sel_data.set(10, product);
      CusInventoryHistLedger cusInvHist = new CusInventoryHistLedger(bill_to, branch, aod, sel_data, true);
      
      id = EclipseMainWindow.showDialog(this, cusInvHist, true);
    } else {
      InventoryHistoryLedger dialog = new InventoryHistoryLedger(product, aod, branch, bill_to, ship_to, "", true);
      id = EclipseMainWindow.showDialog(this, dialog, true);
    }

    if (id.equals("")) {
      return;
    }

    String oid = Tools.field(id, "~", 4);
    String invn = Tools.field(id, "~", 5);
    String ldid = Tools.field(id, "~", 6);

    this.returnOIDCheck(oid, invn, ldid);
  }

  /**
   * Resolves an ID typed as order.invoice; the invoice part goes through Tools.uniInt. Without an
   * invoice, every non-empty invoice of the order is offered in a menu. SOE.RETURN.CHECK.CHK.OID
   * then checks the line: slot 8 carries an error, slot 6 the ldata (empty means no match), slot 7
   * the original line, and slots 4 and 5 the writer and tax. Returns true only when ldata was
   * loaded.
   */
  protected boolean checkOID(String id) {
    String oid = Tools.field(id, ".", 1).toUpperCase();
    String invn = Tools.field(id, ".", 2);
    int gen = 1;
    this.resetHeaderChanged();
    // Blank input, such as clearing the field, only resets the header flags.
    if (oid.equals("")) {
      return false;
    }

    if (!invn.equals("")) {
      invn = "" + Tools.uniInt(invn);
    }

    EDynArray inv_ids = Tools.readRecord("LEDGER", oid, 8);
    if (inv_ids == null) {
      EclipseOptionPane.showErrorMessage("checkOID(1)", this.parent, oid
          + " is not a valid order.");
      return false;
    }
    int inv_ct = inv_ids.dcount(1);
    if (inv_ids.equals("")) {
      EclipseOptionPane.showErrorMessage("checkOID(2)", this.parent, id
          + " is not an invoice.");
      return false;
    }

    if (invn.equals("")) {
      EDynArray invoice_ids = new EDynArray();
      int ix = 0;
      // Builds menu entries of the form oid.invoice, with each invoice padded to three characters
      // and empty positions skipped.
      for (int j = 1; j <= inv_ct; j++) {
        if (!inv_ids.get(1, j).equals("")) {
          ix++;
          invoice_ids.set(1, ix, oid + "." + (Tools.padRight(inv_ids.get(1, j).toString(), '0', 3)));
        }
      }
      if (ix == 0) {
        EclipseOptionPane.showErrorMessage("checkOID(3)", this.parent, id
            + " is not an invoice.");
        return false;
      }
      MenuTableDialog mt = new MenuTableDialog((ContentPane) this, "Invoices", invoice_ids,
          invoice_ids);
      mt.showDialog();
      // The part of the selected entry after the dot becomes the invoice number.
      id = mt.getSelectedID();
      invn = "" + Tools.uniInt(Tools.field(id, ".", 2));
    }

    // gen is the invoice's position in field 8 of the order record; below 1 means it was not
    // found.
    gen = Tools.locate(invn, inv_ids, 1, 1);
    if (gen < 1) {
      EclipseOptionPane.showErrorMessage("checkOID(4)", this.parent, id
          + " is not an invoice.");
      return false;
    }

    try {
      EclipseSubroutine subr = new EclipseSubroutine("SOE.RETURN.CHECK.CHK.OID", 12);
      subr.setArg(0, oid);
      subr.setArg(1, gen + "");
      subr.setArg(2, this.ld_array.get(1).toString());
      subr.setArg(3, this.order.getField(Ledger.DOLLAR_ENTITY));
      // Slots 9–11 pass the previously linked original order, this order and the line's DTS_ID.
      subr.setArg(9, this.init_orig_oid);
      subr.setArg(10, this.order.getID());
      subr.setArg(11, this.ld_array.get(LedgerDetail.DTS_ID).toString());
      subr.call();

      String error = subr.getArg(8);
      if (!error.equals("")) {
        EclipseOptionPane.showErrorMessage("checkOID(5)", this.parent, error);
        return false;
      }
      if (subr.getArg(6).equals("")) {
        return false;
      }

      this.ldata = new EDynArray(subr.getArg(6));
      this.orig_ld_array = new EDynArray(subr.getArg(7));
      String writer = subr.getArg(4);
      EDynArray taxInfo = new EDynArray(subr.getArg(5));
      setHeaderInfo(writer, taxInfo);
      return true;

    } catch (Exception e) {
      String msg = "Error encountered while calling SOE.RETURN.CHECK.CHK.OID."; //$NON-NLS-1$
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      return false;
    }
  }

  /**
   * Loads the screen for the current line. It snapshots writer and tax fields for a possible No on
   * close, sets whether the restocking fee is editable, and reads the SPJ policy. It then fills
   * the fields and the return-type list from SOE.RETURN.CHECK.INIT. Needs the fields built by
   * initContent.
   */
  protected void openInit() {
    boolean checkLIOrigID = true;
    this.oldWriter = this.order.getField(Ledger.WRITER);
    this.oldTaxJur = this.order.getField(Ledger.TAX_JUR);
    this.oldTaxJurOvrd = this.order.getField(Ledger.TAX_JUR_OVRD);
    this.oldOrderLvlSplitTax = this.order.getField(Ledger.ORDER_LEVEL_SPLIT_TAX);
    boolean overrideRstkFee = Authorization.checkKey("SOE.RETURN.RSTK.FEE.OVRD");
    String rstkFee = "";
    String shpBr = this.order.getField(Ledger.SHIP_BRANCH).toString();
    String pn = this.ld_array.get(1).toString();
    String prdStatus = Tools.readRecord("PRODUCT", pn, Product.STATUS).toString();
    // Product status "1" reads the stock fee control and "2" the non-stock one, both for the ship
    // branch; other statuses leave the fee empty.
    if (prdStatus.equals("1")) {
      rstkFee = Tools.readControlRecord(shpBr, "RETURN.RSTK.FEE.PCT.STK", false).toString();
    } else if (prdStatus.equals("2")) {
      rstkFee= Tools.readControlRecord(shpBr, "RETURN.RSTK.FEE.PCT.NSTK", false).toString();
    }
    // && binds tighter than ||, so view-only always locks the field. Otherwise it is locked only
    // when a fee is configured and the user lacks SOE.RETURN.RSTK.FEE.OVRD. Example: fee "15", no
    // key, editable screen gives a read-only field.
    if (!rstkFee.equals("") && !overrideRstkFee || this.view_only) {
      restocking_field.setEditable(false);
    } else {
      restocking_field.setEditable(true);
    }
    // The policy is the first character of value 1 of field 1; an empty entry defaults to "A".
    spj_policy = Tools.readControlRecord("SOE.SPJ.RETURN.POLICY").toString(1, 1);
    if (spj_policy.isEmpty()) {
      spj_policy = "A";
    } else {
      spj_policy = spj_policy.substring(0, 1);
    }
    try {
      OESubroutine subr = new OESubroutine(this.order, "SOE.RETURN.CHECK.INIT", 24);
      subr.setArg(0, this.order.getID());
      subr.setArg(1, this.order.getGen() + "");
      subr.setArg(2, this.ldid);
      subr.setArg(3, this.ld_array.get(1).toString());
      subr.setArg(4, this.default_return_type);
      subr.call();

      this.order_field.setValue(subr.getArg(5));
      this.reason_field.setValue(subr.getArg(6));
      String comment = subr.getArg(7);
      String return_policy = subr.getArg(8);
      this.comment_field.setID(comment);
      this.return_policy_field.setID(return_policy);
      this.restocking_field.setValue(subr.getArg(17));
      this.desc_field.setValue(subr.getArg(18));
      // Slot 21 shows the RGA-required note. A false slot 23 shows the no-stock note and sets
      // notAllowed.
      if (Tools.uniBoolean(subr.getArg(21))) {
        this.rgaRequiredLabel.setVisible(true);
      } else {
        this.rgaRequiredLabel.setVisible(false);
      }
      this.rga_number_field.setValue(subr.getArg(22));
      
      if (!Tools.uniBoolean(subr.getArg(23))) {
        this.noStockLabel.setVisible(true);
        this.notAllowed = true;
      } else {
        this.noStockLabel.setVisible(false);
        this.notAllowed = false;
      }
      this.setViewOnly(this.view_only);

      // Slot 10 holds display text and slot 11 the matching IDs. IDs lose their digits before they
      // validate the field and fill type_list.
      EDynArray tbl = new EDynArray(subr.getArg(10));
      EDynArray ids = getEDynArraywithChars(subr.getArg(11));
      this.type_list = ids.toString();
      this.return_type_field.setValidation(new DataValidation(ids, tbl));

      // A non-empty slot 15 links an original line already stored for this return.
      String test_ldata = subr.getArg(15);
      if (test_ldata != null && !test_ldata.equals("")) {
        this.ldata = new EDynArray(test_ldata);
        this.orig_ld_array = new EDynArray(subr.getArg(16));
        this.init_orig_oid = Tools.field(ldata, "~", 4);
      }

      String init_type = subr.getArg(9);
      this.return_type_field.setValue(init_type, init_type);
      // Display text comes from the table at the initial type's position; a type not in the list
      // keeps its ID as the display.
      int pos = Tools.locate(init_type, ids, 1, 1);
      if (pos > 0) {
        this.return_type_field.setDisplayString(tbl.get(1, pos).toString());
      }
      
      // If open returns exist and the user chooses to view them, they open in a separate window
      // and recoverOrigOID is skipped.
      if (this.check_future_shipments && Tools.uniBoolean(subr.getArg(13))) {
        String message = "This customer has open return order(s) for this item. View the open items ?";
        int ans = EclipseOptionPane.showConfirmDialog("openInit", this.parent, 
                                                        message, 
                                                        getTitle(), EclipseOptionPane.YES_NO_OPTION,
                                                        EclipseOptionPane.QUESTION_MESSAGE);
        if (ans == EclipseOptionPane.YES_OPTION) {
          String br = this.order.getField(Ledger.STOCK_BRANCH).toString();
          ProductFutureLedger dialog = new ProductFutureLedger(pn, br, true);
          EclipseMainWindow.createWindow(this, dialog);
          checkLIOrigID = false;
        }
      }
      if (checkLIOrigID) {
        this.recoverOrigOID();
      }

      // Read after recoverOrigOID has run; check_for_original and stop_duplicate_returns are later
      // used by checkAndGetParams.
      this.check_for_original = Tools.uniBoolean(subr.getArg(14));
      this.require_original = Tools.uniBoolean(subr.getArg(19));
      this.stop_duplicate_returns = Tools.uniBoolean(subr.getArg(20));

    } catch (Exception e) {
      String msg = "Error encountered while calling SOE.RETURN.CHECK.INIT."; //$NON-NLS-1$
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }
  
  // Strips digits from every value of the id list
  private EDynArray getEDynArraywithChars(String id_list) {
    EDynArray idList = new EDynArray(id_list);
    int num_count = idList.dcount(1);
    // Only values of field 1 are scanned. Example: "RS1" becomes "RS", and values without digits
    // are left as they are.
    for (int i = 1; i <= num_count; i++) {
        String value = idList.get(1, i).toString(); 
        String alpha_value = (value != null) ? value.replaceAll("\\d", "") : ""; 
        if (!value.equals(alpha_value)) {
          idList.set(1, i, alpha_value);
        }
    }
    return idList;
  }

  /**
   * Does nothing when an original line is already linked. Otherwise it takes the part of line
   * field 44 before the first dot and, if checkOID accepts it, shows it in the order field.
   */
  private void recoverOrigOID() {
    if (ldata != null && !ldata.toString().equals("")) {
      return;
    }
    String initOrigOID = Tools.field((this.ld_array.get(44)), ".", 1);
    if (!initOrigOID.equals("") && checkOID(initOrigOID)) {
      this.order_field.setValue(initOrigOID);
    }
  }

  public boolean hasExternalMenus() {
    return true;
  }

  /**
   * Builds the File and Original Order menus; each item reaches actionPerformed through its label
   * text. return_policy_menu keeps item 2 of the File menu.
   */
  public Component[] getExternalMenus() {
    EMenu[] menus = new EMenu[2];

    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addItem("Warranty", 'W', 0, this);
    menus[0].addItem("View Log", 'L', 0, this);
    menus[0].addItem("Standard Comments", 'C', 0, this, true, false);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1] = new EMenu("Original Order", 'O');
    menus[1].addItem("Inventory History", 'I', 0, this, true, false);
    menus[1].addItem("Serial Number Search", 'S', 0, this, true, false);
    
    this.return_policy_menu = (EMenuItem) menus[0].getItem(2);

    return menus;
  }

  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();

    if (cmd.equals("Exit")) {
      this.closeWindow();
    }

    else if (cmd.equals("Standard Comments")) {
      selectStandardComments();
    }

    else if (cmd.equals("Warranty")) {

      // In the non-warranty-entry path, the product's buy line and the stock branch let
      // PRD.CHK.WRNTY.SCREEN choose a form ID. If that call fails, formID stays empty and the form
      // is still shown, keyed order ID dot line ID.
      Product wrntyPrd = new Product(this.ld_array.get(LedgerDetail.PRODUCT_ID).toString());
      String formID = "";
      boolean johnstone = Tools.uniBoolean(Common.getField(70));
      // Same warranty-entry rule as in inputValueChanged: an entry that ends without field 7
      // blanks the line's field 7 and closes the window.
      if (johnstone == true && Tools.readRecord("CONTROL", "JS.WARR.ACTIVE").equals("1")) {
        if (jsWarrantyEntry() == false) {
          this.show_save_prompt = false;
          ld_array.set(7, "");
          this.closeWindow();
        }
      } else {
        try {
          EclipseSubroutine subr = new EclipseSubroutine("PRD.CHK.WRNTY.SCREEN", 5);
          subr.setArg(0, this.order.getField(Ledger.STOCK_BRANCH));
          subr.setArg(1, wrntyPrd.getField(Product.BUY_LINE));
          subr.setArg(2, ldid);
          subr.setArg(3, this.order.getID());
          subr.call();
          formID = subr.getArg(4);
        } catch (Exception e) {
          String msg = "Error encountered while calling PRD.CHK.WRNTY.SCREEN."; //$NON-NLS-1$
          String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
          LOGGER.error(msg, e, addlInfo);
        }
        String keyID = this.order.getID() + "." + ldid;
        FormScreen ud = new FormScreen(this.getDialogParent(), formID, this
            .getDialogParent().isViewOnly(), keyID);
        ud.showForm();
      }
    }

    else if (cmd.equals("Inventory History")) {
      selectHistory();
    } else if (cmd.equals("View Log")) {
      // The maintenance log is keyed orderID~lineID in LEDGER.
      MaintenanceLog maintLog = new MaintenanceLog("LEDGER", this.order.getID() + "~" + this.ldid,
          "RGANumber: " + this.rga_number_field.getID());
      EclipseMainWindow.showDialog(this, maintLog, true);

    } else if (cmd.equals("Serial Number Search")) {
      serialSearch();
    }

  }

  /**
   * Opens the warranty entry as a modal dialog with the current and original lines. Reports
   * success when the entry's line has something in field 7.
   */
  private boolean jsWarrantyEntry() {
    
    String  orig_inv = this.order_field.getID().toString();
    JohnstoneWarrantyEntry js_warranty_entry = new JohnstoneWarrantyEntry(
        this.order, this.order.getGen(), this.ldid, this.ld_array, ldata, orig_inv);
    EclipseMainWindow.showDialog(this, js_warranty_entry, true, true);
    EDynArray temp_array = js_warranty_entry.getLd_array();
    boolean result = !temp_array.get(7).toString().equals("");
    
    return result;
  }
  
  /**
   * Value 1 of the search result is an ID split on '~' with order, invoice and line in fields 4–6.
   * Value 2 is the serial number, sent later as argument 13 of the update. Header flags are reset
   * even when nothing is picked.
   */
  private void serialSearch() {
    OESerialNumberSearch ssearch = new OESerialNumberSearch(order, this.ld_array.get(1).toString());
    String retVal = EclipseMainWindow.showDialog(this, ssearch, true);
    this.resetHeaderChanged();
    if (retVal != null && !retVal.equals("")) {
      EDynArray result =  new EDynArray(retVal);
      String oid = Tools.field(result.toString(1), "~", 4);
      String invn = Tools.field(result.toString(1), "~", 5);
      String ldid = Tools.field(result.toString(1), "~", 6);
      this.serialNum = result.toString(2);
      this.returnOIDCheck(oid, invn, ldid);
    }
  }

  public void selectStandardComments() {
    EDynArray comments = Tools.readControlRecord("RET.STANDARD.COMMENTS");
    if (comments == null || comments.equals("")) {
      return;
    }
    MenuTableDialog mt = new MenuTableDialog((ContentPane) this, "Standard Comments",
                                             comments, comments);
    mt.showDialog();
    String comment = mt.getSelectedID();
    if (comment == null || comment.equals("")) {
      return;
    }

    String full_comment = this.comment_field.getID();
    if (full_comment.equals("")) {
      full_comment = comment;
    } else {
      full_comment = Tools.trim(full_comment, '\u00FD', 1) + "" + '\u00FD' + comment;
    }
    this.comment_field.setID(full_comment);
  }

  /**
   * Builds the fields and layout; must run before openInit fills them. Reason codes are checked
   * against VALID.RCODES only when that control has content. Every input except the return-policy
   * area reports changes to inputValueChanged, which drives the save prompt.
   */
  public void initContent() {

    EDynArray reason_codes = Tools.readControlRecord("VALID.RCODES");
    Validation reason_val = new Validation();
    if (!reason_codes.toString().equals("")) {
      reason_val = new ControlValidation("VALID.RCODES");
    }

    this.desc_field = new TextAreaInput("return_description");
    this.order_field = new InputField("order_id", new OIDValidation(),
                                      -1, true);
    this.return_type_field = new InputField("return_type", null,
                                            -1, true);
    this.rga_number_field = new InputField("rga_number", null, -1,
                                                true);
    this.reason_field = new InputField("reason", reason_val,
                                       -1, true);
    this.restocking_field = new NumberInput("restock");
    this.comment_field = new TextAreaInput("comments", 10, 60);
    this.return_policy_field = new TextAreaInput("return_policy", 7, 40);

    // The restocking fee is a percentage limited to 0–100.
    this.restocking_field.setMaximumRange(100.0);
    this.restocking_field.setMinimumRange(0.00);
    this.desc_field.setEditable(false);
    this.order_field.setEditable(orderFldEditable);
    this.addViewOnlyComponent(return_type_field);
    this.addViewOnlyComponent(reason_field);
    this.addViewOnlyComponent(comment_field);
    
    this.return_policy_field.setEnabled(false);

    this.desc_field.addInputChangeListener(this);
    this.order_field.addInputChangeListener(this);
    this.return_type_field.addInputChangeListener(this);
    this.rga_number_field.addInputChangeListener(this);
    this.reason_field.addInputChangeListener(this);
    this.restocking_field.addInputChangeListener(this);
    this.comment_field.addInputChangeListener(this);
    
    this.noStockLabel = new ELabel("no_stock", 
      "Note: Stock returns are not allowed for this product!");
      this.noStockLabel.setHorizontalAlignment(SwingConstants.CENTER);
    this.noStockLabel.setLabelItalics(true);
    this.noStockLabel.setForeground(Color.red);
    this.noStockLabel.setVisible(false);
    
    this.rgaRequiredLabel = new ELabel("rgq_req", 
      "Note: RGA Number is required in order to process this order!");
    this.rgaRequiredLabel.setHorizontalAlignment(SwingConstants.CENTER);
    this.rgaRequiredLabel.setLabelItalics(true);
    this.rgaRequiredLabel.setForeground(Color.red);
    this.rgaRequiredLabel.setVisible(false);

    InputPanel input_panel = new InputPanel();
    input_panel.add("Product Description", this.desc_field);
    input_panel.add("Original Sales Order", this.order_field);
    input_panel.add(this.noStockLabel);
    input_panel.add("Return Quantity Type", this.return_type_field);
    input_panel.add(this.rgaRequiredLabel);
    input_panel.add("RGA Number", this.rga_number_field);
    input_panel.add("Reason For Return Code", this.reason_field);
    input_panel.add("Restocking Price Fee %", this.restocking_field);

    JPanel comment_panel = new JPanel(new BorderLayout());
    comment_panel.add(this.comment_field, BorderLayout.CENTER);
    comment_panel.setBorder(BorderFactory.createTitledBorder("Return Comments"));

    JPanel ret_policy_panel = new JPanel(new BorderLayout());
    ret_policy_panel.add(this.return_policy_field, BorderLayout.CENTER);
    ret_policy_panel.setBorder(BorderFactory.createTitledBorder("Return Policy"));

    JPanel bottom_panel = new JPanel(new BorderLayout());
    bottom_panel.add(ret_policy_panel, BorderLayout.NORTH);
    bottom_panel.add(comment_panel, BorderLayout.CENTER);

    setLayout(new BorderLayout());
    add(input_panel, BorderLayout.NORTH);
    add(bottom_panel, BorderLayout.CENTER);
  }
  
  /**
   * Validates the typed original order through checkOID. On success the field shows order.invoice
   * taken from ldata. On failure, an earlier link, if any, is rebuilt with getReturn; then invalid
   * data is fired and 1 returned.
   */
  protected class OIDValidation extends Validation {

    public int validate(InputField field, Object word, boolean help, String mode) {
      if (checkOID(word.toString())) {
        String order_id = Tools.field(ldata, "~", 4) + "."
            + Tools.padRight(Tools.field(ldata, "~", 5), '0', 3);
        return this.getReturn(field, order_id, order_id);
      } else {
    	if (ldata != null ) {
    	  String order_id = Tools.field(ldata, "~", 4) + "."
    	      + Tools.padRight(Tools.field(ldata, "~", 5), '0', 3);
    	  this.getReturn(field, order_id, order_id);
    	}
        fireInvalidData(field);
        return 1;
      }
    }

  }

  public void setCommentField (String comment) {
    this.comment_field.setID(comment);
  }
  
  public EDynArray getDescFieldValue() {
    return this.desc_field.getValue();
  }
  
  public EDynArray getReturnTypeFieldValue() {
    return this.return_type_field.getValue();
  }
  
  public EDynArray getRgaNumberFieldValue() {
    return this.rga_number_field.getValue();
  }
  
  public EDynArray getRestockingFieldValue() {
    return this.restocking_field.getValue();
  }
  
  public EDynArray getCommentFieldValue() {
    return this.comment_field.getValue();
  }
  
  public void setReasonField(String reason) {
    this.reason_field.setValue(reason);
  }
  public EDynArray getReasonValue() {
    return this.reason_field.getValue();
  }
  public void setRgaField(String rga) {
    this.rga_number_field.setValue(rga);
  }
  
  public void setRestockField(String percent) {
    this.restocking_field.setValue(percent);
  }
  
  /**
   * Needs the DataValidation installed by openInit. The type is looked up in its digit-stripped ID
   * list and shown with the matching display text; otherwise the field is blanked.
   */
  public void setReturnTypeField(String type) {
    DataValidation currentReturnVal = (DataValidation) this.return_type_field.getValidation();
    EDynArray typeIDS = currentReturnVal.getIDList();
    EDynArray typeDisp = currentReturnVal.getDisplayList();
    
    int pos = Tools.locate(type, typeIDS, 1, 1);
    if (pos > 0) {
      this.return_type_field.setValue(type, typeDisp.toString(1, pos));
    } else {
      this.return_type_field.setValue("");
    }
  }
  
  /**
   * Passes the value to setHeaderInfo as the writer, with an empty tax array, so a non-empty
   * source sets the order's writer and writerChanged.
   */
  public void setSalesSource(String source) {
    this.setHeaderInfo(source, new EDynArray());
  }
  
  public void setDescription(String desc) {
    this.desc_field.setValue(desc);
  }

  /**
   * Shows the order ID and returns checkOID's result; a valid ID also loads ldata and the header
   * data.
   */
  public boolean setOrderField (String order) {
    this.order_field.setValue(order);
    return this.checkOID(order);
  }
  
  public long getQtyOrdered() {
    return qty_ordered;
  }
  
  public EDynArray getOriginalOrderValue() {
    return this.order_field.getValue();
  }
  
  /**
   * Blanks every input. setOrderField("") resets the header flags through checkOID, which returns
   * false at once for an empty ID. openInit must have run first, or the cast in setReturnTypeField
   * fails.
   */
  public void clearFields() {
    this.setCommentField("");
    this.setReasonField("");
    this.setRestockField("");
    this.setReturnTypeField("");
    this.setRgaField("");
    this.setOrderField("");
    this.setDescription("");
  }
  /**
   * Original order ID last saved or loaded; checkOID sends it as slot 9.
   */
  protected String init_orig_oid = "";
  protected boolean check_future_shipments;
  protected boolean return_code_required;
  protected boolean reason_required;
  protected boolean check_for_original;
  protected boolean require_original;
  protected boolean stop_duplicate_returns;
  protected boolean forceReprice;
  protected String default_return_type;
  protected String return_type;
  protected long qty_ordered;
  protected EMenuItem return_policy_menu;
  protected TextAreaInput desc_field;
  protected ELabel noStockLabel;
  protected ELabel rgaRequiredLabel;
  protected InputField order_field;
  protected InputField return_type_field;
  protected InputField rga_number_field;
  protected InputField reason_field;
  protected NumberInput restocking_field;
  protected String serialNum;
  /**
   * First character of SOE.SPJ.RETURN.POLICY, or "A" when empty; read by checkAndGetParams.
   */
  protected String spj_policy;
  /**
   * Owner for dialogs. The full constructor sets it to this pane, and the parent-taking
   * constructor replaces it.
   */
  protected ContentPane parent;
  /**
   * Order header values captured in openInit and written back when the user answers No on close.
   */
  protected String oldWriter = "";
  protected String oldTaxJur = "";
  protected String oldTaxJurOvrd = "";
  protected String oldOrderLvlSplitTax = "";
  protected TextAreaInput comment_field;
  protected TextAreaInput return_policy_field;
  /**
   * Set only after runSubroutine finishes a pass that needs no further actions.
   */
  protected boolean update_flag;
  /**
   * Drives the save prompt in windowCloseAllowed and is what changed() reports.
   */
  protected boolean show_save_prompt;
  protected boolean is_dts_credit;
  /**
   * True when SOE.RETURN.CHECK.INIT reports that stock returns are not allowed for the product.
   */
  public  boolean notAllowed;
  public static EDynArray required_return = null;
  public static final String CANCEL_OPTION = "Cancel";
  public static final String OK_OPTION = "OK";
  
  /**
   * Along with taxChanged, set by setHeaderInfo, cleared before each lookup, and sent as arguments
   * 11 and 12.
   */
  private boolean writerChanged;
  /**
   * Set in the constructor and applied to the order field in initContent.
   */
  private boolean orderFldEditable = true;
  private boolean taxChanged;

  private static final String CLASS_NAME = ReturnGoodsVerification.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
