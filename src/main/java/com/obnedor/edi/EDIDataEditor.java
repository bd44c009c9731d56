package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.maintenance.control.AutomaticCashReceiptsOptions;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Provides a simple editor to make changes to the document segments involved
 * in the entry.
 */
public class EDIDataEditor extends ContentPane implements InputChangeListener {

    /**
     * Editor for one raw EDI record. Delimiters are swapped to visible or editable characters for
     * display and swapped back on save.
     */
    private String recordID;
    private String fileName;
    private String documentData;
    private String referenceId;

    private Character segmentTerminator;
    private Character elementTerminator;

    private EDynArray queueRecord;

    private TextAreaInput ediData;
    
    // Class name and loggers
    private static final long serialVersionUID = 1540349148143848434L;
    private static final String CLASS_NAME = AutomaticCashReceiptsOptions.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    public EDIDataEditor(String _recordID, String _filename, boolean view_only) {
        super();

        recordID = _recordID;
        fileName = _filename;

        // Default delimiters for records read by the short constructor. referenceId stays null in
        // this case and is passed to the log call that way.
        segmentTerminator = 254;
        elementTerminator = 253;

        setViewOnly(view_only);
    }

    /**
     * Both separators must be non-null, because they are unboxed or used in replace calls on load
     * and save.
     */
    public EDIDataEditor(String _recordID, String _filename, Character segmentSeparator, Character elementSeparator, String _referenceId, boolean view_only) {
        super();

        recordID = _recordID;
        fileName = _filename;
        segmentTerminator = segmentSeparator;
        elementTerminator = elementSeparator;

        referenceId = _referenceId;
        setViewOnly(view_only);

    }

    public void initContent() {
        // Get queue row data
        getRecordData();

        // Setup GUI layout
        setLayout(new BorderLayout());

        // Setup editor pane
        add(createEditorPane(), BorderLayout.CENTER);

        // Create status bar
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    public void frameOpened(EclipseFrameEvent e) {

    }

    public String getTitle() {
        return "EDI Data Viewer - " + recordID;
    }

    /**
     * Creates the status bar
     * @return - status bar showing the record ID and view-only state
     */
    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();

        // Setup ID label
        JLabel recordIDLabel = new JLabel();
        recordIDLabel.setText(recordID);

        // Setup status label
        JLabel statusLabel = new JLabel("", JLabel.CENTER);

        if (isViewOnly()) {
            statusLabel.setForeground(Color.red);
            statusLabel.setText("View Only");
        } else {
            statusLabel.setText("");
        }

        bar.add("ID : ", recordIDLabel, .5);
        bar.add("", statusLabel, .1);

        return bar;
    }

    /**
     * Creates editor pane
     */
    public JPanel createEditorPane() {

        ediData = new TextAreaInput("textArea", 20, 150);
        ediData.addInputChangeListener(this);
        ediData.setEditable(!isViewOnly());
        // Set the text before adding the listener, otherwise loading the text could mark the
        // editor changed. This depends on setID firing listeners.
        ediData.setID(documentData);
        ediData.setCaretPosition(0);

        // Make this text input horizontally scrollable
        ((JTextArea) ediData.getEditor()).setLineWrap(false);

        // Setup editor pane
        JPanel editPanel = new JPanel(new BorderLayout());
        editPanel.add(ediData, BorderLayout.CENTER);
        editPanel.setPreferredSize(new Dimension(600, 500));
        add(editPanel, BorderLayout.CENTER);

        return editPanel;
    }

    /**
     * This function is responsible for retrieving the record data for an individual EDI
     * transaction. It reads the record from the given file and formats the data in the
     * documentData member variable, with element terminators shown as ']' and
     * segment terminators replaced by char 253.
     */
    public void getRecordData() {
        queueRecord = Tools.readRecord(fileName, recordID);
        documentData = Tools.replace(queueRecord, elementTerminator, "]");
        // The order matters: element terminators are replaced first. If the segment terminator
        // were char 253, the two steps would change which characters are merged.
        documentData = Tools.replace(documentData, segmentTerminator, Character.valueOf((char) 253));
    }

    /*
     * Function persists changes made to document data such as "GS*IN* ...".
     * These changes will be written back to the record in the file.
     */

    private void saveData() {

        if (!isViewOnly() && changed) {
            String newData = ediData.getID();

            // Reverses getRecordData in the opposite order. A ']' typed by the user becomes an
            // element terminator.
            newData = Tools.replace(newData, Character.valueOf((char) 253), segmentTerminator);
            newData = Tools.replace(newData, "]", elementTerminator);

            Tools.updateRecord(this, recordID, newData, queueRecord, false, "**", this.fileName, true, true);

            // Marked as updated even though the status of updateRecord is not checked. A logging
            // failure is only logged and does not undo the write.
            setRecordUpdated(true);
            this.changed = false;

            EclipseSubroutine logSubr = new EclipseSubroutine("EDI.EDIT.DATA.LOG", 3);
            logSubr.setArg(0, recordID);
            logSubr.setArg(1, referenceId);
            logSubr.setArg(2, fileName);
            try {
                logSubr.call();
            } catch (SessionException ex) {
                LOGGER.error("There was an error calling EDI.EDIT.DATA.LOG", ex);
            }
        }
    }

    private boolean changed = false;

    /*
     * Functions for dealing with external menu items.
     */
    public boolean hasExternalMenus() {
        return true;
    }

    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1]; // [0] File

        // File menu
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, isViewOnly(), false);
        menus[0].setParentPane(this);
        menus[0].addExitItem(this);

        return menus;
    }

    /**
     * Event handler
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Save")) {
            saveData();
        }
    }

    /**
     * Use this function to inform the parent window if the record was updated
     * @param updated
     */
    public void setRecordUpdated(boolean updated) {
        recordUpdated = updated;
    }

    public boolean getRecordUpdated() {
        return recordUpdated;
    }

    private boolean recordUpdated = false;

    public void inputValueChanged(InputChangeEvent e) {
        changed = true;


    }

    public boolean windowCloseAllowed() {
        int ans;

        if (!isViewOnly()) {
            if (changed) {
                // Any answer other than save discards the edits. Closing is always allowed.
                ans = EclipseOptionPane.showSaveDialog("saveDialog", this);

                // 6 = save
                if (ans == EclipseOptionPane.YES_OPTION) {
                    saveData();
                    this.changed = false;
                }
            }
        }

        return true;
    }
}
