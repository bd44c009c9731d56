/*
 * Lists scheduled phantom jobs for the consolidated invoice print routine in a sortable,
 * filterable table, and lets the user edit their driver parameters and schedule fields. Rows are
 * loaded from a host subroutine the first time the panel is selected, and saveData writes them
 * back. The table carries parallel per-row arrays as additional data: queue IDs, statuses,
 * selection criteria and printer info. Lookups use these arrays by model row, and each stores its
 * data under a string key. Edits set the shared changed flag. Before any action that reloads data
 * or hands a schedule to the parent switcher, windowCloseAllowed settles pending edits by saving
 * or discarding them.
 */
package com.obnedor.maintenance;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.orderentry.PrintConsolidatedInvoices;
import com.obnedor.orderentry.ar.BatchFTPMaint;
import com.obnedor.reports.AdditionalReportSelection;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.EventObject;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

/**
 * The panel is its own listener for menu and button commands, table edits, editability checks and
 * filter keystrokes, so every callback works on the same table and changed flag.
 */
public class PrintConsolidatedInvoicesScheduleMaint extends Switchable implements ActionListener,
        TableInputChangeListener, EditabilityVerifier, KeyListener {

    /**
     * The authority level and add-on flag are read before createTable, because createTable uses
     * auth_ok to decide whether the FTP column appears in the view. No data is loaded here;
     * loading waits for wasSelected.
     */
    public PrintConsolidatedInvoicesScheduleMaint(MasterPhantomScheduleMaint par) {
        this.parentSwitcher = par;
        this.changed = false;
        this.dataLoaded = false;
        this.level = Authorization.getLevel("PHANTOM.EDIT");
        auth_ok = AddOnProducts.isAddOnEnabled(43);
        this.errWarnImage = ImageLoader.getImage("error_warn.png");

        // createTable builds filterPanel and table, so it must run before the layout calls below
        // that add them.
        createTable();
        this.createNew = new EButton("create_new", "Create New", 'N', this);
        JPanel p = new JPanel(new BorderLayout());
        p.add(createNew, BorderLayout.EAST);

        setLayout(new BorderLayout());
        add(filterPanel, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(p, BorderLayout.SOUTH);
    }

    /**
     * Loads the data the first time this panel is selected.
     */
    protected void wasSelected() {
        // dataLoaded stops a second selection from reloading and wiping out edits made since the
        // first load.
        if (!dataLoaded) {
            getConsolidatedInvoicePhantoms();
            dataLoaded = true;
            table.requestFocus();
        }
    }

    /**
     * Asks to save pending changes before switching away.
     */
    protected boolean willBeDeselected() {
        // Returning false keeps this panel selected, which happens when the user cancels the
        // prompt or the save does not go through.
        return windowCloseAllowed();
    }

    // what menu items are to be added to the File menu
    protected JMenuItem[] getAdditionalFileMenuItems() {
        // actionPerformed matches these item labels as commands. The Save accelerator is Ctrl+S.
        EMenuItem[] items = new EMenuItem[2];
        items[0] = new EMenuItem("Save");
        items[0].setMnemonic('S');
        items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
        items[0].addActionListener(this);
        // visible only when the add-on is enabled
        ftpMenuItem = new EMenuItem("FTP Info");
        ftpMenuItem.setMnemonic('F');
        ftpMenuItem.addActionListener(this);
        items[1] = ftpMenuItem;
        // The item is always created so the array always has two entries, and auth_ok only sets
        // its visibility.
        ftpMenuItem.setVisible(auth_ok);
        return items;
    }

    // additional menus (Selection and Schedule) with their own accelerators
    protected EMenu[] getExternalMenus() {
        // Each label here is also a command handled in actionPerformed. The Schedule menu repeats
        // the table popup built at the end of createTable.
        EMenu[] addl_menu = new EMenu[2];
        // menu Selection
        addl_menu[0] = new EMenu("Selection");
        addl_menu[0].setMnemonic('S');
        addl_menu[0].addItem("Select Criteria", 108,
                108, this);
        addl_menu[0].addItem("Clear Selection", KeyEvent.VK_C,
                KeyEvent.VK_UNDEFINED, this);
        // menu Schedules
        addl_menu[1] = new EMenu("Schedule");
        addl_menu[1].setMnemonic('h');
        addl_menu[1].addItem("Edit Schedule", KeyEvent.VK_E,
                KeyEvent.VK_E, this);
        addl_menu[1].addItem("Copy Schedule", KeyEvent.VK_P,
                KeyEvent.VK_P, this);
        addl_menu[1].addItem("Delete Schedule", KeyEvent.VK_D,
                KeyEvent.VK_D, this);
        addl_menu[1].addSeparator();
        addl_menu[1].addItem("Put On Hold", KeyEvent.VK_H,
                KeyEvent.VK_H, this);
        addl_menu[1].addItem("Resume Schedule", KeyEvent.VK_R,
                KeyEvent.VK_R, this);

        return addl_menu;
    }

    /**
     * Builds twenty columns indexed by the *_COL constants. Each constant must stay unique and
     * below 20, because saveData, inputValueChanged and the renderer read cells by these same
     * indices.
     */
    public void createTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[20];
        Validation time = new TimeValidation();
        Validation user = new Validation("F:INITIALS", "MCU");
        // Starts with an empty list. One validator serves every row, and setPrinterValidation and
        // inputValueChanged swap in the printer list for the row being edited.
        printerValidation = new DataValidation("");
        cols[RPT_TITLE_COL] = TableColumnFactory.createInputTableColumn("Title", null,
                -1, false, false, true, 30);
        cols[BR_COL] = TableColumnFactory.createBranchColumn("Branch/Terr",
                true, 15, true, false, 15);
        cols[INV_SEL_CODE_COL] = TableColumnFactory.createInputTableColumn("Invoice Select Code",
                new ControlValidation("VALID.SEL.CODES"), -1, true, false, true, 20);
        cols[SD_CUTOFF_COL] = TableColumnFactory.createDateColumn("Ship Date Cutoff", true, 15, 15, 15, 0, true); 
        cols[BATCH_ID_COL] = TableColumnFactory.createInputTableColumn("Batch ID", null,
                -1, true, false, 15, "Batch IDs", "");
        cols[CONS_BR_COL] = TableColumnFactory.createInputTableColumn("Consolidate Branch", 
                new DataValidation(",Shipping,Pricing,ALL"), -1, true, false, true, 20);
        cols[CONS_BY_COL] = TableColumnFactory.createInputTableColumn("Consolidate By", 
                new DataValidation(",Ship-To,Bill-To,Parent,Master Job Bid,Purchase Order"), -1, true, false, true, 15);
        cols[POST_BR_COL] = TableColumnFactory.createInputTableColumn("Posting Branch",
                new DataValidation(",Price Branch,Home Branch,G/L Branch"), -1, true, false, true, 20);
        cols[SORT_BY_COL] = TableColumnFactory.createInputTableColumn("Batch Sort By",
                new DataValidation(",Zip,Customer Name,Customer Sort By"), -1, true, false, true, 15);
        cols[PRT_INV_SORT_COL] = TableColumnFactory.createInputTableColumn("Printed Invoice Sort",
                new DataValidation(",Ship Date,Customer PO #"), -1, true, false, true, 15);
        cols[SHOW_COST_COL] = TableColumnFactory.createInputTableColumn("Show Cost",
                new DataValidation(",None,COGS,Comm Cost"), -1, true, false, true, 15);
        cols[VIA_FTP_COL] = TableColumnFactory.createInputTableColumn("Send via FTP",
                new YNValidation(), -1, true, false, 10);
        // The message column uses a custom editor that opens a dialog instead of inline text, and
        // its renderer shows an image.
        cols[INV_MSG_COL] = new EclipseTableColumn("Invoice Message", 
                new DetailNoteCellEditor(), new ImageBooleanCellRenderer(ImageLoader.getImageIcon("note.gif")), null, true, 10);
        cols[Q_ID_COL] = TableColumnFactory.createReadOnlyColumn("Queue ID", false, 30);
        cols[NEXT_DT_COL] = TableColumnFactory.createDateColumn("Next Date", true, 6);
        cols[NEXT_TM_COL] = TableColumnFactory.createInputTableColumn("Next Time", time,
                -1, false, false, true, 6);
        cols[USER_COL] = TableColumnFactory.createInputTableColumn("User ID", user,
                -1, false, false, true, 10);
        cols[PROGRAM_COL] = TableColumnFactory.createReadOnlyColumn("Program", false, 15);
        // Index 17 is PROGRAM_COL, so the on-hold renderer is attached to the Program column
        // created on the line above.
        cols[17].setCellRenderer(new PrintConsolidatedInvoicesScheduleMaintCellRenderer());
        cols[PTR_LOC_COL] = TableColumnFactory.createInputTableColumn("Location",
                parentSwitcher.getPtrLocValidation(), -1, false, false, true, 20);
        cols[PRINTER_COL] = TableColumnFactory.createInputTableColumn("Printer",
                printerValidation, -1, false, false, true, 20);

        // ToolTipCondition
        EToolTipCondition condition = new EToolTipCondition("warnStatus", PH_STATUS);
        condition.setToolTipOnExactMatch("1", TOOLTIP_WARNING);
        cols[PROGRAM_COL].addToolTipCondition(condition);

        TableView[] views = new TableView[2];
        // Only the Driver Parameters view differs. Without the add-on it leaves out VIA_FTP_COL,
        // and that column is also hidden further down.
        if (auth_ok) {
            views[0] = new TableView("Driver Parameters", new int[]{RPT_TITLE_COL, BR_COL,
                    INV_SEL_CODE_COL, SD_CUTOFF_COL, BATCH_ID_COL, CONS_BR_COL, CONS_BY_COL,
                    POST_BR_COL, SORT_BY_COL, PRT_INV_SORT_COL, SHOW_COST_COL, VIA_FTP_COL, INV_MSG_COL});
        } else {
            views[0] = new TableView("Driver Parameters", new int[]{RPT_TITLE_COL, BR_COL,
                    INV_SEL_CODE_COL, SD_CUTOFF_COL, BATCH_ID_COL, CONS_BR_COL, CONS_BY_COL,
                    POST_BR_COL, SORT_BY_COL, PRT_INV_SORT_COL, SHOW_COST_COL, INV_MSG_COL});
        }        
        views[1] = new TableView("Schedule", new int[]{NEXT_DT_COL, NEXT_TM_COL,
                    USER_COL, PROGRAM_COL, PTR_LOC_COL, PRINTER_COL});
        viewManager = new DefaultViewManager(cols, views, parentSwitcher);

        table = new EclipseTable(viewManager, false, false, true, false);
        table.addTableInputChangeListener(this);
        table.setEditabilityVerifier(this);
        table.setToolTipEnabled(true);
        table.setEnterToTabMap();
        table.setHelpID("consolidatedTable");

        // The key listener is added to the editor component, so keyReleased receives a
        // DefaultInputEditor as the event source and casts to it.
        filterField = new InputField("title", null, -1, true);
        filterField.setPreferredWidth(60);
        filterField.getEditor().getEditorComponent().addKeyListener(this);
        filterPanel = new JPanel(new BorderLayout());

        JLabel label = new JLabel("Filter Report Title");
        label.setForeground(Color.blue);
        filterPanel.add(label, BorderLayout.WEST);
        filterPanel.add(filterField, BorderLayout.CENTER);
        filterPanel.setBorder(BorderFactory.createTitledBorder(""));
        EclipseTableModel model = (EclipseTableModel) table.getModel();
        // Filtering runs through this sorter, so view row indices can differ from model indices.
        // Handlers convert a selected row with convertRowIndexToModel before reading or writing
        // row data.
        sorter = new TableRowSorter<>(model);
        table.setRowSorter(sorter);

        if (!auth_ok) {
            cols[VIA_FTP_COL].hide();
        }

        // Popup items pass 0 for both key arguments, unlike the menu bar copy, but send the same
        // labels to actionPerformed.
        EMenu schedule = new EMenu("Schedule", parentSwitcher);
        schedule.addItem("Edit Schedule", 0, 0, this);
        schedule.addItem("Copy Schedule", 0, 0, this);
        schedule.addItem("Delete Schedule", 0, 0, this);
        schedule.addSeparator();
        schedule.addItem("Put On Hold", 0, 0, this);
        schedule.addItem("Resume Schedule", 0, 0, this);
        table.addPopupItem(schedule);
    }

    /**
     * Argument 0 names the routine. On success, argument 1 holds the row data and arguments 2
     * through 5 hold four parallel arrays, while argument 7 carries an error message. setData runs
     * only when that message is empty, so a failed load keeps the previous rows. The changed flag
     * is not reset here; callers that discard edits clear it themselves.
     */
    public void getConsolidatedInvoicePhantoms() {
        EDynArray data = new EDynArray();
        EDynArray qIds = new EDynArray();
        EDynArray statuses = new EDynArray();
        EDynArray fitems = new EDynArray();
        EDynArray printers = new EDynArray();

        try {
            EclipseSubroutine subr = new EclipseSubroutine("MAST.PH.MAINT.DATA.GET", 8);
            subr.setArg(0, getPhantomRoutine());
            subr.call();
            String errMsg = subr.getArg(7);
            if (!errMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("MAST_PH_LOAD_ERR", getContentPane(), errMsg);
                LOGGER.error(errMsg);
            } else {
                data = new EDynArray(subr.getArg(1));
                qIds = new EDynArray(subr.getArg(2));
                statuses = new EDynArray(subr.getArg(3));
                fitems = new EDynArray(subr.getArg(4));
                printers = new EDynArray(subr.getArg(5));

                // The key order must match addl_data, so each key names the array in the same
                // slot. The table then returns that array's entry per model row through
                // getAdditionalData.
                keys = new Object[]{Q_IDS, PH_STATUS, FITEMS, PRINTER_INFO};
                addl_data = new Object[]{qIds, statuses, fitems, printers};
                table.setData(data, true, keys, addl_data);
            }
        } catch (Exception e) {
            EclipseOptionPane.showErrorMessage("MAST_PH_LOAD_ERR", getContentPane(),
                    "Error loading phantom schedule data: " + e.getMessage());
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * The checks run in this order: a row is selected, the user has authority for it, then the
     * pending-change prompt. An unauthorized user is refused before being asked to save.
     */
    protected void editSchedule() {
        int row = table.getSelectedRow();
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("select_error", parentSwitcher, "Please select a row");
            return;
        } else {
            int modRow = table.convertRowIndexToModel(row);
            if (!checkLevel(modRow)) {
                String name = table.getIDValueAt(modRow, 17);
                String mess = "You do not have the authority to edit \"" + name + "\"!";
                EclipseOptionPane.showErrorMessage("editSchedule", parentSwitcher, mess);
                return;
            }
            if (!windowCloseAllowed()) {
                return;
            }
            // The queue ID comes from the Q_IDS additional data, not from a visible column, and is
            // kept in schedID before the parent opens its scheduler.
            schedID = table.getAdditionalData(Q_IDS, modRow).toString();
            parentSwitcher.displayScheduler(schedID);
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Rebuilds the filter from the whole editor text after every key release. The (?i) prefix
     * makes matching ignore case, and regexFilter matches anywhere in the title, so typing inv
     * keeps a row titled Weekly Invoices. Empty text leaves just (?i), which matches every row and
     * so clears the filter.
     */
    public void keyReleased(KeyEvent e) {
        String text = ((DefaultInputEditor)e.getSource()).getText();
        RowFilter<EclipseTableModel, Object> titleFilter = null;
        //If current expression doesn't parse, don't update.
        try {
            titleFilter = RowFilter.regexFilter("(?i)" + text, RPT_TITLE_COL);
        } catch (PatternSyntaxException pse) {
            return;
        }
        sorter.setRowFilter(titleFilter);
    }

    /**
     * Dispatches on the command string, so every label set in the menus, popup and Create New
     * button must match one of these branches exactly.
     */
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Save")) {
            saveData();
        } else if (cmd.equals("Edit Schedule")) {
            editSchedule();
        } else if (cmd.equals("Create New")) {
            if (!windowCloseAllowed()) {
                return;
            }
            // Pending edits are settled first because the reload after the modal dialog would
            // overwrite them. The reload then picks up any schedule the dialog created.
            PrintConsolidatedInvoices prtDialog = new PrintConsolidatedInvoices();
            EclipseWindowController.showDialog(parentSwitcher, prtDialog, true, true);
            getConsolidatedInvoicePhantoms();
        } else if (cmd.equals("Put On Hold")) {
            putOnHold();
        } else if (cmd.equals("Resume Schedule")) {
            resumeSchedule();
        } else if (cmd.equals("Copy Schedule")) {
            // Copy acts on the first selected row only and does nothing on an empty selection,
            // whereas Edit Schedule shows an error in that case.
            int row = table.getSelectedRow();
            if (row < 0) {
                return;
            }
            if (!windowCloseAllowed()) {
                return;
            }
            int modRow = table.convertRowIndexToModel(row);
            String qId = table.getAdditionalData(Q_IDS, modRow).toString();
            parentSwitcher.copySchedule(qId);
        } else if (cmd.equals("Delete Schedule")) {
            deleteItem();
        } else if (cmd.equals("FTP Info")) {
            doFTP();
        } else if (cmd.equals("Select Criteria")) {
            // With no row selected, these criteria commands do nothing; otherwise they act on the
            // row returned by getSelectedRow.
            int row = table.getSelectedRow();
            if (row < 0) {
                return;
            }
            int modRow = table.convertRowIndexToModel(row);
            // The dialog edits this row's FITEMS array. A return value of "0" leaves the criteria
            // as they were; any other value stores the new criteria and marks the panel changed.
            EDynArray selection_criteria = table.getAdditionalData(FITEMS, modRow);
            AdditionalReportSelection ars = new AdditionalReportSelection(getTitle(), "S", selection_criteria);
            EclipseWindowController.showDialog(parentSwitcher, ars, true);
            if (!ars.getReturnValue().equals("0")) {
                table.setAdditionalData(FITEMS, ars.getSelectionCriteria(), modRow);
                changed = true;
            }
        } else if (cmd.equals("Clear Selection")) {
            int row = table.getSelectedRow();
            if (row < 0) {
                return;
            }
            int modRow = table.convertRowIndexToModel(row);
            // Clearing stores an empty value rather than removing the entry. It is written only
            // when saveData next sends the whole FITEMS array.
            table.setAdditionalData(FITEMS, "", modRow);
            changed = true;
        }
    }

    /**
     * Reacts to two columns. A new printer location reloads that location's printer list and
     * blanks the printer, and a new printer ID is resolved to its name. Any other column only sets
     * changed.
     */
    public void inputValueChanged(TableInputChangeEvent e) {
        int row = e.getRow();
        int col = e.getColumn();
        String oldVal = e.getOldID();

        if (col == PTR_LOC_COL) {
            String location = table.getDisplayValueAt(row, col);
            EDynArray printerInfo = parentSwitcher.getPrintersForLocation(location, FORM);
            // If trimming the delimiter leaves nothing, the location has no printers. The old
            // location is restored, focus returns to the cell, and the method returns before
            // changed is set.
            String printerTest = Tools.trim(printerInfo, '\u00fe');
            if (printerTest.equals("")) {
                EclipseOptionPane.showErrorMessage("no_valid_printers_error", parentSwitcher,
                        "No printers available for your selected location.");
                table.setDisplayValueAt(oldVal, row, col, false);
                table.selectCellAt(row, PTR_LOC_COL);
                return;
            }
            // Attribute 1 holds printer IDs and attribute 2 printer names. lower(1) stores the
            // structure in the row's PRINTER_INFO, and setPrinterValidation applies raise(1)
            // before reading attributes 1 and 2 again.
            EDynArray printerIDs = printerInfo.get(1);
            EDynArray printers = printerInfo.get(2);

            printerValidation.setDataList(printerIDs, printers);
            printerInfo = printerInfo.lower(1);
            int modRow = table.convertRowIndexToModel(row);
            table.setAdditionalData(PRINTER_INFO, printerInfo, modRow);
            // The printer is cleared in its ID, display and cell value, so checkRequiredFields
            // rejects the row until a printer for the new location is chosen.
            table.setIDValueAt("", modRow, PRINTER_COL, false);
            table.setDisplayValueAt("", modRow, PRINTER_COL, false);
            table.setValueAt("", row, PRINTER_COL);
        } else if (col == PRINTER_COL) {
            String newVal = e.getNewID();
            if (newVal.equals("")) {
                return;
            }
            // Only field 1 of the new ID, split on dots, is kept as the printer ID.
            String ptrId = Tools.field(newVal, ".", 1);

            // Field 9 of the PRINT.PORT record is used as the printer's display name. A null or
            // empty record returns early, leaving the cell as entered and changed unset.
            EDynArray printer = Tools.readRecord("PRINT.PORT", ptrId, 9);

            if (printer == null || printer.equals("")) {
                return;
            }
            String printerName = printer.toString();
            // A record that exists but has an empty name field is shown as UNKNOWN.
            if (printerName.equals("")) {
                printerName = "UNKNOWN";
            }
            int modRow = table.convertRowIndexToModel(row);
            table.setIDValueAt(ptrId, modRow, col, false);
            table.setDisplayValueAt(printerName, modRow, col, false);
        }
        changed = true;
    }

    /**
     * Runs before a cell is edited and never refuses. For the printer column it first loads that
     * row's printer list into the shared validator, since the list depends on each row's location.
     */
    public boolean verifyEditability(int row, int col) {
        if (col == PRINTER_COL) {
            setPrinterValidation(row);
        }
        return true;
    }

    public void setPrinterValidation(int row) {
        // The view row is converted because PRINTER_INFO is stored per model row. raise(1) undoes
        // the lower(1) applied when the info was stored.
        int modRow = table.convertRowIndexToModel(row);
        EDynArray printerInfo = table.getAdditionalData(PRINTER_INFO, modRow);
        printerInfo = printerInfo.raise(1);
        EDynArray printerIDs = new EDynArray(printerInfo.get(1));
        EDynArray printers = new EDynArray(printerInfo.get(2));
        printerValidation.setDataList(printerIDs, printers);
    }

    private String getPhantomRoutine() {
        return "SOE.PHR.PRINT.CONS.INVS";
    }

    public String getTitle() {
        return "Master Phantom Schedule Maintenance - Print Consolidated Invoices";
    }

    /**
     * Returns true when nothing is pending or the user chooses No. Yes returns false when a
     * printer is missing or when the save leaves changed set. Cancel returns false, and any other
     * answer falls through to true.
     */
    public boolean windowCloseAllowed() {
        if (changed) {
            int ans = EclipseOptionPane.showYesNoCancelDialog("saveDialog", parentSwitcher,
                    "Do you want to save your changes before continuing?");
            if (ans == EclipseOptionPane.YES_OPTION) {
                if (!checkRequiredFields()) {
                    return false;
                }
                saveData();
                // saveData clears changed whenever the host call returns without throwing, so a
                // flag still set here means the call threw and the caller must not go on.
                if (changed) {
                    return false;
                }
            } else if (ans == EclipseOptionPane.NO_OPTION) {
                // The reload replaces the table with the stored data, dropping the edits before
                // changed is cleared.
                getConsolidatedInvoicePhantoms();
                changed = false;
                return true;
            } else if (ans == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reloads without any prompt, so unsaved edits in the table are replaced.
     */
    public void scheduleUpdated() {
        getConsolidatedInvoicePhantoms();
    }

    /**
     * Row i goes to position i + 1 with fields 1 to 12 and 16 to 20, and fields 13 to 15 are left
     * empty. Queue IDs and selection criteria go as whole arrays in the same model row order, so
     * positions line up across the arguments. The message column and PRINTER_INFO are not sent;
     * editDetailNotes writes the message itself.
     */
    protected void saveData() {

        if (!checkRequiredFields()) {
            return;
        }

        EDynArray tData = new EDynArray();
        // The row count comes from Tools.dcount over the full table data, and the loop reads cells
        // by model index, so filtered-out rows are saved as well.
        int rowCnt = Tools.dcount(table.getData(), '\u00fe');
        for (int i = 0; i < rowCnt; i++) {

            tData.set(i + 1, 1, table.getIDValueAt(i, RPT_TITLE_COL)); //title
            // Branch is the only field taken from the display value; the others use ID values.
            tData.set(i + 1, 2, table.getDisplayValueAt(i, BR_COL)); //branch
            tData.set(i + 1, 3, table.getIDValueAt(i, INV_SEL_CODE_COL));
            tData.set(i + 1, 4, table.getIDValueAt(i, SD_CUTOFF_COL));
            tData.set(i + 1, 5, table.getIDValueAt(i, BATCH_ID_COL)); //batch no
            tData.set(i + 1, 6, table.getIDValueAt(i, CONS_BR_COL));
            tData.set(i + 1, 7, table.getIDValueAt(i, CONS_BY_COL));
            tData.set(i + 1, 8, table.getIDValueAt(i, POST_BR_COL));
            tData.set(i + 1, 9, table.getIDValueAt(i, SORT_BY_COL));
            tData.set(i + 1, 10, table.getIDValueAt(i, PRT_INV_SORT_COL));
            tData.set(i + 1, 11, table.getIDValueAt(i, SHOW_COST_COL));
            tData.set(i + 1, 12, table.getIDValueAt(i, VIA_FTP_COL));
            tData.set(i + 1, 16, table.getIDValueAt(i, NEXT_DT_COL)); //next date
            tData.set(i + 1, 17, table.getIDValueAt(i, NEXT_TM_COL)); //next time
            tData.set(i + 1, 18, table.getIDValueAt(i, USER_COL)); //user
            tData.set(i + 1, 19, table.getIDValueAt(i, PTR_LOC_COL)); //printer location
            tData.set(i + 1, 20, table.getIDValueAt(i, PRINTER_COL)); //printer
        }
        try {
            EclipseSubroutine subr = new EclipseSubroutine("MAST.PH.MAINT.DATA.SAVE", 6);
            subr.setArg(0, getPhantomRoutine());
            subr.setArg(1, tData);
            subr.setArg(2, table.getAdditionalData(Q_IDS));
            subr.setArg(3, table.getAdditionalData(FITEMS));
            subr.call();
            // Argument 5 carries the error. On error the table is reloaded to show what the host
            // kept. changed is cleared either way, so edits the host rejected are replaced rather
            // than kept pending.
            String errMsg = subr.getArg(5);
            if (!errMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("MAST_PH_SAVE_ERR", getContentPane(), errMsg);
                LOGGER.error(errMsg);
                getConsolidatedInvoicePhantoms();
            }
            changed = false;
        } catch (Exception e) {
            EclipseOptionPane.showErrorMessage("MAST_PH_SAVE_ERR", getContentPane(),
                    "Error saving phantom schedule data: " + e.getMessage());
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Pending edits are settled first. Each selected row the user has authority for adds its queue
     * ID with key 14 and value 1. Rows without authority each show an error but do not stop the
     * others.
     */
    protected void putOnHold() {
        int[] rows = table.getSelectedRows();
        EDynArray ids = new EDynArray();
        EDynArray keys = new EDynArray();
        EDynArray values = new EDynArray();
        if (rows.length <= 0) {
            return;
        }
        if (!windowCloseAllowed()) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            int modRow = table.convertRowIndexToModel(row);
            if (checkLevel(modRow)) {
                ids.set(-1, table.getAdditionalData(Q_IDS, modRow));
                keys.set(-1, "14");
                values.set(-1, "1");
            } else {
                String name = table.getIDValueAt(modRow, 4);
                String mess = "You are not authorized to edit \"" + name + "\"!";
                EclipseOptionPane.showErrorMessage("putOnHold", getContentPane(), mess);
            }
        }
        // The update reaches the parent even when every row was refused and the arrays are empty.
        // false is passed here, while deleteItem passes true.
        parentSwitcher.update(ids, keys, values, false);
    }

    /**
     * Same flow as putOnHold, but sends an empty value under key 14 for each authorized row.
     */
    protected void resumeSchedule() {
        int[] rows = table.getSelectedRows();
        EDynArray ids = new EDynArray();
        EDynArray keys = new EDynArray();
        EDynArray values = new EDynArray();
        if (rows.length <= 0) {
            return;
        }
        if (!windowCloseAllowed()) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            int modRow = table.convertRowIndexToModel(row);
            if (checkLevel(modRow)) {
                ids.set(-1, table.getAdditionalData(Q_IDS, modRow));
                keys.set(-1, "14");
                values.set(-1, "");
            } else {
                String name = table.getIDValueAt(modRow, 4);
                String mess = "You are not authorized to edit \"" + name + "\"!";
                EclipseOptionPane.showErrorMessage("resumeSchedule", getContentPane(), mess);
            }
        }
        parentSwitcher.update(ids, keys, values, false);
    }

    /**
     * Expects a model row. Level 4 or higher may edit any row, and level 2 or 3 only rows whose
     * User ID equals the session user. For example, level 3 with owner ABC and session user XYZ
     * returns false, and any level below 2 returns false.
     */
    protected boolean checkLevel(int row) {
        String owner = table.getIDValueAt(row, USER_COL);
        if (level >= 2 && (level >= 4 || owner.equals(EclipseSession.getUserID()))) {
            return true;
        }
        return false;
    }

    /**
     * Reads every row by model index, including filtered ones. It returns false at the first empty
     * printer ID after one message.
     */
    public boolean checkRequiredFields() {
        //check all rows to make sure each has a printer
        int rowCnt = Tools.dcount(table.getData(), '\u00fe');

        for (int i = 0; i < rowCnt; i++) {
            String printer = table.getIDValueAt(i, PRINTER_COL);
            if (printer.equals("")) {
                EclipseOptionPane.showErrorMessage("printer_required", parentSwitcher,
                        "Print Consolidated Invoice phantom requires a printer to be selected.");
                return false;
            }
        }
        return true;
    }

    /**
     * The FTP editor is built once and reused, so its state carries over between openings. Any
     * result other than CANCEL_OPTION calls saveRequired.
     */
    protected void doFTP() {
        if (ftpMaint == null) {
            ftpMaint = new BatchFTPMaint(parentSwitcher, "BATCH.INV", null, null);
            ftpMaint.setFTPSource("CONTROL", "BATCH.INV.FTP.INFO");            
        }
        int res = EclipseOptionPane.showConfirmDialog("FTPInfo", parentSwitcher, ftpMaint, "FTP Options", EclipseOptionPane.OK_CANCEL_OPTION);
        if (res != EclipseOptionPane.CANCEL_OPTION) {
            ftpMaint.saveRequired();
        }        
    }

    /**
     * Asks for each authorized row in turn. No skips that row, while Cancel abandons the whole
     * delete, including rows already confirmed, because update is never reached.
     */
    protected void deleteItem() {
        int[] rows = table.getSelectedRows();
        EDynArray ids = new EDynArray();
        if (rows.length <= 0) {
            return;
        }
        if (!windowCloseAllowed()) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            int modRow = table.convertRowIndexToModel(row);
            String name = table.getIDValueAt(modRow, RPT_TITLE_COL);
            String id = table.getAdditionalData(Q_IDS, modRow).toString();
            if (!checkLevel(modRow)) {
                String mess = "You do not have the authority to delete \"" + name
                        + "\"!";
                EclipseOptionPane.showErrorMessage("deleteItem1", parentSwitcher, mess);
            } else {
                String mess = "Delete \"" + name + "\"?";
                int result = EclipseOptionPane.showConfirmDialog("deleteItem2", parentSwitcher,
                        mess, getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION,
                        EclipseOptionPane.INFORMATION_MESSAGE);
                if (result == EclipseOptionPane.CANCEL_OPTION) {
                    return;
                }
                if (result == EclipseOptionPane.YES_OPTION) {
                    ids.set(-1, id);
                }
            }
        }
        // Only confirmed IDs are passed, with empty keys and values and the delete flag set to
        // true.
        parentSwitcher.update(ids, "", "", true);
    }

    /**
     * Renders the Program column and draws a warning image when the phantom is on hold.
     */
    public class PrintConsolidatedInvoicesScheduleMaintCellRenderer extends EclipseDisplayRenderer implements ImageObserver {

        /**
         * Whether the on-hold warning image is drawn in this cell.
         */
        private boolean hasHoldImg = false;
        
        /**
         * One renderer instance paints every row, so hasHoldImg is reset on each call. It is set
         * only for model column 17 when the row's PH_STATUS passes Tools.uniBoolean and is exactly
         * 1, and paint reads it afterward.
         */
        public Component getTableCellRendererComponent(JTable jtable, Object value,
                boolean isSelected, boolean hasFocus, int row, int col) {
            hasHoldImg = false;
            disp_value.setValue(value);
            super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
            // Column and row are converted so the check still holds after columns are moved or
            // rows are sorted or filtered.
            int modCol = table.convertColumnIndexToModel(col);
            int modRow = table.convertRowIndexToModel(row);
            switch (modCol) {
            case 17:
                if (Tools.uniBoolean(((EclipseTable)jtable).getAdditionalData(PH_STATUS, modRow))) {
                    if (((EclipseTable)jtable).getAdditionalData(PH_STATUS, modRow).toString().equals("1")) {
                        hasHoldImg = true;
                        break;
                    }
                    hasHoldImg = false;
                }
            }
            return this;
        }
        
        /**
         * Paints the cell normally, then draws the warning image over it at the right edge when
         * the last render set the flag.
         */
        public void paint(Graphics g) {
            super.paint(g);
            int modCol = table.convertColumnIndexToModel(col);
            switch (modCol) {
            case 17:
                if (hasHoldImg) {
                    drawImageInCellRight(errWarnImage, g, this);
                }
                break;
            }
        }

        /**
         * Receives each cell value before the superclass renders it.
         */
        private EDynArray disp_value = new EDynArray();
    }
    
    /**
     * This method will draw a given Image in the cell (row,col) in the right most corner.
     * @param img the Image object
     * @param g a Graphics object
     * @param comp the cell renderer component
     */
    private void drawImageInCellRight(Image img, Graphics g, JComponent comp) {
        // x puts the image's left edge 20 pixels in from the right. y centres it vertically: for a
        // cell 20 high and an image 12 high, y = 20 - 12 - 8 / 2 = 4.
        int h = img.getHeight(comp);

        int x = comp.getWidth() - 20;
        int y = comp.getHeight() - h - (comp.getHeight() - h) / 2;

        g.drawImage(img, x, y, comp);
    }

    /**
     * A read-only text field shows while a modal dialog edits the message. The dialog is opened
     * from shouldSelectCell, and run stores the result and ends editing.
     */
    private class DetailNoteCellEditor extends DefaultCellEditor 
                implements Runnable {

        private int row;
        private String value;

        public DetailNoteCellEditor() {
            super(new JTextField("Editing..."));
            ((JTextField) editorComponent).setEditable(false);
        }

        /**
         * Remembers the row and value being edited.
         */
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            // The row passed in is a view index, and refreshCellEditorValue converts it later.
            this.row = row;
            this.value = (String) value;
            return editorComponent;
        }

        /**
         * Returns the message currently stored in the table, if any.
         */
        public Object getCellEditorValue() {
            refreshCellEditorValue();
            return value;
        }
        
        public void refreshCellEditorValue() {
            // Reads the row as given by the editor, which is a view index, converted to the model
            // row.
            String newMessageValue = table.getIDValueAt(table.convertRowIndexToModel(row), INV_MSG_COL);
            // A null ID keeps the value from the last editor call or dialog.
            if (newMessageValue != null) {
                value = newMessageValue;
            }
        }

        /**
         * Editable on mouse press, release or click, or on the "A/P Note" action.
         * @param evt
         * @return 
         */
        public boolean isCellEditable(EventObject evt) {
            // Any other event, such as a key press or a mouse drag, leaves the cell not editable.
            boolean mouseCellEvent = false;

            if (evt instanceof MouseEvent) {
                int mouseValue = ((MouseEvent) evt).getID();
                if (mouseValue == 501 || mouseValue == 502 || mouseValue == 500) {
                    mouseCellEvent = true;
                }
            }
            
            boolean actionCellEvent = (evt instanceof ActionEvent) &&
                                       ((ActionEvent) evt).getActionCommand().equals("A/P Note");
            return (mouseCellEvent || actionCellEvent);
        }

        /**
         * Opens the message dialog when the event makes the cell editable.
         * @param evt
         * @return always true
         */
        public boolean shouldSelectCell(EventObject evt) {
            // The dialog runs at once on the calling thread, even though the class is Runnable,
            // and true is returned so the cell is still selected.
            if (isCellEditable(evt)) run();
            return true;
        }

        @Override
        public void run() {
            // editDetailNotes returns an empty string on Cancel. getCellEditorValue then re-reads
            // the table's ID, so the value handed back is the stored message rather than this
            // return.
            value = editDetailNotes();
            fireEditingStopped();           
        }
    
    }

    /**
     * Uses the table's selected row, not the editor's row. Nothing is written on Cancel. Otherwise
     * the new message is written to the CONTROL records of each branch in the row's Branch/Terr
     * value, and then shown in the table.
     */
    protected String editDetailNotes () {
        
        int row = table.convertRowIndexToModel(table.getSelectedRow());
        String newInvMsgValue = "";        
        String invMsg = table.getIDValueAt(row, INV_MSG_COL).trim();
        
        TextAreaDialog messageWindow = new TextAreaDialog("InvoiceMessage", "Invoice Message", 5, 70, false);
        messageWindow.setID(invMsg);
        String result = EclipseWindowController.showDialog(parentSwitcher, messageWindow, true);
        boolean abortChanges = (result.equals("Cancel"));
        
        if(!abortChanges){
            newInvMsgValue = messageWindow.getID();
            String br = table.getDisplayValueAt(row, BR_COL);
            String terrType = "1";
            // Branches come from Tools.getBranches with type "1", and one record is written per
            // value in its first attribute. If the entry expands to branches A and B, the records
            // INVOICE.MESSAGE:A and INVOICE.MESSAGE:B both get the same message.
            EDynArray brs = Tools.getBranches(br, terrType, false);
            int ct = brs.dcount(1);
            for (int i = 1;i <= ct;i++) {
                Tools.writeRecord("CONTROL", "INVOICE.MESSAGE:" + brs.toString(1, i), newInvMsgValue);
            }
            // The records receive the raw message with its value marks, while the table holds a
            // single-line form with spaces. changed is not set, since the message is stored here
            // rather than by saveData.
            String newInvMsgDisp = messageWindow.getID().replace(EDynArray.AT_VM," ");
            table.setIDValueAt(newInvMsgDisp, row, INV_MSG_COL, false);
        }       
        table.requestFocus();
        return newInvMsgValue;
    }

    private MasterPhantomScheduleMaint parentSwitcher;
    private EclipseTable table;
    private TableRowSorter<EclipseTableModel> sorter;
    private InputField filterField;
    private JPanel filterPanel;
    private DefaultViewManager viewManager;
    private DataValidation printerValidation;
    private EButton createNew;
    private boolean changed; // tells if data model was changed since last save
    private boolean dataLoaded;
    /**
     * Authority level for PHANTOM.EDIT, read once at construction and compared in checkLevel.
     */
    private int level;
    /**
     * Queue ID of the last schedule handed to the parent's scheduler.
     */
    private String schedID;
    /**
     * Result of the add-on check in the constructor; it decides the FTP column, view entry and
     * menu item.
     */
    private boolean auth_ok;
    private BatchFTPMaint ftpMaint;
    private EMenuItem ftpMenuItem;
    /**
     * Kept from the last successful load and paired by position with addl_data.
     */
    private Object[] keys;
    private Object[] addl_data;
    private static final String CLASS_NAME = PrintConsolidatedInvoicesScheduleMaint.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Names under which per-row arrays are stored in the table's additional data. They must match
     * between setData and every lookup.
     */
    private static final String Q_IDS = "Queue IDs";
    private static final String FITEMS = "Selection Criteria";
    private static final String PRINTER_INFO = "Printer Info";
    /**
     * Form type passed with the location when asking the parent for printers.
     */
    private static final String FORM = "INVOICE";

    /**
     * Model column indices. They fix each column's slot in cols, and views list columns by these
     * numbers.
     */
    private static final int RPT_TITLE_COL = 0;
    private static final int BR_COL = 1;
    private static final int INV_SEL_CODE_COL = 2;
    private static final int SD_CUTOFF_COL = 3;
    private static final int BATCH_ID_COL = 4;
    private static final int CONS_BR_COL = 5;
    private static final int CONS_BY_COL = 6;
    private static final int POST_BR_COL = 7;
    private static final int SORT_BY_COL = 8;
    private static final int PRT_INV_SORT_COL = 9;
    private static final int SHOW_COST_COL = 10;
    private static final int VIA_FTP_COL = 11;
    private static final int INV_MSG_COL = 12;
    private static final int Q_ID_COL = 13;
    private static final int NEXT_DT_COL = 14;
    private static final int NEXT_TM_COL = 15;
    private static final int USER_COL = 16;
    private static final int PROGRAM_COL = 17;
    private static final int PTR_LOC_COL = 18;
    private static final int PRINTER_COL = 19;

    private static final String PH_STATUS = "Phantom Status";
    private static final String TOOLTIP_WARNING = "Phantom is currently on hold.";
    /**
     * Static, so it is shared by every instance and reloaded by each constructor. The renderer
     * draws it for rows on hold.
     */
    private static Image errWarnImage;

}
