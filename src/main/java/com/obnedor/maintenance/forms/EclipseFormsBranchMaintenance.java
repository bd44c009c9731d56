/*
 * Maintains branch records in the ECLIPSE.FORMS.BRANCHES file through a switchable form that
 * starts in ID-only mode until a branch is picked in the ID field or created from a counter.
 * inputValueChanged loads a record into oldBranchData and a copy in newBranchData, and
 * displayValues fills the fields. changesMade compares the fields against that baseline, and
 * doSaveChanges writes through Tools.updateRecord. Every path that leaves a record (ID change,
 * window close, switching away, New Branch) first calls isExitOrChangeIDAllowed, which can prompt
 * and save. Menu commands are dispatched by their label text in actionPerformed.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class EclipseFormsBranchMaintenance extends Switchable implements ActionListener, InputChangeListener {

	public EclipseFormsBranchMaintenance()
	{
		setLayout(new BorderLayout());

		InputPanel dataPanel = new InputPanel();

        JPanel branchInput = new JPanel(new BorderLayout(5,5));
        
        // The branch ID field is the entry point: changing it fires inputValueChanged, which loads
        // the record.
        branchID = new InputField("branch_id", new Validation("S:VERF.EFORMS.BRANCH", "TECLIPSE.FORMS.BRANCHES;X;1;1"), -1, true);
		branchID.addInputChangeListener(this);
		branchID.setAsInitialIDField(true);
		newBranchButton = new EButton("branch_new","New Branch");
		newBranchButton.addActionListener(this);    
		
		branchInput.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		branchInput.add(Tools.createLabel("Branch",'b',branchID), BorderLayout.WEST);
		branchInput.add(branchID,BorderLayout.CENTER);
		branchInput.add(newBranchButton,BorderLayout.EAST);
		dataPanel.add(branchInput);
		dataPanel.addSeparator();


		branchDescription = new InputField("branch_description", null, 50, false);
		branchFile = new InputField("branch_file", null, 50, false);
		branchColumns = new NumberInput("branch_columns",3,0,0,false,null,null);
		branchIsCustom = new EclipseCheckBox("is_custom","This is a Custom Form");

		branchColumns.setPreferredWidth(3);
		branchDescription.setPreferredWidth(35);
		branchFile.setPreferredWidth(35);

		// Description, file and column count are checked by checkRequiredFields before any save,
		// and a missing one blocks the save with the given message.
		addRequiredField(branchDescription, "Branch Description must be specified");
		addRequiredField(branchFile, "Branch File must be specified");
		addRequiredField(branchColumns, "Number of Columns must be specified");
		
		addIDOnlyComponent(branchDescription);
		addIDOnlyComponent(branchFile);
		addIDOnlyComponent(branchColumns);
        addIDOnlyComponent(branchIsCustom);

		dataPanel.add("Branch Description", branchDescription);
		dataPanel.add("Branch File", branchFile);
		dataPanel.add("Number of Columns", branchColumns);
		dataPanel.add(branchIsCustom);
		
		add(dataPanel,BorderLayout.NORTH);
		
		// Starts with no branch loaded, so only the ID field and New Branch are meant to be
		// usable.
		setIDOnly(true);	
	}
	
	protected JMenuItem[] getAdditionalFileMenuItems()
	{

		// Seven items; Next, Save, Copy, Delete and Change Log start disabled and are registered
		// as ID-only components, while New Branch and Deleted Items Log stay enabled with no
		// record loaded.
		EMenuItem[] items = new EMenuItem[7];

		newBranchMenuItem = new EMenuItem("New Branch");
		newBranchMenuItem.setMnemonic('N');
		newBranchMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK, false));
		newBranchMenuItem.addActionListener(this);

		nextMenuItem = new EMenuItem("Next Item");
		nextMenuItem.setMnemonic('I');
		nextMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, KeyEvent.CTRL_MASK, false));
		nextMenuItem.addActionListener(this);
		nextMenuItem.setEnabled(false);
		addIDOnlyComponent(nextMenuItem);

		saveMenuItem = new EMenuItem("Save");
		saveMenuItem.setMnemonic('S');
		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
		saveMenuItem.addActionListener(this);
		saveMenuItem.setEnabled(false);
		addIDOnlyComponent(saveMenuItem);

		copyBranchMenuItem = new EMenuItem("Copy");
		copyBranchMenuItem.setMnemonic('C');
		copyBranchMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, false));
		copyBranchMenuItem.addActionListener(this);
		copyBranchMenuItem.setEnabled(false);
		addIDOnlyComponent(copyBranchMenuItem);

		deleteMenuItem = new EMenuItem("Delete");
		deleteMenuItem.setMnemonic('D');
		deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK, false));
		deleteMenuItem.addActionListener(this);
		deleteMenuItem.setEnabled(false);
		addIDOnlyComponent(deleteMenuItem);

		logMenuItem = new EMenuItem("Change Log");
		logMenuItem.setMnemonic('L');
		logMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK, false));
		logMenuItem.addActionListener(this);
		logMenuItem.setEnabled(false);
		addIDOnlyComponent(logMenuItem);

		deletedItemlogMenuItem = new EMenuItem("Deleted Items Log");
		deletedItemlogMenuItem.setMnemonic('G');
		deletedItemlogMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK, false));
		deletedItemlogMenuItem.addActionListener(this);
		
		// Array order sets the menu order, so Next Item is listed before New Branch even though it
		// is built second.
		items[0] = nextMenuItem;
		items[1] = newBranchMenuItem;
		items[2] = saveMenuItem;
		items[3] = copyBranchMenuItem;
		items[4] = deleteMenuItem;
		items[5] = logMenuItem;
		items[6] = deletedItemlogMenuItem;
		return items;
	}
	
	protected void displayValues()
	{
		// The ID field shows attribute 1, the description, rather than the raw ID.
		branchID.setDisplayString(newBranchData.get(1).toString());
		branchDescription.setValue(newBranchData.get(1).toString());
        branchFile.setValue(newBranchData.get(2).toString());
        branchColumns.setValue(newBranchData.get(3).toString());
        // Attribute 4 holds "1" for a custom form; any other value leaves the box unticked.
        branchIsCustom.setSelected(newBranchData.get(4).toString().equals("1"));
	}

	protected boolean changesMade()
	{
		// A freshly created ID has never been written, so it always counts as changed and the
		// first save always writes it.
		if (is_new_id)
		{
			return true;
		}
		// No record has been read yet, so there is nothing to compare against.
		if (oldBranchData == null)
		{
			return false;
		}
			
		// Rebuilds attributes 1-4 in the same layout as the stored record, so a string comparison
		// detects edits; ticking the custom box on a record stored with "0" turns attribute 4 into
		// "1" and the strings differ.
		EDynArray testChanges = new EDynArray();
		testChanges.set(1,branchDescription.getDisplayString());
		testChanges.set(2,branchFile.getDisplayString());
		testChanges.set(3,branchColumns.getDisplayString());
        testChanges.set(4,branchIsCustom.isSelected() ? "1" : "0");
		String currentData = testChanges.get().toString();
		String originalData = oldBranchData.get().toString();	
		
		return !currentData.equals(originalData);
	}

	protected boolean isExitOrChangeIDAllowed()
	{
		// Prompts only when a record is loaded and edited. Declining the prompt returns true and
		// drops the edits; agreeing returns the save result, so a failed required-field check
		// keeps the user on the record.
		if (!isIDOnly() && !currentID.equals("") && changesMade())
		{
			if( confirmSaveChanges())
			{
				return doSaveChanges(true);
			}
		}
		return true;
	}

	protected boolean confirmSaveChanges()
	{
		int save_changes = EclipseOptionPane.showConfirmDialog("save_changes", getContentPane(), "Do you wish to save changes to "+branchDescription.getDisplayString()+"?",getTitle(),EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
		// Any answer other than Yes, including closing the dialog, counts as not saving.
		if( save_changes == EclipseOptionPane.YES_OPTION) return true;
	
		return false;
	}

	protected boolean doSaveChanges(boolean clear_fields)
	{
		// Nothing edited is treated as a successful save, so callers can proceed.
		if (!changesMade())
		{
			return true;
		}
	
		if(!checkRequiredFields())
		{
			return false;
		}
		
		newBranchData.set(1,branchDescription.getDisplayString());
		newBranchData.set(2,branchFile.getDisplayString());
		newBranchData.set(3,branchColumns.getDisplayString());
        newBranchData.set(4,branchIsCustom.isSelected() ? "1" : "0");
		// For a new ID the baseline is an empty array, so this comparison differs and the record
		// is written.
		if(!newBranchData.toString().equals(oldBranchData.toString()))
		{
		    Tools.updateRecord(getContentPane(), currentID, newBranchData, oldBranchData, false, "", FILE_NAME, false, true);
		
			// After writing, the saved data becomes the new baseline and the record is no longer
			// new, so changesMade goes back to comparing against it.
			is_new_id = false;
			oldBranchData = new EDynArray(newBranchData);
        }
		
		// Next Item passes true to clear the form; Save passes false to keep the record on screen.
		if (clear_fields)
		{
			clearFields();
		}
		
		return true;
	}

	protected boolean doDeleteItem()
	{
		// Deleting needs a loaded record with a baseline; otherwise nothing happens and false is
		// returned.
		if (!"".equals(currentID) && !isIDOnly() && oldBranchData != null)
		{
			int answer = EclipseOptionPane.showConfirmDialog("delete_id", getContentPane(), "Are you sure you wish to delete this record?",getTitle(),EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);

			if( answer == EclipseOptionPane.YES_OPTION )
			{
			    // The true flag turns the update into a delete. Returning true lets the caller
			    // clear the form.
			    Tools.updateRecord(getContentPane(), currentID, newBranchData, oldBranchData, true, "", FILE_NAME, false, true);
				return true;
			}			
		}				
		return false;
	}

	protected void clearFields()
	{
		// oldBranchData is not reset here; the ID-only and empty-ID checks in
		// isExitOrChangeIDAllowed are what stop a save prompt after clearing.
		currentID = "";
		is_new_id = false;
		
		clearAllFields();				

		setIDOnly(true);

		branchID.requestFocus();
	}


	public boolean windowCloseAllowed()
	{
		// Skips the save prompt when nothing changed.
		if (!changesMade())
		{
			return true;
		}
		return isExitOrChangeIDAllowed();
	}

///////////////////
//Switchable Stuff
///////////////////

	protected boolean willBeDeselected()
	{
		// Switching away from this form runs the same unsaved-changes check as closing the window.
		return windowCloseAllowed();
	}
	

	protected void wasSelected()
	{
		// Each time the form is selected it starts again with no branch loaded.
		clearFields();
	}



  
//////////////////
//Input Stuff
//////////////////


	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();

		// Only the ID field triggers a load, and only after any pending edits to the previous
		// branch have been confirmed, saved or discarded.
		if (src == branchID && isExitOrChangeIDAllowed())
		{
			currentID = branchID.getID();

			oldBranchData = Tools.readRecord(FILE_NAME, currentID);

			// The working copy is separate from the baseline so edits can be compared against what
			// was read.
			newBranchData = new EDynArray(oldBranchData);
			
			displayValues();
			
			setIDOnly(false);
			
			branchDescription.requestFocus();
		}
	}

//////////////////
//Action Stuff
//////////////////


	public void actionPerformed(ActionEvent evt) {
		
		Object src = evt.getSource();
		String command = evt.getActionCommand();

		 // Commands are matched by menu label text, so renaming a menu item would break its
		 // handling here.
		 if (command.equals("Next Item"))
		 {
		 	doSaveChanges(true);
		 }
		 else if (command.equals("Save"))
		 {
		 	doSaveChanges(false);
		 }
		 else if (command.equals("Copy"))
		 {
			// Copy keeps the file, column count and custom flag currently on screen and only
			// replaces the ID and description, unlike New Branch, which clears all fields first.
			// Copy also skips the unsaved-changes check.
			EDynArray newDescriptionArray = EclipseOptionPane.showInputDialog("new_id", getContentPane(),"New Branch Description");
			String newDescription = newDescriptionArray.get(1,1).toString();
			// An empty description, as from a cancelled dialog, abandons the copy and clears the
			// form.
			if (!newDescription.equals(""))
			{
			    // An empty ID from the counter means no ID could be allocated; the form is then
			    // left as it was and the error is shown and logged.
			    currentID = Tools.getNewID(COUNTER_ID, "", "", FILE_NAME, true);
				
				if (!currentID.equals(""))
				{
					newBranchData = new EDynArray();
					// An empty baseline plus is_new_id makes the next save always write the new
					// record.
					oldBranchData = new EDynArray();
					
					branchID.setValue(currentID,newDescription);
					branchDescription.setValue(newDescription);
					
					is_new_id = true;
					setIDOnly(false);
					
					branchFile.requestFocus();
				}
				else
				{
					EclipseOptionPane.showErrorMessage("new_error", getContentPane(), "New Branch ID Could Not Be Created!");
					LOGGER.error("New Branch ID Could Not Be Created!");
				}
			}
			else
			{
				clearFields();
			}
		}
		else if (command.equals("Delete"))
		{
			if(doDeleteItem())
				clearFields();
		}
		else if (command.equals("Change Log"))
		{
			MaintenanceLog maintLog = new MaintenanceLog(FILE_NAME,currentID, getTitle());
			EclipseWindowController.showDialog(getContentPane(),maintLog, true);
		}
		else if (command.equals("Deleted Items Log"))
		{
			try
			{
				// The subroutine takes the upper-cased file name in argument 0 and returns the
				// deleted IDs in argument 1; the log opens only when some IDs come back, and any
				// exception is logged with no dialog.
				EclipseSubroutine sbr = new EclipseSubroutine("GET.MLOG.DEL.IDS", 2);
				sbr.setArg(0, FILE_NAME.toUpperCase());
				sbr.call();
				String deleted_ids = sbr.getArg(1);
				if (!deleted_ids.toString().equals(""))
				{
					MaintenanceLog maintLog = new MaintenanceLog(FILE_NAME, deleted_ids, "Eclipse Forms Maintenance - Custom Setup - Deleted Items");
					EclipseWindowController.showDialog(getContentPane(), maintLog, true);
				}
			}
			catch (Exception e)
			{
				LOGGER.error("Failed to complete subroutine call to GET.MLOG.DEL.IDS.",e);
			}
		}
		else if ((src == newBranchButton || command.equals("New Branch")) && isExitOrChangeIDAllowed())
		{			
			EDynArray newDescriptionArray = EclipseOptionPane.showInputDialog("new_id", getContentPane(),"New Branch Description");
			String newDescription = newDescriptionArray.get(1,1).toString();
			if (!newDescription.equals(""))
			{
			    currentID = Tools.getNewID(COUNTER_ID, "", "", FILE_NAME, true);
				
				if (!currentID.equals(""))
				{
					clearAllFields();
					
					newBranchData = new EDynArray();
					oldBranchData = new EDynArray();
					
					branchID.setValue(currentID,newDescription);
					branchDescription.setValue(newDescription);
					
					is_new_id = true;
					setIDOnly(false);
					
					branchFile.requestFocus();
				}
				else
				{
					EclipseOptionPane.showErrorMessage("new_error", getContentPane(), "New Branch ID Could Not Be Created!");
					LOGGER.error("New Branch ID Could Not Be Created!");
				}	
		    }
	    	else
	    	{
		    	clearFields();
		    }
		}
	}

	//////////////////
	//Menu Items
	//////////////////

	private EMenuItem nextMenuItem;
	private EMenuItem saveMenuItem;
	private EMenuItem deleteMenuItem;
	private EMenuItem logMenuItem;
	private EMenuItem newBranchMenuItem;
	private EMenuItem copyBranchMenuItem;
	private EMenuItem deletedItemlogMenuItem;

	//////////////////
	//Buttons
	//////////////////

	private EButton newBranchButton;

	//////////////////
	//Input Fields
	//////////////////

	private InputField branchID;
	private InputField branchDescription;
	private InputField branchFile;
	private EclipseCheckBox branchIsCustom;
	private InputField branchColumns;
	
	//////////////////
	//Data
	//////////////////

	private EDynArray newBranchData;
	/**
	 * Baseline as read or last saved; null until a branch is loaded.
	 */
	private EDynArray oldBranchData;
	/**
	 * True from creating an ID until its first save.
	 */
	private boolean is_new_id = false;
	/**
	 * Empty when no branch is loaded.
	 */
	private String currentID = "";

	private static final String FILE_NAME = "ECLIPSE.FORMS.BRANCHES";
	/**
	 * Counter record that Tools.getNewID advances to allocate new branch IDs.
	 */
	private static final String COUNTER_ID = "ECLIPSE.FORMS.BRANCHES.NEW.ID";
	
	private static final String CLASS_NAME = EclipseFormsBranchMaintenance.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
