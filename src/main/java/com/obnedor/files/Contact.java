/*
 * Loads one contact record from the host through the JAVA.READ.CONTACT subroutine, keeps an
 * editable working copy beside a snapshot of what was read, and writes changes back through
 * JAVA.UPDATE.CONTACT. The constructor fills the working record, its snapshot, the entity record,
 * the names array, and a separate card-info array with its own snapshot. getField and setField
 * send each FieldKey either to the working record or, when the key is flagged encrypted, to the
 * card-info array. isChanged compares the working data with the snapshots. update either sends
 * both to the host and refreshes the snapshots on success, or restores the working data from the
 * snapshots when the user declines to save. setField and update are refused while the contact is
 * view-only.
 */
package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.element.ElementAccountManager;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.orderentry.OrderEntry;
import com.intuit.dms.framework.logging.Logger;

public class Contact {
    public Contact(String id) {
        this(id, false);
    }

    public Contact(String id, OrderEntry orderEntry) {
        this(id, false/*view_only*/, "", orderEntry);
    }

    public Contact(String id, String initialEntityID) {
        this(id, false/*view_only*/, initialEntityID);
    }

    public Contact(String id, boolean view_only) {
        this(id, view_only, "");
    }
    
    public Contact(String id, boolean view_only, String initialEntityID) {
        this(id, view_only, initialEntityID, null);
    }

