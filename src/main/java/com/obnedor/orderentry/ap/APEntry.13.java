package com.obnedor.orderentry.ap;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.files.EclipseDataEvent;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.EntityAddressPanel;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;
import java.awt.Color;
import java.awt.Component;
import java.util.Date;
import java.util.Hashtable;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class APEntry extends ContentPane
   implements TableInputChangeListener, TableRowListener,
              InputChangeListener, TableViewChangeListener, MessageListener, EclipseDataListener
{

   private class SubroutineListener implements UvSubroutineListener 
   {
      private ContentPane contentPane; 
    
      public SubroutineListener(ContentPane cp)
      {
         contentPane = cp; 
      }
      @Override
      public String onMessage(String message) 
      {
         return getResponse(message); 
      }
      
      private String getResponse(String prompt) 
      {
    	 String[] options =
             {
               "Yes",
               "No"
             };
           char[] mnemonics =
             {
               'Y',
               'N'
             };
           int ans = EclipseOptionPane.showOptionDialog("ap_entry_resp", contentPane, prompt, APEntry.this.getTitle(),
               2,
               
               /*
                * The last argument is the index of the default option in the options array.
                * The default setting is yes.
                */
     
               options, mnemonics, 0
             );
         // Maps the dialog answer to the subroutine's reply: index 0 ("Yes") gives "1", anything
         // else, including closing the dialog, gives "0".
         return ans == 0 ? "1" : "0";
      }
   }
   
   private void doChangeBTEntity()
   {  
     // checks if any field of the remit-to address changed on changing vendor
     String orig_remit_name = ap_led.get(Ledger.SHIP_ADDRESS).get(1,1).toString();
     String orig_remit_addr1 = ap_led.get(Ledger.SHIP_ADDRESS).get(1,2).toString();
     String orig_remit_addr2 = ap_led.get(Ledger.SHIP_ADDRESS).get(1,3).toString();
     String orig_remit_city = ap_led.get(Ledger.SHIP_ADDRESS).get(1,4).toString();
     String orig_remit_state = ap_led.get(Ledger.SHIP_ADDRESS).get(1,5).toString();
     String orig_remit_zip = ap_led.get(Ledger.SHIP_ADDRESS).get(1,6).toString();
     
     // The dialog is shown modally, so the re-read below sees whatever it wrote into ap_led.
     APChangeEntity change_entity = new APChangeEntity(ap_led, bt_entity,this);
     EclipseWindowController.showDialog(this,change_entity, true);
     bt_address.setBTAddress(bt_entity, bt_entity, ap_led, ap_ar, this);
     String new_remit_name = ap_led.get(Ledger.SHIP_ADDRESS).get(1,1).toString();
     
     String new_remit_addr1 = ap_led.get(Ledger.SHIP_ADDRESS).get(1,2).toString();
     String new_remit_addr2 = ap_led.get(Ledger.SHIP_ADDRESS).get(1,3).toString();
     String new_remit_city = ap_led.get(Ledger.SHIP_ADDRESS).get(1,4).toString();
     String new_remit_state = ap_led.get(Ledger.SHIP_ADDRESS).get(1,5).toString();
     String new_remit_zip = ap_led.get(Ledger.SHIP_ADDRESS).get(1,6).toString();
     // The remit-to address counts as changed when any of the six SHIP_ADDRESS values (name, two
     // address lines, city, state, zip) differs after the change-entity dialog; only then are
     // remitToChanged and changed set.
     boolean remit_change = !orig_remit_name.equals(new_remit_name) || !orig_remit_addr1.equals(new_remit_addr1)
     || !orig_remit_addr2.equals(new_remit_addr2)|| !orig_remit_city.equals(new_remit_city)
     || !orig_remit_state.equals(new_remit_state)|| !orig_remit_zip.equals(new_remit_zip);
     if (remit_change){
       remitToChanged = true;
       changed=true;
     }
   }

   @Override
   public void dataChanged(EclipseDataEvent e)
   {
      // Only type 0 events are handled; an index of "Finish" ends the ledger detail load, and any
      // other index starts it.
      if(e.getType() == 0L)
      {
         if("Finish".equals(e.getIndex()))
         {
            // Records this thread before any refresh work so that blockOnLedDetail calls made from
            // within updateImpl or reconcileVariancePO return immediately instead of waiting on
            // the flag this same thread must clear.
            nonblockingThread = Thread.currentThread();
            // threads waiting on ledger detail stay suspended until it is built
            if (new_order) {
               host_data.set(28, get_vendor.getPOLeds());
               host_data.set(32, get_vendor.getOpenLeds());       
               
               // Bill-of-lading IDs are loaded for a new order only in freight mode; existing
               // orders always load them.
               if(freight_mode)
               {
                  host_data.set(9, get_vendor.getBOL_IDs());
               }
               // setQuickMode runs under poDataLock so it cannot interleave with other code
               // holding that lock while touching the PO data in host_data.
               synchronized (poDataLock)
               {
                  setQuickMode();
               }
               tableStatus.setText("Loading Orders...");
               updateImpl("", REFRESH_TABLE_DATA, false, true);
            } else {
            	// For an existing order the quick mode setup and all host_data loads, including
            	// the batch in slot 30, happen under poDataLock, then the table is refreshed
            	// outside the lock.
            	synchronized (poDataLock)
            	{
            		setQuickMode();
            		tableStatus.setText("Loading Orders...");
            		host_data.set(9, get_vendor.getBOL_IDs());
            		      	
            		// Set PO headers
            		host_data.set(28, get_vendor.getPOLeds());
            		
            		host_data.set(30, select_vendor.getBatch());
            		host_data.set(32, get_vendor.getOpenLeds());
            	}
            	updateImpl("", REFRESH_TABLE_DATA, false, true);
            	// Variance POs are reconciled only when editing an existing payable, never for
            	// view-only screens or new orders.
            	if(!view_only) 
            	{
            		reconcileVariancePO();
            	}
            }
            tableStatus.setText(quick_mode.isSelected()?"Quick Mode":"");
            tabs.setEnabled(true);
            
            po_table.setEnabled(enabledTabs);
            open_table.setEnabled(enabledTabs);
            gl_table.setEnabled(enabledTabs);

            updateTotals();
            
			// The flag is cleared and notifyAll issued under blockLock, the same monitor
			// BlockingRunnable waits on, so a waiter cannot miss the wakeup between testing the
			// flag and calling wait.
			synchronized(blockLock)
			{
			    // end of the blocking mode: wake the waiting workers
				blockOnLedDetail = false;
				// Cleared together with the flag so a later load does not treat this thread as
				// exempt.
				nonblockingThread = null;
				blockLock.notifyAll();
			}
			
			
			// A job management order update deferred while loading is run once here, and the flag
			// is cleared so it does not run again.
			if(invokeJMUpdate && jm_update==true)
			{
					update("",UPDATE_JM_ORDER,true);
					invokeJMUpdate=false;
			}
         } 
         else
         {   // start of ledger detail loading begins the blocking mode
        	 // Set under the monitor so a caller that checks the flag in blockOnLedDetail sees
        	 // either the old or the new state, never a half-started load.
        	 synchronized(blockLock)
        	 {
        		 blockOnLedDetail = true;
        	 }
             updateTotals(); 
             tableStatus.setText("Loading Orders...");
             setVendorInfo();
             
             tabs.setEnabled(enabledTabs);
             po_table.setEnabled(enabledTabs);
             open_table.setEnabled(enabledTabs);
             gl_table.setEnabled(enabledTabs);
             
             // Opens on the PO tab when the vendor has PO ledgers, otherwise on the GL tab.
             if(get_vendor.hasPOLeds()) 
               {
                   tabs.setSelectedIndex(PO_TAB);
                   po_view_manager.setView(0);
               }
               else
                   tabs.setSelectedIndex(GL_TAB);
             setBusy(false);
         }
      }
   }
   
   /** <b>isEmpty</b> if all elements in Array are blank, array is empty
    * 
    * @param array to check
    * @return if Array is empty
    */
   private boolean isEmpty(EDynArray array)
   {
      if(array == null) return true;
      // Counts the value-mark separated entries of attribute 1; the array is empty when every
      // entry is blank, and a null array is also treated as empty.
      int count = Tools.dcount(array, '\u00fd');
      boolean empty = true;
      for(int i = 1; i <= count; i++)
      {
         if(!array.get(1, i).toString().isBlank())
         {
            empty = false;
            break;
         }
      }
      return empty;
   }

   private void doCurrency()
   {
       String xrate;
       double xcurr_rate;
       double invoice;
       double freight;
       double freight_by_po;
       double tax;
       double disct;
       
       // A blank currency code in field 92 is shown as "@@@" in host_data slot 18.
       if(ap_led.get(92, 1, 1).equals(""))
       {
           host_data.set(18,"@@@");
       }
       else
       {
           host_data.set(18,ap_led.get(92, 1, 1));
       }
       host_data.set(19,Tools.oconvMR(ap_led.get(92,1,2), 4));

       setCurrency();
       xrate = host_data.get(19).toString();

       // Amounts are converted only when the rate changed. Each is multiplied by old_rate divided
       // by the new rate; for example, with old 2.0 and new 1.6 an invoice of 100.00 becomes
       // 125.00.
       if(!xrate.equals(String.valueOf(old_rate)))
       {
           xcurr_rate = Tools.uniDouble(old_rate)/Tools.uniDouble(xrate);
           invoice = Tools.uniDouble(invoice_amt.getDisplayString()) * xcurr_rate;
           freight = Tools.uniDouble(freight_amt.getDisplayString()) * xcurr_rate;
           freight_by_po = Tools.uniDouble(freight_amt_by_po.getDisplayString()) * xcurr_rate;
           tax = Tools.uniDouble(tax_amt.getDisplayString()) * xcurr_rate;
           disct = Tools.uniDouble(disc_amt.getDisplayString()) * xcurr_rate;
          
           invoice_amt.setID(String.valueOf(Tools.iconvMR(invoice,2)));
           InputChangeEvent evt = new InputChangeEvent(invoice_amt, "", "", "","");
           // Each new value is pushed through inputValueChanged so its dependent fields and totals
           // are recalculated, the same as a user edit.
           inputValueChanged(evt);
        
           freight_amt.setID(String.valueOf(Tools.iconvMR(freight,2)));
           freight_amt_by_po.setID(String.valueOf(Tools.iconvMR(freight_by_po,2)));
           evt = new InputChangeEvent(freight_amt, "", "","","");
           inputValueChanged(evt);
          
           tax_amt.setID(String.valueOf(Tools.iconvMR(tax, 2)));
           evt = new InputChangeEvent(tax_amt, "", "","","");
           inputValueChanged(evt);

           // A zero discount is left untouched, so no change event fires for it.
           if(disct != 0){
    		   disc_amt.setID(String.valueOf(Tools.iconvMR(disct, 2)));
    		   evt = new InputChangeEvent(disc_amt, "", "",disc_amt.getID(),"");
               inputValueChanged(evt);
           }
       }

       update("",26);
       // With no currency code, the stored rate is cleared after the refresh.
       if(ap_led.get(92, 1, 1).equals("")) 
           ap_led.set(92,1,2,"");
   }

/** <b> isJMOrderLocked </b> returns true if the job management order used in this payable is locked by a user.
 * @return if the order is locked
 */
private boolean isJMOrderLocked() {
	boolean jmOrderLocked = false;
	boolean	isJMPayable = isJobMgmt(ap_led.get(83,1).toString());
	// The order ID is the first dot-separated part of field 83 value 2.
	String oid = Tools.field(ap_led.get(83,2).toString(), ".", 1);
	if(isJMPayable)
	{
		userLock = RecordLock.checkRecordLock("LEDGER", oid, false, false);
		// Any non-empty lock holder returned by checkRecordLock means the order is locked; the
		// holder is kept in userLock for the caller.
		if(!userLock.equalsIgnoreCase(""))
			jmOrderLocked = true;
	}
return jmOrderLocked;
}

  class BlockingRunnable extends EclipseThreadResultsWorker<Void>  
   {
       @Override
       public Void run()
       {
           synchronized(blockLock)
           {
               // The loop re-tests the flag after every wakeup, so spurious wakeups and interrupts
               // only cause another wait; the worker returns only once the "Finish" event has
               // cleared the flag.
               while(blockOnLedDetail)
               {
                   try
                   {
                       // Releases blockLock while waiting, which lets dataChanged acquire it to
                       // clear the flag and notify.
                       blockLock.wait();
                   }
                   catch(InterruptedException ie)
                   {
                   }
                   
               }
           }
           return null;
       }
       
   }
   
   public void blockOnLedDetail()
   {
     synchronized(blockLock)
     {// Determine if we can even wait for the block
       // Returns at once when no load is in progress, or when called from the thread running the
       // "Finish" handler; waiting there would deadlock, since only that thread clears the flag.
       if(! blockOnLedDetail || Thread.currentThread().equals(nonblockingThread))
           return;
     }
     
     // Both entry points rely on the same worker; this one runs it without UI and waits for its
     // result, so the caller stays blocked until the ledger detail load finishes.
     BlockingRunnable doRun = new BlockingRunnable();
     // Remain in this mode until ledger detail refresh is finished
     doRun.runNowWithoutUI();
     doRun.getResult();
   }
   
   
   public void busywaitBlockOnLedDetail()
   {
     synchronized(blockLock)
     {// Determine if we can even wait for the block
       if(! blockOnLedDetail || Thread.currentThread().equals(nonblockingThread))
           return;
     }
     
     // Same wait as blockOnLedDetail, but the worker is run through this content pane.
     BlockingRunnable doRun = new BlockingRunnable();
     // Remain in this mode until ledger detail refresh is finished
     doRun.runWithContentPane(this);
     doRun.getResult();
   }
   
   @Override
   public boolean isUDScreenAttachmentAllowed() { return true; }
   
   private boolean edV_isVendorChange      = false;
   private Date edV_postDate     = null;
   private Date edV_invDate      = null;
   private Date edV_dueDate      = null;
   private Date edV_payDate      = null;
   private EDynArray  edV_invNumber        = null;
   private EDynArray  edV_invAmt           = null;
   private EDynArray  edV_freightAmt       = null;
   private EDynArray  edV_taxAmt           = null;
   private EDynArray  edV_payAmt           = null;
   private EDynArray  edV_disctAmt         = null;
   private EDynArray  edV_totalsTotal      = null;
   private EDynArray  edV_totalsPO         = null;
   private EDynArray  edV_totalsGL         = null;
   private EDynArray  edV_totalsDiff       = null;
   private String     edV_batchID          = null;

   private boolean allowPOUpd       = false;
   protected boolean new_order;
   protected boolean changed;
   protected boolean tableChanged;
   protected boolean remitToChanged;
   protected boolean GenVdrEditOk;
   protected boolean isGenVdr;
   protected boolean auto_exit = false;
   protected boolean editVendor = false;
   protected JMenu[] menus;
   protected SessionId sid = new SessionId();
   protected boolean original_view_only;
   protected boolean freight_mode;
   protected boolean disable_reenter;
   protected boolean jm_update;
   protected boolean lotProcessed=false;
   
   protected String ap_id;
   protected String init_po_id;
   protected String apply_po_id;
   protected String po_id;
   protected String passed_id;
   protected String osap_id;
   protected String initlotamount;
   protected String update_id;
   

   protected EDynArray os_choices;

   protected APInfo host_data;
   protected EDynArray ap_led;
   protected EDynArray grv_info;
   protected EDynArray ap_ar;
   protected EDynArray original_branch;
   protected EDynArray debitMemoCtrlRec;
   protected EDynArray originalDebitMemo;
   protected EDynArray bofa_payment_code;
   protected EDynArray bofa_display_desc;
   protected EDynArray bofa_payment_type;

   protected ELabel order_label;
   protected ELabel status_label;
   protected ELabel currency_label;
   protected ELabel terms_label;
   protected ELabel jmorder_label;
   protected APGetVendor get_vendor;
   protected APSelectVendor select_vendor;
   protected Entity bt_entity;
   protected APEntryEditAddressPanel bt_address;
   protected Entity st_entity;
   protected EntityAddressPanel st_address;
   protected Ledger ledger;
   protected String last_bt = "";
   protected String last_st = "";
   protected BranchInputField branch;
   protected DateInput post_date;
   protected DateInput invoice_date;
   protected DateInput due_date;
   protected DateInput pay_date;
   protected JPanel pay_date_panel;
   protected InputField pay_date_split;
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
   protected ECheckBoxMenuItem quick_mode;
   protected ECheckBoxMenuItem color_select;
   protected ECheckBoxMenuItem display_batch_id;
   protected Color normal_color;
   protected APDeductions ap_deductions = null;

   protected boolean close_allowed_set = false;

   protected boolean is_recurring = false;

   private boolean quick_vo;
   private boolean quick_rec;
   private boolean recon_mode;
   private String glPostID = "";

   private String quick_max;
   private boolean editPayable;
   private boolean payableCanceled;
   protected String        old_rate;

   private ELabel tableStatus   = new ELabel("lbl_TableStatus");
   private ELabel diff_label    = new ELabel("lbl_Difference", "Difference");
   private ELabel overShortLabel;

   private EclipseTable po_table;
   private EclipseTable open_table;
   private EclipseTable poVarTable;
   protected EclipseTable gl_table;
   private DefaultViewManager po_view_manager;

   protected SubGLValidation  sub_gl_val;
   protected DataValidation   po_validation;
   protected DataValidation   open_validation;
   protected Validation       gl_val;

   protected EclipseTabbedPane tabs;

   private boolean full_mode;
   private Hashtable<String,EDynArray>full_table = new Hashtable<String,EDynArray>();
   private Component[] input_array;

   protected JMenuItem cancel_menu;
   protected JMenuItem view_po_menu;
   protected JMenuItem edit_po_menu;
   protected JMenuItem change_remit_to;
   protected JMenuItem currency;
   protected JMenuItem create_debit_memo;
   protected JMenuItem review_debit_memo;
   protected JMenuItem cancel_debit_memo;
   protected JMenuItem payback_debit_memo;
   protected EMenuItem refreshOrds;

   private boolean auto_disp_exp_distr = false;

   private EclipseTableColumn poColumn;
   private EclipseTableColumn appColumn;
   private EclipseTableColumn frtColumn;
   
   protected boolean vendor_br_auth;
   
   private boolean reconcileRebatePO = false;
   private boolean enabledTabs = false;
   private int selLotGen;
   private String originalPOID;
   
   private InputField paymentType;
   private DateInput paidOn;
   private EclipseCheckBox paidChk;
   
   protected InputField apBatchId;
   protected String advice;
   private boolean editClosedPeriodHeader = false;
   private boolean paymentSectionDisabled=false;
	private boolean isNextItem = false;
	private boolean displayBatchId=false;

  private boolean passed=false;
  private boolean set_no=false;
  
  private String userLock = "";
  private boolean allowToggle = true;
  
  private boolean isGLOverride = false;
  
  // true while ledger detail is being loaded; callers block on blockLock
  private volatile boolean blockOnLedDetail = false;   
  // thread that must not block on itself while loading
  private Thread nonblockingThread = null;
  // monitor guarding blockOnLedDetail
  private final Object blockLock = new Object();
  
  private boolean invokeJMUpdate = false;
  
  private boolean postBranchChanged = false;

    
  /**
   * Serializes setQuickMode and the host_data PO loads in dataChanged.
   */
  private Object poDataLock = new Object();
  
  private final int INIT = 0; 
  private final int WORKING = 1; 
  private final int FINISH = 3;
  
  private int openOrdersStatusLevel = INIT;
  private int runID = 0;

   public static EDynArray BASE_CURRENCY = null;
   public static final Color SELECTION_COLOR = Color.blue;
   /**
    * Value and label are separated by an attribute mark, as in "0" / "No".
    */
   public static final EDynArray NO = new EDynArray("0\u00feNo");
   public static final EDynArray YES = new EDynArray("1\u00feYes");
   public static final int REDISPLAY = 0;
   public static final int CALC_TERMS = 1;
   public static final int NEW_ORDER = 2;
   public static final int OLD_ORDER = 3;
   public static final int BRANCH = 4;
   public static final int INVOICE_DATE = 5;
   public static final int PAYMENT_TERMS = 6;
   public static final int INVOICE_NUMBER = 7;
   public static final int FREIGHT_AMT = 8;
   public static final int DISCOUNT_AMT = 9;
   public static final int TOGGLE_SELECTED = 10;
   public static final int TABLE_FREIGHT = 11;
   public static final int EXP_DIST = 12;
   public static final int QUICK_MODE = 13;
   public static final int QUICK_LINE = 14;
   public static final int FULL_MODE = 15;
   public static final int CANCEL = 19;
   public static final int UPDATE = 20;
   public static final int ABORT = 21;
   public static final int UNLOCK = 22;
   public static final int CLOSE = 23;
   public static final int UPDATE_LINE = 24;
   public static final int UPDATE_JM_ORDER = 25;
   public static final int UPDATE_PAYDATE = 27;
   public static final int INVOICE_AMOUNT = 28;
   public static final int CHANGE_VENDOR = 29;
   public static final int REFRESH_TABLE_DATA = 26;
   public static final int PO_BR_COL = 0;
   public static final int PO_PONUM_COL = 1;
   /**
    * PO_BOL_COL deliberately shares index 1 with PO_PONUM_COL; which one applies depends on the
    * mode of the table.
    */
   public static final int PO_BOL_COL = 1;
   public static final int PO_REC_DATE_COL = 2;
   public static final int PO_FRT_COL = 3;
   public static final int PO_FREIGHT_COL = 4;
   public static final int PO_TOTAL_COL = 5;
   public static final int PO_TERMS_COL = 6;
   public static final int PO_APPLIED_COL = 7;
   public static final int PO_ORDERID_COL = 8;
   public static final int PO_ACTTUAL_PONUM = 9;
   public static final int GL_BR_COL = 0;
   public static final int GL_GL_ACCT_COL = 1;
   public static final int GL_SUBGL_ACCT_COL = 2;
   public static final int GL_AMT_COL = 3;
   public static final int GL_EQUIP_ID_COL = 4;
   /**
    * GL_DETAIL_NOTES and GL_EQUIP_ID_COL share column index 4.
    */
   public static final int GL_DETAIL_NOTES = 4;
   public static final int OPEN_BR_COL = 0;
   public static final int OPEN_PONUM_COL = 1;
   public static final int OPEN_REC_DATE_COL = 2;
   public static final int OPEN_PO_TOTAL_COL = 3;
   public static final int OPEN_APPLIED_COL = 4;
   public static final String FRT_DIST = "frt_dist";
   public static final String DATE_DATA = "date_data";
   public static final String PO_IDS = "PO_IDS";
   public static final String BOL_IDS = "BOL_IDS";
   public static final String PO_DATA = "PO_DATA";
   public static final String GL_DATA = "GL_DATA";
   public static final String QUICK_POIDS = "QUICK_POIDS";
   public static final String QUICK_PO_DATA = "QUICK_PO_DATA";
   public static final String OPEN_DATA = "OPEN_DATA";
   public static final String OPEN_IDS = "OPEN_IDS";
   public static final String REBATE_POS = "REBATE_POS";
   public static final String SPJ_POS = "SPJ_POS";
   public static final String DTS_POS = "DTS_POS";
   public static final int PO_TAB = 0;
   public static final int GL_TAB = 1;
   public static final int OPEN_TAB = 2;
   private static final String CLASS_NAME = APEntry.class.getName();
   protected static final Logger LOGGER = Logger.getLogger(APEntry.CLASS_NAME);
   private Object lock = new Object();
   private String cor_invoice;
   private String cor_url;
   protected EMenuItem corcentric_menu_item;
   private boolean initPO = false;
   private boolean promtNotes = false;
   private boolean dontLoadOpenOrdersInit = false;
   private boolean OpenOrdersLoaded = false;

}
