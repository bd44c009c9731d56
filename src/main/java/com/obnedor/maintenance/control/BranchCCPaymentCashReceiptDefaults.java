/*
 * Edits per-branch host settings (deposit branch, bank, G/L account to credit and comment) for the
 * branches picked in a branch/territory field, loading them into an editable table and sending the
 * table back with a reason for change. Table edits set hasChanged, and the Save button, closing
 * the window and switching branches all pass through saveDataValidations. That method returns 0 to
 * stop the current action, 1 to go on without saving, and 3 after a save. saveData reports host
 * errors back to it through the shared saveFailed flag rather than a return value.
 */
package com.obnedor.maintenance.control;

import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlBranchMaint;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

public class BranchCCPaymentCashReceiptDefaults extends ContentPane implements InputChangeListener, TableInputChangeListener, ActionListener, ControlParameterEditor { 

  /**
   * constructor
   */
  public BranchCCPaymentCashReceiptDefaults(String id, String disp, EDynArray cmp_rec) {
    // The no-argument constructor passes null for all three, which initValues later replaces.
    cmp_id = id;
    display = disp;
    this.cmp_rec = cmp_rec;
  }
  
  public BranchCCPaymentCashReceiptDefaults(){
    this(null, null, null);
  }
  
   public void initContent() {
     // Its string form becomes the branch field's ID under the ALL label and is also the key for
     // the first table load.
     allBranches = BranchTerritoryList.getBranchList(1, -1, false);
     setTitle(display);
     branch_table = initLower();
     setLayout(new BorderLayout());
     add(initUpper(), BorderLayout.NORTH);
     add(branch_table.getScrollContainer(),BorderLayout.CENTER);
     add(initButtonPanel(),BorderLayout.SOUTH);
     refreshTableData(allBranches.toString());
   }
   

   private InputPanel initUpper() {
     InputPanel retVal = new InputPanel();
     branch_field = new BranchInputField("Branch/Territory", 1, true, true);
     branch_field.addInputChangeListener(this);
     branch_field.setDisplayString("ALL");
     branch_field.setID(allBranches.toString());
     retVal.add("Branch/Territory", 'B', branch_field);
     return retVal;   
   }
   
   
   private EclipseTable initLower() {
     new_bank_validation=new BankBranchValidation();
     new_bank_validation.setBranch("");
     // The selected branch ID is appended after the tilde whenever the branch field changes.
     gl_val = new Validation("S:VERF.GL,ARM~","TGENLED;X;3;3");

        
     // Index 0 is the branch (BRANCH_COL), and index 1 is the deposit branch that Set All and
     // Clear All write.
     EclipseTableColumn [] columns = { TableColumnFactory.createBranchColumn("Branch", false,  4, true, true ,10),                                
                                       TableColumnFactory.createBranchColumn("Deposit Branch", true, 4, false, true, 10),
                                       TableColumnFactory.createInputTableColumn("Bank", new_bank_validation, -1, true, false, true, 6),
                                       TableColumnFactory.createInputTableColumn("G/L Account to Credit", gl_val, -1, true, false, true, 6),
                                       TableColumnFactory.createInputTableColumn("Comment", null, -1, true, false, true, 6),
                                       };       
     EclipseTable table = new EclipseTable(columns, false, true);
      table.addTableInputChangeListener(this);
     table.setHelpID("branchccTable");
     // Both focus events reset defLeadTimeFocus, which showLog reads to choose the log record;
     // temporary focus changes leave it alone.
     table.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
           if (!e.isTemporary()) {
             defLeadTimeFocus = false;
           }
         }

