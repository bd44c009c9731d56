/*
 * A Swing content pane that loads one shipping manifest and shows its stops and tickets in a
 * multi-view table. It lets the user edit header fields, table cells and the manifest's open,
 * closed and locked state. frameOpened either asks for a manifest through showSelectDialog or
 * calls getData. getData puts header values on screen through displayManifest, calls
 * JAVA.MANIFEST.GET.DATA and loads the rows together with per-row LINE.ERRORS and LINE.IDS data.
 * Header edits arrive in inputValueChanged(InputChangeEvent); cell edits arrive in
 * inputValueChanged(TableInputChangeEvent), which dispatches by model column to handlers that
 * change the shared manifest or ledger records and mostly end with getData(true). initContent must
 * run before getExternalMenus, which reads view_manager, and the menus must exist before
 * displayManifest sets their text.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.Manifest;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.warehouse.PackManifestStatus;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableFocusState;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.table.ViewManager;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class SOEManifestQueue
 * Creates a queue to display the stops and tickets on a manifest
 */

public class SOEManifestQueue extends ContentPane implements EditabilityVerifier, InputChangeListener, TableInputChangeListener, ListSelectionListener {

  /**
   * Last new and old ids seen by a header or ticket edit; selectTickets compares them and skips
   * adding a ticket when they are equal.
   */
  private String new_id;
  private String old_id;
  /**
   * Id of the manifest on screen; when it is null or empty, frameOpened opens the selection dialog
   * instead of loading.
   */
  private String manifest_id;

  /**
   * Holds the view number passed to the three-argument constructor.
   */
  private int default_view = -1;
  /**
   * Cleared only while getData restores the table focus state; consolidateInvLines builds
   * line-error prompts only while it is true.
   */
  private boolean displayMessages = true;

  private InputField manifest_id_field;
  private InputField ship_via_field;
  private InputField driver_field;
  private BranchInputField branch_field;
  private DateInput ship_date_field;
  private InputField start_time_field;
  private InputField first_delv_field;
  private NumberInput delv_interval_field;
  private DefaultViewManager view_manager;
  private ShippingQueueTable table;
  private ELabel manifest_id_label;
  private EMenuItem lock_manifest;
  private ECheckBoxMenuItem auto_schedule;
  /**
   * Values from attribute 1 of the PACKAGE.TYPES control record; positions 1 to 8 are the headers
   * of the eight package columns and the names used in postPackage's log comment.
   */
  private EDynArray package_types;

  /**
   * Level for SOE.MANIFEST.EDIT: -1 forces view-only in initLevel, and openManifest needs at least
   * 2.
   */
  private int sec_level;
  private Manifest manifest;

  // buttons
  private EButton update_button;

  // status bar
  private ELabel new_item_label;
  /**
   * View-only state fixed by initLevel; clear and openManifest restore it, and the selection
   * dialog receives it.
   */
  private boolean initial_view_only;

  private EMenuItem close_manifest;
  private EMenuItem release_pick_menu;
  /**
   * RGB integers indexed by stop number; setTableColor reads position n for stop n, and a stop
   * with no entry falls back to the table background.
   */
  private EDynArray color_data;
  /**
   * The table's own selection background, saved in createTable so valueChanged can restore it
   * after selecting a block row.
   */
  private Color bk_color;

  private ELabel status_label;
  private ELabel auto_load_label;

  /**
   * Copy of table_data in which each row keeps only the first subvalue at positions 2 and 3 and
   * passes the other positions through Tools.lower; view 3 shows it.
   */
  private EDynArray max_line_data = new EDynArray();
  /**
   * Rows exactly as JAVA.MANIFEST.GET.DATA returned them; every view except 3 shows these.
   */
  private EDynArray table_data = new EDynArray();
  /**
   * Read from the MNFST.LOCKED control record; when true, rows of a locked manifest cannot be
   * deleted.
   */
  private boolean no_edit;

  /**
   * Kept between openings of SelectManifestTickets so the print status chosen in one dialog is
   * preset in the next.
   */
  private String stored_print_status; // for SelectManifestTickets

  /**
   * Model column indexes; the views, the DIFF calculation and the cell-edit dispatch compare
   * against these numbers, so edit events must carry model indexes.
   */
  private final int STOP = 0;
  private final int TICKET = 1;
  private final int NAME = 2;
  private final int DEL_TIME = 3;
  private final int PKG_POS1 = 4;
  private final int PKG_POS2 = 5;
  private final int PKG_POS3 = 6;
  private final int PKG_POS4 = 7;
  private final int EXPECTED = 8;
  private final int DIFF = 9;
  private final int ACTUAL_TM = 10;
  private final int DOLLARS = 11;
  private final int LOAD = 12;
  private final int WEIGHT = 13;
  private final int STAGE_LOC = 14;
  private final int HOLD_PICK = 15;
  private final int CONSOLIDATE = 16;
  private final int STOP_STATUS = 17;
  private final int EARL_TM = 18;
  private final int LAST_TM = 19;
  private final int PKG_POS5 = 20;
  private final int PKG_POS6 = 21;
  private final int PKG_POS7 = 22;
  private final int PKG_POS8 = 23;

  private static final String CLASS_NAME = SOEManifestQueue.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * Manifest table that refreshes the DIFF column on view change and routes row deletes through
   * the pane's rules.
   */
  public class ShippingQueueTable extends EclipseTable {

    private static final long serialVersionUID = -1214660468279242112L;

    public ShippingQueueTable(ViewManager view_manager, boolean new_del_ok, boolean sortable, boolean show_total_row) {
      super(view_manager, new_del_ok, sortable, show_total_row);
    }

    /**
     * For views 1 and 3, DIFF is the gap between delivery and expected time; for view 2, between
     * delivery and actual time; for view 5, between expected and actual time. Other views leave
     * DIFF as it is.
     */
    public void viewChanged(TableViewChangeEvent e) {
      int view = e.getNewView();
      // The last row is left out of every loop; the table is constructed with its show_total_row
      // flag set.
      int row_count = getRowCount() - 1;
      if (view == 1 || view == 3) {
        for (int i = 0; i < row_count; i++) {
          if (!getIDValueAt(i, EXPECTED).isEmpty()) {
            int exp = Tools.uniInt(getIDValueAt(i, EXPECTED));
            int del_time = Tools.uniInt(getIDValueAt(i, DEL_TIME));

            // For example, a delivery time of 36000 and an expected time of 37800 give
            // calcTimeDiff 1800 seconds, which is 30 minutes.
            setValueAtAbsolute("" + SOEManifestQueue.this.calcTimeDiff(del_time, exp), i, DIFF, false);
          }
          else
            setValueAtAbsolute("", i, DIFF, false);
        }
      }
      else if (view == 2) {
        // Rows without an actual time get an empty DIFF rather than a gap measured from zero.
        for (int i = 0; i < row_count; i++) {
          if (!getIDValueAt(i, ACTUAL_TM).isEmpty()) {
            int del_time = Tools.uniInt(getIDValueAt(i, DEL_TIME));
            int act_time = Tools.uniInt(getIDValueAt(i, ACTUAL_TM));

            setValueAtAbsolute("" + SOEManifestQueue.this.calcTimeDiff(del_time, act_time), i, DIFF, false);
          }
          else
            setValueAtAbsolute("", i, DIFF, false);
        }
      }
      else if (view == 5) {
        // Both the expected and the actual time must be present; otherwise DIFF is blanked.
        for (int i = 0; i < row_count; i++) {
          if (!getIDValueAt(i, ACTUAL_TM).isEmpty() && !getIDValueAt(i, EXPECTED).isEmpty()) {
            int exp = Tools.uniInt(getIDValueAt(i, EXPECTED));
            int act_time = Tools.uniInt(getIDValueAt(i, ACTUAL_TM));

            setValueAtAbsolute("" + SOEManifestQueue.this.calcTimeDiff(exp, act_time), i, DIFF, false);
          }
          else
            setValueAtAbsolute("", i, DIFF, false);
        }
      }
    }

    /**
     * The single-argument delete never moves the ticket.
     */
    @Override
    public void deleteRow(int row) {
      deleteRow(row, false);
    }

    /**
     * Method deleteRow.
     *
     * @param row
     * @param move_ticket
     */
    @Override
    public void deleteRow(int row, boolean move_ticket) {
      // In view-only mode the call does nothing, so no row is removed.
      if (SOEManifestQueue.this.isViewOnly())
        return;
      // The control-record flag and the manifest lock must both hold to refuse the delete.
      if (no_edit && manifest.isLocked()) {
        SOEManifestQueue.this.showMessage("Manifest is Locked from Changes. Do Not Delete Ticket");
        return;
      }
      // A row with no ticket exists only in the table, so it is removed locally with no server
      // call.
      if (getIDValueAt(row, TICKET).equals("")) {
        super.deleteRow(row, move_ticket);
        return;
      }

      // A LINE.IDS entry has the form stop~ticket; its first field is a stop position or a marker
      // such as NEW or MSC.
      EDynArray line_id = getAdditionalData("LINE.IDS", row);
      if (line_id == null)
        line_id = new EDynArray();

      String stp = Tools.field(line_id, "~", 1);

      // Rows with an empty or MSC stop field are never deleted.
      if (stp.equals("") || stp.equals("MSC")) {
        return;
      }
      // A NEW line is only removed from the table and is not passed to deleteLine.
      if (stp.equals("NEW")) {
        super.deleteRow(row, move_ticket);
        return;
      }

      // Real ticket lines go to deleteLine, which removes them on the server and reloads the
      // manifest.
      SOEManifestQueue.this.deleteLine(row, move_ticket);
    }
  }

  /**
   * SOEManifestQueue constructor comment.
   */
  public SOEManifestQueue() {
    // No manifest id, editable, view 0; frameOpened will then show the selection dialog.
    this("", false, 0);
  }

  /**
   * Method SOEManifestQueue.
   *
   * @param manifest_id
   * @param view_only
   * @param view
   */
  public SOEManifestQueue(String manifest_id, boolean view_only, int view) {
    // Only stores state; widgets and data are created later in initContent and frameOpened.
    this.manifest_id = manifest_id;
    this.view_only = view_only;
    default_view = view;
    initial_view_only = view_only;
  }

