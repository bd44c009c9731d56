package com.obnedor.maintenance.branch;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Screen for the ELEMENT processor. Its values live in attribute 1 of the C&CD add'l data: 1
 * account ID, 2 account token, 3 terminal ID, 4 acceptor ID, 5 PIN debit flag, 6 encrypted key
 * entry flag.
 */
public class BranchCCELEMENTAdditional extends BranchCCAdditional
		implements ActionListener, InputChangeListener {
	
	// --- Instance data
	protected InputField account_ID, account_token, terminal_ID, acceptor_ID;
	protected EButton health_button, url_button;
	protected EclipseCheckBox pin_debit_enabled, encrypted_key_entry_required;

	// --- Constructor
	/*************************************************************************/
	/* Constructor takes the C&CD add'l data, BRANCH.ID and the "view-only" flag.   
	 */
	/*************************************************************************/
	public BranchCCELEMENTAdditional(EDynArray addl_data, String branch_id, boolean view_only) {
		// Nothing is stored here, so addl_data, branch_id and view_only used below are the base
		// class fields.
		super(addl_data, branch_id, view_only);

	}

	/*************************************************************************/
	/* Creates the panel with input fields for Account ID, Account Token, CC Terminal ID and Acceptor ID,
	 * the PIN debit and encrypted key entry checkboxes, and the health check and edit URLs buttons.
	 */
	/*************************************************************************/
	@Override
	protected JPanel createMainPanel() {
		// Create the main panel and subpanels
		JPanel main_panel = new JPanel(new BorderLayout());
		// The two buttons sit side by side in the south strip below the inputs.
		JPanel buttons = new JPanel(new FlowLayout());

		// Create and initialize the fields
		account_ID = new InputField("accountID", null, -1, true); 
		// Every input reports edits to inputValueChanged and follows the view-only state.
		initializeInput(account_ID);
		account_token = new InputField("accountToken", null, -1, true);
		initializeInput(account_token);
		terminal_ID = new InputField("terminalID", null, -1, true); 
		initializeInput(terminal_ID);
		acceptor_ID = new InputField("acceptorID", null, -1, true);
		initializeInput(acceptor_ID);
		pin_debit_enabled = new EclipseCheckBox("pinDebitEnabled");
		initializeCheckBox(pin_debit_enabled);
		encrypted_key_entry_required = new EclipseCheckBox("encryptedKeyEntryRequired");
		initializeCheckBox(encrypted_key_entry_required);

		// Both buttons use this object as their listener, so actionPerformed tells them apart by
		// source.
		health_button = new EButton("healthCheck","Health check",'H',this);
		buttons.add(health_button);
		url_button = new EButton("EditURLs","Edit URLs",'E',this);
		buttons.add(url_button);

		// Add the labels and components to a panel, and add that to the main panel
		InputPanel main_input_panel = new InputPanel();
		main_input_panel.add("Account ID", account_ID);
		main_input_panel.add("Account Token", account_token);
		main_input_panel.add("CC Terminal ID", terminal_ID);
		main_input_panel.add("Acceptor ID", acceptor_ID);
		main_input_panel.add("PIN Debit Enabled", pin_debit_enabled);
		main_input_panel.add("Encrypted Key Entry Required", encrypted_key_entry_required);
		main_panel.add(main_input_panel, BorderLayout.CENTER);
		main_panel.add(buttons,BorderLayout.SOUTH);

		return main_panel;
	}

	/*************************************************************************/
	/* Initializes an InputField.        
	 */
	/*************************************************************************/
	private void initializeInput(InputField input) {
		input.addInputChangeListener(this);
		addViewOnlyComponent(input);
	}
	
	/*************************************************************************/
	/* Initializes a checkbox.        
	 */
	/*************************************************************************/
	private void initializeCheckBox (EclipseCheckBox check) {
		check.addInputChangeListener(this);
		addViewOnlyComponent(check);
		// Only the checkboxes are registered as ID-only components; the text fields are not.
		addIDOnlyComponent(check);
	}

	/*************************************************************************/
	/* Displays data when the frame is first opened.         
	 */
	/*************************************************************************/
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// Reset the return value from the dialog and display the data
		setReturnValue("");
		// The return value is cleared on every open, before the stored values are shown.
		displayData();
	}

	/*************************************************************************/
	/* Allows setting of the "changed" flag. 
	 */
	/*************************************************************************/
	private void setChanged(boolean changed) {
		this.changed = changed;
	}

	/*************************************************************************/
	/* Displays data from the C&CD add'l data. 
	 */
	/*************************************************************************/
	@Override
	protected void displayData() {
		// These positions must match those written in inputValueChanged, or saved values appear in
		// the wrong field.
		account_ID.setValue(addl_data.get(1,1));
		account_token.setValue(addl_data.get(1,2));
		terminal_ID.setValue(addl_data.get(1,3));
		acceptor_ID.setValue(addl_data.get(1,4));
		// Flags are stored as "1" or empty, so an empty value shows the box unchecked.
		pin_debit_enabled.setSelected(addl_data.get(1,5).toBoolean());
		encrypted_key_entry_required.setSelected(addl_data.get(1,6).toBoolean());

		// Position the cursor at the beginning of the account ID
		account_ID.requestFocus();
	}

	/*************************************************************************/
	/* Returns False indicating there are no external menus.         
	 */
	/*************************************************************************/
	@Override
	public boolean hasExternalMenus() {
		// This class has no menus that also need to be handled
		return false;
	}

	/*************************************************************************/
	/* Handles clicks on the health check and edit URLs buttons.        
	 */
	/*************************************************************************/
	@Override
	public void actionPerformed(ActionEvent evt) {
		// The base class handles the event first; the checks below act only on this screen's two
		// buttons.
		super.actionPerformed(evt);
		Object src = evt.getSource();
		if (src.equals(health_button))
			healthCheck();
		else if (src.equals(url_button))
			editURLs();
	}

	/*************************************************************************/
	/* Builds and returns a dynamic array formatted differently than the C&CD add'l data 
	 * for use by the edit URLs dialog and ECC.DO.HEALTHCHECK.
	 */
	/*************************************************************************/
	private EDynArray buildCCINFO() {
		// Read the ELEMENT URLs control record
		EDynArray elementUrls = Tools.readControlRecord("ELEMENT.URLS");
		
		// Build the dynamic array
		EDynArray cc_info = new EDynArray();
		// Positions 1 and 2 stay empty. Positions 4, 5 and 10 come from values 1, 2 and 3 of the
		// ELEMENT.URLS control record. Positions 6 to 9 are read untrimmed from the fields as
		// shown, not from the add'l data.
		cc_info.set(3,true);
		cc_info.set(4, elementUrls.get(1).toString());
		cc_info.set(5, elementUrls.get(2).toString());
		cc_info.set(6, account_ID.getID());
		cc_info.set(7, account_token.getID());
		cc_info.set(8, terminal_ID.getID()); 
		cc_info.set(9, acceptor_ID.getID());
		cc_info.set(10, elementUrls.get(3).toString());
		return cc_info;
	}

	/*************************************************************************/
	/* Shows a dialog to edit the ELEMENT URLs.        
	 */
	/*************************************************************************/
	private void editURLs() {
		EclipseWindowController.showDialog(this,new EditELEMENTURLs(buildCCINFO()),true);
	}

	/*************************************************************************/
	/* Calls ECC.DO.HEALTHCHECK and shows the result.        
	 */
	/*************************************************************************/
	private void healthCheck() {
		// Create a subroutine to call ECC.DO.HEALTHCHECK
		EclipseSubroutine subr = new EclipseSubroutine("ECC.DO.HEALTHCHECK", 4);
		// ECC.DO.HEALTHCHECK takes four arguments. The built array goes in argument 3, and any
		// error text comes back in argument 0.
		subr.setArg(3,buildCCINFO());

		// Call ECC.DO.HEALTHCHECK
		try {
			subr.call();
			String err_msg = subr.getArg(0);
			int message_token = 0;
			// An empty argument 0 means success, and message type 4 then replaces the 0 used when
			// error text is shown.
			if (err_msg.equals("")) {
				err_msg = "Health check OK";
				message_token = 4;
			}
			EclipseOptionPane.showMessageDialog("ELEMENT Health Check", this, err_msg, "ELEMENT Health check", message_token);
		}
		catch (Exception e) {
			String msg = "Error encountered while calling ECC.DO.HEALTHCHECK.";
			// A failed call is shown to the user, and the extra text returned by the error dialog
			// is logged with it.
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/*************************************************************************/
	/* Handles data changes to any component on the screen. For changes to ID, 
	 * immediately saves it in the C&CD add'l data.       
	 */
	/*************************************************************************/
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();

		// If account ID has changed update the add'l data
		if (src.equals(account_ID)) {
			// Each edit is trimmed, written straight into the add'l data and marks the screen
			// changed, whether or not the value differs.
			addl_data.set(1,1, account_ID.getID().trim().toString());
			setChanged(true);
		}

		// If account token has changed update the add'l data
		else if (src.equals(account_token)) {
			addl_data.set(1,2, account_token.getID().trim().toString());
			setChanged(true);
		}
		
		// If CC Terminal ID has changed update the add'l data
		else if (src.equals(terminal_ID)) {
			addl_data.set(1,3, terminal_ID.getID().trim().toString());
			setChanged(true);
		}
		
		// If Acceptor ID has changed update the add'l data
		else if (src.equals(acceptor_ID)) {
			addl_data.set(1,4, acceptor_ID.getID().trim().toString());
			setChanged(true);
		}
		
		// If Pin Debit Enabled has changed update the add'l data
		else if (src.equals(pin_debit_enabled)) {
			// A cleared box stores an empty value, not "0".
			addl_data.set(1,5, pin_debit_enabled.isSelected() ? "1" : "");
			setChanged(true);
		}

		// If Encrypted Key Entry Required has changed update the add'l data
		else if (src.equals(encrypted_key_entry_required)) {
			addl_data.set(1,6, encrypted_key_entry_required.isSelected() ? "1" : "");
			setChanged(true);
		}
	}
	
	// --- Private class data
	private static final String CLASS_NAME = BranchCCELEMENTAdditional.class.getName();
	/**
	 * Logs under this class's full name.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
