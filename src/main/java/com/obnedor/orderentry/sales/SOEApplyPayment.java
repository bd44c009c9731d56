/*
 * Shows how one payment on an order is spread over open invoices, and lets the user edit discounts
 * and apply amounts, then write them back. shouldShowPane checks authorization first. frameOpened
 * locks editing for a closed period and then calls init, which loads the payment from
 * SOE.APPLY.PAYMENT.DATA into parallel value-mark arrays and turns them into table rows. Discount
 * edits recompute the amount due in the same row. Save, or Yes at close, packs the table back into
 * parallel arrays for SOE.APPLY.PAYMENT.UPD. The changed flag is set as soon as the pane is
 * allowed to show, so closing always prompts until a save succeeds.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SOEApplyPayment extends ContentPane implements ActionListener,
TableInputChangeListener{

    /** Creates a new instance of SOEApplyPayment */
    public SOEApplyPayment(Ledger order, int pay_gen, boolean payment_closed) {
        this.order = order;
        this.pay_gen = pay_gen;
        this.payment_closed = payment_closed;
        // Passes true to setNoWindowCloseIfUnvalidated at construction.
        setNoWindowCloseIfUnvalidated(true);
    }

    /** Creates a new instance of SOEApplyPayment */
    public SOEApplyPayment(Ledger order, int pay_gen) {
        this(order,pay_gen,false);
    }

    public String getReturnValue(){
        return "";
    }

    public String getTitle(){
        return "Payment Application";
    }

    public void initContent(){

        createContent();

    }

    public void frameOpened(EclipseFrameEvent e){
        if(payment_closed) {
            table.setEditable(false);
            payment_amt.setEditable(false);
            showMessage("Payment is in Closed Period. No Edit Allowed!");
        }
        // Editing is switched off before init loads the data, so a closed-period payment is never
        // editable while it is shown.
        init();
    }

    /**
     * Args 0 and 1 are the order and payment generation. Args 2 and 3 give the payment id and
     * amount, and args 4 to 7 are parallel arrays of invoice ids, open amounts, applied amounts
     * and discounts.
     */
    protected void init(){
        try {
            OESubroutine subr = new OESubroutine(order.getID(),
            "SOE.APPLY.PAYMENT.DATA",8);
            subr.setArg(0,order.getID());
            subr.setArg(1,""+pay_gen);

            subr.call();

            order_label.setText(subr.getArg(2));
            payment_amt.setValue(subr.getArg(3));

            EDynArray ar_ids = new EDynArray(subr.getArg(4));
            EDynArray open_amts = new EDynArray(subr.getArg(5));
            EDynArray app_amts = new EDynArray(subr.getArg(6));
            EDynArray disc_amts = new EDynArray(subr.getArg(7));

            EDynArray data = new EDynArray();

            int ln_ct = ar_ids.dcount();

            // EDynArray positions start at 1, so row ln of data matches position ln of every
            // source array.
            for(int ln = 1; ln <= ln_ct; ln++){
                // Amount due is open minus discount. For example, open 100 and discount 2 give
                // "98.0".
                String due = "" + (open_amts.toDouble(ln) - disc_amts.toDouble(ln));
                data.set(ln,1,ar_ids.toString(ln));
                // Sub-position 2 of the invoice cell holds part of the invoice id, cut out with
                // Tools.field using "." as the separator, starting at the third field and taking
                // two fields.
                data.set(ln,1,2,Tools.field(ar_ids.toString(ln),".",3,2));
                data.set(ln,2,open_amts.get(ln));
                data.set(ln,3,disc_amts.get(ln));
                data.set(ln,4,due);
                data.set(ln,5,app_amts.get(ln));
            }

            table.setData(data);

            // A zero payment amount means there is nothing to apply, so the pane closes without
            // validation right after loading.
            if(Tools.uniDouble(payment_amt.getID()) == 0.0){
                EclipseOptionPane.showMessageDialog("",this,
                "No Payment Amount to Apply!");
                closeWindow(false);
            }

        } catch(Exception e) {
            String msg = "There was an error initializing payments";
            String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
            
            LOGGER.error(msg, e, addlInfo);
        }
    }

    public void inputValueChanged(TableInputChangeEvent evt){
        int row = evt.getRow();
        int col = evt.getColumn();


        // Table columns count from 0, so column 2 is the discount, 1 the open amount and 3 the
        // amount due. A discount above the open amount is reverted to the old ID; otherwise the
        // due amount is rewritten. For example, open 50 and discount 5 give due 45.0, while
        // discount 60 is reverted.
        if(col == 2){//discount change
            double open_amt = Tools.uniDouble(table.getIDValueAt(row,1));
            double disc_amt = Tools.uniDouble(evt.getNewID());
            if(disc_amt > open_amt){
                //error
                table.setValueAtAbsolute(evt.getOldID(),row,2,false);
            }else
                table.setValueAtAbsolute(""+(open_amt-disc_amt),row,3,false);
        }
    }

    public boolean hasExternalMenus() {
        return true;
    }

    public Component [] getExternalMenus() {

        EMenu menu[] = new EMenu[1];

        menu[0] = new EMenu("File",'F');
        menu[0].addItem("Save",'S',0,this);
        menu[0].addExitItem(this);

        return menu;
    }

    public void actionPerformed(ActionEvent evt) {

        Object src = evt.getSource();

        if(src instanceof JMenuItem || src instanceof EButton)	{
            menuActionPerformed(evt);
        }
    }

    protected void menuActionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if(cmd.equals("Save"))	{
            update(true);
        } else if(cmd.equals("Exit")) {
            closeWindow();
        }
    }

    public boolean windowCloseAllowed(){
        if (changed){
            int opt = EclipseOptionPane.showConfirmDialog("Apply Payment",
            this,"Apply payment before exit?","Apply Payment",
            EclipseOptionPane.YES_NO_CANCEL_OPTION,EclipseOptionPane.WARNING_MESSAGE);

            // No closes without saving, and Yes saves and then closes. Cancel and any other answer
            // keep the pane open.
            switch(opt){
                case EclipseOptionPane.NO_OPTION:
                    return true;
                case EclipseOptionPane.YES_OPTION:
                    update(false);
                    return true;
                default:
                    return false;
            }
        }
        return true;
    }

    public boolean shouldShowPane(ContentPane diag_parent){
        // Without the SOE.PAYMENT.APPLY key the pane never opens. Otherwise changed is set to true
        // here, so the close prompt appears even when nothing was edited.
        if(!Authorization.checkKey("SOE.PAYMENT.APPLY")) {
            EclipseOptionPane.showErrorMessage("No Authorization",
            diag_parent,"You do not have the authority to run this program.");
            return false;
        }
        changed = true;
        return true;
    }

    protected void update(boolean start_new_thread){

        if(changed){
            try {
                EDynArray ar_ids = new EDynArray();
                EDynArray open_amts = new EDynArray();
                EDynArray app_amts = new EDynArray();
                EDynArray disc_amts = new EDynArray();


                // Table rows start at 0 but EDynArray positions start at 1, hence ln+1. Column 3,
                // the amount due, is not sent.
                for(int ln = 0; ln < table.getRowCount(); ln++){
                    ar_ids.set(ln+1,table.getIDValueAt(ln,0));
                    app_amts.set(ln+1,table.getIDValueAt(ln,4));
                    open_amts.set(ln+1,table.getIDValueAt(ln,1));
                    disc_amts.set(ln+1,table.getIDValueAt(ln,2));
                }

                OESubroutine subr = new OESubroutine(order,
                "SOE.APPLY.PAYMENT.UPD",9);
                subr.setArg(0,order.getID());
                subr.setArg(1,""+pay_gen);
                subr.setArg(2,order_label.getText());
                subr.setArg(3,payment_amt.getID());
                subr.setArg(4,ar_ids.toString());
                subr.setArg(5,open_amts.toString());
                subr.setArg(6,app_amts.toString());
                subr.setArg(7,disc_amts.toString());

                subr.call();

                // Arg 8 returns an error text. When it is non-empty, the text is shown and changed
                // stays true, so the close prompt offers the save again.
                String err_msg = subr.getArg(8);
                if(!err_msg.equals("")) {
                    EclipseOptionPane.showErrorMessage("Apply Payment Error",
                    this,err_msg);
                    return;
                }

                changed = false;
            } catch(Exception e){
                String msg = "There was an error applying payments";
                String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
                
                LOGGER.error(msg, e, addlInfo);
            }
        }
    }

    protected void createContent(){
        columns = new EclipseTableColumn[5];
        columns[0] = TableColumnFactory.createReadOnlyColumn("Invoice",
        false,12);
        columns[1] = TableColumnFactory.createNumberColumn("Open Amount",2,2,
        false,12);
        // The discount and apply columns are editable only when the order is not view-only. The
        // other three columns are always read-only.
        columns[2] = TableColumnFactory.createNumberColumn("Disc Amount",2,2,
        !order.isViewOnly(),12);
        columns[3] = TableColumnFactory.createNumberColumn("Amount Due",2,2,
        false,12);
        columns[4] = TableColumnFactory.createNumberColumn("Apply Amount",
        2,2,!order.isViewOnly(),true,false,true,
        13);



        table = new EclipseTable(columns,false);

        table.addTableInputChangeListener(this);

        payment_amt = new NumberInput("paymentAmountInput",2,2,true);
        payment_amt.setNegativesAllowed(true);

        Dimension dim = payment_amt.getPreferredSize();
        dim.width = 100;
        payment_amt.setPreferredSize(dim);

        JScrollPane pane = new JScrollPane(table);
        dim = table.getPreferredScrollableViewportSize();
        // The scroll area's height is set to five table rows.
        dim.height = 5 * table.getRowHeight();
        pane.setPreferredSize(dim);

        EclipseStatusBar status_bar = new EclipseStatusBar();
        JLabel status_label = new JLabel("");
        order_label = new JLabel("");
        status_bar.add("Payment ID: ",order_label,20);
        status_bar.add("",status_label,30,1.0);

        if(order.isViewOnly()) {
            status_label.setText("View Only");
        }
        status_label.setForeground(Color.red);

        JPanel info = new JPanel(new FlowLayout(FlowLayout.LEFT));
        info.add(new JLabel("Payment Amount"));
        info.add(payment_amt);

        JPanel center = new JPanel(new BorderLayout());
        center.add(info, BorderLayout.NORTH);
        center.add(pane, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(center, BorderLayout.CENTER);
        add(status_bar, BorderLayout.SOUTH);
    }


    protected EclipseTableColumn[] columns;
    protected EclipseTable table;
    protected Ledger order;
    protected boolean changed;
    protected int pay_gen;
    protected NumberInput payment_amt;
    protected JLabel order_label;
    protected boolean payment_closed;
    private static final String CLASS_NAME = SOEApplyPayment.class.getName();
    private static final Logger LOGGER =
        Logger.getLogger(CLASS_NAME);
}
