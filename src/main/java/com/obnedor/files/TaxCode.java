package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.intuit.dms.framework.logging.Logger;

import java.util.Date;

/**
 * Encapsulates access to Eclipse file TAX.CODES. This file has complex
 * associations that are more difficult than simple one-to-many relationships.
 */
@SuppressWarnings("unused")
public class TaxCode extends StandardFile {

    // Instance fields
    private EDynArray originalRecord;
    /**
     * Set by callers through setNewTaxDate. Nothing in this class reads it except isNewTaxDate.
     */
    private boolean isNewDate = false;

    private static final String fileID = "TAX.CODES";

    /**
     * Constructor
     * 
     * @param id
     */
    public TaxCode(String id) {
        super(fileID);

        // id must be set before setValue because the record is read and registered under it.
        this.id = id;
        /*
         * Tools.readRecord will either return the requested record from db or it will be
         * /null/. A /null/ value indicates that the record requested is new.
         */
        new_rec = Tools.readRecord(fileID, id);
        boolean newRecord = false;
        // A null read means the record does not exist yet, so an empty record is built and flagged
        // as new.
        if (new_rec == null) {
            newRecord = true;
            new_rec = new EDynArray();
        }
        // The clone is the baseline that updates diff against and that delete compares with the
        // database. It must be a copy, or edits to new_rec would change it too.
        originalRecord = new_rec.clone();

        setValue(id, new_rec, newRecord, false);
    }

    // ===============================Public methods ===================================//

    public EDynArray getPreviousTaxExemptionGroups(Date effectiveDate) {
        EDynArray data = new EDynArray();
        // get date AMC number
        String eclipseDate = ToolsDateTime.convertDateJavaToEclipse(effectiveDate);

        // Tools.locate returns a negative insertion point when the date is not stored, so abs()
        // gives a position whether or not the date matches exactly. The value set before it is the
        // previous one: with dates stored at positions 1..3 and a match at 3, the groups at
        // position 2 are returned. When pos is 1 there is no earlier date, and the result stays
        // empty.
        int pos = java.lang.Math.abs(Tools.locate(eclipseDate, getField(EFFECTIVE_DATES), 1, 1));

        // get exception groups at the previous AMC position
        if (pos > 1) {
            // get(1, pos - 1) takes one value of field 5 and stores it as field 1 of the result.
            data.set(1, new EDynArray(getField(EXCEPTION_GROUPS)).get(1, pos - 1));
        }
        return data;
    }

    /**
     * 
     * Returns a tax code's data definition (as an EDynArray) for a given effective date.
     * 
     * @param effectiveDate
     * @return data definition as an EDynArray
     */
    public EDynArray getDataForDate(Date effectiveDate) {
        EDynArray data = new EDynArray();
        // get date AMC number
        String eclipseDate = ToolsDateTime.convertDateJavaToEclipse(effectiveDate);

        // Only an exact match (pos > 0) yields data. A date that is not stored returns an empty
        // EDynArray, not the nearest earlier date.
        int pos = Tools.locate(eclipseDate, getField(EFFECTIVE_DATES), 1, 1);
        // get data at this AMC position
        if (pos > 0) {
            // field 1 has Multivalue marks but must be copied
            data.set(1, getField(DESCRIPTION));
            // get tax data
            data.set(2, new EDynArray(getField(JURISDICTION_GL)).get(1, pos));
            data.set(3, new EDynArray(getField(STANDARD_RATE)).get(1, pos));
            data.set(4, new EDynArray(getField(REDUCED_RATE)).get(1, pos));
            data.set(5, new EDynArray(getField(EXCEPTION_GROUPS)).get(1, pos));
            data.set(6, new EDynArray(getField(MISC_GL)).get(1, pos));
            data.set(7, new EDynArray(getField(EFFECTIVE_DATES)).get(1, pos));
            data.set(8, new EDynArray(getField(MAX_RANGE)).get(1, pos));
            data.set(9, new EDynArray(getField(PER)).get(1, pos));
            data.set(10, new EDynArray(getField(FREIGHT_HANDLING)).get(1, pos));
            data.set(11, new EDynArray(getField(GST)).get(1, pos));
            data.set(12, new EDynArray(getField(PST)).get(1, pos));
            // field 13 is skipped
            data.set(14, new EDynArray(getField(RANGE)).get(1, pos));
            data.set(15, new EDynArray(getField(TYPE)).get(1, pos));
            // tax on return is currently not date specific
            data.set(16, getField(TAX_ON_RETURN));
            data.set(17, new EDynArray(getField(PREV_TAX_RATES_DATE)).get(1, pos));
            data.set(18, new EDynArray(getField(HST)).get(1, pos));
            data.set(19, new EDynArray(getField(FORMATS)).get(1, pos));
        }
        return data;
    }

