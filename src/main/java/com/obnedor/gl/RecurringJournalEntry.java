/*
 * Maintains one recurring journal entry record, held as a RecurringJE in je_rec, through a Swing
 * form. The Recurring ID field starts the flow: a change to it runs loadData, which builds and
 * lock-checks the record, calls startChanges, then fills the form through display and jePostings.
 * Interval and expiry edits are written into the record right away by validateDays and displayExp.
 * Description and next posting date reach it only when getData runs at save or close. The nested
 * RecurringJEAccounts dialog and the JournalEntry window opened by callJE edit the account lines
 * and the ledger template of the same record. verifySave, reached through windowCloseAllowed,
 * decides whether to save, discard or keep editing.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.RecurringJE;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Form window for a single recurring journal entry. Input fields report to inputValueChanged, and
 * menu items, the New button and the end-of-month checkbox report to actionPerformed.
 */
public class RecurringJournalEntry extends ContentPane implements InputChangeListener {

  /**
   * Leaves je_rec null, so frameOpened starts with only the Recurring ID field usable and waits
   * for an ID to be entered.
   */
  public RecurringJournalEntry() {
    super();
  }

  /**
   * Builds the record from je_id before the window opens; frameOpened then starts change tracking,
   * disables the ID field and shows the record.
   */
  public RecurringJournalEntry(String je_id) {
    je_rec = new RecurringJE(je_id);
  }

  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  @Override
  public Component[] getExternalMenus() {
    // actionPerformed matches the same strings used as item labels here, so renaming an item also
    // means renaming its branch there.
    EMenu[] menus = new EMenu[2];

    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, true, false);
    menus[0].addSeparator();
    menus[0].addItem("Save", KeyEvent.VK_S, 0, true, true);
    menus[0].addItem("Delete", KeyEvent.VK_D, 0, true, true);
    menus[0].addItem("Log", KeyEvent.VK_L, 0, false, true);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1] = new EMenu("Options", 'P', this, this);
    menus[1].addItem("G/L Accounts", KeyEvent.VK_A, 0, false, true);
    menus[1].addItem("History", KeyEvent.VK_H, 0, false, true);
    menus[1].addItem("Journal Entry", KeyEvent.VK_J, 0, false, true);

    return menus;
  }

  @Override
  public void initContent() {
    // Five sub-panels that are later stacked in one column: the ID row, description and next date,
    // the posting interval, the expiry limits and the posting totals.
    JPanel post_every = new JPanel();
    JPanel post_total = new JPanel();
    JPanel expire_field = new JPanel();
    JPanel init_entry = new JPanel();
    JPanel sec_entry = new JPanel();

    desc = new InputField("desc", new Validation(), 40, true);
    next_post = new DateInput("next_post", false);
    days = new NumberInput("days", 3);
    months = new NumberInput("months", 3);
    years = new NumberInput("years", 3);
    expire_after = new NumberInput("expire_after", 4);
    expire_dollar = new NumberInput("expire_dollar", 2, 2, true);
    expire_date = new DateInput("expire_date", false);
    // The ID field is where each edit starts; it is verified with S:VERF.REC.ID, and its change
    // event runs loadData.
    rec_id = new InputField("rec_id", new Validation("S:VERF.REC.ID", "MCU"), -1, true);
    new_bt = new EButton("", "New");
    new_bt.addActionListener(this);

    // The three interval counts and the posting limit are held to the range 1 to 999;
    // expire_dollar is built with its own (2, 2, true) arguments and gets no range here.
    days.setMaximumRange(999);
    months.setMaximumRange(999);
    years.setMaximumRange(999);
    expire_after.setMaximumRange(999);
    days.setMinimumRange(1);
    months.setMinimumRange(1);
    years.setMinimumRange(1);
    expire_after.setMinimumRange(1);

    rec_id.setPreferredWidth(10);
    rec_id.setAsInitialIDField(true);
    rec_id.setVerifyOnDuplicates(true);
    /* add listeners */
    rec_id.addInputChangeListener(this);
    desc.addInputChangeListener(this);
    next_post.addInputChangeListener(this);
    days.addInputChangeListener(this);
    months.addInputChangeListener(this);
    years.addInputChangeListener(this);
    expire_after.addInputChangeListener(this);
    expire_dollar.addInputChangeListener(this);
    expire_date.addInputChangeListener(this);

    /* Add the editable components */
    addIDOnlyComponent(desc);
    addIDOnlyComponent(next_post);
    addIDOnlyComponent(days);
    addIDOnlyComponent(months);
    addIDOnlyComponent(years);
    addIDOnlyComponent(expire_after);
    addIDOnlyComponent(expire_dollar);
    addIDOnlyComponent(expire_date);

    /* set widths for the fields */
    rec_id.setPreferredWidth(10);
    desc.setPreferredWidth(10);
    next_post.setPreferredWidth(10);
    days.setPreferredWidth(3);
    months.setPreferredWidth(3);
    years.setPreferredWidth(3);
    expire_after.setPreferredWidth(10);
    expire_dollar.setPreferredWidth(10);
    expire_date.setPreferredWidth(10);

    JLabel day_label = new JLabel("Day(s)");
    JLabel month_label = new JLabel("Month(s)");
    JLabel year_label = new JLabel("Year(s)");
    JLabel expire_label = new JLabel("Expire After Number of Postings");
    JLabel dollar_label = new JLabel("Dollar Amount");
    JLabel date_label = new JLabel("Date");
    // The three total labels are fields because display, jePostings and clearFields rewrite their
    // text.
    total_post_label = new JLabel("Total Postings:");
    total_dollar_label = new JLabel("Total Posted Dollars:");
    total_rem_label = new JLabel("Remaining Postings:");
    JLabel description_label = new JLabel("Description");
    JLabel next_date_label = new JLabel("Next Posting Date");

    /* setup the first panel */
    GridBagLayout gridbag3 = new GridBagLayout();
    init_entry.setLayout(gridbag3);
    GridBagConstraints c3 = new GridBagConstraints();

    init_entry.setPreferredSize(new Dimension(100, 100));
    // Tools.createLabel ties the 'R' mnemonic to rec_id.
    JLabel id_lbl = Tools.createLabel("Recurring ID", 'R', rec_id);

    JSeparator div = new JSeparator(SwingConstants.HORIZONTAL);

    /* set ups the components */
    c3.insets = new Insets(5, 5, 5, 5);
    c3.gridx = 0;
    c3.gridy = 0;
    c3.gridheight = 1;
    c3.gridwidth = 1;
    c3.weightx = 0;
    c3.anchor = GridBagConstraints.WEST;
    c3.fill = GridBagConstraints.NONE;
    gridbag3.setConstraints(id_lbl, c3);
    init_entry.add(id_lbl);

    c3.gridx = 1;
    c3.gridy = 0;
    c3.gridheight = 1;
    c3.gridwidth = 1;
    c3.weightx = 1;
    c3.anchor = GridBagConstraints.WEST;
    c3.fill = GridBagConstraints.HORIZONTAL;
    gridbag3.setConstraints(rec_id, c3);
    init_entry.add(rec_id);

    c3.gridx = 2;
    c3.gridy = 0;
    c3.gridheight = 1;
    c3.gridwidth = 1;
    c3.weightx = 0;
    c3.anchor = GridBagConstraints.WEST;
    c3.fill = GridBagConstraints.NONE;
    gridbag3.setConstraints(new_bt, c3);
    init_entry.add(new_bt);

    c3.gridx = 0;
    c3.gridy = 1;
    c3.gridheight = 1;
    c3.gridwidth = 3;
    c3.weightx = 1;
    c3.anchor = GridBagConstraints.WEST;
    c3.fill = GridBagConstraints.HORIZONTAL;
    gridbag3.setConstraints(div, c3);
    init_entry.add(div);

    /* second panel */
    GridBagLayout gridbag4 = new GridBagLayout();
    sec_entry.setLayout(gridbag4);
    GridBagConstraints c4 = new GridBagConstraints();

    // Two-column grid with labels on the left and stretching fields on the right.
    c4.insets = new Insets(5, 5, 5, 5);
    c4.gridx = 0;
    c4.gridy = 0;
    c4.gridheight = 1;
    c4.gridwidth = 1;
    c4.weightx = 0;
    c4.anchor = GridBagConstraints.WEST;
    c4.fill = GridBagConstraints.NONE;
    gridbag4.setConstraints(description_label, c4);
    sec_entry.add(description_label);

    c4.gridx = 1;
    c4.gridy = 0;
    c4.gridheight = 1;
    c4.gridwidth = 1;
    c4.weightx = 1;
    c4.anchor = GridBagConstraints.WEST;
    c4.fill = GridBagConstraints.HORIZONTAL;
    gridbag4.setConstraints(desc, c4);
    sec_entry.add(desc);

    c4.gridx = 0;
    c4.gridy = 1;
    c4.gridheight = 1;
    c4.gridwidth = 1;
    c4.weightx = 0;
    c4.anchor = GridBagConstraints.WEST;
    c4.fill = GridBagConstraints.NONE;
    gridbag4.setConstraints(next_date_label, c4);
    sec_entry.add(next_date_label);

    c4.gridx = 1;
    c4.gridy = 1;
    c4.gridheight = 1;
    c4.gridwidth = 1;
    c4.weightx = 1;
    c4.anchor = GridBagConstraints.WEST;
    c4.fill = GridBagConstraints.HORIZONTAL;
    gridbag4.setConstraints(next_post, c4);
    sec_entry.add(next_post);

    /* Third Panel */
    GridBagLayout gridbag = new GridBagLayout();
    post_every.setLayout(gridbag);
    GridBagConstraints c = new GridBagConstraints();

    // Each count field spans columns 0 and 1, with its unit label in column 2; only the months row
    // has a fourth cell, which holds the end-of-month checkbox.
    c.insets = new Insets(5, 5, 5, 5);
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 2;
    c.weightx = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    gridbag.setConstraints(days, c);
    post_every.add(days);

    c.insets = new Insets(5, 5, 5, 5);
    c.gridx = 2;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    gridbag.setConstraints(day_label, c);
    post_every.add(day_label);

    c.insets = new Insets(5, 5, 5, 5);
    c.gridx = 0;
    c.gridy = 1;
    c.gridheight = 1;
    c.gridwidth = 2;
    c.weightx = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    gridbag.setConstraints(months, c);
    post_every.add(months);

    c.insets = new Insets(5, 5, 5, 5);
    c.gridx = 2;
    c.gridy = 1;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    gridbag.setConstraints(month_label, c);
    post_every.add(month_label);

    // The checkbox is handled as an action rather than an input change. actionPerformed matches
    // its label text, so the label and that branch must stay in step.
    cmonth = new EclipseCheckBox("cmonth", "At The End of The Month", false);
    this.addIDOnlyComponent(cmonth);
    cmonth.addActionListener(this);
    cmonth.setEnterToTabMap(true);

    c.insets = new Insets(5, 5, 5, 5);
    c.gridx = 3;
    c.gridy = 1;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    gridbag.setConstraints(cmonth, c);
    post_every.add(cmonth);

    c.insets = new Insets(5, 5, 5, 5);
    c.gridx = 0;
    c.gridy = 2;
    c.gridheight = 1;
    c.gridwidth = 2;
    c.weightx = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    gridbag.setConstraints(years, c);
    post_every.add(years);

    c.insets = new Insets(5, 5, 5, 5);
    c.gridx = 2;
    c.gridy = 2;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    gridbag.setConstraints(year_label, c);
    post_every.add(year_label);

    /* setup the fourth panel */
    post_total.setLayout(new GridLayout(3, 1, 5, 5));
    post_total.add(total_post_label);
    post_total.add(total_dollar_label);
    post_total.add(total_rem_label);

    /* setup the fifth panel */
    expire_field.setLayout(new GridLayout(3, 3, 5, 5));
    expire_field.add(expire_label);
    expire_field.add(expire_after);
    expire_field.add(expire_date);
    expire_field.add(dollar_label);
    expire_field.add(expire_dollar);
    expire_field.add(date_label);
    expire_field.add(expire_date);

    /* setup the labelBorder */
    JLabel label1 = new JLabel("Post Every");
    // Each titled border is wrapped with 5 pixels of empty space on the left and right.
    LabelBorder lb1 = new LabelBorder(this, label1, LabelBorder.TOP_LEFT);

    post_every.setBorder(BorderFactory.createCompoundBorder(lb1, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

    /* setup the expire field labelBorder */
    JLabel label2 = new JLabel("Expire After");
    LabelBorder lb2 = new LabelBorder(this, label2, LabelBorder.TOP_LEFT);

    expire_field.setBorder(BorderFactory.createCompoundBorder(lb2, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

    /* setup the total postings border */
    JLabel label3 = new JLabel("Total Postings");
    LabelBorder lb3 = new LabelBorder(this, label3, LabelBorder.TOP_LEFT);

    post_total.setBorder(BorderFactory.createCompoundBorder(lb3, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

    // createStatusBar already adds a label of its own. A second label is created here, stored in
    // status_label and added, so later setText calls go to this second label.
    status_bar = createStatusBar();
    status_label = new JLabel("");
    status_bar.add("", status_label, 7, 1.0);

    // Minimum sizes stop GridBagLayout from collapsing the panels when the window is narrowed.
    post_total.setMinimumSize(new Dimension(100, 110));
    post_every.setMinimumSize(new Dimension(350, 150));
    expire_field.setMinimumSize(new Dimension(100, 110));
    init_entry.setMinimumSize(new Dimension(75, 25));
    sec_entry.setMinimumSize(new Dimension(75, 35));
    status_bar.setMinimumSize(new Dimension(100, 40));
    init_entry.setPreferredSize(new Dimension(75, 45));
    sec_entry.setPreferredSize(new Dimension(75, 55));

    // The outer layout is one column with rows 0 to 5. Each row has the same 0.16 weights, so
    // spare space is shared evenly, and only the expiry panel is anchored EAST.
    GridBagLayout gridbag2 = new GridBagLayout();

    setLayout(gridbag2);

    GridBagConstraints c2 = new GridBagConstraints();

    c2.insets = new Insets(5, 5, 5, 5);
    c2.gridx = 0;
    c2.gridy = 0;
    c2.gridheight = 1;
    c2.gridwidth = 1;
    c2.anchor = GridBagConstraints.WEST;
    c2.fill = GridBagConstraints.HORIZONTAL;
    c2.weightx = .16;
    c2.weighty = .16;
    gridbag2.setConstraints(init_entry, c2);
    add(init_entry);

    c2.insets = new Insets(5, 5, 5, 5);
    c2.gridx = 0;
    c2.gridy = 1;
    c2.gridheight = 1;
    c2.gridwidth = 1;
    c2.anchor = GridBagConstraints.WEST;
    c2.fill = GridBagConstraints.HORIZONTAL;
    c2.weightx = .16;
    c2.weighty = .16;
    gridbag2.setConstraints(sec_entry, c2);
    add(sec_entry);

    c2.insets = new Insets(5, 5, 5, 5);
    c2.gridx = 0;
    c2.gridy = 2;
    c2.gridheight = 1;
    c2.gridwidth = 1;
    c2.anchor = GridBagConstraints.WEST;
    c2.fill = GridBagConstraints.HORIZONTAL;
    c2.weightx = .16;
    c2.weighty = .16;
    gridbag2.setConstraints(post_every, c2);
    add(post_every);

    c2.insets = new Insets(5, 5, 5, 5);
    c2.gridx = 0;
    c2.gridy = 3;
    c2.gridheight = 1;
    c2.gridwidth = 1;
    c2.anchor = GridBagConstraints.EAST;
    c2.fill = GridBagConstraints.HORIZONTAL;
    c2.weightx = .16;
    c2.weighty = .16;
    gridbag2.setConstraints(expire_field, c2);
    add(expire_field);

    c2.insets = new Insets(5, 5, 5, 5);
    c2.gridx = 0;
    c2.gridy = 4;
    c2.gridheight = 1;
    c2.gridwidth = 1;
    c2.anchor = GridBagConstraints.WEST;
    c2.fill = GridBagConstraints.HORIZONTAL;
    c2.weightx = .16;
    c2.weighty = .16;
    gridbag2.setConstraints(post_total, c2);
    add(post_total);

    c2.insets = new Insets(5, 5, 5, 5);
    c2.gridx = 0;
    c2.gridy = 5;
    c2.gridheight = 1;
    c2.gridwidth = 1;
    c2.anchor = GridBagConstraints.WEST;
    c2.fill = GridBagConstraints.HORIZONTAL;
    c2.weightx = .16;
    c2.weighty = .16;
    gridbag2.setConstraints(status_bar, c2);
    add(status_bar);

    this.pack();
  }

  /**
   * used to create the status bar.
   *
   * @return EclipseStatusBar
   */
  protected EclipseStatusBar createStatusBar() {
    // Builds the bar with an empty label; initContent calls this and then adds a second label of
    // its own.
    status_bar = new EclipseStatusBar();
    status_label = new JLabel("");
    status_bar.add("", status_label, 12, 0.0);

    return status_bar;
  }

  @Override
  public void frameOpened(EclipseFrameEvent evt) {
    // With no record, only the ID field is active and it gets focus.
    if (je_rec == null || je_rec.equals("")) {
      setIDOnly(true);
      rec_id.requestFocus();
    }

    // With a record from the constructor, startChanges runs before any field is shown, the same
    // order loadData and createNewJE use.
    if (je_rec != null && !je_rec.equals("")) {
      je_rec.startChanges();
      setIDOnly(false);
      rec_id.setEnabled(false);
      display();
      jePostings();
      desc.requestFocus();
    }
  }

  protected void createNewJE() {
    // windowCloseAllowed first runs the save prompt for the current record. If the user cancels
    // there, nothing on the form changes.
    if (this.windowCloseAllowed()) {
      clearFields();
      rec_id.setValue("");

      EDynArray dum = new EDynArray();
      // The new record is built with an empty ID and an empty array, and rec_id then shows the ID
      // read back through getID. If the item is later abandoned, verifySave calls reuseID.
      je_rec = new RecurringJE("", dum, true);
      rec_id.setValue(je_rec.getID());
      rec_id.setEnabled(false);
      status_label.setText("New Item");
      status_label.setForeground(Color.red);
      desc.requestFocus();
      setIDOnly(false);
      // Change tracking starts only after the new record is set up.
      je_rec.startChanges();
    }
  }

  protected void deleteItem() {
    // Any answer other than Yes, including No and Cancel, stops the delete.
    if (je_rec.hasHistory()) {
      String mess = "This Journal Entry has History, continue with delete?";
      int ans = EclipseOptionPane.showYesNoCancelDialog("JE History", this, mess);
      if (ans != EclipseOptionPane.YES_OPTION) {
        return;
      }
    }

    // If deleteRecord returns false, the form is left as it was. On success je_rec becomes null,
    // so windowCloseAllowed and frameClosed skip the record afterwards.
    je_rec.commitChanges();
    if (je_rec.deleteRecord(this)) {
      this.clearFields();
      setIDOnly(true);
      rec_id.setValue("");
      rec_id.setEnabled(true);
      rec_id.requestFocus();
      je_rec = null;
    }
  }

  /**
   * Resets every input, the checkbox and the three totals captions; status_label and je_rec are
   * left as they are.
   */
  protected void clearFields() {
    desc.setValue("");
    next_post.setValue("");
    days.setValue("");
    months.setValue("");
    years.setValue("");
    expire_after.setValue("");
    expire_dollar.setValue("");
    expire_date.setValue("");
    rec_id.setValue("");
    cmonth.setSelected(false);
    total_post_label.setText("Total Postings:");
    total_dollar_label.setText("Total Posted Dollars:");
    total_rem_label.setText("Remaining Postings:");
  }

  /**
   * Each field is copied from the record. The two dates and the dollar amount also get a formatted
   * display string, with the dollar amount shown through Tools.oconvMR with 2 decimals.
   */
  protected void display() {
    int tot_post;
    rec_id.setValue(je_rec.getID());
    desc.setValue(je_rec.getField(RecurringJE.DESCRIPTION));
    next_post.setValue(je_rec.getField(RecurringJE.NEXT_POST_DATE));
    days.setValue(je_rec.getField(RecurringJE.DAYS));
    months.setValue(je_rec.getField(RecurringJE.MONTHS));
    years.setValue(je_rec.getField(RecurringJE.YEARS));
    expire_after.setValue(je_rec.getField(RecurringJE.EXPIRE_AFTER));
    expire_dollar.setValue(je_rec.getField(RecurringJE.EXPIRE_DOLLARS));
    expire_date.setValue(je_rec.getField(RecurringJE.EXPIRE_DATE));
    next_post.setDisplayString(ToolsDateTime.convertEclipseDate(je_rec.getField(RecurringJE.NEXT_POST_DATE)));
    expire_date.setDisplayString(ToolsDateTime.convertEclipseDate(je_rec.getField(RecurringJE.EXPIRE_DATE)));
    expire_dollar.setDisplayString(Tools.oconvMR(je_rec.getField(RecurringJE.EXPIRE_DOLLARS), 2));
    cmonth.setSelected(Tools.uniBoolean(je_rec.getField(RecurringJE.END_MONTH)));

    tot_post = Tools.dcount(je_rec.getField(RecurringJE.HISTORY), '\u00fd');
    total_post_label.setText("Total Postings: " + tot_post);
    // Any non-empty EXPIRED_FLAG shows "Expired" in red; display never resets status_label, so
    // text already there stays.
    if (!je_rec.getField(RecurringJE.EXPIRED_FLAG).equals("")) {
      status_label.setForeground(Color.RED);
      status_label.setText("Expired");
    }

    total_dollar_label.setText("Total Posted Dollars: " + je_rec.getTotalDollars());
  }

  /**
   * Mode 0 is the end-of-month checkbox, 1 is days, 2 is months and 3 is years. Modes 1 to 3 keep
   * only the edited unit and blank the other two, both on screen and in the record. Remaining
   * postings are then recomputed.
   */
  public void validateDays(int mode, String val) {
    boolean calendar_inc = false;
    boolean eom = cmonth.isSelected();

    switch (mode) {
      case 0:
        // calendar_inc marks a change that leaves a days or years interval in place. Together with
        // a ticked checkbox it clears end-of-month. For example, typing 7 in days while the box is
        // ticked runs mode 1, both flags are true, and clearEOM unticks the box. Because mode 2
        // sets calendar_inc false, end-of-month can stay ticked only alongside a months interval.
        calendar_inc = !days.getID().equals("") || !years.getID().equals("");
        je_rec.setField(RecurringJE.END_MONTH, val);
        break;
      case 1:
        calendar_inc = !days.getID().equals("");
        months.setValue("");
        years.setValue("");
        je_rec.setField(RecurringJE.DAYS, val);
        je_rec.setField(RecurringJE.MONTHS, "");
        je_rec.setField(RecurringJE.YEARS, "");
        break;
      case 2:
        calendar_inc = false;
        days.setValue("");
        years.setValue("");
        je_rec.setField(RecurringJE.DAYS, "");
        je_rec.setField(RecurringJE.MONTHS, val);
        je_rec.setField(RecurringJE.YEARS, "");
        break;
      case 3:
        calendar_inc = !years.getID().equals("");
        days.setValue("");
        months.setValue("");
        je_rec.setField(RecurringJE.DAYS, "");
        je_rec.setField(RecurringJE.MONTHS, "");
        je_rec.setField(RecurringJE.YEARS, val);
        break;
      default:
        calendar_inc = false;
    }

    if (calendar_inc && eom) {
      clearEOM();
    }

    jePostings();
  }

  /**
   * Keeps the screen and the record in step: the box is unticked and END_MONTH is blanked.
   */
  public void clearEOM() {
    cmonth.setSelected(false);
    je_rec.setField(RecurringJE.END_MONTH, "");
  }

  /**
   * Code 6 is the posting count, 7 the dollar amount and 8 the date. Each keeps one kind of expiry
   * and blanks the other two. For example, entering 12 in expire_after stores EXPIRE_AFTER "12"
   * with the dollar amount and date blank. Any other code stores nothing but still refreshes the
   * remaining count.
   */
  public void displayExp(int use_ex, String val) {
    switch (use_ex) {
      case 6:
        je_rec.setField(RecurringJE.EXPIRE_DOLLARS, "");
        je_rec.setField(RecurringJE.EXPIRE_DATE, "");
        je_rec.setField(RecurringJE.EXPIRE_AFTER, val);
        expire_dollar.setValue("");
        expire_date.setValue("");
        break;
      case 7:
        je_rec.setField(RecurringJE.EXPIRE_AFTER, "");
        je_rec.setField(RecurringJE.EXPIRE_DATE, "");
        je_rec.setField(RecurringJE.EXPIRE_DOLLARS, val);
        expire_after.setValue("");
        expire_date.setValue("");
        break;
      case 8:
        je_rec.setField(RecurringJE.EXPIRE_DOLLARS, "");
        je_rec.setField(RecurringJE.EXPIRE_AFTER, "");
        je_rec.setField(RecurringJE.EXPIRE_DATE, val);
        expire_dollar.setValue("");
        expire_after.setValue("");
        break;
    }

    jePostings();
  }

  /**
   * A negative count from remainingPosting shows as "***"; for example, -1 shows "Remaining
   * Postings: ***" and 5 shows "Remaining Postings: 5".
   */
  public void jePostings() {
    int rem_post;
    String disp_post = new String("");
    rem_post = je_rec.remainingPosting();
    if (rem_post < 0) {
      disp_post = "***";
    } else {
      disp_post = "" + rem_post;
    }
    total_rem_label.setText("Remaining Postings: " + disp_post);
  }

  /*
   * used to load the the data into the GUI
   */

  protected void loadData() {
    // je_rec is replaced before the lock check, so after a lock error it still holds the record
    // that could not be locked, and the form stays in ID-only mode.
    new_bt.setEnabled(false);
    je_rec = new RecurringJE(rec_id.getID());
    if (je_rec.lockError()) {
      dispErrMess();
      this.clearFields();
      setIDOnly(true);
    } else {
      je_rec.startChanges();
      this.setIDOnly(false);
      rec_id.setEnabled(false);
      // clearFields runs first so the previous record's totals text is not left behind. It also
      // blanks rec_id, and display then sets it again from getID.
      this.clearFields();
      this.display();
      this.jePostings();
    }
  }

  public void dispErrMess() {
    EclipseOptionPane.showErrorMessage("Record is Being Edited", this, "This record is being editied by another user.");
  }

  /**
   * This method is called on an event action.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    // setIDOnly(false) runs before createNewJE, which can still do nothing if windowCloseAllowed
    // refuses.
    if (cmd.equals("New")) {
      this.setIDOnly(false);
      createNewJE();
    } else if (cmd.equals("Save")) {
      // getData copies every screen field into the record before saveData checks it; passing false
      // keeps the lock so editing can go on.
      getData();
      saveData(false);
    } else if (cmd.equals("Exit")) {
      closeWindow();
    } else if (cmd.equals("Delete")) {
      deleteItem();
    } else if (cmd.equals("G/L Accounts")) {
      showGLAccounts();
    } else if (cmd.equals("History")) {
      showHistory();
    } else if (cmd.equals("Journal Entry")) {
      callJE();
    } else if (cmd.equals("At The End of The Month")) {
      // A ticked box is stored as "32" and an unticked one as empty, the same mapping getData
      // uses.
      String val = "";
      if (cmonth.isSelected()) {
        val = "32";
      } else {
        val = "";
      }
      validateDays(0, val);
    } else if (cmd.equals("Log")) {
      // Opens the maintenance log for RECURRING.JE, keyed by the current ID and the stored next
      // posting date; this reads je_rec, so a record must be loaded.
      String ndate = je_rec.getField(RecurringJE.NEXT_POST_DATE).toString();
      MaintenanceLog crt_log = new MaintenanceLog("RECURRING.JE", rec_id.getID(), ndate);
      EclipseWindowController.showDialog(this, crt_log, true);
    }
  }

  protected void showGLAccounts() {
    // The dialog receives this same RecurringJE instance, and its saveData writes into it
    // directly. getRecurringJE returns that same instance, so the assignment below points je_rec
    // at the object it already holds.
    RecurringJEAccounts act = new RecurringJEAccounts(je_rec, false);
    EclipseWindowController.showDialog(this, act, true);
    if (act.getReturnValue().equals("save")) {
      je_rec = act.getRecurringJE();
    }
  }

  protected void showHistory() {
    String je_id;

    int count = Tools.dcount(je_rec.getField(RecurringJE.HISTORY), '\u00fd');

    if (count < 1) {
      EclipseOptionPane.showErrorMessage("No history", this, "No history exists.");
    } else {
      EDynArray je_entries = new EDynArray(je_rec.getField(RecurringJE.HISTORY));
      // Each inner array becomes one field of the layout array through getDynArray: "" as field 1
      // and "15" as field 2.
      String[][] h = {{""}, {"15"}};
      MenuTableDialog table = MenuTableDialog.create(this, "", getDynArray(h), je_entries, null);
      table.showDialog();
      // An empty selection ends the browsing. Otherwise the chosen entry opens in JournalEntry and
      // showHistory calls itself to show the picker again, adding one call level per entry viewed.
      je_id = table.getSelectedDisplayData().toString();
      if (!je_id.equals("")) {
        JournalEntry je = new JournalEntry(je_id);
        EclipseWindowController.showDialog(this, je, true);
        showHistory();
      }
    }
  }

  protected void callJE() {
    // The template starts from LEDGER_RECORD, and an empty one is seeded with "0" at attribute 1,
    // value 1. Positions 4, 9 and 23 then take the next posting date, and positions 7, 8, 11 and
    // 12 take fixed values.
    EDynArray tmp_array = new EDynArray(je_rec.getField(RecurringJE.LEDGER_RECORD));
    if (tmp_array.equalsString("")) {
      tmp_array.set(1, 1, "0");
    }

    tmp_array.set(1, 4, next_post.getID());
    tmp_array.set(1, 7, "2");
    tmp_array.set(1, 8, "1");
    tmp_array.set(1, 9, next_post.getID());
    tmp_array.set(1, 11, "2");
    tmp_array.set(1, 12, "1");
    tmp_array.set(1, 23, next_post.getID());
    // raise(1) lifts the delimiter levels before the array is handed to JournalEntry; on save,
    // Tools.lower(..., 1) reverses this so LEDGER_RECORD is stored at the level it was read at.
    tmp_array = tmp_array.raise(1);

    JournalEntry je = new JournalEntry("RECURRING", false, tmp_array);
    EclipseWindowController.showDialog(this, je, true);

    if (je.getReturnValue().equals("save")) {
      je_rec.setField(RecurringJE.LEDGER_RECORD, Tools.lower(je.getJE(), 1));
    }
  }

  private EDynArray getDynArray(String h[][]) {
    EDynArray dyna = new EDynArray();

    for (int i = 0; i < h.length; i++) {
      String s = "";
      for (int j = 0; j < h[i].length; j++) {
        s += h[i][j];
        if (j < h[i].length - 1) {
          s += "\u00fd";
        }
      }

      dyna.set(i + 1, s);
    }
    return dyna;
  }

  /**
   * used to retrieves a input value after it changes.
   */
  @Override
  public void inputValueChanged(InputChangeEvent ev) {
    Object src = ev.getSource();
    // A change to the ID always reloads the record from rec_id.
    if (src.equals(rec_id)) {
      loadData();
    } else if (src.equals(desc)) {
      // Typing "new" in any letter case clears the description.
      if (desc.getID().toUpperCase().equals("NEW")) {
        desc.setValue("");
      }
      changed_flag = true;
    } else if (src.equals(next_post)) {
      // A date inside a closed period only produces a warning; the date is still kept.
      boolean ok = GLAuto.checkGLPost(next_post.getID(), "J");
      if (!ok) {
        EclipseOptionPane.showMessageDialog("Closed JE", this, "This date is within a closed Journal Entry period.",
            "Recurring Journal Entry", EclipseOptionPane.WARNING_MESSAGE);
      }
      // END_MONTH is cleared and the checkbox disabled unless END_MONTH is "32" or the record is
      // new.
      if (!je_rec.getField(RecurringJE.END_MONTH).equals("32") && !je_rec.isNewItem()) {
        je_rec.setField(RecurringJE.END_MONTH, "");
        cmonth.setEnabled(false);
      }
      changed_flag = true;
    } else if (src.equals(days)) {
      // The interval and expiry branches below do not set changed_flag; their handlers write the
      // values into je_rec directly instead.
      validateDays(1, days.getID());
    } else if (src.equals(months)) {
      validateDays(2, months.getID());
    } else if (src.equals(years)) {
      validateDays(3, years.getID());
    } else if (src.equals(expire_after)) {
      displayExp(6, expire_after.getID());
    } else if (src.equals(expire_dollar)) {
      displayExp(7, expire_dollar.getID());
    } else if (src.equals(expire_date)) {
      displayExp(8, expire_date.getID());
    } else {
      changed_flag = true;
    }
  }

  /*
   * the following routine will return the lines of the accounts that do not match the template lines.
   */

  public String badAccounts() {
    String combo;
    String br, crt_acct, bad_line;
    int pos, i, m, acct_ct;

    bad_line = "";

    EDynArray branches = new EDynArray(je_rec.getField(RecurringJE.BRANCHES));
    EDynArray accounts = new EDynArray(je_rec.getField(RecurringJE.ACCOUNTS));
    EDynArray led_rec = new EDynArray(je_rec.getField(RecurringJE.LEDGER_RECORD));
    // The template's pair list comes from attribute 25, value 1, raised one level, the same way
    // acctsLoadData reads it.
    EDynArray led_accounts = new EDynArray(led_rec.get(1, 25, 1).raise(2));

    acct_ct = Tools.dcount(accounts, '\u00fd');
    crt_acct = "";
    br = "";
    combo = "";
    for (i = 1; i <= acct_ct; i++) {
      crt_acct = accounts.get(1, i).toString();
      for (m = Tools.dcount(branches.get(1, i), '\u00fc'); m > 0; m--) {
        br = branches.get(1, i, m).toString();
        combo = br + "~" + crt_acct;
        pos = Tools.locate(combo, led_accounts, 1, 1);
        if (pos < 0) {
          bad_line = "" + i;
          break;
        }
      }
    }
    return bad_line;
  }

  /**
   * This method is used to check whether the window can be close.
   *
   * @return boolean
   */
  @Override
  public boolean windowCloseAllowed() {
    boolean close_window = false;
    // With a record loaded, verifySave decides; with none, the window may close.
    if (je_rec != null && !je_rec.equals("")) {
      close_window = verifySave();
    } else {
      close_window = true;
    }
    return close_window;
  }

  @Override
  public void frameClosed(EclipseFrameEvent evt) {
    // The session ID is released only when a record is still held, so after a successful delete
    // nothing is released here.
    if (je_rec != null) {
      je_rec.releaseSessionID();
    }
  }

  /**
   * used to save the data if information has been changed
   *
   * @return boolean
   */
  protected boolean verifySave() {
    boolean save_successful = false;
    // Changes are tracked two ways: je_rec.isChanged for edits written into the record, and
    // changed_flag for description, date and other form edits.
    if (!je_rec.isChanged() && !changed_flag) {
      je_rec.releaseLock(this);
      save_successful = true;
    } else {
      switch (EclipseOptionPane.showSaveDialog(this)) {
        // Result 1 closes without an update, but still copies the form into the record, returns a
        // new item's ID through reuseID and releases the lock.
        case 1:
          getData();
          if (je_rec.isNewItem()) {
            je_rec.reuseID();
          }
          je_rec.releaseLock(this);
          save_successful = true;
          break;
        // Result 6 saves and releases the lock; close is allowed only if every save check passes.
        case 6:
          getData();
          save_successful = saveData(true);
          break;
        default:
          save_successful = false;
      }
    }
    return save_successful;
  }

  /**
   * Copies every field, including the interval and expiry values that validateDays and displayExp
   * already wrote. The checkbox is stored as "32" or empty.
   */
  protected void getData() {
    je_rec.setField(RecurringJE.DESCRIPTION, desc.getID());
    je_rec.setField(RecurringJE.NEXT_POST_DATE, next_post.getID());
    je_rec.setField(RecurringJE.DAYS, days.getID());
    je_rec.setField(RecurringJE.MONTHS, months.getID());
    je_rec.setField(RecurringJE.YEARS, years.getID());
    String eom_val = cmonth.isSelected() ? "32" : "";
    je_rec.setField(RecurringJE.END_MONTH, eom_val);
    je_rec.setField(RecurringJE.EXPIRE_AFTER, expire_after.getID());
    je_rec.setField(RecurringJE.EXPIRE_DOLLARS, expire_dollar.getID());
    je_rec.setField(RecurringJE.EXPIRE_DATE, expire_date.getID());
  }

  /*
   * validates the recurring item and saves it when all checks pass.
   */

  protected boolean saveData(boolean rel_lock) {
    boolean saveRecord = true;
    String inc;
    int dy = 0;
    int mo = 0;
    int yr = 0;
    String bad_accounts, reason_msg;

    if (je_rec != null && !je_rec.toString().equals("")) {
      // The three units are added up; a sum of 0, for example with all three blank, fails the
      // increment check.
      dy = Tools.uniInt(je_rec.getField(RecurringJE.DAYS));
      mo = Tools.uniInt(je_rec.getField(RecurringJE.MONTHS));
      yr = Tools.uniInt(je_rec.getField(RecurringJE.YEARS));

      if (dy + mo + yr == 0) {
        EclipseOptionPane.showErrorMessage("Define Increment", this, "Must define an increment.");
        saveRecord = false;
      }
      bad_accounts = badAccounts();
      if (!bad_accounts.equals("")) {
        reason_msg = "G/L accounts do not match the template on line " + bad_accounts + ".";
        EclipseOptionPane.showErrorMessage("Do not match template", this, reason_msg);
        saveRecord = false;
      }

      // The raw text of the three units is joined; an empty result also fails, so a form with no
      // interval at all can show the increment message twice.
      inc = je_rec.getField(RecurringJE.DAYS) + je_rec.getField(RecurringJE.MONTHS);
      inc = inc + je_rec.getField(RecurringJE.YEARS);

      if (inc.equals("")) {
        reason_msg = "Must define an increment.";
        EclipseOptionPane.showErrorMessage("Define Increment", this, reason_msg);
        saveRecord = false;
      }

      EDynArray led_rec = new EDynArray(je_rec.getField(RecurringJE.LEDGER_RECORD));
      String gl_acct = led_rec.get(1, 25, 1).toString();
      // A dollar limit with no accounts in the template (attribute 25) blocks the save.
      if (gl_acct.equals("") && !je_rec.getField(RecurringJE.EXPIRE_DOLLARS).equals("")) {
        EclipseOptionPane.showErrorMessage("No accounts specified", this, "No G/L accounts were specified.");
        saveRecord = false;
      }
    } else {
      saveRecord = false;
    }

    if (saveRecord) {
      // Only a remaining count of exactly 0 sets the expired flag; any other value, negative ones
      // included, clears it.
      if (je_rec.remainingPosting() == 0) {
        je_rec.setField(RecurringJE.EXPIRED_FLAG, "1");
      } else {
        je_rec.setField(RecurringJE.EXPIRED_FLAG, "");
      }
      je_rec.update(this, rel_lock);
      // startChanges runs again after the update, as it does after each load.
      je_rec.startChanges();
    }

    return saveRecord;
  }

  /**
   * used to retrieves the window title.
   *
   * @return String
   */
  @Override
  public String getTitle() {
    return "Recurring Journal Entry";
  }

  private EButton new_bt = null;
  /**
   * Used by RecurringJEAccounts to log a failure when an account description cannot be formatted.
   */
  protected static final Logger LOGGER = Logger.getLogger(RecurringJournalEntry.class);

  /**
   * Dialog that edits the account and branch lines of a RecurringJE. It keeps working copies of
   * ACCOUNTS, NAMES and the three template lists, updates them as cells change, and writes them
   * into rec only in saveData.
   */
  public class RecurringJEAccounts extends ContentPane implements ActionListener, TableInputChangeListener, TableRowListener {

    public RecurringJEAccounts() {
      this(null, false);
    }

    /**
     * acctsLoadData must run before createTable, because the table is filled from the lists it
     * loads.
     */
    public RecurringJEAccounts(RecurringJE rec, boolean view_only) {
      super();
      this.rec = rec;
      this.view_only = view_only;

      setTitle("G/L Accounts");
      Box main_panel = Box.createVerticalBox();

      /* load the data */
      acctsLoadData();

      main_panel.add(createTable());

      setLayout(new GridLayout(1, 1));
      add(main_panel);
      setPreferredSize(new Dimension(300, 200));
    }

    /**
     * Attributes 24, 25 and 26 (value 1 of LEDGER_RECORD) hold three parallel lists, where
     * position k in each belongs to one template line. checkLine and saveData therefore always add
     * to all three together.
     */
    protected void acctsLoadData() {
      accounts = new EDynArray(rec.getField(RecurringJE.ACCOUNTS));
      names = new EDynArray(rec.getField(RecurringJE.NAMES));
      led_rec = new EDynArray(rec.getField(RecurringJE.LEDGER_RECORD));
      je_post = new EDynArray(led_rec.get(1, 24, 1).raise(2));
      je_accts = new EDynArray(led_rec.get(1, 25, 1).raise(2));
      je_amts = new EDynArray(led_rec.get(1, 26, 1).raise(2));
    }

    protected JPanel createTable() {
      JPanel p = new JPanel(new BorderLayout());
      EclipseTableColumn col[] = new EclipseTableColumn[2];

      // One fixed user ID gets the S:VERF.GL.POSTABLE verifier; every other user gets
      // S:VERF.GL.ID.
      String user_name = EclipseSession.getUserID();
      String verf_subr = "";
      if (user_name.equals("Eclipse")) {
        verf_subr = "S:VERF.GL.POSTABLE";
      } else {
        verf_subr = "S:VERF.GL.ID";
      }

      Validation account_validation = new Validation(verf_subr, "TGENLED;X;3;3");

      /* setup the columns of the table. */
      col[0] = TableColumnFactory.createInputTableColumn("G/L Accounts", account_validation, 30, true, true, true, 30);
      col[1] = TableColumnFactory.createBranchColumn("Branch/Territory", true, 7, false, false, 20);

      col[0].setHelpID("gl_acounts");
      col[1].setHelpID("branch_territory");

      /* setup the table. */
      table = new EclipseTable(col, true, false);

      /* set the data in the table */
      int line_ct = Tools.dcount(accounts, '\u00fd');

      String s = "";
      /* assume line_ct = accounts lines = names lines */
      for (int i = 1; i < line_ct + 1; i++) {
        s += accounts.get(1, i).toString() + '\u00fd' + names.get(1, i).toString() + '\u00fe';
      }
      table.setData(new EDynArray(s));
      /* format the data */
      for (int i = 0; i < table.getRowCount() - 1; i++) {
        String disp_val = "";
        String cur_val = table.getValueAt(i, 0).toString();

        try {
          if (!cur_val.equals("") && cur_val != null) {
            disp_val = Tools.oconv(cur_val, "TGENLED;X;3;3");
          }
        } catch (Exception ex) {
          LOGGER.error("Unable to format G/L description for: " + cur_val, ex);
        }

        table.setDisplayValueAt(disp_val, i, 0, false);
      }

      /* set up the panel. */
      p.setLayout(new BorderLayout());
      table.addTableInputChangeListener(this);
      table.addTableRowListener(this);
      table.setEnterToTabMap();
      // Nothing is editable in view-only mode, and the branch column stays locked until its row
      // has an account.
      table.setEditabilityVerifier(new EditabilityVerifier() {
        @Override
        public boolean verifyEditability(int row, int col) {
          if (isViewOnly()) {
            return false;
          }
          if (col != 0) {
            if (table.getIDValueAt(row, 0).equals("")) {
              return false;
            }
          }
          return true;
        }
      });
      p.add(table.getScrollContainer(), BorderLayout.CENTER);

      return p;
    }

    @Override
    public String getReturnValue() {
      // Returns "save" while changes are pending, otherwise the last stored result; after a Save,
      // return_val keeps "save" even once the flag is cleared.
      String out_string;

      if (changed_flag) {
        out_string = "save";
      } else {
        out_string = return_val;
      }

      return out_string;
    }

    /**
     * This method is used to perform events based on an option being pressed.
     *
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();

      // Save does nothing when there is nothing unsaved.
      if (cmd.equals("Save")) {
        if (changed_flag) {
          saveData();
          return_val = "save";
          changed_flag = false;
        }
      } else if (cmd.equals("Exit")) {
        closeWindow();
      }
    }

    @Override
    public boolean hasExternalMenus() {
      return true;
    }

    @Override
    public Component[] getExternalMenus() {
      menus = new EMenu[1];

      menus[0] = new EMenu("File", 'F', this, this);
      menus[0].addItem("Save", KeyEvent.VK_S, 0, true, true);
      menus[0].addExitItem(this);

      return menus;
    }

    /*
     * this method is used to verify the validity of the entered data in the table fields.
     */

    /**
     * used to retrieves a input value after it changes.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent ev) {
      // Any cell edit marks the dialog changed, even one that is rejected and rolled back below.
      boolean check_ok = true;
      changed_flag = true;
      String new_id = ev.getNewID();
      int row = ev.getRow();
      int col = ev.getColumn();
      if (col == 0) {
        int ct = table.getRowCount();
        // An account already on another non-empty row is rejected, with one message for each
        // matching row.
        for (int i = 0; i < ct; i++) {
          if (i != row) {
            String acct = table.getIDValueAt(i, 0);
            if (!acct.equals("")) {
              if (new_id.equals(acct)) {
                EclipseOptionPane.showErrorMessage(
                    "Already exists",
                    this,
                    "Account " + ev.getNewDisplayString() + " already exists on line " + (i + 1) + ".");
                check_ok = false;
              }
            }
          }
        }
        if (check_ok) {
          check_ok = checkLine(row);
        }
      } else if (col == 1) {
        check_ok = checkLine(row);
      }

      // On failure the cell's previous ID and display text are put back.
      if (!check_ok) {
        table.setIDValueAt(ev.getOldID(), row, col, false);
        table.setDisplayValueAt(ev.getOldDisplayString(), row, col, false);
      }
    }

    /*
     * this is an account/branch check.
     */

    public boolean checkLine(int row) {
      int pos;
      int op;
      boolean valid_entry;
      String br, ac, br_ac;

      valid_entry = true;
      if (!table.getIDValueAt(row, 0).equals("") && !table.getIDValueAt(row, 1).equals("")) {
        // asked is reset on every call, so each missing pair asks the question again.
        asked = false;
        br = table.getIDValueAt(row, 1);
        ac = table.getIDValueAt(row, 0);
        br_ac = br + "~" + ac;
        pos = Tools.locate(br_ac, je_accts, 1, 0);
        if (pos < 1) {
          if (!asked) {
            op =
                EclipseOptionPane.showConfirmDialog(
                    "Include?",
                    this,
                    "Do you want to include this account in the template?",
                    getTitle(),
                    EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION) {
              valid_entry = false;
            } else {
              je_post.insert(1, 1, "");
              je_amts.insert(1, 1, 0);
              je_accts.insert(1, 1, br_ac);
              asked = true;
            }

          } else {
            je_post.insert(1, 1, "");
            je_amts.insert(1, 1, 0);
            je_accts.insert(1, 1, br_ac);
          }
        }
      }

      return valid_entry;
    }

    /*
     * used to save the data.
     */

    public void saveData() {
      // ACCOUNTS, BRANCHES and NAMES are rebuilt in table order from rows with an account, with
      // each value appended through set(1, -1, ...).
      EDynArray new_accts = new EDynArray();
      EDynArray new_brchs = new EDynArray();
      EDynArray new_names = new EDynArray();
      int pos;
      for (int i = 0; i < table.getRowCount(); i++) {
        String acct = table.getIDValueAt(i, 0);
        if (!acct.equals("")) {
          new_accts.set(1, -1, table.getIDValueAt(i, 0));
          new_brchs.set(1, -1, table.getIDValueAt(i, 1));
          new_names.set(1, -1, table.getDisplayValueAt(i, 1));
          String br_ac = table.getIDValueAt(i, 1) + "~" + acct;
          // A pair still missing from the template is appended with an empty posting value and an
          // amount of "0". Template entries for removed rows are never taken out.
          pos = Tools.locate(br_ac, je_accts, 1, 1);
          if (pos < 0) {
            je_post.set(1, -1, "");
            je_amts.set(1, -1, "0");
            je_accts.set(1, -1, br_ac);
          }
        }
      }
      // The lists are lowered back into a fresh copy of LEDGER_RECORD, so the other attributes
      // keep their stored values.
      EDynArray led_tmp = new EDynArray(rec.getField(RecurringJE.LEDGER_RECORD));
      led_tmp.set(1, 24, 1, je_post.lower(2));
      led_tmp.set(1, 25, 1, je_accts.lower(2));
      led_tmp.set(1, 26, 1, je_amts.lower(2));

      rec.setField(RecurringJE.LEDGER_RECORD, led_tmp.toString());
      rec.setField(RecurringJE.ACCOUNTS, new_accts.toString());
      rec.setField(RecurringJE.BRANCHES, new_brchs.toString());
      rec.setField(RecurringJE.NAMES, new_names.toString());
    }

    public RecurringJE getRecurringJE() {
      return rec;
    }

    @Override
    public boolean windowCloseAllowed() {
      boolean close_window = true;

      // No discards the pending changes, so getReturnValue returns "". Yes saves but leaves
      // changed_flag set, so the caller sees "save". Any other answer keeps the dialog open.
      if (changed_flag) {
        int i = EclipseOptionPane.showSaveDialog(this);
        if (i == EclipseOptionPane.NO_OPTION) {
          changed_flag = false;
          return_val = "";
        } else if (i == EclipseOptionPane.YES_OPTION) {
          saveData();
        } else {
          close_window = false;
        }
      }

      return close_window;
    }

    /**
     * used for notification when data in the table row changes.
     *
     * @param e TableRowEvent
     */
    @Override
    public void tableRowChanged(TableRowEvent e) {
      // Only event type 1 with non-empty row data marks the dialog changed; other row events are
      // ignored.
      if (e.getType() == 1 && !e.getRowData().equals("")) {
        changed_flag = true;
      }
    }

    /**
     * used to retrieves the window title.
     *
     * @return String
     */
    @Override
    public String getTitle() {
      return "Recurring Journal Entry G/L Accounts";
    }

    private RecurringJE rec;
    private EMenu menus[];
    private boolean changed_flag = false;
    private String return_val = "";
    private EclipseTable table;
    /* variables */
    private EDynArray accounts, names, led_rec, je_post, je_accts, je_amts;
    /**
     * Set after the user agrees to add a pair, and reset at the start of each checkLine call.
     */
    private boolean asked = false;
  }

  private InputField rec_id, desc;
  private DateInput next_post;
  /**
   * All five use NumberInput: days, months and years are interval counts, and expire_after and
   * expire_dollar are expiry limits.
   */
  private NumberInput days, months, years, expire_after, expire_dollar;
  private DateInput expire_date;
  /**
   * Ticked state maps to END_MONTH "32" and unticked to an empty value.
   */
  private EclipseCheckBox cmonth;
  private EclipseStatusBar status_bar;
  protected RecurringJE je_rec; // holds the recurring journal entry file.
  private JLabel status_label, total_post_label, total_dollar_label, total_rem_label;
  private boolean changed_flag = false; /* flag that indicates that the open record has been changed */
}
