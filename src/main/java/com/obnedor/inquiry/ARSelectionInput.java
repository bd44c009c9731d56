/*
 * Collects A/R or A/P ledger selection criteria in a dialog and returns them as one delimited
 * string. initContent must run first because it creates every input field. frameOpened then fills
 * those fields from the previous criteria string through setData. The OK and Cancel buttons set
 * RETURN_OK and close the window, after which getReturnValue either joins the field values in the
 * same ten positions setData reads, or returns an empty string. In mode "C" it first rejects any
 * selected branch that is missing from the allowed branch list.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ARSelectionInput extends ContentPane implements ActionListener{
    protected InputField orderinput, checkinput,
                             glinput,cuspoinput;
    protected NumberInput frominput,toinput;
    protected DateInput startinput,endinput;
    protected boolean RETURN_OK;
    protected EDynArray criteria;
    protected String mode;
    protected EDynArray valid_branches;
    protected BranchInputField br_input;

    public ARSelectionInput(String prev_criteria){
        // Defaults to mode "C" with an empty allowed-branch list, so the title and the P/O label
        // take their A/R forms.
        this(prev_criteria,"C", new EDynArray(""));
    }

    public ARSelectionInput(String prev_criteria,String mode, EDynArray branches){
        criteria = new EDynArray(prev_criteria);
        this.mode = mode;
        valid_branches = new EDynArray(branches);
    }

    /**
     * Only the action commands "OK" and "Cancel" are acted on; any other command leaves RETURN_OK
     * unchanged and the window open.
     */
    public void actionPerformed(ActionEvent ev){
        if (ev.getActionCommand().equals("OK")){
            RETURN_OK = true;
            closeWindow();
        }

        if (ev.getActionCommand().equals("Cancel")){
            RETURN_OK = false;
            closeWindow();
        }
    }

    /**
     * Gives an empty string after Cancel, and also after OK when a branch fails the authorization
     * check, so callers cannot tell the two apart by the result alone.
     */
    public String getReturnValue(){
        if(RETURN_OK){
            EDynArray branches = br_input.getSelectedBranches();

            String badList = "";

            if (mode.equals("C")) { //check if user is authorized for these branches.
                if (!valid_branches.equals("")) {
                    // Selected branches are read by 1-based position, hence get(i+1) for loop
                    // index i.
                    int num_brs = branches.dcount(1);

                    for (int i=0; i<num_brs; i++) {
                        String br = branches.get(i+1).toString();
                        // A negative locate result means the branch is not in the allowed list;
                        // for example, if 20 and 30 are selected and only 10 is allowed, badList
                        // becomes "20, 30".
                        if (valid_branches.locate(br, 1)<0) {
                            if (badList.equals("")) {
                                badList = br;
                            } else {
                                badList += ", " + br;
                            }
                        }
                    }
                }
            }

            if (badList.equals("")) {
                String s = orderinput.getDisplayString()+"\u00fd"+
                           checkinput.getDisplayString()+"\u00fd"+
                           startinput.getDisplayString()+"\u00fd"+
                           endinput.getDisplayString()+"\u00fd"+
                           frominput.getID()+"\u00fd"+
                           toinput.getID()+"\u00fd"+
                           glinput.getID()+"\u00fd"+
                           cuspoinput.getID()+"\u00fd"+
                           br_input.getDisplayString()+"\u00fd"+
                           branches.lower(1);

                return s;
            } else {
                String msg = "You're not authorized for branch(es) " + badList;
                EclipseOptionPane.showErrorMessage("shouldShowPane", this, msg, "");
            }
        }
        // Reached on Cancel and after the unauthorized-branch message; clearing the flag keeps a
        // later call from returning stale criteria.
        RETURN_OK = false;

        return "";
    }

    /**
     * Depends on initContent having created the fields; position 7 holds a G/L id and 9 and 10
     * hold the branch display text and id.
     */
    protected void setData(){
        orderinput.setValue(criteria.get(1,1));
        checkinput.setValue(criteria.get(1,2));
        startinput.setValue(criteria.get(1,3));
        endinput.setValue(criteria.get(1,4));
        frominput.setValue(criteria.get(1,5));
        toinput.setValue(criteria.get(1,6));
        String genled = criteria.get(1,7).toString();
        // The description lookup runs only for a non-empty id; otherwise glinput keeps whatever it
        // had.
        if (!genled.equals("")){
            EDynArray desc = Tools.readRecord("GENLED",genled,3);
            glinput.setID(genled);
            glinput.setDisplayString(""+desc);
        }
        cuspoinput.setValue(criteria.toString(1,8));
        br_input.setDisplayString(criteria.toString(1, 9));
        br_input.setID(criteria.toString(1, 10));
    }

    public void frameOpened(EclipseFrameEvent ev) {
        setData();
    }

    public void initContent(){
        setLayout(new BorderLayout());

        orderinput = new InputField("orderID",new Validation("","MCU"),15,true);
        orderinput.setPreferredWidth(15);

        checkinput = new InputField("check number",new Validation(),15,true);
        startinput = new DateInput("start date");
        endinput = new DateInput("end date");
        frominput = new NumberInput("from",2,0,true);
        toinput = new NumberInput("to",2,0,true);

        glinput = new InputField("gl", new Validation("S:VERF.GL.ID,~ALL",""), 30, true);

        cuspoinput = new InputField("cuspo",null,-1,true);

        br_input = new BranchInputField("Branch",20,true,false);
        br_input.setNullsAllowed(true);

        InputPanel p = new InputPanel();

        p.add("Order ID",orderinput);
        // Modes "C" and "A/R" label this field as a customer P/O; every other mode treats it as an
        // invoice number, matching the title choice below.
        String label = mode.equals("C") || mode.equals("A/R")?"Customer P/O #":"Invoice #";
        p.add(label,cuspoinput);
        p.add("Check #",checkinput);
        p.add("Start Date",startinput);
        p.add("End Date",endinput);
        p.add("Minimum Amount",frominput);
        p.add("Maximum Amount",toinput);
        p.add("G/L Account",glinput);
        p.add("Branch/Territory", br_input);

        p.setBorder(BorderFactory.createTitledBorder(""));

        add(p,BorderLayout.NORTH);

        EButton ok = new EButton("ok","OK"), cancel = new EButton("cancel","Cancel");
        ok.setMnemonic('O');
        cancel.setMnemonic('C');
        ok.addActionListener(this);
        cancel.addActionListener(this);

        JPanel buttonpanel = new JPanel();

        buttonpanel.add(ok);
        buttonpanel.add(cancel);

        add(buttonpanel,BorderLayout.SOUTH);
        if (mode.equals("C") || mode.equals("A/R")){
            setTitle("A/R Ledger Selection Criteria");
        }else{
            setTitle("A/P Ledger Selection Criteria");
        }

        // Sizing the window only after all panels and buttons are added lets it fit its contents.
        pack();
    }
}
