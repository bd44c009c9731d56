/*
 * A payables journal report pane that collects a branch selection (default all), start and end
 * dates, user, batch and sort order, and runs the phantom routine AP.PHR.PURCH.JRL. As the start
 * date changes, inputValueChanged fills in the end date: it copies the start date, except that a
 * start on the 26th, when not today, yields the 25th of the next month. getParameterList replaces
 * blank user and batch IDs with "ALL", writing them back into the fields. It then packs the dates,
 * sort, user, batch, branch parameters and selection criteria into attributes 1 to 8.
 */
package com.obnedor.reports.ap;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.util.TimeZoneUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PayablesJournal extends AbstractReportPane implements InputChangeListener, ActionListener{
	protected BranchInputField branch;
	protected DateInput start_date_field;
	protected DateInput end_date_field ;
	protected InputField sort_by;
	protected InputField batch_id;
	protected InputField user_id;
	/**
	 * Kept so the start/end relationship object stays reachable from subclasses.
	 */
	protected StartEndDateVerifier verifier; 
	/**
	 * Holds the selection criteria from the most recent getParameterList call.
	 */
	protected String selection;
	
	public PayablesJournal() {
		super("P");
		
	}

	protected String getReportTitle() {
		// Before buildComponents has run the date fields are null, so only the plain title is
		// returned. Afterwards the title appends the default string form of the two Date values.
		if (start_date_field != null && end_date_field != null){
		return "Payable Journal " + start_date_field.getDate() + " - " + end_date_field.getDate();	
		}
		else return "Payable Journal";
	}
		
	protected String dateConvert(Date d){
		// Both dates are formatted as MM/dd/yyyy in the user's default time zone, so two instants
		// on the same local day compare equal as strings.
		SimpleDateFormat sdf = 
			new SimpleDateFormat("MM/dd/yyyy");
		sdf.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
		String conv_date = sdf.format(d);
		return conv_date;
	}
		
	public void inputValueChanged(InputChangeEvent evt) {
		
		Object src = evt.getSource();
		// Only the start date is registered with this listener in this class, so this is the only
		// branch.
		if(src.equals(start_date_field)){
			
			if (start_date_field.getID() == null || start_date_field.getID().equals("")){
				// Clearing the start date also clears the end date.
				end_date_field.setValue(""); //removing the value from the end_date_field as a result 
											// of a change in the start_date_field
			}else{
				
				
			String todays_date = dateConvert(new Date());
			String conv_start_date = dateConvert(start_date_field.getDate());
				
			// A start date of today always gets the same end date, even on the 26th.
			if (todays_date.equals(conv_start_date)){
				
				end_date_field.setDate(start_date_field.getDate());
				
			}else{
				
			/*
			 * 	Get the calendar date from the StartDate Field and convert it into another
			 * 	String variable that maintains the format "MM/dd/yyyy".  This forces the 
			 * 	DD to be in the correct format to check to see if it's the 26th day of 
			 * 	the month.
			 */		
			  SimpleDateFormat sdf2 = 
					new SimpleDateFormat("MM/dd/yyyy");
			  sdf2.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
			// The formatted string is discarded; format moves the formatter's calendar to the
			// start date, so getCalendar below holds its fields in the user's time zone.
			sdf2.format(start_date_field.getDate());
			Calendar c = sdf2.getCalendar();
			int day_of_month = c.get(Calendar.DATE);
			
			// Any day but the 26th copies the start date into the end date.
			if (day_of_month != 26){
								
				end_date_field.setDate(start_date_field.getDate());
			}else{
			
			/*
			 * 	A start date on the 26th day of the month gets an end date on the
			 * 	25th day of the following month.
			 */	
			int month = c.get(Calendar.MONTH);
			int year = c.get(Calendar.YEAR);
		
			if (month == 11){
				c.set(Calendar.MONTH, 0);	
				c.set(Calendar.YEAR, year +1);			
			}else{
				c.set(Calendar.MONTH, month+1);				
			}
			// The month is changed while the day is still 26, which every month has, so no
			// rollover occurs before the day is set to 25.
			c.set(Calendar.DATE,25); //Java Date format - Jan 01, 2005 is month 0.
			end_date_field.setDate(c.getTime());
		
			} 
		}
	  }
	}
}
	
	protected void buildComponents() {
		// The branch input starts with every branch selected.
		branch = new BranchInputField("Branch", 10, true, false, true);
		branch.setSelectedBranchesToAll();
		start_date_field = new DateInput("StartDate", true);
		end_date_field = new DateInput("EndDate", true);
		// The listener is added before the start date is set to today below.
		start_date_field.addInputChangeListener(this);
		verifier = new StartEndDateVerifier(start_date_field, end_date_field, this);
		user_id = new InputField("User", new Validation("S:VERF.USER.ID",""), 23, true);
		batch_id = new InputField("Batch", new Validation(), 23, true);
		// The sort choices are Payable or Vendor (the list starts with an empty entry), and the
		// default is Payable.
		sort_by = new InputField("SortBy", new DataValidation(",Payable,Vendor"), 23, true);
		sort_by.setValue("Payable");
		
		start_date_field.setDate(new Date());
		InputPanel field_pane = new InputPanel();
		
		field_pane.add("Branch/Territory/All", branch);
		field_pane.add("Start Date", start_date_field);
		field_pane.add("End Date", end_date_field);
		field_pane.add("User ID", user_id);
		field_pane.add("Batch ID", batch_id);
		field_pane.add("Sort by", sort_by);
		
		setLayout(new BorderLayout(5, 5));
		add(field_pane, BorderLayout.NORTH);
	}

	/**
	 * The prefix code tells the superclass which column selection set applies to this report.
	 */
	public String getColumnSelectionPrefixCode(){
		return "AP.PURCH.JRL"; 
	}
	
	public String getPhantomRoutine() {
		return "AP.PHR.PURCH.JRL";
	}

	public EDynArray getParameterList() {
		EDynArray list1 = new EDynArray();
		
		// A blank batch or user is sent as "ALL". The value is written back into the field, so the
		// form shows "ALL" after the run.
		if (batch_id.getID().equals("")) {
			batch_id.setID("ALL");
		}
		
		if (user_id.getID().equals("")) {
			user_id.setID("ALL");
		}
		
		list1.set(1, start_date_field.getID());
		list1.set(2, end_date_field.getID());
		list1.set(3, sort_by.getID());
		list1.set(4, user_id.getID());
		list1.set(5, batch_id.getID());

		// The display parameter is built from the branch field's display string with "1". The list
		// parameter comes from a no-argument Tools call, not from this field.
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		list1.set(6, br_list); 
		list1.set(7, br_disp);
		// The criteria are stored in the selection field as well as in attribute 8.
		selection = super.getSelectionCriteria();
		list1.set(8, selection);
		return list1;
	}
	
}
