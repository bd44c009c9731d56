package com.obnedor;

import com.obnedor.networkmonitor.SubroutineCallStats;
import com.intuit.dms.framework.logging.Logger;

/**
 * Class GLAuto
 * <p/>
 * This class contains the general ledger auto-posting data and
 * information used by the Eclipse code to post general ledger transactions.
 *
 */
public class GLAuto implements SessionListener {
    /**
     * Instances exist only to act as the session listener made in getData.
     */
    protected GLAuto() {
    }

    /**
     * Clears the cached data so it is reloaded on next access
     */
    public static void setCommonRefresh() {
        // Nulling the arrays makes the next getter reload them from the host.
        gl_auto = null;
        gl_auto_desc = null;
        gl_auto_standard = null;
        gl_close_dates = null;
    }

    /**
     * Returns data for the GL auto-posting textfields
     */
    public static EDynArray getGLAuto() {
        if (gl_auto == null) getData();
        return gl_auto;
    }

    /**
     * Returns data for the GL auto-posting textfields
     */
    public static EDynArray getGLAutoDesc() {
        if (gl_auto_desc == null) getData();
        return gl_auto_desc;
    }

    /**
     * Returns data for the GL autoposting values
     */
    public static String getPosting(int key) {
        if (gl_auto_standard == null) getData();
        // The key is one of the posting constants below, such as AR or FREIGHT, used as a value
        // index.
        return gl_auto_standard.get(key).toString();
    }

    /**
     * Returns the general ledger close date for the specified order type
     */
    public static String getGLCloseDate(int order_type) {
        if (gl_close_dates == null) getData();
        // The order type is a close-type constant used as a value index, so constants must keep
        // these positions.
        return gl_close_dates.get(order_type).toString();
    }

    /**
     * Returns the general ledger close dates
     */
    public static EDynArray getGLCloseDates() {
        if (gl_close_dates == null) getData();
        return gl_close_dates;
    }

    /**
     * Returns the general ledger close date for the specified order id
     */
    public static String getGLCloseDate(String oid) {
        // The mode is the first character of the order ID, so an empty ID throws.
        return getGLCloseDate(oid.charAt(0));
    }

    /**
     * Returns the general ledger close date for the specified mode
     */
    public static String getGLCloseDate(char mode) {
        // Any mode not listed, sales included, uses the sales order close date.
        int jtype = SALES_ORDER_CLOSE;

        switch (mode) {
            case 'D':
            case 'Y':
                jtype = PAYABLE_ORDER_CLOSE;
                break;
            case 'T':
                jtype = TRANSFER_ORDER_CLOSE;
                break;
            case 'P':
                jtype = PURCHASE_ORDER_CLOSE;
                break;
            case 'A':
                jtype = ADJUSTMENT_ORDER_CLOSE;
                break;
            case 'C':
                jtype = CR_ORDER_CLOSE;
                break;
            case 'J':
                jtype = JOURNAL_ENTRY_CLOSE;
                break;
            case 'W':
                jtype = WORK_ORDER_CLOSE;
                break;
            default:
                jtype = SALES_ORDER_CLOSE;
                break;
        }

        // This takes the int overload; the char is not passed again, so there is no recursion.
        return getGLCloseDate(jtype);
    }

    /**
     * Returns the general ledger close type for the specified order id
     */
    public static int getGLAutoType(String oid) {
        return getGLAutoType(oid.charAt(0));
    }

    /**
     * Returns the general ledger close type for the specified mode
     */
    public static int getGLAutoType(char mode) {
        switch (mode) {
            case 'D':
            case 'Y':
                return PAYABLE_ORDER_CLOSE;
            case 'A':
                return ADJUSTMENT_ORDER_CLOSE;
            case 'C':
                return CR_ORDER_CLOSE;
            case 'P':
                return PURCHASE_ORDER_CLOSE;
            case 'T':
                return TRANSFER_ORDER_CLOSE;
            case 'J':
                return JOURNAL_ENTRY_CLOSE;
            case 'W':
                return WORK_ORDER_CLOSE;
            default:
                return SALES_ORDER_CLOSE;
        }
    }

