package com.obnedor.maintenance.pricing;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Container;

import javax.swing.JPanel;

public class MatrixCellRebateInfo extends JPanel implements TableInputChangeListener {
    /** The number of columns needed to represent a rebate. */
    public static final int COLUMNS = 7;
    
    private EclipseTable rebate_table;
    private EDynArray table_data;
    
    /**
     * Constructor. Starts with empty table data.
     */
    public MatrixCellRebateInfo(ContentPane parent) {
        this(parent, new EDynArray());
    } //Constructor
    
    public MatrixCellRebateInfo(ContentPane parent, EDynArray table_data) {
        this.table_data = table_data;
        
        buildTable();
        
        // Starts editing on the first row's Contract Number column, since column 0 is read-only.
        rebate_table.selectCellAt(0, 1);
        rebate_table.requestFocus();
    }

    private void buildTable() {    
        EclipseTableColumn[] columns = new EclipseTableColumn[8];
        //0
        columns[0] = TableColumnFactory.createReadOnlyColumn("Mode", false);
        //1
        columns[1] = TableColumnFactory.createInputTableColumn("Contract Number", new Validation(), 20, true, false, true, 20);
        //2        
        columns[2] = TableColumnFactory.createInputTableColumn("Rebate Vendor", new Validation("S:VERF.VEN.ID", "TENTITY;X;9;9"), 35, true, false, true, 40);
        //3
        columns[3] = TableColumnFactory.createDateColumn("Prc Eff\nDate Override", true, 12);
        //4
        columns[4] = TableColumnFactory.createDateColumn("Rebate\nExpiration Date", true, 12);
        //5
        columns[5] = TableColumnFactory.createCheckBoxColumn("Check Sell\nGroup Rebates", true, 12);
        //6
        columns[6] = TableColumnFactory.createNumberColumn("Rebate\nMultiplier", 2, 2, true, true, false, false, 12, 
                -1, -1, 0, null);
        
        // If the user doesn't have the authority to edit matrix cogs information, then the field is made read-only
        if(Authorization.getLevel("SMATRIX.COGS.EDIT") == -1)
        {
            columns[6].setEditable(false);
        }
        
        //7
        columns[7] = TableColumnFactory.createNumberColumn("Minimum COGS\nThreshold", 2, 2, true, true, false, false, 12, 
                -1, -1, 0, null);
        
        rebate_table = new EclipseTable(columns);
        rebate_table.setVisibleRowCount(4);
        setTableData(table_data);
        
        // Rows cannot be added or removed by the user, which keeps the table at its fixed Default
        // and Direct rows.
        rebate_table.setNewDeleleteOk(false);
        rebate_table.setEnterToTabMap();
        rebate_table.addTableInputChangeListener(this);

        try {
            // Row index 2 is deleted after the data is loaded; if this fails, the error is only
            // logged.
            rebate_table.deleteRow(2);
        } catch (Exception e) {
            LOGGER.error("Failed to delete row from table.", e);
        }
    }
    
    /**
     * Function to obtain the scroll container holding the rebate table.
     */
    public Container getTable() {
        return rebate_table.getScrollContainer();
    } //getTable

    /**
     * Function to set the data for the 2 row table.
     */
    public void setTableData(EDynArray table_data) {
        // Vendor IDs in value 2 of attributes 1 and 2 are converted with the same TENTITY lookup
        // the vendor column uses. A flag in attribute 2 says whether each conversion succeeded,
        // and only then is the value replaced.
        if (table_data.toInt(1,2) > 0) {
            EDynArray e = Tools.convertIDS(table_data.toString(1,2) + "\u00fd" + table_data.toString(2,2), "TENTITY;X;9;9");	        
            if(e.toBoolean(2,1)) 
	        {
                table_data.set(1,2,2,e.toString(2,1));
            }
            
	        if(e.toBoolean(2,2)) 
	        {	
                table_data.set(2,2,2,e.toString(2,2));
            }
        }
        // The Mode labels Default and Direct are added to table_data itself, and changed is reset
        // so loading data does not count as an edit.
        EDynArray temp_array = table_data.insert(1,1,"Default");
        temp_array = temp_array.insert(2,1,"Direct");
        rebate_table.setData(table_data);
        changed = false;
    } //setTableData

    /**
     * Returns true if data in the table has changed with regards to the data the 
     * table was initialized with.
     */
    public boolean wasChanged() {
        return changed;
    } //wasChanged
    

    /**
     * Function to obtain the rebate table data. an EDynArray object (containing both records) is returned.
     */
    public EDynArray getTableData() {
    	// Value 1 of each row, the Mode label added in setTableData, is removed so callers get
    	// back the layout they passed in.
    	EDynArray temp_array = rebate_table.getData();
        temp_array.delete(1,1);
        temp_array.delete(2,1);
        return temp_array;
    } //getTableData
    
    public boolean lostFocusAllowed() {
    	return true;
    } //lostFocusAllowed
    
    public void inputValueChanged(TableInputChangeEvent evt) {
        changed = true;
    }
    
    public EclipseTable getRebateTable()
    {
    	return rebate_table;
    }
    
    /** Indicates if data has changed on the fields. */
    private boolean changed = false;
    
    /** Eclipse application logger. */
    private static final Logger LOGGER = Logger.getLogger(MatrixCellRebateInfo.class);
}
