/*
 * Shows one user's time clock log in a table and refreshes it whenever the user ID or the
 * selection criteria change. updateDisplay is the single fetch path: it sends the user ID and
 * criteria to JAVA.TIME.CLOCK.LOG, then fills the table, the time zone label and the title from
 * the results. The inner SelectionDialog writes as-of date, adjuster and text filters into the
 * shared selection_criteria array, and the Clear Selection menu item empties it; both then refresh
 * the log. A user ID given to the constructor is applied when the frame opens.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class TimeClockLog extends ContentPane implements ActionListener,
    InputChangeListener {

  /**
   * Optional user ID from the constructor; when it is null or empty, frameOpened leaves the screen
   * waiting for input.
   */
  private String user_id;
  private EclipseTable table;
  private InputField user_input;
  /**
   * Filter values shared with SelectionDialog. They are created in initContent, so the inner
   * dialog and updateDisplay rely on initContent having run first.
   */
  private EDynArray selection_criteria;
  private SelectionDialog sel_dialog;

  private JLabel time_zone_label;

  public TimeClockLog() {}

  public TimeClockLog(String user_id) {
    this.user_id = user_id;
  }

  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();
    if (cmd.equals("Exit")) {
      closeWindow();
    } else if (cmd.equals("Select Criteria")) {
      selectCriteria();
    } else if (cmd.equals("Clear Selection")) {
      // Clearing the value removes all three filters before the refresh.
      selection_criteria.setValue("");
      updateDisplay();
    }
  }

  private void selectCriteria() {
    // The dialog is created once and reused, so later openings show the same dialog object.
    if (sel_dialog == null) {
      sel_dialog = new SelectionDialog();
    }
    EclipseWindowController.showDialog(this, sel_dialog, true);
  }

  public void inputValueChanged(InputChangeEvent ev) {
    updateDisplay();
  }

  private void updateDisplay() {
    EclipseSubroutine sbr;
    try {
      // Arguments 0 and 1 go in; arguments 2 and 3 come back as the table rows and the time zone
      // text.
      sbr = new EclipseSubroutine("JAVA.TIME.CLOCK.LOG", 4);
      sbr.setArg(0, user_input.getID());
      sbr.setArg(1, selection_criteria);
      sbr.call();

      EDynArray tbl_data = new EDynArray(sbr.getArg(2));
      table.setData(tbl_data);
      
      time_zone_label.setText("Time Zone : " + sbr.getArg(3));
      // The title uses the ID value of the user field rather than its display text.
      setTitle("Time Clock Log - " + user_input.getID());
    } catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine JAVA.TIME.CLOCK.LOG.", e);
    }
  }

  public void frameOpened(EclipseFrameEvent ev) {
    // Without a preset user ID, no fetch happens until the user enters one.
    if (user_id != null && !user_id.equals("")) {
      user_input.setValue(user_id);
      updateDisplay();
    }
  }

  public boolean hasExternalMenus() {
    return true;
  }

  public Component[] getExternalMenus() {
    EMenu[] menus = new EMenu[2];
    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("Exit", 120, 123, this);

    menus[1] = new EMenu("Selection", 'S');
    menus[1].addItem("Select Criteria", 108, 0, this);
    menus[1].addItem("Clear Selection", KeyEvent.VK_C, 0, this);
    return menus;
  }

  private JPanel createTopPanel() {
    user_input = new InputField("", new Validation("S:VERF.USER.ID",
        "CALL SEL.CONV.INITIALS"), 35, false);
    user_input.setPreferredWidth(40);
    user_input.setAsInitialIDField(true);
    user_input.addInputChangeListener(this);

    InputPanel panel = new InputPanel();
    JLabel uid = new JLabel("User ID");
    uid.setDisplayedMnemonic('I');
    uid.setLabelFor(user_input);
    panel.add(uid, user_input);
    panel.setBorder(BorderFactory.createTitledBorder(""));
    return (panel);
  }

  private Container createCenterPanel() {
    EclipseTableColumn[] cols = new EclipseTableColumn[4];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Adjusted", false, 6);
    cols[1] = TableColumnFactory.createDateColumn("Date", false, 6);
    cols[2] = TableColumnFactory.createReadOnlyColumn("Time", false, 6);
    cols[3] = TableColumnFactory.createReadOnlyColumn("Comment", true, 35);
    table = new EclipseTable(cols, false);
    table.setVisibleRowCount(15);
    return (table.getScrollContainer());
  }

  private JPanel createStatusBar() {
    EclipseStatusBar sbar = new EclipseStatusBar();
    time_zone_label = new JLabel("Time Zone :    ");
    sbar.add(time_zone_label, 20, 1.0);
    // This reads from table, so createCenterPanel must run before createStatusBar.
    sbar.add(table.getLineInfoComponent(), 5, .15);
    return (sbar);
  }

  public void initContent() {
    selection_criteria = new EDynArray();
    setLayout(new BorderLayout());
    // Order matters here: selection_criteria must exist before any refresh, and the table must
    // exist before the status bar reads its line info component.
    add(createTopPanel(), BorderLayout.NORTH);
    add(createCenterPanel(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
    setTitle("Time Clock Activity Log Viewing");
  }

  // EclipseWindow for selecting criteria
  @SuppressWarnings("serial")
  private class SelectionDialog extends ContentPane implements ActionListener {
    private DateInput asof_input;
    private InputField adjuster_input;
    private InputField text_input;

    public SelectionDialog() {}

    public void actionPerformed(ActionEvent ev) {
      String cmd = ev.getActionCommand();
      if (cmd.equals("Cancel")) {
        closeWindow();
      } else if (cmd.equals("OK")) {
        // All filters go into row 1 as attributes 1 to 3, overwriting the previous selection.
        selection_criteria.set(1, 1, asof_input.getID());
        selection_criteria.set(1, 2, adjuster_input.getID());
        selection_criteria.set(1, 3, text_input.getID());
        // The dialog closes before the outer screen refreshes with the criteria just stored.
        closeWindow();
        updateDisplay();
      }
    }

    public void initContent() {
      asof_input = new DateInput("");
      asof_input.setPreferredWidth(20);
      adjuster_input = new InputField("", new Validation("S:VERF.USER.ID",
          "CALL SEL.CONV.INITIALS"), 35, true);
      text_input = new InputField("", new Validation("", "MCU"), -1, true);

      InputPanel selpanel = new InputPanel();
      selpanel.add("As Of", asof_input);
      selpanel.add(new JLabel("Adjuster"), adjuster_input);
      selpanel.add(new JLabel("Text String"), text_input);

      JPanel buttons = new JPanel();
      EButton ok = new EButton("", "OK");
      ok.addActionListener(this);
      ok.setMnemonic('O');
      buttons.add(ok);

      EButton cancel = new EButton("", "Cancel");
      cancel.addActionListener(this);
      cancel.setMnemonic('C');
      buttons.add(cancel);

      setLayout(new BorderLayout());
      add(selpanel, BorderLayout.CENTER);
      add(buttons, BorderLayout.SOUTH);
      setTitle("Selection Criteria");
    }
  }
  
  /**
   * The logger is static, so it is initialized with the class and usable from updateDisplay even
   * though it is declared last.
   */
  private static final Logger LOGGER = Logger.getLogger(TimeClockLog.class);
}
