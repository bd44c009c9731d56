/*
 * Lets the user choose colour or black-and-white printing for each of 21 form types and stores
 * those choices in the "ECLIPSE.FORMS.COLOUR" control record. initContent builds every selector
 * before calling readData, because readData writes into those fields and then decides from the
 * read's error message whether the screen is editable. Each input change sets the shared changed
 * flag. saveData writes the record only while that flag is set. windowCloseAllowed uses the same
 * flag to offer a save, then releases the record lock on CTRLFILE/CTRL_ID.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.locks.RecordLock;
import com.obnedor.locks.RecordUnlockException;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

public class EclipseFormsColourSetup extends ContentPane {
	// GUI components
	private EDynArray			tablevar;
	private String				validationChoices;
	/**
	 * Each selector maps to one attribute of the control record. The attribute number is fixed in
	 * saveData and readData, not by the order the selectors appear on screen.
	 */
	private InputField			ackInput;
	private InputField			cutInput;
	private InputField			directInput;
	private InputField			hazmatInput;
	private InputField			invoiceInput;
	private InputField			orderInput;
	private InputField			pickInput;
	private InputField			purchaseInput;
	private InputField			quotationInput;
	private InputField			receivingInput;
	private InputField			requestInput;
	private InputField			routingInput;
	private InputField			shipInput;
	private InputField			statementInput;
	private InputField			transferInput;
	private InputField			transQuoteInput;
	private InputField			transShipperInput;
	private InputField			workInput;
	private InputField			yardInput;
	private InputField			manifestInput;
	private InputField			chqInput;

	private EButton				cancelButton;
	private EButton				saveButton;

	// data
	private boolean				changed;
	/**
	 * Rebuilt from scratch on each save so that no stale attribute survives into the written
	 * record.
	 */
	private EDynArray			newControl;
	private String				controlID;
	/**
	 * The record as last read. Only its attribute count and the first value of each attribute are
	 * used.
	 */
	private EDynArray			oldControl;

	protected static final Logger LOGGER	= Logger.getLogger(EclipseFormsControlMaintenance.class);
	
	// control file name / record id
	private static String		CTRL_ID		= "ECLIPSE.FORMS.COLOUR";
	/**
	 * File name used both for the write and for the lock release. The read uses only CTRL_ID.
	 */
	private static String		CTRLFILE	= "CONTROL";

	/**
	 * Initializes GUI
	 */
	public void initContent() {

		// The InputPanel lays out labelled rows. Each add(label, field) call below becomes one
		// row, in call order.
		InputPanel mainPanel = new InputPanel();
		setLayout(new BorderLayout());

		RowPanel panelOne = new RowPanel();
		// Build a combo box listing of the choices
		tablevar = new EDynArray("");
		validationChoices = "Color\u00fdBlack & White";
		EDynArray validChoices =  new EDynArray(validationChoices);
		// Choice ids that run parallel to validChoices. A 1 in value 1 of an attribute is what
		// readData treats as colour.
		EDynArray validationIds = new EDynArray("1\u00fd0");
		
		// All selectors share the same validation lists. addViewOnlyComponent ties the field to
		// setViewOnly, and the listener routes every edit to inputValueChanged.
		ackInput = new InputField("ackInput", new DataValidation(validationIds, validChoices), 35, true);
	    ackInput.setPreferredWidth(20);
	    addViewOnlyComponent(ackInput);
	    ackInput.addInputChangeListener(this);

	    chqInput = new InputField("chqInput", new DataValidation(validationIds, validChoices), 35, true);
	    chqInput.setPreferredWidth(20);
	    addViewOnlyComponent(chqInput);
	    chqInput.addInputChangeListener(this);
	    
		cutInput = new InputField("cutInput", new DataValidation(validationIds, validChoices), 35, true);
	    cutInput.setPreferredWidth(20);
	    addViewOnlyComponent(cutInput);
	    cutInput.addInputChangeListener(this);
	    
		directInput = new InputField("directInput", new DataValidation(validationIds, validChoices), 35, true);
	    directInput.setPreferredWidth(20);
	    addViewOnlyComponent(directInput);
	    directInput.addInputChangeListener(this);
	    
		hazmatInput = new InputField("hazmatInput", new DataValidation(validationIds, validChoices), 35, true);
	    hazmatInput.setPreferredWidth(20);
	    addViewOnlyComponent(hazmatInput);
	    hazmatInput.addInputChangeListener(this);
	    
		invoiceInput = new InputField("invoiceInput", new DataValidation(validationIds, validChoices), 35, true);
	    invoiceInput.setPreferredWidth(20);
	    addViewOnlyComponent(invoiceInput);
	    invoiceInput.addInputChangeListener(this);
	    
		manifestInput = new InputField("manifestInput", new DataValidation(validationIds, validChoices), 35, true);
	    manifestInput.setPreferredWidth(20);
	    addViewOnlyComponent(manifestInput);
	    manifestInput.addInputChangeListener(this);
	    
		orderInput = new InputField("orderInput", new DataValidation(validationIds, validChoices), 35, true);
	    orderInput.setPreferredWidth(20);
	    addViewOnlyComponent(orderInput);
	    orderInput.addInputChangeListener(this);
	    
		pickInput = new InputField("pickInput", new DataValidation(validationIds, validChoices), 35, true);
	    pickInput.setPreferredWidth(20);
	    addViewOnlyComponent(pickInput);
	    pickInput.addInputChangeListener(this);
	    
		purchaseInput = new InputField("purchaseInput", new DataValidation(validationIds, validChoices), 35, true);
	    purchaseInput.setPreferredWidth(20);
	    addViewOnlyComponent(purchaseInput);
	    purchaseInput.addInputChangeListener(this);
	    
		quotationInput = new InputField("quotationInput", new DataValidation(validationIds, validChoices), 35, true);
	    quotationInput.setPreferredWidth(20);
	    addViewOnlyComponent(quotationInput);
	    quotationInput.addInputChangeListener(this);
	    
		receivingInput = new InputField("receivingInput", new DataValidation(validationIds, validChoices), 35, true);
	    receivingInput.setPreferredWidth(20);
	    addViewOnlyComponent(receivingInput);
	    receivingInput.addInputChangeListener(this);
	    
		requestInput = new InputField("requestInput", new DataValidation(validationIds, validChoices), 35, true);
	    requestInput.setPreferredWidth(20);
	    addViewOnlyComponent(requestInput);
	    requestInput.addInputChangeListener(this);
	    
		routingInput = new InputField("routingInput", new DataValidation(validationIds, validChoices), 35, true);
	    routingInput.setPreferredWidth(20);
	    addViewOnlyComponent(routingInput);
	    routingInput.addInputChangeListener(this);
	    
		shipInput = new InputField("shipInput", new DataValidation(validationIds, validChoices), 35, true);
	    shipInput.setPreferredWidth(20);
	    addViewOnlyComponent(shipInput);
	    shipInput.addInputChangeListener(this);
	    
		statementInput = new InputField("statementInput", new DataValidation(validationIds, validChoices), 35, true);
	    statementInput.setPreferredWidth(20);
	    addViewOnlyComponent(statementInput);
	    statementInput.addInputChangeListener(this);
	    
		transferInput = new InputField("transferInput", new DataValidation(validationIds, validChoices), 35, true);
	    transferInput.setPreferredWidth(20);
	    addViewOnlyComponent(transferInput);
	    transferInput.addInputChangeListener(this);
	    
		transQuoteInput = new InputField("transQuoteInput", new DataValidation(validationIds, validChoices), 35, true);
	    transQuoteInput.setPreferredWidth(20);
	    addViewOnlyComponent(transQuoteInput);
	    transQuoteInput.addInputChangeListener(this);
	    
		transShipperInput = new InputField("transShipperInput", new DataValidation(validationIds, validChoices), 35, true);
	    transShipperInput.setPreferredWidth(20);
	    addViewOnlyComponent(transShipperInput);
	    transShipperInput.addInputChangeListener(this);
	    
		workInput = new InputField("workInput", new DataValidation(validationIds, validChoices), 35, true);
	    workInput.setPreferredWidth(20);
	    addViewOnlyComponent(workInput);
	    workInput.addInputChangeListener(this);
	    
		yardInput = new InputField("yardInput", new DataValidation(validationIds, validChoices), 35, true);
	    yardInput.setPreferredWidth(20);
	    addViewOnlyComponent(yardInput);

		yardInput.addInputChangeListener(this);

		// Button setup
		cancelButton = new EButton("bCancel", "Cancel");
		cancelButton.setMnemonic('P');
		cancelButton.addActionListener(this);
		saveButton = new EButton("bSave", "Save");
		saveButton.setMnemonic('P');
		saveButton.addActionListener(this);
		// Only Save is registered as view-only, so Cancel stays usable when the record cannot be
		// edited.
		addViewOnlyComponent(saveButton);
		panelOne.add(saveButton);
		panelOne.add(cancelButton);
		
		// Add entities to mainPanel
		mainPanel.add("Acknowledgement:", ackInput);
		// Screen order differs from record order. AP Checks is shown second but stored in
		// attribute 20, and Manifest is shown seventh but stored in attribute 21.
		mainPanel.add("AP Checks", chqInput);
		mainPanel.add("Cut Ticket", cutInput);
		mainPanel.add("Direct Ship P/O", directInput);
		mainPanel.add("Hazmat Shipper", hazmatInput);
		mainPanel.add("Invoice", invoiceInput);
		mainPanel.add("Manifest", manifestInput);
		mainPanel.add("Order Summary", orderInput);
		mainPanel.add("Pick Ticket", pickInput);
		mainPanel.add("Purchase Order", purchaseInput);
		mainPanel.add("Quotation (Bid)", quotationInput);
		mainPanel.add("Receiving Register", receivingInput);
		mainPanel.add("Request for Quote", requestInput);
		mainPanel.add("Routing Ticket", routingInput);
		mainPanel.add("Ship Ticket", shipInput);
		mainPanel.add("Statement", statementInput);
		mainPanel.add("Transfer", transferInput);
		mainPanel.add("Transfer Quote", transQuoteInput);
		mainPanel.add("Transfer Shipper", transShipperInput);
		mainPanel.add("Work Ticket", workInput);
		mainPanel.add("Yard Ticket", yardInput);
		// The button row is added last so it sits below all the selectors.
		mainPanel.add(panelOne);
		add(mainPanel, BorderLayout.CENTER);
		setTitle("Eclipse Forms Color Printing");
		
		// Read data into GUI
		readData();

	}

	/**
	 * called by any input field whose value changed
	 * 
	 * @param event
	 */
	public void inputValueChanged(InputChangeEvent event) {
		// Any edit marks the screen dirty, even one that puts a value back. Nothing is compared
		// against oldControl.
		this.changed = true;
	}

	/**
	 * Action Performed event processing - listener for all buttons
	 */
	public void actionPerformed(ActionEvent evt) {
		// Cancel closes directly. Any prompt about unsaved changes comes from windowCloseAllowed.
		if (evt.getSource().equals(cancelButton)) {
			closeWindow();
		}
		else if (evt.getSource().equals(saveButton)) {
			// Save always closes afterwards. If nothing changed, saveData writes nothing and the
			// window still closes.
			saveData();
			closeWindow();
		}
	}

	/**
	 * Save button click processing
	 */
	private void saveData() {
		// With no edits, the stored record is left untouched.
		if (this.changed) {
			newControl = new EDynArray();
			// Each attribute n gets value 1 from the selector's getID() and value 2 from a fixed
			// form key. For example, invoice set to Color should give attribute 5 = the Color id
			// plus "INVOICE", which readData reads back through toInt(5,1).
			newControl.set(1, 1, ackInput.getID());
			newControl.set(1, 2, "SALES.ACK");
			newControl.set(2, 1, cutInput.getID());
			newControl.set(2, 2, "SALES.CUT"); 
			newControl.set(3, 1, directInput.getID());
			newControl.set(3, 2, "PURCHASE.DIRECT"); 
			newControl.set(4, 1, hazmatInput.getID());
			newControl.set(4, 2, "HAZMAT"); 
			newControl.set(5, 1, invoiceInput.getID());
			newControl.set(5, 2, "INVOICE"); 
			newControl.set(6, 1, orderInput.getID());
			newControl.set(6, 2, "ORDER.SUMMARY"); 
			newControl.set(7, 1, pickInput.getID());
			newControl.set(7, 2, "SALES.PICK"); 
			newControl.set(8, 1, purchaseInput.getID());
			newControl.set(8, 2, "PURCHASE.ORDER"); 
			newControl.set(9, 1, quotationInput.getID());
			newControl.set(9, 2, "SALES.BID"); 
			newControl.set(10, 1, receivingInput.getID());
			newControl.set(10, 2, "PURCHASE.REGISTER"); 
			newControl.set(11, 1, requestInput.getID());
			newControl.set(11, 2, "PURCHASE.BID"); 
			newControl.set(12, 1, routingInput.getID());
			newControl.set(12, 2, "SALES.ROUTING"); 
			newControl.set(13, 1, shipInput.getID());
			newControl.set(13, 2, "SALES.SHIP"); 
			newControl.set(14, 1, statementInput.getID());
			newControl.set(14, 2, "STATEMENT"); 
			newControl.set(15, 1, transferInput.getID());
			newControl.set(15, 2, "TRANSFER"); 
			newControl.set(16, 1, transQuoteInput.getID());
			newControl.set(16, 2, "TRANSFER.QUOTE"); 
			newControl.set(17, 1, transShipperInput.getID());
			newControl.set(17, 2, "TRANSFER.SHIPPER"); 
			newControl.set(18, 1, workInput.getID());
			newControl.set(18, 2, "SALES.WORK");
			newControl.set(19, 1, yardInput.getID());
			newControl.set(19, 2, "SALES.YARD");
			// These two indices must match the toInt(20,1) and toInt(21,1) reads in readData.
			// Otherwise a saved choice would load into the wrong selector.
			newControl.set(20, 1, chqInput.getID());
			newControl.set(20, 2, "PAYABLE.CHECK");
			newControl.set(21, 1, manifestInput.getID());
			newControl.set(21, 2, "MANIFEST");
		
			// The whole record is written as one unit under CTRL_ID, replacing earlier contents
			// with these 21 attributes.
			Tools.writeRecord(CTRLFILE, CTRL_ID, newControl);

			saveButton.setEnabled(true);
			// Cleared only after the write, so a later close from windowCloseAllowed does not ask
			// to save again.
			changed = false;
		}
	}

	/**
	 * Reads data into GUI from the CONTROL "ECLIPSE.FORMS.COLOUR" record
	 */
	private void readData() {
		// Each pair holds (id, label) in the same form as the validation lists, and setValue
		// selects the matching choice with it.
		EDynArray colourOn = new EDynArray();
		colourOn.set(1, "1");
		colourOn.set(2, "Color");
		EDynArray colourOff = new EDynArray();
		colourOff.set(1, "0");
		colourOff.set(2, "Black & White");
		// The result carries both the record and an error message. The message, not the record,
		// decides editability below.
		Tools.ReadRecordResults readResult = Tools.readControlRecord(CTRL_ID, true);
		oldControl = readResult.getRecord();
		String lockError = readResult.getErrorMessage();
		// An empty record means no colour settings have been saved yet.
		if (oldControl.dcount() != 0) {	// make sure there was some data read
			// Only a first value that converts to exactly 1 shows Color. A value of 0, an empty
			// value, or any other number shows Black & White, so attribute 1 = "1" selects Color
			// and "2" does not.
			ackInput.setValue((oldControl.toInt(1,1)==1 ? colourOn : colourOff));
			cutInput.setValue(oldControl.toInt(2,1)==1 ? colourOn : colourOff);
			directInput.setValue(oldControl.toInt(3,1)==1 ? colourOn : colourOff);
			hazmatInput.setValue(oldControl.toInt(4,1)==1 ? colourOn : colourOff);
			invoiceInput.setValue(oldControl.toInt(5,1)==1 ? colourOn : colourOff);
			orderInput.setValue(oldControl.toInt(6,1)==1 ? colourOn : colourOff);
			pickInput.setValue(oldControl.toInt(7,1)==1 ? colourOn : colourOff);
			purchaseInput.setValue(oldControl.toInt(8,1)==1 ? colourOn : colourOff);
			quotationInput.setValue(oldControl.toInt(9,1)==1 ? colourOn : colourOff);
			receivingInput.setValue(oldControl.toInt(10,1)==1 ? colourOn : colourOff);
			requestInput.setValue(oldControl.toInt(11,1)==1 ? colourOn : colourOff);
			routingInput.setValue(oldControl.toInt(12,1)==1 ? colourOn : colourOff);
			shipInput.setValue(oldControl.toInt(13,1)==1 ? colourOn : colourOff);
			statementInput.setValue(oldControl.toInt(14,1)==1 ? colourOn : colourOff);
			transferInput.setValue(oldControl.toInt(15,1)==1 ? colourOn : colourOff);
			transQuoteInput.setValue(oldControl.toInt(16,1)==1 ? colourOn : colourOff);
			transShipperInput.setValue(oldControl.toInt(17,1)==1 ? colourOn : colourOff);
			workInput.setValue(oldControl.toInt(18,1)==1 ? colourOn : colourOff);
			yardInput.setValue(oldControl.toInt(19,1)==1 ? colourOn : colourOff);
			chqInput.setValue(oldControl.toInt(20,1)==1 ? colourOn : colourOff);
			manifestInput.setValue(oldControl.toInt(21,1)==1 ? colourOn : colourOff);
		}
		else { // otherwise, default everything to black & white
			// The defaults match what a record holding all zeros would display.
			ackInput.setValue(colourOff);
			cutInput.setValue(colourOff);
			directInput.setValue(colourOff);
			hazmatInput.setValue(colourOff);
			invoiceInput.setValue(colourOff);
			orderInput.setValue(colourOff);
			pickInput.setValue(colourOff);
			purchaseInput.setValue(colourOff);
			quotationInput.setValue(colourOff);
			receivingInput.setValue(colourOff);
			requestInput.setValue(colourOff);
			routingInput.setValue(colourOff);
			shipInput.setValue(colourOff);
			statementInput.setValue(colourOff);
			transferInput.setValue(colourOff);
			transQuoteInput.setValue(colourOff);
			transShipperInput.setValue(colourOff);
			workInput.setValue(colourOff);
			yardInput.setValue(colourOff);			
			chqInput.setValue(colourOff);
			manifestInput.setValue(colourOff);
		}

		// Focus goes to the first selector on screen whichever branch ran.
		ackInput.requestFocus();

		// An empty error message leaves the screen editable. Any message switches all view-only
		// registered components, the selectors and Save, to view-only.
		if (lockError.isEmpty()) {
			setViewOnly(false);
		} else {
			setViewOnly(true);
		}
	}
	
	/**
	 * check the close to see if we can close from exit, etc.
	 */
	public boolean windowCloseAllowed() {
		// The prompt appears only when unsaved edits exist. Yes saves, No discards, and Cancel
		// stops the close.
		if (changed) {
			int ans = EclipseOptionPane.showYesNoCancelDialog("confirmSave", this, 
			"Changes have been made. Do you want to save the changes?");
			if (ans == EclipseOptionPane.YES_OPTION){
				saveData();
			} else if (ans == EclipseOptionPane.CANCEL_OPTION) {
				// Returning here skips releaseLock, so the lock stays held while the window
				// remains open.
				return false;
			}
		}
		// Reached on every permitted close, whether or not anything was saved or the screen was
		// view-only.
		releaseLock();
		return true;
	}

	/**
	 * release lock on the record being edited
	 */
	private void releaseLock() {
			// An unlock failure is logged, not rethrown, so the window still closes.
			try {
				RecordLock.deleteRecordLock(CTRLFILE, CTRL_ID);
			}
			catch (RecordUnlockException e) {
				LOGGER.error("Record lock handled error: ", e);
			}
	}
}
