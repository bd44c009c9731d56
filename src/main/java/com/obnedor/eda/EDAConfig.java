/*
 * Shows and saves the EDA configuration kept in the EDA.CONFIG item of the CONTROL file. setData
 * reads positions 1 to 14 of that record into the input fields, gives blank values defaults, and
 * keeps a clone of the record as the baseline. Change listeners check the numeric fields and the
 * communication profile, and put back any entry they reject. When cloud mode is on, the profile
 * must have a protocol that is not plain FTP. Save, Exit and window closing each rebuild the
 * record from the fields with getNewEdnData and call saveData only when it differs from the
 * baseline. saveData asks for a reason for change and passes the old data, new data and reason to
 * the EDA.SAVE.CONFIG subroutine.
 */
package com.obnedor.eda;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The pane is its own listener for the buttons and menu items through actionPerformed, and for
 * field changes through inputValueChanged.
 */
public class EDAConfig extends ContentPane implements ActionListener, InputChangeListener
{   
    /**
     * Opens the screen in editable mode.
     */
    public EDAConfig()
    {
        this(false);
    }

    /**
     * Keeps view_only for building the menu and also passes it to setViewOnly.
     */
    public EDAConfig(boolean view_only) {
		super("EDA Configuration");
		this.view_only = view_only;
		setViewOnly(view_only);
	}

    @Override
    public void initContent()
    {
        // Building the form also loads the stored configuration; the form is placed at the top of
        // a BorderLayout.
        setLayout(new BorderLayout());
        add(createMainPanel(), BorderLayout.NORTH);
        setIDOnly(true);
        // closeWindow starts false. When saveData is reached from Save or Exit, closing the reason
        // dialog then returns false and the window stays open; windowCloseAllowed sets it to true.
        closeWindow = false;
    }

    /**
     * Mainpanel of EDA Configuration comprising FTP related fields and reconciliation related fields.
     * @return Inputpanel
     */
    protected final InputPanel createMainPanel() 
    {
    	//FTP related fields
		communicationProfileField = new InputField("Comm Profile", new Validation("S:VERF.COMM.PROFILE.EDA", ""), 35, true);
		// In cloud mode the profile field's change handler checks the profile; otherwise it
		// switches whether the FTP fields can be edited.
		communicationProfileField.addInputChangeListener(this);
		ftpHostInputField = new InputField("FTP Host", new Validation(), 50, false);
		ftpDirInputField = new InputField("FTP Directory", new Validation(), 50, false);
		ftpUserInputField = new InputField("FTP User ID", new Validation(), 50, false);
		// The password field is filled as text from record position 4, and getNewEdnData compares
		// against that text to decide whether to encrypt.
		ftpPasswordField = new EPasswordField("FTP Password", 50);
		edaAdminInputField = new InputField("EDA Admin", new Validation("INITIALS,3", "MCU"), 50, false);
		edaAdminInputField.setAsInitialIDField(true);		
		//reconciliation fields
		purgeLogNumberInput = new NumberInput("Purge Log After", 0);
		// The number inputs report changes to inputValueChanged. There, purge log and historic
		// data reject blank or 0, and the other counts also reject values below 365.
		purgeLogNumberInput.addInputChangeListener(this);
		historicDataNumberInput = new NumberInput("Default Historic Data", 0);
		historicDataNumberInput.addInputChangeListener(this);
		poDataNumberInput = new NumberInput("Open PO Data", 0);
		poDataNumberInput.addInputChangeListener(this);
		soDataNumberInput = new NumberInput("Open Sales Data", 0);
		soDataNumberInput.addInputChangeListener(this);
		arDataNumberInput = new NumberInput("Closed A/R Data", 0);
		arDataNumberInput.addInputChangeListener(this);
		futureShipDateYNField = new InputField("futureShipDateYNField", new YNValidation(), -1, false);
		futureShipDateYNField.addInputChangeListener(this);	
		zeroOnHandYNField = new InputField("zeroOnHandYNField", new YNValidation(), -1, false);
		zeroOnHandYNField.addInputChangeListener(this);
		closedAPDataInput = new NumberInput("Default Closed A/P Data", 0);
		closedAPDataInput.addInputChangeListener(this);
		//save and cancel buttons
		saveButton = new EButton("save", "Save");
		// "Save" and "Cancel" are the command strings that actionPerformed matches.
		saveButton.setActionCommand("Save");
		saveButton.addActionListener(this);
		cancelButton = new EButton("cancel", "Cancel");
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);
		// The labels given to the panel carry the units (months, years, days), which the field
		// captions lack.
		InputPanel mainInputPanel = new InputPanel();
		mainInputPanel.add("Communication Profile", communicationProfileField);
		mainInputPanel.add("FTP Host", ftpHostInputField);
		mainInputPanel.add("FTP Directory", ftpDirInputField);
		mainInputPanel.add("FTP User ID", ftpUserInputField);
		mainInputPanel.add("FTP Password", ftpPasswordField);
		mainInputPanel.add("EDA Admin", edaAdminInputField);
		mainInputPanel.add("Purge Log After (In Months)", purgeLogNumberInput);
		mainInputPanel.add("Default Historic Data (In Years)", historicDataNumberInput);
		mainInputPanel.add("Default Open PO Data (In Days)", poDataNumberInput);
		mainInputPanel.add("Default Open Sales Data (In Days)", soDataNumberInput);
		mainInputPanel.add("Default Closed A/R Data (In Days)", arDataNumberInput);
		mainInputPanel.add("Include Future Ship Dated Invoices", futureShipDateYNField);
		mainInputPanel.add("Show Zero On Hand Quantity", zeroOnHandYNField);
		mainInputPanel.add("Default Closed A/P Data", closedAPDataInput);		
		//buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		mainInputPanel.add(buttonPanel);
		
