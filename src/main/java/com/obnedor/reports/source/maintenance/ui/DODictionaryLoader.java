/*
 * A window that hosts a DODictLoaderEditor and drives it from a File menu, forwarding each menu
 * command to the matching editor method. Changing the dictionary file field reloads the table. The
 * Exit and Add and Exit commands save pending changes and set the return value to OK before
 * closing.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class DODictionaryLoader extends ContentPane
{
    /**
     * Set as the window's return value whenever a save is attempted on the way out.
     */
    public static final String OK = "ok";
    /**
     * Each label is also the action command matched in actionPerformed, so renaming one changes
     * which branch it reaches.
     */
    private static final String SAVE_DICT = "Save Dictionary Changes";
    private static final String CHECK_ALL = "Check All";
    private static final String UNCHECK_ALL = "Uncheck All";
    private static final String SET_MV = "Set MV";
    private static final String SET_MV_CONTROL = "Set MV Controling";
    private static final String SET_GROUP = "Set Grouping";
    private static final String DELETE_ROWS = "Delete Selected Row(s)";
    private static final String ADD_EXIT = "Add and Exit";
    private static final String EXIT = "Exit";
    private TrackerInfo trackerInfo;

    private DODictLoaderEditor editor;

    public DODictionaryLoader(boolean viewOnly, TrackerInfo trackerInfo)
    {
        super("Reporting Data Object Dictionary Loader");
        this.view_only = viewOnly;
        this.trackerInfo = trackerInfo;
    }

    public void initContent()
    {
        // The editor gets its content pane before init runs, and view-only mode disables it only
        // after it has been built.
        editor = new DODictLoaderEditor(trackerInfo);
        editor.setContentPane(this);
        editor.init();
        setLayout(new BorderLayout());
        add(editor, BorderLayout.CENTER);
        editor.getDictItemsTable().addTableInputChangeListener(this);
        editor.getDictItemsTable().setVisibleRowCount(15);
        if (view_only)
        {
            editor.disable();
        }
    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    public Component[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F', this);
        menus[0].addItem(SAVE_DICT, KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem(CHECK_ALL, 0, 0, this, true, true);
        menus[0].addItem(UNCHECK_ALL, 0, 0, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem(SET_MV, 0, 0, this, true, true);
        menus[0].addItem(SET_MV_CONTROL, 0, 0, this, true, true);
        menus[0].addItem(SET_GROUP, 0, 0, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem(DELETE_ROWS, 0, 0, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem(ADD_EXIT, 0, 0, this, true, true);
        menus[0].addExitItem(this);

        return menus;
    }

    public void frameOpened(EclipseFrameEvent e)
    {
        editor.getDictFileField().requestFocus();
        // The listener is added when the frame opens, so from then on every change of file name
        // reloads the table.
        editor.getDictFileField().addInputChangeListener(this);
        setViewOnly(view_only);
    }

    public void inputValueChanged(InputChangeEvent e)
    {
        if (e.getSource().equals(editor.getDictFileField()))
        {
            editor.loadData();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // Exit only asks about saving when at least one row is ticked with an ID; the window
        // closes either way, even if the save reports an error.
        if (EXIT.equals(cmd))
        {
            if (editor.hasDictSelected())
            {
                int addOK = EclipseOptionPane.showConfirmDialog("addOk", this, "Do you want to add the selected dictionaries to the Data Object? ");
                if (addOK == EclipseOptionPane.OK_OPTION)
                {
                    editor.saveDictItems();
                    setReturnValue(OK);
                }
            }
            closeWindow();
        }
        else if (ADD_EXIT.equals(cmd))
        {
            // Add and Exit saves and sets OK without asking, even when the save stops on a bad
            // prompt or a host error.
            editor.saveDictItems();
            setReturnValue(OK);
            closeWindow();
        }
        else if (SAVE_DICT.equals(cmd))
        {
            editor.saveDictItems();
        }
        else if (CHECK_ALL.equals(cmd))
        {
            editor.checkAllRows(true);
        }
        else if (UNCHECK_ALL.equals(cmd))
        {
            editor.checkAllRows(false);
        }
        else if (DELETE_ROWS.equals(cmd))
        {
            editor.deleteRows();
        }
        else if (SET_MV.equals(cmd))
        {
            editor.setMV();
        }
        else if (SET_MV_CONTROL.equals(cmd))
        {
            // Takes attribute 1 of the chosen value and keeps the text after the first tilde. For
            // example, "CUST~NAME" gives "NAME", while a value with no tilde gives indexOf -1, so
            // substring(0) keeps it whole.
            String mvControl = EclipseOptionPane.showInputDialog("mvControl", this, "Select a MV Controllng Dictionary Item ", editor.getDictVal()).toString(1);
            if (!"".equals(mvControl))
            {
                editor.setMVControl(mvControl.substring(mvControl.indexOf("~") + 1));
            }
        }
        else if (SET_GROUP.equals(cmd))
        {
            // An empty group name leaves every row unchanged.
            String groupName = EclipseOptionPane.showInputDialog("grouping", this, "Please enter a group name").toString(1);
            if (!"".equals(groupName))
            {
                editor.setGrouping(groupName);
            }
        }

    }

    public String getDictFileId()
    {
        return editor.getDictFileField().getID();
    }

    /**
     * Returns the whole table data, one-based rows, with attributes laid out as in the editor's
     * constants.
     */
    public EDynArray getDictItems()
    {
        return editor.getDictItemsTable().getData();
    }

    public DODictLoaderEditor getEditor()
    {
        return editor;
    }


}
