/*
 * Dialog pane for viewing and editing global data replication settings. buildLayout creates the
 * inputs, and display reads the VOC and CONTROL records into them while keeping each loaded value
 * in a matching old_ field. On OK, fileIt compares the edited values with those copies and acts
 * only on changes: it calls a subroutine for a status or processor count change and writes the
 * changed CONTROL attributes. initContent must run before frameOpened or actionPerformed, because
 * both use the inputs it creates.
 */
package com.obnedor.addon.sql;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JPanel;

public class SQLConfigGlobalSettings extends ContentPane implements ActionListener {

    /**
     * When true, frameOpened locks the registered inputs, and OK closes the pane without filing
     * anything.
     */
    protected boolean view_only;

    protected InputField datarepStatusInput;
    protected InputField logLevelInput;
    protected NumberInput mappingProcessorsInput;
    protected NumberInput sendingProcessorsInput;
    protected EclipseCheckBox trimOnLengthErrorInput;
    protected EclipseCheckBox addTransactionSetInput;

    protected EButton ok_button;
    protected EButton cancel_button;

    /**
     * Each setting pairs a current field with an old_ field set in display; fileIt treats a
     * setting as changed only when the two differ. The old_ processor counts keep the stored value
     * from before display raises it to 1. So a stored 0 shows as 1, and OK then counts it as a
     * change even when the user edits nothing.
     */
    protected String datarep_status;
    protected String datarep_log_level;
    protected String old_datarep_status;
    protected String old_datarep_log_level;
    protected int mapping_processors;
    protected int old_mapping_processors;
    protected int sending_processors;
    protected int old_sending_processors;
    protected boolean trim_on_length_error;
    protected boolean old_trim_on_length_error;
    protected boolean add_transaction_set;
    protected boolean old_add_transaction_set;

    public SQLConfigGlobalSettings(boolean view_only) {
        this.view_only = view_only;
    }

    @Override
    public String getTitle() {
        return "Global Settings";
    }

    @Override
    public void initContent() {
        buildLayout();
        display();
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // View-only state is applied at open time, after buildLayout has registered the components
        // that setViewOnly locks.
        checkViewOnly();
        // Focus goes to the status field when it holds no value, otherwise to OK, so an already
        // configured pane can be confirmed with one key.
        if (datarepStatusInput.getID().equals(""))
            datarepStatusInput.requestFocus();
        else
            ok_button.requestFocus();
    }

    private void checkViewOnly() {
        setViewOnly(view_only);
    }

    protected void buildLayout() {
        JPanel top_panel;
        JPanel main_panel;
        JPanel button_panel;

        InputPanel input_panel;

        ELabel title_label;

        top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
        title_label = new ELabel("title", getTitle());
        title_label.setIcon(ImageLoader.getImageIcon("48x48/emblem-system.png"));
        title_label.setFont(title_label.getFont().deriveFont(20f));
        top_panel.add(title_label);

        // The choice list starts with an empty entry; fileIt turns an empty status into Disabled.
        datarepStatusInput = new InputField("data_replication_status", new DataValidation(",Enabled,Paused,Disabled"), 8,
                false);
        logLevelInput = new InputField("log_level", new Validation("C:DATAREP.LOG.LEVELS", "MCU"), 6, false);
        mappingProcessorsInput = new NumberInput("mapping_processors");
        sendingProcessorsInput = new NumberInput("sending_processors");
        trimOnLengthErrorInput = new EclipseCheckBox("trim_on_length_error", "Trim Instead of Error on Length Overrun");
        addTransactionSetInput = new EclipseCheckBox("add_tx_cmd", "Add transaction sql commands");

        input_panel = new InputPanel();
        input_panel.add("Data Replication Status", datarepStatusInput);
        input_panel.add("Activity Log Level", logLevelInput);
        input_panel.add("Number of Mapping Processors", mappingProcessorsInput);
        input_panel.add("Number of Sending Processors", sendingProcessorsInput);
        input_panel.add(trimOnLengthErrorInput);
        input_panel.add(addTransactionSetInput);

        // Only components registered here are affected by setViewOnly; a new input must be added
        // here too, or it stays editable in view-only mode.
        addViewOnlyComponent(datarepStatusInput);
        addViewOnlyComponent(logLevelInput);
        addViewOnlyComponent(mappingProcessorsInput);
        addViewOnlyComponent(sendingProcessorsInput);
        addViewOnlyComponent(trimOnLengthErrorInput);
        addViewOnlyComponent(addTransactionSetInput);

        ok_button = new EButton("", "OK");
        cancel_button = new EButton("", "Cancel");

        // Both buttons share this listener, and actionPerformed tells them apart by the action
        // command.
        ok_button.addActionListener(this);
        cancel_button.addActionListener(this);

        button_panel = new JPanel();
        button_panel.add(ok_button);
        button_panel.add(cancel_button);

        main_panel = new JPanel(new BorderLayout());
        main_panel.add(input_panel, BorderLayout.NORTH);
        main_panel.add(button_panel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(400, 250));
        add(top_panel, BorderLayout.NORTH);
        add(main_panel, BorderLayout.CENTER);
    }

