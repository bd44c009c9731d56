/*
 * Shows a screen where the received quantity of one product on an order ledger is split over
 * several rows, each with a type, location, lot and quantity, and returns the result through
 * getNewQtys and getNewLocs. initContent builds the type list, the table and the read-only header
 * fields, then init loads product data through a host subroutine and fills the table from the
 * original locations and quantities. Each edit passes through inputValueChanged, which rewrites or
 * rejects the value and marks the screen changed. saveData checks that the quantities add up to
 * the received quantity before rewriting the returned arrays, so those arrays keep the original
 * values until a save succeeds.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Bring up a screen to let the user split me up into multiple lots.
 */
@SuppressWarnings("unchecked")
public class OESplitLocations extends ContentPane implements TableInputChangeListener {

  private InputField order_id;
  private InputField qty_received;
  private InputField product_desc;
  private EclipseTable table;
  private String pn;
  /**
   * Read from the first original location entry. When Tools.uniBoolean treats it as true, every
   * type becomes T and saved locations that carry a lot get a "^1" suffix.
   */
  private String tagged;
  private String vcsgn;
  private String dtsType;
  private LocValidation lot_validation;
  private Ledger ledger;
  /**
   * The original quantities and locations are parallel by position: entry i of one belongs to
   * entry i of the other.
   */
  private EDynArray orig_qtys;
  private EDynArray orig_locs;
  /**
   * Results handed back to the caller. init fills them with copies of the originals and saveData
   * overwrites them.
   */
  private EDynArray ret_locs;
  private EDynArray ret_qtys;
  /**
   * Attribute 1 holds the type codes and attribute 2 holds their descriptions, in matching
   * positions.
   */
  private EDynArray type_ids;
  private EDynArray valid_lots;
  /**
   * True for lot-controlled products. It decides whether the Lot column is editable and whether
   * lots are shown at all.
   */
  private boolean lot_prd;
  private boolean changed;
  private DataValidation typeValidator;

  private static final Logger LOGGER = Logger.getLogger(OESplitLocations.class);
  /**
   * Model column indexes of the split table.
   */
  private static final int TYPE_COL = 0;
  private static final int LOC_COL = 1;
  private static final int LOT_COL = 2;
  private static final int QTY_COL = 3;
  /**
   * Attribute positions in the data that the init subroutine returns in argument 3.
   */
  private static final int PROD_DESC_ATB = 1;
  private static final int CONTROL_TYPE_ATB = 2;
  private static final int VEND_CONSGN_ATB = 3;
  private static final int LOT_PRD_FLAG_ATB = 4;
  private static final int VALID_LOT_IDS_ATB = 5;
  private static final int DTS_ATB = 6;

  public OESplitLocations(Ledger ledger, String pn, EDynArray orig_qtys, EDynArray orig_locs) {
    this.setNoWindowCloseIfUnvalidated(true);
    this.ledger = ledger;
    this.pn = new String(pn);
    this.orig_qtys = orig_qtys;
    this.orig_locs = orig_locs;
  }

  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  @Override
  public Component[] getExternalMenus() {
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
    menus[0].addSeparator();
    menus[0].addItem("Location Maintenance", KeyEvent.VK_L, KeyEvent.VK_L, this);
    menus[0].addSeparator();
    menus[0].addExitItem(this);
    return menus;
  }

  private void createTable() {
    lot_validation = new LocValidation();
    EclipseTableColumn[] cols = new EclipseTableColumn[4];
    cols[0] = TableColumnFactory.createInputTableColumn("Type", typeValidator, 9, true, false, true, 12);
    cols[1] = TableColumnFactory.createInputTableColumn("Location", new LocValidation(), -1, true, false, true, 15);
    cols[2] = TableColumnFactory.createInputTableColumn("Lot", lot_validation, -1, true, true, true, 15);
    cols[3] = TableColumnFactory.createNumberColumn("Quantity", 0, 0, true, true, false, true, 8);
    table = new EclipseTable(cols);
    // A row with no type yet only lets the Type column be edited, so a type must be chosen before
    // anything else on that row. The Lot column opens only for lot-controlled products.
    table.setEditabilityVerifier(new EditabilityVerifier() {
      @Override
      public boolean verifyEditability(int row, int col) {
        int modCol = table.convertColumnIndexToModel(col);
        if (table.getIDValueAt(row, TYPE_COL).equals("") && modCol != TYPE_COL) {
          return false;
        } else if (modCol == LOT_COL) {
          return lot_prd;
        }
        return true;
      }
    });
    table.addTableInputChangeListener(this);
  }

