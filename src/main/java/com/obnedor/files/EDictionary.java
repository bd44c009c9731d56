/*
 * Holds one EDICT dictionary record by id, taken from data the caller supplies or read from the
 * host when none is given. Its attributes are reached by position through the int constants, and
 * getDictionaryFormatType turns the format-code attribute into an enum value.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class EDictionary {
    private String id = "";
    private EDynArray data;
    private boolean isNew = false;

    public static final int DTYPE = 1;
    public static final int ATTR_NUM = 2;
    public static final int PROMT = 3;
    public static final int FORMAT_CD = 4;
    public static final int FORMAT_VAL = 5;
    public static final int ECONV = 6;
    public static final int PCONV = 7;
    public static final int ICOR = 8;
    public static final int RL_JUSTIFY = 9;
    public static final int WIDTH = 10;
    public static final int FMT = 11;
    public static final int DESC = 12;
    public static final int VALIDATION = 13;
    public static final int UPDATE = 14;
    public static final int MVAL = 16;
    public static final int REQ = 18;
    public static final int IDESC = 20;
    public static final int OUTPUT = 21;
    public static final int BABY_FILE = 22;
    public static final int UPD_SUBR = 23;
    public static final int JJV1 = 26;
    /**
     * JJV and SFA_CATEGORY share attribute 28, so both read and write the same value.
     */
    public static final int JJV = 28;
    public static final int SFA_CATEGORY = 28;
    public static final int VERSION = 29;
    public static final int KEYS = 30;
    public static final int NMVAL = 31;
    public static final int SVAL = 32;
    public static final int ARCHIVED = 33;
    public static final int SQL = 40;
    public static final int ENTITY_BR_FLAG = 46;

    /**
     * Null data triggers a read from EDICT; if that read returns nothing too, an empty record is
     * used and isNew is set. Supplied data is never looked up, so isNew stays false for it.
     */
    public EDictionary(String id, EDynArray data) {
        this.id = id;
        if (data == null) {
            data = Tools.readRecord("EDICT", id);
            if (data == null) {
                data = new EDynArray();
                isNew = true;
            }
        }
        this.data = new EDynArray(data);
    }

    public EDictionary(String id) {
        this(id, null);
    }

    public void setField(int field, Object value) {
        data.set(field, value);
    }

    public EDynArray getField(int field) {
        return data.get(field);
    }

    public EDynArray getData() {
        return data;
    }

    /**
     * Stores the given array reference as is, whereas the constructor wraps its data in a new
     * EDynArray.
     */
    public void setData(EDynArray data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean isNew() {
        return isNew;
    }

    public DictionaryFormatType getDictionaryFormatType() {
        // Format codes 1 to 8 map in order onto the enum constants, so 3 gives YES_NO and 8 gives
        // ARCHIVED. Any other value gives NONE.
        int formatCd = getField(FORMAT_CD).toInt();

        switch (formatCd) {
            case 1:
                return DictionaryFormatType.DATE;
            case 2:
                return DictionaryFormatType.NUMERIC;
            case 3:
                return DictionaryFormatType.YES_NO;
            case 4:
                return DictionaryFormatType.STAR_ONLY;
            case 5:
                return DictionaryFormatType.TIME;
            case 6:
                return DictionaryFormatType.WORD_WRAP;
            case 7:
                return DictionaryFormatType.ECLIPSE_DICTIONARY;
            case 8:
                return DictionaryFormatType.ARCHIVED;
            default:
                return DictionaryFormatType.NONE;
        }
    }
    
    public enum DictionaryFormatType { DATE, NUMERIC, YES_NO, STAR_ONLY, TIME, WORD_WRAP, ECLIPSE_DICTIONARY, ARCHIVED, NONE}
}
