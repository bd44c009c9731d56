package com.obnedor.table;

import com.obnedor.EDynArray;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;

/**
 * Edits a cell whose value holds display text in subvalue 2 and an expand flag ("0" or "1") in
 * subvalue 3.
 */
public class ExpandableCellEditor extends AbstractEclipseCellEditor implements KeyListener
{
	/**
	 * Construct an ExpandableCellEditor.
	 */
	public ExpandableCellEditor()
	{
		comp = new ExpandableCellRenderer();
		comp.addKeyListener(this);
	}

	@Override
	public Component getEditor()
	{
		return comp;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, final int col)
	{
		Component result = super.getTableCellEditorComponent(table, value, isSelected, row, col);
		comp.setBackground(table.getBackground());
		Dimension d = comp.getPreferredSize();
		// The editor is kept at the table's row height so it does not resize the row.
		d.height = table.getRowHeight();
		comp.setPreferredSize(d);
		return result;
	}

	@Override
	protected void setValue(Object value)
	{
		cur_val = new EDynArray(value);
		String text = cur_val.toString(1, 1, 2);
		String type = cur_val.toString(1, 1, 3);
		if (do_flip)
			flipExpanded();
		comp.setValue(text, type);
	}

	@Override
	public boolean isCellEditable(EventObject anEvent)
	{
		boolean can_edit = true;
		// Editing starts only on a click on the +/- icon or a double click; such a click also
		// flips the expand flag when setValue is called next.
		do_flip = false;
		if (anEvent instanceof MouseEvent && anEvent.getSource() instanceof JTable)
		{
			MouseEvent me = (MouseEvent)anEvent;
			Point p = me.getPoint();
			JTable t = (JTable)anEvent.getSource();
			int row = t.rowAtPoint(p);
			int col = t.columnAtPoint(p);
			Rectangle r = t.getCellRect(row, col, true);
			// The click is made relative to the cell, since isExpandIcon expects coordinates local
			// to the cell.
			p.x -= r.x;
			p.y -= r.y;
			r.x = 0;
			r.y = 0;
			if (!comp.isExpandIcon(p, r) && me.getClickCount() != 2)
				can_edit = false;
			else
				do_flip = true;
		}
		return can_edit;
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent)
	{
		// Editing ends at once, so the flip is committed as soon as the cell is selected.
		stopCellEditing();
		return super.shouldSelectCell(anEvent);
	}

	/**
	 * Returns the current value of the cell in its record format.
	 * @return The current value of the cell
	 */
	@Override
	public Object getCellEditorValue()
	{
		return cur_val.toString();
	}

	/**
	 * Invoked when a key has been released. If the key pressed is the spacebar then toggle the value
	 * of the item if it is expandable.
	 */
	@Override
	public void keyReleased(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_SPACE && e.getModifiers() == 0) flipExpanded();
		// Any released key ends editing; only an unmodified space toggles the flag first.
		stopCellEditing();
	}

	@Override
	public void keyPressed(KeyEvent e){}

	@Override
	public void keyTyped(KeyEvent e){}

	/**
	 * Toggle the value of the item if it expandable.
	 */
	private void flipExpanded()
	{
		String type = cur_val.toString(1, 1, 3);
		// Values other than "0" or "1" are left unchanged.
		if (type.equals("1"))
			cur_val.set(1, 1, 3, "0");
		else if (type.equals("0"))
			cur_val.set(1, 1, 3, "1");
	}

	private boolean do_flip = false;
	private ExpandableCellRenderer comp;
	private EDynArray cur_val;
}
