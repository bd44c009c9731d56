/*
 * Maintains a product's primary UPC with its unit of measure, its EAN/GTIN code, and a table of
 * secondary UPCs with their units. initContent fills prev_list, uom_list, the input fields and the
 * table from the product, and every handler below relies on that having run. Edits go through the
 * two inputValueChanged listeners, which check format and duplicates and set changed. Saving or
 * closing calls validateUpc, which asks the JAVA.PRD.CODES.DUP.CHK subroutine whether any code
 * already belongs to another product and, when storing, writes the lists back into the product.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Acts as its own listener for menu actions, table edits and field edits, so each handler branches
 * on the action command or the event source.
 */
public class ProductUPCCodeMaintenance extends ContentPane implements ActionListener, TableInputChangeListener, InputChangeListener {

    public ProductUPCCodeMaintenance(Product prod) {
        this(prod, false);
    }

    /**
     * Only stores the product and the view-only flag; no product field is read until initContent
     * runs.
     */
    public ProductUPCCodeMaintenance(Product prod, boolean v_only) {
        product = prod;
        setViewOnly(v_only);
    }

    /**
     * The command strings are the item labels built in getExternalMenus and in the popups created
     * by initContent.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit")) {
            upcinput.grabFocus();
            closeWindow();
        } else if (cmd.equals("Set As Primary")) {
            // Set As Primary swaps the selected row with the primary field. Example: primary
            // 111/EA with selected row 222/CS ends as primary 222/CS and row 111/EA.
            int x = upctable.getSelectedRow();
            if (x < 0) {
                EclipseOptionPane.showErrorMessage("actionPerformed1", this, "You must select an item in the table to be set as primary.", "Error");
                return;
            }
            String to_prim = upctable.getDisplayValueAt(x, 0);
            String to_prim_uom = upctable.getDisplayValueAt(x, 1);
            String to_second = upcinput.getID();
            String to_sec_uom = uomInput.getID();
            if (to_prim.equals("")) {
                EclipseOptionPane.showErrorMessage("actionPerformed2", this, "You have not selected a valid UPC ID.", "Error");
                return;
            }
            // With no current primary there is nothing to move down, so the promoted row is
            // removed rather than left blank.
            if (to_second.equals("")) {
                upctable.deleteRow(x);
            } else {
                upctable.setValueAtAbsolute(to_second, x, 0, false);
                upctable.setValueAtAbsolute(to_sec_uom, x, 1, false);
                changed = true;
            }
            upcinput.setValue(to_prim);
            uomInput.setValue(to_prim_uom);
        } else if (cmd.equals("Set As Secondary")) {
            if (upcinput.getID().equals("")) {
                EclipseOptionPane.showErrorMessage("actionPerformed3", this, "You have not entered a primary ID", "Error");
                return;
            }
            String to_second = upcinput.getID();
            String to_sec_uom = uomInput.getID();
            // Inserts the primary code and its UOM as a new first table entry, shifting the
            // existing rows down, then clears both fields so the code lives only in the table.
            EDynArray temp = upctable.getData();
            temp.insert(1, to_second);
            temp.insert(1, 2, to_sec_uom);
            upctable.setData(temp);
            upcinput.setValue("");
            uomInput.setValue("");
            changed = true;
        } else if (cmd.equals("User Defined Maintenance")) {
            PriceUpdatingIDMaint user_defined_upcs = new PriceUpdatingIDMaint(product, isViewOnly());
            EclipseWindowController.showDialog(this, user_defined_upcs, true);
            // After showDialog returns, prev_list is replaced by the dialog's list, so the next
            // storing validateUpc call writes those user-defined changes too.
            prev_list = user_defined_upcs.getUserDefinedUpcs();
        }
        // Save sits outside the else-if chain and its result is ignored here; a save that
        // completes clears changed inside validateUpc.
        if (cmd.equals("Save")) {
            saveData();
        }

    }

    /**
     * Returns false without storing when the required fields fail or the user declines a blank
     * primary. Accepting a blank primary also clears its UOM, so no unit is stored without a code.
     */
    private boolean saveData() {
        if (!checkRequiredFieldsByRule()) {
            return false;
        }
        if (upcinput.getDisplayString().equals("")) {
            int ret_val = EclipseOptionPane.showConfirmDialog(
                    "saveData1",
                    this,
                    "Do you want to leave the primary UPC field blank?",
                    "No Primary UPC Input",
                    EclipseOptionPane.YES_NO_OPTION,
                    EclipseOptionPane.WARNING_MESSAGE);
            if (ret_val == EclipseOptionPane.NO_OPTION) {
                return false;
            } else {
                uomInput.setValue("");
            }
        }
        return validateUpc();
    }


