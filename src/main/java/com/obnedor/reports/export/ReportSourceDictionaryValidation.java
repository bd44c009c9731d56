/*
 * Offers the dictionary entries of one report source, read from the REPORT.SOURCES file, as the
 * choices for an input field. An empty report source or an empty record offers nothing and returns
 * 0. A help request offers the whole list and returns 2. Otherwise the entries containing the
 * typed text, ignoring case, are offered with a return of 2, and when nothing matches, invalid
 * data is fired and 1 is returned.
 */
package com.obnedor.reports.export;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * Validation criteria that will display valid dictionary items for a particular report source.
 */
public class ReportSourceDictionaryValidation extends Validation {

    /**
     * Empty until setReportSource is called, and while empty every validation offers nothing.
     */
    protected String reportSource = "";
    
    public ReportSourceDictionaryValidation() {
        super("VAL", "VAL");
    }
    
    public int validate(InputField field, Object word, boolean help, String validation_mode) {
        if (reportSource.equals("")){
            fireAllData(field, "","");
            return 0;
        } else {
            EDynArray e = Tools.readRecord("REPORT.SOURCES", reportSource, 5);
            if (e == null) { 
                e = new EDynArray(); 
            }
            if (e.toString().equals("")){
                fireAllData(field, "", "");
                return 0;
            } else {
                if (help) {
                    fireAllData(field, e, e);
                    return 2;
                }
                int ct = e.dcount(1);
                EDynArray results = new EDynArray();
                for (int i = 1; i <= ct; i++) {
                    // Matching is a case-insensitive substring test, so typing "amt" keeps an
                    // entry such as "TOTAL.AMT".
                    if (e.toString(1, i).toUpperCase().indexOf(word.toString().toUpperCase()) >= 0){
                        results.set(1, -1, e.toString(1,i));
                    }
                }
                if (!"".equals(results.toString())){
                    fireAllData(field, results, results);
                    return 2;
                } else {
                    fireInvalidData(field);
                    return 1;
                }
            }
        }
    }

    public String getReportSource() {
        return reportSource;
    }

    public void setReportSource(String reportSource) {
        this.reportSource = reportSource;
    }
    
}
