package com.obnedor.orderentry;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputValidationTools;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is the main panel on the screen.
 */
public class OEDirectThroughStock extends ContentPane implements ActionListener, TableViewChangeListener {

    private static final long serialVersionUID = 1L;

    private Ledger order; // The order that this window edits.

    private LedgerGen orderGen;// The order gen list that loads this window

    private String initGID; // The gen ID of the item passed in from the order gen list

    private EclipseTable genTable; // The table which shows all generations on the order

    private EclipseTable detailTable; // The table which shows the details of the entry

    private DefaultViewManager viewManager; // The view manager for the detail table

    private EDynArray genData;

    private EDynArray genGIDs;

    private EDynArray genPOIDs;

    private EDynArray detailData;

    private EDynArray detailGIDs;

    private EDynArray detailLDIDs;

    private EDynArray detailPNs;

    private EDynArray gidList; // A dynamic array of the GIDs for POs being created.

    private EDynArray vdrList; // A dynamic array of the vendors matching up with the GIDs.

    private JLabel viewLabel;

    private JLabel viewOnlyLabel;

    private String currGID; // The GID of the item currently highlighted in the order gen list

    private String currPN;

    private String dfltViewID = "";
    
    private Image poImage;    

    // Split pane holding the generation and detail panels
    private JSplitPane dtsDetailPane;


    private OrderEntryMenuHandler orderEntryMenus;

    // The PO Create/View/Edit menu items on the File menu
    private EMenuItem createPOMenuItem;

    // The PO Create/View/Edit items on the right-click pop-up menu
    private EMenuItem createPOPopup;

    private EMenuItem viewPOMenuItem;

    private EMenuItem viewPOPopup;

    private EMenuItem editPOMenuItem;

    private EMenuItem editPOPopup;

    private static final String GIDS = "GIDS";

    private static final String POIDS = "POIDS";
    
    private static final String LDIDS = "LDIDS";
    
    private static final String PNS = "PNS";

    private static final String DTS = "Direct Through Stock";


    private static final int ORDER_STATUS_COLUMN = 0;

    private static final int SHIP_VIA_COLUMN = 1;

    private static final int SHIP_BRANCH_COLUMN = 2;

    private static final int PRICE_BRANCH_COLUMN = 3;

    private static final int SHIP_DATE_COLUMN = 4;

    private static final int VENDOR_COLUMN = 5;
    
    private static final int PO_COLUMN = 6;

    private static final String ORDER_STATUS = "Order Status";

    private static final String SHIP_VIA = "Ship Via";

    private static final String SHIP_BRANCH = "Ship Branch";

    private static final String PRICE_BRANCH = "Price Branch";

    private static final String SHIP_DATE = "Ship Date";

    private static final String VENDOR = "Vendor";

    private static final String PO_CREATED = "PO Created";


    // COLUMN CONSTANTS FOR DETAIL TABLE:

    private static final int PROD_DESC_COLUMN = 0;

    private static final int ORD_QTY_COLUMN = 1;

    private static final int UNIT_PRC_COLUMN = 2;

    private static final int EXT_PRC_COLUMN = 3;

    private static final int COGS_COLUMN = 4;

    private static final int EXT_COGS_COLUMN = 5;

    private static final int COMM_COLUMN = 6;

    private static final int EXT_COMM_COLUMN = 7;

    private static final int COGS_GP_COLUMN = 8;

    private static final int COMM_GP_COLUMN = 9;


    private static final String PROD_DESC = "Product Description";

    private static final String ORD_QTY = "Ordered Qty";

    private static final String UNIT_PRICE = "Unit Price";

    private static final String EXT_PRICE = "Extended Price";

    private static final String COGS = "COGS";

    private static final String EXT_COGS = "Extended COGS";

    private static final String COMM = "Comm";

    private static final String EXT_COMM = "Extended Comm";

    private static final String COGS_GP = "COGS GP%";

    private static final String COMM_GP = "Comm GP%";


    /**
     * Logger for this class
     */
    private static final Logger LOGGER = Logger.getLogger(OEDirectThroughStock.class);

    /**
     * Constructor.
     */
    public OEDirectThroughStock(LedgerGen orderGen, String initGID) {
        super("Direct Through Stock Details for " + orderGen.getLedger().getID());
        setNoWindowCloseIfUnvalidated(true);

        this.orderGen = orderGen;
        this.initGID = initGID;
        this.order = orderGen.getLedger();
        dfltViewID = "OEDirectThroughStock";

        currGID = initGID;
    }


    /**
     * When the form is opened, load the data onto the tables, highlight the order generations that correspond to the initial order generation,
     * and set focus on the proper cell.
     */
    public void frameOpened(EclipseFrameEvent evt) {
        // This only warns. The window still opens, and orders post to the standard inventory
        // accounts.
        if (!glAssigned()) {
            String warnMsg = "The Direct Through Stock Inventory auto-posting is not set up.\n" + 
                "All Direct Through Stock Orders will post to the standard inventory accounts.";
         
            EclipseOptionPane.showWarningMessage("GLNotAssigned", this, warnMsg);
        }
        getData();
        // A GID of 0 or less means no initial generation, so nothing is highlighted. A non-numeric
        // GID throws a NumberFormatException here.
        if (Integer.parseInt(initGID) > 0)
            highlightGID(initGID, true);

        // Focus goes to the generation table before the initial generation's cell (or the first
        // cell) is selected. That way the selection listener and highlightGID treat the generation
        // table as the focus owner and also sync the detail table.
        genTable.requestFocus();
        int initRow = 0;
        for (int i = 0; i < genTable.getRowCount(); i++) {
            if (getGenGID(i).equals(initGID)) {
                initRow = i;
                break;
            }
        }
        genTable.selectCellAt(initRow, 0);
    }


