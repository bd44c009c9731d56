/*
 * Validates a bank entry for a parent branch through the GET.BANK subroutine, passing the branch
 * as argument 2 and reading bank IDs from argument 0 and descriptions from argument 1. setBranch
 * loads the list at once, and validate reloads it on each call. The result depends only on how
 * many banks come back: 0 returns 1, one returns 0, more return 2.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.intuit.dms.framework.logging.Logger;

public class BankBranchValidation extends DataValidation {

	// c'tor
	public BankBranchValidation() {
		// parent_br stays empty until setBranch is called.
		super(new EDynArray(), new EDynArray());
	}
	public BankBranchValidation(String parent_br) {
		super(new EDynArray(), new EDynArray());
		setBranch(parent_br);
	}
	
	public void setBranch(String br) {
		parent_br = br;
		getBank();
	}
	
	protected void getBank() {
		EDynArray bank_ids = new EDynArray();
		EDynArray bank_desc = new EDynArray();
		
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("GET.BANK", 5);
			sbr.setArg(2, parent_br);
			sbr.call();
			
			bank_ids.setValue(sbr.getArg(0));
			bank_desc.setValue(sbr.getArg(1));
		}
		catch (Exception ex) {
			// After a failure both lists stay empty, so setDataList clears the choices.
			LOGGER.error("Failed to complete call to subroutine GET.BANK.", ex);
		}
		
		setDataList(bank_ids, bank_desc);
	}
	
	public int validate (InputField field, Object word, boolean help, String validation_mode) {
		EDynArray bank_ids = new EDynArray();
		EDynArray bank_desc = new EDynArray();
		
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("GET.BANK", 5);
			sbr.setArg(2, parent_br);
			sbr.call();
			
			bank_ids.setValue(sbr.getArg(0));
			bank_desc.setValue(sbr.getArg(1));
		}
		catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine GET.BANK.", ex);
		}
		
		setDataList(bank_ids, bank_desc);
		
		// The typed word is never compared; with one bank that bank is fired as the accepted
		// value.
		if (bank_ids.dcount(1) == 0)
			return 1;
		else if (bank_ids.dcount(1) == 1) {
			fireAllData(field, bank_ids, bank_desc);
			return 0;
		}
		else {
			fireAllData(field, bank_ids, bank_desc);
			return 2;
		}
	}
	
	protected String parent_br = "";
	
	private static final Logger LOGGER = Logger.getLogger(BankBranchValidation.class);
}
