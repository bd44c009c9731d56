package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.element.ElementAccountManager;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.maintenance.control.ValidVendorCreditCardTypesSetup;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;

/**
 * Represents an entity (customer / vendor / etc). Handles get/update of both the entity record and
 * its associated credit card record.
 */
public class Entity
{
  public Entity(int entity_id)
  {
    this("" + entity_id);
  }

  /**
   * Retrieves the values for the supplied entity and sets its global variables.
   */
  public Entity(String entity_id)
  {
    // The ID is stored before the account manager is built, because the manager's key is formed
    // from it.
    id = entity_id;
    setAccountManager();

    try
    {
      // Get the data from the server
      EclipseSubroutine get_entity = new EclipseSubroutine("JAVA.GET.ENTITY", 10);
      get_entity.setArg(0, id);
      get_entity.call();

      // The record returned here becomes the baseline. oldrec stays null until the first setField
      // or fix-up takes a snapshot of it.
      cus = new EDynArray(get_entity.getArg(1));
      // Argument 4 equal to "1" makes the entity read-only, and argument 3 equal to "1" blocks
      // viewing. Both are trimmed first, so padding around the flag does not change the result.
      view_only = get_entity.getArg(4).trim().equals("1");
      view_allowed = !get_entity.getArg(3).trim().equals("1");
      has_history = Tools.uniBoolean(get_entity.getArg(5));
      has_open_orders = Tools.uniBoolean(get_entity.getArg(6));
      has_kids = Tools.uniBoolean(get_entity.getArg(7));
      // The kids list is taken from the same argument that set the has_kids flag. When there are
      // no kids it keeps its initial empty string.
      if(has_kids)
        kidsList = get_entity.getArg(7).toString();
      // Card info is filled in directly here, so getCCInformation will never call the server for
      // an entity loaded this way.
      cc_info = new EDynArray(get_entity.getArg(8)); // credit card info
      // This must run after cus is loaded, because it reads COUNTRY from the record and may
      // overwrite it.
      UpdateEntityDataToBeFixed(new EDynArray(get_entity.getArg(9))); // data to be fixed (if any)
    }
    catch(SessionException e)
    {
      // On a session failure the entity keeps whatever was set before the failing call. Fields not
      // yet read keep their defaults, and a record not yet read becomes an empty one.
      e.printStackTrace();
      if(cus == null)
        cus = new EDynArray();
    }
  }

  /**
   * Doesn't call the server to get the data, uses the entity passed in. Takes the credit card information
   * from the passed in entity.
   *
   * @param entity_id - the entity ID (for customer, the customer number)
   * @param entity_record - the entity object that holds all of the entity information.
   */
  public Entity(String entity_id, Entity entity_record)
  {
    // The card info is taken from the source entity's encrypted CREDIT_CARD key. That read may
    // load it from the server for the source entity.
    this(entity_id, entity_record, entity_record.getField(CREDIT_CARD));
  }

  /**
   * protected scope constructor to create an entity record based on the passed in record and credit card.
   *
   * @param entity_id the id of the record.
   * @param entity_record the record to treat as the current record
   * @param cc_record the credit card to use as the current record
   */
  protected Entity(String entity_id, Object entity_record, EDynArray cc_record)
  {
    // This sets up cus, the ID and the account manager first, so the card fields below can be
    // layered on top.
    this(entity_id, entity_record);

    cc_info = new EDynArray(cc_record);

    // A non-empty card paired with an empty old value is what makes update send arguments 7 and 8.
    // An empty card leaves old_ccinfo null, and then nothing card-related is sent.
    if(!cc_info.toString().equals(""))
      old_ccinfo = new EDynArray(""); // marks the card info as modified so update sends it.
    // This goes through the non-encrypted key, so only cus changes. Because oldrec is already
    // non-null, the snapshot taken before this point is kept.
    setField(CREDIT_CARD_PTR, ""); // clear the credit card pointer before saving
  }

  /**
   * Doesn't call the server to get the data, uses the entity passed in. Sets up the account manager so the
   * credit card values can be read.
   *
   * @param entity_id - the entity ID (for customer, the customer number)
   * @param entity_record - the entity record.
   */
  public Entity(String entity_id, Object entity_record)
  {
    // The baseline is empty, so update compares the whole passed record against nothing.
    oldrec = new EDynArray("");
    // cc_info is deliberately left null here, so the first encrypted get or set loads it lazily
    // through getCCInformation.
    cus = new EDynArray();
    cus.setValue(entity_record);

    id = entity_id;

    view_allowed = true;
    view_only = false;

    setAccountManager();
  }

  /**
   * Helper method to instantiate the account manager.
   */
  private void setAccountManager()
  {
    // The manager's key is "E~" followed by the entity ID. For example, entity 123 gives "E~123".
    account_manager = new ElementAccountManager("E~" + id);
  }

  /**
   * Allows the ElementAccountManager to get/set card information.
   */
  public ElementAccountManager getAccountManager()
  {
    return account_manager;
  }

  /**
   * This replaces the record value without touching oldrec, so the change is not snapshotted.
   */
  public void setRec(Object rec)
  {
    cus.setValue(rec);
  }

  /**
   * Sets the fields to be fixed (if any).
   *
   * @param fix_data - the entity.fix record
   */
  private void UpdateEntityDataToBeFixed(EDynArray fix_data)
  {
    // apply the corrected country when the fix record flags it.
    if(!fix_data.equals("") && fix_data.toBoolean(1, 1, 2))
    {
      // The baseline is snapshotted before anything changes, so the server sees this correction as
      // a change.
      if(oldrec == null)
        oldrec = new EDynArray(cus);

      String oldCountry = getField(COUNTRY).toString();
      // The old country is written into the baseline explicitly. This covers the case where a
      // baseline already existed.
      oldrec.set(COUNTRY, oldCountry); // keep the old country so the change is recorded.

      // The zip mode is checked against the old country. A nonzero result leaves COUNTRY
      // unchanged, even though the baseline was already touched.
      if(ZipCodeValidator.setMode(oldCountry, false) != 0)
        return; // leave the country alone when the zip code mode check returns nonzero.

      String country = fix_data.toString(1, 1, 1); // corrected country.
      setField(COUNTRY, country);
    }
  }

  /**
   * Updates the entity record.
   *
   * @return update.er flag
   */
  public EDynArray update(ContentPane parent)
  {
    // The delete flag is off by default and the reason dialog is shown.
    return update(parent, false, true);
  }

  /**
   * Updates the entity record.
   *
   * @return update.er flag
   */
  public EDynArray update(ContentPane parent, boolean del_flag)
  {
    return update(parent, del_flag, true);
  }

