/*
 * Runs the Print Checks screen for payables. It collects the pay-on date range, payable branches,
 * posting date, bank branch and account, EFT vendor option, check numbers and zero-dollar option.
 * Menu and toolbar commands reach actionPerformed, which either previews through the
 * CD.REP.CHECK.PREVIEW subroutine or prints. Printing holds the session, re-reads the next-check
 * control records under lock and compares them with the numbers captured when the account was
 * chosen, confirms currency and readiness, collects payables, prints each check in batches, then
 * releases locks and the session. Several methods share control_obj, sel_crit and the captured
 * check numbers.
 */
package com.obnedor.reports.ap;

import com.obnedor.Common;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Control;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AdditionalReportSelection;
import com.obnedor.reports.PayablesPdfDialog;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

/**
 * Print checks from payables.
 */

public class APPrintChecks extends AbstractPrintCheck {

    public APPrintChecks
    ()
    {}

    public void actionPerformed
    ( ActionEvent ev )
    {
    	// Commands come both from the menus built in getExternalMenus and from the toolbar button;
    	// "Hold" is the command of the print-preview menu item.
    	String cmd = ev.getActionCommand();
        if ( cmd.equals("Exit") )
        {
            closeWindow();
        }
        else if ( cmd.equals("Hold") )
        {
            previewIt();
        }
        else if ( cmd.equals("Print") )
        {
            printIt();
        }
        else if ( cmd.equals("Select Criteria") )
        {
            showSelectionCriteria();
        }
        else if ( cmd.equals("Clear Selection") )
        {
            // Replacing the criteria with an empty array means the next preview sends no
            // selection, and checkValidCurrency will no longer find the "92~1" entry.
            sel_crit = new EDynArray();
        }
    }

	/**
	 * Returns false only when the user answers No. The question is asked only when the
	 * VALID.CURRENCIES control record holds more than one value in attribute 1 and "92~1" is not
	 * found in the selection criteria; otherwise it returns true without asking.
	 */
	private boolean checkValidCurrency
	()
    {
        EDynArray valid_cur = Tools.readControlRecord("VALID.CURRENCIES");
        if ( valid_cur != null )
        {
            int cur_cnt = valid_cur.dcount(1);
            if ( cur_cnt > 1 )
            {
                // A position of zero or less means the entry was not found in attribute 1 of
                // sel_crit.
                int pos = Tools.locate("92~1",sel_crit,1,1,0);
                if ( pos <= 0 )
                {
                    String msg = "Do you wish to print checks for multiple currencies?";
                    int op = EclipseOptionPane.showConfirmDialog("curr_confirm",this, msg,
                                                                 getTitle(),EclipseOptionPane.YES_NO_OPTION);
                    // Only an explicit No stops printing; any other dialog result lets it
                    // continue.
                    if ( op == EclipseOptionPane.NO_OPTION )
                    { return false; }
                }
            }
        }
        return true;
    }

    protected String getEFTVendorOption
	()
    { return eft_vendor.getID(); }

    /**
     * Passes only the first character of the chosen option to the subroutines; an empty option is
     * passed on as an empty string.
     */
    protected String getZeroDollarChecksOption
	()
    { String id = zero_dollar_checks.getID();
      // For example, "Clear Only" is sent as "C" and the default "No" as "N".
      return id.isEmpty() ? "" : String.valueOf(id.charAt(0)); }

    protected boolean isCheckOverride
	()
    { return false; }

    protected EDynArray getCreditCardTypes
	()
    { return new EDynArray(); }

    protected String getPostingBranch
	()
    { return null; }

