/*
 * Password input that plugs into the EComponent framework: its constructors create the component
 * delegate, which getContentPane uses to find the enclosing content pane. Help id, focus parent
 * and cell-editor flag are plain fields that the interface methods return. getEncryptedPassword
 * hands the typed characters to Tools.encryptPassword.
 */
package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;
import com.obnedor.Tools;

import javax.swing.JPasswordField;

/**
 * EclipsePasswordField class definitions.
 */

public class EclipsePasswordField extends JPasswordField implements EComponent 
{
    public EclipsePasswordField(String helpID) 
    {
        super();
        // init runs before the help id is set; it only builds the delegate, so the order does not
        // matter here.
        init();
        this.helpID = helpID;
    }

    public EclipsePasswordField(String helpID, int columns) 
    {
        super(columns);
        init();
        this.helpID = helpID;
    }

    public void setHelpID(String helpID)
    {
        this.helpID = helpID;
    }

    public String getHelpID() 
    {
        return this.helpID;
    }

    public boolean isCurrentFocusOwner() 
    {
        // True only while this field itself holds keyboard focus.
        return this.hasFocus();
    }

    public int canReleaseFocus(EComponent new_target,
                               boolean    help, 
							   boolean    close_window)
    {
        // Returns 0 whatever the arguments are.
        return 0;
    }

    public void componentActivated(Object source) 
    {
        // UNUSED
    }

    public void componentDeactivated(Object source) 
    {
        // UNUSED
    }

    /** 
     * fulfills interface method to retrieve a parent ContentPane
     * @return the ContentPane that contains this component
     */
    public ContentPane getContentPane()
    {
        return comp_delegate.getParentContentPane();
    }

    public EComponent getFocusParent() 
    {
        // Null unless setFocusParent has been called.
        return focus_parent; 
    }

    /**
     *	Allows setting of focus parent - may be useful
     */
    public void  setFocusParent(EComponent parent)
    {
        this.focus_parent = parent;
    }

    /**
	 * Does nothing; the password field is not cleared
	 */
	public void clearValue() 
	{
		//UNUSED
	}

    public boolean isTableCellEditor()
    {
        // is_cell_editor has no setter in this class and stays false unless a subclass changes it.
        return is_cell_editor;
    }

    private void init() 
    {
        comp_delegate = new EComponentDelegate(this);
    }

	public String getEncryptedPassword() {
		// getPassword returns the field's current characters.
		return Tools.encryptPassword(getPassword());
	}

    //--------------------------------------------------------------------------
    protected String         helpID = "";
    protected EComponent     focus_parent = null;
    protected boolean        is_cell_editor = false;
    protected EComponentDelegate comp_delegate;
    //--------------------------------------------------------------------------
};
