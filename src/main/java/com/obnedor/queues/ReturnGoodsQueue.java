/*
 * Implements a Swing pane that lists returned-goods lines chosen by branch, price line, buy line,
 * buyer, return type and material-received state. From that list the user sets where each line
 * goes back to, a vendor or a branch, and turns lines into inventory adjustments or purchase
 * return orders. Searches run through a SearchItemDialog whose itemFound callbacks sort each row
 * into open or closed caches, each paired with a line-id cache, and the Order Types filter
 * rebuilds the table from those caches. Menu items, popup items and buttons all reach
 * actionPerformed by command text, and most actions call named server subroutines through
 * EclipseSubroutine. Edits to the Return To column raise a flag that checkVendorAssociations
 * checks before a new search or a window close.
 */
package com.obnedor.queues;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.ImageLoader;
import com.obnedor.PrintSubroutine;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.inquiry.ProductSalesHistory;
import com.obnedor.maintenance.product.PrimaryInventoryMaint;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.sales.ReturnGoodsVerification;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseCheckMarkRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Listens to its own branch field, to Return To cell edits in the table and to search results from
 * the SearchItemDialog created in initContent.
 */
public class ReturnGoodsQueue extends ContentPane implements InputChangeListener, TableInputChangeListener,
        SearchListener {

    /**
     * Holds the visible rows and, for each row, an "IDS" additional-data entry that
     * getAdditionalField reads. It is built in createTable.
     */
    protected EclipseTable table;

    /**
     * Created in createTable. getExternalMenus reads its view menu, so createTable must already
     * have run.
     */
    protected DefaultViewManager view_manager;

    protected InputField price_line_field;

    protected InputField buy_line_field;

    protected InputField buyer_field;

    protected InputField material_received_field;

    protected EclipseCheckBox review;

    protected EclipseCheckBox shipment;

    protected EclipseCheckBox defective;

    /**
     * Its ID is search parameter 1 and is appended to the vendor validation string. It is also
     * what setAdjustmentsOkay compares with the home branch.
     */
    protected BranchInputField branch_field;

    protected SearchItemDialog search_dialog;

    /**
     * These two strings are sent as search parameters 8 and 9. SetupDialog replaces them, and
     * setUp then searches again.
     */
    protected String prd_line_displayed = "1";

    protected String comment_line_displayed = "1";

    /**
     * Sent as search parameter 7 and toggled in SetupDialog.
     */
    protected boolean return_code_displayed = true;

    /**
     * Read from the first value of the AUTH.BRANCH.TRANSFER control record in frameOpened. It
     * decides which BranchInputField flags returnToBranch uses.
     */
    protected boolean enableBrchs = false;

    /**
     * Status-bar label that changeOrderType rewrites to name the current Order Types filter.
     */
    private JLabel ord_type_label;

    /**
     * Sort captured before the table is cleared, so changeOrderType and searchEnded can put it
     * back.
     */
    private TableSortDescriptor sort_descriptor;

    /**
     * open_array and close_array hold full row records, and open_data and close_data hold each
     * row's line id at the same position. deleteTableRow removes entries from both arrays of a
     * pair at one index to keep them aligned. All four stay null until the first searchItem.
     */
    private EDynArray open_array;

    private EDynArray close_array;

    private EDynArray open_data;

    private EDynArray close_data;

    /**
     * abrs_auth and hbr_auth are filled from CHECK.INVADJ.AUTH in frameOpened. Until then they are
     * empty, so setAdjustmentsOkay leaves adj_ok false.
     */
    private EDynArray abrs_auth = new EDynArray();

    private EDynArray hbr_auth = new EDynArray();

    private String home_br = "";

    /**
     * Created in getExternalMenus and grouped so only one is selected. itemFound and
     * changeOrderType read them to filter rows.
     */
    private ECheckBoxMenuItem both;

    private ECheckBoxMenuItem open;

    private ECheckBoxMenuItem closed;

    /**
     * Set by an edit to column 4 or by returnToVendor. Cleared only by a successful saveVendors or
     * by answering No in checkVendorAssociations.
     */
    private boolean vendor_change = false;

    /**
     * Gates createAdjustment. It is recomputed by setAdjustmentsOkay whenever the branch changes
     * and once in frameOpened.
     */
    private boolean adj_ok = false;

    /**
     * Shared by the Return To column and the returnToVendor prompt, so rewriting its validation
     * string in inputValueChanged affects both.
     */
    private Validation vendorValidation;

    /**
     * Base validation string. inputValueChanged appends ",<branch>,SEL.ENT.POE" when a branch is
     * chosen.
     */
    private String vendorVerf = "S:VERF.VEN.BR";

    /**
     * Null when the no-argument constructor is used. When it is set, frameOpened fills the inputs
     * from it and searches at once.
     */
    private WidgetParameters params;

    /**
     * GEN through RET_REMAIN are attribute positions inside a row's "IDS" data, read through
     * getAdditionalField. For example, getAdditionalField(row, QTY) reads attribute 6.
     */
    public static final int GEN = 1;

    public static final int PN = 2;

    public static final int LDID = 3;

    public static final int GID = 4;

    public static final int ID = 5;

    public static final int QTY = 6;

    public static final int OID = 7;

    public static final int COMMENT = 8;

    public static final int RET_CODE = 9;

    public static final int RET_PERC = 10;

    public static final int RET_REMAIN = 11;
    
    
	/* Logger for this class. */
	private static final Logger LOGGER = Logger.getLogger(ReturnGoodsQueue.class);

	/* Site-specific flag, set when common field 70 is not empty. */
    private static final boolean JOHNSTONE_SITE = !"".equals(Common.getField(70));    

    public ReturnGoodsQueue() { }

    /**
     * Keeps the widget parameters for frameOpened, which applies them through initParams and
     * starts a search.
     */
    public ReturnGoodsQueue(WidgetParameters param) {
        params = param;
    }

    /**
     * Implements hasExternalMenus() prototype in ContentPane class.
     * 
     * @return <code>true</code> if this pane utilizes menu items outside of this pane.
     */
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Implements getExternalMenus() prototype in ContentPane class.
     * 
     * @return the (one-dim) array menu objects used by this panel.
     */
    public Component[] getExternalMenus() {
        // Builds six menus; indexes 0 to 5 are File, Edit, Inquiry, Order Types, the view menu and
        // Options. Every item reports back to this pane's actionPerformed, so each label must
        // match a string tested there.
        EMenu[] menus = new EMenu[6];

        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this);
        menus[0].addItem("Hold", KeyEvent.VK_H, KeyEvent.VK_H, this);
        menus[0].addSeparator();
        menus[0].addItem("Find Product", KeyEvent.VK_F, KeyEvent.VK_F, this);
        menus[0].addSeparator();
        menus[0].addItem("Set Up", KeyEvent.VK_S, 0, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        menus[1] = new EMenu("Edit", 'E');
        menus[1].addItem("Return to Vendor", KeyEvent.VK_V, 0, this);

        menus[1].addItem("Return To Branch", KeyEvent.VK_B, 0, this);

        menus[1].addSeparator();
        menus[1].addItem("Create Adjustment", KeyEvent.VK_A, 0, this);
        menus[1].addItem("Create Return Order", KeyEvent.VK_C, 0, this);
        menus[1].addSeparator();
        menus[1].addItem("Add to Purchase Order", KeyEvent.VK_O, 0, this);
        menus[1].addSeparator();
        menus[1].addItem("Return Information", KeyEvent.VK_I, 0, this);

        menus[2] = new EMenu("Inquiry", 'I');
        menus[2].addItem("View Order", KeyEvent.VK_F8, KeyEvent.VK_F8, this);
        menus[2].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, this);
        menus[2].addSeparator();

        menus[2].addItem("Product Location Maintenance", KeyEvent.VK_L, 0, this);
        menus[2].addItem("Inventory Inquiry", KeyEvent.VK_I, 0, this);
        menus[2].addItem("Future Ledger", KeyEvent.VK_F, 0, this);
        menus[2].addItem("History Ledger", KeyEvent.VK_H, 0, this);
        menus[2].addItem("Product Maintenance", KeyEvent.VK_P, 0, this);
        menus[2].addItem("Inventory Data", KeyEvent.VK_D, 0, this);
        menus[2].addItem("Sales History", KeyEvent.VK_S, 0, this);

        menus[3] = new EMenu("Order Types", 'O');

        // All three are check-box items, and actionPerformed sends any ECheckBoxMenuItem source to
        // changeOrderType before testing command strings.
        both = menus[3].addCheckBoxItem("Both", "Both", KeyEvent.VK_B, 0, this, false, false);
        open = menus[3].addCheckBoxItem("Open", "Open", KeyEvent.VK_F1, 0, this, false, false);
        closed = menus[3].addCheckBoxItem("Closed", "Closed", KeyEvent.VK_C, 0, this, false, false);
        // Both starts selected, which matches the "Open & Closed" text initContent puts on the
        // status label.
        both.setSelected(true);

        // The ButtonGroup makes the three filters exclusive, so changeOrderType always meets
        // exactly one selected item.
        ButtonGroup b = new ButtonGroup();
        b.add(both);
        b.add(open);
        b.add(closed);

        menus[4] = (EMenu) view_manager.getViewMenu("Change View");
        menus[4].setMnemonic('w');
        
        menus[5] = new EMenu("Options", 't');
        
        menus[5].addItem("Set Preferred Search Length", KeyEvent.VK_P, 0, this);

        return menus;
    }

    /**
     * Prompts for a target branch and writes "BR# " plus the chosen branches into the Return To
     * cell of every selected row. The prompt repeats until a branch other than the selected row's
     * own branch is chosen, or the input is left empty.
     */
    protected void returnToBranch() {
        boolean showError = true;
        int[] rows = table.getSelectedRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        // One target is applied to every selected row and checked only against the selected row's
        // branch (column 18). The selected rows must therefore share a branch.
        if (rows.length > 1 && !equalColIdsSelected(18)) {
            EclipseOptionPane.showErrorMessage("BranchError", this, "All branches selected must be equal");
            return;
        }
        while (showError) {
            BranchInputField field;
            // The two constructions differ only in the fourth flag, which comes from the
            // AUTH.BRANCH.TRANSFER control record.
            if (enableBrchs) {
                field = new BranchInputField("branch", 20, false, false, true);
            } else {
                field = new BranchInputField("branch", 20, false, true, true);
            }
            EDynArray e = EclipseOptionPane.showInputDialog("Return Goods Branch", this,
                    "Enter a branch to return to", field);
            // An empty first value ends the prompt with nothing written and moves the cursor to
            // the first selected row's Return To cell.
            if (e.toString(1, 1, 1).equals("")) {
                table.selectCellAt(rows[0], 4);
                return;
            }

            String oldBr = getBr();
            // Returning to the row's own branch is refused. showError stays true, so the loop
            // prompts again.
            if (field.getID().equals(oldBr)) {
                EclipseOptionPane.showErrorMessage("BranchError", this,
                        "Please select a different branch than branch " + oldBr);
            } else {
                showError = false;
                for (int i = 0; i < rows.length; i++) {
                    // The "BR# " prefix is what getAddToOIDs and createPurchaseOrder test with
                    // startsWith to treat a target as a branch instead of a vendor.
                    table.setValueAtAbsolute("BR# " + field.getSelectedBranches(), rows[i], 4, true);
                }
            }
        }
    }

    /**
     * Compares the ID value in column col of each selected row with the first one. With fewer than
     * two rows it returns true; branch IDs 10, 10, 20 return false once the third row is reached.
     */
    private boolean equalColIdsSelected(int col) {
        int[] rows = table.getSelectedRows();
        if (rows.length < 2) {
            return true;
        }
        String firstColID = table.getIDValueAt(rows[0], col);
        for (int i = 1; i < rows.length; i++) {
            String currColID = table.getIDValueAt(rows[i], col);
            if (!firstColID.equals(currColID)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets menus items for the table.
     */
    protected void setTablePopupMenuItems() {
        // Mirrors the Edit and Inquiry menus in the table's right-click menu. Each entry is
        // dispatched by its text in actionPerformed, so the labels must match the strings tested
        // there.
        table.addPopupItem("View Order", this, true);
        table.addPopupItem("Edit Order", this);
        table.addPopupSeparator();
        EMenuItem rtnToBranch = new EMenuItem("Return To Branch");
        rtnToBranch.setParentPane(this);
        rtnToBranch.addActionListener(this);
        table.addPopupItem("Return to Vendor", this, true, false);
        table.addPopupItem(rtnToBranch, false, false);
        table.addPopupSeparator();
        table.addPopupItem("Create Adjustment", this, true, false);
        table.addPopupItem("Create Return Order", this);
        table.addPopupItem("Add to Purchase Order", this);

        table.addPopupSeparator();
        table.addPopupItem("Return Information", this);

        EMenu inq_menu = new EMenu("Inquiry");
        inq_menu.addItem("Product Location Maintenance", KeyEvent.VK_L, 0, this);
        inq_menu.addItem("Inventory Inquiry", KeyEvent.VK_I, 0, this);
        inq_menu.addItem("Future Ledger", KeyEvent.VK_F, 0, this);
        inq_menu.addItem("History Ledger", KeyEvent.VK_H, 0, this);
        inq_menu.addItem("Product Maintenance", KeyEvent.VK_P, 0, this);
        inq_menu.addItem("Inventory Data", KeyEvent.VK_D, 0, this);
        inq_menu.addItem("Sales History", KeyEvent.VK_S, 0, this);
        table.addPopupItem(inq_menu);
    }

    // Invoked when search needs to add an item to the list.
    public void itemFound(Object source, String id, String data) {
        // The id argument carries the whole row record. Attribute 14 is its closed flag and
        // attribute 15 its line id, and that line id becomes the row's "IDS" data.
        EDynArray temp = new EDynArray(id);
        String line_id = temp.get(1, 15).toString();
        boolean is_closed = temp.get(1, 14).toBoolean();

        // Every row is cached whatever the current filter is, so changeOrderType can switch
        // filters later without searching again.
        if (is_closed) {
            close_array.set(-1, temp);
            close_data.set(-1, line_id);
        } else {
            open_array.set(-1, temp);
            open_data.set(-1, line_id);
        }

        // A row is shown only when the selected filter admits it: closed rows under Closed or
        // Both, open rows under Open or Both.
        if ((is_closed && (closed.isSelected() || both.isSelected()))
                || (!is_closed && (open.isSelected() || both.isSelected()))) {
            // row added to end of table
            table.addRow(temp);
            int row = table.getRowCount();
            // The new row is last, so its index is count minus one; the third row added gets index
            // 2.
            table.setAdditionalData("IDS", line_id, row - 1);
            
        }
    }

    /**
     * Runs after the last row arrives. It restores a saved table sort if there is one, otherwise
     * the sort captured in searchItem, then focuses the first cell. An empty result leaves the
     * table untouched.
     */
    public void searchEnded(Object source) {
    	if (table.getRowCount() > 0){
    		if (table.hasSavedSort()){
                table.setSavedTableSort();
    		}else{
    			table.setSort(sort_descriptor);
    		}
            table.selectCellAt(0, 0);
            table.requestFocus();
    	}
    }

    /**
     * Rebuilds the table from the cached arrays for the selected filter and then puts the prior
     * sort back. Rows are never fetched again here.
     */
    protected void changeOrderType() {
        sort_descriptor = table.getSort();
        table.clearTable();
        if (both.isSelected()) {
            // Before the first search the caches are null, so this returns and leaves the table
            // cleared.
            if (open_array == null || open_data == null) {
                return;
            }
            String data = open_array.toString();
            String ids = open_data.toString();
            if (!close_array.toString().equals("")) {
                if (!data.equals("")) {
                    data += "\u00fe" + close_array.toString();
                    ids += "\u00fe" + close_data.toString();
                } else {
                    data = close_array.toString();
                    ids = close_data.toString();
                }
            }
            if (ids == null) {
                return;
            }
            table.setData(new EDynArray(data), true, "IDS", ids);
            ord_type_label.setText("Open & Closed");
        } else if (open.isSelected()) {
            if (open_data == null || open_array == null) {
                return;
            }
            table.setData(open_array, true, "IDS", open_data);
            ord_type_label.setText("Open");
        } else if (closed.isSelected()) {

            if (close_data == null || close_array == null) {
                return;
            }
            table.setData(close_array, true, "IDS", close_data);
            ord_type_label.setText("Closed");
        }
        table.setSort(sort_descriptor);
    }

    /**
     * Implements getPredefinedToolbarButtons() prototype in ContentPane class
     * 
     * @return the array print and hold buttons used by this panel
     */
    public EButton[] getPredefinedToolbarButtons() {
        // Icon that is used with the button
        ImageIcon print_icon = ImageLoader.getImageIcon("print.gif");
        ImageIcon hold_icon = ImageLoader.getImageIcon("hold.gif");
        if ((print_icon == null) || (hold_icon == null)) {
            return null;
        }
        EButton[] buttons = new EButton[2];
        buttons[0] = new EButton("", "Print", ' ', this);
        buttons[0].setIcon(print_icon);
        buttons[1] = new EButton("", "Hold", ' ', this);
        buttons[1].setIcon(hold_icon);
        buttons[0].setMargin(new Insets(2, 0, 2, 0));
        buttons[1].setMargin(new Insets(2, 0, 2, 0));
        // Setting Border painted invisible until hover
        buttons[0].setBorderPainted(false);
        buttons[1].setBorderPainted(false);

        // Setting Focus painted invisible
        buttons[0].setFocusPainted(false);
        buttons[1].setFocusPainted(false);

        // Buttons never take the focus
        buttons[0].setFocusable(false);
        buttons[1].setFocusable(false);

        // To get Hover effect
        buttons[0].setHoverEnabled(true);
        buttons[1].setHoverEnabled(true);

        return buttons;
    }

    /**
     * Implements the initContent() prototype in ContentPane class.
     */
    public void initContent() {

        // Initializes vendorValidation
        this.vendorValidation = new Validation(vendorVerf, "TENTITY;X;1;1");

        // Sets layout for return goods queue window
        setLayout(new BorderLayout());

        // added input panel in North
        add(this.createInputFieldPanel(), BorderLayout.NORTH);

        // Added return goods queue window table in center
        add(this.createTable(), BorderLayout.CENTER);

        // added status bar in South
        EclipseStatusBar bar = new EclipseStatusBar();

        // The label is created after createTable, and changeOrderType writes to it.
        ord_type_label = new JLabel("Open & Closed");
        ord_type_label.setForeground(Color.red);

        bar.add("", new JLabel(), 0.4);
        bar.add("Order Type : ", ord_type_label, 0.4);
        bar.add("", table.getLineInfoComponent(), 0.2);
        add(bar, BorderLayout.SOUTH);

        setTitle("Return Goods Queue");
        // Registering this pane means search results come back through itemFound and the end of
        // the search through searchEnded.
        search_dialog = new SearchItemDialog(this, "Select Items", "Selecting ...", 500);
        search_dialog.addSearchListener(this);
        search_dialog.enableUDBackloading(table);
        table.setSaveEnabled(true);
        table.setSaveSettingsEnabled(true);
    }

    /**
     * Builds the ten search values in this fixed order. Position 6 is always 1 and position 10 is
     * the material-received choice. searchItem builds the array twice, once for the id selection
     * call and once for the item fetch.
     */
    protected EDynArray getSearchParameter() {
        EDynArray e = new EDynArray();
        e.set(1, branch_field.getID());
        e.set(2, buy_line_field.getID());
        e.set(3, price_line_field.getID());
        e.set(4, buyer_field.getID());
        e.set(5, getSelectedTypes());
        e.set(6, 1);
        e.set(7, return_code_displayed);
        e.set(8, prd_line_displayed);
        e.set(9, comment_line_displayed);
        e.set(10, material_received_field.getID());
        return e;
    }

    /**
     * Adds one value to attribute 1 for each checked type. Review and Defective checked gives "R"
     * then "F". With nothing checked all three codes are sent, so unchecking every box behaves
     * like checking all of them.
     */
    protected EDynArray getSelectedTypes() {
        EDynArray e = new EDynArray();
        if (review.isSelected()) {
            e.set(1, -1, "R");
        }
        if (defective.isSelected()) {
            e.set(1, -1, "F");
        }
        if (shipment.isSelected()) {
            e.set(1, -1, "O");
        }
        if (e.toString().equals("")) {
            e.set(1, "R\u00fdF\u00fdO");
        }
        return e;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {

        // Search for items and fill the queue
        if (e.getActionCommand().equals("Update")) {
            // A search clears the table, so any unsaved Return To edits are offered for saving
            // first. If the confirm dialog is closed, checkVendorAssociations returns false and no
            // search runs.
            if (checkVendorAssociations()) {
                searchItem();
            }
        }

        // No branch below matches "Update", so after the search above nothing else runs.
        String cmd = e.getActionCommand();

        if (cmd.equals("View Order") || cmd.equals("Edit Order")) {
            viewEditOrder(cmd.equals("View Order"));
        } else if (e.getSource() instanceof ECheckBoxMenuItem) {
            changeOrderType();
        } else if (cmd.equals("Return to Vendor")) {
            returnToVendor();
        } else if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Create Adjustment")) {
            createAdjustment();
        } else if (cmd.equals("Create Return Order")) {
            createPurchaseOrder();
        } else if (cmd.equals("Add to Purchase Order")) {
            addToPurchaseOrder();
        } else if (cmd.equals("Print") || cmd.equals("Hold")) {
            printQueue(cmd.equals("Hold"));
        } else if (cmd.equals("Return Information")) {
            showReturnInfo();
        } else if (cmd.equals("Return To Branch")) {
            returnToBranch();
        } else if (cmd.equals("Product Location Maintenance")) {
            showProductLocationMaint();
        } else if (cmd.equals("Inventory Inquiry")) {
            showInventoryInquiry();
        } else if (cmd.equals("Future Ledger")) {
            showFutureLedger();
        } else if (cmd.equals("History Ledger")) {
            showHistoryLedger();
        } else if (cmd.equals("Product Maintenance")) {
            showProductMaint();
        } else if (cmd.equals("Inventory Data")) {
            showInventoryData();
        } else if (cmd.equals("Sales History")) {
            showSalesHistory();
        } else if (cmd.equals("Set Up")) {
            setUp();
        } else if (cmd.equals("Find Product")) {
            findProduct();
        } else if(cmd.equals("Set Preferred Search Length") && search_dialog != null){
            search_dialog.setPreferedSearchLength(this, true);
        }
    }

    protected void viewEditOrder(boolean view) {
        String oid = getSelectedOrder();
        if (oid == null) {
            return;
        }
        Tools.viewEditString(this, oid, view);
    }

    /**
     * Shows an error and returns null when no row is selected. Otherwise it returns the first
     * "."-separated field of column 0's ID value.
     */
    protected String getSelectedOrder() {
        int row = table.getSelectedRow();
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("No Order Selected", this, "Please select an order");
            return null;
        }
        return Tools.field(table.getIDValueAt(row, 0), ".", 1);
    }

    /**
     * Clears the table and replaces the four caches with empty arrays, so itemFound fills them
     * from scratch. The current sort is kept for searchEnded. PUR.RET.QUEUE.SEL.IDS and
     * PUR.RET.QUEUE.GET.ITEMS both receive the same parameters.
     */
    protected void searchItem() {
        table.clearTable();
        sort_descriptor = table.getSort();
        open_array = new EDynArray();
        close_array = new EDynArray();
        close_data = new EDynArray();
        open_data = new EDynArray();
        System.gc();
        search_dialog.startSearch("PUR.RET.QUEUE.SEL.IDS", getSearchParameter(), "PUR.RET.QUEUE.GET.ITEMS",
                getSearchParameter(), "");
    }

    /**
     * When parameters were given, the inputs are filled and a search starts before the popup menu,
     * default sort and authority data are set up.
     */
    public void frameOpened(EclipseFrameEvent e) {
        if (params != null) {
            initParams();

            searchItem();
        }

        setTablePopupMenuItems();

        // sort the table on the Buy Line column
        TableSortDescriptor sort = new TableSortDescriptor();
        sort.addColumn(7, 0);
        table.setSort(sort);

        if(search_dialog != null){
            search_dialog.setPreferedSearchLength(this, false);
        }  

        // enableBrchs stays false when the control record cannot be read.
        EDynArray u = Tools.readControlRecord("AUTH.BRANCH.TRANSFER");
        if (u != null) {
            enableBrchs = u.get(1).toBoolean();
        }

        home_br = UserInformation.getField(Initials.HOME_BRANCH).toString();
        // CHECK.INVADJ.AUTH returns the two authority lists. adj_ok is computed only when a branch
        // is already chosen; otherwise it waits for the next branch change. A failed call is
        // printed and leaves the lists empty, which keeps adj_ok false.
        EclipseSubroutine sub = new EclipseSubroutine("CHECK.INVADJ.AUTH", 2);
        try {
            sub.call();
            abrs_auth = new EDynArray(sub.getArg(0));
            hbr_auth = new EDynArray(sub.getArg(1));
            String brs = branch_field.getID();
            if (!brs.equals("")) {
                setAdjustmentsOkay(brs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When the branch changes, the vendor validation is narrowed to it. Branch 10 gives vendorVerf
     * + ",10,SEL.ENT.POE". Clearing the branch restores the base string and leaves adj_ok as it
     * was.
     */
    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(branch_field)) {
            // reset the vendor validation on the table
            String brs = branch_field.getID();
            if (!brs.equals("")) {
                String tmp = vendorVerf + "," + brs + ",SEL.ENT.POE";
                vendorValidation.setValidationString(tmp);
                setAdjustmentsOkay(brs);
            } else {
                vendorValidation.setValidationString(vendorVerf);
            }

        }
    }

    /**
     * Adjustments are allowed when either list has a non-empty attribute 2. If only the
     * home-branch list grants it, the branch string must equal home_br. With abrs empty, hbr set
     * and home branch "1", branch "1" gives true and "2" gives false; two branches never equal one
     * home branch.
     */
    public void setAdjustmentsOkay(String brs) {
        // show adjustments only if user is allowed to make them
        adj_ok = !abrs_auth.get(2).equals("") || !hbr_auth.get(2).equals("");
        if (adj_ok && abrs_auth.get(2).equals("") && !brs.equals(home_br)) {
            adj_ok = false;
        }
    }

    public void inputValueChanged(TableInputChangeEvent evt) {
        // Only Return To (column 4) edits count as pending vendor associations.
        if (evt.getColumn() == 4) {
            vendor_change = true;
        }
    }

    /**
     * Sends the return-to ID and the selected row's branch. The subroutine returns generations,
     * order ids and display rows in arguments 2 to 4. The picked order id goes in position 1 and
     * the generation at the same list position in position 2. The result is empty when no order
     * exists, nothing is picked or the call fails.
     */
    protected EDynArray getAddToOIDs(String ven_id) {
        EDynArray result = new EDynArray();
        // get a list of valid purchase orders to add item to
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.RETQ.GET.ADDTO.OIDS", 5);

        sub.setArg(0, ven_id);
        sub.setArg(1, getBr());
        try {
            sub.call();
            EDynArray sel_gens = new EDynArray(sub.getArg(2));
            EDynArray sel_oids = new EDynArray(sub.getArg(3));
            EDynArray sel_disps = new EDynArray(sub.getArg(4));
            if (!sel_oids.toString().equals("")) {
                String title = "Order #\u00fdPrice Branch\u00fdShipDate\u00fdPO#\u00fdVendor";
                // For a branch target the title is cleared and the display rows are replaced by
                // the bare order ids.
                if (ven_id.startsWith("BR#")) {
                    title = "";
                    sel_disps.setValue(sel_oids);
                }

                // ask user to pick an order from the list
                MenuTableDialog dialog = new MenuTableDialog(this, new EDynArray(title), sel_disps, sel_oids);
                dialog.setTitle("Select Orders To Add");
                dialog.showDialog();
                String sel_oid = dialog.getSelectedID();
                if (!sel_oid.equals("")) {
                    // need to set the oid and the gen
                    int pos = Tools.locate(sel_oid, sel_oids, 1, 0);
                    if (pos > 0) {
                        result.set(1, sel_oid);
                        result.set(2, sel_gens.toString(1, pos));
                    }
                }
            }
        } catch (Exception ex) {
        	LOGGER.error("Failed to complete call to subroutine " +
        			"JAVA.RETQ.GET.ADDTO.OIDS.", ex);
        }

        return result;
    }

    /**
     * Creates panel that contains the table.
     */
    protected JPanel createTable() {

        // Creates the columns.
        EclipseTableColumn[] cols = new EclipseTableColumn[20];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Order#", false, 15);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Return Qty", false, 11);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Type", false, 6);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Description", true, 25);
        cols[4] = TableColumnFactory.createInputTableColumn("Return To", vendorValidation, -1, true, false, true, 20);
        cols[5] = TableColumnFactory.createDateColumn("Ship Date", false, 8);
        cols[6] = TableColumnFactory.createReadOnlyColumn("Customer PO#", false, 30);
        cols[7] = TableColumnFactory.createReadOnlyColumn("Buy Line", false, 10);
        cols[8] = TableColumnFactory.createReadOnlyColumn("Price Line", false, 10);
        cols[9] = TableColumnFactory.createReadOnlyColumn("Return Code", false, 12);
        cols[10] = TableColumnFactory.createReadOnlyColumn("Part#", false, 10);
        cols[11] = TableColumnFactory.createReadOnlyColumn("Is Economic", false, 1);
        cols[12] = TableColumnFactory.createReadOnlyColumn("Warranty Tag", false, 18);
        // Columns 13 and 14 have no heading and appear in no view.
        cols[13] = TableColumnFactory.createReadOnlyColumn("", false);
        cols[14] = TableColumnFactory.createReadOnlyColumn("", false);
        
        cols[15] = TableColumnFactory.createReadOnlyColumn("Vendor Return Status", false, 1);
        cols[16] = TableColumnFactory.createReadOnlyColumn("RGA Number", false, 1);
        cols[17] = TableColumnFactory.createReadOnlyColumn("Material Received", false, 1);
        
        cols[11].setCellRenderer(new EclipseCheckMarkRenderer(true));

        cols[17].setCellRenderer(new EclipseCheckMarkRenderer());

        cols[18] = TableColumnFactory.createReadOnlyColumn("Br", false, 8);

        cols[19] = TableColumnFactory.createReadOnlyColumn("Location", false, 10);

        // Creates views
        TableView[] views = new TableView[3];
        views[0] = new TableView("Buy Line", new int[] { 0, 1, 18, 2, 3, 4, 5, 6, 7 });
        views[1] = new TableView("Price Line", new int[] { 0, 1, 18, 2, 3, 4, 5, 6, 8 });

        // Warranty Tag (column 12) joins the Return Code view only when the site flag is set.
        if (JOHNSTONE_SITE) {
            views[2] = new TableView("Return Code", new int[] { 0, 1, 18, 2, 3, 4, 5, 6, 9, 11, 12, 15, 16, 17 });          
        } else {
            views[2] = new TableView("Return Code", new int[] { 0, 1, 18, 2, 3, 4, 5, 6, 9, 11, 15, 16, 17 });
        }

        // Creates view manager
        view_manager = new DefaultViewManager(cols, views, this);
        table = new EclipseTable(view_manager, false, true);
        // Edits to the Return To cells reach inputValueChanged(TableInputChangeEvent) through this
        // listener.
        table.addTableInputChangeListener(this);
        table.setHelpID("returnTable");
        // Creates panel for scroll table
        final JPanel p = new JPanel(new BorderLayout());

        p.add(table.getScrollContainer(), BorderLayout.CENTER);
        p.setBorder(BorderFactory.createTitledBorder(""));

        return p;
    }

    /**
     * Creates panel that contains the text boxes.
     */
    protected JPanel createInputFieldPanel() {

        // Initialize section to display Price line, Buy line, Branch.
        price_line_field = new InputField("priceline", new Validation("PRICE.LINE", ""), -1, true);
        buy_line_field = new InputField("buyline", new Validation("S:VERF.BLNE.ID", ""), -1, true);

        branch_field = new BranchInputField("branch", 25, true, false);
        branch_field.addInputChangeListener(this);

        // The choices are Both, Yes and No, and Both is the default. Its ID is search parameter
        // 10.
        material_received_field= new InputField("Material Received", new Validation("D:,Both,Yes,No", ""), 4, false);
        material_received_field.setValue("Both", "Both", false);
        
        buyer_field = new InputField("buyer", new Validation("INITIALS", "MCU"), -1, true);

        // CheckBox for Review, Overshipment and Defective
        review = new EclipseCheckBox("review", "Review");
        review.setSelected(true);
        shipment = new EclipseCheckBox("Overshipment", "OverShip");
        shipment.setSelected(true);
        defective = new EclipseCheckBox("defective", "Defective");
        defective.setSelected(true);

        // Creates panel for CheckBox
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        p.add(review);
        p.add(shipment);
        p.add(defective);
        p.setBorder(BorderFactory.createTitledBorder("Type"));

        // Creates input panel for left fields
        InputPanel left = new InputPanel();

        left.add(Tools.createLabel("Branch", 'B', this.branch_field), this.branch_field);
        left.add("Price Line", price_line_field);
        left.add("Buy Line", buy_line_field);
        left.add("Buyer", buyer_field);

        // Creates right side panel
        JPanel right = new JPanel(new GridBagLayout());
        GridBagConstraints rg = Tools.createConstraints();
        rg.gridx = 0;
        rg.gridy = 0;
        rg.weightx = 0;
        rg.gridwidth = 1;

        right.add(new JLabel("Material Received"), rg);
        rg.gridx++;
        rg.weightx = 1;
        right.add(material_received_field, rg);
        rg.gridx++;
        rg.weightx = 0;
        rg.fill = GridBagConstraints.NONE;
        // Its "Update" command is the one actionPerformed tests to start a search.
        right.add(new EButton("update", "Update", 'P', this), rg);

        // Added checkbox panel to input panel.
        rg.gridx = 0;
        rg.gridy++;
        rg.weightx = 1;
        rg.fill = GridBagConstraints.HORIZONTAL;
        rg.gridwidth = 3;
        rg.gridx = 0;
        rg.gridy = 3;
        right.add(p, rg);
        rg.gridx = 0;
        rg.gridy++;
        rg.fill = GridBagConstraints.BOTH;
        rg.weightx = 1;
        // This empty label takes all spare vertical space, which keeps the controls above it at
        // the top.
        rg.weighty = 1;
        right.add(new JLabel(" "), rg);

        // Creates final panel to contain both left side and right side
        JPanel result = new JPanel(new GridBagLayout());

        GridBagConstraints gc = Tools.createConstraints();

        gc.gridx = 0;
        gc.weightx = 1;
        gc.gridy = 0;
        result.add(left, gc);
        gc.gridx++;
        result.add(right, gc);
        return result;
    }

    /**
     * Closing runs the same pending vendor-association check as Update, so a closed dialog or a
     * failed save keeps the window open.
     */
    public boolean windowCloseAllowed() {
        boolean check_vendor_res = checkVendorAssociations();
        return check_vendor_res;
    }

    /**
     * Asks to save vendor associations only after a Return To value has been edited and at least
     * one row still has one. The window closes unless the dialog returns -1 or saving fails. A result of 6 saves
     * the associations, and any other result drops the change flag without saving.
     */
    public boolean checkVendorAssociations() {
        boolean close_ok = true;
        if (vendor_change && vendorAssociationsExist()) {
            int op = EclipseOptionPane.showConfirmDialog("Keep Vendor associations", this,
                    "Do you want to keep the vendor associations?", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (op == EclipseOptionPane.YES_OPTION) {
                // fix me should check for invalid vendors
                saveVendors();
                // saveVendors clears vendor_change only on success, so a failed save yields false.
                close_ok = !vendor_change;
            } else if (op == EclipseOptionPane.CLOSED_OPTION) {
                // don't allow window to close
                close_ok = false;
            } else {
                // reset the change flag
                vendor_change = false;
            }
        }
        return close_ok;
    }

    /**
     * True as soon as one row has a non-empty Return To ID; an empty table gives false.
     */
    protected boolean vendorAssociationsExist() {
        for (int i = 0; i < table.getRowCount(); i++) {
            String vendor = table.getIDValueAt(i, 4);
            if (!vendor.equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends every row, including rows whose Return To is empty. Each id is built as
     * "order.part.ldid", such as "S100.ABC.3", at the same position as that row's return-to ID.
     */
    protected void saveVendors() {
        EDynArray vendors = new EDynArray();
        EDynArray ids = new EDynArray();
        int ct = 1;
        for (int i = 0; i < table.getRowCount(); i++) {
            String vendor = table.getIDValueAt(i, 4);
            vendors.set(ct, vendor);
            ids.set(ct, getAdditionalField(i, OID) + "." + getAdditionalField(i, PN) + "." + getAdditionalField(i, LDID));
            ct++;
        }

        EclipseSubroutine sub = new EclipseSubroutine("PUR.RETURN.GOODS.SAVE", 2);
        sub.setArg(0, ids);
        sub.setArg(1, vendors);
        try {
            sub.call();
            vendor_change = false;
        } catch (Exception ex) {
            LOGGER.error("Failed to complete call to subroutine " +
            		"PUR.RETURN.GOODS.SAVE.", ex);
            EclipseOptionPane.showErrorMessage("Save Vendors Failed", this,
                    "The vendor associations could not be saved");
        }
    }

    /**
     * Reads one attribute of the row's "IDS" data, or "" for a row outside the table. The COMMENT
     * value is passed through raise(2) before it is turned into text.
     */
    protected String getAdditionalField(int row, int field) {
        if (row >= 0 && row < table.getRowCount()) {
            EDynArray data = table.getAdditionalData("IDS", row).get(1, 1, field);
            if (field == COMMENT) {
                data = data.raise(2);
            }

            return data.toString();
        }
        return "";
    }

    /**
     * Writes the chosen vendor's ID and display text into the Return To cell of every selected
     * row. vendor_change is then set directly. An empty prompt changes nothing.
     */
    protected void returnToVendor() {
        int[] rows = table.getSelectedRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        InputField field = new InputField("vendor", vendorValidation, -1, true);
        field.setPreferredWidth(25);
        EDynArray e = EclipseOptionPane.showInputDialog("Vendor Return", this, "Enter Vendor to Return To", field);
        if (e.toString(1, 1, 1).equals("")) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            table.setIDValueAt(field.getID(), rows[i], 4, false);
            table.setDisplayValueAt(field.getDisplayString(), rows[i], 4, false);
        }
        vendor_change = true;
    }

    /**
     * Refuses without adjustment authority, then builds the arrays and calls the subroutine inside
     * a processing dialog.
     */
    protected void createAdjustment() {
        if (!adj_ok) {
            EclipseOptionPane.showErrorMessage("No Adjustment Authorization", this,
                    "You do not have the proper authority to make adjustments");
            return;
        }
        final int[] rows = table.getSelectedRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        Runnable r = new Runnable() {
            public void run() {
                EDynArray brs = new EDynArray();
                EDynArray pns = new EDynArray();
                EDynArray qtys = new EDynArray();
                EDynArray types = new EDynArray();
                EDynArray locations = new EDynArray();
                int ct = 1;
                for (int i = 0; i < rows.length; i++) {
                    brs.set(ct, table.getIDValueAt(rows[i], 18));
                    pns.set(ct, getAdditionalField(rows[i], PN));
                    qtys.set(ct, getAdditionalField(rows[i], QTY));
                    String id = getAdditionalField(rows[i], ID);
                    // The ID attribute is split on "~": field 1 gives the type and field 2 the
                    // location. When field 3 is present the location becomes "loc^f3.f4", so
                    // "A~BIN1~T~7" sends type "A" and location "BIN1^T.7".
                    types.set(ct, Tools.field(id, "~", 1));
                    locations.set(ct, Tools.field(id, "~", 2));
                    if (!Tools.field(id, "~", 3).toString().equals("")) {
                        String tag = Tools.field(id, "~", 3) + "." + Tools.field(id, "~", 4);
                        String loc = locations.toString(ct);
                        loc += "^" + tag;
                        locations.set(ct, loc);
                    }
                    ct++;
                }
                EclipseSubroutine sub = new EclipseSubroutine("JAVA.RETQ.CREATE.ADJ", 7);
                sub.setArg(0, brs);
                sub.setArg(1, pns);
                sub.setArg(2, qtys);
                sub.setArg(3, types);
                sub.setArg(4, locations);
                try {

                    // display all the errors and do not process the
                    // one that cause errors
                    sub.call();
                    // Argument 5 returns error text and argument 6 the part numbers that were not
                    // processed.
                    String err_msg = sub.getArg(5);
                    EDynArray unprocessed_pns = new EDynArray(sub.getArg(6));
                    if (!err_msg.toString().equals("")) {
                        EclipseOptionPane.showErrorMessage("Create Adjustment Failure", ReturnGoodsQueue.this, err_msg);
                    }

                    // remove the table rows that were processed
                    for (int k = rows.length - 1; k >= 0; k--) {
                        String pn = getAdditionalField(rows[k], PN);
                        int pos = Tools.locate(pn, unprocessed_pns, 0);
                        if (pos < 1) {
                            // modify the order display for those who were successful
                            deleteTableRow(rows[k]);
                        }
                    }

                    changeOrderType();
                } catch (Exception ex) {
                    LOGGER.error(this, ex);
                }
            }
        };
        EclipseOptionPane.showProcessingDialog("Creating Adjustment", this, "Creating Adjustments ... Please wait!",
                getTitle(), r);
    }

    /**
     * Sends every table row, not only the selected ones, with arguments 1 to 5 filled in. Print
     * goes through PrintSubroutine with setDeleteDocument("1"); Hold calls the same routine
     * through a plain EclipseSubroutine. Failures are only printed.
     */
    protected void printQueue(final boolean hold) {
        Runnable r = new Runnable() {
            public void run() {
                EDynArray pns = new EDynArray();
                EDynArray qtys = new EDynArray();
                EDynArray ids = new EDynArray();
                EDynArray vns = new EDynArray();
                for (int i = 0; i < table.getRowCount(); i++) {
                    pns.set(i + 1, getAdditionalField(i, PN));
                    qtys.set(i + 1, getAdditionalField(i, QTY));
                    ids.set(i + 1, getAdditionalField(i, ID));
                    vns.set(i + 1, table.getIDValueAt(i, 4));
                }
                if (!hold) {
                    PrintSubroutine sub = new PrintSubroutine(ReturnGoodsQueue.this, "PUR.RETQ.PRINT", 6);
                    sub.setDeleteDocument("1");
                    sub.setArg(1, branch_field.getSelectedBranches());
                    sub.setArg(2, pns);
                    sub.setArg(3, qtys);
                    sub.setArg(4, ids);
                    sub.setArg(5, vns);
                    try {
                        sub.call();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    EclipseSubroutine sub = new EclipseSubroutine("PUR.RETQ.PRINT", 6);
                    sub.setArg(1, branch_field.getSelectedBranches());
                    sub.setArg(2, pns);
                    sub.setArg(3, qtys);
                    sub.setArg(4, ids);
                    sub.setArg(5, vns);
                    try {
                        sub.call();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        String caption = "Printing ... Please wait!";
        if (hold) {
            caption = "Sending to hold file ... Please wait!";
        }
        EclipseOptionPane.showProcessingDialog("Creating Report", this, caption, getTitle(), r);
    }

    /**
     * Only order ids starting with "S" are accepted. The ledger is read at the row's generation
     * and the verification dialog opens view-only when the order is already locked, or when it has
     * an invoice and GLAuto.checkGLPost rejects its GL date.
     */
    protected void showReturnInfo() {
        int row = table.getSelectedRow();
        if (row < 0 || row >= table.getRowCount()) {
            return;
        }
        String oid = getAdditionalField(row, OID);
        if (!oid.substring(0, 1).equals("S")) {
            EclipseOptionPane.showMessageDialog("returnInfoMessage", this,
                    "Only Sales Orders have Return Goods Information.");
            return;
        }
        String ldid = getAdditionalField(row, LDID);
        int gen = Tools.uniInt(getAdditionalField(row, GEN));
        long qty = Tools.uniLong(getAdditionalField(row, QTY));
        LedgerDetail ld = new LedgerDetail(oid, ldid);
        EDynArray err_msg = new EDynArray();
        Ledger ledger = Ledger.readLedger(this, oid, false, err_msg);
        ledger.setGen(gen);
        boolean viewOnly = false;
        if (ledger.isPrevLock()) {
            String warnMsg = "Order is already locked!  ";
            warnMsg += "You will only be allowed to View the Return Info...";

            EclipseOptionPane.showMessageDialog("orderLocked", this, warnMsg, "Order Locked", EclipseOptionPane.WARNING_MESSAGE);
            viewOnly = true;
        }

        if (!ledger.getField(Ledger.INVOICE_ID, gen).equals("")
                && !GLAuto.checkGLPost(ledger.getField(Ledger.GL_DATE), ledger.getID())) {
            String warnMsg = "Item is in a Closed Accounting Period!  ";
            warnMsg += "You will only be allowed to View the Return Info...";
            EclipseOptionPane.showMessageDialog("closedPeriod", this, warnMsg, "Closed Accounting Period", EclipseOptionPane.WARNING_MESSAGE);
            viewOnly = true;
        }

        ReturnGoodsVerification verf = new ReturnGoodsVerification(ledger, ldid, ld.getLDArray(), qty, false, "", viewOnly);
        EclipseWindowController.showDialog(this, verf, true);
        boolean update_flag = verf.getUpdateFlag();
        // The ledger is unlocked only when it was not locked before it was read, so a lock held
        // elsewhere is left in place.
        if (!ledger.isPrevLock()) {
            ledger.unlock();
        }
        // Changes made in the verification dialog appear only after a new search, which the user
        // can accept here.
        if (update_flag) {
            String mess = "Table data was modified in Return Goods Verification screen, do you want to refresh now?";
            int resps = EclipseOptionPane.showConfirmDialog("RetGoodsQueueRefresh", this, mess, "Refresh Data", EclipseOptionPane.YES_NO_OPTION);
            if (resps == EclipseOptionPane.YES_OPTION) {
                searchItem();
            }
        }
    }

    /**
     * Removes from the caches every entry whose order (attribute 1) and description (attribute 4)
     * match the row's column 0 and column 3 IDs, including duplicates. The table is untouched, so
     * callers must call changeOrderType. The loops count down so deletions do not shift entries
     * not yet visited.
     */
    private void deleteTableRow(int row) {
        if (row < 0 || row >= table.getRowCount()) {
            return;
        }

        String oid = table.getIDValueAt(row, 0);
        String desc = table.getIDValueAt(row, 3);
        // check to see if it was deleted from the open/close array
        int ct = open_array.dcount();
        int cct = close_array.dcount();
        for (int i = ct; i >= 1; i--) {
            if (oid.equals(open_array.toString(i, 1)) && desc.equals(open_array.toString(i, 4))) {
                open_array.delete(i);
                open_data.delete(i);
            }
        }
        for (int k = cct; k >= 1; k--) {
            if (oid.equals(close_array.toString(k, 1)) && desc.equals(close_array.toString(k, 4))) {
                close_array.delete(k);
                close_data.delete(k);
            }
        }
    }

    /**
     * Checks the selection like createPurchaseOrder. It then fetches an existing order in a
     * processing dialog and passes its id and generation to createPurchaseOrder with add_to true.
     */
    protected void addToPurchaseOrder() {
        final int row = table.getSelectedRow();
        if (row < 0 || row >= table.getRowCount()) {
            return;
        }
        if (!equalColIdsSelected(18)) {
            EclipseOptionPane.showErrorMessage("Different branches", this, "All branches selected must be equal");
            return;
        }

        if (table.getIDValueAt(row, 4).equals("")) {
            EclipseOptionPane.showErrorMessage("Enter Return To", this, "Please enter a return to");
            table.selectCellAt(row, 4);
            return;
        }

        if (!equalColIdsSelected(4)) {
            EclipseOptionPane.showErrorMessage("Different 'Return To' IDs", this, "'Return To' IDs selected must be equal");
            return;
        }

        Runnable r = new Runnable() {
            public void run() {
                EDynArray ord_data = getAddToOIDs(table.getIDValueAt(row, 4));
                if (ord_data.equals("")) {
                    EclipseOptionPane.showErrorMessage("No Order Available", ReturnGoodsQueue.this,
                            "No order available to add item");

                } else {
                    createPurchaseOrder(ord_data.toString(1), ord_data.toString(2), true);
                }
            }
        };
        EclipseOptionPane.showProcessingDialog("Adding Item", this, "Adding item to order... Please wait!",
                getTitle(), r);
    }

    /**
     * Creates a new order: empty source order and generation, with add_to false.
     */
    protected void createPurchaseOrder() {
        EclipseOptionPane.showProcessingDialog("Creating Purchase Order", this,
                "Creating Purchase Order ... Please wait!", getTitle(), new Runnable() {
                    public void run() {
                        createPurchaseOrder("", "", false);
                    }
                });
    }

    /**
     * Uses the selected row's Return To and branch, then gathers every table row with the same
     * Return To, not only the selected ones.
     */
    protected void createPurchaseOrder(String src_oid, String src_gen, boolean add_to) {
        final int row = table.getSelectedRow();
        if (row < 0 || row >= table.getRowCount()) {
            return;
        }
        if (!equalColIdsSelected(18)) {
            EclipseOptionPane.showErrorMessage("Different branches", this, "All branches selected must be equal");
            return;
        }

        final String vn = table.getIDValueAt(row, 4);
        if (vn.equals("")) {
            EclipseOptionPane.showErrorMessage("Enter Purchase Return To", this, "Please enter a return to");
            table.selectCellAt(row, 4);
            return;
        }

        if (!equalColIdsSelected(4)) {
            EclipseOptionPane.showErrorMessage("Different 'Return To' IDs", this, "'Return To' IDs selected must be equal");
            return;
        }

        Entity vendor = new Entity(vn);
        final String br = table.getIDValueAt(row, 18);

        //Check that vendor is not flagged as No Order Entry.
        EDynArray creditInfo= vendor.getField(Entity.CREDIT_INFO);
        // Attribute 1, value 5 of the vendor's credit info marks it as no order entry. The Return
        // To cell is then cleared and refocused.
        boolean NoOrderEntry = creditInfo.get(1, 5).toBoolean();
        if(NoOrderEntry){
            EclipseOptionPane.showErrorMessage("noOE", this, "Vendor is flagged as No Order Entry!");
            table.setValueAt("", row, 4);
            table.selectCellAt(row, 4);
            return;
        }
   

        EDynArray rows = new EDynArray();
        EDynArray pns = new EDynArray();
        EDynArray qtys = new EDynArray();
        EDynArray ids = new EDynArray();
        EDynArray comments = new EDynArray();
        EDynArray return_codes = new EDynArray();
        EDynArray ret_percs = new EDynArray();
        EDynArray ret_remains = new EDynArray();
        int vendor_count = 0;
        for (int i = 0; i < table.getRowCount(); i++) {
            if (vn.equals(table.getIDValueAt(i, 4))) {
                vendor_count++;
                pns.set(vendor_count, getAdditionalField(i, PN));
                qtys.set(vendor_count, getAdditionalField(i, QTY));
                ids.set(vendor_count, getAdditionalField(i, ID));
                comments.set(vendor_count, getAdditionalField(i, COMMENT));
                return_codes.set(vendor_count, getAdditionalField(i, RET_CODE));
                ret_percs.set(vendor_count, getAdditionalField(i, RET_PERC));
                ret_remains.set(vendor_count, getAdditionalField(i, RET_REMAIN));
                rows.set(vendor_count, i);
            }
        }

        // if there were more than one check with the customer to see if
        // they
        // want to combine them
        if (vendor_count > 1) {
            String msg ="";
            if(vn.startsWith("BR#")){
                msg = "Do you want to combine all items for " + table.getDisplayValueAt(row, 4);
            }else{
                msg = "Do you want to combine all items for Vendor : " + table.getDisplayValueAt(row, 4);
            }
            int opt = EclipseOptionPane.showConfirmDialog("Request To Combine", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (opt != EclipseOptionPane.YES_OPTION) {
                vendor_count = 1;
                pns.setValue(getAdditionalField(row, PN));
                qtys.setValue(getAdditionalField(row, QTY));
                ids.setValue(getAdditionalField(row, ID));
                comments.setValue(getAdditionalField(row, COMMENT));
                return_codes.setValue(getAdditionalField(row, RET_CODE));
                ret_percs.setValue(getAdditionalField(row, RET_PERC));
                ret_remains.setValue(getAdditionalField(row, RET_REMAIN));
                rows.setValue("" + row);
            }
        }
        final EDynArray sel_rows = rows;
        // Arguments 0 to 11 are inputs. On return, 12 holds an error code, 6 and 7 are overwritten
        // with the new order id and generation, and 13 holds ledger ids for the vendor matrix
        // check.
        final EclipseSubroutine sub = new EclipseSubroutine("JAVA.RETQ.CREATE.PO", 14);
        sub.setArg(0, vn);
        sub.setArg(1, br);
        sub.setArg(2, pns);
        sub.setArg(3, qtys);
        sub.setArg(4, ids);
        sub.setArg(5, add_to);
        sub.setArg(6, src_oid);
        sub.setArg(7, src_gen);
        sub.setArg(8, comments);
        sub.setArg(9, return_codes);
        sub.setArg(10, ret_percs);
        sub.setArg(11, ret_remains);
        try {
            sub.call();
            String err_msg = sub.getArg(12);
            if (!err_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("PO Create Error", ReturnGoodsQueue.this,
                        "Error creating purchase order. Error code = " + err_msg);
            } else {
                String oid = sub.getArg(6);
                int gen = Tools.uniInt(sub.getArg(7));
                EDynArray costLdids = new EDynArray(sub.getArg(13));

                if (costLdids != null) {
                    ProcurementConfirmation.CheckVendorMatrix(this, oid, gen, costLdids);
                }

                // Opens the new order in order entry, passing the first character of its id.
                OrderEntry order_entry = new OrderEntry(Tools.subString(1, 1, oid), oid, false, gen);
                EclipseWindowController.createWindow(ReturnGoodsQueue.this, order_entry);
                // The sent rows are removed from the caches by their original table indexes, and
                // changeOrderType then redraws the table.
                int ct = sel_rows.dcount();
                for (int i = 1; i <= ct; i++) {
                    // remove the items from the orders and display; should really be
                    // done from the subroutine
                    // need to also check for errors
                    deleteTableRow(sel_rows.toInt(i));
                }
                changeOrderType();
            }
        } catch (Exception ex) {
            LOGGER.error("Failed to complete call to subroutine " +
            		"JAVA.RETQ.CREATE.PO.", ex);
        }
    }

    protected void showProductMaint() {
        // Creates product maintenance
        String pn = getPN();
        if (pn.equals("")) {
            return;
        }
        ProductMaint maint = new ProductMaint(pn);
        EclipseWindowController.createWindow(this, maint);

    }

    protected void showProductLocationMaint() {
        // Creates Product location Maintenance
        String pn = getPN();
        if (pn.equals("")) {
            return;
        }

        String br = getBr();
        if (br.equals("")) {
            return;
        }

        ProductLocationMaintenance maint = new ProductLocationMaintenance(new Product(pn), br);

        EclipseWindowController.createWindow(this, maint);
    }

    /**
     * Returns "" when nothing is selected or the row has no part number. Every inquiry method then
     * returns without opening a window.
     */
    private String getPN() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return "";
        }
        String pn = getAdditionalField(row, PN);
        if (pn == null || pn.equals("")) {
            return "";
        }
        return pn;
    }

    /**
     * Reads the selected row's branch from column 18, or "" when there is none.
     */
    private String getBr() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return "";
        }
        String br = table.getIDValueAt(row, 18);
        if (br == null || br.equals("")) {
            return "";
        }
        return br;
    }

    protected void showInventoryInquiry() {
        // Creates Inventory Inquiry
        String pn = getPN();

        if (pn.equals("")) {
            return;
        }

        String br = getBr();
        if (br.equals("")) {
            return;
        }

        InventoryInquiry inv = new InventoryInquiry(pn, br);

        EclipseWindowController.createWindow(this, inv);
    }

    protected void showFutureLedger() {
        // Creates Future Ledger
        String pn = getPN();
        String br = getBr();
        if (pn.equals("") || br.equals("")) {
            return;
        }
        ProductFutureLedger led = new ProductFutureLedger(pn, br);
        EclipseWindowController.createWindow(this, led);
    }

    protected void showHistoryLedger() {
        // Creates History Ledger
        String pn = getPN();
        if (pn.equals("")) {
            return;
        }
        String br = getBr();
        if (br.equals("")) {
            return;
        }
        // The history ledger opens at today's date, converted with ToolsDateTime.
        InventoryHistoryLedger led = new InventoryHistoryLedger(pn, ToolsDateTime.convertDateJavaToEclipse(new Date()), br);
        EclipseWindowController.createWindow(this, led);
    }

    protected void showSalesHistory() {
        // Creates Sales History
        String pn = getPN();
        if (pn.equals("")) {
            return;
        }
        String br = getBr();
        if (br.equals("")) {
            return;
        }
        ProductSalesHistory hist = new ProductSalesHistory(pn, br);
        EclipseWindowController.createWindow(this, hist);
    }

    protected void showInventoryData() {

        String pn = getPN();
        if (pn.equals("")) {
            return;
        }
        PrimaryInventoryMaint maint = new PrimaryInventoryMaint(pn);
        EclipseWindowController.createWindow(this, maint);
    }

    /**
     * Selects the first row whose part number matches the entered product, in the description
     * column. Nothing happens when no row matches.
     */
    protected void findProduct() {
        InputField field = new InputField("findprd", new ProductValidation(), -1, true);
        field.setPreferredWidth(30);
        EDynArray e = EclipseOptionPane.showInputDialog("Enter Product To Find", this, "Enter product to find", field);
        if (e.toString(1, 1, 1).equals("")) {
            return;
        }
        String pn = field.getID();
        for (int i = 0; i < table.getRowCount(); i++) {
            String tpn = getAdditionalField(i, PN);
            if (tpn.equals(pn)) {
                // Select the matching row
                table.selectCellAt(i, 3);
                return;
            }
        }
    }

    /**
     * The dialog is modal, so isChanged is read after it closes. A new search runs only when a
     * setting differs.
     */
    protected void setUp() {

        SetupDialog d = new SetupDialog();
        EclipseWindowController.showDialog(this, d, true);
        if (d.isChanged()) {
            // re-search for data
            searchItem();
        }
    }

    /**
     * A displayBranch of "ALL" puts that value into the branch field. Otherwise the comma list in
     * "branch" becomes separate values, so "10,20" selects branches 10 and 20. Flags go through
     * Tools.uniBoolean.
     */
    protected void initParams() {
        if (params.getNonNullParamValue("displayBranch").equals("ALL")) {
            branch_field.setValue(new EDynArray(params.getNonNullParamValue("displayBranch")));
        } else {
            branch_field.setSelectedBranches(new EDynArray(params.getNonNullParamValue("branch").replace(',', '\u00fd')));
        }
        buy_line_field.setValue(params.getNonNullParamValue("buyline"));
        price_line_field.setValue(params.getNonNullParamValue("priceline"));
        buyer_field.setValue(params.getNonNullParamValue("buyer"));

        review.setSelected(Tools.uniBoolean(params.getNonNullParamValue("review")));
        shipment.setSelected(Tools.uniBoolean(params.getNonNullParamValue("overshipment")));
        defective.setSelected(Tools.uniBoolean(params.getNonNullParamValue("defective")));
        material_received_field.setValue(params.getNonNullParamValue("materialReceived"));

    }

    /**
     * Edits the outer pane's three display settings, which getSearchParameter sends as positions 7
     * to 9.
     */
    protected class SetupDialog extends ContentPane {

        NumberInput desc_line;

        NumberInput comment_line;

        EclipseCheckBox retcode;

        boolean is_changed;

        public SetupDialog() {
            super("Set Up");
        }

        public void initContent() {
            desc_line = new NumberInput("Descline");
            comment_line = new NumberInput("commentline");
            retcode = new EclipseCheckBox("dispreason", "Display Return Reason Code");

            desc_line.setValue(prd_line_displayed);
            comment_line.setValue(comment_line_displayed);
            retcode.setSelected(return_code_displayed);

            InputPanel p = new InputPanel();
            p.add("Number of Product Description Lines To Be Displayed", desc_line);
            p.add("Number of Comment Lines To Be Displayed", comment_line);
            p.add(retcode);
            p.setBorder(BorderFactory.createTitledBorder(""));

            JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
            bp.add(new EButton("ok", "OK", 'O', this));
            bp.add(new EButton("Cancel", "Cancel", 'C', this));

            setLayout(new BorderLayout());
            add(p, BorderLayout.NORTH);
            add(bp, BorderLayout.SOUTH);
        }

        public boolean isChanged() {
            return is_changed;
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("Cancel")) {
                is_changed = false;
                closeWindow();
            } else if (e.getActionCommand().equals("OK")) {
                // OK stores the new values and sets is_changed only when a value differs from the
                // current one. Cancel, or OK with the same values, leaves is_changed false.
                if (prd_line_displayed.equals(desc_line.getID()) && comment_line_displayed.equals(comment_line.getID())
                        && return_code_displayed == retcode.isSelected()) {
                    is_changed = false;
                } else {
                    is_changed = true;
                    prd_line_displayed = desc_line.getID();
                    comment_line_displayed = comment_line.getID();
                    return_code_displayed = retcode.isSelected();
                }

                closeWindow();
            }
        }
    }
}
