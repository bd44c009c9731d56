/*
 * Tab panel tied to a parent content pane; displayOrderInformation has an empty body.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.TabPanel;

public class OrderPanel extends TabPanel {

	public OrderPanel(ContentPane parent) {
		super(parent);
	}

	public void displayOrderInformation() {
	}
	
}
