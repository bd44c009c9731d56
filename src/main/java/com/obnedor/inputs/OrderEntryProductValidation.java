package com.obnedor.inputs;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.ControlCacheManager;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.ViewUserHistory;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

public class OrderEntryProductValidation extends Validation {

    public static final String PDW_ID = "PDW";
    public static final String REORDER_PAD_ID = "/";

    //====
    // init with needed info
    private Ledger ledger;
    private boolean filter_active_prd, zone_required, use_idw;
    private boolean useKyklo;
    //
    protected Entity bt_entity, st_entity;

    // Modes for this validation
    private final static String MODE_1 = "Active Products";
    private final static String MODE_2 = "Customer Zone";
    private final static String MODE_3 = "Primary Index";
    private final static String MODE_4 = "Customer Zones";
    private final static String MODE_5 = "Catalog Index";
    private final static String MODE_6 = "PDW Catalog Index";
    private final static String MODE_7 = "Kyklo Index";
    //
    private int[] mode_xref;
    private boolean bPDWTab = false;    // keep track of whether or not the PDW tab is on top
    private boolean doLineCheck = false;
    /**
     * This field is static, so the last search text is shared by every instance.
     */
    private static String userEnteredSearchString;
    private boolean userSearchStringIsCustomerPart;

    private static final Logger LOGGER = Logger.getLogger(OrderEntryProductValidation.class);
    private static final String CLASS_NAME = OrderEntryProductValidation.class.getName();

    /** Creates a new instance of OrderEntryProductValidation */
    public OrderEntryProductValidation(Ledger ledger, boolean filter_active_prd,
            boolean zone_required, boolean use_idw,
            Entity bt_entity, Entity st_entity) {
        // this validation object has in its subject the verify subroutine and a mode
        super("S:VERF.PRD.ID.STK", "");
        setData(ledger, filter_active_prd, zone_required, use_idw, bt_entity, st_entity);
    }

    public OrderEntryProductValidation(LedgerGen ledger_gen) {
        // this validation object has in its subject the verify subroutine and a mode
        super("S:VERF.PRD.ID.STK", "");
        setData(ledger_gen);
    }

    /**
     * The passer text is appended after a comma to the verify subroutine name. A null passer
     * leaves the base name unchanged.
     */
    protected OrderEntryProductValidation(String passer, boolean doLineCheck) {
        // this validation object has in its subject the verify subroutine and a mode
        super("S:VERF.PRD.ID.STK" + (passer != null ? "," + passer : ""), "");
        this.doLineCheck = doLineCheck;
        // This constructor reads only the active-product filter and sets no ledger. Without a
        // ledger, validate() and buildHeader(list) fall back to the base-class behaviour.
        filter_active_prd = Tools.readControlRecord("FILTER.ACTIVE.PRD").toBoolean();
    }

    /**
     * A null LedgerGen is ignored, so any previously set data stays in place.
     */
    public void setData(LedgerGen ledger_gen) {
        if (ledger_gen == null) {
            return;
        }
        setData(ledger_gen.getLedger(), ledger_gen.getFilterActiveProducs(), ledger_gen.getZoneRequired(), ledger_gen.getUseIDW(),
                ledger_gen.getBTEntity(), ledger_gen.getSTEntity());
    }

    public void setData(Ledger ledger, boolean filter_active_prd,
            boolean zone_required, boolean use_idw,
            Entity bt_entity, Entity st_entity) {
        this.ledger = ledger;
        this.filter_active_prd = filter_active_prd;
        this.zone_required = zone_required;
        this.use_idw = use_idw;
        this.bt_entity = bt_entity;
        this.st_entity = st_entity;

        // add-on product 118 is Kyklo
        useKyklo = AddOnProducts.isAddOnEnabled(118);
    }

    public String getUserEnteredSearchString() {
        return userEnteredSearchString;
    }

