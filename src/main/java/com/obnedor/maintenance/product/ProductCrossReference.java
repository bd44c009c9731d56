/*
 * Launches the terminal program PRD.XREF.VIEW with the product ID as its argument.
 */
package com.obnedor.maintenance.product;

import com.obnedor.EtermProgram;

public class ProductCrossReference extends EtermProgram {
	
	public ProductCrossReference(String prod_id) {
		super("PRD.XREF.VIEW");
		setArguments(prod_id);
	}

}
