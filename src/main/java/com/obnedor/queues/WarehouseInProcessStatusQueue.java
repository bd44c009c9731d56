/*
 * Shows a refreshable table of in-process warehouse work for a branch, loaded from the
 * JAVA.WHSE.QUEUE.STAT.DATA subroutine, and lets the user drill into, assign, close and reschedule
 * its rows. initContent builds the table, the filter panel and the status bar, and
 * getExternalMenus builds the menu bar. actionPerformed sends every menu, popup and button command
 * to a handler, and most handlers end by calling getData to reload. Selection changes reach
 * valueChanged, which enables or disables menu items from each row's hidden IDS and TYPES data.
 * Drill-downs open this same screen again with a passer array, which setUpSelectionCriteria and
 * updateTableHeader read, and an optional timer keeps queuing getData on the Swing thread.
 */
package com.obnedor.queues;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.warehouse.WarehouseQueueAssignment;
import com.obnedor.orderentry.OEViewComment;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* The <code>WarehouseInProcessStatusQueue</code> displays all the information
* relevant to the procecssing of orders in the Picking process.
*/
public class WarehouseInProcessStatusQueue extends ContentPane implements InputChangeListener, ListSelectionListener {
  /**
   * Holds the auto-update choice and delay shown in the Auto-Update Detail dialog, and owns the
   * timer that startTimer and cancelTimer control; created at the end of initContent.
   */
  private AutoUpdateDialog aud;
  /**
   * Rows are placed by getData, which also attaches three hidden per-row arrays under the keys
   * TYPES, ADDL and IDS; most handlers read these rather than the visible cells.
   */
  private EclipseTable table;
  private BranchInputField branch_input;
  private InputField operation_input;
  private InputField pick_grp_input;
  private InputField sortby_input;
  /**
   * Operation type last saved through SET.SCREEN.INFO; updateTableHeader compares against it so
   * the subroutine runs only when the operation changes.
   */
  private String oldOperationType;

  /**
   * Starts with an empty passer, the top-level mode in which setUpSelectionCriteria adds no
   * drill-down keys and the first column keeps its Order # heading.
   */
  public WarehouseInProcessStatusQueue () {
    passer_in = new EDynArray();
  }

  /**
   * Used by editDetails to open a nested instance: attribute 1 of the passer is the mode (SHIP,
   * CONT, MFST or STOP), attributes 2 and 3 are the parent and child ids, and attribute 4 is the
   * pick group.
   */
  public WarehouseInProcessStatusQueue (EDynArray passer) {
    passer_in = passer;
  }

  /**
   * Builds the columns, the five views, the double-click behaviour and the popup menu; must run
   * before valueChanged, which enables and disables the popup items created here.
   */
  protected void createTable () {
    EclipseTableColumn[] cols;
    TableView[] views;

    cols = new EclipseTableColumn[11];
    // Array slots use the column constants at the end of the class, which getData also uses as
    // attribute positions within each data row, so the eleven constants and this array must stay
    // aligned.
    cols[ORDER_NUMBER] = TableColumnFactory.createReadOnlyColumn("Order #", false, 10);
    // updateTableHeader finds this column by the identifier "ORD" to relabel it as Container, Stop
    // Number, Replenish ID or Shipment #.
    cols[ORDER_NUMBER].setIdentifier("ORD");
    cols[ENTITY_NAME] = TableColumnFactory.createReadOnlyColumn("Name", false, 20);
    cols[ASSIGNED_USER] = TableColumnFactory.createReadOnlyColumn("Assigned", false, 6);
    cols[SHIP_VIA] = TableColumnFactory.createReadOnlyColumn("Ship Via", false, 6);
    cols[PICK_COUNT] = TableColumnFactory.createNumberColumn("Pick Count", 0, 0, false, true, false, true, 6);
    cols[OPEN_COUNT] = TableColumnFactory.createNumberColumn("Open", 0, 0, false, true, false, true, 6);
    cols[PCT_COMPLETE] = TableColumnFactory.createNumberColumn("%Completed", 0, 0, false, true, false, true, 8);
    cols[ENTRY_DATE] = TableColumnFactory.createDateColumn("Date", false, 5);
    cols[ENTRY_TIME] = TableColumnFactory.createReadOnlyColumn("Time", false, 5);
    cols[SHIP_DATE] = TableColumnFactory.createDateColumn("ShipDate", false, 6);
    cols[STATUS] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);

    // Each view lists the column constants to show; view 0 is Date & Time and view 1 is Ship Date,
    // and changeShipDate switches to view 1 by index.
    views = new TableView[5];
    views[0] = new TableView("Date & Time", new int[]{ORDER_NUMBER, ENTITY_NAME, ASSIGNED_USER,
      SHIP_VIA, PICK_COUNT, OPEN_COUNT, PCT_COMPLETE, ENTRY_DATE, ENTRY_TIME});
    views[1] = new TableView("Ship Date", new int[]{ORDER_NUMBER, ENTITY_NAME, ASSIGNED_USER,
      SHIP_VIA, PICK_COUNT, OPEN_COUNT, PCT_COMPLETE, SHIP_DATE});
    views[2] = new TableView("Status", new int[]{ORDER_NUMBER, ENTITY_NAME, ASSIGNED_USER,
      SHIP_VIA, PICK_COUNT, OPEN_COUNT, PCT_COMPLETE, STATUS});
    views[3] = new TableView("Pick Count/Status/Ship Date", new int[]{ORDER_NUMBER, ENTITY_NAME,
      ASSIGNED_USER, SHIP_VIA, PICK_COUNT, PCT_COMPLETE, STATUS, SHIP_DATE});
    views[4] = new TableView("Open Count/Status/Ship Date", new int[]{ORDER_NUMBER, ENTITY_NAME,
      ASSIGNED_USER, SHIP_VIA, OPEN_COUNT, PCT_COMPLETE, STATUS, SHIP_DATE});
    view_manager = new DefaultViewManager(cols, views, this);
    table = new EclipseTable(view_manager, false, true, false) {
      public void mouseClicked (MouseEvent e) {
        super.mouseClicked(e);
        // When the table is double clicked, bring up the order entry for the
        // order associated with the row clicked.
        if (e.getClickCount() >= 2 &&
            SwingUtilities.isLeftMouseButton(e)) {
          viewEditOrder(true);
        }
      }
    };
    // Routes selection changes to valueChanged below; a second selection listener added at the end
    // of this method controls the Assign Multiple items.
    table.getSelectionModel().addListSelectionListener(this);
    table.setHelpID("wareHouseTable");
    // Multiple-interval selection is needed by assignMultiple and changeShipDate, which act on
    // every selected row.
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    // The popup items kept in fields are the ones valueChanged enables or disables; Edit Order,
    // View Order and Close Order stay enabled.
    EMenuItem[] items = new EMenuItem[10];
    popup_cship_date = new EMenuItem("Change Ship Date");
    popup_cship_date.addActionListener(this);
    popup_cship_date.setParentPane(this);
    items[0] = popup_cship_date;
    popup_cship_via = new EMenuItem("Change Ship Via");
    popup_cship_via.addActionListener(this);
    popup_cship_via.setParentPane(this);
    items[1] = popup_cship_via;
    items[2] = new EMenuItem("Edit Order");
    items[2].addActionListener(this);
    items[2].setParentPane(this);
    items[3] = new EMenuItem("View Order");
    items[3].addActionListener(this);
    items[3].setParentPane(this);
    popup_inprocess_item = new EMenuItem("Warehouse In Process Queue");
    popup_inprocess_item.addActionListener(this);
    popup_inprocess_item.setParentPane(this);
    items[4] = popup_inprocess_item;
    popup_repl_item = new EMenuItem("View Replenishment");
    popup_repl_item.addActionListener(this);
    popup_repl_item.setParentPane(this);
    items[5] = popup_repl_item;
    items[6] = new EMenuItem("Close Order");
    items[6].addActionListener(this);
    items[6].setParentPane(this);
    popup_change_log = new EMenuItem("Order Change Log");
    popup_change_log.addActionListener(this);
    popup_change_log.setParentPane(this);
    items[7] = popup_change_log;
    table_assign_item = new EMenuItem("Assign");
    table_assign_item.addActionListener(this);
    items[8] = table_assign_item;
    table_assign_multi_item = new EMenuItem("Assign Multiple");
    table_assign_multi_item.addActionListener(this);
    items[9] = table_assign_multi_item;
    table.setPopupMenuItems(items, new boolean[]{true, false, false, false, false, false, false, false, false, true});

