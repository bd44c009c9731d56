package com.obnedor.help;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.HelpDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.util.WebUtil;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Displays screen and field level help.
 */
public class HelpManager {

    /**
     * The class is static-only; the private constructor keeps it from being created.
     */
    private static final Logger LOGGER = Logger.getLogger(HelpManager.class);

    private HelpManager() {
        //disable creation of class.
    }

    /**
     * Shows the help for the main window home page.
     */
    public static void showMainWindowHomePageHelp() {
        String help_id = "EclipseMainWindow~@F11";
        displayHelp(help_id, HelpTypes.MAIN_WINDOW_HELP, null);
    }

    /**
     * Shows the help information for the navigation pane of the main window.
     */
    public static void showMainWindowNavigationHelp() {
        String help_id = "EclipseMainWindow~@NAV";
        displayHelp(help_id, HelpTypes.MAIN_WINDOW_NAVIGATION_HELP, null);
    }

    /**
     * Shows the help for the screen.
     */
    public static void showScreenLevelHelp() {
        displayHelp("", HelpTypes.SCREEN_HELP, null);
    }

    /**
     * Shows help for the field.
     */
    public static void showFieldLevelHelp() {
        displayHelp("", HelpTypes.FIELD_HELP, null);
    }

    /**
     * Shows help for the field the given key.
     *
     * @param helpId - The key of the component to show help for.
     */
    public static void showFieldLevelHelp(String helpId) {
        displayHelp(helpId, HelpTypes.FIELD_HELP, null);
    }

    /**
     * Shows help for the given field.
     *
     * @param component component to show help for.
     */
    public static void showFieldLevelHelp(Component component) {
        displayHelp("", HelpTypes.FIELD_HELP, component);
    }

    /**
     * Shows the help editor.
     */
    public static void showHelpEditor() {
        displayHelp("", HelpTypes.HELP_EDITOR, null);
    }

