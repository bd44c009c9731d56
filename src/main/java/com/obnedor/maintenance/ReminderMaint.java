package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * Maintains the reminder notes of a customer, vendor or product: the reminders the host shows when
 * the item is used (read with REMINDER.GET, saved with REMINDER.UPD). Each reminder has a title,
 * its note and the triggers (where it shows).
 */
public class ReminderMaint extends ContentPane implements ActionListener, TableInputChangeListener
{
  private static final Logger LOGGER = Logger.getLogger(ReminderMaint.class);

  /** The kinds of item reminders belong to, with the code the host keeps them under. */
  public enum TypeIds
  {
    CUST_TYPE("C"),
    VENDOR_TYPE("V"),
    PRD_TYPE("P");

    private final String value;

    private TypeIds(String value)
    {
      this.value = value;
    }

    public String getValue()
    {
      return value;
    }
  }

  private static final int COL_TITLE = 0;
  private static final int COL_NOTE = 1;
  private static final int COL_TRIGGER = 2;

  private final String id;
  private final String description;
  private final String type;
  private EclipseTable table;
  private EDynArray reminderIds = new EDynArray();
  private EDynArray categories = new EDynArray();
  private boolean changed = false;

  /**
   * @param id the customer, vendor or product id
   * @param description its name, for the title
   * @param type its kind (a TypeIds value)
   * @param view_only true to only show the reminders
   */
  public ReminderMaint(String id, String description, String type, boolean view_only)
  {
    super("Reminder Notes - " + description);
    this.id = id;
    this.description = description;
    this.type = type;
    setViewOnly(view_only);
  }

  @Override
  public void initContent()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[3];
    cols[COL_TITLE] = TableColumnFactory.createInputTableColumn("Title", null, 20, true, false);
    cols[COL_NOTE] = TableColumnFactory.createInputTableColumn("Note", null, 40, true, true);
    cols[COL_TRIGGER] = TableColumnFactory.createInputTableColumn("Triggers", null, 15, true, false);
    table = new EclipseTable(cols, true);
    table.setVisibleRowCount(10);
    table.addTableInputChangeListener(this);
    addViewOnlyComponent(table);

    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add(new JLabel("ID : " + id), .5);
    bar.add(getViewOnlyLabel(), .5);
    setLayout(new BorderLayout());
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(bar, BorderLayout.SOUTH);
  }

  @Override
  public void frameOpened(EclipseFrameEvent evt)
  {
    try {
      EclipseSubroutine sbr = new EclipseSubroutine("REMINDER.GET", 11);
      sbr.setArg(0, id);
      sbr.setArg(1, type);
      sbr.setArg(2, "0");
      sbr.call();
      EDynArray triggers = new EDynArray(sbr.getArg(2));
      EDynArray titles = new EDynArray(sbr.getArg(3));
      EDynArray notes = new EDynArray(sbr.getArg(4));
      reminderIds = new EDynArray(sbr.getArg(7));
      categories = new EDynArray(sbr.getArg(8));
      EDynArray data = new EDynArray();
      int count = notes.dcount();
      for (int i = 1; i <= count; i++) {
        data.set(i, COL_TITLE + 1, titles.get(i));
        data.set(i, COL_NOTE + 1, Tools.lower(notes.get(i)));
        data.set(i, COL_TRIGGER + 1, Tools.lower(triggers.get(i)));
      }
      table.setData(data);
    } catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine REMINDER.GET.", e);
      EclipseOptionPane.showErrorMessage("reminderGet", this, "Failed to read the reminder notes.");
      closeWindow();
      return;
    }
    table.requestFocus();
  }

  public void inputValueChanged(TableInputChangeEvent evt)
  {
    changed = true;
  }

  public void actionPerformed(ActionEvent evt)
  {
    String cmd = evt.getActionCommand();
    if (cmd.equals("Save")) {
      if (save()) closeWindow();
    } else if (cmd.equals("Exit")) {
      closeWindow();
    }
  }

  /**
   * Asks to save changed reminders when the window closes.
   */
  @Override
  public boolean windowCloseAllowed()
  {
    if (isViewOnly() || !changed) return true;
    int ans = EclipseOptionPane.showSaveDialog(this);
    if (ans == EclipseOptionPane.YES_OPTION) return save();
    return ans == EclipseOptionPane.NO_OPTION;
  }

  /**
   * Sends the reminders to the host; rows with no note are dropped.
   */
  private boolean save()
  {
    EDynArray titles = new EDynArray();
    EDynArray notes = new EDynArray();
    EDynArray triggers = new EDynArray();
    EDynArray ids = new EDynArray();
    EDynArray cats = new EDynArray();
    int pos = 0;
    for (int row = 0; row < table.getRowCount(); row++) {
      String note = table.getIDValueAt(row, COL_NOTE);
      if (note.isEmpty()) continue;
      pos++;
      titles.set(pos, table.getIDValueAt(row, COL_TITLE));
      notes.set(pos, Tools.raise(note));
      triggers.set(pos, Tools.raise(table.getIDValueAt(row, COL_TRIGGER)));
      ids.set(pos, reminderIds.get(row + 1));
      cats.set(pos, categories.get(row + 1));
    }
    try {
      EclipseSubroutine sbr = new EclipseSubroutine("REMINDER.UPD", 8);
      sbr.setArg(0, id);
      sbr.setArg(1, type);
      sbr.setArg(2, triggers);
      sbr.setArg(3, titles);
      sbr.setArg(4, notes);
      sbr.setArg(5, ids);
      sbr.setArg(6, cats);
      sbr.call();
      String error = sbr.getArg(7);
      if (!error.isEmpty()) {
        EclipseOptionPane.showErrorMessage("reminderSave", this, error);
        return false;
      }
    } catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine REMINDER.UPD.", e);
      return false;
    }
    changed = false;
    return true;
  }

  @Override
  public boolean hasExternalMenus()
  {
    return true;
  }

  @Override
  public Component[] getExternalMenus()
  {
    EMenu[] menu = new EMenu[1];
    menu[0] = new EMenu("File", 'F');
    menu[0].setParentPane(this);
    menu[0].addItem("Save", 'S', 'S', this, true, false);
    menu[0].addExitItem(this);
    return menu;
  }

  @Override
  public String getTitle()
  {
    return "Reminder Notes - " + description;
  }
}
