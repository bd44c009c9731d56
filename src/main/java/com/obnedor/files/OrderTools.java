package com.obnedor.files;

import com.obnedor.ActionManager;
import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseOptionPaneForceChangeInitial;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.inputs.AuthorizedBranchesValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.OrderEntityInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.relationship.ModelConfiguratorProduct;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OEAuthDetailer;
import com.obnedor.orderentry.OEChangeEntity;
import com.obnedor.orderentry.OECheckPIL;
import com.obnedor.orderentry.OEHeaderDialog;
import com.obnedor.orderentry.OEScheduleRelatedItemData;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OEVars;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.cut.ProductCutEntry;
import com.obnedor.orderentry.prodrels.ModelConfiguratorEntry;
import com.obnedor.orderentry.prodrels.RelatedItemsEntry;
import com.obnedor.orderentry.sales.ReturnGoodsVerification;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static helpers for order entry: parsing quantities, checking and logging authorizations,
 * changing order status, adding and deleting line items, direct shipments, freight checks and
 * advance-delivery ship vias. Most methods hand their work to host subroutines and only prompt the
 * user and route the answers back.
 */
public class OrderTools {
    private static final String CLASS_NAME = OrderTools.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    public static final Color GEN_HIGHLIGHT_COLOR = new Color(217,216,215);
    public static final Color SUBTOTAL_HIGHLIGHT_COLOR = new Color(210,250,210);
    public static final Color COMMENT_HIGHLIGHT_COLOR = new Color(210, 250, 250);
    
    /**
     * Return codes of checkFreight. FRT_OK is -1, so callers must compare against these constants
     * rather than testing for zero or a positive value.
     */
    public static final int FRT_OK = -1;
    public static final int FRT_BOL_NEEDED = 0;
    public static final int FRT_CARRIER_NEEDED = 1;
    public static final int FRT_FREIGHT_NEEDED = 2;
    
    /**
     * Header edit modes returned by getHeaderViewOnlyMode.
     */
    public static final int EDITABLE = 0;
    public static final int VIEW_ONLY = 1;
    public static final int PARTIAL_EDITABLE = 2;
    
    public static final int DEFAULT_PRODUCT_IMAGE_SIZE = 15;    // multiplier value for product image input screen setting.
    public static final int MAX_PRODUCT_IMAGE_SIZE = 25;        // max multiplier value for product image input screen setting.
    public static final int MIN_PRODUCT_IMAGE_SIZE = 1;         // min multiplier value for product image input screen setting.
    /**
     * Each step of the screen setting multiplies the image size by this factor, so the size grows
     * exponentially and not linearly.
     */
    public static final double PRODUCT_IMAGE_SIZE_INCREMENT = 1.15; // 15% growth in size per screen setting based on the font height.

    // Authorization keys that allow editing tagged quantities
    public static final EDynArray tagAuthKeys = new EDynArray("OE.TAGGED.QTY.EDIT\u00feOE.TAG.QTY.EDIT.RECV.XFER\u00feOE.TAG.QTY.EDIT.RECV.PO");

    /**
     * All members are static; the class is never instantiated.
     */
    private OrderTools(){}
    
    
    // --- Find the next generation that should be shipped so that the order status
    // --- line can display the upcoming ship date.
    public static int getNextShipDate(Ledger ledger) {
        int gen = 0;

        // Start above any real ship date so the first qualifying generation always wins the
        // comparison.
        int next_shipdate = 99999;
        EDynArray led = ledger.getValue();
        // The number of generations is taken from the ship-date attribute 9.
        int gen_ct = led.dcount(9);

        //--- Get the auth branches (sec9)
        EDynArray sec9 = UserInformation.getField(Initials.AUTH_BRANCHES);
        // --- Loop through the generations and find the lowest ship date
        for (int gn = 1; gn <= gen_ct; gn++) {

            String shipdate = led.toString(9, gn);
            String stat = led.toString(6, gn, 1);
            // A generation counts as open only when attribute 8 is empty for it.
            boolean open = led.toString(8, gn).equals("");
            boolean canceled = stat.equals("X");
            boolean payable = stat.equals("Y");
            if (open && !canceled && !payable && Tools.uniInt(shipdate) < next_shipdate) {

                // A zero or negative position means the branch is not authorized for this user.
                // That generation is skipped even if its date is the lowest.
                int pos = Tools.locate(led.toString(2, gn, 2), sec9, 1, 0);
                if (pos > 0) {
                    next_shipdate = Tools.uniInt(shipdate);
                    gen = gn;
                }
            }
            // This is only a fallback. A canceled generation is kept only while no open generation
            // has been chosen, and only the first one seen is kept.
            if (canceled && gen == 0)
                gen = gn;
        }
        return gen;
    }

    /**
     * Round up the quantity to match per quantity
     * 
     * @param qty
     * @param per
     * @return
     */
    public static int roundUpQty(int qty, int per) {
      
        // A zero or negative per is treated as 1 so the division below can never divide by zero.
        // The result is then qty itself.
        if (per <= 0) {
            per = 1;
        }

        // divide and round up
        int val = qty / per;
        // Integer division truncates toward zero, so any remainder adds one more unit. For
        // negative qty the result moves toward zero: -10 with per 4 gives -2 + 1 = -1.
        if (qty % per != 0) {
            val++;
        }
        return val;
    }

    /**
     * Parse the supplied quantity into a standard eclipse eDynArray. Use the
     * following format: Format is q1 uom1 q2 uom2 Q1 Q2 should be digits only
     * UOM1 & UOM2 should be non-digits
     * 
     * @param qty
     * @return
     */
    public static EDynArray parseQty(String qty) {

        String q1 = "";
        String q2 = "";
        String u1 = "";
        String u2 = "";

        // Empty input returns an empty array at once. A null value would throw here, since it is
        // checked before trim.
        if (qty.equals("")) {
            return new EDynArray();
        }

        qty = qty.trim();

        // Get the length
        int len = qty.length();

        // Start at the beginning of the string, all the way to the end
        // use a do until loop to get each component of the qty string and break
        int s = 0;
        // Positions are 1-based. A leading minus sign is skipped while scanning, but the later
        // substring starts at 1, so the sign stays in q1. For example, "-5EA" gives q1 = "-5".
        if (qty.startsWith("-")) {
            s = 2;
        } else {
            s = 1;
        }

        boolean done = false;
        // Advance while the next character is a digit. On the first non-digit or past the end,
        // step back so s points at the last digit.
        while (!done) {
            if (s <= len && Tools.isNumeric(Tools.subString(s, 1, qty))) {
                s++;
            } else {
                s--;
                done = true;
            }
        }
        // found the first "qty", if it is not numeric, just blank it out
        q1 = Tools.subString(1, s, qty).trim();
        // When no digits were found, the substring holds only a sign or other text, so it is
        // cleared.
        if (!Tools.isNumeric(q1)) {
            q1 = "";
        }

        // jump one for the space
        s++;

        // Locate the first UOM alpha string
        int s2 = 1;
        done = false;
        while (!done) {
            // The unit is the run of non-digit characters that starts at s. s2 ends up as the
            // length of that run.
            if ((s + s2 - 1 <= len) && !Tools.isNumeric(Tools.subString(s + s2 - 1, 1, qty))) {
                s2++;
            } else {
                s2--;
                done = true;
                break;
            }
        }

        u1 = Tools.subString(s, s2, qty).trim();

        // If you have a UOM1 and no qty, set a 1 for the qty
        if (!u1.toString().equals(Tools.EMPTY_STRING)) {
            // A bare unit such as "EA" means a quantity of one.
            if (q1.equals("")) {
                q1 = "1";
            }
        }

        // advance for the next token
        s = s + s2;

        // Parse off the second numeric string
        s2 = 1;
        done = false;
        while (!done) {
            if ((s + s2 - 1 <= len) && Tools.isNumeric(Tools.subString(s + s2 - 1, 1, qty))) {
                s2++;
            } else {
                s2--;
                done = true;
            }
        }
        q2 = Tools.subString(s, s2, qty).trim();

        // if the quantity is negative, make Q2 negative as well
        if (!q2.equals("") && qty.startsWith("-")) {
            q2 = "" + (Tools.uniInt(q2) * -1);
        }

        // advance for the next token
        s = s + s2;

        // Locate the second UOM alpha string
        s2 = 1;
        done = false;
        while (!done) {
            if ((s + s2 - 1 <= len) && !Tools.isNumeric(Tools.subString(s + s2 - 1, 1, qty))) {
                s2++;
            } else {
                s2--;
                done = true;
            }
        }
        u2 = Tools.subString(s, s2, qty).trim();

        // If you have a UOM2 and no qty, set a 1 for the qty
        if (!u2.equals("")) {
            // As with the first pair, a bare second unit means a quantity of one.
            if (q2.equals("")) {
                q2 = "1";
            }
        }

        // The result always has four attributes, even when later ones are empty, so callers can
        // read positions 1 to 4 without checking the count.
        return new EDynArray(q1 + "\u00fe" + u1 + "\u00fe" + q2 + "\u00fe" + u2);

    }

    /**
     * call the OE.UNLOCK.LED subroutine which will unlock the supplied order
     * 
     * @param oid
     *            - order/record id
     * @return - flag to indicate that it unlocked ok
     */
    public static boolean unlockLedger(String oid) {

        boolean ok = true;

        OESubroutine sub = new OESubroutine(oid, "OE.UNLOCK.LED", 1);
        sub.setArg(0, oid);
        try {
            sub.call();
        } catch (Exception ex) {
            LOGGER.error("Unable to unlock order : " + oid, ex);
            ok = false;
        }
        return ok;
    }

    /**
     * Return the GENERATION based on the OID. The OID contains an extension
     * which points to the gen of the order that it belongs to. Always
     * return a 1 if the order extension is not 3 or 4 characters long, or if
     * it is not found on the ledger.
     * 
     * @param oid
     * @param led_rec
     * @return
     */
    public static int parseGen(String oid, EDynArray led_rec) {

        EDynArray array;

        String order_extension = Tools.field(oid, ".", 2);
        // If not 3 or 4 characters, cancel out
        if (order_extension.length() == 3) {
            array = led_rec.get(8);
        } else if (order_extension.length() == 4) {
            array = led_rec.get(12);
        } else {
            return 1;
        }

        // Return the 'gen'eration of the order extension
        String ext = String.valueOf(Tools.uniInt(order_extension));

        // If not found, then always obtain from the 1st generation
        int gen = Tools.locate(ext, array, 1, 0, 0);
        // A miss or a non-positive locate result falls back to generation 1, so callers always get
        // a usable generation.
        return Math.max(1, gen);

    }

    /**
     * Add a comment to an order
     * 
     * @param ledger
     *            - the ledger record to add the comment to
     * @param comment
     *            - the comment to be added
     */
    public static void addComment(Ledger ledger, String comment) {
        // Uses the ledger's own log multivalue as the position for the comment.
        addComment(ledger, comment, ledger.getLogMV());
    }

    /**
     * Add a comment to an order
     * 
     * @param ledger
     *            - the ledger record to add the comment to
     * @param comment
     *            - the comment to be added
     * @param logMV
     *            - the logmv
     */
    public static void addComment(Ledger ledger, Object comment, Object logMV) {
        // Failures are only logged, so adding a comment never interrupts the caller.
        try {
            OESubroutine subr = new OESubroutine(ledger.getID(), "JAVA.OE.ADD.COMMENT", 3);
            subr.setArg(0, ledger.getID());
            subr.setArg(1, logMV);
            subr.setArg(2, comment);
            subr.call();
        } catch (Exception e) {
            LOGGER.error("Unable to add comment to order : " + ledger.getID(), e, comment.toString());
        }
    }

    /**
     * Shortcut with required level 0 and no separate log text. The prompt text is also used as the
     * comment logged on the order.
     */
    public static String isUserAuthorized(String auth_prompt, String auth_key, ContentPane parent, Ledger log_order) {
        return isUserAuthorized(auth_prompt, auth_key, parent, 0, null, log_order);
    }

