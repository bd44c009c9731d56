/*
 * Collects a list of scanned products and quantities in a dialog. Each scan code typed into the
 * table's second column is resolved by QuickScanValidation, which checks entries already in the
 * list, then a server subroutine, then the inherited product validation. A repeated code raises
 * the existing quantity instead of adding a row. Four parallel arrays (scan_codes, pns, pn_descs,
 * qtys) hold the entries at matching 1-based positions, and displayTable rebuilds the table from
 * them after each change. The validator records the resolved code in current_scan_code,
 * inputValueChanged consumes it and displayTable clears it. A zone field is checked against the
 * branch's zone list, and getQtys attaches that zone to every quantity.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.OrderEntryProductValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSearchEditor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class OEQuickScan extends ContentPane implements TableInputChangeListener,
        InputChangeListener
{

     /**
      * The ledger is read in initContent and during validation, so it must be set before the
      * window is built.
      */
     public OEQuickScan(Ledger ledger) {
          this.ledger = ledger;
     }

     @Override
	public void actionPerformed(ActionEvent evt) {
          // Both buttons close the window and differ only in the value getReturnValue reports.
          if (evt.getActionCommand().equals("OK")) {
               ret_val = OK;
               closeWindow();
          } else if (evt.getActionCommand().equals("Cancel")) {
               ret_val = CANCEL;
               closeWindow();
          }
     }

     @Override
	public void frameOpened(EclipseFrameEvent evt) {
          // The table is rebuilt from the arrays when the window opens, so the scan code cell of
          // the last row is selected.
          displayTable();
     }

     @Override
	public void initContent() {
          // create a zone field
          zone_field = new InputField("zone", null, -1, true);
          // Zone edits are routed to inputValueChanged(InputChangeEvent), which checks them
          // against the branch's zone list.
          zone_field.addInputChangeListener(this);
          zone_field.setPreferredWidth(10);
          JPanel p = new JPanel(new GridBagLayout());
          GridBagConstraints gc = Tools.createConstraints();
          gc.gridx = 0;
          gc.gridy = 0;
          gc.weightx = 0.0;
          JLabel label = new JLabel("Zone");
          label.setDisplayedMnemonic('Z');
          label.setLabelFor(zone_field);
          p.add(label, gc);
          gc.gridx++;
          p.add(zone_field, gc);
          gc.gridx++;
          // The empty filler label takes all spare width, keeping the label and field at the left.
          gc.weightx = 1;
          p.add(new JLabel(""), gc);
          // add buttons
          JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
          bp.add(new EButton("OK", "OK", 'O', this));
          bp.add(new EButton("Cancel", "Cancel", 'C', this));
          setLayout(new BorderLayout());
          // add a table
          createTable();
          JPanel center = new JPanel(new BorderLayout());
          center.add(p, BorderLayout.SOUTH);
          center.add(table.getScrollContainer(), BorderLayout.CENTER);
          add(center, BorderLayout.CENTER);
          add(bp, BorderLayout.SOUTH);
          setTitle("Order Entry Quick Scan");
          // get the default zone from the control dir
          String br = ledger.getField(Ledger.STOCK_BRANCH);
          // Attribute 1 of the branch's control record is the default zone; if the record is
          // missing, the field stays empty.
          EDynArray tst = Tools.readRecord("CONTROL.BR",
                    "OE.QUICK.SCAN.ZONE~" + br, 1);
          if (tst != null) {
               zone_field.setValue(tst.toString());
          }
          // Without this key the user cannot change the default zone, or the empty value when no
          // default exists.
          if (!Authorization.checkKey("OE.QUICK.SCAN.ZONE.OVRD")) {
               zone_field.setEditable(false);
          }
     }

     @Override
	public boolean windowCloseAllowed() {
          return super.windowCloseAllowed();
     }

     /**
      * Column indexes 0 (quantity), 1 (scan code) and 2 (description) are the indexes used by the
      * listeners and the editability check.
      */
     protected void createTable() {
          // qty, scan code, desc
          EclipseTableColumn[] cols = new EclipseTableColumn[3];
          cols[0] = TableColumnFactory.createNumberColumn("Quantity", 0, 0,
                    true, true, false, false, 10);
          TableSearchEditor se = new TableSearchEditor(new QuickScanValidation(
                    ledger), -1, true);
          cols[1] = TableColumnFactory.createInputTableColumn("Scan Code", null,
                    -1, true, false, true, 20);
          cols[1].setCellEditor(se);
          cols[2] = TableColumnFactory.createReadOnlyColumn(
                    "Product Description", false, 30);
          table = new EclipseTable(cols) {
               @Override
			public void deleteRow(int row) {
                    // The row's scan code finds the matching position, and that entry is removed
                    // from all four arrays at once so they stay aligned. A blank row only removes
                    // the table row.
                    String scan_code = getIDValueAt(row, 1);
                    if (!scan_code.equals("")) {
                         int pos = Tools.locate(scan_code, scan_codes, 0);
                         if (pos > 0) {
                              scan_codes.delete(pos);
                              pns.delete(pos);
                              pn_descs.delete(pos);
                              qtys.delete(pos);
                         }
                    }
                    super.deleteRow(row);
               }
          };
          table.addTableInputChangeListener(this);
          table.setGraphEnabled(false);
          table.setHelpID("qckScanTable");
          table.setEditabilityVerifier(new EditabilityVerifier() {
               @Override
               public boolean verifyEditability(int row, int col) {
                    // A quantity cannot be typed on a row with no scan code, so every quantity
                    // belongs to a product.
                    if (table.getIDValueAt(row, 1).equals("") && (col == 0)) {
                         return false;
                    }
                    return true;
               }
          });

     }

     @Override
	public void inputValueChanged(TableInputChangeEvent evt) {
          int row = evt.getRow();
          int col = evt.getColumn();
          String new_id = evt.getNewID();
          String new_desc = evt.getNewDisplayString();
          // For the scan code column the new ID is the product number, and the description is its
          // display string.
          if (col == 1) {
               if (!new_id.equals("")) {
                    // we're only interested in a scan code being filled in when
                    // that row was blank.
                    // otherwise it's a change that we don't want to add a new
                    // item for
                    if (!current_scan_code.equals("")) {
                         // current_scan_code is set by QuickScanValidation
                         // when the scan code was validated
                         // A filled row that now holds a different code drops its old entry.
                         int old_pos = row + 1;
                         if (old_pos <= pns.dcount()
                                   && !scan_codes.toString(old_pos).equals(current_scan_code)) {
                              scan_codes.delete(old_pos);
                              pns.delete(old_pos);
                              pn_descs.delete(old_pos);
                              qtys.delete(old_pos);
                         }
                         // Passing true puts the selection on the next-to-last row, which is the
                         // last entry when a blank row follows it.
                         inputScanCode(current_scan_code, new_id, new_desc,
                                   true);
                    } else {
                         // No validation recorded a code, so nothing is added and the table is
                         // redrawn from the arrays.
                         displayTable();
                    }
               } else {
                    // we just deleted the product id, refresh table
                    displayTable();
               }
          } else if (col == 0) {
               // For the quantity column the new ID is the typed quantity; it is stored at the
               // position of the row's scan code.
               String scan_code = table.getIDValueAt(row, 1);
               if (!scan_code.equals("")) {
                    int pos = Tools.locate(scan_code, scan_codes, 0);
                    if (pos > 0) {
                         qtys.set(pos, new_id);
                    }
               }
               displayTable();
          }
     }

     @Override
	public void inputValueChanged(InputChangeEvent evt) {
          if (evt.getSource().equals(zone_field)) {
               String new_zone = evt.getNewID();
               if (!new_zone.equals("")) {
                    EDynArray br_zones = Tools
                              .readControlRecord("ZONE:" + ledger.getField(Ledger.STOCK_BRANCH));
                    if (br_zones == null) {
                         br_zones = new EDynArray();
                    }
                    // Attribute 1 holds the zone list; a missing record yields an empty list, so
                    // every zone then fails the lookup.
                    br_zones = br_zones.get(1); // list of zones
                    String zone = new_zone.toUpperCase();
                    // The zone is looked up first as typed, then upper-cased. When the typed form
                    // is not found, the field is set to the upper-case text: "north" becomes
                    // "NORTH" even if neither form is found.
                    int pos = Tools.locate(new_zone, br_zones, 1, 0);
                    if (pos < 1) {
                         pos = Tools.locate(zone, br_zones, 1, 0);
                         zone_field.setValue(zone);
                    }
                    if (pos < 1) {
                         EclipseOptionPane
                                   .showErrorMessage("warniging",
                                             this,
                                             "Warning : Allocated Zone Is Not Set Up In Zone Maintenance");
                         // With the override key the unlisted zone is kept after the warning;
                         // otherwise it is cleared and focus returns to the field.
                         if (!Authorization
                                   .checkKey("WHSE.ZONE.ALLOC.OVRD")) {
                              zone_field.setValue("");
                              zone_field.requestFocus();
                         }
                    }
               }
          }
     }

     /**
      * Scanning ABC twice first appends ABC with quantity 1, then finds it and sets the quantity
      * to 2. The -1 position adds the new values at the end of each array, keeping all four
      * aligned.
      */
     protected void inputScanCode(String scan_code, String pn, String pn_desc,
               boolean useRowMinusTwo) {
          int pos = Tools.locate(scan_code, scan_codes, 0);
          if (pos > 0) {
               // scan code already exists, increment the quantity
               int qty = qtys.toInt(pos);
               qty += 1;
               qtys.set(pos, qty);
          } else { // scan code not in table, add a new row
               scan_codes.set(-1, scan_code);
               pns.set(-1, pn);
               pn_descs.set(-1, pn_desc);
               qtys.set(-1, 1);
          }
          displayTable(useRowMinusTwo);
     }

     protected EDynArray getProductFromScanCode(String scan_code) {
          EDynArray result = new EDynArray();
          // Argument 0 carries the scan code in, 1 and 2 return the product number and
          // description, and 3 and 4 pass the ledger ID and generation.
          EclipseSubroutine sub = new EclipseSubroutine(
                    "JAVA.OE.QUICK.SCAN.GET.PN", 5);
          sub.setArg(0, scan_code);
          sub.setArg(3, ledger.getID());
          sub.setArg(4, ledger.getGen());
          try {
               sub.call();
               String pn = sub.getArg(1);
               String pn_desc = sub.getArg(2);
               if (!pn.equals("")) {
                    result.set(1, pn);
                    result.set(2, pn_desc);
                    result.set(3, scan_code);
               }
          } catch (Exception ex) {
               // A failed call is only logged; the empty result makes the validator fall through
               // to the standard lookup.
               LOGGER.error("Failed to complete call to subroutine JAVA.OE.QUICK.SCAN.GET.PN.", ex);
          }
          return result;
     }

     protected void displayTable() {
          displayTable(false);
     }

     protected void displayTable(boolean useRowMinusTwo) {
          int ct = pns.dcount();
          EDynArray data = new EDynArray();
          for (int i = 1; i <= ct; i++) {
               data.set(i, new EDynArray(qtys.toString(i) + "\u00fd"
                         + scan_codes.toString(i) + "\u00fd"
                         + pn_descs.toString(i)));
          }
          table.setData(data);
          int row = table.getRowCount() - 1;
          // A blank row is appended only when the last row already holds a scan code, leaving one
          // free row for the next scan.
          if (!table.getIDValueAt(row, 1).equals("")) {
               table.addRow();
          }
          final int rMinusOne = table.getRowCount() - 1;
          final int rMinusTwo = table.getRowCount() - 2;
          if (useRowMinusTwo && rMinusTwo >= 0) {
               table.selectCellAt(rMinusTwo, 1);
          } else {
          table.selectCellAt(rMinusOne, 1);
          }
          current_scan_code = ""; // reset from last edit, so we don't process a
          // row repeatedly
     }

     @Override
	public String getReturnValue() {
          return ret_val;
     }

     /**
      * Each quantity becomes "qty,zone", for example "3" with zone A1 becomes "3,A1". Commas in
      * the zone are replaced by spaces so the comma stays the only separator. The array is changed
      * in place, so each call appends the zone again.
      */
     public EDynArray getQtys() {
          if (!zone_field.getID().equals("")) {
               // get the comma seperated zones into the qtys array
               int ct = qtys.dcount();
               for (int i = 1; i <= ct; i++) {
                    String qty = qtys.toString(i);
                    qtys.set(i, qty + "," + zone_field.getID().replace(',', ' '));
               }
          }
          return qtys;
     }

     public EDynArray getPns() {
          // Positions match getQtys, so pns position n pairs with quantity n.
          return pns;
     }

     protected EclipseTable table;

     /**
      * qtys, pns, scan_codes and pn_descs are parallel arrays; every add or delete touches all
      * four at the same position.
      */
     protected EDynArray qtys = new EDynArray();

     protected EDynArray pns = new EDynArray();

     protected EDynArray scan_codes = new EDynArray();

     protected EDynArray pn_descs = new EDynArray();

     protected Ledger ledger;

     /**
      * Set by QuickScanValidation and consumed by the next scan code change; empty means no
      * validated code is pending.
      */
     protected String current_scan_code = "";

     public static final String OK = "ok";

     public static final String CANCEL = "cancel";

     /**
      * Starts as CANCEL, so closing the window without a button reports a cancel.
      */
     private String ret_val = CANCEL;

     protected InputField zone_field;

     protected class QuickScanValidation extends OrderEntryProductValidation {

          public QuickScanValidation(Ledger ledger) {
               // The fixed flags and nulls go to the inherited order entry product validation used
               // by the final lookup step.
               super(ledger, false, false, true, null, null);
          }

          @Override
          public int validate(InputField field, Object word, boolean help, String validation_mode) {
               if (help) {
                    // Help requests resolve to an empty value without any lookup.
                    return getReturn(field, "");
               }
               // see if the word exists in the scan_codes collection
               int pos = Tools.locate(word, scan_codes, 0);
               if (pos > 0) {
                    current_scan_code = word.toString();
                    return getReturn(field, pns.toString(pos),
                              pn_descs.toString(pos));
               }
               // not found, call user subroutine
               EDynArray result = getProductFromScanCode(word.toString());
               if (!result.toString().equals("")) {
                    current_scan_code = word.toString();
                    return getReturn(field, result.toString(1), result
                              .toString(2));
               }
               // not found in either
               // do a FIND as usual and return the result
               String bt_cn = ledger.getField(Ledger.DOLLAR_ENTITY);
               String st_cn = ledger.getField(Ledger.PRODUCT_ENTITY);
               setValidationString("S:VERF.PRD.ID.STK,CUS.PN," + bt_cn + ","
                         + st_cn);
               // The word is recorded before delegating, so a code resolved by the standard lookup
               // is also added to the list.
               current_scan_code = word.toString();
               return super.validate(field, word, help, validation_mode);
          }
     }

    private static final Logger LOGGER = Logger.getLogger(OEQuickScan.class);

}
