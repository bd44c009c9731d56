/*
 * Shows the SQL Server connection settings for report setup as one tab of SSRSSetup. IP address,
 * domain and database name come from the DATAREP.SERVER.SETTINGS control record and are always
 * disabled. User ID and password come from the SSRS settings held by SSRSSetup and can be edited
 * only when its SQL add-on flag is on. Edits set the changed flag; leaving the tab or closing
 * calls windowCloseAllowed, which asks whether to save and writes positions 5 and 6 of the
 * SSRS.SETUP record.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

public class SQLSettings extends Switchable implements InputChangeListener, KeyListener {

	SSRSSetup settings;
	private InputField ipAddress;
	private InputField domain;
	private InputField dbName;
	private InputField user;
	private EPasswordField password;
	/**
	 * Set by a user ID change or by a keystroke in the password field. Only windowCloseAllowed
	 * clears it, after a Yes or No answer.
	 */
	private boolean changed;
	
	private static final long serialVersionUID = 1L;
	
	public SQLSettings(SSRSSetup settings) {
		this.settings = settings;
		setLayout(new BorderLayout());
		add(buildSQLPanel(), BorderLayout.NORTH);
	}

	
	protected JPanel buildSQLPanel() {
		//Fields
	    ipAddress = new InputField("IP Address", new Validation(), -1, true);
	    ipAddress.setPreferredWidth(20);
	    ipAddress.setEnabled(false);
	    domain = new InputField("Domain", new Validation(), -1, true);
	    domain.setPreferredWidth(20);
	    domain.setEnabled(false);
	    dbName = new InputField("Database Name", new Validation(), -1, true);
	    dbName.setPreferredWidth(20);
	    dbName.setEnabled(false);
	    user = new InputField("User ID", new Validation(), -1, true);
	    user.setPreferredWidth(20);
	    user.setEnabled(settings.getSqlAddonEnabled());
	    user.addInputChangeListener(this);
	    password = new EPasswordField("password", 40);
	    password.setEnabled(settings.getSqlAddonEnabled());	
	    // The password field reports keystrokes rather than input change events, so keyTyped is
	    // what marks it changed.
	    password.addKeyListener(this);
	    
	    //Subpanel
	    InputPanel ip = new InputPanel();
		
	    ip.add(new ELabel("ipAddressLabel", "IP Address"), ipAddress);
	    ip.add(new ELabel("domainLabel", "Domain"), domain);
	    ip.add(new ELabel("dbNameLabel", "Database Name"), dbName);
	    ip.add(new ELabel("userIdLabel", "User ID"), user);
	    ip.add(new ELabel("passwordLabel", "Password"), password);
	  
	    //Main panel
	    JPanel sql_panel = new JPanel(new BorderLayout());
	    sql_panel.add(ip, BorderLayout.NORTH);
		return sql_panel;
	}
	
	protected void wasSelected() {
		display();
	}
	
	public void display() {
		// Positions 1, 4 and 5 of the server record fill the three read-only fields.
		EDynArray sqlSettings = Tools.readControlRecord("DATAREP.SERVER.SETTINGS");
		ipAddress.setValue(sqlSettings.get(1).toString());
		domain.setValue(sqlSettings.get(4).toString());
		dbName.setValue(sqlSettings.get(5).toString());		
		
		EDynArray ssrsSettings = settings.getSSRSSettings();		
		// User ID and password sit at positions 5 and 6 of the SSRS settings, the same positions
		// that getNewRecord writes.
		user.setValue(ssrsSettings.get(5).toString());
		password.setText(ssrsSettings.get(6).toString());
	}
	
	protected boolean saveData() {
		/* If there are changes, prompt the user to save them.  Returns false
		 * if nothing changed or the user cancels, otherwise true.
		 */
		if (changed) {
	        int ans = EclipseOptionPane.showConfirmDialog("save", settings, "Save changes to SQL Server Reporting Services Setup?", getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
	        
	        // Cancel returns false, which blocks the tab switch or window close and keeps the
	        // edits on screen.
	        if (ans==EclipseOptionPane.CANCEL_OPTION) return false;
	        
	        // A No answer writes nothing but still returns true, so the caller clears changed and
	        // stops tracking the edits.
	        if (ans==EclipseOptionPane.YES_OPTION) {
	            // getNewRecord starts from a fresh read of SSRS.SETUP, so every position this tab
	            // does not edit keeps its stored value.
	            Tools.updateRecord(settings, "SSRS.SETUP", getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
	            Tools.clearControlRecordCache("SSRS.SETUP");
	    		// Reloads the settings held by SSRSSetup, which display reads from.
	    		settings.loadData();
	        }
			
			return true;
		}
		return false;
	}
	
	public EDynArray getOldRecord() {
		return Tools.readControlRecord("SSRS.SETUP");				
	}
	
	public EDynArray getNewRecord() {
		EDynArray retVal = getOldRecord();
		
		retVal.set(5, user.getID());
		retVal.set(6, new String(password.getPassword()));		
	
		return retVal;
	}	
	
	public void inputValueChanged(InputChangeEvent evt) {
		changed = true;
	}	
	
	public boolean windowCloseAllowed() {
		if (changed){
			if (!saveData()) return false;  // Return failure if they cancel
			changed = false;
			return true;
		}
	
		return true; // Success if no change is made.
	}
	
	public boolean willBeDeselected(){
		return windowCloseAllowed();
	}
	public void keyTyped(KeyEvent e) {
		changed = true;
	}	
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}


}
