package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.MenuTablePopup;

import java.awt.event.ActionListener;

/**
 *  Lets the user select a generation of an order by its ship date.
 */
public class ShipDateSelection {
	/**
	 * The order's current generation is changed while the list is built and restored afterwards.
	 */
	protected Ledger order;
	protected ContentPane parent;
	protected String additional;
	protected boolean show_open_only;
	protected boolean show_deposits;
	protected ActionListener action_listener;


	/**
	 *  Create a new ShipDateSelection.
	 *
	 *@param  parent     ContentPane
	 *@param  order      Ledger of the order
	 */
	public ShipDateSelection(ContentPane parent, Ledger order) {
		this(parent, order, "", false, false, null);
	}


	/**
	 *  Create a new ShipDateSelection.
	 *
	 *@param  parent     ContentPane
	 *@param  order      Ledger of the order
	 *@param  addl_opts  String to be displayed at the top of the list to be selectd.  Any value
	 * other than an empty string will be show as an addition to the list (eg. 'New', 'All', etc).
	 */
	public ShipDateSelection(ContentPane parent, Ledger order, String addl_opts, boolean show_deposits, boolean show_open_only) {
		this(parent, order, addl_opts, show_deposits, show_open_only, null);
	}


	/**
	 *  Create a new ShipDateSelection.
	 *
	 *@param  parent     ContentPane
	 *@param  order      Ledger of the order
	 *@param  addl_opts  String to be displayed at the top of the list to be selectd.  Any value
	 * other than an empty string will be show as an addition to the list (eg. 'New', 'All', etc).
	 *@param  action_listener ActionListener
	 */
	public ShipDateSelection(ContentPane parent, Ledger order, String addl_opts, boolean show_deposits, boolean show_open_only, ActionListener action_listener) {
		this.order = order;
		this.parent = parent;
		this.additional = addl_opts;
		this.show_deposits = show_deposits;
		this.show_open_only = show_open_only;
		this.action_listener = action_listener;
	}

	
	public void setOrder(Ledger order) {
		this.order = order;
	}
	

	/**
	 *  Display a MenuTableDialog to allow the user to select a transaction generation
	 *  for this order.
	 *
	 *@return    String selection by the user
	 */
	public String showDialog() {
		EDynArray gen_list = new EDynArray();
		EDynArray disp_list = new EDynArray();
		EDynArray heading = createHeader(order);
		
		generateList(gen_list, disp_list);
		MenuTableDialog dialog = new MenuTableDialog(parent, heading, disp_list, gen_list);
		if(action_listener != null)
			dialog.addActionListener(action_listener);
		dialog.showDialog();
		return dialog.getSelectedID();
	}


	/**
	 *  Display the MenuTablePopup object.
	 */
	public void showPopup() {
		EDynArray gen_list = new EDynArray();
		EDynArray disp_list = new EDynArray();
		EDynArray heading = createHeader(order);

		generateList(gen_list, disp_list);
		MenuTablePopup popup = new MenuTablePopup(heading, disp_list, gen_list);
		if(action_listener != null)
			popup.addActionListener(action_listener);
		popup.show(parent, 0, parent.getSize().height);
	}


