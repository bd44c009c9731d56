package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

/**
 * Class representing a record of the PRODUCT file.
 */
public class Product extends StandardFile {

    // ------------------------------------------------------------
    // Data

    /** Field locations. */
    public static final FieldKey DESCRIPTION           = FieldKey.getFieldKey( 1);
    /**
     * Keys built with a second argument share the field number of a whole-field key, here field 1
     * with DESCRIPTION, so they address data inside that field rather than a separate field.
     */
    public static final FieldKey DESC_LINE_1           = FieldKey.getFieldKey( 1,1);
    public static final FieldKey GL_TYPE               = FieldKey.getFieldKey( 2);
    public static final FieldKey STATUS                = FieldKey.getFieldKey( 3);
    public static final FieldKey KEYWORDS              = FieldKey.getFieldKey( 4);
    public static final FieldKey MATRIX_TYPE           = FieldKey.getFieldKey( 6);
    /**
     * Declaration order does not matter; each key's location comes only from the number passed to
     * getFieldKey, so field 5 sits between 4 and 6 without effect.
     */
    public static final FieldKey PRICE_AS_PRODUCT      = FieldKey.getFieldKey( 5);
    public static final FieldKey UOM_QTY               = FieldKey.getFieldKey( 7);
    public static final FieldKey INDEX_TYPE            = FieldKey.getFieldKey( 8);
    public static final FieldKey PRICE_LINE            = FieldKey.getFieldKey( 9);
    public static final FieldKey UNIT_WEIGHT           = FieldKey.getFieldKey(10);
    public static final FieldKey PDW_ID                = FieldKey.getFieldKey(11);
    public static final FieldKey BUY_LINE              = FieldKey.getFieldKey(12);
    public static final FieldKey LOAD_FACTOR           = FieldKey.getFieldKey(13);
    public static final FieldKey COMMODITY_CODE        = FieldKey.getFieldKey(14);
    public static final FieldKey PRODUCT_UMS           = FieldKey.getFieldKey(15);
    public static final FieldKey DEFAULT_UMS           = FieldKey.getFieldKey(16);
    public static final FieldKey PROCURE_GROUP         = FieldKey.getFieldKey(18);
    public static final FieldKey SELECT_CODE           = FieldKey.getFieldKey(19);
    public static final FieldKey SORT_CODE             = FieldKey.getFieldKey(20);
    public static final FieldKey RANK                  = FieldKey.getFieldKey(21);
    public static final FieldKey TAX_EXEMPT            = FieldKey.getFieldKey(22);
    public static final FieldKey TAX_EXEMPT_CODE       = FieldKey.getFieldKey(23);
    public static final FieldKey CATALOG_NUMBER        = FieldKey.getFieldKey(24);
    public static final FieldKey TPCX_INFO             = FieldKey.getFieldKey(25);
    public static final FieldKey TPCX_IS_RATIONALIZED  = FieldKey.getFieldKey(25,1);
    public static final FieldKey TPCX_RATIONALIZED_DATETIME = FieldKey.getFieldKey(25,2);
    public static final FieldKey TPCX_IS_DEAD_STOCK    = FieldKey.getFieldKey(25,3);
    public static final FieldKey TPCX_DEAD_STOCK_DATETIME = FieldKey.getFieldKey(25,4);
    public static final FieldKey CREATED_DATA          = FieldKey.getFieldKey(26);
    public static final FieldKey DATE_CREATED          = FieldKey.getFieldKey(26,1);
    public static final FieldKey TIME_CREATED          = FieldKey.getFieldKey(26,2);
    public static final FieldKey USER_CREATED          = FieldKey.getFieldKey(26,3);
    public static final FieldKey LAST_DEMAND_CALC      = FieldKey.getFieldKey(29);
    public static final FieldKey SALES_HITS            = FieldKey.getFieldKey(30);
    public static final FieldKey DEMAND_DAY            = FieldKey.getFieldKey(31);
    public static final FieldKey LEADTIME              = FieldKey.getFieldKey(32);
    public static final FieldKey MIN_MEDIAN_SALE       = FieldKey.getFieldKey(33);
    public static final FieldKey ECONOMIC_ORDER_QTY    = FieldKey.getFieldKey(34);
    public static final FieldKey PER_UM                = FieldKey.getFieldKey(35,1);
    public static final FieldKey PER_QTY               = FieldKey.getFieldKey(35,2);
    public static final FieldKey FORECAST_INFO         = FieldKey.getFieldKey(39);
    public static final FieldKey REC_OQ                = FieldKey.getFieldKey(42);
    public static final FieldKey STOCK                 = FieldKey.getFieldKey(43);
    public static final FieldKey DEMAND_PERIOD         = FieldKey.getFieldKey(44);
    public static final FieldKey RAW_HITS              = FieldKey.getFieldKey(45);
    public static final FieldKey RAW_DEMAND            = FieldKey.getFieldKey(46);
    public static final FieldKey DAYS_OUT              = FieldKey.getFieldKey(47);
    public static final FieldKey HI_TRANSACTION_QTY    = FieldKey.getFieldKey(49);
    public static final FieldKey EXCEPTIONAL_QTY_EXCLUDE = FieldKey.getFieldKey(50);
    public static final FieldKey COMPONENT_QTYS        = FieldKey.getFieldKey(52);
    public static final FieldKey COMPONENT_PNS         = FieldKey.getFieldKey(53);
    public static final FieldKey KIT_PNS               = FieldKey.getFieldKey(54);
    public static final FieldKey SUBSTITUTES           = FieldKey.getFieldKey(55);
    public static final FieldKey SUBSTITUTE_BRANCHES   = FieldKey.getFieldKey(56);
    public static final FieldKey SUBSTITUTE_NOTES      = FieldKey.getFieldKey(57);
    /**
     * Kept for existing callers; the deprecation only produces compiler warnings where field 58 is
     * still referenced.
     */
    @Deprecated
    public static final FieldKey DONT_FORGET_MSG       = FieldKey.getFieldKey(58);
    public static final FieldKey ADD_DEMAND_BASE       = FieldKey.getFieldKey(60);
    public static final FieldKey PRICE_UPDATE_IDS      = FieldKey.getFieldKey(63);
    /**
     * Field 63 is reachable through both PRICE_UPDATE_IDS and UPC_NUMBERS, so writing through
     * either name changes the same stored data; fields 66, 89, 95, 143 and 153 below are shared
     * the same way.
     */
    public static final FieldKey UPC_NUMBERS           = FieldKey.getFieldKey(63);
    public static final FieldKey PRIMARY_UPC           = FieldKey.getFieldKey(63,1);
    public static final FieldKey ADD_DEMAND            = FieldKey.getFieldKey(64);
    public static final FieldKey ALTERNATE_DESCRIPTION = FieldKey.getFieldKey(66);
    public static final FieldKey BID_DESCRIPTION       = FieldKey.getFieldKey(66);
    public static final FieldKey MERGE_PN              = FieldKey.getFieldKey(67);
    public static final FieldKey HAZARD_DATA           = FieldKey.getFieldKey(80);
    public static final FieldKey CENTRAL_WHSE_TYPE     = FieldKey.getFieldKey(83);
    public static final FieldKey FREIGHT_FACTOR        = FieldKey.getFieldKey(84);
    public static final FieldKey COMPONENT_COMMENTS    = FieldKey.getFieldKey(85);
    public static final FieldKey KIT_OPTIONS           = FieldKey.getFieldKey(86);
    public static final FieldKey COMPONENT_SPOIL       = FieldKey.getFieldKey(87);
    public static final FieldKey POINT_CALC_TYPE       = FieldKey.getFieldKey(88);
    public static final FieldKey UET_DATA              = FieldKey.getFieldKey(89);
    public static final FieldKey INV_ACCT_OVRD         = FieldKey.getFieldKey(89);
    public static final FieldKey STOCK_ITEM            = FieldKey.getFieldKey(90);
    public static final FieldKey CERTIFICATION_REQUIRED = FieldKey.getFieldKey(91);
    public static final FieldKey BUDGET_GROUP          = FieldKey.getFieldKey(92);
    public static final FieldKey XREF_DATA             = FieldKey.getFieldKey(93);
    public static final FieldKey SUBSTITUTE_TYPE       = FieldKey.getFieldKey(95);
    public static final FieldKey PROD_REL_TYPE         = FieldKey.getFieldKey(95);
    public static final FieldKey SUBSTITUTE_SUGGESTED_QTY = FieldKey.getFieldKey(96);
    public static final FieldKey TEST_DATE             = FieldKey.getFieldKey(97);
    public static final FieldKey TEMP_NEW_LOC          = FieldKey.getFieldKey(98);
    public static final FieldKey TWO_DIGIT             = FieldKey.getFieldKey(99);
    public static final FieldKey WIP_ORDER_DATA        = FieldKey.getFieldKey(100);
    public static final FieldKey WIP_ORDER             = FieldKey.getFieldKey(100,1);
    public static final FieldKey WIP_QTY               = FieldKey.getFieldKey(100,2);
    public static final FieldKey WIP_PRICE_OPTION      = FieldKey.getFieldKey(100,3);
    public static final FieldKey WIP_COST_OPTION       = FieldKey.getFieldKey(100,4);
    public static final FieldKey WIP_SERIAL_NUM_OPTION = FieldKey.getFieldKey(100,6);
    public static final FieldKey WIP_SERIAL_NUM_MASK   = FieldKey.getFieldKey(100,7);
    public static final FieldKey TREAD_DEPTH           = FieldKey.getFieldKey(103);
    public static final FieldKey PREPAID_FET           = FieldKey.getFieldKey(104);
    public static final FieldKey DIRECT_ORDER_INFO     = FieldKey.getFieldKey(105);
    public static final FieldKey DIRECT_ORDER_FLAG     = FieldKey.getFieldKey(105,1);
    public static final FieldKey DIRECT_ORDER_VEND     = FieldKey.getFieldKey(105,2);
    public static final FieldKey DYNAMIC_KIT           = FieldKey.getFieldKey(106);
    public static final FieldKey DUTY_CODE             = FieldKey.getFieldKey(107);
    public static final FieldKey DUTY_HARM_CODE        = FieldKey.getFieldKey(107,1);
    public static final FieldKey MANU_COUNTRY          = FieldKey.getFieldKey(107,2);
    public static final FieldKey MSDS_ID               = FieldKey.getFieldKey(109);
    public static final FieldKey ADD_DEMAND_PIL_FLGS   = FieldKey.getFieldKey(110);
    public static final FieldKey ADD_DEMAND_EXP        = FieldKey.getFieldKey(111);
    public static final FieldKey ADD_DEMAND_TO_BR      = FieldKey.getFieldKey(112);
    public static final FieldKey ADD_DEMAND_FROM_BR    = FieldKey.getFieldKey(113);
    public static final FieldKey ADD_DEMAND_CUS_INFO   = FieldKey.getFieldKey(114);
    public static final FieldKey AUTHORIZED_BRANCHES   = FieldKey.getFieldKey(118);
    public static final FieldKey MASTER_PN             = FieldKey.getFieldKey(119);
    public static final FieldKey SERVICE_TIME          = FieldKey.getFieldKey(120);
    public static final FieldKey SPECIAL_VOL           = FieldKey.getFieldKey(121);
    public static final FieldKey ORD_INV_FACTOR        = FieldKey.getFieldKey(122);
    public static final FieldKey SECONDARY_BLINES      = FieldKey.getFieldKey(124);
    public static final FieldKey BLINES_BUY_PKGS       = FieldKey.getFieldKey(125);
    public static final FieldKey BUY_PKG_DIV_OVRD      = FieldKey.getFieldKey(126);
    public static final FieldKey DISABLE_DUP_FLAG      = FieldKey.getFieldKey(127);
    public static final FieldKey PRD_ZONE              = FieldKey.getFieldKey(128);
    public static final FieldKey PRD_ZONE_EXCLUDE      = FieldKey.getFieldKey(129);
    public static final FieldKey SOE_RESTRICT_PRICE    = FieldKey.getFieldKey(130);
    public static final FieldKey SECONDARY_SERIAL_NUM  = FieldKey.getFieldKey(131);
    @Deprecated
    public static final FieldKey REMINDER_NOTE_BRANCH  = FieldKey.getFieldKey(132);
    @Deprecated
    public static final FieldKey REMINDER_NOTE_AREA    = FieldKey.getFieldKey(133);
    public static final FieldKey LENGTH                = FieldKey.getFieldKey(134);
    public static final FieldKey WIDTH                 = FieldKey.getFieldKey(135);
    public static final FieldKey DEPTH                 = FieldKey.getFieldKey(136);
    public static final FieldKey EXCL_ONHOLD           = FieldKey.getFieldKey(137,1);
    public static final FieldKey EXCL_LEVEL            = FieldKey.getFieldKey(137,2);
    public static final FieldKey MOD_PROC_STEPS        = FieldKey.getFieldKey(138);
    public static final FieldKey MOD_PROC_LEAD         = FieldKey.getFieldKey(139);
    public static final FieldKey WIZARD_SUB            = FieldKey.getFieldKey(140);
    public static final FieldKey WIZARD_TAG_DATA       = FieldKey.getFieldKey(141);
    public static final FieldKey ASN_CONTAINER_ACCEPT  = FieldKey.getFieldKey(142);
    public static final FieldKey PARENT_TAG_ALONG      = FieldKey.getFieldKey(144);
    public static final FieldKey TAG_ALONGS            = FieldKey.getFieldKey(143);
    public static final FieldKey RELATED_PRODUCTS      = FieldKey.getFieldKey(143);
    public static final FieldKey COMP_KEYS             = FieldKey.getFieldKey(145);
    public static final FieldKey PRORATE               = FieldKey.getFieldKey(146);
    public static final FieldKey GL_OVERRIDE           = FieldKey.getFieldKey(151);
    public static final FieldKey ITEM_TAG_LABEL_PER    = FieldKey.getFieldKey(152);
    public static final FieldKey TAG_ALONG_SPLIT       = FieldKey.getFieldKey(153);
    public static final FieldKey LOC_CLASS             = FieldKey.getFieldKey(153);
    public static final FieldKey GIFT_CARD             = FieldKey.getFieldKey(154);
    public static final FieldKey REMOVE_PARENT         = FieldKey.getFieldKey(157);
    public static final FieldKey CUT_PRODUCT           = FieldKey.getFieldKey(158);
    public static final FieldKey EXCL_RMNT_PCT         = FieldKey.getFieldKey(159);
    public static final FieldKey EXCL_RMNT_QTY         = FieldKey.getFieldKey(160);
    public static final FieldKey UM_NO_CUTS            = FieldKey.getFieldKey(162);
    public static final FieldKey DIM_PROD_TYPE         = FieldKey.getFieldKey(163);
    public static final FieldKey DIM_PROD_CHILD_INFO   = FieldKey.getFieldKey(164);
    public static final FieldKey EXCL_EDI_856_DIR      = FieldKey.getFieldKey(165);
    public static final FieldKey AVALARA_TAX_CODE      = FieldKey.getFieldKey(166);
    public static final FieldKey EAN_CODE              = FieldKey.getFieldKey(167);
    public static final FieldKey CHILD_DIMENSIONS      = FieldKey.getFieldKey(168);
    public static final FieldKey DIM_CHILD_PROODUCT_ID = FieldKey.getFieldKey(169);
    public static final FieldKey WEB_READY             = FieldKey.getFieldKey(170);
    public static final FieldKey MTR_REQUIRED          = FieldKey.getFieldKey(171);
    public static final FieldKey MIN_RMNT_QTY          = FieldKey.getFieldKey(174,1);
    public static final FieldKey MIN_RMNT_COST         = FieldKey.getFieldKey(174,2);
    public static final FieldKey COUPON_ID             = FieldKey.getFieldKey(175);
    public static final FieldKey KEY_SYSTEM            = FieldKey.getFieldKey(176,1);
    public static final FieldKey STATES_EXCLUDE        = FieldKey.getFieldKey(177,1);
    public static final FieldKey STATES_INCLUDE        = FieldKey.getFieldKey(177,2);
    public static final FieldKey PRODUCT_LIMITS        = FieldKey.getFieldKey(178);
    public static final FieldKey PRODUCT_LIMIT_EXCEPTIONS = FieldKey.getFieldKey(179);
    public static final FieldKey AVALARA_ALWAYS_TAX    = FieldKey.getFieldKey(180);
    public static final FieldKey EXCL_CROSS_DOCK       = FieldKey.getFieldKey(181);
    public static final FieldKey WOE_SUGGESTED_BUFFER_DAYS = FieldKey.getFieldKey(182);
    public static final FieldKey EXCL_GP_CHECK         = FieldKey.getFieldKey(183);
    public static final FieldKey UPC_UOMS              = FieldKey.getFieldKey(184);
    public static final FieldKey PRIMARY_UOM           = FieldKey.getFieldKey(184, 1);
    public static final FieldKey LICENSE_FLAG          = FieldKey.getFieldKey(185);
    public static final FieldKey LICENSE_FIELDS        = FieldKey.getFieldKey(186);