    /**
     * Returns whether a GL transaction should post based upon the date it is being made
     */

    public static boolean checkGLPost(String date, String oid) {
        return checkGLPost(date, getGLAutoType(oid));
    }

    /**
     * Returns whether a GL transaction should post based upon the date it is being made
     */

    public static boolean checkGLPost(String date, char mode) {
        return checkGLPost(date, getGLAutoType(mode));
    }

    /**
     * Returns whether a GL transaction should post based upon the date it is being made
     */

    public static boolean checkGLPost(String date, int order_type) {
        int check_date = Tools.uniInt(date);
        int close_date = Tools.uniInt(getGLCloseDate(order_type));

        // Dates compare as integers, so posting is allowed only strictly after the close date;
        // equal dates do not post.
        if (check_date > close_date) return true;
        else return false;
    }

    // Helper methods

    /**
     * Gets the auto-posting tables
     */

    protected static void getData() {
        // The listener is registered once so that closing the session clears the cache.
        if (listener == null) {
            listener = new GLAuto();
            EclipseSession.getInstance().addSessionListener(listener);
        }

        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.INIT.GL.AUTO", 4);
            subr.call();

            gl_auto = new EDynArray(subr.getArg(0));
            gl_auto_desc = new EDynArray(subr.getArg(1));
            gl_auto_standard = new EDynArray(subr.getArg(2));
            gl_close_dates = new EDynArray(subr.getArg(3));
        } catch (Exception e) {
            // On failure the arrays stay null, so the getters return null and getPosting or
            // getGLCloseDate throw.
            LOGGER.error("Subroutine call to JAVA.INIT.GL.AUTO failed.", e);
        }
    }

    /**
     * Called if an event occurs to close the session
     * on the GL Auto Class
     */

    public void sessionClosed() {
        // Clear Arrays
        gl_auto = null;
        gl_auto_desc = null;
        gl_auto_standard = null;
        gl_close_dates = null;

        // Remove Listener
        EclipseSession.getInstance().removeSessionListener(listener);
        // Cleared so the next getData registers a fresh listener for the new session.
        listener = null;
    }


    public void sessionOpened() {
    }

    /**
     * Called when a subroutine is called
     */

    public void subroutineCalled(SubroutineCallStats callStats) {
    }

    // Fields

    protected static GLAuto listener = null;

    protected static EDynArray gl_auto = null;
    protected static EDynArray gl_auto_desc = null;
    protected static EDynArray gl_auto_standard = null;
    protected static EDynArray gl_close_dates = null;
    protected static boolean needs_refresh = false;

    // Keys used to access automatic posting values

    public final static int AR = 1;
    public final static int AP = 2;
    public final static int UBAP = 3;
    public final static int INVENTORY = 4;
    public final static int FREIGHT = 5;
    public final static int HANDLING = 6;
    public final static int PURCHASE = 7;
    public final static int CLEAR_PURCH_TO_INV = 8;
    public final static int XFER_AR = 9;
    public final static int XFER_AP = 10;
    public final static int EXCHANGE = 11;
    public final static int INVENTORY_ADJUSTMENT = 12;
    public final static int DISCG = 13;
    public final static int OVER_SHORT_AP = 14;
    public final static int GAS = 15;

    // Keys used to identify order types
    // The numbers aren't "spaced-out" because they're used
    // as array references in the GLAuto class

    public final static int NO_CLOSE_TYPE = -1;
    public final static int SALES_ORDER_CLOSE = 1;
    public final static int PURCHASE_ORDER_CLOSE = 2;
    public final static int TRANSFER_ORDER_CLOSE = 3;
    public final static int ADJUSTMENT_ORDER_CLOSE = 4;
    public final static int CR_ORDER_CLOSE = 5;
    public final static int PAYABLE_ORDER_CLOSE = 6;
    public final static int JOURNAL_ENTRY_CLOSE = 7;
    /**
     * 8 is not used as a close type; the values are array positions and must match the data from
     * the host.
     */
    public final static int WORK_ORDER_CLOSE = 9;

    // Initialize the logging framework
    private static final Logger LOGGER = Logger.getLogger(GLAuto.class);

}
