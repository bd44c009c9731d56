/*
 * Edits one control value, a storage location kept in attribute 1 of the EF.TRIG.ATTACH record.
 * buildUI creates the field, then getRecord loads the stored location into it. Each edit goes to
 * validatePath, which asks the host subroutine EF.VALID.NET.LOC.SUB to check the path and shows an
 * error unless the response is EF Success. On save, the field becomes attribute 1 of the new
 * record; a blank field leaves the record empty.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JPanel;

public class EFTriggerAttachLocation extends ControlRecordEditor 
{
	private static final long serialVersionUID = 1L;
	private InputField locField;
	private static final Logger LOGGER = Logger.getLogger(EFTriggerAttachLocation.class);

	
	@Override
	protected JPanel buildUI() 
	{
		InputPanel ip = new InputPanel();
		this.locField = new InputField("netLocation", null, 60, true);
		this.locField.addInputChangeListener(this);
		ELabel locLbl = new ELabel("netLocLabel", "Storage Location");
		ip.add(locLbl, this.locField);
		// Must follow the creation of locField, which getRecord writes into.
		this.getRecord();
		return ip;
	}

	public void getRecord()
	{
		EDynArray ctrlRec = Tools.readControlRecord("EF.TRIG.ATTACH");
		
		String netLocation = ctrlRec.toString(1);
		// A blank stored location leaves the field as it was created.
		if(!netLocation.isEmpty())
			this.locField.setValue(netLocation);
		
	}	
	
	@Override
	public EDynArray getNewRecord()
	{
		EDynArray newRec = new EDynArray();
		
		String netLocation = this.locField.getID().toString();
		// A blank field gives an empty record rather than one with a blank attribute 1.
		if(!netLocation.isEmpty())
			newRec.set(1, netLocation);
		
		return newRec;
	}
	
	@Override
	protected int saveImpl() 
	{
		// Returns 3 after every update. Paths are checked as they are entered, not here.
		Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
		return 3;
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent ev) 
	{
		Object src = ev.getSource();
        String newValue = ev.getNewID();
        String oldDisplay = ev.getOldDisplayString();
        
        // Only edits of locField are checked; a rejected path restores the previous display text
        // in the field.
        if (src.equals(this.locField) && !this.validatePath(newValue))
        {
        	this.locField.setValue(oldDisplay);
			return;
        }
	}

	/**
	 * Method to validate entered path by calling subroutine 
	 */
	private boolean validatePath(String pathEntered) 
	{
		boolean validPath = true;
		// Argument 0 carries the path; argument 1 returns the response and argument 2 any error
		// text. A lost host session is logged and counts as invalid.
		EclipseSubroutine efValidImgLoc = new EclipseSubroutine("EF.VALID.NET.LOC.SUB", 3);
		efValidImgLoc.setArg(0, pathEntered);
		try 
		{
			efValidImgLoc.call();
		} 
		catch (SessionException e) 
		{
			String addlInfo = ErrorLogDialog
					.showDialog(
							this,
							"Could not communicate with host to validate network location.",
							EFTriggerAttachLocation.class.getName(), e);
			LOGGER.error(this, e, addlInfo);
			return false;
		}
		
		String response = efValidImgLoc.getArg(1);
		String errMsg = efValidImgLoc.getArg(2);
		if (!errMsg.equals("")) 
		{
			EclipseOptionPane.showErrorMessage("", this, errMsg);
			return false;
		}
		if (!response.equals("EF Success")) 
		{
			EclipseOptionPane.showErrorMessage("", this, "Eclipse Forms could not access the network location");
			return false;
		}
		
		return validPath;
	}
}
