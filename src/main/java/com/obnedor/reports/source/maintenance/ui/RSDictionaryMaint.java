/*
 * Edits the per-field reporting dictionary of one file. Choosing a file in fileField triggers
 * getData, which calls REP.GET.DICT.DATA and fills a seven-column table plus a hidden DESCS list
 * that holds one description per row. Table edits and description edits set changed, and Save or
 * an approved close sends every row back through REP.SAVE.DICT.DATA. The changed flag is the only
 * record of unsaved work; it gates the menu save and the save prompt in windowCloseAllowed.
 * setIDOnly(true) is applied on open and after a failed load, and setIDOnly(false) only after a
 * successful load outside view-only mode.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

public class RSDictionaryMaint extends ContentPane implements
		ActionListener,
		InputChangeListener,
		TableInputChangeListener,
		EditabilityVerifier {

	private static final long serialVersionUID = -4576457793183595337L;

	protected EclipseTable table;
	
	protected InputField fileField;
	
	/**
	 * Set by any table cell edit or accepted description edit, and cleared only by a successful
	 * save; while it is false, Save from the menu does nothing.
	 */
	protected boolean changed;
	
	
	public RSDictionaryMaint(boolean viewOnly) {
		
		super("Reporting Dictionary Maintenance");
		view_only = viewOnly;
	}

	@Override
	public void initContent() {

		// Entries are checked against FILE.DEFINE; each accepted change fires inputValueChanged,
		// which reloads the table for the new file.
		fileField = new InputField("i1",new Validation("FILE.DEFINE", "MCU"), -1, true);
		addViewOnlyComponent(fileField);
		fileField.addInputChangeListener(this);

		// save reads these columns back by index 0 to 6 and getData fills them as positions 1 to
		// 7, so adding or moving a column means keeping all three in step.
		EclipseTableColumn[] cols = new EclipseTableColumn[7];
		cols[0] = TableColumnFactory.createReadOnlyColumn("ID", false, 15);
		cols[1] = TableColumnFactory.createInputTableColumn("Prompt", null, -1, true, false, true, 25);
		cols[2] = TableColumnFactory.createCheckBoxColumn("MV?", true);
		cols[3] = TableColumnFactory.createInputTableColumn("MV Assoc.", null, -1, true, false, true, 15);
		cols[4] = TableColumnFactory.createInputTableColumn("Auth Key", new Validation("AUTH.KEYS", "MCU"), -1, true, false, true, 15);
		cols[5] = TableColumnFactory.createInputTableColumn("Drill-In Type", new DataValidation(DictionaryEditor.LINK_IDS, DictionaryEditor.LINK_DISPS),  -1, true, false, true, 15);
		cols[6] = TableColumnFactory.createInputTableColumn("Grouping", null, -1, true, false, true, 15);
		table = new EclipseTable(cols, false) {
			
			@Override
			public String getToolTipText(MouseEvent e) {
				
				String s = null;
				int row = RSDictionaryMaint.this.table.rowAtPoint(e.getPoint());
				if(row >= 0 && row < this.getRowCount()) {
					
					Object desc = RSDictionaryMaint.this.table.getAdditionalData("DESCS",row);
					if(desc != null) {
						
						String d = desc.toString().replaceAll("\u00fd", "<br>");
						s = "<html><h3>Dictionary Description</h3>" + d + "</html>";
					}
				}
				return s;
			}
		}; 
		addViewOnlyComponent(table);
		table.setEditabilityVerifier(this);
		table.addTableInputChangeListener(this);
		
		// The table is registered in the ID-only set as well as the view-only set, so it follows
		// the setIDOnly calls made on open and after each load.
		addIDOnlyComponent(table);
		
		InputPanel p = new InputPanel();
		p.add("Eclipse File Name", fileField); 
		
		setLayout(new BorderLayout());
		this.add(p, BorderLayout.NORTH);
		this.add(table.getScrollContainer(), BorderLayout.CENTER);
		
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(getViewOnlyLabel(), 0.1);
		this.add(bar, BorderLayout.SOUTH);
	}

	@Override
	public boolean verifyEditability(int row, int col) {
		
		return true;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		
		changed = true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		if(e.getActionCommand().equals("Exit")) {
			closeWindow();
		}
		else if(e.getActionCommand().equals("Dictionary Description")) {
			
			editDesc();
		}
		else if(e.getActionCommand().equals("Save")) {
			
			if(changed) {
				save();
			}
		}
		
	}
	
	@Override
	public boolean windowCloseAllowed() {
		
		// A YES whose save fails leaves changed true, so !changed keeps the window open; NO closes
		// and discards the edits; any other answer, such as cancel, keeps the window open.
		if(changed) {
			
			int op = EclipseOptionPane.showSaveDialog(this);
			if(op == EclipseOptionPane.YES_OPTION) {
				
				save();
				return !changed;
			}
			else if(op == JOptionPane.NO_OPTION) {
				
				return true;
			}
			else {
				
				return false;
			}
		}
		else {
			
			return true;
		}
	}

	/**
	 * Builds two arrays with one entry per table row, starting at position 1. ids holds file~ID
	 * keys and data holds the row's values at attributes 1, 2 and 5 to 9. For file CUSTOMER and
	 * row ID NAME the key is CUSTOMER~NAME.
	 */
	protected void save() {
		
		EDynArray ids = new EDynArray(), data = new EDynArray();
		String fName = fileField.getID();
		int idex = 1;
		for(int i=0;i<table.getRowCount();i++) {
			
			ids.set(idex, fName + "~" + table.getIDValueAt(i, 0));
			data.set(idex, 1, table.getIDValueAt(i, 1)); //Prompt
			Object d = table.getAdditionalData("DESCS", i); //Desc
			// The description falls back to the prompt text when the row has no DESCS entry; in
			// both cases it goes through Tools.lower before it is stored at attribute 2.
			String desc = table.getIDValueAt(i, 1);
			if(d!= null) {
				desc = d.toString();
			}
			data.set(idex, 2, Tools.lower(desc));
			data.set(idex, 5, table.getIDValueAt(i, 2)); //MV
			data.set(idex, 6, table.getIDValueAt(i, 3)); //MV Assoc.
			data.set(idex, 7, table.getIDValueAt(i, 4)); //Auth Key
			data.set(idex, 8, table.getIDValueAt(i, 5)); //Drill-In Type
			data.set(idex, 9, table.getIDValueAt(i, 6)); //Grouping
			
			idex++;
		}
		EclipseSubroutine sub = new EclipseSubroutine("REP.SAVE.DICT.DATA",2);
		sub.setArg(0, ids);
		sub.setArg(1, data);
		try {
			sub.call();
			
		}
		catch(Exception ex) {
			
			// The user sees an error and the stack trace is printed; the early return leaves
			// changed as it was.
			ex.printStackTrace();
			EclipseOptionPane.showErrorMessage("e1", this, "The dictionary data could not be saved.");
			return;
		}
		
		// This is reset only after a successful call, so a failed save still prompts on close.
		changed = false;
	}
	
	/**
	 * Opens the selected row's description in a text dialog. Nothing happens without a selection
	 * or when the row has no DESCS entry, so only rows loaded with a description can be edited. On
	 * OK the dialog text replaces that entry and marks the pane changed.
	 */
	protected void editDesc() {
		
		int row = table.getSelectedRow();
		if(row < 0 || row >= table.getRowCount()) {
			
			return;
		}
		
		Object de = table.getAdditionalData("DESCS",row);
		if(de == null) {
			
			return;
		}
		EDynArray desc = new EDynArray(de);
		TextAreaDialog d = new TextAreaDialog("t1", 5, 75);
		d.setTitle("Dictionary Description");
		d.setID(desc.toString());
		String s  = EclipseWindowController.showDialog(this,d,true);
		if(s.equals("OK")) {
			
			table.setAdditionalData("DESCS",d.getID(), row);
			changed = true;
		}
	}
	
	/**
	 * Arg 0 carries the file name; after the call, arg 1 holds the field IDs and arg 2 the
	 * matching records, one per ID. Each record is read by position after raise(1): 3 prompt, 12
	 * description, 16 MV, 48 association, 49 auth key, 50 drill-in, 52 grouping. These fill table
	 * columns 1 to 7 and the parallel DESCS array.
	 */
	protected void getData() {
		
		EclipseSubroutine sub = new EclipseSubroutine("REP.GET.DICT.DATA",3);
		sub.setArg(0, fileField.getID());
		try {
			
			sub.call();
			EDynArray ids = new EDynArray(sub.getArg(1));
			EDynArray data = new EDynArray(sub.getArg(2));
			EDynArray tData = new EDynArray();
			int ct = ids.dcount();
			
			EDynArray descs = new EDynArray();
			for(int i=1;i<=ct;i++) {
				
				EDynArray rec = data.get(i).raise(1);
				tData.set(i, 1, ids.toString(i));
				tData.set(i, 2, rec.toString(3));
				
				descs.set(i, rec.toString(12));
				
				tData.set(i, 3, rec.toString(16));
				tData.set(i, 4, rec.toString(48));
				tData.set(i, 5, rec.toString(49));
				
				String drl = rec.toString(50);
				String drlDisp = drl;
				int pos = DictionaryEditor.LINK_IDS.locate(drl, 1, 0);
				if(pos > 0) {
					
					drlDisp = DictionaryEditor.LINK_DISPS.toString(1, pos);
				}
				tData.set(i, 6, drl + "\u00fc" + drlDisp);
				tData.set(i, 7, rec.toString(52));
			}
			table.setData(tData, true, new String[] {"DESCS"}, new EDynArray[] {descs});

			if(!isViewOnly()) {
				setIDOnly(false);
			}
		}
		catch(Exception ex) {
			
			ex.printStackTrace();
			// Any failure empties both the table and DESCS and returns the pane to ID-only, so no
			// rows from a previous file are left to be saved under the new file name.
			table.setData(new EDynArray(), true, new String[] {"DESCS"}, new EDynArray[] {new EDynArray()});
			setIDOnly(true);
		}
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		
		if(e.getSource().equals(fileField)) {
			
			getData();
		}
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		
		// The pane opens in ID-only state, and only a successful getData lifts it.
		this.setIDOnly(true);
		this.setViewOnly(view_only);
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Save and Dictionary Description reach actionPerformed through their labels as command
	 * strings, so these labels must match the strings compared there.
	 */
	@Override
	public Component[] getExternalMenus() {
		
		EMenu[] menus = new EMenu[2];
		
		menus[0] = new EMenu("File", 'F', this);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
		menus[0].addExitItem(this);
		
		menus[1] = new EMenu("Edit", 'E', this);
		menus[1].addItem("Dictionary Description", KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
		return menus;
	}
}
