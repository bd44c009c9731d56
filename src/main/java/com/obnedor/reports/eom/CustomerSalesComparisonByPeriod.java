/*
 * Builds and fills the input screen for a customer sales comparison report over a date range, and
 * turns its entries into a positional parameter array. buildComponents creates the fields with
 * their defaults and lays them out. reportFrameOpened then fills them by one of two paths: saved
 * user settings (getUserScreenDefaults, then getReportInfo), or, when a schedule id is set,
 * arguments read from the host by loadReport. The string fields custHomeBr through miscCharge and
 * supZeroSales are shared staging state between the inputs and the stored 14-position settings
 * array; setReportInfo fills them and the Save Settings action writes them out. runReportAllowed
 * checks required entries and fetches the cost option before getParameterList packs everything
 * into 15 positions.
 */
package com.obnedor.reports.eom;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.KeyStroke;

public class CustomerSalesComparisonByPeriod extends AbstractReportPane {
  /**
   * A non-empty scheduleId makes reportFrameOpened restore the schedule's saved arguments instead
   * of the user's screen defaults.
   */
  public CustomerSalesComparisonByPeriod(String scheduleId, EDynArray scheduleData) {
    super("S");
    this.scheduleId = scheduleId;
    this.scheduleData = scheduleData;
  }

  /**
   * An empty schedule id selects the interactive path, where reportFrameOpened restores the user's
   * saved screen settings.
   */
  public CustomerSalesComparisonByPeriod() {
    this("", new EDynArray());
  }

