/*
 * Hosts the ECM settings screen as a switchable view with two tabs, connection settings and API
 * logging, plus a button that opens the maintenance log for the ECM.SETTINGS control record. Both
 * tabs reload their data each time the view is selected. Leaving the view or closing the window is
 * allowed only when both tabs agree, and for the connection tab that can mean a save prompt. A
 * Save menu item, bound to Ctrl+S, saves both tabs.
 */
package com.obnedor.maintenance.ecm;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.maintenance.APILoggingConfigure;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ECMConfigure extends Switchable implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * The constructor calls initContent, which creates both children, so the other methods can
     * rely on these fields being set.
     */
    private APILoggingConfigure logging = null;
    private ECMConnectionSettings connectionSettings = null;

    private ContentPane contentPane = null;
    private EButton viewMaintLog = null;

    public ECMConfigure(ContentPane contentPane) {
        this.contentPane = contentPane;
        initContent();
    }

    @Override
    public String getTitle() {
        return "ECM Settings";
    }

    @Override
    protected JMenuItem[] getAdditionalFileMenuItems() {
        EMenuItem[] items = new EMenuItem[1];

        items[0] = new EMenuItem("Save");
        items[0].setMnemonic('S');
        items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, false));
        items[0].addActionListener(this);

        return items;
    }

    @Override
    protected void wasSelected() {
    	// When a stored record exists, this overwrites the connection inputs with its values each
    	// time the view is selected.
    	connectionSettings.loadData();
        logging.setData();
    }

    @Override
    protected boolean willBeDeselected() {
        // The && short-circuits. If the connection tab refuses, for example after a cancelled save
        // prompt, the logging tab is never asked.
        return connectionSettings.windowCloseAllowed() && logging.windowCloseAllowed();
    }

    @Override
	protected boolean windowCloseAllowed() {
    	return connectionSettings.windowCloseAllowed() && logging.windowCloseAllowed();
	}
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();

        switch (cmd) {
            case "View Log" -> viewMaintLog();
            case "Save" -> handleSaveChanges();
            // Any command other than the two above is ignored.
            default -> {
            }
        }
    }

    /*
     Initializes layout.
     * */
    private void initContent() {
        logging = new APILoggingConfigure(14, contentPane);
        connectionSettings = new ECMConnectionSettings(contentPane);

        setLayout(new BorderLayout());

        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        add(createEclipseTab(), BorderLayout.CENTER);
        add(createMaintLog(), BorderLayout.SOUTH);
    }

    /*
     Create the eclipse tabs
     * */
    private EclipseTabbedPane createEclipseTab() {
        EclipseTabbedPane tabbedPane = new EclipseTabbedPane();

        tabbedPane.addTab("General Settings", connectionSettings);
        tabbedPane.addTab("Logging", logging);
        // The mnemonic indexes follow addTab order: 0 is General Settings and 1 is Logging.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_G);
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_L);

        return tabbedPane;
    }

    private void handleSaveChanges() {
        // Logging is saved first. The connection save may then show its own reason prompt before
        // the confirmation check below.
        logging.saveData();
        connectionSettings.saveData();

        // The flag is set only after a successful write in the connection tab, so this message
        // appears only when a record was written. Clearing it keeps the next Save silent unless
        // another write happens.
        if(connectionSettings.hasDataChanged()) {
            EclipseOptionPane.showMessageDialog("save_data", contentPane, "ECM Connection Settings saved.");
            connectionSettings.setHasDataChanged(false);
        }
    }
    /*
     Create the Maitenance Log section
     */
    private JPanel createMaintLog() {

        viewMaintLog = new EButton("view_log", "View Log", 'O', this);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(viewMaintLog, BorderLayout.EAST);

        return panel;
    }

    /*
    On pressing View Log button, load maintenance log for ECM Connection Settings
    */
    private void viewMaintLog() {
        MaintenanceLog maintenanceLog = new MaintenanceLog("CONTROL", "ECM.SETTINGS", "ECM Connection Settings");
        EclipseWindowController.showDialog(contentPane, maintenanceLog, true);
    }
}
