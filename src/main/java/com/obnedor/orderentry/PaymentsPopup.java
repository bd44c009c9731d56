/*
 * Shows an order's payments as a menu table popup placed under a parent component. create calls
 * JAVA.GET.PAYMENTS with the order id and a display generation to get the generation list, payment
 * rows and heading, then stores the order and parent on the popup. show positions itself from that
 * parent, so it needs the parent that create set.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.files.Ledger;
import com.obnedor.table.MenuTablePopup;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;

public class PaymentsPopup extends MenuTablePopup {
	private final static Logger LOGGER = Logger.getLogger(PaymentsPopup.class);
	
	
	protected Ledger order;
	protected Component parent;
	
	protected PaymentsPopup(EDynArray display_list) {
		// Passes no heading and an id list built from an empty string.
		this(null, display_list, new EDynArray(""));
	}
	
	protected PaymentsPopup(EDynArray heading_info,EDynArray display_list, EDynArray id_list) {
		
		super(heading_info, display_list, id_list, null);
	}
	
	public static PaymentsPopup create(Ledger order, int display_gen, Component parent) {
		EDynArray gen_list;
		EDynArray payments;
		EDynArray header;
		try {
			// Arguments 0 and 1 pass the order id and the generation as text; arguments 2 to 4
			// come back filled.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.PAYMENTS", 5);
			subr.setArg(0, order.getID());
			subr.setArg(1, display_gen + "");
			subr.call();
			gen_list = new EDynArray(subr.getArg(2));
			payments = new EDynArray(subr.getArg(3));
			header = new EDynArray(subr.getArg(4));
		}
		catch(Exception e) {
			// Any failure still yields a popup, just with empty lists.
			gen_list = new EDynArray();
			payments = new EDynArray();
			header = new EDynArray();
			LOGGER.error("Failed to complete call to subroutine JAVA.GET.PAYMENTS.", e);
		}
		
		// The generation list is passed as the popup's id list.
		PaymentsPopup ret = new PaymentsPopup(header, payments, gen_list);
		ret.order = order;
		ret.parent = parent;
		
		return ret;
		
	}
	
	

	@Override
	public void show() {
		int x = (int)parent.getLocation().getX();
		// The popup's top sits one parent height below the parent's location.
		int y = (int)parent.getLocation().getY() + parent.getSize().height;
		super.show(parent, x, y);
	}
	

}
