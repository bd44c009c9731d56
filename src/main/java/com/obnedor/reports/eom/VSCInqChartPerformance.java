/*
 * A performance chart built on the shared non-inventory header, where the value columns are
 * offered as one radio button group. createValueColumns builds the group from getAllValueColumns.
 * getShowValueColumns then returns the group's value as a list of one. The include boxes do not
 * change the columns here, so action handling does nothing and the column check always passes.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.inputs.EclipseRadioButtonGroup;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class VSCInqChartPerformance extends VSCInqChartNonInventory {

    public static final String CHART_TITLE = "Vendor Scorecard Performance";
    public static final String CHART_SUBR = "VSC.CHART.PERFORMANCE";
    public static final String AVG_LEAD_TIME = "Avg Lead Time";
    public static final String AVG_NUMBER_SHIPS = "Avg Number Shipments";
    public static final String INI_FILL_RATE = "Initial Fill Rate";
    public static final String SHIP_ACCURACY = "Shipping Accuracy";
    
    /**
     * The group is null until createValueColumns runs, and getShowValueColumns needs it.
     */
    private EclipseRadioButtonGroup valueColumnsButtonGroup;
    
    public VSCInqChartPerformance(EDynArray branch, EDynArray startDate, EDynArray endDate, EDynArray vendor, boolean stock, boolean direct, boolean procure) {
        super(branch, startDate, endDate, vendor, stock, direct, procure);
    }
    
    @Override
    public void handleAction(ActionEvent evt) {
        
    }
    
    @Override
    public boolean checkValueColumns() { 
        // No check is made; getShowValueColumns always returns a one-element list.
        return true; 
    }

    @Override
    public void createValueColumns(JPanel columnPanel) {
        int cnt = getAllValueColumns().size();
        // The array is sized with the same count, so each column name becomes one button of the
        // group.
        valueColumnsButtonGroup = new EclipseRadioButtonGroup("shownColumns", getAllValueColumns().toArray(new String[cnt]), cnt, 1, 0);       
        columnPanel.add(valueColumnsButtonGroup);
    }

    @Override
    public List<String> getShowValueColumns() {
        List<String> cols = new ArrayList<String>();
        cols.add(valueColumnsButtonGroup.getValue());
        return cols;        
    }

}
