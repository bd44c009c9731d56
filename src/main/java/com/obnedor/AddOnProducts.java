package com.obnedor;

/**
 * This class contains the constants used to identify the various add-on
 * products. Also, this class contains methods that operate on the
 * add-on products multi-value field. This field is used to determine which
 * of the add-on products are enabled on your system.
 */
public abstract class AddOnProducts {

	/**
	 * The private constructor, together with the abstract modifier, keeps the class from being
	 * instantiated or subclassed, so it serves only as a holder for constants and static helpers.
	 */
	private AddOnProducts() { }

	/**
	 * Is the specified add on enabled?
	 * 
	 * @param prod_number The product number to check.
	 * @return <code>true</code> if the add on is enabled.
	 */
	public static boolean isAddOnEnabled(int prod_number) {
		// Field 63 is read as a multi-value field, and the product number is used directly as its
		// position. Because of this, each constant below must stay equal to its slot in that
		// field.
		EDynArray aoa = new EDynArray(Common.getField(63));
		// If the slot is empty or absent, the result depends on how uniBoolean converts it. The
		// product number is not range checked here.
		return Tools.uniBoolean(aoa.get(prod_number));
	}

	/**
	 * Get the number of Licenses for the specified add on.
	 * 
	 * @param prod_number The product number to check.
	 * @return The number of licenses for the add on.
	 */
	public static int getLicenseCount(int prod_number) {
		// This reads the same field 63 as isAddOnEnabled, so one slot holds both the enabled flag
		// and the license count.
		EDynArray aoa = new EDynArray(Common.getField(63));
		// The slot's value is taken as the license count. A product can count as enabled yet
		// report whatever uniInt returns for a non-numeric value.
		return Tools.uniInt(aoa.get(prod_number));
	}
	
    /**
     * This is the Image View add on.
     */
    public static final int IMAGE_VIEW = 1;

    /**
     * This is the Image Scan add on.
     */
    public static final int IMAGE_SCAN = 2;

    /**
     * This is the EGraph add on.
     */
    public static final int EGRAPH = 3;

    /**
     * This is the EManifest add on.
     */
    public static final int EMANIFEST = 4;

    /**
     * This is the Signature Counter add on.
     */
    public static final int SIG_COUNTER = 5;

    /**
     * This is the Time Clock add on.
     */
    public static final int TIME_CLOCK = 6;

    /**
     * This is the Web Order Entry add on.  This is the web
     * order entry used for the OLD web order entry system.
     */
    public static final int WEB_OE = 7;

    /**
     * This is the Warehouse add on.
     */
    public static final int RF = 8;

    /**
     * This is the Credit Card add on.  In previous versions, the
     * credit card add on was used on enabling the credit card
     * program code.  In the CBT version, this key is
     * being used to preserve the responsibility-table field
     * content for the credit card responsibility.
     */
    public static final int CREDIT_CARD = 9;

    /**
     * This is the EDI add on.
     */
    public static final int EDI = 10;

    /**
     * This is the Shipping add on.
     */
    public static final int SHIPPING = 11;

    /**
     * This is the Customer Credit add on, formerly known as RCD
     * and now known as Customer Credit.  If
     * called RCD we'd have no idea what it means.
     */
    public static final int RCD = 12;

    /**
     * This is the SAE add on.
     */
    public static final int SFA = 13;

    /**
     * This is the EIS add on.
     */
    public static final int EIS = 14;

    /**
     * This is the Datamart add on.
     */
    public static final int DATAMART = 15;

    /**
     * This is the Manufacturing add on.
     */
    public static final int WIP = 16;

    /**
     * This is the RF Order Entry add on.
     */
    public static final int RF_OE = 17;

    /**
     * This is Pocket SAE add on for Palm.
     */
    public static final int SFA_PALM = 18;

    /**
     * This is Pocket Order Entry add on for Palm.
     */
    public static final int POCKET_OE = 19;

    /**
     * This is the Starship Shipping add on.
     */
    public static final int STARSHIP = 20;

    /**
     * This is the Clipper Shipping add on.
     */
    public static final int CLIPPERSHIP = 21;

    /**
     * This is the Easy Commerce add on.
     */
    public static final int EMAIL_COMMERCE = 22;

    /**
     * This is the Rental Management add on.
     */
    public static final int RENTALS = 23;

    /**
     * This is the Computer Based Training License.
     *
     */
    public static final int CBT = 24;

    /**
     * This is the Pro Data Warehouse license.
     *
     */
    public static final int PDW = 25;

