package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.files.BranchatedFile;
import com.obnedor.files.FieldKey;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits UET parameters for one product, buy line or price line in a branch/territory table, with
 * one tab each for sales, purchases and transfers sharing a single table.
 */
public class UETParamMaint
    extends ContentPane
    implements ActionListener, ChangeListener {

  private BranchatedFile file_br;
  private boolean view_only_ovrd;
  private String init_hier_br;
  private BranchatedTable table;
  private char ftype;
  private FieldKey[] keys;
  private EclipseTabbedPane tabs;
  private JPanel purch_panel;
  private JPanel sales_panel;
  private JPanel trans_panel;
  private JLabel hier_label;
  private JLabel id_label;
  private JCheckBoxMenuItem toggle_item;

  private String title_desc;

  // document field data positions
  private int terr_pos;
  private int uet_pos;

  /**
   * UETParamMaint constructor
   * 
   * @param file_type Product (P), Buy Line (B) or Price Line (L).
   * @param file The current product or buy line branchated file
   * @param terr_pos Territory position field.
   * @param uet_pos UET Parameters field.
   * @param title_desc The product or buy line description for the window title
   */
  public UETParamMaint(char file_type, BranchatedFile file, int terr_pos,
      int uet_pos, String title_desc) {
    this(file_type, file, terr_pos, uet_pos, null, title_desc, false);
  }

  /**
   * UETParamMaint constructor
   * 
   * @param file_type Product (P), Buy Line (B) or Price Line (L).
   * @param file The current product or buy line branchated file
   * @param terr_pos Territory position field.
   * @param uet_pos UET Parameters field.
   * @param init_hier_br The current hierarchy
   * @param title_desc The product or buy line description for the window title
   */
  public UETParamMaint(char file_type, BranchatedFile file, int terr_pos,
      int uet_pos, String init_hier_br, String title_desc) {
    this(file_type, file, terr_pos, uet_pos, init_hier_br, title_desc, false);
  }

  /**
   * UETParamMaint constructor
   * 
   * @param file_type Product (P), Buy Line (B) or Price Line (L).
   * @param file The current product or buy line branchated file
   * @param terr_pos Territory position field.
   * @param uet_pos UET Parameters field.
   * @param title_desc The product or buy line description for the window title
   * @param view_only The starting state of the window
   */
  public UETParamMaint(char file_type, BranchatedFile file, int terr_pos,
      int uet_pos, String title_desc, boolean view_only) {
    this(file_type, file, terr_pos, uet_pos, null, title_desc, view_only);
  }

  /**
   * UETParamMaint constructor
   * 
   * @param file_type Product (P), Buy Line (B) or Price Line (L).
   * @param file The current product or buy line branchated file
   * @param terr_pos Territory position field.
   * @param uet_pos UET Parameters field.
   * @param init_hier_br The current hierarchy
   * @param title_desc The product or buy line description for the window title
   * @param view_only The starting state of the window
   */
  public UETParamMaint(char file_type, BranchatedFile file, int terr_pos,
      int uet_pos, String init_hier_br, String title_desc, boolean view_only) {

    this.ftype = file_type;
    this.file_br = file;

    // position on the document
    this.terr_pos = terr_pos;
    this.uet_pos = uet_pos;

    // initial hierarchy branch if specified
    this.init_hier_br = init_hier_br;
    // An empty hierarchy branch is stored as null so frameOpened skips the hierarchy view for it.
    if (init_hier_br != null && init_hier_br.equals("")) {
      this.init_hier_br = null;
    }

    this.view_only_ovrd = view_only;
    this.title_desc = title_desc;
  }

  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();
    if (cmd.equals("Exit")) {
      closeWindow();
    }
  }

  /**
   * Only one scroll container exists, so it is moved out of its current panel and into the panel
   * of the selected tab.
   */
  public void stateChanged(ChangeEvent ev) {
    int index = tabs.getSelectedIndex();
    Component comp = table.getScrollContainer().getParent();
    Container container = table.getScrollContainer();
    ((JPanel) comp).remove(container);
    if (index == 0) {
      this.sales_panel.add(container, BorderLayout.CENTER);
    } else if (index == 1) {
      this.purch_panel.add(container, BorderLayout.CENTER);
    } else if (index == 2) {
      this.trans_panel.add(container, BorderLayout.CENTER);
    }

    // Tab index 0, 1, 2 maps to display type 1, 2, 3; for example the Transfers tab (index 2)
    // reads UET values with display type 3.
    setFieldKeys(index + 1);

  }

  public void frameOpened(EclipseFrameEvent ev) {
    // startChanges must precede setData so edits are tracked for the isChanged and commit/ignore
    // logic in windowCloseAllowed.
    this.file_br.startChanges();
    this.table.setData(this.file_br, init_hier_br);
    if (init_hier_br != null) {
      toggle_item.setSelected(true);
      hier_label.setText("Hierarchy");
    }
    // Applied after the data is loaded so the override, not the default state, decides
    // editability.
    setViewOnly(this.view_only_ovrd);
    if (this.ftype == 'P')
      id_label.setText("Product : " + this.file_br.getID());
    else if (this.ftype == 'B')
      id_label.setText("Buy Line : " + this.file_br.getID());
    else if (this.ftype == 'L')
      id_label.setText("Price Line : " + this.file_br.getID());

  }

  /**
   * Fills the seven keys in column order: key 0 is the territory field and keys 1 to 6 are the six
   * UET values of the given display type, matching the columns built in createCenterPanel.
   */
  private void setFieldKeys(int display_type) {
    this.keys[0] = FieldKey.getFieldKey(this.terr_pos);
    this.keys[1] = FieldKey.getFieldKey(this.uet_pos, display_type, 1);
    this.keys[2] = FieldKey.getFieldKey(this.uet_pos, display_type, 2);
    this.keys[3] = FieldKey.getFieldKey(this.uet_pos, display_type, 3);
    this.keys[4] = FieldKey.getFieldKey(this.uet_pos, display_type, 4);
    this.keys[5] = FieldKey.getFieldKey(this.uet_pos, display_type, 5);
    this.keys[6] = FieldKey.getFieldKey(this.uet_pos, display_type, 6);

    // On the first call from initContent the table does not exist yet, so only the keys are set;
    // later calls reload the data under the current hierarchy branch.
    if (this.table != null) {
      this.table.setDisplayKeys(keys);
      String h_branch = this.table.getHierarchyBranch();
      table.setData(this.file_br, h_branch);
    }
  }

  public boolean windowCloseAllowed() {
    boolean result = true;
    if (this.file_br.isChanged()) {
      int ret_val = EclipseOptionPane.showSaveDialog(this);
      // 0 keeps the window open, 1 discards changes, 6 commits them; any other value closes
      // without committing or discarding.
      switch (ret_val) {
        case EclipseOptionPane.CANCEL_OPTION:
          // Cancel: keep the window open
          result = false;
          break;
        case EclipseOptionPane.NO_OPTION:
          this.file_br.ignoreChanges();
          result = true;
          break;
        case EclipseOptionPane.YES_OPTION:
          this.file_br.commitChanges();
          result = true;
          break;
      }
    } else {
      // Ending the change session even when nothing changed balances the startChanges call in
      // frameOpened.
      file_br.ignoreChanges();
    }

    return result;
  }

  public void initContent() {
    // keys must exist and be filled before createCenterPanel, which passes this array to the
    // table.
    this.keys = new FieldKey[7];

    setFieldKeys(1);

    this.setLayout(new BorderLayout());
    this.add(createCenterPanel(), BorderLayout.CENTER);
    // The center panel is built first because the top and status panels use the table it creates.
    this.add(createTopPanel(), BorderLayout.NORTH);
    this.add(createStatusBar(), BorderLayout.SOUTH);
    this.addViewOnlyComponent(table);
    this.setTitle("UET Parameter Maintenance - " + this.title_desc);
  }

  private Container createCenterPanel() {
    EclipseTableColumn[] cols = new EclipseTableColumn[7];
    cols[0] = TableColumnFactory.createBranchColumn("Branch\nTerritory", false,
        7, true, true, 15);
    cols[1] = TableColumnFactory.createNumberColumn("Early Days", 0, 0, true,
        15);
    cols[2] = TableColumnFactory.createNumberColumn("Late Days", 0, 0, true, 15);
    cols[3] = TableColumnFactory.createNumberColumn("Under Quantities", 0, 0,
        true, 20);
    cols[4] = TableColumnFactory.createNumberColumn("Over Quantities", 0, 0,
        true, 20);
    cols[5] = TableColumnFactory.createNumberColumn("Under %", 0, 0, true, 15);
    cols[6] = TableColumnFactory.createNumberColumn("Over %", 0, 0, true, 15);

    table = new BranchatedTable(cols, keys);
    JPanel p = new JPanel(new BorderLayout());
    Container x = table.getScrollContainer();
    p.add(x, BorderLayout.CENTER);

    return p;
  }

  private JPanel createTopPanel() {
    tabs = new EclipseTabbedPane();
    sales_panel = new JPanel(new BorderLayout());
    purch_panel = new JPanel(new BorderLayout());
    trans_panel = new JPanel(new BorderLayout());

    sales_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
    tabs.addTab("Sales", sales_panel, KeyEvent.VK_S);
    tabs.addTab("Purchases", purch_panel, KeyEvent.VK_P);
    tabs.addTab("Transfers", trans_panel, KeyEvent.VK_T);
    tabs.setTabPlacement(JTabbedPane.TOP);
    tabs.addChangeListener(this);

    JPanel panel = new JPanel();
    panel.add(tabs);

    return panel;
  }

  private JPanel createStatusBar() {
    EclipseStatusBar sbar = new EclipseStatusBar();
    this.id_label = new JLabel();
    this.hier_label = this.table.getHierarchyLabel();
    sbar.add(id_label, 10, 1.0);
    sbar.add(getViewOnlyLabel(), 5, 0.5);
    sbar.add(hier_label, 5, 0.25);

    return sbar;
  }

  public boolean hasExternalMenus() {
    return true;
  }

  public Component[] getExternalMenus() {
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("File", 'F', this, this);
    this.table.addStandardMenuItems(menus[0]);
    menus[0].addSeparator();
    menus[0].addItem("Exit", 'x', 0, this);
    return menus;
  }
}
