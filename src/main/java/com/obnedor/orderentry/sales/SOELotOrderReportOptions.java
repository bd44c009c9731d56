/*
 * A dialog with three check boxes that choose whether the lot order report shows price, cost and
 * GP%. OK or Cancel sets the return value to "OK" or "CANCEL" and closes the window. After an
 * "OK", the caller reads getReportOptions, which encodes the check boxes' state at that moment.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.inputs.EclipseCheckBox;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Dialog for choosing whether the lot order report shows price, cost and GP%.
 */

public class SOELotOrderReportOptions extends ContentPane implements ActionListener {

  public SOELotOrderReportOptions() {
  }

  /**
   * Rebuilt on each call: a checked box puts "1" in value 1, 2 or 3 of attribute 1, and an
   * unchecked box leaves that value empty. initContent must have created the boxes first.
   */
  public EDynArray getReportOptions() {
    reportOptions = new EDynArray("");

    if (showPrice.isSelected())
      reportOptions.set(1, 1, "1");
    if (showCost.isSelected())
      reportOptions.set(1, 2, "1");
    if (showGP.isSelected())
      reportOptions.set(1, 3, "1");

    return reportOptions;
  }

  /**
   * Any command other than "OK", including Cancel, returns "CANCEL".
   */
  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();
    if (cmd.equals("OK"))
      setReturnValue("OK");
    else
      setReturnValue("CANCEL");

    closeWindow();
  }

  public void initContent() {
    showPrice = new EclipseCheckBox("ShowPrice", "Show Price");
    showCost = new EclipseCheckBox("ShowCost", "Show Cost");
    showGP = new EclipseCheckBox("ShowGP%", "Show GP%");

    JPanel p = new JPanel(new GridLayout(3,1));
    p.setBorder(BorderFactory.createTitledBorder(""));
    p.add(showPrice);
    p.add(showCost);
    p.add(showGP);

    EButton ok = new EButton("", "OK");
    EButton cancel = new EButton("", "Cancel");

    ok.addActionListener(this);
    cancel.addActionListener(this);
    ok.setMnemonic('O');
    cancel.setMnemonic('C');

    JPanel b = new JPanel();
    b.add(ok);
    b.add(cancel);

    setLayout(new BorderLayout());
    add(p, BorderLayout.CENTER);
    add(b, BorderLayout.SOUTH);
  }


  public String getTitle() {
    return "Lot Order Report Options";
  }

  // protected data members
  protected EDynArray reportOptions;

  protected EclipseCheckBox showPrice;
  protected EclipseCheckBox showCost;
  protected EclipseCheckBox showGP;
}
