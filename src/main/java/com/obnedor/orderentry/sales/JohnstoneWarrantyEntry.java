/*
 * Swing screen for entering a warranty claim against one order line. initContent calls the
 * JS.WARRANTY.GET.DATA subroutine to fetch the record, a per-field edit rule, the failure reasons
 * and the branch name, then builds top, left and right panels whose inputs are indexed by shared
 * integer constants. After the frame opens, displayData copies the record into the inputs, and
 * every later edit arrives in inputValueChanged, which writes the new value back into warranty_rec
 * at the same index. Saving compares warranty_rec with old_warranty_rec, writes the record to
 * JS.WARRANTY keyed by order ID and line ID, and refreshes the snapshot. The File menu either
 * saves or saves and starts the warranty form report, and closing checks required fields before a
 * final save.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.PhantomExecute;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Implements both listener interfaces itself: menu items and check boxes send action events here,
 * and every input registers this object for change events, so one instance owns all screen state
 * and the in-memory record.
 */
public class JohnstoneWarrantyEntry extends ContentPane implements ActionListener, InputChangeListener {

    /**
     * fields_array, check_boxes and number_array are sparse: each is sized ARRAY_DIMENSION and
     * only the slots whose constant belongs to that kind of input are filled, so
     * fields_array[FAILED_QTY] stays null while number_array[FAILED_QTY] holds the input.
     */
    private InputField[]            fields_array;
    /**
     * The two date inputs sit outside the arrays, so checkFields and inputValueChanged handle them
     * by name rather than in their index loops.
     */
    protected DateInput             install_date;
    protected DateInput             fail_date;
    private EclipseCheckBox[]        check_boxes;
    private NumberInput[]           number_array;
    /**
     * Each label serves as the on-screen caption, as the text of the required-field message, and
     * as the value checkFields returns to name the first empty field.
     */
    private String[]                field_labels;
    /**
     * Read-only companions filled by lookups from other inputs; none of them is written into
     * warranty_rec.
     */
    private InputField              js_pn;
    private InputField              js_ven_num;
    private InputField              sto_cn;
    private TextAreaInput           warranty_desc;
    private TextAreaInput           repl_memo;
    private TextAreaInput           service_performed;


    // Constants to index the above arrays.

    private static final int TAG_NUM             =  1;
    private static final int ENTRY_DATE          =  2;
    private static final int PO_NUM              =  3;
    /**
     * The constants also serve as positions in warranty_rec and field_params, so an input, its
     * label, its edit rule and its stored value share one number; renumbering a constant moves all
     * four together.
     */
    private static final int MODEL_NUM           =  5;
    private static final int SERIAL_NUM          =  6;
    private static final int INSTALL_DATE        =  7;
    private static final int FAILED_VENDOR_PN    =  8;
    private static final int FAILED_QTY          =  9;
    /**
     * Ranges such as FAILED_SERIAL_NUM through VENDOR_NUM are walked by loops in createLeftPanel,
     * checkFields and inputValueChanged, so a constant placed inside a range is picked up by each
     * of those loops.
     */
    private static final int FAILED_SERIAL_NUM   = 10;
    private static final int ORIG_INV_NUM        = 11;
    private static final int PROD_OWNER_NAME     = 12;
    private static final int PROD_OWNER_ADDRESS  = 13;
    private static final int PROD_OWNER_CSZ      = 14;
    private static final int PROD_OWNER_PHONE    = 15;
    private static final int NATURE_OF_FAILURE   = 16;
    private static final int OTHER_REASON        = 17;
    private static final int VENDOR_NUM          = 18;
    private static final int DESCRIPTION         = 19;
    private static final int REPAIR              = 20;
    private static final int CREDIT_ONLY         = 21;
    private static final int SEND_REPL           = 22;
    private static final int FAIL_DATE           = 23;
    private static final int REPL_PART           = 24;
    private static final int REPL_SERIAL_NUM     = 25;
    private static final int REPL_INV_NUM        = 26;
    private static final int REPL_MEMO           = 27;
    private static final int SHIP_TO_CN          = 28;
    private static final int STORE_NUM           = 29;
    private static final int ENTERED_BY          = 30;
    private static final int TEARDOWN_REQUEST    = 31;
    private static final int LABOR_HOURS         = 32;
    private static final int TRAVEL_HOURS        = 33;
    private static final int SERVICE_PERFORMED   = 34;
    /**
     * One past the highest index, giving each array slots 0 to 34; slots 0 and 4 have no constant
     * and are never filled.
     */
    private static final int ARRAY_DIMENSION     = 35;


    /**
     * Order-line context passed in by the caller; the order ID and ldid together form the record
     * key, and a null ldata changes the exit prompt and clears an entry of ld_array when the user
     * confirms leaving.
     */
    private Ledger               order;
    private Integer              gen;
    private String               ldid;
    private EDynArray            ld_array;
    private EDynArray            ldata;
    private String               orig_inv;
    /**
     * warranty_rec is the live record edited through inputValueChanged; old_warranty_rec is the
     * last loaded or written state, and the two are compared to decide whether anything needs
     * saving.
     */
    private EDynArray            warranty_rec;
    private EDynArray            old_warranty_rec;
    /**
     * Edit rule per index: "R" registers the input as required, "Y" makes it editable, and any
     * other value leaves it read-only.
     */
    private EDynArray            field_params;
    /**
     * Used as both arguments of the DataValidation for Nature of Failure, limiting that field to
     * the returned list.
     */
    private EDynArray            failure_reasons;
    private String               branch_name;   
    protected EMenu[]            menus;
    /**
     * Set by checkFields and checkInputFields to the first empty required component, so later code
     * can return focus to it.
     */
    private Component            focus_comp;
    /**
     * Kept as fields so inputValueChanged can enable or disable them as the original invoice
     * number is filled or cleared.
     */
    private EMenuItem            printSave;
    private EMenuItem            holdSave;
 
    /**
     * Only stores the order-line context; nothing is fetched until initContent, and nothing is
     * shown until the frame opens.
     */
    public JohnstoneWarrantyEntry(
         Ledger     order, 
         Integer    gen, 
         String     ldid, 
         EDynArray  ld_array, 
         EDynArray  ldata, 
         String     orig_inv) {
        super();

        this.order    = order;
        this.gen      = gen;
        this.ldid     = ldid;
        this.ld_array = ld_array;
        this.ldata    = ldata;
        this.orig_inv = orig_inv;

        setNoWindowCloseIfUnvalidated(true);
        
    }

    public String getTitle() {
        return "Johnstone Warranty Entry";
    }



