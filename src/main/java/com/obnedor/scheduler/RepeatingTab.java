/*
 * Edits the repeat rule of one scheduler event and writes each change straight back into that
 * event's record. setData stores the record and viewing time zone, then redisplay fills the
 * widgets from the record's repeat fields. User actions arrive through actionPerformed for the
 * type, day and end-date buttons and through inputValueChanged for the three inputs; both funnel
 * into update, which rewrites the record and fires a ChangeEvent to registered listeners before
 * the caller refreshes the display. current_type holds the repeat code: 0 none, 1 day, 2 week, 3
 * month by day of week, 4 month by date, 5 year, with codes 3 and 4 sharing the Month button.
 */
package com.obnedor.scheduler;

import com.obnedor.EDynArray;
import com.obnedor.EToggleButton;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.SchedulerEvent;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * Event Repeating Tab panel in the schedule maintenance window
 */
public class RepeatingTab extends JPanel  implements ActionListener, InputChangeListener {
  /**
   * Constructor
   */
  public RepeatingTab() {
    // The type buttons take a column on the left, the detail grid takes the remaining width, and
    // the description spans the bottom.
    JPanel main = new JPanel(new BorderLayout(5, 5));
    main.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
    main.add(createTypePanel(), BorderLayout.WEST);
    main.add(createDetailPanel(), BorderLayout.CENTER);
    main.add(createDescriptionPanel(), BorderLayout.SOUTH);

    setLayout(new BorderLayout());
    // Placing the layout at NORTH keeps it at its preferred height at the top of the tab instead
    // of stretching to fill it.
    add(main, BorderLayout.NORTH);
  }

  /**
   * Set the event information
   */
  public void setData(SchedulerEvent evt, String view_tz) {
    // The record is edited in place by every later update, so setData must come before any user
    // action, since the handlers dereference sched_rec.
    sched_rec    = evt;
    this.view_tz = view_tz;

    redisplay();
  }

  /**
   * Redisplays all fields
   */
  public void redisplay() {
    // Clearing first matters because displayAddlInfo only selects the days listed in the record
    // and never deselects the rest.
    clearAllFields();

    current_type = Tools.uniInt(sched_rec.getField(SchedulerEvent.REPEAT_TYPE));
    // getTypeIndex folds codes 3 and 4 onto the Month button; the button group deselects whichever
    // type button was on before.
    type_buttons[getTypeIndex()].setSelected(true);

    if (current_type > 0) {
      repeat_every_inp.setValue(sched_rec.getField(SchedulerEvent.REPEAT_FREQUENCY));
      displayRepeatEveryLabel();

      String end_dt = sched_rec.getField(SchedulerEvent.REPEAT_END_PICK_DATE);
      // An empty end date means the repeat never ends; otherwise the stored date goes into the
      // date input by ID.
      if (end_dt.equals(""))
        no_end_dt_button.setSelected(true);
      else {
        end_dt_button.setSelected(true);
        end_on_inp.setID(end_dt);
      }
    }
    else {
      // With no repeat, the details show a frequency of 1 and no end date, which become the
      // starting values if the user then picks a type.
      repeat_every_inp.setValue("1");
      no_end_dt_button.setSelected(true);
    }

    displayAddlInfo();
    displayDescription();

    // Must run after the end-date radios are set, because setDetailEnabled enables the date input
    // only when end_dt_button is selected.
    setDetailEnabled(current_type != 0);
  }

  /**
   * Returns the default component to focus on
   */
  public Component getDefaultFocusComponent() {
    // Returns the selected type button so focus lands on the current choice, falling back to the
    // first button when none is selected.
    for (int i = 0; i < 5; i++) {
      if (type_buttons[i].isSelected())
        return type_buttons[i];
    }

    return type_buttons[0];
  }

  /**
   * Display the repeat every label (i.e. Day(s))
   */
  private void displayRepeatEveryLabel() {
    // Builds the unit from the selected type button's caption, e.g. Week gives "Week(s)" and both
    // month codes give "Month(s)"; None leaves the label blank.
    String txt = type_buttons[getTypeIndex()].getText();
    if (txt.equals("None"))
      txt = "";
    else
      txt += "(s)";
    repeat_every_label.setText(txt);
  }

