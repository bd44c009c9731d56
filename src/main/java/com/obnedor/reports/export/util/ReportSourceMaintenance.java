/*
 * Maintains report source records in REPORT.SOURCES: a header of ID, category, title and source
 * file, plus a table of dictionary rows. Each row carries flags, sort order, link type, grouping,
 * view key and hidden foreign-link paths. Choosing an ID in idField runs display(), which reads
 * the record into an EclipseReportSource and spreads its attributes over the header and table
 * columns. save() maps them back the same way and writes the record. The changed flag, set by
 * header edits, table edits, row deletions and dialog results, drives the save prompt when
 * switching ID or closing.
 */
package com.obnedor.reports.export.util;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReportSourceMaintenance extends ContentPane implements EditabilityVerifier
{
	protected InputField idField, catField, titleField, fileField;
	protected EclipseTable table;
	protected DictionaryValidation dictVal = new DictionaryValidation();
	protected boolean changed = false;
	/**
	 * The record being edited; null until display() first runs and again after a delete.
	 */
	protected EclipseReportSource file;

	public ReportSourceMaintenance()
	{
		super("Eclipse Report Source Maintenance");
	}

	public void initContent()
	{
		createTable();
		setLayout(new BorderLayout());
		add(table.getScrollContainer(),BorderLayout.CENTER);
		add(createTop(),BorderLayout.NORTH);
		add(createStatusBar(),BorderLayout.SOUTH);
	}

	/**
	 * Starts in ID-only mode; display() turns it off once a record is loaded.
	 */
	public void frameOpened(EclipseFrameEvent e) { setIDOnly(true); }

	protected JPanel createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Source ID: ", new JLabel());
		return(bar);
	}

	protected JPanel createTop()
	{
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		idField = new InputField("id", new Validation("REPORT.SOURCES,1,New",""), -1, true);
		catField = new InputField("cat", new Validation("REPORT.CATEGORIES,1,New",""), -1, true);
		
		titleField = new InputField("title", null, -1, true);
		fileField = new InputField("file", new Validation("F:FILE.DEFINE","MCU"),-1,true);

		addIDOnlyComponent(catField);
		addIDOnlyComponent(titleField);
		addIDOnlyComponent(fileField);

		idField.addInputChangeListener(this);
		catField.addInputChangeListener(this);
		titleField.addInputChangeListener(this);
		fileField.addInputChangeListener(this);

		// Two rows of label and field pairs; labels get weightx 0 and fields 1, so extra width
		// goes to the inputs.
		p.add(new JLabel("Source ID"), gc);
		gc.gridx++;
		gc.weightx = 1;
		p.add(idField, gc);
		gc.gridx++;
		gc.weightx = 0;
		p.add(new JLabel("Category"), gc);
		gc.gridx++;		
		gc.weightx = 1;
		p.add(catField, gc);
		gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy++;
		p.add(new JLabel("Source Title"), gc);
		gc.gridx++;	
		gc.weightx = 1;
		p.add(titleField, gc);
		gc.gridx++;		
		gc.weightx = 0;
		p.add(new JLabel("Source File"), gc);
		gc.gridx++;	
		gc.weightx = 1;
		p.add(fileField, gc);

		return(p);
	}
	
	protected void createTable()
	{
		// Parallel lists split on the same delimiter that display() counts. Each display name maps
		// to the id at the same position, so Payable and Cash Receipts also store Order.
		String disp = "Order\u00fdPayable\u00fdCash Receipts\u00fdCustomer\u00fdVendor\u00fdProduct\u00fdContact\u00fdTracker\u00fdShipment";
		String id = "Order\u00fdOrder\u00fdOrder\u00fdCN\u00fdVN\u00fdPN\u00fdCNT\u00fdEL\u00fdSH";
		
		// As used by display() and save(), column 0 holds attribute 5, column 1 holds 6, 2 holds
		// 9, 3 holds 7, 4 holds 8, 5 holds 14, 6 holds 10 and 7 holds 17. The hidden FILE_LINK and
		// DICT_LINK row data go to attributes 15 and 16.
		EclipseTableColumn[] cols = new EclipseTableColumn[8];
		cols[0] = TableColumnFactory.createInputTableColumn("Dictionary", dictVal, 35, true, false, true, 35);
		cols[1] = TableColumnFactory.createCheckBoxColumn("Default", true, 10);
		cols[2] = TableColumnFactory.createCheckBoxColumn("Totaled", true, 10);
		cols[3] = TableColumnFactory.createCheckBoxColumn("Break", true, 10);
		cols[4] = TableColumnFactory.createInputTableColumn("SortBy", new DataValidation(",A,D"),10, true, false, true, 10);
		cols[5] = TableColumnFactory.createInputTableColumn("Linked As", new DataValidation(new EDynArray(id), new EDynArray(disp)), 25, true, false, true, 25);
		cols[6] = TableColumnFactory.createInputTableColumn("Grouping", null, 35, true, false, true, 35);
		cols[7] = TableColumnFactory.createInputTableColumn("View Auth Key",new Validation("F:AUTH.KEYS","MCU"), 25, true, false, true, 25);
		
		table = new EclipseTable(cols)
		{
			// Overridden so that removing a row counts as an unsaved change.
			public void deleteRow(int row)
			{
				super.deleteRow(row);
				changed = true;
			}
		};
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		addIDOnlyComponent(table);
		table.setEnterToTabMap();
		EMenuItem item = new EMenuItem("View Foreign Path");
		item.setParentPane(this);
		item.addActionListener(this);
		// The popup entry sends the same View Foreign Path command as the Edit menu item.
		table.addPopupItem(item, false, false);
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("Save"))
		{
			save();
		}
		else if(e.getActionCommand().equals("Copy"))
		{
			copy();
		}
		else if(e.getActionCommand().equals("Delete"))
		{
			// confirm delete
			int opt = EclipseOptionPane.showConfirmDialog("delete", this, "Are you sure you want to delete this report source?");
			// After deleting, the screen returns to ID-only mode with changed cleared, so no save
			// prompt follows for the removed record.
			if(opt == EclipseOptionPane.OK_OPTION)
			{
				Tools.deleteRecord("REPORT.SOURCES",file.getId());
				file = null;
				changed = false;
				clearAllFields();
				setIDOnly(true);
				idField.requestFocus();
			}
		}
		else if(e.getActionCommand().equals("Exit"))
		{
			closeWindow();
		}
		else if(e.getActionCommand().equals("Source Description"))
		{
			TextAreaDialog d = new TextAreaDialog("s1",10,70);
			d.setID(file.getField(2));
			String val = EclipseWindowController.showDialog(this, d, true);
			// Only an OK result writes the edited text back to attribute 2.
			if(val.equals("OK"))
			{
				file.setField(2, d.getID());
				changed = true;
			}
		}
		else if(e.getActionCommand().equals("Category Maintenance"))
		{		
			ReportCategoryMaintenance cat = new ReportCategoryMaintenance(catField.getID());
			EclipseWindowController.showDialog(this, cat, true);
		}
		else if(e.getActionCommand().equals("Select Statements"))
		{
			SelectStatementsMaintenance s = new SelectStatementsMaintenance(file);
			String val = EclipseWindowController.showDialog(this, s, true);
			// Only a lowercase ok result marks the source as changed.
			if(val.equals("ok")) changed = true;
		}
		else if(e.getActionCommand().endsWith("Foreign Dictionary"))
		{
			// The link dialog starts from the source file shown in the header.
			EclipseFileLink link = new EclipseFileLink(fileField.getID());
			String val = EclipseWindowController.showDialog(this, link, true);
			// Both Add and Insert Foreign Dictionary reach this branch; Insert needs a selected
			// row, which is checked only after the link dialog has closed.
			boolean add = e.getActionCommand().startsWith("Add");
			int row = 0;
			row = table.getSelectedRow();
			boolean insert = e.getActionCommand().startsWith("Insert");
			if(insert && row<0)
			{
				EclipseOptionPane.showErrorMessage("s3", this, "Please select a row to insert");
				return;
			}
			if(!val.equals(""))
			{
				EDynArray result = link.getResultData();
				if(!result.toString().equals(""))
				{
					// Each result attribute holds the dictionary ID, the file path and the
					// dictionary path as values 1 to 3.
					int ct = result.dcount();
					for(int i=1; i<=ct; i++)
					{
						int r = -1;
						if(add)
						{
							table.addRow(result.get(i,1));
							// The added row is taken to sit just above the last row, hence
							// rowCount minus 2.
							r = table.getRowCount()-2;
						}
						else if(insert)
						{
							r = row;
							table.insertRow(r, result.get(i,1));
						}
						// Link paths are attached only when the row at r really holds the
						// dictionary just added, so a mismatched index leaves that row without
						// FILE_LINK and DICT_LINK.
						if(r>=0 && table.getIDValueAt(r, 0).equals(result.toString(i, 1)))
						{
							// insert file data in additional data
							table.setAdditionalData("FILE_LINK", result.get(i,2), r);
							table.setAdditionalData("DICT_LINK", result.get(i,3), r);
						}
						changed = true;
					}
				}
			}
		}
		else if(e.getActionCommand().equals("View Foreign Path"))
		{
			int row = table.getSelectedRow();
			if(row<0 || row>=table.getRowCount()) return;
			EDynArray filePaths = table.getAdditionalData("FILE_LINK",row);
			EDynArray dictPaths = table.getAdditionalData("DICT_LINK",row);
			// Nothing is shown unless the row has both link paths.
			if(filePaths == null || filePaths.equals("") || dictPaths == null || dictPaths.equals("")) return;
			String s = "<html>";
			// Builds a chain from the subvalues of value 1. For two hops with files F1,F2 and
			// dictionary paths D1,D2, the text is F1->D1=>F2D2->NAME. File names are bold, and
			// NAME, the second ~-separated field of the row's dictionary ID, is red.
			int ct = filePaths.dcount(1,1);
			for(int i=1; i<=ct; i++)
			{
				if(i == 1)
				{
					s+="<b>"+filePaths.toString(1,1,i)+"</b>->";
				}
				else if(i != ct)
				{
					s+="=><b>"+filePaths.toString(1,1,i)+"</b>->";
				}
				else
				{
					s+="=><b>"+filePaths.toString(1,1,i)+"</b>";
				}
				s+=dictPaths.toString(1,1,i);
			}
			s+="-><font color=red>"+Tools.field(table.getIDValueAt(row, 0),"~",2)+"</font>";
			s+="</html>";
			EclipseOptionPane.showMessageDialog("s", this, s, "Foreign Dictionary Path");
		}
	}
	
	private String getNewID(String fileName, String prompt)
	{
		String id = "";
		// Keeps prompting until a non-empty ID with no record in fileName is entered; an empty
		// dialog result returns an empty string, which callers treat as cancel.
		while(id.equals(""))
		{
			EDynArray e = EclipseOptionPane.showInputDialog("new", this, prompt);
			if(e.equals("")) return("");
			id = e.toString(1,1,1);
			if(!id.equals(""))
			{
				EDynArray test = Tools.readRecord(fileName, id, 1);
				if(test != null)
				{
					EclipseOptionPane.showMessageDialog("test", this, id+" Already Exists!");
					id = "";
				}
			}
		}
		return(id);
	}

	public boolean hasExternalMenus() { return(true); }

	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[2];

		// file menu
		menus[0] = new EMenu("File", 'F', this);
		menus[0].addItem("Save",KeyEvent.VK_S,KeyEvent.VK_S,this, false, true);
		menus[0].addItem("Copy", KeyEvent.VK_C, 0, this, false, true);
		menus[0].addItem("Delete",KeyEvent.VK_D,KeyEvent.VK_D,this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Category Maintenance", KeyEvent.VK_C, 0, this);
		menus[0].addExitItem(this);
		
		// edit menu
		menus[1] = new EMenu("Edit", 'E', this);
		menus[1].addItem("Source Description", KeyEvent.VK_D, 0, this, false, true);
		menus[1].addItem("Select Statements", KeyEvent.VK_S, 0, this, false, true);
		menus[1].addSeparator();
		menus[1].addItem("Add Foreign Dictionary", KeyEvent.VK_A, 0, this, false, true);
		menus[1].addItem("Insert Foreign Dictionary", KeyEvent.VK_R, 0, this, false, true);
		menus[1].addItem("View Foreign Path", KeyEvent.VK_V, 0, this, false, true);

		return(menus);
	}

	protected void display()
	{
		setIDOnly(false);
		// A missing record yields an empty EclipseReportSource, so a new ID opens as a blank
		// source that save() will create.
		EDynArray data = Tools.readRecord("REPORT.SOURCES",idField.getID());
		if(data == null) data = new EDynArray();
		file = new EclipseReportSource(idField.getID(), data);
		catField.setValue(file.getField(3));
		titleField.setValue(file.getField(1));
		fileField.setValue(file.getField(4));
		// The number of rows is the count of values in attribute 5, the dictionary list.
		int ct = Tools.dcount(file.getField(5),'\u00fd');
		EDynArray td = new EDynArray();
		EDynArray filePaths = new EDynArray();
		EDynArray dictPaths = new EDynArray();
		for(int i=1; i<=ct; i++)
		{
			td.set(i,1,file.getField(5,i));
			td.set(i,2,file.getField(6,i));
			td.set(i,3,file.getField(9,i));
			td.set(i,4,file.getField(7,i));
			td.set(i,5,file.getField(8,i));
			td.set(i,6,file.getField(14,i));
			td.set(i,7,file.getField(10,i));
			td.set(i,8,file.getField(17,i));
			filePaths.set(i, file.getField(15,i));
			dictPaths.set(i, file.getField(16,i));
		}
		table.setData(td, true,
				new String[]{"FILE_LINK","DICT_LINK"}, new EDynArray[]{filePaths,dictPaths});
		// Dictionary cells validate against the source file shown in the header.
		dictVal.setFileName(fileField.getID());
	}

	public void inputValueChanged(InputChangeEvent evt)
	{
		if(evt.getSource().equals(idField))
		{
			// Pending edits to the previous record are offered for saving; any answer other than
			// Yes or No restores the old ID and keeps the current record on screen.
			if(changed && file != null)
			{
				int opt = EclipseOptionPane.showSaveDialog(this);
				if(opt == EclipseOptionPane.YES_OPTION) save();
				else if(opt != EclipseOptionPane.NO_OPTION)
				{
					idField.setValue(evt.getOldID());
					return;
				}
			}
			// Typing NEW in any case asks for a fresh ID; cancelling that prompt restores the old
			// one.
			if(evt.getNewID().toUpperCase().equals("NEW"))
			{
				String id = getNewID("REPORT.SOURCES","Enter New Report Source ID");
				if(id.equals(""))
				{
					idField.setValue(evt.getOldID());
					return;
				}
				idField.setValue(id);
			}
			display();
			// A freshly loaded record starts with no unsaved changes.
			changed = false;
		}
		else
		{
			changed = true;
		}
		if(evt.getSource().equals(catField))
		{
			// NEW in the category field creates a category ID and then opens its maintenance
			// dialog.
			if(evt.getNewID().toUpperCase().equals("NEW"))
			{
				String id = getNewID("REPORT.CATEGORIES","Enter New Report Category");
				if(id.equals("")) 
				{
					catField.setValue(evt.getOldID());
					return;
				}
				catField.setValue(id);
				ReportCategoryMaintenance cat = new ReportCategoryMaintenance(id);
				EclipseWindowController.showDialog(this, cat, true);
			}
		}
		else if(evt.getSource().equals(fileField))
		{
			dictVal.setFileName(fileField.getID());
		}
	}

	protected void copy()
	{
		InputField f = new InputField("f", null, -1, true);
		f.setPreferredWidth(20);
		EDynArray e = EclipseOptionPane.showInputDialog("f1", this, "Enter New Source ID", f);
		if(e.toString().equals("")) return;
		String id = f.getID();
		// The copy is made only when the new ID is free and a record is loaded. The current record
		// is first saved under its own ID, then the same data is written under the new ID, which
		// is then displayed.
		EDynArray test = Tools.readRecord("REPORT.SOURCES",id,1);
		if(test == null)
		{
			if(file != null)
			{
				save();
				Tools.writeRecord("REPORT.SOURCES", id, file.getData());
				idField.setValue(id);
				display();
				EclipseOptionPane.showMessageDialog("s2", this, "Report Source Copied!");
			}
		}
		else
		{
			EclipseOptionPane.showErrorMessage("s1", this, id+" already exists!");
		}
	}

	protected void save()
	{
		file.setField(3,catField.getID());
		file.setField(1,titleField.getID());
		file.setField(4,fileField.getID());
		// add table data
		int idex = 1;
		// clear dict specifc cells
		file.clearDictSpecificData();
		// idex counts only rows with a dictionary ID, so blank rows are squeezed out: rows A,
		// blank, B are stored at positions 1 and 2.
		for(int i=0; i<table.getRowCount(); i++)
		{
			if(!table.getIDValueAt(i,0).equals(""))
			{
				file.setField(5,idex,table.getIDValueAt(i, 0));
				file.setField(6,idex,table.getIDValueAt(i, 1));
				file.setField(9,idex,table.getIDValueAt(i,2));
				file.setField(7,idex,table.getIDValueAt(i,3));
				file.setField(8,idex,table.getIDValueAt(i,4));
				file.setField(14,idex,table.getIDValueAt(i,5));
				file.setField(10,idex,table.getIDValueAt(i, 6));
				file.setField(17,idex,table.getIDValueAt(i, 7));
				file.setField(15,idex,table.getAdditionalData("FILE_LINK",i));
				file.setField(16,idex,table.getAdditionalData("DICT_LINK",i));
				idex++;
			}
		}
		System.out.println("updating:" + file.getData());
		Tools.writeRecord("REPORT.SOURCES", file.getId(), file.getData());
		changed = false;
	}

	public void inputValueChanged(TableInputChangeEvent evt)
	{
		if(evt.getColumn() == 0)
		{
			// A dictionary ID containing ~ is reduced to its second ~-separated field, so X~Y
			// becomes Y.
			if(evt.getNewID().indexOf("~") >=0)
			{
				table.setValueAtAbsolute(Tools.field(evt.getNewID(),"~",2),evt.getRow(),evt.getColumn());
			}
		}
		else if(evt.getColumn() == 3)
		{
			// Turning Break on sets SortBy on the same row to A.
			if(Tools.uniBoolean(evt.getNewID()))
			{
				table.setValueAtAbsolute("A", evt.getRow(), 4, false);
			}	
		}
		changed = true;
	}

	public boolean verifyEditability(int row, int col)
	{
		// Rows without a dictionary ID are editable only in column 0. On other rows, Totaled,
		// Break and SortBy (columns 2 to 4) can be edited only while Default is true. With Default
		// off, for example, Grouping is editable but Totaled is not.
		if(!table.getIDValueAt(row,0).equals("") || col == 0) {
			if(Tools.uniBoolean(table.getIDValueAt(row,1)) || (col != 2 && col != 3 && col != 4)) {
				return(true);
			}
			else {
				return(false);
			}
		}
		else {
			return(false);
		}
	}

	public boolean windowCloseAllowed()
	{
		if(changed)
		{
			// Yes saves then closes, No closes without saving, and anything else keeps the window
			// open.
			int opt = EclipseOptionPane.showSaveDialog(this);
			if(opt == EclipseOptionPane.YES_OPTION)
			{
				save();
				return(true);
			}
			else if(opt == EclipseOptionPane.NO_OPTION)
			{
				return(true);
			}
			else
			{
				return(false);
			}
		}
		else
		{
			return(true);
		}
	}
}
