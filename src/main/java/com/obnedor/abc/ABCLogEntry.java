/*
 * Provides a form for entering, viewing and deleting one ABC log record and for linking it to an
 * ABC code, an order generation and a customer. The constructor loads or seeds an ABCLog,
 * initContent builds the panels, and frameOpened calls display, which copies the log fields into
 * the inputs and loads the ABCCode through getCode. Edits come back through inputValueChanged: the
 * code and order fields have their own handlers, and every change sets the changed flag that Save,
 * Next Item and window close check through saveOK, saveData and windowCloseAllowed. An order is
 * resolved against its LEDGER record, and a dialog picks a generation when more than one
 * qualifies. setEditable walks this.menus, so getExternalMenus must have built the menus before
 * display runs.
 */
package com.obnedor.abc;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.ABCCode;
import com.obnedor.files.ABCLog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Registers itself as the InputChangeListener of most of its own inputs, so user edits arrive in
 * inputValueChanged.
 */
public class ABCLogEntry extends ContentPane implements InputChangeListener {
    private InputField abc_code;
    private InputField abc_type;
    private InputField user_id;
    private DateInput entry_date;
    private InputField time;
    private InputField mode;
    private InputField order_id;
    private InputField entity_id;
    private NumberInput cost;
    private BranchInputField branch;
    private EclipseCheckBox download;
    private EclipseCheckBox exclude;
    private TextAreaInput comment;
    /**
     * Built in getExternalMenus and walked by setEditable to disable items in view-only mode.
     */
    private EMenu[] menus;
    private JLabel view_label;
    private JLabel abc_label;
    /**
     * Becomes true when the caller asks for it, when an existing log is opened without the
     * ABC.EDIT key, or when the displayed log has a mode in field 5. No shown code sets it back to
     * false, so it holds for the rest of this pane's life.
     */
    private boolean v_only;
    /**
     * The record being edited; clearItems replaces it with a fresh ABCLog after each delete or
     * Next Item.
     */
    private ABCLog log;
    /**
     * The ABCCode loaded by getCode. Its field 1 gives the title text, field 3 the type, field 4
     * the prompt list, field 6 the default cost and field 14 the exclude flag.
     */
    private ABCCode code_log;

    /**
     * Opens a new, editable entry with no existing log ID.
     */
    public ABCLogEntry() {
        this(null, false);
    }

    public ABCLogEntry(String log_id, boolean view_only) {
        this.v_only = view_only;
        // Only an existing log (non-null ID) is forced read-only when the key is missing, so a
        // user without ABC.EDIT can still create new entries.
        if (!Authorization.checkKey("ABC.EDIT") && log_id != null)
            this.v_only = true;

        this.log = new ABCLog(log_id);
        // A new log is seeded with the session user, today's date in Eclipse format and the host
        // time, so display shows these as defaults. Field 16 is set to "1".
        if (this.log.isNewItem()) {
            this.log.setField(1, EclipseSession.getUserID());
            this.log.setField(2, ToolsDateTime.convertDateJavaToEclipse(new Date()));
            this.log.setField(3, ToolsDateTime.getHostTime());
            this.log.setField(16, "1");
        }
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // The array is rebuilt on each call, so setEditable always acts on the most recently
        // returned menus.
        this.menus = new EMenu[2];
        this.menus[0] = new EMenu("File", 'F');
        this.menus[0].addItem("Next Item", KeyEvent.VK_N,
                KeyEvent.VK_PERIOD, this);
        this.menus[0].addSeparator();
        this.menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
        this.menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
        this.menus[0].addSeparator();
        this.menus[0].addItem("ABC Log View", KeyEvent.VK_L,
                KeyEvent.VK_L, this);
        this.menus[0].addSeparator();
        this.menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

        this.menus[1] = new EMenu("Edit", 'E');
        this.menus[1].addItem("View Item", KeyEvent.VK_V,
                KeyEvent.VK_I, this);
        this.menus[1].addItem("Edit Item", KeyEvent.VK_E,
                KeyEvent.VK_E, this);

        return this.menus;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit"))
            this.closeWindow();
        else if (cmd.equals("Next Item"))
            this.nextItem(false);
        else if (cmd.equals("Save")) {
            // Save writes only when something changed. The flag is cleared only after a successful
            // save, so a rejected validation leaves the form dirty.
            if (this.changed && this.saveData())
                this.changed = false;
        } else if (cmd.equals("ABC Log View"))
            this.viewLog();
        else if (cmd.equals("Delete"))
            this.deleteLog();
        else if (cmd.equals("View Item"))
            this.viewEditItem(true);
        else if (cmd.equals("Edit Item"))
            this.viewEditItem(false);
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) {
        // Only the code and order fields need extra work here; changes to the other listening
        // inputs just repack the frame and mark the form changed.
        if (e.getSource().equals(this.abc_code))
            this.doABCInput(e);
        else if (e.getSource().equals(this.order_id))
            this.doOrderInput(e);

        // Repacks because the code and order handlers change display strings and can change field
        // widths.
        this.getParentFrame().pack();
        this.changed = true;
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // Both branches display the log; a new item also marks the code field as the initial ID
        // field and puts focus on it.
        if (!this.log.isNewItem())
            this.display();
        else {
            this.display();
            this.abc_code.setAsInitialIDField(true);
            this.abc_code.requestFocus();
        }
    }

