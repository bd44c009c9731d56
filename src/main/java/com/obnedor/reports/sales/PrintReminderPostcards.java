/*
 * Drives a report screen for printing reminder postcards, where each branch keeps its own saved
 * postcard message. Changing the branch reads that branch's message through
 * CONTROL.POSTCARD.GET.DATA into the text area. Editing the text area writes the message back
 * through CONTROL.POSTCARD.UPDATE, keyed by the branch currently entered. The report run itself
 * receives only the branch and the shipping/pricing choice.
 */
package com.obnedor.reports.sales;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PrintReminderPostcards extends AbstractReportPane implements ActionListener, InputChangeListener {
    private static final String CLASS_NAME = PrintReminderPostcards.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Supplies the key for both control-file calls, so the message always loads and saves under
     * whatever branch is entered at that moment.
     */
    private BranchInputField branch_field;
    private InputField select_field;

    private TextAreaInput card_msg;

    protected void buildComponents() {
        branch_field = new BranchInputField("brch", 10, 1, false, false);
        branch_field.setAsInitialIDField(true);
        branch_field.addInputChangeListener(this);

        // Starts at "Shipping"; the text shown in this field, not its ID, is what reaches the
        // report parameters.
        select_field = new InputField("shp_prc", new DataValidation(",Shipping,Pricing"), 8, false);
        select_field.setValue("Shipping");


        InputPanel tpane = new InputPanel();
        tpane.add(new JLabel("Branch/Territory"), branch_field);
        tpane.add(new JLabel("Selecting Branch"), select_field);

        JPanel jp = new JPanel(new BorderLayout());
        jp.setBorder(BorderFactory.createTitledBorder("Postcard Message"));
        card_msg = new TextAreaInput("card_msg", 5, 30);
        card_msg.addInputChangeListener(this);
        jp.add(card_msg, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(tpane, BorderLayout.NORTH);
        add(jp, BorderLayout.CENTER);
    }

    protected String getPhantomRoutine() {
        return "SLS.PHR.PRINT.POSTCARD";
    }

    protected String getReportTitle() {
        return "Print Reminder Postcards";
    }

    /**
     * The panel listens to both fields; any other source is ignored.
     */
    public void inputValueChanged(InputChangeEvent e) {
        Object src = e.getSource();
        if (src.equals(card_msg)) {
            doControlFile("UPD");
        } else if (src.equals(branch_field)) {
            doControlFile("GET");
        }
    }

    /**
     * Only "UPD" writes; every other value, including "GET", reads.
     */
    private void doControlFile(String type) {
        if (type.equals("UPD")) {
            updControlFile();
        } else {
            getControlFile();
        }
    }

    private void getControlFile() {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("CONTROL.POSTCARD.GET.DATA", 2);
            subr.setArg(0, branch_field.getID());
            subr.call();
            // On a SessionException this line is skipped, so the text area keeps its previous
            // message.
            card_msg.setID(subr.getArg(1));
        } catch (SessionException e) {
            String msg = "Error encountered while calling CONTROL.POSTCARD.GET.DATA.";
            // The dialog's returned text is passed to the log together with the exception.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    private void updControlFile() {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("CONTROL.POSTCARD.UPDATE", 2);
            subr.setArg(0, branch_field.getID());
            subr.setArg(1, card_msg.getID());
            subr.call();
        } catch (SessionException e) {
            String msg = "Error encountered while calling CONTROL.POSTCARD.UPDATE.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    protected EDynArray getParameterList() {
        // Two values joined by the þ separator: the branch ID first, then the displayed choice,
        // for example "Shipping".
        String temp = branch_field.getID() + "þ" + select_field.getDisplayString();
        return new EDynArray(temp);
    }
}