    protected void display() {
        // Attribute 2 of the VOC record decides the status: "1" gives Enabled, "PAUSED" in any
        // letter case gives Paused, and anything else, including empty, gives Disabled.
        String datarep_enabled = Tools.readRecord("VOC", "DATAREP.ENABLED").toString(2);
        if (datarep_enabled.equals("1"))
            datarep_status = "Enabled";
        else if (datarep_enabled.equalsIgnoreCase("PAUSED"))
            datarep_status = "Paused";
        else
            datarep_status = "Disabled";
        old_datarep_status = datarep_status;

        datarep_log_level = Tools.readRecord("CONTROL", "DATAREP.LOG.SETTINGS").toString(1);
        old_datarep_log_level = datarep_log_level;

        // Mapping and sending counts are attributes 1 and 2 of the same CONTROL record, which is
        // read again for each attribute.
        mapping_processors = Tools.readRecord("CONTROL", "DATAREP.SETTINGS").toInt(1);
        old_mapping_processors = mapping_processors;

        sending_processors = Tools.readRecord("CONTROL", "DATAREP.SETTINGS").toInt(2);
        old_sending_processors = sending_processors;

        // A count below 1, such as an empty or zero attribute, is shown as 1. The old_ copy is set
        // before this step.
        if (mapping_processors < 1)
            mapping_processors = 1;
        if (sending_processors < 1)
            sending_processors = 1;

        datarepStatusInput.setValue(datarep_status);
        logLevelInput.setValue(datarep_log_level);
        mappingProcessorsInput.setValue(Integer.toString(mapping_processors));
        sendingProcessorsInput.setValue(Integer.toString(sending_processors));

        // Attributes 12 and 13 drive the checkboxes, which take "1" or "0" as their value.
        trim_on_length_error = Tools.readRecord("CONTROL", "DATAREP.SETTINGS").toBoolean(12);
        old_trim_on_length_error = trim_on_length_error;
        trimOnLengthErrorInput.setValue(trim_on_length_error ? "1" : "0");

        add_transaction_set = Tools.readRecord("CONTROL", "DATAREP.SETTINGS").toBoolean(13);
        old_add_transaction_set = add_transaction_set;
        addTransactionSetInput.setValue(add_transaction_set ? "1" : "0");
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd;
        cmd = ev.getActionCommand();

        // Only the OK command files changes, and only when not view-only. Cancel or any other
        // command just closes. closeWindow runs even after fileIt has shown an error.
        if (cmd.equals("OK")) {
            if (!view_only)
                fileIt();
        }

        closeWindow();
    }

