/*
 * Builds a Swing report screen for printing consolidated invoices and hands its options to a
 * server-side phantom routine. The input fields feed getParameterList, which runReport passes to
 * PhantomExecute. runReport then resets the fields and fetches a new batch number. When the frame
 * opens, a non-empty systemQueueID makes loadReport refill the fields from a queued job; otherwise
 * initData applies defaults. Invoice messages are stored per branch under CONTROL keys
 * INVOICE.MESSAGE:<branch>. When the add-on check passes, an FTP field, an FTP tab and an FTP menu
 * are added, and a Preview menu item runs a two-step subroutine preview.
 */
package com.obnedor.orderentry;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.orderentry.ar.BatchFTPMaint;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class PrintConsolidatedInvoices extends AbstractReportPane implements InputChangeListener, ActionListener
{
  private static final long serialVersionUID = 1L;

  public ContentPane getMessageReceiverContentPane()
  {
   return null;
  }
  /**
   * Interactive constructor: systemQueueID stays "", so reportFrameOpened calls initData rather
   * than loadReport.
   */
  public PrintConsolidatedInvoices()
  {
   super("S");
  }
  
  /**
   * Queued-job constructor: sqID makes reportFrameOpened load saved settings, and sched is the
   * schedule that getSchedule returns.
   */
  public PrintConsolidatedInvoices(String sqID, EDynArray sched)
  {
    super("S");
    systemQueueID = sqID;
    schedule = sched;
  }
  
  /**
   * Builds the whole form. Fields used by the later methods must exist before they run, and the
   * FTP parts exist only when auth_ok is true.
   */
  protected void buildComponents()
  {
    setLayout(new BorderLayout(5,5));

    // auth_ok decides whether ftp_field, its row, the FTP Info tab, the FTP menu and parameter 11
    // exist, so ftp_field is null whenever it is false.
    auth_ok = AddOnProducts.isAddOnEnabled(43);

    branch_field = new BranchInputField("branch",10,1,false,false);
    branch_field.setAsInitialIDField(true);
    
    invoice_select_code = new InputField("invsel", new Validation("C:VALID.SEL.CODES","MCU"),5,true);
    ship_date_cutoff = new DateInput("shipcut",true);
    batch_id = new InputField("batchid", null, -1, true, "Batch IDs", "");
    consolidate_branch = new InputField("selbranch",new DataValidation(",Shipping,Pricing,ALL"),8,false);
    sort_by = new InputField("sortby",new DataValidation(",Zip,Customer Name,Customer Sort By"),23,false);
    consolidate_by = new InputField("conby",new DataValidation(",Ship-To,Bill-To,Parent,Master Job Bid,Purchase Order"),14,true);
    show_cost = new InputField("showcost",new DataValidation(",None,COGS,Comm Cost"),9,false);

    if(auth_ok)
    {
      ftp_field = new InputField("ftp",new YNValidation(),-1,true);
      // Reads batchFTPMenu, which is assigned only in createAdditionalMenus, so the menu must be
      // built before this value changes.
      ftp_field.addInputChangeListener(new InputChangeListener()
      {
        public void inputValueChanged(InputChangeEvent ev)
        {
          batchFTPMenu[0].setEnabled(ftp_field.getID().equals("1"));
        }
      });
    }
    
    inv_sort = new InputField("invsort",new DataValidation(",Ship Date,Customer PO #"),14,false);
    postingBranch = new InputField("postbr",new DataValidation(",Price Branch,Home Branch,G/L Branch"),20,false);
    batch_number = new NumberInput("batchno");
    invoice_message = new TextAreaInput("invmes",4,60);
    // Registers this pane so that choosing a branch loads that branch's stored invoice message
    // into the message area.
    branch_field.addInputChangeListener(this);
    
    
    print_status_flag = new EclipseCheckBox("print_status_box","Update Print Status In Consignment Transfers");
    print_status_flag.setSelected(false);
    
    InputPanel ipnorth = new InputPanel();
    
    ipnorth.add(new JLabel("Branch/Territory"),branch_field);
    ipnorth.add(new JLabel("Invoice Select Code"),invoice_select_code);
    ipnorth.add(new JLabel("Ship Date Cutoff"),ship_date_cutoff);
    ipnorth.add(new JLabel("Batch ID"),batch_id);
    ipnorth.add(new JLabel("Consolidate Branch"),consolidate_branch);
    ipnorth.add(new JLabel("Consolidate By"),consolidate_by);
    ipnorth.add(new JLabel("Posting Branch"),postingBranch);
    ipnorth.add(new JLabel("Batch Sort By"),sort_by);
    ipnorth.add(new JLabel("Printed Invoice Sort"),inv_sort);
    ipnorth.add(new JLabel("Show Cost"),show_cost);
    if(auth_ok)
    {
      ipnorth.add(new JLabel("Send via FTP"),ftp_field);
    }
    
    ipnorth.add(new JLabel("Batch Number"),batch_number);
    
  	ipnorth.add(print_status_flag);
    JPanel jpsouth = new JPanel();
    jpsouth.setLayout(new BoxLayout(jpsouth,BoxLayout.X_AXIS));


    add(ipnorth, BorderLayout.NORTH);
    add(jpsouth, BorderLayout.SOUTH);
    // The FTP Info tab calls createFTPInfo, which reads ftp_field, so it must stay inside the
    // auth_ok check.
    tabs = new EclipseTabbedPane(JTabbedPane.BOTTOM);
    tabs.addTab("Message", createMessagePanel(), 'M');
    if(auth_ok)
    {
      tabs.addTab("FTP Info", createFTPInfo(),'I');
    }
    add(tabs,BorderLayout.CENTER);
  }

  /**
   * Builds the Message tab around a fresh TextAreaInput held in invoice_message, the instance that
   * later reads and writes use. Any edit sets msg_changed, which saveMessage checks before asking
   * to save.
   */
  protected TabPanel createMessagePanel()
  {
    invoice_message = new TextAreaInput("invmessage",4,50);
    invoice_message.addInputChangeListener(new InputChangeListener()
      {
        public void inputValueChanged(InputChangeEvent ev)
        {
          msg_changed = true;
        }
      });
    JPanel p = new JPanel(new BorderLayout());
    p.add(invoice_message,BorderLayout.CENTER);
    JLabel label = Tools.createLabel("Invoice Message",'M',invoice_message);
    LabelBorder border = new LabelBorder(invoice_message,label,TitledBorder.LEFT);
    p.setBorder(border);

    TabPanel tab = new TabPanel(this);
    tab.setLayout(new BorderLayout());
    tab.add(p, BorderLayout.CENTER);
    return tab;
  }

  /**
   * Sets ftp_field's default from position 7 of control record BATCH.DFLT.SETTINGS. It then builds
   * the BatchFTPMaint panel with the transmit parameters as they stand while the form is being
   * built, and points it at CONTROL record BATCH.INV.FTP.INFO.
   */
  protected JPanel createFTPInfo()
  {
    // sets the default FTP to yes or no based on what is stored in the control record.
    if(Tools.uniBoolean(Tools.readControlRecord("BATCH.DFLT.SETTINGS").get(7)))
      ftp_field.setValue("1","Yes");
    else
      ftp_field.setValue("0","No");



    ftpMaint = new BatchFTPMaint(this,"BATCH.INV", getTransmitParameters(), report_options);

    ftpMaint.setFTPSource("CONTROL", "BATCH.INV.FTP.INFO");
    TabPanel tab = new TabPanel(this);

    tab.setLayout(new BorderLayout());
    tab.add(ftpMaint,BorderLayout.NORTH);
    return tab;
  }
  
  /**
   * Packs branch and selection values into positions 1 to 7, with 6 left empty. Calling it also
   * changes batch_id: any case of "all" is cleared to "", so "All" becomes an empty batch list in
   * position 7.
   */
  protected EDynArray getTransmitParameters()
  {
    EDynArray e = new EDynArray();
    e.set(1,branch_field.getSelectedBranches());
    e.set(2,invoice_select_code.getID());
    e.set(3,ship_date_cutoff.getID());
    e.set(4,branch_field.getID());
    e.set(5,getSelectionCriteria());
    e.set(6,"");
    
    // Clear out the batch_id if the selected value is "ALL"...
    if (batch_id.getID().equalsIgnoreCase("all"))
    {
      batch_id.setID("");
    }
    e.set(7,batch_id.getID());
    
    return e;
  }

  /**
   * Checks the required fields in order: branch, consolidate branch, then sort by. It stops at the
   * first blank one, shows an error and focuses that field. Settings are saved only when every
   * check passes.
   */
  public boolean runReportAllowed()
  {
    if( branch_field.getID().equals("") )
    {
      showErrorMsg("Branch field");
      branch_field.requestFocus();
      return false;
    }
    if( consolidate_branch.getID().equals("") )
    {
      showErrorMsg("Consolidate Branch field");
      consolidate_branch.requestFocus();
      return false;
    }
    if( sort_by.getID().equals("") )
    {
      showErrorMsg("Sort By field");
      sort_by.requestFocus();
      return false;
    }

    saveControlSettings();

    return true;
  }
  public void showErrorMsg(String what_error)
  {
    EclipseOptionPane.showErrorMessage("showErrorMsg", this,
      what_error+" must not be blank!", getTitle() );
  }
  public void showNoRecordsMsg(String no_records)
  {
    EclipseOptionPane.showErrorMessage("showNoRecordsMsg", this,no_records,getTitle());
  }
  
  protected String getPhantomRoutine()
  {
  	String routines = "SOE.PHR.PRINT.CONS.INVS";
  	routines+="\u00fd"+"SOE.DVR.PRINT.CONS.INVS";
  	routines+="\u00fd"+getScreenID();
  	return routines;
  }
  
  /**
   * When the first entry of the schedule is empty, fills it with the report title, so a queued job
   * always carries a title.
   */
  protected String getSchedule()
  {
    if (schedule.get(1, 1).equals(""))
      schedule.set(1, 1, getReportTitle());
    return schedule.toString();
  } 
  
  protected String getSystemQueueID()
  {
    return systemQueueID;
  }   
  
  protected String getReportTitle()
  {
    return "Print Consolidated Invoices";
  }  
  /**
   * Positions in list1 must match those that loadReport reads back: 3 select code, 5 cutoff, 6
   * batch IDs, 7 consolidate branch, 8 sort, 10 criteria, 14 consolidate by, 15 cost, 11 FTP, 17
   * invoice sort, 18 posting branch. Positions 1, 4, 12 and 16 are never set, and 11 is set only
   * when auth_ok is true.
   */
  public EDynArray getParameterList(boolean forPreview)
  {
    EDynArray params = new EDynArray();
    EDynArray list1 = new EDynArray();
    list1.set(2,branch_field.getID());
    list1.set(3,invoice_select_code.getID());
    list1.set(5,ship_date_cutoff.getID());
    
    // Clear out the batch_id if the selected value is "ALL"...
    if (batch_id.getID().equals("ALL"))
      batch_id.setValue("");
    
    list1.set(6,batch_id.getID());
    list1.set(7,consolidate_branch.getID());
    list1.set(8,sort_by.getID());
    list1.set(9,batch_number.getID());
    list1.set(10,getSelectionCriteria());
    list1.set(13,"-1");
    list1.set(14,consolidate_by.getID());
    list1.set(15,show_cost.getID());
    if(auth_ok)
      list1.set(11,ftp_field.getID());
    list1.set(17,inv_sort.getID());
    list1.set(18,postingBranch.getID());
    list1.set(19,print_status_flag.isSelected());
    // Reflects the most recent menu action recorded by getMenuAction, so it is true only when that
    // action was EMAIL.
    list1.set(20,menuAction==MenuAction.EMAIL);
    

    // A real run sends list1 through lower(1) in position 1, with the branch display and branch
    // list in positions 2 and 3. Preview sends list1 unchanged in position 1, as
    // SOE.CONSOLIDATED.SEL.DATA expects.
    if (!forPreview)
    {
      String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(),"1");
      String br_list = Tools.getBranchListParameter();
      params.set(1,list1.lower(1)); 
      params.set(2,br_disp);
      params.set(3,br_list);
    }
    else
      params.set(1,list1);
    
    return params;
  }

  /**
   * Records the action so that getParameterList can set the email flag in position 20.
   */
  public MenuAction getMenuAction(ActionEvent evt)
  {
    menuAction = super.getMenuAction(evt);
    return menuAction;
  }
  
  /**
   * A branch change reads INVOICE.MESSAGE:<first selected branch> and shows its first value; when
   * the record is null the message area keeps its current text. Only branch_field registers this
   * listener here.
   */
  public void inputValueChanged(InputChangeEvent evt)
  {
    if(evt.getSource() instanceof BranchInputField)
    {
      EDynArray branchs = branch_field.getSelectedBranches();
      EDynArray first_branch = branchs.get(1,1);
      EDynArray s = Tools.readControlRecord("INVOICE.MESSAGE:"+first_branch);

      if(s!=null)
      {
        String x = s.get(1,1).toString();
        invoice_message.setValue(x);
      }
    }
    else
    {
      EDynArray branchs = branch_field.getSelectedBranches();
      for(int i=0;i<branchs.length();i++)
      {
        EDynArray first_branch = branchs.get(1,i);
        Tools.writeRecord("CONTROL","INVOICE.MESSAGE:"+first_branch,invoice_message.getID());
      }
      
    }
  }

  public boolean hasPrintAbility()
  {
    return true;
  }  

  /**
   * Hold is offered only when EclipseForms is not enabled.
   */
  public boolean hasHoldAbility()
  {
    if ( EclipseForms.isEclipseFormsEnabled() )
      return false;
    else
      return true;
  }  

  /**
   * Starts the report with the current parameters first, and only then resets the form, so the
   * values sent are the ones the user entered. The invoice sort goes back to sortMethod, which
   * initData loads.
   */
  protected void runReport(int option)
  {
    PhantomExecute.startReport(this,option,getReportTitle(),getPhantomRoutine(),getParameterList(false),report_options,column_setup_type);
    
    batch_id.setValue("ALL");
    consolidate_branch.setValue("Shipping");
    show_cost.setValue("None");
    
    invoice_select_code.setValue("");
    ship_date_cutoff.setValue("");
    branch_field.setValue("");
    branch_field.setID("");
    branch_field.setDisplayString("");
    consolidate_by.setValue("");
    inv_sort.setValue(sortMethod);
    invoice_message.setValue("");
    postingBranch.setValue("Price Branch");
    // Arg 0 of GET.CONS.NEXT.ID is the next batch number and arg 1 is the default batch sort. If
    // the call fails, the error is logged and both fields keep their previous values.
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("GET.CONS.NEXT.ID",2);
      subr.call();
      batch_number.setValue(subr.getArg(0));
      sort_by.setValue(subr.getArg(1));
    }
    catch(Exception e)
    {
      LOGGER.error("Failed to complete call to subroutine GET.CONS.NEXT.ID.", e);
    }
    branch_field.resetIDFieldState();
    branch_field.requestFocus();
  }

  /**
   * Runs the message save (which may prompt) before the FTP save, both when a report starts and
   * when the frame closes.
   */
  private void saveControlSettings()
  {
    if( msg_changed )
      saveMessage();

    if(ftpMaint!=null)
    {
      ftpMaint.saveRequired();
    }
  }

  /**
   * Asks only when the message changed and a branch is chosen. On yes, it writes the text to each
   * selected branch, so two selected branches give two CONTROL writes. The flag is cleared
   * whatever the answer, so a declined edit is not asked about again until the next change.
   */
  protected void saveMessage()
  {
    if( msg_changed && !branch_field.getID().equals(""))
    {
      int opt = EclipseOptionPane.showConfirmDialog("f1", this ,"The Invoice Message has been changed. Do you want to save it?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
      if( opt == EclipseOptionPane.YES_OPTION )
      {
        EDynArray brs = branch_field.getSelectedBranches();
        int ct = brs.dcount(1);
        for( int i=1; i<=ct; i++)
            Tools.writeRecord("CONTROL","INVOICE.MESSAGE:"+brs.toString(1,i),invoice_message.getID());
      }
    }
    msg_changed = false;
  }

  public void actionPerformed(ActionEvent ev)
  {
    // Matches the command of the Preview item added in addAdditionalFileMenuItems. Other commands
    // are ignored.
    if(ev.getActionCommand().equals("Preview"))
    {
      Runnable p = new Runnable()
        {
          public void run()
          {
            try
            {
              // Selection step: arg 0 carries the preview parameters and arg 4 is "1". Results
              // come back as the invoice count in arg 1, the ID list in arg 2 and the sort list in
              // arg 5.
              EclipseSubroutine subr1 = new EclipseSubroutine("SOE.CONSOLIDATED.SEL.DATA",6);
              subr1.setArg(0,getParameterList(true));
              subr1.setArg(4,"1");
              subr1.call();
              String ict = subr1.getArg(1);
              String idlist = subr1.getArg(2);
              String sortlist = subr1.getArg(5);

              // A count of "0" shows a message and stops before the preview subroutine runs.
              if( ict.equals("0") )
              {
                showNoRecordsMsg("No Invoice Found");
                branch_field.requestFocus();
                return;
              }
              // Builds the preview from the sort list, ID list and consolidate-by value, then
              // opens the document ID returned in arg 4 in a ReportViewer window.
              EclipseSubroutine subr2 = new EclipseSubroutine("SOE.PREVIEW.CONSOLIDATED",5);
              subr2.setArg(0,sortlist);
              subr2.setArg(1,idlist);
              subr2.setArg(2,consolidate_by.getID());
              subr2.setArg(3,"-1");
              subr2.call();
              String doc_id = subr2.getArg(4);
              EclipseWindowController.createWindow(PrintConsolidatedInvoices.this,new ReportViewer(doc_id,true));
            }
            catch(Exception e)
            {
              LOGGER.error("Failed to complete call to subroutine SOE.CONSOLIDATED.SEL.DATA.", e);
            }
          }
        };
      // Runs the runnable inside a processing dialog, so both subroutine calls happen while that
      // dialog is shown.
      EclipseOptionPane.showProcessingDialog("actionPerformed", this ,"   Processing....", "Processing", p);
    }
  }
  
  public void reportFrameOpened(EclipseFrameEvent e)
  {
    if(!systemQueueID.isEmpty())
    {
      loadReport();
    }
    else
    {
      initData();
    }
  }

  @Override
  public void frameClosing(EclipseFrameEvent evt)
  {
    // Closing the frame offers to save a changed message and saves FTP settings, just as a
    // validated run does.
    saveControlSettings();
  }
  
  /**
   * Restores a queued job's settings from PH.READ.ARGS. Arg 0 holds an error text, arg 2 the
   * report options, arg 3 the user, arg 4 the option list built by getParameterList, arg 5 the
   * branch display and arg 6 the branches. If the call throws, the locals stay empty and the
   * fields below are filled with blanks.
   */
  protected void loadReport()
  {
    EDynArray branches = new EDynArray();
    EDynArray batchList = new EDynArray();
    EDynArray options = new EDynArray();
    EDynArray filterItem = new EDynArray();
    String selectCode = "";
    String postBr = "";
    String sortBy = "";
    String invSort = "";
    String consBr = "";
    String consBy = "";
    String showCost = "";
    String cutoffDate = "";
    String brDisp = "";
    String userID = "";
    String extFTP = "";

    try
    {
      EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
      sbr.setArg(1, systemQueueID);
      sbr.call();
      String err = sbr.getArg(0);
      // A non-empty error text stops the load before any field changes.
      if(!err.isEmpty())
      {
        EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
        return;
      }
      report_options.setDRPT(new EDynArray(sbr.getArg(2)));
      userID = sbr.getArg(3);
      options = new EDynArray(sbr.getArg(4));
      brDisp = sbr.getArg(5);
      branches = new EDynArray(sbr.getArg(6));
      selectCode = options.get(1, 3).toString();
      cutoffDate = options.get(1, 5).toString();
      batchList = new EDynArray(options.get(1, 6));
      consBr = options.get(1, 7).toString();
      sortBy = options.get(1, 8).toString();
      filterItem = new EDynArray(Tools.raise(options.get(1, 10)));
      consBy = options.get(1, 14).toString();
      showCost = options.get(1, 15).toString();
      extFTP = options.get(1, 11).toString();
      invSort = options.get(1, 17).toString();
      postBr = options.get(1, 18).toString();
    }
    catch (Exception e)
    {
      LOGGER.error(this, e);
    }
    
    // A branch value starting with $BRLIST$ is resolved into current branch IDs and a display
    // string through getCurrentBranches. Any other value is used as saved.
    if(branches.get(1, 1).toString().startsWith("$BRLIST$"))
    {
      String brList = branches.toString();
      branches = getCurrentBranches(brList, brDisp, userID);
      branch_field.setID(branches.get(1).toString());
      branch_field.setDisplayString(branches.get(2).toString());
    }
    else
    {
      branch_field.setID(branches.toString());
      branch_field.setDisplayString(brDisp);
    }
    
    // An empty saved batch list shows as ALL, the same default that initData uses.
    if(batchList.equals(""))
      batch_id.setValue("ALL");
    else
      batch_id.setValue(Tools.raise(batchList));
    consolidate_branch.setValue(consBr);
    postingBranch.setValue(postBr);
    sort_by.setValue(sortBy);
    inv_sort.setValue(invSort);
    consolidate_by.setValue(consBy);
    batch_number.setValue("");
    invoice_select_code.setValue(selectCode);
    ship_date_cutoff.setDate(cutoffDate);
    show_cost.setValue(showCost);
    if(auth_ok)
    {
      if(extFTP.equals("1"))
        ftp_field.setValue("Yes");
      else
        ftp_field.setValue("No");
    }

    // The batch number is cleared and disabled because a queued job is not given a new batch
    // number here.
    batch_number.setEnabled(false);
    super.setSelectionCriteria(filterItem);
  }
  
  /**
   * Sets the defaults for a new run. It caches the INV.SORT.CINV control value in sortMethod so
   * runReport can restore the same invoice sort after each run.
   */
  protected void initData()
  {
    batch_id.setValue("ALL");
    consolidate_branch.setValue("Shipping");
    
    postingBranch.setValue("Price Branch");
    show_cost.setValue("None");
    sortMethod = Tools.readControlRecord("INV.SORT.CINV").toString();
    inv_sort.setValue(sortMethod);
    
    batch_number.setEditable(false);
    
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("GET.CONS.NEXT.ID",2);
      subr.call();
      batch_number.setValue(subr.getArg(0));
      sort_by.setValue(subr.getArg(1));
    }
    catch(Exception e)
    {
      LOGGER.error("Failed to complete call to subroutine GET.CONS.NEXT.ID.", e);
    }
  }
  
  /**
   * Sends the user into slot 3, the display into slot 11 and the list into slot 12 of a single
   * argument, then reads the resolved slots 12 and 11 back. Returns 1 = branch IDs and 2 =
   * display. If the call fails, it returns an empty array.
   */
  public EDynArray getCurrentBranches(String brList, String brDisp, String userID)
  {
    EDynArray branches = new EDynArray();
    try
    {
      EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
      
      EDynArray args = new EDynArray();
      args.set(3,userID);
      args.set(11,brDisp);
      args.set(12,brList);
      sbr.setArg(0, args);
      sbr.call();
      args = new EDynArray(sbr.getArg(0));
      branches.set(1,args.get(12));
      branches.set(2,args.get(11));
    }
    catch (Exception e)
    {
      LOGGER.error(this, e);
    }
    return branches;
  }
  
  /**
   * Adds a File-menu Preview item whose clicks go to this pane's actionPerformed.
   */
  protected EMenuItem[] addAdditionalFileMenuItems()
  {
    addl_menu_item = new EMenuItem[1];
    addl_menu_item[0] = new EMenuItem("Preview",'P');
    addl_menu_item[0].setParentPane(this);
    addl_menu_item[0].addActionListener(this);

    return addl_menu_item;
  }

  /**
   * Returns the FTP menu only when the FTP panel was built, that is when auth_ok is true. It also
   * assigns batchFTPMenu for the ftp_field listener. The first menu is enabled only while
   * ftp_field's ID is "1".
   */
  protected JMenu[] createAdditionalMenus()
  {
   if(ftpMaint!=null)
   {
     batchFTPMenu = ftpMaint.getFTPMenu();
     batchFTPMenu[0].setEnabled( ftp_field.getID().equals("1"));
     return batchFTPMenu;
   }
   else
     return null;
  }
  
  protected InputField ftp_field;
  protected InputField ftp_address;
  protected InputField ftp_user;
  protected InputField ftp_password;
  protected InputField ftp_root;
  protected boolean ftp_changed = false;
  protected EDynArray ftp_info;
  
  protected EclipseTabbedPane tabs;

  /**
   * Set by any edit in the message area and cleared by saveMessage.
   */
  protected boolean msg_changed = false;
  protected boolean auth_ok;

  private BranchInputField branch_field;
  private DateInput ship_date_cutoff;
  private InputField invoice_select_code;
  private InputField batch_id;
  private InputField consolidate_branch;
  private InputField sort_by;
  private InputField consolidate_by;
  private InputField show_cost;
  private InputField inv_sort;
  private InputField postingBranch;
  private InputField batch_number;
  private EclipseCheckBox print_status_flag;
  private TextAreaInput invoice_message;
  protected EMenuItem preview;
  private EMenuItem[] addl_menu_item;
  private EMenu[] batchFTPMenu;

  private BatchFTPMaint ftpMaint;
  private String sortMethod;
  
  /**
   * An empty value means an interactive run. Any other value names the queued job that loadReport
   * reads.
   */
  protected String systemQueueID = "";
  protected EDynArray schedule = new EDynArray();
  
  /**
   * Holds the last menu action seen by getMenuAction. It is null until a menu action occurs, which
   * keeps position 20 false.
   */
  private MenuAction menuAction;
  private static final Logger LOGGER = Logger.getLogger(PrintConsolidatedInvoices.class); 
}
