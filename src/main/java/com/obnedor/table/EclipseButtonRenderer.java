/*
 * Shows each cell as a JButton. The button's text comes from position 1,1,1 of the cell value,
 * read as an EDynArray, and the font turns bold when position 1,1,3 reads as true. One button is
 * reused for every cell.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * getDisplayValue returns the raw toString of the value, not the button text that is painted.
 */
public class EclipseButtonRenderer implements EclipseCellRenderer {

    public EclipseButtonRenderer() {}
    
    public EclipseButtonRenderer(int text_position){
        this.text_position = text_position;
    }
    public String getDisplayValue(Object src) {
        return src.toString();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        // The button is built on the first render and then reused, so any setting must be
        // reapplied on every call.
        if (button == null) {
            button = new JButton();
            button.setMargin(new Insets(0, 0, 0, 0));
            button.setRequestFocusEnabled(false);
        }
        
        button.setHorizontalAlignment(text_position);
        button.setText(new EDynArray(value).toString(1,1,1));
        // The font is derived from the button's current font each time, so a bold cell cannot
        // carry its style into the next plain cell.
        if (Tools.uniBoolean(new EDynArray(value).get(1,1,3).toString()))
            button.setFont(button.getFont().deriveFont(Font.BOLD));
        else
            button.setFont(button.getFont().deriveFont(Font.PLAIN));
        return button;
    }
    
    JButton button = null;
    private int text_position = SwingConstants.CENTER;
}
