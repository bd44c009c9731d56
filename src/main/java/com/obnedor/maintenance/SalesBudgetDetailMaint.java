/*
 * Maintains one customer's sales budget for one year. The header picks the customer, the year and
 * an optional customer to copy from. The table lists each product or budget group line with sales,
 * GP, GP % and a monthly flag. Every edit is written straight into the loaded SalesBudget record,
 * and display() then rebuilds the header totals and the table from that record, so the record, not
 * the widgets, holds the data. The changed flag tracks unsaved edits, and closeOK must return true
 * before the budget is swapped, cleared or the window closed. The copy and monthly dialogs work on
 * the same record and are rolled back from text snapshots when they report no update.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.files.SalesBudget;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductBudgetGroupValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.YNComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class SalesBudgetDetailMaint extends ContentPane
    implements InputChangeListener, TableInputChangeListener {
  private InputField customer_field;
  private NumberInput year_field;
  private InputField as_customer_field;
  private NumberInput total_dollar_field;
  private NumberInput total_gp_field;
  private EclipseTable table;
  private EMenu[] menus;
  private boolean v_only; //view only mode
  private ELabel customer_label;
  private ELabel view_label;
  private JLabel currency_label;

  /**
   * Budget on screen; null until frameOpened or a header change loads one, and null again after
   * delete.
   */
  private SalesBudget budget;
  /**
   * Set by edits that alter the budget; closeOK prompts to save while it is true, and saving or
   * discarding clears it.
   */
  private boolean changed;
  /**
   * Key of the loaded budget; the constructor's values are read in frameOpened, where an empty
   * year falls back to the current calendar year.
   */
  private String customer;
  private String year;

  public SalesBudgetDetailMaint() {
    this("", "", false);
  }

  public SalesBudgetDetailMaint(String cn) {
    this(cn, "", false);
  }

  /**
   * Only stores the start-up key and mode; widgets are built later in initContent and the budget
   * is loaded in frameOpened.
   */
  public SalesBudgetDetailMaint(String ini_cn, String init_year, boolean v_only) {
    customer = ini_cn;
    year = init_year;
    this.v_only = v_only;
  }

  protected JPanel createInputPanel() {
    // The customer fields and the number fields all report to inputValueChanged, which tells them
    // apart by source.
    customer_field = new InputField("customer_field", new CustomerValidation(), -1, true);
    customer_field.setPreferredWidth(20);
    customer_field.addInputChangeListener(this);
    customer_field.getEditor().addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        //do nothing
      }

      // Clearing the customer opens a new blank budget for the current year. An empty id may not
      // raise an input change event, so focus loss handles it here. Like inputValueChanged, this
      // calls closeOK first.
      public void focusLost(FocusEvent e) {
        if (!customer_field.isValidating()) {
          if (customer_field.getID().equals("") && closeOK()) {
            customer = "";
            year = year_field.getID();
            budget = null;
            System.gc();
            budget = new SalesBudget(customer, year);
            disp_bglike = false;
            display();
          }
        }
      }
    });

    as_customer_field = new InputField("as_customer_field", new CustomerValidation(), -1, true);
    as_customer_field.setPreferredWidth(20);
    as_customer_field.addInputChangeListener(this);

    year_field = new NumberInput("year_field");
    year_field.addInputChangeListener(this);

    total_dollar_field = new NumberInput("total_dollar_field", 0, 0, true);
    total_dollar_field.addInputChangeListener(this);

    total_gp_field = new NumberInput("total_gp_field", 0, 0, true);
    total_gp_field.addInputChangeListener(this);

    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.weightx = 1.0;
    p.add(createBox("Customer", customer_field), gc);
    gc.gridx++;
    p.add(createBox("Budget Like", as_customer_field), gc);
    JPanel p1 = new JPanel(new GridBagLayout());
    gc = Tools.createConstraints();
    gc.weightx = 0.2;
    p1.add(createBox("Budget Year", year_field), gc);
    gc.gridx++;
    p1.add(createBox("Total Budget Sales $", total_dollar_field), gc);
    gc.gridx++;
    p1.add(createBox("Total Budget GP $", total_gp_field), gc);
    JPanel tp = new JPanel(new GridLayout(2, 1, 0, 0));
    tp.add(p);
    tp.add(p1);
    tp.setBorder(BorderFactory.createTitledBorder(""));
    return tp;
  }

  private JPanel createBox(String title, Component com) {
    JPanel p = new JPanel(new BorderLayout());
    p.add(com, BorderLayout.CENTER);
    p.setBorder(BorderFactory.createTitledBorder(title));
    return p;
  }

  /**
   * Column indexes here match the col values handled by the table change handler: 0 product or
   * group, 1 sales, 2 GP, 3 GP %, 4 monthly flag.
   */
  private void createTable() {
    EclipseTableColumn[] cols = new EclipseTableColumn[5];
    String header_string;
    ImageIcon icon = ImageLoader.getImageIcon("red_dot.gif");
    ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(icon);
    cols[4] = new EclipseTableColumn("Monthly", null, image_renderer, new YNComparator(), false, 5);

    header_string = "Product Description, /Budget Group";
    // val is the instance field declared at the bottom; field initializers run before initContent,
    // so it is already set here.
    cols[0] = TableColumnFactory.createInputTableColumn(header_string, val, -1, false, false, true, 30);

    cols[1] = TableColumnFactory.createNumberColumn("Sales $", 0, 0, true, true, false, false, 8);
    cols[2] = TableColumnFactory.createNumberColumn("GP $", 0, 0, true, true, false, false, 8);
    cols[3] = TableColumnFactory.createNumberColumn("GP %", 3, 3, true, true, false, true, 8);

    table = new EclipseTable(cols) {
      public void deleteRow(int row) {
        if (budget != null) {
          budget.deleteProduct(row + 1);
          changed = true;
        }
        super.deleteRow(row);
      }
    };
    table.setEnterToTabMap();
    // The popup item has the same text as the Edit menu item, so both reach the Monthly
    // Maintenance branch of actionPerformed.
    EMenuItem[] items = new EMenuItem[1];
    items[0] = new EMenuItem("Monthly Maintenance");
    items[0].addActionListener(this);
    items[0].setParentPane(this);
    table.setPopupMenuItems(items);

    table.addTableInputChangeListener(this);
    table.setHelpID("salesBudgetTable");

  }

  public void inputValueChanged(InputChangeEvent e) {
    if (e.getSource().equals(customer_field)) {
      if (closeOK()) {
        // After closeOK, changed is false, so the newly loaded budget starts unchanged; the year
        // comes from the year field.
        customer = e.getNewID();
        year = year_field.getID();
        budget = null;
        System.gc();
        budget = new SalesBudget(customer, year);
        // Reset so display() looks up and shows the new budget's Budget Like source.
        disp_bglike = false;
        display();
      }
    } else if (e.getSource().equals(as_customer_field)) {
      // Budget Like copies the other customer's detail and monthly percentages into the current
      // budget for the field year. It keeps the current customer and records the source in field
      // 1. A blank budget is made first when none is loaded.
      if (closeOK()) {
        if (budget == null)
          budget = new SalesBudget(customer_field.getID(), year_field.getID());
        // The source budget is loaded only to read its records, keyed by the year in the field.
        SalesBudget temp = new SalesBudget(e.getNewID(), year_field.getID());
        budget.setRecord(temp.getRecord());
        budget.setMonthPercRecord(temp.getMonthPercRecord());
        budget.setField(1, as_customer_field.getID());
        changed = true;
        disp_bglike = false;
        display();
      }
    } else if (e.getSource().equals(year_field)) {
      if (closeOK()) {
        year = e.getNewID();
        customer = customer_field.getID();
        // Unlike a customer switch, a year switch marks the new budget as changed, so leaving it
        // prompts for a save even with no edit.
        budget = new SalesBudget(customer, year);
        changed = true;
        disp_bglike = false;
        display();
      }
    } else if (e.getSource().equals(total_dollar_field) && budget != null) {
      // Field 2 holds the header sales total and field 7 the GP total; display() may later raise
      // either one to the detail sum.
      budget.setField(2, e.getNewID());
      changed = true;
    } else if (e.getSource().equals(total_gp_field) && budget != null) {
      budget.setField(7, e.getNewID());
      changed = true;
    }
  }

  /**
   * Dispatches by command text from the File and Edit menus and the table popup; each text must
   * match the item label exactly.
   */
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals("Exit"))
      closeWindow();
    else if (cmd.equals("Save")) {
      saveData();
      // Save clears changed directly, without going through closeOK, so no prompt follows.
      changed = false;
    } else if (cmd.equals("Monthly Maintenance")) {
      editMonthly();
    } else if (cmd.equals("Delete")) {
      delete();
    } else if (cmd.equals("Next Item")) {
      nextItem();
    } else if (cmd.equals("Copy From")) {
      copyFrom();
    }
  }

  protected void copyFrom() {
    // Any answer other than No keeps the option given to this constructor; No limits the copy to
    // the selected line, passed 1-based.
    SalesBudgetGroupCopyFrom cp = new SalesBudgetGroupCopyFrom(budget, 1);
    int op = EclipseOptionPane.showConfirmDialog("copyFrom1", this, "Do you want to copy all detail items?", getTitle(),
        EclipseOptionPane.YES_NO_OPTION);
    int row = table.getSelectedRow();
    if (op == EclipseOptionPane.NO_OPTION) {
      if (row < 0) {
        EclipseOptionPane.showErrorMessage("copyFrom2", this, "Please select a row");
        return;
      }
      cp.setCopyOption(2);
      cp.setLineToCopy(row + 1);
    }
    // Snapshot taken before the dialog runs on the shared budget, so an empty dialog result can
    // put the record back.
    EDynArray temp_rec = new EDynArray(budget.getRecord().toString());
    String ret = EclipseWindowController.showDialog(this, cp, true);
    if (!ret.equals("")) {
      changed = true;
      display();
    } else {
      //no update make sure original is put back
      budget.setRecord(temp_rec);
    }
  }

  protected void delete() {
    int op = EclipseOptionPane.showConfirmDialog("delete", this, "Are you sure you want to delete this?", getTitle(),
        EclipseOptionPane.YES_NO_OPTION);
    if (op == EclipseOptionPane.YES_OPTION) {
      // Cleared first so that the closeOK inside nextItem does not offer to save the budget just
      // deleted.
      changed = false;
      budget.update(true); //true=delete flag
      budget = null;
      nextItem();
    }
  }

  /**
   * Clears the header and table for a new entry and disables menu items through enableMenus; the
   * budget field is not touched here.
   */
  protected void nextItem() {
    if (closeOK()) {
      customer_field.setValue("");
      customer_field.resetIDFieldState();
      enableMenus(false);
      table.clearTable();
      as_customer_field.setValue("");
      disp_bglike = false;
      total_dollar_field.setValue("");
      total_gp_field.setValue("");
      year_field.setValue("");
      customer_field.requestFocus();
    }
  }

  protected void editMonthly() {
    int row = table.getSelectedRow();
    if (row < 0) {
      EclipseOptionPane.showErrorMessage("editMonthly", this, "Please select a row");
      return;
    }
    if (table.getIDValueAt(row, 0).equals("")) {
      Toolkit.getDefaultToolkit().beep();
      return; //no product on this row
    }
    // Field 3 holds one product or group id per line, so table row 2 reads value 3.
    String prd = budget.getField(3).get(1, row + 1).toString();
    // Both the detail and the monthly percentage records are snapshotted, since the monthly dialog
    // is given this same budget.
    EDynArray temp_rec = new EDynArray(budget.getRecord().toString());
    EDynArray temp_month = new EDynArray(budget.getMonthPercRecord().toString());
    String s = EclipseWindowController.showDialog(this, new SalesBudgetMonthlyMaint(budget, prd), true);
    if (s.equals("UPDATE")) {
      // Subvalue 1 of a line in fields 4 and 5 is the amount and subvalue 2 the monthly flag; a
      // line with sales 1200 gets "*" in its sales flag, while a zero GP leaves the GP flag as it
      // was.
      if (Tools.uniLong(budget.getField(4).get(1, row + 1, 1)) > 0)
        budget.setField(4, row + 1, 2, "*");
      if (Tools.uniLong(budget.getField(5).get(1, row + 1, 1)) > 0)
        budget.setField(5, row + 1, 2, "*");
      display();
      changed = true;
    } else {
      budget.setRecord(temp_rec);
      budget.setMonthPercRecord(temp_month);
    }
  }

  public void inputValueChanged(TableInputChangeEvent e) {
    int row = e.getRow();
    int col = e.getColumn();
    // On a line with monthly data, a sales or GP edit asks first; No beeps and returns before
    // anything is stored or changed is set.
    if (col == 1 || col == 2) {
      EDynArray sales = budget.getField(4);
      EDynArray gp = budget.getField(5);
      if (Tools.uniBoolean(sales.get(1, row + 1, 2)) || Tools.uniBoolean(gp.get(1, row + 1, 2))) {
        int op = EclipseOptionPane.showConfirmDialog("inputValueChanged1", this, "Do you want to clear monthly information?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
        if (op != EclipseOptionPane.YES_OPTION) {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
        // Yes clears both line flags and the whole of field 6 before the new amount is stored.
        budget.setField(5, row + 1, 2, "");
        budget.setField(4, row + 1, 2, "");
        budget.setField(6, "");
      }
      if (col == 2)
        budget.setField(5, row + 1, e.getNewID());
      else
        budget.setField(4, row + 1, e.getNewID());
    } else if (col == 3) { //gp %
      String sale_val = table.getIDValueAt(row, 1);
      if (sale_val.equals("")) {
        EclipseOptionPane.showErrorMessage("inputValueChanged2", this, "You must enter a sales value before GP%");
        table.setValueAtAbsolute(e.getOldID(), row, 1, false);
        table.requestFocus();
        table.selectCellAt(row, 1);
      } else {
        // gp is passed as 0 so getGpp derives GP from the typed GP % and the stored sales: sales
        // 1000 with GP % 25000 gives GP 250.
        long gp = 0;
        long sale = Tools.uniLong(budget.getField(4).get(1, row + 1, 1));
        long gpp = Tools.uniLong(e.getNewID());
        EDynArray gpp_data = getGpp(sale, gp, gpp);
        EDynArray sales = budget.getField(4);
        EDynArray gps = budget.getField(5);
        sales.set(1, row + 1, 1, gpp_data.get(1));
        gps.set(1, row + 1, 1, gpp_data.get(2));
        budget.setField(4, sales);
        budget.setField(5, gps);
      }
    } else if (col == 0) { //product
      EDynArray ids = budget.getField(3);
      EDynArray names = budget.getField(8);
      // Entries the validation does not report as products are budget groups and are stored with a
      // leading "/", matching the column header; field 8 gets the display name.
      if (!val.isProduct())
        ids.set(1, row + 1, "/" + e.getNewID());
      else
        ids.set(1, row + 1, e.getNewID());
      names.set(1, row + 1, e.getNewDisplayString());
      budget.setField(3, ids);
      budget.setField(8, names);
    }
    changed = true;
    // The next cell is the one to the right, wrapping to column 0 of the next row after the last
    // column; display() rebuilds the table first, and if that cell is outside the rebuilt table
    // the table just takes focus.
    int r = row;
    int c = col + 1;
    if (c >= table.getColumnCount()) {
      c = 0;
      r++;
    }
    display();
    if (r >= 0 && r < table.getRowCount() && c >= 0 && c < table.getColumnCount())
      table.selectCellAt(r, c);
    else
      table.requestFocus();
  }

  public void initContent() {
    // createTable must run first, because the layout adds the table's scroll container and the
    // status bar takes its line info component.
    createTable();
    setLayout(new BorderLayout());
    add(createInputPanel(), BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    EclipseStatusBar bar = new EclipseStatusBar();
    view_label = new ELabel("view_lbl");
    view_label.setForeground(Color.red);
    if (v_only)
      view_label.setText("View Only");
    customer_label = new ELabel("customer_lbl");
    bar.add("Customer : ", customer_label, 0.3);
    bar.add("", view_label, 0.2);
    currency_label = new ELabel("currency_lbl");
    currency_label.setForeground(Color.red);
    bar.add("", currency_label, 0.3);
    bar.add("", table.getLineInfoComponent(), 0.2);
    add(bar, BorderLayout.SOUTH);
  }

  // external menus
  public boolean hasExternalMenus() {
    return true;
  }

  /**
   * Builds the menus; the array is also kept for enableMenus.
   */
  public Component[] getExternalMenus() {
    menus = new EMenu[2];
    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("Next Item", KeyEvent.VK_N, 46, this);
    menus[0].addSeparator();
    menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
    menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
    menus[0].addSeparator();
    menus[0].addItem("Exit", 120, 0, this);
    menus[1] = new EMenu("Edit", 'E');
    menus[1].addItem("Copy From", KeyEvent.VK_C, 0, this);
    menus[1].addItem("Monthly Maintenance", KeyEvent.VK_M, KeyEvent.VK_M, this);
    return menus;
  }

  /**
   * Needs the menus array from getExternalMenus, since it is null before that call. Exit is never
   * changed, null items are skipped, and in view-only mode Save and Delete are disabled whatever b
   * is.
   */
  protected void enableMenus(boolean b) {
    for (int i = 0; i < menus.length; i++) {
      int ct = menus[i].getItemCount();
      for (int j = 0; j < ct; j++) {
        JMenuItem item = menus[i].getItem(j);
        if ((v_only) && (item != null)
            && ((item.getText().equals("Delete")) || (item.getText().equals("Save"))))
          item.setEnabled(false);
        else if (item != null)
          if (!item.getText().equals("Exit"))
            item.setEnabled(b);
      }
    }
  }

  public void frameOpened(EclipseFrameEvent e) {
    enableMenus(false);
    if (year.equals("")) {
      String year_s = "" + Calendar.getInstance().get(Calendar.YEAR);
      year_field.setValue(year_s);
      year = year_s;
    } else
      year_field.setValue(year);
    // The budget is loaded whenever a start-up customer is given, but the customer field and
    // display are filled only when that customer has an ENTITY record.
    if (!customer.equals("")) {
      budget = new SalesBudget(customer, year);
      EDynArray u = Tools.readRecord("ENTITY", customer, 1);
      if (u != null) {
        customer_field.setID(customer);
        customer_field.setDisplayString(u.toString());
        display();
      }
    }
    // View-only mode locks the table, year and Budget Like fields; the customer field stays
    // editable, so other customers can still be viewed.
    if (v_only) {
      table.setEditable(false);
      year_field.setEditable(false);
      as_customer_field.setEditable(false);
    }

  }

  /**
   * Requires a loaded budget; every caller reaches it after one is set.
   */
  protected void display() {
    total_dollar_field.setValue(budget.getField(2).toString());
    total_gp_field.setValue(budget.getField(7).toString());
    String bglike = budget.getField(1).toString();
    // The Budget Like name lookup runs once per loaded budget; disp_bglike stays true until a
    // handler loads or copies in another one.
    if ((!bglike.equals("")) && (!disp_bglike)) {
      EDynArray name = Tools.readRecord("ENTITY", bglike, 1);
      if (name != null) {
        as_customer_field.setDisplayString(name.toString());
        as_customer_field.setID(bglike);
      }
      disp_bglike = true;
    }
    long det_sls = budget.getTotalBudgetSales();
    long det_tot = budget.getTotalBudgetGP();
    long total_budget = Tools.uniLong(budget.getField(2));
    long total_gp = Tools.uniLong(budget.getField(7));
    // Header totals are never below the detail sums: a header of 5000 over lines summing to 6000
    // is raised to 6000 in both record and field, while a larger header is kept.
    if (total_budget < det_sls) {
      budget.setField(2, "" + det_sls);
      total_dollar_field.setValue("" + det_sls);
    }
    if (total_gp < det_tot) {
      budget.setField(7, "" + det_tot);
      total_gp_field.setValue("" + det_tot);
    }
    EDynArray table_data = new EDynArray();
    // One table row per value of field 3; field 8 supplies names, fields 4 and 5 the amounts, and
    // subvalue 2 of field 4 the monthly flag.
    int ct = budget.getField(3).dcount(1);
    for (int i = 1; i <= ct; i++) {
      table_data.set(i, 1, budget.getField(8).get(1, i).toString());
      table_data.set(i, 2, budget.getField(4).get(1, i));
      table_data.set(i, 3, budget.getField(5).get(1, i));
      long sales = Tools.uniLong(budget.getField(4).get(1, i, 1));
      long gp = Tools.uniLong(budget.getField(5).get(1, i, 1));
      // GP % is recomputed for display from sales and GP, not read from the record.
      table_data.set(i, 4, getGpp(sales, gp, 0).get(3));
      table_data.set(i, 5, budget.getField(4).get(1, i, 2));
    }
    table.setData(table_data);
    enableMenus(true);
    currency_label.setText(budget.getCurrencyRate());
    customer_label.setText(customer);
    setTitle("Sales Budget Detail Maintenance - " + customer_field.getDisplayString());
  }

  /**
   * Returns sales, GP and GP % as values 1 to 3, with GP % in units where 25000 stands for 25
   * percent of sales. A zero sale returns an empty array. A nonzero g derives the GP %: sales 1000
   * and GP 250 give 250 / 100000 * 10000000 = 25000. Otherwise GP is taken from g2.
   */
  private EDynArray getGpp(long s, long g, long g2) {
    long sales = s;
    long gp = g;
    long gpp = g2;
    if (sales == 0)
      return new EDynArray();
    else if (gp != 0) {
      double d = gp / ((sales * 100.0));
      gpp = Math.round(d * 10000000.0);
    } else { //calculate gp
      // sales * gpp is long arithmetic, truncated by the division before conversion: sales 1000
      // and GP % 25000 give 250, so cost is 750 and GP 250.
      double cost = ((double) sales) - ((double) (sales * gpp / 100000L));
      double gpd = ((double) sales) - cost;
      gp = Math.round(gpd);
    }
    EDynArray u = new EDynArray();
    u.set(1, "" + sales);
    u.set(2, "" + gp);
    u.set(3, "" + gpp);
    return u;
  }

  /**
   * customer_field is null until createInputPanel runs, so the plain title is returned before
   * then.
   */
  public String getTitle() {
    if (customer_field != null) {
      if (!customer_field.getID().equals(""))
        return "Sales Budget Detail Maintenance - " + customer_field.getDisplayString();
      else
        return "Sales Budget Detail Maintenance";
    } else
      return "Sales Budget Detail Maintenance";
  }

  protected void saveData() {
    // Set on any save and never reset, so getReturnValue tells the caller that something was saved
    // during the session.
    ret_val = "UPDATE";
    budget.update();
  }

  public boolean windowCloseAllowed() {
    return closeOK();
  }

  /**
   * Yes saves. No drops the unsaved edits by clearing changed without reloading. Any other answer
   * returns false, so the caller abandons its switch, clear or close.
   */
  private boolean closeOK() {
    if (changed) {
      int op = EclipseOptionPane.showSaveDialog(this);
      if (op == EclipseOptionPane.YES_OPTION) {
        saveData();
        changed = false;
        return true;
      } else if (op == EclipseOptionPane.NO_OPTION) {
        changed = false;
        return true;
      } else
        return false;
    }
    return true;
  }

  public String getReturnValue() {
    return ret_val;
  }

  public SalesBudget getSalesBudget() {
    return budget;
  }

  /**
   * True once the loaded budget's Budget Like source has been shown in the header.
   */
  private boolean disp_bglike = false;
  /**
   * Shared by table column 0 and the product branch of the table handler, which asks it isProduct
   * after an edit.
   */
  private ProductBudgetGroupValidation val = new ProductBudgetGroupValidation();
  private String ret_val = "";
}
