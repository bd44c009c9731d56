/*
 * Builds the input screen for the customer points by price line report, with home branch or
 * territory, as-of date, customer and program. The program choices are read from the
 * VALID.POINTS.PROGS control record once, while the components are built. Two anonymous listeners
 * keep branch and customer exclusive. getParameterList joins five values for the
 * CUS.PHR.POINTS.LINE phantom routine, and runReportAllowed blocks a run that has neither a branch
 * nor a customer.
 */
package com.obnedor.reports.eom.customer;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class CustomerPointsByLine extends AbstractReportPane {

   protected BranchInputField branch_field;
   protected DateInput as_of_date;
   protected InputField customer, program;

   private static final String REPORT_TITLE = "Customer Points by Price Line Report";

   protected void buildComponents() {

      setLayout(new BorderLayout());

      EDynArray point_ops = new EDynArray();
      EDynArray valid_points = Tools.readControlRecord("VALID.POINTS.PROGS");
      if (valid_points == null) {
         valid_points = new EDynArray();
      }
      int ct = valid_points.dcount(1);
      for(int i=1; i<=ct; i++) {
          // Each value of field 1 becomes one option: the code with its non-empty description in
          // brackets, so PLAT with Platinum gives "PLAT (Platinum)", or the bare code when the
          // description is empty.
          if (!valid_points.get(1, i, 2).equals("")) {
              point_ops.append(1, i, valid_points.get(1, i, 1) + " (" + valid_points.get(1, i, 2) + ")");
          } else {
              point_ops.append(1, i, valid_points.get(1, i, 1));
          }
      }
      // *DEFAULT* heads the list only when the control record had at least one program; a missing
      // record gives an empty option list.
      if (ct > 0 ) {
          point_ops.insert(1, 1, "*DEFAULT*");
      }

      branch_field = new BranchInputField("Branch", 10, 1, false, true);
      branch_field.addInputChangeListener(
         new InputChangeListener() {
            public void inputValueChanged(InputChangeEvent e) {
               // Entering a branch blanks the customer's ID and text, and the customer listener
               // below does the reverse, so at most one of the two keeps a value after an edit.
               if (!branch_field.getValue().equals("")) {
                  customer.setValue("", "");
               }
            }
         }
      );

      as_of_date = new DateInput("As of Date", true);

      customer = new InputField("Customer", new CustomerValidation(), 35, true, "Customers", "");
      customer.addInputChangeListener(
         new InputChangeListener() {
            public void inputValueChanged(InputChangeEvent e) {
               if (!customer.getValue().equals("")) {
                  branch_field.setValue("", "");
               }
            }
         }
      );
      customer.setPreferredWidth(20);

      program = new InputField( "Program", new DataValidation(point_ops, point_ops), 53, true);

      InputPanel mainPanel = new InputPanel();
      mainPanel.add("Home Branch/Territory", branch_field);
      mainPanel.add("As of Date", as_of_date);
      mainPanel.add("Customer", customer);
      mainPanel.add("Program", program);
      add(mainPanel, BorderLayout.CENTER);
   }


   protected boolean runReportAllowed() {
      if ( (branch_field.getID().equals("")) &&
            (customer.getID().equals("")) ) {
         EclipseOptionPane.showErrorMessage("runReportAllowed", this, "Home Branch or Customer Are Required");
         return false;
      }
      return true;
   }


   protected String getPhantomRoutine() {
      return "CUS.PHR.POINTS.LINE";
   }


   protected EDynArray getParameterList() {
      // Only the display parameter comes from this screen's branch field; the branch list comes
      // from Tools.getBranchListParameter, which is given no input from here.
      String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(), "1", "1");
      String br_list = Tools.getBranchListParameter();
      String params =
         br_list + "\u00fe" + br_disp + "\u00fe" + as_of_date.getID() + "\u00fe" + customer.getID() + "\u00fe" +
            program.getID();
      return new EDynArray(params);
   }


   protected String getReportTitle() {
      return REPORT_TITLE;
   }

}