    public Component[] getExternalMenus
	()
    {
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File",'F');
        menus[0].addItem("Print Checks",  "Print", KeyEvent.VK_R, KeyEvent.VK_R,this,false,false);
        menus[0].addItem("Print Preview (to Hold File)",  "Hold", KeyEvent.VK_P, KeyEvent.VK_P,this,false,false);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 120, 0, this);
        menus[1] = new EMenu("Selection",'S');
        menus[1].addItem("Select Criteria", KeyEvent.VK_S, 0, this);
        menus[1].addItem("Clear Selection", KeyEvent.VK_C, 0, this);
        return menus;
    }

    /**
     * Stores the freshly displayed number as the original for one kind of check, so the next
     * verifyCheckNumbers compares against what the control record now holds.
     */
    protected final void getNextCheckNumber
	( boolean paper )
    {
        String next_check_no = displayNextCheckNumber(paper, false);
        if ( paper )
        { orig_check_num = next_check_no; }
        else
        { eft_orig_check_num = next_check_no; }
    }

    protected EDynArray getPayableBranches
	()
    { return payables_branch_input.getSelectedBranches(); }

    protected String getPayOnEndDate
	()
    { return payon_end_date.getID(); }

    protected String getPayOnStartDate
	()
    { return payon_start_date.getID(); }

    public EButton[] getPredefinedToolbarButtons
	()
    {
        ImageIcon print_icon = ImageLoader.getImageIcon("print.gif");
        final EButton print_button = new EButton("", print_icon);
        print_button.setActionCommand("Print");
        print_button.addActionListener(this);
        print_button.setMargin(new Insets(2,0,2,0));
        print_button.setBorderPainted(false);
        print_button.setToolTipText("Print Report");
        print_button.setFocusPainted(false);
        print_button.setFocusable(false);
        // The border is drawn only while the pointer is over the button.
        print_button.addMouseListener
        (
            new MouseAdapter()
            {
               public void mouseEntered
               ( MouseEvent e )
               { print_button.setBorderPainted(true); }

               public void mouseExited
               ( MouseEvent e )
               { print_button.setBorderPainted(false); }
            }
        );
        return new EButton[]{print_button};
    }

    public String getReportTitle
	()
    { return "Check Preview Report"; }

    protected String getSelectionCriteria
	()
    { return sel_crit.toString(); }

    /**
     * Offers four sort orders in a menu dialog and returns the chosen text.
     */
    protected String getSortSelection
	()
    {
        EDynArray list = new EDynArray();
        list.set(1,1,"By Vendor By Invoice");
        list.set(1,2,"By Ship From By Invoice");
        list.set(1,3,"By Invoice Date By Invoice Amount");
        list.set(1,4,"By Vendor By Branch By Invoice");

        MenuTableDialog mtd = MenuTableDialog.create(this,"Sort Selection",new EDynArray("Options"),list,list);
        mtd.setTableSize(175,75);  // width, height
        mtd.showDialog();

        String sort_by = mtd.getSelectedID();
        // If the user picks nothing, the empty ID falls back to the first entry, "By Vendor By
        // Invoice", so the preview always gets a sort order.
        if ( sort_by.length() == 0 )
        { sort_by = list.toString(1,1); }

        return sort_by;
    }

    /**
     * Splits the error string into its elements and shows each in its own error dialog, so three
     * elements give three dialogs; it returns true whatever the content.
     */
    protected boolean handleGetPayableErrors
	( String error )
    {
        EDynArray err_msg = new EDynArray(error);
        int count = err_msg.dcount();
        for (int i=1; i<=count; i++)
        {
            String msg = err_msg.toString(i);
            EclipseOptionPane.showErrorMessage("payables_err",this, msg);
        }
        return true;
    }

    public boolean hasExternalMenus
	()
    { return true; }

    public void initContent
	()
    {
        // Initialize input controls
        payon_start_date = new DateInput("StartDate");
        // The start date has a listener so that a blank end date can be filled from it in
        // inputValueChanged.
        payon_start_date.addInputChangeListener(this);
        payon_start_date.setNullsAllowed(true);
        payon_end_date = new DateInput("EndDate");
        new StartEndDateVerifier(payon_start_date, payon_end_date, this);
        // Fields registered here are the ones checkRequiredFields tests before preview or print,
        // each showing its message when empty.
        addRequiredField(payon_end_date, "You must enter an end date.");
        payables_branch_input = new BranchInputField("PayableBranch",15,true,false,true);
        addRequiredField(payables_branch_input, "You must enter a payable branch.");
        // The posting date starts as today, converted to the Eclipse date format the input
        // expects.
        String todays_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
        check_posting_date = new DateInput("PostDate", todays_date, false);
        check_posting_date.addInputChangeListener(this);
        addRequiredField(check_posting_date, "You must enter a posting date.");
        bank_branch_input = new BranchInputField("BankBranch",15, false, false, true);
        bank_branch_input.addInputChangeListener(this);
        addRequiredField(bank_branch_input, "You must enter a bank account branch.");
        // The same validation object backs bank_account, so the accounts it accepts follow the
        // branch set in inputValueChanged.
        bank_validation = new BankBranchValidation();
        bank_account = new InputField("BankAccount",bank_validation,30,false);
        bank_account.addInputChangeListener(this);
        addRequiredField(bank_account, "You must enter a bank account.");
        eft_vendor = new InputField("EFTVendor", new DataValidation(",Include,Exclude,Only"), -1, true);
        zero_dollar_checks = new InputField("ZeroDollarChecks",new DataValidation(",Yes,No,Clear Only"),10,false);
        // Starting at "No" means getZeroDollarChecksOption sends "N" unless the user changes it.
        zero_dollar_checks.setValue("No");
        paper_check_number = new InputField("CheckNumber",null,15,true);
        paper_check_number.addInputChangeListener(this);
        eft_check_number = new InputField("EFTCheckNumber",null,15,true);
        eft_check_number.addInputChangeListener(this);

        // layout input components
        InputPanel mainpanel1 = new InputPanel();
        mainpanel1.add("Pay On Start Date",payon_start_date);
        mainpanel1.add("Pay On End Date",payon_end_date);
        mainpanel1.add("Payable Branches",payables_branch_input);
        mainpanel1.add("Check Posting Date",check_posting_date);

        InputPanel mainpanel2 = new InputPanel();
        mainpanel2.add("Bank Account Branch",bank_branch_input);
        mainpanel2.add("Bank Account",bank_account);
        mainpanel2.add("EFT Vendors",eft_vendor);
        mainpanel2.add("Next Check Number",paper_check_number);
        mainpanel2.add("EFT Check Number",eft_check_number);
        mainpanel2.add("Zero Dollar Checks",zero_dollar_checks);
        mainpanel2.setBorder(BorderFactory.createTitledBorder("Account Information"));

        setLayout(new BorderLayout());
        add(mainpanel1,BorderLayout.CENTER);
        add(mainpanel2,BorderLayout.SOUTH);
        setTitle("Print Checks");
    }

    public void inputValueChanged
	( InputChangeEvent ev )
    {
        Object source = ev.getSource();
        if ( source == bank_branch_input )
        {
            // A new bank branch points the account validation at that branch and blanks the
            // account and both check numbers, so numbers loaded for another branch's account
            // cannot be printed.
            bank_validation.setBranch(bank_branch_input.getID());
            bank_account.setValue("");
            paper_check_number.setValue("");
            eft_check_number.setValue("");
        }
        else if ( source == bank_account )
        {
            // Choosing an account loads the next paper and EFT check numbers and records them as
            // originals for verifyCheckNumbers; a blank EFT option becomes "Include".
            refreshCheckNumbers();
            if ( eft_vendor.getID().equals("") )
            { eft_vendor.setValue("Include"); }
        }
        else if ( source == payon_start_date )
        {
            // Entering a start date with a blank end date copies it, giving a one-day range; an
            // end date already entered is kept.
            if ( payon_end_date.getID().equals("") )
            { payon_end_date.setID(ev.getNewID()); }
        }
        else if ( source == paper_check_number ||
                  source == eft_check_number )
        { validateCheckNumber((InputField) source, ev.getOldID()); }
        else if ( source == check_posting_date ) {
        	validateDateChange();
        }
    }

    /**
     * Runs the print checks in order, each only if the previous one passed: paper numbers, EFT
     * numbers, currency, a Yes/No/Cancel confirmation, then signature setup and payable
     * collection. Any failure releases every lock held by control_obj and returns false.
     */
    private boolean prePrintSetup
	()
    {
        boolean ret_val = true;
        // A new Control is made per print attempt; verifyCheckNumbers reads through it with
        // locking, and printAllChecks later releases those locks.
        control_obj = new Control(true);
        control_obj.setSessionId(getSessionID());

        boolean valid_checks = verifyCheckNumbers(true);
        if ( valid_checks )
        { valid_checks = verifyCheckNumbers(false); }
        if ( ! valid_checks )
        { ret_val = false; }
        if ( ret_val && ! checkValidCurrency() )
        { ret_val = false; }
        if ( ret_val )
        {
            String msg = "Ready to print checks?";
            int ans = EclipseOptionPane.showYesNoCancelDialog("print_confirm", this, msg);
            ret_val = ( ans == EclipseOptionPane.YES_OPTION );
        }
        if ( ret_val )
        {
            checkSignaturePrinting();
            getPayableIDs(false);
            // A null payables_to_cut after getPayableIDs counts as failure, so nothing is printed
            // and the locks are released.
            ret_val = payables_to_cut != null;
        }
        if ( ! ret_val )
        { control_obj.releaseAllLocks(false); }
        return ret_val;
    }

    /**
     * Required fields are checked first, and a cancelled PDF dialog stops before the sort dialog
     * is shown.
     */
    private void previewIt
	()
    {
    	if ( checkRequiredFields() )
    	{ if( getPayablesPDFLoc())
    	  { runReport(getSortSelection()); }
    	}
    }

    /**
     * Prints each collected payable in turn, gathering document IDs to print as one job and
     * delivering check-file batches of at most max_batch. It then handles any undelivered batch,
     * releases locks and calls accessSignatureFile.
     */
    private void printAllChecks
	()
    {
        EDynArray forms_defaults = Tools.readControlRecord("ECLIPSE.FORMS.DEFAULTS");
        int max_batch = 1;
        // The batch size comes from attribute 7 of ECLIPSE.FORMS.DEFAULTS; a non-numeric value
        // falls back to 1.
        try
        { max_batch = Integer.parseInt(forms_defaults.get(7).toString()); }
        catch (NumberFormatException nfe)
        { max_batch = 1; }
        EDynArray doc_ids = new EDynArray();
        int check_count = payables_to_cut.dcount();
        int this_batch = 0;
        // The loop also ends as soon as abort_print is set, leaving later payables unprinted.
        for ( int i=1; i<=check_count && ! abort_print; i++ )
        {
            this_batch++;
            String payables = payables_to_cut.toString(i);
            String ret_id = printSingleCheck(payables);
            String doc_id = "";      // doc id, if any
            String eff_id = "";      // check file id, if any
            // printSingleCheck may return "DOC_ID#" or "EFF_ID#" followed by an ID; the
            // seven-character prefix is stripped, and any other result leaves both IDs empty.
            if ( ret_id.length() > 0 )
            {
                if ( ret_id.startsWith("DOC_ID#") )
                { doc_id = ret_id.substring(7); }
                else if ( ret_id.startsWith("EFF_ID#") )
                { eff_id = ret_id.substring(7); }
            }
            // The counter grows only over consecutive results that carry a check-file ID; any
            // other result resets it. With max_batch 3 and three such results in a row, the third
            // triggers printBatchChecks and the count restarts at 0.
            if ( eff_id.equals("") )
            { this_batch = 0; }

            if ( doc_id.length() > 0 )
            {
                // A document ID of "ERROR" sets abort_print, so the loop ends after this payable.
                if ( doc_id.equals("ERROR") )
                { abort_print = true; }
                else
                { doc_ids.set(-1,doc_id); }
            }
            if ( this_batch >= max_batch && ! eff_id.equals("") )
            {
                printBatchChecks(eff_id, isPrintingSignature());
                this_batch = 0;
            }
        }

        // Check to see if there is any leftover batch to print.
        String file_id = getEclipseFormsFile();
        control_obj.releaseAllLocks(false);

        // All collected documents go out as one job on the PAYABLE.CHECK form, with the documents
        // deleted after printing.
        if ( doc_ids.dcount() > 0 )
        {
            ReportPrintJob print_job = new ReportPrintJob(doc_ids);
            print_job.setForm("PAYABLE.CHECK");
            print_job.setPrinterLocation(Common.getField(60));
            print_job.setCopies(1);
            print_job.setPageLength(0);
            print_job.setSuppressFF("1");
            print_job.setDeleteDocument("1");
            print_job.setForBatch(true);
            print_job.print(null);
        }
        if ( ! file_id.equals("") )
        { printBatchChecks(file_id, isPrintingSignature()); }
        accessSignatureFile(false, true);
    }

    /**
     * Calls CHECK.DELIVER with the signature flag ("1" or "0") in argument 2 and the file ID in
     * argument 4; the subroutine returns a document ID in argument 4. A non-empty ID is printed on
     * the PAYABLE.CHECK form and the stored forms file is cleared. Failures are shown and logged
     * instead of thrown, so the caller carries on.
     */
    private void printBatchChecks
	( String file_id, Boolean printSignature )
    {
        String doc_id = "";
        EclipseSubroutine subr = new EclipseSubroutine("CHECK.DELIVER",5);
        subr.setArg(2,printSignature.booleanValue() ? "1" : "0");
        subr.setArg(3,false);
        subr.setArg(4,file_id);
        try
        {
            subr.call();
            doc_id = subr.getArg(4);
            if ( ! doc_id.equals("") )
            {
                ReportPrintJob print_job = new ReportPrintJob(doc_id);
                print_job.setForm("PAYABLE.CHECK");
                print_job.setPrinterLocation(Common.getField(60));
                print_job.setCopies(1);
                print_job.setPageLength(0);
                print_job.setSuppressFF("1");
                print_job.setDeleteDocument("1");
                print_job.setForBatch(true);
                print_job.print(null);
                setEclipseFormsFile("");
            }
        }
        catch (Exception e)
        {
            String msg = "Error encountered while calling CHECK.DELIVER.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Printing runs with the session held; the window closes only when setup succeeded and all
     * checks were sent. If holdSession throws, nothing else runs and the error is shown and
     * logged.
     */
    private void printIt
	()
    {
        if ( checkRequiredFields() )
        {
            try
            {
                holdSession();
                if ( prePrintSetup() )
                {
                    printAllChecks();
                    closeWindow();
                }
                releaseSession();
            }
            catch ( SessionException e )
            {
                String msg = "Unable to reserve session while calling printIt().";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
        }
    }

    private void refreshCheckNumbers
	()
    {
        // Both the paper and EFT originals are refreshed, since a new account has its own pair of
        // control records.
        orig_check_num = displayNextCheckNumber(true, false);
        eft_orig_check_num = displayNextCheckNumber(false, false);
    }

    /**
     * Sends the screen's values to CD.REP.CHECK.PREVIEW by argument position and leaves argument 6
     * for the returned document ID. With PDF output on, argument 6 holds two values: the report in
     * value 1 and the PDF document in value 2. The PDF goes either to screen or to REPORT-TO-PDF,
     * and the report opens in a viewer only when its ID is non-empty.
     */
    protected void runReport
	( String sort_by )
    {
        try
        {
            EclipseSubroutine sbr = new EclipseSubroutine("CD.REP.CHECK.PREVIEW",15);
            sbr.setArg(0,payon_start_date.getID());
            sbr.setArg(1,payon_end_date.getID());
            sbr.setArg(2,payables_branch_input.getID());
            sbr.setArg(3,bank_account.getID());
            sbr.setArg(4,paper_check_number.getID());
            sbr.setArg(5,sort_by);
            sbr.setArg(7,sel_crit);
            sbr.setArg(8,eft_check_number.getID());
            sbr.setArg(9,eft_vendor.getID());
            sbr.setArg(10,check_posting_date.getID());
            sbr.setArg(11,getZeroDollarChecksOption());
            sbr.setArg(12,genPayPdf);
            sbr.setArg(13,payPdfLocation);
            sbr.setArg(14,payPdfToScreen);

            sbr.call();
            String doc_id = sbr.getArg(6);
            if ( genPayPdf ) {
            	EDynArray docIds = new EDynArray(doc_id);
            	String pdfDocId = docIds.toString(1,2);
            	doc_id =  docIds.toString(1,1);
            	ReportPrintJob printjob = new ReportPrintJob(pdfDocId); 
            	if ( payPdfToScreen ) {
            		printjob.setPrinterID("$DFG$");
            	}
            	else {
            		printjob.setPrinterID("REPORT-TO-PDF");
            	}
            	printjob.setDeleteDocument("1");
            	printjob.setDuplex("0");
            	printjob.setForm("DOCIMG");
            	printjob.print(this);
            }
            if ( doc_id != null && doc_id.length() > 0 )
            {
                ReportViewer rv = new ReportViewer(doc_id, true);
                EclipseWindowController.createWindow(this, rv);
            }
        }
        catch (SessionException e)
        {
            String msg = "Error encountered while calling CD.REP.CHECK.PREVIEW.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    
    /**
     * With more than one selected branch the dialog is built from the branch list; otherwise from
     * the single branch and the last PDF location. Cancel returns false and keeps the previous PDF
     * settings; any other result stores the three settings that runReport sends.
     */
    private boolean getPayablesPDFLoc(){
    	EDynArray pbr = getPayableBranches();
    	int brCount = pbr.dcount(1);
    	PayablesPdfDialog ppd;
    	if ( brCount > 1 ){
    		ppd = new PayablesPdfDialog(pbr);
    	}
    	else {
    		ppd =  new PayablesPdfDialog(pbr.toString(1), payPdfLocation);
    	}
    	
    	EclipseWindowController.showDialog(this, ppd, true);
    	if ( ppd.getResult() == PayablesPdfDialog.CANCEL ){
    		return false;
    	}
    	else {
    		genPayPdf = ppd.getGenPdf();
    		payPdfLocation = ppd.getPdfPath();
    		payPdfToScreen= ppd.getPdfToScreen();
    	}
    	return true;
    }
    	

    /**
     * Opens the additional selection dialog on the current criteria and, when it returns "1",
     * replaces sel_crit with the result.
     */
    private void showSelectionCriteria
	()
    {
        String title = "Print Checks Selection Criteria";
        AdditionalReportSelection ars = new AdditionalReportSelection(title,"Y",sel_crit);
        String ret_val = EclipseWindowController.showDialog(this,ars,true);
        if ( ret_val == "1" )
        {
            sel_crit = new EDynArray(ars.getSelectionCriteria());
            // Drop the RCUR prompt entries from the selection criteria
            EDynArray promptList = new EDynArray(sel_crit.get(1,1)).raise(2);
            int pos = Tools.locate("RCUR", promptList, 1);
            if (pos > 0){
                // That position is removed from values 1 to 7 of attribute 1, so each of the seven
                // parts of the RCUR entry goes.
                for (int i=0; i<7; i++){
                    sel_crit.remove(1,i+1,pos);
                }
            }
        }
    }

    /**
     * Reads NEXT.CHK.NO: or NEXT.EFT.CHK.NO: plus the account with a lock, treating a missing
     * record as "1". If that differs from the number captured earlier, it releases locks, tells
     * the user, reloads the number and returns false. Otherwise a typed number differing from the
     * original is written back: original 1005 and typed 1010 make the record 1010.
     */
    private boolean verifyCheckNumbers
	( boolean paper_check )
    {
        String prefix = paper_check ? "NEXT.CHK.NO:" : "NEXT.EFT.CHK.NO:";
        String ctrl_id = prefix + bank_account.getID();
        String cur_check = "1";
        EDynArray cur_check_arr = new EDynArray();
        int status = control_obj.readRecord(ctrl_id,null,cur_check_arr,true);
        if ( status == 0 )
        { cur_check = cur_check_arr.toString(1); }
        String orig_check = paper_check ? orig_check_num : eft_orig_check_num;
        if ( ! orig_check.equals(cur_check) )
        {
            control_obj.releaseAllLocks(true);
            EclipseOptionPane.showErrorMessage("chk_num_change_err",this, "Check number was changed by another user.");
            getNextCheckNumber(paper_check);
            return false;
        }
        String check_no = paper_check ? paper_check_number.getID() : eft_check_number.getID();
        if ( ! check_no.equals(orig_check) )
        { control_obj.writeRecord(ctrl_id,null,new EDynArray(check_no),false,false); }
        return true;
    }

    /**
     * Created in prePrintSetup for each print attempt and used until printAllChecks releases its
     * locks.
     */
    private Control control_obj;
    private EDynArray sel_crit = new EDynArray();
    protected DateInput payon_end_date;
    protected DateInput payon_start_date;
    protected BranchInputField payables_branch_input;
    protected InputField eft_vendor;
    /**
     * The control-record numbers captured when the account was chosen or reloaded;
     * verifyCheckNumbers compares them to spot a change by another user.
     */
    private String orig_check_num;
    private String eft_orig_check_num;
    /**
     * PDF settings from the last accepted PDF dialog; they persist between previews, so the
     * single-branch dialog starts at the previous location.
     */
    private boolean genPayPdf = false;
    private boolean payPdfToScreen = false;
    private String payPdfLocation = "";

    private static final String CLASS_NAME = APPrintChecks.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
