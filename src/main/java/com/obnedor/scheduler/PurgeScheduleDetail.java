/*
 * Report pane that runs the SCHED.PH.PURGE phantom with a purge-as-of date and a user ID.
 * buildComponents lays out both inputs and defaults the user to the session's user ID.
 * runReportAllowed requires both fields and an OK on a warning prompt before the run goes ahead,
 * and getParameterList passes the two IDs at positions 1 and 2. If the SCHEDULER key check fails
 * when the frame opens, an authorization error is shown and the window closes.
 */
package com.obnedor.scheduler;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class PurgeScheduleDetail extends AbstractReportPane {

	private DateInput inAOD;
	private InputField inUsrID;

	protected void buildComponents() {
		// authLevel must be set here, before it decides which kind of user field to build.
		this.authLevel = Authorization.getLevel( "SCHEDULER" );
		Validation validation = new Validation( "S:VERF.USER.ID", "" );

		InputPanel purgeScheduleDetailInputPanel = new InputPanel();
		
		this.setLayout( new BorderLayout() );

		// higher authorization allows entering multiple users
		if( this.authLevel > 1 ){
			// A level above 1 gets the multi-value variant of the user field; level 1 and below
			// get a single-value field.
			inUsrID = new InputField( "classification_field", validation, -1, true, "Multi", "MultiInputDialogProp"  );
		}
		else{

			inUsrID = new InputField( "classification_field", validation, -1, true );
		}
		inUsrID.addInputChangeListener(this);
		
		inAOD = new DateInput("inAOD");
		
		purgeScheduleDetailInputPanel.add(new JLabel("Purge As Of"), inAOD);
		purgeScheduleDetailInputPanel.add(new JLabel("User ID"), inUsrID);
		
		// Starts out filled with the current session's user ID.
		inUsrID.setValue(EclipseSession.getUserID());
		
		this.add( purgeScheduleDetailInputPanel, BorderLayout.NORTH );
    }
	
	public void reportFrameOpened( EclipseFrameEvent e ) {
		if( !Authorization.checkKey( "SCHEDULER") ){
			EclipseOptionPane.showAuthorizationError(this);
			this.closeWindow( false );
		}
	}
	

	private int authLevel;

	@Override
	protected String getPhantomRoutine() {
		return "SCHED.PH.PURGE";
	}

	public EDynArray getParameterList() {
		EDynArray retVal = new EDynArray();
		// Position 1 holds the as-of date and position 2 the user value, both taken from getID
		// rather than from the displayed text.
		retVal.set(1,inAOD.getID());
		retVal.set(2, inUsrID.getID());
		return retVal;
	}

	@Override
	protected String getReportTitle() {
		return "Purge Schedule Detail";
	}

	@Override
	protected boolean runReportAllowed() {
		// Checks run in order and focus the first empty field; choosing cancel on the confirmation
		// also blocks the run.
		if (inAOD.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed", this, "As of Date is required!");
			inAOD.requestFocus();
			return false;
		} else if (inUsrID.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed", this, "User ID is required!");
			inUsrID.requestFocus();
			return false;
		}
		int opt = EclipseOptionPane.showConfirmDialog("", this, "Are You Sure You Want to Purge?\nEntries Will Be Unrecoverable After Purge",
				"Confirm purge", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
		if (opt == EclipseOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	} 

	/**
	 * Printing is never offered for this pane.
	 */
	public boolean hasPrintAbility(){
		return false;
	}
	
}
