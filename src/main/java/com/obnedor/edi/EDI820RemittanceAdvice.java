/*
 * Shows a small form for check number, bank account and posting date, and on Generate runs a chain
 * of host subroutine calls for EDI 820 remittance. doGenerateProcess checks the inputs, then
 * do820RemittanceAdvice fetches the matching posted checks and passes each one to doReversalCheck.
 * After the user confirms, doReversalCheck calls doRegenerateCheck, which goes on to createEDI820
 * and doEDI820Log, and the log reply is shown to the user. The fields are built during
 * initContent, so the getters and the generation steps assume initContent has already run.
 */
package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class EDI820RemittanceAdvice extends ContentPane implements ActionListener {
  private static final Logger LOGGER = Logger.getLogger(BankBranchValidation.class);

  public static final String GENERATE_OPTION = "Generate";

  public static final String CANCEL_OPTION = "Cancel";

  private EButton generateButton;

  private EButton cancelButton;

  private DateInput checkPostingDate;

  private InputField eftCheckNumber;

  private InputField bankField;

  private BankBranchValidation bank_validation;

  /**
   * Constructor for EDI820RemittanceAdvice.
   */
  public EDI820RemittanceAdvice() {
    super("EDI 820 Remittance Advice");
  }

  /**
   * @see FramePane#initContent()
   */
  @Override
  public void initContent() {
    // Must be created before createDataPanel, because bankField is built with this validator.
    bank_validation = new BankBranchValidation();
    setLayout(new BorderLayout());
    add(createDataPanel(), BorderLayout.CENTER);
    add(createButtonPanel(), BorderLayout.SOUTH);
  }

  /**
   * Builds the panel holding the check, bank and posting date inputs.
   */
  protected JPanel createDataPanel() {
    InputPanel data_panel = new InputPanel();
    bankField = new InputField("bank_field", bank_validation, -1, false);
    eftCheckNumber = new InputField("EFTCheckNumber", null, 15, true);
    checkPostingDate = new DateInput("check_Posting_date");
    data_panel.add("Check #", eftCheckNumber);
    data_panel.add("Bank Account", bankField);
    data_panel.add("Check Posting Date", 'D', checkPostingDate);
    // Put etched border around data panel
    TitledBorder t = new TitledBorder(new EtchedBorder());
    data_panel.setBorder(t);
    return data_panel;
  }

  /**
   * Builds the panel holding the Generate and Cancel buttons.
   */
  protected JPanel createButtonPanel() {
    JPanel button_panel = new JPanel();
    button_panel.setLayout(new FlowLayout());
    generateButton = new EButton("generate_button", "Generate", 'G', this);
    cancelButton = new EButton("cancel_button", "Cancel", 'C', this);
    generateButton.setMnemonic('G');
    cancelButton.setMnemonic('C');
    button_panel.add(generateButton);
    button_panel.add(cancelButton);
    return button_panel;
  }

  /**
   * @see ActionListener#actionPerformed(ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    // The window closes only when doGenerateProcess returns true; on any failure it stays open so
    // the user can correct the inputs.
    if (cmd.equals(GENERATE_OPTION)) {
      boolean result = false;
      result = doGenerateProcess();
      if (result) {
        closeWindow();
      }

    } else if (cmd.equals(CANCEL_OPTION)) {
      closeWindow();
    }
  }

  /**
   * called when the "Generate" button is clicked.
   *
   * @return boolean
   */
  public boolean doGenerateProcess() {
    boolean result = false;
    String msg = "";
    Component to_focus = null;
    // Verify that Bank is entered
    if (bankField.getID().equals("")) {
      msg = "You must enter a bank";
      to_focus = bankField;
    } else if (getCheckNo().equals("") && getCheckPostingDate().equals("")) //Verify
                                                                            // Check
                                                                            // #
                                                                            // or
                                                                            // Posting
                                                                            // Date
                                                                            // is
                                                                            // Entered
    {
      msg = "Check # or Posting Date must be entered.";
      to_focus = eftCheckNumber;
    } else {
      result = true;
    }
    // Both failing branches set to_focus, so requestFocus never runs on null here.
    if (!result) {
      EclipseOptionPane.showErrorMessage("windowCloseAllowed", this, msg);
      to_focus.requestFocus();
    } else {
      // From here on, result no longer means the inputs are valid; it is the outcome of the
      // subroutine call.
      result = do820RemittanceAdvice();
    }

    return result;
  }

  /**
   * called from doGenerateProcess().
   */
  private boolean do820RemittanceAdvice() {
    boolean success = false;
    Component to_focus = null;
    // Args 0 to 2 carry the check number, posting date and bank; after the call, arg 3 holds an
    // error code, arg 4 its message and arg 5 the list of matching checks.
    try {
      EDynArray post_checks = new EDynArray();
      EclipseSubroutine sbr = new EclipseSubroutine("EDI.820.GET.POST.CHECKS", 6);
      sbr.setArg(0, getCheckNo());
      sbr.setArg(1, getCheckPostingDate());
      sbr.setArg(2, getBank());
      sbr.call();
      int err_code = Tools.uniInt(sbr.getArg(3));
      String err_msg = sbr.getArg(4);

      // Code 0 processes the checks, codes 1 and 2 point the user at the check number, and code 3
      // at the posting date. Any other code shows nothing and leaves success false, so the window
      // stays open; an exception is logged and also returns false.
      switch (err_code) {
        case 0:
          post_checks.setValue(sbr.getArg(5));
          int chk_cnt = post_checks.dcount();
          // EDynArray positions are 1-based, so a list with dcount 3 gives calls for positions 1,
          // 2 and 3. Success is set even if a check fails later, because the per-check methods
          // catch and log their own errors.
          for (int ctr = 1; ctr <= chk_cnt; ctr++) {
            doReversalCheck(post_checks.toString(ctr));
          }
          success = true;
          break;

        case 1:
        case 2:
          EclipseOptionPane.showErrorMessage("do820RemittanceAdvice1", this, err_msg);
          to_focus = eftCheckNumber;
          to_focus.requestFocus();
          break;

        case 3:
          EclipseOptionPane.showErrorMessage("do820RemittanceAdvice2", this, err_msg);
          to_focus = checkPostingDate;
          to_focus.requestFocus();
          break;
      }
    } catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine EDI.820.GET.POST.CHECKS.", e);
    }
    return success;
  }

  /**
   * called from do820RemittanceAdvice().
   *
   * @param bank_check_no
   */
  public void doReversalCheck(String bank_check_no) {
    try {
      EclipseSubroutine sbr = new EclipseSubroutine("EDI.820.REVERSAL.CHECK", 4);
      sbr.setArg(0, bank_check_no);
      sbr.call();
      // A non-numeric code throws NumberFormatException, which the catch below logs, and no dialog
      // is shown.
      int err_code = Integer.parseInt(sbr.getArg(1));
      String err_msg = sbr.getArg(2);
      String prompt_msg = sbr.getArg(3);
      // Keeps the text from index 1 up to the first hyphen, so a reply "X123-45" becomes "Generate
      // 123". A reply with no hyphen makes indexOf return -1, and substring then throws, which the
      // catch logs.
      prompt_msg = "Generate " + prompt_msg.substring(1, prompt_msg.indexOf("-"));
      if (err_code == 0) {
        int ans = EclipseOptionPane.showConfirmDialog("doReversalCheck1", this, prompt_msg);
        // Only OK continues to regeneration; any other answer leaves the check as it is.
        if (ans == EclipseOptionPane.OK_OPTION) {
          doRegenerateCheck(bank_check_no);
        }
      } else {
        EclipseOptionPane.showErrorMessage("doReversalCheck2", this, err_msg);
      }
    } catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine EDI.820.REVERSAL.CHECK.", e);
    }
  }

  /**
   * called from doReversalCheck().
   *
   * @param bank_check_no
   */
  public void doRegenerateCheck(String bank_check_no) {
    try {
      EclipseSubroutine sbr = new EclipseSubroutine("EDI.820.REGEN.CHECK", 4);
      sbr.setArg(1, bank_check_no);
      sbr.call();
      // A non-empty arg 3 means the check was already sent. Yes resends it through createEDI820;
      // No only logs the duplicate message. An empty value sends without asking.
      String duplicateErrorMsg = sbr.getArg(3);
      if (!duplicateErrorMsg.equals("")) {
        String prompt_msg = duplicateErrorMsg + "\nDo you wish to resend?";
        int ans = EclipseOptionPane.showConfirmDialog("doRegenCheck", this, prompt_msg);
        if (ans == EclipseOptionPane.OK_OPTION) {
          createEDI820(bank_check_no);
        } else {
          doEDI820Log(duplicateErrorMsg, bank_check_no);
        }
      } else {
        createEDI820(bank_check_no);
      }
    } catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine EDI.820.REGEN.CHECK", e);
    }
  }

  /**
   * called from doRegenerateCheck().
   *
   * @param bank_check_no
   */
  public void createEDI820(String bank_check_no) {
    try {
      EclipseSubroutine sbr = new EclipseSubroutine("EDI.PH.820.CREATE", 2);
      sbr.setArg(0, bank_check_no);
      sbr.call();
      String msg = sbr.getArg(1);
      // The create step's reply message is passed on to the log step, so the user sees the log
      // subroutine's response, not the raw create message.
      doEDI820Log(msg, bank_check_no);
    } catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine EDI.PH.820.CREATE.", e);
    }
  }

  /**
   * called from createEDI820() or doRegenerateCheck()
   *
   * @param msg
   * @param bank_check_no
   */
  public void doEDI820Log(String msg, String bank_check_no) {
    try {
      EclipseSubroutine sbr = new EclipseSubroutine("EDI.820.LOG", 2);
      sbr.setArg(0, msg);
      sbr.setArg(1, bank_check_no);
      sbr.call();
      // Arg 0 is read back after the call and used as the reply text for the dialog.
      String responce = sbr.getArg(0);
      EclipseOptionPane.showMessageDialog("EDI 820 Response", this, responce);
    } catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine EDI.820.LOG", e);
    }
  }

  /**
   * get the selected bank.
   *
   * @return
   */
  public String getBank() {
    // Returns the ID of the bank field; doGenerateProcess treats an empty ID as no bank entered.
    return bankField.getID();
  }

  /**
   * get the Check Number.
   *
   * @return
   */
  public String getCheckNo() {
    return eftCheckNumber.getID();
  }

  /**
   * get the Check Posting Date.
   *
   * @return
   */
  public String getCheckPostingDate() {
    return checkPostingDate.getID();
  }
}
