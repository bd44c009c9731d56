package com.obnedor.addon.creditcard;

import com.obnedor.Currency;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.element.ElementAccountManager;
import com.obnedor.addon.creditcard.element.ElementBrowser;
import com.obnedor.addon.creditcard.element.ElementCreditCardSale;
import com.obnedor.addon.creditcard.element.TriPosTransaction;
import com.obnedor.addon.creditcard.epa.EPABrowser;
import com.obnedor.addon.creditcard.epa.EPACreditCardSale;
import com.obnedor.addon.creditcard.epa.EPAErrorType;
import com.obnedor.addon.creditcard.epa.EPATransaction;
import com.obnedor.addon.creditcard.tripos.TriPosErrorType;
import com.obnedor.addon.creditcard.tripos.signature.TriPosSignature;
import com.obnedor.client.ClientResources;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.sales.SOECreditAuth2;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.lang.reflect.Array;

/**
 * Payment-window logic for authorizing, voiding and saving a card payment on an order ledger. It
 * routes each charge through EPA, triPOS or the Element browser, then saves the result with
 * JAVA.SOE.CREDIT.AUTH.UPD.
 */
public class AuthCreditCard extends OrderCreditCard {

  /**
   * Constructs a new instance of AuthCreditCard with the given parameters.
   *
   * @param parent_pane A pointer to the parent window of this window.
   * @param order A pointer to the current ledger record.
   * @param gen The ledger generation number to use.
   * @param pgen The ledger payment generation this order is for.
   * @param cc_pay_id The credit card payment id.
   * @param temp_card_recieved The temp card received field.
   * @param entity The related Entity object.
   * @param credit_auth The credit authorization component.
   * @param credit_info The credit information component.
   * @param collection_branch The collection branch.
   * @param view_only If this window is in view only mode.
   * @param allowCCUpdate If the credit card may be updated.
   */
  public AuthCreditCard(SOECreditAuth2 parent_pane, Ledger order, int gen, int pgen, String cc_pay_id,
          String temp_card_recieved, Entity entity, CreditAuthComponent credit_auth, CreditInfoComponent credit_info,
          String collection_branch, boolean view_only, boolean allowCCUpdate) {
    this(parent_pane, order, gen, pgen, cc_pay_id, temp_card_recieved, entity, credit_auth, credit_info,
            collection_branch, view_only);
    this.allowCCUpdate = allowCCUpdate;
  }

  /**
   * Constructs a new instance of AuthCreditCard with the given parameters.
   *
   * @param parent_pane A pointer to the parent window of this window.
   * @param order A pointer to the current ledger record.
   * @param gen The ledger generation number to use.
   * @param pgen The ledger payment generation this order is for.
   * @param cc_pay_id The credit card payment id.
   * @param temp_card_recieved The temp card received field.
   * @param entity The related Entity object.
   * @param credit_auth The credit authorization component.
   * @param credit_info The credit information component.
   * @param collection_branch The collection branch.
   * @param view_only If this window is in view only mode.
   */
  public AuthCreditCard(SOECreditAuth2 parent_pane, Ledger order, int gen, int pgen, String cc_pay_id,
          String temp_card_recieved, Entity entity, CreditAuthComponent credit_auth, CreditInfoComponent credit_info,
          String collection_branch, boolean view_only) {
    // The superclass gets only the shared window state. The payment generation, payment id and the
    // two child components are kept here, and the later calls depend on them.
    super(parent_pane, order, gen, entity, view_only);

    // soe_parent holds the same object as parent_pane, but typed as SOECreditAuth2. That type
    // gives access to the menu, tax and CCO calls used below.
    this.soe_parent = parent_pane;
    this.cc_pay_id = cc_pay_id;
    this.pgen = pgen;
    this.temp_card_recieved = temp_card_recieved;
    this.credit_auth = credit_auth;
    this.credit_info = credit_info;
    this.collection_branch = collection_branch;
  }

  /**
   * This method contains the portion of the loadCardData() method which is dependent on the type of credit
   * card information input window being created.
   *
   * @param cc_additional A pointer to the array of other Credit Card objects.
   * @return True if a card was selected, otherwise false.
   */
  protected boolean loadCardData(CreditCardSkeleton[] cc_additional) {
    // Shows the card list when the server asked for it, when a list was requested, or after F10.
    // Otherwise the card from the init subroutine, or the default card, is loaded directly.
    if (show_cc_list || list_cards || f10_button_hit) {
      f10_button_hit = false;
      clearCVVID();
      int pos = chooseCard();
      // The flag is cleared both before and after chooseCard. A key press during the list cannot
      // leave it set, which would reopen the list on the next initData pass.
      f10_button_hit = false;
      // if Close button hit, return
      if (pos == CreditCard.CardListEvent.F10.getValue()) {
        return false;
      }
      // New card chosen
      choose_default = false;
      list_cards = false;
      if (useElement || useEpa) {
        card_holder.requestFocus();
      } else {
        card_number.requestFocus();
      }
    } else {
      choose_default = true;
      // A copy of disp_info is trimmed, so checking whether it is blank does not alter the data
      // that may become the displayed card.
      EDynArray trimCheck = new EDynArray(disp_info);
      if (!Tools.trim(trimCheck, '\u00fd', 4).toString().equals("")) {
        // Display card returned from subroutine
        card = disp_info;
      } else {
        // Display default card
        card = cards.get(2);
      }

      loadCard(card);
      // Sets all the fields visible/invisisble depending on the card status.
      setVisibility(has_cc);
      // cc_additional may be shorter than its length suggests. The loop stops at the first null
      // slot, so filled entries have to be packed at the front.
      for (int i = 0; i < Array.getLength(cc_additional) && cc_additional[i] != null; i++) {
        cc_additional[i].loadCard(card);
        cc_additional[i].setVisibility(has_cc);
      }
    }
    // remember the auth method
    if (card != null) {
      // Attribute 1, value 7 of the card holds the auth method. When it is blank, auth_method
      // keeps its earlier value and no automatic auth runs.
      if (!card.toString(1, 7).equals("")) {
        auth_method = Integer.parseInt(card.toString(1, 7));
        // If we had a card then fire off a credit auth on the total
        if (has_cc && Tools.uniBoolean(card.toString(1, 14))
                && Tools.uniBoolean(order.getField(Ledger.TAX_EXEMPT_NO))) {
          // Type 4 ("save all") is fired automatically only when the card flag in value 14 and the
          // order's TAX_EXEMPT_NO field are both true.
          doAuthImpl(4);
        }
      }
    }
    // With no card, the info component loads its own card state, so its fields are not left
    // showing an earlier card.
    if (card == null) {
      credit_info.loadCard();
    }
    // Editability is recomputed after every load, because approval and reference-only status may
    // have changed.
    setEditability();
    return true;
  }

  /**
   * Returns true if the reference fields are view only for this payment's auth method, or if the window is view only.
   *
   * @return True if the reference fields cannot be edited.
   */
  public boolean isReferenceViewOnly() {
    // Reference fields are locked by the server flag only for auth method 3. View-only mode locks
    // them for every method.
    return ((reference_view_only) && (auth_method == 3)) || view_only;
  }

