/*
 * Presents a table of branches where each row's strategic pricing flag and branch type can be
 * edited. Rows are loaded from the SPRC.MAINT.GET.BR.DATA subroutine the first time the pane is
 * selected, and the whole table is written back through SPRC.MAINT.UPD.BR.DATA. Popup items and
 * the File menu's Save item reach actionPerformed, which routes to enable, disable or save, while
 * cell edits arrive through inputValueChanged. The changed flag and originalValue are the shared
 * state: edits set the flag, and a successful save clears it and replaces originalValue. Leaving
 * the pane or closing the window while the flag is set offers save, discard (restoring
 * originalValue) or cancel.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class SprcBranchSettings extends Switchable implements ActionListener, TableInputChangeListener
{
	private EclipseTable		branchTable;
	/**
	 * Set after the first load attempt, so later selections don't reload and overwrite edits in
	 * the table.
	 */
	private boolean				dataLoaded;
	private Logger logger = Logger.getLogger(SprcBranchSettings.class);

	/**
	 * True while the table holds edits not yet saved; windowCloseAllowed prompts only when it is
	 * set.
	 */
	private boolean changed;
	
	/**
	 * Table contents as last loaded or successfully saved; they are put back into the table when
	 * the user discards changes.
	 */
	private EDynArray originalValue;
	
	public SprcBranchSettings()
		{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		add(createTable(), BorderLayout.CENTER);

		dataLoaded 	= false;
		changed		= false;
		}
	
	private Container createTable()
		{
		// Columns by index: 0 is the read-only branch, 1 is the enabled checkbox holding "1" or
		// "0", and 2 is the branch type, chosen from blank, Retail or Warehouse.
		EclipseTableColumn[] cols = {
				TableColumnFactory.createReadOnlyColumn("Branch", false, 8),
				TableColumnFactory.createCheckBoxColumn("Strategic Pricing Enabled", 25),
				TableColumnFactory.createInputTableColumn("Branch Type", new DataValidation(",Retail,Warehouse"), -1, true, false, 10)
				
		};
		
		branchTable = new EclipseTable(cols, false, true);
		branchTable.setHelpID("sprcBranchTable");

		// Each popup label is also the action command that actionPerformed parses, so renaming one
		// changes which branches it affects.
		branchTable.addPopupItem("Enable Selected Branches", this, true, false);
		branchTable.addPopupItem("Enable All Branches", this, true, false);
		branchTable.addPopupItem("Disable Selected Branches", this, true, false);
		branchTable.addPopupItem("Disable All Branches", this, true, false);
		
		branchTable.addTableInputChangeListener(this);
		
		return branchTable.getScrollContainer();
		}

	@Override
	protected void wasSelected() 
		{
		// The load runs only on the first selection.
		if(!dataLoaded)
			{
			loadBranchData();
			dataLoaded = true;
			}		
		}
	
	@Override
	protected boolean willBeDeselected()
		{
		// Switching away from this pane goes through the same save prompt as closing the window.
		return windowCloseAllowed();
		}

	@Override
	protected boolean windowCloseAllowed () 
		{
		boolean ok = true;
		
		if( changed )
			{
			int ans = EclipseOptionPane.showSaveDialog(getContentPane());
			
			// 6 = save, 1 = discard, 0 = cancel
			switch (ans)
				{
				// The cancel answer, or a save that fails, blocks leaving; any other unexpected answer
				// still allows it with the flag unchanged.
				case EclipseOptionPane.YES_OPTION:
					// saveBranchData clears changed only when the subroutine reports no error, so
					// a failed save leaves ok false and keeps the user here.
					saveBranchData();
					ok = !changed;
					break;
					
				case EclipseOptionPane.NO_OPTION:
					//replace table value with original
					branchTable.setData(this.originalValue);
					ok = true;
					changed=false;
					break;
					
				case EclipseOptionPane.CANCEL_OPTION:
					ok = false;
					changed=true;
					break;

				default: break;
				}
			}
		
		return ok;
		}
		
	@Override
	protected JMenuItem[] getAdditionalFileMenuItems() 
		{
		// Adds a Save entry with Ctrl+S; its label "Save" is the command actionPerformed matches.
		EMenuItem[] m = new EMenuItem[1];
		m[0] = new EMenuItem("Save");
		m[0].setMnemonic('S');
		m[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		m[0].addActionListener(this);
		return m;
		}
	
	private void loadBranchData()
		{
		try
			{	
			// Arg 0 returns the branch rows and arg 1 an error message, which is empty on success.
			EclipseSubroutine subr = new EclipseSubroutine("SPRC.MAINT.GET.BR.DATA",2);

			subr.call();
			
			String errMsg = subr.getArg(1);
			// An error is shown and logged, but the load still goes on, so whatever arg 0 holds
			// fills the table.
			if (!errMsg.equals(""))
				{
				EclipseOptionPane.showErrorMessage(
						"BR_LOAD_ERR",
						getContentPane(),
						errMsg);

				logger.error(errMsg);
				}

			EDynArray data = new EDynArray(subr.getArg(0));

			//save this off for potential restoration
			this.originalValue = new EDynArray(data);
			
			branchTable.setData(data);
			}
		catch (Exception e)
			{
			// An exception leaves the table and originalValue as they were; wasSelected still sets
			// dataLoaded afterwards, so the load is not retried.
			EclipseOptionPane.showErrorMessage("BR_LOAD_ERR",getContentPane(),"Error loading branch data: " + e.getMessage() );
			logger.error(e.getMessage(), e);
			}
		}
	

	private void saveBranchData()
		{
		try
			{
			EclipseSubroutine subr = new EclipseSubroutine("SPRC.MAINT.UPD.BR.DATA",2);

			// The whole table is sent, including rows that were not edited.
			subr.setArg(0, branchTable.getData());
			
			subr.call();
			
			String errMsg = subr.getArg(1);
			if (!errMsg.equals(""))
				{
				EclipseOptionPane.showErrorMessage(
						"BR_UPD_ERR",
						getContentPane(),
						errMsg);

				logger.error(errMsg);
				}

			// The flag is cleared and the saved data kept for restoring only when the subroutine
			// reported no error.
			if (errMsg.equals(""))
				{
				this.originalValue = new EDynArray(branchTable.getData());
				this.changed = false;
				}
			
			}
		catch (Exception e)
			{
			EclipseOptionPane.showErrorMessage("BR_UPD_ERR",getContentPane(),"Error loading branch data: " + e.getMessage());
			logger.error(e.getMessage(), e);
			}	
		}

	private void enableBranches(boolean selectedOnly)
		{
		int[] selRows = branchTable.getSelectedRows();

		int ct = branchTable.getRowCount();
		for (int i = 0; i < ct; i++)
			{
			// With selectedOnly false every row matches; otherwise binarySearch finds row i only
			// if selRows is in ascending order.
			if (!selectedOnly || Arrays.binarySearch(selRows, i) >= 0)
				{
				// Writes "1" into the checkbox column of the row.
				branchTable.setIDValueAt("1", i, 1, true);
				}
			}
		}

	private void disableBranches(boolean selectedOnly)
		{
		int[] selRows = branchTable.getSelectedRows();

		int ct = branchTable.getRowCount();
		for (int i = 0; i < ct; i++)
			{
			if (!selectedOnly || Arrays.binarySearch(selRows, i) >= 0)
				{
				branchTable.setIDValueAt("0", i, 1, true);
				}
			}
		this.changed=true;
		}

	@Override
	public void actionPerformed(ActionEvent e)
		{
		String cmd = e.getActionCommand();
		
		if (cmd.startsWith("Enable"))
			{
			// For example, "Enable Selected Branches" contains "Selected" and passes true, while
			// "Enable All Branches" passes false.
			enableBranches(cmd.indexOf("Selected") >= 0);
			}
		else if (cmd.startsWith("Disable"))
			{
			disableBranches(cmd.indexOf("Selected") >= 0);
			}
		else if (cmd.equals("Save"))
			{
			saveBranchData();
			}
		}

	/***********************************************************************************************************
	 * Watch for value changed so we can set the changed flag.
	 **********************************************************************************************************/
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) 
		{
		// Any edited cell marks the table changed, whatever its column.
		changed = true;
		
		if (evt.getColumn() == 1)
			{
			// For the checkbox column, checking a row fills an empty branch type with Warehouse
			// and keeps a type already chosen; unchecking clears the type.
			if( Tools.uniBoolean( evt.getNewID() ) )
				{
				if( branchTable.getIDValueAt(evt.getRow(), 2).equals("") )
					{
					branchTable.setIDValueAt("Warehouse", evt.getRow(), 2, false);
					}
				}
			else
				{
				branchTable.setIDValueAt("", evt.getRow(), 2, false);
				}
			}
		}
	}
