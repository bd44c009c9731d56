/*
 * Holds one ledger detail record as a dynamic array in the inherited new_rec, filled either
 * through the JAVA.GET.LD subroutine or from an array the caller supplies. Callers read and write
 * it through the OrderFieldKey constants at the bottom, whose am_pos, vm_pos and svm_pos choose
 * the attribute, value and subvalue. Getters return EDynArray pieces or their string forms, while
 * the setters and the two delete helpers change new_rec in place. No method in this class writes
 * the record back anywhere; getLDArray hands the live array to whoever does.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.intuit.dms.framework.logging.Logger;

/**
 * Every accessor below works on new_rec, which comes from AbstractFile; ledger_id and ld_id are
 * only stored here and returned by getLedgerID and getLDID.
 */
public class LedgerDetail extends AbstractFile
{
    private String ledger_id;
    private String ld_id;

    /**
     * Loads the record at construction; if the subroutine call fails, getRec logs the error and
     * new_rec ends up as an empty array rather than the constructor throwing.
     */
    public LedgerDetail(String ledger_id, String ldid)
    {
        super("");
        this.ledger_id = ledger_id;
        this.ld_id = ldid;
        // Assigned after super(""), so this replaces whatever the parent constructor left in
        // new_rec.
        this.new_rec = getRec(ledger_id, ldid);
    }

    /**
     * Builds new_rec from the text form of ld_array instead of keeping the passed object, so this
     * instance holds its own EDynArray.
     */
    public LedgerDetail(String ledger_id, String ldid, EDynArray ld_array)
    {
        super("");
        this.ledger_id = ledger_id;
        this.ld_id = ldid;
        this.new_rec = new EDynArray(ld_array.toString());
    }

    /**
     * An empty ldid skips the subroutine and yields a blank record, which suits a detail line not
     * yet stored. A null ldid throws NullPointerException at isEmpty.
     */
    public static LedgerDetail readLedgerDetail(String ledger_id, String ldid)
    {
        EDynArray rec;

        if (ldid.isEmpty())
        {
            rec = new EDynArray();
        } else {
            rec = getRec(ledger_id, ldid);
        }        

        // Goes through the array-taking constructor, so rec is parsed once more from its string
        // form.
        return new LedgerDetail(ledger_id,ldid,rec);
    }

    /**
     * Uses only key.am_pos plus the explicit positions; any vm_pos or svm_pos inside the key is
     * ignored here.
     */
    public EDynArray getEField(OrderFieldKey key,int vm,int svm)
    {
        return new_rec.get(key.am_pos, vm,svm);
    }

    /**
     * Same lookup as the matching getEField overload; both exist for callers of either name.
     */
    public EDynArray getUniField(OrderFieldKey key,int vm,int svm)
    {
        return new_rec.get(key.am_pos, vm,svm);
    }

    public EDynArray getEField(OrderFieldKey key,int vm)
    {
        return new_rec.get(key.am_pos, vm);
    }

    public EDynArray getUniField(OrderFieldKey key,int vm)
    {
        return new_rec.get(key.am_pos, vm);
    }

    /**
     * Chooses how deep to read from the positions stored in the key. For example, a key with
     * am_pos 67, vm_pos 3 and svm_pos 0 fails the first test, passes the second and reads get(67,
     * 3); with vm_pos 0 it reads all of attribute 67 whatever svm_pos holds.
     */
    public EDynArray getEField(OrderFieldKey key)
    {
        if(key.vm_pos <= 0)
        {
            return new_rec.get(key.am_pos);
        }
        if(key.svm_pos <= 0)
        {
            return new_rec.get(key.am_pos, key.vm_pos);
        }

        return new_rec.get(key.am_pos, key.vm_pos, key.svm_pos);
    }

    /**
     * Unlike getEField(key), this always returns the whole attribute even when the key carries
     * value or subvalue positions.
     */
    public EDynArray getUniField(OrderFieldKey key)
    {
        return new_rec.get(key.am_pos);
    }

    /**
     * The string overloads delegate to getEField, so they follow the same position rules,
     * including the key-driven choice in the one-argument form.
     */
    public String getField(OrderFieldKey key,int vm,int svm)
    {
        return getEField(key, vm,svm).toString();
    }

