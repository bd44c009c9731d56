/*
 * Builds and runs a window for setting the component quantities of a model-configured product on
 * an order line. Each child of `mcProduct` becomes one table row, and only the Order Quantity
 * column can be edited. `inputValueChanged` checks each edit against the row's minimum, maximum
 * and group counts, then recolours the rows by completeness. Setup actions open nested instances
 * of this class one level deeper for "MCP" rows. When the window closes, `windowCloseAllowed` uses
 * `saveResults` to choose `saveData` or `abortChanges`. `initContent` must run before
 * `frameOpened`, because `loadData` needs the table, buttons and labels it creates.
 */
package com.obnedor.orderentry.prodrels;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.inquiry.ProductSalesHistory;
import com.obnedor.maintenance.product.PrimaryInventoryMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.maintenance.product.relationship.ModelConfiguratorProduct;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.AbstractEclipseCellRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The class is its own listener for buttons and menu items (`actionPerformed`) and for table edits
 * (`inputValueChanged`), so every user action comes back through this instance.
 */
public class ModelConfiguratorEntry extends ContentPane implements ActionListener, TableInputChangeListener {
  private static final String CLASS_NAME = ModelConfiguratorEntry.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * The outcome that `getReturnValue` reports. It starts as `CANCEL` and becomes `SAVE` only
     * when `saveData` reaches its end.
     */
    public enum Result {
        SAVE,
        CANCEL,
    }

    /**
     * The owner for nested dialogs. It is null for a top-level entry and becomes `this` on the
     * first drill-down, and nested entries receive it unchanged, so every dialog in the chain
     * shares one owner.
     */
    protected ContentPane parent;
    protected Ledger order;
    protected String lineItemId;
    protected ModelConfiguratorProduct mcProduct;
    /**
     * Top-level entries have depth 0 and each nested entry adds one. Only depth 0 asks for
     * confirmation on abort and requires all rows to be complete before saving.
     */
    protected int depth;
    /**
     * Save & Exit sets this to true and Cancel Setup sets it to false. The Exit menu item leaves
     * it unchanged, so with the initial false an Exit goes down the abort path.
     */
    protected boolean saveResults;
    /**
     * Read only by the depth-0 abort branch. Nested entries are always built with false.
     */
    protected boolean new_item;
    protected JLabel parentProductLabel;
    protected EclipseTable table;
    protected EButton saveButton;
    protected EButton setupButton;
    protected EButton cancelButton;
    protected EMenu[] menus;
    protected EMenuItem setupComponentMenu;
    protected EMenuItem histLedMenu;
    protected EMenuItem futLedMenu;
    protected EMenuItem salesHistoryMenu;
    protected EMenuItem invInqMenu;
    protected EMenuItem prodMaintMenu;
    protected EMenuItem prodInvMenu;
    protected EclipseStatusBar statusBar;
    protected JLabel groupIDLabel;
    protected JLabel groupQtyLabel;
    protected Result result = Result.CANCEL;
    /**
     * Row background colours, indexed [hue][shade]: hue is `RED` or `GREEN`, shade is `LIGHT` or
     * `DARK`.
     */
    protected Color colors[][];

    /**
     * `LIGHT`/`DARK` and `RED`/`GREEN` reuse the values 0 and 1 because they index different
     * dimensions of `colors`.
     */
    protected static final int LIGHT = 0;
    protected static final int DARK = 1;
    protected static final int RED = 0;
    protected static final int GREEN = 1;

    /**
     * `actionPerformed` compares commands against literals with this same text, so a changed label
     * must also be changed there.
     */
    public static final String SAVE_AND_EXIT_TEXT = "Save & Exit";
    public static final String SETUP_TEXT = "Setup Components";
    public static final String CANCEL_TEXT = "Cancel Setup";

