package com.obnedor.help;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * Provides a dialog box to edit help settings that have
 * been defined as subroutine arguments.
 */
public class HelpSettingsDialog extends ContentPane {
    /**
     * Overloaded for extra parameters.
     *
     * @param parent_title the title of the window that is invoking this one
     * @param settings     array of settings here with the format:
     *                     menu_text[1] | menu_text[2]
     *                     help_id  [1] base#sub | help_id [2] base
     */
    public HelpSettingsDialog(String parent_title, EDynArray settings) {
        super("Help Settings - " + parent_title);
        help_settings = new EDynArray(settings);
    }

    /**
     * Get the object that contains the new set of help settings.
     */
    public EDynArray getNewSettings() {
        return help_settings;
    }

    /**
     * Create all of the components on the screen.
     */
    @Override
    public void initContent() {
        // Create a table with three columns
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        // The columns follow the settings layout: menu text, then the base and sub parts of the
        // help ID split on "#".
        cols[0] = TableColumnFactory.createInputTableColumn("Menu Text", null, -1, true, false, true, 20);
        cols[1] = TableColumnFactory.createInputTableColumn("Base Topic File", null, -1, true, false, true, 20);
        cols[2] = TableColumnFactory.createInputTableColumn("Sub Topic File", null, -1, true, false, true, 20);
        table = new EclipseTable(cols, true, false);
        table.setPrintEnabled(false);
        table.setSaveEnabled(false);
        table.setSaveSettingsEnabled(false);
        table.setGraphEnabled(false);
        table.setSearchTableEnabled(false);

        // add the two buttons
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(new EButton("", OK_OPTION, 'O', this));
        buttons.add(new EButton("", CANCEL_OPTION, 'C', this));

        // put the components on the screen
        setLayout(new BorderLayout());
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Return cancel or OK.
     */
    @Override
    public String getReturnValue() {
        return ret_val;
    }

    /**
     * Load the help menu setting data.
     */
    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // initialize return value and spread the settings array
        ret_val = CANCEL_OPTION;
        EDynArray data = new EDynArray();
        // Counts values in attribute 1; attribute 2 is expected to have the same count.
        int ct = help_settings.dcount(1);
        for (int i = 1; i <= ct; i++) {
            data.set(i, 1, help_settings.get(1, i));
            // "base#sub" splits into columns 2 and 3; without "#" the sub part is empty.
            data.set(i, 2, Tools.field(help_settings.get(2, i), "#", 1));
            data.set(i, 3, Tools.field(help_settings.get(2, i), "#", 2));
        }
        table.setData(data);
    }

    /**
     * Update the help_settings data - this automatically
     * gets read on the close of this help dialog box
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals(OK_OPTION)) {
            ret_val = OK_OPTION;
            // Cleared first so rows deleted in the table do not survive in the result.
            help_settings.setValue("");
            int idx = 1;
            // The last table row is skipped, as it is taken to be the blank row for new entries.
            int ct = table.getRowCount() - 1;
            for (int i = 0; i < ct; i++) {
                String title = table.getIDValueAt(i, 0);
                String help_id = table.getIDValueAt(i, 1);
                // Rows missing either the title or the base file are dropped, and idx keeps the
                // kept rows packed with no gaps.
                if (!title.equals("") && !help_id.equals("")) {
                    if (!table.getIDValueAt(i, 2).equals(""))
                        help_id += ("#" + table.getIDValueAt(i, 2));
                    help_settings.set(1, idx, title);
                    help_settings.set(2, idx++, help_id);
                }
            }
            closeWindow();
        } else if (cmd.equals(CANCEL_OPTION)) {
            closeWindow();
        }
    }

    //
    // MEMBER DATA
    //

    private EclipseTable table;
    private EDynArray help_settings;
    private String ret_val;

    //
    // HELP MENU CONSTANTS
    //

    public static final String CANCEL_OPTION = "Cancel";
    public static final String OK_OPTION = "OK";
}
