/*
 * Keeps report print settings in one dynamic array, where the integer constants are attribute
 * positions read and written through getField and setField. The EDynArray constructor and
 * setReportData(EDynArray) store the caller's object itself. The other constructors,
 * setReportData(ReportPrintOptions) and getReportData wrap their source in a new EDynArray. Fax
 * settings live at attribute 29 and are exchanged as FaxOptions objects.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;

/**
 * Holds report print information as a dynamic array.
 */
public class ReportPrintOptions {
    public static final int TITLE = 1;
    public static final int PAGE_WIDTH = 2;
    public static final int LENGTH = 3;
    public static final int USER_ID = 4;
    public static final int FINISH_DATE = 5;
    public static final int FINISH_TIME = 6;
    public static final int HEADER = 8;
    public static final int FOOTER = 9;
    public static final int FORM = 17;
    public static final int PRINT_ORIENTATION = 18;

    public static final int PRINT_OPTION = 27;
    public static final int PRINT_DUPLEX = 28;
    public static final int FAX_INFORMATION = 29;

    public static final int FORWARD_LIST = 36;

    public static final String HOLD_DATA         = "HOLD";
    public static final String VIEW_DATA         = "VIEW";

    private EDynArray report_information;
    public ReportPrintOptions()
    {
        this.report_information = new EDynArray();
    }

    public ReportPrintOptions(ReportPrintOptions default_information)
    {
        this.report_information = new EDynArray(default_information.getReportData());
    }

    public ReportPrintOptions(EDynArray default_information)
    {
        // The caller's array becomes the backing store, so later changes through either reference
        // affect this object.
        this.report_information = default_information;
    }

    public ReportPrintOptions(Object default_information)
    {
        this.report_information = new EDynArray(default_information);
    }

    public void setField(int key, Object value)
    {
        report_information.set(key,value);
    }

    public EDynArray getField(int key)
    {
        return report_information.get(key);
    }

    public EDynArray getReportData()
    {
        // Returns a new wrapper rather than the field itself, unlike getField, which returns the
        // array's own get result.
        return new EDynArray(report_information);
    }

    public void setReportData( EDynArray data )
    {
        this.report_information = data;
    }

    public void setReportData( ReportPrintOptions data )
    {
        this.report_information = new EDynArray(data.report_information);
    }

    public FaxOptions getFaxOptions()
    {
        // Wraps whatever attribute 29 holds, which may be empty if no fax data was set.
        return new FaxOptions(getField(FAX_INFORMATION));
    }

    public void setFaxOptions(FaxOptions data)
    {
        // Replaces attribute 29 with the fax object's data, discarding what was there.
        setField(FAX_INFORMATION,data.getData());
    }

    @Override
    public String toString()
    {
        return report_information.toString();
    }


}
