package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.APILoggingConfigure;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Prokeep settings in the Control file
 *
 */

public class ProkeepSettings extends ContentPane {

	private ContentPane parent;
	private APILoggingConfigure logging;
	private EclipseTabbedPane tabs;
	private EButton viewLog;
	private EButton createTriggers;
	
    private InputField address;
    private InputField username;
    private EPasswordField password;	

	private EclipseTable branchTable;
	private BranchInputField branchField;
    
   // record as loaded from the server, compared against the edited data
	private EDynArray origRec;
        
   // all branches returned by the server
	private EDynArray allBranches;
    
   // real branch data, manipulated by the table, settings are applied only to the branches in this array
	private EDynArray realBranchData;

    public ProkeepSettings(ContentPane parent, APILoggingConfigure logging) {
		super();
        this.parent = parent;
        this.logging = logging;
        
        origRec = new EDynArray();
        allBranches = new EDynArray();
        realBranchData = new EDynArray();
        
        viewLog = new EButton("view_log", "View Log", 'O', this);
        createTriggers = new EButton("createTriggers", "Create Trigger Activity", 'R', this);
        
        setLayout(new BorderLayout());

        JPanel p = new JPanel(new BorderLayout());
        p.add(viewLog, BorderLayout.EAST);
        
        add(buildUI(), BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
    }
    
    /**
     * Returns the title of this panel.
     * @return <code>String</code> title 
     */
    public String getTitle() {
        return "Prokeep Settings";
    } 

	/**
     * Calls the method that builds the display panel
     * @return <code>JPanel</code> 
     */
    protected JPanel buildUI() {
        // Loaded before the tabs are built because refreshContent, called below, reads origRec and
        // allBranches.
        origRec = getData();
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        tabs = new EclipseTabbedPane();
        tabs.add(createGlobalSettingsTab(), "Global Settings");
        tabs.add(createBranchTab(), "Branch Settings");
        tabs.add(logging, "Logging");
        panel.add(tabs, BorderLayout.CENTER);
        refreshContent();
        return panel;
    }

    /**
     * Creates the global settings tab.
     * @return <code>Component</code> global settings 
     */
	private Component createGlobalSettingsTab() {
        
		address = new InputField("address", null, -1, true);
        username = new InputField("username", null, -1, true);
        password = new EPasswordField("password", 40);

        JPanel generalPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.FIRST_LINE_START;
        generalPanel.add(createConnectionSettings(), gc);
		return generalPanel;
	}
    /**
     * Creates the inner panel in the Global Settings panel for the display of Connection Settings.
     * Allow user to configure server communication settings
     * @return <code>JPanel</code> containing all the controls the user will need to configure connection settings
     */
    private JPanel createConnectionSettings() {
        GridBagConstraints gc = Tools.createConstraints();
        gc.fill = GridBagConstraints.NONE;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.anchor = GridBagConstraints.FIRST_LINE_START;
        JPanel inp = new JPanel(new GridBagLayout());
        
        gc.fill = GridBagConstraints.HORIZONTAL;
        inp.add(new ELabel("urlLabel", "URL"), gc);
        gc.gridx++;
        gc.weightx = 0.5;
        inp.add(address, gc);
        
        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0.0;
        inp.add(new ELabel("username", "User Name"), gc);
        gc.gridx++;
        gc.weightx = 0.5;
        inp.add(username, gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0.0;
        inp.add(new ELabel("password", "Password"), gc);
        gc.gridx++;
        gc.weightx = 0.5;
        inp.add(password, gc);
        
        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0.0;
        gc.weighty = 0.5;
        gc.anchor = GridBagConstraints.FIRST_LINE_START;
        gc.gridwidth = 2;
        gc.fill = GridBagConstraints.NONE;
        inp.add(createTriggers, gc);
        
        inp.setBorder(BorderFactory.createTitledBorder("Connection Settings"));
        
        return inp;
    }

    /**
     * Creates the branch settings entry tab.
     * Used to allow user to configure the from phone number on a branch by branch basis.
     * @return <code>JPanel</code> with the controls that will allow the user to configure branch settings.
     */
	private JPanel createBranchTab() {
        
		JPanel panel = new JPanel(new BorderLayout());
        
		branchField = new BranchInputField("branch_field", 10, 1, true, true);
		// Starting at "All" matches the initial table, which refreshContent fills with every
		// branch from allBranches.
		branchField.setValue("All");
		branchField.addInputChangeListener(this);
		
        InputPanel subPanel = new InputPanel();
        subPanel.add("Branch/Territory", 'B', branchField);
        
        EclipseTableColumn column[] = new EclipseTableColumn[2];
        column[0] = TableColumnFactory.createBranchColumn("Branch", false, 4, true, true, 10);
        column[1] = TableColumnFactory.createInputTableColumn("From - Phone Number", null, -1, true, false, true, 10);
        
        branchTable = new EclipseTable(column, false);
        branchTable.addTableInputChangeListener(this);
 
        panel.add(subPanel, BorderLayout.NORTH);   
        panel.add(branchTable.getScrollContainer(), BorderLayout.CENTER);
        
		return panel;
	}
	
    /** 
     * Load the original Prokeep settings into the screen.
     * This is used to refresh the screen at the first entry.
     */
    public void refreshContent() {
		address.setValue(origRec.get(1, 1));
		username.setValue(origRec.get(1, 2));
		password.setText(origRec.get(1, 3).toString());
		realBranchData.set(1, origRec.get(2));
		realBranchData.set(2, origRec.get(3));
        // Lowering attribute 1 turns the branch list into the value list setBranchData expects.
        setBranchData(allBranches.lower(1));
    }
    
    
    /**
     * Get "ProkeepSettings" data
     * @return <code>EDynArray</code> with "Prokeep Settings" data
     */
    private EDynArray getData() {
        EDynArray ctrlRec = new EDynArray();
        try{
            EclipseSubroutine  sub = new EclipseSubroutine("PROKEEP.CR.GET", 2);
            sub.call();
            allBranches = new EDynArray(sub.getArg(0));
            // On a failed call both arrays stay empty and the screen opens with blank settings.
            ctrlRec = new EDynArray(sub.getArg(1));
        } catch (SessionException e) {
            LOGGER.error("Failed to complete call to subroutine PROKEEP.CR.GET", e);
        }
        return ctrlRec;
    }

    /**
     * Shows the given branches in the prokeep settings table, together with their stored data.
     * @param branches <code>EDynArray</code> with the branches to show.
     */
    private void setBranchData(EDynArray branches)
    {
        EDynArray branchData = new EDynArray();
        branchData.set(1, branches);
        int ct = branches.dcount(1);
        for (int j = 1; j <= ct; j++) {
			String branch = branches.toString(1, j);
			// Only branches with stored data get a phone number; the rest show blank.
			int pos = Tools.locate(branch, realBranchData, 1, 1);
			if(pos > 0){
                String fromPhoneNo = realBranchData.get(2, pos).toString();
                branchData.set(2, j, fromPhoneNo);
			}
        }

        // The data is built column by column, attribute 1 branches and attribute 2 numbers, then
        // transposed into table rows.
        branchTable.setData(branchData.transpose());
    }
    
    /**
     * Button action
     * @see javax.swing.AbstractButton
     */
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // Buttons are told apart by their label text, so these strings have to match the button
        // captions.
        if (cmd.equals("View Log"))
            viewLog();
		else if (cmd.equals("Create Trigger Activity"))
			createTriggers();
    }
    
    /**
     * Shows the maintenance log of the control record.
     */
    protected void viewLog() {
        MaintenanceLog maintLog = new MaintenanceLog("CONTROL", controlID, "Prokeep Configurations");
        EclipseWindowController.showDialog(parent, maintLog, true);
    }
	
	/**
	 * Create trigger activity call
	 */
	private void createTriggers() {
		
		try {
			EclipseSubroutine subr = new EclipseSubroutine("PROKEEP.CREATE.TRIGGERS", 1);
			subr.call();
			
			EclipseOptionPane.showMessageDialog("createTriggersResult", parent,
                "Prokeep Trigger Activity has been created successfuly.", 
                "Prokeep Trigger Activity Creation", EclipseOptionPane.INFORMATION_MESSAGE);
                
		} catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine PROKEEP.CREATE.TRIGGERS", e);
        }
	}
    
