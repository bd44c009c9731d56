/*
 * Hosts the job management settings window as a switcher of four panels, each given this object as
 * its data source. The constructor calls loadData, which fills jmSettings and jmLineTemplates from
 * the JOBMGMT.ADMIN.SETTINGS subroutine. Panels read these through the getters and may call
 * loadData again after writing. The Save button only runs the switcher's close check, and Cancel
 * closes the window.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.SwitcherPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Job Management Settings Maintenance.
 */
public class JobManagementAdmin extends ContentPane implements ControlParameterEditor, PropertyChangeListener {

    JobManagementAdmin jmAdmin;

    /**
     * Settings record shared with the panels, which read attribute positions from it (for example
     * 8, 9 and 12 in JobManagementAdminAddlOptions).
     */
    public EDynArray jmSettings;
    
    public EDynArray jmLineTemplates;
    
    private SwitcherPanel   switcher;
        
    private static final long serialVersionUID = 1L;


    public JobManagementAdmin() {
     loadData();
    }

    @Override
    public boolean hasExternalMenus() {
        return false;
    }
    
    public void initContent() {
        try {
            setTitle("Job Management Administrator Settings");
            // Each panel receives this admin in its constructor, so all of them read the same
            // cached settings arrays.
            switcher = new SwitcherPanel("SETTING_LIST", this);
            switcher.add("DEFAULT_SETTINGS", "Default Settings", 'D', 0, "images/agt_Utilities.png", new JobManagementAdminDefaultSettings(this));
            switcher.add("ADDL_OPTIONS", "Additional Options", 'E', 0, "images/exec.png", new JobManagementAdminAddlOptions(this));
            switcher.add("DTS_OPTIONS", "Direct Through Stock", 'E', 0, "images/48x48/shop-shipment.png", new JobManagementAdminDts(this));
            switcher.add("LN_TEMPLATES", "Line Item Product Templates", 'T', 0, "images/48x48/format-list-unordered.png", new JobManagementAdminLineTemplates(this));
            // Registered so that changing the selected panel can refresh the menus through
            // propertyChange.
            switcher.addPropertyChangeListener(this);

            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
            add(switcher, BorderLayout.CENTER);
            add(createButtonPanel(), BorderLayout.SOUTH);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    
    /**
     * Loads the settings and line templates through the JOBMGMT.ADMIN.SETTINGS subroutine.
     */
    public void loadData() {
     // The subroutine is called with four arguments; only argument 0 (settings) and argument 3
     // (line templates) are read back.
     EclipseSubroutine subr = new EclipseSubroutine("JOBMGMT.ADMIN.SETTINGS", 4);
     try {
         subr.call();
         // New arrays replace the fields, so a caller holding an earlier reference keeps the old
         // data; panels should fetch through the getters each time. If SessionException is thrown,
         // the fields keep their previous values, which are null on the first call.
         jmSettings = new EDynArray(subr.getArg(0));
         jmLineTemplates = new EDynArray(subr.getArg(3));
     } catch (SessionException e) {
         LOGGER.error("Error calling JOBMGMT.ADMIN.GET.DATA "+e.getStackTrace());
     }
    }
    
    /**
     * Creates a panel containing all of the standard buttons.
     */
    private Container createButtonPanel() {
        JPanel p = new JPanel();
        EButton b = new EButton("SAVE_BUTTON", "Save");
        b.setMnemonic('S');
        b.addActionListener(this);
        p.add(b);
        b = new EButton("CANCEL_BUTTON", "Cancel");
        b.setMnemonic('C');
        b.addActionListener(this);
        p.add(b);
        b = new EButton("LOG_BUTTON", "View Log");
        b.setMnemonic('L');
        b.addActionListener(this);
        p.add(b);
        return p;
    }
    
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // Save calls windowCloseAllowed only for its side effects; the boolean result is not used
        // and the window stays open.
        if (cmd.equals("Save")) {
            windowCloseAllowed();
        } else if (cmd.equals("Cancel")) {
            closeWindow(false);
        } else if (cmd.equals("View Log")) {
            // Shows the maintenance log for the CONTROL file key JOBMGMT.ADMIN, the same key
            // JobManagementAdminAddlOptions writes.
            MaintenanceLog maintLog = new MaintenanceLog("CONTROL", "JOBMGMT.ADMIN", "Job Management Admin Settings");
            EclipseWindowController.showDialog(this, maintLog, true);
        }
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
        // Only selection changes from the switcher trigger a menu change event; other property
        // changes are ignored.
        if (evt.getPropertyName().equals("selectedIndex")) {
            fireMenuChangeEvent();
        }
    }

    /**
     * Has no effect; the data comes from loadData in the constructor instead.
     */
    public void initValues(String id, String display, EDynArray cmp_rec, boolean viewOnly) {

    }
    
    public EDynArray getJMSettings(){
     return jmSettings;
    }
    
    public EDynArray getJMLineTemplates(){
        return jmLineTemplates;
    }

    public boolean windowCloseAllowed() {
        // Delegates to the switcher, so closing depends on the panel checks the switcher runs.
        return switcher.windowCloseAllowed();
    }
   
    private static final String CLASS_NAME = JobManagementAdmin.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
