/*
 * Edits a customer's shipping hold settings: a Yes/No flag that holds all ship tickets and, for
 * four ship statuses, a new status code, a ship date option and a specific date. shippingHoldData
 * keeps the stored codes in entry 1, with value 1 for the flag and values 2 to 5 for the statuses,
 * each carrying subvalues for status, date option and date. When the frame opens, loadData turns
 * these codes into display text in a four-row table. When the user confirms saving on close,
 * saveData builds a new record from the table. Every cell edit passes through verifyEditability,
 * which checks view_only and tableEnabled; the flag sets tableEnabled.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CustomerShippingHoldMaint extends ContentPane implements com.obnedor.table.EditabilityVerifier {

    private InputField holdTickets;
    private EclipseTable table;
    private EButton copyButton;
    private EButton closeButton;
    private JLabel viewOnlyLabel;
    private EDynArray shippingHoldData;

    public CustomerShippingHoldMaint(EntityMaint maint, EDynArray shippingHoldData, boolean view_only) {
        super("Customer Shipping Hold");
        this.shippingHoldData = shippingHoldData;
        this.view_only = view_only;
    }

    /**
     * True only once saveData has run; changed tracks unsaved edits separately.
     */
    public boolean wasDataChanged() {
        return dataChanged;
    }

    /**
     * saveData assigns a new array, so a caller must fetch it again here after saving.
     */
    public EDynArray getData() {
        return shippingHoldData;
    }

    private void loadData() {
        // override current status values with user friendly values
        EDynArray data = new EDynArray();
        // Row n shows stored value n+1: row 1 is S from value 2, row 4 is M from value 5.
        data.set(1, 1, "S-Ship When Specified");
        data.set(2, 1, "A-Ship When Available");
        data.set(3, 1, "H-Ship When Complete");
        data.set(4, 1, "M-Ship Item Complete");
        // A stored "W" shows as "W-Call When Specified"; any other code shows blank.
        data.set(1, 2, getStatus(shippingHoldData.toString(1, 2, 1)));
        data.set(2, 2, getStatus(shippingHoldData.toString(1, 3, 1)));
        data.set(3, 2, getStatus(shippingHoldData.toString(1, 4, 1)));
        data.set(4, 2, getStatus(shippingHoldData.toString(1, 5, 1)));
        // override date options with user friendly values
        data.set(1, 3, getDateOption(shippingHoldData.toString(1, 2, 2)));
        data.set(2, 3, getDateOption(shippingHoldData.toString(1, 3, 2)));
        data.set(3, 3, getDateOption(shippingHoldData.toString(1, 4, 2)));
        data.set(4, 3, getDateOption(shippingHoldData.toString(1, 5, 2)));
        // use existing specific dates
        data.set(1, 4, shippingHoldData.toString(1, 2, 3));
        data.set(2, 4, shippingHoldData.toString(1, 3, 3));
        data.set(3, 4, shippingHoldData.toString(1, 4, 3));
        data.set(4, 4, shippingHoldData.toString(1, 5, 3));
        table.setData(data);
        // Listener is registered only after the table has been filled.
        table.addTableInputChangeListener(this);
        // set hold tickets value
        String holdValue = shippingHoldData.toBoolean(1, 1, 1) ? "Yes" : "No";
        holdTickets.setValue(holdValue);
        // The table is editable only when the flag is Yes.
        tableEnabled = holdValue.equals("Yes");
    }

    private String getStatus(String statusCode) {
        switch (statusCode) {
            case "C":
                return "C-Call When Complete";
            case "W":
                return "W-Call When Specified";
            case "L":
                return "L-Call When Available";
            default:
                return "";
        }
    }

    private String getDateOption(String dateCode) {
        switch (dateCode) {
            case "T":
                return "Tomorrow";
            case "S":
                return "Specific Date";
            default:
                // Blank or unknown codes read "Do Not Change", which getInternalDateOption turns
                // back into "" since it starts with neither T nor S.
                return "Do Not Change";
        }
    }

    private void saveData() {
        // Starts from an empty record, so only the positions written below hold data afterwards.
        shippingHoldData = new EDynArray();
        // get hold data value
        shippingHoldData.set(1, 1, 1, holdTickets.getDisplayString().equals("Yes") ? "1" : "");
        // get table data
        EDynArray data = table.getData();
        // Table row r goes back to stored value r+1, mirroring loadData.
        shippingHoldData.set(1, 2, 1, getInternalStatus(data.toString(1, 2, 1)));
        shippingHoldData.set(1, 3, 1, getInternalStatus(data.toString(2, 2, 1)));
        shippingHoldData.set(1, 4, 1, getInternalStatus(data.toString(3, 2, 1)));
        shippingHoldData.set(1, 5, 1, getInternalStatus(data.toString(4, 2, 1)));
        shippingHoldData.set(1, 2, 2, getInternalDateOption(data.toString(1, 3, 1)));
        shippingHoldData.set(1, 3, 2, getInternalDateOption(data.toString(2, 3, 1)));
        shippingHoldData.set(1, 4, 2, getInternalDateOption(data.toString(3, 3, 1)));
        shippingHoldData.set(1, 5, 2, getInternalDateOption(data.toString(4, 3, 1)));
        shippingHoldData.set(1, 2, 3, data.toString(1, 4, 1));
        shippingHoldData.set(1, 3, 3, data.toString(2, 4, 1));
        shippingHoldData.set(1, 4, 3, data.toString(3, 4, 1));
        shippingHoldData.set(1, 5, 3, data.toString(4, 4, 1));
        dataChanged = true;
    }

    // make internal status/date codes from user friendly text
    private String getInternalStatus(String status) {
        // Decodes by first letter, e.g. "L-Call When Available" gives "L"; a blank cell gives "".
        if (status.startsWith("C")) {
            return "C";
        }
        if (status.startsWith("W")) {
            return "W";
        }
        if (status.startsWith("L")) {
            return "L";
        }
        return "";
    }

    private String getInternalDateOption(String option) {
        if (option.startsWith("T")) {
            return "T";
        }
        if (option.startsWith("S")) {
            return "S";
        }
        return "";
    }

    /**
     * Copies the selected row's columns 1 to 3 into every other row; column 0, the current status,
     * stays per row.
     */
    private void copyToAll() {
        int currentRow = table.getSelectedRow();
        if (currentRow < 0 || currentRow >= table.getRowCount()) {
            return; // no valid row selected
        }
        for (int row = 0; row < table.getRowCount(); row++) {
            if (row != currentRow) {
                for (int col = 1; col < 4; col++) {
                    // Both the display text and the underlying value are copied so the two stay
                    // consistent.
                    table.setDisplayValueAt(table.getDisplayValueAtAbsolute(currentRow, col), row, col, false);
                    table.setValueAtAbsolute(table.getValueAtAbsolute(currentRow, col), row, col, false);
                }
            }
        }
        // Marks an unsaved edit only; dataChanged waits for saveData.
        changed = true;
    }

    @Override
    public void initContent() {
        holdTickets = new InputField("hold_tickets", new YNValidation(), 3, false);
        holdTickets.addInputChangeListener(this);

        EDynArray valStats = new EDynArray();
        valStats.set(1, 1, "C-Call When Complete");
        valStats.set(1, 2, "W-Call When Specified");
        valStats.set(1, 3, "L-Call When Available");
        // The same array serves as values and displays, so a cell stores the full text such as
        // "C-Call When Complete", which getInternalStatus decodes.
        DataValidation statuses = new DataValidation(valStats, valStats);

        EDynArray valDateTypes = new EDynArray();
        valDateTypes.set(1, 1, "Do Not Change");
        valDateTypes.set(1, 2, "Tomorrow");
        valDateTypes.set(1, 3, "Specific Date");
        DataValidation dateTypes = new DataValidation(valDateTypes, valDateTypes);

        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        // Column indexes used elsewhere: 1 new status, 2 date option, 3 new date.
        cols[0] = TableColumnFactory.createReadOnlyColumn("Current Status", false, 30);
        cols[1] = TableColumnFactory.createInputTableColumn("New Status", statuses, 21, true, false, true, 30);
        cols[2] = TableColumnFactory.createInputTableColumn("Change Ship Date", dateTypes, 13, true, false, true, 20);
        cols[3] = TableColumnFactory.createDateColumn("New Date", true, 10, 10, 15, 0, true, true);
        table = new EclipseTable(cols, false, false);
        table.setEditabilityVerifier(this);

        this.setLayout(new BorderLayout());
        InputPanel panel = new InputPanel();
        panel.add(new JLabel("All Ship Tickets On Hold"), holdTickets);
        EclipseStatusBar statusBar = new EclipseStatusBar();
        viewOnlyLabel = new JLabel();
        viewOnlyLabel.setForeground(Color.red);
        viewOnlyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusBar.add(new JLabel(), 30, 0.8);
        statusBar.add(viewOnlyLabel, 30, 0.2);
        if (view_only) {
            viewOnlyLabel.setText("View Only");
        }
        copyButton = new EButton("COPY_ALL", "Copy To All");
        closeButton = new EButton("CLOSE_WINDOW", "Close");
        copyButton.addActionListener(this);
        closeButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(copyButton);
        buttonPanel.add(closeButton);
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(buttonPanel, BorderLayout.CENTER);
        southPanel.add(statusBar, BorderLayout.SOUTH);
        this.add(panel, BorderLayout.NORTH);
        this.add(table.getScrollContainer(), BorderLayout.CENTER);
        this.add(southPanel, BorderLayout.SOUTH);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        // The commands match the button labels.
        switch (command) {
            case "Copy To All":
                copyToAll();
                break;
            case "Close":
                closeWindow();
                break;
            default:
                break;
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        if (src == holdTickets) {
            if (evt.getNewDisplayString().equals("Yes")) {
                tableEnabled = true;
            } else {
                tableEnabled = false;
                // check for existing data
                boolean dataFound = false;
                EDynArray data = table.getData();
                // Only the status and date option columns are checked; a date left alone does not
                // trigger the prompt.
                for (int idx = 1; idx <= 4 && !dataFound; idx++) {
                    if (!data.toString(idx, 2, 1).trim().isEmpty()) {
                        dataFound = true;
                    }
                    if (!data.toString(idx, 3, 1).trim().isEmpty()) {
                        dataFound = true;
                    }
                }
                if (dataFound) {
                    int ans = EclipseOptionPane.showConfirmDialog("CLEAR_ALL", this, "Clear Settings For This Customer?", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                    if (ans == EclipseOptionPane.YES_OPTION) {
                        // Answering Yes clears all three editable columns of all four rows; No
                        // turns the flag off but keeps the table contents.
                        for (int row = 0; row < 4; row++) {
                            for (int col = 1; col < 4; col++) {
                                table.setValueAtAbsolute("", row, col, false);
                            }
                        }
                        holdTickets.requestFocus();
                    }
                }
            }
        }
        // Set for any flag change, including switching to Yes.
        changed = true;
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();
        // if column 3 changes and description is not specific date, clear column 4
        if (col == 2 && !table.getDisplayValueAtAbsolute(row, 2).equals("Specific Date")) {
            table.setValueAtAbsolute("", row, 3, false);
        }
        changed = true;
    }

    @Override
    public boolean verifyEditability(int row, int col) {
        // View-only and a No flag lock every cell before the per-column rule is checked.
        if (view_only) {
            return false;
        }
        if (!tableEnabled) {
            return false;
        }
        //if column is date and description is not specific date, disable
        if (col == 3 && !table.getDisplayValueAtAbsolute(row, 2).equals("Specific Date")) {
            return false;
        }
        return true;
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        loadData();
    }

    @Override
    public boolean windowCloseAllowed() {
        // With unsaved edits, Cancel keeps the window open, No closes without saving and Yes saves
        // then closes.
        if (!changed) {
            return true;
        }
        int ans = EclipseOptionPane.showSaveDialog("SAVE_HOLD", this);
        if (ans == EclipseOptionPane.CANCEL_OPTION) {
            return false;
        }
        if (ans == EclipseOptionPane.YES_OPTION) {
            saveData();
        }
        return true;
    }

    private boolean view_only = false;
    private boolean tableEnabled = true;
    private boolean changed = false;
    private boolean dataChanged = false;
}