    /**
     * Both keys sit in field 187 at positions 1 and 2, and no whole-field key for 187 is declared.
     */
    public static final FieldKey KYKLO_SKU             = FieldKey.getFieldKey(187, 1);
    public static final FieldKey KYKLO_BRAND           = FieldKey.getFieldKey(187, 2);

    /**
     * These product status codes are single-character strings "1" through "9", so compare them as
     * text with equals.
     */
    public static final String STOCK_STATUS    = "1";
    public static final String NONSTOCK_ITEM   = "2";
    public static final String MISC_CHARGE     = "3";
    public static final String DELETE_ITEM     = "4";
    public static final String REVIEW_ITEM     = "5";
    public static final String COMMENT_ITEM    = "6";
    public static final String PURGE_ITEM      = "7";
    public static final String TEMP_ITEM       = "8";
    public static final String LOT_ITEM        = "9";

    /**
     * Cached price-line default UM positions; null means not loaded yet, and getPriceLineDfltUMs
     * loads it on first use.
     */
    private EDynArray plne_dflt_ums;
    /**
     * Cached price-line UM names, loaded and cleared together with plne_dflt_ums so the two always
     * come from the same price line.
     */
    private EDynArray plne_ums;
    
    // dimensional product types
    
    public static final String DIM_PRODUCT_FILTER = "FILTER";
    /**
     * Dimensional product type names are plain upper-case strings, compared as text.
     */
    public static final String DIM_PRODUCT_DAMPER = "DAMPER";
    public static final String DIM_PRODUCT_STUD   = "STUD";
    
