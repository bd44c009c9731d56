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
  
  protected boolean new_order;

  protected boolean changed,
                    tableChanged,
                    remitToChanged;

  protected SessionId sid = new SessionId();

  protected boolean original_view_only;

  protected boolean freight_mode;
  protected boolean jm_update;

  protected String
      ap_id,
      init_po_id,
      apply_po_id,
      po_id,
      passed_id,
      update_id;

  protected APInfo host_data;

  protected EDynArray ap_led;

  protected ELabel order_label,
                   status_label,
                   currency_label,
                   jmorder_label;

  protected APSelectVendor select_vendor;

  protected APEntryEditAddressPanel bt_address;

  protected EntityAddressPanel st_address;

  protected BranchInputField branch;

  protected DateInput post_date,
                  invoice_date,
                  due_date,
                  pay_date;

  protected InputField pay_date_split,
                       batch_id,
                       payment_terms,
                       invoice_number,
                       approved;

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

  protected ECheckBoxMenuItem quick_mode;

  private String glPostID = "";
  private ELabel diff_label = new ELabel("lbl_Difference", "Difference");
  private ELabel overShortLabel;

  private EclipseTable
      po_table,
      open_table;

  protected EclipseTable gl_table;
  
  protected EclipseTabbedPane tabs;
  
  private boolean auto_disp_exp_distr = false;
  
  private InputField paymentType;
  private DateInput paidOn;
  private EclipseCheckBox paidChk;
  protected InputField apBatchId;

  private boolean editClosedPeriodHeader = false;
  private boolean paymentSectionDisabled = false;

  private boolean allowToggle = true;
  private volatile boolean blockOnLedDetail = false;
  
  private int openOrdersStatusLevel = 0;
  
  public static final EDynArray NO = new EDynArray("0\u00feNo");
  
  private String cor_url;
  
  private boolean promtNotes = false;

  private boolean OpenOrdersLoaded = false;
  
  private EDynArray glBranchInfo;

  // Method not supported
  public ContentPane getMessageReceiverContentPane()
  {
    return null;
  }

  public APEntry()
  { this("", false);
  }

  public APEntry(String id, boolean view_only)
  {
    ap_id = id;
    update_id = "";
    passed_id = ap_id;
    original_view_only = view_only
                         || Authorization.getLevel("AP.ALLOWED") < 2;
    setViewOnly(original_view_only);

    cor_url = Tools.readRecord("CONTROL", "CORCENTRIC.WWW").get(1).toString(); 
    
    host_data = new APInfo(ap_id);

    KeyStroke stroke = KeyStroke.getKeyStroke(192, 8);
    installGLViewing(stroke);
    
    setImageIndexingAllowed(true);

    if ((id != null) && !id.trim().equals("")) {
        setAutoExit(true);
      } else {
        setAutoExit(false);
      }
    
    promtNotes = Tools.uniBoolean(Tools.readControlRecord("PROMPT.GL.DET.NOTES"));
  }

  public void installGLViewing(KeyStroke stroke)
  {
    EAction a = new EAction(this) {
      public void runAction(ActionEvent e) {
        ViewGL view = new ViewGL(APEntry.this.ap_id,1);
        EclipseWindowController.showDialog(APEntry.this, view, true);
      }
    };

    ActionMap amap = getActionMap();
    InputMap imap = getInputMap(1);
    amap.put("GLViewing", a);
    imap.put(stroke, "GLViewing");
  }
  
  public void inputValueChanged(final InputChangeEvent evt)
  {
    // Events that arrive while ledger detail is loading run on a pool thread rather than inline,
    // so the caller returns at once; the update then runs later, off the calling thread.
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
   * Every branch keys off the event source; each edited header field maps to a numbered update
   * call, with an extra update code 25 when the payable carries a job number and jm_update is set.
   */
  public void inputValueChangedImpl(InputChangeEvent evt)
  {
    if (!isViewOnly() || editClosedPeriodHeader)
    {
      changed = true;
    }

    // The job number comes from attribute 83 of the ledger record; an empty result means no job,
    // and the job update calls are skipped.
    String ap_job_num = getJobNum(ap_led.get(83, 1).toString());

    Object src = evt.getSource();
    if(src.equals(branch))
    {
    	update(branch.getID(), 4);
    	if(!branch.getID().equals("")){
    		select_vendor.setBranches(branch.getSelectedBranches());	
    	}
    }
    else if(src.equals(invoice_date))
    {
      // An empty invoice date locks all the dependent header and payment fields and returns focus
      // to the invoice date, so nothing else can be edited until a date is entered.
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
        update(evt.getOldID(), 5);

        // The fields are only unlocked when no initial PO id is set; with a PO the fields stay as
        // they were.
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
        // Wakes any thread waiting on invoice_date's monitor once a non-empty date has been
        // handled; the lock must be held to call notify.
        synchronized (invoice_date)
        {
          invoice_date.notify();
        }
      }
    }
    else if(src.equals(invoice_amt))
    {
      update(evt.getOldID(), 28, true);

      if (!ap_job_num.equals("") && jm_update)
      {
        update("", 25, true);
      }
      
      if (auto_disp_exp_distr)
        expDistribution(true);
    }
    else if(src.equals(freight_amt))
    {
      update("", 8, true);
      if (!ap_job_num.equals("") && jm_update)
      {
        update("", 25, true);
      }
    }
    else if(src.equals(tax_amt))
    {
      update("", 1);
      if (!ap_job_num.equals("") && jm_update)
      {
        update("", 25, true);
      }
    }
    else if(src.equals(disc_amt))
    {
      update(evt.getNewID(), 9);
    }
    else if (src.equals(due_date))
    {
      due_date.setOverriden(true);
      // Attribute 25 marks the pay date as overridden; only when it is not set does a new due date
      // also move the pay date.
      boolean pay_ovrd = host_data.get(25).toBoolean();
      if (!pay_ovrd)
      {
        host_data.set(24, due_date.getEclipseDate());
        setPayDate(due_date.getEclipseDate());
      }
    }
    else if (src.equals(pay_date))
    {
      // Attribute 10 marks a payable in a closed period; there the pay date is sent straight to
      // the update instead of being stored in host_data.
      if (host_data.get(10).toBoolean())
      {
        update(pay_date.getID(), 27);
      }
      else
      {
        // Clearing the pay date falls back to the due date and drops the override flag; a typed
        // date is stored in attribute 24 and sets the flag to "1".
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
      
      // Keeps the paid-on date in step with the pay date, but only when the payable is flagged
      // paid and a paid-on date is already shown.
      if (!paidOn.getDisplayString().equals("") && paidChk.isSelected())
      {
        paidOn.setID(pay_date.getEclipseDate());
      }
    }
    else if (src.equals(payment_terms))
    {
      if (host_data.get(10).toBoolean())
      {
        int ans = EclipseOptionPane.showConfirmDialog("po_freight", this,
                  "This payable is in a closed accounting period. Changing the payment terms also recalculates the dates on the payable.\nYour original G/L postings will not change, but changes are saved. Do you want to recalculate the dates and save your changes?",
                  getTitle(), 5, 3);
        // 6 is the "yes" answer of the confirm dialog; any other answer leaves the terms change
        // unsaved.
        if (ans == 6)
        {
          update("", 6);
          // Save, then reload the same payable so the recalculated dates show
          String reload_id = ap_id;
          // After a save, selectVendor reads passed_id, so it is set to the saved id for the
          // reload and restored afterwards.
          if (fileIt(20))
            {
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
      boolean new_approved = Tools.uniBoolean(evt.getNewID());
      boolean orig_approved = host_data.get(20).toBoolean();

      // A job-management payable with attribute 84 equal to "1" can never have its approval
      // changed here; the flag is forced back to No.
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
          // An empty user from the authorization prompt means it was refused or cancelled, so
          // approval is reset and the override is not marked.
          if ("".equals(usr))
          {
            approved.setValue(new EDynArray(NO));
            return;
          }
        }
      }
      approved.setOverriden(true);
      st_address.setEditButtonEnable(isVendorEditAllowed());
    }
    else if (src.equals(paymentType))
    {
      String value = evt.getNewDisplayString();
      // Selecting either of these payment types clears the paid check box.
      if (isWFPayment(value) || isBOFAPayment(value))
      {
        paidChk.setSelected(false);
      }
    }
    else if (src.equals(paidOn))
    {
      // A paid-on date is copied into the pay date and stored as an overridden pay date, the same
      // as typing a pay date by hand.
      pay_date.setDate(paidOn.getEclipseDate());
      pay_date.setID(paidOn.getEclipseDate());
      
      host_data.set(24, pay_date.getID());
      host_data.set(25, "1");
    }
    else if(src.equals(apBatchId))
    {
    	select_vendor.setBatchID(apBatchId.getID());
    }
    else if(src.equals(post_date)){
    	 // A post date can never be blank; a cleared value is put back to the old one and focus
    	 // stays on the field.
    	 if(evt.getNewID().trim().equals("")){
    		 post_date.setValue(evt.getOldID(), evt.getOldDisplayString());
    		 post_date.requestFocus();
    		 return;
    	 }
    	 select_vendor.setPostDate(post_date.getDate());
    }
  }
  
  /**
   * Resets the screen to its empty state before another payable is loaded: flags, every field,
   * tables and labels, with editable inputs locked until an invoice date is entered again.
   */
  protected void clearItems()
  {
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

    // View-only is restored to the mode chosen at construction, undoing any change made while the
    // last payable was open.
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

  public void inputValueChanged(TableInputChangeEvent evt)
  {
    // Table edits are ignored in view-only mode; otherwise they mark the payable as changed and go
    // to the handler for whichever table's model raised them.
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
   * Returns the line data for one PO and bill of lading from the host subroutine; on a failed call
   * the error is printed and an empty array is returned.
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

  public void POValueChanged(TableInputChangeEvent evt)
  {
    blockOnLedDetail();
    
    allowToggle = true;

    int row = evt.getRow();
    int col = evt.getColumn();

    // Flip check boxes for processing
    if (col == 7)
    {
      toggleLine(row + 1);
    }
    else if (col == 1 || col == 9)
    {
      String po_id = evt.getNewID();

      // The old value is written back first, so the cell shows the prior PO until the matching
      // line is toggled or added.
      po_table.setValueAtAbsolute(evt.getOldID(), row, col, false);

      // If line was cleared then remove the trailing blank row
      if(po_id.trim().equals(""))
      {

        int last = po_table.getRowCount() - 1;
        int next_last = last -1;
        // Removes the last row only when it and the row before it are both empty in this column,
        // so exactly one blank row is left for entry.
        if(last >= next_last && next_last >=0
           && po_table.getIDValueAt(next_last, col).equals("")
           && po_table.getIDValueAt(last, col).equals(""))
          po_table.deleteRow(last);

        return;
      }

      // Ignore unchanged values unless an update is forced
      if (!allowPOUpd)
      {
        if (evt.getNewID().equals(evt.getOldID())) return;
      }
      // Toggle an existing line with this PO, otherwise add it in quick mode
      boolean found = false;
      // allowPOUpd lets a single repeat of the same value through; it is cleared here so the next
      // event is filtered again.
      allowPOUpd = false;
      for (int i = 0; i < po_table.getRowCount(); i++)
      {
        // Rows with an empty column 2 are skipped; a match toggles that line, and with no match
        // the PO is only added when quick mode is on.
        if (!po_table.getIDValueAt(i, 2).equals("")
            && po_id.equals(getPO_IDS().toString(i + 1)))
        {
          found = true;
          allowToggle = toggleLine(i + 1);
          po_table.selectCellAt(i, 1);
          break;
        }
      }

      if (!found && quick_mode.isSelected())
      {
        addLineItem(po_id);
      }
    }
    // Set data field to notify user if freight allowed.
    else if (col == 4)
    {
      if(Tools.uniBoolean(evt.getNewID()) && getPOData().toBoolean(row + 1,4) )
      {
        String message = "Purchase order is freight allowed!  Continue?";
        int ans = EclipseOptionPane.showConfirmDialog("po_freight", this,
                    message, getTitle(),
                    5,
                    3);
        if (ans != 6)
        {
          po_table.setIDValueAt(evt.getOldID(), row, col, false);
          return;
        }
      }

      EDynArray passer = new EDynArray();
      String id = po_table.getIDValueAt(row, 1);
      boolean dir_ok = true;
      // A PO id ending in DIR is a direct order; freight is refused when its direct generation
      // shows no invoiced amount in attribute 23 but has a value in attribute 33.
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
        // Freight can only be changed while the row's G/L date is in an open period; a closed
        // period sets passer slot 1 to "1" and asks for no method.
        ok = GLAuto.checkGLPost(po_table.getAdditionalData("date_data", row).toString(), po_table.getAdditionalData("PO_IDS", row).toString());
    
        if (!ok)
        {
          EclipseOptionPane.showMessageDialog("Close G/L Date", this,
              "G/L Date Is in a closed accounting period - No Editing Allowed!",
              "A/P Entry", 3);
          passer.set(1, "1");
        }
        else if(dir_ok)
        {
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
      long new_value = Tools.uniLong(evt.getNewID());
      long tol_value = getPOData().toLong(row + 1, 10);
      EDynArray po_row_data = po_table.getAdditionalData("PO_DATA",row);
      String jm_order = po_row_data.get(1,23).toString();
      // Compared by absolute value so credits are checked too; e.g. a partial of -600 against a PO
      // amount of 500 is refused. Job-management orders skip this limit.
      if (Math.abs(new_value) > Math.abs(tol_value) && !isJobMgmt(jm_order))
      {
        EclipseOptionPane.showMessageDialog("Partial Exceeds PO", this,
                                            "Partial Amount cannot exceed P/O Amount.", "A/P Entry",
                                            3);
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
          po_table.setIDValueAt(new_value + "", row, col, false);
          return;
        }

        // If amounts were adjusted ,then they are selected, so auto select them
        if (!Tools.uniBoolean(
            po_table.getIDValueAt(row, 7)))
        {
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
        po_row_data.set(1,6, new_value);
        po_table.setAdditionalData("PO_DATA",po_row_data,row);

        if (jm_order.equals(""))
        {
          update("", 0, true);
        }
        else if (jm_update)
        {
          update(po_table.getIDValueAt(row, 1), 25, true);
          // A non-zero difference after a job update turns jm_update off, so later edits fall back
          // to the plain update.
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

  public void openValueChanged(TableInputChangeEvent evt)
  {
    blockOnLedDetail();
    
    int row = evt.getRow();
    int col = evt.getColumn();

    EDynArray open_row_data = open_table.getAdditionalData("OPEN_DATA",row);

    if(col == 4){
      // Column 4 flips the flag held one attribute to the right: empty or "0" becomes 1, anything
      // else becomes 0; then the order's internal notes are shown.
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
}
