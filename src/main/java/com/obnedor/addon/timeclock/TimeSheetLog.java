/*
 * Shows the time sheet activity log entries for one user and record in a read-only table, with
 * rows fetched from the TC.TIMESHEET.LOG.READ server subroutine. The constructor stores the
 * starting user, record and time zone. frameOpened fills in defaults, reads the authorization
 * level and loads data if either ID was given. Every refresh goes through display, which packs the
 * current user ID, record ID, as-of datetime, search text and time zone into one shared dynamic
 * array. The nested selection dialog writes userId, asOfDatetime and searchString back into the
 * outer fields, and display runs after its showDialog call returns.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeSheetLog extends ContentPane
    implements ActionListener, InputChangeListener
{
    /**
     * Used only by display, to record an exception thrown by the subroutine call.
     */
    private static final Logger LOGGER = Logger.getLogger(TimeSheetLog.class);

    private String userId;
    /**
     * Set only by the constructor and sent as option 2 on every read; the record field just shows
     * it.
     */
    private String logId;
    private String timeZone;
    /**
     * Set by the selection dialog and reset to empty by Clear Selection, together with
     * searchString.
     */
    private String asOfDatetime;
    private String searchString;
    
    private EclipseTable table;
    private InputField userInput;
    private InputField recordInput;
    /**
     * Reused across reads: positions 1, 2, 3, 6 and 7 are rewritten on each call, and no other
     * position is touched here.
     */
    private EDynArray selectOptions;
    /**
     * Created on first use and then kept, so one dialog instance serves every later opening.
     */
    private SelectionDialog selectDialog;
    private JLabel timeZoneLabel;

    /**
     * A value of -1 blocks viewing or choosing another user's log; it keeps its default of 0 until
     * frameOpened reads it.
     */
    private int auth_level;
    
    private EButton updateButton;

    public TimeSheetLog()
    {
        // Empty strings mean nothing is preselected, and the time zone is taken from the user's
        // information when the frame opens.
        this("", "", "");
    }
    
    public TimeSheetLog(String userId, String logId, String timeZone)
    {
        this.userId = userId;
        this.logId = logId;
        this.timeZone = timeZone;

        selectOptions = new EDynArray();
        asOfDatetime = "";
        searchString = "";
    }

    @Override
    public boolean shouldShowPane(ContentPane pane)
    {
        // The pane argument is ignored; visibility depends only on whether add-on 6 is enabled.
        return AddOnProducts.isAddOnEnabled(6);
    }
    
    @Override
    public void initContent()
    {
        // Order matters: createStatusBar uses the table built by createCenterPanel, so the status
        // bar must be created last.
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);

        setTitle("Time Sheet Activity Log Viewing");
    }

    private JPanel createTopPanel()
    {
        userInput = new InputField("userInput", new Validation("S:VERF.USER.ID", "CALL SEL.CONV.INITIALS"), 35, true);
        userInput.setPreferredWidth(40);
        userInput.setAsInitialIDField(true);
        // Registering this pane means every accepted edit of the user field reaches
        // inputValueChanged.
        userInput.addInputChangeListener(this);

        recordInput = new InputField("");
        recordInput.setMaximumCharacters(50);
        // Read-only: it only displays the logId supplied when the pane opens.
        recordInput.setEditable(false);

        updateButton = new EButton("updateButton", "Update");
        updateButton.setMnemonic('p');
        updateButton.addActionListener(this);
        // Setting this false keeps the button from becoming the window's default button.
        updateButton.setDefaultCapable(false);
        updateButton.setMaximumSize(updateButton.getPreferredSize());
        
        InputPanel panel = new InputPanel();
        JLabel uid = new JLabel("User ID");
        uid.setDisplayedMnemonic('I');
        uid.setLabelFor(userInput);
        
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(10, 0));
        topPanel.add(userInput, BorderLayout.CENTER);
        topPanel.add(updateButton, BorderLayout.EAST);
        
        panel.add(uid, topPanel);

        JLabel recId = new JLabel("Record ID");
        recId.setLabelFor(recordInput);
        panel.add(recId, recordInput);

        panel.setBorder(BorderFactory.createTitledBorder(""));
        return panel;
    }

    private Container createCenterPanel()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Adjusted", false,6);
        cols[1] = TableColumnFactory.createDateColumn("Date", false, 6);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Time", false, 6);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Comment", true, 35);

        table = new EclipseTable(cols, false);
        table.setVisibleRowCount(15);
        return table.getScrollContainer();
    }

    private JPanel createStatusBar()
    {
        EclipseStatusBar sbar = new EclipseStatusBar();
        timeZoneLabel = new JLabel("Time Zone :    ");
        sbar.add(timeZoneLabel, 20, 1.0);
        // Shares the table's own line indicator, which is why the table must already exist.
        sbar.add(table.getLineInfoComponent(), 5, 0.15);
        return sbar;
    }

    /**
     * Return true.
     */
    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    @Override
    public Component[] getExternalMenus()
    {
        // The item labels double as action commands and must match the strings tested in
        // actionPerformed.
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Exit", 120, 123, this);
        menus[1] = new EMenu("Selection", 'S');
        menus[1].addItem("Select Criteria", 108, 0, this);
        menus[1].addItem("Clear Selection", KeyEvent.VK_C, 0, this);
        return menus;
    }

    @Override
    public void frameOpened(EclipseFrameEvent ev)
    {
        // An empty time zone falls back to the user's stored time zone, and the label shows
        // whichever value was chosen.
        if (timeZone.equals(""))
        {
            timeZone = UserInformation.getField(Initials.TIME_ZONE).toString();
        }
        timeZoneLabel.setText("Time Zone : " + timeZone);
        // Read on every open, before any check in inputValueChanged or the dialog uses it.
        auth_level = Authorization.getLevel("TIME.CLOCK.ADJUST");

        if (!userId.equals(""))
        {
            userInput.setValue(userId);
        }
        if (!logId.equals(""))
        {
            recordInput.setValue(logId);
        }
        // With neither ID preset, the table stays empty until the user acts.
        if (!userId.equals("") || !logId.equals(""))
        {
            display();
        }
    }

    /**
     * Called when <code>InputField</code> value changes. 
     * Rejects other users' IDs without authorization, otherwise refreshes the log display.
     */
    @Override
    public void inputValueChanged(InputChangeEvent ev)
    {
        Object src = ev.getSource();
        if (src.equals(userInput))
        {
            // The comparison ignores case. If the session user is ABC, entering abc passes;
            // entering XYZ at level -1 restores the old ID and display text and returns without
            // refreshing.
            if (!ev.getNewID().equalsIgnoreCase(EclipseSession.getUserID()) && (auth_level == -1))
            {
                String msg = "You are not authorized to view other users logs.";
                EclipseOptionPane.showErrorMessage("TimeSheetLog_NotAuthorized", this, msg, "Not Authorized");
                userInput.setID(ev.getOldID());
                userInput.setDisplayString(ev.getOldDisplayString());
                userInput.requestFocus();
                return;
            }
        }
        // Changes from any other source, and allowed user changes, always refresh the table.
        display();
    }

    private void display()
    {
        try
        {
            // The call uses three arguments: 0 returns an error message, 1 returns the table rows,
            // and 2 carries the options array.
            EclipseSubroutine sbr = new EclipseSubroutine("TC.TIMESHEET.LOG.READ", 3);
            // Reads the field's current ID rather than the userId field, so a value typed into the
            // field wins.
            selectOptions.set(1, userInput.getID());
            selectOptions.set(2, logId);
            selectOptions.set(3, asOfDatetime);
            selectOptions.set(6, searchString);
            selectOptions.set(7, timeZone);
            
            sbr.setArg(2, selectOptions);
            sbr.call();

            String errorMsg = sbr.getArg(0);
            // An error is shown, but the table is still loaded from whatever argument 1 returned.
            if (!errorMsg.equals(""))
            {
                EclipseOptionPane.showErrorMessage("display", this, errorMsg);
            }
            EDynArray displayData = new EDynArray(sbr.getArg(1));
            table.setData(displayData);

        }
        catch (Exception e)
        {
            // On failure the exception is only logged, and the table keeps its previous rows.
            LOGGER.error("Failed to complete call to subroutine TC.TIMESHEET.LOG.READ.", e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Select Criteria"))
        {
            // display runs even after Cancel; the criteria are unchanged then, so it repeats the
            // current query.
            selectCriteria();
            display();
        }
        else if (cmd.equals("Clear Selection"))
        {
            // Clears the date and text filters but keeps the user and the record.
            asOfDatetime = "";
            searchString = "";
            display();
        }
        else if (cmd.equals("Update"))
        {
            display();
        }
    }

    /* *****************************************************************************
     * Selection Criteria
     */

    private void selectCriteria()
    {
        if (selectDialog == null)
        {
            selectDialog = new SelectionDialog();
        }
        EclipseWindowController.showDialog(this, selectDialog, true);
    }

    /**
     * A non-static inner class, so its OK handler can write the outer pane's fields and read its
     * authorization level.
     */
    private class SelectionDialog extends ContentPane implements ActionListener
    {
        private DatetimeInputManager asOfDatetimeManager;
        private Component asOfDateInput;
        private InputField adjusterInput;
        private InputField searchStringInput;

        public SelectionDialog()
        {
        }

        @Override
        public void initContent()
        {
            asOfDatetimeManager = new DatetimeInputManager();
            asOfDateInput = asOfDatetimeManager.getDateInput("AsOfDateInput", 20);
            adjusterInput = new InputField("", new Validation("S:VERF.USER.ID", "CALL SEL.CONV.INITIALS"), 35, true);
            searchStringInput = new InputField("", new Validation(), -1, true);

            InputPanel selectPanel = new InputPanel();
            selectPanel.add("As Of", asOfDateInput);
            selectPanel.add(new JLabel("Adjuster"), adjusterInput);
            selectPanel.add(new JLabel("Text String"), searchStringInput);

            // Prefills the adjuster with userId, which the outer pane had at the time the dialog
            // content was built.
            adjusterInput.setValue(userId);

            JPanel buttons = new JPanel();
            EButton ok = new EButton("", "OK");
            ok.addActionListener(this);
            ok.setMnemonic('O');
            buttons.add(ok);
            EButton cancel = new EButton("", "Cancel");
            cancel.addActionListener(this);
            cancel.setMnemonic('C');
            buttons.add(cancel);

            setLayout(new BorderLayout());
            add(selectPanel, BorderLayout.CENTER);
            add(buttons, BorderLayout.SOUTH);

            setTitle("Selection Criteria");
        }

        @Override
        public void actionPerformed(ActionEvent ev)
        {
            String cmd = ev.getActionCommand();
            if (cmd.equals("Cancel"))
            {
                closeWindow();
            }
            else if (cmd.equals("OK"))
            {
                String adjusterId = adjusterInput.getID();
                // The adjuster is accepted only if it is non-empty and matches the session user
                // (ignoring case) or the level is not -1; otherwise it is dropped without a
                // message and the user stays unchanged.
                if (!adjusterId.equals("") && (adjusterId.equalsIgnoreCase(EclipseSession.getUserID()) || (auth_level != -1)))
                {
                    userId = adjusterId;
                    userInput.setValue(userId);
                }
                
                // The chosen date is moved to 23:59:59.000 of the same day, so entries from
                // anywhere in that day fall before the as-of point.
                Calendar c = ToolsDateTime.fromEclipseDatetime(asOfDatetimeManager.getValue());
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                c.set(Calendar.MILLISECOND, 0);
                asOfDatetime = ToolsDateTime.toEclipseDatetime(c);
                // Writes the end-of-day value back so the dialog shows the value that was actually
                // applied.
                asOfDatetimeManager.setValue(asOfDatetime);
                // Taken from the field's ID and sent to the subroutine as option 6.
                searchString = searchStringInput.getID();
                // Closing returns control to selectCriteria, and actionPerformed then calls
                // display with the new values.
                closeWindow();
            }
        }
    }
}
