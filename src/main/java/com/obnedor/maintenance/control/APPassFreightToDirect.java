/*
 * Edits a control record, written under controlID, that sets whether freight from A/P Entry is
 * passed on to direct sales orders and how it is marked up. The top panel holds a Yes/No switch, a
 * markup percent and an applied-to choice. The table holds one row per vendor freight term, with
 * amount, percent, apply-to, minimum and maximum. loadData fills the top fields from attributes
 * 1–3 and the table from multivalued attributes 4–9, and getNewRecord reverses that mapping. Both
 * listeners set changed, and saveImpl then checks required fields, asks for a reason for change,
 * writes the record and clears changed on success.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.HyperlinkButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class APPassFreightToDirect extends ControlRecordEditor implements InputChangeListener, TableInputChangeListener {
    protected InputField passFreight;
    protected InputField appliedTo;
    protected NumberInput freightPercent;
    protected EclipseTable table;
    protected EDynArray oldRecord;

    @Override
    protected JPanel buildUI() {
        // getNewRecord and inputValueChanged test this field with startsWith("Y"), so only the Yes
        // choice turns freight passing on.
        passFreight = new InputField("Pass Freight", new Validation("D:,Yes,No", ""), 3, true);
        passFreight.addInputChangeListener(this);

        freightPercent = new NumberInput("Freight Percent", 2, 2, true);
        // The markup percent is capped at 1000.0.
        freightPercent.setMaximumRange(1000.0);
        freightPercent.addInputChangeListener(this);
        Box b_Percent = Box.createHorizontalBox();
        b_Percent.add(freightPercent);
        b_Percent.add(new JLabel(" %  "));

        appliedTo = new InputField("Applied To", new Validation("D:,Billable Only,Billable and Expensed", ""), -1, true);
        appliedTo.addInputChangeListener(this);
        appliedTo.setPreferredWidth(21);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridBagLayout());
        topPanel.setBorder(BorderFactory.createTitledBorder(""));

        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.CENTER;
        gc.weightx = 1;

        gc.gridy = 1;
        gc.gridx = 1;
        topPanel.add(new JLabel("Pass Along Freight to Direct Sales Order"), gc);
        gc.gridx = 2;
        topPanel.add(passFreight, gc);
        gc.gridy = 2;
        gc.gridx = 1;
        gc.gridwidth = 2;
        topPanel.add(new JSeparator(SwingConstants.HORIZONTAL), gc);

        gc.gridy = 3;
        gc.gridx = 1;
        HyperlinkButton helpLink = new HyperlinkButton("freight_entered_in_a_p_entry", "Freight Entered in A/P Entry", 'F', this);
        helpLink.setActionCommand("helpLink");
        helpLabel = new JLabel(
                "<html>When a freight amount is entered in A/P Entry and the payable is applied to a direct order: <br>* the billable or expensed freight will be marked up using these fields. Use 0 percent to pass along the exact freight amount. </html>");
        gc.gridy = 4;
        topPanel.add(helpLink, gc);
        helpLabel.setVisible(false);
        gc.gridy = 5;
        topPanel.add(helpLabel, gc);

        gc.gridwidth = 1;
        gc.gridy = 6;
        gc.gridx = 1;
        topPanel.add(new JLabel("Freight In Markup Percent"), gc);
        gc.gridx = 2;
        topPanel.add(b_Percent, gc);

        gc.gridy = 7;
        gc.gridx = 1;
        topPanel.add(new JLabel("Apply Freight Markup To"), gc);
        gc.gridx = 2;
        topPanel.add(appliedTo, gc);

        gc.gridy = 8;
        gc.gridx = 1;
        gc.gridwidth = 2;
        topPanel.add(new JSeparator(SwingConstants.HORIZONTAL), gc);

        gc.gridy = 9;
        gc.gridx = 1;
        HyperlinkButton helpLink2 = new HyperlinkButton("no_freight_entered_in_a_p_entry", "No Freight Entered in A/P Entry", 'N', this);
        helpLink2.setActionCommand("helpLink2");
        helpLabel2 = new JLabel(
                "<html>When there is no freight amount entered in A/P Entry: <br> * a calculated freight amount can be passed on to the billable or expensed freight based on the Vendor Freight Term. <br> </html>");
        gc.gridy = 10;
        topPanel.add(helpLink2, gc);
        helpLabel2.setVisible(false);
        gc.gridy = 11;
        topPanel.add(helpLabel2, gc);

        gc.gridwidth = 1;
        EDynArray vendorTerms = Tools.readRecord("CONTROL", "VENDOR.FREIGHT.TERMS");
        String terms = vendorTerms.toString(1).replaceAll(Character.toString('\u00fe'), ",");
        EclipseTableColumn[] cols = new EclipseTableColumn[6];
        cols[0] = TableColumnFactory.createInputTableColumn("Vendor Freight Term", new Validation("D:," + terms, ""), 30, false,
                false, 30);
        cols[1] = TableColumnFactory.createNumberColumn("Freight In Amount", 10, 2, 2, true, 10);
        cols[2] = TableColumnFactory.createNumberColumn("Freight In Percent", 3, 2, 2, true, 10);
        cols[3] = TableColumnFactory.createInputTableColumn("Apply Freight To", new Validation(
                "D:,Billable Only,Billable and Expensed", ""), -1, false, false, 20);
        cols[4] = TableColumnFactory.createNumberColumn("Minimum Freight", 10, 2, 2, true, 10);
        cols[5] = TableColumnFactory.createNumberColumn("Maximum Freight", 10, 2, 2, true, 10);
        table = new EclipseTable(cols, true);
        table.setHelpID("table");
        table.setEnterToTabMap();
        table.addTableInputChangeListener(this);
        table.setBorder(BorderFactory.createLineBorder(Color.gray));
        // A row with an empty term in column 0 cannot be edited in any other column. For example,
        // on a new row only the Vendor Freight Term cell accepts input until a term is chosen.
        table.setEditabilityVerifier(new EditabilityVerifier() {

            @Override
            public boolean verifyEditability(int row, int col) {
                if (col > 0 && table.getIDValueAtAbsolute(row, 0).isEmpty()) {
                    return false;
                } else {
                    return true;
                }

            }
        });

        JPanel panel = new JPanel(new BorderLayout(2, 5));
        panel.add(topPanel, BorderLayout.NORTH);
        panel.add(table.getScrollContainer(), BorderLayout.CENTER);

        // loadData writes into every input and the table, so it runs only after all of them are
        // built.
        loadData();
        return panel;
    }

    protected void loadData() {
        oldRecord = getOldRecord();
        // The stored value "1" in attribute 1 means freight is passed on. Any other value,
        // including empty, shows No and locks the other inputs.
        if (oldRecord.toString(1).equals("1")) {
            setFieldsEditable(true);
            passFreight.setValue("Yes");
            freightPercent.setValue(oldRecord.get(2).toString());
            appliedTo.setValue(oldRecord.get(3).toString());
            EDynArray data = new EDynArray();
            int pos = 0;
            int cnt = Tools.dcount(oldRecord.get(4), '\u00fd');
            for (int x = 1; x <= cnt; x++) {
                String term = oldRecord.toString(4, x);
                // Blank terms are skipped and pos advances only for kept ones, so the table has no
                // gaps. For example, stored terms "A", "", "B" become table rows 1 and 2.
                if (!term.isEmpty()) {
                    pos++;
                    data.set(pos, 1, term);
                    data.set(pos, 2, oldRecord.get(5, x));
                    data.set(pos, 3, oldRecord.get(6, x));
                    data.set(pos, 4, oldRecord.get(7, x));
                    data.set(pos, 5, oldRecord.get(8, x));
                    data.set(pos, 6, oldRecord.get(9, x));
                }
            }
            table.setData(data);
        } else {
            setFieldsEditable(false);
            passFreight.setValue("No");
        }
    }

    /**
     * passFreight is never locked here, so the switch always stays editable.
     */
    public void setFieldsEditable(boolean editable) {
        appliedTo.setEditable(editable);
        freightPercent.setEditable(editable);
        table.setEditable(editable);
    }

    @Override
    public EDynArray getNewRecord() {
        EDynArray newRecord = new EDynArray();
        // Yes is saved as "1" and anything else as an empty string, matching the check in
        // loadData.
        newRecord.set(1, passFreight.getID().startsWith("Y") ? "1" : "");
        newRecord.set(2, freightPercent.getID());
        newRecord.set(3, appliedTo.getID());
        int pos = 0;
        int cnt = table.getRowCount();
        // Table rows count from 0 but record positions count from 1. pos advances only for rows
        // with a term, so blank rows are dropped from the saved record.
        for (int row = 0; row < cnt; row++) {
            String term = table.getIDValueAt(row, 0).toString();
            if (!term.isEmpty()) {
                pos++;
                newRecord.set(4, pos, table.getIDValueAt(row, 0));
                newRecord.set(5, pos, table.getIDValueAt(row, 1));
                newRecord.set(6, pos, table.getIDValueAt(row, 2));
                newRecord.set(7, pos, table.getIDValueAt(row, 3));
                newRecord.set(8, pos, table.getIDValueAt(row, 4));
                newRecord.set(9, pos, table.getIDValueAt(row, 5));
            }
        }

        return newRecord;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("helpLink")) {
            if (helpLabel.isVisible()) {
                helpLabel.setVisible(false);
            } else {
                helpLabel.setVisible(true);
            }
            // pack() resizes the window to fit the help label that was just shown or hidden.
            pack();
        }
        if (cmd.equals("helpLink2")) {
            if (helpLabel2.isVisible()) {
                helpLabel2.setVisible(false);
            } else {
                helpLabel2.setVisible(true);
            }
            pack();
        }
        // The base class still receives every action command, including ones this method handled.
        super.actionPerformed(evt);
    }

    /**
     * For change in value of an InputField
     *
     * @param evt the input change event
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        if (evt.getSource().equals(passFreight)) {
            if (evt.getNewDisplayString().startsWith("Y")) {
                setFieldsEditable(true);
                freightPercent.requestFocus();
            } else {
                // Switching to No empties the percent, the applied-to choice and the table, so the
                // next save writes empty values for attributes 2–9.
                appliedTo.setValue("");
                freightPercent.setValue("");
                table.setData(new EDynArray());
                setFieldsEditable(false);
            }
        }
        // Any change to any of the three top inputs marks the panel as changed.
        changed = true;
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        // Only the term column is checked for duplicates.
        if (evt.getColumn() == 0) {
            int currentRow = evt.getRow();
            String term = evt.getNewID();
            int cnt = table.getRowCount();
            for (int row = 0; row < cnt; row++) {
                // If a term is already present, the user is told the 1-based row. For example, a
                // term already on row index 0 and entered again on row index 2 reports "row 1".
                if (row != currentRow && term.equals(table.getIDValueAt(row, 0))) {
                    showMessage("Vendor Freight Term '" + term + "' is already listed on row " + (row + 1) + ".");
                    // The edited cell gets its previous term back. The method then returns before
                    // changed is set, so a rejected duplicate does not count as an edit.
                    table.setValueAtAbsolute(evt.getOldID(), currentRow, 0, false);
                    table.selectCellAt(currentRow, 0);
                    return;
                }
            }
        }
        changed = true;
    }

    @Override
    protected int saveImpl() {
        // 3 is returned when nothing changed or the save succeeded. 0 is returned when required
        // fields are missing or the write fails.
        int reasonRetVal = 3;
        if (changed) {
            if (checkRequired()) {
                StringBuffer reason = new StringBuffer();
                String label = "Changes have been made. Do you want to save the changes?";
                // If the user cancels, reasonRetVal is not OK_OPTION, so the record is not written
                // and the dialog's return value is passed back unchanged.
                reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("saveFreightToDirect", this, false, label, reason,
                        JOptionPane.OK_CANCEL_OPTION);

                if (reasonRetVal == EclipseOptionPane.OK_OPTION) {
                    String changeReason = reason.toString();
                    if (changeReason.equals("")) {
                        // An empty reason is replaced with "**", so updateRecord never receives an
                        // empty reason.
                        changeReason = "**";
                    }
                    String errMsg = Tools.updateRecord(this, controlID, getNewRecord(), oldRecord, false, changeReason,
                            "CONTROL", false, true);
                    // updateRecord returns an error text, and an empty string means the write
                    // succeeded.
                    if (!errMsg.equals("")) {
                        String message = "Control file could not be updated: " + errMsg;
                        EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
                        LOGGER.error(message);
                        // On a failed update 0 is returned and changed stays set.
                        reasonRetVal = 0;
                    } else {
                        // Clearing the flag stops a later save from prompting again when nothing
                        // more has changed.
                        changed = false;
                    }
                }
            } else {
                // checkRequired has already shown a message and moved focus to the missing field.
                reasonRetVal = 0;
            }
        }
        return reasonRetVal;
    }

    protected boolean checkRequired() {
        // Once a markup percent is entered, the Apply Freight Markup To choice becomes required.
        if (!freightPercent.getID().isEmpty()) {
            if (appliedTo.getID().isEmpty()) {
                showMessage("Apply Freight To is required.");
                appliedTo.requestFocus();
                return false;
            }
        }
        int cnt = table.getRowCount();
        for (int row = 0; row < cnt; row++) {
            // A row with an amount or a percent must also have Apply Freight To. For example, a
            // row with percent 5.00 and a blank column 3 stops the save and selects that cell.
            if (!table.getIDValueAt(row, 1).toString().isEmpty()
                    || !table.getIDValueAt(row, 2).toString().isEmpty()) {
                if (table.getIDValueAt(row, 3).toString().isEmpty()) {
                    showMessage("Apply Freight To is required.");
                    table.selectCellAt(row, 3);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * This flag is shared by both listeners and saveImpl, and it is cleared only after a
     * successful write.
     */
    protected boolean changed = false;
    /**
     * actionPerformed toggles this label and helpLabel2 when their help links are clicked.
     */
    private JLabel helpLabel;
    private JLabel helpLabel2;
    private static final Logger LOGGER = Logger.getLogger(APPassFreightToDirect.class);

}