    /**
     * This is the Credit Card Level III license
     */
    public static final int CREDIT_CARD_LEVEL_3 = 26;

    /**
     * This is the National Sales Tax license
     */
    public static final int NATIONAL_SALES_TAX = 27;

    /**
     * This is the TeleCheck license
     */
    public static final int TELECHECK = 28;

    /**
     * This is the SOLAR.ECLIPSE 
     */
    public static final int SOLAR_ECLIPSE = 29;
    
    /**
     * This is the SOLAR REPORTER.
     */
    public static final int SOLAR_REPORTER = 30;
    
    /**
     * This is the Web Care share-point integration
     */
    public static final int WEB_CARE = 31;
    
    /**
     * This is the Serial sync app
     */
    public static final int SERIAL_SYNC = 32;
    
    /**
     * This is the POS license
     */
    public static final int POS = 33;
    
    /**
     * This is the order scan app
     */
    public static final int ORDER_SCAN = 34;
    
    /**
     * This is the new web order entry app
     */
    public static final int WEB_OE2 = 35;
    
    /**
     * SigCrop is a Windows OCX that given a signed signature pad
     * and Society web-server information allows for signature capture
     * on the web and applies that resulting signature image to a CDF
     * for saving in document storage. 
     */
    public static final int SIG_CROP = 36;
    
    /**
     * New industry matrix edi system
     */
    public static final int B2B = 37;
    
    /**
     * Maps to the table COMMERCE.PROFILE in IXWEBCFG
     */
    public static final int OUTLOOK = 38;
    
    /**
     * Mobile Project: App uses the SharePoint OCX to send data and Apps to the Actigent Server
     */
    public static final int ZIP = 39;
    
    /**
     * Maps to the table COMMERCE.PROFILE in IXWEBCFG
     */
    public static final int COMMERCE_FEES = 40;
    
    /**
     * Maps to the table SYNC.PROFILE in IXCFG1
     */
    public static final int SQL = 41;
    
    /**
     * This constant has no description. Its value is its slot in field 63, like every other
     * constant here.
     */
    public static final int VIRTUAL_SUPPLIER = 42;    
    
    public static final int BILL_TRUST = 43;
    
    /**
     * IDMS XML Files
     */
    public static final int IDMS_XML = 44;
    
    /**
     * IBM Websphere Commerce tools with IXe
     */
    public static final int WEBSPHERE = 45;    
    
    /**
     * Upgrade Staging
     */
    public static final int UPGRADE_STAGE = 46;
    
    /**
     * Manufactured Item Tracking System
     */
    public static final int MITS = 47;
    
    /**
     * Serial Capture
     */
    public static final int SERIAL_CAP = 48;
    
    /**
     * Internet Access
     */
    public static final int INTERNET_ACCESS = 49;

    /**
     * Domain Control
     */
    public static final int DOMAIN_CONTROL = 50;

    /**
     * Hot Swap
     */
    public static final int HOTSWAP = 51;
    
    /**
     * CC_SETTLE_Q
     */
    public static final int CC_SETTLE_Q = 52;
    
    /**
     * WorldShip
     */
    public static final int WORLDSHIP = 53;
    
    /**
     * Hubble download
     */
    public static final int HUBBLE_DOWNLOAD = 54;
    /**
     * Eclipse License
     */
    public static final int ECLIPSE_LICENSES = 55;
    /**
     * Ariba Sourcing and Supplier Network applications integration
     */
    public static final int ARIBA = 56;
    /**
     * Accounting Integration
     */
    public static final int ACTG_INT = 57;
    /**
     * Amazon front-end
     */
    public static final int AMAZON = 58;
    /**
     * Bullet Control XML
     */
    public static final int BCXML = 59;
    /**
     * Routing Scheduler web page
     */
    public static final int ROUTING_SCHEDULER = 60;
    /**
     * Accounting Integration AP
     */
    public static final int ACTG_INT_AP = 61;
    /**
     * FTP
     */
    public static final int FTP = 62;
    /**
     * Dynamic Freight
     */
    public static final int FREIGHT_API = 63;
    /**
     * TMMS SMP
     */
    public static final int TMMG_SMP = 64;

    /**
     * Eclipse Mobile (SharePoint)
     */
    public static final int ECLIPSE_MOBILE = 65;

    /**
     * Trade Agreements
     */
    public static final int TRADEPOWERS = 66;
    /**
     * Eclipse Mobile Order Entry Customer
     */    
    public static final int ECLIPSE_MOBILE_OE = 67;
    /**
     * Eclipse where-to-put-it-away (WTPIA) rules
     */
    public static final int INTEL_PUT_AWAY = 68;
    /**
     * Loc DB
     */
    public static final int LOC_DB = 69;
    /**
     * Autodialer
     */
    public static final int TELEMARKETING = 70;
    /**
     * Job Management
     */

