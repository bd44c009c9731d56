/*
 * Maps each time off code in a control record to the code used by the chosen payroll export format
 * and edits that mapping in a two-column table. The caller must pass the record to
 * setControlRecord before the window is used, because picking a format reads it straight away.
 * Each format names the attribute of controlRecord that holds its mapped codes, along with the
 * validation and maximum length used for editing. Table edits are written straight into
 * controlRecord, which getModifiedData returns. changed records whether the window was closed with
 * OK.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class TimeOffExportMapping extends ContentPane
                 implements ActionListener {
    
    /**
     * Starts read-only, and becomes editable only after a format has been chosen and its data
     * shown.
     */
    protected EclipseTable table;
    protected boolean changed;
    private InputField exportTypeInput;
    private EDynArray controlRecord;

    /**
     * INTUIT is used until the user picks a format, and its settings build the initial cell
     * editor.
     */
    private exportTypes type = exportTypes.INTUIT;

    /**
     * Each format gives the validation for mapped codes, their maximum length (1, 1 and 10) and
     * the controlRecord attribute that stores them (7, 8 and 9).
     */
    private static enum exportTypes {
        INTUIT(new Validation("",""), 1, 7),
        ADP(new Validation("S:VERF.ADP.CODE", ""), 1, 8),
        PAYCOR(new Validation("", ""), 10, 9);

        private final Validation validation;
        private final int columns;
        private final int attr;

        private exportTypes(Validation v, int c, int a) {
            this.validation = v;
            this.columns = c;
            this.attr = a;
        }

        public int getColumns() {
            return columns;
        }

        public Validation getValidation() {
            return validation;
        }

        public int getAttribute() {
            return attr;
        }

    }

    public void setControlRecord(EDynArray control) {
        controlRecord = control;
    }

    @Override
    public void initContent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // Input panel
        InputPanel tp = new InputPanel();
        // The leading comma gives the list a blank first choice.
        exportTypeInput = new InputField("ExportFormat", new DataValidation(",Intuit Payroll,ADP,Paycor"), 6, false);
        exportTypeInput.addInputChangeListener(this);
        tp.add("Export Type", 'E', exportTypeInput);
        EclipseTableColumn[] columns = new EclipseTableColumn[2];
        columns[0] = TableColumnFactory.createReadOnlyColumn("Time Off Code", false, 12);
        columns[0].setEditable(false);
        columns[1] = TableColumnFactory.createInputTableColumn("Exported As", new Validation(), -1, true, false);
        // This editor is built once and changed in place by switchValidation when the format
        // changes.
        columns[1].setCellEditor(new AllowedInputFieldEditor(type.getValidation(), type.getColumns(), false));
        table = new EclipseTable(columns, false, true, false);
        table.addTableInputChangeListener(this);
        table.setEditable(false);
        EButton ok = new EButton("", "OK");
        ok.addActionListener(this);
        ok.setMnemonic('O');
        EButton cancel = new EButton("", "Cancel");
        cancel.setMnemonic('C');
        cancel.addActionListener(this);
        JPanel bp = new JPanel();
        bp.add(ok);
        bp.add(cancel);        
        panel.add(tp, BorderLayout.NORTH);
        panel.add(table.getScrollContainer(), BorderLayout.CENTER);
        panel.add(bp, BorderLayout.SOUTH);
        setTitle("Timeoff Export Mapping");
        add(panel);
    }

    public EDynArray getModifiedData() {
        return controlRecord;
    }

    private void displayData() {
        EDynArray displayData = new EDynArray();
        // Attribute 1 holds the time off codes, and its value count sets the row count. Row i
        // shows code i and the value at position i of the format's attribute.
        int categoryCount = controlRecord.dcount(1);
        for (int i = 1; i <= categoryCount; i++) {
            displayData.set(i, 1, controlRecord.get(1, i));
            displayData.set(i, 2, controlRecord.get(type.getAttribute(), i));
        }
        table.setData(displayData);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("OK")) {
            changed = true;
            closeWindow();
        } else if (cmd.equals("Cancel")) {
            changed = false;
            closeWindow();
        }
    }

    public void inputValueChanged(TableInputChangeEvent e) {
        int row = e.getRow();
        String val = e.getNewID();
        // Rows are zero-based, but positions in the record start at 1. For example, editing row 0
        // under ADP sets attribute 8, value 1.
        controlRecord.set(type.getAttribute(), row + 1, val);
    }

    @Override
    public void inputValueChanged(InputChangeEvent ev) {
        Object src = ev.getSource();
        if (src.equals(exportTypeInput)) {
            // A choice other than the three formats, such as the blank entry, leaves type
            // unchanged, but the table is still refreshed and made editable.
            if (ev.getNewID().equalsIgnoreCase("INTUIT PAYROLL")) {
                type = exportTypes.INTUIT;
            } else if (ev.getNewID().equalsIgnoreCase("ADP")) {
                type = exportTypes.ADP;
            } else if (ev.getNewID().equalsIgnoreCase("PAYCOR")) {
                type = exportTypes.PAYCOR;
            }
            switchValidation();
            displayData();
            table.setEditable(true);
        }
    }

    private void switchValidation() {
        AllowedInputFieldEditor e = (AllowedInputFieldEditor) table.getColumn("Exported As").getCellEditor();
        e.getInput().setMaximumCharacters(type.getColumns());
        e.setValidation(type.getValidation());
    }

    private static class AllowedInputFieldEditor extends EclipseInputFieldEditor {
        public AllowedInputFieldEditor(Validation validation, int columns, boolean nulls_allowed) {
            super(validation, columns, nulls_allowed);
        }
        public InputField getInput() {
            return this.input;
        }
    }

}
