/*
 * Lists the buy-matrix cells that may apply to a purchase order line, so the user can choose one
 * or fall back to standard pricing. The constructor stores the header texts, the product, the
 * branch and the matrix data. initContent builds the buttons, header labels and table, loads one
 * table row per matrix cell and lays them out. "Use Cell Matrix" sets the return value to the
 * selected row's one-based number. The standard-pricing button sets it to an empty string. "View
 * Cell Matrix" opens matrix maintenance using an ID stored with each row. An Inquiry menu opens
 * inventory, history and future ledger windows for the product and branch.
 */
package com.obnedor.orderentry.purchase;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseWindowController;
import com.obnedor.ToolsDateTime;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.maintenance.pricing.BuyMatrixMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

public class POESelectCostMatrix extends ContentPane {

    private String orderNumber;

    private String vendorName;

    private String productDesc;

    private String pn;

    private String branch;

    private String returnValue;

    private EButton viewMatrix;

    private EButton useMatrix;

    private EButton useDefaultPricing;

    /**
     * Column-wise data: attribute n, value i is field n of cell i. getTableData reads attributes 1
     * to 7 and 11, and attribute 1's value count sets the number of rows.
     */
    private EDynArray matrixData;

    private EclipseTable matrices;

    public POESelectCostMatrix(String order, String vendor, String product, EDynArray matrixInfo, String pn, String branch) {
        orderNumber = order;
        vendorName = vendor;
        productDesc = product;
        matrixData = matrixInfo;
        this.pn = pn;
        this.branch = branch;
    }