    public String getField(OrderFieldKey key,int vm)
    {
        return getEField(key,vm).toString();
    }

    public String getField(OrderFieldKey key)
    {
        return getEField(key).toString();
    }

    /**
     * Passes the key object itself to EDynArray, while the overloads below pass only am_pos with
     * explicit positions.
     */
    public void setField(OrderFieldKey key, Object value)
    {
        new_rec.set(key, value);
    }

    /**
     * gen is the value position within attribute am_pos; deleteSVMField relies on this to write
     * back one whole value.
     */
    public void setField(OrderFieldKey key,int gen, Object value)
    {
        new_rec.set(key.am_pos, gen, value);
    }

    public void setField(OrderFieldKey key,int vm, int svm, Object value)
    {
        new_rec.set(key.am_pos, vm, svm, value);
    }

    //delete value mark quickly
    public void deleteVMField(OrderFieldKey key,int vm)
    {
        // getEField(key) returns the field as a separate array, so its values sit under attribute
        // 1 of drec; that is why the delete uses position 1 and vm, and why the edited copy must
        // be written back with setField.
        EDynArray drec = getEField(key);
        // Counts are 1-based as in the other calls here; with a key whose vm_pos is 0 the whole
        // attribute is fetched, one value removed and the rest written back.
        drec.delete(1, vm);
        setField(key, drec);
    }

    //delete SVM quickly
    public void deleteSVMField(OrderFieldKey key,int vm,int svm)
    {
        // Pulls out value vm alone, so within drec its subvalues are addressed as attribute 1,
        // value 1.
        EDynArray drec = getEField(key, vm);
        drec.delete(1, 1, svm);
        // Writes the shortened value back into the same value position it came from.
        setField(key,vm,drec);
    }

    public String getLedgerID()
    {
        return ledger_id;
    }

    public String getLDID()
    {
        return ld_id;
    }

    /**
     * Returns the same object held in new_rec, so a caller's edits to it change this record, and
     * later setField calls show up in it.
     */
    public EDynArray getLDArray()
    {
        return new_rec;
    }

    /**
     * Shared by the first constructor and readLedgerDetail.
     */
    private static EDynArray getRec(String ledger_id, String ldid)
    {
        EDynArray temp_rec;
        // The subroutine is set up with three arguments: the first two carry the ids in, the third
        // is read back as the record.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.LD",3);
        try
        {
            sub.setArg(0, ledger_id);
            sub.setArg(1, ldid);
            // Arguments must be set before call and read after it.
            sub.call ();
            // The returned argument is parsed into a new array, so an empty result gives an empty
            // record.
            temp_rec = new EDynArray(sub.getArg(2));
        }
        catch(Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.GET.LD.",ex);
            temp_rec = new EDynArray();
        }
        return temp_rec;
    }

    /**
     * Replaces the reference without copying, so the caller's array becomes this record's live
     * data.
     */
    public void setRec(EDynArray rec)
    {
        new_rec = rec;
    }


