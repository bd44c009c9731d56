/*
 * Wraps one IMG.XREF record keyed by image id. The no-argument constructor allocates a fresh id
 * and starts from an empty record, while the other constructor loads an existing one. A bad id or
 * a missing record raises IllegalArgumentException. Fields are read and written by position on the
 * in-memory record, and nothing is saved until update or delete hands the id, the record and a
 * delete flag to the UPDATE.IMG subroutine.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;

public class ImageProfile {

    private String image_id;

    private EDynArray rec;

    // FIELD definitions for IMG.XREF are below
    public static final int DESC = 1; // Image Description
    public static final int DOC_TYPE = 2; // Document Type
    public static final int DATE = 3; // Date added
    public static final int TIME = 4; // Time added
    public static final int USER = 5; // User Name
    public static final int PROFILE = 6;
    public static final int STORAGE_IDS = 7; // Current Image storage ids
    public static final int STORAGE_IDS_PENDING = 8; // Pending Image storage ids
    public static final int ORIG_FILENAME = 9; // Original file name
    public static final int REFERENCES = 10; // Image references
    public static final int AUTH_KEY = 11;
    public static final int DOC_SIZE = 13;
    public static final int DELETED = 12;
    public static final int INDEX_DESC = 14;
    public static final int DOC_SOURCE = 15; // Document source
    public static final int SUB_DIR = 16; // Document sub directory

    /**
     * Ids come from the NEXT.IMG counter through getNewID. The check runs after rec is built, so a
     * null or empty id still fails construction.
     */
    public ImageProfile() {
        image_id = getNewID();
        rec = new EDynArray();
        if (image_id == null || image_id.equals(""))
            throw new IllegalArgumentException("Image ID profile is invalid");
    }

    /**
     * A null result from the read means no record exists for img_id.
     */
    public ImageProfile(String img_id) {
        image_id = img_id;
        loadRec();
        if (rec == null)
            throw new IllegalArgumentException("Record for " + image_id + " not found!");
    }

    public EDynArray getField(int key) {
        return rec.get(key);
    }

    public void setField(int key, Object value) {
        rec.set(key, value);
    }

    public void setField(int key, int vm, Object value) {
        rec.set(key, vm, value);
    }

    /**
     * Returns the held record itself, so changes made to it show in this profile.
     */
    public EDynArray getRec() {
        return rec;
    }

    public void setRec(EDynArray rec) {
        this.rec = rec;
    }

    public static String getNewID () {
        return Tools.getNewID ("NEXT.IMG","","R%8", //$NON-NLS-1$ //$NON-NLS-2$
        "IMG.XREF",false); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected void loadRec () {
        this.rec = Tools.readRecord("IMG.XREF", this.image_id); //$NON-NLS-1$
    }

    /**
     * Arguments go in the order id, record, delete flag, and a SessionException from the call
     * reaches the caller.
     */
    protected void doUpdate (boolean delete) throws SessionException{
        EclipseSubroutine sub = new EclipseSubroutine("UPDATE.IMG",3); //$NON-NLS-1$
        sub.setArg(0,this.image_id);
        sub.setArg(1,this.rec);
        sub.setArg(2,delete);
        sub.call();
    }

    public void delete () throws SessionException{
        doUpdate(true);
    }

    public void update () throws SessionException{
        doUpdate(false);
    }

    public String getID () {
        return this.image_id;
    }
}
