/*
 * Builds the open payables report screen and converts its choices into positional parameters 1 to
 * 10 for the routine named by getPhantomRoutine. buildComponents calls createFieldPanel and then
 * createRadioButtonPanel, and together these create every input field. Both must therefore run
 * before getParameterList or runReportAllowed read those fields. runReportAllowed requires a
 * branch and an as-of date. getParameterList then writes the branch, date, mode, unapproved
 * invoice and credit options, sort, vendor, selection criteria and branch-break flag at fixed
 * positions.
 */
package com.obnedor.reports.ap;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class APOpenPayablesReport extends AbstractReportPane
{
  public APOpenPayablesReport()
  {
    
    super("P");
    
		
  }
  
  
  protected String getReportTitle()
  {
    return "Open Payables Report";
  }


  public String getColumnSelectionPrefixCode()
  {
    return "AP.OPEN.PAYABLE";
  }
  
  
  protected void buildComponents()
  {
    this.setLayout(new BorderLayout());
    this.add(createFieldPanel(), BorderLayout.NORTH);
    this.add(createRadioButtonPanel(), BorderLayout.CENTER);
  }
  
  
  /**
   * The as-of date starts at the current date and time from Calendar, and the break box shows its
   * text to the left of the box.
   */
  protected JPanel createFieldPanel()
  {
    branch = new BranchInputField("Branch",10, true, false, true);
    
    as_of_date = new DateInput("Date", true);
    as_of_date.setDate(Calendar.getInstance().getTime());

    vendor = new InputField("Vendor", new Validation("S:VERF.VEN.PT", ""), 20, true);
    break_box = new EclipseCheckBox("Break", "Break on Branches");
    break_box.setHorizontalTextPosition(SwingConstants.LEFT);
    
    InputPanel field_pane = new InputPanel();
    field_pane.add("Branch/Territory", branch);
    field_pane.add("As of Date", as_of_date);
    field_pane.add("Vendor", vendor);
    // Passes the check box itself where the other rows pass a caption, paired with an empty label.
    field_pane.add(break_box, new JLabel(""));
    return field_pane;
  }
  
  
  /**
   * Creates four exclusive groups, with defaults of Detail for mode, Exclude for unapproved
   * invoices, Include for credits and Pay-To for sort. The invoice and credit groups use the same
   * three captions, so only their titled borders tell them apart on screen.
   */
  protected JPanel createRadioButtonPanel()
  {
    summary_mode = new EclipseRadioButton("Mode","Summary");
    summary_mode.setMnemonic('m');
    detail_mode = new EclipseRadioButton("Mode","Detail");
    detail_mode.setMnemonic('D');
    detail_mode.setSelected(true);
    
    include_unapproved = new EclipseRadioButton("Invoices","Include");
    include_unapproved.setMnemonic('I');
    exclude_unapproved = new EclipseRadioButton("Invoices","Exclude");
    exclude_unapproved.setMnemonic('E');
    exclude_unapproved.setSelected(true);
    only_unapproved = new EclipseRadioButton("Invoices","Only");
    only_unapproved.setMnemonic('n');

    credits_include_unapproved = new EclipseRadioButton("Credits","Include");
    credits_include_unapproved.setMnemonic('c');
    credits_include_unapproved.setSelected(true);
    credits_exclude_unapproved = new EclipseRadioButton("Credits","Exclude");
    credits_exclude_unapproved.setMnemonic('l');
    credits_only_unapproved = new EclipseRadioButton("Credits","Only");
    credits_only_unapproved.setMnemonic('y');

    pay_to_sort = new EclipseRadioButton("SortBy", "Pay-To");
    pay_to_sort.setMnemonic('P');
    pay_to_sort.setSelected(true);
    ship_from_sort = new EclipseRadioButton("SortBy", "Ship-From");
    ship_from_sort.setMnemonic('h');
    
    ButtonGroup mode_group = new ButtonGroup();
    JPanel mode_pane = new JPanel();
    TitledBorder mode_title = new TitledBorder("Mode");
    mode_title.setTitleJustification(TitledBorder.LEFT);
    mode_pane.setBorder(mode_title);
    // The left-aligned FlowLayout places each group's options side by side in a single row.
    mode_pane.setLayout(new FlowLayout(FlowLayout.LEFT));
    mode_group.add(summary_mode);
    mode_group.add(detail_mode);
    mode_pane.add(summary_mode);
    mode_pane.add(detail_mode);

    
    ButtonGroup unapproved_group = new ButtonGroup();
    JPanel unapproved_pane = new JPanel();
    TitledBorder unapproved_title = new TitledBorder("Unapproved Invoices");
    unapproved_title.setTitleJustification(TitledBorder.LEFT);
    unapproved_pane.setBorder(unapproved_title);
    unapproved_pane.setLayout(new FlowLayout(FlowLayout.LEFT));
    unapproved_group.add(include_unapproved);
    unapproved_group.add(exclude_unapproved);
    unapproved_group.add(only_unapproved);
    unapproved_pane.add(include_unapproved);
    unapproved_pane.add(exclude_unapproved);
    unapproved_pane.add(only_unapproved);
    
    ButtonGroup credits_group = new ButtonGroup();
    JPanel credits_pane = new JPanel();
    TitledBorder credits_title = new TitledBorder("Credits");
    credits_title.setTitleJustification(TitledBorder.LEFT);
    credits_pane.setBorder(credits_title);
    credits_pane.setLayout(new FlowLayout(FlowLayout.LEFT));
    credits_group.add(credits_include_unapproved);
    credits_group.add(credits_exclude_unapproved);
    credits_group.add(credits_only_unapproved);
    credits_pane.add(credits_include_unapproved);
    credits_pane.add(credits_exclude_unapproved);
    credits_pane.add(credits_only_unapproved);
    
    ButtonGroup sort_group = new ButtonGroup();
    JPanel sort_pane = new JPanel();
    TitledBorder sort_title = new TitledBorder("Sort By");
    sort_title.setTitleJustification(TitledBorder.LEFT);
    sort_pane.setBorder(sort_title);
    sort_pane.setLayout(new FlowLayout(FlowLayout.LEFT));
    sort_group.add(pay_to_sort);
    sort_group.add(ship_from_sort);
    sort_pane.add(pay_to_sort);
    sort_pane.add(ship_from_sort);
    
    // We need a separate box that lays out all of the inputs vertically.
    Box button_box = Box.createVerticalBox();
    button_box.add(mode_pane);
    button_box.add(unapproved_pane);
    button_box.add(credits_pane);
    button_box.add(sort_pane);
    
    // Placing the vertical box in the centre of a BorderLayout panel lets it take the panel's full
    // width. buildComponents then puts this panel in the centre of the pane.
    JPanel button_pane = new JPanel(new BorderLayout());
    button_pane.add(button_box, BorderLayout.CENTER);
    
    return button_pane;
  }
 
 
  protected String getPhantomRoutine()
  {
    return "AP.PHR.OPEN.PAYABLE";
  }
  
  
  /**
   * Position 1 holds the branch list and 2 the display text from the branch field, and 3 holds the
   * as-of date ID.
   */
  protected EDynArray getParameterList()
  {
    EDynArray param_list = new EDynArray();
    
    
    String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(),"","1","");
    String br_list = Tools.getBranchListParameter();
    param_list.set(1,br_list);
    param_list.set(2,br_disp);
    param_list.set(3, as_of_date.getID());
    // Any state other than Summary gives "D", so Detail is the fallback.
    if (summary_mode.isSelected())
    {
      param_list.set(4, "S");
    }
    else
    {
      param_list.set(4, "D");
    }
    
    // Include and Exclude are tested first and "Only" is the fallback, so choosing only_unapproved
    // puts "Only" at position 5. The full words are sent, not single letters.
    if (include_unapproved.isSelected())
    {
      param_list.set(5, "Include");
    }
    else if (exclude_unapproved.isSelected())
    {
      param_list.set(5, "Exclude");
    }
    else
    {
      param_list.set(5, "Only");
    }
    
    if (pay_to_sort.isSelected())
    {
      param_list.set(6, "Pay-To");
    }
    else
    {
      param_list.set(6, "Ship-From");
    }
    
    // The vendor ID can be empty, because runReportAllowed does not check the vendor field.
    param_list.set(7, vendor.getID());
    param_list.set(8, getSelectionCriteria());
    
    // The check box state is stored as a boolean, not as a string code like the other positions.
    param_list.set(9,break_box.isSelected());
   
    // The credit options go to position 10, after the other values, using the same three words and
    // the same fallback to "Only" as position 5.
    if (credits_include_unapproved.isSelected())
    {
      param_list.set(10, "Include");
    }
    else if (credits_exclude_unapproved.isSelected())
    {
      param_list.set(10, "Exclude");
    }
    else
    {
      param_list.set(10, "Only");
    }

    return param_list;
  }


  /**
   * The else-if reports only the first problem, so with both branch and date blank only the branch
   * message shows and the branch field takes focus. The date starts filled with today, so its
   * check matters only after the user clears it.
   */
  protected boolean runReportAllowed()
  {
    boolean ret_val = true;
    
    if (branch.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed1",this,"Branch is required and must be filled in.", getTitle());
      branch.requestFocus();
      ret_val = false;
    }
    else if (as_of_date.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed2",this,"The as of date is required and must be filled in.", getTitle());
      as_of_date.requestFocus();
      ret_val = false;
    }
    
    return ret_val;
  }
  
  
  //===================   Variables   ============================
  protected BranchInputField branch;
  protected DateInput as_of_date;
  protected InputField vendor;  
  protected EclipseRadioButton summary_mode;
  protected EclipseRadioButton detail_mode;
  
  protected EclipseRadioButton include_unapproved;
  protected EclipseRadioButton exclude_unapproved;
  protected EclipseRadioButton only_unapproved;

  protected EclipseRadioButton credits_include_unapproved;
  protected EclipseRadioButton credits_exclude_unapproved;
  protected EclipseRadioButton credits_only_unapproved;
  
  protected EclipseRadioButton pay_to_sort;
  protected EclipseRadioButton ship_from_sort;
  protected EclipseCheckBox break_box;
  
}
