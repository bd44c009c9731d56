package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

/**
 * Base pane for editing an EDI document's additional info. Attributes 1 to 3 are shared by all
 * documents and attributes 4 onward belong to the subclass, in the same positions on read and on
 * save.
 */
public abstract class EDIAddlDocInfo extends ContentPane implements InputChangeListener {

    // Class name and loggers
    private static final String CLASS_NAME = EDIAddlDocInfo.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    protected InputField reviewDocument;
    protected InputField notifyOfDocument;
    protected InputField notifyOf997;
    protected InputField defaultStatus;
    protected InputField alternateID;

    /**
     * Returned by EDI.GET.ADDL.INFO and passed back to EDI.SET.ADDL.INFO, so it stays null until
     * getAdditionalData has succeeded.
     */
    protected String tradingPartnerID;
    protected String documentIDDirection;
    /**
     * Set by any listened field edit and cleared after Save or after the close dialog, so it
     * decides whether closing prompts to save.
     */
    protected boolean changed = false;

    protected String documentDirection;
    protected String entityID;
    protected String entityName;

    protected Boolean fromEDIMaint;

    /**
     * Constructor
     * @param documentID - ID of the EDIDocument
     * @param documentDirection - "Inbound" or "Outbound"
     * @param entityID - ID of the entity (vendor/customer)
     * @param entityName - name of the entity (vendor/customer)
     * @param view_only - whether the pane is in viewOnly mode
     * @param fromEDIMaint - whether the alternate ID may be edited
     */
    public EDIAddlDocInfo(String documentID, String documentDirection, String entityID, String entityName, boolean view_only, boolean fromEDIMaint) {
        // documentDirection must be non-null and non-empty, because it is used here and in
        // substring(0, 1) below.
        super(entityName + " EDI Additional Document Information -  " + documentID + " " + documentDirection);

        // Assign member variables
        this.documentDirection = documentDirection;
        this.entityID = entityID;
        this.entityName = entityName;
        this.view_only = view_only;
        this.fromEDIMaint = fromEDIMaint;

        // Concatenate the document ID with the first character of the documentDirection, delimited by a
        // '~' character.  This is used on a read/write of the additional info
        this.documentIDDirection = documentID + "~" + documentDirection.substring(0, 1);
    }

    /**
     * Sets up the panel with the Additional Info items common to all documents
     * @return - panel:
     *		Review / Notify of Document fields (Inbound)
     *		Notify of 997 and Default Status fields (Outbound)
     * 		Alternate Interchange ID field
     */
    protected InputPanel buildBasePanel() {
        InputPanel basePanel = new InputPanel();

        // Outbounds have Notify of 997 and Default Status
        if (documentDirection.equals("Inbound")) {
            reviewDocument = new InputField("REVIEW", new Validation("INITIALS", ""), -1, true);
            reviewDocument.setPreferredWidth(25);
            reviewDocument.addInputChangeListener(this);
            basePanel.add("Group/User to Review Received Document", reviewDocument);

            notifyOfDocument = new InputField("NOTIFY", new Validation("INITIALS", ""), -1, true);
            notifyOfDocument.setPreferredWidth(25);
            notifyOfDocument.addInputChangeListener(this);
            basePanel.add("Group/User to be Notified of Document", notifyOfDocument);

        } else {

            // Build validation for the Default Status dropdown based on values in control records
            DataValidation dfltStatusValidation = buildDfltStatusValidation();

            notifyOf997 = new InputField("997", new Validation("INITIALS", ""), -1, true);
            notifyOf997.setPreferredWidth(25);
            notifyOf997.addInputChangeListener(this);
            basePanel.add("Group/User to be Notified of 997", notifyOf997);

            defaultStatus = new InputField("STATUS", dfltStatusValidation, -1, true);
            defaultStatus.setPreferredWidth(25);
            defaultStatus.addInputChangeListener(this);
            basePanel.add("Default Outgoing Transmission Status", defaultStatus);
        }

        // Alt ID
        alternateID = new InputField("ALTID", null, -1, true);
        alternateID.setPreferredWidth(40);

        // Without a listener, edits to the alternate ID would never mark the pane changed, so it
        // is also made read-only outside EDI maintenance.
        if (fromEDIMaint) {
            alternateID.addInputChangeListener(this);
        } else {
            alternateID.setEditable(false);
        }

        basePanel.add("Alternate Interchange ID", alternateID);

        return basePanel;
    }

    /**
     * Just sets changed to true
     */
    public void inputValueChanged(InputChangeEvent e) {
        changed = true;
    }

    /**
     * Builds a DataValidation from the data in the control records
     * @return - validation built from the VALID.EDI.STATUS control record
     */
    private DataValidation buildDfltStatusValidation() {
        // The Default Status choices come from the control record each time the panel is built.
        EDynArray validationList = Tools.readControlRecord("VALID.EDI.STATUS");

        return new DataValidation(validationList);
    }

    /**
     * This pane supplies its own menus
     */
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Builds the File menu and, if the subclass provides one, the Edit menu
     * @return - an array of EMenus that will be incorporated into the menu
     */
    public Component[] getExternalMenus() {
        ArrayList<EMenu> menus = new ArrayList<>();
        EMenu fileMenu = new EMenu("File", 'F');
        fileMenu.setParentPane(this);

        fileMenu.addExitItem(this);
        menus.add(fileMenu);
        // Save stays in the menu but is disabled in view-only mode, so actionPerformed does not
        // check view_only itself.
        fileMenu.addItem("Save", KeyEvent.VK_S, 0, this).setEnabled(!view_only);

        EMenu editMenu = createEditMenu();
        if (editMenu != null) {
            menus.add(editMenu);
        }

        // The cast is only for the declared return type, since toArray with an EMenu[] already
        // yields EMenu[].
        return (menus.toArray(new EMenu[0]));
    }

