/*
 * Builds the Open Sales Order report pane. It collects branch, date range, sort key, customer,
 * writer and a price line or product list, plus three radio groups: date basis, bid handling and
 * report format. One input field serves both price lines and products. actionPerformed swaps its
 * validation and multiple-input settings, and the text of select_label records which mode is
 * active. getParameterList reads that label to decide which parameter slot gets the field's value.
 * It also appends cost_string, which only runReportAllowed assigns, so a parameter list built
 * before a successful runReportAllowed carries the initial empty string.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Description : Open Sale Order Report.
 * 
 */
public class OpenSaleOrderReport extends AbstractReportPane implements ActionListener {

    protected BranchInputField    branch_field;
    protected DateInput    start_date_field;
    protected DateInput    end_date_field;
    protected InputField   sortby_field;
    protected InputField   customer_field;
    protected InputField   writer_field;
    protected InputField   priceline_product_field;
    protected JRadioButton	 exclude_bid;
    protected JRadioButton	 include_bid;
    protected JRadioButton	 only_bid;
    protected JRadioButton internal_format;
    protected JRadioButton external_format;
    protected JRadioButton order_date;
    protected JRadioButton ship_date;
    protected JMenu[] menus;
    /**
     * Creates Open Sale Order Report instance.
     */
    public OpenSaleOrderReport() {
        super("S");    
    }

    /**
     * @param ev
     *            Event object.
     */
    public void actionPerformed(ActionEvent ev) {
        // Only the two selection buttons' commands are handled here, and every other command is
        // passed to the base class.
        String cmd = ev.getActionCommand();
            if (cmd.equals("Price Line")) {
                // If the chosen mode is already active nothing changes, so clicking the same
                // button again keeps the entered value. Switching modes clears the field so a
                // value entered under one validation is not carried into the other.
                if (!select_label.getText().equals("Price Line")) {
                    select_label.setText("Price Line");
                    priceline_product_field.setValidation(price_line_val);
                    // Price lines use an empty multiple-input file code, while products use
                    // "PNLIST".
                    priceline_product_field.setMultipleInputFileCode("");
                    priceline_product_field.setMultipleDialogTitle("Price Lines");
                    priceline_product_field.setValue("");
               
                }
            }
            else if (cmd.equals("Product")) {
                if (!select_label.getText().equals("Product")) {
                    select_label.setText("Product");
                    priceline_product_field.setValidation(product_val);
                    priceline_product_field.setMultipleDialogTitle("Products");
                    priceline_product_field.setMultipleInputFileCode("PNLIST");
                    priceline_product_field.setValue("");
               
                }
            }
        else
            super.actionPerformed(ev);
    }

    /**
     * @see com.obnedor.reports.AbstractReportPane#buildComponents()
     */
    protected void buildComponents() {
        initComponents();
    }

    /**
     * @see com.obnedor.reports.AbstractReportPane#getReportTitle()
     */
    protected String getReportTitle() {
        return "Open Sales Order Report";
    }

