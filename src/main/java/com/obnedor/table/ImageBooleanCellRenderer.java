package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * an alternate renderer that shows a graphic for true, and shows nothing for false
 * unless a false graphic is given
 *
 */
public class ImageBooleanCellRenderer extends JComponent implements EclipseCellRenderer {
	public ImageBooleanCellRenderer(ImageIcon true_icon) {
		this(true_icon, null);
	}

	public ImageBooleanCellRenderer(ImageIcon true_icon, ImageIcon false_icon) {
		this.true_icon = true_icon;
		this.false_icon = false_icon;

		// Preferred size is the larger of the two icons in each dimension, or 0x0 without icons.
		preferred_size = new Dimension(0, 0);
		if (true_icon != null) {
			preferred_size.width = Math.max(preferred_size.width, true_icon.getIconWidth());
			preferred_size.height = Math.max(preferred_size.height, true_icon.getIconHeight());
		}
		if (false_icon != null) {
			preferred_size.width = Math.max(preferred_size.width, false_icon.getIconWidth());
			preferred_size.height = Math.max(preferred_size.height, false_icon.getIconHeight());
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Only the first value of the cell decides which icon is shown.
		EDynArray cellContents = new EDynArray(value);
		show = Tools.uniBoolean(cellContents.get(1, 1, 1));

		// EclipseTable supplies its own per-row colour; other tables use their background.
		Color row_color = table instanceof EclipseTable ? ((EclipseTable) table).getRowColor(row)
				: table.getBackground();

		if (isSelected) {
			setBackground(table.getSelectionBackground());
		}
		else {
			setBackground(row_color);
		}

		if (hasFocus) {
			setBorder(BorderFactory.createLineBorder(UIManager.getColor("CellBorderColor"), 2));
		}
		else {
			setBorder(null);
		}

		// if the cell is out of focus, put up a border anyway
		if (table.getSelectedColumn() == column && table.getSelectedRow() == row
				&& !table.hasFocus()) {
			setBorder(BorderFactory
					.createLineBorder(UIManager.getColor("InactiveCellBorderColor"), 2));
		}

		// set the fixed row height of a cell so the image can be centered
		dflt_row_height = table.getRowHeight();
		return this;
	}

	public Dimension getPreferredSize() {
		return preferred_size;
	}

	public void paint(Graphics g) {
		int width = getWidth();
		// The icon is centred against the table row height rather than the component height; e.g.
		// a 16-pixel icon in a 21-pixel row gets y = 2.
		int height = dflt_row_height;

		// paint the background, regardless of the current icon
		Color sv_color = g.getColor();
		g.setColor(getBackground());
		g.fillRect(0, 0, width, getHeight());
		g.setColor(sv_color);

		// When show is true but there is no true icon, the false icon is drawn if one exists.
		if (show && true_icon != null) {
			// center the image and paint it
			int x = (width - true_icon.getIconWidth()) / 2;
			int y = (height - true_icon.getIconHeight()) / 2;
			true_icon.paintIcon(this, g, x, y);
		}
		else if (false_icon != null) {
			int x = (width - false_icon.getIconWidth()) / 2;
			int y = (height - false_icon.getIconHeight()) / 2;
			false_icon.paintIcon(this, g, x, y);
		}

		super.paint(g);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.obnedor.table.EclipseCellRenderer#getDisplayValue(java.lang.Object)
	 */
	public String getDisplayValue(Object value) {
		// This renderer has no text form, so the display value is always empty.
		return new String();
	}

	protected boolean show = false;

	protected int dflt_row_height = 21;

	protected ImageIcon true_icon = null;

	protected ImageIcon false_icon = null;

	protected Dimension preferred_size = null;
}
