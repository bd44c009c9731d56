/*
 * Shows, for one branch, a read-only table of activity-log rows for deleted locations, fetched
 * from the SELECT.DB.VIEW.DEL.LOG host subroutine. initContent builds the header and table, then
 * runs log() to load raw rows into tableCont and display() to copy them into the table. The Update
 * button repeats that pair. The View menu item opens a LocationActivityLogViewing dialog for the
 * selected row's location, built from tableCont and the stored branch, so tableCont must stay in
 * step with the rows on screen.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * This Class displays location activity logs after locations have been deleted
 */

public class DeletedLocationActivityLogView extends ContentPane {

    /**
     * @param br
     *            branch number
     */
    public DeletedLocationActivityLogView(String br) {
        super();
        // The branch is the only input: log() sends it to the subroutine, and the View action
        // passes it on to the detail dialog.
        branch = br;
    }

    @Override
    public String getTitle() {
        return "Deleted Location Activity Log View";
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'O', this, this);

        // actionPerformed looks for the command "View", so this item must produce that command
        // string.
        mItemView = new EMenuItem("View", KeyEvent.VK_V);
        mItemView.addActionListener(this);

        menus[0].add(mItemView);
        menus[0].addExitItem(this);

        return menus;
    }

    /**
     * @see com.obnedor.ContentPane#initContent
     */
    @Override
    public void initContent() {

        setLayout(new BorderLayout());

        JPanel north = new JPanel(new BorderLayout());
        JPanel center = new JPanel(new BorderLayout());

        // Each column takes one value of a row, in order 1 to 5, as copied in display(), so this
        // order must match the value positions the subroutine returns.
        EclipseTableColumn[] columns = new EclipseTableColumn[5];
        columns[0] = TableColumnFactory.createReadOnlyColumn("Location", false, 10);
        columns[1] = TableColumnFactory.createReadOnlyColumn("Adjusted", false);
        columns[2] = TableColumnFactory.createDateColumn("Date", false, 8);
        columns[3] = TableColumnFactory.createReadOnlyColumn("Time", false, 40);
        columns[4] = TableColumnFactory.createReadOnlyColumn("Comment", true, 40);

        table = new EclipseTable(columns);
        table.setHelpID("deleteActivityLogTable");

        north.add(new ELabel("date", "Date:"), BorderLayout.WEST);

        dateField = new InputField("branch_field");

        // If the host date cannot be read, the stack trace is printed and the field keeps no date,
        // but building and loading still go on.
        try {
            dateField.setValue(Tools.oconv(ToolsDateTime.getHostDate(), "D2/"));
        } catch (SessionException e) {
            e.printStackTrace();
        }

        // The date is for display only; log() does not read it.
        dateField.setEditable(false);

        update = new EButton("updateBtn", "Update");
        update.addActionListener(this);

        north.add(update, BorderLayout.EAST);
        north.add(dateField, BorderLayout.CENTER);

        center.add(table.getScrollContainer(), BorderLayout.CENTER);

        add(north, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);

        // Loading runs only after the table exists, because display() writes into it.
        log();
        display();
    }

    /**
     * Handles action events
     * 
     * @param evt
     *            the action event
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        }
        if (cmd.equals("Update")) {
            log();
            display();
        }
        if (cmd.equals("View")) {
            // getSelectedRow is zero-based while EDynArray attributes start at 1, so selected row
            // 2 reads attribute 3; value 1 of that attribute is the location.
            int selectrow = table.getSelectedRow();
            // A value of -1 means no row is selected, and the action then does nothing.
            if (selectrow >= 0) {
                EDynArray passerLog = new EDynArray();
                // The location goes in attribute 1 and the branch in attribute 2, the layout the
                // LocationActivityLogViewing constructor reads.
                passerLog.set(1, tableCont.get(selectrow + 1, 1));
                passerLog.set(2, branch);
                LocationActivityLogViewing log = new LocationActivityLogViewing(passerLog);
                EclipseWindowController.showDialog(this, log, true, true);
            }
        }
    }

    /**
     * Calls the Select.DB.View.Del.LOG and gathers the table contents
     */
    public void log() {

        // A fresh array before the call means a failed call leaves tableCont empty, so display()
        // then shows no rows instead of the old ones.
        tableCont = new EDynArray();

        try {
            // The subroutine takes 3 arguments: the branch goes in at index 0 and the result rows
            // come back at index 1.
            EclipseSubroutine subr = new EclipseSubroutine("SELECT.DB.VIEW.DEL.LOG", 3);
            subr.setArg(0, branch);
            subr.call();
            tableCont.setValue(subr.getArg(1));

        } catch (Exception ex) {
            String msg = "Could not call SELECT.DB.VIEW.DEL.LOG subroutine";
            // The text returned by the error dialog is logged together with the message and the
            // exception.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    /**
     * Formats and displays the table
     */
    public void display() {
        // Rows are rebuilt into a new array so that only the first five values of each row reach
        // the table.
        EDynArray tableset = new EDynArray();
        table.clearTable();
        // rows are separated by the attribute mark
        int ct = Tools.dcount(tableCont, '\u00fe');
        // With three rows in tableCont, ct is 3 and rows 1 to 3 each receive values 1 to 5.
        for (int i = 1; i <= ct; i++) {
            tableset.set(i, 1, tableCont.get(i, 1));
            tableset.set(i, 2, tableCont.get(i, 2));
            tableset.set(i, 3, tableCont.get(i, 3));
            tableset.set(i, 4, tableCont.get(i, 4));
            tableset.set(i, 5, tableCont.get(i, 5));
        }

        table.setData(tableset);
    }

    /**
     * Holds the raw result of the last log() call; display() and the View action both read it.
     */
    private EDynArray tableCont;
    private EButton update;
    private InputField dateField;
    private EclipseTable table;
    private EMenuItem mItemView;
    private String branch;
    private static final String CLASS_NAME = DeletedLocationActivityLogView.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
