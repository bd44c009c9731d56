/*
 * Edits the VALID.SVIA.ROUTE.TYPES control record as a two-column table of ship-via route types
 * with a Default checkbox column. buildData reads the record and transposes it into rows.
 * inputValueChanged keeps at most one default, and only on rows that have a route. Before saving,
 * defaultCheck requires a default whenever any route exists, and saveImpl rebuilds the record as
 * two parallel attributes and writes it after a reason prompt.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import javax.swing.JPanel;

public class ValidShipViaRouteTypes extends ControlRecordEditor
{
	protected EclipseTable table;
	/**
	 * The record as read. It is passed to Tools.updateRecord alongside the new data.
	 */
	protected EDynArray controlRec;
	protected boolean changed;


	protected JPanel buildUI()
	{
		InputPanel myPanel = new InputPanel();

		createTable();
		buildData();
		myPanel.add(table.getScrollContainer(), 5);
		setTitle("Valid Ship Via Route Types");
		return(myPanel);
	}

	private void createTable()
	{
		EclipseTableColumn[] columns = createTableColumns();
		table = new EclipseTable(columns, true, false);
		table.setHelpID("shipViaTable");
		table.setEditabilityVerifier(new EditabilityVerifier()
		{
			// The Default cell (column 1) cannot be edited on a row whose route type is blank.
			public boolean verifyEditability(int row, int col)
			{
				boolean retVal = true;

				if (col == 1)
				{
					String routeVal = table.getIDValueAt(row, 0);
					if (routeVal.equals(""))
					{
						retVal = false;
					}
				}

				return(retVal);
			}
		});

		table.addTableInputChangeListener(this);
	}

	private EclipseTableColumn[] createTableColumns()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[2];

		cols[0] = TableColumnFactory.createInputTableColumn("Ship Via Route Type", null, 40, false, false, 40);
		cols[1] = TableColumnFactory.createCheckBoxColumn("Default");

		return(cols);
	}

	protected void buildData()
	{
		table.clearTable();

		controlRec = Tools.readControlRecord("", "VALID.SVIA.ROUTE.TYPES", false);
		// The record stores each column as an attribute. Transposing it makes each position into
		// one table row, and getNewRecord transposes back.
		EDynArray tblData = controlRec.transpose();
		table.setData(tblData);
	}


	public void inputValueChanged(TableInputChangeEvent e)
	{
		int row = e.getRow();
		int col = e.getColumn();
		String val = e.getNewID();
		String routeVal = table.getIDValueAt(row, 0);

		// Clearing a route type also clears its Default flag, so a blank row never carries the
		// default.
		if ((col == 0) && val.equals(""))
		{
			table.setValueAtAbsolute("", row, 1, false);
		}
		else if (col == 0)
		{
			table.setValueAt(val, row, col);
		}
		else if ((col == 1) && (! routeVal.equals("")))
		{
			// Ticking Default on a row with a route stores 1 there and blanks column 1 on every
			// other row that has a route. For example, if A is the default and the user ticks B, B
			// becomes 1 and A is cleared.
			table.setValueAtAbsolute(Integer.valueOf(1), row, col);

			for(int clrit=0; clrit < table.getRowCount(); clrit++)
			{
				String valChk = table.getIDValueAt(clrit, 0);

				if ((row != clrit) && (! valChk.equals("")))
				{
					table.setValueAtAbsolute("", clrit, col, false);
				}
			}
		}
		else if (routeVal.equals(""))
		{
			table.setValueAtAbsolute("", row, 1, false);
		}

		// Set for every event, including ones the branches above ignore, so defaultCheck validates
		// once anything has been touched.
		changed = true;
	}


	protected int saveImpl()
	{
		if (! defaultCheck())
		{
			// Returns 1, without a reason prompt, when defaultCheck rejects the data.
			return(1);
		}

		StringBuffer reason = new StringBuffer();
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Route Type Change", this, false, reason);
		if (reasonRetVal==EclipseOptionPane.YES_OPTION)
		{
			String changeReason = reason.toString();
			if (changeReason.equals(""))
			{
				changeReason = "**";
			}

			EDynArray route_data = new EDynArray();
			EDynArray save_data = table.getData();
			int rct = save_data.dcount();

			// Builds attribute 1 from the route types and attribute 2 from the default flags,
			// placing each row's values at value position i, for i from 1 to one less than dcount.
			for(int i=1; i < rct; i++)
			{
				route_data.set(1, i, save_data.get(i, 1, 1));
				route_data.set(2, i, save_data.get(i, 2, 1));
			}

			Tools.updateRecord(this, controlID, route_data, controlRec, false, changeReason, "CONTROL", false, true);

			reasonRetVal = 3;
		}

		return(reasonRetVal);
	}


	protected boolean defaultCheck()
	{
		boolean anyData = false;

		if (changed)
		{
			int ct = table.getRowCount();

			// Any row with a default passes at once. Otherwise, if some row has a route, saving is
			// blocked. A table with no routes passes, as does an unchanged one.
			for(int i=0; i < ct; i++)
			{
				String routeChk = table.getIDValueAt(i, 0);
				String defaultChk = table.getIDValueAt(i, 1);

				if (! defaultChk.equals(""))
				{
					return(true);
				}
				if (! routeChk.equals(""))
				{
					anyData = true;
				}
			}

			if (anyData)
			{
				EclipseOptionPane.showErrorMessage("dflt_error", this, "A Default must be selected!");
				return(false);
			}
			else
			{
				return(true);
			}
		}
		else
		{
			return(true);
		}
	}

	public EDynArray getNewRecord()
	{
		EDynArray saveData = table.getData();
		EDynArray returnData = saveData.transpose();
		return(returnData);
	}
}
