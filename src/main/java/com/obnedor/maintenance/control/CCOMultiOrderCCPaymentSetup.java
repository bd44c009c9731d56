/*
 * Sets up multi-order credit card payments on AbstractAccountPaymentSetup, reusing its input
 * panel, supplying "Payment Product" as the product description, and loading nothing extra.
 */
package com.obnedor.maintenance.control;

import com.obnedor.inputs.InputChangeEvent;

import javax.swing.JPanel;

/**
 * Multi Order CC Payment setup
 */
public class CCOMultiOrderCCPaymentSetup extends AbstractAccountPaymentSetup {
	
    @Override
    protected JPanel buildUI() {
        return super.buildInputPanel();
    }

    @Override
    protected void getData() {
    }

	@Override
	protected String getPaymentProductDescription() {
		return "Payment Product";
	}

	@Override
	protected void inputValueChangedLocal(InputChangeEvent e) {		
	}
	
}
