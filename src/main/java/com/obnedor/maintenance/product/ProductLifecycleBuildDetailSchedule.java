/*
 * Edits three sleep windows (Monday to Friday, Saturday and Sunday) held as six time values in a
 * shared schedule array at positions 1 to 6. initContent builds the fields and the status bar, and
 * frameOpened then calls display, which converts each stored system time to the user's time and
 * fills the matching field. getSchedule reverses that conversion, reading the field values into a
 * new array in the same position order. windowCloseAllowed blocks closing until every day pair is
 * either fully empty or complete with its start below its stop.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TimeValidation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Product Lifecycle Build Detail Schedule
 */
public class ProductLifecycleBuildDetailSchedule extends ContentPane {

  /**
   * Created in createEclipseStatusBar and filled in display, so display must not run before
   * initContent.
   */
  protected ELabel time_zone_label;
  protected InputField mf_start_input;
  protected InputField mf_stop_input;
  protected InputField sat_start_input;
  protected InputField sat_stop_input;
  protected InputField sun_start_input;
  protected InputField sun_stop_input;
  /**
   * Position 1 holds the Monday to Friday start, 2 its stop, 3 and 4 the Saturday pair, and 5 and
   * 6 the Sunday pair; getSchedule writes the same layout.
   */
  protected EDynArray schedule;

  /**
   * Only stores the array; the input fields stay null until initContent runs buildComponents.
   */
  public ProductLifecycleBuildDetailSchedule(EDynArray schedule) {
    this.schedule = schedule;
  }

  /**
   Create the host window content.

   @external
   */
  public void initContent() {
    // buildComponents must run before display reads the input fields, and createEclipseStatusBar
    // creates the time zone label that display fills.
    setLayout(new BorderLayout());
    add(buildComponents(), BorderLayout.NORTH);
    add(createEclipseStatusBar(), BorderLayout.SOUTH);
  }

  /**
   Create the panel.
   */
  protected JPanel buildComponents() {
    // All six fields are built with the same arguments, so display, getSchedule and checkTimes can
    // treat each start and stop pair the same way.
    mf_start_input = new InputField("mf_start_input", new com.obnedor.inputs.TimeValidation(false), 15, true);
    mf_stop_input = new InputField("mf_stop_input", new com.obnedor.inputs.TimeValidation(false), 15, true);
    sat_start_input = new InputField("sat_start_input", new com.obnedor.inputs.TimeValidation(false), 15, true);
    sat_stop_input = new InputField("sat_stop_input", new com.obnedor.inputs.TimeValidation(false), 15, true);
    sun_start_input = new InputField("sun_start_input", new com.obnedor.inputs.TimeValidation(false), 15, true);
    sun_stop_input = new InputField("sun_stop_input", new com.obnedor.inputs.TimeValidation(false), 15, true);
    // Edits in any of the six fields are reported to this pane through its input change listener.
    mf_start_input.addInputChangeListener(this);
    mf_stop_input.addInputChangeListener(this);
    sat_start_input.addInputChangeListener(this);
    sat_stop_input.addInputChangeListener(this);
    sun_start_input.addInputChangeListener(this);
    sun_stop_input.addInputChangeListener(this);
    mf_start_input.setPreferredWidth(10);
    mf_stop_input.setPreferredWidth(10);
    sat_start_input.setPreferredWidth(10);
    sat_stop_input.setPreferredWidth(10);
    sun_start_input.setPreferredWidth(10);
    sun_stop_input.setPreferredWidth(10);
    addViewOnlyComponent(mf_start_input);
    addViewOnlyComponent(mf_stop_input);
    addViewOnlyComponent(sat_start_input);
    addViewOnlyComponent(sat_stop_input);
    addViewOnlyComponent(sun_start_input);
    addViewOnlyComponent(sun_stop_input);
    // Each day takes one grid row (0, 1 and 2). Column 0 holds the day label, 1 the start field, 2
    // the "To" label and 3 the stop field, with a 5-pixel strut added under the same constraints
    // before each of the last three.
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.anchor = GridBagConstraints.WEST;
    gc.gridx = 0;
    gc.gridy = 0;
    panel.add(new ELabel("", "M-F Sleep From"), gc);
    gc.gridx = 1;
    panel.add(Box.createHorizontalStrut(5), gc);
    panel.add(mf_start_input, gc);
    gc.gridx = 2;
    panel.add(Box.createHorizontalStrut(5), gc);
    panel.add(new JLabel("To"), gc);
    gc.gridx = 3;
    panel.add(Box.createHorizontalStrut(5), gc);
    panel.add(mf_stop_input, gc);
    gc.gridx = 0;
    gc.gridy = 1;
    panel.add(new ELabel("", "Saturday Sleep From"), gc);
    gc.gridx = 1;
    panel.add(Box.createHorizontalStrut(5), gc);
    panel.add(sat_start_input, gc);
    gc.gridx = 2;
    panel.add(Box.createHorizontalStrut(5), gc);
    panel.add(new JLabel("To"), gc);
    gc.gridx = 3;
    panel.add(Box.createHorizontalStrut(5), gc);
    panel.add(sat_stop_input, gc);
    gc.gridx = 0;
    gc.gridy = 2;
    panel.add(new ELabel("", "Sunday Sleep From"), gc);
    gc.gridx = 1;
    panel.add(Box.createHorizontalStrut(5), gc);
    panel.add(sun_start_input, gc);
    gc.gridx = 2;
    panel.add(Box.createHorizontalStrut(5), gc);
    panel.add(new JLabel("To"), gc);
    gc.gridx = 3;
    panel.add(Box.createHorizontalStrut(5), gc);
    panel.add(sun_stop_input, gc);
    return panel;
  }

