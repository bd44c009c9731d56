package com.obnedor.maintenance.forms;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.EButtonGroupChangeEvent;
import com.obnedor.inputs.EButtonGroupChangeListener;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Eclipse window for the Eclipse Forms - Tract Housing Control Maintenance
 */
public class EclipseFormsTractControl extends ContentPane implements EButtonGroupChangeListener {
	private static final long serialVersionUID = -7856761057231202702L;
	private EclipseCheckBox tractFormsOn;
	private EclipseCheckBox printPickPack;
	private EclipseCheckBox printPickLabels;
	private EclipseRadioButtonGroup ptFormCtrl;
	private EclipseRadioButtonGroup poFormCtrl;
	private EButton cancelButton;
	private EButton saveButton;
	private InputField branchInput;
	private InputField formType;
	private InputField houseLabelInput;
	private InputField roomLabelInput;
	private EDynArray oldControl = null;
	private EDynArray newControl = null;
	private boolean changed = false;
	private EMenu[] menu;
	private String[] buttonLabels;
	private String controlID; //CONTROL ID for Tract Housing forms
	private String controlFile; //CONTROL file for Tract Housing forms
	private String oldBranchNbr; 
	private EDynArray oldBranchValue;
	private List<String> buttonLabelList;
	private EButton deleteButton;
	private Validation formTypeValidation;
	private Validation labelValidation;
	private static String CONTROLID = "ECLIPSE.FORMS.TRACT.CTRL"; //id of base tract form control record
	private static String WINDOW_TITLE = "Eclipse Forms Tract Housing Control"; //base window name
	private static String NEW_RECORD = " - New Record";
	private static String VIEW_ONLY = " - View Only";
	  
	
	/**
	 * <p>Executes after window is open. Used to see if user is authorized and set 'view mode' if neccessary.
	 * @param evt;  frame event
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		// Without the BRANCH.MAINT key the window closes straight away. Below level 2 the user can
		// only view.
		if (!com.obnedor.Authorization.checkKey("BRANCH.MAINT")) { //Check the BRANCH.MAINT key
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow(false);
      
			return;
		}
		if (Authorization.getLevel("BRANCH.MAINT") < 2) { //need level 2 permission in order to edit/save
			setViewOnly(true);
		}
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	/**
	 * <p>Puts the menu at the top of the window.
	 * @return Component[];  menu at top of window
	 */
	public Component[] getExternalMenus() {
		return menu;
	}
	
