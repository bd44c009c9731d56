/*
 * Builds a settings panel with two tabs, QuickShip connection settings and logging, plus a button
 * at the bottom right that opens a maintenance log dialog. The constructor stores the content pane
 * before building the children, because both child panels and the log dialog receive it. Each time
 * the panel is selected, both children reload their data. Leaving the panel or closing the window
 * is allowed only when both children agree. A Save menu item and the log button both send their
 * events to actionPerformed, which dispatches on the action command string.
 */
package com.obnedor.maintenance.quickship;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.maintenance.APILoggingConfigure;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Content for the QuickShip settings tab
 */
public class QuickShipConfigure extends Switchable implements ActionListener {
    private static final long         serialVersionUID = 1L;

    private APILoggingConfigure  logging             = null;
    private QuickShipConnectionSettings connectionSettings  = null;
    private ContentPane               contentPane      = null;
    private EButton                    viewMaintLog     = null;

    /**
     * Base constructor
     */
    public QuickShipConfigure(ContentPane contentPane) {
        // This must be assigned before initContent runs, since the child panels are constructed
        // with it there.
        this.contentPane = contentPane;
        initContent();
    }

    /*
     * (non-Javadoc)
     * @see com.obnedor.switcher.Switchable#getTitle()
     */
    @Override
    public String getTitle() {
        return "QuickShip Settings";
    }

    /*
     * (non-Javadoc)
     * @see
     * com.obnedor.switcher.Switchable#getAdditionalFileMenuItems()
     */
    @Override
    protected JMenuItem[] getAdditionalFileMenuItems() {
        // Adds one extra entry to the File menu. The EMenuItem array is returned as JMenuItem[]
        // through array covariance.
        EMenuItem[] items = new EMenuItem[1];

        items[0] = new EMenuItem("Save");
        items[0].setMnemonic('S');
        // Ctrl+S fires on key press, because the last argument is false, and triggers the same
        // Save command as clicking the item.
        items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK, false));
        // Events from this item are handled in actionPerformed, which expects the command "Save".
        items[0].addActionListener(this);
        return items;
    }

    /*
     * (non-Javadoc)
     * @see com.obnedor.switcher.Switchable#wasSelected()
     */
    @Override
    protected void wasSelected() {
        // Both tabs are reloaded every time this panel becomes selected, not only when it is first
        // built.
        connectionSettings.loadData();
        logging.setData();
    }

    /*
     * (non-Javadoc)
     * @see com.obnedor.switcher.Switchable#willBeDeselected()
     */
    @Override
    protected boolean willBeDeselected() {
        // Because && short-circuits, the logging check is skipped when the connection settings
        // already refuse.
        return connectionSettings.windowCloseAllowed() && logging.windowCloseAllowed();
    }

    /*
     * (non-Javadoc)
     * @see com.obnedor.switcher.Switchable#windowCloseAllowed()
     */
    @Override
    protected boolean windowCloseAllowed() {
        return connectionSettings.windowCloseAllowed() && logging.windowCloseAllowed();
    }

    /*
     * (non-Javadoc)
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
     * )
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Any command other than the two cases below falls to the default and is ignored.
        String cmd = evt.getActionCommand();
        switch (cmd) {
            case "View Log":
                viewMaintLog();
                break;
            case "Save":
                handleSaveChanges();
                break;
            default:
                break;
        }
    }

    /**
     * Initializes the content for the quick ship settings tab
     */
    private void initContent() {
        // Both children must exist before createEclipseTab runs, because it adds them as the
        // content of the tabs.
        logging = new APILoggingConfigure(11, contentPane);
        connectionSettings = new QuickShipConnectionSettings(contentPane);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        add(createEclipseTab(), BorderLayout.CENTER);
        add(createMaintLog(), BorderLayout.SOUTH);
    }

    /**
     * Creates the Eclipse tabs with others in-panels associated
     */
    private EclipseTabbedPane createEclipseTab() {
        EclipseTabbedPane tabbedPane = new EclipseTabbedPane();

        tabbedPane.addTab("General Settings", connectionSettings);
        tabbedPane.addTab("Logging", logging);
        // Mnemonic indexes follow the order of the addTab calls: 0 is General Settings (Alt+G) and
        // 1 is Logging (Alt+L). Reordering the tabs means updating these indexes.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_G);
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_L);
        return tabbedPane;
    }

    /**
     * Saves the logging and connection settings changes
     */
    private void handleSaveChanges() {
        // One Save applies to both tabs at once, with logging saved first.
        logging.saveData();
        connectionSettings.saveAllChanges();
    }

    /**
     * Creates panel with Maintenance Log button
     */
    private JPanel createMaintLog() {
        viewMaintLog = new EButton("view_log", "View Log", 'O', this);
        JPanel panel = new JPanel(new BorderLayout());
        // EAST pushes the button to the right edge of the strip added in the SOUTH position.
        panel.add(viewMaintLog, BorderLayout.EAST);

        return panel;
    }

    /**
     * Shows the maintenance Log
     * 
     */
    private void viewMaintLog() {
        // A new log dialog is created on every click, so no dialog state is kept between openings.
        MaintenanceLog maintenanceLog = new MaintenanceLog("CONTROL", "QUICKSHIP.SETTINGS", "QuickShip Connection Settings");
        EclipseWindowController.showDialog(contentPane, maintenanceLog, true);
    }
}
