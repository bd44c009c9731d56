/*
 * Runs the accounts-payable entry screen: the user picks a vendor, fills in the invoice header,
 * applies purchase-order lines or enters G/L lines, and saves or cancels the payable. Almost every
 * edit becomes a numbered update code (the constants at the end of the class) that update and
 * updateImpl send to JAVA.UPDATE.AP.ENTRY. The reply replaces ap_led, ap_ar, host_data and the
 * header values (applyVars) and refills the tables (updateTables, setTableData), and updateTotals
 * then recomputes the totals and the approval flag. APGetVendor loads order detail in the
 * background, and dataChanged raises blockOnLedDetail so most table accessors wait on blockLock
 * until its Finish event. runID and the invoice_date monitor let a queued applyInitOrder task wait
 * for the invoice date and give up when another payable replaces the current one.
 */
package com.obnedor.orderentry.ap;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.EntityAddressPanel;
import com.obnedor.orderentry.ViewGL;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import com.obnedor.SessionException;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.files.ReminderMessage;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.orderentry.lot.APEntryLotItemStatus;
import com.obnedor.table.TableRowEvent;
import com.intuit.dms.framework.logging.Logger;
import javax.swing.AbstractAction;
import javax.swing.UIManager;
import com.obnedor.AddOnProducts;
import com.obnedor.files.Ledger;
import com.obnedor.table.MenuTableDialog;
import java.awt.Toolkit;
import com.obnedor.StaticDataManager;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.DataValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.util.WebUtil;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;
import java.awt.Component;
import java.util.Hashtable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableFocusState;
import javax.swing.JMenuItem;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.InputValidationTools;
import com.obnedor.inquiry.APInquiry;
import com.obnedor.inquiry.APLedger;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.maintenance.EntityLog;
import com.obnedor.maintenance.NotesMaintenance;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.orderentry.OEViewComment;
import com.obnedor.util.StringUtils;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import com.obnedor.Currency;
import com.obnedor.maintenance.entity.EntityAdditionalAddress;
import com.obnedor.orderentry.CurrencyExchange;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.userdefined.UserDefinedDocumentPrint;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.edi.EDI810ReviewQueue;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.table.TableViewChangeEvent;
import java.util.ArrayList;
import java.util.Objects;
import javax.swing.table.TableModel;
import com.obnedor.EclipseSession;
import java.util.Date;
import com.obnedor.EComponent;
import com.obnedor.EPopupMenu;
import com.obnedor.EclipseStatusBar;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.TableColumnFactory;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import com.obnedor.ImageLoader;
import com.obnedor.inputs.AddlDataFieldIcon;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableView;
import java.util.EventObject;
import javax.swing.DefaultCellEditor;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import com.obnedor.files.EclipseDataEvent;
import com.obnedor.locks.RecordLock;
import com.obnedor.threading.EclipseThreadResultsWorker;

/**
 * Implements every listener interface it needs, so one instance receives header input changes,
 * table cell and row changes, view changes, dispatcher messages and the vendor loader's data
 * events, and routes each of them by its source.
 */
