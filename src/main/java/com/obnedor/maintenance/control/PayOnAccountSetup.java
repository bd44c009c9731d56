/*
 * Adds a Print Receipt choice and a credit card processing fee to the parent's input panel, and
 * keeps them in step with attributes 6 and 5 of the new record. getData loads both inputs from the
 * record, and every input change writes both back.
 */
package com.obnedor.maintenance.control;

import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.PercentageInput;

import javax.swing.JPanel;

public class PayOnAccountSetup extends AbstractAccountPaymentSetup
{
	protected JPanel buildUI()
	{
	
		JPanel panel = super.buildInputPanel();

		
		printReceipt = new InputField("Print Reciept", new DataValidation(",Yes,No,Prompt"), -1, false);
		printReceipt.setPreferredWidth(15);
		printReceipt.addInputChangeListener(this);
		panel.add("Print Receipt", printReceipt);
		
		ccProcFeeInp = new PercentageInput("CreditCardProcFee", 100.0, 1, 1);
		ccProcFeeInp.setNullsAllowed(false);   
		ccProcFeeInp.addInputChangeListener(this);
		panel.add("Credit Card Processing Fee", ccProcFeeInp);
		
		// Print Receipt is registered as a required field, while the fee input already refuses
		// empty values.
		addRequiredField(printReceipt, "Please select a Print Receipt option");
		
		// Runs last, because it fills the two inputs created just above.
		getData();
		
		return(panel);
		
	}
	
	protected void inputValueChangedLocal(InputChangeEvent e)
	{
		// Both values are rewritten on every change, whichever input fired the event.
		getNewRecord().set(FEE_VAL,ccProcFeeInp.getID());
		getNewRecord().set(PRT_VAL,printReceipt.getID());
	}

	protected void getData()
	{
		ccProcFeeInp.setValue(getNewRecord().get(FEE_VAL).toString());
		printReceipt.setValue(getNewRecord().get(PRT_VAL).toString());
	}
	
	protected String getPaymentProductDescription()
	{
		return("Account Payment Product");
	}
	
	private InputField ccProcFeeInp;
	private InputField printReceipt;

	private static final int FEE_VAL = 5;
	private static final int PRT_VAL = 6;
}
// eof: PayOnAccountSetup.java
