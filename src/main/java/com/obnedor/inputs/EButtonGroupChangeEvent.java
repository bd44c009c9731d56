package com.obnedor.inputs;

import javax.swing.event.ChangeEvent;

/**
 * A ChangeEvent for EclipseRadioButtons which contains methods to extract the
 * text contained on the selected button.
 */
public class EButtonGroupChangeEvent extends ChangeEvent {

    public EButtonGroupChangeEvent(Object source) {
        super(source);
    }

    /**
     * Returns the text of the selected button.
     */
    public String getSelectedButtonString() {
        // Returns null unless the source is an EclipseRadioButton.
        if (source instanceof EclipseRadioButton)
            return ((EclipseRadioButton)source).getText();
        else
            return null;
    }
}
