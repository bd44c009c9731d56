package com.obnedor.orderentry.wip;

/**
 * Base for entries shown in a WIP tree, carrying a vendor or product type, a view-only flag and a
 * border state for the renderer.
 */
public abstract class WipNode  {

    /**
     * This enum is used to identify the type of tree node (vendor,
     * product) instance
     * 
     * @see #getType
     * @see #setType
     */
    public enum Type {
        VENDOR, PRODUCT,
    }

    /** the type of vnode, vendor or product */
    protected Type type;

    /**
     * This is used to indicate if the vnode item should be seen purely for
     * informational purposes or whether users can interact with the vnode
     */
    protected boolean viewOnly;

    /**
     * Creates a new item
     * 
     * @param type
     * @param vOnly
     */
    public WipNode(Type type, boolean vOnly) {
        this.type = type;
        this.viewOnly = vOnly;
    }

    /**
     * Returns the type of WipNode instance (vendor, product)
     * 
     * @return
     * @see #setType
     */
    public Type getType() {
        return type;
    }

    /**
     * Sets the type of the tree node
     * 
     * @param type
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Returns the string representation of the this object.
     * 
     * @return String - the html string representing this object
     */
    public abstract String getHtmlDisplay();

    /**
     * Determines if tree node is for informational purposes only
     * 
     * @return Returns the viewOnly.
     */
    public boolean isViewOnly() {
        return viewOnly;
    }

    /**
     * Sets whether or not tree node is view only
     * 
     * @param viewOnly The viewOnly to set.
     */
    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    /**
     * Sets the type of border to use. This value can be changed
     * from outside the class.
     * 
     * @param value border type
     * @see #getBorderType()
     */
    public void setBorderType(int value) {
        border_type = value;
    }

    /**
     * This value is used to determine which color to use for the border.
     * 
     * @return int
     * @see #BORDER_WARNING
     * @see #BORDER_ERROR
     */
    public int getBorderType() {
        return border_type;
    }

    /**
     * Starts as BORDER_OKAY, which the renderer draws with no border.
     */
    private int border_type = 0;

    public static final int BORDER_OKAY = 0;
    public static final int BORDER_WARNING = 1;
    public static final int BORDER_ERROR = 2;
}
