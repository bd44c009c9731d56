/*
 * Footer bar that shows a work order's ID, start and complete dates, and price and ship branches
 * for one generation, next to a label supplied by the caller. display fills the labels from
 * WipData, taking the date field keys from the given FieldMap.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ELabel;
import com.obnedor.EclipseStatusBar;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.orderentry.wip.dao.WipData;
import com.obnedor.orderentry.wip.dao.WipItem;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class WIPStatusBar extends EclipseStatusBar {

    protected ELabel        idLabel;
    protected ELabel        startDateLabel;
    protected ELabel        completeDateLabel;
    protected ELabel        priceBrLabel;
    protected ELabel        shipBrLabel;
    protected JLabel        vOnlyLabel;
    protected FieldMap      fieldMap;

    /**
     * Create an instance
     */
    public WIPStatusBar(JLabel vLabel, FieldMap map) {
        super();
        vOnlyLabel = vLabel;
        fieldMap = map;
        idLabel = new ELabel("idLabel");
        idLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        startDateLabel = new ELabel("startdateLabel");
        startDateLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        completeDateLabel = new ELabel("comDateLabel");
        completeDateLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        priceBrLabel = new ELabel("priceBr");
        priceBrLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        shipBrLabel = new ELabel("shipBrLabel");
        shipBrLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        // Each of the five value labels takes a weight of .2, and the caller's label takes .1.
        add("Order ID:", idLabel, .2);
        add("Start Date:", startDateLabel, .2);
        add("Complete Date:", completeDateLabel, .2);
        add("Price Branch:", priceBrLabel, .2);
        add("Ship Branch:", shipBrLabel, .2);
        add("", vOnlyLabel, .1);
    }

    /**
     * Display the data for the given generation
     * @param data
     * @param gen
     */
    public void display(WipData data, int gen) {
        // Null data leaves every label as it was.
        if (data == null){
        	return;
        }
        if (data.getLedger() != null){
            idLabel.setText(data.getLedger().getID());
            // Branches are read only for generation 1 or higher; lower values clear both branch
            // labels.
            if (gen >= 1) {
                priceBrLabel.setText(data.getLedger().getField(Ledger.PRICE_BRANCH, gen));
                shipBrLabel.setText(data.getLedger().getField(Ledger.STOCK_BRANCH, gen));
            }
            else {
                priceBrLabel.setText("");
                shipBrLabel.setText("");    
            }
        }
        else {
            idLabel.setText("");
            priceBrLabel.setText("");
            shipBrLabel.setText("");
        }
        // Both dates are fetched for the same generation and converted from stored Eclipse dates
        // for display.
        WipItem item = data.getField(fieldMap.START_DATE_FIELD, gen);
        startDateLabel.setText(ToolsDateTime.convertEclipseDate(item.getId()));
        item = data.getField(fieldMap.COMPLETE_DATE_FIELD, gen);
        completeDateLabel.setText(ToolsDateTime.convertEclipseDate(item.getId()));
    }
}
