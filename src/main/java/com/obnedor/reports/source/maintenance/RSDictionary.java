/*
 * Holds a dictionary record whose display name comes from its id.
 */
package com.obnedor.reports.source.maintenance;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class RSDictionary extends ReportBaseFile {

    public static final int PROMPT = 1;
    public static final int DESC = 2;
    public static final int MULTI_VALUED = 3;
    public static final int MULTI_ASSOC = 4;
    public static final int AUTH_KEY = 5;
    public static final int LINKED_AS = 6;
    public static final int GROUPING = 7;


    public RSDictionary(String id, EDynArray data) {
        super(id, data);
    }

    public String toString() {
    	// Only a '~' after the first character counts, so "A~B" shows as "B", while "~B" or "AB"
    	// show the full id.
    	if (getId().indexOf('~') > 0){
          return Tools.field(getId(), "~", 2);
        }
        return getId();
    }

}
