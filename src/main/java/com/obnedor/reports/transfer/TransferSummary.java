/*
 * Builds the input form for a transfer summary report and turns the filled-in form into a
 * positional parameter list. The form has two branch fields, a start and end date pair that share
 * a date verifier, and a combo that picks Price Line or Buy Line, with an ID field checked against
 * the matching validation. runReportAllowed refuses to run while any branch or date field is
 * blank. getParameterList then packs the branch, date and line choices into eight numbered slots.
 */
package com.obnedor.reports.transfer;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

public class TransferSummary extends AbstractReportPane
{
   private BranchInputField branch1;
   private BranchInputField branch2;
   private DateInput start_date;
   private DateInput end_date;
   private SelectionComboInput combo_inp;

   public TransferSummary()
   {
      super(NO_SELECTION_TYPE);
   }

   protected void buildComponents()
   {
      InputPanel input_panel = new InputPanel();
      setTitle("Transfer Summary Report");

      branch1 = new BranchInputField("Branch1",20,1,false,false);
      input_panel.add("For Branch",branch1);
      branch2 = new BranchInputField("Branch2",20,1,false,false);
      input_panel.add("Between Branch",branch2);
      start_date = new DateInput("Start Date",true);
      input_panel.add("Start Date",start_date);
      end_date = new DateInput("End Date",true);
      input_panel.add("End Date",end_date);
      // The verifier is linked to both date inputs and to this pane, but no reference to it is
      // kept here.
      new StartEndDateVerifier(start_date,end_date,this);
      // The labels at positions 1 and 2, multiTitles and line_validation all list Price Line
      // before Buy Line, so the three lists stay in step.
      EDynArray line_types = new EDynArray();
      line_types.set(1,"Price Line");
      line_types.set(2,"Buy Line");

      String[] multiTitles = {"Price Line","Buy Line"};
      Validation[] line_validation = {new Validation("PRICE.LINE","MCU"),new Validation("BUY.LINE","MCU")};

      combo_inp = new SelectionComboInput("buildComponents",line_types,"Price Line",line_validation,true,multiTitles);
      input_panel.add(combo_inp.getSelectionBox(),combo_inp.getInputField());

      add(input_panel);

   }

   protected String getPhantomRoutine()
   {
      return "TOE.PHR.WHSE.SUM";
   }

   protected String getReportTitle()
   {
      return "Transfer Summary Report";
   }

   protected boolean runReportAllowed()
   {
      // The fields are checked top to bottom, and only the first blank one is reported. For
      // example, with For Branch filled in and Between Branch blank, the user sees "Between Branch
      // Field Must Be Entered" and focus moves to branch2.
      if (branch1.getID().equals(""))
      {
         showErrorMsg("For Branch Field",branch1);
         return false;
      }
      else if (branch2.getID().equals(""))
      {
         showErrorMsg("Between Branch Field",branch2);
         return false;
      }
      else if (start_date.getID().equals(""))
      {
         showErrorMsg("Start Date Field",start_date);
         return false;
      }
      else if (end_date.getID().equals(""))
      {
         showErrorMsg("End Date Field",end_date);
         return false;
      }
      return true;
   }

   private void showErrorMsg(String msg,EComponent comp)
   {
      // The caller's label plus " Must Be Entered" becomes the message, and the pane title is used
      // as the dialog title. Focus then moves to the offending input so the user can type straight
      // into it.
      EclipseOptionPane.showErrorMessage("showErrorMsg",this,msg + " Must Be Entered",getTitle());
      comp.requestFocus();
   }

   protected EDynArray getParameterList()
   {
      String br_disp1 = Tools.getBranchDisplayParameter(branch1.getDisplayString(),"1","1","");
      String br_list1 = Tools.getBranchListParameter("1");

      String br_disp2 = Tools.getBranchDisplayParameter(branch2.getDisplayString(),"2","1","");
      String br_list2 = Tools.getBranchListParameter("2");

      // Slots 1 to 4 alternate list and display values, branch 1 first and then branch 2. Slots 5
      // and 6 hold the start and end date values.
      EDynArray parameter = new EDynArray();

      parameter.set(1,br_list1);
      parameter.set(2,br_disp1);
      parameter.set(3,br_list2);
      parameter.set(4,br_disp2);
      parameter.set(5,start_date.getValue());
      parameter.set(6,end_date.getValue());

      String current_sel = combo_inp.getCurrentSelectionValue();
      // Only the exact label "Buy Line" gives "Buy", so any other selection falls back to "Prc".
      if (current_sel.equals("Buy Line"))
         parameter.set(7,"Buy");
      else
         parameter.set(7,"Prc");

      // Slot 8 holds the ID entered for whichever line type is selected in the combo.
      parameter.set(8,combo_inp.getCurrentFieldID());

      return parameter;

   }

}