  @SuppressWarnings("javadoc")
  protected EclipseStatusBar createEclipseStatusBar() {
    time_zone_label = new ELabel("", "");
    // The foreground comes from a look-and-feel key, so the time zone text follows the theme's
    // value colour.
    Color fg = UIManager.getColor("EclipseLabelValueColor");
    time_zone_label.setForeground(fg);
    EclipseStatusBar sbar = new EclipseStatusBar();
    // The left slot shows the user's time zone; the right slot shows the pane's view-only label.
    sbar.add("Time Zone : ", time_zone_label, 10, 1.0);
    sbar.add("", getViewOnlyLabel(), 15, 1.0);
    return sbar;
  }

  /**
   * Fills the fields once the frame is shown, after initContent has created every component that
   * display writes to.
   */
  public void frameOpened(EclipseFrameEvent e) {
    display();
  }

  /**
   Show the schedule times and the user's time zone.
   */
  public void display() {
    // A field is filled only when Tools.uniBoolean accepts the stored value; otherwise it keeps
    // its current contents. The value is set in user time, and a separate display string is
    // formatted from it by convertEclipseTime.
    String mf_start = schedule.toString(1);
    if (Tools.uniBoolean(mf_start)) {
      String mf_start_time = ToolsDateTime.convertSystemTimeToUserTime(mf_start);
      mf_start_input.setValue(mf_start_time);
      mf_start_input.setDisplayString(ToolsDateTime.convertEclipseTime(mf_start_time));

    }
    String mf_stop = schedule.toString(2);
    if (Tools.uniBoolean(mf_stop)) {
      String mf_stop_time = ToolsDateTime.convertSystemTimeToUserTime(mf_stop);
      mf_stop_input.setValue(mf_stop_time);
      mf_stop_input.setDisplayString(ToolsDateTime.convertEclipseTime(mf_stop_time));
    }
    String sat_start = schedule.toString(3);
    if (Tools.uniBoolean(sat_start)) {
      String sat_start_time = ToolsDateTime.convertSystemTimeToUserTime(sat_start);
      sat_start_input.setValue(sat_start_time);
      sat_start_input.setDisplayString(ToolsDateTime.convertEclipseTime(sat_start_time));
    }
    String sat_stop = schedule.toString(4);
    if (Tools.uniBoolean(sat_stop)) {
      String sat_stop_time = ToolsDateTime.convertSystemTimeToUserTime(sat_stop);
      sat_stop_input.setValue(sat_stop_time);
      sat_stop_input.setDisplayString(ToolsDateTime.convertEclipseTime(sat_stop_time));
    }
    String sun_start = schedule.toString(5);
    if (Tools.uniBoolean(sun_start)) {
      String sun_start_time = ToolsDateTime.convertSystemTimeToUserTime(sun_start);
      sun_start_input.setValue(sun_start_time);
      sun_start_input.setDisplayString(ToolsDateTime.convertEclipseTime(sun_start_time));
    }
    String sun_stop = schedule.toString(6);
    if (Tools.uniBoolean(sun_stop)) {
      String sun_stop_time = ToolsDateTime.convertSystemTimeToUserTime(sun_stop);
      sun_stop_input.setValue(sun_stop_time);
      sun_stop_input.setDisplayString(ToolsDateTime.convertEclipseTime(sun_stop_time));
    }
    // If the user record has no time zone, the label falls back to a common field value, so it is
    // not left blank for that reason.
    String user_time_zone = UserInformation.getField(Initials.TIME_ZONE).toString();
    if (user_time_zone.length() == 0) {
      user_time_zone = Common.getField(65);
    }
    time_zone_label.setText(user_time_zone);
  }

