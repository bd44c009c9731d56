/*
 * Collects the options for the A/P cash requirement report and turns them into the positional
 * parameter list for the routine named by getPhantomRoutine. buildComponents creates every input
 * field, so it must run before getParameterList or runReportAllowed, which read those fields
 * directly. runReportAllowed holds back the run until the branch and both dates are filled in.
 * getParameterList then maps the mode, sort and credit-balance choices to short codes at fixed
 * positions. Each of the three button groups starts with one choice selected.
 */
package com.obnedor.reports.ap;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class APCashRequirementReport extends AbstractReportPane
{
  public APCashRequirementReport()
  {
    
    super("P");
    
		
  }
  
  
  protected String getReportTitle()
  {
    return "A/P Cash Requirement Report";
  }


  protected void buildComponents()
  {
    branch = new BranchInputField("Branch",10,true,false,true);
    branch.setSelectedBranchesToAll();
    
    start_date = new DateInput("Start_Date", true);
    end_date = new DateInput("End_Date", true);
    
    // Built only for its effect on the two date inputs and this pane; no reference to it is kept
    // here.
    new StartEndDateVerifier(start_date, end_date, this);
    
    InputPanel field_pane = new InputPanel();
    field_pane.add("Branch/Territory", branch);
    field_pane.add("Start Date", start_date);
    field_pane.add("End Date", end_date);

    // These are three mutually exclusive detail levels, and Summary is selected by default.
    totals_mode = new EclipseRadioButton("Totals","Totals (least detailed)");
    totals_mode.setMnemonic('T');
    summary_mode = new EclipseRadioButton("Summary","Summary (more detail)");
    summary_mode.setMnemonic('m');
    summary_mode.setSelected(true);
    detail_mode = new EclipseRadioButton("Detail","Detail (most detailed)");
    detail_mode.setMnemonic('D');
    
    paydate_sort = new EclipseRadioButton("Pay_Date","Pay Date");
    paydate_sort.setMnemonic('P');
    paydate_sort.setSelected(true);
    vendor_sort = new EclipseRadioButton("Vendor","Vendor");
    vendor_sort.setMnemonic('V');
    
    ev_yes = new EclipseRadioButton("Yes", "Yes");
    ev_yes.setMnemonic('Y');
    ev_yes.setSelected(true);
    ev_no = new EclipseRadioButton("No", "No");
    ev_no.setMnemonic('N');
    
    // The ButtonGroup makes the buttons exclusive, while the JPanel with a one-column GridLayout
    // only stacks them on screen. Both are needed, because the group alone places nothing.
    ButtonGroup mode_group = new ButtonGroup();
    JPanel mode_pane = new JPanel();
    TitledBorder mode_title = new TitledBorder("Mode");
    mode_title.setTitleJustification(TitledBorder.LEFT);
    mode_pane.setBorder(mode_title);
    mode_pane.setLayout(new GridLayout(3,1));
    mode_group.add(totals_mode);
    mode_group.add(summary_mode);
    mode_group.add(detail_mode);
    mode_pane.add(totals_mode);
    mode_pane.add(summary_mode);
    mode_pane.add(detail_mode);

    ButtonGroup sort_group = new ButtonGroup();
    JPanel sort_pane = new JPanel();
    TitledBorder sort_title = new TitledBorder("Sort By");
    sort_title.setTitleJustification(TitledBorder.LEFT);
    sort_pane.setBorder(sort_title);
    sort_pane.setLayout(new GridLayout(2,1));
    sort_group.add(paydate_sort);
    sort_group.add(vendor_sort);
    sort_pane.add(paydate_sort);
    sort_pane.add(vendor_sort);
    
    ButtonGroup ev_group = new ButtonGroup();
    JPanel ev_pane = new JPanel();
    TitledBorder ev_title = new TitledBorder("Exclude Vendor with Credit Balance");
    ev_title.setTitleJustification(TitledBorder.LEFT);
    ev_pane.setBorder(ev_title);
    ev_pane.setLayout(new GridLayout(2,1));
    ev_group.add(ev_yes);
    ev_group.add(ev_no);
    ev_pane.add(ev_yes);
    ev_pane.add(ev_no);
    
    // We need a separate box that lays out all of the inputs vertically.
    Box button_pane = Box.createVerticalBox();
    button_pane.add(mode_pane);
    button_pane.add(sort_pane);
    button_pane.add(ev_pane);
    
    // The fields go at the top and the stacked option panels at the bottom, leaving the centre
    // region empty.
    this.setLayout(new BorderLayout());
    this.add(field_pane,BorderLayout.NORTH);
    this.add(button_pane,BorderLayout.SOUTH);
  }
  
  
  protected String getPhantomRoutine()
  {
    return "AP.PHR.CASH.REQR";
  }
  
  /**
   * Positions 1 and 2 hold the start and end date IDs and 3 and 4 the branch list and display
   * text. Position 5 holds the mode code, 6 the sort code, 7 the selection criteria and 8 the
   * credit-balance flag.
   */
  protected EDynArray getParameterList()
  {
    EDynArray param_list = new EDynArray();
    
    param_list.set(1, start_date.getID());
    param_list.set(2, end_date.getID());
    
    // The display text comes from what the branch field shows, while the list comes from Tools
    // with no argument from this pane.
    String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(),"1");
    String br_list = Tools.getBranchListParameter();
    param_list.set(3,br_list);
    param_list.set(4,br_disp);
    
  

    // Detail is tested first, then Summary, and Totals is the fallback, so choosing Totals puts
    // "T" at position 5.
    if (detail_mode.isSelected())
    {
      param_list.set(5, "D");
    }
    else if (summary_mode.isSelected())
    {
      param_list.set(5,"S");
    }
    else
    {
      param_list.set(5,"T");
    }

    // Only the Vendor sort writes a value; with Pay Date chosen, position 6 is left unset.
    if (vendor_sort.isSelected())
    {
      param_list.set(6,"V");
    }
    param_list.set(7, getSelectionCriteria());
     
    // Choosing Yes puts "1" at position 8, and choosing No puts the empty string there.
    if (ev_yes.isSelected())
    {
      param_list.set(8, "1");
    }
    else 
    {
      param_list.set(8, "");
    }  
    
    
    return param_list;
  }

  
  /**
   * The checks run in screen order and stop at the first empty field. For example, with the branch
   * and the start date both blank, only the branch message appears and the branch field takes
   * focus.
   */
  protected boolean runReportAllowed()
  {
    if (branch.getID().equals(""))
    {
      showErrorMsg("Branch");
      branch.requestFocus();
      return false;
    }
    
    if (start_date.getID().equals(""))
    {
      showErrorMsg("Start Date");
      start_date.requestFocus();
      return false;
    }
    if (end_date.getID().equals(""))
    {
      showErrorMsg("End Date");
      end_date.requestFocus();
      return false;
    }
    
    
    return true;
  }
  
  
  /**
   * Builds the message from the field label, e.g. "End Date is required and must be filled in",
   * and uses the pane title as the dialog title.
   */
  private void showErrorMsg(String field_name)
  {
    EclipseOptionPane.showErrorMessage("showErrorMsg", this,field_name + " is required and must be filled in", getTitle());
  }

    
  
  //===================   Variables   ============================
  
  protected BranchInputField branch;
  protected DateInput start_date;
  protected DateInput end_date;
  protected EclipseRadioButton summary_mode;
  protected EclipseRadioButton detail_mode;
  protected EclipseRadioButton totals_mode;
  protected EclipseRadioButton paydate_sort;
  protected EclipseRadioButton vendor_sort;
  protected EclipseRadioButton ev_yes;
  protected EclipseRadioButton ev_no;
  
}
