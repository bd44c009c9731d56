package com.obnedor.maintenance.physical;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;

public class PrintCountSheets extends AbstractReportPane {
  private InputField count_id;
  private InputField title_disp;
  private InputField branch_disp;
  private InputField ctrl_disp;

  private InputField sort_by;
  private NumberInput start_ctrl;
  private NumberInput end_ctrl;
  private InputField prt_type;
  private InputField pg_break;

  /**
   * Returns null; this report does not receive messages
   */
  public ContentPane getMessageReceiverContentPane() {
    return null;
  }

  /**
   * Builds the main GUI components and layout
   */
  protected void buildComponents() {
    setLayout(new BorderLayout(5, 5));

    add(buildMainPanel());

    setTitle("Print Count Sheets");
  }

  private InputPanel buildMainPanel() {
    count_id = new InputField("CountID", new Validation("WORK.MISC,1,,PHYS:", ""), 30, false);
    count_id.setAsInitialIDField(true);
    count_id.addInputChangeListener(this);

    sort_by = new InputField("SortBy", new DataValidation(
        ",Ctrl#,Buy Line,Price Line By Description,"
            + "Location by Ctrl#,Location by PLine by Desc," + "Location by PLine by SellGroup,Location by Description"),
        30, false);

    start_ctrl = new NumberInput("StartControl", 6, 0, 0, false, null, null);
    end_ctrl = new NumberInput("EndControl", 6, 0, 0, false, null, null);
    prt_type = new InputField("SheetsOrCards", new DataValidation(",Sheets,Cards"), 20, false);
    pg_break = new InputField("PageBreak", new DataValidation(",No Page Breaks,Line"), 20, false);
    title_disp = new InputField("Title", null, 30, true);
    title_disp.setMinimumSize(new Dimension(200, title_disp.getPreferredSize().height));
    title_disp.setPreferredSize(title_disp.getMinimumSize());
    title_disp.setEnabled(false);

    branch_disp = new InputField("Branch", null, 30, true);
    branch_disp.setEnabled(false);
    ctrl_disp = new InputField("LastCtrl", null, 30, true);
    ctrl_disp.setEnabled(false);

    sort_by.setValue("Ctrl#");
    prt_type.setValue("Sheets");
    pg_break.setValue("No Page Breaks");

    InputPanel input_panel = new InputPanel();

    input_panel.add(new JLabel("Count ID #"), count_id);
    input_panel.add(new JLabel("Title"), title_disp);
    input_panel.add(new JLabel("Branch"), branch_disp);
    input_panel.add(new JLabel("Last Control #"), ctrl_disp);
    input_panel.add(new JLabel("Sort By"), sort_by);

    input_panel.add(new JLabel("Start Control #"), start_ctrl);
    input_panel.add(new JLabel("End Control #"), end_ctrl);
    input_panel.add(new JLabel("Print Sheets or Cards"), prt_type);
    input_panel.add(new JLabel("Page Break on"), pg_break);

    return input_panel;
  }

