/*
 * Edits a two-column code and description control record in a table and saves it back through
 * Tools.updateRecord. buildUI creates the table and loads it from the old record, which stays in
 * the record field as the baseline for spotting changes. Each cell edit runs a uniqueness check on
 * the edited code, then compares the rebuilt record with that baseline to enable saving. Deletions
 * are confirmed through verifyDeleteability. saveImpl rejects rows that have a description but no
 * code, asks for a change reason and writes the compacted record.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ValidTypes extends ControlRecordEditor 
        implements TableInputChangeListener, ListSelectionListener,
        DeleteabilityVerifier {

    /**
     * Created in buildSelectionPanel, which buildUI calls before setTableData fills it.
     */
    protected EclipseTable table;
    /**
     * Record loaded at setup; inputValueChanged compares the rebuilt record against it, and
     * saveImpl passes it to Tools.updateRecord as the old record.
     */
    protected EDynArray record;
    /**
     * Set by edits that alter the record and by confirmed deletions, and cleared only after a
     * successful update; saveImpl writes nothing while it is false.
     */
    protected boolean changed = false;
    /**
     * Index of the selected row, kept by valueChanged; it is -1 when nothing is selected, which
     * skips the uniqueness check.
     */
    protected int lastRow = 0;
    private static final Logger LOGGER = Logger.getLogger(
            CustInvConsolidationParams.class);
    
    @Override
    protected JPanel buildUI() {
        // initialize the selection table
       
        JPanel editPanel = new JPanel(new BorderLayout());
        // Saving starts disabled and is enabled only once an edit or a deletion changes the data.
        saveButton.setEnabled(false);
       
        editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);

        setTableData();
        
        return editPanel;
        
    }
    
    protected JPanel buildSelectionPanel() {
        
        JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
        String col1Heading = "Code";
        int col1Limit = 5;
        String col2Heading = "Description";
        int col2Limit = 50;
        
        // "PRD.COMM" table structure requires different headings and
        // input lengths
        if (controlID.equals("VALID.PRD.COMM")) {
            // VALID.PRD.COMM allows 20 characters in the code column and 12 in the second column;
            // every other control ID gets 5 and 50.
            col1Heading = "Commodity Code";
            col1Limit = 20;
            col2Heading = "Short Code";
            col2Limit = 12;
        }
       
        setHelpID(controlID);
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createInputTableColumn(
            col1Heading, null, col1Limit, false, false, true, col1Limit);
        cols[1] = TableColumnFactory.createInputTableColumn(
            col2Heading, null, col2Limit, false, false, true, col2Limit);
               
        table = new EclipseTable(cols, true);
        // This object listens for cell edits, deletion checks and selection changes; the selection
        // listener keeps lastRow, which inputValueChanged relies on.
        table.addTableInputChangeListener(this);
        table.setDeleteabilityVerifier(this);
        table.setHelpID("levelTable");
        table.setEnterToTabMap();
        table.getSelectionModel().addListSelectionListener(this);

        table.setBorder(BorderFactory.createLineBorder(Color.gray));
        selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

        // Remove button goes in the button panel, not here!
        EButton b = new EButton("removeButton", "Remove");
        b.setMnemonic('R');
        b.addActionListener(this);
        // The button's events come back to actionPerformed, which deletes the selected row.
        buttonPanel.add(b);
       
        return selectionPanel;
        
    } // buildSelectionPanel()
    
    protected void setTableData() {
        // Populate the table with the existing data
        record = getOldRecord();
        EDynArray data = new EDynArray();
        // Attribute 1 holds the codes and attribute 2 the descriptions as parallel values, and
        // value i of each becomes row i; codes A and B with descriptions x and y become rows (A,
        // x) and (B, y).
        int count = record.dcount(1);
        if (count > 0) {
            for (int i = 1; i <= count; i++) {
                data.set(i, 1, record.toString(1, i));
                data.set(i, 2, record.toString(2, i));
            }
        }
        table.setData(data);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        
        int row;
      
        String cmd = ev.getActionCommand();
      
        if (cmd.equals("Remove")) {
            // remove the selected item from the table
            row = table.getSelectedRow();
            table.deleteRow(row, false);
        } else {
            // Any other command is left to the superclass.
            super.actionPerformed(ev);
        }
       
    } // actionPerformed()
    
    @Override
    public boolean verifyDeleteability(int row) {

        boolean ok = false;
        String message;
      
        if (row > -1) {
            String value = table.getDisplayValueAt(row, 0).trim();
            // ans starts at 6, the only value the check below accepts, so a row with a blank code
            // is deleted without a prompt; a non-blank code needs the dialog to return 6.
            int ans = 6;
            if (!value.equals("")) {
                message = "Do you want to delete the entry for \"" + value 
                          + "\"?";
                ans = EclipseOptionPane.showYesNoCancelDialog("deleteOption", 
                                                              this, message);
            }
            if (ans == 6) {      
                // A confirmed deletion counts as a change, so saving is enabled even though no
                // cell was edited.
                changed = true;
                saveButton.setEnabled(true);
                ok = true;
           }
        }
       
        return ok;
        
    } // verifyDeleteability()

    @Override
    public void inputValueChanged(TableInputChangeEvent ev) {
      
        String code;
      
        // confirm uniqueness
        int count = table.getRowCount();
        // lastRow, the selected row, is taken as the edited row; an empty table or no selection
        // skips the check.
        if (count > 0 && lastRow > -1) {
            String value = table.getDisplayValueAt(lastRow, 0).trim();
            for (int i = 0; i < count; i++) {
                code = table.getDisplayValueAt(i, 0).trim();
                // Fails when another row has the same code ignoring case, or when the edited code
                // is blank and any other row exists. If row 0 holds "AB" and row 2 is edited to
                // "ab", row 2 gets its old value back. A blank code in a one-row table passes,
                // because no other row is checked.
                if ( (i != lastRow) && (code.equalsIgnoreCase(value) 
                        || value.equals(""))) {
                    // restore the previous value of the edited cell
                    EclipseOptionPane.showMessageDialog("ErrDialog", this, 
                            "Codes must be unique and non-blank",
                            getTitle(), JOptionPane.ERROR_MESSAGE);
                    String oldId = ev.getOldID();
                    String oldVal = ev.getOldDisplayString();
                    // The display text and the underlying ID are both put back, then the cell is
                    // reselected so the user can try again.
                    table.setDisplayValueAt(oldVal, lastRow, 0, false);
                    table.setIDValueAt(oldId, lastRow, 0, false);
                    table.selectCellAt(lastRow, 0);
                    break;
                } // if duplicate or blank
            } // checking each row
        } 
        // Runs even after a rejected edit; saving is enabled only if the rebuilt record differs
        // from the loaded one, and this step never clears changed.
        if (!getNewRecord().equals(record)) {
            saveButton.setEnabled(true);
            changed = true;
        }

    } // inputValueChanged()

    @Override
    public void valueChanged(ListSelectionEvent ev) {
       
        lastRow = table.getSelectedRow();
        
    }

    @Override
    protected int saveImpl() {

        // Returns 3, the same value as after a successful update, so with no changes there is no
        // reason prompt and no write.
        if (!changed) {
            return 3;
        }

        // look for a row that has a description but no code
        int row = checkRecord();
        if (row != -1) {
            String message = "One or more codes is missing from the table.\n"
                + "All codes must be present to save.";
            EclipseOptionPane.showMessageDialog("blankErrDialog", this, 
                message, getTitle(), JOptionPane.ERROR_MESSAGE);
            table.selectCellAt(row, 0);
            return 0;
        }
        
        EDynArray newRecord = getNewRecord();
        // prompt for change reason
        StringBuffer reason = new StringBuffer();
        int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(
                "reasonDialogScreen", this, false, reason);
        // Any other dialog result is returned as it is, and nothing is written.
        if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
            String changeReason = reason.toString();
            if (changeReason.equals("")) {
                // An empty reason is replaced with "**" so the update never gets a blank reason.
                changeReason = "**";
            }

            
            
            String errMsg = Tools.updateRecord(this, controlID, 
                newRecord, record, false, changeReason, "CONTROL", false, true);
            // A non-empty message is shown and logged and makes the result 0, while changed stays
            // set so the user can save again.
            if (!errMsg.equals("")) {
                reasonRetVal = 0;
                String message = "Control file could not be updated: " + errMsg;
                EclipseOptionPane.showMessageDialog("ErrDialog", this, 
                    message, getTitle(), JOptionPane.ERROR_MESSAGE);
                LOGGER.error(message);
            }
            else {
                // Clearing changed makes a later save with no new edits return 3 at once.
                changed = false;
                reasonRetVal = 3;
            }
        } // if the user clicked OK for change reason

        return reasonRetVal;
        
    } // saveImpl()
     
    @Override
    public EDynArray getNewRecord() {
        
        String code;
        EDynArray newRecord = new EDynArray();
        EDynArray data = table.getData();
        // Rows with a blank code are skipped and the rest are packed from position 1; rows (A, x),
        // (blank, y), (B, z) give codes A, B and descriptions x, z. A description on a blank-code
        // row is lost here, which is why saveImpl checks for such rows first.
        int count = data.dcount();
        int index = 1;
      
        if (count > 0) {
            for (int i = 1; i <= count; i++) {
                code = data.toString(i, 1, 1).trim();
                if (! code.isEmpty()) {
                    newRecord.set(1, index, code);
                    newRecord.set(2, index++, data.toString(i, 2, 1).trim());
                }
            }
        }
        
        return newRecord;
        
    } // getNewRecord()
  
    public int checkRecord() {
      
        // Indexes are 0-based table rows, which saveImpl passes straight to selectCellAt.
        int count = table.getRowCount();
        String code;
        String desc;
      
        if (count > 0) {
            for (int i = 0; i < count; i++ ) {
                code = table.getDisplayValueAt(i, 0).trim();
                desc = table.getDisplayValueAt(i, 1).trim();
                if (code.isEmpty() && ! desc.isEmpty()) {
                    // blank code
                    return i;
                }
            } // check for blanks
        } // if there is table data

        return -1; // all is well
        
    } // checkRecord()


   
} // class ValidTypes
