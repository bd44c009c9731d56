package com.obnedor.userdefined;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.EclipseTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * <code>{@link UDComponentStructure}</code> class encapsulates all of the components in a 
 * User Defined Form, in addition to information about the components such 
 * as whether one is the key, its size and position (see {@link UDComponent}).
 * It also holds utility style logic that may be required by 
 * a Form component, such as finding the first component when trying to 'requestFocus(...)',
 * or populating all of the components with data, or searching for a specific component,
 * for instance the key component.
 */
public class UDComponentStructure {
    
	/** The component that represents the key of the file this structure represents */ 
    private UDComponent keyComponent;
    /** The name of the primary file this structure represents */
    private String primaryFileName = "";
    /** The components of the form */
    private Vector<UDComponent> compStruct = new Vector<>();
    
    /**
     * Constructor.
     * @param primaryFileName the name of the primary file assigned to this Form
     */
    public UDComponentStructure(String primaryFileName) {
        this.primaryFileName = primaryFileName;
    }
    
    /**
     * Add a listener to all of the UDLabelComponents tracked in this structure
     * @param listener the listener to be added
     */
    public void addLabelActionListener(ActionListener listener){
        // Only the wrapped components that are UDLabelComponent get the listener. Other kinds are
        // skipped.
        for (UDComponent comp: compStruct){
            if (comp.getComp() instanceof UDLabelComponent)
                ((UDLabelComponent)comp.getComp()).addActionListener(listener);
        }
    }
    
    /**
     * Finds the corresponding {@link UDComponent} to a given Swing component.
     * @param comp the Swing component we want to lookup a {@link UDComponent} for
     * @return the corresponding {@link UDComponent} if it exists, 
     * <code><b>null</b></code> if one doesn't exist
     */
    public UDComponent findUDComponent(Component comp){
        // This returns the first wrapper whose component equals the given one, or null when none
        // match.
        for(UDComponent udComp:compStruct)
            if (udComp.getComp().equals(comp))
                return udComp;
        return null;
    }
    
    /**
     * Getter for primaryFileName.
     * @return <b>String</b> the primaryFileName.
     */
    public String getPrimaryFileName() {
        return primaryFileName;
    }
    
    /**
     * Setter for primaryFileName.
     * @param primaryFileName The primaryFileName to set.
     */
    public void setPrimaryFileName(String primaryFileName) {
        this.primaryFileName = primaryFileName;
    }
    
    /**
     * Getter for keyComponent.
     * @return <b>UDComponent</b> the keyComponent.
     */
    public UDComponent getKeyComponent() {
        return keyComponent;
    }
    
    /**
     * Returns the wrapper vector containing the components that belong to this structure
     * @return the wrapper vector containing the components that belong to this structure
     */
    public Vector<UDComponent> getCompStructure() {
        return compStruct;
    }

    /**
     * Layout all of the components within this file's structure according to the
     * size of the containing Swing component. 
     * @param size the size of the Form that contains the components of this structure
     */
    public void layoutComponents(Dimension size)    {
        int h = size.height;

        // Positions and sizes are held in character cells. They are converted to pixels with the
        // label font's metrics from UDFont.
        int pixelWidth = UDFont.CHAR_WIDTH;
        int pixelHeight = UDFont.CHAR_HEIGHT;
		// Store dimensions and positions
            
        for (UDComponent ud : compStruct)   {                        
            int x = pixelWidth * ud.getXPos(); 
            int y = pixelHeight * ud.getYPos(); 
    		    				
            int width = pixelWidth * ud.getWidth();
			int height = pixelHeight * ud.getHeight();
			
			// Single-line inputs keep their preferred height and are centred vertically in their
			// row. One-character fields get 4 extra pixels of width.
			if (ud.getComp() instanceof InputField && !(ud.getComp() instanceof TextAreaInput)) {
			    height = ud.getComp().getPreferredSize().height; 
			    y = y + (pixelHeight-height)/2;
			    if (ud.getWidth()==1)
			        width = width+4;
			}
			else if (ud.getComp() instanceof EclipseCheckBox) {
			    // Check boxes use their preferred size and are centred vertically in the row, just
			    // like inputs.
			    Dimension d = ud.getComp().getPreferredSize();
			    width=d.width; 
			    height=d.height;
			    y = y + (pixelHeight-height)/2;
			}

			// Skip components that are not visible		
			if (height + y > h)
			    continue;

			// Tables get set within scroll container
			if (ud.getComp() instanceof EclipseTable)
			    ((EclipseTable)ud.getComp()).getScrollContainer().setBounds(x,y,width, height);
			else
			    ud.getComp().setBounds(x,y,width, height);
        }
    }
    
