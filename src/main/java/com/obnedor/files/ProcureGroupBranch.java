/*
 * Wraps the branch-level PROCURE.GROUP.BR record and expands the stored vendor codes into display
 * names when VENDORS is read. The names come from vendor_list, which setVendorList must fill
 * before that field is read. Codes are looked up in its first row, and names are taken from its
 * second row.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * Entiss interface for the PROCURE.GROUP.BR file.
 */
public class ProcureGroupBranch extends BranchatedFile {
	public ProcureGroupBranch(String id, EDynArray base_rec) {
		super("PROCURE.GROUP.BR", 'G', 1, id, base_rec, false, false);
	}
	
	public ProcureGroupBranch(String id, EDynArray base_rec, boolean new_item, boolean view_only) {
		super("PROCURE.GROUP.BR", 'G', 1, id, base_rec, new_item, view_only);
	}
	
	public void setVendorList(EDynArray vens) {
		vendor_list = vens;
	}
	
	public EDynArray getVendorList() {
		return vendor_list;
	}
	
	@Override
	protected String getField(int br_pos, FieldKey key) {
		String value = super.getField(br_pos, key);
		
		if (key == VENDORS) {
			EDynArray vens = new EDynArray();
			vens.setValue(Tools.raise(value));
			if (vens.equals("")) {
				return "";
			}
			
			int ct = vens.dcount(1);

			String tmp = "";
			for (int x = 1; x <= ct; x++) {
				String ven = vens.get(1, x).toString();
				int t = Tools.locate(ven, vendor_list, 1, 0);
				String disp = "";
				disp = vendor_list.get(2, t).toString();
				// If the list gives an empty name for a code, the code itself is displayed.
				if ("".equals(disp))
					disp = ven;
				// shorten the display to 25 characters; shorter names stay as they are
				try {
					disp = disp.substring(0, 25);
				}
				catch(Exception e) {}
				if (x != ct)
					tmp += (disp + "\u00FC");
				else
					tmp += disp;
			}
			
			return Tools.lower(vens) + "\u00FD" + tmp;
		}
		
		return value;
	}
	
	public void setNewValue(EDynArray new_value) {
		// Replaces the stored record directly, without going through setValue.
		new_rec = new_value;
	}
	
	public static final FieldKey BRANCH_INDEX		= FieldKey.getFieldKey(1);
	public static final FieldKey WHSE_BR			= FieldKey.getFieldKey(2);
	public static final FieldKey BUY_BR				= FieldKey.getFieldKey(3);
	public static final FieldKey XFER_BR_ORD		= FieldKey.getFieldKey(4);
	public static final FieldKey XFER_BR_SUR		= FieldKey.getFieldKey(5);
	public static final FieldKey VENDORS			= FieldKey.getFieldKey(6);
	public static final FieldKey LEAD_TIME			= FieldKey.getFieldKey(7);
	public static final FieldKey STOCK_BR			= FieldKey.getFieldKey(9);
	public static final FieldKey INHERITED			= FieldKey.getFieldKey(12);
	public static final FieldKey IGNORE_AVAIL		= FieldKey.getFieldKey(13);
	
	protected EDynArray vendor_list = new EDynArray();
}
