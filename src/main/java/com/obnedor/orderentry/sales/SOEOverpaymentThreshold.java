package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;

import java.text.DecimalFormat;

/**
 * Holds the overpayment limits from the control record as a lazily created singleton; reinitialize
 * reloads them.
 */
public class SOEOverpaymentThreshold {

  // private constructor
  private SOEOverpaymentThreshold() {
    initialize();
  }

  private void initialize() {
    // load the threshold information from the control record
    EDynArray overpayment_threshold = Tools.readControlRecord("SOE.OVERPAY.THRESHOLD");
    overpayment_percentage = Tools.uniInt(overpayment_threshold.toString(1));
    overpayment_total = Tools.uniLong(overpayment_threshold.toString(2));
  }

  /**
   * Returns true when the payment must not proceed. pay_amt and totalDue are in cents; the
   * percentage is stored as a whole percent above 100, so 110 caps a 500.00 due at 550.00. The cap
   * applies only when totalDue exceeds the stored total.
   */
  public boolean exceedsOverpaymentThreshold(ContentPane parent, String pay_amt, long totalDue) {
    double payment = Tools.uniDouble(Tools.uniDouble(pay_amt) / 100);
    // A percentage of 100 or less disables the cap check entirely.
    if (overpayment_percentage > 100) {
      double percentage = overpayment_percentage / 100.0;
      double limit = Tools.uniDouble(totalDue * percentage) / 100;
      if (payment > limit && totalDue > overpayment_total) {
        // display an error because the user attempted to overpay beyond the threshold
        // and the total amount due was over the stated threshold.
        String error_message = "The payment amount entered ($" + getDollarValue(payment) +
                               ") exceeds the" + (char) 0xFE + "maximum payment limit of $" + getDollarValue(limit) + ".";

        EclipseOptionPane.showErrorMessage("pay_threshold", parent, error_message);
        return true;
      }
    }

    // check to if the payment exceeds 1 million dollars
    if (payment > 1000000) {
      String message = "Warning! The payment amount entered exceeds $1 million." + (char) 0xFE + "Do you want to continue?";
      int ans = EclipseOptionPane.showOptionDialog("pay_too_high", parent, message, parent.getTitle(),
                                                   EclipseOptionPane.WARNING_MESSAGE, new String[] {"Yes", "No"}, 1);
      // Choice index 1 is No, so only declining stops the payment; the default highlights No.
      if (ans == 1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Formats with two fixed decimals and thousands grouping, e.g. 1234567.5 as 1,234,567.50 in a
   * locale that groups with commas.
   */
  private String getDollarValue(double amt) {
    DecimalFormat formatter = new DecimalFormat();
    formatter.setMinimumIntegerDigits(1);
    formatter.setMinimumFractionDigits(2);
    formatter.setMaximumFractionDigits(2);
    formatter.setGroupingSize(3);
    return formatter.format(amt).toString();
  }

  /**
   * Gets the singleton instance for this class.
   * @return the singleton instance.
   */
  public static SOEOverpaymentThreshold getInstance() {
    if (instance == null) {
      instance = new SOEOverpaymentThreshold();
    }
    return instance;
  }

  /**
   * Reloads the threshold settings into the existing singleton instance, if one exists.
   */
  public static void reinitialize() {
    if (instance != null) {
      instance.initialize();
    }
  }

  // threshold settings
  protected int overpayment_percentage = 0;
  protected long overpayment_total = 0;

  /** The singleton instance. */
  public static SOEOverpaymentThreshold instance;

}
