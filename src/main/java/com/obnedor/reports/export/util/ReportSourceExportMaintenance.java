/*
 * Edits the export settings for the parent screen's reportable fields, stored in
 * SOLAR.REPORT.EXPORT under the parent's screen ID. initContent loads the field list and builds a
 * four-column table. frameOpened fills that table by matching each field ID against the stored
 * record, and saveIt merges the rows back into the record. The changed flag is set on any table
 * edit and cleared on save, and it decides whether closing asks to save. frameOpened relies on
 * initContent having created the table and loaded reportableFields first.
 */
package com.obnedor.reports.export.util;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.export.ReportSourceDictionaryValidation;
import com.obnedor.reports.export.ReportingTools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class ReportSourceExportMaintenance extends ContentPane implements ActionListener
{
	private static final long serialVersionUID = 1L;
	protected ContentPane parentScreen;
	protected EclipseTable table;
	/**
	 * Field IDs in the order they appear as table rows; filled once in initContent.
	 */
	protected EDynArray reportableFields = new EDynArray();
	/**
	 * Shared by every row's Dictionary cell; the editability check points it at that row's report
	 * source before the cell is edited.
	 */
	protected ReportSourceDictionaryValidation dictValidation = new ReportSourceDictionaryValidation();
	protected boolean changed = false;

	public ReportSourceExportMaintenance(ContentPane parent)
	{
		super("Report Source Export Maintenance");
		this.parentScreen = parent;
	}

	public void initContent()
	{
		ReportingTools.getReportableFields(parentScreen, reportableFields);
		createTable();
		setLayout(new BorderLayout());
		add(table.getScrollContainer(),BorderLayout.CENTER);
	}

	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save",KeyEvent.VK_S,KeyEvent.VK_S,this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}

	public void actionPerformed(ActionEvent evt)
	{
		if(evt.getActionCommand().equals("Exit"))
		{
			closeWindow();
		}
		else if(evt.getActionCommand().equals("Save"))
		{
			saveIt();
		}
	}

	protected void saveIt()
	{
		// The stored record is read and updated rather than rebuilt, so entries for field IDs not
		// shown in the table survive a save.
		EDynArray onDisk = Tools.readRecord("SOLAR.REPORT.EXPORT", parentScreen.getScreenID());
		if(onDisk == null) onDisk = new EDynArray();
		// process table
		for(int i=0; i<table.getRowCount(); i++)
		{
			if(!table.getIDValueAt(i, 0).equals(""))
			{
				// Attribute 1 holds field IDs, and attributes 2 to 4 hold the matching cells at
				// the same position. If B sits at position 2, its row overwrites position 2 of all
				// four. An unknown ID C is inserted at position 1 of all four, turning A,B into
				// C,A,B and keeping the attributes aligned.
				int pos = Tools.locate(table.getIDValueAt(i,0),onDisk,1,0);
				if(pos>0)
				{
					onDisk.set(1, pos, table.getIDValueAt(i,0));
					onDisk.set(2, pos, table.getIDValueAt(i,1));
					onDisk.set(3, pos, table.getIDValueAt(i,2));
					onDisk.set(4, pos, table.getIDValueAt(i,3));
				}
				else
				{
					onDisk.insert(1, 1, table.getIDValueAt(i,0));
					onDisk.insert(2, 1, table.getIDValueAt(i,1));
					onDisk.insert(3, 1, table.getIDValueAt(i,2));
					onDisk.insert(4, 1, table.getIDValueAt(i,3));
				}
			}
		}
		Tools.writeRecord("SOLAR.REPORT.EXPORT", parentScreen.getScreenID(), onDisk);
		changed = false;
	}

	public void inputValueChanged(TableInputChangeEvent evt)
	{
		changed = true;
	}

	public boolean windowCloseAllowed()
	{
		if(changed)
		{
			// Yes saves and closes, No closes without saving, and any other answer keeps the
			// window open.
			int op = EclipseOptionPane.showSaveDialog(this);
			if(op == EclipseOptionPane.YES_OPTION)
			{
				saveIt();
				return true;
			}
			else if(op == EclipseOptionPane.NO_OPTION)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		String id = parentScreen.getScreenID();
		// get existing data
		EDynArray data = Tools.readRecord("SOLAR.REPORT.EXPORT",id);
		if(data == null) data = new EDynArray();

		EDynArray tblData = new EDynArray();
		// merge reportableFields and data
		int ct = reportableFields.dcount();
		// Rows follow reportableFields order. A field with no stored entry gets a row holding only
		// its ID, and stored entries for fields no longer reportable are not shown.
		for(int i=1; i<=ct; i++)
		{
			String sid = reportableFields.toString(i);
			tblData.set(i, 1, sid);
			int pos = Tools.locate(sid,data.get(1),1,0);
			if(pos>0)
			{
				tblData.set(i, 2, data.toString(2,pos));
				tblData.set(i, 3, data.toString(3,pos));
				tblData.set(i, 4, data.toString(4,pos));
			}
		}
		// load table
		table.setData(tblData);
	}

	protected void createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Field ID", false, 25);
		cols[1] = TableColumnFactory.createInputTableColumn("Exportable Description",null, 55, true, false, true);
		cols[2] = TableColumnFactory.createInputTableColumn("Report Source",new Validation("F:REPORT.SOURCES",""), 30, true, false, true);
		cols[3] = TableColumnFactory.createInputTableColumn("Dictionary", dictValidation, 35, true, false, true);

		table = new EclipseTable(cols);
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(new EditabilityVerifier()
		{
			public boolean verifyEditability(int row, int col)
			{
				if(table.getIDValueAt(row, 0).equals("")) return false;
				// The Dictionary column needs a report source on the same row; dictValidation is
				// pointed at that source first so its lookups follow the row being edited.
				if(col == 3)
				{
					dictValidation.setReportSource(table.getIDValueAt(row, 2));
					if(table.getIDValueAt(row, 2).equals("")) return false;
				}
				return true;
			}
		});
		table.setEnterToTabMap();
	}
}
