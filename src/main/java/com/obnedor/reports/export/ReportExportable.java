package com.obnedor.reports.export;

import javax.swing.JComponent;

/**
 * Implemented by components that can be used for exporting.
 */
public interface ReportExportable {
    
    /**
     * Gets the reportable field ID for which the implemented
     * component can be draggable.
     */
    public String getReportableFieldID();
    
    /**
     * Gets the component that should be draggable.
     */
    public JComponent getDraggableComponent();
    
    /**
     * Gets the components that listen to mouse events
     */
    public JComponent[] getMouseComponents();
    
}
