/*
 * Lets users map Web Integration client identifiers to sales sources in a two-column editable
 * table backed by a control record. Field 1 of the record holds the identifiers and field 2 the
 * sales sources, as parallel values. buildUI creates the table and fills it through display from
 * getOldRecord. On save, saveImpl calls saveData, which first runs validateSetup, then has
 * getNewRecord rebuild both fields from the non-blank rows and passes them with the old record to
 * Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Control Record for Web Integration client Sales Sources
 */
public class WebIntegrationSalesSourceSetup extends ControlRecordEditor {

    private EclipseTable table;

    @Override
    protected JPanel buildUI() {
        JPanel panel = new JPanel(new BorderLayout());

        EclipseHtmlLabel descriptionField = new EclipseHtmlLabel();
        descriptionField.setText("Use this Control Record to setup Sales Sources for Web Integration:" +
                                 " <ul><li><b>Client Identifier:</b> Description of Web Integration client.</li>" +
                                 "<li><b>Sales Source:</b> The Sales Source to assign to Web Integration client.</li></ul>");

        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createInputTableColumn("Client Identifier", null, -1, false, false, 20);
        // Only the sales source column is checked against GL.SALES.TYPE; the client identifier
        // accepts free text.
        cols[1] = TableColumnFactory.createInputTableColumn("Sales Source", new ControlValidation("GL.SALES.TYPE"), -1, false, false, 20);
        table = new EclipseTable(cols);
        table.setEnterToTabMap();
        table.setHelpID("webIntegrationTable");

        //Fill details into pane
        panel.add(descriptionField, BorderLayout.NORTH);
        panel.add(table.getScrollContainer(), BorderLayout.CENTER);
        //Display existing map data
        display();

        return panel;
    }

    private void display() {
        EDynArray tableData = new EDynArray();
        EDynArray dataRec = getOldRecord();
        // The row count comes from the number of delimited values in field 1, so field 2 values
        // beyond that count are not shown.
        int dCnt = Tools.dcount(dataRec.get(1), '\u00FD');
        //Make sure array is populated in correct order
        for (int i = 1; i <= dCnt; i++) {
            // Value i of field 1 and value i of field 2 become row i, keeping each client beside
            // its source; with three identifiers stored, three rows appear.
            tableData.set(i, 1, dataRec.get(1, i).toString());
            tableData.set(i, 2, dataRec.get(2, i).toString());
        }
        //Display in table
        table.setData(tableData, true);
    }

    @Override
    public EDynArray getNewRecord() {
        EDynArray tableData = table.getData();
        EDynArray newRecord = new EDynArray();
        int pos = 1;
        for (int row = 1; row <= tableData.dcount(); row++) {
            // Rows with a blank client identifier are dropped and pos only advances on kept rows,
            // so the output stays packed: rows A/X, blank, B/Y give field 1 = A,B and field 2 =
            // X,Y.
            if (!tableData.toString(row, 1, 1).equals("")) {
                newRecord.set(1, pos, tableData.toString(row, 1, 1));
                newRecord.set(2, pos, tableData.toString(row, 2, 1));
                pos++;
            }
        }
        return newRecord;
    }

    @Override
    protected int saveImpl() {
        boolean saveResult = saveData();

        if (saveResult) {
            return 3;
        }

        return 0;
    }

    /**
     * Ensures each row has both a Client Identifier and a Sales Source, or neither
     * @return true if all rows are valid
     */
    private boolean validateSetup() {
        //Make sure row data is valid
        int cnt = table.getRowCount();
        // Table rows are zero-based here, unlike the one-based data in getNewRecord; a row with
        // both cells blank passes and is later dropped by getNewRecord.
        for (int i = 0; i < cnt; i++) {
            String client = table.getIDValueAt(i, 0);
            String source = table.getIDValueAt(i, 1);
            
            if (!client.equals("") && source.equals("")) {
                EclipseOptionPane.showErrorMessage("sourceRequired", this, "Sales Source is required");
                // Stops at the first bad row, so only one error message is shown per save attempt.
                return false;
            } else if (client.equals("") && !source.equals("")) {
                EclipseOptionPane.showErrorMessage("clientRequired", this, "Client Identifier is required");
                return false;
            }
        }
        return true;
    }

    /**
     * Writes setup data to control record
     * @return true if successfully saved
     */
    private boolean saveData() {
        if (!validateSetup()) { return false; }
        // A non-empty string returned by Tools.updateRecord is treated as the error text; null or
        // empty means the write succeeded.
        String error = Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
        if (error != null && !error.equals("")) {
            EclipseOptionPane.showErrorMessage("updateError", this, error);
            return false;
        }
        return true;
    }
}