    /**
     * Each constant names one attribute number of the record; the boolean is passed to getFieldKey
     * as given and is true only for LINK_IDS, HEAT_NUM and LI_CONTACT.
     */
    public static OrderFieldKey PRODUCT_ID = OrderFieldKey.getFieldKey(1, false);
    public static OrderFieldKey FLAG = OrderFieldKey.getFieldKey(2, false);
    public static OrderFieldKey COMMENT = OrderFieldKey.getFieldKey(3, false);
    public static OrderFieldKey QTY_ORDERED = OrderFieldKey.getFieldKey(4, false);
    public static OrderFieldKey QTY_SHIPPED = OrderFieldKey.getFieldKey(5, false);
    public static OrderFieldKey QTY_NONSTK = OrderFieldKey.getFieldKey(6, false);
    public static OrderFieldKey PROD_TYPE = OrderFieldKey.getFieldKey(7, false);
    public static OrderFieldKey PRICE = OrderFieldKey.getFieldKey(8, false);
    public static OrderFieldKey PRC_OVRD = OrderFieldKey.getFieldKey(9, false);
    public static OrderFieldKey COGS = OrderFieldKey.getFieldKey(10, false);
    public static OrderFieldKey COGS_OVRD = OrderFieldKey.getFieldKey(11, false);
    public static OrderFieldKey DROP_AMT = OrderFieldKey.getFieldKey(12, false);
    public static OrderFieldKey PRIORITY = OrderFieldKey.getFieldKey(13, false);
    public static OrderFieldKey DATE_TIME = OrderFieldKey.getFieldKey(14, false);
    public static OrderFieldKey FORMULAR = OrderFieldKey.getFieldKey(15, false);
    public static OrderFieldKey GROUP = OrderFieldKey.getFieldKey(16, false);
    public static OrderFieldKey GROUP_QTY = OrderFieldKey.getFieldKey(17, false);
    public static OrderFieldKey WEIGHT = OrderFieldKey.getFieldKey(18, false);
    public static OrderFieldKey BASIS_AMT = OrderFieldKey.getFieldKey(19, false);
    public static OrderFieldKey SUBTOL_LN = OrderFieldKey.getFieldKey(20, false);
    public static OrderFieldKey SUBTOL = OrderFieldKey.getFieldKey(21, false);
    public static OrderFieldKey TAX_CODE = OrderFieldKey.getFieldKey(22, false);
    public static OrderFieldKey ORIG_QTY = OrderFieldKey.getFieldKey(23, false);
    public static OrderFieldKey UPDATE_INFO = OrderFieldKey.getFieldKey(24, false);
    public static OrderFieldKey GL_ACCTS = OrderFieldKey.getFieldKey(25, false);
    public static OrderFieldKey GL_AMTS = OrderFieldKey.getFieldKey(26, false);
    public static OrderFieldKey COMM_COST = OrderFieldKey.getFieldKey(27, false);
    public static OrderFieldKey COMM_OVRD = OrderFieldKey.getFieldKey(28, false);
    public static OrderFieldKey COST_MTX_INFO = OrderFieldKey.getFieldKey(29, false);;
    public static OrderFieldKey KIT_QTY = OrderFieldKey.getFieldKey(30, false);;
    public static OrderFieldKey KIT_PN = OrderFieldKey.getFieldKey(31, false);;
    public static OrderFieldKey SERIAL_NUM = OrderFieldKey.getFieldKey(32, false);;
    public static OrderFieldKey GL_POSTING = OrderFieldKey.getFieldKey(33, false);
    public static OrderFieldKey LN_FREIGHT = OrderFieldKey.getFieldKey(34, false);
    public static OrderFieldKey BOX_NUM = OrderFieldKey.getFieldKey(35, false);
    public static OrderFieldKey REL_NUM = OrderFieldKey.getFieldKey(36, false);
    public static OrderFieldKey KIT_COMP = OrderFieldKey.getFieldKey(37, false);
    public static OrderFieldKey KIT_OPTS = OrderFieldKey.getFieldKey(38, false);
    public static OrderFieldKey SPOILAGE = OrderFieldKey.getFieldKey(39, false);
    public static OrderFieldKey PTS_DATA = OrderFieldKey.getFieldKey(40, false);
    public static OrderFieldKey RF_ZONE = OrderFieldKey.getFieldKey(41, false);
    public static OrderFieldKey MISC_CHRG_FLAG = OrderFieldKey.getFieldKey(42, false);
    public static OrderFieldKey ENTERED_CUS_PN = OrderFieldKey.getFieldKey(43, false);;
    public static OrderFieldKey ORIG_OID = OrderFieldKey.getFieldKey(44, false);
    public static OrderFieldKey RET_COMMENTS = OrderFieldKey.getFieldKey(45, false);
    public static OrderFieldKey RET_CODE = OrderFieldKey.getFieldKey(46, false);
    public static OrderFieldKey SUB_GROUP = OrderFieldKey.getFieldKey(47, false);
    public static OrderFieldKey CCODE = OrderFieldKey.getFieldKey(48, false);
    public static OrderFieldKey ADDL_PNS = OrderFieldKey.getFieldKey(49, false);
    public static OrderFieldKey ADDL_TYPES = OrderFieldKey.getFieldKey(50, false);
    public static OrderFieldKey SERIAL_TYPE = OrderFieldKey.getFieldKey(51, false);
    public static OrderFieldKey ADDL_PRICES = OrderFieldKey.getFieldKey(52, false);
    public static OrderFieldKey LI_FGHT_UNIT = OrderFieldKey.getFieldKey(53, false);
    public static OrderFieldKey UET_CODE = OrderFieldKey.getFieldKey(54, false);
    public static OrderFieldKey FET_AMT = OrderFieldKey.getFieldKey(55, false);
    public static OrderFieldKey FET_OVRD = OrderFieldKey.getFieldKey(56, false);
    public static OrderFieldKey FET_PREPAID = OrderFieldKey.getFieldKey(57, false);
    public static OrderFieldKey RETURN_PERC = OrderFieldKey.getFieldKey(58, false);
    public static OrderFieldKey LOT_PN_LIST = OrderFieldKey.getFieldKey(59, false);
    public static OrderFieldKey LOT_QTY_ORD = OrderFieldKey.getFieldKey(60, false);
    public static OrderFieldKey LOT_QTY_SHP = OrderFieldKey.getFieldKey(61, false);
    public static OrderFieldKey LOT_PRC_LIST = OrderFieldKey.getFieldKey(62, false);
    public static OrderFieldKey LOT_CST_LIST = OrderFieldKey.getFieldKey(63, false);
    public static OrderFieldKey LOT_PN_HIST = OrderFieldKey.getFieldKey(64, false);

