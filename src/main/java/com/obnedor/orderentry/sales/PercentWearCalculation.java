/*
 * Shows a small pane for one order line where the remaining tread depth and a return percent are
 * kept in step, then saves them. shouldShowPane first calls JAVA.TREAD.PRORATE through recallIt to
 * load the original depth, the override flag and the starting values, and the pane opens only when
 * that original depth is above zero. Editing the remaining depth asks TREAD.WEAR.CALC for the
 * matching percent. Overriding the percent works the other way and computes the depth locally.
 * Save or a confirmed close calls JAVA.TREAD.PRORATE again with the write flag set, and the
 * changed flag decides whether any save happens.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PercentWearCalculation extends ContentPane implements ActionListener,InputChangeListener{

    /**
     * Only stores the keys used to load and save. The input fields are built later in initContent,
     * after shouldShowPane has filled the initial values.
     */
    public PercentWearCalculation(Ledger order,String ldid,String pn,int gen) {
        this.order = order;
        this.ldid = ldid;
        this.pn = pn;
        this.gen = gen;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    public Component [] getExternalMenus() {

        EMenu menu[] = new EMenu[2];
        menu[0] = new EMenu("File",'F',this,this);
        menu[0].addItem("Save", 'S', 'S', this);
        menu[0].addSeparator();
        menu[0].addExitItem(this);

        menu[1] = new EMenu("Edit",'E');
        menu[1].addSeparator();
        menu[1].addItem("Override Percent",'O','O',this);

        return menu;
    }

    public boolean shouldShowPane(ContentPane parent) {
        return recallIt();
    }

    public void initContent() {
        setLayout(new BorderLayout());
        setTitle("Percent Wear Calculation");

        // The anonymous subclass locks the percent field again whenever the remaining field is
        // activated, so the percent can only be typed right after choosing Override Percent.
        remaining_field = new NumberInput("remaining_id") {
            public void componentActivated(Object source) {
                percent_field.setEditable(false);
            }
        };
        remaining_field.addInputChangeListener(this);
        remaining_field.setMaximumRange(99.9);
        remaining_field.setMinimumRange(0.0);
        remaining_field.setDecimalPlaces(1);

        percent_field = new NumberInput("percent_id");
        percent_field.addInputChangeListener(this);
        percent_field.setMaximumRange(99);
        percent_field.setMinimumRange(0);
        percent_field.setEditable(false);

        // The override flag and both initial values come from recallIt, so shouldShowPane must run
        // before initContent or these are still their defaults.
        percent_field.setOverriden(prorate_ovrd);

        remaining_field.setValue(initial_remaining_value);
        percent_field.setValue(initial_percent_value);

        InputPanel input_panel = new InputPanel();
        input_panel.add("Remaining 1/32",remaining_field);
        input_panel.add("Return Percent %",percent_field);

        add(input_panel,BorderLayout.CENTER);	
    }


    /**
     * Reads the current values for this order, generation, line id and part number. Arg 4 is the
     * original depth, arg 6 the override flag, arg 7 the remaining depth and arg 5 the percent. If
     * the call fails, the error is shown and logged, and the test still runs on whatever orig
     * holds.
     */
    private boolean recallIt() {
        OESubroutine subr = new OESubroutine(order,"JAVA.TREAD.PRORATE",9,true,ldid);
        subr.setArg(0, order.getID());
        subr.setArg(1, gen);
        subr.setArg(2, ldid);
        subr.setArg(3, pn);
        try {
            subr.call();
            orig = Tools.oconv(subr.getArg(4),"MR1");
            prorate_ovrd = Tools.uniBoolean(subr.getArg(6));
            initial_remaining_value = Tools.oconv(subr.getArg(7),"MR1");
            // Arg 5 feeds the percent field through MR2.
            initial_percent_value = Tools.oconv(subr.getArg(5),"MR2");
        } catch (Exception e) {
            String msg = "Error encountered while calling JAVA.TREAD.PRORATE.";
            String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
            
            LOGGER.error(msg, e, addlInfo);
        }
        // The pane shows only for a positive original depth. For example, 12.0 opens it and 0.0
        // keeps it closed.
        return Tools.uniDouble(orig) > 0.0;
    }


    public void actionPerformed(ActionEvent evt) {

        String cmd = evt.getActionCommand();

        // changed is cleared before update, and update sets it back to true on failure, so a
        // failed save is offered again when the window closes.
        if(cmd.equals("Save") && changed) {
            changed = false;
            update();
        }
        if(cmd.equals("Exit"))	
            closeWindow();

        if(cmd.equals("Override Percent")) {
            enableOverridePercent();
        }
    }


    public void inputValueChanged(InputChangeEvent e) {	
        NumberInput source = (NumberInput)e.getSource();

        // Events from a field that is not on screen are ignored.
        if(!source.isShowing()) return;

        if(source.equals(remaining_field)) {
            doRemainChange(e);
        } else if(source.equals(percent_field)) {
            doPercentChange(e);
        }
    }

    private void doPercentChange(InputChangeEvent evt) {
        // Runs only when the value really changed. It derives remaining = orig × percent, then
        // doubles the result, passes it through an MR0 conversion and halves it, which puts the
        // value on the half steps that doRemainChange accepts.
        if(!evt.getOldID().equals(percent_field.getID())) {

            try {
                String perc = Tools.oconv(evt.getNewID(),"MR2");
                String remain =String.valueOf(Tools.uniDouble(orig)*Tools.uniDouble(perc));
                remain = String.valueOf(Tools.uniDouble
                (Tools.iconv(Double.valueOf(2*Tools.uniDouble(remain)),"MR0"))/2.0);
                remaining_field.setValue(remain);

            }catch(SessionException ex) {
                String msg = "Error encountered while calculating percent change.";
                String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,ex);
                
                LOGGER.error(msg, ex, addlInfo);
                // On a conversion failure, the percent field keeps its old value and changed is
                // not set.
                return;
            }

            percent_field.setValue(evt.getNewID(),evt.getNewDisplayString());
            // Marking the field overridden records that the percent was typed in rather than
            // computed.
            percent_field.setOverriden(true);
            changed = true;
        }
        // Focus goes back to the remaining field and the percent field is locked again, even when
        // the value did not change.
        remaining_field.requestFocus();
        percent_field.setEditable(false);

    }

    private void doRemainChange(InputChangeEvent evt) {

        if(!evt.getOldID().equals(remaining_field.getID())) {

            // Rejects a depth above the original and restores the previous ID and display. For
            // example, with orig 10.0, an entry of 10.5 is refused.
            if(Tools.uniDouble(remaining_field.getID())>Tools.uniDouble(orig)) {
                EclipseOptionPane.showErrorMessage("tread_depth_error",this,
                "Original tread depth was "+ orig +"/32 \n" +
                " The remaining depth cannot be greater than the original depth!");

                remaining_field.setValue(evt.getOldID(),
                evt.getOldDisplayString());
                return;
            }

            // The depth must divide evenly by .5. For example, 7.5 passes, while 7.3 leaves a
            // remainder of .3 and is refused.
            if(Tools.uniDouble(remaining_field.getID())%.5!=Tools.uniLong(0.0)) {
                EclipseOptionPane.showErrorMessage("invalid_increment_value_error",this,
                "Remaining tread depth must be entered in .5 increments.");
                remaining_field.setValue(evt.getOldID(),evt.getOldDisplayString());
                return;
            }

            // TREAD.WEAR.CALC takes the original depth and the remaining depth and returns the
            // percent in arg 2. A failure is only reported, and changed is still set below.
            OESubroutine subr = new OESubroutine(order,"TREAD.WEAR.CALC",3,false,ldid);
            try {
                subr.setArg(0, orig);
                subr.setArg(1, Tools.uniLong(remaining_field.getID()));
                subr.call();
                percent_field.setValue(Tools.oconv(subr.getArg(2),"MR2"));
            }catch(Exception ex) {
                String msg = "Error encountered while calling TREAD.WEAR.CALC.";
                String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,ex);
                
                LOGGER.error(msg, ex, addlInfo);
            }
        }
        changed = true;
    }


    private void enableOverridePercent() {
        percent_field.setEditable(true);
        percent_field.requestFocus();
    }


    /**
     * Sends the edited percent (arg 5) and the remaining depth (arg 7) back with arg 8 set to
     * true. saved records success for isSaving, and a failure sets changed back to true.
     */
    private void update() {
        OESubroutine subr = new OESubroutine(order,"JAVA.TREAD.PRORATE",9,true,ldid);
        try {
            subr.setArg(0, order.getID());
            subr.setArg(1, gen);
            subr.setArg(2, ldid);
            subr.setArg(3, pn);
            subr.setArg(5, percent_field.getID());
            subr.setArg(7, Tools.iconv(remaining_field.getID(),"MR1"));
            subr.setArg(8, true);
            subr.call();
            saved = true;
        } catch (Exception ex) {
            changed = true;
            String msg = "Error encountered while updating data calling " +
                "JAVA.TREAD.PRORATE"; 
            String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,ex);
            
            LOGGER.error(msg, ex, addlInfo);
        }
    }


    public boolean windowCloseAllowed() {

        // Yes saves and then allows the close, No closes without saving, and Cancel keeps the pane
        // open.
        if (changed) {
            String message = "Do you want to save the changes?";
            int ans = EclipseOptionPane.showYesNoCancelDialog("",this,message);

            if(ans == EclipseOptionPane.YES_OPTION) {
                update();
            } else if (ans == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        return true;
    }

    public boolean isSaving() {
        return saved;
    }



    private Ledger order;
    private String pn;
    private int gen;
    private String ldid;
    private boolean prorate_ovrd = false;
    private NumberInput remaining_field;
    private NumberInput percent_field;
    private String initial_remaining_value;
    private String initial_percent_value;
    private String orig;
    private boolean changed = false;
    private boolean saved = false;
    private static final String CLASS_NAME = PercentWearCalculation.class.getName();
    private static final Logger LOGGER = 
        Logger.getLogger(CLASS_NAME);
}
