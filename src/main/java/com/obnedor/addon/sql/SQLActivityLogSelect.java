/*
 * Dialog pane that lets the user edit three selection criteria for the SQL activity log: an
 * Eclipse file, a log level and a search string. The caller's EDynArray is kept by reference.
 * initContent builds the fields and fills them from positions 1 to 3 of that array, and
 * getReturnValue copies the edited values back into the same positions. Both the OK and Cancel
 * buttons close the window through actionPerformed, but only OK sets the flag that lets
 * getReturnValue report the criteria.
 */
package com.obnedor.addon.sql;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.ImageLoader;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SQLActivityLogSelect extends ContentPane implements ActionListener  {

    /**
     * Java assignment stores the reference, so getReturnValue updates the caller's array object in
     * place rather than a private copy.
     */
    public SQLActivityLogSelect(EDynArray sel_opts)
    {
        this.sel_opts = sel_opts;
    }

    public String getTitle()
    {
        return "Selection Criteria";
    }

    /**
     * Returns an empty string if the pane was closed without pressing OK. Otherwise it writes the
     * three field values into positions 1, 2 and 3 and returns the whole array as text, so any
     * other positions pass through unchanged.
     */
    public String getReturnValue()
    {
        if (!return_ok)
            return "";

        sel_opts.set(1, eclipseFileInput.getID());
        sel_opts.set(2, logLevelInput.getID());
        sel_opts.set(3, searchStringInput.getID());

        return sel_opts.toString();
    }

    public void initContent()
    {
        // Cleared on each build so that a previous OK does not carry over when the pane is shown
        // again.
        return_ok = false;

        buildLayout();
        // Must run after buildLayout, because display writes into the input fields that
        // buildLayout creates.
        display();
    }

    public void frameOpened(EclipseFrameEvent e)
    {
        eclipseFileInput.requestFocus();
    }

    protected void buildLayout()
    {
        JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        EclipseLabel title_label = new EclipseLabel("", getTitle());
        title_label.setIcon(ImageLoader.getImageIcon("48x48/edit-find-5.png"));
        title_label.setFont(title_label.getFont().deriveFont(20f));
        top_panel.add(title_label);

        eclipseFileInput = new InputField("eclipse_file", new Validation("S:VERF.SQL.ECL.FILE", "MCU"), 30, true);
        logLevelInput = new InputField("log_level", new Validation("C:DATAREP.LOG.LEVELS", "MCU"), 6, true);
        searchStringInput = new InputField("search_string", new Validation(), 50, true);

        InputPanel input_panel = new InputPanel();
        input_panel.add("Eclipse File", eclipseFileInput);
        input_panel.add("Log Level", logLevelInput);
        input_panel.add("Search String", searchStringInput);

        EButton ok_button = new EButton("", "OK");
        EButton cancel_button = new EButton("", "Cancel");
        ok_button.setPreferredSize(new Dimension(70,23));
        cancel_button.setPreferredSize(new Dimension(70,23));
        ok_button.addActionListener(this);
        cancel_button.addActionListener(this);
        JPanel button_panel = new JPanel(new FlowLayout( FlowLayout.RIGHT ));
        button_panel.add(ok_button);
        button_panel.add(cancel_button);
        JPanel main_panel = new JPanel(new BorderLayout());
        main_panel.add(input_panel, BorderLayout.NORTH);
        main_panel.add(button_panel, BorderLayout.CENTER);
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(300, 175));
        this.add(top_panel, BorderLayout.NORTH);
        this.add(main_panel, BorderLayout.CENTER);
    }

    protected void display()
    {
        eclipseFileInput.setValue(sel_opts.get(1));
        logLevelInput.setValue(sel_opts.get(2));
        searchStringInput.setValue(sel_opts.get(3));
    }

    //-----------------------------------------
    // implements ActionListener
    //-----------------------------------------
    public void actionPerformed(ActionEvent ev)
    {
        // Any command other than OK, such as Cancel, leaves return_ok false. Every button click
        // closes the window.
        String cmd = ev.getActionCommand();

        if (cmd.equals("OK"))
            return_ok = true;

        closeWindow();
    }

    protected InputField eclipseFileInput;
    protected InputField logLevelInput;
    protected InputField searchStringInput;
    /**
     * Default empty array, which the constructor replaces with the caller's array.
     */
    protected EDynArray sel_opts = new EDynArray("");
    protected boolean return_ok;

}
