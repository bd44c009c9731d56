/*
 * Adds a switchable tab that puts the Rockwell settings panel inside a border, with an API logging
 * configuration object passed to it. A Save item in the file menu saves the logging data and then
 * the settings. Selecting the tab reloads the logging data. Leaving the tab or closing the window
 * is allowed only when both the logging object and the settings panel agree.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.maintenance.control.RockwellSettings;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class RockwellConfigure extends Switchable implements ActionListener {
    private APILoggingConfigure logging;
    private ContentPane parent;
    private RockwellSettings config;
    private static final long serialVersionUID = -5884740150413134817L;

    public RockwellConfigure(ContentPane parent) {
        this.parent = parent;

        // The logging object is created first because RockwellSettings takes it as a constructor
        // argument.
        logging = new APILoggingConfigure(10, parent);

        config = new RockwellSettings(parent, logging);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

        add(config, BorderLayout.CENTER);
    }


    @Override
    protected JMenuItem[] getAdditionalFileMenuItems() {
        EMenuItem[] items = new EMenuItem[1];
        items[0] = new EMenuItem("Save");
        items[0].setMnemonic('S');

        // Ctrl+S triggers the same Save command as clicking the menu item.
        items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
        items[0].addActionListener(this);
        return items;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Save")) {
            // Logging data is saved before the settings, and only the settings result decides
            // whether the confirmation message is shown.
            logging.saveData();
            int resp = config.saveImpl();

            // 3 means the save succeeded
            if (resp == 3)
                EclipseOptionPane.showMessageDialog("saved", parent, "Settings saved.");

        }

    }


    @Override
    protected void wasSelected() {
        // Reloads the logging data each time the tab is selected, so it shows the current values.
        logging.setData();

    }


    @Override
    protected boolean willBeDeselected() {
        // Because && short-circuits, the settings panel is asked only if the logging object first
        // allows it.
        return logging.windowCloseAllowed() && config.windowCloseAllowed();

    }


    @Override
    public boolean windowCloseAllowed() {
        return logging.windowCloseAllowed() && config.windowCloseAllowed();
    }
}
