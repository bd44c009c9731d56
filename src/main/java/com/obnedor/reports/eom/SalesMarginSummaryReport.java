/*
 * Provides the sales margin summary report screen: branch, a date range and a checkbox for
 * miscellaneous charges, sent as six parameters to SLS.PHR.SLS.MARGIN. buildComponents registers
 * the pane as a listener on the start date. Through that, picking a start date fills in the end
 * date. runReportAllowed rejects a blank start date and only then consults the inherited
 * required-field check.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SalesMarginSummaryReport
    extends AbstractReportPane
    implements ActionListener, InputChangeListener
{

  protected BranchInputField branchInput;
  protected DateInput startInput;
  protected DateInput endInput;
  protected EclipseCheckBox miscChargesYorN;

  protected String costType = "";

  public SalesMarginSummaryReport()
  {
    super("S");
  }

  public String getColumnSelectionPrefixCode()
  {
    return "SLS.MARGIN.SUMM";
  }

  public void actionPerformed(ActionEvent ev)
  {
  }

  /**
   * Runs on start-date changes only when the start is not blank. A start on the 26th forces the
   * end to the 25th of the next month, e.g. 26 June gives 25 July. Any other day only fills a
   * blank end date with today and leaves an entered one alone.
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
    return "Sales Margin Summary Report";
  }

  public String getPhantomRoutine()
  {
    return "SLS.PHR.SLS.MARGIN";
  }

  /**
   * The explicit blank-start check runs before checkRequiredFields, so its message and focus move
   * come first.
   */
  public boolean runReportAllowed()
  {
    if (startInput.getID().isEmpty())
    {
      EclipseOptionPane.showErrorMessage("Show Error", this, "Start Date Cannot Be Blank!");
      startInput.grabFocus();
      return false;
    }

    return checkRequiredFields();
  }

  /**
   * Appends branch list, branch display, start, end, the checkbox value and the selection
   * criteria, in that order.
   */
  public EDynArray getParameterList()
  {
    String br_disp = Tools.getBranchDisplayParameter(branchInput.getDisplayString(), "1");
    String br_list = Tools.getBranchListParameter();
    EDynArray temp = new EDynArray();
    temp.append(br_list);
    temp.append(br_disp);
    temp.append(startInput.getID());
    temp.append(endInput.getID());
    temp.append(miscChargesYorN.getValue());
    temp.append(getSelectionCriteria());
    return temp;
  }

  public void buildComponents()
  {
    branchInput = new BranchInputField("Branch", 15, true, false);
    branchInput.setAsInitialIDField(true);

    startInput = new DateInput("Start Date", true);
    // Registering here is what makes inputValueChanged fire on start-date edits.
    startInput.addInputChangeListener(this);
    startInput.setIsRequired(true);

    endInput = new DateInput("End Date", true);
    endInput.setNullsAllowed(false);

    new StartEndDateVerifier(startInput, endInput, this);

    miscChargesYorN = new EclipseCheckBox("IncludeMiscCharges");

    InputPanel ip = new InputPanel();
    ip.add("Branch", branchInput);
    ip.add("Start Date", startInput);
    ip.add("End Date", endInput);
    ip.add("Include Miscellaneous Charges", miscChargesYorN);

    setLayout(new BorderLayout());
    add(ip, BorderLayout.CENTER);
  }
}
