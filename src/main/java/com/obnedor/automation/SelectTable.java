/*
 * Selects one cell of an EclipseTable, found by ID in the automation context's content, as a
 * single Actionable step. It also records the table's row count, which callers read back through
 * getRowCount after running it.
 */
package com.obnedor.automation;

import com.obnedor.table.EclipseTable;

import java.awt.Component;

public class SelectTable implements Actionable {
    private String tableID;
    private int row;
    private int col;
    private int rowCount;

    public SelectTable( String id, int row, int col ){
        tableID = id;
        this.row = row;
        this.col = col;
    }

    /**
     * Targets cell (0,0), so running it selects the first cell and fails on a table with no rows
     * or no columns.
     */
    public SelectTable( String id) {
        this.tableID = id;
        row = 0;
        col = 0;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getTableID() {
        return tableID;
    }

    public void setTableID(String tableID) {
        this.tableID = tableID;
    }

    public Object runAction(AutomationContext autoContext) throws SolarRobotException {
        Component c = AutomationTools.findComponent(autoContext.getContent(), tableID);

        if( c == null ){
            throw new SolarRobotException(" Could not find table: " + tableID + " in screen: " + autoContext.getContent().getTitle());
        }

        if( c instanceof EclipseTable) {
            EclipseTable t = (EclipseTable) c;
            // Recorded before the bounds check, so getRowCount reflects the table even when the
            // selection is rejected; it stays 0 until runAction has found a table. Example: on a
            // 5-row, 3-column table, (5,0) throws because the valid rows are 0 to 4.
            rowCount = t.getRowCount();
            if (row >= 0 && row < t.getRowCount() && col >= 0 && col < t.getColumnCount()) {
                t.selectCellAt(row, col);
                return "";
            } else {
                throw new SolarRobotException("Invalid Row, Column: (" + row + "," + col + ") for " + tableID);
            }
        } else {
            throw new SolarRobotException(" The component found '" +  tableID + "' is not of type : EclipseTable");
        }
    }

    public String toString(){
        return "Select table: " + tableID + ", (" + row + "," + col + ")";
    }
}
