package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.NumberInput;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Maintenance of the A/R trending status settings.
 */
public class ARTrendingStatusMaint extends ContentPane implements ControlParameterEditor {
    private Logger logger = Logger.getLogger(ARTrendingStatusMaint.class);

    private NumberInput slsArPctYellow;
    private NumberInput slsArPctRed;
    private NumberInput turnsYellow;
    private NumberInput turnsRed;
    private NumberInput oldInvYellow;
    private NumberInput oldInvRed;
    private ImageIcon redIcon;
    private ImageIcon yellowIcon;

    /** Keeps track of when data in the window has changed */
    private boolean dataChanged;

    /** Contains the settings as originally read, passed along when saving. */
    private EDynArray oldrec;

    /**
     * Called by parent when ready to initialize
     * 
     */
    public void initContent() {
        setTitle("A/R Trending Settings");

        redIcon = ImageLoader.getImageIcon("redlight.png");
        yellowIcon = ImageLoader.getImageIcon("yellowlight.png");

        // Create inputs (data objects)
        createInputs();

        // Create the GUI
        setBorder(BorderFactory.createEmptyBorder(6, 5, 0, 5));
        setLayout(new BorderLayout());
        add(createStatusSettings(), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);

    }

    /**
     * The window return value depends on whether or not changes were made and the save
     * button was pressed
     * 
     * @return Returns the dataChanged flag as a string.
     */
    public String getReturnValue() {
        // Reads "true" only when an input changed and Save was pressed; Cancel and a freshly
        // loaded window give "false".
        return Boolean.toString(dataChanged);
    }

    /**
     * Create the number fields for the Status settings.
     */
    private void createInputs() {
        // Percentages and invoice limits take two decimal places; turns are whole numbers.
        slsArPctYellow = new NumberInput("SLS_PCT_Y", 2, 2, true);
        slsArPctRed = new NumberInput("SLS_PCT_R", 2, 2, true);
        turnsYellow = new NumberInput("TURNS_Y", 0, 0, true);
        turnsRed = new NumberInput("TURNS_R", 0, 0, true);
        oldInvYellow = new NumberInput("OLD_INV_Y", 2, 2, true);
        oldInvRed = new NumberInput("OLD_INV_R", 2, 2, true);
        slsArPctYellow.setPreferredWidth(10);
        slsArPctRed.setPreferredWidth(10);
        // Set value change listeners
        slsArPctYellow.addInputChangeListener(this);
        slsArPctRed.addInputChangeListener(this);
        turnsYellow.addInputChangeListener(this);
        turnsRed.addInputChangeListener(this);
        oldInvYellow.addInputChangeListener(this);
        oldInvRed.addInputChangeListener(this);
        slsArPctYellow.setNegativesAllowed(false);
        slsArPctRed.setNegativesAllowed(false);
        turnsYellow.setNegativesAllowed(false);
        turnsRed.setNegativesAllowed(false);
        oldInvYellow.setNegativesAllowed(false);
        oldInvRed.setNegativesAllowed(false);
    }

    /**
     * Creates the Customer Status panel.
     * 
     * @return the created container
     */
    private Container createStatusSettings() {
        final JPanel p = new JPanel(new GridBagLayout());

        // Titled border with some side padding
        p.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Customer A/R Status"), BorderFactory.createEmptyBorder(0, 5, 0, 5)));

        // Set constraints
        final GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.BASELINE_LEADING;
        gc.insets = new Insets(0, 0, 5, 0);

        // Description textarea spans 8 columns
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 8;
        gc.weightx = 1.0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.BOTH;
        p.add(createSettingsDescription(), gc);

        // Add separator
        gc.gridy++;
        gc.fill = GridBagConstraints.HORIZONTAL;
        p.add(new JSeparator(), gc);
        gc.gridy++;

        // Add yellow/red bullet headers with 2 columns each
        gc.gridx = 1;
        gc.gridwidth = 2;
        p.add(createHeadingLabel("Status is yellow if", yellowIcon), gc);
        gc.gridx = 5;
        gc.gridwidth = 2;
        gc.gridheight = 1;
        gc.weighty = 0;
        p.add(createHeadingLabel("Status is red if", redIcon), gc);
        gc.gridy++;

        // One row per metric: name, comparison and yellow input, then comparison and red
        // input
        addRow("Sales to A/R Percentage", 'P', "is down by", slsArPctYellow, slsArPctRed, true, p, gc);
        addRow("A/R Turns", 'T', "is greater than", turnsYellow, turnsRed, false, p, gc);
        // Removes the bottom gap under the invoice row so its second label line sits directly
        // beneath it.
        gc.insets.bottom = 0;

        // Adding extra line of text because it doesn't fit on a line
        addRow("Invoice dollars older than", 'I', "is greater than", oldInvYellow, oldInvRed, false, p, gc);

        // Second line of the invoice metric label, aligned to the top left
        gc.gridx = 0;
        gc.weightx = 0;
        gc.weighty = 1.0;
        gc.gridwidth = 1;
        gc.insets.bottom = 5;
        gc.anchor = GridBagConstraints.NORTHWEST;
        final JLabel l = new JLabel("average pay days");
        l.setVerticalTextPosition(SwingConstants.TOP);
        p.add(l, gc);
        gc.anchor = GridBagConstraints.BASELINE_LEADING;
        gc.gridy++;

        // Add vertical separator at gridx 4, between the yellow and red setting columns
        gc.gridx = 4;
        // Rows 3 to 5 are the three metric rows: row 0 is the description, 1 the separator, 2 the
        // headings.
        gc.gridy = 3;
        gc.gridwidth = 1;
        gc.gridheight = 3;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.VERTICAL;
        // Left and right insets keep the yellow and red columns apart; this is the last component,
        // so the changed constraints are not reused.
        gc.insets.left = 7;
        gc.insets.right = 7;
        p.add(new JSeparator(JSeparator.VERTICAL), gc);

        return p;
    }

