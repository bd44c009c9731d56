/*
 * Edits the two help URLs stored for the main window in the HELP.INFO file, one for the help home
 * page and one for navigation help, each under a fixed key. initContent builds two titled groups,
 * each pairing a disabled field that shows the key with an editable URL field, above OK and Cancel
 * buttons. frameOpened fills the URL fields from attribute 5 of each record, so it relies on
 * initContent having created them. actionPerformed writes them back on OK.
 */
package com.obnedor.help;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

//--------------------------------------------------------------------------------------------------

public class MainWindowHelpEditDialog extends ContentPane
{
    @Override
    public void initContent()
    {
        // The key fields show the constants but are disabled. The keys used when saving come from
        // the constants, not from these fields.
        content_id_field = new InputField("HELP~CONTENT", null, -1, true);
        content_id_field.setValue(HELP_ID);
        content_id_field.setEnabled(false);

        nav_id_field = new InputField("HELP~NAV", null, -1, true);
        nav_id_field.setValue(NAV_ID);
        nav_id_field.setEnabled(false);

        content_id_field.setPreferredWidth(20);
        nav_id_field.setPreferredWidth(20);

        content_url_field = new InputField("HELP~CONTENT~ID", null, -1, true);
        content_url_field.setPreferredWidth(20);

        nav_url_field = new InputField("NAV~CONTENT~ID", null, -1, true);

        InputPanel help_panel = new InputPanel();
        help_panel.add("Window ID", content_id_field);
        help_panel.add("Help URL", content_url_field);
        help_panel.setBorder(BorderFactory.createTitledBorder("Help Home Page"));

        InputPanel nav_panel = new InputPanel();
        nav_panel.add("Window ID", nav_id_field);
        nav_panel.add("Help URL", nav_url_field);
        nav_panel.setBorder(BorderFactory.createTitledBorder("Navigation And Common Functions"));

        // One row with two columns: the home page group on the left and the navigation group on
        // the right.
        JPanel grid_panel = new JPanel(new GridLayout(1, 2));
        grid_panel.add(help_panel);
        grid_panel.add(nav_panel);

        JPanel button_panel = new JPanel(new FlowLayout());
        button_panel.add(new EButton("HELP~OK", "OK", 'O', this));
        button_panel.add(new EButton("HELP~CANCEL", "Cancel", 'C', this));

        setLayout(new BorderLayout());
        add(grid_panel, BorderLayout.NORTH);
        add(button_panel, BorderLayout.SOUTH);
    }

    @Override
    public void frameOpened(EclipseFrameEvent e)
    {
        // A missing record becomes an empty EDynArray, so the toString(5) calls below read from an
        // object instead of null.
        EDynArray help_id = Tools.readRecord("HELP.INFO", HELP_ID);

        if (help_id == null)
        {
            help_id = new EDynArray();
        }

        EDynArray nav_id = Tools.readRecord("HELP.INFO", NAV_ID);

        if (nav_id == null)
        {
            nav_id = new EDynArray();
        }

        // Attribute 5 holds the URL, the same position actionPerformed writes back.
        content_url_field.setValue(help_id.toString(5));
        nav_url_field.setValue(nav_id.toString(5));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Cancel closes without writing, so any edits in the URL fields are dropped.
        if (e.getActionCommand().equals("Cancel"))
        {
            closeWindow();
        }
        else if (e.getActionCommand().equals("OK"))
        {
            // Each write stores the value from the field's getID() in attribute 5 of the record
            // under its constant key, and then the window closes.
            Tools.writeRecord("HELP.INFO", HELP_ID, content_url_field.getID(), 5);
            Tools.writeRecord("HELP.INFO", NAV_ID, nav_url_field.getID(), 5);

            closeWindow();
        }
    }

    @Override
    public String getTitle()
    {
        return "Solar Eclipse Main Window Help Edit Dialog";
    }

    private InputField content_id_field;
    private InputField nav_id_field;
    private InputField content_url_field;
    private InputField nav_url_field;

    /**
     * Fixed HELP.INFO keys for the two records.
     */
    public static final String HELP_ID = "EclipseMainWindow~@F11";
    public static final String NAV_ID = "EclipseMainWindow~@NAV";
}

//--------------------------------------------------------------------------------------------------
