/*
 * Loads one record of the REP.DESIGNS file by its id and names the attribute positions within it.
 * The constructor passes the file name to StandardFile, stores the id, and then reads the record
 * into new_rec. The FieldKey constants map report-design attributes to numbers 2 to 50. Attribute
 * 1, 35 to 39 and 49 have no key here.
 */
package com.obnedor.files;

import com.obnedor.Tools;

public class ReportDesign extends StandardFile
{
    public ReportDesign(String    file_id)
    {
        // The superclass call must come first, and getReportData uses id, so the id has to be
        // assigned before that call.
        super("REP.DESIGNS");
        this.id = file_id;
        getReportData();
    }

    /**
     * Because this is called from the constructor, an overriding subclass version runs before that
     * subclass's own field initialisers.
     */
    protected void getReportData()
    {
        new_rec = Tools.readRecord("REP.DESIGNS",id);
    }

    /**
     * Each key is an attribute number within the record read into new_rec.
     */
    public static final FieldKey  FILE_NAME      = FieldKey.getFieldKey(2);

    public static final FieldKey  SELECTS        = FieldKey.getFieldKey(3);
    public static final FieldKey  DICTS          = FieldKey.getFieldKey(4);
    public static final FieldKey  TOTALS         = FieldKey.getFieldKey(5);
    public static final FieldKey  WIDTHS         = FieldKey.getFieldKey(6);
    public static final FieldKey  HEADERS        = FieldKey.getFieldKey(7);
    public static final FieldKey  BREAKONS       = FieldKey.getFieldKey(8);
    public static final FieldKey  TITLE          = FieldKey.getFieldKey(9);
    public static final FieldKey  RSELECT        = FieldKey.getFieldKey(10);
    public static final FieldKey  PROMPTS        = FieldKey.getFieldKey(11);
    public static final FieldKey  VALS           = FieldKey.getFieldKey(12);
    public static final FieldKey  DVALS          = FieldKey.getFieldKey(13);
    public static final FieldKey  SPACES         = FieldKey.getFieldKey(14);
    public static final FieldKey  DCOMM          = FieldKey.getFieldKey(15);
    public static final FieldKey  CDLM           = FieldKey.getFieldKey(16);
    public static final FieldKey  RDLM           = FieldKey.getFieldKey(17);
    public static final FieldKey  TRIMB          = FieldKey.getFieldKey(18);
    public static final FieldKey  PRINT_LABEL    = FieldKey.getFieldKey(19);
    public static final FieldKey  LABEL_SPECS    = FieldKey.getFieldKey(20);
    public static final FieldKey  PRINT_PROMPT   = FieldKey.getFieldKey(21);
    public static final FieldKey  ADDL_PROMPT    = FieldKey.getFieldKey(22);
    public static final FieldKey  WRITER         = FieldKey.getFieldKey(23);
    public static final FieldKey  CREATED_DATE   = FieldKey.getFieldKey(24);
    public static final FieldKey  DCOMM_PROMPT   = FieldKey.getFieldKey(25);
    public static final FieldKey  DICT_PROMPTS   = FieldKey.getFieldKey(26);
    public static final FieldKey  SS_PROMPTS     = FieldKey.getFieldKey(27);
    public static final FieldKey  SS_VALS        = FieldKey.getFieldKey(28);
    public static final FieldKey  SS_DVALS       = FieldKey.getFieldKey(29);
    public static final FieldKey  SS_DATA        = FieldKey.getFieldKey(30);
    public static final FieldKey  TOT_WIDTH      = FieldKey.getFieldKey(31);
    public static final FieldKey  HELP_NOTES     = FieldKey.getFieldKey(32);
    public static final FieldKey  SAMPLE_COUNT   = FieldKey.getFieldKey(33);
    public static final FieldKey  SEL_TM         = FieldKey.getFieldKey(34);

    /**
     * Numbering resumes at 40 after 34, so keys 35 to 39 are not defined.
     */
    public static final FieldKey DFLT_VALUES     = FieldKey.getFieldKey(40);
    public static final FieldKey UPDATE_TYPES    = FieldKey.getFieldKey(41);
    public static final FieldKey DSELECTS        = FieldKey.getFieldKey(42);
    public static final FieldKey CONJGS          = FieldKey.getFieldKey(43);
    public static final FieldKey SVALS           = FieldKey.getFieldKey(44);
    public static final FieldKey OPERANDS        = FieldKey.getFieldKey(45);
    public static final FieldKey SORT_DATA       = FieldKey.getFieldKey(46);
    public static final FieldKey PRINT_LINE      = FieldKey.getFieldKey(47);
    public static final FieldKey ADV_SEL         = FieldKey.getFieldKey(48);

    /**
     * Attribute 49 is skipped, and the ODBC data sits at attribute 50.
     */
    public static final FieldKey ODBC_INFO       = FieldKey.getFieldKey(50);
}
