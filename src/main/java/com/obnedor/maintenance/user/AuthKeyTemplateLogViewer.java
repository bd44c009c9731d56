/*
 * Shows a read-only, sortable table of change-log entries (user, date, time, description) for one
 * template, in a pane with a File menu and a status bar. initContent must run before anything else
 * because it creates the table that getLogData, frameOpened and createStatusBar all use.
 * frameOpened loads the rows through a backend subroutine call and then focuses the table. The
 * template id given at construction is both the lookup key, sent with a "*TP:" prefix, and the
 * text shown in the status bar. The Exit menu item routes back through actionPerformed to close
 * the window.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * THe AuthKeyTemplateLogViewer viewer.
 */
public class AuthKeyTemplateLogViewer extends ContentPane
{
    /**
     * Created in createTablePanel; it stays null until initContent has run.
     */
    private EclipseTable table;
    private DefaultViewManager viewManager;
    /**
     * A fresh sort descriptor made alongside the table and reapplied after every data load.
     */
    private TableSortDescriptor tableSort;
    /**
     * Rebuilt on each getExternalMenus call.
     */
    private EMenu[] menus;
    private String templateId;

    /**
     * Creates a new instance of AuthKeyTemplateLogViewer.
     * @param templateId Id of the template
     */
    public AuthKeyTemplateLogViewer( String templateId )
    {
        super("Template Authorization Key Log Viewer");

        this.templateId = templateId;
    }

    @Override
    public void initContent()
    {
        this.setLayout(new BorderLayout());

        // The table panel is added before the status bar is built because createStatusBar reads
        // the table's line-info component.
        this.add(this.createTablePanel(), BorderLayout.CENTER);
        this.add(this.createStatusBar(), BorderLayout.SOUTH);
    }

    @Override
    public void frameOpened(EclipseFrameEvent ev)
    {
        // Data is loaded when the frame opens, not at construction, so the table already exists.
        this.getLogData();
        this.table.requestFocus();
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();

        // Only the "Exit" command is handled; any other command is ignored.
        if (cmd.equals("Exit"))
            this.closeWindow();
    }

    /**
    * Get the change log data for the template and fill the table with it.
    */
    public void getLogData()
    {
        // Cleared first, so an error or an empty result leaves an empty table rather than rows
        // from an earlier load.
        this.table.clearTable();

        try
        {
            //
            // Request the values to fill to the table from the database.
            //
            EclipseSubroutine subr = new EclipseSubroutine("AUTH.TP.LOG.GET.DATA", 3);
            // Argument 0 carries the prefixed template key; after the call, argument 1 holds the
            // log rows and argument 2 any error text.
            subr.setArg(0, "*TP:" + this.templateId);
            subr.call();

            //
            // If there is an error, show the message and return immediately
            //
            String errMsg = subr.getArg(2);

            // Any non-empty error text aborts the load with a generic message; the backend's own
            // text is not shown.
            if (!errMsg.isEmpty())
            {
                EclipseOptionPane.showErrorMessage("LogGetError",
                                                   this,
                                                   "Error retrieving change log entries");
                return;
            }
            //
            // Fill the table if there is data in the returned dyn array.
            //
            EDynArray logData = new EDynArray(subr.getArg(1));

            // Rows are filled only for a non-empty result, which also keeps selectCellAt(0, 0)
            // from running on an empty table.
            if (!logData.toString().equals(""))
            {
                this.table.setData(new EDynArray(subr.getArg(1)));
                this.table.setSort(this.tableSort);
                this.table.selectCellAt(0, 0);
            }
        }
        catch (Exception ex)
        {
            String msg = "Unable to read change log data.";

            // The dialog returns extra information, which is logged together with the exception.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    @Override
    public void closeWindow()
    {
        this.closeWindow(false);
    }

    /**
    * Create the panel that contains the table.
    *
    * @return The newly created table panel
    */
    protected JPanel createTablePanel()
    {
        // Columns are indexed 0 to 3; the filter below refers to index 3, the description column.
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        cols[0] = TableColumnFactory.createReadOnlyColumn("User", false, 10);
        cols[1] = TableColumnFactory.createDateColumn("Date", false, 10);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Time", new EclipseTimeRenderer(), false, 15);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Description", true, 50);

        TableView[] views = new TableView[1];
        // A single view that shows all four columns in their defined order.
        views[0] = new TableView("Default View", new int[]
        {
            0, 1, 2, 3
        });

        this.viewManager = new DefaultViewManager(cols, views, this);

        this.table = new EclipseTable(viewManager, false, true, false);
        this.table.addTableInputChangeListener(this);
        this.table.setVisibleRowCount(10);
        this.table.setHelpID("AuthKeyTemplateLogViewer");

        this.tableSort = new TableSortDescriptor();

        // The filter field for the description column sits above the scrolling table.
        FilterFieldContainer filterFieldContainer = this.table.getFilterFieldContainerForColumn(3);

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(filterFieldContainer.getPanel(), BorderLayout.NORTH);
        tablePanel.add(this.table.getScrollContainer(), BorderLayout.CENTER);

        return tablePanel;
    }

    /**
    * Create the status bar for the Pane.
    *
    * @return EclipseStatusBar The newly created status bar
    */
    private EclipseStatusBar createStatusBar()
    {
        EclipseStatusBar bar = new EclipseStatusBar();

        ELabel templateLabel = new ELabel("Template ID: ", this.templateId);

        bar.add(templateLabel, 8, 0.0);
        // The table's line-info component shares the status bar with the template id.
        bar.add(this.table.getLineInfoComponent(), 8, 0.0);

        return bar;
    }

    @Override
    public Component[] getExternalMenus()
    {
        //
        // File Menu
        //
        this.menus = new EMenu[1];

        this.menus[0] = new EMenu("File", 'F');
        this.menus[0].addItem("Exit", 120, 123, this);

        return this.menus;
    }

    @Override
    public boolean hasExternalMenus()
    {
        // Returning true makes the host use the File menu from getExternalMenus.
        return true;
    }

    // logging boilerplate
    private static final String CLASS_NAME = AuthKeyTemplateLogViewer.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
