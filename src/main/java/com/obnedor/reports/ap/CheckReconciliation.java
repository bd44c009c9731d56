/*
 * Lets the user load a branch's checks for one bank account through a background search, list them
 * in a five-column table, and record reconcile dates on the host. Update validates the inputs and
 * calls update(), which starts the search; itemFound buffers each result into tempFilteredData and
 * check_ids and refreshes the table at most every two seconds, and searchEnded flushes the rest
 * and enables the Edit menu. Dates reach the host through updateHostDates on three paths: editing
 * a date cell, the Reconcile One/Selected menu item, and the Reconcile Series dialog. The shared
 * cache_date holds the last date used, and it is also part of the menu item's text, which
 * actionPerformed matches to recognise that item.
 */
package com.obnedor.reports.ap;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DateValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseCheckComparator;
import com.obnedor.table.EclipseDateRenderer;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Used to reconcile checks.
 */
public class CheckReconciliation extends ContentPane
        implements
        SearchListener,
        ActionListener,
        InputChangeListener,
        TableInputChangeListener,
        ListSelectionListener {

    /**
     * Inits class's display.
     *
     * @see com.obnedor.ContentPane#initContent()
     */
    @Override
    public void initContent() {
        // The order matters: buildStatusBar reads table, which buildTable creates, and
        // setFocusPath links fields that buildInputPanel creates.
        setLayout(new BorderLayout());
        add(buildInputPanel(), BorderLayout.NORTH);
        add(buildTable(), BorderLayout.CENTER);
        add(buildStatusBar(), BorderLayout.SOUTH);
        setFocusPath();

        pack();
    }

    /**
     * Disables menus only.
     *
     * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        // menu is only assigned in getExternalMenus, so that must have run before the frame opens;
        // the Edit items stay disabled until searchEnded finds rows.
        setMenusAble(false);
    }

    /**
     * Executes actions for given event.
     *
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("Show All")) {
            // Show All only moves focus here, to the date field when the box is checked and no
            // date is entered; its value is read later by buildFilterData.
            if (show_all.isSelected()) {
                if (rec_date.getID().equals("")) {
                    rec_date.requestFocus();
                }
            }
        } else if (evt.getActionCommand().equals("Update")) {
            // The branch is checked before the bank. The first blank field gets focus and the
            // search is not started.
            if (br_input.getDisplayString().equals("")) {
                showErrorMsg("Branch Field Must Not Be Blank!");
                br_input.requestFocus();
                return;
            }

            if (bank_id.getID().equals("")) {
                showErrorMsg("Bank Field Must Not Be Blank!");
                bank_id.requestFocus();
                return;
            }

            update();
        } else if (evt.getActionCommand().equals("Exit")) {
            closeWindow();
        } else if (evt.getActionCommand().equals(
                "Reconcile One "
                        + ToolsDateTime.convertEclipseDate(cache_date))
                || evt.getActionCommand().equals(
                "Reconcile Selected "
                        + ToolsDateTime.convertEclipseDate(cache_date))) {
            // if user has not entered a reconcile date run
            // dialog
            int[] selected_rows = table.getSelectedRows();
            // This branch matches the exact text that setCacheDate writes into rec_menu, so the
            // label format and this comparison must change together.
            if (selected_rows.length < 1) {
                showErrorMsg("You Must Select a Row First.");
                return;
            }

            // With no cache date yet, the user is asked for one and a blank answer aborts. The
            // chosen date relabels the menu in the One or Selected form, depending on the
            // selection count.
            if (cache_date.equals("")) {
                EDynArray date = EclipseOptionPane.showInputDialog(
                        "actionPerformed", this, "Reconcile Date : ",
                        new DateValidation(), 10);
                if (date.get(1).equals(""))
                    return;
                else {
                    if (selected_rows.length > 1) {
                        setCacheDate(date.get(1).toString(), false);
                    } else {
                        setCacheDate(date.get(1).toString());
                    }
                }
            }

            // Each selected row is sent on its own, so a non-contiguous selection sends exactly the
            // chosen rows.
            if (selected_rows.length > 0) {
                for (int r = 0; r < selected_rows.length; r++) {
                    updateHostDates(1, selected_rows[r], false);
                }
            }
        } else if (evt.getActionCommand().equals("Reconcile Series")) {
            reconcileSeries();
        } else if (evt.getActionCommand().equals("Find Check #")) {
            // dialog user for check number
            EDynArray result = EclipseOptionPane.showInputDialog(
                    "actionPerformed2", this, "Enter Check # : ", 15);
            // Example: an entry of "000e123" becomes "e123" after stripping, then "E123", so with
            // bank ID 7 the key searched is "7~E123".
            if (!result.get(1).equals("")) {
                String check_number = stripCheckNumber(result.get(1)
                        .toString());
                if (check_number.startsWith("e")) {
                    check_number = "E" + check_number.substring(1);
                }
                String check_xref = bank_id.getID() + "~"
                        + check_number;
                // Tools.locate gives the check's position in check_ids, and findSelectedChecks
                // turns that into a table row by matching the ID in column 0.
                int row = Tools.locate(check_xref, check_ids, 1);
                int found_row = findSelectedChecks(row, 1);
                // findSelectedChecks returns check_ids.dcount() when no table row matched, so the
                // upper bound filters out misses; a row is selected only when the result is above
                // 0.
                if (found_row > 0 && found_row < check_ids.dcount()) {
                    table.selectCellAt(found_row, 4);
                    table.requestFocus();
                }
            }
        }
    }

    /**
     * Updates the table.
     */
    private void update() {
        // All search state is reset first. filteredDataCount goes back to 1, so positions in
        // tempFilteredData and check_ids restart together; lastUpdatedTime is not reset.
        table.setData(new EDynArray());
        check_ids = new EDynArray();
        tempFilteredData = new EDynArray();
        filteredDataCount = 1;
        // The same filter values go to both the select and the filter routine. Results come back
        // through itemFound and searchEnded, because buildTable registered this pane as the search
        // listener.
        search_dialog.startSearch("QUEUE.SELECT.CHECKS", buildFilterData(),
                "QUEUE.FILTER.CHECKS", buildFilterData(), "", "");
    }

    /**
     * Build Filter Data.
     *
     * @return EDynArray populated with user's options.
     */
    protected EDynArray buildFilterData() {

        // Positions 1 to 5 are what the host routines receive, so reordering them changes which
        // value each routine reads.
        EDynArray retVal = new EDynArray();
        retVal.set(1, br_input.getID());
        retVal.set(2, bank_id.getID());
        retVal.set(3, rec_date.getID());
        retVal.set(4, vend_type.getID());
        retVal.set(5, show_all.isSelected());// Show All
        return retVal;
    }

    /**
     * Points the bank validation at the new branch and clears the bank field.
     *
     * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(InputChangeEvent)
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // The bank validation is tied to the branch, so a branch change retargets it and blanks
        // the bank so a matching account is chosen again.
        if (evt.getSource().equals(br_input)) {
            bank_validation.setBranch(br_input.getDisplayString());
            // clear information out of dependent field
            bank_id.setValue("");
        }
    }

    /**
     * If the date was changed in the table a electronic date is stored
     * respectively. the lines are then hosted to update the date in the
     * repository immediately.
     *
     * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(TableInputChangeEvent)
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        // Only edits from this table's model are handled, and column 4 is the reconcile date
        // column.
        if (evt.getSource().equals((EclipseTableModel) table.getModel())) {
            int row = evt.getRow();
            String value = table.getIDValueAt(row, 4).toString();

            if (value != cache_date) {
                // The edited date becomes the cache date, and this form also relabels the menu for
                // one line.
                setCacheDate(value);
            }

            // Only the edited row is sent to the host, as a single check.
            updateHostDates(1, row, false);
        }
    }

    /**
     * Detect change in highlighted row and sets the cache date accordingly.
     */
    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // The date is kept and only the label form changes: selecting three rows gives "Reconcile
        // Selected " plus the date, and one row gives "Reconcile One ".
        int row_ct = table.getSelectedRowCount();

        if (row_ct > 1) {
            setCacheDate(cache_date, true);
        } else {
            setCacheDate(cache_date);
        }
    }

    /**
     * search listener updates the table
     */
    private void updateTable() {
        // The whole accumulated buffer is passed each time, not just new rows. An empty buffer
        // leaves the table as update() cleared it.
        if (tempFilteredData.length() > 0) {
            table.setData(tempFilteredData);
            lastUpdatedTime = new Date().getTime();
        }
    }

    /**
     * Allows user to enter a range of checks to reconcile.
     */
    private void reconcileSeries() {
        InputField start_check = new InputField("START_CHECK", null, 15, false);
        InputField end_check = new InputField("END_CHECK", null, 15, false);
        // The series date field starts with the current cache date.
        DateInput series_date = new DateInput("SERIES_DATE", cache_date);
        start_check.setPreferredWidth(15);
        end_check.setPreferredWidth(15);
        series_date.setPreferredWidth(10);
        InputPanel input_panel = new InputPanel();
        input_panel.add("Starting Check #", start_check);
        input_panel.add("Ending Check #", end_check);
        input_panel.add("Reconcile Date", series_date);

        int result = EclipseOptionPane.showConfirmDialog("reconcileSeries",
                this, input_panel, "Reconcile Series",
                javax.swing.JOptionPane.OK_CANCEL_OPTION);

        // A result of 0 (Cancel in EclipseOptionPane's numbering; OK gives 3) returns here, so the
        // series is processed when the dialog gives any other value.
        if (result == EclipseOptionPane.CANCEL_OPTION) {
            return;
        }

        // Leading zeros are removed, so "000" becomes empty and fails the blank check below.
        String start_chk = stripCheckNumber(start_check.getID());
        String end_chk = stripCheckNumber(end_check.getID());

        if (start_chk.equals("") || end_chk.equals("")) {
            showErrorMsg("Start and End Check #'s Must Not Be Blank!");
            return;
        }
        String date = series_date.getEclipseDate();
        if (date.equals("")) {
            showErrorMsg("Reconcile Date Must Not Be Blank!");
            return;
        }
        // The date becomes the cache date, and relabels the menu, before the check numbers are
        // validated, so it sticks even if a later check fails.
        setCacheDate(date);

        // normalize a lowercase EFT prefix
        if (start_chk.startsWith("e")) {
            start_chk = "E" + start_chk.substring(1);
        }

        if (end_chk.startsWith("e")) {
            end_chk = "E" + end_chk.substring(1);
        }

        // Example: "E100" with "200" is rejected, because both ends must share the EFT prefix.
        if ((start_chk.startsWith("E") && !end_chk.startsWith("E"))
                || (!start_chk.startsWith("E") && end_chk.startsWith("E"))) {
            showErrorMsg("Both Checks Must Either Be EFT or non-EFT!");
            return;
        }

        String start_check_xref = bank_id.getID() + "~" + start_chk;
        String end_check_xref = bank_id.getID() + "~" + end_chk;

        // Both positions come from check_ids, which is in the order results arrived; a result of 0
        // or below means the check was not found.
        int start_row = Tools.locate(start_check_xref, check_ids, 1);
        int end_row = Tools.locate(end_check_xref, check_ids, 1);

        if (start_row <= 0) {
            showErrorMsg("Starting Check # is not valid!");
            return;
        }

        if (end_row <= 0) {
            showErrorMsg("Ending Check # is not valid!");
            return;
        }

        // Example: start at position 5 and end at 8 gives 4 checks, while an end before the start
        // gives 0 or less and is rejected.
        int check_ct = end_row - start_row + 1;

        if (check_ct <= 0) {
            showErrorMsg("Starting Check # Must Be Before Ending Check #");
            return;
        }

        // This stores each check's table row in value 2 of its check_ids entry, which
        // updateHostDates reads in series mode.
        findSelectedChecks(start_row, check_ct);

        if (check_ct > 0) {
            updateHostDates(check_ct, start_row, true);
        }
    }

    /**
     * Locate checks user specified to table and selects them.
     *
     * @param start_row int first row to select
     * @param check_cnt int number of checks following first row.
     * @return int last row on table selected.
     */
    private int findSelectedChecks(int start_row, int check_cnt) {
        // t_row is declared outside the loops so its last value can be returned. That is the
        // matched row, check_ids.dcount() when nothing matched, or 0 when check_cnt is 0.
        int t_row = 0;
        String pos = "";
        for (int c_row = 0; c_row < check_cnt; c_row++) {
            // The number of check_ids entries serves as the number of table rows to scan.
            for (t_row = 0; t_row < check_ids.dcount(); t_row++) {
                pos = check_ids.get(start_row + c_row).toString();
                if (table.getIDValueAt(t_row, 0).equals(pos)) {
                    // This records the matching table row next to the ID, as value 2 of that
                    // check_ids attribute.
                    check_ids.set(start_row + c_row, 2, t_row);
                    break;
                }
            }
        }

        return t_row;
    }

    /**
     * Sends a lines of checks to be updated to the host.
     *
     * @param check_count int number of checks in series to update
     * @param recon_rows  int starting row in table
     * @param series      boolean series a series if true else lines.
     */
    private void updateHostDates(int check_count, int recon_rows,
                                 boolean series) {
        // Two parallel 1-based lists are built, IDs and dates, and every entry gets the same
        // cache_date.
        EDynArray update_ids = new EDynArray();
        EDynArray rec_dates = new EDynArray();

        if (check_count > 1) {// host using array
            // Series mode finds table rows through the mapping in value 2 of check_ids; otherwise
            // the checks are the contiguous table rows starting at recon_rows.
            if (series) {
                for (int c = 0; c < check_count; c++) {
                    int pos = check_ids.get(c + recon_rows, 2).toInt();
                    update_ids.set(c + 1, table.getIDValueAt(pos, 0));
                    rec_dates.set(c + 1, cache_date);
                }
            } else {
                for (int t = 0; t < check_count; t++) {
                    update_ids.set(t + 1, table
                            .getIDValueAt(t + recon_rows, 0));
                    rec_dates.set(t + 1, cache_date);
                }
            }

        } else {// host using strings
            // For a single check, recon_rows is read directly as a table row.
            update_ids.set(1, table.getIDValueAt(recon_rows, 0));
            rec_dates.set(1, cache_date);
        }

        try {
            // The subroutine takes three arguments: 0 holds the check IDs, 1 the dates, and 2
            // comes back with a per-check marker for checks that were not updated.
            EclipseSubroutine subr = new EclipseSubroutine(
                    "CD.CHECK.REC.UPD.LINES", 3);
            subr.setArg(0, update_ids);
            subr.setArg(1, rec_dates);
            subr.call();
            EDynArray no_updates = new EDynArray(subr.getArg(2));

            // This walks the same rows again. A non-empty marker at position c+1 blanks that row's
            // date cell, and otherwise the cell gets cache_date. Example: if only marker 2 is set
            // for two checks, the first shows the date and the second is cleared.
            for (int c = 0; c < check_count; c++) {
                int pos;

                if (series) {
                    pos = check_ids.get(c + recon_rows, 2).toInt();
                } else {
                    pos = c + recon_rows;
                }

                if (!no_updates.get(c + 1).equals("")) {// not updated,
                    // clear the date
                    table.setIDValueAt("", pos, 4, false);
                } else {// successful
                    table.setIDValueAt(cache_date, pos, 4, false);
                }
            }

            // Selection moves to the date cell of the last row processed, unless the selected row
            // is already that row or the one after it.
            int select_row = table.getSelectedRow();
            int end_row = recon_rows + check_count - 1;

            if (!(select_row == end_row)) {
                if (!(select_row - 1 == end_row)) {
                    table.selectCellAt(end_row, 4);
                }
            }

            table.requestFocus();
        } catch (Exception e) {
            // A failed call is only logged, and the table cells keep their previous values.
            LOGGER.error("Failed to complete call to subroutine CD.CHECK.REC.UPD.LINES.", e);
        }
    }

    /**
     * Sets the cache date and labels the menu item for a single line.
     *
     * @param date String repository format date
     */
    private void setCacheDate(String date) {
        // This is the single-line label form.
        setCacheDate(date, false);
    }

    /**
     * @param date            String date in repository Format
     * @param multiple_lines, if true "Reconcile Selected" else "Reconcile One"
     */
    private void setCacheDate(String date, boolean multiple_lines) {
        // The label is the prefix plus the converted date. actionPerformed rebuilds the same
        // string to recognise the item, so both use whatever cache_date holds when the item is
        // clicked.
        cache_date = date;
        String text = "";
        if (multiple_lines) {
            text = "Reconcile Selected ";
        } else {
            text = "Reconcile One ";
        }
        rec_menu.setText(text + ToolsDateTime.convertEclipseDate(cache_date));
    }

    /**
     * Strips zeros at beginning of string
     *
     * @param check_number String check number, possibly with leading zeros
     * @return String check number without zeros in front
     */
    private String stripCheckNumber(String check_number) {
        // Example: "00042" becomes "42", and an all-zero string becomes empty.
        while (!check_number.isEmpty() && check_number.charAt(0) == '0') {
            check_number = check_number.substring(1);
        }

        return check_number;
    }

    /**
     * Shows an error message.
     *
     * @param what_error String error message appropriate for user
     */
    protected void showErrorMsg(String what_error) {
        // The window title is used as the dialog title.
        EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error,
                getTitle());
    }

    private JPanel buildInputPanel() {
        // bank_id uses bank_validation, which is set up in its field declaration before this runs
        // and is retargeted by inputValueChanged when the branch changes.
        br_input = new BranchInputField("BR_INPUT", 15, true);
        rec_date = new DateInput("REC_DATE");
        bank_id = new InputField("BANK_ID", bank_validation, -1, false);
        vend_type = new InputField("VEND_TYPE",
                new ControlValidation("VALID.VEN.TYPES"), 10, true);
        show_all = new EclipseCheckBox("SHOW_ALL", "Show All");
        update = new EButton("UPDATE", "Update", 'p', this);

        br_input.setAsInitialIDField(true);
        bank_id.setAsInitialIDField(true);
        rec_date.setPreferredWidth(15);
        bank_id.setPreferredWidth(15);
        // Only the branch field and the Show All box report to this pane; the Update button gets
        // the pane as its listener through its constructor.
        br_input.addInputChangeListener(this);
        show_all.addActionListener(this);
        JLabel br_label = new JLabel(br_input.getBranchLabel());
        br_label.setLabelFor(br_input);
        br_label.setDisplayedMnemonic('B');
        JLabel rec_label = new JLabel("Reconcile Date");
        rec_label.setLabelFor(rec_date);
        rec_label.setDisplayedMnemonic('R');
        show_all.setMnemonic('A');
        InputPanel input_panel1 = new InputPanel();
        InputPanel input_panel2 = new InputPanel();
        input_panel1.add(br_label, br_input);
        input_panel1.add(rec_label, rec_date);
        input_panel2.add("Bank Account", bank_id);
        input_panel2.add("Vendor Type", vend_type);
        JPanel panel1 = new JPanel(new GridLayout(1, 2));
        panel1.add(input_panel1);
        panel1.add(input_panel2);
        JPanel panel2 = new JPanel(new GridLayout(2, 1));
        panel2.add(show_all);
        panel2.add(update);

        JPanel main_panel = new JPanel(new BorderLayout());
        main_panel.add(panel1, BorderLayout.CENTER);
        main_panel.add(panel2, BorderLayout.EAST);
        return main_panel;
    }

    private JScrollPane buildTable() {
        // The search dialog is created here with this pane as listener, so update() depends on
        // buildTable having run.
        search_dialog = new SearchItemDialog(this, "Search Items",
                "Searching items in Eclipse....",
                0);
        search_dialog.addSearchListener(this);
        // Other methods refer to two columns by number: 0 holds the check ID matched against
        // check_ids, and 4 holds the reconcile date that is edited and written by updateHostDates.
        EclipseTableColumn[] columns = new EclipseTableColumn[5];
        columns[0] = new EclipseTableColumn("Check #", null,
                new EclipseDisplayRenderer(), new EclipseCheckComparator(),
                false, 8);
        columns[1] = TableColumnFactory.createDateColumn("Post Date", false,
                10);
        columns[2] = TableColumnFactory.createReadOnlyColumn("Payee", false,
                45);
        columns[3] = TableColumnFactory.createNumberColumn("Check Amt", 2, 0,
                false, true, true, false, 13, -1, -1, 0, null, true);
        columns[4] = TableColumnFactory.createDateColumn("Reconcile Date",
                true, 10);
        table = new EclipseTable(columns, false, true);
        // Both cell edits and selection changes are routed to this pane, feeding the two table
        // handlers above.
        table.addTableInputChangeListener(this);
        table.setHelpID("checkTable");
        table.getSelectionModel().addListSelectionListener(this);
        ((EclipseDisplayRenderer) columns[0].getCellRenderer())
                .setHorizontalAlignment(SwingConstants.CENTER);
        ((EclipseDateRenderer) columns[1].getCellRenderer())
                .setHorizontalAlignment(SwingConstants.CENTER);
        ((EclipseDateRenderer) columns[4].getCellRenderer())
                .setHorizontalAlignment(SwingConstants.CENTER);
        return (JScrollPane) table.getScrollContainer();
    }

    private EclipseStatusBar buildStatusBar() {
        // The empty label takes the spare width, leaving the table's line information at the far
        // end.
        EclipseStatusBar status_bar = new EclipseStatusBar();
        status_bar.add(new JLabel(), 1.0);
        status_bar.add(table.getLineInfoComponent(), 15);
        return status_bar;
    }

    /**
     * Sets up focus path for class
     */
    private void setFocusPath() {
        // Focus moves from branch to bank to Update, from date to vendor type to Update, and from
        // Show All to Update.
        setComponentAfter(br_input, bank_id);
        setComponentAfter(bank_id, update);
        setComponentAfter(rec_date, vend_type);
        setComponentAfter(vend_type, update);
        setComponentAfter(show_all, update);
    }

    /**
     * builds menu
     */
    @Override
    public Component[] getExternalMenus() {

        // menu[1] is the Edit menu that setMenusAble switches on and off.
        menu = new EMenu[2];
        menu[0] = new EMenu("File", 'F', this, this);
        menu[0].addExitItem(this);
        menu[1] = new EMenu("Edit", 'E', this, this);
        // rec_menu starts without a date, and setCacheDate later rewrites its text with the
        // current cache date.
        rec_menu = new EMenuItem("Reconcile One ");
        rec_menu.setMnemonic('O');
        // Ctrl+O triggers the same reconcile action as clicking the item.
        rec_menu.setAccelerator(KeyStroke.getKeyStroke(
                'O',
                InputEvent.CTRL_MASK, false));
        rec_menu.addActionListener(this);
        menu[1].insert(rec_menu, 0);
        menu[1].addItem("Reconcile Series", 'S', 'S', this, false, false);
        menu[1].addSeparator();
        menu[1].addItem("Find Check #", 'F', 'F', this, false, false);

        return (menu);
    }

    /**
     * reports that class has external menus to set up
     */
    @Override
    public boolean hasExternalMenus() {
        return (true);
    }

    /**
     * Disables edit menu<br/>
     * After items are found enables the edit menu
     */
    private void setMenusAble(boolean enabled) {
        // Only the Edit menu is toggled, and any null entries among its items are skipped.
        int menu_count = menu[1].getItemCount();

        for (int m = 0; m < menu_count; m++) {
            if (menu[1].getItem(m) != null) {
                menu[1].getItem(m).setEnabled(enabled);
            }
        }

    }

    /**
     * Returns title
     */
    @Override
    public String getTitle() {
        return "Check Reconciliation";
    }

    /**
     * Collects a found check into the table data and refreshes the table
     * at most every two seconds.
     *
     * @param source Object running the search
     * @param id     check record in the form of an Eclipse Dynamic Array
     * @param data   unused
     */
    @Override
    public void itemFound(Object source, String id, String data) {
        // The record sits in attribute 1: value 1 holds the ID and check number as subvalues 1 and
        // 2, and values 2 to 5 hold the post date, payee, amount and reconcile date.
        EDynArray allData = new EDynArray(id);
        String cid = allData.get(1, 1,
                1).toString();
        String checkNumber = allData.get(1, 1,
                2).toString();
        String postDateChk = allData.get(1, 2).toString();
        String vendorName = allData.get(1, 3).toString();
        String checkAmt = allData.get(1, 4).toString();
        String reconcileDate = allData.get(1, 5).toString();
        // A record with a blank ID is dropped and does not advance the counter.
        if (cid.trim().isBlank()) {
            return;
        }
        tempFilteredData.set(filteredDataCount, 1, 1, cid);
        tempFilteredData.set(filteredDataCount, 1, 2, checkNumber);
        tempFilteredData.set(filteredDataCount, 2, postDateChk);
        tempFilteredData.set(filteredDataCount, 3, vendorName);
        tempFilteredData.set(filteredDataCount, 4, checkAmt);
        tempFilteredData.set(filteredDataCount, 5, reconcileDate);
        // Position n in check_ids always lines up with attribute n of the buffer, since both use
        // filteredDataCount.
        check_ids.set(filteredDataCount, cid);
        filteredDataCount++;
        // The table refreshes on the first item, and afterwards only when at least 2000 ms have
        // passed; items arriving in between wait in the buffer until a later refresh or
        // searchEnded.
        if (lastUpdatedTime == 0 || ((new Date().getTime() - lastUpdatedTime) >= 2000)) {
            updateTable();
        }
    }

    /**
     * Selects the first row and enables the menus after the search ends,
     * or reports that nothing was found.
     *
     * @param source Object running the search
     */
    @Override
    public void searchEnded(Object source) {
        // Pending rows are flushed into the table before the row count is read, so items held
        // back since the last refresh are counted and shown.
        updateTable();
        int rows = table.getRowCount();
        // Clearing cache_date makes the next Reconcile One/Selected prompt for a date, though the
        // menu label is not changed here.
        cache_date = "";
        if (rows > 0) {
            // When rows exist, the first row's date cell gets focus and the Edit menu is enabled.
            table.selectCellAt(0, 4);
            table.requestFocus();
            setMenusAble(true);
        } else {
            showErrorMsg("No Items Found!");
            br_input.requestFocus();
        }
    }

    /**
     * Its branch is set from the branch field, and bank_id validates against it.
     */
    private BankBranchValidation bank_validation = new BankBranchValidation();
    private BranchInputField br_input;
    private DateInput rec_date;
    private InputField bank_id;
    private InputField vend_type;
    private EclipseCheckBox show_all;
    private EButton update;
    private EclipseTable table;
    private EMenuItem rec_menu;
    /**
     * This is the last reconcile date used, in repository format; an empty value means the user
     * has not chosen one yet.
     */
    private String
            cache_date =
            "";
    /**
     * This holds one attribute per search result with the ID in value 1, plus the table row in
     * value 2 once findSelectedChecks has run.
     */
    private EDynArray check_ids;
    private EMenu[] menu;
    private SearchItemDialog search_dialog;
    /**
     * This buffer of found rows is copied whole into the table on each refresh.
     */
    private EDynArray tempFilteredData = new EDynArray();
    /**
     * Being static, this counter is shared by every instance of the screen; update() sets it back
     * to 1.
     */
    private static int filteredDataCount = 1;
    /**
     * A value of 0 means the table has never been refreshed, which makes the first itemFound
     * refresh at once.
     */
    private long lastUpdatedTime = 0;
    private static final Logger LOGGER = Logger.getLogger(CheckReconciliation.class);
}
