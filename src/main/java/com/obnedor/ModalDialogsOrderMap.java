/*
 * Holds one application-wide, lazily created Vector of JDialog objects. getDialogs hands out the
 * live list, so callers add and remove dialogs in it directly.
 */
package com.obnedor;

import java.util.Vector;

import javax.swing.JDialog;

public class ModalDialogsOrderMap
{
    private ModalDialogsOrderMap() {dialogs = new Vector<JDialog>();} // private for Singleton

    public Vector<JDialog> getDialogs() { return dialogs; }

    public static ModalDialogsOrderMap getInstance()
    {
        if(instance == null)
            instance = new ModalDialogsOrderMap();
        return instance;
    }

    private Vector<JDialog> dialogs;
    private static ModalDialogsOrderMap instance;
}
