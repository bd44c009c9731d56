/*
 * Shows the procurement sources for one order line in an editable table and sends the chosen
 * quantities back through host subroutines. When the frame opens, init calls JAVA.OE.PROCURE.INIT,
 * fills the table and sets the shared limits (max_qty, avail_now, cut_lgth, um_qty, buyPkg,
 * divOpt). inputValueChanged and saveAndClose both read those fields. Edits and added vendors set
 * changed, and windowCloseAllowed uses that flag to offer a save. The save scales table quantities
 * by um_qty, may run OECheckPIL, then calls the update subroutine until it returns no more
 * actions. Menu commands reload across all branches, add a vendor row or open inquiry windows for
 * the selected source's branch.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.Product;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LineItemProcurement extends ContentPane
    implements ActionListener, TableInputChangeListener, ListSelectionListener {
  /**
   * Keeps the order and line id, which go into every subroutine call. Menus are built here, but
   * the table and labels only exist after initContent, and init depends on them.
   */
  public LineItemProcurement(Ledger order, String ldid) {
    super("Line Item Procurement");
    this.order = order;
    this.ldid = ldid;
    setNoWindowCloseIfUnvalidated(true);

    buildMenus();
  }

  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  @Override
  public Component[] getExternalMenus() {
    return menus;
  }

  protected void buildMenus() {
    menus = new EMenu[2];

    // if you modify this set of menus, then you
    // have to also watch how the settings for the
    // menuitems is set
    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("All Branches", 'A', 0, this);
    menus[0].addItem("Additional Vendors", 'D', 0, this);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1] = new EMenu("Inquiries", 'Q');
    menus[1].addItem("Inventory Inquiry", 'I', 0, this);
    menus[1].addItem("Future Ledger", 'F', 0, this);
    menus[1].addItem("History Ledger", 'H', 0, this);

    // The items are fetched by position, so indices 0 and 1 must stay the first two File items and
    // 1 and 2 the last two Inquiries items. init enables or disables these stored components
    // directly.
    all_br_menuitem = menus[0].getMenuComponent(0);
    all_vn_menuitem = menus[0].getMenuComponent(1);

    future_led_menuitem = menus[1].getMenuComponent(1);
    hist_led_menuitem = menus[1].getMenuComponent(2);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    // File Menu
    if (cmd.equals("All Branches")) {
      // The label is set before reloading. init(true) passes "1" as argument 3 and also skips its
      // own all-branches prompt.
      all_br_label.setText("*All*");
      init(true);
    } else if (cmd.equals("Additional Vendors")) {
      addVendor();
    }
    // Inquiries
    else if (cmd.equals("Inventory Inquiry")) {
      EclipseWindowController.createWindow(this, new InventoryInquiry(pn, order.getField(Ledger.STOCK_BRANCH)));
    } else if (cmd.equals("Future Ledger")) {
      int row = table.getSelectedRow();

      if (row < 0) {
        EclipseOptionPane.showErrorMessage("actionPerformed1", this, "No procurement source selected");
      } else {
        String br = getSourceBr(row);

        // Non-branch sources fall back to the order's stock branch. For example, "B12" opens
        // branch 12, while a vendor row or an empty source uses STOCK_BRANCH.
        if (br.equals("")) br = order.getField(Ledger.STOCK_BRANCH);

        EclipseWindowController.createWindow(this, new ProductFutureLedger(pn, br));
      }
    } else if (cmd.equals("History Ledger")) {
      int row = table.getSelectedRow();

      if (row < 0) {
        EclipseOptionPane.showErrorMessage("actionPerformed2", this, "No procurement source selected");
      } else {
        String br = getSourceBr(row);

        if (br.equals("")) br = order.getField(Ledger.STOCK_BRANCH);

        EclipseWindowController.createWindow(this, new InventoryHistoryLedger(pn, "", br));
      }
    } else if (cmd.equals("Exit")) closeWindow();
  }

  /**
   * Prompts for a host-validated vendor and adds it only if it is not already in the table. For a
   * new vendor it calls OE.PROCURE.ADD.VENDOR and appends a row built from the outputs. A vendor
   * that is already present is silently ignored.
   */
  public void addVendor() {
    final String prompt = "Procure Vendor";
    Validation vend_val = new Validation("S:VERF.VEN.SF", "TENTITY;X;1;1");

    EDynArray result =
        EclipseOptionPane.showInputDialog("additionalVendors", this, prompt, vend_val, "", "Line Item Procurement", 20, true, false);

    if (!result.equals("")) {
      // A negative locate result means the vendor id is not yet among the existing row sources.
      if (table.getData().locate(result.toString(1), 1) < 0) {
        try {
          OESubroutine subr = new OESubroutine(order, "OE.PROCURE.ADD.VENDOR", 7, false, ldid);
          subr.setArg(0, order.getID());
          subr.setArg(1, Integer.toString(order.getGen()));
          subr.setArg(2, ldid);
          subr.setArg(3, result.toString(1));
          subr.call();

          // Attributes 1 to 6 fill columns SRC_COL to VIA_COL in order: id and description, date
          // from arg 4, availability "Plenty", zero surplus, zero procure qty, and ship via from
          // arg 5.
          EDynArray newRow = new EDynArray();
          newRow.set(1, 1, result.toString(1));
          newRow.set(1, 2, result.toString(2));
          newRow.set(2, subr.getArg(4));
          // "Plenty" makes inputValueChanged skip the per-row availability check for this source.
          newRow.set(3, "Plenty");
          newRow.set(4, "0");
          newRow.set(5, "0");
          newRow.set(6, subr.getArg(5));

          // newShpIDs stays null until the first vendor is added. saveAndClose sends it as
          // argument 12 either way.
          if (newShpIDs == null) {
            newShpIDs = new EDynArray();
          }

          // One entry is appended per added vendor, in the order the rows were added.
          newShpIDs.append(subr.getArg(6));

          table.addRow(newRow.lower(1));
          changed = true;
        } catch (Exception e) {
          // On failure nothing is appended and changed is left as it was.
          LOGGER.error("Failed to complete call to subroutine OE.PROCURE.ADD.VENDOR.", e);
        }
      }
    }
  }

  /**
   * Validates each edit against the limits loaded by init. On a violation the old value is written
   * back into the cell.
   */
  @Override
  public void inputValueChanged(TableInputChangeEvent e) {
    int change_row = e.getRow();

    switch (e.getColumn()) {
      case QTY_COL:
        int new_qty = Tools.uniInt(e.getNewID());
        // Quantities here are in table units, before the um_qty scaling applied by init and
        // saveAndClose.
        double total_qty = 0;

        int row_ct = table.getRowCount();

        for (int i = 0; i < row_ct; i++) {
          total_qty += Tools.uniInt(table.getIDValueAt(i, QTY_COL));
        }

        // The cut length is converted to table units when um_qty exceeds 1. For example, cut_lgth
        // 100 with um_qty 10 gives 10, so a total of 25 leaves 5 and is rejected.
        if (cut_lgth > 0) {
          double chk_cut_lgth = cut_lgth;
          if (um_qty > 1) {
            chk_cut_lgth = cut_lgth / um_qty;
          }

          if ((total_qty % chk_cut_lgth) > 0) {
            EclipseOptionPane.showErrorMessage(
                "inputValueChanged3", this, "Must procure a multiple of cut Length: " + Tools.field(Double.toString(chk_cut_lgth), ".", 1));

            table.setIDValueAt(e.getOldID(), change_row, QTY_COL, false);
            break;
          }
        }

        // The total over all rows may not exceed the procurable figure from the status bar. With
        // max_qty 50 and avail_now 20, a total of 35 is rejected with "30".
        if (total_qty > (max_qty - avail_now)) {
          EclipseOptionPane.showErrorMessage("inputValueChanged1", this, "Maximum procure quantity: " + Integer.toString(max_qty - avail_now));

          table.setIDValueAt(e.getOldID(), change_row, QTY_COL, false);
          break;
        }

        String avail = table.getIDValueAt(change_row, AVAIL_COL);

        // The availability check applies only to the edited row and is skipped for "Plenty"
        // sources.
        if (!avail.equals("Plenty")) {
          int avail_qty = Tools.uniInt(avail);
          int tmpQty = new_qty;

          // With divOpt "O" the quantity rounds up to a whole buyPkg before comparison. For
          // example, 7 with buyPkg 5 gives quotient 1 and remainder 2, so 2 packages make 10.
          if (divOpt.equals("O")) {
            int tmpDiv = tmpQty / buyPkg;
            int tmpMod = tmpQty % buyPkg;

            if (tmpMod > 0) {
              tmpDiv++;
            }
            tmpQty = buyPkg * tmpDiv;
          }

          // Users holding the PROCUREMENT.OVERRIDE.AVL key, checked in init, may exceed a source's
          // availability.
          if (tmpQty > avail_qty && !override_avail_ok) {
            EclipseOptionPane.showErrorMessage("inputValueChanged2", this, "Cannot procure more than available from this source");

            table.setIDValueAt(e.getOldID(), change_row, QTY_COL, false);
          }
        }

        break;

      case VIA_COL:
        String new_via = e.getNewID();
        // The date comes from the ship via's own lead time when ship_vias lists it with a
        // non-empty value. Otherwise the row's branch lead time is used. For example, today 1000
        // plus lead "3" gives 1003.
        int pos = Tools.locate(new_via, ship_vias, 1, 1);
        Integer new_dt;

        if ((pos > 0) && !via_leadtimes.get(1, pos).equals("")) {
          new_dt = today + Tools.uniInt(via_leadtimes.get(1, pos));
        } else {
          // br_leadtime positions start at 1 while table rows start at 0, hence the change_row +
          // 1.
          new_dt = today + br_leadtime.get(change_row + 1).toInt();
        }

        table.setIDValueAt(new_dt.toString(), change_row, DT_COL, false);

        break;
    }

    // Reached after every edit, including rejected ones that were reverted, so closing will still
    // prompt.
    changed = true;
  }

  /**
   * Source ids starting with 'B' are branches. "B12" returns "12", and any other or empty source
   * returns "".
   */
  protected String getSourceBr(int line) {
    String src = table.getIDValueAt(line, SRC_COL);

    if (!src.equals("")) {
      if (src.charAt(0) == 'B') return src.substring(1);
    }

    return "";
  }

  @Override
  public void initContent() {
    // Column order below must match the SRC_COL to VIA_COL constants used throughout.
    procurable_qty = new ELabel("procurable_qty", "", 4);
    per = new ELabel("per");
    prd_desc = new ELabel("product");
    all_br_label = new ELabel("all_br");
    all_br_label.setForeground(Color.red);
    all_br_label.setHorizontalAlignment(SwingConstants.CENTER);

    String shipBranch = order.getField(Ledger.SHIP_BRANCH);
    // sviaVal is shared by the Ship Via column. valueChanged later rewrites its validation string
    // for the selected row.
    sviaVal = new Validation("S:VERF.BR.SHIPVIA," + shipBranch + "," + order.getMode(), "MCU");

    EclipseTableColumn[] cols = new EclipseTableColumn[6];

    cols[0] = TableColumnFactory.createReadOnlyColumn("Procure Source", false, 30);
    cols[1] = TableColumnFactory.createDateColumn("Avail Date", false, 8);
    cols[2] = TableColumnFactory.createReadOnlyColumn("Avail Qty", false, 8);
    cols[3] = TableColumnFactory.createReadOnlyColumn("Surplus", false, 8);
    cols[4] = TableColumnFactory.createNumberColumn("Procure Qty", 0, 0, true /*editable*/, 10);
    cols[5] = TableColumnFactory.createInputTableColumn("Ship Via", sviaVal, -1, false, false, true /*uppercase*/, 15);

    table = new EclipseTable(cols, false /*single select*/);
    table.addTableInputChangeListener(this);
    table.setEnterToTabMap();
    table.setHelpID("lnProcTable");

    table.getSelectionModel().addListSelectionListener(this);

    EclipseStatusBar status_bar = new EclipseStatusBar();
    status_bar.add("Product : ", prd_desc, 35, 1.0);
    status_bar.add("Procurable Qty:  ", procurable_qty, 15, 0);
    status_bar.add("Per:  ", per, 10, 0);
    status_bar.add(all_br_label, 6, 0);

    setLayout(new BorderLayout());
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(status_bar, BorderLayout.SOUTH);
  }

  /**
   * Retargets Ship Via validation to the selected source. A branch source uses that branch with
   * "T", and any other source uses the order's ship branch with "P".
   */
  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Waits for the final event of a selection change, so the string is not rewritten on every
    // intermediate event.
    if (e.getValueIsAdjusting()) return;

    int row = table.getSelectedRow();

    if (row >= 0) {
      String br = getSourceBr(row);

      if (br.equals("")) {
        String shipBranch = order.getField(Ledger.SHIP_BRANCH);
        sviaVal.setValidationString("S:VERF.BR.SHIPVIA," + shipBranch + ",P");
      } else sviaVal.setValidationString("S:VERF.BR.SHIPVIA," + br + ",T");
    }
  }

  @Override
  public void frameOpened(EclipseFrameEvent e) {
    // Loads the data once the frame is shown, without the all-branches flag.
    init(false);
  }

  /**
   * Prompts only when something changed. Cancel keeps the window open, No discards by clearing
   * changed, and Yes saves without closing here because the close then proceeds anyway. Any other
   * result allows the close.
   */
  @Override
  public boolean windowCloseAllowed() {
    boolean close_ok = true;

    if (changed) {
      int ret = EclipseOptionPane.showSaveDialog("saveChanges", this);

      switch (ret) {
        case EclipseOptionPane.CANCEL_OPTION:
          close_ok = false;
          break;

        case EclipseOptionPane.NO_OPTION:
          close_ok = true;
          changed = false;
          break;

        case EclipseOptionPane.YES_OPTION:
          saveAndClose(false);
          close_ok = true;
          break;

        default:
          break;
      }
    }

    return close_ok;
  }

  protected void init(boolean use_all_brs) {
    try {
      // Arguments 0 to 3 are inputs and 4 to 18 are outputs. The fields set below are shared with
      // the edit checks and the save.
      OESubroutine subr = new OESubroutine(order, "JAVA.OE.PROCURE.INIT", 19, false, ldid);
      subr.setArg(0, order.getID());
      subr.setArg(1, Integer.toString(order.getGen()));
      subr.setArg(2, ldid);

      if (use_all_brs) subr.setArg(3, "1");

      subr.call();

      pn = subr.getArg(4);
      max_qty = Tools.uniInt(subr.getArg(5));
      cut_lgth = Tools.uniInt(subr.getArg(16));
      avail_now = Tools.uniInt(subr.getArg(6));
      today = Tools.uniInt(subr.getArg(7));
      br_leadtime = new EDynArray(subr.getArg(8));
      ship_vias = new EDynArray(subr.getArg(9));
      via_leadtimes = new EDynArray(subr.getArg(10));
      desc = subr.getArg(11);
      buyPkg = Tools.uniInt(subr.getArg(17));
      divOpt = subr.getArg(18);

      EDynArray per_val = new EDynArray(subr.getArg(12));
      EDynArray table_data = new EDynArray(subr.getArg(13));
      EDynArray error_info = new EDynArray(subr.getArg(14));

      // The Additional Vendors item is enabled only when output 15 contains "1".
      all_vn_menuitem.setEnabled(subr.getArg(15).contains("1"));

      String error = error_info.get(1).toString();
      boolean continue_after_error = error_info.get(2).toString().equals("1");

      um_qty = Tools.uniInt(per_val.get(1, 2));

      override_avail_ok = Authorization.checkKey("PROCUREMENT.OVERRIDE.AVL");

      boolean all_br_ok = Authorization.checkKey("PROCUREMENT.ALL.BRS");

      orig_proc_total = 0;

      // origQtys and orig_proc_total hold the loaded quantities scaled by um_qty. For example,
      // rows of 2, 0 and 5 with um_qty 10 give 20, 0 and 50, a total of 70. saveAndClose compares
      // against the total and sends origQtys as argument 9.
      origQtys = new EDynArray();
      // really quantity procured from other branches or vendors

      int ct = table_data.dcount();

      for (int i = 1; i <= ct; i++) {
        int qty = Tools.uniInt(table_data.get(i, QTY_COL));

        qty *= um_qty;
        origQtys.set(i, "" + qty);

        orig_proc_total += qty;
      }

      if (!error.equals("")) {
        // Applies only when not already using all branches, the user holds PROCUREMENT.ALL.BRS,
        // and the error flag is "1". A cut-length item then closes; otherwise the user may retry
        // with all branches.
        if (!use_all_brs && all_br_ok && continue_after_error) {
          if (cut_lgth > 0) {
            EclipseOptionPane.showErrorMessage("init4", this, error);
            closeWindow(false);
            return;
          } else {
            int all_ans = EclipseOptionPane.showConfirmDialog("init", this, error + "\nDo you want to check all branches?", getTitle(), EclipseOptionPane.YES_NO_OPTION);

            if (all_ans == EclipseOptionPane.NO_OPTION) {
              closeWindow(false);
              return;
            }

            all_br_label.setText("*All*");
            all_br_menuitem.setEnabled(false);

            // The retry passes true, so this branch cannot run again in the nested call.
            init(true);
            return;
          }
        } // end if (!use_all_brs && all_br_ok && continue_after_error) {

        // Every other error is shown, and the window closes only when the continue flag is not
        // "1".
        EclipseOptionPane.showErrorMessage("init5", this, error);

        if (!continue_after_error) {
          closeWindow(false);
          return;
        }
      } // if (!error.equals(""))

      prd_desc.setText(pn);
      procurable_qty.setText(Integer.toString(max_qty - avail_now));

      // Shows per_val values 1 and 2 joined by "=", in red when value 3 is true.
      per.setText(per_val.get(1, 1).toString() + "=" + per_val.get(1, 2).toString());

      if (Tools.uniBoolean(per_val.get(1, 3))) per.setForeground(Color.red);
      else per.setForeground(Color.black);

      table.setData(table_data);

      // Puts the cursor on the first row's Procure Qty cell so typing starts there.
      if (table.getRowCount() > 0) {
        table.selectCellAt(0, QTY_COL);
        table.requestFocus();
      }

      // The all-branches item is offered only to authorized users, not already in all-branch mode,
      // for items without a cut length.
      all_br_menuitem.setEnabled(all_br_ok && !use_all_brs && cut_lgth <= 0);

      // When nothing is procurable the table is disabled. Items with a cut length also close.
      if ((max_qty - avail_now) < 1) {
        table.setEnabled(false);
        all_br_menuitem.setEnabled(false);
        EclipseOptionPane.showErrorMessage("init3", this, "No procurable quantities.");

        if (cut_lgth > 0) {
          closeWindow(false);
          return;
        }
      }

      setActiveID("ACTIVE_ID", pn);
    } catch (Exception e) {
      // A failure here is only logged; fields and the table keep their previous contents.
      LOGGER.error("Failed to complete call to subroutine JAVA.OE.PROCURE.INIT.", e);
    }
  }

  /**
   * Builds parallel 1-based arrays from the table rows. Quantities are scaled by um_qty, so 3 with
   * um_qty 12 becomes "36".
   */
  protected void saveAndClose(boolean closeWindow) {
    try {
      EDynArray sources = new EDynArray();
      EDynArray avail_dts = new EDynArray();
      EDynArray proc_qtys = new EDynArray();
      EDynArray s_vias = new EDynArray();
      int tot_procured = 0;

      int ct = table.getRowCount();

      for (int row = 0; row < ct; row++) {
        sources.set(row + 1, table.getIDValueAt(row, SRC_COL));
        avail_dts.set(row + 1, table.getIDValueAt(row, DT_COL));

        int qty = Tools.uniInt(table.getIDValueAt(row, QTY_COL));

        qty *= um_qty;
        proc_qtys.set(row + 1, "" + qty);

        s_vias.set(row + 1, table.getIDValueAt(row, VIA_COL));

        tot_procured += Tools.uniInt(proc_qtys.get(row + 1));
      }

      boolean cost_ok = true;
      boolean pil_ok = true;
      boolean procureFull = false;

      // The total is rounded up to whole buyPkg exactly as in inputValueChanged, so the check sees
      // the quantity actually bought.
      int tmpQty = tot_procured;

      if (divOpt.equals("O")) {
        int tmpDiv = tmpQty / buyPkg;
        int tmpMod = tmpQty % buyPkg;

        if (tmpMod > 0) {
          tmpDiv++;
        }
        tmpQty = buyPkg * tmpDiv;
      }

      // Control switches that decide whether the PIL check is skipped
      boolean newPil = Tools.readControlRecord("SOE.NEW.PIL.CHECK").toBoolean();
      boolean dirPil = Tools.readControlRecord("SOE.DIR.PIL.CHECK").toBoolean();

      String stkBr = order.getField(Ledger.STOCK_BRANCH);

      int mDays = Tools.readControlRecord(stkBr, "MAX.DAYS.SUPPLY", false).toInt();
      boolean skipPilCheck = false;

      // A stock branch without a positive MAX.DAYS.SUPPLY skips the check.
      if (mDays <= 0) {
        skipPilCheck = true;
      }

      if (order.getMode().equals("S")) {
        // Applies when every previously procured unit is being cleared, by a non-SUPERUSER holding
        // a cost or COGS edit key. Answering No cancels the update.
        if (orig_proc_total > 0
            && tot_procured == 0
            && !Authorization.checkKey("SUPERUSER")
            && (Authorization.checkKey("PROCURE.COST.EDIT") || Authorization.checkKey("PROCURE.COGS.EDIT"))) {
          int ans =
              EclipseOptionPane.showConfirmDialog(
                  "costCheck", this, "This will revert COGS/COST if the values are overridden. Continue? (Y/N):", getTitle(), EclipseOptionPane.YES_NO_OPTION);

          if (ans == EclipseOptionPane.NO_OPTION) {
            cost_ok = false;
          }
        }

        // Skip the PIL check for new items when the switch is enabled
        if (order.isNewItem() && newPil) {
          skipPilCheck = true;
        }

        if (!order.getField(Ledger.DIRECT_GID_XREF).isEmpty() && dirPil) {
          skipPilCheck = true;
        }

        if (order.getField(Ledger.ORDER_STATUS).equals("D") && dirPil) {
          skipPilCheck = true;
        }
      } // PIL stuff in sales orders only

      Product prd = new Product(pn);
      String status = prd.getField(Product.STATUS);

      // Products with status 3, 6 or 9 also skip the check.
      if (status.equals("3") || status.equals("6") || status.equals("9")) {
        skipPilCheck = true;
      }

      // The check runs only when the rounded total exceeds the original. For example, an original
      // of 20 and a rounded total of 30 checks a difference of 10.
      if (orig_proc_total < tmpQty && !skipPilCheck) {
        int diff_qty = tmpQty - orig_proc_total; // always positive

        pil_ok = OECheckPIL.checkPIL(this, order, pn, desc, diff_qty, ldid);

        // If the check fails only because rounding raised the quantity, procureFull lets the
        // update run with argument 13 set.
        if (!pil_ok && divOpt.equals("O") && tmpQty > tot_procured) {
          procureFull = true;
        }
      }

      if (cost_ok && (pil_ok || procureFull)) {
        OESubroutine subr = new OESubroutine(order, "JAVA.OE.PROCURE.UPD", 14, true, ldid);
        subr.setArg(0, order.getID());
        subr.setArg(1, Integer.toString(order.getGen()));
        subr.setArg(2, ldid);
        subr.setArg(3, order.getLogMV());
        subr.setArg(4, proc_qtys);
        subr.setArg(5, sources);
        subr.setArg(6, avail_dts);
        subr.setArg(7, s_vias);
        subr.setArg(8, Integer.toString(max_qty));
        subr.setArg(9, origQtys);
        subr.setArg(12, newShpIDs);
        subr.setArg(13, procureFull);
        subr.call();

        EDynArray actions = new EDynArray(subr.getArg(10));
        EDynArray resps = new EDynArray(subr.getArg(11));

        // The host returns pending actions in argument 10. They are shown, the responses are
        // collected in resps, and the same call repeats until argument 10 comes back blank.
        while (!actions.toString().trim().equals("")) {
          OEActionManager.displayActions(this, actions, resps);

          subr.setArg(10, actions);
          subr.setArg(11, resps);
          subr.call();

          actions = new EDynArray(subr.getArg(10));
          resps = new EDynArray(subr.getArg(11));
        }

        // Only after the loop is argument 3 appended to the order's log.
        order.addLogMV(new EDynArray(subr.getArg(3)));
      } // end if (cost_ok && (pil_ok || procureFull)) {
    }

    catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine JAVA.OE.PROCURE.UPD.", e);
    } finally {
      // Runs whether the update was made, declined or threw, so unsaved edits are dropped and a
      // requested close still happens.
      changed = false;
      if (closeWindow) closeWindow(false);
    }
  }

  protected EclipseTable table;
  protected ELabel procurable_qty;
  protected ELabel per;
  protected ELabel prd_desc;
  protected ELabel all_br_label;
  protected Ledger order;
  protected String ldid;
  /**
   * Set by edits and addVendor, and cleared by a save or a No answer in windowCloseAllowed.
   */
  protected boolean changed = false;
  protected String pn;
  protected String divOpt;
  protected int buyPkg;
  /**
   * max_qty minus avail_now is the procurable quantity, used for display, edit limits and
   * disabling the table.
   */
  protected int max_qty;
  protected double cut_lgth;
  protected int avail_now;
  /**
   * One entry per table row, indexed from 1.
   */
  protected EDynArray br_leadtime;
  protected int um_qty;
  protected int today;
  protected Component future_led_menuitem;
  protected Component hist_led_menuitem;
  protected Component all_vn_menuitem;
  protected Component all_br_menuitem;
  /**
   * Scaled by um_qty, like the quantities saveAndClose computes.
   */
  protected int orig_proc_total;
  /**
   * ship_vias and via_leadtimes are parallel: a position found in attribute 1 of ship_vias indexes
   * the lead time in via_leadtimes.
   */
  protected EDynArray ship_vias;
  protected EDynArray via_leadtimes;
  protected boolean override_avail_ok;
  protected EMenu[] menus;
  protected String desc = "";
  protected EDynArray newShpIDs;
  protected EDynArray origQtys;
  protected Validation sviaVal;

  /**
   * Table column indices, in the order initContent creates the columns.
   */
  protected static final int SRC_COL = 0;
  protected static final int DT_COL = 1;
  protected static final int AVAIL_COL = 2;
  @SuppressWarnings("unused")
  protected static final int SURPLUS_COL = 3;
  protected static final int QTY_COL = 4;
  protected static final int VIA_COL = 5;

  private static final Logger LOGGER = Logger.getLogger(LineItemProcurement.class);
}
