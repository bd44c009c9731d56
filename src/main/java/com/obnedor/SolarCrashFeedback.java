package com.obnedor;

import com.obnedor.client.ClientResources;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.EButtonGroupChangeEvent;
import com.obnedor.inputs.EButtonGroupChangeListener;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.util.OSVersion;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * This window is used to notify the client and gather information whenever a Solar Deadlock is
 * detected, an abnormal termination of Solar is detected.
 *
 * <h1>Control File Changes</h1>
 * <pre>{@code
 * 1. Disable Required Feedback
 * Create an A/N Code control record on field SOLAR.DISABLE.REQ.FEEDBACK to disable the required
 * 		Feedback
 * screen. This is a global control to disable the required aspect of the UCF from appearing.
 *
 * 2. Specific Users
 * 		Create an A/N Code Control record on field file SOLAR.FEEDBACK.EXEMPT to list each user ID
 * 		for which you would like to disable the Required feedback screen.
 *
 * 3. Specific Source Codes
 * 		Create an A/N Code Control record on field SOLAR.FEEDBACK.EXEMPT.SRC to list each Source
 * 		Code for which you would like to disable the Required feedback screen.
 * }</pre>
 * <h3>SubRoutines</h3>
 * 1. SOLAR.FEEDBACK.LOG
 * <pre>{@code
 * IN:  crashData@    -  An Aggregate dyn array of crash feedback data in the following attb positions:
 * 		[1]-[5] Attributes 1 to 5 of the crash record
 * 		[6] What were you doing? -  Radio button value
 * 		[7] Other (Please Specify) - what were you doing? Free text
 * 		[8] Number of open screens listed
 * 		[9] Window selected by the user
 * 		[10] Class name of the window identified in [9]
 * 		[11] More Information: Free text
 * 		[12] Did Solar close? (true/false)
 * 		[13] Attribute 6 of the crash record
 * 		[14] Attribute 7 of the crash record
 *      clientStats@  -  OS name, Java version and client up time
 *      date/time     -  Date and time the feedback was sent
 *
 * OUT: nothing
 * }</pre>
 */

public class SolarCrashFeedback extends ContentPane {
    /**
     * This enumeration details the difference types of Feedback codes that might need to be
     * accounted for.
     */
    public enum FeedbackType {
        /**
         * Indicates the type of feedback is the result of a fatal deadlock
         */
        Deadlock,
        /**
         * Indicates the type of feedback is in relation to a script shutdown
         */
        Script,
        /**
         * Indicates the type of feedback is the result of Solar locking up
         */
        SolarLock,
        /**
         * Indicates the type of feedback is the result on an Inactive session
         */
        Inactive,
        /**
         * Indicates the type of feedback is in relation to an illegal update.
         */
        IllegalUpdate
    }
    //------------------------------------------------------------------------

    /**
     * Default Constructor
     *
     * @param attrs   A dynamic array containing details on the crash shutdown
     * @param ft_type An enum indicating what type of feedback is required
     */
    @SuppressWarnings("WeakerAccess")
    public SolarCrashFeedback(EDynArray attrs, FeedbackType ft_type) {
        // Assumes Solar closed; this only changes the IllegalUpdate message text.
        this(attrs, ft_type, true);
    }

    /**
     * Default Constructor
     *
     * @param attrs       A dynamic array containing details on the crashed shutdown
     * @param ft_type     An enum indicating what type of feedback is required
     * @param solarClosed Indicator determining whether Solar closed in response to this problem
     *                    or not
     */
    public SolarCrashFeedback(EDynArray attrs, FeedbackType ft_type, boolean solarClosed) {
        // The constructor only stores state; components are built later in initContent, which
        // needs feedbackType and solarClosed.
        super("Solar Feedback");
        this.crashRecord = attrs;
        this.feedbackType = ft_type;
        this.solarClosed = solarClosed;
    }
    //
    // -------------------------------------------------------------------------------------------
    // Initialization Routines
    //

