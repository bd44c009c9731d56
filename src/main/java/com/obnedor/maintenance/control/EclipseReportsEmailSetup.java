/*
 * Edits the ECLIPSE.REPORTS.EMAIL control record through three inputs: an SMTP-authentication
 * flag, a sender account checked by email validation, and a password. buildUI creates the inputs,
 * fills them from record positions 1 to 3, and enables the password only when the flag reads "1".
 * Saving builds a new record from the inputs, rereads the stored record as the old one, hands both
 * to Tools.updateRecord, then clears the inputs.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EmailValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EclipseReportsEmailSetup extends ControlRecordEditor
{
	//Gui components
	private EclipseCheckBox smtpType;
	private InputField account;
	private EPasswordField password;
	
	private static final long serialVersionUID = -4005339298707176401L;

	/**
	 * The inputs must be created before getData fills them, and enablePass runs after the load so
	 * the stored flag sets the password field's initial state.
	 */
	@Override
	protected JPanel buildUI() {
		JPanel panel = buildInputPanel();
		
		getData();
		enablePass(smtpType.getValue());
		return panel;
	}
	
	/**
	 * creates the input panel
	 */
	private JPanel buildInputPanel(){
		smtpType = new EclipseCheckBox("SMTPAuth");
		smtpType.addInputChangeListener(this);
		account = new InputField("account", new EmailValidation(), -1, true);
		account.setPreferredWidth(25);
		password = new EPasswordField("password",40);
		InputPanel inpPanel = new InputPanel();
		inpPanel.add(new JLabel("SMTP authentication required"), smtpType);
		inpPanel.add(new JLabel("From account"), account);
		inpPanel.add(new JLabel("Password"),password);
		inpPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(inpPanel, BorderLayout.NORTH);
		return panel;
	}
	
	/**
	 * builds the record from the data input fields
	 */
	@Override
	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();
		// Positions 1 to 3 match the ones getData reads, so a saved record reloads into the same
		// fields.
		newRec.set(1, smtpType.getValue());
		newRec.set(2, account.getID());
		newRec.set(3, new String(password.getPassword()));
		return newRec;
	}
	
	/**
	 * return the actual record in the server
	 */
	@Override
	public EDynArray getOldRecord()
	{
		// Reads the server copy at call time rather than keeping the record loaded at startup.
		return(Tools.readControlRecord("ECLIPSE.REPORTS.EMAIL"));
	}
	
	
	/**
	 * Returns 3 when saveData reports success and 0 otherwise.
	 */
	@Override
	protected int saveImpl() {
		boolean saveResult = saveData();
		if(saveResult)
			return 3;
		
		return 0;
	}
	
	/**
	 * Gets the data record from the server 
	 */
	private void getData() {
    	EDynArray dataRec = new EDynArray();
    	dataRec = Tools.readControlRecord("ECLIPSE.REPORTS.EMAIL");
    	smtpType.setValue(dataRec.get(1).toString());
    	account.setValue(dataRec.get(2).toString());
    	password.setText(dataRec.get(3).toString());
    }
	
    private boolean saveData() {
    	boolean result=false;
    	Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
    	// Clears the inputs only after getNewRecord has read them for the update.
    	resetFields();
    	result = true;
    	return result;
    }
	
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();
		String newID = evt.getNewID();
		// Only changes to the checkbox affect the password field.
		if(src == smtpType)
			enablePass(newID);
		
	}
	
	private void enablePass(String val){
		// Any flag other than "1", such as "0", disables the password field.
		if(val.equals("1"))
			password.setEnabled(true);
		else password.setEnabled(false);
	}
	
	private void resetFields(){
		smtpType.clearValue();
		account.clearValue();
		password.clearValue();
	}
}