         public void focusGained(FocusEvent e) {
           if (!e.isTemporary()) {
             defLeadTimeFocus = false;
           }
         }
       });
     table.setSortOnChange(true);
     return table;

  }
  
  public void inputValueChanged(TableInputChangeEvent evt) {
    // Any cell edit marks the table dirty; branch switches and closing check this flag before
    // dropping or sending rows.
    hasChanged=true;
  }
  //Button Panel


  private RowPanel initButtonPanel() {
    
    RowPanel buttonPanel = new RowPanel();
    
    clearAllButton = new EButton("clearAll", "Clear All");
    clearAllButton.addActionListener(this);
    clearAllButton.setMnemonic(KeyEvent.VK_C);
    
    setAllButton = new EButton("setAll", "Set All");
    setAllButton.addActionListener(this);
    setAllButton.setMnemonic(KeyEvent.VK_S);
    
    logButton = new EButton("log", "Log");
    logButton.addActionListener(this);
    logButton.setMnemonic(KeyEvent.VK_L);
    
    saveButton = new EButton("save", "Save");
    saveButton.addActionListener(this);
    saveButton.setMnemonic(KeyEvent.VK_A);
    
    closeButton = new EButton("close", "Close");
    closeButton.addActionListener(this);
    closeButton.setMnemonic(KeyEvent.VK_E);
    
    buttonPanel.add(clearAllButton);
    buttonPanel.add(setAllButton);
    buttonPanel.add(logButton);
    
    buttonPanel.add(saveButton);
    
    buttonPanel.add(closeButton);
        
    return buttonPanel;
  }
  
  private void refreshTableData(String branchID){
    EDynArray branchesData = null;
    //Update the Branch Table:
    EclipseSubroutine sub = new EclipseSubroutine("CTRL.BR.CCPAYMENTS.CR.GET",2);
    sub.setArg(0, branchID);
    try {
      sub.call();
      branchesData = new EDynArray(sub.getArg(1));
    } catch (SessionException e) {
      String addlInfo = ErrorLogDialog.showDialog(this, "Could not communicate with host to retrieve the branches",
          ControlBranchMaint.class.getName(), e);
      LOGGER.error(this, e, addlInfo);
    }
    // If the host call fails, branchesData stays null and the table is given null.
    branch_table.setData(branchesData);

  }
  
  public void initValues(String id, String disp, EDynArray cmp_rec, boolean viewOnly ) { 
    // showLog later uses cmp_id and entry 1 of cmp_rec.
    cmp_id=id;
    display= disp;
    this.cmp_rec = cmp_rec;
    EclipseSubroutine ctrlMaintGetData = new EclipseSubroutine("CONTROL.MAINT.GET.DATA", 5);
    ctrlMaintGetData.setArg(0, id);
    try {
      ctrlMaintGetData.call();
      
    } catch (SessionException e) {
      String msg = "Could not communicate to the host to get control data.";
      String addlInfo = ErrorLogDialog.showDialog(this,msg,CutTicketPrintOptions.class.getName(),e);
      LOGGER.error(this,e,addlInfo);
    }    

  }
  
  public void actionPerformed (ActionEvent evt) {
    // Buttons are told apart only by the action command text, so these literals must match what
    // the buttons report.
    String cmd = evt.getActionCommand();
    if (cmd.equals("Save")) {
      // The result is ignored; a cancelled or failed save leaves the change flags set, while
      // answering No clears them.
      saveDataValidations();
    }
    else if (cmd.equals("Close")) {      
      setReturnValue(CANCEL_OPTION);
      closeWindow();
    }
    else if (cmd.equals("Set All")) {      
      setAll();      
    }
    else if (cmd.equals("Clear All")) {
      clearAll();      
    }
    else if (cmd.equals("Log")){
      showLog(defLeadTimeFocus);
    }
  }
  
  private void setAll(){
    int row_ct = branch_table.getRowCount();
    // Needs a selected row with a non-blank deposit branch in column 1; for example, if the
    // selected row holds 200, every row's deposit branch becomes 200.
    if (branch_table.getSelectedRow() < 0){
      return;
    }
    Object value = branch_table.getValueAt(branch_table.getSelectedRow(), 1);
    if (value.toString().trim().equals("")){
      return;
    }
    for (int row=0;row<row_ct;row++){
      branch_table.setValueAtAbsolute(value,row,1,true);
    }
  }
  
private void clearAll(){
    int row_ct = branch_table.getRowCount();
    for (int row=0;row<row_ct;row++){
      branch_table.setValueAtAbsolute("",row,1,true);
    }
  }