    /**
     * Build Report Panel.
     */
    protected void initComponents() {
        branch_field = new BranchInputField("Branch", 10, 1, false, false);
        branch_field.setAsInitialIDField(true);
        start_date_field = new DateInput("Start Date", true);
        end_date_field = new DateInput("End Date", true);
        verifier = new StartEndDateVerifier(start_date_field, end_date_field, this);
        // Customer is the default sort, so the sort field is non-blank unless the user clears it.
        sortby_field = new InputField("Sort By", new DataValidation(",Customer,Order#,Date,Writer"), 10, true);
        sortby_field.setValue("Customer");
        
        customer_field = new InputField("Customer", new CustomerValidation(), 20, true);
        writer_field = new InputField("Writer", new Validation("F:INITIALS", "MCU"), 20, true);
        price_line_val = new Validation("PRICE.LINE", "MCU");
        product_val = new ProductValidation();

        // The placeholder validation is replaced at once with the price line validation, matching
        // the Price Line button selected below and the label's initial text.
        priceline_product_field = new InputField("priceline_product_inp", new Validation(" ", " "), -1, true, "  ", "");
        priceline_product_field.setValidation(price_line_val);
        priceline_product_field.setMultipleInputFileCode("");
        priceline_product_field.setMultipleDialogTitle("Price Lines");

        pline_box = new EclipseRadioButton("price_rd", "Price Line");
        product_box = new EclipseRadioButton("product_rd", "Product");
        pline_box.addActionListener(this);
        product_box.addActionListener(this);

        ButtonGroup sg = new ButtonGroup();
        sg.add(pline_box);
        sg.add(product_box);
        // This selection has to agree with the label text "Price Line" set below, because
        // actionPerformed and getParameterList decide the mode from the label, not from the
        // buttons.
        pline_box.setSelected(true);
        ButtonGroup group1 = new ButtonGroup();
        ButtonGroup group2 = new ButtonGroup();
        ButtonGroup group3 = new ButtonGroup();
        exclude_bid =  new EclipseRadioButton("exclude_rd", "Exclude");
        exclude_bid.setMnemonic('X');
        include_bid = new EclipseRadioButton("include_rd", "Include");
        include_bid.setMnemonic('L');
        only_bid = new EclipseRadioButton("only_rd", "Only");
        only_bid.setMnemonic('y');
        internal_format = new EclipseRadioButton("internal_rd", "Internal");
        internal_format.setMnemonic('N');
        external_format = new EclipseRadioButton("external_rd", "External");
        external_format.setMnemonic('A');
        order_date = new EclipseRadioButton("order_rd", "Order Date");
        order_date.setMnemonic('R');
        ship_date = new EclipseRadioButton("shp_rd", "Ship Date");
        ship_date.setMnemonic('H');
        // The defaults are Ship Date, Internal format and Exclude bids, and each group allows only
        // one selection.
        ship_date.setSelected(true);
        internal_format.setSelected(true);
        exclude_bid.setSelected(true);
        group1.add(exclude_bid);
        group1.add(include_bid);
        group1.add(only_bid);
        group2.add(internal_format);
        group2.add(external_format);
        group3.add(order_date);
        group3.add(ship_date);
        
        select_label = new JLabel("Price Line");
        JPanel selpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        selpanel.add(pline_box);
        selpanel.add(product_box);
        InputPanel lpane = new InputPanel();
        lpane.add(new JLabel("Branch/Territory/All"), branch_field);
        lpane.add(new JLabel("Start date"), start_date_field);
        lpane.add(new JLabel("End date"), end_date_field);
        lpane.add(new JLabel("Sort By"), sortby_field);
        lpane.add(new JLabel("Customer"), customer_field);
        lpane.add(new JLabel("Writer"), writer_field);
        lpane.add("Select By", selpanel);
        lpane.add(select_label, priceline_product_field);


    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(BorderFactory.createCompoundBorder(
             BorderFactory.createTitledBorder("Options"),
             BorderFactory.createEmptyBorder(0,5,0,5)));
    // The grid replaces the BorderLayout just set. Panels fill it in the order they are added:
    // Ship/Order Date, then Report Format, then Bids.
    p.setLayout(new GridLayout(1, 3));
    JPanel p1 = new JPanel();
    TitledBorder t = new TitledBorder("Ship/Order Date");
    t.setTitleJustification(TitledBorder.LEFT);
    p1.setBorder(t);
    p1.setLayout(new GridLayout(2, 1));
    p1.add(ship_date);
    p1.add(order_date);
    p.add(p1);
    JPanel p2 = new JPanel();
    t = new TitledBorder("Bids");
    t.setTitleJustification(TitledBorder.LEFT);
    p2.setBorder(t);
    p2.setLayout(new GridLayout(3,1));
    p2.add(exclude_bid);
    p2.add(include_bid);
    p2.add(only_bid);
    JPanel p3 = new JPanel();
    t = new TitledBorder("Report Format");
    t.setTitleJustification(TitledBorder.LEFT);
    p3.setBorder(t);
    p3.setLayout(new GridLayout(2,1));
    p3.add(internal_format);
    p3.add(external_format);
    p.add(p3);
    p.add(p2);
    
    setLayout(new BorderLayout());
    add(lpane, BorderLayout.NORTH);
    add(p, BorderLayout.SOUTH);
    }

