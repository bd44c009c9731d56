/*
 * Edits the SQL Server Reporting Services connection settings as one tab of SSRSSetup: server,
 * SSRS path, IIS server, local viewer web service, domain, user and password. These are held at
 * positions 1 to 4 and 7 to 9 of the SSRS.SETUP record. Every field can be edited only when the
 * SQL add-on flag of SSRSSetup is on. Edits set the changed flag; leaving the tab or closing calls
 * windowCloseAllowed, which asks whether to save and rewrites those positions. Test Connection
 * first checks that the three URL fields look like URLs, then opens an HTTP connection to each in
 * turn under a processing dialog.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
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
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JPanel;

public class SSRSSettings extends Switchable implements InputChangeListener, KeyListener, ActionListener {

	SSRSSetup settings;
	private InputField server;
	private InputField path;
	private InputField iisServer;
	private InputField viewerWS;
	private InputField domain;
	private InputField user;
	private EPasswordField password;
	/**
	 * Set by any input change or by a keystroke in the password field. Only windowCloseAllowed
	 * clears it, after a Yes or No answer.
	 */
	private boolean changed;	
	private EButton testButton;
	
	private static final long serialVersionUID = 1L;
	
	public SSRSSettings(SSRSSetup settings) {
		this.settings = settings;
		setLayout(new BorderLayout());
		add(buildSSRSPanel(), BorderLayout.NORTH);
	}

	
	protected JPanel buildSSRSPanel() {
		//Fields
	    server = new InputField("Server", new Validation(), -1, true);
	    server.setPreferredWidth(20);
	    server.setEnabled(settings.getSqlAddonEnabled());
	    server.addInputChangeListener(this);
	    domain = new InputField("Domain", new Validation(), -1, true);
	    domain.setPreferredWidth(20);
	    domain.setEnabled(settings.getSqlAddonEnabled());
	    domain.addInputChangeListener(this);
	    user = new InputField("User", new Validation(), -1, true);
	    user.setPreferredWidth(20);
	    user.setEnabled(settings.getSqlAddonEnabled());
	    user.addInputChangeListener(this);
	    password = new EPasswordField("password", 40);
	    password.setEnabled(settings.getSqlAddonEnabled());
	    // The password field reports keystrokes rather than input change events, so keyTyped is
	    // what marks it changed.
	    password.addKeyListener(this);
		path = new InputField("SSRS Path", new Validation(), -1, true);
		path.setPreferredWidth(20);
		path.setEnabled(settings.getSqlAddonEnabled());
		path.addInputChangeListener(this);
	    iisServer = new InputField("IIS Server", new Validation(), -1, true);
	    iisServer.setPreferredWidth(20);
	    iisServer.setEnabled(settings.getSqlAddonEnabled());
	    iisServer.addInputChangeListener(this);
		viewerWS = new InputField("Local Viewer Web Service", new Validation(), -1, true);
		viewerWS.setPreferredWidth(20);
		viewerWS.setEnabled(settings.getSqlAddonEnabled());
		viewerWS.addInputChangeListener(this);
	    
	    //Subpanel
	    InputPanel ip = new InputPanel();
		
	    ip.add(new ELabel("serverLabel", "Server"), server);
	    ip.add(new ELabel("domainLabel", "Domain"), domain);
	    ip.add(new ELabel("userLabel", "User"), user);
	    ip.add(new ELabel("passwordLabel", "Password"), password);
	    ip.add(new ELabel("ssrsPathLabel", "SSRS Path"), path);
	    ip.add(new ELabel("iisServerLabel", "IIS Server"), iisServer);
	    ip.add(new ELabel("viewerWSLabel", "Local Viewer Web Service"), viewerWS);
	    
	    JPanel ipTB = new JPanel(new GridBagLayout());
	    testButton = new EButton("TEST_BUTTON", "Test Connection");
	    testButton.setMnemonic('T');
	    testButton.setPreferredSize(new Dimension (120,25));
	    // The test button is the only component in this class registered with this ActionListener.
	    testButton.addActionListener(this);
	    ipTB.add(testButton);
	  
	    //Main panel
	    JPanel ssrs_panel = new JPanel(new BorderLayout());
	    ssrs_panel.add(ip, BorderLayout.NORTH);
	    ssrs_panel.add(ipTB, BorderLayout.SOUTH);
		return ssrs_panel;
	}
	
	protected void wasSelected() {
		display();
	}
	
	public void display() {
		// Positions 5 and 6 of these settings belong to the SQL tab and are not shown here.
		EDynArray ssrsSettings = settings.getSSRSSettings();
		
		server.setValue(ssrsSettings.get(1).toString());
		path.setValue(ssrsSettings.get(2).toString());
		iisServer.setValue(ssrsSettings.get(3).toString());
		viewerWS.setValue(ssrsSettings.get(4).toString());
		domain.setValue(ssrsSettings.get(7).toString());
		user.setValue(ssrsSettings.get(8).toString());
		password.setText(ssrsSettings.get(9).toString());
	}
	
	protected boolean saveData() {
		/* If there are changes, prompt the user to save them.  Returns false
		 * if nothing changed or the user cancels, otherwise true.
		 */
		if (changed) {
	        int ans = EclipseOptionPane.showConfirmDialog("save", settings, "Save changes to SQL Server Reporting Services Setup?", getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
	        
	        // Cancel returns false, which blocks the tab switch or window close; a No answer
	        // writes nothing but returns true.
	        if (ans==EclipseOptionPane.CANCEL_OPTION) return false;
	        
	        if (ans==EclipseOptionPane.YES_OPTION) { 
	            // getNewRecord starts from a fresh read of SSRS.SETUP, so positions 5 and 6, the
	            // SQL tab's user and password, keep their stored values.
	            Tools.updateRecord(settings, "SSRS.SETUP", getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
	            Tools.clearControlRecordCache("SSRS.SETUP");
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
		
		retVal.set(1, server.getID());
		retVal.set(2, path.getID());
		retVal.set(3, iisServer.getID());
		retVal.set(4, viewerWS.getID());
		retVal.set(7, domain.getID());
		retVal.set(8, user.getID());
		retVal.set(9, new String(password.getPassword()));		
	
		return retVal;
	}	
	
	public void inputValueChanged(InputChangeEvent evt) {
		changed = true;
	}	
	
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Test Connection")) {
			
			// Nothing is contacted unless all three URL fields pass validateURLs; the first field
			// that fails shows its own message.
			if (!validateURLs()) {
				return;
			}
			
			Runnable r = new Runnable() {
					public void run() {
						// A success message appears only when all three checks pass; a failed
						// check has already shown its own error.
						if(testConnections())
							EclipseOptionPane.showMessageDialog(
									"testConnectionResult", settings,
									"Server Connection successful. \nIIS Server connection successful. \nLocal Viewer Web Service connection successful.", "Connection Success", EclipseOptionPane.INFORMATION_MESSAGE);
					}
				};
			
			// The test runs as a Runnable behind a processing dialog, and it uses the values typed
			// in the fields, not the saved ones.
			EclipseOptionPane.showProcessingDialog("Test Connection", settings, "Testing server connections ... ", r);
		}
	}
	public boolean testConnections(){
		// Checks run in the order server, IIS server, viewer service, and && stops them at the
		// first failure. The viewer value gets ?wsdl appended, so a value X is requested as
		// X?wsdl.
		if (checkConnection(server.getID(), "Check your Server and try again.") &&
				checkConnection(iisServer.getID(), "Check your IIS Server and try again.") &&
				checkConnection(viewerWS.getID() + "?wsdl", "Check your Local Viewer Web Service and try again.")){
			return true;
		}
				
		return false;
	}
	
	public boolean checkConnection(String server,  String errMsg){
		
		try {
			URL url = new URL( server );
	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	        // Asks the server to close the connection after its response instead of keeping it
	        // open.
	        connection.setRequestProperty("Connection", "close");
	        // Stops trying to connect after 10 seconds.
	        connection.setConnectTimeout(10000);
	        connection.connect();
	        // Only HTTP 200 counts as success, so a redirect or an authentication challenge is
	        // reported as a failure.
	        if(connection.getResponseCode()==HttpURLConnection.HTTP_OK)
	        	return true;
	        else
	        	EclipseOptionPane.showErrorMessage(
						"server_conn", settings,server + " connection failed. "+ errMsg);
		} catch (Exception e) {
			// Any exception, such as a malformed URL or a refused or timed-out connection, gives
			// the same error message as a non-200 response.
			EclipseOptionPane.showErrorMessage(
						"server_conn", settings,server + " connection failed. "+ errMsg);
		}
		
		return false;
	}
	
	public boolean validateURLs(){
		if (server.getID().equals("") || (!server.getID().contains("http://") && !server.getID().contains("https://"))) {
			EclipseOptionPane.showErrorMessage(
					"server_invalid", settings,
					"Please type a valid Server URL");
			return false;
		} else if (iisServer.getID().equals("")
				|| (iisServer.getID().contains("http://") == false && iisServer.getID().contains("https://") == false)) {
			EclipseOptionPane.showErrorMessage(
					"iisServer_invalid", settings,
					"Please type a valid IIS Server URL");
			return false;
		} else if (viewerWS.getID().equals("")
				|| (viewerWS.getID().contains("http://") == false && viewerWS.getID().contains("https://") == false)) {
			EclipseOptionPane
					.showErrorMessage("viewerWS_invalid", settings,
							"Please type a valid Local Viewer Web Service URL");
			return false;
		}
		return true;
	}
	
	public boolean windowCloseAllowed() {
		if (changed){
			// Here saveData returns false only on Cancel, because changed is set; Yes and No both
			// let the tab change or the window close.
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
		// Any keystroke in the password counts as a change, even one that leaves the text the
		// same.
		changed = true;
	}	
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}	
}
