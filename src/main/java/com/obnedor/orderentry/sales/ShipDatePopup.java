/*
 * Builds the list behind a ship-date selection popup: one row per order generation, ordered by
 * ship date, with the generation number as its id. generateList filters generations by status,
 * invoice and the constructor flags, takes each row's text from getDisplay, and may append one
 * extra choice such as a new generation. createHeader supplies the column titles, widths and
 * alignment. Once the list is set, the order's current generation is preselected.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.table.MenuTableDialog;

/**
 * Class representing a popup used to select a ship date generation for an order.
 */
public class ShipDatePopup
	extends MenuTableDialog {

	protected Ledger order;
	protected ContentPane parent;
	protected String additional;
	protected boolean show_open_only;
	protected boolean show_deposits;

	public ShipDatePopup(ContentPane parent, Ledger order) {
		this(parent, order, "", false, false);
	} // ShipDatePopup
	
	public ShipDatePopup(ContentPane parent, Ledger order, boolean show_deposits) {
		this (parent, order, "", show_deposits, false);		
	}

	public ShipDatePopup(ContentPane parent, Ledger order, String additional, boolean show_deposits, boolean show_open_only) {
		super(parent, "Ship Date Selection",  createHeader(order), new EDynArray(), new EDynArray());
		this.order = order;
		this.parent = parent;
		this.additional = additional;
		this.show_deposits = show_deposits;
		this.show_open_only = show_open_only;
		generateList();
	} // ShipDatePopup

	/**
	 * Constructor taking a ready-made display list.
	 * @param display_list EDynArray displayed in the popup.
	 */
	protected ShipDatePopup(EDynArray display_list) {
		// With no order, createHeader(null) gives the receive-style headings and no list is
		// generated; the caller's rows are shown with an empty id list.
		this(null, createHeader(null), display_list, new EDynArray(""));
	} // ShipDatePopup

	/**
	 * Constructor taking ready-made headings, display list and id list.
	 */
	protected ShipDatePopup(ContentPane parent, EDynArray heading_info, EDynArray display_list, EDynArray id_list) {
		super(parent, "Ship Date Selection", heading_info, display_list, id_list);
	} // ShipDatePopup

	/**
	 * Gather up the data to display to the user.
	 */
	protected void generateList() {
		EDynArray date_list = new EDynArray();
		EDynArray gen_list = new EDynArray();
		EDynArray disp_list = new EDynArray();
		boolean check_closed = false;
		boolean all_closed = true;
		String addl_choices = additional;

		int gen_ct = order.getNumGens();
		int old_gen = order.getGen();
		// "Closed New Only" is a mode rather than a choice: it clears the extra choice and offers
		// New only if every listed generation turns out to be closed.
		additional = additional.trim();
		if( additional.equals("Closed New Only")) {
			check_closed = true;
			additional = "";
			addl_choices = "";
		}
		for (int i = 1; i <= gen_ct; i++) {
			String status = order.getField(Ledger.ORDER_STATUS, i);
			String inv_no = order.getField(Ledger.INVOICE_ID, i);
			// Skips status "Y" generations, payment ("$") generations unless deposits are wanted,
			// and invoiced generations when only open ones are wanted.
			if (status.equals("Y") || (status.equals("$") && !show_deposits) || (!inv_no.equals("") && show_open_only)) {
				continue;
			}
			// A listed generation keeps all_closed true only if it has an invoice and
			// GLAuto.checkGLPost returns false for its GL date; once all_closed is false, no more
			// checks are made.
			if (check_closed && all_closed) {
				if (inv_no.equals("")) {
					all_closed = false;
				} else {
					if (GLAuto.checkGLPost(order.getField(Ledger.GL_DATE, i), order.getID())) {
						all_closed = false;
					}
				}
			}
			String ship_date = order.getField(Ledger.SHIP_DATE, i);
			// The position found for this ship date is used for all three lists, so dates,
			// generation ids and display rows stay aligned.
			int pos = Tools.locate(ship_date, date_list, 1, 1, "AR");
			date_list.insert(1, pos, ship_date);
			gen_list.insert(1, pos, Integer.toString(i));
			disp_list.insert(1, pos, getDisplay(i));
		}
		if(check_closed && all_closed){
			additional = "New";
		}
		// "New" and "new gen" both become one choice with id "new gen", shown as "New"; any other
		// non-blank text is used as both id and label.
		if(additional.equals("New") || additional.equals("new gen") || addl_choices.equals("new gen")){
			additional = "New";
			addl_choices = "new gen";
		}
		else {
			addl_choices = additional;
		}
		if (!addl_choices.equals("")) {
			// The extra choice goes after the last listed generation.
			int pos = Tools.dcount(gen_list, '\u00fd') + 1;
			gen_list.set(1, pos, addl_choices);
			disp_list.set(1, pos, additional);
		}
		setData(gen_list, disp_list);
		// Selects the order's current generation, which was read before the loop.
		selectId(Integer.toString(old_gen));
	} // generateList

	/**
	 * Build up an EDynArray containing the various pieces of data to display for one ship date generation
	 *
	 * @param gen Generation whose data to build.
	 *
	 * @return the display values for the generation
	 */
	protected EDynArray getDisplay(int gen) {
		int sdate = Tools.uniInt(order.getField(Ledger.SHIP_DATE, gen));
		String status = order.getField(Ledger.ORDER_STATUS, gen);
		String ship_date;
		// Payment status takes precedence over the date; a date above 99999 is shown as Canceled
		// and a zero date as blank.
		if( status.equals("$")) {
			ship_date = "Payment";
		}
		else if( sdate > 99999) {
			ship_date = "Canceled";
		}
		else if( sdate == 0) {
			ship_date = "";
		}
		else {
			ship_date = ToolsDateTime.convertEclipseDate("" + sdate);
		}
		
		int rdate = Tools.uniInt(order.getField(Ledger.REQUIRED_DATE, gen));
		String req_date;
		if( rdate > 99999) {
			req_date = "Canceled";
		}
		else if( rdate == 0) {
			req_date = "";
		}
		else {
			req_date = ToolsDateTime.convertEclipseDate("" + rdate);
		}
		String invn = order.getField(Ledger.INVOICE_ID, gen);
		// Generations without an invoice show "Open".
		if( !invn.equals("")) {
			invn = "." + Tools.padRight(invn, '0', 3);
		}
		else {
			invn = "Open";
		}
		EDynArray result = new EDynArray();
		// Fills one row as sub-values 1 to 6, matching the six headings from createHeader.
		result.set(1, 1, 1, order.getField(Ledger.PRICE_BRANCH, gen));
		result.set(1, 1, 2, order.getField(Ledger.STOCK_BRANCH, gen));
		result.set(1, 1, 3, req_date);
		result.set(1, 1, 4, ship_date);
		result.set(1, 1, 5, invn);
		result.set(1, 1, 6, status);

		return result;
	} // getDisplay

	/**
	 * Return the EDynArray containing the MenuTableDialog headings.
	 */
	protected static EDynArray createHeader(Ledger order) {
		EDynArray header = new EDynArray();
		// A null order or mode "P" gives receive headings. Row 2 holds the column widths and row 3
		// the alignments.
		if ((order != null ) && !order.getMode().equals("P")) {
			header.set(1, 1, "Prc");
			header.set(1, 2, "Ship");
			header.set(1, 3, "Require Date");
			header.set(1, 4, "Ship Date");
			header.set(1, 5, "Invn");
			header.set(1, 6, "Status");
		} else {
			header.set(1, 1, "Prc");
			header.set(1, 2, "Rcv");
			header.set(1, 3, "Require Date");
			header.set(1, 4, "Receive Date");
			header.set(1, 5, "Invn");
			header.set(1, 6, "Status");
		
		}
		header.set(2, 1, "4");
		header.set(2, 2, "4");
		header.set(2, 3, "12");
		header.set(2, 4, "12");
		header.set(2, 5, "6");
		header.set(2, 6, "6");
		header.set(3, 1, "Center");
		header.set(3, 2, "Center");
		header.set(3, 3, "Center");
		header.set(3, 4, "Center");
		header.set(3, 5, "Center");
		header.set(3, 6, "Center");
		return header;
	} // createHeader

} // ShipDatePopup
