/*
 * Bundles an event source with two file strings, the old one and the new one, each returned
 * unchanged by its getter.
 */
package com.obnedor;

import javax.swing.event.ChangeEvent;

public class FileChangeEvent extends ChangeEvent
{
    private String old_file;
    private String new_file;
    
    public FileChangeEvent(Object source, String old_file, String new_file)
    {
        // The inherited event constructor rejects a null source with an IllegalArgumentException.
        super(source);
        this.old_file = old_file;
        this.new_file = new_file;
    }
    
    public String getOldFile()
    {
        return old_file;
    }
    
    public String getNewFile()
    {
        return new_file;
    }
}
