/*
 * Holds a category record, where field numbers name the title, description, source list and auth
 * key, and the title is used as its display text.
 */
package com.obnedor.reports.source.maintenance;

import com.obnedor.EDynArray;

public class Category extends ReportBaseFile {

    public static final int TITLE = 1;
    public static final int DESC = 2;
    public static final int SOURCE_LIST = 3;
    public static final int AUTH_KEY = 4;

    public Category(String id, EDynArray data) {
        super(id, data);
    }

    public String toString() {
    	return getField(TITLE);
    }
}