    public boolean validateUpc() {
        return validateUpc(true);
    }

    /**
     * With store false only the duplicate check runs; with store true the product fields are also
     * updated. Returns false on a UPC or EAN conflict, and also when the call throws while
     * storing.
     */
    private boolean validateUpc(boolean store) {

        String datastring = "", uomdatastring = "";
        // Joins the non-empty secondary codes and their UOMs into parallel strings with 'ü'
        // between entries; a skipped row is skipped in both. Example: rows 111/EA, blank, 222/CS
        // give 111ü222 and EAüCS.
        for (int i = 0; i < upctable.getRowCount(); i++) {
            if (!upctable.getDisplayValueAt(i, 0).equals("")) {
                if (i == 0) {
                    datastring = upctable.getDisplayValueAt(i, 0);
                    uomdatastring = upctable.getDisplayValueAt(i, 1);
                } else {
                    datastring += "ü" + upctable.getDisplayValueAt(i, 0);
                    uomdatastring += "ü" + upctable.getDisplayValueAt(i, 1);
                }
            }
        }
        try {
            String temp = Tools.raise(datastring, 2);
            // The primary code goes in front of the raised secondary list, separated by 'þ', so
            // the subroutine receives every code in one dynamic array.
            temp = upcinput.getDisplayString() + 'þ' + temp;
            EDynArray temp2 = new EDynArray(temp);

            // Of the eight arguments, 0 (codes), 1 (product ID) and 5 (EAN) are inputs. 2 and 6
            // come back as the UPC and EAN conflict flags, with the conflicting codes in 3 and the
            // owning products in 4 and 7.
            EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PRD.CODES.DUP.CHK", 8);
            sbr.setArg(0, temp2);
            sbr.setArg(1, product.getID());
            sbr.setArg(5, eanInput.getID());
            sbr.call();
            String upcErr = sbr.getArg(2);
            if (upcErr.equals("1")) {
                // err_prods keeps the rejected codes for windowCloseAllowed, which blanks the
                // matching table rows.
                err_prods = sbr.getArg(3);
                String upcOwnerPrd = sbr.getArg(4);
                // The separators are turned into commas only for the message text.
                err_prods = err_prods.replace('þ', ',');
                upcOwnerPrd = upcOwnerPrd.replace('þ', ',');
                upcOwnerPrd = upcOwnerPrd.replace('ý', ',');
                EclipseOptionPane.showErrorMessage("saveData2", this, err_prods + " has already been assigned to Product(s): " + upcOwnerPrd + ".", "UPC Codes Unavailable");
                return false;
            }
            // The EAN result is read only when no UPC conflict was reported, so at most one error
            // dialog appears per call.
            String eanErr = sbr.getArg(6);
            if (eanErr.equals("1")) {
                String eanOwnerPrd = sbr.getArg(7);
                eanOwnerPrd = eanOwnerPrd.replace('ý', ',');
                EclipseOptionPane.showErrorMessage("saveData3", this, eanInput.getID() + " has already been assigned to Product: " + eanOwnerPrd + ".", "EAN Code Unavailable");
                return false;
            }
            if (store) {
                // Position 1,1 holds the primary and 1,12 the secondary list. uom_list mirrors the
                // same positions for the units, so both lists are written together.
                prev_list.set(1, 1, upcinput.getDisplayString());
                uom_list.set(1, 1, uomInput.getDisplayString());
                prev_list.set(1, 12, datastring);
                uom_list.set(1, 12, uomdatastring);
                product.setField(Product.PRICE_UPDATE_IDS, prev_list);
                product.setField(Product.UPC_UOMS, uom_list);
                product.setField(Product.EAN_CODE, eanInput.getID());
            }

        } catch (Exception ue) {
            // Only a storing call turns a failed subroutine call into false. err_prods is cleared
            // so the close handler finds no codes to blank.
            LOGGER.error("Failed to complete call to subroutine JAVA.PRD.UPC.DUP.CHK.", ue);
            if (store) {
                err_prods = "";
                return false;
            }
        }

        // This is also reached when the subroutine call throws during a check that does not
        // store. In that case the product is not updated and true is returned.
        changed = false;

        return true;
    }

