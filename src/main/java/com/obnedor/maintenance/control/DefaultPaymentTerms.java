/*
 * Edits four default payment terms, customer and vendor for both standard and direct orders, held
 * in attributes 1 to 4 of the control record. buildUI creates the fields, each checked by a
 * verification routine, and loadData reads the record into oldRec and the fields. Any field change
 * sets changed_flag, which windowCloseAllowed uses to offer a save. saveImpl asks for a reason and
 * hands the new record, old record and reason to a server subroutine that reports errors through
 * its fourth argument.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DefaultPaymentTerms extends ControlRecordEditor
{

	private InputField standardCustomer;
	private InputField standardVendor;
	private InputField directCustomer;
	private InputField directVendor;
	
	/**
	 * This flag is set by any field change and cleared by loadData and by a successful save.
	 */
	private boolean changed_flag;	
	private EDynArray newRec;
	/**
	 * oldRec is filled by loadData, which buildUI calls, so saveImpl relies on buildUI having run
	 * first.
	 */
	private EDynArray oldRec;
	
	
	/**
	 * Implementation of the buildUI method
	 */
	protected JPanel buildUI()
	{
		JPanel panel = new JPanel(new BorderLayout());
		
		// Standard Orders Panel
		InputPanel standardPanel = new InputPanel();
		standardPanel.setBorder(BorderFactory.createTitledBorder("Standard Orders"));
		// Customer terms use the STERMS verification routine and vendor terms use PTERMS; the
		// direct-order fields below reuse the same pair.
		standardCustomer = new InputField("StdCusTerms", new Validation("S:VERF.INP.STERMS", "MCU"), -1, true);
		standardVendor = new InputField("StdVenTerms", new Validation("S:VERF.INP.PTERMS", "MCU"), -1, true);
		standardCustomer.addInputChangeListener(this);
		standardVendor.addInputChangeListener(this);
		standardPanel.add("Customer Terms", standardCustomer);
		standardPanel.add("Vendor Terms", standardVendor);
				
		// Direct Orders Panel
		InputPanel directPanel = new InputPanel();
		directPanel.setBorder(BorderFactory.createTitledBorder("Direct Orders"));
		
		directCustomer = new InputField("DirCusTerms", new Validation("S:VERF.INP.STERMS", "MCU"), -1, true);
		directVendor = new InputField("DirVenTerms", new Validation("S:VERF.INP.PTERMS", "MCU"), -1, true);
		directCustomer.addInputChangeListener(this);
		directVendor.addInputChangeListener(this);
		directPanel.add("Customer Terms", directCustomer);
		directPanel.add("Vendor Terms", directVendor);

		panel.add(standardPanel, BorderLayout.NORTH);
		panel.add(directPanel, BorderLayout.SOUTH);
		
		loadData();
		
		return panel;
	}

	// Returns the new (edited) record
	public EDynArray getNewRecord()
	{
		newRec = new EDynArray();
		// toString(1) keeps only the first attribute of each field's value.
		newRec.set(1, standardCustomer.getValue().toString(1));
		newRec.set(2, standardVendor.getValue().toString(1));
		newRec.set(3, directCustomer.getValue().toString(1));
		newRec.set(4, directVendor.getValue().toString(1));
				
		return newRec;
	}
	
	//Method that saves the record
	protected int saveImpl()
	{
		//Prompt for reason for change
		StringBuffer reason = new StringBuffer();
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("DefaultPaymentTerms", this, false, reason);
		// Any answer other than YES skips the save, and that dialog code is returned unchanged.
		if (reasonRetVal == EclipseOptionPane.YES_OPTION)
		{
			// The subroutine takes four arguments, and index 3 carries any error message back
			// after the call.
			EclipseSubroutine subr = new EclipseSubroutine("DFLT.PAYMENT.TERMS.SAVE", 4);	
			String err_msg = "";
			newRec = this.getNewRecord();	
	    	try
	    	{
	    		subr.setArg(0, newRec);
		        subr.setArg(1, oldRec);		        
		        subr.setArg(2, reason.toString());		        
		        subr.setArg(3, err_msg);		        
	            subr.call();
	            err_msg = subr.getArg(3);
	            
	            // A non-empty message from the subroutine is shown and the save fails with 0.
	            if (!err_msg.equals(""))
	            {
	            	EclipseOptionPane.showErrorMessage("DefaultPaymentTermsError", this, err_msg, "Error saving Control Record");								
	            	return 0;
	            }
	          
	        }
	        catch (Exception e)
	        {
	        	 // A failed call is only logged, with no dialog shown, and the save returns 0.
	        	 LOGGER.error("Error calling DFLT.PAYMENT.TERMS.SAVE: " + e);
	        	 return 0;
	        }
			// Reached only when the call completed without an error.
			changed_flag = false;
			reasonRetVal = 3;
		}
		return reasonRetVal;	
	}	

	
	private void loadData()
	{		
		// The record read here becomes oldRec and is later sent to the subroutine as the old
		// values.
		oldRec = Tools.readControlRecord(controlID);
		standardCustomer.setValue(oldRec.get(1));
		standardVendor.setValue(oldRec.get(2));
		directCustomer.setValue(oldRec.get(3));
		directVendor.setValue(oldRec.get(4));
		
		changed_flag = false;
	}
	
	
	/**
	 * One of the terms fields has changed
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
		changed_flag = true;
	}
	
	//Checks for unsaved changes before the window closes
	public boolean windowCloseAllowed()
	{
		boolean closeAllowed = true;		
		// See if there are unsaved changes
		if (changed_flag)		
		{
			// Display message			
			int i =  EclipseOptionPane.showSaveDialog("saveDefaultPaymentTerms", this);			
			// YES saves through tryUpdate and still allows the close whatever the save result; NO
			// closes without saving; CANCEL keeps the window open.
			if (i == EclipseOptionPane.YES_OPTION)
				this.tryUpdate();				
			else if (i == EclipseOptionPane.CANCEL_OPTION)
				// Disallow the close				
				closeAllowed = false; 
		}
		return closeAllowed;
	}
	//Get instances of logger
	private final static String CLASS_NAME = Tools.class.getName(); 
	private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
