package com.obnedor.inputs;

import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class PercentageInput extends NumberInput {

  /**
   * This is the constructor for create a percentage input field.
   *
   * @help_id The help window ID for validation help.
   * @max_percentage_allowed The maximum percentage allowed.  Entering a number over this
   *  value will flag the entry.
   * @decimal places the number of decimal places allowed.
   */
  public PercentageInput(String help_id,
                         double max_percentage_allowed,
                         int    decimal_places,
                         int    mr_conversion)
  {

    // The base input is built with a fixed "perc_comp" name and 10000 as its limit; the caller's
    // maximum is then applied through setMaximumRange.
    super("perc_comp", 10000, decimal_places, mr_conversion, true, null, null);
    setMaximumRange(max_percentage_allowed);
    perc_label = new JLabel("%");

    // Adding the label runs through EventThreadRunner so the change to Swing is made on the event
    // thread.
    EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
    {
        public void run()
        {
          add(perc_label, BorderLayout.EAST);
        }
    });

  }

  private JLabel perc_label;

}
