/*
 * Edits the Parcel Pending control record in a tabbed panel with global connection fields,
 * per-branch settings, ship vias and a logging tab. The constructor builds the UI, which first
 * calls the PARCEL.PENDING.CR.GET subroutine to load the record and the branch list.
 * refreshContent then copies that record into the fields, the realBranchData working copy and both
 * tables. Branch table edits update realBranchData in place, keeping its five attributes
 * position-aligned and capped by the license count. getNewRecord rebuilds a record from the
 * fields, realBranchData and the ship via rows, and windowCloseAllowed and saveImpl compare it
 * with origRec and write it back with Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.AddOnProducts;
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
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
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

public class ParcelPendingSettings extends ContentPane
{
	/**
	 * Owner used as the parent for dialogs, the save prompt and the record update.
	 */
	private ContentPane parent;
	private APILoggingConfigure logging;
	private EclipseTabbedPane tabs;
	/**
	 * Control record as last loaded or saved; it is the baseline that windowCloseAllowed compares
	 * against getNewRecord.
	 */
	private EDynArray           origRec;
	/**
	 * Read in refreshContent; caps how many branches realBranchData may hold.
	 */
	private int currentLicenses;
	
	public ParcelPendingSettings(ContentPane parent,
								APILoggingConfigure logging)
	                  
	{
		// logging must be set before buildUI runs below, because buildUI adds it as the Logging
		// tab.
		this.parent = parent;
		this.logging = logging;
		origRec = new EDynArray();
		// Both arrays must exist before buildUI, since refreshContent writes into realBranchData
		// and getData leaves allBranches untouched when the subroutine call fails.
		allBranches = new EDynArray();
		realBranchData = new EDynArray();
		viewLog = new EButton("view_log", "View Log", 'O', this);
		
		setLayout(new BorderLayout());
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(viewLog,BorderLayout.EAST);
		// buildUI loads the record and fills every field, so the panel is populated by the time
		// construction ends.
		add(buildUI(), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	} // end ParcelPendingSettings constructor
	
	//--------------------------------------------------------------------------------------------
	/**
	 * Loads the values of the original control record into the fields and tables.
	 **/
	public void refreshContent()
	{
		// Reread on each refresh so that the branch limit tracks the current license count.
		currentLicenses = AddOnProducts.getLicenseCount(105);
		// Attribute 1 of the record holds the four connection values at value positions 1 to 4.
		address.setValue(origRec.get(1,1));
		apiKey.setValue(origRec.get(1,2));
		logisticianCode.setValue(origRec.get(1,3));
		productCode.setValue(origRec.get(1,4));
		licenseCount.setValue(Integer.toString(currentLicenses));
		
		// Record attributes 2 to 6 become realBranchData attributes 1 to 5, so each branch and its
		// four settings share one value position across all five.
		realBranchData.set(1, origRec.get(2)); // branchs
		realBranchData.set(2, origRec.get(3)); // locker alias
		realBranchData.set(3, origRec.get(4)); // admin user
		realBranchData.set(4, origRec.get(5)); // print status override
		realBranchData.set(5, origRec.get(6)); // branch signature fields
		
		// set the data for the branch field ...
		setBranchData(allBranches.lower(1));
		// set the data for the ship via field ...
		EDynArray shipVias = origRec.get(7).raise(1);
		// Attribute 7 is the ship via list that getNewRecord stores with Tools.lower; it is read
		// back here with raise(1) before the table gets it.
		shipViasTable.setData(shipVias);
	}
	
	
	public String getTitle()
	{
		return "Parcel Pending Settings";
	}
	
	// UI methods
	
	/**
	 * This method builds the user interface.
	 **/
	protected JPanel buildUI()
	{
		// Must run before the tabs are built, because it also loads allBranches, which
		// refreshContent needs.
		origRec = getData();  // get latest version of the control record
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		tabs = new EclipseTabbedPane();
		tabs.add(createGlobalSettingsTab(), "Global Settings");
		tabs.add(createBranchTab(), "Branch Settings");
		tabs.add(createShipViasTab(), "Ship Vias");
		tabs.add(logging , "Logging");
		
		panel.add(tabs,BorderLayout.CENTER);
		
		// Runs only after every tab exists, since it writes into the fields and tables those tabs
		// create.
		refreshContent();
		
		return panel;
	} // bUI
	
	
	private Component createGlobalSettingsTab()
	{
		// The fields are created here, before createConnectionSettings, which adds them to its
		// panel.
		address = new InputField("address", null, -1, true);
		apiKey = new InputField("apiKey", null, -1, true);
		logisticianCode = new InputField("logisticianCode", null, -1, true);
		productCode = new InputField("productCode", null, -1, true);
		licenseCount = new InputField("licenceCount", null, -1, false);
		// Display-only; getNewRecord does not write the license count back.
		licenseCount.setEnabled(false);
		
		
		JPanel generalPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gc = Tools.createConstraints();
		
		gc.gridx = 0;
		gc.gridy = 0;
		
		// These fill the columns and row up
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.NORTHWEST;
		
		generalPanel.add(createConnectionSettings(), gc);
		
		return generalPanel;
	}
	
	private JPanel createConnectionSettings()
	{
		GridBagConstraints gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		
		JPanel inp = new JPanel(new GridBagLayout());
		
		gc.fill = GridBagConstraints.HORIZONTAL;
		
		// Each row puts a label in column 0 with weightx 0 and its input in column 1 with weightx
		// 0.5, so the inputs take up the spare width.
		inp.add(new ELabel("urlLabel", "URL"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(address, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		inp.add(new ELabel("apiKey", "API Key"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(apiKey, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		inp.add(new ELabel("logisticianCode", "Logistician Code"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(logisticianCode, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		inp.add(new ELabel("productCode", "Product Code"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(productCode, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		inp.add(new ELabel("licenseCount", "License Count"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(licenseCount, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		gc.weighty = 0.5;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.NONE;
		
		inp.setBorder(BorderFactory.createTitledBorder("Connection Settings"));
		
		return inp;
	}
	
	private JPanel createBranchTab()
	{
		JPanel panel = new JPanel(new BorderLayout());
		
		branchField = new BranchInputField("branch_field", 10, 1, true, true);
		// Starts on All, which matches refreshContent loading the table with every branch in
		// allBranches.
		branchField.setValue("All");
		// Selection changes come back through inputValueChanged(InputChangeEvent), which reloads
		// the table for the chosen branches.
		branchField.addInputChangeListener(this);
		InputPanel subPanel = new InputPanel();
		subPanel.add("Branch/Territory", 'B', branchField);
		
		// Parallel lists: the code at each value position in stat_ids goes with the display text
		// at the same position in stat_disps.
		EDynArray        stat_ids =  new EDynArray();
				stat_ids.set(1,1,"P");
				stat_ids.set(1,2,"Q");
				stat_ids.set(1,3,"N");
				stat_ids.set(1,4,"B");
				stat_ids.set(1, 5, "M");
		EDynArray        stat_disps =  new EDynArray();
				stat_disps.set(1,1,"P - Detailed Invoice Preview Report");
				stat_disps.set(1,2,"Q - Invoice Preview Queue");
				stat_disps.set(1,3,"N - No Print");
				stat_disps.set(1,4,"B - Print Invoices");
				stat_disps.set(1,5,"M - Manifest");    
				
		Validation validation = new Validation("S:VERF.MESSAGE.ID" , "CALL SEL.CONV.INITIALS")
		{
			public String[] getValidationModes()
			{
				return(new String[] {"Personal Groups","Valid Message IDs"});
			}
			
			public int  getDefaultHelpMode()
			{
				// Picks the mode after the current one and wraps. With two modes, mode 0 gives 0 +
				// 1 = 1 < 2, so 1 is returned; mode 1 gives 2 >= 2, so 0 is returned.
				if(Tools.uniInt(getValidationMode()) + 1 >= getValidationModes().length)
				{
					return(0);
				}
				return(1);
			}
		};
		
		// initialize the table
		EclipseTableColumn column[] = new EclipseTableColumn[5];
		// Column order matches realBranchData: table column c, for c from 1 to 4, is stored in
		// attribute c + 1.
		column[0] = TableColumnFactory.createBranchColumn("Branch", false, 4, true, true, 10);
		column[1] = TableColumnFactory.createInputTableColumn("Locker Alias", null, 12, true, false, true, 10);
		column[2] = TableColumnFactory.createInputTableColumn("Admin User", validation, -1, true, false, true, 25);
		column[3] = TableColumnFactory.createInputTableColumn("Print Status Override", new DataValidation(stat_ids, stat_disps), 1, true, false, true, 1);
		column[4] = TableColumnFactory.createInputTableColumn("Signature Profile",  new Validation("IMG.PROFILE", ""), 15, true, true, true);
		branchTable = new EclipseTable(column, false);
		// Cell edits go to inputValueChanged(TableInputChangeEvent), which keeps realBranchData in
		// step with the table.
		branchTable.addTableInputChangeListener(this);
		
		panel.add(subPanel, BorderLayout.NORTH);
		panel.add(branchTable.getScrollContainer(), BorderLayout.CENTER);
		
		return panel;
	}
	
	private JPanel createShipViasTab()
	{
		JPanel panel = new JPanel(new BorderLayout());
		
		EclipseTableColumn column[] = new EclipseTableColumn[1];
		// This single column is what getNewRecord reads by display value, dropping empty rows.
		column[0] = TableColumnFactory.createInputTableColumn("Ship Via", new Validation("S:VERF.BR.SHIPVIA,,S", "MCU"), 15, false, false, 25);
		shipViasTable = new EclipseTable(column, true, false);
		panel.add(shipViasTable.getScrollContainer());
		
		return panel;
	}
	
	/**
	 * Performs the actions for the buttons of this panel.
	 *
	 * @param evt the ActionEvent generated by one of the buttons.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String cmd    = evt.getActionCommand();
		
		// Only the View Log command is handled; any other command is ignored.
		if(cmd.equals("View Log"))
		{
			viewLog();           
		} // end if view log
	} // end aP
	
	protected void viewLog()
	{
		// retrieve the maintenance logs for this control ... 
		MaintenanceLog maintLog = new MaintenanceLog("CONTROL", controlID, "Parcel Pending Configurations");
		// Shows the CONTROL maintenance log entries recorded for controlID.
		EclipseWindowController.showDialog(parent, maintLog, true);
	} // vL
	
	
	////////////////////////////////////////////////////////////////////
	// SaveableData overrides
	////////////////////////////////////////////////////////////////////
	
	public boolean windowCloseAllowed()
	{
		// Prompts only when the rebuilt record differs from origRec. Answering No closes the
		// window without saving.
		if(!getOldRecord().equals(getNewRecord()))
		{ 
			int retVal = EclipseOptionPane.showYesNoCancelDialog("save", parent, "Parcel Pending settings have changed. Would you like to save them?");
			if(retVal == EclipseOptionPane.CANCEL_OPTION)
			{
				return(false);
			}
			else if(retVal == EclipseOptionPane.YES_OPTION)
			{
				// A failed save returns 0, which keeps the window open so the edits are not lost.
				if(saveImpl() == 0)
				{
					return(false);
				}
			}
		}
		return(true);
	}
	
	public EDynArray getOldRecord()
	{
		return(origRec);
	} // gOR
	
	public EDynArray getNewRecord()
	{
		EDynArray newRec = new EDynArray();
		// Connection values go back into attribute 1 at positions 1 to 4; the license count is
		// left out.
		newRec.set(1,1, address.getID());
		newRec.set(1,2, apiKey.getID());
		newRec.set(1,3, logisticianCode.getID());
		newRec.set(1,4, productCode.getID());
		// Branch attributes are written only when at least one branch has settings, so a record
		// with none gets no attributes 2 to 6.
		if(!realBranchData.get(1).toString().equals(""))
		{
				newRec.set(2, realBranchData.get(1));
				newRec.set(3, realBranchData.get(2));
				newRec.set(4, realBranchData.get(3));
				newRec.set(5, realBranchData.get(4));
				newRec.set(6, realBranchData.get(5));
		}
		
		// get data from ship vias tab table ...
		EDynArray dataOut = new EDynArray();
		int dataCt = shipViasTable.getRowCount();
		String value = "";
		
		for (int i = 0; i < dataCt; i++)
		{
				// use the display value ...
				value = shipViasTable.getDisplayValueAt(i, 0); 
				
				// skip empty rows ...
				if(!value.equals(""))
				{
						dataOut.append(value);
				}      
		}
		// Only non-empty ship via rows reach attribute 7. For example, rows A1, blank and B2 store
		// just A1 and B2.
		newRec.set(7, Tools.lower(dataOut, 1));
		
		return(newRec);
	}
	
	public int saveImpl()
	{
		boolean saveResult = true;

		// An empty result string is treated as success; any other text marks the write as failed.
		String result = Tools.updateRecord(parent, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
		
		if(!result.equals(""))
		{
				saveResult = false;
		}
		
		if(saveResult)
		{
				// Resetting the baseline makes windowCloseAllowed see no changes after a
				// successful save.
				origRec = getNewRecord();
				// Returns 3 on success and 0 on failure; windowCloseAllowed treats 0 as a failed
				// save.
				return(3);
		}
		else
		{
				return(0);
		}
		
	}
	
	//////////////////////////////////////////////////////////////////
	// private methods
	//////////////////////////////////////////////////////////////////
	
	private EDynArray getData()
	{
		EDynArray ctrlRec = new EDynArray();
		try
		{
			
			// Two arguments come back: argument 0 is the full branch list and argument 1 is the
			// control record.
			EclipseSubroutine sub = new EclipseSubroutine("PARCEL.PENDING.CR.GET", 2);
			sub.call();
			
			allBranches = new EDynArray(sub.getArg(0)); // all branches
			ctrlRec = new EDynArray(sub.getArg(1));
			
		}
		catch (SessionException e)
		{
			// On failure the error is logged, an empty record is returned and allBranches keeps
			// its earlier value.
			LOGGER.error("Failed to complete call to subroutine PARCEL.PENDING.CR.GET", e);
		}
		return ctrlRec;
	}
	
	/**
	 * Builds one table row per requested branch. Column 0 holds the branch, and columns 1 to 4
	 * come from realBranchData when that branch is stored there, otherwise they stay blank. For
	 * branches A and B where only B is stored, with alias L1, the rows are A followed by blanks,
	 * and B, L1 followed by its other settings.
	 */
	private void setBranchData(EDynArray branches)
	{
		EDynArray branchData = new EDynArray();
		// First, put the branch IDs in the table
		branchData.set(1, branches);
		// Now, get the branch information for each branch in the table
		int ct = branches.dcount(1);
		for(int j = 1; j <= ct; j++)
		{
				String branch = branches.toString(1,j);
				// A positive result is the branch's position in attribute 1; zero or less means
				// the branch has no stored settings.
				int pos = Tools.locate(branch, realBranchData, 1, 1);
				if(pos > 0)
				{
						String lockerID   = realBranchData.get(2,pos).toString();
						String adminUser  = realBranchData.get(3,pos).toString();
						String printStat  = realBranchData.get(4,pos).toString();
						String signProf = realBranchData.get(5,pos).toString();
						branchData.set(2, j, lockerID);
						branchData.set(3, j, adminUser);
						branchData.set(4, j, printStat);
						branchData.set(5, j, signProf);
				}
		}
		// The data was built one attribute per column; transpose turns it into one row per branch.
		branchTable.setData(branchData.transpose());
	}
	
	////////////////////////////////////////////////////////////////////
	// InputChangeListener methods
	////////////////////////////////////////////////////////////////////
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		
		if(src == branchField)
		{
				// Redraws only the selected branches. realBranchData still holds every branch, so
				// the settings of branches that are not shown are kept.
				setBranchData(branchField.getSelectedBranches());
		}
	}
	
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		Object src = evt.getSource();
		// Only edits made in the branch table are handled.
		if(src == branchTable.getModel())
		{
				int row = evt.getRow();
				int col = evt.getColumn();
				String newID = evt.getNewID();
				
				// branch has been modified
				String branch = branchTable.getIDValueAt(row, 0);
				// pos shows whether this row's branch already has stored settings.
				int pos = Tools.locate(branch, realBranchData, 1, 1);
				if(pos > 0)
				{
						// Update the data for this branch
						// Add +1 to col so that it looks after the branch data
						realBranchData.set(col+1, pos, newID);
						// if everything is empty for this branch, we'll delete it
						if(branchTable.getIDValueAt(row,1).isEmpty() && branchTable.getIDValueAt(row,2).isEmpty() &&
						   branchTable.getIDValueAt(row,3).isEmpty() && branchTable.getIDValueAt(row,4).isEmpty())
						{
								// When all four setting cells are empty, the branch is removed
								// from all five attributes at the same position. This keeps them
								// aligned and frees a license slot.
								realBranchData.delete(1, pos);
								realBranchData.delete(2, pos);
								realBranchData.delete(3, pos);
								realBranchData.delete(4, pos);
								realBranchData.delete(5, pos);
						}
				}
				else
				{
						// There's no branch data yet, so it must be new
						// It needs to be inserted in the right order
						// (sorted by branch)
						// But first, we need to check the license count
						int currentCt = realBranchData.dcount(1);
						// Each branch in attribute 1 uses one license. With 2 licenses and 2
						// branches stored, a third branch is refused.
						if(currentCt >= currentLicenses)
						{
								// Clearing the cell undoes the edit, so the table does not show a
								// value that was never stored.
								branchTable.setValueAtAbsolute("", row, col, false);
								EclipseOptionPane.showErrorMessage("licenseError",
								                                   parent, "Not enough licenses to set data for this branch.");
								return;
						}
						
						// A non-positive locate result is the negated
						// position where the branch should be inserted
						pos *= -1;
						// Inserts into all five attributes at once to keep them aligned; the
						// edited column is then filled with the new value.
						realBranchData.insert(1, pos, branch);
						realBranchData.insert(2, pos, "");
						realBranchData.insert(3, pos, "");
						realBranchData.insert(4, pos, "");
						realBranchData.insert(5, pos, "");
						realBranchData.set(col+1, pos, newID);
				}
		}
	}
	
	// instance variables 
	private String controlID = "PARCEL.PENDING.SETTINGS.V2";
	private EButton viewLog;
	private InputField address;
	private InputField apiKey;
	private InputField logisticianCode;
	private InputField productCode;
	private InputField licenseCount;
	private BranchInputField branchField;
	private EclipseTable branchTable;
	/**
	 * Full branch list from the subroutine; refreshContent loads every one of them into the branch
	 * table.
	 */
	private EDynArray allBranches;
	/**
	 * Working copy of branch settings. Attribute 1 holds branch IDs, and attributes 2 to 5 hold
	 * locker alias, admin user, print status override and signature profile at matching positions.
	 */
	private EDynArray realBranchData;
	private EclipseTable shipViasTable;
	
	private static final long  serialVersionUID              = 4629094406309624496L;
	private static final String CLASS_NAME = ParcelPendingSettings.class.getName();
	private static final Logger       LOGGER                 = Logger.getLogger(CLASS_NAME);
	
} // end ParcelPendingSettings
// eof: ParcelPendingSettings.java
