package com.obnedor.sales.counter.prototype.inputs;

import java.util.EventListener;

/**
 * Receives help requests from a FieldComponent.
 */
public interface FieldHelpListener extends EventListener {
    /**
     * Invoked when help for a field is requested.
     */
    public void fieldHelpActivated(FieldHelpEvent e);
}
