package com.obnedor.maintenance.branch;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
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
 * Edit the URLs for the ELEMENT servers.
 * 
 */
public class EditELEMENTURLs extends ContentPane implements ActionListener, InputChangeListener {
	protected EButton ok_button;
	protected EButton health_button;
	protected EButton cancel_button;
	
	protected InputField transaction_url;
	protected InputField reporting_url;
	protected InputField services_url;
	
	/**
	 * Holds the control record read at open; on save only attributes 1 to 3 are replaced before
	 * the whole record is written back.
	 */
	protected EDynArray record;
	protected boolean changed;
	
	protected EDynArray cc_info;
	/**
	 * True from open until OK is pressed, at which point windowCloseAllowed saves without showing
	 * the save prompt.
	 */
	protected boolean ask_ok;


	public EditELEMENTURLs(EDynArray cc_info) {
		super();
		this.cc_info = cc_info;
	}
	
	public void frameOpened(EclipseFrameEvent event){
		record = Tools.readControlRecord(CONTROL_ID);
		
		transaction_url.setValue(record.get(1).toString());
		reporting_url.setValue(record.get(2).toString());
		services_url.setValue(record.get(3).toString());
		
		// Each opening starts with no pending edits and the save prompt enabled.
		changed = false;
		ask_ok = true;
	}
	
	@SuppressWarnings("unchecked")
	public void initContent(){
		setLayout(new BorderLayout());
		
		add(createButtonPanel(), BorderLayout.SOUTH);
		add(createURLPanel(), BorderLayout.CENTER);
	}
	
	@SuppressWarnings("unchecked")
	protected InputPanel createURLPanel() {
		InputPanel url_panel = new InputPanel();
		
		transaction_url = new InputField("TransactionURL", null, -1, true);
		initializeInput(transaction_url);
		url_panel.add("Transaction URL", transaction_url);

		reporting_url = new InputField("ReportingURL", null, -1, true);
		initializeInput(reporting_url);
		url_panel.add("Reporting URL", reporting_url);
		
		services_url = new InputField("ServicesURL", null, -1, true);
		initializeInput(services_url);
		url_panel.add("Services URL", services_url);

		return url_panel;
	}
	

	private void initializeInput(InputField input) {
		input.addInputChangeListener(this);
		addViewOnlyComponent(input);
	}

	protected JPanel createButtonPanel(){
		JPanel buttons = new JPanel(new FlowLayout());
		
		ok_button = new EButton("", "OK", 'O', this);
		buttons.add(ok_button);
		
		cancel_button = new EButton("", "Cancel", 'C', this);
		buttons.add(cancel_button);
		
		health_button = new EButton("", "Health check", 'H', this);
		buttons.add(health_button);
				
		return buttons;
	}

	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		
		// OK leaves changed as it is, so windowCloseAllowed still validates and writes when there
		// were edits.
		if (src.equals(ok_button)){
			ask_ok = false;
			closeWindow();
		}
		else if (src.equals(cancel_button)){
			// Clearing changed makes windowCloseAllowed return true at once without writing.
			changed = false;
			closeWindow();
		}
		else if (src.equals(health_button)) {
			healthCheck();
		}
	}

	/**
	 * Any change event from the three inputs marks the record changed; values are not compared, so
	 * retyping the same text still counts.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();

		if (src.equals(transaction_url)){
			changed = true;
		}
		else if (src.equals(reporting_url)){
			changed = true;
		}
		else if (src.equals(services_url)){
			changed = true;
		}
	}
	
	/**
	 * Sends the typed URLs, trimmed, as attributes 4, 5 and 10 of a call argument built from
	 * cc_info with attribute 2 set to 1. After the call, argument 0 holds an error message: empty
	 * means success and shows "Health check OK" with message token 4, otherwise the message is
	 * shown with token 0. An exception opens the error log dialog and logs the details it returns.
	 */
	protected void healthCheck() {
		EclipseSubroutine subr = new EclipseSubroutine("ECC.DO.HEALTHCHECK", 4);

		EDynArray call_info = new EDynArray(cc_info);
		call_info.set(2, 1);
		call_info.set(4, transaction_url.getID().trim());
		call_info.set(5, reporting_url.getID().trim());
		call_info.set(10, services_url.getID().trim());
		subr.setArg(3, call_info);

		try {
			subr.call();
			String err_msg = subr.getArg(0);
			
			int message_token = 0;
			
			if (err_msg.equals("")) { 
				err_msg = "Health check OK";
				message_token = 4;
			}
			
			EclipseOptionPane.showMessageDialog("ELEMENT Health Check", this, err_msg, "ELEMENT Health check", message_token);
			
		} catch (Exception e) {
			String msg = "Error encountered while calling ECC.DO.HEALTHCHECK.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 * Without edits the window closes with no prompt. When prompting, any answer other than Yes
	 * keeps the window open. The record is written only after every URL passes validateURLs.
	 */
	public boolean windowCloseAllowed() {
		if(!changed){ return true;}
		
		if (ask_ok){
			int option = EclipseOptionPane.showSaveDialog("SaveURLs", this);
			
			if (option != EclipseOptionPane.YES_OPTION){
				return false;
			}
		}

		if (!validateURLs()){ return false; }
		
		record.set(1, transaction_url.getID().trim());
		record.set(2, reporting_url.getID().trim());
		record.set(3, services_url.getID().trim());
		
		Tools.writeRecord("CONTROL", CONTROL_ID, record);
		return true;
	}

	protected boolean validateURLs() {
		String url = transaction_url.getID().trim().toUpperCase();
		
		if (!url.equals("") && !url.startsWith("HTTPS://")){ 
			EclipseOptionPane.showErrorMessage("InvalidTransactionURL", this, "Transaction URL must begin with https://");
			transaction_url.requestFocus();
			return false; 
		}
		
		url = reporting_url.getID().trim().toUpperCase();
		
		if (!url.equals("") && !url.startsWith("HTTPS://")){ 
			EclipseOptionPane.showErrorMessage("InvalidReportingURL", this, "Reporting URL must begin with https://");
			reporting_url.requestFocus();
			return false; 
		}
		
		url = services_url.getID().trim().toUpperCase();
		
		if (!url.equals("") && !url.startsWith("HTTPS://")){ 
			EclipseOptionPane.showErrorMessage("InvalidServicesURL", this, "Services URL must begin with https://");
			services_url.requestFocus();
			return false; 
		}
		
		return true;
	}
	
	protected final String CONTROL_ID = "ELEMENT.URLS";
	private static final String CLASS_NAME = EditELEMENTURLs.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