    /**
     * Return null to show only the File menu.
     */
    protected abstract EMenu createEditMenu();

    /**
     * Exit and Save available in the file menu
     */
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();

        if (cmd.equals("Save")) {
            // saveData clears changed only when the save succeeds, so a later close still
            // prompts after a failed save.
            saveData();
        } else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    /**
     * Gets the additional info for the EDI document being edited. If an error is
     * returned upon calling the subroutine, it will be displayed to the user and the pane
     * will be closed.
     */
    public void getAdditionalData() {
        try {

            EclipseSubroutine subr = new EclipseSubroutine("EDI.GET.ADDL.INFO", 5);
            subr.setArg(0, documentIDDirection);
            subr.setArg(1, entityID);
            subr.call();

            // Arg 4 holds the error text, and only an empty string counts as success. Arg 2 holds
            // the info record and arg 3 the trading partner ID.
            String errorMsg = subr.getArg(4);

            if ("".equals(errorMsg)) {
                EDynArray addlInfo = new EDynArray(subr.getArg(2));

                // The reviewDocument, notifyOfDocument, notifyOf997 and defaultStatus
                // are only displayed for certain directions
                if (documentDirection.equals("Inbound")) {
                    // Attributes 1 and 2 map to different fields depending on direction, and
                    // getSaveData must write them in the same positions.
                    reviewDocument.setValue(addlInfo.get(1).toString());
                    notifyOfDocument.setValue(addlInfo.get(2).toString());
                } else {

                    notifyOf997.setValue(addlInfo.get(1).toString());
                    defaultStatus.setValue(addlInfo.get(2).toString());
                }

                alternateID.setValue(addlInfo.get(3).toString());

                // Implemented differently for each document
                parseAdditionalInfo(addlInfo);

                // Save trading partner ID
                tradingPartnerID = subr.getArg(3).toString();

            } else {
                EclipseOptionPane.showErrorMessage("errormessage", this, errorMsg);
                // On a reported error the pane closes. An exception instead keeps the pane open
                // with empty fields and a null tradingPartnerID.
                closeWindow();
            }
        } catch (Exception e) {

            String msg = "Error retreiving data for EDI Additional Document Information";
            // Provide further information in more content section if stack trace
            // has been logged to DMS Log Viewer
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);

            // ensuring exception is reported to DMS Log Viewer
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Gets the additional info from the fields on the panel to be saved
     * @return - an EDynArray with the information for the additional info fields
     */
    public EDynArray getSaveData() {
        EDynArray saveData = new EDynArray();


        if (documentDirection.equals("Inbound")) {

            saveData.set(1, reviewDocument.getValue());
            saveData.set(2, notifyOfDocument.getValue());
        } else {

            saveData.set(1, notifyOf997.getValue());
            saveData.set(2, defaultStatus.getValue());
        }

        saveData.set(3, alternateID.getValue());

        // Call method implemented by sub classes to save additional info
        // This method can return null.
        EDynArray additionalSaveData = getAdditionalSaveData();

        if (additionalSaveData != null) {
            int itemCount = additionalSaveData.dcount();

            for (int i = 1; i <= itemCount; i++) {
                // Subclass items are shifted by 3. Example: subclass item 1 becomes attribute 4
                // and item 4 becomes attribute 7, which matches parseAdditionalInfo.
                saveData.set(i + 3, additionalSaveData.get(i));
            }
        }

        return saveData;
    }

    /**
     * Abstract method returning an EDynArray with data to be saved to the EDI Document's additional info
     * @return - EDynArray
     */
    protected abstract EDynArray getAdditionalSaveData();

    /**
     * Abstract method to parse the additional info for display on the panel
     */
    protected abstract void parseAdditionalInfo(EDynArray addlInfo);

    /**
     * Saves the additional info for this EDI Document.  Called
     * when the user chooses Save or closes the pane
     */
    protected void saveData() {
        EDynArray saveData = getSaveData();

        EclipseSubroutine subr = new EclipseSubroutine("EDI.SET.ADDL.INFO", 4);
        subr.setArg(0, documentIDDirection);
        // If loading failed this is still null and is sent as-is.
        subr.setArg(1, tradingPartnerID);
        subr.setArg(2, saveData);

        try {
            subr.call();

            String errorMsg = subr.getArg(3);

            // A failure is shown here and leaves changed set. Only a success clears it.
            if (!"".equals(errorMsg)) {
                EclipseOptionPane.showErrorMessage("errormessage", this, errorMsg);
            } else {
                changed = false;
            }
        } catch (Exception ex) {
            String msg = "Error saving Additional Data for the " + documentIDDirection;
            // Provide further information in more content section if stack trace
            // has been logged to DMS Log Viewer
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    /**
     * Confirms closing and cancellation of the pane
     */
    public boolean windowCloseAllowed() {
        boolean canClose = closeOK();

        return canClose;
    }

    /**
     * User clicked on the "x" in the corner of the pane
     * @return - true if the user chooses to Save
     * 			 true if the user does not save and changed is false
     * 			 false if the user chooses to return to the pane
     */
    private boolean closeOK() {

        // A pane with no changes closes without asking.
        if (changed) {
            int op = EclipseOptionPane.showSaveDialog(this);

            // 6 = save, 1 = discard
            if (op == EclipseOptionPane.YES_OPTION) {
                saveData();
                return !changed;
            } else if (op == EclipseOptionPane.NO_OPTION) {
                changed = false;
                return true;
            } else {
                return false;
            }

        } else {

            return true;
        }
    }
}
