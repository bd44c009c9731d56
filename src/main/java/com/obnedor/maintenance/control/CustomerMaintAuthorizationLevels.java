package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.maintenance.entity.CustomerMaint;

import javax.swing.JPanel;

/**
 * Dialog to set customer maintenance user security levels. This is just the UI
 * for the Master User Control: CUSTOMER.MAINT.LEVEL. Each record can hold
 * multiple bits of security authorization.
 * 
 */

public class CustomerMaintAuthorizationLevels extends EntityMaintAuthorizationLevels
{
	/**Default constructor. Reads the description and control records and copies the
	 * control record as the new record*/
	public CustomerMaintAuthorizationLevels()
	{
			// Read and copied here before buildUI runs, since the parent UI and frameOpened use
			// these records.
			descriptionRec = Tools.readControlRecord("", "CUSTOMER.MAINT.LEVEL.ECLIPSE", false);
    		controlRec = Tools.readControlRecord("", "CUSTOMER.MAINT.LEVEL", false);
    		newRec = new EDynArray(controlRec);
	}
	
	/** Builds the parent UI, sets the title and loads the data*/
	@Override
	protected JPanel buildUI()
	{
		JPanel myPanel =  super.buildUI();
		setTitle("Customer Maintenance Authorization Levels");
		
		buildData();
		
		return myPanel;
	}
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// CTRL_NAMES holds one more entry than the description record has values; any other count
		// closes the window.
		if(CustomerMaint.CTRL_NAMES.length-1 != descriptionRec.dcount(1))
		{
			EclipseOptionPane.showErrorMessage("mismatchError", this, "Mismatch between Customer Maintenance and  CUSTOMER.MAINT.LEVEL.ECLIPSE control record. Please Contact Eclipse Support.");
			// Resets the edit copy before closing so nothing modified is kept.
			newRec = new EDynArray(controlRec);
			closeWindow();
			
		}

	}
	
}//end class