    /**
     * Convenience method for creating consistent headings.
     * 
     * @param text label text
     * @param icon optional image icon
     * @return the label created
     */
    private JLabel createHeadingLabel(final String text, final ImageIcon icon) {
        final JLabel l = new JLabel(text);
        l.setFont(l.getFont().deriveFont(Font.BOLD));
        if (icon != null) {
            l.setIcon(icon);
            l.setHorizontalTextPosition(JLabel.TRAILING);
            l.setVerticalTextPosition(JLabel.CENTER);
        }
        return l;
    }

    /**
     * Adds a row in the status settings panel
     * 
     * @param metric description of the metric and the corresponding settings
     * @param mnemonic mnemonic character to be applied
     * @param compareAs description of the comparison performed
     * @param yInput the first field for comparison/setting
     * @param rInput the second field for comparison/setting
     * @param isPct adds the % symbol to the right of the input if true
     * @param panel that the row controls are placed in
     */
    private void addRow(final String metric, final char mnemonic, final String compareAs,
            final NumberInput yInput, final NumberInput rInput, final boolean isPct,
            final Container panel, final GridBagConstraints gc) {
        // Starting at the first column, add the Label for the metric
        gc.gridx = 0;
        gc.weightx = 0;
        gc.insets.left = 0;
        gc.insets.right = 15;
        gc.gridwidth = 1;
        JLabel label = new JLabel(metric);
        label.setHorizontalAlignment(SwingConstants.TRAILING);
        label.setDisplayedMnemonic(mnemonic);
        // The mnemonic moves focus to the yellow input of the row.
        label.setLabelFor(yInput);
        panel.add(label, gc);

        // add the metric comparison for the yellow column
        gc.gridx = 1;
        gc.insets.right = 5;
        label = new JLabel(compareAs);
        label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        panel.add(label, gc);

        // Add the yellowInput, it grows horizontally
        gc.gridx = 2;
        gc.insets.right = 2;
        gc.weightx = 0.5;
        panel.add(yInput, gc);

        // Percentage metrics get a % sign after the yellow input
        if (isPct) {
            // add the percent signs after the yellow input
            gc.gridx = 3;
            gc.insets.right = 0;
            gc.weightx = 0;
            panel.add(new JLabel("%"), gc);
        }

        // Format&add the same metric comparison for the red column
        // Starting at column 5
        gc.gridx = 5;
        gc.weightx = 0;
        gc.insets.right = 5;
        label = new JLabel(compareAs);
        label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        panel.add(label, gc);

        // Add the redInput, it grows horizontally
        gc.gridx = 6;
        gc.insets.right = 2;
        gc.weightx = 0.5;
        panel.add(rInput, gc);

        // Percentage metrics get a % sign after the red input
        if (isPct) {
            // Add the % signs after the red input
            gc.gridx = 7;
            gc.insets.right = 0;
            gc.weightx = 0;
            panel.add(new JLabel("%"), gc);
        }

        // Increment the grid as a row has just been added.
        gc.gridy++;
    }

    /**
     * Create the bottom panel with general options
     * 
     * @return the button panel
     */
    private Container createButtonPanel() {
        final JPanel p = new JPanel();
        EButton b = new EButton("SAVE_BUTTON", "Save");
        b.setMnemonic('S');
        b.addActionListener(this);
        p.add(b);
        b = new EButton("CANCEL_BUTTON", "Cancel");
        b.setMnemonic('C');
        b.addActionListener(this);
        p.add(b);

        b = new EButton("LOG_BUTTON", "View Log");
        b.setMnemonic('L');
        b.addActionListener(this);
        p.add(b);

        return p;
    }

