/*
 * Swing content pane that lets the user pick a triPOS log type, a date and a start/end time
 * window, reads the matching log through TriPosLogReader on a background SwingWorker, and shows it
 * in a tab, with the Solar error log optionally shown in a second tab. The constructor fills in
 * the date and time strings with validateDate before initContent builds the inputs, so those
 * strings seed the widgets. Each edit to a time field passes through inputValueChanged, which puts
 * back the previous text when the value is invalid or out of order. Once a display yields
 * non-empty text, the File menu's Email item is enabled. Emailing packs the shown text and the
 * Solar log into a numbered EDynArray, checks each against a size limit, and opens an EmailSetup
 * dialog.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.ETextPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.tripos.TriPosLogReader;
import com.obnedor.addon.creditcard.tripos.TriPosLogReader.FileType;
import com.obnedor.email.EmailSetup;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.LogViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * <p>Window that displays Vantiv log information.
 * Log types: DEBUG, INFO, WARNING, TRACE,
 * ERROR, FATAL, VERBOSE and CONFIGURATION.
 * </p>
 * <ul>
 * <li> Log file.
 * <li> Date.
 * <li> Start Time.
 * <li> End Time.
 * <li> Include solar error log.
 * <li> Display button.
 * <li> Log content.
 * <li> Solar error log.
 * <li> Email option.
 * </ul>
 */
public class APIVantivLogs extends ContentPane implements InputChangeListener {
    /**Java logger */
    private static final Logger LOGGER = Logger.getLogger(APIVantivLogs.class.getName());

    /**
     * Width of the time window in minutes: the end time is derived as start plus this, or the
     * start as now minus this when no start was given.
     */
    private final int DEFAULT_TIME_FRAME = 60; // minutes
    /**
     * Index into the selections array built in createInputs, so 0 preselects DEBUG.
     */
    private final int DEFAULT_SELECT_VALUE = 0;
    /**
     * Start and end times written back into the fields by getAttachmentData when the shown log is
     * too large to attach.
     */
    private final String DEFAULT_START_TIME = "9:01am";
    private final String DEFAULT_END_TIME = "5:59pm";

    /**
     * Used in the email subject and in slot 21 of the email data; an empty value makes emailLogs
     * fall back to the session user ID alone.
     */
    private String transactionId;
    private String date;
    private String time;
    /**
     * Never passed in; validateDate always computes it from time, and inputValueChanged later
     * replaces it with the user's edits.
     */
    private String endTime;

    /** Time to be read records */
    private InputField timeField;
    /** Final time to be read records */
    private InputField endTimeField;
    private DateInput dateField;
    private JComboBox<FileType> selectInput;
    private TextAreaInput fileInformation;
    private EclipseStatusBar statusBar;
    private EMenu[] menus;
    private EButton displayBtn;
    private CustomizedTextPane infoPane;
    private TextAreaInput solarPane;
    private EclipseCheckBox solarLog;

    /**
     * Default constructor.
     */
    public APIVantivLogs() {
        // Empty strings make validateDate pick today's date and the last hour up to now.
        this("", "", "");
    }

    /**
     * Main constructor.
     *
     * @param date          Format mm/dd/yyyy.
     * @param time          Time is in 12 hour format.
     * @param transactionId Used in the email subject and item id.
     */
    public APIVantivLogs(String date, String time, String transactionId) {
        this.date = date;
        this.time = time;
        this.transactionId = transactionId;
        // Must run before initContent, because createInputs copies date, time and endTime into the
        // widgets.
        validateDate();
    }

