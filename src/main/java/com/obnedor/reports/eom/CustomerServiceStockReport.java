/*
 * Builds the input form for a customer service stock report and turns its fields into the
 * parameter list for the routine named by getPhantomRoutine. buildComponents creates every input
 * field and lays them out in three bands: branch, customer and line selection at the top;
 * expiration dates with a blank-expiration choice in the middle; usage dates and sort order at the
 * bottom. getParameterList and runReportAllowed only read those fields, so buildComponents must
 * run before either of them. The only check before a run is that a branch is entered.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;

public class CustomerServiceStockReport extends AbstractReportPane implements ActionListener
{
  protected BranchInputField branch;
  protected InputField cust_ids;
  protected SelectionComboInput combo_input;
  protected DateInput earliest_date;
  protected DateInput latest_date;
  protected DateInput start_date;
  protected DateInput end_date;
  /**
   * Today's host date as an integer from Tools.uniInt. It is set in buildComponents and used only
   * as the default for earliest_date.
   */
  protected int todays_date;

  protected EclipseRadioButton sort_cust;
  protected EclipseRadioButton sort_prod;

  protected JLabel     blk_label;
  protected JLabel     spc_label;
  protected EclipseRadioButton blk_include;
  protected EclipseRadioButton blk_exclude;
  protected EclipseRadioButton blk_only;

  public CustomerServiceStockReport()
  {
    super(NO_SELECTION_TYPE);
  }

  public void buildComponents()
  {
    InputPanel main_panel = new InputPanel();
    branch = new BranchInputField("BranchDat", 20, true);
    branch.setAsInitialIDField(true);
    main_panel.add("Branch/Territory", branch);

    cust_ids = new InputField("CUSTOMER", new CustomerValidation(), 30, true, "Customers", "CUSTOMER");
    main_panel.add("Customer", cust_ids);

    // The order of vals matches the combo's two selections and its titles array. Index 0 validates
    // buy lines through S:VERF.BLNE.ID, and index 1 validates price lines.
    Validation[] vals = new Validation[2];
    vals[0] = new Validation("S:VERF.BLNE.ID", "");
    vals[1] = new Validation("PRICE.LINE", "MCU");

    combo_input = new SelectionComboInput("Selectby",
                  new EDynArray("Buy Line\u00fePrice Line"),
                  "Select By", vals, true,
                  new String[] {"Buy Lines", "Price Lines"});
    main_panel.add(combo_input.getSelectionBox(), combo_input.getInputField());
    main_panel.add(new JLabel(" "));

    InputPanel exp_panel = new InputPanel();
    exp_panel.setBorder(BorderFactory.createTitledBorder("Expiration Date"));
    exp_panel.setLayout(new GridLayout(1,2,10,0));

    InputPanel a_panel = new InputPanel();
    // The host date is converted to an integer here and back to a string with + "" for setDate.
    // Earliest Date therefore opens on today, while Latest Date starts blank.
    todays_date = Tools.uniInt(ToolsDateTime.getHostDate());
    earliest_date = new DateInput("Earliest Date", true);
    earliest_date.setDate(todays_date + "");
    a_panel.add("Earliest Date", earliest_date);
    latest_date = new DateInput("Latest Date", true);
    a_panel.add("Lastest Date", latest_date);

    InputPanel b_panel = new InputPanel();
    blk_label = new JLabel("Blank Expiration Date");
    blk_include = new EclipseRadioButton("Blank Expiration Date", "Include", true);
    blk_exclude = new EclipseRadioButton("Blank Expiration Date", "Exclude", false);
    blk_only = new EclipseRadioButton("Blank Expiration Date", "Only", false);
    // The ButtonGroup makes the three blank-expiration buttons mutually exclusive. Include is
    // created selected, so slot 9 of the parameters is "Include" unless the user changes it.
    ButtonGroup blk_flag = new ButtonGroup();
    blk_flag.add(blk_include);
    blk_flag.add(blk_exclude);
    blk_flag.add(blk_only);
    b_panel.add(blk_label);
    b_panel.add(blk_include);
    b_panel.add(blk_exclude);
    b_panel.add(blk_only);

    exp_panel.add(a_panel);
    exp_panel.add(b_panel);

    InputPanel usg_panel = new InputPanel();
    usg_panel.setBorder(BorderFactory.createTitledBorder("Usage"));

    start_date = new DateInput("Start Date", true);
    usg_panel.add("Start Date   ", start_date);
    end_date = new DateInput("End Date", true);
    usg_panel.add("End Date", end_date);

    InputPanel sort_panel = new InputPanel();
    sort_panel.setBorder(BorderFactory.createTitledBorder("Sort By"));
    sort_cust = new EclipseRadioButton("Sort by", "Customer By Product", true);
    sort_prod = new EclipseRadioButton("Sort by", "Product By Customer", false);
    // Customer By Product is the preselected sort, and slot 6 falls back to "Product By Customer"
    // only when it is not selected.
    ButtonGroup sort_flag = new ButtonGroup();
    sort_flag.add(sort_cust);
    sort_flag.add(sort_prod);
    sort_panel.add(sort_cust);
    sort_panel.add(sort_prod);

    InputPanel usg_sort_panel = new InputPanel();
    usg_sort_panel.setLayout(new GridLayout(1, 2));
    usg_sort_panel.add(usg_panel);
    usg_sort_panel.add(sort_panel);

    // BorderLayout gives the main fields the top, the expiration panel the center, and the
    // usage/sort row the bottom.
    setLayout(new BorderLayout());
    add(main_panel, BorderLayout.NORTH);
    add(exp_panel, BorderLayout.CENTER);
    add(usg_sort_panel, BorderLayout.SOUTH);
  }

  public String getPhantomRoutine()
  {
    return "INV.PHR.SRV.STK";
  }

  public String getReportTitle()
  {
    return "Customer Service Stock Report";
  }


  public EDynArray getParameterList()
  {
    // The display string comes from the branch field with a fixed "1" argument. The list parameter
    // is fetched from Tools with nothing passed from this pane.
    String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
    String br_list = Tools.getBranchListParameter();

    // Builds eleven numbered slots, each tied to one input, so reordering the set calls changes
    // what each slot carries. Slot 4 is "Price" only when the combo reads "Price Line", and "Buy"
    // otherwise. Slot 9 becomes "Only" whenever neither Include nor Exclude is selected.
    EDynArray u = new EDynArray();
    u.set(1, br_disp);
    u.set(2, br_list);
    // customer number
    u.set(3, cust_ids.getID());
    // link type
    if (combo_input.getCurrentSelectionValue().equals("Price Line")) u.set(4, "Price");
    else u.set(4, "Buy");
    // selected line ids
    u.set(5, combo_input.getInputField().getID());
    // sort
    if (sort_cust.isSelected()) u.set(6, "Customer By Product");
    else u.set(6, "Product By Customer");
    // Expire date
    u.set(7, earliest_date.getID());
    // Latest Date has no default, so slot 8 is empty unless the user fills it. The same holds for
    // both usage dates in slots 10 and 11.
    u.set(8, latest_date.getID());
    // Blank Expire
    if (blk_include.isSelected()) u.set(9, "Include");
    else if (blk_exclude.isSelected()) u.set(9, "Exclude");
    else u.set(9, "Only");
    // usage date
    u.set(10, start_date.getID());
    u.set(11, end_date.getID());

    return u;
  }

  /**
   * Only the branch is required. Customer, line ids and all four dates may be blank and are passed
   * on as empty slots.
   */
  public boolean runReportAllowed()
  {
    // verify branch
    if (branch.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed", this, "Please enter a branch.");
      // Focus goes back to the branch field so the user can correct it right after closing the
      // error.
      branch.requestFocus();
      return false;
    }

    return true;
  }
}
