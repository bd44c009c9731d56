/*
 * A report pane that runs the JS.PHR.FTP.WARRANTY phantom routine with a single corporate path
 * parameter. The path is remembered as the PATH screen setting under JS.DVR.FTP.WARRANTY:
 * buildComponents restores it (defaulting to /warranty when blank), and preFileMenuAction stores
 * it when a run begins.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class JohnstoneFTPWarranty extends AbstractReportPane {

    private static final String REPORT_TITLE = "Johnstone Warranty Form";

    protected InputField corpPath;

    protected void buildComponents() {

        createMenus();
        setLayout(new BorderLayout());

        // createMainPanel must run first because it creates corpPath, which the code below fills.
        add(createMainPanel(), BorderLayout.CENTER);

        String path = getScreenSetting("PATH");
        if (path.equals(""))
        	corpPath.setValue("/warranty");
        else
        	corpPath.setValue(path);           

    }

    private JPanel createMainPanel() {
        InputPanel main_panel = new InputPanel();

        corpPath = new InputField("corp_path");
        
        main_panel.add("Corp Path", corpPath);
        main_panel.setBorder(BorderFactory.createEtchedBorder());
        return main_panel;
    }

    public String getScreenSettingID() {
        return "JS.DVR.FTP.WARRANTY";
    }

    public boolean hasPrintAbility() {
        return false;
    }

    public void preFileMenuAction(MenuAction action) {
        if (action == MenuAction.BEGIN) {
        	// Saves the current path only at BEGIN, so the next open shows the last path that was
        	// actually run.
        	setScreenSetting("PATH", corpPath.getID());
        }
    }

    public boolean runReportAllowed() {
        return true;
    }

    public EDynArray getParameterList() {
        // The single parameter passed to the phantom routine is the path text.
        return new EDynArray(corpPath.getID());
    }

    protected String getPhantomRoutine() {
        return "JS.PHR.FTP.WARRANTY";
    }

    protected String getReportTitle() {
        return REPORT_TITLE;
    }

}
