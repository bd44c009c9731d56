/*
 * Shows and edits, for one branch (Territory) record, a table of the Ship Vias it carries and the
 * per-Ship-Via values kept in its multi-valued fields. frameOpened opens a change session on the
 * branch, and displayData first blanks the Ship Vias that VALIDATE.SVIA.LIST rejects, then builds
 * one table row per non-blank entry. Each row keeps its ADDY_DATUMS values in hidden row data
 * under ADDITIONAL_ATTR_HASH_KEY. Every accepted cell edit, row event, menu action and sub-dialog
 * result goes through updateShipViaTable, which writes the whole table back into the branch by
 * position. windowCloseAllowed ends the session by committing or ignoring those branch changes.
 */
package com.obnedor.maintenance.branch;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.DialogConstants;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Territory;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JLabel;

/**
 *This class maintains Ship vias for a Warehouse.
 *
 */
  public class BranchShipViaOverride extends ContentPane implements ActionListener, DialogConstants, TableInputChangeListener,
      TableRowListener, EditabilityVerifier {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant ties a slot in the additional-data array (its ordinal plus one) to a branch
     * attribute number. The read and write loops walk values() in declaration order, so reordering
     * or inserting constants moves every later slot, both in saved row data and in the deprecated
     * index constants.
     */
    public enum ADDY_DATUMS {
      //@formatter:off
      STAGE_LOC(31),
      COMBINE_SVIA(30),
      HOLD_PICK(32),
      USE_ROUTE(35),
      /**
       * IP_STATUS is the only constant built with isRaised true, so it is the only datum raised on
       * read and lowered on write.
       */
      IP_STATUS(23, true),
      PREVENT_CLOSE_DURING_STAGING(39),
      PRT_DOC_ON_RF_ORDER_CLOSE(40),
      ENABLE_CARTON_PACKING(42),
      CARTON_STAGE_LOC(43),
      CARTON_LOAD_PRINT(44),
      VALIDATE_CARTON_LOAD_SEQ(49),
      CARTON_REVIEW_STATUS(53),
      ADV_DELIV_DAYS(55),
      ADV_DELIV_START_TIME(56),
      ADV_DELIV_END_TIME(57),
      ADV_DELIV_TIME(58),
      ADV_DELIV_BR_CUTOFF(59),
      ADV_DELIV_USE_BR_LEAD(60),
      ADV_DELIV_OVERRIDE(61),
      DELIV_CLASS(62),
      DELIV_CLASS_START_TIME(63),
      DELIV_CLASS_END_TIME(64),
      DELIV_CLASS_MAX(65),
      DELIV_CLASS_ALLOW_SCHED(66),
      DELIV_CLASS_EVENT_TYPE(67),
      DELIV_CLASS_NON_MOVABLE(68),
      DELIV_CLASS_COLOR(69),
      CREATE_STAGE_TOTE(76);
      //@formatter:on

      /**
       * The attribute number of the branch field holding this value.
       */
      public final int attribute;

      /**
       * Indicates if the value is raised when read from the branch and lowered when written back.
       */
      final boolean isRaised;

      /**
       * Defaults isRaised to false for every constant given only an attribute number.
       */
      ADDY_DATUMS(final int attribute) {
        this(attribute, false);
      }

      ADDY_DATUMS(final int attribute, final boolean isRaised) {
        this.attribute = attribute;
        this.isRaised = isRaised;
      }

      /**
       * The 1-based index of this datum in the additional attributes array.
       */
      public int getAddyDataIndex() {
        // Worked values: STAGE_LOC (ordinal 0) gives 1, COMBINE_SVIA gives 2, ADV_DELIV_DAYS gives
        // 13 and CREATE_STAGE_TOTE (ordinal 27) gives 28.
        return ordinal() + 1;
      }
    }

    /**
     * Only stores the branch, its id and the view-only flag. The table and menus are built later
     * in initContent, and the branch is read in frameOpened.
     */
    public BranchShipViaOverride(Territory brch, boolean view_only) {
      super("Ship Via Branch Overrides");
      branch = brch;
      branch_id = brch.getID();
      this.view_only = view_only;
      setViewOnly(view_only);
    }

    @Override
    public void initContent() {
      // avalaraIsEnabled and avaRec must be set before createShipViaTable runs, because the column
      // layout depends on both.
      createMenus();
      avalaraIsEnabled = Tools.isAvalaraEnabled();
      if (avalaraIsEnabled) {
        // Clearing the cache first makes the read that follows fetch the current control record,
        // not a cached copy.
        Tools.clearControlRecordCache("AVALARA.OPTIONS");
        avaRec = Tools.readControlRecord("", "AVALARA.OPTIONS", false);
      }

      setLayout(new BorderLayout());
      add(createShipViaTable(), BorderLayout.CENTER);
      add(createStatusBar(), BorderLayout.SOUTH);
    }

    /**
     * The item labels here are the same strings actionPerformed compares the action command
     * against, so renaming one means changing both places.
     */
    protected void createMenus() {
      menus = new EMenu[2];
      menus[0] = new EMenu("File", 'F');
      menus[0].setParentPane(this);
      menus[0].addExitItem(this);

      menus[1] = new EMenu("Additional", 'A');
      menus[1].setParentPane(this);
      menus[1].addItem("Branch Ship Via Additional Data", 'L', 'L', this, false, true);
      // The advance delivery item is offered only when add-on product 102 is enabled.
      if (AddOnProducts.isAddOnEnabled(102)) {
        menus[1].addItem("Advance Delivery Maintenance Settings", 'D', 'D', this, false, true);
      }
      menus[1].addItem("Assign All", 'A', 'A', this, false, true);
    }
    
    /**
     * Checks every row except the last, which is the blank entry row, and reports the first row
     * whose Ship Via id (column 0) is empty. Example: with 4 rows, rows 0 to 2 are checked; if row
     * 1 is empty, the message reads "Empty Ship Via at row 2" and true is returned.
     */
    private boolean hasEmptyShipVias(boolean showError) {
      boolean hasEmpty = false;
      int ct = ship_via_table.getRowCount() - 1;
      int row = 0;
      for (row = 0; row < ct; row++) {
        if (ship_via_table.getIDValueAt(row, 0).isEmpty()) {
          hasEmpty = true;
          break;
        }
      }
      if (hasEmpty) {
        EclipseOptionPane.showErrorMessage("emptyShipViasError", this, "Empty Ship Via at row " + (row + 1), getTitle());
      }

      return hasEmpty;
    }
    
    /**
     * When avalaraIsEnabled is false this always passes. Otherwise it fails on the first non-last
     * row where exactly one of the IN code (column 9) and the OUT code (column 10) is filled. Rows
     * with both filled or both empty pass.
     */
    private boolean hasEmptyAvalaraCodes() {
      if (!avalaraIsEnabled) return false;
      
      boolean hasEmpty = false;
      int ct = ship_via_table.getRowCount() - 1;
      int row = 0;
      for (row = 0; row < ct; row++) {
        if ((ship_via_table.getIDValueAt(row, 9).isEmpty() && !ship_via_table.getIDValueAt(row, 10).isEmpty()) || (ship_via_table.getIDValueAt(row, 10).isEmpty() && !ship_via_table
            .getIDValueAt(row, 9).isEmpty())) {
          hasEmpty = true;
          break;
        }
      }
      if (hasEmpty) {
        EclipseOptionPane.showErrorMessage("emptyShipViasError", this, "Empty Avalara freight code at Ship Via: " + ship_via_table.getIDValueAt(row, 0)
            + ", In and Out codes are required.", getTitle());
      }

      return hasEmpty;
    }

    /**
     * Table column c holds data position c + 1 in the rows that displayData builds and
     * updateShipViaTable reads. For example, column 5 (Pick Priority) is data position 6. Columns
     * 8 to 11 are created only when avalaraIsEnabled is true; otherwise those array slots are left
     * null.
     */
    protected Container createShipViaTable() {
      EclipseTableColumn[] cols = new EclipseTableColumn[12];

      cols[0] = TableColumnFactory.createInputTableColumn("Ship Via", new Validation("S:VERF.BR.SHIPVIA", "MCU"), 15, false, false, 25);
      cols[1] = TableColumnFactory.createInputTableColumn("Tax Jurisdiction\nMethod", new Validation("S:VERF.TAX.JUR.METH", ""), 14, true, false, 15);
      cols[2] = TableColumnFactory.createInputTableColumn("Pick Ticket\nPrint Location", new Validation("S:VERF.LOC.MAINT", ""), 15, true, false, 10);
      cols[3] = TableColumnFactory.createInputTableColumn("Auto\nScheduling", new DataValidation(",On,Off,Default"), 10, true, false, 8);
      cols[4] = TableColumnFactory.createCheckBoxColumn("Routing\nTicket", true, 6);
      cols[5] = TableColumnFactory.createNumberColumn("Pick\nPriority", 0, 0, true, true, true, false, 6);
      cols[6] = TableColumnFactory.createCheckBoxColumn("Override\nFreight", true, 9);
      cols[7] = TableColumnFactory.createInputTableColumn("Ship Via\nOverride?", new DataValidation(",Yes,No"), 3, true, false, 8);
      if (avalaraIsEnabled) {
        // Attributes 14 and 15 of the AVALARA.OPTIONS record choose the layout. When both are
        // blank, the single freight code column is editable and the IN and OUT columns are
        // read-only; when either is set, the roles are swapped.
        if (avaRec.toString(AVALARA_FREIGHT_IN).trim().equals("") && avaRec.toString(AVALARA_FREIGHT_OUT).trim().equals("")) {
          cols[8] = TableColumnFactory.createInputTableColumn("Avalara\nFreight Code", new Validation(), 10, true, false, 10);
          cols[9] = TableColumnFactory.createReadOnlyColumn("Avalara\nFreight IN Code", false, 10);
          cols[10] = TableColumnFactory.createReadOnlyColumn("Avalara\nFreight OUT Code", false, 10);
        } else {
          cols[8] = TableColumnFactory.createReadOnlyColumn("Avalara\nFreight Code", false, 10);
          cols[9] = TableColumnFactory.createInputTableColumn("Avalara\nFreight IN Code", new Validation(), 10, true, false, 10);
          cols[10] = TableColumnFactory.createInputTableColumn("Avalara\nFreight OUT Code", new Validation(), 10, true, false, 10);
        }
        cols[11] = TableColumnFactory.createBranchColumn("Avalara\nPOA Override", true, 10, false, false, 10, true);
      }

      // Replaces the table's insert and delete actions. Insert adds a row at the selected row only
      // while no non-last row has an empty Ship Via. Delete keeps the table's own behaviour. Both
      // actions take their enabled state from the table's new_ok and del_ok flags.
      ship_via_table = new EclipseTable(cols, true) {
        @Override
        protected void createInsDelActions() {
          insert_row_action = new AbstractAction("Insert Row") {
            @Override
            public void actionPerformed(ActionEvent e) {
              if (!hasEmptyShipVias(false)) {
                int row = ship_via_table.getSelectedRow();
                ship_via_table.insertRow(row);
              }

            }

            @Override
            public boolean isEnabled() {
              return new_ok;
            }
          };

          delete_row_action = new AbstractAction("Delete Row") {
            @Override
            public void actionPerformed(ActionEvent e) {
              deleteSelectedRows();
            }

            @Override
            public boolean isEnabled() {
              return del_ok;
            }
          };
        }
      };

      // These registrations route cell edits to inputValueChanged, row events to tableRowChanged
      // and edit checks to verifyEditability, which is how table changes reach the branch record.
      ship_via_table.setEditabilityVerifier(this);
      ship_via_table.addTableInputChangeListener(this);
      ship_via_table.addTableRowListener(this);
      ship_via_table.setEnterToTabMap();
      ship_via_table.setHelpID("shipViaTable");
      addViewOnlyComponent(ship_via_table);
      ship_via_table.setRowSelectionRemembered(true);

      // initContent places the scroll container, not the bare table, in the centre of the layout.
      return ship_via_table.getScrollContainer();
    }

    /**
     * branch_id_label is filled in by displayData when the frame opens.
     */
    private EclipseStatusBar createStatusBar() {
      branch_id_label = new ELabel("branch_id_lbl");
      new_item_label = new ELabel("new_item_lbl");
      new_item_label.setForeground(Color.red);

      EclipseStatusBar status_bar = new EclipseStatusBar();
      status_bar.add("Branch : ", branch_id_label, 10, 0.0);
      status_bar.add("", getViewOnlyLabel(), 15, 1.0);

      return status_bar;
    }

    @Override
    public boolean isViewOnly() {
      return view_only;
    }

    @Override
    protected JLabel getViewOnlyLabel() {
      // Built once, on the first call; its text is fixed from view_only at that moment.
      if (sb_viewonly_label == null) {
        sb_viewonly_label = new ELabel("view_lbl", view_only ? "View Only" : "");
        sb_viewonly_label.setForeground(Color.red);
      }

      return sb_viewonly_label;
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
      // The return value stays "" unless windowCloseAllowed sets "OK" after a commit or "Close"
      // after discarding changes.
      setReturnValue("");
      // The change session must be open before displayData, because cleanupShipVias and every
      // later updateShipViaTable write into the branch, and windowCloseAllowed later commits or
      // ignores all of those writes together.
      branch.startChanges();
      displayData();
    }

    @Override
    public boolean hasExternalMenus() {
      return true;
    }

    @Override
    public Component[] getExternalMenus() {
      return menus;
    }

    /**
     * Removes any Ship Vias from the branch that VALIDATE.SVIA.LIST reports as invalid.
     * @param branch Warehouse
     * @param LOGGER Logger instance.
     */
    protected static void cleanupShipVias(Territory branch, Logger LOGGER) {
      try {
        // Argument 0 receives the raised Ship Via list. Arguments 1 and 2 come back as
        // attribute-mark lists of the rejected ids and their 1-based positions in that list.
        EclipseSubroutine subr = new EclipseSubroutine("VALIDATE.SVIA.LIST", 4);
        Object ship_vias = Tools.raise(branch.getField(Territory.SHIP_VIAS));

        subr.setArg(0, ship_vias);
        subr.call();

        Object bad_IDs = subr.getArg(1);
        Object bad_indexes = subr.getArg(2);

        // Example: if two ids are rejected, bad_ct is 2, and the loop blanks the positions given
        // by entries 2 and then 1 of bad_index_list.
        int bad_ct = Tools.dcount(bad_IDs, '\u00fe');

        if (bad_ct > 0) {
          EDynArray updated_list = new EDynArray(ship_vias);
          EDynArray bad_index_list = new EDynArray(bad_indexes);

          // Blanking each reported entry in place keeps the positions of the parallel per-Ship-Via
          // fields; blank entries are skipped when the table is built.
          for (int index = bad_ct; index > 0; index--) {
            updated_list.set(bad_index_list.toInt(index), "");
          }

          Object updated_ship_vias = Tools.lower(updated_list.toString());

          branch.setField(Territory.SHIP_VIAS, updated_ship_vias);
        }
      } catch (Exception ex) {
        // A failure is only logged. If it happens before setField, the Ship Via list stays as it
        // was and the screen still opens.
        LOGGER.error("Failed to complete call to subroutine VALIDATE.SVIA.LIST.", ex);
      } // END Try
    }

    /**
     * Builds table rows only for non-blank entries, so a table row can sit at a lower index than
     * its branch position. Example: if position 2 of 3 is blank, branch positions 1 and 3 become
     * rows 0 and 1. The next updateShipViaTable writes row r to position r + 1, which closes such
     * gaps in every per-Ship-Via field.
     */
    private void displayData() {
      branch_id_label.setText(branch.getID().toString());

      cleanupShipVias(branch, LOGGER);

      EDynArray table_data = new EDynArray();
      br_freight_ovrd = new EDynArray();
      EDynArray pick_priorities = new EDynArray(branch.getField(Territory.PICK_PRIORITY));
      // Counts value-mark separated entries in the raw field, so blanked positions are counted too
      // and are skipped below.
      int tot_ct = Tools.dcount(branch.getField(Territory.SHIP_VIAS), '\u00fd');

      EDynArray fex_flags = new EDynArray();
      EDynArray ship_pris = new EDynArray();

      // Argument 1 returns a freight flag and argument 2 a default ship priority for each Ship
      // Via, by branch position. If the call fails, both arrays stay empty, every row gets "S"
      // below and no row gets a default priority.
      EclipseSubroutine sub = new EclipseSubroutine("SHIP.VIAS.GET.FLAGS", 3);
      sub.setArg(0, branch.getField(Territory.SHIP_VIAS));

      try {
        sub.call();
        fex_flags.setValue(sub.getArg(1));
        ship_pris.setValue(sub.getArg(2));
      } catch (Exception ex) {
        LOGGER.error("Failed to complete call to subroutine SHIP.VIAS.GET.FLAGS.", ex);
      } // END Try

      int ct = 1;
      EDynArray ship_priorities = new EDynArray();
      for (int i = 1; i <= tot_ct; i++) {
        // Field 18 at value position i holds the Ship Via id; an entry that trims to empty
        // produces no row.
        String ship_via = Tools.trim(branch.getField(FieldKey.getFieldKey(18, i)), 3);

        if (ship_via.equals("")) continue;

        // Data positions 1 to 5 match table columns 0 to 4: id, tax jurisdiction method (field
        // 20), pick ticket location (field 21), auto scheduling (field 19) and routing ticket
        // (field 22).
        table_data.set(ct, 1, ship_via);
        table_data.set(ct, 2, branch.getField(FieldKey.getFieldKey(20, i)));
        table_data.set(ct, 3, branch.getField(FieldKey.getFieldKey(21, i)));
        table_data.set(ct, 4, branch.getField(FieldKey.getFieldKey(19, i)));
        table_data.set(ct, 5, branch.getField(FieldKey.getFieldKey(22, i)));

        // With no branch priority, the Ship Via default is shown. A branch value such as 5 is
        // stored as the subvalue triple 5, 5, 1, of which updateShipViaTable reads back only the
        // first part.
        if (pick_priorities.toString(1, i).equals("")) {
          table_data.set(ct, 6, ship_pris.toString(1, i));
        } else table_data.set(ct, 6, pick_priorities.toString(1, i) + '\u00fc' + pick_priorities.toString(1, i) + '\u00fc' + '1');

        // Field 29 at position i keeps the Override Freight checkbox in subvalue 1 and the Ship
        // Via Override flag in subvalue 2. updateShipViaTable writes the pair back in the same
        // shape.
        String isOverride = branch.getField(FieldKey.getFieldKey(29, i, 1));
        String frt_is_ovrd = branch.getField(FieldKey.getFieldKey(29, i, 2));
        table_data.set(ct, 7, isOverride);
        // br_freight_ovrd is indexed by table row (ct), not by branch position. It holds "B" only
        // when the Ship Via's flag is "B" and "S" otherwise, and inputValueChanged checks it
        // before accepting a change to the Override Freight column.
        EDynArray tmp = fex_flags.get(1, i);
        if (tmp.equals("B")) {
          br_freight_ovrd.set(ct, 1, "B");
        } else br_freight_ovrd.set(ct, 1, "S");

        // Only fill in the Ship Via Override column when the freight override flag is set.
        if (isOverride.equals("1")) {
          if (frt_is_ovrd.equals("1")) {
            table_data.set(ct, 8, "Yes");
          } else {
            table_data.set(ct, 8, "No");
          }
        }

        // Collected by table row and handed to setData under "SHIP.PRIORITIES". inputValueChanged
        // compares edited pick priorities against these defaults.
        ship_priorities.set(ct, ship_pris.toString(1, i));

        if (avalaraIsEnabled) {
          // Data positions 9 to 12 come from fields 54, 70, 71 and 72, the same fields
          // updateShipViaTable writes back.
          table_data.set(ct, 9, branch.getField(FieldKey.getFieldKey(54, i)));
          table_data.set(ct, 10, branch.getField(FieldKey.getFieldKey(70, i)));
          table_data.set(ct, 11, branch.getField(FieldKey.getFieldKey(71, i)));
          table_data.set(ct, 12, branch.getField(FieldKey.getFieldKey(72, i)));
        }

        int table_row = ct - 1;
        // Each row's ADDY_DATUMS values are read from branch position i and stored as hidden row
        // data, so the Additional Data dialog and later writes work from the table copy.
        EDynArray additional_attrs = getShipViaAdditionalAttrsInBranch(i);
        setShipViaAdditionalAttrsInTable(table_row, additional_attrs);

        ct++;
      }
      // The table is filled in one call after all rows are built, together with the per-row
      // default priorities.
      ship_via_table.setData(table_data, true, "SHIP.PRIORITIES", ship_priorities);
      ship_via_table.requestFocus();
    }

    /**
     * Writes table row i - 1 into branch position i for i up to the larger of the table data count
     * and the branch Ship Via count. Example: with 5 branch entries and 3 table rows, positions 4
     * and 5 are also written, from rows the table data does not have.
     */
    protected void updateShipViaTable() {
      EDynArray svia_info = ship_via_table.getData();

      int table_ct = svia_info.dcount();
      int br_ct = Tools.dcount(branch.getField(Territory.SHIP_VIAS), '\u00fd');
      int ct = br_ct > table_ct ? br_ct : table_ct;

      for (int i = 1; i <= ct; i++) {
        // Only subvalue 1 of each cell is read, so a pick priority stored as the triple 5, 5, 1 is
        // written back as 5.
        String ship_via = svia_info.get(i, 1, 1).toString();
        String tax_jur_meth = svia_info.get(i, 2, 1).toString();
        String pick_tick_loc = svia_info.get(i, 3, 1).toString();
        String auto_sched = svia_info.get(i, 4, 1).toString();
        String route_ticket = svia_info.get(i, 5, 1).toString();
        String pri = svia_info.get(i, 6, 1).toString();
        String freight_ovrd = svia_info.get(i, 7, 1).toString();
        String freightOverrideValue = svia_info.get(i, 8, 1).toString();

        EDynArray freightArray = new EDynArray();
        freightArray.set(1, freight_ovrd);
        // Only "Yes" becomes "1"; "No" and blank both store "". displayData shows "Yes" only for
        // "1", so "No" and blank both come back as "No" when the checkbox is on.
        if (freightOverrideValue.equals("Yes")) freightArray.set(2, "1");
        else freightArray.set(2, "");

        branch.setField(FieldKey.getFieldKey(18, i), ship_via);
        branch.setField(FieldKey.getFieldKey(19, i), auto_sched);
        branch.setField(FieldKey.getFieldKey(20, i), tax_jur_meth);
        branch.setField(FieldKey.getFieldKey(21, i), pick_tick_loc);
        branch.setField(FieldKey.getFieldKey(22, i), route_ticket);
        branch.setField(FieldKey.getFieldKey(36, i), pri);
        // Lowered before storing so the two values sit as subvalues 1 and 2 of position i, where
        // displayData reads them.
        branch.setField(FieldKey.getFieldKey(29, i), freightArray.lower(2));

        if (avalaraIsEnabled) {
          String avalaraFreightCode = svia_info.get(i, 9, 1).toString();
          String avalaraFreightInCode = svia_info.get(i, 10, 1).toString();
          String avalaraFreightOutCode = svia_info.get(i, 11, 1).toString();
          String avalaraPOAOverride = svia_info.get(i, 12, 1).toString();
          branch.setField(FieldKey.getFieldKey(54, i), avalaraFreightCode);
          branch.setField(FieldKey.getFieldKey(70, i), avalaraFreightInCode);
          branch.setField(FieldKey.getFieldKey(71, i), avalaraFreightOutCode);
          branch.setField(FieldKey.getFieldKey(72, i), avalaraPOAOverride);
        }

        int table_row = i - 1;
        // A row created in the table has no stored additional data, so an empty array is used and
        // every ADDY_DATUMS field at that position is written from it.
        EDynArray additional_attrs = getShipViaAdditionalAttrsInTable(table_row);
        setShipViaAdditionalAttrsInBranch(i, additional_attrs);
      }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();
      
      // Every command except Exit is refused while any non-last row has an empty Ship Via;
      // hasEmptyShipVias has already shown the error.
      if (!cmd.equals("Exit") && hasEmptyShipVias(true)) return;

      if (cmd.equals("Exit")) {
        closeWindow();
      }  else if (cmd.equals("Branch Ship Via Additional Data")) {
        int table_row = ship_via_table.getSelectedRow();
        // Does nothing unless a row is selected and that row has a Ship Via id.
        if ((table_row < 0) || ship_via_table.getIDValueAt(table_row, 0).isEmpty()) return;
        EDynArray additional_attrs = getShipViaAdditionalAttrsInTable(table_row);

        String ship_via_id = ship_via_table.getIDValueAt(table_row, 0);
        // The dialog is given this array, and the same instance is saved back below when the
        // dialog reports a change, so edits must be made in that array itself.
        BranchShipViaAdditional addl_screen = new BranchShipViaAdditional(branch_id, ship_via_id, additional_attrs, isViewOnly());
        EclipseWindowController.showDialog(this, addl_screen, true);
        if (addl_screen.didDataChange()) {
          setShipViaAdditionalAttrsInTable(table_row, additional_attrs);
          updateShipViaTable();
        }
      } else if (cmd.equals("Advance Delivery Maintenance Settings")) {
        BranchShipAdvDeliveryMaint addl_screen = new BranchShipAdvDeliveryMaint(branch, isViewOnly());
        EclipseWindowController.showDialog(this, addl_screen, true, true);
        // The dialog is given the branch itself, so the whole table is rebuilt from the branch
        // afterwards whatever the dialog did.
        displayData();
      } else if (cmd.equals("Assign All")) {
        try {
          // Argument 0 returns the ids of all Ship Vias as an attribute-mark list.
          EclipseSubroutine svia_sub = new EclipseSubroutine("GET.ALL.SHIP.VIAS", 2);
          svia_sub.call();
          boolean changed = false;
          EDynArray svias_to_add = new EDynArray(svia_sub.getArg(0));
          int svias_ct = Tools.dcount(svias_to_add, '\u00fe');
          // Each id comes followed by an attribute mark, so the last counted entry is empty and
          // the loop stops before it.
          for (int i = 1; i < svias_ct; i++) {
            String shipViaId = svias_to_add.get(i).toString();
            int alreadyExistingRow = shipViaAlreadyInTable(shipViaId, -1);
            
            // Only ids not already in any table row are added, so repeating Assign All adds
            // nothing new.
            if (alreadyExistingRow == -1) {
              // Fields 11 and 30 of the SHIP.VIAS record supply the default priority and the
              // freight flag used below.
              EDynArray[] data = Tools.readRecord("SHIP.VIAS", shipViaId, new FieldKey[] { FieldKey.getFieldKey(11), FieldKey.getFieldKey(30),
                  FieldKey.getFieldKey(52), FieldKey.getFieldKey(53) });
              ship_via_table.addRow(new EDynArray(shipViaId));
              // The new row goes in above the blank entry row, so its index is looked up.
              int row = shipViaAlreadyInTable(shipViaId, -1);
              if (data != null && data.length == 4) {
                String shipPriority = data[0].toString();
                ship_via_table.setAdditionalData("SHIP.PRIORITIES", shipPriority, row);
                // br_freight_ovrd is 1-based by table row, so table row r is kept at r + 1.
                br_freight_ovrd.set(row + 1, 1, data[1].toString());
                ship_via_table.setValueAtAbsolute(shipPriority, row, 5, false);
              }
              changed = true;
            }
          }

          // The branch is written once, after all new rows are added, and only if at least one row
          // was added.
          if (changed) {
            updateShipViaTable();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Returns an array with one slot per ADDY_DATUMS constant, slot getAddyDataIndex(), each read
     * from that datum's attribute at value position vm. Only IP_STATUS is raised as it is read.
     */
    private EDynArray getShipViaAdditionalAttrsInBranch(final int vm) {
      EDynArray additional_attrs = new EDynArray();

      for (final ADDY_DATUMS datum : ADDY_DATUMS.values()) {
        String value = branch.getField(FieldKey.getFieldKey(datum.attribute, vm));

        if (datum.isRaised) {
          value = Tools.raise(value);
        }

        additional_attrs.set(datum.getAddyDataIndex(), value);
      }

      return additional_attrs;
    }

    private EDynArray getShipViaAdditionalAttrsInTable(int table_row) {
      // Row data is stored lowered by setShipViaAdditionalAttrsInTable, and raise(1) undoes that.
      // A row that never had data set returns null here.
      EDynArray attrs_read = ship_via_table.getAdditionalData(ADDITIONAL_ATTR_HASH_KEY, table_row);
      EDynArray additional_attrs = null;
      if (attrs_read != null) {
        additional_attrs = attrs_read.raise(1);
      } else {
        // Initialize with empty array if table row is newly created.
        additional_attrs = new EDynArray();
      }
      return additional_attrs;
    }

    /**
     * The inverse of getShipViaAdditionalAttrsInBranch: every datum is written to its attribute at
     * position vm, and IP_STATUS is lowered back first.
     */
    private void setShipViaAdditionalAttrsInBranch(final int vm, final EDynArray additional_attrs) {
      for (final ADDY_DATUMS datum : ADDY_DATUMS.values()) {
        EDynArray value = additional_attrs.get(datum.getAddyDataIndex());
        if (datum.isRaised) {
          value = value.lower(1);
        }

        branch.setField(FieldKey.getFieldKey(datum.attribute, vm), value);
      }
    }

    private void setShipViaAdditionalAttrsInTable(int table_row, EDynArray additional_attrs) {
      // Lowered so the whole array fits in one row-data entry; getShipViaAdditionalAttrsInTable
      // raises it back.
      EDynArray attrs_to_save = additional_attrs.lower(1);
      ship_via_table.setAdditionalData(ADDITIONAL_ATTR_HASH_KEY, attrs_to_save, table_row);
    }

    @Override
    public void tableRowChanged(TableRowEvent evt) {
      int evtType = evt.getType();
      // For a type 0 event, selection moves to the Ship Via column of that row; vmPos - 1 is just
      // evt.getRow().
      if(evtType == 0) {
        int vmPos = evt.getRow() + 1;
        ship_via_table.selectCellAt(vmPos - 1, 0);
      }
      // Every row event, whatever its type, rewrites all per-Ship-Via branch fields from the
      // table.
      updateShipViaTable();
    }

    /**
     * Returns the first row other than skipRow whose id equals shipViaId, or -1. An empty id never
     * matches. Passing -1 as skipRow checks every row. Example: with ids A, B, A in rows 0 to 2, a
     * lookup of A that skips row 2 returns 0.
     */
    private int shipViaAlreadyInTable(String shipViaId, int skipRow) {
      if (shipViaId.isEmpty())
        return -1;
      
      int rowCount = ship_via_table.getRowCount();
      for (int i = 0; i < rowCount; i++) {
        String existingShipViaId = ship_via_table.getIDValueAt(i, 0);
        if ((i != skipRow) && (!existingShipViaId.isEmpty() && (existingShipViaId.equals(shipViaId)))) {
          return i;
        }
      }
      return -1; 
    }
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
      String newId = evt.getNewID();
      String oldId = evt.getOldID();
      if (newId.equals(oldId)) // return if the two values are the same as nothing should change
        return;

      String help_id_base = "inputValueChanged():";
      int help_id_num = 0;
      int row = evt.getRow();
      int col = evt.getColumn();

      // Only a Ship Via id edit is checked for duplicates, and the edited row itself is skipped so
      // the new id does not match itself.
      int alreadyExistingRow = col == 0 ? shipViaAlreadyInTable(evt.getNewID(), row) : -1;
      if (alreadyExistingRow != -1) {
        ship_via_table.setValueAtAbsolute("", row, 0, false); // Can't have the same item twice so reject it absolutely!
        // The number added to the message is the 1-based row of the existing entry; a duplicate of
        // row 2 reports 3.
        String err_msg = "%351\u00fe" + (alreadyExistingRow + 1);
        String help_id = help_id_base + help_id_num;
        help_id_num++;
        EclipseOptionPane.showMessageDialog(help_id, this, err_msg, "Error", 0);
        ship_via_table.selectCellAt(row, 0);
        // Returns before updateShipViaTable, so the rejected id never reaches the branch.
        return;
      }

      EDynArray newADSValues = new EDynArray();
      switch(col) {
        case 0:
          String shipViaId = evt.getNewID();
          EDynArray[] data = Tools.readRecord("SHIP.VIAS", shipViaId, new FieldKey[] { FieldKey.getFieldKey(11), FieldKey.getFieldKey(30),
              FieldKey.getFieldKey(52), FieldKey.getFieldKey(53) });
          // Priority, freight flag and advance delivery values are taken only when all four
          // requested fields come back.
          if (data != null && data.length == 4) {
            String shipPriority = data[0].toString();
            ship_via_table.setAdditionalData("SHIP.PRIORITIES", shipPriority, row);
            br_freight_ovrd.set(row + 1, 1, data[1].toString());
            ship_via_table.setValueAtAbsolute(shipPriority, row, 5, false);
            // Fields 52 and 53 of the SHIP.VIAS record become the new row's advance delivery days
            // and time, applied below after the table is written back.
            newADSValues.set(1, Tools.lower(data[2]));
            newADSValues.set(2, data[3]);
          }
          break;
        case 5:
          String pk_pri = evt.getNewID();
          EDynArray ship_pri = ship_via_table.getAdditionalData("SHIP.PRIORITIES", row);

          // An empty entry, or one equal to the Ship Via default, clears the override mark; any
          // other value marks the cell as overridden when a default exists.
          if ((pk_pri.equals("")) || ((ship_pri != null) && (ship_pri.equals(pk_pri)))) {
            ship_via_table.setOverridenValueAt(false, row, col, false);
          } else {
            // When no default priority exists, a non-empty value leaves the override mark
            // unchanged.
            if ((ship_pri != null) && (!pk_pri.equals(ship_pri))) {
              ship_via_table.setOverridenValueAt(true, row, col, false);
            }
          }
          break;
        case 6:
          // The Override Freight checkbox may change only for a row whose flag is "B". Otherwise
          // the old value is restored, an error naming the Ship Via is shown, and the method
          // returns before the branch is touched.
          if (!br_freight_ovrd.get(row + 1, 1).equals("B")) {
            ship_via_table.selectCellAt(row, 5);
            String err_msg = "%342\u00fe" + ship_via_table.getValueAtAbsolute(row, 0);
            EclipseOptionPane.showErrorMessage("must_have_br_freight_ovrd_set", this, err_msg);
            ship_via_table.setValueAtAbsolute(evt.getOldID(), row, col, false);
            return;
          } else {
            // Checking the box sets Ship Via Override to "No". Clearing it blanks that cell, which
            // verifyEditability then keeps read-only.
            if (Tools.uniBoolean(evt.getNewID())) {
              ship_via_table.setValueAtAbsolute("No", row, 7, false);
            } else {
              ship_via_table.setValueAtAbsolute("", row, 7, false);
            }
          }
          break;
      }
      // Must run before the advance delivery values are applied: updateShipViaTable rewrites every
      // ADDY_DATUMS field from the table copy, so the values are written to both the branch and
      // the row data so later writes keep them.
      updateShipViaTable();

      // newADSValues is filled only by a Ship Via id edit whose record read returned all four
      // fields.
      if (!newADSValues.equalsString("")) {
        int vmPos = evt.getRow() + 1;
        branch.setField(FieldKey.getFieldKey(ADDY_DATUMS.ADV_DELIV_DAYS.attribute, vmPos), newADSValues.get(1));
        branch.setField(FieldKey.getFieldKey(ADDY_DATUMS.ADV_DELIV_TIME.attribute, vmPos), newADSValues.get(2));
        EDynArray additional_attrs = getShipViaAdditionalAttrsInTable(evt.getRow());
        additional_attrs.set(ADDY_DATUMS.ADV_DELIV_DAYS.getAddyDataIndex(), newADSValues.get(1).toString());
        additional_attrs.set(ADDY_DATUMS.ADV_DELIV_TIME.getAddyDataIndex(), newADSValues.get(2).toString());
        setShipViaAdditionalAttrsInTable(evt.getRow(), additional_attrs);
      }

      if ((evt.getColumn() == 1) && (evt.getNewID().equals(""))) {
        return;
      }
    }

    @Override
    public boolean verifyEditability(int row, int col) {
      if (col > 0) {
        if (ship_via_table.getValueAtAbsolute(row, 0).equals("")) {
          // shouldn't be able to enter any thing because no ship via is entered
          return false;
        }
      }

      switch(col) {
        case 7:
          if (!ship_via_table.getIDValueAt(row, 6).equals("1")) {
            // Ship Via Override is only editable when Override Freight is checked.
            return false;
          }
          break;
      }

      return true;
    }

    @Override
    public boolean windowCloseAllowed() {
      // With no pending changes, the session is discarded and closing is allowed. With changes,
      // Cancel keeps the window open; Yes commits only if both checks pass, each showing its own
      // error otherwise; No discards the changes.
      if (branch.isChanged()) {
        int ans = EclipseOptionPane.showSaveDialog("save", this);
        if (ans == EclipseOptionPane.CANCEL_OPTION) return false;
        else if (ans == EclipseOptionPane.YES_OPTION) {
          // A failed check keeps the window open with the branch changes still pending, so the
          // user can correct them and close again.
          if (hasEmptyShipVias(true) || hasEmptyAvalaraCodes()) return false;
          
          branch.commitChanges();
          setReturnValue("OK");
        } else {
          branch.ignoreChanges();
          setReturnValue("Close");
        }
      } else branch.ignoreChanges();

      return true;
    }

    // variables
    private String branch_id;
    /**
     * The record every table change is written into; it is shared with the advance delivery
     * dialog.
     */
    private Territory branch = null;
    /**
     * One entry per table row (1-based), holding "B", "S" or the freight flag read for an added
     * Ship Via.
     */
    private EDynArray br_freight_ovrd;
    /**
     * Read only when avalaraIsEnabled is true, and used only to choose the freight code column
     * layout.
     */
    private EDynArray avaRec;

    protected EclipseTable ship_via_table;
    protected EMenu[] menus;
    protected ELabel branch_id_label;
    protected ELabel new_item_label;

    protected boolean view_only;
    protected boolean avalaraIsEnabled;
    
    /**
     * Attribute numbers in the AVALARA.OPTIONS record that createShipViaTable checks for blank.
     */
    public static final int AVALARA_FREIGHT_IN = 14;
    public static final int AVALARA_FREIGHT_OUT = 15;

    // Common Additional Attribute Indexes
    @Deprecated
    public final static int STAGE_LOC_AddlAttrPos = ADDY_DATUMS.STAGE_LOC.getAddyDataIndex();

    @Deprecated
    public final static int COMBINE_SVIA_AddlAttrPos = ADDY_DATUMS.COMBINE_SVIA.getAddyDataIndex();

    @Deprecated
    public final static int HOLD_PICK_AddlAttrPos = ADDY_DATUMS.HOLD_PICK.getAddyDataIndex();

    @Deprecated
    public final static int USE_ROUTE_AddlAttrPos = ADDY_DATUMS.USE_ROUTE.getAddyDataIndex();

    @Deprecated
    public final static int IP_STATUS_AddlAttrPos = ADDY_DATUMS.IP_STATUS.getAddyDataIndex();

    @Deprecated
    public final static int PREVENT_CLOSE_DURING_STAGING_AddlAttrPos = ADDY_DATUMS.PREVENT_CLOSE_DURING_STAGING.getAddyDataIndex();

    @Deprecated
    public final static int PRT_DOC_ON_RF_ORDER_CLOSE_AddlAttrPos = ADDY_DATUMS.PRT_DOC_ON_RF_ORDER_CLOSE.getAddyDataIndex();

    @Deprecated
    public final static int ENABLE_CARTON_PACKING_AddlAttrPos = ADDY_DATUMS.ENABLE_CARTON_PACKING.getAddyDataIndex();

    @Deprecated
    public final static int CARTON_STAGE_LOC_AddlAttrPos = ADDY_DATUMS.CARTON_STAGE_LOC.getAddyDataIndex();

    @Deprecated
    public final static int CARTON_LOAD_PRINT_AddlAttrPos = ADDY_DATUMS.CARTON_LOAD_PRINT.getAddyDataIndex();

    /**
     * Unlike the others, this is a fixed 999 with no ADDY_DATUMS constant behind it, so it lies
     * outside the 28 slots the read and write loops use.
     */
    @Deprecated
    public final static int CARTON_TRANSFER_FORM_AddlAttrPos = 999;

    @Deprecated
    public final static int VALIDATE_CARTON_LOAD_SEQ_AddlAttrPos = ADDY_DATUMS.VALIDATE_CARTON_LOAD_SEQ.getAddyDataIndex();

    @Deprecated
    public final static int CARTON_REVIEW_STATUS_AddlAttrPos = ADDY_DATUMS.CARTON_REVIEW_STATUS.getAddyDataIndex();

    @Deprecated
    public final static int CREATE_STAGED_TOTE_AddlAttrPos = ADDY_DATUMS.CREATE_STAGE_TOTE.getAddyDataIndex();

    /**
     * Key under which each table row keeps its lowered ADDY_DATUMS array.
     */
    private static final String ADDITIONAL_ATTR_HASH_KEY = "ShipViaAdditionalAttrs_KEY";

    /**
     * Used by displayData and passed to the static cleanupShipVias, which has no instance of its
     * own.
     */
    private static final Logger LOGGER = Logger.getLogger(BranchShipViaOverride.class);
  }
