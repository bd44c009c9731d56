/*
 * Shows the products tied to one parent order line in two stacked tables: a required-items table
 * whose products are fixed, and a related-items table where products can be typed in. It also
 * turns the user's edits back into order changes. setData fills both tables from a RelatedItems,
 * scales each suggested quantity by the ship quantity, sorts the rows and snapshots the order
 * quantities by row. inputValueChanged and actionPerformed check and adjust edits as they happen,
 * and loadNewPN looks up a product typed into the related table. The get...Items methods compare
 * each row with the snapshot to build EDynArray lists of new, updated and list items, so setData
 * must run before them and row order must hold in between.
 */
package com.obnedor.orderentry.prodrels;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseYNRenderer;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Acts as its own listener for input changes in both tables and for the fill-suggested check box,
 * and sends every popup command of both tables to parentPane.
 */
public class RelatedItemsPanel extends JPanel
        implements TableInputChangeListener, ActionListener, EditabilityVerifier {

    /**
     * Set to true after any edit that inputValueChanged accepts; edits it reverts return before
     * reaching that point, and setData does not clear it.
     */
    private boolean changed;
    /**
     * Order quantities of the required table as they stood right after setData, indexed by view
     * row; the getters compare the displayed quantity of the same row against it to find changes.
     */
    private int[] origRequiredQty;
    /**
     * Same snapshot for the related table, taken at the end of setData whether or not there were
     * related items, so its length matches that table's row count at that moment.
     */
    private int[] origNonRequiredQty;
    /**
     * Multiplier that formatDisplayColumns applies to each per-parent suggested quantity; 0 until
     * setData runs.
     */
    private int shipQty;

    /**
     * Column positions shared by both tables through ordinal(); the required table only has the
     * first six (ORDER_QTY to PRICE), so HAS_SUBS and ADDL_LIST are only used on the related
     * table.
     */
    private enum Columns {
        ORDER_QTY,
        REC_QTY,
        TYPE, 
        DESC, 
        AVAIL, 
        PRICE, 
        HAS_SUBS,
        ADDL_LIST
    }

    /**
     * Product numbers already on the order as related products; the List column handler searches
     * it with Tools.locate before letting a product become a list item.
     */
    private EDynArray relatedPNs = new EDynArray();
    /**
     * In mode "S" unit prices stay visible and inputValueChanged checks order quantities against
     * the suggested ones; any other mode hides prices and skips those checks.
     */
    private String orderMode;
    private BorderComponentPanel requiredBorderPanel;
    private BorderComponentPanel nonRequiredBorderPanel;
    private JPanel nonRequiredPanel;
    /**
     * Receives the popup commands of both tables and owns every dialog this panel opens.
     */
    private ContentPane parentPane;
    private EclipseTable requiredProdsTable;
    private EclipseTable relatedProdsTable;
    /**
     * Order whose id, generation and sign loadNewPN hands to the product lookup; null when the
     * panel is built through the shorter constructors.
     */
    private Ledger order;
    
    private static final Logger LOGGER = Logger.getLogger(RelatedItems.class);

    /**
     * Both tables show four rows before they scroll.
     */
    private static final int REQUIRED_VISIBLE_ROWS = 4;
    private static final int NON_REQUIRED_VISIBLE_ROWS = 4;

    /**
     * Title markup: the bold label, then the parent description, then the flag in italics,
     * right-aligned in a field of ten characters, so "(none)" shows as four spaces followed by
     * "(none)".
     */
    private static final String REQUIRED_TITLE_FMT = "<html><b>Required Items </b> for %1$s"
            + "<i>%2$10s</i>";
    private static final String NON_REQUIRED_TITLE_FMT = "<html><b>Related Items </b> for %1$s"
            + "<i>%2$10s</i>";

    /**
     * These labels double as the action commands that actionPerformed compares against.
     */
    private static final String FILL_RECOMMENDED_TEXT = "Use Suggested Quantities";
    private static final String VIEW_SUBS_TEXT = "View Substitutes";

    /**
     * Parent order line and product, both taken from setData. The line number goes to the product
     * lookup and into new items, and the product number may not be added as its own related item.
     */
    private int parentLineItem;
    private String parentPN;

    /**
     * Defaults to mode "S" with no order.
     */
    public RelatedItemsPanel(ContentPane parent) {
        this(parent, "S");
    }

    /**
     * Leaves order null; loadNewPN is the only method here that reads it.
     */
    public RelatedItemsPanel(ContentPane parent, String orderMode) {
        this(parent, orderMode, null);
    }

    public RelatedItemsPanel(ContentPane parent, String orderMode,
            Ledger order) {
        this.parentPane = parent;
        this.orderMode = orderMode;
        this.order = order;

        // Neutral values until setData supplies the real ship quantity, line and product.
        this.shipQty = 0;
        this.parentLineItem = 0;
        this.parentPN = "";

        initComponents();
    }

    /**
     * Builds both tables with their columns in Columns order, wraps each in a titled
     * BorderComponentPanel and stacks the two vertically. The titles start with an empty
     * description, and setData replaces them.
     */
    private void initComponents() {
        EclipseTableColumn[] requiredProdCols = new EclipseTableColumn[] {
                TableColumnFactory.createNumberColumn("Order Qty", 0, 0, true, 8),
                TableColumnFactory.createReadOnlyColumn("Min Qty", false, 14),
                TableColumnFactory.createReadOnlyColumn("Type", false, 10),
                TableColumnFactory.createReadOnlyColumn("Product", false, 35),
                TableColumnFactory.createNumberColumn("Available", 0, 0, false, 8),
                TableColumnFactory.createNumberColumn("Unit Price", 3, 3, false, 10)
        };

        requiredProdsTable = new EclipseTable(requiredProdCols, false);
        requiredProdsTable.setHelpID("requiredProdsTable");
        requiredProdsTable.setVisibleRowCount(REQUIRED_VISIBLE_ROWS);
        // Both tables report edits to inputValueChanged, which tells them apart by the event
        // source.
        requiredProdsTable.addTableInputChangeListener(this);

        requiredBorderPanel = new BorderComponentPanel(requiredPanelTitle("", ""),
                BorderComponentPanel.IconType.REQUIRED, requiredProdsTable.getScrollContainer());

        nonRequiredPanel = new JPanel(new BorderLayout());
        // In the related table, Type and Product are validated inputs rather than read-only
        // columns, and two extra columns hold the substitutes flag and the list-item check box.
        EclipseTableColumn[] relatedProdCols = new EclipseTableColumn[] {
                TableColumnFactory.createNumberColumn("Order Qty", 0, 0, true, true, false, true, 8),
                TableColumnFactory.createReadOnlyColumn("Sugg Qty", false, 14),
                TableColumnFactory.createInputTableColumn("Type",
                        new ControlValidation("VALID.ADD.TYPES"), -1, false, false, true, 8),
                TableColumnFactory.createInputTableColumn("Product", new ProductValidation(),
                        -1, false, false, true, 35),
                TableColumnFactory.createNumberColumn("Available", 0, 0, false, 8),
                TableColumnFactory.createNumberColumn("Unit Price", 3, 3, false, 10),
                TableColumnFactory.createYNColumn("Subs?", false, false, 8),
                TableColumnFactory.createCheckBoxColumn("List", true, 4)
        };

        // Index 6 is the Subs? column (HAS_SUBS); its Y/N renderer is centered.
        EclipseYNRenderer ynRenderer = (EclipseYNRenderer) relatedProdCols[6].getCellRenderer();
        ynRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        relatedProdsTable = new EclipseTable(relatedProdCols, true);
        relatedProdsTable.setHelpID("relatedProdsTable");
        relatedProdsTable.setVisibleRowCount(NON_REQUIRED_VISIBLE_ROWS);
        relatedProdsTable.addTableInputChangeListener(this);

        setPopupMenu();

        // Toggling this box copies suggested quantities into the related table's Order Qty column
        // or restores the earlier ones; see actionPerformed.
        EclipseCheckBox fillRecommended = new EclipseCheckBox("fillRecommended", FILL_RECOMMENDED_TEXT);
        fillRecommended.setMnemonic('G');
        fillRecommended.addActionListener(this);

        FlowLayout flow = new FlowLayout(FlowLayout.LEADING);
        flow.setHgap(0);
        flow.setVgap(0);

        // The check box sits above the related table inside the same bordered body, so hiding that
        // body hides both.
        nonRequiredPanel.add(fillRecommended, BorderLayout.NORTH);
        nonRequiredPanel.add(relatedProdsTable.getScrollContainer(), BorderLayout.CENTER);

        nonRequiredBorderPanel = new BorderComponentPanel(nonRequiredPanelTitle("", ""),
                BorderComponentPanel.IconType.NONREQUIRED, nonRequiredPanel);

        // Lay out the panel
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Empty margin of 1 pixel above and 10 on the other sides.
        setBorder(BorderFactory.createEmptyBorder(1, 10, 10, 10));
        add(requiredBorderPanel);
        add(nonRequiredBorderPanel);
    }

    /**
     * Gives both tables the same inquiry entries, with a separator before the maintenance entries;
     * parentPane handles every selection.
     */
    private void setPopupMenu() {
        relatedProdsTable.addPopupItem("Inventory Inquiry", this.parentPane);
        relatedProdsTable.addPopupItem("Future Ledger", this.parentPane);
        relatedProdsTable.addPopupItem("History Ledger", this.parentPane);
        relatedProdsTable.addPopupItem("Product Sales History", this.parentPane);
        relatedProdsTable.addPopupSeparator();
        relatedProdsTable.addPopupItem("Product Maintenance", this.parentPane);
        relatedProdsTable.addPopupItem("Inventory Data", this.parentPane);

        requiredProdsTable.addPopupItem("Inventory Inquiry", this.parentPane);
        requiredProdsTable.addPopupItem("Future Ledger", this.parentPane);
        requiredProdsTable.addPopupItem("History Ledger", this.parentPane);
        requiredProdsTable.addPopupItem("Product Sales History", this.parentPane);
        requiredProdsTable.addPopupSeparator();
        requiredProdsTable.addPopupItem("Product Maintenance", this.parentPane);
        requiredProdsTable.addPopupItem("Inventory Data", this.parentPane);
    }

    public boolean isChanged() {
        return this.changed;
    }

    /**
     * Column 0 (ORDER_QTY) is always editable; any other cell is editable only while the Order Qty
     * cell of that row in the related table is not empty.
     */
    @Override
    public boolean verifyEditability(int row, int col) {
        if (col > 0) {
            if (this.relatedProdsTable.getValueAtAbsolute(row, 0).toString().equals("")) {
                return false;
            }
        }

        return true;
    }

    // Sets the bodies of both panels visible or not
    public void setBodyVisible(boolean visible) {
        requiredBorderPanel.setBodyVisible(visible);
        nonRequiredBorderPanel.setBodyVisible(visible);
    }

    // Sets the data for both tables and the title of the panel
    public void setData(RelatedItems relatedItems) {

        // shipQty is set first because formatDisplayColumns reads it below.
        this.shipQty = relatedItems.getShipQty();
        this.relatedPNs = relatedItems.getRelatedPNs();
        this.parentLineItem = relatedItems.getParentLineItem();
        this.parentPN = relatedItems.getParentPN();

        // With required items present, rows are loaded together with their per-row extra data,
        // passed as parallel key and value arrays, and are then formatted, sorted and snapshotted.
        if (relatedItems.getRequiredCount() > 0) {
            Map<RelatedItems.RequiredAddlDataKeys, String> addlData = relatedItems.getRequiredAddlData();

            if (addlData != null) {
                this.requiredProdsTable.setData(relatedItems.getRequiredDisplayData(), true, addlData.keySet()
                        .toArray(), addlData.values().toArray());
            } else {
                this.requiredProdsTable.setData(relatedItems.getRequiredDisplayData(), true);
            }

            formatDisplayColumns(requiredProdsTable);

            // Outside mode "S" the Unit Price column is hidden on this table, while the related
            // table below collapses the same column to zero width.
            if (!this.orderMode.equals("S")) {
                EclipseTableColumn unitPriceCol = (EclipseTableColumn) this.requiredProdsTable
                        .getColumnModel()
                        .getColumn(Columns.PRICE.ordinal());
                unitPriceCol.hide();
            }

            // Rows are sorted by the Available column.
            TableSortDescriptor sort = this.requiredProdsTable.getSort();
            sort.setSortValue(Columns.AVAIL.ordinal(), 0);
            this.requiredProdsTable.setSort(sort);

            // Snapshot of the required quantities, taken after sorting. getRequiredItems and
            // getUpdatedRelatedItems compare against it by row index, so row order must not
            // change between this point and those calls.
            int requiredCnt = this.requiredProdsTable.getRowCount();
            this.origRequiredQty = new int[requiredCnt];
            for (int row = 0; row < requiredCnt; row++) {
                this.origRequiredQty[row] = Tools
                        .uniInt(this.requiredProdsTable.getValueAt(row, Columns.ORDER_QTY.ordinal()));
            }

            // An empty flag leaves only the parent description in the title.
            this.requiredBorderPanel.setTitle(requiredPanelTitle(relatedItems.getParentDescription(), ""));
            this.requiredBorderPanel.setVisible(true);
        } else {
            this.requiredProdsTable.clearTable();

            // The "(none)" title and collapsed body are applied only when this panel is already
            // showing; a hidden panel stays hidden.
            if (this.requiredBorderPanel.isVisible()) {
                this.requiredBorderPanel.setTitle(requiredPanelTitle(relatedItems.getParentDescription(),
                        "(none)"));
                this.requiredBorderPanel.setBodyVisible(false);
            }
        }
        // Related items follow the same steps, but are sorted by Type instead of Available.
        if (relatedItems.getNonRequiredCount() > 0) {
            Map<RelatedItems.RelatedAddlDataKeys, String> addlData = relatedItems.getNonRequiredAddlData();

            if (addlData != null) {
                this.relatedProdsTable.setData(relatedItems.getNonRequiredDisplayData(), true, addlData.keySet()
                        .toArray(), addlData.values().toArray());
            } else {
                this.relatedProdsTable.setData(relatedItems.getNonRequiredDisplayData(), true);
            }

            formatDisplayColumns(relatedProdsTable);

            if (!this.orderMode.equals("S")) {
                EclipseTableColumn unitPriceCol = (EclipseTableColumn) this.relatedProdsTable
                        .getColumnModel()
                        .getColumn(Columns.PRICE.ordinal());
                // Width, maximum and minimum are all set to 0 so the price column takes no space.
                unitPriceCol.setWidth(0);
                unitPriceCol.setMaxWidth(0);
                unitPriceCol.setMinWidth(0);
            }

            TableSortDescriptor sort = this.relatedProdsTable.getSort();
            sort.setSortValue(Columns.TYPE.ordinal(), 0);
            this.relatedProdsTable.setSort(sort);

            this.nonRequiredBorderPanel.setTitle(nonRequiredPanelTitle(relatedItems.getParentDescription(),
                    ""));
            this.nonRequiredBorderPanel.setVisible(true);
        } else {
            this.relatedProdsTable.clearTable();

            if (this.nonRequiredBorderPanel.isVisible()) {
                this.nonRequiredBorderPanel.setTitle(nonRequiredPanelTitle(relatedItems.getParentDescription(),
                        "(none)"));
                this.nonRequiredBorderPanel.setBodyVisible(false);
            }
        }

        // save original related quantities displayed for comparison later
        int relatedCnt = this.relatedProdsTable.getRowCount();
        // Sized from the related table's current row count, which setData has just loaded or
        // cleared.
        this.origNonRequiredQty = new int[relatedCnt];
        for (int row = 0; row < relatedCnt; row++) {
            this.origNonRequiredQty[row] = Tools
                    .uniInt(this.relatedProdsTable.getValueAt(row, Columns.ORDER_QTY.ordinal()));
        }
    }

    // Builds the title of the required panel with the parent pn description and a secondary flag to
    // indicate if no required items were found
    private String requiredPanelTitle(String description, String flag) {
        // A null flag becomes empty so String.format prints blanks rather than "null".
        if (flag == null) {
            flag = "";
        }
        return String.format(REQUIRED_TITLE_FMT, description, flag);
    }

    // Builds the title of the non-required panel with the parent pn description and a secondary flag
    // to indicate if no related items were found
    private String nonRequiredPanelTitle(String description, String flag) {
        if (flag == null) {
            flag = "";
        }
        return String.format(NON_REQUIRED_TITLE_FMT, description, flag);
    }

    // Formats the recommended quantity values to be displayed only
    private void formatDisplayColumns(EclipseTable table) {
        // Walks the rows until the first one with an empty product, so blank rows after it are
        // left as they are.
        for (int i = 0; i < table.getRowCount()
                && !table.getValueAtAbsolute(i, Columns.DESC.ordinal()).toString().isEmpty(); i++) {
            int perParentRecQty = Tools.uniInt(table.getValueAtAbsolute(i, Columns.REC_QTY.ordinal()));
            // Example: 2 per parent with shipQty 5 gives 10, and the cell then shows three spaces,
            // "10" and " (2/parent)"; a one-digit total is left-aligned in two places.
            int totalRecQty = perParentRecQty * this.shipQty;
            String dispQty = String.format("%1$3s%2$-2d (%3$d/parent)", " ", totalRecQty, perParentRecQty);

            // The ID keeps the plain total, which inputValueChanged and actionPerformed compare
            // with order quantities; only the display carries the per-parent text.
            table.setIDValueAt(totalRecQty, i, Columns.REC_QTY.ordinal(), false);
            table.setDisplayValueAt(dispQty, i, Columns.REC_QTY.ordinal(), false);
        }
    }

    /**
     * Checks one accepted cell edit according to its column. A rejected edit gets both its ID and
     * its display value back from the event and returns early, so changed stays as it was; an edit
     * that passes, in any column, sets changed.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent event) {
        int row = event.getRow();
        int col = event.getColumn();
        Object source = event.getSource();

        if (col == Columns.ORDER_QTY.ordinal()) {
            // Quantity rules apply only in mode "S"; the event source, which is the table model,
            // tells which table was edited.
            if (this.orderMode.equals("S")) {
                if (this.requiredProdsTable.getModel().equals(source)) {
                    int newQty = Tools.uniInt(event.getNewID());
                    int recQty = Tools.uniInt(this.requiredProdsTable
                            .getIDValueAt(row, Columns.REC_QTY.ordinal()));
                    // A required row may not drop below the scaled suggestion: with a suggestion
                    // of 10, an entry of 8 is refused outright.
                    if (newQty < recQty) {
                        EclipseOptionPane.showErrorMessage("invalidRequiredQty", this.parentPane,
                                "Quantity for a required item cannot be below the recommended quantity (" + recQty
                                        + ")");

                        // revert value to orig
                        this.requiredProdsTable.setIDValueAt(event.getOldID(), row, col, false);
                        this.requiredProdsTable.setDisplayValueAt(event.getOldDisplayString(), row, col, false);
                        return;
                    }
                } else if (this.relatedProdsTable.getModel().equals(source)) {
                    int newQty = Tools.uniInt(event.getNewID());
                    int recQty = Tools.uniInt(this.relatedProdsTable
                            .getIDValueAt(row, Columns.REC_QTY.ordinal()));
                    // A related row may go lower, but only after the user confirms; Cancel puts
                    // the old value back.
                    if (newQty < recQty) {
                        String message = "Quantity of " + newQty + " is less than the recommended " + recQty;
                        int result = EclipseOptionPane.showConfirmDialog("confirmQty", this.parentPane,
                                message, "Confirm Quantity", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                        if (result != EclipseOptionPane.OK_OPTION) {
                            // revert value to orig
                            this.relatedProdsTable.setIDValueAt(event.getOldID(), row, col, false);
                            this.relatedProdsTable.setDisplayValueAt(event.getOldDisplayString(), row, col, false);
                            return;
                        }
                    }

                    // if qty greater than 0 then remove list item flag
                    if (newQty > 0
                            && Tools.uniBoolean(this.relatedProdsTable.getValueAt(row, Columns.ADDL_LIST.ordinal()))) {
                        // Ordering a quantity and listing the item exclude each other; the List
                        // handler below enforces the same rule from the other side.
                        this.relatedProdsTable.setIDValueAt("0", row, Columns.ADDL_LIST.ordinal(), false);
                        this.relatedProdsTable.setDisplayValueAt("0", row, Columns.ADDL_LIST.ordinal(), false);
                    }
                }
            }
        } else if (col == Columns.DESC.ordinal()) {
            // A product typed into the related table is checked in order: against every other
            // required row, every other related row, the parent product, and an already assigned
            // suggestion.
            String newID = event.getNewID();
            String errMsg = "";

            for (int x = 0; x < this.requiredProdsTable.getRowCount(); x++) {
                if (x != row && newID.equals(
                        this.requiredProdsTable.getIDValueAt(x, Columns.DESC.ordinal()))) {
                    errMsg = "The related item already exists as a required product.";
                    break;
                }
            }

            // Each later check runs only while no error has been found, so the message of the
            // first failure is the one shown.
            if (errMsg.isEmpty()) {
                for (int x = 0; x < this.relatedProdsTable.getRowCount(); x++) {
                    if (x != row && newID.equals(
                            this.relatedProdsTable.getIDValueAt(x, Columns.DESC.ordinal()))) {
                        errMsg = "The related item already exists for this product.";
                        break;
                    }
                }
            }

            if (errMsg.isEmpty() && newID.equals(this.parentPN)) {
                errMsg = "The Related Product Must be Different from Parent Product";
            }

            if (errMsg.isEmpty()) {
                // only zero qty allowed for overriding
                int recQty = Tools.uniInt(this.relatedProdsTable
                        .getIDValueAt(row, Columns.REC_QTY.ordinal())) + 0;
                // A row that came with a suggested quantity belongs to an assigned relation, so
                // only a row whose suggestion parses to 0 may take a new product.
                if (recQty > 0) {
                    errMsg = "Do not override an assigned related item.";
                }
            }

            if (!errMsg.isEmpty()) {
                EclipseOptionPane.showErrorMessage("invalidNewPN", this.parentPane, errMsg);
                // revert value to orig
                this.relatedProdsTable.setIDValueAt(event.getOldID(), row, col, false);
                this.relatedProdsTable.setDisplayValueAt(event.getOldDisplayString(), row, col, false);
                // After the revert, the selection moves to the row above in the Product column.
                this.relatedProdsTable.selectCellAt(row - 1, col);
                return;
            } else {
                // An accepted product is looked up to fill the rest of its row.
                loadNewPN(row, newID);
            }

        } else if (col == Columns.ADDL_LIST.ordinal()) {
            // If the product is already on the order as a related product, the user must confirm,
            // because listing it removes it from the order.
            if (Tools.locate(this.relatedProdsTable.getIDValueAt(row, Columns.DESC.ordinal()),
                    this.relatedPNs, 1) > 0) {
                int result = EclipseOptionPane.showConfirmDialog("confirmList", this.parentPane,
                        "This product is already on the order as a related product. Adding it as a List item will remove it.",
                        "Confirm List Item", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                if (result != EclipseOptionPane.OK_OPTION) {
                    // revert value to orig
                    this.relatedProdsTable.setIDValueAt(event.getOldID(), row, col, false);
                    this.relatedProdsTable.setDisplayValueAt(event.getOldDisplayString(), row, col, false);
                    return;
                }
            }
            // if product is marked as list then remove orderQty
            if (Tools.uniBoolean(this.relatedProdsTable.getValueAt(row, col))) {
                // Clearing the order quantity keeps a listed row from also being ordered;
                // unchecking the box later leaves the quantity at 0.
                this.relatedProdsTable.setIDValueAt("0", row, Columns.ORDER_QTY.ordinal(), false);
                this.relatedProdsTable.setDisplayValueAt("0", row, Columns.ORDER_QTY.ordinal(), false);
            }
        }

        // Every edit that has not returned above reaches this point, including quantity edits
        // outside mode "S".
        this.changed = true;
    }

    /**
     * Fills a related row for a newly entered product through the OE.PROD.REL.GET subroutine.
     * Arguments 0 to 4 carry the order id, generation, sign, the product and the literal "ADDL",
     * and the results come back in arguments 10 and 11.
     */
    public void loadNewPN(int row, String newPN) {
        try {
            OESubroutine subr = new OESubroutine(order, "OE.PROD.REL.GET", 12, false,
                    String.valueOf(this.parentLineItem));
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.setArg(2, order.getQSign());
            subr.setArg(3, newPN);
            subr.setArg(4, "ADDL");
            subr.call();

            EDynArray relatedData = new EDynArray(subr.getArg(10));
            EDynArray relatedAddlData = new EDynArray(subr.getArg(11));

            // Suggested quantity, availability and price always replace what the row held.
            relatedProdsTable.setValueAtAbsolute(relatedData.get(1, 2), row, Columns.REC_QTY.ordinal());
            relatedProdsTable.setValueAtAbsolute(relatedData.get(1, 5), row, Columns.AVAIL.ordinal());
            relatedProdsTable.setValueAtAbsolute(relatedData.get(1, 6), row, Columns.PRICE.ordinal());

            // Order quantity and type are filled in only when the user left them empty, so typed
            // values are kept.
            if (relatedProdsTable.getValueAt(row, Columns.ORDER_QTY.ordinal()).toString().isEmpty()) {
                relatedProdsTable.setValueAtAbsolute(relatedData.get(1, 1), row,
                        Columns.ORDER_QTY.ordinal());
            }
            if (relatedProdsTable.getValueAt(row, Columns.TYPE.ordinal()).toString().isEmpty()) {
                relatedProdsTable.setValueAtAbsolute(relatedData.get(1, 3), row, Columns.TYPE.ordinal());
            }

            // The default unit of measure, taken from field 2 of the extra data and passed through
            // Tools.raise, is stored as row data that the item getters read.
            relatedProdsTable.setAdditionalData(RelatedItems.RequiredAddlDataKeys.DEFAULT_UOM,
                    Tools.raise(relatedAddlData.get(2)), row);
        } catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine OE.PROD.REL.GET.", e);
        }
    }

    /**
     * Handles the two labelled commands; any other command is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();

        if (cmd.equals(FILL_RECOMMENDED_TEXT)) {
            EclipseCheckBox source = (EclipseCheckBox) event.getSource();

            // Like formatDisplayColumns, this loop stops at the first row with no product.
            for (int row = 0; row < this.relatedProdsTable.getRowCount()
                    && !this.relatedProdsTable.getValueAtAbsolute(row, Columns.DESC.ordinal()).toString().isEmpty(); row++) {
                String orderQtyStr = this.relatedProdsTable.getDisplayValueAt(row, Columns.ORDER_QTY.ordinal());
                String recQtyStr = this.relatedProdsTable.getIDValueAt(row, Columns.REC_QTY.ordinal());

                // Checking the box swaps values: the quantity currently shown is parked in the ID
                // and the suggestion is shown. Example: shown 3 and suggested 10 give ID 3 and
                // display 10, and unchecking shows 3 again. The getters read the display value, so
                // the shown suggestion is what they report.
                if (source.isSelected() && !orderQtyStr.equals(recQtyStr)) {
                    this.relatedProdsTable.setIDValueAt(orderQtyStr, row, Columns.ORDER_QTY.ordinal(), false);
                    this.relatedProdsTable.setDisplayValueAt(recQtyStr, row, Columns.ORDER_QTY.ordinal(), false);
                } else if (!source.isSelected() && !orderQtyStr.equals("0")) {
                    String origOrderQtyStr = this.relatedProdsTable.getIDValueAt(row, Columns.ORDER_QTY.ordinal());
                    this.relatedProdsTable.setDisplayValueAt(origOrderQtyStr, row, Columns.ORDER_QTY.ordinal(), false);
                }
            }
        } else if (cmd.equals(VIEW_SUBS_TEXT)) {
            // Substitutes are offered only when the Subs? cell of the selected row does not read
            // "No"; the listeners are then notified with VIEW_RELATED_SUB.
            int selectedRow = this.relatedProdsTable.getSelectedRow();
            String hasSubsStr = this.relatedProdsTable.getDisplayValueAt(selectedRow, Columns.HAS_SUBS.ordinal());

            if (hasSubsStr.equals("No")) {
                EclipseOptionPane.showErrorMessage("itemHasNoSubs", this.parentPane,
                        "This item does not have any substitutes",
                        "Related Item Substitutes");
            } else {
                fireRelatedItemSelectionEvent(this.relatedProdsTable.getContentPane(),
                        RelatedItemSelectionEvent.Type.VIEW_RELATED_SUB);
            }
        }
    }

    /**
     * Listeners are kept in JComponent's listenerList; both methods synchronize on the panel.
     */
    public synchronized void addRelatedItemsSelectionListener(RelatedItemsSelectionListener listener) {
        listenerList.add(RelatedItemsSelectionListener.class, listener);
    }

    public synchronized void removeRelatedItemsSelectionListener(RelatedItemsSelectionListener listener) {
        listenerList.remove(RelatedItemsSelectionListener.class, listener);
    }

    /**
     * Listeners are read when the task runs, not when it is queued, and each one gets the same
     * event. The task goes to the pane's TaskManager, or to ApplicationThreadPool when there is no
     * pane, so no listener is called inline from actionPerformed.
     */
    private void fireRelatedItemSelectionEvent(ContentPane pane, final RelatedItemSelectionEvent.Type type) {
        Runnable task = new Runnable() {
            @Override
			public void run() {
                RelatedItemSelectionEvent event = new RelatedItemSelectionEvent(RelatedItemsPanel.this, type);

                RelatedItemsSelectionListener[] listeners = listenerList
                        .getListeners(RelatedItemsSelectionListener.class);

                // There is nothing to notify when no listener is registered.
                if (listeners == null || listeners.length == 0) {
                    return;
                }

                for (RelatedItemsSelectionListener l : listeners) {
                    l.relatedItemSelected(event);
                }
            }
        };

        if (pane != null) {
            TaskManager taskManager = pane.getTaskManager();
            taskManager.submitTask(task);
        } else {
            ApplicationThreadPool.submit(task);
        }

    }

    /**
     * Puts a substitute into the selected related row and does nothing when no row is selected.
     * subData holds the product at (1,1,1) and its description at (1,1,2), with availability,
     * price and the substitutes flag at (1,2), (1,3) and (1,4).
     */
    @Deprecated
    public void replaceRelatedItemWithSub(EDynArray subData) {
        int selectedRow = this.relatedProdsTable.getSelectedRow();

        if (selectedRow >= 0) {
            EDynArray pn = subData.get(1, 1, 1);
            String desc = subData.toString(1, 1, 2);
            EDynArray avail = subData.get(1, 2);
            EDynArray price = subData.get(1, 3);
            EDynArray hasSubs = subData.get(1, 4);

            String origDesc = this.relatedProdsTable.getDisplayValueAt(selectedRow, Columns.DESC.ordinal());
            String newDesc = desc + '\u00fb' + "* Sub for: " + Tools.subString(1, 25, origDesc);

            // Only the product's ID changes to the substitute; the availability, price and flag
            // cells are replaced whole.
            this.relatedProdsTable.setIDValueAt(pn, selectedRow, Columns.DESC.ordinal(), false);
            this.relatedProdsTable.setDisplayValueAt(newDesc, selectedRow, Columns.DESC.ordinal(), false);
            this.relatedProdsTable.setValueAtAbsolute(avail, selectedRow, Columns.AVAIL.ordinal(), false);
            this.relatedProdsTable.setValueAtAbsolute(price, selectedRow, Columns.PRICE.ordinal(), false);
            this.relatedProdsTable.setValueAtAbsolute(hasSubs, selectedRow, Columns.HAS_SUBS.ordinal(), false);
        }
    }

    // Gets the currently focused row PN (if any)
    public String getFocusedRowPn(Component focusedComp) {
        if (focusedComp instanceof EclipseTable) {
            EclipseTable table = (EclipseTable) focusedComp;

            if (table == this.requiredProdsTable) {
                return this.requiredProdsTable.getIDValueAt(
                    this.requiredProdsTable.getSelectedRow(), Columns.DESC.ordinal());
            } else if (table == this.relatedProdsTable) {
                return this.relatedProdsTable.getIDValueAt(
                    this.relatedProdsTable.getSelectedRow(), Columns.DESC.ordinal());
            }
        }

        return "";
    }


    /**
     * Returns the product of the selected related row, or "" when no row is selected.
     */
    public String getSelectedRelatedPn() {
        int selectedRow = this.relatedProdsTable.getSelectedRow();
        if (selectedRow >= 0) {
            return this.relatedProdsTable.getIDValueAt(selectedRow, Columns.DESC.ordinal());
        }
        return "";
    }


    /**
     * Lists required rows whose shown order quantity differs from the setData snapshot, whether or
     * not they already have an order line. Each changed row becomes the next attribute, numbered
     * from 1, with the product at 1, the quantity at 2 and the unit at 3. Example: snapshot {10,
     * 4} and shown {12, 4} give one entry holding the product of row 0, 12 and its unit.
     */
    public EDynArray getRequiredItems() {
        EDynArray requiredItems = new EDynArray();
        int pn, qty, uom, arrayPos;
        pn = 1;
        qty = 2;
        uom = 3;
        arrayPos = 0;

        for (int row = 0; row < this.requiredProdsTable.getRowCount(); row++) {

            // Quantities are read from the display value, which the fill-suggested box may have
            // changed while the ID kept the old one.
            int quantity = Tools.uniInt(this.requiredProdsTable
                .getDisplayValueAt(row, Columns.ORDER_QTY.ordinal()));

            if (quantity != this.origRequiredQty[row]) {
                // get pn
                String pn_val = requiredProdsTable.getIDValueAt(row, Columns.DESC.ordinal());
                // get uom
                String uom_val = requiredProdsTable
                        .getAdditionalData(RelatedItems.RequiredAddlDataKeys.DEFAULT_UOM, row).toString();

                requiredItems.set(++arrayPos, pn, pn_val);
                requiredItems.set(arrayPos, qty, quantity);
                requiredItems.set(arrayPos, uom, uom_val);
            }

        }
        return requiredItems;
    }

    // Deliver only qty updates for related PNs
    public EDynArray getNonRequiredItems() {
        EDynArray nonRequiredItems = new EDynArray();
        int pn, qty, uom, arrayPos;
        pn = 1;
        qty = 2;
        uom = 3;
        arrayPos = 0;

        for (int row = 0; row < this.relatedProdsTable.getRowCount(); row++) {

            if (!this.relatedProdsTable
                    .getValueAt(row, Columns.DESC.ordinal()).toString().isEmpty()) {

                int quantity = Tools.uniInt(this.relatedProdsTable
                        .getDisplayValueAt(row, Columns.ORDER_QTY.ordinal()));

                if ((quantity != 0 || !relatedProdsTable
                        .getAdditionalData(RelatedItems.RelatedAddlDataKeys.LDID, row).toString()
                        .isEmpty())
                        && quantity != this.origNonRequiredQty[row]) {
                    // get pn
                    String pn_val = relatedProdsTable.getIDValueAt(row, Columns.DESC.ordinal());
                    // get uom
                    String uom_val = relatedProdsTable
                            .getAdditionalData(RelatedItems.RelatedAddlDataKeys.DEFAULT_UOM, row).toString();

                    nonRequiredItems.set(++arrayPos, pn, pn_val);
                    nonRequiredItems.set(arrayPos, qty, quantity);
                    nonRequiredItems.set(arrayPos, uom, uom_val);
                }
            }
        }
        return nonRequiredItems;
    }


    /**
     * Builds entries for rows with no order line yet (empty LDID); rows with a line go through
     * getUpdatedRelatedItems instead. Required rows count whenever their quantity is non-zero.
     * Related rows count only when includeNonRequired is set, and they need a non-zero quantity
     * that either differs from the snapshot or carries an AUTO_FILL flag. Each entry holds the
     * product, quantity and unit at 1 to 3, the parent line at 10 and "1" at 11.
     */
    public EDynArray getNewRelatedItems(boolean includeNonRequired) {
        EDynArray newItems = new EDynArray();
        int pn, qty, uom, lineItem, autoFilledAt, arrayPos;
        pn = 1;
        qty = 2;
        uom = 3;
        lineItem = 10;
        autoFilledAt = 11;
        arrayPos = 0;

        for (int row = 0; row < this.requiredProdsTable.getRowCount(); row++) {

            // Items that already have a line are handled as updates, possibly with 0 qty
            String ldid = this.requiredProdsTable
                    .getAdditionalData(RelatedItems.RequiredAddlDataKeys.LDID, row).toString();
            if (!ldid.equals("")) {
                continue;
            }
            int quantity = Tools.uniInt(this.requiredProdsTable
                    .getDisplayValueAt(row, Columns.ORDER_QTY.ordinal()));

            if (quantity != 0) {
                // get pn
                String pn_val = this.requiredProdsTable.getIDValueAt(row, Columns.DESC.ordinal());
                // get uom
                String uom_val = this.requiredProdsTable
                        .getAdditionalData(RelatedItems.RequiredAddlDataKeys.DEFAULT_UOM, row).toString();

                newItems.set(++arrayPos, pn, pn_val);
                newItems.set(arrayPos, qty, quantity);
                newItems.set(arrayPos, uom, uom_val);
                newItems.set(arrayPos, lineItem, 132, this.parentLineItem);
                newItems.set(arrayPos, autoFilledAt, "1");
            }
        }

        if (includeNonRequired) {
            for (int row = 0; row < this.relatedProdsTable.getRowCount(); row++) {

                if (!this.relatedProdsTable
                        .getValueAt(row, Columns.DESC.ordinal()).toString().isEmpty()) {
                    String ldid = this.relatedProdsTable
                            .getAdditionalData(RelatedItems.RelatedAddlDataKeys.LDID, row).toString();

                    if (!ldid.equals("")) {
                        continue;
                    }

                    int quantity = Tools.uniInt(this.relatedProdsTable
                            .getDisplayValueAt(row, Columns.ORDER_QTY.ordinal()));

                    // AUTO_FILL rows are included even when their quantity still equals the
                    // snapshot.
                    if (quantity != 0 && (quantity != this.origNonRequiredQty[row]
                            || this.relatedProdsTable
                                    .getAdditionalData(RelatedItems.RelatedAddlDataKeys.AUTO_FILL, row)
                                    .toBoolean())) {
                        // get pn
                        String pn_val = this.relatedProdsTable
                                .getIDValueAt(row, Columns.DESC.ordinal());
                        // get uom
                        String uom_val = this.relatedProdsTable
                                .getAdditionalData(RelatedItems.RelatedAddlDataKeys.DEFAULT_UOM, row).toString();

                        newItems.set(++arrayPos, pn, pn_val);
                        newItems.set(arrayPos, qty, quantity);
                        newItems.set(arrayPos, uom, uom_val);
                        newItems.set(arrayPos, lineItem, 132, this.parentLineItem);
                        newItems.set(arrayPos, autoFilledAt, "1");
                    }
                }
            }
        }
        return newItems;
    }


    public EDynArray getRelatedListItems() {
        EDynArray listItems = new EDynArray();
        int pn, type, price, arrayPos;
        pn = 1;
        type = 2;
        price = 3;
        arrayPos = 0;

        for (int row = 0; row < this.relatedProdsTable.getRowCount(); row++) {
            int setListChgData = 1;
            if (!this.relatedProdsTable
                    .getValueAt(row, Columns.DESC.ordinal()).toString().isEmpty()
                    && Tools.uniBoolean(Tools.field(
                            this.relatedProdsTable.getValueAt(row, Columns.ADDL_LIST.ordinal()).toString(), '\u00fc',
                            setListChgData))) {
                listItems.set(pn, ++arrayPos, this.relatedProdsTable.getIDValueAt(row, Columns.DESC.ordinal()));
                listItems.set(type, arrayPos, Tools.field(
                        this.relatedProdsTable.getValueAt(row, Columns.TYPE.ordinal()).toString(), '\u00fc',
                        setListChgData));
                listItems.set(price, arrayPos, Tools.field(
                        this.relatedProdsTable.getValueAt(row, Columns.PRICE.ordinal()).toString(), '\u00fc',
                        setListChgData));
            }
        }

        return listItems;
    }

    /**
     * Reports quantity changes for rows that already have an order line (non-empty LDID): required
     * rows first, then related rows that have a product. Each entry holds the product, quantity,
     * unit and LDID at 1 to 4, and quantities are compared with the setData snapshots by row
     * index. Example: a related row with an LDID, snapshot 6 and shown 0 yields an entry with
     * quantity 0.
     */
    public EDynArray getUpdatedRelatedItems() {
        EDynArray updatedItems = new EDynArray();
        int pn, qty, uom, ldid, arrayPos;
        pn = 1;
        qty = 2;
        uom = 3;
        ldid = 4;
        arrayPos = 0;

        for (int row = 0; row < this.requiredProdsTable.getRowCount(); row++) {

            String ldid_val = this.requiredProdsTable
                    .getAdditionalData(RelatedItems.RequiredAddlDataKeys.LDID, row).toString();

            if (!ldid_val.equals("")) {
                int quantity = Tools.uniInt(this.requiredProdsTable
                        .getDisplayValueAt(row, Columns.ORDER_QTY.ordinal()));

                if (quantity != origRequiredQty[row]) {
                    // get pn
                    String pn_val = requiredProdsTable.getIDValueAt(row, Columns.DESC.ordinal());
                    // get uom
                    String uom_val = requiredProdsTable
                            .getAdditionalData(RelatedItems.RequiredAddlDataKeys.DEFAULT_UOM, row).toString();

                    updatedItems.set(++arrayPos, pn, pn_val);
                    updatedItems.set(arrayPos, qty, quantity);
                    updatedItems.set(arrayPos, uom, uom_val);
                    updatedItems.set(arrayPos, ldid, ldid_val);
                }
            }
        }

        for (int row = 0; row < this.relatedProdsTable.getRowCount(); row++) {

            if (!this.relatedProdsTable
                    .getValueAt(row, Columns.DESC.ordinal()).toString().isEmpty()) {
                String ldid_val = this.relatedProdsTable
                        .getAdditionalData(RelatedItems.RelatedAddlDataKeys.LDID, row).toString();
                if (!ldid_val.equals("")) {
                    int quantity = Tools.uniInt(this.relatedProdsTable
                            .getDisplayValueAt(row, Columns.ORDER_QTY.ordinal()));

                    if (quantity != origNonRequiredQty[row]) {
                        // get pn
                        String pn_val = relatedProdsTable.getIDValueAt(row, Columns.DESC.ordinal());
                        // get uom
                        String uom_val = relatedProdsTable
                                .getAdditionalData(RelatedItems.RelatedAddlDataKeys.DEFAULT_UOM, row).toString();

                        updatedItems.set(++arrayPos, pn, pn_val);
                        updatedItems.set(arrayPos, qty, quantity);
                        updatedItems.set(arrayPos, uom, uom_val);
                        updatedItems.set(arrayPos, ldid, ldid_val);
                    }
                }
            }
        }

        return updatedItems;
    }

}
