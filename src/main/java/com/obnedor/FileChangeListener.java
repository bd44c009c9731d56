/*
 * Callback that receives a FileChangeEvent holding the old and new file.
 */
package com.obnedor;

import java.util.EventListener;

public interface FileChangeListener extends EventListener
{
    public void fileChanged(FileChangeEvent ev);
}
