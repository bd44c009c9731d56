/*
 * Builds the input screen for a sales-by-cost-code report and turns the entries into a twelve-slot
 * parameter array for the SLS.PHR.COST.CODES routine. buildComponents hands off to initComponents,
 * which creates every field. It therefore has to run before getParameterList or runReportAllowed,
 * both of which read those fields. Branch and both dates are registered as required, and
 * runReportAllowed passes on the inherited checkRequiredFields result. getParameterList reads each
 * field's getID() into a fixed slot, except the Detail/Summary choice, which it cuts to one
 * letter.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class SalesByCostCode
    extends AbstractReportPane
{

  private BranchInputField branchField;
  private DateInput startDateField;
  private DateInput endDateField;
  private InputField customer;
  private InputField poField;
  private InputField releaseField;
  private InputField detailField;
  private InputField includeBids;
  private InputField includeDirects;
  private InputField displayOrders;

  public SalesByCostCode()
  {
    super("S");
  }

  /**
   * Hook called by the base pane; all field creation lives in initComponents.
   */
  protected void buildComponents()
  {
    initComponents();
  }

  protected String getReportTitle()
  {
    return "Sales By Cost Code Report";
  }

  protected String getPhantomRoutine()
  {
    return "SLS.PHR.COST.CODES";
  }

  /**
   * Every field assigned here is read later by getParameterList, so any field added here needs a
   * slot there too.
   */
  public void initComponents()
  {
    branchField = new BranchInputField("Branch", 10, 1, false, false);
    branchField.setAsInitialIDField(true);

    startDateField = new DateInput("Start Date", true);
    endDateField = new DateInput("End Date", true);
    // The verifier object is not stored, so any tie it makes between the two dates comes from its
    // constructor.
    new StartEndDateVerifier(startDateField, endDateField, this);

    customer = new InputField("customer", new CustomerValidation(), 35, true);
    poField = new InputField("P/O #", null, 30, true);
    releaseField = new InputField("Release #", null, 30, true);
    // The choice list starts with an empty entry before Detail and Summary. Summary is set as the
    // starting value on the next line.
    detailField = new InputField("Detailed field", new DataValidation(",Detail,Summary"), 10, true);
    detailField.setValue("Summary");
    includeBids = new InputField("Include Bids", new YNValidation(), 10, true);
    // Bids start with "" and "No", and directs with "1" and "Yes". getParameterList sends each
    // field's getID() in slots 9 and 10.
    includeBids.setValue("", "No");
    includeDirects = new InputField("Include directs", new YNValidation(), 10, true);
    includeDirects.setValue("1", "Yes");
    // Starts on Both. Its getID() goes unchanged into slot 11.
    displayOrders = new InputField("Display Orders", new DataValidation(",Both,Open Only,Invoiced Only"), 15, true);
    displayOrders.setValue("Both");

    // set these fields to be required and add these fields
    addRequiredField(branchField, "Branch field is mandatory.");
    addRequiredField(startDateField, "Start Date field is mandatory.");
    addRequiredField(endDateField, "End Date field is mandatory.");

    // Labels are added alongside the fields in the same order as the parameter slots, slots 1 and
    // 2 both coming from the branch field.
    InputPanel Ipane = new InputPanel();
    Ipane.add(new JLabel("Branch/Territory/All"), branchField);
    Ipane.add(new JLabel("Start Date"), startDateField);
    Ipane.add(new JLabel("End Date"), endDateField);
    Ipane.add(new JLabel("Customer"), customer);
    Ipane.add(new JLabel("P/O #"), poField);
    Ipane.add(new JLabel("Release #"), releaseField);
    Ipane.add(new JLabel("Detail/Summary"), detailField);
    Ipane.add(new JLabel("Include Bids"), includeBids);
    Ipane.add(new JLabel("Include Directs"), includeDirects);
    Ipane.add(new JLabel("Display Orders"), displayOrders);

    setLayout(new BorderLayout());
    add(Ipane);
  }

  public boolean runReportAllowed()
  {
    return checkRequiredFields();
  }

  public EDynArray getParameterList()
  {
    // Slots 1 and 2 both come from Tools helpers. Only the display form uses the branch field's
    // text directly.
    String brDisp = Tools.getBranchDisplayParameter(branchField.getDisplayString(), "1");
    String brList = Tools.getBranchListParameter();
    EDynArray tempArray = new EDynArray();
    tempArray.set(1, brDisp);
    tempArray.set(2, brList);
    tempArray.set(3, startDateField.getID());
    tempArray.set(4, endDateField.getID());
    tempArray.set(5, customer.getID());
    tempArray.set(6, poField.getID());
    tempArray.set(7, releaseField.getID());
    // the Detail/Summary choice may be left blank
    String detail = detailField.getID().toString();
    // Only the first letter is sent, so "Detail" becomes "D" and "Summary" becomes "S". The empty
    // check stops substring(0, 1) from throwing on a blank choice.
    tempArray.set(8, detail.isEmpty() ? "" : detail.substring(0, 1));
    tempArray.set(9, includeBids.getID());
    tempArray.set(10, includeDirects.getID());
    tempArray.set(11, displayOrders.getID());
    // The base pane's selection criteria always take the last slot, 12.
    tempArray.set(12, getSelectionCriteria());
    return tempArray;
  }
}