    // This instance is used only as a selection listener: its valueChanged enables Assign Multiple
    // when two or more rows are selected and every one is assignable; its empty array is never
    // sent anywhere.
    table.getSelectionModel().addListSelectionListener(new MultipleAssignListener(new EDynArray()));
  }

  /**
   * Works from the lead selected row only; multi-row rules are in
   * MultipleAssignListener.valueChanged. Ids are tested by their first character and types by
   * single-letter codes from the TYPES data.
   */
  public void valueChanged (ListSelectionEvent ev) {
    if (ev.getValueIsAdjusting()) {
      return;
    }

    int row;
    String id;
    String type;

    // The id is built by string concatenation, so a missing value becomes the text "null" rather
    // than a null reference.
    row = table.getSelectedRow();
    id = "" + table.getAdditionalData("IDS", row);

    // Allow Warehouse Inprocess Queue when selected row is not a replenishment id
    if ((id == null || id.equals(""))|| id.charAt(0) == 'N' || id.charAt(0) == 'R') {
      inprocess_item.setEnabled(false);
      popup_inprocess_item.setEnabled(false);
    } else {
      inprocess_item.setEnabled(true);
      popup_inprocess_item.setEnabled(true);
    }

    // Allow View Replenishment Queue when selected row is a replenishment id
    if ((id != null && !id.equals("")) && id.charAt(0) == 'R') {
      repl_item.setEnabled(true);
      popup_repl_item.setEnabled(true);
    } else {
      repl_item.setEnabled(false);
      popup_repl_item.setEnabled(false);
    }

    // Allow Assign when selected row is a replenishment id.
    // Only allow single assign if the selected single row falls into one of four categories:
    //    1. Its replenishment ids.
    //    2. Its hold ids.
    //    3. Its order lines.
    //    4. Its stage ids
    type = "" + table.getAdditionalData("TYPES", row);
    // Assign is enabled for type E or P, for an id starting with M, or for an id starting with S
    // on a type R row; for example id S12 with type R enables it, while id P5 with type R does
    // not.
    if ((id == null || id.equals("")) || (!type.equals("E") && !type.equals("P") && id.charAt(0) != 'M' && !(id.charAt(0) == 'S' && type.equals("R")))) {
      assign_item.setEnabled(false);
      table_assign_item.setEnabled(false);
    }  else {
      assign_item.setEnabled(true);
      table_assign_item.setEnabled(true);
    }

    // Allow Order Change Log / context menus Change Ship Via/Change Ship Date when selected row
    // is not a comment and not a hold id
    if (type.equals("C") || type.equals("S") || (id != null && !id.equals("") && id.charAt(0) == 'M')) {
      detail_item.setEnabled(true);
      change_log.setEnabled(false);
      cship_date.setEnabled(false);
      cship_via.setEnabled(false);
      popup_change_log.setEnabled(false);
      popup_cship_date.setEnabled(false);
      popup_cship_via.setEnabled(false);
    }  else {
      detail_item.setEnabled(false);
      change_log.setEnabled(true);
      cship_date.setEnabled(true);
      cship_via.setEnabled(true);
      popup_change_log.setEnabled(true);
      popup_cship_date.setEnabled(true);
      popup_cship_via.setEnabled(true);
    }
  }

  /**
   * Lays out the branch, pick group, operation and sort inputs with an Update button in one row,
   * and sets their starting values.
   */
  protected JPanel fieldPanel () {
    JPanel p;
    GridBagConstraints gc;

    p = new JPanel(new GridBagLayout());
    gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.gridy = 0;

    branch_input = new BranchInputField("branch", 25, 1, false, false);
    branch_input.addInputChangeListener(this);

    // The pick group value is read by setUpSelectionCriteria into selection criteria attribute 6
    // on every refresh, and editDetails passes it to nested screens.
    pick_grp_input = new InputField("pick group", new Validation("", "MCU"), 2, true);
    pick_grp_input.setPreferredWidth(2);

    String ops = ",All,Picking,Auditing,Loading,Receiving,Replenish Tasks";
    operation_input = new InputField("operation", new DataValidation(ops), -1, false,
      "Operation Types", "");
    operation_input.setPreferredWidth(10);

    // Reads back the operation type that updateTableHeader saved under WHSE.QUEUE.STATUS /
    // SEL.TYPES, so the screen reopens with the last operation used; the result comes back in
    // argument 2.
    EclipseSubroutine sbr = new EclipseSubroutine("GET.SCREEN.INFO", 3);
    sbr.setArg(0, "WHSE.QUEUE.STATUS");
    sbr.setArg(1, "SEL.TYPES");

    try {
      sbr.call();
    } catch (Exception e) {
      String msg = "Error encountered while calling GET.SCREEN.INFO.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
    String operationType = sbr.getArg(2).toString();
    operation_input.setValue(operationType);

    // Sort choices pair SORT_IDS with SORT_OPTIONS by position; getData sends the chosen id as
    // argument 1.
    sortby_input = new InputField("Sort By", new DataValidation(SORT_IDS, SORT_OPTIONS), -1, false);
    operation_input.setPreferredWidth(25);

    // Default input values
    String br = UserInformation.getField(Initials.HOME_BRANCH).get(1, 1, 1).toString();
    // The branch defaults to value 1.1.1 of the user's HOME_BRANCH field, and the default sort is
    // then looked up for that branch.
    branch_input.setValue(br);
    EDynArray sortDefault = getSortOption(br);
    sortby_input.setValue(sortDefault);

    // Setup constraints and add components to panel.
    p.add(Tools.createLabel("Branch", 'B', branch_input), gc);
    // Only the input columns get a weight, so extra width goes to branch, pick group, operation
    // and sort in the ratio 1.5 : 0.75 : 1.0 : 2.0.
    gc.gridx++;
    gc.weightx = 1.5;
    p.add(branch_input, gc);
    gc.gridx++;
    gc.weightx = 0.0;
    p.add(new JLabel("Pick Group"), gc);
    gc.gridx++;
    gc.weightx = 0.75;
    p.add(pick_grp_input, gc);
    gc.gridx++;
    gc.weightx = 0.0;
    p.add(new JLabel("Operation"), gc);
    gc.gridx++;
    gc.weightx = 1.0;
    p.add(operation_input, gc);
    gc.gridx++;
    gc.weightx = 0.0;
    p.add(new JLabel("Sort By"), gc);
    gc.gridx++;
    gc.weightx = 2.0;
    p.add(sortby_input, gc);
    gc.gridx++;
    // gridx is advanced twice, leaving an empty grid column before the Update button.
    gc.gridx++;
    gc.weightx = 0.0;
    gc.anchor = GridBagConstraints.CENTER;
    // The button's command is "Update", which actionPerformed handles by restarting the timer and
    // reloading.
    p.add(new EButton("update", "Update" , 'P', this), gc);
    return p;
  }

  /**
  * Specifies what happens when the frame is opened.
  */
  public void frameOpened (EclipseFrameEvent ev) {
    // A nested instance opened with a non-empty passer loads at once; the top-level screen waits
    // for Update, Refresh or the timer.
    if (!passer_in.equals("")) {
      getData();
    }
  }

  public void initContent () {
    // An empty previous operation makes the first updateTableHeader save the current operation
    // through SET.SCREEN.INFO.
    oldOperationType = "";

    // Load selection critera
    this.selection_criteria = new EDynArray();
    // Selection criteria start empty; selectCriteria fills attributes 2, 3 and 9 to 11, and
    // setUpSelectionCriteria fills 1 and 4 to 8 before each load.
    this.selectionCriteriaCustomerText = "";
    this.selectionCriteriaVendorText = "";

    // Create all labels
    updating_label = new ELabel("update_lbl");
    updating_label.setForeground(Color.red);
    total_open_label = new ELabel("totalOpen_lbl");
    total_line_label = new ELabel("totalLine_lbl");
    percentage_label = new ELabel("percentage_lbl");
    // Shared with MultipleAssignListener.initContent, which may change its validation string
    // before building its user field.
    picker_validation = new Validation("", "MCU");
    // The table must exist before fieldPanel and the status bar are built, because the bar embeds
    // the table's line-info component.
    createTable();

    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add("Total Open : ", total_open_label, 0.2);
    bar.add("Total Lines : ", total_line_label, 0.2);
    bar.add("Percentage : ", percentage_label, 0.2);
    bar.add("", updating_label, 0.3);
    bar.add("", table.getLineInfoComponent(), 0.1);

    setLayout(new BorderLayout());
    add(fieldPanel(), BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(bar, BorderLayout.SOUTH);

    // A saved screen setting of "true" or "false" takes priority and brings its own saved delay;
    // any other value, such as an unset one, uses the WHSE.STATUS.QUEUE.REFRESH control record for
    // the delay (30 seconds when blank) and turns auto-update on.
    String screenSettingAutoSelect = getScreenSetting(AUTO_UPDATE_SELECT);
    String screenSettingDelay = getScreenSetting(AUTO_UPDATE_DELAY);
    if (screenSettingAutoSelect.equals("true")) {
      auto_update = true;
    } else if (screenSettingAutoSelect.equals("false")) {
      auto_update = false;
    } else {
      // use default
      screenSettingDelay = Tools.readControlRecord("WHSE.STATUS.QUEUE.REFRESH").toString();
      if (screenSettingDelay.equals("")) {
        screenSettingDelay = "30";
      }
      auto_update = true;
    }

    // delay_seconds replaces the field default of 30 here; the timer is not started until Update
    // is pressed or the dialog settings change.
    delay_seconds = Tools.uniInt(screenSettingDelay);
    aud = new AutoUpdateDialog("Auto Update Detail", delay_seconds, auto_update);
  }

  public String getTitle () {
    return "Warehouse In Process Status Queue";
  }

  /**
  * Create menu bar.
  */
  public boolean hasExternalMenus () {
    return true;
  }

  public Component[] getExternalMenus () {
    EMenu[] menus;

    // The menu items kept in fields are created here, so valueChanged relies on this method having
    // run before the first selection change.
    menus = new EMenu[4];
    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addItem("Edit Order", 'E', 0, this, false, true);
    menus[0].addItem("View Order", 'V', 0, this, false, true);
    menus[0].addItem("Close Order", 'C', 0, this, false, true);

    // Kept as a field so valueChanged can disable it for comment, stage and hold rows.
    change_log = new EMenuItem("Order Change Log");
    change_log.addActionListener(this);
    change_log.setMnemonic('L');
    menus[0].add(change_log);
    menus[0].addSeparator();
    inprocess_item = new EMenuItem("Warehouse In Process Queue");
    inprocess_item.setMnemonic('I');
    inprocess_item.addActionListener(this);
    menus[0].add(inprocess_item);

    repl_item = new EMenuItem("View Replenishment");
    repl_item.setMnemonic('R');
    repl_item.addActionListener(this);
    menus[0].add(repl_item);
    menus[0].addItem("Tote In Process Queue", 'T', 0, this, false, true);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1] = new EMenu("Edit", 'E', this, this);
    menus[1].addItem("Refresh", 'R', 0, this);

    assign_item = new EMenuItem("Assign");
    assign_item.setMnemonic('A');
    // Ctrl+S assigns the lead row and Ctrl+Shift+S assigns all selected rows.
    assign_item.setAccelerator(KeyStroke.getKeyStroke("control S"));
    assign_item.addActionListener(this);
    menus[1].add(assign_item);
    assign_multi_item = new EMenuItem("Assign Multiple");
    assign_multi_item.setMnemonic('M');
    assign_multi_item.setAccelerator(KeyStroke.getKeyStroke("control shift S"));
    assign_multi_item.addActionListener(this);
    menus[1].add(assign_multi_item);
    cship_date = new EMenuItem("Change Ship Date");
    cship_date.addActionListener(this);
    cship_date.setMnemonic('S');
    menus[1].add(cship_date);
    cship_via = new EMenuItem("Change Ship Via");
    cship_via.addActionListener(this);
    cship_via.setMnemonic('V');
    menus[1].add(cship_via);
    menus[1].addItem("Pick Group", 'P', 0, this, false, true);
    detail_item = new EMenuItem("Details");
    detail_item.addActionListener(this);
    detail_item.setMnemonic('D');
    menus[1].add(detail_item);

    // The view menu comes from the view manager; its first two items are the Date & Time and Ship
    // Date views, which get the D and S mnemonics.
    menus[2] = (EMenu) view_manager.getViewMenu("Change View");
    menus[2].setMnemonic('V');
    menus[2].getItem(0).setMnemonic('D');
    menus[2].getItem(1).setMnemonic('S');

    auto_update_detail = new EMenuItem("Auto-Update Detail");
    auto_update_detail.setMnemonic('A');
    auto_update_detail.addActionListener(this);
    menus[3] = new EMenu("Selection", 'S');
    menus[3].addItem("Select Criteria", 'l', 'S', this, false, false);
    menus[3].addItem("Clear Selection", 'C', 0, this, false, false);
    menus[3].add(auto_update_detail);
    return menus;
  }

  /**
   * Each branch matches the command text of a menu item, popup item or button, so renaming any of
   * those labels also requires changing the string here.
   */
  public void actionPerformed (ActionEvent e) {
    String cmd;

    cmd = e.getActionCommand();
    if (cmd.equals("Exit")) {
      closeWindow();
    } else if (cmd.equals("Update")) {
      // Update cancels any pending timer and starts a fresh one only when auto-update is on, so
      // the next automatic refresh is counted from this manual one.
      aud.cancelTimer();
      if (auto_update) {
        aud.startTimer(createTimerTask());
      }
      getData();
    } else if (cmd.equals("Auto-Update Detail")) {
      EclipseWindowController.showDialog(this, aud, true);
      // Settings are saved and the timer rescheduled only when the dialog returns Ok and either
      // the on/off state or the delay differs from the current values.
      if (aud.getReturnValue().equals("Ok") && (auto_update != aud.isAutoTurnedOn() || delay_seconds != aud.getDelayTime())) {
        auto_update = aud.isAutoTurnedOn();
        delay_seconds = aud.getDelayTime();
        if (auto_update) {
          setScreenSetting(AUTO_UPDATE_SELECT, "true");
        } else {
          setScreenSetting(AUTO_UPDATE_SELECT, "false");
        }
        setScreenSetting(AUTO_UPDATE_DELAY, Integer.toString(delay_seconds));
        // Applies the new settings at once: restarts the timer with the new delay, or stops it
        // when auto-update was turned off.
        doAutoUpdate();
      }
    } else if (cmd.equals("Warehouse In Process Queue")) {
      warehouseQueue();
    } else if (cmd.equals("Edit Order")) {
      viewEditOrder(false);
    } else if (cmd.equals("View Order")) {
      viewEditOrder(true);
    } else if (cmd.equals("Assign")) {
      assign();
    } else if (cmd.equals("Assign Multiple")) {
      assignMultiple();
    } else if (cmd.equals("Refresh")) {
      getData();
    } else if (cmd.equals("Close Order")) {
      closeOrder();
    } else if (cmd.equals("Change Ship Via")) {
      changeShipVia();
    } else if (cmd.equals("Change Ship Date")) {
      changeShipDate();
    } else if (cmd.equals("Order Change Log")) {
      viewComment();
    } else if (cmd.equals("Tote In Process Queue")) {
      viewToteInProcessQueue();
    } else if (cmd.equals("View Replenishment")) {
      viewReplenishment();
    } else if (cmd.equals("Select Criteria")) {
      selectCriteria();
    } else if (cmd.equals("Clear Selection")) {
      clearSelection();
    } else if (cmd.equals("Pick Group")) {
      editPickGroup();
    } else if (cmd.equals("Details")) {
      editDetails();
    }
  }

 /**
  * Depending on the id of the selected line, this method will edit a
  * stage and view the details if it is for a container or
  * replenishment
  */
  protected void editDetails () {
    int row;
    String id;
    WarehouseInProcessStatusQueue wsq;
    String asn_id;
    String mfst_id;
    EDynArray cont_ids;
    EDynArray tpasser;

    // Shows an error and returns when no row is selected; otherwise builds a passer for a nested
    // instance of this screen that drills one level down.
    row = table.getSelectedRow();
    if (row < 0) {
      EclipseOptionPane.showErrorMessage("Error5", this, "A valid row must first be selected.");
      return;
    }

    // Load ids
    id = (table.getAdditionalData("IDS", row)).toString();

    // Edit a stage
    tpasser = new EDynArray();
    // Pick group goes to passer attribute 4; attributes 1 to 3 hold the mode and ids that
    // setUpSelectionCriteria copies into the nested screen's criteria.
    tpasser.set(4, pick_grp_input.getID());

    if (passer_in.equals("")) {
      if (id.charAt(0) == 'N') {
        // Asn_data container pane doesn't care about popping back to manifest
        cont_ids = Tools.readRecord("ASN.DATA", id, 16);
        // At top level, an N id whose ASN.DATA record has attribute 16 filled drills into SHIP
        // mode, an N id without it drills into CONT, and any other id drills into MFST.
        if ((cont_ids != null) && !cont_ids.equals("")) {
          tpasser.set(1, "SHIP");
          tpasser.set(2, id);
        } else {
          tpasser.set(1, "CONT");
          tpasser.set(2, id);
        }
      } else {
        tpasser.set(1, "MFST");
        tpasser.set(2, id);
      }
    } else {
      // Inside a nested screen, the parent id in passer attribute 2 is carried down and the
      // selected row's id becomes attribute 3: CONT for N ids, STOP for others.
      if (id.charAt(0) == 'N') {
        // This is a replenishment/container
        asn_id = passer_in.toString(2);
        tpasser.set(1, "CONT");
        tpasser.set(2, asn_id);
        tpasser.set(3, id);
      } else {
        // This is a stop/stage
        mfst_id = passer_in.toString(2);
        tpasser.set(1, "STOP");
        tpasser.set(2, mfst_id);
        tpasser.set(3, id);
      }
    }

    // The nested screen is modal, so this screen does not resume until the drill-down is closed.
    wsq = new WarehouseInProcessStatusQueue(tpasser);
    EclipseWindowController.showDialog(this, wsq, true);
  }

  /**
   * Opens the pick group dialog with the selected row's assigned user filled in, or with a blank
   * user when no row is selected.
   */
  protected void editPickGroup () {
    int row;
    String init_user = "";
    WarehouseStatusPickGroup grp;

    row = table.getSelectedRow();
    if (row >= 0) {
      init_user = table.getIDValueAt(table.getSelectedRow(), ASSIGNED_USER);
    }

    grp = new WarehouseStatusPickGroup(init_user);
    EclipseWindowController.showDialog(this, grp, true);
  }

  /**
   * Edits the user filter criteria in a confirm dialog and, on OK, stores them in
   * selection_criteria and reloads; Cancel leaves the criteria as they were.
   */
  protected void selectCriteria () {
    InputPanel ip;
    InputField oid_input;
    InputField shipvia_input;
    InputField customerInput;
    InputField vendorInput;
    InputField assignedInput;
    InputField toteInput;
    int ret;

    ip = new InputPanel();
    oid_input = new InputField("oid_input", new Validation("", "MCU"), -1, true);
    oid_input.setPreferredWidth(10);
    shipvia_input = new InputField("shipvia_input", new Validation("SHIP.VIAS", "MCU"), -1, true,
      "Ship Vias", "");

    customerInput = new InputField("cust_input", new CustomerValidation(0,
      "~CUSTOMER.MAINT"), 35, true);
    vendorInput = new InputField("vendor_input", new VendorValidation(), -1, true);

    assignedInput = new InputField("user_input", new Validation("INITIALS,3", "MCU"), 35, true);
    toteInput = new InputField("tote_input", null, 35, true);

    ip.add("Order Number", oid_input);
    ip.add("Ship Via", shipvia_input);
    ip.add("Customer", customerInput);
    ip.add("Vendor", vendorInput);
    ip.add("Assigned", assignedInput);
    ip.add("Tote", toteInput);

    // Fields are filled from the current criteria, and the customer and vendor names from the
    // saved display texts, so reopening shows what was chosen before.
    oid_input.setValue(selection_criteria.toString(2));
    shipvia_input.setValue(selection_criteria.toString(3));
    customerInput.setID(selection_criteria.toString(9, 1));
    customerInput.setDisplayString(selectionCriteriaCustomerText);

    vendorInput.setID(selection_criteria.toString(9, 2));
    vendorInput.setDisplayString(selectionCriteriaVendorText);

    assignedInput.setValue(selection_criteria.toString(10));
    toteInput.setValue(selection_criteria.toString(11));
    ret = EclipseOptionPane.showConfirmDialog("confirm", this, ip);
    if (ret == EclipseOptionPane.OK_OPTION) {
      selection_criteria.set(2, oid_input.getID());
      selection_criteria.set(3, shipvia_input.getID());
      // When both customer and vendor are blank, attribute 9 is cleared as a whole; otherwise the
      // customer goes to value 1 and the vendor to value 2.
      if (customerInput.getID().isEmpty() && vendorInput.getID().isEmpty()) {
        selection_criteria.set(9, "");
      } else {
        selection_criteria.set(9, 1, customerInput.getID());
        selection_criteria.set(9, 2, vendorInput.getID());
      }
      selection_criteria.set(10, assignedInput.getID());
      selection_criteria.set(11, toteInput.getID());
      selectionCriteriaCustomerText = customerInput.getDisplayString();
      selectionCriteriaVendorText = vendorInput.getDisplayString();
      getData();
    }
  }

  /**
   * Clears only the user-entered criteria; attributes 1 and 4 to 8 are refilled by
   * setUpSelectionCriteria on each load. No reload happens until the next Update, Refresh or timer
   * tick.
   */
  protected void clearSelection () {
    selection_criteria.set(2, "");
    selection_criteria.set(3, "");
    selection_criteria.set(9, "");
    selection_criteria.set(10, "");
    selection_criteria.set(11, "");
    selectionCriteriaCustomerText = "";
    selectionCriteriaVendorText = "";
  }

  protected void viewReplenishment () {
    WarehouseInProcessStatusReplQueue replQueue;

    // The row's data is fetched at selected index + 1 because table data attributes are counted
    // from 1, while the ADDL extra data uses the 0-based row index.
    replQueue = new WarehouseInProcessStatusReplQueue(branch_input.getDisplayString(), table.getData().get(table.getSelectedRow() + 1), (table.getAdditionalData("ADDL", table.getSelectedRow())));
    EclipseWindowController.showDialog(this, replQueue, true);
  }

  protected void viewToteInProcessQueue () {
    // Builds a one-attribute key array for ToteInProcessQueue: value 1 is the branch, 4 holds ids
    // or replenishment keys, 5 and 6 shipment and container ids, 7 and 8 manifest and stop ids.
    int row = table.getSelectedRow();
    if (row < 0) {
      EclipseOptionPane.showErrorMessage("Error6", this, "A valid row must first be selected.");
      return;
    }
    String line_type = table.getAdditionalData("TYPES", row).toString();
    String id = table.getAdditionalData("IDS", row).toString();
    EDynArray addl;
    EDynArray temp = new EDynArray();
    // Cases are tried in order: replenishment rows (type E) first, then the nested-screen mode
    // from the passer, then the id's first letter.
    if (line_type.equals("E")) {
      addl = (table.getAdditionalData("ADDL", row));
      temp.set(1, 4, addl);
      int ct = temp.dcount(1, 4, 1);
      for (int i = 1; i <= ct; i++)
        temp.set(1, 4, i, "REPLEN." + addl.get(1, 1, i));
    } else if (passer_in.toString(1).equals("SHIP")) {
      // In SHIP mode the shipment id from the passer goes to position 5 and the selected container
      // to position 6.
      temp.set(1, 5, passer_in.toString(2));
      temp.set(1, 6, id);
    } else if (passer_in.toString(1).equals("CONT")) {
      temp.set(1, 4, id);
      temp.set(1, 5, passer_in.toString(2));
      temp.set(1, 6, passer_in.toString(3));
    } else if (passer_in.toString(1).equals("MFST")) {
      temp.set(1, 7, passer_in.toString(2));
      temp.set(1, 8, id);
    } else if (passer_in.toString(1).equals("STOP")) {
      temp.set(1, 4, id);
      temp.set(1, 7, passer_in.toString(2));
      temp.set(1, 8, passer_in.toString(3));
    } else if (id.charAt(0) == 'M')
      temp.set(1, 7, id);
    else if (line_type.equals("R") && id.charAt(0) == 'N')
      temp.set(1, 5, id);
    else
      temp.set(1, 4, id);
    // When Tools.trim over the built array yields an empty string, no tote queue is opened.
    if (Tools.trim(temp, '\u00fd', 4).equals(""))
      return;
    // The branch is set last, so it does not affect the emptiness test above.
    temp.set(1, 1, branch_input.getID());
    ToteInProcessQueue tiq = new ToteInProcessQueue(temp);
    EclipseWindowController.showDialog(this, tiq, true);
  }

  private void warehouseQueue () {
    // Beeps when nothing is selected; otherwise opens WarehouseInProcessQueue for the row's order
    // and, when found, its generation number.
    int row = table.getSelectedRow();

    if (row < 0) {
      java.awt.Toolkit.getDefaultToolkit().beep();
      return;
    }

    String id = (table.getAdditionalData("IDS", row)).toString();
    // IDS values are dot-separated: field 1 is the order and field 2 a generation id. For example,
    // "S100.2" reads ledger S100 and searches for "2" among its generation ids.
    String gid = Tools.field(id, ".", 2);
    String gen = "";

    if (!gid.isEmpty()) {
      String ordID = Tools.field(id, ".", 1);
      Ledger led = Ledger.readLedger(this, ordID, true, null);

      if (led != null) {
        // Use calculated gen. If passing zero onto next screen, the WarehouseInProcessQueue
        // screen will prompt the user for gen.
        int gn = Tools.locate(gid, led.getAllGensEField(Ledger.GEN_ID), 1, 0);
        // gen stays empty when the id has no second field, the ledger cannot be read, or the
        // generation id is not found.
        if (gn > 0) {
          gen = gn + "";
        }
      }
    }

    // The order number comes from the visible first column, cut at its first dot.
    String oid = Tools.field(table.getIDValueAt(row, ORDER_NUMBER), ".", 1);
    String passerOid = oid;
    // For ids starting with M, anything after the first space is dropped; for example "M123 STOP"
    // becomes "M123".
    String oidX = oid.substring(0, 1);
    if (oidX.equals("M")) {
      // parse out any items after space in oid
      int oidIdx = oid.indexOf(" ");
      if (oidIdx >= 0) {
        passerOid = oid.substring(0, oidIdx);
      }
    }

    WarehouseInProcessQueue queue = new WarehouseInProcessQueue(passerOid, gen, 0);
    EclipseWindowController.showDialog(this, queue, true);
  }

  /**
   * Any running timer is always cancelled first, so at most one scheduled task is started from
   * here.
   */
  private void doAutoUpdate () {
    if (auto_update) {
      aud.cancelTimer();
      aud.startTimer(createTimerTask());
    } else {
      aud.cancelTimer();
    }
  }

  /**
   * A new task is built for every start, because a java.util.TimerTask cannot be scheduled again
   * after it has been cancelled.
   */
  private TimerTask createTimerTask () {
    TimerTask timerTask = new TimerTask() {
      public void run () {
        // The timer task hands getData to the Swing event thread.
        SwingUtilities.invokeLater(() -> getData());
      }
    };
    return timerTask;
  }

 /**
  * Called when update button is pushed to load up the table with data.
  */
  protected void getData () {
    // Reloads the table from JAVA.WHSE.QUEUE.STAT.DATA. The compare-and-set lets only one load run
    // at a time; a call made while another is in progress, for example a timer tick during a modal
    // error dialog, returns without doing anything.
    if (!in_get_data.compareAndSet(false, true)) {
      return;
    }

    try {
      // The sort is saved before setData so it can be put back afterwards.
      TableSortDescriptor sort = table.getSort();

      // Keep track of rows selected, in case refresh is done while rows already
      // selected.
      List<String> selectedRowsData = new ArrayList<>();
      // Each selected row is recorded as the concatenation of all its column id values; after the
      // reload, any row with an identical string is selected again.
      int[] selectedRows = table.getSelectedRows();
      for (int row : selectedRows) {
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < table.getColumnCount(); i++) {
          temp.append(table.getIDValueAt(row, i));
        }
        selectedRowsData.add(temp.toString());
      }

      EclipseSubroutine sbr;
      // Arguments 0 to 3 carry the operation, sort id, branch and selection criteria; the call
      // returns ids, row data, types and extra data in arguments 4 to 7.
      sbr = new EclipseSubroutine("JAVA.WHSE.QUEUE.STAT.DATA", 8);
      sbr.setArg(0, operation_input.getID());
      sbr.setArg(1, sortby_input.getID());
      sbr.setArg(2, branch_input.getID());
      // Refreshes the pick group and drill-down keys in selection_criteria before it is passed as
      // argument 3.
      setUpSelectionCriteria();

      sbr.setArg(3, selection_criteria);

      sbr.call();

      // These four results are attached to the table below under the keys IDS, TYPES and ADDL,
      // alongside the row data.
      EDynArray ids = new EDynArray(sbr.getArg(4));
      EDynArray tbl_data = new EDynArray(sbr.getArg(5));
      EDynArray types = new EDynArray(sbr.getArg(6));
      EDynArray addl_data = new EDynArray(sbr.getArg(7));

      // Two columns of each returned row are summed into the totals shown in the status bar.
      int ct = tbl_data.dcount();
      int total_picked = 0;
      int total_open = 0;
      int total_perc = 0;
      for (int i = 1; i <= ct; i++) {
        total_picked += tbl_data.toInt(i, OPEN_COUNT);
        total_open += tbl_data.toInt(i, PCT_COMPLETE);
      }

      // The percentage is 100 minus open as a percent of the line total, cut to an integer; for
      // example 50 open of 200 lines gives 100 - 25 = 75. It stays 0 when the line total is 0.
      if (total_picked != 0) {
        total_perc = 100 - (int) (((double) total_open / total_picked) * 100);
      }

      total_open_label.setText(Integer.toString(total_open));
      total_line_label.setText(Integer.toString(total_picked));
      percentage_label.setText(Integer.toString(total_perc));
      Object[] keys = new Object [] {"TYPES", "ADDL", "IDS"};
      Object[] addl = new Object [] {types, addl_data, ids};
      table.setData(tbl_data, true, keys, addl);

      // reapply the sort
      table.setSort(sort);
      // Updates the first column heading and saves the operation type when it has changed.
      updateTableHeader();

      setIDOnly(false);
      // The No Items Found message is shown only when auto-update is off, so timed refreshes never
      // pop up a dialog.
      if (!auto_update && tbl_data.dcount() < 1) {
        EclipseOptionPane.showMessageDialog("Message1", this, "                  No Items Found!                ");
        setIDOnly(true);
      }

      // Select rows if a selection was done before a refresh.
      table.clearSelection();
      // Reselection is attempted only when rows were selected before the reload; with no earlier
      // selection, the table is left unselected.
      if (selectedRows.length > 0) {
        // Set selection intervals.
        for (int j = 0; j < table.getRowCount(); j++) {
          StringBuilder tempRowData = new StringBuilder();
          for (int i = 0; i < table.getColumnCount(); i++) {
            tempRowData.append(table.getIDValueAt(j, i));
          }
          if (selectedRowsData.contains(tempRowData.toString())) {
            table.addRowSelectionInterval(j, j);
          }
        }

        // Scroll to the last row selected, so that the selection is visible to user
        if (!selectedRowsData.isEmpty()) {
          // Scrolls to the row index that was last selected before the reload, which may now hold
          // a different row.
          int lastSelectedRow = selectedRows[selectedRows.length - 1];
          Rectangle rect = table.getCellRect(lastSelectedRow, 0, true);
          table.scrollRectToVisible(rect);
        }

        // Select the first row if no selection is done.
        if (table.getSelectedRowCount() == 0 && table.getRowCount() > 0) {
          // When none of the earlier selections are still present, the first row is selected so a
          // selection remains.
          table.setRowSelectionInterval(0, 0);
        }
      }
    } catch (Exception e) {
      String msg = "Error encountered while calling JAVA.WHSE.QUEUE.STAT.DATA.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    } finally {
      // Released in finally, so a failed load does not block later loads.
      in_get_data.set(false);
    }
  }

  /**
   * Saves the operation type for the next session when it has changed, then sets the first column
   * heading from the passer mode or the operation.
   */
  protected void updateTableHeader () {
    // Only remember operation type for warehouse queue customization purpose
    if (!oldOperationType.equals(operation_input.getID())) {
      // The same screen and field keys that fieldPanel reads back through GET.SCREEN.INFO.
      EclipseSubroutine sbr = new EclipseSubroutine("SET.SCREEN.INFO", 3);
      sbr.setArg(0, "WHSE.QUEUE.STATUS");
      sbr.setArg(1, "SEL.TYPES");
      sbr.setArg(2, operation_input.getID());

      try {
        sbr.call();
      } catch (Exception e) {
        String msg = "Error encountered while calling SET.SCREEN.INFO.";
        String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
        LOGGER.error(msg, e, addlInfo);
      }
    }

    EclipseTableColumn col;
    col = (EclipseTableColumn) table.getColumn("ORD");
    String value = "Order #";
    // A passer mode takes priority over the operation: SHIP shows Container, MFST shows Stop
    // Number, and other modes keep Order #.
    if ((passer_in != null) && !passer_in.toString().equals("")) {
      if (passer_in.toString(1).equals("SHIP"))
        value = "Container";
      else if (passer_in.toString(1).equals("MFST"))
        value = "Stop Number";
    } else if (operation_input.getID().equals("Replenish Tasks"))
      value = "Replenish ID";
    else if (operation_input.getID().equals("Open Shipments"))
      value = "Shipment #";
    // Remember the value that we are going to change oldOperationType after we check it
    oldOperationType = operation_input.getID();
    // The help id follows the heading, so help matches what the column now shows.
    col.setHeaderValue(value);
    col.setHelpID(value);
  }

  /**
   * Sets pick group (attribute 6) from the input, then adds drill-down keys from the passer: SHIP
   * and CONT fill attributes 1, 4 and 5, while MFST and STOP fill 1, 7 and 8.
   */
  protected void setUpSelectionCriteria () {
    // Only SHIP, CONT, MFST and STOP write these keys; any other mode leaves the earlier values in
    // place.
    selection_criteria.set(6, pick_grp_input.getID());
    if (passer_in != null) {
      String sel_type = passer_in.toString(1);
      if (sel_type.equals("SHIP") || sel_type.equals("CONT")) {
        selection_criteria.set(1, sel_type);
        selection_criteria.set(4, passer_in.get(2));
        selection_criteria.set(5, passer_in.get(3));
      } else if (sel_type.equals("MFST") || sel_type.equals("STOP")) {
        selection_criteria.set(1, sel_type);
        selection_criteria.set(7, passer_in.get(2));
        selection_criteria.set(8, passer_in.get(3));
      }
    }
  }

  private EDynArray getSortOption (final String br) {
    String sortID = "";
    // Some shops have a preferred order to sort by.
    String sortControl;
    // Reads attribute 1 of the CONTROL.BR record keyed RF.PICK.SORT~ followed by the branch.
    sortControl = Tools.readRecord("CONTROL.BR", "RF.PICK.SORT~" + br, 1).toString();

    // Default to id 4, "By Ship Via."
    if (!sortControl.isEmpty()) {
      int optionCount = SORT_OPTIONS.dcount(1);
      // Matching ignores case and stops at the first match; for example "by ship via" finds option
      // 4.
      for (int i = 1; i <= optionCount && sortID.isEmpty(); i++) {
        if (SORT_OPTIONS.get(1, i).toString().equalsIgnoreCase(sortControl)) {
          sortID = SORT_IDS.get(1, i).toString();
        }
      }
    }

    if (sortID.isEmpty()) {
      sortID = "4";
      sortControl = "By Ship Via";
    }

    // Returns the id and the control text as two attributes, so the input shows the record's own
    // spelling; with no match it returns 4 and "By Ship Via".
    return new EDynArray(sortID + '\u00fe' + sortControl);
  }

  /**
   * Stops the auto-update timer so no refresh is queued after the window closes; closing is always
   * allowed.
   */
  public boolean windowCloseAllowed () {
    aud.cancelTimer();
    return true;
  }

 /**
  * This method pulls up the order entry of the selected order id record, for
  * either editing or viewing.  The <code>viewOnly</code> parameter tells us
  * whether to open the OE for editing or viewing.
  */
  private void viewEditOrder (boolean viewOnly) {
    // The timer is cancelled before opening another window, so no refresh reloads the table while
    // the order is being viewed or edited.
    aud.cancelTimer();

    int row;
    String ids;

    row = table.getSelectedRow();
    if (row < 0) {
      java.awt.Toolkit.getDefaultToolkit().beep();
    } else {
      // Make sure that it is not a replenishment or something.
      ids = table.getIDValueAt(row, ORDER_NUMBER);
      // Ids starting with N open SHIPMENT.MAINT as a terminal program window; the literal
      // "Replenishment" opens nothing; all other ids open through Tools.viewEditString.
      if (ids != null && !ids.equals("")) {
        if (ids.charAt(0) != 'N' && !ids.equals("Replenishment")) {
          Tools.viewEditString(this, ids, viewOnly);
        } else if (ids.charAt(0) == 'N') {
          EtermProgram pgm;
          pgm = new EtermProgram("SHIPMENT.MAINT", ids);
          EclipseWindowController.createWindow(this, pgm);
        }
      }
    }
  }

 /**
  * Assign the selected in process item to a user.
  */
  private void assign () {
    // Needs the WHSE.INPROCESS.ASSIGN key. Builds a selection array from the lead row and opens
    // WarehouseQueueAssignment, then reloads and reselects the same row index.
    if (!Authorization.checkKey("WHSE.INPROCESS.ASSIGN")) {
      EclipseOptionPane.showAuthorizationError("auth", this);
      return;
    }

    int row;
    String id;
    String type;
    EDynArray sel_type;
    WarehouseQueueAssignment wqa;
    String brch = "";

    row = table.getSelectedRow();
    if (row < 0) {
      java.awt.Toolkit.getDefaultToolkit().beep();
      return;
    }

    // The timer is stopped for the duration of the modal assignment dialog.
    aud.cancelTimer();
    id = (table.getAdditionalData("IDS", row)).toString();
    type = (table.getAdditionalData("TYPES", row)).toString();
    sel_type = new EDynArray();
    // Rows of type C (as valueChanged treats comments) return without any message.
    if (type.equals("C")) {
      return;
    } else if (type.equals("E")) {
      sel_type.set(1, "REPL");
      // Replenishment rows (type E) take their branches from value 6 of ADDL attribute 1, raised
      // into a list, with duplicates removed.
      EDynArray brchs = table.getAdditionalData("ADDL", row).get(1, 6).raise(1);
      // Elim duplicates
      brchs = findUniqueBranches(brchs);
      brch = brchs.toString();
      if (brchs.dcount(1) > 1) {
        // With more than one branch the user must pick one; a blank choice cancels the assignment.
        MenuTableDialog mtd = new MenuTableDialog(this, "Select Branch", brchs, brchs);
        mtd.showDialog();
        brch = mtd.getSelectedID();
        if (brch.equals("")) {
          return;
        }
      }
    } else {
      // Other rows are sent as WHQ, with the id placed by its first letter: N ids at position 3, M
      // ids at position 5, and all others at position 2.
      sel_type.set(1, "WHQ");
      if (id.charAt(0) == 'N') {
        sel_type.set(3, id);
      } else if (id.charAt(0) == 'M') {
        sel_type.set(5, id);
      } else {
        sel_type.set(2, id);
      }
    }
    wqa = new WarehouseQueueAssignment(brch, sel_type);
    EclipseWindowController.showDialog(this, wqa, true);
    // Reloads so the new assignee shows; getData restores the earlier selection by content.
    getData();
    // Restore the selection later on the EDT so the scroll happens after the refresh above.
    SwingUtilities.invokeLater(() -> {
      // Queued to run after pending events, so this row index is selected after the reload has
      // finished, then scrolled into view and focused.
      table.setRowSelectionInterval(row, row);
      table.requestFocusInWindow();
      Rectangle rect = table.getCellRect(row, 0, true);
      table.scrollRectToVisible(rect);
    });
  }

  /**
   * Needs the WHSE.INPROCESS.ASSIGN key and at least two selected rows; builds one WHQ entry per
   * row and opens the Multiple Assignment dialog, which sends them all at once.
   */
  protected void assignMultiple () {
    if (!Authorization.checkKey("WHSE.INPROCESS.ASSIGN")) {
      EclipseOptionPane.showAuthorizationError("auth", this);
      return;
    }

    aud.cancelTimer();
    int[] selectedRows = table.getSelectedRows();
    // A single selection only beeps; the single-row path is assign.
    if ((selectedRows == null) || (selectedRows.length < 2)) {
      java.awt.Toolkit.getDefaultToolkit().beep();
      return;
    }

    String row_id;
    EDynArray sel_types = new EDynArray();
    // Each row's id goes to position 3, 5 or 2 by its first letter, as in assign, and is passed
    // through Tools.lower before being appended.
    for (int i = 0; i < selectedRows.length; i++) {
      row_id = (table.getAdditionalData("IDS", selectedRows[i])).toString();
      EDynArray row_sel_type = new EDynArray();
      row_sel_type.set(1, "WHQ");
      if (row_id.charAt(0) == 'N') {
        row_sel_type.set(3, row_id);
      } else if (row_id.charAt(0) == 'M') {
        row_sel_type.set(5, row_id);
      } else {
        row_sel_type.set(2, row_id);
      }
      sel_types.append(Tools.lower(row_sel_type));
    }
    // The dialog gets the collected entries as sel_types, which doAssignment sends to
    // WHSE.QUEUE.ASSIGN.MULTI as argument 0.
    EclipseThreadWorker.runWithContentPane(this, () -> {
      MultipleAssignListener multi_assign;
      multi_assign = new MultipleAssignListener(sel_types);
      EclipseWindowController.showDialog(this, multi_assign, true);

      // So we can see new unassigned user to confirm assignments
      getData();
    });
  }

  /**
   * Removes values of attribute 1 that equal another value, working from the end; the array passed
   * in is changed and returned.
   */
  protected EDynArray findUniqueBranches (EDynArray brs) {
    String br = "";
    String nbr = "";
    int ct = brs.dcount(1);
    for (int i = ct; i >= 1; i--) {
      br = brs.toString(1, i);
      for (int j = ct; j >= 1; j--) {
        if (j != i) {
          nbr = brs.toString(1, j);
          if (br.equals(nbr))
            brs.delete(1, j);
        }
      }
    }
    return brs;
  }

  /**
   * Public form with no table rows, so no ship date cells are written back.
   */
  public boolean update (String upd_type, EDynArray val) {
    return update(upd_type, val, null);
  }

 /**
  * It's here so child classes can update data without need of a table.
  */
  protected boolean update (String upd_type, EDynArray upd_val, int[] rows) {
    // Calls JAVA.WHSE.STATUS.UPDATE, repeating while the subroutine sets argument 7 (re-enter).
    // Returns argument 2 as the success flag, or false on abort or exception.
    boolean upd_ok = true;
    boolean reenter = false;

    EDynArray actions = new EDynArray();
    EDynArray responses = new EDynArray();
    // Arguments 0 and 1 are the update type and data; 2 and 4 return success and error messages; 5
    // to 7 carry actions, user responses and the re-enter flag in both directions.
    EclipseSubroutine sub = new EclipseSubroutine("JAVA.WHSE.STATUS.UPDATE", 8);
    try {
      // Actions and responses are sent back on each pass, so answers given by the user reach the
      // next call.
      do {
        sub.setArg(0, upd_type);  // JavaUpdType
        sub.setArg(1, upd_val); // JavaDataIn

        sub.setArg(5, actions);   // UserAction
        sub.setArg(6, responses);   // UserResponses
        sub.setArg(7, reenter);   // ReEnter
        sub.call();
        // Only the first ship-via pass shows the subroutine's actions; once reenter is set, the
        // loop calls again with the user's responses and this block is skipped.
        if ((upd_type == CHANGE_SHIPVIA) && (reenter == false)) {
          actions = new EDynArray(sub.getArg(5));
          responses = new EDynArray(sub.getArg(6));
          reenter = Tools.uniBoolean(sub.getArg(7));
          // An abort from the action dialog returns false at once, so the caller does not write
          // the new ship via or reload.
          boolean abort = ActionManager.displayActions(this, actions, responses);
          if (abort) {
            upd_ok = false;
            return upd_ok;
          }

          // if reenter = 1 then reenter = true if user changed responses
          if (reenter) {
            // go back and update sub with new user responses
            continue;
          }
        }

        // call sub and check for reenter again if so then force addition call to subroutine
        reenter = Tools.uniBoolean(sub.getArg(7));

        // Error attribute positions line up with the submitted items; each non-empty one is shown
        // in its own error dialog.
        upd_ok = Tools.uniBoolean(sub.getArg(2));
        EDynArray error_msgs = new EDynArray(sub.getArg(4));
        if (!error_msgs.toString().equals("")) {
          int ct = error_msgs.dcount();
          for (int i = 1; i <= ct; i++) {
            if (!error_msgs.get(i).toString().equals(""))
              EclipseOptionPane.showErrorMessage("Error5", this, error_msgs.get(i));
          }
        }

        // For ship date changes, the row at position i uses error attribute i + 1; rows with no
        // error and an index of at least 0 get the new date, attribute 2 of the data, in the
        // SHIP_DATE column.
        if (upd_type.equals(CHANGE_SHIPDATE) && (rows != null)) {
          int err_pos = 1;
          for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            if (error_msgs.get(err_pos).toString().equals("") && row >= 0)
              table.setValueAtAbsolute(upd_val.toString(2), row, SHIP_DATE, false);

            err_pos++;
          }

        }
      } while (reenter);
    } catch (Exception ex) {
      // Any exception makes the update report failure, so callers skip their reload.
      ex.printStackTrace();
      upd_ok = false;
    }
    return upd_ok;
  }

 /**
  * Closes all in process items for the selected order.
  */
  private void closeOrder () {
    // Needs the WHSE.INPROCESS.CLOSE key. After confirmation, sends CLOSE_ORDER with the row's id
    // and reloads only if the update succeeds.
    if (!Authorization.checkKey("WHSE.INPROCESS.CLOSE")) {
      EclipseOptionPane.showAuthorizationError("auth", this);
      return;
    }

    int op;
    int row;
    String id;

    row = table.getSelectedRow();
    if (row < 0) {
      java.awt.Toolkit.getDefaultToolkit().beep();
      return;
    }

    // Only an explicit Cancel stops here.
    op = EclipseOptionPane.showConfirmDialog("close_order", this, "Close All Inprocess Items for " + table.getIDValueAt(row, ORDER_NUMBER), getTitle(), EclipseOptionPane.OK_CANCEL_OPTION);
    if (op == EclipseOptionPane.CANCEL_OPTION)
      return;

    id = (table.getAdditionalData("IDS", row)).toString();
    // The data is just the row's IDS value as a single attribute.
    if (update(CLOSE_ORDER, new EDynArray(id))) {
      getData();
    }
  }

 /**
  * Allows the user to change the ship via on a selected ledger.
  */
  private void changeShipVia () {
    int row;
    String id;
    String oid;
    String gid;
    Ledger led;
    String inv_id;
    InputField field;
    String old_via;
    EDynArray ship_via;

    row = table.getSelectedRow();
    if (row < 0) {
      java.awt.Toolkit.getDefaultToolkit().beep();
      return;
    }

    // The timer stays stopped while the ship via prompt is open.
    aud.cancelTimer();
    // Get data for Ledger
    id = (table.getAdditionalData("IDS", row)).toString();
    oid = Tools.field(id, ".", 1);
    gid = Tools.field(id, ".", 2);
    led = Ledger.readLedger(this, oid, true, null);
    if (led == null) {
      return;
    }

    // The generation is found by locating the id's second dot field among the ledger's generation
    // ids; when it is not found, generation 1 is used.
    int gen = Tools.locate(gid, led.getAllGensEField(Ledger.GEN_ID), 1, 0);
    if (gen <= 0) {
      gen = 1;
    }

    led.setGen(gen);

    inv_id = table.getIDValueAt(row, ORDER_NUMBER);
    old_via = table.getIDValueAt(row, SHIP_VIA);
    // Ship vias are checked against the ledger's ship branch for that generation and the ledger
    // mode.
    field = new InputField("ship_via", new Validation("S:VERF.BR.SHIPVIA," + led.getField(Ledger.SHIP_BRANCH, gen) + "," + led.getMode(), "MCU"), -1, true);
    field.setPreferredWidth(12);

    ship_via = EclipseOptionPane.showInputDialog("new_ship_via", this, "Enter new ship via for " + inv_id, field);
    // A blank or unchanged ship via sends no update; the table is still reloaded.
    if (ship_via.get(1, 1).toString().equals("") || ship_via.get(1, 1).toString().equals(old_via)) {
      getData();
      return;
    }

    String new_via = ship_via.get(1, 1).toString();
    // The update data holds the old via, row id, order number, new via and branch in attributes 1
    // to 5.
    EDynArray upd_val = new EDynArray();
    upd_val.set(1, old_via);
    upd_val.set(2, id);
    upd_val.set(3, inv_id);
    upd_val.set(4, new_via);
    upd_val.set(5, branch_input.getID());

    // On success, the new via is written into the row at once, before the reload replaces the
    // table data.
    if (update(CHANGE_SHIPVIA, upd_val)) {
      table.setValueAtAbsolute(new_via, row, SHIP_VIA, false);
      getData();
    }

  }

 /**
  * Allows user to set a new ship date on a selected order /assuming it is
  * for pick or transfer.
  */
  private void changeShipDate () {
    // Changes the ship date of every selected row whose id starts with P, T or S, sending all of
    // them in one CHANGE_SHIPDATE update.
    int[] rows;
    DateInput date_inp;
    EDynArray ids;
    int ctr;

    aud.cancelTimer();
    rows = table.getSelectedRows();
    if ((rows == null) || (rows.length <= 0)) {
      java.awt.Toolkit.getDefaultToolkit().beep();
      getData();
      return;
    }

    // Switches to view 1 (Ship Date) so the SHIP_DATE cells written by update are visible.
    view_manager.setView(1);

    ids = new EDynArray();
    ctr = 1;
    for (int i = 0; i < rows.length; i++) {
      int row;
      String id;
      row = rows[i];
      id = (table.getAdditionalData("IDS", row)).toString();
      char c;
      c = id.charAt(0);
      // For example, selected ids P1, X2 and S3 send P1 and S3 as values of attribute 1 and report
      // an error for X2.
      if (c == 'P' || c == 'T' || c == 'S') {
        ids.set(1, ctr, id);
        ctr++;
      } else {
        EclipseOptionPane.showErrorMessage("ship_date_err1", this, "You can not change the ship date for " + id + ".");
        // A rejected row is marked -1, so update does not write the new date into it.
        rows[i] = -1;
      }
    }

    // The date input starts at today's date; an empty dialog result means cancel and returns
    // before any update.
    date_inp = new DateInput("ship_date", new Date());
    EDynArray u = EclipseOptionPane.showInputDialog("ship_date_err2", this, "Enter New Ship Date", date_inp);
    if (u.get(1, 1).toString().equals("")) {
      return;
    }

    String date = date_inp.getID();
    // Attribute 1 lists the ids and attribute 2 the date, which update reads back as the value to
    // place in the table.
    String val = ids.toString() + '\u00fe' + date;
    update(CHANGE_SHIPDATE, new EDynArray(val), rows);
    getData();
  }

  /**
  * Displays the order change log for the ledger of the selected row.
  */
  private void viewComment () {
    // Opens the order change log for the ledger named by the row id, or returns quietly when the
    // ledger cannot be read.
    int row;
    String id;
    String oid;
    String gid;
    Ledger led;

    row = table.getSelectedRow();
    if (row < 0) {
      java.awt.Toolkit.getDefaultToolkit().beep();
      return;
    }

    id = (table.getAdditionalData("IDS", row)).toString();
    oid = Tools.field(id, ".", 1);
    gid = Tools.field(id, ".", 2);

    // Get data for Ledger
    led = Ledger.readLedger(this, oid, true, null);
    if (led == null) {
      return;
    }
    // Generation lookup works as in changeShipVia, using generation 1 when the id's generation is
    // not found.
    int gen = Tools.locate(gid, led.getAllGensEField(Ledger.GEN_ID), 1, 0);
    if (gen <= 0) {
      gen = 1;
    }
    led.setGen(gen);
    EclipseWindowController.showDialog(this, new OEViewComment(led), true);
  }

  // Selection/Sort variables
  private static final EDynArray SORT_OPTIONS = new EDynArray("By Name" + '\u00fd' +
    "By Date & Time" + '\u00fd' + "By Order#" + '\u00fd' +
    "By Ship Via" + '\u00fd' + "By Assigned/Ship Via"  + '\u00fd' +
    "By SVIA Priority By SVIA" + " By Release Time" + '\u00fd' +
    "By SVIA Priority By Release Time By SVIA" + '\u00fd' + "By Status");

  /**
   * SORT_OPTIONS and SORT_IDS are value lists paired by position, ids 1 to 8; getSortOption and
   * the Sort By input rely on that pairing, so entries must be added to both at the same position.
   */
  private static final EDynArray SORT_IDS = new EDynArray("1" + '\u00fd' +
    "2" + '\u00fd' + "3" + '\u00fd' +
    "4" + '\u00fd' + "5" + '\u00fd' +
    "6" + '\u00fd' + "7" + '\u00fd' +
    "8");

  /**
   * Owns the columns and views; changeShipDate switches views through it and getExternalMenus
   * builds the Change View menu from it.
   */
  private DefaultViewManager view_manager;
  private ELabel updating_label;
  private EMenuItem auto_update_detail;
  /**
   * Overwritten by initContent from screen settings or the control record default; the timer runs
   * only while this is true.
   */
  private boolean auto_update = true;
  private ELabel total_open_label;
  private ELabel total_line_label;
  private ELabel percentage_label;
  /**
   * Seconds between automatic refreshes; replaced in initContent and by the Auto-Update Detail
   * dialog.
   */
  private int delay_seconds = 30;
  private EMenuItem detail_item;
  private EMenuItem inprocess_item;
  private EMenuItem popup_inprocess_item;
  private EMenuItem repl_item;
  private EMenuItem popup_repl_item;
  private EMenuItem assign_item;
  private EMenuItem assign_multi_item;
  private EMenuItem change_log;
  private EMenuItem popup_change_log;
  private EMenuItem cship_via;
  private EMenuItem popup_cship_via;
  private EMenuItem cship_date;
  private EMenuItem popup_cship_date;
  /**
   * Attribute layout: 1 mode, 2 order, 3 ship via, 4 and 5 shipment and container, 6 pick group, 7
   * and 8 manifest and stop, 9 customer (value 1) and vendor (value 2), 10 assigned user, 11 tote.
   */
  private EDynArray selection_criteria;
  /**
   * Drill-down context from the constructor; read by frameOpened, editDetails,
   * viewToteInProcessQueue, setUpSelectionCriteria and updateTableHeader.
   */
  private EDynArray passer_in;

  // Screen Setting Tags
  private static final String AUTO_UPDATE_SELECT = "autoUpdateSelect";
  /**
   * Keys under which the auto-update choice and delay are stored as screen settings.
   */
  private static final String AUTO_UPDATE_DELAY = "autoUpdateDelay";

  /**
   * Display names for the chosen customer and vendor, kept apart from the ids in criteria
   * attribute 9 so selectCriteria can show them again.
   */
  private String selectionCriteriaCustomerText;
  private String selectionCriteriaVendorText;

  // Constants to define subroutine functions
  public static final String ASSIGN = "ASSIGN";
  /**
   * Update type codes passed to JAVA.WHSE.STATUS.UPDATE as argument 0.
   */
  public static final String CHANGE_SHIPDATE = "CHANGE.SHIPDATE";
  public static final String CLOSE_ORDER = "CLOSE.ORDER";
  public static final String CHANGE_SHIPVIA = "CHANGE.SHIPVIA";

  protected EMenuItem table_assign_item;
  protected EMenuItem table_assign_multi_item;
  /**
   * Validation for the multiple-assignment user field; its validation string is set by
   * MultipleAssignListener.initContent from control records.
   */
  protected Validation picker_validation;

   /** Modal dialog to implement pick group edit */
  protected class WarehouseStatusPickGroup extends ContentPane implements InputChangeListener {
    /**
     * Modal dialog that reads and writes the pick group stored at value 1 of attribute 63 of a
     * user's INITIALS record.
     */
    protected InputField user_input;
    protected InputField group_input;
    protected String user;
    protected EDynArray old_rec;
    protected boolean changed;

    /**
     * A null user is treated as blank, so frameOpened loads no record.
     */
    public WarehouseStatusPickGroup (String init_user) {
      if (init_user == null) {
        init_user = "";
      }
      user = init_user;
    }

    /**
     * OK with both fields filled saves and leaves the dialog open; any other command closes it
     * without saving.
     */
    public void actionPerformed (ActionEvent ev) {
      String cmd;

      cmd = ev.getActionCommand();
      if (cmd.equals("OK")) {
        if (user_input.getID().equals("") || group_input.getID().equals("")) {
          EclipseOptionPane.showErrorMessage("Error2", this, "Please enter a user ID and a pick group!");
          return;
        } else {
          // Update the initials file.
          saveData();
        }
      } else {
        closeWindow();
      }
    }

    /**
     * Switching users with unsaved changes asks first: Yes saves, Cancel restores the previous
     * user, and No discards the change; the new user's record and group are then loaded.
     */
    public void inputValueChanged (InputChangeEvent ev) {
      String id;
      String old_id;
      int ret;
      Object src;

      id = ev.getNewID();
      old_id = ev.getOldID();
      src = ev.getSource();
      if (src.equals(user_input)) {
        if (changed) {
          ret = EclipseOptionPane.showSaveDialog("saveDialog", this);
          if (ret == EclipseOptionPane.YES_OPTION) {
            saveData();
          } else if (ret == EclipseOptionPane.CANCEL_OPTION) {
            user_input.setValue(old_id);
            return;
          } else {
            changed = false;
          }
        }

        // The loaded record becomes old_rec, the base that saveData compares against and writes
        // over.
        old_rec = Tools.readRecord("INITIALS", id);
        group_input.setValue(old_rec.toString(63, 1));
        user = id;
      } else if (src.equals(group_input)) {
        // Groups longer than two characters are rejected and reverted, except the value ALL.
        if ((id.length() > 2) && !id.equals("ALL")) {
          EclipseOptionPane.showErrorMessage("Error4", this, "Pick groups can only be two characters long.");
          group_input.setValue(old_id);
          return;
        }
        changed = true;
      }
    }

    /**
     * Writes the INITIALS record only when the group actually differs, with a fixed reason text;
     * changed is cleared in both cases.
     */
    protected void saveData () {
      String reason;
      EDynArray new_rec;

      new_rec = new EDynArray(old_rec);
      new_rec.set(63, 1, group_input.getID());
      if (!new_rec.equals(old_rec)) {
        reason = "Pick Group Assignment from Warehouse In Process Status";
        Tools.updateRecord(this, user, new_rec, old_rec, false, reason, "INITIALS", false, true);
      }
      changed = false;
    }

    /**
     * Loads the starting user's record, using an empty array when it cannot be read, so saveData
     * always has a base to compare against.
     */
    public void frameOpened (EclipseFrameEvent ev) {
      if (!user.equals("")) {
        old_rec = Tools.readRecord("INITIALS", user);
        if (old_rec == null) {
          old_rec = new EDynArray();
        }
        group_input.setValue(old_rec.toString(63, 1));
      }
    }

    /**
     * The user is set before the listeners are attached, so the starting value does not trigger
     * inputValueChanged.
     */
    public void initContent () {
      InputPanel ip;
      EButton ok;
      EButton cancel;
      JPanel buttons;

      user_input = new InputField("user", new Validation("INITIALS", "MCU"),
        10, true);
      // Field width 3 leaves room for ALL; inputValueChanged enforces the two-character limit for
      // all other groups.
      group_input = new InputField("group", new Validation("", "MCU"),
        3, true);
      user_input.setPreferredWidth(10);
      ip = new InputPanel();
      ip.add("User ID", user_input);
      ip.add("Pick Group", group_input);
      ok = new EButton("ok", "OK", 'O', this);
      cancel = new EButton("cancel", "Cancel", 'C', this);
      buttons = new JPanel();
      buttons.add(ok);
      buttons.add(cancel);
      user_input.setValue(user);
      user_input.addInputChangeListener(this);
      group_input.addInputChangeListener(this);
      setLayout(new BorderLayout());
      add(ip, BorderLayout.CENTER);
      add(buttons, BorderLayout.SOUTH);
      pack();
      setTitle("Pick Group Assignment");
    }
  }

  /**
  * Modal dialog to assign the selected items to one user; also enables or
  * disables the Assign Multiple menu items as the table selection changes.
  */
  protected class MultipleAssignListener extends ContentPane implements ListSelectionListener, InputChangeListener  {
    /**
     * Serves two roles: a selection listener that enables Assign Multiple, and a modal dialog that
     * assigns the rows collected by assignMultiple.
     */
    protected InputField user_input;
    protected EDynArray sel_types;

    /**
     * sel_types is the list of WHQ entries to assign; the listener-only instance created in
     * createTable gets an empty one.
     */
    public MultipleAssignListener (EDynArray sel_types) {
      super();
      this.sel_types = sel_types;
    }

    /**
     * A blank user is allowed only after a Yes confirmation, because a blank user unassigns every
     * selected item.
     */
    public void actionPerformed (ActionEvent ev) {
      String cmd;

      cmd = ev.getActionCommand();
      if (cmd.equals("OK")) {
        if (user_input.getID().equals("")) {
          int cont = EclipseOptionPane.showConfirmDialog("empty_user", this, "Leaving this field blank will unassign all selected items. Continue?", "Confirm Assign", EclipseOptionPane.YES_NO_OPTION);
          if (cont == EclipseOptionPane.YES_OPTION) {
            closeWindow();
            doAssignment();
          }
        } else {
          closeWindow();
          doAssignment();
        }
      } else {
        closeWindow();
      }
    }

    /**
     * Assign Multiple is enabled only for two or more selected rows where each row has an id, is
     * not type C or E, and is type P, an M id, or an S id on a type R row.
     */
    public void valueChanged (ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) {
        return;
      }
      String id;
      String type;
      boolean ok;

      if (assign_multi_item != null) {
        int[] rows = table.getSelectedRows();
        // Runs only once getExternalMenus has created the menu item; before that the popup item is
        // left unchanged too.
        if ((rows == null) || (rows.length < 2)) {
          assign_multi_item.setEnabled(false);
          table_assign_multi_item.setEnabled(false);
        } else {
          for (int i = 0; i < rows.length; i++) {
            id = "" + table.getAdditionalData("IDS", rows[i]);
            type = "" + table.getAdditionalData("TYPES", rows[i]);
            // The first row that fails disables both items and stops the scan.
            if ((id == null) || id.length() == 0 || type.equals("C") || type.equals("E")) {
              assign_multi_item.setEnabled(false);
              table_assign_multi_item.setEnabled(false);
              return;
            }
            ok = type.equals("E") || type.equals("P") || id.charAt(0) == 'M' || (id.charAt(0) == 'S' && type.equals("R"));
            if (!ok) {
              assign_multi_item.setEnabled(false);
              table_assign_multi_item.setEnabled(false);
              return;
            }
          }

          assign_multi_item.setEnabled(true);
          table_assign_multi_item.setEnabled(true);
        }
      }
    }

    /**
    * Do the multiple assignment and show any warnings returned for it.
    */
    private void doAssignment () {
      // Sends sel_types and the user to WHSE.QUEUE.ASSIGN.MULTI; a non-empty argument 2 is shown
      // as a warning, and failures are logged through the error dialog.
      try {
        String user = user_input.getID();
        EclipseSubroutine sbr = new EclipseSubroutine("WHSE.QUEUE.ASSIGN.MULTI", 3);
        sbr.setArg(0, sel_types);
        sbr.setArg(1, user);
        sbr.call();
        EDynArray err = new EDynArray(sbr.getArg(2));
        if ((err != null) && !err.equals("")) {
          EclipseOptionPane.showWarningMessage("Multi-Assign Warning", this, err);
        }
      } catch (Exception ex) {
        String msg = "Error encountered while calling WHSE.QUEUE.ASSIGN.MULTI.";
        String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
        LOGGER.error(msg, ex, addlInfo);
      } finally {
        closeWindow();
      }
    }

    public void initContent () {
      InputPanel ip;
      EButton ok;
      EButton cancel;
      JPanel buttons;
      // When RF.VALIDATE.PICKER.ID is on, users are checked with VERF.PICKER, across all branches
      // if OE.ALLOW.PICKER.ALL.BRS is on, otherwise against the current branch.
      if (Tools.readControlRecord("RF.VALIDATE.PICKER.ID").get(1).toBoolean()) {
        if (Tools.readControlRecord("OE.ALLOW.PICKER.ALL.BRS").get(1).toBoolean()) {
          picker_validation.setValidationString("S:VERF.PICKER");
        } else {
          picker_validation.setValidationString("S:VERF.PICKER" + "," + branch_input.getID());
        }
      }

      // Uses the shared outer validation, so the rule set above also applies to later dialogs.
      user_input = new InputField("user_input", picker_validation, 35, true);
      user_input.setPreferredWidth(10);
      ip = new InputPanel();
      ip.add("User ID", user_input);
      ok = new EButton("ok", "OK", 'O', this);
      cancel = new EButton("cancel", "Cancel", 'C', this);
      buttons = new JPanel();
      buttons.add(ok);
      buttons.add(cancel);
      user_input.addInputChangeListener(this);
      setLayout(new BorderLayout());
      add(ip, BorderLayout.CENTER);
      add(buttons, BorderLayout.SOUTH);
      pack();
      setTitle("Multiple Assignment");
    }
  }

  /**
   * Guard flag for getData: set while a load runs, cleared in its finally block.
   */
  private AtomicBoolean in_get_data = new AtomicBoolean(false);
  /**
   * Column indexes for the table, also used as attribute positions inside each returned data row.
   */
  public static final int ORDER_NUMBER      = 0;
  public static final int ENTITY_NAME       = 1;
  public static final int ASSIGNED_USER     = 2;
  public static final int SHIP_VIA          = 3;
  public static final int PICK_COUNT        = 4;
  public static final int OPEN_COUNT        = 5;
  public static final int PCT_COMPLETE      = 6;
  public static final int ENTRY_DATE        = 7;
  public static final int ENTRY_TIME        = 8;
  public static final int SHIP_DATE         = 9;
  public static final int STATUS            = 10;

  /**
   * Class name used as the logger name and passed to error dialogs to identify where a failure
   * came from.
   */
  private static final String CLASS_NAME = WarehouseInProcessStatusQueue.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
