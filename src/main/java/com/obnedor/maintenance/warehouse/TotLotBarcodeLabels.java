/*
 * Collects a label type, format, count and copies, then has the LBL.TOTE subroutine build a label
 * document and prints it. Picking a type calls setFormats, which asks LBL.GET.VALID.FORMATS for
 * the formats that type may use and enables the other fields. The Print menu runs printLabel,
 * which first goes through runReportAllowed. That checks that every field is filled, then asks
 * printLabels whether the count times copies total needs confirming. The form type for printing
 * comes from the UD.PROD.FORMATS control record, looked up by the chosen format.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.reports.ReportPrintJob;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/*
 *****************************************************************************************
 *
 *  PURPOSE: Accepts input for all report parameters
 *           Creates LPD through subroutine LBL.TOTE
 *
 *****************************************************************************************
 */

public class TotLotBarcodeLabels extends ContentPane implements ActionListener, InputChangeListener {
    
    /**
     * Constructor
     */ 
    public TotLotBarcodeLabels() {
    }

    /**
     * Only a change to the type field triggers a format lookup; the other three inputs start
     * disabled until one succeeds.
     */
    private InputField type_input;
    private InputField format_input;
    private NumberInput count_input;
    private NumberInput copies_input;
    private EDynArray validation_formats;

    /**
     * initContent method creates all components and adds 
     * them to the content pane.
     */
    @Override
    public void initContent() {
        // The type field accepts only values from a fixed validation list and is the screen's
        // initial ID field.
        type_input = new InputField("location_stat_input",

        new DataValidation("Tote\u00fdLot"), 35, false);
        type_input.setAsInitialIDField(true);
        type_input.addInputChangeListener(this);

        format_input = new InputField("format_input",
        new DataValidation(validation_formats), 35, false);
        format_input.addInputChangeListener(this);
        format_input.setPreferredWidth(20);
        format_input.setEnabled(false);

        count_input = new NumberInput("count_input", 0, false);
        count_input.addInputChangeListener(this);
        count_input.setPreferredWidth(20);
        // Count allows up to four integer digits and copies only one, so their product stays at or
        // below 9999 × 9.
        count_input.setIntegerPlaces(4);
        count_input.setEnabled(false);

        copies_input = new NumberInput("copies_input", 0, false);
        copies_input.addInputChangeListener(this);
        copies_input.setPreferredWidth(20);
        copies_input.setIntegerPlaces(1);
        copies_input.setEnabled(false);

        // top screen components
        InputPanel toppanel = new InputPanel();
        toppanel.add("Type of Labels to Print", type_input);
        toppanel.addSeparator();
        toppanel.add("Format", format_input);
        toppanel.add("Count", count_input);
        toppanel.add("Copies", copies_input);

        add(toppanel, BorderLayout.CENTER);

        setTitle("Tote/Lot Label Printing");

    }

    /** Indicates whether this Frame has menus of its own. */
    @Override
    public boolean hasExternalMenus() { return true; }

    /**
     * Returns report menus
     */
    @Override
    public Component[] getExternalMenus() {
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        // Print is bound to the P key, and both items send their label text as the action command
        // that actionPerformed checks.
        menus[0].addItem("Print", KeyEvent.VK_P, 0, this, false, true);       
        menus[0].getItem(0).setEnabled(true);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 120, 0, this);
        