    /**
     * Used only by loadProductData to report a failed subroutine call.
     */
    private static final Logger LOGGER = Logger.getLogger(Product.class);

    // ------------------------------------------------------------
    // Constructors

    /** Construct a Product object, reading its PRODUCT record. */
    public Product(String prd_id) {
        // A missing PRODUCT record still produces an object, because getPrdRec substitutes an
        // empty array for a null read; the record is never flagged as new here.
        this(prd_id, getPrdRec(prd_id), false);
    }

    /** Construct a Product object from PRODUCT data only. */
    public Product(String prd_id, EDynArray prd_array) {
        // No file read happens; the caller's array is taken as the record's contents.
        this(prd_id, prd_array, false);
    }

    /** Construct a Product object from PRODUCT data, specifying if it should be flagged as new.
     * @param prd_id the prd_id of this Product
     * @param prd_array PRODUCT data
     * @param new_item whether to flag this record as new. 
     * */
    public Product(String prd_id, EDynArray prd_array, boolean new_item) {
        // The file name "PRODUCT" is handed to the base class, which owns the record.
        super("PRODUCT");
        // Calls this class's overridden setValue with view_only false, so the price-line cache
        // starts cleared for the new record.
        setValue(prd_id, prd_array, new_item, false);
    }

    /**
     * Sets this Product object to use the supplied data. Overrides base-class behavior
     * to reset priceline data as well.
     */
    @Override
    public void setValue(String id, EDynArray new_rec, boolean new_item, boolean view_only) {
        // The base class stores the new record first; the cache reset below must follow so later
        // UM lookups use the new record's price line.
        super.setValue(id, new_rec, new_item, view_only);

        // Invalidate any cached priceline data.
        plne_dflt_ums = null;
        // Clearing both fields together makes the next getPriceLineDfltUMs or getPriceLineUMs call
        // reread PRICE.LINE for the new PRICE_LINE value.
        plne_ums = null;
    }