    /**
     * Read subroutine slots: 0 carries the id in, and for a new item the assigned id out; 3
     * carries the view-only flag in and the entity record out; 8 carries the initial entity in.
     * Slots 1, 2, 7 and 9 return the working record, additional data, names and card info. Slots 4
     * and 5 return the view-only and new-item flags, and slot 6 returns an error message. Any
     * exception leaves a view-only contact with empty record, snapshot, entity and names arrays.
     */
    public Contact(String id, boolean view_only, String initialEntityID, OrderEntry orderEntry) {
        this.id = id;

        // NOTE: We need to initialize the errorDisplay flag below here, which
        // will tell us whether we want to display error messages in a popup or not.
        boolean errorDisplay = true;
        // Without an order entry, errors are always shown in a popup; an order entry that is
        // view-only suppresses them.
        if (orderEntry != null) {
            errorDisplay = !orderEntry.isViewOnly();
        }
        
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.READ.CONTACT", 10);
            subr.setArg(0, id);
            subr.setArg(3, view_only ? "1" : "0");
            subr.setArg(8, initialEntityID);
            subr.call();

            newrec = new EDynArray(subr.getArg(1));
            additional = new EDynArray(subr.getArg(2));
            entity = new EDynArray(subr.getArg(3));
            this.view_only = Tools.uniBoolean(subr.getArg(4));
            new_item = Tools.uniBoolean(subr.getArg(5));
            names = new EDynArray(subr.getArg(7));
            ccinfo = new EDynArray(subr.getArg(9));
            String err_msg = subr.getArg(6);

            // If this is a new item, the subroutine returns an ID.
            if (new_item) {
                oldrec = new EDynArray();
                old_ccinfo = new EDynArray();
                // setEntity runs while the object is already built but before the returned id is
                // stored. If the host returned the view-only flag, setEntity still updates entity
                // and names, but setField refuses the ENTITY field.
                if (!initialEntityID.equals("")) {
                    setEntity(initialEntityID);
                }
                this.id = subr.getArg(0);
            }
            else {
                // For an existing item the snapshots are built from the data just read; isChanged
                // compares against them, and the discard path of update restores from them.
                oldrec = new EDynArray(newrec);
                old_ccinfo = new EDynArray(ccinfo);
            }
            // A host error message forces view-only mode. When the contact was opened from an
            // order entry, the ordered-by field of that order's ledger is also cleared.
            if (!err_msg.equals("") && errorDisplay) {
                EclipseOptionPane.showMessageDialog("Contact", orderEntry, err_msg, "Contact", EclipseOptionPane.ERROR_MESSAGE);
                
                if (orderEntry != null) {
                    orderEntry.getLedger().setField(Ledger.ORDERED_BY, "");
                }
                this.view_only = true;
            }
            // The account manager is keyed by "C~" plus the final id, so for a new item it uses
            // the id the host assigned, not the one passed in.
            account_manager = new ElementAccountManager("C~" + this.id);
        }
        catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.READ.CONTACT.", e);
            this.view_only = true;
            newrec = new EDynArray();
            oldrec = new EDynArray();
            entity = new EDynArray();
            names = new EDynArray();
            new_item = false;
        }
    }

    public ElementAccountManager getAccountManager() {
        return account_manager;
    }

    public String getID() {
        return id;
    }

    public boolean isViewOnly() {
        return view_only;
    }

    public boolean isNewItem() {
        return new_item;
    }

    /**
     * The contact counts as changed when either the main record or the card info differs from its
     * snapshot under equalsTrimTrailing.
     */
    public boolean isChanged() {
        return !newrec.equalsTrimTrailing(oldrec) || !ccinfo.equalsTrimTrailing(old_ccinfo);
    }

    /**
     * Copies entity attributes 2 to 5 into the contact's ADDRESS, CITY, STATE and ZIP attributes 7
     * to 10. It writes straight to newrec, so it does not go through the view-only check in
     * setField.
     */
    public void copyEntityAddress() {
        if (entity != null) {
            newrec.set(7, entity.get(2));
            newrec.set(8, entity.get(3));
            newrec.set(9, entity.get(4));
            newrec.set(10, entity.get(5));
        }
    }

    /**
     * Reads the ENTITY record, substituting an empty array when none is found. It stores the
     * entity id and its converted name in names positions 1 and 2, then sets the ENTITY field. A
     * failed conversion is logged and leaves names untouched, but the field is still set.
     */
    public void setEntity(String Entity_ID) {
        entity = Tools.readRecord("ENTITY", Entity_ID);
        if (entity == null) {
            entity = new EDynArray();
        }
        try {
            String entityName = Tools.oconv(Entity_ID, "TENTITY;X;1;1");
            names.set(1, Entity_ID);
            names.set(2, entityName);
        }
        catch (SessionException e) {
            LOGGER.error("Failed to complete conversion TENTITY;X;1;1", e);
        }
        setField(ENTITY, Entity_ID);
    }

    public EDynArray getNames() {
        return names;
    }

    public EDynArray getAdditionalData() {
        return additional;
    }

    public String getWorkPhone() {
        // A located position above zero selects the phone number at the same list position as the
        // WORK code; for example, codes HOME and WORK give the second number. With no WORK code
        // the first number is returned.
        int pos = Tools.locate("WORK", getField(PHONE_CODES), 1, 0);
        if (pos > 0) {
            return getField(PHONE_NUBMERS, pos).toString();
        }
        else {
            return getField(PHONE_NUBMERS, 1).toString();
        }
    }

    public String getEmailAddress() {
        return getField(EMAIL_ADDRESSES, 1).toString();
    }

    /**
     * where 1 - First Name 2 - Middle Name 3 - Last Name 4 - Salutation 5 -
     * Sortby 6 - Use Entity Address 7 - Address List 8 - City List 9 - State
     * List 10 - Zip List 11 - Email List 12 - Title List 13 - Homepage List 14 -
     * Phone List 15 - Phone Description 16 - Associated Entity 17 - Phone Code
     * 18 - Classification 19 - Day Update 20 - Access List Users 21 - Access List
     * Level 22 - Email Types
     *
     * @see FieldKey
     */
    public EDynArray getField(FieldKey key) {
        // Any encrypted key returns a new array built from the whole card info, whatever list
        // position the key carries.
        if (key.encrypted) {
            return new EDynArray(ccinfo);
        }
        return newrec.get(key);
    }

    public EDynArray getField(FieldKey key, int list_pos) {
        // Narrows the key to one list position, the way getWorkPhone picks a single phone number
        // out of PHONE_NUBMERS.
        FieldKey newKey = new FieldKey(key, list_pos);
        return getField(newKey);
    }

    public void setField(FieldKey key, Object value) {
        // Writes while view-only are silently dropped. Any encrypted key replaces attribute 1 of
        // the card info, whatever position the key carries.
        if (!updateOK()) return;

        if (key.encrypted) {
            ccinfo.set(1, value);
        } else {
            newrec.set(key, value);
        }
    }

    public void setField(FieldKey key, int list_pos, Object value) {
        FieldKey newKey = new FieldKey(key, list_pos);
        setField(newKey, value);
    }

    public boolean delete(ContentPane parent) {
        // Delete reuses update with the delete flag set and the save dialog enabled.
        return update(parent, true, true);
    }

    public boolean update(ContentPane parent) {
        return update(parent, false, true);
    }

    public boolean update(ContentPane parent, boolean del_flag, boolean chg_dialog) {
        // Reset first, so a refused or failed update leaves update_ok false.
        update_ok = false;

        if (!updateOK()) return false;

        String log_rsn = UpdateHandler.getLogReason("CONTACT");
        StringBuffer tmp_reason = new StringBuffer();
        if (chg_dialog) {
            // The save dialog appears only when the CONTACT log-reason setting is Y or R;
            // otherwise save_changes keeps its starting value of 3.
            int save_changes = 3;
            if (log_rsn.equals("Y") || log_rsn.equals("R")) {
                save_changes = EclipseOptionPane.showReasonForChangeDialog("reasonDialog", parent, false,
                        "Changes have been made. Do you want to save the changes?", tmp_reason, true);
            }
            if (save_changes == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            } else if (save_changes == EclipseOptionPane.NO_OPTION) {
                // Declining restores both working arrays from their snapshots and tells the
                // account manager its card info was not saved. It returns true without calling the
                // host.
                newrec = new EDynArray(oldrec);
                ccinfo = new EDynArray(old_ccinfo);
                account_manager.cardInfoNotSaved();
                return true;
            } else if ((save_changes == EclipseOptionPane.OK_OPTION || save_changes == EclipseOptionPane.YES_OPTION)
                    && !del_flag && parent instanceof ContactMaint) {
                boolean b = parent.checkRequiredFields();
                if (parent instanceof ContactMaint && b) {
                    ContactMaint contMaint = (ContactMaint) parent;

                    if (!contMaint.isLeavingAllowed(true)) {
                        return false;
                    }
                }
                if (!b) {
                    return false;
                }
            }
        }

        // The account manager is updated before the host call, so its update runs even if the host
        // then reports an error.
        account_manager.update();

        String reason = tmp_reason.toString();
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.CONTACT", 10);
            subr.setArg(0, id);
            subr.setArg(1, newrec);
            subr.setArg(2, oldrec);
            subr.setArg(3, additional);
            subr.setArg(4, additional);
            subr.setArg(5, reason);
            subr.setArg(6, del_flag ? "1" : "0");
            // Card info and its snapshot go to slots 8 and 9 only when saving rather than deleting
            // and only when they differ; otherwise those slots stay unset.
            if (!del_flag && !ccinfo.equals(old_ccinfo)) {
                subr.setArg(8, ccinfo);
                subr.setArg(9, old_ccinfo);
            }
            subr.call();

            // Slot 7 returns an error message. An empty message means success: the snapshots are
            // rebuilt from the saved data, so isChanged then reports false.
            String err_msg = subr.getArg(7);
            if (!err_msg.equals("")) {
                EclipseOptionPane.showMessageDialog("update1", parent, err_msg);
                update_ok = false;
            }
            else {
                oldrec = new EDynArray(newrec);
                old_ccinfo = new EDynArray(ccinfo);
                update_ok = true;
            }
        }
        catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.UPDATE.CONTACT.", e);
            update_ok = false;
        }
        return update_ok;
    }
    
    /**
     * Records this id as the last contact accessed under CONTACT.LAST.ID; a blank id is not
     * recorded.
     */
    public void updateLastRecordAccessed() {
        String identifier = "CONTACT.LAST.ID";
        if (identifier != null && !getID().equals("")) {
            StaticDataManager.setData(identifier, getID(), true, false);
        }
    }

    /**
     * Single gate checked by setField and update; it is protected and non-final, so subclasses can
     * override it.
     */
    protected boolean updateOK() {
        if (isViewOnly()) return false;
        return true;
    }

    /**
     * Writes each non-empty attribute of the working record to standard output as its position,
     * padded to three characters, followed by the value.
     */
    public void debugPrint() {
        int ct = newrec.dcount();

        for (int i = 1; i <= ct; i++) {
            String value = newrec.get(i).toString();
            if (!value.equals("")) {
                System.out.println(Tools.padRight("" + i, ' ', 3) + ": " + value);
            }
        }
    }

    /**
     * Attribute positions in the contact record; positions 29 to 32 have no key here.
     */
    public static final FieldKey FIRST_NAME = FieldKey.getFieldKey(1);
    public static final FieldKey MIDDLE_NAME = FieldKey.getFieldKey(2);
    public static final FieldKey LAST_NAME = FieldKey.getFieldKey(3);
    public static final FieldKey SALUTATION = FieldKey.getFieldKey(4);
    public static final FieldKey SORTBY = FieldKey.getFieldKey(5);
    public static final FieldKey USE_ENTITY_ADDRESS = FieldKey.getFieldKey(6);
    public static final FieldKey ADDRESS = FieldKey.getFieldKey(7);
    public static final FieldKey CITY = FieldKey.getFieldKey(8);
    public static final FieldKey STATE = FieldKey.getFieldKey(9);
    public static final FieldKey ZIP = FieldKey.getFieldKey(10);
    public static final FieldKey EMAIL_ADDRESSES = FieldKey.getFieldKey(11);
    public static final FieldKey TITLE = FieldKey.getFieldKey(12);
    public static final FieldKey HOME_PAGE = FieldKey.getFieldKey(13);
    public static final FieldKey PHONE_NUBMERS = FieldKey.getFieldKey(14);
    public static final FieldKey PHONE_DESCRIPTIONS = FieldKey.getFieldKey(15);
    public static final FieldKey ENTITY = FieldKey.getFieldKey(16);
    public static final FieldKey PHONE_CODES = FieldKey.getFieldKey(17);
    public static final FieldKey CLASSIFICATION = FieldKey.getFieldKey(18);
    public static final FieldKey UPDATED = FieldKey.getFieldKey(19);
    public static final FieldKey ACCESS_LIST_USERS = FieldKey.getFieldKey(20);
    public static final FieldKey ACCESS_LIST_LEVELS = FieldKey.getFieldKey(21);
    public static final FieldKey EMAIL_TYPES = FieldKey.getFieldKey(22);
    public static final FieldKey COMPANY = FieldKey.getFieldKey(23);
    public static final FieldKey PHONE_INDEX = FieldKey.getFieldKey(24);
    public static final FieldKey EMAIL_INDEX = FieldKey.getFieldKey(25);
    /**
     * CREDIT_CARD is built with the encrypted flag set, so getField and setField route it to the
     * card-info array instead of attribute 26.
     */
    public static final FieldKey CREDIT_CARD = FieldKey.getFieldKey(26, 0, 0, true);
    public static final FieldKey EMAIL_PREF = FieldKey.getFieldKey(27);
    public static final FieldKey KEYWORDS = FieldKey.getFieldKey(28);
    public static final FieldKey ELEMENT_CC = FieldKey.getFieldKey(33);
    public static final FieldKey WEB_ENABLED = FieldKey.getFieldKey(34);
    public static final FieldKey EPA_CC = FieldKey.getFieldKey(35);

    protected String id;
    /**
     * newrec is the working record that edits change; oldrec is the snapshot it is compared with
     * and restored from.
     */
    protected EDynArray newrec, oldrec;
    protected EDynArray additional;
    protected EDynArray entity;
    protected EDynArray names;
    protected ElementAccountManager account_manager;
    protected boolean new_item, view_only;
    private boolean update_ok;
    /**
     * Card data from read slot 9, together with its snapshot; these are reachable only through
     * encrypted keys.
     */
    private EDynArray ccinfo;
    private EDynArray old_ccinfo;
    private static final Logger LOGGER = Logger.getLogger(Contact.class);
}
