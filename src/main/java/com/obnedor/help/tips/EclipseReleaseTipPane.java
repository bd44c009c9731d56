/*
 * Builds and shows a per-screen "New in Release" tip dialog, and separately a once-per-release
 * "What's New" prompt for superusers. showNewInReleaseDialog checks the global tip switch in
 * session field 74 and whether the screen name appears in field 75. It then asks the host for this
 * screen's own setting and loads the tip through a subroutine. Next it fills the pane through
 * setParent, setTipData, setTitle and the three add methods, which read the parent and tip data
 * set first, and shows it via the thread pool. On close, windowCloseAllowed stores a changed
 * per-screen checkbox value. enableReleaseTips and disableReleaseTips change the global switch.
 */
package com.obnedor.help.tips;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.help.HelpManager;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.util.WebUtil;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

//--------------------------------------------------------------------------------------------------

public class EclipseReleaseTipPane extends ContentPane implements HyperlinkListener
{
    public EclipseReleaseTipPane()
    {
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        // A snapshot of the global switch taken at construction, which the instance areTipsAllowed
        // checks first.
        release_tips_allowed = Tools.uniBoolean(Common.getField(74));
    }

    /**
     * Set parent content pane.
     *
     * @param parent
     */
    public void setParent(ContentPane parent)
    {
        this.parent = parent;
        // The parent's component name is the key passed to the per-screen subroutines in
        // areTipsAllowed and windowCloseAllowed.
        this.class_name = parent.getName();
    }

    /**
     * Get parent content pane title.
     *
     * @return
     */
    public String getParentTitle()
    {
        return parent.getTitle();
    }

    @Override
    public String getTitle()
    {
        // Needs setTitle first, because getDisplayTitle calls startsWith on the stored title.
        return getDisplayTitle(title) + " - New in Release " + RELEASE_NUM;
    }

    @Override
    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setTipData(EDynArray tip_data)
    {
        this.tip_data = tip_data;
    }

