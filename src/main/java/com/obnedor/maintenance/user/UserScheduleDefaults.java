/*
 * Edits scheduling defaults kept on a user's Initials record that is passed in. When the frame
 * opens, display reads the AVAIL_USER and SCHED_PROMPT fields into the inputs. On OK, update
 * writes the inputs back into the same record with setField, and the window closes on either
 * button. AVAIL_USER keeps the template user in value 1, the alarm amount and unit as sub-values 1
 * and 2 of value 3, the location flag in value 4, closing notes in value 5 and the Outlook control
 * flag in value 6. SCHED_PROMPT keeps the login prompt in value 1 and the logout prompt in value
 * 2. This pane calls only setField and never calls the record's update.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class UserScheduleDefaults extends ContentPane implements ActionListener
{
    private Initials current_record;
    private InputField login_input;
    private InputField logout_input;
    private NumberInput alarm_input;
    private EclipseCheckBox location_box;
    private InputField avail_input;
    private InputField increment_input;
    private InputField promptNotesInput;
    private InputField outlookControlInput;


    public UserScheduleDefaults(Initials current_rec)
    {
        current_record = current_rec;
    }

    /**
     * Runs update only for "OK". closeWindow follows either way, so Cancel discards every edit.
     */
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();

        if (cmd.equals("OK"))
            update();

        this.closeWindow();
    }

    private void update()
    {
        EDynArray prompts = new EDynArray();
        prompts.set(1, 1, login_input.getID());
        prompts.set(1, 2, logout_input.getID());
        // SCHED_PROMPT is stored as the array's string form, while AVAIL_USER below is given the
        // array itself.
        current_record.setField(Initials.SCHED_PROMPT, "" + prompts);

        // A new array is built from scratch, so any positions in AVAIL_USER other than 1 and 3 to
        // 6 are dropped on save.
        EDynArray tmp = new EDynArray();
        tmp.set(1, 1, avail_input.getID());
        // Three indexes address a sub-value. The alarm amount and its unit become sub-values 1 and
        // 2 of value 3, matching what display reads.
        tmp.set(1, 3, 1, alarm_input.getID());
        tmp.set(1, 3, 2, increment_input.getID());
        // The check box state is stored as a boolean in value 4, and display reads it back with
        // toBoolean.
        tmp.set(1, 4, location_box.isSelected());
        tmp.set(1, 5, promptNotesInput.getID());
        tmp.set(1, 6, outlookControlInput.getID());

        current_record.setField(Initials.AVAIL_USER, tmp);
    }

    private void display()
    {
        EDynArray sched_info = current_record.getField(Initials.AVAIL_USER);

        String avail_user = sched_info.toString(1, 1);
        location_box.setSelected(sched_info.toBoolean(1, 4));
        // An empty template user falls back to the record's own ID. After OK, update then writes
        // that ID into value 1 unless the user changes it.
        if (avail_user.equals(""))
            avail_user = current_record.getID();
        avail_input.setValue(avail_user);

        String time = sched_info.toString(1, 3, 1);
        String msr = sched_info.toString(1, 3, 2);
        alarm_input.setValue(time);
        increment_input.setValue(msr);

        // The raw value becomes the ID, and the display text maps "1" to Yes, "0" to No and empty
        // to empty. Any other value leaves the display string unchanged.
        promptNotesInput.setID(sched_info.toString(1,5));
        if (sched_info.toString(1,5).equals(""))
            promptNotesInput.setDisplayString("");
        else if (sched_info.toString(1,5).equals("1"))
            promptNotesInput.setDisplayString("Yes");
        else if (sched_info.toString(1,5).equals("0"))
            promptNotesInput.setDisplayString("No");

        outlookControlInput.setID(sched_info.toString(1,6));
        if (sched_info.toString(1,6).equals(""))
            outlookControlInput.setDisplayString("");
        else if (sched_info.toString(1,6).equals("1"))
            outlookControlInput.setDisplayString("Yes");
        else if (sched_info.toString(1,6).equals("0"))
            outlookControlInput.setDisplayString("No");

        EDynArray usr_prmpt = current_record.getField(Initials.SCHED_PROMPT);
        // Login and logout prompts come from values 1 and 2 of SCHED_PROMPT, the positions update
        // writes them to.
        login_input.setValue(usr_prmpt.get(1, 1));
        logout_input.setValue(usr_prmpt.get(1, 2));
    }

    public void frameOpened(EclipseFrameEvent ev)
    {
        display();
    }

    public void initContent()
    {
        avail_input = new InputField("avail_input", new Validation("S:VERF.USER.ID", "MCU"), -1, true);
        avail_input.setPreferredWidth(15);

        // One validation instance is shared by the login and logout inputs, so both offer the same
        // choices.
        DataValidation user_validation = new DataValidation(",Empty,Always,Never");
        login_input = new InputField("login_input", user_validation, -1, true);
        login_input.setPreferredWidth(15);
        logout_input = new InputField("logout_input", user_validation, -1, true);

        location_box = new EclipseCheckBox("location_box", "Location User");

        alarm_input = new NumberInput("alarm_input");
        promptNotesInput = new InputField("promptNotesInput", new YNValidation(), -1, true);
        increment_input = new InputField("increment_input", new DataValidation(",Minutes,Hours,Days"), 10, false);
        outlookControlInput = new InputField("outlook_control_intput", new YNValidation(), -1, true);
        alarm_input.setPreferredWidth(5);
        increment_input.setPreferredWidth(10);
        // A grid puts the alarm amount and its unit side by side in columns 0 and 1 with no
        // insets, so both sit on one labelled row.
        JPanel time_panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = 0;
        time_panel.add(alarm_input, c);
        c.gridx = 1;
        time_panel.add(increment_input, c);

        InputPanel panel = new InputPanel();
        panel.add("Merge Schedule with Template User", avail_input);
        panel.add("Prompt for Schedule on Login", login_input);
        panel.add("Prompt for Schedule on Logout", logout_input);
        panel.add("Default Schedule Alarm Time", time_panel);
        panel.add("Prompt for Closing Notes", promptNotesInput);
        panel.add("Allow Outlook to Control Schedule", outlookControlInput);

        JPanel buttons = new JPanel();
        EButton ok = new EButton("", "OK");
        ok.addActionListener(this);
        ok.setMnemonic('O');
        EButton cancel = new EButton("", "Cancel");
        cancel.addActionListener(this);
        cancel.setMnemonic('C');
        buttons.add(ok);
        buttons.add(cancel);

        JPanel p = new JPanel();
        // The location check box sits in its own panel below the labelled form, since it has no
        // label of its own.
        location_box.setMargin(new Insets(0, 0, 0, 0));
        p.add(location_box);

        JPanel main = new JPanel(new BorderLayout());
        main.add(panel, BorderLayout.CENTER);
        main.add(p, BorderLayout.SOUTH);
        main.setBorder(BorderFactory.createTitledBorder(""));

        setLayout(new BorderLayout());
        add(main, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        pack();
        // The title is built from the record ID, so current_record must not be null when
        // initContent runs.
        setTitle("Scheduler Parameters - " + current_record.getID());
    }
}
