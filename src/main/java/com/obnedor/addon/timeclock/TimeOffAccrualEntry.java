/*
 * Maintains one time off accrual record in a window, where an empty accrual ID means a new record.
 * When the frame opens, the TIME.CLOCK.ADJUST authorization level is read first. Display then
 * loads the record through the READ subroutine, fills the inputs built by createCenterPanel and
 * picks view-only mode from that level and the record's user. Input listeners set a shared changed
 * flag. OK and window close validate and save through the CREATE or UPDATE subroutine only while
 * that flag is set, and a successful save clears it.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The pane is its own listener for both button actions and input change events.
 */
public class TimeOffAccrualEntry extends ContentPane implements ActionListener {

    private static final Logger LOGGER = Logger.getLogger(TimeOffAccrualEntry.class);
    /**
     * An empty accrualId selects the create path in both display and saveRecord.
     */
    private String accrualId;
    private String userId;
    private String accrualDatetime;
    private String accrualType;
    private String accrualNote;
    private String timeZone;
    private String timeOffCategoryId;
    private InputField timeOffCategoryInput;
    private InputField userInput;
    private NumberInput accrualAmountInput;
    private TextAreaInput accrualNoteInput;
    /**
     * The amount as loaded from the record, in seconds. saveRecord tests this loaded value, not
     * the edited input, when deciding whether an AUTO entry becomes MANUAL.
     */
    private double accrualAmount;
    /**
     * Set by every registered input change and cleared only by a successful save. While false, OK
     * and window close skip validation and saving.
     */
    private boolean changed;
    private DatetimeInputManager accrualDatetimeManager;
    /**
     * Read in frameOpened before display uses it to choose view-only mode.
     */
    private int auth_level;

    public TimeOffAccrualEntry() {
        // Empty strings make this a new accrual, and display later fills the user ID from the
        // session.
        this("", "", "", "");
    }

    public TimeOffAccrualEntry(String accrualId, String userId, String timeZone, String timeOffCategoryId) {
        this.accrualId = accrualId;
        this.userId = userId;
        this.timeZone = timeZone;
        this.timeOffCategoryId = timeOffCategoryId;
        changed = false;
        accrualAmount = 0;
    }

    @Override
  public boolean shouldShowPane(ContentPane pane)
  {
      // The pane is offered only when AddOnProducts reports this add-on enabled.
      return AddOnProducts.isAddOnEnabled(6);
  }

    @Override
    public void initContent() {
        setLayout(new BorderLayout());

        this.add(createCenterPanel(), BorderLayout.CENTER);
        this.add(createBottomPanel(), BorderLayout.SOUTH);

        setTitle("Time Off Accrual Maintenance");
    }

    public JPanel createCenterPanel() {
        // The manager owns the date, time and time zone inputs, and its combined value is parsed
        // as an integer in saveRecord.
        accrualDatetimeManager = new DatetimeInputManager();

        userInput = new InputField("User ID");
        userInput.setEditable(false);

        Component accrualDateInput = accrualDatetimeManager.getDateInput("Date", 15);
        Component accrualTimeInput = accrualDatetimeManager.getTimeInput("Time", 15);
        Component timeZoneInput = accrualDatetimeManager.getTimeZoneInput("TimeZoneInput", 4);

        timeOffCategoryInput = new InputField("Time Off Category", new ControlValidation("TC.TIMEOFF.CATEGORIES"), 15, false);
        // Two decimal places, with negatives allowed, so an entry may carry a negative number of
        // hours.
        accrualAmountInput = new NumberInput("Accrued Amount", 2, true);
        accrualAmountInput.setPreferredWidth(6);
        accrualAmountInput.setNegativesAllowed(true);

        accrualNoteInput = new TextAreaInput("Notes", 3, 30);

        InputPanel panel = new InputPanel();
        panel.add("User ID", userInput);
        panel.add("Accrual Date", accrualDateInput);
        panel.add("Accrual Time", accrualTimeInput);
        panel.add("Time Zone", timeZoneInput);
        panel.add("Accrued Amount", accrualAmountInput);
        panel.add("Time Off Category", timeOffCategoryInput);
        panel.add("Notes", accrualNoteInput);

        // userInput is not registered here because it is already non-editable. The listed
        // components are the ones tied to the pane's view-only setting.
        addViewOnlyComponent(accrualDateInput);
        addViewOnlyComponent(accrualTimeInput);
        addViewOnlyComponent(timeZoneInput);
        addViewOnlyComponent(timeOffCategoryInput);
        addViewOnlyComponent(accrualAmountInput);
        addViewOnlyComponent(accrualNoteInput);
        

        // Any edit in these inputs reaches inputValueChanged and marks the record as changed.
        accrualDatetimeManager.addInputChangeListener(this);
        timeOffCategoryInput.addInputChangeListener(this);
        accrualAmountInput.addInputChangeListener(this);
        accrualNoteInput.addInputChangeListener(this);
        return panel;
    }

