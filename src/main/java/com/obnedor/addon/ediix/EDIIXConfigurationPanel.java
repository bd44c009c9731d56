/*
 * Lets a user view and edit a five-attribute control record: communication profile, inbound and
 * outbound drop directories, EDI network ids and network names. When the frame opens,
 * loadEDIIXConfigData reads the record, keeps it as the baseline in oldEDIIXData and fills the
 * fields. Save and Exit both go through windowCloseAllowed, which builds a fresh array from the
 * fields and calls saveData only when it differs from the baseline. saveData checks the required
 * fields, asks for a reason and calls a save subroutine with the old data, the new data and that
 * reason. Changing the communication profile checks that its protocol is SFTP and restores the
 * previous value if it is not.
 */
package com.obnedor.addon.ediix;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The purpose of this class is to allow the user to maintain the EDI IX
 * Configuration. The functionality is provided based on the MAINT hover string
 * security level 99 and 2 for maintenance level displays the log
 * details.
 */
public class EDIIXConfigurationPanel extends ContentPane implements ActionListener, InputChangeListener {

    /**
     * Used only to record a failed call of the save subroutine.
     */
    private static final Logger LOGGER = Logger.getLogger(EDIIXConfigurationPanel.class);

    /** storage variables for old data */
    private EDynArray oldEDIIXData = null;

    private InputField communicationProfileField = null;

    private InputField inboundDropDirectoryField = null;

    private InputField outboundDropDirectoryField = null;

    /**
     * Cached values of attributes 1 to 3; they stay null until loadEDIIXConfigData finds the
     * control record.
     */
    private String communicationProfileData = null;

    private String inboundDropDirectoryData = null;

    private String outboundDropDirectoryData = null;

    /**
     * Attributes 4 and 5 of the record; they are pushed into ediNetworksField as its ID and
     * display string.
     */
    private String ediNetworksIds = null;

    private String ediNetworksDisplayNames = null;

    private InputField ediNetworksField = null;

    /**
     * Creates a new instance of the EDIIXConfigurationPanel.
     */
    public EDIIXConfigurationPanel() {
        super("EDI IX Tool Configuration");
    }

