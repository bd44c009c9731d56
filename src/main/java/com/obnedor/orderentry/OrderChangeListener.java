/*
 * Listener notified through orderValueChanged when an order value changes.
 */
package com.obnedor.orderentry;

import java.util.EventListener;

public interface  OrderChangeListener  extends EventListener
{
    void orderValueChanged(OrderChangeEvent evt);
}
