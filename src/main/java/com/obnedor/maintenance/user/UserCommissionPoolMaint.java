/*
 * Maintains a pooled commission plan as a list of salespeople and their shares, held in the record
 * as parallel multivalues: attribute 10 for salesperson initials and attribute 11 for percents.
 * The table is filled from the record when the frame opens and is written back only on OK, after
 * checkTotal confirms the shares add up to exactly 10000, the value the error text equates with
 * 100%. Each percent edit runs validateCommissionTotal, which warns as soon as the running sum
 * goes over that value. Cancel closes the window without touching the record.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class UserCommissionPoolMaint extends ContentPane
{
	private EclipseTable table;
	private EDynArray rec; 

	public UserCommissionPoolMaint(EDynArray rec)
	{
		this.rec = rec;
	}
	public void initContent()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createInputTableColumn("Salesperson", new Validation("INITIALS","MCU")
				, -1, true, false, true, 20); 
		cols[1] = TableColumnFactory.createNumberColumn("Commission %", 3,2,2, true, 20);
		table = new EclipseTable(cols);
		table.setVisibleRowCount(6);
		table.setEditabilityVerifier(new EditabilityVerifier()
		{
			public boolean verifyEditability(int row, int col)
			{
				// A percent can only be entered on a row that already has a salesperson, so every
				// percent that counts belongs to a named person.
				if ( (col==1) && (table.getIDValueAt(row, 0)).equals("") )
					return false;
				return true;
			}
		});
		table.addTableInputChangeListener(new TableInputChangeListener()
		{
			public void inputValueChanged(TableInputChangeEvent e)
			{
				changed = true;
				if( e.getColumn() == 1 )
				{
					validateCommissionTotal();
				}
			}
		});
		table.setEnterToTabMap();
		table.setHelpID( "commissionTable" );
		
		this.setLayout(new BorderLayout());
		this.add(table.getScrollContainer(), BorderLayout.CENTER);
		JPanel p = new JPanel(new FlowLayout() );
		p.add(new EButton("", "OK", 'O', this));
		p.add(new EButton("", "Cancel", 'C', this));
		this.add(p, BorderLayout.SOUTH);
		this.setTitle("Pooled Commission Plan Maintenance");
	}
	public void frameOpened(EclipseFrameEvent e)
	{
		display();
	}
	
	public void display()
	{
		int ct = rec.dcount(10);
		EDynArray tbl_data = new EDynArray();
		for (int i=1; i<= ct; i++)
		{
			tbl_data.set(i, 1, rec.toString(10, i));
			tbl_data.set(i, 2, rec.toString(11, i)); 
		}
		table.setData(tbl_data);
	}
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Cancel"))
			closeWindow();
		else if (e.getActionCommand().equals("OK"))
		{
			if (checkTotal())
			{
				if (changed)
				{
					// Both attributes are cleared and then refilled from non-blank rows using a
					// separate index, so blank table rows are compacted out; for example, rows A,
					// blank, B become values 1 and 2.
					rec.set(10, "");
					rec.set(11, "");
					int index = 1;
					for (int i=0; i< table.getRowCount(); i++)
					{
						if (!(table.getIDValueAt(i, 0)).equals(""))
						{
							rec.set(10, index, table.getIDValueAt(i, 0));
							rec.set(11, index, table.getIDValueAt(i, 1));
							index++;
						}
					}
					// ret_val becomes OK only when something was edited and saved.
					ret_val = OK;
				}
				closeWindow();
			}
		}
	}
	public String getReturnValue()
	{
		return ret_val;
	}
	protected boolean validateCommissionTotal()
	{
		int commissionTotal = 0;
		for( int i = 0; i< table.getRowCount(); i++ )
		{
			if( !(table.getIDValueAt( i, 0 )).equals( "" ) )
			{
				// Rows without a salesperson are left out of the sum.
				commissionTotal += Tools.uniInt(table.getIDValueAt( i, 1 ));
			}
		}
		// For example, shares of 6000 and 5000 total 11000 and trigger the warning, but the edit
		// itself is kept.
		if (commissionTotal > 10000)
		{
			EclipseOptionPane.showErrorMessage( "validateCommissionTotal", this, 
					"Total Percentage Greater Than 100%" );
			return false;
		}
		else
			return true;
	}

   protected boolean checkTotal()
	{
		int tot = 0;
		boolean there_user = false;
		for (int i=0; i< table.getRowCount(); i++)
		{
			if (!(table.getIDValueAt(i, 0)).equals(""))
			{
				tot += Tools.uniInt(table.getIDValueAt(i, 1));
				there_user = true;
			}
		}
		// An empty table passes, so saving with no salespeople clears both attributes. Shares of
		// 6000 and 4000 make 10000 and also pass.
		if (there_user && (tot != 10000) )
		{
			EclipseOptionPane.showErrorMessage("checkTotal", this, "Total Percentage Does Not Equal to 100%");
			// On false the window stays open so the user can correct the shares.
			return false;
		}
		return true;
	}

	private String ret_val = CANCEL;
	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";
	private boolean changed = false;
}