    public static OrderFieldKey LOT_CHGN_LOT = OrderFieldKey.getFieldKey(65, false);
    public static OrderFieldKey LOT_ADDL_DATA = OrderFieldKey.getFieldKey(66, false);
    /**
     * These keys share attribute 66 with LOT_ADDL_DATA and add a second number that getFieldKey
     * receives along with the attribute.
     */
    public static OrderFieldKey LOT_COMP_DT = OrderFieldKey.getFieldKey(66,1,false);
    public static OrderFieldKey LOT_FWUP_DT = OrderFieldKey.getFieldKey(66,2,false);
    public static OrderFieldKey LOT_LFACT = OrderFieldKey.getFieldKey(66,3,false);
    public static OrderFieldKey LOT_LFACT_OVRD = OrderFieldKey.getFieldKey(66,4,false);
    public static OrderFieldKey LOT_BRKPT = OrderFieldKey.getFieldKey(66,5,false);
    public static OrderFieldKey LOT_BRKPT_OVRD = OrderFieldKey.getFieldKey(66,6,false);

    public static OrderFieldKey LOT_TOL_INFOS = OrderFieldKey.getFieldKey(67, false);
    /**
     * Shares attribute 67 with LOT_TOL_INFOS, adding the second number 3.
     */
    public static OrderFieldKey LOT_IS_ROLL = OrderFieldKey.getFieldKey(67,3,false);

    public static OrderFieldKey TREAD_REMAIN = OrderFieldKey.getFieldKey(68, false);
    public static OrderFieldKey PIL_BEF_ADD = OrderFieldKey.getFieldKey(69, false);



    public static OrderFieldKey DYN_KITS = OrderFieldKey.getFieldKey(71, false);
    public static OrderFieldKey KIT_QTYS = OrderFieldKey.getFieldKey(72, false);
    public static OrderFieldKey DKIT_COSTING = OrderFieldKey.getFieldKey(73, false);
    public static OrderFieldKey DKIT_SPOIL = OrderFieldKey.getFieldKey(74, false);
    public static OrderFieldKey DKIT_LOCS = OrderFieldKey.getFieldKey(75, false);
    public static OrderFieldKey DKIT_SERS = OrderFieldKey.getFieldKey(76, false);

    public static OrderFieldKey CUSTOMS_INFO = OrderFieldKey.getFieldKey(77, false);
    public static OrderFieldKey DUTY_PERC = OrderFieldKey.getFieldKey(78, false);
    public static OrderFieldKey LOT_BILL_DET_LOG = OrderFieldKey.getFieldKey(79,false);
    public static OrderFieldKey LOT_BILL_BILL = OrderFieldKey.getFieldKey(80,false);

