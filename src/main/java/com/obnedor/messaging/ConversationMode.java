package com.obnedor.messaging;

/**
 * Each mode carries a single-letter id, and toString returns that id rather than the constant
 * name.
 */
public enum ConversationMode 
{
    /**
     * Received messages.
     */
    RECEIVED_MODE("R"),

    /**                                 
     * Sent messages.
     */
    SENT_MODE("S") ,

    /**
     * Both modes: received and sent.
     */
    BOTH_MODE("B");

    // the id of this type
    private String id;

    /**
     * Private constructor.
     * @param id the id for the mode
     */
    private ConversationMode(String id)
    {
        this.id = id;
    }

    /**
     * Overridden method to return the string
     * @return a String the mode
     */
    @Override
    public String toString() 
    {
        return id;
    }

    /** 
     * Returns the id for this mode.
     * @return String the id
     */
    public String getId() 
    {
        return id;
    }

    
    /**
     * Returns the ConversationMode whose id contains the given id.
     * @param id the id of a mode
     * @return the mode requested, or BOTH_MODE if none matches or the id is null
     */
    public ConversationMode getMode(String id)
    {
        // A null id falls back to BOTH_MODE rather than failing.
        if (id == null) return BOTH_MODE;

        ConversationMode[] vals = values();

        for (ConversationMode type : vals) 
        {
            // This is a case-insensitive substring match, so "r" gives RECEIVED_MODE and an empty
            // string matches the first constant, RECEIVED_MODE, in declaration order.
            if (type.getId().toUpperCase().contains(id.toUpperCase()))
            {
                return type;
            }                            
        }
        // Any id matching no mode, for example "X", yields BOTH_MODE, so callers cannot tell an
        // unknown id from a request for both.
        return BOTH_MODE;
    }
}
