/*
 * Edits the control record that holds the bulletin board display default and whether users may
 * turn the board on or off. buildUI lays out the choice field and checkbox, then fills them from
 * getOldRecord. On save, getNewRecord puts the choice's ID in field 1 and the checkbox as "1" or
 * "0" in field 2. Tools.updateRecord then writes this against the old record to the CONTROL file.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class BulletinBoardOptions extends ControlRecordEditor{
	
	private InputField bbDisplayDflt;
    private EclipseCheckBox restrictOpt;
	
	/**
	 * The inputs must exist before getData runs, because getData writes the stored values into
	 * them.
	 */
	protected JPanel buildUI() {
		JPanel panel = buildInputPanel();
		getData();
		return panel;
	}
	
	private JPanel buildInputPanel(){
		bbDisplayDflt = new InputField("dfltDisplay", new DataValidation(",Disabled,Enabled"), -1, false);
		bbDisplayDflt.setPreferredWidth(15);
		
		InputPanel bbPanel = new InputPanel();
		bbPanel.add("Bulletin Board Display Default Behavior", bbDisplayDflt);
		
		restrictOpt = new EclipseCheckBox("restrictOpt", "Restrict users from enabling or disabling the Bulletin Board");
		
		InputPanel restrictPanel = new InputPanel();
		restrictPanel.add(restrictOpt);
		restrictPanel.setBorder(BorderFactory.createEmptyBorder());
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(bbPanel, BorderLayout.NORTH);
		panel.add(restrictOpt, BorderLayout.CENTER);
		
		return panel;
	}
	
	public EDynArray getNewRecord(){
		EDynArray newRec = new EDynArray();
		
		newRec.set(1, bbDisplayDflt.getID());
		newRec.set(2, getBoolean(restrictOpt.isSelected()));
		
		return newRec;
	}
	
	/**
	 * Returns 3 when saveData reports success and 0 otherwise.
	 */
	protected int saveImpl() {
        boolean saveResult = saveData();
        if (saveResult) {
            return 3;
        }
		return 0;
		
	}
	
	private void getData(){
		EDynArray dataRec = new EDynArray();
		dataRec = getOldRecord();
		
		// An empty stored field 1 is shown as Disabled, so a record that was never saved still
		// shows a valid choice.
		String bbDisplay = dataRec.toString(1);
		if(bbDisplay.equals("")){
			bbDisplay = "Disabled";
		}
		bbDisplayDflt.setValue(bbDisplay);
		
		restrictOpt.setSelected(Tools.uniBoolean(dataRec.toString(2)));
		
	}
	
	/**
	 * Stores the checkbox as "1" or "0"; getData reads it back through Tools.uniBoolean.
	 */
	private String getBoolean(boolean b){
		return b ? "1" : "0";
	}
	
	private boolean saveData(){
		Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true); 
		
		return true;
	}

}
