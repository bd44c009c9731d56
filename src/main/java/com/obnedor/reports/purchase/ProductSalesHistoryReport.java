/*
 * Builds a Swing parameter screen for a product sales history report and turns its entries into
 * the argument list for the routine PRD.PHR.SALES.HIST. buildComponents places the criteria fields
 * on top and eight groups of radio buttons below, and keeps every input in a member field so
 * runReportAllowed and getParameterList can read it later. runReportAllowed checks the required
 * entries and asks the user before running across every line. getParameterList then encodes each
 * choice as a short code and joins them in a fixed order into one EDynArray.
 */
package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ProductSalesHistoryReport extends AbstractReportPane
{
    BranchInputField branch_field;
    DateInput as_of_date;
    /**
     * Switches between Buy Line and Price Line lookup; its current selection decides both which
     * validation applies and the ltype code sent with the parameters.
     */
    SelectionComboInput line_input;
    InputField sel_items;

    /**
     * Each option pair or trio below is put in its own ButtonGroup, so only one of them can be
     * selected; getParameterList reads isSelected on each one to build its codes.
     */
    EclipseRadioButton break_yes;
    EclipseRadioButton break_no;
    EclipseRadioButton break_page;
    
    EclipseRadioButton double_yes;
    EclipseRadioButton double_no;
    
    EclipseRadioButton kits_include;
    EclipseRadioButton kits_exclude;
    
    EclipseRadioButton sum_branch_yes;
    EclipseRadioButton sum_branch_no;
    
    EclipseRadioButton ord_pt_yes;
    EclipseRadioButton ord_pt_no;

    EclipseRadioButton future_led_include;
    EclipseRadioButton future_led_exclude;
    
    EclipseRadioButton item_sales_include;
    EclipseRadioButton item_sales_exclude;
    
    EclipseRadioButton direct_include;
    EclipseRadioButton direct_exclude;
    
    private static final String REPORT_TITLE = "Product Sales History Report";
    
    /**
     * The fields created here are dereferenced by runReportAllowed and getParameterList, so those
     * methods would fail on null members if they ran before this one.
     */
    protected void buildComponents()
    {
        setLayout(new BorderLayout());
        add(createMainPane(), BorderLayout.CENTER);
        add(createBottomPane(), BorderLayout.SOUTH);
    }

    private JPanel createMainPane()
    {
        JPanel main_panel = new JPanel(new BorderLayout());
        
        branch_field = new BranchInputField("Branch",10,1,false,false);
        branch_field.setAsInitialIDField(true);
        
        as_of_date = new DateInput("As of Date", true);
        
        // Index 0 validates buy-line IDs and index 1 price-line IDs, the same order as the Buy
        // Line and Price Line labels given to the combo below, so the two arrays must stay
        // aligned.
        Validation[] vals = new Validation[2];
        vals[0] = new Validation("S:VERF.BLNE.ID", "");
        vals[1] = new Validation("PRICE.LINE", "MCU");
        line_input = new SelectionComboInput
        (
            "line_input",
            new EDynArray("Buy Line" + "\u00fe" + "Price Line"),
            "Select By",
            vals,
            true,
            new String[]{"Buy Lines","Price Lines"}
        );
        
        String val_sels = "ALL" + "\u00fd" + "ACTIVE ONLY" + "\u00fd" + Tools.readControlRecord("PROD.STATUS").get(1).toString();
        EDynArray val_array = new EDynArray(val_sels);
        sel_items = new InputField("Select",
                                       new DataValidation(val_array, val_array),
                                       15, false, "Select Items", "WORK.MISC");
        
        // Defaults to ALL, so the required Select Items check passes unless the user clears the
        // field.
        sel_items.setValue("ALL", "ALL");
        InputPanel tmp = new InputPanel();
        
            tmp.add("Branch/Territory", 'B', branch_field);
            tmp.add("As of Date", as_of_date);
            tmp.add(line_input.getSelectionBox(), line_input.getInputField());
            tmp.add("Select Items", sel_items);
        
        main_panel.add(tmp, BorderLayout.CENTER);
        main_panel.setBorder(BorderFactory.createEtchedBorder());
        return main_panel;
    }
    
    private JPanel createBottomPane()
    {
        // Break on Line is the only three-way group, with No preselected; each group's default
        // here is what gets sent when the user changes nothing.
        break_yes = new EclipseRadioButton("Break on Line", "Yes",  false);
        break_no = new EclipseRadioButton("Break on Line", "No", true);
        break_page = new EclipseRadioButton("Break on Line", "Page", false);
        
        ButtonGroup bg_break = new ButtonGroup();
        bg_break.add(break_yes);
        bg_break.add(break_no);
        bg_break.add(break_page);
        
        JPanel breaks = new JPanel(new GridLayout(3,1));
        breaks.add(break_yes);
        breaks.add(break_no);
        breaks.add(break_page);
        breaks.setBorder
        (BorderFactory.createCompoundBorder
            (BorderFactory.createTitledBorder("Break on Line"), BorderFactory.createEmptyBorder(0, 0, 0, 0))
        );  
        
        double_yes = new EclipseRadioButton("Double Space", "Yes",  false);
        double_no = new EclipseRadioButton("Double Space", "No", true);
        
        ButtonGroup bg_double = new ButtonGroup();
        bg_double.add(double_yes);
        bg_double.add(double_no);
        
        JPanel doubles = new JPanel(new GridLayout(2,1));
        doubles.add(double_yes);
        doubles.add(double_no);
        doubles.setBorder
        (BorderFactory.createCompoundBorder
            (BorderFactory.createTitledBorder("Double Space"), BorderFactory.createEmptyBorder(0, 0, 0, 0))
        );   
        
        // Kits, Sum Branch Quantities and Items w/Sales Only start on their first choice, while
        // Future Ledger, Directs and Order Point start on the exclude or No side.
        kits_include = new EclipseRadioButton("kitinc", "Include",true);
        kits_exclude = new EclipseRadioButton("kitexc", "Exclude", false);
        
        ButtonGroup bg_kits =  new ButtonGroup();
        bg_kits.add(kits_include);
        bg_kits.add(kits_exclude);
        
        JPanel kits = new JPanel(new GridLayout(2,1));
        kits.add(kits_include);
        kits.add(kits_exclude);
        kits.setBorder
        (BorderFactory.createCompoundBorder
            (BorderFactory.createTitledBorder("Kits"), BorderFactory.createEmptyBorder(0, 0, 0, 0))
        );
        
        sum_branch_yes = new EclipseRadioButton("Sum Branch Qtys", "Yes", true);
        sum_branch_no = new EclipseRadioButton("Sum Branch Qtys", "No", false);
        
        ButtonGroup bg_sum_branch = new ButtonGroup();
        bg_sum_branch.add(sum_branch_yes);
        bg_sum_branch.add(sum_branch_no);
        
        JPanel sum_branch = new JPanel(new GridLayout(2,1));
        sum_branch.add(sum_branch_yes);
        sum_branch.add(sum_branch_no);
        sum_branch.setBorder
        (BorderFactory.createCompoundBorder
            (BorderFactory.createTitledBorder("Sum Branch Quantities"), BorderFactory.createEmptyBorder(0, 0, 0, 0))
        );
        
        future_led_include = new EclipseRadioButton("flinc", "Include", false);
        future_led_exclude = new EclipseRadioButton("flexc", "Exclude", true);
        
        ButtonGroup bg_future_led = new ButtonGroup();
        bg_future_led.add(future_led_include);
        bg_future_led.add(future_led_exclude);
        
        JPanel future_led = new JPanel(new GridLayout(2,1));
        future_led.add(future_led_include);
        future_led.add(future_led_exclude);
        future_led.setBorder
        (BorderFactory.createCompoundBorder
            (BorderFactory.createTitledBorder("Future Ledger"), BorderFactory.createEmptyBorder(0, 0, 0, 0))
        );
        
        item_sales_include = new EclipseRadioButton("isinc", "Include", true);
        item_sales_exclude = new EclipseRadioButton("inexc", "Exclude", false);
        
        ButtonGroup bg_item_sales = new ButtonGroup();
        bg_item_sales.add(item_sales_include);
        bg_item_sales.add(item_sales_exclude);
        
        JPanel item_sales = new JPanel(new GridLayout(2,1));
        item_sales.add(item_sales_include);
        item_sales.add(item_sales_exclude);
        item_sales.setBorder
        (BorderFactory.createCompoundBorder
            (BorderFactory.createTitledBorder("Items w/Sales Only"), BorderFactory.createEmptyBorder(0, 0, 0, 0))
        );
        
        direct_include = new EclipseRadioButton("dirinc", "Include", false);
        direct_exclude = new EclipseRadioButton("direxc", "Exclude", true);
      
        ButtonGroup bg_directs = new ButtonGroup();
        bg_directs.add(direct_include);
        bg_directs.add(direct_exclude);
        
        JPanel directs = new JPanel(new GridLayout(2,1));
        directs.add(direct_include);
        directs.add(direct_exclude);
        directs.setBorder
        (BorderFactory.createCompoundBorder
            (BorderFactory.createTitledBorder("Directs"), BorderFactory.createEmptyBorder(0, 0, 0, 0))
        );

        ord_pt_yes = new EclipseRadioButton("Order Pt", "Yes", false);
        ord_pt_no = new EclipseRadioButton("Order Pt", "No",  true);
        
        ButtonGroup bg_ord_pt = new ButtonGroup();
        bg_ord_pt.add(ord_pt_yes);
        bg_ord_pt.add(ord_pt_no);
        
        JPanel ord_pt = new JPanel(new GridLayout(2,1));
        ord_pt.add(ord_pt_yes);
        ord_pt.add(ord_pt_no);
        ord_pt.setBorder
        (BorderFactory.createCompoundBorder
            (BorderFactory.createTitledBorder("Sort By Order Point"), BorderFactory.createEmptyBorder(0, 0, 0, 0))
        );
        
        // Eight titled groups fill a 3x3 grid row by row, leaving the final cell empty.
        JPanel first_bottom_panel = new JPanel(new GridLayout(3,3));
        first_bottom_panel.add(breaks);
        first_bottom_panel.add(doubles);
        first_bottom_panel.add(kits);
        first_bottom_panel.add(sum_branch);
        first_bottom_panel.add(future_led);
        first_bottom_panel.add(item_sales);
        first_bottom_panel.add(ord_pt);
        first_bottom_panel.add(directs);
        return first_bottom_panel;
    }

    /**
     * Returns false to stop the run. An empty As of Date or Select Items shows an error and moves
     * focus to that field. An empty line ID is accepted only after the user confirms running all
     * lines of the chosen type.
     */
    public boolean runReportAllowed()
    {
        if(as_of_date.getID().equals(""))
        {
            showErrorMessage("As of Date");
            as_of_date.requestFocus();
            return false;
        }
        
        if(sel_items.getID().equals(""))
        {
            showErrorMessage("Select Items");
            sel_items.requestFocus();
            return false;
        }
        
        if(line_input.getInputField().getID().equals(""))
        {
            String type;
            // Any selection other than Price Line counts as Buy, so with an empty Buy Line the
            // prompt reads "Run report for all Buy Lines?".
            if(line_input.getCurrentSelectionValue().equals("Price Line"))
                type = "Price";
            else
                type = "Buy";
            
            int opt = EclipseOptionPane.showConfirmDialog
            ("runReportAllowed",
                 this , "Run report for all " + type + " Lines?",
                 getTitle(), EclipseOptionPane.YES_NO_OPTION
            );
            
            // Any answer other than Yes cancels the run, including closing the dialog.
            if(opt != EclipseOptionPane.YES_OPTION)
                return false;
        }
        
        return true;
    }
    
    /**
     * Builds the text from the field name, e.g. "As of Date is a Required Field", and titles the
     * dialog with the report title.
     */
    private void showErrorMessage(String err_msg)
    {
        EclipseOptionPane.showMessageDialog
        ( "showErrorMessage",
          this,
        err_msg + " is a Required Field",
        getReportTitle(), JOptionPane.ERROR_MESSAGE
        );
    }
    
    /**
     * Reads every input and returns fourteen positional values. Each radio group is reduced to a
     * short code, and the item selection is expanded and converted before it is sent.
     */
    public EDynArray getParameterList()
    {
        EDynArray sel_array = new EDynArray(sel_items.getID());
        String sel_items_list="";
        String ltype="";
        String sel_break="";
        String sel_double="";
        String sel_kits = "";
        String sel_sum_br = "";
        String sel_fut_led = "";
        String sel_sales_only = "0";
        String sel_ord_pt="";
        String sel_directs = "";
        
        sel_items_list = sel_items.getID();
        // locate looks for ALL in the selection; a positive position means ALL was chosen, and it
        // is replaced by the first PROD.STATUS control value rather than sent as the literal word.
        int loc = sel_array.locate("ALL",1,1);
        
        if(loc > 0)
            sel_items_list=Tools.readControlRecord("PROD.STATUS").get(1).toString();
        else
            sel_items_list=sel_array.get().toString();
        
        // The chosen value is passed through convertIDS with MCU, and only element 2 of that
        // result is sent.
        sel_items_list = Tools.convertIDS(sel_items_list,"MCU").get(2).toString();

        if(line_input.getCurrentSelectionValue().equals("Price Line"))
            ltype="Prc";
        else
            ltype="Buy";
        
        // Break maps to Y, P or N, with N as the fallback when neither Yes nor Page is selected.
        if(break_yes.isSelected())
            sel_break="Y";
        else
        if(break_page.isSelected())
            sel_break = "P";
        else
            sel_break="N";
        
        // These flags send 1 when set and an empty string otherwise.
        if(double_yes.isSelected())
            sel_double="1";
        
        if(kits_include.isSelected())
            sel_kits = "1";
        
        if(sum_branch_yes.isSelected())
            sel_sum_br = "1";
        
        if(future_led_include.isSelected())
            sel_fut_led = "1";
        
        // Sales-only sends 1 when Exclude is selected and 0 when Include is; unlike the other
        // flags, its unset value is 0 rather than empty.
        if(item_sales_exclude.isSelected())
            sel_sales_only = "1";
        
        if(ord_pt_yes.isSelected())
            sel_ord_pt="1";
        
        // Directs sends the word Include, or an empty string when Exclude is selected.
        if(direct_include.isSelected())
            sel_directs = "Include";
        
        String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(),"", "1", "");
        String br_list = Tools.getBranchListParameter();
        
        String params =
        br_list +                    "\u00fe" +
        br_disp +                    "\u00fe" +
        as_of_date.getID() +         "\u00fe" +
        line_input.getInputField().getID() + "\u00fe" +
        sel_break +                  "\u00fe" +
        sel_double +                 "\u00fe" +
        sel_sum_br +                 "\u00fe" +
        sel_fut_led +                "\u00fe" +
        sel_items_list +             "\u00fe" +
        ltype +                      "\u00fe" +
        sel_sales_only +             "\u00fe" +
        sel_kits +                   "\u00fe" +
        sel_ord_pt +                 "\u00fe" +
        sel_directs;

        
        return new EDynArray(params);
    }

    protected String getPhantomRoutine()
    {
        return "PRD.PHR.SALES.HIST";
    }

    protected String getReportTitle()
    {
        return REPORT_TITLE;
    }
    
    public String getColumnSelectionPrefixCode()
    {
        return "PRD.SALES.HIST";
    }
}
