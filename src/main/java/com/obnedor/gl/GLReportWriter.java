/*
 * Edits one report definition record held in the shared `report` field, with a header for ID,
 * title and template, a 15-row layout table on one tab and report options on a second tab.
 * Entering an ID calls loadData, which fetches the record through a subroutine, wraps it in a
 * GLReport and calls displayData to push every field into the widgets. Later edits come back
 * through actionPerformed and the two inputValueChanged handlers, which write each change straight
 * into `report`. saveData checks the template and calls report.update. nextItem sets `report` to
 * null and returns the pane to ID-only entry. initContent must run before any handler, and
 * displayData, verifyEditability and the option handlers dereference `report` with no null check.
 */
package com.obnedor.gl;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.GLReport;
import com.obnedor.files.UpdateHandler;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.GLStructureInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Registers itself as the listener for every input, both tables, row insert/delete events and cell
 * editability checks. Each handler tells its sources apart by comparing the event source against
 * fields created in initContent.
 */
public class GLReportWriter extends ContentPane implements InputChangeListener,
                                                           TableInputChangeListener, EditabilityVerifier, TableRowListener
{
    protected Validation         account_validation;
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Menu items are matched by their action command text, and checkboxes are matched by
        // source identity. Each checkbox writes "1" into its report field when checked and "" when
        // unchecked, which is what displayData reads back through toBoolean.
        Object src = e.getSource();
        Object cmd = e.getActionCommand();

        if (cmd.equals("Exit"))
            closeWindow();

        else if (cmd.equals("Run Report"))
            {
                // The driver receives the report object as it is in memory, including edits that
                // have not been saved.
                GLReportDriver grd = new GLReportDriver(report);
                EclipseWindowController.showDialog(this, grd, true);
            }

        else if (src.equals(audited_report_box))
            {
                //A report with specific subledgers cannot be audited,
                //so checking the audited_report_box is rejected and
                //the box is unchecked again.
                
                if ((audited_report_box.isSelected()) && 
                    (report.getField(GLReport.SUBLEDGERS).equals("") == false))
                {
                    // The box is unchecked, and VALIDATE is left cleared rather than set.
                    setBadAuditBox();
                }    
                else
                    report.setField(GLReport.VALIDATE,
                                    audited_report_box.isSelected() ? "1" : "");
            }
        else if (src.equals(account_bal))
            report.setField(GLReport.ACCOUNT_BAL,
                            account_bal.isSelected() ? "1" : "");

        else if (src.equals(show_zero_lines_box))
            report.setField(GLReport.SHOWZEROLN,
                            show_zero_lines_box.isSelected() ? "1" : "");

        else if (src.equals(show_zero_branches_box))
            report.setField(GLReport.SHOWZEROBR,
                            show_zero_branches_box.isSelected() ? "1" : "");

        else if (src.equals(allow_dvr_update_box))
            report.setField(GLReport.ALLOWCHANGE,
                            allow_dvr_update_box.isSelected() ? "1" : "");

        else if (src.equals(trim_blanks))
            report.setField(GLReport.TRIM_BLANKS,
                            trim_blanks.isSelected() ? "1" : "");

        else if (cmd.equals("Save"))
            saveData();

        else if (cmd.equals("Next Item"))
            nextItem();

        else if (cmd.equals("New"))
            createNew();

        else if (cmd.equals("Delete"))
            deleteReport();

        else if (cmd.equals("Copy"))
            copyReport();

        else if (cmd.equals("Preview Report"))
            previewReport();
    }

    /**
     * Copies the record currently in memory, unsaved edits included, to a new ID, and then makes
     * the pane edit the copy. Declining the save prompt does not stop the copy. The original
     * record on file simply keeps its old contents.
     */
    protected void copyReport()
    {
        if (report.isChanged())
        {
            String message = "Save changes before copying?";
            int ret =
                    EclipseOptionPane.showConfirmDialog("copyReport", this, message, "Save Changes",
                            EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

            // Only a YES answer saves first. Any other answer still goes on to the copy.
            if (ret == EclipseOptionPane.YES_OPTION)
                saveData();
        }

        String new_id = getNewID();

        // An empty ID means the prompt was left blank, so nothing is written and only the display
        // is refreshed.
        if (!(new_id.equals("")))
        {
            // Writes the copy to GENLED.RPT directly instead of through report.update, so the new
            // record exists on file before any further save.
            Tools.writeRecord("GENLED.RPT", new_id, report.getValue());
            EDynArray record = report.getValue();
            // Rebinds `report` to the new ID with the same contents. Later saves therefore go to
            // the copy and not to the original.
            report.setValue(new_id, record, false, false);
        }

        // Redraws the header, so the ID field and the window title show the new ID.
        displayData();
    }
    
    protected void previewReport()
    {
        // Trailing empty values of field 10 are dropped before the preview. For example, values A,
        // "", B, "", "" give nc = 5; positions 5 and 4 are deleted, and the loop stops at B, so
        // the empty value between A and B is kept.
        EDynArray r10 = report.getEField(FieldKey.getFieldKey(10));
        int nc = r10.dcount(1);

        // Runs backwards so that each delete removes only the current last value and never shifts
        // a position still to be checked.
        for (int x = nc; x >= 1; x--)
        {
            if (r10.toString(1, x).equals(""))
                r10.delete(1, x);
            else
                break;
        }
        
        // The trimmed list is written back into the report itself, not only into the array sent to
        // the subroutine.
        report.setField(FieldKey.getFieldKey(10), r10);

        EDynArray rep_array = new EDynArray(report.getValue());
        rep_array = rep_array.lower(1);
        // GL.REP3 takes 8 arguments. Arguments 0 to 2 are empty, 3 is the lowered record, 4 the
        // current ID and 5 is "1". A non-empty argument 7 after the call is the document ID opened
        // in a ReportViewer.
        EclipseSubroutine sub = new EclipseSubroutine("GL.REP3", 8);
        sub.setArg(0, "");
        sub.setArg(1, "");
        sub.setArg(2, "");
        sub.setArg(3, rep_array);
        sub.setArg(4, id_input.getID());
        sub.setArg(5, "1");

        try
        {
            sub.call();
            String doc_id = sub.getArg(7);
            if (doc_id.equals("") == false)
            {
                ReportViewer viewer = new ReportViewer(doc_id, true);
                EclipseWindowController.createWindow(this, viewer);
            }
        } 

        catch (Exception ex)
        {
        	// A failure is only logged. The user sees no message and no viewer opens.
        	LOGGER.error("Failed to complete call to subroutine GL.REP3.", ex);
        }
    }

    protected void deleteReport()
    {
        // Only a successful delete resets the pane. `report` is set to null first so that the
        // windowCloseAllowed check inside nextItem finds nothing to save and does not offer to
        // save the deleted record.
        if (UpdateHandler.deleteRecord(this, report, -1))
        {
            report = null;
            nextItem();
        }
    }

    protected void createNew()
    {
        // Unsaved changes to the current report are settled before asking for an ID. A cancelled
        // save prompt or a failed save aborts the whole action.
        if (windowCloseAllowed() == false)
            return;

        String new_id = getNewID();

        if (new_id.equals(""))
            return;

        nextItem();
        // The new report starts from an empty record. It is not written to file until saveData
        // runs.
        report = new GLReport(new_id, new EDynArray(), true, false);
        displayData();
        title_input.requestFocus();
        // Index 1 is the Options tab, the second tab added in initContent.
        tabbedpane.setSelectedIndex(1);
    }

    /**
     * Prompts for an ID until it names no existing GENLED.RPT record, and returns "" as soon as
     * the prompt comes back blank. The same input field is reused for every prompt in the loop.
     */
    protected String getNewID()
    {
        InputField inp = new InputField("newId", new Validation("", "MCU"), 25, true);
        inp.setPreferredWidth(15);
        EDynArray new_id = EclipseOptionPane.showInputDialog("getNewID(1)", this, "Enter new ID", inp);
        // Reads the first subvalue of the dialog's result as the ID text.
        String nid = new_id.toString(1, 1, 1);

        if (nid.equals(""))
            return "";

        boolean already_exists = Tools.readRecord("GENLED.RPT", nid) != null;
        String err = "";

        // Each ID that already exists gets an error message and a new prompt. The loop ends only
        // on a free ID or a blank entry.
        while (already_exists)
        {
            err = nid + " already exists.  Please choose another name.";
            EclipseOptionPane.showErrorMessage("getNewID(2)", this, err);
            new_id = EclipseOptionPane.showInputDialog("getNewID(3)", this, "Enter new ID", inp);
            nid = new_id.toString(1, 1, 1);

            if (nid.equals(""))
                return "";

            already_exists = Tools.readRecord("GENLED.RPT", nid) != null;
        }

        return nid;
    }

    //Rejects the audit option when specific subledgers are set
    private void setBadAuditBox()
    {
        // Clearing VALIDATE along with the box keeps the record in step with the unchecked
        // checkbox.
        String err = "You Are Unable to Audit if Specific SubLedgers Are Specified!";
        EclipseOptionPane.showErrorMessage("sl_audit_auth", this, err);
        audited_report_box.setSelected(false);
        report.setField(GLReport.VALIDATE, "");
    }
    
    @Override
    public void inputValueChanged(InputChangeEvent ev)
    {
        // For plain inputs the event's new and old IDs carry the field's new and previous values.
        // Each branch below stores new_id into one report field, and some branches validate it
        // first.
        Object src = ev.getSource();
        String new_id = ev.getNewID();
        String old_id = ev.getOldID();

        if (src.equals(id_input))
        {
            // If the current report cannot be closed (save cancelled or failed), the old ID is put
            // back so the field still matches the record that stays open.
            if (windowCloseAllowed())
            {
                // "New" is one of the values offered by the ID field's validation, and it is
                // matched case-insensitively to start a fresh report instead of loading one.
                if (ev.getNewID().equalsIgnoreCase("New"))
                    createNew();
                else
                    loadData();
            } else
            {
                id_input.setValue(old_id);
            }
        }

        else if (src.equals(title_input))
            report.setField(GLReport.TITLE, new_id);

        else if (src.equals(template_input))
        {
            // A template and an account range are mutually exclusive. Clearing the template while
            // the structure inputs exist fetches and enables the start and end range. Any other
            // case clears both range fields and, when those inputs exist, blanks and disables
            // them.
            report.setField(GLReport.TEMPLATE, new_id);

            if ((new_id.length() == 0) && gl_struct_used)
            {
                getGLStructure();
                start_input.setEnabled(true);
                end_input.setEnabled(true);
            } 

            else
            {
                // These fields are cleared even when gl_struct_used is false, because the range
                // fields may hold values from the loaded record.
                report.setField(GLReport.START_FIELD, "");
                report.setField(GLReport.END_FIELD, "");

                if (gl_struct_used)
                {
                    start_input.setValue("");
                    end_input.setValue("");
                    start_input.setEnabled(false);
                    end_input.setEnabled(false);
                }
            }
        }

        else if (src.equals(type_input))
        {
            // Type "1" clears both date lists and type "2" clears only the start dates, which
            // matches verifyEditability: type 1 allows no date column and type 2 only the end
            // date. Other types keep both lists. displayData then redraws the date columns.
            report.setField(GLReport.TYPE, new_id);

            if (new_id.equals("1"))
            {
                report.setField(GLReport.SDATE, "");
                report.setField(GLReport.EDATE, "");
                displayData();
            } 

            else if (new_id.equals("2"))
            {
                report.setField(GLReport.SDATE, "");
                displayData();
            }
        }

        else if (src.equals(detail_input) && (Tools.uniInt(new_id) >= 0) && (Tools.uniInt(new_id) <= 9))
            report.setField(GLReport.DETAIL, new_id);

        else if (src.equals(show_subledgers_input))
        {
            // Any change to the subledger option while the audit box is checked rejects the audit.
            if (audited_report_box.isSelected())
                setBadAuditBox();
            
            // Only the first letter (Y, N or O) is stored. An empty choice is stored as it is.
            if (new_id.length() > 0)
                new_id = new_id.substring(0, 1);
            // For example, choosing "Only" stores "O" and choosing "Yes" stores "Y".
            report.setField(GLReport.SUBLEDGER_OPT, new_id);

            // Only "N" disables subledgers. It empties the stored list and the table, and it
            // clears and disables Account Balances. An empty choice falls into the other branch
            // and enables them.
            if (new_id.equals("N"))
            {
                report.setField(GLReport.SUBLEDGERS, "");
                report.setField(GLReport.ACCOUNT_BAL, "");
                sltable.setData(new EDynArray());
                account_bal.setSelected(false);
                account_bal.setEnabled(false);
                sltable.setEditable(false);
            } 

            else
            {
                account_bal.setEnabled(true);
                // Subledgers that are already listed together with a set VALIDATE flag cannot
                // coexist, so the audit flag is removed.
                if ((report.getField(GLReport.SUBLEDGERS).equals("") == false) && 
                    (report.getField(GLReport.VALIDATE).equals("") == false))
                    setBadAuditBox();
                sltable.setEditable(true);
            }
        }

        else if (src.equals(detail_input))
        {
            // This range check follows an earlier branch that tests the same detail_input source.
            // That earlier branch handles only values within range.
            int val = Tools.uniInt(new_id);

            // For example, "12" shows the error and the field reverts to its previous value, so
            // DETAIL keeps the old number.
            if ((val > 9) || (val < 0))
            {
                String err = "Detail Number has to be >= 0 " + "and <= 9 ";
                EclipseOptionPane.showErrorMessage("inputValueChanged(3)", this, err);
                detail_input.setID(old_id);
            } else
            {
                report.setField(GLReport.DETAIL, new_id);
            }
        }

        else if (src.equals(rep_numbers_input))
            report.setField(GLReport.UNITS, new_id);

        else if (src.equals(decimals_input))
        {
            int val = Tools.uniInt(new_id);

            // Percent decimals must lie between 0 and 3. A value such as "4" is rejected and the
            // previous value is restored.
            if ((val > 3) || (val < 0))
            {
                String err = "Percent decimals has to be >= 0 " + "and <= 3 ";
                EclipseOptionPane.showErrorMessage("inputValueChanged(4)", this, err);
                decimals_input.setID(old_id);
            } else
            {
                report.setField(GLReport.DEC_PERCENT, new_id);
            }
        }

        else if (src.equals(override_input))
            report.setField(GLReport.CUSNAME, new_id);

        else if (src.equals(currency_input))
            report.setField(GLReport.CURRENCY, new_id);

        else if (src.equals(col_delimiter))
            report.setField(GLReport.COLUMN_DELIM, new_id);

        else if (src.equals(rec_delimiter))
            report.setField(GLReport.RECORD_DELIM, new_id);

        else if (src.equals(negative_as))
            report.setField(GLReport.NEGATIVES_AS, new_id);

        else if (src.equals(start_input))
            report.setField(GLReport.START_FIELD, new_id);

        else if (src.equals(end_input))
            report.setField(GLReport.END_FIELD, new_id);
    }

    /**
     * Sends the stored start and end as arguments 0 and 1 to GL.STRUCTURE.GET.BOTH and stores
     * arguments 2 and 3 in both the report and the structure inputs. It is called only when
     * gl_struct_used is true, so start_input and end_input exist.
     */
    protected void getGLStructure()
    {
        try
        {
            EclipseSubroutine sbr = new EclipseSubroutine("GL.STRUCTURE.GET.BOTH", 4);
            sbr.setArg(0, report.getField(GLReport.START_FIELD));
            sbr.setArg(1, report.getField(GLReport.END_FIELD));
            sbr.call();
            String start = sbr.getArg(2);
            String end = sbr.getArg(3);
            report.setField(GLReport.START_FIELD, start);
            report.setField(GLReport.END_FIELD, end);
            start_input.setValue(start);
            end_input.setValue(end);
        } 

        catch (Exception e)
        {
            String msg = "Error encountered while calling GL.STRUCTURE.GET.BOTH";
			// The dialog's returned text is added to the log entry along with the exception.
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);

			LOGGER.error(msg, e, addlInfo);
        }
    }

    @Override
    public void tableRowChanged(TableRowEvent ev)
    {
        // Event type 1 deletes and type 0 inserts, both at the table's selected row. Any other
        // type is ignored.
        if (ev.getType() == 1)
            deleteRow();
        else if (ev.getType() == 0)
            insertRow();
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent ev)
    {
        // Columns are 0-based here, and column 0 is the read-only line number. Table row r maps to
        // value r + 1 of each multivalued report field.
        int row = ev.getRow();
        int col = ev.getColumn();
        String new_id = ev.getNewID();
        String old_id = ev.getOldID();

        if (ev.getSource().equals(table.getModel()))
        {
            // A Data/Formula change can alter the width and which date columns are allowed, so it
            // goes through its own handler.
            if (col == 1)
                handleDataFormulaChange(row);

            else if (col == 2) // Column Width
                if (new_id.equals(""))
                    table.setValueAtAbsolute(old_id, row, col, false);
                else
                {
                    // An empty width is refused by putting the old value back. For example, typing
                    // 12 in row 0 sets value 1 of COL_WIDTH to 12.
                    EDynArray widths = report.getEField(GLReport.COL_WIDTH);
                    widths.set(1, row + 1, new_id);
                    report.setField(GLReport.COL_WIDTH, widths);
                }

            else if (col == 3)
            {
                // A date is accepted only when checkDate approves it relative to the report's DATE
                // field. The stored value is the table's display value, not the raw typed text.
                boolean date_ok = checkDate(new_id, report.getField(GLReport.DATE));
                if (date_ok)
                {
                    EDynArray sdates = report.getEField(GLReport.SDATE);
                    sdates.set(1, row + 1, table.getDisplayValueAt(row, 3));
                    report.setField(GLReport.SDATE, sdates);
                } 

                else
                    table.setValueAtAbsolute(old_id, row, col, false);
            }

            else if (col == 4)
            {
                boolean date_ok = checkDate(new_id, report.getField(GLReport.DATE));
                if (date_ok)
                {
                    EDynArray edates = report.getEField(GLReport.EDATE);
                    edates.set(1, row + 1, table.getDisplayValueAt(row, 4));
                    report.setField(GLReport.EDATE, edates);
                } 

                else
                    table.setValueAtAbsolute(old_id, row, col, false);
            }

            else if (col == 5)
            {
                EDynArray headers = report.getEField(GLReport.HEADER);
                headers.set(1, row + 1, new_id);
                report.setField(GLReport.HEADER, headers);
            }
        }

        else if (ev.getSource().equals(sltable.getModel()))
        {
            // The whole subledger list is rebuilt from the table on each edit, and blank rows are
            // skipped. Rows A, "", B are stored as SUBLEDGERS A, B.
            EDynArray data = sltable.getData();
            EDynArray subl = new EDynArray();
            int ct = data.dcount();

            for (int i = 1; i <= ct; i++)
                if (data.toString(i, 1, 1).equals("") == false)
                    subl.append(1, 1, data.toString(i, 1, 1));

            report.setField(GLReport.SUBLEDGERS, subl);
        }
    }

    /**
     * Runs after a row's Data/Formula cell changes. It defaults the width and clears dates that
     * the new data no longer allows.
     */
    private void handleDataFormulaChange(int row)
    {
        int line = row + 1;
        String data = table.getIDValueAt(row, 1);
        EDynArray ewidth = report.getEField(GLReport.COL_WIDTH);
        String width = ewidth.toString(1, line);
        if ((data.equals("") == false) && (width.length() == 0))
        {
            width = "10";
            ewidth.set(1, line, width);
            report.setField(GLReport.COL_WIDTH, ewidth);
            table.setValueAtAbsolute(width, row, 2, false);
        }

        // When the new data makes a date column uneditable, the stored date and the cell are both
        // blanked so that no hidden date remains in the record.
        if (verifyEditability(row, 3) == false)
        {
            EDynArray sdates = report.getEField(GLReport.SDATE);
            sdates.set(1, line, "");
            report.setField(GLReport.SDATE, sdates);
            table.setValueAtAbsolute("", row, 3, false);
        }
        
        if (verifyEditability(row,4) == false)
        {
            EDynArray edates = report.getEField(GLReport.EDATE);
            edates.set(1, line, "");
            report.setField(GLReport.EDATE, edates);
            table.setValueAtAbsolute("", row, 4, false);            
        }
    }

    /**
     * Calls REALDATE with the typed date in argument 1 and the report date in argument 2. A
     * non-empty result in argument 0 means the date is accepted.
     */
    protected boolean checkDate(String check_date, String report_date)
    {
        try
        {
            EclipseSubroutine sbr = new EclipseSubroutine("REALDATE", 4);
            sbr.setArg(1, check_date);
            sbr.setArg(2, report_date);
            sbr.call();
            String date_val = sbr.getArg(0);

            if (date_val.equals("") == false)
                return true;

            return false;
        } 

        catch (Exception e)
        {
            e.printStackTrace();
            // If the subroutine call throws, the date is accepted and only a stack trace is
            // printed.
            return true;
        }
    }

    protected void deleteRow()
    {
        // The selected row becomes the 1-based value position used by every list below.
        int line = table.getSelectedRow() + 1;
        EDynArray data = report.getEField(GLReport.DATA);
        EDynArray sdates = report.getEField(GLReport.SDATE);
        EDynArray edates = report.getEField(GLReport.EDATE);
        EDynArray headers = report.getEField(GLReport.HEADER);
        EDynArray glns = report.getEField(GLReport.GLN);
        EDynArray stack = report.getEField(GLReport.STACK);
        EDynArray colwidths = report.getEField(GLReport.COL_WIDTH);

        // The same position is deleted from all seven parallel fields. Leaving any one out would
        // shift that field's values out of line with the other columns.
        data.delete(1, line);
        sdates.delete(1, line);
        edates.delete(1, line);
        headers.delete(1, line);
        glns.delete(1, line);
        stack.delete(1, line);
        colwidths.delete(1, line);
        report.setField(GLReport.DATA, data);
        report.setField(GLReport.SDATE, sdates);
        report.setField(GLReport.EDATE, edates);
        report.setField(GLReport.HEADER, headers);
        report.setField(GLReport.GLN, glns);
        report.setField(GLReport.STACK, stack);
        report.setField(GLReport.COL_WIDTH, colwidths);

        displayData();
    }

    protected void insertRow()
    {
        // Inserts an empty value at the selected position in each of the same seven fields, which
        // pushes the current row and everything below it down one line.
        int line = table.getSelectedRow() + 1;
        EDynArray data = report.getEField(GLReport.DATA);
        EDynArray sdates = report.getEField(GLReport.SDATE);
        EDynArray edates = report.getEField(GLReport.EDATE);
        EDynArray headers = report.getEField(GLReport.HEADER);
        EDynArray glns = report.getEField(GLReport.GLN);
        EDynArray stack = report.getEField(GLReport.STACK);
        EDynArray colwidths = report.getEField(GLReport.COL_WIDTH);
        data.insert(1, line, "");
        sdates.insert(1, line, "");
        edates.insert(1, line, "");
        headers.insert(1, line, "");
        glns.insert(1, line, "");
        stack.insert(1, line, "");
        colwidths.insert(1, line, "");
        report.setField(GLReport.DATA, data);
        report.setField(GLReport.SDATE, sdates);
        report.setField(GLReport.EDATE, edates);
        report.setField(GLReport.HEADER, headers);
        report.setField(GLReport.GLN, glns);
        report.setField(GLReport.STACK, stack);
        report.setField(GLReport.COL_WIDTH, colwidths);

        displayData();
    }

    protected void nextItem()
    {
        // Does nothing if the current report cannot be closed. Otherwise it drops the report,
        // returns to the layout tab, clears the header and table and switches to ID-only entry.
        // Option widgets are not cleared here, since displayData overwrites them on the next load.
        if (windowCloseAllowed())
        {
            report = null;
            tabbedpane.setSelectedIndex(0);
            table.clearTable();
            id_input.setValue("");
            title_input.setValue("");

            if (gl_struct_used)
            {
                start_input.setValue("");
                end_input.setValue("");
            }

            template_input.setValue("");
            id_input.setEnabled(true);
            id_input.resetIDFieldState();
            setTitle("G/L Report Generator");
            setIDOnly(true);
        }
    }

    protected void displayData()
    {
        // Requires a loaded report. Every widget is refilled from the record, and in a few places
        // the record is also adjusted to match the display.
        id_input.setValue(report.getID());
        title_input.setValue(report.getField(GLReport.TITLE));
        template_input.setID(report.getField(GLReport.TEMPLATE));
        if (template_input.getID().equals("") == false)
        {
        	try
        	{
        	    // The template ID is shown through the TGENLED conversion. If the conversion
        	    // throws, the raw template value is shown instead.
        	    template_input.setDisplayString(Tools.oconv(template_input.getID(), "TGENLED;X;3;3"));
        	}
        	catch (Exception e) {
                LOGGER.error("Error updating display data", e);
            	template_input.setValue(report.getField(GLReport.TEMPLATE));        		
        	}            
        }

        if (gl_struct_used)
        {
            start_input.setValue(report.getField(GLReport.START_FIELD));
            end_input.setValue(report.getField(GLReport.END_FIELD));
        }

        boolean start_used = false;
        boolean end_used = false;
        String type = report.getField(GLReport.TYPE);

        // Type "2" shows only end dates and type "1" shows neither. Any other value, including an
        // empty type, shows both date columns.
        if (type.equals("2"))
            end_used = true;
        else if (type.equals("1") == false)
        {
            start_used = true;
            end_used = true;
        }

        EDynArray tbldata = new EDynArray();
        EDynArray data = report.getEField(GLReport.DATA);
        EDynArray col_widths = report.getEField(GLReport.COL_WIDTH);
        EDynArray headers = report.getEField(GLReport.HEADER);
        EDynArray start_dates = report.getEField(GLReport.SDATE);
        EDynArray end_dates = report.getEField(GLReport.EDATE);

        // The layout table always has 15 rows. Table columns here are 1-based, so column 2 (data)
        // is event column 1 in the cell handler, column 3 (width) is event column 2, and so on up
        // to column 6 (header).
        for (int x = 1; x <= 15; x++)
        {
            tbldata.set(x, 1, "" + x);
            tbldata.set(x, 2, data.toString(1, x));
            tbldata.set(x, 3, col_widths.toString(1, x));
            tbldata.set(x, 6, headers.toString(1, x));

            if (start_used)
                tbldata.set(x, 4, start_dates.toString(1, x));

            if (end_used)
                tbldata.set(x, 5, end_dates.toString(1, x));
        }

        table.setData(tbldata);
        type_input.setID(report.getField(GLReport.TYPE));
        // The type ID picks the name from `types`, so ID 3 shows "Operating Statement".
        type_input.setDisplayString(types.toString(1, Tools.uniInt(type_input.getID())));
        audited_report_box.setSelected(report.getEField(GLReport.VALIDATE).toBoolean(1));
        show_zero_lines_box.setSelected(report.getEField(GLReport.SHOWZEROLN).toBoolean(1));
        show_zero_branches_box.setSelected(report.getEField(GLReport.SHOWZEROBR).toBoolean(1));
        account_bal.setSelected(report.getEField(GLReport.ACCOUNT_BAL).toBoolean(1));
        String sub_id = report.getField(GLReport.SUBLEDGER_OPT);
        show_subledgers_input.setID(sub_id);
        account_bal.setEnabled(true);
        sltable.setEditable(true);

        // "O" shows Only and "Y" shows Yes. Any other stored value shows No, disables the balance
        // box and subledger table, and also clears ACCOUNT_BAL in the report itself.
        if (sub_id.equals("O"))
            show_subledgers_input.setDisplayString("Only");
        else if (sub_id.equals("Y"))
            show_subledgers_input.setDisplayString("Yes");
        else
        {
            show_subledgers_input.setDisplayString("No");
            account_bal.setSelected(false);
            account_bal.setEnabled(false);
            sltable.setEditable(false);
            report.setField(GLReport.ACCOUNT_BAL, "");
        }

        detail_input.setValue(report.getField(GLReport.DETAIL));
        // The stored units number picks the label, so UNITS 2 shows "Whole Dollars".
        rep_numbers_input.setValue(units.get(1, report.getEField(GLReport.UNITS).toInt()));
        decimals_input.setValue(report.getField(GLReport.DEC_PERCENT));
        override_input.setValue(report.getField(GLReport.CUSNAME));
        allow_dvr_update_box.setSelected(report.getEField(GLReport.ALLOWCHANGE).toBoolean(1));
        currency_input.setValue(report.getField(GLReport.CURRENCY));
        col_delimiter.setValue(report.getField(GLReport.COLUMN_DELIM));
        rec_delimiter.setValue(report.getField(GLReport.RECORD_DELIM));
        negative_as.setValue(report.getField(GLReport.NEGATIVES_AS));
        trim_blanks.setSelected(report.getEField(GLReport.TRIM_BLANKS).toBoolean());
        // The stored subledger list is reshaped with raise(2) before it fills the table.
        sltable.setData(report.getEField(GLReport.SUBLEDGERS).raise(2));
       	(new EclipseThreadWorker() {
	            @Override
	            protected Void run() {
	                
	                setIDOnly(false);
	            	id_input.setEnabled(false);
	            	return null;
	            }
	       }).runLaterWithSwingUI();
        
        setTitle("G/L Report Generator - " + report.getID());
    }

    protected void loadData()
    {

        try
        {
            // GL.REP.WRITER.GET.DATA takes the ID in argument 0 and returns the record in argument
            // 1. An empty record resets the pane instead of loading anything.
            EclipseSubroutine sbr = new EclipseSubroutine("GL.REP.WRITER.GET.DATA", 4);
            sbr.setArg(0, id_input.getID());
            sbr.call();
            EDynArray rec = new EDynArray(sbr.getArg(1));
            boolean err = false;

            if (rec.toString().length() == 0)
                nextItem();
            else
            {
                // Values 2 and 3 of field 22 hold the account-range start and end that are checked
                // below.
                String sfield = rec.toString(22, 2);
                String efield = rec.toString(22, 3);

                // A record with an empty field 22 is refused as an older report.
                if (rec.toString(22).length() == 0)
                {
                    err = true;
                    String err_msg = id_input.getID() + " is an older report and cannot be run using this report writer.";
                    EclipseOptionPane.showErrorMessage("loadData(1)", this, err_msg);
                    nextItem();
                }

                else if ((gl_struct_used == false) && ((sfield.length() > 0) || (efield.length() > 0)))
                {
                    err = true;
                    String err_msg = id_input.getID() + " is using account ranges. "
                            + "At this time, Solar only supports reports using templates.";
                    EclipseOptionPane.showErrorMessage("loadData(2)", this, err_msg);
                    nextItem();
                } 

                // The report is built and shown only when neither check above rejected the record.
                if (err == false)
                {
                    report = new GLReport(id_input.getID(), rec, false, false);
                    displayData();
                    title_input.requestFocus();
                }
            }
        } 

        catch (Exception e)
        {
            String msg = "Error encountered while calling GL.REP.WRITER.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);

			LOGGER.error(msg, e, addlInfo);
        }
    }

    protected boolean saveData()
    {
        // A report cannot be saved without a template. Returning false here also makes
        // windowCloseAllowed refuse to close.
        if (template_input.getID().equals(""))
        {
            String err = "Template of Accounts is required!";
            EclipseOptionPane.showErrorMessage("windowCloseAllowed()", this, err);
            return false;
        }

        EDynArray old_rec = report.getOldValue();
        EDynArray new_rec = report.getValue();

        // If field 1, 2 or 6 differs from the value last read, FIELD_14 is blanked before the
        // save.
        if ((old_rec.get(1).equals(new_rec.get(1)) == false) ||
            (old_rec.get(2).equals(new_rec.get(2)) == false) ||
            (old_rec.get(6).equals(new_rec.get(6)) == false))
            report.setField(GLReport.FIELD_14, "");

        // The template is checked through GL.READ. An empty argument 3 or a non-empty argument 5
        // means the template is rejected and nothing is saved.
        if (report.getEField(GLReport.TEMPLATE).toBoolean())
            try
            {
                EclipseSubroutine sbr = new EclipseSubroutine("GL.READ", 8);
                sbr.setArg(0, report.getField(GLReport.TEMPLATE));
                sbr.call();
                String grp = sbr.getArg(3);
                String err = sbr.getArg(5);

                if ((grp.equals("")) || (err.equals("") == false))
                {
                    EclipseOptionPane.showErrorMessage("saveData", this,
                                                       "Template Error!  Please select " + "another template.");
                    return false;
                }
            } 

            catch (Exception e)
            {
                String msg = "Error encountered while calling GL.READ.";
    			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);

    			LOGGER.error(msg, e, addlInfo);
                return false;
            }

        // Only after every check passes is the record written through report.update.
        report.update();

        return true;
    }

    @Override
    public boolean windowCloseAllowed()
    {
        // With no report or no unsaved changes, closing is allowed at once. Otherwise YES returns
        // the save result, NO discards the changes, and any other answer keeps the window open.
        if ((report != null) && (report.isChanged()))
        {
            int op = EclipseOptionPane.showSaveDialog("save", this);

            if (op == EclipseOptionPane.YES_OPTION)
                return saveData();

            if (op == EclipseOptionPane.NO_OPTION)
                return true;

            return false;
        }

        return true;
    }

    @Override
    public void frameOpened(EclipseFrameEvent ev)
    {
        // The pane opens in ID-only mode until a report is loaded.
        setIDOnly(true);
    }

    @Override
    public boolean verifyEditability(int row, int col)
    {
        // Only the Start Date (3) and End Date (4) columns are ever restricted. All other columns
        // are editable.
        if ((col != 3) && (col != 4))
            return true;

        // Type 1 allows neither date column and type 2 allows only End Date. The same rule decides
        // which dates displayData shows.
        int type = report.getEField(GLReport.TYPE).toInt();

        if (type == 1)
            return false;
        else if ((type == 2) && (col == 3))
            return false;

        // A date cell is editable only if the row's data contains one of the `valid_list` entries
        // as a substring. For example, ACTUAL plus a quoted account passes, and so does any data
        // containing a quote character, since both quote characters are in the list.
        String line_data = report.getEField(GLReport.DATA).get(1, row + 1).toString();
        int ct = valid_list.dcount(1);

        for (int i = 1; i <= ct; i++)
            if (line_data.indexOf(valid_list.toString(1, i)) >= 0)
                return true;

        return false;
    }

    @Override
    public void initContent()
    {
        // The ID field offers existing keys plus New. It is the initial ID field that starts each
        // edit.
        id_input = new InputField("initInput", new Validation("S:VERF.GET.KEYS,New", ""), 25, false);
        id_input.setAsInitialIDField(true);
        id_input.addInputChangeListener(this);
        title_input = new InputField("title_input", null, 25, true);
        title_input.addInputChangeListener(this);
        addIDOnlyComponent(title_input);
        template_input =
                new InputField("template_input", new Validation("S:VERF.GL.ID,~GRP", "TGENLED;X;3;3"), 30,
                                     true);
        template_input.addInputChangeListener(this);
        addIDOnlyComponent(template_input);
        InputPanel ip = new InputPanel();
        ip.add("Report ID", id_input);
        ip.add("Report Title", title_input);
        ip.add("Template of Accounts", template_input);

        // The Start and End inputs exist only when gl_struct_used is true. Every other use of them
        // is guarded by the same flag.
        if (gl_struct_used)
        {
            start_input = new GLStructureInput();
            start_input.addInputChangeListener(this);
            addIDOnlyComponent(start_input);
            end_input = new GLStructureInput();
            end_input.addInputChangeListener(this);
            addIDOnlyComponent(end_input);
            ip.add("Start", start_input);
            ip.add("End", end_input);
        }

        setLayout(new BorderLayout());
        // These six column positions are the 0-based column numbers handled in the cell-change
        // handler.
        EclipseTableColumn[] cols = new EclipseTableColumn[6];

        cols[0] = TableColumnFactory.createReadOnlyColumn("Col", false, 5);
        // Data/Formula cells are validated by GLFormulaValidation, which may rewrite the text and
        // fill the STACK and GLN fields for the row.
        cols[1] = TableColumnFactory.createInputTableColumn("Data/Formula", new GLFormulaValidation(), 25, false, false, true, 25);
        cols[2] = TableColumnFactory.createNumberColumn("Width", 0, 0, true, 6);
        cols[3] = TableColumnFactory.createDateColumn("Start Date", true, 10, -1, -1, 0, true);
        cols[4] = TableColumnFactory.createDateColumn("End Date", true, 10, -1, -1, 0, true);
        cols[5] = TableColumnFactory.createInputTableColumn("Column Heading", new Validation("", ""), 25, true, false,
                                                            true, 15);
        table = new EclipseTable(cols, false, true, false, false);
        table.addTableInputChangeListener(this);
        // The pane itself decides per cell whether the date columns can be edited.
        table.setEditabilityVerifier(this);
        table.addTableRowListener(this);
        table.setHelpID("GLReportTable");
        table.getTableHeader().setReorderingAllowed(false);
        ActionMap amap = table.getActionMap();
        // Alt+Insert inserts a row at the selection, using the same insertRow as the row listener.
        amap.put("ins-row", new EAction(this) {
            @Override
            public void runAction(ActionEvent ev)
            {
                insertRow();
            }
        });
        InputMap imap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ActionEvent.ALT_MASK), "ins-row");
        tabbedpane = new EclipseTabbedPane();
        tabbedpane.addTab("Report layout", table.getScrollContainer());
        // buildOptionsPanel creates the option fields, so it must run before any handler refers to
        // them.
        tabbedpane.addTab("Options", buildOptionsPanel());
        tabbedpane.setMnemonicAt(0, KeyEvent.VK_R);
        tabbedpane.setMnemonicAt(1, KeyEvent.VK_O);
        addIDOnlyComponent(tabbedpane);
        add(tabbedpane, BorderLayout.CENTER);
        add(ip, BorderLayout.NORTH);
        setTitle("G/L Report Generator");
        amap = getActionMap();
        // Alt+R and Alt+O switch tabs. They are bound for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT on
        // the pane, so they work from any focused child.
        amap.put("rep-tab", new EAction(this) {
            @Override
            public void runAction(ActionEvent ev)
            {
                tabbedpane.setSelectedIndex(0);
            }
        });
        imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.ALT_MASK), "rep-tab");
        amap.put("op-tab", new EAction(this) {
            @Override
            public void runAction(ActionEvent ev)
            {
                tabbedpane.setSelectedIndex(1);
            }
        });
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.ALT_MASK), "op-tab");
    }

    private JPanel buildOptionsPanel()
    {
        // The IDs 1 to 5 pair in order with the five names in `types`, so the stored TYPE is the
        // ID and the shown text is the name.
        EDynArray ids = new EDynArray("1\u00FD2\u00FD3\u00FD4\u00FD5");
        type_input = new InputField("type_input", new DataValidation(ids, types), 30, false);
        type_input.setValue("Operating Statement");
        audited_report_box = new EclipseCheckBox("audited_report_box", "", true);
        show_zero_lines_box = new EclipseCheckBox("show_zero_lines_box", "", true);
        show_zero_branches_box = new EclipseCheckBox("show_zero_branches_box", "", true);
        detail_input = new InputField("detail_input", null, 3, true);
        EDynArray u_ids = new EDynArray("1\u00FD2\u00FD3");
        rep_numbers_input = new InputField("rep_numbers_input", new DataValidation(u_ids, units), 20, true);
        rep_numbers_input.setValue("To the Penny");
        decimals_input = new NumberInput("decimals_input");
        decimals_input.setValue("0");
        override_input = new InputField("override_input", null, 25, true);
        allow_dvr_update_box = new EclipseCheckBox("allow_dvr_update_box", "", true);
        currency_input = new CurrencyInputField("currency_input", true, false);
        JPanel panelinputs = new JPanel(new GridLayout(2, 2));
        InputPanel panelleft = new InputPanel();
        panelleft.add(new JLabel("Report Type"), type_input);
        panelleft.add(new JLabel("Audited Report"), audited_report_box);
        panelleft.add(new JLabel("Show Zero Lines"), show_zero_lines_box);
        panelleft.add(new JLabel("Show Zero Branches"), show_zero_branches_box);
        panelleft.add(new JLabel("Detail Level"), detail_input);
        InputPanel panelright = new InputPanel();
        panelright.add(new JLabel("Represent Numbers"), rep_numbers_input);
        panelright.add(new JLabel("% Decimals"), decimals_input);
        panelright.add(new JLabel("Company Override"), override_input);
        panelright.add(new JLabel("Allow Dvr Update"), allow_dvr_update_box);
        panelright.add(new JLabel("Report Currency"), currency_input);
        panelinputs.add(panelleft);
        panelinputs.add(panelright);
        // buildSubLedgers and builddownload create the subledger, delimiter, negatives and trim
        // widgets. Listener registration below must come after these calls or those fields would
        // still be null.
        panelinputs.add(buildSubLedgers());
        panelinputs.add(builddownload());
        type_input.addInputChangeListener(this);
        detail_input.addInputChangeListener(this);
        rep_numbers_input.addInputChangeListener(this);
        decimals_input.addInputChangeListener(this);
        override_input.addInputChangeListener(this);
        currency_input.addInputChangeListener(this);
        col_delimiter.addInputChangeListener(this);
        rec_delimiter.addInputChangeListener(this);
        negative_as.addInputChangeListener(this);
        show_subledgers_input.addInputChangeListener(this);
        audited_report_box.addActionListener(this);
        show_zero_branches_box.addActionListener(this);
        allow_dvr_update_box.addActionListener(this);
        trim_blanks.addActionListener(this);
        account_bal.addActionListener(this);
        show_zero_lines_box.addActionListener(this);
        return panelinputs;
    }

    private JPanel buildSubLedgers()
    {
        // The choices start with an empty entry, followed by Yes, No and Only, of which only the
        // first letter is stored.
        show_subledgers_input = new InputField("show_subledgers_input", new DataValidation(",Yes,No,Only"), 5, false);
        show_subledgers_input.setPreferredWidth(5);
        account_bal = new EclipseCheckBox("account_bal", "", true);
        EclipseTableColumn[] cols = new EclipseTableColumn[1];
        cols[0] =
                TableColumnFactory.createInputTableColumn("SubLedgers",
                                                          new Validation("S:" + "VERF.GL.SUBLEDGER.ID", "MCU"), 25, true,
                                                          false);
        // The subledger table's cell edits reach the same table handler, which tells it apart from
        // the layout table by its model.
        sltable = new EclipseTable(cols);
        sltable.addTableInputChangeListener(this);
        sltable.setGraphEnabled(false);
        sltable.setHelpID("slTable");
        EDynArray data = new EDynArray("\u00FE");
        sltable.setData(data);
        sltable.setVisibleRowCount(0);
        JPanel panelmain = new JPanel(new BorderLayout());
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridy = 0;
        gc.gridx = 0;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 1;
        gc.weighty = 0;
        panel.add(new JLabel("Show SubLedgers"));
        gc.gridx++;
        panel.add(show_subledgers_input, gc);
        panel.add(Box.createHorizontalStrut(5), gc);
        gc.gridx++;
        panel.add(new JLabel("Account Balances   "));
        gc.gridx++;
        panel.add(account_bal, gc);
        panelmain.add(panel, BorderLayout.NORTH);
        panelmain.add(sltable.getScrollContainer(), BorderLayout.CENTER);
        panelmain.setBorder(BorderFactory.createTitledBorder("SubLedgers"));
        return panelmain;
    }

    private JPanel builddownload()
    {
        // The delimiter fields allow one character each. Their values are stored unchanged in
        // COLUMN_DELIM and RECORD_DELIM.
        col_delimiter = new InputField("col_delimiter", null, 1, true);
        rec_delimiter = new InputField("rec_delimiter", null, 1, true);
        // Negatives can be left empty, shown as <> or shown as -.
        negative_as = new InputField("negative_as", new DataValidation(",<>,-"), 2, true);
        trim_blanks = new EclipseCheckBox("trim_blanks", "", true);
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridy = 0;
        gc.gridx = 0;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 1;
        gc.weighty = 0;
        panel.add(new JLabel("Column Delimiter   "), gc);
        gc.gridx++;
        panel.add(col_delimiter, gc);
        gc.gridy++;
        gc.gridx = 0;
        panel.add(new JLabel("Record Delimiter   "), gc);
        gc.gridx++;
        panel.add(rec_delimiter, gc);
        gc.gridy++;
        gc.gridx = 0;
        panel.add(new JLabel("Negatives As       "), gc);
        gc.gridx++;
        panel.add(negative_as, gc);
        gc.gridy++;
        gc.gridx = 0;
        panel.add(new JLabel("Trim Blanks        "), gc);
        gc.gridx++;
        panel.add(trim_blanks, gc);
        panel.setBorder(BorderFactory.createTitledBorder("DownLoad Options"));
        return panel;
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    @Override
    public Component[] getExternalMenus()
    {
        // Each item's label is the action command matched in actionPerformed.
        menu = new EMenu[1];
        menu[0] = new EMenu("File", 'F', this, this);
        EMenuItem item = menu[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this);
        // Turning off input verification lets New and Next Item fire even while the focused field
        // holds a value its verifier would reject.
        item.setVerifyInputWhenFocusTarget(false);
        item = menu[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this);
        item.setVerifyInputWhenFocusTarget(false);
        menu[0].addSeparator();
        menu[0].addItem("Run Report", KeyEvent.VK_R, 0, this, false, true);
        menu[0].addItem("Preview Report", KeyEvent.VK_P, 0, this, false, true);
        menu[0].addSeparator();
        menu[0].addItem("Copy", KeyEvent.VK_C, KeyEvent.VK_C, this, false, true);
        menu[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
        menu[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
        menu[0].addSeparator();
        menu[0].addItem("Exit", 0, 0, this);
        return menu;
    }

    @Override
    public boolean shouldShowPane(ContentPane pane)
    {
        // The pane is shown only when the GL.REPORTING authorization key passes.
        return Authorization.checkKey("GL.REPORTING");
    }

    /**
     * Stays false unless set elsewhere. While false, start_input and end_input are never created,
     * and records that use account ranges are refused.
     */
    protected boolean gl_struct_used = false;
    protected GLStructureInput start_input;
    protected GLStructureInput end_input;
    /**
     * Null whenever no report is open, for example after nextItem or a delete.
     */
    protected GLReport         report;
    protected EclipseTabbedPane tabbedpane;
    protected EclipseTable      table;
    protected EclipseTable      sltable;
    protected boolean           changed;
    protected boolean           eclipse_account;
    protected EclipseCheckBox   audited_report_box;
    protected EclipseCheckBox   show_zero_branches_box;
    protected EclipseCheckBox   allow_dvr_update_box;
    protected EclipseCheckBox   trim_blanks;
    protected EclipseCheckBox   account_bal;
    protected EclipseCheckBox   show_zero_lines_box;
    protected EMenu             menu[];
    protected InputField        type_input;
    protected InputField        detail_input;
    protected InputField        rep_numbers_input;
    protected InputField        decimals_input;
    protected InputField        override_input;
    protected InputField        currency_input;
    protected InputField        col_delimiter;
    protected InputField        rec_delimiter;
    protected InputField        negative_as;
    protected InputField        id_input;
    protected InputField        title_input;
    protected InputField        template_input;
    protected InputField        show_subledgers_input;
    protected String            code_strings[];
    /**
     * Position n holds the name for report type n, which displayData uses to show the type.
     */
    final EDynArray             types = new EDynArray(
                                                      "Listing of Accounts\u00FDBalance Sheet\u00FDOperating Statement\u00FDChange in Financial Condition\u00FDTrial Balance");
    /**
     * Position n holds the label for UNITS value n.
     */
    final EDynArray             units = new EDynArray("To the Penny\u00FDWhole Dollars\u00FDThousands");
    /**
     * Substrings that make a row's date columns editable in verifyEditability.
     */
    final EDynArray             valid_list = new EDynArray("ACTUAL\u00FDCREDIT\u00FDDEBIT\u00FDBUDGET\u00FDBAL.BUDGET\u00FD\"\u00FD\'");
    
    private static final String 	CLASS_NAME = GLReportWriter.class.getName();
    protected static final Logger 	LOGGER = Logger.getLogger(CLASS_NAME);    
    
    /**
     * Validates a Data/Formula cell through the GL.FORMULA subroutine. It resolves quoted account
     * references from the right end of the text and stores the resolved text, stack and account in
     * the row.
     */
    protected class GLFormulaValidation extends Validation
    {
        /**
         * One subroutine object is reused, and its arguments are overwritten on every call.
         */
        private EclipseSubroutine subr =
                new EclipseSubroutine("GL.FORMULA", 5);

        GLFormulaValidation()
        {
        }

        @Override
        public int validate(InputField field, Object word, boolean help, String mode)
        {
            // Returns 0 when the text was accepted and stored. It returns 1 otherwise, and
            // fireInvalidData then runs.
            int ret_val = 1;
            String text = word.toString().trim();
            boolean cont = true;
            // Quoted segments are resolved right to left, starting at the last quote in the text.
            int endInd = text.lastIndexOf("\"");
            String displayStr = "";
            String displayStack = null;
            while (cont)
            {
                try
                {
                    // GL.FORMULA returns choices in argument 0, a pass flag in 1, the stack in 2,
                    // account matches in 3 and an error message in 4.
                    subr.setArg(0, text);
                    subr.call();

                    String data = subr.getArg(0);
                    boolean pass = Tools.uniBoolean(subr.getArg(1));
                    String stack = subr.getArg(2);
                    // The stack is kept from the first call only, because later calls see the text
                    // after its quoted tail has been cut off.
                    if (displayStack == null)
                    {
                        displayStack = stack;
                    }
                    EDynArray gln = new EDynArray(subr.getArg(3));
                    String msg = subr.getArg(4);
                    // A message from the subroutine is shown and ends the loop with the cell still
                    // invalid.
                    if (msg.length() > 0)
                    {
                        EclipseOptionPane.showErrorMessage("validate", GLReportWriter.this, msg);
                        break;
                    }

                    int row = table.getSelectedRow();
                    int line = row + 1;
                    if (pass && (gln.dcount(1) > 0))
                    {
                        String acct_num = "";
                        String acctText = "";
                        // A single match is used directly. Several matches open a chooser, and the
                        // chosen account's position then gives the text from attribute 2.
                        if (gln.dcount(1) == 1)
                        {
                            acctText = "\"" + gln.get(2).toString() + "\"";
                            acct_num = gln.get(1).toString();
                        }
                        else
                        {
                            acct_num =
                                dispMenuTable(field, gln.get(2), gln.get(1));

                            if (acct_num.length() > 0)
                            {
                                acctText = "\"" + gln.get(2, gln.locate(acct_num, 1, 1)).toString() + "\"";
                            }
                        }

                        if (acct_num.length() > 0)
                        {
                            // For example, with text ACTUAL"100" the last quote is at 10, so
                            // endStr is empty and the previous quote is at 6. The text becomes
                            // ACTUAL with no quote left, and the result is ACTUAL followed by the
                            // matched text in quotes. Only the account found on the final pass is
                            // stored in GLN.
                            String endStr =
                                    (endInd == text.length() - 1) ? "" : text.substring(endInd + 1);
                            displayStr = acctText + endStr + displayStr;
                            int startInd = text.substring(0, endInd).lastIndexOf("\"");
                            text = text.substring(0, startInd);
                            endInd = text.lastIndexOf("\"");
                            if (endInd < 0)
                            {
                                cont = false;
                            }
                            if (cont == false)
                            {
                                cont = false;
                                displayStr = text + displayStr;
                                addGLAccount(line, displayStr, displayStack, acct_num);
                                fireAllData(field, displayStr, displayStr);
                                ret_val = 0;
                            }
                        }
                        else
                        {
                            // A cancelled chooser empties the text and ends the loop, so the cell
                            // is reported invalid.
                            text = "";
                            cont = false;
                        }
                    }

                    else if (data.length() > 0)
                    {
                        if (pass == false)
                        {
                            // When the formula fails but choices came back, the user picks one,
                            // and the chosen ID becomes the text checked on the next pass.
                            EDynArray valid_list = new EDynArray(data);
                            text = dispMenuTable(field, valid_list, valid_list);
                        }
                        else if (text.length() > 0)
                        {
                            // A passing formula with no account match is stored as typed, with an
                            // empty account.
                            addGLAccount(line, text, stack, "");
                            cont = false;
                            fireAllData(field, text, text);
                            ret_val = 0;
                        }
                        else
                        {
                            cont = false;
                        }
                    }
                    else
                    {
                        cont = false;
                    }
                } 

                catch (SessionException ex)
                {
                    String msg = "Error encountered while calling GL.FORMULA.";
        			String addlInfo = ErrorLogDialog.showDialog(field.getContentPane(), msg, CLASS_NAME, ex);

        			LOGGER.error(msg, ex, addlInfo);
                    cont = false;
                }
            }

            if (ret_val != 0)
            {
                fireInvalidData(field);
            }

            return ret_val;
        }

        /**
         * Shows the choices and returns the selected ID. Callers treat an empty result as no
         * selection.
         */
        private String dispMenuTable(InputField field, EDynArray desc_list, EDynArray id_list)
        {
            MenuTableDialog mtd =
                    MenuTableDialog.create(field.getContentPane(),
                                           "Select Value", new EDynArray("\u00FD45"), desc_list, id_list);
            mtd.showDialog();
            return mtd.getSelectedID();
        }

        /**
         * Writes data, stack and account at the same position so that the three parallel fields
         * stay aligned with DATA. The line comes from the table row that validate found selected.
         */
        private void addGLAccount(int line, String data, String stack, String acct_num)
        {
            EDynArray edata = report.getEField(GLReport.DATA);
            EDynArray estack = report.getEField(GLReport.STACK);
            EDynArray egln = report.getEField(GLReport.GLN);
            edata.set(1, line, data);
            estack.set(1, line, stack);
            egln.set(1, line, acct_num);
            report.setField(GLReport.DATA, edata);
            report.setField(GLReport.STACK, estack);
            report.setField(GLReport.GLN, egln);
        }
    }
}
