package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.SwitcherPanel;
import com.obnedor.util.EclipseIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Swing screen for creating, viewing, saving and deleting user roles. The role ID field drives
 * every tab, and the shared selected role is swapped only after the current one has been offered
 * for saving.
 */
public class RoleMaintenance extends ContentPane {

	private static final long serialVersionUID = 1L;

	// This is the constructor
	public RoleMaintenance(){
		super("Role Maintenance");
	}
	
	// This is the constructor 
	public RoleMaintenance(String initialRoleID){
		this();
		// Only stored here. The role is loaded later in initContent, once the tabs it fills exist.
		this.initialRoleID = initialRoleID;
	}
	
	public boolean hasExternalMenus(){
		return true;
	}


	public void initContent() {
		setLayout(new BorderLayout());
		
		// This holds the top of the panel
		JPanel up = new JPanel(new BorderLayout(5,5));
		up.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		// Define the variables for the buttons.
		newRole = new EButton("newRole","New");
		
		// Define the variables for the input fields.
		roles = new InputField("roles", new Validation("S:VERF.INP.ROLES", ""), 15, true);
		roles . setAsInitialIDField(true);
		roles.setPreferredWidth(35);
		
		// Add all the listeners to our input fields.
		roles.addInputChangeListener(this);
		
		// Add our listeners to our buttons.
		newRole.addActionListener(this);

		// Set the mnemonic for each button.
		newRole.setMnemonic('N');
		
		addViewOnlyComponent(newRole);
		
		up.add(Tools.createLabel("Role",'R', roles), BorderLayout.WEST);
		up.add(roles, BorderLayout.CENTER);
		up.add(newRole, BorderLayout.EAST);
		
		//If user does not have access to edit, set it to view only mode
		int maintKey = Authorization.getLevel("USER.MAINT.ALLOWED");
		// Any authorization level below 2 opens the screen in view-only mode. The New button is
		// registered as a view-only component, so it follows the same setting.
		if (maintKey < 2)
			setViewOnly(true);

		add(up, BorderLayout.NORTH);
		
		// The tabs must be built before initialRoleID is loaded, because loadRole writes into
		// every tab.
		add(createSwitchable(), BorderLayout.CENTER);
		
		add(createStatusBar(), BorderLayout.SOUTH);
		
		setIDOnly(true);
		
		// A null or empty initial ID leaves the screen waiting for the user to enter a role.
		if (initialRoleID != null && ! initialRoleID.isEmpty()){
			loadNewRole(initialRoleID);
		}	
	}
	
	private EclipseStatusBar createStatusBar(){
		viewOnlyLabel = new ELabel("");
		
		// Runs after the authorization check in initContent, so the label shows the mode already
		// chosen.
		if (isViewOnly())
			viewOnlyLabel.setText("View Only");
		viewOnlyLabel.setForeground(Color.red);
		
		statusBar = new EclipseStatusBar();
		statusBar.add("", viewOnlyLabel,0.1);

		return statusBar;
	}
	
	private JPanel createSwitchable(){
		switcher = new SwitcherPanel("optionList", this);
		switcher.setBorder(BorderFactory.createEtchedBorder());
		
		defineRolesTab = new DefineRoleTab(this);
		
		menuTab = new MenuRoleTab(this);
		
		oeViewTab = new OEViewTab(this);
		udViewTab = new UDViewTab(this);
		
		
		switcher.add("roles", "Define Roles", KeyEvent.VK_R, KeyEvent.VK_R, EclipseIcon.USERS, defineRolesTab);
		switcher.add("assignMenus", "Assign Menus", KeyEvent.VK_M, KeyEvent.VK_M, EclipseIcon.MENU, menuTab);
		// The authorization key tab is added only for users holding USER.KEY.MAINT. Otherwise
		// authKeyTab stays null, which is why every use of it is null-checked.
		if (Authorization.checkKey("USER.KEY.MAINT"))
		{	
			authKeyTab = new AssignAutKeyTab(this);
			switcher.add("AuthKeys", "Assign Authorization Keys", KeyEvent.VK_A, KeyEvent.VK_A, EclipseIcon.KEY, authKeyTab);
		}
		switcher.add("OEViews", "Assign OE Views", KeyEvent.VK_V, KeyEvent.VK_V, EclipseIcon.SEARCH, oeViewTab);
		switcher.add("UDViews", "Assign UD Views", KeyEvent.VK_U, KeyEvent.VK_U, EclipseIcon.SEARCH, udViewTab);
	
		return switcher;
	}
	
