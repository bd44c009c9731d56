/*
 * Edits demand parameters (regular and seasonal hits, minimum and maximum days, auto trend,
 * include directs) per branch, for either a buy line or a product as chosen by file_type 'B' or
 * 'P'. The constructor picks the matching field keys, and initContent builds a nine-column table
 * with grouped headers from them. frameOpened loads the record and starts change tracking, and
 * windowCloseAllowed commits or discards the pending changes. The Edit menu opens the auto trend
 * and advanced trend cap dialogs on the same record. branch_only is passed to the table and
 * disables the File items that mention Hierarchy.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.files.BranchatedFile;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.FieldKey;
import com.obnedor.files.ProductBranch;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.ColumnGroup;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.GroupableTableHeader;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Maintenance screen for Buy Line or Product demand parameters.
 *
 */

public class BuyLineParameterMaint
    extends ContentPane
    implements ActionListener
{
  /**
   * The branched record (Buy Line or Product)
   */
  private BranchatedFile file_br;
  /**
   * The file type
   */
  private char file_type;
  /**
   * Whether branches only (no hierarchy)
   */
  private boolean branch_only;
  /**
   * Table
   */
  private BranchatedTable table;
  /**
   * Column keys
   */
  private FieldKey[] keys;

  /**
   * The constructor.
   */

  public BuyLineParameterMaint(char file_type, BranchatedFile file, boolean branch_only, boolean view_only)
  {
    this.file_type = file_type;
    file_br = file;
    this.branch_only = branch_only;
    // view_only is a field inherited from ContentPane, and it is passed on to both trend dialogs.
    this.view_only = view_only;
    // Keys are set here so they exist before initContent builds the table from them.
    initKeys();
  }

  /**
   * Called by system when an action is performed and sends to appropriate
   * method.
   *
   * @param ev
   *          The event
   */

  public void actionPerformed(ActionEvent ev)
  {
    String cmd = ev.getActionCommand();
    if (cmd.equals("Exit"))
    {
      closeWindow();
    }
    else if (cmd.equals("Auto Trend"))
    {
      // Both trend dialogs receive the same record, file type and view-only setting.
      EclipseWindowController.showDialog(this, new AutoTrendMaint(file_type, file_br, view_only), true);
    }
    else if (cmd.equals("Advanced Trend Cap"))
    {
      EclipseWindowController.showDialog(this, new AdvancedTrendMaint(file_type, file_br, view_only), true);
    }
  }

  /**
   * Called by system when close button pressed to test whether window should
   * close.
   */

  public boolean windowCloseAllowed()
  {
    // Yes commits, Cancel keeps the window open, and No discards. Any other answer lets the window
    // close with neither step taken.
    if (file_br.isChanged())
    {
      int ret_val = EclipseOptionPane.showSaveDialog("saveDialog", this);
      if (ret_val == EclipseOptionPane.YES_OPTION)
      {
        file_br.commitChanges();
        return true;
      }
      else if (ret_val == EclipseOptionPane.CANCEL_OPTION)
      {
        return false;
      }
      else if (ret_val == EclipseOptionPane.NO_OPTION)
      {
        file_br.ignoreChanges();
        return true;
      }
    }
    else
    {
      // With nothing changed, tracking is ended by discarding.
      file_br.ignoreChanges();
    }
    return true;
  }


  /**
   * Called by system when frame opens to set up data.
   *
   * @param ev
   *          The event
   */

  public void frameOpened(EclipseFrameEvent ev)
  {
    // The table is loaded before tracking starts.
    table.setData(file_br);
    file_br.startChanges();
  }

  public boolean hasExternalMenus()
  {
    return true;
  }

  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[2];
    menus[0] = new EMenu("File", 'F', this, this);
    table.addStandardMenuItems(menus[0]);

    // With branches only, every File item whose text contains Hierarchy is disabled. Null entries
    // are skipped by the check below.
    if (branch_only)
    {
      // branches only - no hierarchy
      for(int i = 0; i < menus[0].getItemCount(); i++)
      {
        if (menus[0].getItem(i) != null && menus[0].getItem(i).getText().indexOf("Hierarchy") >= 0)
        {
          menus[0].getItem(i).setEnabled(false);
        }
      }
    }

    menus[0].addSeparator();
    menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

    menus[1] = new EMenu("Edit", 'E');
    menus[1].addItem("Auto Trend", KeyEvent.VK_A, 0, this);
    menus[1].addItem("Advanced Trend Cap", 100, 0, this);

    return menus;
  }

  /**
   *  Init for the keys array.
   */

  private void initKeys()
  {
    // Nine keys, one per column in createCenter and in the same order. Any file_type other than
    // 'P' or 'B' leaves every key null.
    keys = new FieldKey[9];
    if (file_type == 'P')
    {
      keys[0] = ProductBranch.BRANCHES;
      keys[1] = ProductBranch.FP_REG_HITS;
      keys[2] = ProductBranch.FP_REG_MIN_DAYS;
      keys[3] = ProductBranch.FP_REG_MAX_DAYS;
      keys[4] = ProductBranch.FP_SEAS_HITS;
      keys[5] = ProductBranch.FP_SEAS_MIN_DAY;
      keys[6] = ProductBranch.FP_SEAS_MAX_DAY;
      keys[7] = ProductBranch.FP_AUTOTREND;
      keys[8] = ProductBranch.FP_INCL_DIRS;
    }
    else if (file_type == 'B')
    {
      keys[0] = BuyLineBranch.BRANCH_INDEX;
      keys[1] = BuyLineBranch.REGULAR_HITS;
      keys[2] = BuyLineBranch.REGULAR_MIN_DAYS;
      keys[3] = BuyLineBranch.REGULAR_MAX_DAYS;
      keys[4] = BuyLineBranch.SEASONAL_HITS;
      keys[5] = BuyLineBranch.SEASONAL_MIN_DAYS;
      keys[6] = BuyLineBranch.SEASONAL_MAX_DAYS;
      keys[7] = BuyLineBranch.AUTO_TREND;
      keys[8] = BuyLineBranch.INCLUDE_DIRECTS;
    }
  }

  public void initContent()
  {
    setLayout(new BorderLayout());
    add(createCenter(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
    // Any type other than 'B' gets the product title.
    if (file_type == 'B')
    {
      setTitle("Buy Line Parameter Maintenance");
    }
    else
    {
      setTitle("Product Demand Parameters");
    }
  }

  /**
   * Create the center area.
   *
   * @return scroll pane
   */

  private Container createCenter()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[9];
    cols[0] = TableColumnFactory.createBranchColumn("Branch", false, 5, true, true, 10);
    cols[1] = TableColumnFactory.createNumberColumn("Hits",0, 0, true, 8);
    cols[2] = TableColumnFactory.createNumberColumn("Minimum Days", 0, 0, true, 15);
    cols[3] = TableColumnFactory.createNumberColumn("Maximum Days", 0, 0, true, 15);
    cols[4] = TableColumnFactory.createNumberColumn("Hits",0, 0, true, 8);
    cols[5] = TableColumnFactory.createNumberColumn("Minimum Days", 0, 0, true, 15);
    cols[6] = TableColumnFactory.createNumberColumn("Maximum Days", 0, 0, true, 15);
    cols[7] = TableColumnFactory.createYNColumn("Auto\nTrend", true, true, 8);
    cols[8] = TableColumnFactory.createYNColumn("Include\nDirects", true, true, 8);

    // branch_only is negated here, so a branches-only screen passes false.
    table = new BranchatedTable(cols, keys, !branch_only);

    // Group the headers
    GroupableTableHeader hdr = new GroupableTableHeader(table.getColumnModel());
    // Columns 1 to 3 and 4 to 6 share the same labels, so the Regular and Seasonal group headers
    // tell them apart. The grouped header then replaces the table's own header.
    ColumnGroup grp = new ColumnGroup("Regular");
    grp.add(cols[1]);
    grp.add(cols[2]);
    grp.add(cols[3]);
    hdr.addColumnGroup(grp);
    grp = new ColumnGroup("Seasonal");
    grp.add(cols[4]);
    grp.add(cols[5]);
    grp.add(cols[6]);
    hdr.addColumnGroup(grp);
    table.setTableHeader(hdr);

    return table.getScrollContainer();
  }

  /**
   * Create the status bar.
   *
   * @return panel
   */

  private JPanel createStatusBar()
  {
    EclipseStatusBar sbar = new EclipseStatusBar();
    // Only 'B' and 'P' get an ID label, and other types show none.
    if (file_type == 'B')
    {
      sbar.add("Buy Line : ", new JLabel(file_br.getID()), 1, .3);
    }
    else if (file_type == 'P')
    {
      sbar.add("Product : ", new JLabel(file_br.getID()), 1, .3);
    }
    JLabel hier_label = table.getHierarchyLabel();
    // The view-only label, the hierarchy label and the table's line info follow the ID in this
    // order.
    sbar.add(getViewOnlyLabel(), 1, .3);
    sbar.add(hier_label, 5, .2);
    sbar.add("", table.getLineInfoComponent(), 1, .2);
    return sbar;
  }

}
