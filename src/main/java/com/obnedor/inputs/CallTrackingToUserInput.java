/*
 * An input field for a tracking entry's "To User": empty or *MULTI* text opens a multi-select user
 * list instead of normal validation. The list is seeded from the field's current id/display
 * values, or else from the tracking log's field 8. Confirmed users become both the field's id and
 * its display value, and focus moves on.
 */
package com.obnedor.inputs;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.calltracking.CallTrackingUserList;
import com.obnedor.files.TrackingLog;

/**
 * This class designed to handle the special functionality of To User field on the call tracking window<br>
 * The special functionality includes allowing for selection from a multi select list and toggling with *multi*
 */
public class CallTrackingToUserInput extends InputField {
	
	/**
	 * Cached copy of tracking log field 8, reloaded whenever the list opens while the field has no
	 * ID.
	 */
	private EDynArray all_users;
	private TrackingLog tracking_log;
	
	public CallTrackingToUserInput( final TrackingLog log) {
		super("IN.TO.ID1", new Validation("S:VERF.USER.ID,NOTE,ALL.LIST,*MULTI*","MCU"), -1, false, "Multiple To Users", "");
		tracking_log = log;
	}

	@Override
	public int canReleaseFocus(EComponent new_target, boolean help, boolean window_close) {
		// Closing the window returns 0 at once, so no validation runs.
		if (window_close) 
			return 0;
		return super.canReleaseFocus(new_target, help, window_close);
	}		

	@Override
	protected int doValidationImpl(boolean help, int validation_mode,
			String new_disp) {
		
		String text = new_disp.toUpperCase();
		if (!help && (text.equals("") || text.equals("*MULTI*"))) {
			// empty or *MULTI* opens the multi select list
			
			setValue(""); 
			all_users = tracking_log.getField(8);
			doMultiSelect();
			// Returns 1 when the dialog left no ID, for example on cancel.
			if (getID().equals(""))
				return 1;
			else
				return 0;
		}
		else
			return super.doValidationImpl(help, validation_mode, new_disp);
	}

	@Override
	protected void doMultiSelect()
    {
        if (((all_users == null) || (all_users.toString().equals(""))) && getID().equals(""))
			all_users = tracking_log.getField(8);
        
		EDynArray data = new EDynArray();
		EDynArray values = internalGetValue();
		int ct = values.dcount(1);
		for (int i=1;i<=ct;i++) {
			data.set(i,1,1,values.get(1,i));
			data.set(i,1,2,values.get(2,i));
		}
		
        if (data.toString().equals("") && all_users != null)
		    data = all_users.raise(1);

	    EDynArray list_data = data.lower(1);
	    CallTrackingUserList list = new CallTrackingUserList(list_data, tracking_log.getID(), "Multiple User List");
        String ret_val = list.showDialog(getContentPane());
        if (ret_val.equals("OK") && !list_data.toString().equals("")) {
        	
        	values = new EDynArray();
        	ct = list_data.dcount(1);
        	for (int i=1;i<=ct;i++) {
        		// Rows with an empty first subvalue are skipped but keep their index, so values
        		// can hold gaps.
        		if (!list_data.get(1,i,1).equals("")) {
        			values.set(1,i,list_data.get(1,i,1)); //id
        			values.set(2,i,list_data.get(1,i,1)); //display
        		}
        	}
    		// Uses subvalue 1 for both id and display.
    		selectionMade(values.toString(1), values.toString(2));
    		transferFocus();
        }
	}	
}