  /**
   * Displays the appropriate type dependent additional fields
   */
  private void displayAddlInfo() {
    // At most one of the week row and month row is visible: week (2) shows the day toggles, codes
    // 3 and 4 show the By input, and every other code hides both.
    switch (current_type) {
      case 2:
        month_addl_label.setVisible(false);
        month_by_inp.setVisible(false);

        week_addl_label.setVisible(true);
        week_day_panel.setVisible(true);

        // Set repeat days
        EDynArray sel_days = sched_rec.getEField(SchedulerEvent.REPEAT_ON_INFO);
        // REPEAT_ON_INFO holds day indices from 0 (Sunday) to 6 (Saturday), as written by
        // updateRepeatOnInfo; each index selects the matching day toggle.
        int ct = sel_days.dcount(1, 1);
        for (int i = 1; i <= ct; i++) {
          day_buttons[Tools.uniInt(sel_days.get(1, 1, i))].setSelected(true);
        }
        break;

      case 3:
      case 4:
        week_addl_label.setVisible(false);
        week_day_panel.setVisible(false);

        month_addl_label.setVisible(true);
        month_by_inp.setVisible(true);
        // The By input mirrors the month code: 3 shows "Day of Week" and 4 shows "Date".
        month_by_inp.setValue((current_type == 3) ? "Day of Week" : "Date");
        break;

      default:
        week_addl_label.setVisible(false);
        week_day_panel.setVisible(false);

        month_addl_label.setVisible(false);
        month_by_inp.setVisible(false);
    }
  }

  /**
   * Displays the description
   */
  private void displayDescription() {
    String txt = sched_rec.getRepeatingDescription();
    // A single space keeps the label one text line high when the record gives no description.
    desc_label.setText((txt.equals("")) ? " " : txt);
  }

  /**
   * Clears all fields
   */
  private void clearAllFields() {
    repeat_every_inp.setValue("");
    repeat_every_label.setText("");
    end_on_inp.setValue("");
    month_by_inp.setValue("");
    for (int i = 0; i < 7; i++)
      day_buttons[i].setSelected(false);
  }

  /**
   * Sets the enabled state of the detail fields
   */
  private void setDetailEnabled(boolean enabled) {
    repeat_every_inp.setEnabled(enabled);
    end_dt_button.setEnabled(enabled);
    no_end_dt_button.setEnabled(enabled);
    // The date input is enabled only when details are enabled and the end-date radio is chosen,
    // e.g. enabling details with No End Date selected leaves it disabled.
    end_on_inp.setEnabled(enabled && end_dt_button.isSelected());
  }

  /**
   * Returns the index of the repeat type in the buttons array
   */
  private int getTypeIndex() {
    // Codes 0 to 3 map to the same button index while 4 and 5 map to 3 and 4, e.g. code 4 (month
    // by date) selects the Month button at index 3.
    return (current_type > 3) ? current_type - 1 : current_type;
  }

  /**
   * Update the schedule record based on the user selections
   */
  private void update() {
    // Type 0 empties the REPEAT_INFO field as a whole; other types rewrite each repeat field from
    // the widgets and stamp the current viewing time zone.
    if (current_type == 0)
      sched_rec.setField(SchedulerEvent.REPEAT_INFO, "");
    else {
      sched_rec.setField(SchedulerEvent.REPEAT_TYPE, Integer.toString(current_type));
      sched_rec.setField(SchedulerEvent.REPEAT_FREQUENCY, repeat_every_inp.getID());

      if (no_end_dt_button.isSelected())
        sched_rec.setField(SchedulerEvent.REPEAT_END_PICK_DATE, "");
      else
        sched_rec.setField(SchedulerEvent.REPEAT_END_PICK_DATE, end_on_inp.getID());

      sched_rec.setField(SchedulerEvent.REPEAT_TIME_ZONE, view_tz);

      // Repeat on
      updateRepeatOnInfo();
    }

    // Fire events for parent
    fireStateChanged();
  }

