/*
 * Edits the branch-level forecast settings of one buy line in a table with one row per branch or
 * territory. The caller passes the buy line and its branch record. frameOpened starts change
 * tracking on both before loading the table, and windowCloseAllowed ends it by committing or
 * discarding both. The File menu can open the buy line parameter dialog on the same branch record
 * and view-only setting. initContent must run before frameOpened, because it creates the table and
 * the view-only label that frameOpened uses.
 */
package com.obnedor.maintenance;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.files.BuyLine;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

/**
 * Buyline Forecast info.
 *
 */

public class BuyLineForecastMaint
    extends ContentPane
    implements ActionListener
{
  private BranchatedTable table;
  /**
   * The branch to show first; it is null, never empty, when none is given.
   */
  private String init_br;
  private BuyLineBranch bline_br;
  private BuyLine bline;
  /**
   * View-only flag passed in by the caller; it locks the table and is handed on to the parameter
   * dialog.
   */
  private boolean view_only_ovrd;
  private JLabel vo_label;

  /**
   * Constructor.
   *
   * @param buy_line
   *          The Buy Line record
   * @param buy_line_br
   *          The branch record
   * @param init_br
   *          The branch to start with
   * @param view_only
   *          Whether view only was specified from another dialog
   */

  public BuyLineForecastMaint(BuyLine buy_line, BuyLineBranch buy_line_br,
      String init_br,
      boolean view_only)
  {
    bline_br = buy_line_br;
    bline = buy_line;
    this.init_br = init_br;
    // An empty branch code is stored as null, so the table receives a single form for no initial
    // branch.
    if (init_br != null && init_br.equals(""))
    {
      this.init_br = null;
    }
    view_only_ovrd = view_only;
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
    else if (cmd.equals("Forecast Parameters"))
    {
      // The nested dialog gets this window's branch record and view-only flag; 'B' selects buy
      // line keys and false keeps the hierarchy.
      EclipseWindowController.showDialog(this, new BuyLineParameterMaint('B', bline_br, false, view_only_ovrd), true);
    }
  }

  /**
   * Called by system when close button pressed to test whether window should
   * close.
   */

  public boolean windowCloseAllowed()
  {
    // Only the branch record is tested for changes, but both records are committed or discarded
    // together.
    if (bline_br.isChanged())
    {
      int ret_val = EclipseOptionPane.showSaveDialog("buyLineForecastSave", this);
      if (ret_val == EclipseOptionPane.YES_OPTION)
      {
        bline_br.commitChanges();
        bline.commitChanges();
        return true;
      }
      else if (ret_val == EclipseOptionPane.CANCEL_OPTION)
      {
        // Cancel keeps the window open with its changes still pending.
        return false;
      }
      else if (ret_val == EclipseOptionPane.NO_OPTION)
      {
        bline_br.ignoreChanges();
        bline.ignoreChanges();
        return true;
      }
    }
    else
    {
      bline_br.ignoreChanges();
      bline.ignoreChanges();
    }
    // This is reached when nothing changed or when the save dialog returns a value other than the
    // three handled ones; the window may then close.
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
    // Tracking starts before the table loads, so every later edit can be committed or discarded on
    // close.
    bline_br.startChanges();
    bline.startChanges();

    if (view_only_ovrd)
    {
      vo_label.setText("View Only");
      // setViewOnly reaches the table because initContent registered it with addViewOnlyComponent.
      setViewOnly(true);
    }

    table.setData(bline_br, init_br);
  }

  public boolean hasExternalMenus()
  {
    return true;
  }

  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("File", 'F', this, this);
    // Forecast Parameters is bound to F3 and handled by actionPerformed under that name.
    menus[0].addItem("Forecast Parameters", KeyEvent.VK_F3, 0, this);
    menus[0].addSeparator();
    table.addStandardMenuItems(menus[0]);
    menus[0].addSeparator();
    menus[0].addExitItem();
    return menus;
  }

  public void initContent()
  {
    // keys[i] names the record field shown in cols[i], so the two arrays must keep the same length
    // and order.
    FieldKey[] keys = new FieldKey[8];
    keys[0] = BuyLineBranch.BRANCH_INDEX;
    keys[1] = BuyLineBranch.FORECAST_METHOD;
    keys[2] = BuyLineBranch.SEASONAL;
    keys[3] = BuyLineBranch.LOST_SALE;
    keys[4] = BuyLineBranch.EXCEPTIONAL_SALES_PERCENT;
    keys[5] = BuyLineBranch.TREND_PERCENT;
    keys[6] = BuyLineBranch.ECONOMIC_ORDER_QTY;
    keys[7] = BuyLineBranch.ECONOMIC_ORDER_QTY_PERCENT;

    EDynArray forecastIds = new EDynArray();
    forecastIds.set(1, 1, "S");
    forecastIds.set(1, 2, "M");

    EDynArray forecastDisp = new EDynArray();
    forecastDisp.set(1, 1, 1, "S");
    forecastDisp.set(1, 1, 2, "Standard");
    forecastDisp.set(1, 2, 1, "M");
    forecastDisp.set(1, 2, 2, "Median");

    // A third method, E, is offered only when this add-on is enabled, and its id and display pair
    // are both added at position 3.
    if (AddOnProducts.isAddOnEnabled(117))
    {
      forecastIds.set(1, 3, "E");
      forecastDisp.set(1, 3, 1, "E");
      forecastDisp.set(1, 3, 2, "Epicor IPO");
    }

    DataValidation forecastValidation = new DataValidation();
    forecastValidation.setDataList(forecastIds, forecastIds, forecastDisp);

    EclipseTableColumn[] cols = new EclipseTableColumn[8];
    cols[0] = TableColumnFactory.createBranchColumn("Branch/\nTerr", false,
        7, true, true, 15);
    cols[1] = TableColumnFactory.createInputTableColumn("Forecast\nMethod",
        forecastValidation, 1, false, false, true, 12);
    cols[2] = TableColumnFactory.createYNColumn("Seasonal", true, false, 12);
    cols[3] = TableColumnFactory.createNumberColumn("Lost Sale", 0, 0, true, 12);
    cols[4] = TableColumnFactory.createNumberColumn("Exceptional %", 0, 0, true, 15);
    cols[5] = TableColumnFactory.createNumberColumn("Trend %", 0, 0, true, true, false,
        true, 10);
    cols[6] = TableColumnFactory.createNumberColumn("EOQ $", 2, 2, true, 10);
    cols[7] = TableColumnFactory.createNumberColumn("EOQ %", 0, 0, true, 10);

    table = new BranchatedTable(cols, keys);
    // create status bar
    EclipseStatusBar sbar = new EclipseStatusBar();
    vo_label = new JLabel();
    vo_label.setForeground(Color.red);
    sbar.add(vo_label, 10, 1.0);
    sbar.add(table.getHierarchyLabel(), 5, 0.5);

    addViewOnlyComponent(table);

    setLayout(new BorderLayout());

    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(sbar, BorderLayout.SOUTH);

    pack();
    setTitle("Buy Line Forecast Parameters Maintenance - " +
        bline.getField(BuyLine.DESCRIPTION));
  }
}