    @Override
    public boolean shouldShowPane(final ContentPane parent) {
        // The pane shows only when add-on 113 is enabled and the user holds EDI.IX.MAINT at level
        // 1, 2 or 99; any other level, or a missing key, hides it without a message.
        if (!AddOnProducts.isAddOnEnabled(113)) {
            EclipseOptionPane.showErrorMessage("addon_error", parent, "EDI IX companion is not enabled.");
            return false;
        }
        if (Authorization.checkKey("EDI.IX.MAINT")) {
            int level = Authorization.getLevel("EDI.IX.MAINT");
            if (level == 99) {
                return true;
            }
            else if (level == 1) {
                // In view-only mode the Save menu item is disabled and windowCloseAllowed skips
                // the comparison, so nothing can be saved.
                setViewOnly(true);
                return true;
            }
            else if (level == 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initContent() {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(800, 125));
        add(createInputFields(), BorderLayout.NORTH);
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Once the Frame is opened, get data from control record EDIIX.CONFIG.
     */
    @Override
    public void frameOpened(final EclipseFrameEvent evt) {
        // Sets the baseline that windowCloseAllowed dereferences, so this load must happen before
        // any Save or Exit is handled.
        loadEDIIXConfigData();

    }

    @Override
    public Component[] getExternalMenus() {
        EMenu[] externalMenus = new EMenu[1];
        EMenu fileMenu = new EMenu("File", 'f', this, this);

        fileMenu.setParentPane(this);
        fileMenu.addItem("Save", 'S', 'S', this, isViewOnly(), false);

        // Maintenance Log stays enabled even in view-only mode, unlike Save.
        fileMenu.addItem("Maintenance Log", 'L', 'L', this, false, false);

        fileMenu.addExitItem(this);
        externalMenus[0] = fileMenu;

        return externalMenus;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        String menuCmd = evt.getActionCommand();

        switch (menuCmd) {
        // Save and Exit share one path: both may prompt to save, and both close the window once
        // closing is allowed.
        case "Save":
            handleSaveOrCloseWindow();
            break;
        case "Exit":
            handleSaveOrCloseWindow();
            break;
        case "Maintenance Log":
            maintenanceLog();
            break;
        default:
            break;
        }
    }

    /**
     * If configuration changed for EDIIX tool, handle the request for saving data.
     *
     */
    private void handleSaveOrCloseWindow() {
        // Closes only when the pane is view-only, nothing changed, the user saved successfully, or
        // the user chose not to save.
        if (windowCloseAllowed()) {
            closeWindow(false);
        }
    }

    @Override
    public boolean windowCloseAllowed() {
        if (isViewOnly()) {
            return true;
        }

        // Create newData for comparison
        EDynArray newData = getNewEDIIXData();

        // Any difference in the compared arrays routes to saveData, whose result decides whether
        // the window may close.
        if (!oldEDIIXData.equals(newData)) { // need to save data
            return saveData(newData);
        }
        return true;

    }

    private JPanel createInputFields() {
        communicationProfileField = new InputField("Communication Profile", new Validation("S:VERF.FTP.PROFILE", ""),
                50, true);
        communicationProfileField.setIsRequired(true);
        communicationProfileField.addInputChangeListener(this);

        inboundDropDirectoryField = new InputField("InBound Drop Directory", new Validation(), 150, false);
        inboundDropDirectoryField.setIsRequired(true);

        outboundDropDirectoryField = new InputField("OutBound Drop Directory", new Validation(), 150, false);
        outboundDropDirectoryField.setIsRequired(true);

        EDynArray networksList = Tools.readControlRecord("EDI.NETWORKS");
        EDynArray idsArray = new EDynArray();

        for (int i = 1; i <= networksList.dcount(); i++) {
            idsArray.set(i, networksList.get(4).get(i).toString() + '\u00FD');

        }

        // The field validates against idsArray, with networksList as its backing data; its current
        // ID and display string are set later, in loadEDIIXConfigData.
        ediNetworksField = new InputField("EDI Networks", new DataValidation(idsArray, networksList), -1, false,
                "EDI Networks", "");
        ediNetworksField.setIsRequired(true);

        // Registering these four fields lets the view-only mode set in shouldShowPane apply to
        // them.
        addViewOnlyComponent(communicationProfileField);
        addViewOnlyComponent(inboundDropDirectoryField);
        addViewOnlyComponent(outboundDropDirectoryField);
        addViewOnlyComponent(ediNetworksField);

        InputPanel mainInputPanel = new InputPanel();

        mainInputPanel.add("Communication Profile", communicationProfileField);
        mainInputPanel.add("InBound Drop Directory", inboundDropDirectoryField);
        mainInputPanel.add("OutBound Drop Directory", outboundDropDirectoryField);
        mainInputPanel.add("EDI Networks", ediNetworksField);
        return mainInputPanel;
    }

    /**
     * Retrieves data from control record EDIIX file & it set to field variable.
     *
     */
    private void loadEDIIXConfigData() {
        // The baseline starts as an empty array, so the comparison still has an object to use when
        // the control record is absent; in that case the fields get whatever the cached strings
        // hold.
        oldEDIIXData = new EDynArray();
        EDynArray ediIXConfig = Tools.readControlRecord("EDIIX.CONFIG");
        if (ediIXConfig != null) {
            communicationProfileData = ediIXConfig.get(1).toString(); // Communication Profile
            inboundDropDirectoryData = ediIXConfig.get(2).toString(); // InBound Drop Directory
            outboundDropDirectoryData = ediIXConfig.get(3).toString(); // OutBound Drop Directory
            ediNetworksIds = ediIXConfig.get(4).toString(); // EDI Networks
            ediNetworksDisplayNames = ediIXConfig.get(5).toString(); // EDI Network Names

            // This copy is the baseline that windowCloseAllowed compares against the current field
            // values.
            oldEDIIXData = ediIXConfig.clone();
        }

        communicationProfileField.setValue(communicationProfileData);
        inboundDropDirectoryField.setValue(inboundDropDirectoryData);
        outboundDropDirectoryField.setValue(outboundDropDirectoryData);
        ediNetworksField.setID(ediNetworksIds);
        ediNetworksField.setDisplayString(ediNetworksDisplayNames);

    }

    /**
     * Handle input changes for Communication Profile field.
     *
     */
    @Override
    public void inputValueChanged(final InputChangeEvent evt) {
        // Only changes to the communication profile are checked. Attribute 15 of the COMM.PROFILE
        // record for the chosen ID must read SFTP, ignoring case: "sftp" passes, while "FTP" shows
        // an error and restores the old display string.
        if (evt.getSource().equals(communicationProfileField)) {
            InputField source = (InputField) evt.getSource();
            String protocol = Tools.readRecord("COMM.PROFILE", communicationProfileField.getID(), 15).toString();
            if (protocol != null && !protocol.equalsIgnoreCase("SFTP")) {
                EclipseOptionPane.showErrorMessage("comm_profile_error", this, "Profile Type: SFTP is Required");
                source.setValue(evt.getOldDisplayString());
                return;
            }
        }
    }

    /**
     * Stores the data in EDIIX.CONFIG and updates the previous and new reasons for
     * change in panel.
     *
     */
    private boolean saveData(final EDynArray newEDIIXData) {
        // If any of the four IDs is empty, a warning is shown and false is returned, which keeps
        // the window open.
        if (communicationProfileField.getID().equals("") || inboundDropDirectoryField.getID().equals("")
                || outboundDropDirectoryField.getID().equals("") || ediNetworksField.getID().equals("")) {
            EclipseOptionPane.showWarningMessage("mandatory_msg", this, "Please enter value in all mandatory fields.");
            return false;
        }

        else {
            StringBuffer changeReason = new StringBuffer();
            // YES saves and returns true unless the subroutine throws SessionException. NO returns
            // true and drops the edits. CANCEL, or any other result, returns false.
            int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("save_reason", this, true,
                    "Changes have been made. Do you want to save the changes?", changeReason, EclipseOptionPane.YES_NO_CANCEL_OPTION);
            if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
                try {
                    EclipseSubroutine sbr = new EclipseSubroutine("EDIIX.CONFIG.SAVE", 3);
                    // Argument 0 carries the baseline, 1 the new data and 2 the reason text
                    // entered in the dialog.
                    sbr.setArg(0, oldEDIIXData);
                    sbr.setArg(1, newEDIIXData);
                    sbr.setArg(2, changeReason);
                    sbr.call();
                }
                catch (SessionException e) {
                    // A failed save is logged and reported; false is returned, so the window stays
                    // open with the changes intact.
                    LOGGER.error("Failed to save the EDIIX Config data" + e.fillInStackTrace());
                    EclipseOptionPane.showErrorMessage("save_error", this, "Failed to save the EDI IX configuration.");
                    return false;
                }

                return true;
            }
            else if (reasonRetVal == EclipseOptionPane.NO_OPTION) {
                return true;
            }
            else if (reasonRetVal == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            }
            // Reached for any dialog result other than YES, NO or CANCEL, and treated like cancel.
            return false;
        }
    }

    private EDynArray getNewEDIIXData() {
        EDynArray newEDIIXData = new EDynArray();
        // The attribute order matches loadEDIIXConfigData, so the equality check in
        // windowCloseAllowed compares like with like; the profile is taken as its display string,
        // while the other fields use their IDs.
        newEDIIXData.set(1, communicationProfileField.getDisplayString()); // Communication Profile
        newEDIIXData.set(2, inboundDropDirectoryField.getID()); // InBound Drop Directory
        newEDIIXData.set(3, outboundDropDirectoryField.getID()); // OutBound Drop Directory
        newEDIIXData.set(4, ediNetworksField.getID()); // EDI Networks
        newEDIIXData.set(5, ediNetworksField.getDisplayString()); // EDI Network Names
        return newEDIIXData;
    }

    /**
     * Open the window for the maintenance log.
     *
     */
    private void maintenanceLog() {
        // Opens the maintenance log for the EDIIX.CONFIG control record in a separate window.
        EclipseWindowController.createWindow(this, new MaintenanceLog("CONTROL", "EDIIX.CONFIG", "EDIIX.CONFIG"));
    }

}