    public JPanel createBottomPanel() {

        // actionPerformed matches the action commands "OK" and "Cancel".
        EButton ok = new EButton("", "OK");
        ok.addActionListener(this);
        ok.setMnemonic('O');

        EButton cancel = new EButton("", "Cancel");
        cancel.setMnemonic('C');
        cancel.addActionListener(this);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        JPanel panel = new JPanel();
        panel.add(ok);
        panel.add(cancel);
        bottomPanel.add(panel, BorderLayout.NORTH);

        EclipseStatusBar sbar = new EclipseStatusBar();
        sbar.add(getViewOnlyLabel(), 0.5, .15);
        bottomPanel.add(sbar, BorderLayout.SOUTH);

        return bottomPanel;
    }

    /**
     * Attach the screen data to controls.
     */
    @Override
    public void frameOpened(EclipseFrameEvent ev) {
        // The level must be known before display runs, since display uses it to decide view-only
        // mode and access.
        auth_level = Authorization.getLevel("TIME.CLOCK.ADJUST");

        display();
    }

    @Override
    public void inputValueChanged(InputChangeEvent ev) {
        changed = true;
    }

    private void display() {
        EDynArray dataRec = new EDynArray();

        if (accrualId.equals("")) // To create a new TimeOffAccrual
        {
            accrualDatetime = "";
            accrualAmount = 0;
            accrualType = "";
            accrualNote = "";
        } else // To view an existing TimeOffAccrual
        {
            try {
                // Arg 2 carries the accrual ID in. Arg 0 returns an error message, and arg 1
                // returns the record, whose attributes 1 to 6 are user, category, datetime, amount
                // in seconds, type and note.
                EclipseSubroutine sbr = new EclipseSubroutine("TC.TIMEOFF.ACCRUAL.READ", 3);
                sbr.setArg(2, accrualId);
                sbr.call();

                String errorMsg = sbr.getArg(0);
                if (!errorMsg.equals("")) {
                    EclipseOptionPane.showErrorMessage("display", this, errorMsg);
                }

                dataRec = new EDynArray(sbr.getArg(1));

                userId = dataRec.toString(1);
                timeOffCategoryId = dataRec.toString(2);
                accrualDatetime = dataRec.toString(3);
                accrualAmount = dataRec.toDouble(4);
                accrualType = dataRec.toString(5);
                accrualNote = dataRec.toString(6);
            } catch (Exception e) {
                LOGGER.error("Failed to complete call to subroutine TC.TIMEOFF.ACCRUAL.READ.", e);
            }
        }


        // A new record, or one read with no user, defaults to the logged-in user.
        if (userId.equals("")) {
            userId = EclipseSession.getUserID();
        }


        // An empty datetime leaves the manager's inputs untouched.
        if (!accrualDatetime.equals("")) {
            accrualDatetimeManager.setValue(accrualDatetime);
        }

        // Level -1 may only view its own entries; another user's entry shows an error and closes
        // the window. Level 1 is view-only. Level 2 is view-only on its own entries and editable
        // on others'. Level 3 and above are editable, and other levels leave the mode unchanged.
        if ((auth_level == -1) && (!userId.equalsIgnoreCase(EclipseSession.getUserID()))) {
            String msg = "You are not authorized to view other users accrual entries.";
            EclipseOptionPane.showErrorMessage("TimeOffAccrualEntry_NotAuthorized", this, msg, "Not Authorized");
            closeWindow();
        }
        if (auth_level == -1) {
            setViewOnly(true);
        }
        if (auth_level == 1) {
            setViewOnly(true);
        }
        if ((auth_level == 2) && (userId.equalsIgnoreCase(EclipseSession.getUserID()))) {
            setViewOnly(true);
        }
        if ((auth_level == 2) && (!userId.equalsIgnoreCase(EclipseSession.getUserID()))) {
            setViewOnly(false);
        }
        if (auth_level >= 3) {
            setViewOnly(false);
        }

        userInput.setValue(userId);
        // The display time zone comes from the constructor argument, not from the record.
        accrualDatetimeManager.setDisplayTimeZone("", timeZone);

        // Stored in seconds, shown in hours
        accrualAmountInput.setValue(Double.toString(accrualAmount / (3600)));
        timeOffCategoryInput.setValue(timeOffCategoryId);
        accrualNoteInput.setValue(accrualNote);

    }

