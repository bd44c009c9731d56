/*
 * Shows one product activity log entry, edits it and commits it through host subroutines that are
 * all keyed by branch, product and the log number lgn. frameOpened checks authorization and then
 * calls getData, which loads the record into plog and keeps a second copy in orig_plog. Field
 * edits and appended comments change only plog. windowCloseAllowed compares plog with orig_plog to
 * decide whether to offer a save through updateLog, and releases the host lock through releaseLog.
 * Each subroutine call passes the session id from sid and releases it in a finally block.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PrintSubroutine;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Product Activity Log Entry Screen
 *
 */
public class ProductActivityLogEntry extends ContentPane implements InputChangeListener, ActionListener {

    private static final String CLASS_NAME = ProductActivityLogEntry.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Session used by every host subroutine call on this screen; each call releases it when it
     * finishes.
     */
    protected SessionId sid = new SessionId();
    /**
     * Working copy of the log record: field 4 is the security level, field 5 the comment lines and
     * field 6 the source.
     */
    protected EDynArray plog;
    /**
     * Snapshot of the record as last read or committed, compared with plog to detect unsaved
     * changes.
     */
    protected EDynArray orig_plog;
    protected String br;
    protected String pn;
    /**
     * Log number within the product; it is empty for a new entry until getData stores the number
     * the host returns.
     */
    protected String lgn;
    protected String default_source;

    protected boolean append_now;
    protected boolean new_item;
    protected boolean is_locked;
    private boolean commit_failed;

    protected BranchInputField branch_field;
    protected InputField product_field;
    protected DataValidation source_validation;
    protected InputField source_field;
    protected InputField security_field;
    protected JLabel id_label;
    protected JLabel created_label;
    protected JLabel view_label;
    protected TextAreaInput text_area;

    /**
     * Opens an existing entry; a blank branch or product is rejected here, before any window is
     * built.
     */
    public ProductActivityLogEntry(String br, String pn, String lgn, boolean view_only, boolean append_now) {
        if (br == null || br.equals("") || pn == null || pn.equals("")) {
            throw new IllegalArgumentException("Branch and Product must be filled in.");
        }
        this.br = br;
        this.pn = pn;
        this.lgn = lgn;
        this.append_now = append_now;
        new_item = false;
        is_locked = false;
        default_source = "";
        setViewOnly(view_only);
    }

    /**
     * Creates a new entry: lgn starts empty, so the host decides the number, and the given source
     * is sent as the default.
     */
    public ProductActivityLogEntry(String br, String pn, String default_source) {
        if (br == null || br.equals("") || pn == null || pn.equals(""))
            throw new IllegalArgumentException("Branch and Product must be filled in.");
        this.br = br;
        this.pn = pn;
        this.default_source = default_source;
        append_now = false;
        new_item = true;
        is_locked = false;
        lgn = "";
    }

    public String getTitle() {
        return "Product Activity Log Entry";
    }

    public boolean windowCloseAllowed() {
        // A new item is always offered a save; an existing one is offered a save only if it holds
        // the lock and its record has changed.
        if (new_item || (is_locked && !plog.equals(orig_plog))) {
            int ans = EclipseOptionPane.showSaveDialog(this);
            // 6 saves the changes, 1 discards them, anything else keeps the window open
            if (ans == EclipseOptionPane.YES_OPTION) {
                updateLog();
                // Keeps the window open when the commit threw, so the user's edits are not lost.
                return !commit_failed;
            }
            if (ans != EclipseOptionPane.NO_OPTION)
                return false;
        }
        // The lock is released only after a discard or when nothing changed; a successful save
        // returns above without reaching this line.
        if (is_locked)
            releaseLog();
        return true;
    }

    protected void updateLog() {
        commit_failed = false;
        try {
            // Commits the record, passing the comment (field 5) and the source (field 6)
            // separately as well as the whole record in argument 5.
            EclipseSubroutine subr = new EclipseSubroutine("PRD.LOG.CMT", 7, sid.getSessionID());
            subr.setArg(0, branch_field.getID());
            subr.setArg(1, product_field.getID());
            subr.setArg(2, plog.get(5));
            subr.setArg(3, plog.get(6));
            subr.setArg(4, lgn);
            subr.setArg(5, plog);
            subr.call();
            // Both copies are reset from the host's returned record, so a later close finds them
            // equal and does not prompt again.
            plog.setValue(subr.getArg(5));
            orig_plog.setValue(subr.getArg(5));
        } catch (Exception e) {
            // Read by windowCloseAllowed right after this call to decide whether the window may
            // close.
            commit_failed = true;
            final String msg = "Error encountered while calling PRD.LOG.CMT.";

            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        } finally {

            sid.release();
        }
    }

