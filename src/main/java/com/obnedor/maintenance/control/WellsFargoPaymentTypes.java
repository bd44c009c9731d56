/*
 * Shows the payment types held in the PAYMENTS.TYPE.WELLS.FARGO control record in a read-only
 * two-column table. The save and log buttons are hidden and saveImpl writes nothing. buildUI
 * creates the table through createPaymentTypesTable before calling loadData, which needs WFPMTable
 * to exist. loadData reads the record through getData, reshapes it with trasformData and hands the
 * rows to the table.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/*Maintenance Control Record screen for WF */
public class WellsFargoPaymentTypes extends ControlRecordEditor {

    protected String baseCtrlID = "PAYMENTS.TYPE.WELLS.FARGO";
    //Display of this editor
    protected String disp = "Wells Fargo Payment Types";
    protected EDynArray cmpData = new EDynArray();
    /**
     * getOldRecord and getNewRecord both return this same instance, so the old and new record
     * always compare equal.
     */
    protected EDynArray origRec = new EDynArray();
    private EclipseTable WFPMTable;

    @Override
    protected JPanel buildUI() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createPaymentTypesTable());
        super.saveButton.setVisible(false);
        super.logButton.setVisible(false);
        loadData();
        return panel;
    }

    protected JPanel createPaymentTypesTable() {
        JPanel panel = new JPanel(new BorderLayout(5,5));
        InputPanel inp = new InputPanel();
        WFPMTable = new EclipseTable(getWFPMTableColumns());
        WFPMTable.clearTable();
        // Users cannot add or delete rows, so the table always mirrors the stored record.
        WFPMTable.setNewOk(false);
        WFPMTable.setDeleteOk(false);
        panel.add(inp, BorderLayout.NORTH);
        panel.add(WFPMTable.getScrollContainer(), BorderLayout.CENTER);
        return panel;
    }

    private EclipseTableColumn[] getWFPMTableColumns() {
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Payment Type", false, 30);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Payment Code", false, 10);
        return cols;
    }
    
    @Override
    public EDynArray getOldRecord() {
      return origRec;
    }

    @Override
    public boolean windowCloseAllowed() {
      return true;
    }

    @Override
    public EDynArray getNewRecord() {
        return origRec;
    }

    @Override
    protected int saveImpl() {
        return 0;
    }

    /**
     * Reads data from control record
     * 
     * @return dynamic array of control record data
     */
    public EDynArray getData() {
      EDynArray newRec = new EDynArray();
      newRec = Tools.readControlRecord(baseCtrlID);
      return newRec;
    }

    /**
     * Transform values before loading to the table
     * @param data control record data
     * @return Table ready control record data
     */
    protected EDynArray trasformData(EDynArray data){
      EDynArray transformedData = new EDynArray();
      // The row count comes from field 2, so field 3 needs at least as many values as field 2 to
      // fill the code column.
      int dct = data.dcount(2);
      for(int x = 1; x <= dct; x++){
          transformedData.insert(x, 1, data.get(2, x));
          // Drops the first five characters of each field 3 value; a value shorter than five
          // characters makes substring throw StringIndexOutOfBoundsException.
          transformedData.insert(x, 2, data.get(3,x).toString().substring(5));
      }
      return transformedData;
    }

    /**
     * Loads data from the control record into the table
     */
    protected void loadData() {
      final EDynArray data = trasformData(getData());
      WFPMTable.setData(data);
    }
    
}
