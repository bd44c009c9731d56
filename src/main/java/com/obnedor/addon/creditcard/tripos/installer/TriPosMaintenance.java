/*
 * Provides a Swing screen for maintaining workstation lane records. It loads every row from
 * TriPosUtilities when the frame opens and lets the user filter, edit, delete and cloud-activate
 * rows in one EclipseTable. It writes the whole table, plus the list of deleted record IDs, back
 * through the TRIPOS.MAINT subroutine. Each cell edit goes through inputValueChanged, which
 * validates it, fills account data for a branch, rejects duplicate lanes per acceptor and marks
 * the row updated for saveData and verifySave. The shared change flag drives the save prompts on
 * exit, cancel and window close, while cloud activation runs remote calls on worker threads and
 * saves at once. The inner ActiveLanes dialog compares remote active lanes with local
 * cloud-enabled rows and removes entries on either side.
 */
package com.obnedor.addon.creditcard.tripos.installer;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseProgressDialog;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.SuperUserActions;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.tripos.TriPosConfiguration;
import com.obnedor.addon.creditcard.tripos.TriPosUtilities;
import com.obnedor.addon.creditcard.tripos.lane.TriPosLaneManagement;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.maintenance.control.ControlMaint;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose: Allow user to maintain the triPOS workstation and lane records.
 *
 */
public class TriPosMaintenance extends ContentPane implements ActionListener, TableInputChangeListener, KeyListener {
    /**
     * Shared static logger; saveData and validateDirect record their failures here.
     */
    public static Logger LOGGER = Logger.getLogger(TriPosMaintenance.class.getName());

    /**
     * The single table holding every workstation row; its data is an EDynArray with one row per
     * record and one field per Column constant, read by position through Column.getIndex.
     */
    private EclipseTable branchTable;
    private EButton saveBtn;
    private EButton cancelBtn;
    /**
     * True while the table holds edits not yet written by saveData; every exit path asks to save
     * only when it is set, and a successful save clears it through change = !saveData().
     */
    private boolean change;
    /**
     * URL list for the URL setup dialog; filled from the control record in initContent and
     * replaced by whatever that dialog returns.
     */
    private EDynArray urls;
    /**
     * Contents of the additional-settings control record, handed to the force-stop timer dialog
     * and replaced by its result.
     */
    private EDynArray forceStopTimers;
    /**
     * Record IDs of rows deleted since the screen opened, one per field in deletion order; stays
     * null until the first delete and is passed as argument 3 to TRIPOS.MAINT.
     */
    private EDynArray removedData;

    private InputField computerNameInput;
    private BranchInputField branchInput;
    /**
     * Answer from the restart scheduler dialog, kept so runPhantom can turn it into the job
     * schedule.
     */
    private String scheduleOptions = "";

    private JPopupMenu filterBranchMenu;
    private JPopupMenu filterComputerNameMenu;

    private ERadioButtonMenuItem filterBranchStartsWith;
    private ERadioButtonMenuItem filterBranchEquals;
    private ERadioButtonMenuItem filterBranchContains;

    private ERadioButtonMenuItem filterComputerNameStartsWith;
    private ERadioButtonMenuItem filterComputerNameEquals;
    private ERadioButtonMenuItem filterComputerNameContains;

    private ButtonGroup filterBranchGroup;
    private ButtonGroup filterComputerNameGroup;
    /**
     * Sorter over the shared model: filterTable installs row filters on it, and verifySave checks
     * its sort keys before moving the selection.
     */
    private TableRowSorter<EclipseTableModel> sorter;
    private EclipseTableModel model;

    private DefaultViewManager viewManager;

    private static final ImageIcon SEARCH_ICON = ImageLoader.getImageIcon("search.png");

    /**
     * Computer name of this machine, read once when the class loads. Rows whose Computer Name
     * equals it are treated as local, so their branch can be checked against the local
     * configuration; every other row gets the remote-workstation warnings instead.
     */
    private static final String currentWorkstation = Tools.uniString(TriPosUtilities.getWorkStationInfo().get(1));

    /**
     * Holds the last dialog opened from the Unlink Missing Devices menu item.
     */
    private ActiveLanes activeLanesScr;

    /**
     * The order of these constants is the layout of a row: ordinal() is the table column index and
     * getIndex() is the 1-based field in the EDynArray. Reordering them breaks both the table and
     * the literal field numbers used throughout this class.
     */
    private enum Column
    {
        RECORD_ID,
        WRK_STATION_IP,
        TRIPOS_BRANCH,
        ACCEPTOR_ID,
        ACCOUNT_ID,
        TOKEN_ACCOUNT,
        RECORD_UPDATED,
        LANE_ID,
        ACTIVATION_CODE,
        TRIPOS_MODE,
        BRANCH_VALIDATION,
        OLD_WRK_STATION_NAME,
        EMV_SUPPORTED,
        CVV_SUPPORTED,
        MOBILE_PMT_ALLOWED,
        MANUAL_ENTRY_ALLOWED,
        DEVICE_RAW_INFO,
        WRK_STATION_NAME,
        TERMINAL_ID,
        DESCRIPTION,
        CLOUD_ENABLED,
        DEVICE_STATUS;

        /**
         * Converts a column to its 1-based data field. For example, CLOUD_ENABLED has ordinal 20
         * and lives in field 21, and TERMINAL_ID (ordinal 18) lives in field 19. This is why
         * literal fields such as 3, 5, 6, 7, 10, 17, 19 and 21 appear in the edit and save code.
         */
        public int getIndex()
        {
            return this.ordinal() + 1;
        }
    }

    /**
     * Layout of the unlink dialog's rows. Fields 1 to 7 written by ActiveLanes.actionPerformed
     * follow this order, ending with MAIN_TABLE_POS, the 0-based row in the main table.
     */
    private enum laneColumn
    {
        LANE_ID,
        DEVICE_RAW_INFO,
        TERMINAL_ID,
        CONNECTION_STATUS,
        MISSING_TYPE,
        DEVICE_STATUS,
        MAIN_TABLE_POS;

        public int getIndex()
        {
            return this.ordinal() + 1;
        }
    }

    public TriPosMaintenance() {
        // Without the TRIPOS.MAINTENANCE key the pane is view only. getBranchPanel then builds
        // read-only versions of the editable columns, and the editability verifier refuses every
        // cell.
        if(!Authorization.checkKey("TRIPOS.MAINTENANCE")) {
            this.view_only = true;
        }
    }

