/*
 * Modal dialog that edits log selection criteria held in a dynamic array: user, include pattern,
 * exclude pattern and as-of date, in values 1 to 4 of attribute 1. initContent loads the four
 * inputs from that array. The buttons set the OK flag and close the dialog. getReturnValue then
 * writes the inputs back and returns the array's string, or returns an empty string when the
 * dialog was not confirmed.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.help.HelpContentPane;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class MaintLogSelectionCriteria extends ContentPane implements ActionListener
{

    /**
     * The array is kept by reference, so confirming the dialog also rewrites the caller's criteria
     * object in place.
     */
    public MaintLogSelectionCriteria(EDynArray selection_criteria)
    {
        return_ok = false;
        options = selection_criteria;
    }

    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();
        // OK and Cancel both fall through to closeWindow, and only OK marks the result as
        // confirmed; an unrecognised command also closes, leaving the flag unchanged.
        if(cmd.equals("OK"))
            return_ok = true;
        else
        if(cmd.equals("Cancel"))
            return_ok = false;
        else
        if(cmd.equals("Help"))
        {
            loadHelp();
            // Help opens its pane without closing the dialog.
            return;
        }
        closeWindow();
    }

    protected void loadHelp()
    {
        HelpContentPane help = HelpContentPane.createHelpPane("Maintenance_Log_Selection_Criteria.hs");
        // The help pane's content is built only when shouldInit reports it is needed.
        if(help.shouldInit())
            help.initContent();
        EclipseWindowController.createWindow(this, help);
    }

    public String getReturnValue()
    {
        // Cancel, or closing the window any other way, returns an empty string and leaves the
        // array untouched.
        if(!return_ok)
        {
            return "";
        } else
        {
            // The write-back uses the same positions that initContent reads from, so reopening the
            // dialog with the returned string shows these values again.
            options.set(1, 1, user_input.getID());
            options.set(1, 2, pattern_input.getID());
            options.set(1, 3, exclude_pattern_input.getID());
            options.set(1, 4, date_input.getID());
            return options.toString();
        }
    }

    public void initContent()
    {   
    	//INPUT FIELDS
        user_input = new InputField("", new Validation("INITIALS", "MCU"), 20, true);
        user_input.setPreferredWidth(20);
        pattern_input = new InputField("", new Validation(), 20, true);
        exclude_pattern_input = new InputField("", new Validation(), 20, true);
        date_input = new DateInput("");

	    //SET DATA
		user_input.setValue(options.get(1, 1));
		pattern_input.setValue(options.get(1, 2));
		exclude_pattern_input.setValue(options.get(1, 3));
		// The date goes in as an ID string, matching the ID that getReturnValue reads back.
		date_input.setID(options.toString(1, 4));

        //LAY IT OUT
		InputPanel ip = new InputPanel();
		ip.add("User ID", user_input);
		ip.add("Include Pattern", pattern_input);
		ip.add("Exclude Pattern", exclude_pattern_input);
		ip.add("As of Date", date_input);
        ip.setBorder(BorderFactory.createTitledBorder("Selection Options"));

        EButton ok = new EButton("", "OK");
        ok.addActionListener(this);
        ok.setMnemonic('O');

        EButton cancel = new EButton("", "Cancel");
        cancel.addActionListener(this);
        cancel.setMnemonic('C');
        
        EButton help = new EButton("", "Help");
        help.addActionListener(this);
        help.setMnemonic('H');

        JPanel buttonpanel = new JPanel();
        buttonpanel.add(ok);
        buttonpanel.add(cancel);
        buttonpanel.add(help);

        setLayout(new BorderLayout());
        add(ip, BorderLayout.CENTER);
        add(buttonpanel, BorderLayout.SOUTH);
        setTitle("Maintenance Log Selection Criteria");
    }

    /**
     * True only after OK; it starts false and is reset by Cancel.
     */
    protected boolean return_ok;
    protected InputField user_input;
    protected InputField pattern_input;
    protected InputField exclude_pattern_input;
    protected DateInput date_input;
    protected EDynArray options;
}
