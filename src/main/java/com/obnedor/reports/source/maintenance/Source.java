/*
 * Holds a report-source record; its field positions cover title, category, file name, defaults,
 * select statements and prompts, data-object IDs, link paths, the auth key, multi-level settings
 * and the add-on flag. The title serves as its display text.
 */
package com.obnedor.reports.source.maintenance;

import com.obnedor.EDynArray;

public class Source extends ReportBaseFile {
    public static final int TITLE = 1;
    public static final int DESC = 2;
    public static final int CAT_ID = 3;
    public static final int FILE_NAME = 4;
    public static final int DFLT_DICTS = 5;
    public static final int DFLT_BREAKS = 6;
    public static final int DFLT_SORT = 7;
    public static final int DFLT_TOTS = 8;
    public static final int SEL_STMS = 9;
    public static final int SEL_PRMTS = 10;
    public static final int PRMPT_TYPES = 11;
    public static final int DFLT_DOS = 12;
    public static final int DOBJ_IDS = 13;
    public static final int LINK_FILE_PATHS = 14;
    public static final int LINK_DICT_PATHS = 15;
    public static final int AUTH_KEY = 16;
    public static final int DFLT_NUMBERS = 17;
    public static final int MULTI_LEVEL_FILE = 18;
    public static final int MULTI_LEVEL_DICT = 19;
    /**
     * Numbering jumps from 19 to 24 here; the positions in between have no constant.
     */
    public static final int ADD_ON = 24;
    
    /**
     * Leaves the base defaults: an empty id and an empty data array.
     */
    public Source(){
    }

    
    public Source(String id, EDynArray data) {
        super(id, data);
    }
    
    public String toString() {
    	return getField(TITLE).toString();
    }
    
}