  @Override
  public void initContent() {
    String dtsType = getDTSType();
    if (!dtsType.isEmpty()) {
      // When a DTS type applies, it is the only choice offered and serves as both code and
      // description. Otherwise the fixed five-type list is used.
      this.type_ids = new EDynArray(dtsType + "\u00fe" + dtsType);
    } else {
      this.type_ids =
          new EDynArray("S\u00fdF\u00fdR\u00fdO\u00fdL\u00feStock\u00fdDefective\u00fdReview\u00fdOvership\u00fdDisplay");
    }
    // The type validator is built from type_ids, so type_ids must be set before createTable runs.
    this.typeValidator = new DataValidation(type_ids.get(1), type_ids.get(2));
    createTable();
    order_id = new InputField("OrderIDInput", null, -1, true);
    order_id.setEditable(false);
    qty_received = new InputField("QtyRecvdInp", null, -1, true);
    qty_received.setEditable(false);
    product_desc = new InputField("ProdDescInp", null, -1, true);
    product_desc.setEditable(false);
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    p.add(new JLabel("Order ID"), gc);
    gc.gridx++;
    gc.weightx = .5;
    p.add(order_id, gc);
    gc.gridx++;
    gc.weightx = 0;
    p.add(new JLabel("Qty Received"), gc);
    gc.gridx++;
    gc.weightx = .5;
    p.add(qty_received, gc);
    gc.gridx = 0;
    gc.weightx = 0;
    gc.gridy++;
    p.add(new JLabel("Product"), gc);
    gc.gridx++;
    gc.gridwidth = 3;
    gc.weightx = 1;
    p.add(product_desc, gc);
    gc.gridx = 0;
    gc.weightx = 1;
    gc.gridy++;
    gc.gridwidth = 4;
    p.add(new JSeparator(JSeparator.HORIZONTAL), gc);
    this.setLayout(new BorderLayout());
    add(p, BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    this.setTitle("Split Locations");
    // Runs last because it writes into lot_validation and the table, which createTable has just
    // created.
    init();
  }

  private void init() {
    // Arguments 0 to 2 are inputs (ledger ID, generation, product). Argument 3 receives the
    // product data.
    OESubroutine sub = new OESubroutine(ledger, "JV.OE.SCHED.SPLT.LOC.INIT", 4);
    try {
      sub.setArg(0, ledger.getID());
      sub.setArg(1, ledger.getGen());
      sub.setArg(2, pn);
      sub.call();
      EDynArray data = new EDynArray(sub.getArg(3));
      product_desc.setValue(data.get(PROD_DESC_ATB).toString());
      vcsgn = new String(data.get(VEND_CONSGN_ATB).toString());
      dtsType = new String(data.get(DTS_ATB).toString());
      lot_prd = Tools.uniBoolean(data.get(LOT_PRD_FLAG_ATB));
      valid_lots = new EDynArray(data.get(VALID_LOT_IDS_ATB));
      // A lot-validation string is set only when the control type is "D" and the ledger ID does
      // not start with "A".
      if (data.get(CONTROL_TYPE_ATB).toString().equals("D")
          && !"A".equals(Tools.subString(1, 1, ledger.getID()))) {
        lot_validation.setValidationString("S:VERF.DET.LOT.ID," + pn + "~New");
      }
    } catch (Exception ex) {
      vcsgn = "";
      dtsType = "";
      LOGGER.error("Failed to complete call to subroutine JV.OE.SCHED.SPLT.LOC.INIT.", ex);
    }
    tagged = new String(Tools.field(orig_locs.get(1, 1), "^", 2));
    this.order_id.setValue(this.ledger.getID());
    // Header total, for example 4 and 6 give 10. saveData later compares the row total against
    // this value.
    this.qty_received.setValue("" + Tools.sum(orig_qtys));
    displayTable(orig_locs, orig_qtys);
    ret_locs = new EDynArray(orig_locs);
    ret_qtys = new EDynArray(orig_qtys);
  }

  private void displayTable(EDynArray locs, EDynArray qtys) {
    EDynArray data = new EDynArray();
    int ct = locs.dcount();

    for (int i = 1; i <= ct; i++) {
      // Example: the entry "S~A1|L7^1" gives type "S" and loc "A1|L7", so the Location cell is
      // "A1" and the Lot cell is "L7".
      String loc = Tools.field(Tools.field(locs.get(i), "~", 2), "^", 1);
      data.set(i, 1, 1, Tools.field(locs.get(i), "~", 1));
      // The row's type code is looked up in the code list and the description at the same position
      // is shown.
      data.set(i, 1, 2, type_ids.get(2, Tools.locate(Tools.field(locs.get(i), "~", 1), type_ids.get(1), 1, 1)));
      data.set(i, 2, Tools.field(loc, "|", 1));
      data.set(i, 3, Tools.field(loc, "|", 2));
      data.set(i, 4, qtys.get(i).toString());
      if (!lot_prd) {
        data.set(i, 3, "");
      }
      // For tagged products the Location cell is set again to loc cut at "^", which still includes
      // the lot part.
      if (Tools.uniBoolean(tagged)) {
        data.set(i, 2, Tools.field(loc, "^", 1));
      }
    }
    table.setData(data);
  }

  private boolean saveData() {
    int modQtyCol = table.convertColumnIndexToModel(QTY_COL);
    int modLocCol = table.convertColumnIndexToModel(LOC_COL);
    int modLotCol = table.convertColumnIndexToModel(LOT_COL);
    int modTypCol = table.convertColumnIndexToModel(TYPE_COL);
    // check total of qtys
    int rowCnt = table.getRowCount() - 1;
    int qty_num = 0;
    for (int k = 0; k <= rowCnt; k++) {
      qty_num += (int) (Tools.uniDouble(table.getIDValueAt(k, modQtyCol)));
    }
    // Example: rows of 4, 3 and 3 against a received quantity of 10 pass. If the total is 9,
    // nothing is written and the save fails.
    if (qty_num != (int) (Tools.uniDouble(qty_received.getDisplayString()))) {
      EclipseOptionPane.showErrorMessage("saveData", this, "Total Qtys must equal Qty received");
      return false;
    }
    // Position in the returned arrays. A deleted entry moves later entries down, so line advances
    // only after a row is written.
    int line = 1;
    for (int i = 0; i <= rowCnt; i++) {
      String type = table.getIDValueAt(i, modTypCol).toString();
      if (!type.equals("")) {
        ret_qtys.set(line, table.getIDValueAt(i, modQtyCol).toString());
        String tloc = type + "~" + table.getIDValueAt(i, modLocCol).toString();
        if (!table.getIDValueAt(i, modLotCol).toString().equals("")) {
          tloc = type + "~" + Tools.field(table.getIDValueAt(i, modLocCol).toString(), "|", 1) + "|"
              + table.getIDValueAt(i, modLotCol).toString();
          // A lot-bearing location gets "^1" when the product is tagged or the row's type is T.
          if (Tools.uniBoolean(tagged) || type.equals("T")) {
            tloc = tloc + "^1";
          }
        }
        ret_locs.set(line, tloc);
        line++;

      } else {
        ret_qtys.delete(line);
        ret_locs.delete(line);
      }
    }
    return true;
  }

  @Override
  public void inputValueChanged(TableInputChangeEvent e) {
    int modCol = table.convertColumnIndexToModel(e.getColumn());
    int row = e.getRow();
    if (modCol == TYPE_COL) {
      // For tagged products a type that uniBoolean treats as false is replaced by T. A vcsgn
      // value, or else a DTS type, then overrides whatever was entered.
      if (Tools.uniBoolean(tagged) && !Tools.uniBoolean(e.getNewID())) {
        table.setValueAtAbsolute("T", row, modCol);
      }
      if (Tools.uniBoolean(vcsgn)) {
        table.setValueAtAbsolute(vcsgn, row, modCol);
      } else if (Tools.uniBoolean(dtsType)) {
        table.setValueAtAbsolute(dtsType, row, modCol);
      }
    } else if (modCol == LOC_COL) {
      // Dots in a location are stored as hyphens, so "A.1" becomes "A-1".
      table.setValueAtAbsolute(e.getNewID().replace('.', '-'), row, modCol);
    } else if (modCol == QTY_COL) {
      int rec_qty = (int) (Tools.uniDouble(qty_received.getDisplayString()));
      int new_qty = (int) (Tools.uniDouble(e.getNewID()));
      // Example: with 10 received, entering 12 is refused and the old value comes back, while -10
      // passes this check.
      if (Math.abs(new_qty) > Math.abs(rec_qty)) {
        EclipseOptionPane.showErrorMessage("inputValueChanged1", this,
            "Quantity can not be greater than received quantity");
        table.setValueAtAbsolute(e.getOldID(), row, modCol);
        return;
      } else if (rec_qty != 0 && rec_qty * new_qty < 0) {
        EclipseOptionPane.showErrorMessage("inputValueChanged2", this,
            "Quantity can not be different sign than received quantity");
        table.setValueAtAbsolute(e.getOldID(), row, modCol, false);
        return;
      }
    }
    // Only edits that were accepted mark the screen as changed.
    changed = true;
  }

  public EDynArray getNewQtys() {
    return ret_qtys;
  }

  public EDynArray getNewLocs() {
    return ret_locs;
  }

  @Override
  public boolean windowCloseAllowed() {
    // Yes closes only if saveData succeeds. No discards the edits and closes. Any other answer
    // keeps the window open.
    if (changed) {
      int op = EclipseOptionPane.showSaveDialog("Split Loc Close", this);
      if (op == EclipseOptionPane.YES_OPTION) {
        return saveData();
      } else if (op == EclipseOptionPane.NO_OPTION) {
        changed = false;
        return true;
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals("Exit")) {
      closeWindow();

    } else if (cmd.equals("Location Maintenance")) {
      // Opens product location maintenance for this product at the ledger's stock branch.
      ProductLocationMaintenance maint =
          new ProductLocationMaintenance(new Product(pn),
              ledger.getField(Ledger.STOCK_BRANCH));
      EclipseMainWindow.showDialog(this, maint, true);
    } else if (cmd.equals("Save") && changed) {
      if (saveData()) {
        changed = false;
      }
    }
  }

  private class LocValidation extends Validation {
    public LocValidation() {

    }

    @Override
    public boolean hasButton() {
      return true;
    }

    @Override
    public int validate(InputField field, Object string, boolean help, String mode) {
      if (!help) {
        super.fireAllData(field, new EDynArray(string));
        return 0;
      }
      String stk_br = ledger.getField(Ledger.STOCK_BRANCH);
      // Arguments 1 to 3 and 6 are inputs. Argument 0 returns locations, with values in attribute
      // 1 and types in attribute 2, and argument 5 returns the rows for the pick list.
      EclipseSubroutine sub = new EclipseSubroutine("PRD.LOCATION.STK.GET", 8);
      sub.setArg(1, pn);
      sub.setArg(2, stk_br);
      sub.setArg(3, getDTSType());
      sub.setArg(6, true);
      try {
        sub.call();
        EDynArray hlocs = new EDynArray(sub.getArg(0));
        EDynArray loc_info = new EDynArray(sub.getArg(5));
        EDynArray title = new EDynArray("Type\u00fdLocations\u00fdQty\u00fdLot/Serial #");
        MenuTableDialog d = new MenuTableDialog(field.getContentPane(), title, loc_info, loc_info);
        d.setTitle("Locations");
        d.showDialog();
        String id = d.getSelectedID();
        if (!id.equals("")) {
          // The chosen ID's position in the pick list selects the matching entry in hlocs.
          int pos = Tools.locate(id, loc_info, 1, 0);
          if (pos > 0) {
            String ltype = hlocs.get(2, pos).toString();
            if (Tools.uniBoolean(tagged)) {
              ltype = "T";
            }
            // A location value is split at "|" into location and lot, and any "^" suffix is
            // removed from each.
            String nloc = Tools.field(Tools.field(hlocs.get(1, pos), "|", 1),
                "^", 1);
            String nlot = Tools.field(Tools.field(hlocs.get(1, pos), "|", 2),
                "^", 1);
            int row = table.getSelectedRow();
            // Whichever of Location or Lot is being edited receives its part through the field,
            // and the other part is written straight into its cell.
            if (table.getSelectedColumn() == table.convertColumnIndexToModel(LOC_COL)) {
              fireAllData(field, nloc, nloc);
              table.setValueAtAbsolute(nlot, row, table.convertColumnIndexToModel(LOT_COL));
            } else if (table.getSelectedColumn() == table.convertColumnIndexToModel(LOT_COL)) {
              fireAllData(field, nlot, nlot);
              table.setValueAtAbsolute(nloc, row, table.convertColumnIndexToModel(LOC_COL));
            }
            // The type code and its description are set without firing change events, so
            // inputValueChanged does not run for this write.
            table.setIDValueAt(ltype, row, table.convertColumnIndexToModel(TYPE_COL), false);
            table.setDisplayValueAt(type_ids.get(2, type_ids.locate(ltype, 1, 1)), row,
                table.convertColumnIndexToModel(TYPE_COL), false);
          }

        } else {
          super.fireAllData(field, new EDynArray(string));
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return 0;
    }
  }

  /**
   * Example: a DTS flag starting with "P" whose second value is "X" gives "WX". With "W" or "H"
   * the product entity for the current generation is used, and if that is empty the flag's second
   * value is used instead. Any other flag, or no ledger, gives an empty string.
   */
  public String getDTSType() {
    String dtsType = "";
    if (ledger != null) {
      String dts = ledger.getField(Ledger.DTS_FLAG, 1);
      if (dts.equals("W") || dts.equals("H")) {
        String shipTo = ledger.getField(Ledger.PRODUCT_ENTITY, ledger.getGen());
        if (shipTo.isEmpty()) {
          shipTo = ledger.getField(Ledger.DTS_FLAG, 2);
        }
        dtsType = "W" + shipTo;
      } else if (dts.startsWith("P")) {
        dtsType = "W" + ledger.getField(Ledger.DTS_FLAG, 2);
      }
    }
    return dtsType;
  }

}