    protected void releaseLog() {
        try {
            // Gives up the host lock on this log entry that getData obtained.
            EclipseSubroutine subr = new EclipseSubroutine("PRD.LOG.RELEASE", 3, sid.getSessionID());
            subr.setArg(0, branch_field.getID());
            subr.setArg(1, product_field.getID());
            subr.setArg(2, lgn);
            subr.call();
        } catch (Exception e) {
            final String msg = "Error encountered while calling PRD.LOG.RELEASE.";

            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        } finally {

            sid.release();
        }
    }

    public void frameOpened(EclipseFrameEvent evt) {
        int level = Authorization.getLevel("PRD.ACTIVITY.EDIT");
        // -1 means no access at all and closes the window; level 0 opens it read-only.
        if (level == -1) {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow();
            return;
        } else if (level < 1)
            setViewOnly(true);
        // The comment area needs its own key, so a user can be allowed to edit the header fields
        // but not the text.
        if (!Authorization.checkKey("PRD.ACTIVITY.CMT.EDIT"))
            text_area.setEditable(false);
        if (br.equals("") || pn.equals("")) {
            setIDOnly(true);
            if (br.equals(""))
                branch_field.requestFocus();
            else
                product_field.requestFocus();
            return;
        }
        branch_field.setID(br);
        product_field.setID(pn);
        getData();
    }