    private void doABCInput(InputChangeEvent e) {
        this.abc_label.setText(e.getNewID());
        this.setTitle("ABC Log Entry - " + e.getNewDisplayString());
        // Clears the required-field flags before getCode refills them, so flags from the previous
        // code do not carry over to the new one.
        this.req_item.setValue("");
        this.getCode(e.getNewID());
    }

    private void doOrderInput(InputChangeEvent e) {
        // Uses positions 2 to 5 of getOrder's result. The order field's ID becomes "oid.gid" and
        // its display becomes the invoice form, the entity comes from position 4's two subvalues,
        // and log fields 20 and 6 take the LEDGER attribute and "oid.gid".
        EDynArray order = this.getOrder(e.getNewID());
        if (order != null) {
            this.order_id.setValue(order.get(2).toString(), order.get(3).toString());
            this.entity_id.setID(order.get(4, 1).toString());
            this.entity_id.setDisplayString(order.get(4, 2).toString());
            this.log.setField(20, order.get(5));
            this.log.setField(6, order.get(2));
        } else {
            // A null result (empty ID, missing LEDGER record, no eligible generation or a
            // cancelled dialog) beeps and puts back the previous order value.
            Toolkit.getDefaultToolkit().beep();
            this.order_id.setValue(e.getOldID(), e.getOldDisplayString());
            this.order_id.requestFocus();
        }
    }

    private void getCode(String id) {
        this.code_log = new ABCCode(id);
        // A code flagged "N" in field 15 needs confirmation. Answering anything but Yes calls
        // nextItem(true), which discards the entry and clears the form without a save prompt.
        if (this.code_log.getField(15).toString().equals("N")) {
            int op = EclipseOptionPane.showConfirmDialog("getCode", this,
                    "This ABC code has been flagged as inactive! Do you want to continue?",
                    this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION) {
                nextItem(true);
                return;
            }
        }

        String code_type = this.code_log.getField(3).toString();
        // Reads the type description from attribute 1 of ABC.TYPES. A missing record becomes an
        // empty array, so the display is just the type code followed by two spaces.
        EDynArray type_rec = Tools.readRecord("ABC.TYPES", code_type, 1);
        if (type_rec == null)
            type_rec = new EDynArray();
        String type_desc = code_type + "  " + type_rec.toString();

        this.abc_type.setValue(code_type, type_desc);
        String abc_code_desc = this.code_log.getField(1).toString();
        this.abc_code.setValue(id, abc_code_desc);
        // Copies the code's exclude flag into log field 19 and the checkbox, overriding whatever
        // the log held for that field.
        this.log.setField(19, this.code_log.getField(14));
        this.exclude.setValue(this.log.getField(19).toString());

        // Loads the code's default cost into the cost field.
        this.cost.setValue(this.code_log.getField(6).toString());

        // Field 4 holds prompt numbers, and each one that parses above zero sets that position of
        // req_item to "1". saveOK reads positions 1, 2 and 3 as order, customer and comment
        // required. For example, prompts 1 and 3 make the order and the comment mandatory, but not
        // the customer.
        EDynArray prompt = this.code_log.getField(4);
        if (!prompt.toString().equals("")) {
            int ct = prompt.dcount(1);
            for (int i = 1; i <= ct; i++) {
                int prmt_no = Tools.uniInt(prompt.get(1, i).toString());
                if (prmt_no > 0)
                    this.req_item.set(prmt_no, "1");
            }
        }
    }

