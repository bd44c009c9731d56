/*
 * Defines a report pane with no input components that supplies only its title and the
 * USER.PHR.LOGIN routine name.
 */
package com.obnedor.reports.eom;

import com.obnedor.reports.AbstractReportPane;

/**
 *  this class reports on user logins
 *
 */
public class UserLoginsReport extends AbstractReportPane
{


   @Override
   protected void buildComponents()
   {

   }



   @Override
   protected String getPhantomRoutine()
   {
      return "USER.PHR.LOGIN";
   }



   @Override
   protected String getReportTitle()
   {
      return "User Logins Report";
   }
}
