package com.obnedor.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A GroupableTableHeaderUI is a user interface wrapper that determines how to paint/display a GroupableTableHeader by
 * exploiting and extending BasicTableHeaderUI.
 */
public class GroupableTableHeaderUI extends BasicTableHeaderUI {
    /**
     * Paints the given component within the given graphics context.
     *
     * @param g  Graphics context.
     * @param c  Component to paint.
     */
    @Override
    public void paint(Graphics g, JComponent c)  {
        Rectangle clip = g.getClipBounds();

        GroupableTableHeader hdr = (GroupableTableHeader) header;
        JTable table = hdr.getTable();
        TableColumnModel cm = hdr.getColumnModel();
        int height = hdr.getSize().height;

        int min_col = cm.getColumnIndexAtX(clip.x);
        // clip.width - 1 keeps the right edge inside the clip. When getColumnIndexAtX returns -1
        // (no column at that x), the range falls back to the first or last column.
        int max_col = cm.getColumnIndexAtX(clip.x + clip.width - 1);

        if (min_col == -1) {
            min_col = 0;
        }
        if (max_col == -1) {
            max_col = cm.getColumnCount() - 1;
        }

        // painted_grps records each group's height so a group spanning several columns is painted
        // only once but still shifts every column below it.
        HashMap painted_grps = new HashMap();
        Rectangle cell_rect = new Rectangle();
        for (int i = min_col; i <= max_col; i++) {
            Rectangle cellRect = header.getHeaderRect(i);
            cell_rect.x = cellRect.x;
            cell_rect.y = 0;
            cell_rect.height = height;

            TableColumn col = cm.getColumn(i);
            Enumeration grps = hdr.getColumnGroups(col);
            if (grps != null) {
                while(grps.hasMoreElements()) {
                    ColumnGroup grp = (ColumnGroup) grps.nextElement();
                    Integer h = (Integer) painted_grps.get(grp);
                    if (h == null) {
                        // A group's rectangle starts at the x of the first column it
                        // covers and takes its width from the group's own size.
                        Rectangle grp_rect = new Rectangle(cell_rect);
                        grp_rect.x = groupStartX(hdr, cm, grp, i, cell_rect.x);
                        Dimension d = grp.getSize(table);
                        grp_rect.width = d.width;
                        grp_rect.height = d.height;
                        paintCell(g, grp_rect, grp);
                        h = new Integer(d.height);
                        painted_grps.put(grp, h);
                    }
                    // Each enclosing group lowers the column cell by the group's height. For
                    // example, a 40px header under a 15px group leaves a 25px cell at y=15.
                    cell_rect.y += h.intValue();
                    cell_rect.height -= h.intValue();
                } // end while(grps.hasMoreElements())
            } // end if (grps != null)

            int w = col.getWidth();
            cell_rect.width = w;
            paintCell(g, cell_rect, col);
            cell_rect.x += w;
        } // end for (int i = min_col; i <= max_col; i++)

        // Remove all components from rendererPane so they aren't retained
        // as live objects.
        rendererPane.removeAll();
    }

    private int groupStartX(GroupableTableHeader hdr, TableColumnModel cm, ColumnGroup grp, int upTo, int fallback) {
        for (int j = 0; j < upTo; j++) {
            Enumeration e = hdr.getColumnGroups(cm.getColumn(j));
            while (e != null && e.hasMoreElements()) {
                if (grp.equals(e.nextElement())) {
                    return header.getHeaderRect(j).x;
                }
            }
        }
        return fallback;
    }

    private void paintCell(Graphics g, Rectangle rect, ColumnGroup grp) {
        TableCellRenderer renderer = grp.getHeaderRenderer();
        // The row index -2 passed to the renderer marks the call as a header cell, not a body row.
        Component component = renderer.getTableCellRendererComponent(header.getTable(), grp.getHeaderValue(), false, false, -2, -2);
        rendererPane.add(component);
        rendererPane.paintComponent(g, component, header, rect.x, rect.y, rect.width, rect.height, true);
    }

    private void paintCell(Graphics g, Rectangle rect, TableColumn col) {
        TableCellRenderer renderer = col.getHeaderRenderer();
        if (renderer == null) {
            renderer = header.getDefaultRenderer();
        }

        Component component = renderer.getTableCellRendererComponent(header.getTable(), col.getHeaderValue(), false, false, -2, -2);
        rendererPane.add(component);
        rendererPane.paintComponent(g, component, header, rect.x, rect.y, rect.width, rect.height, true);
    }

    /**
     * Returns the minimum size for the given GroupableTableHeader.
     *
     * @param c  Component to return minimum size of.
     * @return   Minimum dimensions for the component.
     */
    @Override
    public Dimension getMinimumSize(JComponent c)  {
        // Widths are summed in a long and clamped in createHeaderSize, so a column sum beyond int
        // range cannot overflow.
        long width = 0;
        Enumeration enumeration = header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn) enumeration.nextElement();
            width = width + aColumn.getMinWidth();
        }
        return createHeaderSize(width);
    }

    /**
     * Returns the maximum size for the given GroupableTableHeader.
     *
     * @param c  Component to return maximum size of.
     * @return   Maximum dimensions for the component.
     */
    @Override
    public Dimension getMaximumSize(JComponent c)  {
        long width = 0;
        Enumeration enumeration = header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn) enumeration.nextElement();
            width = width + aColumn.getMaxWidth();
        }
        return createHeaderSize(width);
    }

    /**
     * Returns the preferred size for the given GroupableTableHeader.
     *
     * @param c  Component to return preferred size of.
     * @return   Preferred dimensions for the component.
     */
    @Override
    public Dimension getPreferredSize(JComponent c) {
        long width = 0;
        Enumeration enumeration = header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn) enumeration.nextElement();
            width = width + aColumn.getPreferredWidth();
        }

        return createHeaderSize(width);
    }

    private Dimension createHeaderSize(long width) {
        int height = 0;
        TableColumnModel cm = header.getColumnModel();

        int ct = cm.getColumnCount();
        for (int i = 0; i < ct; i++) {
            TableColumn col = cm.getColumn(i);
            TableCellRenderer renderer = col.getHeaderRenderer();
            if (renderer == null) {
                renderer = header.getDefaultRenderer();
            }

            Component comp = renderer.getTableCellRendererComponent(header.getTable(), col.getHeaderValue(), false, false, -2, i);
            int col_height = comp.getPreferredSize().height;

            Enumeration groups = ((GroupableTableHeader) header).getColumnGroups(col);
            if (groups != null) {
                while (groups.hasMoreElements()) {
                    ColumnGroup grp = (ColumnGroup) groups.nextElement();
                    col_height += grp.getSize(header.getTable()).height;
                }
            }
            // The header height is the tallest column once its group heights are stacked above it.
            height = Math.max(height, col_height);
        }

        if (width > Integer.MAX_VALUE) {
            width = Integer.MAX_VALUE;
        }

        return new Dimension((int) width, height);
    }
}
