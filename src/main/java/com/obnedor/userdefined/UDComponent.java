package com.obnedor.userdefined;

import java.awt.Component;

/** 
 * The <b>{@link UDComponent}</b> class is a class that strings together the possibly 
 * multiple Swing components that will make up a complete User Defined Field, 
 * and the associated User Defined object.
 * @see com.obnedor.userdefined.AbstractUDField
 *  
 */
public class UDComponent {
  	
    /** The {@link AbstractUDField} associated with this component. */
    private AbstractUDField udField;
    
    /** A Swing component that makes up part of the User Defined Field.  
     * If there are multiple components, this box represents a clickable
     * label or button, for which the user would expect to associate behavior. */
    private Component comp;
    
    /**
     * Constructor.
     * @param comp the Swing component to associated
     * @param udField the {@link AbstractUDField} associated with this component.
     */
    public UDComponent(Component comp, AbstractUDField udField) {
        // The udField is required by every size and position accessor below, because those calls
        // go straight through to it.
        this.udField = udField;
        this.comp = comp;
    }
    
    /**
     * Getter for comp.
     * @return Returns the comp.
     */
    public Component getComp() {
        return comp;
    }
    
    /**
     * Setter for comp.
     * @param comp The comp to set.
     */
    public void setComp(Component comp) {
        this.comp = comp;
    }
    
    /**
     * Getter for the height.
     * @return <b>int</b> the height.
     */
    public int getHeight() {
    	// The size and position are stored on the field, not here. Components that share a field
    	// therefore see the same geometry.
    	return udField.getHeight();
    }
    
    /**
     * Setter for height.
     * @param h the height to set.
     */
    public void setHeight(int h) {
    	udField.setHeight(h);
    }
    
    /**
     * Getter for the width.
     * @return <b>int</b> the width.
     */
    public int getWidth() {
    	return udField.getWidth();
    }
    
    /**
     * Setter for width.
     * @param w the width to set.
     */
    public void setWidth(int w) {
    	udField.setWidth(w);
    }
    
    /**
     * Getter for X position.
     * @return <b>int</b> the X position.
     */
    public int getXPos() {
    	return udField.getXPos();
    }
    
    /**
     * Setter for X position.
     * @param x the X position to set.
     */
    public void setXPos(int x) {
    	udField.setXPos(x);
    }
    
    /**
     * Getter for Y position.
     * @return <b>int</b> the Y position.
     */
    public int getYPos() {
    	return udField.getYPos();
    }
    
    /**
     * Setter for Y position.
     * @param y the Y position to set.
     */
    public void setYPos(int y) {
    	udField.setYPos(y);
    }
    
    /**
     * Getter for udField.
     * @return Returns the {@link AbstractUDField} that is the parent field to this component.
     */
    public AbstractUDField getUdField() {
        return udField;
    }
    
    /**
     * Setter for udField.  Sets the {@link AbstractUDField} that is the parent
     * field to this component.
     * @param udField The udField to set.
     */
    public void setUdField(AbstractUDField udField) {
        this.udField = udField;
    }
}
