package com.obnedor.files;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.PromptsManager;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.DefunctOrderException;
import com.obnedor.orderentry.GenerationChangedEvent;
import com.obnedor.orderentry.GenerationListener;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class Ledger extends AbstractFile {

  /**
   * Constructor - the generation is parsed from the oid.
   */
  public Ledger(String oid, EDynArray led_rec, boolean new_item,
                boolean view_only){
      // The first "."-delimited field of the oid is the order id, and the generation is parsed
      // from the oid and record; a parsed gen of 0 or less leaves the current gen unset.
      this(Tools.field(oid, ".", 1), OrderTools.parseGen(oid, led_rec),
              led_rec, new_item, view_only);
  }

  /**
   * Constructor.
   *
   * @param oid oid for the ledger item
   * @param gen the generation of the order to edit
   * @param led_rec The Ledger record data.
   * @param new_item A boolean indicating that this is a new ledger item.
   * @param view_only A boolean indicating that this is a view only ledger.
   */
  public Ledger(String oid, int gen, EDynArray led_rec, boolean new_item,
                   boolean view_only) {
    super("LEDGER");
    // log_mv must exist before setValue, since setValue may fire change events whose listeners can
    // read the ledger.
    log_mv = new EDynArray();
    // Called while listener_list is still null; the guard in setValue leads to the non-firing
    // branch because the ledger has no id or value yet.
    setValue(oid, led_rec, new_item, view_only);
    cc_info = null;
    // Gen 0 or less is skipped so setGen's range check does not throw for an unparsed generation.
    if (gen > 0) {
        setGen(gen);
    }

    // Listener registration and firing fail with NullPointerException if reached before this line.
    listener_list = new EventListenerList();

    // The progress billing record is read only when the flag at attribute 127, value 5 is true;
    // otherwise progressBilling stays null.
    if (Tools.uniBoolean(led_rec.get(Ledger.PROGRESS_BILLING))) {
        progressBilling = Tools.readRecord("PROGRESS.BILLING", oid);
    }

    // Image lookup uses getARID, which needs an existing generation id or invoice id, so new items
    // skip it and has_images stays false.
    if (!new_item) {
        checkForImages(oid, gen);
    }
  }

  /**
   * This method reads a host ledger file. It uses a host subroutine which
   * is responsible for locking, (un)encrypting and parsing the ledger
   * record returned. This allows us to make field level security decisions.
   *
   * @param parent the parent frame requesting the service.
   * @param oid the order id of the ledger to read.
   * @param view_only indicates that the ledger should be locked OFF.
   * @param err_msgs an array which may contain error, warning and prompt data.
   * @return A ledger instance which contains the requested data.
   */
  public static Ledger readLedger(ContentPane parent, String oid,
                                  boolean view_only, EDynArray err_msgs) {
    try {
        OESubroutine subr = new OESubroutine(oid, "JAVA.READ.LEDGER", 5);
        subr.setArg(0, oid);
        subr.setArg(1, view_only);

        subr.call();

        // The host may change the view-only state, for example when the lock cannot be taken, so
        // its value replaces the requested one.
        view_only        = Tools.uniBoolean(subr.getArg(1));
        String led_rec     = subr.getArg(2);
        String errors      = subr.getArg(3);

        // Errors are copied out even when no record comes back, so callers can show why the read
        // returned null.
        if (err_msgs != null) {
            err_msgs.setValue(errors);
        }

        // An empty record means nothing was read; the caller gets null plus any messages in
        // err_msgs.
        if (led_rec.equals("")) { // Nothing to return.
            return null;
        }

        // Create a Ledger instance with the results.
        Ledger l = new Ledger(oid, new EDynArray(led_rec), false, view_only);
        // Argument 4 reports whether this session obtained the lock and must be read from this
        // call's results.
        l.prevLock = Tools.uniBoolean(subr.getArg(4));
        return l;

    } catch (SessionException e) {
        String msg = "Error encountered while calling JAVA.READ.LEDGER.";
        String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
        LOGGER.error(msg, e, addlInfo);

        return null;
    }
  }

  /**
   * Determines whether this session locked prior to retrieval.
   *
   * @return  boolean boolean value which indicates if this
   * session prevailed in locking this ledger.
   */
  public boolean isPrevLock() {
    return prevLock;
  }

  /**
   * setActivateTriggers: Turns the triggers on and off.
   */
  public void setActivateTriggers(boolean value) {
    activate_triggers = value;
  }

  /**
   * getActivateTriggers: whether the triggers should be activated when a
   * record is updated.
   */
  public boolean getActivateTriggers() {
    return activate_triggers;
  }

  /**
   * Determine whether this order should have a direct generation.
   * Basically CORE processes an order through direct sales if all
   * of the items on the order are drop-ship duplicated items.
   *
   * @return boolean - true if this order has a direct sale attached.
   */
  public boolean isDirectSales() {
      // The current generation's GEN_ID is looked up in the all-gens DIRECT_GID_XREF list; the
      // position found is the generation linked to this one.
      String gid = getField(GEN_ID, gen);
      int dGen = Tools.locate(gid, getAllGensField(DIRECT_GID_XREF), 1, 0);

      // A position of 0 or less means no generation points back to this one.
      if (dGen <= 0) {
        // If the direct gid is a 0 then we didn't find it.
        // This is the reference to the PO so return false.
        return false;
      }

      String direct = getField(ITEMS_ON_GEN, dGen);
      return "DIRECT".equals(direct);
  }

  /**
   * Determines if the current generation is a direct sale
   * generation.
   *
   * @return boolean - true if direct sale.
   */
  public boolean isDirectPOGen() {
    String direct = getField(ITEMS_ON_GEN, gen);
    return "DIRECT".equals(direct);
  }

  /**
   * Return the number of generations for this order.
   *
   * @return int - number of generations.
   */
  public int getNumGens() {
    // Counts GEN_ID values across all generations; an empty field counts as 0 and one with three
    // values counts as 3.
    return getAllGensEField(GEN_ID).dcount(1);
  }

  /**
   * Return the direct generation.
   *
   * @return int - direct gen.
   */
  public int getDirectGen() {
      EDynArray dXref = getEField(DIRECT_GID_XREF);
      // Reads this generation's cross-reference as an integer and returns the generation whose
      // GEN_ID matches it, or 0 or less if none matches.
      return getDirectGen(dXref.toInt());
  }

  /**
   * PO GENERATION EXCLUSIVE METHOD ONLY
   * Return the direct sale generation.
   *
   * @return Integer - direct sale gen, or null if the order status is not "Y".
   */
  public Integer getDirectSalesGen () {
    // Only a status of "Y" has a direct sales generation; any other status yields null and leaves
    // switchToDirect on the current gen.
    String status = getField(ORDER_STATUS);
    if ("Y".equals(status)) {
        EDynArray gids = getAllGensEField(GEN_ID);
        // The GEN_ID of the current generation is the value to find among all generations'
        // DIRECT_GID_XREF entries.
        int poDirectGid = gids.get(1, getGen()).toInt();

        EDynArray dirXref = getAllGensEField(DIRECT_GID_XREF);
        // The located position is a generation number and goes straight to setGen in
        // switchToDirect, so it must be in range there.
        return dirXref.locate(poDirectGid, 1, 1);
    }

    return null;
  }

  /**
   * Get specified direct generation.
   *
   * @param genXRef generation cross reference.
   * @return int - direct gen.
   */
  public int getDirectGen(int genXRef) {
      int dirGen = 0;

      EDynArray gids = getAllGensEField(GEN_ID);
      // The cross-reference is matched as text against GEN_ID; for example, a reference of 7 finds
      // the generation whose GEN_ID is "7".
      dirGen = Tools.locate("" + genXRef, gids, 1, 0);

      return dirGen;
  }

  /**
   * Return the progress billing dynarray.
   * @return EDynArray progress billing data.
   */
  public EDynArray getProgressBilling() {
    return progressBilling;
  }

  /**
   * Determines if this sales order has a direct purchase
   * order attached.
   *
   * @return boolean - true if this order has a direct sale
   *                   via separate PO attached.
   */
  public boolean hasDirect() {
      return Tools.uniBoolean(getField(DIRECT_GID_XREF));
  }

  /**
   * Call from an entry form to force a switch to the direct generation if
   * one exists.
   *
   * @return The new gen that we've switched to. This may be the same gen.
   */
  public int switchToDirect() {
    Integer directGen = getDirectSalesGen();

    // With no direct sales generation the gen is left alone and no generation event is fired.
    if (directGen != null && directGen.intValue() > 0) {
      setGen(directGen.intValue());
    } else {
      directGen = getGen();
    }

    return directGen;
  }

  /**
   * Is this a job management order?  We can tell by looking at
   * GENERIC.INDEX(1).
   *
   * @return boolean - true if this is a job management order.
   */
  public boolean isJobMgmt() {
    // Reads value 1 of GENERIC_INDEX; only this check uses getField, the other GENERIC_INDEX
    // checks use getEField.
    return (getField(GENERIC_INDEX, 1)).toString().startsWith("@JOBNO");
  }

  /**
   * Is this a DTS Sales order?  We can tell by looking at
   * DTS.FLAG(1) = W.
   *
   * @return boolean - true if this is a DTS sales order.
   */
  public boolean isDTSSalesOrder() {
    // A "W" flag alone is not enough; the id must also start with "S".
    return getMode().equals("S") && getEField(DTS_FLAG, 1).equals("W") ;
  }

  /**
   * Is this a DTS Shipment?  We can tell by looking at whether
   * DTS.FLAG(1) = H.
   *
   * @return boolean - true if this is a DTS shipment.
   */
  public boolean isDTSShipment() {
    return getEField(DTS_FLAG, 1).equals("H");
  }

  /**
   * Is this a DTS Credit we can tell by looking at the orderId
   * that its first '~' delimited field is CREDIT.
   *
   * @return boolean - true if this is a DTS Credit.
   */
  public boolean isDTSCredit() {
    // Only the first "~"-separated field of the DTS order id is compared, so "CREDIT~123"
    // qualifies and "CREDITX" does not.
    return Tools.field(getEField(DTS_ORDER_ID, 1).toString(), '~' ,1).equals("CREDIT");
  }

  /**
   * Is this a DTS Purchase Order?  We can tell by looking at whether
   * DTS.FLAG(1) = P.
   *
   * @return boolean - true if this is a DTS purchase order.
   */
  public boolean isDTSPurchaseOrder() {
    return getMode().equals("P") && getEField(DTS_FLAG, 1).equals("P") ;
  }

  /**
   * Is this a Linked Transfer Order? (eCLIPSE)
   *
   * @return boolean - true if this is a linked transfer.
   */
  public boolean isLinkedPOTransfer() {
    return getEField(LINK_FLAG, 1).equals("L");
  }

  /**
   * Is this a Linked Purchase Order?
   *
   * @return boolean - true if this is a purchase order and is linked.
   */
  public boolean isLinkedPO() {
    return getMode().equals("P") && getEField(LINK_FLAG, 1).equals("L");
  }

  /**
   * Is this a Linked Transfer Order? (eCIS)
   *
   * @return boolean - true if this is a linked transfer.
   */
  public boolean isLinkedTransfer() {
    return (getMode().equals("T") && getEField(LINK_FLAG, 1).equals("L"));
  }

  /**
   * Is this a Job Management / DTS Purchase Order?  We
   * can tell by looking at whether GENERIC.INDEX(1) starts with @JOBDTS.
   *
   * @return boolean - true if this is a job management DTS purchase order.
   */
  public boolean isJMDTSPurchaseOrder() {
    // The "@JOBDTS" prefix counts only together with the DTS purchase order checks on mode and
    // flag.
    return (isDTSPurchaseOrder() && (getEField(GENERIC_INDEX, 1)).toString().startsWith("@JOBDTS"));
  }

  /**
   * Is this a Job Management / DTS Shipment?  We can tell by
   * looking at whether GENERIC.INDEX(1)[1,8] = @JOBSHMT
   *
   * @return boolean - true if this is a job management DTS shipment.
   */
  public boolean isJMDTSShipment() {
    return (getEField(GENERIC_INDEX, 1)).toString().startsWith("@JOBSHMT");
  }

  /**
   * Call a host subroutine to determine if there is any quantity
   * allocated on a DTS purchase order.
   *
   * @return Boolean - True if there is allocated qty on the purchase order.
   */
  public boolean DTSAllocatedQty() {
    // Host failures are logged and reported as no allocation, so callers cannot tell an error from
    // a real false.
    boolean allocated = false;

    try {
      OESubroutine subr = new OESubroutine(id, "DTS.GET.ALLOC", 3);
      subr.setArg(0, getID());
      subr.setArg(1, getGen());
      subr.call();

      allocated = Tools.uniBoolean(subr.getArg(2));
    } catch (Exception ex) {
        LOGGER.error("Error encountered while calling DTS.GET.ALLOC.", ex);
    }

    return allocated;
  }

  /**
   * If set, this indicates that this entry is within a Closed Period.
   * If this entry was displayed for Viewing (only), then only a limited
   * set of fields can be edited.
   *
   * Set whether or not to allow editing the their closed
   * posting period.
   *
   * @param value - Allow editing.
   */
  public void setEditClosedPeriod(boolean value) {
    edit_closed_period = value;
  }

  /**
   * Sets whether this ledger entry is flagged for view only.
   *
   * @param value - True if the user can view the ledger, but not edit.
   */
  public void setViewOnly(boolean value) {
    view_only = value;
  }

  /**
   * Sets the value of the AbstractFile. For the ledger we need to make sure
   * that we only do this if we actually changed something. The order entry
   * form has a change listener on the ledger and we don't want to show it
   * that we updated the record if we did not actually do anything.
   *
   * @param value - Sets the ledger record in the ledger object.
   */
  public void setValue(EDynArray value) {
    setValue(getID(), value, isNewItem(), isViewOnly());
  }

  /**
   * @param   id       Mode + Order Number
   * @param   new_rec  Ledger Record
   * @param   new_item Is this a new item
   * @param   view_only View Only
   */
  @Override
  public void setValue(String id, EDynArray new_rec, boolean new_item, boolean view_only) {
    // Fire a change event only when an existing, editable record with the same id gets different
    // content; a first load, a view-only ledger or an id switch replaces the record without
    // notifying listeners.
    if (!isViewOnly() &&
        (getID() != null) &&
        (getValue() != null) &&
        (!getID().equals("")) &&
        (getID().equals(id)) &&
        (!(getValue()).equals(new_rec))) {
          // The record is replaced before listeners are told, so a listener reading the ledger in
          // stateChanged sees the new content.
          super.setValue(id, new_rec, new_item, view_only);

          fireChangeEvent();
    } else {
      super.setValue(id, new_rec, new_item, view_only);
    }
  }

  /**
   * Unlock this ledger.
   * Note: This will make it so that the file is no longer locked!!! DO NOT CALL IF THE
   *       FILE SHOULD REMAIN LOCKED because of some other functionality.
   */
  public void unlock() {
    try {
      OESubroutine subr = new OESubroutine(id, "OE.UNLOCK.LED", 1);
      subr.setArg(0, id);
      subr.call();
    } catch (Exception e) {
      LOGGER.error("Error encountered while calling OE.UNLOCK.LED.", e);
    }
  }

  /**
   * Determines, via host call, is this is a Return Shipment.
   *
   * @return TRUE if this is a Return Shipment
   */
  public boolean isReturnShipment() {

    boolean returnGen = false;

    OESubroutine subr = new OESubroutine(this, "OE.IS.RETURN.GEN", 3);

    /*
     * in
     * 1: OID
     * 2: Generation
     *
     * out
     * 3: returnGen
     */

    subr.setArg(0, getID());
    subr.setArg(1, getGen());

    try {
      subr.call();
      returnGen = Tools.uniBoolean(subr.getArg(2));
    } catch (SessionException se) {
      LOGGER.error("Error calling \"OE.IS.RETURN.GEN\" on the host!", se);
    }

    return returnGen;
  }

  /**
   * Determine if this Return shipment has any non-returnable items,
   * without prompting for authorization.
   *
   * @return true if this is a return and contains non-returnable items
   */
  public boolean isReturnShipmentRestricted() {
    return isReturnShipmentRestricted(null);
  }

  /**
   * Is the returned shipment restricted but passively (this means the
   * operator can get authorization for the user).
   * @param parent A valid reference to a ContentPane for use with the
   *             Authorization.getAuthorization method.
   * @return boolean, true if the return is restricted and the user isn't
   *              authorized.
   */
  public boolean isReturnShipmentRestricted(ContentPane parent) {
    boolean returnGen = false;
    // The host returns 0 for modes other than "S" or on error, so those ledgers are never
    // restricted.
    int restricted_count = getReturnShipmentRestrictedLineCount();

    // If the count is zero there are no restricted lines, so the return
    // is false. Otherwise, if no ContentPane was passed, the return is
    // true without prompting for authorization.
    if (restricted_count == 0) {
      returnGen = false;
    } else if (parent == null) {
      returnGen = true;
    } else {
      // Non-Returnable Lines are present, prompt the user for authorization
      String prompt = PromptsManager.getPrompt("%449\u00fe" + restricted_count);
      String comment = (PromptsManager.getPrompt("%450\u00fe" + restricted_count))
        .replace('\u00fd', ' '); // replace Eclipse value marks with spaces

      String user = OrderTools.isUserAuthorized(prompt, "SOE.NONRETURN.PROCESS",
                                                parent, 0, comment, this);

      // An empty user name means no one authorized the override, so the return stays restricted.
      returnGen = user.isEmpty() ? true : false;
    }

    return returnGen;
  }

  /**
   * Determine the number of non-returnable lines in this return shipment.
   *
   * @return number of non-returnable lines
   */
  public int getReturnShipmentRestrictedLineCount() {
    int restricted_count = 0;

    if (!getMode().equals("S")) {
      return 0;
    }

    OESubroutine subr = new OESubroutine(this, "SOE.RETURN.CHECK.RESTRICT", 3);

    /*
     * in
     * 1: OID
     * 2: Generation
     *
     * out
     * 3: restricted_count
     */

    subr.setArg(0, getID());
    subr.setArg(1, getGen());

    try {
      subr.call();
      restricted_count = Tools.uniInt(subr.getArg(2));
    } catch (SessionException se) {
      LOGGER.error("Error calling \"SOE.RETURN.CHECK.RESTRICT\" on the host!", se);
    }

    return restricted_count;
  }

  /**
   * Determines whether the prices should be shown restricted. Users
   * holding the SOE.OVRD.NO.PRC.CHANGE key always see unrestricted prices.
   *
   * @param parent the requesting pane
   * @return boolean
   */
  public boolean usePriceRestrictedView(ContentPane parent) {
      boolean restrictedView = false;

      // Holders of the override key skip the host call and always see unrestricted prices.
      if (!Authorization.checkKey("SOE.OVRD.NO.PRC.CHANGE")) {
          restrictedView = isPriceRestricted();
      }
      return restrictedView;
  }

  /**
   * Determines whether the user may override restricted prices on this
   * generation, checking authorization if the prices are restricted.
   */
  public boolean isPriceOverrideAllowed(ContentPane parent) {
      boolean allowed = true;
      if (isPriceRestricted()) {
          allowed = checkRestrictedAuth(parent, "");
      }
      return allowed;
  }

  /**
   * Same as above, for the given list of line ids.
   */
  public boolean isPriceOverrideAllowed(ContentPane parent, String ldidList) {
      boolean allowed = true;
      if (isPriceRestricted(ldidList)) {
          allowed = checkRestrictedAuth(parent, ldidList);
      }
      return allowed;
  }

  /**
   * All of the looking up of restricted and auth states occurs on the host.
   */
  private boolean isPriceRestricted() {
      String ldidList = null;
      // With no invoice id the open items are checked; after invoicing, the lines on the current
      // generation are checked with their delimiters raised one level.
      if (getField(Ledger.INVOICE_ID).equals("")) {
          ldidList = getField(Ledger.OPEN_ITEMS);
      } else {
          ldidList = Tools.raise(getField(Ledger.ITEMS_ON_GEN));
      }
      return isPriceRestricted(ldidList);
  }

  /**
   * Asks the host whether any of the given lines has restricted pricing.
   */
  private boolean isPriceRestricted(String ldidList) {

      boolean priceRestrict = false;

      try {
          OESubroutine subr = new OESubroutine(this, "OE.CHECK.PRC.AUTH", 5);

          subr.setArg(0, getID());
          subr.setArg(1, Integer.toString(getGen()));
          subr.setArg(2, ldidList);

          subr.call();

          // Only output argument 4 is read; argument 3 is reserved by the call count but ignored
          // here. A failed call logs and reports restricted.
          priceRestrict = Tools.uniBoolean(subr.getArg(4));
      } catch (Exception e) {
          LOGGER.error("Failed to complete call to subroutine OE.CHECK.PRC.AUTH.", e);
          priceRestrict = true;
      }

      return priceRestrict;
  }


  /**
   * Checks whether the user may override restricted pricing on the given
   * lines, based on the SOE.OVRD.NO.PRC.CHANGE authorization level.
   */
  public boolean checkRestrictedAuth(ContentPane parent, String ldidList) {

    // An empty list chooses lines the same way isPriceRestricted() does, so both see the same set.
    if (ldidList.isEmpty()) {
        if (getField(Ledger.INVOICE_ID).equals("")) {
           ldidList = getField(Ledger.OPEN_ITEMS);
        } else {
           ldidList = Tools.raise(getField(Ledger.ITEMS_ON_GEN));
        }
    }

    // Check whether all the specified lines are on SPJs.
    boolean all_spj = false;
    OESubroutine subr = new OESubroutine(this, "JAVA.OE.LDIDS.ALL.SPJ", 4);
    subr.setArg(0, getID());
    subr.setArg(1, getGen());
    subr.setArg(2, ldidList);

    try {
      subr.call();
      // If the host call fails, all_spj stays false, giving the stricter non-SPJ handling.
      all_spj = Tools.uniBoolean(subr.getArg(3));
    } catch (SessionException se) {
      LOGGER.error("Unable to determine if specified LDIDs are all on SPJs", se);
    }

    boolean authOK = true;
    //Level 1 -> prompt for authorization
    //Level 2 -> Authorization only if on non-SPJ, prompt even if only SPJs
    //Level 3 -> Allow override, but prompting user
    //Level 99 -> Allow override, but prompting user
    int lvl = Authorization.getLevel("SOE.OVRD.NO.PRC.CHANGE");
    String prompt = PromptsManager.getPrompt("%155");
    switch (lvl) {
      case 1:
        // Level 1 always prompts; SPJ-only lines need level 2 from the authorizer, otherwise level
        // 3.
        int auth_level = all_spj ? 2 : 3;
      authOK = !Authorization.getAuthorization(parent, "You are not authorized to " +
                                         prompt + ".",
                                         "SOE.OVRD.NO.PRC.CHANGE",
                                         auth_level, getID()).equals("");
        break;
      case 2:
        // Level 2 needs outside authorization only for non-SPJ lines; SPJ-only lists fall through
        // to the level 3 confirmation below.
        if (!all_spj) {
          authOK = !Authorization.getAuthorization(parent, "You are not authorized to " +
                                         prompt + ".",
                                         "SOE.OVRD.NO.PRC.CHANGE",
                                         3, getID()).equals("");
          break;
        }
      // Levels 3 and 99 need no other user, just confirmation; any answer other than 3 denies the
      // override.
      case 3:
      case 99:
        int ans = EclipseOptionPane.showConfirmDialog(
            "Ledger~OverrideRestrict", parent,
            "You are about to " + prompt + ".",
            "Restricted Pricing",
            EclipseOptionPane.OK_CANCEL_OPTION,
            EclipseOptionPane.WARNING_MESSAGE
        );
        if (ans != EclipseOptionPane.OK_OPTION) {
          authOK = false;
        }
        break;
      // Any other level, including 0, is refused outright after a message.
      default:
        EclipseOptionPane.showMessageDialog(
            "Ledger~OverrideRestrict", parent,
            "You are not authorized to " + prompt + "!",
            "Restricted Pricing",
            EclipseOptionPane.WARNING_MESSAGE
        );
        authOK = false;
        break;
    }
    return authOK;
  }

  /**
   * Check the authorization for overriding matrix and lifecycle prices
   * on the given lines.
   *
   * This should probably be re-designed to not need to pass the ledger,
   * but for now this is good.
   *
   * @param parent
   * @param order
   * @param ldidList
   * @param checkMatrix
   * @return true if both the matrix and the pricing lifecycle overrides
   *         are authorized
   */
  public boolean checkMatrixLifecyclePriceOverride(ContentPane parent,
                  Ledger order, String ldidList, boolean checkMatrix) {

    // Some initialization to prevent "might not have been initialized" errors.
    boolean mxOk = true;
    String mxAuthPrompt = PromptsManager.getPrompt("%160");
    boolean plcOk = true;
    String plcAuthPrompt = PromptsManager.getPrompt("%428");

    // Input goes in arguments 0 to 2 and output is read from 3 to 6; the comment block numbers
    // them from 1.
    EclipseSubroutine subr = new EclipseSubroutine("GET.MX.PLC.OVRD.KEYS", 7);
    /*
     * IN
     * 1. OID
     * 2. GEN
     * 3. IDS
     *
     * OUT
     * 4. MX AUTH KEYS
     * 5. MX LEVELS
     * 6. PLC AUTH KEYS
     * 7. PLC LEVELS
     */

    subr.setArg(0, order.getID());
    subr.setArg(1, Integer.toString(order.getGen()));
    subr.setArg(2, ldidList);

    try {
      subr.call();
      EDynArray mxAuthKeys = new EDynArray (subr.getArg(3));
      EDynArray mxLevels = new EDynArray (subr.getArg(4));
      EDynArray plcAuthKeys = new EDynArray (subr.getArg(5));
      EDynArray plcLevels = new EDynArray (subr.getArg(6));

      // The matrix check is skipped unless checkMatrix is true, even when keys exist; an empty key
      // list counts as authorized.
      if (mxAuthKeys.dcount() > 0 && checkMatrix) {
        mxOk = !OrderTools.isUserAuthorizedMulti(mxAuthPrompt, mxAuthKeys,
                                                parent, order, mxLevels).equals("");
      }

      if (plcAuthKeys.dcount() > 0) {
        plcOk = !OrderTools.isUserAuthorizedMulti(plcAuthPrompt, plcAuthKeys,
                                                parent, order, plcLevels).equals("");
      }
    } catch (SessionException ex) {
      String msg = "Error while attempting to get matrix/lifecycle auth keys";
      String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, ex);
      LOGGER.error(msg, ex, addlInfo);
      plcOk = false;
    }

    // If either doesn't pass, and authorization isn't gotten, return false.
    return (mxOk && plcOk);
  }

  /**
   * Return the Accounts Receivable Ledger/Gen ID.
   *
   * @return ARID.
   */
  public String getARID() {
      return getARID(getGen());
  }

  /**
   * Return the Accounts Receivable Ledger/Gen ID.
   *
   * @return ARID.
   */
  public String getARID(int gen) {
      // The invoice id is used when present, otherwise the generation id, right-padded with '0' to
      // width 3 by Tools.padRight; this key is also used for the image lookup.
      String gen_id =  getField(INVOICE_ID, gen);

      // When there is no invoice id, use the gen id instead.
      if (gen_id.equals("")) {
          gen_id = getField(GEN_ID, gen);
      }

      return id + "." + Tools.padRight(gen_id, '0', 3);
  }

  /**
   * Returns the mode of a ledger record.
   *
   * @return String The mode, one of:
   *                 <BR>&quot;S&quot;-Sales Order
   *                 <BR>&quot;P&quot;-Purchase Order
   *                 <BR>&quot;T&quot;-Transfer Order
   *                 <BR>&quot;Y&quot;-Accounts Payable
   *                 <BR>&quot;C&quot;-Cash Receipts
   *                 <BR>&quot;D&quot;-Disbursements
   *                 <BR>&quot;R&quot;-Rental
   *                 <BR>&quot;W&quot;-Work ticket
   */
  public String getMode() {
      // Throws if id is empty or null; every mode check depends on the first character of id.
      return id.substring(0, 1);
  }

  /**
   * Get the value of edit_closed_period.
   * @return Value of edit_closed_period.
   */
  public boolean isEditClosedPeriod() {
    return edit_closed_period;
  }

  /**
   * Whether this ledger has been deleted.
   * @return is_deleted indicates whether this ledger is deleted.
   */
  public boolean isDeleted() {
      return is_deleted;
  }

  /**
   * Marks this ledger as deleted.
   * @param isDeleted If true this ledger is being deleted.
   */
  public void setIsDeleted(boolean isDeleted) {
      is_deleted = isDeleted;
  }

  /**
   * Determines the positive or negative change to the inventory
   * quantity based on the mode of this ledger.
   *
   * @return quantity sign factor in respect to this transaction.
   */
  public int getQSign() {
    int sign = 0;
    // Modes A and P add to inventory, R, S and T subtract, and any other mode defaults to adding.
    switch (id.charAt(0)) {
      case 'A': sign = 1;
                break;
      case 'P': sign = 1;
                break;
      case 'R': sign = -1;
                break;
      case 'S': sign = -1;
                break;
      case 'T': sign = -1;
                break;
      default:  sign = 1;
                break;
    }

    return sign;
  }

  /**
   * getShipDate: Returns the shipment date for this ledger.
   */
  public String getShipDate() {
    // A value above 99999 is treated as canceled, 0 as no date, and anything else is converted as
    // an Eclipse date.
    int ship_date = Tools.uniInt(getField(SHIP_DATE));
    if (ship_date > 99999) {
      return "Canceled";
    }
    if (ship_date == 0) {
      return "";
    }
    return ToolsDateTime.convertEclipseDate(getField(SHIP_DATE));
  }

  /**
   * Returns true if the order has images attached.
   *  @return True if the order has assigned images
   */
  public boolean hasImages() {
    return has_images;
  }

  /**
   * After this ledger is updated we store the thread information.
   * @param pick_subroutine Name of the subroutine that is updating the ledger.
   */
  public void lastUpdateFromHostCall(String pick_subroutine) {
    lastHostUpdateThread = Thread.currentThread().getName();
    lastHostUpdateSubroutine = pick_subroutine;
    lastHostUpdateTime = System.currentTimeMillis();
  }

  /**
   * Returns the name of the last thread to update the ledger.
   * @return String The thread id.
   */
  public String getLastHostUpdateThread() {
    return lastHostUpdateThread;
  }

  /**
   *
   * Returns the name of the last subroutine that was called
   * to update an ledger entry.
   */
  public String getLastHostUpdateSubroutine() {
    return lastHostUpdateSubroutine;
  }

  /**
   * Returns the time of the last update.
   * @return long The time of the last update.
   */
  public long getLastHostUpdateTime() {
    return lastHostUpdateTime;
  }

  /**
   * Update the ledger with information from the form.
   *
   * @param parent
   */
  public void update(ContentPane parent) {
    // A view-only ledger refuses to update before any host call, so callers must check isViewOnly
    // first.
    if (isViewOnly()) {
      throw new IllegalArgumentException(
          "Updating View-Only Ledger Record"
      );
    }

    try {
      OESubroutine sub = new OESubroutine(this, "UPDATE.LEDGER", 2);

      sub.setArg(0, getID());
      // The logged master verbs go along with the id; the host reads the record itself, so unsaved
      // local edits are not sent here.
      sub.setArg(1, getLogMV());

      sub.call();
    } catch (Exception ex) {
      String msg = "Unable to update Ledger Record : " + getID();
      String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, ex);
      LOGGER.error(msg, ex, addlInfo);
    }
  }

  /** Add a GenerationListener to this ledger. */
  public synchronized void addGenerationListener(GenerationListener listener) {
    listener_list.add(GenerationListener.class, listener);
  }

  /** Remove a GenerationListener from this ledger. */
  public synchronized void removeGenerationListener(
      GenerationListener listener) {
    listener_list.remove(GenerationListener.class, listener);
  }

  /** Fire a GenerationEvent to all of the listeners for this ledger. */
  public void fireGenerationChangedEvent(int new_gen, int old_gen) {
    // Needed because setGen can run from the constructor before listener_list exists.
    if (listener_list == null) {
      return;
    }

    // Guaranteed to return a non-null array
    Object[] listeners = listener_list.getListenerList();
    // Process the listeners last to first, notifying those
    // that are interested in this event
    GenerationChangedEvent event
      = new GenerationChangedEvent(this, new_gen, old_gen);
    // EventListenerList stores alternating class and listener pairs, so the loop steps by 2 from
    // the end and calls the most recently added listener first.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == GenerationListener.class) {
        ((GenerationListener) listeners[i+1]).generationChanged(event);
      }
    }
  }

  /**
   * Adds a ChangeListener to this ledger.
   *
   * @param listener A class that implements the change listener. Must react
   *                 when the stateChanged command is executed.
   */
  public void addChangeListener(ChangeListener listener) {
    listener_list.add(ChangeListener.class, listener);
  }

  /**
   * Removes a ChangeListener from this ledger.
   *
   * @param listener A class that implements the change listener.
   */
  public void removeChangeListener(ChangeListener listener) {
    listener_list.remove(ChangeListener.class, listener);
  }

  /**
   * Fires the change event to all listeners.
   */
  public void fireChangeEvent() {
    // Guaranteed to return a non-null array
    Object[] listeners = listener_list.getListenerList();
    // Process the listeners last to first, notifying those
    // that are interested in this event
    ChangeEvent event = new ChangeEvent(this);
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        ((ChangeListener)listeners[i+1]).stateChanged(event);
      }
    }
  }

  /**
   * Set a Ledger's default Price and Quantity keys.
   *
   * @param prc_key
   * @param qty_key
   */
  public void setPriceKeys(String prc_key, String qty_key) {
      price_key = prc_key;
      quantity_key = qty_key;
  }

  /**
   * Return the Ledger's default price key.
   */
  public String getDefaultPriceKey() {
      return price_key;
  }

  /**
   * Return the Ledger's default quantity key.
   */
  public String getDefaultQuantityKey() {
      return quantity_key;
  }

  /**
   * Add a value to the master verb dynarray.
   *
   * @param gen Value to add.
   */
  public void addLogMV(int gen) {
    addLogMV(gen + "");
  }

  /**
   * Add a value to the master verb dynarray.
   *
   * @param gen Value to add.
   */
  public void addLogMV(String gen) {
    // Values already present are not added again, so repeated calls keep one entry per verb.
    int pos = Tools.locate(gen, log_mv, 1, 1);
    if (pos < 0) {
      // Position -1 appends as the last value of attribute 1.
      log_mv.set(1, -1, gen);
    }
  }

  /**
   * Add multiple values to the master verb dynarray.
   *
   * @param gens Values to add.
   */
  public void addLogMV(EDynArray gens) {
    int ct = gens.dcount(1);

    for (int i = 1; i <= ct; i++) {
      addLogMV(gens.toString(1, i));
    }
  }

  public EDynArray getLogMV() {
    return log_mv;
  }

  /**
   * Sets the generation for which to display this ledger and fires a
   * generation changed event -- this is the method with which to most
   * often choose.
   *
   * @param gen The update_gen to set.
   */
  public void setGen(int gen) {
    setGen(gen, true);
  }

  /**
   *  Sets the generation for which to display this ledger, optionally
   *  without firing a generation changed event.
   *
   * @param fireChangeEvent
   *            Indicates whether a generation changed event should be
   *            fired for this change.
   *
   * @param gen
   *            The update_gen to set.
   */
  public void setGen(int gen, boolean fireChangeEvent) {
    // Valid gens run from 1 to the number of GEN_ID values; when GEN_ID is empty, any gen of at
    // least 1 is accepted, so a new record can be pointed at gen 1 before it has one.
    if (gen < 1 || ((gen > getAllGensEField(GEN_ID).dcount(1))
                  && (!getAllGensField(GEN_ID).equals(""))))  {
          throw new IllegalArgumentException("Invalid gen number: " + gen);
    }
    // Listeners receive the new and old gen before this.gen changes, so during the callback
    // getGen() still returns the old generation.
    if (fireChangeEvent) {
      fireGenerationChangedEvent(gen, this.gen);
    }
    // With fireChangeEvent false the gen changes silently and listeners keep showing the previous
    // generation.
    this.gen = gen;
  }

  /**
   * Gets the update_gen.
   *
   * @return int The generation.
   */
  public int getGen() {
      return gen;
  }

  /**
   * The Generation to be affected by saves.
   * @param sv_gen save generation.
   */
  public void setSvGen(int sv_gen) {
    this.sv_gen = sv_gen;
  }

  /**
   * Return the generation to be affected by the next saves.
   * @return save gen
   */
  public int getSvGen() {
    return sv_gen;
  }

  /**
   * This returns true if the cc info was changed.
   * @return boolean
   */
  public boolean isCCInfoChanged() {
    return ccinfo_changed;
  }

  /**
   * Returns the credit card information loaded from the host.
   * @return String
   */
  public String getCCInfo() {
    // Throws NullPointerException if card data was never loaded, or after clearCCInfo.
    return cc_info.toString();
  }


  /**
   * Clears the cc number info that is stored in memory.
   */
  public void clearCCInfo() {
    // Clearing drops the unsaved card changes, and the next encrypted read fetches them from the
    // host again.
    ccinfo_changed = false;
    cc_info        = null;
  }

  /**
   * Sets the value at the key passed in. If the key is NOT generation
   * specific then the gen is ignored.
   *
   * @param   key   Key to set
   * @param   value Value to the specified key.
   */
  public void setField(OrderFieldKey key, Object value) {
    // Generation-specific keys resolve against the current gen; others are written at the order
    // level.
    if (key.gen_specific) {
      setField(key, gen, value);
    } else {
      setOrderField(key, value);
    }
  }

  /**
   * Sets the value at the key passed in. If the key is NOT generation
   * specific then the gen is ignored.
   *
   * @param   key       Key to set
   * @param   pos       Additional position
   * @param   value     Value to the specified key.
   *
   */
  public void setFieldAddl(OrderFieldKey key, int pos, Object value) {
    if (key.gen_specific) {
      setField(key, gen, pos, value);
    } else {
      setField(key, pos, value);
    }
  }

  /**
   * Sets the value at the key passed in for the update generation.
   *
   * @param   key           FieldKey
   * @param   gen_specific  Is this key gen specific?
   * @param   value         Value to the specified key.
   */
  public void setField(FieldKey key, boolean gen_specific, Object value) {
    if (gen_specific) {
      setField(key, gen, value);
    } else {
      setOrderField(key, value);
    }
  }

  /**
   * Sets the value at the key for the given value and subvalue positions.
   *
   * @param   key           FieldKey
   * @param   value_pos     Value position
   * @param   subvalue_pos  Subvalue position
   * @param   value         Value to the specified key.
   */
  public void setField(FieldKey key, int value_pos, int subvalue_pos, Object value) {
    // Value and subvalue positions are nested into the key in that order.
    setOrderField(new FieldKey(new FieldKey(key, value_pos), subvalue_pos), value);
  }

  /**
   * Sets the value at the key for the specified gen.
   *
   * @param   key           FieldKey
   * @param   gen_pos       Generation to set
   * @param   value         Value to the specified key.
   */
  public void setField(FieldKey key, int gen_pos, Object value) {
    setOrderField(new FieldKey(key, gen_pos), value);
  }

  /**
   * Sets the value at the key passed in. On a view only ledger only the
   * ledger notations can be set, and only with authorization; when editing
   * a closed period, a limited set of fields can be set.
   *
   * @param   key       Key to set
   * @param   value     Value to the specified key.
   */
  public void setOrderField(FieldKey key, Object value) {

    // View-only without closed-period editing allows only unencrypted attribute 80 writes, and
    // only for users holding SOE.EDIT.VIEW.ONLY.NOTES; anything else throws before any state
    // changes.
    if (view_only && !edit_closed_period) {
      // Only the ledger notations can be edited on a view only ledger.
      if (key.am_pos != 80 || key.encrypted) {
        throw new IllegalArgumentException(
            "Attempted to update a view only file."
        );
      }
      if (!Authorization.checkKey("SOE.EDIT.VIEW.ONLY.NOTES")) {
        throw new IllegalArgumentException(
            "Attempted to update a view only file."
        );
      }
    } else if (view_only && edit_closed_period) {
      boolean allowEdit = false;
      if (!key.encrypted) {
        switch (key.am_pos) {
          case 13: //Transaction Id
          case 28: //Batch
          case 65: //Release Number
          case 68: //Ordered By
          case 71: //Phone Number
          case 74: //Shipping Instructions
          case 77: //Print Style
          case 80: //Ledger Notations
                allowEdit = true;
                break;
          case 127: //Print MTR
                if (key.vm_pos == 6) {
                  allowEdit = true;
                }
                break;
        }
      }

      if (!allowEdit) {
        throw new IllegalArgumentException(
              "Attempt to update a view only file."
        );
      }
    }

    // Encrypted keys never touch new_rec; they go into cc_info, which is loaded from the host
    // first so one write does not replace the fetched data.
    if (key.encrypted) {

      // If this is the save cvv code,
      //  set it = to the value and return
      if (key.am_pos == Ledger.CVV_ID.am_pos) {
        save_CVVID = value.toString();
        return;
      }

      // Before updating the cc information,
      //  make sure it's state is loaded.
      getCCInformation();
      // Any encrypted write marks the card data as encrypted in the plain record; a card number
      // write also records the current generation id as the payment generation.
      setField(CC_FLAG, "ENC");

      if (key.am_pos == Ledger.PD_CC_NUMBER.am_pos) {
        setField(PD_CC_FLAG, "1ENC");
        setField(PD_GEN, getField(Ledger.GEN_ID));
      }

      // If the host fetch failed, getCCInformation has already thrown, before the flag fields
      // were written.
      cc_info.set(key, value);
      ccinfo_changed = true;

    } else {
      new_rec.set(key, value);
    }
  }

  /**
   * Gets an EDynArray with specified field data and attribute value for the order.
   *
   * @param key Enumerator containing the id the requested field.
   * @return EDynArray reference to the data at the specified key.
   */
  public EDynArray getEField(OrderFieldKey key) {

    if (key.gen_specific) {
      return getEField(key, gen);
    } else {
      return getAllGensEField(key);
    }
  }

  /**
   * Gets a string with specified field data and attribute value for the order.
   *
   * @param key Enumerator containing the id the requested field.
   * @return String data at the specified key.
   */
  public String getField(OrderFieldKey key) {

    if (key.gen_specific) {
      return getField(key, gen);
    } else {
      return getAllGensField(key);
    }
  }

  /**
   * Gets an EDynArray with specified attribute value for the order.
   *
   * @param key Requested field.
   * @param pos Additional position of the data.
   * @return EDynArray data at the specified position.
   */
  public EDynArray getEFieldAddl(OrderFieldKey key, int pos) {
    if (key.gen_specific) {
      return getEField(key, gen, pos);
    } else {
      return getEField(key, pos);
    }
  }

  /**
   * Gets a string with with specified attribute value for the order.
   *
   * @param key Requested field.
   * @param pos Additional position of the data.
   * @return String data at the specified position.
   */
  public String getFieldAddl(OrderFieldKey key, int pos) {
    if (key.gen_specific) {
      return getField(key, gen, pos);
    } else {
      return getField(key, pos);
    }
  }

  /**
   * Gets an EDynArray with specified field data and attribute value for the order.
   *
   * @param key FieldKey containing the id the requested field.
   * @return EDynArray reference to the data at the specified key.
   */
  @Deprecated
  public EDynArray getEField(FieldKey key, boolean gen_specific) {
    if (gen_specific) {
      return getEField(key, gen);
    } else {
      return getAllGensEField(key);
    }
  }

  /**
   * Gets a string with specified field data and attribute value for the order.
   *
   * @param key FieldKey containing the id the requested field.
   * @return String data at the specified key.
   */
  @Deprecated
  public String getField(FieldKey key, boolean gen_specific) {
    if (gen_specific) {
      return getField(key, gen);
    } else {
      return getAllGensField(key);
    }
  }

  /**
   * Gets an EDynArray with specified field data for the order
   * using the generation's key.
   *
   * @param key FieldKey containing the id the requested field.
   * @param gen_pos The position of the gen for which we want the field.
   * @return EDynArray reference to the data at the specified key.
   */
  public EDynArray getEField(FieldKey key, int gen_pos) {
    return getAllGensEField(new FieldKey(key, gen_pos));
  }

  /**
   * Gets a string with specified field data for the order
   * using the generation's key.
   *
   * @param key FieldKey containing the id the requested field.
   * @param gen_pos The position of the gen for which we want the field.
   * @return String data at the specified key.
   */
  public String getField(FieldKey key, int gen_pos) {
    return getAllGensField(new FieldKey(key, gen_pos));
  }

  /**
   * Gets an EDynArray with specified field data at the given value and
   * subvalue positions.
   *
   * @param key          FieldKey
   * @param value_pos    Value position
   * @param subvalue_pos Subvalue position
   * @return EDynArray reference to the data at the specified key.
   */
  public EDynArray getEField(FieldKey key, int value_pos, int subvalue_pos) {
      return getAllGensEField(new FieldKey(new FieldKey(key, value_pos), subvalue_pos));
  }

  /**
   * Gets a string with specified field data at the given value and
   * subvalue positions.
   *
   * @param key          FieldKey
   * @param value_pos    Value position
   * @param subvalue_pos Subvalue position
   * @return String containing the data at the specified key.
   */
  public String getField(FieldKey key, int value_pos, int subvalue_pos) {
      return getAllGensField(new FieldKey(new FieldKey(key, value_pos), subvalue_pos));
  }

  /**
   * Gets an EDynArray with specified field data across all generations.
   * Encrypted fields are read from the credit card information.
   *
   * @param key FieldKey containing the id the requested field.
   * @return EDynArray reference to the data at the specified key.
   */
  public EDynArray getAllGensEField(FieldKey key) {

    // The CVV read comes from the in-memory copy only, so it returns "" until it is set.
    if (key.encrypted) {

      // If this is the cvv code,
      //  return it from our save
      if (key.am_pos == Ledger.CVV_ID.am_pos) {
          return new EDynArray(save_CVVID);
      }

      // Before retreiving cc info,
      //  make sure the array exists.
      getCCInformation();

      // A key with no value position returns the whole attribute; otherwise the value-level slot
      // is read.
      if (key.vm_pos <= 0) {
        return cc_info.get(key.am_pos);
      } else {
        return cc_info.get(key);
      }

    } else {
      if (key.vm_pos <= 0) {
        return new_rec.get(key.am_pos);
      } else {
        return new_rec.get(key);
      }
    }
  }

  /**
   * Gets a string with specified field data across all generations.
   * Encrypted fields are read from the credit card information.
   *
   * @param key FieldKey containing the id the requested field.
   * @return String data at the specified key.
   */
  public String getAllGensField(FieldKey key) {

    if (key.encrypted) {

      // If this is the cvv code,
      //  return it from our save
      if (key.am_pos == Ledger.CVV_ID.am_pos) {
        return save_CVVID;
      }

      // Before retreiving cc info,
      //  make sure the array exists.
      getCCInformation();

      if (key.vm_pos <= 0) {
        return cc_info.toString(key.am_pos);
      } else {
        return cc_info.toString(key);
      }

    } else {
      if (key.vm_pos <= 0) {
        return new_rec.toString(key.am_pos);
      } else {
        return new_rec.toString(key);
      }
    }
  }

  /**
   * This will retreive the encrypted cc information from the host
   * if it hasn't already been loaded.  It should only be called
   * by 'encrypted' fields.
   */
  private void getCCInformation() {

    // Loaded at most once per ledger; a failed host call prints the trace, throws and leaves
    // cc_info null, so the next encrypted access tries again.
    if (null != cc_info) {
      return;
    } else {

      OESubroutine subr = new OESubroutine(id, "JAVA.GET.LEDGER.CC", 2);
      subr.setArg(0, id);
      try{
        subr.call();
        cc_info = new EDynArray(subr.getArg(1));
      } catch(SessionException e) {
        e.printStackTrace();
        throw new IllegalStateException("Unable to read card data for " + id, e);
      }
    }
  }

  /**
   * Get a description of the Status of this ledger object.
   *
   * @return the status description.
   */
  public String getOrderStatus() {
    String status = getOrderStatusDescription(getMode(),
                                              getField(Ledger.ORDER_STATUS));
    return status;
  }

  /**
   * gets the order status descritption without having to instantiate a ledger
   *
   * @param the mode
   * @param the status code
   * @return a string description of the status
   */
  public static String getOrderStatusDescription(String mode, String status) {
    // "X" means canceled in every mode; unknown combinations return the raw status code.
    if (status.equalsIgnoreCase("X")) {
      return "Canceled";
    } else if (mode.equalsIgnoreCase("S")) {
      if (status.equalsIgnoreCase("A")) {
        return "Ship When Available";
      } else if (status.equalsIgnoreCase("B")) {
        return "Bid";
      } else if (status.equalsIgnoreCase("C")) {
        return "Call When Complete";
      } else if (status.equalsIgnoreCase("D")) {
        return "Direct Shipment";
      } else if (status.equalsIgnoreCase("H")) {
        return "Ship When Complete";
      } else if (status.equalsIgnoreCase("I")) {
        return "Invoice";
      } else if (status.equalsIgnoreCase("L")) {
        return "Call When Available";
      } else if (status.equalsIgnoreCase("M")) {
        return "Ship Item Complete";
      } else if (status.equalsIgnoreCase("P")) {
        return "Pickup Now";
      } else if (status.equalsIgnoreCase("S")) {
        return "Ship When Specified";
      } else if (status.equalsIgnoreCase("T")) {
        return "Ship Ticket";
      } else if (status.equalsIgnoreCase("W")) {
        return "Call When Specified";
      } else if (status.equalsIgnoreCase("K")) {
        return "Direct Through Stock";
      } else if (status.equalsIgnoreCase("R")) {
        return "Reserve Inventory";
      }
    } else if (mode.equalsIgnoreCase("P")) {
      if (status.equalsIgnoreCase("B")) {
        return "Request for Bid";
      } else if (status.equalsIgnoreCase("O")) {
        return "Open";
      } else if (status.equalsIgnoreCase("R")) {
        return "Received";
      } else if (status.equalsIgnoreCase("V")) {
        return "Vendor Shipment Notification";
      }
    } else if (mode.equalsIgnoreCase("T")) {
      if (status.equalsIgnoreCase("B")) {
        return "Request for Bid";
      } else if (status.equalsIgnoreCase("O")) {
        return "Open";
      } else if (status.equalsIgnoreCase("R")) {
        return "Received";
      } else if (status.equalsIgnoreCase("S")) {
        return "Shipped";
      }
    }

    return status;
  }

  /**
   * check to see if any images exist for this order generation.
   * Sets has_images accordingly.
   * @param oid order id.
   * @param gen generation id.
   */
  public void checkForImages(String oid, int gen) {
    EclipseSubroutine sub = new EclipseSubroutine("CHECK.FOR.IMAGES", 3);
    // Images are keyed by the AR id of the given generation, not by the oid argument.
    String Order_id = getARID(gen);

    sub.setArg(0, Order_id);
    sub.setArg(1, "L");

    try{
      sub.call();

      has_images = Tools.uniBoolean(sub.getArg(2));
    }catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public int getNewGen() {
    return newGen;
  }

  public void setNewGen(int newGen) {
    this.newGen = newGen;
  }

  public boolean isNewCustomer() {
    return newCustomerCreated;
  }

  public void setNewCustomer(boolean newCust) {
    this.newCustomerCreated = newCust;
  }

  public String getNewBT() {
    return newBillTo;
  }

  public void setNewBT(String newBT) {
    this.newBillTo = newBT;
  }

  public String getNewST() {
    return newShipTo;
  }

  public void setNewST(String newST) {
    this.newShipTo = newST;
  }

  public boolean isNewGen(int Gen) {
    // Only Return true if what new GEN is set, and the GEN asked about
    // Is the same as the new GEN.
    return newGen != -1 && newGen == Gen;
  }

  public boolean isCopyOrder() {
    return isCopyOrder;
  }

  public void setCopyOrder(boolean isCopyOrder) {
    this.isCopyOrder = isCopyOrder;
  }

  /**
   * @return attribute that indicates if we need to check for a serial number
   */
  public boolean isCheckedSerial() {
    return checkedSerial;
  }

  /**
   * @param set true if we've verified that we don't need to have a serial number
   */
  public void setCheckedSerial(boolean checkedSerial) {
    this.checkedSerial = checkedSerial;
  }

  /**
   * @return attribute that indicates if any entities on this order were changed
   */
  public boolean isChangedEntity() {
    return changedEntity;
  }

  /**
   * @param set true if any entities on this order were changed
   */
  public void setChangedEntity(boolean changedEntity) {
    this.changedEntity = changedEntity;
  }

  public static String toString(Ledger ledger) {
    if(ledger == null) {
      return "NULL";
    }

    StringBuilder sb = new StringBuilder(128);
    sb.append(AbstractFile.toString(ledger)+": ");
    sb.append("gen( "+ledger.gen+" )");
    sb.append(", new gen( "+ledger.newGen+" )");
    sb.append(", save? gen( "+ledger.sv_gen+" )");
    sb.append(", edit closed period( "+ledger.edit_closed_period+" )");
    sb.append(", activate triggers( "+ledger.activate_triggers+" )");

    return sb.toString();
  }

  public void setPOAOrders(EDynArray orders) {
    relatedOrders = orders;
  }

  public EDynArray getPOAOrders() {
    return relatedOrders;
  }

  /**
   * Saved the host return data for the PROGRESS.BILLING field.
   * This indicates if the order is progress billing enabled. And
   * recalls a list of the gens that are actual progress invoices.
   * @param progressBillingData Return data from the host call.
   */
  public void setProgressBilling(EDynArray progressBillingData) {
    progressBilling = progressBillingData;
  }

  /**
   * Determines if the generation being accessed is a progress
   * billing invoice.
   * @return boolean True if the gen is a progress billing invoice.
   */
  public boolean isProgressBillingGen() {
    boolean progressBillingGen = false;
    if (progressBilling != null) {
      // Invoice ids of the progress generations are at attribute 6, value 8 of the progress
      // billing record.
      EDynArray pbGenerations = progressBilling.get(6, 8);
      String invoiceId = getField(Ledger.INVOICE_ID, gen);
      // An empty or false-looking invoice id never counts as progress billing, even if the list
      // holds a match.
      if (Tools.uniBoolean(invoiceId) && Tools.uniBoolean(pbGenerations.find(invoiceId))) {
        progressBillingGen = true;
      }
    }

    return progressBillingGen;
  }

  public void setOrderDefunct() {
    isLedgerDefunct = true;
  }

  public boolean isDefunct() {
    return isLedgerDefunct;
  }

  @Override
  public EDynArray getValue() {
    // Once marked defunct, every read of the record throws, including reads from inside setValue's
    // change check.
    if (isDefunct()) {
      throw new DefunctOrderException();
    }
    return super.getValue();
  }

  private int newGen = -1;
  private int gen; //Gen being looked at
  private int sv_gen; //Gen to save
  private EDynArray log_mv; // Master Verbs to log.
  private String lastHostUpdateThread = ""; //Last thread to hit this order in OE code.
  private String lastHostUpdateSubroutine = ""; //Last subroutine call to update this order.
  private long lastHostUpdateTime = 0; //Time of the last host routine call that updated this order.
  private EDynArray progressBilling;
  private String price_key;
  private String quantity_key;
  private boolean has_images; //Does this order have images
  private boolean is_deleted = false; //If the order has been deleted from the system.
  private EventListenerList listener_list;
  private boolean edit_closed_period; // Can Edit a Closed Period
  private boolean activate_triggers; // Should the Triggers be activated on a Save
  private boolean isCopyOrder; //Has this ledger been copied?
  private boolean checkedSerial = false; //Have we checked for serial number on this item?
  private boolean changedEntity = false; //Have we changed any entities on this item?
  private EDynArray cc_info = null; //Return from JAVA.GET.LEDGER.CC
  private boolean ccinfo_changed = false; //Did the cc info change from what the host gave us
  private String save_CVVID = ""; //Don't save the cvv code
  private boolean prevLock = false; // Previous lock state.
  private boolean newCustomerCreated = false; // Was a new customer created when saving (Ship To or Bill To)
  private boolean isLedgerDefunct = false;
  private String newBillTo;
  private String newShipTo;

  /* Related DIRECTS/NORMAL orders for POA */
  private EDynArray relatedOrders;

  // Field Keys
  public static final OrderFieldKey DOLLAR_ENTITY                      = OrderFieldKey.getFieldKey( 1, true);
  /**
   * Several keys share a position and are the same slot under different names; writing through one
   * changes the others.
   */
  public static final OrderFieldKey BILL_TO_ENTITY                     = OrderFieldKey.getFieldKey( 1, true);      //POA
  public static final OrderFieldKey REMIT_TO_ENTITY                    = OrderFieldKey.getFieldKey( 1, true);      //POA
  public static final OrderFieldKey ALL_BRANCHES                       = OrderFieldKey.getFieldKey( 2, true);      //POA
  public static final OrderFieldKey PRICE_BRANCH                       = OrderFieldKey.getFieldKey( 2, 0, 1, true);
  public static final OrderFieldKey STOCK_BRANCH                       = OrderFieldKey.getFieldKey( 2, 0, 2, true);
  public static final OrderFieldKey SHIP_BRANCH                        = OrderFieldKey.getFieldKey( 2, 0, 2, true);      //POA
  public static final OrderFieldKey GL_BRANCH                          = OrderFieldKey.getFieldKey( 2, 0, 3, true);      //POA

  public static final OrderFieldKey SALES_SOURCE	                    = OrderFieldKey.getFieldKey( 3, true);      //POA
  public static final OrderFieldKey ORDER_DATE                         = OrderFieldKey.getFieldKey( 4, true);      //POA
  public static final OrderFieldKey PRODUCT_ENTITY                     = OrderFieldKey.getFieldKey( 5, true);      //POA
  public static final OrderFieldKey SHIP_TO_ENTITY                     = OrderFieldKey.getFieldKey( 5, true);      //POA
  public static final OrderFieldKey SHIP_FROM_ENTITY                   = OrderFieldKey.getFieldKey( 5, true);      //POA
  public static final OrderFieldKey ORDER_STATUS                       = OrderFieldKey.getFieldKey( 6, true);      //POA
  public static final OrderFieldKey NEXT_INVOICE_ID                    = OrderFieldKey.getFieldKey( 7, false);
  public static final OrderFieldKey INVOICE_ID		                    = OrderFieldKey.getFieldKey( 8, true);      //POA
  public static final OrderFieldKey SHIP_DATE                          = OrderFieldKey.getFieldKey( 9, true);      //POA
  public static final OrderFieldKey REQUIRED_DATE                      = OrderFieldKey.getFieldKey(10, true);      //POA
  public static final OrderFieldKey NEXT_GEN_ID                        = OrderFieldKey.getFieldKey(11, false);     //POA
  public static final OrderFieldKey GEN_ID                             = OrderFieldKey.getFieldKey(12, true);      //POA
  public static final OrderFieldKey TRANSACTION_ID                     = OrderFieldKey.getFieldKey(13, true);      //POA
  public static final OrderFieldKey DISCOUNTABLE_AMT                   = OrderFieldKey.getFieldKey(14, true);      //POA
  public static final OrderFieldKey TOTAL_AMT                          = OrderFieldKey.getFieldKey(15, true);      //POA
  public static final OrderFieldKey COGS_AMT                           = OrderFieldKey.getFieldKey(16, true);      //POA
  public static final OrderFieldKey COMM_AMT                           = OrderFieldKey.getFieldKey(17, true);
  public static final OrderFieldKey REDUCED_TAX_AMT                    = OrderFieldKey.getFieldKey(18, true);
  public static final OrderFieldKey DISC_PERCENT                       = OrderFieldKey.getFieldKey(19, true);      //POA
  public static final OrderFieldKey DISC_DATE                          = OrderFieldKey.getFieldKey(20, true);      //POA
  public static final OrderFieldKey DUE_DATE                           = OrderFieldKey.getFieldKey(21, true);      //POA
  public static final OrderFieldKey PRICE_DATE                         = OrderFieldKey.getFieldKey(22, true);
  public static final OrderFieldKey GL_DATE                            = OrderFieldKey.getFieldKey(23, true);      //POA
  public static final OrderFieldKey STANDARD_POSTING_ID                = OrderFieldKey.getFieldKey(24, true);      //POA
  public static final OrderFieldKey BR_GLID                            = OrderFieldKey.getFieldKey(25, true);      //POA
  public static final OrderFieldKey GL_AMT                             = OrderFieldKey.getFieldKey(26, true);      //POA
  public static final OrderFieldKey COLLECT_BY	                        = OrderFieldKey.getFieldKey(27, 0, 1, true);      //POA
  public static final OrderFieldKey COLLECT_LOC                        = OrderFieldKey.getFieldKey(27, 0, 2, true);      //POA
  public static final OrderFieldKey COLLECT_TIME                       = OrderFieldKey.getFieldKey(27, 0, 3, true);      //POA
  public static final OrderFieldKey BATCH                              = OrderFieldKey.getFieldKey(28, true);
  public static final OrderFieldKey TERMS                              = OrderFieldKey.getFieldKey(29, true);      //POA
  public static final OrderFieldKey STAT_CODE                          = OrderFieldKey.getFieldKey(30, true);
  public static final OrderFieldKey PRICE_EXPIRE_DATE                  = OrderFieldKey.getFieldKey(31, true);
  public static final OrderFieldKey XFER_RECIEVE_DATE                  = OrderFieldKey.getFieldKey(32, true);
  public static final OrderFieldKey DIRECT_GID_XREF                    = OrderFieldKey.getFieldKey(33, true);      //POA
  public static final OrderFieldKey SALESMAN_IN                        = OrderFieldKey.getFieldKey(34, true);      //POA
  public static final OrderFieldKey PRICE_CONTROLS                     = OrderFieldKey.getFieldKey(35, false);
  public static final OrderFieldKey FREIGHT_OVRD                       = OrderFieldKey.getFieldKey(36, true);

  public static final OrderFieldKey FREIGHT_HANDLING_OVRD              = OrderFieldKey.getFieldKey(36, 0, 2, true);
  public static final OrderFieldKey FREIGHT_IN_BILLABLE                = OrderFieldKey.getFieldKey(36, 0, 3, true);      //POA
  public static final OrderFieldKey FREIGHT_OUT_BILLABLE               = OrderFieldKey.getFieldKey(36, 0, 4, true);
  public static final OrderFieldKey FREIGHT_IN_EXPENSE                 = OrderFieldKey.getFieldKey(36, 0, 5, true);
  public static final OrderFieldKey FREIGHT_OUT_EXPENSE                = OrderFieldKey.getFieldKey(36, 0, 6, true);
  public static final OrderFieldKey HANDLING_IN_BILLABLE               = OrderFieldKey.getFieldKey(36, 0, 7, true);
  public static final OrderFieldKey HANDLING_OUT_BILLABLE              = OrderFieldKey.getFieldKey(36, 0, 8, true);
  public static final OrderFieldKey HANDLING_IN_EXPENSE                = OrderFieldKey.getFieldKey(36, 0, 9, true);
  public static final OrderFieldKey HANDLING_OUT_EXPENSE               = OrderFieldKey.getFieldKey(36, 0,10, true);

  public static final OrderFieldKey CLASS                              = OrderFieldKey.getFieldKey(37, true);
  public static final OrderFieldKey GLOBAL_BASE                        = OrderFieldKey.getFieldKey(38, 0, 1, true);      //POA Monitor
  public static final OrderFieldKey COST_BASE                          = OrderFieldKey.getFieldKey(38, 0, 2, true);
  public static final OrderFieldKey COST_DATE                          = OrderFieldKey.getFieldKey(38, 0, 3, true);
  public static final OrderFieldKey GLOBAL_FORM_PRICE                  = OrderFieldKey.getFieldKey(39, 0, 1, true);
  public static final OrderFieldKey GLOBAL_FORM_COGS                   = OrderFieldKey.getFieldKey(39, 0, 2, true);
  public static final OrderFieldKey DEPOSIT_REQUIRED                   = OrderFieldKey.getFieldKey(40, true);
  public static final OrderFieldKey DEPOSIT_OVRD                       = OrderFieldKey.getFieldKey(41, true);
  public static final OrderFieldKey FREIGHT_ITEM                       = OrderFieldKey.getFieldKey(42, true);      //POA
  public static final OrderFieldKey BOX_SUM                            = OrderFieldKey.getFieldKey(43, true);
  public static final OrderFieldKey FREIGHT_BOX                        = OrderFieldKey.getFieldKey(44, true);
  public static final OrderFieldKey PAYMENT_AMT                        = OrderFieldKey.getFieldKey(45, true);      //POA

  public static final OrderFieldKey CASH_RECEIVED_CASH                 = OrderFieldKey.getFieldKey(45, 0, 1, true);
  public static final OrderFieldKey CASH_RECEIVED_CHECK                = OrderFieldKey.getFieldKey(45, 0, 2, true);
  public static final OrderFieldKey CASH_RECEIVED_CREDIT               = OrderFieldKey.getFieldKey(45, 0, 3, true);
  public static final OrderFieldKey GIFTCARD_RECIVED_CREDIT            = OrderFieldKey.getFieldKey(45, 0, 4, true);

  private static final OrderFieldKey PD_CC_FLAG                        = OrderFieldKey.getFieldKey(46, 0, 1, true);
  public static final OrderFieldKey PD_CHECK_NUMBER                    = OrderFieldKey.getFieldKey(46, 0, 2, true);
  public static final OrderFieldKey PD_ZIP                             = OrderFieldKey.getFieldKey(46, 0,11, true);
  public static final OrderFieldKey PD_CC_STATUS                       = OrderFieldKey.getFieldKey(46, 0,12, true);
  public static final OrderFieldKey PD_CHECK_APPROVAL_CODE             = OrderFieldKey.getFieldKey(46, 0,13, true);      //Special DUF
  public static final OrderFieldKey PD_CHECK_TYPE                      = OrderFieldKey.getFieldKey(46, 0,14, true);      //Special DUF
  public static final OrderFieldKey PD_ID_TYPE                         = OrderFieldKey.getFieldKey(46, 0,15, true);      //Special DUF
  public static final OrderFieldKey PD_ID_NUMBER                       = OrderFieldKey.getFieldKey(46, 0,16, true);      //Special DUF
  public static final OrderFieldKey PD_ROUTING_NUMBER                  = OrderFieldKey.getFieldKey(46, 0,17, true);      //Special DUF
  public static final OrderFieldKey PD_ACCOUNT_NUMBER                  = OrderFieldKey.getFieldKey(46, 0,18, true);      //Special DUF
  public static final OrderFieldKey PD_GIFTCARD_NUMBER                 = OrderFieldKey.getFieldKey(46, 0,20, true);      //Special DUF
  public static final OrderFieldKey ELEMENT_PAYMENT_ACCNT_ID           = OrderFieldKey.getFieldKey(46, 0,21, true);
  public static final OrderFieldKey ELEMENT_REFERENCE_ID               = OrderFieldKey.getFieldKey(46, 0,22, true);
  public static final OrderFieldKey ELEMENT_TRANSACTION_ID             = OrderFieldKey.getFieldKey(46, 0,23, true);
  public static final OrderFieldKey EXTERNAL_SRC_CODE                  = OrderFieldKey.getFieldKey(46, 0,24, true);      //POA ExternalSrcCode
  public static final OrderFieldKey EXTERNAL_SRC_CODE_MANUAL           = OrderFieldKey.getFieldKey(46, 0,25, true);      //POA ExternalSrcCode Manual
  public static final OrderFieldKey EXTERNAL_REFERENCE                 = OrderFieldKey.getFieldKey(46, 0,26, true);      //POA ExternalReference

  public static final OrderFieldKey HS_DELIVERY_TIME                   = OrderFieldKey.getFieldKey(47, 0, 1, true);
  public static final OrderFieldKey HS_AUTHORIZED_BY                   = OrderFieldKey.getFieldKey(47, 0, 2, true);
  public static final OrderFieldKey ITEMS_ON_GEN                       = OrderFieldKey.getFieldKey(48, true);      //POA
  public static final OrderFieldKey OPEN_ITEMS                         = OrderFieldKey.getFieldKey(49, false);     //POA
  public static final OrderFieldKey NEXT_LINE_NO                       = OrderFieldKey.getFieldKey(50, false);
  public static final OrderFieldKey GROUP                              = OrderFieldKey.getFieldKey(51, false);
  public static final OrderFieldKey GROUP_IDS                          = OrderFieldKey.getFieldKey(52, false);
  public static final OrderFieldKey GROUP_QUATITY                      = OrderFieldKey.getFieldKey(53, false);
  public static final OrderFieldKey GROUP_WEIGHT                       = OrderFieldKey.getFieldKey(54, false);
  public static final OrderFieldKey GROUP_DOLLAR                       = OrderFieldKey.getFieldKey(55, false);
  public static final OrderFieldKey GROUP_LEVEL                        = OrderFieldKey.getFieldKey(56, false);
  public static final OrderFieldKey FREIGHT_HNDL	                    = OrderFieldKey.getFieldKey(57, false);     //POA
  public static final OrderFieldKey XFER_TO_BR	                        = OrderFieldKey.getFieldKey(58, true);
  public static final OrderFieldKey LAST_ACCESS_BY                     = OrderFieldKey.getFieldKey(59, false);
  public static final OrderFieldKey TAX_OVRD_AMT                       = OrderFieldKey.getFieldKey(60, true);
  public static final OrderFieldKey TAX_EXEMPT_NO                      = OrderFieldKey.getFieldKey(61, 0, 1, true);
  public static final OrderFieldKey TAX_EXEMPT_NO_OVRD                 = OrderFieldKey.getFieldKey(61, 0, 2, true);
  public static final OrderFieldKey ADJUSTMENT_GL_ID                   = OrderFieldKey.getFieldKey(62, 0, 1, true);
  public static final OrderFieldKey SUBLEDGER_ID                       = OrderFieldKey.getFieldKey(62, 0, 2, true);
  public static final OrderFieldKey TAX_GL_CACHE                       = OrderFieldKey.getFieldKey(63, true);
  public static final OrderFieldKey FULL_TAX_AMT                       = OrderFieldKey.getFieldKey(64, true);
  public static final OrderFieldKey RELEASE_NO	                        = OrderFieldKey.getFieldKey(65, true);      //POA
  public static final OrderFieldKey PICKER                             = OrderFieldKey.getFieldKey(66, true);
  public static final OrderFieldKey CONFIRM_PO                         = OrderFieldKey.getFieldKey(67, true);
  public static final OrderFieldKey ORDERED_BY                         = OrderFieldKey.getFieldKey(68, true);

  public static final OrderFieldKey FRT_EXEMPT_IN_OVRD                 = OrderFieldKey.getFieldKey(69, 0, 4, true);
  public static final OrderFieldKey FRT_EXEMPT_OUT_OVRD                = OrderFieldKey.getFieldKey(69, 0, 3, true);
  public static final OrderFieldKey FRT_EXEMPT_IN                      = OrderFieldKey.getFieldKey(69, 0, 2, true);
  public static final OrderFieldKey FRT_EXEMPT_OUT                     = OrderFieldKey.getFieldKey(69, 0, 1, true);

  public static final OrderFieldKey SHIP_VIA                           = OrderFieldKey.getFieldKey(70, true);
  public static final OrderFieldKey PHONE_NO                           = OrderFieldKey.getFieldKey(71, true);
  public static final OrderFieldKey SALESMAN                           = OrderFieldKey.getFieldKey(72, true);      //POA
  public static final OrderFieldKey WRITER	                            = OrderFieldKey.getFieldKey(73, true);
  public static final OrderFieldKey SHIPPING_INSTRUCTIONS              = OrderFieldKey.getFieldKey(74, true);
  public static final OrderFieldKey SHIPTO_ZIP                         = OrderFieldKey.getFieldKey(75, true);
  public static final OrderFieldKey CUSTOMER_AUTHORIZATION	            = OrderFieldKey.getFieldKey(76, false);
  public static final OrderFieldKey PRINT_STYLE                        = OrderFieldKey.getFieldKey(77, true);
  public static final OrderFieldKey SHIP_ADDRESS                       = OrderFieldKey.getFieldKey(78, true);      //POA
  public static final OrderFieldKey TAX_JUR                            = OrderFieldKey.getFieldKey(79, 0, 1, true);
  public static final OrderFieldKey TAX_JUR_OVRD                       = OrderFieldKey.getFieldKey(79, 0, 2, true);
  public static final OrderFieldKey ORDER_LEVEL_SPLIT_TAX              = OrderFieldKey.getFieldKey(79, 0, 5, true);

  public static final OrderFieldKey LEDGER_NOTATIONS                   = OrderFieldKey.getFieldKey(80, true);
  public static final OrderFieldKey NOTATION_DETAIL                    = OrderFieldKey.getFieldKey(81, true);
  public static final OrderFieldKey ECLIPSE_OID                        = OrderFieldKey.getFieldKey(82, false);
  public static final OrderFieldKey GENERIC_INDEX                      = OrderFieldKey.getFieldKey(83, false);     //POA
  public static final OrderFieldKey RENTAL_COMMENTS                    = OrderFieldKey.getFieldKey(84, false);
  public static final OrderFieldKey LOT_TOTAL                          = OrderFieldKey.getFieldKey(85, false);
  public static final OrderFieldKey SINGLE_INVOICE                     = OrderFieldKey.getFieldKey(86, false);
  public static final OrderFieldKey PO_CARRY_COST	                    = OrderFieldKey.getFieldKey(87, false);
  public static final OrderFieldKey CERT_DATA                          = OrderFieldKey.getFieldKey(88, false);
  public static final OrderFieldKey EXPEDITE_FLAG                      = OrderFieldKey.getFieldKey(89, false);
  public static final OrderFieldKey LABEL_PER_QUATITY                  = OrderFieldKey.getFieldKey(90, true);
  public static final OrderFieldKey PRINT_LOG                          = OrderFieldKey.getFieldKey(91, true);

  public static final OrderFieldKey CURRENCY_ID                        = OrderFieldKey.getFieldKey(92, 0, 1, true);      //POA
  public static final OrderFieldKey EXCHANGE_RATE                      = OrderFieldKey.getFieldKey(92, 0, 2, true);
  public static final OrderFieldKey CURRENCY_RECALC                    = OrderFieldKey.getFieldKey(92, 0, 3, true);

  public static final OrderFieldKey FREIGHT_DISTRIBUTION               = OrderFieldKey.getFieldKey(93, true);
  public static final OrderFieldKey EXCEPTIONAL_FLAG                   = OrderFieldKey.getFieldKey(94, true);
  public static final OrderFieldKey JOB_NAME                           = OrderFieldKey.getFieldKey(95, true);
  public static final OrderFieldKey EDI_FLAG                           = OrderFieldKey.getFieldKey(96, true);

  public static final OrderFieldKey SUBTOTAL_GROUPS                    = OrderFieldKey.getFieldKey(97, 0, 1, true);
  public static final OrderFieldKey LOT_VALUE                          = OrderFieldKey.getFieldKey(97, 0, 2, true);
  public static final OrderFieldKey LOT_BILL_FLAG                      = OrderFieldKey.getFieldKey(98, true);
  public static final OrderFieldKey OLD_CONVERSION_ID                  = OrderFieldKey.getFieldKey(99, true);
  public static final OrderFieldKey CONVERSION_NO                      = OrderFieldKey.getFieldKey(100, true);
  public static final OrderFieldKey TAX_CODE                           = OrderFieldKey.getFieldKey(101, true);
  public static final OrderFieldKey COMMISION_INFO                     = OrderFieldKey.getFieldKey(102, true);
  public static final OrderFieldKey STATUS_VALUE                       = OrderFieldKey.getFieldKey(103, false);
  public static final OrderFieldKey TTY_BRANCH                         = OrderFieldKey.getFieldKey(104, false);
  public static final OrderFieldKey PROCESS_COST                       = OrderFieldKey.getFieldKey(105, true);
  public static final OrderFieldKey SETUP_COST                         = OrderFieldKey.getFieldKey(106, true);
  public static final OrderFieldKey C0ST_UM                            = OrderFieldKey.getFieldKey(107, true);
  public static final OrderFieldKey COMM_PLAN                          = OrderFieldKey.getFieldKey(108, true);
  public static final OrderFieldKey SHIP_TO_ADDRESS                    = OrderFieldKey.getFieldKey(109, true);

  /**
   * These four names all read and write attribute 110, the order-level flag tested by the DTS and
   * link checks.
   */
  public static final OrderFieldKey WORK_STATUS                        = OrderFieldKey.getFieldKey(110, false);
  public static final OrderFieldKey CONSIGN_FLAG                       = OrderFieldKey.getFieldKey(110, false);
  public static final OrderFieldKey DTS_FLAG                           = OrderFieldKey.getFieldKey(110, false);
  public static final OrderFieldKey LINK_FLAG                          = OrderFieldKey.getFieldKey(110, false);
  public static final OrderFieldKey PRODUCT_CATEGORY                   = OrderFieldKey.getFieldKey(111, false);
  public static final OrderFieldKey XTRA_HNDL	                       = OrderFieldKey.getFieldKey(112, 0, 1, true);
  public static final OrderFieldKey RES_SHIP                           = OrderFieldKey.getFieldKey(112, 0, 2, true);
  public static final OrderFieldKey SIGN_REQ                           = OrderFieldKey.getFieldKey(112, 0, 3, true);
  public static final OrderFieldKey PROCESS_COMMENTS                   = OrderFieldKey.getFieldKey(113, false);
  public static final OrderFieldKey EQUIP_ID   	                       = OrderFieldKey.getFieldKey(113, true);
  public static final OrderFieldKey WOE_DISC                           = OrderFieldKey.getFieldKey(114, false);
  public static final OrderFieldKey SHOWROOM_DISC                      = OrderFieldKey.getFieldKey(115, false);
  public static final OrderFieldKey SR_DISC                            = OrderFieldKey.getFieldKey(115, false);
  public static final OrderFieldKey BIL_OF_LADING                      = OrderFieldKey.getFieldKey(116, true);
  public static final OrderFieldKey DUE_DATE_OVRD                      = OrderFieldKey.getFieldKey(117, false);
  public static final OrderFieldKey BONDED_EXPIRATION_DATE             = OrderFieldKey.getFieldKey(118, false);
  public static final OrderFieldKey DROP_POINT                         = OrderFieldKey.getFieldKey(119, true);
  public static final OrderFieldKey ABC_CODES                          = OrderFieldKey.getFieldKey(120, false);

  /**
   * Order-level flag that every encrypted write sets to "ENC".
   */
  public static final OrderFieldKey CC_FLAG                            = OrderFieldKey.getFieldKey(121, 1, false);
  public static final OrderFieldKey CC_AUTH_METHOD                     = OrderFieldKey.getFieldKey(121, 7, false);
  public static final OrderFieldKey WIP_BACKORDER_STEP                 = OrderFieldKey.getFieldKey(122, true);
  public static final OrderFieldKey LEDGER_RENTAL_ID                   = OrderFieldKey.getFieldKey(123, true);
  public static final OrderFieldKey SPJ_INFORMATION                    = OrderFieldKey.getFieldKey(124, false);

  public static final OrderFieldKey B2B_INFORMATION                    = OrderFieldKey.getFieldKey(125, false);
  public static final OrderFieldKey B2B_EMAIL_ADDRESS                  = OrderFieldKey.getFieldKey(125, 1, false);
  public static final OrderFieldKey B2B_FAX_NUMBER                     = OrderFieldKey.getFieldKey(125, 2, false);
  public static final OrderFieldKey B2B_ORDER_TIME                     = OrderFieldKey.getFieldKey(125, 3, false);

  // Not to be confused with POA override
  public static final OrderFieldKey CREDIT_OVERRIDE                    = OrderFieldKey.getFieldKey(126, 1, false);
  public static final OrderFieldKey CREDIT_OVERRIDE_USER               = OrderFieldKey.getFieldKey(126, 2, false);

  public static final OrderFieldKey MISC_NON_GEN_SPECIFIC              = OrderFieldKey.getFieldKey(127, false);
  public static final OrderFieldKey CENTRAL_PO                         = OrderFieldKey.getFieldKey(127, 1, false);
  public static final OrderFieldKey ORDS_PAID_ON_ACCOUNT               = OrderFieldKey.getFieldKey(127, 2, false);    //posting flag
  public static final OrderFieldKey EXPORT_ONLY                        = OrderFieldKey.getFieldKey(127, 3, false);
  public static final OrderFieldKey EXPORT_LOCKED                      = OrderFieldKey.getFieldKey(127, 4, false);
  public static final OrderFieldKey PROGRESS_BILLING                   = OrderFieldKey.getFieldKey(127, 5, false);
  public static final OrderFieldKey PRINT_MTR		                   = OrderFieldKey.getFieldKey(127, 6, false);
  public static final OrderFieldKey PO_CREATED_FROM_PCQ                = OrderFieldKey.getFieldKey(127, 9, false);
  public static final OrderFieldKey SPLIT_RATE_CHECKSUM                = OrderFieldKey.getFieldKey(127, 10, false);
  public static final OrderFieldKey PLAN_IDS                           = OrderFieldKey.getFieldKey(127, 11, false);
  public static final OrderFieldKey PLAN_REM_LINES                     = OrderFieldKey.getFieldKey(127, 12, false);

  public static final OrderFieldKey MASTER_JOB_BID                     = OrderFieldKey.getFieldKey(128, false);
  public static final OrderFieldKey CHILD_ORDERS                       = OrderFieldKey.getFieldKey(129, false);
  public static final OrderFieldKey CONSOLIDATED                       = OrderFieldKey.getFieldKey(130, true);
  public static final OrderFieldKey GRP_REPRICE_LIST                   = OrderFieldKey.getFieldKey(131, false);
  public static final OrderFieldKey ORDER_PROCESSING_TIME              = OrderFieldKey.getFieldKey(132, true);
  public static final OrderFieldKey ITEM_TAG_GROUPS                    = OrderFieldKey.getFieldKey(133, false);
  public static final OrderFieldKey SHIP_VIA_OVERRIDE                  = OrderFieldKey.getFieldKey(134, true);
  public static final OrderFieldKey TERMS_CODE_OVERRIDE                = OrderFieldKey.getFieldKey(135, true);
  public static final OrderFieldKey MISC_GEN_SPECIFIC	               = OrderFieldKey.getFieldKey(136, true);
  public static final OrderFieldKey SHIPMENT_RETURNED                  = OrderFieldKey.getFieldKey(136, 0, 1, true);
  public static final OrderFieldKey PAYMENT_STATUS                     = OrderFieldKey.getFieldKey(136, 0, 2, true);
  public static final OrderFieldKey EXPORT_STATUS                      = OrderFieldKey.getFieldKey(136, 0, 3, true);
  public static final OrderFieldKey EXPORT_SHIP                        = OrderFieldKey.getFieldKey(136, 0, 4, true);
  public static final OrderFieldKey QUOTE_STATUS                       = OrderFieldKey.getFieldKey(136, 0, 5, true);
  public static final OrderFieldKey AVALARA_USAGE_TYPE                 = OrderFieldKey.getFieldKey(136, 0, 6, true);
  public static final OrderFieldKey AVALARA_CHECKSUM                   = OrderFieldKey.getFieldKey(136, 0, 7, true);
  public static final OrderFieldKey TAX_RATE                           = OrderFieldKey.getFieldKey(136, 0, 8, true);
  public static final OrderFieldKey RETURN_TAX_DATE                    = OrderFieldKey.getFieldKey(136, 0, 9, false);
  public static final OrderFieldKey ADVANCE_DELIVERY                   = OrderFieldKey.getFieldKey(136, 0, 10, true);
  public static final OrderFieldKey PTD_FLAG                           = OrderFieldKey.getFieldKey(136, 0, 11, true);
  public static final OrderFieldKey CHECKER                            = OrderFieldKey.getFieldKey(136, 0, 12, true);
  public static final OrderFieldKey SCHEDULE_EVENT                     = OrderFieldKey.getFieldKey(136, 0, 13, true);
  public static final OrderFieldKey AVALARA_CONV_TAX                   = OrderFieldKey.getFieldKey(136, 0, 14, true);
  public static final OrderFieldKey EMAIL_ADDRESS                      = OrderFieldKey.getFieldKey(136, 0, 15, true);
  public static final OrderFieldKey PARCEL_ID                          = OrderFieldKey.getFieldKey(136, 0, 16, true);
  public static final OrderFieldKey TO_BE_PROCESSED_STAT               = OrderFieldKey.getFieldKey(136, 0, 17, true);    // for return made on credit
  public static final OrderFieldKey TO_BE_PROCESSED_DATE               = OrderFieldKey.getFieldKey(136, 0, 18, true);
  public static final OrderFieldKey ELITE_EXTRA_FLAG                   = OrderFieldKey.getFieldKey(136, 0, 19, true);
  public static final OrderFieldKey ELITE_EXTRA_TRACKING_URL           = OrderFieldKey.getFieldKey(136, 0, 20, true);
  public static final OrderFieldKey AVALARA_USAGE_TYPE_OVRD            = OrderFieldKey.getFieldKey(136, 0, 21, true);

  public static final OrderFieldKey SVIA_ROUTE                         = OrderFieldKey.getFieldKey(137, true);
  public static final OrderFieldKey AVAIL_ASOF_20131115_138            = OrderFieldKey.getFieldKey(138, true);
  public static final OrderFieldKey DTS_ORDER_ID                       = OrderFieldKey.getFieldKey(139, true);
  public static final OrderFieldKey CUT_PRODUCT                        = OrderFieldKey.getFieldKey(140, true);

  public static final OrderFieldKey CUSTOM1                            = OrderFieldKey.getFieldKey(141, false);
  public static final OrderFieldKey CUSTOM2                            = OrderFieldKey.getFieldKey(142, false);
  public static final OrderFieldKey WIP_CANCEL_COMMENT                 = OrderFieldKey.getFieldKey(143, false);
  public static final OrderFieldKey ABC_EXTENSION                      = OrderFieldKey.getFieldKey(144, 1, false);
  public static final OrderFieldKey CUSTOMER_CLIENT                    = OrderFieldKey.getFieldKey(144, 2, false);
  public static final OrderFieldKey AP_INVOICE_AMOUNT                  = OrderFieldKey.getFieldKey(145, false);
  public static final OrderFieldKey RETURN_CARDS                       = OrderFieldKey.getFieldKey(146, true);
  public static final OrderFieldKey ACK_DATE_TIME                      = OrderFieldKey.getFieldKey(147, true);
  public static final OrderFieldKey COMMISSION_IDS                     = OrderFieldKey.getFieldKey(148, true);      //POA
  public static final OrderFieldKey COMMISION_INFO_OPT                 = OrderFieldKey.getFieldKey(149, true);
  public static final OrderFieldKey START_OF_LEDGER_DETAIL             = OrderFieldKey.getFieldKey(150, false);
  public static final OrderFieldKey PAYABLE_BATCH_ID                   = OrderFieldKey.getFieldKey(150, 4, false);

  // Encrypted Field Keys
  private static final OrderFieldKey PD_GEN                 = OrderFieldKey.getFieldKey(19, 0, 0, true, true);
  public static final OrderFieldKey PD_CC_NUMBER            = OrderFieldKey.getFieldKey(20, 0, 1, true, true);//DUF for Payment Undistributed
  public static final OrderFieldKey PD_CC_AUTH_CODE         = OrderFieldKey.getFieldKey(20, 0, 2, true, true);
  public static final OrderFieldKey PD_CC_TYPE              = OrderFieldKey.getFieldKey(20, 0, 3, true, true);
  public static final OrderFieldKey PD_EXPIRE_DATE          = OrderFieldKey.getFieldKey(20, 0, 4, true, true);//captured in MANUAL.CC.AUTHORIZE
  public static final OrderFieldKey PD_CC_NAME              = OrderFieldKey.getFieldKey(20, 0, 5, true, true);
  public static final OrderFieldKey PD_DATE                 = OrderFieldKey.getFieldKey(20, 0, 6, true, true);
  public static final OrderFieldKey PD_TIME                 = OrderFieldKey.getFieldKey(20, 0, 7, true, true);
  public static final OrderFieldKey PD_USER_ID              = OrderFieldKey.getFieldKey(20, 0, 8, true, true);
  public static final OrderFieldKey DEF_CC_NUM              = OrderFieldKey.getFieldKey( 2, 0, 0, false, true); //multi value DUF
  /**
   * Stored only in memory and never placed in cc_info, so it is not part of the card data fetched
   * from the host.
   */
  public static final OrderFieldKey CVV_ID                  = OrderFieldKey.getFieldKey(15, 0, 0, false, true);

  // ID Values
  public static final String SALES_ORDER = "S";
  public static final String PURCHASE_ORDER = "P";
  public static final String TRANSFER_ORDER = "T";
  public static final String PAYABLE = "Y";
  public static final String CASH_RECEIPT = "C";
  public static final String DISBURSEMENT = "D";
  public static final String ADJUSTMENT = "A";
  public static final String RENTAL_ORDER = "R";
  public static final String WORK_ORDER = "W";

  // This is the valid order char string.
  public static final String VALID_ORDER_CHARS = "SPTYCDARWJ";

  private static final String CLASS_NAME =
    Ledger.class.getName();
  private static final Logger LOGGER =
      Logger.getLogger(CLASS_NAME);

  /**
   * Same sentinel that newGen starts with.
   */
  public static final int NO_NEW_GEN = -1;
}
