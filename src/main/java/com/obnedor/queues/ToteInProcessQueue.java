package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ToteInProcessQueue extends ContentPane implements ActionListener // <fs:classdef label="ToteInProcessQueue" desc="" />
{
    private BranchInputField branch_input;
    private InputField op_input;
    private EclipseTable table;
    private AutoUpdateDialog aud;
    private EMenuItem auto_update_detail;
    private int delayTime;

    /**
     * Public Constructor.
     */
    public ToteInProcessQueue() {
        // With no passer given, an empty array is used so later passer_in lookups do not hit a
        // null reference.
        passer_in = new EDynArray();
    }

    /**
     * Public Constructor. <fs:vardef label="passer_in" name="passer_in"
     * desc="Input passer that is used when calling this program from other
     * locations." />
     * 
     * @param passer
     */
    public ToteInProcessQueue(EDynArray passer) {
        passer_in = passer;
    }

    /**
     * Called by the Framework. Determines what to do based on what button was
     * pressed.
     * 
     * @param ev
     *            the action performed
     */
    public void actionPerformed(ActionEvent ev) // <fs:method label="actionPerformed" name="actionPerformed" paramList="ev"
    // desc="" />
    {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Update")) {
            // Any running timer is cancelled before a new one is started, so a manual update
            // restarts the countdown and only one timer stays active.
            aud.cancelTimer();
            if (auto_update) {
                aud.startTimer(createTimerTask());
            }
            loadData(false);
        }
        else if (cmd.equals("Detail")) {
            editDetail();
        }
        else if (cmd.equals("Exit")) {
            closeWindow();
        }
        else if (cmd.equals("Auto-Update Detail")) {
            EclipseMainWindow.showDialog(this, aud, true);
            if (aud.getReturnValue().equals("Ok")) {
                // Settings are saved and the timer restarted only when the user pressed Ok and
                // changed either the on/off flag or the delay. Ok with no change leaves the
                // running timer as it is.
                if (auto_update != aud.isAutoTurnedOn() || delayTime != aud.getDelayTime()) {
                    auto_update = aud.isAutoTurnedOn();
                    delayTime = aud.getDelayTime();
                    if (auto_update) {
                        setScreenSetting(AUTO_UPDATE_SELECT, "true");
                    }
                    else {
                        setScreenSetting(AUTO_UPDATE_SELECT, "false");
                    }
                    setScreenSetting(AUTO_UPDATE_DELAY, Integer.toString(delayTime));
                    autoUpdate();
                }
            }
        }
    }

    /**
     * Called by the Framework.
     * 
     * @return boolean whether or not the close window is allowed
     */
    public boolean windowCloseAllowed() // <fs:method label="windowCloseAllowed"
    // name="windowCloseAllowed" desc="" />
    {
        // The timer is stopped before the window closes so no refresh task fires against a closed
        // screen. Close is always allowed.
        aud.cancelTimer();
        return true;
    }

    /**
     * Called if a row in the table is selected and Detail is pressed. Pops up a
     * Tote In-Process Detail screen with corresponding information.
     */
    private void editDetail() // <fs:method label="editDetail" name="editDetail" desc="" />
    {
        int row = table.getSelectedRow();
        // A negative row means nothing is selected. Detail then stops with an error instead of
        // opening an empty detail screen.
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("editDetail", this, "error1", "You must select a valid item.");
            return;
        }
        String br_name = branch_input.getDisplayString();
        EDynArray brs = branch_input.getSelectedBranches();
        // Column 0 holds the tote and column 1 the assigned value, matching the column order built
        // in createCenterPanel.
        String tote = table.getIDValueAt(row, 0);
        String op = op_input.getID();
        String assigned = table.getIDValueAt(row, 1);
        EclipseMainWindow.createWindow(this, new ToteInProcessDetail(br_name, brs, tote, op, assigned));
    }

    /**
     * Called to update the table every specified number of seconds.
     */
    private void autoUpdate() {
        // Cancelling first keeps this safe to call whether or not a timer is running. When
        // auto-update is off, this only stops the timer.
        aud.cancelTimer();
        if (auto_update) {
            aud.startTimer(createTimerTask());
        }
    }

    /**
     * Creates a timerTask to update the table every specified number of seconds.
     * 
     * @return this is the timerTask
     */
    private TimerTask createTimerTask() // <fs:method label="createTimerTask"
    // name="createTimerTask" desc="" />
    {
        final TimerTask timerTask = new TimerTask() {

            public void run() {
                // This runs on the timer's thread, so loadData is handed to the Swing event thread,
                // with autoUpdate true so the empty-result dialog is suppressed.
                SwingUtilities.invokeLater(() -> loadData(true));
            }
        };
        return timerTask;
    }

    /**
     * Called to load data into the table.
     * 
     * @param autoUpdate
     */
    private void loadData(boolean autoUpdate) // <fs:method label="loadData" name="loadData" paramList="autoUpdate" desc="" />
    {
        update_label.setText(" Updating ...");
        try {
            // <fs:subroutine label="TOTE.IN.PROCESS.INIT" desc="" />
            EclipseSubroutine sbr = new EclipseSubroutine("TOTE.IN.PROCESS.INIT", 10);
            sbr.setArg(0, branch_input.getDisplayString());
            sbr.setArg(1, branch_input.getSelectedBranches());
            sbr.setArg(2, op_input.getID());
            sbr.setArg(4, passer_in.toString(1, 4));
            // Positions 1 to 8 of the passer's first attribute go to the subroutine as passed-in
            // filters. Arg 3 is never set, so the subroutine receives it unset.
            sbr.setArg(5, passer_in.toString(1, 5));
            sbr.setArg(6, passer_in.toString(1, 6));
            sbr.setArg(7, passer_in.toString(1, 7));
            sbr.setArg(8, passer_in.toString(1, 8));
            sbr.call();
            // Arg 9 is the only result read back. Its rows fill the table, with column 0 holding
            // the tote ID and column 1 the assignment used by the Detail screen.
            EDynArray data = new EDynArray(sbr.getArg(9));
            table.setData(data);
            // An empty result still replaces the table data, so a refresh that finds nothing
            // clears the old rows. The "No items found." message is shown only for a user-driven
            // load, so a timer refresh never pops a dialog.
            if (data.equals("")) {
                if (!autoUpdate) {
                    EclipseOptionPane.showErrorMessage("error2", this, "No items found.");
                }
            }
            else {
                // Setting the current sort back onto the table makes the new rows follow the order
                // the user had chosen.
                TableSortDescriptor sort = table.getSort();
                table.setSort(sort);
                if (table.getRowCount() > 0) {
                    table.selectCellAt(0, 0);
                    table.requestFocus();
                }
            }
            update_label.setText("");
        }
        catch (Exception e) {
            String msg = "Error encountered while calling TOTE.IN.PROCESS.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Called by the Framework. If the passer holds a branch, it sets that
     * branch and loads data into the table; otherwise the user's home branch
     * is used.
     * 
     * @param ev
     *            the frame opened
     */
    public void frameOpened(EclipseFrameEvent ev) // <fs:method label="frameOpened"
    // name="frameOpened" paramList="ev" desc="" />
    {
        // A true first position in the passer means the caller supplied a branch, so the screen
        // loads right away. Otherwise only the home branch is filled in and nothing loads until
        // Update is pressed.
        if (passer_in.toBoolean(1, 1))
        {
            branch_input.setValue(passer_in.toString(1, 1));
            loadData(false);
        }
        else
        {
            branch_input.setValue(UserInformation.getField(Initials.HOME_BRANCH));
        }
    }

    /**
     * Called by the Framework.
     * 
     * @return boolean whether or not there are external menu items
     */
    public boolean hasExternalMenus() // <fs:method label="hasExternalMenus"
    // name="hasExternalMenus" desc="" />
    {
        return true;
    }

    /**
     * Called by the Framework.
     * 
     * @return Component[] external menus
     */
    public Component[] getExternalMenus() // <fs:method label="getExternalMenus"
    // name="getExternalMenus" desc="" />
    {
        EMenu menus[] = new EMenu[2]; // <fs:menu menuName="menus[0]" label="File" />
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Detail", KeyEvent.VK_D, KeyEvent.VK_D, this);
        menus[0].addSeparator();
        menus[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_F9, this);
        menus[1] = new EMenu("Options", 'O'); // <fs:menu menuName="menus[1]" label="Options" />
        auto_update_detail = new EMenuItem("Auto-Update Detail"); // <fs:menuItem menuItemName="auto_update_detail" label="Auto-Update
        // Detail" accel="KeyEvent.VK_A" mask="0" />
        auto_update_detail.setMnemonic('A');
        auto_update_detail.addActionListener(this);
        menus[1].add(auto_update_detail);
        return menus;
    }

    /**
     * Creates the top of the panel.
     * 
     * @return JPanel this is the top of the panel
     */
    private JPanel createTopPanel() // <fs:method label="createTopPanel" name="createTopPanel" desc="" />
    {
        // <fs:inputfield fieldName="branch_input" desc="" />
        branch_input = new BranchInputField("branch_input", 25, true, false);
        branch_input.setPreferredWidth(7);
        branch_input.setAsInitialIDField(true);
        // <fs:inputfield fieldName="op_input" desc="" />
        op_input = new InputField("op_input", new DataValidation(",Both,Picking,Receiving"), 15, false);
        op_input.setPreferredWidth(8);
        op_input.setValue("Both");
        // <fs:button paneName="update" label="Update" desc="" />
        EButton update = new EButton("update", "Update");
        update.setMnemonic('p');
        update.addActionListener(this);
        JPanel top_panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = GridBagConstraints.RELATIVE;
        gc.gridy = 0;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.NONE;
        gc.weighty = 0.0;
        gc.weightx = 0.0;
        gc.insets = new Insets(0, 5, 0, 0);
        top_panel.add(Tools.createLabel("Branch", 'B', branch_input), gc);
        // The branch and operation fields share the extra width equally and stretch horizontally,
        // while the labels and button keep their natural size.
        gc.weightx = 0.25;
        gc.fill = GridBagConstraints.HORIZONTAL;
        top_panel.add(branch_input, gc);
        gc.weightx = 0.0;
        gc.fill = GridBagConstraints.NONE;
        top_panel.add(new JLabel("Operation"), gc);
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 0.25;
        top_panel.add(op_input, gc);
        // Only the last component, the Update button, gets a right inset, so it does not touch the
        // panel edge.
        gc.insets = new Insets(0, 5, 0, 5);
        top_panel.add(update, gc);
        return top_panel;
    }

    /**
     * Creates the center of the panel.
     * 
     * @return Container this is the center of the panel
     */
    private Container createCenterPanel() // <fs:method label="createCenterPanel"
    // name="createCenterPanel" desc="" />
    {
        EclipseTableColumn cols[] = new EclipseTableColumn[5]; // <fs:table tableName="table" label="Item Table" />
        cols[0] = TableColumnFactory.createReadOnlyColumn("Tote", false, 15);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Assigned", false, 10);
        // Items is the one numeric column. The rest are read-only text.
        cols[2] = TableColumnFactory.createNumberColumn("Items", 0, 0, false, 7);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Staging Location", false, 15);
        table = new EclipseTable(cols, false);
        table.setHelpID("toteTable");
        EMenuItem items[] = new EMenuItem[1];
        items[0] = new EMenuItem("Detail");
        items[0].addActionListener(this);
        items[0].setParentPane(this);
        table.setPopupMenuItems(items);
        return table.getScrollContainer();
    }

    /**
     * Called by the Framework. Initializes content.
     */
    public void initContent() // <fs:method label="initContent" name="initContent" desc="" />
    {
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
        // update_label is created here, after the panels, but is used only by loadData, which runs
        // after initContent.
        update_label = new ELabel("update_lbl", "");
        update_label.setForeground(Color.red);
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("", new ELabel("lbl"), 0.5);
        bar.add("", update_label, 0.2);
        bar.add("", table.getLineInfoComponent(), 0.2); // <fs:statusBar>
        // <fs:statusBarItem label="blank" desc="" />
        // <fs:statusBarItem label="update_label" varName="update_label" desc="" />
        add(bar, BorderLayout.SOUTH);
        pack();
        setTitle("Tote In-Process Queue");
        // Saved screen settings win. Only a value of exactly "true" or "false" counts as saved.
        // Any other value, such as an unset one, turns auto-update on and takes the delay from the
        // control record instead of the saved delay.
        String screenSettingAutoSelect = getScreenSetting(AUTO_UPDATE_SELECT);
        String screenSettingDelay = getScreenSetting(AUTO_UPDATE_DELAY);
        if (screenSettingAutoSelect.equals("true")) {
            auto_update = true;
        }
        else {
            if (screenSettingAutoSelect.equals("false")) {
                auto_update = false;
            }
            else {
                // No saved setting: fall back to the control record delay
                screenSettingDelay = Tools.readControlRecord("WHSE.STATUS.QUEUE.REFRESH").toString();
                // If the control record is empty, the delay defaults to 30.
                if (screenSettingDelay.equals("")) {
                    screenSettingDelay = "30";
                }
                auto_update = true;
            }
        }
        // When auto_update was read as "false", the saved delay is still parsed, so the dialog
        // opens with the last chosen delay.
        delayTime = Tools.uniInt(screenSettingDelay);
        // The dialog exists only after initContent runs. actionPerformed, autoUpdate and
        // windowCloseAllowed all assume it is set.
        aud = new AutoUpdateDialog("Auto Update Detail", delayTime, auto_update);
    }

    /**
     * Auto-update defaults to on until initContent reads the screen settings.
     */
    private boolean auto_update = true;
    private ELabel update_label;
    private EDynArray passer_in;
    private static final String AUTO_UPDATE_SELECT = "autoUpdateSelect";
    private static final String AUTO_UPDATE_DELAY = "autoUpdateDelay";
    private static final String CLASS_NAME = ToteInProcessQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    // <fs:vardef label="passer_in" name="passer_in" desc="Input passer that is
    // used when calling this program from other locations." />
}
