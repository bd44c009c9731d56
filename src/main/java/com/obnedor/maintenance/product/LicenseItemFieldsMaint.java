package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

/**
 * A table screen displays all the information pertaining to the control record - LICENSE.ITEM.FIELDS
 * and allows an item specialist to relate the additional fields that they have requested
 * in the product SOE to existing Scala fields.
 *
 * <p>Title: LicenseItemFieldsMaint</p>
 */
public class LicenseItemFieldsMaint extends ContentPane implements EditabilityVerifier {
	private static final long serialVersionUID = 1L;

	//  declare member data
    private EclipseTable fieldsTable;
    private Product product;
    
    /**
     * LicenseItemFieldsMaint constructor
     *
     * @param product the Product record which is being maintained.
     */
    public LicenseItemFieldsMaint(Product product, boolean viewOnly) {

        this.product = product;
        setViewOnly(viewOnly);
    }

    /**
     * Invoked when an action occurs. This method will determine what action occurred
     * and call the corresponding specific button handler method.
     *
     * @param evt The event originating this action.
     */
    public void actionPerformed(ActionEvent evt) {

        String cmd = evt.getActionCommand();

        if (cmd.equals("Save")) {
            if (!isViewOnly())
                saveData();
        }
        else if (cmd.equals("Exit")) {
            if (checkSave())
                closeWindow();
        }
    }

    /**
     * Check to see if we need to save any changes
     *
     * @return "true" if we can close, "false" if cancelled
     */
    public boolean checkSave() {

        int ans;

        // In view-only mode the prompt is skipped and closing is always allowed.
        if (!isViewOnly() && changed){
            ans = EclipseOptionPane.showSaveDialog("saveRecord", this);
            // 6 = save, 0 = cancel
            if (ans == EclipseOptionPane.YES_OPTION)
                saveData();
            else if (ans == EclipseOptionPane.CANCEL_OPTION)
                return false;
        }
        return true;
    }

    /**
     * When the Basic Window manager finishes opening the EclipseFrame that
     * contains this LicenseItemFieldsMaint ContentPane, this method will be
     * invoked. Where necessary, it populates the contents of components,
     * or perform other initialization that is dependent on the frame
     * being open.
     *
     * @param evt An EclipseFrameEvent corresponding to the actual
     * EclipseFrame *generator* of this event.
     */
    public void frameOpened(EclipseFrameEvent evt) {

        EDynArray record = Tools.readControlRecord("LICENSE.ITEM.FIELDS");

        // A missing or empty control record leaves the table unfilled.
        if (record == null || record.equalsString(""))
            return;

        /* When reading from the control record; add Expiration Date to the
         * lists of IDS and field descriptions that are cached in this dialog.
         * This additional field id/description pair needs to be present in the
         * table data before it is used to set the state of the checkboxes
         * for that row.
         */
        EDynArray ids = record.get(1).raise(1);
        EDynArray data = record.get(2).raise(1);
        // EXDT goes at position 1 of both lists so ids and descriptions stay aligned row for row;
        // it must be added before the loop below sets checkbox values.
        ids.insert(1, "EXDT");
        data.insert(1, "Expiration Date");

        /* Lookup field preferences which have been recorded in the product item
         * to see which fields are currently in use.
         */
        EDynArray fields = new EDynArray(product.getField(Product.LICENSE_FIELDS)).raise(1);
        // Pull out field ids in use by this product
        EDynArray availFieldIds = fields.get(1).raise(1);
        EDynArray mandatoryFieldFlags = fields.get(2).raise(1);

        int ct = data.dcount();
        String id = "";
        int fieldPos = 0;
        // Set the value so that checkboxes in the table show selected fields to be checked
        for (int idx = 1; idx <= ct; idx++) {
            id = ids.get(idx).toString();
            // Locate field id in list of in use fields
            fieldPos = availFieldIds.locate(id, 1);
            // If the id is in use, set the flag the user is allowed to edit and default the value
            if (fieldPos>0) {
                // Field 2 is the Apply checkbox; field 3 copies the mandatory flag from the same
                // position in the product lists.
                data.set(idx, 2, "1");
                data.set(idx, 3, mandatoryFieldFlags.get(fieldPos));
            }
        }
        // After adjusting data set as value for table
        fieldsTable.setData(data, true, "IDS", ids);
    }

    /**
     * Initialize content panel components.
     */
    public void initContent() {

        // set title of form
        setTitle("License Fields Requested in SOE");

        // create master panel and set layout
        setLayout(new BorderLayout());

        //  create table columns
        EclipseTableColumn columns[] = new EclipseTableColumn[3];
        columns[0] = TableColumnFactory.createReadOnlyColumn("Field Name", false);
        columns[1] = TableColumnFactory.createCheckBoxColumn("Apply", true, 3);
        columns[2] = TableColumnFactory.createCheckBoxColumn("Mandatory", true, 3);

        // create table to hold the license fields
        fieldsTable = new EclipseTable(columns, false, false);
        fieldsTable.addTableInputChangeListener(this);
        fieldsTable.setHelpID("LicenseItemFieldsMaintTable");
        fieldsTable.setEditabilityVerifier(this);
        add(fieldsTable.getScrollContainer(), BorderLayout.CENTER);
        addViewOnlyComponent(fieldsTable);

        add(createStatusBarPanel(), BorderLayout.SOUTH);
    }

