/*
 * An unchanging pair of the pane that changed and the menu action applied to it, which
 * EclipseMinimizablePane.actionPerformed hands to the listener.
 */
package com.obnedor;

public class EclipseMinimizeEvent {
    private EclipseMinimizablePane source;
    private EclipseMinimizeListener.Actions action;

    public EclipseMinimizeEvent(EclipseMinimizablePane source, EclipseMinimizeListener.Actions action) {
        this.source = source;
        this.action = action;
    }

    public EclipseMinimizablePane getSource() {
        return source;
    }

    public EclipseMinimizeListener.Actions getAction() {
        return action;
    }
}
