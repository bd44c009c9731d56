/*
 * Shows the SQL sync settings for one Eclipse file as a read-only table and lets the user turn
 * syncing on or off for the selected rows. initContent builds the layout and then loads the rows
 * by calling the SQL.TABLE.SELECT subroutine. Each Sync Enable or Sync Disable action runs
 * DATAREP.TABLE.ENABLE or DATAREP.TABLE.DISABLE once per selected table ID, then reloads the whole
 * table. The view_only flag is fixed at construction; it blocks those calls and greys out all four
 * sync menu items.
 */
package com.obnedor.addon.sql;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class SQLSyncDetail extends ContentPane
{
    /**
     * Eclipse file whose tables are listed; it is shown in the input field and passed as the
     * selection option in display.
     */
    private String eclipse_file;
    private InputField eclipseFileInput;
    private EclipseTable table;
    /**
     * The File menu and the table popup each get their own Enable and Disable items, so
     * checkViewOnly has to enable or disable all four separately.
     */
    private EMenuItem syncEnableMenuItem;
    private EMenuItem syncEnablePopupItem;
    private EMenuItem syncDisableMenuItem;
    private EMenuItem syncDisablePopupItem;
    private EclipseLabel viewOnlyLabel;
    /**
     * When true, the enable and disable helpers return without calling any subroutine, even if an
     * action event still arrives.
     */
    private boolean view_only;

    /**
     * Only stores the arguments; the widgets are created later, in initContent and
     * getExternalMenus.
     */
    public SQLSyncDetail(String eclipse_file, boolean view_only)
    {
        this.eclipse_file = eclipse_file;
        this.view_only = view_only;
    }


    public String getTitle()
    {
        return("SQL Sync Detail");
    }


    public boolean hasExternalMenus()
    {
        return(true);
    }


    public Component[] getExternalMenus()
    {
        // The menu items are assigned as a side effect here, and checkViewOnly uses them, so this
        // must run before the frame opens.
        EMenu[] menus = new EMenu[1];

        // File
        menus[0] = new EMenu("File", 'F');
        syncEnableMenuItem = menus[0].addItem("Sync Enable", 'E', 'E', this);
        syncDisableMenuItem = menus[0].addItem("Sync Disable", 'D', 'D', this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        return(menus);
    }


    public void initContent()
    {
        buildLayout();
        display();

    }

    public void frameOpened(EclipseFrameEvent e)
    {
        checkViewOnly();

        // set focus on the table
        table.requestFocus();
    }


    /**
     * Uses fields set by getExternalMenus, buildLayout, createStatusBar and createTable, so it may
     * only run after all four, as it does from frameOpened.
     */
    private void checkViewOnly()
    {
        setViewOnly(view_only);

        if (view_only)
        {
            viewOnlyLabel.setText("View Only");
        }
        else
        {
            viewOnlyLabel.setText("");
        }

        // The file field is disabled in both modes, because the file is fixed when the pane is
        // constructed and there is no way to change it here.
        eclipseFileInput.setEnabled(false);
        syncEnableMenuItem.setEnabled(!view_only);
        syncEnablePopupItem.setEnabled(!view_only);
        syncDisableMenuItem.setEnabled(!view_only);
        syncDisablePopupItem.setEnabled(!view_only);
    }

    // ****************************************************************
    // Form methods
    // ****************************************************************

    protected void buildLayout()
    {
        // top panel
        JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
        EclipseLabel title_label = new EclipseLabel("", getTitle());
        title_label.setIcon(ImageLoader.getImageIcon("48x48/view-refresh-4.png"));
        title_label.setFont(title_label.getFont().deriveFont(20.0f));
        top_panel.add(title_label);

        // input panel
        InputPanel input_panel = new InputPanel();
        // The field is created inside buildLayout rather than the constructor, which is why
        // checkViewOnly cannot run before initContent.
        eclipseFileInput = new InputField("eclipse_file");
        eclipseFileInput.setValue(eclipse_file);
        input_panel.add("Eclipse File", eclipseFileInput);

        // table
        table = createTable();

        // setup panels
        JPanel table_panel = new JPanel(new BorderLayout());
        // The table is added through its scroll container, not directly, so the rows can scroll
        // within the 500x250 preferred size.
        table_panel.add(table.getScrollContainer(), BorderLayout.CENTER);

        JPanel main_panel = new JPanel(new BorderLayout());
        main_panel.add(input_panel, BorderLayout.NORTH);
        main_panel.add(table_panel, BorderLayout.CENTER);

        // build main layout
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(500, 250));
        add(top_panel, BorderLayout.NORTH);
        add(main_panel, BorderLayout.CENTER);
        // createStatusBar reads table.getLineInfoComponent(), so this call must come after
        // createTable has assigned the table field a few steps earlier.
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    protected void display()
    {
        try
        {
            // call subroutine
            EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.SELECT", 3);
            // Only position 5 of the options array is set, to the file name; the other positions
            // keep their empty defaults.
            EDynArray sel_opts = new EDynArray("");
            sel_opts.set(5, eclipse_file);            
            subr.setArg(2, sel_opts);
            subr.call();

            // check for selection errors
            String error_msg = subr.getArg(0);
            // Argument 0 carries an error text, and any non-empty value aborts the load, leaving
            // the previously shown rows in place.
            if (!error_msg.equals(""))
            {
                EclipseOptionPane.showErrorMessage("selection_error", this, error_msg, "Selection Error");
                return;
            }
            // Argument 1 holds the rows as a dynamic array, which is handed straight to the table.
            EDynArray sql_table_data = new EDynArray(subr.getArg(1));

            // set table data
            table.setData(sql_table_data);
        }
        catch (Exception ex)
        {
            // Any exception from the call is logged and not shown to the user, so the table just
            // keeps its current contents.
            LOGGER.error("Failed to complete subroutine call to DATAREP.LOG.SELECT.", ex);
        }
    }

    private EclipseStatusBar createStatusBar()
    {
        EclipseStatusBar statusBar = new EclipseStatusBar();

        // readonly message
        viewOnlyLabel = new EclipseLabel("");
        viewOnlyLabel.setForeground(Color.red);
        statusBar.add("", viewOnlyLabel, 0.8);

        // line info
        statusBar.add("", table.getLineInfoComponent(), 0.2);

        return(statusBar);
    }


    // ****************************************************************
    // Event methods
    // ****************************************************************

    public void actionPerformed(ActionEvent e)
    {
        // The menu items and the popup items carry the same labels, so both reach the same branch
        // here.
        String cmd = e.getActionCommand();
        if (cmd.equals("Sync Enable"))
        {
            // The table is reloaded right after the updates so the Enabled check column shows the
            // new state; this also happens in view-only mode, when nothing was changed.
            enableSelectedTableRows();
            display();
        }
        else if (cmd.equals("Sync Disable"))
        {
            disableSelectedTableRows();
            display();
        }
        else if (cmd.equals("Exit"))
            closeWindow();
    }

    private void enableSelectedTableRows()
    {
        if (!view_only)
        {
            // get the selected rows
            int[] selRows = table.getSelectedRows();
            // With no rows selected, nothing is called and the cursor is not touched.
            int selRowCt = selRows.length;
            if (selRowCt > 0)
            {
                Cursor normal_cursor = getCursor();
                Cursor wait_cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
                // The wait cursor stays on while one blocking subroutine call runs for each
                // selected row.
                setCursor(wait_cursor);

                // for each selected table id, call DATAREP.TABLE.ENABLE
                for (int i = 0; i < selRowCt; i++)
                {
                    int row = selRows[i];
                    // Column 0 is the Table ID column, so this gives the key that the enable
                    // subroutine expects.
                    String table_id = table.getIDValueAt(row, 0);

                    // A failure on one row shows its own error dialog, and the loop then carries
                    // on with the remaining rows; three failing rows mean three dialogs.
                    enableTable(table_id);
                }

                setCursor(normal_cursor);
            }
        }
    }

    private void disableSelectedTableRows()
    {
        if (!view_only)
        {
            // get the selected rows
            int[] selRows = table.getSelectedRows();
            int selRowCt = selRows.length;
            if (selRowCt > 0)
            {
                Cursor normal_cursor = getCursor();
                Cursor wait_cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
                setCursor(wait_cursor);

                // for each selected table id, call DATAREP.TABLE.DISABLE
                for (int i = 0; i < selRowCt; i++)
                {
                    int row = selRows[i];
                    // Reads the ID from column 0 in the same way as the enable loop.
                    String table_id = table.getIDValueAt(row, 0);

                    disableTable(table_id);
                }

                setCursor(normal_cursor);
            }
        }
    }

    private void enableTable(String table_id)
    {
        try
        {
            // call subroutine
            EclipseSubroutine subr = new EclipseSubroutine("DATAREP.TABLE.ENABLE", 2);
            // Argument 1 is the table ID, and argument 0 comes back as the error text; an empty
            // string means success.
            subr.setArg(1, table_id);
            subr.call();

            // check for errors
            String error_msg = subr.getArg(0);
            if (!error_msg.equals(""))
            {
                // Only a dialog is shown, with no retry, and the caller goes on to the next
                // selected row.
                EclipseOptionPane.showErrorMessage("table_enable_error", this, error_msg);
            }
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to complete subroutine call to DATAREP.TABLE.ENABLE.", e);
        }
    }

    private void disableTable(String table_id)
    {
        try
        {
            // call subroutine
            EclipseSubroutine subr = new EclipseSubroutine("DATAREP.TABLE.DISABLE", 2);
            // This uses the same two-argument layout as enableTable, only with the disable
            // subroutine.
            subr.setArg(1, table_id);
            subr.call();

            // check for errors
            String error_msg = subr.getArg(0);
            if (!error_msg.equals(""))
            {
                EclipseOptionPane.showErrorMessage("table_disable_error", this, error_msg);
            }
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to complete subroutine call to DATAREP.TABLE.DISABLE.", e);
        }
    }

    // ****************************************************************
    // General Methods
    // ****************************************************************

    private EclipseTable createTable()
    {
        // table columns
        EclipseTableColumn[] cols = new EclipseTableColumn[7];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Table ID", false, 60);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Eclipse File", false, 30);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Version#", false, 10);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Open To", false, 10);
        // Enabled is the only check-mark column and sits at index 4; every other column is
        // read-only.
        cols[4] = TableColumnFactory.createCheckMarkColumn("Enabled");
        cols[5] = TableColumnFactory.createReadOnlyColumn("Schema", false, 10);
        cols[6] = TableColumnFactory.createReadOnlyColumn("Table Name", false, 50);

        // table views
        TableView[] views = new TableView[1];
        // The single view refers to columns by index: 4 is Enabled and 0 is Table ID.
        views[0] = new TableView("Enabled Tables", new int[]{4, 0});

        // create table view manager
        DefaultViewManager view_mgr = new DefaultViewManager(cols, views, this);

        // create table
        EclipseTable result = new EclipseTable(view_mgr, false, false, true, false);

        // popup menu items
        syncEnablePopupItem = new EMenuItem("Sync Enable");
        // This pane is the listener, so popup clicks go through actionPerformed just like the File
        // menu items.
        syncEnablePopupItem.addActionListener(this);
        result.addPopupItem(syncEnablePopupItem, true, false);

        syncDisablePopupItem = new EMenuItem("Sync Disable");
        syncDisablePopupItem.addActionListener(this);
        result.addPopupItem(syncDisablePopupItem, true, false);

        // listeners
        result.addTableInputChangeListener(this);

        // toolbar settings
        result.setSaveEnabled(false);
        // Save, graph and print are turned off on the toolbar; the pane only shows data and never
        // edits or exports it.
        result.setGraphEnabled(false);
        result.setPrintEnabled(false);

        // other table settings
        result.setVisibleRowCount(15);
        result.setHelpID("resultTable");

        return(result);
    }

    // logger
    private final static Logger LOGGER = Logger.getLogger(SQLSyncDetail.class);
}
