package com.obnedor.maintenance.user;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Tab of the role maintenance window that edits the selected role's description and the users
 * holding the role. Edits to the users table go straight to the role through the table listeners,
 * with no separate save step.
 */
public class DefineRoleTab extends Switchable implements ActionListener, InputChangeListener,
                                              TableRowListener, TableInputChangeListener {


  	private static final long serialVersionUID = 1L;
  	private FilterFieldContainer filter;
  	private TextAreaInput description;
  	private EclipseTable users;
  	private EButton openUserMaint;
  	private RoleMaintenance parent;
      
  	/**
  	 * Constructor. Initialize member fields, initialize content and enable the fields
  	 * unless the parent is view only.
  	 * 
  	 * @param pparent which contains this object
  	 */
    public DefineRoleTab(RoleMaintenance pparent) {
    	// The parent must be set before initcontent and enableFields, because the handlers read
    	// the selected role and view-only state from it.
    	parent=pparent;
       initcontent();
       enableFields(!pparent.isViewOnly());
    }

    /**
     * Set actions for buttons.
     * 
     * @param evt triggers this event
     */
   public void actionPerformed(ActionEvent evt) {
      if (evt.getSource().equals(openUserMaint)) {
      	// With no selected row (-1) User Maintenance opens empty; otherwise it opens on the user
      	// ID in column 0 of that row.
      	int row=users.getSelectedRow();
      	UserMaintenance cust=null;
      	if (row>=0) {
         String id=users.getIDValueAt(row,0);
        	cust=new UserMaintenance(id);
      	} else {
      		cust=new UserMaintenance();
      	}         
        	EclipseWindowController.createWindow(parent,cust);
      }
   }
   
   /**
    * Set actions when having a valid input in the TextArea Description.
    * 
    * @param evt triggers this event
    */
   public void inputValueChanged(InputChangeEvent evt) {
      if (evt.getSource().equals(description)) {
      	// Every accepted change to the text area is written to the selected role at once, so a
      	// role must be selected before the description can change.
      	parent.getSelectedRole().setField(UserRole.DESCRIPTION,getTextAreaValue() ) ;
      }
   }

   /**
    * Return Description information as a String.
    * 
    * @return Description in String form
    */
   private String getTextAreaValue() {
      String dispString =description.getID();
      dispString= dispString.replaceAll("\n", "\u00fd");
      return dispString;
   }


   /**
    * Load the Description and Users information tied to the selected role.
    * 
    * @param roleId of the Role
    */
  public void loadRoleInformation(String roleId) {
  	// An empty role ID clears the selection, the description and the user list instead of
  	// constructing a UserRole.
  	if (roleId.equals("")) {
  		parent.setSelectedRole(null);
		description.setID("");
		usersWithRole = null;
		users.setData(new EDynArray());
		return;
  	}
  	UserRole newRole = new UserRole(roleId);
    parent.setSelectedRole(newRole);
    // The whole description field is shown; the text area shows each of its values as a line.
    description.setID(newRole.getField(UserRole.DESCRIPTION).toString(1));
	usersWithRole = newRole.getUserWithThisRole();
    users.setData(usersWithRole);
  }

  /**
   * Clear the fields.
   */
  public void clearFields() {
         // Unlike loadRoleInformation with an empty ID, this leaves the parent's selected role as
         // it is.
         description.setID("");
         users.setData(new EDynArray());
	}
  
  /**
   * Enable or disable fields
   * 
   * @param enabled if true, enables the fields; disables if false
   */
  public void enableFields(boolean enabled) {
     filter.getPanel().setEnabled(enabled);
     description.setEditable(enabled);
     users.setEditable(enabled);
     openUserMaint.setEnabled(enabled);
  }
        
   /**
    * Initialize content. Create main GUI representation.
    */
   public void initcontent() {
      setLayout(new BorderLayout());
      setBorder(BorderFactory.createBevelBorder(-1));
      JPanel up=createUpperPart();
      add(up,BorderLayout.CENTER);
   }
   
   /**
    * Create upper part of the window. Add listeners. Includes Description and Users information.
    * 
    * @return panel that contains the information
    */
   private JPanel createUpperPart() {
   	// The 150-pixel minimum height keeps the users table visible when the window is made small.
   	Dimension minSize=new Dimension(100, 150);
      description=new TextAreaInput("roleDescription",5,60);
      description.setAutoscrolls(true);
      users=new EclipseTable(createTableColumns(),true);
      users.getScrollContainer().setMinimumSize(minSize);
      users.setFillsViewportHeight(true);
      users.setHelpID("usersTable");
      ELabel decLbl=new ELabel("Description","Description");
      decLbl.setPreferredSize(new Dimension(60,20));
      decLbl.setMinimumSize(new Dimension(60,20));
      openUserMaint=new EButton("openUserMaint","User Maintenance");

      description.addInputChangeListener(this);
      openUserMaint.addActionListener(this);
      users.addTableRowListener(this);
      users.addTableInputChangeListener(this);
      // 's' is used as the mnemonic because the button label "User Maintenance" contains it.
      openUserMaint.setMnemonic('s');

      JPanel pan=new JPanel(new GridBagLayout());

      GridBagConstraints gc=Tools.createConstraints();
      gc.gridx=0; gc.gridy=1;
      pan.add(decLbl,gc);
      // Setting ipady to 100 makes the description area 100 pixels taller than its preferred
      // height, and REMAINDER lets it take the rest of row 1.
      gc.gridx=1; gc.ipady=100; gc.gridwidth=GridBagConstraints.REMAINDER;gc.gridheight=1;
      pan.add(description,gc);
      gc.anchor = GridBagConstraints.NORTHWEST;
      gc.fill=GridBagConstraints.BOTH;
      // Only the users panel gets weight, so it takes all the extra space when the window is
      // resized.
      gc.gridx=0; gc.gridy=2; gc.weighty=1.0; gc.weightx=1.0; gc.gridwidth=GridBagConstraints.REMAINDER;
      pan.add(createCentralPanel(),gc);
      return pan;
   }

   /**
    * Create center panel
    * 
    * @return a JPanel representing the Users information
    */
   private JPanel createCentralPanel() {
     	// The filter box works on column 0, the user ID column.
     	filter=users.getFilterFieldContainerForColumn(0);
   	JPanel filterPanel=filter.getPanel();
   	filterPanel.setBorder(BorderFactory.createEmptyBorder());

   	JPanel mainCont=new JPanel(new GridBagLayout()); 
   	TitledBorder bort=new TitledBorder("Users with this role");
   	mainCont.setBorder(bort);
   	GridBagConstraints gc=Tools.createConstraints();
   	gc.insets=new Insets(3,3,3,3);
   	gc.gridx=0; gc.gridy=0; gc.fill=GridBagConstraints.HORIZONTAL;
      mainCont.add(filterPanel,gc);
      gc.gridy=1;
 		gc.gridx=0;
 		gc.weighty=1.0;  gc.weightx=0.9;
 		gc.fill=GridBagConstraints.BOTH;
 		
 		mainCont.add(users.getScrollContainer(),gc);
 		
 		JPanel pan=new JPanel();
 		pan.setLayout(new BoxLayout(pan,BoxLayout.Y_AXIS));
 		pan.add(new ELabel("msg1","<html>Users can be added to <br/>this role using the table <br/>or from User Maintenance.</html>"));

 		pan.add(openUserMaint);
      
 		gc.gridy=1;
 		gc.gridx=2;
 		gc.weighty=0.1; gc.weightx=0.1;
 		gc.insets=new Insets(0,5,0,5);
 		gc.fill=GridBagConstraints.NONE;
 		mainCont.add(pan,gc);
     	// The anchor and row are changed after the side panel is added, so they apply only to the
     	// red message on row 2.
     	gc.anchor=GridBagConstraints.WEST;
	   gc.gridy=2;
	   gc.gridx=0;
	   gc.insets=new Insets(0,5,0,5);
 	   ELabel updMsg=new ELabel("userUpdMsg","Changes on this table are saved automatically.");
 	   updMsg.setForeground(Color.RED);
      mainCont.add(updMsg,gc);
      		
   	return mainCont;
   }

   /**
    * Create columns for the table
    * 
    * @return the columns of the table
    */
   private EclipseTableColumn[] createTableColumns() {
      EclipseTableColumn[] cols=new EclipseTableColumn[2];
   	// Column 0 is an editable user ID field, 10 characters wide. Column 1 shows the user name,
   	// which inputValueChanged fills in.
   	cols[0]=TableColumnFactory.createInputTableColumn("User ID",new Validation("INITIALS,3","MCU"),10,true,false);
   	cols[1]=TableColumnFactory.createReadOnlyColumn("User Name", false);
      return cols;
   }
   
   /**
    * Count the current number of users with this role.
    * 
    * @return the number of users with this role
    */
   public int currentUserWithThisRole() {
   	// Rows with an empty user ID, such as a blank row being entered, are not counted.
   	int row=users.getRowCount();
   	int usersOnRole=0;
   	for (int x=0;x<row;x++) {
   		if (!users.getIDValueAt(x,0).equals("")) {
   			usersOnRole++;
   		}
   	}
   	return usersOnRole;
   }
   
   
   /**
    * Delete Role from User when a table row is deleted.
    * 
    * @param evt triggers this event
    */
	public void tableRowChanged(TableRowEvent evt) {
		// Only event type 1 removes the role. Other row events are ignored.
		if (evt.getType()==TableRowEvent.ROW_DELETED) {
      	// The user ID is read at position (1,1) of the row data, which is indexed from 1 here,
      	// while the table itself is indexed from 0.
      	String userId=evt.getRowData().get(1,1).toString();
      	parent.getSelectedRole().deleteRoleFromUser(parent.getRoleID(),userId);
		}
	}
	
	
	/**
	 * Assign the role to the user entered in the table, remove it from the user
	 * that was replaced or cleared, and update the user name column.
	 * 
	 * @param evt triggers this event
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		String newUserId=evt.getNewID();
		String oldUserId=evt.getOldID();
		String roleId=parent.getRoleID();
		// A re-entry of the same ID does nothing, which also stops the handler from reacting to
		// its own setValueAtAbsolute calls.
		if (newUserId.equals(oldUserId)) return;
		// This runs before the branches, so it is also called with an empty new ID when a user is
		// cleared. A null name means the role could not be added, which is shown as the user
		// already having it.
		String userName=parent.getSelectedRole().addRoleToUser(roleId,newUserId);
		// Clearing an existing user ID removes the role from that user and deletes the table row.
		if (!oldUserId.equals("") && newUserId.equals("")) {
			parent.getSelectedRole().deleteRoleFromUser(roleId,oldUserId);
			users.deleteRow(evt.getRow());
		} else if (userName!=null) {
			// When one user replaces another, the old user loses the role only after the new user
			// has gained it.
			if (!evt.getOldID().equals("")) {
				parent.getSelectedRole().deleteRoleFromUser(roleId,oldUserId);
			}
			users.setValueAtAbsolute(userName,evt.getRow(),1,false);
		} else {
			EclipseOptionPane.showErrorMessage("useralreadyAssigned",parent,"This role is already assigned to "+newUserId);
			// The rejected ID is blanked, and column 1 keeps whatever name it already had.
			users.setValueAtAbsolute("",evt.getRow(),0,false);
		}
	}
	private EDynArray usersWithRole=null;
}
