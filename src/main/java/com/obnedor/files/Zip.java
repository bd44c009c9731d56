/*
 * Wraps one ZIP record for editing. The constructor loads the record by id, and update sends edits
 * or a delete through UpdateHandler. The view-only, new-item and delete-allowed flags, set through
 * the setters, decide which path update takes. delete_ok starts false, so a delete request becomes
 * an ordinary save until setDeleteAllowed(true) is called.
 */
package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * Represents a ZIP record.
 */
public class Zip extends StandardFile {

    public Zip(String zip_id) {
        this(zip_id, null);
    }

    public Zip(String zip_id, EDynArray zrec) {
        this(zip_id, zrec, false);
    }

    /**
     * The record is always read from the ZIP file by zip_id. A missing id yields an empty
     * EDynArray, so setValue gets a blank record instead of null.
     */
    public Zip(String zip_id, EDynArray record, boolean new_item) {
        super("ZIP");
        this.zip_id = zip_id;
        this.new_item = new_item;
        zrec = Tools.readRecord("ZIP", zip_id);
        if (zrec == null) {
            zrec = new EDynArray();
        }
        setValue(zip_id, zrec, false, view_only);
    }

    /**
     * Sends changes made to the ZIP record to the server.
     *
     * @param parent       Calling view.
     * @param skip_prompt  true to prevent the update dialog from being displayed.
     * @param delete_flag  true to delete the record from UniVerse.
     * @return false if view only, or if the update was cancelled or failed; otherwise true.
     */
    public boolean update(ContentPane parent, boolean skip_prompt, boolean delete_flag) {
        // Runs before the view-only check, so pending edits are committed even when no save
        // follows.
        commitChanges();
        if (isViewOnly()) {
            return false;
        } else if (delete_flag && deleteAllowed()) {
            // For a new item no delete is sent and true is returned. Otherwise session id -1
            // selects single-session mode, and deleteRecord always releases the lock.
            if (isNewItem())
                return true;
            else
                return UpdateHandler.deleteRecord(parent, this, -1, skip_prompt, null);
        } else {
            // new_item is cleared before the save, so it stays false even if the user cancels or
            // the write fails. If nothing changed, updateRecord only releases the lock and returns
            // true.
            setNewItem(false);
            return UpdateHandler.updateRecord(parent, this, -1, skip_prompt);
        }
    }

    @Override
    public String getID() {
        return zip_id;
    }

    public boolean deleteAllowed() {
        return delete_ok;
    }

    @Override
    public boolean isViewOnly() {
        return view_only;
    }

    @Override
    public boolean isNewItem() {
        return new_item;
    }

    public void setViewOnlyMode(boolean vonly) {
        view_only = vonly;
    }

    public void setNewItem(boolean nitem) {
        new_item = nitem;
    }

    public void setDeleteAllowed(boolean doption) {
        delete_ok = doption;
    }

    /**
     * These are attribute numbers within the ZIP record. Number 14 has no key here.
     */
    public static final FieldKey STATE
            = FieldKey.getFieldKey(1);
    public static final FieldKey TAX_JUR
            = FieldKey.getFieldKey(2);
    public static final FieldKey CITY
            = FieldKey.getFieldKey(3);
    public static final FieldKey COUNTY
            = FieldKey.getFieldKey(4);
    public static final FieldKey COUNTRY
            = FieldKey.getFieldKey(5);
    public static final FieldKey ALT_TAX_JUR
            = FieldKey.getFieldKey(6);
    public static final FieldKey SHIP_VIA
            = FieldKey.getFieldKey(7);
    public static final FieldKey SHIP_TIME
            = FieldKey.getFieldKey(8);
    public static final FieldKey TAX_JUR_BR
            = FieldKey.getFieldKey(9);
    public static final FieldKey DFLT_GEOCODE
            = FieldKey.getFieldKey(10);
    public static final FieldKey TAX_JUR_BRIDS
            = FieldKey.getFieldKey(11);
    public static final FieldKey SHIP_VIAS
            = FieldKey.getFieldKey(12);
    public static final FieldKey DELIVERY_TIMES
            = FieldKey.getFieldKey(13);
    public static final FieldKey REMIT_TO_OVRD
            = FieldKey.getFieldKey(15);
    public static final FieldKey LAST_UPDATE
            = FieldKey.getFieldKey(16);
    public static final FieldKey SERVICE_CENTER
            = FieldKey.getFieldKey(17);
    public static final FieldKey ROUTE_TYPE
            = FieldKey.getFieldKey(18);
    public static final FieldKey ROUTE_TYPE_SVIA
            = FieldKey.getFieldKey(19);
    public static final FieldKey ROUTE_TYPE_SEQ
            = FieldKey.getFieldKey(20);
    public static final FieldKey ADV_DELIV_DAYS
            = FieldKey.getFieldKey(21);

    /**
     * These are plain int copies of the attribute numbers of six keys above, for callers that need
     * an int rather than a FieldKey.
     */
    public static final int SHIP_VIA_AttrNum = 7;
    public static final int TAX_JUR_BRIDS_AttrNum = 11;
    public static final int SHIP_VIAS_AttrNum = 12;
    public static final int ROUTE_TYPE_AttrNum = 18;
    public static final int ROUTE_TYPE_SVIA_AttrNum = 19;
    public static final int ADV_DELIV_DAYS_AttrNum = 21;

    private String zip_id;
    /**
     * Holds the record as loaded at construction. update never reads it again.
     */
    private EDynArray zrec;
    private boolean delete_ok;
    private boolean new_item;
}