  /**
   Set our window title.

   @external
   */
  public String getTitle() {
    return "Product Lifecycle Build Detail Schedule";
  }

  /**
   * Builds a fresh array instead of changing the one given to the constructor. It reads each
   * field's stored value rather than its display string and converts it from user time back to
   * system time, mirroring display.
   */
  protected EDynArray getSchedule() {
    EDynArray schedule = new EDynArray();
    String mf_start = ToolsDateTime.convertUserTimeToSystemTime(mf_start_input.getID());
    String mf_stop = ToolsDateTime.convertUserTimeToSystemTime(mf_stop_input.getID());
    String sat_start = ToolsDateTime.convertUserTimeToSystemTime(sat_start_input.getID());
    String sat_stop = ToolsDateTime.convertUserTimeToSystemTime(sat_stop_input.getID());
    String sun_start = ToolsDateTime.convertUserTimeToSystemTime(sun_start_input.getID());
    String sun_stop = ToolsDateTime.convertUserTimeToSystemTime(sun_stop_input.getID());
    schedule.set(1, mf_start);
    schedule.set(2, mf_stop);
    schedule.set(3, sat_start);
    schedule.set(4, sat_stop);
    schedule.set(5, sun_start);
    schedule.set(6, sun_stop);
    return schedule;
  }

  /**
   Check each time edit and stop exiting if they're not valid.

   @external
   */
  public boolean windowCloseAllowed() {
    // Returning false keeps the window open, with focus already moved to the field at fault.
    return checkTimes();
  }

  /**
   * Checks the pairs in Monday to Friday, Saturday, Sunday order and stops at the first failure,
   * so only one error is shown at a time. A pair with both fields empty is skipped. If only one
   * field is filled, focus moves to the empty one. Start and stop are compared as integers with
   * >=, so equal values such as 600 and 600 are rejected as well as a start above its stop.
   */
  protected boolean checkTimes() {
    // MF
    if (!mf_start_input.getID().equals("") || !mf_stop_input.getID().equals("")) {
      if (mf_start_input.getID().equals("")) {
        EclipseOptionPane.showErrorMessage("MFStartTime", this, "Enter a M-F Sleep From Time.");
        mf_start_input.requestFocus();
        return false;
      } else if (mf_stop_input.getID().equals("")) {
        EclipseOptionPane.showErrorMessage("MFStopTime", this, "Enter a M-F Sleep Stop Time.");
        mf_stop_input.requestFocus();
        return false;
      } else if (Tools.uniInt(mf_start_input.getID()) >= Tools.uniInt(mf_stop_input.getID())) {
        EclipseOptionPane.showErrorMessage("MFStartAfterStop", this, "M-F Sleep From must be less than Sleep To.");
        mf_start_input.requestFocus();
        return false;
      }
    }
    // Saturday pair, checked under the same rules as the Monday to Friday pair.
    if (!sat_start_input.getID().equals("") || !sat_stop_input.getID().equals("")) {
      if (sat_start_input.getID().equals("")) {
        EclipseOptionPane.showErrorMessage("SatStartTime", this, "Enter a Saturday Sleep From Time.");
        sat_start_input.requestFocus();
        return false;
      } else if (sat_stop_input.getID().equals("")) {
        EclipseOptionPane.showErrorMessage("SatStopTime", this, "Enter a Saturday Sleep Stop Time.");
        sat_stop_input.requestFocus();
        return false;
      } else if (Tools.uniInt(sat_start_input.getID()) >= Tools.uniInt(sat_stop_input.getID())) {
        EclipseOptionPane.showErrorMessage("SaturdayStartAfterStop", this, "Saturday Sleep From must be less than Sleep To.");
        sat_start_input.requestFocus();
        return false;
      }
    }
    // Sunday pair, checked under the same rules.
    if (!sun_start_input.getID().equals("") || !sun_stop_input.getID().equals("")) {
      if (sun_start_input.getID().equals("")) {
        EclipseOptionPane.showErrorMessage("SunStartTime", this, "Enter a Sunday Sleep From Time.");
        sun_start_input.requestFocus();
        return false;
      } else if (sun_stop_input.getID().equals("")) {
        EclipseOptionPane.showErrorMessage("SunStopTime", this, "Enter a Sunday Sleep Stop Time.");
        sun_stop_input.requestFocus();
        return false;
      } else if (Tools.uniInt(sun_start_input.getID()) >= Tools.uniInt(sun_stop_input.getID())) {
        EclipseOptionPane.showErrorMessage("SundayStartAfterStop", this, "Sunday Sleep From must be less than Sleep To.");
        sun_start_input.requestFocus();
        return false;
      }
    }
    // Reached only when every pair is either empty or complete with its start below its stop.
    return true;
  }
}