    /**
     * Shows screen help for the given ContentPane.
     *
     * @param pane ContentPane to show help for.
     */
    public static void showHelpForContentPane(final ContentPane pane) {
        // Help IDs are read from Swing components on the event thread, but the subroutine lookup
        // runs in the pool so the UI does not block.
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            @Override
            public void run() {
                if (pane == null) {
                    return;
                }
                // Determine full help ID.
                final String thread_help_id = getComponentFullHelpID(pane, HelpTypes.SCREEN_HELP);

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        displayHelpThreaded(pane, thread_help_id, HelpTypes.SCREEN_HELP);
                    }
                };
                ApplicationThreadPool.submit(r);
            }
        });
    }

    private static void displayHelp(final String helpId, final int helpType, final Component component) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            @Override
            public void run() {

                // A focused root pane is unwrapped down to the frame content so the help resolves
                // to a ContentPane.
                Component activeComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

                if (activeComp instanceof JRootPane) {
                    activeComp = ((JRootPane) activeComp).getContentPane();
                    if (activeComp instanceof EclipseFrame.ContainingPanel) {
                        activeComp = ((EclipseFrame.ContainingPanel) activeComp).getContentPane();
                    }
                }

                if (component != null) {
                    displayHelpFocused(component, helpId, helpType);
                } else {
                    displayHelpFocused(activeComp, helpId, helpType);
                }
            }
        });
    }

    private static void displayHelpFocused(Component comp, String help_id,
                                           int help_type) {
        ContentPane component_owner = findContentPane(comp);
        // Parts of the main window outside any pane fall back to main window help; the editor
        // there uses its own dialog.
        if ((component_owner == null) &&
                (SwingUtilities.getAncestorOfClass(EclipseMainWindow.class, comp) != null)) {
            // This part of the main window does not have a content pane parent.

            // except for help dialog. This is popped up on the home page.
            if (help_type == HelpTypes.HELP_EDITOR) {
                EclipseWindowController.showDialog(null, new MainWindowHelpEditDialog(), true);
                return;
            } else {// show the the main window.
                help_id = "EclipseMainWindow~@F11";
                help_type = HelpTypes.MAIN_WINDOW_HELP;

            }
        }

        // Determine help ID.
        if (help_id.equals("")) {
            help_id = getComponentFullHelpID(comp, help_type);
        }

        // Copies to finals so the worker Runnable can capture them.
        final String thread_help_id = help_id;
        final ContentPane thread_dialog_owner = component_owner;
        final int thread_help_type = help_type;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                displayHelpThreaded(thread_dialog_owner, thread_help_id, thread_help_type);

            }
        };
        //show help.
        if (component_owner != null) {
            // Runs on the pane's own task manager when there is one, so help work is queued with
            // that pane's tasks.
            component_owner.getTaskManager().submitTask(r);
        } else {
            ApplicationThreadPool.submit(r);
        }
    }

    private static ContentPane findContentPane(Component comp) {
        if (comp instanceof ContentPane) {
            return (ContentPane) comp;
        } else {
            return (ContentPane) SwingUtilities.getAncestorOfClass(ContentPane.class, comp);
        }
    }

    private static void displayHelpThreaded(ContentPane dialog_owner,
                                            String help_id, int help_type) {
        boolean IsF11 = false;

        // The F11 flag is set for window level help and cleared for the editor and field help.
        if ((help_type == HelpTypes.HELP_EDITOR) || (help_type == HelpTypes.FIELD_HELP))
            IsF11 = false;
        else
            IsF11 = true;

        String HelpText = "";
        String HelpURL = "";
        // Load in a subroutine to get any help record that is defined for
        // this application.
        try {
            EclipseSubroutine sbr = new EclipseSubroutine("SOLAR.GET.HELP.INFO", 4);
            sbr.setArg(0, help_id);
            sbr.setArg(2, IsF11);
            sbr.call();
            HelpText = sbr.getArg(1);
            HelpURL = sbr.getArg(3);
        } catch (Exception e) {
            // On failure the text and URL stay empty and the dialog or browser still opens with
            // them.
            LOGGER.error("Subroutine call to SOLAR.GET.HELP.INFO failed", e);
        }

        if (help_type == HelpTypes.HELP_EDITOR) {
            displayHelpEditDialog(dialog_owner, help_id);
        } else if (help_type == HelpTypes.FIELD_HELP) {
            displayHelpDialog(dialog_owner, help_id, HelpText);
        } else {
            WebUtil.startBrowser(dialog_owner, HelpURL);
        }
    }

    private static String getComponentFullHelpID(Component comp,
                                                 int help_type) {
        String help_id = "";
        String comp_help_id = "";
        String parent_help_id = "";


        parent_help_id = getParentHelpID(comp);
        // Add on the information for the current component that is focused.
        comp_help_id = getComponentHelpID(comp, help_type);

        // The comp null check adds nothing, since instanceof is already false for null.
        if (comp instanceof EComponent && comp != null) {
            if (!comp_help_id.equals("")) {
                // Joins parent and component with "~", e.g. "Orders" and "QTY" give "Orders~QTY".
                help_id = parent_help_id + "~" + comp_help_id;
            } else {
                help_id = parent_help_id;
            }
            help_id = cleanHelpID(help_id);
            return help_id;
        } else if (comp instanceof ContentPane) {
            return getParentHelpID(comp) + "~@F11";
        }

        // Components that are neither EComponent nor ContentPane get an empty ID, which the
        // display methods turn into an error message.
        return "";
    }

    private static String getComponentHelpID(final Component comp, int help_type) {
        String rtn_help_id;
        // If the component is inside a table (for example its editor), use the
        // table, so the table and its editor share the same field level help.
        Component table = SwingUtilities.getAncestorOfClass(EclipseTable.class, comp);

        Component rtrnComp;

        if (table != null) {
            rtrnComp = table;
        } else {
            rtrnComp = comp;
        }


        // Screen help always uses "@F11" whatever the component is.
        if (help_type == HelpTypes.SCREEN_HELP) {
            rtn_help_id = "@F11";
        } else if ((rtrnComp instanceof EclipseTable) &&
                (((EclipseTable) rtrnComp).getSelectedColumn() >= 0)) {
            // Special handling for eclipse tables because we might be selecting
            // a column instead of the whole table.
            rtn_help_id = ((EclipseTable) rtrnComp).getHelpID();
            EclipseTable comp_table = (EclipseTable) rtrnComp;
            int sel_column = comp_table.getSelectedColumn();
            EclipseTableColumn ecltc =
                    (EclipseTableColumn) comp_table.getColumnModel().getColumn(sel_column);

            String column_help_id = ecltc.getHelpIDEffective();
            // The column ID is appended straight onto the table ID with no separator.
            rtn_help_id += column_help_id;
        } else if (rtrnComp instanceof EComponent) {
            rtn_help_id = ((EComponent) rtrnComp).getHelpID();
        } else if (rtrnComp instanceof ContentPane) {
            rtn_help_id = ((ContentPane) rtrnComp).getHelpID();
        } else if (rtrnComp instanceof Component) {
            rtn_help_id = rtrnComp.getName();
        } else {
            rtn_help_id = null;
        }

        // Component names and help IDs may be null; they are turned into an empty string here.
        if (rtn_help_id == null)
            rtn_help_id = "";

        return cleanHelpID(rtn_help_id);
    }

    private static String getParentHelpID(Component comp) {

        ContentPane parent = findContentPane(comp);

        if (parent == null) {
            return "";
        }

        // Help dialogs borrow the help ID of the pane that opened them, so help asked from inside
        // a dialog refers to that pane.
        if (parent instanceof HelpDialog) {

            parent = ((HelpDialog) parent).getParentHelpPane();
        }

        return cleanHelpID(parent.getHelpID());
    }

    private static String cleanHelpID(String help_id) {
        // strip the package prefix and replace newlines with spaces.
        if (!help_id.equals("") && help_id.length() >= 12 &&
                help_id.substring(0, 12).equals("com.obnedor.")) {
            help_id = help_id.substring(12);
        }

        help_id = help_id.replace('\n', ' ');

        return help_id;
    }

    /**
     * Display the help editor dialog box.
     *
     * @param dialog_owner to own the help dialog.
     * @param help_id      is the helpid.
     */
    private static void displayHelpEditDialog(ContentPane dialog_owner, String help_id) {
        // An empty ID shows an error rather than opening an editor with no record key.
        if (!help_id.equals("")) {
            HelpEditDialog dg = new HelpEditDialog(dialog_owner, help_id);
            EclipseWindowController.showDialog(dialog_owner, dg, true);
        } else {
            String err = "No help ID has been defined for this screen yet.";
            EclipseOptionPane.showErrorMessage("displayHelpEditDialog", dialog_owner, err);
        }
    }

    /**
     * Display the the help dialog box.
     *
     * @param dialog_owner to own the dialog box.
     * @param help_id      ID passed to the engine to retrieve help dialog text.
     * @param help_info    The content of default help text.
     */
    private static void displayHelpDialog(ContentPane dialog_owner, String help_id, String help_info) {
        if (!help_id.equals("")) {
            HelpDialog help_dialog = new HelpDialog(dialog_owner);
            help_dialog.show(help_info, help_id);
        } else {
            String err = "Screen level help has not been defined for this window yet.";
            EclipseOptionPane.showErrorMessage("displayHelpDialog", dialog_owner, err);
        }
    }

    private static class HelpTypes {
        /**
         * These codes are only used inside this class.
         */
        public static final int HELP_EDITOR = 0;
        public static final int MAIN_WINDOW_HELP = 1;
        public static final int MAIN_WINDOW_NAVIGATION_HELP = 2;
        public static final int SCREEN_HELP = 3;
        public static final int FIELD_HELP = 4;

    }

}
