package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.BranchatedFile;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.FieldKey;
import com.obnedor.files.ProductBranch;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * Maintains, per branch or territory, the lead time that overrides the calculated one for a buy
 * line or a product, and the date the override expires.
 */
public class OverrideLeadTimeMaintenance extends ContentPane implements ActionListener
{
  private final BranchatedFile file;
  private final String id;
  private final String name;
  private final String hierarchyBranch;
  private final FieldKey[] keys;
  private final boolean buyLine;
  private BranchatedTable table;

  /**
   * For a buy line.
   * @param file the buy line's branch record
   * @param name the buy line
   * @param hierarchyBranch the branch the buy line screen shows the hierarchy of
   * @param view_only true to only show the overrides
   */
  public OverrideLeadTimeMaintenance(BuyLineBranch file, String name, String hierarchyBranch, boolean view_only)
  {
    this.file = file;
    this.id = name;
    this.name = name;
    this.hierarchyBranch = hierarchyBranch;
    this.buyLine = true;
    this.keys = new FieldKey[] { BuyLineBranch.BRANCH_INDEX, BuyLineBranch.OVERRIDE_LEAD_TIME, BuyLineBranch.OVRD_LEAD_TIME_EXP_DATE };
    setViewOnly(view_only);
  }

  /**
   * For a product.
   * @param file the product's branch record
   * @param productId the product id
   * @param name the product's description
   * @param hierarchyBranch the branch the product screen shows the hierarchy of
   * @param view_only true to only show the overrides
   */
  public OverrideLeadTimeMaintenance(ProductBranch file, String productId, String name, String hierarchyBranch, boolean view_only)
  {
    this.file = file;
    this.id = productId;
    this.name = name;
    this.hierarchyBranch = hierarchyBranch;
    this.buyLine = false;
    this.keys = new FieldKey[] { ProductBranch.BRANCHES, ProductBranch.LEAD_DAYS, ProductBranch.OVRD_LT_EXP_DATE };
    setViewOnly(view_only);
  }

  @Override
  public void initContent()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[3];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Branch/Terr", false, 15);
    cols[1] = TableColumnFactory.createNumberColumn("Lead Time (Days)", 0, false, true);
    cols[2] = TableColumnFactory.createDateColumn("Expires", true, 10, true);
    table = new BranchatedTable(cols, keys);
    addViewOnlyComponent(table);

    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add(buyLine ? "Buy Line : " : "Product : ", new JLabel(id), .3);
    bar.add("", table.getHierarchyLabel(), .4);
    bar.add("", table.getLineInfoComponent(), .3);
    setLayout(new BorderLayout());
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(bar, BorderLayout.SOUTH);
  }

  @Override
  public String getTitle()
  {
    return "Override Lead Time - " + name;
  }

  @Override
  public void frameOpened(EclipseFrameEvent e)
  {
    table.setData(file, hierarchyBranch);
    file.startChanges();
  }

  private void save()
  {
    if (file.isChanged()) {
      file.commitChanges();
      file.startChanges();
    }
  }

  @Override
  public boolean windowCloseAllowed()
  {
    if (!file.isChanged()) {
      file.ignoreChanges();
      return true;
    }
    int op = EclipseOptionPane.showSaveDialog(this);
    if (op == EclipseOptionPane.YES_OPTION) {
      file.commitChanges();
      return true;
    } else if (op == EclipseOptionPane.NO_OPTION) {
      file.ignoreChanges();
      return true;
    }
    return false;
  }

  @Override
  public boolean hasExternalMenus()
  {
    return true;
  }

  @Override
  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("File", 'F', this, this);
    table.addStandardMenuItems(menus[0]);
    menus[0].addSeparator();
    menus[0].addItem("Save", 'S', 0, true, false);
    menus[0].addItem("Exit", 'x', 0, this);
    return menus;
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("Exit")) {
      closeWindow();
    } else if (e.getActionCommand().equals("Save")) {
      save();
    }
  }
}