  /**
   * Method createFields.
   * @return JPanel
   */
  private JPanel createFields() {
    // Builds three rows of label and field pairs. This pane listens to every header field except
    // the manifest id, which is only set from code.
    manifest_id_field = new InputField("Manifest Id", new Validation("manifest_id_field", "MCU"), -1, true);
    manifest_id_field.setPreferredWidth(10);

    ship_via_field = new InputField("Ship Via", new Validation("SHIP.VIAS", "MCU"), -1, true);
    ship_via_field.addInputChangeListener(this);
    ship_via_field.setPreferredWidth(10);

    ship_date_field = new DateInput("Ship Date");
    ship_date_field.addInputChangeListener(this);

    branch_field = new BranchInputField("Branch", 10, 22, false, false);
    branch_field.addInputChangeListener(this);

    driver_field = new InputField("Driver", new Validation("INITIALS", "MCU"), -1, true);
    driver_field.addInputChangeListener(this);
    // Fields registered as view-only components are enabled or disabled by setViewOnly; ship via,
    // ship date and branch are switched with explicit setEditable calls instead.
    addViewOnlyComponent(driver_field);

    start_time_field = new InputField("Start Time", new TimeValidation(), -1, false);
    start_time_field.addInputChangeListener(this);
    addViewOnlyComponent(start_time_field);

    first_delv_field = new InputField("First Delivery", new TimeValidation(), -1, false);
    first_delv_field.addInputChangeListener(this);
    addViewOnlyComponent(first_delv_field);

    delv_interval_field = new NumberInput("Delivery Interval");
    delv_interval_field.setIntegerPlaces(3);
    delv_interval_field.addInputChangeListener(this);
    addViewOnlyComponent(delv_interval_field);

    ship_date_field.setPreferredWidth(10);

    // Label cells get weight 0 and field cells weight 1.0, so extra width goes to the fields;
    // gridx is reset at the start of each row.
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();

    gc.gridx = 0;
    gc.gridy = 0;

    gc.weightx = 0;
    p.add(new JLabel("Manifest #"), gc);
    gc.gridx += 1;

    gc.weightx = 1.0;
    p.add(manifest_id_field, gc);

    gc.gridx += 1;
    gc.weightx = 0;
    p.add(new JLabel("Ship Via"), gc);
    gc.gridx += 1;

    gc.weightx = 1.0;
    p.add(ship_via_field, gc);

    gc.gridx += 1;
    gc.weightx = 0;
    p.add(new JLabel("Ship Date"), gc);
    gc.gridx += 1;

    gc.weightx = 1.0;
    p.add(ship_date_field, gc);

    gc.gridx = 0;
    gc.weightx = 0;
    gc.gridy += 1;
    p.add(new JLabel("Ship Branch"), gc);
    gc.gridx += 1;

    gc.weightx = 1.0;
    p.add(branch_field, gc);
    gc.gridx += 1;

    gc.weightx = 0;
    p.add(new JLabel("Driver"), gc);
    gc.gridx += 1;

    gc.weightx = 1.0;
    p.add(driver_field, gc);

    gc.gridx += 1;
    gc.weightx = 0;
    p.add(new JLabel("Start Time"), gc);
    gc.gridx += 1;

    gc.weightx = 1.0;
    p.add(start_time_field, gc);

    gc.gridx = 0;
    gc.weightx = 0;
    gc.gridy += 1;
    p.add(new JLabel("First Delivery"), gc);
    gc.gridx += 1;

    gc.weightx = 1.0;
    p.add(first_delv_field, gc);

    gc.gridx += 1;
    gc.weightx = 0;
    p.add(new JLabel("Delivery Interval"), gc);
    gc.gridx += 1;

    gc.weightx = 1.0;
    p.add(delv_interval_field, gc);

    // The Update button takes the two cells after Delivery Interval on the third row, centred,
    // without stretching.
    gc.gridwidth = 2;
    gc.anchor = GridBagConstraints.CENTER;
    gc.weightx = 0;
    gc.fill = GridBagConstraints.NONE;
    gc.gridx += 1;

    update_button = new EButton("update_button", "Update", 'P', this);
    // Stays disabled until a header edit in inputValueChanged; displayManifest and clear disable
    // it again.
    update_button.setEnabled(false);
    addViewOnlyComponent(update_button);
    p.add(update_button, gc);

    p.setBorder(BorderFactory.createTitledBorder(""));
    return p;
  }

