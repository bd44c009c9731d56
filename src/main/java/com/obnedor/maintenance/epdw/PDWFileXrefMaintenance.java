/*
 * A Swing maintenance screen where the user picks a cross-reference file and a record ID, loads
 * that record's attribute rows from a host subroutine into an editable table, and writes changes
 * back. frameOpened checks authorization and loads the file list, then, depending on the
 * constructor arguments, shows the record, asks for a file, or asks for an ID. File and ID changes
 * and menu commands all lead to displayDataTable, which releases the lock kept for the previous
 * record through oldFileName/oldRecordId, fetches the rows and snapshots them into oldTableData.
 * saveIt compares the table with that snapshot and offers to save before any reload, navigation or
 * close. The inner SelectionCriteria dialog edits the same criteria array that every fetch sends.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.locks.RecordUnlockException;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class PDWFileXrefMaintenance extends ContentPane{
	
	/**
	 * Passes an empty file and ID, so frameOpened takes the branch that asks for a file first.
	 */
	public PDWFileXrefMaintenance(){
	    this("", "", false);
	}
	
	/**
	 * Both flags start equal. view_only can later be reset by the fetch subroutine or cleared when
	 * an ID is typed, while init_view_only stays fixed and alone decides whether the file and ID
	 * inputs are frozen.
	 */
	public PDWFileXrefMaintenance(String fileName, String recordId, boolean viewOnly){
	    this.fileName = fileName;
	    this.recordId = recordId;
	    view_only = viewOnly;
	    init_view_only = viewOnly;
	}

	public String getTitle(){
	    return "PDW File Xref Maintenace";
	}
	
	public void initContent(){
	    
	    fileNameInput = new InputField("fileNameInput");
	    recordIdInput = new InputField("idFileInput");
	    
	    fileNameInput.setPreferredWidth(35);
	    fileNameInput.addInputChangeListener(this);
	    
	    recordIdInput.setPreferredWidth(30);
	    recordIdInput.addInputChangeListener(this);
	    
	    // Empty old keys mean no record has been shown yet, so deleteCurrentLock has nothing to
	    // release.
	    oldFileName = "";
	    oldRecordId = "";
	    
	    newID = new EButton("newButton", "New ID");
	    newID.addActionListener(this);
	    
	    JPanel inputPanel = new JPanel(new BorderLayout(5,5));
	    inputPanel.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
	    inputPanel.add(new ELabel("id", "ID  "), BorderLayout.WEST);
	    inputPanel.add(recordIdInput, BorderLayout.CENTER);
	    inputPanel.add(newID, BorderLayout.EAST);
	    inputPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
	    
	    InputPanel panelNorth = new InputPanel();
	    panelNorth.add(new JLabel("File"), fileNameInput);
	    panelNorth.add(inputPanel);
	    
	    setLayout(new BorderLayout(5,5));
	    
	    add(panelNorth, BorderLayout.NORTH);
	    add(createTable(), BorderLayout.CENTER);
	    add(createStatusBar(), BorderLayout.SOUTH);
	    
	    // The file and ID inputs are frozen only when the screen was opened view-only. The New ID
	    // button and the table are registered for every view-only state.
	    if (init_view_only){
	        addViewOnlyComponent(fileNameInput);
	        addViewOnlyComponent(recordIdInput);
	    }
	    
	    addViewOnlyComponent(newID);
	    addViewOnlyComponent(table);
	    
	    // Registering the table here ties it to the ID-only state that setIDOnly toggles.
	    addIDOnlyComponent(table);
	    
	}
	
	public void frameOpened(EclipseFrameEvent e){
	    EDynArray pdwAuth = PDWTools.checkAuth();
	    // Field 2 of the authorization result is the allow flag and field 1 is the message.
	    // Without access the window closes before any file list is loaded.
	    if(!pdwAuth.toBoolean(2)){
	    	EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
	    	closeWindow(false);
	    	return;
	    }
	    loadXRefFiles();
	    
	    // Set the initial focus
	    setIDOnly(true);
	    // setIDOnly(true) would enable the ID input unless view-only, so it and New ID are
	    // disabled again here until a file is known.
	    recordIdInput.setEnabled(false);
	    newID.setEnabled(false);
	    
	    // There are three cases: file and ID both given shows the record at once; no file offers
	    // the file list; a file without an ID offers that file's IDs. A non-empty ID with an empty
	    // file also falls into the file-list branch.
	    if (!fileName.isEmpty() && !recordId.isEmpty()){
	        fileNameInput.setValue(fileName);
	        recordIdInput.setValue(recordId);
	        
	        displayDataTable();
	    }
	    else if (fileName.isEmpty()){
	        // Set the list of files
	        fileNameInput.setValidation(new Validation("D:" + xRefFiles.toString(), null));
	        fileNameInput.requestFocus();
	    }
	    else if (recordId.isEmpty()){
	        fileNameInput.setValue(fileName);
	        
	        // Set the list of IDS
	        xRefFileIds = getFileXRefIds();
	        recordIdInput.setValidation(new Validation("D:" + xRefFileIds.toString(), null));
	        recordIdInput.setEnabled(true);
	        newID.setEnabled(true);
	        newIDmenu.setEnabled(true);
	        recordIdInput.requestFocus();
	    }
	    
	    // Applied last so that view-only mode overrides the enables set in the branches above.
	    if (view_only){
	        setViewOnly(view_only);
	    }
	}
	
	public void setIDOnly(boolean value){
	    // The ID entry is enabled only when ID-only mode is requested and editing is allowed.
	    recordIdInput.setEnabled(!view_only && value);
	    super.setIDOnly(value);
	}
	
	public void frameClosed(EclipseFrameEvent evt){
	    deleteCurrentLock();
	}
	
	/**
	 * Releases the lock recorded for the last displayed record. It does nothing while the screen
	 * is view-only or before any record has been shown.
	 */
	private void deleteCurrentLock(){
	    if (isViewOnly()){
	        return;
	    }
	    
	    if (!oldRecordId.isEmpty()){
	        try{
	        	RecordLock.deleteRecordLock(oldFileName, oldRecordId);
	        }
	        catch(RecordUnlockException ex){
	        	RecordLock.handleStandardErrorMessage(this, ex);
	        }
	    }
	}
	
	/**
	 * Closing is refused when the user cancels the save prompt or the save fails, since saveIt
	 * returns false only then.
	 */
	public boolean windowCloseAllowed(){
	    return saveIt();
	}

	public boolean hasExternalMenus(){
	    return true;
	}

	/**
	 * newIDmenu is assigned only here and starts disabled; frameOpened and inputValueChanged
	 * enable it, so they depend on this method having run first.
	 */
	public Component[] getExternalMenus(){
	    EMenu[] menu = new EMenu[2];
	    
	    menu[0] = new EMenu("File", 'F', this, this); 
	    newIDmenu = menu[0].addItem("New ID", 'N', 'N', this, true, false);
	    
	    newIDmenu.setEnabled(false);
	    
	    menu[0].addItem("Next Item", '.', '.', this, false, true);
	    menu[0].addSeparator();
	    menu[0].addItem("Dictionary Maintenance", 'D', 'D', this, false, true);
	    menu[0].addItem("Change Log", 'L', 'L', this, false, true);
	    menu[0].addSeparator();
	    menu[0].addItem("Delete", 'E', 'E', this, true, true);
	    menu[0].addItem("Save", 'S', 'S', this, true, true);
	    menu[0].addSeparator();
	    menu[0].addExitItem(this);
	    
	    menu[1] = new EMenu("Options", 'O', this, this); 
	    menu[1].addItem("Selection Criteria", 'S', 'S', this, false, true);
	    
	    return menu;
	}
	
	public void actionPerformed(ActionEvent evt){
	    String cmd = evt.getActionCommand().toString();
        if (cmd.equals("Exit")){
            closeWindow();
        }
	    else if (cmd.equals("Dictionary Maintenance")){
	        if (table.getSelectedRow() > -1){
	            
	        }
	    }
	    else if (cmd.equals("Selection Criteria")){
	    	// Any unsaved edits are settled first, because the table is reloaded under the new
	    	// criteria.
	    	if (!saveIt()) return;
	    	SelectionCriteria selectionCriteria = new SelectionCriteria(criteria);

	    	EclipseWindowController.showDialog(this, selectionCriteria, true);
	    	
	    	// Replacing '\376' with spaces means a criteria array whose fields are all blank trims
	    	// to empty and clears the red Select marker; any non-blank field shows it.
	    	if(criteria.toString().replace('\376', ' ').trim().isEmpty())
	    		selectLabel.setText("");
	    	else
	    		selectLabel.setText("Select");
	    	
	        displayDataTable();
    	}
	    else if (cmd.equals("Delete")){
	        deleteID();
    	}
	    else if (cmd.equals("Change Log")){
	        // The log opens for the current fileName and recordId, which are empty until a file
	        // and record have been chosen.
	        MaintenanceLog mlog = new MaintenanceLog(fileName, recordId, recordId);
	        EclipseWindowController.createWindow(this, mlog);
		}
	    else if (cmd.equals("Save")){
	        saveIt();
		}
	    else if (cmd.equals("New ID")){
	        if (!saveIt()) return;
	        EDynArray result = EclipseOptionPane.showInputDialog("newIDPane", this, "Enter New ID", 30);
	        
	        // An empty reply, whether blank or cancelled, leaves the screen unchanged.
	        String nid = result.toString(1,1,1);
	        
	        if (!nid.isEmpty()){
	            // Display the record in add mode
	            recordIdInput.setValue(nid);
	            recordId = recordIdInput.getID();
	            // The flag is true only for this one fetch, where it goes to the subroutine as
	            // argument 9, and is reset at once so later reloads are not treated as new.
	            newItemFlag = true;
	            displayDataTable();
	            newItemFlag = false;
	        }
		}
	    else if (cmd.equals("Next Item")){
	        if (!saveIt()) return;
	        nextItem();
		}
	}
	
	public void inputValueChanged(InputChangeEvent evt){
	    if (evt.getSource().equals(fileNameInput)){
	    	// A blanked entry is undone by restoring the previous file.
	    	if(evt.getNewID().isEmpty()){
	    		fileNameInput.setValue(evt.getOldID());
	    		return;
	    	}
	    	
	    	// If the save is cancelled or fails, the file selection reverts, so fileName keeps
	    	// matching the rows on screen.
	    	if (!saveIt()){
	    		fileNameInput.setValue(evt.getOldID());
	    		return;
	    	}
	    	fileName = fileNameInput.getID();
	        
	        // Set the list of IDS
	        xRefFileIds = getFileXRefIds();
	        recordIdInput.setValidation(new Validation("D:" + xRefFileIds.toString(), null));
	        recordIdInput.setEnabled(true);
	        
	        // Clearing drops the old file's rows and snapshot, so saveIt finds nothing to save for
	        // the new file.
	        clearFields();
	        setIDOnly(true);
	        newID.setEnabled(true);
	        newIDmenu.setEnabled(true);
	        
	        recordIdInput.requestFocus();
	    }
	    else if (evt.getSource().equals(recordIdInput)){
	    	if(evt.getNewID().isEmpty()){
	    		recordIdInput.setValue(evt.getOldID());
	    		return;
	    	}
	    	// Typing an ID asks the fetch for edit mode; the subroutine can set view-only again
	    	// through argument 7.
	    	view_only = false;
	    	
    		recordId = recordIdInput.getID();
    		
    		// The record loads only when the file is in xRefFiles and the ID is in xRefFileIds;
    		// any other ID shows nothing, and new IDs go through New ID instead.
    		int pos = Tools.locate(fileName, xRefFiles, 1, 0);
    		if (pos > -1){
    			pos = Tools.locate(recordId, xRefFileIds, 1, 0);
        	    if (pos > -1){
        	        displayDataTable();
        	    }
    		}
	    }
	}
	
	/**
	 * Returns to ID entry for another record in the same file, with editing allowed again.
	 */
	private void nextItem(){
	    clearFields();
	    view_only = false;
	    setIDOnly(true);
        setViewOnly(view_only);
        recordIdInput.requestFocus();
	}
	
	/**
	 * Clearing the snapshot along with the table keeps saveIt from prompting after a clear.
	 */
	private void clearFields(){
	    recordIdInput.clearValue(false);
	    table.clearTable();
	    oldTableData.clearValue();
	}
	
	private void loadXRefFiles(){
	    try{
		    // The single argument returns the file list. On failure only a log entry is written
		    // and xRefFiles keeps its previous value.
		    EclipseSubroutine subr = new EclipseSubroutine("EPDW.GET.XREF.FILES", 1);
		    subr.call();
		    xRefFiles = new EDynArray(subr.getArg(0));
	    }
	    catch(Exception ex){
	        LOGGER.error("Unable to call EPDW.GET.XREF.FILES");
	    }
	}
	
	private Container createTable(){
	    // Attribute number and dictionary name are read-only; only the value column can be edited.
	    EclipseTableColumn[] col = { 	TableColumnFactory.createReadOnlyColumn("Attr", "", 5),
	                                    TableColumnFactory.createReadOnlyColumn("Dictionary","", 30),
	                                    TableColumnFactory.createInputTableColumn("Value", new Validation("", ""), 35, true, false, true, 30)   };
	
	    table = new EclipseTable(col, false, true);
	    table.setVisibleRowCount(10);
        
	    return table.getScrollContainer();
	}
	
	private JPanel createStatusBar(){
        status_bar = new EclipseStatusBar();
        view_only_label = getViewOnlyLabel();

        selectLabel = new ELabel("selectedLabel");
        selectLabel.setForeground(Color.RED);
        
        // selectLabel reads "Select" in red whenever selection criteria are active.
        status_bar.add(selectLabel, .1);
        status_bar.add(new JLabel(), .5);
        status_bar.add(view_only_label, .2);
        status_bar.add(table.getLineInfoComponent(), .2);
        
        return status_bar;
    }
	
	private void displayDataTable(){
	    // These empty arrays remain if the call fails before they are replaced.
	    EDynArray tableData = new EDynArray();
	    EDynArray addlData = new EDynArray();
	    
	    // Delete the current lock
	    deleteCurrentLock();
	    oldFileName = fileName;
	    oldRecordId = recordId;

	    try{
	    	// Arguments 0, 1, 2 and 9 send the file, ID, criteria and new-item flag; 7 sends
	    	// view-only and returns it. The call returns rows in 3, the stored record for a later
	    	// save in 4, an error in 5, extra table data in 6 and a lock message in 8.
	    	EclipseSubroutine subr = new EclipseSubroutine("EPDW.GET.FILE.XREF.INFO", 10);
	    	
	        subr.setArg(0, fileName);
	        subr.setArg(1, recordId);
	        subr.setArg(2, criteria);
	        subr.setArg(7, view_only);
	        subr.setArg(9, newItemFlag);
	        subr.call();
	        
	        tableData = new EDynArray(subr.getArg(3));
	        oldData = new EDynArray(subr.getArg(4));
	        String errorMsg = subr.getArg(5).toString();
	        addlData = new EDynArray(subr.getArg(6));
	        view_only = Tools.uniBoolean(subr.getArg(7));
	        
	        String lockMsg = subr.getArg(8);
	        
	        // A lock message is shown, but loading continues with the view-only flag the
	        // subroutine returned.
	        if (Tools.uniBoolean(lockMsg)){
	            EclipseOptionPane.showErrorMessage("lockMsg", this, lockMsg, "Lock Error");
	        }
	        
	        // On an error the screen returns to ID entry and the table is left cleared.
	        if (!errorMsg.isEmpty()){
	        	EclipseOptionPane.showErrorMessage("unable_to_call_get_file_xref_info", this, errorMsg);
		        nextItem();
		        return;
	        }
	    } catch(Exception ex){
	        LOGGER.error("Unable to call EPDW.GET.FILE.XREF.INFO");
	        EclipseOptionPane.showErrorMessage("unable_to_call_get_file_xref_info", this, "Unable to obtain the data from " + fileName);
	        nextItem();
	        return;
	    }
	    
	    table.setData(tableData, false, IDS, addlData);
	    // The snapshot is taken from the table after setData, so saveIt compares against exactly
	    // what is displayed.
	    oldTableData = new EDynArray(table.getData());
	    
	    setIDOnly(false);
	    setViewOnly(view_only);
	}
	
	private EDynArray getFileXRefIds(){
	    EDynArray result = new EDynArray();
	    
	    EclipseSubroutine subr = new EclipseSubroutine("EPDW.GET.FILE.XREF.IDS", 3);
	    subr.setArg(0, fileName);
	    
	    try{
	        subr.call();
	        String errorMsg = subr.getArg(2).toString();
	        // Whatever IDs were returned are used even when an error message is shown; if the call
	        // throws, an empty list is returned.
	        result = new EDynArray(subr.getArg(1)).lower(1);
	        if (!errorMsg.isEmpty()){
	        	EclipseOptionPane.showErrorMessage("unable_to_call_epdw_get_file_xref_ids", this, errorMsg);
	        }
	    }
	    catch(Exception ex){
	        LOGGER.error("Unable to obtain record ids");
	        EclipseOptionPane.showErrorMessage("unable_to_call_epdw_get_file_xref_ids", this, "Unable to obtain the record ids from " + fileName);
	    }
	    return result;
	}
	
	private void deleteID(){
	    String message = "Are you sure you want to delete ID# " + recordId + " from " + fileName;
	    int ans = EclipseOptionPane.showConfirmDialog("deleteRecord", this, message, "Delete Record");
	    
	    if (ans == EclipseOptionPane.OK_OPTION){
	        try{
	    	    // Argument 5 set to "1" with no table data passed selects the delete operation;
	    	    // argument 4 returns an error.
	    	    EclipseSubroutine subr = new EclipseSubroutine("EPDW.UPD.FILE.XREF.INFO", 6);
	    	    
			    subr.setArg(0, fileName);
			    subr.setArg(1, recordId);
			    subr.setArg(5, "1");
			    subr.call();
			    
			    String errorMsg = subr.getArg(4);
			    if (!errorMsg.isEmpty()){
			    	EclipseOptionPane.showErrorMessage("deleteError", this, errorMsg);
			    }
	        }
	        catch(Exception ex){
	            LOGGER.error("Unable to call EPDW.UPD.FILE.XREF.INFO");
	        }
	        // Fields are cleared and ID entry restored even when the delete reported an error.
	        clearFields();
	        setIDOnly(true);
	    }
	}
	
	private boolean saveIt(){
	    // In view-only mode nothing is saved and every navigation or close is allowed.
	    if (isViewOnly()){
	        return true;
	    }
	    
	    // Changes are detected by comparing the string forms of the table and the snapshot.
	    if (!oldTableData.toString().equals(table.getData().toString())){
	        int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
	        
	        // YES saves, CANCEL refuses, and any other answer returns true, dropping the edits.
	        if (ans == EclipseOptionPane.YES_OPTION){
	            try{
	        	    EclipseSubroutine subr = new EclipseSubroutine("EPDW.UPD.FILE.XREF.INFO", 6);
				    
	                subr.setArg(0, fileName);
	                subr.setArg(1, recordId);
				    subr.setArg(2, table.getData().toString());
				    // The record from the last fetch is sent back with the edited rows.
				    subr.setArg(3, oldData.toString());
	                subr.call();
	                
	                String errorMsg = subr.getArg(4);
	                if (!errorMsg.isEmpty()){
	                	EclipseOptionPane.showErrorMessage("updateError", this, errorMsg);
	                	return false;
	                }
				    
	                // Refreshing the snapshot stops the same edits from being offered again.
	                oldTableData = new EDynArray(table.getData());
	                
	                // Check if still a new ID
	                xRefFileIds = getFileXRefIds();
	                recordIdInput.setValidation(new Validation("D:" + xRefFileIds.toString(), null));
	            }
	            catch(Exception ex){
	                LOGGER.error("Unable to call EPDW.UPD.FILE.XREF.INFO");
	                EclipseOptionPane.showErrorMessage("updateError", this, "Unable to save the data to " + fileName);
	                return false;
	            }
	        }
	        else if (ans == EclipseOptionPane.CANCEL_OPTION){
	            return false;
	        }
	    }
	    return true;
	}
	
	// Inner Class for Selection Criteria
	  private class SelectionCriteria extends ContentPane{
		  
		  private InputField dictionaryName;
		  private InputField dictionaryID;
		  private EclipseCheckBox onlyValues;
		  
		  private EDynArray currentCriteria;
		  
		  public SelectionCriteria(EDynArray criteria){
			  currentCriteria = criteria;
		  }
		  
		  public String getTitle(){
			  return "Selection Criteria";
		  }
		  
		  public void initContent(){
			  dictionaryName = new InputField("dictionaryName", null, 25, true);
			  dictionaryName.setPreferredWidth(25);
			  // The validation takes the outer screen's fileName at the time the dialog is built.
			  dictionaryID = new InputField("dictionaryId", new Validation("S:VERF.DICT," + PDWFileXrefMaintenance.this.fileName, "MCU"), 25, true);
			  dictionaryID.setPreferredWidth(25);
			  onlyValues = new EclipseCheckBox("onlyValues");
			  
			  InputPanel inputPanel = new InputPanel();
			  inputPanel.add(new Label("Dictionary Name"), dictionaryName);
			  inputPanel.add(new Label("Dictionary ID"), dictionaryID);
			  inputPanel.add(new Label("Only Display Attributes With Values"), onlyValues);
			  
			  add(inputPanel, BorderLayout.CENTER);
		  }
		  
		  public void frameOpened(EclipseFrameEvent e){
			  dictionaryName.setValue(currentCriteria.get(2));
			  dictionaryID.setValue(currentCriteria.get(1));
			  // Only a stored "1" ticks the box.
			  if(currentCriteria.get(3).toString().equals("1"))
				  onlyValues.setSelected(true);
		  }
		  
		  public boolean windowCloseAllowed(){
			  String dictID = dictionaryID.getID();
			  // When the ID contains '~', only field 2 of the '~'-delimited value is stored.
			  if(dictID.contains("~"))
				  dictID = Tools.field(dictID, "~", 2);
			  currentCriteria.set(1, dictID);
			  currentCriteria.set(2, dictionaryName.getID());
			  currentCriteria.set(3, onlyValues.isSelected());
			  // Closing is never refused, so every close writes the fields back into the shared
			  // criteria.
			  return true;
		  }
	  
	  }
	
	private static final Logger LOGGER = Logger.getLogger(PDWFileXrefMaintenance.class);
	
	// UI Components
	private InputField fileNameInput;
	private InputField recordIdInput;
	
	private EclipseTable table;
	
	// Variables to Track the current ID
	private String fileName;
	private String oldFileName;
	
	private String recordId;
	private String oldRecordId;
	
	private boolean init_view_only;
	/**
	 * True only during the fetch that follows New ID.
	 */
	private boolean newItemFlag = false;
	
	// Dynamic Array Containing the XREF Files
	private EDynArray xRefFiles;
	private EDynArray xRefFileIds;
	/**
	 * Record as returned by the last fetch; saveIt sends it back with the edited rows.
	 */
	private EDynArray oldData;
	
	// Variable to hold the data when the ID was opened
	private EDynArray oldTableData = new EDynArray();
	private EDynArray criteria = new EDynArray();
	
	private EclipseStatusBar status_bar;
	private JLabel view_only_label;
	private ELabel selectLabel;
	
	// Buttons
	private EButton newID;
	private EMenuItem newIDmenu;
	
	private static final String IDS = "IDS"; // Constant for the IDs
}
