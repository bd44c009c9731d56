/*
 * Shows the activity log of one location in one branch, fetched from the SELECT.DB.VIEW.LOG host
 * subroutine, with an optional date and adjuster filter. The constructor takes the location and
 * branch, and initContent builds a table with two switchable views, then loads it through log()
 * and display(). The Select item opens a modal LocationActivityLogViewingSelect dialog whose date
 * and adjuster become the filter for the next load. Update clears that filter and reloads. The
 * radio items in the View menu switch the table between the Synopsis and Expanded column sets.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * Displays a location activity log
 */

public class LocationActivityLogViewing extends ContentPane {

    /**
     * @param passer
     *            location in attribute 1, branch in attribute 2
     */
    public LocationActivityLogViewing(EDynArray passer) {
        super();
        // Both values are read once and kept for every later call to log(). The location is also
        // shown in the header field.
        location = passer.get(1).toString();
        br = passer.get(2).toString();
    }

    @Override
    public String getTitle() {
        return "Location Activity Log Viewing";
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File", 'O', this, this);

        mItem = new EMenuItem("Select", KeyEvent.VK_S);
        mItem.addActionListener(this);

        menus[0].add(mItem);
        menus[0].addExitItem(this);

        // Expanded starts selected to match setView(1) in initContent, which shows the Expanded
        // view first.
        expandedCheckMenu = new ECheckBoxMenuItem("Expanded");
        expandedCheckMenu.setSelected(true);
        expandedCheckMenu.setParentPane(this);

        sypnosisCheckMenu = new ECheckBoxMenuItem("Sypnosis");
        sypnosisCheckMenu.setParentPane(this);

        // The ButtonGroup keeps only one of the two items selected at a time, so they act as radio
        // choices.
        ButtonGroup b = new ButtonGroup();
        b.add(expandedCheckMenu);
        b.add(sypnosisCheckMenu);

        // actionPerformed matches the commands "Expanded" and "Sypnosis" with this exact spelling,
        // so these items must produce those command strings.
        expandedCheckMenu.addActionListener(this);
        sypnosisCheckMenu.addActionListener(this);

        menus[1] = new EMenu("View");
        menus[1].setMnemonic('V');
        menus[1].add(expandedCheckMenu);
        menus[1].add(sypnosisCheckMenu);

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

        // Columns 3 and 4 (zero-based) are both headed Comment and differ only in the boolean
        // flag. Each view shows one of them.
        EclipseTableColumn[] columns = new EclipseTableColumn[5];
        columns[0] = TableColumnFactory.createReadOnlyColumn("Adjusted", false, 10);
        columns[1] = TableColumnFactory.createDateColumn("Date", false);
        columns[2] = TableColumnFactory.createReadOnlyColumn("Time", false, 8);
        columns[3] = TableColumnFactory.createReadOnlyColumn("Comment", true, 40);
        columns[4] = TableColumnFactory.createReadOnlyColumn("Comment", false, 40);

        TableView[] views = new TableView[2];
        // Each view lists zero-based column indexes: Synopsis uses the comment at index 4 and
        // Expanded the one at index 3. The array order gives the numbers setView takes: 0 for
        // Synopsis and 1 for Expanded.
        views[0] = new TableView("Synopsis", new int[] { 0, 1, 2, 4 });
        views[1] = new TableView("Expanded", new int[] { 0, 1, 2, 3 });

        viewManager = new DefaultViewManager(columns, views, this);
        table = new EclipseTable(viewManager, false, false, false);
        // Selects the Expanded view, which agrees with the initial selection of the Expanded menu
        // item.
        viewManager.setView(1);

        table.setHelpID("activityLogTable");

        north.add(new ELabel("Location", "Location"), BorderLayout.WEST);
        // Read-only; it only shows which location the log belongs to.
        locationField = new InputField("branch_field", null, 10, true);
        locationField.setValue(location);
        locationField.setEditable(false);

        update = new EButton("updateBtn", "Update");
        update.addActionListener(this);

        north.add(update, BorderLayout.EAST);
        north.add(locationField, BorderLayout.CENTER);

        center.add(table.getScrollContainer(), BorderLayout.CENTER);

        add(north, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);

        // adjuster and date are still empty here, so the first load has no filter.
        log();
        display();
    }

