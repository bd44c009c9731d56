/*
 * Screen for printing one A/P check for a fixed set of payables, built on AbstractPrintCheck. The
 * caller's check_info array carries the posting date at 1, the bank at 2, the branch at 3, the
 * pay-on start and end dates at 4 and 5, and the branches at 6, and input changes write back into
 * it. On open, the screen settles the posting date, fetches the check amount, then the vendor,
 * then the bank and its next check number. Print re-reads that number under a lock, collects the
 * payables and prints a single check while the session is held.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Control;
import com.obnedor.files.Entity;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.ap.AbstractPrintCheck;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

//*****************************************************************************************************
//TITLE:       APPrintSingleCheck
//
//DESCRIPTION: Interactive single A/P check printing
//
//*****************************************************************************************************

public class APPrintSingleCheck extends AbstractPrintCheck {

  private static final String CLASS_NAME = APPrintSingleCheck.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  protected NumberInput amount_input;

  protected EButton cancel_button;

  protected EDynArray check_info; // posting date, bank, branch, pay-on dates and branches

  protected EDynArray initial_payables; // payable ids to cut in single-check mode

  protected EButton print_button;

  protected InputField vendor_input;

  protected EclipseCheckBox paper_check_box;

  private boolean eft_vendor = false; // sets field edit modes

  // next check number as read when the bank was chosen
  private String orig_check_no;

  /**
   * Stores the caller's arrays themselves, so later set calls on check_info change the array the
   * caller passed in.
   */
  public APPrintSingleCheck(EDynArray pay_ids, EDynArray info) {

    initial_payables = pay_ids;
    check_info = info;

  }

  // EVENT HANDLING METHODS

  public void actionPerformed(ActionEvent ev) {
    final Object source = ev.getSource();

    // Cancel returns "CANCEL", the same value used when the check amount cannot be read on open.
    if (source == cancel_button) {
      setReturnValue("CANCEL");
      closeWindow();
    } else if (source == print_button)
      printIt();

  }

  public void frameOpened(EclipseFrameEvent ev) {
    // A posting date passed at check_info position 1 wins over today's date. Any date other than
    // today needs the AP.CHANGE.CHECK.POST.DATE authorization, and a null or empty authorizing
    // user puts today's date back.
    final String todays_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
    final String passed_date = check_info.toString(1);
    final String date = passed_date.equals("") ? todays_date : passed_date;
    check_posting_date.setID(date);
    if (!date.equals(todays_date)) {
      final String mess = new String("Changing Check Posting Date in Single Check Printing");
      final String auth_key = new String("AP.CHANGE.CHECK.POST.DATE");
      final String auth_user = Authorization.getAuthorization(this, mess, auth_key, 0);
      if (auth_user == null || auth_user.equals("")) {
        check_posting_date.setID(todays_date);
        EclipseOptionPane.showErrorMessage("frameOpened", this, "User not authorized to change Post Date.");
      }
    }
    // The date is settled before this call because the amount subroutine is passed the posting
    // date. If the call fails the window closes with CANCEL and neither vendor nor bank is loaded.
    if (!getCheckAmount()) {
      setReturnValue("CANCEL");
      closeWindow();
    } else {
      // Vendor info must come first: it sets eft_vendor, which getBankInfo uses to choose the
      // paper or EFT counter.
      getVendorInfo();
      getBankInfo();
    }

  }

  /**
   * Acts only when a bank id was passed and its GENLED record exists, with attribute 3 used as the
   * bank description. If no next check number comes back, the bank and branch are blanked both on
   * screen and in check_info, so the user has to pick them again.
   */
  private void getBankInfo() {
    final String bank_id = check_info.toString(2);
    final String branch = check_info.toString(3);
    if (bank_id.length() > 0) {
      final EDynArray bank_rec = Tools.readRecord("GENLED", bank_id, 3);
      if (bank_rec != null) {
        final String bank_desc = bank_rec.toString();
        bank_account.setID(bank_id);
        orig_check_no = displayNextCheckNumber(!eft_vendor, true);
        if (orig_check_no.length() > 0) {
          bank_account.setDisplayString(bank_desc);
          bank_branch_input.setValue(branch);
          bank_validation.setBranch(branch);
        } else {
          check_info.set(2, "");
          check_info.set(3, "");
          bank_account.setValue("");
          bank_branch_input.setValue("");
        }
      }
    }
  }

  // HELPER METHODS

  private boolean getCheckAmount() {
    boolean ret_val = true;
    try {
      // Argument 0 carries the payables and argument 2 the posting date. Argument 1 comes back as
      // the amount. A SessionException is shown, logged and reported as false.
      final EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.CHECK.AMT", 3);
      sbr.setArg(0, initial_payables);
      sbr.setArg(2, check_posting_date.getID());
      sbr.call();
      final String amt = sbr.getArg(1);
      amount_input.setValue(amt);
    } catch (final SessionException e) {
      final String msg = "Error encountered while calling JAVA.GET.CHECK.AMT.";
      final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      ret_val = false;
    }
    return ret_val;
  }

  protected String getCheckPostingDate() {
    return "AP.QUEUE";
  }

  protected String getInitialPayables() {
    return initial_payables.toString();
  }

  /**
   * Both number fields are blanked before the read. An empty result closes the window.
   */
  protected void getNextCheckNumber(boolean paper) {
    paper_check_number.setValue("");
    eft_check_number.setValue("");
    orig_check_no = displayNextCheckNumber(paper, true);
    if (orig_check_no.length() == 0) {
      closeWindow();
    }

  }

  /*
   * get all branches for banks
   */
  protected EDynArray getPayableBranches() {
    // Takes the branch list from check_info position 6 and appends the displayed bank branch when
    // locate does not find it (pos < 1). For example, a list of 10 and 20 with branch 30 becomes
    // 10, 20, 30.
    final EDynArray branches = check_info.get(6);

    // make sure it contains the current display branch
    final String bank_branch = bank_branch_input.getID();
    final int pos = branches.locate(bank_branch, 1, 1);
    if (pos < 1)
      branches.set(1, -1, bank_branch);
    return branches;
  }

  /*
   * get pay on end date, "99999" when none was passed
   */
  protected String getPayOnEndDate() {
    final String end_date = check_info.toString(5);
    return end_date.length() > 0 ? end_date : "99999";
  }

  /*
   * get pay on start date, "1" when none was passed
   */
  protected String getPayOnStartDate() {
    final String start_date = check_info.toString(4);
    return start_date.length() > 0 ? start_date : "1";
  }

  /*
   * get posting branch
   */
  protected String getPostingBranch() {
    return null;
  }

  /**
   * Keys LEDGER by the text before the first "." of the first payable id, so "123.1" reads "123".
   * LEDGER attribute 1 gives the pay-to vendor. A non-empty value from attribute 78 replaces the
   * ENTITY name. When the vendor's EFT flag is set, the paper box starts unselected. Otherwise the
   * paper option stays enabled only if values 4, 5 and 6 of the EFT info all read true. With no
   * ledger or entity record, the name shows *NOT FOUND* and the paper box stays selected and
   * enabled.
   */
  private void getVendorInfo() {
    String pay_to_name = "*NOT FOUND*";
    boolean paper_option = true;
    boolean paper_check_init = true;
    final String payable_id = initial_payables.toString(1, 1);
    final String oid = Tools.field(payable_id, ".", 1);

    final EDynArray led1 = Tools.readRecord("LEDGER", oid, 1); // vendor id
    final EDynArray led78 = Tools.readRecord("LEDGER", oid, 78, 1); // grv name
    if (led1 != null) {
      final String pay_to_id = led1.toString();
      final String grv_name = led78.toString();
      FieldKey keys[] = { Entity.NAME, Entity.EFT_INFO };
      EDynArray recs[] = Tools.readRecord("ENTITY", pay_to_id, keys);
      if (recs != null) {
        if (grv_name != null && !grv_name.equals(""))
          pay_to_name = grv_name;
        else {
          pay_to_name = recs[0].toString(); // vendor name
        }
        final EDynArray eft_info = recs[1];
        eft_vendor = Tools.uniBoolean(eft_info.get(1, 1));

        if (eft_vendor)
          paper_check_init = false;
        else
          // possible paper check but must have address
          paper_option = eft_info.toBoolean(1, 4) && eft_info.toBoolean(1, 5) && eft_info.toBoolean(1, 6);
      }
    }
    // now set up the display
    final String name = pay_to_name;
    final boolean paper_check_selected = paper_check_init;
    final boolean paper_check_enabled = paper_option;
    vendor_input.setDisplayString(name);
    paper_check_box.setSelected(paper_check_selected);
    paper_check_box.setEnabled(paper_check_enabled);
    // At open, only the number field that matches the vendor's EFT setting can be edited; the
    // paper checkbox later swaps this.
    paper_check_number.setEditable(!eft_vendor);
    eft_check_number.setEditable(eft_vendor);
  }

  // no zero dollar check option for A/P, so return an empty string
  protected String getZeroDollarChecksOption() {
    return "";
  }

  protected EDynArray getCreditCardTypes() {
    return new EDynArray();
  }

  /**
   * The first attribute of the error is a numeric key and is removed before the rest is shown. Key
   * 1 shows an error and returns false. Key 2 puts a question in attribute 2 and returns true only
   * on Yes. Any other key returns false with no message.
   */
  protected boolean handleGetPayableErrors(String error) {
    boolean ret_val = false;
    final EDynArray err_msg = new EDynArray(error);
    final int err_key = err_msg.remove(1).toInt();
    if (err_key == 1) {
      EclipseOptionPane.showErrorMessage("handleGetPayableErrors", this, err_msg);
    } else if (err_key == 2) {
      err_msg.set(2, "Do you want to continue?");
      final int ans = EclipseOptionPane.showConfirmDialog("handleGetPayableErrors", this, err_msg, getTitle(),
          EclipseOptionPane.YES_NO_OPTION);
      ret_val = ans == EclipseOptionPane.YES_OPTION;
    }
    return ret_val;
  }

  /** Build the necessary InputFields and layout */
  public void initContent() {

    // Initialize the input objects
    vendor_input = new InputField("Vendor", new Validation("S:VERF.VEN.ID", "MCU"), 35, false);
    vendor_input.setEditable(false);
    // Read-only; the value comes from JAVA.GET.CHECK.AMT when the frame opens.
    amount_input = new NumberInput("amountInput", 2, 2, true);
    amount_input.setEditable(false);

    final InputPanel ip = new InputPanel();
    ip.add("Vendor", vendor_input);
    ip.add("Amount", amount_input);
    ip.setBorder(BorderFactory.createLoweredBevelBorder());

    bank_branch_input = new BranchInputField("Branch", 15, false, false);
    bank_branch_input.addInputChangeListener(this);
    // Branch, bank and date are checked by checkRequiredFields before printing, each with its own
    // message.
    addRequiredField(bank_branch_input, "You must enter a bank account branch.");
    bank_validation = new BankBranchValidation();
    bank_account = new InputField("Bank", bank_validation, 15, false);
    bank_account.addInputChangeListener(this);
    addRequiredField(bank_account, "You must enter a bank account.");
    final String todays_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
    check_posting_date = new DateInput("Date", todays_date, false);
    check_posting_date.addInputChangeListener(this);
    addRequiredField(check_posting_date, "You must enter a check date.");
    // Neither check number field has a validation object; edits to them go through
    // validateCheckNumber from inputValueChanged.
    paper_check_number = new InputField("Check", null, 15, true);
    paper_check_number.addInputChangeListener(this);
    eft_check_number = new InputField("EFTCheck", null, 15, true);
    eft_check_number.addInputChangeListener(this);

    paper_check_box = new EclipseCheckBox("PrintPaperCheck", "", true);
    paper_check_box.addInputChangeListener(this);
    final InputPanel ip2 = new InputPanel();
    ip2.add("Check Posting Date", check_posting_date);
    ip2.add("Bank Account Branch", bank_branch_input);
    ip2.add("Bank Account", bank_account);
    ip2.add("Next Check Number", paper_check_number);
    ip2.add("Next EFT Check Number", eft_check_number);
    ip2.add("Print Paper Check", paper_check_box);
    ip2.setBorder(BorderFactory.createTitledBorder(""));

    print_button = new EButton("Print", "Print", 'P', this);
    cancel_button = new EButton("Cancel", "Cancel", 'C', this);
    final JPanel bottompanel = new JPanel();
    bottompanel.add(print_button);
    bottompanel.add(cancel_button);

    setLayout(new BorderLayout());
    add(ip, "North");
    add(ip2, "Center");
    add(bottompanel, "South");

    setTitle("Single Check Printing");
  }

  /**
   * Each change is mirrored into check_info: branch to 3, bank to 2 and date to 1. A branch change
   * blanks the bank and both numbers, so a bank must be chosen again before a new number is read.
   */
  public void inputValueChanged(InputChangeEvent ev) {
    final Object source = ev.getSource();
    if (source == bank_branch_input) {
      final String branch = bank_branch_input.getID();
      bank_validation.setBranch(branch);
      bank_account.setValue("");
      paper_check_number.setValue("");
      eft_check_number.setValue("");

      check_info.set(3, branch);
    } else if (source == bank_account) {
      check_info.set(2, bank_account.getID());
      paper_check_number.setValue("");
      eft_check_number.setValue("");
      getNextCheckNumber(paper_check_box.isSelected());
    } else if (source == check_posting_date) {
      validateDateChange();
      check_info.set(1, check_posting_date.getID());
    } else if (source == paper_check_number || source == eft_check_number) {
      validateCheckNumber((InputField) source, ev.getOldID());
    } else if (source == paper_check_box) {
      final boolean paper = paper_check_box.isSelected();
      paper_check_number.setEditable(paper);
      eft_check_number.setEditable(!paper);
      // The number is re-read only when a bank is set, because the control record key includes the
      // bank id.
      if (bank_account.getID().length() > 0)
        getNextCheckNumber(paper);
    }
  }

  /**
   * True when the checkbox differs from the vendor's usual method: an EFT vendor printed on paper,
   * or a non-EFT vendor sent without a paper check.
   */
  protected boolean isCheckOverride() {
    if (eft_vendor)
      return paper_check_box.isSelected();
    else
      return !paper_check_box.isSelected();
  }

  /*
   * verify the check number and gather the payables to cut
   */
  private boolean prePrintSetup() {
    // Setup stops if verification fails or getPayableIDs leaves payables_to_cut null.
    // check_override is set only after both of these succeed.
    if (!verifyCheckNumber())
      return false;
    checkSignaturePrinting();

    getPayableIDs(false);
    if (payables_to_cut == null)
      return false;
    check_override = isCheckOverride();
    return true;
  }

  private void printIt() {

    if (checkRequiredFields()) { // All required fields filled
      // The check number required here is the one in the field that matches the checkbox.
      final InputField check_field = paper_check_box.isSelected() ? paper_check_number : eft_check_number;
      if (check_field.getID().length() == 0) {
        EclipseOptionPane.showErrorMessage("printIt", this, "A check number is required.");
        check_field.requestFocus();
        return;
      }

      try {
        // One held session covers check number verification, printing and signature access. The
        // window closes before signature access runs.
        holdSession();
        if (prePrintSetup()) {
          printSingleCheck(payables_to_cut.toString(1));
          closeWindow();
          accessSignatureFile(false, true);
        }
        releaseSession();
      } catch (final SessionException e) {
        EclipseOptionPane.showErrorMessage("SessionException", this, "Unable to reserve a connection.");
      }
    }

  }

  /**
   * Locks and reads the NEXT.CHK.NO: or NEXT.EFT.CHK.NO: control record for the bank; a read
   * status other than 0 counts as "1". If the stored number differs from orig_check_no, the number
   * is shown as changed, re-read, and printing stops. If the user typed a different number, that
   * number is written as the next number. For example, with 1050 read and 1060 typed, the record
   * becomes 1060. The finally block releases the lock on every path.
   */
  private boolean verifyCheckNumber() {
    final boolean paper_check = paper_check_box.isSelected();
    final String prefix = paper_check ? "NEXT.CHK.NO:" : "NEXT.EFT.CHK.NO:";
    final String ctrl_id = prefix + bank_account.getID();
    final Control ctrl = new Control(true);
    ctrl.setSessionId(getSessionID());
    final EDynArray cur_check_arr = new EDynArray();
    String cur_check = "1";

    try {
      final int status = ctrl.readRecord(ctrl_id, null, cur_check_arr, true);
      if (status == 0)
        cur_check = cur_check_arr.toString(1);
      if (!cur_check.equals(orig_check_no)) {
        // The lock is released before the message dialog appears, and released again by the
        // finally block.
        ctrl.releaseLock(ctrl_id, false);
        EclipseOptionPane.showErrorMessage("verifyCheckNumber", this, "Check number was changed by another user.");
        getNextCheckNumber(paper_check);
        return false;
      }
      final String check_no = paper_check ? paper_check_number.getID() : eft_check_number.getID();
      if (!check_no.equals(orig_check_no)) {
        ctrl.writeRecord(ctrl_id, null, new EDynArray(check_no), false, false);
      }
    } finally {
      ctrl.releaseLock(ctrl_id, false);
    }

    return true;
  }
}