    /** Get the UoM position for the default UoM specified by the supplied order mode. */
    protected int getDefaultPerPosition(String order_mode) {
        // Two lookups: the order mode picks a slot in DEFAULT_UMS, and the number in that slot is
        // the UM position returned. A null order_mode throws on the first equals call.
        int per_pos;

        // Get the position of the default UM for the specified order_mode.
        if(order_mode.equals("S")) per_pos = 1;
        else if(order_mode.equals("P")) per_pos = 2;
        else if(Tools.uniInt(order_mode) > 0) per_pos = Tools.uniInt(order_mode);
        else if(order_mode.equals("T")) per_pos = 3;
        else if(order_mode.equals("A")) per_pos = 4;
        else if(order_mode.equals("I")) per_pos = 5;
        else per_pos = 1;

        // Now get the UM position stored at that position of the default UMs.

        int um_pos = Tools.uniInt(getEField(DEFAULT_UMS).get(1,per_pos));

        // Fall back to the priceline defaults when the product has none.

        if(um_pos < 1) um_pos = Tools.uniInt(getPriceLineDfltUMs().get(1,per_pos));

        // Callers use this UM position, not the slot number, as an index into PRODUCT_UMS, UOM_QTY
        // or the price line UMs.
        return um_pos;
    }

    /** Get the alphanumeric value for the default UoM specified by the supplied order mode. */
    public String getDefaultPerAlpha(String order_mode) {

        // per_pos holds the UM position from getDefaultPerPosition, which may already have loaded
        // the price-line cache.
        int per_pos = getDefaultPerPosition(order_mode);
        EDynArray pn_ums = getEField(PRODUCT_UMS);
        String per_alpha = "";

        // Whether the product has any UMs of its own decides which list supplies the name; product
        // and price-line UMs are never mixed.
        if(pn_ums.toString().equals("")) // no product UMs, use the priceline UMs
        {
            // Falls back to the first price-line UM when the chosen position is empty, including
            // when the position is below 1. An empty price line gives an empty string.
            per_alpha = getPriceLineUMs().toString(1,per_pos);

            if(per_alpha.equals("")) per_alpha = getPriceLineUMs().toString(1, 1);
        }
        else
        {
            per_alpha = pn_ums.toString(1,per_pos);
            // Same rule as the price-line branch: an empty entry at the chosen position falls back
            // to the product's first UM.
            if(per_alpha.equals("")) per_alpha = pn_ums.toString(1, 1);
        }

        return per_alpha;
    }

