/*
 * Builds a time clock report pane with filter fields, a fixed four-row table of pay periods, and
 * an Edit menu for extra data columns and report format flags. Edits in the period table go
 * through inputValueChanged, valueChanged and verifyEditability, which fill in end dates and times
 * and copy overtime values from the row above. The periods can only be entered in order. The
 * format dialog and the additional-data dialog write into the shared options array.
 * getParameterList packs that array with the period data for the phantom routine. buildComponents
 * must run first, because it creates the input fields and table that every later call reads.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class TimeClockReport extends AbstractReportPane
  implements TableInputChangeListener, EditabilityVerifier,
  ListSelectionListener
{
  private EclipseTable table;
  /**
   * Extra data column choices from the Additional Data dialog; getParameterList sends them in
   * options slot 14.
   */
  private EDynArray addlData = new EDynArray("");
  protected BranchInputField branch;
  protected InputField department;
  protected InputField timeoff;
  protected InputField employee;
  protected InputField employeeType;
  protected InputField employeeStatus;
  protected InputField sortBy;
  /**
   * Report settings sent as the second part of the parameter list. Slots 1–6 and 15 are filled
   * from the input fields, 7–13, 16 and 17 from the format dialog (defaults set in
   * buildComponents), and 14 from addlData.
   */
  protected EDynArray options = new EDynArray();

  @Override
  public boolean shouldShowPane(ContentPane pane) 
  {
    // The pane opens only when add-on 6 is enabled and the user holds the TIME.CLOCK.ADJUST key;
    // otherwise an error is shown and false is returned.
    if ((AddOnProducts.isAddOnEnabled(6)) &&
      (Authorization.checkKey("TIME.CLOCK.ADJUST")))
    {
      return true;
    }

    EclipseOptionPane.showErrorMessage("TimeClockReport_NoAuth", pane,
      "Not authorized for time clock report", "Not Authorized");
    return false;
  }

  /**
   * Reorders table columns into attributes: 1 start date, 2 end date, 3 daily OT, 4 period OT, 5
   * start time, 6 end time. The value position is the period number (row + 1).
   */
  protected EDynArray getPeriodData()
  {
    EDynArray periodData = new EDynArray();
    for (int i = 0; i < 4; i++)
    {
      // Rows with no start date are skipped, so their value positions stay unset.
      if (!table.getIDValueAt(i, 1).equals(""))
      {
        periodData.set(1, i + 1, table.getIDValueAt(i, 1));
        periodData.set(2, i + 1, table.getIDValueAt(i, 3));
        periodData.set(3, i + 1, table.getIDValueAt(i, 5));
        periodData.set(4, i + 1, table.getIDValueAt(i, 6));
        periodData.set(5, i + 1, table.getIDValueAt(i, 2));
        periodData.set(6, i + 1, table.getIDValueAt(i, 4));
      }
    }

    return periodData;
  }

  /**
   *  Fills in defaults for the first period, updates the end time when a
   *  start time changes, and clears the following periods when a start date
   *  is removed
   */
  public void inputValueChanged(TableInputChangeEvent e)
  {
    int row = e.getRow();
    int col = e.getColumn();

    // A variable (non-literal) date in the edited cell disables all automatic filling for that
    // change.
    boolean newIdIsVariableDate = ToolsDateTime.isVariableDate(
      table.getDisplayValueAt(row, col));

    if (newIdIsVariableDate == true)
    {
      return;
    }

    long startDate = Tools.uniLong(table.getIDValueAt(row, 1));
    long startTime = Tools.uniLong(table.getIDValueAt(row, 2));
    long endDate = Tools.uniLong(table.getIDValueAt(row, 3));
    long endTime = Tools.uniLong(table.getIDValueAt(row, 4));

    if (!e.getNewID().equals(""))
    {
      // Defaults apply only when a start date is first entered in row 0 while its time and end
      // fields are still zero or blank.
      if ((col == 1) && (startTime == 0) && (endDate == 0) && (endTime == 0) &&
          e.getOldID().equals("") && (row == 0))
      {
        startTime = 0;
        table.setDisplayValueAt(ToolsDateTime.convertEclipseTime(
            Long.valueOf(startTime)), row, 2, false);
        table.setIDValueAt(startTime, row, 2, true);

        // The period defaults to seven days, for example start date 100 gives end date 106.
        endDate = startDate + 6;
        table.setDisplayValueAt(ToolsDateTime.convertEclipseDate(endDate), row,
          3, false);
        table.setIDValueAt(endDate, row, 3, true);

        // roundTime(0 - 1) wraps -1 to 86399, so the end time is the last moment before the start
        // time of day.
        endTime = roundTime(startTime - 1);
        table.setDisplayValueAt(ToolsDateTime.convertEclipseTime(
            Long.valueOf(endTime)), row, 4, false);
        table.setIDValueAt(endTime, row, 4, false);

        if (row > 0)
        {
          if (!table.getValueAt(row - 1, 5).equals(""))
          {
            table.setIDValueAt(table.getValueAt(row - 1, 5),
              row, 5, false);
          }

          if (!table.getValueAt(row - 1, 6).equals(""))
          {
            table.setIDValueAt(table.getValueAt(row - 1, 6), row,
              6, false);
          }
        }
      }

      // Changing a start time in any row moves that row's end time to just before it.
      if (col == 2)
      {
        endTime = roundTime(startTime - 1);
        table.setDisplayValueAt(ToolsDateTime.convertEclipseTime(
            Long.valueOf(endTime)), row, 4, false);
        table.setIDValueAt(endTime, row, 4, false);
      }
    }
    else
    {
      // Clearing a start date blanks that row and every later row. This keeps the rule that
      // periods are filled in order without gaps.
      if (col == 1)
      {
        for (int r = row; r < 4; r++)
        {
          for (int c = 1; c < 7; c++)
          {
            table.setDisplayValueAt("", r, c, false);
            table.setIDValueAt("", r, c, false);
          }
        }
      }
    }
  }

  /**
   * Moves a time value that went below zero up by 86400, for example -1 becomes 86399. Values
   * above 86400 are divided by 86400.
   */
  private long roundTime(long time)
  {
    if (time > 86400)
    {
      time = time / 86400;
    }

    if (time < 0)
    {
      time = time + 86400;
    }

    return time;
  }
  
  /**
   * Runs when the selection changes. Selecting an empty start date cell below a complete,
   * fixed-date period fills that row as the next period.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    int col = table.getSelectedColumn();
    int row = table.getSelectedRow();

    if ((row > 0) && (col == 1) && (table.getValueAt(row, col).equals("")) &&
        (!table.getIDValueAt(row - 1, 1).equals("")) &&
        (!table.getIDValueAt(row - 1, 2).equals("")) &&
        (!table.getIDValueAt(row - 1, 3).equals("")) &&
        (!table.getIDValueAt(row - 1, 4).equals("")) &&
      (!ToolsDateTime.isVariableDate(table.getDisplayValueAt(row - 1, 1))))
    {
      // The new period starts the day after the previous one ends, for example previous end date
      // 106 gives start date 107 and end date 113.
      long startDate = Tools.uniLong(table.getIDValueAt(row - 1, 3)) + 1;
      table.setDisplayValueAt(ToolsDateTime.convertEclipseDate(startDate), row,
        1, false);
      table.setIDValueAt(startDate, row, 1, true);

      long startTime = Tools.uniLong(table.getIDValueAt(row - 1, 2));
      table.setDisplayValueAt(ToolsDateTime.convertEclipseTime(
          Long.valueOf(startTime)), row, 2, false);
      table.setIDValueAt(startTime, row, 2, true);

      long endDate = startDate + 6;
      table.setDisplayValueAt(ToolsDateTime.convertEclipseDate(endDate), row, 3,
        false);
      table.setIDValueAt(endDate, row, 3, true);

      long endTime = roundTime(startTime - 1);
      table.setDisplayValueAt(ToolsDateTime.convertEclipseTime(
          Long.valueOf(endTime)), row, 4, false);
      table.setIDValueAt(endTime, row, 4, false);

      // Overtime limits are copied from the previous period only when it has them, so blank values
      // don't overwrite the new row.
      if (!table.getValueAt(row - 1, 5).equals(""))
      {
        table.setIDValueAt(table.getValueAt(row - 1, 5), row,
          5, false);
      }

      if (!table.getValueAt(row - 1, 6).equals(""))
      {
        table.setIDValueAt(table.getValueAt(row - 1, 6), row,
          6, false);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.obnedor.table.EditabilityVerifier#verifyEditability(int, int)
   */
  public boolean verifyEditability(int row, int col)
  {
    // check if there is any data in the period before that row
    boolean returnValue = false;

    // The column is ignored. Row 0 is always editable, and any later row only once the row above
    // has all four date and time ids set.
    if (row == 0)
    {
      returnValue = true;
    }
    else
    {
      if (!table.getIDValueAt(row - 1, 1).equals("") &&
          !table.getIDValueAt(row - 1, 2).equals("") &&
          !table.getIDValueAt(row - 1, 3).equals("") &&
          !table.getIDValueAt(row - 1, 4).equals(""))
      {
        returnValue = true;
      }
    }

    return returnValue;
  }

  private void doSelectCell(int row, int col)
  {
    table.requestFocus();
    table.selectCellAt(row, col);
  }

  /**
   *  Intercept action events
   *
   * @param e
   *            the action event
   */
  public void actionPerformed(ActionEvent e)
  {
    // The superclass handles its own commands first; only Format and Additional Data are dealt
    // with here.
    super.actionPerformed(e);

    if (e.getActionCommand().equals("Format"))
    {
      //format routine
      EclipseWindowController.showDialog(this, new TimeClockReportFormat(),
        true);
    }
    else if (e.getActionCommand().equals("Additional Data"))
    {
      additionalData();
    }
  }

  private void additionalData()
  {
    // The leading comma gives the choice list an empty first option.
    String VALID_ADDL = ",Employee #,User Def #1,User Def #2,User Def #3,UserDef #4,User Def #5";

    MultipleInputDialog dialog = new MultipleInputDialog("additionalData",
      new DataValidation(VALID_ADDL), "", "Addtional Data", addlData, 25, 6,
      true, "");
    dialog.showDialog(this);
    // The dialog's result replaces addlData whatever the user did in it. The next call starts from
    // this data.
    addlData = dialog.getData();
  }

  protected JMenu[] createAdditionalMenus()
  {
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("Edit", 'E');
    // These item texts are the same strings actionPerformed compares against.
    menus[0].addItem("Additional Data", 'A', 0, this);
    menus[0].addItem("Format", 'F', 0, this);

    return(menus);
  }

  private JPanel createInputPanel()
  {
    // The branch field is built using the result of the branch authorization check for this
    // report.
    boolean ignoreAuth = Tools.checkBrAuth("TimeClockReport");
    branch = new BranchInputField("Branch", 10, true, ignoreAuth);
    department = new InputField("Department", new Validation(
        "C:VALID.DEPT", ""), -1, true, "Departments", "");
    timeoff = new InputField("Time Off", new Validation(
        "C:TC.TIMEOFF.CATEGORIES", ""), -1, true, "Time Off", "");
    employee = new InputField("Employee", new Validation(
        "S:VERF.USER.ID", "MCU"), -1, true);
    sortBy = new InputField("SortBy", new DataValidation(
        ",Department,Employee,Employee #"), -1,
      true);

    employeeType = new InputField("Employee type", new Validation(
        "C:VALID.TC.TYPES", ""), -1, true, "Employee Types", "");
    employeeStatus = new InputField("Employee status", new DataValidation(
        ",Exempt,Hourly"), -1, true);

    department.setPreferredWidth(15);
    timeoff.setPreferredWidth(10);
    employee.setPreferredWidth(10);

    // Inputs sit on a three-row grid: branch, department and time off, then employee and sort
    // order, then employee type and status.
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.weightx = 1;
    gc.gridy = 0;
    p.add(createBox("Branch/Territory/All", branch), gc);
    gc.gridx++;
    gc.weightx = 1;
    p.add(createBox("Department", department), gc);
    gc.gridx++;
    gc.weightx = 1;
    p.add(createBox("Time Off", timeoff), gc);
    gc.gridx = 0;
    gc.gridy = 1;
    gc.weightx = 1;
    p.add(createBox("Employee", employee), gc);
    gc.gridx++;
    gc.weightx = 1;
    // Sort order defaults to Department.
    sortBy.setValue("Department");
    p.add(createBox("Sort By", sortBy), gc);
    gc.gridx = 0;
    gc.gridy = 2;
    gc.weightx = 1;
    p.add(createBox("Employee Type", employeeType), gc);
    gc.gridx++;
    gc.weightx = 1;
    p.add(createBox("Employee Status", employeeStatus), gc);
    p.setBorder(BorderFactory.createTitledBorder(""));

    return(p);
  }

  /**
   * Create the table (first row must enter period 1; second row must enter
   * period 2 etc)
   *
   * @return the table panel
   */
  protected JPanel createTablePanel()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[7];
    // Column 0 holds the read-only "Period n" labels. Columns 1–6 are the start date, start time,
    // end date, end time and the two overtime values, which the listeners and getPeriodData reach
    // by index.
    cols[0] = TableColumnFactory.createReadOnlyColumn(" ",
        new EclipseButtonRenderer(SwingConstants.LEFT), 6, -1, -1);
    cols[1] = TableColumnFactory.createDateColumn("Start Date",
        true, -1, -1, -1, 0, true);
    cols[2] = TableColumnFactory.createInputTableColumn(
        "Start Time", new TimeValidation(), 7, false, false, true);
    cols[3] = TableColumnFactory.createDateColumn("End Date", true,
        -1, -1, -1, 0, true);
    cols[4] = TableColumnFactory.createInputTableColumn(
        "End Time", new TimeValidation(), 7, false, false, true);
    cols[5] = TableColumnFactory.createNumberColumn("Daily OT", 0,
        0, true, 4);
    cols[6] = TableColumnFactory.createNumberColumn("Period OT",
        0, 0, true, 4);

    table = new EclipseTable(cols, false, false);

    // Exactly four period rows are created. getPeriodData, the clearing loop and verifyEditability
    // all assume that count.
    for (int row = 0; row < 4; row++)
    {
      table.addRow();
      table.setValueAtAbsolute("Period " + (row + 1), row, 0);
    }

    table.setSaveEnabled(false);
    table.setSaveSettingsEnabled(false);
    table.setSearchTableEnabled(false);
    table.setGraphEnabled(false);

    // install listener
    table.addTableInputChangeListener(this);
    // This pane is both the editability gate and the input listener, so the rules above apply to
    // every edit.
    table.setEditabilityVerifier(this);
    table.getSelectionModel().addListSelectionListener(this);
    table.setVisibleRowCount(4);

    JPanel p = new JPanel(new BorderLayout());
    p.add(table.getScrollContainer(), BorderLayout.CENTER);
    p.setBorder(BorderFactory.createTitledBorder("Periods"));

    return(p);
  }

  public String getPhantomRoutine()
  {
    return "TC.PHR.REPORT";
  }

  public EDynArray getParameterList()
  {
    // Each filter is written by its id, and the branch by its selected branch list, into its fixed
    // slot each time the parameters are requested.
    options.set(1, branch.getSelectedBranches());
    options.set(2, department.getID());
    options.set(3, timeoff.getID());
    options.set(4, employee.getID());
    options.set(5, employeeType.getID());
    options.set(6, employeeStatus.getID());
    options.set(14, addlData);
    options.set(15, sortBy.getID());

    return new EDynArray(Tools.lower(getPeriodData()) + "\u00fe" +
      Tools.lower(options));
  }

  /**
   *  Checks whether the report can be run
   */
  public boolean runReportAllowed()
  {
    // Row 0 needs both a start and an end date; later periods are optional.
    if (table.getIDValueAt(0, 1).equals("") ||
        table.getIDValueAt(0, 3).equals(""))
    {
      EclipseOptionPane.showMessageDialog("runReportAllowed", this,
        "Period data must be entered");

      return false;
    }

    if (branch.getID().equals(""))
    {
      EclipseOptionPane.showMessageDialog("runReportAllowed2", this,
        "Please enter a branch");

      return false;
    }

    return true;
  }

  public String getReportTitle()
  {
    return "Time Clock Report";
  }

  public void buildComponents()
  {
    setLayout(new BorderLayout());
    add(createInputPanel(), BorderLayout.NORTH);
    add(createTablePanel(), BorderLayout.CENTER);

    // Defaults: detail report, flags 8–13 off, slot 16 "0" and slot 17 "1", matching the format
    // dialog's initial check states.
    options.set(7, "Detail");
    department.setValue("ALL");

    //default
    String br = UserInformation.getField(Initials.AUTH_BRANCHES).get(1, 1)
        .toString();
    branch.setValue(br);

    for (int i = 8; i <= 13; i++)
    {
      options.set(i, "0");
    }

    options.set(16, "0");
    options.set(17, "1");
  }

  private JPanel createBox(String title, Component comp)
  {
    JPanel p = new JPanel(new BorderLayout());
    p.add(comp, BorderLayout.CENTER);
    p.setBorder(BorderFactory.createTitledBorder(title));

    return(p);
  }

  /**
   * Set the format for the report
   *
   */
  private class TimeClockReportFormat extends ContentPane
  {
    /**
     * Shadows the outer period table; within this class, table means the ten-row option grid.
     */
    private EclipseTable table;

    public String getTitle()
    {
      return "Time Clock Report Format";
    }

    public void initContent()
    {
      EclipseTableColumn[] cols = new EclipseTableColumn[2];
      cols[0] = TableColumnFactory.createReadOnlyColumn("",
          new EclipseButtonRenderer(SwingConstants.LEFT), 30, 14, 30);
      cols[1] = TableColumnFactory.createCheckBoxColumn("", true, 7);

      // This renderer returns an empty label, so both column headers show nothing.
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer()
        {
          public Component getTableCellRendererComponent(JTable table,
              Object value, boolean isSelected, boolean hasFocus, int row,
              int column)
          {
            return(new JLabel(""));
          }
        };

      cols[0].setHeaderRenderer(renderer);
      cols[1].setHeaderRenderer(renderer);

      table = new EclipseTable(cols, false, false);
      table.setSaveEnabled(false);
      table.setSaveSettingsEnabled(false);
      table.setSearchTableEnabled(false);
      table.setPrintEnabled(false);
      table.setGraphEnabled(false);
      table.setVisibleRowCount(10);

      for (int i = 0; i < 10; i++)
      {
        table.addRow();
      }

      String[] s =
        {
          "Detail Report", "Summary Report", "Break On Day",
          "Break On Branch", "Break On Department", "Page Break On Users",
          "Show Clocking Times", "Show Hours And Minutes",
          "Separate time off from clock time",
          "Display Times in Users' Time Zone"
        };

      // Rows 2–7 map in order to options slots 8–13.
      int op_pos = 8;

      for (int k = 0; k < 10; k++)
      {
        table.setValueAtAbsolute(s[k], k, 0, false);

        if (k >= 2 && k < 8)
        {
          table.setValueAtAbsolute(options.get(op_pos).toString(), k, 1);
          op_pos++;
        }
      }

      //init options...
      if (Tools.uniBoolean(options.get(7).toString()) &&
          !options.get(7).toString().equals("Detail"))
      {
        table.setValueAtAbsolute("1", 1, 1, false);
      }
      else
      {
        table.setValueAtAbsolute("1", 0, 1, false);
      }

      String val = options.get(16).toString();

      // Row 8 is the inverse of slot 16: "0" there shows as checked.
      table.setValueAtAbsolute(val.equals("0") ? "1" : "0", 8, 1, false);

      table.setValueAtAbsolute(options.get(17).toString(), 9, 1,
        false);

      // Checking Detail clears Summary and the reverse. Unchecking either changes nothing, so both
      // can end up unchecked.
      table.addTableInputChangeListener(new TableInputChangeListener()
        {
          public void inputValueChanged(TableInputChangeEvent e)
          {
            int row = e.getRow();
            int col = e.getColumn();
            boolean newID = Tools.uniBoolean(e.getNewID());

            // detail and summary are mutually exclusive
            if (newID && (col == 1))
            {
              if (row == 0 || row == 1)
              {
                if (row == 0)
                {
                  table.setValueAtAbsolute("", 1, 1, false);
                }
                else
                {
                  table.setValueAtAbsolute("", 0, 1, false);
                }
              }
            }
          }
        });

      EButton ok = new EButton("", "OK", 'O', this);
      EButton cancel = new EButton("", "Cancel", 'C', this);

      JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
      p.add(ok);
      p.add(cancel);

      setLayout(new BorderLayout());
      add(table.getScrollContainer(), BorderLayout.CENTER);
      add(p, BorderLayout.SOUTH);
    }

    private void close()
    {
      // Any state other than Detail checked saves "Summary", including both boxes unchecked.
      if (table.getIDValueAt(0, 1).equals("1"))
      {
        options.set(7, "Detail");
      }
      else
      {
        options.set(7, "Summary");
      }

      int pos = 8;

      for (int i = 2; i < 8; i++)
      {
        options.set(pos, table.getIDValueAt(i, 1));
        pos++;
      }

      String val = table.getIDValueAt(8, 1);

      // Inverted back, so a checked row 8 stores "0" in slot 16.
      options.set(16, val.equals("0") ? "1" : "0");
      options.set(17, table.getIDValueAt(9, 1));
      closeWindow();
    }

    /**
     * Closes without writing back, so the options keep their earlier values.
     */
    private void cancel()
    {
      closeWindow();
    }

    public void actionPerformed(ActionEvent e)
    {
      if (e.getActionCommand().equals("OK"))
      {
        close();
      }
      else if (e.getActionCommand().equals("Cancel"))
      {
        cancel();
      }
    }
  }
}
