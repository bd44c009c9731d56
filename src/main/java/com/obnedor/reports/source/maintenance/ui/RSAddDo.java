/*
 * Dialog pane that adds one data object to a report source and edits its file links in a
 * LinkTable. Entering a data object ID writes it straight into field 13 of the source at a
 * reserved position and reloads the table. "Add Data Object" checks link paths, saves the table
 * into the source, marks it changed and returns OK. "Cancel" deletes the reserved entry again. The
 * table is built in initContent, which frameOpened and the listeners rely on.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.source.maintenance.DataObject;
import com.obnedor.reports.source.maintenance.Source;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class RSAddDo extends ContentPane {

	protected InputField rsTitleField;
	protected InputField rsFileNameField;
	protected InputField doIDField;
	
	protected LinkTable table;
	
	protected DataObject doj;
	protected Source source;	
	
	/**
	 * Position in field 13 reserved for the new data object, or -1 while none is reserved. It is
	 * set on the first accepted ID and reused for later changes, so only one slot is ever taken;
	 * Cancel removes it.
	 */
	protected int currentPos = -1;
	
	/**
	 * Return value set only after a successful add.
	 */
	public static final String OK = "ok";	
	
	public RSAddDo(Source source) {
		super("Add Data Object to Report Source");		
		this.source = source;
	}

	public void frameOpened(EclipseFrameEvent e) {	
		table.loadData(source);	
	}		
	
	public void actionPerformed(ActionEvent e) {	
		if (e.getActionCommand().equals("Add Data Object")) {
			// A null data object means no ID has been accepted yet, so there is nothing to add.
			if (doj == null)
				return;
			if (!check())
				return;
			table.saveTableData(source);
						
			source.setChanged(true);
			setReturnValue(OK);		
			closeWindow();
		} else if (e.getActionCommand().equals("Cancel")) {
			// Undoes the provisional write made in inputValueChanged, so cancelling leaves field
			// 13 without the new entry.
			if (currentPos >= 0)
				source.getData().delete(13, currentPos);
			closeWindow();
		} else if (e.getActionCommand().equals("Multi-Level Remote File Linkage")) {	
			DOTools.editMultiLevelFile(table, this);			
		} else if (e.getActionCommand().equals("View Remote File Linkage")) {	
			
			// Reads the file from column 1 and the data object ID from column 2 of the selected
			// row, then resolves them to a position in the source. Nothing opens if no row is
			// selected or no position is found.
			int row = table.getLinkTable().getSelectedRow();
			if (row < 0)
				return;						
			String file = table.getLinkTable().getIDValueAt(row, 1);
			String doid = table.getLinkTable().getIDValueAt(row, 2);
			
			int pos = table.findFilePos(source, file, doid);
			if (pos < 0)
				return;
			
			DOTools.viewRemoteLinkage(source, this, pos);						
		}
	}
	
	public DataObject getDataObject() {
		return doj;
	}
	
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(doIDField)) {
			// Looks for the new ID among the data object IDs already held in field 13; a positive
			// result means it is already present.
			int pos = source.getEField(13).locate(e.getNewID(), 1, 0);
			if (pos > 0) {
				String msg = "This Report Source already contains Data Object: " + e.getNewID() + "\n" +
				             "If you wish to add the same Data Object to this report source, \n" +
				             "Please make a new Referenced Data Object and add the referenced One";
				EclipseOptionPane.showMessageDialog("msg1", this, msg);
				// Puts the previous ID back into the field, so the rejected value is not kept.
				doIDField.setValue(e.getOldID());
				return;				
			}
			
			doj = DataObject.getDO(e.getNewID());
			// Only the first accepted ID claims a slot, at the count plus one. For example, with
			// two IDs present it takes position 3, and later ID changes overwrite that same
			// position.
			if (currentPos < 0)
				currentPos = source.getEField(13).dcount(1)+1;
			source.setField(13, currentPos, 1, doj.getId());
			table.loadData(source);
		}
	}
	
	protected boolean check() {
		// A row needs a path when its "from" and "to" files, columns 0 and 1, are both filled and
		// differ. If column 3 is blank on such a row, the user must confirm; any answer but Yes
		// stops the add.
		boolean prompt = false;
		for (int i=0; i<table.getLinkTable().getRowCount(); i++) {
			String from = table.getLinkTable().getIDValueAt(i, 0);
			String to   = table.getLinkTable().getIDValueAt(i, 1);
			if (!from.equals(to) && !from.equals("") && !to.equals("")) {
				if (table.getLinkTable().getIDValueAt(i, 3).equals(""))
					prompt = true;
			}
		}
		if (prompt) {
			String msg = "There are file(s) that don't have linking path to the report source file.\n" +
			             "Dictionaties from files that don't have a linking path the the report source file\n" +
			             "will not be available for reporting. Do you want to continue?";
			int opt = EclipseOptionPane.showConfirmDialog("conf1", this, msg, "File Link Path", EclipseOptionPane.YES_NO_OPTION);
			if (opt != EclipseOptionPane.YES_OPTION)
				return false;
		}
		return true;
	}
	
	public void initContent() {
	
		// The title from field 1 and the file name from field 4 are shown read-only for context.
		rsTitleField = new InputField("i1", null, -1, true);
		rsTitleField.setValue(source.getField(1));
		rsTitleField.setEnabled(false);
		rsFileNameField = new InputField("i2", null, -1, true);
		rsFileNameField.setValue(source.getField(4));
		rsFileNameField.setEnabled(false);
		
		InputPanel p = new InputPanel();
		p.add("Report Source Title", rsTitleField);
		p.add("Report Source File Name", rsFileNameField);
		p.setBorder(BorderFactory.createTitledBorder("Report Source Information"));
		
		// Data object IDs are validated against the given lookup, and this pane listens for
		// changes to drive inputValueChanged.
		doIDField = new InputField("i3", new Validation("REP.DOBJS,1", ""), -1, true);
		doIDField.addInputChangeListener(this);
		
		InputPanel p2 = new InputPanel();
		p2.add("Enter Data Object ID to Add", doIDField);
		
		JPanel top = new JPanel(new BorderLayout());
		top.add(p, BorderLayout.NORTH);
		top.add(p2, BorderLayout.SOUTH);
				
		createTable();
		
		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("eb1", "Add Data Object", 'A', this));
		bp.add(new EButton("eb2", "Cancel", 'C', this));		
		
		this.setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		JPanel center = new JPanel(new BorderLayout());
		center.add(table, BorderLayout.CENTER);
		center.setBorder(BorderFactory.createTitledBorder("Data Object Links"));
		add(center, BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);
	}	
	
	protected void createTable() {
		table = new LinkTable();
		// Edits in the link table are reported back to this pane as input change events.
		table.getLinkTable().addTableInputChangeListener(this);
		table.getLinkTable().setVisibleRowCount(5);
		
	}
}