  /**
   * Every input must be built here before buildNorth and buildSouth add them. The values set below
   * are only first defaults, which getReportInfo or loadReport overwrite when the frame opens.
   */
  protected void buildComponents() {
    setLayout(new BorderLayout(5, 5));
    ch_branch_field = new BranchInputField("chbranch", 10, 1, false, false);
    ch_branch_field.setAsInitialIDField(true);
    sales_branch_field = new BranchInputField("salesbranch", 10, 1, false, false);

    start_date = new DateInput("startdate", true);
    end_date = new DateInput("enddate", new Date(), true);
    // Gives the end date an ID of today in host format, so runReportAllowed does not see it as
    // empty before the user edits it.
    end_date.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));      
    new StartEndDateVerifier(start_date, end_date, this);
    salesperson = new InputField("salesperson", new Validation("INITIALS", "MCU"), -1, true,
                                 "Salespersons", "");
    // The choice list begins with an empty entry before Outside and Inside.
    salesperson_type = new InputField("salestype", new DataValidation(",Outside,Inside"), 7,
                                      false);
    price_line = new InputField("priceline", new Validation("PRICE.LINE,1", "MCU"), -1, true,
                                "Price Lines", "");
    // The choices are the PROD.STATUS control record plus an appended ALL entry (see
    // getProductStatus), so the ALL default set below is one of them.
    product_status =
        new InputField("prodstatus", new DataValidation(getProductStatus()), -1, false,
                       "Product Statuses", "");
    // These sort names must match the ones getParameterList turns into codes 1 to 4 and loadReport
    // turns back; any name it does not know becomes code 4.
    sort_by = new InputField("sortby",
                             new DataValidation(",Salesperson,Customer,Salesperson/SelCode,Salesperson/Line"),
                             19, false);

    report_currency = new CurrencyInputField("currency", true, false);
    suppress_zero_sales = new EclipseCheckBox("zerosales", "", true);
    salesperson_type.setValue("Outside");
    product_status.setValue("ALL");
    sort_by.setValue("Salesperson");
    // getSimpleDate yields January 1 of the current year in MM/dd/yyyy form.
    start_date.setValue(getSimpleDate());

    buildNorth();
    buildSouth();
  }

  private void buildNorth() {
    InputPanel input_panel = new InputPanel();

    input_panel.add("Customer Home Branch/Territory", ch_branch_field);
    input_panel.add("Sales Branch/Territory", sales_branch_field);
    input_panel.add("Start Date", start_date);
    input_panel.add("End Date", end_date);
    input_panel.add("Salesperson", salesperson);
    input_panel.add("Salesperson Type", salesperson_type);
    input_panel.add("Price Line", price_line);
    input_panel.add("Product Status", product_status);
    input_panel.add("Sort By", sort_by);
    input_panel.add("Report Currency", report_currency);
    input_panel.add("Suppress Zero Sales", suppress_zero_sales);

    add(input_panel, BorderLayout.NORTH);
  }

  /**
   * Each group is read with getValue in setReportInfo and getParameterList, and restored with
   * setSelectedButton in loadReport and getReportInfo.
   */
  private void buildSouth() {
    InputPanel input_panel = new InputPanel();
    input_panel.setLayout(new GridLayout(1, 3));

    String[] directs_sel = { "Include", "Exclude", "Only" };
    directs = new EclipseRadioButtonGroup("Directs", directs_sel, 3, 1, 1, "Directs",'D');
    input_panel.add(directs);

    String[] level_sel = { "Bill-To", "Parent" };
    clevel = new EclipseRadioButtonGroup("Level", level_sel, 2, 1, 0, "Customer Level",'L');
    input_panel.add(clevel);

    String[] misc_charges_sel = { "Include", "Exclude", "Only" };
    misc_charges =
        new EclipseRadioButtonGroup("Misc", misc_charges_sel, 3, 1, 0, "Misc Charges",'M');
    input_panel.add(misc_charges);

    add(input_panel, BorderLayout.SOUTH);
  }

  /**
   * Puts the report title into position 1,1 of the schedule data when it is empty, then returns
   * the whole array serialized.
   */
  protected String getSchedule() {
    if (scheduleData.get(1, 1).equals("")) {
      scheduleData.set(1, 1, getReportTitle());
    }
    return scheduleData.toString();
  }

  /**
   * The schedule id also serves as the queue id; it is empty for interactive use.
   */
  protected String getSystemQueueID() {
    return scheduleId;
  }

  /**
   * Runs once the frame opens, so the inputs from buildComponents already exist when saved values
   * are pushed into them.
   */
  public void reportFrameOpened(com.obnedor.EclipseFrameEvent evt) {
    if (scheduleId.isEmpty()) {
      getUserScreenDefaults();
      getReportInfo();
    } else { //load the report with the arguments saved
      loadReport();
    }
  }
  /**
   * Sends the user id at position 3, the stored branch list at 10 and its display text at 11 in a
   * single array argument, then returns the host's results from 10 and 11 as positions 1 and 2. If
   * the call throws, the error is logged and the array comes back with whatever was set before the
   * failure, possibly nothing.
   */
  public EDynArray getCurrentBranches(String brList,String brDisp,String userID)
  {
    EDynArray branches = new EDynArray();
    try
    {
      //ask the host for the current branches of this user
      EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
      
      EDynArray args = new EDynArray();
      args.set(3, userID);
      args.set(10, brList);
      args.set(11, brDisp);
      sbr.setArg(0, args);
      sbr.call();
      
      // The results are read again from argument 0 because the host writes them into the same
      // array it was given.
      args = new EDynArray(sbr.getArg(0));
      branches.set(1, args.get(10));
      branches.set(2, args.get(11));
    }
    catch(Exception e)
    {
      LOGGER.error(this, e);
    }
    return branches;
  }
  /**
   * Reads 19 host arguments for the schedule. Argument 0 holds error text, and any text there
   * stops loading before a field is changed. The rest are read by position: 2 draft report, 3 user
   * id, 5 and 7 branch lists with displays at 4 and 6, 8 and 9 dates, 10 salespersons plus type,
   * 11 price line, 12 product status, 13 sort code, 14 selection criteria, 15 cost option, 17
   * currency and 18 additional data. An exception is logged, and fields not yet set keep their
   * built defaults.
   */
  private void loadReport() {
    try {
      EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
      sbr.setArg(1, scheduleId);
      sbr.call();
      String err = sbr.getArg(0);
      if (!err.isEmpty()) {
        EclipseOptionPane.showErrorMessage("loadReportError", CustomerSalesComparisonByPeriod.this, "Can not load report settings.");
        return;
      }
      //draft report
      report_options.setDRPT(new EDynArray(sbr.getArg(2)));
      //home branches
      EDynArray homeBranches = new EDynArray(sbr.getArg(5));
      // A stored list starting with $BRLIST$ is resolved again against the user's current branches
      // through getCurrentBranches. Any other list is restored as it was saved, with its display
      // from argument 4.
      if (homeBranches.get(1, 1).toString().startsWith("$BRLIST$")) {
        String userID = ((sbr.getArg(3)));
        String brList = homeBranches.toString();
        String brDisp = ((sbr.getArg(4)));
        homeBranches = getCurrentBranches(brList,brDisp,userID);
        ch_branch_field.setID(homeBranches.get(1).toString());
        ch_branch_field.setDisplayString(homeBranches.get(2).toString());
      }
      else {
      ch_branch_field.setID(homeBranches.toString());
      ch_branch_field.setDisplayString(sbr.getArg(4));
      }
      //sales branches
      EDynArray salesbranch = new EDynArray(sbr.getArg(7));
      // Handles the sales branch list the same way as the home branches, with its display text in
      // argument 6.
      if (salesbranch.get(1, 1).toString().startsWith("$BRLIST$")) {
        String userID = ((sbr.getArg(3)));
        String brList = salesbranch.toString();
        String brDisp = ((sbr.getArg(6)));
        salesbranch = getCurrentBranches(brList,brDisp,userID);
        sales_branch_field.setID(salesbranch.get(1).toString());
        sales_branch_field.setDisplayString(salesbranch.get(2).toString());
      }
      else {
      sales_branch_field.setID(salesbranch.toString());
      sales_branch_field.setDisplayString(sbr.getArg(6));
      }
      //start & end dates
      String date = sbr.getArg(8);
      // When the stored date does not convert to a Java date, it is set as raw text, which keeps
      // values that setDate cannot take.
      Date dt = ToolsDateTime.convertDateEclipseToJava(date);
      if (dt != null) {
        start_date.setDate(dt);
      } else {
        start_date.setValue(date);
      }
      date = sbr.getArg(9);
      dt = ToolsDateTime.convertDateEclipseToJava(date);
      if (dt != null) {
        end_date.setDate(dt);
      } else {
        end_date.setValue(date);
      }
      //salespers and type
      EDynArray arg = new EDynArray(sbr.getArg(10));
      int cnt = Tools.dcount(arg, '\u00fd');
      salesperson_type.setValue(arg.get(1, cnt));
      arg.delete(1,cnt);
      salesperson.setValue(arg);

      //price line
      String type = sbr.getArg(11);
      price_line.setValue(type);
      //product status
      EDynArray orgProdStat = Tools.readControlRecord("PROD.STATUS");
      EDynArray prodStatus = new EDynArray(sbr.getArg(12));
      // getParameterList sends the whole PROD.STATUS record when ALL is chosen, so a stored status
      // equal to the current record is shown as ALL again.
      if (orgProdStat.equals(prodStatus)) {
          product_status.setValue("ALL");
      }
      else {
          product_status.setValue(prodStatus);
      }
      //sortby
      String sortBy = sbr.getArg(13);
      // Reverses the sort codes from getParameterList; any code other than 1, 2 or 3 becomes
      // Salesperson/Line.
      if (sortBy.equals("1")) {
        sort_by.setValue("Salesperson");
      } else if (sortBy.equals("2")) {
        sort_by.setValue("Customer");
      } else if (sortBy.equals("3")) {
        sort_by.setValue("Salesperson/SelCode");
        } else {
            sort_by.setValue("Salesperson/Line");
        }
      //Selection Criteria
      super.setSelectionCriteria(new EDynArray(sbr.getArg(14)));
      //costOption
        cost_string = new EDynArray(sbr.getArg(15)).toString(1, 1);
      //report currency
      report_currency.setValue(sbr.getArg(17));
      //Additional Data
      EDynArray addlData = new EDynArray(sbr.getArg(18));
      // getParameterList packs the additional data as misc charges, customer level, directs and
      // the zero-sales flag in values 1 to 4, which explains the order of the reads here.
      String direct = addlData.get(1, 3).toString();
      String customerLevel = addlData.get(1, 2).toString();
      String miscCharges = addlData.get(1, 1).toString();
      String zeroSales = addlData.get(1, 4).toString();
      
      directs.setSelectedButton(direct);
      clevel.setSelectedButton(customerLevel);
      misc_charges.setSelectedButton(miscCharges);
     // Only "0" clears the box; any other value, including empty, checks it. getParameterList
     // writes "0" or "1".
     if(zeroSales.equals("0"))
     {
      suppress_zero_sales.setSelected(false);
     }
     else
     {
      suppress_zero_sales.setSelected(true);
     }

            
    } catch (Exception e) {
        LOGGER.error(this, e);
    }
  }

  /**
   * Adds one File menu item with Ctrl+T as its accelerator; actionPerformed matches the command
   * string "Save Settings" to handle it.
   */
  protected EMenuItem[] addAdditionalFileMenuItems() {
    EMenuItem[] item = new EMenuItem[1];
    item[0] = new EMenuItem("Save Settings", KeyEvent.VK_T);
    item[0].addActionListener(this);
    item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK, false));
    item[0].setParentPane(this);
    return item;
  }

  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();
    if (cmd.equals("Save Settings")) {
        setUserScreenDefaults();
    } 
  }

  /**
   * Copies the current input values into the staging fields. Branches are staged by display string
   * rather than ID, and the dates by display string, so setUserScreenDefaults can tell variable
   * dates from literal ones.
   */
  private void setReportInfo() {
    custHomeBr = ch_branch_field.getDisplayString();
    custSalesBr = sales_branch_field.getDisplayString();
    startDate = start_date.getDisplayString();
    endDate = end_date.getDisplayString();
    salesPerson = salesperson.getValue().toString();
    salesPersonType = salesperson_type.getDisplayString();
    priceLine = price_line.getDisplayString();
    productStatus = product_status.getValue().toString();
    sortBy = sort_by.getValue().toString();
    reportCurrency = report_currency.getValue().toString();
    supZeroSales = suppress_zero_sales.isSelected();
    direct = directs.getValue();
    custLevel = clevel.getValue();
    miscCharge = misc_charges.getValue();
      
  }
  /**
   * Writes the 14-position settings array in the same order that getUserScreenDefaults reads it
   * back. A variable date is kept as text; any other date is converted from the field's Date into
   * host format. Zero-sales is stored as "1" or as empty.
   */
  private void setUserScreenDefaults() {
    setReportInfo();
    EDynArray userDefaults = new EDynArray();
    userDefaults.set(1, custHomeBr);
    userDefaults.set(2, custSalesBr);
    if(startDate != null && ToolsDateTime.isVariableDate(startDate))
    {
      userDefaults.set(3, startDate);
    }
    else
    {
        userDefaults.set(3,ToolsDateTime.convertDateJavaToEclipse(start_date.getDate()));
    }
    if(endDate != null && ToolsDateTime.isVariableDate(endDate))
    {
        userDefaults.set(4, endDate);
    }
    else
    {
        userDefaults.set(4,ToolsDateTime.convertDateJavaToEclipse(end_date.getDate()));
    }
    userDefaults.set(5, salesPerson);
    userDefaults.set(6, salesPersonType);
    userDefaults.set(7, priceLine);
    userDefaults.set(8, productStatus);
    userDefaults.set(9, sortBy);
    userDefaults.set(10, reportCurrency);
    if(supZeroSales)
    {
        userDefaults.set(11, "1");    
    }
    else
    {
        userDefaults.set(11, "");
    }
    userDefaults.set(12, direct);
    userDefaults.set(13, custLevel);
    userDefaults.set(14, miscCharge);
    
    // Settings are written only when they differ from those last loaded or saved, avoiding a save
    // when nothing changed.
    if(!userDefaults.equals(screenDefaults))
    {
      setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1));
      saveScreenSettings();
      // Storing the saved array as the new baseline means that saving again without changes writes
      // nothing.
      screenDefaults = userDefaults;
    }
  }
  /**
   * Pushes the staged values into the inputs. A null check skips a field that was never staged. An
   * empty start date becomes January 1 of the current year, and an empty end date becomes today.
   */
  private void getReportInfo() {
    if(custHomeBr != null) {
      ch_branch_field.setValue(custHomeBr);
    }
    if(custSalesBr != null) {
      sales_branch_field.setValue(custSalesBr);
    }
    if(startDate != null) {
      if(startDate.equals("")) {
        start_date.setDisplayString(getSimpleDate());
      }
      else {
        // A variable date is passed through as text; a literal one is parsed from host format into
        // a Date.
        if (ToolsDateTime.isVariableDate(startDate)) {
          start_date.setValue(startDate);
        } else {
          start_date.setDate(ToolsDateTime.convertDateEclipseToJava(startDate));
        }
      }
    }
    if(endDate != null) {
      if(endDate.equals("")) {
        end_date.setDate(new Date());
      }
      else {
        if (ToolsDateTime.isVariableDate(endDate)) {
          end_date.setValue(endDate);
        } else {
          end_date.setDate(ToolsDateTime.convertDateEclipseToJava(endDate));
        }
      }
    }
    // Salesperson, price line and currency are set with no null check, unlike the fields around
    // them.
    salesperson.setValue(salesPerson);
    if(salesPersonType != null) {
      salesperson_type.setValue(salesPersonType);
    }
    price_line.setValue(priceLine);
    if(productStatus != null) {
      product_status.setValue(productStatus);
    }
    if(sortBy != null) {
      sort_by.setValue(sortBy);
    }
    report_currency.setValue(reportCurrency);
    suppress_zero_sales.setSelected(supZeroSales);
    directs.setSelectedButton(direct);
    clevel.setSelectedButton(custLevel);
    misc_charges.setSelectedButton(miscCharge);
    if(supZeroSales) {
      suppress_zero_sales.setSelected(true);
    }
    else {
      suppress_zero_sales.setSelected(false);
    }
  }
  /**
   * Moves a Calendar to January 1 of the current year, keeping the time of day, and formats it as
   * MM/dd/yyyy in the user's default time zone. If formatting throws, the error is logged and an
   * empty string is returned.
   */
  public String getSimpleDate() {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.MONTH, 0);
    cal.set(Calendar.DATE, 1);
    
    String sdfDate = "";
    try {
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
    sdf.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
    sdfDate = sdf.format(cal.getTime());
    }catch(Exception e) {
        LOGGER.error("Failed to transform the date into a simple date format.", e);
    }
    return sdfDate;

  }

  /**
   * Loads the stored settings string, or with none saved builds the 14 defaults: Outside type, ALL
   * statuses, Salesperson sort, Exclude directs, Bill-To level, Include misc charges and a start
   * of January 1. It then reads every position with toString into the staging fields. Zero-sales
   * becomes true only when position 11 equals "1".
   */
  private void getUserScreenDefaults() {
    String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
    if (!defaults.equals("")) {
        screenDefaults = new EDynArray(defaults).raise(1);
    }
    else {
        screenDefaults = new EDynArray();
        screenDefaults.set(1, "");
        screenDefaults.set(2, "");
        screenDefaults.set(3, getSimpleDate());
        screenDefaults.set(4, new Date());
        screenDefaults.set(5, "");
        screenDefaults.set(6, "Outside");
        screenDefaults.set(7, "");
        screenDefaults.set(8, "ALL");
        screenDefaults.set(9, "Salesperson");
        screenDefaults.set(10, "");
        screenDefaults.set(11, true);
        screenDefaults.set(12, "Exclude");
        screenDefaults.set(13, "Bill-To");
        screenDefaults.set(14, "Include");

    }
    custHomeBr = screenDefaults.get(1).toString();
    custSalesBr = screenDefaults.get(2).toString();
    startDate = screenDefaults.get(3).toString();
    endDate = screenDefaults.get(4).toString();
    salesPerson = screenDefaults.get(5).toString();
    salesPersonType = screenDefaults.get(6).toString();
    priceLine = screenDefaults.get(7).toString();
    productStatus = screenDefaults.get(8).toString();
    sortBy = screenDefaults.get(9).toString();
    reportCurrency = screenDefaults.get(10).toString();
    if (screenDefaults.get(11).equals("1")) {
        supZeroSales = true;
    }
    else {
        supZeroSales = false;
    }
    direct = screenDefaults.get(12).toString();
    custLevel = screenDefaults.get(13).toString();
    miscCharge = screenDefaults.get(14).toString();
}

