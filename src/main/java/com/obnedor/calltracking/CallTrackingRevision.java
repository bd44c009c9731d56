/*
 * Shows the revisions stored in a TrackingLog as rows of an editable table inside a tab, and
 * writes edits made through the table or its dialogs back into the log's numbered fields.
 * setTrackingLog must supply the log before displayInformation runs. display then reads fields 84
 * to 93, 102 and 103 for each slot up to the count in field 94, and getImages loads the rows
 * together with per-row image flags from a host subroutine. Edits find the log slot of a table row
 * with findTrueRevArrayLocation, update the log and set the shared changed flag, which
 * windowCloseAllowed checks before offering an append. Selection changes publish active IDs to the
 * parent pane and fire REV_HAS_IMAGES or REV_NO_IMAGE to registered action listeners.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.TrackingLog;
import com.obnedor.files.UDAssign;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own table input listener, editability verifier, selection listener and menu/popup
 * action listener, so table events and several menu commands all come back into methods of this
 * class.
 */
public class CallTrackingRevision extends TabPanel implements TableInputChangeListener, EditabilityVerifier, ListSelectionListener, ActionListener
{
    /**
     * initContent runs before setDefaultFocusTarget because table stays null until createTable has
     * run; the tracking log is not needed yet and arrives later through setTrackingLog.
     */
    public CallTrackingRevision(ContentPane parent_pane)
    {
        super(parent_pane);
        this.parent_pane = parent_pane;

        parent_pane.setImageIndexingAllowed(true);
        initContent();
        setDefaultFocusTarget(table);
    }

    /**
     * Must be called before the tab is displayed or any table event arrives, since nearly every
     * method reads tracking_log. temp_log starts as a clone and is replaced only by save, so it
     * holds the log as of the last save.
     */
    public void setTrackingLog(TrackingLog log)
    {
        tracking_log = log;
        temp_log = (TrackingLog)log.clone();
    }

    /**
     * displayInformation matches this value against the ID column, which holds the slot number as
     * text, selects that row once and then clears the field.
     */
    public void setInitialRevision(String rev)
    {
        init_revision = rev;
    }

