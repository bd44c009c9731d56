package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Editor for the aging bucket names control record: one table row per standard bucket, with three
 * editable name columns that map to attributes 1 to 3 of the record.
 */
public class ArAgingBucketNames
    extends ControlRecordEditor
    implements TableInputChangeListener {

    protected EclipseTable table;

    protected boolean changed = false;
    protected String standardNames = "Future\u00feCurrent\u00fe31-60\u00fe61-90\u00fe91-120\u00feOver 120";

    /**
     * The logger is keyed to CustInvConsolidationParams, so messages from this editor appear under
     * that class name.
     */
    private static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);

    /**
     * setup the ui and the methods used in them
     */
    @Override
    protected JPanel buildUI() {
        //make the edit panel
        JPanel editPanel = new JPanel(new BorderLayout());

        //the save button stays disabled until something changes
        saveButton.setEnabled(false);
        // buildSelectionPanel must run before setTableData, because it creates the table that
        // setTableData fills.
        editPanel.add(buildSelectionPanel(), "Center");

        //build the table
        setTableData();
        return editPanel;
    }

    /**
     * set the table info
     */
    protected void setTableData() {
        //get the control record
        EDynArray record = getOldRecord();
        //get the standard fields set
        EDynArray data = new EDynArray(standardNames);

        //for each aging bucket name...
        for (int i = 1; i <= data.dcount(); i++) {
            //get the names
            String five = record.toString(1, i);
            // The record holds one multivalue per attribute: attribute 1 fills table column 2,
            // attribute 2 column 3 and attribute 3 column 4, with value i meaning bucket row i.
            String six = record.toString(2, i);
            String in = record.toString(3, i);

            //set these names, or a "not used" string, into the data field
            data.set(i, 2, "".equals(five) ? "Not Used" : five);
            // An empty name is shown as "Not Used"; getNewRecord writes whatever the cell holds,
            // so an untouched empty name is saved back as "Not Used".
            data.set(i, 3, "".equals(six) ? "Not Used" : six);
            data.set(i, 4, "".equals(in) ? "Not Used" : in);
        }

        table.setData(data);
    }

    /**
     * setup the table
     */
    protected JPanel buildSelectionPanel() {
        JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));

        //four columns for the edit
        EclipseTableColumn cols[] = new EclipseTableColumn[4];

        //create all the cols that we'll use
        cols[0] =
            TableColumnFactory.createReadOnlyColumn("Standard Names", false, 18);
        // The header says 6 column but this column is loaded from and saved to attribute 2, while
        // the "5 Column Display" column uses attribute 1.
        cols[1] =
            TableColumnFactory.createInputTableColumn(
                "6 Column Display",
                null,
                (short) 10,
                false,
                false,
                true,
                18);
        cols[2] =
            TableColumnFactory.createInputTableColumn(
                "5 Column Display",
                null,
                (short) 10,
                false,
                false,
                true,
                18);
        // The In Column entry is limited to 3 characters, against 10 for the display names.
        cols[3] =
            TableColumnFactory.createInputTableColumn(
                "In Column",
                null,
                (short) 3,
                false,
                false,
                true,
                10);

        //create the table
        table = new EclipseTable(cols, false);
        table.addTableInputChangeListener(this);
        table.setHelpID("agingTable");
        table.setBorder(BorderFactory.createLineBorder(Color.gray));

        //add it to the pane
        selectionPanel.add(table.getScrollContainer(), "Center");
        selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

        return selectionPanel;
    }

    /**
     * when an input cell changes we allow the save button to be clicked
     * and we then set the changed flag to true.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent ev) {
        saveButton.setEnabled(true);
        changed = true;
    } //inputValueChanged()

    /**
     * save the changes made. if nothing changed the record counts as saved;
     * otherwise ask for a reason for the change and update the control record.
     */
    @Override
    protected int saveImpl() {
        // 3 means nothing needed saving; it is also returned after a successful update, and 0
        // after a failed one.
        int retVal = 3;
        StringBuffer changeReason = new StringBuffer();

        //if there were any changes then we build the new record,
        //get a reason for the change and update the control record.
        if (changed) {
            EDynArray newRecord = getNewRecord();

            //put up the protection dialog
            retVal =
                EclipseOptionPane.showReasonForChangeDialog(
                    getTitle(),
                    this,
                    false,
                    changeReason);
            // Only a return of 6 from the reason dialog goes on to write the record; any other
            // value is passed back unchanged and nothing is saved.
            if (retVal == EclipseOptionPane.YES_OPTION) {
                //if coming in as "" set to ** for display / edit error handleing
                String tempReason = changeReason.toString();
                if (tempReason.equals(""))
                    tempReason = "**";
                //use control record update method
                String errMsg =
                    Tools.updateRecord(
                        this,
                        controlID,
                        newRecord,
                        getOldRecord(),
                        false,
                        tempReason,
                        "CONTROL",
                        false,
                        true);
                //if we got an error message then display it
                if (!errMsg.equals("")) {
                    retVal = 0;
                    String message = "Control file could not be updated: " + errMsg;
                    EclipseOptionPane.showMessageDialog(
                        "ErrDialog",
                        null,
                        message,
                        getTitle(),
                        EclipseOptionPane.ERROR_MESSAGE);
                    LOGGER.error(message);
                } else {
                    changed = false;
                    retVal = 3;
                }
            } //retVal == 6
        } //changed

        return retVal;
    }

    /**
     * extract data from the table in order to create the new control record
     */
    @Override
    public EDynArray getNewRecord() {
        EDynArray newRecord = new EDynArray();
        EDynArray data = table.getData();

        //for each row in the table
        for (int i = 1; i <= data.dcount(); i++) {
            newRecord.set(1, i, data.get(i, 2, 1));
            newRecord.set(2, i, data.get(i, 3, 1));
            newRecord.set(3, i, data.get(i, 4, 1));
        }

        return newRecord;
    }

}
