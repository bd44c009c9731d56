package com.obnedor.table;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * ColumGroup -  ColumnGroup will hold TableColumns or other ColumnGroups
 * to provide sub-column headers in JTable.
 */
public class ColumnGroup
{
    /* Fields */
   protected TableCellRenderer renderer;
   protected Vector cols;
   protected String text;
	
	/**
	 * Constructs a new column group w/o a renderer.
	 * @param text the group label to be displayed for the group.
	 */
	public ColumnGroup(String text)
	{
		this(text, null);
	}
	
	/**
	 * Constructs a new column group and possibly uses a custom renderer.
	 * If a custom renderer is not used, the DefaultColumnGroupRenderer is used.
	 *
	 * @param text the group label to be displayed for the group.
	 * @param renderer the renderer to used for rendering the group header.
	 */
	public ColumnGroup(String text, TableCellRenderer renderer)
	{
	  this.text = text;
	  // A null renderer is replaced by a DefaultColumnGroupRenderer, so getSize never gets a null
	  // renderer.
	  if (renderer == null) renderer = new DefaultColumnGroupRenderer();
	  this.renderer = renderer;
	  cols = new Vector();
	}
    
    /** Returns the header value for the column group. */
    public String getHeaderValue() {return text; }
    
    /** Sets the header value for the column group. */
    public void setHeaderValue(Object value) { text = value.toString(); }
    
    /** Adds a column to the group and ignores null. */
    public void add(TableColumn col) { if (col != null) cols.add(col); }
    
    /** Adds a sub-column group to the group and ignores null. */
    public void add(ColumnGroup grp) { if (grp != null) cols.add(grp); }
	
    /** Returns the renderer used to that generates the group header. */
    public TableCellRenderer getHeaderRenderer() { return renderer; }
    
    /** 
     * Sets the renderer used to generate the group header if not null. 
     * @see #getSize(JTable) 
     */
    public void setTableCellRenderer(TableCellRenderer r)
    {
	 if (r != null) renderer = r;
    }
	
    /**
     * Returns array extended by the chain of groups from this group down to the one
     * containing col, or null if col is not in this group.
     */
    public Vector getColumnGroups(TableColumn col, Vector array)
    {
       // The returned chain runs from the outermost group down to the one that directly holds col.
       if (array == null) array = new Vector();
       array.addElement(this);
       Enumeration elements = cols.elements();
       
       while (elements.hasMoreElements())
       {
          Object element = elements.nextElement();
          if (element instanceof ColumnGroup)
          {
             //each sub-group gets its own copy so groups not containing col are left out
             Vector tmp = ((ColumnGroup)element).getColumnGroups(col, (Vector) array.clone());
             if (tmp != null) return tmp;
          }
          else
	      {
             // Only direct columns are matched; the first match found depth-first wins.
             if (col.equals(element)) return array;
          }
       }
       return null;
    }    
	
    /** Returns the Dimension of the column group based on the contents of the header renderer and its columns. */
    public Dimension getSize(JTable table)
    {
       // Row and column -1 mark a header rather than a cell; the height comes only from this
       // group's own label.
       Component c = renderer.getTableCellRendererComponent(table, getHeaderValue(), false, false, -1, -1);
       int height = c.getPreferredSize().height;
       int width = 0;

       Enumeration elements = cols.elements();
       while (elements.hasMoreElements())
       {
       	  Object element = elements.nextElement();
          if (element instanceof TableColumn)
	  {	    
             // Width is the sum of member widths, for example columns of 80 and 120 plus a
             // 100-wide subgroup give 300.
             width += ((TableColumn)element).getWidth();
          }
          else
	  {
             // Any member that is not a TableColumn must be a ColumnGroup, as the add methods
             // allow only these two types.
             width += ((ColumnGroup)element).getSize(table).width;
          }
       }
       return new Dimension(width, height);
    }	
	
    /**
     * The default renderer for group headers. The renderer is used for...
     *<p>
     * 1) align the header text
     * 2) set the background and foreground colors
     * 3) get the border
     * 4) get the fonts
     */
	
    protected static class DefaultColumnGroupRenderer extends DefaultTableCellRenderer
    {
    	/** Constructs a default renderer for column groups. */
        public DefaultColumnGroupRenderer()
        {
          setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }

        /**
         * Returns the rendered header, centered and styled like the table header.
         * @param value the Object value
         * @param isSelected ignored
         * @param hasFocus ignored
         * @param row required by interface, but ignored
         * @param column required by interface, but ignored
         * @return the rendered header for the group.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, 
          boolean isSelected, boolean hasFocus, int row, int column)
        {
            JTableHeader header = table.getTableHeader();
            // Without a table header the label keeps its default colors and font.
            if (header != null)
            {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
            setHorizontalAlignment(SwingConstants.CENTER);
            setText((value == null) ? "" : value.toString());
	    return this;
        }
    }	
}