    public static final int JOB_MANAGEMENT = 71;
    /**
     * PDF Writer
     */
    public static final int PDF_WRITER = 72;
    /**
     * Third-Party Commerce Extension
     */
    public static final int TPCX = 73;

    /**
     * 'Net Order' and 'Net Price Book'
     *
     */
    public static final int SCHMITT_NET_PRICE_BK = 74;
    
    /**
     * Credit Card Level II for AMEX
     */
    public static final int CREDIT_CARD_AMEX_L2 = 75;
    
    /**
     * ODBC (Actigent EAL service)
     */
    public static final int SOLAR_ODBC = 76;
    
    /**
     * SOURCE
     */
    public static final int SOLAR_REPORT_SOURCE = 77;
    
    /**
     * Solar Report graphing
     */
    public static final int SOLAR_REPORT_GRAPHING = 78;
    
    /**
     * Model Configurator and Application Optimization
     */
    public static final int MODEL_CONFIG_AO = 79;
    
    /**
     * Solar Report Pro (all)
     */
    public static final int SOLAR_REPORT_PRO_ALL = 80;

    /**
     * Inventory Modeling
     */
    public static final int INVENTORY_MODELING = 81;

    /**
     * SPRC Data
     */
    public static final int SPRC_DATA = 82;

    /**
     * SPRC Pricing
     */    
    public static final int SPRC_PRICING = 83;

    /**
     * SPRC Customer SKUs
     */    
    public static final int SPRC_CUST_SKU = 84;

    /**
     * ASCO POS
     */    
    public static final int ASCO_POS = 85;

    /**
     * Element
     */    
    public static final int ELEMENT = 86;
    
    /**
     * Dispatch
     */
    public static final int DISPATCH = 88;

    /**
     * Carton Packing
     */
    public static final int CARTON_PACKING = 89;
    
    /**
     * WMS API
     */
    public static final int WMS_API = 90;

    /**
     * Wells Fargo Direct Payment
     */
    public static final int WELLS_FARGO_PAYMENT = 91;

    /**
     * New web order entry app pending - 3PC Web OE
     * xREVIEW uses VMS Web OE environment
     */
    public static final int WEB_OE3 = 92;
    
    /**
     * Avalara Sales Tax
     */
    public static final int AVALARA_SALES_TAX = 93;
    
    /**
     * EPDW
     */
    public static final int EPDW = 94;
    
    /**
     * Showroom
     */
    public static final int SHOWROOM = 95;
    
    /**
     * COE
     */
    public static final int COE = 96;
    
    /**
     * ECC
     */
    public static final int ECC = 97;
    
    /**
     * Eclipse Edition
     */
    public static final int ECLIPSE_EDITION = 98;
    
    /**
     * Slot 99 is not defined by any constant, and neither are 87 and 109. Any new product must
     * take an unused slot and must not renumber an existing one.
     */
    public static final int VISTA_REPORTS = 100;
    
    /**
     * EDA
     */
    public static final int EDA = 101;
    
    /**
     * Advanced Delivery
     */
    public static final int ADVANCED_DELIVERY = 102;

    /**
     * Bank of America Payment
     */
    public static final int BANK_OF_AMERICA_PAYMENT = 103;

    /**
     * EDI Platinum
     */
    public static final int EDI_PLATINUM = 104;

    /**
     * Parcel Pending
     */
    public static final int PARCEL_PENDING = 105;

    /**
     * Ledger Purge
     */
    public static final int LEDGER_PURGE = 106;

    /**
     * Progressive Keeper
     */
    public static final int PROKEEP = 107;

    /**
     * ePDW Analyte
     */
    public static final int EPA = 108;

    /**
     * EFT
     */
    public static final int EFT = 110;
    
    /**
     * Positive pay and lockbox occupy slots 111 and 112 in field 63.
     */
    public static final int POSITIVE_PAY = 111;
    public static final int LOCKBOX = 112;
    
    /**
     * These later products follow the same rule. The value is the field 63 slot and must not
     * change once it is in use.
     */
    public static final int EDI_IX = 113;
    
    public static final int ELITE_EXTRA = 114;
    
    public static final int GROW = 115;

    public static final int QUICKSHIP = 116;
    
    public static final int EPICOR_IPO = 117;
    
    public static final int KYKLO = 118;
    
    public static final int ECM = 119;
}