    /**
     * Calls the SELECT.DB.VIEW.LOG subroutine and get the data from the table
     */
    public void log() {

        // A fresh array before the call means a failed call leaves tableCont empty, and display()
        // then clears the table.
        tableCont = new EDynArray();

        try {
            // The subroutine takes six arguments: branch, location, adjuster and date go in at
            // indexes 0 to 3, and the rows come back at index 4. Empty filter strings are sent as
            // they are.
            EclipseSubroutine subr = new EclipseSubroutine("SELECT.DB.VIEW.LOG", 6);
            subr.setArg(0, br);
            subr.setArg(1, location);
            subr.setArg(2, adjuster);
            subr.setArg(3, date);
            subr.call();
            tableCont.setValue(subr.getArg(4));
        } catch (Exception ex) {
            String msg = "Could not call SELECT.DB.VIEW.LOG subroutine";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    /**
     * Opens a select dialog, which allows the user to filter the log
     */
    public void select() {

        // A new dialog is created each time, so its fields start empty and earlier choices are not
        // shown.
        LocationActivityLogViewingSelect select = new LocationActivityLogViewingSelect();
        EclipseWindowController.showDialog(this, select, true, true);

        // This is read after the modal dialog closes; Cancel empties both fields before closing,
        // so nothing typed is read then.
        date = select.getDate().toString();
        adjuster = select.getAdjuster().toString();

        // A reload happens when either filter is set; for example, an empty date with adjuster
        // "AB" reloads filtered by adjuster only. When both are empty nothing is reloaded, and the
        // table keeps its current rows even if they came from an earlier filter.
        if (!date.equals("") || !adjuster.equals("")) {
            log();
            display();
        }
    }

    /**
     * The method responsible for setting the table data
     */
    public void display() {

        EDynArray tableset = new EDynArray();

        table.clearTable();

        // rows are separated by the attribute mark
        int ct = Tools.dcount(tableCont, '\u00fe');
        // Columns 1 to 4 take values 1 to 4 of each row, and column 5 also takes value 4, so both
        // Comment columns hold the same text.
        for (int i = 1; i <= ct; i++) {
            tableset.set(i, 1, tableCont.get(i, 1));
            tableset.set(i, 2, tableCont.get(i, 2));
            tableset.set(i, 3, tableCont.get(i, 3));
            tableset.set(i, 4, tableCont.get(i, 4));
            tableset.set(i, 5, tableCont.get(i, 4));
        }

        table.setData(tableset);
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

        if (cmd.equals("Select")) {
            select();
        }

        if (cmd.equals("Update")) {
            // Clearing both filters before log() makes Update load the full unfiltered log.
            date = "";
            adjuster = "";
            log();
            display();
        }

        // The isSelected check changes the view only when the clicked item ends up selected.
        if (cmd.equals("Sypnosis") && sypnosisCheckMenu.isSelected()) {
            viewManager.setView(0);
        }

        if (cmd.equals("Expanded") && expandedCheckMenu.isSelected()) {
            viewManager.setView(1);
        }

    }

    /**
     * These filter values are sent to the subroutine. select() sets them, Update clears them, and
     * they start empty.
     */
    private String adjuster = "";
    private String date = "";
    private EButton update;
    private EclipseTable table;
    private DefaultViewManager viewManager;
    private InputField locationField;
    private String br;
    private String location;
    /**
     * Holds the raw rows from the last log() call, which display() reads.
     */
    private EDynArray tableCont;
    private EMenuItem mItem;
    private ECheckBoxMenuItem expandedCheckMenu;
    private ECheckBoxMenuItem sypnosisCheckMenu;
    private static final String CLASS_NAME = LocationActivityLogViewing.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