  /**
   * Load the form data.
   */
  @Override
  public void initData() {
    // The whole init repeats until loadCardData reports a chosen card. Closing the card list runs
    // the subroutine call again. The error path and an exception close the window and return
    // without looping.
    boolean cardChosen = false;
    do {
      try {
        String ordered_by = order.getField(Ledger.ORDERED_BY);
        int pos = Tools.locate(ordered_by, entity.getField(Entity.AUTH_NAMES), 1, 1);
        // When there is no orderer, or the orderer is among the entity's authorised names, the
        // mode is reset to 0 and the subroutine is sent a blank mode.
        if (ordered_by.equals("") || pos > 0) {
          c_mode = 0;
        }
        // EPA applies only when it is enabled globally and the collection branch is set up for it.
        // The result goes to the subroutine as argument 29.
        boolean isEPA = Tools.isEPAEnabled() && EPATransaction.checkEPABranch(this.collection_branch);
        OESubroutine subr = new OESubroutine(order, "JAVA.SOE.CREDIT.AUTH.INIT", 30, true);
        subr.setArg(0, Integer.toString(gen));
        subr.setArg(1, Integer.toString(pgen));
        subr.setArg(2, cc_pay_id);
        subr.setArg(3, temp_card_recieved);
        // Argument slots follow the layout of JAVA.SOE.CREDIT.AUTH.INIT with 30 arguments. Slots
        // 0-3 and 26-29 are inputs, and 2 and 27 are also read back.
        subr.setArg(26, order.getID());
        // remember the current mode
        if (c_mode == 0) {
          subr.setArg(27, "");
        } else {
          subr.setArg(27, c_mode);
        }

        // A leading "#" is removed before the orderer is sent. Tools.subString(2, 999, ...) starts
        // at position 2, so "#SMITH" becomes "SMITH".
        if (ordered_by.startsWith("#")) {
          ordered_by = Tools.subString(2, 999, ordered_by);
        }

        subr.setArg(28, ordered_by);
        subr.setArg(29, isEPA);
        subr.call();

        String err_msg = subr.getArg(21);
        // When argument 21 is not blank, the init failed. The window closes and returns before any
        // field is overwritten by partial results.
        if (!err_msg.equals("")) {
          // There was an error, post the message and close the credit General
          // Purpose Window.
          EclipseOptionPane.showErrorMessage("credit_auth_init_err", parent_pane, err_msg, parent_pane.getTitle());
          parent_pane.closeWindow();
          return;
        }

        // The mode comes back from the subroutine in the same slot it was sent in, so the next
        // pass of initData reuses it.
        c_mode = Tools.uniInt(subr.getArg(27));
        // update the arrays
        cc_pay_id = subr.getArg(2);
        cc_pmt_info = new EDynArray(subr.getArg(4));
        auth_type = subr.getArg(5);
        auth_stat = subr.getArg(6);
        swipe = subr.getArg(7);
        refno = subr.getArg(8);
        currency = new Currency(Tools.uniDouble(subr.getArg(9)), "");
        auth_types = new EDynArray(subr.getArg(10));
        required_info = new EDynArray(subr.getArg(11));
        menus_ok = new EDynArray(subr.getArg(12));
        EDynArray flags = new EDynArray(subr.getArg(13));
        orig_data = new EDynArray(subr.getArg(14));
        disp_info = new EDynArray(subr.getArg(15));
        // Auth code, Element account and Element reference come from values 15-17 of the first
        // attribute of the display info.
        auth_code = disp_info.get(1, 15).toString();
        elementAccount = disp_info.get(1, 16).toString();
        element_ref = disp_info.get(1, 17).toString();
        show_cc_list = Tools.uniBoolean(subr.getArg(16));
        clist = new EDynArray(subr.getArg(17));
        cards = new EDynArray(subr.getArg(18));
        cn_info = new EDynArray(subr.getArg(19));
        EDynArray type_verf = new EDynArray(subr.getArg(20));
        reference_view_only = Tools.uniBoolean(subr.getArg(22));
        force_reference_only = Tools.uniBoolean(subr.getArg(23));
        pre_auth_amts = new EDynArray(subr.getArg(24));
        pre_auth_ids = new EDynArray(subr.getArg(25));
        // flags
        has_cc = flags.toBoolean(1);
        new_trans = flags.toBoolean(2);
        return_ok = flags.toBoolean(3);
        manual_ok = flags.toBoolean(4);
        approved = flags.toBoolean(5);
        declined = flags.toBoolean(6);
        failed = flags.toBoolean(7);
        voided = flags.toBoolean(8);
        settled = flags.toBoolean(9);
        has_default = flags.toBoolean(10);
        expired = flags.toBoolean(11);

        credit_auth.setHasCC(has_cc);
        credit_info.setHasCC(has_cc);
        // set the auth code
        credit_auth.setAuthCode(auth_code);
        // set the return OK
        credit_auth.setReturnOK(return_ok);
        // flag to set the card verification based on type
        DataValidation type_val = new DataValidation(type_verf.get(1), type_verf.get(1), type_verf.get(2));
        card_type.setValidation(type_val);

        credit_auth.setStatus(convertAuthStatus());

        // A voided payment always opens read-only, whatever the window was created with.
        if (voided) {
          view_only = true;
        }

        // Clear a blank " " card type value on the new card item
        EDynArray clist_temp = new EDynArray(Tools.raise(clist, 1));
        int res = Tools.locate("New", clist_temp, 1);
        if (res > 0) {
          // A single-space card type on the "New" card entry is blanked, so that entry never shows
          // a stray type.
          if (cards.get(res).equals(" ")) {
            cards.set(res, "");
          }
        }

        cardChosen = loadCardData(cc_additional);
        // Menus are enabled from the server's menus_ok list together with whether a card was
        // actually chosen.
        soe_parent.setMenuEnabledStatuses(menus_ok, cardChosen);
      } catch (Exception e) {
        String msg = "Error encountered when attempting to call \"JAVA.SOE.CREDIT.AUTH.INIT\".";
        String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
        LOGGER.error(msg, e, addlInfo);
        parent_pane.closeWindow();
        return;
      }
    } while (!cardChosen);
  }

  /**
   * Authorize the credit card.
   *
   * @param type The type of authorization to use. Valid type values include:
   *
   * <pre>
   * 1 - Preauthorization
   * 2 - Authorization
   * 3 - Void
   * 4 - Save all
   * other values - do nothing
   * </pre>
   */
  public void doAuth(int type) {
    // Only a successful authorization marks the window as processed and closes it. On failure the
    // window stays open so the user can correct the input.
    if (doAuthImpl(type)) {
      processed = true;
      parent_pane.closeWindow();
    }
  }

  /**
   * Check the input data and, if it is correct, authorize the credit card.
   *
   * @param type The type of authorization to use. Valid type values include:
   *
   * <pre>
   * 1 - Preauthorization
   * 2 - Authorization
   * 3 - Void
   * 4 - Save all
   * other values - do nothing
   * </pre>
   *
   * @return True if the input data was authorized correctly and sent to the host.
   */
  public boolean doAuthImpl(int type) {
    return doAuthImpl(type, false);
  }

