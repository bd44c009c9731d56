/*
 * Collects branch, product or price line, serial, status, location, label format and quantity
 * criteria on an input panel and prints product barcode labels by calling the PRD.LABEL host
 * subroutine. The six-argument constructor seeds defaults, and a non-empty default format puts
 * initContent and clearFields into a prefilled mode with price line disabled. Choosing a product
 * or a price line in inputValueChanged clears the other choice on a background worker. Choosing a
 * product also asks the host for valid locations and serial availability. Print from the File menu
 * checks the required fields, builds an eight-slot parameter array, runs the subroutine, sends any
 * returned document to a print job and resets the fields.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.control.AutomaticCashReceiptsOptions;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/** Prints product barcode labels.
**/
public class ProdBarcodeLabels extends ContentPane implements ActionListener, InputChangeListener
{
    public ProdBarcodeLabels()
    {
    }
    /**
     * Stores the defaults read by initContent, clearFields and getParameterList. An empty dfltFrmt
     * keeps the screen in free-entry mode, but a non-empty dfltBr still makes getParameterList
     * send Qoh instead of CALC for the large-lot format.
     */
    public ProdBarcodeLabels(String dfltFrmt,String dfltPn,String dfltLocLot,String dfltPDesc,String dfltBr,String Qoh)
    {
        dFrmt = dfltFrmt;
        dPn = dfltPn;
        dLocLot = dfltLocLot;
        dPDesc = dfltPDesc;
        dBr = dfltBr;
        dQoh = Qoh;
    }
    /** This is used to initialize the panel's data fields.
    **/
    public void initContent()
    {
        add(createTopPanel(),"Center");
        setTitle("Product Label Printing");
        // Prefills only when a default format was supplied. The description is the product's
        // display value, while branch, location and format use one string as both ID and display.
        // Price line is disabled because product and price line are alternative selections.
        if(!"".equals(dFrmt))
        {
            product_input.setValue(dPn,dPDesc);
            branch_input.setValue(dBr,dBr);
            location_input.setValue(dLocLot,dLocLot);
            format_input.setValue(dFrmt,dFrmt);
            prc_line_input.setEnabled(false);
        }
    }
    
    public boolean hasExternalMenus()
    {
        return true;
    }

