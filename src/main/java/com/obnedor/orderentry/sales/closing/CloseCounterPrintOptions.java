/*
 * A menu dialog that offers the ways to finish an order: print the ship ticket, or complete
 * without printing. When the user holds the EMAIL.SEND key it also offers e-mail choices. The
 * constructor stores the ordered-by and customer ids and then builds the list at once. The address
 * lookup tries the ordered-by contact only when it is validated, then the ship-to customer, then
 * the bill-to customer. A found address is kept for getEmailAddress. The selection starts on the
 * saved screen setting, or on the default when none is saved.
 */
package com.obnedor.orderentry.sales.closing;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.MenuTableDialog;

public class CloseCounterPrintOptions extends MenuTableDialog {

	
	protected ContentPane parent;
	protected boolean orderedByValidated = false;
	protected String orderedBy;
	protected String shipToId;
	protected String billToId;
	protected String emailAddress = "";
	
	
	public static final String
		PRINT_SHIP="PRINT_SHIP",
		NO_PRINT="NO_PRINT",
		EMAIL_TO="EMAIL_TO",
		EMAIL_OTHER="EMAIL_OTHER",
		SAVED_PRINT_OPTION="SAVED_PRINT_OPTION";
	
	public static final String
		PRINT_SHIP_TICKET="Print Ship Ticket",
		COMPLETE_NO_PRINT="Complete Order without printing Ship Ticket",
		EMAIL_TICKET_TO="E-mail Ship Ticket to ",
		ENTER_OTHER_EMAIL="Enter an E-mail Address to send Ship Ticket to";

	private static final long serialVersionUID = 5596444037449608245L;

	public CloseCounterPrintOptions(ContentPane parent, boolean orderedByValidated, String orderedBy, String shipToId, String billToId) {
		super(parent, "Print Options", new EDynArray(), new EDynArray(), new EDynArray());
		this.orderedByValidated = orderedByValidated;
		this.orderedBy = orderedBy;
		this.shipToId = shipToId;
		this.billToId = billToId;
		this.parent = parent;
		
		// Runs last so that the fields it reads are already set.
		generateOptionsList();
	}

	
	protected void generateOptionsList(){
		EDynArray id_list = new EDynArray(); 
		EDynArray disp_list = new EDynArray();
		String dflt_option = PRINT_SHIP_TICKET;
		String savedSelection = parent.getScreenSetting(SAVED_PRINT_OPTION);
		
		// The id and display arrays are filled position by position. Position 1 is code
		// PRINT_SHIP, shown as "Print Ship Ticket", and position 2 is NO_PRINT.
		id_list.set(1, 1, PRINT_SHIP);
		id_list.set(1, 2, NO_PRINT);
		disp_list.set(1, 1, PRINT_SHIP_TICKET);
		disp_list.set(1, 2, COMPLETE_NO_PRINT);
		if( Authorization.checkKey("EMAIL.SEND") ){
			String email_address = "";
			
			if( orderedByValidated ) {
				// The ordered-by value is passed through Tools.replace with "#" and "". If that
				// leaves empty text, or if the contact has no address, the customer lookup is used
				// instead.
				String orderedByID =  Tools.replace(orderedBy, "#", "") ;
				if( !orderedByID.equals("") ) {
					email_address = this.getContactEmailAddress(orderedByID);
					if( email_address.equals("") )
						email_address = this.getCustomerEmailAddress(shipToId, billToId);
				} else {
					email_address = this.getCustomerEmailAddress(shipToId, billToId);
				}
			} else {
				email_address = this.getCustomerEmailAddress(shipToId, billToId);
			}
			
			// With no address found, only "enter other" is added, at position 3. With one,
			// position 3 sends to that address, position 4 becomes "enter other", and the address
			// is remembered.
			if( email_address.equals( "" )){ 
				id_list.set(1, 3, EMAIL_OTHER);
				disp_list.set(1, 3, ENTER_OTHER_EMAIL);
			} else {
				id_list.set(1, 3, EMAIL_TO);
				id_list.set(1, 4, EMAIL_OTHER);
				disp_list.set(1, 3, EMAIL_TICKET_TO + email_address);
				disp_list.set(1, 4, ENTER_OTHER_EMAIL);
				
				setEmailAddress(email_address);
			}
		}
		
		
		setData(id_list, disp_list);
		
		// A non-empty value stored under SAVED_PRINT_OPTION takes precedence over dflt_option.
		if( !savedSelection.equals("") )
			selectId(savedSelection);
		else
			selectId(dflt_option);
	}
	
	
	
	protected String getContactEmailAddress(String contactId) {
		String email_addr = "";

		//Only displays first email from Contacts record.
		EDynArray email_info = Tools.readRecord("CONTACT", contactId, 11);
		// Reads field 11 of the CONTACT record and keeps only its first value. A null or empty
		// read leaves the result as "".
		if ((email_info != null) && (!email_info.equals(""))) {
			email_addr = email_info.get(1, 1).toString();
		}
		
		return email_addr;
	}
	
	protected String getCustomerEmailAddress(String shipToId, String billToId){
		String email_addr = "";
		EDynArray ship_to_email = Tools.readRecord("CUSTOMER", shipToId, 115);
		// Field 115 of the ship-to customer is used. The bill-to record is read only when the
		// ship-to read is null or empty, not when it merely holds an empty value.
		if ((ship_to_email != null) && (!ship_to_email.equals("")))
			email_addr = ship_to_email.get(1, 1).toString();
		else {
			EDynArray bill_to_email = Tools.readRecord("CUSTOMER", billToId, 115);
			if ((bill_to_email != null) && (!bill_to_email.equals("")))
				email_addr = bill_to_email.get(1, 1).toString();
		}
		return email_addr;
	}
	
	protected void setEmailAddress(String email_address){
		// Set only when a found address was listed, so it stays "" when only "enter other" is
		// offered.
		this.emailAddress = email_address;
	}
	
	protected String getEmailAddress(){
		return this.emailAddress;
	}
}