public class APEntry extends ContentPane implements TableInputChangeListener,
                                                   TableRowListener,
                                                   InputChangeListener,
                                                   TableViewChangeListener,
                                                   MessageListener,
                                                   EclipseDataListener
{
  // if this boolean is true then any change event fired by purchase order
  // column will be processed, otw will go through additional check to filter
  // unwanted change event
  private boolean allowPOUpd = false;
  
  /**
   * True while the screen holds a payable the host has not yet stored. displayOrder sets it for a
   * "NEW" ID. oldOrder's path, clearItems and a successful UPDATE (20) or CLOSE (23) clear it. It
   * decides the status label, the debit-memo menu state, the zero-amount and generic-vendor
   * checks, and whether closing must abort or unlock.
   */
  protected boolean new_order;

  /**
   * changed marks unsaved edits of any kind and decides whether closing asks to save. tableChanged
   * covers only table edits, and refreshTable warns before discarding them. remitToChanged is set
   * only by doChangeBTEntity when the remit-to address really differs; fileIt reads it for generic
   * vendors.
   */
  protected boolean changed,
                    tableChanged,
                    remitToChanged;

  /**
   * Session handle used for subroutine calls. getSessionID only reads it in view-only mode and
   * reserves it otherwise, and save, nextItem, the close checks and frameClosed release it.
   */
  protected SessionId sid = new SessionId();

  /**
   * View-only state fixed at construction, either from the argument or because the AP.ALLOWED
   * level is below 2. clearItems and selectVendor restore it after a loaded payable has set its
   * own view-only state.
   */
  protected boolean original_view_only;

  /**
   * True for vendors whose entity type flag (ENTITY_TYPE field 1 value 8) is set. The PO table
   * then lists bills of lading, the loader fetches freight headers, updateTotals sums the freight
   * column, and every update sets host field 11 to "1".
   */
  protected boolean freight_mode;
  /**
   * Allows UPDATE_JM_ORDER (25) updates for payables with a job reference. It starts true for new
   * payables. oldOrder, POValueChanged and the job branches turn it off while the difference is
   * non-zero, and updateImpl turns it back on once a job payable balances.
   */
  protected boolean jm_update;

  /**
   * ap_id is the payable ID and is replaced by every update reply. init_po_id is the order chosen
   * with the vendor until applyInitOrder applies it. apply_po_id names an open order whose apply
   * flag setTableData forces on. passed_id is the ID the window was opened with, and a non-empty
   * value makes selectVendor reopen it directly. update_id goes to the host and back in vars field
   * 20.
   */
  protected String
      ap_id,
      init_po_id,
      apply_po_id,
      po_id,
      passed_id,
      update_id;

  /**
   * Working record exchanged with the update subroutine as argument 7, and replaced by the
   * returned record after each call. This class reads and writes numbered fields such as 23 and 24
   * (split amounts and pay dates), 9, 28 and 32 (BOL, PO and open-order ID lists), 18 and 19
   * (currency and rate), 26 and 27 (remit-to and ship-from IDs) and 30 (batch).
   */
  protected APInfo host_data;

  protected EDynArray ap_led;

  /**
   * Status-bar and body labels. order_label shows the payable ID, status_label shows View Only or
   * Correction, currency_label shows the currency and rate, and jmorder_label shows the job
   * number.
   */
  protected ELabel order_label,
                   status_label,
                   currency_label,
                   jmorder_label;

  /**
   * Vendor selection dialog. It keeps the chosen branch, post date and batch between payables, and
   * selectVendor clones it when the vendor is changed.
   */
  protected APSelectVendor select_vendor;

  /**
   * Remit-to address panel. Its Change Remit-To button and its mouse listener open
   * doChangeBTEntity for generic vendors.
   */
  protected APEntryEditAddressPanel bt_address;

  /**
   * Ship-from address panel. Its edit button fires Edit Vendor, and it is enabled only while
   * isVendorEditAllowed holds.
   */
  protected EntityAddressPanel st_address;

  protected BranchInputField branch;

  /**
   * Header dates. invoice_date gates every other header edit, and its monitor is also used to
   * signal applyInitOrder.
   */
  protected DateInput post_date,
                  invoice_date,
                  due_date,
                  pay_date;

  /**
   * Text header inputs. pay_date_split replaces pay_date when there are split payments, and
   * batch_id is the payment batch in the payment section.
   */
  protected InputField pay_date_split,
                       batch_id,
                       payment_terms,
                       invoice_number,
                       approved;

  /**
   * Two-decimal amount inputs that all accept negatives. The totals_* fields, deduct_amt and
   * payment_amt are read-only and are filled by updateTotals or by the host.
   */
  protected NumberInput invoice_amt,
                        freight_amt,
                        freight_amt_by_po,
                        tax_amt,
                        deduct_amt,
                        disc_amt,
                        payment_amt,
                        totals_total,
                        totals_po,
                        totals_gl,
                        totals_diff;

  /**
   * Options-menu check box created in getExternalMenus. When it is on, the PO table shows only
   * applied lines plus a blank row for typing the next PO.
   */
  protected ECheckBoxMenuItem quick_mode;

  /**
   * Where a non-zero difference is posted, as chosen through getPostID. fileIt sends it as the
   * first part of the save value, and clearItems empties it.
   */
  private String glPostID = "";
  /**
   * diff_label gets an asterisk and overShortLabel a note when updateTotals finds the difference
   * within the vendor's over/short limits.
   */
  private ELabel diff_label = new ELabel("lbl_Difference", "Difference");
  private ELabel overShortLabel;

  /**
   * po_table (tab 0) lists PO or bill-of-lading lines and open_table (tab 2) lists open orders.
   * Each keeps its full row records as additional data under keys such as PO_DATA, PO_IDS and
   * OPEN_DATA.
   */
  private EclipseTable
      po_table,
      open_table;

  /**
   * G/L distribution table (tab 1). Its GL_DATA records hold branch (1), account (2), amount (3),
   * sub-account (4) and detail notes (6).
   */
  protected EclipseTable gl_table;
  
  protected EclipseTabbedPane tabs;
  
  /**
   * Control-record flag read in initContent. When it is true, an invoice amount change runs
   * expDistribution(true), and that run adds a Reconcile POs choice when PO IDs exist.
   */
  private boolean auto_disp_exp_distr = false;
  
  /**
   * Payment-section inputs. paymentType holds a payment type ID, paidChk marks the payable paid,
   * paidOn holds the paid date, and apBatchId is the header batch ID.
   */
  private InputField paymentType;
  private DateInput paidOn;
  private EclipseCheckBox paidChk;
  protected InputField apBatchId;

  /**
   * Set by updateImpl when a payable in a closed period may still have header edits. While true,
   * Save and Advice stay available in view-only mode and no post ID is asked for. It is sent as
   * host field 33 on the next update, and updateImpl clears it before deriving it again.
   */
  private boolean editClosedPeriodHeader = false;
  /**
   * Set by setPaymentSectionDisabled for an existing payable that is already marked paid. save
   * then skips card processing, and the paid box cannot be cleared while a payment type is set.
   */
  private boolean paymentSectionDisabled = false;

  /**
   * Result of the last toggle done by POValueChanged. reconcileVariancePOImpl switches quick mode
   * on only if that toggle succeeded.
   */
  private boolean allowToggle = true;
  /**
   * True between the loader's start event and its Finish event in dataChanged, while order detail
   * is built. It is read and written under blockLock, and threads wait on it in
   * blockOnLedDetail().
   */
  private volatile boolean blockOnLedDetail = false;
  
  /**
   * Deferred Open Orders loading. 0 means not requested, and the tab sets 1 before clicking
   * Refresh Orders. refreshTable adds 2 after a successful save. updateTables and toggleQuickMode
   * increase it each time they show the Open Orders tab while it is in their range.
   */
  private int openOrdersStatusLevel = 0;
  
  /**
   * Approved-field value used to set No. YES further down is its counterpart.
   */
  public static final EDynArray NO = new EDynArray("0\u00feNo");
  
  /**
   * External invoice URL template read from a control record in the constructor. The invoice menu
   * item exists only when it is non-empty, and &INVOICE& in it is replaced by cor_invoice.
   */
  private String cor_url;
  
  /**
   * PROMPT.GL.DET.NOTES control flag. When it is true, entering a G/L amount on a line that has no
   * detail notes opens the notes editor.
   */
  private boolean promtNotes = false;

  /**
   * Set by refreshTable after a reload. While the Open Orders tab is deferred and not yet loaded,
   * refreshTable asks to save before loading.
   */
  private boolean OpenOrdersLoaded = false;
  
  /**
   * G/L branch info for freight. oldOrder takes it from the FGHT.IN posting, fileIt may replace it
   * through showGlBranchOrders, and updateImpl sends it raised as argument 17.
   */
  private EDynArray glBranchInfo;

  // Method not supported
  public ContentPane getMessageReceiverContentPane()
  {
    return null;
  }

  /**
   * Opens with no payable ID, so frameOpened goes to the vendor selection dialog and Exit moves on
   * to the next item instead of closing.
   */
  public APEntry()
  { this("", false);
  }

  /**
   * Stores the IDs and view-only state, reads two control records and installs the G/L view key.
   * The input components do not exist yet; initContent builds them later.
   */
  public APEntry(String id, boolean view_only)
  {
    ap_id = id;
    update_id = "";
    passed_id = ap_id;
    // An AP.ALLOWED level below 2 forces view-only whatever the caller asked for.
    original_view_only = view_only
                         || Authorization.getLevel("AP.ALLOWED") < 2;
    setViewOnly(original_view_only);

    // Value 1 of the control record, kept as the external invoice URL template.
    cor_url = Tools.readRecord("CONTROL", "CORCENTRIC.WWW").get(1).toString(); 
    
    host_data = new APInfo(ap_id);

    // Alt plus back quote opens the G/L view. displayOrder binds the same keys again through
    // registerKeyboardAction.
    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, InputEvent.ALT_MASK);
    installGLViewing(stroke);
    
    setImageIndexingAllowed(true);

    // A payable opened by ID makes Exit close the window. Otherwise Exit starts the next payable.
    if ((id != null) && !id.trim().equals("")) {
        setAutoExit(true);
      } else {
        setAutoExit(false);
      }
    
    // Reads the detail-notes prompt flag used by GLValueChanged.
    promtNotes = Tools.uniBoolean(Tools.readControlRecord("PROMPT.GL.DET.NOTES"));
  }

  /**
   * Binds the keystroke to an action that opens ViewGL for the current ap_id in a modal dialog.
   * The binding fires while any component inside this pane has focus, and ap_id is read when the
   * key is pressed.
   */
  public void installGLViewing(KeyStroke stroke)
  {
    EAction a = new EAction(this) {
      public void runAction(ActionEvent e) {
        ViewGL view = new ViewGL(APEntry.this.ap_id,1);
        EclipseWindowController.showDialog(APEntry.this, view, true);
      }
    };

    ActionMap amap = getActionMap();
    InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    amap.put("GLViewing", a);
    imap.put(stroke, "GLViewing");
  }
  
  public void inputValueChanged(final InputChangeEvent evt)
  {
    // While order detail is loading, the change is handed to the application thread pool instead
    // of the calling thread. The handler's accessors then wait on blockLock there. With no load
    // running the change is handled at once.
    if (blockOnLedDetail) {
        Runnable r = new Runnable() {
          public void run()
          {
            inputValueChangedImpl(evt);
          }
        };
        
        ApplicationThreadPool.submit(r);
        
      } else {
        inputValueChangedImpl(evt);
      }
  }
  
  /**
   * Handles a header field change, chosen by the component that fired it. Most branches send one
   * update code: BRANCH 4, INVOICE_DATE 5, PAYMENT_TERMS 6, INVOICE_NUMBER 7, FREIGHT_AMT 8,
   * DISCOUNT_AMT 9, INVOICE_AMOUNT 28 or CALC_TERMS 1. The date and approval branches apply local
   * rules first.
   */
  public void inputValueChangedImpl(InputChangeEvent evt)
  {
    // In view-only mode only a closed-period header edit counts as a change.
    if (!isViewOnly() || editClosedPeriodHeader)
    {
      changed = true;
    }

    // Text after the first seven characters of ap_led field 83. An empty result (no job reference)
    // suppresses the UPDATE_JM_ORDER calls below.
    String ap_job_num = getJobNum(ap_led.get(83, 1).toString());

    Object src = evt.getSource();
    if(src.equals(branch))
    {
    	// BRANCH (4) update with the new ID. A non-empty branch is also copied to the vendor
    	// selector so the next payable starts from it.
    	update(branch.getID(), 4);
    	if(!branch.getID().equals("")){
    		select_vendor.setBranches(branch.getSelectedBranches());	
    	}
    }
    else if(src.equals(invoice_date))
    {
      // Clearing the invoice date locks every other header and payment field and returns focus to
      // the date, because the other fields may only be edited once a date exists.
      if (invoice_date.getEclipseDate().equals(""))
      {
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
        invoice_date.requestFocus();

        paymentType.setEnabled(false);
        paymentType.setEditable(false);
        paidChk.setEnabled(false);
        paidOn.setEditable(false);
        paidOn.setEnabled(false);
        apBatchId.setEditable(false);

        freight_amt_by_po.setEditable(false);
      }
      else
      {
        // INVOICE_DATE (5) sends the previous ID. The fields are unlocked here only when no
        // initial order is pending; otherwise applyInitOrder unlocks them after applying that
        // order.
        update(evt.getOldID(), 5);

        if ( "".equals(init_po_id))
        {
          due_date.setEditable(true);
          pay_date.setEditable(true);
          batch_id.setEditable(true);
          payment_terms.setEditable(true);
          invoice_amt.setEditable(true);
          freight_amt.setEditable(true);
          tax_amt.setEditable(true);
          invoice_number.setEditable(true);
          approved.setEditable(true);
          disc_amt.setEditable(true);

          invoice_number.requestFocus();

          paymentType.setEnabled(true);
          paymentType.setEditable(true);
          paidChk.setEnabled(true);
          paidOn.setEditable(true);
          paidOn.setEnabled(true);
          apBatchId.setEditable(true);
        }
        // Wakes one applyInitOrder task waiting on the invoice_date monitor for a date to be
        // entered.
        synchronized (invoice_date)
        {
          invoice_date.notify();
        }
      }
    }
    else if(src.equals(invoice_amt))
    {
      // INVOICE_AMOUNT (28) with table data, so the host recalculates against the current lines.
      update(evt.getOldID(), 28, true);

      // Job payables also send UPDATE_JM_ORDER while jm_update holds. update defers this while
      // detail loads.
      if (!ap_job_num.equals("") && jm_update)
      {
        update("", 25, true);
      }
      
      // With automatic distribution on, an amount change offers the expense distribution at once.
      if (auto_disp_exp_distr)
        expDistribution(true);
    }
    else if(src.equals(freight_amt))
    {
      // FREIGHT_AMT (8) with table data. This is the one code whose table data is sent without
      // waiting for a load to finish.
      update("", 8, true);
      if (!ap_job_num.equals("") && jm_update)
      {
        update("", 25, true);
      }
    }
    else if(src.equals(tax_amt))
    {
      // Tax changes recalculate with CALC_TERMS (1) and no table data.
      update("", 1);
      if (!ap_job_num.equals("") && jm_update)
      {
        update("", 25, true);
      }
    }
    else if(src.equals(disc_amt))
    {
      // DISCOUNT_AMT (9) sends the new discount as its value.
      update(evt.getNewID(), 9);
    }
    else if (src.equals(due_date))
    {
      // A typed due date marks the field overridden. Host field 25 becomes "1" when a pay date is
      // typed; unless it is set, the pay date follows the due date both in host field 24 and on
      // screen.
      due_date.setOverriden(true);
      boolean pay_ovrd = host_data.get(25).toBoolean();
      if (!pay_ovrd)
      {
        host_data.set(24, due_date.getEclipseDate());
        setPayDate(due_date.getEclipseDate());
      }
    }
    else if (src.equals(pay_date))
    {
      // When host field 10 is set (the same flag that enables closed-period editing in
      // updateImpl), the pay date goes to the host as UPDATE_PAYDATE (27). Otherwise a blank pay
      // date falls back to the due date and clears field 25, and a typed one is stored in field 24
      // with field 25 set to "1".
      if (host_data.get(10).toBoolean())
      {
        update(pay_date.getID(), 27);
      }
      else
      {
        if (pay_date.getEclipseDate().equals(""))
        {
          pay_date.setDate(due_date.getEclipseDate());
          host_data.set(25, "");
        }
        else
        {
          host_data.set(24, pay_date.getID());
          host_data.set(25, "1");
        }
      }
      
      // Once the payable is marked paid with a paid-on date, the paid-on date follows the pay
      // date.
      if (!paidOn.getDisplayString().equals("") && paidChk.isSelected())
      {
        paidOn.setID(pay_date.getEclipseDate());
      }
    }
    else if (src.equals(payment_terms))
    {
      // Under the same host field 10 flag, new terms also recalculate the dates. After
      // confirmation the payable is updated, saved with UPDATE (20) and reloaded; declining sends
      // nothing.
      if (host_data.get(10).toBoolean())
      {
        int ans = EclipseOptionPane.showConfirmDialog("po_freight", this,
                  "This payable is in a closed accounting period. Changing the payment terms also recalculates the dates on the payable.\nYour original G/L postings will not change, but changes are saved. Do you want to recalculate the dates and save your changes?",
                  getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
        if (ans == EclipseOptionPane.YES_OPTION)
        {
          update("", 6);
          // Save, then reload the same payable so the recalculated dates show
          String reload_id = ap_id;
          if (fileIt(20))
            {
              // Releases the session and clears the screen. selectVendor(false), run with
              // passed_id temporarily set to the saved ID, then reopens the same payable through
              // the loader. passed_id is restored afterwards so later next-item flows behave as
              // before.
              sid.release();
              clearItems();
              
              String sv_passed_id = passed_id;
              passed_id = reload_id;
                
              selectVendor(false);

              passed_id = sv_passed_id;
            }
        }
        
        
      }
      else
      {
        update("", 6);
      }
    }
    else if (src.equals(invoice_number))
    {
      update(evt.getOldID(), 7);
    }
    else if (src.equals(approved))
    {
      // Approval rules. A job payable whose ap_led field 84 is "1" cannot change the flag and is
      // forced to No. Switching approval on otherwise needs AP.MANUAL.APPROVE, held or granted
      // through an override login. An empty override user puts No back and returns before the
      // field is marked overridden.
      boolean new_approved = Tools.uniBoolean(evt.getNewID());
      boolean orig_approved = host_data.get(20).toBoolean();

      if (isJobMgmt(ap_led.get(83, 1).toString())
          && ap_led.get(84, 1).toString().equals("1"))
      {
        EclipseOptionPane.showErrorMessage("Can not change Approval Flag", this,
            "Job Management Payables must be received on client first!");
        approved.setValue(NO);
      }
      else if (new_approved && !orig_approved)
      {
        boolean change_ok = Authorization.checkKey("AP.MANUAL.APPROVE");
        if (!change_ok)
        {
          String usr = Authorization.getAuthorization(this,
                                                      "Not Authorized to Manually Approve Payables.",
                                                      "AP.MANUAL.APPROVE", 0);
          if ("".equals(usr))
          {
            approved.setValue(new EDynArray(NO));
            return;
          }
        }
      }
      // An overridden approval stops updateTotals from recomputing it, and an overridden Yes also
      // blocks vendor edits through isVendorEditAllowed.
      approved.setOverriden(true);
      st_address.setEditButtonEnable(isVendorEditAllowed());
    }
    else if (src.equals(paymentType))
    {
      // Payment types whose ID starts with WFPM_ or BOFA_ cannot be combined with the paid box, so
      // it is cleared.
      String value = evt.getNewDisplayString();
      if (isWFPayment(value) || isBOFAPayment(value))
      {
        paidChk.setSelected(false);
      }
    }
    else if (src.equals(paidOn))
    {
      // The paid-on date becomes the pay date and is stored in host field 24 with field 25 set, as
      // for a typed pay date.
      pay_date.setDate(paidOn.getEclipseDate());
      pay_date.setID(paidOn.getEclipseDate());
      
      host_data.set(24, pay_date.getID());
      host_data.set(25, "1");
    }
    else if(src.equals(apBatchId))
    {
    	// Keeps the selector's batch in step so the next payable starts with it.
    	select_vendor.setBatchID(apBatchId.getID());
    }
    else if(src.equals(post_date)){
    	 // A blank post date is refused: the old ID and display text go back and focus returns to
    	 // the field. A valid date is copied to the vendor selector.
    	 if(evt.getNewID().trim().equals("")){
    		 post_date.setValue(evt.getOldID(), evt.getOldDisplayString());
    		 post_date.requestFocus();
    		 return;
    	 }
    	 select_vendor.setPostDate(post_date.getDate());
    }
  }
  
  /**
   * Resets the screen between payables: flags, inputs, labels, addresses and all three tables are
   * cleared, and header editing is locked until an invoice date is entered. The payment inputs
   * return to view-only control, which undoes setPaymentSectionDisabled.
   */
  protected void clearItems()
  {
    // Waits for any running detail load first, so its table refresh happens before this clear and
    // not after it.
    blockOnLedDetail();
    changed = false;
    tableChanged = false;
    remitToChanged = false;
    new_order = false;
    paymentSectionDisabled = false;
    OpenOrdersLoaded = false;
    openOrdersStatusLevel = 0;
    
    addViewOnlyComponent(paymentType);
    addViewOnlyComponent(paidChk);
    addViewOnlyComponent(paidOn);
    addViewOnlyComponent(batch_id);

    // The previous payable may have set its own view-only state, so the state from construction is
    // restored.
    setViewOnly(original_view_only);
    
    post_date.setValue("");
    invoice_date.setValue("");
    invoice_date.resetIDFieldState();
    branch.resetIDFieldState();
    due_date.setValue("");
    due_date.setOverriden(false);
    pay_date.setValue("");
    pay_date_split.setValue("");
    batch_id.setValue("");
    payment_terms.setValue("");
    invoice_number.setValue("");
    approved.setValue("");
    invoice_amt.setValue("");
    freight_amt.setValue("");
    tax_amt.setValue("");
    deduct_amt.setValue("");
    disc_amt.setValue("");
    payment_amt.setValue("");
    totals_total.setValue("");
    totals_po.setValue("");
    totals_gl.setValue("");
    totals_diff.setValue("");

    order_label.setText("");
    status_label.setText("");
    currency_label.setText("");
    jmorder_label.setText("");
    overShortLabel.setText("");
    diff_label.setText("Difference");

    bt_address.clear();
    st_address.clear();

    quick_mode.setSelected(false);

    paymentType.setValue("", "");
    paidOn.setValue("");
    apBatchId.setValue("");

    freight_amt_by_po.setValue("");

    po_table.clearTable();
    gl_table.clearTable();
    open_table.clearTable();

    glPostID = "";

    // Every header input except the invoice date is locked, and tabs and tables are disabled,
    // until an invoice date exists.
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
    
    tabs.setEnabled(false);
    open_table.setEnabled(false);
    po_table.setEnabled(false);
    gl_table.setEnabled(false);
    
    paidOn.setEditable(false);
    paymentType.setEditable(false);
    paidChk.setSelected(false);
    paidChk.setEnabled(false);
    paidOn.setEditable(false);
    apBatchId.setEditable(false);

    // Clear the purchase order to apply
    apply_po_id = null;
    
    setTitle("A/P Entry");
    
    setHasImages(false);
  }

  /**
   * Routes a table cell change to the handler for the table whose model fired it. Edits are
   * ignored in view-only mode, and every accepted edit sets both changed and tableChanged.
   */
  public void inputValueChanged(TableInputChangeEvent evt)
  {
    if (!isViewOnly())
    {
      changed = true;
      tableChanged = true;

      if (evt.getSource().equals(gl_table.getModel()))
      {
        GLValueChanged(evt);
      }
      else if (evt.getSource().equals(po_table.getModel()))
      {
        POValueChanged(evt);
      }
      else if (evt.getSource().equals(open_table.getModel()))
      {
        openValueChanged(evt);
      }
    }
  }

  /**
   * Fetches line data for one PO and bill of lading through AP.ENTRY.GET.LINE, passing freight
   * mode and host fields 19 and 18. After a failed call it prints the trace and returns an empty
   * array.
   */
  protected EDynArray getPOLineData(String po_id, String bol_id)
  {
    blockOnLedDetail();
    
    EDynArray result = new EDynArray();
    EclipseSubroutine sub = new EclipseSubroutine("AP.ENTRY.GET.LINE", 8);
    sub.setArg(1, ap_id);
    sub.setArg(2, po_id);
    sub.setArg(3, bol_id);
    sub.setArg(4, "");
    sub.setArg(5, freight_mode);
    sub.setArg(6, host_data.get(19).toString());
    sub.setArg(7, host_data.get(18).toString());
    try
    {
      sub.call();
      result.setValue(sub.getArg(0));
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * Handles PO table edits by column: 7 toggles Applied, 1 and 9 find a typed PO, 4 handles the
   * freight-allowed flag, and 5 handles a partial amount.
   */
  public void POValueChanged(TableInputChangeEvent evt)
  {
    blockOnLedDetail();
    
    // Reset for each edit so reconcileVariancePOImpl sees only the result of this call's toggle.
    allowToggle = true;

    int row = evt.getRow();
    int col = evt.getColumn();

    // Flip check boxes for processing
    if (col == 7)
    {
      // Toggling goes through toggleLine so the host recalculates with TOGGLE_SELECTED (10). Lines
      // there are 1-based, hence row + 1.
      toggleLine(row + 1);
    }
    else if (col == 1 || col == 9)
    {
      // A PO typed into the entry column works only as a search key. The cell is restored to its
      // old value and the matching line is toggled instead.
      String po_id = evt.getNewID();

      po_table.setValueAtAbsolute(evt.getOldID(), row, col, false);

      // If line was cleared then remove the trailing blank row
      if(po_id.trim().equals(""))
      {

        // Clearing the entry cell removes the last row only when it and the row before it are both
        // blank in that column, so one blank entry row remains. With a single row next_last is -1
        // and nothing is deleted.
        int last = po_table.getRowCount() - 1;
        int next_last = last -1;
        if(last >= next_last && next_last >=0
           && po_table.getIDValueAt(next_last, col).equals("")
           && po_table.getIDValueAt(last, col).equals(""))
          po_table.deleteRow(last);

        return;
      }

      // Ignore unchanged values unless an update is forced
      if (!allowPOUpd)
      {
        // Re-entering the same PO is ignored unless reconcileVariancePOImpl set allowPOUpd to
        // force it. The flag is used up on the next line either way.
        if (evt.getNewID().equals(evt.getOldID())) return;
      }
      // Toggle an existing line with this PO, otherwise add it in quick mode
      boolean found = false;
      allowPOUpd = false;
      for (int i = 0; i < po_table.getRowCount(); i++)
      {
        if (!po_table.getIDValueAt(i, 2).equals("")
            && po_id.equals(getPO_IDS().toString(i + 1)))
        {
          found = true;
          allowToggle = toggleLine(i + 1);
          po_table.selectCellAt(i, 1);
          break;
        }
      }

      // In quick mode a PO not yet in the table is fetched and added by addLineItem, which also
      // applies it.
      if (!found && quick_mode.isSelected())
      {
        addLineItem(po_id);
      }
    }
    // Set data field to notify user if freight allowed.
    else if (col == 4)
    {
      // Setting freight allowed on a line whose PO_DATA field 4 already marks it as
      // freight-allowed asks for confirmation; No puts the old value back.
      if(Tools.uniBoolean(evt.getNewID()) && getPOData().toBoolean(row + 1,4) )
      {
        String message = "Purchase order is freight allowed!  Continue?";
        int ans = EclipseOptionPane.showConfirmDialog("po_freight", this,
                    message, getTitle(),
                    EclipseOptionPane.YES_NO_OPTION,
                    EclipseOptionPane.WARNING_MESSAGE);
        if (ans != EclipseOptionPane.YES_OPTION)
        {
          po_table.setIDValueAt(evt.getOldID(), row, col, false);
          return;
        }
      }

      // passer collects the TABLE_FREIGHT value: field 1 refuses the change, field 2 holds the
      // chosen distribution method, field 3 holds the 1-based row.
      EDynArray passer = new EDynArray();
      String id = po_table.getIDValueAt(row, 1);
      boolean dir_ok = true;
      // For a direct line (ID ending in DIR), the ledger generation with D in field 6 is located.
      // If its field 23 value is zero or less while field 33 is set, the direct must be invoiced
      // first and freight is refused.
      if (id.endsWith("DIR"))
      {
        EDynArray led_data = Tools.readRecord("LEDGER",Tools.field(id, ".", 1));
        int dir_gen = Tools.locate("D",led_data.get(6),1,0);
        if ((Tools.uniInt(led_data.get(23, dir_gen)) <= 0)
             && !led_data.get(33,dir_gen).toString().equals(""))
        {
          EclipseOptionPane.showErrorMessage("Must Invoice Direct", this,
                                             "Direct must be invoiced before adding freight - No editing allowed!");
          dir_ok = false;
          passer.set(1,"1");
        }
      }

      // Allow freight entry using the PO's distribution method selected by user
      // If user does not wish to enter freight at this time, cancel out
      boolean ok = true;
      if (dir_ok)
      {
        // GLAuto.checkGLPost on the row's date_data and PO_IDS decides whether the period is open.
        // A closed period still sends the update, with passer field 1 set to "1".
        ok = GLAuto.checkGLPost(po_table.getAdditionalData("date_data", row).toString(), po_table.getAdditionalData("PO_IDS", row).toString());
    
        if (!ok)
        {
          EclipseOptionPane.showMessageDialog("Close G/L Date", this,
              "G/L Date Is in a closed accounting period - No Editing Allowed!",
              "A/P Entry", EclipseOptionPane.WARNING_MESSAGE);
          passer.set(1, "1");
        }
        else if(dir_ok)
        {
          // Asks for the distribution method, defaulting to Dollars. Cancelling or choosing none
          // returns without any update.
          Validation val = new Validation("D:,Dollars,Pieces,Weight,Load Factor,None",
                                          "");
          InputField input = new InputField("Override", val,
                                            10, false);
          input.setPreferredWidth(6);
          input.setValue("Dollars");
          EDynArray result = EclipseOptionPane.showInputDialog("Override Freight", this,
                                                                "Override Freight Using Distribution Method", input, "A/P Entry");
  
          // If null or no method selected, then end
          if (result == null || result.get(1,1,1).equals(""))
            return;
          // If they made a selection of distribution method, hold onto this value
          passer.set(2, result.get(1,1,1));
        }
      
        // The new flag goes into PO_DATA field 5 of the row, and the 1-based row number into
        // passer field 3; for example, row index 2 sends "3". TABLE_FREIGHT (11) then sends passer
        // with table data.
        EDynArray temp_po_data = po_table.getAdditionalData("PO_DATA", row);
        if(temp_po_data == null)
        	temp_po_data = new EDynArray();
        temp_po_data.set(1,5, evt.getNewID());
        po_table.setAdditionalData("PO_DATA", temp_po_data, row);
      
        // Inform backend this row has allow freight, by sending row number
        passer.set(3, "" + (row + 1));
        update(passer.toString(), 11, true);
      }
    }
    // Log the partial values for processing later
    else if (col == 5)
    {
      // Compares absolute values of the new partial and PO_DATA field 10. A partial larger in size
      // than the PO amount is refused unless the line has a job order in PO_DATA field 23; for
      // example, -150 against 120 is refused.
      long new_value = Tools.uniLong(evt.getNewID());
      long tol_value = getPOData().toLong(row + 1, 10);
      EDynArray po_row_data = po_table.getAdditionalData("PO_DATA",row);
      String jm_order = po_row_data.get(1,23).toString();
      if (Math.abs(new_value) > Math.abs(tol_value) && !isJobMgmt(jm_order))
      {
        EclipseOptionPane.showMessageDialog("Partial Exceeds PO", this,
                                            "Partial Amount cannot exceed P/O Amount.", "A/P Entry",
                                            EclipseOptionPane.WARNING_MESSAGE);
        po_table.setIDValueAt(evt.getOldID(), row, col, false);
        po_table.requestFocus();
        po_table.selectCellAt(row, col);
        return;
      }
      else
      {
        // They cleared the amount, so reset to zero
        if (evt.getNewID().equals(""))
        {
          // An emptied cell is rewritten with the value uniLong made of the empty text, and no
          // update is sent.
          po_table.setIDValueAt(new_value + "", row, col, false);
          return;
        }

        // If amounts were adjusted ,then they are selected, so auto select them
        if (!Tools.uniBoolean(
            po_table.getIDValueAt(row, 7)))
        {
          // Editing the amount of an unapplied line also applies it. The value is formatted with
          // two decimals from its oconvMR form, the line is toggled, and PO_DATA is read again
          // because the toggle's update replaced the table data.
          NumberFormat fmt = NumberFormat.getInstance();
          fmt.setMinimumFractionDigits(2);
          fmt.setMaximumFractionDigits(2);
          String temp_value = fmt.format(
              Tools.uniDouble(Tools.oconvMR(evt.getNewID(),2)));
          toggleLine(row + 1);

          po_row_data = po_table.getAdditionalData("PO_DATA",row);

          po_table.setIDValueAt(new_value, row, col, false);
          po_table.setDisplayValueAt(temp_value, row, col, false);
        }
        // The partial is kept in PO_DATA field 6, which updateTotals reads as the line amount.
        po_row_data.set(1,6, new_value);
        po_table.setAdditionalData("PO_DATA",po_row_data,row);

        // Lines without a job order recalculate with REDISPLAY (0). Job lines send UPDATE_JM_ORDER
        // (25) with the PO ID while jm_update holds, and stop further job updates once the
        // difference is non-zero.
        if (jm_order.equals(""))
        {
          update("", 0, true);
        }
        else if (jm_update)
        {
          update(po_table.getIDValueAt(row, 1), 25, true);
          if (Tools.uniDouble(totals_diff.getID()) != 0)
          {
            jm_update = false;
          }
        }
        else
        {
          update("", 0, true);
        }
      }
    }
  }

  /**
   * Open Orders table edits. Column 4 is the Apply When Received box: its state is flipped in
   * OPEN_DATA field 5 and the order's internal notes from field 8 are shown. The row record is
   * stored back in every case.
   */
  public void openValueChanged(TableInputChangeEvent evt)
  {
    blockOnLedDetail();
    
    int row = evt.getRow();
    int col = evt.getColumn();

    EDynArray open_row_data = open_table.getAdditionalData("OPEN_DATA",row);

    if(col == 4){
      if(!open_row_data.get(1,col + 1).equals("") && !open_row_data.get(1,col + 1).equals("0"))
        open_row_data.set(1,col + 1, 0);
      else
        open_row_data.set(1,col + 1, 1);

      // Show the internal notes of this order
      EDynArray notes = open_row_data.get(1,8).raise(1);
      showPOInternalNotes(notes);
    }

    open_table.setAdditionalData("OPEN_DATA",open_row_data,row);
  }
	
	/**
	 * Set by selectVendor(true). The next displayOrder sends CHANGE_VENDOR (29) instead of
	 * reloading the payable, then clears it.
	 */
	private boolean edV_isVendorChange = false;
	/**
	 * Set when a lot line was already resolved, so toggleLines does not ask for the lot again.
	 * toggleLines clears it after each lot line.
	 */
	protected boolean lotProcessed = false;
	/**
	 * Vendor and order loader. Its action events reach actionPerformed, which shows the payable,
	 * and its data events reach dataChanged, which brackets the background PO-header load.
	 */
	protected APGetVendor get_vendor;
	/**
	 * Remit-to (bill-to) vendor entity, reloaded by setVendorInfo when the ledger's bill-to ID
	 * changes.
	 */
	protected Entity bt_entity;
	/**
	 * Quick-mode settings from AP.ENTRY.QUICK.MODE. quick_vo and quick_rec turn quick mode on for
	 * existing payables. recon_mode marks that state, is sent as argument 13 of every update, and
	 * stops updateTables from caching full data.
	 */
	private boolean quick_vo;
	private boolean quick_rec;
	private boolean recon_mode;
	private String quick_max; // transaction count above which quick mode is turned on
	private ELabel tableStatus = new ELabel("lbl_TableStatus");
	/**
	 * Sub-account validation of the G/L table; setSubLedgerValidation points it at the selected
	 * row's account.
	 */
	protected SubGLValidation sub_gl_val;
	/**
	 * True unless AP.ENTRY.AUTH.VENDOR is set. It enables the ENTITY.BR.CHK.AUTH check when a G/L
	 * branch is edited.
	 */
	protected boolean vendor_br_auth;
	/**
	 * vars field 26 of the last update; whether the tables may be enabled.
	 */
	private boolean enabledTabs = false;
	/**
	 * Lot generation and original direct ID for the initial order, filled in by newOrder.
	 */
	private int selLotGen;
	private String originalPOID;
	
	/**
	 * Records an UPDATE_JM_ORDER refused by update while detail was loading, so dataChanged can
	 * run it after the Finish event.
	 */
	private boolean invokeJMUpdate = false;
	private int runID = 0; // bumped on each order load so pending init tasks can tell they are stale
	
	private static final String CLASS_NAME = APEntry.class.getName();
	/** API default logger **/
	protected final static Logger LOGGER = Logger.getLogger(APEntry.CLASS_NAME);
	/**
	 * True while a P initial order is applied without waiting for a date. updateImpl then notifies
	 * invoice_date after REFRESH_TABLE_DATA (26), and applyInitOrder clears it.
	 */
	private boolean initPO = false;
	/**
	 * Vendor's AP_LOAD_OPEN_ORDERS flag. When it is true, open orders load only when the Open
	 * Orders tab is first shown.
	 */
	private boolean dontLoadOpenOrdersInit = false;
	
	/**
	 * Paints each applied row (column 7 true) with the SelectedRowColor UI color. Rows that are
	 * not applied are left as they are.
	 */
	protected void SetRowColors() {
		blockOnLedDetail();
		for (int i = 0; i < po_table.getRowCount(); i++) {
			//highlight rows whose flag in column 7 is set
			if(Tools.uniBoolean(po_table.getIDValueAt(i,7))){
				po_table.setRowColor(i,UIManager.getColor("SelectedRowColor"));
			}
		}
	}
	
	/**
	 * Changes in the G/L table will trigger an event. It's processed in this method.
	 */
	public void GLValueChanged(TableInputChangeEvent evt) {
		blockOnLedDetail();
		int row = evt.getRow();
		int col = evt.getColumn();
		
		// Job number from ap_led field 83, used to choose the update code after an amount edit.
		String ap_job_num=getJobNum(ap_led.get(83,1).toString());
		EDynArray addl_data = gl_table.getAdditionalData("GL_DATA", row);
		if (addl_data == null) {addl_data = new EDynArray();}

		// Column 1, account. The standard postings GLAuto.getPosting 1, 2, 3 and 11 are refused.
		// Any other account must be allowed for the row's branch.
		if (col == 1){
			// standard postings cannot be used as the G/L account
			String id = evt.getNewID();
			if(id.equals(GLAuto.getPosting(1))|| id.equals(GLAuto.getPosting(2)) || id.equals(GLAuto.getPosting(3)) || id.equals(GLAuto.getPosting(11))){
				EclipseOptionPane.showMessageDialog("G/L Is Standard", this, "G/L Account cannot be a Standard Posting.", "A/P Entry", EclipseOptionPane.ERROR_MESSAGE);
				gl_table.setIDValueAt(evt.getOldID(),row, col, false);
			}else{
				String branch_value = new EDynArray(gl_table.getValueAtAbsolute(row, 0)).get(1, 1, 1).toString();
				// Verify branch for gl_num is ok
				String account = evt.getNewID();
				// A new account invalidates the old sub-account, so it is blanked both in the cell
				// and in GL_DATA field 4.
				if(accesibleBranches(branch_value, account)) {
					addl_data.set(1, 2, account);
					gl_table.setValueAtAbsolute("", row, 2, false);
					addl_data.set(1, 4, "");
					gl_table.setAdditionalData("GL_DATA", addl_data, row);
				} else {
					// A refused account is put back as old ID and display text joined with ü, as
					// elsewhere in this method, and the cell is selected again.
					gl_table.setValueAtAbsolute(evt.getOldID() + "ü" + evt.getOldDisplayString(), row , 1, false);
					gl_table.selectCellAt(row, 1);
				}
			}
			if (!id.equals("")) {
				SubGLValidation.getSubledgerAllowedFlag(id);
			}
		}else if (col == 3){
			
			// Column 3, amount, stored in GL_DATA field 3. REDISPLAY (0) is sent only when there
			// is no job reference and jm_update holds; every other case sends UPDATE_JM_ORDER
			// (25).
			addl_data.set(1, 3, evt.getNewID());
			gl_table.setAdditionalData("GL_DATA", addl_data, row);

			if(ap_job_num.equals("")&&jm_update)
				update("",0,true);
			else
				update("",25,true);
			
			// With the prompt flag on, an amount entered on a line without detail notes opens the
			// notes editor.
			if(promtNotes){
				EDynArray status_Data = gl_table.getAdditionalData("GL_DATA", row);
				String lineItemNotes = Tools.raise(status_Data.get(1,6).toString());
				if(lineItemNotes.trim().equals("")) 
					editDetailNotes();
			}
		} else if (col == 2) {
			//check if Sub-Ledger is Required if so throw an error
			if (evt.getNewID().equals("") && SubGLValidation.isSubGLRequired(gl_table.getIDValueAt(row, 1))) {
				EclipseOptionPane.showErrorMessage("SubLedger required", this, "A SubLedger Account is required.");
				gl_table.setValueAtAbsolute(evt.getOldID() + "ü" + evt.getOldDisplayString(), row ,col, false);
				gl_table.selectCellAt(row, col);
				return;
			}
			// The editor may return several sub-accounts at once. Π is converted so dcount can
			// count them. With three, the first stays in this row and two new rows copying its
			// branch and account are inserted below it.
			EDynArray ids = new EDynArray(evt.getNewID().replace('Π','ý'));
			EDynArray descs = new EDynArray(evt.getNewDisplayString().replace('Π','ý'));
			int sl_ct = ids.dcount(1);
			if ( sl_ct > 1) {
				// 1st part in current row, rest = sub-ledgers
				String sub_gl_val = ids.toString(1, 1)+ "ü" + descs.toString(1, 1);
				gl_table.setValueAtAbsolute(sub_gl_val, row, 2, false);
				Object branch_value = gl_table.getValueAtAbsolute(row, 0);
				Object gl_value = gl_table.getValueAtAbsolute(row, 1);
				int new_row = row + 1;
				for (int sl_pos = 2; sl_pos <= sl_ct; sl_pos++) {
					EDynArray row_data = new EDynArray();
					row_data.set(1, 1, branch_value);
					row_data.set(1, 2, gl_value);
					row_data.set(1, 3, 1, ids.toString(1, sl_pos));
					row_data.set(1, 3, 2, descs.toString(1, sl_pos));
					gl_table.insertRow(new_row++, row_data);
				}
			}
			// save new additional data
			// line notes
			EDynArray addl = new EDynArray();
			// GL_DATA is rebuilt for every row from the visible IDs so inserted rows also get
			// records. Each row keeps its notes from field 6; the sub-account goes to field 4 and
			// the amount to field 3.
			for(int i=0;i<gl_table.getRowCount();i++){
				addl.set(1,1, gl_table.getIDValueAt(i,0));
				addl.set(1,2, gl_table.getIDValueAt(i,1));
				addl.set(1,4, gl_table.getIDValueAt(i,2));
				addl.set(1,3, gl_table.getIDValueAt(i,3));
				String notesValue = gl_table.getAdditionalData("GL_DATA",i).get(1,6).toString();
				addl.set(1,6, notesValue);
				gl_table.setAdditionalData("GL_DATA", addl,i);
			}
		} else if (col == 0) { // verify branch for the gl_num
			// Column 0, branch. When an account is present it must be allowed in the new branch.
			// With vendor_br_auth set, ENTITY.BR.CHK.AUTH must also accept the vendor for the
			// branch, where "0" in argument 2 refuses. Each refusal restores the old branch.
			try {
				String branch_value = evt.getNewID();
				// Verify branch for gl_num is ok
				String account = new EDynArray(gl_table.getValueAtAbsolute(row, 1)).get(1, 1, 1).toString().trim();
				if(account.compareTo("") != 0 && !accesibleBranches(branch_value, account)){
					gl_table.setValueAtAbsolute(evt.getOldID() + "ü" + evt.getOldDisplayString(), row,0, false);
					gl_table.selectCellAt(row, 0);
					return;
				}else{
					/** check entity/branch authorization **/
					if (vendor_br_auth) {
						EclipseSubroutine subr = new EclipseSubroutine(
								"ENTITY.BR.CHK.AUTH", 3, getSessionID(),true);
						subr.setArg(0, get_vendor.bt_cn);
						subr.setArg(1, evt.getNewID());
						subr.call();

						if (subr.getArg(2).equals("0")) {
							EclipseOptionPane.showMessageDialog(
									"Vendor not authorized", this,
									"Vendor not authorized for this Branch!",
									"A/P Entry",
									EclipseOptionPane.ERROR_MESSAGE);
							gl_table.setValueAtAbsolute(evt.getOldID(), row,0, false);
							addl_data.set(1, 1, evt.getOldID());
							gl_table.setAdditionalData("GL_DATA", addl_data,row);
							return;
						} 
					}

					addl_data.set(1, 1, evt.getNewID());
					gl_table.setAdditionalData("GL_DATA", addl_data, row);
				}

			} catch (Exception e) {
				// A session failure in the authorization call is logged and reported as a network
				// error.
				LOGGER.error("encountered an error calling ENTITY.BR.CHK.AUTH", e);
				EclipseOptionPane.showNetworkErrorMessage(APEntry.this);
			}
		}
	}
	
	/**
	 * Check to see if an account is allowed to have the branch its associated with.
	 * Performs subroutine call to verify thats one is authorized for the branch.
	 * 
	 * @param branch the new branch
	 * @param account the G/L account
	 * @return boolean later will tell the processes if the user is authorized to
	 *         that branch
	 */
	private boolean accesibleBranches(String branch, String account) {
		boolean is_auth = true;
		String err_cd = "0";
		EclipseSubroutine subr = new EclipseSubroutine("GL.GET.AUTH", 9);
		subr.setArg(0, is_auth);
		subr.setArg(1, account);
		subr.setArg(2, branch);
		subr.setArg(3, false);
		subr.setArg(8, false);
		try {
			subr.call();
			// Argument 0 is "1" when the account is allowed. Error code "1" in argument 7 means
			// the account is not set up for the branch. A user holding GL.BRANCH.OVERRIDE may
			// confirm it; anyone else needs an override login, and an empty override user refuses.
			is_auth = subr.getArg(0).toString().equals("1");
			err_cd = subr.getArg(7).toString();
			// if account is not allowed to be entered for this branch check for authorization
			if (err_cd.equals("1")) {
				String br_ovr_key = "GL.BRANCH.OVERRIDE";
				if (Authorization.checkKey(br_ovr_key)) {
					int resp = 0;
					resp = EclipseOptionPane.showConfirmDialog("", this,
							"This G/L Account is not authorized for " +
              "Branch " + branch + ", Continue (Y/N)?",
							"G/L Account not authorized", EclipseOptionPane.YES_NO_OPTION,
							EclipseOptionPane.WARNING_MESSAGE);
					is_auth = resp == EclipseOptionPane.YES_OPTION;
				} else {
					is_auth =!Authorization.getAuthorization(this, "You are not authorized to post " +
							"to this account in Branch " + branch + ".",
							br_ovr_key, 0).equals("");
				}
			}
		} catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine GL.GET.AUTH.",e);
		}
		return is_auth;
	}
	
  /**
   * Sets the validation for the subledger cell editor based on the current row.
   */
	private boolean setSubLedgerValidation() {
		boolean subledgersAllowed = false;
		int row = gl_table.getSelectedRow();
		if (row >= 0) {
			String gl_id = gl_table.getIDValueAt(row, 1);
			sub_gl_val.setParentGL(gl_id);

			// A missing flag or "N" means the account takes no sub-ledger, so the sub-account cell
			// is not editable.
			String sl_allowed_flag = SubGLValidation.getSubledgerAllowedFlag(gl_id, true);
			subledgersAllowed = (sl_allowed_flag != null && !sl_allowed_flag.equals("N"));
		}
		return subledgersAllowed;
	}
	
	/**
	 * Listen to the row events, marking the entry changed and updating it as necessary
	 */
	public void tableRowChanged(TableRowEvent evt) {
		// Only row events of type 1 mark a change and recalculate with REDISPLAY and table data.
		if (evt.getType() == 1) {
			changed = true;			
			update("",0,true);
		}
	}
 
	/**
	 * Shows the payable the loader resolved. It resets the ledger records and records the active
	 * IDs, then starts a new payable, loads an existing one, or sends a vendor change. Finally it
	 * starts the background PO-header load and shows reminders and payment types.
	 */
	protected void displayOrder() {
		ap_led = new EDynArray("");
		ap_ar = new EDynArray("");
		ap_id = get_vendor.getOID();
		String oid = Tools.field(ap_id, ".", 1);
		setActiveID("ORDER_ID", oid);
		setActiveID("ACTIVE_ID", ap_id);
		invokeJMUpdate = false;
		// Snapshot of DEBIT.MEMO at load. isCloseAllowed compares it later to find memos created
		// in this session, which must be cancelled when changes are abandoned.
		originalDebitMemo = new EDynArray(getDebitMemoInfo(ap_id));
		branch.setSelectedBranches(new EDynArray(get_vendor.getBranch()));
		host_data.set(26, get_vendor.getBTCustomer());
		host_data.set(27, get_vendor.getSTCustomer());
		isGenVdr=bt_entity.getField(Entity.GEN_VDR_FLAG).toBoolean();
		// A "NEW" ID starts a new payable. Generic vendors need AP.GEN.VDR.INFO.EDIT, and
		// view-only users are sent back to vendor selection.
		if(ap_id.toUpperCase().equals("NEW"))
		{
			//check if we can generate or use generics but chk authorization only if generic  
			if(!GenVdrEditOk&&isGenVdr){
				EclipseOptionPane.showErrorMessage("Generic Vendor Auth",this,"You do not have sufficient authorization to use this Generic Vendor!");
				selectVendor(false);
				return;
			}
			if (!isViewOnly()) {
				new_order = true;
				newOrder();
				changed = true;
				jm_update = true;
			} else {
				new_order = false;
				changed = false;
				tableChanged = false;
				jm_update = false;
				EclipseOptionPane.showErrorMessage("New not Allowed",this,"New ID Not Allowed!");
				selectVendor(false);
			}
			// Starts the loader's background fetch, freight headers for freight vendors. Its start
			// and Finish events arrive in dataChanged.
			if (freight_mode) {
				get_vendor.getPO_IDS_Freight_bg();
			} else {
				get_vendor.getPO_IDS_bg(dontLoadOpenOrdersInit);
			}
		}else{
			
			if (edV_isVendorChange) 
			{
				// After Edit Vendor, bumping runID makes pending init tasks stale, and
				// CHANGE_VENDOR (29) carries the new vendor to the host instead of a reload.
				runID++;
				update("",29,false,false);
				edV_isVendorChange = false;
			} else {
				new_order = false;
				changed = false;
				oldOrder();
				setPaymentSectionDisabled();
			}
			if (freight_mode) {
				get_vendor.getPO_IDS_Freight_bg();
			} else {
				get_vendor.getPO_IDS_bg(dontLoadOpenOrdersInit);
			}
		}
		// Shows the job number in the red job label.
		String ap_job_num=getJobNum(ap_led.get(83,1).toString());
		if(ap_job_num != "") 
			jmorder_label.setText("Job Management: "+ap_job_num);
		else
			jmorder_label.setText("");
		
		
		// Alt - ` to view G/L detail on top
		AbstractAction action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				ViewGL vgl = new ViewGL(ap_id, 1);
				EclipseWindowController.showDialog(APEntry.this,vgl,true);
			}
		};
		// A second Alt+` binding through registerKeyboardAction. It reads ap_id when the key is
		// pressed.
		KeyStroke stroke = KeyStroke.getKeyStroke( "alt ` ");
		this.registerKeyboardAction(action, stroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		// Focus starts on the invoice date while it is empty.
		if(invoice_date.getEclipseDate().equals(""))invoice_date.requestFocus();
		
		// Shows reminders for the remit-to vendor and, when it differs, for the ship-from vendor,
		// both for the current branch.
		ReminderMessage billToReminder = new ReminderMessage(get_vendor.getBTCustomer(), this, branch.getID(), branch.getID());
		billToReminder.displayReminder(ReminderMessage.Area.AP_ENTRY);
		if(!get_vendor.getBTCustomer().equals(get_vendor.getSTCustomer())){
			ReminderMessage shipToReminder=new ReminderMessage(get_vendor.getSTCustomer(), this, branch.getID(), branch.getID());
			shipToReminder.displayReminder(ReminderMessage.Area.AP_ENTRY);
		}
		
		// Refreshes the allowed payment types for this vendor.
		createCCTypesValidation(bt_entity.getBillToId());
	}

	/**
	 * Sets the component that notifies the user that quick entry mode is on
	 */
	protected void setQuickMode() {
		// Determine if we should be in quick entry mode
		boolean quick_mode_on = false;
		// Cleared first and set again only for existing payables that open in quick mode.
		recon_mode = false;

		// If were adding a new order, get the po data and determine the transaction count
		if (new_order) {
			// A new payable starts in quick mode when the PO header count exceeds quick_max; an
			// empty maximum never does. Example: with quick_max 50, 51 headers turn it on and 50
			// do not.
			EDynArray po_ids = get_vendor.getPOLeds();
			int tr_ct = po_ids.dcount(1);

			// If the transaction count exceeds the quick mode maximum, set quick entry on
			if (!quick_max.trim().equals("") && Tools.uniInt(quick_max) < tr_ct) {
				quick_mode_on = true;
			}
		} else { // existing entry: use the view-only / reconcile quick mode settings
			// Existing payables turn quick mode on, together with recon_mode, from the view-only
			// or reconcile setting read in initContent.
			if ((view_only && quick_vo) || (!view_only && quick_rec)) {
				quick_mode_on = true;
				recon_mode = true;
			}
		}

		quick_mode.setSelected(quick_mode_on);
		tableStatus.setText(quick_mode_on ? "Quick Mode" : "");
	}
	
	/** 1st po_id (comming from vendor selection). **/
	protected void newOrder() {
		runID++;//invalidates any pending init order task
		// Header fields stay locked until the invoice date is entered. Tables follow enabledTabs
		// from the last update.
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
		tabs.setEnabled(enabledTabs);
		po_table.setEnabled(enabledTabs);
		open_table.setEnabled(enabledTabs);
		gl_table.setEnabled(enabledTabs);
		paidChk.setEnabled(false);
		paidOn.setEditable(false);
		paymentType.setEditable(false);
		apBatchId.setEditable(false);
		freight_amt_by_po.setEditable(false);

		originalPOID = "";
		selLotGen = -1;
		if(init_po_id != null && get_vendor.getOrderID() == "")
			apply_po_id = init_po_id;
		// The loader's order becomes the initial order. Each step below may replace it.
		init_po_id = get_vendor.getOrderID();
		String post_id = (init_po_id == null) ? "" : init_po_id;
		// An initial order starting with S whose second dot field has four characters is handled
		// as a direct. For example, S100.0001 qualifies and S100.1 does not. Its directs are
		// chosen in APDirects, and cancelling clears the initial order.
		boolean open_dir = ( (post_id != null) && !"".equals(post_id)) ? (init_po_id.charAt(0) == 'S') && (Tools.field(init_po_id, ".", 2).length() == 4): false;
		// For a direct order, let the user choose the directs to apply
		if (open_dir) {
			selLotGen = isLotItem(init_po_id);
			originalPOID = init_po_id;
			APDirects dir = new APDirects(post_id);
			//create the dialog window
			dir.setFreightAmt(freight_amt.getID());
			String ret = EclipseWindowController.showDialog(this, dir, true);
			if (ret.equals("Update")) {
				// Grab the po number which will be checked in the update() method
				init_po_id = dir.getNewID();
			}else{
				///if user un does direct reset po
				init_po_id ="";
				post_id ="";
			}
		}
		invoice_number.setValue("");
		branch.setValue(select_vendor.getBranch());
		host_data.set(30, select_vendor.getBatch());
		host_data.set(26, get_vendor.getBTCustomer());
		host_data.set(27, get_vendor.getSTCustomer());
		// The selector's post date is used only if GLAuto.checkGLPost accepts it with D; otherwise
		// today's host date is used.
		String passed_post_date = select_vendor.getPostDate();
		if (GLAuto.checkGLPost(passed_post_date, 'D')) {
			post_date.setDate(passed_post_date);
		} else {
			post_date.setDate(ToolsDateTime.getHostDate());
		}
		// The initial order is also sent to the host in field 31.
		host_data.set(31,init_po_id);
		
		// NEW_ORDER (2) creates the payable on the host before lot handling, so the lot dialog
		// receives the new ap_id.
		update(post_id,2,false,false);
		// A lot item (a positive generation from OE.IS.LOT.ITEM) opens the lot status dialog. Its
		// chosen line replaces the initial order, and a material-detail need forces approval to a
		// No override.
		if ( selLotGen > 0) {
			APEntryLotItemStatus lotItem = new APEntryLotItemStatus(originalPOID, selLotGen, ap_id);
			lotItem.setFreightAmt(freight_amt.getID());
			EclipseWindowController.showDialog(APEntry.this, lotItem, true);
			init_po_id = lotItem.getNewID();
			if(lotItem.getMaterialDetailNeeded()){
				approved.setValue(NO);
				approved.setOverriden(true);
			}
			lotProcessed = true;
		}

		/* apply the init PO number */
		if (init_po_id.startsWith("P")) {
			// A P order waits for the next invoice_date notification, sent by updateImpl after
			// REFRESH_TABLE_DATA, and leaves focus on the date. Any other order waits until a date
			// is entered and then unlocks the header. Both waits run on the task manager instead
			// of this thread.
			initPO = true;
			getTaskManager().submitAsynchronousTask(new Runnable() {
				public void run() {
					applyInitOrder(false);
				}});}
		else {
			getTaskManager().submitAsynchronousTask(new Runnable() {
				public void run() {
					applyInitOrder(true);
				}});}
	}
		
	/*
	 * Waits on the invoice date, then applies the initial PO number to the tables
	 * unless another order has been loaded in the meantime.
	 */
	private void applyInitOrder(final boolean waitForInvoiceDateEnter) {
		// Copies of runID and init_po_id let the task see whether another payable was loaded or
		// the window closed while it waited, since both bump runID.
		final int runID = this.runID; // just in case of multiple txn at same time
		final String init_po_id = this.init_po_id;
		String post_id = (init_po_id == null) ? "" : init_po_id;
		
		if(!"".equals(post_id)){
			if (waitForInvoiceDateEnter) {
				synchronized (invoice_date) {
					// Loops until a date exists or runID changes. InterruptedException is
					// swallowed and the condition checked again.
					while ("".equals(invoice_date.getID()) && runID == this.runID) {
						try {
							invoice_date.wait();
						} catch (final InterruptedException e) {
						}
					}
				}
			} else {
				synchronized (invoice_date) {
					try {
						// Waits for a single notify, with no condition check.
						invoice_date.wait();
					} catch (final InterruptedException e) {
					}
				}
			}
			// re-retrieve the possibly changed PO_ID
			if (runID != this.runID || !init_po_id.equals(this.init_po_id)){
				// A stale task applies nothing.
				return;
			}
			// 1-based position of the order in PO_IDS. In quick mode the order is added if the
			// table holds no data; otherwise an existing line not yet applied (PO_DATA field 8
			// false) is toggled on.
			EDynArray ids = getPO_IDS();
			int row = ids.locate(init_po_id, 1);
			// We need to verify that the PO number was entered for an existing po
			if (quick_mode.isSelected()) {
				boolean noData = po_table.getData().toString().trim().length()==0;
				if (noData) {
					// Put the initial value into the po_table if this is quickentry mode
					addLineItem(init_po_id);
				}
			} else if (row > 0) {// we need to confirm that this is a new PO not one already linked to this order
				if (!getPOData().get(row, 8).toBoolean()) {
					toggleLine(row);
				}
			}
			if(initPO){
				invoice_date.requestFocus();
			}else {
				due_date.setEditable(true);
				pay_date.setEditable(true);
				batch_id.setEditable(true);
				payment_terms.setEditable(true);
				invoice_amt.setEditable(true);
				freight_amt.setEditable(true);
				tax_amt.setEditable(true);
				invoice_number.setEditable(true);
				approved.setEditable(true);
				disc_amt.setEditable(true);
				paymentType.setEditable(true);
				paidOn.setEditable(true);
				paidChk.setEnabled(true);
				apBatchId.setEditable(true);
				
				invoice_number.requestFocus();
			}
			// Cleared so later updates, such as updateImpl's unlock step, which runs only without
			// a pending initial order, treat the payable normally.
			this.init_po_id="";//reset;
			initPO=false;
		}
	}
	
	/**
	 * code executed on opening an existing ap entry
	 */
	protected void oldOrder() {
		runID++;
		// A batch picked in the selector overrides the stored one in host field 30 before loading.
		String sel_vdr_batch = select_vendor.getBatch();
		if(!sel_vdr_batch.equals("")) {
			host_data.set(30, select_vendor.getBatch());
		}
		// OLD_ORDER (3) loads the existing payable into the records and screen.
		update("",3, false, false);
		//keep the G/L branch info of the freight line
		if(!freight_amt.getValue().equals("")) {
			// Finds FGHT.IN in ap_led field 24 and keeps the part before the first ~ of the
			// matching field 25 value as freight G/L branch info.
			int pos = Tools.locate("FGHT.IN", ap_led, 24, 1, 1);
			glBranchInfo = new EDynArray(Tools.field(ap_led.get(25,1,pos),"~",1));
		}
		
		// Job management update only when the totals balance and a job is linked
		if(	Tools.uniDouble(totals_diff.getID())!=0.00) {
			// Job updates run only while the totals balance and a job reference exists.
			jm_update = false;
		} else {		
			String ap_job_num=getJobNum(ap_led.get(83,1).toString());
			if(ap_job_num != "") {
				jm_update = true;
			}
		}
		// a batch was chosen but none is stored on the ledger record: mark the entry changed
		if(!(sel_vdr_batch.equals(""))) {
			// A selector batch with no batch stored in LEDGER field 28 marks the payable changed,
			// so it will be saved.
			String oid = Tools.field(ap_id, ".", 1);
			String disk_batch_num = Tools.readRecord("LEDGER", oid, 28).toString();
			if (disk_batch_num.equals("") && !sel_vdr_batch.equals(""))
				changed = true;
		}
	}
	/**
	 * GenVdrEditOk holds AP.GEN.VDR.INFO.EDIT, read in selectVendor. isGenVdr is the remit-to
	 * entity's generic-vendor flag.
	 */
	protected boolean GenVdrEditOk;
	protected boolean isGenVdr;
	
	/**
	 * Set by updateTotals when an applied line has PO_DATA field 25 set, the same flag that marks
	 * rebate POs, and passed to AP.ENTRY.GET.POST.IDS.
	 */
	private boolean reconcileRebatePO = false;
	
	private void setPaymentSectionDisabled()
	{
		// An existing payable already marked paid gets its payment inputs disabled and removed
		// from view-only control, so later setViewOnly calls leave them disabled. clearItems puts
		// them back.
		if(paidChk.isSelected() && !new_order) {
			paymentType.setEnabled(false);
			paidChk.setEnabled(false);
			paidOn.setEnabled(false);
			batch_id.setEnabled(false);
			removeViewOnlyComponent( paymentType );
			removeViewOnlyComponent( paidChk );
			removeViewOnlyComponent( paidOn );
			removeViewOnlyComponent( batch_id );
			paymentSectionDisabled = true;
		}
	}
	
	private boolean isPaymentSectionDisabled()
	{
		return paymentSectionDisabled;
	}
	
	
	protected boolean fileIt( int key )
	{
		// Saves with the given update code: UPDATE (20) from save, CLOSE (23) from the close
		// checks and manual check. Each failed check shows a message, usually moves focus, and
		// keeps this false so nothing is sent.
		boolean saveChanges = true;
		if (invoice_date.getEclipseDate().equals(""))
		{
			EclipseOptionPane.showErrorMessage("Invoice Date required", this, "Invoice Date is a required field!");
			invoice_date.requestFocus();
			return false;
		}
		
		if (invoice_number.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("Invoice Number Required", this, "Invoice Number is a required field!");
			invoice_number.requestFocus();
			return false;
		}
		
		// Wells Fargo payments
		if(paidChk.isSelected() && !approved.getDisplayString().toLowerCase().equals("yes")) {
			// A payable marked paid must be approved, since the check looks for Yes.
			EclipseOptionPane.showErrorMessage( "cannotPaid", this, "The payable cannot be paid until approved."  );
			return false;
		}
		
		// With add-on 91 enabled, the payment amounts are checked against the vendor's per-payment
		// maximum. A false result skips every later step.
		if(AddOnProducts.isAddOnEnabled( 91 ) )
			saveChanges = validatePaymentData();
		
		if(GenVdrEditOk && isGenVdr) {
			String remitName = Tools.trim(ap_led.get(Ledger.SHIP_ADDRESS).get(1,1).toString().toUpperCase());
		
			String dbRemitName = Tools.trim(bt_entity.getField(Entity.NAME).toString().toUpperCase());
			// A new payable on a generic vendor whose remit-to name was never changed, or still
			// equals the entity name, needs confirmation. Declining opens the remit-to change
			// dialog and stops the save.
			if(new_order && (!remitToChanged || remitName.equals(dbRemitName) )) {
				String warnMsg = "You have selected a Generic Vendor and have not changed \n" + 
						"the Remit To name. Would you like to continue anyway?";
				int resp = EclipseOptionPane.showConfirmDialog("GenVdrNotChanged", this, warnMsg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
				if(resp != EclipseOptionPane.YES_OPTION) {
					doChangeBTEntity();
					return false;
				}
		
			}
		}
		
		if (saveChanges)
		{
			// With AP.ENTRY.FRGT.POST set to "1", a toggle or freight update that may have moved
			// the posting branch makes the user pick the freight G/L branch again.
			if( Tools.readControlRecord( "AP.ENTRY.FRGT.POST" ).equals( "1" ) )
			{
				if( postBranchChanged )
				{
					glBranchInfo = showGlBranchOrders(); 
					postBranchChanged = false;
				}
			}
			
			EDynArray gl_data = getGLData();
			int ct = gl_data.dcount();
			// Walks the G/L lines from last to first, so deleting fully blank lines keeps the
			// indexes still to visit valid.
			for(int i = ct; i > 0; i--)
			{
				String gl_id = gl_data.get(i ,2, 1).toString();
				String amount = gl_data.get(i ,3, 1).toString();
				String sub_gl = gl_data.get(i ,4, 1).toString();
				
				if (gl_id.equals("") && sub_gl.equals("") && amount.equals("") && sub_gl.equals("")) {
					gl_data.delete(i);
				}
				else if (gl_id.equals("")) {
					// A line with an amount or sub-account but no account fails the save; the G/L
					// tab opens with the cell selected.
					String msg = "A G/L Account is required.";
					EclipseOptionPane.showErrorMessage("G/L Account Required", this, msg);
					tabs.setSelectedIndex(1);
					gl_table.requestFocus();
					gl_table.selectCellAt(i-1, 1);
					saveChanges = false;
				}
				else if (sub_gl.equals("") && SubGLValidation.isSubGLRequired(gl_id) ) {
					// A required sub-account that is missing fails the save. The first row with
					// that account and an empty sub-account is selected.
					for (int j = 0; j < gl_table.getRowCount(); j++) 
					{
						if(gl_table.getIDValueAt(j, 1).equals(gl_id) && gl_table.getIDValueAt(j,2).equals("") )
						{
							String gl_name = gl_table.getDisplayValueAt(j,1);
							String msg = "A SubLedger Account is required for "+ gl_name;
							EclipseOptionPane.showErrorMessage("SubLedger Account Required", this, msg);
							tabs.setSelectedIndex(1);
							gl_table.requestFocus();
							gl_table.selectCellAt(j, 2);
							break;
						}
					}
					saveChanges = false;
				}
			}
		}
		
		
		// Sums invoice, payment, PO and G/L totals. A total of 0 asks whether to save a
		// zero-dollar invoice, and No stops the save. Amounts of opposite sign that cancel out
		// also trigger the question.
		boolean zeroAmt = Tools.uniDouble(invoice_amt.getID() )
		+ Tools.uniDouble( payment_amt.getID() )
		+ Tools.uniDouble( totals_po.getID() )
		+ Tools.uniDouble( totals_gl.getID() ) == 0.0;
		
		if( saveChanges && zeroAmt )
		{
			int op = EclipseOptionPane.showConfirmDialog(
					"Zero Dollar Invoice", this,
					"You are attempting to update a zero dollar invoice\n"
					+ "        Do you wish to continue?", 
					" Invoice Update", 
					EclipseOptionPane.YES_NO_OPTION,
					EclipseOptionPane.WARNING_MESSAGE);
			
			if(op==EclipseOptionPane.NO_OPTION) {
				saveChanges=false;
			}
		}
		
		EDynArray split_amts = host_data.get(23);
		EDynArray pay_dates = host_data.get(24);
		
		if(saveChanges)
		{	
			double min_pay_amt = 0;
			double min_disc_amt = 0;
			double min_deduct_amt = 0;

			// An empty host record gets one pay date, the due date.
			if(host_data.getRec().toString().equals("")) {
				pay_dates.setValue(due_date.getEclipseDate());
				host_data.set(24, due_date.getEclipseDate()); 
				host_data.set(25, "");
			}
			
			// Adds up pay, discount and deduct amounts of the split lines flagged in field 4, the
			// flag cutManualCheck reads as paid off. The header amounts may not be smaller in
			// size; for example, a flagged split of 400 against a payment of 300 blocks the save.
			int pay_ct = pay_dates.dcount(1);
			for(int j = 1; j <= pay_ct;j++)
			{
				if(Tools.uniBoolean(split_amts.get(1, 4, j))) 
				{
					min_pay_amt += Tools.uniDouble(split_amts.get(1, 1,j));
					min_disc_amt += Tools.uniDouble(split_amts.get(1, 2,j));
					min_deduct_amt += Tools.uniDouble(split_amts.get(1, 3,j));
				}
			} 

			boolean amt_less = false;
			if(Math.abs(min_pay_amt) > Math.abs(payment_amt.getLongValue())) {
				amt_less = true;
			}
			if(Math.abs(min_disc_amt) > Math.abs(disc_amt.getLongValue())) {
				amt_less = true;
			}
			if(Math.abs(min_deduct_amt) > Math.abs(deduct_amt.getLongValue())) {
				amt_less = true;
			}
			if (amt_less) 
			{ 
				invoice_number.requestFocus();
				EclipseOptionPane.showErrorMessage("Ammount Less Than Paid", this, "Inv/Disc/Deduct amt is less than amount already paid.");
				saveChanges = false;
			}
		}

		if(saveChanges) 
		{	
			// With a single pay date and no paid flag, the split amounts are reset to the header
			// amounts. Otherwise a mismatch with the split totals opens the split dialog once, and
			// a mismatch that remains blocks the save.
			if(pay_dates.dcount(1) < 2 && !Tools.uniBoolean(split_amts.get(1, 4))) 
			{

				split_amts.setValue(payment_amt.getID());
				split_amts.set(1,2,disc_amt.getID());
				split_amts.set(1,3,deduct_amt.getID());
				host_data.set(23, split_amts);
			}
			else {
				if(checkSplitAmt()) 
				{
					Toolkit.getDefaultToolkit().beep();
					splitPayments();
					
					if(checkSplitAmt()) 
					{
						Toolkit.getDefaultToolkit().beep();
						invoice_number.requestFocus();
						saveChanges = false;
					}
				}
			}
		}
			
		if(saveChanges)
		{
			// If detail is still loading, waits through the content pane, pauses one second, and
			// waits again before sending.
			if(blockOnLedDetail)
			{
				Object waitOnMe = new Object();
				busywaitBlockOnLedDetail();
				synchronized(waitOnMe)
				{
					try { waitOnMe.wait(1000); }
					catch(InterruptedException e) {    }
				}
				
				busywaitBlockOnLedDetail();
			}
				
			String change_comment;

			// Only corrections that changed something ask for a change comment; new payables send
			// none.
			if(!new_order && changed) 
				change_comment = getChangeComment();
			else 
				change_comment="";

			// The post ID and change comment are joined into one value. The update's result
			// becomes the return value.
			String passer = ( glPostID + "\u00fe" + change_comment );
			saveChanges = update(passer,key,true,false);
		}

		return saveChanges;
	}	
	
	
	/**
	 * Header for the freight branch dialog: two column titles, one width and left alignment.
	 */
	private EDynArray createHeader(){
		final EDynArray header = new EDynArray();
		header.set(1, 1, "Select G/L Branch");
		header.set(1, 2, "PO#");
		header.set(2, 1, "4");
		header.set(3,1,"Left");
		return header;
	}
	
	/**
	 * For each applied PO row, asks AP.GET.TAGGED.ORDERS for its tagged orders and keeps fields 3
	 * and 4 of the answer as one entry. With returnPOs false, the first applied PO without tagged
	 * orders returns an empty array at once, so a list is returned only when every applied PO has
	 * one.
	 */
	private EDynArray getSelectedPO(boolean returnPOs)
	{
		EDynArray selectedPOs=new EDynArray();
		EDynArray tSOs=new EDynArray();
		
		EclipseSubroutine subr=null;
		int poCount=po_table.getRowCount();
		int dataCounter=1;		
		for(int p=0; p<poCount; p++)
		{
			if(po_table.getValueAtAbsolute(p,7).equals("1"))
			{
				final String purchaseOrder=po_table.getDisplayValueAt(p, 1);
				try
				{
					subr=new EclipseSubroutine("AP.GET.TAGGED.ORDERS",3);
					subr.setArg(0,purchaseOrder);
					subr.setArg(2,1);
					subr.call();
					tSOs=new EDynArray(subr.getArg(1));
					if(tSOs.equals("") && !returnPOs){
						return tSOs;
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				if(!tSOs.equals(""))
				{
					selectedPOs.set(dataCounter, 1, tSOs.get(1, 3));
					selectedPOs.set(dataCounter, 2, tSOs.get(1, 4));
					dataCounter++;
				}
			}
		}
		
		return selectedPOs.lower(1);
	}
	/**
	 * Picks the G/L branch for freight. No entries give an empty array and one entry is used
	 * directly. Several open a selection dialog that is shown again until a row is chosen.
	 */
	private EDynArray showGlBranchOrders(){
		EDynArray selectedPOs=getSelectedPO(false);
		if(!selectedPOs.equals("")){
			if(selectedPOs.dcount(1)==1){
				return new EDynArray(selectedPOs);
			}
			else {
				// several posting branches found: keep asking until one is chosen
				String res = "";
				MenuTableDialog change_ship_date = new MenuTableDialog(this, "Select Branch to Post Freight to"
						, createHeader(),selectedPOs, selectedPOs);
				while (res.isEmpty()) {
					change_ship_date.showDialog();
					res = change_ship_date.getSelectedID();
				}
				return new EDynArray(res);
			}
		}
		return new EDynArray();
	}
	
	/**
	 * Checks the vendor's per-payment maximum (WFPM_DATA field 6) only when both the vendor data
	 * and the chosen payment type are WFPM_CCR. With several pay dates, the first split over the
	 * maximum fails. With one pay date, a payment over the maximum asks whether to open the split
	 * screen and fails either way; for example, a maximum of 500.00 and a payment of 600.00.
	 */
	private boolean validatePaymentData()
	{
		EDynArray wfdata = bt_entity.getField(Entity.WFPM_DATA);
		boolean retVal = true;
		

		if(wfdata.get(1,1).equals("WFPM_CCR") && paymentType.getID().equals("WFPM_CCR") ) {
			EDynArray split_amts = host_data.get(23);
			EDynArray pay_dates = host_data.get(24);
			
			try {

				
				if(!wfdata.get(1,6).toString().equals("")) {
					long maxPayAmt = wfdata.get(1,6).toLong();		// This is per payment - ie. each can't be above this
					String maxPayAmtStr = Tools.oconvMR(maxPayAmt,2);
					long invAmt = payment_amt.getLongValue();
					boolean errorSplit = false;

					int dateSize = pay_dates.dcount(1);
					if( dateSize > 1) {
						double splitAmt = 0;
						for(int x =1; x <= dateSize; x++) {
							splitAmt = split_amts.get(1,1,x).toLong();
							if( splitAmt > maxPayAmt) {
								String msg = "Vendor has a maximum amount of $" + maxPayAmtStr + ". A split payment has an amount of $"+Tools.oconvMR(split_amts.get(1,1,x).toString(),2);
								EclipseOptionPane.showErrorMessage("splitAmt",this,msg);
								errorSplit = true;
								retVal = false;
								return retVal;
							}
						}
						return retVal;
					}
					if(!errorSplit && (!maxPayAmtStr.equals("")) && (maxPayAmt < invAmt) ) {
						String msg = "Vendor has a maximum amount of $" + maxPayAmtStr+". Do you want to use the Split Payment Screen?";
						int ans = EclipseOptionPane.showConfirmDialog("MaxAmt",this, msg, "Vendor Maximum Payment Limit",EclipseOptionPane.YES_NO_OPTION);
						retVal = false;
						if(ans == EclipseOptionPane.YES_OPTION) {
							splitPayments();
						}
					}
				}
			}catch(Exception e) {
				// A failure while reading the limits is logged, and the result keeps its current
				// value.
				LOGGER.error("cannot validate splits for Wells Fargo payments", e);
			}
		}
		return retVal;
	}
	
	
	protected String getPostID()
	{
		String post_id="";
		try
		{
			// Asks where to post a difference. It passes invoice amount, difference, current post
			// ID (host field 7), the vendor's over/short limits and the rebate flag.
			EclipseSubroutine subr=new EclipseSubroutine("AP.ENTRY.GET.POST.IDS",9,getSessionID());
			subr.setArg(2,invoice_amt.getID());
			subr.setArg(3,totals_diff.getID());
			subr.setArg(4,host_data.get(7));
			subr.setArg(5,get_vendor.getOSDolar());
			subr.setArg(6,get_vendor.getOSPercent());
			subr.setArg(7,reconcileRebatePO);   // to flag any rebate rate POs
			subr.call();
			
			post_id=subr.getArg(8);
			
			// With no direct answer in argument 8, a menu built from argument 0 is shown. Its
			// first field holds the IDs, and the row named by argument 1 is preselected.
			// Dismissing it returns null, which every caller treats as a reason to ask again.
			if(post_id.equals(""))
			{
				EDynArray disp=new EDynArray(subr.getArg(0));
				EDynArray ids=disp.remove(1);
				MenuTableDialog mt=MenuTableDialog.create(this,"Post Difference to:",new EDynArray("\u00fe35"),disp, ids);
				mt.selectId(ids.get(Tools.uniInt(subr.getArg(1))).toString());
				mt.setName("diffTable");
				mt.showDialog();
				
				if(mt.getSelectedRow()>=0)
					post_id=mt.getSelectedID();
				else
					post_id=null;
			}
		}
		catch(Exception e)
		{
			// A failed call reports a network error and returns the empty string.
			e.printStackTrace();
			EclipseOptionPane.showNetworkErrorMessage(this);
		}
		
		return post_id;
	}

	
	/**
	 * Shorthand without table data or view selection.
	 */
	protected boolean update( String upd_value, int upd_field )
	{
		return update(upd_value,upd_field,false,false);
	}
	
	/**
	 * Shorthand without view selection.
	 */
	protected boolean update( String upd_value, int upd_field, boolean pass_data)
	{
		return update(upd_value,upd_field,pass_data,false);
	}
	/**
	 * Thread that delivered the loader's Finish event. Its own calls skip the blocking waits,
	 * which would otherwise wait for itself.
	 */
	private Thread nonblockingThread = null;
	/**
	 * Monitor for blockOnLedDetail and nonblockingThread. Waiting threads are released by
	 * notifyAll when loading ends or is aborted.
	 */
	final private Object blockLock = new Object();
	/**
	 * Set after a toggle or freight update. fileIt then re-picks the freight G/L branch if the
	 * control record asks for it.
	 */
	private boolean postBranchChanged = false;
	
	/**
	 * Gate for every update. While detail loads, an UPDATE_JM_ORDER (25) from any thread other
	 * than the loader is only recorded in invokeJMUpdate and returns false. Updates carrying table
	 * data, except FREIGHT_AMT (8), wait for the load to end before updateImpl runs.
	 */
	protected boolean update( String upd_value, int upd_field, boolean pass_data, boolean set_view  )
	{	
		
		synchronized( blockLock ) {
			if( upd_field == 25 && blockOnLedDetail ) {
				if( !Thread.currentThread().equals(nonblockingThread) ) {
					invokeJMUpdate = true;
					return false;
				}
			}
		}
		
		if( pass_data && upd_field != 8 )
			blockOnLedDetail();

		
		return updateImpl(upd_value,upd_field,pass_data,set_view);
	}
    /**
     * editVendor comes from vars field 25 and allows Edit Vendor. disable_reenter comes from the
     * first reply message of NEW_ORDER or OLD_ORDER, or from an abort. When it is true, nextItem
     * goes back to vendor selection instead of reopening the same vendor.
     */
    protected boolean editVendor = false;
    protected boolean disable_reenter;
    /**
     * Second record returned with the ledger. This class reads field 8 (value 2 as balance), 13
     * (date checked with GLAuto), 20 and 21 (status; value 4 starting with D counts as paid), 43
     * and 44 (debit-memo link and type) and 54 (approval settings).
     */
    protected EDynArray ap_ar;
    private boolean editPayable;
    private boolean payableCanceled;
    /**
     * Drop-down list of the PO entry columns, filled by setPOValidation from AP.ENTRY.QUICK.LINES.
     */
    protected DataValidation po_validation;
    /**
     * full_table keeps the complete PO data, IDs, BOL IDs and freight and date data of the last
     * full load. Leaving quick mode can then merge quick edits back without a FULL_MODE request.
     * full_mode says whether it holds data.
     */
    private boolean full_mode;
    private Hashtable<String, EDynArray> full_table = new Hashtable<>();
    /**
     * Header inputs indexed by update code, used to refocus the field whose update failed.
     */
    private Component[] input_array;
    /**
     * poDataLock guards PO data loading and totals; lock guards rebuilding and reading the PO
     * drop-down list.
     */
    private Object poDataLock = new Object();
    private Object lock = new Object();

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

        // Snapshot of the loading flag. While detail loads, the table refresh below is skipped
        // except for REFRESH_TABLE_DATA (26), which the loader itself sends.
        synchronized(blockLock) {
            skipSomeUpdates = blockOnLedDetail;
        }

        try {
            subr = new EclipseSubroutine("JAVA.UPDATE.AP.ENTRY", 19, getSessionID(), true);
            subr.setParentPane(this);
            // Answers every Yes/No question the subroutine raises during the call.
            UvSubroutineListener listener = new SubroutineListener(this);
            subr.setUvSubroutineListener(listener);
            // vars carries the header in fixed fields (see createVars). Field 1 is compared
            // afterwards to see whether the host changed the branch.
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

            // Freight payables tell the host through field 11.
            if (freight_mode) {
                host_data.set(11, "1");
            }

            // With pass_data, the current BOL, PO and open-order ID lists go into host fields 9,
            // 28 and 32, and the row records into arguments 9, 10 and 16.
            if (pass_data) {
                host_data.set(9, Tools.lower(this.getBOL_IDS_Impl()));
                host_data.set(28, Tools.lower(this.getPO_IDS_Impl()));
                host_data.set(32, Tools.lower(this.getOPEN_IDS_Impl()));

                subr.setArg(9, this.getPODataImpl());
                subr.setArg(10, this.getGLData());
                subr.setArg(16, this.getOpenData());
            }

            // A closed-period header edit is flagged to the host in field 33.
            if (editClosedPeriodHeader) {
                host_data.set(33, "1");
            }

            subr.setArg(7, host_data.getRec().toString());
            subr.setArg(8, vars.toString());
            subr.setArg(13, recon_mode);

            subr.call();

            // A toggle or freight change may move the freight posting branch.
            if ((upd_field == 10) || (upd_field == 8)) {
                postBranchChanged = true;
            }

            // For NEW_ORDER and OLD_ORDER, argument 2 returns messages. The first sets
            // disable_reenter, and every other non-empty one is shown.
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

            // The image flag from argument 15 is applied only while no image is recorded.
            // quick_mode's selection is saved and put back around it.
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
            // The reply decides whether the tables may be enabled.
            enabledTabs = vars.get(26).toBoolean();

            String err_msg = subr.getArg(5);
            boolean abort = Tools.uniBoolean(subr.getArg(6));
            EDynArray ap_addls = new EDynArray(subr.getArg(18));
            // An OPEN.JM entry in argument 18 holds a URL after its first '='. It is opened in the
            // browser, and when an error arrived too, the browser takes the place of the error
            // dialog and the abort is cancelled.
            FieldKey openWebpageParam = ap_addls.findString("OPEN.JM");

            if (openWebpageParam != null) {

                    // Application would like to open web browser instead of showing error message.

                String webUrl = ap_addls.toString(openWebpageParam);
                webUrl = webUrl.substring(webUrl.indexOf('=') + 1);
                WebUtil.startBrowser(this, webUrl);
            }

            if (!err_msg.equals("")) {
                abort = (openWebpageParam != null) ? false : abort;

                if (openWebpageParam == null) {

                        // No application request override. Normal error handling.

                    if (upd_field > 0) {
                        // Codes 10 through 27 come from table work, so focus goes to the visible
                        // table. Other codes focus their header input from input_array when there
                        // is one; for example, a failed INVOICE_NUMBER (7) refocuses
                        // invoice_number.
                        if (upd_field > 9 && upd_field < 28) {
                            if (tabs.getSelectedIndex() == 0) {
                                blockOnLedDetail();
                                po_table.requestFocus();
                            } else {
                                blockOnLedDetail();
                                gl_table.requestFocus();
                            }
                        } else if (upd_field < input_array.length && input_array[upd_field] != null) {
                            input_array[upd_field].requestFocus();
                        }
                    }

                    EclipseOptionPane.showErrorMessage("Update Error", this, err_msg);
                    ok = false;

                    // A missing G/L branch opens the G/L tab and returns before any refresh.
                    if (err_msg.startsWith("All G/L Branches are required")) {
                        tabs.setSelectedIndex(1);
                        gl_table.requestFocus();
                        return false;
                    }
                }
            } else if ((upd_field == 20) || (upd_field == 23)) {
                // A successful UPDATE or CLOSE leaves nothing unsaved.
                changed = false;
                new_order = false;
            }

            // Abort, except for UPDATE. CANCEL, or any payable opened by a passed ID, ends here,
            // and the passed-ID case also closes the window. For OLD_ORDER and CHANGE_VENDOR the
            // loading block is released and the loader's PO-header flags reset. disable_reenter
            // then sends nextItem back to vendor selection.
            if (abort && (upd_field != 20)) {
                if (upd_field == 19 || ((passed_id != null) && !passed_id.equals(""))) {
                    if ((upd_field != 19)) {
                        invoice_date.resetIDFieldState();
                        branch.resetIDFieldState();
                        closeWindow();
                    }

                    return false;
                }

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

            // ABORT, UNLOCK and CLOSE release the session and skip the screen refresh.
            if ((upd_field == 22) || (upd_field == 21) || (upd_field == 23)) {
                sid.release();
                return true;
            }

            EDynArray tmp_vars = vars;

            // Refreshes vendor, title, last payable ID and currency from the new records.
            setVendorInfo();
            order_label.setText(ap_id);
            StaticDataManager.setData("PAYABLE.LAST.ID", ap_id, true, false);
            setActiveID("ORDER_ID", Tools.field(ap_id, ".", 1));
            setCurrency();

            // REFRESH_TABLE_DATA does not reapply the header values.
            if (upd_field != 26) {
                applyVars(tmp_vars, upd_field);
            }

            // Totals are blanked so updateTotals fills them from the refreshed data.
            totals_po.setValue("");
            totals_gl.setValue("");
            totals_diff.setValue("");

            // When neither PO nor G/L data came back, the tables stay as they are, and a set_view
            // request for any code but NEW_ORDER or OLD_ORDER shows the G/L tab. FULL_MODE,
            // UPDATE_LINE and REFRESH_TABLE_DATA always go through updateTables.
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
                // After a toggle leaves no PO amount on a payable with host field 1 set, host
                // field 29 is emptied. setBranchEnabled reads the same pair of fields to lock the
                // branch.
                if ((upd_field == 10) && ((Tools.uniDouble(totals_po.getID()) == 0) &&
                            host_data.get(1).toBoolean()) &&
                            !host_data.get(29).toString().isEmpty()) {
                    host_data.set(29, "");
                }

                // The host may change the branch; the selector is updated only when vars field 1
                // differs from what was sent.
                if (!tmp_vars.toString(1).equals(origBranch)) {
                    branch.setSelectedBranches(tmp_vars.get(1));
                }
            }

            // Job updates resume once a job payable balances.
            if (!jm_update) {
                String ap_job_num = getJobNum(ap_led.get(83, 1).toString());

                if (!"".equals(ap_job_num) && (Tools.uniDouble(totals_diff.getID()) == 0)) {
                    jm_update = true;
                }
            }

            // The closed-period permission lasts one update and is derived again below.
            editClosedPeriodHeader = false;

            // Without an invoice date only the date is editable, as in clearItems.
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
                // Otherwise, with no initial order pending, view-only comes from host field 17 and
                // is forced on below AP.ALLOWED level 2. When host field 10 is set and the pay
                // date is visible, the pay date stays editable for level 2 unless ap_led field 6
                // is X.
                boolean viewOnly = host_data.get(17).toBoolean();

                if (Authorization.getLevel("AP.ALLOWED") < 2) {
                    viewOnly = true;
                }

                setViewOnly(viewOnly);

                if (host_data.get(10).toBoolean() && pay_date.isVisible()) {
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

                        // A payable with value 2 of ap_ar field 8 at zero and value 4 of ap_ar
                        // field 21 starting with D cannot be edited further unless
                        // AP.ENTRY.EDIT.PAID is "1".
                        if (ap_ar.get(8, 2).toInt() == 0 && ap_ar.get(21, 4).toString().startsWith("D") &&
                                    !Tools.readControlRecord("AP.ENTRY.EDIT.PAID").toString().equals("1")) {
                            editPayable = false;
                        }

                        editClosedPeriodHeader = editPayable &&
                            Authorization.checkKey("AP.EDIT.CLOSED.PERIOD") &&
                            (Authorization.getLevel("AP.ALLOWED") >= 2);

                        // Closed-period editing opens only the invoice date, due date, terms,
                        // invoice number and batch ID. Amounts, branch, approval and payment stay
                        // locked, and the G/L table cannot take focus.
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

            // Menu and label state follow the new view-only and order state.
            setCurrencyEnabled();
            setCancelEnabled();
            setStatusLabel();

            setDebitMemoEnabled();
            // Vendor editing may have become allowed or blocked by this update.
            st_address.setEditButtonEnable(isVendorEditAllowed());

            // After QUICK_MODE, FULL_MODE or REFRESH_TABLE_DATA in edit mode, the PO drop-down
            // list is rebuilt in the background if it is empty, and always for FULL_MODE. The task
            // waits for detail loading and holds lock, as reconcileVariancePOImpl does.
            if (((upd_field == 13) || (upd_field == 15) || (upd_field == 26)) &&
                        (po_validation.getIDList().toString().equals("") || (upd_field == 15)) &&
                        !isViewOnly()) {
                getTaskManager().submitAsynchronousTask(new Runnable() {
                        @Override
                        public void run() {
                            blockOnLedDetail();

                            synchronized(lock) {
                                setPOValidation();
                            }
                        }
                    });
            }

            // vars field 21 brings PO internal notes to show.
            if (tmp_vars.toString(21).length() > 0) {
                showPOInternalNotes(tmp_vars.get(21).raise(1));
            }
        } catch (SessionException e) {
            // A session failure shows the error dialog, logs any extra information the user gave,
            // and closes the window with update reported as failed.
            String msg = "Error encountered while calling JAVA.UPDATE.AP.ENTRY.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            // A session failure closes the window and reports the update as failed.
            ok = false;
            closeWindow(false);
        } //end try

        if (initPO && (upd_field == 26)) {
            // Wake up a thread waiting for this update to finish.
            synchronized(invoice_date) {
                invoice_date.notify();
            }
        }

        return ok;
    }

    /**
     * Vendor changes are allowed only when the host allows them, the screen is editable, approval
     * is not an overridden Yes, the payable is not marked paid, and no PO line is applied (PO_DATA
     * field 8). PO_DATA lines are 1-based, counted by table rows.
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

        // Loads the reply into the tables under poDataLock, which updateTotals also takes.
        synchronized(poDataLock) {
            // REFRESH_TABLE_DATA is handled as NEW_ORDER or OLD_ORDER.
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

            // NEW_ORDER and OLD_ORDER outside recon mode, and FULL_MODE, cache the full PO set in
            // full_table for leaving quick mode later.
            if ((((upd_field == 3) || (upd_field == 2)) && !recon_mode)
                        || (upd_field == 15)) {
                full_mode = true;
                full_table.put("PO_DATA", po_data);
                full_table.put("PO_IDS", po_ids);
                full_table.put("BOL_IDS", bol_ids);
                full_table.put("frt_dist", frt_dist);
                full_table.put("date_data", date_data);
            }

            // FULL_MODE merges into the PO table with setFullModeData. Every other code replaces
            // all three tables and reapplies quick mode outside recon mode.
            if (upd_field != 15) {
                setTableData(po_data, po_ids, bol_ids, frt_dist, date_data, gl_data, open_data, open_ids);

                if (quick_mode.isSelected() && !recon_mode) {
                    toggleQuickMode(true);
                }
            } else {
                setFullModeData(po_data, po_ids, bol_ids, frt_dist, date_data);
            }
        }

        // set_view picks the tab. G/L is chosen when G/L lines exist and no PO line is applied, or
        // when there are no PO IDs; otherwise the PO tab.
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

            // A deferred Open Orders load that is still pending (level 1 or 2) overrides the
            // choice and advances the level.
            if ((has_gl_items && no_pos_applied) || (po_ids.dcount(1) < 1)) {
                // set to the G/L tab if G/L line items exist and no PO items were applied or if there are no PO items.
                tabs.setSelectedIndex(1);
            } else {
                // set to the PO tab
                tabs.setSelectedIndex(0);
            }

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
        // The PO must already be in PO_IDS, otherwise nothing happens. Its 1-based position lets
        // AP.ENTRY.ADD.QUICK build the line.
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

            // The subroutine returns an error in argument 9, or new data, IDs and BOL IDs, which
            // replace the PO table.
            if (!err_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("Add item Error", this, err_msg);
                return;
            }

            po_data.setValue(sub.getArg(0));
            po_ids.setValue(Tools.raise(sub.getArg(3)));
            bol_ids.setValue(Tools.raise(sub.getArg(4)));
            setPOTableData(po_data, po_ids, bol_ids, null, null);

            // The new line is applied by toggling the first row whose PO column matches.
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

        // Shows Open Orders while a deferred load is pending (level 1 to 3), otherwise the PO tab.
        if ((openOrdersStatusLevel > 0) && (openOrdersStatusLevel <= 3)) {
            tabs.setSelectedIndex(2);
            open_table.requestFocusInWindow();
            openOrdersStatusLevel++;
        } else {
            tabs.setSelectedIndex(0);
        }

        if (qm) {//Quick Mode On
            // Quick mode keeps only the applied rows with their records, then appends every other
            // PO ID with its BOL ID but no row data, so they can still be found. For example, 3
            // applied of 40 gives 3 data rows and 40 IDs.
            EDynArray po_data = new EDynArray();
            EDynArray po_ids = getPO_IDS();
            EDynArray bol_ids = getBOL_IDS();
            EDynArray temp_ids = new EDynArray();
            EDynArray temp_bols = new EDynArray();
            int index = 1;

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
            // Leaving quick mode without a cached full set requests one with FULL_MODE (15). With
            // a cache, rows are matched on PO_DATA field 18 and the quick-mode rows overwrite
            // their counterparts.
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
                    EclipseOptionPane.QUESTION_MESSAGE, options, mnemonics, 0);

            // The first button (Yes) answers "1"; No or closing the dialog answers "0".
            return (ans == 0) ? "1" : "0";
        }
    }
    /**
     * Total of the PO line matching po_id, set by setTableData. updateTotals adds it to the PO
     * received total.
     */
    protected String initlotamount;
    protected Entity st_entity;


    /**
     * IDs behind bt_entity and st_entity. setVendorInfo reloads the entities only when these
     * change.
     */
    protected String last_bt = "";
    protected String last_st = "";

    /**
     * True for the recurring subclass. It changes save, currency, menus, vendor prompts and the
     * G/L columns.
     */
    protected boolean is_recurring = false;
    /**
     * Change Remit-To menu item, shown only for generic vendors with a balance.
     */
    protected JMenuItem change_remit_to;

    /**
     * PO, Applied and Freight Terms columns, which setFreightMode relabels or hides.
     */
    private EclipseTableColumn poColumn;
    private EclipseTableColumn appColumn;
    private EclipseTableColumn frtColumn;

    /**
     * BASE.CURRENCY control record, read on first use and shared by all instances.
     */
    public static EDynArray BASE_CURRENCY = null;

    /**
     * Merges the current PO table into full data returned by FULL_MODE, keeping edits made in
     * quick mode.
     */
    private void setFullModeData(EDynArray full_data, EDynArray full_ids, EDynArray full_bols, EDynArray frt_dist, EDynArray date_data) {

        blockOnLedDetail();

        EDynArray po_data = po_table.getAdditionalData("PO_DATA");
        EDynArray po_ids = po_table.getAdditionalData("PO_IDS");
        EDynArray bol_ids = po_table.getAdditionalData("BOL_IDS");
        EDynArray frt_data = po_table.getAdditionalData("frt_dist");
        EDynArray ddata = po_table.getAdditionalData("date_data");

        // drop rows that have no PO id
        int ct = po_data.dcount();
        // Rows without a PO ID are dropped from the current set, last first, so the remaining
        // indexes stay valid.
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
        // Rows are matched on PO_DATA field 18, and the current row, IDs and freight and date data
        // replace the full-set entry.
        for (int i = 1; i <= fct; i++) {
            for (int k = 1; k <= ct; k++) {
                if (po_data.toString(k, 18).trim().equals(full_data.toString(i, 18).trim())) {
                    full_data.set(i, po_data.get(k));
                    full_ids.set(i, po_ids.get(k));
                    full_bols.set(i, bol_ids.get(k));
                    frt_dist.set(i, frt_data.get(k));
                    date_data.set(i, ddata.get(k));
                    break;
                }
            }
        }

        setPOTableData(full_data, full_ids, full_bols, frt_dist, date_data);
    }

    /**
     * Builds visible PO rows from PO_DATA. Column 2 uses field 18 as ID and field 2 as display
     * text. Non-numeric freight or totals go in as both ID and display text. Lines with fields 25,
     * 26 or 27 set are listed for the rebate, SPJ and DTS icons. The table's focus state is kept
     * across setData.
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
            po_tbl_data.set(i, 2, 1, po_data.get(i, 18).toString().trim());
            po_tbl_data.set(i, 3, po_data.get(i, 3));
            // Field 15 of "0" or empty shows No, "1" or any positive number shows Yes, and
            // anything else shows as is. For example, "2" shows Yes and "-1" shows -1.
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

        TableFocusState state = po_table.getFocusState();

        // Without freight distribution data, the frt_dist and date_data keys are left out of the
        // setData call.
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
     * True only when quick mode is on and the PO tab is showing.
     */
    protected boolean quickMode() {
        return quick_mode.isSelected() && tabs.getSelectedIndex() == 0;
    }

    /**
     * Fills all three tables from one reply. PO rows follow setPOTableData's rules except that
     * column 2 is field 2 alone. G/L rows put the sub-account before the amount. Open rows show
     * the order ID up to its first dot.
     */
    protected void setTableData(EDynArray po_data, EDynArray po_ids, EDynArray bol_ids, EDynArray frt_dist, EDynArray date_data, EDynArray gl_data, EDynArray open_data, EDynArray open_ids) {
        int ct = po_data.dcount();
        EDynArray po_tbl_data = new EDynArray();
        EDynArray rebatePos = new EDynArray();
        EDynArray spjPos = new EDynArray();
        EDynArray dtsPos = new EDynArray();
        String freight_total;
        String po_total;
        // Cleared first, then set if a row matches po_id.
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
            // A row whose PO equals po_id is forced applied and its total kept for updateTotals.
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
                // Column 3 shows the sub-account (field 4) and column 4 the amount (field 3).
                // Field 4 is also copied to column 5.
                gl_tbl_data.set(i, 3, gl_data.get(i, 4));
                gl_tbl_data.set(i, 4, gl_data.get(i, 3));
                gl_tbl_data.set(i, 5, gl_data.get(i, 4));

                //handle detail/ Note
                String detailNote = gl_data.get(i, 6).toString();
                gl_tbl_data.set(i, 6, detailNote);

                // Caches each account's sub-ledger flag from field 8 for later sub-account checks.
                String gl_id = gl_data.toString(i, 2, 1);
                EDynArray subGLAllowed = gl_data.get(i, 8);
                SubGLValidation.cacheSubledgerAllowedFlag(gl_id, subGLAllowed);

            }

            state = gl_table.getFocusState();

            gl_table.setData(gl_tbl_data, true, "GL_DATA", gl_data);
            gl_table.setFocusState(state);
            // When the table has the Detail Notes column (four columns only for recurring
            // entries), column 4 is set from each line's notes.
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
        // Open rows show the order ID up to its first dot.
        if (open_data != null) {
            int oct = open_data.dcount();
            EDynArray open_tbl_data = new EDynArray();
            EDynArray openRebatePos = new EDynArray();
            EDynArray openDtsPos = new EDynArray();
            for (int i = 1; i <= oct; i++) {
                open_tbl_data.set(i, 1, open_data.get(i, 1));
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

                // An order equal to apply_po_id has its apply flag forced on before display.
                open_tbl_data.set(i, 5, open_data.get(i, 5));

                if (open_data.get(i, 6).equals("1")) {
                    openRebatePos.set(i, Tools.field(open_data.get(i, 2), '.', 1));
                }
                if (open_data.get(i, 7).equals("1")) {
                    openDtsPos.set(i, Tools.field(open_data.get(i, 2), '.', 1));
                }
            }
            // Open rows share the PO lists, with the open-order rebate and DTS lists.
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

    /**
     * Toggles one 1-based line.
     */
    protected boolean toggleLine(int line) {
        return toggleLines(new EDynArray("" + line));
    }

    /**
     * Flips the Applied state of 1-based lines through TOGGLE_SELECTED (10). Lines are processed
     * from last to first so deleting one keeps earlier positions valid. A chosen direct or lot
     * line ID goes into fields 2 and 3 of the entry.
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
            boolean applying = !po_data.get(row, 8).toBoolean();

            // A line without a PO ID is dropped and its check reset.
            if (po_num.equals("") || po_data_num.equals("")) {
                lines.delete(j);
                po_table.setValueAtAbsolute("0", row - 1, 7);
            }
            // Applying a direct (ID ending in DIR) asks which directs to apply; cancelling drops
            // the line.
            if (po_data_num.endsWith("DIR") && applying) {
                APDirects dir = new APDirects(po_num);
                dir.setFreightAmt(freight_amt.getID());

                ret = EclipseWindowController.showDialog(this, dir, true);
                if (ret.equals("Update")) {
                    lines.set(j, 2, dir.getNewID());
                    lines.set(j, 3, dir.getNewGID());
                } else {
                    lines.delete(j);
                }

            } else if (applying) {
                // Applying a lot item asks for the lot line unless the second dot field of the ID
                // is numeric, which means the line was already chosen.
                int selGen = isLotItem(po_num);
                if (selGen > 0) {
                    try {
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
                            approved.setValue(NO);
                            approved.setOverriden(true);
                        }
                    }
                    lotProcessed = false;
                }
            }
        }

        // With nothing left, returns true without an update.
        if (lines.equals(""))
            return ok;

        changed = true;
        ok = update(lines.toString(), 10, true);

        // Applied lines forbid vendor edits, so the edit button is re-evaluated.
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
     * Returns the generation from OE.IS.LOT.ITEM when its flag in argument 2 is true. Otherwise,
     * or after a failed call, returns -1.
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

    /**
     * Shows the ledger's currency with its rate formatted to four decimals by oconvMR, or the base
     * currency alone when the ledger has none.
     */
    protected void setCurrency() {
        String currency = ap_led.get(92, 1, 1).toString();
        String rate = ap_led.get(92, 1, 2).toString();
        if (currency.equals("")) {
            if (BASE_CURRENCY == null) {
                BASE_CURRENCY = Tools.readControlRecord("BASE.CURRENCY");
                if (BASE_CURRENCY == null) BASE_CURRENCY = new EDynArray();
            }
            currency = BASE_CURRENCY.toString();
            currency_label.setText(currency);
        } else {
            currency_label.setText(currency + " - " + Tools.oconvMR(rate, 4));
        }
    }

    /**
     * Freight vendors relabel the PO column Bill Of Lading and Applied as Selected, and hide
     * Freight Terms. Normal mode restores PO# and Applied, makes the PO column editable and shows
     * Freight Terms.
     */
    protected void setFreightMode(boolean freight_mode) {
        this.freight_mode = freight_mode;
        if (freight_mode) {
            if (poColumn != null)
                poColumn.setHeaderValue("Bill Of Lading");
            if (appColumn != null)
                appColumn.setHeaderValue("Selected");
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

    /**
     * Fills addresses, title and menu state from the ledger's bill-to (field 1) and ship-to (field
     * 5) IDs. For a payable not stored yet, host fields 26 and 27 supply them.
     */
    protected void setVendorInfo() {

        String bt_cn = ap_led.get(1, 1).toString();
        String st_cn = ap_led.get(5, 1).toString();

        if (bt_cn.equals(""))
            bt_cn = host_data.get(26).toString();
        if (st_cn.equals(""))
            st_cn = host_data.get(27).toString();

        // Entities are reloaded, and freight mode recomputed, only when an ID changes or no entity
        // is loaded.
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

        // The remit-to panel shows the entity with the ledger's own addresses.
        bt_address.setBTAddress(bt_entity, bt_entity, ap_led, ap_ar, this);

        boolean gen_vdr = bt_entity.getField(Entity.GEN_VDR_FLAG).toBoolean();
        String ap_bal = ap_ar.get(8, 2).toString();

        // Open orders may be deferred per vendor.
        dontLoadOpenOrdersInit = Tools.uniBoolean(bt_entity.getField(Entity.AP_LOAD_OPEN_ORDERS));

        // Change Remit-To is offered only for generic vendors with AP.GEN.VDR.INFO.EDIT, a balance
        // other than "0", and an editable screen.
        if (!is_recurring) {
            if (GenVdrEditOk && gen_vdr && !ap_bal.equals("0")) {
                change_remit_to.setVisible(!isViewOnly());
                change_remit_to.setEnabled(!isViewOnly());
            } else {
                change_remit_to.setVisible(false);
                change_remit_to.setEnabled(false);
            }
        }

        // A ledger without field 12 values gets "1" as its first.
        int ct = ap_led.get(12).dcount(1);
        if (ct < 1)
            ap_led.set(12, 1, "1");

        st_address.setAddress(st_entity);
        setActiveID("ENTITY_ID", st_entity.getID());

        // Title is A/P Entry, then the payable ID when known, then the vendor name.
        String title = "A/P Entry";
        if (ap_id != null && !ap_id.equals("")) {
            title = title + " - " + ap_id;
        }
        title = title + " - " + bt_entity.getField(Entity.NAME).get(1, 1);
        setTitle(title);

    }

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
    /**
     * Status-bar label for the terms description from vars field 8 value 2.
     */
    protected ELabel terms_label;

    /**
     * Color Applied Rows option, started from the saved screen setting.
     */
    protected ECheckBoxMenuItem color_select;

    /**
     * Menu items enabled by setCancelEnabled, setCurrencyEnabled and setDebitMemoEnabled.
     */
    protected JMenuItem cancel_menu;
    protected JMenuItem currency;

    protected JMenuItem create_debit_memo, review_debit_memo,
            cancel_debit_memo, payback_debit_memo;
    /**
     * Advice text, edited in editAdvice and sent in vars field 27.
     */
    protected String advice;

    /**
     * Set when Next Item is chosen. applyVars reads it to decide the batch after a NEW_ORDER.
     */
    private boolean isNextItem = false;
    /**
     * Display Batch ID option, also forced on while Edit Vendor runs. While it is on, applyVars
     * shows the host's batch and selectVendor keeps the selector's batch.
     */
    private boolean displayBatchId = false;

    /**
     * Working flags of updateTotals' approval rules. passed records that some rule matched; set_no
     * records that a rule forced No, after which later rules leave approval alone.
     */
    private boolean passed = false;
    private boolean set_no = false;
    public static final EDynArray YES = new EDynArray("1" + "\u00fe" + "Yes");

    /**
     * Copies header values from the reply into the inputs. Each input is rewritten only when the
     * new value differs from its internal ID. The positions mirror createVars, plus host-only
     * fields such as 11 (pay date), 17 (deduction), 18 (payment) and 19 (total).
     */
    protected void applyVars(EDynArray vars, int updField) {
        // The invoice date is taken except after NEW_ORDER or when empty; those cases reset the
        // date and branch to their initial ID-field state. During a P-order toggle the comparison
        // uses an empty date, so the date is always rewritten.
        if(updField != 2 && !vars.get(2).equals("") ){    
            String date = (initPO && updField == 10)? "": vars.get(2).toString();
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
        // Override flags for due date, approval and discount come back in fields 6, 10 and 13.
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
        // Field 11 may be Split, which setPayDate shows instead of a date.
        setPayDate(vars.get(11).toString());
        if (!vars.get(12).toString().equals(disc_amt.internalGetID())) {
            disc_amt.setValue(vars.get(12).toString());
        }
        disc_amt.setOverriden(Tools.uniBoolean(vars.get(13).toString()));
        // The batch comes from the host when Display Batch ID is on or after OLD_ORDER. After
        // NEW_ORDER with a selector batch, a Next Item keeps the selector's batch.
        if (!vars.get(14).toString().equals(apBatchId.internalGetID())) {
            if (displayBatchId) {
                apBatchId.setValue(vars.get(14).toString());
            } else if (updField == 3) {
                apBatchId.setValue(vars.get(14).toString());
            } else if (updField == 2 && !select_vendor.getBatch().isEmpty()) {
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
        // BOFA_ types are shown with their description from the control record lists (the type
        // name when there is none) behind a bank prefix; others show their ID.
        if(!vars.get(22).toString().equals(paymentType.internalGetID())) {
            String payment_value = vars.get(22).toString();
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
        // vars field 28 is the payment-section batch; field 14 above is the header batch.
        if (!vars.get().toString(28).equals(batch_id.internalGetID())) { // batchId
            batch_id.setValue(vars.get(28).toString());
        }        
        if (!vars.get(29).toString().equals(freight_amt_by_po.internalGetID())) { // freight amount by PO
            freight_amt_by_po.setValue(vars.get(29).toString());
        }  
        editVendor = vars.get(25).toBoolean(); // allow vendor update
        // update_id and advice come back unchanged in createVars.
        update_id = vars.get(20).toString();
        advice = vars.get(27).toString();
    }

    /**
     * Shows one message dialog per note entry.
     */
    private void showPOInternalNotes(EDynArray po_notes) {
        int ct = po_notes.dcount();
        for (int i = 1; i <= ct; i++) {
            EclipseOptionPane.showMessageDialog("P/O Notes", this,
                    po_notes.raise(i, 1), "P/O Internal Notes");
        }
    }

    /**
     * Packs the header into the fixed fields the update subroutine expects; applyVars reads the
     * same positions back. Fields 11, 17 to 19, 21 and 26 are not sent here but come back in the
     * reply.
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
        boolean force_ap_br = host_data.get(1).toBoolean();
        boolean match_br = host_data.get(29).toBoolean();
        // When host fields 1 and 29 are both set, the branch is fixed to field 29, disabled, and
        // removed from view-only control so setViewOnly leaves it disabled.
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

    /**
     * Reads DEBIT.MEMO for an ID and never returns null. Values 1 to 3 of field 1 hold the cost,
     * quantity and freight memo IDs, as setDebitMemoEnabled reads them.
     */
    protected EDynArray getDebitMemoInfo(String apId) {
        EDynArray debitMemoInfo = Tools.readRecord("DEBIT.MEMO", apId);
        if (debitMemoInfo == null) {
            debitMemoInfo = new EDynArray();
        }
        return debitMemoInfo;
    }

    /**
     * Enables the four debit-memo items from the memo type (ap_ar field 44), paid status, period
     * status and memos already made. Create needs an editable, saved, unpaid, non-memo, non-job
     * payable in an open period that lacks at least one memo kind. Review needs some memo and
     * ap_ar field 20 other than X.
     */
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
            // A payback already exists when field 5 at the memo's position is set.
            int dmPos = Tools.locate(dmId, debitMemoInfo, 1, 0);
            if (dmPos > 0 && !debitMemoInfo.get(5, dmPos).equals("")) {
                alreadyPB = true;
            }

        } else if (ap_ar.get(21, 4).toString().startsWith("D")) {
            isPaid = true;
        }

        // Determine if all possible debit memos have been created
        boolean dmComplete = false;
        // Memo kinds created so far, from values 1, 2 and 3 of field 1.
        boolean costMemoCreated = !debitMemoInfo.get(1, 1).equals("");
        boolean qtyMemoCreated = !debitMemoInfo.get(1, 2).equals("");
        boolean frtMemoCreated = !debitMemoInfo.get(1, 3).equals("");

        if (costMemoCreated && qtyMemoCreated && frtMemoCreated) {
            dmComplete = true;
        }

        // Create is offered only when all of these conditions hold.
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

    /**
     * View-only screens only read a session ID; editable ones reserve one through sid, which later
     * calls release.
     */
    protected int getSessionID() throws SessionException {
        if (isViewOnly()){
            return sid.readSessionID();
        }
        else{   
            return sid.getSessionID();            
        }    
    }
    
    /**
     * Bumps runID and wakes a waiting applyInitOrder, so it exits instead of applying to a closed
     * screen.
     */
    @Override
    public void closeWindow() {
        synchronized (invoice_date) {
            runID++;
            invoice_date.notify();
        }
        super.closeWindow();
    }
    /**
     * Same wake-up for the close variant with an argument.
     */
    @Override
    public void closeWindow(boolean value) {
        synchronized (invoice_date) {
            runID++;
            invoice_date.notify();
        }
        super.closeWindow(value);
    }
    /**
     * Recomputes totals. Received = invoice - freight - tax - deduction. PO = applied lines
     * (freight column in freight mode, otherwise field 6, or field 10 when field 6 is not a plain
     * number) plus initlotamount. G/L = sum of line amounts. Difference = received - PO - G/L.
     * Example: 1000 - 50 - 0 - 0 = 950, minus PO 900 and G/L 40, gives 10.
     */
    protected void updateTotals() {
        
        if (blockOnLedDetail && !Thread.currentThread().equals(nonblockingThread)) {//don't refresh the data if the fetch thread is in progress and the current thread isn't the fetch thread.
            totals_total.setValue("");
            totals_po.setValue("");
            totals_gl.setValue("");
            totals_diff.setValue("");
            return;
        }

        // Both accessors may wait for loading; only the loader thread reaches this point while a
        // load runs.
        EDynArray po_data = getPOData();
        EDynArray gl_data = getGLData();
        double po_received = 0, gl_received = 0, total = 0, difference = 0;


        // Under poDataLock; also colors or uncolors rows when Color Applied Rows is on, and flags
        // rebate lines.
        synchronized (poDataLock) {
            this.reconcileRebatePO = false;
            if (po_data != null) {
                int po_lines = po_data.dcount();
                for (int line = 1; line <= po_lines; line++) {
                    if (Tools.uniBoolean(po_data.get(line, 8, 1))) {
                        if (this.freight_mode) {
                            po_received += Tools.uniDouble(po_data.get(line, 5));
                        } else {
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

        total = Tools.uniDouble(invoice_amt.getID());
        total -= Tools.uniDouble(this.freight_amt.getID());
        total -= Tools.uniDouble(this.tax_amt.getID());
        total -= Tools.uniDouble(this.deduct_amt.getID());

        difference = total - po_received - gl_received;

        // Unless approval was overridden it is recomputed. With approval settings in ap_ar field
        // 54, each rule that matches either makes approval follow a zero difference, when its flag
        // is set, or forces No, which later rules cannot undo. Rules are checked in order: tagged,
        // work order, direct, DTS stock, non-zero G/L. With no settings or no match, approval is
        // Yes exactly when the difference is 0.
        if (!approved.isOverriden()) {
            String currentState = approved.getValue().toString();
            this.passed = false;
            this.set_no = false;
            EDynArray check_apprvd = ap_ar.get(54);
            if (!isEmpty(check_apprvd)) {
                checkTagged(difference, check_apprvd.get(1, 1).toBoolean());
                checkWorkOrder(difference, check_apprvd.get(1, 2).toBoolean());
                checkDirect(difference, check_apprvd.get(1, 3).toBoolean());
                checkStock(difference, check_apprvd.get(1, 4).toBoolean());
                checkGl(difference, check_apprvd.get(1, 5).toBoolean());
                if (!this.passed) //Default if nothing found matching logic of the above methods.
                {
                    approved.setValue((difference == 0 ? YES : NO));
                }
            } else //No approval settings, set to default value based on difference
            {
                approved.setValue((difference == 0 ? YES : NO));
            }
            // An approval change counts as an edit.
            if (!currentState.equals(approved.getValue().toString())) {
                changed = true;
            }
        }

        totals_total.setValue("" + total);
        totals_po.setValue("" + po_received);
        totals_gl.setValue("" + gl_received);
        totals_diff.setValue("" + (int) difference);
        // If difference is non-zero and there is a total, we have to do some over and short validation work.
        if (total != 0 && difference != 0) {
            // A non-zero difference on a non-zero total is compared with the limits from
            // AP.GET.OSLIM, requested as entity fields 26 and 27. Within both limits, the label
            // gets an asterisk and the note appears.
            EclipseSubroutine subr = new EclipseSubroutine("AP.GET.OSLIM", 3);
            EDynArray cusInfo = new EDynArray();
            cusInfo.set(1, 1, 26);    // index for O/S Limit
            cusInfo.set(1, 2, 27);    // index for O/S Percent           
            subr.setArg(2, cusInfo);
            double osDollar = 0, osPercent = 0;
            try {
                subr.call();
                osDollar = Tools.uniDouble(subr.getArg(0));
                osPercent = Tools.uniDouble(subr.getArg(1));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            boolean os_ok = Math.abs(difference) <= osDollar;            // Absolute Limit?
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

        // A job payable with ap_led field 84 set to "1" always ends with No.
        if(isJobMgmt(ap_led.get(83, 1).toString())) {
            if(ap_led.get(84, 1).toString().equals("1")) {
                approved.setValue(NO);
            }
        }
    }
    
    /**
     * Rule for tagged orders: it matches when a tagged order returned for an applied PO has an ID
     * starting with P.
     */
    private void checkTagged(double difference, boolean cr_flag) {
        EDynArray po_data = getSelectedPO(true);
        if (!po_data.equals("")) {
            int po_lines = po_data.dcount();
            for (int i = 1; i <= po_lines; i++) {
                String po_id = po_data.get(i, 1, 2).toString();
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

    /**
     * Rule for applied rows whose displayed order starts with W.
     */
    private void checkWorkOrder(double difference, boolean cr_flag) {
        int poCount = this.po_table.getRowCount();
        for (int p = 0; p < poCount; p++) {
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

    /**
     * Rule for tagged orders starting with S.
     */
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

    /**
     * Rule for applied P orders whose ledger is a DTS purchase order; each such row reads its
     * ledger.
     */
    private void checkStock(double difference, boolean cr_flag) {
        int poCount = this.po_table.getRowCount();
        for (int p = 0; p < poCount; p++) {
            if (po_table.getValueAtAbsolute(p, 7).equals("1")) {
                String purchaseOrder = po_table.getDisplayValueAt(p, 1);
                if (purchaseOrder.startsWith("P")) {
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

    /**
     * Rule for any G/L line with a non-zero amount.
     */
    private void checkGl(double difference, boolean cr_flag) {
        EDynArray gl_data = this.getGLData();
        if (!gl_data.equals("")) {
            int gl_lines = gl_data.dcount();
            for (int line = 1; line <= gl_lines; line++) {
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

    /**
     * True when payment, discount or deduction differs from the sum of the matching split column
     * in host field 23, values 1, 2 and 3.
     */
    protected boolean checkSplitAmt() {
        boolean splitCheck = false;
        if (this.payment_amt.getLongValue() != Tools.sum(this.host_data.get(23, 1))
                || this.disc_amt.getLongValue() != Tools.sum(this.host_data.get(23, 2))
                || this.deduct_amt.getLongValue() != Tools.sum(this.host_data.get(23, 3))) {
            splitCheck = true;
        }
        return splitCheck;
    }
	
	/**
	 * Menus and menu items built in getExternalMenus and enabled from the order state.
	 */
	protected JMenu[] menus; // The menus for the form
	protected ECheckBoxMenuItem display_batch_id;
	protected JMenuItem view_po_menu;
	protected JMenuItem edit_po_menu;
	protected EMenuItem corcentric_menu_item;
	
	/**
	 * The text Split swaps the pay date input for the read-only split field. Any other value is
	 * set as the date.
	 */
	protected void setPayDate(String pdate)
	{
		if("Split".equals(pdate))
		{
			pay_date_split.setValue(pdate);
			pay_date_split.setVisible(true);
			pay_date.setVisible(false);
		}
		else
		{
			pay_date.setDate(pdate);
			pay_date.setVisible(true);
			pay_date_split.setVisible(false);
		}
		
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// Loader events first reload the remit-to entity and freight mode from the chosen vendor.
		if (get_vendor.equals(evt.getSource()))
		{
			String ap_br = get_vendor.getBranch();
	  	String bt_cn = get_vendor.getBTCustomer();
	  	String st_cn = get_vendor.getSTCustomer();
	  	String ap_id = get_vendor.getOID();
	  	bt_entity=new Entity(bt_cn);
	  	freight_mode=Tools.uniBoolean(bt_entity.getField(Entity.ENTITY_TYPE).get(1,8));

	  	// PASSED, and any command not listed here, show the payable. Cancel returns to vendor
	  	// selection, or closes a payable that already had an ID. Cancel_Reselect reopens the
	  	// loader for the same vendor.
	  	if (evt.getActionCommand().equals("PASSED"))
	  	{
	  		displayOrder();
	  	}
			else if (evt.getActionCommand().equals("Cancel"))
			{
				if (ap_id == null || ap_id.equals("")) //Cancel was not pressed on existing payable
					selectVendor(false);
				else
					closeWindow(false);
			}
			else if (evt.getActionCommand().equals("Cancel_Reselect"))
			{
				get_vendor.show(bt_cn,st_cn,"",ap_br,freight_mode,"OK");
			}
			else
			{
				//If selection of vendor was implicit
				displayOrder();
			}
		}
		else if (evt.getActionCommand().equals("Detail Notes"))
		{
			// Detail Notes runs the notes editor of the selected row's column 4.
			int row = gl_table.getSelectedRow();
			((DetailNoteCellEditor)gl_table.getCellEditor(row,4)).run();
		}
		else if(evt.getActionCommand().equals("Change Remit-To")){
			doChangeBTEntity();
		}else if(evt.getSource().equals(paidChk))  {
			
			// Paid requires approval and cannot be combined with WFPM_ or BOFA_ payment types.
			// Once the section is disabled and a type is set, the box cannot be cleared.
			if(approved.getDisplayString().toLowerCase().equals("no") && paidChk.isSelected()) {
				EclipseOptionPane.showErrorMessage("cannotPaid", this, "The payable cannot be paid until approved");
				paidChk.setSelected(false);
				changed = true;
			} else {
				if(isWFPayment(paymentType.getID()) && paidChk.isSelected()) {
					EclipseOptionPane.showErrorMessage("cannotPaid", this, "The payable cannot be paid if a Wells Fargo payment is selected");
					paidChk.setSelected(false);
				} else if(isBOFAPayment(paymentType.getID()) && paidChk.isSelected()){
					EclipseOptionPane.showErrorMessage("cannotPaid", this, "The payable cannot be paid if a Bank of America payment is selected");
					paidChk.setSelected(false);
				} else if(!paidChk.isSelected() && isPaymentSectionDisabled() && !paymentType.getID().isEmpty()){
					paidChk.setSelected(true);
				}
				st_address.setEditButtonEnable(isVendorEditAllowed());
			}
		}else if("Edit Vendor".equals(evt.getActionCommand())){
			changeVendor();
		}else if("Refresh Orders".equals(evt.getActionCommand())){
			refreshTable();
		}else {
			menuActionPerformed(evt);
		}
	}
	
	@Override
	public boolean hasExternalMenus(){
		return true;
	}
	
	/**
	 * Edit Vendor reopens the selector in change mode with Display Batch ID forced on for the
	 * duration.
	 */
	private void changeVendor(){
		if(isVendorEditAllowed()){
			displayBatchId = true;
			//refresh branch from get vendor, copied from action performed
			if(select_vendor.getBranch().equals("") && !branch.getID().equals("")){
				// A selector without a branch first takes the current branches.
				select_vendor.setBranches(branch.getSelectedBranches());
			}
			selectVendor(true);
			displayBatchId = false;
		}else{
			EclipseOptionPane.showErrorMessage("Vendor not editable", this, 
					"Not allowed to change the vendor!", "Not Allowed");
			st_address.setEditButtonEnable(false);
		}
	}
	
	/**
	 * Reloads PO headers and tables with REFRESH_TABLE_DATA after confirming the loss of unsaved
	 * table edits.
	 */
	private void refreshTable() {
        if (tableChanged) {
            String message = "You have unsaved changes in the table. If you continue, the changes will be lost. Do you want to proceed?";
            // On the first visit to a deferred Open Orders tab, a save is offered instead. A
            // failed save returns to the PO tab and resets the level; a good save adds 2. A
            // declined save returns to the PO tab only from level 1. This path never reloads.
            if (tabs.getSelectedIndex() == 2 && dontLoadOpenOrdersInit && !OpenOrdersLoaded) {
                message = "Before loading Open Orders table, you must save your changes done so far. \nDo you want to save them right now?";
                int confirm = EclipseOptionPane.showConfirmDialog("Cancel Debit Memo", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                if (confirm == EclipseOptionPane.YES_OPTION) {
                    // Attempt to save changes
                    if (!save()) {
                        tabs.setSelectedIndex(0);  // Go back to the first tab
                        openOrdersStatusLevel = 0;
                        return;  // Stop if saving fails
                    } else {
                        openOrdersStatusLevel += 2;
                    }
                    dontLoadOpenOrdersInit = false;
                } else {
                    if (openOrdersStatusLevel == 1) {
                        tabs.setSelectedIndex(0);  // Go back to the first tab
                        openOrdersStatusLevel = 0;
                    }
                }
                return;
            } else {
                // Any other case asks to discard edits; No returns, and leaves a level-1 Open
                // Orders visit.
                int confirm = EclipseOptionPane.showConfirmDialog("Cancel Debit Memo", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                if (confirm == EclipseOptionPane.NO_OPTION) {
                    if (tabs.getSelectedIndex() == 2 && openOrdersStatusLevel == 1) {
                        tabs.setSelectedIndex(0);  // Go back to the first tab
                        openOrdersStatusLevel = 0;
                    }
                    return;
                }
            }
        }
        // Starts the background header fetch, rebuilds the PO drop-down list and refreshes the
        // tables, then records the reload.
        if (freight_mode) {
            get_vendor.getPO_IDS_Freight_bg();
        } else {
            get_vendor.getPO_IDS_bg(false);
        }
        setPOValidation();
        this.update("", 26);
        tableChanged = false;
        OpenOrdersLoaded = true;
    }

	
	/**
	 * Builds the six window menus and keeps the items whose state changes later: Cancel, View and
	 * Edit P/O, Change Remit-To, debit memos, Quick Mode, color and batch options, and Currency.
	 */
	@Override
	public Component[] getExternalMenus(){
		EMenu[] menus = new EMenu[6];

		/* New order menu */
		menus[0] = new EMenu("File",'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Next Item", KeyEvent.VK_N,KeyEvent.VK_PERIOD,this,false,false).setVerifyInputWhenFocusTarget(false);
		// Closed period headers may still be saved
		boolean viewOnly = isViewOnly();
		if(viewOnly && editClosedPeriodHeader){
			viewOnly = false;
		}
		// Save stays available in view-only mode while a closed-period header may be edited.
		menus[0].addItem("Save", KeyEvent.VK_S,0,this,viewOnly,false);
		menus[0].addItem("Cancel", KeyEvent.VK_C,0,this,true,false);
		menus[0].addSeparator();
		menus[0].addItem("Find", KeyEvent.VK_F,KeyEvent.VK_F,this,false,false);
		menus[0].addSeparator();
		menus[0].addItem("Change Log", KeyEvent.VK_L,KeyEvent.VK_L,this,false,false);
		menus[0].addSeparator();
		menus[0].addItem("Exit",0,0,this,false,false).setVerifyInputWhenFocusTarget(false);
		cancel_menu=menus[0].getItem(2);

		/* Edit menu */
		menus[1] = new EMenu("Edit",'E');
		menus[1].setParentPane(this);
		menus[1].addItem("View P/O", KeyEvent.VK_V,0,this,false,false);
		menus[1].addItem("Edit P/O", KeyEvent.VK_E,0,this,false,false);
		menus[1].addItem("Notes", KeyEvent.VK_N,0,this,false,false);
		menus[1].addItem("Advice", KeyEvent.VK_A,0,this,false,false);
		menus[1].addItem("Detail Notes", KeyEvent.VK_D,0,this,false,false);
		menus[1].addSeparator();
		menus[1].addItem("Auto-Suggest", KeyEvent.VK_S,0,this,true,false);
		menus[1].addItem("Change Remit-To", KeyEvent.VK_R,0,this,true,false);
		view_po_menu=menus[1].getItem(0);
		edit_po_menu=menus[1].getItem(1);
		change_remit_to=menus[1].getItem(7);

		/* G/L menu */
		menus[2] = new EMenu("G/L",'G');
		menus[2].setParentPane(this);
		menus[2].addItem("Split Payments", KeyEvent.VK_S,0,this,true,false);
		menus[2].addItem("Deductions", KeyEvent.VK_D,0,this,false,false);
		menus[2].addItem("Expense Distribution", KeyEvent.VK_P,0,this,true,false);
		menus[2].addSeparator();
		create_debit_memo = menus[2].addItem("Create Debit Memo", KeyEvent.VK_C, 0, this, false, false);
		review_debit_memo = menus[2].addItem("Review Debit Memo", KeyEvent.VK_R, 0, this, false, false);
		cancel_debit_memo = menus[2].addItem("Cancel Debit Memo", 108, 0, this, false, false);
		payback_debit_memo = menus[2].addItem("Pay Back Debit Memo", KeyEvent.VK_B, 0, this, false, false);
		menus[2].addSeparator();
		menus[2].addItem("Manual Check",KeyEvent.VK_M,0,this,original_view_only,false);

		menus[3] = new EMenu("Inquiries",'Q');
		menus[3].setParentPane(this);
		menus[3].addItem("A/P Inquiry", KeyEvent.VK_A, 0, this, false,false);
		menus[3].addItem("A/P Ledger", KeyEvent.VK_R, 0, this, false,false);
		menus[3].addItem("Vendor Inventory History",KeyEvent.VK_V,0,this,false,false);
		menus[3].addItem("Vendor Notes",KeyEvent.VK_D,0,this,false,false);
		menus[3].addItem("View Vendor Activity",KeyEvent.VK_W,0,this,false,false);
		menus[3].addItem("Enter Vendor Activity",KeyEvent.VK_E,0,this,false,false);
		menus[3].addItem("Additional Address Information",KeyEvent.VK_F5,0,this,false,false);
		menus[3].addItem("EDI 810 Review Queue",KeyEvent.VK_8,0,this,false,false);
		menus[3].addItem("Vendor Maintenance",KeyEvent.VK_M,0,this,false,true);
		// The external invoice item exists only when cor_url is set.
		if(!StringUtils.isEmpty(cor_url)) {
			corcentric_menu_item = menus[3].addItem("Corcentric Invoice", KeyEvent.VK_C, 0, this, false, false);
			menus[3].add(corcentric_menu_item);
		}

		/* Options menu */
		menus[4] = new EMenu("Options",'t');
		menus[4].addItem("Refresh Orders", KeyEvent.VK_O, KeyEvent.VK_O, this,false,false);
		quick_mode=menus[4].addCheckBoxItem("Quick Mode","Quick Mode",KeyEvent.VK_Q,KeyEvent.VK_Q,this,false,false);
		quick_mode.setIgnoreValidationForIDFields(true);
		color_select=menus[4].addCheckBoxItem("Color Applied Rows","Color Applied Rows",KeyEvent.VK_R,KeyEvent.VK_R,this,false,false);
		// Color Applied Rows starts from the saved COLOR_SELECTED_ROWS setting.
		String con=getScreenSetting("COLOR_SELECTED_ROWS");
		if (con==null) con="";
		color_select.setSelected(Tools.uniBoolean(con));
		color_select.setIgnoreValidationForIDFields(true);
		menus[4].add(quick_mode);
		display_batch_id = menus[4].addCheckBoxItem("Display Batch ID", "Display Batch ID", KeyEvent.VK_B, KeyEvent.VK_B, this, false, false);
		display_batch_id.setIgnoreValidationForIDFields(true);
		menus[4].add(display_batch_id);
		display_batch_id.setSelected(displayBatchId);
		menus[4].add(createMenuItem("Print Labels",'P',KeyEvent.VK_P));

		menus[5] = new EMenu("Currency",'C');
		menus[5].addItem("Currency Exchange",KeyEvent.VK_C,0,this,true,false);
		currency=menus[5].getItem(0);
		return menus;
	}
	
	/**
	 * A mnemonic of '0' or key code -1 means none; the accelerator uses Ctrl.
	 */
	private EMenuItem createMenuItem(String text,char mnemonic,int acc_key_code)
	{
		EMenuItem result=new EMenuItem(text);
		result.setParentPane(this);
		result.addActionListener(this);
		if (mnemonic!='0') result.setMnemonic(mnemonic);
		if (acc_key_code!=-1) result.setAccelerator(KeyStroke.getKeyStroke(acc_key_code,InputEvent.CTRL_MASK,false));
		return result;
	}

	protected void expDistribution() {
		expDistribution(false);
	}

	/**
	 * Takes the expense distribution codes of the ship-from vendor, or of the remit-to vendor when
	 * that has none. Manual runs report a missing code; automatic runs stay silent. Several codes
	 * open a chooser, a single code is used as is, and an empty choice or Reconcile POs ends
	 * without change.
	 */
	protected void expDistribution(boolean auto) {
		boolean validExpDist = true;
		EDynArray exp_dis_code = st_entity.getField(Entity.EXP_DIST_CODE);
		if (exp_dis_code.equals("")) exp_dis_code = bt_entity.getField(Entity.EXP_DIST_CODE);
		if (exp_dis_code.equals("") && !auto) {
			EclipseOptionPane.showErrorMessage("No Expences for Ventor",this,"No expense distribution code defined for this vendor!","Expense Distribution");
			validExpDist = false;
		} else if (exp_dis_code.equals("")) {
			validExpDist = false;
		} else {
			if (getPO_IDS().dcount() >= 1  && auto_disp_exp_distr) exp_dis_code.set(1,-1,"Reconcile POs");
			MenuTableDialog exp_code_select = new MenuTableDialog(this,"Expense Distribution",null,new EDynArray(exp_dis_code.toString()),new EDynArray(exp_dis_code.toString()));
			String code = "";
			int i = -1;
			if(exp_dis_code.dcount(1) > 1) {
				exp_code_select.showDialog();
				code = exp_code_select.getSelectedID();
				i = exp_code_select.getSelectedRow();
				if (code.equals("Reconcile POs")) validExpDist = false;
			} else {
				code = exp_dis_code.toString(1,1,1);
				i = 0;
			}
			if (i < 0 || code.equals("")) {
				validExpDist = false;
			}
			// Switches quick mode off and shows the G/L tab, then sends the code and the current
			// difference with EXP_DIST (12).
			if (validExpDist) {
				toggleQuickMode(false);
				quick_mode.setSelected(false);
				tableStatus.setText("");
				tabs.setSelectedIndex(1); //Makes sure the G/L tab has focus before doing expense distribution
				gl_table.requestFocus();
				EDynArray value = new EDynArray();
				value.set(1,code);
				value.set(2,totals_diff.getID());
				if(!auto) {
					update(value.toString(),12,true);
				} else {
					final String final_code = code;
					EDynArray value2 = new EDynArray();
					value2.set(1,final_code);
					value2.set(2,totals_diff.getID());
					update(value2.toString(),12,true,false);
				}
			}
		}
	}

	/**
	 * This method reacts to menu commands.
	 */
	protected void menuActionPerformed(ActionEvent evt)
	{
		String command=evt.getActionCommand();
		String st_cn=host_data.get(27).toString();
	  String branch_id=branch.getSelectedBranches().toString();

		if (command.equals("Save"))
		{
			save();
		}
		else if (command.equals("Expense Distribution"))
		{
			expDistribution();
		}
		else if(command.equals("Manual Check")){
			// Manual Check, Cancel, Next Item and Exit wait for detail loading through the content
			// pane first.
			busywaitBlockOnLedDetail();
			manualCheck();
		}
		else if (command.equals("Cancel"))
		{
			// Cancel on a debit memo (ap_ar field 43 set) cancels the memo; otherwise it cancels
			// the payable.
			if(!ap_ar.get(43).toString().equals("")){
				//If we are editing a debit memo from the menu
				cancelDebitMemo("", "", "", ap_id);
			}else{
				busywaitBlockOnLedDetail();
				cancelIt();
			}
		}
		else if (command.equals("Next Item"))
		{
			busywaitBlockOnLedDetail();
			isNextItem = true;
			nextItem(true);
		}
		else if (command.equals("Find"))
		{
			findPO();
		}
		else if (command.equals("Split Payments"))
		{
			splitPayments();
		}
		else if (command.equals("Currency Exchange"))
		{
			currency();
		}
		else if(command.equals("Create Debit Memo")){
			createDebitMemo();
		}
		else if(command.equals("Review Debit Memo")){
			reviewDebitMemo();
		}
		else if(command.equals("Cancel Debit Memo")){
			cancelDebitMemo("", "", "", ap_id);
		}
		else if(command.equals("Pay Back Debit Memo")){
			paybackDebitMemo();
		}else if("Print Labels".equals(command)){
			doPrintLabels();
		}else if (command.equals("Exit")) {
			// Exit: recurring entries close directly, and auto-exit windows close. Others first
			// run input validation and then go to the next item.
			if (is_recurring){
				super.closeWindow(true);
			} else {
				if (isAutoExit())
				{
					closeWindow(true);
				}
				else 
				{
					if(InputValidationTools.findAndDoInputValidation(this) != 0) return;
                busywaitBlockOnLedDetail();
                nextItem(true);
				}
			}
		}else if(command.equals("Notes")){
			editNotes();
		}else if(command.equals("Advice")){
			editAdvice();
		}else if(command.equals("Auto-Suggest")){
			autoSuggest();
		}else if(command.equals("Deductions")){
			editDeductions();
		}else if(command.equals("A/P Inquiry")){
			// Vendor inquiries ask which vendor to use when remit-to and ship-from differ; null
			// means the user cancelled.
			String cn=promptVendor(command);
			if (cn!=null) EclipseWindowController.createWindow(this,new APInquiry(cn));
		}else if(command.equals("Vendor Maintenance")){
			String cn=promptVendor(command);
			if (cn!=null) EclipseWindowController.showDialog(this,new VendorMaint(cn),true);
		}else if(command.equals("A/P Ledger")){
			String cn=promptVendor(command);
			if (cn!=null) EclipseWindowController.createWindow(this,new APLedger(cn));
		}else if(command.equals("Vendor Inventory History")){
			String cn=promptVendor(command);
			if (cn!=null) EclipseWindowController.createWindow(this,new InventoryHistoryLedger("","",branch_id,cn));
		}else if(command.equals("Vendor Notes")){
			String cn=promptVendor(command);
			if (cn!=null) EclipseWindowController.createWindow(this,new NotesMaintenance("V",cn,isViewOnly()));
		}else if(command.equals("View Vendor Activity")){
			String cn=promptVendor(command);
			if (cn!=null) {
				EntityLog view_log=new EntityLog("V",cn);
				EclipseWindowController.createWindow(this,view_log);
			}
		}else if(command.equals("Enter Vendor Activity")){
			String cn=promptVendor(command);
			if (cn!=null){
				CallTrackingEntry entry;
				if (cn.equals(st_cn))
					entry=new CallTrackingEntry(TrackingLog.createNew(select_vendor.getSTCustomer()));
				else
					entry=new CallTrackingEntry(TrackingLog.createNew(select_vendor.getBTCustomer()));
				EclipseWindowController.createWindow(this,entry);
			}
		}else if(command.equals("Change Log")){
			// Change Log reads the stored ledger, or builds one from ap_led for a payable not
			// stored yet.
			Ledger currLed = Ledger.readLedger(this, Tools.field(ap_id, ".", 1), true, null);
			if(currLed == null && new_order) currLed = new Ledger(ap_id, ap_led, true, original_view_only);
			EclipseWindowController.showDialog(this,new OEViewComment(currLed),true);
		}
		else if (command.equals("Edit P/O") || command.equals("Edit"))
		{
			viewEditPO(false);
		}
		else if (command.equals("View P/O") || command.equals("View"))
		{
			viewEditPO(true);
		}
		else if(command.equals("Additional Address Information"))
		{
			viewEntityAddresses();
		}
		else if(command.equals("EDI 810 Review Queue"))
		{
			viewEDIReviewQueue(ap_id,this);
		}else if("Corcentric Invoice".equals(command)) {
			getCorcentricInvoice();
		}else if(evt.getActionCommand().equals("Color Applied Rows")){
			// When the event does not come from the check box, its state is flipped here.
			if (!(evt.getSource() instanceof ECheckBoxMenuItem)) color_select.setSelected(!color_select.isSelected());
			if (color_select.isSelected())
			{
				setScreenSetting("COLOR_SELECTED_ROWS","1");
				SetRowColors();
			}
			else
			{
				blockOnLedDetail();
				setScreenSetting("COLOR_SELECTED_ROWS","");
				po_table.clearRowColors();
			}
		}else if(evt.getActionCommand().equals("Quick Mode")){
			// Quick Mode also sets recon_mode and the status text, then rebuilds the PO table.
			if (!(evt.getSource() instanceof ECheckBoxMenuItem)) quick_mode.setSelected(!quick_mode.isSelected());
		  blockOnLedDetail();
			if (quick_mode.isSelected()){
				recon_mode=true;
				tableStatus.setText("Quick Mode");
			} else {
				recon_mode=false;
				tableStatus.setText("");
			}
			toggleQuickMode(quick_mode.isSelected());
		}
		else if(evt.getActionCommand().equals("Display Batch ID")){
			displayBatchId = display_batch_id.isSelected();
		}
	}
  /**
   * AUTO.DEBIT.MEMO.SETUP control record. Fields 1 and 2 are the G/L accounts
   * addDebitMemoGLPosting uses for DCM and DQM memos.
   */
  protected EDynArray debitMemoCtrlRec;
  /**
   * DEBIT.MEMO snapshot taken in displayOrder.
   */
  protected EDynArray originalDebitMemo;

  /**
   * Rate before the currency dialog, with four decimals. doCurrency scales amounts by old_rate
   * divided by the new rate.
   */
  protected String old_rate;
  /**
   * Small table of unreceived order IDs found by reconcileVariancePOImpl; emptied and hidden on
   * close.
   */
  private EclipseTable poVarTable;
  private DefaultViewManager po_view_manager;
  /**
   * User holding the job order's lock, for cancelIt's message.
   */
  private String userLock = "";


  /**
   * Saves with UPDATE (20) when something changed. After that it runs a card payment for a paid
   * payable whose type is not WFPM_ or BOFA_ (unless the section was already disabled). It then
   * reloads the same payable through selectVendor with passed_id temporarily set. Recurring
   * entries use saveData. Returns false when nothing was saved.
   */
  private boolean save()
  {
    if (is_recurring)
      return((RecurringAPLedger)this).saveData();
    else if (changed)
    {
      String reload_id = ap_id;
      if (fileIt(20))
      {
    	  if(!paymentSectionDisabled){
	        if(!isWFPayment(paymentType.getID()) && paidChk.isSelected() && !isBOFAPayment(paymentType.getID())){          	
	        	procCCPayment();
	        }
    	  }

        sid.release();
        clearItems();
        String sv_passed_id = passed_id;
        passed_id = reload_id;
        selectVendor(false);
        passed_id = sv_passed_id;
        return(true);
      }
    }
    return(false);
  }

  /**
   *  Print user-defined documents for this payable.
   */
  private void doPrintLabels()
  {
    // Opens the user-defined document print for this payable.
    UserDefinedDocumentPrint udPrint = new UserDefinedDocumentPrint (ap_id.toString(), 1, ""); 
    udPrint.setCallFrom ("1");
		
    EclipseWindowController.showDialog(this, udPrint, true);
  }

  /**
   * Show the additional addresses of the remit-to or ship-from vendor.
   */
  protected void viewEntityAddresses()
  {
    InputField field = new InputField("VendorType", new DataValidation(",Ship-From,Remit-To"), 1, false);
    field.setValue("S");
    field.setPreferredWidth(5);
    EDynArray ret = EclipseOptionPane.showInputDialog("RemitTo or ShipFrom", this,
    	"Remit-To or Ship-From Vendor?", field);
    // An empty answer cancels. R selects the remit-to entity; anything else the ship-from.
    if(ret.toString(1, 1, 1).equals("")){
      return;
    }

    EDynArray name = st_entity.getField(Entity.NAME);
    EDynArray addr = st_entity.getField(Entity.ADDRESS);
    if(ret.toString(1, 1, 1).equals("R")){
      name = bt_entity.getField(Entity.NAME);
      addr = bt_entity.getField(Entity.ADDRESS);
    }
    EntityAdditionalAddress add = new EntityAdditionalAddress(name, addr, true);
    EclipseWindowController.showDialog(this, add, true);
  }

  /**
   * Menu entry for Manual Check; delegates to cutManualCheck.
   */
  protected void manualCheck()
  {
    cutManualCheck();
  }

  /**
   * Generate a manual check for the A/P ledger.
   */
  protected void cutManualCheck()
  {
    // Requires approval and at least one pay date whose paid flag (host field 23 value 4) is not
    // set.
    if(!Tools.uniBoolean(approved.getID()))
    {
      EclipseOptionPane.showErrorMessage("Must be Approved", this, "The payable must be approved first.");
      return;
    }
    EDynArray pay_dates = host_data.get(24);
    EDynArray paid_offs = host_data.get(23, 4);
    boolean all_paid = true;
    // Scans from the last pay date; one unpaid date is enough.
    for (int ct = pay_dates.dcount(1), j = ct; j > 0; j--)
      if(!Tools.uniBoolean(paid_offs.get(1, 1, j)))
      {
        all_paid = false;
        break;
      }
    if(all_paid)
    {
      //all pay dates have been paid off
      EclipseOptionPane.showErrorMessage("No Open Pay Dates", this, "No more open pay dates exist!");
      return;
    }
    //ask for post-id if there is a diff and not editing a closed period
    if(Tools.uniDouble(totals_diff.getID()) != 0.0 && !editClosedPeriodHeader)
    {
      // A non-zero difference outside closed-period edits must get a post ID; getPostID is asked
      // until it gives one.
      do{glPostID = getPostID();}
      while(glPostID == null);
    }

    // Saves with CLOSE (23), shows the ManualCheck dialog, then moves on without another close
    // check.
    if(fileIt(23))
    {
      try{
        String name = bt_entity.getField(Entity.NAME).get(1, 1, 1).toString();
        ManualCheck dialog = new ManualCheck(ap_id, name, ap_led, ap_ar, getSessionID());
        EclipseWindowController.showDialog(this, dialog, true);
        changed = false;
        new_order = false;
        nextItem(false);
      }
      catch(SessionException e)
      {
    	LOGGER.error("encountered error while creating new ManualCheck", e);
        EclipseOptionPane.showErrorMessage("Network Error", this, "Unable to create a new ManualCheck()");
      }
    }
  }

  /**
   * Returns the remit-to ID, or asks when ship-from differs: row 0 gives remit-to, row 1
   * ship-from, no selection null. Recurring entries read IDs from the entities instead of
   * host_data.
   */
  protected String promptVendor(String title)
  {
    String bt_cn = (!is_recurring) ? host_data.get(26).toString() :
        bt_entity.getID();
    String st_cn = (!is_recurring) ? host_data.get(27).toString() :
        st_entity.getID();
    String ret = null;
    if(bt_cn.equals(st_cn))
      ret = bt_cn;
    else
    {
      EDynArray ids = new EDynArray("Select Pay-to Vendor\u00fdSelect Ship-from Vendor");
      MenuTableDialog dialog = new MenuTableDialog(this, title, ids, ids);
      dialog.showDialog();
      if(dialog.getSelectedRow() < 0)
        return(null);
      else if(dialog.getSelectedRow() == 0)
        ret = bt_cn;
      else //1
        ret = st_cn;
    }
    return (ret);
  }

  /**
   * Cancel the payable after confirmation.
   */
  protected void cancelIt()
  {
    // New payables cannot be cancelled, and neither can payables whose job order is locked.
    if(new_order)
    {
      EclipseOptionPane.showMessageDialog("New not allowed", this,
        "You cannot cancel a new order. Instead, exit without saving.", "A/P Entry", EclipseOptionPane.WARNING_MESSAGE);
    }
    else if(isJMOrderLocked()) {
      EclipseOptionPane.showMessageDialog("Order locked", this,
        "Order "+Tools.field(ap_led.get(83, 2).toString(), ".", 1)+" is locked by user "+userLock+".\nYou cannot cancel the payable until the order is released", "A/P Entry", EclipseOptionPane.WARNING_MESSAGE);
    }
    else
    {
      int op = EclipseOptionPane.showConfirmDialog("Cancel Sure", this,
        "Are you sure you want to cancel this payable?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
      if(op != EclipseOptionPane.YES_OPTION)
        return;

      // Payables without D in ap_ar field 21 ask for a change comment.
      String comment = "";
      if (ap_ar.get(21).toString().indexOf ('D') < 0)
        comment = getChangeComment ();

      boolean success = true;
      // Any debit memo, from the load snapshot or created since, is cancelled with the payable.
      // CANCEL (19) then runs only if that succeeded, and success moves to the next item.
      if(!this.originalDebitMemo.equals("") || !new EDynArray(getDebitMemoInfo(ap_id)).equals(""))
        success = cancelDebitMemo(ap_id, comment, "Cancel", "");

      if(success)
      {
        success = update(comment, 19, true, false);
        if(success)
          nextItem(false);
      }
    }
  }

  /**
   * Opens a search on the PO column in the first PO view.
   */
  protected void findPO()
  {
    blockOnLedDetail();
    tabs.setSelectedIndex(0);
    po_view_manager.setView(0);
    po_table.doSearch(1);
    po_table.requestFocus();
  }

  /**
   * Runs the variance lookup on the task manager, so the caller does not wait for detail loading.
   */
  protected void reconcileVariancePO()
  {
    getTaskManager().submitAsynchronousTask(new Runnable() {
      public void run()
      {
        reconcileVariancePOImpl();
      }
    });
  }
  
  /**
   * Gets the order IDs that have variance records from PO.VARIANCE.GET.REC, lists unapplied
   * drop-down entries that begin with one of them, shows the distinct order IDs in poVarTable and
   * lets the user pick an entry.
   */
  protected void reconcileVariancePOImpl()
  {
    blockOnLedDetail();
    EDynArray poIDs = null;
    try{
      EclipseSubroutine sbr = new EclipseSubroutine("PO.VARIANCE.GET.REC", 2);
      sbr.setArg(0, ap_id);
      sbr.call();
      poIDs = new EDynArray(sbr.getArg(1));
    }
    catch(Exception e){
      final String msg = "Error encountered while calling PO.VARIANCE.GET.REC.";
      final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
    if(poIDs != null && !poIDs.equals("")) {
      synchronized(lock) {
        int poCnt = poIDs.dcount();
        EDynArray poDispList = new EDynArray(po_validation.getTableDisplayList());
        EDynArray poData = new EDynArray(getPOData());
        EDynArray dispList = new EDynArray();
        EDynArray idList = new EDynArray();
        EDynArray unrcvdPOs = new EDynArray();
        int idCnt = poDispList.dcount(1);
        // Index i walks the drop-down list and PO_DATA together; field 8 "1" marks an applied
        // line, which is skipped.
        for(int ctr = 1, i = 1; i <= idCnt; i++) {
          if(!poData.get(i, 8).equals("1")) {
            String tmpPO = poDispList.get(1, i, 1).toString();
            for(int j = 1; j <= poCnt; j++) {
              String orderID = poIDs.get(j).toString();
              if(Tools.subString(1, orderID.length(), tmpPO).equals(orderID)) {
                idList.set(1, ctr, poDispList.get(1, i, 1));
                dispList.set(1, ctr, poDispList.get(1, i));
                if(Tools.locate(orderID, unrcvdPOs.get(), 1) < 0)
                  unrcvdPOs.set(unrcvdPOs.dcount()+1, orderID);
                ctr++;
              }
            }
          }
        }
        if(!idList.get(1).equals("")) {
          poVarTable.setData(unrcvdPOs);
          poVarTable.setVisible(true);

          EDynArray headings = new EDynArray("Order\u00fdReceived Date\u00fdAmout");
          MenuTableDialog selectDialog = new MenuTableDialog(this, "Received PO Selection", headings, dispList, idList);
          selectDialog.showDialog();
          String receivedPO = selectDialog.getSelectedID().toString();
          if(!receivedPO.equals("")) {
            po_table.requestFocus();
            // The pick is written into row 0 of the PO column and handled as a typed PO with
            // allowPOUpd forced, so it is toggled even if unchanged. Quick mode is switched on if
            // it was off and the toggle succeeded.
            allowPOUpd = true;
            String oldValue = po_table.getValueAt(0,1).toString();
            po_table.setValueAtAbsolute(receivedPO,0,1,false);
            TableInputChangeEvent evt = new TableInputChangeEvent(this, receivedPO, oldValue, receivedPO, receivedPO,0,1);
            POValueChanged(evt);
            if (!quick_mode.isSelected() && allowToggle)
              toggleQuickMode(true);
          }
        }
      }
    }
  }

  /**
   * this will set the pay dates and amounts in host_data
   */
  protected void splitPayments()
  {
    // Not available in view-only mode or with a zero payment amount.
    if(isViewOnly())
      return;
    if(payment_amt.getLongValue() == 0)
    {
      EclipseOptionPane.showErrorMessage("Pay Amount Required", this,
        "You must have a payment amount before entering split payments.");
      return;
    }

    EDynArray pay_dates = host_data.get(24);
    EDynArray split_amts = host_data.get(23);
    // With one date and no paid flags, the split starts from the header payment, discount and
    // deduction.
    if(pay_dates.dcount(1) < 2 && split_amts.get(1, 4).equals(""))
    {
      //set the split amts from the entry boxes to default
      split_amts.setValue("");
      split_amts.set(1, 1, payment_amt.getID());
      split_amts.set(1, 2, disc_amt.getID());
      split_amts.set(1, 3, deduct_amt.getID());
    }

    SplitPayments spay = new SplitPayments(payment_amt.getLongValue(),
                                      disc_amt.getLongValue(),
                                      deduct_amt.getLongValue(),
                                      pay_dates, split_amts);
    EclipseWindowController.showDialog(this, spay, true);
    // After the dialog, pay dates or splits that differ from host_data mark the payable changed.
    // Several dates show Split and set host field 25. Both lists are stored.
    if(!host_data.get(24).toString().equals(pay_dates.toString()) ||
        !host_data.get(23).toString().equals(split_amts.toString()))
    {
      changed = true;
      //one or more changed, so let's set the summary
      if(pay_dates.dcount(1) > 1)
      { //more than one date
        setPayDate("Split");
        host_data.set(25, "1");
      }
      else
        host_data.set(25, "");
      //store the new dates and amounts
      host_data.set(24, pay_dates);
      host_data.set(23, split_amts);
    }
  }

  /**
   * Opens the exchange dialog with the current rate (1 when none) and currency.
   */
  protected void currency()
  {
    if (isViewOnly ())
      return;

    old_rate = Tools.oconvMR (ap_led.get (92,1,2).toString (), 4);
    if (old_rate.equals (""))
      old_rate = "1";

    CurrencyExchange currency_exchange = new CurrencyExchange (this,
        Double.valueOf (old_rate).doubleValue (),
        ap_led.get (92,1,1).toString (), true);
    EclipseWindowController.showDialog (this, currency_exchange, true);
    if (currency_exchange.isUpdated ()) {
      // A new currency equal to BASE.CURRENCY is stored empty in ap_led field 92. The rate is
      // stored through iconvMR with four decimals.
      if (Tools.readControlRecord ("BASE.CURRENCY").toString ().equals (currency_exchange.getNewCurrency ()))
        ap_led.set (92, 1, 1, "");
      else
        ap_led.set (92, 1, 1, currency_exchange.getNewCurrency ());

      ap_led.set (92, 1, 2, Tools.iconvMR (Double.valueOf (currency_exchange.getNewRate ()), 4));

      // Normal entries convert the amounts in doCurrency. Recurring entries set ap_currency and
      // clear a @@@ currency.
      if (!is_recurring)
        doCurrency ();
      else {
        changed = true;
        ((RecurringAPLedger) this).ap_currency = new Currency (Tools.oconvMR (Double.valueOf (currency_exchange.getNewRate ()), 0),
          currency_exchange.getNewCurrency ());
        setCurrency ();
        if (ap_led.get (92, 1, 1).equals ("@@@")) {
          ap_led.set (92, 1, 1, "");
          ap_led.set (92, 1, 2, "");
        }
      }
    }
  }

  protected void createDebitMemo()
  {
    //don't allow debit memo of a debit memo
    String memoType = ap_ar.get(44).toString();
    // A memo cannot get a memo of its own.
    if (!memoType.equals("") && !memoType.equals("0"))
    {
      EclipseOptionPane.showErrorMessage("createMemoError", this,
         "Cannot create a debit memo for a debit memo!");
      return;
    }

    //check if G/L posting acct is set up
    debitMemoCtrlRec = Tools.readControlRecord("AUTO.DEBIT.MEMO.SETUP");
    // Needs both G/L accounts in the setup record. After the dialog, each created cost (DCM) or
    // quantity (DQM) memo gets a G/L line, and the menu states are refreshed.
    if (debitMemoCtrlRec != null
          && !debitMemoCtrlRec.get(1).equals("")
            && !debitMemoCtrlRec.get(2).equals(""))
    {
      AutomatedDebitMemo debitMemo = new AutomatedDebitMemo(ap_id, false, "", ap_led);
      EclipseWindowController.showDialog(this, debitMemo, true, true);

      //if user created cost debit memo, add it as a posting in g/l table
      EDynArray costDebitInfo = debitMemo.getCostDebitMemoInfo();
      if(!costDebitInfo.equals(""))
      {
        addDebitMemoGLPosting("DCM", costDebitInfo);
      }

      //if user created qty debit memo, add it as a posting in g/l table
      EDynArray qtyDebitInfo = debitMemo.getQtyDebitMemoInfo();
      if(!qtyDebitInfo.equals(""))
      {
        addDebitMemoGLPosting("DQM", qtyDebitInfo);
      }

      //reflect in button whether or not a debit memo exists
      setDebitMemoEnabled();
    }
    else
    {
      EclipseOptionPane.showErrorMessage("createMemoError", this,
         "G/L posting account must be set up in Automated Debit Memo Setup!");
    }
  }

  /*
   * Displays debit memo info for this payable. For a debit memo payable the original payable is
   * reviewed; for a payback memo, the payable behind the original debit memo.
   */
  protected void reviewDebitMemo()
  {
    String origAPId = this.ap_id;
    String memoType = ap_ar.get(44).toString();
    // For a memo the original payable is reviewed, and for a payback the payable behind its debit
    // memo.
    if(!memoType.equals("") && !memoType.equals("0"))
    {
      origAPId = ap_ar.get(43).toString();
      if(memoType.equals("DFP") || memoType.equals("DCP")
          || memoType.equals("DQP"))
      {
        EDynArray dmRec = Tools.readRecord("AR", origAPId);
        origAPId = dmRec.get(43).toString();
        memoType = dmRec.get(44).toString();
      }
    }

    AutomatedDebitMemo debitMemo = new AutomatedDebitMemo(origAPId, true, memoType, ap_led);
    EclipseWindowController.createWindow(this, debitMemo, "Automated Debit Memo Review");
  }

  /*
   * Cancels debit memos for origAPId. If origAPId is blank, the current debit memo payable is canceled after
   * confirmation. A payback memo closes its review window once canceled. If cancelAbortPayable is true, the
   * payable data is reloaded from the subroutine. If cancelAbortPayable is blank, the window is closed and the
   * original payable is opened.
   */
  protected boolean cancelDebitMemo(String origAPId, String comment, String cancelAbortPayable, String cancelDebitMemoId)
  {
    String debitMemoType = "";
    boolean isPB = false;
    // An empty origAPId is the menu case: after confirmation, the original payable comes from
    // ap_ar field 43, one level further for a payback.
    if(origAPId.equals(""))
    {
      origAPId = ap_ar.get(43).toString();
      debitMemoType = ap_ar.get(44).toString();
      int op = EclipseOptionPane.showConfirmDialog("Cancel Sure", this,
        "Are you sure you want to Cancel this Debit Memo?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
      if(op != EclipseOptionPane.YES_OPTION)
        return false;

      if (ap_ar.get(21).toString().indexOf ('D') < 0)
        comment = getChangeComment ();

      // find out if it is a payback memo
      if(debitMemoType.equals("DFP") || debitMemoType.equals("DCP")
          || debitMemoType.equals("DQP"))
      {
        isPB = true;
        //get the original ap id
        EDynArray dmRec = Tools.readRecord("AR", origAPId);
        origAPId = dmRec.get(43).toString();
      }
    }
    boolean cancelPayable = Tools.uniBoolean(cancelAbortPayable);
     try{
        // Cancels on the host with the original ID, the memo to cancel, its type, the comment and
        // the cancel-payable flag.
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.AP.CANCEL.DEBIT.MEMO", 9);
        subr.setArg(0, origAPId);
        subr.setArg(1, cancelDebitMemoId);
        subr.setArg(2, debitMemoType);
        subr.setArg(3, comment);
        subr.setArg(4, cancelPayable);
        subr.call();
        String errMsg = subr.getArg(7);
        boolean abort = Tools.uniBoolean(subr.getArg(8));
        // An error is shown and logged; only the abort flag returns before the G/L table is
        // cleared.
        if(!errMsg.equals(""))
        {
          EclipseOptionPane.showErrorMessage("DEBIT_MEMO_CNCL_ERR", this, errMsg);
          LOGGER.error(errMsg);
          if(abort)
            return false;
        }
        //user is already viewing review window for payback, so close it
        if(isPB)
        {
          closeWindow(false);
          return true;
        }
        //parent payable was canceled
        if(cancelPayable)
        {
          //refresh data changed by the subroutine
          this.ap_led = new EDynArray(subr.getArg(5));
          this.ap_ar = new EDynArray(subr.getArg(6));
          this.update_id = Tools.uniString(ap_led.get(82));
        }
        //clear the stored lines in the g/l table
        gl_table.clearTable();
     }
     catch(Exception e)
     {
       EclipseOptionPane.showErrorMessage("DEBIT_MEMO_CNCL_ERR", this,
          "Error cancelling debit memo: "+e.getMessage());
       LOGGER.error(e.getMessage(), e);
     }

     /*
      * For a debit memo payable with cancelAbortPayable blank, close this window
      * and open the original payable.
      */
     if(cancelAbortPayable.equals("") && !ap_ar.get(43).toString().equals(""))
     {
        closeWindow(false);
        APEntry ap = new APEntry(origAPId, false);
        EclipseWindowController.createWindow(this, ap, "AP Entry");
     }

     return true;
  }

  /*
   * Creates a pay back debit memo for original ap_id. User is prompted to select pay back reason.
   */
  protected void paybackDebitMemo()
  {
    int op = EclipseOptionPane.showConfirmDialog("Payback", this,
        "Are you sure you want to Pay Back this Debit Memo?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
    if(op != EclipseOptionPane.YES_OPTION)
      return;

    //get pay back reason
    EDynArray ctrlRec = Tools.readControlRecord("AUTO.DEBIT.MEMO.SETUP");
    // Valid payback reasons come from field 4 of the setup record. An empty answer cancels.
    EDynArray validReasons = ctrlRec.get(4);
    InputField reasonField = new InputField("PaybackReason", new DataValidation(validReasons), -1, false);
    EDynArray validReason = EclipseOptionPane.showInputDialog("ValidReasons", this,
                            "Pay Back Reason", reasonField);
    if(validReason.get(1, 1, 1).equals(""))
      return;

    //call subroutine to create debit memo payback
    String origAPId = ap_ar.get(43).toString(), origMemoType = ap_ar.get(44).toString();
    String newPayId = "", memoType = "";

    // Maps the memo type to its payback type: DFM to DFP, DCM to DCP, DQM to DQP. Any other type
    // sends an empty type.
    switch(origMemoType)
    {
      case "DFM":
        memoType = "DFP";
        break;
      case "DCM":
        memoType = "DCP";
        break;
      case "DQM":
        memoType = "DQP";
        break;
      default:
        memoType = "";
        break;
    }

    String addlData = validReason.get(1, 1, 1).toString();
    //Get original debit memo amount
    EDynArray dmRec = getDebitMemoInfo(origAPId);
    // The memo amount is field 2 of the DEBIT.MEMO entry at the memo's position in field 1.
    int dmPos = Tools.locate(this.ap_id, dmRec, 1, 0);
    if(dmPos < 0)
    {
      EclipseOptionPane.showErrorMessage("PayBackError", this,
                "Could not retrieve original Debit Memo Amount");
      return;
    }
    String debitAmount = dmRec.get(2, dmPos).toString();

    try{
       EclipseSubroutine subr = new EclipseSubroutine("AP.AUTO.CREATE.DEBIT.MEMO", 6);
         subr.setArg(0, memoType);
         subr.setArg(1, this.ap_id);
         subr.setArg(2, debitAmount);
         subr.setArg(3, addlData);
         subr.call();
         String errMsg = subr.getArg(5);
         if(!errMsg.equals(""))
         {
           EclipseOptionPane.showErrorMessage("DEBIT_MEMO_ERR", this, errMsg);
           LOGGER.error(errMsg);
           return;
         }
         newPayId = subr.getArg(4);
     }
     catch(Exception e)
     {
      EclipseOptionPane.showErrorMessage("DEBIT_MEMO_CALL_ERR", this,
          "Error creating payback debit memo: "+e.getMessage());
        LOGGER.error(e.getMessage(), e);
         return;
     }

     //close for the next program to take over
     this.update("", 22, false, false);
     // The current payable is first unlocked with UNLOCK (22); it is then closed and the payback
     // opens in a new window.
     closeWindow(false);
     //launch payback memo window
    APEntry ap = new APEntry(newPayId, false);
    EclipseWindowController.createWindow(this, ap, "AP Entry");
  }
  protected Ledger ledger;

  /**
   * Deductions dialog, created once and reused with fresh data.
   */
  protected APDeductions ap_deductions = null;

  private String cor_invoice;

  /**
   * Adds a Debit or Credit Memo as a G/L line item in the first row with a blank
   * G/L name. The posting is NOT balanced with the total amount of the invoice, and
   * manual modification will have to be made in order to commit the Debit or Credit Memo.
   */
  protected void addDebitMemoGLPosting(String memoType, EDynArray debitInfo) {
    /* Find the first row with a blank G/L Name */
    int nextAvailRow = 0;
    // Uses the first row with a blank account name, or row 0 when none is blank.
    int rowCnt = gl_table.getRowCount();
    for (int i = 0; i < rowCnt; i++) {
      if (gl_table.getDisplayValueAt(i, 1).equals("")) {
        nextAvailRow = i;
        break;
      }
    }
    /* Set G/L Branch to that of the Invoice's Primary G/L Account */
    String glBr = ap_led.get(2, 1, 3).toString();
    // The branch is value 1, sub-value 3 of ap_led field 2, and the account comes from the setup
    // record by memo type. The description is read through Tools.oconv.
    String glNo = "";
    String debitAmount = debitInfo.get(2).toString();
    if (memoType.equals("DCM")) { /* Debit Memo */
      glNo = debitMemoCtrlRec.get(1).toString();
    }
    else if (memoType.equals("DQM")) { /* Credit Memo */
      glNo = debitMemoCtrlRec.get(2).toString();
    }
    EDynArray addl_data = new EDynArray();
    addl_data.set(1, 1, glBr);
    addl_data.set(1, 2, glNo);
    addl_data.set(1, 3, debitAmount);
    gl_table.setAdditionalData("GL_DATA", addl_data, nextAvailRow);
    String glDesc = "";
    try {
      glDesc = Tools.oconv(glNo, "TGENLED;X;3;3");
    }
    catch (Exception ex) {
      LOGGER.error("Error reading G/L description for G/L Id", ex);
    }
    tabs.setSelectedIndex(1);
    gl_table.requestFocus();
    gl_table.selectCellAt(nextAvailRow, 1);
    gl_table.setValueAtAbsolute(glBr, nextAvailRow, 0, false);  /* Set G/L Branch */
    gl_table.setValueAtAbsolute(debitAmount, nextAvailRow, 3, false);  /* Set G/L Debit Amount */
    gl_table.setValueAtAbsolute(glNo, nextAvailRow, 1, false);  /* Set G/L Account */
    gl_table.setDisplayValueAt(glDesc, nextAvailRow, 1, false); /* Display G/L Name */
    changed = true;
    // REDISPLAY with table data validates the new line on the host.
    update("", 0, true, false); /* Validate the new G/L Account */
  }

  /**
   * Rule to test whether or not an account is a job account.  Here, a job account is
   * a string beginning with "@JOBNO=".
   */
  protected boolean isJobMgmt(String jobNum) {
    // Compares the first seven characters with @JOBNO=; shorter text never matches.
    if (jobNum.length() > 6) {
      jobNum = jobNum.substring(0, 7);
    }
    return "@JOBNO=".equals(jobNum);
  }

  /**
   * Simple function to get job account number, the text after the first 7 characters.
   * If the string is not longer than 6 characters, returns an empty string.
   */
  protected String getJobNum(String jobNum) {
    String retstring = "";
    int strlength = jobNum.length();

    if (strlength > 6){
      retstring = jobNum.substring(7, strlength);
    }
    else {
      retstring = "";
    }
    return retstring;
  }

  /**
   * Provides a window for entering notes on the A/P.
   */
  protected void editNotes() {
    // AP.EDIT.VIEW.ONLY.NOTES allows editing notes in view-only mode. Outside recurring entries,
    // the notes are then written straight to field 80 of the LEDGER record.
    boolean can_ed = Authorization.checkKey("AP.EDIT.VIEW.ONLY.NOTES");
    boolean v_only = isViewOnly() && !can_ed;
    TextAreaDialog notes_window = new TextAreaDialog("A/P Notes", "A/P Notes", 5, 70, v_only);
    notes_window.setID(ap_led.get(80).toString());
    String result = EclipseWindowController.showDialog(this, notes_window, true);
    if (!v_only && !result.equals("Cancel")) {
      String new_notes = notes_window.getID();
      if (!new_notes.equals(ap_led.get(80).toString())) {
        changed = true;
        ap_led.set(80, new_notes);
      }
      if (isViewOnly() && can_ed && !is_recurring) {
        Tools.writeRecord("LEDGER", Tools.field(ap_id, ".", 1), new_notes, 80);
      }
    }
  }

  /**
   * Provides a window for entering notation on advice printout.
   */
  protected void editAdvice() {
    // Advice stays editable during closed-period header edits. A changed text marks the payable
    // changed and goes back in vars field 27.
    boolean viewOnly = isViewOnly();
    if (viewOnly && editClosedPeriodHeader) {
      viewOnly = false;
    }
    TextAreaDialog advice_window = new TextAreaDialog("A/P Advice", "A/P Advice Notation", 5, 70, viewOnly);
    advice_window.setID(advice);
    String result = EclipseWindowController.showDialog(this, advice_window, true);
    if (!viewOnly && !result.equals("Cancel")) {
      String new_advice = advice_window.getID();
      if (!new_advice.equals(advice)) {
        changed = true;
        advice = new_advice;
      }
    }
  }

  /**
   * This method launches the auto-suggest dialog box and applies any potential
   * changes to the P/O table directly.
   *
   */
  protected void autoSuggest() {
    double payment = Tools.uniDouble(payment_amt.getID());
    double diff = Tools.uniDouble(totals_diff.getID());
    EDynArray po_data = getPOData();
    APAutoSuggest dialog = new APAutoSuggest(payment, diff, po_data);
    String ans = EclipseWindowController.showDialog(this, dialog, true);

    if (ans != null && ans.equals("Apply Lines")) {
      EDynArray toggle_lines = dialog.getSelectedLines();
      int ct = po_data.dcount();
      // When the dialog works from the payment amount, its selection is the target set. Applied
      // lines it selected are removed from the toggle list, applied ones it did not select are
      // added, and toggling then leaves exactly the selection applied. Example: applied {1,2} and
      // selected {2,3} toggle 1 and 3.
      if (dialog.isUsingPaymentAmount()) {
        for (int j = 1 ; j <= ct ; j++) {
          if (Tools.uniBoolean(po_data.get(j, 8))) {
            int pos = Tools.locate("" + j, toggle_lines, 1);
            if (pos > 0) {
              toggle_lines.delete(pos);
            }
            else {
              toggle_lines.set(-1, "" + j);
            }
          }
        }
      }
      toggleLines(toggle_lines);
    }
  }


  protected void editDeductions() {
    // Edits host fields 21 and 22 in APDeductions. A change triggers CALC_TERMS (1) and, for job
    // payables with jm_update, UPDATE_JM_ORDER.
    if (ap_deductions == null) {
      ap_deductions = new APDeductions(isViewOnly());
    }
    EDynArray deduct_amts = host_data.get(21);
    EDynArray deduct_reasons = host_data.get(22);
    ap_deductions.setData(ap_id, deduct_amts, deduct_reasons);
    String ap_job_num = getJobNum(ap_led.get(83, 1).toString());
    EclipseWindowController.showDialog(this, ap_deductions, true);
    if (!isViewOnly() && (!host_data.get(21).toString().equals(deduct_amts.toString()) ||
        !host_data.get(22).toString().equals(deduct_reasons.toString()))) {
      changed = true;
      host_data.set(21, deduct_amts);
      host_data.set(22, deduct_reasons);
      update("", 1, false);
      if (!ap_job_num.equals("") && jm_update) {
        update("", 25, true);
      }
    }
  }

  /**
   * Brings up a dialog box showing detail notes for the given line.
   * If the dialog box is not in view only mode and a the user has
   * changed the notes, then the GL_DATA additional data associated
   * with the line item is also updated.
   *
   * @return the detail notes associated with the record.
   */
  protected String editDetailNotes() {
    int row = gl_table.getSelectedRow();
    String detailNote = "";
    if (row >= 0) {
      String glBranch = gl_table.getValueAt(row, 0).toString();
      String glAccount = gl_table.getValueAt(row, 1).toString();
      // The row needs both branch and account. Notes are raised for the dialog and lowered back
      // into GL_DATA field 6, and the display value goes to column 4.
      if (!glBranch.equals("") && !glAccount.equals("")) {
        EDynArray glData = gl_table.getAdditionalData("GL_DATA", row);
        String lineItemNotes = Tools.raise(glData.get(1, 6).toString());
        TextAreaDialog notes_window = new TextAreaDialog("Detail Notes",
            "Detail Notes", 5, 70, isViewOnly());
        notes_window.setID(lineItemNotes);
        String result = EclipseWindowController.showDialog(this, notes_window, true);
        boolean abortChanges = isViewOnly() || result.equals("Cancel");
        if (!abortChanges) {
          String newNotesValue = Tools.lower(notes_window.getID());
          String newNotesIDValue = notes_window.getDisplayString();
          glData.set(1, 6, newNotesValue);
          gl_table.setAdditionalData("GL_DATA", glData, row);
          gl_table.setIDValueAt(newNotesIDValue, row, 4, true);
          detailNote = newNotesValue;
        }
        gl_table.requestFocus();
      }
    }
    return(detailNote);
  }

  /**
   * Called on view change events for tables. This implementation ignores the event.
   */
  public void tableViewChanged(TableViewChangeEvent evt) {}

  /**
   * View of edit a P/O with a proper order ID.
   *
   * @param po_id A fully resolved ledger/line ID, possibly part
   *              of a multiple invoice/credit memo
   * @param vonly true to view, an false to edit the P/O.
   */
  private void viewEditPOImpl(String po_id, boolean vonly) {
    this.blockOnLedDetail();
    // AP.GET.PO answers INVALID GEN, which beeps and stops, or FILEIT, which releases the
    // payable's ledger lock while the order is open.
    EDynArray oid_data = getViewEditOID(po_id, vonly);
    String ap_oid = Tools.field(ap_id, ".", 1);
    boolean unlocked = false;
    if (oid_data.toString(1).equals("INVALID GEN")) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    // Unlock the A/P ledger record while the P/O is open; it is locked again
    // below if the P/O was changed
    if (oid_data.toString(1).equals("FILEIT")) {
      try {
        EclipseSubroutine subr = new EclipseSubroutine("OE.UNLOCK.LED", 1, getSessionID());
        subr.setArg(0, ap_oid);
        subr.call();
        unlocked = true;
      }
      catch (SessionException ex) {
        ex.printStackTrace();
      }
    }
    boolean editDTSSalesOrder = false;
    String dtsSOID = "";
    Ledger poLed = Ledger.readLedger(this, po_id, true, null);
    // A DTS purchase order outside job management with a linked sales order asks which of the two
    // to open; closing the question stops.
    if (poLed.isDTSPurchaseOrder() && !poLed.isJMDTSPurchaseOrder()) {
      dtsSOID = poLed.getEField(Ledger.DTS_ORDER_ID, 1).toString();
      if (!dtsSOID.equals("")) {
        String [] button_titles = {"Sales Order", "Purchase Order"};
        char [] mnemonics = {'S', 'P'};
        String editText = "";
        if (vonly)
          editText = "view";
        else
          editText = "edit";
        int opt = EclipseOptionPane.showOptionDialog("chooseOrderQuestion", this,
                                                     "Which Direct Through Stock Order would you like to " + editText + "?",
                                                     "Direct Through Stock Order", EclipseOptionPane.QUESTION_MESSAGE,
                                                     button_titles, mnemonics, 0);
        if (opt < 0) {
          return;
        }
        else if (opt == 0) {
          editDTSSalesOrder = true;
        }
      }
    }
    String newMode = "";
    String order = Tools.field(po_id, ".", 1);
    ArrayList<String> varianceIds = new ArrayList<String>();
    if (editDTSSalesOrder) {
      newMode = dtsSOID;
    }
    else {
      // Every applied row of the same order, plus the requested line, gets a variance record
      // before opening. The mode string is VPOE, or VDOE for S orders, followed by the ID.
      for (int i = 0; i < po_table.getRowCount(); i++) {
        if (Tools.uniBoolean(po_table.getIDValueAt(i, 7))) {
          String po_id_temp = po_table.getIDValueAt(i, 1);
          if (order.equals(Tools.trim(Tools.field(po_id_temp, ".", 1)))) {
            generateVarianceRecord(po_id_temp);
            varianceIds.add(po_id_temp);
          }
        }
      }
      if (!varianceIds.contains(po_id)) {
        generateVarianceRecord(po_id);
        varianceIds.add(po_id);
      }
      newMode = "VPOE";
      if (po_id.startsWith("S")) {
        newMode = "VDOE";
      }
      newMode += po_id;
    }
    // Value 2 of the order's OID field is compared before and after opening; a change means the
    // order was edited.
    Integer versionPO = Tools.uniInt(poLed.getEField(Ledger.ECLIPSE_OID, 2));
    Tools.viewEditString(this, newMode, vonly, true, false, false, false, false, false, true);
    poLed = Ledger.readLedger(this, po_id, true, null);
    Integer versionPOAfterOpen = Tools.uniInt(poLed.getEField(Ledger.ECLIPSE_OID, 2));
    for (int i = 0; i < varianceIds.size(); i++) {
      po_id = varianceIds.get(i);
      String upd_value = po_id + "\u00fd" + oid_data.toString(4) + "\u00fd" + oid_data.toString(2);
      // A line that still has a variance is applied if the selected row is not. Lines without one
      // lose their variance record.
      boolean isVariance = isVariance(ap_id, po_id);
      if (isVariance) {
        if (tabs.getSelectedIndex() == 0) {
          int row = po_table.getSelectedRow();
          if (row >= 0) {
            // make sure wasn't deleted while viewEditPO was running
            boolean applied = Tools.uniBoolean(po_table.getIDValueAt(row, 7));
            if (!applied) {
              toggleLine(row+1);
            }
          }
        }
      }
      else {
        deleteVarianceRecord(ap_id, po_id);
      }
      // When the order changed, the ledger is locked again if it was unlocked above, and
      // UPDATE_LINE (24) refreshes the line. The value sent is the ID, the previous OID length and
      // the OID.
      if (!Objects.equals(versionPOAfterOpen, versionPO)) {
        if (unlocked) {
          try {
            EclipseSubroutine subr = new EclipseSubroutine("OE.LOCK.LED", 10, getSessionID());
            subr.setArg(0, ap_oid);
            subr.setArg(2, true);
            subr.setArg(9,"APEntry.java");
            subr.call();
          }
          catch (SessionException ex) {
            ex.printStackTrace();
          }
        }
        update(upd_value, 24, true, false);
      }
    }
  }

  /**
   * Called to generate a variance record.
   *
   * @param po_id id of the purchase order
   */
  private void generateVarianceRecord(String po_id) {
    POVarianceUtil poVarUtil = new POVarianceUtil(ap_id, po_id);

    poVarUtil.generateVarianceRecord(this);
  }

  /**
   * @param ap_id id of the ledger
   * @param po_id id of the purchase order
   * @return true if the po is actually a variance of the ledger
   */
  protected boolean isVariance(String ap_id, String po_id) {
    POVarianceUtil poVarUtil = new POVarianceUtil(ap_id, po_id);
    return poVarUtil.isVariance();
  }

  /**
   * @param ap_id id of ledger
   * @param po_id id of purchase order
   */
  protected void deleteVarianceRecord(String ap_id, String po_id) {
    POVarianceUtil poVarUtil = new POVarianceUtil(ap_id, po_id);
    poVarUtil.deletePOVarianceRecord(ap_id, po_id);
  }

  /**
   * Method to view or edit the P/O selected in one of the 2 tables. If no row
   * is selected, it beeps and does nothing.
   *
   * @param viewIt boolean indicating whether or not to view the PO in view only mode.
   */
  protected void viewEditPO(boolean viewIt) {
    this.blockOnLedDetail();
    int row;
    int col;
    String po_id;
    // Get the proper row that contains the P/O ID since there are 2 tables
    // that can lead to the P/O information: table for selecting purchase orders
    // to bill off  and the other table which is a list of all the open orders that could
    // possibly be billed
    if (tabs.getSelectedIndex() != 2) {
      // PO and G/L tabs use the PO table; only the Open Orders tab uses open_table.
      row = po_table.getSelectedRow();
      col = po_table.getSelectedColumn();
      if (row < 0) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      String displayedPO = po_table.getDisplayValueAt(row, 1);
      if (displayedPO.equals("")) {
        EclipseOptionPane.showErrorMessage("No Order",this, "No Order Selected.");
        return;
      }
      po_id = getPO_IDS().toString(row + 1);
    } else {
      row = open_table.getSelectedRow();
      col = open_table.getSelectedColumn();
      if (row < 0) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      po_id = getOPEN_IDS().toString(row + 1);
    }

    // The screen's own view-only state also forces viewing.
    boolean vonly = viewIt || view_only;

    try {
      viewEditPOImpl(po_id, vonly);
    } catch (Exception ex) {
      LOGGER.error("view edit PO", ex);
    } finally {
      // Afterwards a PO table cell is reselected, column 0 when the old column is out of range,
      // even when the row came from the open table.
      if (row < po_table.getRowCount() && row >= 0) {
        if (col < 0 || col >= po_table.getColumnCount()) {
          col = 0;
        }
        po_table.selectCellAt(row, col);
      }
    }

  }

  /** Get the data that is necessary for viewing or editing a P/O
   *
   * @param po_id A fully resolved ledger/line ID
   * @param vonly true if viewing the PO, false if editing
   */
  private EDynArray getViewEditOID(String po_id, boolean vonly) {
    this.blockOnLedDetail();
    EDynArray e = new EDynArray();
    EclipseSubroutine sub = new EclipseSubroutine("AP.GET.PO", 12);
    sub.setArg(0, ap_id);
    sub.setArg(1, po_id);
    sub.setArg(6, host_data.get(18).toString());
    sub.setArg(9, new_order);
    sub.setArg(10, vonly);
    try {
      sub.call();
      e.set(1, sub.getArg(11)); // editable
      e.set(2, sub.getArg(3));  // oid
      e.set(3, sub.getArg(4));  // prevoid
      e.set(4, sub.getArg(5));  // prevoid_length
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return e;
  }

  /**
   * Displays the related EDI 810 Review Queue.
   *
   * @param ap_id id of the A/P ledger
   * @param parent pane the dialog is shown over
   */
  public static void viewEDIReviewQueue(String ap_id, ContentPane parent) {
    //We see if we can find the EDI queue reference.
    EDynArray log_cmts = Tools.readRecord("LEDGER.LOG",Tools.field(ap_id,".",1));
    // Scans field 10 of LEDGER.LOG. The last comment holding the reference marker gives the queue
    // ID (text after its 29-character marker) and the receive date (value 2).
    int count = log_cmts.dcount(10);
    String queueID = "";
    String recvDt = "";
    for (int i = 1; i <= count; i++) {
      String cmt = log_cmts.get(10, i, 6).toString();
      if (Tools.findString("** EDI 810 Review Queue Ref #", cmt)) {
        queueID = cmt.substring(29, cmt.length());
        recvDt = log_cmts.get(10,i,2).toString();
      }
    }

    if (! queueID.equals("")) {
      EDI810ReviewQueue reviewQueue = new EDI810ReviewQueue(queueID, recvDt);
      EclipseWindowController.showDialog(parent, reviewQueue, true);
    }
  }

  /**
   * Displays the order in corcentric.
   */
  private void getCorcentricInvoice() {
    // Opens the external invoice link built from cor_url with &INVOICE& replaced by the invoice
    // number selectVendor found.
    if (! cor_invoice.equals("")) {
      String corcentricURL = "HTTP\u00fe" + cor_url.replace("&INVOICE&", cor_invoice);
      Tools.openReference(this,corcentricURL,view_only,true,false,false);
    }
  }

  /**
   * Determine if window should open.
   * @param parent  Parent Frame requesting window.
   * @return true if it is ok to open
   */
  public boolean shouldShowPane(ContentPane parent) {
    boolean open_ok = true;
    // Check is user has access to A/P Entry
    if (!Authorization.checkKey("AP.ALLOWED")) {
      // Without AP.ALLOWED the window does not open.
      EclipseOptionPane.showErrorMessage("No Authority",parent,"You do not have the proper authority.","A/P Entry");
      open_ok = false;
    }
    return open_ok;
  }

  /**
   * Called when the frame is opening. This implementation registers for
   * order-viewed messages and selects the vendor.
   * @param evt event object.
   */
  public void frameOpened(EclipseFrameEvent evt)  {
    //Listen for messages indicating a PO has been viewed.
    MessageDispatcher.addMessageListener("ORDER_VIEWED", this);
    // Opening starts vendor selection, or reopens the passed payable.
    selectVendor(false);
  }

  /**
   * Called just before the frame is closing.  Clean up any listeners/resources
   * that this frame is responsible for.
   * @param e event object
   */
  public void frameClosed(EclipseFrameEvent e){
    MessageDispatcher.removeMessageListener("ORDER_VIEWED", this);
    // A session still reserved at close is logged with a stack trace and released.
    if (sid.isActive()) {
      LOGGER.error("Attempting to leak reserved connection.",
          new IllegalStateException("Connection still reserved after window close"));
      sid.release();
    }
  }

  /**
   * Listens for the message "ORDER_VIEWED".  When an order is viewed, the order id is passed
   * along in the message data.  If the purchase order is in the P/O line item section of the
   * A/P entry screen, the vendor in the corresponding Purchase Order is compared to the
   * vendor on Accounts Payable screen.  If it has changed, the line item in the A/P
   * corresponding to the order is removed from the invoice.
   */
  public void messageReceived(MessageEvent e) {
    if (e.getType().equals("ORDER_VIEWED")) {
      // Order ID from the message. A ledger read error is logged and ends the check.
      String orderId = e.getMessageData().toString(1, 1, 1);
      //Make sure that a valid order id was passed before doing anything with it.
      if (!orderId.equals("")) {
        EDynArray errs = new EDynArray();
        Ledger ledger = Ledger.readLedger(this, orderId, true, errs);
        //Ensure the ledger is successfully read.
        if (!errs.equals("")) {
          LOGGER.error("Error received during readLedger operation in APEntry after notification of order viewed: "
              + errs.toString());
          return;
        }
        int poColumnId = 1;
        TableModel model = po_table.getModel();
        boolean poVendorChanged = false;
        ArrayList<Integer> rowsToDelete = new ArrayList<Integer>();
        EDynArray po_data = getPOData();
        for (int row = 0; row < model.getRowCount(); row++) {
          String value = (String)model.getValueAt(row, poColumnId);
          if (value != null) {
            if (value.startsWith(orderId)) {
              String poNumber = getPO_IDS().get(row + 1).toString();
              //check to make sure the order is being paid for by the voucher
              String order_extension = Tools.field(poNumber, ".", 2);
              //If the field is not 4 characters in length, it is not vendor paid freight and
              //I need to do this check of the vendor on the PO vs the vendor on the A/P screen.
              if (order_extension.length() != 4) {
                //Once the PO number is obtained, I have to get the order generation number in order
                //to get at the entity on the P/O dollar section to compare against the A/P entry
                //vendor.
                int gen = OrderTools.parseGen(poNumber, ledger.getValue());
                // The payment entity of the order generation is compared with the remit-to vendor.
                // A mismatch unapplies the line if needed and marks the row for removal.
                EDynArray dollarEntity = ledger.getEField(Ledger.DOLLAR_ENTITY, gen);
                String remitTo = dollarEntity.toString();
                String vendorId = bt_entity.getID();
                //Check to make sure that the dollar entity and the vendor I see on the A/P screen are
                //the same, and if not, delete out the line item associated with the A/P entry.
                if (remitTo != null &&
                    vendorId != null &&
                    !remitTo.equals(vendorId)) {
                  //If it is selected line item on the A/P screen, then we need to toggle the line item.
                  //Toggling a selected line item removes its totals from the A/P Entry screen.
                  boolean applied = po_data.get(row + 1, 8).toBoolean();
                  if (applied) {
                    toggleLine(row + 1);
                  }
                  poVendorChanged = true;
                  rowsToDelete.add(new Integer(row));
                }
              }
            }
          }
        }
        if (poVendorChanged) {
          String message = "The vendor on P/O# " + orderId +
              " has been changed\n" +
              "or the P/O has since been reconciled.\n" +
              "Items corresponding to the P/O will be unreconciled and removed from the list.";
          EclipseOptionPane.showMessageDialog("APEntry", this, message);
          //After the message has been shown, clean up corresponding rows out of the po_table
          for (int i = rowsToDelete.size() - 1; i >= 0; i--) {
            // Rows are deleted from the highest index down, so earlier indexes stay valid.
            po_table.deleteRow(rowsToDelete.get(i).intValue());
          }
        }
      }
    }
  }

  /**
   * Selects the vendor; same as selectVendor(false).
   */
  protected void selectVendor() {
    selectVendor(false);
  }
    /**
     * Header values saved by storeInput and put back by restoreInput.
     */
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
    /**
     * Branch the selector started with; nextItem restores it when re-entry is disabled.
     */
    protected EDynArray                     original_branch;
    /**
     * True when the vendor has a UBAP_OVRD value; the open table then refuses all edits.
     */
    private boolean isGLOverride = false;

    /**
     * Resets the records and view-only state. With a passed ID, the loader opens that payable
     * directly. Otherwise the vendor selector is shown, as a clone in change mode, and cancelling
     * closes the window unless the vendor is being changed. Both paths end in actionPerformed and
     * displayOrder through the loader.
     */
    protected void selectVendor(boolean isVendorChange)
    {
        setTitle("A/P Entry");
        ap_led = new EDynArray("");
        ap_ar = new EDynArray("");
        host_data = new APInfo("");
        freight_mode = false;
        setViewOnly(original_view_only);
        host_data.set(17, isViewOnly() ? "1" : "0");
        
        if (!passed_id.equals("") && !isVendorChange) {
            get_vendor.show("", "", passed_id, "", false, "PASSED");
        } else {
            // init
            init_po_id = null;
            // Clearing the batch starts each normal payable without one, unless Display Batch ID
            // or a recurring entry keeps it.
            select_vendor = select_vendor.clone(isVendorChange);
            if( !is_recurring && !displayBatchId) {
                select_vendor.setBatchID("");
            }
				
            String result = EclipseWindowController.showDialog(this, select_vendor, true);
            if (result.equals("Cancel")) {
                if (!isVendorChange) {
                    closeWindow(false);
                }
                return;
            }
		
            if ( isVendorChange ){
               // Clean up old
               try {
                  // A vendor change clears the payable's variance records and all three tables.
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

            if (!isVendorChange)
                ap_id = select_vendor.getOID();
		
		
            String ap_br = select_vendor.getBranch();
            String bt_cn = select_vendor.getBTCustomer();
            String st_cn = select_vendor.getSTCustomer();
            
            EDynArray vendorGLOvr = Tools.readRecord("ENTITY", bt_cn, Entity.UBAP_OVRD);
            
            // The vendor's G/L override and open-orders flags are read straight from ENTITY.
            isGLOverride =  vendorGLOvr != null && !vendorGLOvr.equals(""); 
           
            dontLoadOpenOrdersInit=Tools.readRecord("ENTITY",bt_cn,Entity.AP_LOAD_OPEN_ORDERS).toBoolean();          
            
            // A selector ID not starting with Y is kept as the initial order for newOrder.
            if (!ap_id.equals("") && !ap_id.startsWith("Y"))
                init_po_id = ap_id;
		
            if (!is_recurring && !isVendorChange) {
                get_vendor.show(bt_cn, st_cn, ap_id, ap_br, freight_mode, "OK", false);
            } else if (isVendorChange) {
                // A vendor change keeps the payable ID, marks the payable changed, and lets
                // displayOrder send CHANGE_VENDOR.
                if (get_vendor.getOID().toUpperCase().equals("NEW"))
                    get_vendor.setOID(ap_id);
                get_vendor.changeVendor(bt_cn, st_cn, ap_br);
                changed = true;
                edV_isVendorChange = true;
            }
        }
        
        // Read on every selection, since generic-vendor editing is checked in displayOrder and
        // fileIt.
        GenVdrEditOk = Authorization.checkKey("AP.GEN.VDR.INFO.EDIT");
		if (corcentric_menu_item != null) {
			corcentric_menu_item.setEnabled(false);
		}
        
        
      //  enable the Corcentric menu item when the ledger entry has a Corcentric invoice number
       if (get_vendor.ap_id != null && !get_vendor.ap_id.equals("")){
        // Field 54 of LEDGER.LOG holds the external invoice number; an empty value leaves the menu
        // item disabled.
        EDynArray corcentric_data = Tools.readRecord("LEDGER.LOG", Tools.field(get_vendor.ap_id,".",1));
        if (corcentric_data == null) corcentric_data = new EDynArray();
        EDynArray temp = corcentric_data.get(54);
        if(temp == null) cor_invoice = "";
        else cor_invoice = temp.toString();
        if(!cor_invoice.equals("")) corcentric_menu_item.setEnabled(true);
        }
    }

    /**
     * Saves header values and the selector batch. restoreInput writes the batch into batch_id.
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
        // Answer value of the save dialog that means save.
        final int EDV_HEADER_SAVE = 6;

        boolean contValid = true;
        boolean okToRunCC = false;
        // View-only screens close at once unless a closed-period header may be edited.
        if (isViewOnly() && !editClosedPeriodHeader) 
        {
            sid.release();
            closeWindow = true;
            contValid = false;
        }

        // header images
        if(contValid) {
            // CONTROL.BR AP.PROMPT.FOR.IMG for the branch. O prompts only for new payables and A
            // always, when no image is attached. Yes or Cancel keeps the window open.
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

                if(ans == EclipseOptionPane.YES_OPTION || ans == EclipseOptionPane.CANCEL_OPTION) {
                    closeWindow = false;
                    contValid = false;
                }
            }


        }

        if(contValid) {
            // A non-zero difference needs a post ID, asked until one is given. An ID different
            // from host field 7 counts as a change.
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

            // Unchanged existing payables are unlocked with UNLOCK (22) and close; anything else
            // goes through the save dialog.
            if (!changed && !new_order) {
                update("", 22, false, false);
                closeWindow = true;
                okToRunCC = true;
            } else {
                int ans = EclipseOptionPane.showSaveDialog("saveDialog",APEntry.this);
                switch (ans) {
                
                
                    case EclipseOptionPane.CLOSED_OPTION:
                    case EclipseOptionPane.CANCEL_OPTION:
                        closeWindow = false;
                        break;
                    // No discards the changes. Memos created in this session, the field 1 entries
                    // differing from the snapshot, are cancelled after confirmation. ABORT (21)
                    // then undoes the payable, and a new payable's variance records are cleaned
                    // up.
                    case EclipseOptionPane.NO_OPTION:
                        int confirm = 1;
                        EDynArray currentDebitMemoInfo = getDebitMemoInfo(ap_id);
                        if (!(originalDebitMemo.equals(currentDebitMemoInfo))) {
                            String message = "All Debit Memo's created will be cancelled, do you want to continue?";
                            confirm = EclipseOptionPane.showConfirmDialog("Cancel Debit Memo", APEntry.this,
                            		message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                            if (confirm != EclipseOptionPane.YES_OPTION) {
                                closeWindow = false;
                                break;
                            }
                            // Each memo entry that differs from the snapshot is cancelled; one
                            // failure keeps the window open.
                            int currentDebitMemoCount = Tools.dcount(currentDebitMemoInfo.get(1),'\u00fd');
                            for(int i = 1; i <= currentDebitMemoCount; i++){
                                if (!(originalDebitMemo.get(1, i).equals(currentDebitMemoInfo.get(1, i)))){
                                    String cancelDebitMemoId = Tools.uniString(currentDebitMemoInfo.get(1, i));
                                    boolean canceledDebitMemo = cancelDebitMemo(ap_id, "Aborted Changes Payable","Abort",cancelDebitMemoId);
                                    confirm = Tools.uniInt(canceledDebitMemo);
                                        if(!Tools.uniBoolean (confirm))
                                            closeWindow = false; // canceling DM failed
                                }
                            }
                            
                        }

                        if (Tools.uniBoolean (confirm))
                            update("", 21, false, false);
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
                    // Save runs fileIt with the caller's code; its result decides the close.
                    case EDV_HEADER_SAVE:
                        closeWindow = fileIt(key);
                        okToRunCC = true;
                        break;
                }
            }
        }

        // A closing window empties the variance table and the PO drop-down list.
        if (closeWindow) {
            poVarTable.setData(new EDynArray());
            poVarTable.setVisible(false);
            po_validation.setDataList("");
        }

        // A paid payable with a card type is charged after a save or unlock that closes the
        // window.
        if(okToRunCC && closeWindow && !isWFPayment(paymentType.getID()) &&
        				paidChk.isEnabled() && paidChk.isSelected() && !isBOFAPayment(paymentType.getID())){
        	procCCPayment();
            }
        return closeWindow;
    }
    
    /**
     * Payment types whose ID starts with WFPM_.
     */
    private boolean isWFPayment(String value ) {
    	boolean isWFPayment = false;
    	if (value.startsWith("WFPM_")) 
    		isWFPayment = true;
    	
    	return isWFPayment;
    }

    /**
     * Payment types whose ID starts with BOFA_.
     */
    private boolean isBOFAPayment(String value ) {
    	boolean isBOFAPayment = false;
    	if (value.startsWith("BOFA_")) 
    		isBOFAPayment = true;
    	
    	return isBOFAPayment;
    }    
    
    /**
     * Close check without dialogs. Only view-only screens, or unchanged existing payables after
     * UNLOCK, may close, and never while an image prompt would be due. Editable closes broadcast
     * ORDER_VIEWED with the payable ID.
     */
    @Override
    public boolean isAutoCloseAllowed()
    {
        boolean closeWindow = false;

        boolean contValid = true;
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
        // A window close runs the full checks with CLOSE (23). Unless purely view-only, it then
        // announces ORDER_VIEWED so other screens showing this order's lines can re-check them.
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
        // The pay ID is ap_id, a dot and the pay date. CD.GET.PAYABLE.IDS selects the payables and
        // CD.DO.CC.PAYMENTS pays them. Messages are shown through the listener and errors come
        // from argument 4.
        String payID = ap_id + "." + payDate;
        String CCType = paymentType.getID();
        
        EDynArray payableToCut = getPayableIDs(postBranch, postDate, payDate, payID, CCType);
        
        EclipseSubroutine subr = new EclipseSubroutine("CD.DO.CC.PAYMENTS", 8);
        final ContentPane cp = this; // make a final "ref" to me to use in the listener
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
            if( !subr.getArg(4).equals("") ) // error occurred
                EclipseOptionPane.showErrorMessage("CCPrintError", this, subr.getArg(4));
                
        } catch (Exception e) {
            String msg = "Error encountered while calling CD.PHR.CC.PAYMENTS.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    
    /**
     * Returns argument 4 of CD.GET.PAYABLE.IDS, or null after an error in argument 7 or an
     * exception.
     */
    private EDynArray getPayableIDs(String br, String postDate, String payDate, String payId, String CCType)
    {
        EDynArray payables_to_cut = null;
        EclipseSubroutine subr = new EclipseSubroutine("CD.GET.PAYABLE.IDS", 16);
        subr.setArg(0, br);         //branch
        subr.setArg(1, postDate);
        subr.setArg(2, payDate);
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
        if (!check_close_allowed || isCloseAllowed(23)) {
            // Without the close check, an editable payable is unlocked with UNLOCK (22) first.
            if (!check_close_allowed && !isViewOnly())
                update("", 22, false, false);
            sid.release();
            clearItems();

            String title = "A/P Entry";
            // Normally the loader opens a new payable for the same vendor and branch. With
            // re-entry disabled, the selector's original branch is restored and vendor selection
            // starts over.
            if( !disable_reenter ) {
                if ( bt_entity != null ) {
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

            // Fresh host record, with the full-mode cache and Open Orders state reset for the next
            // payable.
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
        result = result.replace ('\u00fd', ' ');

        return result;
                }
	/**
	 * Holds pay_date above pay_date_split, so setPayDate can swap them in place.
	 */
	protected JPanel pay_date_panel;
	/**
	 * Refresh Orders popup item; the Open Orders tab clicks it for its deferred load.
	 */
	protected EMenuItem refreshOrds;
	

	public void initContent()
	{

		//Create input components
		branch = new BranchInputField("Branch", 3);
		// Builds inputs, tables and layout, wires the listeners, and reads the control records for
		// automatic distribution, quick mode, vendor-branch authorization and BOFA_ payment
		// descriptions.
		post_date = new DateInput("PostDate", "", false, 6);
		invoice_date = new DateInput("InvoiceDate");
		due_date = new DateInput("DueDate");
		pay_date = new DateInput("PayDate");
		pay_date_panel = new JPanel();
		pay_date_split = new InputField("PayDateSplit", null, 10, true);
		batch_id = new InputField("Batch", null, 10, true);
		payment_terms = new InputField("Terms", new Validation("S:VERF.INP.PTERMS", ""), 12, true);
		invoice_number = new InputField("InvoiceNum", null, 20, true);
		approved = new InputField("Approved", new YNValidation(), 3, false);
		invoice_amt = new NumberInput("InvoiceAmt", 2, 2, true);
		freight_amt = new NumberInput("FreightAmt", 2, 2, true);
		tax_amt = new NumberInput("TaxAmt", 2, 2, true);
		deduct_amt = new NumberInput("DeductionAmt", 2, 2, true);
		disc_amt = new NumberInput("DiscountAmt", 2, 2, true);
		payment_amt = new NumberInput("PaymentAmt", 2, 2, true);
		totals_total = new NumberInput("TotalAmt", 2, 2, true);
		totals_po = new NumberInput("POAmt", 2, 2, true);
		totals_gl = new NumberInput("GLAmt", 2, 2, true);
		totals_diff = new NumberInput("DiffAmt", 2, 2, true);
		paymentType = new InputField("paymentType", null, 25, true);
		paidOn = new DateInput("paidOnDate", "", false, 6);
		paidChk = new EclipseCheckBox("paidCheckBox");
		apBatchId = new InputField("ApBatchId", null, 10, true);
		freight_amt_by_po = new NumberInput("FreightAmtPO", 2, 2, true);

		// The payment inputs and the loader report to this pane as well.
		paymentType.addInputChangeListener(this);
		paidChk.addActionListener(this);			
		paidOn.addInputChangeListener(this);
		apBatchId.addInputChangeListener(this);
		
		//Inputs indexed by AP record attribute position
		input_array = new Component[29];
		// Only the inputs whose update codes can fail get an input_array entry.
		input_array[4] = branch;
		input_array[5] = invoice_date;
		input_array[6] = payment_terms;
		input_array[7] = invoice_number;
		input_array[8] = freight_amt;
		input_array[9] = disc_amt;
		input_array[28] = invoice_amt;
		invoice_amt.setNegativesAllowed(true);
		freight_amt.setNegativesAllowed(true);
		tax_amt.setNegativesAllowed(true);
		deduct_amt.setNegativesAllowed(true);
		disc_amt.setNegativesAllowed(true);
		payment_amt.setNegativesAllowed(true);
		totals_total.setNegativesAllowed(true);
		totals_po.setNegativesAllowed(true);
		totals_gl.setNegativesAllowed(true);
		totals_diff.setNegativesAllowed(true);
		// Vendor selector and loader; the loader sends both action and data events here.
		select_vendor = new APSelectVendor(true);
		select_vendor.setRecurringAP(is_recurring);
		get_vendor = new APGetVendor(this);
		get_vendor.addActionListener(this);
		get_vendor.addEclipseDataListener(this);

		invoice_date.setPreferredWidth(6);
		totals_total.setPreferredWidth(8);

		//Add listeners
		branch.addInputChangeListener(this);
		invoice_date.addInputChangeListener(this);
		due_date.addInputChangeListener(this);
		pay_date.addInputChangeListener(this);
		payment_terms.addInputChangeListener(this);
		invoice_number.addInputChangeListener(this);
		approved.addInputChangeListener(this);
		invoice_amt.addInputChangeListener(this);
		freight_amt.addInputChangeListener(this);
		tax_amt.addInputChangeListener(this);
		disc_amt.addInputChangeListener(this);
		post_date.addInputChangeListener(this);
		batch_id.addInputChangeListener(this);

		//Customize input components
		due_date.setNullsAllowed(false);
		// Invoice date and branch are the initial ID fields; dates have a Date(0) minimum.
		invoice_date.setAsInitialIDField(true);
		branch.setAsInitialIDField(true);
		branch.setNullsAllowed(true);
		due_date.setMinimumDateRequired(new Date(0), true);
		invoice_date.setMinimumDateRequired(new Date(0), true);
		pay_date.setMinimumDateRequired(new Date(0));
		// Totals, deduction, payment, split and freight-by-PO fields are filled by code only.
		totals_total.setEditable(false);
		totals_po.setEditable(false);
		totals_gl.setEditable(false);
		totals_diff.setEditable(false);
		deduct_amt.setEditable(false);
		payment_amt.setEditable(false);
		pay_date_split.setEditable(false);
		freight_amt_by_po.setEditable(false);
		

		//Exclude components in view only mode
		addViewOnlyComponent(branch);
		addViewOnlyComponent(post_date);
		addViewOnlyComponent(invoice_date);
		addViewOnlyComponent(due_date);
		addViewOnlyComponent(pay_date);
		addViewOnlyComponent(batch_id);
		addViewOnlyComponent(payment_terms);
		addViewOnlyComponent(invoice_number);
		addViewOnlyComponent(approved);
		addViewOnlyComponent(invoice_amt);
		addViewOnlyComponent(freight_amt);
		addViewOnlyComponent(tax_amt);
		addViewOnlyComponent(disc_amt);
		addViewOnlyComponent(paymentType);
		addViewOnlyComponent(paidChk);
		addViewOnlyComponent(paidOn);
		addViewOnlyComponent(apBatchId);

		// Pay date and its split replacement share one cell; the split field starts hidden.
		pay_date_panel.setLayout(new BorderLayout(0, 0));
		pay_date_panel.add(pay_date, BorderLayout.NORTH);
		pay_date_panel.add(pay_date_split, BorderLayout.CENTER);
		pay_date_split.setVisible(false);

		

		setLayout(new BorderLayout());
		add(createAddressPanel(), BorderLayout.NORTH);
		add(createBody(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		// Tab order runs from invoice number to amount, tax to due date, pay date to discount, and
		// discount into the PO table. The tab listener redirects this last step to the visible
		// table.
		setComponentAfter(invoice_number, invoice_amt);
		setComponentAfter(tax_amt, due_date);
		setComponentAfter(pay_date, disc_amt);
		setComponentAfter(disc_amt, po_table);
		
		EDynArray temp = Tools.readControlRecord("DABLE.AP.AUTO.DISTR");
		if (temp == null) temp = new EDynArray();
		auto_disp_exp_distr = temp.toBoolean();

		EDynArray quick_data = Tools.readControlRecord("AP.ENTRY.QUICK.MODE");
		if (quick_data == null) quick_data = new EDynArray();
		// Value 1 is the quick-mode line maximum, value 2 the reconcile setting and value 3 the
		// view-only setting.
		quick_max = quick_data.toString(1, 1, 1);
		quick_rec = quick_data.toBoolean(1, 1, 2);
		quick_vo = quick_data.toBoolean(1, 1, 3);
		
		//Use control record to see if authorization is by vendor & branch or just branch
		EDynArray tmp = Tools.readControlRecord("AP.ENTRY.AUTH.VENDOR");
		if (tmp == null || !tmp.toBoolean()) vendor_br_auth = true;
		
		// Fields 2, 3 and 5 of PAYMENTS.TYPE.BOFA give the types, codes and descriptions applyVars
		// shows.
		EDynArray bofa_data = Tools.readControlRecord("PAYMENTS.TYPE.BOFA");
		if (bofa_data == null) bofa_data = new EDynArray();
		bofa_display_desc = bofa_data.get(5);
		bofa_payment_code = bofa_data.get(3);
		bofa_payment_type = bofa_data.get(2);
	}

	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar status_bar = new EclipseStatusBar();

		status_label = new ELabel("lbl_status");
		order_label = new ELabel("lbl_order");
		
		order_label.setCopyToClipboardText("Payable ID");
		order_label.setName("orderLbl");
		
		currency_label = new ELabel("lbl_currency");
		terms_label = new ELabel("lbl_terms");

		tableStatus.setForeground(Color.red);
		status_label.setForeground(Color.red);

		status_bar.add("Payable ID: ", order_label, 18, .1);
		status_bar.add("Currency: ", currency_label, 18, .1);
		status_bar.add("Terms: ", terms_label, 35, .3);
		status_bar.add("", status_label, 15, .4);
		status_bar.add("", tableStatus, 15, .4);
		// po_table must already exist, which holds because initContent builds the body first.
		status_bar.add("", po_table.getLineInfoComponent(), 10);

		return status_bar;
	}

	protected JPanel createAddressPanel()
	{
		JPanel result = new JPanel(new GridLayout(1, 2));

		bt_address = new APEntryEditAddressPanel("Remit-To");

		// Ship-from edit button is enabled later through isVendorEditAllowed.
		st_address = new EntityAddressPanel("Ship-From", !view_only);
		st_address.setEditButtonEnable(false);

		st_address.addActionListener("Edit Vendor", this);

		result.add(bt_address);
		result.add(st_address);

		//Listener on the remit to address
		bt_address.addMouseListener(new MouseAdapter()
		{
			// For generic vendors with a balance and editing rights, a double left click changes
			// the remit-to entity. It does so only when no input holds focus or the focused input
			// can release it.
			public void mouseClicked(MouseEvent e)
			{
				boolean gen_vdr_flag = bt_entity.getField(Entity.GEN_VDR_FLAG).toBoolean();
				String ap_bal = ap_ar.get(8, 2).toString();
				//Only for a generic vendor with a nonzero balance, outside view only mode
				if (GenVdrEditOk && gen_vdr_flag && !ap_bal.equals("0") && !isViewOnly())
				{
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
					{
						Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
						//If no component have the focus, or component exists and can release focus
						if (comp == null || !(comp instanceof EComponent) || ((EComponent) comp).canReleaseFocus(null, false, false) == 0)
							doChangeBTEntity();
					}
				}
			}

			// A right click offers Change Entity under the same conditions.
			public void mouseReleased(MouseEvent e)
			{
				boolean gen_vdr_flag = bt_entity.getField(Entity.GEN_VDR_FLAG).toBoolean();
				String ap_bal = ap_ar.get(8, 2).toString();
				//Only for a generic vendor with a nonzero balance, outside view only mode
				if (GenVdrEditOk && gen_vdr_flag && !ap_bal.equals("0") && !isViewOnly())
				{
					if (SwingUtilities.isRightMouseButton(e))
					{
						EPopupMenu popup = new EPopupMenu();
						JMenuItem item = new JMenuItem("Change Entity");
						item.addActionListener(APEntry.this);
						popup.add(item);
						popup.show(bt_address, e.getX(), e.getY());
					}
				}
			}
		});

		//Change remit to button
		bt_address.addActionListener("Change Remit-To", this);

		return result;
	}

	protected JPanel createBody()
	{
		JPanel result = new JPanel(new BorderLayout());
		JPanel top = new JPanel(new GridBagLayout());
		JPanel center = new JPanel(new GridBagLayout());
		GridBagConstraints c = createConstraints();

		// Top row holds dates left and amounts right; the center holds payment and totals left and
		// the tabs right, which take all extra space.
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		c.weightx = 0.25;
		top.add(createUL(), c);
		c.weightx = 0.75;
		top.add(createUR(), c);

		c = createConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		c.weightx = 0.5;
		center.add(createLL(), c);
		c.gridheight = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.weightx = 1.0;
		center.add(createLR(), c);

		result.add(top, BorderLayout.NORTH);
		result.add(center, BorderLayout.CENTER);
		result.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createTitledBorder("")));

		return result;
	}

	// creates up left gridbag
	protected JPanel createUL()
	{
		// Labels in column 0 and their inputs in column 1, one per row.
		JPanel result = new JPanel(new GridBagLayout());
		GridBagConstraints c = createConstraints();

		// Label
		result.add(createLabel("Branch", '0', branch), c);
		result.add(createLabel("Post Date", '0', post_date), c);
		result.add(createLabel("Invoice Date", 'D', invoice_date), c);
		result.add(createLabel("Due Date", '0', due_date), c);
		result.add(createLabel("Pay Date", '0', pay_date), c);

		// Inputs
		c.gridx++;
		c.weightx = 1.0;
		result.add(branch, c);
		result.add(post_date, c);
		result.add(invoice_date, c);
		result.add(due_date, c);
		result.add(pay_date_panel, c);

		return result;
	}

	// creates lower left gridbag
	protected JPanel createLL()
	{
		// Payment section above a totals column (received minus PO minus G/L equals difference),
		// the over/short and job labels, and the hidden unreceived-orders table.
		JPanel result = new JPanel(new BorderLayout());
		InputPanel down = new InputPanel();
		JPanel up = new JPanel(new BorderLayout());
		JPanel all = new JPanel(new BorderLayout());
		
		InputPanel ptypeP = new InputPanel();
		ptypeP.add(new ELabel("PaymentType", "Payment Type"), paymentType);
		
		JPanel paidChkPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = new Insets(5,4,0,0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 0;
		paidChkPanel.add(new ELabel("paid", "Paid"), c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 0.2;
		c.gridy = 0;
		paidChkPanel.add(paidChk,c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 3;
		c.weightx = 0.2;
		c.gridy = 0;
		paidChkPanel.add(new ELabel("PaidOn", "Paid On"), c);

		c.insets = new Insets(5,0,5,4);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 4;
		c.weightx = 3;
		c.gridy = 0;
		paidChkPanel.add(paidOn,c);

		InputPanel batchPanel = new InputPanel();
		batchPanel.add(new ELabel("PIBatchId", "Payment Batch ID"), batch_id);
		
		
		up.add(ptypeP, BorderLayout.NORTH);
		up.add(paidChkPanel, BorderLayout.CENTER);
		up.add(batchPanel, BorderLayout.SOUTH);
		up.setBorder(BorderFactory.createTitledBorder("Payment Information"));
		
		InputPanel r1 = new InputPanel();
		InputPanel r11 = new InputPanel();
		r1.add(new ELabel("", "  "), totals_total);
		r11.add(new ELabel("ReceivedAmount", "Received Amount"));
		InputPanel r2 = new InputPanel();
		InputPanel r22 = new InputPanel();
		r2.add(new ELabel("", "- "), totals_po);
		r22.add(new ELabel("P/OReceived", "P/O Received"));
		InputPanel r3 = new InputPanel();
		InputPanel r33 = new InputPanel();
		r3.add(new ELabel("", "- "), totals_gl); //G/L
		r33.add(new ELabel("G/LReceived", "G/L Received"));
		down.add(r11, r1);
		down.add(r22, r2);
		down.add(r33, r3);
		down.add(new JSeparator());
		InputPanel r4 = new InputPanel();
		r4.add(new ELabel("", "="), totals_diff);
		down.add(diff_label, r4);
		down.setBorder(BorderFactory.createTitledBorder("Totals"));

		JPanel low = new JPanel(new GridLayout(2, 1));
		overShortLabel = new ELabel("lbl_OverShort");
		overShortLabel.setFont(getFont().deriveFont(Font.ITALIC));
		jmorder_label = new ELabel("lbl_Jmorder");
		jmorder_label.setForeground(Color.red);
		low.add(overShortLabel);
		low.add(jmorder_label);

		EclipseTableColumn[] unreceivedPOList = new EclipseTableColumn[1];
		unreceivedPOList[0] = TableColumnFactory.createReadOnlyColumn("Unreceived Order IDs", false, 10);
		poVarTable = new EclipseTable(unreceivedPOList, false);
		poVarTable.setVisibleRowCount(2);
		poVarTable.setVisible(false);
		poVarTable.setEditable(false);

		all.add(up, BorderLayout.NORTH);
		all.add(down, BorderLayout.CENTER);
		all.add(low, BorderLayout.SOUTH);

		result.add(all, BorderLayout.NORTH);
		result.add(poVarTable.getScrollContainer(), BorderLayout.CENTER);

		return result;
	}

	// creates up right gridbag
	protected JPanel createUR()
	{
		// Batch, terms, invoice number and approval on top; amounts in two columns below.
		JPanel result = new JPanel(new BorderLayout());
		JPanel top = new JPanel(new GridLayout(1, 4));
		InputPanel centerleft = new InputPanel();
		InputPanel centerright = new InputPanel();
		JPanel center = new JPanel(new GridLayout(1, 2));

		top.add(createTitledPanel(apBatchId,"Batch ID"));
		top.add(createTitledPanel(payment_terms, "Payment Terms"));
		top.add(createTitledPanel(invoice_number, "Invoice #"));
		top.add(createTitledPanel(approved, "Approved"));

		centerleft.add("Invoice Amount", 'A', invoice_amt);
		centerleft.add("Freight Amount", freight_amt);
		centerleft.add("Freight Amount by PO", freight_amt_by_po);
		centerleft.add("Tax Amount", tax_amt);
		centerright.add("Deduction Amount", deduct_amt);
		centerright.add("Discount Amount", disc_amt);
		centerright.add("Payment Amount", payment_amt);
		center.add(centerleft);
		center.add(centerright);

		result.add(top, BorderLayout.NORTH);
		result.add(center, BorderLayout.CENTER);

		return result;
	}

	// creates lower right gridbag
	protected JPanel createLR()
	{
		// Tabbed tables with View and Edit P/O and Refresh Orders popups on the PO and open
		// tables.
		JPanel result = new JPanel(new BorderLayout());

		result.add(createTabbedPane(), BorderLayout.CENTER);

		EMenuItem item1 = new EMenuItem("View P/O");
		item1.setParentPane(this);
		item1.addActionListener(this);
		EMenuItem item2 = new EMenuItem("Edit P/O");
		item2.addActionListener(this);
		item2.setParentPane(this);

		refreshOrds = new EMenuItem("Refresh Orders");
		refreshOrds.addActionListener(this);
		refreshOrds.setParentPane(this);

		po_table.addPopupItem(item1, false, true);
		open_table.addPopupItem(item1, false, true);
		po_table.addPopupItem(item2, false, false);
		open_table.addPopupItem(item2, false, false);

		po_table.addPopupItem(refreshOrds, false, false);
		open_table.addPopupItem(refreshOrds, false, false);

		addViewOnlyComponent(po_table);
		addViewOnlyComponent(gl_table);
		addViewOnlyComponent(open_table);
		InputMap imap = po_table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap amap = po_table.getActionMap();
		//Space toggles the selected P/O lines
		EAction action = new EAction(this)
		{
			// Space toggles every selected PO row in one update; it is bound only on editable
			// screens.
			public void runAction(ActionEvent evt)
			{
				if (po_table.getSelectedRowCount() > 0)
				{
					int[] rows = po_table.getSelectedRows();
					EDynArray lines = new EDynArray();
					for (int i = 0; i < rows.length; i++)
							lines.set(-1, rows[i] + 1);
					toggleLines(lines);
				}
			}
		};

		if (!isViewOnly())
		{
			amap.put("select_action", action);
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false), "select_action");
		}

		return result;
	}

	protected JPanel createTitledPanel(Component comp, String title)
	{
		JPanel result = new JPanel(new BorderLayout());
		result.setBorder(BorderFactory.createTitledBorder(title));
		result.add(comp, BorderLayout.CENTER);
		return result;
	}

	/**
	 * Any mnemonic other than the null character is set and tied to the component.
	 */
	protected ELabel createLabel(String title, char m, Component to)
	{
		ELabel result = new ELabel("lbl_" + title, title);
		if (m != '\0')
		{
			result.setDisplayedMnemonic(m);
			result.setLabelFor(to);
		}
		return result;
	}

	protected Color normal_color;

	protected Validation gl_val;

	// End Variables

	// Methods

	protected GridBagConstraints createConstraints() {
		// gridy -1 (RELATIVE) places each add on the next row.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = -1;
		c.gridwidth = 1;
		c.weighty = 0.0;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(2, 5, 2, 5);
		return c;
	}

	private void setPOValidation() {
		// [select orders/bols] QUICK.LINES,, ap_id,btid,po_ids,bol_ids,
		// po_data, freight_mode, host field 18, quick? -> id_list, tbl_list
		EclipseSubroutine sub = new EclipseSubroutine("AP.ENTRY.QUICK.LINES",
				14);
		sub.setArg(0, "");
		sub.setArg(1, "");
		sub.setArg(2, ap_id);
		sub.setArg(3, bt_entity.getID());
		sub.setArg(4, getPO_IDS());
		sub.setArg(5, getBOL_IDS());
		sub.setArg(6, getPOData());
		sub.setArg(7, freight_mode);
		sub.setArg(8, host_data.get(18));
		sub.setArg(9, quick_mode.isSelected());
		try {
			sub.call();
			// IDs from argument 12 serve as both keys and values; argument 13 gives the table
			// rows.
			EDynArray id_list = new EDynArray(sub.getArg(12));
			EDynArray tbl_list = new EDynArray(sub.getArg(13));
			po_validation.setDataList(id_list, id_list, tbl_list, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Limits payment types to those GET.VALID.CC.TYPES allows for the vendor and branch, and
	 * returns that list.
	 */
	protected EDynArray createCCTypesValidation(String vendID) {
		EDynArray cc_array = new EDynArray();
		EDynArray cc_descs = new EDynArray();

		EclipseSubroutine sub = new EclipseSubroutine("GET.VALID.CC.TYPES", 5);
		sub.setArg(0, vendID);
		sub.setArg(3, branch.getID());
		try {
			sub.call();
			cc_array = new EDynArray(sub.getArg(1));
			cc_descs = new EDynArray(sub.getArg(4));
			String value = sub.getArg(2);
			String currentInput = paymentType.getID();
			paymentType.setValidation(new DataValidation(cc_array, cc_descs));
			// when changing vendor we need to re-evaluate
			// the current paymentType
			if (new_order == true || !cc_array.toString().contains(currentInput)) {
				// A new payable, or a current type no longer listed, takes the default from
				// argument 2, shown with its description or its ID.
				int pos = cc_array.locate(value, 1, 1);
				String desc = cc_descs.get(1, pos).toString();
				if (desc.isEmpty()) {
					desc = value; // no description available, default to the ID
				}
				paymentType.setValue(value, desc);
			}
			// WF/BOFA card payments on a new order start unpaid
			if ((this.isWFPayment(paymentType.getID()) || this
					.isBOFAPayment(paymentType.getID())) && this.new_order) {
				paidChk.setSelected(false);
			}
		} catch (SessionException e) {
			LOGGER.error("There calling the subroutine GET.VALID.CC.TYPES", e);
		}
		return cc_array;
	}

	private void createPOTable() {

		// Editing P/O totals needs AP.PARTIAL.OK.
		boolean poTotalEditOk = true;

		if (!Authorization.checkKey("AP.PARTIAL.OK")) {
			poTotalEditOk = false;
		}
		// Drop-down shared by the two PO entry columns, with its own header.
		po_validation = new DataValidation(new EDynArray(""), new EDynArray("")) {
			@Override
			public EDynArray getHeaderInfo() {
				return new EDynArray(
						"Order\u00fdReceived Date\u00fdAmout");
			}
		};

		// **** Columns ****
		EclipseTableColumn[] result = new EclipseTableColumn[10];

		result[0] = TableColumnFactory.createReadOnlyColumn("Br", false, 2);

		result[1] = TableColumnFactory.createInputTableColumn("", po_validation,
				-1, false, false, 15);
		poColumn = result[1];

		result[2] = TableColumnFactory.createDateColumn("Rec Date", false, 6);

		result[3] = TableColumnFactory.createReadOnlyColumn("Freight Terms",
				false, 6);
		frtColumn = result[3];

		result[4] = TableColumnFactory.createNumberColumn("Freight", 2, 2, true,
				true, false, true, 10, -1, -1, 0, null, true);

		result[5] = TableColumnFactory.createNumberColumn("P/O Total", 2, 2,
				poTotalEditOk, true, false, true, 10, -1, -1, 0, null, true); // *Lot* logic

		result[6] = TableColumnFactory.createReadOnlyColumn("Terms", false, 10);

		result[7] = TableColumnFactory.createCheckBoxColumn("Applied", true, 5);
		appColumn = result[7];

		result[8] = TableColumnFactory.createReadOnlyColumn("Order ID", false,
				10);

		result[9] = TableColumnFactory.createInputTableColumn("PO #", po_validation,
				-1, false, false, 15);

		result[1].installFieldIcon(new AddlDataFieldIcon("images/rebate.png",
				"REBATE_POS"));
		result[1].installFieldIcon(new AddlDataFieldIcon(
				"images/spj_rebate.png", "SPJ_POS"));
		result[1].installFieldIcon(new AddlDataFieldIcon(
				"images/16x16/shop-shipment.png", "DTS_POS"));

		EToolTipCondition condition = new EToolTipCondition("rebatePO",
				"REBATE_POS");
		condition.setToolTipOnAnyMatch("Rebate PO");

		result[1].addToolTipCondition(condition);

		// **** Views ****
		TableView[] views = new TableView[3];
		// Three views over the ten columns: freight, terms, or order ID with the PO # column.
		views[0] = new TableView("P/O, Freight, & Bol", new int[] { 0, 1, 7,
				2, 3, 4, 5 });
		views[1] = new TableView("P/O & Terms", new int[] { 0, 1, 7, 2, 3, 6,
				5 });
		views[2] = new TableView("P/O & Order ID", new int[] { 0, 9, 7, 2, 3,
				8, 5 });
		po_view_manager = new DefaultViewManager(result, views, this);

		po_table = new EclipseTable(po_view_manager, false) {

			@Override
			public void setData(EDynArray data,
					boolean restoreScreenSettings, Object[] keys,
					Object[] additionalData) {
				super.setData(data, restoreScreenSettings, keys, additionalData);
				// In quick mode every setData appends a blank row for typing the next PO.
				if (is_recurring == false && quick_mode.isSelected() == true) {
					addRow(new EDynArray("  "));
				}
			}

			// Popup menus wait for detail loading first.
			@Override
			protected JPopupMenu getPopupMenu(int col) {
				blockOnLedDetail();
				return super.getPopupMenu(col);
			}

		};
		po_table.addTableInputChangeListener(this);
		po_table.setToolTipEnabled(true);
		po_table.setHelpID("poTable");

		po_table.setSaveSelection(false);
		// Cells are editable only after an invoice date is entered and while it is not being
		// validated. *Lot* totals and *BOL* freight cells stay read-only.
		po_table.setEditabilityVerifier(new EditabilityVerifier() {

			public boolean verifyEditability(int row, int col) {
				boolean editPOCell = true;
				if (invoice_date.isValidating() == false
						&& !invoice_date.getEclipseDate().equals("")) {
					if (col == 5) {
						String poCellAmt = po_table.getDisplayValueAt(row, col)
								.toString(); // cells requested are lot orders
						// for display
						if (poCellAmt.equals("*Lot*")) {
							editPOCell = false; // do not allow editing
						}
					} else if (col == 4) {
						String frtCellAmt = po_table.getDisplayValueAt(row,
								col).toString(); // freight cells for BOL
						// orders
						if (frtCellAmt.equals("*BOL*")) {
							editPOCell = false; // do not allow editing
						}
					}

					return editPOCell;
				}
				return false;
			}

		});

		normal_color = po_table.getBackground();
	}

	private void createGLTable() {
		EclipseTableColumn[] result;

		// Recurring entries have no Detail Notes column.
		if (!is_recurring) {
			result = new EclipseTableColumn[5];
		} else {
			result = new EclipseTableColumn[4];
		}

		gl_val = new Validation("S:VERF.GL~AP", "CALL SEL.CONV.GL.ID");
		sub_gl_val = new SubGLValidation();

		/* special branch column 3 spaces */
		result[0] = TableColumnFactory.createBranchColumn("Br", true, 3,
				false, false, 3);
		result[1] = TableColumnFactory.createInputTableColumn("G/L Account",
				gl_val, -1, true, false, true, 15);
		result[2] = TableColumnFactory.createInputTableColumn("Sub Account",
				sub_gl_val, -1, true, false, true, 10);
		result[3] = TableColumnFactory.createNumberColumn("Amount", 2, 2, true,
				true, false, true, 15);

		if (!is_recurring) {
			result[4] = new EclipseTableColumn("Detail Notes",
					new DetailNoteCellEditor(), new ImageBooleanCellRenderer(
							ImageLoader.getImageIcon("note.gif")), null, true,
					5);
		}

		gl_table = new EclipseTable(result, true) {

			@Override
			protected JPopupMenu getPopupMenu(int col) {
				blockOnLedDetail();
				return super.getPopupMenu(col);
			}

			// Recurring entries insert straight into the model and select the new row.
			@Override
			public void insertRow(int pos, EDynArray new_row) {
				if (is_recurring) {
					EclipseTableModel model = (EclipseTableModel) dataModel;
					model.insertRow(pos, new_row);
					invalidate();
					repaint();
					getSelectionModel().setSelectionInterval(pos, pos);
				} else {
					super.insertRow(pos, new_row);
				}
			}

		};
		gl_table.setHelpID("glTable");
		gl_table.addTableInputChangeListener(this);
		gl_table.addTableRowListener(this);
		gl_table.setSaveSelection(false);
		gl_table.setEditabilityVerifier(new EditabilityVerifier() {

			public boolean verifyEditability(int row, int col) {
				boolean editGLCell = true;
				if (invoice_date.isValidating() == false
						&& !invoice_date.getEclipseDate().equals("")) {
					// Only the branch is editable until the row has one. Account edits first
					// retarget validation to the row's branch, and sub-account edits depend on the
					// account's sub-ledger flag.
					if (col != 0) {
						if (gl_table.getIDValueAt(row, 0).equals("")) {
							editGLCell = false;
						}
					} // Do Not Bypass Branch Requirements.
					if (col == 2) {
						editGLCell = setSubLedgerValidation();
					} else if (col == 1) {
						String gl_branch = gl_table.getIDValueAt(row, 0);
						gl_val.setValidationString("S:VERF.GL,AP~" + gl_branch);
					}
					return editGLCell;
				}
				return false;
			}

		});
		gl_table.setEnterToTabMap();
		gl_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (!is_recurring) {
			gl_table.addPopupItem("Detail Notes", this);
		}
	}

	/**
	 * Only Apply When Received is editable, after an invoice date and not for vendors with a G/L
	 * override.
	 */
	private void createOpenTable() {
		open_validation = new DataValidation(new EDynArray(""), new EDynArray("")) {
			@Override
			public EDynArray getHeaderInfo() {
				return new EDynArray(
						"Order\u00fdReceived Date\u00fdAmount");
			}
		};

		// **** Columns ****
		EclipseTableColumn[] result = new EclipseTableColumn[5];

		result[0] = TableColumnFactory.createReadOnlyColumn("Br", false, 2);

		result[1] = TableColumnFactory.createInputTableColumn("PO #",
				open_validation, -1, true, false, 15);

		result[2] = TableColumnFactory.createDateColumn("Rec Date", false, 6);

		result[3] = TableColumnFactory.createNumberColumn("P/O Total", 2, 2,
				true, true, false, true, 10, -1, -1, 0, null, true);

		result[4] = TableColumnFactory.createCheckBoxColumn(
				"Apply When Received", true, 10);

		result[1].installFieldIcon(new AddlDataFieldIcon("images/rebate.png",
				"REBATE_POS"));
		result[1].installFieldIcon(new AddlDataFieldIcon(
				"images/16x16/shop-shipment.png", "DTS_POS"));

		EToolTipCondition condition = new EToolTipCondition("openRebatePO",
				"REBATE_POS");
		condition.setToolTipOnAnyMatch("Rebate PO");

		result[1].addToolTipCondition(condition);

		// **** Views ****
		TableView[] open_views = new TableView[1];
		open_views[0] = new TableView("Default", new int[] { 0, 1, 2, 3, 4 });

		DefaultViewManager open_view_manager = new DefaultViewManager(result,
				open_views, this);

		open_table = new EclipseTable(open_view_manager, false) {

			protected JPopupMenu getPopupMenu(int col) {
				blockOnLedDetail();
				return super.getPopupMenu(col);
			}
		};
		open_table.addTableInputChangeListener(this);
		open_table.setToolTipEnabled(true);
		open_table.setHelpID("openTable");

		open_table.setSaveSelection(false);
		open_table.setEditabilityVerifier(new EditabilityVerifier() {
			public boolean verifyEditability(int row, int col) {
				boolean editOpenCell = false;
				if (invoice_date.isValidating() == false
						&& !invoice_date.getEclipseDate().equals("")
						&& isGLOverride == false) {
					if (col == 4) {
						editOpenCell = true;
					}
					return editOpenCell;
				}
				return false;
			}
		});
		normal_color = open_table.getBackground();
	}

	private JPanel createTabbedPane() {

		tabs = new EclipseTabbedPane();

		createPOTable();
		createGLTable();
		createOpenTable();

		// Tabs 0, 1 and 2 match PO_TAB, GL_TAB and OPEN_TAB.
		tabs.add("Purchase Orders", po_table.getScrollContainer());
		tabs.add("General Ledgers", gl_table.getScrollContainer());
		tabs.add("Open Orders", open_table.getScrollContainer());

		tabs.setMnemonicAt(0, KeyEvent.VK_P);
		tabs.setMnemonicAt(1, KeyEvent.VK_L);
		
		tabs.setMnemonicAt(2, KeyEvent.VK_O);
		

		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		amap.put("purchase-tab", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				tabs.setSelectedIndex(0);
				po_table.requestFocusInWindow();
			}
		});

		amap.put("gl-tab", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				tabs.setSelectedIndex(1);
				gl_table.requestFocusInWindow();
			}
		});

		// The first visit to a deferred Open Orders tab sets level 1 and clicks Refresh Orders to
		// load it.
		amap.put("open-tab", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (dontLoadOpenOrdersInit && openOrdersStatusLevel == 0) {
					openOrdersStatusLevel = 1;
					refreshOrds.doClick(); // loads open orders here if not
											// performed in initialize.
				}
				tabs.setSelectedIndex(2);
				open_table.requestFocusInWindow();
			}
		});

		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_MASK),
				"purchase-tab");
		
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.ALT_MASK),
				"gl-tab");
		
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.ALT_MASK),
				"open-tab");
		

		// Each tab change makes the visible table follow disc_amt in the focus order, and also
		// triggers the deferred open load.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				EclipseTable table = po_table;

				if (tabs.getSelectedIndex() == 1) {
					table = gl_table;
				} else if (tabs.getSelectedIndex() == 2) {
					if (dontLoadOpenOrdersInit && openOrdersStatusLevel == 0) {
						openOrdersStatusLevel = 1;
						refreshOrds.doClick(); // loads open orders here if not
												// performed in initialize.
					}
					table = open_table;

				}

				setComponentAfter(disc_amt, table);
			}
		});
		JPanel p = new JPanel(new BorderLayout());
		p.add(tabs, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Accessors wait for detail loading. The _Impl variants do not wait and are used by
	 * updateImpl, which the loader thread also runs. All return an empty array instead of null.
	 */
	protected EDynArray getPO_IDS() {
		blockOnLedDetail();
		return getPO_IDS_Impl();
	}

	protected EDynArray getPO_IDS_Impl() {
		EDynArray po_ids = po_table.getAdditionalData("PO_IDS");
		if (po_ids == null) {
			po_ids = new EDynArray();
		}
		return po_ids;
	}

	protected EDynArray getOPEN_IDS() {
		blockOnLedDetail();
		return getOPEN_IDS_Impl();
	}

	protected EDynArray getOPEN_IDS_Impl() {
		EDynArray open_ids = open_table
				.getAdditionalData("OPEN_IDS");
		if (open_ids == null) {
			open_ids = new EDynArray();
		}
		return open_ids;
	}

	protected EDynArray getBOL_IDS() {
		blockOnLedDetail();
		return getBOL_IDS_Impl();
	}

	protected EDynArray getBOL_IDS_Impl() {
		EDynArray bol_ids = po_table.getAdditionalData("BOL_IDS");
		if (bol_ids == null) {
			bol_ids = new EDynArray();
		}
		return bol_ids;
	}

	protected EDynArray getPOData() {
		blockOnLedDetail();
		return getPODataImpl();
	}

	protected EDynArray getPODataImpl() {
		EDynArray po_data = po_table.getAdditionalData("PO_DATA");
		if (po_data == null) {
			po_data = new EDynArray();
		}
		return po_data;
	}

	/**
	 * G/L and open data are read without waiting.
	 */
	protected EDynArray getGLData() {
		EDynArray gl_data = gl_table.getAdditionalData("GL_DATA");
		if (gl_data == null) {
			gl_data = new EDynArray();
		}
		return gl_data;
	}

	protected EDynArray getOpenData() {
		EDynArray open_data = open_table
				.getAdditionalData("OPEN_DATA");
		if (open_data == null) {
			open_data = new EDynArray();
		}
		return open_data;
	}

	/**
	 * Cell editor for the notes column. It never edits text; it opens the notes dialog on mouse
	 * press, release or click, or on a Detail Notes action, and reports "1" when the row has
	 * notes.
	 */
	private class DetailNoteCellEditor extends DefaultCellEditor implements
			Runnable {
		private int row;
		private boolean value;

		public DetailNoteCellEditor() {
			super(new JTextField("Editing..."));
			((JTextField) editorComponent).setEditable(false);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int col) {
			this.row = row;
			this.value = Tools.uniBoolean(value);
			return editorComponent;
		}

		/**
		 * The value is re-read from GL_DATA, so it reflects notes saved by the dialog.
		 */
		public Object getCellEditorValue() {
			refreshCellEditorValue();
			return value ? "1" : "0";
		}

		public void refreshCellEditorValue() {
			EDynArray data = gl_table.getAdditionalData("GL_DATA", row);
			String newNotesValue = data.get(1, 6).toString();
			value = !newNotesValue.equals("");
		}

		public boolean isCellEditable(EventObject evt) {
			boolean mouseCellEvent = false;
			if (evt instanceof MouseEvent) {
				int mouseValue = ((MouseEvent) evt).getID();
				if (mouseValue == MouseEvent.MOUSE_PRESSED
						|| mouseValue == MouseEvent.MOUSE_RELEASED
						|| mouseValue == MouseEvent.MOUSE_CLICKED) {
					mouseCellEvent = true;
				}
			}
			boolean actionCellEvent = (evt instanceof ActionEvent && ((ActionEvent) evt)
					.getActionCommand().equals("Detail Notes"));

			return mouseCellEvent || actionCellEvent;
		}

		/**
		 * Selecting the cell with a qualifying event opens the dialog at once.
		 */
		public boolean shouldSelectCell(EventObject evt) {
			if (isCellEditable(evt)) {
				run(); // opens the detail notes editor after selection
			}

			return true;
		}

		public void run() {
			editDetailNotes();
			fireEditingStopped();
		}
	}

	public boolean isAutoExit() {
		return auto_exit;
	}

	private void setAutoExit(boolean auto_exit) {
		this.auto_exit = auto_exit;
	}
   
   private void doChangeBTEntity()
   {  
     // checks if any field of the remit-to address changed on changing vendor
     String orig_remit_name = ap_led.get(Ledger.SHIP_ADDRESS).get(1,1).toString();
     // Keeps the name, address lines, city, state and zip of the ship address before the dialog.
     String orig_remit_addr1 = ap_led.get(Ledger.SHIP_ADDRESS).get(1,2).toString();
     String orig_remit_addr2 = ap_led.get(Ledger.SHIP_ADDRESS).get(1,3).toString();
     String orig_remit_city = ap_led.get(Ledger.SHIP_ADDRESS).get(1,4).toString();
     String orig_remit_state = ap_led.get(Ledger.SHIP_ADDRESS).get(1,5).toString();
     String orig_remit_zip = ap_led.get(Ledger.SHIP_ADDRESS).get(1,6).toString();
     
     APChangeEntity change_entity = new APChangeEntity(ap_led, bt_entity,this);
     EclipseWindowController.showDialog(this,change_entity, true);
     bt_address.setBTAddress(bt_entity, bt_entity, ap_led, ap_ar, this);
     String new_remit_name = ap_led.get(Ledger.SHIP_ADDRESS).get(1,1).toString();
     
     String new_remit_addr1 = ap_led.get(Ledger.SHIP_ADDRESS).get(1,2).toString();
     String new_remit_addr2 = ap_led.get(Ledger.SHIP_ADDRESS).get(1,3).toString();
     String new_remit_city = ap_led.get(Ledger.SHIP_ADDRESS).get(1,4).toString();
     String new_remit_state = ap_led.get(Ledger.SHIP_ADDRESS).get(1,5).toString();
     String new_remit_zip = ap_led.get(Ledger.SHIP_ADDRESS).get(1,6).toString();
     boolean remit_change = !orig_remit_name.equals(new_remit_name) || !orig_remit_addr1.equals(new_remit_addr1)
     || !orig_remit_addr2.equals(new_remit_addr2)|| !orig_remit_city.equals(new_remit_city)
     || !orig_remit_state.equals(new_remit_state)|| !orig_remit_zip.equals(new_remit_zip);
     // Only a real difference marks the payable changed and the remit-to as changed.
     if (remit_change){
       remitToChanged = true;
       changed=true;
     }
   }

   @Override
   public void dataChanged(EclipseDataEvent e)
   {
      // Loader events of type 0 bracket a background detail load: non-Finish starts it, Finish
      // ends it.
      if(e.getType() == 0L)
      {
         if("Finish".equals(e.getIndex()))
         {
            // Registered first, so this thread's own accessor calls skip the wait.
            nonblockingThread = Thread.currentThread();
            // threads waiting on ledger detail stay suspended until it is built
            if (new_order) {
               // New payables take PO and open-order headers, and BOL IDs for freight, then run
               // REFRESH_TABLE_DATA directly through updateImpl.
               host_data.set(28, get_vendor.getPOLeds());
               host_data.set(32, get_vendor.getOpenLeds());       
               
               if(freight_mode)
               {
                  host_data.set(9, get_vendor.getBOL_IDs());
               }
               synchronized (poDataLock)
               {
                  setQuickMode();
               }
               tableStatus.setText("Loading Orders...");
               updateImpl("", REFRESH_TABLE_DATA, false, true);
            } else {
            	// Existing payables load the same lists plus the batch, then look for variance
            	// records when editable.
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
            
			// Ends blocking and wakes every waiting thread.
			synchronized(blockLock)
			{
			    // end of the blocking mode: wake the waiting workers
				blockOnLedDetail = false;
				nonblockingThread = null;
				blockLock.notifyAll();
			}
			
			
			// Runs a job update that was refused during loading.
			if(invokeJMUpdate && jm_update==true)
			{
					update("",UPDATE_JM_ORDER,true);
					invokeJMUpdate=false;
			}
         } 
         else
         {   // start of ledger detail loading begins the blocking mode
        	 // Start of loading: blocks accessors, shows Loading Orders, and picks the PO tab if
        	 // headers exist, otherwise the G/L tab.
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
      // Counts values in field 1; a null array, or one with only blank values, counts as empty.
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

   /**
    * Stores the currency in host field 18 (@@@ for base) and the rate in field 19.
    */
   private void doCurrency()
   {
       String xrate;
       double xcurr_rate;
       double invoice;
       double freight;
       double freight_by_po;
       double tax;
       double disct;
       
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

       // If the rate changed, invoice, freight, freight-by-PO, tax and a non-zero discount are
       // scaled by old rate divided by new rate, and their change handlers are fired. Example: old
       // 1.0000 and new 1.2500 turn 100.00 into 80.00.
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
           inputValueChanged(evt);
        
           freight_amt.setID(String.valueOf(Tools.iconvMR(freight,2)));
           freight_amt_by_po.setID(String.valueOf(Tools.iconvMR(freight_by_po,2)));
           evt = new InputChangeEvent(freight_amt, "", "","","");
           inputValueChanged(evt);
          
           tax_amt.setID(String.valueOf(Tools.iconvMR(tax, 2)));
           evt = new InputChangeEvent(tax_amt, "", "","","");
           inputValueChanged(evt);

           if(disct != 0){
    		   disc_amt.setID(String.valueOf(Tools.iconvMR(disct, 2)));
    		   evt = new InputChangeEvent(disc_amt, "", "",disc_amt.getID(),"");
               inputValueChanged(evt);
           }
       }

       // REFRESH_TABLE_DATA reloads; base currency then clears the ledger rate.
       update("",26);
       if(ap_led.get(92, 1, 1).equals("")) 
           ap_led.set(92,1,2,"");
   }

/** <b> isJMOrderLocked </b> returns true if the job management order used in this payable is locked by a user.
 * @return if the order is locked
 */
private boolean isJMOrderLocked() {
	boolean jmOrderLocked = false;
	boolean	isJMPayable = isJobMgmt(ap_led.get(83,1).toString());
	String oid = Tools.field(ap_led.get(83,2).toString(), ".", 1);
	if(isJMPayable)
	{
		// The locking user stays in userLock for cancelIt's message.
		userLock = RecordLock.checkRecordLock("LEDGER", oid, false, false);
		if(!userLock.equalsIgnoreCase(""))
			jmOrderLocked = true;
	}
return jmOrderLocked;
}

  /**
   * Waits on blockLock until loading ends, checking again after each wake; interrupts are ignored.
   */
  class BlockingRunnable extends EclipseThreadResultsWorker<Void>  
   {
       @Override
       public Void run()
       {
           synchronized(blockLock)
           {
               while(blockOnLedDetail)
               {
                   try
                   {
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
     // Returns at once when nothing loads or when called by the loader thread.
     synchronized(blockLock)
     {// Determine if we can even wait for the block
       if(! blockOnLedDetail || Thread.currentThread().equals(nonblockingThread))
           return;
     }
     
     BlockingRunnable doRun = new BlockingRunnable();
     // Remain in this mode until ledger detail refresh is finished
     doRun.runNowWithoutUI();
     // Runs the waiting worker without UI and blocks on its result.
     doRun.getResult();
   }
   
   
   /**
    * Same wait, run through the content pane; used before saving, cancelling and leaving.
    */
   public void busywaitBlockOnLedDetail()
   {
     synchronized(blockLock)
     {// Determine if we can even wait for the block
       if(! blockOnLedDetail || Thread.currentThread().equals(nonblockingThread))
           return;
     }
     
     BlockingRunnable doRun = new BlockingRunnable();
     // Remain in this mode until ledger detail refresh is finished
     doRun.runWithContentPane(this);
     doRun.getResult();
   }
   
   @Override
   public boolean isUDScreenAttachmentAllowed() { return true; }
   protected boolean auto_exit = false;
   protected String osap_id;
   

   protected EDynArray os_choices;
   protected EDynArray grv_info;

   protected boolean close_allowed_set = false;
   protected DataValidation   open_validation;
  
  private final int INIT = 0; 
  private final int WORKING = 1; 
  private final int FINISH = 3;
   public static final Color SELECTION_COLOR = Color.blue;
   /**
    * Update codes sent as argument 1 of JAVA.UPDATE.AP.ENTRY.
    */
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
   /**
    * PO table model columns. PO_PONUM_COL and PO_BOL_COL share column 1, which is relabeled in
    * freight mode.
    */
   public static final int PO_BR_COL = 0;
   public static final int PO_PONUM_COL = 1;
   public static final int PO_BOL_COL = 1;
   public static final int PO_REC_DATE_COL = 2;
   public static final int PO_FRT_COL = 3;
   public static final int PO_FREIGHT_COL = 4;
   public static final int PO_TOTAL_COL = 5;
   public static final int PO_TERMS_COL = 6;
   public static final int PO_APPLIED_COL = 7;
   public static final int PO_ORDERID_COL = 8;
   public static final int PO_ACTTUAL_PONUM = 9;
   /**
    * G/L table columns. GL_EQUIP_ID_COL and GL_DETAIL_NOTES share column 4.
    */
   public static final int GL_BR_COL = 0;
   public static final int GL_GL_ACCT_COL = 1;
   public static final int GL_SUBGL_ACCT_COL = 2;
   public static final int GL_AMT_COL = 3;
   public static final int GL_EQUIP_ID_COL = 4;
   public static final int GL_DETAIL_NOTES = 4;
   public static final int OPEN_BR_COL = 0;
   public static final int OPEN_PONUM_COL = 1;
   public static final int OPEN_REC_DATE_COL = 2;
   public static final int OPEN_PO_TOTAL_COL = 3;
   public static final int OPEN_APPLIED_COL = 4;
   /**
    * Additional-data keys stored with the tables.
    */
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
   /**
    * Tab indexes of the PO, G/L and Open Orders tables.
    */
   public static final int PO_TAB = 0;
   public static final int GL_TAB = 1;
   public static final int OPEN_TAB = 2;
}
