/*
 * Lets the user print, fax, email or send to PDF the reports for one generation of a work order,
 * choosing a copy count and a report type first. frameOpened must run before any output action,
 * because it creates the copies and report-type inputs that every path reads. Each action builds a
 * report request array, adds its own delivery settings and hands it to printReports. printReports
 * runs the JAVA.WIP.PRINT subroutine and then, unless email was chosen, starts a local print job
 * from what the subroutine returns. The sendEmail and printPDF flags set by the email and PDF
 * actions tell printReports how to finish.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.email.EmailSetup;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.FaxOptions;
import com.obnedor.files.Ledger;
import com.obnedor.files.ReportPrintOptions;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.reports.ReportPrintJob;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

public class WIPPrintOptions extends ContentPane implements ActionListener, InputChangeListener {

    private static final Logger LOGGER = Logger.getLogger(WIPPrintOptions.class);

    // Local Data
    protected Ledger order;
    /**
     * Generation index within the order; every order field read here and every subroutine call
     * uses it.
     */
    protected int    gen;

    // Display Data
    protected String       vendor_name    = "";
    protected JLabel       order_id_label;
    protected JLabel       process_label;
    protected JLabel       vendor_label;
    protected JLabel       start_date_label;
    protected JLabel       ship_date_label;
    protected NumberInput  copies_field;
    protected InputField   options_field;

    protected boolean sendEmail = false;
    protected boolean printPDF = false;
    /**
     * The report types the options field accepts: Step Detail, Overall Summary, All Detail, BOM
     * Cost Sheet and Pick Ticket.
     */
    public static final EDynArray REPORT_OPTIONS = new EDynArray("Step Detail\u00FDOverall Summary\u00FDAll Detail\u00FDBOM Cost Sheet\u00FDPick Ticket");
    private static final String DRPT_TITLE = "Work Order Processing Printing";

    /**
     * Create an instance
     * @param ldg
     * @param gen
     */
    public WIPPrintOptions(Ledger ldg, int gen) {
        order  = ldg;
        this.gen = gen;
        setPreferredSize(new Dimension(350, 160));
    }

    /**
     * The steps must run in this order, because buildLayout and display use the labels and inputs
     * that createContent makes.
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        // Create the components
        createContent();
        // Build the layout
        buildLayout();
        // Assign the data
        display();
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // Each command starts one output path; the Exit command closes the window without
        // printing.
        if (cmd.equals("Print")) {
            printOrder();
        }
        else if (cmd.equals("Fax")){
            faxOrder();
        }
        else if (cmd.equals("Email")){
            emailOrder();
        }
        else if (cmd.equals("PDF")){
            pdfOrder();
        }

        else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }
    /**
     * Call the print subroutine
     */
    protected void printOrder() {
        // A plain print sends only the titled request, with no fax, email or PDF settings.
        EDynArray drpt = new EDynArray(DRPT_TITLE);
        printReports(drpt);
    }
    
    protected void faxOrder() {
        EDynArray drpt = new EDynArray(DRPT_TITLE);
        
        // Fills in a fax options record from the order's fields for this generation, then lets the
        // user edit it in FaxMemoSetup.
        EDynArray fax_opts = new EDynArray();
        ReportPrintOptions opts = new ReportPrintOptions();
        FaxOptions fax_data = opts.getFaxOptions();
        fax_data.setField(1, order.getValue().get(71, gen, 2));
        fax_data.setField(3, vendor_name);
        fax_data.setField(9, order.getValue().get(2, gen, 1));
        String wrk = EclipseSession.getUserID();
        // The fax reference joins the session user ID, a tilde, the order ID, a dot and order
        // field 12, which is padded to width 4 with '0' by Tools.padRight.
        wrk += "~" + order.getID() + "." + Tools.padRight(order.getValue().get(12, gen).toString(), '0', 4);
        fax_data.setField(10, wrk);
        opts.setFaxOptions(fax_data);
        FaxMemoSetup fax = new FaxMemoSetup(opts, order.getValue().get(5, gen).toString());
        String s = EclipseWindowController.showDialog(this, fax, true);
        // Only an OK result prints; if the dialog ends any other way, nothing is sent.
        if (s.equals("OK")) {
            fax_opts.set(gen, fax.getFaxOptions());
            // The edited fax options go into attribute 29 of the request, where the print
            // subroutine receives them.
            drpt.set(29, fax.getFaxOptions());  // Add fax to data to drpt
            printReports(drpt);
        }
    }
    
    /**
     * Setup the Email Setup screen
     *
     */
    protected void emailOrder() {
        EDynArray emailInfo = new EDynArray();
        EDynArray passer = new EDynArray();
        EDynArray drpt = new EDynArray(DRPT_TITLE);
        
        String bt = order.getField(Ledger.BILL_TO_ENTITY, gen, 1);
        String st = order.getField(Ledger.PRODUCT_ENTITY, gen, 1);
        emailInfo.set(1, bt);
        emailInfo.set(2, st);
        emailInfo.set(4, order.getID());
        emailInfo.set(5, gen);
        // Without Eclipse Forms the email document type is set to text; otherwise it is left
        // unset.
        if (!EclipseForms.isEclipseFormsEnabled()) { // Set the email document as text by default
            emailInfo.set(10, Tools.EmailDocType.TEXTDOC);
        }
        // The email subject joins the chosen report type and the order ID.
        passer.set(5,"Work Order " + options_field.getID() + " - " + order.getID());
        passer.set(10,"1");
        passer.set(23,"txt");
        
        EmailSetup setup = new EmailSetup(emailInfo,passer, false);
        String result = EclipseWindowController.showDialog(this, setup,true,true);
        // Only a "save" result sends. Setting sendEmail makes printReports skip the local print
        // job, and attribute 27 marks the request as EMAIL, with the setup's passer data in
        // attribute 58.
        if (result.equals("save")) {
            sendEmail = true;
            drpt.set(27, "EMAIL");
            drpt.set(58, setup.getPasserData().lower(1));
            printReports(drpt);
        }
    }
    
    protected void pdfOrder(){
        EDynArray drpt = new EDynArray(DRPT_TITLE);
        // printPDF makes printReports direct the print job to a fixed printer ID instead of the
        // one the subroutine supplies.
        printPDF = true;
        printReports(drpt);
    }

    /**
     * Runs JAVA.WIP.PRINT with six arguments: order ID, generation, request array, copies and
     * report type in slots 0 to 4. Slots 2 and 5 are read back afterwards. If the call throws, the
     * error is logged and the window stays open; otherwise the window closes whether or not a
     * local print job ran.
     */
    protected void printReports(EDynArray drpt){
        int copies;
        // Print the reports
        try {
            OESubroutine subr = new OESubroutine(order, "JAVA.WIP.PRINT", 6);
            subr.setParentPane(this);
            subr.setArg(0, order.getID());
            subr.setArg(1, gen);
            subr.setArg(2, drpt);
            subr.setArg(3, copies_field.getID());
            subr.setArg(4,options_field.getID());
            subr.call();
            if(!sendEmail){
                // The subroutine may rewrite the request, so the returned copy in slot 2 replaces
                // the one that was sent.
                drpt = new EDynArray(subr.getArg(2));
                String delDoc;
                // An empty attribute 31 passes "0" as the print job's delete flag; any other value
                // passes "1".
                if (drpt.toString(31).equals("")){
                    delDoc = "0";
                } else {
                    delDoc = "1";
                }
                
                // Slot 5 holds print info. The document ID and form ID are the second
                // '#'-delimited pieces of its attributes 2 and 1.
                EDynArray prtInfo = new EDynArray(subr.getArg(5));
                String docID = Tools.field(prtInfo.get(2).toString(),"#",2);
                String formID = Tools.field(prtInfo.get(1).toString(),"#",2);
                String location = Common.getField(60);
                // The copies input is read again as a number here, and is not taken from the text
                // sent to the subroutine.
                copies = (int)copies_field.getLongValue();
                ReportPrintJob printJob = new ReportPrintJob(docID); 
                if(printPDF) {
                    // Set the printer name to default printer.
                    printJob.setPrinterID("$DFG$");
                }
                printJob.print(this, formID, location, copies, 0, "1", delDoc, true);
            }
            closeWindow();
        }
        catch (Exception e) {
        	LOGGER.error("Exception encountered in JAVA.WIP.PRINT:", e);
        }
    }

    /**
     * Create the content components
     *
     */
    protected void createContent() {
        order_id_label   = new JLabel("");
        process_label    = new JLabel("");
        vendor_label     = new JLabel("");
        start_date_label = new JLabel("");
        ship_date_label = new JLabel("");
        Color fg = UIManager.getColor("EclipseLabelValueColor");
        order_id_label.setForeground(fg);
        process_label.setForeground(fg);
        vendor_label.setForeground(fg);
        start_date_label.setForeground(fg);
        ship_date_label.setForeground(fg);
        copies_field = new NumberInput("copies_field",0);
        // The report-type input only accepts values from REPORT_OPTIONS.
        options_field = new InputField("optionsField", new DataValidation(REPORT_OPTIONS), 15, false);
    }
    
    /**
     * Build the layout
     *
     */
    protected void buildLayout() {
        JPanel vendor_panel = new JPanel(new GridBagLayout());
        // One constraints object is shared by every add. Captions go into its first column, and
        // after gridx is incremented the value labels go into the next column, where weightx 1
        // gives them any extra width.
        GridBagConstraints c = Tools.createConstraints();
        vendor_panel.add(new JLabel("Process:"), c);
        vendor_panel.add(new JLabel("Vendor:"), c);
        vendor_panel.add(new JLabel("Start Date:"), c);
        vendor_panel.add(new JLabel("Ship Date:"), c);
        c.gridx++;
        c.weightx = 1;
        vendor_panel.add(process_label, c);
        vendor_panel.add(vendor_label, c);
        vendor_panel.add(start_date_label, c);
        vendor_panel.add(ship_date_label, c);
        // Add additional options
        InputPanel input_panel = new InputPanel();
        input_panel.add("Number of Copies", copies_field);
        input_panel.add("Report Types", options_field);
        // Status bar
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Order # : ", order_id_label, 14, 1.0);
        /* Create main panel */
        JPanel panel = new JPanel(new GridBagLayout());
        // The main panel reuses the same constraints, so it keeps the incremented gridx and
        // weightx 1.
        panel.add(vendor_panel, c);
        panel.add(new JSeparator(), c);
        panel.add(input_panel, c);
        // The empty label with weighty 1 takes up leftover height, which keeps the rows above it
        // at the top.
        c.weighty = 1;
        panel.add(new JLabel(), c);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        add(bar, BorderLayout.SOUTH);
    }
    

    /**
     * Display the data
     *
     */
    protected void display() {
        process_label.setText(order.getField(Ledger.TRANSACTION_ID, gen, 1));
        String vendor_id = order.getField(Ledger.PRODUCT_ENTITY, gen,1);
        EDynArray venName = Tools.readRecord("ENTITY", vendor_id, 1);
        // If no vendor record is found, the vendor label stays blank and vendor_name stays empty
        // for faxing.
        if(venName != null){
            vendor_name = venName.toString();
            vendor_label.setText(vendor_name + " (" + vendor_id + ")");
        }
        start_date_label.setText(ToolsDateTime.convertEclipseDate(order.getField(Ledger.ORDER_DATE, gen,1)).toString());
        ship_date_label.setText(order.getShipDate());
        // The defaults are one copy and the Step Detail report, and focus starts on the copies
        // input.
        copies_field.setID("1");
        copies_field.requestFocus();
        options_field.setValue("Step Detail");
        order_id_label.setText(order.getID());
    }

    @Override
    public String getTitle() {
        return "Work Order Entry Printing";
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // The File menu holds Print, Fax and Email, then PDF only when hasPdfAbility allows it,
        // followed by a separator and Exit.
        EMenu[] menu = new EMenu[1];
        menu[0] = new EMenu("File", 'F', this);
        menu[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this);
        menu[0].addItem("Fax", KeyEvent.VK_F, KeyEvent.VK_F, this);
        menu[0].addItem("Email", KeyEvent.VK_E, KeyEvent.VK_E, this);
        if(hasPdfAbility()) {
            menu[0].addItem("PDF", KeyEvent.VK_D, KeyEvent.VK_D, this);
        }
        menu[0].addSeparator();
        menu[0].addExitItem(this);
        return menu;
    }
    
    /**
     * True only when Eclipse Forms is enabled and terminal field 5 is neither empty nor "0". For
     * example, "1" with forms enabled gives true, while "0" gives false.
     */
    public boolean hasPdfAbility() {
        String userPrintToPDF = TTYData.getField(5).toString();
        return EclipseForms.isEclipseFormsEnabled() && !userPrintToPDF.equals("") && !userPrintToPDF.equals("0");
    }
}