protected String getPhantomRoutine() {
    String routines = "SLS.PHR.CUST.COMPR.SPEC";
    routines += "\u00fd" + "SLS.DVR.CUST.COMPR.SPEC";
    routines += "\u00fd" + getScreenID();
    return routines;
  }

  protected String getReportTitle() {
    return "Customer Sales Comparison By Period Report";
  }

  /**
   * Uses an empty array when the PROD.STATUS record comes back null, then appends ALL as one more
   * value.
   */
  public EDynArray getProductStatus() {
    EDynArray product_stat = Tools.readControlRecord("PROD.STATUS");
    if (product_stat == null) {
      product_stat = new EDynArray("");
    }
    product_stat.append("\u00fd" + "ALL");
    return product_stat;
  }

  /**
   * Checks required inputs in a fixed order; the first empty one shows a "Must Be Entered"
   * message, gets focus and blocks the run. Only after all are filled is the cost option fetched,
   * and a null cost option also blocks the run.
   */
  protected boolean runReportAllowed() {
    if (ch_branch_field.getID().equals("")) {
      showErrorMsg("Customer Home Branch Field", ch_branch_field);
      return false;
    }
    if (sales_branch_field.getID().equals("")) {
      showErrorMsg("Sales Branch Field", sales_branch_field);
      return false;
    }
    if (start_date.getID().equals("")) {
      showErrorMsg("Start Date", start_date);
      return false;
    }
    if (end_date.getID().equals("")) {
      showErrorMsg("End Date", end_date);
      return false;
    }
    if (sort_by.getID().equals("")) {
      showErrorMsg("Sort By", sort_by);
      return false;
    }
    if (product_status.getID().equals("")) {
      showErrorMsg("Product Status", product_status);
      return false;
    }
        //no cost option means the report must not run
        cost_string = getCostOption();
        if (cost_string == null) {
            return false;
        }
    return true;
  }

  private void showErrorMsg(String msg, EComponent comp) {
    EclipseOptionPane.showErrorMessage("showErrorMsg", this, msg + " Must Be Entered", getTitle());
    comp.requestFocus();
  }

  public EDynArray getParameterList() {
    String br_disp1 =
        Tools.getBranchDisplayParameter(ch_branch_field.getDisplayString(), "1", "1", "");
    String br_list1 = Tools.getBranchListParameter("1");
    String br_disp2 =
        Tools.getBranchDisplayParameter(sales_branch_field.getDisplayString(), "2", "1", "");
    String br_list2 = Tools.getBranchListParameter("2");
    String zero_sales_flag = "0";
    if (suppress_zero_sales.isSelected()) {
      zero_sales_flag = "1";
    }

    EDynArray list1 = new EDynArray();
    String addlData = "";
    // The type goes last so that loadReport can split it off by counting values.
    String salesperson_string = salesperson.getID() + "\u00fd" + salesperson_type.getID();
    addlData =
        misc_charges.getValue() + "\u00fd" + clevel.getValue() + "\u00fd" + directs.getValue() + "\u00fd"
            + zero_sales_flag;

    list1.set(1, br_disp1);
    list1.set(2, br_list1);
    list1.set(3, br_disp2);
    list1.set(4, br_list2);
    list1.set(5, start_date.getID());
    list1.set(6, end_date.getID());
    list1.set(7, salesperson_string);
    list1.set(8, price_line.getID());
    // ALL is expanded into the whole PROD.STATUS record rather than sent as the literal word.
    if (product_status.getID().equals("ALL")) {
        list1.set(9, Tools.readControlRecord("PROD.STATUS"));
    } else {
        list1.set(9, product_status.getID());
    }
    if (sort_by.getID().equals("Salesperson")) {
      list1.set(10, "1");
    } else if (sort_by.getID().equals("Customer")) {
      list1.set(10, "2");
    } else if (sort_by.getID().equals("Salesperson/SelCode")) {
      list1.set(10, "3");
    } else {
      list1.set(10, "4");
    }
    list1.set(11, getSelectionCriteria());
    list1.set(12, cost_string);
    list1.set(13, sort_by.getID());
    list1.set(14, report_currency.getID());
    list1.set(15, addlData);

    return list1;
  }
  
  private String scheduleId = "";
  private EDynArray scheduleData = new EDynArray();
  private BranchInputField ch_branch_field;
  private BranchInputField sales_branch_field;
  private DateInput start_date;
  private DateInput end_date;
  private InputField salesperson;
  private InputField salesperson_type;
  private InputField price_line;
  private InputField product_status;
  private InputField sort_by;
  private InputField report_currency;
  private EclipseCheckBox suppress_zero_sales;
    /**
     * Set by runReportAllowed or loadReport and sent at position 12 of the parameter list;
     * runReportAllowed leaves it null when no cost option is chosen.
     */
    private String cost_string;
  private static final String USER_SCREEN_SETTINGS = "Customer sales comparison by period report Settings";
  /**
   * Holds the settings as last loaded or saved; setUserScreenDefaults compares against it to
   * decide whether to write.
   */
  private EDynArray screenDefaults;
  /**
   * Staging values that pass between the inputs and the stored settings array; they stay null
   * until getUserScreenDefaults or setReportInfo fills them.
   */
  private String custHomeBr, custSalesBr, salesPerson, startDate, endDate, salesPersonType, priceLine, productStatus, sortBy,
  reportCurrency, direct ,custLevel, miscCharge;    
  private boolean supZeroSales;
  private EclipseRadioButtonGroup directs;
  private EclipseRadioButtonGroup clevel;
  private EclipseRadioButtonGroup misc_charges;
  private static final Logger LOGGER = Logger.getLogger(CustomerSalesComparisonByPeriod.class);
}
