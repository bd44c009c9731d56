package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Entity;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.EntityAddressPanel;
import com.obnedor.orderentry.lot.APEntryLotItemStatus;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableFocusState;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeListener;
import javax.swing.JMenuItem;

public class APEntry extends ContentPane
        implements TableInputChangeListener, TableRowListener,
        InputChangeListener, TableViewChangeListener, MessageListener, EclipseDataListener {

    protected boolean changed;
    protected boolean GenVdrEditOk;
    protected boolean freight_mode;
    protected boolean lotProcessed = false;
    protected String ap_id;
    protected String apply_po_id;
    protected String po_id;
    protected String initlotamount;

    protected APInfo host_data;
    protected EDynArray ap_led;
    protected EDynArray ap_ar;

    protected ELabel currency_label;
    protected ELabel jmorder_label;


    protected Entity bt_entity;
    protected APEntryEditAddressPanel bt_address;
    protected Entity st_entity;
    protected EntityAddressPanel st_address;


    protected String last_bt = "";
    protected String last_st = "";


    protected InputField approved;

    protected NumberInput freight_amt;
    protected ECheckBoxMenuItem quick_mode;

    protected boolean is_recurring = false;

    protected EclipseTabbedPane tabs;
    protected JMenuItem change_remit_to;

    private EclipseTableColumn poColumn;
    private EclipseTableColumn appColumn;
    private EclipseTableColumn frtColumn;

    private EclipseTable po_table;
    private EclipseTable open_table;
    protected EclipseTable gl_table;

    public static EDynArray BASE_CURRENCY = null;
    public static final EDynArray NO = new EDynArray("0\u00feNo");

    /**
     * Merges the PO table's current rows into the full-mode data, after removing rows with no PO
     * id, then reloads the table. The full_* arguments are changed in place.
     */
    private void setFullModeData(EDynArray full_data, EDynArray full_ids, EDynArray full_bols, EDynArray frt_dist, EDynArray date_data) {

        // Called before the PO table's additional data is read and rewritten.
        blockOnLedDetail();

        EDynArray po_data = po_table.getAdditionalData("PO_DATA");
        EDynArray po_ids = po_table.getAdditionalData("PO_IDS");
        EDynArray bol_ids = po_table.getAdditionalData("BOL_IDS");
        EDynArray frt_data = po_table.getAdditionalData("frt_dist");
        EDynArray ddata = po_table.getAdditionalData("date_data");

        // drop rows that have no PO id
        int ct = po_data.dcount();
        // Walk backwards so deleting row j does not shift the rows still to be checked; the five
        // parallel arrays are deleted together so they stay aligned by row.
        for (int j = ct; j >= 1; j--) {
            if (po_ids.toString(j).equals("")) {
                po_data.delete(j);
                po_ids.delete(j);
                bol_ids.delete(j);
                frt_data.delete(j);
                ddata.delete(j);
            }
        }

        // carry the current row data over into the matching full-mode rows
        ct = po_data.dcount();
        int fct = full_data.dcount();
        for (int i = 1; i <= fct; i++) {
            for (int k = 1; k <= ct; k++) {
                // Rows are matched on attribute 18 after trimming both sides; the first match
                // wins, and full-mode rows with no match keep their own values.
                if (po_data.toString(k, 18).trim().equals(full_data.toString(i, 18).trim())) {
                    // Whole rows are copied by position, so the five full-mode arrays must share
                    // row order with the PO table arrays.
                    full_data.set(i, po_data.get(k));
                    full_ids.set(i, po_ids.get(k));
                    full_bols.set(i, bol_ids.get(k));
                    frt_dist.set(i, frt_data.get(k));
                    date_data.set(i, ddata.get(k));
                    break;
                }
            }
        }

        // The merged full-mode arrays become the table's new data and its additional data.
        setPOTableData(full_data, full_ids, full_bols, frt_dist, date_data);
    }

    /**
     * Rebuilds the PO table from po_data without touching the GL or open tables. A null frt_dist
     * selects the smaller key set, so frt_dist and date_data are not stored then.
     */
    private void setPOTableData(EDynArray po_data, EDynArray po_ids, EDynArray bol_ids, EDynArray frt_dist, EDynArray date_data) {
        EDynArray po_tbl_data = new EDynArray();
        EDynArray rebatePos = new EDynArray();
        EDynArray spjPos = new EDynArray();
        EDynArray dtsPos = new EDynArray();
        String freight_total;
        String po_total;

        int ct = po_data.dcount();
        for (int i = 1; i <= ct; i++) {
            po_tbl_data.set(i, 1, po_data.get(i, 1));
            po_tbl_data.set(i, 2, 2, po_data.get(i, 2).toString().trim());
            // Column 2 holds two values: value 1 is attribute 18 and value 2 is the trimmed
            // attribute 2.
            po_tbl_data.set(i, 2, 1, po_data.get(i, 18).toString().trim());
            po_tbl_data.set(i, 3, po_data.get(i, 3));
            // Attribute 15 displays as "No" when empty or "0" and as "Yes" when it is "1" or a
            // positive number; any other text is shown as it is.
            if (po_data.toString(i, 15).equals("0") || po_data.toString(i, 15).equals(""))
                po_tbl_data.set(i, 4, "No");
            else if (po_data.toString(i, 15).equals("1") || po_data.toInt(i, 15) > 0)
                po_tbl_data.set(i, 4, "Yes");
            else
                po_tbl_data.set(i, 4, po_data.toString(i, 15));
            freight_total = po_data.get(i, 5).toString();
            // A numeric total goes into column 5 as a single value. Any other text is written to
            // both value 1 and value 2 of that column.
            if (Tools.isNumeric(freight_total)) {
                po_tbl_data.set(i, 5, freight_total);
            } else {
                po_tbl_data.set(i, 5, 1, freight_total);
                po_tbl_data.set(i, 5, 2, freight_total);
            }
            po_total = po_data.get(i, 6).toString();
            if (Tools.isNumeric(po_total)) {
                po_tbl_data.set(i, 6, po_total);
            } else {
                po_tbl_data.set(i, 6, 1, po_total);
                po_tbl_data.set(i, 6, 2, po_total);
            }
            po_tbl_data.set(i, 7, po_data.get(i, 7));
            po_tbl_data.set(i, 8, po_data.get(i, 8));
            po_tbl_data.set(i, 9, po_data.get(i, 17));
            po_tbl_data.set(i, 10, po_data.get(i, 18));

            // Rows with flag "1" in attributes 25, 26 or 27 are recorded by row number in the
            // rebate, SPJ or DTS lists, keyed to the row's attribute 2.
            if (po_data.get(i, 25).equals("1")) {
                rebatePos.set(i, po_data.get(i, 2));
            }
            if (po_data.get(i, 26).equals("1")) {
                spjPos.set(i, po_data.get(i, 2));
            }
            if (po_data.get(i, 27).equals("1")) {
                dtsPos.set(i, po_data.get(i, 2));
            }

        }

        // The focus state is saved before setData and restored after it so the user's cell
        // position survives the reload.
        TableFocusState state = po_table.getFocusState();

        if (frt_dist == null) {
            Object[] keys =
                    {
                            "PO_DATA",
                            "PO_IDS",
                            "BOL_IDS",
                            "REBATE_POS",
                            "SPJ_POS",
                            "DTS_POS"
                    };
            Object[] data =
                    {
                            po_data,
                            po_ids,
                            bol_ids,
                            rebatePos,
                            spjPos,
                            dtsPos
                    };
            po_table.setData(po_tbl_data, true, keys, data);
        } else {
            Object[] keys =
                    {
                            "PO_DATA",
                            "PO_IDS",
                            "BOL_IDS",
                            "frt_dist",
                            "date_data",
                            "REBATE_POS",
                            "SPJ_POS",
                            "DTS_POS"
                    };
            Object[] data =
                    {
                            po_data,
                            po_ids,
                            bol_ids,
                            frt_dist,
                            date_data,
                            rebatePos,
                            spjPos,
                            dtsPos
                    };
            po_table.setData(po_tbl_data, true, keys, data);
        }

        po_table.setFocusState(state);
    }

    /**
     * Quick mode counts only while the first tab is showing, even if the menu item is checked.
     */
    protected boolean quickMode() {
        return quick_mode.isSelected() && tabs.getSelectedIndex() == 0;
    }

    /**
     * Loads the PO, GL and open tables in one pass. gl_data and open_data may be null, and their
     * tables are then left as they are. The keys array is shared with the open table, so its
     * entries must stay in the same order as both data arrays.
     */
    protected void setTableData(EDynArray po_data, EDynArray po_ids, EDynArray bol_ids, EDynArray frt_dist, EDynArray date_data, EDynArray gl_data, EDynArray open_data, EDynArray open_ids) {
        int ct = po_data.dcount();
        EDynArray po_tbl_data = new EDynArray();
        EDynArray rebatePos = new EDynArray();
        EDynArray spjPos = new EDynArray();
        EDynArray dtsPos = new EDynArray();
        String freight_total;
        String po_total;
        // Cleared on each load. It is set again only if a row matches po_id, and the last matching
        // row wins.
        initlotamount = null;

        for (int i = 1; i <= ct; i++) {
            po_tbl_data.set(i, 1, po_data.get(i, 1));
            po_tbl_data.set(i, 2, po_data.get(i, 2));
            po_tbl_data.set(i, 3, po_data.get(i, 3));
            if (po_data.toString(i, 15).equals("0") || po_data.toString(i, 15).equals(""))
                po_tbl_data.set(i, 4, "No");
            else if (po_data.toString(i, 15).equals("1") || po_data.toInt(i, 15) > 0)
                po_tbl_data.set(i, 4, "Yes");
            else
                po_tbl_data.set(i, 4, po_data.toString(i, 15));
            freight_total = po_data.get(i, 5).toString();
            if (Tools.isNumeric(freight_total)) {
                po_tbl_data.set(i, 5, freight_total);
            } else {
                po_tbl_data.set(i, 5, 1, freight_total);
                po_tbl_data.set(i, 5, 2, freight_total);
            }
            po_total = po_data.get(i, 6).toString();
            if (Tools.isNumeric(po_total)) {
                po_tbl_data.set(i, 6, po_total);
            } else {
                po_tbl_data.set(i, 6, 1, po_total);
                po_tbl_data.set(i, 6, 2, po_total);
            }
            po_tbl_data.set(i, 7, po_data.get(i, 7));
            String ipo_value = po_data.get(i, 2).toString().trim();
            // The row whose trimmed attribute 2 equals po_id is forced to applied ("1") and its
            // total is kept as the starting lot amount.
            if (ipo_value.equals(po_id)) {
                po_tbl_data.set(i, 8, "1");
                initlotamount = "" + po_total;
            } else
                po_tbl_data.set(i, 8, po_data.get(i, 8));
            po_tbl_data.set(i, 9, po_data.get(i, 17));
            po_tbl_data.set(i, 10, po_data.get(i, 18));

            if (po_data.get(i, 25).equals("1")) {
                rebatePos.set(i, po_data.get(i, 2));
            }
            if (po_data.get(i, 26).equals("1")) {
                spjPos.set(i, po_data.get(i, 2));
            }
            if (po_data.get(i, 27).equals("1")) {
                dtsPos.set(i, po_data.get(i, 2));
            }

        }

        Object[] keys =
                {
                        "PO_DATA",
                        "PO_IDS",
                        "BOL_IDS",
                        "frt_dist",
                        "date_data",
                        "OPEN_DATA",
                        "OPEN_IDS",
                        "REBATE_POS",
                        "SPJ_POS",
                        "DTS_POS"
                };
        Object[] addl_data =
                {
                        po_data,
                        po_ids,
                        bol_ids,
                        frt_dist,
                        date_data,
                        open_data,
                        open_ids,
                        rebatePos,
                        spjPos,
                        dtsPos
                };
        TableFocusState state = po_table.getFocusState();
        po_table.setData(po_tbl_data, true, keys, addl_data);
        po_table.setFocusState(state);

        if (gl_data != null) {
            int gl_ct = gl_data.dcount();
            EDynArray gl_tbl_data = new EDynArray();


            for (int i = 1; i <= gl_ct; i++) {
                gl_tbl_data.set(i, 1, gl_data.get(i, 1));
                gl_tbl_data.set(i, 2, gl_data.get(i, 2));
                // GL attribute 4 fills both table columns 3 and 5, and attribute 3 goes to column
                // 4.
                gl_tbl_data.set(i, 3, gl_data.get(i, 4));
                gl_tbl_data.set(i, 4, gl_data.get(i, 3));
                gl_tbl_data.set(i, 5, gl_data.get(i, 4));

                //handle detail/ Note
                String detailNote = gl_data.get(i, 6).toString();
                gl_tbl_data.set(i, 6, detailNote);

                String gl_id = gl_data.toString(i, 2, 1);
                EDynArray subGLAllowed = gl_data.get(i, 8);
                // Caches each GL id's sub-ledger flag from attribute 8 for later sub-GL
                // validation.
                SubGLValidation.cacheSubledgerAllowedFlag(gl_id, subGLAllowed);

            }

            state = gl_table.getFocusState();

            gl_table.setData(gl_tbl_data, true, "GL_DATA", gl_data);
            gl_table.setFocusState(state);
            // Detail notes are also set as IDs on column index 4 only when the table does not have
            // exactly 4 columns.
            if (gl_table.getColumnCount() != 4) {
                for (int i = 1; i <= gl_ct; i++) {
                    String detailNote = gl_data.get(i, 6).toString();
                    if (!detailNote.equals(""))
                        gl_table.setIDValueAt(detailNote, i - 1, 4, true);
                    else {
                        gl_table.setIDValueAt("", i - 1, 4, true);
                    }
                }
            }

        }
        if (open_data != null) {
            int oct = open_data.dcount();
            EDynArray open_tbl_data = new EDynArray();
            EDynArray openRebatePos = new EDynArray();
            EDynArray openDtsPos = new EDynArray();
            for (int i = 1; i <= oct; i++) {
                open_tbl_data.set(i, 1, open_data.get(i, 1));
                // The open table shows only the part of attribute 2 before the first '.'.
                open_tbl_data.set(i, 2, Tools.field(open_data.get(i, 2), '.', 1));
                open_tbl_data.set(i, 3, open_data.get(i, 3));
                String open_total = open_data.get(i, 4).toString();
                if (Tools.isNumeric(open_total)) {
                    open_tbl_data.set(i, 4, open_total);
                } else {
                    open_tbl_data.set(i, 4, 1, open_total);
                    open_tbl_data.set(i, 4, 2, open_total);
                }

                //check if the PO was designated to get apply to, if so turn on the apply flag
                if (apply_po_id != null)
                    if (Tools.field(open_data.get(i, 2), ".", 1).equals(apply_po_id))
                        open_data.set(i, 5, 1);

                open_tbl_data.set(i, 5, open_data.get(i, 5));

                if (open_data.get(i, 6).equals("1")) {
                    openRebatePos.set(i, Tools.field(open_data.get(i, 2), '.', 1));
                }
                if (open_data.get(i, 7).equals("1")) {
                    openDtsPos.set(i, Tools.field(open_data.get(i, 2), '.', 1));
                }
            }
            Object[] open_addl_data =
                    {
                            po_data,
                            po_ids,
                            bol_ids,
                            frt_dist,
                            date_data,
                            open_data,
                            open_ids,
                            openRebatePos,
                            spjPos,
                            openDtsPos
                    };
            state = open_table.getFocusState();
            open_table.setData(open_tbl_data, true, keys, open_addl_data);
            open_table.setFocusState(state);

        }
    }

    protected boolean toggleLine(int line) {
        return toggleLines(new EDynArray("" + line));
    }

    /**
     * Rows are handled from last to first so lines.delete(j) does not shift the rows still to be
     * handled. Each entry of lines is a 1-based PO row; values 2 and 3 receive new ids from the
     * dialogs. Returns true without updating when no lines remain.
     */
    protected boolean toggleLines(EDynArray lines) {
        boolean ok = true;
        int ct = lines.dcount();
        String ret = "";
        for (int j = ct; j >= 1; j--) {
            int row = Tools.uniInt(lines.get(j));
            String po_num = getPO_IDS().get(row).toString();
            EDynArray po_data = getPOData();
            String po_data_num = po_data.get(row, 2).toString();
            // Applying means the row's attribute 8 is currently false, so this call turns it on.
            boolean applying = !po_data.get(row, 8).toBoolean();

            // A row with no PO number is dropped from the request and its applied cell is reset to
            // "0". Processing of that row continues below.
            if (po_num.equals("") || po_data_num.equals("")) {
                lines.delete(j);
                po_table.setValueAtAbsolute("0", row - 1, 7);
            }
            if (po_data_num.endsWith("DIR") && applying) {
                APDirects dir = new APDirects(po_num);
                dir.setFreightAmt(freight_amt.getID());

                // The directs dialog is modal, and only an "Update" result keeps the line.
                ret = EclipseWindowController.showDialog(this, dir, true);
                if (ret.equals("Update")) {
                    lines.set(j, 2, dir.getNewID());
                    lines.set(j, 3, dir.getNewGID());
                } else {
                    lines.delete(j);
                }

            } else if (applying) {
                int selGen = isLotItem(po_num);
                if (selGen > 0) {
                    try {
                        // When the second '.' field of the PO number is an integer, the lot dialog
                        // is skipped. lotProcessed is reset after each row so it does not carry
                        // over.
                        String invn = Tools.field(po_data_num, '.', 2);
                        Integer.parseInt(invn);
                        lotProcessed = true;
                    } catch (NumberFormatException e) {
                        //do nothing
                    }
                    if (!lotProcessed) {
                        APEntryLotItemStatus lotItem =
                                new APEntryLotItemStatus(po_num, selGen, ap_id);
                        lotItem.setFreightAmt(freight_amt.getID());

                        EclipseWindowController.showDialog(this, lotItem, true);
                        lines.set(j, 2, lotItem.getNewID());
                        lines.set(j, 3, lotItem.getNewGID());

                        if (lotItem.getMaterialDetailNeeded()) {
                            // Approval is forced to "No" and marked as overridden when the lot
                            // dialog reports that material detail is needed.
                            approved.setValue(NO);
                            approved.setOverriden(true);
                        }
                    }
                    lotProcessed = false;
                }
            }
        }

        if (lines.equals(""))
            return ok;

        changed = true;
        // Only reached when at least one line is left; it marks the entry as changed and sends the
        // update with code 10.
        ok = update(lines.toString(), 10, true);

        st_address.setEditButtonEnable(isVendorEditAllowed());

        String ap_job_num = getJobNum(ap_led.get(83, 1).toString());

        if (!"".equals(ap_job_num)) {
            jmorder_label.setText("Job Management: " + ap_job_num);
        } else {
            jmorder_label.setText("");
        }

        return ok;
    }

    /**
     * Returns the generation from OE.IS.LOT.ITEM when arg 2 is true, and -1 otherwise, including
     * when the call fails.
     */
    protected int isLotItem(String poNum) {
        int gen = -1;
        EclipseSubroutine sub = new EclipseSubroutine("OE.IS.LOT.ITEM", 4);
        sub.setArg(0, poNum);
        try {
            sub.call();
            if (Tools.uniBoolean(sub.getArg(2)))
                gen = Tools.uniInt(sub.getArg(1));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gen;
    }

    protected void setCurrency() {
        String currency = ap_led.get(92, 1, 1).toString();
        String rate = ap_led.get(92, 1, 2).toString();
        if (currency.equals("")) {
            // The base currency is read once and kept in a static, so it is shared by all
            // instances. A missing record becomes an empty array so it is not read again.
            if (BASE_CURRENCY == null) {
                BASE_CURRENCY = Tools.readControlRecord("BASE.CURRENCY");
                if (BASE_CURRENCY == null) BASE_CURRENCY = new EDynArray();
            }
            currency = BASE_CURRENCY.toString();
            currency_label.setText(currency);
        } else {
            // For a foreign currency the rate is shown through oconvMR with scale 4.
            currency_label.setText(currency + " - " + Tools.oconvMR(rate, 4));
        }
    }

    protected void setFreightMode(boolean freight_mode) {
        this.freight_mode = freight_mode;
        if (freight_mode) {
            if (poColumn != null)
                poColumn.setHeaderValue("Bill Of Lading");
            if (appColumn != null)
                appColumn.setHeaderValue("Selected");
            // The freight column is only hidden or shown when its visibility actually changes.
            if (frtColumn != null && frtColumn.isVisible())
                frtColumn.hide();
        } else {
            if (poColumn != null) {
                poColumn.setHeaderValue("PO#");
                poColumn.setEditable(true);
            }
            if (appColumn != null)
                appColumn.setHeaderValue("Applied");
            if (frtColumn != null && !frtColumn.isVisible())
                frtColumn.show();
        }
    }

    protected void setVendorInfo() {

        String bt_cn = ap_led.get(1, 1).toString();
        String st_cn = ap_led.get(5, 1).toString();

        // An empty bill-to or ship-to on the ledger falls back to host attributes 26 and 27.
        if (bt_cn.equals(""))
            bt_cn = host_data.get(26).toString();
        if (st_cn.equals(""))
            st_cn = host_data.get(27).toString();

        // The entities are rebuilt, and freight mode is taken again from the bill-to entity type,
        // only when a vendor number changes or an entity is still null.
        if (!bt_cn.equals(last_bt) || !st_cn.equals(last_st) ||
                bt_entity == null || st_entity == null) {

            bt_entity = new Entity(bt_cn);
            st_entity = new Entity(st_cn);
            last_bt = bt_cn;
            last_st = st_cn;

            freight_mode = Tools.uniBoolean(
                    bt_entity.getField(
                            Entity.ENTITY_TYPE)
                            .get(1, 8));

            setFreightMode(freight_mode);
        }

        bt_address.setBTAddress(bt_entity, bt_entity, ap_led, ap_ar, this);

        boolean gen_vdr = bt_entity.getField(Entity.GEN_VDR_FLAG).toBoolean();
        String ap_bal = ap_ar.get(8, 2).toString();

        dontLoadOpenOrdersInit = Tools.uniBoolean(bt_entity.getField(Entity.AP_LOAD_OPEN_ORDERS));

        if (!is_recurring) {
            // Change remit-to is offered only for a generic vendor with a nonzero balance when
            // editing is allowed, and is hidden in view-only mode. Recurring entries leave the
            // menu item as it is.
            if (GenVdrEditOk && gen_vdr && !ap_bal.equals("0")) {
                change_remit_to.setVisible(!isViewOnly());
                change_remit_to.setEnabled(!isViewOnly());
            } else {
                change_remit_to.setVisible(false);
                change_remit_to.setEnabled(false);
            }
        }

        int ct = ap_led.get(12).dcount(1);
        // Attribute 12 always gets at least one value, defaulting to "1".
        if (ct < 1)
            ap_led.set(12, 1, "1");

        st_address.setAddress(st_entity);
        setActiveID("ENTITY_ID", st_entity.getID());

        String title = "A/P Entry";
        if (ap_id != null && !ap_id.equals("")) {
            title = title + " - " + ap_id;
        }
        title = title + " - " + bt_entity.getField(Entity.NAME).get(1, 1);
        setTitle(title);

    }


    private volatile boolean blockOnLedDetail = false;
    private boolean dontLoadOpenOrdersInit = false;

}
