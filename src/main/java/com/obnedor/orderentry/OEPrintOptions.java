package com.obnedor.orderentry;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.reports.ReportPrintJob;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

/**
 * Prints a document of one generation of an order: the user picks the document and the number of
 * copies, the host prepares it (OE.PRINT.OPTS.PROCESS, action PRINT.ORDER) and it is printed at the
 * user's location.
 */
public class OEPrintOptions extends ContentPane implements ActionListener {

    private static final Logger LOGGER = Logger.getLogger(OEPrintOptions.class);

    /** Document codes the host prints, and their names. */
    private static final EDynArray DOC_IDS = new EDynArray("A\u00FDO\u00FDT");
    private static final EDynArray DOC_NAMES = new EDynArray("Acknowledgement\u00FDOrder\u00FDInvoice");

    protected Ledger order;
    protected int gen;
    protected String docType;
    protected String formId;

    protected InputField doc_field;
    protected NumberInput copies_field;
    protected JLabel order_id_label;

    /**
     * @param order the order
     * @param docType the document to offer first (A, O or T); empty for the first one
     * @param formId the form to print on; empty for the host's choice
     * @param gen the generation of the order
     */
    public OEPrintOptions(Ledger order, String docType, String formId, int gen) {
        this.order = order;
        this.docType = docType;
        this.formId = formId;
        this.gen = gen;
        setPreferredSize(new Dimension(320, 120));
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        doc_field = new InputField("docType", new DataValidation(DOC_IDS, DOC_NAMES), 15, false);
        copies_field = new NumberInput("copies_field", 0);
        order_id_label = new JLabel(order.getID());

        InputPanel input_panel = new InputPanel();
        input_panel.add(new JLabel("Document"), doc_field);
        input_panel.add(new JLabel("Number of Copies"), copies_field);
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Order # : ", order_id_label, 14, 1.0);
        setLayout(new BorderLayout());
        add(input_panel, BorderLayout.CENTER);
        add(bar, BorderLayout.SOUTH);

        doc_field.setValue(docType.isEmpty() ? DOC_IDS.toString(1, 1) : docType);
        copies_field.setID("1");
        copies_field.requestFocus();
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Print")) {
            printOrder();
        } else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    /**
     * Has the host prepare the document and prints it; the window closes once printed.
     */
    protected void printOrder() {
        EDynArray value = new EDynArray();
        value.set(1, copies_field.getID());
        value.set(2, doc_field.getID());
        value.set(3, formId);
        String error;
        try {
            OESubroutine subr = new OESubroutine(order, "OE.PRINT.OPTS.PROCESS", 6);
            subr.setParentPane(this);
            subr.setArg(0, order.getID());
            subr.setArg(1, "" + gen);
            subr.setArg(2, "PRINT.ORDER");
            subr.setArg(3, value);
            subr.setArg(5, new EDynArray());
            subr.call();
            value.setValue(subr.getArg(3));
            error = subr.getArg(4);
        } catch (Exception e) {
            LOGGER.error("Exception encountered in OE.PRINT.OPTS.PROCESS:", e);
            error = e.getMessage();
        }
        if (!error.equals("")) {
            EclipseOptionPane.showErrorMessage("printError", this, error);
            return;
        }
        // Both ids are the second '#' field of the values returned by the host.
        String doc_id = Tools.field(value.get(2).toString(), "#", 2);
        String form_id = Tools.field(value.get(1).toString(), "#", 2);
        int copies = (int) copies_field.getLongValue();
        ReportPrintJob print_job = new ReportPrintJob(doc_id);
        print_job.print(this, form_id, Common.getField(60), copies < 1 ? 1 : copies, 0, "1", "1", true);
        closeWindow();
    }

    @Override
    public String getTitle() {
        return "Order Printing";
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        EMenu[] menu = new EMenu[1];
        menu[0] = new EMenu("File", 'F', this);
        menu[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this);
        menu[0].addSeparator();
        menu[0].addExitItem(this);
        return menu;
    }
}
