/*
 * Lists the files changed under one tracker and lets the user open a program's log or a code
 * comparison for the selected row. `initContent` builds the table, the count label and a status
 * bar. `frameOpened` then fills the table from a host subroutine, so `initContent` must run first.
 * Menu items and table popup items both send their label text to `actionPerformed`, which
 * dispatches on it.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.files.TrackingLog;
import com.obnedor.release.versioncontrol.ProgramComparisonUtility;
import com.obnedor.release.versioncontrol.ProgramLogViewer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/** 
 * Provides the user with a list of changed files.
 */
public class CallTrackingFilesChanged extends ContentPane implements ActionListener
    {
    protected TrackingLog tracking_log;
    protected EclipseTable table;
    protected JLabel count_label;

    public CallTrackingFilesChanged(TrackingLog log)
        {
        tracking_log = log;
        }

    public String getTitle()
        {
        return "Call Tracking Files Changed - " + tracking_log.getID();
        }

    public String getReturnValue()
        {
        return "";
        }

    public boolean hasExternalMenus()
        {
        return true;
        }

    /**
     * Builds a single File menu, passing this pane as both of the `EMenu` listener arguments.
     */
    public Component[] getExternalMenus()
        {
        EMenu[] menu = new EMenu[1];
        menu[0] = new EMenu("File", 'F', this, this);
        menu[0].addItem("Program Log", 'L', 'L', false, false);
        menu[0].addItem("View Code Comparison", 'M', 'M', false, false);
        menu[0].addItem("Print", 'P', 'P', false, false);
        menu[0].addSeparator();
        menu[0].addExitItem();
        return menu;
        }

    /**
     * Commands are matched on their label text, so menu and popup labels must stay the same as
     * these strings.
     */
    public void actionPerformed(ActionEvent evt)
        {
        String command = evt.getActionCommand();

        if (command.equals("Program Log"))
            viewProgramLog();
        else if (command.equals("View Code Comparison"))
            viewComparison();
        else if (command.equals("Exit"))
            closeWindow();
        }

    /**
     * Does nothing when no row is selected. It needs both the file (column 0) and the program
     * (column 1) to be non-empty, and otherwise shows an error with both values.
     */
    public void viewProgramLog()
        {
        int row = table.getSelectedRow();
        if (row < 0) return;

        String file_name = table.getIDValueAt(row, 0);
        String program_name = table.getIDValueAt(row, 1);

        if (file_name.equals("") || program_name.equals(""))
            {
            String msg = "The file name & program are not formated correctly (" + file_name + ", " + program_name + ").";
            EclipseOptionPane.showErrorMessage("viewProgramLog", this, msg);
            }
        else
            {
            new ProgramLogViewer().showDialog(this, program_name, file_name);
            }
        }

    /**
     * Uses the same check as `viewProgramLog`, and also reads the version from column 2, which is
     * not checked. The comparison opens through `createWindow` rather than as a dialog.
     */
    public void viewComparison()
        {
        int row = table.getSelectedRow();
        if (row < 0) return;

        String file_name = table.getIDValueAt(row, 0);
        String program_name = table.getIDValueAt(row, 1);
        String version = table.getIDValueAt(row, 2);

        if (file_name.equals("") || program_name.equals(""))
            {
            String msg = "The file name & program are not formated correctly (" + file_name + ", " + program_name + ").";
            EclipseOptionPane.showErrorMessage("viewComparison", this, msg);
            }
        else
            {
            ProgramComparisonUtility dialog = new ProgramComparisonUtility(file_name, program_name, version, true);
            EclipseWindowController.createWindow(this, dialog);
            }
        }

    public void frameOpened(EclipseFrameEvent evt)
        {
        try
            {
            // Argument 0 carries the tracker ID. Argument 1 returns the rows and argument 2
            // returns the extra data handed to `setData`. `dcount()` gives the row count, so four
            // rows show as "4 Files".
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.TRACKING.FILES", 3);
            subr.setArg(0, tracking_log.getID());
            subr.call();

            EDynArray data = new EDynArray(subr.getArg(1));
            count_label.setText(data.dcount() + " Files");
            table.setData(data, true, "LGN", subr.getArg(2));
            }
        catch (Exception e)
            {
            // A failure is only logged, leaving the table empty and the label blank.
            LOGGER.error("Failed to complete call to subroutine JAVA.GET.TRACKING.FILES.", e);
            }
        }

    public void initContent()
        {
        count_label = new JLabel();

        // The column order matters, because the view actions read IDs from columns 0, 1 and 2 as
        // file, program and version.
        EclipseTableColumn column[] =
                {
                    TableColumnFactory.createReadOnlyColumn("File", false, 6),
                    TableColumnFactory.createReadOnlyColumn("Program", false, 15),
                    TableColumnFactory.createReadOnlyColumn("Ver", false, 3),
                    TableColumnFactory.createReadOnlyColumn("Comments", true, 28),
                    TableColumnFactory.createReadOnlyColumn("User ID", false, 8),
                    TableColumnFactory.createReadOnlyColumn("Opened", false, 6),
                };

        table = new EclipseTable(column, false, true, false);
        table.setVisibleRowCount(10);
        table.addPopupItem("View Code Comparison", this, false, true);
        table.addPopupItem("Program Log", this, false, false);

        setLayout(new BorderLayout());
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        }

    /**
     * Uses `count_label`, so it must be called after `initContent` has created that label. The
     * parent tracker comes from field 43 and the release from field 57.
     */
    protected EclipseStatusBar createStatusBar()
        {
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Tracker: ", new JLabel(tracking_log.getID()), 10);
        bar.add("Parent Tracker: ", new JLabel(tracking_log.getField(43).toString()), 15);
        bar.add("Release: ", new JLabel(tracking_log.getField(57).toString()), 1.0);
        bar.add(count_label, 6);
        return bar;
        }

    private static final Logger LOGGER = Logger.getLogger(CallTrackingFilesChanged.class);
    }
