package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AutoUpdateDialog extends ContentPane implements ActionListener {

    private NumberInput ni;

    private EclipseCheckBox cb;

    private int defaultDelay;

    private boolean autoTurnedOn = true;

    protected String returnValue;

    /** A Timer instance for this AutoUpdate queue instance. */
    private java.util.Timer timer;

    public static final String OK_OPTION = "Ok";

    public static final String CANCEL_OPTION = "Cancel";

    public static final String CLOSE_OPTION = "Close";

    /**
     * Constructor for the AutoUpdateDialog Class
     * 
     * @param title window title
     * @param defaultDelay number of seconds to delay before refreshing
     * @param autoTurnedOn initial state of the Auto-Update checkbox
     */
    public AutoUpdateDialog(String title, int defaultDelay, boolean autoTurnedOn) {
        this.setTitle(title);
        this.defaultDelay = defaultDelay;
        this.autoTurnedOn = autoTurnedOn;
        createContent();
    }

    /**
     * Called to create the GUI.
     */
    private void createContent() {
        this.setLayout(new BorderLayout());
        this.add(createInputPanel(), BorderLayout.CENTER);
        this.add(createButtonPanel(), BorderLayout.SOUTH);
        this.setPreferredSize(new Dimension(175, 100));
    }

    /**
     * Creates the input panel. Sets up the input controls
     * 
     * 
     * @return panel with input controls
     */
    private JPanel createInputPanel() {
        InputPanel ip = new InputPanel();

        // Auto-Update checkbox
        this.cb = new EclipseCheckBox("defaultCheck", "Auto-Update", this.autoTurnedOn);
        ip.add(cb);

        this.ni = new NumberInput("defaultDelay");
        this.ni.setPreferredWidth(3);
        this.ni.setMaximumCharacters(3);
        this.ni.setValue(defaultDelay + "");
        this.ni.addInputChangeListener(this);

        // Delay entry field
        ip.add("Delay in seconds", 'E', this.ni);
        return ip;
    }

    /**
     * Called when this input's value changes.
     */
    public void inputValueChanged(final InputChangeEvent evt) {
        Object src = evt.getSource();
        // A delay under 30 seconds asks for confirmation; choosing OK replaces the value with 30
        // and cancelling keeps the smaller value. For example, 10 with OK becomes 30.
        if (src.equals(ni) && Tools.uniInt(ni.getID()) < 30) {
            final String tooFastMsg = "Refresh rates below 30 seconds potentially cause difficulty " +
                    "\nin system performance.  Are you sure you want to continue?";
            final int tooFastOK = EclipseOptionPane.showConfirmDialog("numberInputOk", this, tooFastMsg);
            if (tooFastOK == JOptionPane.OK_OPTION) {
                // Setting the value to 30 raises no new prompt, since 30 is not below the limit.
                ni.setValue("30", "30");
            }
        }
    }

    /**
     * Creates the button panel. Sets up the OK and CANCEL buttons
     * 
     * 
     * @return panel with button controls
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        EButton ok = new EButton("", "OK");
        EButton cancel = new EButton("", "Cancel");

        ok.setMnemonic('O');
        ok.setActionCommand("OK");
        ok.addActionListener(this);

        cancel.setMnemonic('C');
        cancel.setActionCommand(CANCEL_OPTION);
        cancel.addActionListener(this);

        panel.add(ok);
        panel.add(cancel);
        return panel;
    }

    /**
     * Captures the actions of the buttons and closes the window.
     * 
     * 
     * @param evt the event to process
     */
    public void actionPerformed(final ActionEvent evt) {
        final String command = evt.getActionCommand();

        if (command.equals("OK")) {
            // Only OK stores the entered delay, and only when it is above zero; startTimer uses this
            // stored value, so after Cancel the delay from the constructor still applies.
            final int enteredDelay = Tools.uniInt(ni.getID());
            if (enteredDelay > 0) {
                this.defaultDelay = enteredDelay;
            }
            this.returnValue = OK_OPTION;
            closeWindow();
        } else if (command.equals(CANCEL_OPTION)) {
            this.returnValue = CANCEL_OPTION;
            closeWindow();
        }
    }

    public String getReturnValue() {
        return this.returnValue;
    }

    /**
     * Gives the stored delay, the one startTimer uses, so a delay of zero entered in the field is
     * not passed on.
     */
    public int getDelayTime() {
        return this.defaultDelay;
    }

    public boolean isAutoTurnedOn() {
        return this.cb.isSelected();
    }

    /**
     * Any running timer is stopped first so only one refresh runs at a time. The first run comes
     * after 100 ms, then every defaultDelay seconds; a delay of 45 gives a 45000 ms period.
     */
    public void startTimer(TimerTask task) {
        cancelTimer();
        timer = new java.util.Timer();
        timer.schedule(task, 100, defaultDelay * 1000);
    }

    /**
     * Cancels the timer if one is in use. This effectively stops the refresh if an
     * auto-update is in progress.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