    /**
     * Public entry point for a top-level configurator: no owner window, depth 0.
     */
    public ModelConfiguratorEntry(Ledger order, String lineItemId, ModelConfiguratorProduct mcProduct, boolean new_item) {
        this(null, order, lineItemId, mcProduct, 0, new_item);
    }

    /**
     * Used by `drillOneLevelOneRow` to open a child product one level deeper under the shared
     * owner.
     */
    protected ModelConfiguratorEntry(ContentPane parent, Ledger order, String lineItemId, ModelConfiguratorProduct mcProduct, int depth, boolean new_item) {
        super("Model Configurator Entry");
        this.parent = parent;
        this.order = order;
        this.lineItemId = lineItemId;
        this.mcProduct = mcProduct;
        this.depth = depth;
        this.new_item = new_item;
        this.colors = new Color[2][2];
        this.colors[RED][LIGHT] = new Color(255, 225, 225);
        this.colors[RED][DARK] = new Color(255, 200, 200);
        this.colors[GREEN][LIGHT] = new Color(225, 255, 225);
        this.colors[GREEN][DARK] = new Color(200, 255, 200);
    }

    @Override
    public void initContent() {
        // The table's editability callback refers to `setupComponentMenu`, which `createMenus`
        // builds only afterwards. This works because the callback runs later, when the table is
        // used.
        this.setupComponents();
        this.createMenus();

        // create subpanels to hold the components
        InputPanel labelPanel = new InputPanel();
        // The caption is drawn bold and one point larger than the default font, next to the
        // description label that `loadData` fills in.
        JLabel parentLabel = new JLabel("Parent Product");
        float size = parentLabel.getFont().getSize2D();
        parentLabel.setFont(parentLabel.getFont().deriveFont(size + 1).deriveFont(java.awt.Font.BOLD));
        labelPanel.add(parentLabel, this.parentProductLabel); 

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(this.saveButton);
        buttonPanel.add(this.setupButton);
        buttonPanel.add(this.cancelButton);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(this.table.getScrollContainer(), BorderLayout.CENTER);
        centerPanel.add(buttonPanel, BorderLayout.SOUTH);

        this.setLayout(new BorderLayout());
        this.add(labelPanel, BorderLayout.NORTH);
        this.add(centerPanel, BorderLayout.CENTER);
        this.add(this.statusBar, BorderLayout.SOUTH);
    }

    /**
     * Data is loaded only once the frame opens, after `initContent` has built the table and
     * buttons it fills.
     */
    public void frameOpened(EclipseFrameEvent evt) {
        this.loadData();
    }

    /**
     * Returning false keeps the window open. Without a save request the changes are aborted. A
     * top-level save also needs every row complete, while nested levels save without that check.
     */
    public boolean windowCloseAllowed() {
        if (!this.saveResults) {
            return this.abortChanges();
        } else {
            if (this.depth == 0) {
                if (this.checkAllRowsAreComplete()) {
                    return this.saveData();
                } else {
                    return false;
                }
            } else {
                return this.saveData();
            }
        }
    }

