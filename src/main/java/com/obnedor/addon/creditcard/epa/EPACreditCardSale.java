package com.obnedor.addon.creditcard.epa;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.MenuTableDialog;

/**
 * Holds the parent pane for a card sale; entry-type selection is the static askEntryType.
 */
public class EPACreditCardSale {

	public enum Type {CARD_PRESENT, KEY_ENTER, CANCEL}
	
	protected ContentPane parentPane;
	
	Type type;
	
	public EPACreditCardSale(ContentPane parentPane) {
		this.parentPane=parentPane;		
	}
	
	/**
	 * Check CC.ALLOW.KEY.ENTRY and ask the user how they want to perform the CC sale.
	 * 
	 * @return <p>CARD_PRESENT, KEY_ENTER, or CANCEL if nothing was selected</p>
	 */
	public static Type askEntryType(ContentPane parent) {
		
		//CC.ALLOW.KEY.ENTRY - is only read from CONTROL, not the branch control record! DO NOT CHANGE BELOW!
		//TODO: localization!!
		EDynArray checkKeyEntry = Tools.readControlRecord("CC.ALLOW.KEY.ENTRY");
		boolean keyEntryAuth = Authorization.checkKey("CREDIT.CARD.KEY.ENTER");
		
		EDynArray selList = new EDynArray();
		selList.set(1,1,"Card Present");
		// Key Enter is offered unless the control record's first attribute is true and the user
		// lacks CREDIT.CARD.KEY.ENTER.
		if (!checkKeyEntry.get(1).toBoolean() || keyEntryAuth) {
			selList.set(1,2,"Key Enter");
		}
		
		MenuTableDialog mtd = MenuTableDialog.create(parent, "Choose Card Entry Type", null, selList, null);
		mtd.showDialog();
		
		if (mtd.getSelectedRow() == -1) {
			return Type.CANCEL;
		}
		
		// Row 0 is always Card Present, so any other selected row can only be Key Enter.
		if (mtd.getSelectedRow() == 0) {
			return Type.CARD_PRESENT;
		} else {
			return Type.KEY_ENTER;
		}	
	}
	
}
