/*
 * Picks a priority whose colors come from the SOLAR.PROC.PRI.COLORS control record, with
 * priorities numbered from 0 in record order. A typed number that matches a priority is accepted
 * at once. Anything else opens the validation popup, restyled so its second column paints each
 * color. The field's editor reads the field's id value as an RGB integer and paints it as a swatch
 * in the right half.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.DefaultColorRenderer;
import com.obnedor.table.MenuTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.table.TableColumn;

public class PriorityColorInput extends InputField
{
	private EDynArray colors;
	private EDynArray ids;

	public PriorityColorInput()
	{
		super();
		setHelpID("PriorityColorInput");
		setValidation(createPriorityValidation());
	}

	protected InputFieldEditor createEditor()
	{
		return new DefaultInputEditor(this)
		{
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				// For a 100 by 20 editor the swatch starts at x 50, y 2 and is 40 wide and 15
				// high; a zero value paints nothing.
				int rgb = Tools.uniInt(PriorityColorInput.this.id);
				int x = (int) (getSize().getWidth() / 2);
				int y = (int) (getSize().getHeight() - 5);
				if (rgb != 0)
				{
					g.setColor(new Color(rgb));
					g.fill3DRect(x, 2, x - 10, y, true);
				}
			}
		};
	}

	private Validation createPriorityValidation()
	{
		colors = null;
		ids = null;
		EDynArray table_disp = null;
		colors = Tools.readControlRecord("SOLAR.PROC.PRI.COLORS");
		// A missing control record becomes an empty array, which gives no priorities.
		if (colors == null)
			colors = new EDynArray("");
		DataValidation priorityValidation;
		ids = new EDynArray();
		table_disp = new EDynArray();
		int count = colors.dcount(1);
		// With three colors, ids holds "0", "1" and "2", and each display row pairs that number
		// with its color.
		for (int i = 0; i < count; i++)
		{
			ids.set(1, i + 1, Integer.toString(i));
			table_disp.set(1, i + 1, 1, Integer.toString(i));
			table_disp.set(1, i + 1, 2, colors.get(1, i + 1));
		}

		priorityValidation = new DataValidation(colors, ids, table_disp)
		{
			public int validate(InputField field, Object word, boolean help_request, String validation_mode)
			{
				// if the input is a known priority, accept it directly
				int pos = Tools.locate(word, PriorityColorInput.this.ids, 1, 0);
				int ret_val = 1;
				// Typing "1" finds position 2 and fires the second color with ID "1"; help
				// requests always take the popup path.
				if (pos > 0 && !help_request)
				{
					fireAllData(field, PriorityColorInput.this.colors.toString(1, pos),
							PriorityColorInput.this.ids.toString(1, pos));
					return 0;
				}
				else
				{
					// The typed text is discarded, so the superclass validates this fixed string
					// instead of the entry.
					word = "setting word to random text to show the popup";
					ret_val = super.validate(field, word, help_request, validation_mode);
					if (field.getPopupMenu().isVisible())
					{
						InputFieldPopup pop = field.getPopupMenu();
						MenuTable table = pop.getMenuTable();
						TableColumn c = table.getColumnModel().getColumn(1);
						table.setRowHeight(field.getHeight() + 4);
						c.setCellRenderer(new DefaultColorRenderer());
						TableColumn first = table.getColumnModel().getColumn(0);
						table.setAutoResizeMode(table.AUTO_RESIZE_LAST_COLUMN);
						// After these calls the color column has a minimum and preferred width of
						// 35 pixels and no upper limit.
						c.setMinWidth(35);
						c.setMaxWidth(35);
						c.setPreferredWidth(35);
						c.setMaxWidth(java.lang.Integer.MAX_VALUE);
						field.getPopupMenu().setPreferredSize(new Dimension(first.getWidth() + 100, pop.getHeight()));
						// re-show the popup so its width is
						// adjusted to contain the color column
						field.getPopupMenu().setVisible(false);
						table.revalidate();
						table.invalidate();
						field.getPopupMenu().pack();
						field.getPopupMenu().setVisible(true);
					}
				}
				return ret_val;
			}
		};
		return priorityValidation;
	}
}