    /**
     * Unsaved changes prompt Yes/No/Cancel, and No discards them. Any dialog result not matched by
     * the switch also allows the close.
     */
    @Override
    public boolean windowCloseAllowed() {
        // Ends an open cell edit before changed and the table data are read.
        if (upctable.isEditing()) {
            upctable.stopEditing();
        }
        if (changed) {
            int ret_val = EclipseOptionPane.showSaveDialog(this);

            switch (ret_val) {
                case EclipseOptionPane.CANCEL_OPTION:
                    return false;
                case EclipseOptionPane.NO_OPTION:
                    return true;
                case EclipseOptionPane.YES_OPTION: {

                    if (!checkRequiredFieldsByRule()) {
                        return false;
                    }
                    if (saveData()) {
                        return true;
                    } else {

                        // After a failed save, the codes named in err_prods are blanked in the
                        // table so the user can correct them. The window stays open in every
                        // failure case.
                        EDynArray tabledata = upctable.getData();
                        EDynArray errprds = new EDynArray();
                        // validateUpc stores err_prods comma-separated; it is split back on 'þ'
                        // here to count and index the codes.
                        errprds.setValue(err_prods.replace(',', 'þ'));
                        int errprdsCT = Tools.dcount(errprds, 'þ');
                        // A failed call rejects no code, so no row is blanked.
                        if (errprdsCT == 0) {
                            return false;
                        }
                        int datacount = tabledata.dcount();
                        int count = 1;
                        // Codes are matched in order: row i is compared with code number count,
                        // and on a match i is stepped back so the same row index is compared with
                        // the next code. Example: rejected 222,333 with rows 222, 333, 111 blanks
                        // row 0, then blanks row 1 and returns.
                        for (int i = 0; i < (datacount - 1); i++) {
                            String upcCode = upctable.getDisplayValueAt(i, 0).toString();
                            if (upcCode.equals(errprds.get(count).toString())) {
                                upctable.setValueAt("", i, 0);
                                if (errprdsCT == count) {
                                    return false;
                                }
                                count++;
                                i--;
                            }
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void inputValueChanged(InputChangeEvent ev) {
        Object src = ev.getSource();
        if (src.equals(upcinput)) {
            if (!ev.getNewDisplayString().equals("")) {
                if (Tools.isNumeric(ev.getNewDisplayString(), true) == false) {
                    EclipseOptionPane.showErrorMessage("NumbericError", this, "UPC Codes must be numeric");
                    upcinput.setValue("");
                    upcinput.requestFocus();
                }
            }

            // Stops at the first secondary row that equals the primary.
            EDynArray tabledata = upctable.getData();
            int datacount = tabledata.dcount();
            String upcCode;
            for (int i = 0; i < (datacount - 1); i++) {
                upcCode = upctable.getDisplayValueAt(i, 0).toString();
                if (upcinput.getDisplayString().equals(upcCode)) {
                    EclipseOptionPane.showErrorMessage("eopErrorMessage", this, "Already on Secondary UPC");
                    upcinput.setValue("");
                    upcinput.requestFocus();
                    break;
                }
            }

            // Runs the duplicate check without storing. A check that completes clears changed, so
            // the assignment at the end of this method must stay last to keep the edit marked
            // unsaved.
            if (!validateUpc(false)) {
                upcinput.setValue("");
                upcinput.requestFocus();
            }

        }
        if (src.equals(eanInput)) {
            if (!ev.getNewDisplayString().equals("")) {
                if (!Tools.isAlphaNumeric(ev.getNewDisplayString())) {
                    EclipseOptionPane.showErrorMessage("AlphaNumericError", this, "EAN Codes must be alphanumeric (only letters and numbers)");
                    eanInput.setValue("");
                    eanInput.requestFocus();
                }
            }
        }
        // Reached for every source, including the UOM field, which has no check of its own.
        changed = true;
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent ev) {
        changed = true;
        boolean foundMatchingPrimary = false;
        boolean foundMatch = false;
        String upcCode = "";
        int col = ev.getColumn();
        int row = ev.getRow();
        if (col == 0 && ev.getNewID().equals("")) {
            upctable.deleteRow(row);
            return;
        }
        if (col == 0) {
            if (Tools.isNumeric(ev.getNewDisplayString(), true) == false) {
                EclipseOptionPane.showErrorMessage("NumbericError", this, "UPC Codes must be numeric");
                upctable.setValueAt("", row, 0);
                upctable.selectCellAt(row, 0);
                return;
            }
        }
        EDynArray tabledata = upctable.getData();
        upctable.getValueAt(0, 1).toString();
        int datacount = tabledata.dcount();
        // Within each row, the check against other rows runs before the check against the primary.
        // A match with another row deletes the edited row. A row equal to the primary moves row to
        // that index, so that row is deleted instead. Example: editing row 1 to 111 while row 0
        // holds 111 stops at i 0 with foundMatch, and row 1 is deleted.
        for (int i = 0; i < (datacount - 1); i++) {
            upcCode = upctable.getDisplayValueAt(i, 0).toString();
            if (i != row && ev.getNewDisplayString().equals(upcCode)) {
                foundMatch = true;
                break;
            }
            if (upcinput.getDisplayString() != null) {
                if (upcinput.getDisplayString().equals(upcCode)) {
                    foundMatchingPrimary = true;
                    row = i;
                    break;
                }
            }
        }

        // With no duplicate, the edit stays in place.
        if (!foundMatch && !foundMatchingPrimary) {
            return;
        }

        EclipseOptionPane.showErrorMessage("inputValueChanged", this, "Duplicates are not allowed in the list.", "Duplicate Entries");
        upctable.deleteRow(row);
    }

    // EXTERNAL MENUS
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // The item labels double as the commands handled by actionPerformed, so renaming one needs
        // the same change there.
        EMenu[] menu = new EMenu[2];

        menu[0] = new EMenu("File", 'F', this, this);
        menu[0].addItem("Save", KeyEvent.VK_S, 0, true, true);
        menu[0].addSeparator();
        menu[0].addExitItem();

        menu[1] = new EMenu("Edit", 'E', this, this);
        menu[1].addItem("User Defined Maintenance", KeyEvent.VK_U, 0, false, false);
        menu[1].addItem("Set As Primary", KeyEvent.VK_P, 0, true, true);
        menu[1].addItem("Set As Secondary", KeyEvent.VK_C, 0, true, true);
        return menu;
    }


    // INIT CONTENT
    @Override
    public void initContent() {
        installUserDefinedRequiredAbility();
        // The secondary codes and units are read from position 1,12 of these lists, the same
        // positions validateUpc writes back.
        prev_list = product.getEField(Product.PRICE_UPDATE_IDS);
        uom_list = product.getEField(Product.UPC_UOMS);
        JPopupMenu popup1 = new JPopupMenu();
        final JPopupMenu popup2 = new JPopupMenu();
        // One DataValidation built from the product's unit list checks both the UOM field and the
        // table's UOM column.
        DataValidation validate_uoms = new DataValidation(new EDynArray(product.getField(Product.PRODUCT_UMS)));
        final InputPanel centerpanel = new InputPanel();

        upcinput = new InputField("Primary UPC", new Validation(), 35, true);
        upcinput.setPreferredWidth(35);
        upcinput.addInputChangeListener(this);
        addViewOnlyComponent(upcinput);
        uomInput = new InputField("UPC UOM", validate_uoms, -1, true);
        uomInput.addInputChangeListener(this);
        eanInput = new InputField("EAN / GTIN", new Validation(), 25, true);
        eanInput.setPreferredWidth(25);
        eanInput.addInputChangeListener(this);
        addViewOnlyComponent(eanInput);
        EMenuItem secondaryitem = new EMenuItem("Set As Secondary");
        popup1.add(secondaryitem);
        secondaryitem.addActionListener(this);
        secondaryitem.setParentPane(this);
        EMenuItem primaryitem = new EMenuItem("Set As Primary");
        popup2.add(primaryitem);
        primaryitem.addActionListener(this);
        primaryitem.setParentPane(this);

        // Popups open on the popup trigger at mouse release. The table offers Set As Primary at
        // the click point. The top panel offers Set As Secondary, placed on the primary field
        // using the panel's click coordinates.
        MouseAdapter ma = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                Object src = e.getSource();
                if (e.isPopupTrigger()) {
                    if (src.equals(upctable)) {
                        Point p = e.getPoint();
                        popup2.show((Component) src, p.x, p.y);
                    } else if (src.equals(centerpanel)) {
                        popup1.show(upcinput, e.getX(), e.getY());
                    }
                }
            }
        };

        setLayout(new BorderLayout());
        centerpanel.addMouseListener(ma);
        centerpanel.add("Primary UPC  ", upcinput);
        centerpanel.add("UPC UOM ", uomInput);
        centerpanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        centerpanel.add("EAN / GTIN ", eanInput);
        centerpanel.setBorder(BorderFactory.createTitledBorder(""));
        JPanel bottompanel = new JPanel(new BorderLayout());

        //SECONDARY
        EclipseTableColumn[] secondarycolumn = new EclipseTableColumn[2];
        secondarycolumn[0] = TableColumnFactory.createInputTableColumn("Secondary UPC", new Validation(), 45, true, false, true, 45);
        secondarycolumn[1] = TableColumnFactory.createInputTableColumn("UPC's UOM", validate_uoms, 2, true, false, true, 2);

        upctable = new EclipseTable(secondarycolumn);
        upctable.setHelpID("productUPCCodeMaintenanceTable");
        upctable.addTableInputChangeListener(this);
        addViewOnlyComponent(upctable);
        // Each subvalue i of position 1,12 becomes table row i, pairing code and UOM by index. The
        // count comes from prev_list, so uom_list entries beyond it are not shown.
        int count = prev_list.dcount(1, 12);
        EDynArray upcData = new EDynArray();
        for (int i = 1; i <= count; i++) {
            upcData.set(i, 1, prev_list.get(1, 12, i));
            upcData.set(i, 2, uom_list.get(1, 12, i));
        }
        upctable.setData(upcData);
        // The primary, the EAN and the primary UOM are loaded from their own product fields, not
        // from the lists.
        upcinput.setValue(product.getField(Product.PRIMARY_UPC));
        eanInput.setValue(product.getField(Product.EAN_CODE));
        uomInput.setValue(product.getField(Product.PRIMARY_UOM));
        upctable.addMouseListener(ma);
        bottompanel.add(upctable.getScrollContainer(), BorderLayout.CENTER);
        bottompanel.setBorder(BorderFactory.createTitledBorder(""));

        EclipseStatusBar sb = new EclipseStatusBar();
        sb.add(new JLabel("Product : " + product.getID()), 1.0);
        sb.add(getViewOnlyLabel(), 0.5);

        add(centerpanel, BorderLayout.NORTH);
        add(sb, BorderLayout.SOUTH);
        add(bottompanel, BorderLayout.CENTER);
        setTitle("UPC Codes Maintenance - " + product.getField(Product.DESC_LINE_1));
    }

    /**
     * Comma-separated codes rejected by the last validateUpc call; empty when none were rejected
     * or when a storing call failed.
     */
    private String err_prods = "";
    protected Product product;
    protected InputField upcinput;
    protected InputField eanInput;
    protected InputField uomInput;
    protected EclipseTable upctable;
    /**
     * Product field lists: position 1,1 holds the primary value and 1,12 the secondary values,
     * with codes in prev_list and units in uom_list.
     */
    protected EDynArray prev_list, uom_list, valid_uoms;
    /**
     * Set by any edit and cleared by a validateUpc call that completes; windowCloseAllowed reads
     * it to decide whether to prompt.
     */
    protected boolean changed = false;
    private static final Logger LOGGER = Logger.getLogger(ProductUPCCodeMaintenance.class);
}
