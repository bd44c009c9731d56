package com.obnedor.inputs;

import java.util.EventListener;

/**
 * Listens for selection changes to an EclipseRadioButtonGroup and notifies its listeners
 * when the selections do change.
 */
public interface EButtonGroupChangeListener extends EventListener {

    void selectedButtonChanged(EButtonGroupChangeEvent e);
}
