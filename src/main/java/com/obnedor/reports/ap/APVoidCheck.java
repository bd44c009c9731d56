/*
 * Screen for voiding or reversing one vendor check or a series of checks in a bank account, and
 * for recording a check's reconciled date. Entering a check number calls VOID.CHECK.GET. The reply
 * fills the read-only fields, stores the check's oid, and narrows Void/Reverse to a single choice
 * by comparing the check's date with the GL close date. The Void buttons run verifyInputs, then
 * the inherited voidPayments, and clear the form on success. On close, a changed reconciled date
 * can be saved through JAVA.SAVE.REC.DATE, which uses the stored oid.
 */
package com.obnedor.reports.ap;

import com.obnedor.Authorization;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.YNValidation;
import com.obnedor.orderentry.ViewGL;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class APVoidCheck extends VoidVendorPayment {

    public APVoidCheck()
    {
        super("Void Check");
    }

    public void layoutComponents()
    {
        setLayout(new BorderLayout());                
        
        add(initFields(), BorderLayout.NORTH);
        add(initButtons(), BorderLayout.SOUTH);
        
        // Alt+backquote opens the GL view for the loaded check, but only once display() has set a
        // non-empty oid.
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, KeyEvent.ALT_MASK);
        
        EAction view_action = new EAction(this) {
            public void runAction(ActionEvent e) {
                if (oid != null && !oid.equals("")) {
                    ViewGL view = new ViewGL(oid);
                    EclipseWindowController.showDialog(APVoidCheck.this,view, true);
                } //end if
            }};
        
        KeyStroke close_stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12,0);
        
        EAction close_action = new EAction(this) {
            public void runAction(ActionEvent e) {
                closeWindow();
            }};
        
        //register with the action map
        ActionMap amap = getActionMap();
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes both keys work while focus is in any field
        // inside this panel.
        InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        amap.put("GLViewing", view_action);
        imap.put(stroke, "GLViewing");
        
        amap.put("Exit", close_action);
        imap.put(close_stroke, "Exit");        
        
    } //end layoutComponents()

    private JPanel initButtons(){
        EButton void_button =  new EButton("VoidCheck","Void Check",'V',this);
        EButton void_series =  new EButton("VoidSeries","Void Series",'S',this);
        EButton close_button = new EButton("Close","Close",'C',this);                
        
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        
        p.add(void_button);
        p.add(void_series);
        p.add(close_button);
        
        return p;   
    } //end initButtons()

    private JPanel initFields()
    {
        check_field = new InputField("Check",null,CHECK_NUM_LENGTH,true);
        check_field.setPreferredWidth(CHECK_NUM_LENGTH);
        check_field.addInputChangeListener(this);
        
        bank_field = new InputField("Bank",BankValidation(),-1,false);            
        bank_field.addInputChangeListener(this);
        
        reuse_field = new InputField("Reuse", new com.obnedor.inputs.YNValidation(),-1,true);
        reuse_field.setValue("","No"); //Default to "No"
        reuse_field.addInputChangeListener(this);
        
        // Starts with Void and Reverse both allowed; display() replaces this list with a single
        // choice once a check is loaded.
        void_reverse_field = new InputField("Void",new DataValidation(",Void,Reverse"),-1,true);        
        
        reconciled_date = new DateInput("ReconcileDate");        
        reconciled_date.addInputChangeListener(this);
        
        vendor_field = new InputField("Vendor",null,-1,true);        
        
        branch_field = new BranchInputField("Branch", 15, true, true);
                
        check_amount = new NumberInput("CheckAmount",2,0,true);
        
        check_date = new DateInput("CheckDate");
        
        // These four fields are output only, and only display() fills them from the check record.
        check_date.setEditable(false);
        check_amount.setEditable(false);
        branch_field.setEditable(false);
        vendor_field.setEditable(false);
        
        InputPanel p = new InputPanel();
        p.add("Bank Account",bank_field);
        p.add("Check #",check_field);
        p.add("Reuse Check #",reuse_field);               
        p.add("Void/Reverse",void_reverse_field);
        p.add("Reconciled Date",reconciled_date);        
        p.add(new JSeparator(JSeparator.HORIZONTAL));
        p.add("Vendor Name",vendor_field);
        p.add("Check Date",check_date);
        p.add("Branch",branch_field);
        p.add("Check Amount",check_amount);
        
        return p;
    } //end initFields()
    
    /**
     * Validates the bank account as soon as the window opens, before the user reaches the check
     * number.
     */
    public void frameOpened(EclipseFrameEvent e)
    {
        bank_field.doValidation(true, true, true);
    } //end frameOpened()
    
    private void display()
    {
        // Arguments 0 and 1 carry the check number and bank; argument 4 returns the check record
        // whose attributes 1 to 12 are read below.
        EclipseSubroutine sub = new EclipseSubroutine("VOID.CHECK.GET",5);
        sub.setArg(0,check_field.getID());
        sub.setArg(1,bank_field.getID());
        
        try {
            sub.call();
            EDynArray data = new EDynArray(sub.getArg(4));                                    
            
            
            // Both dates are compared as integers, so they must be plain numeric day values. An
            // empty check date skips the comparison. Any other non-numeric value throws here and is
            // swallowed by the catch below, so nothing else gets filled in.
            String gl_GlobalDate = GLAuto.getGLCloseDate('D');
            String gl_Date = data.get(12).toString();
            
            if (gl_Date.equals("")) {
               // No check was found; the handling below rejects it.
            } else if (Integer.parseInt(gl_Date) <= Integer.parseInt(gl_GlobalDate)) {
               void_reverse_field.setValidation(new DataValidation(",Reverse"));
               void_reverse_field.setValue("Reverse"); //Default to Reversal.
            } else {
               void_reverse_field.setValidation(new DataValidation(",Void"));
               void_reverse_field.setValue("Void"); //Default to Void.
               
            }
                       
            // True only when vendor, check date, branch and amount are all empty.
            boolean noCheckData = (data.toString(4).equals("") && data.toString(5).equals("")
                        && data.toString(6).equals("") && data.toString(7).equals(""));
            
            // The already-voided message in attribute 10 takes precedence over the authorization
            // message in attribute 11; when only noCheckData holds, the field is cleared with no
            // message.
            if (noCheckData || (!data.toString(10).equals("")) || (!data.toString(11).equals(""))) {
                if (!data.toString(10).equals("")) {
                    EclipseOptionPane.showErrorMessage("AlreadyVoid",this,check_field.getDisplayString() + " has already been " + data.toString(10));
                } else if(!data.toString(11).equals("")){
                    EclipseOptionPane.showErrorMessage("NotAuthroized",this,data.toString(11));
                } //end if                
                check_field.setValue("");
                check_field.requestFocus();
            } else { 
                // Kept for the GL view shortcut and for saving the reconciled date on close.
                oid = data.toString(2);
                
                check_field.setValue(data.get(1));
                reconciled_date.setID(data.toString(3));
                vendor_field.setValue(data.toString(4));
                check_date.setID(data.toString(5));
                branch_field.setValue(data.toString(6));
                check_amount.setValue(data.toString(7));                
            } //end if
            
        } catch (Exception ex)    {
            ex.printStackTrace();
        } //end try/catch
    } //end display()

    /**
     * A check number change triggers the lookup, a bank change clears the form, and a reconciled
     * date change flags a save prompt on close. Choosing Yes for reuse asks for CD.REUSE.CHECK.NO
     * authorization, and an empty reply sets reuse back to No.
     */
    public void inputValueChanged(InputChangeEvent e)
    {
        if (e.getSource().equals(check_field)) display();        
        else if(e.getSource().equals(bank_field)) clearFields();
        else if(e.getSource().equals(reconciled_date)) rec_date_changed = true;
        else if(e.getSource().equals(reuse_field) && reuse_field.getDisplayString().equalsIgnoreCase("Yes")){
            String authPrompt = "Not Authorized to Reuse a Check Number.";
            String authKey = "CD.REUSE.CHECK.NO";
            String ok = Authorization.getAuthorization(this,authPrompt,authKey,0);
            if("".equals(ok)) reuse_field.setValue("","No");
        } //end if
    } //end inputValueChanged

    public void actionPerformed(ActionEvent e)
    {
        if(e.getActionCommand().equals("Close")) closeWindow();
        else if(e.getActionCommand().equals("Void Check")) {            
            if (verifyInputs(false)) {
                // A single void passes an empty end check; the series branch passes echeck, which
                // only verifyInputs(true) sets, so it must run first.
                if(voidPayments(bank_field.getID(),check_field.getID(),"",void_reverse_field.getID(),reuse_field.getID(),false)){
                    clearFields();
                } //end if                
            }        
        } else if(e.getActionCommand().equals("Void Series")) {
            if (verifyInputs(true)) {
                if(voidPayments(bank_field.getID(),check_field.getID(),echeck,void_reverse_field.getID(),reuse_field.getID(),false)){
                    clearFields();
                } //end if                
                
            }
        }
    } //end actionPerformed()
    
    /**
     * Returns false at the first failed step: missing bank, missing check number, a cancelled or
     * blank end number for a series, a No at the confirmation, or a No at the reuse-with-reversal
     * warning.
     */
    protected boolean verifyInputs(boolean series)
    {
        if(bank_field.getID().toString().equals("")) {
            EclipseOptionPane.showErrorMessage("BankAcctPrompt", this,"Please enter a bank account.");
            bank_field.requestFocus();
            return false;
        } //end if
        
        if(check_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("CheckNumPrompt", this,"Please enter a check number.");
            check_field.requestFocus();
            return false;
        } //end if
       
        String msg = "Are you sure you want to void check # " + check_field.getID() + "?";
        if (series) {
            EDynArray end = EclipseOptionPane.showInputDialog("EndCheckNumPrompt",this,"Please enter ending check #",CHECK_NUM_LENGTH);
            // A cancelled dialog or a blank first value ends the series request without a
            // confirmation.
            if ((end == null) || end.toString(1,1,1).equals("")) {
                return false;
            } //end if
            // For example, start 1001 and end 1010 give "void check # 1001 to 1010?".
            msg = "Are you sure you want to void check # " + check_field.getID() + " to " + end.toString(1,1,1) + "?";
            echeck = end.toString(1,1,1);
        } //end if

        int go = EclipseOptionPane.showConfirmDialog("VoidVerf",this,msg,getTitle(),EclipseOptionPane.YES_NO_OPTION);
        
        if(go != EclipseOptionPane.YES_OPTION) return false;
        // Reusing a check number together with a reversal needs a second Yes; answering No still
        // cancels the void.
        if (Tools.uniBoolean(reuse_field.getID()) && void_reverse_field.getID().equals("Reverse")) {
            int op = EclipseOptionPane.showConfirmDialog("ReuseReversalError",this,"Can not reuse check number with reversal. Do you want to continue?",getTitle(),EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION) return false;             
        }
        return true;
    } //end verifyInputs()
    
    /**
     * Bank account and reuse setting are left as they are, as are oid and rec_date_changed.
     */
    protected void clearFields() { 
        check_date.setValue("");
        check_amount.setValue("");
        branch_field.setValue("");                
        vendor_field.setValue("");
        check_field.setValue("");
        reconciled_date.setValue("");
        void_reverse_field.setValue("");
    } //end clearFields()        

    /**
     * Always returns true, so closing is never blocked; a failed save is only logged. The prompt
     * appears only after a reconciled date edit, with a reconciled date, check, bank and oid all
     * present.
     */
    public boolean windowCloseAllowed()
    {
       if (rec_date_changed && !reconciled_date.getID().equals("") && !check_field.getID().equals("") 
               && !bank_field.getID().equals("") && (oid != null)) {
           int op = EclipseOptionPane.showConfirmDialog("SaveReconciledDatePrompt",this,"Do you want to save the reconciled date?",getTitle(),EclipseOptionPane.YES_NO_OPTION);
           if (op == EclipseOptionPane.YES_OPTION) {
               // For example, bank 01 and check 1234 give the key 01~1234.
               String check_id = bank_field.getID() + "~" + check_field.getID();
               EclipseSubroutine sub = new EclipseSubroutine("JAVA.SAVE.REC.DATE",3);
               sub.setArg(0, check_id);
               sub.setArg(1, oid);
               sub.setArg(2, reconciled_date.getID());
               try {
                   sub.call();
               } catch (Exception ex) {
                   LOGGER.error("Failed to complete call to subroutine JAVA.SAVE.REC.DATE.", ex);
               }
           }
       }
       return true;
    } //end windowCloseAllowed()
    
    private InputField bank_field,check_field,reuse_field,void_reverse_field;
    private DateInput reconciled_date,check_date;
    private InputField vendor_field;
    private BranchInputField branch_field;
    private NumberInput check_amount;
    /**
     * Set by any reconciled date edit; nothing in this class sets it back to false.
     */
    private boolean rec_date_changed;
    /**
     * oid is attribute 2 of the loaded check; echeck is the last check number of a series.
     */
    private String oid, echeck;
    
    private static final Logger LOGGER = Logger.getLogger(APVoidCheck.class);
    /**
     * Used as both the check number field length and the length of the end-check input.
     */
    private final int CHECK_NUM_LENGTH = 15;
    
} //end APVoidCheck
