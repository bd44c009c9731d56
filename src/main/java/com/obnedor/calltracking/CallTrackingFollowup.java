/*
 * Hosts a CallTrackingFollowupPanel for one tracker and adds the window-level behaviour around it.
 * The panel is created and given the tracker in the constructor, then loaded in `frameOpened`. The
 * File menu's Save calls `fileIt`, and closing asks the user to save unsaved changes. The menu bar
 * is the File menu followed by the panel's own menus.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.TrackingLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

/** Content pane that allows the user to view and modify the call tracking followups.
 *
 */
public class CallTrackingFollowup extends ContentPane implements ActionListener
    {
    protected TrackingLog tracking_log;
    protected CallTrackingFollowupPanel main_panel;
    protected String return_value;
    protected JLabel view_only_label;

    /**
     * The panel is built here, before `initContent` adds it to the layout.
     */
    public CallTrackingFollowup(TrackingLog log)
        {
        super();
        tracking_log = log;
        main_panel = new CallTrackingFollowupPanel(this);
        main_panel.setTrackingLog(tracking_log);
        }

    public void actionPerformed(ActionEvent ev)
        {
        String
            cmd = ev.getActionCommand();

        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Save"))
            {
            main_panel.fileIt();
            }
        }

    public String getTitle()
        {
        return "Call Tracking Followup List - " + tracking_log.getID();
        }

    public String getReturnValue()
        {
        // A null `return_value` is reported as the panel's `CANCEL_OPTION`.
        return return_value == null ? CallTrackingFollowupPanel.CANCEL_OPTION : return_value;
        }

    public void frameOpened(EclipseFrameEvent evt)
        {
        // Clears any earlier result each time the frame opens, before the panel loads its data.
        return_value = null;
        main_panel.displayInformation();
        }

    /**
     * The save prompt appears only when the panel has changes and the pane is not view-only. Yes
     * saves and closes, No closes without saving, and any other answer keeps the window open.
     */
    public boolean windowCloseAllowed()
        {
        boolean changed = main_panel.hasChanged();
        if (changed && !isViewOnly())
            {
            int result = EclipseOptionPane.showSaveDialog(this);
            if (result == EclipseOptionPane.YES_OPTION)
                {
                main_panel.fileIt();
                return true;
                }
            else if (result == EclipseOptionPane.NO_OPTION)
                {
                return true;
                }
            return false;
            }
        return true;
        }

    public void initContent()
        {
        setLayout(new BorderLayout());
        add(main_panel, BorderLayout.CENTER);
        // The label stays empty unless the tracker is view-only, in which case it shows red text.
        view_only_label = new JLabel();
        view_only_label.setForeground(Color.red);
        if (tracking_log.isViewOnly())
            {
            view_only_label.setText("View Only");
            }
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Tracker ID: ", new JLabel(tracking_log.getID()), 13, 0.5);
        bar.add(view_only_label, 1.0);
        add(bar, BorderLayout.SOUTH);
        }

    public boolean hasExternalMenus()
        {
        return true;
        }

    /**
     * Builds the File menu followed by the panel's own menus.
     */
    public Component[] getExternalMenus()
        {
        // The panel's menus are cast to `EMenu`, so it must return only `EMenu` instances or a
        // ClassCastException follows.
        Component[] result = main_panel.getExternalMenus();
        EMenu[] menus = new EMenu[result.length + 1];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        for (int i = 0; i < result.length; i++)
            menus[i + 1] = (EMenu) result[i];
        return menus;
        }
    }