  /**
   * Allows this report to respond to input changes <li>If the count ID is changed, the count's title, branch and
   * last control number are shown and the page break options are rebuilt from the branch's location layout
   * @param ev The input change event
   */
  public void inputValueChanged(InputChangeEvent ev) {
    if (!ev.getSource().equals(count_id)) return;

    String brk_opts = ",No Page Breaks,Line";

    // The count ID may come back with the "PHYS:" prefix; it is stripped for display and then
    // added again below to form the record key.
    count_id.setValue(count_id.getID().replace("PHYS:", ""));
    String phys_id = ("PHYS:" + count_id.getDisplayString());
    EDynArray phys_rec = Tools.readRecord("WORK.MISC", phys_id);

    // An unknown count clears the display fields and resets page breaks to the two fixed options,
    // so choices from a previously loaded count don't linger.
    if (phys_rec == null) {
      title_disp.setValue("");
      branch_disp.setValue("");
      ctrl_disp.setValue("");
      pg_break.setValidation(new DataValidation(brk_opts));
      return;
    }

    title_disp.setValue(phys_rec.get(1));
    branch_disp.setValue(phys_rec.get(2));

    // Attribute 6 holds the next control number, so the last one used is one less; for example, 42
    // shows as 41.
    String next_ctrl = phys_rec.get(6).toString();
    if (Tools.isNumeric(next_ctrl)) ctrl_disp.setValue(String.valueOf(Integer.parseInt(next_ctrl) - 1));
    else ctrl_disp.setValue("");

    // The location layout is keyed by the count's branch from attribute 2, so the page break
    // choices depend on which branch the count belongs to.
    EDynArray layout_rec = Tools.readControlRecord("PROD.LOCATION.LAYOUT~" + phys_rec.get(2).toString());

    // Each layout level with a positive length becomes a page break option
    int ct = Tools.dcount(layout_rec.get(6), '\u00fd');
    for (int i = 1; i <= ct; i++) {
      String loc_len = layout_rec.get(6, i).toString();
      if (Tools.isNumeric(loc_len) && Integer.parseInt(loc_len) > 0) {
        brk_opts += ("," + layout_rec.get(5, i).toString());
      }
    }
    pg_break.setValidation(new DataValidation(brk_opts));
  }

  /**
   * Returns the phantom routine name for this report
   * @return The phantom routine name
   */
  protected String getPhantomRoutine() {
    return "PHYS.PHR.PRINT.SHEET";
  }

  /**
   * Returns the report title
   * @return The report title
   */
  protected String getReportTitle() {
    return "Count Sheet Printing";
  }

  /**
   * Determines if running the report is allowed <li>Check for valid inputs; if any are missing, they must be edited
   * before the report is run
   * @return True if the report can be run
   */
  protected boolean runReportAllowed() {
    String input_errors = new String("");
    // This placeholder is replaced by whichever missing field is checked last, and focus only
    // moves to it when at least one field is missing.
    InputField return_inp = new InputField("returnInput");

    // Every missing field is gathered into one message rather than stopping at the first; focus
    // then goes to the last missing field in this order.
    if (start_ctrl.getDisplayString().equals("")) {
      input_errors += "Start Control #\n";
      return_inp = start_ctrl;
    }

    if (end_ctrl.getDisplayString().equals("")) {
      input_errors += "End Control #\n";
      return_inp = end_ctrl;
    }

    if (prt_type.getDisplayString().equals("")) {
      input_errors += "Print Sheets or Cards\n";
      return_inp = prt_type;
    }

    if (pg_break.getDisplayString().equals("")) {
      input_errors += "Page Break on\n";
      return_inp = pg_break;
    }

    if (!input_errors.equals("")) {
      showErrorMsg("Missing Required Fields: \n" + input_errors);
      return_inp.requestFocus();
      return false;
    }

    // The range check only runs when both bounds are numeric, and equal bounds pass.
    if (Tools.isNumeric(start_ctrl.getDisplayString()) && Tools.isNumeric(end_ctrl.getDisplayString())
        && Integer.parseInt(start_ctrl.getDisplayString()) > Integer.parseInt(end_ctrl.getDisplayString())) {
      showErrorMsg("Starting control number must not be larger than the ending control number.");
      start_ctrl.requestFocus();
      return false;
    }

    return true;
  }

  private void showErrorMsg(String error_msg) {
    EclipseOptionPane.showMessageDialog("", this, error_msg, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
  }

  /**
   * Returns the prefix for the column selection process
   * @return The column selection prefix
   */
  public String getColumnSelectionPrefixCode() {
    return "COUNT.SHEET.SETUP";
  }

  /**
   * Returns the parameter list
   * @return The parameter list
   */
  public EDynArray getParameterList() {
    EDynArray plist = new EDynArray();
    // The order of these positions is the parameter list the phantom routine receives; the count
    // ID is sent without its "PHYS:" prefix.
    plist.set(1, count_id.getDisplayString());
    plist.set(2, start_ctrl.getID());
    plist.set(3, end_ctrl.getID());
    plist.set(4, prt_type.getID());
    plist.set(5, pg_break.getID());
    plist.set(6, sort_by.getID());

    return plist;
  }
}
