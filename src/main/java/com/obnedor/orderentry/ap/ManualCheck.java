/*
 * A content pane that posts a manual check against one payable. When the frame opens, getPayNumber
 * picks one unpaid payment: it uses it directly if only one remains, and otherwise shows a table.
 * displayAP then fills the read-only payable fields from the ledger and payable records. Changes
 * to the branch, bank and date fields drive the check side: a bank change asks about EFT once,
 * reserves a number through CHK.GET.NEXT.ID and validates it through CD.MANUAL.CHECK.CHECK, which
 * also decides whether the check is new or an existing one being added to. The return value
 * carries the OK, Cancel or Closed status that windowCloseAllowed reads before it calls
 * CD.MANUAL.CHECK.UPDATE.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/******************************************************************************/
public class ManualCheck extends
      ContentPane
      implements ActionListener, InputChangeListener {
   // Constants to specify the status of this content pane
   public static final String CANCEL_STATUS = "Cancel";
   public static final String OK_STATUS = "OK";
   public static final String CLOSED_STATUS = "Closed";

   // Window title
   public static final String TITLE = "Manual Check Posting";

   /**
    * Payable ID; only its first dot-separated field is sent to CD.MANUAL.CHECK.CHECK, while update
    * sends it whole at the end of the composite ID.
    */
   protected String ap_id;
   protected String vendor_name;
   protected String vendor_id;
   /**
    * Ledger record of the payable, read by attribute position: 1 is the vendor, 13 the invoice, 23
    * the GL date, 78 an override name and 92 a currency marker.
    */
   protected EDynArray ap_led;
   /**
    * Payable record: attribute 21 holds payment amounts and the paid-off flags, 22 the payment
    * dates, and 33 the amounts used when the ledger carries a currency marker.
    */
   protected EDynArray ap_ar;
   /**
    * Set from output argument 5 of CD.MANUAL.CHECK.CHECK; false means the payable is added to an
    * existing check, and windowCloseAllowed then skips re-validating the number.
    */
   protected boolean new_cd;
   /**
    * 1-based position of the chosen payment within the value lists of ap_ar, not its row in the
    * selection table.
    */
   protected int pay_number;
   /**
    * Check ID returned in argument 7 of CD.MANUAL.CHECK.CHECK and handed back unchanged to the
    * update subroutine.
    */
   protected String cd_id;
   protected int session_id;
   /**
    * Existing check amount as a decimal, divided by the check's currency factor when its ledger
    * record has one.
    */
   protected double chk_amt;
   /**
    * Payable amount plus chk_amt, times 100, as a string; it becomes the ID of the check amount
    * field.
    */
   protected String total_chk_amt;
   /**
    * Raw existing check amount from argument 6, passed to the update subroutine without currency
    * conversion.
    */
   protected long chk_amt_passed;
   protected boolean use_eft;
   /**
    * Makes the EFT question appear at most once per pane, however often the bank changes.
    */
   protected boolean eft_checked;

   protected InputField payable_field;
   protected InputField vendor_field;
   protected InputField invoice_field;
   protected NumberInput payable_amount_field;

   protected BankBranchValidation bank_validation;
   protected InputField bank_field;
   protected InputField check_number_field;
   protected BranchInputField branch_field;
   protected DateInput date_field;
   protected NumberInput check_amount_field;

   protected EButton ok_button;
   protected EButton cancel_button;

   /**
    * Sentinel that getNextCheckNumber returns when the control record is locked; it is distinct
    * from the empty string returned when the call throws.
    */
   private static final String CHECK_NUMBER_LOCK = "$$$check_locked$$$";

   /***************************************************************************/
   public ManualCheck(String ap_id, String vendor_name,
                      EDynArray ap_led, EDynArray ap_ar,
                      int session_id) {
      // Only the records are stored here; the input fields do not exist until initContent builds
      // the panels.
      this.ap_id = ap_id;
      this.vendor_name = vendor_name;
      this.ap_led = ap_led;
      this.ap_ar = ap_ar;
      this.session_id = session_id;

      setTitle(TITLE);
      // The default status is Closed, so a plain window close goes through the save prompt in
      // windowCloseAllowed.
      setReturnValue(CLOSED_STATUS);
   }

   /***************************************************************************/
   public void frameOpened(EclipseFrameEvent evt) {
      // With no valid or chosen payment, the pane closes with closeWindow(false), the same call
      // the Cancel button makes.
      if (!getPayNumber()) {
         closeWindow(false);
      }
      displayAP();

   }

   /***************************************************************************/
   private void displayAP() {
      vendor_id = ap_led.toString(1, 1);
      // When attribute 92, value 1, subvalue 2 is non-empty and attribute 33 has values, the
      // amount for pay_number comes from attribute 33; otherwise it comes from attribute 21.
      String pay_xcurr = ap_led.toString(92, 1, 2);
      EDynArray pay_info = ap_ar.raise(33, 1);
      String pay_amt;
      if (pay_xcurr.length() > 0 && pay_info.dcount() > 0) {
         pay_amt = pay_info.toString(1, 1, pay_number);
      } else {
         pay_amt = ap_ar.toString(21, 1, pay_number);
      }

      payable_field.setValue(ap_id);
      // A non-empty name in attribute 78 takes precedence over the vendor name given to the
      // constructor.
      String grv_name = ap_led.toString(78, 1, 1);
      if (grv_name != null && !grv_name.equals("")) {
         vendor_field.setValue(grv_name);
      } else {
         vendor_field.setValue(vendor_name);
      }
      invoice_field.setValue(ap_led.get(13).toString());
      payable_amount_field.setValue(pay_amt);
   }

   /***************************************************************************/
   private boolean getPayNumber() {
      // Determine which payment to use
      pay_number = 0;
      // Collects the original payment positions of the unpaid payments, so that rows still map to
      // ap_ar positions after deletions.
      EDynArray pay_numbers = new EDynArray();
      EDynArray paid_off = ap_ar.get(21, 4);
      EDynArray pay_dates = ap_ar.get(22);
      int count = pay_dates.dcount(1);
      // The loop runs backwards so that deleting value j never shifts a position still to be
      // visited. Example: with 3 payments and payment 2 paid, j=3 stores "3", j=2 deletes value 2
      // (shifting "3" down), j=1 stores "1", leaving {1,3} beside the two remaining dates.
      for (int j = count; j > 0; j--) {
         if (Tools.uniBoolean(paid_off.get(1, 1, j))) {
            pay_dates.delete(1, j);
            pay_numbers.delete(1, j);
         } else {
            pay_numbers.set(1, j, j + "");
         }
      }
      // Exactly one unpaid payment is used without asking; zero or several fall to the branch
      // below.
      if (pay_dates.dcount(1) == 1) {
         // Use only valid payment
         pay_number = Tools.uniInt(pay_numbers.get(1, 1));
      } else {
         // Multiple (possibly 0) payments - show table
         if (pay_dates.equals("")) {
            // Everything was paid off, so the caller closes the pane.
            EclipseOptionPane.showErrorMessage("NoValidPayments", this,
                                               "No valid payments.");
            return false;
         }
         // Dates are converted with D4/ only for display; the table IDs stay the original payment
         // positions.
         pay_dates = Tools.convertIDS(pay_dates, "D4/");
         MenuTableDialog dialog = new MenuTableDialog(this,
                                                      "Paydates",
                                                      pay_dates.get(2),
                                                      pay_numbers);
         dialog.showDialog();
         // A negative row means the dialog was left without a choice, which closes the pane like
         // the no-payment case.
         if (dialog.getSelectedRow() >= 0) {
            pay_number = Tools.uniInt(dialog.getSelectedID());
         } else {
            return false;
         }
      }
      return true;
   }

   /***************************************************************************/
   public boolean windowCloseAllowed() {
      // See if the cancel button has been pressed
      if (getReturnValue().equals(CANCEL_STATUS)) {
         // Cancel closes at once without validating or posting anything.
         return true;
      }

      // Window is being closed without OK - ask whether to save
      if (getReturnValue().equals(CLOSED_STATUS)) {
         // This prompt only appears for a window close; Yes falls through to the same validation
         // that OK uses, while No discards and Cancel or close keeps the window open.
         int ans = EclipseOptionPane.showSaveDialog(this);
         if (ans == EclipseOptionPane.CANCEL_OPTION || ans == EclipseOptionPane.CLOSED_OPTION) {
            setReturnValue(CLOSED_STATUS);
            return false;
         } else if (ans == EclipseOptionPane.NO_OPTION) {
            setReturnValue(CLOSED_STATUS);
            return true;
         }
      }

      // Before processing the entry, check all required fields
      if (!checkRequiredFields()) {
         // A missing required field keeps the window open, and the status is reset so the next
         // close prompts again.
         setReturnValue(CLOSED_STATUS);
         return false;
      }

      // Verify the check number (no other check has this ID and matches the bank)
      if (new_cd && !checkCheckNumber(check_number_field.getID())) {
         String check_number = getNextCheckNumber();
         if (check_number.length() == 0 ||
               check_number.equals(CHECK_NUMBER_LOCK)) {
            // An empty number (the fetch threw) or a lock lets the window close without calling
            // update.
            return true;
         } else {
            String disp = use_eft ? "E" + check_number :
                          check_number;
            // Stores the bare number as the ID and the E-prefixed form as the display for EFT,
            // then keeps the window open so the user sees the replacement.
            check_number_field.setValue(check_number, disp);
            check_number_field.requestFocus();
            setReturnValue(CLOSED_STATUS);
            return false;
         }
      } else {
         // Call subroutine to create/update check
         setReturnValue(OK_STATUS);
         update();
         return getReturnValue().equals(OK_STATUS);
      }
   }

   /***************************************************************************/
   private void update() {
      try {
         EclipseSubroutine subr = new EclipseSubroutine("CD.MANUAL.CHECK.UPDATE",
               12, session_id);

         String gl_date = ap_led.toString(23, 1);
         // Composite key for the subroutine in the form vendor.gldate.payable, with dots as
         // separators.
         String aid = vendor_id + "." + gl_date + "." + ap_id;
         subr.setArg(0, aid);
         subr.setArg(1, bank_field.getID());
         subr.setArg(2, vendor_id);
         subr.setArg(3, pay_number);
         subr.setArg(4, check_number_field.getID());
         subr.setArg(5, chk_amt_passed);
         subr.setArg(6, new_cd);
         subr.setArg(7, branch_field.getID());
         subr.setArg(8, date_field.getID());
         subr.setArg(9, cd_id);
         subr.setArg(10, use_eft);

         // Arguments 0–10 are inputs; argument 11 comes back holding an error text, empty on
         // success.
         subr.call();

         String error = subr.getArg(11);
         if (error.length() > 0) {
            EclipseOptionPane.showErrorMessage("UpdateError", this, error);
         }
      } catch (Exception e) {
         String msg = "Error encountered while calling CD.MANUAL.CHECK.UPDATE.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg,
               CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
         // Closed makes windowCloseAllowed return false, so the window stays open after a failed
         // call.
         setReturnValue(CLOSED_STATUS);
      }
   }

   /***************************************************************************/
   public void actionPerformed(ActionEvent evt) {
      Object source = evt.getSource();

      if (source == cancel_button) {
         // Set the return value to Cancel and close the frame
         setReturnValue(CANCEL_STATUS);
         closeWindow(false);
      } else if (source == ok_button) {
         // Set the return value to OK and close the frame
         setReturnValue(OK_STATUS);
         // With the status OK, windowCloseAllowed skips the save prompt and goes straight to
         // validation and posting.
         closeWindow();
      }
   }

   /***************************************************************************/
   public void inputValueChanged(InputChangeEvent evt) {
      Object src = evt.getSource();

      // The bank validation is re-pointed at the new branch, and the bank and check number are
      // cleared because both depend on the branch.
      if (src.equals(branch_field)) {
         bank_validation.setBranch(branch_field.getID());
         bank_field.clearValue();
         check_number_field.clearValue();
      } else if (src.equals(bank_field)) {
         handleBankChange();
      } else if (src.equals(date_field)) {
         // The previous date is passed along so that a date in a closed period can be reverted.
         verifyDate(evt.getOldID());
      }
   }

   /***************************************************************************/
   private void handleBankChange() {
      // Check EFT status
      getEFTStatus();
      // Get next check number and lock it
      String check_number = getNextCheckNumber();
      // A locked next-number record closes the whole pane rather than leaving the number empty.
      if (check_number.equals(CHECK_NUMBER_LOCK)) {
         closeWindow(false);
         return;
      }
      // EFT checks show an E prefix, while the stored ID stays unprefixed.
      String check_no_disp = use_eft ? "E" + check_number :
                             check_number;
      check_number_field.setValue(check_number, check_no_disp);

      // Verify next check number
      if (!checkCheckNumber(check_number)) {
         // Check number invalid, clear field
         check_number_field.clearValue();
         // checkCheckNumber may already have shown an error or a declined prompt, so the field is
         // cleared and refocused.
         queueFocusRequest(check_number_field);
      }

   }

   /***************************************************************************/
   private void getEFTStatus() {
      // The first bank change decides the EFT choice; later bank changes reuse it without asking
      // again.
      if (!eft_checked) {
         use_eft = false;
         EDynArray eft_status = Tools.readRecord("ENTITY", vendor_id,
               Entity.EFT_INFO);
         // A missing entity record, or a false flag at attribute 1, value 1 of its EFT info,
         // leaves a normal check.
         if (eft_status != null && eft_status.toBoolean(1, 1)) {
            String msg = "Do you want to generate an EFT check?";
            int ans = EclipseOptionPane.showYesNoCancelDialog("YN_EFTStatusGenerate",
                  this, msg);
            // No and Cancel both leave use_eft false.
            if (ans == EclipseOptionPane.YES_OPTION) {
               use_eft = true;
            }
         }

         eft_checked = true;
      }
   }

   /***************************************************************************/
   private void verifyDate(String old_date) {
      // A date that GLAuto rejects for posting is rolled back to the previous value and refocused.
      if (!GLAuto.checkGLPost(date_field.getID(), 'D')) {
         EclipseOptionPane.showErrorMessage("ClosedPeriod", this,
                                            "The date entered is in a closed period.");
         date_field.setID(old_date);
         queueFocusRequest(date_field);
      }
   }

   /***************************************************************************/
   private void queueFocusRequest(InputField field) {
      // Focus is requested immediately; nothing is queued or deferred.
      field.requestFocus();
   }

   /***************************************************************************/
   private boolean checkCheckNumber(String check_number) {
      // Argument layout: 0–4 are inputs, 5–9 return the new-check flag, amount, check ID, branch
      // and date, and 10 returns an error text.
      EclipseSubroutine subr = new EclipseSubroutine("CD.MANUAL.CHECK.CHECK", 11,
            session_id);
      subr.setArg(0, check_number);
      subr.setArg(1, bank_field.getID());
      subr.setArg(2, vendor_id);
      subr.setArg(3, use_eft ? "E" : "");
      subr.setArg(4, Tools.field(ap_id, ".", 1));
      try {
         subr.call();
      } catch (Exception e) {
         String msg = "Error encountered while calling CD.MANUAL.CHECK.CHECK.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg,
               CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
         // A failed call rejects the number, which also blocks CheckValidation.
         return false;
      }
      String err_msg = subr.getArg(10);
      if (err_msg.length() > 0) {
         EclipseOptionPane.showErrorMessage("CheckCheckNum", this, err_msg);
         return false;
      } else {
         // Because this method also sets state and may prompt, every call, including one from
         // CheckValidation, can change new_cd, cd_id, branch, date, amount and title.
         new_cd = Tools.uniBoolean(subr.getArg(5));
         if (!new_cd) {
            String message = "Do you want to add payable to existing check?";
            int ans = EclipseOptionPane.showYesNoCancelDialog("AddPayable",
                  this, message);
            // Any answer but Yes to joining an existing check rejects the number.
            if (ans != EclipseOptionPane.YES_OPTION) {
               return false;
            }
         }

         String title = new_cd ? TITLE : TITLE + " - Addition";

         // Retrieve parameters passed and place in appropriate fields
         cd_id = subr.getArg(7);
         String branch = subr.getArg(8);
         String date = subr.getArg(9);
         // Argument 6 is kept raw for update and also formatted with 2 decimals for the arithmetic
         // below.
         chk_amt_passed = Tools.uniLong(subr.getArg(6));
         String check_amount = Tools.oconvMR(subr.getArg(6), 2);
         String payable_amount = Tools.oconvMR(payable_amount_field.getID(), 2);

         if (!branch.equals("")) {
            branch_field.setValue(branch);
         }
         if (!date.equals("")) {
            date_field.setID(date);
         }
         // A non-empty, non-zero amount means an existing check. Example: payable 100.00 and
         // existing 250.00 give total_chk_amt "35000.0", placed in the check amount field as a
         // value scaled by 100.
         if (!check_amount.equals("") && !check_amount.equals("0")) {
            // Existing CD
            chk_amt = Tools.uniDouble(check_amount);
            // The check's ledger is read by the first dot-separated field of cd_id to find its
            // currency marker.
            EDynArray cd_led = Tools.readRecord("LEDGER", Tools.field(cd_id,
                  Character.valueOf('.'), 1));
            if (cd_led != null && cd_led.length() > 0) {
               String cd_xcurr = cd_led.toString(92, 1, 2);
               if (cd_xcurr.length() > 0) {

                  // Convert check_amount to CD currency
                  String cd_div = Tools.oconvMR(cd_xcurr, 4);
                  // The marker is formatted with 4 decimals and used as the divisor; an empty
                  // result leaves chk_amt unchanged.
                  if (!cd_div.equals("") && cd_div.length() > 0) {
                     chk_amt /= Tools.uniDouble(cd_div);
                  }

               }
            }

            // Addition
            total_chk_amt = Double.toString((Tools.uniDouble(payable_amount) +
                                             chk_amt) * 100);
         } else {
            // For a new check the total is the payable amount alone, scaled by 100.
            total_chk_amt = Double.toString(Tools.uniDouble(payable_amount) *
                                            100);
         }

         check_amount_field.setID("" + total_chk_amt);

         // Change title to reflect addition
         setTitle(title);

         return true;
      }
   }

   /***************************************************************************/
   private String getNextCheckNumber() {
      // Stays empty if the call throws, which windowCloseAllowed treats as allowed to close.
      String check_number = "";
      // EFT and paper checks draw from separate control records, and EFT numbers also get the E
      // prefix.
      String ctrl_rec = use_eft ? "NEXT.EFT.CHK.NO:" : "NEXT.CHK.NO:";
      String prefix = use_eft ? "E" : "";

      // Argument 1 returns the number; argument 4 is sent as true and read back as the lock flag.
      EclipseSubroutine subr = new EclipseSubroutine("CHK.GET.NEXT.ID", 5,
            session_id);
      subr.setArg(0, bank_field.getID());
      subr.setArg(2, ctrl_rec);
      subr.setArg(3, prefix);
      subr.setArg(4, true);
      try {
         subr.call();

         // Check for record lock - report to user if so
         if (Tools.uniBoolean(subr.getArg(4))) {
            String msg = "The next check number could not be retrieved at this time. Please try again later.";
            EclipseOptionPane.showErrorMessage("NoNextCheckNum", this, msg);
            return CHECK_NUMBER_LOCK;
         }
         check_number = subr.getArg(1);
      } catch (Exception e) {
         String msg = "Error encountered while calling CHK.GET.NEXT.ID.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg,
               CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }

      return check_number;
   }

   /***************************************************************************/
   public void initContent() {
      // Define the width of the input labels
      int label_width = 100;

      // The panels create every input field that frameOpened and the listeners later use.
      JPanel top_panel = createTopPanel(label_width);
      JPanel mid_panel = createMidPanel(label_width);
      JPanel low_panel = createButtonPanel();

      setLayout(new BorderLayout());
      add(top_panel, BorderLayout.NORTH);
      add(mid_panel, BorderLayout.CENTER);
      add(low_panel, BorderLayout.SOUTH);
   }

   /***************************************************************************/
   protected JPanel createTopPanel(int label_width) {
      // Create top panel for payable information
      payable_field = new InputField("Payable", null, -1, true);
      vendor_field = new InputField("Vendor", null, -1, true);
      invoice_field = new InputField("InvoiceNumber", null, -1, true);
      payable_amount_field = new NumberInput("PayableAmount", 2, 2, true);
      // All fields read only
      payable_field.setEditable(false);
      vendor_field.setEditable(false);
      invoice_field.setEditable(false);
      payable_amount_field.setEditable(false);
      // Negative payable amounts can be shown.
      payable_amount_field.setNegativesAllowed(true);
      vendor_field.setPreferredWidth(20);

      // A fixed label width keeps this panel's inputs in line with the middle panel, which
      // receives the same width.
      JLabel label = new JLabel("Payable Number");
      Dimension size = label.getPreferredSize();
      size.width = label_width;
      label.setPreferredSize(size);

      InputPanel panel = new InputPanel();
      panel.add(label, payable_field);
      panel.add("Vendor Name", vendor_field);
      panel.add("Invoice Number", invoice_field);
      panel.add("Payable Amount", payable_amount_field);
      panel.setBorder(BorderFactory.createTitledBorder(""));

      return panel;
   }

   /***************************************************************************/
   protected JPanel createMidPanel(int label_width) {
      // Create mid panel for check information
      branch_field = new BranchInputField("Branch", 3, false, false, false);
      // Branch, bank and date report changes to inputValueChanged; the check number is instead
      // checked through CheckValidation.
      branch_field.addInputChangeListener(this);
      addRequiredField(branch_field, "A branch must be entered.");

      // Kept in a field so that a branch change can re-point which bank accounts are valid.
      bank_validation = new BankBranchValidation();
      bank_field = new InputField("BankAccount", bank_validation, -1, false);
      bank_field.addInputChangeListener(this);
      addRequiredField(bank_field, "A bank account must be entered.");

      // Typing a check number runs checkCheckNumber through CheckValidation, with all of that
      // method's prompts and field updates.
      check_number_field = new InputField("CheckNumber", new CheckValidation(),
            15, true);
      addRequiredField(check_number_field, "A check number must be entered.");

      date_field = new DateInput("Date");
      date_field.addInputChangeListener(this);
      addRequiredField(date_field, "A date must be entered.");

      check_amount_field = new NumberInput("CheckAmount", 2, 2, true);
      // Read-only because checkCheckNumber computes it.
      check_amount_field.setEditable(false);
      check_amount_field.setNegativesAllowed(true);

      // Create check panel and add fields
      JLabel label = new JLabel(branch_field.getBranchLabel());
      Dimension size = label.getPreferredSize();
      size.width = label_width;
      label.setPreferredSize(size);

      InputPanel panel = new InputPanel();
      panel.add(label, branch_field);
      panel.add("Bank Account", bank_field);
      panel.add("Check Number", check_number_field);
      panel.add("Date", date_field);
      panel.add("Check Amount", check_amount_field);
      panel.setBorder(BorderFactory.createTitledBorder(""));

      return panel;
   }

   /***************************************************************************/
   protected JPanel createButtonPanel() {
      // Create the buttons
      ok_button = new EButton("OK", "OK", 'O', this);
      // Both buttons report to actionPerformed, which tells them apart by identity.
      cancel_button = new EButton("Cancel", "Cancel", 'C', this);

      // Add the buttons to a flow panel and return the panel
      JPanel panel = new JPanel(new FlowLayout());
      panel.add(ok_button);
      panel.add(cancel_button);

      return panel;
   }

   /***************************************************************************
    * A validation that insures that the check number is not the same
    * as one already existing.
    */
   protected class CheckValidation
         extends Validation {
      /**
       * Returns 0 to accept and 1 to reject; an empty number is rejected without calling the
       * subroutine.
       */
      public int validate(InputField field, Object word, boolean help,
                          String validation_mode) {
         String check_number = word.toString();
         if (check_number.length() != 0 && ManualCheck.this.checkCheckNumber(check_number)) {
            EDynArray data = new EDynArray(check_number + "\u00fe" +
                                           check_number);
            fireAllData(field, data);
            return 0;
         }
         fireInvalidData(field);
         return 1;
      }
   }

   /**
    * Used as the source name both in error dialogs and for the logger.
    */
   private static final String CLASS_NAME = ManualCheck.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
