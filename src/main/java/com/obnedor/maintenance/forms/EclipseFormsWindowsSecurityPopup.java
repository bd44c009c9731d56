/*
 * Dialog content that edits a Windows login (user ID, password and domain) held at positions 1 to
 * 3 of a control record. initContent builds the three inputs and the OK and Cancel buttons.
 * frameOpened then fills the inputs from the record, so initContent must already have run. A
 * button click stores OK_BUTTON or CANCEL_BUTTON and closes the window. The caller can then read
 * getReturnOption and getReturnValue, which packs the current inputs into a new record string.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class EclipseFormsWindowsSecurityPopup extends ContentPane {
    protected InputField           userIDInput;
    protected InputField           domainInput;
    protected EPasswordField       passwordInput;
    protected EButton              okButton;
    protected EButton              cancelButton;
    /**
     * Stays 0, equal to CANCEL_BUTTON, if the window closes without either button being pressed.
     */
    protected int                  returnValue;
    protected String               ctrlID;
    protected EDynArray            controlRecord;
    
    public static final int OK_BUTTON = 3;
    public static final int CANCEL_BUTTON = 0;

    public EclipseFormsWindowsSecurityPopup( EDynArray controlRecord ) {
        super();
        this.controlRecord = controlRecord;
        setTitle( "Windows Security Settings" );
        setName( "Windows Security Settings" );
    }

    public void initContent() {
        setLayout( new BorderLayout() );
        
        // Center panel with the three inputs
        userIDInput  = new InputField( "userIDInput" ); 
        passwordInput = new EPasswordField( "passwordInput" );
        domainInput = new InputField( "domainInput", null, -1, true );
        InputPanel inputPanel = new InputPanel();
        inputPanel.add( "User ID", userIDInput );
        inputPanel.add( "Password", passwordInput );
        inputPanel.add( "Domain", domainInput );
        add( inputPanel, BorderLayout.CENTER );
        
        // Create buttons
        okButton = new EButton("okButton", "OK");
        cancelButton = new EButton("cancelButton", "Cancel");

        okButton.addActionListener( this );
        cancelButton.addActionListener( this );

        // Create a panel for the buttons.
        JPanel buttonPanel = new JPanel();
        buttonPanel.add( okButton );
        buttonPanel.add( cancelButton );

        JPanel bottomPanel = new JPanel( new BorderLayout() );
        bottomPanel.add( buttonPanel, BorderLayout.CENTER );
        add( bottomPanel, BorderLayout.SOUTH );	
    }
    
    
    public void frameOpened( EclipseFrameEvent evt ) {
        getControlRecordData();
    }
    
    private void getControlRecordData() {
        // Record positions 1, 2 and 3 map to user ID, password and domain; each entry is converted
        // with toString before display.
        userIDInput.setValue( controlRecord.get( 1 ).toString() );
        passwordInput.setText( controlRecord.get( 2 ).toString() );
        domainInput.setValue( controlRecord.get( 3 ).toString() ); 
    }
    
    public int getReturnOption() {
        return returnValue;
    }
    
    public String getReturnValue() {
        // Builds a fresh record rather than editing controlRecord, so the record passed in stays
        // as it was; the positions match those read in getControlRecordData.
        EDynArray newControlRecord = new EDynArray();
        newControlRecord.set( 1, userIDInput.getID() );
        // The password field returns a char array, which is turned into a String for the record.
        newControlRecord.set( 2, new String( passwordInput.getPassword() ) );
        newControlRecord.set( 3, domainInput.getID() );
        return newControlRecord.toString();
    }
    
    
    public void actionPerformed( ActionEvent ev ) {
        Object src = ev.getSource();

        // Any other event source is ignored, leaving returnValue unchanged and the window open.
        if( src.equals( okButton ) ) {
            returnValue = OK_BUTTON;
            closeWindow();
        }
        else if( src.equals( cancelButton ) ) {
            returnValue = CANCEL_BUTTON;
            closeWindow();
        }
    }    
}
