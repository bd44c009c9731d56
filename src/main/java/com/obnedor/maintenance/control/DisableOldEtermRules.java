/*
 * Edits a single flag in attribute 1 of a control record that disables the old A/R matching rules.
 * buildUI builds the selector, and getData loads the flag along with two other control records. On
 * save, verifyUpdate must pass before Tools.updateRecord writes the change; otherwise an error
 * dialog is shown and saveImpl returns 0.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DisableOldEtermRules extends ControlRecordEditor
{
	private InputField disableRulesDisplayDflt;

	//Control Record Containers
	private EDynArray controlRec;
	/**
	 * controlRec holds the automatic cash receipt options and matchRules holds the matching rules;
	 * both are read in getData and used only by verifyUpdate.
	 */
	private EDynArray matchRules;

	//Build the GUI
	protected JPanel buildUI()
	{		
		JPanel panel = buildInputPanel();
		getData();
		return panel;
	}

	private JPanel buildInputPanel()
	{
		
		disableRulesDisplayDflt = new InputField("dfltDisplay", new DataValidation(",Yes,No"), -1, false);
		disableRulesDisplayDflt.setPreferredWidth(15);
		InputPanel disableRulesPanel = new InputPanel();
		disableRulesPanel.add("Disable Old A/R matching rules.", disableRulesDisplayDflt);
	
		
		InputPanel restrictPanel = new InputPanel();
		restrictPanel.setBorder(BorderFactory.createEmptyBorder());

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(disableRulesPanel, BorderLayout.NORTH);
				
		return panel;
	}	


	/**
	 * Gets a new record
	 */
	public EDynArray getNewRecord()
	{
		EDynArray newRec = new EDynArray();
		newRec.set(1, disableRulesDisplayDflt.getID());
		
		return newRec;
	}
	
	protected int saveImpl()
	{
		boolean saveResult = saveData();
		if(saveResult)
			return 3;
		else
			return 0;
	}
	
	private void getData()
	{
		//read the control record.
		controlRec = Tools.readControlRecord("", "CR.AUTO.POST.OPTS", false);

		//read the matching rules control record.
		matchRules = Tools.readControlRecord("", "SUPER.MATCH.RULES", false);
		
		EDynArray dataRec = new EDynArray();
		dataRec = this.getOldRecord();

		// Block to handle the Disable OLD A/R Matching Rules Flag
		String disableRulesDisplay = dataRec.toString(1);
		// An empty stored flag is shown as No.
		if (disableRulesDisplay.equals(""))
			disableRulesDisplay = "No";

		disableRulesDisplayDflt.setValue(disableRulesDisplay);
		
	}
	
	// Saves the Input
	private boolean saveData()
	{
		// The record is written only when verifyUpdate passes, and a failure returns false so that
		// saveImpl reports 0.
		if (verifyUpdate())
		{
			Tools.updateRecord(this, controlID, this.getNewRecord(), this.getOldRecord(), false, "", "CONTROL", false, true);
			return true;
		}
		else
		{
			EclipseOptionPane.showErrorMessage("Error_Message", this, 
					"Old A/R Matching Rules cannot be disabled. \nThere are still Old A/R Matching Rules assigned to banks in Automatic Cash Receipts Options \nPlease remove them before updating this Control Record.", 
					"Cannot disable Old A/R Matching Rules");
			return false;
		}
		
	}
	
	//-----------------------------------------------------
	//  This method verifies that no matching rules are still assigned to any of the banks. 
	//
	//-----------------------------------------------------
	private boolean verifyUpdate()
	{
		// If there is no need to check, return true. 
		if (this.getNewRecord().toString().equals("No"))
			return true;
		
		// Walks each bank counted in attribute 1 and looks up each rule stored under attribute 3
		// at that bank's position in matchRules. The first rule for which Tools.locate returns
		// zero or less blocks the update.
		for (int bnk = 1; bnk <= controlRec.dcount(1); bnk++)
		{
			controlRec.get(bnk,3).dcount();
			for (int rule = 1; rule <= controlRec.dcount(3,bnk); rule++)
			{
				if (Tools.locate(controlRec.get(3,bnk,rule), matchRules, 1, 0) <= 0)
					return false;
			}
		}
		
		return true;
	}	

}