	//After the window has opened, request focus to the roles field
	public void frameOpened(EclipseFrameEvent evt) {
		roles.requestFocus();
	}
	
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(newRole))
			loadNewRole();
		else if (evt.getActionCommand().equals("Next Item"))
			nextItem();
		else
			menuActionPerformed(evt);
	}
	
	private void nextItem(){
		//If nextItem is selected, clear all the fields on the maintenance.
		//Load an empty role.
		
		// Clear the value on the roles input field.
		roles.clearValue();
		
		// Clear the fields on the define role tab of the switchable.
		defineRolesTab.clearFields();
		
		// Load the definition for an empty role.
		defineRolesTab.loadRoleInformation("");
		
		// Clear the menu role tab.
		menuTab.clearAllFields();
		
		// Clear the authorization keys tab.
		if (authKeyTab != null){
		   authKeyTab.clearAllFields();
		}
		
		// Clear the OE Views tab.
		oeViewTab.clearAllFields();
		
		// Clear the UD Views tab.
		udViewTab.clearAllFields();
		
		// Enable the fields, if the window is not viewOnly.
		defineRolesTab.enableFields(!isViewOnly());
	}
	
	
	protected void menuActionPerformed(ActionEvent evt){
		String command = evt.getActionCommand();
		
		if (command.equals("New"))
			loadNewRole();
		else if (command.equals("Save")){
			TextAreaDialog change_dialog = new TextAreaDialog("save", 4, 50);
			change_dialog.setTitle("Reason For Change");
			String ret = EclipseWindowController.showDialog(this, change_dialog, true);
			// Cancelling the reason dialog skips the save completely.
			if(ret.equals("OK"))
				saveRole(change_dialog.getID());
		}
		else if (command.equals("Delete"))
			deleteRole();
		else if (command.equals("Change Log"))
			viewLog();
		else if (command.equals("Exit"))
			closeWindow();
	}
	
	private boolean saveRole(String reason){
		boolean saveOK = true;
		// If a required field fails, nothing is written and false is returned. The view tabs are
		// saved before the role record itself.
		if (switcher.checkRequiredFields(true)){
			oeViewTab.saveAll();
	 		udViewTab.saveAll();
	 		selectedRole.saveRole(reason);
		}else{
			saveOK = false;
		}	
		return saveOK;
    }
	
	protected void viewLog()
	{
		// Uses selectedRole without a null check, so the Change Log item assumes a role is loaded.
		MaintenanceLog log = new MaintenanceLog("USER.ROLES", selectedRole.getID(), selectedRole.getField(UserRole.DESCRIPTION).get(1, 1).toString());
		EclipseWindowController.showDialog(this, log, true);
	}

	public void loadNewRole(String roleID){
		roles.setID(roleID);
		loadRole(roleID);
	}
	
	public void loadNewRole() {
		//Set the default roleName to NULL
		String roleName = "";
		EDynArray data;
		
		//If a new Role is selected, then need to check for an old role that was
		//being viewed, to see if anything has changed.
		if (!saveCurrentRole())
			return;
		
		// Keeps prompting until the user gives a blank name (cancel), or a name with no "!" that
		// has no record in USER.ROLES yet. Names are upper-cased first, so "admin" is checked and
		// stored as "ADMIN".
		while(true){
			//If the value entered does contain an exclamation point, then
			//the database doesn't like this so tell the user to use another character.
			roleName = EclipseOptionPane.showInputDialog("",this,"Role Name").toString(1).toUpperCase();
			
			if( roleName.equals("") ) {
				defineRolesTab.enableFields(true);
				return;
			}
			if(roleName.contains("!"))
				EclipseOptionPane.showWarningMessage("reservedMark", this, "The exclamation mark (!) is reserved");
			else {
				//Read the record
				data = Tools.readRecord(ROLE_FILE, roleName);
				//If there is no data, then we have succeeded
				if(data == null) break;
				//If there is data in the file with that unique record name, then
				//it already exists.
				EclipseOptionPane.showWarningMessage("idAlreadyExist", this, "The role name already exists.");
			}
		}
		
		//Clear Fields after a blank "New" is entered so will the field 
		//ready to accept information
		defineRolesTab.clearFields();	
		setValueRole(roleName);
		setSelectedRole (new UserRole( roleName ));
		
		defineRolesTab.enableFields(true);
	}//End loadNewRole
	
	private void deleteRole(){
		//If there are users that have this role don't allow the user to delete the role.
		if (selectedRole.getUserWithThisRole().dcount()>0){
			EclipseOptionPane.showErrorMessage("delete_error", this, "This role is assigned to one or more users and cannot be deleted.", "Delete error");
			return;
		}
		
		int ans =EclipseOptionPane.showConfirmDialog("save", this, "Are you sure you want to delete this role?");
		// The value 3 is taken here as the "yes" answer. Any other answer leaves the role in
		// place.
		if (ans==EclipseOptionPane.OK_OPTION){
			selectedRole.deleteRole();
			defineRolesTab.clearFields();
			roles.setValue("");
		}
		
	}
	
	//Closing is only allowed once the current role has been handled.
	public boolean windowCloseAllowed(){
		// Closing is allowed only when there is nothing left to save, or the user has saved or
		// discarded the changes.
		return saveCurrentRole();
	}
	
	public boolean saveCurrentRole(){
		if (selectedRole == null)
			return true;
		
		//If the selectedRole hasn't changed then return true.
		if (!selectedRole.hasChanged()){
			return true;
		}
		
		//If any of the fields in the subtabs/menu bar are not ok then return.
		if (!switcher.windowCloseAllowed())
		   return false;
			

		//After the previous checks, this popup will appear after there is something
		//to save.
		StringBuffer comment = new StringBuffer();
		// A result of 6 saves using the typed reason, and the result of that save decides the
		// return value. A result of 0 vetoes the action. Any other answer discards the changes and
		// allows the action to go ahead.
		int ans = EclipseOptionPane.showReasonForChangeDialog("reasonDialog", this, false,
				"Changes have been made to role \"" + selectedRole.getID() + "\". Do you wish to save the changes?", comment, true);

			if (ans == EclipseOptionPane.YES_OPTION){
				return saveRole(comment.toString());
			}
			else if (ans == EclipseOptionPane.CANCEL_OPTION){
				return false;
				}
			return true;
	}
 	
	//If the frame has the focus, and the file menu is selected
	//then the file bar will drop down with these options.
	public Component[] getExternalMenus() {
		
		//Define and create the file menu and related menu items
		if ( menus == null ) {
			menus = new EMenu[1];
			menus[0] = new EMenu("File", 'F', this, this);
			menus[0].setParentPane(this);
			menus[0].addItem("Next Item", 'I', KeyEvent.VK_PERIOD, this, false, true);
			menus[0].addItem("New", 'N', KeyEvent.VK_UNDEFINED, this, true, false);
			menus[0].addItem("Save", 'S', KeyEvent.VK_UNDEFINED, this, true, true);
			menus[0].addItem("Delete", 'D', KeyEvent.VK_UNDEFINED, this, true, true);
			menus[0].addSeparator();
			menus[0].addItem("Change Log", 'L', KeyEvent.VK_UNDEFINED, this, false, true);
			menus[0].addSeparator();
			menus[0].addExitItem(this);
		} // End define and create file menu and related menu items
		
		return menus;
	}
	
	//If the value of the role field changes, then its time to
	// display the information for the newly selected role
	public void inputValueChanged(InputChangeEvent evt) {
		if ( evt.getSource().equals(roles) ) {
			// Every change of the ID field reloads all tabs. That triggers the save prompt for the
			// previous role first.
			loadRole(evt.getNewID());
		}
	}

	// This loadRole is used to save the current role and load
	// the role whose id was entered or passed in.
	private void loadRole(String newID){
		
		//Before changing roles, save the current role; on a veto the role field goes back to it
		if (!saveCurrentRole()) {
			roles.setValue(selectedRole.getID());
			return;
		}
		
		// Clear the fields on the define role tab of the switchable.
		defineRolesTab.clearFields();
		
		//Loads then creates the new role when a user enters a valid role ID
		defineRolesTab.loadRoleInformation(newID);
		
		//LoadData for the menu role tab.
		menuTab.loadData();
		
		//LoadData for the authorization keys tab.
		if (authKeyTab != null){
			authKeyTab.loadData();	
		}
		//LoadData for the OE Views tab.
		oeViewTab.loadData();
		
		// LoadData for the UD Views tab.
		udViewTab.loadData();
		
		// Enable the fields, if the window is not viewOnly.
		defineRolesTab.enableFields(!isViewOnly());
		
		// While no role is selected, the screen stays limited to the ID field.
		setIDOnly( selectedRole == null );
	}

	// Getters and Setters
	public UserRole getSelectedRole() {
		return selectedRole;
	}
	
	public void setSelectedRole(UserRole selectedRole) {
		this.selectedRole = selectedRole;
	}
	
	public void setValueRole(String roleName) {
		roles.setValue(roleName);
	}
	
	public String getRoleID(){
		return roles.getID();
	}
	
	// class level variables
	private volatile UserRole selectedRole = null;
	
	private InputField  	  roles;
	private EButton     	  newRole;
	private EMenu[]       menus;
	private SwitcherPanel switcher;
	private DefineRoleTab defineRolesTab;
	private AssignAutKeyTab       authKeyTab;
	private MenuRoleTab   menuTab;
	private OEViewTab     oeViewTab;
	private UDViewTab     udViewTab;
	private String        initialRoleID;
	/**
	 * Record file that loadNewRole reads to reject role names that already exist.
	 */
	private String ROLE_FILE = "USER.ROLES";
	private EclipseStatusBar statusBar;
	private ELabel viewOnlyLabel;
	
}
