package com.obnedor.sales.counter.prototype.inputs;

import java.util.EventListener;

/**
 * Receives navigation keys from field editors.
 */
public interface FocusKeyListener extends EventListener {
    /**
     * Invoked when a focus key is pressed.
     */
    public void focusKeyed(FocusKeyEvent e);
}
