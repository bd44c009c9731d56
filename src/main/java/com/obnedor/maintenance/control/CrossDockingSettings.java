/*
 * Edits the cross-docking settings for one branch at a time, stored in CONTROL.BR under the key
 * "CMP.XDOCK~" plus the branch. Choosing a branch first offers to save pending edits through
 * tryUpdate. It then reads the record with getDbRecord, which keeps it as oldRecord, and setData
 * fills and enables the status/days table, the location field and the transfer checkbox. Every
 * edit sets the shared changed flag and enables Save. saveImpl asks for a change reason and writes
 * getNewRecord over getOldRecord through Tools.updateRecord. The record holds OE statuses in
 * attribute 1, matching days in attribute 2, the location in attribute 3, and in attribute 4 a
 * flag that is blank when transfers are allowed.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Cross Docking Setup
 */
public class CrossDockingSettings extends ControlRecordEditor implements TableInputChangeListener, TableRowListener{

    /**
     * Each row holds an OE status ID in column 0 and a number of days in column 1.
     */
    protected EclipseTable table;
    /**
     * Read only by getBranchIndex; saveImpl and getNewRecord declare locals of the same name, so
     * they never touch this field.
     */
    protected EDynArray newRecord;
    protected InputField xdockLocationInput;
    protected EclipseCheckBox xdockTransfersAllowed;
    protected String lastBranch = "";
    protected String changedBranches = "";
    /**
     * Set by any table, location, checkbox or row edit. Cleared after a branch loads or a save
     * dialog is answered. A branch change checks it before loading the next record.
     */
    protected boolean changed = false;
    
    protected InputField branch;
    /**
     * Baseline read from the database, passed to Tools.updateRecord as the old record when saving.
     */
    protected EDynArray oldRecord = null;
    /**
     * Empty until a branch is chosen; getDbRecord and viewLog skip the database while it is empty.
     */
    protected String fieldKey = "";
    protected String branchString = "";
    
    
    //Module Variables
    protected static final int STAT_COL = 0;
    protected static final int DAYS_COL = 1;
    private static final Logger LOGGER = Logger.getLogger(CrossDockingSettings.class);
    
    /**
     * Creates the UI.
     * 
     * @return JPanel with the top UI
     */
    @Override
    protected JPanel buildUI(){
        JPanel editPanel = new JPanel();
        
        // Create a branch entry. 
        BranchValidation  branchVal = new BranchValidation ();
        
        // Changing this field drives the whole load cycle in inputValueChanged(InputChangeEvent).
        branch = new InputField("Branch", branchVal, 16, true);
        branch.addInputChangeListener(this);
        
        InputPanel inputPanel = new InputPanel();

        inputPanel.add("Branch", branch);
        
        editPanel.setLayout(new BorderLayout());
        editPanel.add(inputPanel, BorderLayout.NORTH);
        
        editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);

        // Save stays off until an edit is made, so opening the screen does not offer an empty
        // save.
        saveButton.setEnabled(false);
        