    /**
     * createTable has to run before buildMenus, because buildMenus adds the view manager's Change
     * View menu only when view_manager is already set.
     */
    public void initContent()
    {
        createTable();
        buildMenus();
        setLayout(new BorderLayout());
        add(table.getScrollContainer(), BorderLayout.CENTER);
    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    public Component[] getExternalMenus()
    {
        return menus;
    }

    /**
     * Items registered with this as listener (Problem, Q/A Notes, Solution and the two view check
     * items) reach actionPerformed here; the other items are handled by parent_pane.
     */
    public void buildMenus()
    {
        menus = new EMenu[2];

        // edit menu
        menus[0] = new EMenu("Edit", 'E', parent_pane, this);
        menus[0].addItem("New Append", KeyEvent.VK_N, 'N', parent_pane, true, true);
        menus[0].addItem("New Revision", 119, 'W', parent_pane, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Problem", 101, 'E', this);
        menus[0].addItem("Q/A Notes", KeyEvent.VK_Q, 'Q', this);
        menus[0].addItem("Solution", 105, 'I', this);
        menus[0].addSeparator();
        menus[0].addItem("Comments", 109, 'M', parent_pane);
        menus[0].addItem("Forward List", 102, 'F', parent_pane);
        menus[0].addItem("Revisions", 114, '3', parent_pane);

        // view menu
        menus[1] = new EMenu("View", 'V', parent_pane, this);
        expand_item = new ECheckBoxMenuItem("Expanded View");
        expand_item.setMnemonic('E');
        expand_item.addActionListener(this);

        sypnosis_item = new ECheckBoxMenuItem("Synopsis View");
        sypnosis_item.setSelected(true);
        sypnosis_item.setMnemonic('S');
        sypnosis_item.addActionListener(this);
        // The button group makes Expanded and Synopsis mutually exclusive. Synopsis starts
        // selected, so display shows only the first part of the long text fields until the user or
        // the saved settings choose Expanded.
        ButtonGroup group = new ButtonGroup();
        group.add(expand_item);
        group.add(sypnosis_item);

        menus[1].add(expand_item);
        menus[1].add(sypnosis_item);
        menus[1].addSeparator();
        if(view_manager != null)
            menus[1].add(view_manager.getViewMenu("Change View"));
    }

    /**
      * Create tracking table details.
      */
    protected void createTable()
    {
        // These indexes are the model column indexes tested elsewhere. display fills them from log
        // fields: 0 is the slot number, 1 field 84, 2 field 91, 3 field 85, 4 field 86, 5 field
        // 87, 6 field 88, 7 field 89, 8 field 90, 9 field 92, 10 field 93, 11 field 103, and 12
        // and 13 the first and second parts of field 102.
        cols = new EclipseTableColumn[14];
        cols[0] = TableColumnFactory.createNumberColumn("ID", 0, 0, true, 4);
        cols[0].setEditable(false);

        cols[1] = TableColumnFactory.createDateColumn("Reported Date", false, 8);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Problem", false, 20);
        cols[3] = TableColumnFactory.createInputTableColumn("Reported By",new Validation("S:VERF.USER.ID", "MCU"), -1, false, false, true, 8);
        cols[4] = TableColumnFactory.createInputTableColumn("Assigned To", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), -1, true, false, false, 8);
        cols[5] = TableColumnFactory.createInputTableColumn("Status", new Validation("", ""), -1, true, false, false, 5);

        cols[6] = TableColumnFactory.createDateColumn("Expected Date", false, 8);
        cols[7] = TableColumnFactory.createCheckBoxColumn("Fixed", true, 5);
        cols[8] = TableColumnFactory.createCheckBoxColumn("Signed Off", true, 6);
        cols[9] = TableColumnFactory.createReadOnlyColumn("Q/A Notes", false, 20);
        cols[10] = TableColumnFactory.createReadOnlyColumn("Solution", false, 20);

        cols[11] = TableColumnFactory.createReadOnlyColumn("Location", false, 15);
        cols[12] = TableColumnFactory.createReadOnlyColumn("Status", false, 15);
        cols[13] = TableColumnFactory.createCheckBoxColumn("Non-Issue", false, 8);

        //   create views
        TableView views[] = null;

        // Each view lists model column indexes in display order. A view's position in this array
        // is the value kept in current_view, saved on close and used by the double-click switch
        // and by doPrint.
        views = new TableView[6];
        views[0] = new TableView("Problem", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8});
        views[1] = new TableView("Q/A Notes", new int[]{0, 1, 9, 3, 4, 5, 6, 7, 8});
        views[2] = new TableView("Solution", new int[]{0, 1, 10, 3, 4, 5, 6, 7, 8});
        views[3] = new TableView("Problem/QA Notes", new int[]{ 0, 1, 2, 9, 7, 8 });
        views[4] = new TableView("Problem/Solution", new int[]{ 0, 1, 2, 10, 7, 8 });
        views[5] = new TableView("Location/Status", new int[]{0, 1, 2, 3, 11, 12, 13, 7, 8});

        view_manager = new DefaultViewManager(cols, views, parent_content_pane);

        // The subclass routes row deletion through doDeleteRow, so the log is cleared first and
        // changed is set only when a row was removed. It also sends the table's print action to
        // doPrint and records the new view index in current_view on every view change.
        table = new EclipseTable(view_manager, true, true)
        {
            public void deleteRow(int row)
            {
                if(doDeleteRow(row))
                {
                    super.deleteRow(row);
                    changed = true;
                }
            }

            public void printTable()
            {
                doPrint();
            }

            public void tableViewChanged(TableViewChangeEvent e)
            {
                super.tableViewChanged(e);
                current_view = e.getNewView();
            }
        };

        // What a double-click does depends on the active view and the model column clicked. In
        // views 0 to 2, Assigned To (4) opens the assignment dialog and any other column opens
        // that view's text editor. In views 3 to 5 only the text columns (2, 9 or 10) react, and
        // clicks elsewhere do nothing.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                {
                    switch(current_view){
                    case 0:
                        int row = table.getSelectedRow();
                        if (row < 0)
                            return;
                        // The clicked column is converted to a model index, so the test still
                        // finds Assigned To after the user has reordered the columns.
                        if (table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())) == 4)
                            editAssignment();
                        else
                            editProblem(row);
                        break;
                    case 1:{
                        if(table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())) == 4)
                            editAssignment();
                        else
                            editQANotes();
                        break;
                        }
                    case 2:
                        {
                        if(table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())) == 4)
                            editAssignment();
                        else
                            editSolution();
                        break;
                    }
                    case 3:
                        {
                        if (table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())) == 9)
                            editQANotes();
                        else if (table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())) == 2)
                        {
                            int row3 = table.getSelectedRow();
                            if (row3 < 0)
                                return;
                            editProblem(row3);
                        }
                        break;
                    }
                    case 4:
                        {
                        if(table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())) == 10)
                            editSolution();
                        else if (table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())) == 2)
                        {
                            int row4 = table.getSelectedRow();
                            if (row4 < 0)
                                return;
                            editProblem(row4);
                        }
                        break;
                    }
                    case 5:
                        {
                        if (table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())) == 2)
                        {
                            int row5 = table.getSelectedRow();
                            if (row5 < 0)
                                return;
                            editProblem(row5);
                        }
                        break;
                    }
                    }
                }
            }
        });

        // The editability verifier lets verifyEditability decide per cell, and the input change
        // listener sends committed cell edits to inputValueChanged.
        table.setSaveSettingsEnabled(true);
        table.setEditabilityVerifier(this);
        table.setNewOk(false);
        table.addTableInputChangeListener(this);

        default_popup_item = new EMenuItem("Problem");
        default_popup_item.addActionListener(this);
        table.addPopupItem(default_popup_item, false, false);
        table.addPopupItem("Assignment", this, true, false);
        table.addPopupItem("Q/A Notes", this, false);
        table.addPopupItem("Solution", this, false);

        table.setVisibleRowCount(12);
        // Selection changes drive valueChanged, which refreshes the image indicator and the parent
        // pane's active IDs.
        table.getSelectionModel().addListSelectionListener(this);
        parent_pane.addViewOnlyComponent(table);
    }

    /**
     * Combines the row's own IMAGE_FLAGS value with the parent pane's flag, so the image indicator
     * is on when either the revision or the tracker has images. ACTIVE_ID gets the bare log ID and
     * ENTITY_ID the text of log field 19.
     */
    public void valueChanged(ListSelectionEvent e) {
        int row = table.getSelectedRow();
        if (row >= 0) {
            row_has_images = Tools.uniBoolean(table.getAdditionalData("IMAGE_FLAGS", row));
            parent_has_images = parent_pane.hasImagesAttached();
            show_image_flag = row_has_images || parent_has_images;
            fireImageAction(show_image_flag);

            String tracker_id = new String( tracking_log.getID() );
            // display compacts the rows, so a row number can differ from its slot: with slot 2
            // cleared, the second row shows slot 3. row + 1 is the 1-based row number passed to
            // findTrueRevArrayLocation. The slot it returns is padded by Tools.padRight to three
            // characters with '0' and appended to the log ID after a dot.
            String rev_id = tracking_log.getID() + "." + Tools.padRight( "" + tracking_log.findTrueRevArrayLocation(row + 1), '0', 3 );
            parent_pane.setActiveID( "TRACKER_ID", rev_id );
            parent_pane.setActiveID( "ENTITY_ID", tracking_log.getField(19).toString() );
            parent_pane.setActiveID( "ACTIVE_ID", tracker_id );
        }
    }

    /**
      * Attempt to delete given row from tracking log.
      */
    protected boolean doDeleteRow(int row)
    {
        // Only rows with an ID can be deleted, and an assigned revision is refused with a message.
        // Deletion clears fields 84 to 93 at the slot instead of removing the slot, so the slot
        // numbers of later revisions do not shift, and display then skips the slot because field
        // 84 is empty. Returns true only after the user confirms, which is what lets the table
        // remove the row.
        if( !table.getIDValueAt( row, 0 ).equals( "" ) )
        {
            if (!table.getIDValueAt(row, 4).equals("")) {
                EclipseOptionPane.showErrorMessage("doDeleteRow1",parent_pane, "This revision has been assigned to " + table.getIDValueAt(row, 4) + " . You can not delete it !");
                return false;
            }
            int pos = tracking_log.findTrueRevArrayLocation(row + 1);
            if (pos < 1)
                return false;
            int op = EclipseOptionPane.showConfirmDialog("doDeleteRow2",parent_pane, "Are you sure you want to delete this revision?", this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION)
                return false;
            for (int i = 84; i <= 93; i++)
                tracking_log.setField(i, pos, "");
            return true;
        }
        return false;
    }

    /**
      * Verify editability of "Reported By", "Fixed" and "Signed Off" columns
      */
    public boolean verifyEditability(int row, int col)
    {
        // A view-only log locks every cell. Signed Off (8) stays editable once checked, so it can
        // be cleared. While unchecked it opens only if Fixed (7) is checked, so with both
        // unchecked the cell is read-only. Otherwise Reported By (3) and Fixed (7) are editable,
        // and every other column is not.
        if (tracking_log.isViewOnly())
            return false;
        if (col == 8) { // Signoff
            if (!Tools.uniBoolean(table.getIDValueAt(row, col)))
                return Tools.uniBoolean(table.getIDValueAt(row, 7));
            return true;
        }
        if (col == 3 || col ==7)
            return true;
        return false;
    }

    /**
     * Switches multiline rendering on the Problem, Q/A Notes and Solution columns. It then fires a
     * view change from the current view to itself, so the table rebuilds its columns with the new
     * renderers without changing the view.
     */
    private void setCellRenderer(boolean expanded)
    {
        cols[10].setMultiline(expanded);
        cols[9].setMultiline(expanded);
        cols[2].setMultiline(expanded);

        EclipseTableColumnModel model = (EclipseTableColumnModel)table.getColumnModel();
        model.refreshMultilineColumns( cols );
        table.tableViewChanged(new TableViewChangeEvent(this, current_view, current_view ));
    }

    /**
     * Rebuilds the table from the log. Slots run from 1 to the count stored in field 94, and a
     * slot becomes a row only when its field 84 is non-empty, so cleared slots leave no gap. The
     * ID column carries the slot number i rather than the row index. Example: a count of 3 with
     * slot 2 cleared gives two rows, with IDs 1 and 3.
     */
    private void display(boolean expanded)
    {
        table.clearTable();
        setCellRenderer(expanded);

        EDynArray data = new EDynArray();
        int ct = tracking_log.getField(94).toInt();
        int index = 0;
        for (int i=1; i<=ct; i++) {
            if(!tracking_log.getField(84, i).toString().equals("")) {
                index ++;
                data.set(index, 1, Integer.toString(i));
                data.set(index, 2, tracking_log.getField(84).get(1, i));
                // Synopsis mode takes only the first sub-part of a text field (subvalue index 1),
                // while expanded mode takes the whole value passed through Tools.lower. The same
                // choice is made for Q/A Notes and Solution below.
                if (!expanded)
                    data.set(index, 3, tracking_log.getField(91).get(1, i, 1));
                else
                    data.set(index, 3, Tools.lower(tracking_log.getField(91).get(1, i)));
                data.set(index, 4, tracking_log.getField(85).get(1, i));
                data.set(index, 5, tracking_log.getField(86).get(1, i));
                data.set(index, 6, tracking_log.getField(87).get(1, i));
                data.set(index, 7, tracking_log.getField(88).get(1, i));
                data.set(index, 8, tracking_log.getField(89).get(1, i));
                data.set(index, 9, tracking_log.getField(90).get(1, i));
                if (!expanded) {
                    data.set(index, 10, tracking_log.getField(92).get(1, i, 1));
                    data.set(index, 11, tracking_log.getField(93).get(1, i, 1));
                }
                else
                {
                    data.set(index, 10, Tools.lower(tracking_log.getField(92).get(1, i)));
                    data.set(index, 11, Tools.lower(tracking_log.getField(93).get(1, i)));
                }
                // Attributes 12 to 14 fill Location and the two parts of field 102, matching model
                // columns 11 to 13.
                data.set(index,  12, tracking_log.getField(103).get(1, i));
                data.set(index,  13, tracking_log.getField(102).get(1, i, 1));
                data.set(index,  14, tracking_log.getField(102).get(1, i, 2));
            }
        }
        // getImages, not display, loads the rows into the table, so a failed image lookup still
        // shows the data.
        getImages(data);
    }

    /**
     * Sends the log ID and the list of displayed slot numbers to the host subroutine. Its third
     * argument returns flags that setData stores for each row as the IMAGE_FLAGS additional data.
     */
    private void getImages(EDynArray tableData) {
        EDynArray rev_ids = new EDynArray();
        // Revision slots are taken from column 1 of the rows about to be shown, since the table
        // was cleared just before in display.
        for (int i = 0; !tableData.get(i + 1, 1).toString().equals(""); i++)
            rev_ids.set(1, i + 1, tableData.get(i + 1, 1).toString());
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.TRACKER.REV.IMGS", 3);
        sub.setArg(0, tracking_log.getID());
        sub.setArg(1, rev_ids);
        try {
            sub.call();
            EDynArray idata = new EDynArray(sub.getArg(2));
            table.setData(tableData, true, "IMAGE_FLAGS", idata);
            // If a row is selected after the reload, the image indicator is recomputed as in
            // valueChanged, since the flags have just been replaced.
            int row = table.getSelectedRow();
            if (row > -1) {
                row_has_images = Tools.uniBoolean(table.getAdditionalData("IMAGE_FLAGS", row));
                parent_has_images = parent_pane.hasImagesAttached();
                show_image_flag = row_has_images || parent_has_images;
                fireImageAction(show_image_flag);
            }
        } catch( Exception ex ) {
            // On failure the rows are still loaded, but without IMAGE_FLAGS data.
            LOGGER.error("Failed to complete call to subroutine JAVA.GET.TRACKER.REV.IMGS.", ex);
            table.setData(tableData);
        }
    }

    /**
      * Get next available revision ID.
      */
    public String getNextRevisionID()
    {
        // Returns an empty string when the subroutine call fails, and addNewProblem stops on that.
        String id = "";
        EclipseSubroutine sub = new EclipseSubroutine("JT.REVISION.GET.NEXT.ID",2);
        sub.setArg(0, tracking_log.getID());
        try
        {
            sub.call();
            id = sub.getArg(1);
        }
        catch( Exception ex )
        {
            LOGGER.error("Failed to complete call to subroutine JT.REVISION.GET.NEXT.ID.", ex);
        }
        return id;
    }

    /**
      * Keep a copy of the changed log and clear the changed flag.
      */
    protected void save()
    {
        // Replaces temp_log with a fresh clone of tracking_log, so it keeps the state of this save
        // while later edits change tracking_log; nothing happens when changed is false.
        if(changed)
        {
            temp_log = (TrackingLog)tracking_log.clone();
            changed = false;
        }
    }

    /**
     * Stores the current view index and the expanded flag ("1" or empty) under a per-user
     * WORK.MISC key that displayInformation reads back, and saves the table's screen settings. If
     * revisions changed, the user may record an append on the main tracker. Either way changed is
     * cleared, and closing is always allowed.
     */
    public boolean windowCloseAllowed()
    {
        EDynArray data = new EDynArray();
        data.set(1, "" + current_view);
        String s = "";
        if (expand_item.isSelected())
            s = "1";
        data.set(2, s);
        Tools.writeRecord("WORK.MISC", "JOB.TRACKING.REVISION.VIEW.DATA~" + EclipseSession.getUserID(), data);

        table.saveScreenSettings();
        if(changed)
        {
            int pos = EclipseOptionPane.showConfirmDialog("windowCloseAllowed",parent_pane, "Revisions have been changed. Do you want to make an append to the main tracker?", this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if(pos == EclipseOptionPane.YES_OPTION)
            {
                CallTrackingAppend app = new CallTrackingAppend(tracking_log);
                app.display(-1);
                EclipseWindowController.showDialog(parent_pane, app,true);
            }
            changed = false;
        }
        return true;
    }

    public TrackingLog getLog()
    {
        return tracking_log;
    }

    /**
     * Dispatches on the action command from menus, popup items and the table. The view check items
     * are recognised by their source type. Switching between them redisplays in the chosen mode
     * and restores the sort afterwards, because display clears and reloads the table.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if(cmd.equals("Save"))
        {
            save();
        }
        else if (cmd.equals("Problem")) {
            int row = table.getSelectedRow();
            if (row < 0)
                return;
            editProblem(row);
        }
        else if (cmd.equals("Q/A Notes")) {
            editQANotes();
        }
        else if (cmd.equals("Solution")) {
            editSolution();
        }
        else if (e.getSource() instanceof ECheckBoxMenuItem){
            TableSortDescriptor sort = table.getSort();
            display(expand_item.isSelected());
            table.setSort(sort);
        }
        else if (cmd.equals("Print")) {
            doPrint();
        }
        else if (cmd.equals("Assignment")) {
            editAssignment();
        }
    }

   /**
    * Print all or selected IDs.
    */
    public void doPrint()
    {
        // The dialog defaults to Selected IDs only when more than one row is selected. It defaults
        // to Portrait for views 0 to 2 and Landscape for views 3 to 5. An empty result or CANCEL
        // aborts.
        int[] rows = table.getSelectedRows();
        String id = "";
        if(rows != null && rows.length > 1)
            id = "Selected IDs";
        else
            id = "All";
        String format = "Landscape";
        if( current_view < 3 )
            format = "Portrait";
        RevisionPrintDialog rev_print = new RevisionPrintDialog(id, format);
        String s = EclipseWindowController.showDialog(parent_pane, rev_print, true);

        EDynArray sel_ids = new EDynArray();
        if(s.equals("") || s.equals(CANCEL))
            return;
        // Choosing Selected IDs with nothing selected is refused. Otherwise the ID column of each
        // chosen row, or of every row, is collected into sel_ids.
        if(rev_print.getType().equals("Selected IDs"))
        {
            if(rows == null || rows.length < 1)
            {
                EclipseOptionPane.showErrorMessage("doPrint",parent_pane, "Please select rows to print");
                return;
            }
            for(int i = 0; i < rows.length; i++)
                sel_ids.set(-1, table.getIDValueAt(rows[i], 0));
        }
        else
        {
            for(int i = 0; i < table.getRowCount(); i++)
                sel_ids.set(-1, table.getIDValueAt(i, 0));
        }
        String print_format = rev_print.getFormat();
        // Argument 0 is the 1-based view number, 1 the log ID, 2 the ID list and 3 the whole log,
        // and argument 5 is "1" for landscape. The subroutine returns a document ID in argument 4,
        // which is printed as one non-blocking copy in the chosen orientation.
        EclipseSubroutine sub = new EclipseSubroutine("JOB.TRACKING.REV.PRINT", 6);
        sub.setArg( 0, view_manager.getView() + 1 );
        sub.setArg( 1, tracking_log.getID() );
        sub.setArg( 2, sel_ids );
        sub.setArg( 3, tracking_log.getEDynArray() );
        if (print_format.equals("Landscape"))
            sub.setArg( 5, "1" );
        try
        {
            sub.call();
            String doc_id = sub.getArg(4);
            ReportPrintJob job = new ReportPrintJob(doc_id);
            job.setBlockOnPrint(false);
            job.setCopies(1);
            job.setPageLength(0);
            job.setDeleteDocument("1");
            if( print_format.equals("Landscape") )
                job.setOrientation("Landscape");
            else
                job.setOrientation("Portrait");
            job.print(parent_pane);
        }
        catch( Exception ex )
        {
            LOGGER.error("Failed to complete call to subroutine JOB.TRACKING.REV.PRINT.", ex);
        }
    }
    /**
      *Creates assignment form for the selected revision.
     */
    public void editAssignment()
    {
        // Works on the selected row and needs an ID. Any dialog result except CANCEL copies the
        // chosen user, expected date and status into model columns 4, 6 and 5 and into log fields
        // 86, 88 and 87 at the row's slot, the same mapping display uses.
        int row = table.getSelectedRow();
        if (row < 0)
            return;

        String revision = table.getIDValueAt(row, 0);
        if (revision.equals(""))
            return;

        String assigned_id = table.getIDValueAt(row, 4);
        if (assigned_id.equals(""))
            assigned_id = null;

        CallTrackingAssign assign = new CallTrackingAssign(tracking_log, revision, "");
        String s = EclipseWindowController.showDialog(parent_pane,assign, true);
        int pos = tracking_log.findTrueRevArrayLocation(row + 1);
        if(!s.equals(CANCEL))
        {
            table.setValueAtAbsolute(assign.getAssignedUser(), row, 4, false);
            table.setValueAtAbsolute(assign.getExpectedDate(), row, 6, false);
            table.setValueAtAbsolute(assign.getAssignedStatus(), row, 5, false);

            tracking_log.setField( 86, pos, assign.getAssignedUser() );
            tracking_log.setField( 88, pos, assign.getExpectedDate() );
            tracking_log.setField( 87, pos, assign.getAssignedStatus() );
            changed = true;
        }
    }

    /**
      * OVERRIDDEN: displayInformation
      */

    public void displayInformation()
    {
        // The body runs only on the first call; initial_display is cleared at the end. A record
        // saved by windowCloseAllowed restores the view index (a negative value becomes 0) and the
        // expanded flag. Without a record, view 0 and the menu defaults apply.
        if (!initial_display)
            return;
        EDynArray u = Tools.readRecord("WORK.MISC", "JOB.TRACKING.REVISION.VIEW.DATA~" + EclipseSession.getUserID());
        if(u == null)
            current_view = 0;
        else
        {
            current_view = Tools.uniInt(u.get(1));
            if (current_view < 0)
                current_view = 0;
            view_manager.setView(current_view);
            expand_item.setSelected(Tools.uniBoolean(u.get(2)));
        }
        display(expand_item.isSelected());
        // If no row matches init_revision, nothing is selected. The field is cleared either way,
        // so later calls do not reselect it. Without an initial revision, the first row is
        // selected when there are rows.
        if (init_revision != null) {
            for (int i = 0; i < table.getRowCount(); i++)
                if (init_revision.equals(table.getIDValueAt(i, 0)))
                {
                    table.selectCellAt(i, 0);
                    break;
                }
            init_revision = null;
        }
        else if (table.getRowCount() > 0)
            table.selectCellAt(0, 0);
        setInitialActiveIDs();
        initial_display = false;
    }

    /**
     * Sets the same IDs as valueChanged for a selected row. With no selection, TRACKER_ID falls
     * back to the bare log ID, so the parent pane always gets all three IDs.
     */
    private void setInitialActiveIDs() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            String tracker_id = new String( tracking_log.getID() );
            String rev_id = tracking_log.getID() + "." + Tools.padRight( "" + tracking_log.findTrueRevArrayLocation(row + 1), '0', 3 );
            parent_pane.setActiveID( "TRACKER_ID", rev_id );
            parent_pane.setActiveID( "ENTITY_ID", tracking_log.getField(19).toString() );
            parent_pane.setActiveID( "ACTIVE_ID", tracker_id );
        } else {
            parent_pane.setActiveID( "TRACKER_ID", tracking_log.getID() );
            parent_pane.setActiveID( "ENTITY_ID", tracking_log.getField(19).toString() );
            parent_pane.setActiveID( "ACTIVE_ID", tracking_log.getID() );
        }
    }

    /**
     * Uses the parent pane's class name rather than this class's name.
     */
    public String getScreenID()
    {
        return parent_pane.getClass().getName();
    }

    /**
     * Upon change to any of the columns, notify the tracking log of the change.
     */
    public void inputValueChanged(TableInputChangeEvent e)
    {
        // Writes a changed editable cell to its log field at the row's slot: Reported By to 85,
        // Fixed to 89, Signed Off to 90. Each path that returns early first puts the old value
        // back with setValueAtAbsolute and leaves changed untouched.
        int row = e.getRow();
        int col = e.getColumn();
        String new_id = e.getNewID();
        int pos = tracking_log.findTrueRevArrayLocation(row + 1);
        if(pos < 0)
            return;
        switch(col){
        case 3 :
            tracking_log.setField(85, pos, new_id);
            break;
        case 7:
            // The loop body runs at most once, because every path ends in break or return; break
            // is used to skip the remaining steps.
            while (true) {
                // Changing Fixed first requires the current user to be the assignee. Otherwise
                // RevAssignmentConfirm asks who the revision is assigned to. An empty answer
                // restores the old value, and a named user becomes the assignee in column 4 and
                // field 86.
                if (!EclipseSession.getUserID().equals(table.getIDValueAt(row, 4))) {
                    String s = EclipseWindowController.showDialog(parent_pane, new RevAssignmentConfirm(), true);
                    if (s.equals("")) {
                        table.setValueAtAbsolute(e.getOldID(), row, col, false);
                        return;
                    }
                    table.setValueAtAbsolute(s, row, 4, false);
                    tracking_log.setField(86, pos, s);
                }
                // When Fixed is being set, the solution editor reopens until field 93 (Solution)
                // has text, and a false result from editSolution reverts the checkbox. Example:
                // the user answers OK or NO CHANGE while the solution is still empty, field 93
                // stays empty, and the dialog opens again.
                while(Tools.uniBoolean(new_id)) {
                    boolean b = editSolution();
                    if (!b) {
                        table.setValueAtAbsolute(e.getOldID(), row, col, false);
                        new_id = e.getOldID();
                        return;
                    }
                    if(!tracking_log.getField(93, pos).toString().equals(""))
                        break;
                }
                // With an assignee, checking Fixed asks whether to complete that user's
                // assignment. Yes stores the value in field 89 and marks the assignment complete;
                // No restores the old value. With no assignee, the user is asked for one, which
                // goes to field 86 and column 4 along with field 89, and no assignment is
                // completed.
                if (Tools.uniBoolean(new_id)) {
                    String user_id = table.getIDValueAt(row, 4);
                    if (user_id.equals("")) {
                        InputField field = new InputField("", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), -1, true);
                        field.setPreferredWidth(10);
                        field.setValue(EclipseSession.getUserID());
                        EDynArray u = EclipseOptionPane.showInputDialog("inputValueChanged1",parent_pane, "Please enter user ID that this revision is assigned to ", field);
                        user_id = u.get(1, 1, 1).toString();
                        if (user_id.equals("")) {
                            table.setValueAtAbsolute(e.getOldID(), row, col, false);
                            return;
                        }
                        tracking_log.setField(86, pos, user_id);
                        table.setValueAtAbsolute(user_id, row, 4, false);
                        tracking_log.setField(89, pos, new_id);
                        break;
                    }
                    int opt = EclipseOptionPane.showConfirmDialog("inputValueChanged2",parent_pane,
                                               "Do you want to complete the assignment for " + table.getIDValueAt(row, 4) + " now?", this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
                    if (opt == EclipseOptionPane.YES_OPTION) {
                        tracking_log.setField(89, pos, new_id);
                        completeAssignment(table.getIDValueAt(row, 4), table.getIDValueAt(row, 0), false);
                        break;
                    }
                    table.setValueAtAbsolute(e.getOldID(), row, col, false);
                    break;
                }
                // Clearing Fixed asks whether to flag the revision as uncompleted. Yes stores the
                // value and clears the assignment's completed date through completeAssignment with
                // undo set; No restores the checkbox.
                int op = EclipseOptionPane.showConfirmDialog("inputValueChanged3",parent_pane, "Do you want to flag the revision as uncompleted?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
                if (op == EclipseOptionPane.YES_OPTION) {
                    tracking_log.setField(89, pos, new_id);
                    completeAssignment(table.getIDValueAt(row, 4), table.getIDValueAt(row, 0), true);
                    break;
                }
                table.setValueAtAbsolute(e.getOldID(), row, col, false);
                break;
            }
            break;
        case 8 :
            // Signing off a revision reported by someone else needs an explicit confirmation, and
            // answering No restores the old value.
            if(!EclipseSession.getUserID().equals(table.getIDValueAt(row, 3))) {
                int op = EclipseOptionPane.showConfirmDialog("inputValueChanged4",parent_pane,
                                                     "This revision is not reported by you. Do you want to continue signing it off?", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                if (op == EclipseOptionPane.NO_OPTION)
                {
                    table.setValueAtAbsolute(e.getOldID(), row, col, false);
                    return;
                }
            }
            tracking_log.setField(90, pos, new_id);
            break;
        }
        changed = true;
    }

    /**
     * The next revision ID is also used as the slot number. After OK, field 94 is set to that ID
     * so that display's loop reaches the new slot (for ID 7 it scans slots 1 to 7). Filling field
     * 84 with the reported date makes the slot visible. The new row is then selected, and
     * setInitialActiveIDs runs only when no row carries the new ID.
     */
    public void addNewProblem()
    {
        String id = getNextRevisionID();
        if (id.equals(""))
            return;
        int pos = Tools.uniInt(id);
        String reported_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
        String user_id = EclipseSession.getUserID();
        NewRevisionDialog newrev = new NewRevisionDialog(pos, tracking_log, 2, true);
        String s = EclipseWindowController.showDialog(parent_pane, newrev, true);
        if (s.equals("OK"))
        {
            tracking_log.setField(94, id);
            tracking_log.setField(84, pos, reported_date);
            tracking_log.setField(85, pos, user_id);
            changed = true;
            display(expand_item.isSelected());
            for(int i = 0; i < table.getRowCount(); i++) {
                if(id.equals(table.getIDValueAt(i, 0))) {
                    table.selectCellAt(i, 0);
                    return ;
                }
            }
            setInitialActiveIDs();
        }
    }

    /**
     * Opens the revision dialog in mode 2 for the row's slot. On OK with an editable log, the
     * table is redisplayed and the same row index is reselected at the Problem column.
     */
    protected void editProblem(int row)
    {
        String rev_id = table.getIDValueAt(row, 0);
        if (rev_id.equals(""))
            return;
        int pos = tracking_log.findTrueRevArrayLocation(row + 1);
        if (pos < 1)
            return;
        NewRevisionDialog revd = new NewRevisionDialog(pos, tracking_log, 2, false);
        String s = EclipseWindowController.showDialog(parent_pane,revd, true);
        if(s.equals(OK) && !tracking_log.isViewOnly())
        {
            changed = true;
            display(expand_item.isSelected());
            table.selectCellAt( row, 2 );
        }
    }

    /**
     * Q/A Notes live in field 92; the text passes through Tools.raise before editing and through
     * Tools.lower when saved. The log is written only when the text differs, but the cell is
     * refreshed on any OK: full text in expanded mode, first part in synopsis mode. A view-only
     * log opens the dialog read-only and ignores the result.
     */
    protected void editQANotes()
    {
        int row = table.getSelectedRow();
        if (row < 0)
            return;
        int pos = tracking_log.findTrueRevArrayLocation(row + 1);
        if (pos < 0)
            return;
        String text = Tools.raise(tracking_log.getField(92, pos));
        TextAreaDialog dialog = new TextAreaDialog("editQANotes","Q/A Notes", 6, 65, tracking_log.isViewOnly());
        dialog.setFont(EclipseFontManager.getEclipseMonoSpacedFont().deriveFont(Font.PLAIN));
        dialog.setUseTabs(true);
        dialog.setID(text);
        String s = EclipseWindowController.showDialog(parent_pane,dialog,true);
        if(s.equals(OK) && !tracking_log.isViewOnly())
        {
            String id = dialog.getID();
            if(!id.equals(text))
            {
                tracking_log.setField(92, pos, Tools.lower(id));
                changed = true;
            }
            if (expand_item.isSelected())
                table.setValueAtAbsolute(Tools.lower(id, 2), row, 9, false);
            else
                table.setValueAtAbsolute(new EDynArray(id).get(1, 1, 1), row, 9, false);
        }
    }

    /**
     * Returns true when the dialog answers OK on an editable log or answers NO CHANGE, and false
     * otherwise; inputValueChanged relies on this to decide whether Fixed may stay checked. On OK
     * the Solution, Location, Status and Non-Issue cells are refreshed from fields 93, 103 and the
     * two parts of 102.
     */
    protected boolean editSolution()
    {
        int row = table.getSelectedRow();
        if (row < 0)
            return false;
        int pos = tracking_log.findTrueRevArrayLocation(row + 1);
        if(pos < 1)
            return false;
        NewRevisionDialog revd = new NewRevisionDialog(pos, tracking_log, 1, false);
        String s = EclipseWindowController.showDialog(parent_pane,revd, true);
        if(s.equals(OK) && !tracking_log.isViewOnly())
        {
            changed = true;
            table.setValueAtAbsolute(tracking_log.getField(93, pos).toString(), row, 10, false);
            table.setValueAtAbsolute(tracking_log.getField(103, pos).toString(), row, 11, false);
            table.setValueAtAbsolute(tracking_log.getField(102, pos, 1).toString(), row, 12, false);
            table.setValueAtAbsolute(tracking_log.getField(102, pos, 2).toString(), row, 13, false);
            return true;
        }
        else if(s.equals("NO CHANGE"))
            return true;
        return false;
    }

    /**
      * Mark the assignment as complete for the table row
      */
    private void completeAssignment(String user_id, String rev_id, boolean undo)
    {
        // The assignment record key is the log ID, a dot and the table's revision ID padded to
        // three characters with '0', the same form valueChanged builds from the slot.
        String id = tracking_log.getID() + "." + Tools.padRight(rev_id, '0', 3);
        UDAssign log = new UDAssign(id);
        EDynArray users = new EDynArray(log.getField(UDAssign.USER, 0));
        EDynArray stages = new EDynArray(log.getField(UDAssign.STAGE, 0));
        int ct = users.dcount(1);
        // Removes every stage whose user differs from user_id. Walking from the last index down
        // keeps the remaining indexes aligned with users, which is never shortened. Example: users
        // A, B, A with stages S1, S2, S3 and user A leave S1 and S3.
        for (int i = ct; i >= 1; i--) {
            if (!users.toString(1, i).equals(user_id)) {
                stages.delete(1, i);
            }
        }
        String stage = "";
        // When more than one stage matches, the user picks one from a menu that reopens until a
        // choice is made. With one stage or none, the list is used as it stands.
        if (stages.dcount(1) > 1) {
            MenuTableDialog mtd = new MenuTableDialog(parent_pane, "Stage", stages, stages);
            while (stage.equals("")) {
                mtd.showDialog();
                stage = mtd.getSelectedID();
            }
        }
        else
            stage = stages.toString();

        // Completing stamps today's date as the completed date and then opens the CallTrackingUET
        // dialog for the revision. Undo clears the date and opens nothing.
        log.setGen(user_id, stage);
        if(undo)
            log.setField(UDAssign.COMPLETED_DATE, "");
        else
            log.setField(UDAssign.COMPLETED_DATE, ToolsDateTime.convertDateJavaToEclipse(new Date()));

        log.update( parent_pane, false );
        if(!undo) {
            String tkid = tracking_log.getID() + "." + Tools.padRight(rev_id, '0', 3);
            EclipseWindowController.showDialog(parent_pane, new CallTrackingUET(tkid, true), true);
        }
    }

    /**
     * Registered listeners receive the REV_HAS_IMAGES and REV_NO_IMAGE commands sent by
     * fireImageAction.
     */
    public synchronized void addActionListener(ActionListener l)
    {
        listenerList.add (ActionListener.class, l);
    }

    public synchronized void removeActionListener(ActionListener l)
    {
        listenerList.remove (ActionListener.class, l);
    }

    protected void fireActionPerformed(String action_command)
    {
        Object[] listeners = listenerList.getListenerList();
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action_command);
        // EventListenerList keeps class and listener pairs in one flat array, so the loop steps by
        // two from the last pair and notifies listeners in reverse order of registration.
        for(int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if(listeners[i] == ActionListener.class)
                ((ActionListener)listeners[i + 1]).actionPerformed(e);
        }
    }

    protected void fireImageAction(boolean has_image) {
        if (has_image)
            fireActionPerformed("REV_HAS_IMAGES");
        else
            fireActionPerformed("REV_NO_IMAGE");
    }

    protected EventListenerList listenerList = new EventListenerList();
    protected EclipseTable table;
    protected JLabel     tracker_label;
    /**
     * tracking_log is the live log that every edit writes to; temp_log is the clone taken in
     * setTrackingLog and replaced in save.
     */
    protected TrackingLog tracking_log,temp_log;
    /**
     * Set by each edit that writes to the log or removes a row; cleared by save and by
     * windowCloseAllowed.
     */
    protected boolean changed;
    protected DefaultViewManager view_manager;
    protected ECheckBoxMenuItem expand_item;
    protected ECheckBoxMenuItem sypnosis_item;
    private String init_revision;
    protected EMenuItem default_popup_item;
    public static final String OK = "OK", CANCEL = "CANCEL";
    /**
     * Index into the views array built in createTable, kept current by the table's
     * tableViewChanged override and saved per user on close.
     */
    private int current_view = 0;
    private EclipseTableColumn[] cols;
    private ContentPane parent_pane;
    private EMenu[] menus;
    /**
     * initial_display limits displayInformation to one run. The image flags hold the values last
     * computed for the selected row and the parent pane.
     */
    private boolean initial_display = true, row_has_images = false, parent_has_images = false, show_image_flag = false;
    private static final Logger LOGGER = Logger.getLogger(CallTrackingRevision.class);

    /**
     * Modal dialog that asks whether to print all or selected IDs and in which orientation. Both
     * fields offer fixed choice lists and are prefilled with the defaults from doPrint. OK is
     * refused while either field is empty.
     */
    private class RevisionPrintDialog extends ContentPane
    {
        public RevisionPrintDialog(String print_type, String print_format)
        {
            this.print_type = print_type;
            this.print_format = print_format;
        }

        public void initContent()
        {
            print_type_field = new InputField("",new DataValidation(",All,Selected IDs"), -1, true);
            print_format_field = new InputField("",new DataValidation(",Portrait,Landscape"), -1, true);
            print_type_field.setPreferredWidth(12);

            InputPanel p = new InputPanel();
            p.add("Print All or Selected IDs", print_type_field);
            p.add("Page Orientation", print_format_field);

            //button panel
            JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
            bp.add(new EButton("", "OK", 'O', this));
            bp.add(new EButton("", "Cancel", 'C', this));

            setLayout(new BorderLayout());
            add(p, BorderLayout.CENTER);
            add(bp, BorderLayout.SOUTH);

            setTitle("Tracker Revision Printing");
            print_type_field.setValue(print_type);
            print_format_field.setValue(print_format);
        }

        public String getType()
        {
            return print_type_field.getID();
        }

        public String getFormat()
        {
            return print_format_field.getID();
        }

        public void actionPerformed(ActionEvent e)
        {
            if( e.getActionCommand().equals( "Cancel" ) )
            {
                ret_val = "CANCEL";
                closeWindow();
            }
            else if(e.getActionCommand().equals("OK"))
            {
                if(getType().equals(""))
                {
                    showMessage("Please enter print type");
                    print_type_field.requestFocus();
                }
                else if( getFormat().equals("") )
                {
                    showMessage("Please enter print format");
                    print_format_field.requestFocus();
                }
                else
                {
                    ret_val = "OK";
                    closeWindow();
                }
            }
        }

        public String getReturnValue()
        {
            return ret_val;
        }

        /**
         * Stays empty until OK or Cancel sets it, and doPrint aborts on an empty result as well as
         * on CANCEL.
         */
        private String ret_val = "";
        private String print_type, print_format;
        private InputField print_type_field, print_format_field;
    }

    /**
     * Asks which user the revision is assigned to, prefilled with the current user. OK with an
     * empty field shows an error and keeps the dialog open. OK returns the entered ID and Cancel
     * returns an empty string, which inputValueChanged treats as a refusal.
     */
    private class RevAssignmentConfirm extends ContentPane
    {
        public RevAssignmentConfirm()
        {
            super("Assignment Confirmation");
        }

        public void initContent()
        {
            assign_user = new InputField("", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), -1, true);
            assign_user.setValue(EclipseSession.getUserID());
            assign_user.setPreferredWidth(15);

            JPanel p = new JPanel(new GridBagLayout());
            GridBagConstraints gc = Tools.createConstraints();
            // The two message labels span both grid columns. The label and field below share one
            // row, and only the field takes extra width.
            gc.gridx = 0; gc.gridy = 0; gc.weightx = 0.0; gc.gridwidth = 2;
            p.add(new JLabel("This Revision is not assigned to you"), gc);
            gc.gridx = 0; gc.gridy++;
            p.add(new JLabel("Please enter User ID that this Revision is Assigned to"), gc);
            gc.gridx = 0; gc.gridy++; gc.weightx = 0.0; gc.gridwidth = 1;
            p.add(new JLabel("Assigned User"), gc);
            gc.gridx++; gc.weightx = 1.0;
            p.add(assign_user, gc);

            //button panel
            JPanel bp = new JPanel(new FlowLayout());
            bp.add(new EButton("", "OK", 'O', this));
            bp.add(new EButton("", "Cancel", 'C', this));

            setLayout(new BorderLayout());
            add(p, BorderLayout.CENTER);
            add(bp, BorderLayout.SOUTH);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equals("OK")) {
                if (assign_user.getID().equals("")) {
                    EclipseOptionPane.showErrorMessage("RevAssignmentConfirm",this, "Please enter assigned user");
                    assign_user.requestFocus();
                    return;
                }
                setReturnValue(assign_user.getID());
                closeWindow();
            }
            else if (e.getActionCommand().equals("Cancel")) {
                setReturnValue("");
                closeWindow();
            }
        }

        private InputField assign_user;
    }
}