    /** Get the quantity for the default UoM specified by the supplied order mode. */
    public int getDefaultPerQty(String order_mode) {
        int per_qty;
        int per_pos;

        per_pos = getDefaultPerPosition(order_mode);
        // The quantity is read from UOM_QTY at the same UM position as the name in
        // getDefaultPerAlpha, so the two arrays must stay aligned by position.
        per_qty = Tools.uniInt(getEField(UOM_QTY).toString(1,per_pos));

        // Fall back to the first quantity, but never less than 1.
        if(per_qty < 1) per_qty = Math.max(Tools.uniInt(getEField(UOM_QTY).toString(1, 1)), 1);

        // Always at least 1, so callers can divide by it.
        return per_qty;
    }

    /** Get a two-element per array for the default UoM specified by the supplied order mode. */
    public EDynArray getDefaultPer(String order_mode) {

        // The result has the quantity in element 1 and the UM name in element 2. Each helper
        // repeats the position lookup, but the price-line read is cached after the first one.
        EDynArray per_array = new EDynArray();

        per_array.set(1, getDefaultPerQty(order_mode) + "");
        per_array.set(2, getDefaultPerAlpha(order_mode));

        return per_array;
    }

    /** Get a list of UoMs available for this product. */
    public EDynArray getAllUMs() {
        EDynArray ums = getEField(PRODUCT_UMS);
        // When the product's UM field equals the empty string, the price line's UM list is
        // returned instead. The returned array may be the cached price-line object itself.
        if(ums.equals("")) ums = getPriceLineUMs();
        return ums;
    }

