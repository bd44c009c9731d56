package com.obnedor.orderentry.wip;

import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.OrderEntryProductValidation;

import java.util.HashMap;

/** Extends OrderEntryProductValidation and uses the vendor of the step as bill-to and ship-to.
 */
public class WipProductValidation extends OrderEntryProductValidation {
	protected String vn = "";
	/**
	 * One Entity is cached per vendor ID for the life of this validation and never removed, so
	 * repeated validations for a vendor reuse it.
	 */
	protected HashMap<String, Entity> cusMap = new HashMap<String, Entity>();

	public WipProductValidation() {
		super("", true);
	}

	public void setData(Ledger inv, String vn) {
		super.setData(inv, true, true, true, null, null);
		this.vn = vn;
	}
	
	@Override
	public int validate(InputField field, Object word, boolean help, String validation_mode) {
		// If a vendor is set, use its entity as bill-to and ship-to
		if (!vn.equals("")) {
			// Cache one entity per vendor
			bt_entity = cusMap.get(vn);
			if (bt_entity == null) {
				bt_entity = new Entity(vn);
				cusMap.put(vn, bt_entity);
			}
			st_entity = bt_entity;
		}
		
		return super.validate(field, word, help, validation_mode);
	}

}