  /**
   * Updates the entity record.
   *
   * @return update.er flag
   */
  public EDynArray update(ContentPane parent, boolean del_flag, boolean chg_dialog)
  {
    String reason = "";
    // When no dialog is shown, the reason sent is an empty string.
    if(chg_dialog)
    {
      TextAreaDialog tad = new TextAreaDialog("update", "Reason for Change", 3, 60, false, false);
      // A blank reason is accepted, so cancelling or leaving the dialog empty still goes on to
      // save.
      tad.setBlankAllowed(true);
      EclipseWindowController.showDialog(parent, tad, true);

      reason = tad.getID();
    }
    return update(parent, reason, del_flag);
  }

  /**
   * Updates the entity record.
   *
   * @return update.er flag
   */
  public EDynArray update(ContentPane parent, String reason_for_change)
  {
    return update(parent, reason_for_change, false);
  }

  /**
   * Updates the entity record.
   *
   * @return update.er flag
   */
  protected EDynArray update(ContentPane parent, String reason_for_change, boolean del_flag)
  {
    EDynArray result = new EDynArray();
    // When no edit has ever snapshotted a baseline, the current record is used as its own
    // baseline. The server then sees no field differences.
    if(oldrec == null)
      oldrec = new EDynArray(cus); // if this is a new record and oldrec wasn't set, set it to cus!

    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.ENTITY", 9, parent);
      subr.setArg(0, id);
      subr.setArg(1, cus);
      subr.setArg(2, oldrec);
      // Argument 3 is left unset because it is the result slot that is read back after the call.
      subr.setArg(4, del_flag ? "1" : "0");
      subr.setArg(5, reason_for_change);
      // The history entity is sent only when setHistoryEntity has given it a value.
      if (new_hist_ent != null)
        subr.setArg(6, new_hist_ent);

      // Card arguments are sent only after an encrypted setField, or the create path, has set
      // old_ccinfo. A delete never sends them.
      if(old_ccinfo != null && !del_flag) // only send credit card if modified and we're NOT deleting
      {
        subr.setArg(7, cc_info);
        subr.setArg(8, old_ccinfo);
      }

      subr.call();
      result.setValue(subr.getArg(3));

      // An empty argument 3 means success. Any other value is returned to the caller as the error.
      if(subr.getArg(3).equals(""))
      {
        // The server's version of the record replaces cus. Clearing oldrec makes the next setField
        // take a fresh baseline from the saved record.
        cus.setValue(subr.getArg(1));
        oldrec = null;
        // old_ccinfo is not reset here, so a later update sends the card arguments again.
        account_manager.update();
      }
      else
        account_manager.cardInfoNotSaved(); // notify the account manager that something went horribly wrong!
    }
    catch(SessionException e)
    {
      LOGGER.error("Failed to complete call to subroutine " + "JAVA.UPDATE.ENTITY." , e);
      // A session failure is reported to the manager in the same way as a server error. The
      // returned result stays empty in this case.
      account_manager.cardInfoNotSaved(); // notify the account manager that something went horribly wrong!
    }

    return result;
  }

  /**
   * Determines if the entity should be treated as a customer.
   */
  public boolean isCustomer()
  {
    // Any non-empty bill-to or ship-to flag counts, so one entity can be both a customer and a
    // vendor.
    return !cus.get(BILL_TO_FLAG).equals("") || !cus.get(SHIP_TO_FLAG).equals("");
  }

  /**
   * Determines if the entity should be treated as a vendor.
   */
  public boolean isVendor()
  {
    return !cus.get(PAY_TO_FLAG).equals("") || !cus.get(SHIP_FROM_FLAG).equals("");
  }

  /**
   * Determines the last record the user accessed and sets the correct global variables.
   */
  public void updateLastRecordAccessed()
  {
    // An entity with any vendor flag is stored under the vendor key, even if it is also a
    // customer.
    String identifier = isVendor() ? "VEN.LAST.ID" : "CUST.LAST.ID";

    // An empty ID, for example on an unsaved new entity, is never recorded.
    if(!getID().equals(""))
      StaticDataManager.setData(identifier, getID(), true, false);
  }

  public String toString()
  {
    return cus.toString();
  }

  /**
   * Returns the entity's ID
   */
  public String getID()
  {
    return id;
  }

  /**
   * Determines if the user is allowed to delete this record.
   *
   * @return true if the allowed to delete this record false otherwise
   */
  public boolean deleteAllowed()
  {
    boolean deleteAllowed = false;

    // With no ID the server is not asked, and deletion is reported as not allowed.
    if(id != null && !id.isEmpty())
    {
      try
      {
        EclipseSubroutine subr = new EclipseSubroutine("ENTITY.DELETE.ALLOWED", 2);
        subr.setArg(0, id);
        subr.call();
        // A true value in argument 1 means deletion is blocked, so it is inverted. A session
        // failure leaves the answer false.
        deleteAllowed = !Tools.uniBoolean(subr.getArg(1));

      }
      catch(SessionException e)
      {
        LOGGER.error("Failed to complete call to subroutine " + "ENTITY.DELETE.ALLOWED." , e);
      }
    }

    return deleteAllowed;
  }

  /**
   * Determines if editing this entity is allowed.
   */
  public boolean isEditAllowed()
  {
    return !view_only;
  }

  /**
   * Determines if viewing this entity is allowed.
   */
  public boolean isViewAllowed()
  {
    return view_allowed;
  }

  /**
   * Determines if the entity has history
   * @return true if history exists , false otherwise
   */
  public boolean hasHistory()
  {
    return has_history;
  }

  /**
   * Determines if the entity has open orders
   * @return true if open order exists , false otherwise
   */
  public boolean hasOpenOrders()
  {
    return has_open_orders;
  }

  /**
   * Determines if the entity has kids
   * @return true if kids exists , false otherwise
   */
  public boolean hasKids()
  {
    return has_kids;
  }

  /**
   * Returns the kids list 
   * @return will return only when we have kids. if not returns empty string.
   */
  public String getKidsList()
  {
    return kidsList;
  }

  /**
   * Used to perform the actions necessary to create a new entity.
   *
   * @param entity_type - the type of entity to create.
   * @return a configured empty entity that can be updated via getField.setField.
   */
  
  public static Entity createNewEntity(String entity_type)
  {
    // An empty branch argument is passed through to the server call.
    return createNewEntity(entity_type, "");
  }  
  
  public static Entity createNewEntity(String entity_type, String br)
  {
    String new_cn = null;
    EDynArray entity_rec = null;
    EDynArray cc_rec = null;
    try
    {
      EclipseSubroutine get_entity = new EclipseSubroutine("JAVA.CREATE.ENTITY", 7);
      get_entity.setArg(0, entity_type);
      get_entity.setArg(4, br);
      // Argument 1 returns the new ID, argument 2 the record and argument 3 the card info.
      get_entity.call();

      entity_rec = new EDynArray(get_entity.getArg(2));
      cc_rec = new EDynArray(get_entity.getArg(3));
      new_cn = get_entity.getArg(1);
    }
    catch(SessionException e)
    {
      LOGGER.error("Failed to complete call to subroutine " + "JAVA.CREATE.ENTITY." , e);
    }

    // The protected constructor marks a non-empty card returned by the server as modified, so the
    // first update saves it.
    return new Entity(new_cn, entity_rec, cc_rec);
  }

  /**
   * displays the OE message (if any)
   */
  public static void displayOEMessage(String bill_to_id, String ship_to_id, final ContentPane pane)
  {
    // Value 1 is always shown when the message is non-empty. Value 2 is shown as a second message
    // only when it is non-empty.
    final EDynArray oe_message = new EDynArray(getOEMessage(bill_to_id, ship_to_id));

    if(!oe_message.equals(""))
    {
      // The messages are shown on the event thread, so this method can be called from any thread.
      EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
        @Override public void run()
        {
          pane.showMessage(oe_message.toString(1));
          if(!oe_message.equals(2, ""))
          {
            pane.showMessage(oe_message.toString(2)); 
          }
        }
      });

    }
  }
  
  
    /**
     * Return list of valid creditcard types for the vendor entity,
     * retrieving the valid system card types.
     * 
     * @return EDynArray containing valid CC types.
     */
    public EDynArray getValidVendorCreditCardTypes()
    {
        return getValidVendorCreditCardTypes(null);
    }


    /**
         * Return list of valid creditcard types for the vendor entity.
         * If no valid system card types are available the list is empty.
         *
         * @param validSystemCards - Optional parameter. Passing in previously
         *                           retrieved list of valid vendor CC types so
         *                           we don't need to retrieve again. If not included
         *                           list will automatically be retrieved
         * @return EDynArray containing valid CC types.
         */
  public EDynArray getValidVendorCreditCardTypes(EDynArray validSystemCards)
  {
    // First get the valid CC's that are enabled in the system
    if (validSystemCards == null) {
      // The system list is fetched only when the caller has not supplied one.
      validSystemCards = ValidVendorCreditCardTypesSetup.getValidCardTypes();
    }

    // Next compare them with valid CC's for the vendor and remove any
    // vendor valid CC's that are not enabled in the system
    EDynArray vendorCards = getField(VALID_CC_TYPES);
    // When no system list is available, the result is an empty list rather than the vendor's
    // stored types.
    if (validSystemCards == null) {
      vendorCards = new EDynArray();
    } else {
      // The loop counts down so that deleting a value never shifts one that has not been checked
      // yet. For example, with values A,B,C where only B is invalid, removing B at position 2
      // leaves A at 1, which is checked next.
      for(int val_pos = vendorCards.dcount(1); val_pos > 0; val_pos--)
      {
        if(validSystemCards.locate(vendorCards.toString(1, val_pos), 1, 1) <= 0)
        {
          vendorCards.delete(1, val_pos);
        }
      }
    }
    return vendorCards;
  }


  /**
   * displays the OE message (if any)
   */
  public static void displayOEMessage(String bill_to_id, String ship_to_id, final ContentPane pane, final int x, final int y)
  {
    final EDynArray oe_message = new EDynArray(getOEMessage(bill_to_id, ship_to_id));

    if(!oe_message.equals(""))
    {
      EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
        @Override public void run()
        {
          pane.showMessage(oe_message.toString(1), x, y);
          if(!oe_message.equals(2, ""))
          {
            pane.showMessage(oe_message.toString(2), x, y); 
          }
        }
      });
    }
  }
  
