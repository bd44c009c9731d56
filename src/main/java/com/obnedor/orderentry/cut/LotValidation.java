package com.obnedor.orderentry.cut;

import com.obnedor.EDynArray;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OESubroutine;

/**
 *   LotValidation validation implementation for lot application validation
 */

public class LotValidation  extends Validation
{	
	protected Ledger ledger;
	

	protected String pn ="";
    /** Constructor for Specific Lot Validation  */
    public LotValidation(Ledger ledger)
	{
		// The parent's validation string is a fixed placeholder; validate below does not use it.
		super("giveme something", "");
		this.ledger = ledger;
	}
    
    /**
     * This checks the validity of the passed lot based on the product, if possible
     * 
     */
    @Override
    public int validate(InputField field, Object word, boolean help, String validation_mode) {

    	/**
    	 * get the current dynamic array of valid lots
    	 */
    	
    	EDynArray validLots = new EDynArray();
    	
    	// Four arguments: ledger ID, generation, product number, and the lot list returned in slot
    	// 3.
    	OESubroutine sub = new OESubroutine(ledger, "GET.VALID.LOTS", 4);
    	
    	sub.setArg(0, ledger.getID());
    	sub.setArg(1,ledger.getGen());
    	// setPn must be called before validating, or the lots are fetched for "".
    	sub.setArg(2, this.getPn());
  
		try {
			
			sub.call();
			validLots.setValue(sub.getArg(3));
			
		} catch (java.lang.Exception e) {

			// If the call fails, validLots stays empty and an entered value is then reported as
			// invalid.
			e.printStackTrace();
		}
		
		// Return codes: 0 accepted, 1 invalid, 2 choices shown to the user.
		if (word.toString().trim().equals("") && validLots.toString().equals("") ) {
			
			this.fireAllData(field, "","");
			return 0;
		} else if (validLots.toString().equals("") && !word.toString().trim().equals("")) {
			fireInvalidData(field);
           return 1;

   
		}else if (!validLots.toString().equals("") && help) {

			 this.fireAllData(field, validLots);
			return 2;
		}else if (!validLots.toString().equals("") && !word.toString().equals("")){

			int ct=validLots.dcount(1);


			EDynArray found = new EDynArray(); // the valid lots containing the typed word

			for (int i=1;i<=ct;i++){
			 
				// Matching ignores case and accepts the word anywhere in the lot, so "a1" matches
				// "LOTA12".
				if (validLots.toString(1, i).toUpperCase().indexOf(word.toString().toUpperCase()) >=0){
					found.set(1, -1,validLots.toString(1, i));
				}
			}	 

			if (found.toString().equals("")){ //nothing matched, offer the full list
				
				fireAllData(field, validLots);
				return 2;
			}else{
				
				// A single match is accepted outright; two or more need the user to choose.
				if (found.dcount(1)==1){
					fireAllData(field, found);
				
					return 0;

				}else{

					fireAllData(field, found);

					return 2;
				}
			}
				 
		 }
    		
	// Reached only when lots exist and the untrimmed word is empty with help off.
	return 1;
    }

	public Ledger getLedger() {
		return ledger;
	}

	public void setLedger(Ledger ledger) {
		this.ledger = ledger;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}
}