        return menus;
    }

    /**
     * Menu click event...
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        final String cmd = ev.getActionCommand();
        if(cmd.equals("Exit")) closeWindow();
        else if(cmd.equals("Print")) printLabel();
    }

    public void printLabel() {
        if(runReportAllowed()) {
            final EDynArray param	= getParameterList();
            // The printed total is count times copies, so count 25 with copies 2 reports 50
            // labels.
            final int cnt           = Tools.uniInt(param.get(3)) * Tools.uniInt(param.get(4));
            final EclipseSubroutine subr = new EclipseSubroutine("LBL.TOTE", 6);
            // Parameter positions 1 to 4 go to the same argument slots. Argument 0 returns the
            // document ID and argument 5 returns an error text, which is blank on success.
            subr.setArg(1, param.get(1));
            subr.setArg(2, param.get(2));
            subr.setArg(3, param.get(3));
            subr.setArg(4, param.get(4));
            try {
                subr.call(); 
                if(subr.getArg(5).equals("")) {
                    String pickLabelFormat;
                    String formType;
                    String message;
                    String docID		= subr.getArg(0);

                    // A DOC# prefix is stripped before printing, so DOC#123 becomes 123.
                    if(docID.startsWith("DOC#")) docID = docID.substring(4);
                    pickLabelFormat	= param.toString(2);
                    EDynArray productLabelFormats	= Tools.readControlRecord("UD.PROD.FORMATS");
                    int pos						= Tools.locate(pickLabelFormat, productLabelFormats, 1, 0);
                    
			        // If the chosen format is not found in UD.PROD.FORMATS, the first entry's form
			        // type (attribute 4) is used.
			        if(pos < 1) pos = 1;
			        formType = productLabelFormats.toString(4, pos);
            
			        if (!docID.equals("")) {
			            final ReportPrintJob printJob = new ReportPrintJob(docID);
			            // The document is deleted after printing, and the call blocks until
			            // printing is done so the message shows afterward.
			            printJob.setDeleteDocument("1");
			            printJob.setForm(formType);
			            printJob.setBlockOnPrint(true);
			            printJob.print(this);
			            message				= cnt + " Labels Printed";
			        } else {
			            // A blank document ID from a successful call means nothing was printed,
			            // and the job is skipped.
			            message				= "0 Labels Printed";
			        }
			        EclipseOptionPane.showMessageDialog("f3", this, message, getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
                } else showErrorMsg(subr.getArg(5));
            } catch(SessionException ex) {
                // A session failure is only logged, and the user sees no message.
                LOGGER.error("There was an error calling LBL.TOTE", ex);
            }
        }
    }

    private void setFormats() {
        final EclipseSubroutine validLocSubr = new EclipseSubroutine("LBL.GET.VALID.FORMATS", 3);
        validLocSubr.setArg(0, "UD.PROD.FORMATS");
        // The lookup sends the control record name and the selected type, and the matching formats
        // come back in argument 2.
        validLocSubr.setArg(1, type_input.getID());
        try { validLocSubr.call(); }
        catch(SessionException ex) {
            // After a logged failure, argument 2 is still read below.
            LOGGER.error("There was an error calling LBL.GET.VALID.FORMATS", ex);
        }
        
        if(!validLocSubr.getArg(2).equals("")) {
            validation_formats = new EDynArray(validLocSubr.getArg(2));
            format_input.setValidation(new DataValidation(validation_formats));
            // The first returned format is filled in as the default choice.
            format_input.setValue(validation_formats.get(1, 1));
        } else {
            // With no formats, the format field's validation is reset and the user is told how to
            // define one for this type.
            format_input.setValidation(new DataValidation(""));
            EclipseOptionPane.showErrorMessage("No Label Formats Defined", 
            this, "No label formats defined for lots.  Create a label format that " +
            "contains the word '" + type_input.getID() + "' in its Label Format " +
            "Title in User Defined Product Labels Format Maintenance.");
        }
        // This check runs in both branches and is skipped until an earlier successful lookup has
        // set validation_formats.
        if(validation_formats != null && !validation_formats.equals("1")) {
            format_input.setEnabled(true);
            count_input.setEnabled(true);
            copies_input.setEnabled(true);
            format_input.requestFocus();
            // Each successful lookup resets count and copies to 1.
            count_input.setValue("1");
            copies_input.setValue("1");
        } else if(type_input.equals("")) {
            format_input.setEnabled(false);
            count_input.setEnabled(false);
            copies_input.setEnabled(false);
        }
    }

    /**
     * Event handler...
     */
    @Override
    public void inputValueChanged(InputChangeEvent event) {
        if(event.getSource().equals(type_input)) setFormats();
    }

    /**
     * Packs the parmas into an EDynArray
     *
     */
    protected EDynArray getParameterList() {
        final EDynArray params = new EDynArray();
        // Positions 1 to 4 hold type, format, count and copies, in the order printLabel passes
        // them to LBL.TOTE.
        params.set(1, type_input.getID());
        params.set(2, format_input.getID());
        params.set(3, count_input.getID());
        params.set(4, copies_input.getID());
        return params;
    }

    /**
     * Returns true if report can be run(Screen validations).  
     * Else returns false.
     */
    protected boolean runReportAllowed() {
        // The fields are checked in screen order, and only the first blank one gets the error and
        // focus. The quantity prompt in printLabels runs only when all four are filled.
        if(type_input.getID().equals("")) {
            showErrorMsg("Type of Labels to Print Field ");
            type_input.requestFocus();
            return false;
        } else if(format_input.getID().equals("")) {
            showErrorMsg("Format Field ");
            format_input.requestFocus();
            return false;
        } else if(count_input.getID().equals("")) {
            showErrorMsg("Count Field ");
            count_input.requestFocus();
            return false;
        } else if(copies_input.getID().equals("")) {
            showErrorMsg("Copies Field ");
            copies_input.requestFocus();
            return false;
        } else return printLabels();
    }

    public void showErrorMsg(final String what_error) {
        // The caller passes the field label, and this appends the "must not be blank" text.
        EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error+" must not be blank!", getTitle());
    }


    /**
     * Returns whether printing may go ahead, asking the user when the total crosses a threshold
     * from LABEL.QTY.CONTROL.
     */
    protected boolean printLabels() {
        String msg;
        int opt;
        final int totalValue = Tools.uniInt(count_input.getID()) * Tools.uniInt(copies_input.getID());	
        EDynArray label_control = Tools.readControlRecord("LABEL.QTY.CONTROL");

        // A missing control record becomes an empty array, so both thresholds read blank and no
        // prompt appears.
        if(label_control == null) label_control = new EDynArray();

        // The higher threshold (value 1,1,2) is checked first and needs Continue, which is option
        // index 1. Only when it does not fire is the lower threshold (value 1,1,1) checked with a
        // yes/no prompt. With thresholds 100 and 500, a total of 600 gets the Continue prompt and
        // 200 gets the yes/no. A blank threshold is skipped.
        if(totalValue > label_control.toInt(1, 1, 2) && !label_control.toString(1, 1, 2).equals("")) {
            msg  = "You are about to print " + totalValue +	" Labels.\n" +
            "Do you want to continue?";
            opt = EclipseOptionPane.showOptionDialog("continue", this, msg, "Labels Printing", EclipseOptionPane.QUESTION_MESSAGE, new String[] {"Cancel", "Continue"}, new char[] {'C', 'N'}, 0);
            // Cancel or closing the dialog returns false, and the same holds for anything but Yes
            // below.
            if(opt != 1) return false;
        } else if(totalValue > label_control.toInt(1, 1, 1) && !label_control.toString(1, 1, 1).equals("")) {
            opt = EclipseOptionPane.showConfirmDialog("conform",this, "Do you really want to print " + totalValue + " Labels?", "Labels Printing", EclipseOptionPane.YES_NO_OPTION);
            if(opt != EclipseOptionPane.YES_OPTION) return false;
        }
        return true;
    }

    private static final String CLASS_NAME = TotLotBarcodeLabels.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    private EMenu[] menus;
}