    /**
     * Builds the components and layout of this window.
     */
    public void initContent() {
        JTextArea infoForUser = new JTextArea();
        infoForUser.setEditable(false);
        infoForUser.setLineWrap(true);
        infoForUser.setWrapStyleWord(true);
        infoForUser.setBorder(BorderFactory.createTitledBorder("We need your feedback!"));
        infoForUser.setBackground(new JLabel().getBackground());
        otherSpecifyInput = new TextAreaInput("other_specify", 5, 75);
        TextAreaInput.TextAreaEditor editor = (TextAreaInput.TextAreaEditor) otherSpecifyInput.getEditor();
        // Typing in the free-text box selects the "Other" option, so the text is not sent while
        // another choice is selected.
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                doingGroup.setSelectedButton(OTHER_SPECIFY);
            }
        });
        String[] doingOptions;
        // Inactive has no case and reaches the default, so opening this window with Inactive
        // throws.
        switch (feedbackType) {
            case IllegalUpdate:
                doingTitle = "What were you doing when you received the Illegal Update?";
                requiredText = "what you were doing when you received the Illegal Update?";
                if (solarClosed)
                    infoForUser.setText(
                            "An Illegal System Update was detected in your previous session. These illegal updates occur when two separate processes both attempt to update a record in the system. To prevent data corruption, Solar shuts down without saving the change. Please give us a little information so we can try to improve Solar.");
                else
                    infoForUser.setText(
                            "An Illegal System Update was detected in the order you just closed. These illegal updates occur when two separate processes both attempt to update a record in the system. Please give us a little information so we can try to improve Solar.");

                // Every option list ends with OTHER_SPECIFY; windowCloseAllowed and the listeners
                // compare against that exact string.
                doingOptions = new String[]{
                        "I was changing line item information on an order.",
                        "I was changing information on the Header of an order.",
                        "I was changing information on the Status screen of an order.",
                        "I was changing information on the Detail Scheduling screen of an order.",
                        "I was changing information on the Order Summary pane.",
                        "I was changing shipment information.", "I was trying to switch tabs in an order.",
                        "I was working on a shipment manifest.", OTHER_SPECIFY};
                break;
            case Script:
                doingTitle = "Why did you use the script?";
                requiredText = "why you used the script to shut down Solar";
                infoForUser.setText(
                        "We detected that you used a script to shut down or restart Solar. Because this is outside the standard process for shutting down Solar, please give us a little information so we can try to improve Solar.");
                doingOptions = new String[]{
                        "I wanted to quickly shut down or restart Solar.",
                        "I didn't use the script that time. Solar shut down immediately after logging in.",
                        "Solar locked after entering a value in a field.",
                        "Solar locked after pressing a button.", "Solar locked after clicking a menu item.",
                        "Solar locked when I was working in a table.", OTHER_SPECIFY};
                break;
            case SolarLock:
                doingTitle = "What were you doing when Solar shut down?";
                requiredText = "what you were doing when Solar shut down";
                infoForUser.setText(
                        "Solar appeared to lock up and become unresponsive. As a result it was shut down. In an attempt to find the cause of these errors, please give us a little information on what you were doing so we can try to eliminate these errors and improve Solar.");
                doingOptions = new String[]{"I was entering a value in a field.", "I was pressing a button.",
                        "I was clicking on a menu item.", "I was working in a table.", "I was away from my computer.",
                        OTHER_SPECIFY};
                break;
            case Deadlock:
                doingTitle = "What were you doing when Solar shut down?";
                requiredText = "what you were doing when Solar shut down";
                infoForUser.setText(
                        "We detected a \"fatal deadlock error\" which resulted in Solar locking with no way to recover. In an attempt to find the cause of these errors, please give us a little information on what you were doing so we can try to eliminate these errors and improve Solar.");
                doingOptions = new String[]{"I was entering a value in a field.", "I was pressing a button.",
                        "I was clicking on a menu item.", "I was working in a table.", "I was away from my computer.",
                        OTHER_SPECIFY};
                break;
            default:
                throw new IllegalArgumentException("Invalid Feedback Code Specified!");
        }
        // One row per option in a single column, e.g. 9 rows for IllegalUpdate and 6 for SolarLock
        // or Deadlock.
        doingGroup = new EclipseRadioButtonGroup("doing_code", doingOptions, doingOptions.length, 1, -1, doingTitle);
        doingGroup.addButtonSelectionListener(new EButtonGroupChangeListener() {
            public void selectedButtonChanged(EButtonGroupChangeEvent evt) {
                // Choosing "Other" moves focus to the text box so the required text can be typed
                // right away.
                if (evt.getSelectedButtonString().equals(OTHER_SPECIFY))
                    otherSpecifyInput.requestFocus();
            }
        });
        // Column 0 is the selection checkbox and column 1 is the window name; frameClosed reads
        // those same indices.
        cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createCheckBoxColumn("Select Window", true);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Window", false, 50);
        screenTable = new EclipseTable(cols);
        screenTable.setNewDeleleteOk(false);
        screenTable.addTableInputChangeListener(new TableInputChangeListener() {
            public void inputValueChanged(TableInputChangeEvent evt) {
                int row = evt.getRow();
                int col = evt.getColumn();
                // Keeps at most one row checked: checking a row clears column 0 on every other row
                // without firing further events.
                if (col == 0 && evt.getNewID().equals("1")) {
                    for (int rowLoop = 0; rowLoop < screenTable.getRowCount(); rowLoop++)
                        if (rowLoop != row)
                            screenTable.setIDValueAt("", rowLoop, col, false);
                }
            }
        });
        // Row 0 is always the main window, so the table is never empty even when no screens were
        // open.
        screenTable.setValueAt("Main Eclipse Window (Where Widgets Display)", 0, 1);
        screenTable.setAdditionalData(CLASS_KEY, EclipseMainWindow.class.getName(), 0);
        // Attribute 5 of the crash record, raised one level: field 2 holds order screens (oid,
        // class) and field 1 other screens (name, class).
        EDynArray openScreens = crashRecord.raise(5, 1);
        if (openScreens.dcount() > 0) {
            // Listed screens start at row 1 because row 0 holds the main window.
            int row = 1;
            String oid = "";
            String oid_type = "";
            String screen = "";
            String className = "";
            // Order screens go first; each value pair becomes one new row.
            for (int idx = 1; idx <= openScreens.dcount(2); idx++) {
                oid = openScreens.toString(2, idx, 1);
                className = openScreens.toString(2, idx, 2);
                screenTable.addRow();
                // The first letter of the oid picks the label, e.g. "S123" shows as "Sales Order
                // Entry: S123"; other prefixes show the bare oid.
                if (oid.startsWith("S"))
                    oid_type = "Sales Order Entry: ";
                else if (oid.startsWith("P"))
                    oid_type = "Purchase Order Entry: ";
                else if (oid.startsWith("T"))
                    oid_type = "Transfer Order Entry: ";
                else
                    oid_type = "";
                screenTable.setValueAt(oid_type + oid, row, 1);
                screenTable.setAdditionalData(CLASS_KEY, className, row);
                row++;
            }
            for (int idx = 1; idx <= openScreens.dcount(1); idx++) {
                screen = openScreens.toString(1, idx, 1);
                className = openScreens.toString(1, idx, 2);
                // row is at least 1 here, so a new row is always added.
                if (row > 0)
                    screenTable.addRow();
                screenTable.setValueAt(screen, row, 1);
                screenTable.setAdditionalData(CLASS_KEY, className, row);
                row++;
            }
            // Counts the main window too, e.g. 2 orders and 1 other screen give 4; left at 0 when
            // attribute 5 is empty.
            openScreenCount = row;
        }
        JPanel northPanel = new JPanel(new BorderLayout());
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder("Which window (select one) were your working in?"));
        tablePanel.add(screenTable.getScrollContainer(), BorderLayout.CENTER);
        JPanel southPanel = new JPanel(new BorderLayout());
        moreInformation = new TextAreaInput("more_info", 5, 75);
        okButton = new EButton("ok_button", "Submit Feedback");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeWindow(true);
            }
        });
        JPanel morePanel = new JPanel(new BorderLayout());
        morePanel.setBorder(BorderFactory.createTitledBorder("Other information you'd like to include:"));
        morePanel.add(moreInformation, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(okButton);
        southPanel.add(morePanel, BorderLayout.CENTER);
        southPanel.add(buttonPanel, BorderLayout.SOUTH);
        setLayout(new BorderLayout());
        northPanel.add(infoForUser, BorderLayout.NORTH);
        northPanel.add(doingGroup, BorderLayout.CENTER);
        northPanel.add(otherSpecifyInput, BorderLayout.SOUTH);
        add(northPanel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);
    }


    /**
     * Decides from the control records whether the feedback is required for this user.
     */
    public void frameOpened(EclipseFrameEvent efe) {
        // The global switch is read first; the terminal and user checks run only while feedback is
        // still required.
        disableRequired = Tools.readControlRecord("SOLAR.DISABLE.REQ.FEEDBACK").toBoolean(1, 1);
        if (!disableRequired) {
            String terminal_id = ClientResources.getTerminalID();
            // With no terminal id the source exemption is skipped and only the user list is
            // checked.
            if (!terminal_id.isEmpty()) {
                EDynArray terminalData = Tools.readRecord("TTY.DEFINE", terminal_id);
                // Attribute 4 of the terminal record is compared with the exempt source list.
                String sales_source = terminalData.toString(4);
                EDynArray exempt_sources = Tools.readControlRecord("SOLAR.FEEDBACK.EXEMPT.SRC");
                disableRequired = (exempt_sources.locate(sales_source, 1, 1) > 0);
            }
        }
        if (!disableRequired) {
            EDynArray users = Tools.readControlRecord("SOLAR.FEEDBACK.EXEMPT");
            disableRequired = (users.locate(EclipseSession.getUserID(), 1, 1) > 0);
        }
        // The window is packed after the checks, when the frame first opens.
        pack();
    }

    /**
     * Sends the gathered feedback to the host through SOLAR.FEEDBACK.LOG.
     */
    public void frameClosed(EclipseFrameEvent efe) {
        EDynArray crashData = new EDynArray();
        // Copies at most attributes 1 to 5 and fewer if the crash record is shorter; attributes 6
        // and 7 go to 13 and 14.
        for (int attb = 1; attb <= 5 && attb <= crashRecord.dcount(); attb++)
            crashData.set(attb, crashRecord.get(attb));
        crashData.set(6, doingGroup.getValue());
        crashData.set(7, otherSpecifyInput.getID());
        crashData.set(8, openScreenCount);
        // Sends the first checked row only; with none checked, attributes 9 and 10 stay unset.
        for (int row = 0; row < screenTable.getRowCount(); row++) {
            if (Tools.uniBoolean(screenTable.getIDValueAtAbsolute(row, 0))) {
                crashData.set(9, screenTable.getIDValueAtAbsolute(row, 1));
                crashData.set(10, screenTable.getAdditionalData(CLASS_KEY, row));
                break;
            }
        }
        crashData.set(11, moreInformation.getID());
        crashData.set(12, solarClosed ? "true" : "false");
        crashData.set(13, (crashRecord.get(6)));
        crashData.set(14, (crashRecord.get(7)));
        EDynArray clientStats = new EDynArray();
        clientStats.set(1, com.obnedor.util.OSVersion.getInstance().getOSName());
        clientStats.set(2, System.getProperty("java.version") + " (" + System.getProperty("java.vm.version") + ")");
        clientStats.set(3, EclipseMainWindowFX.getInstance().getUpTimeFormatted());
        // A failed call is only logged, so closing the window never fails because of the host.
        try {
            Date now = new Date(System.currentTimeMillis());
            EclipseSubroutine subr = new EclipseSubroutine("SOLAR.FEEDBACK.LOG", 3);
            subr.setArg(0, crashData);
            subr.setArg(1, clientStats);
            subr.setArg(2, ToolsDateTime.convertDateJavaToEclipse(now) + "\u00fd"
                    + ToolsDateTime.convertDateJavaToEclipseTime(now));
            subr.call();
        } catch (SessionException se) {
            LOGGER.error("Unable to call SOLAR.FEEDBACK.LOG on the host!", se);
        }
    }

    //
    // -------------------------------------------------------------------------------------------
    // Methods overriding ContentPane
    //

    /**
     * True if the Content Pane is in a valid state and is ok to close, false otherwise.
     */
    public boolean windowCloseAllowed() {
        // When exempt, the window closes even with every field empty.
        if (disableRequired)
            return true;
        // A choice is required; choosing "Other" also requires non-empty text in the box.
        boolean needMore = (doingGroup.getValue().isEmpty());
        if (needMore == false && doingGroup.getValue().equals(OTHER_SPECIFY))
            needMore = otherSpecifyInput.getDisplayString().isEmpty();
        if (needMore) {
            String message = "Thank you for your feedback. If you do not want to\u00feanswer all the questions, then please indicate \u00fe"
                    + requiredText + "\u00feat the very least. Then, you can be on your way.";
            EclipseOptionPane.showErrorMessage("feedback_required", this, message);
            return false;
        }
        return true;
    }

    //
    // -------------------------------------------------------------------------------------------
    // Private member variables
    //
    private boolean disableRequired;
    private String requiredText;
    @SuppressWarnings("FieldCanBeLocal")
    private EDynArray crashRecord;
    private boolean solarClosed;
    private int openScreenCount = 0;
    private FeedbackType feedbackType;
    private EclipseRadioButtonGroup doingGroup;
    private TextAreaInput otherSpecifyInput;
    private String doingTitle;
    private EclipseTable screenTable;
    private EclipseTableColumn[] cols;
    private TextAreaInput moreInformation;
    private EButton okButton;
    private static final String OTHER_SPECIFY = "Other (Please specify in the space below):";
    private static final String CLASS_KEY = "$CLASS$";
    private static final Logger LOGGER = Logger.getLogger(SolarCrashFeedback.class);
}