private void showLog(boolean logOfDefLedTime) {
  MaintenanceLog maintLog;
  // With the flag set, the log covers the CONTROL record; otherwise it covers CONTROL.BR keyed by
  // component ID, a tilde and the branch ID, so ID X with branch 100 gives X~100.
  if (defLeadTimeFocus) {
    maintLog = new MaintenanceLog("CONTROL", cmp_id, cmp_rec.get(1).toString()); 
  }
  else {
    maintLog = new MaintenanceLog("CONTROL.BR",cmp_id + "~" + branch_field.getID(),cmp_rec.get(1).toString());
  }
  EclipseWindowController.showDialog(this,maintLog,true);
}

  
  public boolean windowCloseAllowed() {
    // A result of 3 means saved, so the return value becomes OK and the window closes; 0 keeps it
    // open; 1 falls through and closes.
    if (hasChanged || defLeadTimeChanged) {
      int response  = saveDataValidations(); 
      if (response == 3) {
        setReturnValue(OK_OPTION);
        return true;
      }
      else if (response == 0) {
        setReturnValue(CANCEL_OPTION);
        return false;
      }
    }
    return true;
  }

  private int saveDataValidations(){
    if (hasChanged || defLeadTimeChanged) {      
      
      int ans = EclipseOptionPane.showSaveDialog("",this);
      if (ans == EclipseOptionPane.CANCEL_OPTION){
        return 0;
      }
      // Any other answer, such as No, discards the pending changes by clearing both flags.
      if (ans != EclipseOptionPane.YES_OPTION){
        hasChanged=false;
        defLeadTimeChanged=false;
        return 1;
      }
      else{
        StringBuffer reason = new StringBuffer();
        int promptValue=EclipseOptionPane.showReasonForChangeDialog("ReasonForChange",this,false,"",reason,2);
        // The change is saved only after a reason is given (3). Cancelling the reason prompt (0)
        // keeps both change flags.
        if (promptValue== EclipseOptionPane.OK_OPTION){
          // saveData only sets this flag on a host error, so it must be reset before each attempt.
          saveFailed = false;
          saveData(reason.toString());
          if (saveFailed) {
            return 0;
          }
          hasChanged=false;
          defLeadTimeChanged=false;
          return 3;
          }
          else if (promptValue == EclipseOptionPane.CANCEL_OPTION){
            return 0;
          }
      }
           
    }
    // Also reached when the reason prompt returns neither OK nor Cancel, and then both flags stay
    // set.
    return 1;
  }

  


private void saveData(String reason) {

  EclipseSubroutine ctrlMaintSaveData = new EclipseSubroutine("CTRL.BR.CCPAYMENTS.CR.UPD", 2);
    // Only table edits are sent: when just defLeadTimeChanged is set, no host call is made,
    // saveFailed stays false, and the caller treats this as saved.
    if (hasChanged) {
        ctrlMaintSaveData.setArg(0, branch_table.getData());
        ctrlMaintSaveData.setArg(1, reason);
    }
    else {
      return;
    }
  
  try {
    ctrlMaintSaveData.call();
  } catch (SessionException e) {    
    String msg = "Could not communicate to the host to get control data.";
    String addlInfo = ErrorLogDialog.showDialog(this,msg,CutTicketPrintOptions.class.getName(),e);
    LOGGER.error(this,e,addlInfo);
    // The caller then returns 0 and keeps the change flags, so the edits stay pending.
    saveFailed = true;
  }
}
 
  public void inputValueChanged(InputChangeEvent evt) {
    if (evt.getSource() == branch_field) {
     gl_val.setValidationString("S:VERF.GL,ARM~"+evt.getNewID());
      // On 0 the field reverts to its old ID and label so it keeps matching the table; otherwise
      // the table reloads for the new selection.
      if (hasChanged){
        int ans = saveDataValidations();
        if (ans == 0) {
          branch_field.setID(evt.getOldID());
          branch_field.setDisplayString(evt.getOldDisplayString());
        }
        else {
          refreshTableData(branch_field.getID());
        }
      }      
      else {
        refreshTableData(branch_field.getID());
      }
    }    
      
  }   
  
  public void frameOpened(EclipseFrameEvent evt) {
    // Only windowCloseAllowed sets OK, and only after a successful save.
    setReturnValue(CANCEL_OPTION);
  }
  

  private BranchInputField branch_field;
  private EclipseTable branch_table;
  private EButton clearAllButton;
  private EButton setAllButton;
  private EButton logButton;
  private EButton saveButton;
  private EButton closeButton;
  private BankBranchValidation new_bank_validation;
  private Validation gl_val;
  private EDynArray allBranches;
  /**
   * Cleared only when changes are saved or discarded.
   */
  private boolean hasChanged = false;
  private boolean defLeadTimeChanged = false;
  private boolean defLeadTimeFocus = false;
  private boolean saveFailed = false;
  private String cmp_id; 
  private String display; 
  private EDynArray cmp_rec;
  private static final Logger LOGGER = Logger.getLogger(CutTicketPrintOptions.class.getName());
  /**
   * Passed to setReturnValue to tell the caller whether a save took place.
   */
  public static final String OK_OPTION = "OK";
  public static final String CANCEL_OPTION = "Cancel";
  public static final int BRANCH_COL = 0;

}
