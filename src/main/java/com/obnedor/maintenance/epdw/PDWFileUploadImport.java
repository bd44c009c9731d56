/*
 * Uploads a local file into a hold record and runs a server-side import subroutine on it, driven
 * by a chosen import map. The screen opens in ID-only mode; entering a non-empty map ID unlocks
 * the option inputs, locks the map field and fills the read-only key and catalog fields from the
 * map record. The Import command runs an IMPORT.CHECK pass, requires a map, asks for a file,
 * copies it to &HOLD& under a new ID, then calls IMPORT with the form values and filter. Next Item
 * returns the form to ID-only entry with defaults restored.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UVFileOutputStream;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.system.EFileChooser;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class PDWFileUploadImport extends ContentPane
        implements ActionListener {

    /**
     * Serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * Validated against PDW.IMPORT.MAPS; its ID feeds loadMapData, the map maintenance dialog and
     * argument 5 of the IMPORT call.
     */
    protected InputField importMap;
    /**
     * Read from a control record in initContent; when false the effective-date and identifier
     * inputs are left off the panel, kept disabled and the date is cleared.
     */
    protected boolean enableEffDts;
    protected EDynArray importPaths;
    /**
     * The key and catalog fields are display-only, set by loadMapData and cleared by resetFields.
     */
    protected InputField importKey;
    protected InputField catalogItem;
    protected InputField importKey2;
    protected InputField catalogItem2;
    protected DateInput effectiveDate;
    protected EclipseCheckBox useIdentifier;
    protected EclipseRadioButtonGroup updType;
    /**
     * Sent as argument 3 of the IMPORT call; defaults to 1000.
     */
    protected NumberInput bytesNum;
    protected NumberInput disksNum;
    protected EclipseCheckBox allowNew;
    /**
     * Replaced by the filter dialog's result and not cleared by Next Item, so one filter carries
     * over to later imports; converted by PDWTools.parseFilterInfo into argument 6.
     */
    protected EDynArray filterData;
    private EMenu[] menus;
    /**
     * Map record whose attributes 9, 10, 11 and 21 are read by loadMapData.
     */
    protected EDynArray mapData;

    /**
     * Commands are the menu item labels from getExternalMenus; any other command is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();

        // The builder is seeded with the current filter, and what getFilterData returns after
        // showDialog replaces filterData.
        if (cmd.equals("Filter")) {
            PDWFilterBuilder pdwFilter = new PDWFilterBuilder();
            pdwFilter.setFilterData(filterData);
            EclipseWindowController.showDialog(this, pdwFilter, true, true);
            filterData = pdwFilter.getFilterData();
        } else if (cmd.equals("Import")) {
            importFile();
        } else if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Next Item")) {
            nextItem();
        } else if (cmd.equals("View Import Map")) {
            PDWImportMapMaint pdwFilter = new PDWImportMapMaint(importMap.getID());
            EclipseWindowController.showDialog(this, pdwFilter, true, true);
        }
    }

    private void importFile() {
        // Argument 0 selects the mode and argument 1 carries back an error message; the same
        // 10-slot layout is used for the IMPORT call below.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.EPDW.FILE.IMPORT", 10);
        sub.setArg(0, "IMPORT.CHECK");
        sub.setArg(2, updType.getValue());

        try {
            sub.call();
            String errorMessage = sub.getArg(1).toString();
            // A non-empty message means the server refused the check, so the user sees it and no
            // file is chosen or uploaded.
            if (!errorMessage.isEmpty()) {
                EclipseOptionPane.showErrorMessage("check_error", this, errorMessage);
                return;
            }
        } catch (Exception ex) {
            // A failed check call is only logged; the user gets no message and the window stays
            // open.
            LOGGER.error("Failed to complete call to subroutine EPDW.FILE.IMPORT.BEGIN.", ex);
            return;
        }

        if (!Tools.uniBoolean(importMap.getID())) {
            EclipseOptionPane.showErrorMessage("map_empty", this, "Import Map is not specified");
            return;
        }

        String path = showFileChooser();
        // Empty when the user cancels the chooser or it could not open.
        if (path.isEmpty()) {
            return;
        }

        try {
            // Takes a fresh record ID from the NEXT.SPOOLER counter with the UP: prefix for the
            // hold file.
            String holdFileID = Tools.getNewID("NEXT.SPOOLER", "UP:", "R%5", "&HOLD&", false);

            // The local file's contents are written to &HOLD& so the server side can read them by
            // file name and record ID.
            UVFileOutputStream out = new UVFileOutputStream("&HOLD&", holdFileID);
            File dataFile = new File(path);
            out.write(dataFile);
            out.close();

            // Attribute 1 holds the file name in value 1 and the record ID in value 2; passed as
            // argument 9.
            EDynArray filePath = new EDynArray();
            filePath.insert(1, 1, "&HOLD&");
            filePath.insert(1, 2, holdFileID);

            sub = new EclipseSubroutine("JAVA.EPDW.FILE.IMPORT", 10);
            sub.setArg(0, "IMPORT");
            sub.setArg(2, updType.getValue());
            sub.setArg(3, bytesNum.getID());
            sub.setArg(4, effectiveDate.getID());
            sub.setArg(5, importMap.getID());
            sub.setArg(6, PDWTools.parseFilterInfo(filterData));
            sub.setArg(7, allowNew.isSelected());
            sub.setArg(8, useIdentifier.isSelected());
            sub.setArg(9, filePath);

            // A failure of the IMPORT call is logged and reported to the user, and the window
            // stays open.
            try {
                sub.call();
            } catch (Exception ex) {
                LOGGER.error("Failed to complete call to subroutine EPDW.FILE.IMPORT.BEGIN.", ex);
                EclipseOptionPane.showErrorMessage("import_error", this, "Import failed to complete. ");
                return;
            }

        } catch (Exception ex) {
            // Catches failures in getting the ID or writing the hold record; after the message,
            // control still reaches closeWindow below.
            EclipseOptionPane.showErrorMessage("failed upload", this, "Document failed during upload process. ");
            LOGGER.error("Document failed during upload process. Exception " + ex);
        }

        // Reached after a successful IMPORT call or after an upload failure, but not after a
        // failed IMPORT call.
        closeWindow();
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // A new menu array is built on every call and kept in the menus field.
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F', this, this);

        menus[0].addItem("Next Item", 0, KeyEvent.VK_PERIOD, this, true, true);
        menus[0].addItem("Import", KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
        menus[0].addItem("View Import Map", KeyEvent.VK_V, KeyEvent.VK_V, this, true, true);
        menus[0].addItem("Filter", KeyEvent.VK_F, KeyEvent.VK_F, this, true, true);

        menus[0].addSeparator();

        menus[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_F12, this);

        return menus;
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {

        // Attribute 2 is the allow flag and attribute 1 the message shown when access is refused.
        final EDynArray pdwAuth = PDWTools.checkAuth();
        if (!pdwAuth.toBoolean(2)) {
            EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
            closeWindow(false);
            return;
        }

        // These defaults are repeated in resetFields; the two must be changed together.
        effectiveDate.setDate(Calendar.getInstance().getTime());
        bytesNum.setValue("1000");
        disksNum.setValue("1");
        useIdentifier.setSelected(false);
        allowNew.setSelected(true);
        updType.setSelectedButton("Preview");
        // The date is set and then cleared when effective dates are disabled, so no date is sent
        // as argument 4.
        if (!enableEffDts) {
            effectiveDate.clearValue();
        }

        // Only the map ID can be entered until inputValueChanged leaves ID-only mode.
        setIDOnly(true);
    }

    @Override
    public void initContent() {
        setTitle("PDW File Upload Import Utility");
        // Must be read before buildNorthPanel runs, because that method decides from it whether
        // the date rows are added.
        enableEffDts = Tools.readControlRecord("PDW.ENABLE.EFF.DTS").toBoolean(1, 1, 1);
        importPaths = Tools.readControlRecord("PDW.PREV.IMPORT.PATHS");

        filterData = new EDynArray();
        importMap = new InputField("mapID", new Validation("PDW.IMPORT.MAPS,1", "MCU"), 35, true);
        importKey = new InputField("importKey", null, 30, true);
        catalogItem = new InputField("catalogItem", null, 30, true);
        importKey2 = new InputField("secondaryKey", null, 30, true);
        catalogItem2 = new InputField("catalogItem2", null, 30, true);
        effectiveDate = new DateInput("effectiveDate");
        useIdentifier = new EclipseCheckBox("useIdentifier");
        bytesNum = new NumberInput("bytesNum");
        disksNum = new NumberInput("disksNum");
        allowNew = new EclipseCheckBox("allowNew");
        updType = new EclipseRadioButtonGroup("updateType", new String[] {"Preview", "Update"}, 1, 2, 1);

        importKey.setEditable(false);
        catalogItem.setEditable(false);
        importKey2.setEditable(false);
        catalogItem2.setEditable(false);

        // The listener registration is what makes inputValueChanged run for map ID edits.
        importMap.setAsInitialIDField(true);
        importMap.addInputChangeListener(this);

        setLayout(new BorderLayout());
        add(buildNorthPanel(), BorderLayout.NORTH);

        // These inputs are the ones switched by setIDOnly between map entry and option entry.
        addIDOnlyComponent(effectiveDate);
        addIDOnlyComponent(useIdentifier);
        addIDOnlyComponent(updType);
        addIDOnlyComponent(bytesNum);
        addIDOnlyComponent(disksNum);
        addIDOnlyComponent(allowNew);
    }

    private Component buildNorthPanel() {
        JPanel northPanel = new JPanel(new BorderLayout());

        InputPanel ipPanel = new InputPanel();
        ipPanel.add("Import Map ID", importMap);
        ipPanel.add(new JSeparator());

        ipPanel.add("Primary Key", importKey);
        ipPanel.add("Primary Key Matching Catalog Item", catalogItem);

        ipPanel.add("Secondary Key", importKey2);
        ipPanel.add("Secondary Key Matching Catalog Item", catalogItem2);
        ipPanel.add(new JSeparator());

        if (enableEffDts) {
            ipPanel.add("Effective Date", effectiveDate);
            ipPanel.add("Use Data Identifier", useIdentifier);
            ipPanel.add(new JSeparator());
        }

        ipPanel.add("Update Type", updType);

        ipPanel.add("Allow New Item Creation", allowNew);
        ipPanel.add("Number of Bytes to Preview", bytesNum);
        ipPanel.add("Number of Update Disks", disksNum);

        // Sizes the primary key field from the radio group's preferred size.
        importKey.setPreferredSize(updType.getPreferredSize());

        northPanel.add(ipPanel, BorderLayout.NORTH);

        return northPanel;
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) {
        Object src = e.getSource();

        // Only a non-empty map ID acts; clearing the field leaves the form as it is.
        if (src.equals(importMap) && Tools.uniBoolean(importMap.getID())) {
            setIDOnly(false);
            loadMapData();
        }
    }

    /**
     * Re-enables the map field that loadMapData disabled, so a new map can be entered.
     */
    private void nextItem() {
        setIDOnly(true);
        resetFields();
        importMap.setEnabled(true);
        importMap.requestFocus();
    }

    /**
     * Attributes 11 and 21 hold the primary and secondary key names; the position Tools.locate
     * returns for a key within attribute 10 picks the matching value of attribute 9, a PDW.META
     * ID. For example, a key at position 3 of attribute 10 reads value 3 of attribute 9, and
     * attribute 1 of that META record becomes the catalog item.
     */
    private void loadMapData() {
        mapData = Tools.readRecord("PDW.IMPORT.MAPS", importMap.getID());

        importMap.setEnabled(false);

        String primaryKey = mapData.get(11, 1).toString();
        importKey.setValue(primaryKey);
        String primaryValue = mapData.get(9, Tools.locate(primaryKey, mapData.get(10), 1, 0)).toString();
        // An empty META ID skips the lookup and leaves the catalog field unchanged.
        if (!primaryValue.isEmpty()) {
            catalogItem.setValue(Tools.readRecord("PDW.META", primaryValue).toString(1));
        }

        String secondaryKey = mapData.get(21, 1).toString();
        importKey2.setValue(secondaryKey);
        String secondaryValue = mapData.get(9, Tools.locate(secondaryKey, mapData.get(10), 1, 0)).toString();
        if (!secondaryValue.isEmpty()) {
            catalogItem2.setValue(Tools.readRecord("PDW.META", secondaryValue).toString(1));
        }
    }

    /**
     * Returns the absolute path of the chosen file, or an empty string on cancel or when no
     * display is available.
     */
    private String showFileChooser() {

        String path = "";
        try {
            EFileChooser fc;

            fc = new EFileChooser(PDWFileUploadImport.class);
            fc.setMultiSelectionEnabled(false);

            int res = fc.showOpenDialog(this);

            if (res == JFileChooser.APPROVE_OPTION) {
                path = fc.getSelectedFile().getAbsolutePath();
            }
        } catch (HeadlessException he) {
            LOGGER.error("Failed to get local file.", he);
        }
        return path;
    }

    /**
     * Re-applied after every toggle, so the date and identifier inputs stay disabled in both modes
     * when effective dates are off.
     */
    @Override
    public void setIDOnly(boolean value) {
        super.setIDOnly(value);
        if (!enableEffDts) {
            effectiveDate.setEnabled(false);
            useIdentifier.setEnabled(false);
        }
    }

    /**
     * Clears every input, then restores the same defaults that frameOpened sets.
     */
    private void resetFields() {
        importMap.clearValue();
        importKey.clearValue();
        catalogItem.clearValue();
        importKey2.clearValue();
        catalogItem2.clearValue();
        effectiveDate.clearValue();
        useIdentifier.clearValue();
        bytesNum.clearValue();
        disksNum.clearValue();
        useIdentifier.clearValue();
        allowNew.clearValue();

        effectiveDate.setDate(Calendar.getInstance().getTime());
        updType.setSelectedButton("Preview");
        bytesNum.setValue("1000");
        disksNum.setValue("1");
        useIdentifier.setSelected(false);
        allowNew.setSelected(true);

        if (!enableEffDts) {
            effectiveDate.clearValue();
        }
    }

    private static final Logger LOGGER = Logger.getLogger(PDWFileUploadImport.class);
}