	/**
	 *  Generate the generation listing of this order.
	 *
	 *@param  gen_list   EDynArray set with the generation numbers
	 *@param  disp_list  EDynArray set with the displays
	 */
	public void generateList(EDynArray gen_list, EDynArray disp_list) {
		// Both lists are cleared first, so a caller may pass in the same arrays again.
		gen_list.setValue("");
		disp_list.setValue("");
		EDynArray date_list = new EDynArray();
		boolean check_closed = false;
		boolean all_closed = true;
		String addl_choice = additional;

		int gen_ct = order.getNumGens();
		int old_gen = order.getGen();
		
		// "Closed New Only" is a marker value, not a display choice. It offers "New" only when
		// every listed generation is invoiced and GLAuto.checkGLPost is false for it.
		if(additional.equals("Closed New Only")) {
			check_closed = true;
			addl_choice = "";
		}
			
		for(int gn = 1; gn <= gen_ct; gn++) {
			order.setGen(gn);
			String status = order.getField(Ledger.ORDER_STATUS);
			String inv_no = order.getField(Ledger.INVOICE_ID);
			
			// Skips generations with status "Y", deposit generations unless deposits are shown,
			// and invoiced generations when only open ones are wanted. Skipped generations do not
			// affect the all-closed check.
			if(status.equals("Y") || (status.equals("$") && !show_deposits) || (!inv_no.equals("") && show_open_only))
				continue;
			
			// The GL check stops once a single open generation has been found.
			if(check_closed && all_closed) {
				if(inv_no.equals(""))
					all_closed = false;
				else if(GLAuto.checkGLPost(order.getField(Ledger.GL_DATE), order.getID()))
					all_closed = false;
			}
						
			// keep the list sorted by ship date
			String ship_date = order.getField(Ledger.SHIP_DATE);
			// Tools.locate returns a negative value when the date is not found, so abs gives the
			// insert position either way. The three lists are inserted at the same position, so
			// gen_list, disp_list and the dates stay aligned.
			int pos = Math.abs(Tools.locate(ship_date, date_list, 1, 1, "AR"));
			date_list.insert(1, pos, ship_date);
			gen_list.insert(1, pos, "" + gn);
			disp_list.insert(1, pos, getDisplay());
		}

		// Restores the generation the caller had selected before the loop moved it.
		order.setGen(old_gen);

		if(check_closed && all_closed)
			addl_choice = "New";
		
		if(!addl_choice.equals("")) {
			// The extra choice goes first in both lists, so its ID is the choice text itself
			// rather than a generation number.
			gen_list.insert(1, 1, addl_choice);
			disp_list.insert(1, 1, addl_choice);
		}
	}


	/**
	 *  Get the display line for the current generation.
	 *
	 *@return    The display value
	 */
	protected EDynArray getDisplay() {
		int sdate = Tools.uniInt(order.getField(Ledger.SHIP_DATE));
		String ship_date;
		String status = order.getField(Ledger.ORDER_STATUS);

		// A "$" status means a payment generation, so no ship date is shown.
		if(status.equals("$"))
			ship_date = "Payment";
		else if(sdate > 99999)
			ship_date = "Canceled";
		else if(sdate == 0)
			ship_date = "";
		else
			ship_date = ToolsDateTime.convertEclipseDate("" + sdate);

		int rdate = Tools.uniInt(order.getField(Ledger.REQUIRED_DATE));
		String req_date;
		if(rdate > 99999)
			req_date = "Canceled";
		else if(rdate == 0)
			req_date = "";
		else
			req_date = ToolsDateTime.convertEclipseDate("" + rdate);

		String invn = order.getField(Ledger.INVOICE_ID).toString();
		if(!invn.equals(""))
			invn = "." + Tools.padRight(invn,'0',3);
		else
			invn = "Open";

		EDynArray result = new EDynArray();
		result.set(1,1,1,order.getField(Ledger.PRICE_BRANCH));
		result.set(1,1,2,order.getField(Ledger.STOCK_BRANCH));
		result.set(1,1,3,req_date);
		result.set(1,1,4,ship_date);
		result.set(1,1,5,invn);
		result.set(1,1,6,status);

		return result;
	}


	/**
	 *  Create an 'EDynArray' header to be displayed in the table.
	 *
	 *@param  order  Ledger of the order
	 *@return        EDynArray set with the header titles and widths
	 */
	protected EDynArray createHeader(Ledger order) {
		EDynArray header = new EDynArray();
		
		// IDs starting with "P" get receiving column titles. A null order also takes this branch,
		// though generateList needs an order.
		if(order == null || order.getID().startsWith("P")) {
			header.set(1,1,"Prc");
			header.set(1,2,"Rcv");
			header.set(1,3,"Require Date");
			header.set(1,4,"Receive Date");
			header.set(1,5,"Invn");
			header.set(1,6,"Status");
		} else {
			header.set(1,1,"Prc");
			header.set(1,2,"Ship");
			header.set(1,3,"Require Date");
			header.set(1,4,"Ship Date");
			header.set(1,5,"Invn");
			header.set(1,6,"Status");
		}

		// Row 2 holds the column widths and row 3 the alignment, each indexed by the same column
		// number as the titles in row 1.
		header.set(2,1,"4");
		header.set(2,2,"4");
		header.set(2,3,"12");
		header.set(2,4,"12");
		header.set(2,5,"6");
		header.set(2,6,"6");

		header.set(3,1,"Center");
		header.set(3,2,"Center");
		header.set(3,3,"Center");
		header.set(3,4,"Center");
		header.set(3,5,"Center");
		header.set(3,6,"Center");

		return header;
	}
}