    public void addHeader(int tip_type)
    {
        ImageIcon tip_icon = ImageLoader.getImageIcon("ktip.png");

        JLabel image = new JLabel(tip_icon);

        // Reads the parent's title, so setParent must already have run.
        String header_text = new String("New to " + getDisplayTitle(parent.getTitle()) + " in Release " + RELEASE_NUM);

        JLabel header_label = new JLabel(header_text);

        Font f = header_label.getFont();
        // XOR with BOLD toggles the style: a plain font becomes bold, and an already bold one
        // loses bold.
        header_label.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));

        JPanel panel = new JPanel(new FlowLayout());

        panel.add(image);
        panel.add(header_label);

        JPanel header = new JPanel(new BorderLayout());
        header.add(panel, BorderLayout.WEST);

        add(header, BorderLayout.NORTH);
    }

    public static String getDisplayTitle(String parent_title)
    {
        // A title that starts with one of the three order-entry names collapses to that name, so
        // "Sales Order Entry - anything" gives "Sales Order Entry". Any other title is passed to
        // Tools.field with a "-" delimiter and position 1, and the result is trimmed.
        if (parent_title.startsWith("Sales Order Entry"))
        {
            return "Sales Order Entry";
        }
        else if (parent_title.startsWith("Purchase Order Entry"))
        {
            return "Purchase Order Entry";
        }
        else if (parent_title.startsWith("Transfer Order Entry"))
        {
            return "Transfer Order Entry";
        }

        return Tools.field(parent_title, "-", 1).trim();
    }

    public void addBody()
    {
        String body = "";

        // Value 1 of attribute TIP_TEXT holds the HTML, so setTipData must run before addBody.
        body += tip_data.toString(TIP_TEXT, 1);

        // The $TITLE$ placeholder becomes the screen's display title. A read-more link is inserted
        // just before </body>; a body without </body> gets no link.
        body = body.replaceAll("\\$TITLE\\$", getDisplayTitle(parent.getTitle()));
        body = body.replaceAll("</body>",
          "<p><a href=/>Click here to read more</a></body>");

        JEditorPane bodyPanel = new JEditorPane();
        bodyPanel.setBackground(getBackground());
        bodyPanel.setOpaque(false);
        bodyPanel.setContentType("text/html");
        bodyPanel.setEditable(false);
        // Uses the component's own font and foreground color where the HTML does not set them.
        bodyPanel.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

        bodyPanel.setText(body);
        // Activating any link, whatever its href, reaches hyperlinkUpdate, which opens help for
        // the parent screen.
        bodyPanel.addHyperlinkListener(this);
        // Puts the caret at the start so the scroll pane opens at the top of the text.
        bodyPanel.setCaretPosition(0);

        add(new JScrollPane(bodyPanel), BorderLayout.CENTER);
    }

    public void addFooter()
    {
        show_screen = new EclipseCheckBox("show_screen", "Show Tips For "
          + getDisplayTitle(parent.getTitle()));

        show_screen.setToolTipText(
          "<html>Uncheck if you wish to suppress tips <i>only</i> related to " + getDisplayTitle(parent.getTitle())
            + "<br>in Release " + RELEASE_NUM + ".</html>");

        // areTipsAllowed fills screen_tips_allowed from the host's per-screen setting, and it
        // stays true if that query failed. windowCloseAllowed compares the checkbox against this
        // starting value.
        show_screen.setSelected(screen_tips_allowed);

        JTextArea notice = new JTextArea("Note: Use the \"Help\" menu to disable all Release Tips for all screens.");

        Font font = notice.getFont();
        notice.setFont(font.deriveFont(Font.ITALIC, 10f));
        notice.setEditable(false);
        notice.setLineWrap(true);
        notice.setWrapStyleWord(true);
        // Fixes the note's preferred width at 375 so its text wraps instead of widening the
        // footer.
        notice.setPreferredSize(new Dimension(375, 0));
        notice.setBackground(getBackground());

        JPanel footer_grid = new JPanel(new GridLayout(2, 1));

        footer_grid.add(show_screen);
        footer_grid.add(notice);

        close_tip = new EButton("close_tip", "Close", 'C', this);

        JPanel footer = new JPanel(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        Insets insets = new Insets(5, 5, 5, 5);

        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets = insets;

        // The checkbox and note column takes all extra width, which pushes the Close button to the
        // right edge, anchored at the bottom.
        gc.weightx = 1.0d;
        gc.anchor = GridBagConstraints.LINE_START;
        footer.add(footer_grid, gc);

        gc.gridx++;
        gc.weightx = 0.0d;
        gc.anchor = GridBagConstraints.LAST_LINE_END;
        footer.add(close_tip, gc);

        add(footer, BorderLayout.SOUTH);
    }

    public static void showWhatsNew()
    {
        // Only users holding the SUPERUSER key are ever prompted.
        if (Authorization.checkKey("SUPERUSER"))
        {
            // The key combines user ID and release number, so each user is asked once per release.
            // A non-empty attribute 1 means they already answered.
            String check_it = EclipseSession.getUserID() + "~!!WHATSNEW!!~" + RELEASE_NUM;
            EDynArray options = Tools.readRecord("TIPS.DISPLAY", check_it);

            if (options == null)
            {
                options = new EDynArray();
            }

            String option = options.toString(1);

            if (option.isEmpty())
            {
                String[] buttons = new String[] { "Yes", "No Thanks", "Remind Me Later" };
                char[] mneumonics = new char[] { 'Y', 'N', 'R' };
                String title = "What's New in Release " + RELEASE_NUM;
                String message = "Welcome to Eclipse Release " + RELEASE_NUM
                        + "!\u00fe\u00feWould you like to review the \"What's New\" document\u00fefor this release?";
                int ans = EclipseOptionPane.showOptionDialog("whats~new", null, message, title, EclipseOptionPane.QUESTION_MESSAGE, buttons, mneumonics, 0);

                boolean hide_in_future = false;

                // Yes opens the document and No Thanks only records the answer; both set attribute
                // 1 to "1". Remind Me Later, or any other answer, writes nothing, so the prompt
                // appears again on the next call.
                if (ans == JOptionPane.YES_OPTION)
                {
                    doShowWhatsNew();
                    hide_in_future = true;
                }
                else if (ans == JOptionPane.NO_OPTION)
                {
                    hide_in_future = true;
                }

                if (hide_in_future)
                {
                    options.set(1, "1");
                    Tools.writeRecord("TIPS.DISPLAY", check_it, options);
                }
            }
        }
    }

    private static void doShowWhatsNew()
    {
        // The record reads and the browser launch are submitted to ApplicationThreadPool instead
        // of running inline.
        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {
                String branch = "";
                // The branch comes from attribute 3 of the PRINTER.LOCS record for session field
                // 60. If that is empty, the user's home branch from Initials is used, and "1" as a
                // last resort.
                String location = Common.getField(60);
                EDynArray record = Tools.readRecord("PRINTER.LOCS", location);

                if (record != null)
                {
                    branch = record.toString(3);
                }

                if (branch.isEmpty())
                {
                    Initials initials = new Initials(EclipseSession.getUserID());
                    branch = initials.getField(Initials.HOME_BRANCH).toString(1);

                    if (branch.isEmpty())
                    {
                        branch = "1";
                    }
                }

                EDynArray help_link = Tools.readControlRecord(branch, "SOLAR.WEBHELP.PATH", false);

                String help_url = help_link.toString(1);
                // Dots are removed, so a release "X.Y" gives "XY" and the URL ends in
                // "#mergedProjects/WhatsNew_SolarXY/PDFs/EclipseReleaseXYFeatureSummary.pdf".
                String rel_num = RELEASE_NUM.replaceAll("\\.", "");

                help_url += "#mergedProjects/WhatsNew_Solar" + rel_num + "/PDFs/EclipseRelease" + rel_num + "FeatureSummary.pdf";

                WebUtil.startBrowser(null, help_url);
            }

        };
        ApplicationThreadPool.submit(r);
    }

    public static void showNewInReleaseDialog(ContentPane parent)
    {
        showNewInReleaseDialog(parent, false);
    }

    public static void showNewInReleaseDialog(ContentPane parent, boolean force_open)
    {
        // A forced open skips the global-switch and screen-list check.
        if (!areTipsAllowed(parent))
        {
            if (!force_open)
            {
                return;
            }
        }

        EclipseReleaseTipPane pane = new EclipseReleaseTipPane();
        pane.setParent(parent);

        // pane.areTipsAllowed() is evaluated before force_open. A forced open therefore still runs
        // the per-screen query that sets screen_tips_allowed for the footer checkbox.
        if ((!pane.areTipsAllowed()) && (!force_open))
        {
            return;
        }

        // Argument 0 carries the screen name and the host returns the tip record in argument 1. A
        // failed call is logged and no dialog appears.
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.SCREEN.TIP", 2);
        subr.setArg(0, parent.getName());

        try
        {
            subr.call();
        }
        catch (SessionException se)
        {
            LOGGER.error("Unable to load tip information", se);
            return;
        }

        EDynArray data = new EDynArray(subr.getArg(1));

        // Without tip text nothing is shown, even when the open is forced.
        if (data.toString(TIP_TEXT, 1).isEmpty())
        {
            return;
        }

        pane.setTipData(data);
        // Attribute ALTERNATE_HEADING overrides the dialog title; when it is empty, the parent's
        // title is used.
        String title = data.toString(ALTERNATE_HEADING, 1);

        if (title.isEmpty())
        {
            title = pane.getParentTitle();
        }

        pane.setTitle(title);

        pane.addHeader(NEW_RELEASE);
        pane.addBody();
        pane.addFooter();

        pane.setPreferredSize(new Dimension(480, 300));

        final ContentPane dialog_parent = parent;
        final Component dialog_pane = pane;

        // The pane is fully built before it is handed to the thread pool for display.
        ApplicationThreadPool.submit(new Runnable()
        {

            @Override
            public void run()
            {
                EclipseWindowController.showDialog(dialog_parent, dialog_pane, true, false);
            }

        });
    }

    public static boolean hasReleaseTips(ContentPane parent)
    {
        EDynArray array = new EDynArray(Common.getField(75));

        // Session field 75 lists the screens that have tips. A non-negative locate result in
        // attribute 1 counts as found.
        if (array.locate(parent.getName(), 1) >= 0)
        {
            return true;
        }

        return false;
    }

    public static void enableReleaseTips()
    {
        setReleaseTips(true);
    }

    public static void disableReleaseTips()
    {
        setReleaseTips(false);
    }

    private static void setReleaseTips(final boolean enabled)
    {
        boolean tips_allowed = Tools.uniBoolean(Common.getField(74));

        // Nothing happens when the switch already holds the requested value. Otherwise session
        // field 74 changes at once, and the stored setting is updated through
        // EventThreadRunner.runMethod. A failure there is only logged.
        if (tips_allowed != enabled)
        {
            Common.setField(74, enabled ? "1" : "0");

            // Update the stored release tips setting
            EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
            {

                @Override
                public void run()
                {
                    EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPD.SCREEN.TIPS", 2);
                    // Only argument 1 is set. Argument 0, which carries the screen name in
                    // windowCloseAllowed, stays unset for this global change.
                    subr.setArg(1, enabled ? "1" : "0");

                    try
                    {
                        subr.call();
                    }
                    catch (SessionException se)
                    {
                        LOGGER.error("Unable to update Release tips setting!", se);
                    }
                }

            });
        }
    }

    private static boolean areTipsAllowed(ContentPane parent)
    {
        boolean release_tips_allowed = Tools.uniBoolean(Common.getField(74));

        if (!release_tips_allowed)
        {
            return false;
        }

        if (!hasReleaseTips(parent))
        {
            return false;
        }

        return true;
    }

    private boolean areTipsAllowed()
    {
        // Three checks in order: the constructor's snapshot of field 74, the static switch and
        // screen-list check, then the host's per-screen answer, which is also kept for the footer
        // checkbox.
        if (!release_tips_allowed)
        {
            return false;
        }

        if (!areTipsAllowed(parent))
        {
            return false;
        }

        EclipseSubroutine subr = new EclipseSubroutine("JAVA.SHOW.SCREEN.TIPS", 2);

        try
        {
            subr.setArg(0, class_name);
            subr.call();

            screen_tips_allowed = Tools.uniBoolean(subr.getArg(1));
        }
        catch (SessionException se)
        {
            // After a failed query the tip is suppressed, and screen_tips_allowed keeps its
            // previous value.
            LOGGER.error("Unable to display tip!", se);
            return false;
        }

        return screen_tips_allowed;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Only ACTIVATED events act; hover enter and exit events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            // Show help for associated pane
            HelpManager.showHelpForContentPane(parent);
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == close_tip)
        {
            closeWindow();
        }
    }

    @Override
    public boolean windowCloseAllowed()
    {
        // The per-screen setting is written back only when the checkbox differs from the value
        // loaded at open. show_screen comes from addFooter, which must have run. Closing is always
        // allowed, even if the update fails.
        if (show_screen.isSelected() != screen_tips_allowed)
        {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPD.SCREEN.TIPS", 2);
            subr.setArg(0, class_name);
            subr.setArg(1, show_screen.isSelected());

            try
            {
                subr.call();
            }
            catch (SessionException se)
            {
                LOGGER.error("Unable to update Screen tips setting!", se);
            }
        }

        return true;
    }

    private boolean release_tips_allowed = true;
    private boolean screen_tips_allowed = true;
    /**
     * Attribute positions in the tip record returned by JAVA.GET.SCREEN.TIP.
     */
    public static final int ALTERNATE_HEADING = 1;
    public static final int TIP_TEXT = 2;
    public static final int AUTH_KEYS = 3;
    private static final int NEW_RELEASE = 0;
    private static final int TIP = 1;
    /**
     * Read once from session field 76 when the class loads. It is used in titles, the What's New
     * key and the document URL.
     */
    private static final String RELEASE_NUM = Common.getField(76);
    private ContentPane parent;
    private EDynArray tip_data;
    private EclipseCheckBox show_screen;
    private EButton close_tip;
    private String class_name;
    private static final Logger LOGGER = Logger.getLogger(EclipseReleaseTipPane.class);
}

//--------------------------------------------------------------------------------------------------
