package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class ExpandableCellRenderer extends JPanel implements EclipseCellRenderer
{
	/**
	 * Construct an empty ExpandableCellRenderer.
	 */
	public ExpandableCellRenderer()
	{
		super();
		setLayout(new BorderLayout());
		icon = new JLabel();
		text = new JLabel();
		icon.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		add(icon, BorderLayout.WEST);
		add(text, BorderLayout.CENTER);
		no_focus_border = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		setBorder(no_focus_border);
	}

	@Override
	public String getDisplayValue(Object value)
	{
		return getDisplayValueImpl(new EDynArray(value));
	}

	private String getDisplayValueImpl(EDynArray value)
	{
		// Falls back to subvalue 1 when the display text in subvalue 2 is empty.
		String res = value.toString(1, 1, 2);
		if (res.equals("")) res = value.toString(1, 1, 1);
		return res;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		Color row_color = table instanceof EclipseTable ? ((EclipseTable)table).getRowColor(row) : table.getBackground();
		EDynArray val = new EDynArray(value);
		String text = getDisplayValueImpl(val);
		String type = val.toString(1, 1, 3);
		setValue(text, type);
		if (isSelected)
		{
			if (hasFocus)
			{
				setBackground(row_color);
				setForeground(table.getForeground());
				setBorder(BorderFactory.createLineBorder(UIManager.getColor("CellBorderColor"), 2));
			}
			else
			{
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
				setBorder(no_focus_border);
			}
		}
		else
		{
			setBackground(row_color);
			setForeground(table.getForeground());
			setBorder(no_focus_border);
		}
		// The selected cell of a table without focus gets the inactive border, overriding the
		// border set above.
		if (table.getSelectedColumn() == col && table.getSelectedRow() == row && !table.hasFocus())
			setBorder(BorderFactory.createLineBorder(UIManager.getColor("InactiveCellBorderColor"), 2));
		return this;
	}

	@Override
	public void setForeground(Color fg)
	{
		// Checks for null because the JPanel constructor may call setForeground before the labels
		// exist.
		if (text != null)
			text.setForeground(fg);
	}

	public void setValue(String txt, String type)
	{
		text.setText(txt);
		// An empty type shows no icon; otherwise the minus icon means expanded.
		if (type.equals("")) 
			icon.setIcon(null);
		else
			icon.setIcon(ImageLoader.getImageIcon(Tools.uniBoolean(type)?"tree_minus.gif":"tree_plus.gif"));
	}

	public boolean isExpandIcon(Point click_pt, Rectangle comp_sz)
	{
		// Checks whether the click fell on the +/- icon, using hardcoded values
		// for the icon's position and size.
		// TO DO: Use the real x position of the plus and minus sign. The icon is centered
		// so it has a uniform space on either side of it. It could be possible that using
		// a different look and feel the sign image might not be the same width and height
		// so would have to be calculated.
		int icon_w = 9;
		int icon_h = 9;
		// The 9x9 icon lies after the 5-pixel left border and is vertically centred, e.g. a
		// 20-pixel-high cell gives icon_y 5, so y 6 to 13 hits.
		int icon_y = (comp_sz.height-icon_h)/2;
		return(click_pt.x > 5 && click_pt.x < (5+icon_w) &&
			   click_pt.y > icon_y && click_pt.y < (icon_y+icon_h));
	}
	
	private JLabel icon;
	private JLabel text;
	private Border no_focus_border;
}
