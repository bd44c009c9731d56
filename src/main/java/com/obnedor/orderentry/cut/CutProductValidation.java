package com.obnedor.orderentry.cut;

import com.obnedor.files.LedgerGen;
import com.obnedor.inputs.OrderEntryProductValidation;

/**
 * Adds the cut-product subroutine option to the usual product validation string.
 */
public class CutProductValidation extends OrderEntryProductValidation
{

	
	public CutProductValidation(LedgerGen ledgerGen)
	{
		
		super(ledgerGen);
		String opts = "CSUB\u00feSEL.CUT.PRD";
		
		setValidationString("S:VERF.MOD.PRD.ID,"+opts);
	}

}