    /**
     *  Invoked when the value of an input component in the table changes.
     *  Keeps the Mandatory checkbox in line with the Apply checkbox and
     *  marks the data as changed.
     *
     * @param evt The event originating this action.
     */
    public void inputValueChanged (TableInputChangeEvent evt) {

        int row = evt.getRow();
        int col = evt.getColumn();
        boolean apply;
        // Column 1 is Apply. Checking it forces Mandatory on only for EXDT; unchecking it always
        // clears Mandatory.
        if (col == 1) {
            apply = Tools.uniBoolean(fieldsTable.getIDValueAt(row, col));
            if(apply) {
                if(fieldsTable.getAdditionalData("IDS", row).toString().equals("EXDT"))
                    fieldsTable.setValueAtAbsolute("1", row, 2);
            }
            else {
                fieldsTable.setValueAtAbsolute("0", row, 2);
            }
        }
        // Any change marks the data dirty, including the automatic Mandatory updates above.
        changed = true;
    }

    /**
     * Override to specify that this ContentPane has external menus.
     */
    public boolean hasExternalMenus() {

        return true;
    }

    /**
     * Create and return an array of EMenus that represent the external menus
     * for this content panel.
     */
    public Component[] getExternalMenus() {

        EMenu menus[] = new EMenu[1];

        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, false);
        menus[0].addSeparator();
        menus[0].addExitItem();

        return menus;
    }

    /**
     * Invoked when the user attempts to close the window from the
     * system menu. If the user has made changes to the data the user
     * will be prompted to save the information.
     */
    public boolean windowCloseAllowed() {

        return checkSave();
    }

    /**
     * Create the status bar for the display screen.
     *
     * @return The statuts bar panel created
     */
    public EclipseStatusBar createStatusBarPanel() {

        // create status bar panel and the statusbar labels
        ELabel pnLabel = new ELabel("pnLabel", "Product : "+ product.getID());

        ELabel viewOnlyLabel = new ELabel("viewOnlyLabel", "");
        if (isViewOnly()) {
            viewOnlyLabel.setForeground(Color.red);
            viewOnlyLabel.setText("View Only");
        }

        EclipseStatusBar statusBar = new EclipseStatusBar();
        statusBar.add(pnLabel, 10, 1.0);
        statusBar.add(new JLabel(""), 10, 1.0);
        statusBar.add(viewOnlyLabel, 10, 1.0);
        return statusBar;
    }

    /**
     * Save away data which has been selected/changed in the table.
     */
    public void saveData() {

        EDynArray data = fieldsTable.getData();
        int ct = data.dcount();
        String id;
        EDynArray availFieldIds = new EDynArray();
        EDynArray mandatoryFieldFlags = new EDynArray();
        int pos = 0;
        EDynArray fields;

        for (int idx = 1; idx <= ct; idx++) {
            // Only rows with Apply checked are saved; their ids and mandatory flags are packed
            // into consecutive positions starting at 1.
            if (Tools.uniBoolean(data.get(idx, 2, 1))) {
                // Get id value from "hidden" column
                id = fieldsTable.getAdditionalData("IDS", idx - 1).toString();
                /* Since listing should be sorted on field description; just keep
                 * track of position field ids are encountered in.
                 */
                pos++;
                availFieldIds.set(pos, id);
                mandatoryFieldFlags.set(pos, data.get(idx, 3, 1));
            }
        }
        // Built from the id list and then overwritten field by field, so the final value holds
        // only ids in field 1 and flags in field 2.
        fields = new EDynArray(availFieldIds.lower(1));

        fields.set(1, availFieldIds.lower(1));
        fields.set(2, mandatoryFieldFlags.lower(1));
        // Update field in product item to all selected field ids (currently avail and mandatory)
        product.setField(Product.LICENSE_FIELDS, fields.lower(1));
        changed = false;
    }

    /**
     *   Check to see if the Mandatory checkbox should be editable. If the corresponding
     *   Apply checkbox is not selected the Mandatory column should not be editable.
     *
     *   @param r The table row asking for verification
     *   @param c The table column asking for verification
     *
     * @return "true" if the current row/column should be editable, "false" otherwise
     */
    public boolean verifyEditability(int r, int c) {

        // Mandatory is editable only while the absolute Apply value of the row is exactly "1".
        if (c == 2 && !fieldsTable.getIDValueAtAbsolute(r,1).equals("1"))
            return false;
        else
            return true;
    }

    /*****************************************
     *********  Member Data *******************
     *****************************************/
    private boolean changed = false;
}
