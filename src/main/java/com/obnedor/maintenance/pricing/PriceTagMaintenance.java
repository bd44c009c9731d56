/*
 * Edits three control records behind the price-tag screen: a customer, a classification code with
 * its label description, and a table of promotional codes with a description and label text for
 * each. display runs from frameOpened, reads the records into the three top fields and the
 * three-column table, and keeps each record for the later writes. Field edits, table edits and row
 * inserts or deletes all set the shared changed flag, and save writes the records back only while
 * that flag is set. Closing the window asks whether to save pending changes, and the File menu
 * also opens the update and queue-purge dialogs modally.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PriceTagMaintenance extends ContentPane implements TableInputChangeListener, ActionListener, InputChangeListener {

	private static final long serialVersionUID = 1L;

	public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Each item uses this pane as its listener, and actionPerformed dispatches on the item text,
     * so renaming a label here means changing the matching string in actionPerformed too.
     */
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];

        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Price Tag Updates", KeyEvent.VK_U, KeyEvent.VK_U, this);
        menus[0].addItem("Price Tag Queue Purge", KeyEvent.VK_P, KeyEvent.VK_P, this);
        menus[0].addSeparator();
        menus[0].addItem("Insert Row", KeyEvent.VK_I, KeyEvent.VK_I, this);
        menus[0].addItem("Delete Row", KeyEvent.VK_D, KeyEvent.VK_D, this);
        menus[0].addSeparator();
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        return menus;
    }

    /**
     * createTable must run first, because the status bar built below reads the table's line-info
     * component and the table's scroll container is added here.
     */
    public void initContent() {
        createTable();
        setLayout(new BorderLayout());
        add(createFieldsPanel(), BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }
    
    public String getTitle() {
        return "Price Tag Maintenance";
    }

    private void createTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[3];

        cols[0] = TableColumnFactory.createInputTableColumn("Code", null, 9, true, false, true, 15);
        cols[1] = TableColumnFactory.createInputTableColumn("Description", null, 35, true, false, true, 35);
        cols[2] = TableColumnFactory.createInputTableColumn("Label Text", null, 30, true, false, true, 30);

        // Overriding the single-argument row operations sends the table's own insert and delete
        // requests through insertPromoCode and deletePromoCode. Those call the two-argument
        // overloads and set changed.
        table = new EclipseTable(cols, true, true) {
            public void deleteRow(int row) {
                deletePromoCode(row);
            }

            public void insertRow(int row) {
                insertPromoCode(row);
            }

        };

        table.addTableInputChangeListener(this);
        table.setHelpID("priceTagTable");
    }

    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add(new JLabel(), 1.0);

        bar.add(table.getLineInfoComponent(), 8, 0.0);

        return  bar;
    }

    public String getReturnValue() {
        return "";
    }

    private JPanel createFieldsPanel() {
        cusInput = new InputField("priceTagCustomer",
                new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1"), -1, true);
        cusInput.setPreferredWidth(30);
        cusInput.addInputChangeListener(this);
        // The classification choices come from the PRICE.TAG.GET.CLASSES subroutine, called with
        // two arguments and read back from argument 0. If the call throws, the error is logged and
        // the list is still read from argument 0.
        EclipseSubroutine subr = new EclipseSubroutine("PRICE.TAG.GET.CLASSES", 2);
        try {
            subr.call();
        }catch(SessionException e){
        	LOGGER.error("Error while making call to subroutine PRICE.TAG.GET.CLASSES",e);	
        }
        // A leading comma is put before the returned list before it becomes the DataValidation
        // list of allowed classification values.
        String classes = "," + subr.getArg(0).toString();
        classInput = new InputField("classification",new DataValidation(classes), -1, true); 
        classInput.setPreferredWidth(30);
        classInput.addInputChangeListener(this);

        descInput = new InputField("description", null, -1, true);
        descInput.setPreferredWidth(30);
        descInput.addInputChangeListener(this);

        ELabel cusLbl = new ELabel("CustomerLabel", "Price Tag Customer");
        ELabel classLbl = new ELabel("ClassLabel", "Product Classification for Label");
        ELabel descLbl = new ELabel("DescriptionLabel", "Description Title for Label");
        
        InputPanel topPanel = new InputPanel();
        topPanel.add(cusLbl, cusInput);
        topPanel.add(classLbl, classInput);
        topPanel.add(descLbl, descInput);
        topPanel.setBorder( BorderFactory.createTitledBorder(""));
        return topPanel;
    }

    public void display() {
        // Field 1 of this record holds the customer's entity ID, and the name shown is field 1 of
        // that ENTITY record. An empty ID leaves the customer input as it was.
        cusCtrlRec = Tools.readControlRecord("PRICE.TAG.CUSTOMER");
        String custID = cusCtrlRec.get(1).toString();
        if (!custID.equals("")) {
            String custName = Tools.readRecord("ENTITY", custID, 1).toString();
            cusInput.setID(custID);
            cusInput.setDisplayString(custName);
        }
        
        // Field 1 is the classification code and field 2 the label description title, the same
        // layout save writes back.
        classCtrlRec = Tools.readControlRecord("PRICE.TAG.CLASSIFY");
        String classID = classCtrlRec.get(1).toString();
        String desc = classCtrlRec.get(2).toString();
        classInput.setValue(classID);
        descInput.setValue(desc);
        
        valPromoCodesRec = Tools.readControlRecord("VALID.PROMO.CODES");
        EDynArray tableData = new EDynArray("");
        int rowCnt = Tools.dcount(valPromoCodesRec.get(1), '\u00fd');
        for (int i = 0; i < rowCnt; i++) {
            tableData.set(i + 1, 1, valPromoCodesRec.get(1, i + 1));
            tableData.set(i + 1, 2, valPromoCodesRec.get(2, i + 1));
            tableData.set(i + 1, 3, valPromoCodesRec.get(3, i + 1));
        }
        table.setData(tableData);
    }

    /**
     * Commands are matched on the menu item text, and Insert Row and Delete Row act at the table's
     * selected row.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals("Price Tag Updates")) {
        	PriceTagUpdate pTagUpd = new PriceTagUpdate();
            EclipseWindowController.showDialog(this, pTagUpd, true);
        }
        else if (cmd.equals("Price Tag Queue Purge")) {
        	PriceTagQueuePurge pTagPurge = new PriceTagQueuePurge();
            EclipseWindowController.showDialog(this, pTagPurge, true);
        }
        else if (cmd.equals("Delete Row")) {
            int row = table.getSelectedRow();
            deletePromoCode(row);
        }
        else if (cmd.equals("Insert Row")) {
            int row = table.getSelectedRow();
            insertPromoCode(row);
        }
        else if (cmd.equals("Exit")) {
            closeWindow();
        }
        else if (cmd.equals("Save")) {
            save();
        }
    }

    /**
     * Any of the three top inputs marks the screen as changed, and events from any other source
     * are ignored.
     */
    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(cusInput)) {
            changed = true;
        }
        else if (e.getSource().equals(classInput)) {
            changed = true;
        }
        else if (e.getSource().equals(descInput)) {
            changed = true;            
        }
    }

    public void inputValueChanged(TableInputChangeEvent e) {
        changed = true;
    }
    
    /**
     * Returns false when validation stops the save, which checkForSave uses to keep the window
     * open. With nothing changed it writes nothing and returns true.
     */
    private boolean save() {
        if (changed) {
            //Customer
            String customer = cusInput.getID();

            // An empty customer ID stops the save before any record is written.
            if (customer.equals("")) {
                EclipseOptionPane.showErrorMessage("CustomerRequired", this,
                        "A valid customer must be entered!");
                return false;
            }

            Tools.updateRecord(this, "PRICE.TAG.CUSTOMER", customer,
                    cusCtrlRec, false, "", "CONTROL", true, true);
            
            //Classification Code and Description
            String classInfo = classInput.getID() + "\u00fe" + descInput.getID();
            Tools.updateRecord(this, "PRICE.TAG.CLASSIFY", classInfo, classCtrlRec, false, "", "CONTROL", true, true);
            
            // Rows whose three columns are all blank are skipped, and addCtr packs the kept rows
            // into consecutive entries of fields 1 to 3. For example, the rows ("A","x","y"),
            // blank, ("B","","") are stored as entries 1 and 2. The loop stops before the last
            // table row, so that row is never written.
            int addCtr = 0;
            EDynArray valPromoCodes = new EDynArray();
            for (int i = 0; i < table.getRowCount() - 1; i++) {
                if (!table.getIDValueAt(i, 0).equals("")
                        || !table.getIDValueAt(i, 1).equals("") ||
                        !table.getIDValueAt(i, 2).equals("")) {
                    // A description or label text without a code stops the save here. The customer
                    // and classification records written above stay updated, changed stays true,
                    // and the promotional code record is not written.
                    if (table.getIDValueAt(i, 0).equals("")) {
                        String errorMsg = "Promotional Code cannot be blank!";
                        EclipseOptionPane.showErrorMessage("blankPromoCode",
                                this, errorMsg, getTitle());
                        return false;
                    }
                    addCtr++;
                    valPromoCodes.set(1, addCtr, table.getIDValueAt(i, 0));
                    valPromoCodes.set(2, addCtr, table.getIDValueAt(i, 1));
                    valPromoCodes.set(3, addCtr, table.getIDValueAt(i, 2));
                }
            }

            Tools.updateRecord(this, "VALID.PROMO.CODES", valPromoCodes,
                    valPromoCodesRec, false, "", "CONTROL", true, true);

            // Cleared only after all three writes, so a save stopped by validation leaves the
            // prompt on close active.
            changed = false;
        }

        return true;
    }

    /**
     * Both the menu and the table's own delete route here, so each removal marks the screen as
     * changed.
     */
    public void deletePromoCode(int row) {
            table.deleteRow(row, false);
            changed = true;
    }

    public void insertPromoCode(int row) {
            table.insertRow(row, new EDynArray(""));
            changed = true;
    }

    public void frameOpened(EclipseFrameEvent e) {
        display();
    }

    public boolean windowCloseAllowed() {
        return checkForSave();
    }

    /**
     * Yes allows the close only if save succeeds, and No discards the edits and allows it. Any
     * other answer, such as cancelling the dialog, keeps the window open.
     */
    private boolean checkForSave() {
        if (changed) {
            int op = EclipseOptionPane.showSaveDialog("save", this);

            if (op == EclipseOptionPane.YES_OPTION) {
                if (!save())
                    return false;
                else
                    return true;
            }
            else if (op == EclipseOptionPane.NO_OPTION) {
                return true;
            }
            else {
                return false;
            }
        }
        else
            return true;

    }

	private static final Logger LOGGER = Logger.getLogger(PriceTagMaintenance.class);

	private EclipseTable table;
    private InputField cusInput;
    private InputField classInput;
    private InputField descInput;
    /**
     * Set by every edit path and cleared only by a completed save. It decides whether save writes
     * anything and whether closing prompts.
     */
    private boolean changed;
    /**
     * Records as read in display, passed to Tools.updateRecord as the existing record for each
     * write.
     */
    private EDynArray cusCtrlRec;
    private EDynArray valPromoCodesRec;
    private EDynArray classCtrlRec;
}
