/*
 * Provides the sales opportunity pipeline report screen. It gathers branch, date range, source,
 * stage, status, win confidence and a job-bid option, and sends them as nine parameters to
 * SLS.PHR.OPPORTUNITY. With no explicit constructor, the base pane's no-argument constructor is
 * used. Both listener methods are empty, so field changes trigger no action. runReportAllowed
 * requires a job-bid choice before it defers to the inherited required-field check.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SalesOpportunityPipelineReport
    extends AbstractReportPane
    implements ActionListener, InputChangeListener
{

  protected BranchInputField branchInput;
  protected DateInput startInput;
  protected DateInput endInput;
  protected InputField sourceInput;
  protected InputField stageInput;
  protected InputField statusInput;
  protected InputField winConfidenceInput;
  protected InputField jobBidOptionInput;

  /**
   * Empty bodies satisfy ActionListener and InputChangeListener. Nothing here reacts to clicks or
   * value changes.
   */
  public void actionPerformed(ActionEvent ev)
  {
  }

  public void inputValueChanged(InputChangeEvent ev)
  {
  }

  public String getReportTitle()
  {
    return "Sales Opportunity Pipeline Report";
  }

  public String getPhantomRoutine()
  {
    return "SLS.PHR.OPPORTUNITY";
  }

  /**
   * The job-bid check runs first and moves focus to that field, so a blank option is reported
   * before any other required field.
   */
  public boolean runReportAllowed()
  {
    if (jobBidOptionInput.getID().isEmpty())
    {
      EclipseOptionPane.showErrorMessage("Show Error", this, "Job Bid flag is required");
      jobBidOptionInput.grabFocus();
      return false;
    }
    return checkRequiredFields();
  }

  /**
   * Appends nine values in fixed order: branch list, branch display, start, end, source, stage,
   * status, win confidence and job-bid option.
   */
  public EDynArray getParameterList()
  {
    String br_disp = Tools.getBranchDisplayParameter(branchInput.getDisplayString(), "1");
    String br_list = Tools.getBranchListParameter();
    EDynArray temp = new EDynArray();
    temp.append(br_list);
    temp.append(br_disp);
    temp. append(startInput.getID());
    temp. append(endInput.getID());
    temp. append(sourceInput.getID());
    temp. append(stageInput.getID());
    temp. append(statusInput.getID());
    temp. append(winConfidenceInput.getID());
    temp. append(jobBidOptionInput.getID());
    return temp;
  }

  public void buildComponents()
  {
    branchInput = new BranchInputField("Branch", 15, true, false);
    branchInput.setAsInitialIDField(true);
    // Here the branch is marked required directly on the field rather than through a separate
    // required-field call.
    branchInput.setIsRequired(true);

    startInput = new DateInput("StartDate", true);

    endInput = new DateInput ("EndDate", true);

    new StartEndDateVerifier(startInput, endInput, this);

    // Source, stage and win confidence each check against their own named control list.
    sourceInput = new InputField ("Source", new ControlValidation ("OPPORTUNITY.SOURCES"), 25, true);

    stageInput = new InputField ("Stage", new ControlValidation ("OPPORTUNITY.STAGES"), 25, true);

    // Status accepts Won or Lost from a fixed list. The list also begins with an empty entry.
    statusInput = new InputField ("Status", new Validation ("D:,Won,Lost", ""), 6, true);

    winConfidenceInput = new InputField ("WinConfidence", new ControlValidation ("OPPORTUNITY.WIN.VALUES"), 25, true);

    jobBidOptionInput = new InputField ("JobBidOption", new Validation ("D:,Include,Exclude,Only", ""), 7, true);
    // Defaults to Include, so the check in runReportAllowed fails only if the user blanks it.
    jobBidOptionInput.setValue ( "Include", "Include");

    InputPanel ip = new InputPanel();
    ip.add ("Branch/Territory/All", branchInput);
    ip.add ("Start Date", startInput);
    ip.add ("End Date", endInput);
    ip.add ("Source", sourceInput);
    ip.add ("Stage", stageInput);
    ip.add ("Status", statusInput);
    ip.add ("Win Confidence", winConfidenceInput);
    ip.add ("Job Bids (Include/Exclude/Only)", jobBidOptionInput);

    setLayout(new BorderLayout());
    add(ip, BorderLayout.CENTER);
  }
}
