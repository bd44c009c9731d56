/*
 * Shows a window where the user picks branches, a date, a sales type, a period and a salesperson
 * kind, then loads per-salesperson sales and GP% figures into a seven-column table. Update checks
 * that every field is filled, then calls the SALESPERSON.SALES.INQ.GET subroutine and keeps the
 * full result in table_data. Changing any input clears the table, and changing the date snaps it
 * to a fiscal date that is no later than today. The Select menu sorts that saved result by a
 * chosen column and cuts it to ten rows, while Clear Selection puts the saved result back.
 */
package com.obnedor.eis;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>Description:  This class is used to provide a snap shot of
 * salesperson activity for Outside, Telesales(Inside), and Writers.</p>
 */
public class SalespersonSalesInquiry extends ContentPane implements InputChangeListener  
                                                     
{
  /**
   * Unfiltered result of the last successful fetch; Select and Clear Selection both restart from
   * it, so repeated selections never narrow an already-trimmed list.
   */
  protected EDynArray table_data;
  /**
   * Host date as an integer, set once in setDefaults and used as the upper bound for fiscal-date
   * translation.
   */
  protected int todays_date;
  
  // Current top/bottom selection
  protected String column_value;
  /**
   * Empty after each fetch or clear, so the next Select dialog opens with both choices blank.
   */
  protected String direction_value;
  
  // Input fields
  protected BranchInputField branch_field;
  protected DateInput date_field;
  protected InputField type_field;
  protected InputField period_field;
  protected InputField salesperson_field;
  protected EButton update_button;
  protected EclipseTable table;

  public SalespersonSalesInquiry()
  {
    setTitle("Salesperson Sales Inquiry");
  }

  //////////////////////////////////////////////////////////////////
  // ---------------------------------------- EXTERNAL_MENU_METHODS
  //////////////////////////////////////////////////////////////////
  
  
  public boolean hasExternalMenus()
  {
    return true;
  }
  
  
  public Component[] getExternalMenus()
  {
    // Two menus are returned; every item routes its command string back to actionPerformed on this
    // pane.
    EMenu[] menus = new EMenu[2];
    
    menus[0] = new EMenu("File", 'f');
    
    menus[0].addItem("Create Graph", KeyEvent.VK_G, 0, this);
    menus[0].addItem("Save as Excel", KeyEvent.VK_S, 0, this);
    menus[0].addItem("Print Table", KeyEvent.VK_P, 0, this);
    menus[0].addSeparator();
    menus[0].addItem("Exit", 120, 0, this);
    
    
    menus[1] = new EMenu("Select", 'S');
    menus[1].addItem("Select", KeyEvent.VK_S, 0, this);
    menus[1].addItem("Clear Selection", KeyEvent.VK_C, 0, this);
    
    return menus;
  }
  
  
  public void actionPerformed(ActionEvent evt)
  {
    // Commands are matched by their menu item text, so renaming an item in getExternalMenus needs
    // the same change here.
    String cmd = evt.getActionCommand();
    
    if (cmd.equals("Exit"))
    {
      closeWindow();
    }
    else if (cmd.equals("Create Graph"))
    {
      table.doGraphTable();
    }
    else if (cmd.equals("Save as Excel"))
    {
      EclipseOptionPane.showErrorMessage("actionPerformed", this,"This feature is not yet supported.");
    }
    else if (cmd.equals("Print Table"))
    {
      table.printTable();
    }
    else if (cmd.equals("Select"))
    {
        selectSalesmen();
    }
    else if (cmd.equals("Clear Selection"))
    {
        // Restores the full fetched result and forgets the last choice, so the next Select dialog
        // opens blank.
        column_value = "";
        direction_value = "";
        table.setData(table_data);
    }
  }
  
