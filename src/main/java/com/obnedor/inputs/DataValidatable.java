package com.obnedor.inputs;

/**
 *  Simple Validatable holding an id and a display string.
 */
public class DataValidatable implements Validatable
{
    /**
     * Both values are stored as given, and a null is kept.
     */
    private String id;
    private String displayString;
    public DataValidatable(String id, String displayString)
    {
        this.id = id;
        this.displayString = displayString;
    }

    public String getID()
    {
        return id;
    }
    
    public String getDisplayString()
    {
        return displayString;
    }

}