/**
 * Displays message that an alternate billing address is in effect(if any)
 */
public  void displayAltBillingAddressMessage(final ContentPane pane)
{
 
 // Either a non-empty alternate name or the use-state flag is enough to trigger the notice.
 if(getField(ALT_BT_NAME).toBoolean() || getField(ALT_BT_USE_ST).toBoolean())
  {
      EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
        @Override public void run()
        {
          pane.showMessage("Alternate billing address in effect");
        }
      });
  }
}


  /**
   * Retrieves the OE message for the given bill-to and ship-to.
   */
  protected static String getOEMessage(String bill_to_id, String ship_to_id)
  {
    String msg = "";

    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.OE.ENTITY.MSG", 3);
      subr.setArg(0, bill_to_id);
      subr.setArg(1, ship_to_id);
      subr.call();

      // Argument 2 holds the message. It stays empty on a session failure, and then nothing is
      // displayed.
      msg = subr.getArg(2);
    }
    catch(SessionException e)
    {
      LOGGER.error("Failed to complete call to subroutine " + "JAVA.GET.OE.ENTITY.MSG." , e);
    }

    return msg;
  }

  /**
   * sets the view only mode.
   */
  public void setViewOnlyMode(boolean vonly)
  {
    view_only = vonly;
  }

  /**
   * Sets the value of the field in the entity record, or the credit card info for an encrypted key.
   *
   * @param key the FieldKey to set.
   * @param value the value to assign to the field.
   */
  public void setField(FieldKey key, Object value)
  {
    // The baseline is snapshotted on the first change only, so several edits still compare against
    // the record as it was first loaded.
    if(oldrec == null)
      oldrec = new EDynArray(cus);

    if(key.encrypted)
    {
      // The current card must be loaded first, or the old value saved below would be missing and
      // cc_info could still be null.
      getCCInformation(); // before we set anything (for the first time) we must get the current information first.

      // old_ccinfo is captured only once, so it keeps the card as it was before the first edit.
      if(old_ccinfo == null) // if not already modified, set as the old information here.
        old_ccinfo = new EDynArray(cc_info);
        
        // The whole value at position 1 of the card info is replaced, whatever the key's
        // sub-positions are.
        cc_info.set(1, value);
    }
    else
      cus.set(key, value);
  }

  /**
   * Overloaded setField that allows for the setting of multi-values.
   *
   * @param key the FieldKey to set.
   * @param list_pos the position within the field.
   * @param value the value to assign to the field.
   */
  public void setField(FieldKey key, int list_pos, Object value)
  {
    // This builds a key for the given position within the field. For example, SHIP_TOS with
    // position 2 addresses the second ship-to.
    FieldKey newKey = new FieldKey(key, list_pos);
    this.setField(newKey, value);
  }

  /**
   * Returns the value of the field in the entity record, or a copy of the credit card info for an encrypted key.
   */
  public EDynArray getField(FieldKey key)
  {
    if(key.encrypted)
    {
      getCCInformation();
      // A copy is returned, so changing the result never alters the stored card info. Changes must
      // go through setField.
      return new EDynArray(cc_info);
    }
    else
      return cus.get(key);
  }
  
  /**
   * Loads the credit card info from the server the first time it is needed.
   */
  private void getCCInformation()
  {
    // This method loads the card at most once per entity. Later changes live only in cc_info until
    // update runs.
    if(cc_info != null)
      return; // already loaded, drop out.

    // The pointer key is not encrypted, so this read goes straight to cus and does not recurse
    // back into this method.
    if(getField(CREDIT_CARD_PTR).toString().equals(""))
    {
      // An empty value is used rather than null, so later calls treat the card as loaded and do
      // not call the server.
      cc_info = new EDynArray(""); // if nothing is there to start with DO NOT CREATE something.
      return;
    }
    
    EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.ENTITY.CC", 2);
    subr.setArg(0, id);

    try
    {
      subr.call();
      cc_info = new EDynArray(subr.getArg(1));
    }
    catch(SessionException e)
    {
      // On a session failure cc_info stays null, so the next encrypted access tries the server
      // again.
      e.printStackTrace();
    }
  }

  /**
   * Set the new history entity.
   *
   * @param histEntId - History entity ID to set.
   */
  public void setHistoryEntity(String histEntId)
  {
    new_hist_ent = histEntId;
  }
  
  /**
   * Figures out where to bill.
   * That is, use the bill to if set, otherwise the pay to, otherwise the entity itself.
   * @return the ID to bill
   */
  public String getBillToId() {
    // Bill-to is used first, then pay-to, then the entity's own ID. For example, if bill-to is
    // empty and pay-to is "500", the result is "500".
    String billTo = "";
    billTo = cus.get(BILL_TO).toString(); 
    if(billTo.equals("")) {
      // if not bill to, look up Pay to
      billTo = cus.get(PAY_TO).toString();
      if(billTo.equals("")) {
        // if still not set, get the Id
        billTo = this.getID();
      }
    }
    return billTo;
  }

  /**
   * Returns the history entity.
   *
   * @return History entity ID.
   */
  public String getHistoryEntity()
  {
    return new_hist_ent;
  }

  /**
   * Each key is a field position in the record, optionally with value and sub-value positions.
   * Some keys share a position, so a write through one key changes what the other reads.
   */
  public final static FieldKey NAME = FieldKey.getFieldKey(1);
  public final static FieldKey ADDRESS = FieldKey.getFieldKey(2);
  public final static FieldKey CITY = FieldKey.getFieldKey(3);
  public final static FieldKey STATE = FieldKey.getFieldKey(4);
  public final static FieldKey ZIP_CODE = FieldKey.getFieldKey(5);
  public final static FieldKey COUNTRY = FieldKey.getFieldKey(6);

  public final static FieldKey ENTITY_TYPE = FieldKey.getFieldKey(7);
  public final static FieldKey BILL_TO_FLAG = FieldKey.getFieldKey(7, 1);
  public final static FieldKey SHIP_TO_FLAG = FieldKey.getFieldKey(7, 2);
  public final static FieldKey PAY_TO_FLAG = FieldKey.getFieldKey(7, 5);
  public final static FieldKey SHIP_FROM_FLAG = FieldKey.getFieldKey(7, 6);
  public final static FieldKey BR_CASH_ACCT_FLAG = FieldKey.getFieldKey(7, 7);
  public final static FieldKey FRT_VEN_FLAG = FieldKey.getFieldKey(7, 8);
  public final static FieldKey PROSPECT_FLAG = FieldKey.getFieldKey(7, 9);
  public final static FieldKey ADDR_CHANGE_FLAG = FieldKey.getFieldKey(7, 11);
  public final static FieldKey CC_VENDOR_FLAG = FieldKey.getFieldKey(7, 12);

  public final static FieldKey SORTBY = FieldKey.getFieldKey(8);
  public final static FieldKey INDEX = FieldKey.getFieldKey(9);
  public final static FieldKey BILL_TO = FieldKey.getFieldKey(10);
  public final static FieldKey PAY_TO = FieldKey.getFieldKey(11);
  public final static FieldKey SHIP_FROMS = FieldKey.getFieldKey(12); // multi-value
  public final static FieldKey CLASS = FieldKey.getFieldKey(13);
  public final static FieldKey SHIP_TOS = FieldKey.getFieldKey(14); // multi-value
  public final static FieldKey EDI_IDS = FieldKey.getFieldKey(15); // multi-value
  public final static FieldKey CONTACTS = FieldKey.getFieldKey(16); // sub-value
  public final static FieldKey PHONES = FieldKey.getFieldKey(17); // sub-value
  /**
   * This shares field 18 with CR_MESSAGES.
   */
  @Deprecated public final static FieldKey OE_MESSAGE = FieldKey.getFieldKey(18); // deprecated
  public final static FieldKey CR_MESSAGES = FieldKey.getFieldKey(18); // multi-value
  public final static FieldKey UD_OE_PROMPTS = FieldKey.getFieldKey(19); // data

  public final static FieldKey ORDER_LIMIT = FieldKey.getFieldKey(20);
  public final static FieldKey VALID_WIP_IDS = FieldKey.getFieldKey(21); // multi-value
  public final static FieldKey CR_LIMIT_INFO = FieldKey.getFieldKey(22); // sub-value
  public final static FieldKey CREDIT_INFO = FieldKey.getFieldKey(23); // sub-value
  public final static FieldKey AUTH_BRCHS = FieldKey.getFieldKey(24); // sub-value
  public final static FieldKey STK_DEP = FieldKey.getFieldKey(25); // multi-value
  /**
   * This shares field 25 with STK_DEP, so both keys read and write the same data.
   */
  public final static FieldKey PRC_CLS_OVRDS = FieldKey.getFieldKey(25); // same as above, data
  public final static FieldKey OVERRIDE_TERMS = FieldKey.getFieldKey(26); // multi-value
  public final static FieldKey AUTH_REQD = FieldKey.getFieldKey(27);

  public final static FieldKey TERMS = FieldKey.getFieldKey(28, 1); // sub-value
  public final static FieldKey DIRECT_TERMS = FieldKey.getFieldKey(28, 2); // same as above

  public final static FieldKey AUTH_NAMES = FieldKey.getFieldKey(29);
  public final static FieldKey AMT_ALLOWED = FieldKey.getFieldKey(30);
  public final static FieldKey COD_PAY = FieldKey.getFieldKey(31);
  public final static FieldKey TAX_EXP_GRPS = FieldKey.getFieldKey(32); // multi-value
  public final static FieldKey TAX_STATE_CODE = FieldKey.getFieldKey(33); // multi-value
  public final static FieldKey TAX_EXP_NUM = FieldKey.getFieldKey(34); // multi-value
  public final static FieldKey TYPE = FieldKey.getFieldKey(35); // data
  public final static FieldKey TAX_JUR_OVRD = FieldKey.getFieldKey(36); // multi-value

  public final static FieldKey APPLY_CR_AGING = FieldKey.getFieldKey(37, 1);
  public final static FieldKey APPLY_CR_PASTD = FieldKey.getFieldKey(37, 2);

  public final static FieldKey USE_DFLT_BT_CR = FieldKey.getFieldKey(38);

  public final static FieldKey FGHT_IN_EXEMPT = FieldKey.getFieldKey(39, 2);
  public final static FieldKey FGHT_OUT_EXEMPT = FieldKey.getFieldKey(39, 1);

  public final static FieldKey SEPARATE_AR = FieldKey.getFieldKey(40);
  public final static FieldKey SALESPERSON = FieldKey.getFieldKey(41);
  public final static FieldKey PRICE_STYLE = FieldKey.getFieldKey(42);
  public final static FieldKey BO_ACTION_CUS = FieldKey.getFieldKey(43);
  public final static FieldKey SALESMAN_IN = FieldKey.getFieldKey(44);
  public final static FieldKey PO_NUM_REQ = FieldKey.getFieldKey(45);
  public final static FieldKey SHIP_VIA = FieldKey.getFieldKey(46); // multi-value
  public final static FieldKey CREDIT_STATS = FieldKey.getFieldKey(47); // data
  public final static FieldKey START_DATE = FieldKey.getFieldKey(48); // multi-value
  public final static FieldKey USER_DEFINED = FieldKey.getFieldKey(49); // multi-value

  public final static FieldKey INV_PRINT_COPY_CT = FieldKey.getFieldKey(50, 1); // sub-value
  public final static FieldKey INV_FAX_COPY_CT = FieldKey.getFieldKey(50, 2); // sub-value
  public final static FieldKey DISABLE_FTP = FieldKey.getFieldKey(50, 3); // sub-value
  public final static FieldKey MULTIPLE_INVS = FieldKey.getFieldKey(50, 4); // sub-value

  public final static FieldKey SEL_CODE = FieldKey.getFieldKey(51);
  public final static FieldKey SHIP_INST_DFLT = FieldKey.getFieldKey(52);
  public final static FieldKey HOME_BR = FieldKey.getFieldKey(53);
  public final static FieldKey HOME_TERR = FieldKey.getFieldKey(54);
  public final static FieldKey EXP_DIST_CODE = FieldKey.getFieldKey(55);
  public final static FieldKey EXP_ACCT_NUM = FieldKey.getFieldKey(56);
  public final static FieldKey EXP_PERCENT = FieldKey.getFieldKey(57);

  public final static FieldKey VEN_TERMS = FieldKey.getFieldKey(58, 1);
  public final static FieldKey VEN_DIRECT_TERMS = FieldKey.getFieldKey(58, 2);

  public final static FieldKey VEN_FRT_ALLOWED = FieldKey.getFieldKey(59);

  public final static FieldKey OVER_SHORT_PCT = FieldKey.getFieldKey(60);
  public final static FieldKey OVER_SHORT_DOL = FieldKey.getFieldKey(61);
  public final static FieldKey BO_ACTION = FieldKey.getFieldKey(62);
  public final static FieldKey STMT_TYPE = FieldKey.getFieldKey(63);
  public final static FieldKey BATCH_STAT = FieldKey.getFieldKey(64);
  public final static FieldKey DELETE_FLAG = FieldKey.getFieldKey(65);
  public final static FieldKey ALT_VEN = FieldKey.getFieldKey(66);
  /**
   * This shares field 66 with ALT_VEN.
   */
  public final static FieldKey ALT_CUS = FieldKey.getFieldKey(66);
  public final static FieldKey REBATE_DATA = FieldKey.getFieldKey(67); // multi-value
  public final static FieldKey REMOTE_DATA = FieldKey.getFieldKey(68);
  public final static FieldKey TPCX_RATIONALIZED = FieldKey.getFieldKey(69);
  public final static FieldKey PRC_LINES = FieldKey.getFieldKey(70);
  public final static FieldKey INIT_STAT_OVRD = FieldKey.getFieldKey(71);
  public final static FieldKey SLS_SRC_OVRD = FieldKey.getFieldKey(72);
  public final static FieldKey BRANCH_OVRD = FieldKey.getFieldKey(73);
  public final static FieldKey SHIP_BR_OVRD = FieldKey.getFieldKey(73, 1);
  public final static FieldKey PRC_BR_OVRD = FieldKey.getFieldKey(73, 2);
  public final static FieldKey PRT_KIT_COMPS = FieldKey.getFieldKey(74);
  public final static FieldKey REQ_LT = FieldKey.getFieldKey(75);
  public final static FieldKey MAX_EARLY_SHIP = FieldKey.getFieldKey(76);
  public final static FieldKey SIC_CODE = FieldKey.getFieldKey(77); // multi-value
  public final static FieldKey CUS_SEL_CODE = FieldKey.getFieldKey(78);
  public final static FieldKey AUTO_DOC_ID = FieldKey.getFieldKey(79);
  public final static FieldKey PARENT_ID = FieldKey.getFieldKey(80, 1);
  public final static FieldKey CHILDREN_LIST = FieldKey.getFieldKey(80, 2);
  public final static FieldKey RANK = FieldKey.getFieldKey(81);
  public final static FieldKey PNT_DATA = FieldKey.getFieldKey(82);
  public final static FieldKey SINGLE_INV_FLAG = FieldKey.getFieldKey(83);
  public final static FieldKey MAX_COLLECT_DAYS = FieldKey.getFieldKey(84);
  public final static FieldKey CONTACT_PRC_IDS = FieldKey.getFieldKey(85); // multi-value
  public final static FieldKey UET_DATA = FieldKey.getFieldKey(86); // data
  public final static FieldKey UET_EARLY_DAYS = FieldKey.getFieldKey(86, 1, 1);
  public final static FieldKey UET_LATE_DAYS = FieldKey.getFieldKey(86, 1, 2); // data
  public final static FieldKey NORMAL_DEL_TIME = FieldKey.getFieldKey(87);
  public final static FieldKey D_AND_B_NUM = FieldKey.getFieldKey(88);
  public final static FieldKey CERT_DATA = FieldKey.getFieldKey(89); //data

  public final static FieldKey CURRENCY = FieldKey.getFieldKey(90);
  public final static FieldKey ALT_BT_NAME = FieldKey.getFieldKey(91);
  public final static FieldKey ALT_BT_ADDR = FieldKey.getFieldKey(92); // multi-value
  public final static FieldKey ALT_BT_CITY = FieldKey.getFieldKey(93);
  public final static FieldKey ALT_BT_ST = FieldKey.getFieldKey(94);
  public final static FieldKey ALT_BT_ZIP = FieldKey.getFieldKey(95);
  public final static FieldKey ALT_BT_SORT = FieldKey.getFieldKey(96);
  public final static FieldKey ALT_BT_USE_ST = FieldKey.getFieldKey(97);
  public final static FieldKey EMAIL_PREF = FieldKey.getFieldKey(98);
  public final static FieldKey WOE_FORMS = FieldKey.getFieldKey(99); // multi-value
  public final static FieldKey UBAP_OVRD = FieldKey.getFieldKey(100);
  /**
   * This shares field 101 with CREDIT_CARD_PTR. The encrypted flag alone sends reads and writes to
   * cc_info instead of cus.
   */
  public final static FieldKey CREDIT_CARD = FieldKey.getFieldKey(101, 0, 0, true); // this is an encrypted value!
  /**
   * This key reads and writes cus directly. getCCInformation uses it to decide whether a card
   * exists at all.
   */
  public final static FieldKey CREDIT_CARD_PTR = FieldKey.getFieldKey(101, 0, 0, false); // just get and set the pointer from here on out, not the value.

  public final static FieldKey VALID_POS = FieldKey.getFieldKey(102);
  public final static FieldKey ID_1099 = FieldKey.getFieldKey(102, 1);
  public final static FieldKey DEFAULT_ID_1099 = FieldKey.getFieldKey(102, 2);

  public final static FieldKey FRGHT_DAYS = FieldKey.getFieldKey(103);
  public final static FieldKey SUBS = FieldKey.getFieldKey(104); // Scheduler
  public final static FieldKey TAX_EXEMPT_CODES = FieldKey.getFieldKey(105);
  public final static FieldKey COUNTY = FieldKey.getFieldKey(106);
  /**
   * This shares field 106 with COUNTY.
   */
  public final static FieldKey LINE_ITEM_TAX = FieldKey.getFieldKey(106);
  public final static FieldKey ACL_USERS = FieldKey.getFieldKey(107);
  public final static FieldKey ACL_LEVEL = FieldKey.getFieldKey(108);

  public final static FieldKey CAGE_CODE = FieldKey.getFieldKey(109);
  /**
   * This shares field 109 with CAGE_CODE. QC_LEVEL and QC_RANK address its values 1 and 2.
   */
  public final static FieldKey QC_LEVEL_RANK = FieldKey.getFieldKey(109);
  public final static FieldKey QC_LEVEL = FieldKey.getFieldKey(109, 1);
  public final static FieldKey QC_RANK = FieldKey.getFieldKey(109, 2);

  public final static FieldKey COMM_TYPES = FieldKey.getFieldKey(110);
  public final static FieldKey COMM_SLSMN = FieldKey.getFieldKey(111); // multi-value
  public final static FieldKey COMM_PCTS = FieldKey.getFieldKey(112); // multi-value
  public final static FieldKey CHK_DUP_ORDER = FieldKey.getFieldKey(113);
  public final static FieldKey WWW = FieldKey.getFieldKey(114);
  public final static FieldKey EMAIL_ADDR = FieldKey.getFieldKey(115); // multi-value
  public final static FieldKey EMAIL_TYPE = FieldKey.getFieldKey(116); // data
  public final static FieldKey FREIGHT_DATA = FieldKey.getFieldKey(117);
  public final static FieldKey CARRIER_DATA = FieldKey.getFieldKey(118);
  public final static FieldKey COMM_OVRD = FieldKey.getFieldKey(119);
  public final static FieldKey TIFF_OVRD = FieldKey.getFieldKey(120);
  public final static FieldKey ALT_BT_FAX = FieldKey.getFieldKey(121); // multi-value
  public final static FieldKey INT_NOTES_DFLT = FieldKey.getFieldKey(122); // multi-value
  public final static FieldKey LAST_PRICE_CHK = FieldKey.getFieldKey(123); // multi-value

  public final static FieldKey CONSIGNMENT = FieldKey.getFieldKey(124);
  public final static FieldKey CONSIGNMENT_XFER = FieldKey.getFieldKey(124, 3);

  public final static FieldKey CREDIT_MANAGER = FieldKey.getFieldKey(125);
  public final static FieldKey CRED_ANT_FLAG = FieldKey.getFieldKey(126); // multi-value
  public final static FieldKey UPDATED = FieldKey.getFieldKey(127);
  public final static FieldKey ENABLE_SC = FieldKey.getFieldKey(128); // multi-value
  public final static FieldKey KEYWORDS = FieldKey.getFieldKey(129); // multi-value
  public final static FieldKey COMM_PLAN = FieldKey.getFieldKey(130); // multi-value
  public final static FieldKey EMAIL_INDEX = FieldKey.getFieldKey(131);
  public final static FieldKey EXCL_FROM_INDEX = FieldKey.getFieldKey(132);
  public final static FieldKey DROP_POINT = FieldKey.getFieldKey(133);

  public final static FieldKey TIMEZONE = FieldKey.getFieldKey(134);
  public final static FieldKey JM_TEMPLATE_ID = FieldKey.getFieldKey(135);
  public final static FieldKey REM_MSG_INFO = FieldKey.getFieldKey(136);

  public final static FieldKey PRICE_PRECISION = FieldKey.getFieldKey(137);
  public final static FieldKey EXCLUDE_SVC_CH = FieldKey.getFieldKey(138);
  public final static FieldKey PRODUCT_ZONE = FieldKey.getFieldKey(139);

  public final static FieldKey E_VENDOR_INFO = FieldKey.getFieldKey(140); // for customers this is E/Doc list of vendors, for vendors this is E/Vendor ID and login pass.

  public final static FieldKey REMIT_TO_OVRD = FieldKey.getFieldKey(141);
  public final static FieldKey MIN_CHK_AMOUNT = FieldKey.getFieldKey(142);
  public final static FieldKey BO_PRINT_OPT_FLAG = FieldKey.getFieldKey(143);
  public final static FieldKey DEMAND_BRANCH_OVRD = FieldKey.getFieldKey(144); // multi-value
  public final static FieldKey TEMP_EXPORT = FieldKey.getFieldKey(145);
  public final static FieldKey PRINT_STATUS_OVRD = FieldKey.getFieldKey(147);
  public final static FieldKey CATEGORY = FieldKey.getFieldKey(148);
  public final static FieldKey EDI_DATA = FieldKey.getFieldKey(149);
  public final static FieldKey SOLAR_PROCURE_PRI = FieldKey.getFieldKey(150); // multi-value
  public final static FieldKey ROUTE_TYPES = FieldKey.getFieldKey(151);
  public final static FieldKey VENDOR_ROUTE = FieldKey.getFieldKey(152);
  public final static FieldKey USE_CN = FieldKey.getFieldKey(153, 1); // sub-value
  public final static FieldKey VS_DIRECT = FieldKey.getFieldKey(153, 2); // sub-value
  public final static FieldKey VS_VN = FieldKey.getFieldKey(153, 3); // sub-value
  public final static FieldKey VS_SHP_BR = FieldKey.getFieldKey(153, 4); // sub-value
  public final static FieldKey VS_PRC_BR = FieldKey.getFieldKey(153, 5); // sub-value
  public final static FieldKey NO_CONSIGN_CRS = FieldKey.getFieldKey(154);
  public final static FieldKey EC_IDS = FieldKey.getFieldKey(155); // multi-value
  public final static FieldKey SOE_RESTRICT_PRICE = FieldKey.getFieldKey(156);
  public final static FieldKey BR_IDS = FieldKey.getFieldKey(157);
  public final static FieldKey ADDL_NAME = FieldKey.getFieldKey(158);

  public final static FieldKey REQ_SEP_CHECK = FieldKey.getFieldKey(159, 1);
  public final static FieldKey GEN_VDR_FLAG = FieldKey.getFieldKey(159, 2);

  public final static FieldKey STAGE_LOCS = FieldKey.getFieldKey(160);
  /**
   * This shares field 160 with STAGE_LOCS.
   */
  public final static FieldKey VEN_GL_FRT_OVRD = FieldKey.getFieldKey(160);
  public final static FieldKey CREDIT_RELEASE_PERC = FieldKey.getFieldKey(161);
  public final static FieldKey VEN_RECEIVE_DATES = FieldKey.getFieldKey(162);
  public final static FieldKey RECEIVED_W9 = FieldKey.getFieldKey(162, 1);
  public final static FieldKey REC_CERT_INS = FieldKey.getFieldKey(162, 2);

  public final static FieldKey STAGE_LOC_BRS = FieldKey.getFieldKey(163);
  public final static FieldKey PASS_ALONG_PERC = FieldKey.getFieldKey(164);

  public final static FieldKey PO_TARGET = FieldKey.getFieldKey(165);
  public final static FieldKey PO_TARGET_TYPE = FieldKey.getFieldKey(165, 1);
  public final static FieldKey PO_TARGET_LEVEL = FieldKey.getFieldKey(165, 2);
  public final static FieldKey VENDOR_TARGET_TYPE = FieldKey.getFieldKey(165, 3);
  public final static FieldKey VENDOR_TARGET_LEVEL = FieldKey.getFieldKey(165, 4);
  public final static FieldKey REQ_CHECK_VERF = FieldKey.getFieldKey(166);
  public final static FieldKey EX_COLLECT_INV = FieldKey.getFieldKey(167);
  /**
   * This shares field 167 with EX_COLLECT_INV.
   */
  public final static FieldKey JOB_MAINTENANCE = FieldKey.getFieldKey(167);

  public final static FieldKey CONS_INVOICE_FLAG  = FieldKey.getFieldKey(168, 1);
  public final static FieldKey CONS_INV_CONS_BY   = FieldKey.getFieldKey(168, 2);
  public final static FieldKey CONS_INV_CONS_ST   = FieldKey.getFieldKey(168, 3);

  public final static FieldKey STATEMENT_CYCLE = FieldKey.getFieldKey(169);

  public final static FieldKey PULL_CODE = FieldKey.getFieldKey(170);
  public final static FieldKey EFT_INFO = FieldKey.getFieldKey(171);

  public final static FieldKey TAX_EXEMPT_EXP_DATE = FieldKey.getFieldKey(172);
  public final static FieldKey ROUTE_BRS = FieldKey.getFieldKey(173);
  public final static FieldKey INV_PRINT_STYLE = FieldKey.getFieldKey(174);
  public final static FieldKey TAX_CITY_COUNTY_CODE = FieldKey.getFieldKey(175);
  public final static FieldKey ASL_INFO = FieldKey.getFieldKey(176);
  public final static FieldKey HTTP_INFO = FieldKey.getFieldKey(177);
  public final static FieldKey ACCT_MGR = FieldKey.getFieldKey(177, 1);
  public final static FieldKey HTTP_ADDR = FieldKey.getFieldKey(177, 2);
  public final static FieldKey RECV_CONTAINER = FieldKey.getFieldKey(178);

  public final static FieldKey SOE_FILL_RATE = FieldKey.getFieldKey(179);
  public final static FieldKey LOCAL_ONLY = FieldKey.getFieldKey(180);

  public final static FieldKey EMAIL_PSTYLE_INV = FieldKey.getFieldKey(181, 1);
  /**
   * This addresses the same position as EMAIL_PSTYLE_INV.
   */
  public final static FieldKey EMAIL_PSTYLE_PO = FieldKey.getFieldKey(181, 1); // same as above to avoid confusion.
  public final static FieldKey EMAIL_PSTYLE_BID = FieldKey.getFieldKey(181, 2);
  /**
   * This addresses the same position as EMAIL_PSTYLE_BID.
   */
  public final static FieldKey EMAIL_PSTYLE_DPO = FieldKey.getFieldKey(181, 2); // same as above to avoid confusion.
  public final static FieldKey EMAIL_PSTYLE_TIC = FieldKey.getFieldKey(181, 3);
  public final static FieldKey EMAIL_PSTYLE_ACK = FieldKey.getFieldKey(181, 4);

  public final static FieldKey TR_INHERIT = FieldKey.getFieldKey(182);
  public final static FieldKey TAX_CAP_OVERRIDE = FieldKey.getFieldKey(184);
  public final static FieldKey GL_OVERRIDE = FieldKey.getFieldKey(185);

  public final static FieldKey REBATE_AP_INVOICE = FieldKey.getFieldKey(186); // Rebates module

  public final static FieldKey EXC_INV_BULLPEN = FieldKey.getFieldKey(187);

  public final static FieldKey DISSALLOW_MULTI_CC = FieldKey.getFieldKey(189);

  public final static FieldKey CONTRACT_UPLOAD = FieldKey.getFieldKey(190);

  public final static FieldKey MANF_UCC = FieldKey.getFieldKey(191);

  public final static FieldKey CUST_PARENT_STMT = FieldKey.getFieldKey(193, 1);
  public final static FieldKey STMT_SUBTOTAL_BY = FieldKey.getFieldKey(193, 2);
  public final static FieldKey STMT_PAGEBREAK_ON = FieldKey.getFieldKey(193, 3);

  public final static FieldKey ELEMENT_CC = FieldKey.getFieldKey(194); // multi

  public final static FieldKey FORM_TYPE_OVRD = FieldKey.getFieldKey(195);

  public final static FieldKey SPRC_CATEGORY = FieldKey.getFieldKey(196);
  
  public final static FieldKey SPRC_SENSITIVITY = FieldKey.getFieldKey(199, 1);
  public final static FieldKey SPRC_SENS_DATE = FieldKey.getFieldKey(199, 2);
  
  public final static FieldKey SPRC_SIZE = FieldKey.getFieldKey(203, 1);
  public final static FieldKey SPRC_UPDATE_DATE = FieldKey.getFieldKey(203, 2);

  public final static FieldKey SPEC_LABELS  = FieldKey.getFieldKey(204, 1);
  public final static FieldKey SPEC_PACKAGE = FieldKey.getFieldKey(204, 2);
  public final static FieldKey EXCL_CR_WRITEOFF = FieldKey.getFieldKey(205, 1);
  public final static FieldKey EXCL_INV_WRITEOFF = FieldKey.getFieldKey(206, 1);
  
  public final static FieldKey SERVICE_CENTER = FieldKey.getFieldKey(207);
  
  public final static FieldKey APP_FLAG = FieldKey.getFieldKey(208);
  
  // EIMS orders, rank type
  public final static FieldKey RANK_TYPE = FieldKey.getFieldKey(209);

  // Eligible routes
  public final static FieldKey ELIGIBLE_ROUTES = FieldKey.getFieldKey(210);

  // Vendor Credit Card Types
  public final static FieldKey VALID_CC_TYPES = FieldKey.getFieldKey(211);

   public final static FieldKey EXCL_DEMAND_ASOF  = FieldKey.getFieldKey(212);

   // jobber setup field key
   public final static FieldKey JOB_TYPE = FieldKey.getFieldKey(213, 1);
   public final static FieldKey JOB_NATURE = FieldKey.getFieldKey(213, 2);
   public final static FieldKey JOB_LIEN_DAYS = FieldKey.getFieldKey(213, 3);
   public final static FieldKey JOB_CONTRACTOR = FieldKey.getFieldKey(213, 4);
   public final static FieldKey JOB_OWNER = FieldKey.getFieldKey(213, 5);
   public final static FieldKey JOB_LIEN_FILED = FieldKey.getFieldKey(213, 6);
   public final static FieldKey JOB_FILING_DT = FieldKey.getFieldKey(213, 7);
   public final static FieldKey JOB_CONTACT1 = FieldKey.getFieldKey(213, 8);
   public final static FieldKey JOB_CONTACT2 = FieldKey.getFieldKey(213, 9);

   // Order Entry validation data
   public final static FieldKey PO_FMT_VAL_FLAG  = FieldKey.getFieldKey(214, 1);
   public final static FieldKey PO_FMT_VAL_FMT   = FieldKey.getFieldKey(214, 2, 1);
   public final static FieldKey PO_FMT_VAL_VALUE = FieldKey.getFieldKey(214, 2, 2);
   
  public final static FieldKey PO_LINE_NUM_REQD = FieldKey.getFieldKey(215);
  public final static FieldKey CUS_PART_NUM_REQD = FieldKey.getFieldKey(216);
  public final static FieldKey WFPM_DATA = FieldKey.getFieldKey(217);
  public final static FieldKey DEFAULT_AP_CC_TYPE = FieldKey.getFieldKey(218);
  public final static FieldKey EXPORT_ONLY = FieldKey.getFieldKey(219);

  // WebForce Mobile
  public final static FieldKey WFPIN = FieldKey.getFieldKey(220);
  
    public final static FieldKey AVALARA_USAGE_TYPE = FieldKey.getFieldKey(221);
    public final static FieldKey ALT_ST_ADDRS = FieldKey.getFieldKey(222);
  
   public final static FieldKey EXC_FREIGHT_MARKUP  = FieldKey.getFieldKey(223, 1);
   public final static FieldKey EXC_CALC_FREIGHT    = FieldKey.getFieldKey(223, 2);
   
   public final static FieldKey SPA_ENABLED  = FieldKey.getFieldKey(224);
   
   public final static FieldKey PLAN_DATA  = FieldKey.getFieldKey(226);
   public final static FieldKey KEY_NUMBER  = FieldKey.getFieldKey(226, 1);
   
   public final static FieldKey SAVE_USE_DFLT_BT_CR = FieldKey.getFieldKey(227);

   public final static FieldKey DELIVERY_CLASS  = FieldKey.getFieldKey(228);
   public final static FieldKey B2B_POST_URL  = FieldKey.getFieldKey(229);
   public final static FieldKey B2B_URL_ADDL_PARAM_NAMES  = FieldKey.getFieldKey(230);
   public final static FieldKey B2B_URL_ADDL_PARAM_VALUES  = FieldKey.getFieldKey(231);
   
   public final static FieldKey BOFA_DATA  = FieldKey.getFieldKey(232);

   public final static FieldKey SHIPPING_HOLD_INFO  = FieldKey.getFieldKey(233);
   public final static FieldKey LATITUDE  = FieldKey.getFieldKey(234, 1); 
   public final static FieldKey LONGITUDE  = FieldKey.getFieldKey(234, 2); 
   public final static FieldKey AVA_STATE_USAGE_TYPE  = FieldKey.getFieldKey(235);
   public final static FieldKey ALT_BT_COUNTRY  = FieldKey.getFieldKey(236);
   public final static FieldKey TAX_ON_BIDS  = FieldKey.getFieldKey(237);
   public final static FieldKey AP_LOAD_OPEN_ORDERS  = FieldKey.getFieldKey(238);
   public final static FieldKey EPA_CC  = FieldKey.getFieldKey(239);
   public final static FieldKey AVALARA_SYNC_DATA = FieldKey.getFieldKey(240);
   public final static FieldKey AVALARA_CERT_LINK = FieldKey.getFieldKey(241);
   public final static FieldKey SUGGESTED_BUFFER_DAYS = FieldKey.getFieldKey(242);
   public final static FieldKey EXCLUDE_POS_FREIGHT = FieldKey.getFieldKey(243);
   public final static FieldKey AP_DISCOUNTS_VN = FieldKey.getFieldKey(244);
   
   public final static FieldKey ROCKWELL_BPID        = FieldKey.getFieldKey(245);
   
  private ElementAccountManager account_manager;

  private String id;
  private EDynArray cus;
  /**
   * This is null only until getCCInformation runs, on entities built from a passed-in record.
   */
  private EDynArray cc_info; // the credit card information will need to be with EVERY entity record.
  /**
   * This is null while no edit has happened since the last load or successful update. A non-null
   * value is the baseline the server compares against.
   */
  private EDynArray oldrec = null;
  /**
   * A non-null value means the card was changed and must be sent on the next update.
   */
  private EDynArray old_ccinfo = null;
  private boolean view_only;
  private boolean view_allowed;
  private boolean has_open_orders = false;
  private boolean has_history = false;
  private boolean has_kids = false;
  private String kidsList = "";
  private String new_hist_ent = null;

  private static final Logger LOGGER = Logger.getLogger(Entity.class);
}
