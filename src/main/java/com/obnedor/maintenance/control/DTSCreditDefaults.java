/*
 * Edits the DTS.CREDIT.ORDER.DFLTS control record, which holds a ship via at position 1 and
 * shipping instruction text at position 2. buildUI fills both inputs from getOldRecord.
 * getNewRecord reads them back into a new record at the same positions, and saveImpl writes it
 * over the old one through Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

  /**
 * Maintenance class used to save the default ship via/ship instructions for 
 * DTS credit orders
 * 
 * 
 */

public class DTSCreditDefaults extends ControlRecordEditor {
    private InputField viaField;
    private TextAreaInput shipInstructions;

    public boolean saveData(){
        // The update is sent with an empty reason, and saveData returns true after the call, so
        // saveImpl reports 3.
        Tools.updateRecord(this, "DTS.CREDIT.ORDER.DFLTS", getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
        
        return true;
    }

    protected JPanel buildUI() {
            
        viaField = new InputField("Ship Via",
				new Validation("S:VERF.BR.SHIPVIA,,S","MCU"),20, true);
        viaField. addInputChangeListener(this);
        
        shipInstructions = new TextAreaInput("Ship Instructions", 12, 50);
        shipInstructions.addInputChangeListener(this);

        EDynArray oldRec = getOldRecord();

        viaField.setValue(oldRec.get(1).toString());
        shipInstructions.setID(oldRec.get(2).toString());
        
        // Top panel
		
		InputPanel topPanel = new InputPanel();
		
       	 topPanel.setBorder(BorderFactory.createTitledBorder(""));	 		
       	 topPanel.add("Ship Via",viaField);

       	 
       	 //Middle panel - shipping instructions
       	 JPanel middlePanel = new JPanel();
       	 middlePanel.setBorder(BorderFactory.createTitledBorder("Shipping Instructions"));
       	 middlePanel.add(shipInstructions);
       	 
       	 JPanel bigPanel = new JPanel();
       	 bigPanel.setLayout(new BorderLayout());
       	 bigPanel.add(topPanel, BorderLayout.NORTH);
       	 bigPanel.add(middlePanel, BorderLayout.CENTER);
        
        return bigPanel;
    }
    
    public EDynArray getNewRecord() {
    	EDynArray rec = new EDynArray();
    	
    	// A new record is built on each call, so nothing from an earlier call carries over.
    	rec.set(1, viaField.getID());
    	rec.set(2, shipInstructions.getID());
		
    	return rec;
    }

	@Override
	protected int saveImpl() {
        boolean saveResult = saveData();
        if (saveResult) {
            return 3;
        }
        return 0;
	}
}