    /**
     * Order matters here: field_params must be loaded and the arrays allocated before the panel
     * builders run, because every setup helper reads field_params.get(i) and writes into the
     * arrays.
     */
    public void initContent() {
    
        createMenus();
        // Assigned before the call so that, if the subroutine throws, the panel builders still
        // read from an empty list rather than null.
        field_params = new EDynArray();
        try {
            // Arguments 0 to 7 are inputs: order ID and generation, line ID, original invoice,
            // product entity, stock branch, and the line's product ID and shipped quantity.
            EclipseSubroutine subr = new EclipseSubroutine("JS.WARRANTY.GET.DATA", 12);
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.setArg(2, ldid);
            subr.setArg(3, orig_inv);
            subr.setArg(4, order.getField(Ledger.PRODUCT_ENTITY));
            subr.setArg(5, order.getField(Ledger.STOCK_BRANCH));
            subr.setArg(6, ld_array.get(LedgerDetail.PRODUCT_ID).toString());
            subr.setArg(7, ld_array.get(LedgerDetail.QTY_SHIPPED).toString());
            subr.call();
            // Outputs: argument 8 is the record, 9 the edit rules, and 10 a bundle whose position
            // 1 holds the failure reasons and position 2 the branch name shown beside the store
            // number.
            warranty_rec     = new EDynArray(subr.getArg(8));
            // A separate copy made before any editing, so saveWarranty can tell whether the user
            // changed anything.
            old_warranty_rec = new EDynArray(warranty_rec);
            field_params     = new EDynArray(subr.getArg(9));
            EDynArray out_data = new EDynArray(subr.getArg(10));
            failure_reasons    = out_data.get(1);
            branch_name        = out_data.toString(2);
        }
        catch (Exception e) {
            String msg = "Error encountered while calling JS.WARRANTY.GET.DATA.";
            EclipseOptionPane.showErrorMessage("initContentError", this, msg);
            LOGGER.error(msg, e);
        }


        this.setLayout (new BorderLayout());       

        //-----------------------------------------------------
        //  Create instances of the various input objects.
        //-----------------------------------------------------

        fields_array  = new InputField[ARRAY_DIMENSION];
        field_labels  = new String[ARRAY_DIMENSION];
        check_boxes   = new EclipseCheckBox[ARRAY_DIMENSION];
        number_array  = new NumberInput[ARRAY_DIMENSION];
        // A one-row, two-column grid gives the left and right panels equal width; GridLayout
        // ignores the BorderLayout constraints passed to add.
        JPanel center_panel = new JPanel(new GridLayout(1, 2));
        center_panel.add(createLeftPanel(),  BorderLayout.WEST);
        center_panel.add(createRightPanel(), BorderLayout.CENTER);
        add(createTopPanel(), BorderLayout.NORTH);
        add(center_panel,                      BorderLayout.CENTER);
        setIDOnly(false);
                
    }


