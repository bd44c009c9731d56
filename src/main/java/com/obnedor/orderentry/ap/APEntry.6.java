package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.messaging.MessageListener;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeListener;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

public class APEntry extends ContentPane
         implements TableInputChangeListener, TableRowListener, InputChangeListener, TableViewChangeListener, MessageListener, EclipseDataListener {

    protected boolean new_order;
    protected boolean changed;
    protected boolean editVendor = false;

    protected SessionId sid = new SessionId();

    protected boolean freight_mode;

    /**
     * AP Identifier
     */
    protected String ap_id;
    /**
     * PO Identifier
     */
    protected String po_id;

    protected String initlotamount;

    protected String update_id;

    protected APInfo host_data;

    /**
     * Information from AP Led
     */
    protected EDynArray ap_led;
    /**
     * Information from AP AR
     */
    protected EDynArray ap_ar;

    /**
     * List of payment codes returned from BOFA if they are available
     */
    protected EDynArray bofa_payment_code;
    /**
     * List of descriptions associated with above codes, used for display
     * if available
     */
    protected EDynArray bofa_display_desc;
    /**
     * List of payment types returned from BOFA if they are available.
     */
    protected EDynArray bofa_payment_type;

    protected ELabel status_label;
    protected ELabel terms_label;


    protected APSelectVendor select_vendor;

    protected BranchInputField branch;
    protected DateInput post_date;
    protected DateInput invoice_date;
    protected DateInput due_date;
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
    protected NumberInput totals_total;
    protected NumberInput totals_po;
    protected NumberInput totals_gl;
    protected NumberInput totals_diff;

    protected ECheckBoxMenuItem color_select;
    private ELabel diff_label = new ELabel("lbl_Difference", "Difference");
    private ELabel overShortLabel;

    private EclipseTable po_table;

    protected JMenuItem cancel_menu;
    protected JMenuItem currency;

    protected JMenuItem create_debit_memo, review_debit_memo,
            cancel_debit_memo, payback_debit_memo;

    private boolean reconcileRebatePO = false;

    private InputField paymentType;

    private DateInput paidOn;

    private EclipseCheckBox paidChk;

    protected InputField apBatchId;
    protected String advice;

    private boolean isNextItem = false;
    private boolean displayBatchId = false;

    private boolean passed = false;
    private boolean set_no = false;
    private volatile boolean blockOnLedDetail = false;
    private Thread nonblockingThread = null;
    private Object poDataLock = new Object();
    private int runID = 0;
    

    public static final EDynArray NO = new EDynArray("0" + "\u00fe" + "No");
    public static final EDynArray YES = new EDynArray("1" + "\u00fe" + "Yes");
    private boolean initPO = false;

    protected void applyVars(EDynArray vars, int updField) {
        // When updField is 2, or the incoming date is blank, the invoice date and branch are only
        // reset, not set. When initPO is on and updField is 10, the date compared against is
        // blanked, so the date is always reapplied.
        if(updField != 2 && !vars.get(2).equals("") ){    
            String date = (initPO && updField == 10)? "": vars.get(2).toString();
            // Each field is written only when the incoming value differs from its current ID, so
            // unchanged fields do not fire change events again.
            if(!date.equals(invoice_date.internalGetID())){
                invoice_date.setDate(vars.get(2).toString());
            }
        }else{ 
            invoice_date.resetIDFieldState();
            branch.resetIDFieldState();
        }
        if (!vars.get(3).toString().equals(invoice_number.internalGetID())) {
            invoice_number.setValue(vars.get(3).toString());
        }
        if (!vars.get(4).toString().equals(invoice_amt.internalGetID())) {
            invoice_amt.setValue(vars.get(4).toString());
        }
        if (!vars.get(5).toString().equals(due_date.internalGetID())) {
            due_date.setDate(vars.get(5).toString());
        }
        due_date.setOverriden(Tools.uniBoolean(vars.get(6).toString()));
        if (!vars.get(7).toString().equals(post_date.internalGetID())) {
            post_date.setDate(vars.get(7).toString());
        }
        if (!vars.get(8, 1).toString().equals(payment_terms.internalGetID())) {
            payment_terms.setValue(vars.toString(8, 1));
        }
        terms_label.setText(vars.toString(8, 2));
        if (!vars.get(9).toString().equals(approved.internalGetID())) {
            approved.setValue((Tools.uniBoolean(vars.get(9)) ? YES : NO));
        }
        approved.setOverriden(Tools.uniBoolean(vars.get(10)));
        setPayDate(vars.get(11).toString());
        if (!vars.get(12).toString().equals(disc_amt.internalGetID())) {
            disc_amt.setValue(vars.get(12).toString());
        }
        disc_amt.setOverriden(Tools.uniBoolean(vars.get(13).toString()));
        if (!vars.get(14).toString().equals(apBatchId.internalGetID())) {
            // The batch ID is taken from vars only when display is on, when updField is 3, or when
            // updField is 2 with a vendor batch set. Any other case keeps the field's current
            // batch.
            if (displayBatchId) {
                apBatchId.setValue(vars.get(14).toString());
            } else if (updField == 3) {
                apBatchId.setValue(vars.get(14).toString());
            } else if (updField == 2 && !select_vendor.getBatch().isEmpty()) {
                // isNextItem is only reset on the branch where it is already false, so once it is
                // true the vendor's batch keeps being used.
                if (!isNextItem) {
                    apBatchId.setValue(vars.get(14).toString());
                    isNextItem = false;
                } else {
                    apBatchId.setValue(select_vendor.getBatch());
                }
            }
        }
        if (!vars.get(15).toString().equals(tax_amt.internalGetID())) {
            tax_amt.setValue(vars.get(15).toString());
        }
        if (!vars.get(16).toString().equals(freight_amt.internalGetID())) {
            freight_amt.setValue(vars.get(16).toString());
        }
        if (!vars.get(17).toString().equals(deduct_amt.internalGetID())) {
            deduct_amt.setValue(vars.get(17).toString());
        }
        if (!vars.get(18).toString().equals(payment_amt.internalGetID())) {
            payment_amt.setValue(vars.get(18).toString());
        }
        if (!vars.get(19).toString().equals(totals_total.internalGetID())) {
            totals_total.setValue(vars.get(19).toString());
        }
        if(!vars.get(22).toString().equals(paymentType.internalGetID())) {
            String payment_value = vars.get(22).toString();
            // A Bank of America code is shown with its description, or with its payment type when
            // the description is empty, after a "Bank of America|" prefix. Any other code is shown
            // as itself.
            if(isBOFAPayment(payment_value)) {
                int pos = bofa_payment_code.locate(payment_value, 1, 1);
                String desc = bofa_display_desc.get(1,pos).toString();
                if(desc.equals(""))
                    desc = bofa_payment_type.get(1,pos).toString();
                desc = "Bank of America|" + desc;
                paymentType.setValue(payment_value, desc);
            } else {
                paymentType.setValue(payment_value, payment_value);
            }
        }
        // an empty value leaves the check box as it is
        if(vars.get(23).toString().equals("1")){
         paidChk.setSelected(true);
        }else if(vars.get(23).toString().equals("0")){
         paidChk.setSelected(false);
        }
        if (!vars.get(24).toString().equals(paidOn.internalGetID())) {
            paidOn.setDate(vars.get(24).toString());
        }
        // This reads field 28 through vars.get().toString(28), unlike the other fields.
        if (!vars.get().toString(28).equals(batch_id.internalGetID())) { // batchId
            batch_id.setValue(vars.get(28).toString());
        }        
        if (!vars.get(29).toString().equals(freight_amt_by_po.internalGetID())) { // freight amount by PO
            freight_amt_by_po.setValue(vars.get(29).toString());
        }  
        editVendor = vars.get(25).toBoolean(); // allow vendor update
        update_id = vars.get(20).toString();
        advice = vars.get(27).toString();
    }

    private void showPOInternalNotes(EDynArray po_notes) {
        int ct = po_notes.dcount();
        for (int i = 1; i <= ct; i++) {
            EclipseOptionPane.showMessageDialog("P/O Notes", this,
                    po_notes.raise(i, 1), "P/O Internal Notes");
        }
    }

    /**
     * Positions here match the ones applyVars reads, except 11, 17–19 and 21, which are not sent
     * back.
     */
    protected EDynArray createVars() {
        EDynArray vars = new EDynArray();
        vars.set(1, branch.getSelectedBranches().toString());
        vars.set(2, invoice_date.getEclipseDate());
        vars.set(3, invoice_number.getID());
        vars.set(4, invoice_amt.getID());
        vars.set(5, due_date.getEclipseDate());
        vars.set(6, (due_date.isOverriden() ? "1" : "0"));
        vars.set(7, post_date.getEclipseDate());
        vars.set(8, payment_terms.getID());
        vars.set(9, approved.getID());
        vars.set(10, (approved.isOverriden() ? "1" : "0"));
        vars.set(12, disc_amt.getID());
        vars.set(13, disc_amt.isOverriden() ? "1" : "0");
        vars.set(14, apBatchId.getID());
        vars.set(15, tax_amt.getID());
        vars.set(16, freight_amt.getID());
        vars.set(20, update_id);
        vars.set(22, paymentType.getID());
        vars.set(23, paidChk.isSelected()); 
        vars.set(24, paidOn.getEclipseDate());
        vars.set(25, editVendor ? "1" : "0"); // set update vendor
        vars.set(27, advice == null ? "" : advice);
        vars.set(28, batch_id.getID());
        vars.set(29, freight_amt_by_po.getID());
        
        return vars;
    }

    // Whether or not Branch Field should be view only/enabled
    protected void setBranchEnabled() {
        // Only when forcing the AP branch and the matching branch value (host field 29) are both
        // set is the branch locked to that value. Otherwise it follows view-only mode.
        boolean force_ap_br = host_data.get(1).toBoolean();
        boolean match_br = host_data.get(29).toBoolean();
        if (force_ap_br && match_br) {
            this.removeViewOnlyComponent(branch);
            branch.setEnabled(false);
            branch.setValue(host_data.get(29));
        } else {
            this.addViewOnlyComponent(branch);
        }
    }

    // Whether or not Cancel Menu should be enabled
    protected void setCancelEnabled() {
        cancel_menu.setEnabled((!this.isViewOnly()));
    }

    // Whether or not Currency Should be enabled
    protected void setCurrencyEnabled() {
        currency.setEnabled((!this.isViewOnly()));
    }

    // Shows view only, new or correction state
    protected void setStatusLabel() {
        if (this.isViewOnly()) {
            status_label.setText("View Only");
        } else if (new_order) {
            status_label.setText("");
        } else {
            status_label.setText("Correction");
        }
    }

    protected EDynArray getDebitMemoInfo(String apId) {
        EDynArray debitMemoInfo = Tools.readRecord("DEBIT.MEMO", apId);
        if (debitMemoInfo == null) {
            debitMemoInfo = new EDynArray();
        }
        return debitMemoInfo;
    }

    protected void setDebitMemoEnabled() {
        EDynArray debitMemoInfo = getDebitMemoInfo(ap_id);
        boolean isJMPayable = isJobMgmt(ap_led.get(83, 1).toString());

        boolean isDebitMemo = false;
        boolean isPayback = false;
        boolean isPaid = false;
        boolean isOrigPaid = false;
        boolean isOrigOpen = false;
        boolean alreadyPB = false;

        String memoType = ap_ar.get(44).toString();
        String memoId = ap_ar.get(43).toString();

//    Check to see if ims period is open
        boolean openPeriod = GLAuto.checkGLPost(ap_ar.get(13).toString(), "Y");

        cancel_debit_memo.setEnabled(false);
        payback_debit_memo.setEnabled(false);

        // This invoice is itself a debit memo or payback memo
        if (!memoType.equals("") && !memoType.equals("0")) {
            isDebitMemo = true;
            if (memoType.equals("DFP") || memoType.equals("DCP")
                    || memoType.equals("DQP")) {
                isPayback = true;
            }

            String dmId = ap_id;
            EDynArray dmRec = ap_ar;
//    If it is a payback we need to make sure we get the debit memo's id
            String origAPId = memoId;
            if (isPayback) {
                dmId = memoId;
                dmRec = Tools.readRecord("AR", dmId);
                origAPId = dmRec.get(43).toString();
            }

            EDynArray origAPRec = Tools.readRecord("AR", origAPId);

//    Check if the IMS period of the original invoice is open
            isOrigOpen = GLAuto.checkGLPost(origAPRec.get(13).toString(), "Y");

//    Check if the debit memo and the original invoice have been paid
            if (dmRec.get(21, 4).toString().startsWith("D")) {
                isPaid = true;
            }
            if (origAPRec.get(21, 4).toString().startsWith("D")) {
                isOrigPaid = true;
            }

//    Make sure that there isn't already a payback created
            debitMemoInfo = getDebitMemoInfo(origAPId);
            int dmPos = Tools.locate(dmId, debitMemoInfo, 1, 0);
            // A non-empty field 5 at the debit memo's position means a payback already exists.
            if (dmPos > 0 && !debitMemoInfo.get(5, dmPos).equals("")) {
                alreadyPB = true;
            }

        } else if (ap_ar.get(21, 4).toString().startsWith("D")) {
            isPaid = true;
        }

        // Determine if all possible debit memos have been created
        boolean dmComplete = false;
        // Values 1 to 3 of field 1 record the cost, quantity and freight memos; creating another
        // memo is blocked only once all three exist.
        boolean costMemoCreated = !debitMemoInfo.get(1, 1).equals("");
        boolean qtyMemoCreated = !debitMemoInfo.get(1, 2).equals("");
        boolean frtMemoCreated = !debitMemoInfo.get(1, 3).equals("");

        if (costMemoCreated && qtyMemoCreated && frtMemoCreated) {
            dmComplete = true;
        }

        create_debit_memo.setEnabled((!view_only && (!isDebitMemo) && !new_order && !isPaid
                && openPeriod && !isJMPayable && !dmComplete));

        // Enable the review debit memo if any debit memo was created and
        // the invoice is not marked X
        if (!(debitMemoInfo.equals("") || !(costMemoCreated || qtyMemoCreated || frtMemoCreated))) {
            review_debit_memo.setEnabled(false);
            if (!ap_ar.get(20).equals("X")) {
                review_debit_memo.setEnabled(true);
            }
        } else {
            review_debit_memo.setEnabled(false);
        }

        // Cancel and payback are only offered for debit memos
        if (isDebitMemo == true) {
            // Cancel needs the periods of both the memo and the original invoice to be open,
            // neither of them paid, and an editable window.
            if (isOrigOpen && (openPeriod && !isPaid && !isOrigPaid) && !view_only) {
                cancel_debit_memo.setEnabled(true);
            }
            if ((isPayback == false) && (alreadyPB == false) && !ap_ar.get(20).equals("X")) {
                payback_debit_memo.setEnabled(true);
            }
        }
    }

    @Override
    public void setHasImages(boolean has_images) {
        super.setHasImages(has_images);
    }

    protected int getSessionID() throws SessionException {
        // View-only windows read the existing session ID instead of calling getSessionID().
        if (isViewOnly()){
            return sid.readSessionID();
        }
        else{   
            return sid.getSessionID();            
        }    
    }
    
    @Override
    public void closeWindow() {
        // Bumping runID under the invoice_date monitor and notifying it wakes any thread waiting
        // on invoice_date, so it can see that its run is stale once the window closes.
        synchronized (invoice_date) {
            runID++;
            invoice_date.notify();
        }
        super.closeWindow();
    }
    @Override
    public void closeWindow(boolean value) {
        // Same wake-up as closeWindow(): runID changes and waiters on invoice_date are notified
        // before the superclass closes the window.
        synchronized (invoice_date) {
            runID++;
            invoice_date.notify();
        }
        super.closeWindow(value);
    }
    protected void updateTotals() {
        
        // Totals are blanked rather than computed while another thread is still fetching ledger
        // detail; only that fetch thread itself (nonblockingThread) may compute totals during the
        // fetch, so other callers never read half-loaded PO or GL data.
        if (blockOnLedDetail && !Thread.currentThread().equals(nonblockingThread)) {//don't refresh the data if the fetch thread is in progress and the current thread isn't the fetch thread.
            totals_total.setValue("");
            totals_po.setValue("");
            totals_gl.setValue("");
            totals_diff.setValue("");
            return;
        }

        EDynArray po_data = getPOData();
        EDynArray gl_data = getGLData();
        double po_received = 0, gl_received = 0, total = 0, difference = 0;


        // Rebate reconciliation and row colouring are rebuilt from scratch under poDataLock on
        // every pass, so a deselected rebate line clears the flag.
        synchronized (poDataLock) {
            this.reconcileRebatePO = false;
            if (po_data != null) {
                int po_lines = po_data.dcount();
                for (int line = 1; line <= po_lines; line++) {
                    if (Tools.uniBoolean(po_data.get(line, 8, 1))) {
                        if (this.freight_mode) {
                            po_received += Tools.uniDouble(po_data.get(line, 5));
                        } else {
                            // In non-freight mode the amount is taken from field 6 when it parses
                            // as a number; otherwise field 10 is used.
                            double po_amt;
                            try{
                                po_amt = Double.parseDouble(po_data.toString(line, 6));
                            }catch(NumberFormatException ex){
                                po_amt = Tools.uniDouble(po_data.get(line, 10));
                            }
                            
                            po_received += po_amt;
                        }
                        if(Tools.uniBoolean(po_data.get(line, 25))){
                            this.reconcileRebatePO = true;
                        }
                        if(this.color_select.isSelected()){
                            po_table.setRowColor(line-1, UIManager.getColor("SelectedRowColor"));
                        }
                    }else { //Remove highlighted color from unselected rows
                        if(this.color_select.isSelected()){
                            po_table.setRowColor(line-1, null);
                        }
                    }                   
                }
            }
        }        
        // A passed-in lot amount counts as received PO value on top of the selected lines.
        if (initlotamount != null) { // Lot Amount was passed in
            double lotAmount = Tools.uniDouble(initlotamount);
            po_received += lotAmount;
        }
        if(gl_data != null) {
            int gl_lines = gl_data.dcount();
            for (int line = 1; line <= gl_lines; line++) {
                gl_received += Tools.uniDouble(gl_data.get(line, 3));
            }
        }

        // Worked example: invoice 100, freight 10, tax 5 and deduction 0 give a total of 85. With
        // 80 received on POs and 5 on GL, the difference is 0.
        total = Tools.uniDouble(invoice_amt.getID());
        total -= Tools.uniDouble(this.freight_amt.getID());
        total -= Tools.uniDouble(this.tax_amt.getID());
        total -= Tools.uniDouble(this.deduct_amt.getID());

        difference = total - po_received - gl_received;

        // Approval is recomputed only when the user has not overridden it. passed and set_no are
        // reset here because the check methods below read and set them in sequence.
        if (!approved.isOverriden()) {
            String currentState = approved.getValue().toString();
            this.passed = false;
            this.set_no = false;
            EDynArray check_apprvd = ap_ar.get(54);
            if (!isEmpty(check_apprvd)) {
                // The order matters: once one check sets NO and raises set_no, later checks cannot
                // change the value back, so the first category that forces NO decides the result.
                checkTagged(difference, check_apprvd.get(1, 1).toBoolean());
                checkWorkOrder(difference, check_apprvd.get(1, 2).toBoolean());
                checkDirect(difference, check_apprvd.get(1, 3).toBoolean());
                checkStock(difference, check_apprvd.get(1, 4).toBoolean());
                checkGl(difference, check_apprvd.get(1, 5).toBoolean());
                // If no selected PO or GL line matched any category, approval falls back to YES
                // only when the difference is exactly zero.
                if (!this.passed) //Default if nothing found matching logic of the above methods.
                {
                    approved.setValue((difference == 0 ? YES : NO));
                }
            } else //No approval settings, set to default value based on difference
            {
                approved.setValue((difference == 0 ? YES : NO));
            }
            // changed is raised only when the recomputed approval differs from what was shown
            // before, so a recompute that gives the same value leaves the entry unmodified.
            if (!currentState.equals(approved.getValue().toString())) {
                changed = true;
            }
        }

        totals_total.setValue("" + total);
        totals_po.setValue("" + po_received);
        totals_gl.setValue("" + gl_received);
        // The shown difference is cut to an int, while approval and tolerance use the full double
        // value.
        totals_diff.setValue("" + (int) difference);
        // If difference is non-zero and there is a total, we have to do some over and short validation work.
        if (total != 0 && difference != 0) {
            EclipseSubroutine subr = new EclipseSubroutine("AP.GET.OSLIM", 3);
            EDynArray cusInfo = new EDynArray();
            // Field numbers 26 and 27 ask AP.GET.OSLIM for the over/short dollar limit and percent
            // limit; they come back in args 0 and 1.
            cusInfo.set(1, 1, 26);    // index for O/S Limit
            cusInfo.set(1, 2, 27);    // index for O/S Percent           
            subr.setArg(2, cusInfo);
            double osDollar = 0, osPercent = 0;
            // If the limit lookup fails, both limits stay 0, so any nonzero difference is reported
            // as out of tolerance.
            try {
                subr.call();
                osDollar = Tools.uniDouble(subr.getArg(0));
                osPercent = Tools.uniDouble(subr.getArg(1));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            boolean os_ok = Math.abs(difference) <= osDollar;            // Absolute Limit?
            // The percent check scales difference/total by 1000, not 100. For example, a
            // difference of 5 on a total of 1000 gives 5, so osPercent is compared in tenths of a
            // percent. Both the dollar limit and the percent limit must hold.
            os_ok = os_ok && Math.abs(difference/total*1000) <= osPercent;    // Percent Limit?

            if (os_ok) {
                diff_label.setText("Difference*");
                overShortLabel.setText("*Within over/short tolerance.");
            } else {
                diff_label.setText("Difference");
                overShortLabel.setText("");
            }
        } else {
            diff_label.setText("Difference");
            overShortLabel.setText("");
        }

        // For a job management payable whose ledger flag 84 is "1", approval is forced to NO. This
        // runs after the override check, so it applies even when approval was overridden.
        if(isJobMgmt(ap_led.get(83, 1).toString())) {
            if(ap_led.get(84, 1).toString().equals("1")) {
                approved.setValue(NO);
            }
        }
    }
    
    private void checkTagged(double difference, boolean cr_flag) {
        EDynArray po_data = getSelectedPO(true);
        if (!po_data.equals("")) {
            int po_lines = po_data.dcount();
            for (int i = 1; i <= po_lines; i++) {
                String po_id = po_data.get(i, 1, 2).toString();
                // A selected PO whose ID starts with "P" counts as tagged. With the category flag
                // on, approval follows the difference; otherwise it is forced to NO.
                if (po_id.startsWith("P")) { // Tagged
                    if (cr_flag && !set_no) {
                        approved.setValue((difference == 0 ? YES : NO));
                    } else if (!set_no) {
                        approved.setValue(NO);
                        set_no = true;
                    }
                    this.passed = true;
                    return;
                }
            }
        }
    }

    private void checkWorkOrder(double difference, boolean cr_flag) {
        int poCount = this.po_table.getRowCount();
        for (int p = 0; p < poCount; p++) {
            // Column 7 holding "1" marks a selected PO row; a "W" prefix marks a work order.
            if (po_table.getValueAtAbsolute(p, 7).equals("1")) {
                String purchaseOrder = po_table.getDisplayValueAt(p, 1);
                if (purchaseOrder.startsWith("W")) {
                    if (cr_flag && !set_no) {
                        approved.setValue((difference == 0 ? YES : NO));
                    } else if (!set_no) {
                        approved.setValue(NO);
                        set_no = true;
                    }
                    this.passed = true;
                    return;
                }
            }
        }
    }

    private void checkDirect(double difference, boolean cr_flag) {
        EDynArray po_data = getSelectedPO(true);
        if (!po_data.equals("")) {
            int po_lines = po_data.dcount();
            for (int i = 1; i <= po_lines; i++) {
                String po_id = po_data.get(i, 1, 2).toString();
                if (po_id.startsWith("S")) { // Direct Ship
                    if (cr_flag && !set_no) {
                        approved.setValue((difference == 0 ? YES : NO));
                    } else if (!set_no) {
                        approved.setValue(NO);
                        set_no = true;
                    }
                    this.passed = true;
                    return;
                }
            }
        }
    }

    private void checkStock(double difference, boolean cr_flag) {
        int poCount = this.po_table.getRowCount();
        for (int p = 0; p < poCount; p++) {
            if (po_table.getValueAtAbsolute(p, 7).equals("1")) {
                String purchaseOrder = po_table.getDisplayValueAt(p, 1);
                if (purchaseOrder.startsWith("P")) {
                    // A "P" order only counts as stock once its ledger reads as a DTS purchase
                    // order; an unreadable ledger is skipped.
                    Ledger poLed = Ledger.readLedger(this, purchaseOrder, true, null);
                    if (poLed != null && poLed.isDTSPurchaseOrder()) {  // Stock Po
                        if (cr_flag && !set_no) {
                            approved.setValue((difference == 0 ? YES : NO));
                        } else if (!set_no) {
                            approved.setValue(NO);
                            set_no = true;
                        }
                        this.passed = true;
                        return;
                    }
                }
            }
        }
    }

    private void checkGl(double difference, boolean cr_flag) {
        EDynArray gl_data = this.getGLData();
        if (!gl_data.equals("")) {
            int gl_lines = gl_data.dcount();
            for (int line = 1; line <= gl_lines; line++) {
                // Any GL line with a nonzero amount puts the entry in the GL category.
                if (Tools.uniDouble(gl_data.get(line, 3)) != 0) {
                    if (cr_flag && !set_no) {
                        approved.setValue((difference == 0 ? YES : NO));
                    } else if (!set_no) {
                        approved.setValue(NO);
                        set_no = true;
                    }
                    this.passed = true;
                    return;
                }
            }
        }
    }

    protected boolean checkSplitAmt() {
        boolean splitCheck = false;
        // Returns true when payment, discount or deduction no longer equals the sum of its split
        // values in host field 23, values 1 to 3.
        if (this.payment_amt.getLongValue() != Tools.sum(this.host_data.get(23, 1))
                || this.disc_amt.getLongValue() != Tools.sum(this.host_data.get(23, 2))
                || this.deduct_amt.getLongValue() != Tools.sum(this.host_data.get(23, 3))) {
            splitCheck = true;
        }
        return splitCheck;
    }

}