    public boolean abortChanges() {
        //  Return immediately if this order is veiw only.  Just let the window close
        //   ---  without any planned changes
        if (this.order.isViewOnly()) {
            return true;
        }
        if (this.depth == 0) {
            // For a new item, answering anything but Yes keeps the window open. Answering Yes
            // force-deletes the whole line item from the order before the children are reverted.
            if (this.new_item) {
                String msg = "This will remove the master product from the order.\n";
                msg += "Are you sure you wish to continue?";
                int answer = EclipseOptionPane.showConfirmDialog("modelConfiguratorEntry-abort", this, msg, "Model Configurator Entry", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                if (answer != EclipseOptionPane.YES_OPTION) {
                    return false;
                }
                OrderTools.forceDeleteLineItem(this.order, String.valueOf(this.lineItemId));
            } else {
                String msg = "This will abort all changes made to this product.\n";
                msg += "Are you sure you wish to continue?";
                int answer = EclipseOptionPane.showConfirmDialog("modelConfiguratorEntry-abort", this, msg, "Model Configurator Entry", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                if (answer != EclipseOptionPane.YES_OPTION) {
                    return false;
                }
            }
        }
        // Every child is asked to cancel its held quantity values, so the quantities stay as they
        // were before this window's edits were held.
        for (int row = 0; row < this.mcProduct.getAllProducts().size(); row++) {
            ModelConfiguratorProduct childProduct = this.mcProduct.getAllProducts().get(row);
            childProduct.cancelQuantityHolderValues();
        }
        return true;
    }

    /**
     * Each child's held quantity values are committed first. Only the product at the top of the
     * hierarchy (no parent product) sends data to the server. A nested level instead marks its
     * parent as no longer cancellable, which the parent window then shows by disabling its Cancel
     * button.
     */
    public boolean saveData() {
        for (int row = 0; row < this.mcProduct.getAllProducts().size(); row++) {
            ModelConfiguratorProduct childProduct = this.mcProduct.getAllProducts().get(row);
            childProduct.commitQuantityHolderValues();
        }
        ModelConfiguratorProduct parentProduct = this.mcProduct.getParentProduct();
        if (parentProduct == null) {
            EDynArray saveData = ModelConfiguratorProduct.encodeMCProduct(this.mcProduct);
            try {
                // The subroutine gets six arguments: 0 is the order id, 2 the line item id, 3 the
                // action code "2", 4 the encoded product, and 5 returns an error message. Argument
                // 1 is not set here.
                OESubroutine subr = new OESubroutine(this.order.getID(), "JAVA.MC.PRODUCT.ACTION", 6);
                subr.setArg(0, this.order.getID());
                subr.setArg(2, this.lineItemId);
                subr.setArg(3, "2");
                subr.setArg(4,saveData);
                subr.call();
                String err_msg = subr.getArg(5);
                // A non-empty error text or a session exception returns false, which keeps the
                // window open and leaves `result` at `CANCEL`.
                if (!err_msg.equals("")) {
                    LOGGER.error("MODEL.CONFIG save failed - Error Message: " + err_msg);
                    return false;
                }
            } catch (SessionException se) {
                LOGGER.error("Error while calling JAVA.MC.PRODUCT.ACTION to save Model Config", se);
                return false;
            }
        } else {
            // Seen by the parent entry in `drillOneLevelOneRow`, which re-reads `isCancelAllowed`
            // after this dialog returns.
            parentProduct.setCancelAllowed(false);
        }
        this.result = Result.SAVE;
        return true;
    }

    public void loadData() {
        boolean hasMCProducts = false;
        // Descriptions longer than 35 characters are cut to 35 and get "..." added. For example, a
        // 50-character description shows its first 35 characters plus "...". Newlines are replaced
        // after cutting, so they count toward the 35.
        int desc_len = this.mcProduct.getDescription().length();
        String dots = "";
        if (desc_len > 35) {
            desc_len = 35;
            dots = "...";
        }
        String desc = this.mcProduct.getDescription().substring(0, desc_len).replace('\n',' ');
        String title = "Model Configurator Entry - " + desc + dots;
        this.setTitle(title);

        if (this.mcProduct.getParentProduct() != null) {
            this.parentProductLabel.setText(this.mcProduct.getParentProduct().getDescription());
        } else {
            this.parentProductLabel.setText("None");
        }

        // The data array is filled 1-based: the product at list index r goes to row r+1, and
        // fields 1–6 feed the six table columns in order.
        EDynArray tableData = new EDynArray();
        for (int row = 0; row < this.mcProduct.getAllProducts().size(); row++) {
            ModelConfiguratorProduct childProduct = this.mcProduct.getAllProducts().get(row);
            // For non-MCP rows, a maximum of 0 is shown as "None", matching `inputValueChanged`,
            // which only enforces a maximum above 0. Nested MCP rows show "*" for both limits.
            if (!childProduct.getProductStatus().equals("MCP")) {
                tableData.set(row + 1, 1, childProduct.getQuantityOrdered(true));
                tableData.set(row + 1, 2, childProduct.getMinimumQuantity());
                if (childProduct.getMaximumQuantity() == 0) {
                    tableData.set(row + 1, 3, "None");
                } else {
                    tableData.set(row + 1, 3, childProduct.getMaximumQuantity());
                }
            } else {
                tableData.set(row + 1, 1, childProduct.getQuantityOrdered(true));
                tableData.set(row + 1, 2, "*");
                tableData.set(row + 1, 3, "*");
                hasMCProducts = true;
            }
            tableData.set(row + 1, 4, childProduct.getDescription());
            tableData.set(row + 1, 5, childProduct.getProductStatus());
            // A product status of 1 is labelled Required and anything else Optional.
            // `checkRowIsComplete` reads this label back from column 5.
            if (childProduct.getMCProductStatus() == 1) {
                tableData.set(row + 1, 6, "Required");
            } else {
                tableData.set(row + 1, 6, "Optional");
            }
        }
        // Setup Components is enabled only when at least one child row has status "MCP".
        this.setupButton.setEnabled(hasMCProducts);
        this.table.setData(tableData);
        this.setRowColors();
        // Save is disabled in view-only orders. At depth 0 it follows overall completeness, and
        // nested levels can always save.
        if (this.order.isViewOnly()) {
            this.saveButton.setEnabled(false);
        } else if (this.depth == 0) {
            this.saveButton.setEnabled(this.checkAllRowsAreComplete());
        } else {
            this.saveButton.setEnabled(true);
        }
        this.table.selectCellAt(0, 0);
    }

    /**
     * All rows are recoloured, because one quantity change can complete or break a whole group. At
     * depth 0 the Save button is re-evaluated as well.
     */
    protected void updateRow(int row) {
        this.setRowColors();
        if (this.depth == 0) {
            this.saveButton.setEnabled(this.checkAllRowsAreComplete() && !this.order.isViewOnly());
        }
    }

    /**
     * Example: the row at index 3 that is complete gets `colors[GREEN][DARK]`, which is (200, 255,
     * 200). An incomplete row at index 2 gets `colors[RED][LIGHT]`, which is (255, 225, 225).
     */
    protected void setRowColors() {
        for (int row = 0; row < this.table.getRowCount(); row++) {
            //  row % 2  is used to produce alternating rows - light, darker, light, darker, ...
            int shade;
            if (row % 2 == 0) {
                shade = LIGHT;
            } else {
                shade = DARK;
            }
            //  if the row is valid a different hue (basically alternates between red rows and green rows) is used
            int color;
            if (this.checkRowIsComplete(row)) {
                color = GREEN;
            } else {
                color = RED;
            }
            this.table.setRowColor(row, this.colors[color][shade]);
        }
    }

    /**
     * The loop stops at the first incomplete row. An empty product list counts as complete.
     */
    protected boolean checkAllRowsAreComplete() {
        boolean allComplete = true;
        for (int row = 0; row < this.mcProduct.getAllProducts().size(); row++) {
            if (!this.checkRowIsComplete(row)) {
                allComplete = false;
                break;
            }
        }
        return allComplete;
    }

    protected boolean checkRowIsComplete(int row) {
        //  After the models have been laid out and the quantities have been calculated, this method 
        //   --  determines if the model is complete.  A model configuration is considered complete if
        //   --  all required items have been filled out
        ModelConfiguratorProduct testMCP = this.mcProduct.getAllProducts().get(row);
        String groupID;
        //  Get the product's group id first
        groupID = testMCP.getGroupID();
        // A row whose group `mcProduct` does not report as complete is never complete, whatever
        // its own data.
        if (this.mcProduct.isGroupComplete(groupID)) {
            // Display column 5 is the Type column that `loadData` fills with "Required" or
            // "Optional".
            if (this.table.getDisplayValueAt(row, 5).toString().equals("Optional")) {
                //  If the row is optional - it should only check for completeness if it is a model configurator 
                //   --  parent and was selected.
                if (testMCP.isMCProduct()) {
                    if (testMCP.getQuantityOrdered(true) > 0) {
                        return testMCP.isAllDataCollected(true);
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                //  If this is a Required row, check to see if all the data has been filled in.  Otherwise, 
                //   --  it is not complete
                if (this.mcProduct.getAllProducts().size() <= row) {
                    return true;
                } else if (testMCP.isAllDataCollected(true)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Builds the six columns. Only column 0 is numeric input, and the editability verifier below
     * decides whether any cell can be edited.
     */
    protected void setupComponents() {
        this.parentProductLabel = new JLabel("");
        float size = this.parentProductLabel.getFont().getSize2D();
        this.parentProductLabel.setFont(this.parentProductLabel.getFont().deriveFont(size + 1));

        EclipseTableColumn[] cols = new EclipseTableColumn[6];
        cols[0] = TableColumnFactory.createNumberColumn("Order\nQuantity", 0, 0, true, true, false, false, 10);
        cols[1] = TableColumnFactory.createInputTableColumn("Minimum\nQuantity", null, 10, false, false, 10);
        ((AbstractEclipseCellRenderer)cols[1].getCellRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
        cols[2] = TableColumnFactory.createInputTableColumn("Maximum\nQuantity", null, 10, false, false, 10);
        ((AbstractEclipseCellRenderer)cols[2].getCellRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
        cols[3] = TableColumnFactory.createInputTableColumn("Product Description", null, 50, false, true, 50);
        cols[4] = TableColumnFactory.createInputTableColumn("Status", null, 10, false, false, 10);
        cols[5] = TableColumnFactory.createInputTableColumn("Type", null, 10, false, false, 10);
        this.table = new EclipseTable(cols, false, false);
        this.table.addTableInputChangeListener(this);
        // Besides answering editability, the verifier refreshes the status-bar group labels and
        // enables Setup Component for the row it is asked about. It serves as the per-row focus
        // hook.
        this.table.setEditabilityVerifier(new EditabilityVerifier() {
            public boolean verifyEditability(int row, int col) {
                String groupID;
                ModelConfiguratorProduct testMCP = ModelConfiguratorEntry.this.mcProduct.getAllProducts().get(row);
                groupID = testMCP.getGroupID();
                // An empty group id shows "None" and a blank quantity. Otherwise the quantity that
                // `mcProduct` requires for that group is shown.
                if (!groupID.equals("")) {
                    int groupQty = ModelConfiguratorEntry.this.mcProduct.getGroupQuantityRequired(groupID);
                    ModelConfiguratorEntry.this.groupQtyLabel.setText("" + groupQty);
                    ModelConfiguratorEntry.this.groupIDLabel.setText(groupID);
                } else {
                    ModelConfiguratorEntry.this.groupQtyLabel.setText("");
                    ModelConfiguratorEntry.this.groupIDLabel.setText("None");
                }
                // Display column 4 is Status, so the menu item is enabled only on rows that are
                // themselves model-configured parents.
                if (ModelConfiguratorEntry.this.table.getDisplayValueAt(row, 4).toString().equals("MCP")) {
                    ModelConfiguratorEntry.this.setupComponentMenu.setEnabled(true);
                } else {
                    ModelConfiguratorEntry.this.setupComponentMenu.setEnabled(false);
                }
                // View-only orders lock every cell. Otherwise only column 0, Order Quantity, can
                // be edited.
                if (ModelConfiguratorEntry.this.order.isViewOnly()) {
                    return false;
                }
                if (col == 0) {
                    return true;
                }
                return false;
            }
        });

        // The button labels double as action commands for `actionPerformed`. The characters passed
        // are the mnemonics.
        this.saveButton = new EButton("modelConfigEntry-saveButton", SAVE_AND_EXIT_TEXT, 'x', this);
        this.setupButton = new EButton("modelConfigEntry-setupButton", SETUP_TEXT, 'S', this);
        this.cancelButton = new EButton("modelConfigEntry-cancelButton", CANCEL_TEXT, 'C', this);
        this.statusBar = new EclipseStatusBar();

        this.groupIDLabel = new JLabel();
        this.groupIDLabel.setForeground(new Color(0, 0, 255));
        this.groupQtyLabel = new JLabel();
        this.groupQtyLabel.setForeground(new Color(0, 0, 255));

        JPanel groupIDPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        groupIDPanel.add(new JLabel("Group ID : "));
        groupIDPanel.add(this.groupIDLabel);
        JPanel groupQtyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        groupQtyPanel.add(new JLabel("Group Quantity : "));
        groupQtyPanel.add(this.groupQtyLabel);

        // The status bar holds the group id, the group quantity and a red "View Only" flag. The
        // flag text is blank for editable orders.
        this.statusBar.add(groupIDPanel, 12);
        this.statusBar.add(groupQtyPanel, 20);
        JLabel viewOnly = new JLabel(this.order.isViewOnly() ? "View Only" : "");
        viewOnly.setForeground(new Color(255, 0, 0));
        this.statusBar.add("", viewOnly, 1.0);
    }

    /**
     * Tells the host frame to take its menus from `getExternalMenus`. That array exists only after
     * `createMenus` has run.
     */
    public boolean hasExternalMenus() {
        return true;
    }

    public Component[] getExternalMenus() {
        return menus;
    }

    /**
     * File holds Setup Component, disabled until the verifier sees an MCP row, and Exit. The
     * Inquiries items all act on the product of the selected row.
     */
    protected void createMenus() {
        this.menus = new EMenu[2];
        this.menus[0] = new EMenu("File", this);
        this.menus[0].setMnemonic('F');
        this.menus[1] = new EMenu("Inquiries", this);
        this.menus[1].setMnemonic('q');

        this.setupComponentMenu = this.menus[0].addItem("Setup Component", KeyEvent.VK_C, KeyEvent.VK_C, this);
        this.setupComponentMenu.setEnabled(false);
        this.menus[0].addSeparator();
        this.menus[0].addItem("Exit", 120, 0, this, false, false);

        this.invInqMenu = this.menus[1].addItem("Inventory Inquiry", KeyEvent.VK_I, 0, this);
        this.futLedMenu = this.menus[1].addItem("Future Ledger", KeyEvent.VK_F, 0, this);
        this.histLedMenu = this.menus[1].addItem("History Ledger", KeyEvent.VK_H, 0, this);
        this.salesHistoryMenu = this.menus[1].addItem("Product Sales History", KeyEvent.VK_S, 0, this);
        this.menus[1].addSeparator();
        this.prodMaintMenu = this.menus[1].addItem("Product Maintenance", KeyEvent.VK_P, 0, this);
        this.prodInvMenu = this.menus[1].addItem("Inventory Data", KeyEvent.VK_V, 0, this);
    }

    /**
     * Any exception during the lookup, for instance from a row index outside the product list,
     * yields an empty id. `actionPerformed` treats that as nothing selected.
     */
    protected String getFocusedAreaPn() {
        int row = this.table.getSelectedRow();
        try {
            return (this.mcProduct.getAllProducts().get(row)).getID();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Yields "SAVE" or "CANCEL", the names of the `Result` constants.
     */
    public String getReturnValue() {
        return this.result.toString();
    }

    /**
     * Commands are matched by their label text. Window-level commands are handled before a
     * selected product is required. `windowCloseAllowed` later reads `saveResults` to choose
     * between saving and aborting.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Save & Exit")) {
            this.saveResults = true;
            this.closeWindow();
            return;
        } else if (cmd.equals("Setup Components")) {
            this.drillOneLevelAllRows();
        } else if (cmd.equals("Cancel Setup")) {
            this.saveResults = false;
            this.closeWindow();
            return;
        } else if (cmd.equals("Setup Component")) {
            int row = this.table.getSelectedRow();
            this.drillOneLevelOneRow(row);
            return;
        } else if (cmd.equals("Exit")) {
            this.closeWindow();
            return;
        }
        // The remaining commands all need the selected row's product id. With none, the command is
        // ignored.
        String selectedPn = this.getFocusedAreaPn();
        if (selectedPn.equals("")) {
            return;
        }
        if (cmd.equals("Product Maintenance")) {
            this.openProductMaintenance(selectedPn);
            return;
        } else if (cmd.equals("Inventory Data")) {
            this.openInventoryData(selectedPn);
        }
        // The stock branch is taken from the order, so all four inquiry windows open for the
        // order's branch.
        String stockBranch = this.order.getField(Ledger.STOCK_BRANCH);
        if (cmd.equals("Inventory Inquiry")) {
            this.openInventoryInquiry(selectedPn, stockBranch);
            return;
        }
        if (cmd.equals("Future Ledger")) {
            this.openFutureLedger(selectedPn, stockBranch);
            return;
        }
        if (cmd.equals("History Ledger")) {
            this.openHistoryLedger(selectedPn, stockBranch);
            return;
        }
        if (cmd.equals("Product Sales History")) {
            this.openProductSalesHistory(selectedPn, stockBranch);
            return;
        }
    }

    /**
     * Each inquiry opens as a separate window owned by this pane. `openInventoryData` is the only
     * one that uses `showDialog`.
     */
    private void openInventoryInquiry(String pn, String stockBranch) {
        EclipseWindowController.createWindow(this, new InventoryInquiry(pn, stockBranch));
    }

    private void openFutureLedger(String pn, String stockBranch) {
        EclipseWindowController.createWindow(this, new ProductFutureLedger(pn, stockBranch));
    }

    private void openHistoryLedger(String pn, String stockBranch) {
        EclipseWindowController.createWindow(this, new InventoryHistoryLedger(pn, "", stockBranch));
    }

    private void openProductSalesHistory(String pn, String stockBranch) {
        EclipseWindowController.createWindow(this, new ProductSalesHistory(pn, stockBranch));
    }

    private void openProductMaintenance(String pn) {
        EclipseWindowController.createWindow(this, new ProductMaint(pn));
    }

    private void openInventoryData(String pn) {
        PrimaryInventoryMaint maint = new PrimaryInventoryMaint(pn);
        EclipseWindowController.showDialog(this, maint, true);
    }

    /**
     * MCP rows are visited in list order. Required rows (status other than 0) open directly.
     * Optional rows open only if the user answers Yes, and each nested entry is shown before the
     * next row is visited.
     */
    protected void drillOneLevelAllRows() {
        int mcpCount = 0;
        for (int row = 0; row < this.mcProduct.getAllProducts().size(); row++) {
            ModelConfiguratorProduct childProduct = this.mcProduct.getAllProducts().get(row);
            if (childProduct.getProductStatus().equals("MCP")) {
                mcpCount++;
                boolean mustAdd;
                if (childProduct.getMCProductStatus() == 0) {
                    String msg = "The next item (" + childProduct.getDescription() + ") is optional.\n";
                    msg += "Do you wish to setup this item?";
                    int answer = EclipseOptionPane.showConfirmDialog("modelConfiguratorEntry-optionalItem", this, msg, "Model Configurator Entry", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                    if (answer == EclipseOptionPane.YES_OPTION) {
                        mustAdd = true;
                    } else {
                        mustAdd = false;
                    }
                } else {
                    mustAdd = true;
                }
                if (mustAdd) {
                    this.drillOneLevelOneRow(row, childProduct);
                }
            }
        }
        // `mcpCount` counts MCP rows even when the user declines them, so the "nothing to set up"
        // notice appears only when no row is MCP.
        if (mcpCount == 0) {
            EclipseOptionPane.showConfirmDialog("modelConfigurationEntry-nosetup", this, "No components found requiring setup.", "Model configurator Entry", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * A negative row, as passed when the table has no selection, is ignored.
     */
    protected void drillOneLevelOneRow(int row) {
        if (row < 0) {
            return;
        }
        ModelConfiguratorProduct childProduct = this.mcProduct.getAllProducts().get(row);
        this.drillOneLevelOneRow(row, childProduct);
    }

    /**
     * Only "MCP" rows drill down. The nested entry shares the order, line item and owner window,
     * goes one level deeper, and is never treated as a new item.
     */
    protected void drillOneLevelOneRow(int row, ModelConfiguratorProduct childProduct) {
        if (childProduct.getProductStatus().equals("MCP")) {
            if (this.parent == null) {
                this.parent = this;
            }
            ModelConfiguratorEntry mce = new ModelConfiguratorEntry(this.parent, this.order, this.lineItemId, childProduct, this.depth + 1, false);
            EclipseWindowController.showDialog(this.parent, mce, true);
            // After `showDialog` returns, the row colours and Save button are refreshed. Cancel
            // follows `isCancelAllowed`, which a nested `saveData` turns off.
            this.updateRow(row);
            this.cancelButton.setEnabled(this.mcProduct.isCancelAllowed());
        }
    }

    /**
     * Only Order Quantity edits, column 0, are processed. Text that is not a whole number is
     * treated as 0.
     */
    public void inputValueChanged(TableInputChangeEvent event) {
        int row = event.getRow();
        int col = event.getColumn();
        if (col == 0) {
            ModelConfiguratorProduct childProduct = this.mcProduct.getAllProducts().get(row);
            String quantityText = this.table.getDisplayValueAt(row, col);
            int quantity;
            try {
                quantity = Integer.parseInt(quantityText);
            } catch (NumberFormatException nfe) {
                quantity = 0;
            }
            // Zero is always allowed so an item can be deselected. Example with min 2 and max 5:
            // entering 1 or 7 shows an error and restores the `getQuantityOrdered(false)` value,
            // entering 0 or 3 is accepted. A maximum of 0 means no upper limit.
            if ((quantity < childProduct.getMinimumQuantity()) && (quantity > 0)) {
                EclipseOptionPane.showErrorMessage("modelConfiguratorEntry-MinNotMet", this, "Order Quantity must meet Minimum Quantity");
                this.table.setValueAtAbsolute(childProduct.getQuantityOrdered(false), row, col, false);
                this.table.selectCellAt(row, col);
                quantity = childProduct.getQuantityOrdered(false);
            }
            if ((quantity > childProduct.getMaximumQuantity()) && (childProduct.getMaximumQuantity() > 0)) {
                EclipseOptionPane.showErrorMessage("modelConfiguratorEntry-MaxExceeded", this, "Order Quantity cannot exceed Maximum Quantity");
                this.table.setValueAtAbsolute(childProduct.getQuantityOrdered(false), row, col, false);
                this.table.selectCellAt(row, col);
                quantity = childProduct.getQuantityOrdered(false);
            }
            // Group counts track how many items are chosen, not their quantities. Going from 0 to
            // 3 adds one, from 3 to 0 subtracts one, and from 3 to 4 changes nothing. These checks
            // must run before `setQuantityOrdered`, while the old quantity can still be read.
            if ((quantity > 0) && (childProduct.getQuantityOrdered(true) == 0)) {
                this.mcProduct.addOneToGroup(childProduct.getGroupID());
            } else if ((quantity == 0) && (childProduct.getQuantityOrdered(true) > 0)) {
                this.mcProduct.subtractOneFromGroup(childProduct.getGroupID());
            }
            childProduct.setQuantityOrdered(quantity);
            this.updateRow(row);
        }
    }
}
