/*
 * Callback contract for being told, through a WipSelectionEvent, that an item was selected.
 */
package com.obnedor.orderentry.wip;

import java.util.EventListener;

public interface WipItemSelectionListener extends EventListener {
    public void itemSelected(WipSelectionEvent event);
}
