/*
 * Edits the list of e-commerce IDs stored on a customer entity, using a one-column table.
 * frameOpened loads the EC_IDS field into the table. inputValueChanged rejects an ID that repeats
 * another row or whose EDI.ISA record names a different customer. save writes the nonblank rows
 * back to the entity. The changed flag is set by edits and row deletions; it decides whether Save
 * does anything and whether closing prompts, and ret_val reports OK to the caller only after a
 * save.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CustomerECommerceID extends ContentPane implements TableInputChangeListener
{
	private Entity entity;
	private EclipseTable table;
	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";

	/** Logger instance for this class. */
	private static final Logger LOGGER = Logger.getLogger( CustomerECommerceID.class );
	
	/**
	 * Constructor
	 * @param entity the customer to view info for
	 * @param view_only flag indicating if the form should be opened as view only
	 */
	public CustomerECommerceID(Entity entity, boolean view_only)
	{
		this.entity = entity;
		this.view_only = view_only;
	}

	public void initContent()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createInputTableColumn( "", new Validation("", "MCU"), -1, true, false, true, 38);
		// The header renderer returns an empty JLabel, so the single column shows no header text.
		cols[0].setHeaderRenderer(
			new DefaultTableCellRenderer()
			{
				public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column)
				{
					return new JLabel("");
				}
			});
		table = new EclipseTable(cols)
		{
			// Deleting a row marks the form changed, so both Save and the close prompt take the
			// removal into account.
			public void deleteRow(int row)
			{
				String id = table.getIDValueAt(row, 0);	// MCU code
				super.deleteRow(row);
				changed = true;
			}
		};
		// Registered as a view-only component so that setViewOnly in frameOpened can lock the
		// table.
		addViewOnlyComponent(table);
		table.addTableInputChangeListener(this);
		table.setGraphEnabled(false);
		table.setSaveEnabled(false);
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Customer : ", new JLabel(entity.getID()), .4);
		bar.add("", getViewOnlyLabel(), .3);
		bar.add("", table.getLineInfoComponent(), .3);
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
		setTitle("Customer Unique ECommerce IDs");
	}

	public boolean hasExternalMenus() { return true; }
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		// The ID list is loaded after the frame opens, not in initContent; the EC_IDS field passes
		// through raise(1) before it becomes the table rows.
		table.setData(entity.getField(Entity.EC_IDS).raise(1));
		setViewOnly(view_only);
	}

	public void inputValueChanged(TableInputChangeEvent e)
	{
		String new_id = e.getNewID();
		String old_id = e.getOldID();
		int row = e.getRow();
		// Checks every other row, and a blank new ID never counts as a duplicate. Example: with
		// rows A and B, typing A into row 1 matches row 0, so the code shows the error, restores
		// the old value and returns before the EDI.ISA check, leaving changed untouched.
		for ( int i = 0; i < table.getRowCount(); i++ )
		{
			if ( i != e.getRow() && !new_id.equals("") && new_id.equals( table.getIDValueAt(i, 0) ) )
			{
				EclipseOptionPane.showErrorMessage("MaintEnt CustECommID 1", this, "                    " +new_id+ " already exists!                       ");
				table.setValueAtAbsolute(old_id, e.getRow(), 0, false);
				return;
			}
		}

		try
		{
			// Reads the EDI.ISA record keyed by the new ID. A null result becomes an empty array,
			// so the toBoolean test below fails and no conflict is reported.
			EDynArray ocn = Tools.readRecord("EDI.ISA", new_id, 1);
			if ( ocn == null )
			{
				ocn = new EDynArray();
			}
			// A record whose value differs from this customer's ID means the ID is taken
			// elsewhere. The cell reverts, but unlike the duplicate case, execution continues and
			// changed is still set.
			if (ocn.toBoolean() && !ocn.toString().equals(entity.getID()))
			{
				EclipseOptionPane.showErrorMessage("MaintEnt CustECommID 2", this, "  " +new_id + " is already assigned to customer : " + ocn);
				table.setValueAtAbsolute(old_id, row, 0, false);
			}
		}
		catch (Exception ex)
		{
			// A read failure is only logged; the edit stays and still counts as a change.
			LOGGER.error("Failed to read the EDI.ISA record.", ex);
		}
		changed = true;
	}

	/**
	 * Stays CANCEL until a save happens through the menu or the close prompt.
	 */
	private String ret_val = CANCEL;

	public String getReturnValue() { return ret_val; }

	private boolean changed = false;

	public void save()
	{
		EDynArray e = new EDynArray();
		// Builds a fresh list from the nonblank rows, appending each at position -1, so blank rows
		// are dropped and the order follows the table.
		for ( int i = 0; i < table.getRowCount(); i++ )
		{
			if ( !table.getIDValueAt(i, 0).equals("") )
			{
				e.set(1, -1, table.getIDValueAt(i, 0));
			}
		}
		entity.setField(Entity.EC_IDS, e);
	}

	public void actionPerformed(ActionEvent e)
	{
		if ( e.getActionCommand().equals("Save") )
		{
			// Save with no pending edits does nothing and leaves ret_val as it was.
			if ( changed )
			{
				save();
				ret_val = OK;
				changed = false;
			}
		}
		else if ( e.getActionCommand().equals("Exit") )
		{
			closeWindow();
		}
	}
	/**
	 * With no changes, closing goes ahead. With changes, Yes saves and returns OK, No returns
	 * CANCEL even after an earlier menu save, and any other answer keeps the window open.
	 */
	public boolean windowCloseAllowed()
	{
		if( changed )
		{
			int op = EclipseOptionPane.showSaveDialog(this);
			if( op == EclipseOptionPane.YES_OPTION )
			{
				save();
				ret_val = OK;
				return true;
			}
			else if (op == EclipseOptionPane.NO_OPTION)
			{
				ret_val = CANCEL;
				return true;
			}
			return false;
		}
		return true;
	}
}