    /** Get the UoM qtys available for this product. */
    public EDynArray getAllUMQtys() {
        // Unlike getAllUMs, there is no price-line fallback, so a product without its own
        // quantities returns whatever UOM_QTY holds, possibly empty.
        EDynArray qtys = getEField(UOM_QTY);
        return qtys;
    }

    @Override
    public void setField(FieldKey key, Object value) {
        // The base class records the value first; the cache check follows so a new price line is
        // seen on the next UM lookup.
        super.setField(key, value);
        // The key is compared by reference, so only the PRICE_LINE constant itself clears the
        // cache. Without the reset, default UMs would keep coming from the old price line.
        if(key == PRICE_LINE) {
            plne_dflt_ums = null;
            plne_ums = null;
        }
    }

    /** Get the product description. */
    public String getDescription() {
        return getField(DESCRIPTION).toString().replace('\u00FD', '\n');
    }

    /** Set the product description. */
    public void setDescription(String description) {
        setField(DESCRIPTION, description.replace('\n', '\u00FD'));
    }

    public String getAddlKeywords() {
        EDynArray tmpAddKey = Tools.convertArrayToDynArray(getField(KEYWORDS));

        // Entries are counted and indexed from 1. Trimming only changes entry contents, so the
        // count stays the same during the loop.
        for(int i=1; i <= Tools.dcount(tmpAddKey, '\u00FD'); i++)
            tmpAddKey.set(1, i, Tools.trim(tmpAddKey.get(1, i), ' '));

        return Tools.trim(tmpAddKey, '\u00FD').replace('\u00FD', '\n');
    }