    /**
     * Update a tax code's data definition.
     * 
     * @param effectiveDate
     * @param newRecord
     *            the new TaxCode definition to update to.
     */
    public void setDataForDate(Date effectiveDate, EDynArray newRecord) {

        // update data that is not date specific - description and tax on return flag
        new_rec.set(DESCRIPTION, newRecord.get(1));
        new_rec.set(TAX_ON_RETURN, newRecord.get(16));

        // update code fields
        String eclipseDate = ToolsDateTime.convertDateJavaToEclipse(effectiveDate);
        // find the existing date
        int pos = Tools.locate(eclipseDate, getField(EFFECTIVE_DATES), 1, 1, "AR");
        // Positive pos means the date already exists and its values are overwritten in place.
        // Otherwise the negated pos is where the date sorts under "AR" ordering, and the values
        // are inserted there.
        if (pos > 0) {

            // Fields 2 through 19 hold parallel multivalues, one value per effective date. Field
            // 16 is skipped because it is not date-specific and was set as a whole above.
            for (int i = 2; i <= 19; i++) {
                if (i != 16) {
                    // lower(1) turns the incoming field value into a single value so it fits at
                    // one value position without adding extra marks.
                    new_rec.set(i, pos, newRecord.get(i).lower(1));
                }
            }
        } else {

            // inverse position is location to insert
            pos *= -1;
            // Every date-specific field gets an insert at the same position. This keeps the values
            // for one date lined up across all fields.
            for (int i = 2; i <= 19; i++) {
                if (i != 16) {
                    new_rec.insert(i, pos, newRecord.get(i).lower(1));
                }
            }
        }
    }

    /*
     * Makes sure that all existing locks for this instance are released.
     */
    public void releaseLock(ContentPane parent) {
        try {
            // The lock and session are released only when a session exists. A SessionException is
            // logged and not rethrown, so callers cannot tell whether the release worked.
            if (sid != null) {
                UpdateHandler.releaseLock(parent, this, sid.getSessionID());
                sid.release();
            }
        } catch (SessionException e) {
            LOGGER
                    .error("encountered SessionException while calling releaseLocks.");
        }
    }

    /**
     * Deletes a date from the tax code. This is not a true database delete.
     * The date and values are deleted from the in-memory EDynArray only. The
     * real database delete of the taxcode is dependent upon the return code.
     * If, after the tax code is updated based on this method, all of the tax
     * dates are deleted, the tax code itself can be deleted in the database.
     * @param effectiveDate
     * @return Returns DELETE_FAILED if there is no tax data for the date specified.
     *         Returns DELETE_OK_DATES_REMAIN if other tax data remains in the tax code.
     *         Returns DELETE_OK_CODE_EMPTY if there are no tax dates remaining in the tax code.
     */
    public int deleteDataForDate(Date effectiveDate) {
        String eclipseDate = ToolsDateTime.convertDateJavaToEclipse(effectiveDate);
        int pos = Tools.locate(eclipseDate, getField(EFFECTIVE_DATES), 1, 1, "AR");
        if (pos > 0) {
            // The same position is removed from every date-specific field, so the remaining dates
            // stay aligned. Field 16 is left alone because it does not hold per-date values.
            for (int i = 19; i >= 2; i--) {
                if (i != 16) {
                    new_rec.delete(i, pos);
                }
            }
            // A code whose field 7 still exists but holds only empty values counts as empty and
            // returns DELETE_OK_CODE_EMPTY.
            int eff_ct = new_rec.dcount(7);
            for (int i = 1; i <= eff_ct; i++) {
                if (!new_rec.toString(7, i).equals("")) {
                    // One non-blank effective date is enough to keep the tax code.
                    return DELETE_OK_DATES_REMAIN;
                }
            }
            return DELETE_OK_CODE_EMPTY;
        }
        return DELETE_FAILED;
    }

    /**
     * This method attempts to do an update of the record in its current state. (The only differences
     * between the code as viewed and the original are available in the public new_rec member.
     * UpdateHandler.updateRecord will generate a diff bewteen these two and generate diagnostics
     * and attempt to insert the record in the database. If it succeeds, then it will copy 
     * the current new_rec to the originalRecord. If it fails, then the record will be considered
     * to still be the same record originally read. (The next operation on this same record
     * will see the same differences and attempt to update it again -- useful for automatic retry.)
     * @param parent
     *            Parent ContentPart for the possible overlay and message box reporting errors.
     * @return true if the record updated successfully and false if it failed.
     */
    public boolean update(ContentPane parent) {
        // commitChanges runs before updateRecord so that unsaved edits are part of the diff.
        Tools.readRecord(fileID, id);
        //Commit any unsaved changes to the current rec part of the TaxCode.
        commitChanges();
        boolean updateSuccess = false;
        try {
            updateSuccess = UpdateHandler.updateRecord(parent, this, sid.getSessionID(), true, true, null);
        } catch (SessionException e) {
            LOGGER.error("encountered SessionException while calling updateRecord.");
        }
        //The original record must be set to the newly updated one to prevent multiple contiguous updates caught
        //by this method.
        if (updateSuccess) {
            // Refreshing the baseline only after success means a failed update keeps the old
            // differences. The next update then retries them, and delete still compares against
            // the last state this instance wrote.
            originalRecord = new_rec.clone();
        }
        return updateSuccess;
    }

