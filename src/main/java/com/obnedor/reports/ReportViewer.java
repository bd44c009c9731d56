/*
 * Shows a stored report in a read-only two-pane viewer: a heading pane above a scrolling body
 * pane, with the text fetched page by page from the JAVA.REP.VIEWER.GET.DATA subroutine. Calls
 * must come in order: initContent builds the menus, components and listeners, and frameOpened then
 * runs displayReport, which creates the shared comm_link and sends &START&. Every later request
 * (paging, bottom, search, repage, stop) reuses comm_link, with the command in arg 1 and the reply
 * read from arg 2. Page moves share current_page, last_page and a set of
 * going/scrolling/processing flags that setPageText and caretUpdate read and reset. In continuous
 * mode the pages already shown are cached in three parallel lists keyed by their index in
 * pageList.
 */
package com.obnedor.reports;

import com.obnedor.Common;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EPopupMenu;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.Tools;
import com.obnedor.inputs.NumberInput;
import com.obnedor.reports.viewer.AbstractReportViewer;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;

/**
 * The viewer is its own listener for menu actions, keys, page-scroll callbacks, the body's
 * horizontal scrollbar, caret moves, hyperlinks and mouse wheel events, so each handler below is
 * registered with `this`.
 */
public class ReportViewer extends AbstractReportViewer implements ActionListener,
    KeyListener, PageScrollListener, AdjustmentListener, CaretListener,
    HyperlinkListener, MouseWheelListener
{
    /**
     * Delegates with del_doc_id false, so closing never asks about the holdfile, and evalAudit
     * stays false, so the audit flag stays off.
     */
    public ReportViewer(String doc_id)
    {
        this(doc_id, false);
    }

    /**
     * Audit starts off, but evalAudit lets displayReport switch it on when the first heading value
     * contains "Suggested P/O Report".
     */
    public ReportViewer(String doc_id, boolean del_doc_id)
    {
        this(doc_id, del_doc_id, false);
        evalAudit = true;
    }

    /**
     * Only stores the arguments; no component exists until initContent runs.
     */
    public ReportViewer(String doc_id, boolean del_doc_id, boolean audit)
    {
        this.doc_id = doc_id;
        delete_report = del_doc_id;
        this.audit = audit;
    }

    /**
     * initComponents must run before initListeners, because the listeners are attached to
     * header_panel, header_scroller and body_scroller, which initComponents creates.
     */
    @Override
    public void initContent()
    {
        createMenus();
        initComponents();
        initListeners();
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * Returns the array built by createMenus, so it is null if called before initContent.
     */
    @Override
    public java.awt.Component[] getExternalMenus()
    {
        return menus;
    }

    /**
     * The report is fetched only once the frame is open, not at construction.
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        displayReport();
    }

    /******************************************************************
     *
     * displayReport
     *
     */
    protected void displayReport()
    {
        try
        {
            // Four arguments: 0 is the document id, 1 the request and 2 the reply. This object is
            // kept in comm_link and reused by every later request, including the &STOP& sent on
            // close.
            comm_link = new EclipseSubroutine("JAVA.REP.VIEWER.GET.DATA", 4); //Subroutine call
            comm_link.setArg(0, doc_id);
            // Values 1 to 4 of attribute 1 are command, continuous flag, fit-to-screen flag and
            // font scale; getPage and rePage use the same layout after the command slot.
            EDynArray request = new EDynArray("");
            request.set(1, 1, "&START&");
            request.set(1, 2, continuous);
            request.set(1, 3, fitScreen);
            request.set(1, 4, getScreenSetting("ReportFontScale"));
            comm_link.setArg(1, request);
            comm_link.call();
            // parseInitialData also sets current_page to 1 before setPageText reads it for the
            // cache lookup and the page label.
            current_page = 1;
            String response = comm_link.getArg(2);
            parseInitialData(new EDynArray(response), false);
            setTitle("Report Viewer  - " + rpt_title);
            // fwd_list holds user ids in attribute 1 and matching flags in attribute 2; a positive
            // position from locate is used to read this user's view-only flag.
            int pos = Tools.locate(EclipseSession.getUserID(), fwd_list, 1, 1);
            if (pos > 0)
            {
                setViewOnly(Tools.uniBoolean(fwd_list.get(2, pos)));
                if (isViewOnly())
                {
                    view_only_label.setText("View Only");
                }
            }
            // evalAudit is set only by the two-argument constructor, so the heading check runs
            // only for viewers built that way.
            if (evalAudit)
            {
                // rpt_heading was just filled by parseInitialData; only its first value is tested.
                String headerFirst = rpt_heading.toString(1, 1);
                if (headerFirst.indexOf("Suggested P/O Report") >= 0)
                {
                    audit = true;
                }
            }
        }
        catch (Exception exc)
        {
            // A failed load is logged and shown, but the window stays open with empty panes.
            String msg = "error received calling JAVA.REP.VIEWER.GET.DATA";
            LOGGER.error(msg, exc);
            EclipseOptionPane.showErrorMessage("displayReport()", this, msg);
        }

    } //End displayReport


    /******************************************************************
     *
     * windowCloseAllowed
     *
     * Called before the window is closed.
     */
    @Override
    public boolean windowCloseAllowed()
    {
        // Defaults to closing without deleting; only an explicit No answer deletes the document.
        boolean delete_doc_id = false;
        boolean closeWindowAllowed = true;

        // Only viewers built with del_doc_id true ask. Yes keeps the document (sent to hold), No
        // deletes it, Cancel keeps the window open, and any other answer leaves the defaults.
        if (delete_report)
        {
            int ans = EclipseOptionPane.showYesNoCancelDialog("windowCloseAllowed", this,
                "Do you want to send this report to the holdfile?");

            if (ans == EclipseOptionPane.CANCEL_OPTION)
            {
                closeWindowAllowed = false;
            }
            else if (ans == EclipseOptionPane.YES_OPTION)
            {
                delete_doc_id = false; //Report will be sent to hold
            }
            else if (ans == EclipseOptionPane.NO_OPTION)
            {
                delete_doc_id = true;
            }
        }
        // The &STOP& call is made only when the close goes ahead, so a cancelled close leaves the
        // report readable.
        if (closeWindowAllowed)
        {
            stopReadingReport();
        }
        if (delete_doc_id)
        {
            deleteReportDocumentID(doc_id);
        }

        return closeWindowAllowed;
    }

    /**
     * Runs SPOOLER.DELETE with the given id. Failures are only printed, so callers get no sign
     * that the delete did not happen.
     */
    public static void deleteReportDocumentID(String doc_id)
    {
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("SPOOLER.DELETE", 1);
            subr.setArg(0, doc_id);
            subr.call();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /******************************************************************
     *
     * stopReadingReport
     *
     * Stops the reading of the report.
     */
    private void stopReadingReport()
    {
        try
        {
            // Arg 2 is cleared and arg 1 carries only the &STOP& command. Called on close and
            // before printing; print restarts reading afterwards in by-page mode.
            comm_link.setArg(0, doc_id);
            comm_link.setArg(2, "");
            comm_link.setArg(1, "&STOP&");
            comm_link.call();
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to stop reading the report.", ex);
        }
    } //End stopReadingReport

    /******************************************************************
     *
     * hyperlinkUpdate
     *
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Only clicks (ACTIVATED events) whose link carries a description are handled; hover
        // events are ignored.
        boolean activated = e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED);
        String description = e.getDescription();
        if (activated && description != null)
        {
            // The link description is opened for editing (view_only false), with the viewer's
            // audit flag passed along.
            Tools.viewEditString(this, description, false, audit);
        }

    } //End hyperlinkUpdate

    /******************************************************************
     *
     * initComponent
     *
     */
    public void initComponents()
    {
        // Only the heading is built here; the body pane is created once in setBodyComponent.
        heading = new ReportTextPane("heading");
        // One EDynArray is reused for every page; setPageText overwrites it with setValue instead
        // of replacing it.
        hidden_fields = new EDynArray("");
        heading.setEditable(false);
        heading.setContentType("text/html");

        // Cut/copy/paste context menu for the heading.
        heading.setComponentPopupMenu(Tools.buildCutCopyPasteContextMenu());

        // Keeps the heading at least as wide as the body text.
        header_panel = new JPanel(new BorderLayout())
        {
            @SuppressWarnings("synthetic-access")
            @Override
            public Dimension getPreferredSize()
            {
                // The size is cloned so widening it does not change the Dimension returned by the
                // superclass.
                Dimension size = (Dimension) super.getPreferredSize().clone();
                int bodyWidth = body_text.getWidth();

                // Widening the heading to the body's width keeps both panes the same width, so the
                // synced horizontal scroll lines up; e.g. a 400px heading over a 1000px body
                // reports 1000px.
                if (size.width < bodyWidth)
                {
                    size.width = bodyWidth;
                }
                return size;
            }

        };
        header_panel.add(heading, java.awt.BorderLayout.CENTER);
        setLayout(new java.awt.BorderLayout());
        add(createStatusBar(), java.awt.BorderLayout.SOUTH);

        // The header shows no horizontal bar of its own; adjustmentValueChanged copies the body
        // scrollbar's value onto it.
        header_scroller = new JScrollPane(header_panel);
        header_scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Created with no view; setBodyComponent sets the body text as its view, and page-turn
        // requests come back through the PageScrollListener methods.
        body_scroller = new PageableScrollPane(null, true);
        body_scroller.addPageScrollListener(this);
        body_scroller.getHorizontalScrollBar().addAdjustmentListener(this);
        // Must follow createStatusBar above, because setBodyComponent adds line_label to
        // status_bar.
        setBodyComponent();

        JPanel p = new JPanel(new BorderLayout());
        p.add(header_scroller, java.awt.BorderLayout.CENTER);
        // The strut has the width of the body's vertical scrollbar, so the header column ends
        // where the body viewport ends.
        p.add(Box.createHorizontalStrut(body_scroller.getVerticalScrollBar().getPreferredSize().width), BorderLayout.EAST);

        add(body_scroller, java.awt.BorderLayout.CENTER);
        add(p, java.awt.BorderLayout.NORTH);

        // Runs before the metrics are read below, so the preferred viewport size uses the scaled
        // font rather than the UIManager font that setBodyComponent set.
        updateReportFont();
        // The body has no size of its own until a page is shown: room for a screen of the report,
        // SCREEN_LENGTH lines of 132 characters.
        FontMetrics fm = body_text.getFontMetrics(body_text.getFont());
        // For a font with an 8px 'm' and 16px line height this asks for 1056 x 624 pixels.
        body_scroller.getViewport().setPreferredSize(new Dimension(132 * fm.charWidth('m'), SCREEN_LENGTH * fm.getHeight()));
    }

    /** Initialises the listeners for all the report viewer components. */
    private void initListeners()
    {
        // Registered on the panel, the header and the body so Ctrl+wheel resizes the font wherever
        // the pointer is.
        this.addMouseWheelListener(this);
        header_panel.addMouseWheelListener(this);
        header_scroller.addMouseWheelListener(this);
        // The body scroller takes the listener through its own registration method instead of
        // addMouseWheelListener.
        body_scroller.addMouseWheelNinjaListener(this);
    }

    /** Makes sure the report font matches the report font scale stored in the screen settings. */
    private void updateReportFont()
    {
        // The scale is applied to the default monospaced font size each time, not to the current
        // font, so repeated calls do not compound.
        Font defaultFont = EclipseFontManager.getEclipseMonoSpacedFont();
        String fontScaleString = getScreenSetting(FONT_SCALE);
        int fontScale = Tools.uniInt(fontScaleString);
        int fontSize = defaultFont.getSize();
        // Negative scale: each step divides by 1.1 and truncates, dropping at least one point.
        // From 12 the sizes go 10, 9, 8, 7, 6, 5, 4, 3; at i = -8 the size is 3, so the loop stops
        // and stores -8 as the scale.
        if (fontScale < 0)
        {
            for (int i = 0; i > fontScale; i--)
            {
                int newFontSize = (int) (fontSize / 1.1f);
                if (newFontSize == fontSize)
                {
                    //aggressively reduce the fontSize to reflect the intent.
                    newFontSize--;
                }
                if (fontSize < 4)
                {
                    int lastFitScale = i;
                    // Inside this loop i is always greater than fontScale, so whenever the size
                    // floor is hit the stored scale is pulled up to the last step that fit.
                    if (lastFitScale > fontScale)
                    {
                        setScreenSetting(FONT_SCALE, Integer.toString(lastFitScale));
                    }
                    break; // don't go smaller than 3 pixels.
                }
                fontSize = newFontSize;
            }
        }
        else if (fontScale > 0)
        {
            // Positive scale: each step multiplies by 1.1 and truncates, adding at least one
            // point. From 12 the size reaches 55 after 20 steps; a 21st step would give 60, so a
            // scale above 20 is stored back as 20.
            for (int i = 0; i < fontScale; i++)
            {
                int newFontSize = (int) (fontSize * 1.1f);
                if (newFontSize == fontSize)
                {
                    //aggressively increase the fontSize to reflect the intent.
                    newFontSize++;
                }
                if (newFontSize >= 60)
                {
                    int lastFitScale = i;
                    setScreenSetting(FONT_SCALE, Integer.toString(lastFitScale));
                    break; // don't go larger than 59 pixels height font.
                }
                fontSize = newFontSize;
            }
        }

        // deriveFont with a float sets the point size. The null checks let this run from updateUI
        // before initComponents has created the panes.
        Font newFont = defaultFont.deriveFont((float) fontSize);
        if (heading != null)
        {
            heading.setFont(newFont);
        }
        if (body_text != null)
        {
            body_text.setFont(newFont);
        }
        // Revalidation lets the header's getPreferredSize pick up the body's new width.
        revalidate();
    }

    @Override
    public void updateUI()
    {
        // Reapplies the scaled font after the superclass has refreshed the UI.
        super.updateUI();
        updateReportFont();
    }

    /******************************************************************
     *
     * createStatusBar
     *
     * Creates status bar.
     */
    @Override
    protected EclipseStatusBar createStatusBar()
    {
        // page_label is filled by setPageText, printing_label by print and view_only_label by
        // displayReport; line_label is added later by setBodyComponent.
        status_bar = new EclipseStatusBar();
        page_label = new JLabel();
        printing_label = new JLabel();
        view_only_label = new JLabel();
        printing_label.setForeground(java.awt.Color.red);
        view_only_label.setForeground(java.awt.Color.red);
        view_only_label.setHorizontalAlignment(JLabel.CENTER);
        status_bar.add("Page : ", page_label, 12);
        status_bar.add(view_only_label, 8);
        status_bar.add(printing_label, 1.0);

        return status_bar;
    } // end createStatusBar

    /******************************************************************
     *
     * createMenus
     *
     */
    @SuppressWarnings("null")
    protected void createMenus()
    {
        // actionPerformed matches these item labels as action commands, so a renamed item also
        // needs its matching branch there.
        menus = new EMenu[3];

        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);

        menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this, true, false);

        // Kept so setRePageMenuItem can swap its label and command between "Continuous" and "By
        // Page".
        rePageMenuItem = menus[0].addItem("Continuous", KeyEvent.VK_C, KeyEvent.VK_C, this, false, false);

        // fitToScreen reads this item's selected state as the new fitScreen value.
        fitScreenMenuItem = new ECheckBoxMenuItem("Fit Report to Screen");
        fitScreenMenuItem.addActionListener(this);
        menus[0].add(fitScreenMenuItem);

        menus[0].addSeparator();
        menus[0].addItem("Exit", 'x', 0, this);

        menus[1] = new EMenu("Search", 'S');
        menus[1].addItem("Find", KeyEvent.VK_F, KeyEvent.VK_F, this);
        menus[1].addItem("Find Next", KeyEvent.VK_N, 0, this).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        menus[1].addSeparator();
        menus[1].addItem("Goto Page", KeyEvent.VK_G, KeyEvent.VK_G, this);
        menus[1].addSeparator();
        menus[1].addItem("Top of Report", KeyEvent.VK_T, KeyEvent.VK_T, this);
        menus[1].addItem("Bottom of Report", KeyEvent.VK_B, KeyEvent.VK_B, this);

        menus[2] = new EMenu("Detail", 'D');
        // Both Detail items contain "Detail"; actionPerformed treats the one starting with "View"
        // as view-only.
        menus[2].addItem("View Detail", 'w', 'w', this);
        menus[2].addItem("Edit Detail", KeyEvent.VK_E, KeyEvent.VK_E, this);
    }

    /******************************************************************
     *
     * parseInitialData
     *
     */
    @SuppressWarnings("synthetic-access")
    private void parseInitialData(EDynArray initial_data, boolean is_from_save)
    {
        // Reply attributes used: 1 title, 2 heading, 4 forwarding list, 8 first page, 10 last page
        // number, 11 original page length.
        rpt_title = initial_data.get(1).toString(); //get report title
        rpt_heading = initial_data.get(2);
        fwd_list = new EDynArray(Tools.raise(initial_data.get(4)));
        final EDynArray init_pg = initial_data.get(8);
        last_page = Tools.uniInt(initial_data.get(10));
        origPgLgth = Tools.uniInt(initial_data.get(11));
        // Suffix for the status label; with last_page 12 on page 3 setPageText shows "3 of 12".
        total_pages = " of " + last_page;
        // Returns at once after the first call, so repeated loads keep the same body pane and
        // listeners.
        setBodyComponent();
        // The fields above are filled before this check, so a locked or missing report still
        // leaves them set from the marker reply before the window closes.
        if (initial_data.equals("&LOCKED&") || initial_data.equals("&ERROR&"))
        {
            String msg;
            if (initial_data.equals("&LOCKED&"))
            {
                msg = "This report is being viewed by another user.\nPlease try again later.";
            }
            else
            {
                msg = "Report Not Found.";
            }
            EclipseOptionPane.showMessageDialog("parseInitialData", this, msg, "Report Viewer", JOptionPane.ERROR_MESSAGE);
            closeWindow();
        }
        else
        {
            // The heading and first page are set through EventThreadRunner, not directly from this
            // caller.
            EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
            {
                @Override
                @SuppressWarnings("synthetic-access")
                public void run()
                {
                    if (!is_from_save)
                    {
                        EDynArray hdg = rpt_heading;
                        heading.setText(hdg.toString().replace('\u00fd', '\n'));
                        heading.setCaretPosition(0);
                    }
                    // setPageText reads current_page for its cache lookup and the page label, so
                    // it is set to 1 first.
                    current_page = 1;
                    setPageText(init_pg);
                    current_page = 1;
                }

            });
        }
    } //End parseInitialData

    public String getDocID()
    {
        return doc_id;
    }

    /******************************************************************
     *
     * goToTop
     *
     * Goes to the top of the report.
     */
    protected void goToTop()
    {
        // The flag makes setPageText skip restoring the scroll position and defer its caret step;
        // showPage does the reload.
        going_to_top = true;
        if (current_page == 1)
        {
            EclipseOptionPane.showMessageDialog("goToTop", this, "You are already at the first page of the report");
        }
        else
        {
            showPage(1);
        }
    } //End goToTop

    /******************************************************************
     *
     * goToBottom
     *
     */
    protected void goToBottom()
    {
        going_to_bottom = true;
        try
        {
            // The command fills value 1,1, so here current page, continuous, fit and scale move to
            // values 2 to 5.
            EDynArray request = new EDynArray("&GO.BOTTOM&");
            request.set(1, 2, current_page);
            request.set(1, 3, continuous);
            request.set(1, 4, fitScreen);
            request.set(1, 5, getScreenSetting("ReportFontScale"));
            comm_link.setArg(1, request);
            // Clearing arg 2 stops a stale reply from an earlier call being parsed if this call
            // does not set it.
            comm_link.setArg(2, ""); //Reset arg(2) to be set by the response.
            comm_link.call();
            EDynArray result = new EDynArray(comm_link.getArg(2));
            // &BOTTOM& means the host reports no later page; otherwise value 1,5 is the new page
            // number and the whole reply is parsed as page data.
            if (result.get(1, 1).toString().equals("&BOTTOM&"))
            {
                EclipseOptionPane.showMessageDialog("goToBottom", this, "You are already at the last page of the report!");
            }
            else
            {
                current_page = Tools.uniInt(result.get(1, 5));
                setPageText(result);
            }
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to comm_link.", ex);
        }

    } //End goToBottom

    /******************************************************************
     *
     * showNextPage
     *
     * Showing the next page using the show page method.
     */
    protected void showNextPage()
    {
        // No upper bound here; showPage clamps to last_page.
        showPage(current_page + 1);
    } //End showNextPage

    /******************************************************************
     *
     * showPreviousPage
     *
     * Showing the previous page using the show page method.
     */
    protected void showPreviousPage()
    {
        // On page 1 this does nothing, with no message.
        if (current_page > 1)
        {
            showPage(current_page - 1);
        }
    }

    /******************************************************************
     *
     * doGotoPage
     *
     * Goes to the page number entered by the user.
     */
    protected void doGotoPage()
    {
        // The entered number is value 1,1,1 of the dialog's result; an empty value leaves the page
        // unchanged.
        @SuppressWarnings("static-access")
        String ret_val = EclipseOptionPane.showInputDialog("doGotoPage", this, "Goto Page", new NumberInput("toPageInput", 0), "Goto Page").get(1, 1, 1).toString();

        if (!ret_val.equals(""))
        {
            int pg = Tools.uniInt(ret_val);
            // Zero or a negative number shows a message and then goes to page 1; e.g. -4 ends on
            // page 1.
            if (pg <= 0)
            {
                EclipseOptionPane.showMessageDialog("doGotoPage2", this, "Cannot go to a page less than 1.", getTitle(), JOptionPane.ERROR_MESSAGE);
                pg = 1;
            }
            showPage(pg);
        }
    } //End doGotoPage

    /******************************************************************
     *
     * showPage
     *
     * If the page is past the last page, the last page is displayed.
     * Displays page number int.
     */
    protected void showPage(int page)
    {
        int pageToJumpTo = page;
        // last_page is Integer.MAX_VALUE until the first reply, so nothing is clamped before then.
        // With last_page 10, asking for 15 shows the message and goes to 10.
        if (page > last_page)
        {
            EclipseOptionPane.showMessageDialog("showPage", this, "The last page has been reached\n at page: " + last_page, getTitle(), JOptionPane.ERROR_MESSAGE);
            pageToJumpTo = last_page;
        }
        // Asking for the page already shown fetches nothing and leaves the caret where it is.
        if (pageToJumpTo != current_page)
        {
            // Fetched before current_page changes, but setPageText runs after, because it looks up
            // the cache and label by current_page.
            EDynArray pageDataToLoad = getPage(pageToJumpTo);
            current_page = pageToJumpTo;
            setPageText(pageDataToLoad);
        }
    } //End showPage

    /******************************************************************
     *
     * getPage
     *
     * Requests the data of page number int.
     */
    protected EDynArray getPage(int pg)
    {
        // pageList holds page numbers in the order they were cached; the int is boxed, so this
        // finds the position of that page number.
        int pageIndex = pageList.indexOf(pg);
        // Check to see if the page is already in the arraylist
        EDynArray result;
        // A cached page in continuous mode needs no call; the empty array is ignored because
        // setPageText reads the cached text instead.
        if (continuous && pageIndex >= 0 && pageIndex <= loadedPages.size() - 1)
        {
            result = new EDynArray(); //empty data.
        }
        else
        {
            try
            {
                // The page number takes the command slot, followed by the same flags as the
                // &START& request.
                EDynArray reply = new EDynArray(Integer.valueOf(pg));

                reply.set(1, 2, continuous);
                reply.set(1, 3, fitScreen);
                reply.set(1, 4, getScreenSetting("ReportFontScale"));

                comm_link.setArg(1, reply);
                comm_link.setArg(2, "");
                comm_link.call();

                result = new EDynArray(comm_link.getArg(2));
            }
            catch (Exception e)
            {
                LOGGER.error("Failed to complete call to com_link in getPage.", e);
                // On failure the page is replaced by empty content rather than left unchanged.
                result = new EDynArray();
            }
        }

        return result;
    } //End getPage

    /******************************************************************
     *
     * setPageText
     *
     * Sets the page text (pg_data)
     */
    protected void setPageText(EDynArray pg_data)
    {
        // The default after-step: after a keyboard page turn the caret goes to lastPos, computed
        // by caretUpdate from lastOffset; otherwise it goes to the top.
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                if (scrolling_down || scrolling_up)
                {
                    body_text.setCaretPosition(lastPos);
                }
                else
                {
                    body_text.setCaretPosition(0);
                }
                body_text.requestFocus();
            }

        };
        setPageText(pg_data, r);

    }

    /******************************************************************
     *
     * setPageText
     *
     * exchange var mark with new line
     */
    @SuppressWarnings("synthetic-access")
    protected void setPageText(EDynArray pg_data, final Runnable run_after)
    {
        // The lookup uses current_page, so every caller sets current_page before calling.
        int pageIndex = pageList.indexOf(current_page);
        String ttext = "";
        String tempText = ttext;
        // A cached page supplies both its text and its hidden fields; pg_data is not read.
        if (continuous && pageIndex >= 0 && pageIndex <= loadedPages.size() - 1)
        {
            tempText = loadedPages.get(pageIndex);
            hidden_fields.setValue(loadedHidden.get(pageIndex));
        }
        else
        {
            // Value 1,1 holds the visible lines and 1,2 the hidden fields, both raised two levels;
            // an &EOF& first line is blanked.
            EDynArray vis = new EDynArray(Tools.raise(pg_data.get(1, 1), 2));
            hidden_fields.setValue(Tools.raise(pg_data.get(1, 2), 2));
            if (vis.get(1, 1).toString().equals("&EOF&"))
            {
                vis.set(1, 1, "");
            }

            tempText = vis.toString().replace('\u00fe', '\n'); //Replace with newlines
        }
        ttext = tempText;
        boolean runIt = false;

        // Top and bottom jumps only set the text and clear their flag; the after-step is queued
        // through EventThreadRunner instead of run here.
        if (going_to_bottom || going_to_top)
        {
            if (going_to_bottom)
            {
                body_text.setText(ttext);
                going_to_bottom = false;
                runIt = true;
            }
            else if (going_to_top)
            {
                body_text.setText(ttext);
                going_to_top = false;
                runIt = true;
            }
        }
        else
        {
            // A normal page turn keeps the horizontal scroll position across the text change,
            // resets the vertical one to the top and runs the after-step at once.
            int old_val = body_scroller.getHorizontalScrollBar().getValue();
            body_text.setText(ttext);
            try
            {
                Thread.sleep(5); //short pause before restoring the horizontal scroll value.
            }
            catch (InterruptedException e1)
            {
            }
            body_scroller.getHorizontalScrollBar().setValue(old_val);
            body_scroller.getVerticalScrollBar().setValue(0);
            run_after.run();
        }
        if (runIt)
        {
            EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
            {
                @Override
                public void run()
                {
                    run_after.run();
                }
            });
        }

        // Clearing these lets keyPressed accept the next page key.
        processing_down = false;
        processing_up = false;
        page_label.setText(Integer.toString(current_page) + total_pages);

        // Only pages not yet cached are added, so the three lists stay the same length and share
        // one index per page.
        if (continuous && (pageIndex < 0 || pageIndex > loadedPages.size() - 1))
        {
            pageList.add(current_page);
            loadedPages.add(ttext);
            // store a copy, hidden_fields is reused for every page
            loadedHidden.add(new EDynArray(hidden_fields.toString()));
        }
    }//end setPageText

    /******************************************************************
     *
     * caretUpdate
     *
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public void caretUpdate(CaretEvent ev)
    {
        try
        {
            String allText = body_text.getDocument().getText(0, body_text.getDocument().getLength());

            int line = 0;

            // After Page Down the caret belongs on the first line of the new page, after Up arrow
            // on its last line; lastPos already positioned it.
            if (scrolling_down)
            {
                line = 0;
            }
            else if (scrolling_up)
            {
                line = Tools.dcount(allText, '\n') - 2; //because of the blank lines;
                if (line < 0)
                {
                    line = 0;
                }
            }
            else
            {
                int pos = ev.getDot();
                if (pos == 0)
                {
                    line = 0;
                }
                else
                {
                    // The partial text includes the caret's own character; if that character is a
                    // newline the caret sits at a line end and is counted on the line before. A
                    // caret at the very end makes the substring throw, which the catch absorbs.
                    String partial = body_text.getDocument().getText(0, pos + 1);
                    line = Tools.dcount(partial, '\n') - 2; //because of the blank lines;
                    String cur_char = allText.substring(pos, pos + 1);
                    if (cur_char.equals("\n"))
                    {
                        line = line - 1;
                    }
                }
            }
            setCurrentLine(line + 1);

            //set up highlighting for search.
            int start = 0;
            int end = 0;
            // start ends on the newline before the line, found by skipping `line` newlines; end is
            // the next newline, or the text length on the last line.
            for (int srch = 0; srch < line; srch++)
            {
                start = allText.indexOf('\n', start + 1);
            }
            end = allText.indexOf('\n', start + 1);
            if (end < 0 && start > 0) //not found return length for last line.
            {
                end = body_text.getDocument().getLength();
            }
            // Used by the next page turn: start 120, lastOffset 30 and end 140 give 150, past end,
            // so lastPos becomes 138.
            lastPos = start + lastOffset;
            if (lastPos > end && end > 2)
            {
                lastPos = end - 2;
            }
            // HIGHLIGHT
            body_text.getHighlighter().removeAllHighlights();
            // A match left by highlightSearchString gets three highlights (line start to match,
            // the match, match end to line end), then is cleared so later caret moves mark only
            // the line.
            if (highlightEnd > 0)
            {
                body_text.getHighlighter().addHighlight(start, highlightStart, lineHighlight);
                body_text.getHighlighter().addHighlight(highlightStart, highlightEnd, searchHighlight);
                body_text.getHighlighter().addHighlight(highlightEnd, end, lineHighlight);
                highlightStart = 0;
                highlightEnd = 0; //processed
            }
            else
            {
                body_text.getHighlighter().addHighlight(start, end, lineHighlight);
            }
        }
        catch (Exception e)
        {
            //Nothing. cause it's ok.
        }
    }//end caretUpdate

    /******************************************************************
     *
     * viewEditLine
     *
     */
    protected void viewEditLine(boolean view_only)
    {
        int line = -1;
        String check_str = "";
        // The caret position is only a guard here; the line comes from currentLine, kept by
        // caretUpdate.
        int offset = body_text.getCaretPosition();
        if (offset >= 0) //If the caret has a valid position
        {
            try
            {
                line = getCurrentLine(); //Get the row number of the line
                check_str = getCurrentLineText();
                // The hidden data is the attribute whose number equals the 1-based current line,
                // appended to the visible text before it is opened.
                check_str = check_str + hidden_fields.get(line); //Add the hidden text to the current line;
            }
            catch (Exception e)
            {
                LOGGER.error("Failed to get the line off set for the body text.", e);
            }
        }
        Tools.viewEditString(this, check_str, view_only, audit);
    } //End viewEditLine

    /******************************************************************/
    private void setBodyComponent()
    {
        // Called from initComponents and from every parseInitialData; the guard keeps one body
        // pane and one set of listeners.
        if (body_text != null)
        {
            return;
        }
        popup_menu = Tools.buildCutCopyPasteContextMenu();
        // The two extra items carry "Detail" in their commands, so actionPerformed routes them to
        // viewEditLine like the menu items.
        EMenuItem add_edit_detail = new EMenuItem("Edit Detail");
        EMenuItem add_view_detail = new EMenuItem("View Detail");
        add_edit_detail.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK));
        add_view_detail.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_DOWN_MASK));

        add_edit_detail.addActionListener(this);
        add_view_detail.addActionListener(this);

        popup_menu.add(add_edit_detail);
        popup_menu.add(add_view_detail);


        body_text = new ReportTextPane("body-text");
        //Creates the view only body text.
        Caret c = new ViewerCaret();
        c.setBlinkRate(body_text.getCaret().getBlinkRate()); //Makes the caret blink at the same rate
        // initComponents replaces this font with the scaled one right after this method returns.
        body_text.setFont(UIManager.getFont("EclipseFontReport"));
        body_text.setCaret(c);
        body_text.setEditable(false); //Read-only view.
        body_text.setContentType("text/html");
        body_text.addKeyListener(this);
        body_text.addHyperlinkListener(this);
        body_text.addCaretListener(this);
        body_text.setComponentPopupMenu(popup_menu);
        line_label = new JLabel();
        // Needs status_bar, so this can only run after createStatusBar.
        status_bar.add(line_label, 0.25d);
        Component view = body_text;

        body_scroller.setViewportView(view);
        body_scroller.invalidate();

    }

    /******************************************************************
     *
     * actionPerformed
     *
     * Actions to be performed depending on the action clicked.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatches on the command text. The "Detail" test comes before the "Find" tests, and
        // "Find" versus "Find Next" is told apart by "Next".
        String cmd = e.getActionCommand();
        if (cmd.equals("Goto Page"))
        {
            doGotoPage();
        }
        else if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.indexOf("Detail") >= 0)
        {
            viewEditLine(cmd.startsWith("View"));
        }
        else if (cmd.startsWith("Find"))
        {
            boolean new_search = cmd.indexOf("Next") == -1;

            doSearch(new_search);
        }
        else if (cmd.equals("Print"))
        {
            print();
        }
        else if (cmd.equals("Top of Report"))
        {
            goToTop();
        }
        else if (cmd.equals("Bottom of Report"))
        {
            goToBottom();
        }
        else if (cmd.equals("Continuous"))
        {
            rePage();
        }
        else if (cmd.equals("By Page"))
        {
            rePage();
        }
        else if (cmd.equals("Fit Report to Screen"))
        {
            fitToScreen();
        }

    } //End actionPerformed

    /******************************************************************
     *
     * keyPressed
     *
     * The arrow keys, page down and page up will trigger the page movement
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public void keyPressed(KeyEvent e)
    {
        int code = e.getKeyCode();
        // processing_down blocks further Down or Page Down handling until setPageText clears it
        // after a page is shown.
        if ((code == KeyEvent.VK_DOWN || code == KeyEvent.VK_PAGE_DOWN) && !processing_down)
        {
            processing_down = true;
            try
            {
                if (code == KeyEvent.VK_PAGE_DOWN)
                {
                    scrolling_down = true;
                    setLastOffset();
                    // The page load is handed to the task manager rather than run in the key
                    // handler; the task clears scrolling_down when showNextPage returns.
                    getTaskManager().submitTask(
                        new Runnable()
                        {
                            @Override
                            @SuppressWarnings("synthetic-access")
                            public void run()
                            {
                                showNextPage();
                                scrolling_down = false;
                            }
                        }
                        );
                }
                else
                {
                    // Down turns the page only when the current line is past the counted line
                    // total; otherwise the flags are cleared and the key scrolls within the page.
                    if (getLineCount() >= getCurrentLine())
                    {
                        processing_down = false;
                        scrolling_down = false;
                    }
                    else
                    {
                        scrolling_down = true;
                        setLastOffset();
                        getTaskManager().submitTask(
                            new Runnable()
                            {
                                @Override
                                @SuppressWarnings("synthetic-access")
                                public void run()
                                {
                                    showNextPage();
                                    scrolling_down = false;
                                }
                            }
                            );
                    }
                }
            }
            catch (Exception exc)
            {
                LOGGER.error("Failed to get the line off set.", exc);
                processing_down = false;
                scrolling_down = false;
            }
        }
        else if ((code == KeyEvent.VK_UP || code == KeyEvent.VK_PAGE_UP) && !processing_up)
        {
            processing_up = true;
            try
            {
                // Up on the first line sets scrolling_up so the caret lands on the previous page's
                // last line; Page Up leaves it false, so the caret goes to the top.
                if (getCurrentLine() <= 1)  // Only move to the previous page when on the first line of the page.
                {
                    if (code == KeyEvent.VK_UP)
                    {
                        scrolling_up = true;
                        setLastOffset();
                    }
                    getTaskManager().submitTask(
                        new Runnable()
                        {
                            @Override
                            @SuppressWarnings("synthetic-access")
                            public void run()
                            {
                                showPreviousPage();
                                scrolling_up = false;
                            }
                        }
                        );
                }
                else
                {
                    processing_up = false;
                    scrolling_up = false;
                }
            }
            catch (Exception exc)
            {
                LOGGER.error("Failed to get the line off set.", exc);
                processing_up = false;
                scrolling_up = false;
            }
        }
    } //End keyPressed

    /******************************************************************
     *
     * setLastOffset
     *
     */
    @SuppressWarnings("synthetic-access")
    public void setLastOffset()
    {
        // Going up, the whole caret position is kept; caretUpdate adds it to the start of the new
        // page's last line and clamps it to that line.
        if (scrolling_up)
        {
            lastOffset = body_text.getCaretPosition();
        }
        else if (scrolling_down)
        {
            try
            {
                // Going down, only the distance from the newline before the caret's line is kept;
                // e.g. caret 45 with that newline at 40 gives 5.
                int pos = body_text.getCaretPosition();
                String partial = body_text.getDocument().getText(0, pos + 1);
                int line = Tools.dcount(partial, '\n') - 2; //because of the blank lines;
                int start = 0;
                for (int srch = 0; srch < line; srch++)
                {
                    start = partial.indexOf('\n', start + 1);
                }
                lastOffset = pos - start;
                if (lastOffset < 0)
                {
                    lastOffset = 0;
                }
            }
            catch (Exception e)
            {
                lastOffset = 0;
            }

        }
        else
        {
            // Outside keyboard paging the offset is 0, so lastPos falls at the start of the
            // current line.
            lastOffset = 0;
        }
    } //End setLastOffset

    /******************************************************************/
    @Override
    public void keyReleased(KeyEvent e)
    {
    //Unused for this viewer.
    } //End keyReleased

    /******************************************************************/
    @Override
    public void keyTyped(KeyEvent e)
    {
    // Unused
    } //End keyTyped

    /******************************************************************/
    @Override
    public void previousPageSelected()
    {
        // Called by the pageable scroll pane, so its own controls share the keyboard page moves.
        showPreviousPage();
    }

    /******************************************************************/
    @Override
    public void nextPageSelected()
    {
        showNextPage();
    }

    /******************************************************************/
    @Override
    public void gotoPageSelected()
    {
        doGotoPage();
    }

    /******************************************************************
     *
     * adjustmentValueChanged
     *
     * Scroll horizontal across two panels.
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        // The header has no horizontal bar, so this is what keeps it aligned with the body.
        header_scroller.getHorizontalScrollBar().setValue(e.getValue());
    } //End adjustmentValueChanged

    /******************************************************************
     *
     * doSearch
     *
     */
    @SuppressWarnings("synthetic-access")
    protected void doSearch(boolean new_search)
    {
        // A search starts from the current page and caret; Find Next keeps these and reuses
        // search_string.
        int sp = current_page;
        int cp = body_text.getCaretPosition();
        if (new_search)
        {
            if (search_dialog == null)
            {
                search_dialog = new ReportSearchDialog();
            }
            EclipseWindowController.showDialog(this, search_dialog, true);

            // Empty dialog text ends the search and keeps the previous search_string.
            if (search_dialog.getText().equals(""))
            {
                return;
            }
            search_string = search_dialog.getText();

            // Starting from the top uses page 0, which never equals current_page, so the local
            // check is skipped and the host search starts at page 1.
            if (search_dialog.getStartFromTop())
            {
                sp = 0;
                cp = 0;
            }
        }
        final int search_page = sp;
        final int caret_pos = cp;
        // The shown page is searched first, from the caret onward; a local hit returns without a
        // host call.
        if (search_page == current_page)
        {
            if (highlightSearchString(search_string, caret_pos))
            {
                return;
            }
        }
        int pg = current_page;
        boolean found = false;
        EDynArray page_text = new EDynArray("");
        //search from the page after search_page
        try
        {
            comm_link.setArg(1, "&SEARCH&\u00fd" + (search_page + 1) + "\u00fd" + search_string);
            comm_link.setArg(2, "");
            comm_link.call();
            String response = comm_link.getArg(2);
            EDynArray result = new EDynArray(response);
            if (result.get(1, 1).toString().equals("-1"))
            {
                found = false;
            }
            else
            {
                pg = Tools.uniInt(result.get(1, 1));
                page_text = result.get(2);
                found = true;
            }
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to complete the call to comm_link to get the document.", e);
        }

        if (!found)
        {
            EclipseOptionPane.showMessageDialog("doSearch", this, "Word not found", "Search", JOptionPane.QUESTION_MESSAGE);
        }
        else
        {
            // Set before setPageText, which reads it, and the after-step highlights the first
            // match from the top of that page.
            current_page = pg;
            final EDynArray txt = page_text;
            Runnable r = new Runnable()
            {
                @Override
                @SuppressWarnings("synthetic-access")
                public void run()
                {
                    highlightSearchString(search_string, 0);
                    body_text.requestFocus();
                }

            };
            setPageText(txt, r);
        }
    } //End doSearch

    /******************************************************************
     *
     * setCurrentLine
     *
     */
    protected void setCurrentLine(int line)
    {
        currentLine = line;
    }

    /******************************************************************
     *
     * getCurrentLine
     *
     */
    public int getCurrentLine()
    {
        return currentLine;
    }

    /******************************************************************
     *
     * getLineCount
     *
     */
    public int getLineCount()
    {
        try
        {
            String allText = body_text.getDocument().getText(0, body_text.getDocument().getLength());

            // Returns 0 when the text cannot be read.
            return (Tools.dcount(allText, '\n') - 2); //because of the line break chars
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /******************************************************************
     *
     * getCurrentLineText
     *
     */
    public String getCurrentLineText()
    {
        String allText = new String();
        try
        {
            allText = body_text.getDocument().getText(0, body_text.getDocument().getLength());
        }
        catch (Exception e)
        {
            // Intentionally don't throw an exception here!
        }
        // Line numbers are 1-based, so currentLine 1 reads newline-separated field 2.
        return (Tools.field(allText, Character.valueOf('\n'), getCurrentLine() + 1)); //adjust for html file.
    }

    /******************************************************************
     *
     * highlightSearchString
     *
     */
    @SuppressWarnings("synthetic-access")
    private boolean highlightSearchString(String search_string, int caret_pos)
    {
        boolean stringFound = false;
        // Case-insensitive: both the plain text and the search text are upper-cased.
        String search_text = body_text.getUnformattedText().toUpperCase();
        // Shifted by one, so 0 means not found and a match at index 9 gives highlightStart 10.
        int x = search_text.indexOf(search_string.toUpperCase(), caret_pos) + 1;
        if (x > 0)
        {
            try
            {
                highlightStart = x;
                highlightEnd = x + search_string.length();
                // Moving the caret fires caretUpdate, which draws the highlight from
                // highlightStart and highlightEnd and then clears them.
                body_text.setCaretPosition(x + search_string.length());
                stringFound = true;
            }
            catch (Exception e)
            {
                stringFound = false;
            }
        }
        return stringFound;
    }

    /******************************************************************
     *
     * print
     *
     */
    @SuppressWarnings("synthetic-access")
    protected void print()
    {
        printing_label.setText("Printing...");

        // Stop reading the report while it is being printed
        stopReadingReport();

        String prt_doc_id = doc_id;

        int ovrdPageLength;

        if (fitScreen)
        {
            // In fit-to-screen mode the page length follows the on-screen lines: scale 2 gives 39
            // - 6 = 33 lines, scale -1 gives 42; 0 passes no override.
            ovrdPageLength = SCREEN_LENGTH + -3 * Tools.uniInt(getScreenSetting("ReportFontScale"));
        }
        else
        {
            ovrdPageLength = 0;
        }

        ReportPrintDialog dialog = new ReportPrintDialog(prt_doc_id, ovrdPageLength);
        String ans = EclipseWindowController.showDialog(this, dialog, true);
        if (ans == "Print" || ans == "PDF")
        {
            // Common field 61 is saved, replaced by "$DFG$" for PDF output, and restored after the
            // job.
            String currDefaultPrinter = Common.getField(61);
            if (ans == "PDF")
            {
                Common.setField(61, "$DFG$");
            }
            ReportPrintJob print_job = new ReportPrintJob(prt_doc_id);
            print_job.setPrinterID(dialog.getPrinter());

            print_job.setForm(dialog.getForm());
            print_job.setPrinterLocation(dialog.getPrinterLocation());
            print_job.setCopies(dialog.getCopies());
            print_job.setPageLength(dialog.getPageLength());
            print_job.setPageWidth(dialog.getPageWidth());
            print_job.setSuppressFF(dialog.getSuppressFF());
            print_job.setDeleteDocument(dialog.getPurgeReport());
            print_job.setStartPage(dialog.getStartPage());
            print_job.setEndPage(dialog.getEndPage());
            print_job.setTotalPages(dialog.getTotalPages());
            // setBlockOnPrint(true) is set before the print call, which is followed by the field
            // 61 restore and the record writes.
            print_job.setBlockOnPrint(true);
            print_job.setOrientation(dialog.getOrientation());
            print_job.setDuplex(dialog.getDuplex());
            print_job.setTray(dialog.getTray());
            print_job.setFaxData(dialog.getFaxData());
            print_job.setBreakPage(fitScreen);
            print_job.setLineSpacing(dialog.getLineSpacing());
            print_job.print(this);

            if (ans == "PDF")
            {
                // Restore the default printer
                Common.setField(61, currDefaultPrinter);
            }
        }

        //Reset the original page length
        if (fitScreen)
        {
            Tools.writeRecord("REPORTS", prt_doc_id, Integer.valueOf(origPgLgth), 3);
            Tools.writeRecord("REPORTS", prt_doc_id, Integer.valueOf(0), 75);
        }

        // Now that the report has been printed it should be read again
        int resume_page = current_page;
        if (!continuous)
        {
            displayReport();
        }
        showPage(resume_page);
        //resume last viewed page
        printing_label.setText("");
    }// end print

    @Override
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        // Only Ctrl+wheel is handled, and consumed; plain wheel events pass on and scroll as
        // usual.
        int modifiers = e.getModifiers();
        if ((modifiers & MouseWheelEvent.CTRL_MASK) != 0)
        {
            // If Control is being held down, change the font size instead of scrolling.
            if (e.getWheelRotation() > 0)
            {
                enlargeFont();
            }
            else
            {
                reduceFont();
            }
            e.consume();
        }
    }

    private void reduceFont()
    {
        // The stored scale moves one step and updateReportFont may store it back clamped, e.g.
        // from -8 down to -9 and back to -8 at the size floor.
        String fontScaleString = getScreenSetting(FONT_SCALE);
        int fontScale = Tools.uniInt(fontScaleString);
        fontScale--;
        setScreenSetting(FONT_SCALE, Integer.toString(fontScale));
        updateReportFont();
    }

    private void enlargeFont()
    {
        String fontScaleString = getScreenSetting(FONT_SCALE);
        int fontScale = Tools.uniInt(fontScaleString);
        fontScale++;
        setScreenSetting(FONT_SCALE, Integer.toString(fontScale));
        updateReportFont();
    }

    @SuppressWarnings("synthetic-access")
    private void rePage()
    {
        // The mode flips first and the caches are emptied, since page numbers and text change with
        // the new layout.
        togglePageMode();
        loadedPages.clear();
        loadedHidden.clear();
        pageList.clear();
        try
        {
            // restart a run through the report with the new settings.
            EDynArray request = new EDynArray("");
            request.set(1, 1, "&REPAGE&");
            request.set(1, 2, continuous);
            request.set(1, 3, fitScreen);
            request.set(1, 4, getScreenSetting("ReportFontScale"));
            comm_link.setArg(0, doc_id);
            comm_link.setArg(1, request);
            comm_link.setArg(2, "");
            comm_link.call();
            current_page = 1;
            EDynArray response = new EDynArray(comm_link.getArg(2));
            // Attribute 10 is the last page in the new layout; more than one page in continuous
            // mode asks for confirmation, and Cancel flips the mode back without parsing the
            // reply.
            int endPage = response.get(10).toInt();
            if (endPage > 1 && continuous)
            {
                String msg = "The report has too much data to display correctly in continuous mode. Data is split over " + endPage + " pages.";
                int ans = EclipseOptionPane.showConfirmDialog("multiplePages", this, msg);
                if (ans == EclipseOptionPane.CANCEL_OPTION)
                {
                    togglePageMode();
                    return;
                }
            }
            // The reply has the same layout as the &START& reply, so the heading and first page
            // are rebuilt from it.
            parseInitialData(response, false);
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete report repagination.",ex);
            continuous = !continuous;
        }
    }

    private void fitToScreen()
    {
        // The checkbox is the source of truth; the toolbar button flips it before calling here.
        fitScreen = fitScreenMenuItem.isSelected();
        if (predefinedToolbar != null)
        {
            predefinedToolbar[3].setIcon(getFitScreenIcon());
            predefinedToolbar[3].setToolTipText(getFitScreenTip());
        }
        // continuous is set to true only so rePage's toggle brings it back to false: in by-page
        // mode the report is repaged with the new fit setting, while continuous mode re-requests
        // nothing here.
        if (!continuous)
        {
            continuous = true;
            rePage();
        }
    }

    @SuppressWarnings("synthetic-access")
    private void togglePageMode()
    {
        // Keeps the toolbar button and the File menu item showing the opposite mode.
        continuous = !continuous;
        if (predefinedToolbar != null)
        {
            predefinedToolbar[2].setToolTipText(getRepageTip());
            predefinedToolbar[2].setIcon(getRepageIcon());
        }
        setRePageMenuItem();
    }

    /******************************************************************/
    @Override
    @SuppressWarnings("synthetic-access")
    public EButton[] getPredefinedToolbarButtons()
    {
        // Built once and cached in the field; indexes 2 and 3 are updated later by togglePageMode
        // and fitToScreen.
        if (predefinedToolbar == null)
        {
            EButton[] predefinedToolbar = new EButton[4];
            predefinedToolbar[0] = new EButton("Enlarge Font", EclipseIcon.FONT_ENLARGE.getAsIcon());
            predefinedToolbar[0].setToolTipText("Enlarge Font");
            predefinedToolbar[1] = new EButton("Shrink Font", EclipseIcon.FONT_SHRINK.getAsIcon());
            predefinedToolbar[1].setToolTipText("Shrink Font");
            predefinedToolbar[2] = new EButton("Repage", getRepageIcon());
            predefinedToolbar[3] = new EButton("Fit Screen", getFitScreenIcon());
            this.predefinedToolbar = predefinedToolbar;
            predefinedToolbar[0].addActionListener(new ActionListener()
            {
                @SuppressWarnings("synthetic-access")
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    enlargeFont();
                }
            });
            predefinedToolbar[1].addActionListener(new ActionListener()
            {
                @SuppressWarnings("synthetic-access")
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    reduceFont();
                }
            });
            predefinedToolbar[2].setToolTipText(getRepageTip());
            predefinedToolbar[2].addActionListener(new ActionListener()
            {
                @SuppressWarnings("synthetic-access")
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    rePage();
                }
            });
            predefinedToolbar[3].setToolTipText(getFitScreenTip());
            predefinedToolbar[3].addActionListener(new ActionListener()
            {
                @SuppressWarnings("synthetic-access")
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The checkbox is flipped first because fitToScreen reads fitScreen from it.
                    fitScreenMenuItem.setSelected(!fitScreenMenuItem.isSelected());
                    fitToScreen();
                }
            });
        }
        return this.predefinedToolbar;
    }

    private String getRepageTip()
    {
        String tip;
        // The tip names the mode the button switches to, not the current one.
        if (continuous)
        {
            tip = "Display the report by page";
        }
        else
        {
            tip = "Display the report in continuous mode";
        }
        return tip;
    }

    private Icon getRepageIcon()
    {
        Icon icon;
        if (continuous)
        {
            icon = EclipseIcon.FILES.getImage(EclipseFontManager.getEclipseFontHeight() + 2.0f);
        }
        else
        {
            icon = EclipseIcon.FILE.getImage(EclipseFontManager.getEclipseFontHeight() + 2.0f);
        }
        return icon;
    }

    private String getFitScreenTip()
    {
        String tip;
        if (fitScreen)
        {
            tip = "Fit report to paper size";
        }
        else
        {
            tip = "Fit report to screen";
        }
        return tip;
    }

    private Icon getFitScreenIcon()
    {
        Icon icon;
        // The same icon is drawn at 1.2 or 0.8 times the font height to show whether fit-to-screen
        // is on.
        if (fitScreen)
        {
            icon = EclipseIcon.FIT_TO_SCREEN.getImage(EclipseFontManager.getEclipseFontHeight() * 1.2f);
        }
        else
        {
            icon = EclipseIcon.FIT_TO_SCREEN.getImage(EclipseFontManager.getEclipseFontHeight() * 0.8f);
        }
        return icon;
    }

    private void setRePageMenuItem()
    {
        String desc;
        char mna;
        // The item offers the other mode; its command changes with its text, so actionPerformed
        // still sends it to rePage, with Ctrl plus the mnemonic as accelerator.
        if (continuous)
        {
            desc = "By Page";
            mna = 'B';
        }
        else
        {
            desc = "Continuous";
            mna = 'C';
        }
        rePageMenuItem.setActionCommand(desc);
        rePageMenuItem.setText(desc);
        rePageMenuItem.setMnemonic(mna);
        rePageMenuItem.setAccelerator(KeyStroke.getKeyStroke(mna, KeyEvent.CTRL_DOWN_MASK));
        menus[0].repaint();
    }

    /**
     * Gets the default page format to apply.
     *
     * @return {@link PageFormat} containing the default page format to apply.
     */
    public static PageFormat getDefaultPageFormat()
    {
        PageFormat result = PrinterJob.getPrinterJob().defaultPage();

        Paper paper = result.getPaper();
        // 18 points is a quarter inch at 72 points per inch, so letter paper of 612 x 792 gets a
        // 576 x 756 imageable area.
        double margin = 18d; // quarter inch
        double w = paper.getWidth();
        double h = paper.getHeight();
        paper.setImageableArea(margin, margin, w - 2.0d * margin, h - 2.0d * margin);
        result.setPaper(paper);

        return result;
    }

    @Override
    protected String getTitlePrefix()
    {
        return "Report Viewer";
    }
    // Fields declaration
    protected EPopupMenu popup_menu;
    protected static final String EOF = "&EOF&";
    protected ReportTextPane heading;
    protected ReportTextPane body_text;
    protected JScrollPane scroll_pane;
    private String total_pages = "";
    private JPanel header_panel;
    private PageableScrollPane body_scroller;
    private JScrollPane header_scroller;
    private JLabel printing_label;
    private JLabel view_only_label;

    private EclipseSubroutine comm_link;
    private EMenu[] menus;
    private EMenuItem rePageMenuItem;
    private ECheckBoxMenuItem fitScreenMenuItem;
    private EclipseStatusBar status_bar;
    private String rpt_title;
    private EDynArray hidden_fields;
    private String doc_id;
    private int current_page;
    /**
     * Starts at Integer.MAX_VALUE so showPage does not clamp before the first reply sets the real
     * last page.
     */
    private int last_page = Integer.MAX_VALUE;
    private EDynArray rpt_heading;
    private EDynArray fwd_list;
    private String search_string = "";
    private boolean delete_report;
    private boolean audit;
    private boolean going_to_bottom = false;
    private boolean going_to_top = false;
    private ReportSearchDialog search_dialog;
    /**
     * Set when a page key is accepted and cleared by setPageText, so key repeats do not queue
     * extra page loads.
     */
    private boolean processing_down = false;
    private boolean processing_up = false;
    /**
     * Tell setPageText and caretUpdate that a page came from keyboard paging, so the caret keeps
     * its place instead of going to the top.
     */
    private boolean scrolling_down = false;
    private boolean scrolling_up = false;
    private JLabel page_label;
    private boolean continuous = false;
    private boolean fitScreen = false;
    /**
     * lastOffset is saved by setLastOffset before a page turn; lastPos is derived from it by
     * caretUpdate and used by setPageText.
     */
    private int lastPos = 0;
    private int lastOffset = 0;
    private int currentLine = 0;
    private JLabel line_label;
    /**
     * A pending search match set by highlightSearchString and consumed by the next caretUpdate;
     * highlightEnd 0 means none.
     */
    private int highlightStart;
    private int highlightEnd;
    /**
     * Page length from the initial reply, written back to the REPORTS record after a fit-to-screen
     * print.
     */
    private int origPgLgth;
    private boolean evalAudit = false;

    private EButton[] predefinedToolbar = null;

    /**
     * Continuous-mode cache: page text, hidden fields and page number at the same index; rePage
     * empties all three.
     */
    private ArrayList<String> loadedPages = new ArrayList<>();
    private ArrayList<EDynArray> loadedHidden = new ArrayList<>();
    private ArrayList<Integer> pageList = new ArrayList<>();

    private final DefaultHighlighter.DefaultHighlightPainter lineHighlight = new DefaultHighlighter.DefaultHighlightPainter(Color.yellow);
    private final DefaultHighlighter.DefaultHighlightPainter searchHighlight = new DefaultHighlighter.DefaultHighlightPainter(Color.cyan);

    /**
     * The same key the requests send as "ReportFontScale", so font changes and host requests use
     * one stored scale.
     */
    private final String FONT_SCALE = "ReportFontScale";

    private static final Logger LOGGER = Logger.getLogger(ReportViewer.class);
    /**
     * Screen height in report lines, used for the initial viewport size and the fit-to-screen
     * print length.
     */
    private static int SCREEN_LENGTH = 39;

    /**
     * The body pane's caret, set in setBodyComponent in place of the default one and keeping its
     * blink rate.
     */
    @SuppressWarnings("serial")
    private static class ViewerCaret extends DefaultCaret
    {

        public ViewerCaret()
        {
        }

        /**
         * Called when the component containing the caret gains
         * focus.  Makes the caret visible even though the
         * component is not editable.
         *
         * @param e the focus event
         */
        @Override
        public void focusGained(FocusEvent e)
        {
            super.focusGained(e);
            setVisible(true);
        }

    }
}
