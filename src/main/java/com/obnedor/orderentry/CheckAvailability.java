/*
 * Opens a schedule dialog for the Check Availability report. When the dialog closes with OK, it
 * starts the SOE.PH.CHECK.AVAIL phantom with the chosen schedule and then closes the window.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CheckAvailability
  extends ReportPhantomScheduler
  implements ActionListener
{
  private static final String RPT_TITLE = "Check Availability";
  private static final String PHANTOM_ROUTINE = "SOE.PH.CHECK.AVAIL";

  ReportOptions report_options;


  public CheckAvailability()
  {
    super(new EDynArray(RPT_TITLE), false);
  }

  /**
   * The superclass handles the dialog first. Only on OK is its return value used as the report
   * schedule.
   */
  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
    if (getCloseOption().equals("OK"))
    {
      report_options = new ReportOptions(this, RPT_TITLE, PHANTOM_ROUTINE, false);
      report_options.setSchedule(new EDynArray(getReturnValue()));
      PhantomExecute.startReport(this, 3, RPT_TITLE, PHANTOM_ROUTINE, new EDynArray(""), report_options, "");
      closeWindow();
    }
  }
}