    @Override
    public void initContent() {
        //main panel
        JPanel mainPanel = new JPanel(new BorderLayout());

        // URLs and extra settings are read before the panels are built, so the dialogs opened from
        // the menu already have data.
        urls = Tools.readControlRecord("TRIPOS.CLOUD.URLS");
        forceStopTimers = Tools.readControlRecord("TRIPOS.MAINT.ADDITIONAL.SETTINGS");

        // When the control record is empty, a default is built and written back: three URLs, then
        // three labels in the same order (DIRECT, PRODUCTION CLOUD, CERTIFICATION CLOUD). One
        // separator character divides the items and another divides the two lists.
        if (urls.dcount() == 0) {
            String val_urls = "http://localhost" + "\u00fd" + "https://tripos.vantiv.com" + "\u00fd" + "https://triposcert.vantiv.com" + "\u00fe" +
                    "DIRECT" + "\u00fd" + "PRODUCTION CLOUD" + "\u00fd" + "CERTIFICATION CLOUD";
            urls = new EDynArray(val_urls);
            Tools.writeRecord("CONTROL", "TRIPOS.CLOUD.URLS", val_urls);
        }

        setTitle("triPOS Maintenance");
        setLayout(new BorderLayout());
        mainPanel.add(createFilterPanel(), BorderLayout.NORTH);
        mainPanel.add(getBranchPanel(), BorderLayout.CENTER);
        mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);
        //main panel
        add(mainPanel);
    }

    @Override
    public boolean shouldShowPane(ContentPane cp) {
        // The pane opens only when either of the two add-ons is enabled; otherwise an error is
        // shown and false keeps it closed.
        if(AddOnProducts.isAddOnEnabled(9) || AddOnProducts.isAddOnEnabled(86)) {
            //if any of these add-ons are enabled, we're good to go.
        } else {
            //none of these add-ons are enabled, so we're not good to go.
            EclipseOptionPane.showErrorMessage("no_addon", cp,
                                               "Element Credit Card Companion not authorized.",
                                               "triPOS Maintenance");
            return false;
        }

        return true;
    }



    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        // Rows are loaded only once the frame is open, because getBranchPanel starts the table
        // empty.
        loadData();
    }

    private void loadData() {
        // Rows are counted by the row separator character, so the status loop below visits every
        // loaded record.
        EDynArray data = TriPosUtilities.getTriPOSData();
        int count = Tools.dcount(data, '\u00fe');

        // With no records at all, change is set, so leaving the screen still prompts to save;
        // verifySave passes trivially on an empty table.
        if(count == 0 ) {
            change = true;
        }

        this.branchTable.setData(data);
        // Device Status is not stored data; it is a label filled per row. Cloud-enabled rows show
        // Check Status and the others show N/A. A click on that column calls getDeviceStatus,
        // which acts only on cloud rows.
        for (int i = 0; i < count; i++) {
            boolean cloudEnabled = Tools.uniBoolean(this.branchTable.getData().get(i +1, Column.CLOUD_ENABLED.getIndex(),1));
            if (cloudEnabled)    {
                this.branchTable.setValueAtAbsolute("Check Status",i,Column.DEVICE_STATUS.ordinal(), false);
            }
            else {
                this.branchTable.setValueAtAbsolute("N/A",i,Column.DEVICE_STATUS.ordinal(), false);
            }
        }
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[2];

        //file menu
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        // Menu items reach actionPerformed by their text, so a label changed here must also change
        // in the matching cmd.equals check.
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this, false, false);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 0, 0, this, false, false);

        menus[1] = new EMenu("Additional", 'A');
        menus[1].setParentPane(this);
        menus[1].addItem("triPOS Control Maintenance", KeyEvent.VK_M, KeyEvent.VK_M, this, true, true);
        menus[1].addItem("Define Tripos URL's", KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
        menus[1].addItem("Force Stop Timer", KeyEvent.VK_T, KeyEvent.VK_T, this, true, true);
        menus[1].addItem("Unlink Missing Devices", KeyEvent.VK_U, KeyEvent.VK_U, this, true, true);
        menus[1].addItem("Schedule Restart", KeyEvent.VK_S, KeyEvent.VK_S, this, false, false);

        return menus;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Buttons, menu items and radio items all share this listener; the branches below tell
        // them apart by action command or by comparing the source with the stored components.
        String cmd = evt.getActionCommand();

        Component src = (Component)evt.getSource();
        // The parent width is read before dispatch and used only to place the filter popups to the
        // left of their search buttons.
        int width = src.getParent().getWidth();

        if (cmd.equals("Exit")) {
            // With unsaved edits the user can save, discard or cancel. YES closes only after
            // verifySave passes and saveData succeeds, otherwise the window stays open. CANCEL
            // matches no case, so nothing happens.
            if(change == true) {
                String msg = "Do you want to save the changes?";
                int opt = EclipseOptionPane.showConfirmDialog("", this, msg, "triPOS Setup", EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

                switch(opt){

                case EclipseOptionPane.NO_OPTION:
                    closeWindow(false);
                    break;
                case EclipseOptionPane.YES_OPTION:
                    if(this.verifySave()){
                        // change becomes false only when saveData returns true, so a failed save
                        // keeps the prompt for the next attempt.
                        change = !this.saveData();
                        if(!change) {
                            closeWindow(false);
                        }
                    }
                    return;
                }
            }
            else {
                closeWindow(false);
            }
        }
        else if (cmd.equals("Save")) {
            // Save does nothing while change is clear; with edits it still asks for confirmation
            // before verifying and saving.
            if(change == true) {
                String msg = "Do you want to save the changes?";
                int opt = EclipseOptionPane.showConfirmDialog("", this, msg, "triPOS Branch", EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

                if(opt == EclipseOptionPane.YES_OPTION){
                    if(this.verifySave()){
                        change = !this.saveData();
                    }
                }
            }

        } else if (evt.getSource().equals(cancelBtn)) {
            if(change == true) {
                String msg = "Are you sure you want to cancel your changes?";
                int opt = EclipseOptionPane.showConfirmDialog("", this, msg, "triPOS Setup", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                if(opt == EclipseOptionPane.YES_OPTION){
                    closeWindow(false);
                }
            }
            else {
                closeWindow(false);
            }
        } else if (src.equals(filterBranchStartsWith) || src.equals(filterBranchContains) || src.equals(filterBranchEquals) ||
                   src.equals(filterComputerNameStartsWith) || src.equals(filterComputerNameContains) || src.equals(filterComputerNameEquals)){
           filterTable();
        } else if (cmd.equals("filterBranchOptions")) {

            filterBranchMenu.show(src, src.getX() - width, src.getY());

         } else if (cmd.equals("filterComputerNameOptions")) {

             filterComputerNameMenu.show(src, src.getX() - width, src.getY());

         } else if (cmd.equals("Clear Filters")){
            // Clear Filters empties both inputs, resets both menus to Starts With and removes the
            // row filter. filterTable then installs an AND of an empty list, which keeps every
            // row.
            branchInput.clearValue();
            computerNameInput.clearValue();

            filterBranchGroup.clearSelection();
            filterBranchStartsWith.setSelected(true);

            filterComputerNameGroup.clearSelection();
            filterComputerNameStartsWith.setSelected(true);

            sorter.setRowFilter(null);
            filterTable();
        } else if (cmd.equals("Define Tripos URL's")) {
            // The dialog gets the current URLs and the view-only state, and urls is replaced with
            // its result once showDialog returns.
            TriPosURLSetup tripURL = new TriPosURLSetup(urls, this.isViewOnly());
            EclipseWindowController.showDialog(this, tripURL, true,true);
            urls = tripURL.getURLs();
        } else if (cmd.equals("Unlink Missing Devices")) {
            // A new dialog is built each time, so results of an earlier search are not carried
            // over.
            activeLanesScr = new ActiveLanes();
            EclipseWindowController.showDialog(this, activeLanesScr, true);
        } else if (cmd.equals("Force Stop Timer")) {
            TriPosForceStopTimer tripTimer = new TriPosForceStopTimer(forceStopTimers, this.isViewOnly());
            EclipseWindowController.showDialog(this, tripTimer, true,true);
            // As with the URL dialog, the timer values are replaced by the dialog's result.
            forceStopTimers = tripTimer.getTimers();
       } else if (cmd.equals("triPOS Control Maintenance")) {
           ControlMaint controlMaintenance = new ControlMaint("ACCT", "TRPS", "triPOS Control Record Maint");
           EclipseWindowController.showDialog(this, controlMaintenance, true,false);
       } else if (cmd.equals("Schedule Restart")) {
           schedule();
        }
    }


    /**
     * Opens the scheduler with the job title in field 1 value 1. The restart job starts only when
     * the scheduler returns something other than that title.
     */
    private void schedule(){
        EDynArray data = new EDynArray();
        String title = "TriPos Restart All Devices Scheduler";

        data.set(1,1,title);

        ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
        EclipseWindowController.showDialog(this, rps, true);

        scheduleOptions = rps.getReturnValue();

        if(scheduleOptions.equalsIgnoreCase(title)){
           //user clicked close
        }else{
            //user clicked ok
            runPhantom();
        }
    }

    /**
     * Turns the saved scheduler answer into an EDynArray schedule and starts the TRIPOS.PH.REINIT
     * phantom with it, under the same title.
     */
    private void runPhantom(){
        String title = "TriPos Restart All Devices Scheduler";

        EDynArray schedule = new EDynArray(scheduleOptions);

        ReportOptions rptOpts = new ReportOptions(this,title);
        rptOpts.setSchedule(schedule);

        PhantomExecute.startReport(this, 3, title, "TRIPOS.PH.REINIT", null, rptOpts, null, null);
    }

    @Override
    public boolean windowCloseAllowed() {
        // Same prompt as Exit: YES allows closing only after verifySave passes and saveData
        // returns true, NO closes without saving, and CANCEL keeps the window open.
        if(change) {
            String msg = "Do you want to save the changes?";
            int opt = EclipseOptionPane.showConfirmDialog("", this, msg, "triPOS Branch", EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            switch(opt) {
                case EclipseOptionPane.YES_OPTION: if(this.verifySave()){
                     return this.saveData();
                        }
                        return false;
                case EclipseOptionPane.NO_OPTION: return true;
                case EclipseOptionPane.CANCEL_OPTION: return false;
            }
        }

        return true;
    }

    /**
     * Walks every model row and stops the save at the first updated row that needs a branch but
     * has none. A branch is needed when the row is cloud-enabled or has Branch Validation set.
     * Example: Updated set, Cloud set and Branch empty give the cloud message and false. The same
     * row with Updated clear passes, so untouched rows are never checked.
     */
    private boolean verifySave(){
        for (int i = 0; i < this.branchTable.getData().dcount(); i++) {
            boolean updated = Tools.uniBoolean(this.branchTable.getData().get(i + 1, Column.RECORD_UPDATED.getIndex(), 1));
            boolean branch = Tools.uniBoolean(this.branchTable.getData().get(i + 1, Column.TRIPOS_BRANCH.getIndex(), 1));
            boolean cloud = this.branchTable.getData().get(i + 1, Column.CLOUD_ENABLED.getIndex(), 1).toBoolean();
            boolean verifyBranch =  Tools.uniBoolean(this.branchTable.getData().get(i + 1, Column.BRANCH_VALIDATION.getIndex(), 1));

            boolean branchRequired = (cloud || verifyBranch) && updated;
            if(branchRequired && !branch) {
                String msg = "";
                // The cloud message wins when both flags are on.
                if(cloud) {
                    msg = "Computer: " + this.branchTable.getData().get(i + 1, Column.WRK_STATION_NAME.getIndex()) +
                          " has Cloud flag enabled, Branch is required.";
                }else if (verifyBranch) {
                    msg = "Computer: " + this.branchTable.getData().get(i + 1, Column.WRK_STATION_NAME.getIndex()) +
                          " has Branch Validation flag enabled, Branch is required.";
                }
                // The offending cell is selected only when no sort keys are set, because the loop
                // index is a model row and matches the view row only in unsorted order.
                if (this.branchTable.getRowSorter().getSortKeys().isEmpty()) {
                    this.branchTable.changeSelection(i, Column.TRIPOS_BRANCH.ordinal()-1, false, false);
                }

                EclipseOptionPane.showWarningMessage("", this, msg);
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes a row by its 0-based model index. Its Record ID is appended to removedData so
     * TRIPOS.MAINT can remove it, change is set, and the row leaves the model. ActiveLanes calls
     * this with the main-table position it stored.
     */
    private void removeModelRow(int row) {
        if(removedData == null) {
            removedData = new EDynArray();
        }
        removedData.set(removedData.dcount() + 1, 1, branchTable.getData().get(row + 1, Column.RECORD_ID.getIndex()));
        change = true;
        model.deleteRow(row);
    }

    /**
     * Sends the full table (argument 0), the flag true (argument 1) and the deleted IDs (argument
     * 3) to the TRIPOS.MAINT subroutine. Argument 2 comes back with error text, and empty text
     * means success.
     */
    private boolean saveData(){

        String errorMsg = "";

        try {

            EclipseSubroutine subr = new EclipseSubroutine("TRIPOS.MAINT", 4);

            subr.setArg(0, this.branchTable.getData());
            subr.setArg(1, true);
            subr.setArg(3,this.removedData);

            subr.call();
            errorMsg = subr.getArg(2).toString();

            // On a reported error the table is reloaded from stored data, so the unsaved edits on
            // screen are replaced by the stored records, and the caller sees false.
            if (!errorMsg.trim().isEmpty()) {
                EclipseOptionPane.showErrorMessage("Error", this, errorMsg);
                loadData();
                return false;
            }
        }
        catch (Exception e)
        {
            // An exception from the call is only logged. The table is not reloaded, so edits stay
            // on screen and the result is false.
            errorMsg = "Error encountered while calling TRIPOS.MAINT.";
            LOGGER.error(errorMsg, e);
            return false;
        }
        // After success the table is reloaded, so the values and cloud status labels come from the
        // saved records.
        EclipseOptionPane.showMessageDialog("updated", this, "triPOS information has been updated.");
        loadData();

        return true;
    }

    private Component createButtonPanel() {

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Help IDs for the buttons are this prefix followed by the button name.
        String helpid = "triposconfig" + "~";

        saveBtn = new EButton(helpid + "savebutton", "Save");
        saveBtn.setActionCommand("Save");
        saveBtn.setMnemonic('S');
        saveBtn.addActionListener(this);

        cancelBtn = new EButton(helpid + "cancelbutton", "Cancel");
        cancelBtn.setActionCommand("Cancel");
        cancelBtn.setMnemonic('C');
        cancelBtn.addActionListener(this);

        buttonPanel.add(saveBtn, this);
        buttonPanel.add(cancelBtn, this);

        return buttonPanel;
    }

    private Component createFilterPanel(){

        // Both filter inputs report every change to inputValueChanged(InputChangeEvent), which
        // re-runs filterTable, so filtering follows the typing.
        branchInput = new BranchInputField("Branch", 20, false, false, true);
        computerNameInput = new InputField("Computer Id", null, 20, true);

        //button for filter branch
        EButton filterBranchButton = new EButton("Filter_Branch_Button", SEARCH_ICON);
        // The fields passed here are still null. createFilterMenus builds new components and
        // returns them in a fixed order: starts, contains, equals, group, popup, button. The next
        // lines unpack that list into the fields.
        ArrayList<Object> objectBranches = createFilterMenus(filterBranchStartsWith, filterBranchContains, filterBranchEquals, filterBranchGroup, filterBranchMenu, filterBranchButton, "filterBranchOptions");

        //set the objects created on the menus to the filter fields
        filterBranchStartsWith = (ERadioButtonMenuItem) objectBranches.get(0);
        filterBranchContains = (ERadioButtonMenuItem) objectBranches.get(1);
        filterBranchEquals = (ERadioButtonMenuItem) objectBranches.get(2);
        filterBranchGroup = (ButtonGroup) objectBranches.get(3);
        filterBranchMenu = (JPopupMenu) objectBranches.get(4);
        filterBranchButton = (EButton) objectBranches.get(5);

        branchInput.setPreferredWidth(20);
        branchInput.addInputChangeListener(this);
        computerNameInput.setPreferredWidth(20);
        computerNameInput.addInputChangeListener(this);

        // The radio items are wired after unpacking, so actionPerformed can compare the event
        // source with these same objects.
        filterBranchStartsWith.addActionListener(this);
        filterBranchContains.addActionListener(this);
        filterBranchEquals.addActionListener(this);

        JPanel filterBranchPane = new JPanel();
        filterBranchPane.add(createTitledBox("Branch", branchInput, filterBranchButton, 'B'));

        //button for filter computer name
        EButton filterComputerNameButton = new EButton("Filter_Computer_Name_Button", SEARCH_ICON);
        ArrayList<Object> objectComputerNames = createFilterMenus(filterComputerNameStartsWith, filterComputerNameContains, filterComputerNameEquals, filterComputerNameGroup, filterComputerNameMenu, filterComputerNameButton, "filterComputerNameOptions" );

        //set the objects created on the menus to the filter fields
        filterComputerNameStartsWith = (ERadioButtonMenuItem) objectComputerNames.get(0);
        filterComputerNameContains = (ERadioButtonMenuItem) objectComputerNames.get(1);
        filterComputerNameEquals = (ERadioButtonMenuItem) objectComputerNames.get(2);
        filterComputerNameGroup = (ButtonGroup) objectComputerNames.get(3);
        filterComputerNameMenu = (JPopupMenu) objectComputerNames.get(4);
        filterComputerNameButton = (EButton) objectComputerNames.get(5);

        filterComputerNameStartsWith.addActionListener(this);
        filterComputerNameContains.addActionListener(this);
        filterComputerNameEquals.addActionListener(this);

        JPanel filterComputerNamePane = new JPanel();
        filterComputerNamePane.add(createTitledBox("Computer Name", computerNameInput, filterComputerNameButton, 'C'));

        GridBagConstraints gc = new GridBagConstraints();
        JPanel filterPanel = new JPanel(new GridBagLayout());

        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(0, 0, 0, 0);

        gc.gridwidth = 1;
        gc.weightx = 1;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.gridx = 0;
        gc.gridy = 0;
        filterPanel.add(filterComputerNamePane, gc);

        gc.gridx = 1;
        gc.gridy = 0;
        filterPanel.add(filterBranchPane, gc);

        // The action command equals the label, which actionPerformed matches as Clear Filters.
        EButton clearFilters = new EButton("Clear Filters", "Clear Filters");
        clearFilters.setMnemonic('C');
        clearFilters.addActionListener(this);

        filterPanel.add(clearFilters);

        JPanel leftPanel = new JPanel(new BorderLayout());

        leftPanel.add(filterPanel, BorderLayout.WEST);

        return leftPanel;

    }

    /**
     * Wraps an input and its search button in a bordered panel whose title label carries the
     * mnemonic; setLabelFor makes that mnemonic move focus to the input.
     */
    private JPanel createTitledBox(String title, Component com1, Component com2, char mnemonic) {

        JPanel panel = new JPanel(new BorderLayout());

        //add a JLabel so that we can add a mnemonic
        JLabel label = new JLabel(title);
        label.setDisplayedMnemonic(mnemonic);
        label.setLabelFor(com1);

        LabelBorder lb = new LabelBorder(panel,label, LabelBorder.TOP_LEFT);

        panel.setBorder(lb);
        panel.add(com1, BorderLayout.CENTER);
        panel.add(com2, BorderLayout.EAST);

        return panel;
    }

    private Component getBranchPanel() {
        // The array has one slot per Column constant (22), filled by ordinal, so each slot's
        // position is its model column index.
        EclipseTableColumn[] cols = new EclipseTableColumn[22];

        cols[Column.RECORD_ID.ordinal()] = TableColumnFactory.createReadOnlyColumn("Record ID", false, 50);
        cols[Column.WRK_STATION_IP.ordinal()] = TableColumnFactory.createReadOnlyColumn("Computer IP Address", false, 25);
        // In view-only mode, Branch, Lane ID, Activation Code and Computer Name get read-only
        // columns instead of editing columns.
        cols[Column.TRIPOS_BRANCH.ordinal()] = this.view_only ? TableColumnFactory.createReadOnlyColumn("Branch", false, 20) :
                                               TableColumnFactory.createBranchColumn("Branch", true, 7, true, false, 20, true);
        cols[Column.ACCEPTOR_ID.ordinal()] =  TableColumnFactory.createInputTableColumn("Acceptor ID", null, -1, true, false, false, 25);
        cols[Column.ACCOUNT_ID.ordinal()] =  TableColumnFactory.createInputTableColumn("Account ID", null, -1, true, false, false, 25);
        cols[Column.TOKEN_ACCOUNT.ordinal()] =  TableColumnFactory.createInputTableColumn("Token Account", null, -1, true, false, false, 25);
        cols[Column.RECORD_UPDATED.ordinal()] =  TableColumnFactory.createCheckBoxColumn("Updated");
        // Lane ID takes its allowed values from buildLaneValidation, the numbers 1 to 99.
        cols[Column.LANE_ID.ordinal()] = this.view_only ? TableColumnFactory.createReadOnlyColumn("Lane ID", false, 20)  :
                                         TableColumnFactory.createNumberColumn("Lane ID", 0, 0, true, true, false, false, 15, 1, 15, 0, buildLaneValidation());
        cols[Column.ACTIVATION_CODE.ordinal()] = this.view_only ? TableColumnFactory.createReadOnlyColumn("Activation Code", false, 20) :
                                                 TableColumnFactory.createInputTableColumn("Activation Code", null, -1, false, false, true, 25);
        // The Tripos mode is limited to the three values from buildURLValidation; edits to it go
        // through validateDirect.
        cols[Column.TRIPOS_MODE.ordinal()] =  TableColumnFactory.createInputTableColumn("Tripos", buildURLValidation(), -1, false, false, 14);
        cols[Column.BRANCH_VALIDATION.ordinal()] =  TableColumnFactory.createCheckBoxColumn("Branch Validation");
        cols[Column.OLD_WRK_STATION_NAME.ordinal()] = TableColumnFactory.createReadOnlyColumn("Old Computer Name", false, 25);
        cols[Column.EMV_SUPPORTED.ordinal()] =  TableColumnFactory.createCheckBoxColumn("EMV Supported");
        cols[Column.CVV_SUPPORTED.ordinal()] =  TableColumnFactory.createCheckBoxColumn("CVV Supported");
        cols[Column.MOBILE_PMT_ALLOWED.ordinal()] =  TableColumnFactory.createCheckBoxColumn("Mobile Payment Allowed");
        cols[Column.MANUAL_ENTRY_ALLOWED.ordinal()] =  TableColumnFactory.createCheckBoxColumn("Manual Entry Allowed");
        cols[Column.DEVICE_RAW_INFO.ordinal()] =  TableColumnFactory.createCheckBoxColumn("Device Raw Information");
        cols[Column.WRK_STATION_NAME.ordinal()] = this.view_only ? TableColumnFactory.createReadOnlyColumn("Computer Name", false, 25) :
                                   TableColumnFactory.createInputTableColumn("Computer Name", null, -1, false, false, true, 25);
        cols[Column.TERMINAL_ID.ordinal()] =  TableColumnFactory.createInputTableColumn("Terminal ID", null, -1, true, false, false, 25);
        cols[Column.DESCRIPTION.ordinal()] =  TableColumnFactory.createInputTableColumn("Description", null, -1, true, false, true, 25);
       // Hide the internal columns
        cols[Column.RECORD_ID.ordinal()].setIsUDHidden(true);
        cols[Column.WRK_STATION_IP.ordinal()].setIsUDHidden(true);
        cols[Column.ACCOUNT_ID.ordinal()].setIsUDHidden(true);
        cols[Column.TOKEN_ACCOUNT.ordinal()].setIsUDHidden(true);
        cols[Column.RECORD_UPDATED.ordinal()].setIsUDHidden(true);
        cols[Column.OLD_WRK_STATION_NAME.ordinal()].setIsUDHidden(true);
        cols[Column.EMV_SUPPORTED.ordinal()].setIsUDHidden(true);
        cols[Column.CVV_SUPPORTED.ordinal()].setIsUDHidden(true);
        cols[Column.MOBILE_PMT_ALLOWED.ordinal()].setIsUDHidden(true);
        cols[Column.MANUAL_ENTRY_ALLOWED.ordinal()].setIsUDHidden(true);
        cols[Column.TERMINAL_ID.ordinal()].setIsUDHidden(true);

        cols[Column.CLOUD_ENABLED.ordinal()] = TableColumnFactory.createReadOnlyColumn("Cloud Activated", false, 20);
        // Cloud Activated draws one of two icons from the cell's boolean value instead of its
        // text.
        ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(ImageLoader.getImageIcon("accept.png"), ImageLoader.getImageIcon("error_warn.png"));
        cols[Column.CLOUD_ENABLED.ordinal()].setCellRenderer(image_renderer);

        cols[Column.DEVICE_STATUS.ordinal()] = TableColumnFactory.createReadOnlyColumn("Device Status",new EclipseButtonRenderer(0),15, 15,15);

        TableView[] views = new TableView[1];

        // The default view shows, by ordinal: Computer Name (17), Description (19), Branch (2),
        // Acceptor ID (3), Lane ID (7), Activation Code (8), Tripos mode (9), Branch Validation
        // (10), Cloud Activated (20) and Device Status (21).
        views[0] = new TableView("Default", new int[] {17,19,2,3,7,8,9,10,20,21});

        this.viewManager = new DefaultViewManager(cols, views, this);
        this.branchTable = new EclipseTable(this.viewManager, false, false)
        {
            @Override
            public void deleteRow(int pos) {
                // This runs for deletes made through the table itself. The view row is converted
                // to a model row, then the same steps as removeModelRow run: record the Record ID,
                // set change and remove the model row.
                int row = branchTable.convertRowIndexToModel(pos);
                int nextRow = 0;
                if(removedData == null) {
                    removedData = new EDynArray();
                }

                nextRow = removedData.dcount() +1;

                removedData.set(nextRow, 1, branchTable.getData().get(row + 1, Column.RECORD_ID.getIndex()));

                change = true;
                TriPosMaintenance.this.model.deleteRow(row);

            }
            @Override
            public void mouseReleased(MouseEvent e) {
                int row = branchTable.rowAtPoint(e.getPoint());
                int col = branchTable.columnAtPoint(e.getPoint());
                int modRow = branchTable.convertRowIndexToModel(row);
                int modCol = branchTable.convertColumnIndexToModel(col);

                String tripos = branchTable.getIDValueAt(modRow, Column.TRIPOS_MODE.ordinal());

                // A double click on Cloud Activated toggles activation. An empty value asks to
                // activate with 1; any other value asks to deactivate with an empty string. Rows
                // in Direct mode can't be activated and get an error shown from a worker instead.
                if (e.getClickCount() == 2 && modCol == Column.CLOUD_ENABLED.ordinal()) {
                    String value = branchTable.getIDValueAt(modRow,modCol);
                     if(value.equals(""))    {
                        if (tripos.equalsIgnoreCase("Direct")){
                            String errorMsg = "To activate the device, please select Tripos Production or Certification";
                            new EclipseThreadWorker() {
                                @Override
                                protected Void run() {
                                    EclipseOptionPane.showErrorMessage("", TriPosMaintenance.this,  errorMsg, "triPOS Maintenance");

                                    return null;
                                }
                            }.runLaterWithoutUI();

                            return;
                        }
                        else { TriPosMaintenance.this.updateStatus(modRow, modCol, "1");}
                    }
                    else {
                        TriPosMaintenance.this.updateStatus(modRow, modCol, "");
                    }
                }

                // A single click on Device Status runs the status check and skips the default
                // handling. Every other click, including the Cloud double click above, reaches
                // super.mouseReleased.
                if (e.getClickCount() == 1 && modCol == Column.DEVICE_STATUS.ordinal()) {
                    TriPosMaintenance.this.getDeviceStatus(modRow,modCol);

                }
                else super.mouseReleased(e);
            }
        };

        branchTable.setNewOk(true);
        branchTable.setName("triPOS Branch");
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());

        // Cell edits are reported to inputValueChanged(TableInputChangeEvent), and key releases to
        // keyReleased for the space-bar shortcuts.
        branchTable.addTableInputChangeListener(this);
        branchTable.setEnterToTabMap();
        branchTable.setHelpID("triPOSBranchTable");
        branchTable.addKeyListener(this);


        // Decides for each cell whether it may be edited. The row is converted to a model row
        // first, and view-only mode or a set Cloud flag locks the whole row.
        branchTable.setEditabilityVerifier(new EditabilityVerifier(){
            @Override
            public boolean verifyEditability(int row, int col){
                row = branchTable.convertRowIndexToModel(row);

                //view_only
                if(isViewOnly()){
                    return false;
                }

                //disable edition if cloud is on
                if (branchTable.getData().get(row + 1, Column.CLOUD_ENABLED.getIndex(), 1).toBoolean()) {
                    return false;
                }

                // Because && binds tighter than ||, this reads as two alternatives. First,
                // Computer Name is editable only on rows that are not this workstation. Second,
                // the listed columns are editable when the row's Computer Name is true for
                // Tools.uniBoolean; Lane ID also needs an Acceptor ID, and Activation Code needs
                // both a Lane ID and an Acceptor ID. Example: a row with Acceptor A1 and no lane
                // allows Lane ID but not Activation Code.
                if(col == Column.WRK_STATION_NAME.ordinal() && !currentWorkstation.trim().equals
                   (Tools.uniString(branchTable.getData().get(row + 1, Column.WRK_STATION_NAME.getIndex(), 1))) ||

                   Tools.uniBoolean(branchTable.getData().get(row + 1, Column.WRK_STATION_NAME.getIndex())) &&
                   (col == Column.TRIPOS_BRANCH.ordinal() || col == Column.EMV_SUPPORTED.ordinal() || col == Column.TRIPOS_MODE.ordinal() ||
                    col == Column.DESCRIPTION.ordinal() || col == Column.CVV_SUPPORTED.ordinal() || col == Column.BRANCH_VALIDATION.ordinal() ||
                    col == Column.MOBILE_PMT_ALLOWED.ordinal() || col == Column.MANUAL_ENTRY_ALLOWED.ordinal() || col == Column.DEVICE_RAW_INFO.ordinal() ||
                    (col == Column.LANE_ID.ordinal() && Tools.uniBoolean(branchTable.getData().
                     get(row + 1, Column.ACCEPTOR_ID.getIndex(),1))) ||

                    col == Column.ACTIVATION_CODE.ordinal() && (Tools.uniBoolean(branchTable.getData().
                    get(row + 1, Column.LANE_ID.getIndex(),1)) &&
                    Tools.uniBoolean(branchTable.getData().
                    get(row + 1, Column.ACCEPTOR_ID.getIndex(),1))))

                  ){
                    return  true;
                 }
                return false;
            }
        });

        // The sorter wraps the same model that deleteRow and removeModelRow change, so filters and
        // deletes work on one set of rows.
        model = (EclipseTableModel)branchTable.getModel();
        sorter = new TableRowSorter<EclipseTableModel>(model);

        branchTable.setRowSorter(sorter);
        branchTable.setDeleteOk(true);
        // The table starts empty; loadData fills it when the frame opens.
        branchTable.setData(new EDynArray(""));

        addViewOnlyComponent(branchTable);
        tablePanel.add(branchTable.getScrollContainer());

        return tablePanel;
    }

    /**
     * Java passes references by value, so assigning to these parameters leaves the caller's fields
     * untouched. The new components are returned in the list instead, in the order the caller
     * unpacks. Starts With is selected by default, and the button's action command lets
     * actionPerformed open the matching popup.
     */
    protected ArrayList<Object> createFilterMenus(ERadioButtonMenuItem startsRadioButton, ERadioButtonMenuItem containsRadioButton, ERadioButtonMenuItem equalsRadioButton, ButtonGroup buttonGroup, JPopupMenu popupMenu, EButton Button, String actionCommand){
        startsRadioButton = new ERadioButtonMenuItem("Starts With");
        containsRadioButton = new ERadioButtonMenuItem("Contains");
        equalsRadioButton = new ERadioButtonMenuItem("Equals");
        buttonGroup = new ButtonGroup();
        popupMenu = new JPopupMenu();
        //By default set "Starts With" option
        startsRadioButton.setSelected(true);

        buttonGroup.add(startsRadioButton);
        buttonGroup.add(containsRadioButton);
        buttonGroup.add(equalsRadioButton);

        popupMenu.add(startsRadioButton);
        popupMenu.add(containsRadioButton);
        popupMenu.add(equalsRadioButton);

        Button.addActionListener(this);
        Button.setActionCommand(actionCommand);
        Button.setPreferredSize(new Dimension(20,20));

        ArrayList<Object> objects = new ArrayList<Object>();
        objects.add(startsRadioButton);
        objects.add(containsRadioButton);
        objects.add(equalsRadioButton);
        objects.add(buttonGroup);
        objects.add(popupMenu);
        objects.add(Button);

        return objects;
    }

    /**
     * Builds at most one filter per input and ANDs them on the sorter; an empty input adds no
     * filter, so clearing both shows all rows.
     */
    protected void filterTable() {
        String branchInputText = branchInput.getDisplayString();
        String computerNameInputText = computerNameInput.getDisplayString();

        RowFilter<EclipseTableModel, Object> branchFilter = null;
        RowFilter<EclipseTableModel, Object> computerNameFilter = null;

        List<RowFilter<EclipseTableModel, Object>> filters = new ArrayList<RowFilter<EclipseTableModel, Object>>();
        RowFilter<EclipseTableModel, Object> compoundRowFilter = null;

        // Pattern.quote makes the typed text literal, and regexFilter accepts a match anywhere in
        // the cell. So Starts With adds ^, Equals adds ^ and $, and Contains adds no anchor.
        // Branch matching is case-sensitive.
        if(!branchInputText.equals("")){
            if (filterBranchStartsWith.isSelected()) {
                branchFilter = RowFilter.regexFilter("^" + Pattern.quote(branchInputText), Column.TRIPOS_BRANCH.ordinal());
            }
            else if (filterBranchContains.isSelected() && !branchInputText.equals("")) {
                branchFilter = RowFilter.regexFilter(Pattern.quote(branchInputText), Column.TRIPOS_BRANCH.ordinal());
            }
            else if (filterBranchEquals.isSelected()){
                branchFilter = RowFilter.regexFilter("^" + Pattern.quote(branchInputText) + "$", Column.TRIPOS_BRANCH.ordinal());
            }
        }


        // Computer-name matching adds (?i) to ignore case. Example: WS with Starts With keeps ws01
        // and WS02 but not AWS1.
        if(!computerNameInputText.equals("")){
            if (filterComputerNameStartsWith.isSelected()) {
                computerNameFilter = RowFilter.regexFilter("^(?i)" + Pattern.quote(computerNameInputText), Column.WRK_STATION_NAME.ordinal());
            }
            else if (filterComputerNameContains.isSelected()) {
                computerNameFilter = RowFilter.regexFilter("(?i)" + Pattern.quote(computerNameInputText), Column.WRK_STATION_NAME.ordinal());
            }
            else if (filterComputerNameEquals.isSelected()) {
                computerNameFilter = RowFilter.regexFilter("^(?i)" + Pattern.quote(computerNameInputText) + "$", Column.WRK_STATION_NAME.ordinal());
            }
        }

        if(branchFilter != null){
            filters.add(branchFilter);
        }
        if(computerNameFilter != null){
            filters.add(computerNameFilter);
        }

        if (filters != null)
        {
            // andFilter over an empty list includes every row, so installing it also clears any
            // earlier filtering.
            compoundRowFilter = RowFilter.andFilter(filters);
            sorter.setRowFilter(compoundRowFilter);
        }
    }


    @Override
    public void inputValueChanged(InputChangeEvent e) {
        // Every change in the branch or computer-name filter input re-applies filterTable.
        filterTable();
    }


    @Override
    public void inputValueChanged(TableInputChangeEvent ev) {


        String old_value = ev.getOldID();
        String new_value = ev.getNewID();
        String errorMsg = "";

       int row = ev.getRow();
       int col = ev.getColumn();
       // The selected view row is kept so the selection can return to the edited cell after a
       // rejection.
       int tableRow = branchTable.getSelectedRow();

       if(!new_value.trim().equals(old_value.trim())){

        //branch field changed.
        if (col == Column.TRIPOS_BRANCH.ordinal()){
            // Clearing a Branch is allowed only when neither Cloud nor Branch Validation is set;
            // otherwise a warning is shown and the old branch is written back.
            if(new_value.isEmpty()){
                //User cleared branch, verify cloud and validation branch enabled.
                if(!(branchTable.getData().get(row + 1, Column.CLOUD_ENABLED.getIndex(), 1).toBoolean()) &&
                    !(Tools.uniBoolean(branchTable.getData().get(row+1, Column.BRANCH_VALIDATION.getIndex(), 1)))){

                        // Clearing the branch also clears Acceptor ID, Lane ID, Account ID (field
                        // 5) and Token Account (field 6), and marks the row updated (field 7).
                        this.branchTable.setValueAtAbsolute("", row, Column.TRIPOS_BRANCH.ordinal(), false);
                        this.branchTable.setIDValueAt("", row, Column.ACCEPTOR_ID.ordinal(), false);
                        this.branchTable.setValueAtAbsolute("", row, Column.LANE_ID.ordinal(), false);
                        EDynArray data = this.branchTable.getData();

                        data.set(row + 1, 5, "");
                        data.set(row + 1, 6, "");
                        data.set(row + 1, 7, true);

                        //Updating Record ID column
                        String branch = Tools.uniString(this.branchTable.getData().get(row + 1, Column.TRIPOS_BRANCH.getIndex(), 1)).toUpperCase();
                        String ip = Tools.uniString(this.branchTable.getData().get(row + 1, Column.WRK_STATION_IP.getIndex(), 1));
                        String workstationName = Tools.field(Tools.uniString(this.branchTable.getData().get(row + 1, Column.WRK_STATION_NAME.getIndex(), 1)),"~",1);
                        String acceptorId = Tools.uniString(this.branchTable.getData().get(row + 1, Column.ACCEPTOR_ID.getIndex(), 1));
                        String recordId = workstationName + "~" + ip + "~" + acceptorId + "~" + branch;

                        data.set(row + 1, 1, recordId);

                        this.branchTable.setData(data);
                        change = true;
                        return;
                }
                else if (branchTable.getData().get(row + 1, Column.CLOUD_ENABLED.getIndex(), 1).toBoolean()){
                        EclipseOptionPane.showWarningMessage("", this, "Cloud flag is enabled. Branch is required.");
                        this.branchTable.changeSelection(row, this.branchTable.getColumnModel().getColumnIndex("Branch"), false, false);

                        this.branchTable.setValueAtAbsolute(old_value, row, Column.TRIPOS_BRANCH.ordinal(), false);
                }
                else if (Tools.uniBoolean(this.branchTable.getData().get(row+1, Column.BRANCH_VALIDATION.getIndex(), 1))){
                    EclipseOptionPane.showWarningMessage("", this, "Branch Validation flag is enabled. Branch is required.");
                    this.branchTable.changeSelection(row, this.branchTable.getColumnModel().getColumnIndex("Branch"), false, false);
                    this.branchTable.setValueAtAbsolute(old_value, row, Column.TRIPOS_BRANCH.ordinal(), false);
                }
                return;
            }

            // The old acceptor is kept so every rejection below can restore it along with the old
            // branch.
            String oldAceptorId = this.branchTable.getIDValueAt(row, Column.ACCEPTOR_ID.ordinal());
            //Update Acceptor ID, Account ID, Account Token, Terminal ID and Record ID columns
            EDynArray ccInfo = TriPosUtilities.getAddlCreditCardInformation(new_value);

            String AcceptorId = ccInfo.get(2,4).toString();
            String AccountId = ccInfo.get(2,1).toString();
            String AccountToken = ccInfo.get(2,2).toString();
            String terminalId = ccInfo.get(2, 3).toString();

            errorMsg =  ccInfo.get(1,1).toString();

            if (errorMsg.isEmpty()) {

                // The new Acceptor ID is written into the row before the duplicate checks, so the
                // row itself is counted by them.
                this.branchTable.setIDValueAt(AcceptorId, row, Column.ACCEPTOR_ID.ordinal(), false);
                String tripos = this.branchTable.getIDValueAtAbsolute(row, Column.TRIPOS_MODE.ordinal());
                TriPosConfiguration config  = new TriPosConfiguration(tripos);
                // Direct rows are checked against the local configuration for their mode; cloud
                // modes go straight to the duplicate check in the last else.
                if(tripos.equalsIgnoreCase("Direct")){
                    if(!config.getHasError()) {
                        // Only this machine's own row can be compared with the local
                        // configuration, and Acceptor, Account and Token must all match, ignoring
                        // case.
                        if(currentWorkstation.trim().equals(Tools.uniString(this.branchTable.getData().get(row + 1, Column.WRK_STATION_NAME.getIndex(), 1)))) {
                            if (config.getAcceptorId().equalsIgnoreCase(AcceptorId) &&
                                config.getAccountId().equalsIgnoreCase(AccountId) &&
                                config.getAccountToken().equalsIgnoreCase(AccountToken)) {
                                EDynArray data = this.branchTable.getData();

                                EDynArray duplicateData;

                                // Two passes narrow the rows: first those with the same Acceptor
                                // ID, then those among them with this row's Lane ID. More than one
                                // match means another row already uses the lane for this acceptor.
                                // Example: rows 2 and 5 both with A1 and lane 3 give a count of 2,
                                // and the edit is undone. An empty lane is never a duplicate.
                                duplicateData = checkDuplicates(data, AcceptorId, Column.ACCEPTOR_ID.getIndex());
                                String laneId = this.branchTable.getData().get(row+1, Column.LANE_ID.getIndex(),1).toString();

                                if(checkDuplicates(duplicateData, laneId, Column.LANE_ID.getIndex()).dcount() > 1 && !laneId.isEmpty()){

                                    EclipseOptionPane.showErrorMessage("Duplicate", this,
                                                                       "Lane ID: " + laneId + " already registered for Acceptor ID: " + AcceptorId);
                                    this.branchTable.setValueAtAbsolute(old_value, row, Column.TRIPOS_BRANCH.ordinal(), false);
                                    this.branchTable.setIDValueAt(oldAceptorId, row, Column.ACCEPTOR_ID.ordinal(), false);
                                    branchTable.changeSelection(tableRow, this.branchTable.getColumnModel().getColumnIndex("Branch"), false, false);
                                }
                                else {
                                    // On acceptance, Account ID, Token, Updated and Terminal ID
                                    // (field 19) are written and the Record ID is rebuilt before
                                    // the data is set back on the table.
                                    data.set(row + 1, 5, AccountId);
                                    data.set(row + 1, 6, AccountToken);
                                    data.set(row + 1, 7, true);
                                    data.set(row + 1, 19, terminalId);

                                    //Updating Record ID column
                                    String branch = Tools.uniString(this.branchTable.getData().get(row + 1, Column.TRIPOS_BRANCH.getIndex(), 1)).toUpperCase();
                                    String ip = Tools.uniString(this.branchTable.getData().get(row + 1, Column.WRK_STATION_IP.getIndex(), 1));
                                    String workstationName = Tools.field(Tools.uniString(this.branchTable.getData().get(row + 1, Column.WRK_STATION_NAME.getIndex(), 1)),"~",1);
                                    String acceptorId = Tools.uniString(this.branchTable.getData().get(row + 1, Column.ACCEPTOR_ID.getIndex(), 1));
                                    String recordId = workstationName + "~" + ip + "~" + acceptorId + "~" + branch;

                                    data.set(row + 1, 1, recordId);

                                    this.branchTable.setData(data);
                                    change = true;
                                }
                            }
                            else {
                                errorMsg = "Branch mismatch. The branch information does not match the triPOS configuration setup.";
                                EclipseOptionPane.showErrorMessage("", this, errorMsg, "triPOS Maintenance");
                                this.branchTable.setValueAtAbsolute(old_value, row, Column.TRIPOS_BRANCH.ordinal(), false);
                                this.branchTable.setIDValueAt(oldAceptorId, row, Column.ACCEPTOR_ID.ordinal(), false);
                                branchTable.changeSelection(tableRow, this.branchTable.getColumnModel().getColumnIndex("Branch"), false, false);
                            }
                        }
                        else{
                            EDynArray data = this.branchTable.getData();

                            EDynArray duplicateData;

                            duplicateData = checkDuplicates(data, AcceptorId, Column.ACCEPTOR_ID.getIndex());
                            String laneId = this.branchTable.getData().get(row+1, Column.LANE_ID.getIndex(),1).toString();

                            if(checkDuplicates(duplicateData, laneId, Column.LANE_ID.getIndex()).dcount() >1 && !laneId.isEmpty()) {
                                EclipseOptionPane.showErrorMessage("Duplicate", this,
                                                                   "Lane ID: " + laneId + " already registered for Acceptor ID: " + AcceptorId);

                                this.branchTable.setValueAtAbsolute(old_value, row, Column.TRIPOS_BRANCH.ordinal(), false);
                                this.branchTable.setIDValueAt(oldAceptorId, row, Column.ACCEPTOR_ID.ordinal(), false);
                                branchTable.changeSelection(tableRow, this.branchTable.getColumnModel().getColumnIndex("Branch"), false, false);
                            }
                            else {

                                // For a remote row the match can't be checked, so the user must
                                // confirm; Cancel restores the old branch and acceptor.
                                int opt = EclipseOptionPane.showConfirmDialog("", this, "The workstation you are going to modify is remote and the " +
                                                                              "Branch and Acceptor ID cannot be compared against the " +
                                                                              "triPOS configuracion file.\n" +
                                                                              "Please check that they match before continuing.", "triPOS Cloud", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);

                                if (opt == EclipseOptionPane.OK_OPTION) {
                                    data.set(row + 1, 5, AccountId);
                                    data.set(row + 1, 6, AccountToken);
                                    data.set(row + 1, 7, true);
                                    data.set(row + 1, 19, terminalId);

                                    //Updating Record ID column
                                    String branch = Tools.uniString(this.branchTable.getData().get(row + 1, Column.TRIPOS_BRANCH.getIndex(), 1)).toUpperCase();
                                    String ip = Tools.uniString(this.branchTable.getData().get(row + 1, Column.WRK_STATION_IP.getIndex(), 1));
                                    String workstationName = Tools.field(Tools.uniString(this.branchTable.getData()
                                                                                         .get(row + 1, Column.WRK_STATION_NAME.getIndex(), 1)),"~",1);
                                    String acceptorId = Tools.uniString(this.branchTable.getData().get(row + 1, Column.ACCEPTOR_ID.getIndex(), 1));
                                    String recordId = workstationName + "~" + ip + "~" + acceptorId + "~" + branch;
                                    data.set(row + 1, 1, recordId);

                                    this.branchTable.setData(data);
                                    change = true;
                                }
                                else {
                                    this.branchTable.setValueAtAbsolute(old_value, row, Column.TRIPOS_BRANCH.ordinal(), false);
                                    this.branchTable.setIDValueAt(oldAceptorId, row, Column.ACCEPTOR_ID.ordinal(), false);
                                    branchTable.changeSelection(tableRow, this.branchTable.getColumnModel().getColumnIndex("Branch"), false, false);
                                }
                            }
                        }
                    }
                } //Check for a duplicate Lane ID on the same Acceptor ID
                else {
                    // Cloud modes need only the duplicate lane check; accepted values fill fields
                    // 5, 6, 7 and 19 as on the Direct path.
                    EDynArray data = this.branchTable.getData();
                    EDynArray duplicateData;

                    duplicateData = checkDuplicates(data, AcceptorId, Column.ACCEPTOR_ID.getIndex());
                    String laneId = this.branchTable.getData().get(row+1, Column.LANE_ID.getIndex(),1).toString();

                    if(checkDuplicates(duplicateData, laneId, Column.LANE_ID.getIndex()).dcount() > 1 && !laneId.isEmpty()) {

                        EclipseOptionPane.showErrorMessage("Duplicate", this,
                                                           "Lane ID: " + laneId + " already registered for Acceptor ID: " + AcceptorId);
                        this.branchTable.setValueAtAbsolute(old_value, row, Column.TRIPOS_BRANCH.ordinal(), false);
                        this.branchTable.setIDValueAt(oldAceptorId, row, Column.ACCEPTOR_ID.ordinal(), false);
                        branchTable.changeSelection(tableRow, this.branchTable.getColumnModel().getColumnIndex("Branch"), false, false);
                    }
                    else {
                        data.set(row + 1, 5, AccountId);
                        data.set(row + 1, 6, AccountToken);
                        data.set(row + 1, 7, true);
                        data.set(row + 1, 19, terminalId);
                        this.branchTable.setData(data);
                        change = true;
                    }
                }
            }
            else {
                // A failed lookup shows its error text and restores the old branch and acceptor.
                EclipseOptionPane.showErrorMessage("", this, errorMsg, "triPOS Maintenance");
                this.branchTable.setValueAtAbsolute(old_value, row, Column.TRIPOS_BRANCH.ordinal(), false);
                this.branchTable.setIDValueAt(oldAceptorId, row, Column.ACCEPTOR_ID.ordinal(), false);
            }
        }
        //ComboBox tripos field changed.
        else if (col == Column.TRIPOS_MODE.ordinal()) {

            // validateDirect both checks the new mode and, on success, fills the account fields
            // for the row's branch; any returned text undoes the mode change.
            String errMsg = validateDirect(new_value, row);

            if(!(errMsg.isEmpty())) {

                EclipseOptionPane.showErrorMessage("", this, errMsg, "triPOS Maintenance");
                this.branchTable.setValueAtAbsolute(old_value, row, Column.TRIPOS_MODE.ordinal(),false);
                this.branchTable.changeSelection(tableRow, this.branchTable.getColumnModel().getColumnIndex("Tripos"), false, false);
            }
        }
        //Branch Validation field changed.
        else if (col == Column.BRANCH_VALIDATION.ordinal()){
            // Branch Validation changes are always kept and mark the row updated. The warning is
            // only a reminder, since verifySave blocks saving while the branch (field 3) is empty.
            EDynArray data = this.branchTable.getData();
            data.set(row +1, 7, true);
            this.branchTable.setData(data);
            change = true;

            if(!(this.branchTable.getData().get(row+1, 3).toBoolean()) && this.branchTable.getData().get(row+1, Column.BRANCH_VALIDATION.getIndex(), 1).toBoolean()){
                EclipseOptionPane.showWarningMessage("", this, "Branch Validation flag is enabled. Branch is required.");
                this.branchTable.changeSelection(row, this.branchTable.getColumnModel().getColumnIndex("Branch"), false, false);
            }

        }
        else if (col == Column.WRK_STATION_NAME.ordinal()){
            // col + 1 is the data field of the edited column, so this reads the new Computer Name.
            if(Tools.uniString(this.branchTable.getData().get(row + 1, col + 1, 1)).isEmpty()) {
                EclipseOptionPane.showErrorMessage("", this, "Workstation Name cannot be empty");
                this.branchTable.setValueAtAbsolute(old_value, row, Column.WRK_STATION_NAME.ordinal(), false);
            }else{
                EDynArray data = this.branchTable.getData();
                String workstationName = Tools.uniString(this.branchTable.getData().get(row + 1, col + 1, 1)).toUpperCase().trim();
                String ip = Tools.uniString(this.branchTable.getData().get(row + 1, Column.WRK_STATION_IP.getIndex(), 1));
                String branch = Tools.uniString(this.branchTable.getData().get(row + 1, Column.TRIPOS_BRANCH.getIndex(), 1));
                String acceptorId = Tools.uniString(this.branchTable.getData().get(row + 1, Column.ACCEPTOR_ID.getIndex(), 1));

                String recordId = workstationName + "~" + ip + "~" + acceptorId + "~" + branch;

                // Names are compared trimmed and ignoring case across all rows; more than one
                // match means the name already exists on another row, and the old value is put
                // back.
                if (Tools.dcount(checkDuplicates(data, new_value, Column.WRK_STATION_NAME.getIndex()), '\u00fe') > 1){
                    EclipseOptionPane.showErrorMessage("", this, "Workstation is already registered.");
                    data.set(row+1, col+1, old_value);
                    this.branchTable.setData(data);
                    this.branchTable.changeSelection(tableRow, 0, false, false);
                }
                else {
                    // Every rename is treated as a remote change and needs confirmation. On OK the
                    // Record ID is rebuilt from the upper-cased name, the row is marked updated,
                    // and its mode (field 10) is reset to DIRECT.
                    int opt = EclipseOptionPane.showConfirmDialog("", this, "The workstation you are going to modify is remote and the " +
                                                                  "Computer Name cannot be verified.\n" +
                                                                  "Please check it matches before continuing.", "triPOS Cloud",
                                                                  EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                    if (opt == EclipseOptionPane.OK_OPTION) {

                        data.set(row + 1, 1, recordId);
                        data.set(row + 1, col+1, Tools.uniString(this.branchTable.getData().get(row + 1, col + 1, 1)));
                        data.set(row+1, 7, true);
                        data.set(row+1, 10, "DIRECT");

                        this.branchTable.setData(data);
                        change = true;
                    }
                    else
                    {
                        data.set(row + 1, col+1, old_value);
                        this.branchTable.setData(data);
                        this.branchTable.changeSelection(tableRow, 0, false, false);
                    }
                }
            }
        }
        else if (col == Column.LANE_ID.ordinal() || col == Column.ACTIVATION_CODE.ordinal() ||
                 col == Column.EMV_SUPPORTED.ordinal() || col == Column.CVV_SUPPORTED.ordinal() ||
                 col == Column.MOBILE_PMT_ALLOWED.ordinal() || col == Column.MANUAL_ENTRY_ALLOWED.ordinal()){
            EDynArray data = this.branchTable.getData();
            // A new Lane ID is rejected when another row has both the same lane and this row's
            // Acceptor ID; the lane is matched first, then the acceptor.
            if(col == Column.LANE_ID.ordinal() && !new_value.isEmpty()){

                EDynArray duplicateData = checkDuplicates(data,new_value,Column.LANE_ID.getIndex());

                if(duplicateData.dcount() > 1) {
                    String acceptorId = Tools.uniString(this.branchTable.getData().get(row + 1, Column.ACCEPTOR_ID.getIndex(), 1));

                    if(checkDuplicates(duplicateData, acceptorId, Column.ACCEPTOR_ID.getIndex()).dcount() > 1) {

                        EclipseOptionPane.showErrorMessage("Duplicate", this,
                                                           "Lane ID: " + new_value + " already registered for Acceptor ID: " + acceptorId);
                        this.branchTable.setValueAtAbsolute(old_value, row, Column.LANE_ID.ordinal(), false);
                        branchTable.changeSelection(tableRow, this.branchTable.getColumnModel().getColumnIndex("Lane ID"), false, false);
                    }
                }
            }

            // This also runs after a rejection, so it upper-cases whatever the cell now holds and
            // marks the row updated.
            data.set(row + 1, col+1, Tools.uniString(this.branchTable.getData().get(row + 1, col + 1, 1)).toUpperCase());
            data.set(row+1, 7, true);
            this.branchTable.setData(data);

            change = true;
        }
        else if (col == Column.DESCRIPTION.ordinal()){
            EDynArray data = this.branchTable.getData();
            data.set(row + 1, 7, true);
            this.branchTable.setData(data);
            change = true;
        }
       }
    }



    /**
     * Collects, in order, copies of every row whose given field (value 1) equals newValue after
     * trimming and upper-casing both. Callers use dcount of the result as the number of matches.
     * Field 19 of each copy is set to the source row's 1-based position. Example: rows with lanes
     * 3, 4 and 3 and newValue 3 return two rows.
     */
    public EDynArray checkDuplicates(EDynArray data, String newValue, int column){

        EDynArray duplicateData = new EDynArray();

        for (int i = 0; i < data.dcount(); i++) {
            if(newValue.trim().toUpperCase().equals(Tools.uniString(data.get(i + 1, column,1)).trim().toUpperCase())){
                // insert at -1 appends the whole row, so duplicateData.dcount() is the position
                // just added.
                duplicateData.insert(-1, data.get(i+1));
                duplicateData.set(duplicateData.dcount(), 19, i + 1);
            }
        }

        return duplicateData;
    }

    protected DataValidation buildURLValidation() {
        // The three allowed mode values, in the same order as the labels in the default URL list.
        String val_disp_string = "DIRECT" + "\u00fd" + "PRODUCTION CLOUD" + "\u00fd" +
            "CERTIFICATION CLOUD";
        EDynArray display = new EDynArray(val_disp_string);
        DataValidation val = new DataValidation(display);
        return val;
    }

    /**
     * Builds the allowed Lane IDs 1 to 99; the separator is skipped after 99, so there is no empty
     * last choice.
     */
    protected DataValidation buildLaneValidation(){
        String val_disp_string = "";

        for (int j = 1; j < 100; j++) {
            val_disp_string += j;
            if(j!=99){
                val_disp_string += "\u00fd";
            }
        }

        EDynArray display = new EDynArray(val_disp_string);
        DataValidation val = new DataValidation(display);
        return val;
    }

    /**
     * Activates (value 1) or deactivates (empty value) a row's cloud lane after confirmation.
     * Deactivation needs the TRIPOS super-user right and returns silently without it. Activation
     * copies the mode into field 10 and saves before the remote call. On success, value goes into
     * Cloud Activated, and the table is saved again whether or not the call succeeded.
     */
    protected  void updateStatus(int row, int col, String value) {
        if ((value.equalsIgnoreCase("")) || (value.isEmpty())){
            if(!(SuperUserActions.TRIPOS.isAuthorized())){
                return;
            }
        }

        int opt = EclipseOptionPane.showConfirmDialog("",this, "Changes to Cloud flag are permanent. Do you want to continue (data will be saved)?","triPOS Cloud", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);

        if (opt == EclipseOptionPane.YES_OPTION) {

            // This check comes only after YES; returning here leaves the row untouched, and field
            // 3 is Branch.
            if (!this.branchTable.getData().get(row +1,3).toBoolean()){
                EclipseOptionPane.showWarningMessage("", this, "Cloud flag is enabled. Branch is required.");
                this.branchTable.changeSelection(row, this.branchTable.getColumnModel().getColumnIndex("Branch"), false, false);
                return;
            }

            EDynArray data = this.branchTable.getData();

            data.set(row+1, 7, true);

            String lane = this.branchTable.getIDValueAt(row, Column.LANE_ID.ordinal());
            String terminalId = this.branchTable.getIDValueAt(row, Column.TERMINAL_ID.ordinal());
            String activationCode = this.branchTable.getIDValueAt(row, Column.ACTIVATION_CODE.ordinal());
            String compName = this.branchTable.getIDValueAt(row, Column.WRK_STATION_NAME.ordinal());
            // Lane, terminal, activation code and computer name are read now, before the workers
            // start, because they run later on other threads.
            TriPosLaneManagement elementTriPos = new TriPosLaneManagement(lane, terminalId, activationCode);

            elementTriPos.setComputerName(compName);

            // The dialog has 100 steps. One worker shows it, a second advances it every 500 ms,
            // and the third makes the remote call and closes it.
            final EclipseProgressDialog progressDialog = new EclipseProgressDialog(
                  "Waiting Tripos response...", "Tripos response 0 of 100", 100, false, false, false, false);

            // For activation, the chosen Tripos mode is copied into field 10 and saved before the
            // remote call.
            if (value.equalsIgnoreCase("1")){
                data.set(row+1, 10,this.branchTable.getIDValueAt(row, Column.TRIPOS_MODE.ordinal()));
                this.branchTable.setData(data);
                this.saveData();
            }
            new EclipseThreadWorker() {
                @Override
                protected Void run() {
                    progressDialog.showDialog(TriPosMaintenance.this);

                    return null;
                }
            }.runLaterWithoutUI();

            // Advance the progress bar while waiting for the triPOS response
            new EclipseThreadWorker() {
                @Override
                protected Void run() {

                    // Steps 0 through 100 at 500 ms each take about 50 seconds. Each update is
                    // posted with invokeLater because Swing components must be changed on the
                    // event thread.
                    for (int i = 0; i <= 100; i++) {
                      final int percent = i;

                      try {
                        Thread.sleep(500);
                      }
                      catch (Exception e) {}

                      SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                          progressDialog.setValue(percent);
                          progressDialog.setProgressMessage("Tripos response " + percent + " of 100");

                        }
                      });
                   }

                  return null;
                }
            }.runLaterWithoutUI();

            // The remote call runs on a worker bound to this pane: ExecuteNewLane for activation,
            // and ExecuteDeleteLane for deactivation when authorized.
            new EclipseThreadWorker() {
                @Override
                protected Void run() {
                String response = "";
                  if (value.equalsIgnoreCase("1")){
                    response = elementTriPos.ExecuteNewLane();
                  }
                  else if(SuperUserActions.TRIPOS.isAuthorized()){
                    response = elementTriPos.ExecuteDeleteLane();
                  }
                  if (elementTriPos.isSuccessful()) {
                    progressDialog.closeDialog();

                    // On success, activation stores the returned text in field 17 (Device Raw
                    // Information) and deactivation clears it; field 21 (Cloud Activated) then
                    // takes value.
                    if (value.equalsIgnoreCase("1")) {
                      data.set(row+1, 17, response);
                      EclipseOptionPane.showMessageDialog("",TriPosMaintenance.this,"Activation of the Device was successful");
                    }
                    else if (SuperUserActions.TRIPOS.isAuthorized()){
                      data.set(row+1, 17 , "");
                      EclipseOptionPane.showMessageDialog("",TriPosMaintenance.this,"Deletion of the Device was successful");
                    }

                    data.set(row + 1, 21, value);
                  }
                  else {
                    progressDialog.closeDialog();
                    EclipseOptionPane.showErrorMessage("", TriPosMaintenance.this, response, "triPOS Maintenance");
                  }
                  // The data is set back and saved in both outcomes, so the Updated mark and any
                  // field 10 change are written even after a failed call.
                  branchTable.setData(data);
                  saveData();

                  return null;
                }
            }.runWithContentPane(this);
        }

        if (opt == 1) {
            EDynArray data = this.branchTable.getData();
            this.branchTable.setData(data);
            return;
        }
    }

    @Override
    public void keyPressed(KeyEvent evt) {}


    @Override
    public void keyReleased(KeyEvent e) {

        int spaceKeyCode = KeyEvent.VK_SPACE;
        int row = branchTable.getSelectedRow();
        int col = branchTable.getSelectedColumn();
        int modRow = branchTable.convertRowIndexToModel(row);
        int modCol = branchTable.convertColumnIndexToModel(col);

        String tripos = this.branchTable.getIDValueAtAbsolute(modRow, Column.TRIPOS_MODE.ordinal());

        if (modCol == Column.CLOUD_ENABLED.ordinal() && e.getKeyCode() == spaceKeyCode){
            String value = this.branchTable.getIDValueAt(modRow,modCol);
            if(value.equals(""))    {
                if (tripos.equalsIgnoreCase("Direct")){
                    String errorMsg = "To activate the device, please select Tripos Production or Certification";
                    new EclipseThreadWorker() {
                        @Override
                        protected Void run() {
                            EclipseOptionPane.showErrorMessage("", TriPosMaintenance.this,  errorMsg, "triPOS Maintenance");
                            return null;
                        }
                    }.runLaterWithoutUI();
                    return;
                }
                else
                    updateStatus(modRow, modCol, "1");
            }
            else {
                updateStatus(modRow, modCol, "");
            }
        }

        if (modCol == Column.DEVICE_STATUS.ordinal() && e.getKeyCode() == spaceKeyCode){
            getDeviceStatus(modRow,modCol);
        }
    }

    @Override
    public void keyTyped(KeyEvent evt) {}

    /**
     * Runs on a worker and acts on cloud rows only. The label reads Checking... while the
     * connection status for the lane and computer name is fetched. The result is then shown in a
     * message, and the label returns to Check Status.
     */
    protected void getDeviceStatus(int row, int col){
        new EclipseThreadWorker() {
            @Override
            protected Void run() {
            boolean cloudEnabled = Tools.uniBoolean(branchTable.getData().get(row +1, Column.CLOUD_ENABLED.getIndex(),1));
            if (cloudEnabled)    {

                branchTable.setValueAtAbsolute("Checking...",row,Column.DEVICE_STATUS.ordinal(), false);

                String lane = branchTable.getIDValueAt(row, Column.LANE_ID.ordinal());
                branchTable.getIDValueAt(row, Column.TERMINAL_ID.ordinal());
                branchTable.getIDValueAt(row, Column.ACTIVATION_CODE.ordinal());
                String compName = branchTable.getData().get(row+1, Column.WRK_STATION_NAME.getIndex(),1).toString();
                TriPosLaneManagement elementTriPos = new TriPosLaneManagement(lane,compName);

                String response = elementTriPos.ExecuteConnectionStatus();

                EclipseOptionPane.showWarningMessage("", TriPosMaintenance.this, "Computer Name:"+compName+" Lane:"+lane+" Status:" +response);

                branchTable.setValueAtAbsolute("Check Status",row,Column.DEVICE_STATUS.ordinal(), false);
            }
            return null;
            }
        }.runLaterWithoutUI();
    }

    /**
     * Checks a new mode against the account data of the row's current branch. Only Direct is
     * compared with the local configuration: on this machine's row, any mismatch in Acceptor,
     * Account or Token is an error. Any other row gets the remote message, which the caller also
     * treats as an error. With no error at all, fields 5, 6, 7 and 19 are filled. Errors other
     * than a configuration error are logged and returned.
     */
    private String validateDirect (String new_val, int row){

        String br = this.branchTable.getIDValueAtAbsolute(row, Column.TRIPOS_BRANCH.ordinal());

        EDynArray ccInfo = TriPosUtilities.getAddlCreditCardInformation(br);

        String AcceptorId = ccInfo.get(2,4).toString();
        String AccountId = ccInfo.get(2,1).toString();
        String AccountToken = ccInfo.get(2,2).toString();
        String terminalId = ccInfo.get(2, 3).toString();
        String errorMsg =  ccInfo.get(1,1).toString();

        boolean configErr = false;
        //Set Acceptor ID
        if (errorMsg.isEmpty() && new_val.equalsIgnoreCase("Direct")){
            this.branchTable.setIDValueAt(AcceptorId, row, Column.ACCEPTOR_ID.ordinal(), false);

            TriPosConfiguration config  = new TriPosConfiguration(new_val);

            if(!config.getHasError()) {
                if(currentWorkstation.trim().equals(Tools.uniString(this.branchTable.getData().get(row + 1, Column.WRK_STATION_NAME.getIndex(), 1)))) {
                    if(!(config.getAcceptorId().equalsIgnoreCase(AcceptorId) &&
                         config.getAccountId().equalsIgnoreCase(AccountId) &&
                         config.getAccountToken().equalsIgnoreCase(AccountToken))) {

                        errorMsg = "Branch mismatch. The branch information does not match the triPOS configuration setup.";
                    }
                }
            else errorMsg = "The workstation you are going to modify is remote and the Branch and Acceptor ID cannot be compared against the " +
                                "triPOS configuracion file.\n" +
                                "Please check that they match before continuing.";
            }
            else {
                // A configuration load error leaves errorMsg empty, so the caller keeps the new
                // mode, but the account fields are not updated.
                configErr = true;
            }

        }

        if (errorMsg.isEmpty() && !configErr){

            EDynArray data = this.branchTable.getData();

            //Updating Account ID, Account Token and Terminal ID columns
            data.set(row + 1, 5, AccountId);
            data.set(row + 1, 6, AccountToken);
            data.set(row + 1, 7, true);
            data.set(row+ 1, 19, terminalId);
            this.branchTable.setData(data);
            change = true;
        }
        else if (!(configErr)){ LOGGER.error(errorMsg);}

        return errorMsg;
    }


    /**
     * Dialog that lists devices known on only one side for a branch and cloud type. It shows lanes
     * active remotely whose device info matches no local row, and local cloud-enabled rows of the
     * branch whose device info is not among the remote lanes. Clicking an entry's Device Status
     * removes it on the side named there.
     */
    protected class ActiveLanes extends ContentPane
    {
        private boolean isOpened = false;
        private EclipseTable tableLanes;
        /**
         * Rows shown in the lanes table, rebuilt on each search.
         */
        EDynArray dataLanes = new EDynArray();
        /**
         * Credentials from the last search; updateStatus reuses them, with branchInputText and
         * cloudTypeText, for remote deletes.
         */
        String AcceptorId = "";
        String AccountId = "";
        String AccountToken = "";
        private BranchInputField brInput;
        private InputField triposCloudInput;
        /**
         * Remote lanes from the last search, read again by addRawDataToMissingTripos.
         */
        JSONArray JSONActiveLanes;
        String branchInputText;
        String cloudTypeText;

        public ActiveLanes() {

        }
       /**
        * Return true if this ContentPane has menus to be added to the main menu bar.
        *
        * @return true if this ContentPane has menus to be added to the main menu bar.
        */

        @Override
        public boolean hasExternalMenus() {
            return false;
        }

       /**
        * Create and initialize the content of this frame.
        */

        @Override
        public void initContent() {
            JPanel mainPanel = new JPanel(new BorderLayout());

            setTitle("triPOS Unlink devices");
            setLayout(new BorderLayout());
            mainPanel.add(createFindPanel(), BorderLayout.NORTH);
            mainPanel.add(createTablePane(), BorderLayout.CENTER);
            add(mainPanel);
        }

        public Component createTablePane() {
            setLayout(new BorderLayout(5,5));

            EclipseTableColumn[] cols = new EclipseTableColumn[7];

            cols[laneColumn.LANE_ID.ordinal()] = TableColumnFactory.createReadOnlyColumn("Lane ID", false, 20);
            cols[laneColumn.DEVICE_RAW_INFO.ordinal()] = TableColumnFactory.createReadOnlyColumn("Device Raw Information", false, 20);
            cols[laneColumn.TERMINAL_ID.ordinal()] = TableColumnFactory.createReadOnlyColumn("Terminal ID", false, 20);
            cols[laneColumn.CONNECTION_STATUS.ordinal()] = TableColumnFactory.createReadOnlyColumn("Connection Status", false, 20);
            cols[laneColumn.MISSING_TYPE.ordinal()] = TableColumnFactory.createReadOnlyColumn("Message", false, 20);
            cols[laneColumn.DEVICE_STATUS.ordinal()] = TableColumnFactory.createReadOnlyColumn("Device Status", new EclipseButtonRenderer(0), 15, 15,15);
            cols[laneColumn.MAIN_TABLE_POS.ordinal()] = TableColumnFactory.createReadOnlyColumn("Device Internal reference", false, 20);


            TableView[] views = new TableView[1];
            // The default view shows every column except MAIN_TABLE_POS, which stays hidden but
            // carries the main-table row for local entries.
            views[0] = new TableView("Default", new int[] {0,1,2,3, 4,5});

            DefaultViewManager viewLaneManager = new DefaultViewManager(cols, views, this);
            this.tableLanes = new EclipseTable(viewLaneManager, false,false)
            {
                @Override
                public void mouseReleased(MouseEvent e) {
                    int row = tableLanes.rowAtPoint(e.getPoint());
                    int col = tableLanes.columnAtPoint(e.getPoint());
                    int modRow = tableLanes.convertRowIndexToModel(row);
                    int modCol = tableLanes.convertColumnIndexToModel(col);



                    // Blank device-status cells have no action, so only entries with a label react
                    // to a click.
                    String laneStat = tableLanes.getIDValueAt(modRow, laneColumn.DEVICE_STATUS.ordinal());

                    if (e.getClickCount() == 1 && modCol == laneColumn.DEVICE_STATUS.ordinal() && !(laneStat.isBlank())) {
                        ActiveLanes.this.updateStatus(modRow, modCol, "");
                    }
                    else super.mouseReleased(e);
                }
            };

            tableLanes.setNewOk(true);
            tableLanes.setName("triPOS Active non registered lines");
            JPanel tablePanel = new JPanel();
            tablePanel.setLayout(new BorderLayout());

            tableLanes.addTableInputChangeListener(this);
            tableLanes.setEnterToTabMap();
            tableLanes.setHelpID("triPOSLaneTable");

            EclipseTableModel laneModel = (EclipseTableModel)tableLanes.getModel();
            TableRowSorter<EclipseTableModel> laneSorter = new TableRowSorter<EclipseTableModel>(laneModel);

            tableLanes.setRowSorter(laneSorter);
            tableLanes.setDeleteOk(true);
            tableLanes.clearTable();

            tablePanel.add(tableLanes.getScrollContainer());

            return tablePanel;
        }

        /**
         * Removes one unlinked entry after confirmation. With an empty value, as every call here
         * passes, it needs the TRIPOS super-user right. Without a main-table position the lane
         * exists only remotely and is deleted there with the last search's credentials. With one,
         * the local row goes through removeModelRow and the main table is saved.
         */
        protected  void updateStatus(int row, int col, String value) {
            if ((value.equalsIgnoreCase("")) || (value.isEmpty())){
                if(!(SuperUserActions.TRIPOS.isAuthorized())){
                    return;
                }
            }

            int opt = EclipseOptionPane.showConfirmDialog("",this, "Changes to Cloud flag are PERMANENT. Do you want to continue?(Changes CAN'T BE UNDONE)","triPOS Cloud", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
            if (opt == EclipseOptionPane.YES_OPTION) {

                String pos = tableLanes.getIDValueAt(row, laneColumn.MAIN_TABLE_POS.ordinal());

                if(pos == null || pos.isEmpty()) {
                    String lane = tableLanes.getIDValueAt(row, laneColumn.LANE_ID.ordinal());

                    TriPosLaneManagement elementTriPos = new TriPosLaneManagement(lane, AcceptorId, AccountId, AccountToken, branchInputText, cloudTypeText);
                    String response = "";

                    if (SuperUserActions.TRIPOS.isAuthorized()) {
                        response = elementTriPos.ExecuteDeleteLane();
                    }

                    // Only a successful remote delete removes the entry from this list; a failure
                    // shows the response text.
                    if (elementTriPos.isSuccessful()) {
                        new EclipseThreadWorker() {
                            @Override
                            protected Void run() {
                                EclipseOptionPane.showMessageDialog("TripMaintSuc", TriPosMaintenance.this, "Removed successfully", "triPOS Maintenance",EclipseOptionPane.INFORMATION_MESSAGE);
                                return null;
                            }
                        }.runLaterWithoutUI();
                        tableLanes.deleteRow(row);
                    }
                    else {
                        EclipseOptionPane.showErrorMessage("TripErr", TriPosMaintenance.this, response, "triPOS Maintenance");
                    }
                }
                else{
                    // pos is the 0-based main-table model row recorded during the search, so the
                    // main table must be unchanged since then for it to name the same record.
                    TriPosMaintenance.this.removeModelRow(Integer.parseInt(pos));
                    TriPosMaintenance.this.saveData();
                }

            }
            if (opt == EclipseOptionPane.NO_OPTION) {
                EDynArray data = tableLanes.getData();
                tableLanes.setData(data);
                return;
            }
        }

        /**
         * Call when the frame containing this content pane is first opened.
         * The frame is on screen before this method is called.
         * This means getFrame will return the correct ContentFrame.
         *
         * @param evt The EclipseFrameEvent created by the FrameOpened event.
         */

        @Override
        public void frameOpened(EclipseFrameEvent evt) {
            // isOpened follows whether the dialog frame is showing; windowCloseAllowed resets it.
            isOpened = true;
        }

        /**
         * Return true if the frame for this content pane is currently considered open.
         *
         * @return true if the frame for this content pane is currently considered open.
         */
        public boolean isOpen() {
            return isOpened;
        }

        /**
         * Asks if the window should be allowed to close.
         *
         * @return true to allow the window to be closed.
         */
        @Override
        public boolean windowCloseAllowed() {
            // Closing is never refused here; the call only records that the frame is no longer
            // open.
            isOpened = false;
            return true;
        }

        /**
         * Returns the title of the frame associated with this content pane.
         *
         * @return the title of the frame associated with this content pane.
         */
        @Override
        public String getTitle() {
        return "Active Lanes at Tripos not in Eclipse";
        }

        private Component createFindPanel(){

        brInput = new BranchInputField("Branch", 20, false, false, true);
        triposCloudInput = new InputField("triposCloudType", new DataValidation(",Production Cloud,Certification Cloud"),20, true);

        brInput.setPreferredWidth(20);
        brInput.addInputChangeListener(this);
        triposCloudInput.setPreferredWidth(20);
        triposCloudInput.addInputChangeListener(this);

        JPanel branchPane = new JPanel();
        branchPane.add(createTitledBox("Branch", brInput, 'B'));

        JPanel triposPane = new JPanel();
        triposPane.add(createTitledBox("Tripos Cloud Type", triposCloudInput, 'T'));

        GridBagConstraints gc = new GridBagConstraints();
        JPanel filterPanel = new JPanel(new GridBagLayout());

        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(0, 0, 0, 0);

        gc.gridwidth = 1;
        gc.weightx = 1;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.gridx = 0;
        gc.gridy = 0;
        filterPanel.add(triposPane, gc);

        gc.gridx = 1;
        gc.gridy = 0;
        filterPanel.add(branchPane, gc);

        EButton missingDevices = new EButton("Show Missing Devices", "Show Missing Devices");
        missingDevices.setMnemonic('M');
        missingDevices.addActionListener(this);

        filterPanel.add(missingDevices);

        JPanel leftPanel = new JPanel(new BorderLayout());

        leftPanel.add(filterPanel, BorderLayout.WEST);

        return leftPanel;
    }
    /**
     * Same bordered, mnemonic-labelled panel as the outer screen's, but without a side button.
     */
    private JPanel createTitledBox(String title, Component com1, char mnemonic) {

        JPanel panel = new JPanel(new BorderLayout());

        //add a JLabel so that we can add a mnemonic
        JLabel label = new JLabel(title);
        label.setDisplayedMnemonic(mnemonic);
        label.setLabelFor(com1);

        LabelBorder lb = new LabelBorder(panel,label, LabelBorder.TOP_LEFT);
        panel.setBorder(lb);
        panel.add(com1, BorderLayout.CENTER);

        return panel;
    }

       /**
        * Method where action are perform when actions raised on the content pane
        * likes button click etc.
        *
        * @param evt - The ActionEvent describing the event.
        */

        @Override
        public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        String activeLanes = "";

        // Both a cloud type and a branch must be given before searching; the first one missing
        // gets focus.
        if (cmd.equals("Show Missing Devices")){
            branchInputText = brInput.getDisplayString();
            cloudTypeText = triposCloudInput.getDisplayString();
            dataLanes = new EDynArray();

            if(cloudTypeText.equals("")){
                EclipseOptionPane.showErrorMessage("Error", this, "Please define a Tripos Cloud Type");
                triposCloudInput.grabFocus();
                return;
            }
            if(branchInputText.equals("")){
                EclipseOptionPane.showErrorMessage("Error", this, "Please define a Branch");
                brInput.grabFocus();
                return;
            }

            tableLanes.clearTable();

            // Same lookup as the main screen: field 1 value 1 is the error, and field 2 values 4,
            // 1 and 2 are the Acceptor, Account and Token.
            EDynArray ccInfo = TriPosUtilities.getAddlCreditCardInformation(branchInputText);

            AcceptorId = ccInfo.get(2,4).toString();
            AccountId = ccInfo.get(2,1).toString();
            AccountToken = ccInfo.get(2,2).toString();

            String errorMsg =  ccInfo.get(1,1).toString();

            if (errorMsg.isEmpty()) {

                try
                {
                    TriPosLaneManagement elementTriPos = new TriPosLaneManagement(null,null,null);
                    // The response text is parsed as a JSON array of lanes. Anything else throws
                    // JSONException, and the raw text is then shown as the error.
                    activeLanes = elementTriPos.ExecuteGetAllLanes(AcceptorId, AccountId, AccountToken, cloudTypeText, branchInputText);

                    JSONActiveLanes = new JSONArray(activeLanes);

                    //compare device raw information for active ones at Tripos that are not at Eclipse
                    if (JSONActiveLanes.length() > 0){
                        // dataRow numbers lanes-table rows from 1 across both passes, so
                        // remote-only entries come first, then local-only ones.
                        int dataRow = 1;
                        for (int j = 0; j < JSONActiveLanes.length(); j++) {
                            JSONObject jsonObject = null;
                            jsonObject = JSONActiveLanes.getJSONObject(j);

                            // A remote lane is listed when its raw device info matches no local
                            // row of any branch. Its fields follow laneColumn order, with the
                            // status taken from the nested connectionStatus object.
                            if (addRawDataToMissingEclipse(jsonObject.get("rawDeviceInformation").toString())){
                                dataLanes.set(dataRow,1, jsonObject.get("laneId").toString());
                                dataLanes.set(dataRow,2, jsonObject.get("rawDeviceInformation").toString());
                                dataLanes.set(dataRow,3, jsonObject.get("terminalId").toString());
                                JSONObject connJSON  = (JSONObject) jsonObject.get("connectionStatus");
                                dataLanes.set(dataRow,4, connJSON.get("status").toString());
                                dataLanes.set(dataRow,5, "Missing at Eclipse");
                                dataLanes.set(dataRow,6, "Remove at Tripos");
                                dataRow++;
                            }
                        }
                        //compare device raw information for cloud enabled ones in Eclipse that are not active at Tripos
                        EDynArray data = branchTable.getData();
                        // A local row is listed when it is cloud-enabled, in the searched branch
                        // (ignoring case) and absent remotely. Field 7 stores its 0-based
                        // main-table row for removeModelRow, and field 4 stays empty.
                        for (int i = 0; i < data.dcount(); i++) {
                            if(data.get(i + 1, Column.CLOUD_ENABLED.getIndex(),1).toBoolean()) {
                                String deviceStoredInfo = data.get(i + 1, Column.DEVICE_RAW_INFO.getIndex(), 1).toString();
                                String br = data.get(i+1,Column.TRIPOS_BRANCH.getIndex(),1).toString();

                                if (br.equalsIgnoreCase(branchInputText) && addRawDataToMissingTripos(deviceStoredInfo)){
                                    dataLanes.set(dataRow,1, data.get(i+1,Column.LANE_ID.getIndex(),1).toString());
                                    dataLanes.set(dataRow,2, data.get(i+1,Column.DEVICE_RAW_INFO.getIndex(),1).toString());
                                    dataLanes.set(dataRow,3, data.get(i+1,Column.TERMINAL_ID.getIndex(),1).toString());
                                    dataLanes.set(dataRow,4, "");
                                    dataLanes.set(dataRow,5, "Missing at Tripos");
                                    dataLanes.set(dataRow,6, "Remove at Eclipse");
                                    dataLanes.set(dataRow,7, i);
                                    dataRow++;
                                }
                            }
                        }
                    }
                    else {
                        //no active lanes at Tripos, so every cloud enabled one in Eclipse for the branch is missing there
                        EDynArray data = branchTable.getData();
                        int dataRow = 1;
                        for (int i = 0; i < data.dcount(); i++) {
                            if(data.get(i + 1, Column.CLOUD_ENABLED.getIndex(),1).toBoolean() && branchInputText.equalsIgnoreCase(data.get(i+1,Column.TRIPOS_BRANCH.getIndex(),1).toString())) {
                                dataLanes.set(dataRow,1, data.get(i+1,Column.LANE_ID.getIndex(),1).toString());
                                dataLanes.set(dataRow,2, data.get(i+1,Column.DEVICE_RAW_INFO.getIndex(),1).toString());
                                dataLanes.set(dataRow,3, data.get(i+1,Column.TERMINAL_ID.getIndex(),1).toString());
                                dataLanes.set(dataRow,4, "");
                                dataLanes.set(dataRow,5, "Missing at Tripos");
                                dataLanes.set(dataRow,6, "Remove at Eclipse");
                                dataLanes.set(dataRow,7, i);
                                dataRow++;
                            }
                        }
                    }

                    // An empty result leaves the cleared table as it is and shows a warning.
                    if(dataLanes.dcount()>0){
                        tableLanes.setData(dataLanes);
                    }
                    else {
                        EclipseOptionPane.showWarningMessage("warTripCl", this, "No unlinked devices found.");
                    }


                    }
                    catch (JSONException ex) {
                        EclipseOptionPane.showErrorMessage("errTripCl", this, activeLanes, "triPOS Maintenance");
                }

            }
            else
                EclipseOptionPane.showErrorMessage("errTripCl", this,  errorMsg, "triPOS Maintenance");
        }
        }

        /**
         * True when rawInfo equals no local row's Device Raw Information after trimming and
         * upper-casing; the first match ends the loop.
         */
        public boolean addRawDataToMissingEclipse(String rawInfo){
            boolean addIt = true;

            EDynArray data = branchTable.getData();

            for (int i = 0; i< data.dcount();i++){
                String deviceStoredInfo = data.get(i+1,Column.DEVICE_RAW_INFO.getIndex(),1).toString();
                if(rawInfo.trim().toUpperCase().equals(deviceStoredInfo.trim().toUpperCase())) {
                    addIt = false;
                    break;
                }
            }

            return addIt;
        }

        /**
         * True when rawInfo equals no rawDeviceInformation among the last search's lanes, compared
         * the same way. It reads JSONActiveLanes, so it must run after a search has set that
         * field.
         */
        public boolean addRawDataToMissingTripos(String rawInfo) {
            boolean addIt = true;

            for (int i = 0; i < JSONActiveLanes.length(); i++) {
                JSONObject jsonObject = null;
                jsonObject = JSONActiveLanes.getJSONObject(i);

                String deviceTriposInfo = jsonObject.get("rawDeviceInformation").toString();
                if(rawInfo.trim().toUpperCase().equals(deviceTriposInfo.trim().toUpperCase())) {
                    addIt = false;
                    break;
                }
            }

            return addIt;
        }

    }

}