    /**
     * Get the list of generations for this order and populate the generation and detail tables.
     */
    @SuppressWarnings("deprecation")
    private void getData() {
        try {

            // This is a single call with 8 arguments. Arg 0 is the order ID in; args 1 to 3 hold
            // the generation data and args 4 to 7 hold the detail data.
            OESubroutine subr = new OESubroutine(order, "JAVA.GET.OE.DTS.DTLS", 8, false);
            subr.setArg(0, order.getID());
            subr.call();

            // Generation table data:
            genGIDs = new EDynArray(subr.getArg(1));
            genData = new EDynArray(subr.getArg(2));
            genPOIDs = new EDynArray(subr.getArg(3));


            // Detail table data:
            detailGIDs = new EDynArray(subr.getArg(4));
            detailData = new EDynArray(subr.getArg(5));
            detailLDIDs = new EDynArray(subr.getArg(6));
            detailPNs = new EDynArray(subr.getArg(7));

            // Populate the generation table with data:
            Object[] keys = { GIDS, POIDS };
            Object[] addl = { genGIDs, genPOIDs };
            genTable.setData(genData, true, keys, addl);

            // Populate the detail table with data:
            Object[] detKeys = { GIDS, LDIDS, PNS };
            Object[] detAddl = { detailGIDs, detailLDIDs, detailPNs };
            detailTable.setData(detailData, true, detKeys, detAddl);
        }
        catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.GET.OE.DTS.DTLS.", e);
        }
    }

    
    /**
     * @return True if the window close is allowed to occur (no conditions)
     */
    public boolean windowCloseAllowed() {
       return true;
    }
    
    
    /**
     * Save screen settings. The last view should stay with the user the next time the window is opened.
     */
    public void frameClosed(EclipseFrameEvent evt) {
        // The divider position and the current view are saved so that initContent and
        // createDetailTable can restore them the next time the window opens.
        setScreenSetting("SplitPanePosition", "" + dtsDetailPane.getDividerLocation());
        setScreenSetting(dfltViewID, "" + viewManager.getView());

    }


    public void initContent() {
        EclipseStatusBar statusBar = createStatusBar();

        createGenTable();

        createDetailTable();
            
        setLayout(new BorderLayout(0, 5));
        
        poImage = ImageLoader.getImage("accept.png");
        

        // Add the gen pane and detail pane to a panel:
        JPanel gen = new JPanel(new BorderLayout());
        gen.setBorder(BorderFactory.createTitledBorder("Order Generations"));
        gen.add(genTable.getScrollContainer(), BorderLayout.CENTER);

        JPanel detail = new JPanel(new BorderLayout());
        detail.setBorder(BorderFactory.createTitledBorder("Product Details"));
        detail.add(detailTable.getScrollContainer(), BorderLayout.CENTER);

        // construct split pane

        String splitPanePos = getScreenSetting("SplitPanePosition");
       
        dtsDetailPane = null;
        System.gc();
       
            dtsDetailPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, gen, detail);
            dtsDetailPane.setOneTouchExpandable(true);
            dtsDetailPane.setDividerSize(10);
            // A saved position is used as a pixel location. Without one, the divider starts at the
            // midpoint through the proportional overload.
            if ((splitPanePos != null) && (splitPanePos.trim().equals("") == false))
                dtsDetailPane.setDividerLocation(Tools.uniInt(splitPanePos));
            else
                dtsDetailPane.setDividerLocation(0.50);

            JPanel mainPanel = new JPanel(new BorderLayout());
            mainPanel.add(dtsDetailPane, BorderLayout.CENTER);

            add(mainPanel, BorderLayout.CENTER);

            add(statusBar, BorderLayout.SOUTH);
    }


    /**
     * Creates the generation table on the first panel:
     * 
     */
    private void createGenTable() {
        EclipseTableColumn[] columns = createGenTableColumns();

        genTable = new EclipseTable(columns, false, true) {
            private static final long serialVersionUID = 1L;

            public String getToolTipText(MouseEvent event) {
                String s = null;
                int row = genTable.rowAtPoint(event.getPoint());
                int col = genTable.columnAtPoint(event.getPoint());
                col = genTable.convertColumnIndexToModel(col);
                // The tooltip shows the PO ID only over the PO column. The column is converted to
                // the model index so the check still works after columns are reordered.
                if ((row >= 0) && (row < genTable.getRowCount()) && (col == PO_COLUMN)) {
                    s = getPOID(row);
                }
                return s;
            }
        };

        genTable.setHelpID("dirThroughStockTable");
        genTable.setVisibleRowCount(5);
        this.genTable.addTableInputChangeListener(this);
        this.genTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                int row = genTable.getSelectedRow();
                genTableChanged(row);
            }
        });
        this.genTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent evt) {
                int row = genTable.getSelectedRow();
                genTableChanged(row);
            }
            public void focusLost(FocusEvent evt) {}            
        });

        // Direct Through Stock generation rows are read-only. Other rows may be edited, which in
        // practice means the vendor column, the only input column.
        this.genTable.setEditabilityVerifier(new EditabilityVerifier() {
            public boolean verifyEditability(int row, int col) {
                // If we try to edit a row that's a Direct Through Stock generation,
                // disallow it.
                String orderStatus = genTable.getIDValueAtAbsolute(row, ORDER_STATUS_COLUMN).toString();
                if (orderStatus.equals(DTS)) {
                    return false;
                }
                return true;
            }
        });

        genTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = genTable.rowAtPoint(e.getPoint());
                if ((e.getClickCount() == 2) && (row >= 0)) { //see if the double-click was on a valid row...
                    viewEditOrder(false);
                }
            }
        });

        genTable.setEnterToTabMap();

        setGenTableMenus();
    }


    /**
     * Right after a new row is selected in the generation table, highlight the generation on the detail table.
     * 
     * @param row The row the user has clicked to.
     */
    private void genTableChanged(int row) {
        if (row >= 0) {
            String genGID = genTable.getAdditionalData(GIDS, row).toString();

            // The highlight is redrawn only when the generation changes. Menu items are re-enabled
            // for every selection, because two rows of the same generation can differ in PO
            // status.
            if (!currGID.equals(genGID)) {
                highlightGID(genGID, true);
                genTable.requestFocus();
            }
            
            enableMenuItems(row);
            
        }
    }


    /**
     * Enables or disables the PO menu items for the given generation row.
     * 
     * @param row The row on the generation table.
     */
    private void enableMenuItems(int row) {
        // Check to see if this generation already has a purchase order on it.
        // If yes, gray out the option to create a purchase order and enable
        // the options to view and edit.
        // If no, it's the other way around.
        String poId = getPOID(row);
        String orderStatus = genTable.getIDValueAt(row, ORDER_STATUS_COLUMN).toString().trim();

        // A generation with a PO can be viewed or edited but not created again. One without a PO
        // can only be created, and only for a non-DTS row whose status starts with "Bid".
        if (!poId.equals("")) {
            this.createPOMenuItem.setEnabled(false);
            this.createPOPopup.setEnabled(false);

            this.viewPOMenuItem.setEnabled(true);
            this.viewPOPopup.setEnabled(true);

            this.editPOMenuItem.setEnabled(true);
            this.editPOPopup.setEnabled(true);
        }
        else {
            if (!orderStatus.equals(DTS) && orderStatus.startsWith("Bid")) {
                this.createPOMenuItem.setEnabled(true);
                this.createPOPopup.setEnabled(true);
            }
            else {
                this.createPOMenuItem.setEnabled(false);
                this.createPOPopup.setEnabled(false);

            }

            this.viewPOMenuItem.setEnabled(false);
            this.viewPOPopup.setEnabled(false);

            this.editPOMenuItem.setEnabled(false);
            this.editPOPopup.setEnabled(false);

        }
    }


    /**
     * Creates the detail table on the second panel
     * 
     */
    private void createDetailTable() {
        EclipseTableColumn[] columns = createDetailTableColumns();
        TableView[] views = createDetailTableViews();
        // A view switch goes ahead only when pending input validation returns 0. A field left
        // invalid keeps the current view.
        this.viewManager = new DefaultViewManager(columns, views, this) {
            public void setView(int view) {
                // Validate the field. If stillActive==0 return. 
                if (InputValidationTools.findAndDoInputValidation(OEDirectThroughStock.this) == 0)
                    super.setView(view);
            }
        };
        this.detailTable = new EclipseTable(viewManager, false, true, true);
        detailTable.setHelpID("detailTable");
        detailTable.setVisibleRowCount(20);
        viewManager.addTableViewChangeListener(this);
        String dfltView = getScreenSetting(dfltViewID);
        // The default is view 0 (COGS Detail) when no saved setting exists. A saved non-numeric
        // value throws a NumberFormatException.
        if (StringUtils.isEmpty(dfltView))
            dfltView = "0";
        int view = Integer.parseInt(dfltView);

        viewManager.setView(view);

        this.detailTable.addTableInputChangeListener(this);
        this.detailTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                int row = detailTable.getSelectedRow();
                detailTableChanged(row);
            }
        });
        this.detailTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent evt) {
                int row = detailTable.getSelectedRow();
                detailTableChanged(row);
            }
            public void focusLost(FocusEvent evt) {}            
        });


        setDetailTableMenus();
    }


    /**
     * Right after a new row is selected in the detail table, highlight its generation and remember its product number.
     * 
     * @param row The row on the detail table.
     */
    private void detailTableChanged(int row) {
        if (row >= 0) {
            String detailGID = detailTable.getAdditionalData(GIDS, row).toString();

            // Selecting a detail row highlights its generation without moving the selection in the
            // detail table. The current product number is remembered so that getReturnToPN can
            // return it.
            if (!currGID.equals(detailGID)) {
                highlightGID(detailGID, false);
                detailTable.requestFocus();
            }
            currPN = getDetailPN(row);
        }
    }


    /**
     * This is required for the implements TableViewChangeListener. This handles when someone switches views on the detail table, to show the
     * special wording.
     */
    public void tableViewChanged(TableViewChangeEvent ev) {
        int newView = ev.getNewView();
        String viewName = "";
        // Indexes 0 and 1 match the order of the views built in createDetailTableViews. Any other
        // index clears the label.
        switch (newView) {
            case 0:
                viewName = "COGS Detail";
                break;
            case 1:
                viewName = "Comm Detail";
                break;
            default:
                break;
        }

        this.viewLabel.setText(viewName);
    }


    /**
     * Creates the seven columns of the generation table
     * 
     * @return EclipseTableColumn[] columns
     */
    private EclipseTableColumn[] createGenTableColumns() {
        EclipseTableColumn[] cols = new EclipseTableColumn[7];

        // add columns:
        cols[ORDER_STATUS_COLUMN] = TableColumnFactory.createReadOnlyColumn(ORDER_STATUS, false, 20);
        cols[SHIP_VIA_COLUMN] = TableColumnFactory.createReadOnlyColumn(SHIP_VIA, false, 15);
        cols[SHIP_BRANCH_COLUMN] = TableColumnFactory.createReadOnlyColumn(SHIP_BRANCH, false, 8);
        cols[PRICE_BRANCH_COLUMN] = TableColumnFactory.createReadOnlyColumn(PRICE_BRANCH, false, 8);
        cols[SHIP_DATE_COLUMN] = TableColumnFactory.createDateColumn(SHIP_DATE, false, 12);
        // Vendor is the only editable column in the generation table, and its entry is checked by
        // the vendor validation subroutine.
        cols[VENDOR_COLUMN] = TableColumnFactory.createInputTableColumn(VENDOR, new Validation("S:VERF.VEN.SF.NODEL", "TENTITY;X;1;1"), 30, true,
                false, 30);        cols[PO_COLUMN] = TableColumnFactory.createReadOnlyColumn(PO_CREATED, false, 10);
        cols[PO_COLUMN].setCellRenderer(new OEDirectThroughStockCellRenderer());
        return cols;
    }


    /**
     * Creates the ten columns of the detail table
     * 
     * @return EclipseTableColumn[] columns
     */
    private EclipseTableColumn[] createDetailTableColumns() {
        EclipseTableColumn[] cols = new EclipseTableColumn[10];

        cols[PROD_DESC_COLUMN] = TableColumnFactory.createReadOnlyColumn(PROD_DESC, true, 35);
        cols[ORD_QTY_COLUMN] = TableColumnFactory.createReadOnlyColumn(ORD_QTY, false, 12);
        cols[UNIT_PRC_COLUMN] = TableColumnFactory.createNumberColumn(UNIT_PRICE, 2, 0, false, 12);
        // The number renderer replaces the default renderer on the price, COGS and Comm columns.
        // The two GP% columns keep the default.
        cols[UNIT_PRC_COLUMN].setCellRenderer(new OECellNumberRenderer(2, 0, true, true));
        cols[EXT_PRC_COLUMN] = TableColumnFactory.createNumberColumn(EXT_PRICE, 2, 0, false, 12);
        cols[EXT_PRC_COLUMN].setCellRenderer(new OECellNumberRenderer(2, 0, true, true));
        cols[COGS_COLUMN] = TableColumnFactory.createNumberColumn(COGS, 2, 0, false, 12);
        cols[COGS_COLUMN].setCellRenderer(new OECellNumberRenderer(2, 0, true, true));
        cols[EXT_COGS_COLUMN] = TableColumnFactory.createNumberColumn(EXT_COGS, 2, 0, false, 12);
        cols[EXT_COGS_COLUMN].setCellRenderer(new OECellNumberRenderer(2, 0, true, true));
        cols[COMM_COLUMN] = TableColumnFactory.createNumberColumn(COMM, 2, 0, false, 12);
        cols[COMM_COLUMN].setCellRenderer(new OECellNumberRenderer(2, 0, true, true));
        cols[EXT_COMM_COLUMN] = TableColumnFactory.createNumberColumn(EXT_COMM, 2, 0, false, 12);
        cols[EXT_COMM_COLUMN].setCellRenderer(new OECellNumberRenderer(2, 0, true, true));
        cols[COGS_GP_COLUMN] = TableColumnFactory.createNumberColumn(COGS_GP, 2, 0, false, 12);
        cols[COMM_GP_COLUMN] = TableColumnFactory.createNumberColumn(COMM_GP, 2, 0, false, 12);

        // Only the extended amount columns are totalled. Unit values and percentages are not.
        cols[EXT_PRC_COLUMN].setIsTotaled(true);
        cols[EXT_COGS_COLUMN].setIsTotaled(true);
        cols[EXT_COMM_COLUMN].setIsTotaled(true);

        return cols;
    }


    /**
     * Creates the two views of the detail table (one showing COGS and extended columns, one showing Comm columns).
     * 
     * @return EclipseTableView[] views
     */
    private TableView[] createDetailTableViews() {
        TableView[] views = new TableView[2];
        // The two views share the first four columns and differ only in showing COGS or Comm
        // amounts. The view indexes are saved as a screen setting, so reordering them changes what
        // a saved setting means.
        views[0] = new TableView("COGS Detail", new int[] { PROD_DESC_COLUMN, ORD_QTY_COLUMN, UNIT_PRC_COLUMN, EXT_PRC_COLUMN, COGS_COLUMN,
            EXT_COGS_COLUMN, COGS_GP_COLUMN });
        views[1] = new TableView("Comm Detail", new int[] { PROD_DESC_COLUMN, ORD_QTY_COLUMN, UNIT_PRC_COLUMN, EXT_PRC_COLUMN, COMM_COLUMN,
            EXT_COMM_COLUMN, COMM_GP_COLUMN });
        return views;
    }


    /**
     * Creates the status bar to show what view is currently on
     * 
     * @return EclipseStatusBar result
     */
    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar result = new EclipseStatusBar();

        // set up view label on left side of status bar
        viewLabel = new JLabel();
        viewLabel.setForeground(Color.red);
        viewLabel.setFont(viewLabel.getFont().deriveFont(Font.BOLD));
        viewLabel.setText("Direct Through Stock");

        // set up view only label on right side of status bar
        viewOnlyLabel = new JLabel();
        viewOnlyLabel.setForeground(Color.red);
        if (order.isViewOnly())
            viewOnlyLabel.setText("View Only");

        // add labels to status bar
        result.add(viewLabel, 11, 0.8);
        result.add(viewOnlyLabel, 8, 0.2);

        return result;
    }


    /**
     * @return The GID of the given row on the generation table.
     */
    private String getGenGID(int row) {
        return genTable.getAdditionalData(GIDS, row).toString();
    }


    private String getDetailGID(int row) {
        return detailTable.getAdditionalData(GIDS, row).toString();
    }

    private String getPOID(int row) {
        return genTable.getAdditionalData(POIDS, row).toString();
    }


    protected void highlightGID(String highlightGID, boolean genTableSelected) {
        boolean focusSet = false;

        // Highlight generation rows on the generation pane table
        genTable.clearRowColors();
        for (int i = 0; i < genTable.getRowCount(); i++) {
            String gid = getGenGID(i);
            if (!gid.equals(highlightGID)) {
                genTable.setRowColor(i, OrderTools.GEN_HIGHLIGHT_COLOR);
            }
            else {
                // The selection in the generation table moves only when the detail table has
                // focus, and the reverse applies below. This avoids re-triggering the selection
                // listener of the table the user is working in.
                if (detailTable.isFocusOwner() && !focusSet) {
                    genTable.changeSelection(i, 0, false, false);
                    focusSet = true;
                }
            }
        }

        focusSet = false;

        // Highlight the same row on the product details pane table
        detailTable.clearRowColors();
        for (int i = 0; i < detailTable.getRowCount(); i++) {
            String gid = getDetailGID(i);
            if (!gid.equals(highlightGID)) {
                detailTable.setRowColor(i, OrderTools.GEN_HIGHLIGHT_COLOR);
            }
            else {
                if (genTable.isFocusOwner() && !focusSet) {
                    detailTable.changeSelection(i, 0, false, false);
                    // currPN is updated here because moving the detail selection this way runs
                    // while the generation table owns focus.
                    currPN = getDetailPN(i);
                    focusSet = true;
                }
            }

        }

        repaint();
        // currGID is set last. genTableChanged and detailTableChanged compare against it to skip
        // highlighting a generation a second time.
        currGID = highlightGID;

    }


    public boolean hasExternalMenus() {
        return true;
    }


    public Component[] getExternalMenus() {
        // File menu:
        EMenu fileMenu = new EMenu("File", 'F', this, this);

        // When the order is view-only, isViewOnly() is passed in here for the PO items.
        this.createPOMenuItem = fileMenu.addItem("Create Purchase Order", 'P', KeyEvent.VK_P, this, isViewOnly(), true);

        this.editPOMenuItem = fileMenu.addItem("Edit Purchase Order", 'E', KeyEvent.VK_E, this,isViewOnly(), true);

        this.viewPOMenuItem = fileMenu.addItem("View Purchase Order", 'W', KeyEvent.VK_W, this, isViewOnly(), true);

        fileMenu.addSeparator();
        fileMenu.addExitItem(this);

        // Maintenance and Inquiry menus:
        this.orderEntryMenus = new OrderEntryMenuHandler(this, this, orderGen, null);

        // Search menu:
        EMenu searchMenu = new EMenu("Search", 'R', this, this);
        searchMenu.addItem("Find Product", 'F', KeyEvent.VK_F, this);

        EMenu[] menus = new EMenu[4];
        menus[0] = fileMenu;
        menus[1] = searchMenu;
        menus[2] = orderEntryMenus.buildMaintenanceMenu();
        menus[3] = orderEntryMenus.buildInquiryMenu();

        return menus;
    }


    /**
     * Set the Menu Items that apply to the Detail Table.
     * 
     */
    protected void setDetailTableMenus() {
        OrderEntryMenuHandler orderEntryTableMenus = new OrderEntryMenuHandler(this, this, this.orderGen, null);

        // set menu items on Detail Table:
        JMenuItem[] items = { orderEntryTableMenus.createTableInquiryMenu(), orderEntryTableMenus.createTableProductMenu() };

        // Every popup item is set as unavailable for multi-row selection.
        boolean[] multi = new boolean[items.length];
        for (int j = 0; j < multi.length; j++)
            multi[j] = false;

        detailTable.setPopupMenuItems(items, multi);
    }


    /**
     * Set the Menu Items that apply to the generation table (Create PO, View PO, and Edit PO)
     * 
     */
    private void setGenTableMenus() {
        createPOPopup = new EMenuItem("Create Purchase Order");
        createPOPopup.setParentPane(this);
        createPOPopup.addActionListener(this);

        editPOPopup = new EMenuItem("Edit Purchase Order");
        editPOPopup.setParentPane(this);
        editPOPopup.addActionListener(this);

        viewPOPopup = new EMenuItem("View Purchase Order");
        viewPOPopup.setParentPane(this);
        viewPOPopup.addActionListener(this);

        // The popup items start out added and are enabled or disabled later in enableMenuItems.
        // Their text must match the command strings in actionPerformed.
        genTable.addPopupItem(createPOPopup, false, false);
        genTable.addPopupItem(editPOPopup, false, false);
        genTable.addPopupItem(viewPOPopup, false, false);
    }


    /**
     * When the user selects a menu item from the actions on an inner frame:
     * 
     * @param e The action event, typically a click of the menu item.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        // Commands are matched by item text, so the menu item labels and these strings must stay
        // identical.
        if (cmd.equals("Create Purchase Order")) { // create a Purchase Order
            doCreatePurchaseOrder();
        }
        else if (cmd.equals("Find Product")) { // find a product in the details
            doFindProduct();
        }
        else if (cmd.equals("View Purchase Order")) { // view a Purchase Order
            viewEditOrder(true);
        }
        else if (cmd.equals("Edit Purchase Order")) { // edit a Purchase Order
            viewEditOrder(false);
        }
        else if (cmd.equals("Exit")) {
            closeWindow();
        }
        else { // otherwise it's an Inquiry or Maintenance menu option.

            // get selected product from Details table
            int row = this.getDetailRow();
            if (row < 0)
                return;

            // get additional info related to product
            String pn = this.getDetailPN(row);
            String ldid = this.getDetailLDID(row);

            // pass menu option to class that handles the menu option
            orderEntryMenus.handleMenuAction(e, pn, ldid);
        }
    }


    /**
     * @return The selected row on the detail table; shows an error if none is selected.
     */
    private int getDetailRow() {
        int row = detailTable.getSelectedRow();
        // The error is shown, but the row is still returned, even when it is -1. The caller stops
        // when it is -1.
        if ((row < 0) || (row > detailTable.getRowCount()))
            EclipseOptionPane.showErrorMessage("actionPerformed1", this, "An item in Product Details must be selected");
        return row;
    }


    private String getDetailLDID(int row) {

        String ldid = detailTable.getAdditionalData(LDIDS, row).toString();

        return ldid;
    }


    private String getDetailPN(int row) {
        String pn = detailTable.getAdditionalData(PNS, row).toString();

        return pn;
    }


    /**
     * Checks to see if the Direct Through Stock Inventory auto-posting is set up.
     * 
     * @return True if a GL account is assigned for DTS.INVTY.
     */
    protected boolean glAssigned() {
        String spId = "DTS.INVTY";
        EDynArray glAuto = GLAuto.getGLAuto();
        // This looks up DTS.INVTY in field 1 of the GL auto table. A position greater than 0 means
        // it was found, and the account number is then read from field 2 at the same position.
        int pos = Tools.locate(spId, glAuto, 1, 0);
        if (pos > 0) {
            String glNo = glAuto.get(2, pos).toString();
            // An entry that exists but has a blank account number still counts as not set up.
            if (!glNo.equals("")) {
                return true;
            }
        }
        return false;
    }

    
    /**
     * Checks authorization, vendors and credit, then creates the purchase orders and opens
     * each one for further editing.
     */
    protected void doCreatePurchaseOrder() {
        String key = "POE.ALLOWED";
        // Creating a PO needs level 2, which sits between the view level (1) and the edit level
        // (3) used in viewEditOrder.
        if (Authorization.getLevel(key) < 2) {
            String msg = "Authorization Key " + key + " is required with a minimum level of 2 to create DTS purchase orders.";
            EclipseOptionPane.showErrorMessage(key, this, msg, "Order Entry");
            return;
        }

        // getVendorList also fills gidList and vdrList. doCreatePurchaseOrderImpl reads those two
        // fields, so this call must come before it.
        if (!getVendorList()) {
            String errMsg = "Enter a vendor to create a Purchase Order for.";
            EclipseOptionPane.showErrorMessage("NoVendor", this, errMsg);
            return;
        }
        if(!checkCredit())
            return;

       // The creation work runs inside the processing dialog, so the user sees a wait message
       // while the subroutine loop runs.
       Runnable r = new Runnable() {
            public void run() {
                // do the work
                doCreatePurchaseOrderImpl();
            }
        };

       EclipseOptionPane.showProcessingDialog("Creating", this, "Creating Purchase Order... Please wait ..."
                , "Create Purchase Orders", r);

    }


    public boolean checkCredit() {
        boolean has_auth = false;
        try {
            // call the JAVA.CREDIT.CHECK.RELEASE subroutine.
            OESubroutine subr = new OESubroutine(this.order, "JAVA.CREDIT.CHECK.RELEASE", 11);
            subr.setArg(0, this.order.getID());
            subr.setArg(1, this.order.getGen());
            subr.setArg(2, this.order.getField(Ledger.PRODUCT_ENTITY));
            subr.setArg(3, "Create a Direct Through Stock P/O (Cust Credit Limit)");
            subr.call();
            // Arg 5 is the authorization result, and arg 6 says whether the user must respond to
            // actions first.
            has_auth = Tools.uniBoolean(subr.getArg(5));
            boolean action_required = Tools.uniBoolean(subr.getArg(6));
            if (action_required) {
                EDynArray actions = new EDynArray(subr.getArg(7));
                EDynArray resps = new EDynArray(subr.getArg(8));
                // Display actions.
                boolean abort = ActionManager.displayActions(this, actions, resps);
                
                // When the user does not abort, the subroutine is called a second time with the
                // responses to get the final authorization. When the user aborts, the first result
                // is kept, and that first result may be false.
                if (!abort) {
                    subr.setArg(7, actions);
                    subr.setArg(8, resps);
                    subr.call();
                    has_auth = Tools.uniBoolean(subr.getArg(5));
                }
            }
            
        }
        catch (Exception e) {
            LOGGER.error("Error when checking credit release.", e);
        }
        
        return has_auth;

    }
    
    
    /**
     * Does the work required to create the purchase orders
     */
    private void doCreatePurchaseOrderImpl() {
        // Call OE.CREATE.DTS.ORDER until no further actions are needed
        EDynArray acts = new EDynArray();
        EDynArray resps = new EDynArray();
        EDynArray createdPOIDs = new EDynArray();

        OESubroutine subr = new OESubroutine(order, "OE.CREATE.DTS.ORDER", 7, false);
        subr.setArg(0, this.order.getID());
        subr.setArg(1, this.gidList);
        subr.setArg(2, this.vdrList);
        try {
            // The subroutine is called again as long as it reports pending actions in arg 3. Each
            // pass feeds back the responses from arg 4 of the previous pass. PO IDs are
            // accumulated across passes, so every order created during the loop is opened
            // afterwards.
            do {
                subr.setArg(4, resps);
                subr.call();
                // This appends rather than replaces, because each pass may return POs that earlier
                // passes did not.
                createdPOIDs.append(subr.getArg(5));

                acts.setValue(subr.getArg(3));
                resps.setValue(subr.getArg(4));
            } while (acts.toBoolean());

            // An error message from the last pass is shown, but the POs already created are still
            // opened below.
            String errMsg = subr.getArg(6);
            if (!errMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("DirectThroughStockCreationError", this, errMsg);
            }
            
            EDynArray poids = new EDynArray(createdPOIDs);
            int poid_ct = poids.dcount();
            // The loop is 1-based to match EDynArray's field numbering. Each PO opens modally in
            // turn, and the tables reload only after the last one is closed.
            for (int i = 1; i <= poid_ct; i++) {
                OrderEntry oe = new OrderEntry("P", poids.toString(i), this.view_only, 1, false, "",
                                               false, "", true,true);                
                EclipseWindowController.showDialog(this, oe, true, true);
                
                
            }
            // This refreshes the tables so that the new PO IDs appear. Otherwise the PO column and
            // the menu enabling would still treat the generations as having no PO.
            getData();

        }
        catch (Exception e) {
            String msg = "Error encountered while calling " + "JAVA.OE.CREATE.DTS.ORDER.";
            LOGGER.error(msg,e);
        }

    }


    /**
     * Loops through the generation list on this panel and gets the vendor codes that are needed to create purchase orders.
     * 
     * @return boolean true if we have at least one vendor code, false if we don't have any.
     */
    private boolean getVendorList() {
        boolean ok = false;
        gidList = new EDynArray();
        vdrList = new EDynArray();

        int rowCount = genTable.getRowCount();
        int ctr = 0;
        for (int row = 0; row < rowCount; row++) {
            String orderStatus = genTable.getIDValueAtAbsolute(row, ORDER_STATUS_COLUMN).toString();
            // A row is skipped if it is a Direct Through Stock generation or if it already has a
            // PO. Tools.uniBoolean treats a non-empty PO ID as true.
            if (!orderStatus.equals(DTS) && !Tools.uniBoolean(getPOID(row))) {
                String vendorId = genTable.getIDValueAt(row, VENDOR_COLUMN);
                if (!vendorId.equals("")) {
                    // ctr starts at 1, so gidList and vdrList stay parallel with 1-based
                    // positions. For example, two vendor rows fill positions 1 and 2 of both
                    // arrays.
                    ctr++;
                    int gid = Tools.uniInt(getGenGID(row));
                    gidList.set(ctr, gid);
                    vdrList.set(ctr, vendorId);
                    ok = true;
                }
            }
        }

        // This is false when no eligible row has a vendor entered, and the caller then shows the
        // "enter a vendor" error.
        return ok;
    }


    /**
     * Open up the purchase order as either view-only or edit.
     * 
     * @param vonly True for view only; false for editing.
     */
    private void viewEditOrder(boolean vonly) {
        // Check for the right authorization:
        String key = "POE.ALLOWED";
        // Viewing needs level 1 of POE.ALLOWED and editing needs level 3. A user at level 1 or 2
        // who asks to edit is shown the error and then gets the order in view-only mode. A user
        // below level 1 gets nothing.
        int requiredLevel = vonly ? 1 : 3;
        String msg = "";
        int curLevel = Authorization.getLevel(key);
        boolean err = false;
        if (curLevel < requiredLevel) {
            // If users try to edit a DTS order without having edit rights, give them the order in view only.

            if (vonly) {
                msg = "Authorization Key " + key + " is required with a minimum level of 1 to view DTS purchase orders.";
            }
            else {
                if (curLevel >= 1) {
                    msg += "Opening this order in view-only mode. \n \n";
                }
                msg += "Authorization Key " + key + " is required with a minimum level of 3 to edit DTS purchase orders.";
            }
            EclipseOptionPane.showErrorMessage(key, this, msg, "Order Entry");
            // Only a failed view request returns here. A failed edit request carries on in
            // view-only mode if the user has at least level 1.
            if (requiredLevel == 1) {
                return;
            }
            else {
                if (curLevel < 1) {
                    return;
                }
                else {
                    // we want to set a boolean saying don't let it be edited:
                    err = true;
                }
            }
        }

        // This downgrades the request to view-only after an edit request was refused but viewing
        // is still allowed.
        if (err)
            vonly = true;
        // Get the selected order. If nothing is properly selected, tell them about it.
        String oid = getSelectedOrder();
        // An empty PO ID means the selected generation has no purchase order yet, so nothing is
        // opened. A null ID means no row was selected, and the user has already been told.
        if ((oid != null) && (!oid.equals(""))) {
            OrderEntry oe = new OrderEntry("P", oid, vonly);

            EclipseWindowController.createWindow(this, oe);

        }
    }


    /**
     * Get the PO number of the purchase order selected on the generation table.
     * 
     * @return The PO ID, or null if no row is selected.
     */
    private String getSelectedOrder() {
        // Get the selected order. If nothing is properly selected, tell them about it.
        int row = genTable.getSelectedRow();
        // With no row selected, the user is told and the first cell is selected for them, and null
        // is returned.
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("f6", this, "A row must be selected!");
            genTable.requestFocus();
            genTable.selectCellAt(0, 0);

            return null;
        }

        String poId = getPOID(row);
        return poId;

    }


    /**
     * @return Returns the current GID.
     */
    public String getReturnToGID() {
        return currGID;
    }


    /**
     * @return Returns the current product number.
     */
    public String getReturnToPN() {
        return currPN;
    }


    /**
     * Show input dialog, asking for a product number. Search this dialog (this one only) for that product number and navigate to it.
     */
    private void doFindProduct() {
        String message = "Search for product";
        Validation val = new ProductValidation();

        EDynArray ans = EclipseOptionPane.showInputDialog("SearchForProduct", this, message, val, 35);

        // if the user didn't hit Cancel, and if the user put in a product number
        if ((ans != null) && (!ans.equals(1, ""))) {
            String pn = ans.toString(1);

            // parse thru each row...
            EDynArray list = new EDynArray();
            EDynArray ids = new EDynArray();
            int listCt = findProductIDInTable(ids, list, pn);

            // if the product number was not in the list, display an error message:
            if (listCt < 1) {
                // The not-found message shows field 2 of the answer, not the number that was
                // searched.
                message = "Product not found: " + ans.toString(2) + ".";
                EclipseOptionPane.showErrorMessage("ProductNotOnGen", this, message);
                // if only one product was found, select it.
            }
            else if (listCt == 1) {
                // ids holds 0-based row numbers stored as strings. With a single match, that row
                // is selected directly.
                int line_to = ids.toInt(1, 1);
                detailTable.selectCellAt(line_to, 0);
            }
            else {
                // if more than one product was found, show a menu dialog.
                MenuTableDialog menuTable = new MenuTableDialog(this, list, ids);
                // Shows the menu dialog and indexes.
                menuTable.showDialog();
                if (menuTable.getSelectedRow() >= 0) {
                    int lineTo = Tools.uniInt(menuTable.getSelectedID());
                    detailTable.selectCellAt(lineTo, 0);
                }
            }
        }
    }


    /**
     * Find all the matches for a given product number.
     * 
     * @param ids Receives the row numbers that the product number is found on.
     * @param list Receives the Line # and ordered quantity of each match.
     * @param pn The product number to find
     * @return The number of rows found.
     */
    private int findProductIDInTable(EDynArray ids, EDynArray list, String pn) {
        String qtyDesc = ORD_QTY;

        int listCt = 0;
        int rowCt = detailTable.getRowCount();

        // Check the product number of each detail row
        for (int row = 0; row < rowCt; row++) {
            String rowPN = detailTable.getAdditionalData(PNS, row).toString();
            if (rowPN.equals(pn)) {
                // Send the ordered quantity to the menu dialog.
                String qty = detailTable.getIDValueAt(row, ORD_QTY_COLUMN);
                listCt += 1;
                // For each match, ids stores the 0-based row, and the list shows the 1-based line
                // number with the ordered quantity. For example, a match on row 4 is listed as
                // "Line #5".
                ids.set(1, listCt, Integer.toString(row));
                list.set(1, listCt, 1, "Line #" + Integer.toString(row + 1));
                list.set(1, listCt, 2, qtyDesc + " : " + qty);
            }
        }
        return listCt;
    }


    public class OEDirectThroughStockCellRenderer extends EclipseDisplayRenderer implements ImageObserver {
        private boolean hasPOImg = false;


        public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // The flag is reset for every cell, because one renderer instance paints all rows.
            hasPOImg = false;
            disp_value.setValue(value);
            super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
            // Before getData has attached the POIDS data, nothing is rendered.
            if (OEDirectThroughStock.this.genTable.getAdditionalData(POIDS) == null) // might not be initialzed.
                return null;
            String poID = OEDirectThroughStock.this.genTable.getAdditionalData(POIDS, row).toString();
            if (!poID.equals("")) {
                hasPOImg = true;
            }
            // The text is cleared so that the cell shows only the icon, never the PO text.
            getTextLabel().setText("");
            return this;
        }


        public void paint(Graphics g) {
            super.paint(g);           

            if (hasPOImg) {          
                drawImageInCellCenter(poImage, g, this);
            }
        }


        private void drawImageInCellCenter(Image img, Graphics g, JComponent comp) {
            int w = img.getWidth(comp);
            int h = img.getHeight(comp);
            int x = (comp.getWidth() / 2) - (w / 2);
            // This centres the image vertically. For example, a cell 20 high with a 16-high image
            // gives y = 20 - 16 - 2 = 2.
            int y = comp.getHeight() - h - ((comp.getHeight() - h) / 2);
            g.drawImage(img, x, y, comp);
        }


        private EDynArray disp_value = new EDynArray();
     
    }

}