    /**
     * Builds the single File menu. actionPerformed matches commands against the same texts used as
     * labels here, so a label and its string there must change together.
     */
    protected void createMenus() {
        // Create the window menus

        // Create Menu Items and their action listeners
        menus = new EMenu[1];

        printSave = new EMenuItem("Print & Save", KeyEvent.VK_P);
        holdSave  = new EMenuItem("Hold & Save",  KeyEvent.VK_H);

        printSave.addActionListener (this);      
        holdSave.addActionListener  (this);

        // Create menu headers, assign mnemonics and accelerator keys     
        printSave.setMnemonic('P');
        holdSave.setMnemonic('H');

        // Ctrl+P and Ctrl+H trigger the same commands as choosing the items.
        printSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
        holdSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK));

        // Create menus and assign mnemonics, accelerator keys, and functionality

        menus[0] = new EMenu("File", 'F');
        menus[0].add(printSave);
        menus[0].add(holdSave);
        menus[0].addSeparator();
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this); 
        menus[0].addSeparator();
        menus[0].setParentPane(this);
        menus[0].addExitItem(this);
    }


    /**
     * Entry date, tag and PO number are always read-only whatever field_params says, while model
     * and serial number follow their edit rules through setInputPanel.
     */
    protected final JPanel createTopPanel() {        
        JPanel top_panel = new JPanel(new BorderLayout());

        JPanel    panel1   = new JPanel   (new FlowLayout());
        InputPanel input_panel2 = new InputPanel();
        InputPanel input_panel3 = new InputPanel();
        InputPanel input_panel4 = new InputPanel();
        InputPanel input_panel5 = new InputPanel();

        field_labels[ENTRY_DATE]        = "Entry Date";
        field_labels[TAG_NUM]           = "Tag ";
        field_labels[PO_NUM]            = "PO#";
        field_labels[MODEL_NUM]         = "Model# for Equip/Johnstone#";
        field_labels[SERIAL_NUM]        = "Serial# for Equipment";
                
       
        fields_array[ENTRY_DATE]        = new InputField("entry_date");
        fields_array[ENTRY_DATE].setPreferredWidth(8);                    
        fields_array[ENTRY_DATE].setEditable        (false);

        fields_array[TAG_NUM]           = new InputField("tag_number");
        fields_array[TAG_NUM].setPreferredWidth     (10);
        fields_array[TAG_NUM].setEditable           (false);

        fields_array[PO_NUM]            = new InputField("po_number");
        fields_array[PO_NUM].setPreferredWidth      (10);
        fields_array[PO_NUM].setEditable            (false);


        input_panel2.add(field_labels[ENTRY_DATE],  fields_array[ENTRY_DATE]);
        input_panel3.add(field_labels[TAG_NUM],     fields_array[TAG_NUM]);
        input_panel4.add(field_labels[PO_NUM],      fields_array[PO_NUM]);

        panel1.add(input_panel2);
        panel1.add(input_panel3);
        panel1.add(input_panel4);
        
        top_panel.add(panel1,       BorderLayout.WEST);     
       
        Validation val =  new ProductValidation();
        val.setConversion("TPRODUCT;X;1;1");

        fields_array[MODEL_NUM] = new InputField("model_num", val, -1,true);

        val=new Validation("", "MCU");
        fields_array[SERIAL_NUM] = new InputField("serial_num", val, -1, true);




        // The label must already be set, because setInputPanel builds a required field's message
        // from it.
        setInputPanel(MODEL_NUM);
        input_panel5.add(field_labels[MODEL_NUM],  fields_array[MODEL_NUM]);

        setInputPanel(SERIAL_NUM);
        input_panel5.add(field_labels[SERIAL_NUM], fields_array[SERIAL_NUM]);
    
        top_panel.add(input_panel5,     BorderLayout.SOUTH);
   
        top_panel.setBorder(BorderFactory.createTitledBorder(""));      
        
        return top_panel;       
    }


    /**
     * Builds the failed-part, product-owner, vendor, description and resolution check box
     * sections, applying each input's edit rule as it is created.
     */
    protected final JPanel createLeftPanel() {
        InputPanel left_panel   = new InputPanel();
        JPanel    panel1     = new JPanel   (new FlowLayout());
        InputPanel input_panel2 = new InputPanel();
        InputPanel input_panel3 = new InputPanel();
        JPanel    panel4     = new JPanel  (new FlowLayout());
        InputPanel input_panel5 = new InputPanel();
        InputPanel input_panel6 = new InputPanel();

        Validation val;

        left_panel.setBorder(BorderFactory.createTitledBorder(""));

        field_labels[INSTALL_DATE]        = "Product Installation Date";
        field_labels[FAILED_VENDOR_PN]    = "Failed Vendor Model/Part#";
        field_labels[FAILED_QTY]          = "Failed Quantity";
        field_labels[FAILED_SERIAL_NUM]   = "Failed Date Code/Serial#";
        field_labels[ORIG_INV_NUM]        = "Original Invoice#";
        field_labels[PROD_OWNER_NAME]     = "Product Owner Name";
        field_labels[PROD_OWNER_ADDRESS]  = "Product Owner Address";
        field_labels[PROD_OWNER_CSZ]      = "Product Owner City, St Zip";
        field_labels[PROD_OWNER_PHONE]    = "Product Owner Phone";
        field_labels[NATURE_OF_FAILURE]   = "Nature of Failure";
        field_labels[OTHER_REASON]        = "Reason if Other";
        field_labels[VENDOR_NUM]          = "Johnstone Vendor";
        field_labels[DESCRIPTION]         = "Warranty Description";
        field_labels[REPAIR]              = "Repair";
        field_labels[CREDIT_ONLY]         = "Credit Only";
        field_labels[SEND_REPL]           = "Send Replacement Part";


        install_date        = new DateInput("");
        install_date.addInputChangeListener(this);
        // Date and number inputs read only the first sub-value of their rule with toString(1),
        // while setInputPanel reads the whole entry; "R" makes the input required, "Y" editable,
        // and anything else, including empty, locks it.
        String params = field_params.get(INSTALL_DATE).toString(1);
        if (params.equals("R")) 
            addRequiredField(install_date, field_labels[INSTALL_DATE] + " is a required field");
        else if (params.equals("Y")) 
            install_date.setEditable(true);
        else 
            install_date.setEditable(false);
        left_panel.add(field_labels[INSTALL_DATE],        install_date);

        val=new Validation("S:VERF.PRD.ID", "TPRODUCT;X;1;1");
        fields_array[FAILED_VENDOR_PN] = new InputField(
            "failed_vendor_pn", val, -1, true);
        // A range of one index gives Failed Vendor Model/Part# its own single-row panel with its
        // rule applied.
        left_panel.add(loadInputPanel(FAILED_VENDOR_PN,FAILED_VENDOR_PN));


        // Read-only display of the lookup made from the failed part number in displayData and
        // inputValueChanged.
        js_pn                = new InputField("johnstone_pn");
        js_pn.setPreferredWidth         (10);
        js_pn.setEditable               (false);      
        input_panel2.add("Johnstone Stock#", js_pn);

        
        number_array[FAILED_QTY]  = new NumberInput("failed_qty", 0);
        number_array[FAILED_QTY].setPreferredWidth            (6);
        setNumberPanel(FAILED_QTY);
        input_panel3.add(field_labels[FAILED_QTY],   number_array[FAILED_QTY]);

        
        panel1.add(input_panel2);
        panel1.add(input_panel3);

        left_panel.add(panel1);


        val=new Validation("", "MCU");
        fields_array[FAILED_SERIAL_NUM] = 
            new InputField("failed_serial_num", val, -1, true);
        fields_array[ORIG_INV_NUM]       = 
            new InputField("orig_inv_num");
 
        val=new Validation("", "MCU");
        fields_array[PROD_OWNER_NAME] = 
            new InputField("prod_owner_name", val, -1,true);
       
        val=new Validation("", "MCU");
        fields_array[PROD_OWNER_ADDRESS] = 
            new InputField("prod_owner_address",  val, -1,true);

        val=new Validation("", "MCU");
        fields_array[PROD_OWNER_CSZ] = 
            new InputField("prod_owner_csz",  val, -1,true);

        val=new Validation("", "MCU");
        fields_array[PROD_OWNER_PHONE] = 
            new InputField("prod_owner_phone",  val, -1,true);

        // Restricts Nature of Failure to the reasons returned by JS.WARRANTY.GET.DATA.
        val=new DataValidation(failure_reasons, failure_reasons);
        fields_array[NATURE_OF_FAILURE] = 
            new InputField("nature_of_failure", val, -1,true);
       
        fields_array[OTHER_REASON]        = 
            new InputField("other_reason");

        // Lays out the seven inputs from FAILED_SERIAL_NUM to OTHER_REASON; every one must already
        // be constructed above, or setInputPanel would hit a null slot.
        for (int i=FAILED_SERIAL_NUM; i<=OTHER_REASON;i++) {
            setInputPanel(i);
            left_panel.add(field_labels[i],fields_array[i]);
        }

       

        val=new Validation("S:VERF.VEN.ID", "TENTITY;X;1;1");
        fields_array[VENDOR_NUM]         = 
            new InputField("vendor_num", val, -1,true);
                    
        setInputPanel(VENDOR_NUM);
        fields_array[VENDOR_NUM].setPreferredWidth(20);    
        input_panel5.add(field_labels[VENDOR_NUM], fields_array[VENDOR_NUM]);


        // Read-only display of the vendor lookup; it shows "Not on File" when the lookup fails.
        js_ven_num           = new InputField("johnstone_vn");
        js_ven_num.setPreferredWidth    (6);
        js_ven_num.setEditable          (false);
        input_panel6.add("JS Vendor#", js_ven_num);



        panel4.add(input_panel5,BorderLayout.WEST);
        panel4.add(input_panel6,BorderLayout.CENTER);
        left_panel.add(panel4);


        // Takes no rule from field_params; it is always editable and joins the record through the
        // DESCRIPTION branch of inputValueChanged.
        warranty_desc = new TextAreaInput("description", 2, 40);
        warranty_desc.addInputChangeListener(this);
        warranty_desc.setEditable(true);
        left_panel.add(field_labels[DESCRIPTION], warranty_desc);

       
        // Create the three Checkboxes.

        check_boxes[REPAIR]        = 
            new EclipseCheckBox("repair", field_labels[REPAIR]);
        check_boxes[CREDIT_ONLY]   = 
            new EclipseCheckBox("credit_only", field_labels[CREDIT_ONLY]);
        check_boxes[SEND_REPL]     = 
            new EclipseCheckBox("send_repl", field_labels[SEND_REPL]);
        JPanel box_panel           = new JPanel(new FlowLayout());        
        box_panel.setBorder         (BorderFactory.createTitledBorder(""));

        // One call covers REPAIR, CREDIT_ONLY and SEND_REPL because their indices are consecutive.
        box_panel.add(loadCheckBoxPanel(REPAIR,SEND_REPL));
        left_panel.add(box_panel);

        return left_panel;
    }




    /**
     * Builds the failure date, replacement, memo, contractor, store, entered-by, teardown, hours
     * and service sections in the same pattern as the left panel.
     */
    protected final JPanel createRightPanel() {
        InputPanel    right_panel =    new InputPanel();
        JPanel    panel1      =    new JPanel   (new FlowLayout());
        InputPanel input_panel2 =    new InputPanel();
        InputPanel input_panel3 =    new InputPanel();
        JPanel    panel4      =    new JPanel   (new GridLayout(1,3));        
        Validation val;
        
        right_panel.setBorder(BorderFactory.createTitledBorder(""));

        field_labels[FAIL_DATE]           = "Date Part Failed";        
        field_labels[REPL_PART]           = "New Vendor Model/Part#";      
        field_labels[REPL_SERIAL_NUM]     = "New Date Code/Serial#";    
        field_labels[REPL_INV_NUM]        = "Replacement Invoice#";   
        field_labels[REPL_MEMO]           = "Memo Note";            
        field_labels[SHIP_TO_CN]          = "Service Contractor";
        field_labels[STORE_NUM]           = "Store Number";  
        field_labels[ENTERED_BY]          = "Entered By";
        field_labels[TEARDOWN_REQUEST]    = "Request for Teardown";
        field_labels[LABOR_HOURS]         = "Labor Hours Requested";
        field_labels[TRAVEL_HOURS]        = "Travel Hours Requested";
        field_labels[SERVICE_PERFORMED]   = "Service Performed";


        fail_date           = new DateInput("");
        fail_date.addInputChangeListener(this);
	String params = field_params.get(FAIL_DATE).toString(1);
        if (params.equals("R")) 
            addRequiredField(fail_date, field_labels[FAIL_DATE] + " is a required field");
        else if (params.equals("Y")) 
            fail_date.setEditable(true);
        else 
            fail_date.setEditable(false);
        right_panel.add(field_labels[FAIL_DATE],          fail_date);

        val=new Validation("S:VERF.PRD.ID", "TPRODUCT;X;1;1");
        fields_array[REPL_PART] = new InputField("repl_part", val, -1,true);        

        fields_array[REPL_SERIAL_NUM]     = 
            new InputField("repl_serial_num", new Validation("", "MCU"), -1,true);
        fields_array[REPL_INV_NUM]        = 
            new InputField("repl_inv_num", new Validation("", "MCU"), 
            Tools.uniInt(Common.getField(67))+4,true);
           
        // Lays out REPL_PART, REPL_SERIAL_NUM and REPL_INV_NUM, each with its own rule from
        // field_params.
        for ( int i=REPL_PART; i<=REPL_INV_NUM; i++) {
	    setInputPanel(i);
            right_panel.add(field_labels[i],fields_array[i]);
        }



        repl_memo = new TextAreaInput("repl_memo", 5, 50);
        repl_memo.addInputChangeListener(this);
        repl_memo.setEditable(true);
        right_panel.add(field_labels[REPL_MEMO], repl_memo);




        val=new Validation("S:VERF.VEN.ID", "TENTITY;X;9;9");
        fields_array[SHIP_TO_CN]     = new InputField("ship_to_cn", val,-1, true);    

        setInputPanel(SHIP_TO_CN);
        input_panel2.add(field_labels[SHIP_TO_CN],fields_array[SHIP_TO_CN]);
        // Shows the raw ship-to ID set by displayData; inputValueChanged does not update it when
        // the contractor field changes.
        sto_cn       = new InputField("ship_to_num");
        sto_cn.setPreferredWidth    (6);
        sto_cn.setEditable          (false);
        input_panel3.add("Acct #",sto_cn);

        panel1.add(input_panel2,BorderLayout.WEST);
        panel1.add(input_panel3,BorderLayout.CENTER);
        right_panel.add(panel1);



        fields_array[STORE_NUM]      = new InputField("store_num");
        
        val=new Validation("S:VERF.USER.ID", "TINITIALS;X;3;3");
        fields_array[ENTERED_BY]     = 
            new InputField("entered_by", val,-1, true);

        // Lays out STORE_NUM and ENTERED_BY, the two consecutive indices after SHIP_TO_CN.
        for (int j=STORE_NUM;j<=ENTERED_BY;j++) {
	    setInputPanel(j);
            right_panel.add(field_labels[j],fields_array[j]);
        }

               
        // Create the Checkbox for Teardown Required.

        check_boxes[TEARDOWN_REQUEST]     = 
            new EclipseCheckBox("teardown_request", field_labels[TEARDOWN_REQUEST]);
        // A range of one index puts the teardown check box in the first cell of the three-column
        // grid, beside the two hours groups.
        panel4.add(loadCheckBoxPanel(TEARDOWN_REQUEST, TEARDOWN_REQUEST));
    
       
	number_array[LABOR_HOURS]  = new NumberInput("labor_hours", 1);
	number_array[TRAVEL_HOURS] = new NumberInput("travel_hours", 1);
        
        number_array[LABOR_HOURS].setPreferredWidth(6);
	setNumberPanel(LABOR_HOURS);
	// createGroup gives each hours field a titled border and keeps the group from growing taller
	// than needed.
	panel4.add(createGroup(number_array[LABOR_HOURS],field_labels[LABOR_HOURS]));             

        number_array[TRAVEL_HOURS].setPreferredWidth(6);
	setNumberPanel(TRAVEL_HOURS);
	panel4.add(createGroup(number_array[TRAVEL_HOURS],field_labels[TRAVEL_HOURS]));


        right_panel.add(panel4);
        

        service_performed = new TextAreaInput("service_performed", 2, 50);
        service_performed.addInputChangeListener(this);
        service_performed.setEditable(true);
        right_panel.add(field_labels[SERVICE_PERFORMED], service_performed);
         

	return right_panel;
   }
  
    /**
     * Registers the change listener and applies the field's rule; a required field keeps its
     * default editability, while other rules set it explicitly.
     */
    private void setInputPanel(int i) {
       fields_array[i].addInputChangeListener(this);
       String params = field_params.get(i).toString();
       if (params.equals("R")) 
           addRequiredField(fields_array[i], field_labels[i] + " is a required field");
       else if (params.equals("Y")) 
           fields_array[i].setEditable(true);
       else 
           fields_array[i].setEditable(false);    
    }

    /**
     * Same rule handling as setInputPanel, but also creates the panel and adds each label and
     * field to it for the inclusive range given.
     */
    private InputPanel loadInputPanel(int inp_start, int inp_finish) {
 
        InputPanel mainInput = new InputPanel();
        for (int i = inp_start; i <= inp_finish; i++) {
                fields_array[i].addInputChangeListener(this); 
                mainInput.add(field_labels[i], fields_array[i]);
                String params = field_params.get(i).toString();
            if (params.equals("R")) {
                addRequiredField(fields_array[i], field_labels[i] + " is a required field");
	    } else if (params.equals("Y")) {
                fields_array[i].setEditable(true);
	    } else {
	        fields_array[i].setEditable(false);
	    }
        }
        return mainInput;
     }


    /**
     * Wraps a component in a titled border with inner padding. Copying the maximum size and
     * replacing only its height with the preferred height lets layouts widen the group but not
     * stretch it vertically.
     */
    private JPanel createGroup(Component comp, String title)
    {
            JPanel ret_panel = new JPanel(new BorderLayout(5,5));
            ret_panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(title),
                BorderFactory.createEmptyBorder(0,5,5,5)));
            ret_panel.add(comp,BorderLayout.CENTER);
	    // Lock the maximum height down to the preferred height.
            Dimension size = ret_panel.getMaximumSize();
            size.height = ret_panel.getPreferredSize().height;
            ret_panel.setMaximumSize(size);
            return ret_panel;
    }

    /**
     * Check boxes read the same rules but can never be required: "R" and "Y" both just enable the
     * box, so checkFields never checks them. Each box is registered for both change and action
     * events; only change events update warranty_rec.
     */
    private JPanel loadCheckBoxPanel(int inp_start, int inp_finish) {
       
        JPanel mainInput = new JPanel(new FlowLayout());
        Insets inset = new Insets(0,0,0,0);
        for (int i = inp_start; i <= inp_finish; i++) {
           
           check_boxes[i].addInputChangeListener(this); 
           check_boxes[i].setMargin(inset);
           check_boxes[i].addActionListener(this);            
           String params = field_params.get(i).toString();
	   if (params.equals("R")) {
               check_boxes[i].setEnabled(true);
	   } else if (params.equals("Y")) {
	           check_boxes[i].setEnabled(true);
	   } else {
	        check_boxes[i].setEnabled(false);
	   }
       mainInput.add("", check_boxes[i]);
      }
      return mainInput;
     }
    
      /**
       * Same pattern as setInputPanel for number inputs, but reads only the first sub-value of the
       * rule.
       */
      private void setNumberPanel(int i) {
        number_array[i].addInputChangeListener(this);
        String params = field_params.get(i).toString(1);
	if (params.equals("R")) 
            addRequiredField(number_array[i], field_labels[i] + " is a required field");
        else if (params.equals("Y")) 
            number_array[i].setEditable(true);
        else 
            number_array[i].setEditable(false);    
    }

    /**
     * The record is only put on screen once the frame opens, so the inputs built in initContent
     * stay empty until then.
     */
    public void frameOpened(EclipseFrameEvent evt){
        loadWarrantyInfo();
    }


    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Returns the array filled by createMenus, which is null until initContent has run.
     */
    public Component[] getExternalMenus() {
        return menus;
    }


    private void loadWarrantyInfo() {
        displayData();
    }


    /**
     * Copies every record position into its input. Where a conversion exists the input gets the
     * raw ID plus the converted text, and if the conversion throws SessionException only the raw
     * ID is set. It is also re-run after a memo is truncated, rewriting every input from
     * warranty_rec.
     */
    private void displayData() {
                       
        // The stored date is kept as the ID and converted for display.
        String entry_date = warranty_rec.get(ENTRY_DATE).toString();       
        fields_array[ENTRY_DATE].setValue(
                entry_date, ToolsDateTime.convertEclipseDate(entry_date));
        fields_array[TAG_NUM].setValue          (warranty_rec.get(TAG_NUM));
        fields_array[PO_NUM].setValue           (warranty_rec.get(PO_NUM));
        
        String model_num = warranty_rec.get(MODEL_NUM).toString();       
	    try {
            fields_array[MODEL_NUM].setValue(model_num, Tools.oconv(model_num,"TPRODUCT;X;1;1"));   
        } catch (SessionException se) {
            fields_array[MODEL_NUM].setValue(model_num);
        }
        
        fields_array[SERIAL_NUM].setValue       (warranty_rec.get(SERIAL_NUM));

        String my_date = warranty_rec.get(INSTALL_DATE).toString();
	install_date.setValue(                          
		my_date, 
		ToolsDateTime.convertEclipseDate(my_date));

        String vendor_pn = warranty_rec.get(FAILED_VENDOR_PN).toString();

        try {
            fields_array[FAILED_VENDOR_PN].setValue(vendor_pn, Tools.oconv(vendor_pn,"TPRODUCT;X;1;1"));            
        } catch (SessionException se) {
            fields_array[FAILED_VENDOR_PN].setValue(vendor_pn);
        }
        // The Johnstone stock number comes from its own conversion of the failed part number and
        // falls back to blank when the lookup fails.
        try {
            js_pn.setValue(vendor_pn, Tools.oconv(vendor_pn,"TJS.PRODUCT;X;1;3"));
        } catch (SessionException se) {
            js_pn.setValue("");
        }

        number_array[FAILED_QTY].setValue(warranty_rec.get(FAILED_QTY));
        number_array[FAILED_QTY].getValue();
        fields_array[FAILED_SERIAL_NUM].setValue(
                                       warranty_rec.get(FAILED_SERIAL_NUM));

        fields_array[ORIG_INV_NUM].setValue       (warranty_rec.get(ORIG_INV_NUM));
        fields_array[PROD_OWNER_NAME].setValue    (warranty_rec.get(PROD_OWNER_NAME));
        fields_array[PROD_OWNER_ADDRESS].setValue (warranty_rec.get(PROD_OWNER_ADDRESS));
        fields_array[PROD_OWNER_CSZ].setValue     (warranty_rec.get(PROD_OWNER_CSZ));
        fields_array[PROD_OWNER_PHONE].setValue   (warranty_rec.get(PROD_OWNER_PHONE));
        fields_array[NATURE_OF_FAILURE].setValue  (warranty_rec.get(NATURE_OF_FAILURE));
        fields_array[OTHER_REASON].setValue       (warranty_rec.get(OTHER_REASON));

        String vendor_id = warranty_rec.get(VENDOR_NUM).toString();
        try {
            fields_array[VENDOR_NUM].setValue(vendor_id, Tools.oconv(vendor_id,"TENTITY;X;1;1"));
        } catch (SessionException se) {
            fields_array[VENDOR_NUM].setValue(vendor_id);
        }
        try {
            // Same vendor lookup as in inputValueChanged, with the same "Not on File" fallback.
            js_ven_num.setValue(vendor_id, Tools.oconv(vendor_id,"TJS.VENDOR;X;1;1"));          
        } catch (SessionException se) {
          js_ven_num.setValue("Not on File");
        }

        String desc = warranty_rec.get(DESCRIPTION).toString();
        warranty_desc.setValue(desc, Tools.replace(desc, Character.valueOf('\u00fd'), Character.valueOf('\n')));

        // Boxes are selected only when the first sub-value is "1" and are never deselected here,
        // so re-running displayData leaves earlier selections as they were.
        if (warranty_rec.get(REPAIR,1).equals("1"))
            check_boxes[REPAIR].setSelected(true);
        
        if (warranty_rec.get(CREDIT_ONLY,1).equals("1"))
            check_boxes[CREDIT_ONLY].setSelected(true);
        
        if (warranty_rec.get(SEND_REPL,1).equals("1"))
            check_boxes[SEND_REPL].setSelected(true); 
      
        my_date = warranty_rec.get(FAIL_DATE).toString();
	fail_date.setValue(my_date, ToolsDateTime.convertEclipseDate(my_date));

        String repl_pn = warranty_rec.get(REPL_PART).toString();
	try {
            fields_array[REPL_PART].setValue(repl_pn, Tools.oconv(repl_pn,"TPRODUCT;X;1;1"));            
        } catch (SessionException se) {
            fields_array[REPL_PART].setValue(repl_pn);
        }


	fields_array[REPL_SERIAL_NUM].setValue(warranty_rec.get(REPL_SERIAL_NUM));       
	fields_array[REPL_INV_NUM].setValue(warranty_rec.get(REPL_INV_NUM));       
       
       
        String memo_str = warranty_rec.get(REPL_MEMO).toString();
        repl_memo.setValue(memo_str, Tools.replace(memo_str, Character.valueOf('\u00fd'), Character.valueOf('\n')));        
       
        fields_array[REPL_INV_NUM].setValue (warranty_rec.get(REPL_INV_NUM));
      
        String ship_to = warranty_rec.get(SHIP_TO_CN).toString();
        sto_cn.setValue(ship_to);
	try {
            fields_array[SHIP_TO_CN].setValue(ship_to, Tools.oconv(ship_to,"TENTITY;X;1;1"));
        } catch (SessionException se) {
            fields_array[SHIP_TO_CN].setValue(ship_to);
        }

	String entered_by = warranty_rec.get(ENTERED_BY).toString();
	    try {
            fields_array[ENTERED_BY].setValue(entered_by, Tools.oconv(entered_by,"TINITIALS;X;3;3"));
        } catch (SessionException se) {
             fields_array[ENTERED_BY].setValue(entered_by);
        }

	// The store number lives in sub-position 2 of its record entry, the same place
	// inputValueChanged writes it, and is shown with branch_name as its description.
	fields_array[STORE_NUM].setValue(warranty_rec.get(STORE_NUM,2).toString(), branch_name);
      
	 
        if (warranty_rec.get(TEARDOWN_REQUEST,1).equals("1"))
            check_boxes[TEARDOWN_REQUEST].setSelected(true);
        
        number_array[LABOR_HOURS].setValue(warranty_rec.get(LABOR_HOURS));
	number_array[TRAVEL_HOURS].setValue(warranty_rec.get(TRAVEL_HOURS));

        String svc_perf = warranty_rec.get(SERVICE_PERFORMED).toString();
        service_performed.setValue(svc_perf, Tools.replace(svc_perf, Character.valueOf('\u00fd'), Character.valueOf('\n'))); 
        


	// Focus goes to the first of model and serial number whose rule is not "N", otherwise to the
	// install date; for example, model "N" and serial "R" puts focus on the serial number.
	if (!field_params.get(MODEL_NUM).toString().equals("N"))
		fields_array[MODEL_NUM].requestFocus();
	else if (!field_params.get(SERIAL_NUM).toString().equals("N"))
		fields_array[SERIAL_NUM].requestFocus();
	else
		install_date.requestFocus();
    }

    // Method used to save warranty information after validating all of the
    // fields. Always returns true if the information has not changed.

    private boolean saveWarranty(
        boolean check_save_ok,
        boolean skip_prompt) {

        // If the information has not changed, nothing is saved in the file. 

        if (warranty_rec.equals(old_warranty_rec)) 
           return true;
        

        // Prompt for Save.

        int ans;
        // check_save_ok decides whether the user is asked; with false the answer is taken as yes.
        // For example, the Save menu passes false and true, so a changed record is written with no
        // dialog and no required-field check.
        if (check_save_ok)
            ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
        else
            ans = EclipseOptionPane.YES_OPTION;

        // If Yes then Validate the fields and Save. If the validation
        // fails, return false with the problem field left in focus.
   
        if (ans == EclipseOptionPane.YES_OPTION &&
                (skip_prompt || checkFieldsOnSave())) {

            // Write out the record.

            try {
                Tools.writeRecord("JS.WARRANTY", order.getID() + "." + ldid, warranty_rec);
                // Refreshing the snapshot after a successful write makes later calls return true
                // at once until another edit changes warranty_rec.
                old_warranty_rec.setValue(warranty_rec);
            return true;
            }
            catch (Exception e) {
                String msg = "Error encountered while writing Johnstone Warranty record.";
                // The dialog collects extra text from the user, which is logged with the
                // exception; returning false stops runReport from starting the report.
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
                return false;
            }
        }
        // Reached when the user declines the save dialog or the field check fails; callers treat
        // this as not saved.
        return false;
   }    
    

    // Method used to confirm the save when required fields
    // are empty. If the save is not confirmed, the problem field
    // is set with focus.

    private boolean checkFieldsOnSave() {
        // Only a No answer stops the save and returns focus to the first empty required field; Yes
        // and Cancel both fall through to true.
        String err_msg = checkFields();

        if (!err_msg.equals("")){
            String msg = 
                "Are you sure you want to Save? Required Fields Still Need Input.";
            int opt = EclipseOptionPane.showYesNoCancelDialog("override_check", this, msg);
            if (opt == EclipseOptionPane.NO_OPTION) {
               focus_comp.requestFocus();
               return false;
            }
        }  
    
        return true;
    } 

    // Method used to check all fields in the Warranty when exiting
    // the program. If there is a problem, an error message is displayed
    // and focus is returned to the problem field.

    private boolean checkFieldsOnExit() {
        // err_msg is the label of the first empty required field, and checkFields has already
        // moved focus to it.
        String err_msg = checkFields();

        if (!err_msg.equals("")){

            // Users holding this key may leave with required fields empty after confirming; anyone
            // else gets an error naming the field and stays on the screen.
            if (Authorization.checkKey("JS.WARR.OVERRIDE")) {

                String msg = 
                    "Are you sure you want to exit? Required fields still need input.";
                if (ldata == null)
                    msg += " Item will be deleted.";
                int opt = EclipseOptionPane.showYesNoCancelDialog("override_check", this, msg);
                if (opt == EclipseOptionPane.YES_OPTION) {
                    if (ldata == null)
                        ld_array.set(7, gen.intValue(), "");
                    return true;
                }

            } else {
                // For example, an empty required Failed Quantity produces "Failed Quantity is a
                // required field."
                String msg = err_msg + " is a required field.";
                EclipseOptionPane.showErrorMessage("required_field_err", this, msg);
            }
            return false;
        }
        return true;
    }


    // Method used to validate fields as required. Returns the
    // message with field name (if any) and sets focus. Returns
    // an empty string, if okay.

    private String checkFields() {
        // Checks run in screen order, top panel first, then left, then right. Each later step runs
        // only while err_msg is still empty, so the first empty required field wins; if Model# is
        // required and blank, every later check is skipped and focus_comp is the model field.
        String err_msg = "";

        err_msg = checkInputFields(MODEL_NUM, SERIAL_NUM);

        if (err_msg.equals("")) {
            if (install_date.getIsRequired() && 
                install_date.getID().equals("")) {
                err_msg = field_labels[INSTALL_DATE];
                focus_comp = install_date;
            }
        }

        if (err_msg.equals("")) {
            err_msg = checkInputFields(FAILED_VENDOR_PN, FAILED_VENDOR_PN);
        }

        if (err_msg.equals("")) {
            if (number_array[FAILED_QTY].getIsRequired() && 
                    number_array[FAILED_QTY].getID().equals("")) {
                err_msg = field_labels[FAILED_QTY];
	    	focus_comp = number_array[FAILED_QTY];
            } 
        }

        if (err_msg.equals("")) {
            // This range includes OTHER_REASON, which becomes required only while Nature of
            // Failure converts to "OTHER".
            err_msg = checkInputFields(FAILED_SERIAL_NUM, VENDOR_NUM);
        }

        if (err_msg.equals("")) {
            if (warranty_desc.getIsRequired() && 
                    warranty_desc.getID().equals("")) {
                err_msg = field_labels[DESCRIPTION];
		focus_comp = warranty_desc;
            } 
        }

        if (err_msg.equals("")) {
            if (fail_date.getIsRequired() && 
                    fail_date.getID().equals("")) {
                err_msg = field_labels[FAIL_DATE];
                focus_comp = fail_date;
            }
        }
     
        if (err_msg.equals("")) {
            err_msg = checkInputFields(REPL_PART, REPL_INV_NUM);
        }

        if (err_msg.equals("")) {
            if (repl_memo.getIsRequired() &&
                    repl_memo.getID().equals("")) {
                err_msg = field_labels[REPL_MEMO];
                focus_comp = repl_memo;
            }
        }

        if (err_msg.equals("")) {
            err_msg = checkInputFields(SHIP_TO_CN, ENTERED_BY);
        }


        if (err_msg.equals("")) {
            if (number_array[LABOR_HOURS].getIsRequired() && 
                    number_array[LABOR_HOURS].getID().equals("")) {
                err_msg = field_labels[LABOR_HOURS];
                focus_comp = number_array[LABOR_HOURS];
            } 
        }
        if (err_msg.equals("")) {
            if (number_array[TRAVEL_HOURS].getIsRequired() && 
                    number_array[TRAVEL_HOURS].getID().equals("")) {
                err_msg = field_labels[TRAVEL_HOURS];
                focus_comp = number_array[TRAVEL_HOURS];
            } 
        }
        if (err_msg.equals("")) {
            if (service_performed.getIsRequired() && 
                    service_performed.getID().equals("")) {
                err_msg = field_labels[SERVICE_PERFORMED];
                focus_comp = service_performed;
            }
        }
   
        // Put focus on the first field still needing input.
        if (!err_msg.equals("")) {
            // focus_comp is set in every branch that sets err_msg, so it points at the field just
            // reported.
            focus_comp.requestFocus();
        }

        return err_msg;
    }

    /**
     * Scans the inclusive range and stops at the first required field whose ID is empty, returning
     * "" when none is found. Every index in the range needs a fields_array entry, so ranges must
     * skip FAILED_QTY, the dates, the text areas and the check box indices.
     */
    private String checkInputFields(int start, int finish) {
        String err_msg = "";

        for (int i = start; i <= finish; i++) {
            if (fields_array[i].getIsRequired() && 
                    fields_array[i].getID().equals("")) {
                err_msg = field_labels[i];
                focus_comp = fields_array[i];
                break;
            }    
        }
        return err_msg;
    }
	

    // Method used when data in any Warranty input field changes. Fills
    // the warranty record in memory. Other methods use this record to
    // display, save, etc.

    public void inputValueChanged(InputChangeEvent evt) {
        // The loop walks indices from MODEL_NUM upward; each branch tests whether the event source
        // is that index's component and, if so, writes its ID into warranty_rec at the same index
        // and breaks. A source matching no branch runs the loop to its end and changes nothing.
        Object src = evt.getSource();
        for (int i=MODEL_NUM; i<=ARRAY_DIMENSION; i++) {

                ///////////////////////////////
        	//  Section for Model and Serial
        	///////////////////////////////

        	if (i >= MODEL_NUM && i <= SERIAL_NUM) {
                    if (src.equals(fields_array[i])) {
                        warranty_rec.set(i, fields_array[i].getID());
                        break;
                    }
                }

        	///////////////////////////////
        	//  Section for Install Date
        	///////////////////////////////

        	else if (i == INSTALL_DATE) {
                    if (src.equals(install_date)) {
                        warranty_rec.set(i, install_date.getID());
                        break;
		    }
                }

        	///////////////////////////////
		//  Section for Failed Part#
		///////////////////////////////

		else if (i == FAILED_VENDOR_PN) {
                    if (src.equals(fields_array[i])) {
                    	String vendor_pn = fields_array[i].getID();
                        warranty_rec.set(i, vendor_pn);
			try {
			    // Keeps the Johnstone stock number in step with the failed part number as it is
			    // typed.
			    js_pn.setValue(vendor_pn, Tools.oconv(vendor_pn,"TJS.PRODUCT;X;1;3"));
			} catch (SessionException se) {
			    js_pn.setValue("");
			}
			 break;
		    }
		}
        	
        	///////////////////////////////
        	//  Section for Failed Quantity
        	///////////////////////////////

        	else if (i == FAILED_QTY) {
                    if (src.equals(number_array[i])) {
                       warranty_rec.set(i, number_array[i].getID());
                       break;
                }
            }
        	
        	///////////////////////////////
        	//  Section for Failed Serial#,
        	// Orig Inv#, Prod Owner Name,
        	// Prod Owner Address, Prod
        	// Owner CSZ, Owner Phone,
        	// Nature of Failure,
        	// Other Reason and Vendor#
        	///////////////////////////////

        	else if (i >= FAILED_SERIAL_NUM && i <= VENDOR_NUM) {
                    if (src.equals(fields_array[i])) {
                        warranty_rec.set(i, fields_array[i].getID());

                        // Enable print and hold menu items based on the
                        // original invoice#.

                        if (i == ORIG_INV_NUM) 
                            if (!fields_array[i].getID().equals("")){
                                // Print & Save and Hold & Save are enabled only while the original
                                // invoice number is filled in; clearing it disables both.
                                printSave.setEnabled(true);
                                holdSave.setEnabled(true);
                            } else {
                                printSave.setEnabled(false);
                                holdSave.setEnabled(false);
                            }

                        // Set other reason field editable based on 
			// nature of failure. 
			if (i == NATURE_OF_FAILURE){	
                        	String cause = fields_array[i].getID();
				try {
                                    // If the conversion throws, the raw value is compared instead.
                                    cause = Tools.oconv(cause,"MCU");
                                } catch (SessionException e) {}
                        	// Example: a reason that converts to "OTHER" makes Reason if Other
                        	// editable, required and focused; any other reason empties it on
                        	// screen and in warranty_rec and drops the requirement, so checkFields
                        	// no longer stops there.
                        	fields_array[OTHER_REASON].setEditable(cause.equals("OTHER"));
                        	if (!cause.equals("OTHER")){
                                    fields_array[OTHER_REASON].setValue("");
                                    warranty_rec.set(OTHER_REASON, "");
				    removeRequiredField(fields_array[OTHER_REASON]);
                        	} else {
			            addRequiredField(fields_array[OTHER_REASON], field_labels[OTHER_REASON] + " is a required field");
                                    fields_array[OTHER_REASON].requestFocus();
                                }
		        }

         		if (i == VENDOR_NUM) {
			    String vendor_id = fields_array[i].getID();
			    try {
			        js_ven_num.setValue(vendor_id, Tools.oconv(vendor_id,"TJS.VENDOR;X;1;1"));
			    } catch (SessionException se) {
			      js_ven_num.setValue("Not on File");
			    }
			}
			 break;
		    }
		}

            ///////////////////////
            //  Section for Warranty
            // Description
            ///////////////////////

            else if (i == DESCRIPTION) {
                if (src.equals(warranty_desc)) {
                    String desc = warranty_desc.getID().toString();
                    desc = Tools.field(desc, Character.valueOf('\u00fd'), 1, 2);
                    warranty_desc.setValue(
                        Tools.replace(desc, Character.valueOf('\u00fd'), Character.valueOf('\n')));
                    warranty_rec.set(i, desc);
                    break;
                }
            }
	
	    // Checkbox's
            else if (i >= 20 && i <= 22){
		// The literals 20 to 22 match REPAIR, CREDIT_ONLY and SEND_REPL; a selected box stores "1"
		// and a cleared one an empty string, the same values displayData tests.
		if (src.equals(check_boxes[i])){
			if (check_boxes[i].isSelected()){
			    warranty_rec.set(i,"1");
			} else {
			    warranty_rec.set(i,"");
			}
			break;
		}
            }


            ///////////////////////
            //  Section for Part Fail
            //  Date
            ///////////////////////

            else if (i == FAIL_DATE) {
                if (src.equals(fail_date)) {
                    warranty_rec.set(i, fail_date.getID());
                    break;
                }
            }

            ///////////////////////
            //  Section for Replacement
            //  Information
            ///////////////////////
 
        	else if (i >= REPL_PART && i <= REPL_INV_NUM) {
                if (src.equals(fields_array[i])) {
			warranty_rec.set(i, fields_array[i].getID());
			break;
                  }
                
            } 

            
            ///////////////////////
            //  Section for Memo
            //  Note
            ///////////////////////
           
            else if (i == REPL_MEMO) {
                if (src.equals(repl_memo)) {
                            String temp = repl_memo.getID();
                            // Example: a 130-character memo is cut to its first 100 characters,
                            // the user is warned, and only those 100 are stored.
                            if (temp.length() > 100) {
                                repl_memo.setID(temp.substring(0,100));
                                String msg = 
                                    "Warning: Memo cannot be longer than 100 characters. Truncated.";
                                EclipseOptionPane.showErrorMessage(
                                    "replMemoError", this, msg);
                            }
                            warranty_rec.set(i, repl_memo.getID());
                            // After truncation the whole screen is refreshed from warranty_rec so
                            // the input shows the shortened memo.
                            if (temp.length() > 100)
                                displayData();
                            break;
                  }
                
            }            
            
             ///////////////////////
            //  Section for Service Contractor
            ///////////////////////

            else if (i == SHIP_TO_CN) {
                if (src.equals(fields_array[i])) {
        			warranty_rec.set(i, fields_array[i].getID());
        			break;
           		  }
            } 

            ///////////////////////
            //  Section for Store # and Entered By
            ///////////////////////

            else if (i >= STORE_NUM && i <= ENTERED_BY) {
                if (src.equals(fields_array[i])) {
        			// Store number is written to sub-position 2 of its entry, leaving the rest of
        			// that entry untouched; Entered By replaces its whole entry.
        			if (i == STORE_NUM)
        			    warranty_rec.set(i, 2, fields_array[i].getID());
        			else
        			    warranty_rec.set(i, fields_array[i].getID());
        			break;
           		  }
            } 

	    // Teardown Checkbox

	    else if (i == TEARDOWN_REQUEST){
		// Same "1" or empty encoding as the other check boxes.
		if (src.equals(check_boxes[i])){
			if (check_boxes[i].isSelected())
			    warranty_rec.set(i,"1");
			else
			    warranty_rec.set(i,"");

			break;
		}
	    }	


            ///////////////////////
            //  Section for Labor and
            //  Travel Hours
            ///////////////////////
            else if (i >= LABOR_HOURS && i <= TRAVEL_HOURS) {
                if (src.equals(number_array[i])) {
                    warranty_rec.set(i, number_array[i].getID());
                    break;
                }
            }


            ///////////////////////
            //  Section for Service Performed
            ///////////////////////
           
            else if (i == SERVICE_PERFORMED) {
                if (src.equals(service_performed)) {
                    String desc = service_performed.getID().toString();
                    desc = Tools.field(desc, Character.valueOf('\u00fd'), 1, 2);
                    service_performed.setValue(
                        Tools.replace(desc, Character.valueOf('\u00fd'), Character.valueOf('\n')));
                    warranty_rec.set(i, desc);
                    break;
                }
            } 

        }
    }


    // Action taken on menu item and toolbutton selection.

    public void actionPerformed(ActionEvent evt) {

        // Print & Save runs the report with option 1 and Hold & Save with option 3, each after a
        // save; Save writes at once with no dialog and no required-field check.
        String cmd = evt.getActionCommand();
        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Print & Save"))
            runReport(1);
        else if (cmd.equals("Hold & Save"))
            runReport(3);
        else if (cmd.equals("Save")) 
            saveWarranty(false, true);
    }


    protected void runReport(int option) {
        // A changed record prompts for saving, and declining or a write failure stops here; an
        // unchanged record skips the prompt and the report runs.
        if (!saveWarranty(true, true))
            return;
        // The report receives the same order-and-line key used to write the record, so it reads
        // what was just saved.
        PhantomExecute.startReport(
            this,
            option,
            "Johnstone Warranty Form",
            "JS.PHR.WARRANTY.RPT",
            new EDynArray(order.getID() + "." + ldid),
            null,
            null,
            null,
            false,
            null,
            null);
    }


    public boolean windowCloseAllowed() {
        if (windowCloseOK()) {
            // orig_inv is taken from the snapshot, which changes only on a successful write; if
            // the user typed a new invoice number and declined the save, getOrig_inv still returns
            // the previously loaded value.
            orig_inv = old_warranty_rec.get(ORIG_INV_NUM).toString();
            return true;
        }
        return false;
    }

    private boolean windowCloseOK() {

        // The field check runs first and the save only if it passes; whether the window may close
        // depends on the field check alone, and the result of saveWarranty is not consulted.
        boolean close_ok = checkFieldsOnExit();
        if (close_ok)
            saveWarranty(true,true);
        return close_ok;
    }


    // Methods used to access the saved fields.

    public String getOrig_inv() {
        // Holds the constructor's value until windowCloseAllowed replaces it with the invoice
        // number from the saved snapshot.
        return orig_inv;
    }

    public EDynArray getLd_array() {
        // May have been changed by checkFieldsOnExit when the user confirmed leaving a line that
        // had no ldata.
        return ld_array;
    }

    /**
     * Passed to ErrorLogDialog and used to name the logger, so log entries and error reports
     * identify this screen.
     */
    private static final String CLASS_NAME = JohnstoneWarrantyEntry.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
