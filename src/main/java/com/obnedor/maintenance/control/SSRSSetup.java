/*
 * Presents an edit form for the SSRS.SETUP control record, with two settings pages in a switcher
 * panel above Save, Cancel and View Log buttons. The constructor reads the control record and the
 * enabled state of add-on 41 into fields, and getSSRSSettings and getSqlAddonEnabled return them.
 * Both pages are built with a reference to this form. Save is handed to the switcher's
 * windowCloseAllowed. Page changes in the switcher are passed on as menu change events.
 */
package com.obnedor.maintenance.control;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.SwitcherPanel;
import com.obnedor.util.EclipseIcon;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Sql server reporting services setup control record edit form.
 */
public class SSRSSetup extends ContentPane implements ControlParameterEditor, PropertyChangeListener {
    /**
     * Holds the control record exactly as loadData read it; getSSRSSettings returns this same
     * object, not a copy.
     */
    public EDynArray ssrsSettings;

    private SwitcherPanel switcher;
    private boolean sqlAddOn;

    private static final long serialVersionUID = 1L;
    
    /**
     * loadData runs here, so both fields are filled before initContent builds the pages that
     * receive this form.
     */
    public SSRSSetup () {
        loadData ();
    }
    
    public boolean hasExternalMenus () {
        return false;
    }
    
    public void initContent () {
        try {
            setTitle("SQL Server Reporting Services Setup");
            // switcher is only assigned here, so windowCloseAllowed needs initContent to have run
            // first.
            switcher = new SwitcherPanel("SETTING_LIST", this);
            switcher.add("SSRS_SETTINGS", "SSRS Settings", KeyEvent.VK_S, 0, EclipseIcon.SETTINGS, new SSRSSettings(this));
            switcher.add("SQL_SETTINGS", "SQL Settings", KeyEvent.VK_Q, 0, EclipseIcon.SETTINGS_MULTI, new SQLSettings(this));
            // Registering this form is what lets propertyChange see page switches.
            switcher.addPropertyChangeListener(this);
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(6,5,5,5));
            add(switcher, BorderLayout.CENTER);
            add(createButtonPanel(), BorderLayout.SOUTH);
        } catch (Throwable t) {
            t.printStackTrace ();
        }
    }
    
    public void loadData () {
        ssrsSettings = Tools.readControlRecord("SSRS.SETUP");
        sqlAddOn = AddOnProducts.isAddOnEnabled(41);
    }

    private Container createButtonPanel () {
        // panel for the buttons
        JPanel p = new JPanel();
        // save button
        EButton b = new EButton ("SAVE_BUTTON", "Save");
        b.setMnemonic ('S');
        b.addActionListener (this);
        p.add (b);
        // cancel button
        b = new EButton ("CANCEL_BUTTON", "Cancel");
        b.setMnemonic ('C');
        b.addActionListener (this);
        p.add(b);
        // log button
        b = new EButton ("LOG_BUTTON", "View Log");
        b.setMnemonic ('L');
        b.addActionListener (this);
        p.add(b);
        return p;
        
    }
    
    public void actionPerformed (ActionEvent evt) {
        String cmd = evt.getActionCommand ();
        // These strings are the button labels set in createButtonPanel, so a label and its branch
        // must change together.
        if (cmd.equals ("Save")) {
            // Save only asks the switcher whether closing is allowed, and the returned flag is not
            // used here.
            windowCloseAllowed ();
        } else if (cmd.equals ("Cancel")) {
            closeWindow(false);
        } else if (cmd.equals ("View Log")) {
            // Opens the log for the CONTROL record SSRS.SETUP as a modal dialog.
            MaintenanceLog maintLog = new MaintenanceLog ("CONTROL", "SSRS.SETUP", "SQL Server Reporting Services Setup");             
            EclipseWindowController.showDialog(this, maintLog, true);
        }

    }

   // Required by ControlParameterEditor; nothing to initialize here
   public void initValues(String id, String display, EDynArray cmp_rec, boolean viewOnly) {} 


    
    public boolean windowCloseAllowed() {
        return switcher.windowCloseAllowed();
    }



    public void propertyChange(PropertyChangeEvent evt) {
        // Only selectedIndex changes, which means a switch to another page, cause a menu refresh;
        // other switcher properties are ignored.
        if (evt.getPropertyName().equals("selectedIndex")) { 
            fireMenuChangeEvent();
        }
        
    }

    public EDynArray getSSRSSettings() {
        return ssrsSettings;
    }

    /**
     * @return whether the SQL add-on is enabled
     */
    public boolean getSqlAddonEnabled() {
        return sqlAddOn;
    }    
}