    /**
     * Add the passed in <code>{@link UDComponent}</code> to the <code>Vector</code> 
     * of components this structure represents.  Will recognize if the component is
     * a representation of the Form's main file key.
     * @param comp the <code>{@link UDComponent}</code> to be added
     */
    public void addUDComponent(UDComponent comp){
        compStruct.addElement(comp);
        // The key component is an input, not a label, bound to the dictionary item KEY of the
        // primary file, and the name comparisons ignore case. If several match, the last one added
        // wins.
        if (!(comp.getComp() instanceof JLabel)
                && comp.getUdField().getDictionaryName().equalsIgnoreCase("KEY")
                && comp.getUdField().getFileName().equalsIgnoreCase(primaryFileName))
            keyComponent = comp;
    }
    
    /**
     * Request the Swing component associated with the lowest ordinal (top left) 
     * Form item to have focus.  Requires a populated {@link UDForm} to know
     * the visible position of each item in relation to the whole.
     * @param form the {@link UDForm} that contains the component to gain focus
     */
    public void requestFocusOnFirstComponent(UDForm form){

        // Form field 10 lists the positions as "x~y" values. The first editable, enabled component
        // found in that order gets the focus.
        EDynArray xyData = form.getField(10); // x~y positions of the form items
        int ct = xyData.dcount(1);
        
        for (int i = 1; i<=ct; i++) {
            int y = Tools.uniInt(Tools.field(xyData.get(1,i), "~", 2));
            int x = Tools.uniInt(Tools.field(xyData.get(1,i), "~", 1)); 
            for (UDComponent ud: compStruct){
                
                if (ud.getUdField().getXPos() == x 
                        && ud.getUdField().getYPos() == y
                        &&  ud.getComp().isEnabled() && ud.getUdField().isFieldEditable()) {
                    
                    ud.getComp().requestFocus();
                    return;
                }
            }
        }
        
    }
    	
    /**
     * Populates components with data according to the given data, regardless 
     * if the given <code>EDynArray</code> represents only the form or the 
     * Form and Subforms within this file
     * @param dispData the data with which to populate the components
     */
    public void displayData(EDynArray dispData){
    	
        int x,y;
	    // Each component reads its value from the data at its own field position (x, y).
	    for (UDComponent ud : compStruct)	{
	        x = ud.getUdField().getXPos();
	        y = ud.getUdField().getYPos();
			if (ud.getComp() instanceof EclipseCheckBox)
			    ((EclipseCheckBox)ud.getComp()).setValue(dispData.toString(x,y)); 
	        else if (ud.getComp() instanceof InputField)
	        	if (ud.getComp() instanceof TextAreaInput) {
	        	    // Text areas take the whole multi-value cell, with its levels raised, so one
	        	    // value becomes one line.
	        	    EDynArray text = dispData.get(x,y).raise(1);
	                ((TextAreaInput)ud.getComp()).setID(text.toString());
	        	} else ((InputField)ud.getComp()).setValue(dispData.toString(x,y,1),dispData.toString(x,y,2));
			else if (ud.getComp() instanceof EclipseTable)	{
				UDTable udTable = (UDTable)ud.getUdField();
				EclipseTable table = (EclipseTable)ud.getComp();				
				EDynArray tData = new EDynArray();
                // Table columns each have their own position, and each column's values fill rows
                // 1..n in that column. Columns may therefore differ in length.
                for (int k=0; k<table.getColumnCount(); k++)    {
                    x = udTable.getColumnX(k + 1);
                    y = udTable.getColumnY(k + 1);
                    EDynArray dataT = dispData.get(x,y).raise(1);
                    int ct = dataT.dcount(1);
                    for (int n = 1; n <= ct; n++)
                        tData.set(n, k + 1, dataT.get(1, n));
                }
                table.setData(tData);
			}
	    }
    }
}
