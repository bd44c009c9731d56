/*
 * Edits seven weekday ship-via entries, Sunday through Saturday, for one branch and zip code, in a
 * one-row table. The constructor keeps the caller's EDynArray, builds the table and status bar,
 * and fills the table only when the frame opens. Saving writes the table back into that same
 * EDynArray, so the caller sees the results through its own object. Cell edits set changed_flag,
 * which drives the Save command, the close prompt and getReturnValue.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class ZipAdvOverride extends ContentPane implements ActionListener, TableInputChangeListener
{

	public ZipAdvOverride(EDynArray advDelivDays, String zipId, String branch, boolean viewOnly)
	{
		super();
		this.advDelivDays = advDelivDays;
		this.branch = branch;
		this.zipId = zipId;
		// View-only must be set before createTable and createStatusBar run, because both check
		// isViewOnly.
		setViewOnly( viewOnly );
		setLayout(new BorderLayout());
		add(createTable(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		setPreferredSize(new Dimension(900, 200));
		setTitle("Zip Code Advance Delivery Override");
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// The data is loaded only once the frame has opened, not when the table is built.
		displayData();
	}
	
	protected Container createTable()
	{
		EclipseTableColumn[] col = new EclipseTableColumn[7];

		String[] days = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
				"Saturday" };
		Validation shipViaVal = new Validation( "SHIP.VIAS", "" );
		for (int i = 0; i < days.length; i++)
		{
			// All seven day columns share one Validation against SHIP.VIAS.
			col[i] = TableColumnFactory.createInputTableColumn( days[i], shipViaVal, -1, true, false, true );
		}

		table = new EclipseTable( col, false, false );
		table.addTableInputChangeListener( this );
		
		table.setEnterToTabMap();
		if (isViewOnly())
		{
			table.setEnabled(false);
		}
		
		addIDOnlyComponent( table );
		addViewOnlyComponent( table );

		return ( table.getScrollContainer() );
	}

	private void displayData()
	{
		EDynArray tableData = new EDynArray();
		// Copies positions 1 to 7 of the first attribute into a new array, giving one table row of
		// seven values in day order.
		for( int i = 1; i <= 7; i++)
		{
			tableData.set( 1, i, advDelivDays.get( 1, i ) );
		}
		table.setData( tableData );
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{

		String cmd = e.getActionCommand();

		if (cmd.equals("Save"))
		{
			// Save does nothing unless a cell has changed, and it clears the flag after saving.
			if (changed_flag)
			{
				saveData();
				changed_flag = false;
			}
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
	}
	
	@Override
	public void inputValueChanged(TableInputChangeEvent ev)
	{
		changed_flag = true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addExitItem( this );
		return menus;
	}

	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar status_bar = new EclipseStatusBar();

		JLabel vOnlyLabel = new JLabel("", JLabel.CENTER);
		vOnlyLabel.setForeground(Color.red);
		if (isViewOnly())
		{
			vOnlyLabel.setText("View Only");
		}

		JLabel branchLabel = new JLabel("", JLabel.CENTER);
		branchLabel.setText("Branch: " + branch );
		
		JLabel zipLabel = new JLabel("", JLabel.CENTER);
		zipLabel.setText("Zip Code: " + zipId );

		status_bar.add("", branchLabel, 8, 0.25);
		status_bar.add("", zipLabel, 10, 0.25);
		status_bar.add("", vOnlyLabel, 5, 0.25);
		status_bar.add("", new JLabel(), 12, 0.50);

		return status_bar;
	}

	public void saveData()
	{
		if( isViewOnly() )
		{
			return;
		}
		updateDeliveryDays();
	}

	protected void updateDeliveryDays()
	{
		// The caller's array is emptied first, so only the values read back from the table remain
		// in it.
		advDelivDays.setValue( "" );
		EDynArray overrideInfo = null;
		overrideInfo = table.getData();
		for( int i = 1; i <= table.getColumnCount(); i++ )
		{
			// Takes the first sub-value of each column in row 1 and stores it at the matching
			// position of the first attribute.
			String override = overrideInfo.get( 1, i, 1 ).toString();
			advDelivDays.set( 1, i, override );
		}
	}

	@Override
	public String getReturnValue()
	{
		String return_val = "";

		// The return value is "save" only while changed_flag is set. A menu Save clears the flag,
		// but a save chosen at the close prompt leaves it set.
		if (changed_flag)
			return_val = "save";
		
		return return_val;
	}

	@Override
	public boolean windowCloseAllowed()
	{

		boolean closeWindow = true;

		if (changed_flag)
		{
			// Discarding clears the flag so the window can close. Saving writes the data and
			// allows the close. Any other answer keeps the window open.
			int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);

			// 1 = discard changes, 6 = save changes, anything else cancels closing
			if (ans == EclipseOptionPane.NO_OPTION)
			{
				changed_flag = false;
			}
			else if (ans == EclipseOptionPane.YES_OPTION)
			{
				saveData();
			}
			else
			{
				closeWindow = false;
			}
		}

		return closeWindow;
	}

	private static final long serialVersionUID = 1L;

	private EclipseTable table;

	private String branch;

	private String zipId;

	private EDynArray advDelivDays;

	private boolean changed_flag;

}
