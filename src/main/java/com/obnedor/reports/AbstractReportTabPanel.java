/*
 * Base for report tabs whose constructor calls buildContent, so a subclass builds its components
 * there and cannot rely on its own field initializers, which run only after that call returns. By
 * default actions and table edits are ignored and addAdditionalFileMenuItems returns null. Report
 * data is held here for subclasses.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EMenuItem;
import com.obnedor.TabPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class AbstractReportTabPanel extends TabPanel implements ActionListener, TableInputChangeListener {
    
    public AbstractReportTabPanel(ContentPane parent) {
        super(parent);
        buildContent();
    }
    
    protected abstract void buildContent();
    
    public EMenuItem[] addAdditionalFileMenuItems() {
        return null;
    }
    
    public void setReportData(ReportData data) {
        this.report_data = data;
    }
    
    public ReportData getReportData() {
        return report_data;
    }
    
    public void actionPerformed(ActionEvent e) {
    }
    
    public void inputValueChanged(TableInputChangeEvent evt) {
    }

    EclipseTable table;
    ReportData report_data;
}
