/*
 * Text field that turns navigation and function key presses into FocusKeyEvents for registered
 * FocusKeyListeners, so code around the field can react to these keys. One key listener added in
 * the constructor maps key codes to FocusKeyEvent.KeyType values and calls fireKeyFocusEvent.
 * Focus release and parent lookup go up the Swing hierarchy to the enclosing AbstractEInputField
 * and ContentPane.
 */
package com.obnedor.sales.counter.prototype.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

//specifics for input fields
public class TextFieldEditor extends JTextField implements EComponent 
{
	protected String helpID="";
	/**
	 * Extra keystrokes reported as SPECIAL; filled by addSpecialKeyStroke and compared with each
	 * key press.
	 */
	protected ArrayList<KeyStroke> specialKeyStrokes=new ArrayList<KeyStroke> ();
	
    public TextFieldEditor(int charWidth, String helpID) 
    {
        super(charWidth);
        this.helpID=helpID;
        
        this.addKeyListener(new KeyAdapter(){
        	public void keyPressed(KeyEvent e)
        	{
        		// Only F10 is consumed here, so unless a listener consumes them, the field's own
        		// handling of arrows, Home and End still runs.
        		switch (e.getKeyCode())
        		{
        		case KeyEvent.VK_ESCAPE:
        			fireKeyFocusEvent(FocusKeyEvent.KeyType.ESC, e);
        			break;
        		case KeyEvent.VK_PAGE_UP:
        			fireKeyFocusEvent(FocusKeyEvent.KeyType.PAGE_UP, e);
        			break;
        		case KeyEvent.VK_PAGE_DOWN:
        			fireKeyFocusEvent(FocusKeyEvent.KeyType.PAGE_DOWN, e);
        			break;
        		case KeyEvent.VK_END:
        			fireKeyFocusEvent(FocusKeyEvent.KeyType.END, e);
        			break;
        		case KeyEvent.VK_HOME:
        			fireKeyFocusEvent(FocusKeyEvent.KeyType.HOME, e);
        			break;
        		case KeyEvent.VK_LEFT:
        			fireKeyFocusEvent(FocusKeyEvent.KeyType.LEFT, e);
        			break;
        		case KeyEvent.VK_UP:
        			fireKeyFocusEvent(FocusKeyEvent.KeyType.UP, e);
        			break;
        		case KeyEvent.VK_RIGHT:
        			fireKeyFocusEvent(FocusKeyEvent.KeyType.RIGHT, e);
        			break;
        		case KeyEvent.VK_DOWN:
        			fireKeyFocusEvent(FocusKeyEvent.KeyType.DOWN, e);
        			break;
        		case KeyEvent.VK_F10:
        			// Consuming F10 keeps the text field's key bindings from acting on it.
        			e.consume();
        			fireKeyFocusEvent(FocusKeyEvent.KeyType.F10, e);
        		}
        		
        		// Checked after the switch, so a key that is both mapped above and registered as
        		// special fires two events. getKeyStrokeForEvent builds a pressed stroke from key
        		// code and modifiers, so only strokes of that form match.
        		if (specialKeyStrokes.contains(KeyStroke.getKeyStrokeForEvent(e)))
    			{
    				fireKeyFocusEvent(FocusKeyEvent.KeyType.SPECIAL, e);
    			}
        		
        	}
        });
    }
    
    public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window)
    {
    	// Needs an AbstractEInputField ancestor, because the parent alone decides.
    	return getFocusParent().canReleaseFocus(new_target, help, close_window);
    }

	public void clearFieldValue() 
	{
		setText("");
	}

	public void componentActivated(Object source) {
		
	}

	public void componentDeactivated(Object source) {
		
	}

	public ContentPane getContentPane() 
	{
		return (ContentPane)SwingUtilities.getAncestorOfClass(ContentPane.class, this);
	}

	public EComponent getFocusParent() 
	{
		// Nearest enclosing AbstractEInputField, or null when the field is not placed under one.
		AbstractEInputField field=(AbstractEInputField)SwingUtilities.getAncestorOfClass(AbstractEInputField.class, this);
		return field;
	}

	public String getHelpID() {
		return helpID;
	}

	public void setHelpID(String helpID) {
		this.helpID = helpID;
	}
	
	public boolean isCurrentFocusOwner()
	{
		// True only when this field itself holds keyboard focus, not a parent or sibling.
		Component c=KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		return c==this;
	}

	public boolean isTableCellEditor() {
		return false;
	}

	protected void fireKeyFocusEvent(FocusKeyEvent.KeyType type, KeyEvent event)
	{
		FocusKeyEvent e=new FocusKeyEvent(this, type, event);
		
		// listenerList is JComponent's shared EventListenerList; only FocusKeyListener entries are
		// taken from it.
		FocusKeyListener[] ls=listenerList.getListeners(FocusKeyListener.class);
		for (FocusKeyListener l: ls)
		{
			// Every listener gets the same FocusKeyEvent, which wraps the original KeyEvent.
			l.focusKeyed(e);
		}
		
	}
	
    public synchronized void addFocusKeyListener(FocusKeyListener listener) {
    	listenerList.add(FocusKeyListener.class, listener);
    }
    
    public synchronized void removeFocusKeyListener(FocusKeyListener listener) {
    	listenerList.remove(FocusKeyListener.class, listener);
    }
    
    public void addSpecialKeyStroke(KeyStroke stroke)
    {
    	specialKeyStrokes.add(stroke);
    }

    public void clearValue()
    {
    	clearFieldValue();
    }
}
