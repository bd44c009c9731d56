/*
 * A cash box reconciliation screen. Choosing a branch and payment date calls the host subroutine
 * AR.CASHBOX.GET.DATA, which loads the G/L balance and the per-branch deposit defaults. The user
 * then enters the journal total and the cash, check and credit card amounts, and every relevant
 * change recomputes the deposit totals and the over/short figure. Saving validates the form,
 * creates one or more miscellaneous cash receipts according to the deposit mode in the defaults,
 * and can queue a report. The three defaults arrays and CashboxGL are filled only by updateData,
 * and verifyData, doUpdate and createMiscCashReceipt read them. The changed and new_item flags
 * decide whether closing or moving to the next item needs a save.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMinimizablePane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.PhantomExecute;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/** Cash Box Reconciliation and Deposit
 */
public class CashboxReconciliationDeposit extends ContentPane implements InputChangeListener
{
    // The constructor does not actually need to do anything.  The window is set up in initConetent
    public CashboxReconciliationDeposit()
    {
    }
    /**
     * Delegates with new_item false and empty batch and amount, so closing an untouched screen
     * needs no save.
     */
    public CashboxReconciliationDeposit(String init_cid, boolean view_only)
    {
        this(init_cid, view_only, false, "", "");
    }
    // All creation paths should get routed through here.
    public CashboxReconciliationDeposit(String init_cid, boolean view_only, boolean new_item, String batch_id, String amt)
    {
        // view_only is only stored here and is applied in frameOpened once the frame exists;
        // new_item makes closeOK save or prompt even when nothing was edited.
        this.view_only = view_only;
        this.new_item = new_item;
    }
    /**
     * Builds the window in two grid columns. The form from createCenter takes all spare space at
     * gridx 0. The worksheet sits at gridx 1 with weightx 0, so it keeps its preferred width,
     * anchored top-right and stretched only horizontally. This screen listens to the worksheet so
     * its amount flows into cashDeposit.
     */
    public void initContent()
    {
        cashboxWorksheet = new CashReconciliationWorksheet(EclipseMinimizablePane.Direction.LEFT, "");
        cashboxWorksheet.addInputChangeListener(this);
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx  = 1.0;
        gc.weighty = 1.0;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets = new Insets(0, 0,0,0);
        setLayout(new GridBagLayout());
        add(createCenter(),gc);
        gc.gridx = 1;
        gc.weightx = 0.0;
        gc.weighty = .5;
        gc.anchor = GridBagConstraints.NORTHEAST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        add(cashboxWorksheet, gc);
        setTitle("Cash Box Reconciliation and Deposit");
        // The pattern's two integer digits are lowered to one and the fraction cap is raised to
        // 18. A grouping size of 0 stops group separators, and the decimal point is always shown,
        // so 1234.5 formats as "1234.50" and 7 as "7.00".
        numberConverter = new DecimalFormat ("#,#00.00#");
        numberConverter.setMinimumIntegerDigits(1);
        numberConverter.setMaximumFractionDigits(18);
        numberConverter.setGroupingSize(0);
        numberConverter.setDecimalSeparatorAlwaysShown(true);
    }
    /**
     * Lays out the form on a GridBagLayout. Column 0 holds labels, column 1 the plus or equals
     * glyphs, and columns 2 and 3 the value fields, with bank or account notes in column 4. The
     * editable inputs go through addViewOnlyComponent, while the four computed totals are made
     * non-editable instead.
     */
    protected Component createCenter()
    {
        batch = new InputField("Batch",null,12,true);
        batch.setPreferredWidth(12);
        addViewOnlyComponent(batch);
        batch.addInputChangeListener(this);

        branch = new BranchInputField("Branch", 5, false, false, true);
        addViewOnlyComponent(branch);
        branch.addInputChangeListener(this);

        payment_date = new DateInput("PaymentDate",true);
        // Nulls are refused because verifyData, updateData and the receipts all rely on a payment
        // date.
        payment_date.setNullsAllowed(false);
        payment_date.addInputChangeListener(this);
        payment_date.setPreferredWidth(8);
        // Setting today's date happens after the listener is attached.
        payment_date.setDate(new Date());
        addViewOnlyComponent(payment_date);

        comment = new InputField("Comment",null,-1,true);
        addViewOnlyComponent(comment);
        comment.addInputChangeListener(this);
        // Stays disabled until updateData finds a blank comment in the control record.
        comment.setEnabled(false);

        // These four labels start empty and get their text in updateData: the bank each amount is
        // deposited to, and the G/L account for over/short.
        cashDepositComment = new ELabel("cashDepositComment","");
        cashDepositComment.setLabelItalics(true);
        cashDepositComment.setLabelBold(true);
        cashDepositComment.setForeground(new Color(154, 145, 95));

        checksDepositComment = new ELabel("checksDepositComment","");
        checksDepositComment.setLabelItalics(true);
        checksDepositComment.setLabelBold(true);
        checksDepositComment.setForeground(new Color(154, 145, 95));

        ccProcessedComment = new ELabel("ccProcessedComment","");
        ccProcessedComment.setLabelItalics(true);
        ccProcessedComment.setLabelBold(true);
        ccProcessedComment.setForeground(new Color(154, 145, 95));

        overShortPostingComment = new ELabel("overShortPostingComment","");
        overShortPostingComment.setLabelItalics(true);
        overShortPostingComment.setLabelBold(true);
        overShortPostingComment.setForeground(new Color(154, 145, 95));
        

        // Each amount field takes two decimals and allows negatives. Its value is read back as a
        // long by recalculateTotals, verifyData and doUpdate.
        journalTotal = new NumberInput("journalTotal",2,2,true);
        journalTotal.setNegativesAllowed(true);
        journalTotal.addInputChangeListener(this);
        addViewOnlyComponent(journalTotal);

        cashDeposit = new NumberInput("cashDeposit",2,2,true);
        cashDeposit.setNegativesAllowed(true);
        cashDeposit.addInputChangeListener(this);
        addViewOnlyComponent(cashDeposit);

        checksDeposit = new NumberInput("checksDeposit",2,2,true);
        checksDeposit.setNegativesAllowed(true);
        checksDeposit.addInputChangeListener(this);
        addViewOnlyComponent(checksDeposit);

        ccProcessed = new NumberInput("ccProcessed",2,2,true);
        ccProcessed.setNegativesAllowed(true);
        ccProcessed.addInputChangeListener(this);
        addViewOnlyComponent(ccProcessed);

        // Hidden until updateData finds more than one check bank, at which point it becomes a
        // chooser for createMiscCashReceipt.
        checksBankSelect = new InputField("checksBanksField",null,-1,false);
        checksBankSelect.setVisible(false);
        //..Put the bank combo box in panel
        GridBagConstraints gcb = Tools.createConstraints(  );
        gcb.anchor = GridBagConstraints.CENTER;
        gcb.fill = GridBagConstraints.HORIZONTAL;
        gcb.insets = new Insets( 0,0, 0, 0 );
        // Packs the checks note and the bank chooser into one cell, so the chooser appears beside
        // the note when shown.
        JPanel checkDepositBankPanel  = new JPanel( new GridBagLayout(  ));
        gcb.weightx   = 0.1;
        checkDepositBankPanel.add( checksDepositComment, gcb );
        gcb.weightx = 1;
        gcb.gridx++;
        checkDepositBankPanel.add( checksBankSelect, gcb );

        // Filled from the subroutine result in updateData; shown for reference and never used in
        // the totals.
        GLBalance = new NumberInput("GLBalance",2,2,true);
        GLBalance.setNegativesAllowed(true);
        GLBalance.setEditable( false );

        // This field and the two after it are derived only by recalculateTotals.
        totalCashboxDeposit = new NumberInput("totalCashboxDeposit",2,2,true);
        totalCashboxDeposit.setNegativesAllowed(true);
        totalCashboxDeposit.setEditable( false );

        totalCashboxPayments = new NumberInput("totalCashboxPayments",2,2,true);
        totalCashboxPayments.setNegativesAllowed(true);
        totalCashboxPayments.setEditable( false );

        overShortPosting = new NumberInput("overShortPosting",2,2,true);
        overShortPosting.setNegativesAllowed(true);
        overShortPosting.setEditable( false );

        JLabel checksPlusLabel = new JLabel("+");
        JLabel depositEqualLabel = new JLabel("=");
        JLabel ccPlusLabel = new JLabel("+");
        JLabel paymentsEqualLabel = new JLabel("=");

        // Header rows (branch, batch, payment date, comment), then the G/L and journal totals,
        // the deposit section, the credit card section and the over/short posting.
        JPanel p = new JPanel(new GridBagLayout());
        // These base constraints are mutated row by row below, so each row must reset any value
        // the previous row changed, such as gridwidth, anchor, fill and insets.
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx   = 0.5;
        gc.weighty = 1;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets = new Insets(0, 5, 0, 5);

        // The header row uses six columns (x 0 to 5) as label and field pairs for branch, batch
        // and payment date.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = .5;
        p.add(new JLabel("Branch"),gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(branch,gc);

        gc.gridx++;
        gc.weightx = 0.5;
        p.add(new JLabel("Batch #"),gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(batch,gc);

        gc.gridx++;
        gc.weightx = 0.5;
        p.add(new JLabel("Payment Date"),gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(payment_date,gc);

        gc.gridx = 0;
        gc.weightx = 0.5;
        gc.gridy++;
        gc.insets = new Insets(5, 5, 0, 5);

        p.add(new JLabel("Comment"),gc);
        gc.gridx++;
        gc.weightx = 1;
        // Spans five columns so the comment lines up with the end of the six-column header row.
        gc.gridwidth = 5;
        p.add(comment, gc);
        gc.weighty = 1;
        // The 20-pixel top inset opens a gap before each new section; the next row goes back to 0.
        gc.insets = new Insets(20,5,0,5);
        gc.gridwidth = 2;
        gc.gridx = 0;
        gc.weightx = 1;
        gc.gridy++;
        p.add(new JLabel("Cash Box G/L Balance"),gc);
        gc.gridx+=2;
        gc.weightx = .5;
        p.add(GLBalance,gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 1;
        gc.insets = new Insets(0,5,0,5);
        p.add(new JLabel("Cash Box Journal Total"),gc);
        gc.gridx+=2;
        gc.weightx = .5;
        p.add(journalTotal,gc);

        //Cash Box Deposit
        gc.gridx = 0;
        // gridy is bumped twice, leaving one row index empty; GridBagLayout gives an empty row no
        // height, so the visible gap comes from the inset.
        gc.gridy++;
        gc.insets = new Insets(20,5,0,5);

        gc.gridy++;
        gc.weightx = 1;
        p.add(new JLabel("Cash to Deposit"),gc);
        gc.gridx+=2;
        gc.weightx = 1;
        p.add(cashDeposit,gc);
        gc.gridx+=2;
        gc.weightx = 1;
        p.add(cashDepositComment,gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 1;
        gc.insets = new Insets(0,5,0,5);
        p.add(new JLabel("Checks to Deposit"),gc);
        gc.gridx++;
        gc.weightx = .1;
        gc.gridwidth =1;
        // The operator glyph is anchored east with no fill, so it sits right next to the value
        // field it qualifies.
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.NONE;
        p.add(checksPlusLabel,gc);
        gc.gridx++;
        gc.anchor = GridBagConstraints.CENTER;
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridwidth = 2;
        p.add(checksDeposit,gc);
        gc.gridx+=2;
        gc.weightx = 1;
        // The checks row puts the note-plus-chooser panel in the note column instead of a plain
        // label.
        p.add(checkDepositBankPanel,gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 1;
        p.add(new JLabel("Total Cash Drawer Deposit"),gc);
        gc.gridx++;
        gc.weightx = .1;
        gc.gridwidth =1;
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.NONE;
        p.add(depositEqualLabel,gc);
        gc.gridx++;
        gc.anchor = GridBagConstraints.CENTER;
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridwidth = 2;
        p.add(totalCashboxDeposit,gc);

        //Credit Cards

        gc.gridx = 0;
        gc.gridy++;
        gc.insets = new Insets(20,5,0,5);

        gc.gridy++;
        gc.weightx = 1;
        p.add(new JLabel("Credit Cards Processed"),gc);
        gc.gridx++;
        gc.weightx = .1;
        gc.gridwidth =1;
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.NONE;
        p.add(ccPlusLabel,gc);
        gc.gridx++;
        gc.anchor = GridBagConstraints.CENTER;
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridwidth = 2;
        p.add(ccProcessed,gc);

        gc.gridx += 2;
        gc.weightx = 1;
        p.add(ccProcessedComment,gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 1;
        gc.insets = new Insets(0,5,0,5);
        p.add(new JLabel("Total Cash Box Payments"),gc);
        gc.gridx++;
        gc.weightx = .1;
        gc.gridwidth =1;
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.NONE;
        p.add(paymentsEqualLabel,gc);
        gc.gridx++;
        gc.anchor = GridBagConstraints.CENTER;
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridwidth = 2;
        p.add(totalCashboxPayments,gc);

        //Over/Short
        gc.gridx = 0;
        gc.gridy++;
        gc.insets = new Insets(20,5,0,5);

        gc.gridy++;
        gc.weightx = 1;
        p.add(new JLabel("Over/Short Posting"),gc);
        gc.gridx+=2;
        gc.weightx = 1;
        p.add(overShortPosting,gc);

        gc.gridx+=2;
        gc.weightx = 1;
        p.add(overShortPostingComment,gc);
        return p;
    }
    
    /**
     * Applies the stored view-only flag once the frame has opened.
     */
    public void frameOpened(EclipseFrameEvent e)
    {
        setViewOnly(view_only);
    }
    
    public boolean hasExternalMenus() { return true; }
    
    /**
     * Builds one File menu with Next Item, Save, a separator and Exit. Each item reaches
     * actionPerformed by its command text, so renaming an item breaks its action.
     */
    public java.awt.Component[] getExternalMenus()
    {
        EMenu menus[] = new EMenu[1];
        
        menus[0] = new EMenu("File", 'F', this, this);
        
        menus[0].addItem("Next Item", KeyEvent.VK_N, KeyEvent.VK_PERIOD, this, true, false);
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, false);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        
        return menus;
    }
    /**
     * Worksheet events copy the worksheet's new ID and display into cashDeposit, then fall through
     * to the last branch and mark the screen changed. A branch change always reloads the defaults.
     * A date change reloads them only if the date passes validGLDate, which otherwise reverts the
     * field and leaves changed untouched. Only comment and batch edits skip the recalculation,
     * since they feed no total.
     */
    public void inputValueChanged(InputChangeEvent e)
    {  
        if (e.getSource() instanceof CashReconciliationWorksheet)
        {
            cashDeposit.setID(e.getNewID());
            cashDeposit.setDisplayString(e.getNewDisplayString());
        }
        if( e.getSource().equals( branch ) )
        {
            updateData();
            changed = true;
        }
        else if( e.getSource().equals( payment_date ))
        {
            if( validGLDate( payment_date, e ))
            {
                updateData();
                changed = true;
            }
        }
        else
        {
            changed = true;  
        }  
        if( !e.getSource().equals( comment ) && !e.getSource().equals( batch ))
        {
            recalculateTotals();
        }
    }
    /**
     * Returns true when the current entry may be dropped. An unedited, non-new entry passes at
     * once. A save request runs doUpdate without asking. Otherwise the user is prompted: YES saves
     * and passes only if doUpdate succeeds, NO discards, and any other answer keeps the entry.
     */
    private boolean closeOK( boolean from_save, boolean from_exit )
    {
        boolean closeWindow = false;
        if( !changed && !new_item )
        {
            closeWindow = true;
        }
        else
        {
            if( from_save )
            {
                closeWindow = doUpdate( false, from_exit );
            }
            else
            {
                int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
                // 6 = save, 1 = discard
                if (op == EclipseOptionPane.YES_OPTION)
                {
                    if (doUpdate(false, from_exit))
                        closeWindow = true;
                } 
                else if ( op == EclipseOptionPane.NO_OPTION )
                {
                    closeWindow = true;
                }
            }
        }
        return closeWindow;
    }

    /**
     * Prompts to save before the window closes; a failed save or a cancelled prompt keeps the
     * window open.
     */
    public boolean windowCloseAllowed()
    {
        boolean windowClose = true;
        if( !closeOK( false, true ))
        {
            windowClose = false;
        }
        return windowClose;
    }

    /**
     * Needs a branch, a payment date and a non-zero sum of cash, checks and credit cards. For
     * example, a cash amount of 500 with checks of -500 sums to 0 and is rejected. It then checks
     * that each deposit branch it needs is configured, and asks for confirmation of any over/short
     * posting.
     */
    protected boolean verifyData()
    {
        long cashToDeposit = cashDeposit.getLongValue();
        long checksToDeposit = checksDeposit.getLongValue();
        long ccToDeposit = ccProcessed.getLongValue();
        // The defaults arrays read below are set only by updateData, so a branch and date must
        // have loaded them first.
        if( !branch.getID().equals("") && !payment_date.getID().equals("") && (cashToDeposit + checksToDeposit + ccToDeposit != 0))
        {
            //Check that all the deposit branches are setup
            String combineDeposit = CashBranchDefaults.get(8,1).toString();
            String cashDepositBranch = CashBranchDefaults.get(2).raiseString(1);
            if( cashDepositBranch.equals(""))
            {
                String err = "Cannot create Miscellaneous Cash Receipt. Cash 'Deposit branch' is not configured \n"+
                        "in 'Cash Box Reconciliation Defaults' control record for branch "+branch.getID();
                EclipseOptionPane.showErrorMessage("depositBranchErr", this, err);
                return false; 
            }
            // Mode "3" deposits checks with cash and "All" deposits everything with cash, so only
            // the other modes need their own checks deposit branch. This is checked even when the
            // checks amount is zero.
            if(( combineDeposit.equals("3")== false ) && ( combineDeposit.equals("All") == false ))
            {
                String checksDepositBranch = ChecksBranchDefaults.get(2).raiseString(1);
                if( checksDepositBranch.equals(""))
                {
                    String err = "Cannot create Miscellaneous Cash Receipt. Checks 'Deposit branch' is not configured \n"+
                            " in 'Cash Box Reconciliation Defaults' control record for branch "+branch.getID();
                    EclipseOptionPane.showErrorMessage("depositBranchErr", this, err);
                    return false; 
                }
            }
            // Likewise, credit cards need their own deposit branch unless mode "1" or "All"
            // combines them with cash.
            if((combineDeposit.equals("1") == false) && (combineDeposit.equals("All")==false ))
            {
                String ccDepositBranch = CCBranchDefaults.get(2).raiseString(1);
                if( ccDepositBranch.equals(""))
                {
                    String err = "Cannot create Miscellaneous Cash Receipt. Credit Card 'Deposit branch' is not configured \n"+
                            " in 'Cash Box Reconciliation Defaults' control record for branch "+branch.getID();
                    EclipseOptionPane.showErrorMessage("depositBranchErr", this, err);
                    return false; 
                }
            }
            // The confirmation names the G/L account from value 2 of the cash defaults' field 5,
            // the same field whose text updateData shows as the write-off account.
            long OSAmount = overShortPosting.getLongValue();
            if( OSAmount != 0 )
            {
                EDynArray init_gl_account = CashBranchDefaults.get(5);
                int op = EclipseOptionPane.showConfirmDialog("osAmtDialog", this, "Over/Short amount of $ "+Tools.oconvMR(OSAmount, 2)+
                        " will be posted to the "+init_gl_account.get(1,2) + " G/L Account\n"+
                        "Do you want to continue?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
                // 1 = the user declined
                if (op == EclipseOptionPane.NO_OPTION )
                {
                    return false;
                }
            }
            return true;
        }
        else
        {
            // Exactly one message is shown, for the first problem in this order: branch, payment
            // date, then amounts. Focus moves to that field.
            String err = "";
            if( branch.getID().equals(""))
            {
                branch.requestFocus();
                err = "Branch is a required field.";
            }
            else if( payment_date.getID().equals(""))
            {
                payment_date.requestFocus();
                err = "Payment Date is a required field.";
            }
            else if( cashToDeposit + checksToDeposit + ccToDeposit == 0 )
            {
                cashDeposit.requestFocus();
                err = "Cash or checks to deposit or Credit Cards Processed are required";
            }
            EclipseOptionPane.showErrorMessage("input_err", this, err);
        }
        return false;
    }

    /*doUpdate
    * Creates the misc cash receipt records
    */
    private boolean doUpdate( boolean canceled, boolean from_exit )
    {
        boolean niceData = verifyData();
        if( !niceData )
        {
            return false;
        }
        try
        {
            String branchID = branch.getID();
            long journalTotalAmt = journalTotal.getLongValue();
            long cashToDeposit = cashDeposit.getLongValue();
            long checksToDeposit = checksDeposit.getLongValue();
            long ccToDeposit = ccProcessed.getLongValue();
            long totalDeposit = totalCashboxDeposit.getLongValue();
            long overShortPost = overShortPosting.getLongValue();

            String combinedID = "";
            String cashID = "";
            String checksID = "";
            String ccID = "";
            String combinedText = "";
            String combineDeposit = CashBranchDefaults.get(8,1).toString();
            // totalDeposit is cash plus checks as computed by recalculateTotals, which is why mode
            // "3" uses it as the combined amount.
            if( combineDeposit.equals("3"))
            {
                combinedText = "(Cash + Checks)";
                long cashboxAmt = journalTotalAmt - ccToDeposit;
                combinedID = createMiscCashReceipt( branchID, totalDeposit, cashboxAmt, overShortPost, CashBranchDefaults );
                if( ccToDeposit != 0 )
                {
                    ccID = createMiscCashReceipt(branchID, ccToDeposit, ccToDeposit, 0, CCBranchDefaults );
                }
            }
            else if( combineDeposit.equals("1"))
            {
                combinedText = "(Cash + Credit Cards)";
                long cashboxAmt = journalTotalAmt - checksToDeposit;
                combinedID = createMiscCashReceipt( branchID, cashToDeposit + ccToDeposit, cashboxAmt, overShortPost, CashBranchDefaults );
                if( checksToDeposit != 0 )
                {
                    checksID = createMiscCashReceipt(branchID, checksToDeposit, checksToDeposit, 0, ChecksBranchDefaults );
                }
            }
            else if( combineDeposit.equals( "All"))
            {
                combinedText = "(Cash + Checks + Credit Cards)";
                combinedID = createMiscCashReceipt( branchID, cashToDeposit + checksToDeposit + ccToDeposit, journalTotalAmt, overShortPost, CashBranchDefaults );
            }
            else if( combineDeposit.equals("0"))
            {
                // The cash receipt is also created when only an over/short exists, because the
                // posting rides on the cash receipt.
                if( cashToDeposit != 0 || overShortPost != 0 )
                {
                    long cashboxAmt = journalTotalAmt - ccToDeposit - checksToDeposit;
                    cashID = createMiscCashReceipt(branchID, cashToDeposit, cashboxAmt, overShortPost, CashBranchDefaults );
                }
                if( checksToDeposit != 0 )
                {
                    checksID = createMiscCashReceipt(branchID, checksToDeposit, checksToDeposit, 0, ChecksBranchDefaults );
                }
                if( ccToDeposit != 0 )
                {
                    ccID = createMiscCashReceipt(branchID, ccToDeposit, ccToDeposit, 0, CCBranchDefaults );
                }
            }
            else
            {
                // An unrecognised mode stops here, before any receipt is created.
                EclipseOptionPane.showErrorMessage("depositModeErr", this, "Cannot create Miscellaneous Cash Receipt. Deposit mode is not configured \n"+
                        "in 'Cash Box Reconciliation Defaults' control record for branch "+branchID);
                return false;
            }
            // Only modes "3", "1", "All" and "0" reach this point.
            String cashReceiptsString = "";
            // createMiscCashReceipt returns an empty ID when creation fails, so only receipts that
            // were made are listed. If none were made, no dialog or report appears and doUpdate
            // still returns true.
            if( !combinedID.equals(""))
            {
                cashReceiptsString = "\nCombined "+combinedText + ": "+combinedID;
            }
            if( !cashID.equals(""))
            {
                cashReceiptsString = cashReceiptsString + "\nCash: " + cashID;
            }
            if( !checksID.equals(""))
            {
                cashReceiptsString = cashReceiptsString + "\nChecks: " + checksID;
            }
            if( !ccID.equals(""))
            {
                cashReceiptsString = cashReceiptsString + "\nCredit Cards: " + ccID;
            }
            if(! cashReceiptsString.equals(""))
            {
                int response = EclipseOptionPane.showConfirmDialog("cashReceiptID", this, "The following Miscellaneous Cash Receipts were created:" +
                        "\n"+cashReceiptsString+"\n\nWould you like to send a report to the hold file?",
                        "Cash Receipts Created Sucessfully", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
                // 6 = the user accepted
                if (response == EclipseOptionPane.YES_OPTION)
                {
                    // Prepare the data for the report
                    EDynArray cashboxData = new EDynArray();            
                    // The order of these twelve appends fixes each value's position in the first
                    // report parameter.
                    cashboxData.append(branchID);
                    cashboxData.append(batch.getDisplayString());
                    cashboxData.append(payment_date.getDisplayString());
                    cashboxData.append(comment.getDisplayString());
                    cashboxData.append(GLBalance.getDisplayString());
                    cashboxData.append(journalTotal.getDisplayString());
                    cashboxData.append(cashDeposit.getDisplayString());
                    cashboxData.append(checksDeposit.getDisplayString());
                    cashboxData.append(totalCashboxDeposit.getDisplayString());
                    cashboxData.append(ccProcessed.getDisplayString());
                    cashboxData.append(totalCashboxPayments.getDisplayString());
                    cashboxData.append(overShortPosting.getDisplayString());

                    EDynArray worksheetAmts = new EDynArray();
                    worksheetAmts.append(Tools.lower(cashboxWorksheet.getCurrencyData()));
                    worksheetAmts.append(cashboxWorksheet.getTotalCounted());
                    worksheetAmts.append(cashboxWorksheet.getBeginningCash());
                    worksheetAmts.append(cashboxWorksheet.getAmountToDeposit());
                    EDynArray receiptIDs = new EDynArray();
                    // Depending on what is combined for deposit, use the combined ID
                    if ( !combinedID.equals("") )
                    {
                        cashID = combinedID;
                        // Fields that are part of the combined deposit use the
                        // misc cash id of the combined deposit
                        if( combineDeposit.equals("All"))
                        {
                            ccID = combinedID;
                            checksID = combinedID;
                        }
                        else if( combineDeposit.equals("3"))
                        {
                            checksID = combinedID;                            
                        }
                        else if( combineDeposit.equals("1"))
                        {
                            ccID = combinedID;
                        }
                    }
                    // The slot order here is cash, credit cards, then checks, which differs from
                    // the on-screen order used in cashboxData.
                    receiptIDs.append(cashID);
                    receiptIDs.append(ccID);
                    receiptIDs.append(checksID);


                    EDynArray parameters = new EDynArray();
                    parameters.set(1, Tools.lower(cashboxData,1));
                    parameters.set(2, Tools.lower(worksheetAmts));
                    parameters.set(3, Tools.lower(receiptIDs));
                    // Queues the host report AR.CASHBOX.PRINT.REPORT with the three parameter
                    // groups built above.
                    PhantomExecute.startReport (this, 3, "Cash Box Reconciliation and Deposit Report", "AR.CASHBOX.PRINT.REPORT", parameters, null, "" );   
                }
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds one miscellaneous cash receipt from a defaults array. Field 2 gives the deposit
     * branch, field 3 the bank, field 4 the comment and field 5 the over/short G/L account. Row 1
     * of the table credits the cash box G/L from updateData with CreditAmount. Row 2 posts
     * OSAmount to the over/short account only when it is non-zero. Returns the new receipt ID, or
     * an empty string after logging and showing a failure.
     */
    private String createMiscCashReceipt( String branchID, long CRAmount, long CreditAmount, long OSAmount, EDynArray branchesDefaultData)
    {
        String depositBranch = branchesDefaultData.get(2).raiseString(1);
        String init_bank;
        // With more than one bank listed, the bank comes from the checks chooser, whichever
        // defaults array was passed in.
        if( branchesDefaultData.raise(3,1,2).dcount() >1 )
        {
            init_bank = checksBankSelect.getValue().lowerString(1);
        }
        else
        {
            init_bank = branchesDefaultData.get(3, 1).toString();
        }
        String init_comment = branchesDefaultData.get(4, 1).toString();
        EDynArray init_gl_account = branchesDefaultData.get(5).lower(1);
        String init_batch = batch.getDisplayString();
        String init_payDate = payment_date.getID();
        String cashReceiptID = "";
        // An empty control-record comment falls back to the screen comment, which updateData
        // enables exactly when some default comment is blank.
        if( init_comment.equals(""))
        {
            init_comment = comment.getDisplayString();
        }

        EDynArray tableData = new EDynArray();
        tableData.set(1,1,branchID);
        tableData.set(1,2,CashboxGL.lower(1));
        tableData.set(1,4,CreditAmount);
        if( OSAmount != 0 )
        {
            tableData.set(2,1,branchID);
            tableData.set(2,2,init_gl_account);
            tableData.set(2,4,OSAmount);
        }
        MiscellaneousCashReceipts cashReceipts = new MiscellaneousCashReceipts(init_batch,depositBranch,init_bank, init_comment, init_payDate, Long.toString(CRAmount), tableData);
        try
        {
            cashReceiptID = cashReceipts.createCashReceiptSilently();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String msg = "Error encountered while calling JAVA.CR.MISC.UPD.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        
        return cashReceiptID;
    }


    /*  ************************************************
	                   ACTION PERFORMED
	************************************************ */

    public void actionPerformed(ActionEvent e)
    {
        // Both Save and Next Item go through nextItem. Save saves without prompting, while Next
        // Item prompts only if there is something to save.
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Save"))
        {
            nextItem( true );
        }
        else if (cmd.equals("Next Item"))
        {
            nextItem( false );
        }
    }
    /**
     * The screen is cleared only after closeOK allows the current entry to be dropped.
     */
    protected void nextItem( boolean from_save )
    {
        if( closeOK( from_save, false ))
        {
            resetScreen();
        }
    }

    /**
     * Clears the worksheet and fields, sets today's date again, and resets the flags so the blank
     * screen counts as unchanged. The chooser is hidden until updateData shows it again.
     */
    private void resetScreen()
    {
        cashboxWorksheet.clear();
        clearAllFields();
        payment_date.setDate(new Date());
        view_only   = false;
        new_item = false;
        changed  = false;
        checksBankSelect.setVisible(false);
    }

    /**
     * Calls AR.CASHBOX.GET.DATA with the branch in argument 0 and the date in argument 1. The
     * results come back in argument 2 (G/L balance), argument 3 (credit card, cash box and check
     * defaults) and argument 4 (cash box G/L in field 1). The method then configures the
     * worksheet, the bank and account notes, the check bank chooser and the comment field. A
     * SessionException is logged and shown, leaving earlier values in place.
     */
    private void updateData()
    {
        EclipseSubroutine subr = new EclipseSubroutine("AR.CASHBOX.GET.DATA", 5);
        subr.setArg(0, branch.getID());
        subr.setArg(1, payment_date.getID());

        try
        {
            subr.call();
            String balance= subr.getArg(2);
            GLBalance.setValue(balance);

            // Cash Box Reconciliation Defaults
            // CREDIT.CARDS, CASHBOX, CHECK
            EDynArray branchDefaults = new EDynArray(subr.getArg(3));
            CCBranchDefaults = branchDefaults.get(1).raise(2);
            CashBranchDefaults = branchDefaults.get(2).raise(2);
            ChecksBranchDefaults = branchDefaults.get(3).raise(2);
            // Missing setup only triggers a warning here; verifyData and doUpdate refuse the save
            // later.
            if( !validateIfSetup(CashBranchDefaults))
            {
                EclipseOptionPane.showErrorMessage("Message Warning for non setup Branches", this,"Branch " +branch.getDisplayString() +" has not been setup correctly in Cash Box Reconciliation Default.");
            }
            EDynArray addInfo = new EDynArray(subr.getArg(4));
            CashboxGL = addInfo.get(1);

            // Field 6 gives the worksheet's beginning cash and field 7 whether its cash field is
            // restricted.
            String beginCash = CashBranchDefaults.toString(6,1);
            cashboxWorksheet.setBeginCash(beginCash);
            boolean restrict = CashBranchDefaults.toBoolean(7,1);
            cashboxWorksheet.restrictCashField(restrict);
            String combineDeposit = CashBranchDefaults.get(8,1).toString();
            String cashBank = CashBranchDefaults.toString(3,2);
            String ccBank;
            // In modes "1" and "All" cards are deposited with cash, so the card note shows the
            // cash bank.
            if((combineDeposit.equals("1") == false) && (combineDeposit.equals("All")==false ))
            {
                ccBank = CCBranchDefaults.toString(3,2);
            }
            else
            {
                ccBank = CashBranchDefaults.toString(3,2);
            }
            String osAccount = CashBranchDefaults.toString(5,2);
            if( !cashBank.equals(""))
            {
                cashDepositComment.setText( "Deposit to "+cashBank);
            }
            else
            {
                cashDepositComment.setText( "Bank not found in Cash Box control record");
            }
            EDynArray checkBank;
            // In modes "3" and "All" checks are deposited with cash, so the cash bank list is
            // offered.
            if(( combineDeposit.equals("3")== false ) && ( combineDeposit.equals("All") == false ))
            {
                 checkBank = ChecksBranchDefaults.get(3);
            }
            else
            {
                checkBank = CashBranchDefaults.get(3);

            }
            // Hidden first so that a branch with a single bank does not keep the chooser left over
            // from the previous branch.
            checksBankSelect.setVisible(false);
            checkBank = checkBank.raise(1);
            if( checkBank.dcount()<= 0 )
            {
                checksDepositComment.setText( "Bank not found in Cash Box control record");
            }
            else
            {
                String depositCmt = "Deposit to ";
                // After raising, value 1 holds the bank IDs and value 2 their display names, and
                // the two are paired into the chooser's validation.
                EDynArray banks_ids = checkBank.get(1);
                EDynArray banks_disp = checkBank.get(2);
                // With several banks the note stays "Deposit to " and the chooser supplies the
                // name; with one bank the name is appended to the note.
                if( banks_disp.dcount(1) > 1 )
                {
                    DataValidation newBankVal = new DataValidation(banks_ids,banks_disp);
                    checksBankSelect.setValidation(newBankVal);

                    checksBankSelect.setVisible(true);
                }
                else
                {
                    depositCmt = depositCmt+( banks_disp.toString(1));
                }
                checksDepositComment.setText( depositCmt);
            }
            if( !ccBank.equals(""))
            {
                ccProcessedComment.setText("Deposit to "+ccBank);
            }
            else
            {
                ccProcessedComment.setText( "Bank not found in Cash Box control record");
            }
            if( !osAccount.equals(""))
            {
                overShortPostingComment.setText("Write off to "+ osAccount);
            }
            else
            {
                overShortPostingComment.setText( "G/L Account not found in Cash Box control record");
            }
            String cashCmt = CashBranchDefaults.toString(4,1);
            String checksCmt;
            if(( combineDeposit.equals("3")== false ) && ( combineDeposit.equals("All") == false ))
            {
                 checksCmt = ChecksBranchDefaults.toString(4,1);
            }
            else
            {
                checksCmt = cashCmt;
            }
            String ccCmt;
            if((combineDeposit.equals("1") == false) && (combineDeposit.equals("All")==false ))
            {
                ccCmt = CCBranchDefaults.toString(4,1);
            }
            else
            {
                ccCmt = cashCmt;
            }
            String defaultComment = "Misc Cash Receipt uses comments entered in the Cash Box Reconciliation Defaults control record";
            //If any are empty, let the user enter a comment
            if( cashCmt.equals("") || checksCmt.equals("") || ccCmt.equals("") )
            {
                // Only the placeholder text is cleared, so anything the user typed is kept.
                if( comment.getValue().toString(1).equals(defaultComment))
                {
                    comment.setValue("");
                }
                comment.setEnabled(true);
            }
            else   //All comments come from the control record
            {
                // When every default comment is set, the field shows a fixed explanation and is
                // locked.
                comment.setValue(defaultComment);
                comment.setEnabled(false);
            }            
        }
        catch (SessionException e)
        {
            String msg = "Error getting data from AR.CASHBOX.GET.DATA";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    /**
     * Requires value 1 of fields 2, 3, 5 and 8 to be non-empty. These are the deposit branch,
     * bank, over/short G/L account and deposit mode that the receipts need.
     */
    private boolean validateIfSetup(EDynArray cashBranchDefaults)
    {
        boolean ok = true;
        if( cashBranchDefaults.toString(2,1).equals("")|| cashBranchDefaults.toString(3,1).equals("") ||
            cashBranchDefaults.toString(5,1).equals("")|| cashBranchDefaults.toString(8,1).equals("") )
        {
            ok = false;
        }
        return ok;        
    }
    /**
     * Total deposit is cash plus checks, total payments adds credit cards, and over/short is
     * payments minus the journal total. For example, cash 600, checks 300 and cards 120 give 900
     * and 1020; a journal of 1000 yields +20, and a journal of 1050 yields -30.
     */
    private void recalculateTotals()
    {
        long cashToDeposit = cashDeposit.getLongValue();
        long checksToDeposit = checksDeposit.getLongValue();
        long totalCashboxDepositAmt = cashToDeposit + checksToDeposit;
        totalCashboxDeposit.setValue(Long.toString(totalCashboxDepositAmt));

        long ccProcessedAmt = ccProcessed.getLongValue();
        long totalCashboxPaymentsAmt = totalCashboxDepositAmt + ccProcessedAmt;
        totalCashboxPayments.setValue(Long.toString(totalCashboxPaymentsAmt));

        long journalTotalAmt = journalTotal.getLongValue();
        long osPostAmt = totalCashboxPaymentsAmt - journalTotalAmt;
        overShortPosting.setValue(Long.toString(osPostAmt));
    }

    /**
     * Asks GLAuto.checkGLPost whether the new date may post. If not, it shows an error and
     * restores the previous ID. The focus request goes through a one-shot 100 ms Swing timer, so
     * it runs after the current event handling ends. The false result makes the caller skip the
     * reload and the changed flag.
     */
    private boolean validGLDate(DateInput field, InputChangeEvent evt)
    {
        boolean validDate = true;
        if( !GLAuto.checkGLPost( evt.getNewID(), 'C' ))
        {
            EclipseOptionPane.showErrorMessage("close_dt_err", field.getContentPane(), "Date is in a closed G/L period.");
            field.setID(evt.getOldID());
            Timer t = new Timer( 100, new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    field.requestFocus();
                }
            } );
            t.setRepeats( false );
            t.start();
            validDate = false;
        }
        return validDate;
    }

    // Private Constants
    private static final String CLASS_NAME = CashboxReconciliationDeposit.class.getName();
    private static final Logger LOGGER     = Logger.getLogger(CLASS_NAME);
    
    // Private vars
    CashReconciliationWorksheet cashboxWorksheet;
    private InputField batch;
    private InputField comment;
    private InputField checksBankSelect;
    private NumberInput journalTotal;
    private NumberInput cashDeposit;
    private NumberInput checksDeposit;
    private NumberInput ccProcessed;
    private NumberInput GLBalance;
    private NumberInput totalCashboxDeposit;
    private NumberInput totalCashboxPayments;
    private NumberInput overShortPosting;
    private ELabel cashDepositComment;
    private ELabel checksDepositComment;
    private ELabel ccProcessedComment;
    private ELabel overShortPostingComment;
    private DateInput payment_date;
    private BranchInputField branch;
    /**
     * Set only by the constructor and cleared by resetScreen; it makes closeOK save or prompt even
     * when nothing was edited.
     */
    private boolean new_item;
    /**
     * Set by input changes and cleared by resetScreen; read by closeOK.
     */
    private boolean changed;
    /**
     * Cash box G/L from argument 4 of the subroutine; createMiscCashReceipt credits it on every
     * receipt.
     */
    private EDynArray CashboxGL;
    private DecimalFormat numberConverter;
    /**
     * This field and the next two are set together in updateData from argument 3 of the
     * subroutine. Each has deposit branch, bank, comment, G/L account and, for the cash array,
     * deposit mode in fields 2 to 8.
     */
    private EDynArray CCBranchDefaults;
    private EDynArray CashBranchDefaults;
    private EDynArray ChecksBranchDefaults;

}
