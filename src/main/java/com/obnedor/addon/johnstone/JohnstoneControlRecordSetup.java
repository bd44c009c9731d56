/*
 * Builds a settings screen for nine groups of control values, each shown as a two-column table of
 * label and editable value that the user switches between with a combo box. Each group is held as
 * rows whose first value is the label, second the value and third a data-type code; the type code
 * chooses the cell editor's validation. On frame open, three per-branch groups load on SwingWorker
 * threads while the other six load under a processing dialog, and each load records a baseline
 * copy in a second list. Saving first copies the visible table back into its group, then writes
 * only the groups that differ from their baseline to CONTROL or per-branch CONTROL.BR records.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePrintJob;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Setup for Johnstone Control records
 */

public class JohnstoneControlRecordSetup extends ContentPane
                                         implements ActionListener, TableInputChangeListener, EditabilityVerifier {

    /**
     * Current rows of each group, indexed by the group constants below; the table shows the entry
     * at currentIndex and edits it in place via saveCurrentTableData.
     */
    protected ArrayList<EDynArray> dataList = new ArrayList<EDynArray>(9);
    /**
     * Baseline of each group as stored by setLists; save compares each group against its entry
     * here to decide whether to write it.
     */
    protected ArrayList<EDynArray> oldList = new ArrayList<EDynArray>(9);
    protected JComboBox<String> selectInput;
    protected EclipseTable table;
    /**
     * Group currently shown in the table; it starts at 0, so the setSelectedIndex(0) call in
     * initContent finds no change and does not touch the table before it exists.
     */
    protected int currentIndex = 0;
    /**
     * Set by any table input change and cleared by save; windowCloseAllowed and loadDefaults use
     * it to decide whether to prompt.
     */
    protected boolean changed = false;
    protected String message = null;
    /**
     * Branch list cache filled once by getAllBranches; the position of a branch in it also fixes
     * its row in the per-branch groups and the inventory rows of the configuration group.
     */
    protected EDynArray allBranches = null;
    protected String[] priceLineDefaultTags;
    /**
     * The value column, whose cell editor verifyEditability replaces when a row of a different
     * type is edited.
     */
    protected EclipseTableColumn editColumn = null;
    /**
     * Validation of the editor last installed on editColumn; it is compared by identity, so the
     * shared static instances below must be the only ones used.
     */
    protected Validation currentValidation = null;

    /**
     * Group indices; they must stay in the same order as the combo box labels built in
     * initContent, because the selected combo index is used directly as the group index.
     */
    public static final int DEFAULTVALUES = 0;
    public static final int PRICEMAP = 1;
    public static final int FLYERPRICING = 2;
    public static final int CORPORATEBUYLINE = 3;
    public static final int CONFIGURATIONDATA = 4;
    public static final int CUSTOMERNUMBERS = 5;
    public static final int STORENUMBERS = 6;
    public static final int VENDORNUMBERS = 7;
    public static final int MISCELLANEOUSDATA = 8;

    /**
     * Type codes kept as the third value of each row; verifyEditability maps codes 1 to 6 to the
     * validations below, and 0 leaves the editor without one.
     */
    public static final int DATATYPE_NONE = 0;
    public static final int DATATYPE_YN = 1;
    public static final int DATATYPE_NO = 2;
    public static final int DATATYPE_DO = 3;
    public static final int DATATYPE_VENDOR = 4;
    public static final int DATATYPE_CUSNUM = 5;
    public static final int DATATYPE_CUSVEND = 6;

    /**
     * Shared validations, one per type code, so that verifyEditability can tell by reference
     * whether the editor must change.
     */
    public static final Validation noValidation = new Validation("D:,1,2,3", "");
    public static final Validation doValidation = new Validation("D:,1,2", "");
    public static final Validation ynValidation = new YNValidation();
    public static final Validation vendorValidation = new VendorValidation();
    public static final Validation customerNumValidation = new CustomerValidation();
    public static final Validation cusVendValidation = new Validation("S:VERF.ENT.ID", "");

    private static final Logger LOGGER = Logger.getLogger(JohnstoneControlRecordSetup.class);

    @Override
    public void initContent() {
        // Reads the labels of the DEFAULT price line; they become the row labels of the price map
        // group in frameOpened.
        priceLineDefaultTags = getPriceLineDefaults();
        if (priceLineDefaultTags == null) {
            EclipseOptionPane.showMessageDialog("PLD", null, "The DEFAULT Price Line must be setup before using' this screen", getTitle(), JOptionPane.ERROR_MESSAGE);
            closeWindow();
        }

        // Fills all nine slots so that later set(index, ...) calls in setLists do not go past the
        // end of either list; until replaced, each slot is an empty array, which
        // selectionValueChanged reads as still loading.
        for (int i = 0; i < 9; i++) {
            EDynArray dummy = new EDynArray();
            dataList.add(i, dummy);
            oldList.add(i, dummy);
        }

        JPanel controlPanel = new JPanel(new GridLayout(1, 4));
        String[] selections = {"Default Values", "Price Map", "Flyer Pricing", "Corporate Buyline", "Configuration Data",
                                "Customer Numbers", "Store Numbers", "Vendor Numbers", "Miscellaneous data"};

        selectInput = new JComboBox<String>(selections);
        selectInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectionValueChanged(evt);
            }
        });

        // Fires the listener, but index 0 equals currentIndex, so selectionValueChanged does
        // nothing here.
        selectInput.setSelectedIndex(0);

        JButton button = new JButton("Save");
        // Alt-key mnemonics; actionPerformed dispatches on the button text, which Swing uses as
        // the action command by default.
        button.setMnemonic('V');
        button.addActionListener(this);
        controlPanel.add(button);

        button = new JButton("Load Defaults");
        button.setMnemonic('D');
        button.addActionListener(this);
        controlPanel.add(button);

        button = new JButton("Setup Notes");
        button.setMnemonic('S');
        button.addActionListener(this);
        controlPanel.add(button);

        button = new JButton("Create Files");
        button.setMnemonic('C');
        button.addActionListener(this);
        controlPanel.add(button);

        EclipseTableColumn cols[] = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Field Description", false, 30);
        // The value column is editable; its editor is set per row in verifyEditability rather than
        // here.
        cols[1] = TableColumnFactory.createInputTableColumn("Field Value",
                null, 25, true, false);
        cols[1].setHelpID("buy_price_line_select");
        editColumn = cols[1];

        table = new EclipseTable(cols, false, false, false);
        table.addTableInputChangeListener(this);
        table.setVisibleRowCount(20);
        table.setGraphEnabled(false);

        this.setLayout(new BorderLayout());
        add(selectInput, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(controlPanel, BorderLayout.SOUTH);
        // Installs this class as the verifier so verifyEditability runs before each cell edit and
        // can swap the editor to match the row.
        table.setEditabilityVerifier(this);
    }

    /**
     * Allows edits only in the value column of a real row, and on the way installs an editor whose
     * validation matches the row's type code, read from the third value of row+1 because table
     * rows are zero-based and the data is one-based. For example, table row 2 of the default group
     * is data row 3, typed 2 by its tag, so it gets noValidation. A new editor is built only when
     * the validation differs from the last one, and a row with type 0 gets an editor with a null
     * validation.
     */
    public boolean verifyEditability(int row, int col) {
        boolean editOk = false;
        if ((col == 1) && (row != -1)) {
            EDynArray currentList = dataList.get(currentIndex);
            int type = currentList.toInt(row + 1, 3);

            Validation validation = null;
            if (type == 2) {
                validation = noValidation;
            } else if (type == 3) {
                validation = doValidation;
            } else if (type == 1) {
                validation = ynValidation;
            } else if (type == 4) {
                validation = vendorValidation;
            } else if (type == 5) {
                validation = customerNumValidation;
            } else if (type == 6) {
                validation = cusVendValidation;
            }

            if (currentValidation != validation) {
                EclipseInputFieldEditor cellEditor = new EclipseInputFieldEditor(validation, 20, false, "", "");
                editColumn.setCellEditor(cellEditor);
            }
            currentValidation = validation;
            editOk = true;
        }
        return editOk;
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // Groups 5 to 7 are loaded per branch on worker threads, each with a fixed description and
        // type code; the store-number group uses type 0, so its cells get no validation.
        new DataLoadWorker(5, "JOHNSTONE.CN.NOS~", "Johnstone Customer #", 5).execute();
        new DataLoadWorker(6, "JOHNSTONE.STORE.NOS~", "Johnstone Store #", 0).execute();
        new DataLoadWorker(7, "JOHNSTONE.SF.VENDOR~", "ASN Vendor", 4).execute();

        // The remaining six groups load inside the processing dialog, then the table is shown on
        // the default group; a tag after a colon either names a data type or gives a default
        // value, as parsed in loadData.
        Runnable runnable = new Runnable() {
            public void run() {
                setLists(0, loadDefaultData());
                setLists(PRICEMAP, loadData(priceLineDefaultTags, "JS.PRICE.MAP"));
                String tags[] = { "Contract Customer #:DATATYPE_CUSVEND", "Block Flyer Updates:DATATYPE_YN" };
                setLists(FLYERPRICING, loadData(tags, "JS.FLYER.PRICING"));
                tags = new String[]{"Corporate Buyline", "Corporate SuperBuyline"};
                setLists(3, loadData(tags, "JS.CORP.BUYLINE"));
                setLists(CONFIGURATIONDATA, loadConfigData());
                setLists(8, loadMiscData());

                table.setData(dataList.get(0));
            }
        };

        EclipseOptionPane.showProcessingDialog("LoadSettings", this,"Loading Control Settings", runnable);
    }

    /**
     * Moves the table to the chosen group after copying the current table back into its own group,
     * so edits are not lost when switching.
     */
    public void selectionValueChanged(ActionEvent evt) {
        int newIndex = selectInput.getSelectedIndex();
        // Switching groups is refused while the target group still holds no rows.
        // Background loads of groups 5 to 7 replace the placeholder entries when they finish.
        if ((newIndex < dataList.size()) && (currentIndex != newIndex)) {
            if (dataList.get(newIndex).dcount() > 0) {
                saveCurrentTableData();
                currentIndex = newIndex;
                table.setData(dataList.get(newIndex));
                table.clearSelection();
            } else {
                String group = (String) selectInput.getSelectedItem();
                EclipseOptionPane.showMessageDialog("CRS", null, "This control record \"" + group + "\" is still loading", getTitle(), EclipseOptionPane.WARNING_MESSAGE);
                // Puts the combo back on the current group; that fires this listener again, but
                // the index then equals currentIndex and nothing happens.
                selectInput.setSelectedIndex(currentIndex);
            }
        }
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Load Defaults")) {
            loadDefaults();
        } else if (cmd.equals("Setup Notes")) {
            setupNotes();
        } else if (cmd.equals("Create Files")) {
            createFiles();
        } else if (cmd.equals("Save")) {
            save();
        }
    }

    /**
     * Any edit marks the screen as changed; nothing here tracks which group was edited, since save
     * compares every group against its baseline.
     */
    public void inputValueChanged(TableInputChangeEvent evt) {
        changed = true;
    }

    /**
     * Turns F10 into a down-arrow key press for this pane.
     */
    public void processKeyEvent(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F10) {
            e.setKeyCode(KeyEvent.VK_DOWN);
        }
    }

    public String getTitle() {
        return ("Johnstone Control Records Setup");
    }

    /**
     * Always allows the window to close; when there are edits the user may save first, and
     * answering no discards them.
     */
    public boolean windowCloseAllowed() {
        boolean closeWindow = true;
        if (changed) {
            String message = "Do you want to save your changes to this group?";
            int answer = EclipseOptionPane.showConfirmDialog("Confirm Save", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
            if (answer == EclipseOptionPane.YES_OPTION) {
                save();
            }
        }
        return (closeWindow);
    }

    /**
     * Copies each visible value back into the current group's second value, converting the table's
     * "1" and "0" for yes/no rows into "Y" and "N". Table row i maps to data row i+1.
     */
    protected void saveCurrentTableData() {
        EDynArray currentList = dataList.get(currentIndex);
        for (int i = 0; i < table.getRowCount(); i++) {
            String newValue = table.getIDValueAt(i, 1);
            int type = currentList.toInt(i + 1, 3);
            if (type == DATATYPE_YN) {
                if (newValue.equals("1"))
                    newValue = "Y";
                else if (newValue.equals("0"))
                    newValue = "N";
            }
            currentList.set(i + 1, 2, newValue);
        }
    }

    /**
     * Overwrites a fixed set of rows in four groups with preset values and reloads the table; when
     * there are unsaved edits the user is asked first, and on yes the visible table is stored
     * before the presets are applied so they are not lost on reload.
     */
    protected void loadDefaults() {
        boolean goAhead = true;
        if (changed) {
            String message = "Loading default values may change some existing values. Do you want to continue?";
            int answer = EclipseOptionPane.showConfirmDialog("Confirm Save", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
            if (answer == EclipseOptionPane.NO_OPTION) {
                goAhead = false;
            } else {
                saveCurrentTableData();
            }
        }

        if (goAhead) {
            // Default group rows 1 to 4: the UPC increment, then the three rows loaded from the
            // description-option record.
            dataList.get(DEFAULTVALUES).set(1, 2, "1");
            dataList.get(DEFAULTVALUES).set(2, 2, "1");
            dataList.get(DEFAULTVALUES).set(3, 2, "2");
            dataList.get(DEFAULTVALUES).set(4, 2, "1");

            dataList.get(CORPORATEBUYLINE).set(1, 2, "JS.CORP");
            dataList.get(CORPORATEBUYLINE).set(2, 2, "JS.SUPER");

            // Miscellaneous rows 1, 2 and 4; row 3 is left as it is.
            dataList.get(MISCELLANEOUSDATA).set(1, 2, "1");
            dataList.get(MISCELLANEOUSDATA).set(2, 2, "1");
            dataList.get(MISCELLANEOUSDATA).set(4, 2, "2");

            dataList.get(CONFIGURATIONDATA).set(1, 2, "ftp.distributor.example");

            // Reloads whichever group is visible so the table reflects the new values if it is one
            // of the changed groups.
            table.setData(dataList.get(currentIndex));
            EclipseOptionPane.showMessageDialog("CRS", null, "Johnstone Control Record Defaults Loaded.", getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Shows a fixed text in a dialog with Close and Print buttons; Print, index 1 in the option
     * array, sends the title and text to a print job.
     */
    protected void setupNotes() {
        String setupNotesContent = "Setup Notes.......\n\n" +
                "1. Setup Labels for Johnstone PO Transmission\n" +
                "   - Receiving: F2-S-U-R\n" +
                "     Set Label to Johnstone PO Transmission\n" +
                "     Set the subroutine to JS.PO.TRANSMIT.LABEL\n" +
                "     Set the type to \"IS\"\n" +
                "   - Shipping: F2-S-U-S\n" +
                "     Set Label to Johnstone Direct PO Xmit\n" +
                "     Set the subroutine to JS.PO.TRANSMIT.LABEL\n" +
                "     Set the type to \"IS\"\n\n" +
                "2. Make sure to create files using the \"Create Files\" hotkey\n" +
                "   from the Johnstone Control Record setup screen. This only needs to\n" +
                "   be run once.\n\n" +
                "3. If the Johnstone site is going to send in there on-hand quantities\n" +
                "   with other sites they need to run the Johnstone On-hand Control\n" +
                "   definition from the Johnstone menu. After that is done you can then run\n" +
                "   a on-hand load to load other sites on-hands and a send to send in the sites\n" +
                "   quantities. If this is the first time site is sending/loading on-han\n" +
                "   quantities please contact Boulder Develop that will then contact Alex\n" +
                "   Sample at Johnstone Corp to get the appropriate file created. (ex. allhouston.txt)\n\n" +
                "4. Must set up an \"All All\" Matrix for flyer pricing.\n\n" +
                "5. Must set up a contract customer that is then used for default pricing.\n\n" +
                "6. Must set up a default price line and buy line and name them \"DEFAULT\".\n" +
                "   These are used used a Pice/Cost update when crreating new price/buy lines.\n\n" +
                "7. Johnstone sites forms must be formatted one of two ways\n" +
                "   - One is the standard which is STORE# - PO# with the PO# having th\n" +
                "     P striped off of the front.\n" +
                "   - The new mod is for preseason orders. Sites are able to specify in the\n" +
                "     vendor notes whether an order is a preseason order and then the number would\n" +
                "     be formatted as STORE# PSO PO# where the PSO code would replace the \"-\". Site   \n" + 
                "     can set up vendor notes under F2-F-V-V-E. This must be formatted as PSO-ORDER\n" +
                "     CODE-Comments. The fist three letters must be \"PSO\" and then \"-\" and the 3-4\n" +
                "     digit order code which will end up replacing the - in the PO# and then any\n" +
                "     comments/descriptions. By setting this up a user can easily select the note\n" +
                "     from the header of a PO otherwise they can just create the note while in\n" +
                "     Purchase Order Entry.";

        int clicked = EclipseOptionPane.showOptionDialog("", this, setupNotesContent, getTitle(),
                EclipseOptionPane.INFORMATION_MESSAGE, new String[]{"Close", "Print"}, 0);
        if (clicked == 1) {
            EclipsePrintJob job = new EclipsePrintJob();
            EDynArray header = new EDynArray(getTitle());
            header.set(-1, "\u00fc");
            // The print content is one string with each newline replaced by that character.
            EDynArray content = new EDynArray(setupNotesContent.replace('\n', '\u00fe'));
            job.print(content, header);
        }
    }

    /**
     * Calls a server subroutine with two arguments, passing "1" in the first; a returned "0" in
     * the second means success, and any other value or a session error is shown and logged.
     */
    protected void createFiles() {
        String errMsg = "Files could not be written";
        try {
            EclipseSubroutine eclipseSubroutine = new EclipseSubroutine("JS.SETUP", 2);
            eclipseSubroutine.setArg(0, "1");
            eclipseSubroutine.call();
            String error = eclipseSubroutine.getArg(1);
            if (error.equals("0")) {
                EclipseOptionPane.showMessageDialog("JCRS", null, "Johnstone files created.", getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
            } else {
                EclipseOptionPane.showMessageDialog("JCRS", null, errMsg, getTitle(), JOptionPane.ERROR_MESSAGE);
                LOGGER.error(errMsg);
            }
        } catch (SessionException ex) {
            EclipseOptionPane.showMessageDialog("GL", null, errMsg + ": " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            LOGGER.error(errMsg, ex);
        }
    }

    /**
     * Writes only the groups whose data differs from what was loaded.
     */
    protected void save() {
        // Saving requires either a fixed user ID or a true first value in a test control record;
        // otherwise the edits are dropped by clearing changed and nothing is written.
        String userID = EclipseSession.getUserID();
        Boolean JOHNSTON_TEST = Tools.readControlRecord("JOHNSTONE.TEST").toBoolean(1, 1);
        if (!userID.equalsIgnoreCase("ECLIPSE") && !JOHNSTON_TEST) {
            String msg = "Only Eclipse personnel may update control settings";
            EclipseOptionPane.showMessageDialog("jscs", null, msg, getTitle(), JOptionPane.ERROR_MESSAGE);
            changed = false;
            return;
        }

        // The visible group is copied into dataList first so the comparisons below see its latest
        // values.
        saveCurrentTableData();

        EDynArray newlist = null;
        EDynArray oldlist = null;

        //Default settings
        oldlist = oldList.get(DEFAULTVALUES);
        if (!oldlist.equalsEDynArray(dataList.get(DEFAULTVALUES))) {
            // The default group is split over six records by row ranges: row 1, rows 2 to 4, then
            // rows 5 to 8 one each, matching the order loadDefaultData appended them.
            saveControlData(DEFAULTVALUES, 1, 1, "JS.PUID");
            saveControlData(DEFAULTVALUES, 2, 3, "JS.DESC.OPT");
            saveControlData(DEFAULTVALUES, 5, 1, "JS.LINE.AOC");
            saveControlData(DEFAULTVALUES, 6, 1, "JS.PLINE.NOUPD");
            saveControlData(DEFAULTVALUES, 7, 1, "JS.UPDATE.BLINE");
            saveControlData(DEFAULTVALUES, 8, 1, "JS.LINE.DEPT.CAT");
        }

        //Price Map
        if (!oldList.get(PRICEMAP).equalsEDynArray(dataList.get(PRICEMAP)))
            saveControlData(PRICEMAP, "JS.PRICE.MAP");

        //Flyer Pricing
        if (!oldList.get(FLYERPRICING).equalsEDynArray(dataList.get(FLYERPRICING)))
            saveControlData(FLYERPRICING, "JS.FLYER.PRICING");

        //Corporate Buyline
        if (!oldList.get(CORPORATEBUYLINE).equalsEDynArray(dataList.get(CORPORATEBUYLINE)))
            saveControlData(CORPORATEBUYLINE, "JS.CORP.BUYLINE");

        //Configuration Data
        oldlist = oldList.get(CONFIGURATIONDATA);
        newlist = dataList.get(CONFIGURATIONDATA);
        if (!oldlist.equalsEDynArray(newlist)) {
            // Row 6 is kept aside and put back after the write, so the stored group still matches
            // what the table shows.
            EDynArray dataSave = newlist.get(6);
            EDynArray dataArray = new EDynArray();
            // Fields 1 to 6 take the values of rows 1 to 6, then field 6 is replaced by the list
            // of branches flagged Y in the inventory rows.
            for (int i = 1; i <= 6; i++) {
                dataArray.set(i, newlist.get(i, 2));
            }
            dataArray.set(6, getBranchInventoryList(newlist).get(1));

            Tools.writeRecord("CONTROL", "JS.OHQ.SEND", dataArray);
            Tools.clearControlRecordCache("JS.OHQ.SEND");
            newlist.set(6, dataSave);
        }

        //Customer Numbers
        if (!oldList.get(CUSTOMERNUMBERS).equalsEDynArray(dataList.get(CUSTOMERNUMBERS)))
            saveBranchControlData(CUSTOMERNUMBERS, "JOHNSTONE.CN.NOS~");

        //Store Numbers
        if (!oldList.get(STORENUMBERS).equalsEDynArray(dataList.get(STORENUMBERS))) {
            saveBranchControlData(STORENUMBERS, "JOHNSTONE.STORE.NOS~");
            writeMailerStoresIDs();
        }

        //Vendor Numbers
        if (!oldList.get(VENDORNUMBERS).equalsEDynArray(dataList.get(VENDORNUMBERS))) {
            saveBranchControlData(VENDORNUMBERS, "JOHNSTONE.SF.VENDOR~");
            writeShipfromIDs();
        }

        //Miscellaneous Data
        oldlist = oldList.get(MISCELLANEOUSDATA);
        newlist = dataList.get(MISCELLANEOUSDATA);
        if (!oldlist.equalsEDynArray(newlist)) {
            saveControlData(MISCELLANEOUSDATA, 1, 1, "JOHNSTONE.SITE");
            saveControlData(MISCELLANEOUSDATA, 2, 1, "JS.PART.XREF");
            saveControlData(MISCELLANEOUSDATA, 3, 1, "JS.BLOCK.DESC");
            saveControlData(MISCELLANEOUSDATA, 4, 1, "JS.MAIL.OPTIONS");
        }
        changed = false;
    }

    /**
     * Writes one CONTROL.BR record per changed branch, keyed by the prefix followed by the branch,
     * e.g. prefix "KEY~" and branch "10" give "KEY~10". Row i is matched to branch i, the same
     * order loadByBranch used. Since the try wraps the whole loop, the first failed write is
     * logged and the remaining branches are skipped.
     */
    protected void saveBranchControlData(int arrayIndex, String key) {
        EDynArray tblData = dataList.get(arrayIndex);
        EDynArray oldData = oldList.get(arrayIndex);
        EDynArray branches = getAllBranches();

        try {
            for (int i = 1; i <= branches.dcount(); i++) {
                // Rows equal to their baseline are skipped, so unchanged branches are not
                // rewritten.
                if (tblData.get(i).equalsEDynArray(oldData.get(i))) continue;
                String branch = branches.toString(i);

                String contKey = key + branch;
                String value = tblData.toString(i, 2);
                Tools.writeRecord("CONTROL.BR", contKey, value);
                Tools.clearControlRecordCache(contKey);
            }
        } catch (Exception ex) {
            LOGGER.error("Could not write record " + key + " to the CONTROL.BR file", ex);
        }
    }

    /**
     * Writes each vendor row's value to a CONTROL.BR record per branch, skipping empty values.
     */
    protected void writeShipfromIDs() {
        EDynArray list = dataList.get(VENDORNUMBERS);
        try {
            // The loop covers every row, so each branch in the list is written.
            for (int i = 1; i <= list.dcount(); i++) {
                String value = list.toString(i, 2);
                if (value.equals("")) continue;

                // The branch is recovered from the row label built by loadByBranch, "ASN Vendor "
                // plus the branch; that prefix is 11 characters, so "ASN Vendor 10" yields "10".
                String branch = list.toString(i, 1).substring(11);
                Tools.writeRecord("CONTROL.BR", "JS.ASN.SHIPFROM.IDS~" + branch, value);
            }
        } catch (Exception ex) {
            LOGGER.error("Could not write record JS.ASN.SHIPFROM.IDS to the CONTROL.BR file", ex);
        }
    }

    /**
     * Collects the store numbers into one multi-valued field and writes it to a single CONTROL
     * record.
     */
    protected void writeMailerStoresIDs() {
        EDynArray list = dataList.get(STORENUMBERS);
        EDynArray mailerList = new EDynArray();
        int attCount = 1;

        // Non-empty store numbers are gathered into one value list, in branch order. Every row is
        // included.
        for (int i = 1; i <= list.dcount(); i++) {
            String value = list.toString(i, 2);
            if (value.equals("")) continue;
            // Values are packed without gaps, e.g. rows "", "12", "7" give values 12 and 7 at
            // positions 1 and 2.
            mailerList.set(1, attCount++, value);
        }

        try {
            Tools.writeRecord("CONTROL", "JS.MAILER.STORES", mailerList.get(1));
        } catch (Exception ex) {
            LOGGER.error("Could not write record JS.MAILER.STORES to the CONTROL file", ex);
        }
    }

    /**
     * Writes a whole group, rows 1 to its row count, to one record.
     */
    protected void saveControlData(int index, String key) {
        saveControlData(index, 1, dataList.get(index).dcount(), key);
    }

    /**
     * Writes rows startIndex to startIndex+count-1 of a group to fields 1 to count of a CONTROL
     * record, then clears that key's cache. For example, (0, 2, 3, key) writes rows 2, 3 and 4 to
     * fields 1, 2 and 3. Yes/no rows are stored as "1" for Y and empty otherwise; a failed write
     * is only logged.
     */
    protected void saveControlData(int listIndex, int startIndex, int count, String key) {
        EDynArray list = dataList.get(listIndex);
        if (list == null) return;

        EDynArray dataArray = new EDynArray();
        int index = 1;
        for (int i = startIndex; i < startIndex + count; i++) {
            String value = list.toString(i, 2);
            int type = list.toInt(i, 3);
            if (type == DATATYPE_YN) {
                if (value.equalsIgnoreCase("Y")) {
                    value = "1";
                } else {
                    value = "";
                }
            }
            dataArray.set(index++, value);
        }

        try {
            Tools.writeRecord("CONTROL", key, dataArray);
            Tools.clearControlRecordCache(key);
        } catch (Exception ex) {
            LOGGER.error("Could not write record " + key + " to the CONTROL file", ex);
        }
    }

    /**
     * Returns the branches whose inventory row is Y as values of field 1. Inventory rows start at
     * row 6, so row i stands for branch i-5; row 6 is branch 1 and row 8 is branch 3. Returns an
     * empty array for a null list.
     */
    protected EDynArray getBranchInventoryList(EDynArray list) {
        EDynArray branchList = new EDynArray();
        if (list == null) return branchList;

        int attCount = 1;
        for (int i = 6; i <= list.dcount(); i++) {
            if (list.toString(i, 2).equalsIgnoreCase("Y"))
                branchList.set(1, attCount++, allBranches.get(i - 5).toString());
        }
        return branchList;
    }

    /**
     * Appends one row for each of four records, so rows 1 to 4 match the four saveControlData
     * calls in save.
     */
    protected EDynArray loadMiscData() {
        EDynArray tblData = new EDynArray();

        String[] tags = {"Johnstone Site:DATATYPE_YN"};
        loadData(tblData, tags, "JOHNSTONE.SITE");

        tags = new String[]{"Use Part Xref Logic:DATATYPE_YN"};
        loadData(tblData, tags, "JS.PART.XREF");

        tags = new String[]{"Block Product Description:DATATYPE_YN"};
        loadData(tblData, tags, "JS.BLOCK.DESC");

        tags = new String[]{"Name Option for the Mailer:DATATYPE_NO"};
        loadData(tblData, tags, "JS.MAIL.OPTIONS");

        return tblData;
    }

    /**
     * Builds the default group as eight rows in this order: row 1, rows 2 to 4 from one record,
     * then rows 5 to 8; save writes the same ranges back.
     */
    protected EDynArray loadDefaultData() {
        String tags[] = {"Increment to local UPC"};
        EDynArray tblData = loadData(tags, "JS.PUID");

        tags = new String[]{"Description Option:DATATYPE_DO", "Keywords Option:DATATYPE_NO", "Update Index:DATATYPE_YN"};
        loadData(tblData, tags, "JS.DESC.OPT");

        tags = new String[]{"Load AOC Vendor:DATATYPE_YN"};
        loadData(tblData, tags, "JS.LINE.AOC");

        tags = new String[]{"Block Price Line Update:DATATYPE_YN"};
        loadData(tblData, tags, "JS.PLINE.NOUPD");

        tags = new String[]{"Buy Line Update:DATATYPE_YN"};
        loadData(tblData, tags, "JS.UPDATE.BLINE");

        tags = new String[]{"Use Dept as the Price Line:DATATYPE_YN"};
        loadData(tblData, tags, "JS.LINE.DEPT.CAT");

        return tblData;
    }

    /**
     * Loads rows 1 to 6 from one record, then turns the branches listed in that record's sixth
     * field into one yes/no row per branch, starting at row 6.
     */
    protected EDynArray loadConfigData() {
        String[] tags = {"FTP Address", "User Name", "Password", "Directory", "File", ""};
        EDynArray tblData = loadData(tags, "JS.OHQ.SEND");

        int arrayCount = 6;
        // Built from row 6 as first loaded, before the loop below overwrites row 6 with the first
        // branch row.
        EDynArray yesNoArray = new EDynArray(tblData.get(6));
        EDynArray branches = getAllBranches();
        try {
            for (int i = 1; i <= branches.dcount(); i++) {
                String yesNo = "N";
                String branch = branches.toString(i);
                // A branch is Y when it matches any listed branch, ignoring case, and N otherwise.
                for (int j = 1; j <= yesNoArray.dcount(1); j++) {
                    String yesBranch = yesNoArray.toString(1, j);

                    if (yesBranch.equalsIgnoreCase(branch)) {
                        yesNo = "Y";
                        break;
                    }
                }

                // Branch i lands on row i+5, which getBranchInventoryList relies on to map rows
                // back to branches.
                tblData.set(arrayCount, 1, "Inventory Br " + branch);
                tblData.set(arrayCount, 2, yesNo);
                tblData.set(arrayCount++, 3, DATATYPE_YN);
            }
        } catch (Exception ex) {
            String errMsg = "Configuration data could not be loaded";
            EclipseOptionPane.showMessageDialog("GL", null, errMsg + ": " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            LOGGER.error(errMsg, ex);
        }

        return tblData;
    }

    protected EDynArray loadData(String[] tags, String fieldKey) {
        return loadData(null, tags, fieldKey);
    }

    /**
     * Appends one row per tag after any rows tblData already has, taking field i of the record as
     * row value i. A tag of the form "label:spec" sets the type when spec starts with "DATATYPE",
     * and otherwise uses spec as the value when the stored one is empty. For example, "Block Flyer
     * Updates:DATATYPE_YN" with a stored "1" gives label "Block Flyer Updates", value "Y" and type
     * 1. A null tag ends the loop early.
     */
    protected EDynArray loadData(EDynArray tblData, String[] tags, String fieldKey) {
        if (tblData == null)
            tblData = new EDynArray();

        int row = tblData.dcount() + 1;
        EDynArray dataArray = Tools.readRecord("CONTROL", fieldKey);

        for (int i = 1; i < tags.length + 1; i++) {
            if (tags[i - 1] == null) break;
            String tag = tags[i - 1];
            String value = dataArray.toString(i);
            int nValues = dataArray.get(i).dcount(1);

            int index = tag.indexOf(':');
            int type = DATATYPE_NONE;
            if (index != -1) {
                tag = tag.substring(0, index);
                String deft = tags[i - 1].substring(index + 1);
                if (deft.startsWith("DATATYPE")) {
                    // Yes/no fields are stored as "1"; any other stored value, including empty,
                    // shows as N.
                    if (deft.equalsIgnoreCase("DATATYPE_YN")) {
                        if (value.equals("1"))
                            value = "Y";
                        else
                            value = "N";
                        type = DATATYPE_YN;
                    } else if (deft.equalsIgnoreCase("DATATYPE_NO")) {
                        type = DATATYPE_NO;
                    } else if (deft.equalsIgnoreCase("DATATYPE_DO")) {
                        type = DATATYPE_DO;
                    } else if (deft.equalsIgnoreCase("DATATYPE_CUSVEND")) {
                        type = DATATYPE_CUSVEND;
                    }
                } else if (value.equals(""))
                    value = deft;
            }
            tblData.set(row, 1, tag);
            tblData.set(row, 2, value);
            // The type is set only when the field has at most one value, so a multi-valued field's
            // row gets no type.
            if (nValues <= 1)
                tblData.set(row, 3, type);
            row++;
        }
        return tblData;
    }

    /**
     * Builds one row per branch in branch order, labelled with the description and branch, valued
     * with the first field of the branch's CONTROL.BR record, and given the fixed type.
     */
    protected EDynArray loadByBranch(String fieldKey, String description, int type) {
        EDynArray tblData = new EDynArray();
        EDynArray branches = getAllBranches();

        for (int i = 1; i <= branches.dcount(); i++) {
            String branch = branches.toString(i);
            EDynArray controlData = Tools.readRecord("CONTROL.BR", fieldKey + branch);
            tblData.set(i, 1, description + " " + branch);
            tblData.set(i, 2, controlData.toString(1));
            tblData.set(i, 3, type);
        }

        return tblData;
    }

    /**
     * Returns the values of field 2, value 1 of the DEFAULT price line record as an array, or null
     * when the record is missing, which initContent reports.
     */
    private String[] getPriceLineDefaults() {
        String[] tagList = null;
        EDynArray priceLine = Tools.readRecord("PRICE.LINE", "DEFAULT");
        if (priceLine != null) {
            EDynArray list = priceLine.get(2).get(1);
            int count = list.dcount(1);
            tagList = new String[count];
            for (int i = 1; i <= count; i++) {
                String tag = list.toString(1, i);
                tagList[i - 1] = tag;
            }
        }
        return tagList;
    }

    /**
     * Loads the branch list on first use by a subroutine call and keeps it; synchronized because
     * the three background workers and the processing runnable may ask for it at the same time. If
     * the call fails, the error is logged, the cache stays null and the next call tries again.
     */
    protected synchronized EDynArray getAllBranches() {
        if (allBranches == null) {
            try {
                EclipseSubroutine subr = new EclipseSubroutine("BRS.ALL.GET", 4);
                subr.call();
                allBranches = new EDynArray();
                allBranches.setValue(subr.getArg(0));
            } catch (SessionException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }

        return allBranches;
    }

    /**
     * Replaces a group and stores data.get() as the baseline that save compares against; worker
     * threads also call this.
     */
    protected void setLists(int index, EDynArray data) {
        dataList.set(index, data);
        oldList.set(index, data.get());
    }

    /**
     * Loads one per-branch group off the event thread and stores it with setLists; until it
     * finishes, selectionValueChanged refuses to show that group.
     */
    class DataLoadWorker extends SwingWorker<Integer, Integer> {
        private String key;
        private String tag;
        private int index;
        private int type;

        DataLoadWorker(int id, String ky, String tg, int ty) {
            key = ky;
            tag = tg;
            index = id;
            type = ty;
        }

        /**
         * Returns 0 and has no result otherwise; done does nothing, so the table is not refreshed
         * when loading ends.
         */
        protected Integer doInBackground() throws Exception {
            setLists(index, loadByBranch(key, tag, type));
            return 0;
        }

        protected void done() {
        }
    }
}
