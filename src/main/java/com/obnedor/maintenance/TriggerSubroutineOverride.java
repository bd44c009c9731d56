/*
 * Lets a user view and override the subroutine attached to a trigger, comparing the entered name
 * with a default fetched from the host. initContent builds the input field, the two value labels
 * and the Restore, OK and Cancel buttons. frameOpened then calls AT.GET.SUBR to fill the default
 * label and choose the field's starting value. inputValueChanged and the Restore button keep the
 * Setting Level label and the Restore button in step with whether the field matches that default.
 * OK or Cancel sets the return value and closes, and callers then read the chosen name through
 * getSubroutine.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TriggerSubroutineOverride
    extends ContentPane
    implements InputChangeListener {

  /**
   * cn, act and trigger are used only as arguments 1 to 3 of AT.GET.SUBR in frameOpened.
   */
  private String cn;
  private String act;
  private String trigger;
  private InputField subr;
  private JLabel default_label;
  private JLabel setting_label;
  private EButton restore_button;
  /**
   * The override name supplied by the caller; an empty string makes the field start at the
   * default, and OK overwrites it with the field's ID.
   */
  private String sub_name;

  /**
   * Passed to setReturnValue so the opener can tell an OK close from a Cancel close.
   */
  public static final String OK = "ok";
  public static final String CANCEL = "cancel";

  public TriggerSubroutineOverride(
      String cn,
      String act,
      String trigger,
      String sub_name,
      boolean view_only) {
    this.cn = cn;
    this.act = act;
    this.trigger = trigger;
    // view_only is inherited from ContentPane and is read back through isViewOnly when frameOpened
    // decides whether Restore may be enabled.
    this.view_only = view_only;
    this.sub_name = sub_name;
  }

  public void initContent() {

    // Default Subroutine
    default_label = new JLabel();
    default_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));

    // Setting
    setting_label = new JLabel();
    setting_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));

    // Set Your Subroutine
    subr = new InputField(
        "subr",
        new Validation("S:VERF.PGM.NAME.PE", "MCU"),
        -1,
        true);
    subr.addInputChangeListener(this);
    subr.setPreferredWidth(25);

    // Build Label Panel
    InputPanel p = new InputPanel();
    p.add("Subroutine", subr);
    p.add("Setting Level", setting_label);
    p.add("Default Subroutine", default_label);

    // Build Button Panel
    JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
    restore_button = new EButton(
        "restore",
        "Restore Default",
        'R',
        this);

    this.addViewOnlyComponent(restore_button);
    this.addViewOnlyComponent(subr);
    bp.add(restore_button);
    bp.add(new EButton("OK", "OK", 'O', this));
    bp.add(new EButton("Cancel", "Cancel", 'C', this));

    // Add Panels
    setLayout(new BorderLayout());
    add(p, BorderLayout.NORTH);
    add(bp, BorderLayout.SOUTH);
    setTitle("Subroutine Override");
  }

  public void frameOpened(EclipseFrameEvent e) {

    // Retrieve Default Subroutine
    EclipseSubroutine sub = new EclipseSubroutine("AT.GET.SUBR", 5);
    sub.setArg(1, cn);
    sub.setArg(2, trigger);
    sub.setArg(3, act);
    sub.setArg(4, "Control");
    try {
      sub.call();
      String def_sub = sub.getArg(0);
      default_label.setText(def_sub);

      // Set Override
      if (def_sub.equals(this.sub_name)) {
        setting_label.setText("Default");
        restore_button.setEnabled(false);
      } else {
        setting_label.setText("Customer");
        restore_button.setEnabled(!this.isViewOnly());
      }

      if (!(sub_name.equals(""))) {
        subr.setValue(sub_name);
      } else {
        subr.setValue(def_sub);
      }
    } catch (Exception ex) {
      LOGGER.error("Failed to complete call to subroutine AT.GET.SUBR.", ex);
    }
  }

  public void inputValueChanged(InputChangeEvent evt) {
    if (evt.getSource().equals(subr)) {
      // The check is against the label text, so it depends on frameOpened having already filled in
      // the default.
      if (evt.getNewID().equals(default_label.getText())) {
        restore_button.setEnabled(false);
        setting_label.setText("Default");
      } else {
        restore_button.setEnabled(true);
        setting_label.setText("Customer");
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("OK")) {
      setReturnValue(OK);
      // sub_name is captured before closeWindow so it reflects the final field value.
      this.sub_name = subr.getID();
      closeWindow();
    } else if (e.getSource().equals(restore_button)) {
      restore_button.setEnabled(false);
      subr.setValue(default_label.getText());
      setting_label.setText("Default");
    } else if (e.getActionCommand().equals("Cancel")) {
      setReturnValue(CANCEL);
      closeWindow();
    }
  }

  public String getSubroutine() {
    return subr.getID();
  }
  
  private static final Logger LOGGER = 
      Logger.getLogger(TriggerSubroutineOverride.class);
}
