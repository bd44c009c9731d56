/*
 * Callback that receives a MenuChangeEvent holding the changed menu components.
 */
package com.obnedor;

import java.util.EventListener;

public interface MenuChangeListener extends EventListener
{
    public void menuChanged(MenuChangeEvent e);
}