  /**
   * Method hasExternalMenus.
   * @return boolean
   */
  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  /**
   * Method getExternalMenus.
   * @return Component[]
   */
  @Override
  public Component[] getExternalMenus() {
    // Builds the File, Edit, Options and View menus. Each item's command string is handled in
    // actionPerformed.
    EMenu[] menus = new EMenu[4];

    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addItem("New", KeyEvent.VK_N, 0, this, true, false);
    menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, false, true);
    menus[0].addSeparator();
    menus[0].addItem("Print", KeyEvent.VK_P, 0, this, false, true);
    menus[0].addSeparator();
    menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
    menus[0].addSeparator();
    menus[0].addItem("Pack Manifest Status", KeyEvent.VK_A, KeyEvent.VK_A, this, false, true);
    menus[0].addItem("Change Log", KeyEvent.VK_G, KeyEvent.VK_G, this, false, true);
    // Kept in a field so displayManifest can swap its text and command between Close and Open
    // Manifest.
    close_manifest = menus[0].addItem("Close Manifest", KeyEvent.VK_L, KeyEvent.VK_L, this, false, true);
    // Kept so displayManifest and lock_unlock can switch it between Lock and Unlock;
    // actionPerformed dispatches on whichever command it currently carries.
    lock_manifest = menus[0].addItem("Lock Manifest", KeyEvent.VK_K, KeyEvent.VK_K, this, true, true);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1] = new EMenu("Edit", 'E', this, this);
    menus[1].addItem("Block Out Time", KeyEvent.VK_B, KeyEvent.VK_B, this, false, true);
    menus[1].addItem("Edit Comments", KeyEvent.VK_C, 0, this, false, true);
    menus[1].addItem("Select Tickets", KeyEvent.VK_S, 0, this, true, true);
    menus[1].addSeparator();
    // Stored so getData can enable it only when manifest field 35 is true and the manifest is not
    // view-only.
    release_pick_menu = menus[1].addItem("Release Pick", KeyEvent.VK_R, 0, true, true);
    menus[1].addSeparator();
    menus[1].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, this, false, true);
    menus[1].addItem("Consolidate Invoice Gens", KeyEvent.VK_T, KeyEvent.VK_T, false, false);
    menus[1].addSeparator();
    // Starts checked, but displayManifest overwrites it with the manifest's own auto-schedule
    // setting.
    auto_schedule = menus[1].addCheckBoxItem("Auto Schedule", "Auto Schedule", KeyEvent.VK_A, 0, this, true, false);
    auto_schedule.setSelected(true);

    menus[2] = new EMenu("Options", 'O', this, this);
    menus[2].addItem("Row Color Maintenance", KeyEvent.VK_R, 0, this);

    // view_manager is created in createTable, so this menu can only be built after initContent.
    EMenu view_menu = (EMenu) view_manager.getViewMenu("Change View");
    view_menu.setMnemonic('V');
    menus[3] = view_menu;

    return menus;
  }

  /**
   * Method initContent.
   */
  @Override
  public void initContent() {
    // init

    initLevel();

    // table

    createTable();

    // add to container

    setLayout(new BorderLayout());
    // createFields runs before createStatusBar because both the table and the header widgets must
    // exist when displayManifest fills them.
    add(createFields(), BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);

    // A missing MNFST.LOCKED record is replaced by an empty array before its first value becomes
    // no_edit.
    EDynArray tst = Tools.readControlRecord("MNFST.LOCKED");
    if (tst == null)
      tst = new EDynArray();
    no_edit = tst.toBoolean(1);
  }

  /**
   * Method getTitle.
   * @return String
   */
  @Override
  public String getTitle() {
    return "Shipping Manifest Queue";
  }

  /**
   * Method createTable.
   */
  private void createTable() {
    // Defines 24 columns at the constant indexes and eight views over them. The package headers
    // come from package_types, so initLevel must run first; totalled columns are summed in the
    // table's total row.
    EclipseTableColumn[] cols = null;

    cols = new EclipseTableColumn[24];
    cols[STOP] = TableColumnFactory.createNumberColumn("Stop", 0, 0, true, true, false, false, 4);
    cols[STOP].setCellRenderer(new EclipseDisplayRenderer());
    cols[TICKET] = TableColumnFactory.createInputTableColumn("Ticket No.", new Validation("", "MCU"), -1, true, true, true, 12);
    cols[NAME] = TableColumnFactory.createReadOnlyColumn("Customer Name/Address", true, 25);
    cols[DEL_TIME] = TableColumnFactory.createInputTableColumn("Delivery Time", new TimeValidation(), -1, true, true, true, 12);
    cols[PKG_POS1] = TableColumnFactory.createNumberColumn(package_types.toString(1, 1), 0, 0, true, true, false, false, 5);
    cols[PKG_POS1].setIsTotaled(true);
    cols[PKG_POS2] = TableColumnFactory.createNumberColumn(package_types.toString(1, 2), 0, 0, true, true, false, false, 5);
    cols[PKG_POS2].setIsTotaled(true);
    cols[PKG_POS3] = TableColumnFactory.createNumberColumn(package_types.toString(1, 3), 0, 0, true, true, false, false, 5);
    cols[PKG_POS3].setIsTotaled(true);
    cols[PKG_POS4] = TableColumnFactory.createNumberColumn(package_types.toString(1, 4), 0, 0, true, true, false, false, 5);
    cols[PKG_POS4].setIsTotaled(true);
    cols[EXPECTED] = TableColumnFactory.createReadOnlyColumn("Expected", false, 6);
    cols[DIFF] = TableColumnFactory.createReadOnlyColumn("Diff.(Minutes)", false, 6);
    cols[ACTUAL_TM] = TableColumnFactory.createInputTableColumn("Actual Time", new TimeValidation(), -1, true, false, true, 7);
    cols[DOLLARS] = TableColumnFactory.createReadOnlyColumn("Dollars", false, 6);
    cols[DOLLARS].setIsTotaled(true);
    cols[LOAD] = TableColumnFactory.createReadOnlyColumn("Load", false, 4);
    cols[LOAD].setIsTotaled(true);
    cols[WEIGHT] = TableColumnFactory.createReadOnlyColumn("Weight", false, 4);
    cols[WEIGHT].setIsTotaled(true);
    // Stage location takes free text up to 15 characters, with no validation.
    cols[STAGE_LOC] = TableColumnFactory.createInputTableColumn("Stage Location", null, 15, true, false, true, 25);
    cols[HOLD_PICK] = TableColumnFactory.createCheckBoxColumn("HoldPick", false, 10);
    cols[CONSOLIDATE] = TableColumnFactory.createCheckBoxColumn("Consolidate");
    cols[STOP_STATUS] = TableColumnFactory.createReadOnlyColumn("Stop Status", false, 4);
    cols[EARL_TM] = TableColumnFactory.createInputTableColumn("Earliest Time", new TimeValidation(), -1, true, false, false, 7);
    cols[LAST_TM] = TableColumnFactory.createInputTableColumn("Lastest Time", new TimeValidation(), -1, true, false, false, 7);
    cols[PKG_POS5] = TableColumnFactory.createNumberColumn(package_types.toString(1, 5), 0, 0, true, true, false, false, 5);
    cols[PKG_POS5].setIsTotaled(true);
    cols[PKG_POS6] = TableColumnFactory.createNumberColumn(package_types.toString(1, 6), 0, 0, true, true, false, false, 5);
    cols[PKG_POS6].setIsTotaled(true);
    cols[PKG_POS7] = TableColumnFactory.createNumberColumn(package_types.toString(1, 7), 0, 0, true, true, false, false, 5);
    cols[PKG_POS7].setIsTotaled(true);
    cols[PKG_POS8] = TableColumnFactory.createNumberColumn(package_types.toString(1, 8), 0, 0, true, true, false, false, 5);
    cols[PKG_POS8].setIsTotaled(true);
    TableView[] views = null;

    // View numbers are array positions; viewChanged uses 1, 2, 3 and 5, and the view listener and
    // getData treat 3 specially.
    views = new TableView[8];
    views[0] = new TableView("Shipping Packages", new int[] {STOP_STATUS, STOP, TICKET, NAME, DEL_TIME, PKG_POS1, PKG_POS2, PKG_POS3, PKG_POS4, CONSOLIDATE});
    views[1] = new TableView("Expected Time", new int[] {STOP, TICKET, NAME, DEL_TIME, EXPECTED, DIFF, CONSOLIDATE, STOP_STATUS});
    views[2] = new TableView("Actual Time", new int[] {STOP, TICKET, NAME, DEL_TIME, ACTUAL_TM, DIFF, CONSOLIDATE, STOP_STATUS});
    // Same columns as view 1; it differs only in showing max_line_data instead of table_data.
    views[3] = new TableView("Expected Time - Display Max Line", new int[] {STOP, TICKET, NAME, DEL_TIME, EXPECTED, DIFF, CONSOLIDATE, STOP_STATUS});
    views[4] = new TableView("Dollars, Load Factor and Weight", new int[] {STOP, TICKET, NAME, DEL_TIME, DOLLARS, LOAD, WEIGHT, CONSOLIDATE});
    views[5] = new TableView("Actual Time/Expected Time", new int[] {STOP, TICKET, NAME, EXPECTED, ACTUAL_TM, DIFF, CONSOLIDATE, STOP_STATUS});
    views[6] = new TableView("Stage Location/Hold Pick", new int[] {STOP, TICKET, NAME, EXPECTED, STAGE_LOC, HOLD_PICK, CONSOLIDATE, STOP_STATUS});
    views[7] = new TableView("Shipping Packages Extended", new int[] {STOP_STATUS, STOP, TICKET, NAME, DEL_TIME, PKG_POS1, PKG_POS2, PKG_POS3,
      PKG_POS4, PKG_POS5, PKG_POS6, PKG_POS7, PKG_POS8, CONSOLIDATE});

    view_manager = new DefaultViewManager(cols, views, this);
    // On every view change, swaps in max_line_data for view 3 or table_data for any other view,
    // then recomputes DIFF. The listener reads the table field when it fires, and that field is
    // assigned just below.
    view_manager.addTableViewChangeListener(new TableViewChangeListener() {

      @Override
      public void tableViewChanged(TableViewChangeEvent e) {
        TableViewChangeEvent event = e;
        boolean restoreScreenSettings = false;
        // handle max_line_display
        if (event.getNewView() == 3)
          table.setData(max_line_data, restoreScreenSettings, null, null);
        else
          table.setData(table_data, restoreScreenSettings, null, null);
        table.viewChanged(event);
      }
    });

    // table

    table = new ShippingQueueTable(view_manager, true, false, true);
    // This pane receives cell edits through inputValueChanged(TableInputChangeEvent) and decides
    // editability through verifyEditability.
    table.addTableInputChangeListener(this);
    table.setEditabilityVerifier(this);
    addViewOnlyComponent(table);
    addIDOnlyComponent(table);
    // Single selection, so getSelectedRow always names the one row that the menu actions work on.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);
    // Saved before valueChanged ever changes the selection background.
    bk_color = table.getSelectionBackground();
    // Popup items send the same commands as the menu items, so actionPerformed handles both.
    table.addPopupItem("Edit Order", this, true);
    table.addPopupItem("Consolidate Invoice Gens", this, true, false);
    table.addPopupItem("Edit Comments", this, false);

    table.setHelpID("manifestTable");
  }

  /**
   * method to track if a different stop is selected in
   * table and change background color to current color
   */

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Skips intermediate selection events and the cleared state; only a final selected row changes
    // the color.
    if (e.getValueIsAdjusting())
      return;
    int row = table.getSelectedRow();
    if (row < 0)
      return;
    // Selected block rows use the grid color, the same color setTableColor gives them, so
    // selecting them shows no highlight.
    if (table.getIDValueAt(row, STOP).equalsIgnoreCase("BLK")) {
      table.setSelectionBackground(table.getGridColor());
    }
    else {
      table.setSelectionBackground(bk_color);
    }
  }

  /**
   * Method createStatusBar.
   * @return Component
   */
  private Component createStatusBar() {
    // Status bar weights 0.2, 0.15, 0.25, 0.15, 0.15 and 0.1 add up to 1.0; displayManifest fills
    // the labels.
    EclipseStatusBar bar = new EclipseStatusBar();

    manifest_id_label = new ELabel("manifest_lbl");
    new_item_label = new ELabel("newItem_lbl");
    status_label = new ELabel("status_lbl");
    auto_load_label = new ELabel("autoLoad_lbl");
    new_item_label.setForeground(Color.red);

    // new_item_label is red and reads "New Item" for a freshly created manifest; the close checks
    // test whether it is empty.
    bar.add("Manifest ID : ", manifest_id_label, .2);
    bar.add("Status : ", status_label, .15);
    bar.add("Auto Load Status : ", auto_load_label, .25);
    bar.add("", getViewOnlyLabel(), .15);
    bar.add("", new_item_label, .15);
    bar.add("", table.getLineInfoComponent(), .1);

    return bar;
  }

  /**
   * method frameOpened. loads data for frame
   */

  @Override
  public void frameOpened(EclipseFrameEvent e) {
    // Without an id, the user picks or creates a manifest; otherwise the given manifest is loaded
    // directly.
    if ((manifest_id == null) || (manifest_id.equals(""))) {
      showSelectDialog(false);
    }
    else {
      getData();
      // The second group of calls overrides the first, so ship date, ship via and branch end up
      // not editable on this path.
      ship_date_field.setEditable(!view_only);
      ship_via_field.setEditable(!view_only);
      branch_field.setEditable(!view_only);

      ship_date_field.setEditable(false);
      ship_via_field.setEditable(false);
      branch_field.setEditable(false);

      // The id field is display-only from here on; only the selection dialog chooses a different
      // manifest.
      manifest_id_field.setValue(manifest_id);
      manifest_id_field.setEditable(false);

    }
  }

  /**
   * Method showSelectDialog.
   * @param is_new
   */
  protected void showSelectDialog(boolean is_new) {

    // display select dialog
    SelectManifestID select = new SelectManifestID(is_new, initial_view_only);
    // An empty result closes the pane. Otherwise the chosen manifest object is taken from the
    // dialog, so getData does not build a new one.
    String op = EclipseWindowController.showDialog(this, select, true);
    if (op.equals(""))
      closeWindow(false);
    else {
      manifest_id = select.getManifestID();
      // For an existing manifest only the ship date stays editable; ship via and branch are fixed.
      if (!select.isNewItem()) {
        ship_date_field.setEditable(true);
        ship_via_field.setEditable(false);
        branch_field.setEditable(false);
      }
      else {
        if (!view_only) {
          ship_date_field.setEditable(true);
          ship_via_field.setEditable(true);
          branch_field.setEditable(true);
        }
        // A new manifest unlocks all three fields unless view-only, and places the cursor on the
        // ticket cell of row 0 so the first ticket can be typed.
        new_item_label.setText("New Item");
        int ticketCol = table.convertColumnIndexToView(TICKET);
        if (ticketCol >= 0)
          table.selectCellAt(0, ticketCol);
      }
      manifest_id_field.setValue(manifest_id);
      manifest_id_field.setEditable(false);
      manifest = select.getManifest();
      getData();
    }
  }

  /**
   * Method getData.
   */
  public void getData() {
    getData(false);
  }

  /**
   * Method getData.
   * @param update_first
   */
  protected void getData(boolean update_first) {
    // Captures focus, selection and row count so they can be restored after the rows are replaced.
    TableFocusState focusState = table.getFocusState(); // get current table focus state
    int oldRow = table.getSelectedRow();
    int oldRowCount = table.getRowCount();

    // With update_first, pending in-memory changes go through manifest.update(false, false, false)
    // before reloading; cell handlers call getData(true) for this reason.
    if ((update_first) && (manifest != null)) {
      manifest.update(false, false, false);
    }
    // The manifest is null at first load, after clear and after a successful close, so a fresh
    // Manifest is built from manifest_id.
    if (manifest == null) {
      manifest = new Manifest(manifest_id, isViewOnly());
    }

    displayManifest();

    // A locked-by message is only shown; loading continues.
    if (!manifest.getLocked_by_message().equals(""))
      EclipseOptionPane.showErrorMessage("locked_by_msg", this, manifest.getLocked_by_message());

    // Any manifest message is shown. Only "This manifest is closed" lets loading go on, so closed
    // manifests still show their rows; any other message stops before the subroutine call.
    if (!manifest.getMessage().equals("")) {
      EclipseOptionPane.showErrorMessage("closed_error", this, manifest.getMessage());
      if (!manifest.getMessage().equalsIgnoreCase("This manifest is closed")) {
        return;
      }
    }

    // Arguments 5 and 4 carry the id and record in; arguments 6, 2 and 0 carry back rows, line
    // errors and line ids.
    EclipseSubroutine sub = new EclipseSubroutine("JAVA.MANIFEST.GET.DATA", 7, manifest.getSessionID());

    sub.setArg(5, manifest_id);
    sub.setArg(4, manifest.getRec());

    try {
      sub.call();
      EDynArray data = new EDynArray(sub.getArg(6));
      EDynArray line_errs = new EDynArray(sub.getArg(2));
      EDynArray line_ids = new EDynArray(sub.getArg(0));

      /*
       * Need to create data to display in max-line view
       * with no split columns
       */

      table_data.setValue(data);

      // Rebuilds max_line_data from scratch: each row's positions 2 and 3 keep their first
      // subvalue, and every other position is passed through Tools.lower.
      int ct = data.dcount();
      max_line_data.setValue("");
      for (int x = 1; x <= ct; x++) {
        EDynArray row_data = data.raise(x, 1);
        int vct = row_data.dcount();
        for (int y = 1; y <= vct; y++) {
          if (y == 2 || y == 3) {
            max_line_data.set(x, y, row_data.get(y, 1, 1));
          }
          else
            max_line_data.set(x, y, Tools.lower(row_data.get(y)));
        }
      }

      // The two keys attach per-row arrays that the handlers later read with getAdditionalData,
      // such as LINE.IDS entries like stop~ticket.
      Object[] keys = {"LINE.ERRORS", "LINE.IDS"};
      Object[] addl = {line_errs, line_ids};
      // The rows loaded match the current view, the same choice the view listener makes.
      if (view_manager.getView() != 3)
        table.setData(data, true, keys, addl);
      else
        table.setData(max_line_data, true, keys, addl);

      // Row colors are reapplied because setData replaced all rows.
      setTableColor();

      // Release Pick is enabled only for an editable manifest whose field 35 is true.
      if (manifest != null && (manifest.getField(35).toBoolean()) && !manifest.isViewOnly())
        release_pick_menu.setEnabled(true);
      else
        release_pick_menu.setEnabled(false);
    }
    catch (Exception e) {
      // A failed call leaves the previous rows in place and reports through the error dialog and
      // the log.
      String msg = "Unable to read manifest data.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
    finally {
      // displayMessages is off while focus is restored, so consolidateInvLines skips its
      // line-error prompts during that time.
      displayMessages = false;
      table.setFocusState(focusState); // restore the table focus state
      displayMessages = true;
      int newRow = table.getSelectedRow();
      int newRowCount = table.getRowCount();
      // The sum is 0 when both rows are 0, or when one is -1 and the other 1. With the count going
      // from 1 to 2, the cursor moves to the ticket cell of row 1 after the first ticket is added.
      if (oldRow + newRow == 0 && oldRowCount == 1 && newRowCount == 2) {
        int col = table.convertColumnIndexToView(TICKET);
        if (col >= 0)
          table.selectCellAt(1, col);
      }
    }
  }

  /**
   * method handling all menu item and button events
   */

  @Override
  public void actionPerformed(ActionEvent e) {
    // Open, Close, Lock and Unlock arrive as whatever command their menu item currently carries.
    String cmd = e.getActionCommand();

    if (cmd.equals("Exit"))
      closeWindow();
    else if (cmd.equals("Update")) {
      // Update recalculates delivery times and reloads without saving first.
      manifest.recalcTime();
      getData();
    }
    else if (cmd.equals("Next Item"))
      nextItem();
    else if (cmd.equals("New"))
      newItem();
    else if (cmd.equals("Save")) {
      // Save commits without releasing the lock or deleting.
      update(false, false);
    }
    else if (cmd.equals("Row Color Maintenance")) {
      // New colors replace color_data for this pane and are reapplied immediately.
      ManifestRowColorMaint blah = new ManifestRowColorMaint();
      String op = EclipseWindowController.showDialog(this, blah, true);
      if (op.equals("OK")) {
        color_data = blah.getData();
        setTableColor();
      }
    }
    else if (cmd.equals("Select Tickets"))
      selectTickets();
    else if (cmd.equals("Block Out Time")) {
      // A confirmed block-out changes the schedule, so times are recalculated before reloading.
      String ret_val = EclipseWindowController.showDialog(this, new SOEManifestBlock(manifest), true);
      if (ret_val.equals("OK")) {
        manifest.recalcTime();
        getData();
      }
    }
    else if (cmd.equals("Edit Comments"))
      editComments();
    else if (cmd.equals("Edit Order"))
      editOrder();
    else if (cmd.equals("Consolidate Invoice Gens"))
      consolidateInvLines();
    else if (cmd.equals("Pack Manifest Status"))
      viewPackStatus();
    else if (cmd.equals("Change Log"))
      viewLog();
    else if (cmd.equals("Open Manifest"))
      openManifest();
    else if (cmd.equals("Close Manifest"))
      closeManifest();
    else if (cmd.equals("Print"))
      EclipseWindowController.showDialog(this, new SOEManifestPrint(manifest), true);
    else if (cmd.equals("Lock Manifest"))
      lock_unlock(true);
    else if (cmd.equals("Unlock Manifest"))
      lock_unlock(false);
    else if (cmd.equals("Release Pick"))
      releasePick();
    else if (cmd.equals("Auto Schedule"))
      manifest.setAutoScheduleOn(auto_schedule.isSelected());
  }

  /**
   * Method releasePick.
   */
  protected void releasePick() {
    // Releases picks for all stops or only the selected stop through JAVA.MANIFEST.REL.PICKS.
    String stop = "", msg, sel_val = "N";
    int opt, row;

    // Field 17 is the flag lock_unlock sets to "1", so picks are released only on a manifest
    // locked through Lock Manifest.
    if (!manifest.getField(17).toBoolean()) {
      msg = "Manifest must be locked before picks can be released.";
      EclipseOptionPane.showErrorMessage("lock_pick_err", this, msg);
      return;
    }

    // With no selected row the stop stays empty, and only All Stops or None is offered.
    row = table.getSelectedRow();
    if (row >= 0)
      stop = table.getIDValueAt(row, STOP);
    msg = "Do you want to release All Stops or None?";
    if (!stop.equals(""))
      msg = "Do you want to release All Stops, Only Stop " + stop + " or None?";
    // In this dialog any answer except the first becomes N.
    if (stop.equals("")) {
      opt = EclipseOptionPane.showOptionDialog("stop_select", this, msg, "Release Picks", EclipseOptionPane.QUESTION_MESSAGE, new String[] {"All Stops", "None"},
        new char[] {'A', 'N'}, 0);
      if (opt == 0)
        sel_val = "A";
      else
        sel_val = "N";
    }
    else {
      // Here "Only Stop" is the default answer; results 0 and 1 map to A and O, and any other
      // result to N.
      opt =
        EclipseOptionPane.showOptionDialog("stop_select2", this, msg, "Release Picks", EclipseOptionPane.QUESTION_MESSAGE, new String[] {"All Stops", "Only Stop "
          + stop, "None"}, new char[] {'A', 'O', 'N'}, 1);
      if (opt == 0)
        sel_val = "A";
      else if (opt == 1)
        sel_val = "O";
      else
        sel_val = "N";
    }

    if (sel_val.equals("N"))
      return;
    // A non-numeric stop, such as BLK on a block row, cannot be released alone, so nothing is
    // sent.
    if (sel_val.equals("O") && !Tools.isNumeric(stop))
      return;

    // Arguments 0 to 5 are branch, ship via, manifest id, record, stop and A or O.
    EclipseSubroutine sub = new EclipseSubroutine("JAVA.MANIFEST.REL.PICKS", 6, manifest.getSessionID());
    sub.setArg(0, branch_field.getID());
    sub.setArg(1, ship_via_field.getID());
    sub.setArg(2, manifest.getID());
    sub.setArg(3, manifest.getRec());
    sub.setArg(4, stop);
    sub.setArg(5, sel_val);

    try {
      sub.call();
      // The subroutine returns the changed manifest record in argument 3; it is installed and
      // redisplayed without saving the older in-memory copy.
      EDynArray mnfst = new EDynArray(sub.getArg(3));
      manifest.setRec(mnfst);
      getData(false);
    }
    catch (Exception e) {
      String errMsg = "Unable to release picks.";
      String addlInfo = ErrorLogDialog.showDialog(this, errMsg, CLASS_NAME, e);
      LOGGER.error(errMsg, e, addlInfo);
    }
  }

  /**
   * Method setTableColor.
   */
  private void setTableColor() {
    // The local bk_color hides the field and is the table's normal background, not the saved
    // selection color.
    Color bk_color = table.getBackground();
    Color block_color = table.getGridColor();
    int stop;
    String color;

    // Block rows take the grid color. Stop n takes color_data position n when n > 0 and an entry
    // exists; all other rows take the background.
    for (int i = 0; i < table.getRowCount(); i++) {
      if (table.getIDValueAt(i, STOP).equals("BLK"))
        table.setRowColor(i, block_color);
      else {
        // With the default colors from initLevel, stop 1 gets lightGray (192,192,192), and stop 2
        // gets that RGB minus 100, which is (192,192,92).
        stop = Tools.uniInt(table.getIDValueAt(i, STOP));
        color = color_data.toString(1, stop);
        if ((stop > 0) && !color.equals(""))
          table.setRowColor(i, new Color(Tools.uniInt(color)));
        else
          table.setRowColor(i, bk_color);
      }
    }
  }

  /**
   * Method viewPackStatus.
   */
  protected void viewPackStatus() {
    // Shows the pack status for this manifest, ship via and branch in a dialog.
    PackManifestStatus disp = new PackManifestStatus(manifest.getID(), manifest, ship_via_field.getID(), branch_field.getID());
    EclipseWindowController.showDialog(this, disp, true, true);
  }

  /**
   * Method viewLog.
   */
  protected void viewLog() {

    // Shows the MANIFESTS change log entries for this manifest id.
    MaintenanceLog log = new MaintenanceLog("MANIFESTS", manifest.getID(), "Manifest # " + manifest.getID());
    EclipseWindowController.showDialog(this, log, true);
  }

  /**
   * method inputValueChanged. Handles the value change for all edit fields
   * @param e
   */

  @Override
  public void inputValueChanged(InputChangeEvent e) {
    // Records the ids in the shared fields and copies the new value into the manifest attribute
    // that displayManifest reads: driver 8, ship via 1, ship date 2, branch 3, start 4, first
    // delivery 5, interval 6. Nothing is saved here.
    new_id = e.getNewID();
    old_id = e.getOldID();
    String old_disp = e.getOldDisplayString();

    if (e.getSource().equals(driver_field))
      manifest.setField(8, new_id);
    else if (e.getSource().equals(ship_via_field))
      manifest.setField(1, new_id);
    else if (e.getSource().equals(ship_date_field))
      manifest.setField(2, new_id);
    else if (e.getSource().equals(branch_field)) {
      // After a branch change, an existing ship via is checked against attribute 18 of the
      // branch's TERRITORY record; if it is not found, the user is warned and ship via is cleared.
      manifest.setField(3, new_id);
      if (!ship_via_field.getID().equals("")) {
        String brNo = branch_field.getID().toString();
        EDynArray validVias = Tools.readRecord("TERRITORY", brNo, 18);
        int svPos = Tools.locate(ship_via_field.getID().toString(), validVias, 1, 0);
        if (svPos < 0) {
          String svMsg = "WARNING: Ship Via " + ship_via_field.getID() + " is not valid for this branch.";
          EclipseOptionPane.showErrorMessage("inputValueChanged2", this, svMsg);
          ship_via_field.setValue("");
          ship_via_field.requestFocus();
        }
      }
      // Ship via lookups are rebuilt for the new branch whether or not the old value survived.
      ship_via_field.setValidation(new Validation("S:VERF.BR.SHIPVIA," + branch_field.getID(), "MCU"));
    }
    else if (e.getSource().equals(start_time_field)) {
      // Start time must not be later than first delivery as integers; for example, start 30000
      // with first delivery 29000 is refused and the old value is put back.
      if (Tools.uniInt(first_delv_field.getID()) < Tools.uniInt(new_id)) {
        EclipseOptionPane.showErrorMessage("first_time_err", this, "First time delivery must be after start time");
        start_time_field.setValue(old_id, old_disp);
        start_time_field.requestFocus();
      }
      else
        manifest.setField(4, new_id);
    }
    else if (e.getSource().equals(first_delv_field)) {
      // The same rule checked from the other field: a first delivery before the start time is
      // rolled back.
      if (Tools.uniInt(new_id) < Tools.uniInt(start_time_field.getID())) {
        EclipseOptionPane.showErrorMessage("first_time_err", this, "First time delivery must be after start time");
        first_delv_field.setValue(old_id, old_disp);
        first_delv_field.requestFocus();
      }
      else
        manifest.setField(5, new_id);
    }
    else if (e.getSource().equals(delv_interval_field)) {
      // An interval of 0 is stored only after a Yes; any other answer restores the old value.
      if (Tools.uniInt(new_id) == 0) {
        String msg =
          "Warning - an interval of 0 will mean no automatic recalculating of delivery times if stops/times changed\u00feDo you want to continue ?";
        int op = EclipseOptionPane.showConfirmDialog("0_interval", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
        if (op != EclipseOptionPane.YES_OPTION) {
          delv_interval_field.setValue(old_id, old_disp);
          delv_interval_field.requestFocus();
        }
        else
          manifest.setField(6, new_id);
      }
      else
        manifest.setField(6, new_id);
    }

    // Any accepted or rolled-back header edit enables Update, unless view-only.
    if (!view_only)
      update_button.setEnabled(true);
  }

  /**
   * Method inputTicket.
   * @param e
   */
  private void inputTicket(TableInputChangeEvent e) {
    // Checks a typed ticket, rejects duplicates and unauthorized print status, then adds it
    // through selectTickets; every rejection writes the old id and display back into the cell.
    new_id = e.getNewID().trim();
    old_id = e.getOldID();
    String old_disp = e.getOldDisplayString();
    int row = e.getRow();
    int col = e.getColumn();
    int ticketCol = table.convertColumnIndexToView(TICKET);

    boolean found = false;
    int ct, i;
    String id;
    String line_id = table.getAdditionalData("LINE.IDS", row).toString();

    String new_ticket = SelectManifestTickets.checkTicket(this, Tools.field(new_id, Character.valueOf('\u00fb'), 1));

    // check print status authorization
    String tickId = Tools.field(new_ticket, ".", 1);
    // For a ticket like A100.002, the order id is A100 and the generation is 2.
    int tickGen = Tools.uniInt(Tools.field(new_ticket, ".", 2));
    // Applies only to users who hold MANIFEST.NO.PRT.STAT without SUPERUSER.
    if (!Authorization.checkKey("SUPERUSER") && Authorization.checkKey("MANIFEST.NO.PRT.STAT")) {
      int genVM = 0;
      // An unreadable ledger rolls the cell back.
      Ledger ledg = Ledger.readLedger(this, tickId, true, new EDynArray());
      if (ledg == null) {
        table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
        table.selectCellAt(row, ticketCol);
        return;
      }
      EDynArray invNum = ledg.getAllGensEField(Ledger.INVOICE_ID);
      int len = invNum.dcount(1);

      // The generation is matched first against the invoice ids and then against the generation
      // ids; the first matching position becomes genVM. Stored ids must be unpadded, for example
      // "2" rather than "002".
      for (int i1 = 1; i1 <= len; i1++) {
        String num = invNum.get(1, i1).toString();
        if (num.equals(String.valueOf(tickGen))) {
          genVM = i1;
          break;
        }
      }
      if (genVM == 0) {
        EDynArray genIds = ledg.getAllGensEField(Ledger.GEN_ID);
        int genLen = genIds.dcount(1);
        for (int i1 = 1; i1 <= genLen; i1++) {
          String gen = genIds.get(1, i1).toString();
          if (gen.equals(String.valueOf(tickGen))) {
            genVM = i1;
            break;
          }
        }
      }
      // Reads value genVM of LEDGER.LOG attribute 9; genVM stays 0 if neither list matched.
      String prtStat = Tools.readRecord("LEDGER.LOG", tickId, 9, genVM).toString().trim();

      if (prtStat.equalsIgnoreCase("N")) {
        EclipseOptionPane.showErrorMessage("Not Authorized", this, "User is not authorized to add ticket with Print status N ");
        table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
        table.selectCellAt(row, ticketCol);
        return;
      }
    }

    // The empty-ticket check comes after the authorization check, so an empty result still passes
    // through it.
    if (new_ticket.equals("")) {
      table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
      table.selectCellAt(row, ticketCol);
      return;
    }

    // A duplicate is any other row whose ticket id starts with the checked ticket; A100 matches
    // A100.001.
    ct = table.getRowCount();
    for (i = 0; i < ct; i++) {
      if (i != row) {
        id = table.getIDValueAt(i, TICKET);
        if (id.startsWith(new_ticket)) {
          found = true;
          // A blank new row is simply removed; an existing row gets its old ticket back. In both
          // cases the cursor jumps to the row that already holds the ticket.
          if ((line_id.equals("") || line_id.equals("NEW")) && table.getIDValueAt(row, col).equals(""))
            table.deleteRow(row, true);
          else
            table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
          if (ticketCol >= 0)
            table.selectCellAt(i, ticketCol);
          break;
        }
      }
    }

    // When the ticket is added, the cursor moves to the next row ready for the next ticket.
    if (!found) {
      if (selectTickets(new_ticket, row))
        table.selectCellAt(row + 1, ticketCol);
      else {
        table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
        table.selectCellAt(row, ticketCol);
      }
    }
  }

  /**
   * Method postPackage.
   * @param e
   */

  private void postPackage(TableInputChangeEvent e) {
    // Posts a package count straight to LEDGER.LOG and logs the change on the manifest; the
    // manifest record itself is not modified.
    String new_id = e.getNewID();
    String old_id = e.getOldID();
    String old_disp = e.getOldDisplayString();
    int row = e.getRow();
    int col = e.getColumn();

    // The ticket is looked up in attribute 15 at stop and ticket position, taken from the LINE.IDS
    // entry stop~ticket.
    String line_id = table.getAdditionalData("LINE.IDS", row).toString();
    int stop = Tools.uniInt(Tools.field(line_id, "~", 1));
    int tk = Tools.uniInt(Tools.field(line_id, "~", 2));
    String ticket = manifest.getField(15, stop, tk).toString();

    // A row without a valid line id or ticket beeps and is rolled back.
    if (line_id.equals("") || stop <= 0 || tk <= 0 || ticket.toString().equals("")) {
      Toolkit.getDefaultToolkit().beep();
      table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
      return;
    }

    // An invoice part longer than three characters marks an open order, such as A100.0001 compared
    // with the invoiced A100.002, and such orders are refused.
    String oid = Tools.field(ticket, ".", 1);
    String invn = Tools.field(ticket, ".", 2);

    // cannot enter values to open orders
    if (invn.length() > 3) {
      EclipseOptionPane.showErrorMessage("post_pack_err", this, "Can not post package quantities to open order");
      Toolkit.getDefaultToolkit().beep();
      table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
      return;
    }

    // Attribute 8 of the LEDGER record lists generations; "002" is matched as "2".
    EDynArray gens = Tools.readRecord("LEDGER", oid, 8);
    if (gens == null)
      gens = new EDynArray();
    // A generation missing from the ledger stops the post, so nothing is written.
    int gen_num = Tools.uniInt(invn);
    int gen = Tools.locate("" + gen_num, gens, 1, 0);
    if (gen < 0) {
      EclipseOptionPane.showErrorMessage("LEDL_err", this, "Can not update LEDGER.LOG file!");
      Toolkit.getDefaultToolkit().beep();
      table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
      return;
    }

    // Maps the edited model column to package slot 1 to 8; slot 1 is the default.
    int pkg_col = 1;
    if (col == PKG_POS1)
      pkg_col = 1;
    else if (col == PKG_POS2)
      pkg_col = 2;
    else if (col == PKG_POS3)
      pkg_col = 3;
    else if (col == PKG_POS4)
      pkg_col = 4;
    else if (col == PKG_POS5)
      pkg_col = 5;
    else if (col == PKG_POS6)
      pkg_col = 6;
    else if (col == PKG_POS7)
      pkg_col = 7;
    else if (col == PKG_POS8)
      pkg_col = 8;

    // Writes the count into LEDGER.LOG attribute 18, at value gen and subvalue slot.
    Tools.writeRecord("LEDGER.LOG", oid, new_id, 18, gen, pkg_col);
    Tools.addComment("MANIFESTS", manifest.getID(), "User manually changed " + package_types.toString(1, pkg_col) + " Column from " + old_id + " to " + new_id);
  }

  /**
   * Method inputActualTime.
   * @param e
   */
  private void inputActualTime(TableInputChangeEvent e) {
    // Posts an actual delivery time to LEDGER.LOG and refreshes DIFF for this row.
    String new_id = e.getNewID();
    String old_id = e.getOldID();
    String old_disp = e.getOldDisplayString();
    int row = e.getRow();
    int col = e.getColumn();

    String line_id = table.getAdditionalData("LINE.IDS", row).toString();
    int stop = Tools.uniInt(Tools.field(line_id, "~", 1));
    int tk = Tools.uniInt(Tools.field(line_id, "~", 2));
    // Same line-id and ticket checks as postPackage.
    String ticket = manifest.getField(15, stop, tk).toString();

    if (line_id.equals("") || stop <= 0 || tk <= 0 || ticket.toString().equals("")) {
      Toolkit.getDefaultToolkit().beep();
      table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
      return;
    }

    String oid = Tools.field(ticket, ".", 1);
    String invn = Tools.field(ticket, ".", 2);

    // Only invoiced tickets with an invoice part of exactly three characters accept an actual
    // time.
    if (invn.length() != 3) {
      EclipseOptionPane.showErrorMessage("post_delv_err", this, "Can not post actual delivery time to open order");
      Toolkit.getDefaultToolkit().beep();
      table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
      return;
    }

    // Locates the generation like postPackage; if it is not found, the edit is rolled back.
    EDynArray gens = Tools.readRecord("LEDGER", oid, 8);
    if (gens == null)
      gens = new EDynArray();
    int invn_num = Tools.uniInt(invn);
    int gen = Tools.locate("" + invn_num, gens, 1, 0);
    if (gen < 0) {
      EclipseOptionPane.showErrorMessage("LEDL_err2", this, "Error posting to LEDGER.LOG file");
      Toolkit.getDefaultToolkit().beep();
      table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
      return;
    }
    // Read-modify-write of attribute 16: subvalue 2 of value gen holds the actual time.
    EDynArray u = Tools.readRecord("LEDGER.LOG", oid, 16);
    if (u == null)
      u = new EDynArray();
    u.set(1, gen, 2, new_id);
    Tools.writeRecord("LEDGER.LOG", oid, u, 16);

    // DIFF is recomputed as delivery time against actual time whatever the current view; for
    // example 36000 and 36900 give 15.
    if (!new_id.equals("")) {
      table.setValueAtAbsolute(calcTimeDiff(Tools.uniInt(table.getIDValueAt(row, DEL_TIME)), Tools.uniInt(new_id)) + "", row, DIFF, false);
    }
    else {
      table.setValueAtAbsolute("", row, DIFF, false);
    }
  }

  /**
   * Method inputDelvTime.
   * @param e
   */
  private void inputDelvTime(TableInputChangeEvent e) {
    // Moves a stop, or just its tickets, to the position that matches the newly typed delivery
    // time, then recalculates and saves.
    String new_id = e.getNewID();
    String old_id = e.getOldID();
    String old_disp = e.getOldDisplayString();
    int row = e.getRow();
    int col = e.getColumn();

    // Rows without a line id cannot be rescheduled.
    String line_id = table.getAdditionalData("LINE.IDS", row).toString();

    if (line_id.equals("")) {
      table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
      return;
    }

    int stop = Tools.uniInt(Tools.field(line_id, "~", 1));
    int tk = Tools.uniInt(Tools.field(line_id, "~", 1));
    // Number of tickets stored at this stop in attribute 15.
    int tkt_ct = manifest.getField(15, stop).dcount(1, 1);

    if (tk > 0 && stop > 0) {
      // The choice defaults to moving the entire stop, so a stop with a single ticket always moves
      // whole.
      InputField field = new InputField("Move", new DataValidation(",Move Entire Stop ?,Move The Ticket ?"), -1, false);
      field.setValue("Move Entire Stop ?");
      field.setPreferredWidth(10);

      // with several tickets on the stop ask what to move
      if (tkt_ct > 1) {
        // The choice is only asked for stops with more than one ticket; an empty answer rolls the
        // edit back.
        EDynArray u = EclipseOptionPane.showInputDialog("move_stop_sel", this, "Do you want to ", field);
        if (u.equals(1, 1, "")) {
          table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
          return;
        }
      }
      String sv_tickets = "", sv_comments = "", save_stop = "";
      // Moving the whole stop takes its tickets (15), comments (16), stop data (10) and delivery
      // time (11) out. Moving tickets takes out only 15 and 16, so save_stop stays empty.
      if (field.getID().equals("Move Entire Stop ?")) {
        sv_tickets = manifest.getField(15, stop).toString();
        sv_comments = manifest.getField(16, stop).toString();
        save_stop = manifest.getField(10, stop).toString();

        manifest.deleteField(15, stop);
        manifest.deleteField(16, stop);
        manifest.deleteField(10, stop);
        manifest.deleteField(11, stop);
      }
      else {
        sv_tickets = manifest.getField(15, stop).toString();
        sv_comments = manifest.getField(16, stop).toString();

        manifest.deleteField(15, stop);
        manifest.deleteField(16, stop);
      }

      // The located position in the delivery times of attribute 11 is negated to give the stop
      // index where the data is reinserted.
      int new_stop = (Tools.locate(new_id, manifest.getField(11), 1, 0, "AR")) * -1;

      // Inserting at the same index in attributes 15, 16, 10 and 11 keeps the four stop-indexed
      // attributes aligned.
      EDynArray stop_data = manifest.getField(15);
      stop_data.insert(1, new_stop, sv_tickets);
      manifest.setField(15, stop_data);

      EDynArray comments = manifest.getField(16);
      comments.insert(1, new_stop, sv_comments);
      manifest.setField(16, comments);

      EDynArray stop_info = manifest.getField(10);
      stop_info.insert(1, new_stop, save_stop);
      manifest.setField(10, stop_info);

      EDynArray del_time = manifest.getField(11);
      del_time.insert(1, new_stop, new_id);
      manifest.setField(11, del_time);

      // Sets value 2 of the new stop's entry in attribute 10 to "1".
      manifest.setField(10, new_stop, 2, "1");

      // Times are recalculated for the new order, and getData(true) saves before reloading.
      manifest.recalcTime();
      getData(true);
    }
    else {
      Toolkit.getDefaultToolkit().beep();
      table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
    }
  }

  /**
   * Method inputStop.
   * @param e
   */
  private void inputStop(TableInputChangeEvent e) {
    // Moves a ticket to another existing stop after confirmation.
    int row = e.getRow();
    int col = e.getColumn();

    // Valid stops run from 1 to the number of values in attribute 10.
    int old_stop = Tools.uniInt(e.getOldID());
    int stp_ct = manifest.getField(10).dcount(1);

    int new_stop = Tools.uniInt(e.getNewID());

    // For example, with 5 stops, 0 or 6 is refused and the old stop number is restored.
    if (new_stop >= 1 && new_stop <= stp_ct) {
      int opt =
        EclipseOptionPane.showConfirmDialog("add_ticket_stop", this, "Are you SURE you want to add this ticket to stop " + new_stop + "?", getTitle(),
          EclipseOptionPane.YES_NO_OPTION);
      if (opt != EclipseOptionPane.YES_OPTION) {
        table.setValueAtAbsolute(e.getOldID(), row, col, false);
        table.selectCellAt(row, col);
        return;
      }
      // The ticket is taken from the old stop at the ticket position stored in LINE.IDS.
      int tk = Tools.uniInt(Tools.field(table.getAdditionalData("LINE.IDS", row), "~", 2));
      String ticket = manifest.getField(15, old_stop, tk) + "";

      // If the new stop already holds the ticket, the record is not changed, but the old row is
      // still deleted.
      int pos = Tools.locate(ticket, manifest.getField(15, new_stop), 1, 1, 0);
      if (pos < 1) {
        // Appends the ticket and its comment at the next position of the new stop in a copy of the
        // record; a stop holding 2 tickets receives it at position 3.
        EDynArray mnfst = new EDynArray(manifest.getRec());
        String val = mnfst.toString(16, old_stop, tk);

        pos = mnfst.dcount(15, new_stop) + 1;
        mnfst.set(15, new_stop, pos, ticket);
        mnfst.set(16, new_stop, pos, val);

        manifest.setRec(mnfst);
      }

      // deleteRow with move_ticket true reaches deleteLine, which removes the ticket from its old
      // stop on the server.
      table.deleteRow(row, true);
      getData(true);
    }
    else {
      EclipseOptionPane.showErrorMessage("no_stop_err", this, "         Stop " + new_stop + " does not exist!             ");
      table.setValueAtAbsolute(e.getOldID(), row, col, false);
      table.selectCellAt(row, col);
    }
  }

  /**
   * method inputValueChanged for table input.
   * @param e
   */
  @Override
  public void inputValueChanged(TableInputChangeEvent e) {
    // Dispatches cell edits by model column. Columns with no branch here, such as Consolidate or
    // Hold Pick, keep the entered value only in the table.
    String old_id = e.getOldID();
    String old_disp = e.getOldDisplayString();
    int row = e.getRow();
    int col = e.getColumn();

    // get the line id
    EDynArray ticket = table.getAdditionalData("LINE.IDS", row);
    // A row without LINE.IDS data beeps and is rolled back.
    if (ticket == null) {
      Toolkit.getDefaultToolkit().beep();
      table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
      return;
    }

    if (col == STOP)
      inputStop(e);
    else if (col == TICKET)
      inputTicket(e);
    else if (col == DEL_TIME)
      inputDelvTime(e);
    else if (col == ACTUAL_TM)
      inputActualTime(e);
    else if (col == PKG_POS1 || col == PKG_POS3 || col == PKG_POS2 || col == PKG_POS4 || col == PKG_POS5 || col == PKG_POS6 || col == PKG_POS7 || col == PKG_POS8)
      postPackage(e);
    else if (col == STAGE_LOC) {
      // The stage location is stored per stop in attribute 36, then saved and reloaded.
      String line_id = table.getAdditionalData("LINE.IDS", row).toString();
      int stp = Tools.uniInt(Tools.field(line_id, "~", 1));
      manifest.setField(36, stp, e.getNewID());
      getData(true);
    }
  }

  /**
   * Method selectTickets.
   * @return boolean
   */
  protected boolean selectTickets() {
    // An empty ticket id sends selectTickets to the selection dialog.
    int row = table.getSelectedRow();
    return selectTickets("", row);
  }

  /**
   * Method selectTickets.
   * @param ticket_id
   * @param row
   * @return boolean
   */
  protected boolean selectTickets(String ticket_id, int row) {
    // Returns true only when a ticket was added or the dialog ended with OK.
    String auto_stop;

    // A view-only manifest beeps and adds nothing.
    if (manifest.isViewOnly()) {
      Toolkit.getDefaultToolkit().beep();
      return false;
    }

    // if auto schedule not on only look for stop number
    auto_stop = "";
    // With auto schedule off, tickets go to the selected row's stop or, failing that, the previous
    // row's stop. For example, a blank row 4 under stop 2 gives "2". Row 0 without a stop gives
    // "0", and other rows with no stop give "".
    if (!auto_schedule.isSelected() && row >= 0) {
      String stop = table.getIDValueAt(row, STOP);
      if (Tools.uniInt(stop) > 0)
        auto_stop = stop;
      else if (row > 0) {
        stop = table.getIDValueAt(row - 1, STOP);
        if (Tools.uniInt(stop) > 0)
          auto_stop = stop;
      }
      else
        auto_stop = "0";
    }

    // A typed ticket is added directly, with auto schedule passed as "1" or "0".
    if (!ticket_id.equals("")) {
      String auto_sched = "0";
      if (auto_schedule.isSelected())
        auto_sched = "1";

      String error = "";
      // When the old and new ids are equal, nothing is added, the error stays empty and the call
      // counts as success.
      if (!old_id.equals(new_id))
        error = SelectManifestTickets.addTicket(manifest, ticket_id, auto_sched, auto_stop, branch_field.getID(), ship_via_field.getID(), this);

      // An error message means the ticket was not added, so inputTicket rolls its cell back.
      if (!error.equals("")) {
        EclipseOptionPane.showErrorMessage("select_ticket_err", this, error);
        return false;
      }
      else {
        manifest.recalcTime();
        getData(false);
        return true;
      }
    }

    // Opens the dialog with the print status used last time and keeps whatever the user left in
    // it.
    SelectManifestTickets sem = new SelectManifestTickets(manifest, auto_schedule.isSelected(), auto_stop, ticket_id);
    sem.setPrintStatus(stored_print_status);
    String ret = EclipseWindowController.showDialog(this, sem, true);
    stored_print_status = sem.getPrintStatus();
    if (ret.equals("OK")) {
      manifest.recalcTime();
      getData(false);
      return true;
    }
    else
      return false;
  }

  /**
   * method closeManifest
   * closes the manifest by calling the close subroutine
   */

  private void closeManifest() {
    // Closes the manifest through JAVA.CLOSE.MANIFEST after confirmations about closed periods,
    // open orders and tax copying.
    int op;
    String err_msg, err_message;

    if (manifest.isViewOnly()) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    String addl_msg = "";
    // Counts rows whose LINE.ERRORS flag 3 is set; for example, 2 gives the prefix "2 Tickets in a
    // closed accounting period."
    int ticket_count = 0;
    for (int i = 0; i < table.getRowCount(); i++) {
      EDynArray u = table.getAdditionalData("LINE.ERRORS", i);
      if (u != null && !u.toString().trim().equals("") && u.toBoolean(1, 3))
        ticket_count++;
    }

    if (ticket_count > 0) {
      String s = "";
      if (ticket_count > 1)
        s = "s";
      addl_msg =
        ticket_count + " Ticket" + s + " in a closed accounting period." + "\u00feBranch, Ship-date, or Ship-via will not be updated." + "\u00fe";
    }
    op =
      EclipseOptionPane.showConfirmDialog("close_man_check", this, addl_msg + "Are you sure you want to close this manifest ?", "Close Manifest",
        EclipseOptionPane.YES_NO_OPTION);
    if (op != EclipseOptionPane.YES_OPTION) {
      return;
    }

    err_msg = "";

    // Looks for the first ticket whose invoice part is not three characters; the flag stops both
    // loops once it is found.
    int stp_ct = manifest.getField(10).dcount(1);
    boolean b = false;
    for (int i = 1; i <= stp_ct; i++) {
      int tk_ct = manifest.getField(15, i).dcount(1, 1);
      for (int k = 1; k <= tk_ct; k++) {
        String ticket = manifest.getField(15, i, k).toString();
        if (err_msg.equals(""))
          if (Tools.field(ticket, ".", 2).length() != 3) {
            err_msg = "There are open order(s) on manifest.";
            b = true;
            break;
          }
        if (b)
          break;
      }
    }

    // Open orders only add another confirmation; Yes continues the close.
    if (!err_msg.toString().equals("")) {
      int ret_op =
        EclipseOptionPane.showConfirmDialog("close_check", this, err_msg + " Do you want to close anyway?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
      if (ret_op != EclipseOptionPane.YES_OPTION)
        return;
    }

    // Copying Tax

    boolean copyTax = true;

    // Asks about tax once, for the first ticket row where OE.CHECK.TAX.STATUS.CHNG reports a
    // change. Yes keeps copying, No turns it off, Cancel aborts the whole close.
    try {
      int rowCnt = table.getRowCount();
      for (int idx = 0; idx < rowCnt; idx++) {
        if (Tools.uniBoolean(table.getIDValueAt(idx, TICKET))) {
          String id = Tools.field(table.getValueAt(idx, table.convertColumnIndexToView(TICKET)).toString(), Character.valueOf('\u00fb'), 1);

          // LEDGER id
          String invn = Tools.field(id, Character.valueOf('.'), 2);
          id = Tools.field(id, Character.valueOf('.'), 1);
          // The invoice part is trimmed of '0' characters with mode 1 before it is located among
          // the ledger's invoice ids.
          invn = Tools.trim(invn, '0', 1);

          // read Ledger
          Ledger ledg = Ledger.readLedger(this, id, true, new EDynArray());

          // Tickets whose ledger cannot be read are skipped.
          if (ledg != null) {
            // Get Position
            int gen = ledg.getAllGensEField(Ledger.INVOICE_ID).locate(invn, 1, 0);

            // Call Subr
            EclipseSubroutine sub = new EclipseSubroutine("OE.CHECK.TAX.STATUS.CHNG", 4, manifest.getSessionID());
            // Arguments are order id, generation position and ship via; argument 3 comes back
            // non-empty when the tax status would change.
            sub.setArg(0, id);
            sub.setArg(1, gen);
            sub.setArg(2, ship_via_field.getID());
            sub.call();

            String change = sub.getArg(3).toString();
            change.toString();

            // check result
            if (!change.equals("")) {
              // Display Dialog
              int retVal = EclipseOptionPane.showYesNoCancelDialog("Copy Tax", this, "Copy Tax?");

              if (retVal == EclipseOptionPane.YES_OPTION) {
                break;
              }
              else if (retVal == EclipseOptionPane.NO_OPTION) {
                copyTax = false;
                break;
              }
              else if (retVal == EclipseOptionPane.CANCEL_OPTION) {
                return;
              }
            }
          }
        }
      }
    }
    catch (Exception e) {
      // A failure in the tax check is reported, and the close continues with copyTax still true.
      String msg = "Error calling OE.CHECK.TAX.STATUS.CHNG.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }

    // The subroutine takes the inverse flag, so true means do not copy tax.
    boolean noCopyTax = !copyTax;

    try {
      // Arguments 2, 3 and 4 carry the record, id and no-copy flag; argument 1 returns a message.
      EclipseSubroutine sub = new EclipseSubroutine("JAVA.CLOSE.MANIFEST", 5, manifest.getSessionID());
      sub.setParentPane(this);
      sub.setArg(2, manifest.getRec());
      sub.setArg(3, manifest.getID());
      sub.setArg(4, noCopyTax);
      sub.call();

      err_message = sub.getArg(1);

      if (!err_message.toString().equals(""))
        EclipseOptionPane.showErrorMessage("close_response", this, err_message);

      // An empty message or one starting with WARNING counts as success: the lock is released, the
      // object dropped and a fresh Manifest loaded for the same id.
      if (err_message.equals("") || err_message.startsWith("WARNING")) {
        manifest.releaseLock();
        manifest = null;
        getData();
        ship_date_field.setEditable(false);
      }
    }
    catch (Exception e) {
      String msg = "Unable to close manifest.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  /**
   * Method editOrder.
   */
  public void editOrder() {
    // Opens the selected ticket's order. For an editable manifest, it then rewrites tickets of
    // that order on the same stop whose invoice part still holds a generation id.
    int tk, stop, row;
    String line_id;

    // a ticket line must be selected
    row = table.getSelectedRow();
    // Block rows and rows without a stop beep instead of opening an order.
    if (row < 0 || row > table.getRowCount() || (table.getIDValueAt(row, STOP)).equalsIgnoreCase("BLK") || table.getIDValueAt(row, STOP).equals("")) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    line_id = table.getAdditionalData("LINE.IDS", row).toString();
    if (line_id.toString().equals("")) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    // Stop and ticket positions come from the LINE.IDS entry stop~ticket.
    stop = Tools.uniInt(Tools.field(line_id, "~", 1));
    tk = Tools.uniInt(Tools.field(line_id, "~", 2));
    if (stop <= 0 || tk <= 0)
      Toolkit.getDefaultToolkit().beep();

    String ticket = manifest.getField(15, stop, tk).toString();

    // Shows the order; the rest of the method runs after that call returns.
    Tools.viewEditString(this, ticket, manifest.isViewOnly());

    // Update Manifest if Invoice # has changed
    if (!manifest.isViewOnly()) {
      // Get LEDGER ID
      String oid = Tools.field(ticket, ".", 1);

      // Read Ledger
      Ledger ledger = Ledger.readLedger(this, oid, true, new EDynArray());
      // An unreadable ledger leaves the manifest unchanged.
      if (ledger == null) {
        return;
      }

      // Works on a copy of this stop's tickets while writing changes back to the manifest.
      EDynArray stopData = new EDynArray(manifest.getField(15, stop));
      // Cycle through all tickets
      int tktCnt = stopData.dcount(1, 1);
      for (int tx = 1; tx <= tktCnt; tx++) {

        // Get Ticket
        String tkt = stopData.get(1, 1, tx).toString();
        String toid = Tools.field(tkt, ".", 1);
        if (oid.equals(toid)) {
          String invn = Tools.field(tkt, ".", 2);
          // Four characters mark a ticket that still carries its generation id instead of a
          // three-character invoice part.
          if (invn.length() == 4) {
            // ticket still holds the generation id
            String gid = Tools.trim(invn, '0', 1);
            int gen = ledger.getAllGensEField(Ledger.GEN_ID).locate(gid, 1, 0);
            if (gen >= 0) {
              // The generation's invoice id, if set, becomes the new invoice part, padded with '0'
              // to three characters through Tools.padRight.
              String new_invn = ledger.getEField(Ledger.INVOICE_ID, gen).toString();
              if (!new_invn.isEmpty()) {
                String new_tkt = oid + "." + Tools.padRight(new_invn, '0', 3);
                manifest.setField(15, stop, tx, new_tkt);
                // If the stop's attribute 10 entry named the old ticket, it is renamed as well so
                // it still matches.
                if (manifest.getField(10, stop, 1).toString().equals(tkt)) {
                  manifest.setField(10, stop, 1, new_tkt);
                }
              }
            }
          }
        }
      }
      // Saves and reloads so the renamed tickets appear.
      getData(true);
    }
    return;
  }

  /**
   * Method consolidateInvLines.
   */
  private void consolidateInvLines() {
    // create an array of generation to be consolidated
    EDynArray SelectedOIDs = new EDynArray();
    // Collects the tickets marked Consolidate, confirms line errors, then merges their generations
    // through OrderTools.consolidateGens.
    EDynArray errorRows = new EDynArray();
    EDynArray message;
    int rowCnt = table.getRowCount();
    String id;
    int i = 1;

    // A row counts when its Consolidate checkbox id converts to true.
    for (int idx = 0; idx < rowCnt; idx++) {
      if (Tools.uniBoolean(table.getIDValueAt(idx, CONSOLIDATE))) {

        id = Tools.field(table.getValueAt(idx, table.convertColumnIndexToView(TICKET)).toString(), Character.valueOf('\u00fb'), 1);
        SelectedOIDs.append(id);
        EDynArray error = table.getAdditionalData("LINE.ERRORS", idx);
        // Error prompts are built only while displayMessages is true.
        if (error != null && !error.toString().trim().equals("") && displayMessages) {
          message = new EDynArray();
          // Flag 1 (mismatch with the manifest) takes precedence over flag 2 (open ticket now
          // invoiced); flag 3 (closed period) adds two further lines.
          if (error.toBoolean(1, 1)) {
            message.append("Branch, Ship-date, or Ship-via no longer matches Manifest.");
          }
          else if (error.toBoolean(1, 2)) {
            message.append("Open ticket now invoiced and must be changed.");
          }
          if (error.toBoolean(1, 3)) {
            message.append("Ticket in a closed period.");
            message.append("Updates to Branch, Ship Via, Dollar amounts, etc. on Ticket will not be made.");
          }
          // Rows with messages are recorded as row index and message, stored with lower(2).
          if (!message.get(1).equals("")) {
            message.append("Do yo want to continue?");
            errorRows.set(i, 1, idx);
            errorRows.set(i, 2, message.lower(2));
            i = i + 1;
          }
        }
      }
    }
    // Only the first recorded row's message is shown, turned back with raise(2); No cancels the
    // consolidation.
    if (!errorRows.get(1).equals("")) {
      message = errorRows.get(1, 2).raise(2);
      int op = EclipseOptionPane.showConfirmDialog("ClosedIt", this, message.toString(), getTitle(), EclipseOptionPane.YES_NO_OPTION);
      if (op == EclipseOptionPane.NO_OPTION)
        return;
    }

    // delete locksession from manifest
    manifest.releaseLock();

    // consolidate the gens and update the manifest
    String msg = OrderTools.consolidateGens(SelectedOIDs, this);

    // The record is reinitialized after the lock is released and the generations merged, so
    // getData reloads current data.
    manifest.initRec();

    // A non-empty result from consolidateGens is shown instead of reloading.
    if (msg.equals(""))
      getData();
    else
      EclipseOptionPane.showErrorMessage("consolidate_invs", this, msg);
  }

  /**
   * method openManifest
   * actually does the opening of the manifest
   * this function only activated if it is closed
   */

  public void openManifest() {
    // Pane opened view-only, manifest not closed and level below 2 each refuse reopening.
    if (initial_view_only) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    if (!manifest.isClosed()) {
      EclipseOptionPane.showErrorMessage("not_closed_err", this, "Manifest " + manifest.getID() + " is not closed.");
      return;
    }

    if (sec_level < 2) {
      EclipseOptionPane.showAuthorizationError(this);
      return;
    }

    // clear field
    manifest.setField(7, "");
    // Clearing field 7 and restoring view-only state reopens the manifest in memory.
    manifest.setViewOnly(initial_view_only);
    setViewOnly(initial_view_only);
    ship_date_field.setEditable(true);

    // Clearing the message lets getData load rows instead of stopping at the closed-manifest
    // message.
    manifest.clearMessage();

    EclipseOptionPane.showErrorMessage("open_warning", this, "Manifest " + manifest.getID() + " is now opened");

    // getData(true) saves the cleared field 7 before reloading, so the reopen is stored.
    getData(true);
  }

  /**
   * Method editComments.
   */
  private void editComments() {
    // Edits the comments stored for one ticket in attribute 16.
    EDynArray com;
    String line_id, ret, comments, new_comments;
    int stop, tk, row;

    // A selected ticket row is needed; block and empty rows beep.
    row = table.getSelectedRow();

    if (row < 0) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    if (table.getIDValueAt(row, STOP).equals("") || table.getIDValueAt(row, STOP).equalsIgnoreCase("BLK")) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    // Stop and ticket positions must both be positive, or nothing happens.
    line_id = table.getAdditionalData("LINE.IDS", row).toString();
    stop = Tools.uniInt(Tools.field(line_id, "~", 1));

    if (stop <= 0)
      return;

    tk = Tools.uniInt(Tools.field(line_id, "~", 2));
    if (tk <= 0)
      return;

    com = manifest.getField(16, stop, tk);
    // Raised twice for display in the dialog and lowered twice back before storing, so the stored
    // shape is kept.
    comments = Tools.raise(Tools.raise(com));

    SOEManifestComments com1 = new SOEManifestComments(manifest.getID(), comments, manifest.isViewOnly());

    ret = EclipseWindowController.showDialog(this, com1, true);

    if (!ret.equals("OK"))
      return;

    new_comments = com1.getComments();
    new_comments = Tools.lower(Tools.lower(new_comments));

    manifest.setField(16, stop, tk, new_comments);

    // Reloads without saving; the new comments are kept in memory until the next save.
    getData();
  }

  /**
   * method verifyEditability
   * returns true if line can be edited
   */

  @Override
  public boolean verifyEditability(int row, int col) {
    // not allowed to edit block row
    if (table.getIDValueAt(row, STOP).equals("BLK"))
      return false;
    else {
      // Block rows are never editable. The Stop cell is editable only when the Ticket cell next to
      // it has a value.
      if (col == STOP) {
        // stop can only be accessed if ticket is not blank
        if (table.getIDValueAt(row, col + 1).equals(""))
          return false;
      }
      else if (col != TICKET) {
        // On a NEW line only the Ticket cell is editable; the other columns stay locked until the
        // ticket exists.
        EDynArray u = table.getAdditionalData("LINE.IDS", row);
        if (u.toString().equals("NEW"))
          return false;
      }

    }
    // Every other cell is editable.
    return true;
  }

  /**
   * Method lock_unlock
   * locks (true) or unlocks (false) auto_man_load queue
   * @param lock
   */
  private void lock_unlock(boolean lock) {
    // Sets or clears field 17 and saves at once, so the lock state is stored right away.
    if (manifest.isViewOnly()) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    if (lock)
      manifest.setField(17, "1");
    else
      manifest.setField(17, "");
    // Saved without releasing the edit lock or deleting.
    manifest.update(false, false, false);

    // Print if print info data exists

    if (!manifest.getPrintInfo().toString().equals("")) {
      // Documents returned in the print info are printed right after the save.
      printDocs(manifest.getPrintInfo());
    }

    // The lock flag also blocks ship date changes, and the menu item switches to the opposite
    // command.
    if (lock) {
      EclipseOptionPane.showMessageDialog("closed_resp", this, "Manifest is now Closed to Auto Manifest Loading");
      lock_manifest.setText("Unlock Manifest");
      lock_manifest.setActionCommand("Unlock Manifest");
      auto_load_label.setText("Locked");
      ship_date_field.setEditable(false);
    }
    else {
      EclipseOptionPane.showMessageDialog("open_auto_resp", this, "Manifest is now Opened to Auto Manifest Loading");
      lock_manifest.setText("Lock Manifest");
      lock_manifest.setActionCommand("Lock Manifest");
      auto_load_label.setText("Unlocked");
      ship_date_field.setEditable(true);
    }
  }

  /**
   * Method printDocs.
   * Prints each document in the print info on the selected system printer.
   *
   * @param printInfo
   */
  private void printDocs(EDynArray printInfo) {
    // Print info holds job ids in attribute 1, documents in 2 and descriptions in 3, with one
    // value per job.
    int count = printInfo.dcount(1);
    String jobID, document, desc, result;

    for (int ii = 1; ii <= count; ii++) {
      jobID = printInfo.toString(1, ii);
      document = printInfo.toString(2, ii);
      desc = printInfo.toString(3, ii);
      ReportPrintJob job = new ReportPrintJob(jobID);
      job.setDeleteDocument("1");
      job.setForm(document);
      job.setBlockOnPrint(true);
      // The printer is chosen for each document; the result has the form printer.tray.
      result = ReportPrintJob.selectSystemPrinter(this, document, "", false, false, -1, false, desc);
      job.setPrinterID(Tools.field(result, ".", 1));
      job.setTray(Tools.field(result, ".", 2));
      job.print(this);
    }
  }

  /**
   * Method isImageIndexingAllowed.
   * @return boolean
   */
  @Override
  public boolean isImageIndexingAllowed() { // returns true if image indexing is allowed
    return true;
  }

  /**
   * method displayManifest. displays manifest data
   */

  private void displayManifest() {

    // Copies the manifest header into the fields; times pass through
    // ToolsDateTime.convertEclipseTime for display.
    setHasImages(manifest.hasImageAttached());

    setActiveID("MANIFEST_ID", manifest_id);
    setActiveID("ACTIVE_ID", manifest_id);

    // Attribute numbers match those inputValueChanged writes.
    ship_date_field.setID(manifest.getField(2).toString());
    branch_field.setValue(manifest.getField(3));
    ship_via_field.setValue(manifest.getField(1).toString());
    ship_via_field.setValidation(new Validation("S:VERF.BR.SHIPVIA," + branch_field.getID(), "MCU"));
    driver_field.setValue(manifest.getField(8).toString());
    String time = manifest.getField(4).toString();
    start_time_field.setValue(time, ToolsDateTime.convertEclipseTime(time, true));
    String delv_time = manifest.getField(5).toString();
    first_delv_field.setValue(delv_time, ToolsDateTime.convertEclipseTime(delv_time, true));
    delv_interval_field.setValue(manifest.getField(6).toString());
    // The view-only state follows the loaded manifest, which can differ from initial_view_only.
    setViewOnly(manifest.isViewOnly());

    auto_schedule.setSelected(manifest.isAutoScheduleOn());

    // A closed manifest locks the ship date and offers Open Manifest instead of Close.
    if (manifest.isClosed()) {
      ship_date_field.setEditable(false);
      close_manifest.setText("Open Manifest");
      close_manifest.setActionCommand("Open Manifest");
    }
    else {
      close_manifest.setText("Close Manifest");
      close_manifest.setActionCommand("Close Manifest");
    }

    // A locked manifest also locks the ship date and offers Unlock Manifest.
    if (manifest.isLocked()) {
      ship_date_field.setEditable(false);
      lock_manifest.setText("Unlock Manifest");
      lock_manifest.setActionCommand("Unlock Manifest");
    }
    else {
      lock_manifest.setText("Lock Manifest");
      lock_manifest.setActionCommand("Lock Manifest");
    }

    // Update is disabled because the header now matches the manifest.
    update_button.setEnabled(false);
    manifest_id_label.setText(manifest_id);
    setTitle("Shipping Manifest Queue - " + manifest_id);
    if (manifest.isClosed())
      status_label.setText("Closed");
    else
      status_label.setText("Open");
    if (manifest.isLocked())
      auto_load_label.setText("Locked");
    else
      auto_load_label.setText("Unlocked");
  }

  /**
   * Method initLevel. initializes security level
   */
  private void initLevel() {
    // Loads the package headers, the security level and the row colors; it must run before
    // createTable.
    package_types = Tools.readControlRecord("PACKAGE.TYPES");
    if (package_types == null)
      package_types = new EDynArray();
    package_types = package_types.get(1);

    // A level of -1 forces view-only, and initial_view_only takes that result.
    sec_level = Authorization.getLevel("SOE.MANIFEST.EDIT");

    if (sec_level == -1)
      view_only = true;

    initial_view_only = view_only;

    // Colors are stored per user under userID~JAVA.MANIFEST.QUEUE.STOP.COLOR.
    color_data = Tools.readControlRecord("", EclipseSession.getUserID() + "~" + "JAVA.MANIFEST.QUEUE.STOP.COLOR", true);

    // With no stored record, 40 defaults are built: stop 1 is lightGray's RGB, and each later
    // stop's value is 100 less, so stop 2 is 100 below lightGray.
    if (color_data == null) {
      color_data = new EDynArray();
      int light_gray = Color.lightGray.getRGB();
      for (int st = 1; st <= 40; st++) {
        color_data.set(1, st, "" + light_gray);

        light_gray = light_gray - 100;
      }
    }

    // Only attribute 1, the list of colors, is kept.
    color_data = color_data.get(1);
  }

  /**
   * method nextItem. clears items and shows select dialog to get next queue
   */

  protected void nextItem(boolean do_new) {
    // windowCloseAllowed saves or deletes the current manifest and releases its lock before the
    // screen is cleared.
    if (windowCloseAllowed()) {
      clear();
      showSelectDialog(do_new);
    }
  }

  /**
   * method nextItem. clears items and shows select dialog to get next queue
   */

  protected void nextItem() {
    nextItem(false);
  }

  /**
   * method newItem. clears items and shows select dialog to get next queue
   */

  protected void newItem() {
    nextItem(true);
  }

  /**
   * method clear. clears all display items
   */

  private void clear() {
    // Empties the header and table, drops the manifest and restores the view-only state the pane
    // started with.
    manifest_id_field.setValue("");
    ship_via_field.setValue("");
    driver_field.setValue("");
    branch_field.setValue("");
    ship_date_field.setValue("");
    start_time_field.setValue("");
    first_delv_field.setValue("");
    delv_interval_field.setValue("");
    manifest_id_label.setText("");
    new_item_label.setText("");
    update_button.setEnabled(false);

    branch_field.setValue("");

    table.clearTable();

    // The next getData or selection dialog supplies a new manifest.
    manifest = null;
    setTitle("Shipping Manifest Queue");
    view_only = initial_view_only;
    setViewOnly(view_only);
    setTableColor();
  }

  /**
   * method update
   * commits manifest
   */
  protected void update(boolean release_lock, boolean del_flag) {
    // Recalculates times first so moved blocks are reflected, then commits with the given
    // lock-release and delete flags.
    if (manifest != null) {
      manifest.recalcTime(); // recalculate the time esp. if blocks moved
      manifest.update(release_lock, del_flag);
      new_item_label.setText("");
      // After the first save, ship via and branch are fixed.
      ship_via_field.setEditable(false);
      branch_field.setEditable(false);
    }
  }

  /**
   * Method calcTimeDiff.
   * @param time1
   * @param time2
   * @return int
   */

  private int calcTimeDiff(int time1, int time2) {
    // Inputs are seconds after midnight. The result is the absolute gap in whole minutes, measured
    // the short way around midnight.
    int timeDiff;
    // Gaps over half a day wrap: 85800 and 600 give 600 + 86400 - 85800 = 1200 seconds, which is
    // 20 minutes, not 1420.
    if (Math.abs(time1 - time2) > 43200) {
      if (time1 > time2)
        timeDiff = (time2 + 86400) - time1;
      else
        timeDiff = (time1 + 86400) - time2;
    }
    else
      timeDiff = time1 - time2;

    // Integer division drops leftover seconds; a gap of 119 seconds gives 1.
    timeDiff = Math.abs(timeDiff) / 60;

    return timeDiff;
  }

  /**
   * Description:
   * Method isAutoCloseAllowed
   * This method is can be overridden if there is any processing that needs to be done before
   * the content pane is closed from the MDI list frame.  If the method returns false, the
   * content pane will not be closed automatically.
   */
  @Override
  public boolean isAutoCloseAllowed() {
    // Closes without saving. A new manifest with no tickets in attribute 15 refuses and keeps its
    // lock; otherwise the lock is released.
    if (manifest != null) {
      if (manifest.isViewOnly()) {
        manifest.releaseLock();
        return true;
      }
      if (!new_item_label.getText().equals("") && manifest.getField(15).toString().equals(""))
        return false;
      manifest.releaseLock();
    }
    return true;
  }

  /**
   * method windowCloseAllowed. saves the manifest and releases its lock,
   * offering to delete a new manifest without tickets.
   *
   * @return boolean
   */
  @Override
  public boolean windowCloseAllowed() {
    // Saves and releases the lock on close. A new manifest with no tickets is offered for
    // deletion, and a No answer still saves it.
    int op;
    if (manifest != null) {
      if (manifest.isViewOnly()) {
        manifest.releaseLock();
        return true;
      }
      if (!new_item_label.getText().equals("") && manifest.getField(15).toString().equals("")) {
        op =
          EclipseOptionPane.showConfirmDialog("del_check", this, "Do you want to delete this manifest ?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
        if (op == EclipseOptionPane.YES_OPTION) {
          // update(true, true) releases the lock and passes the delete flag.
          update(true, true);
          return true;
        }
      }
      update(false, false);
      manifest.releaseLock();
    }
    return true;
  }

  /**
   * method deleteLine
   * deletes the line selected from table
   * @param row
   * @param move_ticket
   */

  protected void deleteLine(int row, boolean move_ticket) {
    // Removes one ticket line through JAVA.MANIFEST.DEL.LINE, first asking what to do when the
    // ticket is invoiced.
    String new_mnfst, invn, oid, stop_id, invoices, foption;
    int tk, stp, del_gen;
    EDynArray lrec;
    boolean prompt;

    foption = "";
    new_mnfst = "";

    // get the line id from the table
    EDynArray line_id = table.getAdditionalData("LINE.IDS", row);
    if (line_id == null)
      line_id = new EDynArray();

    // Stop and ticket positions come from the row's LINE.IDS entry stop~ticket.
    tk = Tools.uniInt(Tools.field(line_id, "~", 2));
    stp = Tools.uniInt(Tools.field(line_id, "~", 1));

    oid = Tools.field(manifest.getField(15, stp, tk), ".", 1);
    invoices = Tools.field(manifest.getField(15, stp, tk), ".", 2);

    // Attribute 45 holds the stop id; the extra prompt appears only for stops with an id and an
    // invoiced ticket.
    stop_id = manifest.getField(45, stp).toString();

    if (!stop_id.equals("") && invoices.length() == 3) {
      lrec = Tools.readRecord("LEDGER", oid);
      if (lrec == null)
        lrec = new EDynArray();

      invn = Tools.uniInt(invoices) + "";
      // The invoice number is matched as an integer string against LEDGER attribute 8; "002" is
      // matched as "2".
      del_gen = Tools.locate(invn, lrec, 8, 0);
      if (del_gen > 0 && (lrec.toString(6, del_gen).equals("I") || lrec.toString(6, del_gen).equals("S"))) {
        String opts = "Delete Ticket from Manifest\u00fdDelete Stop from Manifest\u00fdMove Stop to another Manifest\u00fdDo Nothing";
        MenuTableDialog mtable = new MenuTableDialog(this, new EDynArray(opts), new EDynArray(opts));
        mtable.setTitle("Select An Option");
        mtable.showDialog();
        String sel = mtable.getSelectedID();
        // Do Nothing is sent as "Nothing", no selection as "Cancel", and without the menu the
        // option stays empty.
        if (sel != null && !sel.equals("")) {
          foption = sel.trim();
          if (foption.equals("Do Nothing"))
            foption = "Nothing";
        }
        else {
          foption = "Cancel";
        }
        if (foption.equals("Move Stop to another Manifest")) {
          InputField field = new InputField("manifest", new Validation("", "MCU"), 12, true);
          field.setPreferredWidth(12);
          prompt = true;
          // Repeats until an existing MANIFESTS record is named; an empty entry turns the move
          // into "Nothing".
          while (prompt) {
            EDynArray e = EclipseOptionPane.showInputDialog("man_id_pmpt", this, "Please Enter the Manifest ID", field);
            if (e.toString(1, 1, 1).equals("")) {
              // empty input cancels the move
              foption = "Nothing";
              prompt = false;
            }
            else {
              // ask again until an existing manifest is entered
              EDynArray tst = Tools.readRecord("MANIFESTS", e.toString(1, 1, 1));
              if (tst != null) {
                new_mnfst = e.toString(1, 1, 1);
                prompt = false;
              }
            }
          }
        }
      }
    }
    EclipseSubroutine sub = new EclipseSubroutine("JAVA.MANIFEST.DEL.LINE", 10, manifest.getSessionID());
    // Argument 0 carries all rows' line ids, and argument 5 the 1-based row number.
    sub.setArg(0, table.getAdditionalData("LINE.IDS"));
    sub.setArg(1, branch_field.getID());
    sub.setArg(2, ship_via_field.getID());
    sub.setArg(3, manifest.getID());
    sub.setArg(4, manifest.getRec());
    sub.setArg(5, row + 1);
    sub.setArg(6, foption);
    sub.setArg(7, new_mnfst);
    sub.setArg(9, move_ticket);

    try {
      sub.call();
      // The changed record comes back in argument 4 and any information text in argument 8.
      EDynArray mnfst = new EDynArray(sub.getArg(4));
      EDynArray info = new EDynArray(sub.getArg(8));
      manifest.setRec(mnfst);
      if (!info.toString().equals(""))
        EclipseOptionPane.showMessageDialog("del_info_resp", this, info);
      // Saves and reloads so the table matches the changed record.
      getData(true);
    }
    catch (Exception e) {
      String msg = "Unable to delete the ticket from manifest.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }
}