	/**
	 * <p>Creates and sets up the buttons and input fields for the forms tract setup maintenance window;
	 */
	public void initContent() {
		EMenuItem saveMenuItem = new EMenuItem();

    menu = new EMenu[1];
    menu[0] = new EMenu("File", 'F', this, this);
    saveMenuItem = menu[0].addItem("Save", KeyEvent.VK_S, 0, this);
    saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
    menu[0].addExitItem();
    
    //BRANCH input for selecting specific branch record
    branchInput = new InputField("terr", new Validation("S:VERF.ALL.BRANCH.FORMS", "MCU"), 20, true);
	    branchInput.setAsInitialIDField(true);
	    branchInput.addInputChangeListener(this);
    
    //FORM_TYPE input for selecting pack type form
		  String opts = "" + "," + "" + "," + "" + "," + "Sales Pick Ticket" + "," + "15";
		  formTypeValidation = new Validation("S:VERF.EFORMS.FORM," + opts, "");
	  formType = new InputField("form_type", formTypeValidation, -1, true);
		  formType.addInputChangeListener(this);
		  addViewOnlyComponent(formType);
		  
	  labelValidation = new Validation("C:UD.SHIP.FORMATS", ""); //selcting label format records
	  //House pack label input that can be selected from UD.SHIP.FORMATS records
	  houseLabelInput = new InputField("house_pack", labelValidation, -1, true);
		  houseLabelInput.addInputChangeListener(this);
		  addViewOnlyComponent(houseLabelInput);
	  //Room tag label input that can be selected from UD.SHIP.FORMATS records
		roomLabelInput = new InputField("room_tag", labelValidation, -1, true);
	  	roomLabelInput.addInputChangeListener(this);
	  	addViewOnlyComponent(roomLabelInput);
	  	
	  	//CHECKBOXES tractFormsOn, printPickPack, printPickLabels
	  	tractFormsOn = new EclipseCheckBox("tract_forms_on", "Generate tract housing forms.");
				tractFormsOn.addInputChangeListener(this);
				addViewOnlyComponent(tractFormsOn);
		  printPickPack = new EclipseCheckBox("pick_pack", "Generate pack ticket with pick ticket automatically.");
		  		printPickPack.addInputChangeListener(this);
		  		addViewOnlyComponent(printPickPack);
		  printPickLabels = new EclipseCheckBox("pick_label", "Generate room and house labels with pick ticket automatically.");
		  		printPickLabels.addInputChangeListener(this);
		  		addViewOnlyComponent(printPickLabels);
		  		
		//Radio button selection for selecting the specific printing ticket button
	  buttonLabels = new String[2]; //String array of the button labels for the Pick Ticket and Purchase Order button selectors
	  	buttonLabels[0] = "Generate tract housing forms for all transactions.";
	  	buttonLabels[1] = "Detect and only generate tract housing forms for tract housing transactions.";
	  // Arrays.asList uses buttonLabels as its backing array, so the saved index follows the label
	  // order there.
	  buttonLabelList = Arrays.asList(buttonLabels); //need to be list so indexOf can be used to determine the proper int to save to the control record
	  
	  ptFormCtrl = new EclipseRadioButtonGroup("pick_forms", buttonLabels, 3, 1, 0); //creates the radio button selector for the pick ticket
	  ptFormCtrl.addButtonSelectionListener(this);
	  addViewOnlyComponent(ptFormCtrl);
	  
	  poFormCtrl = new EclipseRadioButtonGroup("po_forms", buttonLabels, 3, 1, 0); //creates the radio button selector for the purchase
	  poFormCtrl.addButtonSelectionListener(this);
	  addViewOnlyComponent(poFormCtrl);
						
		//Create and set save, delete, and cancel buttons
		cancelButton = new EButton("bCancel", "Cancel");
				cancelButton.setMnemonic(KeyEvent.VK_C);
				cancelButton.addActionListener(this);
				
			saveButton = new EButton("bSave", "Save");
				saveButton.setMnemonic(KeyEvent.VK_S);
				saveButton.addActionListener(this);
				addViewOnlyComponent(saveButton);

			deleteButton = new EButton("bDelete", "Delete");
				deleteButton.setMnemonic(KeyEvent.VK_D);
				deleteButton.addActionListener(this);
				addViewOnlyComponent(deleteButton);
		
				//Panels for the fields
	  InputPanel pickPanel = new InputPanel(); //Panel for the Print Pick/Pack/Label Checkboxes
		  	pickPanel.add(printPickPack);
		  	pickPanel.add("Pack Form", formType);
		  	pickPanel.add(printPickLabels);
		  	pickPanel.add("House Pack Label", houseLabelInput);
		  	pickPanel.add("Room Tag Label", roomLabelInput);
	  	pickPanel.setBorder(BorderFactory.createTitledBorder("Pick / Pack / Labels"));
	  				  	
	  JPanel pickTicketPanel = new JPanel(); //Panel for Pick Ticket selection
	  	pickTicketPanel.add(ptFormCtrl);
	  	pickTicketPanel.setBorder(BorderFactory.createTitledBorder("Pick Tickets Forms Style"));
	  	
	  JPanel poPanel = new JPanel(); //Panel for Purchase Order selection
		  poPanel.add(poFormCtrl);
		  poPanel.setBorder(BorderFactory.createTitledBorder("Purchase Order Forms Style"));
		  
      RowPanel buttonPanel = new RowPanel(); //Panel for save, delete, and cancel buttons
      	buttonPanel.add(saveButton);
      	buttonPanel.add(deleteButton);
      	buttonPanel.add(cancelButton);
      	
      InputPanel mainPanel = new InputPanel(); //Main panel which holds all of the previous panels and buttons
	    mainPanel.add("Branch", branchInput);
	    mainPanel.add(tractFormsOn);
	    mainPanel.add(pickPanel);
	    mainPanel.add(pickTicketPanel);
	    mainPanel.add(poPanel);
	    mainPanel.add(buttonPanel);
	    
	    add(mainPanel); //Add the mainPanel so everything is in the proper visual place
	    // The window starts in view only mode until setData loads a branch record that can be
	    // edited.
	    setViewOnly(true);
		setTitle(WINDOW_TITLE); //Sets name of the window
	}
	
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		Object cmd = e.getActionCommand();
		
