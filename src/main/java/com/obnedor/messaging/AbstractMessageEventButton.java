package com.obnedor.messaging;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Base for compact message buttons that never take keyboard focus and draw no margin or border,
 * and each subclass supplies its own viewer and event match.
 */
public abstract class AbstractMessageEventButton extends JButton 
{
	/**
	 * Constructor.
	 * @param l the listener for the button
	 */
    public AbstractMessageEventButton(ActionListener l) 
    {
        setFocusPainted(false);
        // Together with isFocusTraversable returning false, this stops clicks and tabbing from
        // taking focus away from the component being typed in.
        setRequestFocusEnabled(false);

        setMargin(new Insets(0, 0, 0, 0));
        // No border
        setBorder(null);

        // A null listener is allowed, and the button is then built without any action attached.
        if (l != null) 
        {
            addActionListener(l);
        }
    }
    
    /**
     * Returns the container that will be launched
     * @return the container that will be launched
     */
    public abstract Container getEventViewer();
    
    /**
     * Returns true if the MessageEvent sent in is equal to the MessageEvent in this AbstractMessageEventButton
     * @param event the MessageEvent
     * @return true if equal, else false
     */
    public abstract boolean equals(MessageEvent event);
    
    /**
     * Overridden to set to false.
     * @return true if focus traversable, else false
     */
    @Override
    public boolean isFocusTraversable()
    {
        // Always false, so keyboard traversal skips these buttons whatever the look and feel would
        // choose.
        return false;
    }
}
