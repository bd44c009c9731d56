/*
 * Paints each table cell as a patch of the color its value names. The value is wrapped in an
 * EDynArray, its first entry is read as text and converted by Tools.stringToColor, and then this
 * patch is recoloured and returned.
 */
package com.obnedor.graphing;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.EclipseCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * A table cell renderer that paints the cell's value as a color patch.
 *
 */
public class ColorPatchRenderer extends ColorPatch implements javax.swing.table.TableCellRenderer,EclipseCellRenderer
{

    /**
     * @see javax.swing.table.TableCellRenderer
     */
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int col)
    {
        EDynArray newVal = new EDynArray(value);
        String val = newVal.toString(1, 1, 1);
        Color color = Tools.stringToColor(val);

        setColor(color);

        // The same patch instance is returned for every cell, so its color must be set on each
        // call before returning.
        return this;
    }

    @Override
    public String getDisplayValue(Object value) {
        return value.toString();
    }
}
