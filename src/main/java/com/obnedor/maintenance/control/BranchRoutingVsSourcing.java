/*
 * Extends BranchSpecificEditor with a three-column table per branch: a read-only branch, a type of
 * R or S, and a sourcing status chosen from eight codes. On open it names the host programs that
 * read and write rows, loads the table and installs itself as the editability verifier. The status
 * cell is then editable only for rows whose type is set and does not start with R, and changing a
 * row's type to anything but S blanks its status.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

/**
 * A subclass of BranchSpecificEditor for setting the Routing vs. Sourcing parameter for each branch.
 */
public class BranchRoutingVsSourcing extends BranchSpecificEditor implements EditabilityVerifier {

    protected EclipseTableColumn[] getTableColumns() {
        // Row 1 of statusArr holds each status's first letter as its ID and row 2 holds the full
        // label, both indexed from 1; for example, "B-Bid" becomes ID B shown as B-Bid.
        EDynArray statusArr = new EDynArray();
        String[] statuses = {"A-Ship When Available", "B-Bid",
                             "C-Call When Complete", "H-Ship When Complete",
                             "L-Call When Available", "M-Ship Item Complete",
                             "S-Ship When Specified", "W-Call When Specified"};
        for (int i = 0; i < statuses.length; i++) {
            statusArr.set(1, i+1, statuses[i].substring(0, 1));
            statusArr.set(2, i+1, statuses[i]);
        }
        EDynArray typeDisplay = new EDynArray("R - Routing\u00fdS - Sourcing");
        EDynArray typeIds = new EDynArray("R\u00fdS");
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);        
        cols[1] = TableColumnFactory.createInputTableColumn("Type", new DataValidation
            (typeIds, typeDisplay), 12, true, false, true, 10);
        cols[2] = TableColumnFactory.createInputTableColumn("Sourcing Status", new DataValidation
            (statusArr.get(1), statusArr.get(2)), 25, true, false, true, 40);
        return cols;
    }

    /**
     * Names the host read and write programs before setTableData runs, then registers this editor
     * so verifyEditability is asked about each cell.
     */
    public void frameOpened(EclipseFrameEvent evt) {
        dataGetProgram = "JAVA.GET.ROUTE.SOURCE.BR";
        dataSetProgram = "JAVA.PUT.ROUTE.SOURCE.BR";
        setTableData();
        table.setEditabilityVerifier(this);
    }
    
    /**
     * A type change to anything other than S blanks that row's status; for example, switching S to
     * R clears a status of B. Every edit enables Save and sets the inherited changed flag.
     */
    public void inputValueChanged(TableInputChangeEvent ev) {
        if (ev.getColumn() == 1 && !ev.getNewID().equalsIgnoreCase("S")) {
            table.setValueAt("", ev.getRow(),2);
        }
        saveButton.setEnabled(true);
        changed = true;
    }

    /**
     * Locks the status column when the row's type is blank or starts with R; every other cell is
     * reported editable, though column 0 is created read-only.
     */
    public boolean verifyEditability(int row, int col) {
        if (col == 2) {
            String type = table.getIDValueAt(row, 1);
            if (type.isEmpty() || type.substring(0, 1).equalsIgnoreCase("R")) {
                return false;
            }
        }
        return true;
    }
}