    // ***************************************************************
    // MethodName: protected void selectSalesmen()
    // ***************************************************************
    // Description: Opens a popup for the selection of top or bottom
    //              and column to sort by for selection.
    //
    // ***************************************************************
    protected void selectSalesmen()
    {
        // Guards against opening the dialog with nothing to rank.
        if(table.getRowCount() < 1)
        {
            EclipseOptionPane.showErrorMessage("selectSalesmen(1)", this, "There are no salesment to select.");
            return;
        }
        
        int ans;
        
        // The leading comma gives each list an empty first choice, which is how a blank selection
        // is represented and rejected below.
        DataValidation col_val = new DataValidation(
                                                    ",Stock,Stock GP%," +
                                                    "Direct,Direct GP%," +
                                                    "Total,Total GP%");
              DataValidation dir_val = new DataValidation(",Top,Bottom");
        
              InputField dir_field =new InputField("",dir_val,-1, false);
              InputField col_field = new InputField("",col_val,-1, false);
        
              JPanel panel = createSelectPanel(dir_field, col_field);
        
              // Pre-fills the dialog with the previous choice, which is blank after a fetch or a
              // clear.
              col_field.setValue(column_value);
              dir_field.setValue(direction_value);
        
              col_field.setPreferredWidth(8);
              dir_field.setPreferredWidth(5);
              
              // Re-shows the dialog until both choices are filled or the user cancels; cancelling
              // leaves the table and the stored choice unchanged.
              while (true) 
              {
                    ans = EclipseOptionPane.showConfirmDialog("selectSalesmen(2)",this, panel, getTitle(),
                                                              JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
                    
                    if (ans != EclipseOptionPane.OK_OPTION)
                    {
                      return;
                    }
                    
                    // A blank choice silently redisplays the dialog rather than reporting an
                    // error.
                    if (col_field.getID().equals("") || dir_field.getID().equals(""))
                        continue;
                    
                    column_value = col_field.getID();
                    direction_value = dir_field.getID();
                    
                    break;
                }
        
               // Sort table according to user input.
               int direction;
               int col;
               
               // Get the direction.
               if(dir_field.getID().equals("Top"))
                   direction = 1;
               else
                   direction = 0;
               
               // The column position comes from the same ID list the dialog offered, blank first
               // entry included, and that position is what the sort descriptor receives.
               col = Tools.locate(col_field.getID(), col_val.getIDList(), 1, 1);
               
               TableSortDescriptor sort = new TableSortDescriptor();
               sort.addColumn(col, direction);
               
               // Reset the table data
               table.setData(table_data);
               
               table.setSort(sort);
               
               // Allow only the top 10 rows the be show.
               EDynArray data = table.getData();
               // Deleting from the last entry down to the eleventh keeps entries 1 to 10; with 25
               // rows, entries 25 through 11 go and ten remain, and fewer than eleven rows are
               // left untouched.
               int ct = data.dcount();
               for(int j = ct; j > 10; j--)
               {
                   data.delete(j);
               }
               table.setData(data);
    }
  
  ///////////////////////////////////////////////////////////////
  // ------------------------------------ ANCHOR=SELECT_SALESMEN
  ///////////////////////////////////////////////////////////////
  
  protected JPanel createSelectPanel(InputField dir_field, InputField col_field)
  {
    // All four components sit on one row, read left to right as a sentence such as "Select Top 10
    // salesmen by Total".
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = Tools.createConstraints();
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = 0;
    
    panel.add(new JLabel("Select"), c);
    panel.add(dir_field, c);
    panel.add(new JLabel("10 salesmen by"), c);
    panel.add(col_field, c);
    
    return panel;
  }
  
  
  //////////////////////////////////////////////////////////////////
  // ----------------------------------- VALUE_CHANGED_CALLBACK
  //////////////////////////////////////////////////////////////////
  
  public void inputValueChanged(InputChangeEvent evt)
  {
    Object src = evt.getSource();
    // Any change to any watched input clears the table, so results never stay on screen beside
    // criteria they were not fetched with.
    table.clearTable();
    if (src.equals(date_field))
    {
      checkFiscalEnd();
    } 
  }

  /**
   * Replaces the entered date with a fiscal date that REALDATE returns for it, using the
   * "MO/FE/YR" mode. The result is capped at today, so a fiscal end later than today's date
   * becomes today's date. On failure the error is shown and logged, and the date field keeps
   * whatever the user entered.
   */
  protected void checkFiscalEnd()
  {
    String msg,addlInfo;
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("REALDATE", 4);

      subr.setArg(1, "MO/FE/YR");
      subr.setArg(2, date_field.getEclipseDate());
      subr.call();

      // The translated date is read from argument 0 of the subroutine.
      int new_date = Tools.uniInt(subr.getArg(0));
      if (new_date > todays_date)
        new_date = todays_date;

      date_field.setDate("" + new_date);
    }
    catch (Exception e)
    {
      msg = "Could not translate fiscal date.";
      addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  //////////////////////////////////////////////////////////////////
  // ---------------------------------------- UPDATE METHOD
  //////////////////////////////////////////////////////////////////
  protected void update()
  {
    // The Update button's handler calls this only after every field has a value.
    display();
  }
  
  //////////////////////////////////////////////////////////////////
  // ---------------------------------------- DISPLAY METHOD
  //////////////////////////////////////////////////////////////////
  protected void display()
  {
    String msg, addlInfo;
    
    try
    {
      // Arguments 0 to 5 carry the branches, the date, the sales type, the period, the salesperson
      // kind and a fixed "1"; argument 6 returns the rows.
      EclipseSubroutine subr = new EclipseSubroutine("SALESPERSON.SALES.INQ.GET", 7);
      subr.setArg(0, branch_field.getSelectedBranches());
      subr.setArg(1, date_field.getID());
      subr.setArg(2, type_field.getID());
      subr.setArg(3, period_field.getID());
      subr.setArg(4, salesperson_field.getID());
      subr.setArg(5, "1");
      subr.call();
      
      // The new result replaces both the shown data and the saved copy that Select and Clear
      // Selection restart from.
      table.setData(table_data = new EDynArray(subr.getArg(6)));
      // Any earlier top/bottom choice is dropped because it applied to the old data.
      column_value = "";
      direction_value = "";
    }
    catch(Exception e)
    {
      msg = "Error encountered while calling SALESPERSON.SALES.INQ.GET.";
      addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
      // On failure the table keeps whatever it showed before, which is empty if an input change
      // cleared it.
      LOGGER.error(msg, e, addlInfo);
    }
  }
  
  
  //////////////////////////////////////////////////////////////////
  // ------------------------------------------ WINDOW_CLOSE
  //////////////////////////////////////////////////////////////////
  
  public boolean windowCloseAllowed()
  {
    // Type, period and salesperson kind are saved here and read back by setDefaults; branch and
    // date are not saved, so they always start from the user's authorised branches and today.
    // Closing is never blocked.
    setScreenSetting("DEFAULT_TYPE",type_field.getID());
    setScreenSetting("DEFAULT_PERIOD",period_field.getID());
    setScreenSetting("DEFAULT_SALESPERSON",salesperson_field.getID());
    
    return true;
  }
  
  //////////////////////////////////////////////////////////////////
  // ---------------------------------------- INIT_STUFF
  //////////////////////////////////////////////////////////////////

  public void initContent()
  {
    // Components must exist before setDefaults fills them and before the panels below place them.
    initComponents();
    setDefaults();
    
    this.setLayout(new BorderLayout());
    this.add(createTopPanel(), BorderLayout.NORTH);
    this.add(table.getScrollContainer(), BorderLayout.CENTER);
    this.add(createStatusBar(), BorderLayout.SOUTH);
  }
  
  //////////////////////////////////////////////////////////////////
  // ---------------------------------------- INIT_COMPONENTS
  //////////////////////////////////////////////////////////////////
  
  public void initComponents()
  {
    // Create components
    branch_field = new BranchInputField("branch_inp",5,true,true,false);
    // Type, period and salesperson kind accept only the listed choices.
    date_field = new DateInput("date_inp");
    type_field = new InputField("type_inp", createVal("All,Sales,Returns"), -1, false);
    period_field = new InputField("period_inp", createVal("Month,Last 12,Fiscal YTD"), -1, false);
    
    salesperson_field = new InputField("sales_inp", createVal("Outside,Inside,Writer"), -1, false);
    update_button = createButton();
    table = createTable();
    
    // Set up fields
    date_field.setPreferredWidth(8);
    
    // Install listeners
    branch_field.setAsInitialIDField(true);
    // This pane listens to all five inputs, so inputValueChanged sees each change.
    branch_field.addInputChangeListener(this);
    date_field.addInputChangeListener(this);
    type_field.addInputChangeListener(this);
    period_field.addInputChangeListener(this);
    salesperson_field.addInputChangeListener(this);
    
    // Define component traversal
    this.setComponentAfter(branch_field,salesperson_field);
    this.setComponentAfter(salesperson_field,date_field);
    this.setComponentAfter(date_field,type_field);
    this.setComponentAfter(type_field,period_field);
    this.setComponentAfter(period_field,update_button);
  }
  
  public void setDefaults()
  {
    // Read once, so the cap applied in checkFiscalEnd stays at the date the window opened.
    todays_date = Tools.uniInt(ToolsDateTime.getHostDate());
    
    // Branch selection always starts from the user's authorised branches.
    branch_field.setSelectedBranches(UserInformation.getField(Initials.AUTH_BRANCHES));
    date_field.setDate("" + todays_date);
    // The saved screen settings restore the last choices from windowCloseAllowed; if a setting is
    // absent the field gets whatever getScreenSetting returns.
    type_field.setValue(getScreenSetting("DEFAULT_TYPE"));
    period_field.setValue(getScreenSetting("DEFAULT_PERIOD"));
    salesperson_field.setValue(getScreenSetting("DEFAULT_SALESPERSON"));
  }
  
  ///////////////////////////////////////////////////////////////
  // ------------------------------------ CREATE_UTILITY_METHODS
  ///////////////////////////////////////////////////////////////
  
  protected Validation createVal(String ids)
  {
    // Value marks separate the choices
    return new DataValidation(ids.replace(',', '\u00fd'));
  }
  
  //////////////////////////////////////////////////////////////////////
  // Create the EclipseTable.
  //////////////////////////////////////////////////////////////////////
  protected EclipseTable createTable()
  {
    // Column order matches the Select dialog's choice list: Stock, Stock GP%, Direct, Direct GP%,
    // Total, Total GP%, after the salesperson name.
    EclipseTableColumn[] columns = new EclipseTableColumn[7];
    columns[0] = TableColumnFactory.createReadOnlyColumn("Salesperson",false, 15);
    columns[1] = TableColumnFactory.createNumberColumn("Stock",0,0,false,true,true,true,10);
    columns[2] = TableColumnFactory.createNumberColumn("GP%",2,0,false,true,true,true,6);
    columns[3] = TableColumnFactory.createNumberColumn("Direct",0,0,false,true,true,true,10);
    columns[4] = TableColumnFactory.createNumberColumn("GP%",2,0,false,true,true,true,6);
    columns[5] = TableColumnFactory.createNumberColumn("Total",0,0,false,true,true,true,10);
    columns[6] = TableColumnFactory.createNumberColumn("GP%",2,0,false,true,true,true,6);
    

    EclipseTable table = new EclipseTable(columns, false, true, false);
    table.getTableHeader().setReorderingAllowed(false);
    table.setVisibleRowCount(12);
    // Keeps the table sorted when data changes, so the sort set by selectSalesmen still holds when
    // data is set again after trimming.
    table.setSortOnChange(true);
    table.setHelpID("salesTable");
    
    return table;
  }
  
  protected EclipseStatusBar createStatusBar()
  {
    // The table's own line-count label fills the whole status bar, right-aligned.
    JLabel label = table.getLineInfoComponent();
    label.setHorizontalAlignment(JLabel.RIGHT);
    
    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add(label, 1.0);
    
    return bar;
  }
  
  protected JPanel createTopPanel()
  {
    JPanel panel = new JPanel(new BorderLayout());
    
    panel.add(createInputPanel(), BorderLayout.CENTER);
    panel.add(createButtonPanel(), BorderLayout.EAST);
    
    return panel;
  }
  
  /**
   * Two equal columns: branch and sales type on the left, salesperson kind and period on the
   * right; the date sits with the button on the east side.
   */
  protected JPanel createInputPanel()
  {
    InputPanel left_panel = new InputPanel();
    InputPanel right_panel = new InputPanel();
    JPanel panel = new JPanel(new GridLayout(1,2));
    
    left_panel.add("Br/Tr/All", branch_field);
    left_panel.add("Sales Type", type_field);
    
    right_panel.add("Salesperson", salesperson_field);
    right_panel.add("Period", period_field);
    
    panel.add(left_panel);
    panel.add(right_panel);
    
    return panel;
  }
  
  protected JPanel createButtonPanel()
  {
    InputPanel input_panel = new InputPanel();
    
    JPanel flow_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    flow_panel.add(update_button);
    
    input_panel.add("Date", date_field);
    input_panel.add(flow_panel);
    
    return input_panel;
  }
  
  protected EButton createButton()
  {
    EButton button = new EButton("update_btn", "Update");
    // The mnemonic key is P, not U.
    button.setMnemonic('P');
    button.setActionCommand("Update");
    button.setMargin(new Insets(0,15,0,15));
    button.setMaximumSize(button.getPreferredSize());
    
    button.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          InputField field = null;
          
          // Fields are checked in this order; the first blank one takes focus after the error, and
          // later blank fields are not reported until it is filled.
          if (branch_field.getID().equals(""))
            field = branch_field;
          else if (date_field.getID().equals(""))
            field = date_field;
          else if (type_field.getID().equals(""))
            field = type_field;
          else if (period_field.getID().equals(""))
            field = period_field;
          else if (salesperson_field.getID().equals(""))
            field = salesperson_field;
          
          if (field != null)
          {
            EclipseOptionPane.showErrorMessage("CreateButton.actionPerformed", SalespersonSalesInquiry.this, 
                                               "You must enter every field first.");
            field.requestFocus();
          }
          else
            update();
        }
      });
    
    return button;
  }
  
  
  //////////////////////////////////////////////////////////////////
  // STATIC DATA
  //////////////////////////////////////////////////////////////////
  
  private static final String CLASS_NAME = SalespersonSalesInquiry.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
