/*
 * A purchase chart on the shared non-inventory header that offers one check box per value column.
 * It keeps the boxes in an insertion-ordered map keyed by column name. A box's enabled state
 * follows the matching include box, both when created and on each later click. getShowValueColumns
 * returns the columns that are both enabled and checked. checkValueColumns rejects an empty result
 * with an error message.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ThreadManager;
import com.obnedor.inputs.EclipseCheckBox;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JPanel;

public class VSCInqChartPurchase extends VSCInqChartNonInventory {

    
    public static final String CHART_TITLE = "Vendor Scorecard Purchases";
    public static final String CHART_SUBR = "VSC.CHART.PURCHASES";
    public static final String TOTAL_STOCK = "Total Stock";
    public static final String TOTAL_DIRECT = "Total Direct";
    public static final String TOTAL_PROCURE = "Total Procure";
    public static final String TOTAL_PURCHASE = "Total Purchases";
    
    /**
     * Insertion order follows getAllValueColumns, so the shown-column list comes back in that
     * order; the map is empty until createValueColumns runs.
     */
    private LinkedHashMap<String, EclipseCheckBox> columnSelection = new LinkedHashMap<String, EclipseCheckBox>();
    
    public VSCInqChartPurchase(EDynArray branch, EDynArray startDate, EDynArray endDate, EDynArray vendor, boolean stock, boolean direct, boolean procure) {
        super(branch, startDate, endDate, vendor, stock, direct, procure);
    }
    
    @Override
    public void handleAction(ActionEvent evt) {
        Object evtSrc = evt.getSource();
        boolean selected = false;
        EclipseCheckBox box = null;
        if (evtSrc.equals(includeStock)) {
            box = columnSelection.get(TOTAL_STOCK);
            selected = includeStock.isSelected();
        } else if (evtSrc.equals(includeDirect)) {
            box = columnSelection.get(TOTAL_DIRECT);
            selected = includeDirect.isSelected();
        } else if (evtSrc.equals(includeProcure)) {
            box = columnSelection.get(TOTAL_PROCURE);
            selected = includeProcure.isSelected();
        }
        
        if (box != null) {
            // Disabling leaves the checked state alone; getShowValueColumns skips disabled boxes,
            // so checking the include box again restores the earlier choice.
            box.setEnabled(selected);
        }
    }
    
    @Override
    public boolean checkValueColumns() {
        // For example, if only Total Stock was checked and Stock POs is then unchecked, the list
        // is empty and the check fails.
        if (getShowValueColumns().size() == 0) {
            
            ThreadManager.invokeOnEventThread(new Runnable() {
                public void run() {
                    EclipseOptionPane.showErrorMessage("checkRequiredFields", VSCInqChartPurchase.this, "You must select a column to display.");
                }
            });
            
            return false;
        }

        return true;
    }

    @Override
    public void createValueColumns(JPanel columnPanel) {
        for (String s : getAllValueColumns()) {
            EclipseCheckBox option = new EclipseCheckBox(s, s);
            // Only the default column starts checked; every other box starts unchecked.
            if (getDefaultValueColumn().equals(s))
                option.setSelected(true);
            columnPanel.add(option);
            columnSelection.put(s, option);
        }
        
        // Enabled states are synced once here because handleAction only reacts to clicks made
        // after the boxes exist.
        updateValueColumns();
    }

    @Override
    public List<String> getShowValueColumns() {
        List<String> cols = new ArrayList<String>();
        Iterator<String> columnIterator = columnSelection.keySet().iterator();
        
        while (columnIterator.hasNext()) {
            String key = columnIterator.next();
            EclipseCheckBox box = columnSelection.get(key);
            // A checked box counts only while it is enabled, so a total whose include box is off
            // is left out.
            if (box.isEnabled() && box.isSelected())
                cols.add(key);
        }
        
        return cols;
    }
    
    /**
     * Enables each column from the include box whose word appears in its name.
     */
    private void updateValueColumns() {
        Iterator<String> it = columnSelection.keySet().iterator();
        
        while (it.hasNext()) {
            String col = it.next();
            
            // This matches by substring, unlike the exact keys in handleAction; a name containing
            // none of the three words, such as "Total Purchases", keeps its default enabled state.
            if (col.indexOf("Stock") >= 0) {
                columnSelection.get(col).setEnabled(includeStock.isSelected());
            } else if (col.indexOf("Direct") >= 0) {
                columnSelection.get(col).setEnabled(includeDirect.isSelected());
            } else if (col.indexOf("Procure") >= 0) {
                columnSelection.get(col).setEnabled(includeProcure.isSelected());
            }
        }
    }

}
