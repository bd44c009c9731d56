package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.files.Initials;

/**
 * Product validation used for the stock availability inquiry.
 */
public class StkAvailProductValidation extends OrderEntryProductValidation {
		
	private boolean hideLC;
	
	public StkAvailProductValidation(String passer, boolean hideLC) {
		
		super(passer,true);
		setValidationString("S:VERF.PRD.ID.STK.INV.INQ"+ (passer != null ? "," + passer : "")); 
		setConversion("TPRODUCT;X;1;1");
		this.hideLC = hideLC;
		
	}
	
	// build the header with the user's home branch, or the first authorized branch
	public void buildHeader(EDynArray list) {		
		String user_id = EclipseSession.getUserID();
		// Falls back to branch "1" when the user has neither a home branch nor any authorized
		// branch.
		String branch = "1";
		
		Initials initials = new Initials(user_id);
		EDynArray home_br = initials.getField(Initials.HOME_BRANCH);
		if (home_br.length() == 0) 
			home_br = initials.getField(Initials.AUTH_BRANCHES).get(1,1);
		if (home_br.length() > 0)  
			branch = home_br.toString();
		
		EDynArray header = OrderEntryProductValidation.buildHeader(list, branch);
		// A null header leaves the previous header in place.
		if (header != null)
			hdr_info = header;
	}
	
	// unless hidden, copies attribute 2 into attribute 3 and keeps only sub-value 2 of each entry in attribute 2
	protected EDynArray getLastValidationList(InputField field) {
		EDynArray lastList = new EDynArray(LastValidationList.getLastValidationList(field));
		// Attribute 3 acts as a flag that the copy has already been made, so the transformation is
		// applied only once.
		if (!hideLC && !lastList.get(3).toBoolean()) {
			lastList.set(3,lastList.get(2));
			for (int i=1;i <= lastList.dcount(2);i++) 
				lastList.set(2,i,lastList.get(2,i,2));
		}
		return lastList;
	}
	
	
}