    /**
     * Check that the Eclipse data validations succeeded before sending data to
     * the host.
     * 
     * @return True if OK to run the report, false otherwise.
     */
    public boolean runReportAllowed() {
        // The checks run in order and stop at the first blank field, moving focus there after the
        // message.
        if (branch_field.getID().equals("")) {
            showErrorMsg("Branch field");
            branch_field.requestFocus();
            return false;
        }
      
        if (sortby_field.getID().equals("")) {
            showErrorMsg("Sort by field");
            sortby_field.requestFocus();
            return false;
        }
        
        // A null or empty cost option blocks the run without any message from this method. On
        // success the value is saved for getParameterList.
        cost_string = getCostOption();
        if (cost_string == null || cost_string.equals(""))
            return false;
        return true;
    }

    /**
     * @param what_error
     */
    public void showErrorMsg(String what_error) {
        // The message reads, for example, "Branch field must not be blank!", with the pane's title
        // as the dialog title.
        EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " must not be blank!", getTitle());
    }

    /**
     * Run Select Report Phantom.
     * @return Phantom routine name.
     */
    protected String getPhantomRoutine() {
        return "SOE.PHR.OPEN.ORDERS";
    }

    protected EDynArray getParameterList() {
    	String priceline_list = "";
    	String product_list = "";
        String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(), "1");
        String br_list =  Tools.getBranchListParameter();
     // The positions are: 1 branch list, 2 branch display, 3 start, 4 end, 5 date basis, 6 the
     // literal "S", 7 sort by, 8 customer, 9 bid choice, 10 writer, 11 price line list, 12 format,
     // 13 selection criteria, 14 cost option, 15 product list.
     String temp = br_list + "\u00fe" + br_disp + "\u00fe" + start_date_field.getID() + "\u00fe" + end_date_field.getID() + "\u00fe";
       
      if (order_date.isSelected())
          temp += "Order Date" + "\u00fe";
      else
          temp += "Ship Date" + "\u00fe";
     temp += "S" + "\u00fe" + sortby_field.getID() + "\u00fe" + customer_field.getID() + "\u00fe";
          if(exclude_bid.isSelected())
              temp +="Exclude" + "\u00fe";
          else if(include_bid.isSelected())
              temp += "Include" + "\u00fe";
          else 
              temp +="Only" + "\u00fe";    
         // In Price Line mode the field's ID goes to position 11 and position 15 stays empty. In
         // Product mode the field's ID goes to position 15 and position 11 stays empty.
         if(select_label.getText() == "Price Line") {
            priceline_list = priceline_product_field.getID();
             product_list = "";
        } else if(select_label.getText() == "Product") {
            product_list = priceline_product_field.getID();
            priceline_list = "";
        }
         temp += writer_field.getID() + "\u00fe" + priceline_list + "\u00fe";
          if(internal_format.isSelected())
              temp +="Internal" + "\u00fe";
          else 
              temp +="External" + "\u00fe";
          temp += getSelectionCriteria() + "\u00fe";
         // cost_string holds whatever runReportAllowed last stored; it is not read again here.
         temp += cost_string + "\u00fe";
       temp += product_list;
          
         
         return new EDynArray(temp);
    }

    /**
     * Holds the cost option saved by the last successful runReportAllowed. It starts as the empty
     * string.
     */
    protected String cost_string = "";
    protected StartEndDateVerifier verifier;
    protected JRadioButton		pline_box;
    protected JRadioButton		product_box;
    /**
     * Serves both as the visible caption of the shared field and as the record of the current
     * selection mode.
     */
    protected JLabel			select_label;
    /**
     * Both validations are created once in initComponents and swapped onto the shared field as the
     * mode changes.
     */
    protected Validation        price_line_val;
    protected Validation        product_val;
}
