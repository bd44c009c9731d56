package com.obnedor.orderentry.prototype;

/**
 *  Initial values for creating and editing orders.
 */
public class OEInitialValue {

    /** primary index mode. */
    public final static int PRIMARY_INDEX_MODE  = 0;

    /** prospect index mode. */
    public final static int PROSPECT_INDEX_MODE = 1;

    /** inactive mode. */
    public final static int INACTIVE_MODE       = 2;

    /**
     *  mode
     *
     *  S = Sales for system section
     *  P = Purchase System Section
     */
    public String           mode                = "";

    /** search text input. */
    public String           searchText          = "";

    /** bill to. */
    public String           billTo              = "";

    /** ship to. */
    public String           shipTo              = "";

    /** order id. */
    public String           oid                 = "";

    /** price branch. */
    public String           priceBranch         = "";

    /** entity only. */
    public boolean          entityOnly          = false;

    /** allow new. */
    public boolean          allowNew            = true;

    /** exclude oid. */
    public String           excludeOID          = "";

    /** customer mode. */
    public int              cusMode             = 0;


    /**
     *  clear relevant data.
     */
    public void clearData() {
        // Only the entity and search fields are reset; mode, priceBranch, entityOnly, allowNew and
        // cusMode keep their values.
        billTo = "";
        shipTo = "";
        oid = "";
        excludeOID = "";
        searchText = "";
    }
}
