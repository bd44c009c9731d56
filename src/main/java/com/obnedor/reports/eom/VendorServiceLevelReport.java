/*
 * Gathers the inputs for a vendor service level report and packs them into a numbered EDynArray
 * for the routine named by getPhantomRoutine. buildComponents creates the fields, sets their
 * defaults, groups the radio buttons and registers this pane as the listener on the dates, line
 * type, line and product. inputValueChanged then keeps the two dates filled as a pair, swaps the
 * line's validation to match the line type, and keeps line and product mutually exclusive.
 * runReportAllowed requires a branch and both dates, and getParameterList turns every field into
 * positions 1 to 15.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class VendorServiceLevelReport extends AbstractReportPane implements InputChangeListener {
    
    protected BranchInputField branch;
    
    protected DateInput start_date;
    protected DateInput end_date;
    
    protected InputField vendor;
    
    protected InputField line_type;
    protected InputField line;
    
    protected InputField product;
    
    protected InputField rank_num;
    protected InputField rank;
    
    protected InputField sortby;
    
    protected InputField report_on;
    
    protected InputField stock_type;
    
    protected EclipseRadioButton detail_button;
    protected EclipseRadioButton summary_button;
    
    protected EclipseRadioButton exclude_button;
    protected EclipseRadioButton include_button;
    protected EclipseRadioButton only_button;
    
    protected InputField branch_type;
    protected InputField ignore_req_date;
    protected InputField product_codes;
    protected InputField vendor_level_sortby;
    
    /**
     * The two validations are made once and swapped into line by inputValueChanged; line starts
     * with bline_validation, which matches the default line type "Buy Line".
     */
    protected final Validation pline_validation = new Validation("PRICE.LINE,1","MCU");
    protected final Validation bline_validation = new Validation("BUY.LINE,1","MCU");
    
    /**
     * The eleven sort choices serve two purposes: they are the allowed values for
     * vendor_level_sortby, and getParameterList turns the selected text into its position in this
     * list.
     */
    protected final EDynArray valid_vls = new EDynArray(
            "Total By Description"+"\u00fd"+
            "Descending Orderers"+"\u00fd"+
            "Ascending Orderer Serviceice Level"+"\u00fd"+
            "Descending Order Serviceice Level"+"\u00fd"+
            "Descending Line Items"+"\u00fd"+
            "Ascending LI Service Level"+"\u00fd"+
            "Descending LI Service Level"+"\u00fd"+
            "Descending Total Qty"+"\u00fd"+
            "Descending Qty Service Level"+"\u00fd"+
            "Descending Dollars Amt"+"\u00fd"+
            "Descending Dollars Service Level");
    
    public VendorServiceLevelReport() {
        super("P");
    }
    
    /**
     * Only the five inputs registered in buildComponents send events here, and a source that
     * matches none of the branches is ignored.
     */
    public void inputValueChanged(InputChangeEvent ev) {
        Object src = ev.getSource();
        
        if( src.equals(start_date) ) {
            // default an empty end date to the start date
            if( end_date.getDisplayString().equals("") ) end_date.setDate( start_date.getDate() );
        }
        else if( src.equals(end_date) ) {
            // default an empty start date to the end date
            if( start_date.getDisplayString().equals("") ) start_date.setDate( end_date.getDate() );
        }
        else if( src.equals(line_type) ) {
            // The line is cleared first because a value that passed one validation may not pass
            // the other.
            line.setValue("");
            // Any other line type, including an empty one, falls back to buy line validation.
            if( line_type.getDisplayString().equals("Price Line") ) line.setValidation( pline_validation );
            else line.setValidation( bline_validation );
        }
        else if( src.equals(line) ) {
            // line and product are mutually exclusive
            if( !line.getDisplayString().equals("") ) product.setValue("");
        }
        else if( src.equals(product) ) {
            // line and product are mutually exclusive
            if( !product.getDisplayString().equals("") ) line.setValue("");
        }
    }
    
    /**
     * This is the only gate before the report runs; every other field may be left blank or at its
     * default.
     */
    public boolean runReportAllowed() {
        // require branch, start date and end date
        if( branch.getDisplayString().equals("") || start_date.getDisplayString().equals("") || end_date.getDisplayString().equals("") ) {
            EclipseOptionPane.showErrorMessage("reportError",this,"You must select a branch, a start date, and an end date.","Error");
            return false;
        }
        return true;
    }

    public EDynArray getParameterList() {
        String br_disp = Tools.getBranchDisplayParameter( branch.getDisplayString(), "1" );
        String br_list = Tools.getBranchListParameter();
        
        EDynArray report_options = new EDynArray();
        // Position 6 holds two values: the report mode first, then the direct-order setting.
        report_options.set( 1, 1, detail_button.isSelected() ? "Detail" : "Summary" );
        report_options.set( 1, 2, getDirectStatus() );
        
        EDynArray params = new EDynArray();
        params.append( 1, br_disp );
        params.append( 2, br_list );
        params.append( 3, start_date.getEclipseDate() );
        params.append( 4, end_date.getEclipseDate() );
        params.append( 5, vendor.getID().toString() );
        params.append( 6, report_options );
        // The same line id is sent for either kind of line, and position 8 tells the routine
        // whether it is a buy line or a price line.
        params.append( 7, line.getID().toString() );
        params.append( 8, line_type.getDisplayString() );
        params.append( 9, 1, sortby.getDisplayString() );
        // Position 9.2 carries the position that valid_vls.locate finds for the chosen text, not
        // the text itself, so reordering valid_vls changes what the routine receives.
        params.append( 9, 2, valid_vls.locate(vendor_level_sortby.getDisplayString(), FieldKey.getFieldKey(1), 1) );
        // Only an exact "First Generation" maps to "First Gen"; anything else, including an empty
        // value, is sent as "Last Gen".
        params.append( 9, 3, (report_on.getDisplayString().equals("First Generation") ? "First Gen" : "Last Gen") );
        // Only "Y" becomes "1"; any other value, including an empty one, becomes "0".
        params.append( 9, 4, (ignore_req_date.getDisplayString().equals("Y") ? "1" : "0") );
        params.append( 10, stock_type.getDisplayString() );
        params.append( 11, getSelectionCriteria() );
        params.append( 12, product.getID().toString() );
        params.append( 13, product_codes.getID().toString() );
        params.append( 14, 1, rank.getDisplayString() );
        params.append( 14, 2, rank_num.getDisplayString() );
        params.append( 15, branch_type.getDisplayString() );
        return params;
    }
    
    /**
     * Include and Only are checked in turn, and any other case returns "Exclude", which is the
     * button selected by default.
     */
    public String getDirectStatus(){
        if( include_button.isSelected() ) return "Include";
        if( only_button.isSelected() ) return "Only";
        return "Exclude";
    }

    protected void buildComponents() {
        branch = new BranchInputField("Branch",10,1,false,false);
        
        start_date = new DateInput("Start Date",true);
        end_date = new DateInput("End Date",true);
        
        vendor = new InputField("Vendor",new Validation( "S:VERF.VEN.ID", "TENTITY;X;9;9"), 25, true );
        
        line_type = new InputField("Line Type",new DataValidation(",Buy Line,Price Line"),10,false);
        line = new InputField("Buy Line",bline_validation,12,true,"Line Selection","");
        
        product = new InputField("Product",new Validation( "S:VERF.PRD.ID", "TPRODUCT;X;1;1"), 31, true, "Products", "" );
        
        rank_num = new InputField("Product Rank Number",new DataValidation(",1,2,3,4,5,ALL"),12,true);
        rank = new InputField("Product Rank",new DataValidation(",A,B,C,D,E,All"),12,true);
        
        sortby = new InputField("Sort By",new DataValidation(",Buy Line,Prc Line,Product,Prd Sel Code,Rank,Vendor"),12,false);
        
        report_on = new InputField("Report On",new DataValidation(",First Generation,Last Generation"),16,false);
        
        stock_type = new InputField("Stock Type",new DataValidation(",Stock,NonStock,Both,All"),10,false);
        
        branch_type = new InputField( "Branch Type", new Validation("D:,Price,Ship",""), 5, false );
        ignore_req_date = new InputField( "Ignore Required Date", new YNValidation(), 1, false );
        product_codes = new InputField( "Product Select Codes", new ControlValidation("VALID.PRD.SELECT"), 26, true, "Product Select Cods", "" );
        // This field is validated against valid_vls itself, so the selected text always appears in
        // the list that getParameterList searches.
        vendor_level_sortby = new InputField( "Vendor Service Level Column Sort By", new DataValidation(valid_vls), 30, false );
        
        summary_button = new EclipseRadioButton("Report Mode","Summary",true);
        detail_button = new EclipseRadioButton("Report Mode","Detail");
        
        exclude_button = new EclipseRadioButton("Direct Orders","Exclude",true);
        include_button = new EclipseRadioButton("Direct Orders","Include");
        only_button = new EclipseRadioButton("Direct Orders","Only");
        
        // These defaults are set before this pane registers as a listener further down, so
        // inputValueChanged does not react to them.
        line_type.setValue( "Buy Line" );
        sortby.setValue( "Buy Line" );
        report_on.setValue( "Last Generation" );
        stock_type.setValue( "Stock" );
        branch_type.setValue( "Price" );
        ignore_req_date.setValue( "N" );
        // The default is the first entry of valid_vls.
        vendor_level_sortby.setValue( valid_vls.get(1, 1).toString() );

        JPanel detail_panel = new JPanel( new FlowLayout() );
        detail_panel.setBorder( BorderFactory.createTitledBorder("Mode") );
        // Each ButtonGroup allows only one selected button at a time; Summary and Exclude start
        // out selected because of their true constructor argument.
        ButtonGroup detail_group = new ButtonGroup();
        detail_group.add(summary_button);
        detail_group.add(detail_button);
        detail_panel.add(summary_button);
        detail_panel.add(detail_button);
        
        JPanel direct_panel = new JPanel( new FlowLayout() );
        direct_panel.setBorder( BorderFactory.createTitledBorder("Directs") );
        ButtonGroup direct_group = new ButtonGroup();
        direct_group.add(exclude_button);
        direct_group.add(include_button);
        direct_group.add(only_button);
        direct_panel.add(exclude_button);
        direct_panel.add(include_button);
        direct_panel.add(only_button);
        
        branch.setAsInitialIDField(true);
        
        start_date.addInputChangeListener(this);
        end_date.addInputChangeListener(this);
        
        line_type.addInputChangeListener(this);
        line.addInputChangeListener(this);
        
        product.addInputChangeListener(this);
        
        // The verifier is bound to both date inputs and to this pane, and no reference to it is
        // kept here.
        new StartEndDateVerifier(start_date, end_date, this);
        
        InputPanel ip = new InputPanel();
        ip.add("Branch/Territory/All",branch);
        ip.add("Start Date",start_date);
        ip.add("End Date",end_date);
        ip.add("Vendor",vendor);
        ip.add(line_type,line);
        ip.add("Product",product);
        ip.add("Product Rank #",rank_num);
        ip.add("Product Rank",rank);
        ip.add("Sort By",sortby);
        ip.add("Report On",report_on);
        ip.add("Stock Type",stock_type);
        ip.add("Price / Ship Branch", branch_type);
        ip.add("Ignore Require Dates", ignore_req_date);
        ip.add("Product Select Codes", product_codes);
        ip.add("Vendor Service Level Column Sort By", vendor_level_sortby);
        ip.add(detail_panel);
        ip.add(direct_panel);
        
        this.setLayout(new BorderLayout());
        this.add(ip,BorderLayout.CENTER);
        // The pane title and the report title come from the same getReportTitle value.
        this.setTitle( getReportTitle() );
    }

    protected String getPhantomRoutine() {
        return "POE.PHR.SERV.LEVEL";
    }

    protected String getReportTitle() {
        return "Vendor Service Level Report";
    }
}
