/*
 * Renders a table cell as a label whose text is the first value of the cell's EDynArray and whose
 * background comes from the RGB integer in its second value, or from the "InputField.highlight"
 * colour when that integer is zero. Selection and focus then set the foreground colour and the
 * border. A focused, editable cell also gets the highlight background and shows the button. The
 * renderer returns itself, so one instance is reused for every cell it paints.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;

public class EclipsePriorityCellRenderer extends EclipseDisplayRenderer
{

    /** Default constructor. */
    public EclipsePriorityCellRenderer()
    {
    }

    /**
     * Same as the default constructor.
     *
     * @param no_id Ignored.
     */
    public EclipsePriorityCellRenderer(boolean no_id)
    {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
	    boolean isSelected, boolean hasFocus, int row, int col)
    {
	EDynArray render_value = new EDynArray(value);
	if (render_value != null)
	{
	    // The second value is read as a packed RGB integer; a missing or zero value takes the
	    // default-colour branch below.
	    int rgb = Tools.uniInt(render_value.get(1, 1, 2));
	    String id = render_value.get(1, 1, 1).toString();
	    label.setText(id);
	    button.setVisible(false);

	    if (rgb != 0)
		label.setBackground(new Color(rgb));
	    else
		label.setBackground(UIManager
			.getColor("InputField.highlight"));

	    if( isSelected )
	    {
		// A selected cell keeps the table's normal foreground while focused and uses the selection
		// foreground otherwise.
		if( hasFocus )
		    label.setForeground(table.getForeground());
		else
		    label.setForeground(table.getSelectionForeground());
	    }
	    else
		label.setForeground(table.getForeground());

	    if (hasFocus)
	    {
		label.setBorder(BorderFactory.createLineBorder(UIManager
			.getColor("CellBorderColor"), 2));
		// A focused, editable cell overrides any priority colour with the highlight background and
		// shows the button.
		if (table.isCellEditable(row, col))
		{
		    label.setBackground(UIManager
			    .getColor("InputField.highlight"));
		    button.setVisible(true);
		}
	    }
	    else
	    {// no focus
		label.setBorder(noFocusBorder);
	    }

	    // This runs after the focus border is set, so it replaces that border for the selected
	    // cell while the table itself lacks focus.
	    if( table.getSelectedColumn() == col && table.getSelectedRow() ==
		row && !table.hasFocus() )
	    {
		/* The selected cell gets an inactive border while the table
		   has no focus
		*/
		label.setBorder( BorderFactory.createLineBorder(UIManager
		    .getColor("InactiveCellBorderColor")
			, 2 ) );
	    }
	}
	return this;
    }
}
