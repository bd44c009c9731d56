/*
 * Shows the detail lines behind one vendor volume rebate program. The constructor keeps the
 * vendor, program and last-run arrays. initContent builds the table, the input panel, the status
 * panel and the two search option menus. Pressing Get Detail packs the date, branch, purchase
 * order and description filters into a criteria array and calls a server subroutine. The returned
 * rows go to the table, with each based-on code turned into its display name. Selected rows can be
 * opened through the view or edit order actions, and the File menu also opens the program's change
 * log.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSearchOptionMenu;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
 *
 * Vendor Volume Rebate Detail View Screen.
 *
 */
public class VendorVolumeRebateDetail extends ContentPane implements ActionListener {

    /**
     * Created in createRebateDetailTable, which initContent must run first: the input panel, popup
     * items and getRebateDetail all assume this table exists.
     */
    private EclipseTable rebateDetailTable;
    private DefaultViewManager viewManager;
    private EclipseStatusBar lastRunStatusBar;
    private EclipseStatusBar programStatusBar;
    private ELabel lastRunByLabel;
    private ELabel lastRunDateLabel;
    private ELabel lastRunTimeLabel;
    private ELabel vendorLabel;
    private ELabel programLabel;
    /**
     * Built fresh on every getExternalMenus call, so it holds only the most recent File menu.
     */
    private EMenu[] menu;
    private EButton getDetailButton;
    private EButton descSearchButton;
    private EButton poSearchButton;
    private DateInput startDateField;
    private DateInput endDateField;
    private InputField productDescField;
    private InputField purchaseOrderField;
    private BranchInputField branchField;
    private EDynArray rebateProgramArray;
    private EDynArray vendorArray;
    /**
     * Raw rows from the last subroutine call; getDetailTableDisplay copies them and replaces only
     * the based-on code in field 4.
     */
    private EDynArray detailDataArray;
    /**
     * Rebuilt on each Get Detail. Fields 1 to 5 hold the start date, end date, branches, purchase
     * order and description. The PO and description fields carry the search option in value 2.
     */
    private EDynArray selectionCriteria;
    private String lastRunBy;
    private String lastRunDate;
    private String lastRunTime;
    /**
     * Created in initContent after the input panel exists; getRebateDetail and openPopup both read
     * these menus, so neither may run before initContent.
     */
    private EclipseSearchOptionMenu poSearchOptionMenu;
    private EclipseSearchOptionMenu descSearchOptionMenu;
    
    /**
     * Model column index of the purchase order ID, read by viewEditOrder through getIDValueAt.
     */
    private final static int PO_COLUMN = 1;
    /**
     * Model column index of the Based On text, which the renderer checks for "Pieces" to choose
     * the number format.
     */
    private final static int BASED_ON_COLUMN = 3;
    private final static String HELP_ID = "VendorVolumeRebateDetail~";
    private final static String FILE_NAME = "VENDOR.VOLUME.REBATES";        // Change Log locate constant
    private final static Logger LOGGER = Logger.getLogger(VendorVolumeRebateDetail.class);
    /**
     * Code list searched by getDetailTableDisplay; a match at position n is shown as entry n of
     * BASED_ON_DISPLAY, so both lists must keep the same order and length.
     */
    private static final EDynArray BASED_ON_IDS = new EDynArray("$ý#ýPýL");
    private static final EDynArray BASED_ON_DISPLAY = new EDynArray("Dollars"
            + "ýWeight"
            + "ýPieces"
            + "ýLoad Factor");
    private static ImageIcon SEARCH_ICON = ImageLoader.getImageIcon("search.png");
    
    /**
     * VendorVolumeRebateDetail constructor.
     *
     * @param vndr vendor which rebate program is to be displayed
     * @param program rebate program to be displayed
     * @param lastRun contains data about the last run of this rebate program 
     */
    public VendorVolumeRebateDetail(EDynArray vndr, EDynArray program, EDynArray lastRun) {
        // The arrays are stored as given; vendor field 2 and program fields 1 and 2 are read later
        // for the status bar, the subroutine argument and the change log.
        vendorArray = vndr;
        rebateProgramArray = program;
        // Fields 1, 2 and 3 of lastRun are user, date and time, each taken from value 1.
        lastRunBy = lastRun.toString(1,1);
        lastRunDate = lastRun.toString(2,1);
        lastRunTime = lastRun.toString(3,1);
        // An empty date stays empty so the status bar shows "Last Run Date : " with nothing after
        // it, rather than passing blank input to the converter.
        lastRunDate = (lastRunDate.isEmpty() ? "" : ToolsDateTime.convertEclipseDate(lastRunDate)); 
    }
    