  /**
   * Check the input data and, if it is correct, authorize the credit card.
   *
   * @param type type of authorization to use.<br>
   * Valid types include
   * 1 - Preauthorization
   * 2 - Authorization
   * 3 - Void
   * 4 - Save all
   * other values - do nothing
   *
   * @param manual indicates if we are doing a manual payment. If true, the type
   * is not checked against the valid values.
   * @return true if the authorization is successful.
   */
  public boolean doAuthImpl(int type, boolean manual) {
    // Both flags are reset at the start of each attempt, so an earlier manual sale or settlement
    // choice never carries into this one.
    settle_it = false;
    is_manual_sale = false;

    // Valid types: 1-4
    if (!manual && (type < 1 || type > 4)) {
      return false;
    }

    // Check the card data first. If bad data was entered, return false.
    if (!checkData()) {
      return false;
    }

    // verify the amount
    if (hasCC() && (type == CARD_SWIPED || type == DO_SAVE)) {
      double charge_amount = Tools.uniDouble(credit_auth.charge_amt.getID());
      if (charge_amount == 0) {
        EclipseOptionPane.showErrorMessage("zero_auth_error", parent_pane,
                "To authorize this transaction you must enter an amount.", parent_pane.getTitle());

        return false;
      }
    }

    // pre-passer
    EDynArray passer = setPasser(cc_additional);
    passer.set(4, cc_pay_id);
    // Position 13 holds the requested type. A void later overwrites it, and so does any branch
    // that sets it from auth_type.
    passer.set(13, "" + type);
    String charge_amt = passer.get(31).toString();

    auth_type = Integer.toString(type);
    // By default, we encode type between 0-4, but since 0 on the passer must
    // be blank (not 0) then we change it here
    if (manual && auth_type.equals("0")) {
      auth_type = "";
    }

    // The charge amount is truncated to an int. For example, "12.75" becomes 12. Later comparisons
    // and messages use this whole-number value.
    int ccard_recvd = (int) Tools.uniDouble(charge_amt);
    int o_ccard_recvd = Tools.uniInt(orig_data.get(1));
    String o_auth_type = orig_data.toString(2);

    // If the auth type is preauthorization & the current amount is < 0
    if ((o_auth_type.equals("1") || auth_type.equals("1")) && (ccard_recvd < 0)) {
      EclipseOptionPane.showErrorMessage("preauth_neg_amt_err", parent_pane, "Cannot Authorize a negative amount.",
              parent_pane.getTitle());
      credit_auth.charge_amt.setValue(Integer.toString(o_ccard_recvd));
      credit_auth.charge_amt.requestFocus();
      return false;
    }

    // Check if the expire date have a valid format, unless it is not required
    if ((has_cc || (!required_info.equals("") && Tools.locate("Expiration Date", required_info, 1, 1) > 0))
            && !expire_date.isValidExpDate() && !useElement && !useEpa) {
      // The expiration date is not valid.Nofify user
      EclipseOptionPane.showErrorMessage("exp_date_err", parent_pane,
              "Cannot authorize a card with an invalid expiration date.", parent_pane.getTitle());
      expire_date.requestFocus();
      return false;
    }
    // Raising an amount above the original preauthorization needs confirmation. Answering no
    // restores the original amount and auth type, so the status text matches again.
    if (o_auth_type.equals("1") && (o_ccard_recvd < ccard_recvd)) {
      int ret = EclipseOptionPane.showConfirmDialog("auth_amt_confirm", parent_pane,
              "This amount is larger than the authorized amount.\u00fe"
              + "It is possible that this transaction will be declined.\u00feDo you wish to continue?", parent_pane.getTitle(),
              EclipseOptionPane.YES_NO_OPTION);
      if (ret == EclipseOptionPane.NO_OPTION) { // no was chosen
        credit_auth.charge_amt.setValue(Integer.toString(o_ccard_recvd));
        auth_type = o_auth_type;
        credit_auth.status.setText(convertAuthStatus());

        credit_auth.charge_amt.requestFocus();
        return false;
      }
    }

    // manual payment confirmation
    if (has_cc && (new_trans || o_auth_type.equals("3") || o_auth_type.equals("2"))
            && !credit_auth.auth_code.getID().equals("") && !parent_pane.isViewOnly()) {
      // The user has entered an auth code without hitting another auth
      // type. Check that this is what they want.
      if (ccard_recvd == 0) {
        // Don't allow the user to process a manual transaction without an amount
        EclipseOptionPane.showErrorMessage("manual_auth_err", parent_pane,
                "You must enter an amount to authorize.", parent_pane.getTitle());
        credit_auth.charge_amt.requestFocus();
        return false;
      }

      // A manual auth cannot use a stored Element account. The user has to pick "New" and enter
      // card details.
      if (useElement && !elementAccount.equals("")) {
        EclipseOptionPane.showErrorMessage("element_auth_err", parent_pane,
                "You Cannot Perform a Manual/Voice Authorization Using a Stored Card. "
                + "Please Choose \"New\" From the List Menu and Enter Card Details as Needed.",
                parent_pane.getTitle());
        return false;
      }

      // Prompt the user to manually authorize.
      o_auth_type = "";
      if (auth_type.equals("1")) {
        EclipseOptionPane.showErrorMessage("preauth_err", parent_pane,
                "You cannot manually authorize a card.", parent_pane.getTitle());
        auth_type = "";
        return false;
      }

      String[] button_titles = {"Yes", "No"};
      char[] mnemonics = {'Y', 'N'};

      int ret = EclipseOptionPane.showOptionDialog("confirm_manual_payment", parent_pane,
              "Create a manual payment for " + Tools.convertToMoney(Integer.toString(ccard_recvd))
              + " Auth Code: " + credit_auth.auth_code.getID() + "?",
              parent_pane.getTitle(), EclipseOptionPane.QUESTION_MESSAGE,
              button_titles, mnemonics, 1);
      if (ret == 1) { // no was chosen
        return false;
      }

      ret = EclipseOptionPane.showOptionDialog("confirm_settle_charge", parent_pane,
              "Do you want Eclipse to settle this charge at the end of day?",
              parent_pane.getTitle(), EclipseOptionPane.QUESTION_MESSAGE,
              button_titles, mnemonics, 0);
      // Only "Yes" (index 0) settles. Both prompts default to No (index 1) except this one, which
      // defaults to Yes.
      settle_it = ret == 0;
      if (!settle_it) {
        ret = EclipseOptionPane.showOptionDialog("confirm_no_send", parent_pane,
                "Eclipse will assume money has been collected for this transaction and "
                + "will not send any information\u00fe"
                + "to the bank for settlement. Do you want to continue?",
                parent_pane.getTitle(), EclipseOptionPane.QUESTION_MESSAGE,
                button_titles, mnemonics, 1);
        if (ret == 1) {
          return false;
        } else {
          // A manual payment that will not be settled is flagged for EPA in position 38 only when
          // the branch control record names the Epicor Payment Application and the card is not a
          // remote-order card.
          boolean isEPAEnabled = Tools.readControlRecord(collection_branch,
                  "EPA.ACTIVATE.BY.BR", false).get(1).equals("Epicor Payment Application") && !checkRemoteOrderCC(passer);
          passer.set(38, isEPAEnabled);
        }
      }

      is_manual_sale = true;
    }

    // preauthorization check
    if ((type == 2) && (pre_auth_amts != null) && (!pre_auth_amts.get(1).equals("")) && !isAuthingPreAuth(cc_pay_id)) {
      MenuTableDialog mt = new MenuTableDialog(parent_pane,
              "Authorized Transactions Exist. Enter to Select or F12 to Exit.",
              pre_auth_header, pre_auth_ids, null);

      mt.showDialog();
      int pos = mt.getSelectedRow();

      // An authorized transaction was selected, reload with it
      if (pos != -1) {
        // pos is 0-based, but EDynArray values are 1-based, so the id is read at pos + 1. initData
        // is called again for the chosen preauthorization, and false is returned so the window
        // stays open.
        cc_pay_id = pre_auth_ids.get(1, pos + 1, 1).toString();
        initData();
        return false;
      }

      String[] button_titles = {"Yes", "No"};
      char[] mnemonics = {'Y', 'N'};

      // Default option is No
      int ret = EclipseOptionPane.showOptionDialog("confirm_no_preauth", parent_pane,
              "You Are Submitting a New Sale Even Though Authorizations Exist. Continue (Y/N)?",
              parent_pane.getTitle(), EclipseOptionPane.QUESTION_MESSAGE,
              button_titles, mnemonics, 1);
      if (ret == 1) {
        return false;
      }
    }

    // Actual authorization
    new_trans = false;
    // A void is sent as auth type "2" with marker "4" in position 14. That marker keeps voids out
    // of the device and browser branches below. The auth code is read from the ledger's payment
    // generation.
    if (type == 3) {
      auth_type = "2";
      // Pass the auth code of the payment being voided
      passer.set(12, order.getField(Ledger.PD_CC_AUTH_CODE, pgen));
      passer.set(13, auth_type);
      passer.set(14, "4");
      boolean isEPAEnabled = !checkRemoteOrderCC(passer) && EPATransaction.checkEPABranch(this.collection_branch);
      if (isEPAEnabled) {
        // The payment info for the void is set here before the EPA transaction reads the passer.
        // It is set again, with the same value, for every path further down.
        passer.set(19, cc_pmt_info.lower(1));
        EPATransaction epaVoid = new EPATransaction(passer, soe_parent,
                this.collection_branch, order.getField(Ledger.NEXT_INVOICE_ID), false);
        epaRawResp = epaVoid.executeChipAndPinVoid();
      } else if (verifyTripos()) {
        TriPosTransaction elementTriPosVoid = new TriPosTransaction(passer, soe_parent,
                this.collection_branch,
                order.getField(Ledger.NEXT_INVOICE_ID));
        triposRawResp = elementTriPosVoid.ExecuteChipAndPinVoid();
      }
    } else {
      passer.set(12, credit_auth.getAuthCode());
      passer.set(13, auth_type);
    }

    // The original amount, original auth type and original data value 3 go into the passer for
    // every transaction type.
    passer.set(15, Integer.toString(o_ccard_recvd));
    passer.set(16, o_auth_type);
    passer.set(17, orig_data.get(3));
    passer.set(19, cc_pmt_info.lower(1));
    passer.set(20, settle_it ? "1" : "");
    passer.set(21, order.getLogMV());
    passer.set(25, order.getField(Ledger.CVV_ID));

    // Get CC payment record here to check if pre-authorization is done with EPA
    boolean preAuthwithEpaFlag = false;
    // A blank payment id skips the read. The CC.PAYMENTS record is then never queried for a
    // payment that does not exist yet.
    if (!cc_pay_id.isEmpty()) {
      EDynArray pay_rec = Tools.readRecord("CC.PAYMENTS", cc_pay_id, GET_TRANS_EPA_FLAG);
      if (pay_rec != null) {
        preAuthwithEpaFlag = pay_rec.get(1).toBoolean();
      }
    }
    // Completing a preauthorization that was made through EPA has to go back through EPA, whatever
    // device the terminal has.
    if ((isAuthingPreAuth(cc_pay_id) && (preAuthwithEpaFlag))) {
      passer.set(38, preAuthwithEpaFlag);
      EPATransaction epaAuth = new EPATransaction(passer, soe_parent,
              this.collection_branch, order.getField(Ledger.NEXT_INVOICE_ID), soe_parent.getTaxAmount(), false);
      epaRawResp = epaAuth.executeCompletitionAuth();
      if (epaAuth.isCancelled()) {
        return false;
      }
      if (!epaAuth.isSuccessful()) {
        EclipseOptionPane.showErrorMessage("epa_charge", parent_pane, epaRawResp, parent_pane.getTitle());
        epaRawResp = "";
        return false;
      } else if ((soe_parent.isOpenedFromCCO() || soe_parent.isPayAccountFlag()) && !passer.get(12).equals("") && auth_type.equals("2") && o_auth_type.equals("1")) {
        epaSignAttached = getEPASignAttached(epaAuth);
      }
    } else if ((useElement || useEpa) && (passer.get(32).equals("")) && (!passer.get(14).equals("4")) && !verifyProPower(passer.toString(6))) {
      /*
       * No stored card account: process the card through the device or the browser
       */
      boolean isEPAEnabled = !checkRemoteOrderCC(passer) && EPATransaction.checkEPABranch(this.collection_branch);

      // A negative amount through EPA is a return. Position 35 tells whether a payment type has
      // already been captured.
      if ((ccard_recvd < 0) && !is_manual_sale && useEpa && isEPAEnabled) {
        if (passer.get(35).equals("")) {
          epaRawResp = "";

          boolean isCardPresent = false;
          switch (EPACreditCardSale.askEntryType(parent_pane)) {

            case CANCEL:
              return false;

            case CARD_PRESENT:
              isCardPresent = true;
              break;

            default:
              // CARD_NOT_PRESENT is initialised for default
              break;
          }

          if (useEpa) {

            // When the card is not present, the account is created through the EPA browser. Its
            // values 3 and 4 become the expiration date and the stored account.
            if (!isCardPresent) {
              EPABrowser browser = new EPABrowser(soe_parent,
                      passer.get(5).toDouble(), collection_branch);
              EDynArray data = browser.createPaymentAccount();
              passer.set(7, data.get(3));
              passer.set(32, data.get(4));
            }

            EPATransaction epaCredit = new EPATransaction(passer, soe_parent, this.collection_branch,
                    order.getField(Ledger.NEXT_INVOICE_ID), soe_parent.getTaxAmount(), isCardPresent);
            epaRawResp = epaCredit.executeChipAndPinCredit();
            // The signature is read before the success check, so it is kept even when the device
            // reports a failure.
            if (soe_parent.isOpenedFromCCO() || soe_parent.isPayAccountFlag()) {
              epaSignAttached = getEPASignAttached(epaCredit);
            }
            if (!epaCredit.isSuccessful()) {
              EclipseOptionPane.showErrorMessage("epa_charge", parent_pane, epaRawResp, parent_pane.getTitle());
              epaRawResp = "";
              return false;
            }

            passer.set(6, epaCredit.getCCNumber());
            passer.set(7, epaCredit.getExpirationDate());
          }
        } else if ((element_pmt_type != null)
                && (element_pmt_type.equals(EPATransaction.EPAPaymentType.DEBIT.toString()))) {

          String message = EPAErrorType.RETURN_CANNOT_BE_PROCESSED.getUserErrorMsg();
          EclipseOptionPane.showErrorMessage("epa_charge", parent_pane, message, parent_pane.getTitle());
          return false;
        }

      } else if ((ccard_recvd < 0) && !is_manual_sale && useElement) {
        if (!passer.get(35).equals("")) {
          // Debit returns cannot be processed
          if ((element_pmt_type != null)
                  && (element_pmt_type.equals(TriPosTransaction.TriPosPaymentType.DEBIT.toString()))) {
            String message = TriPosErrorType.RETURN_CANNOT_BE_PROCESSED.getUserErrorMsg();
            EclipseOptionPane.showErrorMessage("element_charge", parent_pane, message, parent_pane.getTitle());
            return false;
          }
        } else {
          triposRawResp = "";
          boolean isCardPresent = false;
          switch (ElementCreditCardSale.askEntryType(parent_pane)) {

            case CANCEL:
              return false;

            case CARD_PRESENT:
              isCardPresent = true;
              break;

            default:
              // CARD_NOT_PRESENT is initialised for default
              break;
          }
          // The Element browser is used when the terminal has no triPOS or the card is not
          // present. Otherwise the triPOS device handles the return.
          if (!verifyTripos() || !isCardPresent) {
            // The account-manager reference is "L~" followed by the passer's first field.
            String ref = "L~" + passer.get(1).toString();
            account_manager = new ElementAccountManager(ref);

            ElementBrowser browser = new ElementBrowser(parent_pane, account_manager);
            EDynArray addr_ovrd = new EDynArray();
            EDynArray result = browser.createPaymentAccount(isCardPresent, addr_ovrd);
            if (result == null) {
              EclipseOptionPane.showErrorMessage("account_creation", parent_pane,
                      "Account creation failed.", parent_pane.getTitle());
              // The manager is dropped on failure, so the cleanup after the update does not mark
              // an account that was never created.
              account_manager = null;
              return false;
            } else {
              passer.set(32, result.get(4));
              passer.set(6, result.get(2));
            }
          } else {
            TriPosTransaction elementTriPosCredit = new TriPosTransaction(passer, soe_parent, this.collection_branch,
                    order.getField(Ledger.NEXT_INVOICE_ID), soe_parent.getTaxAmount());
            triposRawResp = elementTriPosCredit.ExecuteChipAndPinCredit();
            if (soe_parent.isOpenedFromCCO() || soe_parent.isPayAccountFlag()) {
              triPosSignAttached = getTriPOSSignAttached(true, elementTriPosCredit);
            }
            emvReceiptInfo = elementTriPosCredit.getEMVRecepitInformation();
            if (elementTriPosCredit.isCancelled()) {
              return false;
            }
            // A failure whose response starts with "Error" is not reported here. It is handed to
            // the update subroutine, where the error is returned.
            if (!elementTriPosCredit.isSuccessful() && !triposRawResp.startsWith("Error")) {
              EclipseOptionPane.showErrorMessage("element_charge", parent_pane, triposRawResp, parent_pane.getTitle());
              triposRawResp = "";
              return false;
            }
            passer.set(6, elementTriPosCredit.getCCNumber());
            passer.set(7, elementTriPosCredit.getExpirationDate());
          }
        }
      } else if (((is_manual_sale && settle_it) || !is_manual_sale) && !o_auth_type.equals("1")) {

        // Auth and sale transactions go through EPA when it is enabled for the collection branch
        if ((auth_type.equals("0") || auth_type.equals("1") || auth_type.equals("2")) && ((useEpa) && isEPAEnabled)) {
          epaRawResp = "";

          boolean isCardPresent = false;
          switch (EPACreditCardSale.askEntryType(parent_pane)) {

            case CANCEL:
              return false;

            case CARD_PRESENT:
              isCardPresent = true;
              break;

            default:
              // CARD_NOT_PRESENT is initialised for default
              break;
          }

          if (!isCardPresent) {
            EPABrowser browser = new EPABrowser(soe_parent,
                    passer.get(5).toDouble(), collection_branch);
            EDynArray data = browser.createPaymentAccount();
            passer.set(7, data.get(3));
            passer.set(32, data.get(4));
          }

          EPATransaction epaSale = new EPATransaction(passer, soe_parent, this.collection_branch,
                  order.getField(Ledger.NEXT_INVOICE_ID), soe_parent.getTaxAmount(), isCardPresent);

          if (auth_type.equals("1")) {
            epaRawResp = epaSale.executeChipAndPinAuth();
          } else if (auth_type.equals("2")) {
            epaRawResp = epaSale.executeChipAndPinSale();
            if (soe_parent.isOpenedFromCCO() || soe_parent.isPayAccountFlag()) {
              epaSignAttached = getEPASignAttached(epaSale);
            }
          }

          if (epaSale.isCancelled()) {
            return false;
          }
          if (!epaSale.isSuccessful()) {

            // When the EPA response is blank, a generic device message is shown instead of an
            // empty one.
            if ((epaRawResp != null) && (!epaRawResp.isBlank())) {
              EclipseOptionPane.showErrorMessage("epa_charge", parent_pane, epaRawResp, parent_pane.getTitle());
            } else {
              EclipseOptionPane.showErrorMessage("epa_charge", parent_pane,
                      "There was a communication error with the Chip & PIN device.",
                      parent_pane.getTitle());
            }
            epaRawResp = "";
            return false;
          } else {
            passer.set(6, epaSale.getCCNumber());
            passer.set(7, epaSale.getExpirationDate());
            // The EPA transaction id goes into position 37 so the update subroutine can record it.
            passer.set(37, epaSale.getTransactionID());
          }
        } else if (verifyTripos() && (auth_type.equals("1") || auth_type.equals("2")) && useElement) {
          triposRawResp = "";
          boolean isCardPresent = false;
          switch (ElementCreditCardSale.askEntryType(parent_pane)) {

            case CANCEL:
              return false;

            case CARD_PRESENT:
              isCardPresent = true;
              break;

            default:
              // CARD_NOT_PRESENT is initialised for default
              break;
          }

          // On a triPOS terminal, a present card goes through the device. A card that is not
          // present goes through the Element browser setup session.
          if (isCardPresent) {
            // New Credit Card details
            TriPosTransaction elementTriPosSale
                    = new TriPosTransaction(passer, soe_parent, this.collection_branch,
                            order.getField(Ledger.NEXT_INVOICE_ID), soe_parent.getTaxAmount());
            if (auth_type.equals("1")) {
              triposRawResp = elementTriPosSale.executeChipAndPinAuth();
            } else if (auth_type.equals("2")) {
              triposRawResp = elementTriPosSale.executeChipAndPinSale();
              triposEntryMode = elementTriPosSale.getEntryMode();
              if (soe_parent.isOpenedFromCCO() || soe_parent.isPayAccountFlag()) {
                triPosSignAttached = getTriPOSSignAttached(true, elementTriPosSale);
              }
            }
            emvReceiptInfo = elementTriPosSale.getEMVRecepitInformation();
            if (elementTriPosSale.isCancelled()) {
              return false;
            }
            if (!elementTriPosSale.isSuccessful() && !triposRawResp.startsWith("Error")) {

              EclipseOptionPane.showErrorMessage("element_charge", parent_pane, triposRawResp, parent_pane.getTitle());
              triposRawResp = "";
              return false;
            }
            passer.set(6, elementTriPosSale.getCCNumber());
            passer.set(7, elementTriPosSale.getExpirationDate());
          } else {
            ElementCreditCardSale elementSale = new ElementCreditCardSale(passer, soe_parent, this.collection_branch,
                    soe_parent.getTaxAmount());
            String elementSessionID = elementSale.openBrowser(isCardPresent);
            if (elementSessionID == null) {
              EclipseOptionPane.showErrorMessage("element_charge", parent_pane,
                      "Element browser failed to return a setup ID.", parent_pane.getTitle());
              return false;
            }
            // Position 33 holds the Element setup session. The update subroutine uses it to finish
            // the sale.
            passer.set(33, elementSessionID);
            if ((soe_parent.isOpenedFromCCO()) || soe_parent.isPayAccountFlag()) {
              if (auth_type.equals("2")) {
                triPosSignAttached = getTriPOSSignAttached(false, null);
              }
            }
          }
        } else if (useElement) {
          triposRawResp = "";
          boolean isCardPresent = false;
          switch (ElementCreditCardSale.askEntryType(parent_pane)) {

            case CANCEL:
              return false;

            case CARD_PRESENT:
              isCardPresent = true;
              break;

            default:
              // CARD_NOT_PRESENT is initialised for default
              break;
          }
          ElementCreditCardSale elementSale = new ElementCreditCardSale(passer, soe_parent, this.collection_branch,
                  soe_parent.getTaxAmount());
          String elementSessionID = elementSale.openBrowser(isCardPresent);
          if (elementSessionID == null) {
            EclipseOptionPane.showErrorMessage("element_charge", parent_pane,
                    "Element browser failed to return a setup ID.", parent_pane.getTitle());
            return false;
          }
          passer.set(33, elementSessionID);
          if ((soe_parent.isOpenedFromCCO() || soe_parent.isPayAccountFlag()) && auth_type.equals("2")) {
            triPosSignAttached = getTriPOSSignAttached(false, null);
          }
          // A card present on a non-triPOS terminal gets an EMV receipt stub with value 4 set to
          // "0".
          if (isCardPresent) {
            emvReceiptInfo = new EDynArray();
            emvReceiptInfo.set(4, "0");
          }
        }
      } else if ((soe_parent.isOpenedFromCCO() || soe_parent.isPayAccountFlag()) && !passer.get(12).equals("") && auth_type.equals("2") && o_auth_type.equals("1")) {
        triPosSignAttached = getTriPOSSignAttached(false, null);
      }
    } else {
      // Stored card account, void or ProPower card
      if (useEpa && !passer.get(32).equals("") && !passer.get(14).equals("4")
              && !verifyProPower(passer.toString(6))) {
        boolean isEPAEnabled = !checkRemoteOrderCC(passer) && EPATransaction.checkEPABranch(this.collection_branch);
        if ((auth_type.equals("1") || auth_type.equals("2")) && useEpa && isEPAEnabled) {
          if ((ccard_recvd < 0) && !is_manual_sale) {
            EPATransaction epaCredit = new EPATransaction(passer, soe_parent, this.collection_branch,
                    order.getField(Ledger.NEXT_INVOICE_ID), soe_parent.getTaxAmount(), false);
            epaRawResp = epaCredit.executeChipAndPinCredit();
            if (soe_parent.isOpenedFromCCO() || soe_parent.isPayAccountFlag()) {
              epaSignAttached = getEPASignAttached(epaCredit);
            }
            if (!epaCredit.isSuccessful()) {
              EclipseOptionPane.showErrorMessage("epa_charge", parent_pane, epaRawResp, parent_pane.getTitle());
              epaRawResp = "";
              return false;
            }
          } else {
            EPATransaction epaSale = new EPATransaction(passer, soe_parent, this.collection_branch,
                    order.getField(Ledger.NEXT_INVOICE_ID), soe_parent.getTaxAmount(), false);
            if (auth_type.equals("1")) {
              epaRawResp = epaSale.executeChipAndPinAuth();
            } else if (auth_type.equals("2")) {
              epaRawResp = epaSale.executeChipAndPinSale();
              if (soe_parent.isOpenedFromCCO() || soe_parent.isPayAccountFlag()) {
                epaSignAttached = getEPASignAttached(epaSale);
              }
            }
            if (epaSale.isCancelled()) {
              return false;
            }
            if (!epaSale.isSuccessful()) {
              EclipseOptionPane.showErrorMessage("epa_charge", parent_pane, epaRawResp, parent_pane.getTitle());
              epaRawResp = "";
              return false;
            }
          }
        }
      } else if ((soe_parent.isOpenedFromCCO() || soe_parent.isPayAccountFlag()) && useElement && !useEpa
              && !passer.get(32).equals("") && auth_type.equals("2")) {
        triPosSignAttached = getTriPOSSignAttached(false, null);
      }
    }

    // Update type: 4 saves everything, 3 (GET_AUTH) updates a card payment, and 5 updates a
    // payment without a card.
    if (type == 4) // save all
    {
      doAuthUpdateImpl(4, passer, "");
    } else if (has_cc) // with credit card
    {
      doAuthUpdateImpl(3, passer, "");
    } else {
      doAuthUpdateImpl(5, passer, "");
    }
    // Any Element account manager still held here has its card info marked as not saved, and is
    // then released.
    if (account_manager != null) {
      account_manager.cardInfoNotSaved();
      account_manager = null;
    }

    // Success needs both an auth or sale type and a confirmed update. Voids and saves therefore
    // always return false.
    if ((auth_type.equals("2") || auth_type.equals("1")) && isAuthorized()) {
      return true;
    }
    return false;
  }

