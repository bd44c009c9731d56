package com.obnedor.util;

import com.obnedor.EDynArray;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * <p>
 * The FlatFileImportData class encompasses methods that can be used to provide
 * object models which can store and process out flat file data.
 */
public class FlatFileImportData {

    //
    //
    //  PUBLIC METHODS
    //
    //
    public void setData(String data, int maxColumn) {
        this.setData(data, maxColumn, false);
    }

    public void setData(String data, int maxColumn, boolean firstLineColumnHeaders) {
        this.data = data;
        this.maxColumn = maxColumn;
        this.headers = firstLineColumnHeaders;
        // ISO-8859-1 maps each char up to 0xFF to a single byte, so the 0xFE and 0xFD marks
        // survive encoding. Chars above 0xFF become '?'.
        this.encoded = Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.ISO_8859_1));
    }

    public String getEncodedData() {
        return this.encoded;
    }

    public EDynArray getData() {
        // A new EDynArray is built from the stored string on every call.
        return new EDynArray(this.data);
    }

    // returns the column count that was set with the data
    public int getMaxColumns() {
        return this.maxColumn;
    }

    public boolean isFirstLineColumnHeaders() {
        return this.headers;
    }

    public int getLastRowRead() {
        return this.lastRowRead;
    }

    public void setLastRowRead(int lastRowRead) {
        this.lastRowRead = lastRowRead;
    }

    //
    //
    //  PRIVATE/PROTECTED ATTRIBUTES
    //
    //
    private String encoded = "";
    private String data = "";
    private int maxColumn = 0;
    private int lastRowRead = 0;
    private boolean headers = false;
}
