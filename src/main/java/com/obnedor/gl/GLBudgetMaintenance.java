/*
 * Maintains per-month general-ledger budget figures for one account, optional subledger, branch
 * and year in a Swing screen. The header inputs pick the record, and getData loads it by calling
 * the GL.BUDGET.DATA subroutine. Save, delete, copy and roll up call the same subroutine with a
 * different mode string in argument 5, and rows come back in argument 4. Edits to budget cells or
 * to the total field keep the total and the difference columns in step, and they set the changed
 * flag. windowCloseAllowed, rollDown and the budget-kind switches check that flag before the
 * loaded figures are replaced. clearScreen returns the screen to ID-only mode with the header
 * inputs enabled, and a successful getData leaves ID-only mode and locks the header.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

public class GLBudgetMaintenance extends ContentPane implements InputChangeListener,
                                                                TableInputChangeListener
{
  /**
   * Leaves both initial values null, so frameOpened starts on an empty form in ID-only mode.
   */
  public GLBudgetMaintenance()
  {
  }
  
  /**
   * Presets the account ID and branch so that frameOpened loads that record straight away. delete
   * later checks that both are non-null to decide between closing the window and clearing the
   * form.
   */
  public GLBudgetMaintenance(String gl_id, String br)
  {
    this.initial_branch = br;
    this.initial_id = gl_id;
  }

  /**
   * Order matters here: current_year is resolved first because createTable and createTotalPanel
   * build it into column headers and the total label. The table must exist before createStatusBar,
   * which embeds the table's line-info component.
   */
  public void initContent()
  {
    this.current_year = getCurrentFiscalYear();
    createTable();
    setLayout(new BorderLayout());
    add(createFields(), BorderLayout.NORTH);
    JPanel p = new JPanel(new BorderLayout());
    p.add(this.table.getScrollContainer(), BorderLayout.CENTER);
    p.add(createTotalPanel(), BorderLayout.SOUTH);
    add(p, BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
    setTitle("G/L Budget Maintenance");
  }

  /**
   * The empty-form path is taken only when both preset values are null or empty. If just one was
   * supplied, the load path still runs, and getData then reports the missing field.
   */
  public void frameOpened(EclipseFrameEvent ev)
  {
    if (((this.initial_id == null) || (this.initial_id.equals(""))) && ((this.initial_branch 
      == null) || (this.initial_branch.equals(""))))
    {
      setIDOnly(true);
      // Overwrites the calendar year that createFields put in the field with the fiscal year
      // computed in initContent.
      this.year_field.setValue("" + this.current_year);
    }
    else
    {
      this.year_field.setValue("" + this.current_year);
      this.branch_field.setValue(this.initial_branch);
      this.account_field.setID(this.initial_id);
      // Looks up display text for the preset ID. The value at position (2,1) of the result becomes
      // the account's visible text, and a null result leaves the display string untouched.
      EDynArray e = Tools.convertIDS(this.initial_id, "TGENLED;X;3;3");
      if (e != null) this.account_field.setDisplayString(e.get(2, 1)
        .toString());
      getData();
    }
  }

  public boolean hasExternalMenus()
  {
    return true;
  }

  /**
   * actionPerformed dispatches on the menu labels as action commands, so renaming an item here
   * also requires changing the matching branch there.
   */
  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[2];
    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addItem("Next Item", KeyEvent.VK_N, KeyEvent.VK_PERIOD, this, false, false);
    menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, false, true);
    menus[0].addItem("Copy From", KeyEvent.VK_C, KeyEvent.VK_C, this, false, true);
    menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, false, true);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1] = new EMenu("Edit", 'E', this, this);
    // Show Actual and Hide Actual share a ButtonGroup, so checking one clears the other; Hide
    // starts checked.
    this.show_actual = menus[1].addCheckBoxItem("Show Actual", KeyEvent.VK_A, 0, 
      false, true);
    this.show_actual.addActionListener(this);
    this.hide_actual = menus[1].addCheckBoxItem("Hide Actual", KeyEvent.VK_H, 0, 
      false, true);
    this.hide_actual.setSelected(true);
    this.hide_actual.addActionListener(this);
    ButtonGroup gr = new ButtonGroup();
    gr.add(this.show_actual);
    gr.add(this.hide_actual);
    menus[1].addSeparator();
    // The G/L Budget and Balance Budget pair selects which kind of budget is read and written.
    // Every subroutine call sends balance_budget.isSelected() as argument 3.
    this.gl_budget = menus[1].addCheckBoxItem("G/L Budget", KeyEvent.VK_G, 0, false, 
      true);
    this.gl_budget.addActionListener(this);
    this.gl_budget.setSelected(true);
    this.balance_budget = menus[1].addCheckBoxItem("Balance Budget", KeyEvent.VK_B, 0, 
      false, true);
    this.balance_budget.addActionListener(this);
    ButtonGroup bg = new ButtonGroup();
    bg.add(this.gl_budget);
    bg.add(this.balance_budget);
    menus[1].addSeparator();
    menus[1].addItem("Monthly Percentage", KeyEvent.VK_M, KeyEvent.VK_M, this, false, true);
    this.rollUp = menus[1].addItem("Roll Up", KeyEvent.VK_U, KeyEvent.VK_U, this, false, 
      true);
    this.rollDown = menus[1].addItem("Roll Down", KeyEvent.VK_D, KeyEvent.VK_D, this, false, 
      true);

    // Both roll items start disabled. getData only ever disables them again, when subledgers are
    // not allowed or a subledger value is entered.
    this.rollUp.setEnabled(false);
    this.rollDown.setEnabled(false);
    return menus;
  }

  /**
   * Handles the header inputs. A new account resets the form and the subledger rules, a new year
   * is range-checked, and a new total is spread over the months. The branch field also registers
   * here but has no branch, so branch changes do nothing in this method.
   */
  public void inputValueChanged(InputChangeEvent e)
  {
    Object src = e.getSource();
    String newID = e.getNewID();
    if (src.equals(this.account_field)) {
      // Passing fromInputChange=true keeps clearScreen from touching the subledger input's enabled
      // state, because the next lines set it from isSubGLAllowed.
      clearScreen(false, true);
      this.year_field.setValue("" + Calendar.getInstance().get(Calendar.YEAR));
      // Points subledger validation at the new parent account so that only its subledgers are
      // accepted.
      this.subledger_valid.setParentGL(newID);
      this.isSubGLAllowed = SubGLValidation.isSubGLAllowed(newID);
      this.subledger_input.setEnabled(this.isSubGLAllowed);
    } else if (src.equals(this.year_field)) {
      Calendar cal = Calendar.getInstance();
      int year = cal.get(Calendar.YEAR);
      int new_year = Tools.uniInt(newID);
      // Accepts only years within 30 of the calendar year. In 2024, entering 2060 beeps and
      // restores the previous value, and current_year stays unchanged.
      if ((new_year > year + 30) || (new_year < year - 30)) {
        Toolkit.getDefaultToolkit().beep();
        this.year_field.setValue(e.getOldID());
        return;
      }
      // current_year feeds the column headers, but only when getData next refreshes them.
      this.current_year = new_year;
    }
    else if (src.equals(this.total_field)) {
      doTotal(Tools.uniLong(newID));
      this.changed = true;
    }
  }

  /**
   * Spreads a new total over the budget column in proportion to the current budget values. When
   * the current sum is zero or negative, each month gets value/12 instead. The last row takes
   * whatever remains, so the rows always add up to exactly value despite integer division.
   * Example: rows 100, 200 and 700 with a new value of 500 give 50 and 100, and the last row gets
   * 350. With a zero sum and 1000 over 12 rows, eleven rows get 83 and the last gets 87.
   */
  protected void doTotal(long value) {
    long tot = value;
    long total = 0L;
    // The old sum is taken before any row is rewritten, so every share uses the original
    // proportions.
    for (int i = 0; i < this.table.getRowCount(); i++) {
      total += Tools.uniLong(this.table.getIDValueAt(i, 1));
    }
    for (int k = 0; k < this.table.getRowCount(); k++) {
      long val = Tools.uniLong(this.table.getIDValueAt(k, 1));
      long l = value / 12L;
      if (total > 0L) {
        l = value * val / total;
      }
      if (k == this.table.getRowCount() - 1) {
        l = tot;
      }
      // tot tracks the part not yet handed out, which is what the last row receives.
      tot -= l;
      this.table.setValueAtAbsolute(Long.toString(l), k, 1, false);
      // The difference columns 4 and 7 are recomputed against the actuals in columns 3 and 6 for
      // each rewritten row, so they never lag behind the new budget.
      long act_last = Tools.uniLong(this.table
        .getIDValueAt(k, 3));
      long acct_curr = Tools.uniLong(this.table
        .getIDValueAt(k, 6));
      long diff_last = l - act_last;
      long diff_cur = l - acct_curr;

      this.table
        .setValueAtAbsolute(Long.toString(diff_last), k, 4, false);
      this.table
        .setValueAtAbsolute(Long.toString(diff_cur), k, 7, false);
    }
  }

  /**
   * Reacts to table edits. Only the budget column (1) triggers a new total and a new pair of
   * differences for the edited row, but an edit in any column marks the record as changed.
   */
  public void inputValueChanged(TableInputChangeEvent e) {
    int row = e.getRow();
    int col = e.getColumn();
    if (col == 1) {
      // Rebuilds the total by summing every budget row rather than adjusting it by the difference,
      // so the field always equals the column sum.
      long l = 0L;
      for (int i = 0; i < this.table.getRowCount(); i++) {
        l += Tools.uniLong(this.table.getIDValueAt(i, 1));
      }
      this.total_field.setValue(Long.toString(l));
      // Takes the new amount from the event, not from the cell, when working out that row's
      // differences.
      long new_val = Tools.uniLong(e.getNewID());
      long act_last = Tools.uniLong(this.table
        .getIDValueAt(row, 3));
      long acct_curr = Tools.uniLong(this.table
        .getIDValueAt(row, 6));
      long diff_last = new_val - act_last;
      long diff_cur = new_val - acct_curr;
      this.table
        .setValueAtAbsolute(Long.toString(diff_last), row, 4, false);
      this.table
        .setValueAtAbsolute(Long.toString(diff_cur), row, 7, false);
    }
    this.changed = true;
  }

  /**
   * Builds eight columns: month, budget for current_year, then a D-C and actual pair for the prior
   * year with its difference, and the same for current_year. Indices 1, 3, 4, 6 and 7 are
   * hard-coded throughout the class, so reordering the columns breaks doTotal, save and the total
   * overrides. hideActual and showActual toggle columns 2 to 7.
   */
  protected void createTable()
  {
    this.cols = new EclipseTableColumn[8];
    this.cols[0] = TableColumnFactory.createInputTableColumn("Month", null, 15, 
      true, false, true, 15, 15, 15);
    this.cols[0].setCellRenderer(new MonthRenderer());
    // Marks the month column as totaled so the totals row shows the word "Total" in that column.
    this.cols[0].setIsTotaled(true);
    this.cols[0].setOverridenTotalValue("Total");
    this.cols[1] = 
      TableColumnFactory.createNumberColumn("Budget " + Integer.toString(this.current_year), 
      2, 2, true, true, true, true, 15);
    this.cols[1].setIsTotaled(true);
    this.cols[1].setHelpID("Budget_Column");
    this.cols[2] = TableColumnFactory.createReadOnlyColumn("D-C", false, 7, 7, 7);
    this.cols[2].setIsTotaled(true);
    this.cols[3] = TableColumnFactory.createReadOnlyColumn("Actual - " + Integer.toString(this.current_year - 1), false, 15);
    this.cols[3].setIsTotaled(true);
    this.cols[3].setHelpID("Actual_Column");
    this.cols[4] = 
      TableColumnFactory.createNumberColumn("Difference", 
      2, 2, false, 15);
    this.cols[5] = TableColumnFactory.createReadOnlyColumn("D-C", false, 7, 7, 7);
    this.cols[5].setIsTotaled(true);
    this.cols[6] = TableColumnFactory.createReadOnlyColumn("Actual - " + Integer.toString(this.current_year), false, 15);
    this.cols[6].setIsTotaled(true);
    this.cols[6].setHelpID("Actual_Column");
    this.cols[7] = 
      TableColumnFactory.createNumberColumn("Difference", 
      2, 2, false, 15);
    this.table = new EclipseTable(this.cols, false, false, true);
    this.table.setVisibleRowCount(12);
    this.table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    // The table, the two total-panel buttons and the total field are all registered as ID-only
    // components alongside each other.
    addIDOnlyComponent(this.table);
    this.table.addTableInputChangeListener(this);
    this.table.setHelpID("GLBudgetTable");

    // The month column is never edited; focus jumps to the budget column instead.
    this.table.setEditabilityVerifier(new EditabilityVerifier()
    {
      public boolean verifyEditability(int row, int col)
      {
        if (col == 0) {
          GLBudgetMaintenance.this.table.selectCellAt(row, col + 1);
          return false;
        }
        return true;
      }
    });
  }

  /**
   * Builds the header row: account, subledger, branch, year and the Update button. Subledger
   * starts disabled and is enabled only by an account change that allows subledgers.
   * actionPerformed treats the "Update" command as a request to load the record through getData.
   */
  protected JPanel createFields()
  {
    this.account_field = new InputField("Account", new Validation("S:VERF.GL.ID,~ALL", 
      "TGENLED;X;3;3"), 30, false);
    this.account_field.setAsInitialIDField(true);
    this.account_field.setPreferredWidth(20);
    this.account_field.addInputChangeListener(this);
    this.subledger_valid = new SubGLValidation("", true, true);
    this.subledger_input = new InputField("Subledger", this.subledger_valid, 20, true);
    this.subledger_input.setPreferredWidth(15);
    this.subledger_input.setEnabled(false);
    JLabel subGLLabel = new JLabel("SubLedger");
    subGLLabel.setLabelFor(this.subledger_input);
    this.branch_field = new BranchInputField("Branch", 10, false, false, false);
    this.branch_field.addInputChangeListener(this);
    this.year_field = new NumberInput("Year");
    // Starts at the calendar year; frameOpened then replaces it with the fiscal year.
    this.year_field.setValue("" + Calendar.getInstance().get(Calendar.YEAR));
    this.year_field.setPreferredWidth(6);
    this.year_field.addInputChangeListener(this);
    this.update_button = new EButton("Update", "Update", 'P', this);

    // Lays everything out in one grid row. Labels get no extra width, and the account, subledger,
    // branch and year inputs share the spare space in weights 1, 1, 0.3 and 0.2.
    JPanel p = new JPanel(new java.awt.GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.weightx = 0.0D;
    gc.gridy = 0;
    p.add(new JLabel("Account"), gc);
    gc.gridx += 1;
    gc.weightx = 1.0D;
    p.add(this.account_field, gc);
    gc.gridx += 1;
    gc.weightx = 0.0D;
    p.add(subGLLabel, gc);
    gc.gridx += 1;
    gc.weightx = 1.0D;
    p.add(this.subledger_input, gc);
    gc.gridx += 1;
    gc.weightx = 0.0D;
    p.add(new JLabel("Branch"), gc);
    gc.gridx += 1;
    gc.weightx = 0.3D;
    p.add(this.branch_field, gc);
    gc.gridx += 1;
    gc.weightx = 0.0D;
    p.add(new JLabel("Year"), gc);
    gc.gridx += 1;
    gc.weightx = 0.2D;
    p.add(this.year_field, gc);
    gc.gridx += 1;
    gc.weightx = 0.0D;
    gc.anchor = GridBagConstraints.CENTER;
    p.add(this.update_button, gc);
    return p;
  }

  /**
   * Status bar: the loaded account ID, a red label naming the budget kind, and the table's line
   * info, with widths in a 0.4, 0.4, 0.2 split.
   */
  protected JPanel createStatusBar()
  {
    this.id_label = new ELabel("id_lbl");
    this.budget_label = new ELabel("budget_lbl");
    this.budget_label.setForeground(Color.red);
    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add("Account ID : ", this.id_label, 0.4D);
    bar.add("", this.budget_label, 0.4D);
    bar.add("", this.table.getLineInfoComponent(), 0.2D);
    return bar;
  }

  /**
   * Checks account, branch and year in that order, stopping at the first empty one with a message
   * and focus on it. The subroutine receives the combined account and subledger ID, branch, year,
   * the balance flag and the mode "GET.DATA". It returns rows in argument 4 and summary values in
   * argument 6.
   */
  protected void getData()
  {
    String gl_id = this.account_field.getID();
    if (gl_id.equals("")) {
      EclipseOptionPane.showErrorMessage("getData(1)", this, 
        "Please enter an account ID");
      this.account_field.requestFocus();
      return;
    }

    String branch = this.branch_field.getID();
    if (branch.equals("")) {
      EclipseOptionPane.showErrorMessage("getData(2)", this, 
        "Please enter a branch");
      this.branch_field.requestFocus();
      return;
    }

    String year = this.year_field.getID();
    if (year.equals("")) {
      EclipseOptionPane.showErrorMessage("getData(3)", this, 
        "Please enter a year");
      this.year_field.requestFocus();
      return;
    }

    boolean balance = this.balance_budget.isSelected();

    EclipseSubroutine sub = new EclipseSubroutine("GL.BUDGET.DATA", 7);

    sub.setArg(0, getCombinedGlId());
    sub.setArg(1, branch);
    sub.setArg(2, year);
    sub.setArg(3, balance);
    sub.setArg(5, "GET.DATA");
    try
    {
      sub.call();
      EDynArray msg = new EDynArray(sub.getArg(6));
      EDynArray data = new EDynArray(sub.getArg(4));
      // The title and label are first set for the balance-sheet kind, then overwritten when G/L
      // Budget is selected, so exactly one kind shows.
      setTitle("G/L Balance Sheet Budget Maintenance - " + this.account_field.getDisplayString());

      this.budget_label.setText("Balance Sheet");

      if (this.gl_budget.isSelected()) {
        setTitle("G/L Budget Maintenance - " + this.account_field.getDisplayString());

        this.budget_label.setText("G/L Budget");
      }

      this.id_label.setText(this.account_field.getID());
      // Column totals are overridden only when the first summary value is Debit or Credit.
      // Otherwise any earlier overrides stay until clearScreen blanks them. The D-C totals are
      // three parts joined by a separator, and the actual totals come from summary values 3 and 4.
      if ((msg.toString(1, 1).equals("Debit")) || 
        (msg.toString(1, 1).equals("Credit"))) {
        this.cols[2].setOverridenTotalValue(msg.toString(1, 1) + "\u00fc" + 
          msg.toString(1, 1) + 
          "\u00fc" + 
          "1");
        this.cols[5].setOverridenTotalValue(msg.toString(1, 2) + "\u00fc" + 
          msg.toString(1, 2) + 
          "\u00fc" + 
          "1");
        this.cols[3].setOverridenTotalValue(msg.toString(1, 3));
        this.cols[6].setOverridenTotalValue(msg.toString(1, 4));
      }
      this.table.setData(data);
      // Headers are refreshed after loading because current_year may have changed since
      // createTable built them.
      this.cols[1].setHeaderValue("Budget - " + this.current_year);
      this.cols[3].setHeaderValue("Actual - " + (this.current_year - 1));
      this.cols[6].setHeaderValue("Actual - " + this.current_year);
      
      // Sets the total field to the sum of the loaded budget column.
      long total = 0L;
      for (int i = 0; i < this.table.getRowCount(); i++) {
        total += Tools.uniLong(this.table.getIDValueAt(i, 1));
      }
      this.total_field.setValue(Long.toString(total));
      // Applies the visibility chosen in the Edit menu to the newly loaded columns.
      if (this.show_actual.isSelected()) {
        showActual(); } else {
        hideActual();
      }
      // Leaves ID-only mode and locks the header inputs, including subledger, until the screen is
      // cleared.
      setIDOnly(false);
      setInputPanelState(false, false);
      if ((!this.isSubGLAllowed) || !"".equals(this.subledger_input.getID())) {
        this.rollUp.setEnabled(false);
        this.rollDown.setEnabled(false);
      }
      // Puts the cursor on the first budget cell, since column 0 is not editable.
      if (this.table.getRowCount() > 0) {
        this.table.selectCellAt(0, 1);
      }
    }
    catch (Exception ex) {
      String msg = "Error encountered while calling GL.BUDGET.DATA.";
      String addlInfo = ErrorLogDialog.showDialog(this,
                                                  msg,
                                                  CLASS_NAME,
                                                  ex);
      LOGGER.error(msg, ex, addlInfo);
    }
  }

  /**
   * Total row: an editable total that accepts negatives and feeds inputValueChanged, which passes
   * the value to doTotal, plus the Actual and Balance toggle buttons. The label's year is fixed
   * when the panel is built and is not refreshed by getData.
   */
  private JPanel createTotalPanel()
  {
    this.budget_button = new EButton("Balance", "Balance Budget", 'B', this);
    addIDOnlyComponent(this.budget_button);
    this.show_actual_button = new EButton("Actual", "Show Actual", 'A', this);
    addIDOnlyComponent(this.show_actual_button);
    this.total_field = new NumberInput("total_inp", 2, 2, true);
    this.total_field.setNegativesAllowed(true);
    this.total_field.setPreferredWidth(15);
    addIDOnlyComponent(this.total_field);
    this.total_field.addInputChangeListener(this);
    JPanel p = new JPanel(new java.awt.GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    p.add(new JLabel("Total Budget For " + Integer.toString(this.current_year)), gc);
    gc.gridx += 1;
    gc.weightx = 0.0D;
    p.add(this.total_field, gc);
    gc.gridx += 1;
    gc.weightx = 1.0D;
    p.add(new JLabel(), gc);
    // Each button moves two grid columns, leaving an empty cell before it.
    gc.gridx += 1;
    gc.gridx += 1;
    gc.anchor = GridBagConstraints.CENTER;
    gc.weightx = 0.0D;
    p.add(this.show_actual_button, gc);
    gc.gridx += 1;
    gc.gridx += 1;
    gc.anchor = GridBagConstraints.CENTER;
    p.add(this.budget_button, gc);
    p.setBorder(BorderFactory.createTitledBorder(""));
    return p;
  }

  /**
   * Routes menu and button commands. The menu check items are matched by source and only act when
   * the item has just become selected. The Actual and Balance buttons swap their text and command
   * on each click, so one button toggles both ways and keeps the menu checks in step. Switching
   * budget kind first asks windowCloseAllowed and then reloads through getData.
   */
  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if (cmd.equals("Update")) {
      getData();
    }
    else if ((e.getSource().equals(this.hide_actual)) && 
      (this.hide_actual.isSelected())) {
      hideActual();
      this.show_actual_button.setText("Show Actual");
      this.show_actual_button.setActionCommand("Show Actual");
    }
    else if ((e.getSource().equals(this.show_actual)) && 
      (this.show_actual.isSelected())) {
      showActual();
      this.show_actual_button.setText("Hide Actual");
      this.show_actual_button.setActionCommand("Hide Actual");
    }
    else if (cmd.equals("Show Actual")) {
      showActual();
      this.show_actual_button.setText("Hide Actual");
      this.show_actual_button.setActionCommand("Hide Actual");
      this.show_actual.setSelected(true);
      this.hide_actual.setSelected(false);
    }
    else if (cmd.equals("Hide Actual")) {
      hideActual();
      this.show_actual_button.setText("Show Actual");
      this.show_actual_button.setActionCommand("Show Actual");
      this.show_actual.setSelected(false);
      this.hide_actual.setSelected(true);
    }
    else if (cmd.equals("G/L Budget")) {
      // Only switches when unsaved edits were saved or discarded, because getData replaces the
      // table.
      if (windowCloseAllowed()) {
        this.gl_budget.setSelected(true);
        this.balance_budget.setSelected(false);
        this.budget_button.setText("Balance Budget");
        this.budget_button.setActionCommand("Balance Budget");
        getData();
      }
    }
    else if (cmd.equals("Balance Budget")) {
      if (windowCloseAllowed()) {
        this.gl_budget.setSelected(false);
        this.balance_budget.setSelected(true);
        this.budget_button.setText("G/L Budget");
        this.budget_button.setActionCommand("G/L Budget");
        getData();
      }
    }
    else if (cmd.equals("Save")) {
      save();
    }
    else if (cmd.equals("Exit")) {
      closeWindow();
    }
    else if (cmd.equals("Delete")) {
      delete();
    }
    else if (cmd.equals("Copy From")) {
      copy();
    }
    else if (cmd.equals("Monthly Percentage")) {
      monthPerc();
    }
    else if (cmd.equals("Roll Up")) {
      rollUp();
    }
    else if (cmd.equals("Roll Down")) {
      rollDown();
    }
    else
      if (cmd.equals("Next Item"))
        nextItem();
  }

  /**
   * After confirmation, asks the subroutine in "ROLLUP" mode to replace the budget with the total
   * of the account's subledgers. Argument 0 is the account ID on its own, without the subledger
   * part. The returned values are written row by row into the budget column.
   */
  private void rollUp()
  {
    int ret = EclipseOptionPane.showConfirmDialog("", this, 
      "All current budget figures for the base account will be replaced with the accumulated total of the account's Subledgers.", 
      "G/L Budget Maintenance");

    if (ret != EclipseOptionPane.OK_OPTION) {
      return;
    }
    EclipseSubroutine sub = new EclipseSubroutine("GL.BUDGET.DATA", 7);
    sub.setArg(0, this.account_field.getID());
    sub.setArg(1, this.branch_field.getID());
    sub.setArg(2, this.year_field.getID());
    sub.setArg(3, this.balance_budget.isSelected());
    sub.setArg(5, "ROLLUP");

    try {
      sub.call();
      EDynArray data = new EDynArray(sub.getArg(4));
      for (int i = 0; i < this.table.getRowCount(); i++)
        this.table.setValueAtAbsolute(data.get(i + 1), i, 1, true);

    }
    catch (Exception ex)
    {
      String msg = "RollUP Error encountered while calling GL.BUDGET.DATA.";
      String addlInfo = ErrorLogDialog.showDialog(this,
                                                  msg,
                                                  CLASS_NAME,
                                                  ex);
      LOGGER.error(msg, ex, addlInfo);
    }
  }

  /**
   * Refuses to run when the totals row shows a budget of exactly "0". Unsaved edits are saved
   * first after confirmation, and cancelling aborts the roll-down. The budget column is then
   * passed as one separator-joined string to the modal GLRollDown dialog.
   */
  private void rollDown() {
    try {
      TableModel totalModel = ((EclipseTableModel)this.table.getModel()).getTotalTableModel();
      if ("0".equals(totalModel.getValueAt(0, 1))) {
        EclipseOptionPane.showMessageDialog("", this, "There is 0 Dollar specified. No Roll Down can occur.", "", EclipseOptionPane.WARNING_MESSAGE);

        return;
      }
      if (this.changed == true) {
        int ret = EclipseOptionPane.showConfirmDialog("", this, 
          "Record will be saved before going to Roll Down screen.", "G/L Budget Maintenance");

        if (ret != EclipseOptionPane.OK_OPTION) {
          return;
        }

        save();
      }

      int rowCnt = this.table.getRowCount();
      StringBuffer baseBudget = new StringBuffer();
      // Joins the values with the same separator that getCombinedGlId uses, with no separator
      // after the last row.
      for (int i = 0; i < rowCnt; i++) {
        baseBudget.append(this.table.getIDValueAt(i, 1));
        if (i < rowCnt - 1) {
          baseBudget.append('ý');
        }
      }
      GLRollDown rollDown = new GLRollDown(this.account_field.getID(), 
        this.account_field.getDisplayString(), 
        this.branch_field.getID(), 
        this.year_field.getID(), 
        this.balance_budget.isSelected(), 
        baseBudget.toString());

      EclipseWindowController.showDialog(this, rollDown, true);
    }
    catch (Exception ex)
    {
      String msg = "RollUP Error encountered while calling GL.BUDGET.DATA.";
      String addlInfo = ErrorLogDialog.showDialog(this,
                                                  msg,
                                                  CLASS_NAME,
                                                  ex);
      LOGGER.error(msg, ex, addlInfo);
    }
  }

  /**
   * Clears to a blank form for the next record, but only once unsaved changes have been saved or
   * discarded. The account value is kept because from_delete is false.
   */
  private void nextItem() {
    if (windowCloseAllowed())
      clearScreen(false, false);
  }

  /**
   * Enables or disables all header inputs and the Update button together. fromInputChange=true
   * leaves the subledger alone so the account-change handler can set it from isSubGLAllowed.
   */
  private void setInputPanelState(boolean enabled, boolean fromInputChange)
  {
    this.account_field.setEnabled(enabled);
    if (!fromInputChange) {
      this.subledger_input.setEnabled(enabled);
    }
    this.branch_field.setEnabled(enabled);
    this.year_field.setEnabled(enabled);
    this.update_button.setEnabled(enabled);
  }

  /**
   * Copies month labels and budget values into value positions 1..n of a single attribute and
   * opens the modal GLBudgetMonthly dialog. On "OK", its values replace the budget column. The
   * total field is not recomputed here, and changed is set only if the table has at least one row.
   */
  protected void monthPerc()
  {
    EDynArray months = new EDynArray();
    EDynArray data = new EDynArray();
    for (int i = 0; i < this.table.getRowCount(); i++) {
      months.set(1, i + 1, this.table.getIDValueAt(i, 0));
      data.set(1, i + 1, this.table.getIDValueAt(i, 1));
    }
    GLBudgetMonthly monthly = new GLBudgetMonthly(this.account_field.getID(), 
      this.year_field.getID(), 
      data, months);

    String s = EclipseWindowController.showDialog(this, monthly, true);
    if (s.equals("OK")) {
      EDynArray e = monthly.getData();
      for (int i = 0; i < this.table.getRowCount(); i++) {
        this.table.setValueAtAbsolute(e.get(1, i + 1), i, 1, false);
        this.changed = true;
      }
    }
  }

  /**
   * Opens the modal GLBudgetCopy dialog; any result other than Cancel (ignoring case) continues.
   * The subroutine gets the current record in arguments 0 to 3 and, in "COPY" mode, the dialog's
   * account and subledger, branch, percentage and year as attributes 1 to 4 of argument 4.
   */
  protected void copy()
  {
    GLBudgetCopy c = new GLBudgetCopy();
    String s = EclipseWindowController.showDialog(this, c, true);
    if (s.equalsIgnoreCase("Cancel")) {
      return;
    }
    String new_acct = c.getAccount() + "ý" + c.getSubGL();
    String new_br = c.getBranch();
    String new_perc = c.getPerc();
    String new_year = c.getYear();
    EclipseSubroutine sub = new EclipseSubroutine("GL.BUDGET.DATA", 7);
    EDynArray e = new EDynArray();
    e.set(1, new_acct);
    e.set(2, new_br);
    e.set(3, new_perc);
    e.set(4, new_year);
    sub.setArg(0, getCombinedGlId());
    sub.setArg(1, this.branch_field.getID());
    sub.setArg(2, this.year_field.getID());
    sub.setArg(3, this.balance_budget.isSelected());
    sub.setArg(4, e);
    sub.setArg(5, "COPY");
    try {
      sub.call();
      EDynArray data = new EDynArray(sub.getArg(4));
      for (int i = 0; i < this.table.getRowCount(); i++) {
        this.table.setValueAtAbsolute(data.get(i + 1), i, 1, false);
      }
    }
    catch (Exception ex)
    {
      String msg = "Error encountered while calling GL.BUDGET.DATA.";
      String addlInfo = ErrorLogDialog.showDialog(this,
                                                  msg,
                                                  CLASS_NAME,
                                                  ex);
      LOGGER.error(msg, ex, addlInfo);
    }

    // Runs even if the call failed: the total is resummed from the table and the record is marked
    // changed either way.
    long l = 0L;
    for (int i = 0; i < this.table.getRowCount(); i++) {
      l += Tools.uniLong(this.table.getIDValueAt(i, 1));
    }
    this.total_field.setValue(Long.toString(l));
    this.changed = true;
  }

  /**
   * Hides columns 2 to 7, leaving only month and budget visible.
   */
  protected void hideActual()
  {
    for (int i = 2; i < 8; i++)
      this.cols[i].hide();
  }

  /**
   * Shows the same six columns, from column 7 down to column 2.
   */
  protected void showActual()
  {
    for (int i = 7; i >= 2; i--)
      this.cols[i].show();
  }

  /**
   * Packs the budget column into value positions 1..n. BRS.ALL.GET returns the branch list in
   * argument 0. With more than one branch, the user is asked whether to copy to all of them. Only
   * No narrows the list to the current branch; any other answer keeps the full list. With one
   * branch or none, the list is always set to the current branch. The list goes out as argument 1
   * in "UPDATE" mode.
   */
  protected void save()
  {
    EDynArray e = new EDynArray();
    for (int i = 0; i < this.table.getRowCount(); i++) {
      e.set(1, i + 1, this.table.getIDValueAt(i, 1));
    }
    try {
      EclipseSubroutine subr = new EclipseSubroutine("BRS.ALL.GET", 4);
      subr.call();
      EDynArray brs = new EDynArray(subr.getArg(0));
      if (brs.dcount() > 1) {
        int op = EclipseOptionPane.showConfirmDialog("save", this, "Do you want to copy this to all other branches for this year?", getTitle(), EclipseOptionPane.YES_NO_OPTION);

        if (op == EclipseOptionPane.NO_OPTION)
          brs.setValue(this.branch_field.getID());
      }
      else {
        brs.setValue(this.branch_field.getID());
      }

      EclipseSubroutine sub = new EclipseSubroutine("GL.BUDGET.DATA", 7);

      sub.setArg(0, getCombinedGlId());
      sub.setArg(1, brs);
      sub.setArg(2, this.year_field.getID());
      sub.setArg(3, this.balance_budget.isSelected());

      sub.setArg(4, e);
      sub.setArg(5, "UPDATE");
      sub.call();
      // Cleared only after the update call returns; a failure leaves the record marked as changed.
      this.changed = false;
    }
    catch (Exception ex)
    {
      String msg = "Error encountered while calling GL.BUDGET.DATA.";
      String addlInfo = ErrorLogDialog.showDialog(this,
                                                  msg,
                                                  CLASS_NAME,
                                                  ex);
      LOGGER.error(msg, ex, addlInfo);
    }
  }

  /**
   * Guards actions that would drop unsaved edits. Yes saves and proceeds, No discards the flag and
   * proceeds, and any other answer cancels. With no changes it always proceeds.
   */
  public boolean windowCloseAllowed()
  {
    if (this.changed == true) {
      int op = EclipseOptionPane.showSaveDialog(this);
      if (op == EclipseOptionPane.YES_OPTION) {
        save();
        return true;
      }if (op == EclipseOptionPane.NO_OPTION) {
        this.changed = false;
        return true;
      }
      return false;
    }

    return true;
  }

  /**
   * The confirmation text depends on the budget kind. After a successful "DELETE", a screen opened
   * with preset account and branch closes itself, and one opened without them is fully cleared,
   * including the account.
   */
  protected void delete()
  {
    String msg;
    if (this.balance_budget.isSelected())
      msg = "Are you sure you want to delete this G/L balance sheet ?";
    else {
      msg = "Are you sure you want to delete this G/L budget ?";
    }
    int op = EclipseOptionPane.showConfirmDialog("delete", this, msg, 
      getTitle(), EclipseOptionPane.YES_NO_OPTION);

    if (op != EclipseOptionPane.YES_OPTION) {
      return;
    }
    try {
      EclipseSubroutine sub = new EclipseSubroutine("GL.BUDGET.DATA", 7);
      sub.setArg(0, getCombinedGlId());
      sub.setArg(1, this.branch_field.getID());
      sub.setArg(2, this.year_field.getID());
      sub.setArg(3, this.balance_budget.isSelected());
      sub.setArg(5, "DELETE");
      sub.call();
      if ((this.initial_branch != null) && (this.initial_id != null)) {
        closeWindow(false);
      } else {
        clearScreen(true, false);
        this.changed = false;
      }

    }
    catch (Exception ex)
    {
      msg = "Error encountered while calling GL.BUDGET.DATA.";
      String addlInfo = ErrorLogDialog.showDialog(this,
                                                  msg,
                                                  CLASS_NAME,
                                                  ex);
      LOGGER.error(msg, ex, addlInfo);
    }
  }

  /**
   * Resets labels, title, total overrides, table, subledger, branch and total, then returns to
   * ID-only mode with the header enabled and focus on the account. The account is blanked only
   * after a delete. Year and current_year are left as they are.
   */
  private void clearScreen(boolean from_delete, boolean fromInputChange) {
    if (from_delete) {
      this.account_field.setValue("");
      this.account_field.resetIDFieldState();
    }
    this.id_label.setText("");
    this.budget_label.setText("");
    setTitle("G/L Budget Maintenance");

    this.cols[2].setOverridenTotalValue("");
    this.cols[5].setOverridenTotalValue("");

    this.cols[3].setOverridenTotalValue("");
    this.cols[6].setOverridenTotalValue("");
    this.table.clearTable();
    this.subledger_input.setValue("");
    this.branch_field.setValue("");
    this.total_field.clearValue();
    setIDOnly(true);
    setInputPanelState(true, fromInputChange);
    this.account_field.requestFocus();
  }

  /**
   * Asks REALDATE for the fiscal year end of the host date and takes the converted date from index
   * 6 onward as the year, so the conversion must put the year there. On any failure it falls back
   * to the calendar year plus the FY.BEG.MO control record. With a start month of 7, August 2024
   * gives 2025 and March 2024 gives 2024. A missing record means a start month of 1, which gives
   * the calendar year.
   */
  protected int getCurrentFiscalYear() {
    int current_fiscal_year;
    try {
      EclipseSubroutine sub = new EclipseSubroutine("REALDATE", 4);
      sub.setArg(1, "FE/FE/YR");
      sub.setArg(2, ToolsDateTime.getHostDate());
      sub.call();
      String current_fiscal_year_end_date = ToolsDateTime.convertEclipseDate(sub.getArg(0));
      String current_fiscal_year_string = current_fiscal_year_end_date.substring(6);
      current_fiscal_year = Integer.parseInt(current_fiscal_year_string);
    }
    catch (Exception e) {
      LOGGER.debug("GLBudgetMaintenance.getCurrentFiscalYear(): Exception=[" + e + "] Calculating current_fiscal_year via alternate method.", e);

      Calendar now = Calendar.getInstance();
      int current_calendar_year = now.get(Calendar.YEAR);
      // Calendar months count from zero, hence the +1 to compare with a 1 to 12 start month.
      int current_month = now.get(Calendar.MONTH) + 1;
      current_fiscal_year = current_calendar_year;

      // Reads the same control ID that ControlID_FISCAL_YEAR_BEG_MONTH holds.
      EDynArray beginMonth = Tools.readControlRecord("", "FY.BEG.MO", true);
      int fiscal_year_beg_month = 1;
      if (beginMonth != null) {
        fiscal_year_beg_month = beginMonth.toInt();
      }
      // A fiscal year starting after January ends in the following calendar year.
      if (fiscal_year_beg_month > 1 && current_month >= fiscal_year_beg_month) {
        current_fiscal_year = current_calendar_year + 1;
      }
    }
    return current_fiscal_year;
  }

  // Account and subledger joined by a value mark.
  private String getCombinedGlId() {
    return this.account_field.getID() + "ý" + this.subledger_input.getID();
  }

  /**
   * Roll Up and Roll Down menu items, kept so getData can disable them.
   */
  private EMenuItem rollUp;
  private EMenuItem rollDown;
  private BranchInputField branch_field;
  private InputField account_field;
  protected InputField subledger_input;
  protected SubGLValidation subledger_valid;
  private InputField year_field;
  private EclipseTable table;
  private JLabel id_label;
  /**
   * Set on each account change; when false, getData keeps both roll items disabled.
   */
  private boolean isSubGLAllowed;
  /**
   * Year used for column headers and the total label; set by initContent and by accepted year
   * edits.
   */
  private int current_year;
  private ECheckBoxMenuItem show_actual;
  private ECheckBoxMenuItem hide_actual;
  private ECheckBoxMenuItem gl_budget;
  private ECheckBoxMenuItem balance_budget;
  /**
   * True after any budget edit, copy, total change or monthly-percentage change. Only a successful
   * save, a No answer in windowCloseAllowed, or a delete that clears the form resets it.
   */
  private boolean changed = false;
  private NumberInput total_field;
  /**
   * Preset values from the two-argument constructor; non-null values make delete close the window.
   */
  private String initial_branch;
  private String initial_id;
  private EButton show_actual_button;
  private EButton budget_button;
  private EButton update_button;
  private JLabel budget_label;
  public static final String ControlID_FISCAL_YEAR_BEG_MONTH = "FY.BEG.MO";

  /**
   * The eight table columns, indexed as built in createTable.
   */
  private EclipseTableColumn[] cols;

  private static final String ROLL_UP_MSG = "All current budget figures for the base account will be replaced with the accumulated total of the account's Subledgers.";

  private static final String ROLL_DOWN_SAVE_MSG = "Record will be saved before going to Roll Down screen.";

  /**
   * Passed to the error dialog and used to name the logger.
   */
  private static final String CLASS_NAME = GLBudgetMaintenance.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * Draws month cells whose values hold a month and a year as the first and second
   * apostrophe-delimited fields. The month sits on the left and an apostrophe plus the year on the
   * right. getDisplayValue yields only the year field.
   */
  public static class MonthRenderer extends EclipseDisplayRenderer
  {
    public String getDisplayValue(Object o)
    {
      return Tools.field(o, "'", 2);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, 
      boolean isSelected, boolean hasFocus, int row, int col)
    {
      String s = value.toString();
      String month = Tools.field(s, "'", 1);
      String year = Tools.field(s, "'", 2);

      JPanel p = new JPanel(new GridBagLayout());
      JLabel l1 = new JLabel(month);
      JLabel l2 = new JLabel("'" + year);
      // An empty year leaves the right label blank instead of showing a bare apostrophe.
      if (year.toString().equals("")) l2.setText("");
      l1.setHorizontalTextPosition(SwingConstants.LEFT);
      l1.setHorizontalAlignment(SwingConstants.LEFT);
      l2.setHorizontalTextPosition(SwingConstants.RIGHT);
      l2.setHorizontalAlignment(SwingConstants.RIGHT);
      GridBagConstraints gc = Tools.createConstraints();
      gc.weightx = 0.0D;
      gc.gridx = 0;
      gc.gridy = 0;
      p.add(l1, gc);
      gc.gridx += 1;
      gc.weightx = 1.0D;
      p.add(new JLabel(), gc);
      gc.gridx += 1;
      gc.weightx = 0.0D;
      p.add(l2, gc);
      p.setBorder(BorderFactory.createRaisedBevelBorder());
      // A focused cell swaps the raised bevel for a 2-pixel black line border.
      if (hasFocus) {
        p.setBorder(BorderFactory.createLineBorder(Color.black, 2));
      }
      return p;
    }
  }
}
