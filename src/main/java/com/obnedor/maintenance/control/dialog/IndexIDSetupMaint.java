/*
 * Edits the control record for search result display: attribute 1 holds the item count reached
 * before the user is prompted, and attribute 2 holds the always-sort flag. buildUI loads both
 * values into inputs, inputValueChanged keeps the count at 25 or more, and getNewRecord rebuilds
 * the record that saveImpl writes against the old one.
 */
package com.obnedor.maintenance.control.dialog;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.YNValidation;
import com.obnedor.maintenance.control.ControlRecordEditor;

import javax.swing.JPanel;

public class IndexIDSetupMaint extends ControlRecordEditor {
	private NumberInput maxItems;
	private InputField  alwaysSort;

	@Override
	public JPanel buildUI() {
	    JPanel   	   myPanel = new JPanel();
	    InputPanel     mainPanel = new InputPanel();
	    EDynArray      rec;

	    setTitle("System Search Results Display Setup");

	    rec = Tools.readControlRecord(controlID);

	    maxItems = new NumberInput("maxItems", 0);
	    maxItems.setPreferredWidth(8);
	    maxItems.addInputChangeListener(this);
	    maxItems.setEditable(!viewOnly);
	    
	    alwaysSort = new InputField("alwaysSort", new YNValidation(), 5, false);
	    alwaysSort.setPreferredWidth(5);
	    alwaysSort.addInputChangeListener(this);
	    alwaysSort.setEditable(!viewOnly);
	    

	    mainPanel.add("Maximum # items before prompting", maxItems);
	    mainPanel.add("Always sort result set", alwaysSort);

	    // An empty count is taken as no saved setting, so both inputs get their defaults of 250
	    // and Yes, whatever attribute 2 holds.
	    if (rec.get(1,1).toString().equals("")) {
			maxItems.setValue("250");
			// Yes carries the id 1 and No an empty id; getNewRecord stores the id, so the flag is
			// saved as 1 or as empty.
			alwaysSort.setValue("1", "Yes");
	    }
	    else {
			maxItems.setValue(rec.get(1,1));
			if(rec.get(2,1).toBoolean(1,1))
				alwaysSort.setValue("1", "Yes");
			else				
				alwaysSort.setValue("", "No");
		}
	
	    myPanel.add(mainPanel);
	    return myPanel;
	}

	public void inputValueChanged(InputChangeEvent evt) {
	    if (evt.getSource().equals(maxItems)) {
	    	String   oldValue = evt.getOldID();
	    	String   newValue = evt.getNewID();
	    	int      i = Integer.parseInt(newValue);

	    	// Entering 10 shows the error and puts the previous value back, while 25 is accepted.
	    	if (i < 25) {
				EclipseOptionPane.showErrorMessage("IndexIDSetupMaint~LengthError",
				                                  this,
				                                  "Setting cannot be less than 25.",
				                                  getTitle());
				maxItems.setValue(oldValue);
				return;
	    	}
		}
	}

	public EDynArray getNewRecord() {
		EDynArray	newRec = new EDynArray();
		
		newRec.set(1, 1, Tools.iconvMR(maxItems.getID(), 0));
		newRec.set(2, 1, alwaysSort.getID());
		
		return newRec;
	}

	@Override
	protected int saveImpl() {
		Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
		return 3;
	}
}
