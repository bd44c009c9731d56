/*
 * Lets the user mark each of five tax jurisdiction levels as taxable in a check box table, working
 * on a copy of the caller's array. frameOpened loads the copy into the table. OK writes the table
 * back and returns OK only if a cell changed; otherwise CANCEL is returned. Callers read the
 * result through getData.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class TaxJurisExemptionsOverride extends ContentPane implements TableInputChangeListener
{
	protected EDynArray data;
	
	public static final String OK = "ok";
	public static final String CANCEL = "cancel";
	
	public TaxJurisExemptionsOverride(EDynArray data, boolean vonly)
	{
		view_only = vonly;
		// Copying through toString keeps the caller's array untouched while the table is edited.
		this.data = new EDynArray(data.toString());
	}
	
	protected EclipseTable table;
	
	public void initContent()
	{
		createTable();

		setLayout(new BorderLayout());
		
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(new EButton("OK", "OK", 'O', this));
		p.add(new EButton("Cancel", "Cancel", 'C', this));
		
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
		
		setTitle("Jurisdiction Exemptions");
	}
	
	protected void createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Jurisdiction Level", false, 20);
		cols[1] = TableColumnFactory.createCheckBoxColumn("Taxable", true, 10);
		
		table = new EclipseTable(cols, false);
		// Row order differs from data order: rows State, County, City, County Local, City Local
		// map to positions 1, 3, 2, 4, 5.
		table.addRow(new EDynArray("State"));
		table.addRow(new EDynArray("County"));
		table.addRow(new EDynArray("City"));
		table.addRow(new EDynArray("County Local"));
		table.addRow(new EDynArray("City Local"));
		
		table.setVisibleRowCount(5);
		table.addTableInputChangeListener(this);
		addViewOnlyComponent(table);
	}

	protected boolean changed;
	
	public void inputValueChanged(TableInputChangeEvent e)
	{
		changed = true;
	}
	
	public void frameOpened(EclipseFrameEvent e)
	{		
		// Each row's check box is loaded from its data position with the same mapping that OK uses
		// when writing back.
		Object[] jurisdictionLevels = new Object[table.getRowCount()];
		
		jurisdictionLevels[0]=data.toString(1,1);
		jurisdictionLevels[1]=data.toString(1,3);
		jurisdictionLevels[2]=data.toString(1,2);
		jurisdictionLevels[3]=data.toString(1,4);
		jurisdictionLevels[4]=data.toString(1,5);
		
		for (int i=0; i<table.getRowCount(); i++)
		{
			table.setValueAtAbsolute(jurisdictionLevels[i], i, 1, false);
		}
		
		// View-only state is applied after the values are loaded.
		setViewOnly(view_only);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK")) {
			
			if (changed)
			{
				// The array is cleared first, so anything beyond the five values is dropped from
				// the result.
				data.setValue("");
				data.set(1,1,table.getIDValueAt(0,1));
				data.set(1,3,table.getIDValueAt(1,1));
				data.set(1,2,table.getIDValueAt(2,1));
				data.set(1,4,table.getIDValueAt(3,1));
				data.set(1,5,table.getIDValueAt(4,1));
	
				setReturnValue(OK);
				closeWindow();
			}
			else
			{
				// An unchanged table is reported as CANCEL, so callers keep their original data.
				setReturnValue(CANCEL);
				closeWindow();
			}
		}
		else if (e.getActionCommand().equals("Cancel"))
		{
			setReturnValue(CANCEL);
			closeWindow();
		}
	}
	
	/**
	 * Returns the copy, which holds edited values only after OK with changes.
	 */
	public EDynArray getData()
	{
		return data;
	}
}