		if (src.equals(cancelButton) || cmd.equals("Exit")) {
			// saveData() asks the user first and clears the branch field. The window closes only
			// on Yes, which is 6.
			if (changed) { //Changed = true which means a change was made which requires a save option to be run
				if (saveData() == 6) {
					closeWindow();
				}
			} else { //Does not require save as it has not been changed yet
				closeWindow();
			}
		} else if (cmd.equals("Save")) {
			// The menu Save and the Save button both send "Save". It saves without asking and
			// keeps the branch field.
			saveData(false, true); //Run save data without confirmation
		} else if (cmd.equals("Delete")) {
			deleteRecord();
		}
	}

	public void inputValueChanged(InputChangeEvent e) {
		Object src = e.getSource();
		
		if (src.equals(branchInput)) {
			// Switching branches with unsaved edits prompts first. Cancel (0) restores the
			// previous branch ID and value and stops, so the old record stays loaded and locked.
			if (changed) {
				int ans = saveData(true, false);
				if (ans == 0) {
					branchInput.setID(oldBranchNbr);
					branchInput.setValue(oldBranchValue);
					return;
				}
			}
			// The previous branch's lock is released here, before the new record is read and
			// locked, so it is freed even when the new branch field is empty.
			if (oldControl != null) {
				releaseLock(oldBranchNbr);
			}
			// An empty branch ID loads nothing, which leaves controlFile and controlID pointing at
			// the last record that was loaded.
			if (!branchInput.getID().equals("")) { //only load a record when a branch is entered
				getControlInfo();
				setData();
			} else {
				clearData();
				changed = false;
				setViewOnly(true);
			}
			deleteButton.setEnabled(!isViewOnly());
			saveButton.setEnabled(!isViewOnly());
		} else {
			changed = true;
			
			if (src.equals(printPickPack)) {
				formType.setEnabled(printPickPack.isSelected());
				formType.setIsRequired(printPickPack.isSelected());
			}
			
			else if (src.equals(printPickLabels)) {
				houseLabelInput.setEnabled(printPickLabels.isSelected());
				houseLabelInput.setIsRequired(printPickLabels.isSelected());
				roomLabelInput.setEnabled(printPickLabels.isSelected());
				roomLabelInput.setIsRequired(printPickLabels.isSelected());
			}
			
			else if (src.equals(tractFormsOn)) { //resets inputs so they are 'greyed out' if tract forms is not turned on
				if (!tractFormsOn.isSelected()) {
					printPickPack.setSelected(false);
					printPickLabels.setSelected(false);
					formType.clearValue();
					houseLabelInput.clearValue();
					roomLabelInput.clearValue();
					formType.setEnabled(false);
					formType.setIsRequired(false);
					houseLabelInput.setEnabled(false);
					houseLabelInput.setIsRequired(false);
					roomLabelInput.setEnabled(false);
					roomLabelInput.setIsRequired(false);
				}
				printPickPack.setEnabled(tractFormsOn.isSelected());
				printPickLabels.setEnabled(tractFormsOn.isSelected());
				ptFormCtrl.setEnabled(tractFormsOn.isSelected());
				poFormCtrl.setEnabled(tractFormsOn.isSelected());
			}
		}
		saveButton.setEnabled(!isViewOnly());
	}

	/**
	 * <p> Sets change to true and enabled save button when radio button selection is changed. 
	 * @param evt
	 */
	public void selectedButtonChanged(EButtonGroupChangeEvent evt) {
		changed = true;
		saveButton.setEnabled(true);
	}
	
	/**
	 * <p>Sets the confimation for saving the window, yes / no cancel. 
	 * @return int; The option selected from saving
	 */
	private int saveData() {
		int ans = saveData(true, true);
		return ans;
	}
	
	/**
	 * <p>Saves changes to the tract form control records.
	 * @param confirm; true/false for displaying an alert for saving
	 * @param clearBranch; true/false for removing the branch number
	 * @return int; the selected option ('6' yes, '1' no, '0' cancel), or '1' if a required field is empty
	 */
	private int saveData(boolean confirm, boolean clearBranch) { 
		// Starts as 6 (Yes) so that an unchanged window returns Yes and callers go ahead and
		// close.
		int ans = 6; //presets answer to 6, YES
		if (changed) { //Has been changed. Requires a save option
			if (confirm) { //displays the confirm save dialog options
				ans = EclipseOptionPane.showConfirmDialog("save", this, "Save changes to Tract Form settings?", getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
			} else {
				ans = 6; //choice is set to YES to save
			}
			if (ans == 6) {
				// These checks return 1 (the same value as No) when a required field is empty.
				// windowCloseAllowed also checks changed, so the window stays open and the edits
				// are kept.
				if (houseLabelInput.getIsRequired() && houseLabelInput.getValue().toString(1).isEmpty()) {
					EclipseOptionPane.showErrorMessage("houseLabel_empty", this, "House Pack Label must be specified.");
					houseLabelInput.requestFocus();
					return 1;
				} else if (roomLabelInput.getIsRequired() && roomLabelInput.getValue().toString(1).isEmpty()) {
					EclipseOptionPane.showErrorMessage("roomLabel_empty", this, "Room Tag Label must be specified.");
					roomLabelInput.requestFocus();
					return 1;
				} else if (formType.getIsRequired() && formType.getValue().toString(1).isEmpty()) {
					EclipseOptionPane.showErrorMessage("formType_empty", this, "Pack Form must be specified.");
					formType.requestFocus();
					return 1;
				} else {
					newControl = new EDynArray();
					newControl.set(1, tractFormsOn.isSelected() ? "1" : "0"); //if button is selected, set to '1', else '0'
					newControl.set(2, printPickPack.isSelected() ? "1" : "0"); 
					newControl.set(3, printPickLabels.isSelected() ? "1" : "0");
					// The index is found by matching the selected label text against
					// buttonLabelList, so for example the "Detect and only generate..." choice is
					// stored as 1. Renaming a label in one place only would make indexOf return -1
					// here.
					newControl.set(4, buttonLabelList.indexOf(ptFormCtrl.getValue()));
					newControl.set(5, formType.getValue().get(1));
					newControl.set(6, houseLabelInput.getValue().get(1));
					newControl.set(7, roomLabelInput.getValue().get(1));
					newControl.set(8, buttonLabelList.indexOf(poFormCtrl.getValue()));
					
					// controlFile and controlID come from getControlInfo at branch load time, not
					// from the branch field as it is now.
					Tools.writeRecord(controlFile, controlID, newControl);
					resetWindow(clearBranch);
				}
			} else if (ans == 1) { //user selected No on the confirm save dialog
				resetWindow(clearBranch); //reset the window bc user does not want to save changes
			} else if (ans == 0) {
    			
    			return ans; //return to the file
			}
		}
		return ans;
	}
	
	/**
	 * <p>Clears and releases the lock on the current control record, branch number, and saved records.
	 * @param clearBranch; true/false for clearing the bracnh field
	 */
	private void resetWindow(boolean clearBranch) {
		releaseLock();
		clearData(clearBranch);
		// oldControl is only set in setData; this line assumes a record was loaded before any save
		// or delete.
		oldControl.setValue("");
		changed = false;
		saveButton.setEnabled(false);
		deleteButton.setEnabled(false);
		setViewOnly(true);
	}
	
	/**
	 * <p>Releases the lock of the current active control record.
	 */
	private void releaseLock() {
		String br = branchInput.getID();
		releaseLock(br);
	}

	/**
	 * <p>Releases the lock of a control record with the selected branch number.
	 * @param br; String value control record branch number to be edited 
	 */
	private void releaseLock(String br) {
		// The "ALL" branch is the default record, which is stored under an empty branch. Lock
		// release, reading and getControlInfo must all map it the same way.
		if (br.equals("ALL")) {
			br = "";
		}
		Tools.releaseControlRecordLock(br, CONTROLID);
	}

	/**
	 * <p>Sets data in the fields for the selected control record.
	 */
	private void setData() {
		String br = branchInput.getID();
		
		oldControl = new EDynArray();
		oldBranchNbr = br;
		oldBranchValue = branchInput.getValue();
		
		if (br.equals("ALL")) {
			br = "";
			EclipseOptionPane.showWarningMessage("defaultMsg", this, "Default Setting for All " + "Branches.");
		}
		
		// The error message text decides editability: if it is not empty, for example because
		// another user holds the lock, the window is forced into view only mode.
		Tools.ReadRecordResults rr = Tools.readControlRecord(br, CONTROLID, false, true); //gets the record of the selected branch
		
		String err = rr.getErrorMessage(); /*Not valid branch - check it */ 
		
		oldControl = rr.getRecord();
		if (!err.equals("")) { //set to view only mode if the record cannot be edited
			EclipseOptionPane.showWarningMessage("readOnly", this, err);
			setViewOnly(true);
		} else {
			setViewOnly(false);
		}
		
		if (oldControl.dcount() != 0) { //sets the settings of the selected record if it is not empty
			tractFormsOn.setSelected(oldControl.get(1).equals("1"));
			printPickPack.setSelected(oldControl.get(2).equals("1"));
			printPickLabels.setSelected(oldControl.get(3).equals("1"));
			int ptFormSetting = oldControl.get(4).toInt();
			// The stored number is used directly as an index into buttonLabels, so it must be 0 or
			// 1; any other value throws ArrayIndexOutOfBoundsException.
			ptFormCtrl.setSelectedButton(buttonLabels[ptFormSetting]); //sets the proper radio button for the selected control record
			int poFormSetting = oldControl.get(8).toInt();
			poFormCtrl.setSelectedButton(buttonLabels[poFormSetting]);
			
			String eftID = oldControl.get(5).toString();
			if (!eftID.equals("")) { //load the selected pack form
				EDynArray packForm = Tools.readRecord("ECLIPSE.FORMS.TYPES", eftID, 1);
				formType.setValue(packForm);
				formType.setID(eftID);
			}
			houseLabelInput.setValue(oldControl.get(6));
			roomLabelInput.setValue(oldControl.get(7));
		} else { //clear data from fields if display data is empty
			clearData();
			// A branch with no record yet is marked changed, so closing or switching branches
			// prompts to create it with the defaults just set.
			changed = true;
		}
		
		// The view only title is set after this, so it replaces " - New Record" when both apply.
		if (oldControl.toString(1).isEmpty()) {
			this.setTitle(WINDOW_TITLE + NEW_RECORD);
		}
		if (isViewOnly()) {
			this.setTitle(WINDOW_TITLE + VIEW_ONLY);
		}
		
		// Field enable and required states are worked out again from the loaded checkboxes. The
		// checkbox listeners in inputValueChanged normally do this, and they may not fire on
		// programmatic loads.
		formType.setEnabled(printPickPack.isSelected());
		formType.setIsRequired(printPickPack.isSelected());
		houseLabelInput.setEnabled(printPickLabels.isSelected());
		houseLabelInput.setIsRequired(printPickLabels.isSelected());
		roomLabelInput.setEnabled(printPickLabels.isSelected());
		roomLabelInput.setIsRequired(printPickLabels.isSelected());
	}
	
	/**
	 * <p>Deletes the selected tract form control record.
	 */
	private void deleteRecord() {
		String delmsg;
		
		if (oldBranchNbr.equals("ALL")) { //user is deleting the default control record, lets them know what record they are editing
			delmsg = "Delete default Tract Form settings?";
		} else { //Inidates the branch that is being deleted if it is not the default form
			delmsg = "Delete Tract Form settings for branch " + oldBranchNbr;
		}
		int ans = EclipseOptionPane.showConfirmDialog("save", this, delmsg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
		// Only Yes (6) goes on to delete. Any other answer, including closing the dialog, aborts.
		if (ans != EclipseOptionPane.YES_OPTION) { //did not select Yes on delete input alert, returns to window
			return;
		}
		
		String msg = Tools.deleteRecord(controlFile, controlID);
		if ("".equals(msg)) {
			resetWindow(false);
		} else { //Displays a warning if the delete failed
			EclipseOptionPane.showWarningMessage("deleteMsg", this, msg);
		}
	}
	
	/**
	 * <p>Clear data from all inputs
	 */
	private void clearData() {
		clearData(false);
	}
	
	/**
	 * <p>Clears the data from the branch form
	 * @param clearBranch
	 */
	private void clearData(boolean clearBranch) {
		if (clearBranch) {
			branchInput.setValue("");
		}
		
		tractFormsOn.setSelected(false);
		printPickPack.setSelected(false);
		printPickPack.setEnabled(false);
		printPickLabels.setSelected(false);
		printPickLabels.setEnabled(false);
		
		formType.setValue(""); //Clears the pack form and label inputs
		houseLabelInput.setValue("");
		roomLabelInput.setValue("");
		
		// Index 0, "all transactions", is the default style when the record is cleared or new.
		ptFormCtrl.setSelectedButton(buttonLabels[0]);
		ptFormCtrl.setEnabled(tractFormsOn.isSelected());
		
		poFormCtrl.setSelectedButton(buttonLabels[0]);
		poFormCtrl.setEnabled(tractFormsOn.isSelected());
		
		formType.setIsRequired(false);
		houseLabelInput.setIsRequired(false);
		roomLabelInput.setIsRequired(false);
		
		this.setTitle(WINDOW_TITLE);
	}
	
	/**
	 * <p>Sets the control file and control id for the selected record
	 */
	private void getControlInfo() {
		String br = branchInput.getID(); //creates branch string from the input field value
		
		if (br.equals("ALL")) { //If user selects default record, ALL, the branch number is set to empty so the default record is used
			br = "";
		}
		
		if (br.equals("")) { //The branch field is empty, thus using the default control record
			controlFile = "CONTROL";
			controlID = CONTROLID;
		} else {  //The branch record is populated, using specific record
			controlFile = "CONTROL.BR";
			// Branch records live in CONTROL.BR under the base ID plus "~" and the branch, so
			// branch 10 gives "ECLIPSE.FORMS.TRACT.CTRL~10". The default record lives in CONTROL
			// under the base ID.
			controlID = CONTROLID + "~" + br;
		}
	}
	
	/**
	 * <p>Checks if the window can be closed. If there are no edits on the window, the window closes.
	 * @return boolean
	 */
	public boolean windowCloseAllowed() {
		if (changed) { //Has been changed and requires a save prompt
			int ans = saveData();
			// Cancel (0) and a failed required-field check keep the window open; Yes and No
			// clear changed and allow closing.
			return ans != 0 && !changed; //Closing is blocked while unsaved changes remain
		} else { //Has not been changed so there is no need for prompts
			releaseLock(); //Safely releases the lock of the active control record, allowing another user to edit that record
			return true;
		}
	}
}
