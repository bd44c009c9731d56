package com.obnedor.orderentry.sales;

import com.obnedor.EclipseWindowController;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.orderentry.OrderEntry;

/**
 * Opens a Sales Order Entry window for the given order.
 */
public class SOELauncher {

    public SOELauncher(String orderId) {
        OrderEntry oe = new OrderEntry("S", orderId);
        // Opens the sales order without asking for a location first.
        oe.setPromptForLocation(false);
        // Brings the main window forward before the order window is created.
        EclipseMainWindowFX.getInstance().toFront();
        EclipseWindowController.createWindow(null, oe);
    }
}
