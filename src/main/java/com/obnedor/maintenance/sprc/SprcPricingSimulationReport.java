/*
 * Builds a two-tab Swing form for a pricing simulation report and turns its inputs into a
 * positional parameter array for a server-side routine. buildComponents creates the tabbed pane,
 * and each tab builder creates and lays out the fields that getParameterList later reads, so the
 * tabs must be built before parameters are requested. runReportAllowed gates a run on the three
 * dates registered as required in the General tab, getPhantomRoutine names the routine, and
 * getParameterList fills slots 1 to 13 from the fields and radio groups. Slot 13 is a nested array
 * of five flags.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class SprcPricingSimulationReport extends AbstractReportPane
{    

    private BranchInputField branch_input;
    private InputField customer_input;
    private InputField sellGroupInput;
    private InputField vendorInput;
    private InputField cusCategory;
    private InputField cusSize;
    private DateInput start_date_input;
    private DateInput end_date_input;
    private DateInput price_date_input;
    private EclipseTabbedPane tabbedPane;
    /**
     * Of the Ship-To/Bill-To pair, only bill_to is ever tested; every other state is reported as
     * Ship-To.
     */
    private EclipseRadioButton bill_to;
    private EclipseRadioButton ship_to;
    private EclipseRadioButton detail;
    private EclipseRadioButton summary;
    
    /**
     * Three-way choice for misc products; getParameterList tests only_box, then exclude_box, and
     * treats anything else as Include.
     */
    private EclipseRadioButton include_box;
    private EclipseRadioButton exclude_box;
    private EclipseRadioButton only_box;
    
    private EclipseRadioButton ninclude_box;
    private EclipseRadioButton nexclude_box;
    private EclipseRadioButton nonly_box;    
        
    /**
     * Two-way pairs: getParameterList reads only the exclude button of each pair, so these include
     * buttons matter only through the group that clears their partner.
     */
    private EclipseRadioButton ovrd_include_box;
    private EclipseRadioButton ovrd_exclude_box;
    
    private EclipseRadioButton cust_include_box;
    private EclipseRadioButton cust_exclude_box;
    private EclipseRadioButton cont_include_box;
    private EclipseRadioButton cont_exclude_box;
    

    /**
     * Both tab builders run inside the addTab calls and assign the input fields, so this must run
     * before getParameterList or runReportAllowed touch them.
     */
    protected void buildComponents()
    {
        tabbedPane = new EclipseTabbedPane();
        tabbedPane.addTab("General",buildGeneralTab());
        tabbedPane.addTab("Additional",buildAdditionalTab());
        tabbedPane.setRequestFocusEnabled(false);
        add(tabbedPane,BorderLayout.CENTER);
    }

    private Component buildGeneralTab()
    {
        branch_input = new BranchInputField("price_branch",10,true); 
        // The customer value is sent as typed, unchanged, in slot 4 of the parameter list.
        customer_input = new InputField("customer",new Validation("S:VERF.CUS.ID","TENTITY;X;1;1"),35,true,"Multiple Customers","CUSTOMER");        
        
        start_date_input = new DateInput("start_date");
        end_date_input = new DateInput("end_date");
        price_date_input = new DateInput("price_date");

        summary = new EclipseRadioButton("summary","Summary",true);
        detail = new EclipseRadioButton("detail","Detail",false);
        ship_to = new EclipseRadioButton("ship_to","Ship-To",true);
        bill_to = new EclipseRadioButton("bill_to","Bill-To",false);
        
        // These registrations are what checkRequiredFields in runReportAllowed checks, each date
        // paired with its own message; branch and customer are not registered and may be left
        // blank.
        addRequiredField(start_date_input, "Start date is required!");
        addRequiredField(end_date_input, "End date is required!");
        addRequiredField(price_date_input, "Price date is required!");
        
        // Each ButtonGroup lets only one button of its pair be selected at a time, which
        // getParameterList relies on when it tests a single button of each pair.
        ButtonGroup mode_group = new ButtonGroup();
        mode_group.add(summary); mode_group.add(detail);
        
        ButtonGroup customer_group = new ButtonGroup();
        customer_group.add(ship_to); customer_group.add(bill_to);
        

        JPanel mode_panel = new JPanel(new GridLayout(2,1));
        mode_panel.setBorder(BorderFactory.createTitledBorder("Report Mode"));
        mode_panel.add(summary); mode_panel.add(detail);
        
        JPanel customer_panel = new JPanel(new GridLayout(2,1));
        customer_panel.setBorder(BorderFactory.createTitledBorder("Customer Selection"));
        customer_panel.add(ship_to); customer_panel.add(bill_to);

        InputPanel ip = new InputPanel();
        ip.add("Branch",branch_input);        
        ip.add("Customers",customer_input);
        ip.add("Start Date",start_date_input);
        ip.add("End Date",end_date_input);
        ip.add("Price As Of",price_date_input);
        
        JPanel button_panel = new JPanel( new GridLayout(1,2) );
        button_panel.add(mode_panel);
        button_panel.add(customer_panel);
        
        // This sets the pane's own layout while the General tab is built, which happens before
        // buildComponents adds the tabbed pane with the CENTER constraint.
        setLayout(new java.awt.BorderLayout());
        JPanel p = new JPanel(new java.awt.BorderLayout());
        p.add(ip, BorderLayout.CENTER);        
        p.add( button_panel, BorderLayout.SOUTH);
        // Placing the form at NORTH of a wrapper keeps it at its preferred height instead of
        // stretching it to fill the tab.
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(p,BorderLayout.NORTH);
         
        
        return wrapper;
    }

    private Component buildAdditionalTab()
    {    
        cusCategory = new InputField("sprc_category",new ControlValidation("SPRC.CUST.CATEGORY"),15,true,"Multiple Categories","CUSTOMER");
        // Registers this pane to be told of changes to the category input; the same is done for
        // size, vendor and sell group below.
        cusCategory.addInputChangeListener(this);
        // Allowed size values are given as one comma-separated list handed to DataValidation.
        String Sizes=",VERY TINY,TINY,SMALL,MEDIUM,LARGE,HUGE";
        cusSize = new InputField("cusSize",new DataValidation(Sizes),12,true,"Multiple Sizes","");
        cusSize.addInputChangeListener(this); 
        vendorInput = new InputField("SPRC_VENDOR",new VendorValidation(),-1,true,"Multiple Vendors","VENDOR");        
        vendorInput.addInputChangeListener(this); 
        sellGroupInput = new InputField("SELL_GRP",new Validation("PRICE-GRP,1","MCU"),-1,true,"Multiple Sell Groups","PRICE-GRP");
        // The constructor width for this field is -1, so its width is set here explicitly instead.
        sellGroupInput.setPreferredWidth(20);       
        sellGroupInput.addInputChangeListener(this);         
                
        
        include_box = new EclipseRadioButton("Misc","Include");
        include_box.setMnemonic('I');
        exclude_box = new EclipseRadioButton("Misc","Exclude",true);
        exclude_box.setMnemonic('x');
        only_box = new EclipseRadioButton("Misc","Only");
        only_box.setMnemonic('y');        
        // Groups b and n make the misc and nonstock choices each mutually exclusive within their
        // three buttons.
        ButtonGroup b = new ButtonGroup();
        b.add(include_box); b.add(exclude_box); b.add(only_box);
        
        ninclude_box = new EclipseRadioButton("Nonstock","Include",true);
        ninclude_box.setMnemonic('d');
        nexclude_box = new EclipseRadioButton("Nonstock","Exclude");
        nexclude_box.setMnemonic('e');
        nonly_box = new EclipseRadioButton("Nonstock","Only");
        nonly_box.setMnemonic('n');        
        ButtonGroup n = new ButtonGroup();
        n.add(ninclude_box); n.add(nexclude_box); n.add(nonly_box);
        
        
        
        ovrd_include_box = new EclipseRadioButton("Manual Override","Include",true);
        ovrd_include_box.setMnemonic('n');
        ovrd_exclude_box = new EclipseRadioButton( "Manual Override", "Exclude" );
        ovrd_exclude_box.setMnemonic('c');       
                
        ButtonGroup ovrd_group = new ButtonGroup();
        ovrd_group.add(ovrd_include_box); ovrd_group.add(ovrd_exclude_box); 
        
        
        // The customer-specific and contract-specific pairs each get their own group, so selecting
        // one button clears only its partner.
        cust_include_box = new EclipseRadioButton( "Customer Specific", "Include", true );
        cust_exclude_box = new EclipseRadioButton( "Customer Specific", "Exclude", true );
        ButtonGroup cust_group = new ButtonGroup();
        cust_group.add( cust_include_box );
        cust_group.add( cust_exclude_box );
        
        
        cont_include_box = new EclipseRadioButton( "Contract Specific", "Include", true );
        cont_exclude_box = new EclipseRadioButton( "Contract Specific", "Exclude", true );
        ButtonGroup cont_group = new ButtonGroup();
        cont_group.add( cont_include_box );
        cont_group.add( cont_exclude_box );
        
        InputPanel tab = new InputPanel();
        InputPanel boxPanel = new InputPanel();
 
        
        tab.add("Customer Category",'C',cusCategory);
        tab.add("Customer Size",'Z',cusSize);
        tab.add("Vendor",'V',vendorInput);
        tab.add("Sell Group",'S',sellGroupInput);   
        
        tab.add(boxPanel); 
        
        JPanel mbox_panel = new JPanel( new GridLayout(3,1) );
        mbox_panel.add( include_box );
        mbox_panel.add( exclude_box );
        mbox_panel.add( only_box );
        mbox_panel.setBorder( BorderFactory.createTitledBorder("Misc Products") );
        
        JPanel nbox_panel = new JPanel( new GridLayout(3,1) );
        nbox_panel.add( ninclude_box );
        nbox_panel.add( nexclude_box );
        nbox_panel.add( nonly_box );
        nbox_panel.setBorder( BorderFactory.createTitledBorder("Nonstock Products") );
        
        JPanel obox_panel = new JPanel( new GridLayout(2,1) );
        obox_panel.add( ovrd_include_box );
        obox_panel.add( ovrd_exclude_box );
        obox_panel.setBorder( BorderFactory.createTitledBorder("Manual Override") );
        
        JPanel cust_panel = new JPanel( new java.awt.GridLayout(2,1) );
        cust_panel.add( cust_include_box );
        cust_panel.add( cust_exclude_box );
        cust_panel.setBorder( BorderFactory.createTitledBorder("Customer Specific Matrix Cells") );
        
        JPanel cont_panel = new JPanel( new java.awt.GridLayout(2,1) );
        cont_panel.add( cont_include_box );
        cont_panel.add( cont_exclude_box );
        cont_panel.setBorder( BorderFactory.createTitledBorder("Contract Specific Matrix Cells") );        
        
        
        // Product choices sit in one row of three panels, and the two matrix-cell panels sit in a
        // second row below them.
        JPanel bottom_panel = new JPanel(new GridLayout(1,3));        
        bottom_panel.add(mbox_panel);
        bottom_panel.add(nbox_panel);
        bottom_panel.add(obox_panel);
        tab.add(bottom_panel);
        JPanel matrix_panel = new JPanel(new GridLayout(1,2));
        matrix_panel.add(cust_panel);
        matrix_panel.add(cont_panel);
        tab.add(matrix_panel);
        JPanel p = new JPanel(new BorderLayout());
        
        p.add(tab,BorderLayout.NORTH);      
        
        return p;
    }

    /**
     * A run is allowed only when every field registered with addRequiredField in buildGeneralTab
     * passes checkRequiredFields.
     */
    @Override
    protected boolean runReportAllowed() {
        return checkRequiredFields();
    }

    /**
     * Name of the server routine the base report pane calls with the list from getParameterList.
     */
    protected String getPhantomRoutine()
    {
        return "SPRC.PHR.PRICING.SIM";
    }    
    
    /**
     * Builds a 1-based positional list: slots 1 and 2 branch data, 3 customer type, 4 customers, 5
     * to 7 dates, 8 mode, 9 to 12 Additional-tab filters, 13 the flag array. For example, with
     * Bill-To and Detail selected, slot 3 is "Bill-To" and slot 8 is "Detail".
     */
    protected EDynArray getParameterList()
    {
        // Slot 1 is derived by Tools from the branch field's display text; slot 2 takes no input
        // from this form.
        String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(),"1");
        String br_list = Tools.getBranchListParameter();
        
        EDynArray params = new EDynArray();
               
        params.set(1,br_disp);
        params.set(2,br_list);
        params.set(3,( bill_to.isSelected() ? "Bill-To" : "Ship-To" ));
        params.set(4,customer_input.getValue());
        // Dates are sent by getID rather than by their displayed text.
        params.set(5,start_date_input.getID());
        params.set(6,end_date_input.getID());
        params.set(7,price_date_input.getID());
        params.set(8,(detail.isSelected() ? "Detail" : "Summary") );
        
        // Category, size, vendor and sell group values are passed as entered.
        params.set(9,cusCategory.getValue());
        params.set(10,cusSize.getValue());
        params.set(11,vendorInput.getValue());
        params.set(12,sellGroupInput.getValue());
        // Flags: misc products, nonstock products, manual override, customer cells, contract cells
        EDynArray incl_flags = new EDynArray();
        // Only is tested before Exclude, so if no button of the group were selected the value
        // would fall through to Include. For example, with only_box selected, row 1 position 1
        // becomes "Only".
        if(only_box.isSelected()){
            incl_flags.set(1,1,"Only");
        }else if(exclude_box.isSelected()){
            incl_flags.set(1,1,"Exclude");
        }else{ //include_box.isSelected()
            incl_flags.set(1,1,"Include");
        }
        // Same order of tests for nonstock products, written to position 2 of the flag row.
        if(nonly_box.isSelected()){
            incl_flags.set(1,2,"Only");
        }else if(nexclude_box.isSelected()){
            incl_flags.set(1,2,"Exclude");
        }else{ //ninclude_box.isSelected()
            incl_flags.set(1,2,"Include");
        }
        // Two-way flags test only the exclude button: with ovrd_exclude_box selected position 3 is
        // "Exclude", otherwise "Include"; positions 4 and 5 follow the same rule.
        incl_flags.set(1,3,ovrd_exclude_box.isSelected() ? "Exclude" : "Include");
        incl_flags.set(1,4,cust_exclude_box.isSelected() ? "Exclude" : "Include");
        incl_flags.set(1,5,cont_exclude_box.isSelected() ? "Exclude" : "Include");    
        // All five flags sit in the first row of incl_flags at positions 1 to 5, and the whole
        // array is stored as the single value of slot 13.
        params.set(13,incl_flags);        
        
        return params;
    }

    /**
     * Fixed title text returned for the report.
     */
    protected String getReportTitle()
    {
        return "Strategic Pricing Simulation Report";
    }   
    
}
