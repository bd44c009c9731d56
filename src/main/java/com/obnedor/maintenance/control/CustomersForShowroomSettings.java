/*
 * Edits the showroom default settings control record. buildUI creates the inputs, fills two choice
 * lists from other control records and ends by calling loadData, which reads
 * SHOWROOM.DFLT.SETTINGS into oldRec and copies it into the fields. getNewRecord rebuilds newRec
 * at the same eight positions loadData reads. saveImpl asks for a change reason and passes both
 * records to Tools.updateRecord. buildUI must run first, because it creates newRec, every input
 * and oldRec.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.EmailInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CustomersForShowroomSettings extends ControlRecordEditor {

    /**
     * Comma-separated pricing choices. buildUI turns them into a "D:" list, and loadData uses the
     * first, "Product catalog only", when position 8 is blank.
     */
    public final static String showPrcOpts = "Product catalog only,Include PDW catalog,None";
    
    private EmailInput ccField;
    private EmailInput bccField;
    private NumberInput daysField;
    private InputField bidStageField;
    private InputField dfltOppSrc;
    private InputField dfltOppStg;
    private InputField showPrc;
    private TextAreaInput messageTArea;
    /**
     * newRec is reused and cleared on each getNewRecord call. oldRec keeps the record as read, and
     * saveImpl passes it alongside the new one.
     */
    private EDynArray newRec;
    private EDynArray oldRec;

	@Override
	protected JPanel buildUI() {
		setPreferredSize(new Dimension(550,280));

		newRec = new EDynArray();
		InputPanel retVal = new InputPanel();

		ccField = new EmailInput("ccField", 40, true);
		bccField = new EmailInput("bccField", 40, true);
		// The stage and source choices are read from control records here, so they reflect host
		// data at the time the panel is built.
		bidStageField = new InputField("bidStageField", new Validation(customValidationString("OPPORTUNITY.STAGES"), ""), 40, true);
		dfltOppSrc = new InputField("dfltOppSrc", new Validation(customValidationString("OPPORTUNITY.SOURCES"), ""), 36, true);
        dfltOppStg = new InputField("dfltOppStg", new Validation(customValidationString("OPPORTUNITY.STAGES"), ""), 36, true);
        showPrc    = new InputField("showPrc", new Validation("D:," + showPrcOpts, ""), 32, false);
        
        messageTArea = new TextAreaInput("messageTArea", 3, 66);		
		
        JLabel messageLabel = Tools.createLabel("Default E-mail Message", 'I', messageTArea);
        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.add(messageTArea, BorderLayout.CENTER);
        
        messagePanel.setBorder(new LabelBorder(messageTArea, messageLabel, 1));
        
		//define days field here
		daysField = new NumberInput("daysField", 4, 0, 0, false, null, null);
		
	    retVal.add(new JLabel("Default CC E-mail"), ccField);
	    retVal.add(new JLabel("Default BCC E-mail"), bccField);
	    retVal.add(new JLabel("Days for Bid Follow Up"), daysField);
	    retVal.add(new JLabel("Bid Completed Stage"), bidStageField);
        retVal.add(new JLabel("Default Opportunity Source"), dfltOppSrc);
        retVal.add(new JLabel("Default Opportunity Stage"), dfltOppStg);
        retVal.add(new JLabel("Show Pricing on Search Results"), showPrc);
        retVal.add(messagePanel);
	       
	    // Loading must follow field creation, because loadData writes into every input.
	    loadData();	    
	    
		return retVal;
	}
	
	/**
	 * Builds the record from the current field values
	 */
	@Override
	public EDynArray getNewRecord(){
	    
	    // Clearing drops any values from an earlier call before positions 1 to 8 are set again, in
	    // the order loadData reads them.
	    newRec.clearValue();
	    
	    newRec.set(1, ccField.getEmailAddress());
	    newRec.set(2, bccField.getEmailAddress());
	    // Position 3 holds the text area's ID, the value loadData restores with setID.
	    newRec.set(3, messageTArea.getID());
	    newRec.set(4, daysField.getDisplayString());
		newRec.set(5, bidStageField.getDisplayString());
		newRec.set(6, dfltOppSrc.getDisplayString());
		newRec.set(7, dfltOppStg.getDisplayString());
		newRec.set(8, showPrc.getDisplayString());
		
	    return newRec;
	}

	@Override
	protected int saveImpl() {
		StringBuffer reason = new StringBuffer();
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Showroom Default Settings", this, false, reason);
		// A dialog result of 6 is the only path that writes the record. The write turns the result
		// into 3 (0 when it fails), and any other result is passed back unchanged.
		if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
			String changeReason = reason.toString();
			// A blank reason becomes "**", so the update always receives a non-empty reason.
			if (changeReason.equals("")) {
				changeReason = "**";
			}

			String errMsg = Tools.updateRecord(this, controlID, getNewRecord(), oldRec, false, changeReason, "CONTROL", false, true);
			// A null or empty message counts as success. Any text is shown and the save reports 0.
			if (errMsg != null && errMsg.length() > 0) {
				EclipseOptionPane.showErrorMessage("updateError", this, errMsg);
				return 0;
			}
			
			reasonRetVal = 3;
		}
		return reasonRetVal;
	}
 
	
	/**
	 * Reads in the data from the host
	 * 
	 */
	private void loadData() {
		oldRec = Tools.readControlRecord("SHOWROOM.DFLT.SETTINGS");

		
		ccField.setValue(oldRec.get(1));
		bccField.setValue(oldRec.get(2));
		messageTArea.setID(oldRec.get(3).toString());
		daysField.setValue(oldRec.get(4));	
		bidStageField.setValue(oldRec.get(5));
		dfltOppSrc.setValue(oldRec.get(6));
		dfltOppStg.setValue(oldRec.get(7));
		// A blank position 8 falls back to the first option, so the pricing field never starts
		// empty.
		if (!oldRec.get(8).toString().isEmpty()) {
			showPrc.setValue(oldRec.get(8));
		} else {
			showPrc.setValue(showPrcOpts.split(",")[0]);
		}
	}
	
    /**
     * Builds a "D:" choice list from every value of the named record. For values A and B the loop
     * gives "D:A,B,", and the last comma is removed to give "D:A,B". An empty record leaves "D:",
     * which has no comma, so the -1 check keeps it whole.
     */
    private String customValidationString(String controlRecord) {
        StringBuilder validation = new StringBuilder("D:");
        EDynArray oppStages = Tools.readControlRecord(controlRecord);

        for (int i = 1; i <= oppStages.dcount(); i++) {
            validation.append(oppStages.get(i) + ",");
        }
        int lastComma = validation.lastIndexOf(",");
        if (lastComma >= 0) {
            validation.deleteCharAt(lastComma);
        }
        return validation.toString();
    }
}