		// setData must run after every field is built, because it fills each of them with the
		// stored or default value.
		setData();
		setPreferredSize(new Dimension(500,400));
		
		//if not cloud enabled and no communications profile is present then set fields as editable.
		if(!isCloudEnabled && communicationProfileField.getDisplayString().equals("")) 
		{
			// Both branches keep the profile field enabled; only whether the FTP fields can be
			// edited differs. inputValueChanged applies the same rule again outside cloud mode
			// when the profile changes.
			communicationProfileField.setEnabled(true);
			ftpHostInputField.setEditable(true);
			ftpDirInputField.setEditable(true);
			ftpUserInputField.setEditable(true);
			ftpPasswordField.setEditable(true);
		}
		else
		{
			communicationProfileField.setEnabled(true);
			ftpHostInputField.setEditable(false);
			ftpDirInputField.setEditable(false);
			ftpUserInputField.setEditable(false);
			ftpPasswordField.setEditable(false);
		}
		return mainInputPanel;
    }
    
    /**
     * Method to set the values of EDA Configuration data.
     */
    private void setData() 
    {
    	// Starts with an empty baseline, which stays in place when no record is read.
    	oldEdaData = new EDynArray();
    	EDynArray edaConfig = Tools.readControlRecord("EDA.CONFIG"); //read the data from EDA.CONFIG item of CONTROL file.
    	if(edaConfig != null) 
    	{
    		// Positions 1 to 14 here must match the positions getNewEdnData writes back, because
    		// the two arrays are compared to detect changes.
    		ftpHost = edaConfig.get(1);
    		directory = edaConfig.get(2);    		
    		userId = edaConfig.get(3);
    		passwd = edaConfig.get(4);
    		admin = edaConfig.get(5);
    		purgeData = edaConfig.get(6);
    		historicData = edaConfig.get(7);
    		poData = edaConfig.get(8);
    		soData = edaConfig.get(9);
    		arData = edaConfig.get(10);
    		includeFutureInvoices = edaConfig.get(11);
    		showOnHandQty = edaConfig.get(12);
    		closedAPData = edaConfig.get(13);
    		// The profile ID is held as a String so that inputValueChanged can replace it with an
    		// accepted ID.
    		commProfileId=edaConfig.get(14).toString();
    		// The clone is the baseline that is compared against the rebuilt record and passed as
    		// the old data to EDA.SAVE.CONFIG.
    		oldEdaData = edaConfig.clone();
    	}
    	
    	communicationProfileField.setValue(commProfileId);
    	ftpHostInputField.setValue(ftpHost);
    	ftpDirInputField.setValue(directory);
    	ftpUserInputField.setValue(userId);
    	ftpPasswordField.setText(passwd.toString());
    	edaAdminInputField.setValue(admin);
    	
    	// A blank stored value, for example all spaces that trimTrailing reduces to an empty
    	// string, gets a default before display. The defaults are 1 year of historic data here, 12
    	// months for purging, and 365 days each for open PO, open sales and closed A/R data.
    	if(historicData == null || historicData.trimTrailing().equals(""))
    		historicData.setValue(1);
    	historicDataNumberInput.setValue(historicData);
    	
    	if(purgeData == null || purgeData.trimTrailing().equals(""))
    		purgeData.setValue(12);
    	purgeLogNumberInput.setValue(purgeData);
    	
    	if(poData == null || poData.trimTrailing().equals(""))
    		poData.setValue(365);
    	poDataNumberInput.setValue(poData);
    	
    	if(soData == null || soData.trimTrailing().equals(""))
    		soData.setValue(365);
    	soDataNumberInput.setValue(soData);
    	
    	if(arData == null || arData.trimTrailing().equals(""))
    		arData.setValue(365);
    	arDataNumberInput.setValue(arData);
    	
    	// Future ship dated invoices default to "No", zero on hand quantity to "Yes", and closed
    	// A/P data to 365.
    	if(includeFutureInvoices == null || (includeFutureInvoices != null && includeFutureInvoices.equals("")))
    		includeFutureInvoices.setValue("No");
    	futureShipDateYNField.setValue(includeFutureInvoices);

    	if(showOnHandQty == null || (showOnHandQty != null && showOnHandQty.equals("")))
    		showOnHandQty.setValue("Yes");
    	zeroOnHandYNField.setValue(showOnHandQty);

    	if(closedAPData == null || (closedAPData != null && closedAPData.equals("")))
    		closedAPData.setValue(365);
    	closedAPDataInput.setValue(closedAPData);
    }
    
    /** 
	 * Method is used to handle the InputChangeEvent value changed event
	 * for the inputFields.
	 *
	 * @param evt InputChangeEvent
	 */
    @Override
    public void inputValueChanged(InputChangeEvent evt)
    {
        // copy the values into a trimmed storage box
        String oldValue = evt.getOldID().trim();
        String newValue = evt.getNewID().trim();	
        if(evt.getSource().equals(historicDataNumberInput) || evt.getSource().equals(purgeLogNumberInput)) //check for valid number and also get user confirmation if user enters number greater than nine
        {
        	// Example: 12 passes and, being above 9, asks for confirmation. 5 is accepted without
        	// a prompt. Blank or 0 puts back the old value and returns focus to the field.
        	if(!newValue.equalsIgnoreCase("") && !newValue.equalsIgnoreCase("0"))
	        {
        		if(Integer.parseInt(newValue)>9)
        		{
        			NumberInput source = (NumberInput)evt.getSource();
        			int op = EclipseOptionPane.showConfirmDialog("saveCheck", this, "Are you sure you want to change days to "+source.getDisplayString()+" ?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
         	         // A reply of 1 writes the previous display string back as both ID and
         	         // display, which discards the entry.
         	         if(op==1)
         	         {
         	        	source.setID(evt.getOldDisplayString());
         	        	source.setDisplayString(evt.getOldDisplayString());
         	         }
        		}
	        }
        	else
        	{
        		((NumberInput)evt.getSource()).setValue(oldValue);
        		((NumberInput)evt.getSource()).requestFocus(); 
        	}
        }
        else if(evt.getSource().equals(poDataNumberInput) ||evt.getSource().equals(soDataNumberInput)||evt.getSource().equals(arDataNumberInput)||evt.getSource().equals(closedAPDataInput))
        {
        	// Blank, 0 and anything below 365 are rejected. For example, 200 is replaced by the
        	// old value, 500 is kept without a prompt, and 1200, being above 999, asks for
        	// confirmation first.
        	if(!newValue.equalsIgnoreCase("") && !newValue.equalsIgnoreCase("0") && Integer.parseInt(newValue)>=365)
	        {
        		if(Integer.parseInt(newValue)>999)
        		{
	        		NumberInput source = (NumberInput)evt.getSource();
	        		int option = EclipseOptionPane.showConfirmDialog("saveCheck", this, "Are you sure you want to change days to "+source.getDisplayString()+" ?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
	         	    if(option==1)
	         	    {
	         	    	source.setID(evt.getOldDisplayString());
	        		    source.setDisplayString(evt.getOldDisplayString());
	        	    }
        		}
	        }
        	else
        	{
        		((NumberInput)evt.getSource()).setValue(oldValue);
        		((NumberInput)evt.getSource()).requestFocus(); 
        	}
        }
        else if(evt.getSource().equals(communicationProfileField)) //set the editable or non-editable enabled fields of FTP Host, Directory, User ID and Password.
        {
        	// In cloud mode only the profile's protocol is checked, and the FTP fields'
        	// editability is not changed.
        	if(isCloudEnabled) {
        		InputField source = (InputField)evt.getSource();                    
        		// Position 15 of the COMM.PROFILE record for the entered ID is read as the
        		// protocol.
        		String protocol = Tools.readRecord("COMM.PROFILE",communicationProfileField.getID(), 15).toString();
        		if(protocol == null || protocol.trim().isEmpty() ) { //cloud customers need a profile with a protocol; plain FTP is rejected below.
    				EclipseOptionPane.showErrorMessage("err_msg1", this,	"Communication Profile has to be set for  Cloud customers");
    				// Both rejections write the old display string back as ID and display, then
    				// return before commProfileId is updated.
    				source.setID(evt.getOldDisplayString());
                    source.setDisplayString(evt.getOldDisplayString());
    				return;
    			}
        		// The comparison ignores case, so "ftp" is refused too; any other non-blank
        		// protocol is accepted.
        		if(protocol != null && protocol.equalsIgnoreCase("FTP") ) {
    				EclipseOptionPane.showErrorMessage("err_msg", this,	"A Profile of Type SFTP or FTPS is Required");
    				source.setID(evt.getOldDisplayString());
                    source.setDisplayString(evt.getOldDisplayString());  
                    return;
        		}
        		commProfileId=source.getID();
        	}
        			
        	else {
        	// Outside cloud mode the rule matches createMainPanel: a blank profile lets the user
        	// type FTP details, while a chosen profile makes those fields read-only.
        	InputField source = (InputField)evt.getSource();
        	if(source.getDisplayString().equals("")) 
        	{
        		ftpHostInputField.setEditable(true);
				ftpDirInputField.setEditable(true);
				ftpUserInputField.setEditable(true);
				ftpPasswordField.setEditable(true);
        	}
        	else 
        	{
        		ftpHostInputField.setEditable(false);
				ftpDirInputField.setEditable(false);
				ftpUserInputField.setEditable(false);
				ftpPasswordField.setEditable(false);
        	}
        	}
        }
    }
        
    /**
     * Method for determining whether this ContentPane has a menubar.
     * @return <code>true</code> if it has.
     * Overrides the base class method.
     */
    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * Method to get the menubar for this container. It is the caller's
     * responsibility to show the menubar. This method is only called if
     * the <code>hasExternalMenus</code> method returns <code>true</code>.
     * Overrides the base class method.
     * @return menubar
     * @see #hasExternalMenus
     */
    @Override
    public Component[] getExternalMenus()
    {
        // Each call builds a new one-entry menu array and keeps it in the menu field.
        menu = new EMenu[1];
        menu[0] = new EMenu("File", 'F', (java.awt.event.ActionListener)this);
        // The Maintenance Log item receives the view_only flag, and choosing it reaches
        // actionPerformed as the "Maintenance Log" command.
        menu[0].addItem("Maintenance Log", 'L', 'L', (java.awt.event.ActionListener)this, view_only, false);
        menu[0].addExitItem((java.awt.event.ActionListener)this);
        return menu;
    }

    /**
     * Event handler for the menu and buttons.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        Object cmd = evt.getActionCommand();
        // Save and Exit behave the same way. The comparison must call getNewEdnData before
        // saveData reads newEdaData, because that call is what fills the field. When nothing
        // changed, the window closes without a prompt.
        if (cmd.equals("Save") || cmd.equals("Exit"))
        { 
        	if(!oldEdaData.equals(getNewEdnData())) //Compare old and new data values of EDA Configuration and save if any changed values exits.
        		saveData(newEdaData);
        	else
        		closeWindow(false);
        }
        else if (cmd.equals("Cancel"))
        {
        	// Cancel calls closeWindow here without comparing or saving.
        	closeWindow(false);
        }
        else if (cmd.equals("Maintenance Log"))
        {
            // Opens the maintenance log for the EDA.CONFIG item of the CONTROL file in a separate
            // window.
            EclipseWindowController.createWindow(this, new MaintenanceLog("CONTROL", "EDA.CONFIG", "EDA.CONFIG"));
        }
    }    
    
    /**
     * Method to get the latest values of EDA configuration.
     * @return EDynArray
     */
    private EDynArray getNewEdnData() {
    	// Each call builds a fresh array and also stores it in newEdaData, which the callers then
    	// hand to saveData.
    	newEdaData = new EDynArray();
        newEdaData.set(1, ftpHostInputField.getID());
        newEdaData.set(2, ftpDirInputField.getID());
        newEdaData.set(3, ftpUserInputField.getID());
        // A null password leaves position 4 unset.
        if(ftpPasswordField.getPassword()!=null)
        {
        	String new_password = new String(ftpPasswordField.getPassword()); 
        	// The field was loaded with the stored value, so untouched text equals position 4 of
        	// the baseline and is kept as it is. Only changed text goes through
        	// Tools.encryptPassword before it is stored.
        	if(!new_password.equals(oldEdaData.get(4).toString())) 
        	{
        		new_password = Tools.encryptPassword(new_password);
        	}
        	newEdaData.set(4, new_password);
        }
        newEdaData.set(5, edaAdminInputField.getID());
        newEdaData.set(6, purgeLogNumberInput.getID());
        newEdaData.set(7, historicDataNumberInput.getID());
        newEdaData.set(8, poDataNumberInput.getID());
        newEdaData.set(9, soDataNumberInput.getID());
        newEdaData.set(10, arDataNumberInput.getID());
        // Positions 11 and 12 take the Y/N fields' display strings, while every other position
        // takes an ID.
        newEdaData.set(11, futureShipDateYNField.getDisplayString());
        newEdaData.set(12, zeroOnHandYNField.getDisplayString());
        newEdaData.set(13, closedAPDataInput.getID());
        newEdaData.set(14, communicationProfileField.getID());
        return newEdaData;
    }
    
    /**
     * Method is used by the framework to prevent the window from being closed without
     * user confirmation when there are changes to data to be saved.
     *
     * @return <code>true</code> if the window can be closed.
     * @see #closeWindow
     */
    @Override
    public boolean windowCloseAllowed()
    {
    	//Compare old and new data values of EDA Configuration and save if any changed values exits.
    	if(!oldEdaData.equals(getNewEdnData())) 
        {
    		// Setting closeWindow to true makes saveData return true when the reason dialog is
    		// closed rather than cancelled, so the window may then close without saving. Cancel
    		// still returns false and keeps the window open.
    		closeWindow = true;
        	return saveData(newEdaData);
        }
        else
        	return true;
    }
    
    /**
     * Method responsible for saving the data of EDA configuration using EDA.SAVE.CONFIG after user gets input for reason of change.
     * @param newEdaData EDynArray
     * @return false if the user cancelled the reason for change dialog or the save failed, otherwise true
     */
	private boolean saveData(EDynArray newEdaData) 
	{
		// The dialog writes the entered reason into this buffer, which is then passed on to the
		// subroutine.
		StringBuffer changeReason = new StringBuffer();
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("saveCustomer", this, false, "",	changeReason, EclipseOptionPane.OK_CANCEL_OPTION);
			
		if(reasonRetVal == EclipseOptionPane.OK_OPTION)
		{
			try 
			{
				// The subroutine is created for three arguments: the old data, the new data and
				// the reason buffer.
				EclipseSubroutine sbr = new EclipseSubroutine("EDA.SAVE.CONFIG", 3);
				sbr.setArg(0, oldEdaData);
				sbr.setArg(1, newEdaData);
				sbr.setArg(2, changeReason);
				sbr.call();
				LOGGER.debug("Saving EDA Configuration data with the Reason For Change: " + changeReason.toString());
			} 
			catch (SessionException e) 
			{
				// A failed call is logged and reported, and the window stays open.
				LOGGER.error("Failed to complete subroutine call to EDA.SAVE.CONFIG.",e);
				e.printStackTrace();
				EclipseOptionPane.showErrorMessage("err_save", this, "Failed to save EDA Configuration.");
				return false;
			}
			// Closes after a successful save.
			closeWindow(false);
		}
		else if(reasonRetVal == EclipseOptionPane.CANCEL_OPTION)
		{
			// Cancelling the reason dialog saves nothing and returns false, which keeps the window
			// open when called from windowCloseAllowed.
			return false;
		}
		else if(reasonRetVal == EclipseOptionPane.CLOSED_OPTION && !(closeWindow))
		{
			// A closed dialog returns false only while closeWindow is false, as initContent sets
			// it. Other results fall through to true.
			return false;
		}
		return true;		
	}

      // Declare data objects

        private String commProfileId=null;
		/**
		 * Values read from the EDA.CONFIG record, one per position, which setData uses to fill the
		 * fields.
		 */
		private EDynArray ftpHost = null;
	    private EDynArray directory = null;
	    private EDynArray userId = null;
	    private EDynArray passwd = null;
	    private EDynArray admin = null;
	    private EDynArray historicData = null;
	    private EDynArray purgeData = null;
	    private EDynArray poData = null;
	    private EDynArray soData = null;
	    private EDynArray arData = null;
	    /**
	     * Baseline for detecting changes; it stays empty when no record was read.
	     */
	    private EDynArray oldEdaData = null;
	    /**
	     * Decides how saveData treats a closed reason dialog; see windowCloseAllowed.
	     */
	    private Boolean closeWindow = null;
	    /**
	     * The last array built by getNewEdnData.
	     */
	    private EDynArray newEdaData = null;
	    private EDynArray includeFutureInvoices = null;
	    private EDynArray showOnHandQty = null;
	    private EDynArray closedAPData = null;

	// Creates display objects here
	    
	    private InputField communicationProfileField;
	    private InputField ftpHostInputField;
	    private InputField ftpDirInputField;
	    private InputField ftpUserInputField;
	    private EPasswordField ftpPasswordField;
	    private InputField edaAdminInputField;
	    private NumberInput historicDataNumberInput;
	    private NumberInput purgeLogNumberInput;
	    private NumberInput poDataNumberInput;
	    private NumberInput soDataNumberInput;
	    private NumberInput arDataNumberInput;
		private InputField futureShipDateYNField;
		private InputField zeroOnHandYNField;
		private NumberInput closedAPDataInput;
		/**
		 * Evaluated once when the pane is created: cloud mode is on when field 81 of Common is
		 * neither empty nor "0".
		 */
		private boolean isCloudEnabled = !Common.getField(81).isEmpty() && !Common.getField(81).equals("0");
		//action buttons
		private EButton saveButton;
		private EButton cancelButton;
	        
	// Menu bar
	    
	    private EMenu[] menu;
    
    private static final String CLASS_NAME = EDAConfig.class.getName();
    /**
     * Logger named after this class, used by saveData.
     */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