  /**
   * Call the JAVA.SOE.CREDIT.AUTH.UPD subroutine to handle updating this payment. This method may be overridden by a
   * subclass.
   *
   * @param upd_type The type of update needed. Valid types include:
   *
   * <pre>
   * 0 - UPD_CARD_NO
   * 1 - CARD_SWIPED
   * 2 - DO_SAVE
   * 3 - GET_AUTH
   * 4 - ALL_SAVE
   * 5 - UPDATE_NOCC_PAYMENT
   * </pre>
   *
   * @param passer A pointer to an EDynArray passer object.
   * @param old_id The old credit card payment id.
   */
  protected void doAuthUpdateImpl(int upd_type, EDynArray passer, String old_id) {
    // The save-card checkbox is read once, before the call, so the result matches what was
    // selected when the update began.
    boolean createPayAcc = save_card.isSelected();
    try {
      OESubroutine subr = new OESubroutine(order, "JAVA.SOE.CREDIT.AUTH.UPD", 15, true);
      String branch = this.collection_branch;
      subr.setArg(0, "" + upd_type);
      subr.setArg(1, passer.toString());
      subr.setArg(3, order.getID());
      subr.setArg(4, branch);
      subr.setArg(6, credit_auth.order_total.getID()); // UPD.AMT

      if (order.getPOAOrders() != null) {
        subr.setArg(10, order.getPOAOrders().toString());
      }

      if (swipe_data != null) {
        subr.setArg(7, swipe_data);
      }

      // Pass the pin pad response, if any
      if (!epaRawResp.isBlank()) {
        EDynArray pinPadResp = new EDynArray(epaRawResp);
        pinPadResp.set(1, 4, 1);
        epaRawResp = pinPadResp.toString();
        subr.setArg(9, epaRawResp);
      } else if (!triposRawResp.isBlank()) {
        EDynArray pinPadResp = new EDynArray(triposRawResp);
        pinPadResp.set(1, 4, 0);
        pinPadResp.set(1, 5, triposEntryMode);
        triposRawResp = pinPadResp.toString();
        subr.setArg(9, triposRawResp);
      }

      subr.setArg(12, emvReceiptInfo != null ? emvReceiptInfo.toString() : "");
      subr.setArg(14, soe_parent.getTaxAmount());
      subr.call();

      String err = subr.getArg(2);
      String result = subr.getArg(1);
      // get the new cc_payment display data
      EDynArray ccard_trans = new EDynArray(subr.getArg(11));
      // A sale that comes back with transaction data is treated as approved even when an error
      // message is returned. The message is then shown only as a warning.
      boolean isSaleTransApproved = auth_type.equals("2") && !ccard_trans.toString().isEmpty();

      // check if there were any errors
      if (!err.equals("") && !isSaleTransApproved && !is_manual_sale) {
        EclipseOptionPane.showErrorMessage("update_err", parent_pane,
                err.replace('\u00fd', '\n'), parent_pane.getTitle());
        is_authorized = false;
        return;
      } else if (!err.equals("")) {
        EclipseOptionPane.showWarningMessage("update_err", parent_pane, err, parent_pane.getTitle());
      }

      // display the new ledger amounts
      if (upd_type == ALL_SAVE) {
        credit_auth.setNewTotals(subr.getArg(5), subr.getArg(6));
      }
      // a sale clears the CVV id
      if (passer.get(13).toString().equals("2")) {
        clearCVVID();
        authorized = true;
      }

      is_authorized = true;
      // get the card type from the response
      if ((upd_type == UPD_CARD_NO) || (upd_type == CARD_SWIPED)) {
        card_type.setValue(new EDynArray(result).get(1));
        // check the address again
        checkAddress();
      }

      String avs_response = subr.getArg(8);
      if (!avs_response.equals("")) {
        EclipseOptionPane.showMessageDialog("avs_response", parent_pane, avs_response, parent_pane.getTitle());
      }

      // When saving was requested and transaction data came back, the stored account details from
      // argument 11 are loaded into the fields. The number is shown masked.
      if (createPayAcc && !subr.getArg(11).toString().isEmpty()) {
        EDynArray data = new EDynArray(subr.getArg(11));
        element_tid = data.get(1).toString();
        card_number_sv.setValue(data.get(2).toString());
        card_number.setValue(maskCardID(card_number_sv.getID()));
        expire_date.setValue(data.get(3).toString());
        card_type.setValue(data.get(4).toString());
        elementAccount = data.get(5).toString();
        setPaymentAccBranch(this.collection_branch);
      }
    } catch (Exception e) {
      is_authorized = false;
      String msg = "Error encountered when attempting to call \"JAVA.SOE.CREDIT.AUTH.UPD\".";
      String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  /**
   * Returns the device's signature, or a "not present" record for non-device paths. When
   * isTriPOStransaction is true, transaction must not be null.
   */
  private EDynArray getTriPOSSignAttached(boolean isTriPOStransaction, TriPosTransaction transaction) {
    EDynArray signAttached = null;
    if (isTriPOStransaction) {
      signAttached = transaction.getSignAttached();
    } else {
      signAttached = new EDynArray();
      signAttached.set(1, false);
      signAttached.set(2, "");
      signAttached.set(3, "");
      signAttached.set(4, TriPosSignature.Status.NOT_PRESENT);
    }
    return signAttached;
  }

  /**
   * Returns null for a null transaction. When the transaction has no signature, a
   * "SignatureNotPresent" record is returned instead.
   */
  private EDynArray getEPASignAttached(EPATransaction transaction) {
    EDynArray signAttached = null;
    if (transaction == null) {
      return null;
    }
    signAttached = transaction.getSignAttached();
    if (signAttached == null) {
      signAttached = new EDynArray();
      signAttached.set(1, false);
      signAttached.set(2, "");
      signAttached.set(3, "");
      signAttached.set(4, "SignatureNotPresent");
    }
    return signAttached;
  }

  /**
   * Make sure there is a CVC id value.
   */
  @Override
  protected void finalCardCheck() {
    // The CVV id prompt appears only for a valid, editable card on a card payment that has no CVV
    // id yet.
    if (valid_card_number && has_cc && order.getField(Ledger.CVV_ID).equals("") && card_number.isEditable()) {
      promptForCVVID(order.getField(Ledger.CVV_ID));
    }
  }

  /**
   * Put the data in the current fields into the passer to be used when calling the JAVA.SOE.CREDIT.AUTH.UPD subroutine.
   *
   * @param cc_additional Only used by subclasses which have more than one set of credit card fields.
   * @return The new passer information.
   */
  @Override
  public EDynArray setPasser(CreditCardSkeleton[] cc_additional) {
    final EDynArray returnVal = super.setPasser(cc_additional);
    // Position 3 always carries this window's payment generation, overriding whatever the
    // superclass set.
    returnVal.set(3, Integer.toString(pgen));
    return returnVal;
  }

  /**
   * Return a string representation of the status.
   *
   * @return A string representation of the status.
   */
  protected String convertAuthStatus() {
    String result;
    // The auth type is a 1-based index into auth_types. For example, "2" selects the second label.
    // A blank or null payment has no label.
    if (auth_type.equals("") || isNull()) {
      result = "";
    } else {
      result = auth_types.toString(1, Tools.uniInt(auth_type));
    }
    String tstat;
    // Only one status applies. Approved takes precedence over declined, failed, voided and
    // expired, and "Settled" is added only to an approved payment.
    if (approved) {
      tstat = "Approved";
      if (settled) {
        tstat += " Settled";
      }
    } else if (declined) {
      tstat = "Declined";
    } else if (failed) {
      tstat = "Failed";
    } else if (voided) {
      tstat = "Voided";
    } else if (expired) {
      tstat = "Expired";
    } else {
      tstat = "New Authorization";
    }

    // The trim removes the leading space when the label is blank. For example, a blank label and
    // "Declined" give "Declined".
    result = Tools.trim(result + " " + tstat);

    return result;
  }

  private void setEditability() {
    boolean ref_vo = isReferenceViewOnly();

    if (!credit_auth.isChargeAmtDisabled()) {
      // An approved sale on a card locks the charge amount, but only when the component has not
      // disabled that field itself.
      credit_auth.charge_amt.setEditable(!((has_cc && approved && auth_type.equals("2")) || ref_vo));
    }
    // Element and EPA payments never allow typing the card number, expiration date or type. The
    // device or browser supplies them.
    if (!useElement && !useEpa) {
      card_number.setEditable(!approved && !ref_vo);
      expire_date.setEditable(!approved && !ref_vo);
      card_type.setEditable(!approved && !ref_vo);
    } else {
      card_number.setEditable(false);
      expire_date.setEditable(false);
      card_type.setEditable(false);
      save_card.setEnabled(isSaveCardEnabled());
    }
    card_holder.setEditable(!approved && !ref_vo);
    zip_code.setEditable(!approved && !ref_vo);
    address.setEditable(!approved && !ref_vo);

    // A manual auth code is editable only when manual auth is allowed and nothing is approved yet.
    credit_auth.auth_code.setEditable(!approved && manual_ok && !ref_vo);
    credit_info.default_ref_field.setEditable(!approved && !ref_vo);

    parent_pane.setViewOnly(approved || ref_vo);
  }

  /**
   * Saving is offered only when it is allowed, the component is visible, no card number is
   * entered, and there is no order-level default card.
   */
  private boolean isSaveCardEnabled() {
    boolean enabled = false;
    if (saveCCICompVisible && ((SOECreditAuth2) parent_pane).getAllowCreditCardSave()) {
      int ccNumber = clist.dcount(1);
      boolean orderLevelCard = false;
      for (int i = 1; i <= ccNumber; i++) {
        String type = clist.get(1, i, 4).toString();
        if (type.equalsIgnoreCase("Order Level Default Card")) {
          orderLevelCard = true;
          break;
        }
      }
      if (card_number.getID().length() == 0 && !orderLevelCard) {
        enabled = true;
      }
      return enabled;
    }
    return enabled;
  }

  private boolean verifyProPower(String num) {
    EclipseSubroutine subr = new EclipseSubroutine("IS.PRO.POWER", 2);
    // All whitespace is removed from the number before the ProPower check. When the call fails,
    // the value already in argument 0 is read as the result.
    subr.setArg(1, num.trim().replaceAll("\\s", ""));
    try {
      subr.call();
    } catch (SessionException se) {
      LOGGER.error("Failed to complete subroutine call to IS.PRO.POWER.", se);
    }

    return Tools.uniBoolean(subr.getArg(0));
  }

  private boolean verifyTripos() {
    String terminalId = ClientResources.getTerminalID();
    boolean triPOSEnabled = false;
    // A missing or blank terminal id counts as not triPOS without calling the server.
    if (terminalId != null && !terminalId.trim().isEmpty()) {
      EclipseSubroutine subr = new EclipseSubroutine("ECC.CHECK.TRIPOS", 3);
      subr.setArg(1, terminalId);
      try {
        subr.call();
      } catch (SessionException se) {
        LOGGER.error("Failed to complete subroutine call to ECC.CHECK.TRIPOS.", se);
      }
      triPOSEnabled = Tools.uniBoolean(subr.getArg(0));
    }
    return triPOSEnabled;
  }

  /**
   * Looks for the payment id among the ids in value 1 of each preauthorization entry. The loop
   * runs from 0 but reads at i + 1, because EDynArray positions start at 1.
   */
  private boolean isAuthingPreAuth(String cc_pay_id) {
    int count = pre_auth_ids.dcount(1);
    for (int i = 0; i < count; i++) {
      if (cc_pay_id.equals(pre_auth_ids.get(1, i + 1, 1).toString())) {
        return true;
      }
    }
    return false;
  }

  /* The below method will check, whether the CC is referring a card on remote order tab
   *  Return true, if the order has a remote order status code and the card account is longer than 16 characters
   *  Return false, for any other cases
   */
  private boolean checkRemoteOrderCC(EDynArray passer) {
    boolean isRemote = false;
    String ccAccount = passer.get(32).toString();
    String remoteOrder = order.getField(Ledger.STAT_CODE);
    // Only these status codes count as remote orders. With any other code the card is never
    // remote, whatever its length.
    switch (remoteOrder) {
      case "ECC":
      case "IX":
      case "ROE":
      case "WOE":
      case "MOE":
        isRemote = ccAccount.length() > 16 ? true : false;
    }
    return isRemote;
  }

  @Override
  protected String getCCID() {
    return cc_pay_id;
  }

  /**
   * Return the enabling and disabling options for certain tabs.
   *
   * @return The enabling and disabling options for certain tabs.
   */
  public EDynArray getMenusOk() {
    return menus_ok;
  }

  /**
   * Return true if manual authorization is allowed.
   *
   * @return True if manual authorization is allowed.
   */
  public boolean isManualOk() {
    return manual_ok;
  }

  /**
   * Set whether the credit card window should list the credit cards.
   *
   * @param list Set to true to list the credit cards.
   */
  public void setListCards(boolean list) {
    list_cards = list;
  }

  /**
   * Fill in an EDynArray with values to be passed to a subroutine.
   *
   * @param passer The passer to be filled in by this method.
   */
  @Override
  public void loadPasser(EDynArray passer) {
    super.loadPasser(passer);
    if (authorized && force_reference_only && !choose_default) {
      credit_info.setReferenceOnly();
    }
  }

  /**
   * Return true if the authorization was successful.
   *
   * @return True if the authorization was successful.
   */
  public boolean isAuthorized() {
    return is_authorized;
  }

  /**
   * Return true if this window processed a transaction.
   *
   * @return True if this window processed a transaction.
   */
  public boolean isProcessed() {
    return processed;
  }

  /**
   * Return true if this was a manual sale.
   *
   * @return True if this was a manual sale.
   */
  public boolean isManualSale() {
    return is_manual_sale;
  }

  /**
   * Return true if this sale is expired.
   *
   * @return True if this sale is expired.
   */
  public boolean isTransactionExpired() {
    return expired;
  }

  /**
   * The signature attached to the TriPos sale.
   *
   * @return the signature attached to the transaction.
   */
  public EDynArray getTriPosSignAttached() {
    return triPosSignAttached;
  }

  /*
  *  To get EPA signature
   */
  public EDynArray getEPASignAttached() {
    return epaSignAttached;
  }

  // Data members
  protected boolean is_manual_sale = false; // flag that indicates a manual sale
  protected boolean settle_it = false; // flag that indicates the charge is settled at the end of day
  // The following 6 variables are the status flags
  protected boolean approved;
  protected boolean declined;
  protected boolean failed;
  protected boolean voided;
  protected boolean settled;
  protected boolean expired;
  protected boolean is_authorized;

  /*
     * Client Fields (user modifiable)
   */
  protected CreditAuthComponent credit_auth;
  protected CreditInfoComponent credit_info;
  /*
     * Server Fields
   */

  protected int auth_method;
  protected int pgen;
  protected String cc_pay_id;
  protected String temp_card_recieved;
  protected String auth_type;
  protected String auth_stat;
  protected String swipe;
  protected String refno;
  protected String auth_code;
  protected Currency currency;
  protected EDynArray orig_data;
  protected EDynArray auth_types;
  protected EDynArray menus_ok;
  protected EDynArray pre_auth_amts;
  protected EDynArray pre_auth_ids;
  protected EDynArray cc_pmt_info;
  /*
     * Flags
   */
  protected boolean show_cc_list;
  protected boolean new_trans;
  protected boolean return_ok;
  protected boolean manual_ok;
  protected boolean processed = false;
  protected boolean reference_view_only = false;
  protected boolean force_reference_only = false;
  // Set once a sale has been authorized
  protected boolean authorized = false;
  protected ElementAccountManager account_manager = null;

  protected SOECreditAuth2 soe_parent;
  // The signature information from a TriPos Credit or Sale
  private EDynArray triPosSignAttached;
  private EDynArray epaSignAttached;

  protected static final EDynArray pre_auth_header;

  static {
    pre_auth_header = new EDynArray();
    // The padding in the header strings sets the column widths of the preauthorization selection
    // table.
    pre_auth_header.set(1, 1, "Authorized Transaction                                  ");
    pre_auth_header.set(1, 2, "Authorized Amount                                       ");
  }
  /**
   * Update card number if do not move from the window.
   */
  public static final int UPD_CARD_NO = 0;
  /**
   * We just swiped a card through.
   */
  public static final int CARD_SWIPED = 1;
  /**
   * We just saved the information do an update.
   */
  public static final int DO_SAVE = 2;
  /**
   * Authorization with a credit card.
   */
  public static final int GET_AUTH = 3;
  /**
   * Updates all, used for closing a credit auth with tax info tab and swipe pmt.
   */
  public static final int ALL_SAVE = 4;
  /**
   * Updates all, for a payment without a credit card.
   */
  public static final int UPDATE_NOCC_PAYMENT = 5;
  /**
   * Field position of the EPA flag in a CC.PAYMENTS record.
   */
  public static final int GET_TRANS_EPA_FLAG = 63;
  /**
   * Element Raw response from the TriPos PinPad.
   */
  private String triposRawResp = "";
  /**
   * TriPos entry mode
   */
  private String triposEntryMode;
  /**
   * EPA raw response from the pin pad.
   */
  private String epaRawResp = "";
  /**
   * EMV information from the TriPos Credit Sale or Authorization
   */
  private EDynArray emvReceiptInfo;

  private String collection_branch;

  private static final String CLASS_NAME = AuthCreditCard.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
