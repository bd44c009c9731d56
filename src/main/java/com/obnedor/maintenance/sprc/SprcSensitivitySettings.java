/*
 * Lets a user view and edit a six-row grid of sensitivity factors for one chosen sensitivity
 * level, in either customer or freight mode. The constructor builds the level picker and the
 * table. Each time the screen is selected or the level changes, the table is blanked and then
 * refilled from the SPRC.SENSITIVITY.GET subroutine. Cell edits are checked and set the
 * dataChanged flag, which saveData reads whenever the user saves, switches level, leaves the
 * screen or closes the window. Saving sends the grid through SPRC.SENSITIVITY.UPD, and the File
 * menu adds Save, Change Log and Delete actions.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * One object serves as listener for menu actions, level-picker changes and table cell edits, so
 * all three paths share the same table and dirty flag.
 */
public class SprcSensitivitySettings extends Switchable
                                 implements ActionListener,
                                 InputChangeListener,
                                 TableInputChangeListener {

    private EclipseTable dataTable;
    /**
     * Set true by any accepted cell edit. It is cleared only after a save, a discard or a
     * successful delete, and saveData prompts only while it is true.
     */
    private boolean dataChanged;
    /**
     * Stays false unless the pricing level is PLATINUM; it governs both the level picker and the
     * table, and the red warning text below the picker.
     */
    private boolean editAllowed = false;
    private InputField sensitivityLevel;
    /**
     * Level ID captured at load time, so a save writes to the level the grid was loaded for even
     * after the picker already shows a newer level.
     */
    private String loadedLevelID;
    private static final Logger LOGGER = Logger.getLogger(SprcSensitivitySettings.class);
    /**
     * Chooses the boolean flag passed to the subroutines: CUSTOMER sends false and FREIGHT sends
     * true.
     */
    public SprcSensitivitySettings.SensitivityMode
    mode_options;

    public enum SensitivityMode {
        CUSTOMER, FREIGHT
    }

    public SprcSensitivitySettings(SensitivityMode mode) {
        super();

        SprcPricingLevel sprcPriceLevel = SprcPricingLevel.getLevel();

        mode_options = mode;

        // editAllowed must be settled before the two builders below run, because both read it when
        // they create their components.
        if (sprcPriceLevel == SprcPricingLevel.PLATINUM) {
            this.editAllowed = true;
        }

        this.setLayout(new BorderLayout(0, 5));
        this.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

        // The picker panel is built before the table, but the table must exist before any load or
        // clear, since both write into dataTable.
        this.add(createSensitivityFactorPanel(), BorderLayout.NORTH);
        this.add(createDataTable(), BorderLayout.CENTER);
    }

    @Override
    protected void wasSelected() {
        // Clearing first means that if the reload fails or returns an error message, the cells
        // stay blank instead of showing the previous level's values.
        this.clearData();
        this.getCustSenData();
    }

    @Override
    protected JMenuItem[] getAdditionalFileMenuItems() {
        // The three labels double as the action commands that actionPerformed compares against, so
        // renaming one here requires the same change there.
        EMenuItem saveMenuItem = new EMenuItem("Save");
        saveMenuItem.setMnemonic('S');
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
        saveMenuItem.addActionListener(this);

        JMenuItem changeMenuItem = new EMenuItem("Change Log");
        changeMenuItem.setMnemonic('L');
        changeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK, false));
        changeMenuItem.addActionListener(this);

        JMenuItem deleteMenuItem = new EMenuItem("Delete");
        deleteMenuItem.setMnemonic('D');
        deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK, false));
        deleteMenuItem.addActionListener(this);

        JMenuItem[] items = new JMenuItem[3];
        items[0] = saveMenuItem;
        items[1] = changeMenuItem;
        items[2] = deleteMenuItem;
        return items;
    }

    /**
     * Argument 1 carries the level ID, argument 3 the mode flag, argument 2 returns an error
     * message and argument 0 the grid. The returned array is ignored by every caller in this
     * class.
     */
    private EDynArray getCustSenData() {
        EDynArray tableData = new EDynArray();
        EclipseSubroutine subr = new EclipseSubroutine("SPRC.SENSITIVITY.GET", 4);
        loadedLevelID = sensitivityLevel.getID();

        try {
            subr.setArg(1, loadedLevelID);
            switch (mode_options) {
            case CUSTOMER:
                subr.setArg(3, false);
                break;
            case FREIGHT:
                subr.setArg(3, true);
                break;
            default:
                break;
            }
            subr.call();
            String errMsg = subr.getArg(2);
            // Only an empty error message fills the table; otherwise the grid is left as it was,
            // which is blank after wasSelected or a level change.
            if (errMsg.equals("")) {
                tableData = new EDynArray(subr.getArg(0));
                EDynArray displayTableData = dataTable.getData();
                int columnCt = dataTable.getColumnCount();

                // The loops shift the data one column right, because display column 1 holds the
                // row labels. With three categories, columnCt is 4 and display column 2 receives
                // data column 1, up to display column 4 from data column 3.
                for (int rowCt = 0; rowCt < 6; rowCt++) {
                    for (int colCt = 1; colCt < columnCt; colCt++) {
                        displayTableData.set(rowCt + 1, colCt + 1, tableData.get(rowCt + 1, colCt));
                    }
                }

                dataTable.setData(displayTableData);
            }
        }
        catch (SessionException e) {
            LOGGER.error("Error while making call to subroutine SPRC.SENSITIVITY.GET", e);
            this.clearData();
        }

        return tableData;
    }

    /**
     * Returns false to veto the caller: a cancel or a failed update keeps the screen selected, the
     * window open, or the old level in the picker.
     */
    private boolean saveData() {
        boolean returnVal = true;

        if (this.dataChanged) {
            StringBuffer buffer = new StringBuffer();

            int op = EclipseOptionPane.showReasonForChangeDialog("reason",
                                                                 this.getContentPane(),
                                                                 false, "Do you want to save this sensitivity data?",
                                                                 buffer, 4);

            // 1 discards the changes, 0 keeps them unsaved, anything else saves
            if (op == EclipseOptionPane.NO_OPTION) {
                dataChanged = false;
                this.clearData();
                // Discarding reloads from the server so the grid shows the saved values again.
                this.getCustSenData();
                returnVal = true;
            }
            else if (op == EclipseOptionPane.CANCEL_OPTION) {
                returnVal = false;
            } else {
                String reason = buffer.toString();
                EDynArray tableData = new EDynArray();
                int columnCt = dataTable.getColumnCount();

                for (int rowCt = 0; rowCt < 6; rowCt++) {
                    for (int colCt = 1; colCt < columnCt; colCt++) {
                        // getValueAt is zero-based with column 0 being Size, so table column colCt
                        // lands in data column colCt, matching the load mapping. Only the first
                        // value of each cell is sent.
                        tableData.set(rowCt + 1, colCt, (new EDynArray(dataTable.getValueAt(rowCt, colCt))).get(1, 1, 1));
                    }
                }

                EclipseSubroutine subr = new EclipseSubroutine("SPRC.SENSITIVITY.UPD", 5);

                try {
                    subr.setArg(0, tableData);
                    subr.setArg(1, loadedLevelID);
                    subr.setArg(2, reason);
                    switch (mode_options) {
                    case CUSTOMER:
                        subr.setArg(4, false);
                        break;
                    case FREIGHT:
                        subr.setArg(4, true);
                        break;
                    default:
                        break;
                    }
                    subr.call();
                }
                catch (SessionException e) {
                    LOGGER.error("Error while making call to subroutine SPRC.SENSITIVITY.UPD", e);
                    // dataChanged stays true here, so the user is prompted again at the next save
                    // point.
                    return false;
                }

                dataChanged = false;
                returnVal = true;
            }
        }

        return returnVal;
    }

    private void clearData() {
        EDynArray displayTableData = dataTable.getData();
        int columnCt = dataTable.getColumnCount();

        for (int rowCt = 0; rowCt < 6; rowCt++) {
            for (int colCt = 1; colCt < columnCt; colCt++) {
                displayTableData.set(rowCt + 1, colCt + 1, "");
            }
        }

        dataTable.setData(displayTableData);
    }

    /**
     * Deletes for the level the picker currently shows. A failed call shows an error and leaves
     * the grid and dirty flag untouched.
     */
    private void deleteData() {
        int rVal = EclipseOptionPane.showConfirmDialog("Delete", this.getContentPane(),
                                                       "Are you sure you want to delete this sensitivity data?",
                                                       "Delete Sensitivity", EclipseOptionPane.YES_NO_OPTION,
                                                       EclipseOptionPane.QUESTION_MESSAGE);
        // The dialog result is compared with 6. The table is cleared and dataChanged reset only
        // after the delete call succeeds.
        if (rVal == EclipseOptionPane.YES_OPTION) {
            EclipseSubroutine subr = new EclipseSubroutine("SPRC.SENSITIVITY.DEL", 2);
            try {
                subr.setArg(0, sensitivityLevel.getID());
                subr.call();
            } catch (SessionException e) {
                LOGGER.error("Error while making call to subroutine SPRC.SENSITIVITY.DEL", e);
                EclipseOptionPane.showErrorMessage("SensitivityError", this.getContentPane(), "Unable to delete the sensitivity data.");
                return;
            }

            dataChanged = false;
            this.clearData();
        }
    }

    protected void showChangeLog() {
        // The log key is the fixed prefix plus the current level ID, so level HIGH opens the log
        // for SPRC.CUS.SLVL.HIGH.
        MaintenanceLog log = new MaintenanceLog("CONTROL", "SPRC.CUS.SLVL." + sensitivityLevel.getID(), "");
        EclipseWindowController.createWindow(this.getContentPane(), log);
    }

    @Override
    protected boolean willBeDeselected() {
        // Leaving the screen and closing the window both go through saveData, so either can be
        // stopped by a cancel or a failed save.
        return this.windowCloseAllowed();
    }

    @Override
    public boolean windowCloseAllowed() {
        return saveData();
    }

    private Container createSensitivityFactorPanel() {
        // The display list and the ID list are paired by position, so "Medium" in slot 3 selects
        // ID MEDIUM; both lists must keep the same order and length.
        EDynArray levelDisplay = new EDynArray();
        levelDisplay.set(1, 1, "Very Low");
        levelDisplay.set(1, 2, "Low");
        levelDisplay.set(1, 3, "Medium");
        levelDisplay.set(1, 4, "High");
        levelDisplay.set(1, 5, "Very High");

        EDynArray levelIDs = new EDynArray();
        levelIDs.set(1, 1, "VLOW");
        levelIDs.set(1, 2, "LOW");
        levelIDs.set(1, 3, "MEDIUM");
        levelIDs.set(1, 4, "HIGH");
        levelIDs.set(1, 5, "VHIGH");

        DataValidation levels= new DataValidation(levelIDs, levelDisplay);
        sensitivityLevel = new InputField("sensitivityLevel", levels, 10, true);
        sensitivityLevel.addInputChangeListener(this);
        sensitivityLevel.setEditable(editAllowed);
        Box levelSelect = Box.createHorizontalBox();
        levelSelect.add(Box.createHorizontalStrut(12));
        levelSelect.add(sensitivityLevel);
        levelSelect.setAlignmentX(0);

        JLabel selectionLabel = new JLabel("Customer Sensitivity Level:");
        selectionLabel.setAlignmentX(0);

        JLabel sensitivityLabel = new JLabel("Sensitivity Factor Values");
        sensitivityLabel.setAlignmentX(0);

        // The warning text is empty when editing is allowed, so the label takes up no visible
        // space on platinum pricing.
        ELabel enabledLabel = new ELabel("enabledMessage", editAllowed ? "" : "   Customer Sensitivity is enabled only with Platinum level Pricing Service.");
        enabledLabel.setForeground(Color.RED);

        Box p = Box.createVerticalBox();

        p.add(selectionLabel);
        p.add(Box.createVerticalStrut(5));
        p.add(levelSelect);
        p.add(Box.createVerticalStrut(10));
        p.add(sensitivityLabel);
        p.add(enabledLabel);

        return p;
    }

    private Container createDataTable() {
        EclipseTableColumn[] cols = createTableColumns();

        dataTable = new EclipseTable(cols, false, false);
        dataTable.setName("CUS_SENSITIVITY");
        dataTable.addTableInputChangeListener(this);

        // Column 1 holds the six fixed row labels; every load, clear and save loop assumes exactly
        // these six rows.
        EDynArray data = new EDynArray();
        data.set(1, 1, "Huge");
        data.set(2, 1, "Large");
        data.set(3, 1, "Medium");
        data.set(4, 1, "Small");
        data.set(5, 1, "Tiny");
        data.set(6, 1, "Very Tiny");
        dataTable.setData(data);
        dataTable.setEditable(editAllowed);

        return dataTable.getScrollContainer();
    }

    private EclipseTableColumn[] createTableColumns() {
        // Category names come from a control record, so the number of columns is set when the
        // screen is built and does not change while it is open.
        EDynArray categories = Tools.readControlRecord("SPRC.CUST.CATEGORY");

        // one column per value-mark separated category
        int colCount = Tools.dcount(categories, '\u00fd');
        String colHelpId = "CUSTOM_CATEGORY";

        // One extra slot holds the read-only Size column, so three categories give an array of
        // four columns.
        EclipseTableColumn[] cols =  new EclipseTableColumn[colCount + 1];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Size", false, 10);

        for (int i = 1; i <= colCount; i++) {
            cols[i] = TableColumnFactory.createNumberColumn(categories.get(1, i).toString(), 4, 0, true, 12);
            cols[i].setHelpID(colHelpId);
        }

        return cols;
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();
        String errMsg = "";

        // A blanked cell counts as a change without validation; any non-blank value must parse
        // above zero.
        if (! (new EDynArray(dataTable.getValueAt(row, col))).get(1, 1, 1).equals("") ) {
            double currValue = Tools.uniDouble( (new EDynArray(dataTable.getValueAt(row, col))).get(1, 1, 1));

            // Written as not greater than zero, so zero, negatives and NaN are all rejected and
            // the cell reverts to its previous value without marking the data changed.
            if (!(currValue > 0.0)) {
                errMsg = "Sensitivity factor must be greater than zero.";
                EclipseOptionPane.showErrorMessage("SensitivityError", this.getContentPane(), errMsg);
                dataTable.setValueAt(evt.getOldID(), row, col);
            } else {
                dataChanged = true;
            }

        } else {
            dataChanged = true;
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {

        // Events from other sources are ignored.
        if (evt.getSource().equals(sensitivityLevel)) {

            // Unsaved edits from the old level are offered for saving before the new level loads.
            // The old level and its edits stay if the user keeps the changes unsaved.
            if (dataChanged) {
                if (!saveData()) {
                    sensitivityLevel.setValue(evt.getOldID(), evt.getOldDisplayString());
                    return;
                }
            }

            // Reached after a successful save, a discard, or when there were no pending edits; in
            // the discard case the grid is loaded twice.
            this.clearData();
            this.getCustSenData();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals("Save")) {
            this.saveData();
        } else if (cmd.equals("Delete")) {
            this.deleteData();
        } else if (cmd.equals("Change Log")) {
            this.showChangeLog();
        }
    }

}