    private void nextItem(boolean no_save) {
        // With no_save set (after a delete or a declined inactive code) pending edits are dropped.
        // Otherwise windowCloseAllowed may prompt to save and can cancel the move.
        if (no_save) {
            this.clearItems();
            this.changed = false;
        } else if (this.windowCloseAllowed())
            this.clearItems();
    }

    private void clearItems() {
        // In view-only mode the window is closed first; the log is then replaced with an empty
        // ABCLog and redisplayed.
        if (this.v_only)
            this.closeWindow();
        this.log = null;
        System.gc();
        this.log = new ABCLog();
        this.display();
        this.abc_code.setAsInitialIDField(true);
    }

    protected boolean saveData() {
        // Returns false only when validation fails. Otherwise every input is copied into its log
        // position and the record is written through update.
        if (!this.saveOK())
            return false;

        this.log.setField(4, this.abc_code.getID());
        this.log.setField(12, this.branch.getSelectedBranches());
        this.log.setField(3, this.time.getID());
        this.log.setField(11, this.comment.getID());
        this.log.setField(7, this.entity_id.getID());
        this.log.setField(1, this.user_id.getID());
        this.log.setField(19, this.exclude.getValue());
        this.log.setField(13, this.download.getValue());
        this.log.setField(15, this.cost.getID());
        this.log.setField(2, this.entry_date.getID());
        this.log.setField(6, this.order_id.getID());
        // Field 20 is filled from the entity only when order selection has not already set it from
        // the LEDGER generation.
        if (this.log.getField(20).equals(""))
            this.log.setField(20, this.entity_id.getID());
        this.log.update();
        return true;
    }