        return editPanel;
    }
    
    /**
     * Creates the middle UI Table Panel
     *   - Default Location
     *   - Allowed for Transfers
     * Cross Docking Status
     *   - Days before Cross Dock 
     *   
     * @return JPanel for the table
     */
    protected JPanel buildSelectionPanel(){
        JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
        InputPanel inputPanel = new InputPanel();
       

        // Status choices for the table's first column; the editability check tests the first
        // letter of the chosen ID.
        Validation  val = new Validation ("D:,S-Ship When Specified,W-Call When Specified,C-Call When Complete,H-Ship When Complete,A-Ship When Available,M-Ship Item Complete,L-Call When Available", "");
        
        xdockLocationInput = new InputField("xdockLocationInput", null, 12, true);
        xdockLocationInput.addInputChangeListener(this);
        inputPanel.add("Cross Dock Location", xdockLocationInput);
        
        xdockTransfersAllowed = new EclipseCheckBox("transferAllowed", "Allow Cross Dock for Transfers");
        xdockTransfersAllowed.addInputChangeListener(this);
        inputPanel.add(xdockTransfersAllowed);
        
        inputPanel.addSeparator();
        
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createInputTableColumn("OE Status", val, 25, false, false, true, 25);
        cols[1] = TableColumnFactory.createNumberColumn("Days", 4, 0, 0, true, 10); 

        // The second argument comes from the code here; its effect lives inside EclipseTable.
        table = new EclipseTable(cols, true);
        table.addTableInputChangeListener(this);
        table.setHelpID("xdockTable");
        table.setEnterToTabMap();
        table.setBorder(BorderFactory.createLineBorder(Color.gray));
        table.addTableRowListener(this);
        
        selectionPanel.add(inputPanel, BorderLayout.NORTH);
        selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

        // Only the Days column is restricted. A row whose status starts with S or W can edit Days;
        // a row with status C, or a blank status, cannot. Every other column is always editable.
        table.setEditabilityVerifier(new EditabilityVerifier() {
            @Override
            public boolean verifyEditability(int row, int col) {
                if (col == DAYS_COL) {
                    // Days are only editable for "Ship When Specified" and "Call When Specified"
                    if ((table.getIDValueAtAbsolute(row, STAT_COL).startsWith("S"))
                        || (table.getIDValueAtAbsolute(row, STAT_COL).startsWith("W"))) {
                        return true;
                    }
                    return false;
                }
                return true;
            }
        });
        
        // All inputs stay disabled until setData loads a branch's record.
        table.setEnabled(false);
        xdockLocationInput.setEnabled(false);
        xdockTransfersAllowed.setEnabled(false);
        return selectionPanel;
    }
    
    /**
     * @param record the control record to display
     * 
     * Takes the given record and sets the data in the given
     * fields
     */
    protected void setData(EDynArray record){
        // Builds one table row per value of attribute 1, pairing it with the same position in
        // attribute 2. For example, statuses S,C with days 3,"" give rows (S,3) and (C,""). Any
        // extra days values are ignored.
        EDynArray data = new EDynArray();
              
        for (int i = 1; i <= record.dcount(1); i++) {
            data.set(i ,1 , record.toString(1,i));
            data.set(i, 2, record.toString(2,i));
        }
        xdockLocationInput.setValue(record.toString(3));
        // The stored flag is inverted for display: blank shows the box checked, and a true value
        // shows it unchecked.
        xdockTransfersAllowed.setSelected(!Tools.uniBoolean(record.toString(4)));

        table.setData(data);
        table.setEnabled(true);
        xdockLocationInput.setEnabled(true);
        xdockTransfersAllowed.setEnabled(true);
   }
    
    @Override
    public void inputValueChanged(TableInputChangeEvent ev){
        //Cannot set 2 records for the same OE Status
        changed = true;
        saveButton.setEnabled(true);
        
        // Any change marks the screen dirty before the duplicate check runs, so a rejected
        // duplicate still leaves Save enabled.
        final int row = ev.getRow();
        
        if(ev.getColumn()==STAT_COL){
            
            for(int i = 0; i < table.getRowCount(); i++ ){
                if(i==row)
                    continue;
                // Compares display text against every other row, and blank statuses may repeat. On
                // a match the edited cell gets its previous ID back, and the message uses a
                // 1-based row. For example, changing row index 2 to match row index 0 reports
                // "Already exists at row 1".
                if(table.getDisplayValueAt(row, 0).equals(table.getDisplayValueAt(i, 0)) && !table.getDisplayValueAt(row, 0).equals("")){
                   table.setValueAt(ev.getOldID(), row, 0);
                   EclipseOptionPane.showMessageDialog("dup_exists", this, "Already exists at row "+(i+1), "Error", EclipseOptionPane.ERROR_MESSAGE);
                   return;
                }
            }
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt){
        
        Object src = evt.getSource();
        
        // Pending edits are offered for saving before the table is cleared, because the reload
        // below replaces the table and oldRecord.
        if (src.equals(branch)) {
            if(changed)
                tryUpdate();
            clearDialog(false);
            branchString = branch.getID();
            
            // For example, branch ID 100 gives the key CMP.XDOCK~100.
            fieldKey="CMP.XDOCK~"+branchString;
            
            EDynArray record = getDbRecord();
            setData(record);
            
            saveButton.setEnabled(false);
            
            changed = false;
            
        }
        else if  (src.equals(xdockLocationInput)) {
            // A rejected location is rolled back to its previous ID and refocused without marking
            // the screen changed.
            if (!validateLoc()){
                xdockLocationInput.setValue(evt.getOldID());
                xdockLocationInput.requestFocus();
            }
            else {  
                changed = true;
                saveButton.setEnabled(true);
            }
        }
        else if (src.equals(xdockTransfersAllowed)) {
            changed = true;
            saveButton.setEnabled(true);
        }
        return;   
    }

    /**
     * checks location to see if it is in the PRD.Location Db
     * 
     * @return true if the location is valid
     */
    private boolean validateLoc() {
        boolean locationOk = false;
        // Arg 0 carries the location and arg 1 the branch. After the call, arg 5 equal to "0"
        // means rejected and arg 6 holds the message to show. If the call throws, the error is
        // only logged and the args are still read.
        EclipseSubroutine validLocSubr = new EclipseSubroutine("PRD.LOCATION.DB.CHECK", 7);
        validLocSubr.setArg(0, xdockLocationInput.getID());  // Loc
        validLocSubr.setArg(1, branch.getID());              // Branch
        try {
            validLocSubr.call();
        } catch (SessionException ex) {
            LOGGER.error("There was an error calling PRD.LOCATION.DB.CHECK", ex);
        }

        if (validLocSubr.getArg(5).equals("0")) {
            String error = validLocSubr.getArg(6);
            EclipseOptionPane.showErrorMessage("invalidLocation", this, error);
        }
        else{
            locationOk = true;
        }
        return locationOk;
    }
    
    @Override
    protected int saveImpl(){
        
        // Returns 3 after a successful write, otherwise 0.
        int reasonRetVal = 0;
        EDynArray newRecord = getNewRecord();
        
        StringBuffer reason = new StringBuffer ();
        int yesNo = EclipseOptionPane.showReasonForChangeDialog("reasonDialogScreen",this,false,reason);
        if (yesNo == EclipseOptionPane.YES_OPTION){
             
            String key = fieldKey;
            String changeReason = reason.toString();
            // Replaces an empty reason with "**" so the write always carries some reason text.
            if (changeReason.equals ("")){
                changeReason = "**";
            }

            // Writes to CONTROL.BR under the current branch key, using the record read at load
            // time as the old record.
            String errMsg = Tools.updateRecord(this,key,newRecord,getOldRecord(),false, changeReason , "CONTROL.BR",false,true);
            if (!errMsg.equals("")){
                reasonRetVal = 0;
                String message = "Control file could not be updated: " + errMsg;
                EclipseOptionPane.showMessageDialog("ErrDialog", null, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
                LOGGER.error(message);
            }
            else{
                reasonRetVal = 3;
            }
            changed = false;
        }
        else if (yesNo == EclipseOptionPane.NO_OPTION){//can't change the branch

            // Declining clears the table. If the branch field still shows the loaded branch, it is
            // blanked so the user must pick again.
            clearDialog(false);
            if (branch.getID().equals(branchString)) {
                branch.setID("");
                branch.setDisplayString("");
            }
            branch.requestFocus();
            changed = false;
        }
        
        return reasonRetVal;
        
    }
    
    /**
   *@return a new EDynArray reading from Control.BR
   */
  public EDynArray getDbRecord(){
      
      EDynArray record = new EDynArray();

      if (!fieldKey.equals("")){
          record = Tools.readRecord("CONTROL.BR", fieldKey);
          // A branch without a record yet starts empty.
          if (record == null)
              record = new EDynArray();
          // Becomes the baseline that saveImpl hands to Tools.updateRecord.
          oldRecord = new EDynArray(record);
      }
      else {
          // With no branch key there is nothing to read, so the table is emptied and an empty
          // record is returned.
          clearDialog(false);
      }
      return record;
      
  }
    

   @Override
   public EDynArray getNewRecord(){
          
       EDynArray newRecord = new EDynArray();
            
       
       // Rows with a blank status are skipped, and rowCont advances only for kept rows, so the
       // lists stay packed. For example, rows (S,3), (blank,5), (W,2) save statuses S,W and days
       // 3,2.
       int rowCont = 1;
       
       for(int i = 1 ; i <=  table.getRowCount(); i++){
           if(!table.getIDValueAt(i-1, 0).toString().trim().isEmpty()){
               newRecord.set(1, rowCont, table.getIDValueAt(i-1, 0).toString());
               newRecord.set(2, rowCont, table.getIDValueAt(i-1, 1).toString());
               rowCont++;
           }
       }
       newRecord.set(3, xdockLocationInput.getID().toString());
       // Stored inverted: checked saves blank, unchecked saves Y, mirroring setData.
       newRecord.set(4, xdockTransfersAllowed.isSelected()?"":"Y");

       return newRecord;
   }
    
   /**
    * @param branch
    * @return an index to the given EDynArray for the given branch
    */
   protected int getBranchIndex(String branch){
       // Scans subvalue 1 of each attribute-1 value for an exact match and returns its 1-based
       // position. With no match it returns the next free slot; for example, two entries and no
       // match give 3.
       int index = 0;
       int count = newRecord.dcount(1);
       
       for (int i = 1; i <= count; i++) {
          
           String val = newRecord.toString(1, i, 1);
           if (val.equals(branch)) {
               index = i;
               break;
           }
       }
       
       if (index == 0) {
           index = count + 1; //get index for new entry
       }
       
       return index;
       
   }
   
   
   @Override
   public EDynArray getOldRecord(){
      //from the db
       if (oldRecord == null){
           oldRecord = new EDynArray();
       }
       return oldRecord;
  }
   
   /**
    * Only the table is emptied; the location field and checkbox keep their values until setData
    * overwrites them.
    */
   protected void clearDialog(boolean enable){
       table.clearTable();
       saveButton.setEnabled(false);
   }
   
   @Override
   /**
    * Brings up the log for the current branch's record.
    */
   protected void viewLog() {
       // The log is opened only once a branch key exists; it is keyed to the same CONTROL.BR
       // record that saveImpl writes.
       if (!fieldKey.equals("")) {
           MaintenanceLog maintLog = new MaintenanceLog("CONTROL.BR", fieldKey, "Cross Dock Settings Log");
           EclipseWindowController.showDialog(this,maintLog, true);
       }
   }

   @Override
   public void tableRowChanged(TableRowEvent evt){
       // Row additions and removals count as edits, just like cell changes.
       changed = true;
       saveButton.setEnabled(true);
   }
   
}
