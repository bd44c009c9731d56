/*
 * Shows a one-field form for the report file-system directory and saves what is typed there. The
 * form is filled from the first value of the control record named by controlID, and the save
 * passes the entered text to a host subroutine. buildUI must run before getNewRecord or saveImpl,
 * because both of them read the field that buildUI creates.
 */
package com.obnedor.maintenance.control.dialog;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.control.ControlRecordEditor;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JPanel;

public class ReportDefaultsMaint extends ControlRecordEditor {

    private InputField fileSystemDir;
    private static Logger LOGGER = Logger.getLogger(ReportDefaultsMaint.class);

    @Override
    public JPanel buildUI() {
        var myPanel = new JPanel();

        var mainPanel = new InputPanel();

        var rec = Tools.readControlRecord(controlID);

        this.fileSystemDir = new InputField("fileSystemDir", null, -1, true);
        this.fileSystemDir.setPreferredWidth(50);
        // In view-only mode the field stays visible but cannot be typed into.
        this.fileSystemDir.setEditable(!viewOnly);
        mainPanel.add("File System for Eclipse Reports", this.fileSystemDir);

        this.fileSystemDir.setValue(rec.get(1, 1));

        myPanel.add(mainPanel);

        return myPanel;
    }

    @Override
    public EDynArray getNewRecord() {
        var newRec = new EDynArray();
        newRec.set(1, fileSystemDir.getID());

        return newRec;
    }

    @Override
    protected int saveImpl() {
        try {
            // Only argument slot 0 is filled before the call. A SessionException is shown to the
            // user and logged, and saveImpl returns 3 on that path just as it does after a normal
            // call.
            EclipseSubroutine subr = new EclipseSubroutine("REPORT.DFLTS.MAINT.UPD", 2);

            subr.setArg(0, fileSystemDir.getID());
            subr.call();
        } catch (SessionException se) {
            String msg = "Unable to update file system information!";
            EclipseOptionPane.showErrorMessage("forms_error_2", this, msg);
            LOGGER.error(msg, se);
        }

        return 3;
    }
}