    /**
     * Build panels and display components.
     */
    @Override
    public void initContent() {
        // Inputs must exist before the layout below adds them to panels, and infoPane is created
        // further down, before any display can run.
        createInputs();
        createStatusBar();

        JPanel fieldPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        // Every titled box shares one row, each taking an equal share of extra width, while gridx
        // moves one cell right per component.
        gc.weightx = 1.0;

        fieldPanel.add(createTitledBox("Log File", selectInput), gc);
        gc.gridx++;
        fieldPanel.add(createTitledBox("Date", dateField), gc);
        gc.gridx++;
        fieldPanel.add(createTitledBox("Start Time", timeField), gc);
        gc.gridx++;
        fieldPanel.add(createTitledBox("End Time", endTimeField), gc);
        gc.gridx++;
        fieldPanel.add(createTitledBox("", solarLog), gc);
        gc.gridx++;
        // The Display button keeps its natural size at the right end of the row, taking only a
        // small share of extra width.
        gc.weightx = 0.2;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        fieldPanel.add(this.displayBtn, gc);

        JPanel inputFieldPanel = new JPanel(new GridBagLayout());
        GridBagConstraints g = Tools.createConstraints();
        g.weightx = 1.0;
        inputFieldPanel.add(fieldPanel, g);

        // The pane is made non-opaque so the loading image that CustomizedTextPane paints behind
        // its text stays visible.
        this.infoPane = new CustomizedTextPane();
        this.infoPane.setComponentPopupMenu(Tools.buildCutCopyPasteContextMenu());
        this.infoPane.setBackground(getBackground());
        this.infoPane.setOpaque(false);
        this.infoPane.setEditable(false);
        this.infoPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        this.infoPane.setFont(UIManager.getFont("Label.font"));
        JScrollPane infoScroll = new JScrollPane(this.infoPane);
        infoScroll.setViewportBorder(null);
        infoScroll.setBackground(getBackground());


        EclipseTabbedPane archPane = new EclipseTabbedPane();
        archPane.addTab("File Information", infoScroll, KeyEvent.VK_F);
        archPane.addTab("Solar Log", solarPane, KeyEvent.VK_S);

        setLayout(new BorderLayout());
        add(fieldPanel, BorderLayout.NORTH);
        add(archPane, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        setPreferredSize(new Dimension(930, 500));
    }

    public void createInputs() {
        // Order here sets the combo order, which DEFAULT_SELECT_VALUE indexes into.
        FileType[] selections = new FileType[]{FileType.DEBUG, FileType.INFO, FileType.WARNING, FileType.TRACE,
                FileType.ERROR, FileType.FATAL, FileType.VERBOSE, FileType.CONFIGURATION};
        this.selectInput = new JComboBox<>(selections);
        this.selectInput.setSelectedIndex(DEFAULT_SELECT_VALUE);

        this.dateField = new DateInput("date", date);

        this.timeField = new InputField("time", null, 10, true);
        this.endTimeField = new InputField("endTime", null, 10, true);

        this.solarLog = new EclipseCheckBox("solarLog", "Include Solar Error Log");

        this.fileInformation = new TextAreaInput("fileInformation", -1, 130);
        this.solarPane = new TextAreaInput("solarLog", -1, 130);

        this.dateField.setPreferredWidth(10);
        this.timeField.setPreferredWidth(10);
        this.endTimeField.setPreferredWidth(10);

        // The date field is seeded from the string validateDate produced, so it is never empty at
        // start-up.
        this.dateField.setDisplayString(this.date);

        this.timeField.setValue(this.time);
        this.endTimeField.setValue(this.endTime);

        this.solarLog.setSelected(true);

        // Time edits are checked in inputValueChanged, and checkbox clicks are routed to
        // actionPerformed.
        this.timeField.addInputChangeListener(this);
        this.endTimeField.addInputChangeListener(this);
        this.solarLog.addActionListener(this);

        this.solarPane.setEnabled(false);
        this.fileInformation.setEnabled(false);

        // This pane is the button's listener, so Display clicks reach actionPerformed.
        this.displayBtn = new EButton("display", "Display", 'D', this);
    }

    /**
     * Status bar.
     */
    private void createStatusBar() {
        this.statusBar = new EclipseStatusBar();
        // One empty label with weight 1.0 fills the whole bar.
        this.statusBar.add("", new JLabel(""), 1.0);
    }

    /**
     * Validate date and time formats. If date and time are empty, current date and time is set.
     */
    private void validateDate() {
        // An empty date becomes today in MM/dd/yyyy form; the catch falls back to a fixed date.
        if (this.date.isEmpty()) {
            try {
                SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
                this.date = sdfDate.format(new Date());
            } catch (Exception e) {
                this.date = "01/01/2000";
            }
        }
        try {
            // hh:mma produces text such as "02:15PM", which is lowercased to match the am/pm style
            // used for the field defaults.
            SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mma");
            Calendar calendar = Calendar.getInstance();

            // With no start time, the window ends now and starts DEFAULT_TIME_FRAME minutes
            // earlier: at 2:15pm, endTime is "02:15pm" and time is "01:15pm".
            if (this.time.isEmpty()) {
                calendar.setTime(new Date());
                this.endTime = sdfTime.format(calendar.getTime()).toLowerCase();
                calendar.add(Calendar.MINUTE, -DEFAULT_TIME_FRAME);
                this.time = sdfTime.format(calendar.getTime()).toLowerCase();
            } else {
                // A given start time yields start plus 60 minutes, so "10:30am" gives "11:30am";
                // since only the clock part is formatted, "11:30pm" gives "12:30am".
                Date date = sdfTime.parse(this.time);
                calendar.setTime(date);
                calendar.add(Calendar.MINUTE, DEFAULT_TIME_FRAME);
                this.endTime = sdfTime.format(calendar.getTime()).toLowerCase();
            }
        } catch (Exception ex) {
            // Any parse failure widens the window to the whole day and logs the exception.
            this.time = "12:00am";
            this.endTime = "11:59pm";
            LOGGER.error("An error has occurred while parsing a date. ", ex);
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // Each field is handled separately and reads its trimmed display text into the matching
        // string before checking it.
        if (evt.getSource().equals(this.timeField)) {
            this.time = this.timeField.getDisplayString().trim();
            String oldTime = evt.getOldDisplayString();

            // A cleared start time is reset to midnight rather than left blank.
            if (this.time.isEmpty()) {
                this.timeField.setValue("12:00am");
                this.time = "12:00am";
            } else {
                // Validate time format HH:MM
                if (!validateTimeFormat(this.time)) {
                    // On a bad format, validateTimeFormat has already shown the error, so this
                    // only restores the previous text.
                    timeField.setValue(oldTime);
                    this.time = oldTime;
                }
            }
        } else if (evt.getSource().equals(this.endTimeField)) {
            this.endTime = this.endTimeField.getDisplayString().trim();
            String oldEndTime = evt.getOldDisplayString();

            // A cleared end time is reset to the last minute of the day.
            if (this.endTime.isEmpty()) {
                this.endTimeField.setValue("11:59pm");
                this.endTime = "11:59pm";
            } else {
                // Validate time format HH:MM
                if (!validateTimeFormat(this.endTime)) {
                    this.endTimeField.setValue(oldEndTime);
                    this.endTime = oldEndTime;
                } else {
                    // The start is re-read here because the end check needs the current start
                    // text, not the last stored value.
                    this.time = this.timeField.getDisplayString().trim();
                    try {
                        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mma");
                        // Both times are parsed with no date, so they fall on the same day and the
                        // comparison is by clock time only: start "10:00am" with end "9:00am" is
                        // rejected and the old end time comes back.
                        Date date = sdfTime.parse(this.time);

                        Date endDate = sdfTime.parse(this.endTime);

                        if (endDate.before(date)) {
                            EclipseOptionPane.showErrorMessage("time_error", this, "End Time cannot be before Start Time.");
                            this.endTimeField.setValue(oldEndTime);
                            this.endTime = oldEndTime;
                        }
                    } catch (Exception ex) {
                        EclipseOptionPane.showErrorMessage("time_format", this, "Time format incorrect. HH:MM");
                        this.endTimeField.setValue(oldEndTime);
                        this.endTime = oldEndTime;
                    }
                }
            }
        }
    }

    /**
     * Validate that the time format is correct.
     *
     * @param time Time in 12 hour format. HH:MM
     */
    private boolean validateTimeFormat(String time) {
        try {
            SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mma");
            Calendar calendar = Calendar.getInstance();
            // Only success of the parse matters; it returns true on any text that hh:mma accepts,
            // and on failure it shows the format error itself and returns false, so callers only
            // revert.
            Date date = sdfTime.parse(time);
            calendar.setTime(date);
            time = sdfTime.format(calendar.getTime());
            return true;
        } catch (Exception ex) {
            EclipseOptionPane.showErrorMessage("time_format", this, "Time format incorrect. HH:MM");
            return false;
        }
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Get External menus.
     */
    @Override
    public Component[] getExternalMenus() {
        // Menus are built once on first request and then reused, and display's worker enables the
        // first item through this same array.
        if (this.menus == null) {
            createMenus();
        }
        return this.menus;
    }

    /**
     * Build menu items and add them in the corresponding group.
     */
    private void createMenus() {
        this.menus = new EMenu[1];

        // File Menu
        this.menus[0] = new EMenu("File", 'F');
        // Email must stay item 0, since both this line and display's worker address it by index;
        // it starts disabled until a display fills the pane.
        this.menus[0].addItem("Email", KeyEvent.VK_E, KeyEvent.VK_E, this);
        this.menus[0].getItem(0).setEnabled(false);
        this.menus[0].addSeparator();
        this.menus[0].addExitItem(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Routing is by the command string of the menu item, button or checkbox that fired.
        String cmd = e.getActionCommand();

        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Email")) {
            emailLogs();
        } else if (cmd.equals("Display")) {
            display();
        } else if (cmd.equals("Include Solar Log")) {
            if (this.solarLog.isEnabled()) {
                String solarLog = LogViewer.getLogs(true);
                // An empty result from LogViewer is replaced by an explanatory message, so the
                // Solar tab never shows blank after a read.
                solarLog = solarLog.isEmpty() ? "Fail to read Solar Error Log file. \n Contact Eclipse Support for more assistance." : solarLog;
                this.solarPane.setValue(solarLog);
            } else {
                this.solarPane.setValue("");
            }
        }
    }

    /**
     * Displays Vantiv log file information.
     */
    private void display() {
        // Type of log to be read
        int index = this.selectInput.getSelectedIndex();
        // The type comes from the combo, and CONFIGURATION is the only type that needs no date.
        FileType fileName = this.selectInput.getItemAt(index);

        if (this.dateField.getDisplayString().isEmpty() && !fileName.equals(FileType.CONFIGURATION)) {
            EclipseOptionPane.showWarningMessage("no_date", this, "Select a date");
        } else { // Display information
            // The pane is cleared before the worker starts, so the Email check at the end sees
            // only the new output.
            this.infoPane.setText("");
            SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    if (fileName.equals(FileType.CONFIGURATION)) {
                        // Configuration is read without date or time arguments; every other type
                        // is read for the chosen date between the two field times.
                        TriPosLogReader reader = new TriPosLogReader(fileName);
                        reader.getLogInformation();
                        infoPane.setText(reader.getLogData());
                    } else {
                        TriPosLogReader reader = new TriPosLogReader(fileName, dateField.getDisplayString(),
                                timeField.getDisplayString(), endTimeField.getDisplayString());
                        reader.getLogInformation();
                        infoPane.setText(reader.getLogData());

                        // When the reader reports an error, the time fields are rewritten with the
                        // start and end times the reader returns.
                        if (reader.getHasError()) {
                            timeField.setValue(reader.getStartTime());
                            endTimeField.setValue(reader.getEndTime());
                        }
                    }

                    // Include solar error logs
                    if (solarLog.isSelected()) {
                        String solarLog = LogViewer.getLogs(true);
                        solarLog = solarLog.isEmpty() ? "Fail to read Solar Error Log file. \n Contact Eclipse Support for more assistance." : solarLog;
                        solarPane.setValue(solarLog);
                    }

                    // Email is enabled only when some non-blank text was shown; it is never
                    // disabled again here.
                    if (!infoPane.getText().trim().isEmpty()) {
                        menus[0].getItem(0).setEnabled(true);
                    }

                    return null; // Doesn't return any value
                }
            };
            worker.execute();

            // State changes drive the spinner: STARTED shows loader.gif centred in the pane, and
            // DONE removes it and refills any blank time field via setDefaultTime.
            worker.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    switch (event.getPropertyName()) {
                        case "state":
                            switch ((SwingWorker.StateValue) event.getNewValue()) {
                                case DONE:
                                    infoPane.setImage(null);
                                    infoPane.repaint();
                                    infoPane.validate();
                                    setDefaultTime();
                                    break;
                                case STARTED:
                                    ImageIcon icon = ImageLoader.getImageIcon("loader.gif");
                                    // A missing icon resource gives a null image, so nothing is
                                    // drawn instead of failing.
                                    infoPane.setImage(icon != null ? icon.getImage() : null);
                                    infoPane.repaint();
                                    infoPane.validate();
                                    break;
                            }
                            break;
                    }
                }
            });
        }
    }

    private void setDefaultTime() {
        // A blank start becomes midnight and a blank end becomes 11:59pm, the same defaults
        // inputValueChanged uses.
        if (this.timeField.getDisplayString().trim().isEmpty()) {
            this.timeField.setValue("12:00am");
        }
        if (this.endTimeField.getDisplayString().trim().isEmpty()) {
            this.endTimeField.setValue("11:59pm");
        }
    }

    private void emailLogs() {
        EDynArray data = getAttachmentData();

        // Nothing is emailed when getAttachmentData filled no slots, for example when the log was
        // too big and the Solar log was not included.
        if (!data.toString().isEmpty()) {
            // With transaction "T123" and user "USER1" the subject is "Logs for T123-USER1"; with
            // no transaction it is "Logs for USER1".
            String subject = "Logs for " + (this.transactionId.isEmpty() ? EclipseSession.getUserID() : this.transactionId + "-" + EclipseSession.getUserID());

            EDynArray emailData = new EDynArray();
            emailData.set(5, subject);
            emailData.set(10, "1");
            emailData.set(11, "1");
            emailData.set(17, subject);
            emailData.set(18, ".txt");
            emailData.set(21, this.transactionId.isEmpty() ? EclipseSession.getUserID() : this.transactionId);

            // The collected log text goes to the dialog as its attachment data, next to the
            // numbered settings above.
            EmailSetup emailDialog = new EmailSetup(new EDynArray(), emailData, true, data);
            EclipseWindowController.showDialog(this, emailDialog, true);
        }
    }

    /**
     * Get attachment file data.
     *
     * @return EDynArray with the triPOS log and Solar error log information.
     */
    private EDynArray getAttachmentData() {

        int index = this.selectInput.getSelectedIndex();
        FileType fileName = this.selectInput.getItemAt(index);
        // Slots 1 and 2 hold the log header and text, and slots 3 and 4 hold the Solar header and
        // text.
        String solarLog = this.solarPane.getValue().toString();

        EDynArray data = new EDynArray();
        if (fileName.equals(FileType.CONFIGURATION)) {
            if (validateFileSize("triPOS Configuration", infoPane.getText())) {
                data.set(1, "********** triPOS CONFIGURATION ***********");
                data.set(2, infoPane.getText());
            }
        } else {
            // When the log is too large, slots 1 and 2 stay empty and the time fields are reset to
            // the 9:01am to 5:59pm defaults for a smaller rerun.
            if (validateFileSize(fileName.toString().toUpperCase() + " Log", infoPane.getText())) {
                data.set(1, "********** " + fileName.toString().toUpperCase() + " LOG ***********");
                data.set(2, infoPane.getText());
            } else {
                // Set default start and end time
                this.timeField.setValue(DEFAULT_START_TIME);
                this.endTimeField.setValue(DEFAULT_END_TIME);
            }
        }

        // Append Solar log
        if (this.solarLog.isSelected()) {
            // The Solar log is sized together with what is already packed, so the limit applies to
            // the combined attachment; if too large, a notice replaces the text.
            if (validateFileSize("Information file", this.solarPane.getValue().toString().concat(data.toString()))) {
                data.set(3, "************** SOLAR ERROR LOG **********");
                data.set(4, solarLog);
            } else {
                data.set(3, "************** SOLAR ERROR LOG **********");
                data.set(4, "Solar Error Log could not be attached. Contact Eclipse Support for more assistance.");
            }
        }

        return data;
    }


    /**
     * Validate the size a Data file to attach. If it is larger than 8.5MB
     * an alert is shown to the user.
     *
     * @param fileName Name of the file the data information will be attached.
     * @param data     Information data to be attached.
     * @return True if size of data file is not larger than 8.5MB.
     */
    private boolean validateFileSize(String fileName, String data) {
        byte[] bytesFile = null;
        boolean ok = true;

        try {
            bytesFile = data.getBytes("UTF-8");
            // Integer division by 1000 gives whole kilobytes, so 8,500,999 bytes counts as 8500
            // and passes, while 8,501,000 counts as 8501 and fails.
            long kbFile = bytesFile.length / 1000;

            if (kbFile > 8500) {
                EclipseOptionPane.showWarningMessage("sendEmail", this, fileName + " file size is too big to be attached.", "Warning");
                ok = false;
            }
        } catch (UnsupportedEncodingException e) {
            ok = false;
            EclipseOptionPane.showWarningMessage("sendEmail", this, fileName + " file could not be attached.\n Contact Eclipse Support for more assistance.", "Warning");
            LOGGER.error("An error has occurred while obtaining a file size. ", e);
        }

        return ok;
    }

    @Override
    public String getTitle() {
        return "API Worldpay Logs";
    }

    /**
     * Create a Panel with the LabelBorder
     *
     * @param title     Label text
     * @param component Component to add to the panel
     * @return JPanel Return a panel with a border like a Title
     */
    private JPanel createTitledBox(String title, Component component) {
        // The label is drawn by LabelBorder around the panel rather than added as a child, so the
        // component fills the whole panel centre.
        JPanel panel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(title);
        label.setLabelFor(component);
        LabelBorder border = new LabelBorder(panel, label, 2);
        panel.setBorder(border);
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Customized Text pane.
     */
    private class CustomizedTextPane extends ETextPane {
        public CustomizedTextPane() {
            super("information_pane");
            setOpaque(false);
        }

        /**
         * Set by display's state listener: an image while the worker runs, null when it is done.
         */
        Image waitImage = null;

        public void setImage(Image image) {
            this.waitImage = image;
        }

        @Override
        public void paintComponent(Graphics g) {
            // The image is drawn first and centred, and the text is painted over it; because the
            // pane is not opaque, super does not paint a background over the image.
            if (this.waitImage != null) {
                int x = (this.getWidth() - this.waitImage.getWidth(null)) / 2;
                int y = (this.getHeight() - this.waitImage.getHeight(null)) / 2;
                g.drawImage(this.waitImage, x, y, this);
            }
            super.paintComponent(g);
        }
    }
}
