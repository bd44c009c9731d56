package com.obnedor.uet;

import com.obnedor.ActiveIDList;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Enters one unquality event (UET) into the QUAL.LOG file, or edits an existing entry picked in
 * UET Log Viewing.
 * QUAL.LOG attributes: 1 user, 2 date, 3 time, 4 UET code, 6 order / reference, 7 entity,
 * 11 comment, 12 branch, 16 tracker (the same positions as the ABC log).
 */
public class UETLogEntry extends ContentPane implements InputChangeListener
{
  protected InputField code_input;
  protected InputField user_input;
  protected DateInput date_input;
  protected InputField time_input;
  protected InputField order_input;
  protected InputField entity_input;
  protected BranchInputField branch_input;
  protected InputField tracker_input;
  protected TextAreaInput comment_input;

  protected ActiveIDList active_ids;
  protected String log_id;
  protected EDynArray log;

  private boolean changed = false;

  /**
   * A new entry, defaulted from the active IDs of the window the hot key was pressed in (may be
   * null).
   */
  public UETLogEntry(ActiveIDList active_ids)
  {
    this.active_ids = active_ids;
  }

  /**
   * An existing QUAL.LOG entry.
   */
  public UETLogEntry(String log_id)
  {
    this.log_id = log_id;
  }

  public boolean hasExternalMenus()
  {
    return true;
  }

  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
    menus[0].addSeparator();
    menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
    return menus;
  }

  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if (cmd.equals("Exit"))
    {
      closeWindow();
    }
    else if (cmd.equals("Save"))
    {
      if (changed && saveData())
      {
        changed = false;
      }
    }
  }

  public void inputValueChanged(InputChangeEvent e)
  {
    changed = true;
  }

  public void initContent()
  {
    code_input = new InputField("code_inp",
            new Validation("S:VERF.UET.CODE", "TQUAL.CODES;X;1;1"), 35, true);
    user_input = new InputField("user_inp", new Validation("INITIALS", "MCU"), -1, true);
    date_input = new DateInput("date_inp");
    time_input = new InputField("time_inp", new TimeValidation(), -1, true);
    order_input = new InputField("order_inp", new Validation("", "MCU"), -1, true);
    entity_input = new InputField("entity_inp",
            new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1"), 35, true);
    branch_input = new BranchInputField("branch_inp", 6, false, false);
    tracker_input = new InputField("tracker_inp", null, -1, true);
    comment_input = new TextAreaInput("comment_area", 5, 50);

    code_input.addInputChangeListener(this);
    user_input.addInputChangeListener(this);
    date_input.addInputChangeListener(this);
    time_input.addInputChangeListener(this);
    order_input.addInputChangeListener(this);
    entity_input.addInputChangeListener(this);
    branch_input.addInputChangeListener(this);
    tracker_input.addInputChangeListener(this);
    comment_input.addInputChangeListener(this);

    InputPanel lp = new InputPanel();
    lp.add("UET Code", code_input);
    lp.add("User ID", user_input);
    lp.add("Date", date_input);
    lp.add("Time", time_input);

    InputPanel rp = new InputPanel();
    rp.add("Order", order_input);
    rp.add("Entity", entity_input);
    rp.add("Branch", branch_input);
    rp.add("Tracker", tracker_input);

    JPanel top = new JPanel(new BorderLayout());
    top.add(lp, BorderLayout.WEST);
    top.add(rp, BorderLayout.CENTER);
    top.setBorder(BorderFactory.createTitledBorder(""));

    JPanel comment_panel = new JPanel(new BorderLayout());
    JLabel label = new JLabel("Comments");
    label.setDisplayedMnemonic('m');
    label.setLabelFor(comment_input);
    comment_panel.setBorder(new LabelBorder(comment_input, label, 2));
    comment_panel.add(comment_input, BorderLayout.CENTER);

    setLayout(new BorderLayout());
    add(top, BorderLayout.NORTH);
    add(comment_panel, BorderLayout.CENTER);
  }

  public String getTitle()
  {
    return "UET Log Entry";
  }

  public void frameOpened(EclipseFrameEvent e)
  {
    log = null;
    if (log_id != null && log_id.length() > 0)
    {
      log = Tools.readRecord("QUAL.LOG", log_id);
    }
    if (log == null)
    {
      // A new entry: the current user, the host date and time, and what the calling window has
      // active.
      log_id = null;
      log = new EDynArray();
      log.set(1, EclipseSession.getUserID());
      EDynArray dt = ToolsDateTime.getHostDateTime();
      log.set(2, dt.toString(1));
      log.set(3, dt.toString(2));
      if (active_ids != null)
      {
        log.set(6, activeID(ActiveIDList.ORDER_ID));
        log.set(7, activeID(ActiveIDList.ENTITY_ID));
        log.set(12, activeID(ActiveIDList.STOCK_BR_ID));
        log.set(16, activeID(ActiveIDList.TRACKER_ID));
      }
    }
    display();
    code_input.requestFocus();
  }

  private String activeID(String key)
  {
    String id = active_ids.get(key);
    return id == null ? "" : id;
  }

  protected void display()
  {
    code_input.setID(log.toString(4));
    user_input.setValue(log.toString(1));
    date_input.setID(log.toString(2));
    time_input.setValue(log.toString(3), ToolsDateTime.convertEclipseTime(log.get(3)));
    order_input.setValue(log.toString(6));
    String ent = log.toString(7);
    entity_input.setValue("");
    if (!ent.equals(""))
    {
      EDynArray name = Tools.readRecord("ENTITY", ent, 1);
      if (name != null)
      {
        entity_input.setValue(ent, name.toString());
      }
    }
    branch_input.setValue(log.toString(12));
    tracker_input.setValue(log.toString(16));
    comment_input.setID(log.toString(11));
    if (log_id != null)
    {
      setTitle("UET Log Entry - " + log_id);
    }
    changed = false;
    getParentFrame().pack();
  }

  /**
   * A new entry gets the next NEXT.UET id. Nothing is written without a UET code or an id.
   */
  protected boolean saveData()
  {
    if (code_input.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("saveData", this, "Please enter a UET code");
      code_input.requestFocus();
      return false;
    }
    if (log_id == null)
    {
      String new_id = Tools.getNewID("NEXT.UET", "", "", "QUAL.LOG", false);
      if (new_id == null || new_id.equals(""))
      {
        return false;
      }
      log_id = new_id;
    }
    log.set(1, user_input.getID());
    log.set(2, date_input.getID());
    log.set(3, time_input.getID());
    log.set(4, code_input.getID());
    log.set(6, order_input.getID());
    log.set(7, entity_input.getID());
    log.set(11, comment_input.getID());
    log.set(12, branch_input.getID());
    log.set(16, tracker_input.getID());
    Tools.writeRecord("QUAL.LOG", log_id, log);
    setTitle("UET Log Entry - " + log_id);
    return true;
  }

  public boolean windowCloseAllowed()
  {
    if (!changed)
    {
      return true;
    }
    int op = EclipseOptionPane.showSaveDialog(this);
    // 6 saves and closes only if the save succeeds, 1 discards, anything else keeps the window.
    if (op == EclipseOptionPane.YES_OPTION)
    {
      if (saveData())
      {
        changed = false;
        return true;
      }
      return false;
    }
    else if (op == EclipseOptionPane.NO_OPTION)
    {
      changed = false;
      return true;
    }
    return false;
  }
}
