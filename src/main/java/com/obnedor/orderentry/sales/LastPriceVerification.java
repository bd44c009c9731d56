package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputPanel;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows how a line item's price compares with the price the customer last paid for the product
 * (host subroutine OE.LAST.PRICE, action GET), and lets the user take the last price instead
 * (action APPLY, which changes the order). The comparison is NONE when the customer never bought
 * the product; otherwise LOWER, HIGHER or SAME.
 */
public class LastPriceVerification extends ContentPane implements ActionListener
{
  private static final Logger LOGGER = Logger.getLogger(LastPriceVerification.class);

  private final Ledger ledger;
  private final int gen;
  private final String ldid;
  private String priceComparison = "NONE";
  private EDynArray lastPrice = new EDynArray();
  private String returnValue = "CANCEL";

  /**
   * Reads the last price of the line item's product for the order's customer.
   * @param ledger the order
   * @param gen the generation of the order
   * @param ldid the line item
   */
  public LastPriceVerification(Ledger ledger, int gen, String ldid)
  {
    this.ledger = ledger;
    this.gen = gen;
    this.ldid = ldid;
    EDynArray result = call("GET");
    if (result != null) {
      lastPrice = new EDynArray(result.toString(1));
      priceComparison = result.toString(2).isEmpty() ? "NONE" : result.toString(2);
    }
  }

  /**
   * Calls OE.LAST.PRICE: arguments 0 order, 1 generation, 2 line item, 3 action; it answers in 4
   * the last price (1 price, 2 unit, 3 date, 4 order), in 5 the comparison, in 6 an error.
   * @return attribute 1 the last price, 2 the comparison; null on error
   */
  private EDynArray call(String action)
  {
    try {
      OESubroutine subr = new OESubroutine(ledger, "OE.LAST.PRICE", 7);
      subr.setArg(0, ledger.getID());
      subr.setArg(1, "" + gen);
      subr.setArg(2, ldid);
      subr.setArg(3, action);
      subr.call();
      String error = subr.getArg(6);
      if (!error.isEmpty()) {
        if (action.equals("APPLY")) EclipseOptionPane.showErrorMessage("lastPriceError", this, error);
        return null;
      }
      EDynArray result = new EDynArray();
      result.set(1, new EDynArray(subr.getArg(4)).lower(1));
      result.set(2, subr.getArg(5));
      return result;
    } catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine OE.LAST.PRICE.", e);
      return null;
    }
  }

  /**
   * Returns how the line's price compares with the last price: NONE, LOWER, HIGHER or SAME.
   */
  public String getPriceComparison()
  {
    return priceComparison;
  }

  @Override
  public void initContent()
  {
    EDynArray last = lastPrice.raise(1);
    InputPanel ip = new InputPanel();
    ip.add(new JLabel("Last Price"), new JLabel(last.toString(1) + " " + last.toString(2)));
    ip.add(new JLabel("Date"), new JLabel(ToolsDateTime.convertEclipseDate(last.toString(3))));
    ip.add(new JLabel("Order"), new JLabel(last.toString(4)));
    ip.add(new JLabel("Current Price Is"), new JLabel(priceComparison));

    JPanel buttons = new JPanel();
    EButton use = new EButton("useLastPrice", "Use Last Price");
    EButton keep = new EButton("keepPrice", "Keep Price");
    use.setActionCommand("Use");
    keep.setActionCommand("Keep");
    use.addActionListener(this);
    keep.addActionListener(this);
    use.setEnabled(!priceComparison.equals("NONE") && !ledger.isViewOnly());
    buttons.add(use);
    buttons.add(keep);
    setLayout(new BorderLayout());
    add(ip, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
  }

  public void actionPerformed(ActionEvent evt)
  {
    if ("Use".equals(evt.getActionCommand())) {
      if (call("APPLY") == null) return;
      returnValue = "OK";
    } else {
      returnValue = "OK".equals(returnValue) ? returnValue : "CANCEL";
    }
    closeWindow();
  }

  @Override
  public String getReturnValue()
  {
    return returnValue;
  }

  @Override
  public String getTitle()
  {
    return "Last Price Verification";
  }
}