    protected void getData() {
        try {
            // Argument 4 goes in as "1" to request edit access and comes back as the lock flag;
            // arguments 5 to 8 return the record, the list of valid sources, the product
            // description and the creation text.
            EclipseSubroutine subr = new EclipseSubroutine("PRD.LOG.GET.DATA", 9, sid.getSessionID());
            subr.setArg(0, branch_field.getID());
            subr.setArg(1, product_field.getID());
            subr.setArg(2, lgn);
            subr.setArg(3, default_source);
            subr.setArg(4, !isViewOnly() ? "1" : "");
            subr.call();
            // Takes the log number from the host, which matters for a new entry whose lgn was
            // empty.
            lgn = subr.getArg(2);
            is_locked = Tools.uniBoolean(subr.getArg(4));
            // The two copies are built separately, so edits to plog leave orig_plog unchanged.
            plog = new EDynArray(subr.getArg(5));
            orig_plog = new EDynArray(subr.getArg(5));
            source_validation.setDataList(subr.getArg(6));
            // Each 0xfd character in the description becomes a line break for display.
            product_field.setDisplayString(subr.getArg(7).replace((char) 0xfd, '\n'));
            created_label.setText(subr.getArg(8));
            text_area.setID(plog.toString(5));
            source_field.setValue(plog.toString(6));
            security_field.setValue(plog.toString(4));
            // For branch "1", product "ABC" and log "3", the id becomes "1~ABC.3".
            String id = branch_field.getID() + '~' + product_field.getID() + '.' + lgn;
            id_label.setText(id);
            if (isViewOnly())
                view_label.setText("View Only");
            else
                view_label.setText("");
            setIDOnly(false);
            text_area.requestFocus();
            setActiveID("ACTIVE_ID", id);
            setActiveID("TRACKER_ID", id);
            setActiveID("ENTITY_ID", Tools.field(id, ".", 1));
            // Opens the append dialog at once when the caller asked for it, and only after a
            // successful load.
            if (append_now)
                newAppend();
        } catch (Exception e) {
            final String msg = "Error encountered while calling PRD.LOG.GET.DATA.";

            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    public Component[] getExternalMenus() {
        EMenu[] menu = new EMenu[2];
        menu[0] = new EMenu("File", 'F');
        menu[0].addItem("Fax", KeyEvent.VK_F, 0, this);
        menu[0].addItem("Print", KeyEvent.VK_P, 0, this);
        menu[0].addSeparator();
        menu[0].addItem("Exit", 120, 0, this);
        menu[1] = new EMenu("Edit", 'E');
        // The item labels double as action commands, so renaming one means changing the string it
        // is matched against in actionPerformed.
        menu[1].addItem("New Append", KeyEvent.VK_N, KeyEvent.VK_N, this);
        menu[1].addItem("View References", KeyEvent.VK_W, KeyEvent.VK_W, this);
        return menu;
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("View References"))
            Tools.viewEditString(this, text_area.getID(), true);
        else if (cmd.equals("New Append"))
            newAppend();
        else if (cmd.equals("Fax"))
            faxLog();
        else if (cmd.equals("Print"))
            printLog();
    }

    protected void printLog() {
        try {
            // Sends the current in-memory record, including changes not yet committed, and waits
            // for printing to finish.
            PrintSubroutine subr = new PrintSubroutine(this, "PRD.LOG.PRINT", 5, sid.getSessionID());
            subr.setArg(0, branch_field.getID());
            subr.setArg(1, product_field.getID());
            subr.setArg(2, lgn);
            subr.setArg(3, plog);
            subr.setCopies(1);
            subr.setDeleteDocument("1");
            subr.setBlockOnPrint(true);
            subr.call();
        } catch (Exception e) {
            final String msg = "Error encountered while calling PRD.LOG.PRINT.";

            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    protected void faxLog() {
        String id = branch_field.getID() + '~' + product_field.getID();
        String name = "BR#" + branch_field.getID() + " - " + product_field.getDisplayString();
        EDynArray drpt = new EDynArray();
        // The memo header goes in attribute 29: value 2 holds the branch~product id and sub-values
        // 1 to 3 of value 5 hold the tracking line, the name line and part of the comment.
        drpt.set(29, 2, id);
        drpt.set(29, 5, 1, "** Tracking#" + id + '.' + lgn);
        drpt.set(29, 5, 2, "** Name : " + name);
        drpt.set(29, 5, 3, plog.lower(5, 1));
        FaxMemoSetup setup = new FaxMemoSetup(drpt, true, false, true);
        EclipseWindowController.createWindow(this, setup);
    }

    protected void newAppend() {
        TextAreaDialog dialog = new TextAreaDialog("newAppend", "Append Comment", 5, 57, false, true, false);
        String ans = EclipseWindowController.showDialog(this, dialog, true);
        // Any result other than "OK" leaves the record unchanged.
        if (ans.equals("OK")) {
            EDynArray temp = ToolsDateTime.getHostDateTime();
            String date = ToolsDateTime.convertEclipseDate(temp.toString(1));
            String time = ToolsDateTime.convertEclipseTime(temp.toString(2));
            String stamp = "** From " + EclipseSession.getUserID() + " - " + date +
                    " - " + time + " **";
            // Position -1 appends a new value, so the stamp line comes first and the typed text
            // follows it, for example "** From JD - date - time **" and then the text.
            plog.set(5, -1, stamp);
            plog.set(5, -1, dialog.getID());
            // Refreshes the text area from the record so that it shows the appended lines.
            text_area.setID(plog.toString(5));
        }
    }

    /**
     * Writes each edit into plog, which makes it differ from orig_plog and leads to a save prompt
     * on close; changes to branch and product are not handled here.
     */
    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        if (src.equals(text_area)) {
            String new_comment = text_area.getID();
            plog.set(5, new_comment);
        } else if (src.equals(source_field))
            plog.set(6, evt.getNewID());
        else if (src.equals(security_field))
            plog.set(4, evt.getNewID());
    }

    public void initContent() {
        branch_field = new BranchInputField("branch_field", 3, false, false, false);
        product_field = new InputField("product_field", null, -1, false);
        source_validation = new DataValidation("");
        source_field = new InputField("source_field", source_validation, -1, true);
        security_field = new NumberInput("security_field", 0, 0, true);
        id_label = new JLabel();
        created_label = new JLabel();
        view_label = new JLabel();
        text_area = new TextAreaInput("text_area", 10, 57);
        view_label.setForeground(Color.red);
        branch_field.setPreferredWidth(3);
        product_field.setPreferredWidth(20);
        source_field.setPreferredWidth(10);
        security_field.setPreferredWidth(2);
        branch_field.addInputChangeListener(this);
        product_field.addInputChangeListener(this);
        source_field.addInputChangeListener(this);
        security_field.addInputChangeListener(this);
        text_area.addInputChangeListener(this);
        // Branch and product only display the entry's identity; a different entry needs a new
        // window.
        product_field.setEditable(false);
        branch_field.setEditable(false);
        text_area.setBorder(BorderFactory.createTitledBorder("Comment"));
        // create the north panel
        InputPanel west_panel = new InputPanel();
        west_panel.add("Branch", branch_field);
        west_panel.add("Security Level", security_field);
        InputPanel center_panel = new InputPanel();
        center_panel.add("Product", product_field);
        center_panel.add("Source", source_field);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(west_panel, BorderLayout.WEST);
        panel.add(center_panel, BorderLayout.CENTER);
        // create status bar
        EclipseStatusBar status_bar = createStatusBar();
        // add all components
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(text_area, BorderLayout.CENTER);
        add(status_bar, BorderLayout.SOUTH);
    }

    public EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        // The created field gets weight 1.0 and so takes all extra width; the id and view labels
        // keep their set widths.
        bar.add("ID: ", id_label, 10, 0.0);
        bar.add("Created: ", created_label, 15, 1.0);
        bar.add(view_label, 6, 0.0);
        return bar;
    }
}
