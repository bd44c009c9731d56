/*
 * Reads one cell of an EclipseTable into a FieldValue, optionally switching the table's view
 * first. The constructors choose the view either by index, which is 0 when none is given, or by
 * user defined name. runAction switches the view when the table uses a DefaultViewManager and maps
 * the requested column to a data column by matching header text. It then fills the value from the
 * table.
 */
package com.obnedor.automation;

import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ViewManager;

import java.awt.Component;

public class TableValue implements Actionable {

    private int row;
    private int col;
    private int view = 0;
    private String ud_view = "";
    private String tableID;

    public TableValue( String tableID, int row, int col ){
        this(tableID, 0, row, col);
    }
    public TableValue( String tableID, int view, int row, int col ){
        this.row = row;
        this.col = col;
        this.tableID = tableID;
        this.view = view;
    }

    public TableValue( String tableID, String ud_view, int row, int col ){
        this.row = row;
        this.col = col;
        this.tableID = tableID;
        this.ud_view = ud_view;
        // A negative view makes runAction use the user defined view.
        this.view = -1;
    }

    public Object runAction( AutomationContext autoContext ) throws SolarRobotException {
        Component comp = AutomationTools.findComponent(autoContext.getContent(), tableID);

        if( comp == null ){
            throw new SolarRobotException("Cannot find component: " + tableID);
        }

        if( comp instanceof EclipseTable ){
            FieldValue value = new FieldValue();
            EclipseTable table = (EclipseTable)comp;
            EclipseTableColumn[] cols = null;

            // Starts as the requested column and stays so when there is no DefaultViewManager or
            // no header matches.
            int data_col = col;

            // Try to support multiple views.

            ViewManager manager = table.getViewManager();
            if( manager != null && manager instanceof DefaultViewManager ){
                try {
                    if (view >= 0) {
                        ((DefaultViewManager)manager).setView(view);
                    } else if (ud_view != null && ud_view.isEmpty() == false) {
                        ((DefaultViewManager)manager).setView(ud_view);
                    }

                    // Read after the view switch, so the name comes from the column shown at
                    // position col in the new view. Example: if column 2 shows 'Amount' and the
                    // manager's column array holds 'Amount' at index 4, the ID and display values
                    // are read from column 4.
                    String name = table.getColumnName(col);

                    cols = ((DefaultViewManager)table.getViewManager()).getColumns();

                    for( int idx = 0; idx < cols.length; idx++ ){
                        Object header = cols[idx].getHeaderValue();
                        if( header.toString().equals(name)){
                            data_col = idx;
                            break;
                        }
                    }

                } catch( ArrayIndexOutOfBoundsException e) {
                    // This will happen if we manage to specify an invalid view; continue with the current one.
                }
            }

            if( row >= 0 && row < table.getRowCount() && col >= 0 && col <= table.getColumnCount() ){
                value.setId(table.getIDValueAt(row, data_col));
                value.setDisplay(table.getDisplayValueAt(row, data_col));
                try {
                    // Editable, overridden and selected state use the requested column, not the
                    // mapped one; a failed editability check leaves editable unset.
                    value.setEditable(table.isCellEditable(row, col));
                } catch( ArrayIndexOutOfBoundsException e){}
                value.setOverriden(table.getOverridenValueAt(row, col));

                // Selected is only ever set to true here; for other cells it keeps FieldValue's
                // default.
                if( row == table.getSelectedRow() && col == table.getSelectedColumn() ){
                    value.setSelected(true);
                }
            } else {
                throw new SolarRobotException("Invalid table cell("+row + "," + col + ")");
            }
            return value;
        }

        throw new SolarRobotException("The component is not of type: EclipseTable");
    }
}
