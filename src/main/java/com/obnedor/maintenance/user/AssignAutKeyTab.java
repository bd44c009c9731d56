/*
 * Edits which authorization keys a role holds, with each key's level and optional detail data,
 * using two filterable tables: available keys on the left, assigned keys on the right, and Assign
 * and Remove buttons between them. When the tab is selected, loadData reads the keys, levels and
 * details of the role selected in the parent RoleMaintenance, fetches key descriptions and level
 * data through host subroutines, and fills both tables. It also rebuilds the levels and defaults
 * maps that the selection, level-edit and assign handlers read. Each assign, remove, level edit
 * and saving detail edit writes the assigned table back into the role through updateUserRole. Edit
 * rights come from the USER.KEY.MAINT authorization level, checked once in the constructor.
 */
package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.editions.SolarEdition;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.FilterableEclipseTable;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.NumberCellComparator;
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
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AssignAutKeyTab extends Switchable
    implements ActionListener, ListSelectionListener, TableInputChangeListener,
    MouseListener {

  /**
   * Role being edited, taken from the parent's selection in loadData; null when no role is
   * selected, and updateUserRole writes its KEY fields.
   */
  private UserRole userRole;
  private RoleMaintenance roleMaint;
  /**
   * Role's KEYS field as loaded; display reads its values from attribute 1, and
   * updateAvailableKeys passes it to the host as the initial keys.
   */
  protected EDynArray initialsKeys; // Initial user Keys
  protected EDynArray initialsLevels; // Initial user Key Levels
  /**
   * Descriptions matched by position to initialsKeys; filled by loadKeysDesc and replaced from
   * argument 7 whenever updateAvailableKeys runs.
   */
  protected EDynArray initialsKeysDesc;
  protected EDynArray initialDetails;
  protected EDynArray template;
  /**
   * Used here only for its moveAuthKeyRow helper, which moves rows between the two tables.
   */
  private AuthKeyMaintenance authMaint = new AuthKeyMaintenance(null, null, null, null);

  protected boolean is_template, delete_template;
  protected String template_id;

  protected FilterableEclipseTable avail_table, table;
  protected EclipseTable usersFailureTable;

  protected FilterFieldContainer avail_find_input, assigned_find_input;

  protected String user_id;
  protected ELabel view_only_label, avail_levels_label, assign_levels_label;

  /**
   * Assigned only in checkAuthorization, where it becomes true when the authorization level is
   * below 2; it gates detail and template editing.
   */
  private boolean view_only;
  /**
   * Set by every edit path; editDetail reads it to decide whether to write the role back.
   */
  protected boolean changed;

  protected JPopupMenu list_popup;
  protected EMenu[] menus;
  protected EMenuItem detail_item, template_item;

  protected EDynArray details;
  protected ELabel avail_line_label;
  protected EButton ok_button, cancel_button, remote_button;

  /**
   * levels maps a key id to its "low-high" range string, and defaults maps a key id to the level a
   * newly assigned row receives; both are reset in display and filled in updateAvailableKeys.
   */
  protected HashMap<String,String> levels, defaults;
  protected EMenuItem
      avail_template_popup_item,
      avail_users_with_popup_item,
      detail_popup_item,
      template_popup_item,
      users_with_popup_item;
    private static final Logger LOGGER = Logger.getLogger(AssignAutKeyTab.class);

  /**
   * initcontent must run first, because checkAuthorization writes view_only_label, which is
   * created only inside initcontent through getStatusBar.
   */
  public AssignAutKeyTab(RoleMaintenance parent) {
    super();
    roleMaint = parent;
    initcontent();
    checkAuthorization();
  }

  /**
   * Reloads on each switch to this tab, so a different role chosen in the parent is picked up.
   */
  protected void wasSelected() {
    loadData();
  }

  /**
   * Example: a level of 1 sets view-only mode, tells the parent so its registered view-only
   * components follow, and shows "View Only" in red in the status bar.
   */
  public void checkAuthorization() {
    int level = Authorization.getLevel("USER.KEY.MAINT");
    if (level < 2) {
      view_only = true;
    }
    roleMaint.setViewOnly(view_only);
    view_only_label.setText(view_only ? "View Only" : "");
  }

  /**
   * Builds the whole tab: the available-keys panel, the button column and the assigned-keys panel
   * side by side, plus the popup menus that feed actionPerformed.
   */
  @SuppressWarnings("serial")
  public void initcontent() {
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createBevelBorder(-1));
    EclipseTableColumn cols[];

    // Init popup menu
    list_popup = new JPopupMenu();
    // Registered with the parent as view-only sensitive so assigning is blocked when editing is
    // not allowed.
    EMenuItem item = new EMenuItem("Assign");
    item.addActionListener(this);
    roleMaint.addViewOnlyComponent(item);
    list_popup.add(item);
    avail_template_popup_item = new EMenuItem("Template");
    avail_template_popup_item.addActionListener(this);
    avail_template_popup_item.setParentPane(roleMaint);
    list_popup.add(avail_template_popup_item);
    avail_users_with_popup_item = new EMenuItem("Users With This Auth Key");
    // The label differs from the command, so the command is set explicitly to match the "Users
    // With" case in actionPerformed.
    avail_users_with_popup_item.setActionCommand("Users With");
    avail_users_with_popup_item.addActionListener(this);
    avail_users_with_popup_item.setParentPane(roleMaint);
    list_popup.add(avail_users_with_popup_item);

    // Init currently available keys table
    cols = new EclipseTableColumn[2];
    EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
    DisplayCellComparator comp = new DisplayCellComparator();
    // Each column overrides getHelpIDEffective to return the column's own help ID; the same
    // pattern repeats for every column below.
    cols[0] = new EclipseTableColumn("Key", null, renderer, comp, false, 20,- 1,- 1,
            0){
                @Override
                public String getHelpIDEffective(){
                    return super.getHelpID();
                }
            };
    EclipseDisplayRenderer renderer1 = new EclipseDisplayRenderer();
    DisplayCellComparator comp1 = new DisplayCellComparator();
    cols[1] = new EclipseTableColumn("Description", null, renderer1, comp1, false, 30,- 1,- 1,
            0){
                @Override
                public String getHelpIDEffective(){
                    return super.getHelpID();
                }
            };
    avail_table = new FilterableEclipseTable(cols, false);
    // Remove the table's own key listeners
    KeyListener tt[] = avail_table.getKeyListeners();
    for(int i = 0; i < tt.length; i++){
      avail_table.removeKeyListener(tt[i]);
    }
    // Selection changes go to valueChanged, which updates the line counter, the levels label and
    // which popup items are enabled.
    avail_table.getSelectionModel().addListSelectionListener(this);
    avail_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    addViewOnlyComponent(avail_table);

    avail_table.setVisibleRowCount(10);
    avail_table.addTableInputChangeListener(this);
    avail_table.setHelpID("availTable");
    // Popups for this table come from mouseReleased and list_popup, not from the table's own popup
    // support used by the assigned table.
    avail_table.addMouseListener(this);

    JScrollPane scrollpane =
        new JScrollPane(avail_table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // Keeps keyboard focus on the table rather than on the scroll bar.
    scrollpane.getVerticalScrollBar().setFocusable(false);
    avail_find_input = avail_table.getFilterFieldContainerForColumn();

    // Create panel displaying currently available keys
    JPanel assigned_panel = new JPanel(new BorderLayout());
    JPanel avail_panel = new JPanel(new BorderLayout());
    InputPanel afp = new InputPanel();
    afp.add(avail_find_input.getPanel());
    avail_panel.add(afp, BorderLayout.NORTH);
    avail_panel.add(scrollpane, BorderLayout.CENTER);
    avail_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createTitledBorder("Available Keys"), BorderFactory
        .createEmptyBorder(5, 5, 5, 5)));
    // Status bar under the available table: the levels text of the selected key takes 70% and the
    // "x of n" line counter takes 30%.
    EclipseStatusBar avail_bar = new EclipseStatusBar();
    avail_levels_label = new ELabel("avail_levels_lbl");
    avail_line_label = new ELabel("avail_line_lbl");
    avail_bar.add("", avail_levels_label, 0.7);
    avail_bar.add("", avail_line_label, 0.3);
    avail_panel.add(avail_bar, BorderLayout.SOUTH);

    // Init assigned Auth Keys table
    cols = new EclipseTableColumn[3];
    EclipseDisplayRenderer renderer2 = new EclipseDisplayRenderer();
    DisplayCellComparator comp2 = new DisplayCellComparator();
    cols[0] =
        new EclipseTableColumn("Key", null, renderer2, comp2, false, 20,- 1,- 1, 0){
            @Override
            public String getHelpIDEffective(){
                return super.getHelpID();
            }
        };
    EclipseDisplayRenderer renderer3 = new EclipseDisplayRenderer();
    DisplayCellComparator comp3 = new DisplayCellComparator();
    cols[1] = new EclipseTableColumn("Description", null, renderer3, comp3, false, 30,- 1,- 1,
            0){
                @Override
                public String getHelpIDEffective(){
                  return super.getHelpID();
                }
    };
    // Auth Level is the only editable column; an edit fires inputValueChanged, which range-checks
    // it. updateUserRole reads this third column as attribute 3 of each row.
    EclipseNumberEditor editor = new EclipseNumberEditor(0, 0, true, null, false, null);
    EclipseNumberRenderer renderer4 =
        new EclipseNumberRenderer(0, 0, true, false, false, null);
    NumberCellComparator comp4 = new NumberCellComparator();
    cols[2] =
        new EclipseTableColumn("Auth Level", editor, renderer4, comp4, true, 3,- 1,- 1, 0){
            @Override
            public String getHelpIDEffective(){
                return super.getHelpID();
            }
        };
    table = new FilterableEclipseTable(cols, false);
    table.addTableInputChangeListener(this);
    table.getSelectionModel().addListSelectionListener(this);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.setHelpID("assignedTable");
    addViewOnlyComponent(table);

    // Menu List
    // ONLY ALLOW SINGLE SELECTION OF DETAIL, TEMPLATE, AND USERS ITEMS
    boolean[] multi_allowed = new boolean[4];
    // Parallel to multi_allowed by index; only Remove (index 1) may act on a multi-row selection.
    EMenuItem[] items = new EMenuItem[4];
    detail_popup_item = new EMenuItem("Detail");
    detail_popup_item.addActionListener(this);
    detail_popup_item.setParentPane(roleMaint);
    items[0] = detail_popup_item;
    multi_allowed[0] = false;

    items[1] = new EMenuItem("Remove");
    items[1].addActionListener(this);
    multi_allowed[1] = true;
    roleMaint.addViewOnlyComponent(items[1]);
    
    template_popup_item = new EMenuItem("Template");
    template_popup_item.addActionListener(this);
    template_popup_item.setParentPane(roleMaint);
    items[2] = template_popup_item;
    multi_allowed[2] = false;
    users_with_popup_item = new EMenuItem("Users With This Auth Key");
    users_with_popup_item.setActionCommand("Users With");
    users_with_popup_item.addActionListener(this);
    users_with_popup_item.setParentPane(roleMaint);
    items[3] = users_with_popup_item;
    multi_allowed[3] = false;

    // The assigned table shows these items itself, and valueChanged enables or disables them for
    // the selected key.
    table.setPopupMenuItems(items, multi_allowed);
    assigned_find_input = table.getFilterFieldContainerForColumn();

    // Create panel for selected Auth keys
    InputPanel asfp = new InputPanel();
    asfp.add(assigned_find_input.getPanel());
    assigned_panel.add(asfp, BorderLayout.NORTH);
    assigned_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
    assigned_panel.setBorder(BorderFactory
        .createTitledBorder("Assigned Keys"));
    EclipseStatusBar assign_bar = new EclipseStatusBar();
    assign_levels_label = new ELabel("assign_levels_lbl");
    assign_bar.add("", assign_levels_label, 0.7);
    // The assigned side uses the table's built-in line-info component, whereas the available side
    // keeps its own counter in updateLineInfo.
    assign_bar.add("", table.getLineInfoComponent(), 0.3);
    assigned_panel.add(assign_bar, BorderLayout.SOUTH);

    setLayout(new BorderLayout());
    JPanel center_pane = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();

    // Three grid cells in one row: both key panels get weight 1.0 and share the extra space, while
    // the button column in the middle gets weight 0.0 and stays at its preferred size.
    gc.fill = GridBagConstraints.BOTH;
    gc.gridy = 0;
    gc.weightx = 1.0;
    gc.weighty = 1.0;
    gc.gridwidth = 1;
    center_pane.add(avail_panel, gc);
    gc.gridx++;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    center_pane.add(createButtonPanel(), gc);
    gc.gridx++;
    gc.weightx = 1.0;
    gc.weighty = 1.0;
    center_pane.add(assigned_panel, gc);

    add(center_pane, BorderLayout.CENTER);
    add(getStatusBar(), BorderLayout.SOUTH);
  }

  /**
   * Holds the red view-only label that checkAuthorization fills; the user label shows user_id as
   * it is when the tab is built.
   */
  private Component getStatusBar() {
    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add("User ID : ", new ELabel("user_lbl", user_id), 0.3);
    bar.add("", new ELabel("stat_lbl"), 1.0);
    view_only_label = new ELabel("view_lbl");
    view_only_label.setForeground(Color.red);
    bar.add("", view_only_label, 0.5);

    return bar;
  }

  /**
   * The button commands match the popup item commands, so actionPerformed handles buttons and menu
   * items the same way.
   */
  private JPanel createButtonPanel() {
    EButton assign_button = new EButton("assign_button", "Assign >>", 'A', this);
    EButton remove_button = new EButton("remove_button", "<< Remove", 'R', this);

    assign_button.setActionCommand("Assign");
    remove_button.setActionCommand("Remove");
    // Make button components view-only-sensitive.
    addViewOnlyComponent(assign_button);
    addViewOnlyComponent(remove_button);

    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();

    gc.anchor = GridBagConstraints.CENTER;
    gc.gridy = 0;
    gc.weightx = 1.0;
    gc.weighty = 0.0;
    p.add(assign_button, gc);
    gc.gridy++;

    p.add(remove_button, gc);
    return p;
  }

  /**
   * With no role selected, both tables are emptied and the tab goes view-only. Otherwise the order
   * matters: loadKeysDesc needs initialsKeys, and display needs all four initial arrays.
   */
  public void loadData() {
    userRole = roleMaint.getSelectedRole();
    if(userRole == null){
      // No role selected
      if (table.getData() != null) {
        table.setData(new EDynArray());
      }
      if (avail_table.getData() != null) {
        avail_table.setData(new EDynArray());
      }
      setViewOnly(true);
      return;
    }
    setViewOnly(false);
    initialsKeys = userRole.getField(UserRole.KEYS);
    loadKeysDesc();
    initialsLevels = userRole.getField(UserRole.KEY_LEVELS);
    initialDetails = userRole.getField(UserRole.KEY_DETAIL);
    display();
    // setViewOnly(false) above re-enabled the components, so a view-only parent has to disable
    // them again here.
    if(roleMaint.isViewOnly()){
      setViewOnly(true);
    }
  }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    // Dispatches by action command, shared by buttons and popup items; unknown commands are
    // ignored.
    switch (cmd){
      case "Menu Maintenance":
        Tools.openWindow(null, "com.obnedor.maintenance.menu.MenuMaint", null, null, false, true);
        break;
      case "Assign":
        assignAuthKey();
        break;
      case "Remove":
        // An empty template with false moves the selected assigned rows rather than looking up a
        // template row.
        removeAuthKey("", false);
        break;
      case "Detail":
        editDetail();
        break;
      case "Template":
        editTemplate();
        break;
      case "Users With":
        usersWithThisAuthKey();
        break;
      default: break;
    }
  }

  /**
   * Picks a single non-template key from the selections in the two tables and opens the dialog
   * listing the users who hold it.
   */
  private void usersWithThisAuthKey() {
    String key, key2, key_id;

    key = (avail_table.getSelectedRowAbsolute() < 0) ? "" : avail_table.getIDValueAt(avail_table.getSelectedRowAbsolute(), 0);
    key2 = (table.getSelectedRowAbsolute() < 0) ? "" : table.getIDValueAt(table.getSelectedRowAbsolute(), 0);

    EDynArray list;

    list = new EDynArray();
    key_id = "";
    if(!key.equals("")){
      // Ids starting with '*' are template rows, which have no users list, so they are left out.
      if(key.charAt(0) != '*'){
        list.append(1, key);
      }
    }
    if(!key2.equals("")){
      if(key2.charAt(0) != '*' ){
        list.append(1, key2);
      }
    }
    // Example: "GL.ACCOUNTS" selected on the left and "VALID.PLINES" on the right gives two
    // entries, so the user chooses one, and choosing nothing cancels silently. With one entry it
    // is used directly.
    if (list.dcount(1) > 1){
      MenuTableDialog mtd = new MenuTableDialog(roleMaint, "Select Authorization Key", list, list);
      mtd.showDialog();
      key_id = mtd.getSelectedID();
      if(key_id.equals("")){
        return;
      }
    }
    else if ((list.dcount(1) == 1)) {
      key_id = list.get(1).toString();
    }
    if(!key_id.equals(""))  {
        DisplayUserInfo usersWiht = new DisplayUserInfo(key_id, 1);
        EclipseWindowController.showDialog(roleMaint, usersWiht, true, true);
    }
    else{
       // Reached when neither table has a selected non-template key.
       EclipseOptionPane.showErrorMessage("Valid Auth Key Needed", roleMaint, "You must select a valid authorization key.");
    }
  }

  //loads a selected auth key row's detail information
  private void editDetail() {
    int row, am;
    String key, verf, dets, conv, flcode;
    EDynArray record;
    EclipseSubroutine sub;

    // Works only on the selected row of the assigned table and does nothing without a selection.
    row = table.getSelectedRowAbsolute();
    if (row < 0) {
      return;
    }
    key = table.getIDValueAt(row, 0).trim();
    // Template rows, marked by a leading '*', cannot carry detail data.
    if (key.charAt(0) == '*') {
      EclipseOptionPane.showErrorMessage("No Template Detail", roleMaint,
          "You can not assign detail information to a template.");
      return;
    }

    record = new EDynArray();
    // GET.AD.AUTH returns the key definition table in argument 0. If the call fails, the error is
    // logged and record stays empty, and the lookup below continues on that empty array.
    sub = new EclipseSubroutine("GET.AD.AUTH", 1);
    try {
      sub.call();
      record.setValue(sub.getArg(0));
    } catch (Exception ex) {
      LOGGER.error("Failed to complete call to subroutine GET.AD.AUTH.", ex);
    }
    Tools.EclipseInteger sel_am = new Tools.EclipseInteger();
    Tools.EclipseInteger sel_vm = new Tools.EclipseInteger();
    // findString stores the attribute position of the key in sel_am. That attribute's values 4, 7
    // and 8 then become the validation, conversion and the extra code passed to the detail dialog.
    Tools.findString(key, record, sel_am, sel_vm);
    am = sel_am.getValue();
    record = record.get(am);
    verf = record.toString(1, 4);
    conv = record.toString(1, 7);
    flcode = record.toString(1, 8);

    // Details live as per-row additional data named "details" on the assigned table; a row without
    // any starts from an empty array.
    details = table.getAdditionalData("details", row);
    if( details == null){
      details = new EDynArray();
    }
    // Example: two stored accounts become rows 1 and 2, each holding the raw account as subvalue 1
    // and its conv-converted form as subvalue 2. Lowering the result lets details.raise(1) below
    // hand the dialog those rows.
    if (key.equals("GL.ACCOUNTS")) {
      EDynArray tmp = new EDynArray();
      int ct = details.dcount(1);
      for (int i = 1; i <= ct; i++) {
        try {
          tmp.set(i, 1, 1, details.get(1, i));
          tmp.set(i, 1, 2, Tools.oconv(details.get(1, i), conv));
        } catch (Exception e) {
          LOGGER.error("Failed to convert the details for the GL.ACCOUNTS.", e);
        }
      }
      details.setValue(Tools.lower(tmp));
    }

    dets = "";
    // AR.ADJUSTMENT.ALLOWED holds one amount. In view-only mode it is only shown, formatted with
    // MR2; otherwise it is edited in a number input and stored only when the result is non-empty.
    if (key.equals("AR.ADJUSTMENT.ALLOWED")) {

        if(view_only){
           try{
             String detDisp = Tools.oconv(details.get(1).toDouble(), "MR2");
            EclipseOptionPane.showMessageDialog("number display", roleMaint,
                "Key AR.ADJUSTMENT.ALLOWED: " + detDisp, getTitle());
           }catch(Exception e){
             EclipseOptionPane.showErrorMessage("format Error", roleMaint, "Error Formatting AR.ADJUSTMENT.ALLOWED");
           }

          }else{
            NumberInput numInput = new NumberInput("number input", 2, 2, true);
            numInput.setValue(details.get(1));
             dets = EclipseOptionPane.showInputDialog("number input", roleMaint,
                    "Enter Data",
                    numInput).get(1,1).toString();
          if (!"".equals(dets)){
             table.setAdditionalData("details", dets, row);
             changed = true;
          }
          }
    } else if(key.equals("CR.ADJUSTMENT.LIMIT")){
      NumberInput nm = new NumberInput("nm_input", 2, 2, true);
      nm.setValue(details);
      EDynArray det = EclipseOptionPane.showInputDialog("cr_limit", roleMaint, "Detail for CR.ADJUSTMENT.LIMIT: ", nm);
      if (det.length() != 0) {
        table.setAdditionalData("details", det.get(1), row);
        changed = true;
      }
    } else {
      // Every other key gets a multi-row input dialog validated by the definition's validation and
      // conversion; data is saved only when the dialog returns "OK" and its table changed.
      MultipleInputDialog mid;
      mid = new MultipleInputDialog("editDetail", new Validation(verf, conv), "",
                "Detail - " + key, details.raise(1), 15, 7, true, flcode);
      mid.setViewOnly(view_only);
      dets = EclipseWindowController.showDialog(roleMaint, mid, true);
      if (dets.equals("OK") && mid.tableHasChanged()) {
          table.setAdditionalData("details", mid.getData(), row);
          changed = true;
      }

    }
    // changed is a field, so an earlier edit in this tab also leads to a write-back here.
    if (changed) {
      updateUserRole();
    }
  }

  /**
   * Mirrors usersWithThisAuthKey but collects only template rows ('*'), then opens template
   * maintenance for the chosen one.
   */
  private void editTemplate() {
    // This local template_id hides the field of the same name.
    String key, key2, template_id;

    key = (avail_table.getSelectedRowAbsolute() < 0) ? "" : avail_table.getIDValueAt(avail_table.getSelectedRowAbsolute(), 0);
    key2 = (table.getSelectedRowAbsolute() < 0) ? "" : table.getIDValueAt(table.getSelectedRowAbsolute(), 0);

    //determine template_id
    EDynArray list;

    list = new EDynArray();
    template_id = "";
    if(!key.equals("")){
      if(key.charAt(0) == '*'){
        list.append(1, key);
      }
    }
    if(!key2.equals("")){
      if(key2.charAt(0) == '*'){
        list.append(1, key2);
      }
    }
    if (list.dcount(1) > 1){
      MenuTableDialog mtd = new MenuTableDialog(roleMaint, "Select Template", list, list);
      mtd.showDialog();
      template_id = mtd.getSelectedID();
      if(template_id.equals("")){
        return;
      }
    }
    else if ((list.dcount(1) == 1)) {
      template_id = list.get(1).toString();
    }

    if(!template_id.equals(""))  {
      AuthKeyMaintenance ak_maint = new AuthKeyMaintenance(null, template_id, user_id, roleMaint);
      ak_maint.setViewOnly(view_only);
      EclipseWindowController.showDialog(roleMaint, ak_maint, true);

      // After an editable session the available list is refreshed, and a template deleted in the
      // dialog has its "*TP:" row removed from the assigned table.
      if(!view_only){
        this.updateAvailableKeys();
        if(ak_maint.delete_template){
          this.removeAuthKey(ak_maint.template_id, true);
        }
      }
    }
    else{
       EclipseOptionPane.showErrorMessage("Valid Template Needed", roleMaint,
           "You must select a valid template (*).");
    }
  }

  public void inputValueChanged(TableInputChangeEvent ev) {
    //Reset auth level if its out of bounds
    int row = ev.getRow();
    // levels holds "low-high" ranges by key id; an empty range means the key has no levels, so the
    // new value is cleared with a beep.
    String lvls = levels.get(table.getIDValueAt(row, 0).toString());

    if (lvls.equals("")) {
      table.setValueAtAbsolute("", row, 2);
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    // Example: for "1-5" low is 1 and high is 5. Entering 7 restores the old value and beeps,
    // while entering 3 is kept and written to the role.
    int low = Tools.uniInt(Tools.field(lvls, "-", 1));
    int high = Tools.uniInt(Tools.field(lvls, "-", 2));
    int new_val = Tools.uniInt(ev.getNewID());

    if ((new_val < low) || (new_val > high)) {
      table.setValueAtAbsolute(ev.getOldID(), row, 2);
      Toolkit.getDefaultToolkit().beep();
    } else {
      updateUserRole();
      changed = true;
    }
  }

  /**
   * Rebuilds the role from the assigned table. Example: rows [A, desc, 2] and [B, desc, 5] give
   * KEYS values A and B and KEY_LEVELS values 2 and 5 in attribute 1, kept in row order. The
   * per-row details are lowered into KEY_DETAIL. The local levels hides the levels map field.
   */
  private void updateUserRole(){
    EDynArray data;
    data = table.getData();
    EDynArray keys =  new EDynArray();
    EDynArray levels = new EDynArray();
    EDynArray addl_data =  table.getAdditionalData("details");

    for(int i = 1; i <= data.dcount(); i++){
      keys.set(1, i, data.get(i,1,1));
      levels.set(1, i, data.get(i, 3, 1));
    }
    userRole.setField(UserRole.KEYS, ""+keys);
    userRole.setField(UserRole.KEY_LEVELS, ""+levels);
    userRole.setField(UserRole.KEY_DETAIL, Tools.lower(addl_data));
  }

  /**
   * MouseListener requires these; only the release event is used.
   */
  public void mouseClicked(MouseEvent arg0) {
  }

  public void mouseEntered(MouseEvent arg0) {
  }

  public void mouseExited(MouseEvent arg0) {
  }

  public void mousePressed(MouseEvent arg0) {
  }

  /**
   * The available table's popup opens only on a release that the platform reports as a popup
   * trigger.
   */
  public void mouseReleased(MouseEvent ev) {
    if (ev.isPopupTrigger()) {
      list_popup.show(avail_table, ev.getX(), ev.getY());
    }
  }

  /**
   * Example: with 12 rows and view row index 4 selected the label reads "5 of 12"; with no
   * selection it reads "0 of 12".
   */
  protected void updateLineInfo() {
    int size = avail_table.getRowCount();
    int x = avail_table.getSelectedRow();

    if (x >= 0) {
      x++;
    } else {
      x = 0;
    }

    avail_line_label.setText(x + " of " + size);
  }

  public void valueChanged(ListSelectionEvent ev) {
    // The counter is updated before the adjusting check, so it follows the selection even while a
    // drag is in progress.
    updateLineInfo();
    Object src = ev.getSource();
    if (ev.getValueIsAdjusting()) {
      return;
    }
    if (src.equals(avail_table.getSelectionModel())) {
      int row = avail_table.getSelectedRowAbsolute();
      if (row < 0) {
        return;
      }

      // The available side reads the displayed key text, while the assigned side below reads the
      // row ID value.
      String id = "" + avail_table.getDisplayValueAt(row, 0);

      String lvls = (levels.get(id) == null) ? "" : levels.get(id);

      // The help ID follows the selected key, for example "KEY:GL.ACCOUNTS".
      avail_table.setHelpID("KEY:" + id);

      if (!lvls.equals("")) {
        avail_levels_label.setText("Levels : " + lvls);
      } else {
        avail_levels_label.setText("");
      }

      // Allow templates only for Template row.
      if (id.charAt(0) == '*') {
        avail_template_popup_item.setEnabled(true);
        avail_users_with_popup_item.setEnabled(false);
      } else {
        avail_template_popup_item.setEnabled(false);
        avail_users_with_popup_item.setEnabled(true);
      }
    } else if (src.equals(table.getSelectionModel())) {

      int row = table.getSelectedRowAbsolute();
      if (row < 0){return;}
      String id = table.getIDValueAt(row, 0);

      String lvls = (levels.get(id) == null) ? "" : levels.get(id);

      table.setHelpID("KEY:" + id);

      // You can only add detail information to certain keys
      if (id.equals("VALID.BLINES") ||
          id.equals("VALID.PLINES") ||
          id.equals("VALID.PRODUCT.LINES") ||
          id.equals("VALID.VEN.TYPES") ||
          id.equals("INVALID.PRODUCT.LINES") ||
          id.equals("INVALID.VEN.TYPES") ||
          id.equals("GL.ACCOUNTS") ||
          id.equals("WIN.DIRECT.CREATE.DIR") ||
          id.equals("CR.CREDIT.ALLOWED") ||
          id.equals("AR.ADJUSTMENT.ALLOWED") ||
          id.equals("SOE.CLOSED.ORDER.EDIT.VIA") ||
          id.equals("SOE.CLOSED.QTY.EDIT") ||
          id.equals("SOE.CLOSED.PRC.EDIT") ||
          id.equals("COST.VIEW.INQUIRY") ||
          id.equals("AR.INQUIRY.SUM") ||
          id.equals("MESSAGE.GROUP.TYPES")||
          id.equals("OE.PRODUCT.DESC.OVRD")||
          id.equals("CR.ADJUSTMENT.LIMIT")){
        detail_popup_item.setEnabled(true);
      } else {
        detail_popup_item.setEnabled(false);
      }

      // Allow templates only for Template row.
      if (id.length() > 0 && id.charAt(0) == '*') {
        template_popup_item.setEnabled(true);
        users_with_popup_item.setEnabled(false);
      } else {
        template_popup_item.setEnabled(false);
        users_with_popup_item.setEnabled(true);
      }

      if (!lvls.equals("")) {
        assign_levels_label.setText("Levels : " + lvls);
      } else {
        assign_levels_label.setText("");
      }
    }
  }

  /**
   * Builds the assigned table from the initial arrays, skipping keys disabled by the edition, and
   * keeps details in step with the kept rows. Example: keys A, B, C with B disabled give rows 1 =
   * A and 2 = C, and kept_dts rows 1 and 2 hold the details of A and C.
   */
  private void display() {
    EDynArray keys = new EDynArray();
    EDynArray keysDesc = new EDynArray();
    EDynArray levels = new EDynArray();
    EDynArray keyDetails = new EDynArray();
    EDynArray table_data = new EDynArray();
    // The maps are reset before updateAvailableKeys fills them again, so entries from a previously
    // shown role do not remain.
    this.levels = new HashMap<>();
    defaults = new HashMap<>();

    keys = initialsKeys;
    keysDesc = initialsKeysDesc;
    levels = initialsLevels;
    keyDetails = initialDetails;

    int count = keys.get(1).dcount(1);
    int am = 1;
    String key = "";
    String keyDesc = "";
    // raise(1) turns each attribute-1 value of the details into its own entry, read by the key's
    // position i.
    EDynArray raised_dts = keyDetails.raise(1);
    EDynArray kept_dts = new EDynArray();
    for (int i = 1; i <= count; i++) {
      key = keys.get(1, i).toString();
      keyDesc = keysDesc.get(1, i).toString();
      if (!(SolarEdition.getInstance().isAuthKeyDisabled(key))) {
        table_data.set(am, 1, key);
        table_data.set(am, 2, keyDesc);
        table_data.set(am, 3, levels.get(1, i));
        kept_dts.set(am, "" + raised_dts.get(i));
        am++;
      }
    }
    updateAvailableKeys();
    EDynArray dt = table_data;
    EDynArray u_dts = keyDetails;

    // The detail array is attached as "details" additional data by row. Its rows are kept in step
    // with table_data, so disabled keys drop their details too.
    table.setData(dt, true, "details", kept_dts);
    // Selecting the first cell fires valueChanged, so the levels label and popup items match the
    // first row.
    if (table_data.dcount() > 0) {
      table.selectCellAt(0, 0);
    }
  }

  /**
   * Queries JAVA.GET.AUTH.KEY.DATA for all keys, fills levels and defaults, and lists in the
   * available table every enabled key not already in the assigned table. Any failure is logged and
   * leaves whatever was filled so far.
   */
  private void updateAvailableKeys() {
    String tmp,lvs;
  	try {
  		EDynArray data = table.getData();
  		if (data == null) {
  		  data = new EDynArray();
  		}
  		EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.AUTH.KEY.DATA", 8);
  		sbr.setArg(0, "");
  		sbr.setArg(3, false);
  		if(userRole != null){
  		  // Without a role, argument 4 is not set before the call.
  		  sbr.setArg(4, userRole.getField(UserRole.KEYS).toString());
  		}
  		sbr.setArg(5, true);//merge_keys
  		sbr.setArg(6, initialsKeys);//initial keys
  		sbr.call();
  		// Each value of argument 1 describes one key: subvalue 1 is the id, 2 the level range, 3
  		// the default level and 9 the description.
  		EDynArray tmpKeys = new EDynArray(sbr.getArg(1));
      EDynArray assigned_levels = new EDynArray(sbr.getArg(2));
  		int a_ct = tmpKeys.dcount(1);
  		int data_row = 1;
  		EDynArray avail_data = new EDynArray();
  		initialsKeysDesc = new EDynArray(sbr.getArg(7));
  		String desc = "";
  		String dflts = "";
  		//add the key into available keys if its not already in the assigned keys list
  		for (int i = 1; i <= a_ct; i++) {
        tmp = tmpKeys.get(1, i, 1).toString();
        lvs = tmpKeys.get(1, i, 2).toString();
        dflts = tmpKeys.get(1, i, 3).toString();
        desc = tmpKeys.get(1, i, 9).toString();
        if (!(SolarEdition.getInstance().isAuthKeyDisabled(tmp))) {
          levels.put(tmp, lvs);
          defaults.put(tmp, dflts);
          //we wont add to data if its already in data
          if ((data == null) || (Tools.locate(tmp, data, 0) < 0)){
            avail_data.set(data_row, tmp +  "\u00fd" + desc);
            data_row++;
          }
        }
      }
  		//add the initial assigned levels and defaults
      int cnt_init = assigned_levels.dcount(1);
      for (int i = 1; i <= cnt_init; i++) {
        levels.put(initialsKeys.get(1,i).toString(), assigned_levels.get(1, i, 1).toString());
        defaults.put(initialsKeys.get(1,i).toString(), assigned_levels.get(1, i, 2).toString());
      }
  		avail_table.setData(avail_data);
  		avail_table.selectCellAt(0, 1);
  	}catch (Exception e){
      LOGGER.error("Failed to complete call to subroutine JAVA.GET.AUTH.KEY.DATA.", e);
    }
  }

  /**
   * Moves rows from the assigned table back to the available table. With allTemplateRows set, the
   * row whose key is "*TP:" plus template is located, and only that row is moved, if found. Rows
   * are moved from last
   * to first so that removing one row does not shift the indexes still to be processed.
   */
  private void removeAuthKey(String template, boolean allTemplateRows){
    int selRow;
    int[] row;
    row = table.getSelectedRowsAbsolute();
    // The selected row of the available table is passed as the target row position for the moved
    // keys.
    selRow = avail_table.getSelectedRow();
    //If the template was deleted, remove its row
    if(allTemplateRows){
      row = new int[]{-1};
      // Every row is scanned, so if more than one row matches, the last one is moved; row[0] stays
      // -1 when none matches and nothing moves.
      for(int i = 0; i < table.getRowCount(); i++){
        if(("*TP:" + template).compareTo(table.getValueAt(i, 0).toString()) == 0){
          row[0] = i;
        }
      }
    }
    else{
      row = table.getSelectedRowsAbsolute();
    }

    for(int i = row.length - 1; i >= 0; i--){
      if(row[i] >= 0){
        authMaint.moveAuthKeyRow(row[i], selRow, table, avail_table, false, null);
      }
    }
    // The role is written back even when no row was moved.
    changed = true;
    updateUserRole();
  }

  /**
   * Moves the selected available rows into the assigned table at the assigned table's selected
   * row, passing defaults so each new row starts at its default level. Rows are taken last to
   * first so earlier indexes stay valid.
   */
  private void assignAuthKey(){
    int selRow;
    int[] row;
    row = avail_table.getSelectedRowsAbsolute();
    selRow = table.getSelectedRow();
    for(int i = row.length - 1; i >= 0; i--){
      if (row[0] >= 0) {
        authMaint.moveAuthKeyRow(row[i], selRow, avail_table, table, true, defaults);
      }
    }
    // Focus moves to the assigned table so its levels can be edited next.
    table.requestFocus();
    changed = true;
    updateUserRole();
  }

    /**
     * Sends initialsKeys and receives descriptions in argument 1 by matching position; on failure
     * the error is logged and initialsKeysDesc keeps its previous contents for display to read.
     */
    private void loadKeysDesc(){
		EclipseSubroutine sbr = new EclipseSubroutine("JAVA.LOAD.AUTH.KEY.DESC", 2);
		sbr.setArg(0, initialsKeys);
		try{
			sbr.call();
			initialsKeysDesc = new EDynArray(sbr.getArg(1));
		}catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine JAVA.LOAD.AUTH.KEY.DESC.", e);
    }
	}
}
