/*
 * Defines a per-branch editor table with a read-only Branch column and five input columns, one per
 * document type, which all share one Validation. When the frame opens it names the programs used
 * to get and put the assignments and then loads the table.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

public class AssignPrinterType extends BranchSpecificEditor {

    @Override
    protected EclipseTableColumn[] getTableColumns() {

        // This one Validation instance is passed to all five input columns, so they all accept the
        // same set of values.
        Validation val = new Validation("D:,Laser,Dot Matrix,None", "");

        EclipseTableColumn[] cols = new EclipseTableColumn[6];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);
        cols[1] = TableColumnFactory.createInputTableColumn("Acknowledgement", val, (short) 12, true, false, true, 17);
        cols[2] = TableColumnFactory.createInputTableColumn("Pick Ticket", val, (short) 12, true, false, true, 17);
        cols[3] = TableColumnFactory.createInputTableColumn("Ship Ticket", val, (short) 12, true, false, true, 17);
        cols[4] = TableColumnFactory.createInputTableColumn("Transfer", val, (short) 12, true, false, true, 17);
        cols[5] = TableColumnFactory.createInputTableColumn("Work Ticket", val, (short) 12, true, false, true, 17);

        return cols;
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        // Both program names are assigned before setTableData is called in this method.
        dataGetProgram = "JAVA.GET.PTR.ASSIGNMENTS";
        dataSetProgram = "JAVA.PUT.PTR.ASSIGNMENTS";
        setTableData();
    }

}
