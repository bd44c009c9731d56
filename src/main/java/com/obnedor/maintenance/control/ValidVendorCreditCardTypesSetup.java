/*
 * Sets up vendor credit card types. Each table row holds a card type, a vendor and a miscellaneous
 * product, stored as one attribute of the control record with those three as values 1 to 3. The
 * table is loaded straight from the record, and newRec is rebuilt from the rows after every cell
 * edit or row deletion. Saving asks for confirmation when a card type lacks a vendor or product,
 * then writes newRec against a fresh read of the record. The static getValidCardTypes reads
 * VALID.VENDOR.CC.TYPES and lists only fully filled card types.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ValidVendorCreditCardTypesSetup extends ControlRecordEditor 
    implements TableRowListener {
    
    /**
     * Holds the loaded record until the first edit or deletion, then the record rebuilt by
     * setNewData; saving writes it as it is.
     */
    private EDynArray newRec;
    private EclipseTable table;
    
    @Override
    protected JPanel buildUI() {
            
        JPanel panel = new JPanel(new BorderLayout());

        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createInputTableColumn(
            "Credit Card Type", null, 25, false, false, 25);
        cols[1] = TableColumnFactory.createInputTableColumn(
                "Credit Card Vendor", new VendorValidation(), 35, true, false, 
                35);
        cols[2] = TableColumnFactory.createInputTableColumn(
                "Credit Card Vendor Misc Product", new ProductValidation(), 
                35, true, false, 35);

        table = new EclipseTable(cols, true, true);

        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        table.setHelpID("vendorTable");
        // Vendor and product cells can be edited only once the row has a card type; the card type
        // column is always editable.
        table.setEditabilityVerifier(new EditabilityVerifier() {
            @Override
            public boolean verifyEditability(int row, int col) {
                if (col > 0) {
                    return ! table.getDisplayValueAtAbsolute(row, 0).isEmpty();
                } else{
                    return true;
                }
            }
        });

        panel.add(table.getScrollContainer(), BorderLayout.CENTER);
        
        loadData();
        
        return panel;  
    }
    
    @Override
    public EDynArray getNewRecord() {
        return newRec;
    }

    @Override
    public final EDynArray getOldRecord() {
        // Reads the record again on every call, so saveData passes what is stored at save time
        // rather than at load.
        return Tools.readControlRecord(controlID);
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        setNewData();
    }

    @Override
    public void tableRowChanged(TableRowEvent evt) {
        // Only deletions rebuild newRec; a new blank row changes nothing until a card type is
        // typed, which fires inputValueChanged.
        if (evt.getType() == TableRowEvent.ROW_DELETED) {
            setNewData();
        }
    }
    
    private void setNewData() {
        // Rows with a blank card-type ID are dropped and the rest are packed into attributes from
        // 1; card types in rows 0 and 2, with row 1 blank, become attributes 1 and 2.
        newRec = new EDynArray();
        int attb = 0;
        for (int row = 0; row < table.getRowCount(); row++) {
            if (! table.getIDValueAt(row, 0).isEmpty()) {
                attb++;
                newRec.set(attb, 1, table.getValueAt(row, 0));
                newRec.set(attb, 2, table.getValueAt(row, 1));
                newRec.set(attb, 3, table.getValueAt(row, 2));
            }
        }
    }
       
    protected final void loadData() {  
        newRec = getOldRecord();
        table.setData(newRec);
    }
    
    @Override
    protected final int saveImpl() {
        boolean saveResult = saveData();
        if (saveResult == true) {
            // Returns 3 after a write and 0 when the user chose not to continue.
            return 3;
        } else {
            return 0;
        }
    }
    
    private boolean saveData() {
        if (checkRequiredFields()) {

            // The change reason is empty and the returned message is not checked, so the save
            // counts as done whenever the confirmation passed.
            Tools.updateRecord(this, controlID, getNewRecord(), 
                getOldRecord(), false, "", "CONTROL", false, true);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean checkRequiredFields() {
        for (int row = 0; row < table.getRowCount(); row++) {
            // Rows with no card type are ignored. A row with a card type but no vendor or no
            // product brings up the question: No stops the save, Yes moves on, and the question
            // comes again for each later incomplete row.
            if (! table.getIDValueAt(row, 0).isEmpty() && 
                    (table.getIDValueAt(row, 1).isEmpty() || 
                    table.getIDValueAt(row, 2).isEmpty())) {
                String message = "One or more cards are missing information " + 
                    "and will not be" + (char) 254 + "included as valid " +
                    "options for paying Vendors." + (char) 254 + 
                    "Do you wish " + "to continue?";
                int ans = EclipseOptionPane.showConfirmDialog("confirm_cc",
                    this, message, "Vendor Credit Card Setup", 
                    EclipseOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (ans == JOptionPane.NO_OPTION) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * This method call can be use to fill a choice box or combo box with 
     * valid credit cards that were set up for any vendor.
     * @return the valid card types, or null if none are fully set up
     */
    public static EDynArray getValidCardTypes() {
        EDynArray cardData = Tools.readControlRecord("VALID.VENDOR.CC.TYPES");
        EDynArray cardTypes = new EDynArray();
        boolean one_found = false;
        int list_id = 0;
        // An attribute counts only when type, vendor and product are all non-blank; the types are
        // packed into attribute 1 as values 1, 2 and so on, in record order.
        for (int attb = 1; attb <= cardData.dcount(); attb++) {
            if (! cardData.toString(attb, 1, 1).isEmpty() && 
                ! cardData.toString(attb, 2, 1).isEmpty() && 
                ! cardData.toString(attb, 3, 1).isEmpty()) {
                list_id++;
                cardTypes.set(1, list_id, 
                    cardData.toString(attb, 1, 1));
                one_found = true;
            }
        }
        if (one_found) {
            return cardTypes; 
        } else {
            // Callers get null rather than an empty array when no card type is fully set up.
            return null;
        }
    }

}