    /**
     * A failure is logged and reported in a dialog but not rethrown, so fileIt goes on to write
     * the remaining settings.
     */
    protected void enableDataReplication() {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("DATAREP.ENABLE", 1);

            subr.call();
        } catch (Exception e) {
            LOGGER.error("Failed to complete subroutine call to DATAREP.ENABLE.", e);
            EclipseOptionPane.showErrorMessage("Err", this,
                    "Unable to enable Data Replication.  Please try again later !");
        }
    }

    protected void disableDataReplication() {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("DATAREP.DISABLE", 1);

            subr.call();
        } catch (Exception e) {
            LOGGER.error("Failed to complete subroutine call to DATAREP.DISABLE.", e);
            EclipseOptionPane.showErrorMessage("Err", this,
                    "Unable to disable Data Replication.  Please try again later !");
        }
    }

    protected void pauseDataReplication() {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("DATAREP.PAUSE", 1);

            subr.call();
        } catch (Exception e) {
            LOGGER.error("Failed to complete subroutine call to DATAREP.PAUSE.", e);
            EclipseOptionPane.showErrorMessage("Err", this,
                    "Unable to Pause Data replication.  Please try again later !");
        }
    }

    protected void fileIt() {
        // An empty status selection counts as Disabled. For example, clearing a stored Enabled
        // leads to the disable confirmation below.
        datarep_status = datarepStatusInput.getID().isEmpty() ? "Disabled" : datarepStatusInput.getID();
        datarep_log_level = logLevelInput.getID();
        // An empty or non-numeric count makes Integer.parseInt throw NumberFormatException. That
        // leaves fileIt before any subroutine call or record write, and the exception also skips
        // closeWindow in actionPerformed.
        mapping_processors = Integer.parseInt(mappingProcessorsInput.getID());
        sending_processors = Integer.parseInt(sendingProcessorsInput.getID());
        trim_on_length_error = trimOnLengthErrorInput.isSelected();
        add_transaction_set = addTransactionSetInput.isSelected();

        // check data replication status
        if (!Objects.equals(datarep_status, old_datarep_status)) {
            if (datarep_status.equals("Disabled")) {
                String msg = "Warning!  You are about to disable Data Replication for all files.\nOnce disabled, a full data sync will be required to re-enable.\nDo you want to continue?";
                String title = "Confirm Disable";
                int ans = EclipseOptionPane.showConfirmDialog("confirm_disable", this, msg, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);

                // Answering No skips only the disable call; the log level, counts and flags below
                // are still written.
                if (ans == EclipseOptionPane.YES_OPTION) {
                    disableDataReplication();
                }
            } else if (datarep_status.equalsIgnoreCase("Paused")) {
                pauseDataReplication();
            } else {
                enableDataReplication();
            }
        }

        // Objects.equals keeps the comparison from failing when either log level value is null.
        if (!Objects.equals(datarep_log_level, old_datarep_log_level))
            Tools.writeRecord("CONTROL", "DATAREP.LOG.SETTINGS", datarep_log_level, 1);

        // The subroutine is called once for a change in either count and before the CONTROL
        // writes, so it receives both the old and new pairs.
        if (mapping_processors != old_mapping_processors || sending_processors != old_sending_processors) {
            changeProcessors();
        }

        // Each count is written to its own attribute only if that count changed.
        if (mapping_processors != old_mapping_processors) {
            Tools.writeRecord("CONTROL", "DATAREP.SETTINGS", mapping_processors, 1);
        }

        if (sending_processors != old_sending_processors) {
            Tools.writeRecord("CONTROL", "DATAREP.SETTINGS", sending_processors, 2);
        }

        // A checked box stores "1"; an unchecked one stores an empty string rather than "0".
        if (trim_on_length_error != old_trim_on_length_error) {
            if (trim_on_length_error) {
                Tools.writeRecord("CONTROL", "DATAREP.SETTINGS", "1", 12);
            } else {
                Tools.writeRecord("CONTROL", "DATAREP.SETTINGS", "", 12);
            }
        }

        if (add_transaction_set != old_add_transaction_set) {
            if (add_transaction_set) {
                Tools.writeRecord("CONTROL", "DATAREP.SETTINGS", "1", 13);
            } else {
                Tools.writeRecord("CONTROL", "DATAREP.SETTINGS", "", 13);
            }
        }

    }

    private void changeProcessors() {
        try {
            // Argument slots: 0 holds the old counts, 1 the new counts, 2 is read back as an error
            // message, and 3 passes the status chosen on the form, not the stored one.
            EclipseSubroutine routine = new EclipseSubroutine("DATAREP.CHANGE.PROCESS.CT", 4);
            EDynArray oldRecord = new EDynArray();
            oldRecord.set(1, old_mapping_processors);
            oldRecord.set(2, old_sending_processors);

            EDynArray newRecord = new EDynArray();
            newRecord.set(1, mapping_processors);
            newRecord.set(2, sending_processors);

            routine.setArg(0, oldRecord);
            routine.setArg(1, newRecord);
            routine.setArg(3, datarep_status);

            routine.call();

            // A non-empty message in slot 2 is only shown to the user. fileIt still writes the new
            // counts afterward, since nothing is returned to it.
            String errMsg = routine.getArg(2);
            if (errMsg != null && !errMsg.isEmpty()) {
                EclipseOptionPane.showErrorMessage("Err", this,
                        "Unable to change processor count. " + errMsg + ". Try again later ");
            }

        } catch (SessionException e) {
            LOGGER.error("Exception while changing processor count :" + e.getCause());
            EclipseOptionPane.showErrorMessage("Err", this,
                    "Unable to change processor count.Try again later!");
            e.printStackTrace();
        }
    }

    private static final Logger LOGGER = Logger.getLogger(SQLConfigGlobalSettings.class);
}
