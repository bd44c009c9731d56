/*
 * Renders a table cell as a color swatch. getTableCellRendererComponent parses the cell value into
 * the shared color field, sets the background and border, and returns this same label. The inner
 * icon reads that field when it paints, so it shows the last cell configured.
 */
package com.obnedor.table;

import com.obnedor.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class DefaultColorRenderer extends JLabel implements EclipseCellRenderer
{
    /**
     * This matches the 2-pixel width of the focus line border, so cell content does not shift when
     * focus moves.
     */
    protected static final Border noFocusBorder = BorderFactory.createEmptyBorder(2,2,2,2);

    protected Color color;

    public DefaultColorRenderer()
    {
        super();
        // The icon is created once and reused for every cell; only the color field changes between
        // cells.
        setIcon(createColorIcon());
        setOpaque(true);
    }

    protected Icon createColorIcon()
    {
        return new DefaultColorIcon();
    }

    /**
     * Method for Text value of Color
     */
    public String getDisplayValue(Object src)
    {
        return src.toString();
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int col)
    {
        // value is not a Color; it holds the color as an int value
        String col_value = value.toString();
        // Text from the first char 0xFC onward is dropped. A match at index 0 is ignored, so such
        // a value stays whole.
        int index = col_value.indexOf(0xFC); //252
        if (index > 0)
            col_value = col_value.substring(0,index);
        if (col_value.equals(""))
            color = Color.WHITE;//empty row = white color
        else
            color = new Color(Tools.uniInt(col_value));

        Color row_color = (table instanceof EclipseTable) ?
        		((EclipseTable) table).getRowColor(row) : table.getBackground();

        if(isSelected)
        {
            // A focused, selected cell keeps its row color and relies on its border to stand out.
            // Other selected cells use the table's selection background.
            if (hasFocus)
            {
                setBackground(row_color);
            }
            else
            {
                setBackground(table.getSelectionBackground());
            }
        }
        else
        {
            setBackground(row_color);
        }

        if(hasFocus)
        {
            setBorder(BorderFactory.createLineBorder(UIManager.getColor("CellBorderColor"),2));
        }
        else
        {
            setBorder(this.noFocusBorder);
        }
        // This overrides the border set above: the selected cell gets the inactive border color
        // when the table lacks focus.
        if (table.getSelectedColumn() == col && table.getSelectedRow() == row && !table.hasFocus())
        	setBorder(BorderFactory.createLineBorder(UIManager.getColor("InactiveCellBorderColor"),2));

        return this;
    }

    protected class DefaultColorIcon extends JComponent implements Icon {

        public int getIconHeight()
        {
            return 20;
        }

        public int getIconWidth()
        {
            return 20;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            g.translate(x,y);
            Color sv_color = g.getColor();

            // The square's side comes from the component height minus 4 pixels above and below,
            // not from the reported 20. A 24-pixel row gives a 16-pixel square, centred
            // horizontally.
            int size = c.getHeight()-8;
            if (size < 0)
                return;

            int draw_x = (c.getWidth()-size)/2;
            if (draw_x<0)
                draw_x = 0;
            int draw_y = 4;

            g.setColor(color);
            g.fillRect(draw_x, draw_y, size, size);
            g.setColor(Color.black);
            g.drawRect(draw_x, draw_y, size, size);

            g.setColor(sv_color);
            g.translate(-x,-y);
        }
    }
}
