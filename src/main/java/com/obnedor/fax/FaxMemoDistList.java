package com.obnedor.fax;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

/**
 * Fax distribution list dialog.
 */
public class FaxMemoDistList 	
	extends MultipleInputDialog 
{
	/**
	 * Constructor for fax distribution list.
	 * Column 1 is the contact name which may have a customer 
	 * id lookup.  Column 2 is the fax number.
	 * Inputs will always be displayed in the table.
	 *
	 * @param	contacts	list of contacts to appear in column 1
	 * @param phones	fax numbers for contacts to appear in column 2
	 */
	public FaxMemoDistList (EDynArray contacts, EDynArray phones)	
	{
		super ("FaxMemoList",
		 		"Fax Distribution List", 	// dialog title
		 		6,						// number of rows
		 		true,					// always show table
		 		"FAX",
		 		createColumns());			
		 		
		table_heading = "Contact  Fax Number";

		// move the contacts and phones dyn arrays into 
		// a set to be added to the table.		 		
		EDynArray data = new EDynArray();
		// Row count comes from the contacts array only; phones is read at the same positions, so a
		// shorter phones list leaves those fax cells with whatever get returns for a missing
		// value.
		int ct = contacts.dcount(1,1);
		for (int i = 1; i <= ct; i++)
		{
			// Table rows are 1-based and each contact/phone pair shares one row: value i of
			// attribute 1 becomes row i, column 1 or 2.
			data.set (i, 1, contacts.get(1,1,i));
			data.set (i, 2, phones.get(1,1,i));
		}
		
		setTableData (data);
	}
	
	
	/**
	 * Defines columns for fax distribution list.
	 * 
	 * @return		array of TableColumns
	 */
	protected static EclipseTableColumn[] createColumns ()
	{
		EclipseTableColumn[] columns = 
		{ 
		  TableColumnFactory.createInputTableColumn ("To", null, -1, true, false, true, 15),
		  TableColumnFactory.createInputTableColumn ("Fax Number", null, -1, true, false, true, 15)
		};		
		
		return columns;
	}
	
	/**
	 * Returns a dynamic array of the contents of the Contacts column
	 * from the table.
	 * 
	 * @return	contact names
	 */
	public EDynArray getContacts()
	{
		EDynArray values = new EDynArray();
		EDynArray data = getTableData();
		int ct = data.dcount();
		// The loop stops one short of dcount, so the last row of the table data is never copied.
		// With 3 rows only rows 1 and 2 are returned.
		for (int i = 1; i < ct; i++)
		{
			// Position -1 appends, so the result holds the names as successive values of attribute
			// 1, in table row order.
			values.set(1,1,-1,data.get(i,1,1));
		}
		return values;
	}
	
	/**
	 * Returns a dynamic array of the contents of the PhoneNumber column
	 * from the table.
	 * 
	 * @return	phone or fax numbers for contacts
	 */
	public EDynArray getPhoneNumbers()
	{
		EDynArray values = new EDynArray();
		EDynArray data = getTableData();
		int ct = data.dcount();
		// Same bound as getContacts, so the two results stay the same length and line up by
		// position.
		for (int i = 1; i < ct; i++)
		{
			// Reads column 2, the fax number column, of each row.
			values.set(1,1,-1,data.get(i,2,1));
		}
		return values;
	}
	
	/**
	 * Call host to get customer and phone number.
	 * 
	 * @param   evt		event
	 */
	public void inputValueChanged (TableInputChangeEvent	evt)
	{
		if (evt.getColumn() == 0)									// contact column
		{
			// This flag guards against this handler running again for the value it writes itself
			// into column 0 below. It is cleared before a lookup writes the contact cell and set
			// back to true on every exit that doesn't return early, so only that change is skipped.
			if (execEvent)
			{
				// perform a customer id lookup to see if this customer has a phone
				// number associated with him.  Either populate phone number column
				// in the table or populate a dialog with the options for customer
				// contacts and phone.
				String idValue = new String();
				EDynArray displayValue = new EDynArray();
				EclipseSubroutine sub = new EclipseSubroutine ("JAVA.FAX.DIST.LIST", 1);
				sub.setArg (0, evt.getNewID());
				
				try
				{
					// A failed call is only printed. The code then reads the argument as it stands
					// and goes on.
					sub.call();
				}
				catch (SessionException e)
				{
					e.printStackTrace();
				}
				
				EDynArray customer = new EDynArray (sub.getArg(0));
					
				// If the host returned something other than the entered id,
				// resolve the customer and its contact and fax data.
				if (!customer.toString().equals (evt.getNewID()))
				{					
					// An empty result clears the contact cell and returns the focus to it. This
					// return skips the flag reset at the end.
					if (customer.equals(""))				// null customer
					{
						table.setValueAt("", evt.getRow(),0);
						table.selectCellAt(evt.getRow(),0);
						return;
					}
								  
					// Put up a dialog to display all of the
					// customers if more than one customer				
					if (customer.dcount(1) > 1)
					{					
						MenuTableDialog dialog = new MenuTableDialog(this, "Customer", customer.get(2), customer.get(1));
						dialog.showDialog();
						idValue = dialog.getSelectedID();
						displayValue = dialog.getSelectedDisplayData();
					}
					else
					{					
						idValue = customer.get(1).toString();
						displayValue = customer.get(2);	
					}	
					
					EclipseSubroutine sub2 =  new EclipseSubroutine ("JAVA.FAX.DIST.LIST.CONT", 3);
					sub2.setArg(0, idValue);
					
					try
					{
						sub2.call();
					}
					catch (SessionException e)
					{
						String message =  "Unable to call JAVA.FAX.DIST.LIST on the host!";
						LOGGER.error(message, e);
					}
					
					// Setting the contact cell below raises another change event. This makes that
					// echo skip the lookup and re-arm the flag.
					execEvent= false;
					
					// Argument 2 is the contact list and argument 1 is the fax list. With no
					// contacts, the customer's display value fills the cell instead.
					if (sub2.getArg(2).equals(""))				// no contacts
					{
						table.setValueAt(displayValue, evt.getRow(),0);
					}
					else
					{
						// If more than one contact for a customer, display the contacts
						// in a dialog.
						EDynArray contacts = new EDynArray (sub2.getArg(2));
						if (contacts.dcount(1) > 1)
						{					
							MenuTableDialog dialog = new MenuTableDialog (this, 
								"Contact", 
								 contacts, 
								 contacts);
							dialog.showDialog();
					
							table.setValueAt (dialog.getSelectedDisplayData(), 
								evt.getRow(), 0);
						}
						else
						{
							table.setValueAt (contacts, evt.getRow(), 0);
						}
					}

					// The fax column is written only when the host returned numbers, so an
					// existing number is kept otherwise.
					if (!sub2.getArg(1).equals(""))
					{	
						// Display the phone numbers for the contact 
						// returned if there is more than one phone number
						// available.  If there is only one phone number,
						// populate the table.
						EDynArray phones = new EDynArray (sub2.getArg(1));
				
						if (phones.dcount(1) > 1)
						{							
							MenuTableDialog dialog2 = new MenuTableDialog (this, 
							"Fax", 
							phones, 
							phones);
							dialog2.showDialog();
						
							table.setValueAt (dialog2.getSelectedDisplayData(), evt.getRow(), 1);
						}
						else
						{
							table.setValueAt (phones, evt.getRow(), 1);
						}			
					}
				}
			}
			execEvent= true;
		}			
	}
	
	private boolean execEvent = true;
	
	private static final Logger LOGGER = Logger.getLogger(FaxMemoDistList.class);
	
}
