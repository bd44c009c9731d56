package com.obnedor.orderentry.ap;

import com.obnedor.EDynArray;

/**
 * record having following fields:<br/><br/>
 * 
 *	01  FORCE_AP_BR<br/>
 *	02  DIFF_CHOISES<br/>
 *	03  DISABLE_REENTER<br/>
 *	04  USE_SGL<br/>
 *	05  AP_CAN<br/>
 *	06  MAN_CHK_MODE<br/>
 *	07  DIFF_GL_NO<br/>
 *	08  NEW_REENTER<br/>
 *	09  BOL_IDS<br/>
 *	10  PAYDATE_EDIT<br/>
 *	11  FREIGHT_MODE<br/>
 *	12  FREIGHT_LENGTH<br/>
 *	13  PO_LENGTH<br/>
 *	14  HEADING_INFO<br/>
 *	15  SEL_VIEW<br/>
 *	16  NEW_MODE<br/>
 *	17  VIEW_ONLY<br/>
 *	18  XTYPE<br/>
 *	19  XRATE<br/>
 *	20  ORIG_APPRVD<br/>
 *	21  DEDUCT_AMT<br/>
 *	22  DEDUCT_REASONS<br/>
 *	23  SPLIT_AMTS<br/>
 *	24  PAYDATES<br/>
 *	25  PAYDATE_OVRD<br/>
 *	26  BT_CN<br/>
 *	27  ST_CN<br/>
 *	28  PO_IDS<br/>
 *	29  MATCH_BR<br/>
 *	30  AP_BATCH<br/>
 *	31  JM_ORDERS<br/>
 *	32  OPEN_IDS<br/>
 *	33  EDIT_CLOSED_MISC<br/>
 **/

public class APInfo {
	/**
	 * Multi-level record that every getter and setter here reads and writes directly, so changes
	 * made through this wrapper show up in whatever EDynArray was passed in or set.
	 */
	private EDynArray rec;
	private String id;

	/**
	 * The constants 01 to 07 are octal literals in Java; they equal decimal 1 to 7 only because
	 * each is below 8. Writing 08 or 09 would not compile, which is why the later ones use plain
	 * decimals.
	 */
	public static final int FORCE_AP_BR = 01;
	public static final int DIFF_CHOISES = 02;
	public static final int DISABLE_REENTER = 03;
	public static final int USE_SGL = 04;
	public static final int AP_CAN = 05;
	public static final int MAN_CHK_MODE = 06;
	public static final int DIFF_GL_NO = 07;
	public static final int NEW_REENTER = 8;
	public static final int BOL_IDS = 9;
	public static final int PAYDATE_EDIT = 10;
	public static final int FREIGHT_MODE = 11;
	public static final int FREIGHT_LENGTH = 12;
	public static final int PO_LENGTH = 13;
	public static final int HEADING_INFO = 14;
	public static final int SEL_VIEW = 15;
	public static final int NEW_MODE = 16;
	public static final int VIEW_ONLY = 17;
	public static final int XTYPE = 18;
	public static final int XRATE = 19;
	public static final int ORIG_APPRVD = 20;
	public static final int DEDUCT_AMT = 21;
	public static final int DEDUCT_REASONS = 22;
	public static final int SPLIT_AMTS = 23;
	public static final int PAYDATES = 24;
	public static final int PAYDATE_OVRD = 25;
	public static final int BT_CN = 26;
	public static final int ST_CN = 27;
	public static final int PO_IDS = 28;
	public static final int MATCH_BR = 29;
	public static final int AP_BATCH = 30;
	public static final int JM_ORDERS = 31;
	public static final int OPEN_IDS = 32;
	public static final int EDIT_CLOSED_MISC = 33;
	
	/**
	 * Keeps the given record as is, so the caller and this object share one record.
	 */
	public APInfo(EDynArray rec, String id) {
		this.rec = rec;
		this.id = id;
	}
	
	public APInfo(String id) {
		this.rec = new EDynArray();
		this.id = id;
	}
	
	public String getID() { return this.id; }
	public EDynArray getRec() { return rec; }
	/**
	 * Replaces the whole record; later get and set calls act on the new one.
	 */
	public void setRec(EDynArray rec) { this.rec = rec; }
	
	/**
	 * i.e. AAA
	 */
	public EDynArray get(int am) {
		// The field number is one of the constants above, which start at 1, not 0.
		return this.rec.get(am);
	}
	
	/**
	 * i.e. AAA]BB
	 */
	public EDynArray get(int am, int vm) {
		// The vm argument picks a value inside field am, matching the "]" level in the example
		// above.
		return this.rec.get(am, vm);
	}
	
	/**
	 * i.e. AAA]BB]CC
	 */
	public EDynArray get(int am, int vm, int svm) {
		return this.rec.get(am, vm, svm);
	}

	/**
	 * sets object value into rec field
	 * @param am field number
	 * @param vm value number
	 * @param svm sub-value number
	 * @param value any value to set
	 */
	public void set(int am, int vm, int svm, Object value) {
		this.rec.set(am, vm, svm, value);
	}
	
	/**
	 * sets object value into rec field 
	 * @param am field number
	 * @param vm value number
	 * @param value any value to set 
	 */
	public void set(int am, int vm, Object value) {
		this.rec.set(am, vm, value);
	}
	
	/**
	 * sets object value into rec field
	 * @param am field number
	 * @param value any value to set
	 */
	public void set(int am, Object value) {
		this.rec.set(am, value);
	}
}
