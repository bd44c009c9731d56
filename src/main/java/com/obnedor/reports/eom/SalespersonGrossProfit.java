package com.obnedor.reports.eom;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.MenuTableDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class SalespersonGrossProfit extends AbstractReportPane
{
  /**
   * Constructor, no paramaters.
   * 
   */
  public SalespersonGrossProfit()
  {
    this("", new EDynArray());
  } // default constructor

  /**
   * Constructor that takes this system queues id. This constructor is used to load a saved report.
   * 
   * @param sqID The system queue id.
   * 
   * @param sched The SYSTEM_QUEUE{schedule} field.
   * 
   */
  public SalespersonGrossProfit(String sqID, EDynArray sched)
  {
    super("S"); // Call super class constructor
    systemQueueID = sqID; // Save the queue id
    schedule = sched; // Save the schedule field of the SYSTEM_QUEUE file
  } // constructor

  // **************************************************************************
  // Implementation of the abstract methods in abstract report
  // **************************************************************************

  /**
   * Returns the title of the report.
   * 
   * @return The report title.
   * 
   */
  public String getReportTitle()
  {
    return "Gross Profit By Salesperson";
  } // getReportTitle

  /**
   * Get list of phantom routines that need to be called before the report is run.
   * 
   * @return String listing the routine or routines, value mark delimited.
   * 
   */
  public String getPhantomRoutine()
  {
    // Set up the phantom routines to run the phantom and data viewer
    String routines = "SLS.PHR.SLSM.GP";
    routines += "\u00FD" + "SLS.DVR.SLSM.GP";
    routines += "\u00FD" + getScreenID();
    return routines;
  } // getPhantomRoutine

  /**
   * This method returns the system queue id associated with this report. This method is called when a report is loaded in order to reload the
   * queue and determine if it has been paused, completed, terminated, etc.
   * 
   * @return The system queue id.
   * 
   */
  protected String getSystemQueueID()
  {
    return systemQueueID;
  } // getSystemQueueID

  /**
   * Method called to get the schedule field from the system queue.
   * 
   * @return The schedule field of the system queue record.
   * 
   */
  protected String getSchedule()
  {
    // If they wanted to schedule it make sure they gave us a title
    if (schedule.get(1, 1).equals(""))
      schedule.set(1, 1, getReportTitle());

    return schedule.toString();
  } // getSchedule

  /**
   * Method that is called to load the schedule settings for an existing report.
   * 
   */
  protected void loadReport()
  {
    try
    {
      // Read the saved arguments using the PH.READ.ARGS subroutine
      EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
      sbr.setArg(1, systemQueueID);
      sbr.call();

      // Were there any errors returned?
      String err = sbr.getArg(0);
      // Argument 0 holds the error text; any non-empty value stops the load, leaving the screen
      // fields at their built defaults.
      if (!err.isEmpty())
      {
        EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
        return;
      }

      // Report options
      report_options.setDRPT(new EDynArray(sbr.getArg(2)));

      EDynArray branches = new EDynArray(sbr.getArg(4));

      // A "$BRLIST$" prefix marks a saved branch list that has to be re-resolved for the user who
      // saved the report, so the branch set reflects current branch data rather than what was
      // stored.
      if (branches.get(1, 1).toString().startsWith("$BRLIST$"))
      {
        String userID = sbr.getArg(3);

        String brList = branches.toString();
        String brDisp = sbr.getArg(5);

        // getCurrentBranches returns an empty array if the subroutine call throws, so the ID and
        // display string set below would then be empty.
        branches = getCurrentBranches(brList, brDisp, userID);

        branch_input.setID(branches.get(1).toString());
        branch_input.setDisplayString(branches.get(2).toString());
      }
      else
      {
        // Branch list stored directly
        branch_input.setID(branches.toString());
        branch_input.setDisplayString(sbr.getArg(5));
      }

      // 6 is the start_input date
      String date = sbr.getArg(6);
      // A saved value that does not convert to a Java date is put back as raw text, so the field
      // shows what was stored instead of being left blank.
      Date dt = ToolsDateTime.convertDateEclipseToJava(date);
      if (dt != null)
        start_input.setDate(dt);
      else
        start_input.setValue(date);

      // 7 is the end_input date
      date = sbr.getArg(7);
      dt = ToolsDateTime.convertDateEclipseToJava(date);
      if (dt != null)
        end_input.setDate(dt);
      else
        end_input.setValue(date);

      String value = sbr.getArg(8).toString();
      salesperson_input.setValue(value);

      value = sbr.getArg(9).toString();
      // Detail is stored as "1" and summary as blank, so any value other than "1" selects summary.
      if (value.equals("1"))
        detail.setSelected(true);
      else
        summary.setSelected(true);

      value = sbr.getArg(10).toString();
      if (value.equals("Ship-To"))
        ship_to.setSelected(true);
      else
        bill_to.setSelected(true);

      setSelectionCriteria(new EDynArray(sbr.getArg(12).toString()));

      // The stored cost type is kept here and sent again unchanged unless runReportAllowed
      // replaces it before the run.
      cost_type = sbr.getArg(13).toString();

      // Argument 14 is applied as both the ID and the shown value of the primary sort field.
      primary_input.setID(sbr.getArg(14).toString());

      value = sbr.getArg(14).toString();
      primary_input.setValue(value);

      value = sbr.getArg(15).toString();
      if (value.equals("Invoice Print Date"))
        invoice_date.setSelected(true);
      else
        ship_date.setSelected(true);

      value = sbr.getArg(16).toString();
      if (value.equals("1"))
        include.setSelected(true);
      else
        exclude.setSelected(true);

    }
    catch (Exception ex)
    {
      // Any failure after the error check leaves the fields already set and the rest at their
      // defaults; it is only logged.
      LOGGER.error(this, ex);
    }
  } // loadReport

  /**
   * Parse branch list passing in the branch list and important information.
   * 
   * @return The branch report args.
   * 
   */
  public EDynArray getCurrentBranches(String brList, String brDisp, String userID)
  {
    EDynArray branches = new EDynArray();

    // Call PH.PARSE.BR.LIST to get the current
    // branch report args.
    try
    {
      // PH.PARSE.BR.LIST takes one argument, an array whose attribute 3 is the user ID, 10 the
      // branch list and 11 the branch display; the same positions are read back after the call.
      EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
      // Be sure to set userid, branch_list and branch_display.
      EDynArray args = new EDynArray();
      args.set(3, userID);
      args.set(10, brList);
      args.set(11, brDisp);
      sbr.setArg(0, args);

      sbr.call();

      // Capture args, for this we only want branch_list and branch_display.
      args = new EDynArray(sbr.getArg(0));
      // The result holds the resolved branch list in attribute 1 and its display in attribute 2,
      // which loadReport reads back in that order.
      branches.set(1, args.get(10));
      branches.set(2, args.get(11));
    }
    catch (Exception e)
    {
      LOGGER.error(this, e);
    }

    return branches;
  } // getCurrentBranches

  /**
   * Method called when the report frame is opened.
   * 
   * @param evt The frame event associated with the open.
   * 
   */
  public void reportFrameOpened(EclipseFrameEvent evt)
  {
    // A non-empty queue ID means a saved report is being reopened, so its settings are loaded in
    // place of the new-report defaults.
    if (!systemQueueID.isEmpty())
      loadReport();
    else
      display();
  } // reportFrameOpened

  /**
   * This method gets called to ask the report if the report is ready to be ran. If it is not ready the report should warn the user and return false.
   * <p>
   * They report should check that all appropriate fields are filled in, dates are valid, etc.
   * 
   * @return True if the report is ready to be ran, false if not.
   * 
   */
  public boolean runReportAllowed()
  {
    boolean valid = checkRequiredFields();
    if (valid)
    {
      EDynArray edaDisplayCosts = new EDynArray();

      if (Authorization.checkKey("COST.VIEW"))
        edaDisplayCosts.append(1, "Generic Cost");
      if (Authorization.checkKey("COGS.VIEW"))
        edaDisplayCosts.append(1, "Costs of Goods Sold");

      // With neither cost key the user gets no choice and the report runs with cost type "3"
      // (None) without showing the dialog.
      if (!Authorization.checkKey("COST.VIEW") && !Authorization.checkKey("COGS.VIEW"))
      {
        cost_type = "3"; // Set to None
        return true;
      }
      edaDisplayCosts.append(1, "None");

      MenuTableDialog mtdDisplayCosts = new MenuTableDialog(this, "Display Costs", edaDisplayCosts, edaDisplayCosts);
      mtdDisplayCosts.setResizeWindowToFitTitle(true);

      mtdDisplayCosts.showDialog();

      // The menu rows are zero-based and EDynArray values one-based, so 1 is added; for example
      // the first row reads value 1.
      int mtdIndex = mtdDisplayCosts.getSelectedRow() + 1;

      // Choices are matched by label, not row number, because the rows present depend on which
      // keys the user holds.
      if (edaDisplayCosts.get(1, mtdIndex).equals("Generic Cost"))
        cost_type = "1"; // Generic Cost

      if (edaDisplayCosts.get(1, mtdIndex).equals("Costs of Goods Sold"))
        cost_type = "2"; // Cost of Goods Sold

      if (edaDisplayCosts.get(1, mtdIndex).equals("None"))
        cost_type = "3"; // Set to None

      // May report
      return true;
    }
    return false;
  } // runReportAllowed

  /**
   * Returns the parameter list to pass to the phantom routine. This is only called if runReportAllowed() does not return false.
   * 
   * @return List of parameters to pass to phantom subroutine.
   * 
   */
  public EDynArray getParameterList()
  {
    // The detail option is a boolean so we need to pass blank or 1
    String detail_option = "1";
    if (summary.isSelected())
      detail_option = "";

    String sortby_option = "Ship-To";
    if (bill_to.isSelected())
      sortby_option = "Bill-To";

    String select_by_option = "Ship Date";
    if (invoice_date.isSelected())
      select_by_option = "Invoice Print Date";

    int misc = 0;
    String miscString = "Exclude";
    if (include.isSelected())
    {
      // The misc charge setting is sent twice, as 1 or 0 and as its label.
      misc = 1;
      miscString = "Include";
    }

    // Get the branch list, display, and disp code

    String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
    String br_list = Tools.getBranchListParameter();

    String tmp = br_list + '\u00FE' + br_disp + '\u00FE' + start_input.getID() + '\u00FE' + end_input.getID() + '\u00FE' + salesperson_input.getID()
        + '\u00FE' + detail_option + '\u00FE' + sortby_option + '\u00FE' + EclipseSession.getUserID() + '\u00FE' + getSelectionCriteria()
        + '\u00FE' + cost_type + '\u00FE' + primary_input.getID() + '\u00FE' + select_by_option + '\u00FE' +
        misc + '\u00FE' + miscString;

    return new EDynArray(tmp);
  } // getParameterList

  // **************************************************************************
  // Input Components
  // **************************************************************************

  /**
   * Method called to build and layout the components to display on the screen.
   * 
   */
  public void buildComponents()
  {
    branch_input = new BranchInputField("Branch", 15, true, false);
    branch_input.setAsInitialIDField(true);
    addRequiredField(branch_input, "Branch is required.");

    start_input = new DateInput("Start Date", true);
    start_input.setNullsAllowed(false);
    start_input.setDate(Calendar.getInstance().getTime());

    end_input = new DateInput("End Date", true);
    end_input.setDate(Calendar.getInstance().getTime());
    end_input.setNullsAllowed(false);

    salesperson_input = new InputField("Salesperson", new Validation("INITIALS", "MCU"), -1, true);

    // The leading comma in the allowed list admits a blank primary sort.
    primary_input = new InputField("Primary Sort", new DataValidation(",Branch,Salesperson,Salesperson/Branch,Writer,"), -1, true);

    JPanel center_panel = new JPanel(new BorderLayout());
    // The grid is declared with three rows while four option panels are added; GridLayout adds
    // columns as needed to fit the count.
    JPanel north_panel = new JPanel(new GridLayout(3, 1));

    InputPanel ip = new InputPanel();

    ip.add("Branch", branch_input);
    ip.add("Start Date", start_input);
    ip.add("End Date", end_input);
    ip.add("Salesperson", salesperson_input);
    ip.add("Primary Sort", primary_input);

    detail = new EclipseRadioButton("Detail/Summary", "Detail");
    summary = new EclipseRadioButton("Detail/Summary", "Summary");

    ButtonGroup bg1 = new ButtonGroup();
    bg1.add(detail);
    bg1.add(summary);

    ship_to = new EclipseRadioButton("Sort By", "Ship-To");
    bill_to = new EclipseRadioButton("Sort By", "Bill-To");

    ButtonGroup bg2 = new ButtonGroup();
    bg2.add(ship_to);
    bg2.add(bill_to);

    ship_date = new EclipseRadioButton("Select By", "Ship Date");
    invoice_date = new EclipseRadioButton("Select By", "Invoice Print Date");

    ButtonGroup bg3 = new ButtonGroup();
    bg3.add(ship_date);
    bg3.add(invoice_date);

    include = new EclipseRadioButton("Allow misc charge items in GM$", "Include");
    exclude = new EclipseRadioButton("Allow misc charge items in GM$", "Exclude");

    ButtonGroup bg4 = new ButtonGroup();
    bg4.add(include);
    bg4.add(exclude);

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p1.add(detail);
    p1.add(summary);
    // The defaults set here (summary, ship-to, ship date, exclude) are also what loadReport falls
    // back to for unrecognised saved values.
    summary.setSelected(true);
    p1.setBorder(BorderFactory.createTitledBorder("Display Options"));

    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(ship_to);
    p2.add(bill_to);
    ship_to.setSelected(true);
    p2.setBorder(BorderFactory.createTitledBorder("Sort By"));

    JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p3.add(ship_date);
    p3.add(invoice_date);
    ship_date.setSelected(true);
    p3.setBorder(BorderFactory.createTitledBorder("Select By"));

    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(include);
    p4.add(exclude);
    exclude.setSelected(true);
    p4.setBorder(BorderFactory.createTitledBorder("Allow misc charge items in GM$"));

    north_panel.add(p1);
    north_panel.add(p2);
    north_panel.add(p3);
    north_panel.add(p4);

    center_panel.add(north_panel, BorderLayout.NORTH);

    setLayout(new BorderLayout());
    add(ip, BorderLayout.NORTH);
    add(center_panel, BorderLayout.CENTER);
  } // buildComponents

  protected void display()
  {
    // Only a new report gets "Salesperson" as its primary sort; a loaded report keeps its saved
    // value.
    primary_input.setValue("Salesperson");
  } // display

  protected BranchInputField branch_input;
  protected DateInput start_input, end_input;
  protected InputField salesperson_input, primary_input;
  protected EclipseRadioButton detail, summary, ship_to, bill_to, ship_date, invoice_date, include, exclude;
  protected String cost_type = "";
  protected String systemQueueID;
  protected EDynArray schedule;
} // class