    /** Validates a product entry.  Handles coupon ids (C:), price and buy
     *  lines (/ and //) and regular product searches.
     */
    @Override
    public int validate(InputField field, Object word, boolean help,
            String validation_mode) {
        setShowPopupAlways(false); // Do not always show popup -- normal behavior.  Will be set to true if catalog item is found.
        String new_id = word.toString();

        // empty help request shows the user's history
        if (help && new_id.equals("")) {
            return showUserHistory(field);
        }

        setInitialValidationMode(validation_mode);

        // This mode is only valid if the use_idw flag has been set.  Catch this
        // in case someone attempts to use mode 6 explicitly.
        if (mode_xref[Tools.uniInt(validation_mode)] != 6) {
            // Turn off PDW tab -- we've changed index so it's no longer active
            bPDWTab = false;
        }

        // outside of base class, need to set the order information
        setOrderInformation(ledger, null, null);

        if (new_id.equals("")) {
            fireInvalidData(field);
            return 1;
        }

        // A lone "." is not recorded as the search string, so the previous search text is kept.
        if (!new_id.equals(".")) {
            userEnteredSearchString = new_id;
        }

        // Coupon entries skip super.validate(). The coupon's product number is returned after a
        // "~", for example "C:ABC~12345".
        if (new_id.toUpperCase().startsWith("C:")) {
            Object pn = couponValidation(field, word);
            if (pn.toString().equals("0")) {
                return 1;
            }
            return getReturn(field, new_id + "~" + pn);
        } else if (new_id.startsWith("\\")) {
            new_id = new_id.replace('\\', '/');
            word = new_id;
        } else if (new_id.startsWith("/")) {
            // Without doLineCheck, a "/" or "//" entry is accepted as typed with no lookup.
            if (!doLineCheck) {
                return getReturn(field, new_id);
            }
            Object status = lineValidation(field, word);
            if (status.toString().equals("0")) {
                return 1;
            }
            word = status;
        } else {
            if (ledger != null) {
                String bt_cn = ledger.getField(Ledger.DOLLAR_ENTITY);
                String st_cn = ledger.getField(Ledger.PRODUCT_ENTITY);
                // Plain product searches also try the customer part number using the ledger's
                // bill-to and ship-to entities. Ledger modes A, R and T add NOPDW to that request.
                String valString = "S:VERF.PRD.ID.STK,CUS.PN," + bt_cn + "," + st_cn;
                // flag these ledger modes with NOPDW
                String ledMode = ledger.getMode();
                if (ledMode.equals("A") || ledMode.equals("R") || ledMode.equals("T")) {
                    valString += ",NOPDW";
                }

                setValidationString(valString);
            }
        }

        return super.validate(field, word, help, validation_mode);
    }

