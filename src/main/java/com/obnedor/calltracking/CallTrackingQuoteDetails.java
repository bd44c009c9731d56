/*
 * Edits the quote data of a tracking log: hours quoted in field 39, and values 1 to 8 of field 53
 * for dollars quoted, the quote, expiry and approval dates, three option flags and dollars
 * invoiced. initContent builds the inputs and registers this pane as their listener, frameOpened
 * fills them through display and reads the expiry period from a control record, and
 * inputValueChanged keeps the dates and billing fields in step as values change. Closing with
 * changes calls fileIt, which may offer to record the changes as an append through generateAppend
 * before writing every input back to the log. The Edit menu only works after getExternalMenus has
 * created the menu array.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class CallTrackingQuoteDetails 
    extends ContentPane 
    implements ActionListener, InputChangeListener
{
   
    /**
     * Only stores the log and the flag; the inputs are created later in initContent, so most
     * methods here need initContent to have run first.
     */
    public CallTrackingQuoteDetails(TrackingLog log, boolean v_only) {
        this.tracking_log=log;
        view_only=v_only;
    }
    
    public String getTitle() {
        return "Call Tracking Entry Quote Details - " + tracking_log.getID();
    }
    
    public String getReturnValue() {
        return "";
    }
    
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Disables every Edit item when view only; items that getItem returns as null are skipped.
     * Needs menu filled by getExternalMenus.
     */
    protected void setMenusEnabled(boolean v_only) {
        view_only=v_only;
        boolean enabled= !view_only;
        for (int i=0;i<menu[1].getItemCount();i++) {
            JMenuItem item=menu[1].getItem(i);
            if (item!=null)
                item.setEnabled(enabled);
        }
    }
    
    public Component[] getExternalMenus() {
        menu=new EMenu[2];
        menu[0]=new EMenu("File",'F');
        menu[0].addItem("Exit",120,0,this);
        menu[1]=new EMenu("Edit",'E');
        menu[1].addItem("Generate Bid", KeyEvent.VK_B, KeyEvent.VK_B, this);
        menu[1].addItem("Generate Hours Append", KeyEvent.VK_H, 0, this);
        menu[1].addItem("Generate Dollars Append", KeyEvent.VK_D, KeyEvent.VK_D, this);
        menu[1].addItem("Generate Date Append", KeyEvent.VK_A, 0, this);
        return menu;
    }

    public void actionPerformed(ActionEvent evt) {
        // Checkboxes report through this listener rather than inputValueChanged, so a toggle is
        // what marks them as changed.
        if (evt.getSource() instanceof JCheckBox) {
            changed=true;
        }
        String command = evt.getActionCommand();
        if (command.equals("Generate Hours Append")) {
            generateAppend('H');
        } else if (command.equals("Generate Dollars Append")) {
            generateAppend('D');
        } else if (command.equals("Generate Date Append")) {
            generateAppend('A');
        } else if (command.equals("Generate Bid")) {
            // The bid is shown as a modal dialog over this pane.
            CallTrackingBid bid=new CallTrackingBid(tracking_log, false);
            EclipseWindowController.showDialog(this,bid,true);
        } else if (command.equals("Exit")) {
            closeWindow();
        }
    }

    protected void generateAppend(char type) {
        generateAppend(new char[] {type});
    }
    
    /**
     * Each type adds the separator character followed by its text, and the leading separator is
     * cut off at the end; for types H then D the comment is the hours text, the separator, then
     * the dollars text. The status comes from the last type handled, so H alone gives "I" and any
     * D or A gives "X".
     */
    protected void generateAppend(char[] types) {
        // Snapshot of the log data, put back if the append dialog is cancelled.
        EDynArray old_data=tracking_log.getEDynArray();
        String status="";
        String comment="";
        for (int i=0;i<types.length;i++) {
            char type=types[i];
            comment+="\u00FD";
            
            if (type == 'H') {
                status="I";
                comment+="Programming Estimate: " + hours_quoted.getID() + " hours";
            } else if (type == 'D') {
                if (custom_box.isSelected())
                    comment+="Custom ";
                status="X";
                comment+="Programming Charge: $" + dollars_quoted.getDisplayString() ;
            } else {
                status="X";
                comment+="Please Invoice @ $" + dollars_invoiced.getDisplayString();
            }
        }
        // Called with an empty array, substring(1) would fail on the empty comment; every caller
        // shown passes at least one type.
        comment=comment.substring(1);
        CallTrackingAppend append=new CallTrackingAppend(tracking_log);
        append.display(-1,status,comment);
        String result = EclipseWindowController.showDialog(this,append,true);
        if (result.equals(CallTrackingAppend.CANCEL_OPTION)) {
            tracking_log.setEDynArray(old_data);
        } else
            did_append=true;
    }
    
    protected void fileIt() {
        // Once an append was made in this session the change prompt is skipped.
        if (!did_append) {
            String old_hours = tracking_log.getField(39).toString();
            String old_dollars = tracking_log.getField(53,1).toString();
            // Dollars invoiced is compared with stored_invoiced rather than the log, because
            // inputValueChanged already writes field 53 value 8 as soon as that input changes.
            String old_invoiced = stored_invoiced;
            String types="";
            
            String msg="You have changed the ";
            if (!hours_quoted.getID().equals(old_hours)) {
                types+="H";
                msg+=", Hours Quoted";
            }
            if (!dollars_quoted.getID().equals(old_dollars)) {
                types+="D";
                msg+=", Dollars Quoted";
            }
            if (!dollars_invoiced.getID().equals(old_invoiced)) {
                types+="A";
                msg+=", Dollars Invoiced";
            }
            
            if (types.length() > 0) {
                // The first comma is removed and the last one left becomes " and"; with hours and
                // dollars changed, "the , Hours Quoted, Dollars Quoted" becomes "the  Hours Quoted
                // and Dollars Quoted". With one change no comma remains and lastIndexOf gives -1.
                int i=msg.indexOf(',');
                msg=msg.substring(0,i) + msg.substring(i+1);
                i=msg.lastIndexOf(',');
                if (i>=0)
                    msg=msg.substring(0,i) + " and" + msg.substring(i+1);
                msg+=" information.\nWould you like to add an append?";
                int result=EclipseOptionPane.showConfirmDialog("fileIt", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
                if (result == EclipseOptionPane.YES_OPTION) {
                    generateAppend(types.toCharArray());
                }
            }
        }
        
        // All inputs are written whether or not an append was made or accepted.
        tracking_log.setField(39,hours_quoted.getID());
        tracking_log.setField(53,1,dollars_quoted.getID());
        tracking_log.setField(53,2,date_quoted.getID());
        tracking_log.setField(53,3,expire_date.getID());
        tracking_log.setField(53,4,approved_date.getID());
        tracking_log.setField(53,5,doc_required_box.isSelected() ? "1" : "0");
        tracking_log.setField(53,6,expidite_box.isSelected() ? "1" : "0");
        tracking_log.setField(53,7,custom_box.isSelected() ? "1" : "0");
        tracking_log.setField(53,8,dollars_invoiced.getID());
        // Resets the comparison base so a later fileIt only reports new invoicing changes.
        stored_invoiced=dollars_invoiced.getID();
    }
    
    public void inputValueChanged(InputChangeEvent evt) {
        changed=true;
        if (evt.getSource().equals(dollars_quoted)) {
            // A new dollar quote dates the quote today; dates are whole day numbers, so a quote on
            // day 20000 with the default 90-day period expires on day 20090.
            EDynArray date_time=ToolsDateTime.getHostDateTime(true);
            int cur_date=Tools.uniInt(date_time.toString(1));
            date_quoted.setDate("" + cur_date);
            expire_date.setDate("" + (cur_date+expire_days));
        } else if (evt.getSource().equals(date_quoted)) {
            int quote_date=Tools.uniInt(date_quoted.getEclipseDate());
            expire_date.setDate("" + (quote_date+expire_days));
        } else if (evt.getSource().equals(approved_date)) {
            setApproved();
        } else if (evt.getSource().equals(dollars_invoiced)) {
            tracking_log.setField(53,8,evt.getNewID());
            // The bill action is looked up only once per pane: from control record
            // JOB.TRACKING.BILL.ACTION, or from field 30 of the log when that record is missing.
            if (bill_action==null) {
                EDynArray tmp=Tools.readControlRecord("","JOB.TRACKING.BILL.ACTION",true);
                if (tmp==null) 
                    bill_action=tracking_log.getField(30).toString();
                else
                    bill_action=tmp.toString();
            }
            tracking_log.setField(30,bill_action);
            // A positive locate result is the position of the bill action already in field 8, and
            // only field 9 there is marked; otherwise the negated result is used as the position
            // for a new entry in fields 8 and 9.
            int x=Tools.locate(bill_action,tracking_log.getField(8),1,0);
            if (x>0)
                tracking_log.setField(9,x,"Newitem");
            else {
                tracking_log.setField(8,-1*x,bill_action);
                tracking_log.setField(9,-1*x,"Newitem");
            }
        }
    }
    
    public boolean windowCloseAllowed() {
        if (changed) {
            int result=EclipseOptionPane.showConfirmDialog("windowCloseAllowed",this,"Save changes before exiting?",getTitle(),EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
            // Only Cancel keeps the window open; No or closing the dialog exits without filing.
            if (result==EclipseOptionPane.CANCEL_OPTION)
                return false;
            else if (result==EclipseOptionPane.YES_OPTION) 
                fileIt();
        }
        return true;
    }
    
    public void frameOpened(EclipseFrameEvent evt) {
        // display runs before the flags are cleared, so values loaded into the inputs do not count
        // as user changes.
        display();
        hours_quoted.requestFocus();
        changed=false;
        did_append=false;
        setMenusEnabled(view_only || tracking_log.isViewOnly());
        // The expiry period in days defaults to 90 when the control record JOB.TRACK.QUOTE.EXP is
        // missing.
        EDynArray tmp=Tools.readControlRecord("","JOB.TRACK.QUOTE.EXP",true);
        if (tmp==null)
            expire_days=90;
        else
            expire_days=Tools.uniInt(tmp);
    }
    
    protected void display() {
        hours_quoted.setValue(tracking_log.getField(39).toString());
        dollars_quoted.setValue(tracking_log.getField(53,1).toString());
        date_quoted.setDate(tracking_log.getField(53,2).toString());
        expire_date.setDate(tracking_log.getField(53,3).toString());
        approved_date.setDate(tracking_log.getField(53,4).toString());
        dollars_invoiced.setValue(tracking_log.getField(53,8).toString());
        // Records the invoiced amount as loaded, the base fileIt compares against.
        stored_invoiced=tracking_log.getField(53,8).toString();
        doc_required_box.setSelected(Tools.uniBoolean(tracking_log.getField(53,5)));
        expidite_box.setSelected(Tools.uniBoolean(tracking_log.getField(53,6)));
        custom_box.setSelected(Tools.uniBoolean(tracking_log.getField(53,7)));
        // Field 63 holding "TrueCustom" forces the custom box on, whatever value 7 of field 53
        // says.
        if (tracking_log.getField(63).toString().equals("TrueCustom"))
            custom_box.setSelected(true);
        // A non-empty, non-false approval date locks the quote inputs at load time, just as
        // entering a date does in inputValueChanged.
        if (Tools.uniBoolean(approved_date.getEclipseDate())) {
            setApproved();
        }
    }
    
    protected void setApproved() {
        // The quote inputs are removed from the view-only component list and then made
        // non-editable or disabled; approval date, dollars invoiced and the other two boxes stay
        // editable.
        removeViewOnlyComponent(hours_quoted);
        removeViewOnlyComponent(dollars_quoted);
        removeViewOnlyComponent(date_quoted);
        removeViewOnlyComponent(expire_date);
        removeViewOnlyComponent(custom_box);
        hours_quoted.setEditable(false);
        dollars_quoted.setEditable(false);
        date_quoted.setEditable(false);
        expire_date.setEditable(false);
        custom_box.setEnabled(false);
    }
    
    public void initContent() {
        hours_quoted=new NumberInput("hoursQuotedInput", 2, true);
        hours_quoted.setPreferredWidth(15);

        dollars_quoted=new NumberInput("dollarsQuotedInput", 2, 2, true);
        date_quoted=new DateInput("dateQuotedInput");
        expire_date=new DateInput("expireDateInput");
        approved_date=new DateInput("approvedDateInput");
        dollars_invoiced=new NumberInput("dollarsInvoicedInput", 2, 2, true);
        custom_box = new EclipseCheckBox("customCheckBox", "Custom Quote");
        doc_required_box = new EclipseCheckBox("docRequiredCheckBox", "Documentation Required");
        expidite_box = new EclipseCheckBox("expediteCheckBox", "Expedite");

        hours_quoted.addInputChangeListener(this);
        dollars_quoted.addInputChangeListener(this);
        date_quoted.addInputChangeListener(this);
        expire_date.addInputChangeListener(this);
        approved_date.addInputChangeListener(this);
        dollars_invoiced.addInputChangeListener(this);
        
        custom_box.addActionListener(this);
        doc_required_box.addActionListener(this);
        expidite_box.addActionListener(this);
        
        // Every input is registered, so setViewOnly below covers all of them until setApproved
        // takes some out.
        addViewOnlyComponent(hours_quoted);
        addViewOnlyComponent(dollars_quoted);
        addViewOnlyComponent(date_quoted);
        addViewOnlyComponent(expire_date);
        addViewOnlyComponent(approved_date);
        addViewOnlyComponent(dollars_invoiced);
        addViewOnlyComponent(custom_box);
        addViewOnlyComponent(doc_required_box);
        addViewOnlyComponent(expidite_box);
        
        InputPanel panel=new InputPanel();
        panel.add("Hours Quoted",hours_quoted);
        panel.add("Dollars Quoted",dollars_quoted);
        panel.add("Date Quoted",date_quoted);
        panel.add("Expire Date",expire_date);
        panel.add("Approved Date",approved_date);
        panel.add("Dollars Invoiced",dollars_invoiced);
                
        JPanel box_panel=new JPanel(new GridLayout(3,1));
        box_panel.add(custom_box);
        box_panel.add(doc_required_box);
        box_panel.add(expidite_box);
        box_panel.setBorder(BorderFactory.createTitledBorder("Options"));
        
        EclipseStatusBar bar=new EclipseStatusBar();
        status_label=new JLabel();
        status_label.setForeground(Color.red);
        bar.add("",new JLabel("Tracker ID : " + tracking_log.getID()),.6);
        bar.add("",status_label,.4);
        
        setLayout(new BorderLayout());
        add(panel,BorderLayout.NORTH);
        add(box_panel, BorderLayout.CENTER);
        add(bar,BorderLayout.SOUTH);

        // The pane is view only if the constructor flag or the log says so.
        setViewOnly(view_only || tracking_log.isViewOnly());
    }
    
    public void setViewOnly(boolean value) {
        status_label.setText(value ? "View Only" : "");
        super.setViewOnly(value);
    }
    
    protected NumberInput hours_quoted;
    protected NumberInput dollars_quoted;
    protected NumberInput dollars_invoiced;
    protected DateInput date_quoted;
    protected DateInput expire_date;
    protected DateInput approved_date;
    protected JCheckBox custom_box;
    protected JCheckBox doc_required_box;
    protected JCheckBox expidite_box;
    protected JLabel status_label;
    protected TrackingLog tracking_log;
    protected boolean changed;
    protected boolean did_append;
    protected boolean view_only;
    protected EMenu[] menu;
    /**
     * Cached bill action, filled on the first dollars-invoiced change and kept for later ones.
     */
    protected String bill_action;
    /**
     * Dollars invoiced as last loaded or filed, the base that fileIt compares against.
     */
    protected String stored_invoiced;
    /**
     * Days from quote date to expiry, set in frameOpened.
     */
    protected int expire_days;
}
