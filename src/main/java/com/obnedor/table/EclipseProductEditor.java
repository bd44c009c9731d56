package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.Tools;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OrderEntry;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Extends the EclipseInputFieldEditor to show an image in the cell as well.
 *
 */
public class EclipseProductEditor extends EclipseInputFieldEditor
{
	/**
	 * Constructor.
	 *
	 * @param validation     The validation parameter.
	 * @param columns        The number of columns.
	 * @param nulls_allowed  Whether empty values are allowed.
	 */
	public EclipseProductEditor(Validation validation, int columns, boolean nulls_allowed  )
	{
		super(validation, columns, nulls_allowed, "", "");
	}

	@Override
	public Component getTableCellEditorComponent(javax.swing.JTable table, Object value, boolean isSelected, int row, int col)
	{
		Component nested = super.getTableCellEditorComponent(table, value, isSelected, row, col);
		if (nested instanceof CellContainer)
		{
			CellContainer cell = (CellContainer) nested;
			// The layout is rebuilt only once per cell; later calls keep the GridBagLayout.
			if (!(cell.getLayout() instanceof GridBagLayout))
			{
				cell.removeAll();

				// we will use a gridbag layout for the cell and put extra space to the right
				cell.setLayout(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				// Column 1 takes all spare width; the padding in column 2 keeps a fixed preferred
				// width.
				gbc.gridx = 1;
				gbc.gridy = 1;
				gbc.weightx = 1.0;
				gbc.weighty = 1.0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.NORTH;
				cell.add(cell.comp, gbc);
				gbc.gridx = 2;
				gbc.weightx = 0.0;
				gbc.fill = GridBagConstraints.BOTH;
				gbc.anchor = GridBagConstraints.CENTER;
				cell.add(padding, gbc);
				gbc.gridx = 3;
				cell.add(Box.createVerticalGlue(), gbc);

				// the extra padding will match the row color and image size
				padding.setOpaque(true);
			}

			EDynArray ed_li = new EDynArray();
			// Without LI_FLAGS data for the row, an empty array gives an empty image path, which
			// hides the padding.
			if (((EclipseTable) table).getAdditionalData("LI_FLAGS", row) != null) {
				ed_li = new EDynArray(((EclipseTable) table).getAdditionalData("LI_FLAGS", row) );
			}

			// Field 13 of attribute 1 holds the image path; only emptiness is checked here.
			String imagePath = ed_li.toString(1, 13);
			if (imagePath.isEmpty())
			{
				padding.setVisible(false);
				return nested;
			}
			padding.setVisible(true);

			// make sure it matches the current row color
			padding.setBackground(((EclipseTable) table).getRowColor(row));

			// match the displayed image size
			Dimension bounds = deriveBounds();
			padding.setPreferredSize(bounds);
			padding.setMinimumSize(bounds);
			// The width is fixed to the image size and the height may grow with the row.
			padding.setMaximumSize(new Dimension(bounds.width, Integer.MAX_VALUE));
			return cell;
		}

		LOGGER.error("Unexpected cell type encountered: " + nested.getClass(), new IllegalStateException("Unsupported cell class: " + nested.getClass()));
		return nested;
	}

	/**
	 * Derives the size of the element necessary to accommodate the
	 * image.
	 *
	 * @return the determined bounds for padding element
	 */
	private Dimension deriveBounds()
	{
		int span = 0;
		if (orderEntry != null)
		{
			span = OrderTools.getProductImageSize(orderEntry);
		}
		else
		{
			// without an order entry, derive a size from the font height
			span = (int) (EclipseFontManager.getEclipseFontHeight() * Math.pow(1.15, 15));
		}
		return new Dimension(span, span);
	}

	@Override
	public void setValue( Object value )
	{
		EDynArray array = new EDynArray(Tools.raise(value.toString(), 2));
		String id = array.toString(1);
		String disp =  array.toString(2);
		// Single-value inputs show only the first part of the display text, cut at the first value
		// mark (char 253) and then the first line feed.
		if( !input.allowsMultiples() )
		{
			disp = Tools.field(disp, Character.valueOf((char)253), 1);
			disp = Tools.field(disp, Character.valueOf((char)10), 1);
		}
		if (disp.equals(""))
		{
			disp = id;
		}
		input.setValue(id, disp);
	}

	/**
	 * Sets the currently active OrderEntry instance associated with the product editor.
	 *
	 * @param orderEntry The order entry used to size the product image.
	 */
	public void setOrderEntry(OrderEntry orderEntry)
	{
		this.orderEntry = orderEntry;
	}

	/** The single orderEntry instance associated with the editor. */
	private OrderEntry orderEntry = null;

	/** Element to indicate width of image and its associated color */
	JPanel padding = new JPanel();

	/** A logger for this class. */
    private static final Logger LOGGER = Logger.getLogger(EclipseProductEditor.class);
}
