/*
 * Edits the "API.AUTH.KEYS.ENDPOINTS" control record as a two-column table of endpoint names and
 * their authorization keys. buildUI builds the table and fills it through getOldRecord.
 * getOldRecord reads the record, stores it in oldRecord, and turns value i of attributes 1 and 2
 * into table row i. When the record has no endpoints, it uses the default endpoints list instead.
 * Any table edit enables the save button and sets changed, and saveImpl then rebuilds the record
 * from the table with getNewRecord and writes it over oldRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * API Authorization Keys Endpoints record editor<br/>
 * contains the endpoints, and a spot for the Authorization key per endpoint
 */
public class APIAuthKeysEndpoints extends ControlRecordEditor implements TableInputChangeListener {

    /**
     * Table for endpoint entries
     */
    protected EclipseTable table;

    /**
     * indicator this panel was changed
     */
    protected boolean changed = false;
    protected EDynArray controlRec;

    /**
     * record containing contents for this panel
     */
    private EDynArray oldRecord = null;
    protected String endpoints = "ProductInventoryPricingInquiry\u00feVendorProductInventoryPricingInquiry";

    @Override
    protected JPanel buildUI() {
        JPanel editPanel = new JPanel(new BorderLayout());
        // Save stays disabled until inputValueChanged reports an edit.
        saveButton.setEnabled(false);

        editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
        setTableData();
        // Column 1 is the Auth Key column, so the cursor starts on the first row's key rather than
        // its endpoint.
        table.selectCellAt(0, 1); // start at the key
        setTitle("API Authorization Keys ");
        return editPanel;
    }

    protected JPanel buildSelectionPanel() {
        JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
        Validation authKeys = new Validation("S:VERF.AUTH.KEY","MCU");

        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createInputTableColumn("Endpoint", null, -1, true, false, true,40 );
        cols[1] = TableColumnFactory.createInputTableColumn("Auth Key", authKeys, -1, true, false, true,40 );
        table = new EclipseTable(cols);
        table.addTableInputChangeListener(this);
        table.setHelpID("levelTable");
        table.setEnterToTabMap();
        table.setBorder(BorderFactory.createLineBorder(Color.gray));
        selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);

        selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

        return selectionPanel;
    }

    protected void setTableData() {
        // getOldRecord also assigns oldRecord, which saveImpl later passes to updateRecord, so
        // this call must happen before any save.
        table.setData(getOldRecord());
    }

    @Override
    public EDynArray getNewRecord() {
        EDynArray newRecord = new EDynArray();
        EDynArray data = table.getData();
        int count = data.dcount();
        for (int i = 1; i < count; i++) { // start at 1 and build the array index at 1
            // The table's row-per-attribute layout is turned back into two multivalued attributes.
            // For example, table row 2 with endpoint "X" and key "K" becomes value 2 of attribute
            // 1 ("X") and value 2 of attribute 2 ("K").
            newRecord.set(1, i, data.get(i, 1, 1));
            newRecord.set(2, i, data.get(i, 2, 1));
        }
        return newRecord;
    }
    
    @Override
    public EDynArray getOldRecord() {
        oldRecord = Tools.readControlRecord("API.AUTH.KEYS.ENDPOINTS");
        // The number of values in attribute 1 decides whether the stored record has any endpoints.
        int count = oldRecord.dcount(1);
        EDynArray data;
        if( count < 1 ) {
            // create a default set of endpoints
            data = new EDynArray(endpoints);
        } else {
            data = new EDynArray();
            // This reverses getNewRecord's layout: value i of attribute 1 becomes column 1 of row
            // i, and value i of attribute 2 becomes column 2.
            for (int i = 1; i <= count; i++) {
                data.set(i, 1, oldRecord.toString(1, i));
                data.set(i, 2, oldRecord.toString(2, i));
            }
        }
        return data;
    }

    /**
     * For changes to the table
     *
     * @param ev TableInputChangeEvent
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent ev) {
        // The event is not inspected, so any cell edit counts as a change.
        saveButton.setEnabled(true);
        changed = true;
    }
    
    @Override
    protected int saveImpl() {
        if( changed ) {
            // Writes only after an edit; 3 is returned unless the write fails.
            if (!Tools.updateRecord(this, controlID, getNewRecord(), oldRecord, false, "", "CONTROL", 1, true).isEmpty()) {
                // 0 tells the caller the save failed.
                return 0;
            }
        }
        return 3;
    }
}
