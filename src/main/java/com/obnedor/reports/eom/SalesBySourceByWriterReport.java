/*
 * Provides the screen for the sales-by-source-by-writer report. It can start blank or be reloaded
 * from a saved queue entry. When a queue ID is given, reportFrameOpened calls loadReport, which
 * reads the saved arguments through PH.READ.ARGS and pushes them into the fields that
 * buildComponents created. A saved branch list starting with $BRLIST$ is first expanded through
 * getCurrentBranches. The saved cost type is kept in costType and offered to getCostOption when
 * the user runs the report. getParameterList then appends ten values, and the saved arguments 4 to
 * 13 follow that same order.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class SalesBySourceByWriterReport
    extends AbstractReportPane
    implements ActionListener, InputChangeListener
{

  protected BranchInputField branchInput;
  protected DateInput startInput;
  protected DateInput endInput;
  protected EclipseRadioButtonGroup radButtonGroup;
  protected InputField writerInput;
  /**
   * Starts empty and is replaced by the value loaded from argument 13 and then by getCostOption's
   * result. A null from getCostOption stops the run.
   */
  protected String costType = "";

  protected EclipseRadioButton pricing, shipping, detail, summary, sourceByWriter, writerBySource;

  /**
   * An empty ID, as set by the no-argument constructor, means reportFrameOpened does not load
   * saved settings.
   */
  protected String systemQueueID;
  protected EDynArray schedule;

  public SalesBySourceByWriterReport()
  {
    this("", new EDynArray());
  }

  public SalesBySourceByWriterReport(String sqID,
                                     EDynArray sched)
  {
    super("S");
    systemQueueID = sqID;
    schedule = sched;
  }

  protected String getSystemQueueID()
  {
    return systemQueueID;
  }

  /**
   * Changes the schedule in place: an empty first value is filled with the report title before the
   * whole array is turned into a string.
   */
  protected String getSchedule()
  {
    if (schedule.get(1, 1).equals(""))
    {
      schedule.set(1, 1, getReportTitle());
    }
    return schedule.toString();
  }

  /**
   * Must run after buildComponents, because it writes into the inputs and radio buttons created
   * there. Any exception is logged and stops the load, so fields set before the failure keep their
   * new values.
   */
  protected void loadReport()
  {
    try
    {
      EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
      sbr.setArg(1, systemQueueID);
      sbr.call();
      // Argument 0 carries an error text. Anything non-empty shows a message and leaves every
      // field untouched.
      String err = sbr.getArg(0);

      if (!err.isEmpty())
      {
        EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
        return;
      }
      report_options.setDRPT(new EDynArray(sbr.getArg(2)));

      EDynArray branches = new EDynArray(sbr.getArg(4));
      // A list marked $BRLIST$ is expanded for the saved user. Element 1 of the result becomes the
      // branch ID and element 2 the display text.
      if (branches.get(1, 1).toString().startsWith("$BRLIST$"))
      {
        String userID = sbr.getArg(3);
        String brList = branches.toString();
        String brDisp = sbr.getArg(5);

        branches = getCurrentBranches(brList, brDisp, userID);

        branchInput.setID(branches.get(1).toString());
        branchInput.setDisplayString(branches.get(2).toString());
      }
      else
      {
        branchInput.setID(branches.toString());
        branchInput.setDisplayString(sbr.getArg(5));
      }
      // Dates that ToolsDateTime cannot convert come back as null. The raw saved text is then
      // placed in the field as it is.
      String date = sbr.getArg(6);
      Date dt = ToolsDateTime.convertDateEclipseToJava(date);

      if (dt != null)
      {
        startInput.setDate(dt);
      }
      else
      {
        startInput.setValue(date);
      }

      date = sbr.getArg(7);
      dt = ToolsDateTime.convertDateEclipseToJava(date);

      if (dt != null)
      {
        endInput.setDate(dt);
      }
      else
      {
        endInput.setValue(date);
      }

      String value = sbr.getArg(9).toString();
      writerInput.setValue(value);

      // Any value other than "Shipping Branch", including blank, selects Pricing Branch, which
      // matches getParameterList's default.
      value = sbr.getArg(8).toString();

      if (value.equals("Shipping Branch"))
      {
        shipping.setSelected(true);
      }
      else
      {
        pricing.setSelected(true);
      }

      // Only "0" restores Summary. Any other value, blank included, selects Detail.
      value = sbr.getArg(10).toString();

      if (value.equals("0"))
      {
        summary.setSelected(true);
      }
      else
      {
        detail.setSelected(true);
      }

      // Only the exact text "Source by Writer" selects that order. Anything else falls to Writer
      // by Source.
      value = sbr.getArg(12).toString();

      if (value.equals("Source by Writer"))
      {
        sourceByWriter.setSelected(true);
      }
      else
      {
        writerBySource.setSelected(true);
      }
      costType = sbr.getArg(13).toString();
    }
    catch (Exception ex)
    {
      LOGGER.error(this, ex);
    }
  }

  /**
   * Sends the user ID, list and display in positions 3, 10 and 11 of one array passed as argument
   * 0. It then reads the updated positions 10 and 11 back into elements 1 and 2 of the result. On
   * an exception the error is logged and whatever was set so far is returned, possibly nothing.
   */
  public EDynArray getCurrentBranches(String brList,
                                      String brDisp,
                                      String userID)
  {

    EDynArray branches = new EDynArray();

    try
    {
      EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);

      EDynArray args = new EDynArray();
      args.set(3, userID);
      args.set(10, brList);
      args.set(11, brDisp);

      sbr.setArg(0, args);
      sbr.call();
      args = new EDynArray(sbr.getArg(0));
      branches.set(1, args.get(10));
      branches.set(2, args.get(11));
    }
    catch (Exception e)
    {
      LOGGER.error(this, e);
    }
    return branches;
  }

  public void reportFrameOpened(EclipseFrameEvent evt)
  {
    if (!systemQueueID.isEmpty())
    {
      loadReport();
    }
  }

  public void actionPerformed(ActionEvent ev)
  {
  }

  /**
   * Reacts only to a non-blank start date. A start on the 26th sets the end to the 25th of the
   * next month: 26 March gives 25 April, and 26 December gives 25 January of the next year because
   * Calendar.add rolls the year. Any other start day fills the end date with today only when it is
   * still blank.
   */
  public void inputValueChanged(InputChangeEvent ev)
  {
    if (ev.getSource().equals(startInput) && !startInput.getID().isEmpty())
    {
      Calendar cal = new GregorianCalendar();
      cal.setTime(startInput.getDate());
      if (cal.get(Calendar.DAY_OF_MONTH) == 26)
      {
        cal.set(Calendar.DAY_OF_MONTH, 25);
        cal.add(Calendar.MONTH, 1);
        endInput.setDate(cal.getTime());
      }
      else
      {
        if (endInput.getID().equals(""))
        {
          endInput.setDate(Calendar.getInstance().getTime());
        }
      }
    }
  }

  public String getReportTitle()
  {
    return "Sales by Source by Writer Report";
  }

  public String getPhantomRoutine()
  {
    String routines = "SLS.PHR.WRITER";
    routines += "\u00fd" + "SLS.DVR.WRITER";
    routines += "\u00fd" + getScreenID();

    return routines;
  }

  /**
   * The cost option is asked for first, so cancelling it stops the run before the start date is
   * checked. The start-date check then focuses the field before the inherited required-field check
   * runs.
   */
  public boolean runReportAllowed()
  {
    costType = getCostOption(costType);
    if (costType == null)
    {
      return false;
    }

    if (startInput.getID().isEmpty())
    {
      EclipseOptionPane.showErrorMessage("Show Error", this, "Start Date Cannot Be Blank!");
      startInput.grabFocus();
      return false;
    }

    return checkRequiredFields();
  }

  /**
   * Radio choices become text or flags. For example, Shipping, Writer by Source and Detail give
   * "Shipping Branch", "Writer by Source" and "1". With the defaults the values are "Pricing
   * Branch", "Source by Writer" and "0". The branch list is appended before its display text, and
   * the order here must match what loadReport reads back.
   */
  public EDynArray getParameterList()
  {
    String selectBy = "Pricing Branch";
    String sortBy = "Source by Writer";
    String sumOrDetail = "0";
    if (shipping.isSelected())
    {
      selectBy = "Shipping Branch";
    }

    if (writerBySource.isSelected())
    {
      sortBy = "Writer by Source";
    }

    if (detail.isSelected())
    {
      sumOrDetail = "1";
    }

    String br_disp = Tools.getBranchDisplayParameter(branchInput.getDisplayString(), "1");
    String br_list = Tools.getBranchListParameter();
    EDynArray temp = new EDynArray();
    temp.append(br_list);
    temp.append(br_disp);
    temp.append(startInput.getID());
    temp.append(endInput.getID());
    temp.append(selectBy);
    temp.append(writerInput.getID());
    temp.append(sumOrDetail);
    temp.append(getSelectionCriteria());
    temp.append(sortBy);
    temp.append(costType);
    return temp;
  }

  public void buildComponents()
  {
    branchInput = new BranchInputField("Branch", 30, true, false);
    branchInput.setAsInitialIDField(true);

    startInput = new DateInput("Start Date", true);
    startInput.setIsRequired(true);
    // The end date also refuses nulls, but only the start date is marked required.
    startInput.setNullsAllowed(false);

    endInput = new DateInput("End Date", true);
    endInput.setNullsAllowed(false);

    new StartEndDateVerifier(startInput, endInput, this);

    writerInput = new InputField("Writer Input", new Validation("S:VERF.USER.ID", "MCU"), 10, true);

    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.setBorder(new EmptyBorder(5, 3, 3, 3));

    JPanel northPanel = new JPanel(new GridLayout(3, 1));

    InputPanel ip = new InputPanel();
    ip.setBorder(new EmptyBorder(3, 5, 10, 5));
    ip.add("Branch", branchInput);
    ip.add("Start Date", startInput);
    ip.add("End Date", endInput);
    ip.add("Writer", writerInput);

    // Build Panels
    // Select By
    pricing = new EclipseRadioButton("Select By", "Pricing Branch", true);
    shipping = new EclipseRadioButton("Select By", "Shipping Branch");
    ButtonGroup bg1 = new ButtonGroup();
    bg1.add(pricing);
    bg1.add(shipping);

    // Sort By
    sourceByWriter = new EclipseRadioButton("Sort By", "Source by Writer", true);
    writerBySource = new EclipseRadioButton("Sort By", "Writer by Source");
    ButtonGroup bg2 = new ButtonGroup();
    bg2.add(sourceByWriter);
    bg2.add(writerBySource);

    // Detail/Summary
    summary = new EclipseRadioButton("Detail/Summary", "Summary", true);
    detail = new EclipseRadioButton("Detail/Summary", "Detail");
    ButtonGroup bg3 = new ButtonGroup();
    bg3.add(summary);
    bg3.add(detail);

    // Set Up Borders
    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p1.add(pricing);
    p1.add(shipping);
    p1.setBorder(BorderFactory.createTitledBorder("Select By"));
    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(sourceByWriter);
    p2.add(writerBySource);
    p2.setBorder(BorderFactory.createTitledBorder("Sort By"));
    JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p3.add(summary);
    p3.add(detail);
    p3.setBorder(BorderFactory.createTitledBorder("Display Options"));

    // Build Panel
    northPanel.add(p1);
    northPanel.add(p2);
    northPanel.add(p3);
    northPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    centerPanel.add(northPanel, BorderLayout.NORTH);

    setLayout(new BorderLayout());
    add(ip, BorderLayout.NORTH);
    add(centerPanel, BorderLayout.CENTER);
  }

}