    /**
     * @see com.obnedor.inputs.InputChangeListener
     */
    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        if (src == branchField) {
            setBranchData(branchField.getSelectedBranches());
        }
    }
        
    public void inputValueChanged(TableInputChangeEvent evt) {
        Object src = evt.getSource();
        if (src == branchTable.getModel()) {      
			int row = evt.getRow();
			int col = evt.getColumn();
			String newID = evt.getNewID(); 
            String branch = branchTable.getIDValueAt(row, 0); //column 0 contains branch
			// locate returns the found position, or the negated position where the branch would be
			// inserted to keep the list sorted.
			int pos = Tools.locate(branch, realBranchData, 1, 1);
            if(pos > 0) {
				// Table column 1 maps to attribute 2, the phone numbers; column c goes to
				// attribute c plus one.
				realBranchData.set(col+1, pos, newID);
				// need to delete data from real array
				if (branchTable.getIDValueAt(row, 1).isEmpty()) {
					realBranchData.delete(1, pos);
					realBranchData.delete(2, pos);
				}
            }
            else {
				// Turns the negated insert position into a real one, adding the branch in sorted
				// order with an empty number before setting the edit.
				pos *= -1;
				realBranchData.insert(1, pos, branch);
				realBranchData.insert(2, pos, "");
				realBranchData.set(col+1, pos, newID);
            }
        }
    }
    
    /**
     * Allows editor to check if it is safe to close the window. If there are unsaved
     * changes, user is asked if they want to save them.
     * @return <code>true</code> if it is safe to close the editor, <code>false</code> otherwise
     */
    public boolean windowCloseAllowed() {
        if (!getOldRecord().equals(getNewRecord())) {
            int retVal = EclipseOptionPane.showYesNoCancelDialog("save", parent, 
                "Prokeep settings have changed. Would you like to save them?");
            // 0 is taken as Cancel and keeps the window open; 6 saves first and a failed save
            // keeps it open; any other answer closes without saving.
            if (retVal == EclipseOptionPane.CANCEL_OPTION)
                return false;
            if (retVal == EclipseOptionPane.YES_OPTION && saveImpl() == 0)
                return false;
        }
        return true;
    }
    
    public EDynArray getNewRecord() {
        EDynArray newRec = new EDynArray();
		newRec.set(1, 1, address.getID());
		newRec.set(1, 2, username.getID());
		newRec.set(1, 3, new String(password.getPassword()));
		// Attributes 2 and 3 are left out when no branch has data, so an untouched branch list
		// compares equal to an empty loaded record.
		if(!realBranchData.get(1).toString().equals("")) // branch data is only stored when any branch is set
		{
			newRec.set(2, realBranchData.get(1));
			newRec.set(3, realBranchData.get(2));
		}
        return newRec;
    }
    
    public EDynArray getOldRecord() {
        return origRec;
    }
    
    public int saveImpl() {        
		boolean saveResult = true;
        String result = Tools.updateRecord(parent, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
        // updateRecord reports success with an empty string; any text is a failure.
        if (!result.equals(""))
            saveResult = false;
        if (saveResult) {
			// The saved data becomes the new baseline, so closing right after a save does not
			// prompt again.
			origRec = getNewRecord();
            return 3;
        } else {
            return 0;
        }
    }

    private String controlID = "PROKEEP.SETTINGS";
	private static final String CLASS_NAME = ProkeepSettings.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    private static final long serialVersionUID = -2773200235393909052L;
}
