package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;

public abstract class StandardFile extends AbstractFile {

    protected StandardFile(String file_code) {

        super(file_code);
    }

    /**
     * Updates a field value. Does not write this value to the database.
     *
     * @param key Field/VM/SVM position reference (e.g. 3.2.1)
     */
    public void setField(FieldKey key, Object value) {

        if (view_only) {
            throw new IllegalArgumentException("Attempted to update a view only file.");
        }

        if (key.svm_pos > 0) {
            new_rec.set(key.am_pos, key.vm_pos, key.svm_pos, value);
        } else if (key.vm_pos > 0) {
            new_rec.set(key.am_pos, key.vm_pos, value);
        } else {
            new_rec.set(key.am_pos, value);
        }
    }

    public boolean getBooleanField(FieldKey key) {

        return Tools.uniBoolean(this.getField(key));
    }

    public int getIntField(FieldKey key) {

        return Tools.uniInt(this.getField(key));
    }

    public long getLongField(FieldKey key) {

        return Tools.uniLong(this.getField(key));
    }

    public double getDoubleField(FieldKey key) {

        return Tools.uniDouble(this.getField(key));
    }

    /**
     * Retrieves a field value from the record.
     *
     * @param key Field/VM/SVM position reference (e.g. 3.2.1)
     * @return The field's value
     */
    public String getField(FieldKey key) {

        if (key.svm_pos > 0) {
            return new_rec.toString(key.am_pos, key.vm_pos, key.svm_pos);
        } else if (key.vm_pos > 0) {
            return new_rec.toString(key.am_pos, key.vm_pos);
        }
        return new_rec.toString(key.am_pos);
    }

    /**
     * Retrieves a field value from the record.
     *
     * @param key Field/VM/SVM position reference (e.g. 3.2.1)
     * @return The field's value
     */
    public EDynArray getEField(FieldKey key) {

        if (key.svm_pos > 0) {
            return new_rec.get(key.am_pos, key.vm_pos, key.svm_pos);
        } else if (key.vm_pos > 0) {
            return new_rec.get(key.am_pos, key.vm_pos);
        }
        return new_rec.get(key.am_pos);
    }

    /**
     * For some file types and IDs, update the "last record accessed" STATIC.DATA variable
     */
    public void updateLastRecordAccessed() {

        String identifier = getLastAccessIdentifier();

        if (identifier == null || getID().equals("")) {
            return;
        }
        StaticDataManager.setData(identifier, getID(), true, false);
    }

    /**
     * Subclass checks are ordered, so a class extending more than one of these gets the first
     * match.
     */
    private String getLastAccessIdentifier() {

        if (this instanceof Product) {
            return "PRODUCT.LAST.ID";
        } else if (this instanceof PriceLine) {
            return "PRICE.LINE.LAST.ID";
        } else if (this instanceof BuyLine) {
            return "BUY.LINE.LAST.ID";
        }
        return null;
    }
}