    public void setAddlKeywords(String key_words) {
        EDynArray tmpAddKey = Tools.convertArrayToDynArray(key_words.replace('\n', '\u00FD'));

        for(int i=1; i <= Tools.dcount(tmpAddKey, '\u00FD'); i++)
            tmpAddKey.set(1, i, Tools.trim(tmpAddKey.get(1, i), ' '));

        // Trimming the delimiter from the whole list before storing keeps stored keywords in the
        // same form getAddlKeywords reads back.
        setField(KEYWORDS, Tools.trim(tmpAddKey, '\u00FD'));
    }

    /** Explicitly set the priceline UM data for this product. */
    public void setPriceLineData(EDynArray pline_dflt_ums, EDynArray pline_ums) {
        // Supplying the arrays skips the PRICE.LINE read. A later setValue or setField(PRICE_LINE)
        // discards them, and passing null makes the next getter load from the file.
        this.plne_dflt_ums = pline_dflt_ums;
        this.plne_ums = pline_ums;
    }

    /** Get the priceline default UM data for this product. */
    public EDynArray getPriceLineDfltUMs() {
        // One load fills both cache fields, so after either getter runs, the other returns without
        // a read.
        if(plne_dflt_ums == null) loadPriceLineData();
        return plne_dflt_ums;
    }

