package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.product.PriceUpdatingIDMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Allows editing of UDF labels. Allows overwriting default UDF labels.
 * 
 */
public class UPCUdLabels extends ControlRecordEditor {

    private EclipseTable table;
    /**
     * Fixed number of user-defined labels; loadData always builds exactly this many rows, whatever
     * the stored record holds.
     */
    private static final int UD_LABEL_COUNT = 10;

    // Initial set up and creation of the GUI.
    @Override
    public void initContent() {
        RowPanel buttonPanel;
        buttonPanel = new RowPanel();
        setLayout(new BorderLayout(5, 5));

        setTitle("Control Record Editor - " + display);
        saveButton = new EButton("save", "Save", 'S', this);
        cancelButton = new EButton("cancel", "Cancel", 'C', this);
        logButton = new EButton("log", "View Log", 'L', this);

        // In view-only mode the Save button is never added, so only Cancel and View Log can be
        // used.
        if (!viewOnly) {
            buttonPanel.add(saveButton);
        }

        buttonPanel.add(cancelButton);
        buttonPanel.add(logButton);

        this.add((buildUI()), BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
    }


    /**
     * Builds the Editable Table that is filled with the UDF lables and displays 
     * these labels. 
     */
    @Override
    protected JPanel buildUI() {
        JPanel panel = new JPanel(new BorderLayout());
        EclipseTableColumn[] cols = new EclipseTableColumn[2];

        cols[0] = TableColumnFactory.createReadOnlyColumn("UD Field", "", 16,
                5, 16);
        cols[1] = TableColumnFactory.createInputTableColumn("Label",
                new Validation(), 16, true, false);

        table = new EclipseTable(cols);
        table.addTableInputChangeListener(this);
        table.setHelpID("upcuTable");
        panel.add(table.getScrollContainer(), BorderLayout.NORTH);
        return panel;
    }


    /**
     * Collects data from the table and creates a new record with it.
     * 
     * @return the EDynArray containing the new data.
     */
    @Override
    public EDynArray getNewRecord() {
        EDynArray data = new EDynArray();
        String val = "";
        int size = table.getRowCount();

        // Loop through table, obtain data, place in EDynArray
        for (int x = 0; x < size - 1; x++) {
            val = table.getDisplayValueAt(x, 1);
            // Table row x (zero-based) is stored as value x + 1 of attribute 1, matching how
            // loadData reads rec.get(1, x).
            data.set(1, x + 1, val);
        }
        return data;
    }


    /**
     * Calls the subroutine (UPC.UD.LBLS.UPD) to update the data in the table
     * changes. Asks for a reason for changes and passes that along.
     * 
     * @return int representing the retval
     */
    @Override
    protected int saveImpl() {
        // 6 is the success code used throughout; it is returned unchanged when the subroutine call
        // raises no SessionException.
        int retval = 6;

        // Obtain reason for changes
        StringBuffer strbf = new StringBuffer();
        int reason = EclipseOptionPane
                .showReasonForChangeDialog("UPClabel",
                        this, false, strbf);

        // Any answer other than 6 from the reason dialog stops the save and is passed back to the
        // caller as is.
        if (reason != EclipseOptionPane.YES_OPTION) {
            return reason;
        }
        try {
            EclipseSubroutine sub = new EclipseSubroutine("UPC.UD.LBLS.UPD", 2);
            sub.setArg(0, getNewRecord());
            // The reason text typed in the dialog is the second subroutine argument, after the new
            // record.
            sub.setArg(1, strbf.toString());
            sub.call();
        } catch (SessionException e) {
            LOGGER.error("Cannot update control record", e);
            retval = 0;
        }
        return retval;
    }


    /**
     * Fills the table with data (labels).
     */
    private void loadData() {
        EDynArray rec = getOldRecord();
        EDynArray tableData = new EDynArray();
        String currValue;
        int size = UD_LABEL_COUNT;

        // Row x shows a fixed caption "User Defined #x" in column 1 and the stored label from
        // value x of attribute 1 in column 2.
        for (int x = 1; x <= size; x++) {
            tableData.set(x, 1, "User Defined #" + x);
            currValue = rec.get(1, x).toString();
            tableData.set(x, 2, currValue);
        }

        table.setData(tableData);
    }


    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        loadData();
    }

    /**
     * The logger is named after PriceUpdatingIDMaint, so entries from this class are filed under
     * that name.
     */
    private static final String CLASS_NAME = PriceUpdatingIDMaint.class
            .getName();

    protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
