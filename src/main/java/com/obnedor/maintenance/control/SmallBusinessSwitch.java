/*
 * Edits a single on/off flag kept in attribute 1 of a control record. buildUI creates the field,
 * registers this editor as its change listener and then loads the stored value, showing "1" as ON
 * and anything else as OFF. Each later input change sets changed_flag, and windowCloseAllowed
 * checks that flag to decide whether to offer a save. saveImpl asks for a reason for the change
 * and, if confirmed, writes attribute 1 as "1" or "0" and clears the flag.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class SmallBusinessSwitch extends com.obnedor.maintenance.control.ControlRecordEditor {
	private InputField smallBusinessFlag;
	/**
	 * Set by inputValueChanged and cleared by loadData and by a confirmed saveImpl;
	 * windowCloseAllowed only prompts while it is true.
	 */
	private boolean changed_flag;
	private EDynArray newRec;
	private EDynArray oldRec;
	
	protected JPanel buildUI() {

		JPanel panel = new JPanel(new BorderLayout());

		InputPanel standardPanel = new InputPanel();
		standardPanel.setBorder(BorderFactory.createTitledBorder(
				"Small Business"));

        smallBusinessFlag = new InputField("StdCusTerms", new Validation("D:ON\u00FDOFF","MCU"), -1, true ); 
        
        smallBusinessFlag.addInputChangeListener(this);

       standardPanel.add("Turn", smallBusinessFlag);
      
        panel.add(standardPanel, BorderLayout.NORTH);
        
        
        // Must run after smallBusinessFlag exists because it sets that field's value; it clears
        // changed_flag afterwards so that setting the initial value does not count as a user edit.
        loadData();

        return panel;
	}

	
	public EDynArray getNewRecord() {
		// Only an exact "ON" is stored as "1"; an empty or any other display value is stored as
		// "0".
		String display = smallBusinessFlag.getValue().toString(1);
		String value = display.equals("ON")? "1":"0";
		// Builds a fresh one-attribute record on each call instead of changing the one read by
		// loadData.
		newRec = new EDynArray();
		newRec.set(1, value);
		return newRec;
	}

	protected int saveImpl() {
		StringBuffer reason = new StringBuffer();
		int reasonRetVal = EclipseOptionPane.
				showReasonForChangeDialog("SmallBusinessSwitch", this,
						false, reason);
		
		if(reasonRetVal==EclipseOptionPane.YES_OPTION) {
			EDynArray newRec = getNewRecord();
			
			try {
				Tools.writeRecord("CONTROL", controlID, newRec);
			} catch (Exception e) {
				LOGGER.error("Error writing CONTROL file: " + e);
			}

			
			changed_flag = false;
			// After a confirmed save the dialog's answer is replaced by 3; any other answer is
			// returned unchanged.
			reasonRetVal = 3;
		}
		return reasonRetVal;
	}



	private void loadData() {
		oldRec = Tools.readControlRecord(controlID);
		String value = oldRec.get(1).toString();
		// Only an exact "1" shows as ON; an empty or missing attribute shows OFF.
		String display = value.equals("1")? "ON":"OFF";
		smallBusinessFlag.setValue(display);
		changed_flag = false;
		
	}


	public void inputValueChanged(
			InputChangeEvent e) {
		
		changed_flag = true;
	}
	
	/**
	 * Offers a save only when changed_flag is set: YES calls tryUpdate and still allows the close,
	 * CANCEL blocks it, and any other answer closes without saving.
	 */
	public boolean windowCloseAllowed() {
		boolean closeAllowed = true;

		if (changed_flag) {
			int i = EclipseOptionPane.showSaveDialog("saveSmallBusinessSwitch",
					this);
			if (i == EclipseOptionPane.YES_OPTION) {

				tryUpdate();

			} else if (i == EclipseOptionPane.CANCEL_OPTION) {
				closeAllowed = false;
			}
		}
		return closeAllowed;
	}
	
	/**
	 * The logger is named after the Tools class, not this editor.
	 */
	private static final String CLASS_NAME = Tools.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);


}
