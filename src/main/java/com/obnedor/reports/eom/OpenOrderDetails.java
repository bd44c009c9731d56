/*
 * Builds the parameter screen for the end-of-month open orders detail report and turns its inputs
 * into the argument list for the SLS.PHR.OPEN.DETAIL routine. buildComponents first calls init to
 * create every input, then lays them out side by side. The left panel holds the branch, sort,
 * selection, person, customer and status fields, and the right panel holds the dates and two radio
 * groups. Before a run, runReportAllowed checks the required fields and caches the cost option in
 * cost_string, which getParameterList later appends, so that check must run before the list is
 * built.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OpenOrderDetails extends AbstractReportPane
{
   private BranchInputField branches;
   private DateInput start;
   private DateInput end;
   private InputField sortby;
   private InputField select_by;
   private InputField who;
   private InputField customer;
   private InputField prod_stat;
   private JRadioButton internal;
   private JRadioButton external;
   private JRadioButton orders;
   private JRadioButton bids;
   private JRadioButton both;
   /**
    * Cost option captured by runReportAllowed; it stays null until that method has run, and
    * getParameterList reads it.
    */
   private String cost_string;
   /**
    * Kept as a field so the select_by listener can switch its text between Salesperson and Writer
    * after the panel is built.
    */
   private JLabel sw_label;


   public OpenOrderDetails()
   {
      super("S");
   }


   /**
    * Creates every input with its defaults; buildComponents calls it before the panels are built
    * because leftPane and rightPane add these fields directly.
    */
   private void init()
   {
      sw_label = new JLabel("Salesperson");
      branches = new BranchInputField("Branch", 10, true, false);
      branches.setAsInitialIDField(true);
      branches.setPreferredWidth(15);
      start = new DateInput("Start Date", true);
      start.setPreferredWidth(15);
      end = new DateInput("End Date", true);

      // The verifier is created only for its effect of linking the two date inputs to this pane;
      // no reference to it is kept.
      new StartEndDateVerifier(start, end, this);

      sortby = new InputField("Sort By", new DataValidation(",In Salesperson,Out Salesperson,Customer,Writer"),
            20, true);
      sortby.setValue("Out Salesperson");
      select_by = new InputField("Select By", new DataValidation(",In Salesperson,Out Salesperson,Writer"),
            20, true);
      select_by.setValue("Out Salesperson");
      who = new InputField("Salespersons",
            new Validation("INITIALS", ""),
            20, true, "Salespersons", "");
      // Relabels the person field to match the selection mode: choosing Writer changes both the
      // label and the multi-select dialog title to Writer(s), and any other value restores
      // Salesperson(s).
      select_by.addInputChangeListener(new InputChangeListener()
         {
         public void inputValueChanged(InputChangeEvent e)
            {
            if (select_by.getID().equals("Writer"))
               {
               sw_label.setText("Writer");
               who.setMultipleDialogTitle("Writers");
                              }
               else
               {
               sw_label.setText("Salesperson");
               who.setMultipleDialogTitle("Salespersons");
                              }
            }});
      customer = new InputField("Customer", new CustomerValidation(), 20, true);
      // The product status choices come from the PROD.STATUS control record; a missing record
      // becomes an empty array so the ALL entry can still be inserted.
      EDynArray stats = Tools.readControlRecord("PROD.STATUS");
      if (stats == null)
         stats = new EDynArray("");

      // Keeps only attribute 1 of the record and puts ALL in front as its first value, which is
      // also the default set on prod_stat below.
      stats = stats.get(1);
      stats.insert(1, 1, "ALL");

      prod_stat = new InputField("Product Status", new DataValidation(stats),
            20, true, "Status Selection", "");
      prod_stat.setValue("ALL");

      internal = new EclipseRadioButton("Format", "Internal");
      internal.setMnemonic('I');
      internal.setSelected(true);
      external = new EclipseRadioButton("Format", "External");
      external.setMnemonic('x');
      // Format group: Internal starts selected, and the ButtonGroup lets only one of the two be
      // on.
      ButtonGroup g1 = new ButtonGroup();
      g1.add(internal);
      g1.add(external);

      orders = new EclipseRadioButton("Include", "Orders");
      orders.setMnemonic('O');
      bids = new EclipseRadioButton("Include", "Bids");
      bids.setMnemonic('B');
      both = new EclipseRadioButton("Include", "Both");
      both.setMnemonic('t');
      both.setSelected(true);
      // Include group of three buttons, starting on Both.
      ButtonGroup g2 = new ButtonGroup();
      g2.add(orders);
      g2.add(bids);
      g2.add(both);
   }


   public void buildComponents()
   {
      init();

      // The two panes sit side by side and the box is pinned to the top of the border layout, so
      // any extra height stays empty below it.
      Box box = Box.createHorizontalBox();

      box.add(leftPane());
      box.add(rightPane());

      setLayout(new BorderLayout());
      add(box, BorderLayout.NORTH);
   }


   public String getReportTitle()
   {
      return "EOM Open Orders Details Report";
   }


   private JPanel leftPane()
   {
      JPanel p = new JPanel(new GridBagLayout());
      GridBagConstraints gc = Tools.createConstraints();
      gc.weighty = 0;

      p.add(new JLabel("Branch/Territory/All"), gc);
      p.add(new JLabel("Sort By"), gc);
      p.add(new JLabel("Select By"), gc);
      p.add(sw_label, gc);
      p.add(new JLabel("Customer"), gc);
      p.add(new JLabel("Product Status"), gc);

      // Labels are added with the column that createConstraints returns. Switching gridx and
      // weightx to 1 afterwards puts the six fields in a second column that takes the spare width,
      // paired with the labels by order of adding.
      gc.gridx = 1;
      gc.weightx = 1;

      p.add(branches, gc);
      p.add(sortby, gc);
      p.add(select_by, gc);
      p.add(who, gc);
      p.add(customer, gc);
      p.add(prod_stat, gc);

      p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
            BorderFactory.createEmptyBorder(0, 0, 0, 0)));

      return p;
   }

   private JPanel rightPane()
   {
      JPanel p1 = new JPanel(new GridBagLayout());
      GridBagConstraints gc = Tools.createConstraints();
      p1.add(new JLabel("Start Date"), gc);
      p1.add(new JLabel("End Date"), gc);
      gc.gridx = 1;
      gc.weightx = 1;
      p1.add(start, gc);
      p1.add(end, gc);
      p1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Dates"),
            BorderFactory.createEmptyBorder(0, 0, 0, 0)));

      JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
      p2.add(internal);
      p2.add(external);
      p2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Format"),
            BorderFactory.createEmptyBorder(0, 0, 0, 0)));

      JPanel p3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
      p3.add(orders);
      p3.add(bids);
      p3.add(both);
      p3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Include"),
            BorderFactory.createEmptyBorder(0, 0, 0, 0)));

      // The right column stacks Format, then Dates, then Include.
      JPanel ret_pane = new JPanel(new GridBagLayout());
      GridBagConstraints g = Tools.createConstraints();
      g.weighty = 0;

      ret_pane.add(p2, g);
      ret_pane.add(p1, g);
      ret_pane.add(p3, g);

      return ret_pane;
   }


   /**
    * Checks run in order and stop at the first failure, focusing the field at fault; the last
    * check also stores the cost option that getParameterList needs.
    */
   public boolean runReportAllowed()
   {
      if (branches.getID().equals(""))
      {
         EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "Branch can not be blank!");
         branches.requestFocus();
         return false;
      }

      if (sortby.getID().equals(""))
      {
         EclipseOptionPane.showErrorMessage("runReportAllowed2", this, "Sort By field can not be blank!");
         sortby.requestFocus();
         return false;
      }
      if (select_by.getID().equals(""))
      {
         EclipseOptionPane.showErrorMessage("runReportAllowed3", this, "Select By field can not be blank!");
         select_by.requestFocus();
         return false;
      }
      // A null from getCostOption blocks the run; any other value is kept for the parameter list.
      cost_string = getCostOption();
      if (cost_string == null)
         {
         EclipseOptionPane.showErrorMessage("runReportAllowed4", this, "Cost type must be selected");
         return false;
         }

      return true;
   }


   public String getPhantomRoutine()
   {
      return "SLS.PHR.OPEN.DETAIL";
   }


   protected EDynArray getParameterList()
   {
      String br_disp = Tools.getBranchDisplayParameter(branches.getDisplayString(), "1");
      String br_list = Tools.getBranchListParameter();
      String s = "";

      s += br_disp + "\u00fe";
      s += br_list + "\u00fe";
      s += start.getID() + "\u00fe";
      s += end.getID() + "\u00fe";
      s += sortby.getID() + "\u00fe";
      s += select_by.getID() + "\u00fe";
      s += who.getID() + "\u00fe";

      // Appends Orders, Bids or Both according to the selected Include button.
      if (orders.isSelected())
         s += "Orders" + "\u00fe";
      else if (bids.isSelected())
         s += "Bids" + "\u00fe";
      else if (both.isSelected())
         s += "Both" + "\u00fe";

      // Any state other than Internal being selected is sent as External.
      if (internal.isSelected())
         s += "Internal" + "\u00fe";
      else
         s += "External" + "\u00fe";

      s += customer.getID() + "\u00fe";
      s += getSelectionCriteria() + "\u00fe";
      s += cost_string + "\u00fe";
      
      String stats = prod_stat.getID();
      if (stats.equals("ALL"))
         {
         stats = "";
         }
         else
         {
         int count = Tools.dcount(stats, '\u00fd');
         if (count > 1)
            {
            int pos = Tools.locate("ALL", stats, 1, 0);
            if (pos > 0)
               {
               EDynArray u = new EDynArray(stats);
               u.delete(1, pos);
               stats = u.toString();                                                           
               }
            }
         }
      
      s += stats;
      return new EDynArray(s);     
   }
}