    public static OrderFieldKey OPN_DESC = OrderFieldKey.getFieldKey(81, false);
    public static OrderFieldKey QC_LOTS = OrderFieldKey.getFieldKey(82, false);
    public static OrderFieldKey KIT_SER_NUM = OrderFieldKey.getFieldKey(83, false);
    public static OrderFieldKey PRC_UM_OVRD = OrderFieldKey.getFieldKey(84, false);
    public static OrderFieldKey PRIOR_OVRd = OrderFieldKey.getFieldKey(85, false);
    public static OrderFieldKey LIST_OVRD = OrderFieldKey.getFieldKey(86, false);
    public static OrderFieldKey MSDS_ID = OrderFieldKey.getFieldKey(87, false);
    public static OrderFieldKey OTHER_PER = OrderFieldKey.getFieldKey(88, false);
    public static OrderFieldKey EXPEDITE = OrderFieldKey.getFieldKey(89, false);

    public static OrderFieldKey TAXCD = OrderFieldKey.getFieldKey(90, false);
    public static OrderFieldKey LOT_HOLD_FLAG = OrderFieldKey.getFieldKey(91, false);
    public static OrderFieldKey LINE_TX_CHK =OrderFieldKey. getFieldKey(92, false);
    public static OrderFieldKey COMP_QTYS = OrderFieldKey.getFieldKey(93, false);
    public static OrderFieldKey COMP_LOCS = OrderFieldKey.getFieldKey(94, false);
    public static OrderFieldKey COMM_PLAN = OrderFieldKey.getFieldKey(95, false);
    public static OrderFieldKey LOT_OVRD = OrderFieldKey.getFieldKey(96, false);

    public static OrderFieldKey QOH = OrderFieldKey.getFieldKey(97, false);
    public static OrderFieldKey ADD_SER_NUM = OrderFieldKey.getFieldKey(98, false);
    public static OrderFieldKey BLANK = OrderFieldKey.getFieldKey(100, false);

    public static OrderFieldKey EXT_LIST = OrderFieldKey.getFieldKey(102, false);

    public static OrderFieldKey LOT_PNLDID = OrderFieldKey.getFieldKey(106, false);
    public static OrderFieldKey LOT_LDID_COUNT = OrderFieldKey.getFieldKey(107, false);

    public static OrderFieldKey LOT_TAG = OrderFieldKey.getFieldKey(109, false);

    public static OrderFieldKey CUT_DETAIL = OrderFieldKey.getFieldKey(118, false);
    /**
     * Shares attribute 118 with CUT_DETAIL, adding the second number 1.
     */
    public static OrderFieldKey CUT_NUM = OrderFieldKey.getFieldKey(118, 1,false);

    public static OrderFieldKey SPJ_XREF = OrderFieldKey.getFieldKey(126, false);
    public static OrderFieldKey CUS_CLIENT_PRC = OrderFieldKey.getFieldKey(127, false);
    public static OrderFieldKey CUS_CLIENT_PRC_OVRD = OrderFieldKey.getFieldKey(128, false);
    public static OrderFieldKey VEN_SHIP_ACCURACY = OrderFieldKey.getFieldKey(133, false);
    public static OrderFieldKey CUT_FLAG = OrderFieldKey.getFieldKey(143, false);

    public static OrderFieldKey DTS_ID = OrderFieldKey.getFieldKey(150, false);
    public static OrderFieldKey LINK_IDS = OrderFieldKey.getFieldKey(152, true);
    public static OrderFieldKey HEAT_NUM = OrderFieldKey.getFieldKey(154, true);
    public static OrderFieldKey PROD_PRINT_MTR = OrderFieldKey.getFieldKey(155, false);
    public static OrderFieldKey PCL_AT_INVOICE = OrderFieldKey.getFieldKey(156, false);
    public static OrderFieldKey COUPON_UD = OrderFieldKey.getFieldKey(158, false);
    public static OrderFieldKey PLAN_DETAILS = OrderFieldKey.getFieldKey(161, false);

    public static OrderFieldKey LI_CONTACT = OrderFieldKey.getFieldKey(164, true);

    /**
     * Declared after the keys, but it is only read inside getRec at call time, once static
     * initialization has finished.
     */
    private static final Logger LOGGER = Logger.getLogger(LedgerDetail.class);
}