    protected JPanel createTop() {
        // The code field reports changes, so picking a code runs doABCInput and getCode.
        this.abc_code = new InputField("abc_inp", new Validation("S:VERF.ABC.CODE",
                "TABC.CODES;X;1;1"), -1, false);
        this.abc_code.setAsInitialIDField(true);
        this.abc_code.addInputChangeListener(this);
        this.abc_code.setPreferredWidth(25);

        // The download flag and the ABC type are display-only and are filled from the log and the
        // code record.
        this.download = new EclipseCheckBox("down_chbx", "Downloaded          ");
        this.download.setEnabled(false);
        this.download.setHorizontalTextPosition(SwingConstants.LEFT);

        this.abc_type = new InputField("abcType_inp", null, -1, true);
        this.abc_type.setEnabled(false);

        this.branch = new BranchInputField("branch_inp", 6, false, false);
        this.branch.addInputChangeListener(this);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = Tools.createConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        panel.add(new ELabel("abcCode_lbl", "ABC Code"), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        // The code field spans two columns, over the type field and the branch label, so gridx is
        // advanced twice before the download checkbox.
        constraints.gridwidth = 2;
        panel.add(this.abc_code, constraints);
        constraints.gridx++;
        constraints.gridx++;
        constraints.weightx = 0.3;
        constraints.gridwidth = 1;
        panel.add(this.download, constraints);

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.gridy++;
        panel.add(new ELabel("abcType_lbl", "ABC Type"), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        panel.add(this.abc_type, constraints);
        constraints.gridx++;
        constraints.weightx = 0;
        panel.add(new ELabel("branch_lbl", "Branch"), constraints);
        constraints.gridx++;
        constraints.weightx = 0.3;
        panel.add(this.branch, constraints);

        panel.setBorder(BorderFactory.createTitledBorder(""));
        return panel;
    }

    /**
     * Turns a stored order reference into display text. "REF~x" gives its second "~" field and a
     * bare order ID is returned as is. "oid.gid" reads LEDGER, finds gid in attribute 12 (falling
     * back to generation 1) and shows oid plus either the invoice number from attribute 8 or the
     * date from attribute 9.
     */
    private String getDisplayOrder(String gid_oid) {
        if (gid_oid == null || gid_oid.equals(""))
            return "";
        else {
            if (gid_oid.startsWith("REF~"))
                return Tools.field(gid_oid, "~", 2);
            else {
                String oid = Tools.field(gid_oid, ".", 1);
                String gid = Tools.field(gid_oid, ".", 2);
                if (!gid.equals("")) {
                    EDynArray led_items = Tools.readRecord("LEDGER", oid);
                    // A missing LEDGER record gives an empty display rather than the raw ID.
                    if (led_items == null)
                        return "";
                    int gen = Tools.locate(gid, led_items.get(12), 1, 0);
                    if (gen <= 0)
                        gen = 1;
                    int inv_num = Tools.uniInt(led_items.get(8, gen));
                    // A positive invoice number is shown as oid, a dot and the number passed
                    // through Tools.padRight with '0' and 3; otherwise the generation's attribute
                    // 9 date is shown after a dash.
                    if (inv_num > 0)
                        return oid + "." + Tools.padRight("" + inv_num, '0', 3);
                    else
                        return oid + "  -   " +
                                ToolsDateTime.convertEclipseDate(led_items.get(9, gen));
                } else
                    return oid;
            }
        }
    }

    protected JPanel createCenter() {
        // Builds three rows: date, time and mode; user and entity; order, cost and exclude.
        this.entry_date = new DateInput("entryDate_inp");
        this.entry_date.addInputChangeListener(this);
        this.entry_date.setPreferredWidth(10);

        this.time = new InputField("time_inp", new TimeValidation(), -1, true);
        this.time.setPreferredWidth(10);
        this.time.addInputChangeListener(this);

        // Mode is display-only; doDisplay fills it from log field 5, or "Manual" when that field
        // is empty.
        this.mode = new InputField("mode_inp", null, -1, true);
        this.mode.setPreferredWidth(10);
        this.mode.setEnabled(false);

        this.user_id = new InputField("user_inp", new Validation("INITIALS", "MCU"), -1, true);
        this.user_id.setPreferredWidth(15);
        this.user_id.addInputChangeListener(this);

        this.entity_id = new InputField("entity_inp", new Validation("S:VERF.ENT.ID",
                "TENTITY;X;1;1"), -1, true);
        this.entity_id.setPreferredWidth(20);
        this.entity_id.addInputChangeListener(this);

        // The order field's change event runs doOrderInput, which resolves the typed ID against
        // LEDGER.
        this.order_id = new InputField("order_inp", new Validation("", "MCU"), -1, true);
        this.order_id.addInputChangeListener(this);
        this.order_id.setPreferredWidth(10);

        this.cost = new NumberInput("cost_inp", 2, 2, true);
        this.cost.setPreferredWidth(10);
        this.cost.addInputChangeListener(this);
        this.exclude = new EclipseCheckBox("exclude_chbx", "Exclude          ");
        this.exclude.addInputChangeListener(this);
        this.exclude.setHorizontalTextPosition(SwingConstants.LEFT);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = Tools.createConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        panel.add(new ELabel("entryDate_lbl", "Entry Date"), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        panel.add(this.entry_date, constraints);
        constraints.gridx++;
        constraints.weightx = 0;
        panel.add(new ELabel("time_lbl", "Time"), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        panel.add(this.time, constraints);
        constraints.gridx++;
        constraints.weightx = 0;
        panel.add(new ELabel("mode_lbl", "Mode"), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        panel.add(this.mode, constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        panel.add(new ELabel("userID_lbl", "User ID"), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        panel.add(this.user_id, constraints);
        // Resets gridwidth so the entity label takes one cell before the entity field spans three.
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.gridx++;
        panel.add(new ELabel("entity_lbl", "Entity"), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.gridwidth = 3;
        panel.add(this.entity_id, constraints);

        // The width is set back to one cell before the third row so it does not inherit the entity
        // field's span.
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.gridwidth = 1;
        constraints.gridy++;
        panel.add(new ELabel("orderInvoice_lbl", "Order #/Invoice #"), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        panel.add(this.order_id, constraints);
        constraints.gridx++;
        constraints.weightx = 0;
        panel.add(new ELabel("cost_lbl", "Cost"), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        panel.add(this.cost, constraints);
        constraints.gridx++;
        constraints.weightx = 0;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        panel.add(this.exclude, constraints);

        panel.setBorder(BorderFactory.createTitledBorder("Reference Information"));
        return panel;
    }

    protected JPanel createComment() {
        // The Comments label gets mnemonic 'm' and is linked to the text area, so that shortcut
        // moves focus to the comment.
        this.comment = new TextAreaInput("comment_area", 4, 40);
        JPanel panel = new JPanel(new BorderLayout());
        JLabel label = new ELabel("comment_lbl", "Comments");
        label.setDisplayedMnemonic('m');
        label.setLabelFor(this.comment);

        LabelBorder border = new LabelBorder(this.comment, label, 2);
        panel.setBorder(border);
        panel.add(this.comment, BorderLayout.SOUTH);
        this.comment.addInputChangeListener(this);
        return panel;
    }

    @Override
    public void initContent() {
        // Stacks the top, reference and comment panels, and adds a status bar that shows the
        // current code and a red view-only marker.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(this.createTop(), BorderLayout.NORTH);
        panel.add(this.createCenter(), BorderLayout.CENTER);
        panel.add(this.createComment(), BorderLayout.SOUTH);

        EclipseStatusBar bar = new EclipseStatusBar();
        this.abc_label = new ELabel("abc_lbl");
        this.view_label = new ELabel("view_lbl");
        this.view_label.setForeground(Color.red);
        bar.add("ABC Code : ", this.abc_label, 0.3);
        bar.add("", this.view_label, 0.7);

        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.NORTH);
        this.add(bar, BorderLayout.SOUTH);
    }

    @Override
    public String getTitle() {
        return "ABC Log Entry";
    }

    protected void display() {
        // Delegates to doDisplay, which subclasses can override.
        this.doDisplay();
    }

    protected void doDisplay() {
        // getCode runs first so that code_log exists before the title is built from it; an
        // inactive code can prompt here too.
        this.getCode(this.log.getField(4).toString());
        String ord = this.log.getField(6).toString();
        String cus_id = this.log.getField(7).toString();
        String brch = this.log.getField(12).toString();

        // Empty log fields fall back to the IDs given through setOrderID, setEntityID and
        // setBranchID, so these setters only take effect if called before display.
        if (ord.equals("") && !this.orderID.equals(""))
            ord = this.orderID;
        this.order_id.setID(ord);
        this.order_id.setDisplayString(this.getDisplayOrder(ord));

        if (cus_id.equals("") && !this.entityID.equals(""))
            cus_id = this.entityID;
        if (brch.equals("") && !this.branchID.equals(""))
            brch = this.branchID;

        // The entity is set only when its ENTITY record exists; if the record is missing, the
        // field keeps its earlier value.
        if (!cus_id.equals("")) {
            EDynArray name = Tools.readRecord("ENTITY", cus_id, 1);
            if (name != null)
                this.entity_id.setValue(cus_id, name.toString());
        } else
            this.entity_id.setValue("");

        this.download.setValue(this.log.getField(13).toString());
        this.branch.setValue(brch);
        this.entry_date.setID(this.log.getField(2).toString());
        // Time is kept as the stored host-time ID, with ToolsDateTime's converted form as its
        // display text.
        this.time.setValue(this.log.getField(3).toString(),
                ToolsDateTime.convertEclipseTime(this.log.getField(3)));
        String mmode = this.log.getField(5).toString();
        if (mmode.equals(""))
            mmode = "Manual";
        this.mode.setValue(mmode);
        this.user_id.setValue(this.log.getField(1));
        this.cost.setValue(this.log.getField(15));
        this.exclude.setValue(this.log.getField(19).toString());
        this.comment.setID(this.log.getField(11).toString());

        // Any log that has a mode in field 5 is shown read-only.
        if (!this.v_only && !this.log.getField(5).toString().equals(""))
            this.v_only = true;
        this.setEditable(this.v_only);

        this.abc_label.setText(this.log.getField(4).toString());
        this.setTitle("ABC Log Entry - " + this.code_log.getField(1).toString());
        this.getParentFrame().pack();
    }

    private void setEditable(boolean v_only) {
        // True locks every input, and false unlocks them.
        boolean v = !v_only;
        this.abc_code.setEditable(v);
        this.user_id.setEditable(v);
        this.entry_date.setEditable(v);
        this.time.setEditable(v);
        this.order_id.setEditable(v);
        this.entity_id.setEditable(v);
        this.cost.setEditable(v);
        this.branch.setEditable(v);
        this.exclude.setEnabled(v);
        this.comment.setEditable(v);

        for (int i = 0; i < this.menus.length; i++) {
            for (int j = 0; j < this.menus[i].getItemCount(); j++) {
                JMenuItem item = this.menus[i].getItem(j);
                // Menu items are only disabled, never re-enabled. Exit and View Item stay usable,
                // and entries that come back null are skipped.
                if (v_only && item != null) {
                    if ((!item.getText().equals("Exit")) && (!item.getText().equals("View Item")))
                        item.setEnabled(v);
                }
            }
        }

        if (v_only)
            this.view_label.setText("View Only");
        else
            this.view_label.setText("");
    }

    @Override
    public boolean windowCloseAllowed() {
        // With nothing changed the window may close. Yes saves and allows the close only if the
        // save passed, No drops the changes, and any other answer keeps the window open.
        if (this.changed) {
            int op = EclipseOptionPane.showSaveDialog(this);
            if (op == EclipseOptionPane.YES_OPTION) {
                if (this.saveData()) {
                    this.changed = false;
                    return true;
                } else
                    return false;
            } else if (op == EclipseOptionPane.NO_OPTION) {
                this.changed = false;
                return true;
            } else
                return false;
        } else
            return true;
    }

    protected boolean saveOK() {
        Component comp = null;
        String msg = "";

        // The checks run in a fixed order and stop at the first failure, whose field gets the
        // message and focus.
        if (this.entry_date.getID().equals("")) {
            comp = this.entry_date;
            msg = "Entry Date field must not be empty";
        } else if (this.time.getID().equals("")) {
            comp = this.time;
            msg = "Time must not be empty";
        } else if (this.user_id.getID().equals("")) {
            comp = this.user_id;
            msg = "User ID field must not be empty";
        } else if (this.branch.getID().equals("")) {
            comp = this.branch;
            msg = "Branch field must not be empty";
        } else if (this.order_id.getID().equals("") &&
                   Tools.uniBoolean(this.req_item.get(1))) {
            comp = this.order_id;
            msg = "An order ID is required for this entry";
        } else if (this.entity_id.getID().equals("") &&
                   Tools.uniBoolean(this.req_item.get(2))) {
            comp = this.entity_id;
            msg = "A customer is required for this entry";
        } else if (this.comment.getID().equals("") &&
                   Tools.uniBoolean(this.req_item.get(3))) {
            comp = this.comment;
            msg = "A comment is required for this entry";
        }

        if (comp != null) {
            EclipseOptionPane.showErrorMessage("saveOK1", this, msg, "Required Field Missing");
            comp.requestFocus();
            return false;
        } else if (Tools.uniDouble(this.cost.getID()) == 0) {
            int op = EclipseOptionPane.showConfirmDialog("saveOK2", this,
                    "You have not entered a cost for this activity!\u00feAre you sure you want to leave it blank?",
                    this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION) {
                this.cost.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * @param new_order
     *            The Order ID for which to return verification
     *            information for. Order ID can either be simply
     *            the ID (oid) or as follows: <br>
     *            <oid>.<invoice number>
     *
     * @return This method returns a dyn array containing the
     *         following positional information: <br>
     *
     *         Pos. 1 - The generation number of this order
     *         within its LEDGER record<br>
     *         Pos. 2 - The Order ID and Generation ID in the
     *         form: <Order ID>.<Generation ID><br>
     *         Pos. 3 - The Order ID and Invoice number in the
     *         form: <Order ID>.<Invoice Number> given there is
     *         an invoice number, else only the order ID<br>
     *         Pos. 4 - The verification Customer ID and Name in
     *         the form: <Customer ID>ý<Customer Name><br>
     *         Pos. 5 - Attribute 1 of the selected generation in
     *         the LEDGER record<br>
     *
     *         This method will return null if any errors are
     *         encountered or the user presses the Cancel button.
     */
    private EDynArray getOrder(String new_order) {
        // The customer and code are read from the log record, which saveData fills, not from the
        // current inputs.
        String cus = this.log.getField(7).toString();
        String code = this.log.getField(4).toString();
        EDynArray sortbys = new EDynArray();
        EDynArray gens = new EDynArray();

        // Splits the entry at "."; for example "S100.7" gives order "S100" and invoice "7".
        String oid = Tools.field(new_order, ".", 1);
        String invn = Tools.field(new_order, ".", 2);

        if (oid.equals(""))
            return null;
        EDynArray led_items = Tools.readRecord("LEDGER", oid);
        if (led_items == null)
            return null;

        // Initialize generation and gen id
        // variables
        int gen = 0;
        String gid = "";

        if (!invn.equals("")) {
            gen = Tools.locate(invn, led_items.get(8), 1, 0);
            // When Tools.locate returns a negative value, generation 1 and its ID are used
            // directly and the selection step below is skipped.
            if (gen < 0) {
                gen = 1;
                gid = led_items.get(12, gen).toString();
            }
        }

        boolean check_dir = false;
        boolean gen_ok = false;
        int gen_ct = led_items.get(12).dcount(1);
        if (gid.equals("")) {
            // Determine if we're dealing
            // with a sales order
            if (oid.startsWith("S"))
                check_dir = true;
            else {
                check_dir = false;
                gen_ok = true; // all non-sales
                               // orders are OK
            }

            // Create array of available
            // entries. For sales orders,
            // entries flagged "Y" are only
            // OK for vendor codes; the
            // other entries are only OK for
            // non-vendor codes
            for (int gn = 1; gn <= gen_ct; gn++) {
                if (check_dir) {
                    if (led_items.get(6, gn).toString().equals("Y")) {
                        gen_ok = false;
                        // For a "Y" generation the code must start with "V" and either the log has
                        // no customer or its customer equals attribute 5.
                        if (code.startsWith("V") &&
                                (cus.equals("") || (!cus.equals("") &&
                                cus.equals(led_items.get(5, gn).toString()))))
                            gen_ok = true;
                    } else
                        gen_ok = !code.startsWith("V");
                }
                if (gen_ok) {
                    String val = led_items.get(8, gn).toString() + "\u00fd" + led_items.get(9, gn).toString() +
                            "\u00fd" + led_items.get(12, gn).toString();
                    sortbys.set(-1, val);
                    // Appends the number of each eligible generation; only this list drives the
                    // choice that follows.
                    gens.set(-1, "" + gn);
                }
            }

            int ln_ct = gens.dcount();
            // No eligible generation returns null, one is taken without asking, and several open a
            // selection table whose rows are filled by getStats.
            if (ln_ct == 0)
                return null;
            else {
                if (ln_ct == 1)
                    gen = Tools.uniInt(gens.get(1));
                else {
                    String headers = "Price,Ship,Order Status,Print Status,Ship Date,Ship Via";
                    // Commas are swapped for the value mark so the header array holds one value
                    // per column.
                    headers = headers.replace(',', '\u00fd');
                    EDynArray stats = this.getStats(gens, oid);

                    EDynArray header = new EDynArray(headers);
                    EDynArray gens_array = new EDynArray(Tools.lower(gens));
                    MenuTableDialog dialog = new MenuTableDialog(this, "Order Selection",
                            header, stats, gens_array);
                    dialog.showDialog();
                    gen = Tools.uniInt(dialog.getSelectedID());
                    // A selected ID of zero or less is treated as a cancel.
                    if (gen <= 0)
                        return null;
                }
            }
        }

        EDynArray return_data = new EDynArray();

        {
            // set the order id information
            int inv_number = Tools.uniInt(led_items.toString(8, gen));
            String inv_display = oid;
            if (inv_number > 0)
                inv_display += "." + Tools.padRight(Integer.toString(inv_number), '0', 3);

            gid = led_items.get(12, gen).toString();

            return_data.set(1, "" + gen);
            return_data.set(2, oid + "." + gid);
            return_data.set(3, inv_display);

            // set the customer id information
            String cus_id = led_items.get(5, gen).toString();
            EDynArray cus_name = Tools.readRecord("ENTITY", cus_id, 1);
            // Position 4 stays empty when the ENTITY record is missing, so doOrderInput then sets
            // an empty entity.
            if (cus_name != null) {
                return_data.set(4, 1, cus_id);
                return_data.set(4, 2, cus_name);
            }

            return_data.set(5, led_items.get(1, gen));
        }
        return return_data;
    }

    /**
     * This method calls a subroutine to lookup order status information which
     * will be displayed along side the generations in the selection table.
     *
     * @param gens
     *            The generations that will be displayed in the table.
     *            This dyn array contains all GIDs that need status
     *            information.
     * @param oid
     *            The ID for which the GIDs belong.
     * @return Order status information in the following format: <br>
     *         <Price>ý<Ship>ý<Order Status>ý
     *         <Print Status>ý<Ship Date>ý<Ship Via><br>
     *         This information must be returned on a per generation
     *         basis in the same order as the gens variable.
     */
    private EDynArray getStats(EDynArray gens, String oid) {
        // Argument 0 carries the order ID, 1 the generation list and 2 receives the status rows.
        // If the call throws, the error is logged and an empty array is returned.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.ABC.OE.STATUS.FIND", 3);
        sub.setArg(0, oid);
        sub.setArg(1, gens);
        EDynArray stats = new EDynArray();
        try {
            sub.call();
            stats.setValue(sub.getArg(2));
        }
        catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.ABC.OE.STATUS.FIND.", e);
        }
        return stats;
    }

    protected void deleteLog() {
        final int del_op = EclipseOptionPane.showConfirmDialog("deleteLog1", this,
                "Are you sure you want to delete this ABC log ? ", this.getTitle(),
                EclipseOptionPane.YES_NO_OPTION);
        if (del_op != EclipseOptionPane.YES_OPTION)
            return;
        boolean ok = true;

        // A non-empty field 13 marks the log as downloaded, which needs a second confirmation.
        if (!this.log.getField(13).toString().equals(""))
        {
            int op = EclipseOptionPane.showConfirmDialog("deleteLog2", this,
                    "Event already downloaded to PC! Do you want to continue?",
                    this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION)
                ok = false;
        }

        if (ok)
        {
            // The change goes through Tools.updateRecord for ABC.LOG, then nextItem(true) clears
            // the form without a save prompt.
            Tools.updateRecord(this, this.log.getID(), "", "", true, "ABC.LOG");
            this.nextItem(true);
        }
    }

    protected void viewEditItem(boolean view) {
        // Builds "&<entity> , <order>"; for example, entity "C12" and log field 6 "S100.2" give
        // "&C12 , S100". Either part is left out when empty.
        String ids = "";
        String log_id = this.log.getField(7).toString();
        String ent_id = this.entity_id.getID();
        if (!log_id.equals("") && ent_id.equals(log_id))
            ids = ids + "&" + this.log.getField(7).toString() + " , ";
        else if (!ent_id.equals(""))
            ids = ids + "&" + ent_id + " , ";

        String oid = Tools.field(this.log.getField(6).toString(), ".", 1);
        if (!oid.equals(""))
            ids = ids + oid;
        Tools.viewEditString(this, ids, view);
    }

    protected void viewLog() {
        // Passes entity, branch, base order ID and code at positions 1, 2, 9 and 10 to a new
        // ABCLogViewDownload window.
        EDynArray passer = new EDynArray();
        passer.set(1, this.entity_id.getID());
        passer.set(10, this.abc_code.getID());
        passer.set(9, Tools.field(this.order_id.getID(), ".", 1));
        passer.set(2, this.branch.getID());
        EclipseWindowController.createWindow(this, new ABCLogViewDownload(passer));
    }

    public void setEntityID(String id) {
        this.entityID = id;
    }

    public void setOrderID(String id) {
        this.orderID = id;
    }

    public void setBranchID(String id) {
        this.branchID = id;
    }

    /**
     * Position 1, 2 or 3 set to "1" makes the order, customer or comment required in saveOK.
     */
    private EDynArray req_item = new EDynArray();
    private String entityID = "";
    private String orderID = "";
    private String branchID = "";
    /**
     * Set by every input change and cleared after a successful save or a discard.
     */
    private boolean changed = false;

    private static final Logger LOGGER = Logger.getLogger(ABCLogEntry.class);
}
