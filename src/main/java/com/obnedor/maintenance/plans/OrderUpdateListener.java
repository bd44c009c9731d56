/*
 * Declares a callback that checks the given orders against the given changes.
 */
package com.obnedor.maintenance.plans;

import com.obnedor.EDynArray;

public interface OrderUpdateListener {
    public void checkOrderForUpdate(EDynArray orders, EDynArray changes);
}
