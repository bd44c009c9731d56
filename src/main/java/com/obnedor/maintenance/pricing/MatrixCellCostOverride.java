/*
 * A panel holding a five-column override table (Mode, Effective Date, Basis, Formula, Code) for
 * four modes: Default Comm, Default COGS, Direct Comm and Direct COGS. setTableData inserts the
 * mode labels before handing data to the table, and getTableData deletes them again on the way
 * out. lostFocusAllowed blocks leaving the panel when the MATRIX.COST.OVRD.CODE control record
 * requires a code and a row has a basis or formula but no code. Edits set the changed flag, which
 * callers read through wasChanged.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.PromptsManager;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.FormulaValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Container;

import javax.swing.JPanel;

public class MatrixCellCostOverride extends JPanel implements TableInputChangeListener
{
	private EclipseTable override_table;
	private EDynArray table_data;
	private EDynArray valid_basis;
	private ContentPane parent;

	/**
	 * The shorter constructors default to empty table data and delegate to the full constructor.
	 */
	public MatrixCellCostOverride (ContentPane parent)
	{
		this (parent, new EDynArray (), new EDynArray ());
	}

	public MatrixCellCostOverride (ContentPane parent, String valid_basis)
	{
		this (parent, new EDynArray (), new EDynArray (valid_basis));
	}

	public MatrixCellCostOverride (ContentPane parent, EDynArray valid_basis)
	{
		this (parent, new EDynArray (), valid_basis);
	}

	public MatrixCellCostOverride (ContentPane parent, EDynArray table_data, String valid_basis)
	{
		this (parent, table_data, new EDynArray (valid_basis));
	}

	/**
	 * Commas in the basis list are replaced before buildTable, which hands that list to the Basis
	 * column's validation; the initial selection is row 0, column 2 (Basis).
	 */
	public MatrixCellCostOverride (ContentPane parent, EDynArray table_data, EDynArray valid_basis)
	{
		valid_basis.change (',', '\u00fd');
		this.parent = parent;
		this.table_data = table_data;
		this.valid_basis = valid_basis;
		buildTable ();
		ccode_req = Tools.uniBoolean (Tools.readControlRecord ("MATRIX.COST.OVRD.CODE"));
		override_table.selectCellAt (0, 2);
	}

	/**
	 * Rows can't be added or deleted, and Enter moves between cells like Tab. If deleting row 4
	 * throws, the error is only logged, and construction continues.
	 */
	private void buildTable ()
	{
	    EclipseTableColumn [] columns = new EclipseTableColumn [5];
	    columns [0] = TableColumnFactory.createReadOnlyColumn ("Mode", false);
		columns [1] = TableColumnFactory.createDateColumn ("Effective Date", true, 12);
		columns [2] = TableColumnFactory.createInputTableColumn("Basis", new DataValidation (valid_basis, valid_basis), 12, true, false, true, 20);
		columns [3] = TableColumnFactory.createInputTableColumn("Formula", new FormulaValidation (parent, true), 15, true, false, true, 40);
		columns [4] = TableColumnFactory.createInputTableColumn("Code", new ControlValidation ("VALID.COST.OVRDS"), 12, true, false, true, 20);
	    override_table = new EclipseTable (columns);
	    setTableData (table_data);
	    override_table.setNewDeleleteOk (false);
	    override_table.setEnterToTabMap ();
	    override_table.addTableInputChangeListener (this);
	    try
	    {
	    	override_table.deleteRow (4);
		}
		catch (Exception e)
		{
			LOGGER.error("Failed to delete the row from the table.", e);
		}
	}

	public Container getTable ()
	{
		return override_table.getScrollContainer ();
	}

	/**
	 * Only replaces the field; the Basis column's DataValidation built in buildTable keeps the
	 * list it was given.
	 */
	public void setValidBasis (EDynArray valid_basis)
	{
		this.valid_basis = valid_basis;
	}

	/**
	 * Inserts the four mode labels as value 1 of attributes 1 to 4.
	 */
	public void setTableData(EDynArray table_data)
	{
		EDynArray temp_array = table_data.insert(1, 1, "Default Comm");
		temp_array = temp_array.insert(2, 1, "Default COGS");
		temp_array = temp_array.insert(3, 1, "Direct Comm");
		temp_array = temp_array.insert(4, 1, "Direct COGS");
		override_table.setData(table_data);
	}

	public void setEditable(boolean edit_ok)
	{
		override_table.setEditable(edit_ok);
	}

	public boolean isEditable()
	{
		return override_table.isEditable();
	}

	public boolean wasChanged ()
	{
		return changed;
	}

	/**
	 * Deletes value 1 of attributes 1 to 4 from the table's data before returning it.
	 */
	public EDynArray getTableData ()
	{
		EDynArray temp_array = override_table.getData();
		temp_array.delete(1, 1);
		temp_array.delete(2, 1);
		temp_array.delete(3, 1);
		temp_array.delete(4, 1);
		return temp_array;
	}

	/**
	 * A panel that is not editable may always lose focus. Otherwise, fields 3, 4 and 5 of rows 1
	 * to 4 are read as basis, formula and code. For example, if row 2 has a formula but no code,
	 * prompt %498 is shown, cell (1, 4) is selected and the method returns false.
	 */
	public boolean lostFocusAllowed ()
	{
		if (isEditable ())
		{
			for (int i = 1; i < 5; i++)
			{
				String basis = override_table.getData ().get (i, 3, 1).toString ();
				String formula = override_table.getData ().get (i, 4, 1).toString ();
				String ccode = override_table.getData ().get (i, 5, 1).toString ();
				String msg = "Override Code Required";

				if (ccode_req && ccode.equals ("") && (!basis.equals ("") || !formula.equals ("")))
				{
					switch (i)
					{
						case 1:
							msg = PromptsManager.getPrompt ("%497");
							break;
						case 2:
							msg = PromptsManager.getPrompt ("%498");
							break;
						case 3:
							msg = PromptsManager.getPrompt ("%499");
							break;
						case 4:
							msg = PromptsManager.getPrompt ("%500");
							break;
						default:
							msg = "Override Code Required.";
							break;
					}
					EclipseOptionPane.showErrorMessage ("lostFocusAllowed", parent, msg);
					override_table.selectCellAt (i - 1, 4);
					return false;
				}
			}
		}

		return true;
	}

	// TableInputChangeListener implementation

	public void inputValueChanged (TableInputChangeEvent evt)
	{
		changed = true;
	}

	/**
	 * Set by any cell edit; nothing in this class resets it.
	 */
	private boolean changed = false;
	/**
	 * Read from the MATRIX.COST.OVRD.CODE control record in the constructor.
	 */
	private boolean ccode_req = false;
	private static final Logger LOGGER = Logger.getLogger (MatrixCellCostOverride.class);
}
