package com.obnedor.orderentry.ap;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageListener;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;
import java.util.Date;
import java.util.Hashtable;

public class APEntry extends ContentPane
        implements TableInputChangeListener, TableRowListener, InputChangeListener, TableViewChangeListener, MessageListener, EclipseDataListener
{
    private boolean edV_isVendorChange  = false;
    private Date    edV_postDate        = null;
    private Date    edV_invDate         = null;
    private Date    edV_dueDate         = null;
    private Date    edV_payDate         = null;
    private EDynArray edV_invNumber       = null;
    private EDynArray edV_invAmt          = null;
    private EDynArray edV_freightAmt      = null;
    private EDynArray edV_taxAmt          = null;
    private EDynArray edV_payAmt          = null;
    private EDynArray edV_disctAmt        = null;
    private EDynArray edV_totalsTotal     = null;
    private EDynArray edV_totalsPO        = null;
    private EDynArray edV_totalsGL        = null;
    private EDynArray edV_totalsDiff      = null;
    private String  edV_batchID         = null;
    
    protected boolean                       new_order;
    protected boolean                       changed;
    protected boolean                       GenVdrEditOk;
    protected SessionId                     sid                     = new SessionId();
    protected boolean                       original_view_only;
    protected boolean                       freight_mode;
    protected boolean                       disable_reenter;
    protected String                        ap_id;
    protected String                        init_po_id;
    protected String                        passed_id;
    protected APInfo                        host_data;
    protected EDynArray                     ap_led;
    protected EDynArray                     ap_ar;
    protected EDynArray                     original_branch;
    protected EDynArray                     originalDebitMemo;
    protected APGetVendor                   get_vendor;
    protected APSelectVendor                select_vendor;
    protected Entity                        bt_entity;
    protected BranchInputField				branch;
    protected DateInput                     post_date;
    protected DateInput                     invoice_date;
    protected DateInput                     due_date;
    protected DateInput                     pay_date;
    protected InputField                    batch_id;
    protected InputField                    invoice_number;
    protected NumberInput                   invoice_amt;
    protected NumberInput                   freight_amt;
    protected NumberInput                   tax_amt;
    protected NumberInput                   disc_amt;
    protected NumberInput                   payment_amt;
    protected NumberInput                   totals_total;
    protected NumberInput                   totals_po;
    protected NumberInput                   totals_gl;
    protected NumberInput                   totals_diff;
    protected boolean                       is_recurring                = false;
    private   String                        glPostID                    = "";
    private EclipseTable				po_table;
    private EclipseTable			open_table;
    private EclipseTable			poVarTable;
    protected EclipseTable				gl_table;
    protected DataValidation        po_validation;

    private boolean							full_mode;
    private Hashtable<String, EDynArray>		full_table				= new Hashtable<String, EDynArray>();

    private InputField paymentType;
    private EclipseCheckBox paidChk;
    private boolean							editClosedPeriodHeader	= false;
    
    private boolean displayBatchId = false;
    private boolean isGLOverride = false;
    
    private int openOrdersStatusLevel = 0;
   
    private static final String CLASS_NAME = APEntry.class.getName();
    protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    private String                  cor_invoice;
    protected EMenuItem				corcentric_menu_item;
    
    private boolean dontLoadOpenOrdersInit=false;

    protected void selectVendor(boolean isVendorChange)
    {
        setTitle("A/P Entry");
        ap_led = new EDynArray("");
        ap_ar = new EDynArray("");
        host_data = new APInfo("");
        freight_mode = false;
        setViewOnly(original_view_only);
        // Slot 17 of the host record carries the view-only flag as "1" or "0", taken after
        // setViewOnly has restored the original mode.
        host_data.set(17, isViewOnly() ? "1" : "0");
        
        // A passed id opens that payable directly and skips the vendor dialog. A vendor change
        // always goes through the dialog, even when an id was passed.
        if (!passed_id.equals("") && !isVendorChange) {
            get_vendor.show("", "", passed_id, "", false, "PASSED");
        } else {
            // init
            init_po_id = null;
            // The dialog is cloned with the change flag, so a vendor change reuses the current
            // selection state instead of starting from a blank dialog.
            select_vendor = select_vendor.clone(isVendorChange);
            // The batch id is cleared unless the entry is recurring or batch ids are shown, so a
            // stale batch from the last payable is not carried forward.
            if( !is_recurring && !displayBatchId) {
                select_vendor.setBatchID("");
            }
				
            String result = EclipseWindowController.showDialog(this, select_vendor, true);
            // Cancel on a first selection closes the whole window, because there is no payable to
            // show. Cancel on a vendor change only drops back to the current payable.
            if (result.equals("Cancel")) {
                if (!isVendorChange) {
                    closeWindow(false);
                }
                return;
            }
		
            if ( isVendorChange ){
               // Clean up old
               try {
                  // On a vendor change, the variance rows for the current id are cleaned up and
                  // the PO, GL and open-order tables are emptied before the new vendor loads. A
                  // cleanup failure is only printed, and the change still goes ahead.
                  EclipseSubroutine subr = new EclipseSubroutine("PO.VARIANCE.CLEANUP", 2);
                  subr.setArg(0, ap_id);
                  subr.call();
               } catch (SessionException ex) {
                  ex.printStackTrace();
               }
               po_table.clearTable();

               gl_table.clearTable();
               open_table.clearTable();
            }

            // A vendor change keeps the existing ap_id. Only a new selection takes the id from the
            // dialog.
            if (!isVendorChange)
                ap_id = select_vendor.getOID();
		
		
            String ap_br = select_vendor.getBranch();
            String bt_cn = select_vendor.getBTCustomer();
            String st_cn = select_vendor.getSTCustomer();
            
            EDynArray vendorGLOvr = Tools.readRecord("ENTITY", bt_cn, Entity.UBAP_OVRD);
            
            // The GL override is on only when the vendor's entity record has a non-empty override
            // field.
            isGLOverride =  vendorGLOvr != null && !vendorGLOvr.equals(""); 
           
            dontLoadOpenOrdersInit=Tools.readRecord("ENTITY",bt_cn,Entity.AP_LOAD_OPEN_ORDERS).toBoolean();          
            
            // A non-empty id that does not start with "Y" is also used as the initial PO id.
            if (!ap_id.equals("") && !ap_id.startsWith("Y"))
                init_po_id = ap_id;
		
            if (!is_recurring && !isVendorChange) {
                get_vendor.show(bt_cn, st_cn, ap_id, ap_br, freight_mode, "OK", false);
            } else if (isVendorChange) {
                // A payable still marked NEW takes the current ap_id before the vendor is
                // switched. Switching the vendor marks the entry changed, so closing will prompt
                // to save.
                if (get_vendor.getOID().toUpperCase().equals("NEW"))
                    get_vendor.setOID(ap_id);
                get_vendor.changeVendor(bt_cn, st_cn, ap_br);
                changed = true;
                edV_isVendorChange = true;
            }
        }
        
        GenVdrEditOk = Authorization.checkKey("AP.GEN.VDR.INFO.EDIT");
		// The menu item starts disabled on every selection, and only a non-empty invoice in field
		// 54 of the ledger log turns it back on.
		if (corcentric_menu_item != null) {
			corcentric_menu_item.setEnabled(false);
		}
        
        
      //  enable the Corcentric menu item when the ledger entry has a Corcentric invoice number
       if (get_vendor.ap_id != null && !get_vendor.ap_id.equals("")){
        // The ledger log key is the first dot-separated part of the payable id. A missing record
        // is treated as empty, so cor_invoice becomes "".
        EDynArray corcentric_data = Tools.readRecord("LEDGER.LOG", Tools.field(get_vendor.ap_id,".",1));
        if (corcentric_data == null) corcentric_data = new EDynArray();
        EDynArray temp = corcentric_data.get(54);
        if(temp == null) cor_invoice = "";
        else cor_invoice = temp.toString();
        if(!cor_invoice.equals("")) corcentric_menu_item.setEnabled(true);
        }
    }

    /**
     * Snapshot of the header inputs, read back by restoreInput. Note that the batch is taken from
     * the vendor dialog, not from the batch_id field.
     */
    protected void storeInput(){
        edV_postDate    = post_date.getDate();
        edV_invDate     = invoice_date.getDate();
        edV_dueDate     = due_date.getDate();
        edV_payDate     = pay_date.getDate();
        edV_invNumber   = invoice_number.getValue();
        edV_freightAmt  = freight_amt.getValue();
        edV_taxAmt      = tax_amt.getValue();
        edV_payAmt      = payment_amt.getValue();
        edV_disctAmt    = disc_amt.getValue();
        edV_totalsTotal = totals_total.getValue();
        edV_totalsPO    = totals_po.getValue();
        edV_totalsGL    = totals_gl.getValue();
        edV_totalsDiff  = totals_diff.getValue();
        edV_batchID     = select_vendor.getBatch();
        edV_invAmt      = invoice_amt.getValue();
    }

    protected void restoreInput(){
        post_date.setDate(edV_postDate);
        invoice_date.setDate(edV_invDate);
        due_date.setDate(edV_dueDate);
        pay_date.setDate(edV_payDate);
        invoice_number.setValue(edV_invNumber);
        freight_amt.setValue(edV_freightAmt);
        tax_amt.setValue(edV_taxAmt);
        payment_amt.setValue(edV_payAmt);
        disc_amt.setValue(edV_disctAmt);
        totals_total.setValue(edV_totalsTotal);
        totals_po.setValue(edV_totalsPO);
        totals_gl.setValue(edV_totalsGL);
        totals_diff.setValue(edV_totalsDiff);
        batch_id.setValue(edV_batchID);
        invoice_amt.setValue(edV_invAmt);
    }

    /**
     * Decides whether the window may close, prompting to save changes when needed.
     * <p>
     * @param key the invoker.
     * @return true if closing window, otherwise false.
     */
    protected boolean isCloseAllowed(int key)
    {
        boolean closeWindow = false;
        // Dialog answer meaning "save", which goes on to file the payable.
        final int EDV_HEADER_SAVE = 6;

        boolean contValid = true;
        boolean okToRunCC = false;
        // A view-only payable closes straight away and releases its session lock. The exception is
        // a closed-period header being edited, which still goes through the save checks.
        if (isViewOnly() && !editClosedPeriodHeader) 
        {
            sid.release();
            closeWindow = true;
            contValid = false;
        }

        // header images
        if(contValid) {
            // The branch control setting decides the image prompt. "O" prompts only for new
            // payables, and "A" prompts always. Any other value never prompts.
            EDynArray checkImage = Tools.readRecord("CONTROL.BR", "AP.PROMPT.FOR.IMG~"+branch.getID());
            if(checkImage == null) checkImage = new EDynArray("");

            boolean promptForImage = false;
            if(checkImage.get(1,1).equals("O") && new_order) {
                // only prompt for new
                promptForImage = !hasImagesAttached();
            } else if(checkImage.get(1,1).equals("A")) { 
                // always prompt
                promptForImage = !hasImagesAttached();
            }

            if(promptForImage) {
                String question = "There is no image attached to this payable! Do you want to attach an image?";
                int ans = EclipseOptionPane.showYesNoCancelDialog("ap_entry_image", APEntry.this, question);

                // Answer codes 6 and 0 both keep the window open so an image can be attached. Any
                // other answer continues with closing.
                if(ans == 6 || ans == 0) {
                    closeWindow = false;
                    contValid = false;
                }
            }


        }

        if(contValid) {
            // A non-zero difference total needs a GL post id. The prompt repeats until it returns
            // non-null. A post id that differs from the stored one in field 7 counts as a change.
            if (Tools.uniDouble(totals_diff.getID()) != 0.0){
			  if (!editClosedPeriodHeader)
			  {  	
				String oGLID = host_data.get(7).toString();
				do {
					glPostID = getPostID();
				} while (glPostID == null);
				if (!changed) changed = !glPostID.equalsIgnoreCase(oGLID);
			  }
            }

            // An unchanged, existing payable is released with update code 22 and closes without a
            // prompt.
            if (!changed && !new_order) {
                update("", 22, false, false);
                closeWindow = true;
                okToRunCC = true;
            } else {
                int ans = EclipseOptionPane.showSaveDialog("saveDialog",APEntry.this);
                switch (ans) {
                
                
                    // The answers -1 and 0 cancel the close.
                    case -1:
                    case 0:
                        closeWindow = false;
                        break;
                    // Answer 1 discards the changes. Any debit memo that differs from the snapshot
                    // taken when the payable was opened must be cancelled, and the user must
                    // confirm with 6 first.
                    case 1:
                        int confirm = 1;
                        EDynArray currentDebitMemoInfo = getDebitMemoInfo(ap_id);
                        if (!(originalDebitMemo.equals(currentDebitMemoInfo))) {
                            String message = "All Debit Memo's created will be cancelled, do you want to continue?";
                            confirm = EclipseOptionPane.showConfirmDialog("Cancel Debit Memo", APEntry.this,
                            		message, getTitle(), 5, 3);
                            if (confirm != 6) {
                                closeWindow = false;
                                break;
                            }
                            int currentDebitMemoCount = Tools.dcount(currentDebitMemoInfo.get(1),'\u00fd');
                            for(int i = 1; i <= currentDebitMemoCount; i++){
                                if (!(originalDebitMemo.get(1, i).equals(currentDebitMemoInfo.get(1, i)))){
                                    String cancelDebitMemoId = Tools.uniString(currentDebitMemoInfo.get(1, i));
                                    boolean canceledDebitMemo = cancelDebitMemo(ap_id, "Aborted Changes Payable","Abort",cancelDebitMemoId);
                                    confirm = Tools.uniInt(canceledDebitMemo);
                                        // A failed cancellation keeps the window open. Line 351
                                        // then sets closeWindow back to true.
                                        if(!Tools.uniBoolean (confirm))
                                            closeWindow = false; // canceling DM failed
                                }
                            }
                            
                        }

                        // The abandon update, code 21, runs only when the last cancellation
                        // succeeded, or when none were needed.
                        if (Tools.uniBoolean (confirm))
                            update("", 21, false, false);
                        // Variance rows created for a new payable are removed when its changes are
                        // discarded.
                        if (new_order) {
                            try {
                                EclipseSubroutine subr = new EclipseSubroutine("PO.VARIANCE.CLEANUP", 2);
                                subr.setArg(0, ap_id);
                                subr.call();
                            } catch (SessionException ex) {
                                ex.printStackTrace();
                            }
                        }
                        closeWindow = true;
                        break;
                    case EDV_HEADER_SAVE:
                        // okToRunCC is set even if filing fails. The payment below still requires
                        // closeWindow to be true.
                        closeWindow = fileIt(key);
                        okToRunCC = true;
                        break;
                }
            }
        }

        if (closeWindow) {
            // The PO variance table and the validation list are reset so that nothing carries over
            // into the next payable.
            poVarTable.setData(new EDynArray());
            poVarTable.setVisible(false);
            po_validation.setDataList("");
        }

        // A card payment is processed only after a successful save or a plain close, with the paid
        // box enabled and checked. Types prefixed "WFPM_" or "BOFA_" are excluded.
        if(okToRunCC && closeWindow && !isWFPayment(paymentType.getID()) &&
        				paidChk.isEnabled() && paidChk.isSelected() && !isBOFAPayment(paymentType.getID())){
        	procCCPayment();
            }
        return closeWindow;
    }
    
    private boolean isWFPayment(String value ) {
    	boolean isWFPayment = false;
    	if (value.startsWith("WFPM_")) 
    		isWFPayment = true;
    	
    	return isWFPayment;
    }

    private boolean isBOFAPayment(String value ) {
    	boolean isBOFAPayment = false;
    	if (value.startsWith("BOFA_")) 
    		isBOFAPayment = true;
    	
    	return isBOFAPayment;
    }    
    
    @Override
    public boolean isAutoCloseAllowed()
    {
        // This is the unattended version of isCloseAllowed. It never shows a dialog. Any pending
        // image or unsaved change blocks the close.
        boolean closeWindow = false;

        boolean contValid = true;
        // Unlike isCloseAllowed, this ignores editClosedPeriodHeader, so a view-only window always
        // closes.
        if (isViewOnly()) {
            sid.release();
            closeWindow = true;
            contValid = false;
        }

        // header images
        if(contValid) {
            EDynArray checkImage = Tools.readRecord("CONTROL.BR", "AP.PROMPT.FOR.IMG~"+branch.getID());
            if(checkImage == null) checkImage = new EDynArray("");

            boolean promptForImage = false;
            if(checkImage.get(1,1).equals("O") && new_order) {
                // only prompt for new
                promptForImage = !hasImagesAttached();
            } else if(checkImage.get(1,1).equals("A")) { 
                // always prompt
                promptForImage = !hasImagesAttached();
            }

            // The image check cannot prompt here, so a missing image simply blocks the auto-close.
            if(promptForImage) {

                    closeWindow = false;
                    contValid = false;
                }
            }

        if(contValid) {
            if (!changed && !new_order) {
                update("", 22, false, false);
                closeWindow = true;
            } 
            else {
                // else cancel or save (changed)
                closeWindow = false;
                contValid = false;
                }
            }
        // log that the order is viewed
        if(closeWindow && !isViewOnly()){
            MessageDispatcher.sendClientNotification(EclipseSession.getUserID(), "ORDER_VIEWED", ap_id);
            }
        return closeWindow;
        }


    @Override
    public boolean windowCloseAllowed()
    {
        // Key 23 marks the close as coming from the window. A closed-period header edit counts as
        // an edit, so the viewed notice is still sent.
        boolean ok = isCloseAllowed(23);
        boolean viewOnly = isViewOnly();
        if (viewOnly && editClosedPeriodHeader) viewOnly = false;
        
        // log that the order is viewed
        if(ok && !viewOnly){
            MessageDispatcher.sendClientNotification(EclipseSession.getUserID(), "ORDER_VIEWED", ap_id);
            }
            
        return ok;
    }

    private void procCCPayment()
    {
        String postBranch = branch.getID();
        String postDate = post_date.getID();
        String payDate = pay_date.getID();
        // The payment id is the payable id plus the pay date, for example "12345.01/15/24" when
        // the date field reads 01/15/24.
        String payID = ap_id + "." + payDate;
        String CCType = paymentType.getID();
        
        // This returns null if the id lookup reports an error. That null is then passed as
        // argument 1.
        EDynArray payableToCut = getPayableIDs(postBranch, postDate, payDate, payID, CCType);
        
        EclipseSubroutine subr = new EclipseSubroutine("CD.DO.CC.PAYMENTS", 8);
        final ContentPane cp = this; // make a final "ref" to me to use in the listener
        // Messages raised by the subroutine while it runs are shown to the user and answered with
        // "OK" so the call can continue.
        UvSubroutineListener uvSubroutineListener = new UvSubroutineListener() {
                                                                                @Override
                                                                                public String onMessage(String message)
                                                                                {
                                                                                    //report the error to the user
                                                                                     EclipseOptionPane.showMessageDialog("Error", cp, message, "CCPrintError", 64);
                                                                                     return "OK";
                                                                                }
                                                                            };
        subr.setUvSubroutineListener(uvSubroutineListener);
        subr.setArg(0, "0");
        subr.setArg(1, payableToCut);
        subr.setArg(2, postBranch);
        subr.setArg(3, payDate); //payment date
        subr.setArg(5, false);
        try {
            subr.call();
            // Argument 4 holds the error text, and it is empty on success.
            if( !subr.getArg(4).equals("") ) // error occurred
                EclipseOptionPane.showErrorMessage("CCPrintError", this, subr.getArg(4));
                
        } catch (Exception e) {
            // The message names CD.PHR.CC.PAYMENTS, while the call made is CD.DO.CC.PAYMENTS.
            String msg = "Error encountered while calling CD.PHR.CC.PAYMENTS.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    
    private EDynArray getPayableIDs(String br, String postDate, String payDate, String payId, String CCType)
    {
        EDynArray payables_to_cut = null;
        EclipseSubroutine subr = new EclipseSubroutine("CD.GET.PAYABLE.IDS", 16);
        subr.setArg(0, br);         //branch
        subr.setArg(1, postDate);
        subr.setArg(2, payDate);
        // The pay date fills both argument 2 and argument 3.
        subr.setArg(3, payDate );   //payment date
        subr.setArg(4, payId);      //pay_id
        subr.setArg(5, "");
        subr.setArg(6, "");
        subr.setArg(9, true);
        subr.setArg(10, CCType);    // payment type
        subr.setArg(11, false);
        try {
            subr.call();
            boolean ok = true;
            // Any text in argument 7 aborts the lookup with null. The payable ids come back in
            // argument 4. If the call throws, the method also returns null.
            String error = subr.getArg(7);
            if (error.length() >0 ){
                String msg = "Error encountered. Please use the Credit Card payment screen";
                EclipseOptionPane.showErrorMessage("APEntryCCPayment", this, msg);
                return null;
            }
            
            if (ok)
                payables_to_cut = new EDynArray(subr.getArg(4));
        } catch (Exception e) {
            String msg = "Error encountered while calling CD.GET.PAYABLE.IDS.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        return payables_to_cut;
    }

    /**
     * Clears the current payable and starts the next entry.
     * <p>
     * @param   check_close_allowed whether to ask if the current payable may be closed first
     */
    protected void nextItem(boolean check_close_allowed)
    {
        // Without the close check, a non-view-only payable is released with code 22 and no save
        // prompt.
        if (!check_close_allowed || isCloseAllowed(23)) {
            if (!check_close_allowed && !isViewOnly())
                update("", 22, false, false);
            sid.release();
            clearItems();

            String title = "A/P Entry";
            // Normally the next entry stays with the same vendor and branch and opens a blank
            // payable. Once re-entry is disabled, the passed id is cleared and the original
            // branches are restored before a fresh vendor selection.
            if( !disable_reenter ) {
                if ( bt_entity != null ) {
                    // The title gets the bill-to name only when an entity is loaded.
                    title = title + " - " + bt_entity.getField(Entity.NAME).get(1, 1);
                    }
                String ap_br = select_vendor.getBranch();
                String bt_cn = select_vendor.getBTCustomer();
                String st_cn = select_vendor.getSTCustomer();
                get_vendor.show(bt_cn, st_cn, "", ap_br, freight_mode, "OK");
                ap_id = select_vendor.getOID();
                }
            else {
                passed_id = new String();
                original_branch = select_vendor.getOriginalBranch();
                if(!StringUtils.isEmpty(original_branch.toString())) {
                    select_vendor.setBranches(original_branch);
                    branch.setValue("");
                }
                selectVendor(false);
            }

            // Per-payable state is reset after the next entry is set up, including the cached
            // open-order rows and their status level.
            host_data = new APInfo("");
            full_table.clear();
            openOrdersStatusLevel = 0;
            full_mode = false;
            setTitle(title);
        }
     }

    protected String getChangeComment()
    {
        TextAreaDialog get_change_comment = new TextAreaDialog("A/P Change Log", "A/P Entry Change Log", 5, 50, false);
        get_change_comment.setName("apChangeComment");
        EclipseWindowController.showDialog(this, get_change_comment, true);
        String  result = get_change_comment.getID();
        // Value marks from the multi-line text are turned into spaces, so the comment is stored as
        // one line.
        result = result.replace ('\u00fd', ' ');

        return result;
                }
    }
