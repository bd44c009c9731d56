/*
 * Opens the help file named by a clicked menu item's "help-id" client property, joined to a base
 * help path that is read from the "SOLAR.HELP.PATH" control record and then kept in a static field
 * for later calls. The menu item's "content-pane" property supplies the pane passed to the file
 * opener.
 */
package com.obnedor.help;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.FileRegistry;
import com.obnedor.Tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Opens the help file bound to a menu item.
 */
public class HelpActionListener
        implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        JMenuItem mi = (JMenuItem) e.getSource();
        ContentPane parent_pane = (ContentPane) mi.getClientProperty("content-pane");

        String help_path = getHelpPath(null); // null pane, so no error dialog is generated
        if (help_path == null)
            return;
        String help_id = (String) mi.getClientProperty("help-id");
        if ((help_id != null) && !help_id.equals("")) {
            // For a base path "/help" and an id "gl.htm", the file opened is "/help/gl.htm".
            String help_file = help_path + "/" + help_id;
            FileRegistry.openFile(parent_pane, help_file);
        }
    }

    public static String getHelpPath(ContentPane pane) {
        // The record is read only until a non-null path is cached; a failed read leaves the field
        // null, so every later call reads it again and shows the error once more.
        if (base_help_path == null) {
            EDynArray tmp = Tools.readControlRecord("", "SOLAR.HELP.PATH", true);
            base_help_path = (tmp == null) ? null : tmp.toString();
            if (base_help_path == null) {

                EclipseOptionPane.showErrorMessage("getHelpPath", pane, "The path to the help files is invalid.\nPlease contact the System Administrator.");
            }
        }
        return base_help_path;
    }

    //
    // Member data:
    //

    private static String base_help_path = null;
}