    /** Get the priceline UM data for this product. */
    public EDynArray getPriceLineUMs() {
        // Returns the cached array itself, not a copy, so changes by the caller affect later UM
        // lookups on this object.
        if(plne_ums == null) loadPriceLineData();
        return plne_ums;
    }

    /** Load priceline UM data for this record. */
    private void loadPriceLineData() {

        // The order of keys fixes the order of the returned arrays: index 0 holds default UMs and
        // index 1 holds UM names.
        FieldKey keys[] = { PriceLine.DEFAULT_UM, PriceLine.UM };
        String pl_id = getField(PRICE_LINE);

        // Reads only the two requested fields of the PRICE.LINE record named by this product's
        // PRICE_LINE field.
        EDynArray pl_data[] = Tools.readRecord("PRICE.LINE", pl_id, keys);

        // A missing price line leaves both caches as empty arrays rather than null, so lookups
        // return empty values and the read is not repeated for this record.
        if(pl_data == null) {
            plne_dflt_ums = new EDynArray();
            plne_ums = new EDynArray();
        } else {
            plne_dflt_ums = pl_data[0];
            plne_ums = pl_data[1];
        }
    }

    /** Load and return PRODUCT data. */
    private static EDynArray getPrdRec(String pn) {
        // Used only by the single-argument constructor; a missing record becomes an empty array so
        // construction never fails on a null.
        EDynArray result = Tools.readRecord("PRODUCT", pn);
        return(result == null) ? new EDynArray() : result;
    }
    
    /**
     * Static helper that fills two arrays the caller supplies, the product record and the product
     * branch record, through a subroutine call instead of direct file reads.
     */
    public static void loadProductData(String pn, EDynArray prd_rec, EDynArray prd_br_rec) {
        EclipseSubroutine subr;

        //3 args where the 1st is the id; 2nd and 3rd are arrays to return values
        int arg_count = 3;
        // Argument slots are zero-based: slot 0 carries the product id in, and slots 1 and 2 bring
        // the two records back.
        int arg_idx = 0;

        try {
           // The subroutine is created with three slots to match the one input and two outputs
           // read below.
           subr = new EclipseSubroutine("JAVA.LOAD.PRD.DATA", arg_count);

           subr.setArg(arg_idx++, pn);

           // Only slot 0 is set before the call; slots 1 and 2 are read afterwards.
           subr.call();

           // The index is reset and pre-incremented, so the reads below take slots 1 and 2, not 0
           // and 1.
           arg_idx = 0;
           prd_rec.setValue(subr.getArg(++arg_idx));
           // If the first copy succeeds and this one throws, prd_rec is already filled while
           // prd_br_rec is left unchanged.
           prd_br_rec.setValue(subr.getArg(++arg_idx));

        } catch(Exception e) {
            // Failures are logged and swallowed, so the caller gets no exception and must judge
            // success from the arrays' contents.
            LOGGER.error("Failed to complete call to subroutine JAVA.LOAD.PRD.DATA.", e);
        }
    }
}