    public Component[] getExternalMenus()
    {
        //Setup the menus
        menus = new EMenu[1];

        //Build File menu
        menus[0] = new EMenu("File",'F');
        // Both menu items register this pane as listener, so their clicks arrive in
        // actionPerformed.
        menus[0].addItem("Print",KeyEvent.VK_P,0,this,false,true);
            menus[0].getItem(0).setEnabled(true);
            menus[0].addSeparator();
        menus[0].addItem("Exit",120,0,this);
         return menus;
    }
    /** Handles component events.
    **/
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();
        // Commands are matched by the menu item text, so renaming an item in getExternalMenus
        // needs the same change here.
        if (cmd.equals("Exit"))
           closeWindow();
        else if (cmd.equals("Print"))
        {
            // Fields are cleared by printLabel only after a successful run, so the entered
            // criteria are kept when validation or a subroutine error stops it.
            printLabel();
        }
    }
    /**
    Generates a UD Document report.
    */
    public void printLabel()
    {
        // Make sure all the inputs are valid.
        if (runReportAllowed())
        {
            // getParameterList fills positions 1 to 8, and each is copied to the subroutine
            // argument of the same number. Argument 0 and arguments 9 to 12 are left for results
            // read after the call.
            EDynArray param = getParameterList();

            EclipseSubroutine subr = new EclipseSubroutine("PRD.LABEL",13);
            subr.setArg(1, param.get(1));
            subr.setArg(2, param.get(2));
            subr.setArg(3, param.get(3));
            subr.setArg(4, param.get(4));
            subr.setArg(5, param.get(5));
            subr.setArg(6, param.get(6));
            subr.setArg(7, param.get(7));
            subr.setArg(8, param.get(8));

            try
            {
                // After the call, argument 11 holds error text, argument 0 the document ID,
                // argument 9 the label count and argument 12 the form type.
                subr.call();

                // An empty error slot means success. Otherwise the returned text is shown through
                // showErrorMsg and the entered fields are kept.
                if (subr.getArg(11).equals(""))
                {
                    // Print report
                    String docID = subr.getArg(0);
                    // Strips the prefix, so "DOC#1234" becomes "1234". An ID without the prefix
                    // passes through unchanged.
                    if (docID.startsWith("DOC#"))
                    {
                        docID = docID.substring(4);
                    }

                    String formType = subr.getArg(12);

                    String counted = subr.getArg(9);
                    // A blank count is shown as 0, so the message reads "0 Labels Printed" rather
                    // than " Labels Printed".
                    if (counted.equals(""))
                    {
                        counted = "0";
                    }

                    String message;
                    // An empty document ID means nothing was produced. No print job is created,
                    // and the message reports 0 whatever argument 9 held.
                    if (!docID.equals(""))
                    {
                        ReportPrintJob printJob = new ReportPrintJob(docID);
                        printJob.setDeleteDocument("1");
                        printJob.setForm(formType);
                        printJob.setBlockOnPrint(true);
                        printJob.print(this);

                        message = counted + " Labels Printed";
                    }
                    else
                    {
                        message = "0 Labels Printed";
                    }

                    EclipseOptionPane.showMessageDialog("f3", this, message, getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);

                    // Reached only on the success path, so failed runs keep the criteria for
                    // another try.
                    clearFields();
                }
                else
                {
                    showErrorMsg(subr.getArg(11));
                }
            }
            catch (SessionException ex)
            {
                // A session failure is only logged: no dialog appears and the fields stay as
                // entered.
                LOGGER.error("There was an error calling PRD.LABEL", ex);
            }
        }
    }

    /**
    Clears the data fields to their default values.
    */
    public void clearFields()
    {
        // Prefilled mode restores the constructor defaults, including the product description, and
        // resets quantity to 1. Free-entry mode leaves branch untouched and calls setFormats to
        // reselect the default format. It clears price line without changing whether that field is
        // enabled.
        if(!"".equals(dFrmt))
        {
            product_input.setValue(dPn,dPDesc);
            serial_input.setValue("");
            prod_stat_input.setValue("");
            branch_input.setValue(dBr, dBr);
            location_input.setValue(dLocLot,dLocLot);
            format_input.setValue(dFrmt,dFrmt);
            qty_input.setValue("1");
            prc_line_input.setEnabled(false);
            product_input.requestFocus();
        }   
        else
        {
            product_input.setValue("");
            serial_input.setValue("");
            prc_line_input.setValue("");
            prod_stat_input.setValue("");
            location_input.setValue("");
            qty_input.setValue("1");
            setFormats();
            product_input.requestFocus(); 
        }
    }

    /** Creates the top panel.
    @return the top panel.
    **/
    private InputPanel createTopPanel()
    {
        // BRANCH
        branch_input = new BranchInputField("branch_input",10,1,false, false);
        branch_input.setAsInitialIDField(true);
        // Every input registers this pane, but inputValueChanged acts only on product and price
        // line changes.
        branch_input.addInputChangeListener(this);

        product_input = new InputField("product_input",new ProductValidation(),35,true,"Product Line Selection",
                                        "PLINES","TPRODUCT.LINE;X;1;1",null);
        product_input.addInputChangeListener(this);
        product_input.addInputChangeListener(this);

        // Label Format  
        format_input = new InputField("format_input",new DataValidation(validation_formats),35,false);
        // validation_formats is not yet loaded here. setFormats, called next, reads it, replaces
        // this validation and enables the field when formats exist.
        format_input.addInputChangeListener(this);
        format_input.setPreferredWidth(20);
        format_input.setEnabled(false);
        setFormats();       


        serial_input = new InputField("serial_input", null, 35, true);
        serial_input.addInputChangeListener(this);
        serial_input.setPreferredWidth(20);
        // Serial stays disabled until selectSerial finds the product allows one.
        serial_input.setEnabled(false);
        
        Validation priceValidation = new Validation("PRICE.LINE,1", "MCU");
        priceValidation.setMultiConversion("TPRICE.LINE;X;1;1");
        prc_line_input = new InputField("Price Line", priceValidation, 20, true, "Price Line Selection",
                                   "PLINES", "TPRICE.LINE;X;1;1",null);
        prc_line_input.setPreferredWidth(10);
        prc_line_input.addInputChangeListener(this);
        
        prod_stat_input = new InputField("Status",new DataValidation(Tools.readControlRecord("PROD.STATUS")), 20, true,
            "Status Selection","STAT","TSTAT;X;1;1",null);
        prod_stat_input.setPreferredWidth(10);
        // Status is enabled only when a price line is chosen.
        prod_stat_input.setEnabled(false);
    
        location_input = new InputField("location_input", null, 35, true);
        location_input.addInputChangeListener(this);
        location_input.setPreferredWidth(20);

        qty_input = new NumberInput("qty_input",0,false);
        qty_input.addInputChangeListener(this);
        qty_input.setIntegerPlaces(2);     
        // Starts at 1, the same value clearFields restores.
        qty_input.setValue("1");

        //Create the input panel
        InputPanel toppanel = new InputPanel();

        // Rows appear in the order they are added here.
        toppanel.add("Branch/Territory/All", branch_input);
        toppanel.add("Product", product_input);
        toppanel.add("Serial #", serial_input);
        toppanel.add("Price Line",prc_line_input);
        toppanel.add("Status",prod_stat_input);
        toppanel.add("Location", location_input);
        toppanel.add("Label Format", format_input);
        toppanel.add("Label Quantity", qty_input);
        return toppanel;
    }

    public void inputValueChanged(InputChangeEvent event)
    {
        //Detect product input or price line input
        if(event.getSource().equals(product_input))
        {
            // An empty ID is ignored, so the clearing that each branch does to the other field
            // starts no further work.
            if(!product_input.getID().equals(""))
            {
                // The work runs through runLaterWithSwingUI because validateLoc and selectSerial
                // make host subroutine calls.
                new EclipseThreadWorker()
                {
                    protected Void run()
                    {
                        // Clears the price line, loads locations and checks serial tracking. It
                        // then resets status, which only the price-line branch enables. Focus ends
                        // on serial, replacing the focus validateLoc set.
                        prc_line_input.setValue("");
                        validateLoc();
                        selectSerial();
                        prod_stat_input.setEnabled(false);
                        prod_stat_input.setValue("");
                        serial_input.requestFocus();
                        return null;
                    }
                }.runLaterWithSwingUI();
            }
        }
        else if(event.getSource().equals(prc_line_input))
        {   
            if(!prc_line_input.getID().equals(""))
            {
                new EclipseThreadWorker()
                {
                    protected Void run()
                    {
                        // Clears product and serial, enables status, and disables and empties
                        // location. Serial keeps whatever enabled state selectSerial last gave it.
                        product_input.setValue("");
                        serial_input.setValue("");
                        prod_stat_input.setEnabled(true);
                        prod_stat_input.requestFocus();
                        location_input.setEnabled(false);
                        location_input.setValue("");
                        return null;
                    }
                }.runLaterWithSwingUI();
            }
        }
    }


    /** @return the list of parameters to be used to run the report.
     */
    protected EDynArray getParameterList()
    {
        EDynArray params = new EDynArray();

        // Branch and product send their full values, while the other slots send only IDs.
        params.set(1, branch_input.getValue());
        params.set(2, product_input.getValue());
        params.set(3, serial_input.getID());
        params.set(4, prc_line_input.getID());
        params.set(5, location_input.getID());
        params.set(6, format_input.getID());
        params.set(7, qty_input.getID());
        params.set(8, prod_stat_input.getID());

        // Finds the chosen format among the values of attribute 1 of UD.PROD.FORMATS and reads
        // attribute 2 at the same position. For example, a format that is the third value of
        // attribute 1 is matched with the third value of attribute 2. A result of 0 or less leaves
        // labelFormat empty, which skips the large-lot branch.
        String Pfrmt = format_input.getID();
        EDynArray lblcrec = Tools.readControlRecord("UD.PROD.FORMATS");
        int labelIndex = lblcrec.locate(Pfrmt, 1, 1);
        String labelFormat = "";
        if (labelIndex > 0)
           labelFormat = lblcrec.get(2, labelIndex).toString();
        if (labelFormat.equals("*LARGE_LOT.PRN"))
        {   
            // For the large-lot format, slot 6 becomes a multivalue: format ID, "PROD.LOC",
            // product ID, the second and then the first "|" part of the location ID, and a
            // quantity. For example, location "A1|LOT7" gives value 4 "LOT7" and value 5 "A1".
            params.set(6, 1, format_input.getID());
            params.set(6, 2, "PROD.LOC");
            params.set(6, 3, product_input.getID());
            params.set(6, 4, Tools.field(location_input.getID(), '|', 2));
            params.set(6, 5, Tools.field(location_input.getID(), '|', 1));
            // Uses the supplied quantity on hand when a default branch came through the
            // constructor, and otherwise the literal "CALC".
            if (!"".equals(dBr))
                params.set(6, 6, dQoh);
            else
                params.set(6, 6, "CALC");        
        }

        return params;
    }

    /** Loads the label formats and selects the default one.
    */
    private void setFormats()
    {
        // When the control record is empty, the format validation is set to an empty list.
        EDynArray productLabelFormats = Tools.readControlRecord("UD.PROD.FORMATS");
        if (productLabelFormats.toBoolean())
        {
                validation_formats = productLabelFormats.get(1);
            format_input.setValidation(new DataValidation(validation_formats));
            String defaultLabelFormat = Tools.readControlRecord("LOC.LABEL.FORMAT").toString();

            // The default comes from LOC.LABEL.FORMAT. If it is not among the format IDs, pos
            // falls back to 1, so the first listed format is selected.
            int pos = Tools.locate(defaultLabelFormat, validation_formats, 1, 0);
            if (pos < 1)
                pos = 1;

            format_input.setValue(validation_formats.get(1,pos));
        }
        // stop the report format from being set
        else
        {
            format_input.setValidation(new DataValidation(""));
        }
        // Enables the format field whenever format IDs are loaded.
        if(validation_formats != null && !validation_formats.equals(""))
            format_input.setEnabled(true);
        else if (branch_input.equals(""))
            format_input.setEnabled(false);
    }

    private void validateLoc()
    {
        // A fresh array per call keeps the previous product's locations from carrying over.
        validation_loc = new EDynArray();
        // Sends branch in argument 0 and product in argument 1. The product's branch record comes
        // back in argument 2.
        EclipseSubroutine validLocSubr = new EclipseSubroutine("PRDD.BR.GET.REC", 3);
        validLocSubr.setArg(0, branch_input.getID());
        validLocSubr.setArg(1, product_input.getID());

        try
        {
            // A session failure is only logged, and parsing continues with whatever argument 2
            // holds.
            validLocSubr.call();
        }
        catch (SessionException ex)
        {
            LOGGER.error("There was an error calling PRDD.BR.GET.REC", ex);
        }
        EDynArray val = new EDynArray(validLocSubr.getArg(2));

        // Each value of attribute 8 is read as "type~location". Only types S or L with a non-empty
        // location are kept, at the same value position. For example, "S~A12" keeps A12, and
        // "X~B3" is skipped.
        for (int cnt = 1; cnt <= val.get(8).dcount(1); cnt++)
        {
            String type = Tools.field(val.get(8, cnt, 1), '~', 1);
            String loc = Tools.field(val.get(8, cnt, 1), '~', 2);

            if ((type.equals("S") || type.equals("L")) && !loc.equals(""))
            {
                validation_loc.set(1, cnt, loc);
            }
        }

        // With at least one location, the input is limited to that list, preset to its first
        // entry, enabled and focused. With none, it is cleared and disabled, and focus moves to
        // format.
        if (validation_loc.get(1).dcount(1) > 0)
        {
            location_input.setValidation(new DataValidation(validation_loc));
            location_input.setValue(validation_loc.get(1,1));
            location_input.setEnabled(true);
            location_input.requestFocus();
        }
        else
        {
            location_input.setValidation(null);
            location_input.setValue("");
            location_input.setEnabled(false);
            format_input.requestFocus();
        }
    }
    
    private void selectSerial()
    {
        validation_loc = new EDynArray();
        // Sends branch, product and a fixed third argument 25. Argument 3 returns a flag.
        EclipseSubroutine validLocSubr = new EclipseSubroutine("PRD.BR.GET.VAL", 4);
        validLocSubr.setArg(0, branch_input.getID());
        validLocSubr.setArg(1, product_input.getID());
        validLocSubr.setArg(2, 25);

        try
        {
            validLocSubr.call();
        }
        catch (SessionException ex)
        {
            LOGGER.error("There was an error calling PRD.BR.GET.VALC", ex);
        }

        // Any flag other than "N" or empty enables serial. This method never disables serial.
        if (!validLocSubr.getArg(3).equals("N") && !validLocSubr.getArg(3).equals(""))
            serial_input.setEnabled(true);
    }


    /** @return true if the report is able to be run
    **/
    protected boolean runReportAllowed()
    {
        // Checks run in order. The first failure shows its field label, moves focus there and
        // stops. At least one of product, price line or location must be filled.
        if (branch_input.getID().equals(""))
        {
            showErrorMsg("Branch/Territory/All Field ");
            branch_input.requestFocus();
            return false;
        }
        if (product_input.getID().equals("") && prc_line_input.getID().equals("") && location_input.getID().equals(""))
        {
            showErrorMsg("Product or Prc or Location Line Field ");
            product_input.requestFocus();
            return false;
        }
        if (format_input.getID().equals(""))
        {
            showErrorMsg("Format Field ");
            format_input.requestFocus();
            return false;
        }
        if(qty_input.getID().equals(""))
        {
            showErrorMsg("Label Qty Field ");
             qty_input.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Counts product IDs. Each price-line value is passed to GET.LINE.IDS as argument 2, and the
     * IDs come back in argument 1. Each ID that is kept is added with set(-1, ...). Without a
     * price line, only the product ID is counted after raise(1).
     */
    protected int countIDS()
    {
        EDynArray ids = new EDynArray();
        if(!prc_line_input.getID().equals(""))
        {
            for(int j=1; j <= prc_line_input.getValue().dcount(1); j++)
            {
                EclipseSubroutine getIdsSubr = new EclipseSubroutine("GET.LINE.IDS", 6);
                String price = prc_line_input.getValue().get(1,j).toString();
                getIdsSubr.setArg(2, price);
                try
                {
                   getIdsSubr.call();
                }
                catch (SessionException ex)
                {
                        LOGGER.error("There was an error calling GET.LINE.IDS", ex);
                }
                EDynArray id2 = new EDynArray(getIdsSubr.getArg(1));
                // The status control record is read only when a status filter is entered.
                if(!prod_stat_input.getID().equals(""))
                   prod_stats = Tools.readControlRecord("PROD.STATUS");
        
                for (int i=1; i <= id2.dcount(1); i++)
                {   
                    //used to trim down counter
                    if(!prod_stat_input.getID().equals(""))
                    {   
                        // Attribute 3 of the product record picks a position in PROD.STATUS, and 0
                        // is treated as 1. The product is kept when the entered status ID is found
                        // within that status value.
                        int val = Tools.readRecord("PRODUCT", id2.get(1,i).toString(), 3).toInt();
                        if (val==0)
                           val = 1;
                        String cstat = prod_stats.get(1,val).toString();
                        int loc = Tools.locate(cstat,prod_stat_input.getID(),1,1);
                        if (loc >= 1)
                                ids.set(-1, id2.get(1,i));
                    }
                    else
                        ids.set(-1, id2.get(1,i));  
                }
            }    
        }
        else
        {
            ids = new EDynArray(product_input.getID());
            ids = ids.raise(1);
        }
        return ids.dcount();
    }
    /**
    Opens an error message dialog box with the given error message.
    @param what_error The error message to be displayed.
    */
    public void showErrorMsg(String what_error)
    {
        // Appends " must not be blank!", so callers pass a field label, and PRD.LABEL error text
        // gets the same suffix.
        EclipseOptionPane.showErrorMessage("showErrorMsg", this,
                                           what_error + " must not be blank!", getTitle());
    }
    private static final String CLASS_NAME = AutomaticCashReceiptsOptions.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    // Menus
    private EMenu[] menus;
    // Variables
    private String dFrmt = "";
    /**
     * All defaults start empty, so the no-argument constructor leaves dFrmt empty and the screen
     * in free-entry mode.
     */
    private String dPn = "";
    private String dLocLot = "";
    private String dPDesc = "";
    private String dBr = "";
    private String dQoh = "";

    // Criteria input
    private BranchInputField branch_input;
    private InputField product_input;
    private InputField serial_input;
    private InputField prc_line_input;
    private InputField prod_stat_input;
    private InputField location_input;
    private InputField format_input;
    private NumberInput qty_input;
    // Validation arrays
    private EDynArray validation_formats;
    /**
     * validateLoc and selectSerial both reset this array. validateLoc fills it with the S and L
     * locations.
     */
    private EDynArray validation_loc;  
    /**
     * Filled by countIDS with the PROD.STATUS control record when a status filter is entered.
     */
    private EDynArray prod_stats;
        
}
