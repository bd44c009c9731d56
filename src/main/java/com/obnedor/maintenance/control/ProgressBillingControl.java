/*
 * Edits the progress billing control record: a form with a billing product, its derived G/L
 * account, a ship via and a pending-shipments checkbox, above a table of branches or territories
 * with two Yes/No print flags. frameOpened calls loadData, which spreads the old record over these
 * widgets, so initContent must already have built them. getNewRecord rebuilds a record in the same
 * attribute layout (1 product, 2 G/L, 3 ship via, 4 to 6 parallel branch and flag lists, 7
 * checkbox). saveImpl compares that record with the old one, asks for a reason, validates and
 * sends it to PROGRESS.BILLING.UPD. The table listener rejects a branch that is already on another
 * row.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * Progress billing control record editor.
 * 
 * 1 - Progress billing product (ID, description)
 * 2 - Progress billing G/L account (ID, description)
 * 3 - Progress billing ship via
 * 4 - Branches/territories
 * 5 - Print shipment invoice flags
 * 6 - Print product detail flags
 * 7 - Display orders with pending shipments in PBQ
 *
 */

public class ProgressBillingControl
    extends ControlRecordEditor {

    private InputField billProduct;
    private InputField billGLAcct;
    private InputField billShipVia;
    private EclipseCheckBox displayUncompletedOrders;
    /**
     * Set by saveImpl from comparing the new and old records; other methods here don't read it.
     */
    private boolean changed;
    /**
     * Column 0 holds branches and columns 1 and 2 hold the Yes/No flags; getNewRecord and loadData
     * both use this column order.
     */
    private EclipseTable table;
    private EButton setallButton;
    
    public void initContent() {
        RowPanel buttonPanel = new RowPanel();
        setLayout(new BorderLayout(5,5));
        setTitle("Control Record Editor - " + display);
        saveButton = new EButton("save", "Save", 'S', this);
        cancelButton = new EButton("cancel", "Cancel", 'C', this);
        logButton = new EButton("log", "View Log", 'L', this);
        setallButton = new EButton("setall", "Set All", 'A', this);
        // In view-only mode there is no Save button, but Set All still edits the table.
        if (!viewOnly) 
            buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(logButton);
        buttonPanel.add(setallButton);
        add(buildUI(), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }
    
    public void actionPerformed(ActionEvent evt) {
        super.actionPerformed(evt);
        if (evt.getSource() == setallButton)
            setAll();
    }
    
    /**
     * Copies the selected cell's value into the same column of every row except the final one.
     * Because col must be above 0, the branch column is never filled, and nothing happens when no
     * column is selected (-1).
     */
    private void setAll() {
        int col = table.getSelectedColumn();
        if (col > 0) {
            String value = table.getValueAt(table.getSelectedRow(), col).toString();
            int rows = table.getRowCount() - 1;
            for (int x=0; x<rows; x++) 
                table.setValueAt(value, x, col);
        }
    }
    
    protected JPanel buildUI() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(buildUp(), BorderLayout.NORTH);
        panel.add(buildBottom(), BorderLayout.CENTER);
        return panel;
    }
    
    private JPanel buildUp() {
        InputPanel ip = new InputPanel();
        
        String pass = "CSUB;SEL.PRD.MISC";
        // Changing the product fires inputValueChanged, which fills the read-only G/L field from
        // the product record.
        billProduct = new InputField("inpBillProd", new ProductValidation(pass), 25, true);
        billGLAcct = new InputField("inpBillGLAcct", null, 25, true);
        billShipVia = new InputField("inpBillShipVia", new Validation("S:VERF.BR.SHIPVIA,,S", ""), 25, true);
        
        billGLAcct.setEditable(false);
        billProduct.addInputChangeListener(this);
        
        displayUncompletedOrders = new EclipseCheckBox("displayUncompletedOrders");
        displayUncompletedOrders.addInputChangeListener(this);
        displayUncompletedOrders.setEnabled(true);
        
        ip.add(new ELabel("progBillProd", "Progress Billing Product"), billProduct);
        ip.add(new ELabel("progBillGL", "Progress Billing G/L Account"), billGLAcct);
        ip.add(new ELabel("progBillShipVia", "Progress Billing Ship Via"), billShipVia);
        ip.add(new ELabel("progBillShipVia", "Display Orders with Pending Shipments in PBQ."), displayUncompletedOrders);
        
        return ip;
    }
    
    private Container buildBottom() {
        // The column order is relied on by getNewRecord (branch at 1, flags at 2 and 3) and by the
        // duplicate check, which acts only on column 0.
        EclipseTableColumn cols[] = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createBranchColumn("Branch/Territory", true, 10, true, false);
        cols[1] = TableColumnFactory.createInputTableColumn("Print Shipment Invoice", new YNValidation(), 5, true, false);
        cols[2] = TableColumnFactory.createInputTableColumn("Print Product Detail", new YNValidation(), 5, true, false);
        table = new EclipseTable(cols);
        table.addTableInputChangeListener(this);
        table.setHelpID("progressTable");
        return table.getScrollContainer();
    }
    
    /**
     * Returns the data on this form in an EDynArray.
     * @return EDynArray - the data
     */
    public EDynArray getNewRecord() {
        EDynArray data = new EDynArray();
        
        // The product goes into attribute 1 only when both ID and description are set; otherwise
        // attribute 1 stays empty and validateFields later reports it.
        if (!billProduct.getID().equals("") && !billProduct.getDisplayString().equals("")) {
            EDynArray billPRD = new EDynArray();
            billPRD.set(1, 1, billProduct.getID());
            billPRD.set(1, 2, billProduct.getDisplayString());
            data.set(1, billPRD);
        }
        if (!billGLAcct.getID().equals("") && !billGLAcct.getDisplayString().equals("")) {
            EDynArray billGL = new EDynArray();
            billGL.set(1, 1, billGLAcct.getID());
            billGL.set(1, 2, billGLAcct.getDisplayString());
            data.set(2, billGL);
        }
        if (!billShipVia.getID().equals("")) {
            data.set(3, billShipVia.getID());
        }
        
        // Attribute 7 is always written, so an unchecked box still gives a value to compare with
        // the old record.
        data.set(7, displayUncompletedOrders.isSelected());
        
        // The final table row is excluded, so the loop below reads rows 1 to size of the 1-based
        // table data.
        int size = table.getRowCount() - 1;
        EDynArray tbData = table.getData();
        
        int brCount = 0;
        // One running position for attributes 4, 5 and 6 keeps them parallel; it only advances
        // when a branch is written, so empty rows leave no gaps.
        int gblCount = 1;
        String br = "";
        EDynArray brsTerr = new EDynArray();
        EDynArray tblBrs = new EDynArray();
        
        String shipDfl = ""; // selected value for print shipment invoice
        String orderSmDfl = ""; // selected value for print product detail
        
        for(int x=1; x<=size; x++) {
            brCount = Tools.dcount(tbData.get(x, 1, 1), '\u00fb');
            // An empty flag is stored as "0", the same value loadData shows as "No".
            if(tbData.get(x, 2, 1).toString().equals(""))
                shipDfl = "0";
            else
                shipDfl = tbData.get(x, 2, 1).toString();
            
            if(tbData.get(x, 3, 1).toString().equals(""))
                orderSmDfl = "0";
            else
                orderSmDfl = tbData.get(x, 3, 1).toString();
            
            // Each branch in a multi-branch cell gets the row's two flags, unless that branch also
            // appears in column 1 of some row. For example, rows "A" (1,0) and "A"+"B" (0,1) give
            // position 1 = A/1/0 and position 2 = B/0/1.
            if (brCount > 1) {
                brsTerr = new EDynArray(Tools.raise(Tools.raise(tbData.get(x, 1, 1))));
                tblBrs = new EDynArray(Tools.raise(tbData.transpose().get(1)));
                for (int y=1; y<=brCount; y++) {
                    br = brsTerr.get(1, y).toString();
                    if (Tools.locate(br, tblBrs, 1) < 1) { // only add branches not already listed on a row of their own
                        data.set(4, gblCount, br);
                        data.set(5, gblCount, shipDfl);
                        data.set(6, gblCount, orderSmDfl);
                        gblCount++;
                    }
                }
            }
            else if (!tbData.get(x, 1, 1).toString().equals("")) {
                data.set(4, gblCount, tbData.get(x, 1, 1));
                data.set(5, gblCount, shipDfl);
                data.set(6, gblCount, orderSmDfl);
                gblCount++;
            }
        }

        return data;
    }
    
    /**
     * Saves the new data, asking for a reasons as well.
     * @return 3 if the data is successfully saved, 1 if a cancel is selected
     * prior to saving, 0 if an error occurred during the save
     */
    protected int saveImpl() {
        int retval = 3;
        // An unchanged record returns 1 without showing the reason dialog.
        changed = !getNewRecord().equals(getOldRecord());
        if (!changed)
            return 1;
        StringBuffer strbf = new StringBuffer();
        // The dialog writes the entered reason into strbf, which is passed as the second
        // subroutine argument.
        int reason = EclipseOptionPane.showReasonForChangeDialog("billingR4C", this, false, strbf);
        if (reason == EclipseOptionPane.NO_OPTION)
            return 1;
        // A validation failure, or Cancel after passing validation, falls through to return 0. The
        // update only runs for the Yes answer.
        if (validateFields() && (reason != EclipseOptionPane.CANCEL_OPTION)) {
            if (reason == EclipseOptionPane.YES_OPTION) {
                try {
                    EclipseSubroutine sub = new EclipseSubroutine("PROGRESS.BILLING.UPD", 2);
                    sub.setArg(0, getNewRecord());
                    sub.setArg(1, strbf.toString());
                    // The record is rebuilt from the widgets for the call rather than reusing the
                    // one compared above.
                    sub.call();
                } catch (SessionException e) {
                    LOGGER.error("cannot update control record", e);
                    // A failed session call is logged and reported as 0, the error result.
                    retval = 0;
                }
            }
            return retval;
        }
        return 0;
    }
    
    /**
     * Fields are checked bottom to top, so the last requestFocus lands on the topmost empty field;
     * one message then covers every missing field.
     */
    private boolean validateFields() {
        boolean retval = true;
        String msg = "All fields required.";
        if (billShipVia.getID().equals("")) {
            billShipVia.setIsRequired(true);
            billShipVia.requestFocus();
            retval = false;
        }
        if (billGLAcct.getID().equals("")) {
            billGLAcct.setIsRequired(true);
            billGLAcct.requestFocus();
            retval = false;
        }
        if (billProduct.getID().equals("")) {
            billProduct.setIsRequired(true);
            billProduct.requestFocus();
            retval = false;
        }
        if (!retval)
            EclipseOptionPane.showErrorMessage("progressBillErrorField", this, msg);
        return retval;
    }
    
    private void loadData() {
        EDynArray rec = getOldRecord();
        
        // Attribute 1 holds the product ID in value 1 and its description in value 2, the same
        // layout getNewRecord writes.
        billProduct.setValue(rec.get(1, 1).toString(), rec.get(1, 2).toString());
        billGLAcct.setValue(rec.get(2, 1).toString(), rec.get(2, 2).toString());
        billShipVia.setValue(rec.get(3));
        // The number of rows comes from the values in attribute 4; attributes 5 and 6 are read at
        // the same positions.
        int size = rec.get(4).dcount(1);
        EDynArray tableData = new EDynArray();
        for (int x = 1; x<=size; x++){
          tableData.set(x, 1, rec.get(4, x).toString());
          // Each flag cell stores the ID in subvalue 1 and the display text in subvalue 2. Only
          // "1" shows as Yes; anything else, including empty, becomes "0"/No.
          if (rec.get(5,x).toString().equals("1")) {
            tableData.set(x, 2,2, "Yes");
            tableData.set(x, 2,1, "1");
          }  
          else {
            tableData.set(x, 2,2, "No");   
            tableData.set(x, 2,1, "0");
          }
          if (rec.get(6,x).toString().equals("1")) {
            tableData.set(x, 3,2, "Yes");
            tableData.set(x, 3,1, "1");
          }  
          else {
            tableData.set(x, 3,2, "No");
            tableData.set(x, 3,1, "0");
          }
        }
        // uniBoolean turns attribute 7 into the checkbox state written back by getNewRecord.
        displayUncompletedOrders.setSelected(Tools.uniBoolean(rec.get(7)));
        table.setData(tableData);
    }
    
    public void frameOpened(EclipseFrameEvent evt) {
        loadData();
    }
    public void inputValueChanged(InputChangeEvent evt) {
        if (evt.getSource().equals(billProduct)) {
            // Attribute 1 of the product record is taken as the G/L account ID, and attribute 1 of
            // its GENLED record as the description shown beside it.
            EDynArray prod = Tools.readRecord("PRODUCT", billProduct.getID(), 2);
            String glProduct = "";
            String glAccount = "";
            if (prod != null) {
                glProduct = prod.get(1).toString();
                EDynArray gl = Tools.readRecord("GENLED", glProduct, 3);
                if (gl != null)
                    glAccount = gl.get(1).toString();
            }
            // If the product or G/L record is missing, the blank values clear the G/L field, so a
            // stale account is never kept.
            billGLAcct.setValue(glProduct, glAccount);
        }
    }
    /**
     * Only edits to the branch column are checked. The new display string is compared with every
     * row except the final one.
     */
    public void inputValueChanged(TableInputChangeEvent evt) {
        
        int col = evt.getColumn();
        int row = evt.getRow();
        if (col == 0) {
            int rowCount = table.getRowCount() - 1;
            String br = evt.getNewDisplayString();
            for (int x = 0; x<rowCount; x++) {
                if (x != row && table.getDisplayValueAt(x, 0).equals(br)) {
                    // A duplicate entered on the final row clears it and deletes that row. For
                    // example, with rows "A", "B" and a final row, entering "A" there removes it.
                    if (row == rowCount) {
                        table.setDisplayValueAt("", row, col, false);
                        table.setIDValueAt("", row, col, false);
                        table.deleteRow(table.getRowCount()-1);
                        return;
                    }
                    // A duplicate on an existing row restores the previous ID into both the
                    // display and ID of that cell.
                    table.setDisplayValueAt(evt.getOldID(), row, col, false);
                    table.setIDValueAt(evt.getOldID(), row, col, false);
                    return;
                }
            }
            
        }
    }
    
    private static final String CLASS_NAME = APEntry.class.getName();
    protected static final Logger LOGGER =
        Logger.getLogger(CLASS_NAME);      
}