    /**
     * Create the helper comment to display before the Status settings. The JTextArea is
     * used to wrap the words.
     * 
     * @return the created JTextArea
     */
    private JTextComponent createSettingsDescription() {
        // Copies the colour into a plain Color so the text area takes the label background as a
        // fixed value.
        final Color labelColor = new Color(UIManager.getColor("Label.background").getRGB());
        // Five rows tall; word wrap sets the line breaks within the panel width.
        final JTextArea ta = new JTextArea(5, 0);
        ta.setFont(UIManager.getFont("Label.font"));
        ta.setEditable(false);
        ta.setRequestFocusEnabled(false);
        ta.setBackground(labelColor);
        ta.setWrapStyleWord(true);
        ta.setLineWrap(true);
        ta
                .setText("The following settings help you determine a customer's A/R Status. "
                        + "A customer's status is considered green unless one of the following settings is met."
                        + " If a customer meets any of the metrics in the column the status changes to "
                        + "the appropriate state. For example, you have your A/R Turns set to Yellow if "
                        + "the customer is greater than 4 and Red if a customer is greater than 6. "
                        + "Any customer that has an A/R turn of 5 or 6 is in a Yellow status.");
        return ta;
    }

    /**
     * Called whenever the parent window is opened.
     * 
     */
    public void frameOpened(EclipseFrameEvent evt) {
        loadData();
        // Reset after loading, because setting the field values may raise change events that would
        // otherwise mark the window as changed.
        dataChanged = false;

        // initially set focus on the first field
        slsArPctYellow.requestFocusInWindow();
    }

    /**
     * Process GUI events/button presses
     * 
     */
    public void actionPerformed(final ActionEvent evt) {
        final String cmd = evt.getActionCommand();
        if (cmd.equals("Save")) {
            // Save with no edits closes the window without writing the record or asking for a
            // reason.
            if (dataChanged) {
                saveData();
            }
            closeWindow();
        } else if (cmd.equals("Cancel")) {
            // Cleared so that getReturnValue reports no change after Cancel, even if fields were
            // edited.
            dataChanged = false;
            closeWindow();
        } else if (cmd.equals("View Log")) {
            final MaintenanceLog maintLog = new MaintenanceLog("CONTROL", "AR.TREND.SETTINGS", "A/R Trend Settings");
            EclipseWindowController.showDialog(this, maintLog, true);
        }
    }

    /**
     * Flag dataChanged when any inputs change.
     * 
     */
    public void inputValueChanged(final InputChangeEvent evt) {
        dataChanged = true;
    }

    /**
     * Read and display settings.
     * 
     */
    private void loadData() {
        final EDynArray settings = new EDynArray();
        oldrec = new EDynArray();
        try {
            final EclipseSubroutine subr = new EclipseSubroutine("JAVA.READ.RECORD", 5);
            subr.setArg(0, "CONTROL");
            subr.setArg(1, "AR.TREND.SETTINGS");
            subr.call();
            final String err = subr.getArg(4);
            // Only an empty error string counts as success; on any error both arrays stay empty
            // and every field below is set from an empty settings record.
            if (err.equals("")) {
                settings.setValue(subr.getArg(3));
                // A separate copy of the record as read is kept so the save can send the prior
                // values.
                oldrec.setValue(subr.getArg(3));
            } else {
                logger.error("Error reading settings: " + err);
            }
        } catch (Exception e) {
            logger.error("Error reading settings", e);
        }

        // Getting the strings and setting the string input.
        slsArPctYellow.setValue(settings.toString(1, 1));
        slsArPctRed.setValue(settings.toString(1, 2));
        turnsYellow.setValue(settings.toString(2, 1));
        turnsRed.setValue(settings.toString(2, 2));
        oldInvYellow.setValue(settings.toString(3, 1));
        oldInvRed.setValue(settings.toString(3, 2));
    }

    /**
     * Asks for a reason for the change, then writes the settings.
     */
    private void saveData() {
        final StringBuffer reason = new StringBuffer();
        // The reason dialog fills the buffer in place; whatever it holds afterwards, even empty,
        // is stored as the change reason.
        EclipseOptionPane.showReasonForChangeDialog("SAVE_SETTINGS", this, false, null, reason, EclipseOptionPane.OK_OPTION);

        final EDynArray settings = new EDynArray();
        settings.set(1, 1, slsArPctYellow.getID());
        settings.set(1, 2, slsArPctRed.getID());
        settings.set(2, 1, turnsYellow.getID());
        // The IDs are written back into the same multivalue positions loadData reads them from, so
        // a row and column must match on both sides or settings shift between metrics.
        settings.set(2, 2, turnsRed.getID());
        settings.set(3, 1, oldInvYellow.getID());
        settings.set(3, 2, oldInvRed.getID());
        // The record read at load time is passed as the prior state alongside the new settings and
        // the reason entered by the user.
        Tools.updateRecord(this, "AR.TREND.SETTINGS", settings, oldrec, false, reason.toString(), "CONTROL", false,
                true);
    }

    /**
     * Not used by this editor.
     */
    public void initValues(final String id, final String display, final EDynArray cmp_rec, final boolean viewOnly) {
    }
}
