/*
 * Callback that receives SelectionRequestEvent notifications.
 */
package com.obnedor.orderentry.sales.closing;

import java.util.EventListener;

public interface SelectionRequestListener extends EventListener {

	public void selectionRequested(SelectionRequestEvent evt);

}
