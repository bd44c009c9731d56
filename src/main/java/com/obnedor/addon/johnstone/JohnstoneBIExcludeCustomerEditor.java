/*
 * Edits a control record holding a list of customer IDs excluded from BI, shown as a one-column
 * table. buildUI creates the table and then calls buildData, which fills it from the
 * JS.BI.EXCLUDE.CUS record and keeps a copy of the original values. Each cell edit is checked
 * against the other rows, and a duplicate is blanked. saveImpl asks for a reason and writes the
 * rows from getNewRecord together with the original copy.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.control.ControlRecordEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import javax.swing.JPanel;

public class JohnstoneBIExcludeCustomerEditor extends
		com.obnedor.maintenance.control.ControlRecordEditor {


    protected EclipseTable table;    
    /**
     * Set when an edit is accepted, meaning it was not a duplicate.
     */
    protected boolean changed;
    private EDynArray controlRec;
    /**
     * First subvalues of the record as read, passed to updateRecord as the original record.
     */
    private EDynArray origControlRec;
    /**
     * The same conversion is used by the cell validation and by the control-record read.
     */
    private static final String conversion = "TENTITY;X;1;1";

    @Override
    protected JPanel buildUI() {
        InputPanel myPanel = new InputPanel();
        // Must run before buildData, which fills the table that createTable creates.
        createTable();
        myPanel.add(table.getScrollContainer());
        this.setTitle("Johnstone BI Exclude Customer");
        buildData();
        myPanel.add(table.getScrollContainer());

        return myPanel;
    }
    
    private void createTable() {
        EclipseTableColumn[] column = new EclipseTableColumn[1];
        
        // In view-only mode the column cannot be edited and has no validation.
        if (!this.viewOnly)
        {
            column[0] = TableColumnFactory.createInputTableColumn("",
                    Validation.getValidation("S:VERF.CUS.ID", conversion), 35, true, false, true, 35);
        }
        else
        {
            column[0] = TableColumnFactory.createReadOnlyColumn("", false);
        }
        
        table = new EclipseTable(column, true, true, false);
        table.addTableInputChangeListener(this);
        table.setHelpID("johnstoneTable");
    }
    
    protected void buildData() {
        EDynArray tblData = new EDynArray();
        controlRec = Tools.readControlRecord("JS.BI.EXCLUDE.CUS", conversion);
        
        // A missing record is replaced by an empty array so the rest of the method has an object
        // to work on.
        if (controlRec == null) {
            controlRec = new EDynArray();
        }
        
        origControlRec = new EDynArray();

        int ct = controlRec.dcount(1);
        
        // Positions are 1-based: value i of attribute 1 becomes table row i, and only its first
        // subvalue goes into the original copy.
        for (int i=1; i<=ct; i++) {
            tblData.set(i, controlRec.get(1, i));
            origControlRec.append(1, i, controlRec.get(1, i, 1));   //original validated values to compare for save
        }
        
        table.setData(tblData);
        
    }

    @Override
    public EDynArray getNewRecord() {
        EDynArray retVal = new EDynArray();
        
        // The last table row is left out. For example, with 4 rows, only rows 0 to 2 are written.
        for (int i = 0; i < table.getRowCount() - 1; i++) {
            retVal.append(1, table.getIDValueAt(i, 0));
        }

        return retVal;
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        int row = e.getRow();
        int col = e.getColumn();
        
        // A duplicate clears the cell without setting changed; otherwise the new ID and display
        // text are stored and changed is set.
        if (checkDups(e.getNewID(), row)) {
            table.setValueAtAbsolute("", row, col, false);
        } else {
            table.setIDValueAt(e.getNewID(), row, col, false);
            table.setDisplayValueAt(e.getNewDisplayString(), row, col, false);
            changed = true;
        }
    
    }

    @Override
    protected int saveImpl() {
        // Ask for a reason for change, then write the control record
        StringBuffer reason = new StringBuffer();
        int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("", this, false, reason);
        if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
            String changeReason = reason.toString();
            // An empty reason is replaced by "**" before the record is written.
            if (changeReason.equals("")) {
                changeReason = "**";
            }
            Tools.updateRecord(this, controlID, getNewRecord(), origControlRec, false, changeReason, "CONTROL", false, true);
            // After a write the method returns 3; any other dialog answer is returned unchanged.
            reasonRetVal = 3;
        }
                
        return reasonRetVal;
    }
    
    private boolean checkDups(String custId, int row) {
        String msg = "";
        int totCnt = table.getRowCount();
        
        // Null or empty IDs are never treated as duplicates, so a cell can always be cleared.
        if (custId != null && !custId.isEmpty()) {
            for (int chkRow = 0; chkRow < totCnt; chkRow++) {
                // Compares against the column 0 ID of every other row and stops at the first
                // match, showing the error and returning true.
                if (custId.equals(table.getIDValueAt(chkRow, 0)) && (chkRow != row)) {
                    msg = table.getDisplayValueAt(row, 0) + " has already been added to the BI Exclusion list.";
                    EclipseOptionPane.showErrorMessage("customerEntryError", this, msg);
                    return true;
                }
            }
        }
        
        return false;
    }
}
