package com.obnedor.orderentry.ap;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.EntityAddressPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.util.WebUtil;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;
import java.awt.Component;
import java.util.Hashtable;

public class APEntry extends ContentPane implements TableInputChangeListener, TableRowListener, InputChangeListener,
        TableViewChangeListener, MessageListener, EclipseDataListener {
    private EDynArray glBranchInfo;
    protected boolean new_order;
    protected boolean changed;
    protected boolean editVendor = false;
    protected SessionId sid = new SessionId();
    protected boolean freight_mode;
    protected boolean disable_reenter;
    protected boolean jm_update;
    protected String ap_id;
    protected String init_po_id;
    protected String passed_id;
    protected APInfo host_data;
    protected EDynArray ap_led;
    protected EDynArray ap_ar;
    protected ELabel order_label;
    protected APGetVendor get_vendor;
    protected EntityAddressPanel st_address;
    protected BranchInputField branch;
    protected DateInput post_date;
    protected DateInput invoice_date;
    protected DateInput due_date;
    protected DateInput pay_date;
    protected InputField batch_id;
    protected InputField payment_terms;
    protected InputField invoice_number;
    protected InputField approved;
    protected NumberInput invoice_amt;
    protected NumberInput freight_amt;
    protected NumberInput freight_amt_by_po;
    protected NumberInput tax_amt;
    protected NumberInput deduct_amt;
    protected NumberInput disc_amt;
    protected NumberInput payment_amt;
    protected NumberInput totals_po;
    protected NumberInput totals_gl;
    protected NumberInput totals_diff;
    protected ECheckBoxMenuItem quick_mode;
    private boolean recon_mode;
    private boolean editPayable;
    private boolean payableCanceled;
    private ELabel tableStatus = new ELabel("lbl_TableStatus");
    private EclipseTable po_table;
    private EclipseTable open_table;
    protected EclipseTable gl_table;
    protected DataValidation po_validation;
    protected EclipseTabbedPane tabs;
    private boolean full_mode;
    private Hashtable<String, EDynArray> full_table = new Hashtable<>();
    private Component[] input_array;
    private boolean enabledTabs = false;
    private InputField paymentType;
    private DateInput paidOn;
    private EclipseCheckBox paidChk;
    protected InputField apBatchId;
    private boolean editClosedPeriodHeader = false;
    private volatile boolean blockOnLedDetail = false;
    private Thread nonblockingThread = null;
    private final Object blockLock = new Object();
    private boolean postBranchChanged = false;
    private Object poDataLock = new Object();
    private int openOrdersStatusLevel = 0;
    private static final String CLASS_NAME = APEntry.class.getName();
    protected static final Logger LOGGER = Logger.getLogger(APEntry.CLASS_NAME);
    private Object lock = new Object();
    private boolean initPO = false;

    /**
     * Calls JAVA.UPDATE.AP.ENTRY and refreshes the host data, the tables and the field states
     * with the values it returns.
     *
     * @param upd_value value of the changed field
     * @param upd_field number of the changed field
     * @param pass_data whether the table data is sent to the host
     * @param set_view whether the tab to show is chosen from the returned data
     * @return boolean value indicating operation succeeded.
     */
    private boolean updateImpl(String upd_value, int upd_field, boolean pass_data, boolean set_view)
    {
        EclipseSubroutine subr;
        boolean ok = true;
        boolean skipSomeUpdates;

        // The flag is read once under blockLock so the whole update sees one value. Another thread
        // may clear it during the host call. When it was set, table refreshes are skipped unless
        // the update is for field 26.
        synchronized(blockLock) {
            skipSomeUpdates = blockOnLedDetail;
        }

        try {
            subr = new EclipseSubroutine("JAVA.UPDATE.AP.ENTRY", 19, getSessionID(), true);
            subr.setParentPane(this);
            UvSubroutineListener listener = new SubroutineListener(this);
            subr.setUvSubroutineListener(listener);
            EDynArray vars = createVars();
            String origBranch = vars.get(1).toString();

            subr.setArg(0, ap_id);
            subr.setArg(1, "" + upd_field);
            subr.setArg(2, upd_value);
            subr.setArg(3, ap_led);
            subr.setArg(4, ap_ar);

            if (null != this.glBranchInfo) {
                subr.setArg(17, this.glBranchInfo.raise(1));
            }

            if (freight_mode) {
                host_data.set(11, "1");
            }

            if (pass_data) {
                host_data.set(9, Tools.lower(this.getBOL_IDS_Impl()));
                host_data.set(28, Tools.lower(this.getPO_IDS_Impl()));
                host_data.set(32, Tools.lower(this.getOPEN_IDS_Impl()));

                subr.setArg(9, this.getPODataImpl());
                subr.setArg(10, this.getGLData());
                subr.setArg(16, this.getOpenData());
            }

            if (editClosedPeriodHeader) {
                host_data.set(33, "1");
            }

            subr.setArg(7, host_data.getRec().toString());
            subr.setArg(8, vars.toString());
            subr.setArg(13, recon_mode);

            subr.call();

            // Fields 10 and 8 mark the posting branch as changed. This is recorded right after the
            // call, before any error or abort handling, so the flag is set even when the update
            // later fails.
            if ((upd_field == 10) || (upd_field == 8)) {
                postBranchChanged = true;
            }

            // For fields 2 and 3 the host returns messages in argument 2. Attribute 1 is the
            // disable-reenter flag, so it is read and deleted before the remaining non-empty lines
            // are shown one by one.
            if (upd_field == 2 || upd_field == 3) {
                EDynArray messages = new EDynArray(subr.getArg(2));
                disable_reenter = Tools.uniBoolean(messages.get(1));
                messages.delete(1);
                int ct = messages.dcount();

                for (int j = 1; j <= ct; j++) {
                    if (!messages.get(j).equals("")) {
                        showMessage(messages.get(j).toString());
                    }
                }
            }

            // setHasImages may change the quick mode menu item, so its selection is saved first
            // and restored afterwards.
            if (!hasImagesAttached()) {
                boolean quickModeSet = quick_mode.isSelected();
                setHasImages(Tools.uniBoolean(subr.getArg(15)));
                quick_mode.setSelected(quickModeSet);
            }

            // Record update.
            ap_id = subr.getArg(0);
            ap_led.setValue(subr.getArg(3));
            ap_ar.setValue(subr.getArg(4));
            host_data.setRec(new EDynArray(subr.getArg(7)));
            vars.setValue(subr.getArg(8));
            enabledTabs = vars.get(26).toBoolean();

            String err_msg = subr.getArg(5);
            boolean abort = Tools.uniBoolean(subr.getArg(6));
            EDynArray ap_addls = new EDynArray(subr.getArg(18));
            // An "OPEN.JM" entry in the additional data holds a key=value pair. Everything after
            // the first '=' is taken as the address and opened in a browser. It also suppresses
            // the error dialog and the abort.
            FieldKey openWebpageParam = ap_addls.findString("OPEN.JM");

            if (openWebpageParam != null) {

                    // Application would like to open web browser instead of showing error message.

                String webUrl = ap_addls.toString(openWebpageParam);
                webUrl = webUrl.substring(webUrl.indexOf('=') + 1);
                WebUtil.startBrowser(this, webUrl);
            }

            if (!err_msg.equals("")) {
                // A browser request always clears abort, so an error that comes with OPEN.JM never
                // closes or resets the entry.
                abort = (openWebpageParam != null) ? false : abort;

                if (openWebpageParam == null) {

                        // No application request override. Normal error handling.

                    if (upd_field > 0) {
                        // Fields 10 through 27 belong to the line-item tables, so focus goes to
                        // whichever table tab is showing. Other field numbers index input_array
                        // directly, so upd_field must stay within that array's bounds.
                        if (upd_field > 9 && upd_field < 28) {
                            if (tabs.getSelectedIndex() == 0) {
                                blockOnLedDetail();
                                po_table.requestFocus();
                            } else {
                                blockOnLedDetail();
                                gl_table.requestFocus();
                            }
                        } else if (input_array[upd_field] != null) {
                            input_array[upd_field].requestFocus();
                        }
                    }

                    EclipseOptionPane.showErrorMessage("Update Error", this, err_msg);
                    ok = false;

                    // This particular error switches to the G/L tab and returns at once. That
                    // skips the abort handling and every refresh below.
                    if (err_msg.startsWith("All G/L Branches are required")) {
                        tabs.setSelectedIndex(1);
                        gl_table.requestFocus();
                        return false;
                    }
                }
            } else if ((upd_field == 20) || (upd_field == 23)) {
                changed = false;
                new_order = false;
            }

            // On abort the entry is closed when it was opened from a passed id, unless the field
            // is 19. Field 19 only returns. Field 20 is never treated as an abort.
            if (abort && (upd_field != 20)) {
                if (upd_field == 19 || ((passed_id != null) && !passed_id.equals(""))) {
                    if ((upd_field != 19)) {
                        invoice_date.resetIDFieldState();
                        branch.resetIDFieldState();
                        closeWindow();
                    }

                    return false;
                }

                // For fields 3 and 29, an abort releases any thread waiting in blockOnLedDetail
                // and resets the vendor's PO-ledger flags.
                if (upd_field == 3 || upd_field == 29) {
                    synchronized(blockLock) {
                        blockOnLedDetail = false;
                        nonblockingThread = null;
                        blockLock.notifyAll();
                    }

                    get_vendor.needPOLeds = false;
                    get_vendor.havePOLeds = false;
                    get_vendor.po_leds.equals("");
                    tableStatus.setText("");
                }

                disable_reenter = true;
                nextItem(false);
                return false;
            }

            // Fields 21, 22 and 23 finish by releasing the session id and skip all screen
            // refreshes.
            if ((upd_field == 22) || (upd_field == 21) || (upd_field == 23)) {
                sid.release();
                return true;
            }

            // From here on tmp_vars and vars refer to the same object. Both hold the values
            // returned by the host.
            EDynArray tmp_vars = vars;

            setVendorInfo();
            order_label.setText(ap_id);
            StaticDataManager.setData("PAYABLE.LAST.ID", ap_id, true, false);
            setActiveID("ORDER_ID", Tools.field(ap_id, ".", 1));
            setCurrency();

            // Field 26 is a PO refresh. It leaves the header vars, the totals-based freight clear
            // and the branch selection untouched.
            if (upd_field != 26) {
                applyVars(tmp_vars, upd_field);
            }

            totals_po.setValue("");
            totals_gl.setValue("");
            totals_diff.setValue("");

            // When the host returns no PO and no G/L data, the tables are left as they are. For
            // fields other than 2 and 3, the G/L tab is shown if set_view is true. Fields 15, 24
            // and 26 always reach updateTables unless updates are blocked.
            if (("".equals(subr.getArg(9))) && ("".equals(subr.getArg(10))) && (upd_field != 15)
                && (upd_field != 24) && (upd_field != 26)) {
                if ((upd_field != 2) && (upd_field != 3) && ("".equals(subr.getArg(9)))
                        && ("".equals(subr.getArg(10))) && set_view) {
                    tabs.setSelectedIndex(1);
                }
            } else {
                if (!skipSomeUpdates || upd_field == 26) {
                    updateTables(upd_field, subr, set_view);
                }
            }

            updateTotals();

            if (upd_field != 26) {
                // For field 10, attribute 29 of the record is cleared when the PO total is zero
                // and attribute 1 is set.
                if ((upd_field == 10) && ((Tools.uniDouble(totals_po.getID()) == 0) &&
                            host_data.get(1).toBoolean()) &&
                            !host_data.get(29).toString().isEmpty()) {
                    host_data.set(29, "");
                }

                // The branch field is reset only when the host changed the branch that was sent.
                // This avoids firing change events for an unchanged value.
                if (!tmp_vars.toString(1).equals(origBranch)) {
                    branch.setSelectedBranches(tmp_vars.get(1));
                }
            }

            // jm_update is latched once. It stays true after a job number exists and the PO/G/L
            // difference is zero.
            if (!jm_update) {
                String ap_job_num = getJobNum(ap_led.get(83, 1).toString());

                if (!"".equals(ap_job_num) && (Tools.uniDouble(totals_diff.getID()) == 0)) {
                    jm_update = true;
                }
            }

            // The closed-period flag only applies to the update just sent. It is cleared here and
            // may be set again below.
            editClosedPeriodHeader = false;

            // Without an invoice date only that date may be edited. All other header inputs stay
            // locked until it is entered.
            if (invoice_date.getEclipseDate().equals("")) {
                invoice_date.setEditable(true);
                invoice_date.requestFocus();
                due_date.setEditable(false);
                pay_date.setEditable(false);
                batch_id.setEditable(false);
                payment_terms.setEditable(false);
                invoice_amt.setEditable(false);
                freight_amt.setEditable(false);
                tax_amt.setEditable(false);
                invoice_number.setEditable(false);
                approved.setEditable(false);
                disc_amt.setEditable(false);
                paymentType.setEditable(false);
                paidChk.setEnabled(false);
                paidOn.setEditable(false);
                apBatchId.setEditable(false);
                freight_amt_by_po.setEditable(false);
            } else if ((init_po_id == null) || "".equals(init_po_id) && !invoice_date.getEclipseDate().equals("")) {
                boolean viewOnly = host_data.get(17).toBoolean();

                // An AP.ALLOWED level below 2 forces view-only, whatever the record says.
                if (Authorization.getLevel("AP.ALLOWED") < 2) {
                    viewOnly = true;
                }

                setViewOnly(viewOnly);

                if (host_data.get(10).toBoolean() && pay_date.isVisible()) {
                    // A "X" in ledger attribute 6 marks the payable as canceled. Once set,
                    // payableCanceled is never cleared in this method.
                    if (ap_led.get(6, 1).equals("X")) {
                        payableCanceled = true;
                    }

                    if (!payableCanceled) {
                        pay_date.setEditable(false);

                        if (Authorization.getLevel("AP.ALLOWED") >= 2) {
                            pay_date.setEditable(true);
                            pay_date.requestFocus();
                        }

                        editPayable = true;

                        // A paid payable whose AR attribute 21 value 4 starts with "D" and has a
                        // zero 8/2 amount is not editable unless control record AP.ENTRY.EDIT.PAID
                        // is "1".
                        if (ap_ar.get(8, 2).toInt() == 0 && ap_ar.get(21, 4).toString().startsWith("D") &&
                                    !Tools.readControlRecord("AP.ENTRY.EDIT.PAID").toString().equals("1")) {
                            editPayable = false;
                        }

                        // Closed-period editing needs an editable payable, the
                        // AP.EDIT.CLOSED.PERIOD key and AP.ALLOWED level 2 or more. It unlocks
                        // only the dates, terms, invoice number and AP batch.
                        editClosedPeriodHeader = editPayable &&
                            Authorization.checkKey("AP.EDIT.CLOSED.PERIOD") &&
                            (Authorization.getLevel("AP.ALLOWED") >= 2);

                        if (editClosedPeriodHeader) {
                            invoice_date.setEditable(true);
                            due_date.setEditable(true);
                            batch_id.setEditable(false);
                            payment_terms.setEditable(true);
                            invoice_number.setEditable(true);
                            disc_amt.setEditable(false);
                            branch.setEditable(false);
                            post_date.setEditable(false);
                            approved.setEditable(false);
                            invoice_amt.setEditable(false);
                            freight_amt.setEditable(false);
                            tax_amt.setEditable(false);
                            deduct_amt.setEditable(false);
                            payment_amt.setEditable(false);
                            paidOn.setEditable(false);
                            paymentType.setEditable(false);
                            paidChk.setEnabled(false);
                            apBatchId.setEditable(true);
                            po_table.setEnabled(enabledTabs);
                            open_table.setEnabled(enabledTabs);
                            gl_table.setEnabled(enabledTabs);
                            gl_table.setFocusable(false);
                            freight_amt_by_po.setEditable(false);
                        }
                    }
                }
            }

            setCurrencyEnabled();
            setCancelEnabled();
            setStatusLabel();

            setDebitMemoEnabled();
            st_address.setEditButtonEnable(isVendorEditAllowed());

            // PO validation is rebuilt in the background for fields 13, 15 and 26. Fields 13 and
            // 26 do this only while the validation list is empty. Field 15 always does. It never
            // runs when the entry is view-only.
            if (((upd_field == 13) || (upd_field == 15) || (upd_field == 26)) &&
                        (po_validation.getIDList().toString().equals("") || (upd_field == 15)) &&
                        !isViewOnly()) {
                getTaskManager().submitAsynchronousTask(new Runnable() {
                        @Override
                        public void run() {
                            blockOnLedDetail();

                            // Taking the lock keeps two background tasks from rebuilding the
                            // validation list at the same time.
                            synchronized(lock) {
                                setPOValidation();
                            }
                        }
                    });
            }

            if (tmp_vars.toString(21).length() > 0) {
                showPOInternalNotes(tmp_vars.get(21).raise(1));
            }
        } catch (SessionException e) {
            String msg = "Error encountered while calling JAVA.UPDATE.AP.ENTRY.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            // A session failure closes the window. ok stays true in this case.
            closeWindow(false);
        } //end try

        // Only an update for field 26 made while initPO is set wakes a waiter on invoice_date.
        // This runs after the try block, so the waiter is woken even when the host call threw a
        // SessionException. The early returns inside the try skip it, however.
        if (initPO && (upd_field == 26)) {
            // Wake up a thread waiting for this update to finish.
            synchronized(invoice_date) {
                invoice_date.notify();
            }
        }

        return ok;
    }

    /**
     * Vendor edits are refused once the entry is view-only, an approval override holds a true
     * value, it is paid, or any PO line has attribute 8 set.
     */
    protected boolean isVendorEditAllowed() {

        if (!editVendor) {
            return false;
        }

        if (this.isViewOnly()) {
            return false;
        }

        if (approved.isOverriden() && Tools.uniBoolean(approved.getID())) {

            // Lock entry if approved has been overriden and has a value.
            return false;
        }

        if (this.paidChk.isSelected()) {
            return false;
        }

        int rowCT = po_table.getRowCount();

        for (int line = 1; line <= rowCT; line++) {
            if (getPOData().get(line, 8).toBoolean()) {
                return false;
            }
        }

        return true;
    }

    private void updateTables(int upd_field, EclipseSubroutine subr, boolean set_view)
    {
        EDynArray po_data;
        EDynArray gl_data;
        EDynArray po_ids;

        synchronized(poDataLock) {
            // Field 26 is treated as field 2 for a new entry and as field 3 otherwise. This
            // decides whether the full-mode snapshot below is taken.
            if (upd_field == 26) {
                if (new_order) {
                    upd_field = 2;
                } else {
                    upd_field = 3;
                }
            }

            po_data = new EDynArray(subr.getArg(9));
            gl_data = new EDynArray(subr.getArg(10));
            EDynArray frt_dist = new EDynArray(subr.getArg(11));
            EDynArray date_data = new EDynArray(subr.getArg(12));
            EDynArray open_data = new EDynArray(subr.getArg(16));
            po_ids = new EDynArray(Tools.raise(host_data.get(28)));
            EDynArray bol_ids = new EDynArray(Tools.raise(host_data.get(9)));
            EDynArray open_ids = new EDynArray(Tools.raise(host_data.get(32)));

            // The unfiltered PO data is kept in full_table so that turning quick mode off can
            // restore every line. Field 15 only loads this snapshot and leaves the other tables
            // unchanged.
            if ((((upd_field == 3) || (upd_field == 2)) && !recon_mode)
                        || (upd_field == 15)) {
                full_mode = true;
                full_table.put("PO_DATA", po_data);
                full_table.put("PO_IDS", po_ids);
                full_table.put("BOL_IDS", bol_ids);
                full_table.put("frt_dist", frt_dist);
                full_table.put("date_data", date_data);
            }

            if (upd_field != 15) {
                setTableData(po_data, po_ids, bol_ids, frt_dist, date_data, gl_data, open_data, open_ids);

                if (quick_mode.isSelected() && !recon_mode) {
                    toggleQuickMode(true);
                }
            } else {
                setFullModeData(po_data, po_ids, bol_ids, frt_dist, date_data);
            }
        }

        if (set_view) {
            // Set the view if the caller asked for it.

            // If any po items applied to ap header then go to the po tab by default.
            boolean has_gl_items = gl_data.dcount() > 0;
            boolean no_pos_applied = true;

            if (has_gl_items) {
                for (int i = 1; i <= po_data.dcount(); i++) {
                    if (po_data.toBoolean(i, 8)) {
                        no_pos_applied = false;
                        break;
                    }
                }
            }

            // The G/L tab is chosen when there are G/L lines and no applied PO line, or when there
            // are no PO ids at all. Otherwise the PO tab is chosen.
            if ((has_gl_items && no_pos_applied) || (po_ids.dcount(1) < 1)) {
                // set to the G/L tab if G/L line items exist and no PO items were applied or if there are no PO items.
                tabs.setSelectedIndex(1);
            } else {
                // set to the PO tab
                tabs.setSelectedIndex(0);
            }

            // While openOrdersStatusLevel is 1 or 2, the open orders tab overrides the choice and
            // the level goes up by one. After two such views this check stops applying.
            if((openOrdersStatusLevel > 0) && (openOrdersStatusLevel < 3)) {
                tabs.setSelectedIndex(2);
                open_table.requestFocusInWindow();
                openOrdersStatusLevel++;
            }
        }
    }

    /**
     * Includes the selected PO item through AP.ENTRY.ADD.QUICK and refreshes the PO table.
     */
    protected void addLineItem(String po_item)
    {
        blockOnLedDetail();

        EDynArray po_data = getPOData();
        EDynArray po_ids = getPO_IDS().lower(1);
        EDynArray bol_ids = getBOL_IDS().lower(1);
        // If the item is not among the PO ids, nothing is sent to the host.
        int pos = Tools.locate(po_item, po_ids, 1, 0);

        if (pos < 1) {
            return;
        }

        EclipseSubroutine sub = new EclipseSubroutine("AP.ENTRY.ADD.QUICK", 10);
        sub.setArg(0, po_data);
        sub.setArg(1, ap_id);
        sub.setArg(3, po_ids);
        sub.setArg(4, bol_ids);
        sub.setArg(5, pos);
        sub.setArg(6, this.freight_mode);
        sub.setArg(7, host_data.get(19));
        sub.setArg(8, host_data.get(18));

        try {
            sub.call();
            String err_msg = sub.getArg(9);

            if (!err_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("Add item Error", this, err_msg);
                return;
            }

            po_data.setValue(sub.getArg(0));
            po_ids.setValue(Tools.raise(sub.getArg(3)));
            bol_ids.setValue(Tools.raise(sub.getArg(4)));
            setPOTableData(po_data, po_ids, bol_ids, null, null);

            // Table rows count from 0 but toggleLine takes a 1-based line, hence i + 1.
            for (int i = 0; i < po_table.getRowCount(); i++) {
                if (po_table.getIDValueAt(i, 1).equals(po_item)) {
                    toggleLine(i + 1);
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Switches the PO table between showing only the applied lines (quick mode) and showing all lines.
     */
    protected void toggleQuickMode(boolean qm)
    {
        blockOnLedDetail();

        // This range goes up to 3, one level more than in updateTables.
        if ((openOrdersStatusLevel > 0) && (openOrdersStatusLevel <= 3)) {
            tabs.setSelectedIndex(2);
            open_table.requestFocusInWindow();
            openOrdersStatusLevel++;
        } else {
            tabs.setSelectedIndex(0);
        }

        if (qm) {//Quick Mode On
            EDynArray po_data = new EDynArray();
            EDynArray po_ids = getPO_IDS();
            EDynArray bol_ids = getBOL_IDS();
            EDynArray temp_ids = new EDynArray();
            EDynArray temp_bols = new EDynArray();
            int index = 1;

            // Column 7 marks applied rows. Only these are kept, and their data is renumbered from
            // 1.
            for ( int i = 0; i < po_table.getRowCount(); i++ ) {
                if (Tools.uniBoolean(po_table.getIDValueAt(i, 7))) {
                    po_data.set(index, po_table.getAdditionalData("PO_DATA", i));
                    temp_ids.set(index, po_table.getAdditionalData("PO_IDS", i));
                    temp_bols.set(index, po_table.getAdditionalData("BOL_IDS", i));
                    index++;
                }
            }

            //Add po ids that are not in the list, with their bol ids.
            int ct = po_ids.dcount();

            // PO ids with no applied row are still appended with their BOL ids, so they remain
            // selectable in quick mode.
            for (int i = 1; i <= ct; i++ ) {
                int pos = Tools.locate(po_ids.toString(i), temp_ids, 0);

                if (pos < 1) {
                    temp_ids.set(-1, po_ids.toString(i));
                    temp_bols.set(-1, bol_ids.toString(i));
                }
            }

            //Set data in table
            setPOTableData(po_data, temp_ids, temp_bols, null, null);
        } else {//Quick Mode Off - Update full mode data with whatever changes may have been made
            // Without a full snapshot, field 15 asks the host for all lines. Otherwise, edited
            // rows are merged back by matching the trimmed value of attribute 18.
            if (!full_mode) {
                update("", 15, true);
            } else {
                EDynArray full_data = full_table.get("PO_DATA");
                EDynArray full_ids = full_table.get("PO_IDS");
                EDynArray full_bols = full_table.get("BOL_IDS");
                EDynArray po_data = po_table.getAdditionalData("PO_DATA");
                EDynArray po_ids = po_table.getAdditionalData("PO_IDS");
                EDynArray bol_ids = po_table.getAdditionalData("BOL_IDS");
                int ct = po_data.dcount();
                int fct = full_data.dcount();

                for (int i = 1; i <= fct; i++) {
                    for (int k = 1; k <= ct; k++) {
                        if (po_data.toString(k, 18).trim().equals(full_data.toString(i, 18).trim())) {
                            full_data.set(i, po_data.get(k));
                            full_ids.set(i, po_ids.get(k));
                            full_bols.set(i, bol_ids.get(k));
                            break;
                        }
                    }
                }

                //Set new data
                setPOTableData(full_data, full_ids, full_bols, null, null);
            }
        }
    }

    /**
     * This class is used to listen for required messages which must be answered with "Yes" or "No".
     */
    private class SubroutineListener implements UvSubroutineListener {
        private ContentPane contentPane;

        public SubroutineListener(ContentPane cp) {
            contentPane = cp;
        }

        @Override
        public String onMessage(String message) {
            return getResponse(message);
        }

        private String getResponse(String prompt)
        {
            String[] options = new String[] { "Yes", "No" };
            char[] mnemonics = new char[] { 'Y', 'N' };
            int ans = EclipseOptionPane.showOptionDialog("ap_entry_resp", contentPane, prompt, APEntry.this.getTitle(),
                    2, options, mnemonics, 0);

            // The host expects "1" for Yes. No and a closed dialog both return "0".
            return (ans == 0) ? "1" : "0";
        }
    }
}
