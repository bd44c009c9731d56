/*
 * Edits a control record that sets, for each related item type, the action taken when the parent
 * item is available and when it is unavailable. Attribute 1 lists the types, and attributes 2 and
 * 3 hold the two actions at the same positions. Position 1, with a blank type, holds the defaults,
 * position 2 holds the Substitutes entry, and the rest match the table rows. buildUI fills the
 * defaults and substitute inputs from positions 1 and 2. It builds one table row per type listed
 * in attribute 1 of VALID.ADD.TYPES, looking up each type's stored actions. getNewRecord writes
 * everything back in the same order.
 */
package com.obnedor.maintenance.control.dialog;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.control.ControlRecordEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class ProdRelDispMode extends ControlRecordEditor {

	EclipseTable 		table;
	InputField			defaultAvailAction;
	InputField			defaultUnAvailAction;
	InputField			subsAvailAction;
	InputField			subsUnAvailAction;

	@Override
	public JPanel buildUI() {
		JPanel   	   	myPanel = new JPanel();
	    InputPanel     	mainPanel = new InputPanel();
	    
	    setLayout(new BorderLayout(5, 5));
	    myPanel.setBorder(BorderFactory.createEmptyBorder(6, 5, 0, 5));
	    
	    JPanel subsAndDefaultsPanel = new JPanel(new GridBagLayout());
	    
	    EDynArray		controlData = Tools.readControlRecord(controlID);
	    
	    
	    EclipseTableColumn[] columns = new EclipseTableColumn[3];
	    
	    EDynArray 	addTypesArray = Tools.readControlRecord("VALID.ADD.TYPES");
	    // ids and display are parallel lists, so the blank id appears as DEFAULT while the other
	    // actions show as stored.
	    EDynArray 	ids = new EDynArray(" \u00fdAuto Fill\u00fdReminder\u00fdReview\u00fdNone");
	    EDynArray 	display = new EDynArray("DEFAULT\u00fdAuto Fill\u00fdReminder\u00fdReview\u00fdNone");
	    
	    columns[0] = TableColumnFactory.createReadOnlyColumn("Related\nItem Type", false, 10);
	    columns[1] = TableColumnFactory.createInputTableColumn("Action When\nParent Available", new DataValidation(ids, display), 10, true, false);
	    columns[2] = TableColumnFactory.createInputTableColumn("Action When\nParent Unavailable", new DataValidation(ids, display), 10, true, false);
	    
	    
	    table = new EclipseTable(columns, false);

	    EDynArray	newRow = new EDynArray();
	    
	    for(int i = 1; i <= addTypesArray.dcount(1); i++) {
	    	// newRow is reused for every type, so it is cleared before each row is filled.
	    	newRow.clearValue();	
	    	newRow.set(1, 1, 1, addTypesArray.get(1, i));

	    	// locate gives the type's position in attribute 1, and a positive result means it was
	    	// found; a type stored at position 4, for example, takes its actions from (2,4) and
	    	// (3,4).
	    	int loc = controlData.get(1).locate(addTypesArray.get(1, i), 1, 1);
	    	if(loc > 0) {
	    		newRow.set(1, 2, 1, controlData.get(2, loc));
	    		newRow.set(1, 3, 1, controlData.get(3, loc));
	    		// An empty stored action gets DEFAULT as its second sub-value, the same display
	    		// the unstored types below get.
	    		if(controlData.get(2, loc).toString().equals(""))
	    			newRow.set(1, 2, 2, "DEFAULT");
	    		if(controlData.get(3, loc).toString().equals(""))
	    			newRow.set(1, 3, 2, "DEFAULT");
	    	}
	    	else {
	    		// Types with no stored entry start with the blank id on both actions.
	    		newRow.set(1, 2, 1, " ");
	    		newRow.set(1, 3, 1, " ");
	    		newRow.set(1, 2, 2, "DEFAULT");
	    		newRow.set(1, 3, 2, "DEFAULT");
	    	}
	    	
	    	table.addRow(newRow);
		    table.setHelpID("prodRelTable");
	    }
	    
	    defaultAvailAction = new InputField("defaultAvailAction", new DataValidation(",Auto Fill,Reminder,Review,None"), 15, false);
	    defaultAvailAction.setValue(controlData.get(2,1));
	    
	    defaultUnAvailAction = new InputField("defaultUnAvailAction", new DataValidation(",Auto Fill,Reminder,Review,None"), 15, false);
	    defaultUnAvailAction.setValue(controlData.get(3,1));
	    
	    // Substitutes offer only Review, Reminder and None, while the default inputs also offer
	    // Auto Fill.
	    subsAvailAction = new InputField("subsAvailAction", new DataValidation(",Review,Reminder,None"), 15, false);
	    subsAvailAction.setValue(controlData.get(2,2));
	    
	    subsUnAvailAction = new InputField("subsUnAvailAction", new DataValidation(",Review,Reminder,None"), 15, false);
	    subsUnAvailAction.setValue(controlData.get(3,2));
	    
	    
	    GridBagConstraints gc = Tools.createConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = .5;
		// Padding on the blank corner cell widens the label column of the header row.
		gc.ipadx = 65;	
		gc.ipady = 10;
	    subsAndDefaultsPanel.add(new JLabel(" "), gc);

	    gc.ipadx = 0;
		gc.ipady = 0;
	    gc.gridx++;
	    gc.weightx = .5;
	    subsAndDefaultsPanel.add(new JLabel("<html>Action When<br>Parent Available</html>"), gc);
	    
	    gc.gridx++;
	    subsAndDefaultsPanel.add(new JLabel("<html>Action When<br>Parent Unavailable</html>"), gc);
	    
	    gc.gridx = 0;
	    gc.weightx = 0;
	    gc.gridy++;
	    subsAndDefaultsPanel.add(new JLabel("Substitutes"), gc);
	    
	    gc.gridx++;
	    gc.weightx = 1;
	    subsAndDefaultsPanel.add(subsAvailAction, gc);
	    
	    gc.gridx++;
	    subsAndDefaultsPanel.add(subsUnAvailAction, gc);
	    
	    gc.gridx = 0;
	    gc.weightx = 0;
	    gc.gridy++;
	    // The separator spans all three columns, with extra space below it before the defaults
	    // row.
	    gc.gridwidth = 3;
	    gc.insets = new Insets(3, 0, 15, 0);
	    subsAndDefaultsPanel.add(new JSeparator(), gc);
	    
	    gc.gridx = 0;
	    gc.gridy++;
	    gc.weightx = 0;
	    gc.gridwidth = 1;
	    gc.insets = new Insets(0, 0, 0, 0);
	    subsAndDefaultsPanel.add(new JLabel("Related Item Defaults"), gc);
	    
	    gc.gridx++;
	    gc.weightx = 1;
	    subsAndDefaultsPanel.add(defaultAvailAction, gc);
	    
	    gc.gridx++;
	    subsAndDefaultsPanel.add(defaultUnAvailAction, gc);
	  
	    mainPanel.add(subsAndDefaultsPanel);
	    
	    myPanel.add(mainPanel, BorderLayout.NORTH);
	    myPanel.add(table.getScrollContainer(), BorderLayout.CENTER);

	    return myPanel;
	}
	
	@Override
	public int saveImpl() {
		Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
		return 3;
	}

	@Override
	public EDynArray getNewRecord() {
		EDynArray	newRec = new EDynArray();
		String type = "";
		String ifAvail = "";
		String ifUnAvail = "";
		
		// Defaults and Substitutes are written first, so buildUI finds them at positions 1 and 2
		// on the next load.
		newRec.append(1, " ");
		newRec.append(2, defaultAvailAction.getID());
		newRec.append(3, defaultUnAvailAction.getID());
		newRec.append(1, "Substitutes");
		newRec.append(2, subsAvailAction.getID());
		newRec.append(3, subsUnAvailAction.getID());
		// Each row's ids are trimmed, so a DEFAULT choice with its blank id is saved as an empty
		// string, which buildUI shows as DEFAULT again on reload.
		for(int i=0; i < table.getRowCount(); i++) {
			type =  table.getIDValueAt(i, 0).trim();
			ifAvail =  table.getIDValueAt(i, 1).trim();
			ifUnAvail =  table.getIDValueAt(i, 2).trim();
			newRec.append(1, type);
			newRec.append(2, ifAvail);
			newRec.append(3, ifUnAvail);
		}	
		return newRec;
	}
}