    public static String isUserAuthorized(String auth_prompt, String auth_key, ContentPane parent, int required_level, String log_prompt, String oid) {
    	return isUserAuthorized(auth_prompt, auth_key, parent, required_level, log_prompt, oid, new EDynArray(""));
    }
    /**
     * Asks Authorization first, passing the key detail. An authorized user only confirms the
     * action; anyone else is sent to the authorization prompt. Returns the id of the user who
     * approved, or an empty string.
     */
    public static String isUserAuthorized(String auth_prompt, String auth_key, ContentPane parent, int required_level, String log_prompt, String oid, EDynArray detail) {

        String auth_user = Tools.EMPTY_STRING;
        String user_prompt;
        
        // First see if the user is already authorized (uses the key detail as well)
        if (Authorization.isUserAuthorized(parent, auth_key, required_level, detail)) {
            int option;
            user_prompt = "You are about to " + auth_prompt + ".";
            option = EclipseOptionPane.showConfirmDialog("UserAuth", parent, user_prompt, "Ledger Verify", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            // Option 3 is the confirmation value this dialog is checked against. Any other answer
            // leaves auth_user empty, which callers treat as a refusal.
            if (option == EclipseOptionPane.OK_OPTION)
                auth_user = EclipseSession.getUserID();
        } else {
            user_prompt = addAuthorizedText(auth_prompt); 
            auth_user = Authorization.getAuthorization(parent, user_prompt, auth_key, required_level, oid);
        }
        
        // --- If still here, authorized OK, then call subr to log details
        Ledger log_order = Ledger.readLedger(null, oid, true, new EDynArray());
        if (!Tools.EMPTY_STRING.equals(auth_user) && log_order != null) {
            log_event(auth_prompt, log_prompt, log_order, auth_user);
        }
        return auth_user;
    }

    public static String isUserAuthorized(String auth_prompt, String auth_key, ContentPane parent, int required_level, String log_prompt, Ledger log_order) {
        return isUserAuthorized(auth_prompt, auth_key, parent, required_level, log_prompt, log_order, Tools.EMPTY_STRING);
    }

    public static String isUserAuthorized(String auth_prompt, String auth_key, ContentPane parent, int required_level, String log_prompt, Ledger log_order, String key_detail) {
        return isUserAuthorized(auth_prompt, auth_key, parent, required_level, log_prompt, log_order, key_detail, 0, new EDynArray());
    }

    /**
     * Checks a single key. The user's level may be raised by checkLevel, for example for
     * SOE.CREDIT.RELEASE. If it still falls short, a manager must approve. An empty return means
     * not approved.
     */
    public static String isUserAuthorized(String auth_prompt, String auth_key, ContentPane parent, int required_level, String log_prompt,
            Ledger log_order, String key_detail, int gen, EDynArray ldids) {

        String oid = Tools.EMPTY_STRING;

        // --- Retrieve the user level and see if you happen to have
        // --- sufficient auth already
        int key_level = Authorization.getLevel(auth_key);

        // --- If key level is too low, then check for greater level due to
        // --- order dollar amounts
        String auth_user = Tools.EMPTY_STRING;
        if (log_order != null) {
            oid = log_order.getID();
            // checkLevel can change the level only when an order id is present, so without
            // log_order the plain key level decides.
            key_level = checkLevel(parent, auth_key, key_level, oid);
        }
        if (key_level >= required_level) {
            auth_user = get_user_ok(parent, auth_prompt);
        } else {
            // Overridden ldids are worked out from the open order screen only when the caller did
            // not supply them.
            if (ldids == null || ldids.equalsString(Tools.EMPTY_STRING))
                checkOverriddenLdids(parent, new EDynArray(auth_key), new EDynArray(Integer.valueOf(required_level)), new EDynArray(key_detail));
            auth_user = get_manager_ok(parent, auth_prompt, auth_key, required_level, oid, gen, ldids);
        }

        // --- If still here, authorized OK, then call subr to log details
        if (!auth_user.equals(Tools.EMPTY_STRING) && log_order != null) {
            log_event(auth_prompt, log_prompt, log_order, auth_user);
        }

        return auth_user;
    }

    public static String isUserAuthorizedMulti(String auth_prompt, EDynArray auth_key, ContentPane parent, Ledger log_order,
            EDynArray required_levels) {
        return isUserAuthorizedMulti(auth_prompt, auth_key, parent, required_levels, null, log_order);
    }

    public static String isUserAuthorizedMulti(String auth_prompt, EDynArray auth_keys, ContentPane parent, EDynArray required_levels,
            String log_prompt, Ledger log_order) {
        return isUserAuthorizedMulti(auth_prompt, auth_keys, parent, required_levels, log_prompt, log_order, new EDynArray());
    }

    /**
     * Check user authorization based on key
     * 
     * @param auth_prompt
     *            Prompt to display to notify user of authorization needed.
     * @param parent
     * @param required_levels
     *            The required level for each key
     * @param log_prompt
     *            Prompt to add to ledger comment
     * @param log_order
     *
     * @return String representing login id of user who authorized (or "" if not
     *         authorized)
     */
    public static String isUserAuthorizedMulti(String auth_prompt, EDynArray auth_keys, ContentPane parent, EDynArray required_levels,
            String log_prompt, Ledger log_order, EDynArray key_details) {
        // --- See if user is authorized (based on required user level)
        String oid = Tools.EMPTY_STRING;
        boolean need_manager_auth = false;
        // --- Check each key to make sure they're all at or above the required
        // level
        String auth_key;
        int key_level;
        int required_level;
        int ld_ct = auth_keys.dcount();
        for (int i = 1; i <= ld_ct; i++) {
            auth_key = auth_keys.get(i).toString();
            key_level = Authorization.getLevel(auth_key);
            required_level = required_levels.get(i).toInt();
            if (log_order != null) {
                oid = log_order.getID();
                key_level = checkLevel(parent, auth_key, key_level, oid);
            }
            if (key_level < required_level) {
                need_manager_auth = true;
                // Stop at the first shortfall, since one is enough to require manager approval.
                break;
            }
        }

        String auth_user = Tools.EMPTY_STRING;
        if (need_manager_auth) {
            checkOverriddenLdids(parent, auth_keys, required_levels, key_details);
            auth_user = getManagerOkMulti(parent, auth_prompt, auth_keys, required_levels, oid);
        } else {
            auth_user = get_user_ok(parent, auth_prompt);
        }

        // --- If still here, authorized OK, then call subr to log details
        if (!auth_user.equals(Tools.EMPTY_STRING) && log_order != null) {
            log_event(auth_prompt, log_prompt, log_order, auth_user);
        }

        return auth_user;
    }
    
    /**
     * Check the parentPane to find out what has been overridden
     * 
     * @param parent           - Expected OrderEntry or OEAuthDetailer
     * @param auth_keys        - The Authorization keys to check
     * @param required_levels  - The required levels for each Authorization key 
     * @param allKeys_detail   - Any key details which should contain the overridden keys
     */
    private static void checkOverriddenLdids(ContentPane parent, EDynArray auth_keys, EDynArray required_levels, EDynArray allKeys_detail) {
        OrderEntry oe = null;
        EDynArray overriddenLdids = null;
        EDynArray ldids;
        EDynArray currentKeyDetail;
        String currentAuthKey;
        int gen;
        
        if (parent != null) {
            if (parent instanceof OrderEntry)
                oe = (OrderEntry)parent;
            else if (parent instanceof OEAuthDetailer oeAuthDetail)
                oe = oeAuthDetail.getOrder();                
        }

        // The result list is rebuilt from scratch each time. If no key yields any ldids, null is
        // stored, which clears earlier overrides.
        if (oe != null && oe.getOEBody() != null) {
            int ct = auth_keys.dcount();
            for (int i=1; i<=ct; i++) {

                currentAuthKey = auth_keys.get(i).toString();
                currentKeyDetail = allKeys_detail != null ? allKeys_detail.get(i) : new EDynArray();
                ldids = new EDynArray();
                switch (currentAuthKey) {
                // For overcommit, the date to check comes from the key detail. SHIP.DT uses value
                // 2. UPD.SHPDT uses value 2 only when value 3 is "1"; otherwise the ldids already
                // given in value 4 are used as they are.
                case "OE.OVERCOMMIT.STOCK":
                    if (oe.getLedgerGen() != null) {
                        gen = oe.getLedgerGen().getGen();
                        EDynArray ldidsOvercommitted = new EDynArray();
                        int checkDate = 0;
                        String field = currentKeyDetail.get(1, 1).toString();
                        if (field.equals("SHIP.DT"))
                            checkDate = currentKeyDetail.get(1,2).toInt();
                        else if (field.equals("UPD.SHPDT")) {
                            if (!currentKeyDetail.get(1, 3).equalsString("1")) {
                                ldids.setValue(currentKeyDetail.get(1, 4));
                                // This break leaves the switch, so checkAvail is skipped in this
                                // case.
                                break;
                            }
                            checkDate = currentKeyDetail.get(1,2).toInt();
                        }
                        // checkAvail fills ldidsOvercommitted through its output argument. Its
                        // returned date is not needed here.
                        checkAvail(oe, oe.getLedger(), gen, 0, ldidsOvercommitted, checkDate);
                        ldids.setValue(ldidsOvercommitted);

                    }
                    break;
                case "OE.PRODUCT.USE.DISCONTD":
                    ldids.setValue(currentKeyDetail);
                    break;
                }
                
                if (!ldids.equalsString(Tools.EMPTY_STRING)) {
                    if (overriddenLdids == null)
                        overriddenLdids = new EDynArray();

                    // Attribute 1 holds the keys and attribute 2 the matching ldid lists, both at
                    // the same value position.
                    int pos = overriddenLdids.dcount(1) + 1;
                    overriddenLdids.set(1, pos, currentAuthKey);
                    // Lowering by one level packs the ldid list into a single value next to its
                    // key.
                    overriddenLdids.set(2, pos, ldids.lower(2));
                }
            }
            oe.getOEBody().setOverriddenLdids(overriddenLdids);
        }
    }
    
    /*
     * Compare the place to xfer TO with the branches a user is  
     * authorized to xfer from.  Allow user to xfer if place xfering
     * to is included in branches they're authorized for.
     * 
     */
    public static boolean isUserAuthForXferAtBranch(String branch) {
    	
	    //get auth branch flag.  If not set, allow xfer.
	    EDynArray authBranchCheck = Tools.readControlRecord("AUTH.BRANCH.TRANSFER");
	    
	    //prepare for comparison;  get AuthBranches to check
	    EDynArray auth_branches = UserInformation.getField(Initials.AUTH_BRANCHES);       
	    
	    // locate returns 0 or more when found here, unlike the positive-only convention used
	    // elsewhere in this class.
	    return auth_branches.locate(branch, 1, 1) >= 0 || !authBranchCheck.toBoolean();
	}    
    
    /**
     * Check the level
     * @param parent
     * @param auth_key
     * @param key_level
     * @param oid
     * @return 
     */
    public static int checkLevel (ContentPane parent, String auth_key, int key_level, String oid) {
        
        // --- For SOE.CREDIT.RELEASE the level is checked against the order
        if (oid != null && !oid.isEmpty()) {
        	
        	if (auth_key.equals("SOE.CREDIT.RELEASE")) {
            	
            	int key_level_1 = soeCreditCheckLevel(parent, auth_key, key_level, oid);
            	
            	if (key_level_1 != key_level) {
            		key_level = key_level_1;
             	}
            }
        }
		return key_level;
    }

    /**
     * Get a user ok.
     * 
     * @param parent
     *            - the parent dialog to display in
     * @param auth_prompt
     *            - The prompt message for the question.
     */
    private static String get_user_ok(ContentPane parent, String auth_prompt) {

        String auth_user = Tools.EMPTY_STRING;
        String user_prompt;
        int option;

        // ----- Check if auth_prompt contains "YOU ARE NOT AUTHORIZED TO" and if yes remove it.
        String preText = "YOU ARE NOT AUTHORIZED TO ";
        // The prompt may already have been reworded by addAuthorizedText. That prefix is removed
        // so the confirmation does not tell an authorized user they lack authorization.
        if (auth_prompt.toUpperCase().startsWith(preText)) {
            auth_prompt = auth_prompt.substring(preText.length(), auth_prompt.length());
        }

        // ----- Replace the delimiter to new line character to display on multiple lines for message.
        auth_prompt = auth_prompt.replaceAll("\u00fb", "\n");
        
        user_prompt = "You are about to " + auth_prompt + ".";

        option = EclipseOptionPane.showConfirmDialog("UserAuth", parent, user_prompt, "Ledger Verify", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        if (option == EclipseOptionPane.OK_OPTION) auth_user = EclipseSession.getUserID();

        return auth_user;

    }

    /**
     * Get an answer to the question using the auth key supplied
     * 
     * @param parent
     *            - the parent dialog
     * @param auth_prompt
     *            - the prompt for the question
     * @param auth_key
     *            - the key required
     * @param required_level
     *            - the level required
     * @param oid
     *            - the order id
     * @return - the user id if it was entered
     */
    private static String get_manager_ok(ContentPane parent, String auth_prompt, String auth_key, int required_level, String oid) {

    	return get_manager_ok(parent, auth_prompt, auth_key, required_level, oid, 0, new EDynArray());
    }
	/**
	 * Always prompts for another user's authorization, passing the generation and ldids through so
	 * the approval can be tied to specific lines.
	 */
	private static String get_manager_ok(ContentPane parent, String auth_prompt, String auth_key, int required_level, String oid, int gen, EDynArray ldids) {

        String user_prompt = addAuthorizedText(auth_prompt);
		
		return Authorization.getAuthorization(parent, user_prompt, auth_key, required_level, oid, new EDynArray(), user_prompt, gen, ldids);
	}

	private static String getManagerOkMulti(ContentPane parent, String auth_prompt, EDynArray auth_keys, EDynArray required_levels,
            String oid) {

	    String user_prompt = addAuthorizedText(auth_prompt);

        return Authorization.getAuthorizationMulti(parent, user_prompt, auth_keys, required_levels, oid, new EDynArray(Tools.EMPTY_STRING));
    }

    /**
     * Log that an authorization occurred (record it in the comments of the order)
     * 
     * @param auth_prompt
     *            - The Verifications, what authorization you are wanting to perform.
     * @param log_prompt
     * @param log_order
     * @param auth_user
     *            - The user that authorized.
     */
    private static void log_event(String auth_prompt, String log_prompt, Ledger log_order, String auth_user) {
        try {
            if (log_prompt == null || log_prompt.equals(Tools.EMPTY_STRING)) {
                // With no separate log text, the prompt itself becomes the comment.
                log_prompt = auth_prompt;
            }
            // Value marks are removed so the comment stays a single value on the order.
            log_prompt = Tools.replace(log_prompt, "\u00fd", Tools.EMPTY_STRING);
            String append_log = auth_user + " Authorized : " + log_prompt;
            // The comment is placed at the ledger's current generation.
            addComment(log_order, append_log, "" + log_order.getGen());
        } catch (Exception e) {
            LOGGER.error("Error when logging user authorization", e);
        }
    }

    /**
     * Also called directly. It reads the ledger to get the customer, and the host may return a
     * different level for this customer. A host failure keeps the incoming level.
     */
    public static int soeCreditCheckLevel(ContentPane parent, String auth_key, int key_level, String oid) {
        if (oid != null && !oid.isEmpty()) {
        	if (auth_key.equals("SOE.CREDIT.RELEASE")) {
	
	        	// led_info is used without a null check. The ledger must exist for a non-empty
	        	// order id.
	        	Ledger led_info = Ledger.readLedger(parent, oid, true, null);
	        	String cn = led_info.getField(Ledger.PRODUCT_ENTITY);
	
	            OESubroutine sub = new OESubroutine(oid, "SOE.CREDIT.CHECK.LEVEL", 3);
	            sub.setArg(0, auth_key);
	            sub.setArg(1, cn);
	            sub.setArg(2, key_level);
	            try {
	                sub.call();
	                key_level = Tools.uniInt(sub.getArg(2));
	            } catch (Exception ex) {
	                LOGGER.error("Error calling SOE.CREDIT.CHECK.LEVEL : " + oid, ex);
	            }
        	}
        }
		return key_level;
    }
    
    /** Add text to the prompt so that it reads:
     * You are not authorized to <prompt>.
     * 
     * @param message
     * @return
     */
    private static String addAuthorizedText(String message) {

        String display_prompt = message;
        
        // only add this text at the front if it is not already there
        if (!display_prompt.toUpperCase().startsWith("YOU ARE NOT AUTHORIZED")) {
            display_prompt = "You are not authorized to " + display_prompt + ".";
        }

        return display_prompt;
    }

	public static boolean changeModeToDirect (ContentPane parent, Ledger order, String vendor_id, int gen, boolean consolidateGens) {
		return OrderTools.changeModeToDirect(parent, order, vendor_id, gen, consolidateGens, false, true);
	}

    /**
     * Call the JAVA.OE.CREATE.DIRECT subroutine to generate the direct
     * shipment
     * 
     * @param parent
     *            - the parent dialog
     * @param order
     *            - the ledger record
     * @return - true if no errors, false if call has errors
     */
    public static boolean changeModeToDirect (ContentPane parent, Ledger order, String vendor_id, int gen, boolean consolidateGens, boolean noDirectGidCheck, boolean invoiceCheck) {
		return OrderTools.changeModeToDirect(parent, order, vendor_id, gen, consolidateGens, noDirectGidCheck, invoiceCheck, false);
	}
    /**
     * Defaults: tags are checked and no broken-tag reason is given up front.
     */
    public static boolean changeModeToDirect (ContentPane parent, Ledger order, String vendor_id, int gen, boolean consolidateGens, boolean noDirectGidCheck, boolean invoiceCheck,
    		boolean shipToday) {
		return OrderTools.changeModeToDirect(parent, order, vendor_id, gen, consolidateGens, noDirectGidCheck, invoiceCheck, shipToday, false, "", null);
	}
    /**
     * Creates a direct-shipment generation. The steps run in order: invoice, consignment and
     * existing-direct checks; credit hold; tag breakage; procured cost overrides; choosing the
     * pay-to and ship-from vendors; PO cost authorization; the host create call, looping on PIL
     * issues; then showing the new generation. Any refusal or failure returns false before the
     * host creates anything.
     */
    public static boolean changeModeToDirect (ContentPane parent, Ledger order, String vendor_id, int gen, boolean consolidateGens, boolean noDirectGidCheck, boolean invoiceCheck,
    		boolean shipToday, boolean noTagsCheck, String brkTagReason, OrderEntry orderEntry) {

        if (orderEntry == null && parent instanceof OrderEntry) {
            orderEntry = (OrderEntry) parent;
        }

		// This check is skipped when invoiceCheck is false.
		if (invoiceCheck && Tools.uniBoolean(order.getField(Ledger.INVOICE_ID))) {
            EclipseOptionPane.showErrorMessage("AlreadyProcessed", parent, "This item is already invoiced or received.");
            return false;
        }

        if (order.getField(Ledger.CONSIGN_FLAG).equals("S")) {
            EclipseOptionPane.showErrorMessage("ConsignmentTransfer", parent, "This Item is a Consignment Transfer.");
            return false;
        }

    	//--- If the ledger already has a direct gen, display it.
        if (order.hasDirect() && !noDirectGidCheck) {
			int dGen = order.getDirectGen();
	        int sv_gen = order.getGen();
			
			if (dGen > 0) {
				order.setGen(dGen);
				EclipseWindowController.showDialog(parent, new OEHeaderDialog(order, false), true, true);
				order.setGen(sv_gen);			
				return true;
			} else {
				return false;
			}			
		}

		// --- Check for a total credit hold.
        try {
            OESubroutine subr = new OESubroutine(order, "JAVA.CREDIT.CHECK.RELEASE", 11);
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.setArg(2, order.getField(Ledger.PRODUCT_ENTITY));
            subr.call();
            boolean action_required = Tools.uniBoolean(subr.getArg(6));
            if (action_required) {
                EDynArray resps = new EDynArray(subr.getArg(8));

                if (resps.locate("TOTAL.CREDIT.HOLD", 1) > 0) {
                    String nooe_msg = "This customer has been placed on Credit Hold.\n \nThe order can not be processed until the credit hold is lifted.";
                    EclipseOptionPane.showErrorMessage("TotalCreditHold", parent, nooe_msg);
					return false;
                }
            } 
        } catch (Exception e) {
            LOGGER.error("Error when checking credit release.", e);
        }


        // ---- Check whether any tags on the order will be broken
        EDynArray cutTags = new EDynArray();
        EDynArray brokenTagReason = new EDynArray();
        // A reason passed in by the caller is marked as accepted (flag "1"), so the user is not
        // asked for one again below.
        if (brkTagReason != null && !brkTagReason.isEmpty()) {
        	brokenTagReason.set(1, "1");
        	brokenTagReason.set(2, brkTagReason);
        }
        
        //do these if noTagsCheck (retail import)=false
        if (!noTagsCheck) {
            try {
                OESubroutine subr = new OESubroutine(order, "OE.CHECK.ALL.TAG", 5, true);
                subr.setArg(0, order.getID());
                // A gen below 1 means the order's current generation. The same rule is used for
                // each host call in this method.
                if (gen<1) {
                	subr.setArg(1, order.getGen());
                } else {
                	subr.setArg(1, gen);
                }
                subr.setArg(3, true);
    			subr.setArg(4, "LCK.WRK");
                
    			subr.call();
    			
                Boolean changeOK = Tools.uniBoolean(subr.getArg(2));
    			if (!changeOK) {
    				EDynArray no_disp_error = new EDynArray(subr.getArg(3));
    				String prompt = no_disp_error.get(1,1).toString();
    				EDynArray keys = no_disp_error.get(1,2);
    				EDynArray levels = no_disp_error.get(1,3);
    				
    	            // Only tag-quantity keys can be approved here. Any other tag problem is shown
    	            // as an error and stops creation.
    	            if (tagAuthKeys.locate(keys.get(1, 1, 1).toString(), 1) > 0) {
    	                if (isUserAuthorizedMulti(prompt, keys.raise(2), parent, order, levels.raise(2)).equals(Tools.EMPTY_STRING))
    	                    return false;
    				} else {
    					EclipseOptionPane.showErrorMessage("DirectCreationError", parent, prompt);
    					
    					return false;
    				}
    	            boolean onlyReturnTags = Tools.uniBoolean(no_disp_error.toString(1, 4));
   	            
    	            // A reason is asked for only when tags other than return tags would break and
    	            // no reason was supplied.
    	            if (!onlyReturnTags && brokenTagReason.get(2).toString().isEmpty()) {
    		            brokenTagReason = requestBrokenTagReason(parent, order, brokenTagReason);
    		            if (!Tools.uniBoolean(brokenTagReason.get(1))) {
    		            	return false;
    		            }
	
    	            }
    	        }
    			
    			// The cut tag list is kept so the tag work can be cancelled after the direct is
    			// created.
    			cutTags.setValue(subr.getArg(4));
            } catch (Exception e) {
                String msg = "Error encountered while calling OE.CHECK.ALL.TAG";
                String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
                return false;
            }
        }
        
        
		// For non-superusers limited to procured costs, the user must confirm once if any line
		// with a cost or COGS override sits on a procured or transferred location (P~ or T~). One
		// confirmation covers all such lines.
		if (!Authorization.checkKey("SUPERUSER")) {
			if (Authorization.checkKey("PROCURE.COST.EDIT") || Authorization.checkKey("PROCURE.COGS.EDIT")) {
				EDynArray ldid_list = new EDynArray(getLDIDList(order));
				//  Check for override with purchasing prod for Direct
	        	int ct = Tools.dcount(ldid_list, '\u00fd');
	        	for (int i=1; i<=ct; i++) {

    				LedgerDetail ledgerDetail = LedgerDetail.readLedgerDetail(order.getID(), Tools.field(ldid_list.toString(), "\u00fd", i));
    				// Check if there is a COMM/COGS Override
    				if (ledgerDetail.getEField(LedgerDetail.COGS_OVRD).equals("") && ledgerDetail.getEField(LedgerDetail.COMM_OVRD).equals("")) {
    					continue;
    				}
    				if (Tools.findString("P~", ledgerDetail.getEField(LedgerDetail.PROD_TYPE, gen)) ||
    					Tools.findString("T~", ledgerDetail.getEField(LedgerDetail.PROD_TYPE, gen))) {
    					int continueDirect = EclipseOptionPane.showConfirmDialog(
    					"revertProcuredCosts",
    					parent,
    					"This will revert COGS/COST if the values are overridden. Continue?",
    					"Create Direct",
    					EclipseOptionPane.YES_NO_OPTION,
    					EclipseOptionPane.QUESTION_MESSAGE
    					);
    					// 6 is the accepting answer for this dialog type. Any other answer cancels
    					// creation.
    					if (continueDirect != EclipseOptionPane.YES_OPTION)
    						return false;
    					else
    						break;
    				}
        		}
			}
		}

        
        
		// ---- Determine the pay-to and ship-from vendor IDs
        String pt = Tools.EMPTY_STRING;
        String sf = Tools.EMPTY_STRING;
        String totalCstAmt = Tools.EMPTY_STRING;

        // If this request comes in with a vendor id, then it does not mean to prompt.
        if (vendor_id != null && !vendor_id.equals("")) {

            //----- Read Vendor record for flags if it was passed in
            EDynArray u = Tools.readRecord("ENTITY", vendor_id, 7);
            // A missing vendor record is treated as having neither flag, which leaves pt and sf
            // empty.
            if (u == null) {
                u = new EDynArray("");
            }
            // ---- Now set the flags to see if this has any set for pay to and
            // ship from
            boolean isPayTo = u.get(1, 5) != null && !u.get(1, 5).toString().equals(Tools.EMPTY_STRING);
            boolean isShipFrom = u.get(1, 6) != null && !u.get(1, 6).toString().equals(Tools.EMPTY_STRING);
            // ---- If its a pay to, set it as such and its ship from sf
            if (isPayTo) {

                pt = vendor_id;
                if (isShipFrom) {
                    sf = vendor_id;
                } else {
                    // ---- Use the vendor's predefined ship from
                    EDynArray tmp = Tools.readRecord("ENTITY", vendor_id, 12);
                    sf = tmp.toString(1, 1);
                }
            }
            // ---- Else if its ship from, set it as such and its pay_to sf
            else {
                if (isShipFrom) {
                    sf = vendor_id;
                    // isPayTo is always false here because this is the else of isPayTo, so the
                    // pay-to always comes from attribute 11 of the ship-from vendor.
                    if (isPayTo) {
                        pt = vendor_id;
                    } else {
                        EDynArray tmp = Tools.readRecord("ENTITY", sf, 11);
                        pt = tmp.toString();
                    }
                }
            }

        }
        // Prompt for a new vendor that the sf if not given
        else {
            String price_br = order.getField(Ledger.PRICE_BRANCH);

            OrderEntityInput input = new OrderEntityInput("P", price_br, true, false);
            String title = "Direct Shipment from Vendor";
            String prompt = "Enter the ship-from vendor";
            // Make sure the entered vendor id is different from all other
            // entities on the order.
            input.setExcludeOID(order.getID());
            // Make sure the field is wide enough to display vendor ids and
            // vendor name on one line.
            input.setPreferredWidth(25);
            // DO NOT allow users to define a new vendor here.
            input.setAllowNew(false);
            EDynArray result = null;

            boolean keep_going = true;
            // Keep prompting until a vendor is filled in or the dialog is cancelled or left empty.
            while (input.getSt().equals(Tools.EMPTY_STRING) && input.getBt().equals(Tools.EMPTY_STRING) && keep_going) {
                result = EclipseOptionPane.showInputDialog("ValidEntity", parent, prompt, input, title);
                if (result == null || result.equals(Tools.EMPTY_STRING)) {
                    keep_going = false;
                }
            }
            if (result == null || result.equals(Tools.EMPTY_STRING)) {
                return false;
            }

            pt = input.getBt();
            sf = input.getSt();
        }
		
		
		// Check the PO cost authorization for the new direct gen
		try {
			OESubroutine subr = new OESubroutine(order, "OE.CHK.PO.COST.FOR.NEW.GN", 6, true);
			subr.setArg(0, order.getID());
			if (gen<1) {
				subr.setArg(1, order.getGen());
			} else {
				subr.setArg(1, gen);
			}
			subr.setArg(2, sf);
			subr.call();
			
			boolean isAuth = Tools.uniBoolean(subr.getArg(3));
			if (!isAuth) {
				totalCstAmt = subr.getArg(4);
				boolean costAllowed = Tools.uniBoolean(subr.getArg(5));
				// The host returns the total cost in internal form. It is converted with two
				// decimals before comparing against the PO dollar level.
				String auth = getPOLevelAuthForAction(parent, OrderEntry.EnumPOLevelAuthActions.ACTION_CREATE, Tools.uniDouble(Tools.oconvMR(totalCstAmt, 2)), costAllowed, order, Tools.uniString(gen), true);
				if (auth.isEmpty())
					return false;
				
			}
			
		} catch (Exception e) {
			String msg = "Error encountered while calling OE.CHK.AMT.FOR.NEW.DIR.";
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return false;
		}		
		
        try {
			OESubroutine subr = new OESubroutine(order, "JAVA.OE.CREATE.DIRECT", 11, true);    
			subr.setArg(0, order.getID());

			if (gen<1) {
				subr.setArg(1, order.getGen());
			} else {
				subr.setArg(1, gen);
			}

			subr.setArg(2, pt);
			subr.setArg(3, sf);
			subr.setArg(5, order.getLogMV());
			subr.setArg(7, order.isNewItem());
			subr.setArg(8, consolidateGens);
			subr.setArg(9, shipToday);
			subr.setArg(10, brokenTagReason.get(2).toString());
			subr.call();
			// Post-Entry changes may have occurred in this subroutine.
	        
			EDynArray error = new EDynArray(subr.getArg(6));
			// PIL errors are sent back to the host and the call is repeated until no error
			// remains. Any other error stops creation.
			while (!error.equals(Tools.EMPTY_STRING)) {

				// inventory (PIL) issues are handled here, anything else is an error
				if (error.get(1, 1).equals("PIL")) {
					String pn = error.toString(1, 3);
					int qty = Tools.uniInt(error.get(1, 4));
                	String ldid = error.toString(1, 5);
					EDynArray pil_array = OECheckPIL.checkPIL(parent, order, new Product(pn), qty, false, ldid);
					// If not okay to proceed, then bail
					if (!Tools.uniBoolean(pil_array.get(1))) {
						return false;
					}
					// ---- Throw up a message prompt if it is required
					if (Tools.uniBoolean(pil_array.get(2))) {
						// ---- Get the authorization, and abort if you are not
						// authorized
						String user = isUserAuthorized(error.toString(1, 2), order.getMode() + "OE.PIL.DAYS.OVRD", parent, order);
						if (user.equals(Tools.EMPTY_STRING)) {
							return false;
						}
					}
					subr.setArg(6, error);
					subr.call();
					error = new EDynArray(subr.getArg(6));
				} else {
					EclipseOptionPane.showErrorMessage("DirectCreationError", parent, error);
					return false;
				}
			}
			// ---- Add the host log mv to the ledger
			order.addLogMV(subr.getArg(5));

			int dir_gen = Tools.uniInt(subr.getArg(4));
	        int sv_gen = order.getGen();
	        
	        // The previous generation is stored on the order while the new direct is shown, and
	        // cleared to 0 after a successful creation.
	        order.setSvGen(sv_gen);
			if (dir_gen > 0) {
				order.setGen(dir_gen);
				EclipseWindowController.showDialog(parent, new OEHeaderDialog(order, false), true, true);
				order.setGen(sv_gen);
				if (orderEntry != null) {
	                // The cost entry is keyed by the generation id of the source generation. An
	                // existing entry is updated; otherwise idx ends one past the list and a new
	                // entry is appended.
	                String gid = order.getAllGensEField(Ledger.GEN_ID).toString(1, gen);
	                EDynArray old_total_gid_po_costs = orderEntry.getOldTotalGidPOCosts();
	                int gidCt = old_total_gid_po_costs.dcount();
	                int idx;
	                for (idx = 1; idx <= gidCt; idx++) {
	                    if (old_total_gid_po_costs.get(idx, 1).equalsString(gid))
	                        break;
	                }
	                old_total_gid_po_costs.set(idx, 1, gid);
	                old_total_gid_po_costs.set(idx, 2, totalCstAmt);

	                orderEntry.setOldTotalGidPOCosts(old_total_gid_po_costs);
	            }
			} else {
				EclipseOptionPane.showErrorMessage("NoDirectGenError", parent, "Error in creating direct gen.");
				return false;
			}
	        order.setSvGen(0);

		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.OE.CREATE.DIRECT.";
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return false;
		}
	        
		// --- If a tag was cut, cancel the tag work.
		if (!cutTags.toString().equals(Tools.EMPTY_STRING)) {
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.CANCEL.TAG.WORK", 2);
	        sub.setArg(0, cutTags);
			try {
				sub.call();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return true;
	}


    public static String updateStatus(ContentPane parent, Ledger order, String new_status, int upd_gen) {
    	return updateStatus(parent, order, new_status, upd_gen, "", "", "", true);
    }
    public static String updateStatus(ContentPane parent, Ledger order, String new_status, int upd_gen, String remit_to, String ship_from) {
    	return updateStatus(parent, order, new_status, upd_gen, remit_to, ship_from, "", true);
    }
    public static String updateStatus(ContentPane parent, Ledger order, String new_status, int upd_gen, String remit_to, String ship_from, String abc_logged, boolean credit_auth_ok) {
    	return updateStatus(parent, order, new_status, upd_gen, remit_to, ship_from, abc_logged, credit_auth_ok, false);
    }
    /**
     * Calling this will call the status subroutine, handling any authorizations,
     * prompts and actions the host returns.
     * 
     * @param parent
     *            - the parent display dialog for authorizations, messages, etc.
     * @param order
     *            - the ledger for the order being updated
     * @param new_status
     *            - the status being sent
     * @param upd_gen
     *            - the generation being updated
     * @return - the error returned by the update, "" if aborted or no error,
     *         or "TOTAL.CREDIT.HOLD" if the customer is on credit hold
     */
    public static String updateStatus(ContentPane parent, Ledger order, String new_status, int upd_gen, String remit_to, String ship_from, String abc_logged, boolean credit_auth_ok, boolean skip_check_pils) {

    	if (abc_logged == null)
    		abc_logged = "";
    	
        String uet_data = "";
		String error = "";
		String ship_dt = "";
		
        // --- Update to this gen on the ledger.
        order.setGen(upd_gen);
        
    	// get the old status
    	String old_status = order.getField(Ledger.ORDER_STATUS);
    	boolean has_auth = false;
    	boolean process_po = false;

    	//------ Check that sales orders have the mandatory license information.
    	if (order.getMode().equals("S") && (new_status.equals("P")|| new_status.equals("I"))){
    		try {
    			String gnx = Tools.uniString(order.getGen());
    			OESubroutine subr = new OESubroutine(order, "OE.LICENSE.GENS.CHECK", 5);
    		            subr.setArg(0, order.getID());
			    		subr.setArg(1, gnx);
			    		subr.setArg(2, true);
			    		subr.setArg(3, gnx);    			    		
    			    		    			    						 
    			subr.call();
    			
    			EDynArray genError = new EDynArray(subr.getArg(4));
    			
    			if (!(genError.equalsString(Tools.EMPTY_STRING))) {
    				int gPos = genError.locate(gnx, 1,1);
    				if (gPos > 0 ) {
    					EDynArray genPns = new EDynArray(genError.get(3, gPos));
    					String pn = genPns.get(1,1,1).toString();
    					EDynArray prodDesc = new EDynArray((new Product(pn).getField(Product.DESCRIPTION)));
    					EclipseOptionPane.showErrorMessage("missingLicense", parent, "Missing mandatory License Information on " + prodDesc.get(1,1) + ".");    					
    					return Tools.EMPTY_STRING;
    				} 
    			}
    		} catch (Exception e) {
    			LOGGER.error("Error when checking licenses.", e);
    		}
    		
    	}
    	
    	
        // Add credit Release Stuff
        if ((( order.getMode().equals("S")) &&
        		((old_status.equals(Tools.EMPTY_STRING) || old_status.equals("B") || old_status.equals("D") || old_status.equals("X"))) && ((!new_status.equals("B")) && (!new_status.equals("D")))) || ((new_status.equals("I")))) {
    		//------ Check for credit release here and follow actions as necessary 
    		try {
    			//------------------------------------------------- this will stop everything if an action is necessary
    			//------------------------------------------------- status I is handled differently from other statuses
	            OESubroutine subr = new OESubroutine(order, "JAVA.CREDIT.CHECK.RELEASE", 11);
	            subr.setArg(0, order.getID());
	            subr.setArg(1, order.getGen());
	            subr.setArg(2, order.getField(Ledger.PRODUCT_ENTITY));
	            subr.setArg(4, true);
	            subr.setArg(5, has_auth);
	            if (!new_status.equals("I"))
	            	subr.setArg(9, true); 
	            subr.call();
	            boolean action_required = Tools.uniBoolean(subr.getArg(6));
	            if (action_required) {
	                EDynArray actions = new EDynArray(subr.getArg(7));
	                EDynArray resps = new EDynArray(subr.getArg(8));

	                // A total credit hold blocks every change except cancelling with X.
	                if (resps.locate("TOTAL.CREDIT.HOLD", 1) > 0 && (!new_status.equals("X"))) {
	                    String nooe_msg = "This customer has been placed on Credit Hold.\n \nThe order can not be processed until the credit hold is lifted.";
	                    EclipseOptionPane.showErrorMessage("TotalCreditHold", parent, nooe_msg);
	                    return "TOTAL.CREDIT.HOLD";
	                }
	                boolean abort = ActionManager.displayActions(parent, actions, resps);
	                if (abort) {
	                	return Tools.EMPTY_STRING;
	                }
	                subr.setArg(7, actions);
	                subr.setArg(8, resps);
	                subr.call();
	                has_auth = Tools.uniBoolean(subr.getArg(5));
	            } else {
	            	has_auth = Tools.uniBoolean(subr.getArg(5));
	            }
	            // Without credit authorization the update stops quietly. A thrown error in this
	            // block is only logged, and the update then goes on.
	            if (!has_auth) {
	            	return Tools.EMPTY_STRING;
	            }

    		} catch (Exception e) {
    			LOGGER.error("Error when checking credit release.", e);
    		}
    	}   
        
    	
        // Invoicing a sales order from D may also process the PO generation. The user is asked
        // only when the direct generation has no invoice yet.
        if (order.getMode().equals("S") && new_status.equals("I") && !old_status.equals("I")) {
			if (old_status.toUpperCase().equals("D")) {
				int ygen = order.getDirectGen();
				String invn = order.getField(Ledger.INVOICE_ID, ygen);
				if (!invn.isEmpty()) {
					process_po = false;
				} else {
					// ---- Let the user determine whether they want to process
					// po gen at the same time.
					int update_po = EclipseOptionPane.showConfirmDialog("Process P/O Generation as Well?", parent, "Process P/O Generation as Well?", "Process P/O",
							EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
					if (update_po == EclipseOptionPane.YES_OPTION) {
						process_po = true;
					} else {
						process_po = false;
					}
				}
			}
        }
    	
		// ---- If this is a sales order going from anything to Ship, then
		// prompt for a ship date.
        if (order.getMode().equals("S") && new_status.equals("S") && !old_status.equals("S")) {
        	String ship_date = Tools.EMPTY_STRING;
            // The dialog is repeated until a date is entered. Dates before today are cleared by
            // the listener, so they count as empty, which is why the loop beeps.
            while (ship_date.equals(Tools.EMPTY_STRING)) {
                int today = Tools.uniInt(ToolsDateTime.getHostDate());

                final DateInput shipOnDate = new DateInput("shipOnDate");
                shipOnDate.addInputChangeListener(new InputChangeListener(){
					@Override
					public void inputValueChanged(InputChangeEvent evt) {
						if (Tools.uniInt(evt.getNewID())< today) {
							shipOnDate.setValue(Tools.EMPTY_STRING);
						}
					}
                });
                EDynArray result = EclipseOptionPane.showInputDialog("ChangeShipDate", parent, "Ship On", shipOnDate, "Change Ship Date");
                if (result == null || result.toString().equals(Tools.EMPTY_STRING))
                    return Tools.EMPTY_STRING;
                ship_date = result.toString(1, 1, 1);
                if (ship_date.equals(Tools.EMPTY_STRING)) {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
            ship_dt = ship_date;
        }
		
        // Job management orders can only be canceled by allowed users (or the ECLIPSE user)

        boolean abort = false;

        // A job-management order can be cancelled (X) by an allowed user. The user ECLIPSE may
        // make any of X, B or D. Because && binds before ||, isEclipseUser alone is enough.
        if (order.isJobMgmt() && (new_status.equals("X") || new_status.equals("B") || new_status.equals("D"))) {

            boolean isUserJMEditAllowed = isUserAllowedEditJMOrder(order, parent);
            boolean isEclipseUser = "ECLIPSE".equalsIgnoreCase(EclipseSession.getUserID());

            abort = true;
            // permit the user ECLIPSE
            if (new_status.equals("X") && isUserJMEditAllowed || isEclipseUser) {
                abort = false;
            }
        }
		
        // If the old sales order status is R, it can only be changed to X
		if (order.getMode().equals("S") && old_status.equals("R") && !new_status.equals("X")) {
    		abort = true;
    	}

    	boolean check_pils = false;
    	// qsign is the sign of the quantity sent to the PIL check. Restoring an order from X, B or
    	// D forces it to 1.
    	int qsign = order.getQSign();
        // --- Check PILs when an order is changed to D, B or X
		if ((order.getMode().equals("S") || order.getMode().equals("T")) && (new_status.equals("D") || new_status.equals("B") || new_status.equals("X")) &&
			      !old_status.equals("D") && !old_status.equals("B") && !old_status.equals("X")) {
			// Lot-billed generations and DTS shipments are left out of the PIL check when moving
			// into D, B or X.
			if (!order.getField(Ledger.LOT_BILL_FLAG, order.getGen()).equals("1") && !order.isDTSShipment())
				check_pils = true;
		}

		//For sales orders changed from X/B/D back to another status, check PILs as well.
		else if (order.getMode().equals("S") && (old_status.equals("X") || old_status.equals("B") || old_status.equals("D")) &&
		         !new_status.equals("X") && !new_status.equals("B") && !new_status.equals("D")) {
            check_pils = true;
            qsign = 1;
		}
		
		//------ For purchase orders changed from X/B to another status, check PILs as well.
    	else if (order.getMode().equals("P") && (!new_status.equals("B") && !new_status.equals("X")) &&
    			(old_status.equals("X") || old_status.equals("B"))) {
    		
    		check_pils =  true;
    	}

		// This repeats the qsign rule even when PIL checks were not chosen through the branch
		// above.
		if ((order.getMode().equals("S")) && (old_status.equals("X") || old_status.equals("B") || old_status.equals("D")) &&
		         !new_status.equals("X") && !new_status.equals("B") && !new_status.equals("D")) {
            qsign = 1;
		}
    	
		if (check_pils && !skip_check_pils) {

			EDynArray ldid_list = new EDynArray();

			try
			{
				OESubroutine subr = new OESubroutine(order, "OE.CHK.PIL.ORDER", 9);
				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen());
				subr.setArg(2, qsign);
				subr.setArg(3, old_status);
				subr.setArg(4, new_status);
				subr.setArg(5, order.isNewItem());
				subr.call();

				boolean action_required = Tools.uniBoolean(subr.getArg(6));
				if (action_required) {

					EDynArray additional_data = new EDynArray(subr.getArg(7));
					
					int num_pns_to_check = Tools.dcount(additional_data, '\u00fe');
					// additional_data is field-marked with one line per attribute: ldid, product,
					// quantity. A failing line sets abort, but the other lines are still checked.
					for (int i = 0; i < num_pns_to_check; i++) {

						String ld = additional_data.toString(i+1, 1);
						String pn = additional_data.toString(i+1, 2);
						int qty = additional_data.toInt(i+1, 3);
						EDynArray pil_array = OECheckPIL.checkPIL(parent, order, new Product(pn), qty, false, ld);
						// If not okay to proceed, then bail
						if (!Tools.uniBoolean(pil_array.get(1))) {
							abort = true;
						}
						// Add the ld to the ldid_list if the PN passed validation
						else {
							ldid_list.append(ld);
						}
					}
				}
			} catch (SessionException e) {
				String msg = "There an error retreiving PIL checks";
				String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
				error = "Update Error";
			}

			// If PIL Reserve/Release was not aborted, send the changes to the job queue
			if (!abort) {
				try {
					OESubroutine subr = new OESubroutine(order, "OE.SEND.PIL.JQ", 5);
					subr.setArg(0, order.getID());
					subr.setArg(1, order.getGen());
					subr.setArg(2, ldid_list);
					subr.setArg(3, new_status);
					subr.call();
                    // Display any actions returned
                    String uet_data_pil = subr.getArg(4);
                    if (!uet_data_pil.equals(Tools.EMPTY_STRING)) {
                        OEActionManager.displayActions(parent, new EDynArray(uet_data_pil));
                    }
				} catch (SessionException e) {
					String msg = "There an error sending job queue";
					String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
					error = "Update Error";
				}
			
			}
    	}
        

        // abort skips the host status update completely. The function still returns error, which
        // may already be "Update Error" from the PIL steps.
        if (!abort) {

            // Starts as "1" so the loop runs at least once. The host then returns the pending
            // authorization, or empty when done.
            EDynArray no_disp_error = new EDynArray("1");
			EDynArray prev_java_checks = new EDynArray();
			//-- Capture the original invoice ID to decide later whether
			// in-process requests should be checked
			String orig_invoice_id = order.getField(Ledger.INVOICE_ID);
            // ---- Capture the original gids on the ledger so 
            // that we can process in-process requests properly after
			// the subr call is completed.
			String orig_gid = order.getField(Ledger.GEN_ID);
			EDynArray closeWhReq = new EDynArray();
			// Capture the original credit card auth method so it can be restored if CC.RESTORE.RET.AUTH is set
			String orig_cc_auth = order.getField(Ledger.CC_AUTH_METHOD);

            try {

            	// Each pass resends the checks already passed (argument 16) so the host does not
            	// ask for them again.
            	while (!no_disp_error.equals("")) {
            		
		            OESubroutine subr = new OESubroutine(order, "JAVA.OE.UPDATE.STATUS", 18, true);
		            subr.setParentPane(parent);
		            subr.setArg(0, order.getID());
		            subr.setArg(1, Integer.toString(upd_gen));
		            subr.setArg(2, Integer.toString(order.getQSign()));
		            subr.setArg(3, order.isNewItem() ? "1" : "0");
		            subr.setArg(4, new_status);
		            subr.setArg(5, ship_dt);
		            subr.setArg(8, remit_to);
		            subr.setArg(9, ship_from);
		            subr.setArg(10, abc_logged);
		            subr.setArg(11, no_disp_error.toString());
		            subr.setArg(13, process_po);
		            subr.setArg(14, credit_auth_ok);
		            subr.setArg(16, prev_java_checks);
		
		            subr.call();

		            // see if we need to verify advance delivery
		            verifyAdvDelivery(order, parent);
		            
		            no_disp_error.setValue(subr.getArg(11));
		            // Capture prev java checks that have already been done.
		            prev_java_checks.setValue(subr.getArg(16));
		            closeWhReq.setValue(subr.getArg(12));

		            // If no error, just drop through to the rest of this method. If not, verify authorization.                
		            // This no_disp_error is multi-value and sub-value delimited
	
		            String firstNoDispError = no_disp_error.get(1, 1).toString();
		            // Value 1 is the prompt, value 2 the key or keys, value 3 the levels. Value 4
		            // tells whether only return tags are involved.
		            if ((!firstNoDispError.equals("")) && (!no_disp_error.toString(1, 2).equals(""))) {
	
		                String user = Tools.EMPTY_STRING;
		                int ctKeys = no_disp_error.dcount(1, 2);
	                
		                if (ctKeys ==1) {
		                	user = isUserAuthorized(firstNoDispError, no_disp_error.toString(1, 2), parent, Tools.uniInt(no_disp_error.get(1, 3)),
	                			Tools.EMPTY_STRING, order);
		                } else { 
		                	user = isUserAuthorizedMulti(firstNoDispError, no_disp_error.get(1, 2).raise(2), parent, order, no_disp_error.get(1, 3).raise(2));
		                }
		                
		                if (user.equals(Tools.EMPTY_STRING)) {
		                    return Tools.EMPTY_STRING;
		                }
		                // Ask for a broken tag reason if a tag authorization was given
		                boolean onlyReturnTags = Tools.uniBoolean(no_disp_error.toString(1, 4));
		                // The key position is also used to find the same key in prev_java_checks,
		                // where the reason is stored at attribute 2 under that key.
		                int keyPos = tagAuthKeys.locate(no_disp_error.toString(1, 2, 1), 1);
		                if (keyPos > 0 && !onlyReturnTags && !user.equals(Tools.EMPTY_STRING)) {
		                	EDynArray brokenTagReason = new EDynArray();
		                	brokenTagReason = requestBrokenTagReason(parent, order, brokenTagReason);
				            if (!Tools.uniBoolean(brokenTagReason.get(1))) {
				            	return Tools.EMPTY_STRING;
				            }
	            			int tagPos = prev_java_checks.locate(tagAuthKeys.get(keyPos).toString(), 1, 1);
	  	            		if (tagPos > 0) {
	  	            			prev_java_checks.set(2, tagPos, brokenTagReason.get(2).toString());
	  	            		}
		                }
		                // Marks overcommit as approved so the next host pass accepts it.
		                if (no_disp_error.toString(1, 2).equals("OE.OVERCOMMIT.STOCK")) {
	            			int overcommitPos = prev_java_checks.locate("OE.OVERCOMMIT.STOCK", 1, 1);
	  	            		if (overcommitPos > 0) {
	  	            			prev_java_checks.set(2, overcommitPos, true);
	  	            		}

		                }
		            } else if (!firstNoDispError.equals(Tools.EMPTY_STRING)) {
		            	//special cases for BID order expired pricing and manual pricing overrides
		            	if (firstNoDispError.equals("CHECK.AUTH.EXPIRED")) {
		            		if (authorizeExpiredBidPricing(parent, order) == false)
		            			return Tools.EMPTY_STRING;	
		            	} else if (firstNoDispError.equals("CHECK.BID.PRICING")) {
				 			if (authorizeBidManualPricingOverride(parent, order) == false)
				 				return Tools.EMPTY_STRING;
		            	} else if (firstNoDispError.contains("Y/N")) {
		            		//prompt for whether they want to continue anyway.
		            		//for SOE.INV.FAC.CHECK swap \u00fc for \u00fe in the message
		            		if (no_disp_error.get(2).toString().equals("SOE.INV.FAC.CHECK")) {
		            			firstNoDispError = firstNoDispError.replace('\u00fc', '\u00fe');
		            		} 
		            		
					   		int ret_val = EclipseOptionPane.showConfirmDialog("StatusUpdateErrorMessage",
					                parent, firstNoDispError, "Order Entry", EclipseOptionPane.YES_NO_OPTION);
			                // In a type 5 dialog the answer 1 is the refusal. In the type 2 dialog
			                // below, 0 is the refusal.
			                if (ret_val == EclipseOptionPane.NO_OPTION) {
			                	return Tools.EMPTY_STRING;
			                }
				   		} else {
					   		int ret_val = EclipseOptionPane.showConfirmDialog("StatusUpdateErrorMessage",
					                parent, firstNoDispError, "Order Entry", EclipseOptionPane.OK_CANCEL_OPTION);
			                if (ret_val == EclipseOptionPane.CANCEL_OPTION) {
			                	return Tools.EMPTY_STRING;
			                }
				   		}
		
					}
		
		            error = subr.getArg(6);
		            // ---- display any actions returned
		            uet_data = subr.getArg(7);
		
		            if (!uet_data.equals(Tools.EMPTY_STRING)) {
		                OEActionManager.displayActions(parent, new EDynArray(uet_data));
		            }
		            
		            // Display the return check for the returned line items
		            EDynArray returnLDIDs = new EDynArray(subr.getArg(15));
		        		
		            if (!returnLDIDs.equals("")) {
		            	EDynArray ldid = new EDynArray();
		            	int returnCnt = returnLDIDs.dcount();
		            	for (int i = 0; i < returnCnt; i++) {
		            		ldid = returnLDIDs.get(i+1);
		            		EDynArray action = new EDynArray("SOE.RETURN.CHECK");
		            		OEActionManager.displayActions(parent, order,
		            				ldid, action, new EDynArray(""), true);
		            		
		            	}
		            }
		            
		            // Print jobs returned by the host come without their "DOC#" and "FORM#"
		            // prefixes. Each job is printed at once to a printer the user picks, and the
		            // result is split on "." into printer id and tray.
		            EDynArray printInfo = new EDynArray(subr.getArg(17));
		            
		            int count = printInfo.dcount(1);
		            for(int x = 1; x <= count; x++) {
		            	
		            	String jobID = printInfo.toString(1, x);
		            	if(jobID.startsWith("DOC#")) {
		            		jobID = jobID.substring(4);
		            	}
		            	String document = printInfo.toString(2, x);
		            	if( document.startsWith("FORM#")) {
		            		document = document.substring(5);
		            	}
		            	String desc = printInfo.toString(3, x);
		            	String location = printInfo.toString(4, x);
		            	ReportPrintJob job = new ReportPrintJob(jobID);
		            	job.setDeleteDocument("1");
		            	String result = ReportPrintJob.selectSystemPrinter(parent, document, location, false, false, -1, false, desc);
		            	job.setPrinterID(Tools.field(result, ".", 1));
		                job.setTray(Tools.field(result, ".", 2));
		                job.print(parent);
		                
		            }
	            }
            
            
            
                //After updating, if ready to delete warehouse requests, call close warehouse request 
                if (!closeWhReq.equals("")) {
                	closeWarehouseRequest(parent, closeWhReq);
                }
                //check whether to prompt for in-process requests on received P/Os
                EDynArray noPromptRP = Tools.readControlRecord("DSBL.PRMP.INPROC.RECV.PO");
                // The DSBL.PRMP.INPROC.RECV.PO control record turns off the in-process prompt for
                // received POs.
                boolean promptRP = !(noPromptRP.get(1).toBoolean());
                // ---- Check if close warehouse request is needed
                if (new_status.equals("X") ||
                    (new_status.equals("I") && orig_invoice_id.equals("")) ||
                    (order.getMode().equals("S") && !orig_invoice_id.equals("") && !new_status.equals("I")) ||
                    (promptRP && new_status.equals("R") && orig_invoice_id.equals("") && order.getMode().equals("P")) ||
         			(order.getMode().equals("P") && !orig_invoice_id.equals("") && !new_status.equals("R")) ||                    
                    (order.getMode().equals("T") && !orig_invoice_id.equals("") && !new_status.equals("S") && !new_status.equals("R")) ) {

                    // The host is asked twice. The first call only reports whether in-process
                    // requests exist. The second, with argument 3 set to "1", closes them after
                    // the user accepts.
                    OESubroutine check_inprocess = new OESubroutine(order, "JAVA.OE.CHECK.INPROCESS", 4, true);
                    check_inprocess.setArg(0, order.getID());
                    check_inprocess.setArg(1, orig_gid);
                    check_inprocess.call();

                    String ord_id = check_inprocess.getArg(2);
                    if (!ord_id.equals("")) {
                        int ret_val = EclipseOptionPane.showConfirmDialog("CheckInprocess", parent,
                            "Close all warehouse in-process requests?", "Close In-process Requests",
                            EclipseOptionPane.YES_NO_OPTION);
                        if (ret_val == EclipseOptionPane.YES_OPTION) {
                            check_inprocess.setArg(0, order.getID());
                            check_inprocess.setArg(1, orig_gid);
                            check_inprocess.setArg(3, "1");
                            check_inprocess.call();
                        }
                    }
                }
                Boolean restore_cc = Tools.readControlRecord("CC.RESTORE.RET.AUTH").toBoolean(1);
                String current_cc_auth = order.getField(Ledger.CC_AUTH_METHOD);
                // When the CC.RESTORE.RET.AUTH control record is set, a card authorization method
                // changed during the update is put back.
                if (restore_cc && !orig_cc_auth.equals(current_cc_auth)) {
                    order.setField(Ledger.CC_AUTH_METHOD, orig_cc_auth);
                }
            } catch (Exception e) {
                String msg = "There an error updating order status";
                String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
                error = "Update Error";
            }
        }

		// Reset checked serial # flag if moving an order status
		// from I (Invoiced) to anything other than I or
		// if moving a P/O or transfer from R (Received) to anything other than R
		// or a transfer from S to anything other than S
        if ((order.getMode().equals("S") && old_status.equals("I") && !new_status.equals("I") ) ||
            (order.getMode().equals("P") && old_status.equals("R") && !new_status.equals("R") ) ||
            (order.getMode().equals("T") && old_status.equals("R") && !new_status.equals("R") ) ||
            (order.getMode().equals("T") && old_status.equals("S") && !new_status.equals("S") ) ) {
        	
        	order.setCheckedSerial(false);
        }
		return error;
    }

    /**
     * The requests are closed only when the user answers 1 in this dialog.
     */
    public static void closeWarehouseRequest(ContentPane parent, EDynArray closeWhseReq) {

        int ret_val;
        EclipseSubroutine sbr;
        ret_val =
            EclipseOptionPane.showConfirmDialog("GenerateWarehouseRequest", parent,
                "Generate warehouse " + closeWhseReq.get(1, 1) + " request?", "Generate Warehouse Request",
                EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        if (ret_val == EclipseOptionPane.NO_OPTION) {
            try {
                // Call subroutine to close the warehouse requests
                sbr = new EclipseSubroutine("JAVA.CLOSE.WH.REQS", 1);
                sbr.setArg(0, closeWhseReq);
                sbr.call();
            } catch (SessionException ue) {
            	String msg = "There was an error closing warehouse requests";
				String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, ue);
				LOGGER.error(msg, ue, addlInfo);
            }
        }

    }

	/**
	 * Add an p/n and qty to a order, then return the ldid of the line that was added.
	 * <b>WARNING</b> this is only a convenience wrapper for calls that can only add only one p/n and qty, and returns the ldid of
	 * the new line that was added.  If you have logic that might add more lines of the same product, consider using addLineItems(),
	 * since this method will only return the value of the first ldid that was added (for the requested product.)
	 *  
	 * @param parent - parent Window for dialogs/messages/prompts
	 * @param order  - Ledger of order
	 * @param productID - productID to add
	 * @param Qty - quantity of productID to add
	 * @return
	 */	
	public static String addLineItem(ContentPane parent, Ledger order, String productID, int Qty) {
		// Only the first added ldid is meaningful here, as the Javadoc warns.
		EDynArray products = new EDynArray(productID);
		EDynArray qtys = new EDynArray(Integer.valueOf(Qty));
		return addLineItems(parent, order, products, qtys).toString();
	}
    /**
     * Add a p/n and qty to a order, then return the ldid
     * of the line that was added.
     *
     * @param parent     - parent Window for dialogs/messages/prompts
     * @param order      - Ledger of order
     * @param part_nums  - edynarray of p/n's to add
     * @param quantities - edynarray of quantities corresponding to the p/n's to add
     * @return
     */
    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray part_nums, EDynArray quantities) {
        return OrderTools.addLineItems(parent, order, part_nums, quantities, "");
    }

    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray part_nums, EDynArray quantities, String row_num) {
        return OrderTools.addLineItems(parent, order, part_nums, quantities, row_num, "");
    }

    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray part_nums, EDynArray quantities, String row_num, EDynArray comments) {
        return addLineItems(parent, order, part_nums, quantities, row_num, "", comments);
    }

    /**
     * Add a p/n and qty to a order, then return the ldid
     * of the line that was added.
     *
     * @param parent     - parent Window for dialogs/messages/prompts
     * @param order      - Ledger of order
     * @param part_nums  - edynarray of p/n's to add
     * @param quantities - edynarray of quantities corresponding to the p/n's to add
     * @return
     */
    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray part_nums, EDynArray quantities, String line_num, String ldid) {
        return OrderTools.addLineItems(parent, order, part_nums, quantities, line_num, ldid, new EDynArray());
    }
  
    
	/**
	 * Add a p/n and qty to a order, then return the ldid of the line that was added.
	 * 
	 * @param parent - parent Window for dialogs/messages/prompts
	 * @param order  - Ledger of order
	 * @param part_nums - edynarray of p/n's to add
	 * @param quantities - edynarray of quantities corresponding to the p/n's to add
     * @param ldid
	 * @return
	 */
	public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray part_nums, EDynArray quantities, String line_num, String ldid, EDynArray comments) {
        EDynArray acts = new EDynArray();
        EDynArray resps = new EDynArray();
        return addLineItems(parent, order, part_nums, quantities, line_num, ldid, comments, acts, resps);
    }
	/**
	 * Add a p/n and qty to a order, then return the ldid of the line that was added.
	 * 
	 * @param parent - parent Window for dialogs/messages/prompts
	 * @param order  - Ledger of order
	 * @param part_nums - edynarray of p/n's to add
	 * @param quantities - edynarray of quantities corresponding to the p/n's to add
	 * @return
	 */
    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray part_nums, EDynArray quantities, String line_num, String ldid, EDynArray comments,
            EDynArray acts, EDynArray resps) {

		EDynArray upd_data = new EDynArray();
		int ct = part_nums.dcount();
		// Each line becomes one attribute: value 1 product, value 2 quantity, value 13 comment.
		// Inserting at 1 reverses the order, which the later invert undoes when no position is
		// given.
		for(int i=1;i<=ct;i++){
			EDynArray val = new EDynArray();
			val.set(1,1,part_nums.get(i));
			val.set(1,2,quantities.get(i));
			val.set(1,13,comments.get(i));
			upd_data.insert(1, val);
		}
       return addLineItems(parent, order, upd_data, line_num, ldid, acts, resps);
    }    
	
    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray part_nums, EDynArray quantities, EDynArray uoms, String line_num, String ldid) {

        
        EDynArray acts = new EDynArray();
        EDynArray resps = new EDynArray();
        
        EDynArray upd_data = new EDynArray();
        int ct = part_nums.dcount();
        for (int i = 1; i <= ct; i++) {
            EDynArray val = new EDynArray();
            val.set(1, 1, part_nums.get(i));
            val.set(1, 2, quantities.get(i));
            val.set(1, 3, uoms.get(i));
            upd_data.insert(1, val);
        }
        return addLineItems(parent, order, upd_data, line_num, ldid, acts, resps);
	}

    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray add_lines, ReturnGoodsVerification retGoodScreen,
            EDynArray returnParameters, String ldid) {

        
        EDynArray acts = new EDynArray();
        EDynArray resps = new EDynArray();
        return addLineItems(parent, order, add_lines, "", ldid, acts, resps, false, retGoodScreen, returnParameters);
    }
    
    /**
     * Add the supplied lines to a order, then return the ldids of the lines that were added.
     * 
     * @param parent - parent Window for dialogs/messages/prompts
     * @param order  - Ledger of order
     * @param add_lines - the lines to add
     * @return
     */
    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray add_lines) {
        return addLineItems(parent, order, add_lines, "");
    }
    /**
     * Add the supplied lines to a order, then return the ldids of the lines that were added.
     *
     * @param parent - parent Window for dialogs/messages/prompts
     * @param order  - Ledger of order
     * @param add_lines - the lines to add
     * @param line_num
     * @return
     */
    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray add_lines, String line_num) {
        EDynArray acts = new EDynArray();
        EDynArray resps = new EDynArray();
        return addLineItems(parent, order, add_lines, line_num, "", acts, resps);
    }
    /**
     * Add the supplied lines to a order, then return the ldids of the lines that were added.
     *
     * @param parent - parent Window for dialogs/messages/prompts
     * @param order  - Ledger of order
     * @param add_lines - the lines to add
     * @param line_num
     * @param ldid
     * @return
     */
    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray add_lines, String line_num, String ldid) {
        EDynArray acts = new EDynArray();
        EDynArray resps = new EDynArray();
        return addLineItems(parent, order, add_lines, line_num, ldid, acts, resps);        
    }
    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray add_lines, String line_num, boolean invertList) {
        EDynArray acts = new EDynArray();
        EDynArray resps = new EDynArray();
        return addLineItems(parent, order, add_lines, line_num, "", acts, resps, invertList, null, null);        
    }
    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray add_lines, String line_num, boolean invertList, EDynArray resps) {
        EDynArray acts = new EDynArray();
        return addLineItems(parent, order, add_lines, line_num, "", acts, resps, invertList, null, null);        
    }

    /** Add lines to the order.
     * 
     * @param parent
     * @param order
     * @param add_lines- p/n, qty, related item id 
     * @param line_num - 
     * @param ldid
     * @param acts
     * @param resps
     * @return
     */
   
    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray add_lines, String line_num, String ldid, EDynArray acts, EDynArray resps) {
		return addLineItems(parent, order, add_lines, line_num, ldid, acts, resps, false, null, null);
	}
    
    public static EDynArray addLineItems(ContentPane parent, Ledger order, EDynArray add_lines, String line_num, String ldid, EDynArray acts, EDynArray resps,
            boolean invertList, ReturnGoodsVerification retGoodsVerifScreen, EDynArray returnParameters) {

		EDynArray ldidsAdded = new EDynArray();

		EDynArray vars = new EDynArray();
		vars.set(OEVars.OID, order.getID());
        vars.set(OEVars.GEN, order.getGen());
        vars.set(OEVars.LDID, ldid);
        vars.set(OEVars.MODE, order.getMode());
        vars.set(OEVars.QSIGN, order.getQSign());
        vars.set(OEVars.NEW_ORDER, order.isNewItem());
        vars.set(OEVars.NEW_ITEM, ldid.equals(Tools.EMPTY_STRING));
        vars.set(OEVars.POST_ENTRY, false);
        vars.set(OEVars.VIEW_ONLY, order.isViewOnly());
        vars.set(OEVars.LOG_MV, order.getLogMV());

		String upd_loc = Tools.EMPTY_STRING;
		EDynArray addl_data = new EDynArray();
		EDynArray li_data = new EDynArray();
		EDynArray ld_data = new EDynArray();
		EDynArray old_ld_data = new EDynArray();
		boolean abort = false;
		boolean msg_flag = false;

		// upd_pos counts down from the number of lines. The host lowers it as lines are handled
		// and the loop ends at 0.
		int upd_pos = add_lines.dcount();

		boolean endPart = false;
		 // Lines are inverted back to the caller's order when appending at the end, or when the
		 // caller asks for it.
		 if ((line_num.equals(Tools.EMPTY_STRING) && ldid.equals(Tools.EMPTY_STRING)) || invertList) {
	            add_lines.invert();
	        }


		try {
			OESubroutine subr = new OESubroutine(order, "JAVA.LEDGER.ADD.LINES", 15, true);
			
			// Every piece of state is sent and read back on each pass, because the host keeps no
			// state between calls.
			do {
				subr.setArg(0, vars);
				subr.setArg(1, add_lines);
				subr.setArg(2, upd_pos);
				subr.setArg(3, upd_loc);
				subr.setArg(4, addl_data);
				subr.setArg(5, li_data);
				subr.setArg(6, ld_data);
				subr.setArg(7, old_ld_data);
				subr.setArg(8, abort);
				subr.setArg(9, msg_flag);
				subr.setArg(10, acts);
				subr.setArg(11, resps);
				subr.setArg(12, line_num);
                subr.setArg(13, endPart);
                subr.setArg(14, ldidsAdded);
				subr.call();

				// Read back the loop state from the host
				upd_pos = Tools.uniInt(subr.getArg(2));
				upd_loc = subr.getArg(3);
				abort = Tools.uniBoolean(subr.getArg(8));
				msg_flag = Tools.uniBoolean(subr.getArg(9));
				line_num = subr.getArg(12);
                endPart = Tools.uniBoolean(subr.getArg(13));
				
				// Post-Entry changes may have occured in this subroutine.
				EDynArray actions = new EDynArray();
				
				vars.setValue(subr.getArg(0));
		        add_lines.setValue(subr.getArg(1));
		        addl_data.setValue(subr.getArg(4));
		        li_data.setValue(subr.getArg(5));
		        ld_data.setValue(subr.getArg(6));
		        old_ld_data.setValue(subr.getArg(7));
				
				actions.setValue(subr.getArg(10));
				
				resps.setValue(subr.getArg(11));
                ldidsAdded.setValue(subr.getArg(14));

				//If display of detailed return information
				//is required, display it now.
				if (!actions.equals("")) {

                    // Return checks are answered here from the verification screen and not shown
                    // as actions. A failed update deletes the new line and marks it aborted with a
                    // message, which the reset below turns into a skip of that line only.
                    if (retGoodsVerifScreen != null) {
                        for (int i = 1; i <= actions.dcount(); i++) {
                            int pos = actions.locate("SOE.RETURN.CHECK", i, 1);
                            if (pos > 0) {
                                String tmp_ldid = vars.get(OEVars.LDID).toString();

                                EDynArray LD = LedgerDetail.readLedgerDetail(order.getID(), tmp_ldid).getLDArray();
                                retGoodsVerifScreen.setReturnInfo(order, tmp_ldid, LD, retGoodsVerifScreen.getQtyOrdered());
                                // now set comments, reason code and restock %
								if (returnParameters.get(2).dcount() > 0) {
									retGoodsVerifScreen.setCommentField(returnParameters.toString(2));
								}
								// Return Reason Codes
								if (returnParameters.get(3).dcount() > 0) {
									retGoodsVerifScreen.setReasonField(returnParameters.toString(3, 1));
								}
								// Restocking %
								if (returnParameters.get(4).dcount() > 0) {
									retGoodsVerifScreen.setRestockField(returnParameters.toString(4, 1));
								}
								// Return Type
								if (returnParameters.get(5).dcount() > 0) {
									retGoodsVerifScreen.setReturnTypeField(returnParameters.toString(5, 1));
								}
                                // RGA#
                                if (returnParameters.get(6).dcount() > 0) {
                                    retGoodsVerifScreen.setRgaField(returnParameters.toString(6, 1));
                                }
                                // OrderNumber
                                retGoodsVerifScreen.setOrderField(returnParameters.toString(1, 1));

								boolean status = retGoodsVerifScreen.update();

								if (!status) {
									forceDeleteLineItem(order, tmp_ldid);
									abort = true;
                                    ldidsAdded.setValue(Tools.EMPTY_STRING);
									msg_flag = true;
								} else {
									// Update return check queue
									OEActionManager.SOEReturnCheckUpdate(order, LD, tmp_ldid);
									returnParameters.set(7, order.getID());
									returnParameters.set(8, tmp_ldid);
									returnParameters.set(9, LD.lower(1));
									returnParameters.set(10, line_num);
								}
								// The handled action is removed before the remaining actions are
								// shown.
								actions.delete(i, pos);
								break;
							}
						}
					}
					
					abort = abort || OEActionManager.displayActions(parent, order, addl_data, actions, resps, false);
					
                    //if schedule related item i.e. tag along has been updated, re-load ld_data
                    OrderEntry order_entry = null;
                    if (parent instanceof OrderEntry) {
                        order_entry = (OrderEntry) parent;
                    }

                    // A tag-along schedule change updates the line on the host, so the local line
                    // data is reloaded to match.
                    if (order_entry != null && order_entry.getOEScheduleUpdateFlag()) {
                    	order_entry.setOEScheduleUpdatedFlag(false);
                        String ldidx = vars.get(OEVars.LDID).toString();
                        LedgerDetail led_det = LedgerDetail.readLedgerDetail(order.getID(), ldidx);
                        if (!led_det.getValue().equals("") && !led_det.getValue().equals(ld_data)) {
                            ld_data.setValue(led_det.getValue());
                            old_ld_data.setValue(led_det.getValue());
                        }
                    }
				}
				
				//if the line was aborted with a message, reset the line data and move on to the next line
                if (msg_flag && abort) {
	               	abort = false;
	               	msg_flag = false;
	               	actions.setValue(Tools.EMPTY_STRING);
	               	resps.setValue(Tools.EMPTY_STRING);
	               	li_data.setValue(Tools.EMPTY_STRING);
	               	ld_data.setValue(Tools.EMPTY_STRING);
	               	old_ld_data.setValue(Tools.EMPTY_STRING);
	                vars.set(OEVars.LDID, Tools.EMPTY_STRING);
					upd_pos--;	
				}
			} while (upd_pos > 0);			
			
			order.addLogMV(vars.get(OEVars.LOG_MV));   

		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.LEDGER.ADD.LINES."; 
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
            // On failure, the ldids added so far are returned. The finally block still sets the
            // redisplay flags.
            return ldidsAdded;
		} finally {
        	// If the OE screen is in front, redisplay all lines after adding multiple lines 
            // Done to prevent continuous re-display during the loop above
			if ((parent instanceof OrderEntry)) {
				((OrderEntry)parent).setRedisplayAllLineItemFlag(true);
				//Multiple lines added
				((OrderEntry)parent).setMultipleLinesAdded(true);
			}
		}
       return ldidsAdded;
	}
	
	/** Check the PIL to see if the branch can be changed.
	 *   
	 * @param parent - 
	 * @param order
	 * @param newBr
	 * @return
	 */
    public static boolean checkPILChangeBranch(ContentPane parent, Ledger order, String newBr) {
        return checkPILChangeBranch(parent, order, newBr, "");
    }

    public static boolean checkPILChangeBranch(ContentPane parent, Ledger order, String newBr, String ldid) {
        try {
			OESubroutine subr = new OESubroutine(order, "OE.CHK.PIL.CHNG.BR", 7);
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.setArg(2, newBr);
            subr.setArg(3, order.isNewItem());
            subr.setArg(4, ldid); //ldid set only if called from the current line item
            subr.call();

			// Argument 5 true means no PIL is affected by the branch change.
			if (Tools.uniBoolean(subr.getArg(5))) return true;
			
			EDynArray pilToCheck = new EDynArray (subr.getArg(6));
			int ct = pilToCheck.dcount(1);
			for (int i = 1; i <= ct; i++) {
				String ld = pilToCheck.get(1, i).toString();
				EDynArray pilInfo = pilToCheck.get(2,i);

				//gets pn out of ledgerdetail
				String pn = new LedgerDetail(order.getID(), ld).getField(LedgerDetail.PRODUCT_ID);
				EDynArray prodDesc = new EDynArray((new Product(pn).getField(Product.DESCRIPTION)));

				// The user must accept the PIL change for each affected line. Refusing any line
				// cancels the branch change.
				if (!OECheckPIL.checkPilChangeBranch(parent, order, pn, prodDesc, pilInfo.raise(1))) {
					return false;
				} 
			}
			
			return true;
			
		} catch (Exception e) {
			String msg = "There an error retreiving PIL checks";
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
        // A host error is logged and the change is allowed.
        return true;
    }

	/**
	 * Change the shipping branch for a direct order
	 * 
	 * @param parent - OrderEntry
	 * @param order - Ledger of current Order
	 * 
	 */
	public static boolean changeShipBranch (ContentPane parent, Ledger order, OrderEntry orderEntry) {

        EDynArray vbrs = UserInformation.getField(Initials.AUTH_BRANCHES);

        if (vbrs.equals("")) {
            EclipseOptionPane.showErrorMessage("NoAuthBranches", parent, "No authorized branches are defined.");
            return false;
        }
        boolean abortChangeShipBranch = false;
        // Attribute 140 decides whether product cut entry is shown afterwards.
        boolean showCutProductEntry = order.getValue().get(140).toBoolean();
        String old_br = order.getField(Ledger.STOCK_BRANCH);

        String title = "Direct Shipment from Different Branch";
        String prompt = "Enter new shipping branch:";
        Validation val = new AuthorizedBranchesValidation(order.getMode(), true);
        EDynArray new_br = EclipseOptionPane.showInputDialog("DirectFromDiffBranch", parent, prompt, val, "", title, 10);
        String cutLdid = "";

        if (new_br != null && !new_br.equals("")) {
            new_br = new_br.get(1, 1, 1);
            if (new_br.equals(old_br))
                return false;
            if (!checkPILChangeBranch(parent, order, new_br.toString()))
                return false;

            try {
                int gen = order.getGen();
                EDynArray actions = new EDynArray();
                EDynArray resps = new EDynArray();
                OESubroutine subr = new OESubroutine(order, "OE.DIRECT.BRANCH.UPD", 15, true);
                subr.setArg(0, order.getID());
                subr.setArg(1, ""+gen );
                subr.setArg(2, "" + order.getQSign());
                subr.setArg(3, order.getLogMV());
                subr.setArg(4, new_br);
                subr.setArg(8, order.isNewItem());
                if (order.getMode().equals("S") ) {
                	subr.setArg(10, true);
                }
                subr.setArg(11, order.isNewGen(gen));
                subr.call();

                cutLdid = subr.getArg(9);
                // The host may move the order to another generation, so the ledger follows it.
                gen = Tools.uniInt(subr.getArg(1));
                order.setGen(gen);
                if (parent instanceof OrderEntry) {
                    ((OrderEntry) parent).displayStatusBar();
                }
                String error_message = subr.getArg(7);
                if (!error_message.equals("")) {
                    EclipseOptionPane.showErrorMessage("DirectBranchUpdateError", parent, error_message);
                    return false;
                }

                actions.setValue(subr.getArg(5));
                if (!actions.equals("")) {
                    boolean actionOK;
                    boolean fatalError = false;
                    // Each action handled below appends one response: attribute 1 the action code,
                    // attribute 2 "1" or empty, and attribute 3 extra data where needed. The host
                    // reads them all on the second call.
                    int pkg = Tools.locate("MIN.PKG.ITEMS", actions.get(1), 1, 0);
                    if (pkg > 0) { // Check for the Min/Pkg Items
                        EDynArray pkgMsgs = new EDynArray(actions.raise(2, pkg, 1, 3));
                        EDynArray pkgLevels = new EDynArray(actions.raise(2, pkg, 2, 1));
                        int level = Tools.uniInt(pkgLevels.get(1, 1));
                        String key = "SOE.PACKAGE.QTY";
                        int ct = pkgMsgs.dcount();
                        for (int j = 1; j <= ct; j++) {
                            prompt = Tools.raise(pkgMsgs.get(j));
                            if (!prompt.equals("")) {
                                actionOK = !isUserAuthorized(prompt, key, parent, level, null, order).equals(Tools.EMPTY_STRING);
                                if (!actionOK) {
                                    int rpc = resps.dcount(1) + 1;
                                    resps.set(1, rpc, "MIN.PKG.ITEMS");
                                    resps.set(2, rpc, "");
                                    fatalError = true;
                                    break;
                                }
                            }
                        }
                        if (!fatalError) {
                            //all authorized or no message returned
                            int rpc = resps.dcount(1) + 1;
                            resps.set(1, rpc, "MIN.PKG.ITEMS");
                            resps.set(2, rpc, "1");
                        }
                    }
                    if (!fatalError) {
                        int x = Tools.locate("DEL.ITEMS", actions.get(1), 1, 0);
                        if (x > 0) {
                            // Each item flagged for deletion needs approval for discontinued
                            // products. An approved item is answered with empty and a refused one
                            // with "1", the reverse of the other responses.
                            EDynArray del_ids = new EDynArray(actions.raise(2, x, 2));
                            int ct = del_ids.dcount();
                            for (int j = 1; j <= ct; j++) {
                                prompt = Tools.raise(del_ids.get(j));
                                if (!prompt.equals("")) {
                                    if (!isUserAuthorized(prompt, "OE.PRODUCT.USE.DISCONTD", parent, order).equals(Tools.EMPTY_STRING)) {
                                        del_ids.set(j, "");
                                    } else {
                                        del_ids.set(j, "1");
                                    }
                                }
                            }
                            int rpc = resps.dcount(1) + 1;
                            resps.set(1, rpc, "DEL.ITEMS");
                            resps.set(2, rpc, Tools.lower(del_ids, 2));
                        }

						int pos = Tools.locate("OE.CLEAR.SHIPVIA", actions.get(1), 1, 0);
						if (pos > 0) {

							String key = "OE.CLEAR.SHIPVIA";
							// The message is raised twice from the action data
                            String message = Tools.raise(Tools.raise(actions.toString(3, pos)));
                            String shipViaTitle = "Ship Via Verify";
                            int action_ok = EclipseOptionPane.showConfirmDialog("InvalidShipViaForNewBranch", parent, message, shipViaTitle,
                                    EclipseOptionPane.YES_NO_OPTION);
                            int rpc = resps.dcount(1) + 1;
                            resps.set(1, rpc, key);
                            if (action_ok == EclipseOptionPane.YES_OPTION) {
                                // order writer authorizes
                                resps.set(2, rpc, "1");
                                resps.set(3, rpc, actions.toString(2, pos));
                            } else {
                                // order writer blocks. abort.
                                abortChangeShipBranch = true;
                            }
                        }
                        // OVERCOMMIT CHECK
                        int y = Tools.locate("OE.OVERCOMMIT.STOCK", actions.get(1), 1, 0);
                        if (y > 0) {
                            if (!abortChangeShipBranch) {
                                String earliest_shipdate = actions.toString(2, y);
                                String key = "OE.OVERCOMMIT.STOCK";
                                String message = "Overcommit Inventory - Avail " + earliest_shipdate;
                                actionOK = !isUserAuthorized(message, key, parent, order).equals(Tools.EMPTY_STRING);
                                int rpc = resps.dcount(1) + 1;
                                resps.set(1, rpc, "OE.OVERCOMMIT.STOCK");
                                if (actionOK) {
                                    resps.set(2, rpc, "1");
                                } else {
                                    resps.set(2, rpc, "");
                                    abortChangeShipBranch = true;
                                }
                            }
                        }
                        // SOE.PRODUCT.LIMITS CHECK
                        int z = Tools.locate("SOE.PRODUCT.LIMITS", actions.get(1), 1, 0);
                        if (z > 0) {
                            if (!abortChangeShipBranch) {
                                String key = "SOE.PRODUCT.LIMITS";
                                actionOK = !isUserAuthorized(actions.get(2, z).toString(), key, parent, order).equals(Tools.EMPTY_STRING);
                                int rpc = resps.dcount(1) + 1;
                                resps.set(1, rpc, "SOE.PRODUCT.LIMITS");
                                if (actionOK) {
                                    resps.set(2, rpc, "1");
                                } else {
                                    resps.set(2, rpc, "");
                                    abortChangeShipBranch = true;
                                }
                            }
                        }
						// check tag authorization and ask for a broken tag reason
						String authKey = Tools.EMPTY_STRING;
						int tagPos = 0;
						// Only the first tag key found in the actions is handled.
						for (int i = 1; i <= tagAuthKeys.dcount(); i++) {
							authKey = tagAuthKeys.get(i).toString();
							tagPos = Tools.locate(authKey, actions.get(1), 1, 0);
						    if (tagPos > 0) break;
						}
						if (tagPos > 0) {
							if (!abortChangeShipBranch) {
								String message = actions.get(2, tagPos, 1).toString();
								int level = Tools.uniInt(actions.get(2, tagPos, 2));
								if(!isUserAuthorized(message, authKey, parent, level, null, order).equals(Tools.EMPTY_STRING)) {
									int rpc = resps.dcount(1) + 1;
									resps.set(1, rpc, authKey);
									EDynArray brokenTagReason = new EDynArray();
									boolean onlyReturnTags = Tools.uniBoolean(actions.get(3, tagPos));
									if (!onlyReturnTags) {
										brokenTagReason = requestBrokenTagReason(parent, order, brokenTagReason);			
										if (Tools.uniBoolean(brokenTagReason.get(1))) {
											resps.set(2, rpc, "1");
											resps.set(3, rpc, brokenTagReason.get(2));
										} else {
											resps.set(2, rpc, "");
											abortChangeShipBranch = true;
										}
									} else {
										resps.set(2, rpc, "1");
									}									
								} else {
									abortChangeShipBranch = true;
								}
							}
						}						
					}
                    else
                        showCutProductEntry = false;
                    // The second host call applies the collected responses only when nothing was
                    // refused.
                    if (!abortChangeShipBranch) {
                        subr.setArg(6, resps);
                        subr.setArg(9, cutLdid);
                        subr.call();
                        cutLdid = subr.getArg(9);
                    }
                    
                }
            } catch (Exception e) {
                String msg = "Error encountered while calling OE.DIRECT.BRANCH.UPD."; 
                String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }

            if (showCutProductEntry && (parent instanceof OrderEntry) && !cutLdid.equals("")) {
                EclipseWindowController.showDialog(parent, new ProductCutEntry(((OrderEntry) parent).getLedgerGen(), cutLdid, true), true, true);
            }

            return true;
        }

        return false;
    }



	/**
	 * Get leadtime between two branches
	 * 
	 * @param fromBranch
	 * @param toBranch
	 * 
	 */
	public static int getBranchLeadTime(String fromBranch, String toBranch) {

		// Returns 0 when the host call fails.
		int leadTime = 0;
		EclipseSubroutine subr = new EclipseSubroutine("GET.BR.LEADTIME",3);
		subr.setArg(1, fromBranch);
		subr.setArg(2, toBranch);
		try {
			subr.call();
			leadTime = Tools.uniInt(subr.getArg(0));

		} catch (SessionException e) {
			e.printStackTrace();
		}
		return leadTime;
	}
	
	public static boolean checkCutBranch(ContentPane parent, Ledger order, String branch){

		return checkCutBranch(parent, order, branch, Tools.EMPTY_STRING);
	}
	
	/**
	 * An empty gen means the current generation. Returns true when cutting is allowed or the host
	 * call fails, and false after showing the host's message.
	 */
	public static boolean checkCutBranch (ContentPane parent, Ledger order, String branch, String gen) {
		

		if (gen.isEmpty()) {
			gen = "" + order.getGen();
		}
		
		try {
			OESubroutine subr = new OESubroutine(order, "OE.CHECK.CUT", 5);
			subr.setArg(0,order.getID());
			subr.setArg(1,gen);
			subr.setArg(3,branch);
			subr.call();
			String errMsg = subr.getArg(4);
			if (errMsg.isEmpty()) {
				return true;
			} else {
				if (parent!= null) {
					EclipseOptionPane.showErrorMessage("CutBranchError", parent, errMsg);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
		
		return false;
	}

	/**
	 * Entry point for changing billto or shipto entity from an order entry object
	 * 
	 * 
	 * @param order_entry
	 *            - the parent dialog
	 * @param order
	 *            - the ledger
	 * @param selectedCopyMode
	 *            - copy mode (bt or st) pass in blank to prompt.
	 */
	public static void changeEntity(OrderEntry order_entry, Ledger order, String selectedCopyMode) {

		// ------- Display the change entity dialog.
		OEChangeEntity change_entity = new OEChangeEntity(order, order_entry, selectedCopyMode);

		EclipseWindowController.showDialog(order_entry, change_entity, true);

	}

	/**
	 * Get the order summary for the order. Print the returned document.
	 * 
	 * @param order_entry
	 * @param order
	 *            - the order
	 * @param parent
	 */
	public static void getOrderSnapshot(OrderEntry order_entry, Ledger order, ContentPane parent) {

		OESubroutine sub = new OESubroutine(order.getID(), "JAVA.SOE.ORDER.SUMMARY", 4);
		sub.setArg(0, order.getID());

		try {
			sub.call();
			// The result of this read is discarded.
			new EDynArray(sub.getArg(1)).get(1, 1, 1).toString();
			String doc_value = new EDynArray(sub.getArg(2)).get(1, 1, 1).toString();
			String location = new EDynArray(sub.getArg(3)).get(1, 1, 1).toString();

			// Only the part after "#" is the document id.
			if (doc_value.startsWith("DOC#")) {
				doc_value = Tools.field(doc_value, "#", 2);
			}

			String doc_ids = doc_value;
			ReportPrintJob job = new ReportPrintJob(new EDynArray(doc_ids));
			job.setPrinterID("$DFG$");
			job.setPrinterLocation(location);
			job.setDuplex("0");
			job.setDeleteDocument("1");
			job.setBlockOnPrint(true);
			job.setForAttachmentOnly(true);

			job.print(parent);
			parent.setHasImages(true);

		} catch (SessionException se) {
			LOGGER.error("Session Exception During call to SOE.DELIVER.ORDER.SUMMARY", se);
		}
	}

	/**
	 * Calls JAVA.OE.REMOVE.LDID
	 * 
	 * @param order
	 *            - the ledger
	 * @param ldid
	 *            - the ldid
	 */
	public static void forceDeleteLineItem(Ledger order, String ldid) {
		OEVars vars = new OEVars();
		vars.set(OEVars.OID, order.getID());
		vars.set(OEVars.GEN, order.getGen());
		vars.set(OEVars.LDID, ldid);
		vars.set(OEVars.MODE, order.getMode());
		vars.set(OEVars.QSIGN, order.getQSign());
		vars.set(OEVars.NEW_ORDER, order.isNewItem());
		// NEW_ITEM is true only for an empty ldid, so for a real line it is always false here.
		vars.set(OEVars.NEW_ITEM, ldid.equals(Tools.EMPTY_STRING));
		vars.set(OEVars.POST_ENTRY, false);
		vars.set(OEVars.VIEW_ONLY, order.isViewOnly());
		vars.set(OEVars.LOG_MV, order.getLogMV());

		OESubroutine sub = new OESubroutine(order, "JAVA.OE.REMOVE.LDID", 1);
		sub.setArg(0, vars);
		try {
			sub.call();
		} catch (Exception ex) {
			LOGGER.error("Unable to force remove a line item", ex);
		}
	}

	/**
	 * Calls SOE.FORCE.DEL.CUT.PROD
	 * 
	 * @param order
	 *            - the ledger
	 * @param ldid
	 *            - the ldid
	 */
	public static void forceDeleteLineCutItem(Ledger order, String ldid) {
		OEVars vars = new OEVars();
		vars.set(OEVars.OID, order.getID());
		vars.set(OEVars.GEN, order.getGen());
		vars.set(OEVars.LDID, ldid);
		vars.set(OEVars.MODE, order.getMode());
		vars.set(OEVars.QSIGN, order.getQSign());
		vars.set(OEVars.NEW_ORDER, order.isNewItem());
		vars.set(OEVars.NEW_ITEM, ldid.equals(Tools.EMPTY_STRING));
		vars.set(OEVars.POST_ENTRY, false);
		vars.set(OEVars.VIEW_ONLY, order.isViewOnly());
		vars.set(OEVars.LOG_MV, order.getLogMV());

		OESubroutine sub = new OESubroutine(order, "SOE.FORCE.DEL.CUT.PROD", 1);
		sub.setArg(0, vars);
		try {
			sub.call();
		} catch (Exception ex) {
			LOGGER.error("Unable to force remove a cut line item", ex);
		}
	}

	/**
	 * Repeats the host delete while it returns a message flag and the user does not abort. Returns
	 * whether the host reported the delete as done.
	 */
	public static boolean deleteLineItem(Ledger ledger, String ldid, ContentPane parent, EDynArray lineItemChecklist, String currentView,
			EDynArray addl_data, boolean lastFlag, EDynArray addlFlags) {

		OESubroutine subr = new OESubroutine(ledger, "JAVA.OE.SUBS.DEL.LINE", 13, true, ldid);
		subr.setParentPane(parent);
		OEVars vars = new OEVars();
		vars.set(OEVars.OID, ledger.getID());
		vars.set(OEVars.GEN, ledger.getGen());
		vars.set(OEVars.LDID, ldid);
		vars.set(OEVars.MODE, ledger.getMode());
		vars.set(OEVars.QSIGN, ledger.getQSign());
		vars.set(OEVars.NEW_ORDER, ledger.isNewItem());
		vars.set(OEVars.NEW_ITEM, ldid.equals(Tools.EMPTY_STRING));
		vars.set(OEVars.POST_ENTRY, false);
		vars.set(OEVars.VIEW_ONLY, ledger.isViewOnly());
		vars.set(OEVars.LOG_MV, ledger.getLogMV());

		boolean delete_ok = false;
		boolean msg_flag = false;
		boolean abort = false;
		EDynArray actions = new EDynArray();
		EDynArray resps = new EDynArray();

		try {
			do {
				subr.setArg(0, vars);
				subr.setArg(1, delete_ok);
				subr.setArg(2, msg_flag);
				subr.setArg(3, actions);
				subr.setArg(4, resps);
				subr.setArg(5, lineItemChecklist);
				subr.setArg(6, currentView);
				subr.setArg(11, addlFlags);
				subr.call();
				delete_ok = Tools.uniBoolean(subr.getArg(1));
				msg_flag = Tools.uniBoolean(subr.getArg(2));

				vars.setValue(subr.getArg(0));
				actions.setValue(subr.getArg(3));
				resps.setValue(subr.getArg(4));

				// ---- when deleting a line, answer the prompt to fix
				// ---- the line order on the host unless this is the last line
				int pos = Tools.locate("OE.SUBS.DEL.LINE~PROMPT", actions, 1, 0);

				// The host's prompt about fixing line order is answered yes automatically, except
				// for the last line, when it is shown to the user.
				if (pos > 0 && !lastFlag) {
					resps.set(1, actions.get(1, pos));
					resps.set(2, 1);
					actions = new EDynArray();
				}

				pos = Tools.locate("MESSAGE", actions, 1, 0);
				if (pos > 0) {

					EDynArray temp = actions.get(1);
					int count = temp.dcount(1);
					// The action data value at the DATA_KEY position of the last action decides
					// the case. "1" means the line has cut products, which are force-deleted
					// before the next pass.
					temp = new EDynArray(Tools.field(temp, EDynArray.AT_VM, ActionManager.DATA_KEY.vm_pos, count));
					if (temp.toString(1, 1).equals("1")) {
						forceDeleteLineCutItem(ledger, String.valueOf(ldid));
						actions = new EDynArray();
					}

				}

				if (!actions.equals(Tools.EMPTY_STRING)) {
					abort = OEActionManager.displayActions(parent, ledger, addl_data, actions, resps, false);
				}

			} while (!abort && msg_flag);
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.OE.SUBS.DEL.LINE."; 
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		return delete_ok;
	}

	/**
	 * perform an entity change using the subroutine
	 * 
	 * @param parent
	 *            - the parent dialog
	 * @param order
	 *            - the ledger
	 * @param bt
	 *            - new bill to
	 * @param st
	 *            - new ship to
	 */
	public static void doEntityChange(ContentPane parent, Ledger order, String bt, String st) {

		// ----- Cant change entity on a transfer.
		String mode = order.getMode();
		// Transfers have no bill-to or ship-to to change.
		if (mode.equals("T"))
			return;

		try {
			EDynArray ids_to_change = new EDynArray();
			EDynArray actions = new EDynArray();
			EDynArray responses = new EDynArray();
			OESubroutine subr;
			boolean reentry = false;
			boolean abort = false;
			String credit_msg = Tools.EMPTY_STRING;

			// ----- Check the change and display any actions until
			// ----- no reentry is needed or the user aborts.
			do {

				subr = new OESubroutine(order, "OE.CHG.BT.ST.CHK", 8);
				subr.setArg(0, getCBTSTVars(order, bt, st));
				subr.setArg(2, ids_to_change);
				subr.setArg(3, actions);
				subr.setArg(4, responses);
				subr.setArg(5, reentry);
				subr.setArg(6, credit_msg);

				subr.call();

				ids_to_change = new EDynArray(subr.getArg(2));
				actions = new EDynArray(subr.getArg(3));
				responses = new EDynArray(subr.getArg(4));
				reentry = Tools.uniBoolean(subr.getArg(5));
				credit_msg = subr.getArg(6).toString();

				abort = ActionManager.displayActions(parent, actions, responses);

			} while (!abort && reentry);

			// ---- Perform updates to any ledgers in the list returned.
			if (!abort) {
				subr = new OESubroutine(order, "OE.CHG.BT.ST.UPD", 6);
				subr.setArg(0, getCBTSTVars(order, bt, st));
				subr.setArg(1, order.getLogMV());
				subr.setArg(2, ids_to_change);
				subr.setArg(3, actions);
				subr.setArg(4, responses);

				subr.call();
				// ---- Set the bill to and ship to on the ledger
				order.setField(Ledger.PRODUCT_ENTITY, st);
				order.setField(Ledger.DOLLAR_ENTITY, bt);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for P-mode orders whose freight term is in the VENDOR.FREIGHT.TERMS control record
	 * with type 4 or 6. Numeric or empty terms never need a check.
	 */
	public static boolean isFreightCheckRequired(Ledger order, int gen) {

		boolean checkRequired = false;

		if (order.isViewOnly()) {
			return checkRequired;
		}

		// VENDOR.FREIGHT.TERMS contains a list of freight terms
		// 1 - FREIGHT TERM CODE
		// 2 - FREIGHT TERM TYPE
		EDynArray fterm_data = Tools.readControlRecord("VENDOR.FREIGHT.TERMS");
		if (fterm_data == null) {
			fterm_data = new EDynArray();
		}

		// The order mode must be P for this to kick in.
		String freight_exempt = order.getField(Ledger.FRT_EXEMPT_OUT, gen);
		// -- If the freight term is not in the VENDOR.FREIGHT.TERMS
		// then it will never require freight
		if (!Tools.isNumeric(freight_exempt) && !freight_exempt.equals("")) {
			int ftpos = Tools.locate(freight_exempt, fterm_data, 1, 0);
			if (ftpos > 0) {
				int fpos = Tools.locate("2", fterm_data, 2, ftpos, 0);
				if (order.getMode().equals("P")) {
					fpos = Tools.locate("5", fterm_data, 2, ftpos, 0);
					fpos = Tools.locate("4", fterm_data, 2, ftpos, 0);
					if (fpos > 0) {
						checkRequired = true;
					}
					fpos = Tools.locate("6", fterm_data, 2, ftpos, 0);
					if (fpos > 0) {
						checkRequired = true;
					}
				}
			}
		}

		return checkRequired;
	}

	/**
	 * Check the freight def and do we need to require freight rates on save, or
	 * if the user can manually bypass it
	 * 
	 * @param freight
	 *            - the supplied freight cost
	 * @param order
	 *            - the ledger
	 * @return
	 */
	public static int checkFreight(double freight, Ledger order, int gen) {

		// Check not required if orderEntry is view only
		if (order.isViewOnly()) {
			return FRT_OK;
		}

		// VENDOR.FREIGHT.TERMS contains a list of freight terms
		// 1 - FREIGHT TERM CODE
		// 2 - FREIGHT TERM TYPE
		EDynArray fterm_data = Tools.readControlRecord("VENDOR.FREIGHT.TERMS");
		if (fterm_data == null) {
			fterm_data = new EDynArray();
		}

        // The order mode must be P for this to kick in.
		String freight_exempt = order.getField(Ledger.FRT_EXEMPT_OUT, gen);

		boolean freight_required = false;
		boolean bol_required = false;
		// -- If the freight term is not in the VENDOR.FREIGHT.TERMS
		// it will never require freight
		if (!Tools.isNumeric(freight_exempt) && !freight_exempt.equals("")) {
			int ftpos = Tools.locate(freight_exempt, fterm_data, 1, 0);
			if (ftpos > 0) {
				int fpos = Tools.locate("2", fterm_data, 2, ftpos, 0);
				if (order.getMode().equals("P")) {
					fpos = Tools.locate("5", fterm_data, 2, ftpos, 0);
					fpos = Tools.locate("4", fterm_data, 2, ftpos, 0);
					if (fpos > 0) {
						freight_required = true;
					}
					fpos = Tools.locate("6", fterm_data, 2, ftpos, 0);
					if (fpos > 0) {
						bol_required = true;
					}
				}
			}
		}

		// --- Only check freight if the generation is received.
        if (isReceivedGen(order, gen)) {

			// ---- If no carrier has been supplied yet, check whether one is needed.
			if (order.getValue().toString(93, gen, 2).equals("") && order.getMode().equals("P")) {
				if (freight != 0) //If freight isnt 0, check if the freight term type is 3
				{
					int ppos = Tools.locate(freight_exempt, fterm_data, 1, 0);
					if (ppos > 0) {
						int fpos = Tools.locate("3", fterm_data, 2, ppos, 0);
						if (fpos > 0) {

							return FRT_CARRIER_NEEDED;
						}
					}
				}
			}

			if ((freight == 0 && freight_required)) {
				return FRT_FREIGHT_NEEDED;
			}

			// --- If there is no BOL and BOLs are required, prompt for BOL #

			boolean no_bol = order.getValue().toString(93, gen, 3).equals("");
			if (no_bol && bol_required && (order.getValue().toBoolean(8, gen))) {

				return FRT_BOL_NEEDED;
			}

		} // --- End of only check if receiving.

		return FRT_OK;

	}

	/**
	 * Check the freight def and do we need to require freight rates on save, or
	 * if the user can manually bypass it. <b> NOTE:</b> gen will be defaulted
	 * to the current generation of the order
	 * 
	 * @param freight
	 *            - the supplied freight cost
	 * @param order
	 *            - the ledger
	 * @return
	 */
	public static int checkFreight(double freight, Ledger order) {
		return OrderTools.checkFreight(freight, order, order.getGen());
	}

	/**
	 * Return true/false whether or not the given generation is received
	 * 
	 * @param ledger
	 *            - the order ledger
	 * @param gen
	 *            - the gen
	 * @return boolean
	 */
	private static boolean isReceivedGen(Ledger ledger, int gen) {
		String status = ledger.getField(Ledger.ORDER_STATUS, gen);
		return (status.equals("R"));
	}
	
	/**
	 * Return the last gen that is received and is not canceled
	 * @param ledger - the order ledger
	 * @return int - the gen
	 */
	public static int getReceivedGen(Ledger ledger){
		
		int gen = 0;
		EDynArray led = ledger.getValue();
		
		int gen_ct = led.dcount(9);
		for (int gn =1; gn <= gen_ct; gn++) {
			
			String stat = led.toString(6, gn, 1);
			boolean received = ledger.getValue().toBoolean(8, gn);
			boolean canceled = stat.equals("X");			
			if (received && !canceled) { 
				gen = gn;
			}

		}		
		return gen;
		
	}

	/**
	 * returns answer from the display
	 * 
	 * @param message
	 * @param parent
	 * @return
	 */
	protected static String getAnswer(String message, ContentPane parent) {

		int ans = EclipseOptionPane.showConfirmDialog("GetAnswer", parent, message, parent.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
		// "1" only for the accepting answer 6; any other answer gives an empty string.
		return ans == EclipseOptionPane.YES_OPTION ? "1" : "";
	}

	/**
	 * Get array of cbtst args
	 * 
	 * @param order
	 *            - to configure
	 * @param bt
	 *            - new bill to
	 * @param st
	 *            - new ship to
	 * @return array of subroutine args
	 */
	private static EDynArray getCBTSTVars(Ledger order, String bt, String st) {
		EDynArray cbtst_vars = new EDynArray();
		cbtst_vars.set(1, order.getID());
		cbtst_vars.set(2, order.getGen());
		cbtst_vars.set(3, order.getField(Ledger.PRICE_BRANCH));
		cbtst_vars.set(4, bt);
		cbtst_vars.set(5, st);
		String qsign = "" + order.getQSign();
		
		// Direct PO generations always send quantity sign 1.
		if (order.isDirectPOGen()) {
			qsign = "1";
		}
		cbtst_vars.set(6, qsign);
		return cbtst_vars;
	}
	
	/**
	 * Maps the order mode to a unit-of-measure slot: S 1, P and W 2, T 3, A 4, I 5. A numeric mode
	 * uses its own value; anything else falls back to 1.
	 */
	private static int getDefaultUMType(String mode) {
		if(mode.equals("W"))
			mode = "P";
		int umType = 0 ;
		if (Tools.uniInt(mode)>0)
			umType = Tools.uniInt(mode);
		if (umType<=0)
			umType = 1;

		if (mode.equals("S")){
			umType = 1;
		} else if (mode.equals("P")){
			umType = 2;
		} else if (mode.equals("T")){
			umType = 3;
		} else if (mode.equals("A")){
			umType = 4;
		} else if (mode.equals("I")){
			umType = 5;
		}
		return umType;
	}
	
   /****************************************************************************************************************************************************
   WARNING: THERE IS CODE IN THIS METHOD THAT HAS BEEN PORTED FOR USE IN BusinessLedgerDisplay. IF MAKING CHANGES TO THIS METHOD, BE SURE TO LOOK AT
   BusinessLedgerDisplay TO SEE IF THEY APPLY THERE, AS WELL.
   ****************************************************************************************************************************************************/
	public static boolean authorizeExpiredBidPricing(ContentPane parent, Ledger order){
		
		// order writer is asked to reprice the bid, or authorize use of expired pricing
		return authorizeExpiredBidPricing(parent, order, 0, null);
	}
	
	/****************************************************************************************************************************************************
   	WARNING: THERE IS CODE IN THIS METHOD THAT HAS BEEN PORTED FOR USE IN BusinessLedgerDisplay. IF MAKING CHANGES TO THIS METHOD, BE SURE TO LOOK AT
   	BusinessLedgerDisplay TO SEE IF THEY APPLY THERE, AS WELL.
   	****************************************************************************************************************************************************/
	public static boolean authorizeExpiredBidPricing(ContentPane parent, Ledger order, int gen, EDynArray ldids){
		// order writer is asked to reprice the bid, or authorize use of expired pricing
		boolean authorized = true;
		EDynArray ids = new EDynArray();
		EDynArray disp = new EDynArray();
		
		ids.set(1,1,"1");
		disp.set(1,1,"Abort Operation");
		ids.set(1,2,"2");
		disp.set(1,2,"Reprice Bid");
		
		String consign_flag = order.getField(Ledger.CONSIGN_FLAG, 1);
		// Consignment transfers (flag "S") cannot approve expired pricing, only reprice.
		if(!consign_flag.equals("S")){
			ids.set(1,3,"3");
			disp.set(1,3,"Authorize Use of Expired Pricing and Costing");
		
			ids.set(1,4,"4");
			disp.set(1,4,"Authorize Use of Expired Costing");
		}
		
		MenuTableDialog dlg = new MenuTableDialog(parent, "Expired Pricing", disp, ids);
        
		dlg.showDialog();
        
		String id = dlg.getSelectedID();

        if (id.equals("")) id = "1";

        switch (Tools.uniInt(id)) {
        case 1:		
        	//cancel - just bail and do nothing
        	authorized = false;
        	break;
        case 2:
        	boolean include_sell_ovrd = true;
        	boolean include_comm_ovrd = true;
        	boolean include_cogs_ovrd = true;
        	
        	//SOE.REPRICE.BID.SELL.PRC authorization
        	if (Authorization.checkKey("SOE.REPRICE.BID.SELL.PRC")) {
        		int ans = EclipseOptionPane.showConfirmDialog("RepriceSellPrice", parent, "Reprice Sell Price for All Items?", "Reprice Bid", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				// 1 is the refusal answer, which keeps existing sell price overrides out of the
				// reprice.
				if (ans==EclipseOptionPane.NO_OPTION) {
					include_sell_ovrd = false;
				}
        	}
        	
        	//reprice
            try {
	            OESubroutine subr = new OESubroutine(order, "OE.REPRICE.BID", 7, true);
	            subr.setArg(0, order.getID());
	            subr.setArg(1, gen !=0 ? gen : Integer.toString(order.getGen()));
	            subr.setArg(2, Integer.toString(order.getQSign()));
	            subr.setArg(3, include_sell_ovrd);
	            subr.setArg(4, include_comm_ovrd);
	            subr.setArg(5, include_cogs_ovrd);
	            if (ldids != null)
	            	subr.setArg(6, ldids);
	            subr.call();
            }catch(Exception e){
				LOGGER.error("There was an error when repricing bid", e);  
			}
            break;
        case 3:
        	//authorize using existing expired pricing
        	String prompt = "Use Expired Pricing/Costing";
    		String key = "SOE.BID.APPRV.EXPIRED";
    		
    		String user = OrderTools.isUserAuthorized(prompt, key, parent, order);
    		if (user.equals("")){
    			authorized = false;
    		}
    		break;    	
        case 4:
        	//authorize using existing expired costing
        	prompt = "Use Expired Costing";
    		key = "SOE.BID.APPRV.EXP.COST";
    		
    		user = OrderTools.isUserAuthorized(prompt, key, parent, order);
    		if (user.equals("")){
    			// After approval, the bid is repriced for sell price only, keeping commission cost
    			// and COGS.
    			authorized = false;
    			break;
    		}
    		include_sell_ovrd = true;
        	include_comm_ovrd = false;
        	include_cogs_ovrd = false;
        	//reprice without updating commission cost and cogs
            try {
	            OESubroutine subr = new OESubroutine(order, "OE.REPRICE.BID", 7, true);
	            subr.setArg(0, order.getID());
	            subr.setArg(1, gen !=0 ? gen : Integer.toString(order.getGen()));
	            subr.setArg(2, Integer.toString(order.getQSign()));
	            subr.setArg(3, include_sell_ovrd);
	            subr.setArg(4, include_comm_ovrd);
	            subr.setArg(5, include_cogs_ovrd);
	            if (ldids != null)
	            	subr.setArg(6, ldids);
	            subr.call();
            }catch(Exception e){
				LOGGER.error("There was an error when repricing bid", e);  
			}
        }
		
		
		return authorized;
	}
	
	/****************************************************************************************************************************************************
   	WARNING: THERE IS CODE IN THIS METHOD THAT HAS BEEN PORTED FOR USE IN BusinessLedgerDisplay. IF MAKING CHANGES TO THIS METHOD, BE SURE TO LOOK AT
   	BusinessLedgerDisplay TO SEE IF THEY APPLY THERE, AS WELL.
   	****************************************************************************************************************************************************/
	public static boolean authorizeBidManualPricingOverride(ContentPane parent, Ledger order){
		
		// order writer is asked to reprice the bid, or authorize use of manual pricing overrides
		return authorizeBidManualPricingOverride(parent, order, 0, null);
	}
	
	/****************************************************************************************************************************************************
   	WARNING: THERE IS CODE IN THIS METHOD THAT HAS BEEN PORTED FOR USE IN BusinessLedgerDisplay. IF MAKING CHANGES TO THIS METHOD, BE SURE TO LOOK AT
   	BusinessLedgerDisplay TO SEE IF THEY APPLY THERE, AS WELL.
   	****************************************************************************************************************************************************/
	public static boolean authorizeBidManualPricingOverride(ContentPane parent, Ledger order, int gen, EDynArray ldids){
		// order writer is asked to reprice the bid, or authorize use of manual pricing overrides
		boolean authorized = true;
		EDynArray ids = new EDynArray();
		EDynArray disp = new EDynArray();
		
		
		
		ids.set(1, 1, "1");
		disp.set(1, 1, "Abort Operation");
		ids.set(1, 2, "2");
		disp.set(1, 2, "Reprice Bid");
		
		ids.set(1,3,"3");
		disp.set(1,3,"Authorize Use of Manual Pricing Overrides");
		
		MenuTableDialog dlg = new MenuTableDialog(parent, "Manual Pricing Override", disp, ids);
        
		dlg.showDialog();
        
		String id = dlg.getSelectedID();

        if (id.equals("")) id = "1";

        switch (Tools.uniInt(id)) {
        case 1:		
        	//cancel - just bail and do nothing
        	authorized = false;
        	break;
        case 2:
        	boolean include_sell_ovrd = true;
        	boolean include_comm_ovrd = true;
        	boolean include_cogs_ovrd = true;
        	
        	//SOE.REPRICE.BID.SELL.PRC authorization
        	if (Authorization.checkKey("SOE.REPRICE.BID.SELL.PRC")) {
        		int ans = EclipseOptionPane.showConfirmDialog("RepriceSellPrice", parent, "Reprice Sell Price for All Items?", "Reprice Bid", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if (ans==EclipseOptionPane.NO_OPTION) {
					include_sell_ovrd = false;
				}
        	}
        	
        	//reprice
            try {
	            OESubroutine subr = new OESubroutine(order, "OE.REPRICE.BID", 7, true);
	            subr.setArg(0, order.getID());
	            subr.setArg(1, gen !=0 ? gen : Integer.toString(order.getGen()));
	            subr.setArg(2, Integer.toString(order.getQSign()));
	            subr.setArg(3, include_sell_ovrd);
	            subr.setArg(4, include_comm_ovrd);
	            subr.setArg(5, include_cogs_ovrd);
	            if (ldids != null)
	            	subr.setArg(6, ldids);
	            subr.call();
            }catch(Exception e){
				LOGGER.error("There was an error when repricing bid", e);  
			}
            break;
        case 3:
			//authorize using manual pricing overrides
        	String prompt = "Use Manual Pricing Overrides On Open Orders";
    		String key = "SOE.OPEN.PRC.EDIT";
    		
    		String user = OrderTools.isUserAuthorized(prompt, key, parent, order);
    		if (user.equals(""))
    			authorized = false;
    		break;    	

        }
		
		
		return authorized;
	}
	
	/****************************************************************************************************************************************************
   	WARNING: THERE IS CODE IN THIS METHOD THAT HAS BEEN PORTED FOR USE IN BusinessLedgerDisplay. IF MAKING CHANGES TO THIS METHOD, BE SURE TO LOOK AT
   	BusinessLedgerDisplay TO SEE IF THEY APPLY THERE, AS WELL.
   	****************************************************************************************************************************************************/
	public static EDynArray getDefaultPer(String mode, Product product, PriceLine priceLine) {
		// Returns the default per-quantity and its unit as two attributes. The product's own unit
		// table (attributes 15 and 16) is used first and the price line (attributes 3 and 6) only
		// when the product has none. When the slot is empty, it falls back to the first unit, and
		// per is at least 1.
		String defaultPer = "";
		int umType = getDefaultUMType(mode);
		int umNo = 0;
		EDynArray prd = new EDynArray();
		EDynArray plne = new EDynArray();
		if (product != null) {
			prd.setValue(product.getValue().toString());
		}
		if (priceLine != null) {
			plne.setValue(priceLine.toString());
		}
		if (prd.toString(16).equals("")) {
			umNo = plne.toInt(6, umType);
		} else {
			umNo = prd.toInt(16, umType);
		}
		
		if (umNo<1)
			umNo =1;
		defaultPer = prd.toString(7, umNo);
		String defaultAlpha="";
		if (prd.toString(15).equals("")) {
			defaultAlpha = plne.toString(3, umNo);
			if (defaultAlpha.equals("")) {
				defaultPer = prd.toString(7, 1);
				defaultAlpha = plne.toString(3, 1);
			}
		} else {
			defaultAlpha = prd.toString(15, umNo);
			if (defaultAlpha.toString().equals("")) {
				defaultPer = prd.toString(7, 1);
					defaultAlpha = prd.toString(15, 1);
			}
		}
		if(Tools.uniInt(defaultPer) <1){
			defaultPer = "1";
		}
		return new EDynArray(defaultPer+"\u00fe"+defaultAlpha);
	}

	/***
	 * Display the related items entry for a line item.
	 * 
	 * @param parent
	 * @param order
	 * @param ldid
	 * @return
	 */
    public static boolean updateRelatedItems(ContentPane parent, Ledger order, String ldid) {
    	return updateRelatedItems(parent, order, ldid, false);
    }
    public static boolean updateRelatedItems(ContentPane parent, Ledger order, String ldid, boolean relatedOnly) {
    	EDynArray resps = new EDynArray();
    	return updateRelatedItems(parent,  order, ldid, relatedOnly, resps);
    }
    /** Display the Related Items Entry
     * 
     * @param parent
     * @param order
     * @param ldid
     * @param relatedOnly
     * @param resps - responses from an OEActionManager.displayActions.  If OE.LI.NUM.CUTS is found, the new items
     *              are added one at a time with the cut responses.
     * @return
     */
    public static boolean updateRelatedItems(ContentPane parent, Ledger order, String ldid, boolean relatedOnly, EDynArray resps) {
        RelatedItemsEntry rie = new RelatedItemsEntry(order, ldid);
        rie.setRelatedOnly(relatedOnly);
        String ret = EclipseWindowController.showDialog(parent, rie, true);

        if (ret != null && ret.equals(RelatedItemsEntry.Result.SAVE.toString())) {
            EDynArray subItem = rie.getSubItem();
            if (!subItem.equals("")) {
                OrderTools.addLineItems(parent, order, subItem, "", ldid);
            }
            EDynArray newItems = rie.getNewItems();
            if (!newItems.equals("")) {
                // The line number of the parent item is used as
                // a base. All the new items are added underneath
                // this item.
                int parent_ldid = rie.getParentLineItem();
                EDynArray ldid_list = new EDynArray(OrderTools.getLDIDList(order));
                int line_num = Tools.locate(parent_ldid, ldid_list, 1, 0);

                // If the parent is not found, add after the last line.
                if (line_num < 0) {
                    line_num = Tools.dcount(ldid_list, '\u00fd');
                }
                line_num++;
                // If cut responses were supplied, add each new item
                // separately with the cut responses.
                int pos = Tools.locate("OE.LI.NUM.CUTS", resps, 1, 1);
                if (pos > 0) {
                	EDynArray cutResps = new EDynArray();
                	cutResps.set(1, 1, "EXEMPT");
                	cutResps.set(1, 2, "OE.LI.NUM.CUTS");
                	cutResps.set(1, 3, "SKIP.BR.CUTTABLE.CHECK");
                	cutResps.set(2,2, resps.get(2,pos));
                	cutResps.set(2,3, "OE.GET.REMNANT");
                	int taCnt = newItems.dcount();
                	for (int x= 1; x<=taCnt; x++) {
                		
                		//make a copy so that it isn't modified (in case that's possible)
                		EDynArray tresps = new EDynArray(cutResps);
                		OrderTools.addLineItems(parent, order, newItems.get(x), "" + line_num, true, tresps);
                		
                		line_num++;
                	}
                } else {
                	OrderTools.addLineItems(parent, order, newItems, "" + line_num, true);
                }
                
            }
            EDynArray existingItems = rie.getUpdatedRelatedItems();
            if (!existingItems.equals("")) {
                int ct = existingItems.dcount();
                for (int i = 1; i <= ct; i++) {
                    String existingLdid = existingItems.toString(i, 4);
                    if (!existingLdid.equals("")) {
                        OrderTools.addLineItems(parent, order, existingItems.get(i, 1), existingItems.get(i, 2), existingItems.get(i, 3), "", existingLdid);
                    }
                }
            }
            updateListItems(parent, order, ldid, rie.getRelatedListItems());
            return true;
        }
        return false;
    }
    
    /**
     * For an open non-W order this is the open items. Once the linked direct generation is
     * invoiced, or the generation itself is, it is only the items on this generation.
     */
    public static EDynArray getLDIDList(Ledger order) {
        EDynArray ldids = new EDynArray();
        int gen = order.getGen();

        if (order.getField(Ledger.INVOICE_ID, gen).isEmpty() && !order.getMode().equals("W")) {
            ldids = order.getEField(Ledger.OPEN_ITEMS);
            String direct_gid = order.getField(Ledger.DIRECT_GID_XREF, gen);
            if (!direct_gid.isEmpty()) {
                EDynArray gids = new EDynArray(order.getEField(Ledger.GEN_ID));
                int direct_gen = Tools.locate(direct_gid, gids, 1, 0);
                if (direct_gen > 0 && !order.getField(Ledger.INVOICE_ID, direct_gen).isEmpty()) {
                    ldids = order.getEField(Ledger.ITEMS_ON_GEN, gen).raise(1);
                }
            }
        }
        else {
            ldids = order.getEField(Ledger.ITEMS_ON_GEN, gen).raise(1);
        }
        return ldids;
    }

    public static void updateListItems(ContentPane parent, Ledger order, String ldid, EDynArray listItems) {
        LedgerDetail LD = LedgerDetail.readLedgerDetail(order.getID(), ldid); 
        String origAddlPns = LD.getField(LedgerDetail.ADDL_PNS);
        String origAddlTypes = LD.getField(LedgerDetail.ADDL_TYPES);
        String updAddlPns = listItems.get(1).toString();
        String updAddlTypes = listItems.get(2).toString();
        // Nothing is sent when the list items did not change.
        if (origAddlPns.equals(updAddlPns) && origAddlTypes.equals(updAddlTypes)) {
            return;
        }
        try {
            OESubroutine subr = new OESubroutine(order, "JAVA.LD.UPD", 6);
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.setArg(2, ldid);
            // The ledger-detail attributes to update, separated by field marks.
            subr.setArg(3, "49\u00fe50\u00fe52");
            subr.setArg(4, listItems);


            subr.call();
			String errorMsg = subr.getArg(5);
			if (!"".equals(errorMsg)) {
				EclipseOptionPane.showErrorMessage("errormessage", parent, errorMsg);
			}
        } catch (Exception e) {
			String msg = "Error saving data in Related Items"; 
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
        } finally {
        	if ((parent instanceof OrderEntry)) {
				((OrderEntry)parent).setRedisplayAllLineItemFlag(true);
				//Multiple lines added
				((OrderEntry)parent).setMultipleLinesAdded(true);
			}

		}

    }
    
    /***
     * 
     * @param parent  - the parent window to use
     * @param mcProduct - the model configurator product, created from the line's product if null
     * @param ledger  - the Ledger of the order
     * @param ldid
     * @param new_item
     */
    public static boolean updateModelConfigurator(ContentPane parent, ModelConfiguratorProduct mcProduct, Ledger ledger,
            String ldid, boolean new_item) {
        LedgerDetail LD = LedgerDetail.readLedgerDetail(ledger.getID(), ldid); 
        String prd_id = LD.getField(LedgerDetail.PRODUCT_ID);
               
            if (mcProduct == null) {
                mcProduct = ModelConfiguratorProduct.createModelConfiguratorProduct(prd_id);
            }
            ModelConfiguratorEntry mce = new ModelConfiguratorEntry(ledger, ldid, mcProduct, new_item);
            String ret = EclipseWindowController.showDialog(parent, mce, true);
    
            if (ret != null && ret.equals(ModelConfiguratorEntry.Result.SAVE.toString())) {
                setupModelConfiguratorProduct(parent, ledger, ldid, mcProduct);
                return true;
            }

        return false;
    }
    
    public static void setupModelConfiguratorProduct(ContentPane parent, Ledger order, String ldid, ModelConfiguratorProduct product) {
    	
        EDynArray mcProduct = ModelConfiguratorProduct.getProductInformation(product);

        OESubroutine subr = new OESubroutine(order, "JAVA.UPDATE.MODEL.CONFIG", 4);
        subr.setArg(0, order.getID());
        subr.setArg(1, order.getGen());
        subr.setArg(2, ldid);
        subr.setArg(3, mcProduct);

        try {
            subr.call();
        }
        catch (SessionException se) {
			String msg = "Unable to update model configurator product on host."; 
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, se);
			LOGGER.error(msg, se, addlInfo);
        }
    }
    
    public static void printOrder(ContentPane parent, Ledger ledger, boolean view_only) {
        if (ledger == null) {
            return;
        }
        boolean abort = false;
        boolean msg_flag = false;
        EDynArray actions = new EDynArray();
        EDynArray resps = new EDynArray();
        do {
            OESubroutine subr = new OESubroutine(ledger, "JAVA.PRINT.DOCS", 9);
            subr.setArg(0, ledger.getID());
            subr.setArg(1, ledger.getMode());
            subr.setArg(2, view_only);
            subr.setArg(3, actions);
            subr.setArg(4, resps);
            subr.setArg(5, "");
            try {
                subr.call();
            } catch (SessionException e) {
                String msg = "Unable to print documents from host.";
                String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
            }
            // The call is repeated while the host reports more messages and the user does not
            // abort. The flag is read even after a host failure.
            msg_flag = Tools.uniBoolean(subr.getArg(5));
            actions.setValue(subr.getArg(3));
            resps.setValue(subr.getArg(4));
            abort = abort || OEActionManager.displayActions(parent, ledger, new EDynArray(), actions, resps, false);
        } while (!abort && msg_flag);
    }
    
    public static void updateScheduleRelatedItem(ContentPane parent, Ledger order, String ldid, OEScheduleRelatedItemData tagAlongData) {
        EDynArray inData = new EDynArray();
        inData.set(1, order.getID());
        inData.set(2, order.getGen());
        inData.set(3, ldid);
        inData.set(4, order.getMode());
        inData.set(5, order.getQSign());
        
        boolean stop = false;
        EDynArray resps = new EDynArray();
        
        OESubroutine sub = new OESubroutine(order, "OE.SCHEDULE.ITEM.CLOSE", 7);
        sub.setArg(0, inData);
        sub.setArg(1, tagAlongData.isParentItem());
        sub.setArg(2, tagAlongData.getSavedGenList());
        sub.setArg(3, tagAlongData.getSaveQtyStock());
        sub.setArg(4, tagAlongData.getSaveQtyNonstock());
        
        // The loop ends when the host returns no messages, or when the host call fails.
        while (!stop) {
            sub.setArg(6, resps);
            try {
                sub.call();
                EDynArray msgs = new EDynArray(sub.getArg(5));
                if (msgs.equals("")) {
                    stop = true;
                    continue;
                }
                OEActionManager.displayActions(parent, msgs, resps);
            } catch (Exception ex) {
                LOGGER.error("Error closing schedule item", ex);
                stop = true;
            }
        }
    }
    
    
	/**
	 * Get the status info for the ldid line item
	 * @param ldid - to get based on 
	 * @param led  - the ledger to get info from
	 * @param qtyUms - gen level multi values of the UOM info
	 * 
	 * @return - a string that represents formated html to display in the tool tip text
	 */
	public static String getStatusForLineItem(String ldid,Ledger led, EDynArray qtyUms){
	
	
		// Returns null when the line is on no generation. Invoiced or received generations are
		// highlighted.
		int[] gens = getGenerationsForLdid(ldid, led);
		if (gens == null || gens.length == 0) {
			return null;
		}
		
		String html = "<html><table><font size -=1>";

		//header row
		html += "<tr bgcolor=\"#CCCC99\"><th>Qty</th><th>Ship Date</th><th>Status</th><th>Ship Via</th>";

		for (int i = 0; i < gens.length; i++) {
			String status = led.getField(Ledger.ORDER_STATUS, gens[i]);
			String shipdate = led.getField(Ledger.SHIP_DATE, gens[i]);
			String ship_via = led.getField(Ledger.SHIP_VIA, gens[i]);
			String qtyUm = qtyUms.toString(1, gens[i]);
			
			if (status.equals("I") || status.equals("R")) {
				html += "<tr bgcolor=\"FFFF00\"><td>" + qtyUm + "</td><td>" + ToolsDateTime.convertEclipseDate(shipdate) + "</td><td>" + status + "</td><td>" + ship_via +"</td></tr>";
			} else {
				html += "<tr><td>" + qtyUm + "</td><td>" + ToolsDateTime.convertEclipseDate(shipdate) + "</td><td>" + status + "</td><td>" + ship_via + "</td></tr>";
			}
		}

		html += "</table></html>";
		return html;
		
	}
	
	/**
	 * Returns each generation holding the ldid once, in ascending order.
	 */
	public static int[] getGenerationsForLdid(String ldid, Ledger led) {
		
		EDynArray itemsOnGen = led.getAllGensEField(Ledger.ITEMS_ON_GEN);
		int ct = itemsOnGen.dcount(1);
		EDynArray list = new EDynArray();
		for (int i =1; i<=ct;i++) {
			int pos = Tools.locate(ldid, itemsOnGen, 1, i, 0);
			if (pos > 0) {
				int temp = Tools.locate(i+"",list, 0);
				if (temp <= 0) {
					list.set(-1, i + "");
				}
			}
		}
		
		// Now convert the list into an array of ints for our return value
		int[] gens = new int[list.dcount()];
		for (int i = 0; i < gens.length; i++) {
			gens[i] = list.toInt(i + 1);
		}

		return gens;
	}
	
	public static int getHeaderViewOnlyMode(Ledger order) {
		int headerViewOnly;
		
		// A view-only order that may still edit a closed period is partially editable.
		if (order.isViewOnly() && order.isEditClosedPeriod()) {
			headerViewOnly = PARTIAL_EDITABLE;
		} else if (order.isViewOnly() && !order.isEditClosedPeriod()) {
			headerViewOnly = VIEW_ONLY;
		} else {
			headerViewOnly = EDITABLE;
		}
		
		return headerViewOnly;
    }
	
	/** If the ledger being updated is a Related Item with a parent, then validate the 
	 * requested ship date to see if it can be allowed.
	 * 
	 * @param parent - the OrderEntry
	 * @param order - the parent's ledger
	 * @param ldid - the ldid being updated.
	 * @param newDate - the requested new ship date
	 * @return
	 */
	public static boolean checkRelatedItemShipDate(ContentPane parent, Ledger order, String ldid, String newDate) {
		boolean ok = true;
		// returned info, if applicable
		//1 - the msg
		//2 - boolean (true = an error, false = ask for confirmation)
		OESubroutine sub = new OESubroutine(order, "PR.CHECK.CHILD.SHPDT", 3, false, ldid);
		sub.setArg(0, newDate);
		try {
			sub.call();
			String msg = sub.getArg(1);
			boolean multiGens = Tools.uniBoolean(sub.getArg(2));
			if (!msg.equals("") && !multiGens) {
				int opt = EclipseOptionPane.showConfirmDialog("c1", parent, msg, parent.getTitle(), EclipseOptionPane.YES_NO_OPTION);
				if (opt != EclipseOptionPane.YES_OPTION) {
					ok = false;
				}
			} else if (!msg.equals("") && multiGens){
				EclipseOptionPane.showErrorMessage("c2", parent,msg);
				ok = false;
			}
		} catch (Exception ex) {
			Logger.getLogger(OrderTools.class).error("error check child ship date",ex);
		}
		return ok;
	}
	
    /*  consolidateGens calls the OE.CONSOLIDATE.INV.GENS subroutine
     *  for the selected orders
     * 
     *  Input:
     *       SelectedOIDs - list of order numbers
     *       parent - parent of dialogs
     * 
     *  Returns:
     *       String of result of call
     *       
     *  Returns empty string if host session has exception
     * 
     */
    public static String consolidateGens(EDynArray SelectedOIDs, ContentPane parent) {
        EDynArray actions = new EDynArray();
        EDynArray responses = new EDynArray();
        boolean actionsLeft = false;
        boolean aborted = false;
        String msg = "";

        EclipseSubroutine subr = new EclipseSubroutine("OE.CONSOLIDATE.INV.GENS", 5);

        subr.setArg(0, SelectedOIDs);

        // The call repeats while actions remain and the user does not abort. The result from the
        // last pass is returned.
        do {
            try {
                subr.setArg(1, ""); //purge result before trying again
                subr.setArg(4, responses);
                subr.call();
                msg = subr.getArg(1);
                actionsLeft = Tools.uniBoolean(subr.getArg(2));
                actions = new EDynArray(subr.getArg(3));
                if (actionsLeft) {
                    aborted = ActionManager.displayActions(parent, actions, responses);
                }
            } catch (SessionException e) {
                ErrorLogDialog.showDialog(parent, "Failed to complete call to subroutine OE.CONSOLIDATE.INV.GENS.", CLASS_NAME, e);
                return "";
            }
        } while (actionsLeft && !aborted);

        return msg;
    }
    
    /**
     * False only when the mode has a writer-cost key (P or T), the user holds it without counting
     * superuser, and the user is not the order's writer.
     */
    public static boolean orderEntryWriterCostAuth(Ledger order) {
		// ---- If the current user is NOT the order writer, and the writer cost
		// authorization is in place for this mode, the cost is not allowed.
		boolean orderWriterCost = true;
		String mode = order.getMode();
		String authKey = Tools.EMPTY_STRING;
		switch (mode) {
			case "P" -> authKey = "POE.WRITER.POCOST";
			case "T" -> authKey = "TOE.WRITER.COST";
		}
		// ---- If the writer authcheck is there (ignoring superuser), and the current 
		// ---- user does not match the writer on the order
		if (!authKey.equals(Tools.EMPTY_STRING) && Authorization.checkKeyWithoutSuperuser(authKey) 
				&& (!order.getField(Ledger.WRITER).equals(EclipseSession.getUserID()))) {
			orderWriterCost = false;
		}
		return orderWriterCost;
    }
    
    /**
     * Outside sales, or with no line, the key decides alone. For sales lines, superuser allows
     * everything. With the procured-only key, COGS or cost may be edited only on lines at procured
     * (P~) locations, or at transfer (T~) locations whose tag starts with P or T.
     */
    public static boolean checkProcuredCostAuths(Ledger order, int gen, String ldid, String authKey) {
    	
    	boolean editOk = false;
    	
    	switch (order.getMode()) {
	    	// --- Sales only.
    		case "S" -> {
		    	if (ldid.equals(Tools.EMPTY_STRING)) {
		    		editOk = Authorization.checkKey(authKey);
		    		break;
		    	}
		    	
		    	if (Authorization.checkKey("SUPERUSER")) {
		    		editOk = true;
		    		break;
		    	}
		
		    	//only the COGS/COST related keys can be limited to procured items
		    	boolean procuredOnly = false;
		    	
		    	if (authKey.equals("COGS.EDIT") || authKey.equals("COGS.EDIT.NONSTOCK")) {
		    		procuredOnly = Authorization.checkKey("PROCURE.COGS.EDIT");
		    	} else if (authKey.equals("SOE.COST.EDIT") || authKey.equals("SOE.COST.EDIT.NONSTOCK")) {
		    		procuredOnly = Authorization.checkKey("PROCURE.COST.EDIT");
		    	}
		    	
			    
			    if (procuredOnly) {
			    	//get the LD and check the product type locations
			    	LedgerDetail ledDet = LedgerDetail.readLedgerDetail(order.getID(), ldid);
	                EDynArray locs = new EDynArray(ledDet.getEField(LedgerDetail.PROD_TYPE));
	
	                if (Tools.findString("P~", locs.toString())) {
	                    editOk = true;
	                    break;
	                } else if (Tools.findString("T~", locs.toString())) {
	                	int genCnt = locs.dcount(1);
			    		
			    		for (int xx=1; xx <= genCnt; xx++) {
			    			int locCnt = locs.dcount(1, xx);
			    			for (int yy=1; yy <= locCnt; yy++) {
	    	                	String typLoc = locs.get(1, xx, yy).toString();
	    	                	String loca = Tools.field(typLoc, "~", 2);
	    	                	String tag = Tools.field(loca, "^", 2);
	    	                	
		    	                if (tag.startsWith("P") || tag.startsWith("T")) {
		    	                    return true;
		    	                }		    	                	
			    			}
			    		}
			    	}			    	
			    	
			    	
			    } else {
			    	editOk = Authorization.checkKey(authKey);
			    }
            }
    		default -> editOk = Authorization.checkKey(authKey);
    	}
    	
    	return editOk;
    }
    
	public static final Date getAdvShipDate(String br, String shipVia) {
		return getAdvShipDate(br, shipVia, 0, null, -1);
	}
	
    public static final Date getAdvShipDate(String br, String shipVia, int leadTime) {
        return getAdvShipDate(br, shipVia, 0, null, leadTime);
    }

    public static final Date getAdvShipDate(String br, String shipVia, int changeDate, ContentPane parent) {
        return getAdvShipDate(br, shipVia, changeDate, parent, -1);
    }

    public static final Date getAdvShipDate(String br, String shipVia, int changeDate, ContentPane parent, int leadTime) {
        return getAdvShipDate(br, shipVia, changeDate, parent, leadTime, false);
	}
	
    public static final Date getAdvShipDate(String br, String shipVia, int changeDate, ContentPane parent, int leadTime, boolean preferNextAvail) {
        return getAdvShipDate(br, shipVia, changeDate, parent, leadTime, preferNextAvail, Tools.EMPTY_STRING);
    }
    /**
     * Returns today when the host fails. A nonzero estimated date (argument 6) that differs from
     * the ship date triggers a warning.
     */
    public static final Date getAdvShipDate(String br, String shipVia, int changeDate, ContentPane parent, int leadTime, boolean preferNextAvail, String consumingBr) {
        Date shipDate = null;
		try {
			EclipseSubroutine subr = new EclipseSubroutine("GET.ADV.SHIP.DATE", 8);
			subr.setArg(0, br);
			subr.setArg(1, shipVia);
			subr.setArg(2, changeDate);
            subr.setArg(3, leadTime);
            subr.setArg(4, preferNextAvail);
            subr.setArg(7, consumingBr);
			subr.call();
			
			//--- if an estimated date was returned that doesn't match
			//--- the ship date, notify the user
					
			shipDate = ToolsDateTime.convertDateEclipseToJava( subr.getArg(5) );
			int value = Tools.uniInt(subr.getArg(6));
			
			if (value != 0) {
				Date estimatedDate = ToolsDateTime.convertDateEclipseToJava( subr.getArg(6) );
				if (!shipDate.equals(estimatedDate)) {
					notifyAdvShipDateChanges(parent);
				}
			}
			
		} catch (Exception e) {
			String msg = "Error encountered while calling GET.ADV.SHIP.DATE."; 
			LOGGER.error(msg, e);
		}
		
		if (shipDate == null) {
			shipDate = new Date();
		}
		
		return shipDate;
	}
	
	public static final int  locateAdvDelivInTerritory(String br, String shipTo, String inShipVia,
			String mode, String orderStat, Ledger ledger, boolean updateFlag,
			OrderEntry orderEntry) {
        return locateAdvDelivInTerritory(br, shipTo, inShipVia, mode, orderStat, true,  ledger, updateFlag, orderEntry);
	}
	
    public static final int locateAdvDelivInTerritory(String br, String shipTo, String inShipVia, String mode, String orderStat, boolean findShipVia, Ledger ledger, boolean updateFlag, OrderEntry orderEntry) {
        return locateAdvDelivInTerritory(br, shipTo, inShipVia, mode, orderStat, findShipVia, null, ledger, updateFlag, orderEntry);
    }
    
    public static final int locateAdvDelivInTerritory(String br, String shipTo, String inShipVia, String mode, String orderStat, boolean findShipVia, EDynArray outShipVia, Ledger ledger, boolean updateFlag, OrderEntry orderEntry) {
        return locateAdvDelivInTerritory(br, shipTo, inShipVia, mode, orderStat, findShipVia, outShipVia, 0, ledger, updateFlag, orderEntry);
    }

    public static final int locateAdvDelivInTerritory(String br, String shipTo, String inShipVia, String mode, String orderStat, boolean findShipVia, EDynArray outShipVia, int changeDate, Ledger ledger, boolean updateFlag, OrderEntry orderEntry) {
        return locateAdvDelivInTerritory(br, shipTo, inShipVia, mode, orderStat, findShipVia, outShipVia, changeDate, ledger, updateFlag, orderEntry, -1, false);
    }

    public static final int locateAdvDelivInTerritory(String br, String shipTo, String inShipVia, String mode, String orderStat, boolean findShipVia, EDynArray outShipVia, int changeDate, Ledger ledger, boolean updateFlag, OrderEntry orderEntry, int leadTime, boolean preferNextAvail) {
        return locateAdvDelivInTerritory(br, shipTo, inShipVia, mode, orderStat, findShipVia, outShipVia, changeDate, ledger, updateFlag, orderEntry, leadTime, preferNextAvail, Tools.EMPTY_STRING);
    }

    public static final int locateAdvDelivInTerritory(String br, String shipTo, String inShipVia, String mode, String orderStat, boolean findShipVia, EDynArray outShipVia, int changeDate, Ledger ledger, boolean updateFlag, OrderEntry orderEntry, int leadTime, boolean preferNextAvail, String consumingBr) {
        return locateAdvDelivInTerritory(br, shipTo, inShipVia, mode, orderStat, findShipVia, outShipVia, changeDate, ledger, updateFlag, orderEntry, leadTime, preferNextAvail, consumingBr, false, false);
    }

    /**
     * Returns the ship via's position in the branch, or -1. With updateFlag, the advance-delivery
     * flag on the ledger is set or cleared to match, and the ledger is written. Non-sales modes
     * and statuses not valid for advance delivery always give -1.
     */
    public static final int locateAdvDelivInTerritory(String br, String shipTo, String inShipVia, String mode, String orderStat, boolean findShipVia, EDynArray outShipVia, int changeDate, Ledger ledger, boolean updateFlag, OrderEntry orderEntry, int leadTime, boolean preferNextAvail, String consumingBr, boolean preferZVia, boolean forceZipChk) {

        if (inShipVia == null)
            inShipVia = Tools.EMPTY_STRING;
        
        if (outShipVia == null)
            outShipVia = new EDynArray();
        
        outShipVia.set(1, inShipVia);
        
		// ---- See if we need to set advance delivery
		boolean originalFlag = Tools.uniBoolean(ledger.getField(Ledger.ADVANCE_DELIVERY));
		// ---- advanceDelivery is only allowed for sales orders,
		// so unset the flag for any other mode
		if (!mode.isEmpty() && !mode.equals("S")) {

			if (originalFlag && updateFlag) {
				ledger.setField(Ledger.ADVANCE_DELIVERY, "");
				ledger.update(orderEntry);
				if (orderEntry != null) {
					orderEntry.displayStatusBar();
				}
			}
			return -1;
		}

		if (!isStatusValidtoUseADS(orderStat)) {

			if (originalFlag && updateFlag) {
				ledger.setField(Ledger.ADVANCE_DELIVERY, "");
				// Backordered orders that lose advance delivery get today as ship date.
				if (orderStat.equals("B")) {
					int today = Tools.uniInt(ToolsDateTime.getHostDate());
					ledger.setField(Ledger.SHIP_DATE, today);
				}
				ledger.update(orderEntry);
				if (orderEntry != null) {
					orderEntry.displayStatusBar();
				}
			}
			return -1;

		}

		Territory branch = new Territory(br);

        if (findShipVia && shipTo != null) {
            Entity cust = new Entity(shipTo);
            // -----get proper ship via
            String newSVia = getShipViaForAdvDelivery(cust, branch, changeDate, ledger, leadTime, preferNextAvail, Tools.EMPTY_STRING, consumingBr, preferZVia, forceZipChk);
            if (!newSVia.isEmpty())
                outShipVia.set(1, newSVia);
        }

		int shipViaInBranch = locateShipViaInBranch(branch, outShipVia.get(1).toString());

		// When the suggested ship via is not in the branch, the caller's own ship via is tried
		// before giving up.
		if (shipViaInBranch == -1 && !inShipVia.isEmpty()) {
		    shipViaInBranch = locateShipViaInBranch(branch, inShipVia);
		    if (shipViaInBranch > -1)
		        outShipVia.set(1, inShipVia);
		}

		if (shipViaInBranch > -1) {
			
			// if the old flag was not set, but now
			// the order is valid to use ADS, then set it.
			if (!originalFlag && updateFlag) {
				ledger.setField(Ledger.ADVANCE_DELIVERY, "1");
				ledger.update(orderEntry);
				if (orderEntry != null) {
					orderEntry.displayStatusBar();
				}
			}
		} else {
			// The ship via is not in the branch
			if (originalFlag && updateFlag) {				
				ledger.setField(Ledger.ADVANCE_DELIVERY, "");
	            ledger.update(orderEntry);
	            if (orderEntry != null) {
	                orderEntry.displayStatusBar();
	            }
			}
		}
		

		return shipViaInBranch;
	}
	
	public static final int locateShipViaInBranch(Territory branch, String inShipVia) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("LOCATE.SVIA.IN.BRANCH", 4);
			subr.setArg(0, branch.getID());
			subr.setArg(1, inShipVia);
			subr.setArg(2, true);
			subr.call();
			int pos = Tools.uniInt(subr.getArg(3));
			if (pos<=0) {
				return -1;
			}
			
			return pos;
		} catch (Exception e) {
			String msg = "Error encountered while calling LOCATE.SVIA.IN.BRANCH."; 
			LOGGER.error(msg, e);
			return -1;
		}
	}

	/**
	 *  Set the ship via, advance delivery flag and ship date based on the advance delivery settings.
	 * 
	 * @param ledger
	 * @param orderEntry
	 * @param updateStatus- if the ship via changed and the ship-to has no status of record, use the ship via's default status
	 */
    public static void checkShipViaSettings(Ledger ledger, OrderEntry orderEntry, boolean updateStatus) {

        int changeDate = 0;
        boolean preferNextAvail = false;
        int shipViaPos;
        String newShipVia;

        ledger.setField(Ledger.SVIA_ROUTE, Tools.EMPTY_STRING);
        EDynArray shipViaAdvDeliv = new EDynArray();

        shipViaPos = OrderTools.locateAdvDelivInTerritory(ledger.getField(Ledger.SHIP_BRANCH), ledger.getField(Ledger.SHIP_TO_ENTITY), ledger.getField(Ledger.SHIP_VIA),
                ledger.getMode(), "Ship", true, shipViaAdvDeliv, changeDate, ledger, false, orderEntry, -1, preferNextAvail, Tools.EMPTY_STRING);
        newShipVia = shipViaAdvDeliv.get(1).toString();

        if (shipViaPos > -1) {

            if (!ledger.getField(Ledger.SHIP_VIA).equals(newShipVia)) {
                ledger.setField(Ledger.SHIP_VIA, newShipVia);
                if (updateStatus) {
                    // --- If no status of record is set, then convert to the ship via's status
					if (Tools.readRecord("ENTITY", ledger.getField(Ledger.SHIP_TO_ENTITY), 71).toString().isEmpty()) {
						String shipViaDefStatus = Tools.readRecord("SHIP.VIAS", newShipVia, 3).toString();
                        if (!shipViaDefStatus.isEmpty() && !shipViaDefStatus.equals(ledger.getField(Ledger.ORDER_STATUS))) {
                            ledger.setField(Ledger.ORDER_STATUS, shipViaDefStatus);
                        }
                    }
                }
            }

			if (isStatusValidtoUseADS(ledger.getField(Ledger.ORDER_STATUS))) {
                ledger.setField(Ledger.ADVANCE_DELIVERY, "1");
                ledger.update(orderEntry);
                Date newDate = new Date();
                newDate = OrderTools.getAdvShipDate(ledger.getField(Ledger.SHIP_BRANCH), ledger.getField(Ledger.SHIP_VIA), changeDate, null, -1, preferNextAvail);
                ledger.setField(Ledger.SHIP_DATE, ToolsDateTime.convertDateJavaToEclipse(newDate));
                orderEntry.displayStatusBar();
            } else {
                ledger.setField(Ledger.ADVANCE_DELIVERY, Tools.EMPTY_STRING);
                ledger.update(orderEntry);
				orderEntry.displayStatusBar();
			}

        } else {

            if (!ledger.getField(Ledger.SHIP_VIA).equals(newShipVia)) {
                if (ledger.getField(Ledger.ADVANCE_DELIVERY).equals("1")) {
                    ledger.setField(Ledger.SHIP_VIA, newShipVia);
                }

            }
            // -- if this was an advance delivery order, update the ship date
            if (ledger.getField(Ledger.ADVANCE_DELIVERY).equals("1")) {
                // The date is today plus changeDate days in internal day numbers. changeDate is 0
                // here.
                int newDate = Integer.valueOf(ToolsDateTime.convertDateJavaToEclipse(new Date())) + changeDate;
                ledger.setField(Ledger.SHIP_DATE, String.valueOf(newDate));
            }

            ledger.setField(Ledger.ADVANCE_DELIVERY, Tools.EMPTY_STRING);
            ledger.update(orderEntry);
            orderEntry.displayStatusBar();
        }
    }
        
    /**
     * Returns the default ShipVia to be used For Advance Delivery 
     * @param cust customer
     * @param branch local branch (ship branch)
     * @param changeDate delay days
     * @param ledger
     * @return default ShipVia
     */
	public static String getShipViaForAdvDelivery(Entity cust, Territory branch, int changeDate, Ledger ledger) {
		return getShipViaForAdvDelivery(cust, branch, changeDate, ledger, -1, false);
	}

    /**
     * Returns the default ShipVia to be used For Advance Delivery 
     * @param cust customer
     * @param branch local branch (ship branch)
     * @param changeDate delay days
     * @param ledger
     * @return default ShipVia
     */
    public static String getShipViaForAdvDelivery(Entity cust, Territory branch, int changeDate, Ledger ledger, int leadTime, boolean preferNextAvail) {
        return getShipViaForAdvDelivery(cust, branch, changeDate, ledger, leadTime, preferNextAvail, Tools.EMPTY_STRING, Tools.EMPTY_STRING);
   }
    public static String getShipViaForAdvDelivery(Entity cust, Territory branch, int changeDate, Ledger ledger, int leadTime, boolean preferNextAvail, String zip, String consumingBr) {
        return getShipViaForAdvDelivery(cust, branch, changeDate, ledger, leadTime, preferNextAvail, zip, consumingBr, false, false);
	}
    public static String getShipViaForAdvDelivery(Entity cust, Territory branch, int changeDate, Ledger ledger, int leadTime, boolean preferNextAvail, String zip, String consumingBr, boolean preferZVia, boolean forceZipChk) {
        String orderSvia = Tools.EMPTY_STRING;
        // Add-on 102 gates all advance-delivery lookups; without it, no ship via is suggested.
        if (!AddOnProducts.isAddOnEnabled(102)) {
            return orderSvia;
        }
        try {
            OESubroutine subr = new OESubroutine(ledger, "JAVA.GET.DFLT.SHIPVIA", 12);
            subr.setArg(0, ledger.getGen());
            subr.setArg(2, branch.getID());
			subr.setArg(3, cust.getID());
			subr.setArg(4, changeDate);
            subr.setArg(5, leadTime);
            subr.setArg(6, preferNextAvail);
            subr.setArg(7, ledger.getID());
            subr.setArg(8, zip);
            subr.setArg(9, consumingBr);
            subr.setArg(10, preferZVia);
            subr.setArg(11, forceZipChk);
            subr.call();
            // --- Get the default ship via
			orderSvia = subr.getArg(1);
        } catch (Exception e) {
            String msg = "Error encountered while calling JAVA.GET.DFLT.SHIPVIA."; 
            LOGGER.error(msg, e);
        }

        return orderSvia;

	}

	/**
	 * Clear the advance delivery flag if the order is no longer valid for advance delivery. 
	 * 
	 * @param ledger
	 * @param orderEntry
	 * @return true if the flag was cleared, false otherwise.
	 */
	public static boolean verifyAdvDelivery(Ledger ledger, ContentPane orderEntry) {
        if (!Tools.uniBoolean(ledger.getField(Ledger.ADVANCE_DELIVERY))) {
        	return false;	//if it is off it should stay off
        }
        
        if (ledger.getMode().equals("S") && isStatusValidtoUseADS(ledger.getField(Ledger.ORDER_STATUS))) {
        	
        	return false;

        }
        
        
        ledger.setField(Ledger.ADVANCE_DELIVERY, "");

		// ---- If the status is B, use today's date
		if (ledger.getField(Ledger.ORDER_STATUS).equals("B")) {
			int today = Tools.uniInt(ToolsDateTime.getHostDate());
			ledger.setField(Ledger.SHIP_DATE, today);
		}        
        
        ledger.update(orderEntry);

        return true;
        
	}

	private static void notifyAdvShipDateChanges(ContentPane parent) {
		
		if (parent == null)	//no screen to display the message on
			return;
		
    	boolean supress = Tools.readControlRecord("ADV.DELIVERY.TIME").get(4).toBoolean();

		if (!supress)
        	EclipseOptionPane.showWarningMessage("Adv delivery update", parent, "Ship date on this generation was re-calculated based on the ship via advance delivery settings.", parent.getTitle());
		
		return;

	}

	/**
	 * Single-letter statuses are mapped to "Ship" (A, S, M, H) or "Call" (W, C, L). Then any
	 * status starting with Ship or Call qualifies, except "Ship Ticket".
	 */
	public static boolean isStatusValidtoUseADS(String status) {
		
		if (!AddOnProducts.isAddOnEnabled(102)) {
			return false;			
		} 		
		
		if (status.length() == 1) {
			if (status.equals("A") || status.equals("S") || status.equals("M") || status.equals("H")) {
				status = "Ship";
			} else if (status.equals("W") || status.equals("C") || status.equals("L")) {
				status = "Call";
			}
		}			
		
		List<String> noValidStatuses = new ArrayList<String>();
		noValidStatuses.add("Ship Ticket");
		if (!noValidStatuses.contains(status) && (status.startsWith("Ship") || status.startsWith("Call"))) {
			
			return true;
		}
		
		return false;
	}

    public static int checkAvail(ContentPane orderEntry, Ledger ledger, int gen) {
        return checkAvail(orderEntry, ledger, gen, 0);
    }

    public static int checkAvail(ContentPane orderEntry, Ledger ledger, int gen, int forceQty) {
        return checkAvail(orderEntry, ledger, gen, forceQty, null);
    }

    public static int checkAvail(ContentPane orderEntry, Ledger ledger, int gen, int forceQty, EDynArray ldidsOvercommitted) {
        return checkAvail(orderEntry, ledger, gen, forceQty, ldidsOvercommitted, 0);
    }

    /**
     * Returns the earliest date stock is available for the generation, today by default. The
     * ledger generation is switched for the call and restored afterwards, even after an error.
     */
    public static int checkAvail(ContentPane orderEntry, Ledger ledger, int gen, int forceQty, EDynArray ldidsOvercommitted, int checkDate) {

        // --- Set the current date to begin with
        int earliest_date = Tools.uniInt(ToolsDateTime.getHostDate());
        int svGen = ledger.getGen();
        // ---- Check for overcommitted stock
        try {
                ledger.setGen(gen); // Check availability for specified gen

                OESubroutine check_overcommit = new OESubroutine(ledger, "OE.EARLIEST.SHIPDATE", 14);
                //Use parentpane in subr args
                check_overcommit.setParentPane(orderEntry);
                check_overcommit.setArg(0, ledger.getID());
                check_overcommit.setArg(1, ledger.getGen());
                check_overcommit.setArg(11, forceQty);
                if (checkDate > 0)
                    check_overcommit.setArg(12, checkDate);
                check_overcommit.call();
                int value = Tools.uniInt(check_overcommit.getArg(2));
                if (value > 0) {
                    earliest_date = value;
                }
                if (ldidsOvercommitted != null)
                    ldidsOvercommitted.setValue(check_overcommit.getArg(13));
            } catch (SessionException e) {
                String msg = "There was an error calling OE.EARLIEST.SHIPDATE"; 
                String addlInfo = ErrorLogDialog.showDialog(orderEntry, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
            }
        // Set the gen back
        ledger.setGen(svGen);
        return earliest_date;
    }

    /**
     * Needs approval when stock is only available after compare_date. Approval also queues a count
     * for the items.
     */
    public static boolean checkOverCommit(Ledger ledger, ContentPane orderEntry, int gen, int compare_date, EDynArray earliest_date) {
        int svGen = ledger.getGen();
        if (earliest_date == null)
            earliest_date = new EDynArray();
        boolean action_ok = false;
        earliest_date.setValue(checkAvail(orderEntry, ledger, gen));
        int e_date = Tools.uniInt(earliest_date);
		if (e_date > compare_date) { // earliest available date is after the compare date
			String prompt = "Overcommit - Available : " + ToolsDateTime.convertEclipseDate(earliest_date);
			String key_reqd = "OE.OVERCOMMIT.STOCK";
			
			String log_msg = "Overcommitted Inventory - Changed Shipdate from ";
			log_msg += ToolsDateTime.convertEclipseDate(earliest_date) + " to ";
            log_msg +=
                ToolsDateTime.convertEclipseDate(ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime()));
			action_ok = !isUserAuthorized(prompt, key_reqd, orderEntry, 0, log_msg, ledger).equals(Tools.EMPTY_STRING);
            if (action_ok) {
                loadCountQueue(ledger, orderEntry, compare_date);
			}
		} else {
			action_ok = true;
		}
    // Reset the ledger gen back
		ledger.setGen(svGen);
		return action_ok;
	}

    /**
     * load the count queue with items if this gen is set to ship earlier than a
     * certain date.
     * 
     * @param ledger
     * @param orderEntry
     * @param newShipDate
     */
    public static void loadCountQueue(Ledger ledger, ContentPane orderEntry, int newShipDate) {
        try {
            OESubroutine subr = new OESubroutine(ledger, "SOE.COUNT.QUEUE", 9);
            subr.setArg(0, ledger.getID());
            subr.setArg(1, ledger.getGen());
            subr.setArg(2, newShipDate);
            subr.setArg(3, true);
            subr.call();

            boolean action_required = Tools.uniBoolean(subr.getArg(6));
            if (action_required) {
                EDynArray pns = new EDynArray(subr.getArg(4));
                EDynArray detIDs = new EDynArray(subr.getArg(5));
                EDynArray actions = new EDynArray(subr.getArg(7));
                EDynArray resps = new EDynArray(subr.getArg(8));
                boolean abort = ActionManager.displayActions(orderEntry, actions, resps);
                if (!abort) {
                    subr.setArg(0, ledger.getID());
                    subr.setArg(1, ledger.getGen());
                    subr.setArg(3, true);
                    subr.setArg(4, pns);
                    subr.setArg(5, detIDs);
                    subr.setArg(7, actions);
                    subr.setArg(8, resps);
                    subr.call();
                }
            }
        } catch (SessionException e) {
            String msg = "There was an error populating the cycle count queue"; 
            String addlInfo = ErrorLogDialog.showDialog(orderEntry, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
        }
    }

		
	public static boolean isUserAllowedEditJMOrder(Ledger order, ContentPane parent) {
		if (!order.isJobMgmt()) return false;

		EclipseSubroutine jmSubroutine = new EclipseSubroutine("JOBMGMT.OE.ALLOW.EDIT", 2);
		jmSubroutine.setParentPane(parent);

		jmSubroutine.setArg(0, EclipseSession.getUserID());
		boolean isUserJmEditAllowed = false;

		try {
		  jmSubroutine.call();
		  isUserJmEditAllowed = Tools.uniBoolean(jmSubroutine.getArg(1));
		} catch (SessionException e) {
          String oeAllowEditError = "There was an error obtaining JOBMGMT.OE.ALLOW.EDIT permissions"; 
          LOGGER.error(oeAllowEditError, e);

        }
		return isUserJmEditAllowed;
	}
	
	/**
	 * Called to check if the user is allowed to edit the current Direct.
	 * 
	 * @param panel
	 * @param order        - the order ledger
	 * @param dir_gen      - int direct_gen to be edited
	 * 
	 * @return - true or false if the user is allowed to edit
	 */
	public static boolean isDirectEditable(ContentPane panel, Ledger order, int dir_gen) {
		boolean isEditable = false;
		OESubroutine subr;
		
		if (Authorization.getLevel("SOE.DIRECT.EDIT") < 2) {
			 subr = new OESubroutine(order.getID(), "SOE.DIRECT.EDIT.CHECK", 3);
			try {
				subr.setArg(0, order.getID());
				subr.setArg(1, "" + dir_gen);

				subr.call();
				isEditable = !Tools.uniBoolean(subr.getArg(2));

			} catch (SessionException e) {
				String msg = "Error encountered while calling SOE.DIRECT.EDIT.CHECK."; 
				String addlInfo = ErrorLogDialog.showDialog(panel, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		} else {
			isEditable = true;
		}
		return isEditable;
	}
    
    /**
     * Flag 1 in the result starts as true. It turns false only when reasons exist and the user
     * enters none. When no reasons are configured, the flag stays true with no reason.
     */
    public static EDynArray requestBrokenTagReason(ContentPane panel, Ledger ledger, EDynArray brokenTagReason) {
    	brokenTagReason.set(1, true);
    	String msg = "You are about to break the Order Tag, reason for breakage:";
    	String reasonsValidation = Tools.EMPTY_STRING;
    	EDynArray reasons = new EDynArray();
    	
    	//get reasons and populate list
    	try {
			EclipseSubroutine subr = new EclipseSubroutine("GET.BROKEN.TAG.REASONS", 4);
			subr.setArg(0, ledger.getField(Ledger.STOCK_BRANCH));
			subr.call();
			reasons = new EDynArray(subr.getArg(1));
		} catch (Exception e) {
			LOGGER.error("Failed to complete subroutine call to GET.BROKEN.TAG.REASONS.", e);
		} 
    	if (Tools.uniBoolean(reasons)) {
	    	// The last reason returned is never added to the list, because the loop stops one
	    	// short of the count.
	    	for (int i = 1; i < reasons.dcount(); i++) {
	    		reasonsValidation += reasons.get(i).toString();
	    		if (i < reasons.dcount()-1) {
	    			reasonsValidation += ",";
	    		}
	    	}
	    	
			String reason = EclipseOptionPaneForceChangeInitial.showInputDialog("Tag Break", panel, msg, new Validation("D:," + reasonsValidation, Tools.EMPTY_STRING), Tools.EMPTY_STRING, true).get(1).toString();
	        
			if (Tools.uniBoolean(reason)) {
				brokenTagReason.set(2, reason);
			} else {
				brokenTagReason.set(1, false);
			}
    	}
		return brokenTagReason;
    }
    
    public static void doParcelPending(OrderEntry order_entry, Ledger order, int gen) {
        
        try {
          OESubroutine subr = new OESubroutine(order, "PARCEL.PENDING.CRT.PARCEL", 4);
          subr.setParentPane(order_entry);
          subr.setArg(0, order.getID());
          subr.setArg(1, gen);
          subr.call();
          
          boolean parcelCreated = new EDynArray(subr.getArg(2)).toBoolean();
          String errMsg = new EDynArray(subr.getArg(3)).raiseString(1);
          
          if (!errMsg.isEmpty() || !parcelCreated) {
              EclipseOptionPane.showErrorMessage("locker error", order_entry, errMsg);
              return;
          }
          
          EclipseOptionPane.showMessageDialog("lockerID", order_entry, "Succesfull call to our Locker server.");
          
        } catch (SessionException e) {
            LOGGER.error("There was an error calling PARCEL.PENDING.CRT.PARCEL", e);
        }
    }
    
    /**
     * Calculate the product image size based on the current font height. Use an exponential function to enlarge
     * the size based on the screen setting multiplier and the growth increment for each step.
     * @return - the size of the product image.
     */
    public static int getProductImageSize(ContentPane orderEntry) {
        // A missing or zero setting uses the default 15. For example, a font height of 12 gives 12
        // × 1.15^15 ≈ 12 × 8.14 → 97 pixels.
        int multiplier = Tools.uniInt(orderEntry.getScreenSetting("Product Image Size"));
        if (multiplier < 1) {
        	multiplier = OrderTools.DEFAULT_PRODUCT_IMAGE_SIZE;
        }
        
        int size = (int) (EclipseFontManager.getEclipseFontHeight() * (Math.pow(OrderTools.PRODUCT_IMAGE_SIZE_INCREMENT, (double)multiplier)));
        return size;
    }
    
    /**
     * Logs the refused attempt on the order, then asks for PO.DOLLAR.LVL.OPEN.LIMIT approval and
     * logs who approved. Users who may not see costs get "***" in place of the amount on their
     * screen, while the full amount still goes to the approver's prompt.
     */
    public static String getPOLevelAuthForAction(ContentPane parent, OrderEntry.EnumPOLevelAuthActions action, double totalAmt, boolean costAllowed, Ledger ledger, String genMv, boolean isForDirect) {
    	String line1LedgerComment = Tools.EMPTY_STRING;
    	String line2LedgerComment = Tools.EMPTY_STRING;
		DecimalFormat formatter = new DecimalFormat();
        formatter.setMinimumIntegerDigits(1);
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
    	
		String strTotalAmt = formatter.format(totalAmt);
		String localTotalAmt = strTotalAmt;
		String remoteTotalAmt = localTotalAmt;
		
		//log the unauthorized attempt on the order
		if (ledger != null && genMv != null) {
			line1LedgerComment = EclipseSession.getUserID() + " tried to " + action.getAction();
	    	if ( isForDirect) {
	    		line1LedgerComment = line1LedgerComment + " the direct shipment without authorization.";
	    		line2LedgerComment = "\u00fbTotal PO Cost Amount Was: $" + remoteTotalAmt;
	    	} else {
	        	line1LedgerComment = line1LedgerComment + " the order without authorization.";
	        	line2LedgerComment = "\u00fbPO Total Net Amount Was: $" + remoteTotalAmt;
	    	}
	    	
	    	OrderTools.addComment(ledger, line1LedgerComment + line2LedgerComment, genMv);
		}
		
		if (costAllowed == false) {
			localTotalAmt = "***";
		}
	    String keyRqd = "PO.DOLLAR.LVL.OPEN.LIMIT";
	    String prompt = "You are not authorized to " + action.getAction();
	    if (isForDirect) {
	    	prompt = prompt + " a direct shipment with a Total PO Cost Amount of $";
	    } else {
	    	prompt = prompt + " an order that totaling a Net Amount of $";
	    }
	    String auth = Authorization.getAuthorization(parent, prompt + localTotalAmt, keyRqd, 0, Tools.EMPTY_STRING, new EDynArray(Tools.EMPTY_STRING), prompt + remoteTotalAmt);
	    
		if (ledger != null && !auth.isEmpty() && genMv != null) {
			line1LedgerComment = auth + " Authorized : to " + action.getAction();
	    	if ( isForDirect) {
	        	line1LedgerComment = line1LedgerComment + " the direct shipment ";
	    	} else {
	        	line1LedgerComment = line1LedgerComment + " the order ";
	    	}
	    	line1LedgerComment = line1LedgerComment + "with higher cost than the allowed.";
	    	
	    	OrderTools.addComment(ledger, line1LedgerComment + line2LedgerComment, genMv);
		}
	    
	    return auth;
    }
    
    public static boolean isShipViaValid(char stat, String batch, String via) {

        boolean sc = batch != null && batch.equals("S/C");

        // A ship via is required unless the batch is S/C or the status is one of X, B, C, Y, $, W
        // or L. When one is given, it must not be marked excluded in attribute 54 of its record.
        if (!sc && !(stat == 'X' || stat == 'B' || stat == 'C' || stat == 'Y' || stat == '$' || stat == 'W' || stat == 'L')) {
            // a ship via is required and must not be excluded
            if (via != null && !via.isBlank()) {
                boolean isExcluded = Tools.uniBoolean(Tools.readRecord("SHIP.VIAS", via, 54, 1));
                return !isExcluded;
            } else {
                return false;
            }
        }
        return true;
    }

    public static boolean getMirrorShipRequireDate(Ledger order, String gen) {
        if (gen == null || gen.isEmpty()) {
            gen = "" + order.getGen();
        }
        
        if (order != null && order.getMode().equals("S") && order.isNewItem()) {
            return Tools.uniBoolean(Tools.readRecord("CONTROL.BR", "MIRROR.REQ.DT~" + order.getField(Ledger.STOCK_BRANCH, Tools.uniInt(gen))));
        }
        
        return false;
    }
    
    public static String checkDupCusPO(ContentPane parent, String cn, String cus_po_str) {
        return checkDupCusPO(parent, cn, cus_po_str, Tools.EMPTY_STRING);
    }

    public static String checkDupCusPO(ContentPane parent, String cn, String cus_po_str, String currOid) {
        String ret = Tools.EMPTY_STRING;
        EclipseSubroutine sub = new EclipseSubroutine("CHECK.DUP.CUS.PO", 4);
        try {
            sub.setArg(0, cus_po_str);
            sub.setArg(1, cn);
            sub.setArg(3, currOid);
            sub.call();
            ret = sub.getArg(2);
        } catch (Exception ex) {
            String msg = "Error encountered while calling CHECK.DUP.CUS.PO.";
            String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
        
        return ret;
    }
    
    public static boolean isOEAllowed(ContentPane pane, Ledger ledger) {
        return isOEAllowed(pane, ledger, Tools.EMPTY_STRING);
    }

    public static boolean isOEAllowed(ContentPane pane, Ledger ledger, String newEntityID) {
        // Check whether order entry is allowed for the order's entities
        OESubroutine sbr = new OESubroutine(ledger, "SOE.CHECK.NO.OE.MSG", 16, false);
        if(newEntityID.isEmpty())
        {
            sbr.setArg(0, ledger.getField(Ledger.BILL_TO_ENTITY));
            sbr.setArg(1, ledger.getField(Ledger.SHIP_TO_ENTITY));
        }
        else {
            sbr.setArg(1, newEntityID);    // validate with new entityID.
        }
        
        sbr.setArg(7, ledger.getID());
        sbr.setArg(8, ledger.getGen());
        sbr.setArg(10, true);
        
        try {
            sbr.call();
        } catch (SessionException e) {
            LOGGER.error("Failed to complete call to subroutine SOE.CHECK.NO.OE.MSG.", e);
        }
        
        // A false flag in argument 3 means order entry is allowed. When a message is returned, the
        // user decides whether to go on.
        if (!Tools.uniBoolean(sbr.getArg(3))) {
            return true;
        }
        
        EDynArray creditMessage = new EDynArray(sbr.getArg(5));
        if (!creditMessage.toString().equals(Tools.EMPTY_STRING)) {
            boolean abort = ActionManager.displayActions(pane, creditMessage);
            return !abort;
        }
        return true;
    }

    public static String getJMProductNumber(String oid, String gen, String ldid, String pn) {
        // Only product numbers starting with "L#" on a specific line are looked up. Otherwise the
        // input is returned unchanged.
        if (pn.startsWith("L#") && !oid.isEmpty() && !gen.isEmpty() && !ldid.isEmpty()) {
            try {
                EclipseSubroutine subr = new EclipseSubroutine("JOBMGMT.GET.PN.ORDER", 4);
                subr.setArg(0, oid);
                subr.setArg(1, gen);
                subr.setArg(2, ldid);
                subr.call();
                String newPn = subr.getArg(3);
                if (newPn != null && !newPn.isEmpty())
                    pn = newPn;
            } catch (SessionException exc) {
                LOGGER.error("Unable to check for JM product.");
            }
        }
        return pn;
    }
    
}