    /**
     * Returns "0" on any failure, on an error message or on an empty result; otherwise returns
     * field 1 of the coupon record.
     */
    private Object couponValidation(InputField field, Object word) {
        String new_id = word.toString();

        new_id = new_id.toUpperCase().replace("C:", "");
        String errMsg;
        try {
            EclipseSubroutine subr = new EclipseSubroutine("OE.GET.COUPON", 3);
            subr.setArg(0, new_id);
            subr.call();
            String couponRawStr = subr.getArg(1);
            errMsg = subr.getArg(2);
            if (!errMsg.isEmpty()) {
                return "0";
            }
            if (couponRawStr.equals("")) {
                // lookup failed
                return "0";
            }
            EDynArray couponData = new EDynArray(couponRawStr);
            word = couponData.toString(1);
        } catch (Exception e) {
            final String msg = "Unable to validate coupon";
            String addlInfo = ErrorLogDialog.showDialog(field.getContentPane(), msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return "0";
        }
        return word;
    }

    /**
     * "//" means buy lines and "/" means family/price lines. A single match is used directly, and
     * several matches open a picker. Returns "0" when nothing is chosen or on error, otherwise the
     * prefix plus the chosen id.
     */
    protected Object lineValidation(InputField field, Object word) {
        String line = "", prefix = "", title = "", subroutine = "";
        EDynArray heading = new EDynArray("");

        // The "//" check must come first, because every "//" entry also starts with "/".
        if (word.toString().length() >= 2 && word.toString().substring(0, 2).equals("//")) {
            title = "Buy Line IDs";
            prefix = "//";
            subroutine = "OE.GET.BUY.LIST";
            word = word.toString().substring(2, word.toString().length());
        } else {
            title = "Family / Price Line IDs";
            prefix = "/";
            subroutine = "OE.GET.FAMILY.LIST";
            word = word.toString().substring(1, word.toString().length());
            heading.set(1, 1, "Family / Price Line");
            heading.set(1, 2, "Description");
            heading.set(1, 3, "Qty");
        }
        try {
            EclipseSubroutine subr = new EclipseSubroutine(subroutine, 3);
            subr.setArg(0, word.toString());
            subr.call();
            EDynArray id_list = new EDynArray(subr.getArg(2));
            EDynArray display_list = new EDynArray(subr.getArg(1));
            if (id_list.dcount(1) > 1) {
                MenuTableDialog table = new MenuTableDialog(field.getContentPane(), title, heading, display_list, id_list);
                int ct = id_list.dcount(1);
                // The picker height is capped at 20 rows of 15 pixels, so at most 300 pixels.
                if (ct > 20) {
                    ct = 20;
                }
                table.setTableSize(300, ct * 15);
                table.showDialog();
                line = table.getSelectedID();
            } else {
                line = id_list.get(1).toString();
            }
            if (line.equals("")) {
                return "0";
            }
            word = prefix + line;
        } catch (Exception e) {
            final String msg = "Unable to validate price/buy line";
            String addlInfo = ErrorLogDialog.showDialog(field.getContentPane(), msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return "0";
        }
        return word;
    }

    protected static EDynArray buildHeader(EDynArray searchResults, String branch) {
        return buildHeader(searchResults, branch, "");
    }

    protected static EDynArray buildHeader(EDynArray searchResults, String branch, String orderMode) {
        EDynArray hidePLC = Tools.readControlRecord("INV.INQ.HIDE.PLC");
        return buildHeader(searchResults, branch, hidePLC.toBoolean(), orderMode);
    }

    protected static EDynArray buildHeader(EDynArray searchResults, String branch, boolean hide_lifecycle) {
        return buildHeader(searchResults, branch, hide_lifecycle, "");
    }

    /**
     * Returns null when the results hold no display rows. Column widths are the longest cell per
     * column, and the lifecycle column is fixed at width 3.
     */
    protected static EDynArray buildHeader(EDynArray searchResults, String branch, boolean hide_lifecycle, String orderMode) {
        EDynArray header = null, tbl_disp = null;
        // Attribute 3 holds the extended display. Attribute 2 is used when attribute 3 is empty.
        tbl_disp = searchResults.get(3);  // Assume we have extended display info
        if (tbl_disp.equals("")) {
            tbl_disp = searchResults.get(2);
        }

        if (tbl_disp.equals("")) {
            return header;           // Not enough data from validation subroutine
        }
        // IDW and Kyklo results have no lifecycle column
        if (searchResults.get(1, 1).toString().equals("IDW") || searchResults.get(1, 1).toString().startsWith("KYKLO~")) {
            hide_lifecycle = true;
        }

        boolean header_branches = true; // turn the whole branch column part off
        // The branch control record holds a comma list. When it is missing or empty, only the
        // given branch is used.
        EDynArray br_str = ControlCacheManager.readBranchRecord("OE.PROD.IDX.ADDL.BRS", branch);
        if (br_str == null || br_str.toString().isEmpty()) {
            br_str = new EDynArray();
            br_str.append(branch);
        }
        EDynArray authUserBranches = UserInformation.getField(Initials.AUTH_BRANCHES).raise(1);

        // add every branch on the user's AUTH_FLAGS list to the authorized branches
        int allBranchCt = UserInformation.getField(Initials.AUTH_FLAGS).raise(1).dcount();
        for (int ct = 1; ct <= allBranchCt; ct++) {
            authUserBranches.append(UserInformation.getField(Initials.AUTH_FLAGS).get(1, ct, 1));
        }
        br_str.setValue(br_str.toString().replace(',', '\u00fd'));  // convert commas to value marks
        EDynArray displayAuthBrs = Tools.readControlRecord("USER.AUTH.BR.IN.BR.AVAIL");

        EDynArray branchList = new EDynArray();
        int brPos = 0;

        // A branch gets a column if the user is authorized for it. Otherwise it depends on the
        // control record: "Yes" always shows it, and "Except Order Entry" shows it only when
        // orderMode is empty.
        for (brPos = 1; brPos <= br_str.dcount(1); brPos++) {
            // authorized branches always get a column, others depend on the control record
            if (Tools.locate(br_str.get(1, brPos), authUserBranches, 1) > 0) {
                branchList.append(1, br_str.get(1, brPos));
            } else if (displayAuthBrs.get(1).toString().trim().equalsIgnoreCase("Except Order Entry") && orderMode.equals("")) {
                branchList.append(1, br_str.get(1, brPos));
            } else if (displayAuthBrs.get(1).equals("Yes")) {
                branchList.append(1, br_str.get(1, brPos));
            }
        }

        if (!Tools.uniBoolean(branchList)) {
            // All locations are suppressed - turn off inventory display
            branchList = new EDynArray();
            // When every branch is filtered out, the branch columns are still kept if Common field
            // 70 is set.
            if (!Tools.uniBoolean(Common.getField(70))) {
                header_branches = false;
            }
        }

        if (searchResults.get(1, 1).toString().startsWith("KYKLO~")) // this is a kyklo record, force header_branches to false
        {
            header_branches = false;
        }

        header = new EDynArray();
        int width;
        int ct = tbl_disp.dcount(1, 1);
        int rows = searchResults.dcount(1);

        for (int row = 1; row <= rows; row++) {
            ct = Math.max(ct, tbl_disp.dcount(1, row));
        }
        for (int col = 1; col <= ct; col++) {
            width = 0;
            for (int row = 1; row <= rows; row++) {
                width = Math.max(width, tbl_disp.toString(1, row, col).length());
            }
            if (hide_lifecycle) {
                // there is only a description and 0 or more branch columns associated with them
                if (header_branches) {
                    switch (col) {
                        case 1:
                            header.set(1, col, "Description");
                            break;
                        case 2:
                            header.set(1, col, "Ship Brch");
                            break;
                        default:
                            // Columns after the fixed ones map to the list in order. For example,
                            // with lifecycle hidden, column 3 shows the first listed branch.
                            header.set(1, col, "Br: " + branchList.get(1, col - 2).toString());
                    }
                } else {
                    header.set(1, col, "");
                }
            } else {
                // there are 2 or more columns associated with them
                if (header_branches) {
                    switch (col) {
                        case 1:
                            header.set(1, col, "Lifecycle");
                            header.set(4, col, "LIFECYCLE-COLUMN");
                            width = 3;
                            break;
                        case 2:
                            header.set(1, col, "Description");
                            break;
                        case 3:
                            header.set(1, col, "Ship Brch");
                            break;
                        default:
                            header.set(1, col, "Br: " + branchList.get(1, col - 3).toString());
                    }
                } else {
                    header.set(1, col, "");
                    if (col == 1) {
                        header.set(4, col, "LIFECYCLE-COLUMN");
                    }     // lifecycle column
                }
            }
            header.set(2, col, Integer.toString(width));
        }
        return header;
    }

    @Override
    public void buildHeader(EDynArray list) {
        // drop the IDW marker from the record ids
        EDynArray allRecordIds = getAllRecordIds();
        // The IDW marker is removed from the record ids so it does not become a row.
        if (allRecordIds != null) {
            int pos = allRecordIds.locate("IDW", 1, 0);
            if (pos > 0) {
                allRecordIds.delete(1, pos);
            }
        }

        if (ledger != null) {
            String branch = ledger.getField(Ledger.STOCK_BRANCH);
            EDynArray header = buildHeader(list, branch, ledger.getMode());
            if (header != null) {
                hdr_info = header;
            }
        } else {
            super.buildHeader(list);
        }
    }

    // return true if the PDW catalog index is open
    public boolean getPDWTabIndicator() {
        int mode = Tools.uniInt(getValidationMode());
        try {
            // The try block covers a mode position outside mode_xref. In that case the tab flag
            // set by the fire methods decides.
            if (mode_xref[mode] == 6) {
                return true;
            }
        } catch (Exception ex) {
        }
        // get tab indicator
        if (bPDWTab) {
            return true;
        }
        return (false);
    }

    // clear the PDW Tab indicator
    public void clearPDWTabIndicator() {
        setInitialValidationMode("0");
        bPDWTab = false;
    }

    private int showUserHistory(InputField field) {
        ContentPane parent = field.getContentPane();
        // The history dialog is opened with the same zone rule the search modes use.
        ViewUserHistory dialog = new ViewUserHistory(ViewUserHistory.PRODUCTS, getZoneRequired(), ledger);

        String id = EclipseWindowController.showDialog(parent, dialog, true);
        if (id == null || id.equals("")) {
            fireInvalidData(field);
            return 1;
        } else {
            fireAllData(field, new EDynArray(id));
            field.setDisplayString(getDisplay(id));
            return 0;
        }
    }

    private String getDisplay(String id)      {
        EDynArray prod_name = Tools.readRecord("PRODUCT", id, 1, 1);
        return prod_name.toString();
    }

    @Override
    public String[] getValidationModes() {
        EDynArray modes = new EDynArray();

        // Mode numbers 1 to 7 stay fixed whichever modes are listed, so the list position differs
        // from the mode number. For example, with only modes 3 and 5 offered, position 1 maps to
        // mode 5.
        boolean all_prd_zone = Authorization.checkKey("PRD.ZONE"); // do they have authority to do things outside their zones
        boolean zone_req = getZoneRequired();              // are they zoned
        boolean check_pdw = true;
        String VM = EDynArray.AT_VM;

        if (filter_active_prd) {
            modes.set(-1, MODE_1 + VM + "1");
        }

        // Customer Zone Index Search
        if (zone_req) {
            modes.set(-1, MODE_2 + VM + "2");
        }

        // Primary Index Search
        if (!zone_req || all_prd_zone) {
            modes.set(-1, MODE_3 + VM + "3");
        }

        // Customer Zones Index Search
        if (zone_req) {
            modes.set(-1, MODE_4 + VM + "4");
        }

        // PX3 Search
        if (!zone_req || all_prd_zone) {
            modes.set(-1, MODE_5 + VM + "5");
        }

        // PX3INC.PDW Search
        if (!zone_req && use_idw && check_pdw) {
            modes.set(-1, MODE_6 + VM + "6");
        }

        // Kyklo Index Search
        if (!zone_req && useKyklo) {
            modes.set(-1, MODE_7 + VM + "7");
        }

        // create the return, the translation array and finished
        int mode_ct = modes.dcount();
        String[] results = new String[mode_ct];
        mode_xref = new int[mode_ct];

        for (int j = 0; j < mode_ct; j++) {
            results[j] = modes.toString(j + 1, 1);
            mode_xref[j] = Tools.uniInt(modes.toString(j + 1, 2));
        }

        return results;
    }

    public boolean isCustomerPartExactMatch() {
        return userSearchStringIsCustomerPart;
    }

    /**
     * Tells whether the search is zone-based as far as the user is concerned.
     * Even if zoning is required, it is ignored when neither the bill to nor
     * the ship to has a product zone.
     *
     * @return true if the search is zoned
     */
    private boolean getZoneRequired() {
        boolean result = zone_required;
        if (zone_required && bt_entity != null && st_entity != null) {
            // if both bill to and ship to have no assigned zones, there can be no zoning involved
            if (bt_entity.getField(Entity.PRODUCT_ZONE).equals("") && st_entity.getField(Entity.PRODUCT_ZONE).equals("")) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Make the default help mode the mode after the current control record
     *    mode index
     * @return the default help mode
     */
    @Override
    public int getDefaultHelpMode() {
        // Picks the position after the current one, wrapping to 0 after the last. This rebuilds
        // the modes, and mode_xref with them.
        return Tools.uniInt(getValidationMode()) + 1 >= (getValidationModes().length) ? 0 : Tools.uniInt(getValidationMode()) + 1;
    }

    @Override
    protected String translateMode(String mode_index) {
        int mode;
        try {
            mode = Tools.isNumeric(mode_index) ? Integer.parseInt(mode_index.toString()) : 0;
        } catch (NumberFormatException e) {
            mode = 0;
            LOGGER.error("Failed to convert string to an integer", e);
        }

        // A negative parsed position would throw here, because only the upper bound is checked.
        // Positions past the end are returned unchanged.
        if (mode <= (mode_xref.length - 1)) {
            return new String("" + mode_xref[mode]);
        } else {
            return mode_index;
        }
    }

    @Override
    protected String reverseTranslateMode(String mode) {
        int m;
        try {
            m = Tools.isNumeric(mode) ? Integer.parseInt(mode.toString()) : 0;
        } catch (NumberFormatException e) {
            m = 0;
            LOGGER.error("Failed to convert string to an integer", e);
        }

        for (int j = 0; j < mode_xref.length; j++) {
            if (mode_xref[j] == m) {
                return new String("" + j);
            }
        }
        // A mode number that is not offered maps to position 0.
        return "0";
    }

    private void processCustomerPartMatch(EDynArray data) {
        int numberOfResults = data.dcount(1);
        // The search counts as a customer-part exact match only if attribute 3 is "1" and there is
        // exactly one result.
        boolean searchResultedInCustomerPart = data.toString(3).equals("1") ? true : false;
        userSearchStringIsCustomerPart = numberOfResults == 1 && searchResultedInCustomerPart ? true : false;
    }

    /**
     * Removes the catalog and IDW marker entries from the data, records
     * whether the search was an exact customer part match and passes the
     * data on.
     */
    @Override
    protected synchronized void fireAllData(InputField input, EDynArray data) {
        // a catalog marker entry means the popup should always be shown
        int pos = data.locate("&PN.CAT&", 1, 0);
        if (pos < 0) {
            pos = data.locate("IDW&PN.CAT&", 1, 0);
            if (pos < 0) {
                pos = data.locate("PDW&PN.CAT&", 1, 0);
            }
        }

        if (pos > 0) {

            // remove attribute info
            data.delete(1, pos);
            data.delete(2, pos);
            data.delete(3, pos);

            setShowPopupAlways(true);
        }

        // remove the IDW marker entry and turn the PDW tab on if it was there
        pos = data.locate("IDW", 1, 0);
        if (pos > 0) {
            data.delete(1, pos);
            data.delete(2, pos);
            data.delete(3, pos);
            // update our tab switch
            bPDWTab = true;
        } else {
            bPDWTab = false;
        }

        // This must run after the markers are removed, so the result count excludes them.
        processCustomerPartMatch(data);

        super.fireAllData(input, data);
    }

    @Override
    protected synchronized void fireIncrementalStart(InputField input, EDynArray data, int total_num_ids) {

        // remove the IDW marker entry and turn the PDW tab on if it was there
        int pos = data.locate("IDW", 1, 0);
        if (pos > 0) {
            data.delete(1, pos);
            data.delete(2, pos);
            data.delete(3, pos);
            // update our tab switch
            bPDWTab = true;
        } else {
            bPDWTab = false;
        }
        super.fireIncrementalStart(input, data, total_num_ids);
    }
}