    /**
     * Delete this code's record in the database.
     * 
     * @param parent
     *            Parent ContentPart for the possible overlay and message box reporting errors.
     * @return true if the record deleted successfully and false if it failed.
     */
    public boolean delete(ContentPane parent) {
        //Check to see if the db instance of the object is in the same state as the current instance
        //of the object.  The original record may have been updated by some other user through some
        //other method/means of updating  
        EDynArray currentRecord = Tools.readRecord(fileID, id);
        boolean updateSuccess = false;
        // The record is deleted only if it exists, was not new when read, and still equals the
        // copy read in the constructor. Any change made elsewhere since then makes this return
        // false without deleting.
        if (!isNewItem() && currentRecord != null && currentRecord.equals(originalRecord)) {
            UpdateHandler.UpdateResults updateResults = new UpdateHandler.UpdateResults();
            if (!UpdateHandler.deleteRecord(parent, this, -1, true, updateResults)) {
                updateSuccess = false;
            } else {
                updateSuccess = true;
            }
        }
        return updateSuccess;
    }

    public void setNewTaxDate(boolean is_new) {
        isNewDate = is_new;
    }

    public boolean isNewTaxDate() {
        return isNewDate;
    }

    /**
     * Maps the stored "Ext" to the displayed "Extended". Any other value passes through unchanged,
     * and getInternalMaxTaxablePer reverses this mapping.
     */
    public static String getExternalMaxTaxablePer(String internal) {
        if (internal.equals("Ext")) {
            return "Extended";
        } else {
            return internal;
        }
    }

    public static String getInternalMaxTaxablePer(String external) {
        if (external.equals("Extended")) {
            return "Ext";
        } else {
            return external;
        }
    }

    // ==========================================================================
    // ======================= Public definitions ===============================
    // ==========================================================================

    /** Fields */
    public static final FieldKey DESCRIPTION = FieldKey.getFieldKey(1);
    public static final FieldKey TAX_ON_RETURN = FieldKey.getFieldKey(16);
    public static final FieldKey JURISDICTION_GL = FieldKey.getFieldKey(2);
    public static final FieldKey STANDARD_RATE = FieldKey.getFieldKey(3);
    public static final FieldKey REDUCED_RATE = FieldKey.getFieldKey(4);
    public static final FieldKey EXCEPTION_GROUPS = FieldKey.getFieldKey(5);
    public static final FieldKey MISC_GL = FieldKey.getFieldKey(6);
    public static final FieldKey EFFECTIVE_DATES = FieldKey.getFieldKey(7);
    public static final FieldKey MAX_RANGE = FieldKey.getFieldKey(8);
    public static final FieldKey PER = FieldKey.getFieldKey(9);
    public static final FieldKey FREIGHT_HANDLING = FieldKey.getFieldKey(10);
    public static final FieldKey GST = FieldKey.getFieldKey(11);
    public static final FieldKey PST = FieldKey.getFieldKey(12);
    public static final FieldKey RANGE = FieldKey.getFieldKey(14);
    public static final FieldKey TYPE = FieldKey.getFieldKey(15);
    public static final FieldKey PREV_TAX_RATES_DATE = FieldKey.getFieldKey(17);
    public static final FieldKey HST = FieldKey.getFieldKey(18);
    public static final FieldKey FORMATS = FieldKey.getFieldKey(19);

    private static final Logger LOGGER = Logger.getLogger(com.obnedor.files.Terms.class);

    /** Constants */
    public final static int NUMBER_OF_FIELDS = 18;

    /**
     * Return codes for deleteDataForDate. Only DELETE_OK_CODE_EMPTY means the whole tax code may
     * then be deleted from the database.
     */
    public static final int DELETE_FAILED = -1;
    public static final int DELETE_OK_DATES_REMAIN = 0;
    public static final int DELETE_OK_CODE_EMPTY = 1;

    // ==========================================================================
    // ==================== Private definitions ==============================
    // ==========================================================================
    /*
     * Session id used for record locking.
     */
    private SessionId sid = new SessionId();

} // End of TaxCode.java
