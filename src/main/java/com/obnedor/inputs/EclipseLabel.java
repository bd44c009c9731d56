package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * EclipseLabel extends JLabel and implements EComponent
 * 
 *
 */
@Deprecated
public class EclipseLabel extends JLabel implements EComponent {
    
    private static final long serialVersionUID = 1L;

    /**
     * Creates an EclipseLabel with a help id
     * @param helpID
     *   A help id
     */
    @Deprecated
    public EclipseLabel(String helpID)
    {
        // helpId must be set before init, which uses it as the component name.
        this.helpId = helpID; 
        init();
    }

    /**
     * Creates an EclipseLabel with a help id and initializes the text
     * @param helpId
     *   A help id
     * @param text
     *   The text to display in the label
     */
    @Deprecated
    public EclipseLabel(String helpId,
                  String       text)
    {
        super(text);
        this.helpId = helpId;
        init();
    }

    /**
     * Creates an EclipseLabel with a help id, an icon and initializes the icon's alignment
     * @param helpID
     *   A help id
     * @param icon
     *   Label icon
     * @param horizontalAlignment
     *   Horizontal alignment of icon
     */
    @Deprecated
    public EclipseLabel(String helpID,
             Icon          icon,
             int           horizontalAlignment)
    {
        super(icon, 
              horizontalAlignment);
        this.helpId = helpID;
        init();
    }

    /**
     * Creates an EclipseLabel with a help id, with text and horizontal alignment of the text
     * @param helpID
     *   A help id
     * @param text
     *   The text to display in the label
     * @param horizontalAlignment
     *   Horizontal alignment of the text
     */
    @Deprecated
    public EclipseLabel(String helpID,
             String        text, 
             int           horizontalAlignment)
    {
        super(text, 
              horizontalAlignment);
        this.helpId = helpID;
        init();
    }

    /**
     * Creates an EclipseLabel with a help id, with text, icon and horizontal alignment of the text
     * @param helpID
     *   A help id
     * @param text
     *   The text to display in the label
     * @param icon
     *   Label icon
     * @param horizontalAlignment
     *   Horizontal alignment of the text
     */
    @Deprecated
    public EclipseLabel(String helpID,
             String        text, 
             Icon          icon, 
             int           horizontalAlignment)
    {
        super(text, 
              icon, 
              horizontalAlignment);
        this.helpId = helpID;
        init();
    }

    public JComponent getDraggableComponent() 
    {
        return this;
    }

    public JComponent[] getMouseComponents() 
    {
        return new JComponent[]{getDraggableComponent()};
    }

    public String getReportableFieldID() 
    {
        // The help id doubles as the reportable field id.
        return helpId;
    }

    protected void init()
    {
        setName(helpId);
        // Delegate locates the owning ContentPane used by getContentPane.
        eDelegate = new EComponentDelegate(this);
    }

    
    public int canReleaseFocus(EComponent new_target,
                               boolean    help, 
                               boolean    close_window)
    {
        // Always 0: the label never blocks a focus change.
        return 0;
    }

    /**
     * Clears the text for the label
     */
    public void clearValue()
    {
        setText("");
    }

    public void componentActivated(Object source) {
        //UNUSED
    }
    
    public void componentDeactivated(Object source){
        //UNUSED
    }    

    public ContentPane getContentPane()
    {
        return eDelegate.getParentContentPane();
    }

    public EComponent getFocusParent()
    {
        // A label has no focus parent and never reports owning focus.
        return null;
    }

    public String getHelpID()
    {
        return helpId;
    }

    public boolean isCurrentFocusOwner()
    {
        return false;
    }

    public boolean isTableCellEditor()
    {
        return false;
    }

    protected String helpId = "";
    protected EComponentDelegate eDelegate;
}
