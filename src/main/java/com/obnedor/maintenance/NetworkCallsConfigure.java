/*
 * Wraps an APILoggingConfigure (built with 9 and the parent pane) in a single Logging tab inside a
 * switchable panel, and forwards all work to it. A Ctrl+S Save item in the File menu calls
 * saveData and then tells the user the settings were saved. Selecting the panel reloads the
 * settings, while switching away or closing the window first asks the logging tab.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class NetworkCallsConfigure extends Switchable implements ActionListener {
    private static final long serialVersionUID = 1L;

    private APILoggingConfigure logging;
    private ContentPane parent;

    public NetworkCallsConfigure(ContentPane parent) {
	this.parent = parent;
	logging = new APILoggingConfigure(9, parent);

	EclipseTabbedPane tabs = new EclipseTabbedPane();
	tabs.addTab("Logging", logging);
	tabs.setMnemonicAt(0, 'L');

	setLayout(new BorderLayout());
	setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
	add(tabs, BorderLayout.CENTER);
    }

    protected JMenuItem[] getAdditionalFileMenuItems() {
	EMenuItem[] items = new EMenuItem[1];

	items[0] = new EMenuItem("Save");
	items[0].setMnemonic('S');
	items[0].setAccelerator(KeyStroke.getKeyStroke('S', InputEvent.CTRL_DOWN_MASK, false));
	items[0].addActionListener(this);

	return items;
    }

    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	if (cmd.equals("Save")) {
	    logging.saveData();
	    // The confirmation appears whenever saveData returns without throwing.
	    EclipseOptionPane.showMessageDialog("saved", parent, "Settings saved.");

	}
    }

    protected void wasSelected() {
	logging.setData();
    }

    protected boolean willBeDeselected() {
	return logging.windowCloseAllowed();
    }

    public boolean windowCloseAllowed() {
	return logging.windowCloseAllowed();
    }
}