    /**
     * Determines what to do with data from the user - close window, update,
     * etc...
     *
     * @param ev
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();

        // OK with nothing changed closes without validating or saving.
        if (cmd.equals("Cancel")) {
            closeWindow();
        } else {

            if (cmd.equals("OK")) {
                // OK validates and saves only when something changed; a failed validation or save
                // keeps the window open.
                if (changed && !(validSaveData() && saveRecord())) {
                    return;
                }
                closeWindow();
            }
        }
    }

    /**
     * Determine if the window is allowed to close
     */
    @Override
    public boolean windowCloseAllowed() {
        boolean rtn = true;
        // Closing with unsaved changes tries to validate and save, and the window stays open if
        // either step fails.
        if (changed) {
            // Validate the screen data...
            if (validSaveData()) {
                rtn = saveRecord();
            } else {
                rtn = false;
            }
        }
        return rtn;

    }

    private boolean validSaveData() {
        boolean rtn = true;

        // Checks the userId field rather than the non-editable input. Every check runs, and each
        // failure shows its own message and requests focus, so with several failures the last
        // failing input asks for focus last.
        if (userId.equals("")) {
            String msg = "User ID is required!";
            EclipseOptionPane.showErrorMessage("TimeSheetAccrualEntry~NOUSERID", this, msg);
            rtn = false;
            userInput.requestFocus();
        }
        // The check uses the category chosen on screen, not the loaded timeOffCategoryId.
        if ("".equals(timeOffCategoryInput.getID())) {
            String msg = "The time off category is required!";
            EclipseOptionPane.showErrorMessage("TimeSheetAccrualEntry~NOTIMEOFFCATEGORY", this, msg);
            rtn = false;
            timeOffCategoryInput.requestFocus();
        }
        if (accrualAmountInput.equals(0)) {
            String msg = "The accrual amount must be a valid number!";
            EclipseOptionPane.showErrorMessage("TimeSheetAccrualEntry~NOACCRUALAMOUNT", this, msg);
            rtn = false;
            accrualAmountInput.requestFocus();
        }

        return rtn;
    }

    private boolean saveRecord() {
        boolean rtn = false;

        try {
            String eclipsePgm;

            // A new entry is always typed MANUAL. An existing AUTO entry whose loaded amount was
            // zero is retyped MANUAL on update.
            if (accrualId.equals("")) {
                accrualType = "MANUAL";
                eclipsePgm = "TC.TIMEOFF.ACCRUAL.CREATE";
            } else {
                if (accrualAmount == 0 && accrualType.equals("AUTO")) {
                    accrualType = "MANUAL";
                }
                eclipsePgm = "TC.TIMEOFF.ACCRUAL.UPDATE";
            }


            // Write the record to the database...  
            EclipseSubroutine sbr = new EclipseSubroutine(eclipsePgm, 8);

            // An empty or non-numeric datetime value throws here; the catch below reports it and
            // the method returns false.
            int startdtGMT = Integer.parseInt(accrualDatetimeManager.getValue());
            // Converts hours on screen back to seconds for storage, so an entry of 7.5 becomes
            // 27000.
            double saveAmount = Double.parseDouble(accrualAmountInput.getID()) * 3600;

            // Arg 1 is empty for a create. Args 3 and 7 take the current input values, while arg 6
            // takes the type chosen above.
            sbr.setArg(1, accrualId);
            sbr.setArg(2, userId);
            sbr.setArg(3, timeOffCategoryInput.getID());
            sbr.setArg(4, startdtGMT);
            sbr.setArg(5, saveAmount);
            sbr.setArg(6, accrualType);
            sbr.setArg(7, accrualNoteInput.getID());

            sbr.call();

            String errorMsg = sbr.getArg(0);
            if (!errorMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("update", this, errorMsg);
                return false;
            }

            // The return value and the cleared flag are set only when the subroutine reported no
            // error message and no exception was thrown.
            setReturnValue(Boolean.toString(true));  // Saved...
            changed = false;
            rtn = true;
        } catch (Exception ex) {
            // The failure is printed, logged and shown to the user, and rtn stays false, so the
            // caller keeps the window open.
            ex.printStackTrace();
            LOGGER.error("Failed to save the time off accrual.", ex);
            EclipseOptionPane.showErrorMessage("update", this, "Unable to save the accrual: " + ex);
        }

        return rtn;
    }
}
