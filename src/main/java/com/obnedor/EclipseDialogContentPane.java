package com.obnedor;

/**
 * Marks a content pane that is meant to be shown as a dialog
 * (EclipseWindowController.showDialog), not as a window of its own.
 */
public interface EclipseDialogContentPane
{
}