    public void initContent() {
        JPanel buttonPanel = buildButtonPanel();
        JPanel topPanel = buildTopPanel();
        buildTable();
        getTableData();
        setLayout(new java.awt.BorderLayout(5, 5));
        // border
        setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 5, 5, 5));
        setTitle("Vendor Matrix Cell Selection");

        add(topPanel, BorderLayout.NORTH);
        add(matrices.getScrollContainer(), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Use Cell Matrix")) {
            // The table row index is zero-based, so one is added to match the one-based value
            // positions in matrixData; row 0 is returned as "1".
            int row = matrices.getSelectedRow() + 1;
            returnValue = row + "";
            setReturnValue(returnValue);
            closeWindow();

        } else if (cmd.equals("View Cell Matrix")) {
            // With no row selected there is nothing to view, so nothing happens.
            int row = matrices.getSelectedRow();
            if (row < 0) {
                return;
            }
            // This is the ID that getTableData stored for the row, passed to matrix maintenance as
            // the matrix ID.
            String matrixID = matrices.getAdditionalData("matrixID", row).toString();
            BuyMatrixMaintenance view = new BuyMatrixMaintenance(matrixID, true);
            EclipseWindowController.showDialog(this, view, true);
            // Focus goes back to the table once showDialog returns.
            matrices.requestFocus();

        } else if (ev.getSource().equals(useDefaultPricing)) {
            // An empty return value, unlike a row number, tells the caller to use standard
            // pricing.
            returnValue = "";
            setReturnValue(returnValue);
            closeWindow();

        } else if (cmd.equals("Inventory Inquiry")) {
            InventoryInquiry inq = new InventoryInquiry(pn, branch);
            EclipseWindowController.createWindow(this, inq);

        } else if (cmd.equals("History Ledger")) {
            EclipseWindowController.createWindow(this, new InventoryHistoryLedger(pn, "", branch));

        } else if (cmd.equals("Future Ledger")) {
            EclipseWindowController.createWindow(this, new ProductFutureLedger(pn, branch));
        }
    }

    private JPanel buildTopPanel() {
        // Builds a two-column grid: the captions fill column 0 in rows 0 to 2, and the matching
        // values, tinted with the label value color, fill column 1 in the same rows.
        JPanel top = new JPanel(new java.awt.FlowLayout(FlowLayout.LEFT));
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        JLabel order = new JLabel(orderNumber);
        order.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        JLabel orderLabel = new JLabel("Order # : ");

        JLabel vendor = new JLabel(vendorName);
        vendor.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        JLabel vendorLabel = new JLabel("Vendor : ");

        JLabel product = new JLabel(productDesc);
        product.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        JLabel productLabel = new JLabel("Product : ");

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        p.add(orderLabel, c);
        c.gridy++;
        p.add(vendorLabel, c);
        c.gridy++;
        p.add(productLabel, c);

        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.gridx++;
        c.gridy = 0;
        p.add(order, c);
        c.gridy++;
        p.add(vendor, c);
        c.gridy++;
        p.add(product, c);

        top.add(p);
        return top;
    }

    private JPanel buildButtonPanel() {
        JPanel b = new JPanel();
        viewMatrix = new EButton("viewButton", "View Cell Matrix");
        viewMatrix.addActionListener(this);
        viewMatrix.setActionCommand("View Cell Matrix");
        viewMatrix.setMnemonic('V');

        useMatrix = new EButton("useMatrixButton", "Use Cell Matrix");
        useMatrix.addActionListener(this);
        useMatrix.setActionCommand("Use Cell Matrix");
        useMatrix.setMnemonic('U');

        // No action command is set here; actionPerformed recognises this button by its source.
        useDefaultPricing = new EButton("useDefaultPricing", "Use Standard Eclipse Pricing");
        useDefaultPricing.addActionListener(this);
        useDefaultPricing.setMnemonic('P');

        b.setLayout(new FlowLayout(FlowLayout.LEFT));
        b.add(useMatrix);
        b.add(viewMatrix);
        b.add(useDefaultPricing);

        return b;
    }

    private void buildTable() {

        // Build the columns in the table
        EclipseTableColumn tempColumns[] = new EclipseTableColumn[3];
        tempColumns[0] = TableColumnFactory.createReadOnlyColumn("Effective and Expire Dates", false, 26);
        tempColumns[1] = TableColumnFactory.createNumberColumn("Cost", 12, 3, 9, false, 15);
        tempColumns[2] = TableColumnFactory.createReadOnlyColumn("Matrix Cell Comment", false, 35);

        // Create the Eclipse Table
        matrices = new EclipseTable(tempColumns, false);
        matrices.setHelpID("poeSelectCostMatrixTable");

        // Make sure only one item selected at a time
        matrices.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Build the context menu
        EMenuItem viewMenuItem = new EMenuItem("View Cell Matrix");
        viewMenuItem.addActionListener(this);
        viewMenuItem.setParentPane(this);
        matrices.addPopupItem(viewMenuItem, false, true);

        // The popup items use the same labels as the buttons' commands, so actionPerformed handles
        // both in the same way.
        EMenuItem useMenuItem = new EMenuItem("Use Cell Matrix");
        useMenuItem.addActionListener(this);
        useMenuItem.setParentPane(this);
        matrices.addPopupItem(useMenuItem, false, false);
    }

    private void getTableData() {
        // Add the data to the table
        EDynArray tempRow = new EDynArray();
        for (int i = 1; i <= matrixData.dcount(1); i++) {
            String cc, pp, br, cogs, eff, exp, cmt, mult;
            cc = matrixData.get(1, i).toString();
            pp = matrixData.get(2, i).toString();
            br = matrixData.get(3, i).toString();
            cogs = matrixData.get(4, i).toString();
            eff = matrixData.get(5, i).toString();
            exp = matrixData.get(6, i).toString();
            cmt = matrixData.get(7, i).toString();
            mult = matrixData.get(11, i).toString();
            // Both dates are converted for display and joined with a hyphen in one column.
            String dates = ToolsDateTime.convertEclipseDate(eff) + "-" + ToolsDateTime.convertEclipseDate(exp);

            tempRow.set(1, 1, dates);
            tempRow.set(1, 2, cogs);
            tempRow.set(1, 3, cmt);

            // The ID is the branch, the value from attribute 1 and the value from attribute 2,
            // joined by "~", followed by the raw effective date, a dot and the attribute 11 value.
            // For example, the values B, C, P, E and M give "B~C~P~E.M".
            String matrixID = br + "~" + cc + "~" + pp + "~" + eff + "." + mult;

            matrices.addRow(tempRow);
            // Value i of matrixData becomes table row i - 1, because table rows are zero-based.
            matrices.setAdditionalData("matrixID", matrixID, (i - 1));
        }
    }

    /**
     * Paired with getExternalMenus, which supplies the Inquiry menu.
     */
    public boolean hasExternalMenus() {
        return true;
    }

    public java.awt.Component[] getExternalMenus() {
        com.obnedor.EMenu[] menus = new com.obnedor.EMenu[1];
        com.obnedor.EMenu menu = new com.obnedor.EMenu("Inquiry", 'Q');
        // Each item uses this pane as its listener, and its label is the command tested in
        // actionPerformed.
        menu.addItem("Inventory Inquiry", 'I', 0, this);
        menu.addItem("History Ledger", 'H', 0, this);
        menu.addItem("Future Ledger", 'F', 0, this);
        menus[0] = menu;
        return menus;
    }

}
