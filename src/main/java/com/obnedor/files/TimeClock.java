package com.obnedor.files;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.addon.timeclock.TimeClockInDialog;
import com.obnedor.addon.timeclock.TimeClockOutDialog;
import com.obnedor.addon.timeclock.TimeClockOutMissedDialog;

/**
 * Represents the logged on user's TIME.CLOCK record, which says whether the user is clocked in,
 * and prompts the user to clock in or out. The record is written by the host when the user clocks
 * in (TC.CLOCK.IN.CREATE), out (TC.CLOCK.OUT.CREATE) or enters a missed clock out
 * (TC.CLOCK.OUT.MISSED). The time clock is add-on product 6.
 */
public class TimeClock extends StandardFile
{
  /** Time clock add-on product number. */
  private static final int TIME_CLOCK_ADD_ON = 6;

  /** Eclipse date and time (days * 86400 + seconds) of the open clock in; empty when clocked out. */
  public static final FieldKey CLOCK_IN_DATETIME = FieldKey.getFieldKey(1);

  /**
   * Reads the logged on user's time clock record; a missing record means clocked out.
   */
  public TimeClock()
  {
    super("TIME.CLOCK");
    String user = EclipseSession.getUserID();
    EDynArray record = Tools.readRecord("TIME.CLOCK", user);
    if (record == null) record = new EDynArray();
    setValue(user, record, false, true);
  }

  /**
   * Checks that the user may use the time clock.
   *
   * @param authKey An authorization key the user must also hold; empty for none.
   * @return "" when allowed, else the message to show.
   */
  public String checkAuth(String authKey)
  {
    if (!AddOnProducts.isAddOnEnabled(TIME_CLOCK_ADD_ON)) {
      return "The Time Clock add-on product is not enabled.";
    }
    if (authKey != null && !authKey.isEmpty() && !Authorization.checkKey(authKey)) {
      return "Not authorized for " + authKey + ".";
    }
    return "";
  }

  /**
   * Returns true when the user is clocked in.
   */
  public boolean isClockedIn()
  {
    return !getField(CLOCK_IN_DATETIME).isEmpty();
  }

  /**
   * Prompts the user to clock in. At logon (fromMenu false) this happens only for users set to be
   * prompted (user field AUTO_CLOCK_IN) who are not clocked in yet; from the menu it always does,
   * telling the user why when it can't. An open clock in from an earlier day is a missed clock
   * out, which the user enters first.
   *
   * @param fromMenu true when the user asked to clock in.
   */
  public void clockIn(boolean fromMenu)
  {
    String authError = checkAuth("");
    if (!authError.isEmpty()) {
      if (fromMenu) EclipseOptionPane.showErrorMessage("TimeClock_NoAuth", null, authError, "Time Clock");
      return;
    }
    if (!fromMenu && !Tools.uniBoolean(UserInformation.getField(Initials.AUTO_CLOCK_IN))) {
      return;
    }
    if (isClockedIn()) {
      String clockIn = getField(CLOCK_IN_DATETIME);
      long today = ToolsDateTime.getHostDateTime().toLong(1);
      if (Tools.uniLong(clockIn) / 86400 >= today) {
        if (fromMenu) EclipseOptionPane.showErrorMessage("TimeClock_In", null, "You are already clocked in.", "Time Clock");
        return;
      }
      String skipClockIn = EclipseWindowController.showDialog(null, new TimeClockOutMissedDialog(clockIn), true);
      if ("1".equals(skipClockIn)) {
        return;
      }
    }
    EclipseWindowController.showDialog(null, new TimeClockInDialog(), true);
  }

  /**
   * Prompts the user to clock out, when clocked in. At logoff (fromMenu false) this happens only
   * for time clock users; from the menu it tells the user why when it can't.
   *
   * @param fromMenu true when the user asked to clock out.
   */
  public void clockOut(boolean fromMenu)
  {
    String authError = checkAuth("");
    if (!authError.isEmpty()) {
      if (fromMenu) EclipseOptionPane.showErrorMessage("TimeClock_NoAuth", null, authError, "Time Clock");
      return;
    }
    if (!isClockedIn()) {
      if (fromMenu) EclipseOptionPane.showErrorMessage("TimeClock_Out", null, "You are not clocked in.", "Time Clock");
      return;
    }
    EclipseWindowController.showDialog(null, new TimeClockOutDialog(), true);
  }
}