    /**
     * Creates table for Rebate Product display.
     */
    private void createRebateDetailTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[6];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Product Description", false, 30);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Purchase Order ID", false, 10);
        cols[2] = TableColumnFactory.createDateColumn("Received Date", false, 10);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Based On", false, 15);
        // Built directly rather than through the factory so that this column uses
        // MiscNumberRenderer, which changes its decimals per row; it is also marked for a total.
        cols[4] = new EclipseTableColumn("Base Total", null, new MiscNumberRenderer(), new NumberCellComparator(), false, 15);
        cols[4].setIsTotaled(true);
        cols[5] = TableColumnFactory.createBranchColumn("Branch", false, 5, false, false);

        TableView[] views = new TableView[1];
        // The display order is Branch, Purchase Order ID, Product Description, Received Date,
        // Based On, Base Total. The model indices used elsewhere (PO_COLUMN, BASED_ON_COLUMN) do
        // not change with this order.
        views[0] = new TableView("Main View", new int[]{5,1,0,2,3,4});
        
        viewManager = new DefaultViewManager(cols, views, this);
        rebateDetailTable = new EclipseTable(viewManager, false, true, true);
        rebateDetailTable.setHelpID("rebateDetailTable");
        
        // The popup items fire the same action commands as the File menu items, so both paths
        // reach viewEditOrder through actionPerformed.
        EMenuItem[] items = new EMenuItem[2];
        items[0] = new EMenuItem("View Order");
        items[0].addActionListener(this);
        items[0].setParentPane(this);
        items[1] = new EMenuItem("Edit Order");
        items[1].addActionListener(this);
        items[1].setParentPane(this);
        rebateDetailTable.setPopupMenuItems(items);
    }
    
    /**
     * Creates fields for the input panel
     * @return populated JPanel
     */
    private JPanel createInputPanel() {
        // Every input registers this pane as its input change listener, and the search buttons and
        // the Get Detail button send their commands to actionPerformed.
        branchField = new BranchInputField(HELP_ID + "branch", 10, 1, false, true);
        branchField.addInputChangeListener(this);
        
        JPanel productDescPanel = new JPanel(new BorderLayout());
        productDescField = new InputField(HELP_ID + "productDesc", null, 35, true);
        productDescField.addInputChangeListener(this);

        descSearchButton = new EButton(HELP_ID + "descButton", SEARCH_ICON);
        descSearchButton.addActionListener(this);
        // actionPerformed and openPopup both switch on this command string to choose the
        // description search menu.
        descSearchButton.setActionCommand("descSearchOptions");
        descSearchButton.setPreferredSize(new Dimension(20, 20));

        productDescPanel.add(productDescField, BorderLayout.CENTER);
        productDescPanel.add(descSearchButton, BorderLayout.EAST);

        JPanel poPanel = new JPanel(new BorderLayout());
        purchaseOrderField = new InputField(HELP_ID + "purchaseOrder", null, 10, true);
        purchaseOrderField.addInputChangeListener(this);
   
        poSearchButton = new EButton(HELP_ID + "poButton", SEARCH_ICON);
        poSearchButton.addActionListener(this);
        // Sends the purchase order search command; openPopup matches this string to show
        // poSearchOptionMenu.
        poSearchButton.setActionCommand("poSearchOptions");
        poSearchButton.setPreferredSize(new Dimension(20, 20));

        poPanel.add(purchaseOrderField, BorderLayout.CENTER);
        poPanel.add(poSearchButton, BorderLayout.EAST);
        
        startDateField = new DateInput(HELP_ID + "startDate", true);
        startDateField.setPreferredWidth(10);
        startDateField.addInputChangeListener(this);
        
        endDateField = new DateInput(HELP_ID + "endDate", true);
        endDateField.setPreferredWidth(10);
        endDateField.addInputChangeListener(this);
        
        // Its action command is "Get Detail", which actionPerformed matches to start the query.
        getDetailButton = new EButton(HELP_ID + "getDetail", "Get Detail", 'g', this);

        JPanel inputPanel = new JPanel(new GridBagLayout());
        Border padding = BorderFactory.createEmptyBorder(5,0,5,0);
        inputPanel.setBorder(padding);
        
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(2, 5, 2, 5);
        
        // Row 0 holds the start date, end date and branch boxes, each at weight .33, and the
        // button at .1, so extra width goes mostly to the three inputs.
        gc.gridwidth = 1;
        gc.weightx = .33;
        inputPanel.add(createTitledBox("Start Date", startDateField), gc);
        gc.gridx++;
        gc.weightx = .33;
        inputPanel.add(createTitledBox("End Date", endDateField), gc);
        gc.gridx++;
        gc.weightx = .33;
        inputPanel.add(createTitledBox("Branch/Terr/All", branchField), gc);
        gc.gridx++;
        gc.weightx = .1;
        inputPanel.add(getDetailButton, gc);
       
        // Row 1 puts the purchase order and description boxes in columns 0 and 1 at weight .5
        // each; columns 2 and 3 stay empty on this row.
        gc.gridy++;
        gc.gridx = 0;
        gc.weightx = .5;
        inputPanel.add(createTitledBox("Purchase Order ID", poPanel), gc);
        gc.gridx++;
        gc.weightx = .5;

        inputPanel.add(createTitledBox("Product Description", productDescPanel), gc);

        return inputPanel;
    }
    
    /**
     * Creates status panel consisting of two status bars.
     * 
     * @return populated JPanel
     */
    private JPanel createStatusPanel() {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weighty = 0.0;
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        
        JPanel statusPanel = new JPanel(new GridBagLayout());
        // The last-run bar sits in row 0 and the vendor/program bar in row 1. Both fill the full
        // width because weightx is 1.0 and fill is horizontal.
        statusPanel.add(createLastRunStatusBar(),gc);
        gc.gridy++;
        statusPanel.add(createProgramStatusBar(),gc);
        
        return statusPanel;
    }
    
    /**
     * Creates Status Bar for Bottom panel.  Creates program run status.
     * 
     * @return status bar
     */
    private EclipseStatusBar createLastRunStatusBar() {
        // These label texts are fixed when the panel is built from the constructor values, so they
        // do not change after a Get Detail.
        lastRunByLabel = new ELabel("", "Last Run By : " + lastRunBy);
        lastRunDateLabel = new ELabel("", "Last Run Date : " + lastRunDate);
        lastRunTimeLabel = new ELabel("", "Last Run Time : " + lastRunTime);
        lastRunStatusBar = new EclipseStatusBar();
        lastRunStatusBar.add(lastRunByLabel, 0.33);
        lastRunStatusBar.add(lastRunDateLabel, 0.33);
        lastRunStatusBar.add(lastRunTimeLabel, 0.33);
        
        return lastRunStatusBar;
    }
    
    /**
     * Creates Status Bar for Bottom panel.  Creates Vendor and Program.
     * 
     * @return status bar
     */
    private EclipseStatusBar createProgramStatusBar() {
        // Field 2 of each array is shown as the name here, while field 1 of the program array is
        // the key passed to the subroutine and to the change log.
        vendorLabel = new ELabel("", "Vendor : " + vendorArray.toString(2,1));
        programLabel = new ELabel("", "Program : " + rebateProgramArray.toString(2,1));
        programStatusBar = new EclipseStatusBar();
        programStatusBar.add(vendorLabel, 0.5);
        programStatusBar.add(programLabel, 0.5);
        
        return programStatusBar;
    }
    
    /**
     * Places an input field inside the titled box and returns it
     *
     * @param title the title of the box
     * @param component the component that goes inside the box
     * @return the JPanel containing the titled box
     */
    private JPanel createTitledBox(String title, Component component) {
        JPanel titledPanel = new JPanel(new BorderLayout());
        titledPanel.add(component, BorderLayout.CENTER);
        titledPanel.setBorder(BorderFactory.createTitledBorder(title));
        
        return titledPanel;
    }
    
    /**
     * Creates the menu items for this screen
     * 
     * @return array of menu items created
     */
    public Component[] getExternalMenus() {
        menu = new EMenu[1];
        
        menu[0] = new EMenu("File", 'F', this, this);
        menu[0].setParentPane(this);
        // Ctrl+O, Ctrl+E and Ctrl+L send the same commands as the menu labels, which
        // actionPerformed matches by text.
        menu[0].addItem("View Order", 'O', 0, this, true, false).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, false));
        menu[0].addItem("Edit Order", 'E', 0, this, true, false).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK, false));
        menu[0].addItem("Change Log", 'L', 0, this, true, false).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK, false));
        menu[0].addSeparator();
        menu[0].addExitItem(this);
        
        return menu;
    }
    
    /**
     * Calls EclipseSubroutine JAVA.VNDR.REBATE.GET.DET.
     */
    private void getRebateDetail() {
        // A new array is made on each call, so filters left over from an earlier query are never
        // sent. Empty inputs are still stored in their field positions.
        selectionCriteria = new EDynArray();
        selectionCriteria.set(1, 1, startDateField.getID());
        selectionCriteria.set(2, 1, endDateField.getID());
        selectionCriteria.set(3, 1, branchField.getSelectedBranches());
        selectionCriteria.set(4, 1, purchaseOrderField.getID());
        // This dereferences the menu created in initContent, so the screen must be initialised
        // before Get Detail is possible.
        selectionCriteria.set(4, 2, poSearchOptionMenu.getUniQuerySearchOption());
        selectionCriteria.set(5, 1, productDescField.getID());
        selectionCriteria.set(5, 2, descSearchOptionMenu.getUniQuerySearchOption());

        try {
            // Four arguments are set up. Argument 0 is the program key, argument 1 the criteria
            // and argument 2 the returned rows; argument 3 is neither set nor read here.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.VNDR.REBATE.GET.DET", 4);
            subr.setArg(0,rebateProgramArray.toString(1,1));
            subr.setArg(1,selectionCriteria);
            subr.call();
            
            // The table is refilled only after a successful call. On a SessionException the error
            // is logged, and detailDataArray and the table keep their earlier contents.
            detailDataArray = new EDynArray(subr.getArg(2));
            rebateDetailTable.setData(getDetailTableDisplay());
        } catch (SessionException se) {
            LOGGER.error("JAVA.VNDR.REBATE.GET.DET failed!", se);
        }
    }
    
    /**
     * Sets ID and display arrays for rebate detail table
     * 
     * @return rebate program product detail as an EDynArray
     */
    private EDynArray getDetailTableDisplay() {
        EDynArray detailTableArray = new EDynArray();
        // Each top-level field of the result is one product row, so dcount gives the row count.
        int prdCnt = detailDataArray.dcount();
        if (prdCnt > 0) {
            for (int i = 1; i <= prdCnt; i++) {
                detailTableArray.set(i, detailDataArray.get(i));
                // Field 4 of the row holds the based-on code. If the code is found, for example at
                // position 3, the cell is shown as BASED_ON_DISPLAY value 3; a negative result
                // from locate means no match.
                int pos = Tools.locate(detailDataArray.get(i, 4), BASED_ON_IDS, 1, 0);
                if(pos < 0) {
                    detailTableArray.set(i, 4, "Undefined Value");
                } else {
                    detailTableArray.set(i, 4, BASED_ON_DISPLAY.get(1,pos));
                }
            }
        } else {
            // When no rows come back, the message is shown and an empty array is still returned,
            // so the table is cleared instead of keeping the previous result.
            EclipseOptionPane.showErrorMessage("errorMessageScreen1", this, "There are currently no products to display for this rebate.");
        }
        return detailTableArray;
    }
    
    /**
     * Rebate Detail table Render to Display Number Values appropriately.
     */
    protected class MiscNumberRenderer extends EclipseNumberRenderer {

        /**
         * creates a number renderer with decimals alignment. Depending on the
         * value of based on field, it uses a different number of decimals. 
         * Pieces -> 0 numbers, other -> 2 numbers.
         */
        public MiscNumberRenderer() {
            // The defaults are two decimals. The format is reset for every cell, because one
            // shared format serves every row.
            super(2, 2, true);
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int col) {

            // The text compared is the display name written in getDetailTableDisplay, so renaming
            // the "Pieces" entry in BASED_ON_DISPLAY would send those rows to the two-decimal
            // branch.
            if (table.getModel().getValueAt(row, BASED_ON_COLUMN).toString().equals("Pieces")) {
                // Piece counts show as whole numbers with grouping, so 1234 becomes "1,234".
                format.applyPattern("#,##0");
                format.setMaximumFractionDigits(0);
            } else {
                // The minimum is set after applyPattern so that a value such as 12.5 shows as
                // "12.50" rather than "12.5".
                format.applyPattern("#,##0.0#");
                format.setMaximumFractionDigits(2);
                format.setMinimumFractionDigits(2);
            }
            
            EclipseNumberRenderer renderer = (EclipseNumberRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            return renderer;
        }
    }

    /**
     * Returns a String representation of the title of this window
     * @return the title to be displayed in this frame's title bar
     */
    public String getTitle() {
        return "Vendor Volume Rebate Detail";
    }
    
    /**
     * Always true to signify that we have external menu items.
     * @return true
     */
    public boolean hasExternalMenus() {
        return true;
    }
    
    /**
     * Initializes content for window: builds the table, input and status panels
     * and the search option menus.
     */
    public void initContent() {
        // The table must exist before createInputPanel and the scroll container are used, and the
        // status panel needs the values set in the constructor.
        createRebateDetailTable();
        setLayout(new BorderLayout());
        add(createInputPanel(), BorderLayout.NORTH);
        add(rebateDetailTable.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusPanel(), BorderLayout.SOUTH);
        
        selectionCriteria = new EDynArray();
        // The menus are created after the input panel, yet before any button can fire, because
        // events only arrive once initContent has returned.
        poSearchOptionMenu = new EclipseSearchOptionMenu();
        descSearchOptionMenu = new EclipseSearchOptionMenu();
        
        // Focus starts in the branch field, so the user can type a branch or territory before
        // choosing dates.
        branchField.requestFocus();
    }
    
    /**
     * Handles the events for button clicks and menu choices
     * @param evt the action event that was fired by the menu item
     */
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // Commands that match no case, such as input change events, do nothing.
        switch(cmd) {
            case "Get Detail":  {
                getRebateDetail();
                break;
            }
            case "descSearchOptions":
            case "poSearchOptions":  {
                 openPopup(evt);
                 break;
            }
            case "View Order":  {
                viewEditOrder(true);
                break;
               }
            case "Edit Order": {
                viewEditOrder(false);
                break;
               }
            case "Change Log":  {
                // The change log is looked up by the fixed FILE_NAME key, the program key in field
                // 1 and the program name in field 2, and is opened as a modal dialog.
                MaintenanceLog maintLog = new MaintenanceLog(FILE_NAME, rebateProgramArray.toString(1, 1),
                        rebateProgramArray.toString(2, 1));
                EclipseWindowController.showDialog(this, maintLog, true);
                break;
            }
            case "Exit":  {
                closeWindow();
                break;
            }
        }
    }
    
    /**
     * Opens popup menu attaching it to the event source
     * @param event the action event that fired the menu
     */
    private void openPopup(ActionEvent event) {
        String cmd = event.getActionCommand();
        Component source = (Component) event.getSource();
        // The button sits at the east edge of its parent, so getX() minus the parent's width is
        // about minus the button's width. For example, a 200-wide panel with the button at x=180
        // gives -20, so the menu opens 20 pixels to the left of the button's own edge.
        int width = source.getParent().getWidth();
        switch(cmd) {
            case "descSearchOptions":  {
                descSearchOptionMenu.show(source, source.getX() - width, source.getY());
                break;
            }
            case "poSearchOptions":  {
                poSearchOptionMenu.show(source, source.getX() - width, source.getY());
                break;
            }
        }
    }
    
    /**
     * Calls Tools.viewEditString to either view or edit the purchase order.
     * 
     * @param viewOnly set to true for view only
     */
    private void viewEditOrder(boolean viewOnly) {
        // A row must be selected. getSelectedRow returns -1 when none is, and in that case a
        // message is shown and no order is opened.
        int row = rebateDetailTable.getSelectedRow();
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("errorMessageScreen2", this, "A row must be selected first.");
            return;
        }

        // The PO is read as the ID value of model column PO_COLUMN, not as its display text, and
        // is passed with the viewOnly flag to Tools.viewEditString.
        String po = rebateDetailTable.getIDValueAt(row, PO_COLUMN);
        Tools.viewEditString(this, po, viewOnly);
    }
    
    /**
     * Returns a boolean indicating if the window system should allow
     * this window to close.
     * @return true if close is allowed
     */
    public boolean windowCloseAllowed() {
        return true;
    }
}
