/*
 * Maintains a list of closed dates, either company-wide (branch "ALL", CONTROL record DAYS.OFF) or
 * per branch (CONTROL.BR record DAYS.OFF~ plus the branch ID). Choosing a branch runs loadContent,
 * which reads the values of field 1 into a Date/Day table. Edits to the date column are checked to
 * keep the dates strictly ascending, and the weekday is filled in. The changed flag is set by
 * edits, row inserts, deletes and Clear, and it makes saveImpl ask about saving before a branch
 * switch, a menu save or closing. saveData writes the non-empty dates back to the branch's record.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class BusinessClosedDays extends ContentPane
{
	private static final long serialVersionUID = -9169959813466028493L;
	private static final Logger LOGGER = Logger.getLogger(BusinessClosedDays.class);

	private EclipseTableColumn[]    cols;
	private EclipseTable            table;
	private BranchInputField        branch;
	private EMenu[]                 menu;

	public void actionPerformed(ActionEvent evt)
	{
		String cmd;
		EDynArray oldData;

		cmd = evt.getActionCommand();
		if (cmd.equals("Exit"))
		{
			super.closeWindow();
		}
		else
		{
			if (cmd.equals("Save"))
			{
				String brId = branch.getDisplayString();
				// Save does nothing while the branch field is empty, since there is no record to
				// write to.
				if (!brId.isEmpty())
					saveImpl(brId);
			}
			else if (cmd.equals("Clear"))
			{
				// The old data is compared with the emptied table, so clearing a list that is
				// already empty does not mark the screen changed.
				oldData = table.getData();
				table.setData(new EDynArray());
				if (!table.getData().equals(oldData))
					changed = true;
			}
		}
	}

	private void createTable()
	{
		cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createDateColumn("Date");
		cols[1] = TableColumnFactory.createReadOnlyColumn("Day", false);
		table = new EclipseTable(cols, true, false)
		{
			private static final long serialVersionUID = 1L;

			protected void createInsDelActions()
			{
				insert_row_action = new AbstractAction("Insert Row")
				{
					private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent e)
					{
						int row = BusinessClosedDays.this.table.getSelectedRow();
						// Insert only acts when the selected row already holds a date, so blank
						// rows cannot pile up.
						if (!BusinessClosedDays.this.table.getIDValueAt(row, 0).isEmpty())
						{
							insertRow(BusinessClosedDays.this.table.getSelectedRow());
							BusinessClosedDays.this.changed = true;
						}
					}
				};
				delete_row_action = new AbstractAction("Delete Row")
				{
					private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent e)
					{
						deleteRow(BusinessClosedDays.this.table.getSelectedRow());
						BusinessClosedDays.this.changed = true;
					}
				};
			}
		};
		
		table.addTableInputChangeListener(this);
		table.setHelpID("closedDaysTbl");
		
	}

	/**
	 * The screen always opens on the company-wide list.
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		branch.setValue("ALL");
		loadContent("ALL");
	}

	public Component[] getExternalMenus()
	{
		menu = new EMenu[1];

		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].setParentPane(this);
		menu[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
		menu[0].addItem("Clear", KeyEvent.VK_C, 0, this, true, false);
		menu[0].addSeparator();
		menu[0].addExitItem(this);

		return menu;
	}
	
	/**
	 * Converts the internal date with the "DWA" conversion. If the session call fails, the Java
	 * date's toString is shown in the Day column instead and the error is logged.
	 */
	private String getWeekDay(String eclipseDate){
		String weekDay = "";
		try{
			weekDay = Tools.oconv(eclipseDate, "DWA");
		}
		catch (SessionException e){
			weekDay = ToolsDateTime.convertDateEclipseToJava(eclipseDate).toString();
			LOGGER.error("Failed to complete call to oconv.", e);
		}
		return weekDay;
	}

	public String getTitle(){ return "Business Closed Days"; }
	public boolean hasExternalMenus(){ return true; }

	public void initContent()
	{
		InputPanel topPanel;

		branch = new BranchInputField("branchFld", 20, 4, false, false);

		branch.addInputChangeListener(this);

		topPanel = new InputPanel();
		topPanel.add("Branch", branch);

		createTable();

		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);

		// The flag is reset after building, so setup steps do not count as user edits.
		changed = false;
	}

	public void inputValueChanged(InputChangeEvent evt)
	{
		String brId, oldBrId;

		if (evt.getSource().equals(branch))
		{
			brId = evt.getNewDisplayString();
			oldBrId = evt.getOldDisplayString();
			
			// An empty old branch means nothing was loaded, so there is nothing to save and the new
			// branch is simply loaded.
			// If the save prompt is cancelled or fails, the previous branch is put back without
			// firing another change event.
			if (!oldBrId.isEmpty())
			{
				if (saveImpl(oldBrId))
				{
					// Clearing the branch field empties the table instead of loading a record.
					if (brId.isEmpty())
						table.setData(new EDynArray());
					else
						loadContent(brId);
				}
				else
					branch.setValue(evt.getOldID(), evt.getOldDisplayString(), false);
			}
			else if (!brId.isEmpty())
				loadContent(brId);
		}
	}

	public void inputValueChanged(TableInputChangeEvent evt)
	{	
		int row = evt.getRow();
		int col = evt.getColumn();
		
		if (col == 0)
		{
			String errorMsg = "";
			String newDate = evt.getNewID();
			// Neighbouring dates are empty at the table edges; the next row can also be the blank
			// row waiting for input.
			String preDate = row > 0 ? table.getIDValueAt(row - 1, col) : "";
			String postDate = row < table.getRowCount() - 1 ? table.getIDValueAt(row + 1, col) : "";
			String preDateDisplay = "";
			String postDateDisplay = "";
			
			try
			{
				// These display forms are used only in error messages; if oconv fails, the
				// messages show empty dates.
				preDateDisplay = !preDate.isEmpty() ? Tools.oconv(preDate, "D4/") : "";
				postDateDisplay = !postDate.isEmpty() ? Tools.oconv(postDate, "D4/") : "";
			}
			catch (SessionException e)
			{
				LOGGER.error("Failed to complete call to oconv.", e);
			}
			
		    // Internal dates are compared as integers, and both bounds are strict. For example,
		    // with neighbours 100 and 105, a new date of 105 is rejected and 103 is accepted.
		    if (row > 0 && !preDate.isEmpty() && !postDate.isEmpty())
		    {
		        if (Tools.uniInt(newDate) >= Tools.uniInt(postDate) || Tools.uniInt(newDate) <= Tools.uniInt(preDate))
		        {
		            errorMsg = "Date Must be Between " + preDateDisplay + " and " + postDateDisplay;
		        }
		    }
		    
		    else if (!preDate.isEmpty() && row > 0)
		    {
		        if (Tools.uniInt(newDate) <= Tools.uniInt(preDate))
		        {
		            errorMsg = "Date Must be After " + preDateDisplay;
		        }
		    }
		    
		    else if (!postDate.isEmpty())
		    {
		        if (Tools.uniInt(newDate) >= Tools.uniInt(postDate))
		        {
		            errorMsg = "Date Must be Before " + postDateDisplay;
		        }
		    }
		    
		    if (!errorMsg.isEmpty())
		    {
		    	EclipseOptionPane.showErrorMessage("newDateError", this, errorMsg, getTitle());
		    	// A rejected date is blanked and the method returns before changed is set.
		    	table.setValueAtAbsolute("", row, col, false);
		    	// When the rejected row is second to last and the final row is empty, the rejected
		    	// row is removed. For example, with 5 rows and row 3 rejected, 3 + 1 == 4 and an
		    	// empty row 4 remove row 3.
		    	if (row + 1 == table.getRowCount() -1 && table.getIDValueAt(row + 1, 0).isEmpty())
		    		table.deleteRow(row);
		    	return;
		    }
		    String eclipseDate = evt.getNewID();
		    String weekDay = getWeekDay(eclipseDate);
		    
		    table.setValueAt(weekDay, row, 1);
		}		
		// Edits in any column reach here and mark unsaved work; only a rejected date skips it.
		changed = true;
	}

	/**
	 * Builds one table row per value of field 1: the date in column 1 and its weekday in column 2.
	 * An empty record gives an empty table.
	 */
	private void loadContent(String brId)
	{
		EDynArray hDts = new EDynArray();
		
		if (brId.equals("ALL"))
			hDts = Tools.readRecord("CONTROL", "DAYS.OFF", 1);
		else
			hDts = Tools.readRecord("CONTROL.BR", "DAYS.OFF~" + brId, 1);		
		
		EDynArray dateTable = new EDynArray();
		
		int ct =  hDts.dcount(1);
		for (int idx = 1; idx <= ct; idx++)
		{
			String eclipseDate = hDts.get(1, idx).toString();
			String weekDay = getWeekDay(eclipseDate);

			dateTable.set(idx, 1, eclipseDate);
			dateTable.set(idx, 2, weekDay);
		}
		table.setData(dateTable);
		
	}

	/**
	 * Returns true when the caller may go on: nothing changed, the save succeeded, or the user
	 * chose not to save (the edits are discarded). Any other answer returns false and leaves
	 * changed set.
	 */
	private boolean saveImpl(String brId)
	{
		int op;

		if (changed)
		{
			op = EclipseOptionPane.showSaveDialog("saveDlg", this);
			if (op == EclipseOptionPane.YES_OPTION)
			{
				if (saveData(brId))
				{
					changed = false;
					return true;
				}
				else
					return false;
			}
			else if (op == JOptionPane.NO_OPTION)
			{
				changed = false;
				return true;
			}
			else
				return false;
		}
		
		return true;

	}

	/**
	 * Rows with an empty date are skipped, so blank inserted rows are never stored.
	 */
	private boolean saveData(String brId)
	{	
		EDynArray dateTable, hDts;
		int ct;
		String id;
		
		dateTable = table.getData();
		hDts = new EDynArray();
		
		ct = dateTable.dcount();
		for (int idx = 1; idx <= ct; idx++)
		{
			id = dateTable.get(idx, 1, 1).toString();
			if(!id.isEmpty())
				hDts.append(1, id);
		}
		
		if (brId.equals("ALL"))
			Tools.writeRecord("CONTROL", "DAYS.OFF", hDts.get(1), 1);
		else
			Tools.writeRecord("CONTROL.BR", "DAYS.OFF~" + brId, hDts, 1);
		
		return true;
	}

	/**
	 * With no branch selected, closing is always allowed; otherwise the save prompt decides.
	 */
	public boolean windowCloseAllowed()
	{
		String brId;

		brId = branch.getDisplayString();
		if (!brId.isEmpty())
			return saveImpl(brId);
		else
			return true;

	}
	
	/**
	 * Holds unsaved edits; saveImpl clears it on a successful save or a No answer.
	 */
	private boolean changed = false;

}
