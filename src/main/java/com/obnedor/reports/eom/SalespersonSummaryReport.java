package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiplePricelineInputDialog;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;

/**
 * This panel prompts for options for the Sales By Salesperson And Price Line or Product Report.
 * 
 */
public class SalespersonSummaryReport extends AbstractReportPane implements ActionListener, InputChangeListener
{
  public SalespersonSummaryReport()
  {
    super("S");
  } // default constructor

  // **************************************************************************
  // Implementation of the abstract templates
  // **************************************************************************

  /**
   * Returns the title of the report.
   * 
   * @return The report title.
   * 
   */
  public String getReportTitle()
  {
    return "Sales by Salesperson by Line or Product Report";
  } // getReportTitle

  /**
   * Get list of phantom routines that need to be called before the report is run.
   * 
   * @return String listing the routine or routines, value mark delimited.
   * 
   */
  public String getPhantomRoutine()
  {
    return "SLS.PHR.SLSM.SUM";
  } // getPhantomRoutine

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
    // The sort-by field is checked first, so when both fields are empty the focus goes to it.
    if (sortby_input.getID().equals(""))
    {
      sortby_input.requestFocus();
      Toolkit.getDefaultToolkit().beep();
      return false;
    }

    if (start_input.getID().equals(""))
    {
      start_input.requestFocus();
      Toolkit.getDefaultToolkit().beep();
      return false;
    }

    // A null cost option means no cost type was chosen, and the run is refused without a beep or
    // focus change.
    cost_type = getCostOption();
    if (cost_type == null)
      return false;

    return true;
  } // runReportAllowed

  /**
   * Returns the parameter list to pass to the phantom routine. This is only called if runReportAllowed() does not return false.
   * 
   * @return List of parameters to pass to phantom subroutine.
   * 
   */
  public EDynArray getParameterList()
  {
    // Get the branch list, display, and disp code
    String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
    String br_list = Tools.getBranchListParameter();

    String tmp = br_list + '\u00FE' + br_disp + '\u00FE' + start_input.getID() + '\u00FE' + end_input.getID() + '\u00FE' + sortby_input.getID()
        + '\u00FE' + salesperson_input.getID() + '\u00FE' + priceline_input.getID() + '\u00FE' + customer_input.getID() + '\u00FE'
        + getSelectionCriteria() + '\u00FE' + cost_type;

    return new EDynArray(tmp);
  } // getParameterList

  /**
   * Method called to build and layout the components to display on the screen.
   * 
   */
  public void buildComponents()
  {
    branch_input = new BranchInputField("Branch", 15, true, false);

    start_input = new DateInput("Start Date", true);
    start_input.setNullsAllowed(false);
    start_input.addInputChangeListener(this);

    end_input = new DateInput("End Date", true);
    end_input.setNullsAllowed(false);

    // The verifier ties the start and end dates together and is kept alive only through its hold
    // on the inputs.
    new StartEndDateVerifier(start_input, end_input, this);

    salesperson_input = new InputField("Salesperson", new Validation("S:VERF.AUTH.SALESMAN", ""), -1, true);

    // The leading comma in the allowed list admits a blank value, which runReportAllowed then
    // rejects.
    sortby_input = new InputField("Sortby", new DataValidation(",Price Line,G/L Product Type"), -1, false);

    priceline_input = new InputField("Price Line", new Validation("PRICE.LINE", "MCU"), -1, true);

    customer_input = new InputField("Customer", new CustomerValidation(), -1, true);

    InputPanel ip = new InputPanel();

    ip.add("Branch", branch_input);
    ip.add("Start Date", start_input);
    ip.add("End Date", end_input);
    ip.add("Salesperson", salesperson_input);
    ip.add("Sort By", sortby_input);
    ip.add("Price Line", priceline_input);
    ip.add("Customer", customer_input);

    setLayout(new BorderLayout());
    add(ip, BorderLayout.CENTER);
  } // buildComponents

  /*
   * (non-Javadoc)
   * 
   * @see com.obnedor.reports.AbstractReportPane#createAdditionalMenus()
   */
  public JMenu[] createAdditionalMenus()
  {
    EMenu[] menu = new EMenu[1];
    menu[0] = new EMenu("Additional Selection");
    // The action command is the item label, which actionPerformed matches by exact text; renaming
    // one means renaming the other.
    menu[0].addItem("Price Line Multi Select", (int) 'L', 0, this);
    return menu;
  } // createAdditionalMenus

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if (cmd.equals("Price Line Multi Select"))
    {
      MultiplePricelineInputDialog pr = new MultiplePricelineInputDialog(new EDynArray(priceline_input.getID()));
      String id = EclipseWindowController.showDialog(this, pr, true);
      // A value mark in the returned ID means more than one price line was chosen, so "*Multi*" is
      // shown in place of the joined list.
      int x = id.indexOf("\u00FD");
      priceline_input.setID(id);
      if (x >= 0)
        priceline_input.setDisplayString("*Multi*");
      else
        priceline_input.setDisplayString(id);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
   */
  public void inputValueChanged(InputChangeEvent evt)
  {
    // Set up default
    if (evt.getSource().equals(start_input) && end_input.getID().equals("")) end_input.setDate(start_input.getID());
  }

  protected BranchInputField branch_input;
  protected DateInput start_input, end_input;
  protected InputField salesperson_input, sortby_input, priceline_input, customer_input;
  protected String cost_type = "";
} // class
