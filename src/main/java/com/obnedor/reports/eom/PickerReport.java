/*
 * Builds the Picker Report screen from branch, date range, picker user ID and order type inputs,
 * and returns them as an eight-attribute parameter list for SLS.PHR.PICKER. The fields are created
 * and laid out in buildComponents, and runReportAllowed requires a branch and both dates before a
 * run.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class PickerReport extends AbstractReportPane
{
   private BranchInputField branch_field;
   private DateInput start_date;
   private DateInput end_date;
   private InputField user_id;
   private InputField type;


   public PickerReport()
   {
      super("S");
   }


   public void buildComponents()
   {

      branch_field = new BranchInputField("Branch", 12, true);
      branch_field.setAsInitialIDField(true);
      start_date = new DateInput("Start Date", true);
      end_date = new DateInput("End Date", true);

      // Each new start date is copied into the end date, so picking a start alone gives a one-day
      // range.
      start_date.addInputChangeListener(
               new InputChangeListener()
               {
                  public void inputValueChanged(InputChangeEvent e)
                  {
                     end_date.setID(e.getNewID());
                  }
               });

      new StartEndDateVerifier(start_date, end_date, this);
      user_id = new InputField("User Id", new Validation("INITIALS", "MCU"), -1, true);
      type = new InputField("Type", new DataValidation(",Sales,Transfers,Work Orders,All"),
            -1, true);
      // Order type defaults to Sales.
      type.setValue("Sales");

      InputPanel p = new InputPanel();
      p.add("Branch/Terr/All", branch_field);
      p.add("Start Date", start_date);
      p.add("End Date", end_date);
      p.add("Picker User ID", user_id);
      p.add("Order Type", type);

      setLayout(new BorderLayout());
      add(p, BorderLayout.NORTH);

   }


   public EDynArray getParameterList()
   {
      String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(), "1");
      String br_list = Tools.getBranchListParameter();      
      // Attribute 1 is the branch list and 2 the display; attribute 7 is always the fixed text
      // Summary, and attribute 8 carries the base class's selection criteria.
      EDynArray u = new EDynArray();
      u.set(1, br_list);
      u.set(2, br_disp);
      u.set(3, start_date.getID());
      u.set(4, end_date.getID());
      u.set(5, user_id.getID());
      u.set(6, type.getID());
      u.set(7, "Summary");
      u.set(8, getSelectionCriteria());

      return u;
   }


   public String getPhantomRoutine()
   {
      return "SLS.PHR.PICKER";
   }


   /**
    * Stops at the first failure: a blank branch focuses the branch field, and a blank start or end
    * date focuses the start date.
    */
   public boolean runReportAllowed()
   {
      if (branch_field.getID().equals(""))
         {
         EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "Please enter a branch");
         branch_field.requestFocus();
         return false;
         }
         else if (start_date.getID().equals("") || end_date.getID().equals(""))
         {
         EclipseOptionPane.showErrorMessage("runReportAllowed2", this, "Please enter a start date and end date");
         start_date.requestFocus();
         return false;
         }
         
        return true;
   }


   public String getReportTitle()
   {
      return "Picker Report";
   }


}
