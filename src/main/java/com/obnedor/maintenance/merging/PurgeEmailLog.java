/*
 * A report pane that asks for one "Purge As Of" date and passes it as the only parameter to the
 * phantom routine PURGE.PH.EMAIL.LOG, with printing turned off. buildComponents creates the date
 * input that getParameterList later reads, so it must run first.
 */
package com.obnedor.maintenance.merging;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Date;

public class PurgeEmailLog extends AbstractReportPane {

  /**
   * Shared by buildComponents, which creates it, and getParameterList, which reads it; it is null
   * until buildComponents has run.
   */
  private DateInput input_date;

  @Override
  protected void buildComponents() {
    InputPanel centerInput = new InputPanel();

    setLayout(new BorderLayout());

    input_date = new DateInput("Date", true);
    input_date.setPreferredWidth(8);

    centerInput.add(new ELabel("date", "Purge As Of"), input_date);

    this.add(centerInput);
  }

  @Override
  protected String getPhantomRoutine() {
    return "PURGE.PH.EMAIL.LOG";
  }

  @Override
  public EDynArray getParameterList() {
    String today = ToolsDateTime.convertDateJavaToEclipse(new Date());
    String sd = input_date.getID();
    // A blank entry falls back to today's date, so the routine never gets an empty date.
    if (sd.equals("")) sd = today;
    // The entry and today's date both go to realDate, and its result, not the raw entry, becomes
    // parameter 1.
    String psd = ToolsDateTime.realDate(sd, today);
    EDynArray params = new EDynArray();
    params.set(1, psd);
    return params;
  }

  @Override
  protected String getReportTitle() {
    return "Purge E-mail Log";
  }

  @Override
  public boolean hasPrintAbility() {
    return false;
  }
}