  /**
   * Updates schedule's repeat on information
   */
  private void updateRepeatOnInfo() {
     // Week repeats store the selected day indices in ascending order, e.g. Monday and Friday give
     // 1, the separator character, then 5; every other type stores an empty value, clearing days
     // left from an earlier week rule.
     StringBuffer res = new StringBuffer();

    // Set repeat days
    if (current_type == 2) {
      for (int i = 0; i < 7; i++) {
        if (day_buttons[i].isSelected()) {
          // No separator goes before the first index.
          if (res.length() > 0)
            res.append('\u00fc');
          res.append(i);
        }
      }
    }

    sched_rec.setField(SchedulerEvent.REPEAT_ON_INFO, res.toString());
  }

  /**
   * Creates the repeat type buttons panel
   */
  private Container createTypePanel() {
    // One row per button in the order None, Day, Week, Month, Year; getTypeIndex and the "type-"
    // action commands rely on this index order.
    JPanel result = new JPanel(new GridLayout(5, 1));
    ButtonGroup grp = new ButtonGroup();

    type_buttons = new JToggleButton[5];
    String[] text = new String[] {"None", "Day", "Week", "Month", "Year"};
    for (int i = 0; i < 5; i++) {
      type_buttons[i] = createToggleButton(text[i], grp);
      // The index suffix is parsed back in actionPerformed to find which type was clicked.
      type_buttons[i].setActionCommand("type-" + i);
      result.add(type_buttons[i]);
    }

    return result;
  }

