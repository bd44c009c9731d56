/*
 * A dialog that collects the source account, subledger, branch, fiscal year and percentage for
 * copying a G/L budget. Year and percentage entries outside their limits are rejected with a beep
 * and the previous value is restored. OK requires an account and then closes the window with the
 * return value "OK"; Cancel closes it with "CANCEL". The caller then reads the entered values
 * through the getters.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class GLBudgetCopy extends ContentPane {

  private InputField acct;
  private InputField subGl;
  private SubGLValidation subGlValidation;
  private BranchInputField branch;
  private NumberInput perc;
  private NumberInput year;
  private String ret_val;
  private int curr_year;

  public void initContent() {
    // The account field is the main input, and a change to it drives the subledger field through
    // `inputValueChanged`.
    acct = new InputField("acct", new Validation("S:VERF.GL.ID,~ALL", "TGENLED;X;3;3"), -1, true);
    acct.setPreferredWidth(20);
    acct.addInputChangeListener(this);
    
    subGlValidation = new SubGLValidation("", true, true);
    subGl = new InputField("Subledger", subGlValidation, 20, true);
    subGl.setPreferredWidth(20);
    // The subledger field stays disabled until an account that allows subledgers is entered.
    subGl.setEnabled(false);
    
    year = new NumberInput("year");
    year.addInputChangeListener(this);
    branch = new BranchInputField("branch", 20, false, false);
    perc = new NumberInput("perc");
    perc.addInputChangeListener(this);
    
    InputPanel p = new InputPanel();
    p.add("Account to Copy From", acct);
    p.add("Subledger to Copy From", subGl);
    p.add("Branch of Account", branch);
    p.add("Fiscal Year of Budget to Copy", year);
    p.add("Percentage of Budget", perc);
    p.setBorder(BorderFactory.createTitledBorder(""));
    JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
    bp.add(new EButton("", "OK", 'O', this));
    bp.add(new EButton("", "Cancel", 'C', this));
    setLayout(new BorderLayout());
    add(p, BorderLayout.NORTH);
    add(bp, BorderLayout.SOUTH);
    setTitle("G/L Budget Copy");
    
    Calendar cal = Calendar.getInstance();
    // The fiscal year field starts on the current calendar year, which is also the centre of the
    // accepted year range.
    curr_year = cal.get(Calendar.YEAR);
    year.setValue(Integer.toString(curr_year));
  }

  public void inputValueChanged(InputChangeEvent e) {
    String new_id = e.getNewID();
    String old_id = e.getOldID();
    // Any change of account clears the subledger, points its validation at the new parent account,
    // and enables the field only when that account allows subledgers.
    if (e.getSource().equals(acct)) {
      subGlValidation.setParentGL(new_id);
      subGl.setEnabled(SubGLValidation.isSubGLAllowed(new_id));
      subGl.setValue("");
    } else if (e.getSource().equals(year)) {
      // Only years within 20 of the current year are accepted; with a current year of N, anything
      // from N-20 to N+20 passes.
      if (Tools.uniInt(new_id) > curr_year + 20 || Tools.uniInt(new_id) < curr_year - 20) {
        Toolkit.getDefaultToolkit().beep();
        year.setValue(old_id);
        year.requestFocus();
      }
    } else if (e.getSource().equals(perc)) {
      // Only the upper limit of 999 is checked for the percentage.
      if (Tools.uniInt(new_id) > 999) {
        Toolkit.getDefaultToolkit().beep();
        perc.setValue(old_id);
        perc.requestFocus();
      }
    }
  }

  public String getReturnValue() {
    return ret_val;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("OK")) {
      // When the account is empty, `ret_val` stays "" so the dialog stays open and focus returns
      // to the account field.
      if (acct.getID().equals("")) {
        showMessage("Account ID is required");
        acct.requestFocus();
        ret_val = "";
      } else
        ret_val = "OK";
    } else if (e.getActionCommand().equals("Cancel"))
      ret_val = "CANCEL";
    // The window closes only once `ret_val` holds "OK" or "CANCEL".
    if (!ret_val.equals(""))
      closeWindow();
  }

  public String getAccount() {
    // The getters read the fields' current IDs, so they return whatever was entered when the
    // dialog closed.
    return acct.getID();
  }

  public String getSubGL() {
    return subGl.getID();
  }

  public String getYear() {
    return year.getID();
  }

  public String getBranch() {
    return branch.getID();
  }

  public String getPerc() {
    return perc.getID();
  }
}
