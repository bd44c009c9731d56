/*
 * Edits a commission plan's collection-day ranges in a three-column table: a read-only range
 * minimum, an editable maximum and a commission percent. Ranges live in attribute 12 of the shared
 * plan record, with subvalue 1 as the minimum and subvalue 2 as the maximum, and percents live in
 * attribute 13, one value per row. Edits are written into the record as they happen, so a clone
 * taken at construction lets Cancel undo them, while OK rebuilds both attributes from the table
 * and reports OK through getReturnValue. frameOpened fills the table through display, and display
 * runs again after each maximum edit to show the recomputed minimums.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class UserCommByCollectionDays extends ContentPane implements InputChangeListener  {
	private EclipseTable table;
	private EDynArray plan_record; //plan_record is an instance of the pln record.
	private EDynArray m_originalPlanRecord;		// restored if cancelled.

	public UserCommByCollectionDays(EDynArray plan_record)
	{
		this.plan_record = plan_record;  
		// The clone must be taken before the table is shown, because inputValueChanged writes
		// straight into the caller's record.
		m_originalPlanRecord = plan_record.clone();
	}
	public void initContent()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createNumberColumn("Day Range Minimum", 0,0, true, 30);
		// Minimums are derived from the previous row's maximum in inputValueChanged, so users
		// cannot type them.
		cols[0].setEditable(false);
		cols[1] = TableColumnFactory.createNumberColumn("Day Range Maximum", 0,0, true, 30);
		cols[2] = TableColumnFactory.createNumberColumn("Commission %", 2,0, true, 20);
		table = new EclipseTable(cols);
		table.addTableInputChangeListener(this);
		table.setVisibleRowCount(6);
		table.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent e) {
				changed = true;
			}
		});
		table.setEnterToTabMap();
		table.setHelpID("comissionTable");
		this.setLayout(new BorderLayout());
		this.add(table.getScrollContainer(), BorderLayout.CENTER);
		JPanel p = new JPanel(new FlowLayout() );
		p.add(new EButton("", "OK", 'O', this));
		p.add(new EButton("", "Cancel", 'C', this));
		this.add(p, BorderLayout.SOUTH);
		this.setTitle("Commission % by Collection Days");
	}
	public void frameOpened(EclipseFrameEvent e) {
		display();
	}
	public void display()
	{
		// The table gets one row per value of attribute 12, so a percent in attribute 13 with no
		// matching range is not shown.
		int ct = plan_record.dcount(12); 
		EDynArray tbl_data = new EDynArray();
		for (int i=1; i<= ct; i++) 
		{
			tbl_data.set(i, 1, plan_record.toString(12, i, 1));
			tbl_data.set(i, 2, plan_record.toString(12, i, 2));
			tbl_data.set(i, 3, plan_record.toString(13, i));
		}
		table.setData(tbl_data);
	}
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Cancel"))
		{
			if ( changed )
			{
				// Only the two edited attributes are copied back; the record object is still the
				// caller's instance.
				plan_record.set( 12, m_originalPlanRecord.get(12) );
				plan_record.set( 13, m_originalPlanRecord.get(13) );
			}
			closeWindow();
		}
		else if (e.getActionCommand().equals("OK"))
		{
			if (changed)
			{
				// Clearing first drops rows the user emptied. Rows with a blank minimum are
				// skipped, but kept rows still use their table position i+1, so positions are not
				// compacted.
				plan_record.set(12, ""); 
				plan_record.set(13, ""); 
				for (int i=0; i< table.getRowCount(); i++)
				{
					if (!(table.getIDValueAt(i, 0)).equals(""))
					{
						plan_record.set(12, i+1, 1, table.getIDValueAt(i, 0));
						plan_record.set(12, i+1, 2, table.getIDValueAt(i, 1));
						plan_record.set(13, i+1, table.getIDValueAt(i, 2));
					}
				}
				// ret_val stays CANCEL when OK is pressed with no edits, so callers see OK only
				// when the record was rewritten.
				ret_val = OK;
			}
			closeWindow();
		}
	}
	public String getReturnValue()
	{
		return ret_val;
	}
	public void inputValueChanged(TableInputChangeEvent ev)
	{
		changed= true;
		int row       = ev.getRow();
		int col       = ev.getColumn();
		String new_id = ev.getNewID();
		if (col == 2)
		{
			// Percent edits need no check and go straight into this row's value in attribute 13.
			plan_record.set(13, row+1, new_id);	
		}
		else if (col == 1)
		{  
			if (table.getValueAt(row,0).equals(""))
			{
			   // A blank minimum is treated as 0, so the first range starts at day 0 and the
			   // comparison below has a number to use.
			   table.setValueAtAbsolute("0", row, 0, false);
			   plan_record.set(12, row+1, 1, "0");
			}
			int prev_val = Tools.uniInt(table.getIDValueAt(row, 0));
			// For example, a minimum of 31 and a new maximum of 31 fail here; the old value goes
			// back into both the table and the record before returning.
			if (Tools.uniInt(new_id) <= prev_val)
			{
				EclipseOptionPane.showErrorMessage("value_err", this , "Value must be greater than the previous value");
				table.setValueAtAbsolute(ev.getOldID(), row, col, false);
				plan_record.set(12, row+1, 2, ev.getOldID());
				return;
			}
			// The following row's derived minimum (this maximum + 1) must stay below that row's
			// existing maximum.
			if (row+2 <= plan_record.dcount(12) && !plan_record.toString(12, row+2, 2).equals("")
				&& Tools.uniInt(new_id) + 1 >= plan_record.toInt(12, row+2, 2))
			{
				EclipseOptionPane.showErrorMessage("value_err", this , "Value must be less than the next value");
				table.setValueAtAbsolute(ev.getOldID(), row, col, false);
				plan_record.set(12, row+1, 2, ev.getOldID());
				return;
			}
			plan_record.set(12, row+1, 2, new_id);
			// With ranges 0-30 and 31-9999, changing the first maximum to 45 passes both checks
			// and the loop sets the second minimum to 46. The last maximum is still 9999, so no
			// row is added.
			int rows = plan_record.dcount(12);
			// each range starts one day after the previous range's maximum
			for (int i=2; i <= rows; i++)
			{
				int days = plan_record.toInt(12, i-1, 2);
				plan_record.set(12, i, 1, days+1);
			}
			// keep an open-ended last range up to 9999 days
			if (plan_record.toInt(12, rows, 2) != 9999)
			{
				int days   = plan_record.toInt(12, rows, 2);
				plan_record.set(12, rows+1, 1, days+1);
				// A single range of 0-60 gains a second row of 61-9999 here.
				plan_record.set(12, rows+1, 2, "9999");
			}
			display();
		}
	}
	private String ret_val = CANCEL;
	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";
	private boolean changed = false;
}