  /**
   * Creates the description panel
   */
  private Container createDescriptionPanel() {
    // Starts as a single space so the titled panel has a text row's height before any data is
    // shown.
    desc_label = new JLabel(" ");

    JPanel result = new JPanel(new BorderLayout());
    result.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Description"),
                                                        BorderFactory.createEmptyBorder(0, 0, 5, 0)));
    result.add(desc_label);

    return result;
  }

  /**
   * Creates the details panel
   */
  private Container createDetailPanel() {
      repeat_every_inp = new NumberInput("repeatEveryInput", 0);
      repeat_every_inp.setPreferredWidth(4);
      repeat_every_inp.addInputChangeListener(this);

      repeat_every_label = new JLabel();

      ButtonGroup grp = new ButtonGroup();

      // The two radios share a group so only one end mode is chosen; their action commands drive
      // end-date enabling in actionPerformed.
      no_end_dt_button = new EclipseRadioButton("");
      no_end_dt_button.setActionCommand("disable-end-dt");
      no_end_dt_button.addActionListener(this);
      grp.add(no_end_dt_button);

      end_dt_button = new EclipseRadioButton("");
      end_dt_button.setActionCommand("enable-end-dt");
      end_dt_button.addActionListener(this);
      grp.add(end_dt_button);

      end_on_inp = new DateInput("endInput");
      end_on_inp.setPreferredWidth(8);
      end_on_inp.addInputChangeListener(this);

      week_addl_label = new JLabel("Repeat On");

      week_day_panel = createDaysPanel();

      month_addl_label = new JLabel("By");

      month_by_inp = new InputField("monthInput", new DataValidation(",Day of Week,Date"), -1, false);
      month_by_inp.setPreferredWidth(8);
      month_by_inp.addInputChangeListener(this);

      JPanel result = new JPanel(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();

      gc.fill    = GridBagConstraints.NONE;
      gc.anchor  = GridBagConstraints.WEST;
      gc.insets  = new Insets(0, 5, 5, 5);
      gc.weightx = 0;
      gc.weighty = 0;

      gc.gridx      = 0;
      gc.gridy      = 0;
      gc.gridwidth  = 1;
      gc.gridheight = 1;

      // Column 0 holds a vertical separator spanning all six rows, dividing the grid from the type
      // buttons.
      gc.fill = GridBagConstraints.VERTICAL;
      gc.gridheight = 6;
      result.add(new JSeparator(SwingConstants.VERTICAL), gc);

      gc.gridx++;
      gc.fill = GridBagConstraints.NONE;
      gc.gridheight = 1;
      // Row 0 holds the frequency input and its unit label.
      result.add(new JLabel("Repeat Every"), gc);

      gc.gridx++;
      gc.gridwidth = 2;
      result.add(repeat_every_inp, gc);

      gc.gridx += 2;
      gc.gridwidth = 1;
      result.add(repeat_every_label, gc);

      gc.gridy++;
      gc.gridx = 1;
      // Row 1 holds the No End Date radio; row 2 puts the end-date radio beneath it in column 2,
      // beside the date input, so the radios line up.
      result.add(new JLabel("End On"), gc);

      gc.gridx++;
      result.add(no_end_dt_button, gc);

      gc.gridx++;
      gc.gridwidth = 2;
      result.add(new JLabel("No End Date"), gc);
      gc.gridx += 2;
      gc.gridwidth = 1;

      gc.gridy++;
      gc.gridx = 2;
      result.add(end_dt_button, gc);

      gc.gridx++;
      gc.gridwidth = 2;
      result.add(end_on_inp, gc);
      gc.gridwidth = 1;

      gc.gridy++;
      gc.gridx = 1;
      // Rows 3 and 4 hold the day toggles and the month By input; displayAddlInfo shows at most
      // one of them.
      result.add(week_addl_label, gc);

      gc.gridx++;
      gc.gridwidth = 3;
      result.add(week_day_panel, gc);
      gc.gridwidth = 1;

      gc.gridy++;
      gc.gridx = 1;
      result.add(month_addl_label, gc);

      gc.gridx++;
      gc.gridwidth = 3;
      result.add(month_by_inp, gc);

      gc.gridy++;
      gc.gridx      = 1;
      gc.weightx    = 1;
      gc.weighty    = 1;
      gc.gridwidth  = 4;
      // The glue in row 5 takes all extra height and the glue in column 5 below takes extra width,
      // keeping the fields packed at the top left.
      result.add(Box.createGlue(), gc);

      gc.gridx      = 5;
      gc.gridy      = 0;
      gc.gridwidth  = 1;
      gc.gridheight = 6;
      result.add(Box.createGlue(), gc);

      // Set additional info initial visibility to hidden
      week_addl_label.setVisible(false);
      // Hidden until displayAddlInfo shows the row that fits the current type.
      week_day_panel.setVisible(false);
      month_addl_label.setVisible(false);
      month_by_inp.setVisible(false);

      return result;
  }

  /**
   * Creates the repeat on days panel
   */
  private JPanel createDaysPanel() {
    JPanel result = new JPanel(new GridLayout(1, 7));

    // Day indices 0 to 6 start at Sunday, matching Calendar.DAY_OF_WEEK minus one and the values
    // stored in REPEAT_ON_INFO.
    day_buttons = new JToggleButton[7];
    String[] txt = new String[]{"Su", "M", "T", "W", "Th", "F", "Sa"};

    for (int i = 0; i < 7; i++) {
      // No button group, so any number of days can be on; actionPerformed keeps at least one
      // selected.
      day_buttons[i] = createToggleButton(txt[i], null);
      day_buttons[i].setActionCommand("day-" + i);
      result.add(day_buttons[i]);
    }

    return result;
  }

  /**
   * Creates a flat toggle button
   */
  private JToggleButton createToggleButton(String text, ButtonGroup grp) {
    FlatToggleButton result = new FlatToggleButton(text);
    // Every toggle reports to this panel's actionPerformed, which tells type and day buttons apart
    // by action command.
    result.addActionListener(this);
    if (grp != null)
      grp.add(result);

    return result;
  }

  /**
   * Handles action events
   */
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    //
    // Repeat type button
    //
    if (cmd.startsWith("type-")) {
      // Get the type; the last button (Year) maps to type 5
      int type_clicked = Tools.uniInt(cmd.substring(5));
      // Button 4 is Year, code 5, because code 4 is month by date. Reclicking the current type
      // does nothing, and the enabled state changes only when moving to or from None.
      if (type_clicked == 4)
        type_clicked = 5;

      // Continue if the button press represents a different type from last time
      if (type_clicked != current_type) {
        // Check if detail fields should be enabled
        if (type_clicked == 0 || current_type == 0)
          setDetailEnabled(type_clicked != 0);

        // Let's set some values
        current_type = type_clicked;
        // update runs before the display calls below because displayAddlInfo reads the week days
        // and displayDescription reads the description back from the record.
        switch (type_clicked) {
          case 2:
            // Get the appointment's day of the week and set its toggle
            Calendar cal = Calendar.getInstance();
            cal.setTime(ToolsDateTime.convertDateEclipseToJava(sched_rec.getField(SchedulerEvent.START_DATE)));
            // A START_DATE on a Wednesday gives DAY_OF_WEEK 4, so index 3 and only the W toggle is
            // selected.
            int evt_day = cal.get(Calendar.DAY_OF_WEEK) - 1;

            for (int i = 0; i < 7; i++)
              day_buttons[i].setSelected(i == evt_day);
            break;

          case 3:
            // Month always starts as day of week, so clicking Month while on month by date (4)
            // switches back to code 3.
            month_by_inp.setValue("Day of Week");
        }

        // Update the schedule record based on the changes
        update();

        // Display additional field information
        displayAddlInfo();

        // Display the description
        displayDescription();

        // Display repeat every label
        displayRepeatEveryLabel();
      }
    }

    //
    // Repeat day button
    //
    else if (cmd.startsWith("day-")) {
      // The toggle has already flipped when this runs, so isSelected gives the state after the
      // click.
      int day_clicked = Tools.uniInt(cmd.substring(4));

      boolean do_update = true;

      // If the user has clicked something that is unselected make sure it's been
      // reselected after unselecting a button.  Must always select at least one
      // day.
      if (!day_buttons[day_clicked].isSelected()) {
        // If the click cleared the last selected day, nothing is saved and the button is
        // reselected, e.g. clicking Monday when only Monday is on leaves Monday on.
        do_update = false;
        for (int i = 0; i < 7; i++) {
          if (day_buttons[i].isSelected()) {
            do_update = true;
            break;
          }
        }
      }

      // Update if something was reselected
      if (do_update) {
        update();
        displayDescription();
      }

      // If we need to undo illegal action
      else
        day_buttons[day_clicked].setSelected(true);
    }

    //
    // Disable the end_dt
    //
    else if (cmd.equals("disable-end-dt")) {
      // Acts only when the date input was enabled, meaning an end date was in use; it then clears
      // the date and saves the open-ended rule.
      if (end_on_inp.isEnabled()) {
        end_on_inp.setValue("");
        end_on_inp.setEnabled(false);
        update();
        displayDescription();
      }
    }

    //
    // Enable the end date
    //
    else if (cmd.equals("enable-end-dt")) {
      // Choosing the end-date radio saves nothing yet; the record changes when the date input
      // reports a value through inputValueChanged.
      end_on_inp.setEnabled(true);
      end_on_inp.requestFocus();
    }
  }

  /**
   * Handles input change events (a change of month_by_inp also changes the repeat type)
   */
  public void inputValueChanged(InputChangeEvent e) {
    // Handles the frequency, end date and By inputs; a By change switches the month code, with any
    // value other than "Day of Week" giving 4.
    if (e.getSource() == month_by_inp)
      current_type = month_by_inp.getID().equals("Day of Week") ? 3 : 4;
    update();
    displayDescription();
  }

  /**
   * Adds a ChangeListener
   */
  public void addChangeListener(ChangeListener l) {
    // Registers in the listenerList inherited from JComponent, which fireStateChanged scans.
    listenerList.add(ChangeListener.class, l);
  }

  /**
   * Removes a ChangeListener
   */
  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  /**
   * Fires state changed event
   */
  private void fireStateChanged() {
    Object[] listeners = listenerList.getListenerList();
    ChangeEvent e = new ChangeEvent(this);

    // The list alternates listener class and listener, so each step of 2 checks the class at i and
    // calls the listener at i + 1, most recently added first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class)
        ((ChangeListener) listeners[i + 1]).stateChanged(e);
    }
  }

  public void setAllEnabled(boolean enabled) {
    // setDetailEnabled still enables the date input only when the end-date radio is selected; the
    // loop covers the seven day toggles and, for i below 5, the five type buttons.
    setDetailEnabled(enabled);
    month_by_inp.setEnabled(enabled);
    for (int i = 0; i < 7; i++) {
      day_buttons[i].setEnabled(enabled);
      if (i < 5)
        type_buttons[i].setEnabled(enabled);
    }
  }

  /**
   * Custom toggle button that has a flat look
   */
  private static class FlatToggleButton extends EToggleButton {
    /**
     * Highlight colour for a selected button, taken from the look and feel's blueText entry.
     */
    private Color sel_bg;

    public FlatToggleButton(String txt) {
      super("FlatToggleButton", txt);
      setUI(new FlatToggleButtonUI());
      // The empty border adds 1 pixel above and below the text and 3 at each side.
      setBorder(BorderFactory.createCompoundBorder(new FlatToggleBorder(), BorderFactory.createEmptyBorder(1, 3, 1, 3)));
      sel_bg = UIManager.getColor("blueText");
    }

    public Color getBackground() {
      // Selected buttons paint on the highlight colour with white text, unselected ones on white
      // with the normal foreground.
      return (isSelected()) ? sel_bg : Color.white;
    }

    public Color getForeground() {
      return (isSelected()) ? Color.white : super.getForeground();
    }
  }

  /**
   * Custom border for the flat toggle button - paints a border when not selected
   */
  private static class FlatToggleBorder extends BevelBorder {
    public FlatToggleBorder() {
      super(BevelBorder.LOWERED);
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      // Unselected buttons get thin gray lines; the casts require c to be a FlatToggleButton whose
      // parent uses a GridLayout, as in both toggle panels.
      if (!((FlatToggleButton) c).isSelected()) {
        Color sv_color = g.getColor();

        g.setColor(Color.gray);

        boolean is_first = c.getParent().getComponent(0) == c;

        // In the one-column type panel each button draws left, right and bottom lines and only the
        // first adds a top line, so neighbours share one line; in the day row only the first draws
        // a left line.
        if (((GridLayout) c.getParent().getLayout()).getColumns() == 1) {
          if (is_first)
            g.drawLine(0, 0, width - 1, 0);
          g.drawLine(0, 0, 0, height - 1);
          g.drawLine(0, height - 1, width - 1, height - 1);
          g.drawLine(width - 1, 0, width - 1, height - 1);
        }
        else {
          if (is_first)
            g.drawLine(0, 0, 0, height - 1);
          g.drawLine(0, height - 1, width - 1, height - 1);
          g.drawLine(width - 1, 0, width - 1, height - 1);
          g.drawLine(0, 0, width - 1, 0);
        }
        // Restores the caller's colour so later painting is unaffected.
        g.setColor(sv_color);
      }
      else
        super.paintBorder(c, g, x, y, width, height);
    }
  }

  /**
   * UI delegate for the flat toggle button
   */
  private static class FlatToggleButtonUI extends BasicToggleButtonUI {
    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
      // Draws in b.getForeground() so the white selected foreground applies, with the baseline one
      // font ascent below the text rectangle's top.
      g.setColor(b.getForeground());
      BasicGraphicsUtils.drawString(g, text, b.getModel().getMnemonic(), textRect.x, textRect.y + g.getFontMetrics().getAscent());
    }

    protected void paintFocus(Graphics g, AbstractButton b, Rectangle view_rect, Rectangle text_rect, Rectangle icon_rect) {
      // The focus mark is a dashed rectangle inset 3 pixels, yellow on a selected button and black
      // otherwise, so it contrasts with the background.
      g.setColor((b.isSelected()) ? Color.yellow : Color.black);
      BasicGraphicsUtils.drawDashedRect(g, 3, 3, b.getWidth() - 6, b.getHeight() - 6);
    }
  }

  // **********************************************
  // G L O B A L   V A R I A B L E S
  // **********************************************
  /** Repeat type buttons **/
  private JToggleButton[] type_buttons;

  /** Repeat every input **/
  private InputField repeat_every_inp;

  /** Repeat every label **/
  private JLabel repeat_every_label;

  /** No end date button **/
  private EclipseRadioButton no_end_dt_button;

  /** End date button **/
  private EclipseRadioButton end_dt_button;

  /** End on input **/
  private InputField end_on_inp;

  /** Week additional info label **/
  private JLabel week_addl_label;

  /** Week by day panel **/
  private JPanel week_day_panel;

  /** Day toggle buttons **/
  private JToggleButton[] day_buttons;

  /** Month additional info label **/
  private JLabel month_addl_label;

  /** Month by input **/
  private InputField month_by_inp;

  /** Description label **/
  private JLabel desc_label;

  /** The scheduler event record **/
  private SchedulerEvent sched_rec;

  /** Current repeat type **/
  private int current_type;

  /** Viewing timezone **/
  private String view_tz;
}
