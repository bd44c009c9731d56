/*
 * Shows a message warning that every queued customer's size and sensitivity will be updated and
 * the queue cleared, with no print option. The update itself runs as host routine
 * SPRC.PH.CUST.UPDATE, named by getPhantomRoutine.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class SprcCustomerUpdate extends AbstractReportPane
{

  
  protected void buildComponents()
  {
    JPanel myInputPanel = new JPanel ( new BorderLayout() );
    JLabel msg = new JLabel("<html>You are about to update the size and sensitivity for all<br>customers in the queue and clear the contents of the queue.</html>" );
    msg.setForeground(UIManager.getColor("EclipseLabelValueColor"));
    myInputPanel.add( msg );
    add( myInputPanel );
  }
  
  public boolean hasPrintAbility()
  {
    return false;
  }

  protected String getReportTitle()
  {
    return "Update Customer Size and Sensitivity Settings";
  }

  protected String getPhantomRoutine()
  {
    return "SPRC.PH.CUST.UPDATE";
  }

}
