/*
 * Screen for voiding or reversing an electronic payment found by batch number or payment number
 * within a bank account. Entering either key clears the other and calls VOID.WF.GET, which fills a
 * read-only table of matching payments and sets the oid used by the GL view shortcut. On Submit,
 * verifyInputs confirms the request and rejects a selected row already marked void. The payment is
 * then sent to JAVA.WF.VOID.CHECK, which may return a question. A Yes resubmits it with ok_togo
 * set, and may switch the request to a reversal first. A successful submit clears the table and
 * the key fields.
 */
package com.obnedor.reports.ap;

import com.obnedor.Authorization;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.YNValidation;
import com.obnedor.orderentry.ViewGL;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class APVoidWellsFargoPayment extends VoidVendorPayment{

    public APVoidWellsFargoPayment()
    {
        super("Void Wells Fargo Payment");
    }//End Constructor

    @Override
    public void layoutComponents()
    {
        setLayout(new BorderLayout());

        add(initFields(), BorderLayout.CENTER);
        add(initButtons(), BorderLayout.SOUTH);

        // Alt+backquote opens the GL view only after a lookup has set a non-empty oid; F12 closes
        // the window.
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, KeyEvent.ALT_MASK);

        EAction view_action = new EAction(this) {
            @Override
            public void runAction(ActionEvent e) {
                if (oid != null && !oid.equals("")) {
                    ViewGL view = new ViewGL(oid);
                    EclipseWindowController.showDialog(APVoidWellsFargoPayment.this,view, true);
                } //end if
            }};

            KeyStroke close_stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12,0);

            EAction close_action = new EAction(this) {
                @Override
                public void runAction(ActionEvent e) {
                    closeWindow();
                }};

                //register with the action map
                ActionMap amap = getActionMap();
                InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                amap.put("GLViewing", view_action);
                imap.put(stroke, "GLViewing");

                amap.put("Exit", close_action);
                imap.put(close_stroke, "Exit");

    } //end layoutComponents()

    private JPanel initButtons(){
        EButton void_button =  new EButton("VoidCCPayment","Submit",'V',this);
        EButton close_button = new EButton("Close","Close",'C',this);

        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));

        p.add(void_button);
        p.add(close_button);

        return p;
    } //end initButtons()

    private JPanel initFields()
    {
        pay_num_field = new InputField("Payment#",null,15,true);
        pay_num_field.setPreferredWidth(15);
        pay_num_field.addInputChangeListener(this);

        batch_number_field = new InputField("batchNumber",null,-1,true);
        batch_number_field.addInputChangeListener(this);

        // Blank, Void or Reverse, built from the VOID and REVERSE constants that are also used for
        // setting the value.
        void_reverse_field = new InputField("Void",new DataValidation("," + VOID + "," + REVERSE),-1,true);
        bank_field = new InputField("Bank", BankValidation(), -1, true);
        bank_field.addInputChangeListener(this);
        
        reuse_field = new InputField("Reuse", new com.obnedor.inputs.YNValidation(),-1,true);
        reuse_field.addInputChangeListener(this);
        reuse_field.setValue("","No"); //Default to "No"        
        
        // Column 5 (Information) is searched for VOID in verifyInputs; column 8 holds the Check ID
        // that is split on "~".
        EclipseTableColumn cols[] = new EclipseTableColumn[9];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Vendor Name",false,15);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Payment #",false, 5);
        cols[2] = TableColumnFactory.createDateColumn("Payment Date",false);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Branch", false, 5);
        cols[4] = TableColumnFactory.createNumberColumn("Payment Amount",2,0, false,10);
        cols[5] = TableColumnFactory.createReadOnlyColumn("Information", true,10);
        cols[6] = TableColumnFactory.createDateColumn("Reconciled Date",false,10);
        cols[7] = TableColumnFactory.createReadOnlyColumn("Branch Message", false, 10);
        cols[8] = TableColumnFactory.createReadOnlyColumn("Check ID", false, 5);
        
        TableView views[] = new TableView[1];
        // The only view shows columns 0 to 6, so Branch Message and Check ID are hidden but still
        // read by index.
        views[0] = new TableView("Check View",new int[] {0, 1, 2, 3, 4, 5, 6});
        
        DefaultViewManager view = new DefaultViewManager(cols, views, this);
        // User-defined views are turned off, so the single fixed view is the only layout.
        view.setUDViewsUnavailable(true);
        
        wfData = new EclipseTable(view,false,true);
        
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        // Each row puts a label with weightx 0 beside a field with weightx 1, so only the fields
        // widen; gridy++ starts the next row.
        gc.weightx = 0;
        gc.gridy = 0;
        gc.gridx = GridBagConstraints.RELATIVE;
        gc.weighty = 0.0;
        p.add(new ELabel("batchNum","Batch Number"),gc);
        gc.weightx = 1.0;
        p.add(batch_number_field,gc);
        gc.gridy++;
        gc.weightx = 0;
        p.add(new ELabel("bankAcct","Bank Account"),gc);
        gc.weightx = 1.0;
        p.add(bank_field,gc);
        gc.gridy++;
        gc.weightx = 0;
        p.add(new ELabel("checkNum","Payment #"),gc);
        gc.weightx = 1.0;
        p.add(pay_num_field,gc);
        gc.gridy++;
        gc.weightx = 0;
        p.add(new ELabel("voidReverse","Void/Reverse"),gc);
        gc.weightx = 1.0;
        p.add(void_reverse_field,gc);
        gc.gridy++;
        // The separator and the table span both the label and field columns.
        gc.gridwidth = 2;
        p.add(new JSeparator(JSeparator.HORIZONTAL),gc);
        gc.gridy++;
        // Only the table row has weighty 1.0 and fill BOTH, so it takes the extra height of the
        // window.
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        p.add(wfData.getScrollContainer(),gc);
        gc.gridy++;
        // Returns to one column and horizontal fill for the reuse row below the table.
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        p.add(new ELabel("reuseCheck","Reuse Check #"),gc);
        gc.weightx = 1.0;
        p.add(reuse_field,gc);
        
        return p;
    } //end initFields()
    
    /**
     * Builds a list of the enabled entries in the PAYMENTS.TYPE.WELLS.FARGO control record, packed
     * densely from 1. The loop checks positions 1 to ct of attribute 3. For example, with ct of 4
     * positions 1 to 4 are checked.
     */
    protected EDynArray createCCTypesValidation()
    {
        EDynArray cc_array = new EDynArray();
        EDynArray ctrlRec = new EDynArray();            
        ctrlRec = Tools.readControlRecord("PAYMENTS.TYPE.WELLS.FARGO");
        int ct = ctrlRec.dcount(3);
        int inCT = 1;
        for(int x = 1;x <= ct;x++) {
            //Only enabled entries are valid
            if (Tools.uniBoolean(ctrlRec.get(4,x))) {
                // For example, with three entries whose flags read true, false, true, entries 1
                // and 3 land at positions 1 and 2.
                cc_array.set(1, inCT, ctrlRec.get(3,x));
                inCT++;
            } //end if
        }//end for
        return cc_array;
    } //createCCTypesValidation()

    private void display() {
        // Batch and payment numbers are sent in upper case; argument 4 returns an error text and
        // argument 3 the table rows.
        EclipseSubroutine sub = new EclipseSubroutine("VOID.WF.GET",5);
        sub.setArg(0, batch_number_field.getID().toUpperCase());
        sub.setArg(1,bank_field.getID());
        sub.setArg(2,pay_num_field.getID().toUpperCase());
        try {
            sub.call();
            String errMsg = Tools.uniString(sub.getArg(4));
            // A non-empty error empties the table instead of showing partial data.
            if(!errMsg.isEmpty()) {
                EclipseOptionPane.showErrorMessage("ErrorGettingVoid",this,"Error getting checks information: " + errMsg);
                wfData.setData(new EDynArray());
            } else {
            EDynArray data = new EDynArray(sub.getArg(3));
            oid = data.toString(2);
            wfData.setData(data);
            // After a successful lookup the request defaults to Void; the backend may still turn
            // it into a reversal in voidPayments.
            void_reverse_field.setValue(VOID);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            EclipseOptionPane.showErrorMessage("ErrorGettingVoid",this,"Error getting checks information: " + ex.getMessage());
            wfData.setData(new EDynArray());
            oid = "";
        }
    } //end display()

    @Override
    public void inputValueChanged(InputChangeEvent e)
    {
        // Entering one key clears the other, so each lookup is by batch or by payment number,
        // never by both.
        if(e.getSource().equals(pay_num_field)){ batch_number_field.setValue("", ""); display();}
        else if(e.getSource().equals(batch_number_field)){ pay_num_field.setValue("", ""); display();}
        else if(e.getSource().equals(bank_field)) clearFields();
        else if(e.getSource().equals(reuse_field) && reuse_field.getDisplayString().equalsIgnoreCase("Yes")){
            String authPrompt = "Not Authorized to Reuse a Check Number.";
            String authKey = "CD.REUSE.CHECK.NO";
            String ok = Authorization.getAuthorization(this,authPrompt,authKey,0);
            if("".equals(ok)) reuse_field.setValue("","No");
        } //end if
    } //end inputValueChanged

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(e.getActionCommand().equals("Close")) closeWindow();
        else if(e.getActionCommand().equals("Submit")) {
            if (verifyInputs()) {
                String batch_num = batch_number_field.getID().toUpperCase();
                String check_num = pay_num_field.getID().toUpperCase();
                boolean isDisbursement = false;  // Set to true when the payment being voided is a disbursement.
                // For example, D123 counts as a disbursement, while 123 does not.
                if (!check_num.isEmpty() && check_num.charAt(0) == 'D' ) { // A leading D identifies disbursements
                isDisbursement = true;
                }

                if (batch_num.isEmpty() && !isDisbursement) {
                //Take the check number from the selected row's Check ID, the part after the "~"
                    int selRow = wfData.getSelectedRow();
                    // With no row selected, the first row's Check ID is used; for a Check ID of
                    // A~1001, field 2 gives 1001.
                    if (selRow < 0) selRow = 0;
                    check_num = wfData.getIDValueAt(selRow, CHECK_ID_COL);
                    check_num = Tools.field(check_num, "~", 2);
                }
                
                // The first submission always passes ok_togo as false, so the backend can return a
                // question before it acts.
                if (voidPayments(batch_num,check_num,void_reverse_field.getID(),false,reuse_field.getID(),bank_field.getID())){
                    clearFields();
                }
            } //end if
        } //end if/else
    } //end actionPerformed()

    /**
     * Calls JAVA.WF.VOID.CHECK. An error in argument 6 stops with false. An empty prompt in
     * argument 7 means done. Otherwise the user is asked, and a yes resubmits with ok_togo set to
     * true. The result of the resubmission is ignored, so a yes always returns true. An exception
     * returns false.
     */
    private boolean voidPayments(String batch_num,String check_id,String void_reverse, boolean ok_togo,String reuse_flag,String bank_id)
    {
        boolean reversePrompt = false;
        // Arguments 0 to 5 are inputs; argument 6 returns an error text and argument 7 an optional
        // question.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.WF.VOID.CHECK",8);
        sub.setArg(0, batch_num);
        sub.setArg(1, check_id);
        sub.setArg(2, bank_id);
        sub.setArg(3, void_reverse);
        sub.setArg(4, ok_togo);
        sub.setArg(5, reuse_flag);
        try {
            sub.call();
            String err_msg = sub.getArg(6);
            if (!err_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("JavaAPVoidCheck",this,err_msg);
                return false;
            } //end if
            EDynArray prompt_msg = new EDynArray(sub.getArg(7).toString());
            if(prompt_msg.toString().equals("")) return true;
            // A true first attribute marks the question as a request to reverse instead of void;
            // it is removed so only the message text is shown.
            if(prompt_msg.get(1).toBoolean()) {
                prompt_msg.delete(1);
                reversePrompt = true;
                prompt_msg = getPromptMsg(prompt_msg);
            } //end if
            int op = EclipseOptionPane.showConfirmDialog("JavaAPVoidCheckYesNo", this, prompt_msg,
                getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op == EclipseOptionPane.YES_OPTION) {
                if(reversePrompt){
                    // The field is changed first and then read back, so the resubmission sends the
                    // field's ID for REVERSE, not the original request.
                    void_reverse_field.setValue(REVERSE);
                    void_reverse = void_reverse_field.getID();
                } //end if
                voidPayments(batch_num, check_id, void_reverse, true, reuse_flag,bank_id);
                return true;
            } else return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        } //end try/catch
        return false;
    }//end voidPayments()

    private EDynArray getPromptMsg(EDynArray prompt_msg){
        if(prompt_msg.dcount(1) > 1)
        {
            EDynArray tmp = new EDynArray();
            for(int i = 1;i <= prompt_msg.dcount();i++){
                String msg = prompt_msg.get(i).toString();
                msg = msg.replace('\u00FD', ' ');
                tmp.set(i,msg);
            }
            return tmp;
        }else return prompt_msg;
    } //end getPromptMsg()

    /**
     * Requires at least one of batch or payment number, rejects a selected or first row already
     * marked void, and then asks for confirmation.
     */
    protected boolean verifyInputs()
    {
        if(batch_number_field.getID().toString().equals("") && pay_num_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("WFPMPrompt", this,"Please enter a Batch Number or Payment #.");
            batch_number_field.requestFocus();
            return false;
        } //end if
        
        //Prevent a void/reverse on an already voided check
        int selRow = wfData.getSelectedRow();
        if (selRow < 0) selRow = 0;
        
        // Matching ignores case, so an Information value such as "Voided" also blocks the request.
        String info = wfData.getIDValueAt(selRow, 5);
        
        if(info.toUpperCase().contains("VOID")) {
            String check_num = wfData.getIDValueAt(selRow, CHECK_ID_COL);
            check_num = Tools.field(check_num, "~", 2);
      
            EclipseOptionPane.showErrorMessage("VoidedError", this,"Check " + check_num + " is already voided");
            return false;
        } //end if
        
        String msg = "Are you sure you want to void the Wells Fargo ";
        // The message names the payment number when one is entered; otherwise it names the batch.
        if(pay_num_field.getID().equals("")) msg += "batch # " + batch_number_field.getID().toUpperCase() + "?";
        else msg += "payment # " + pay_num_field.getID().toUpperCase() + "?";

        int go = EclipseOptionPane.showConfirmDialog("VoidVerf",this,msg,getTitle(),EclipseOptionPane.YES_NO_OPTION);

        if(go != EclipseOptionPane.YES_OPTION) return false;

        return true;
    } //end verifyInputs()

    /**
     * Bank account and reuse setting are kept; the table, both lookup keys and Void/Reverse are
     * cleared.
     */
    protected void clearFields() {
      wfData.clearTable();
      pay_num_field.setValue("");
      void_reverse_field.setValue("");
      batch_number_field.setValue("");
    }//end clearFields()

    private InputField bank_field, pay_num_field,void_reverse_field,batch_number_field,reuse_field;
    private EclipseTable wfData;
    private String oid;

    /**
     * Index of the hidden Check ID column, whose value has the form prefix~check number.
     */
    private static int CHECK_ID_COL = 8;
    private static String VOID = "Void";
    private static String REVERSE = "Reverse";
}
