/*
 * Callback that receives the OrderCloseEvent notifications fired by the closing panels.
 */
package com.obnedor.orderentry.sales.closing;

import java.util.EventListener;

public interface OrderCloseListener extends EventListener {
		
	public void orderCloseActionPerformed(OrderCloseEvent evt);

}
