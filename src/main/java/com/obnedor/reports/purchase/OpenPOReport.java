/*
 * Builds the option screen for the open purchase order report and turns its settings into one
 * parameter string for the routine named by getPhantomRoutine. buildComponents puts the branch and
 * date inputs on the left, the sort, vendor and writer inputs on the right, and four radio-button
 * groups along the bottom. getParameterList later reads those same fields, so it must run after
 * buildComponents has created them.
 */
package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class OpenPOReport extends AbstractReportPane
{
   /**
    * These fields stay null until the create methods assign them, and getParameterList reads every
    * one of them.
    */
   BranchInputField branch_field;
   DateInput start_date, end_date;
   InputField sort_by, vendor, writer;
   EclipseRadioButton ship_date, order_date;
   /**
    * Each of these three triples is one three-way choice, and each triple is put in its own
    * ButtonGroup in createBottomPane.
    */
   EclipseRadioButton bids_exclude, bids_include, bids_only;
   EclipseRadioButton work_exclude, work_include, work_only;
   EclipseRadioButton debit_exclude, debit_include, debit_only;   
   
   private static final String REPORT_TITLE = "Open P/O Report";

   public OpenPOReport()
   {   
      super("P");
   }

   protected void buildComponents()
   {
      setLayout(new BorderLayout());
      // The main pane fills the centre and the radio-button row sits below it.
      add(createMainPane(), BorderLayout.CENTER);
      add(createBottomPane(), BorderLayout.SOUTH);
   }
   
   private JPanel createMainPane()
   {
      // A one-row, two-column grid gives the left and right input panes equal widths.
      JPanel main_panel = new JPanel(new GridLayout(1, 2));
      main_panel.add(createLeftPane());
      main_panel.add(createRightPane());
      main_panel.setBorder(BorderFactory.createEtchedBorder());
      return main_panel;
   }
   
   private JPanel createLeftPane()
   {
      JPanel left_panel = new JPanel(new BorderLayout());
      
      branch_field = new BranchInputField("Branch", 10, 1, false, false);
      branch_field.setAsInitialIDField(true);
      start_date = new DateInput("Start Date", true);
      end_date = new DateInput("End Date", true);
      
      InputPanel tmp = new InputPanel();
      tmp.add("Branch/Territory", branch_field);
      tmp.add("Start Date", start_date);
      tmp.add("End Date", end_date);
      
      left_panel.add(tmp, BorderLayout.CENTER);
      return left_panel;
   }
   
   private JPanel createRightPane()
   {
      JPanel right_panel = new JPanel(new BorderLayout());
      
      String s1 = "Vendor" + '\u00fd' + "Order#" + '\u00fd' + "Date" + '\u00fd' + "Writer";
      EDynArray sort = new EDynArray(s1);
      sort_by = new InputField("Sort By", new DataValidation(sort, sort), 6, true);
      vendor =  new InputField("Vendor", new Validation("S:VERF.VEN.ID", "TENTITY;X;9;9"), 35, true);
      vendor.setPreferredWidth(20);
      writer =  new InputField("Writer", new Validation("INITIALS", "MCU"), 15, true);

      InputPanel tmp = new InputPanel();
      tmp.add("Sort By", sort_by);
      tmp.add("Vendor", vendor);
      tmp.add("Writer", writer);

      right_panel.add(tmp, BorderLayout.CENTER);
      return right_panel;
   }
   
   private JPanel createBottomPane()
   {
      // # ORDERS SELECTION - ship date or order date
      ship_date = new EclipseRadioButton("Ship Date", "Ship Date", true);
      ship_date.setMnemonic('h');
      order_date = new EclipseRadioButton("Order Date", "Order Date", false);
      order_date.setMnemonic('r');
      // The ButtonGroup keeps ship date and order date exclusive, so getParameterList can test
      // just one of them.
      ButtonGroup bg_dates = new ButtonGroup();
      bg_dates.add(ship_date);
      bg_dates.add(order_date);

      JPanel dates = new JPanel(new GridLayout(2, 1));
      dates.add(ship_date);
      dates.add(order_date);
      
      // The inner empty border has zero insets, so only the titled border shows around the
      // buttons.
      dates.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Ship/Order Date"),
            BorderFactory.createEmptyBorder(0, 0, 0, 0)));
      
      // BIDS SECTION - exclude, include, or only
      bids_exclude = new EclipseRadioButton("Bids", "Exclude", true);
      bids_include = new EclipseRadioButton("Bids", "Include", false);
      bids_only = new EclipseRadioButton("Bids", "Only", false);
      // In each triple the Exclude button is built with true and the other two with false.
      ButtonGroup bg_bids = new ButtonGroup();
      bg_bids.add(bids_exclude);
      bg_bids.add(bids_include);
      bg_bids.add(bids_only);

      JPanel bids = new JPanel(new GridLayout(3, 1));
      bids.add(bids_exclude);
      bids.add(bids_include);
      bids.add(bids_only);
      
      bids.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Bids"),
            BorderFactory.createEmptyBorder(0, 0, 0, 0)));
      
      //  WORK ORDERS SELECTION - exclude, include or only
      work_exclude = new EclipseRadioButton("Work Orders", "Exclude", true);
      work_include = new EclipseRadioButton("Work Orders", "Include", false);
      work_only = new EclipseRadioButton("Work Orders", "Only", false);
      ButtonGroup bg_work = new ButtonGroup();
      bg_work.add(work_exclude);
      bg_work.add(work_include);
      bg_work.add(work_only);
      JPanel work = new JPanel(new GridLayout(3, 1));
      work.add(work_exclude);
      work.add(work_include);
      work.add(work_only);
      work.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Work Orders"),
            BorderFactory.createEmptyBorder(0, 0, 0, 0)));
      
      // DEBIT SELECTION - exclude, include, or only
      debit_exclude = new EclipseRadioButton("Debits", "Exclude", true);
      debit_include = new EclipseRadioButton("Debits", "Include", false);
      debit_only = new EclipseRadioButton("Debits", "Only", false);
      ButtonGroup bg_debit = new ButtonGroup();
      bg_debit.add(debit_exclude);
      bg_debit.add(debit_include);
      bg_debit.add(debit_only);
      JPanel debit = new JPanel(new GridLayout(3, 1));
      debit.add(debit_exclude);
      debit.add(debit_include);
      debit.add(debit_only);
      debit.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Debits"),
            BorderFactory.createEmptyBorder(0, 0, 0, 0)));

      // BOTTOM PANEL SECTION
      JPanel bottom_panel = new JPanel(new GridLayout(1, 4));
      // The four groups share the row equally in the order dates, bids, work orders, debits.
      bottom_panel.add(dates);
      bottom_panel.add(bids);
      bottom_panel.add(work);
      bottom_panel.add(debit);
      
      return bottom_panel;
   }

   /**
    * Each group becomes one word by checking the buttons in order and falling back to the last
    * branch. For example, if neither bids_only nor bids_include is selected, sel_bids is
    * "Exclude", and if order_date is not selected, sel_date is "Ship".
    */
   public EDynArray getParameterList()
   {
      String sel_date = null;
      if (order_date.isSelected())
         sel_date = "Order";
      else
         sel_date = "Ship";
         
      String sel_bids = null;
      if (bids_only.isSelected())
         sel_bids = "Only";
      else if (bids_include.isSelected())
         sel_bids = "Include";
      else 
         sel_bids = "Exclude";

      String sel_work = null;
      if (work_only.isSelected())
         sel_work = "Only";
      else if (work_include.isSelected())
         sel_work = "Include";
      else 
         sel_work = "Exclude";
      
      String sel_debit = null;
      if (debit_only.isSelected())
         sel_debit = "Only";
      else if (debit_include.isSelected())
         sel_debit = "Include";
      else 
         sel_debit = "Exclude";
         
      // Both branch values come from Tools helpers, the display one from the branch field's
      // display string.
      String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(), "1");
      String br_list = Tools.getBranchListParameter();
      
      // Now build the parameter list
      String params = br_list + '\u00fe' + // 1
                      br_disp + '\u00fe' + // 2
                      start_date.getID() + '\u00fe' + // 3
                      end_date.getID() + '\u00fe' + // 4
                      sel_date + '\u00fe' + // 5
                      sort_by.getID() + '\u00fe' + // 6
                      vendor.getID() + '\u00fe' + // 7
                      sel_bids + '\u00fe' + // 8
                      sel_debit + '\u00fe' + // 9
                      writer.getID() + '\u00fe' + // 10
                      getSelectionCriteria() + '\u00fe' + // 11
                      sel_work; // 12
             
      return new EDynArray(params);
   }

   protected String getPhantomRoutine()
   {
      return "POE.PHR.OPEN.ORDERS";
   }

   protected String getReportTitle()
   {
      return REPORT_TITLE;
   }
}
