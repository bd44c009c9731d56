/*
 * Swing pane that lists server processes matching a search string and lets an authorised user kill
 * one or several of them. findProcesses calls the FIND.PROCESSES subroutine to fill the table and
 * keeps each row's process id as hidden PIDS data. killSelected and killProcess read those ids
 * back, pass them to JAVA.KILL.PHANTOM and then refresh the list. initContent must run before any
 * action, because it creates the table, buttons and search field that the other methods use. The
 * column layout depends on whether Common.getField(12) reports NT.
 */
package com.obnedor;

import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KillProcess
        extends ContentPane
        implements ActionListener {

    @Override
    public String getTitle() {
        return "Kill Process";
    }

    @Override
    public boolean shouldShowPane(ContentPane diag_parent) {
        // When the current user lacks the KILL.PROCESS key, an error is shown and the pane is not
        // opened.
        if (!Authorization.checkKey("KILL.PROCESS")) {
            EclipseOptionPane.showErrorMessage("KP1", diag_parent, "You are not authorized to kill processes!");
            return false;
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        String command = evt.getActionCommand();
        // The Update button and Enter in the search field both run the search. The Kill button and
        // the popup menu item share the "kill" action command, so either one reaches killSelected.
        if (source.equals(update) || source.equals(search_field)) {
            findProcesses();
        } else if (command.equals("kill")) {
            killSelected();
        } else if (command.equals("Close")) {
            closeWindow();
        }
    }

    protected void findProcesses() {
        String text = search_field.getText();
        try {
            // Argument 0 carries the search text in. After the call, argument 2 holds the table
            // rows and argument 1 the matching process ids, which are attached to the rows as PIDS
            // data instead of being shown. A failed call is only logged, and the table keeps its
            // previous contents.
            EclipseSubroutine subr = new EclipseSubroutine("FIND.PROCESSES", 3);
            subr.setArg(0, text);
            subr.call();
            table.setData(new EDynArray(subr.getArg(2)), true, "PIDS", new EDynArray(subr.getArg(1)));
        } catch (Exception e) {
            LOGGER.error("Subroutine call to FIND.PROCESSES failed.", e);
        }
    }

    protected void killSelected() {
        int[] rows = table.getSelectedRows();
        // No selection shows an error. One row goes through killProcess, whose confirmation names
        // the command. Two or more rows are confirmed together.
        if (rows.length < 1) {
            EclipseOptionPane.showErrorMessage("KP2", this, "No processes are selected!");
        } else if (rows.length == 1) {
            killProcess(rows[0]);
        } else {
            int result = EclipseOptionPane.showConfirmDialog("KP3", this, "Kill selected processes?", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
            if (result == EclipseOptionPane.YES_OPTION) {
                // Each id is set at position i + 1, so the first selected row's id goes to
                // position 1 and the second to position 2.
                EDynArray pids = new EDynArray();
                for (int i = 0; i < rows.length; i++) {
                    pids.set(i + 1, table.getAdditionalData("PIDS", rows[i]));
                }
                try {
                    EclipseSubroutine subr = new EclipseSubroutine("JAVA.KILL.PHANTOM", 1);
                    subr.setArg(0, pids);
                    subr.call();
                } catch (Exception e) {
                    LOGGER.error("Subroutine call to JAVA.KILL.PHANTOM failed.", e);
                }
                // The list is refreshed whether or not the kill call succeeded.
                findProcesses();
            }
        }
    }

    protected void killProcess(int row) {
        String pid = table.getAdditionalData("PIDS", row).toString();
        String name;
        // The Command column is the last one: index 5 in the six-column NT layout and index 7 in
        // the eight-column layout built by createComponents. This check and the one there must
        // stay in step.
        if (Common.getField(12).equals("NT")) {
            name = table.getIDValueAt(row, 5);
        } else {
            name = table.getIDValueAt(row, 7);
        }
        int result = EclipseOptionPane.showConfirmDialog("KP4", this, "Kill \"" + name + "\"?", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
        if (result == EclipseOptionPane.YES_OPTION) {
            try {
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.KILL.PHANTOM", 1);
                // Unlike the multi-row path, a single id is passed as a plain string.
                subr.setArg(0, pid);
                subr.call();
            } catch (Exception e) {
                LOGGER.error("Subroutine call to JAVA.KILL.PHANTOM failed.", e);
            }
            findProcesses();
        }
    }

    @Override
    public void initContent() {
        createComponents();
        buildLayout();
    }

    protected void createComponents() {
        EclipseTableColumn[] columns;
        // The layout chosen here decides where killProcess finds the Command column.
        if (Common.getField(12).equals("NT")) {
            columns = new EclipseTableColumn[]{TableColumnFactory.createReadOnlyColumn("User", false, 5), TableColumnFactory.createReadOnlyColumn("PID", false, 5), TableColumnFactory.createReadOnlyColumn("Start", false, 5), TableColumnFactory.createReadOnlyColumn("CPU", false, 5), TableColumnFactory.createReadOnlyColumn("Memory", false, 5), TableColumnFactory.createReadOnlyColumn("Command", false, 20)};
        } else {
            columns = new EclipseTableColumn[]{TableColumnFactory.createReadOnlyColumn("User", false, 5), TableColumnFactory.createReadOnlyColumn("PID", false, 5), TableColumnFactory.createReadOnlyColumn("PPID", false, 5), TableColumnFactory.createReadOnlyColumn("C", false, 5), TableColumnFactory.createReadOnlyColumn("Start", false, 5), TableColumnFactory.createReadOnlyColumn("TTY", false, 5), TableColumnFactory.createReadOnlyColumn("Time", false, 5), TableColumnFactory.createReadOnlyColumn("Command", false, 30)};
        }
        table = new EclipseTable(columns, false, true, false);
        kill = new EButton("", "Kill");
        close = new EButton("", "Close");
        update = new EButton("", "Update");
        search_field = new JTextField();
        // The table's popup menu gets a Kill item with the same "kill" command as the button, so
        // both end in killSelected.
        EMenuItem[] items = new EMenuItem[1];
        items[0] = new EMenuItem("Kill");
        items[0].setActionCommand("kill");
        items[0].setParentPane(this);
        items[0].addActionListener(this);
        table.setPopupMenuItems(items);
        update.setMargin(new Insets(0, 3, 0, 3));
        kill.setMnemonic('K');
        kill.setActionCommand("kill");
        update.setMnemonic('U');
        close.setMnemonic('C');
        close.setActionCommand("Close");
        kill.addActionListener(this);
        close.addActionListener(this);
        update.addActionListener(this);
        search_field.addActionListener(this);
    }

    protected void buildLayout() {
        JLabel tmp = new JLabel("Search");
        JPanel north = new JPanel(new BorderLayout(5, 5));
        tmp.setDisplayedMnemonic('S');
        tmp.setLabelFor(search_field);
        north.add(tmp, BorderLayout.WEST);
        north.add(search_field, BorderLayout.CENTER);
        north.add(update, BorderLayout.EAST);
        north.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        JPanel center = new JPanel(new BorderLayout());
        center.add(table.getScrollContainer());
        // The table's line info component is drawn into the bottom right corner of the border
        // around the table area.
        center.setBorder(new LabelBorder(center, table.getLineInfoComponent(), LabelBorder.BOTTOM_RIGHT));
        JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER));
        south.add(kill);
        south.add(close);
        setLayout(new BorderLayout());
        add(north, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    /**
     * These are created in createComponents and stay null until initContent runs.
     */
    protected EclipseTable table;
    protected EButton kill;
    protected EButton close;
    protected EButton update;
    protected JTextField search_field;
    private static final Logger LOGGER = Logger.getLogger(KillProcess.class);
}
