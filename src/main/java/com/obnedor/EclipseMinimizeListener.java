/*
 * A callback that receives an EclipseMinimizeEvent after each recognised pane menu command.
 */
package com.obnedor;

public interface EclipseMinimizeListener {
    public static enum Actions { EXPAND, COLLAPSE, HIDE, MOVE_LEFT, MOVE_RIGHT };

    public void stateChanged(EclipseMinimizeEvent event);
}
