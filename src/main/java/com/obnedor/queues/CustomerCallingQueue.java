/*
 * Shows a customer calling queue: the user picks a branch, a queue type and filters, a background
 * search fills a table of orders, and menu or popup commands act on the selected order. The queue
 * type decides which table, views, menus and popup items are built, and changing the type rebuilds
 * all of them through updateScreenOnType. update packs the filter fields into one argument array
 * for SearchItemDialog. The dialog then calls itemFound for each row and searchEnded at the end,
 * where rows are coloured and sorted and the menus are enabled. Each row keeps its generation,
 * customers and colour as additional table data, which the order commands read back. When Auto
 * Update is on, a successful dialog or an ORDER_VIEWED message reruns the search without the
 * trouble-days prompt.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.OEViewItems;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.ETableComparator;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Listens in four roles: actionPerformed for menus and the Update button, inputValueChanged for
 * the type and branch fields, itemFound and searchEnded for search results, and messageReceived
 * for order-view broadcasts.
 */
public class CustomerCallingQueue extends ContentPane implements ActionListener, InputChangeListener, SearchListener, MessageListener {
    public ContentPane getMessageReceiverContentPane() {
        return null;
    }

    /**
     * Queue type codes. Each code equals the position of its name in TYPES and its ID in TYPE_IDS,
     * so getType can parse the type field ID straight into one of them. getType returns UNDEFINED
     * only before the input fields exist.
     */
    static final int UNDEFINED = -1;
    static final int NEW_ITEMS = 1;
    static final int TROUBLE = 2;
    static final int CANCEL = 3;
    static final int DIRECTS = 4;
    static final int LOT_ITEMS = 5;
    static final int CREDIT = 6;

    /**
     * File, View, Order and Options menus, built by createMenus and rebuilt on every type change.
     * The array is null until the first build, which setMenusEnabled tolerates.
     */
    private EMenu menus[];


    private EclipseTable table;
    private InputField type_field;
    private InputField in_sls_field;
    private InputField out_sls_field;
    private InputField writer_field;
    private InputField via_field;
    private InputField customer_field;
    private InputField directs_field;
    private DateInput end_date_field;
    private BranchInputField branch_field;
    private EclipseCheckBox all_ship_tos;
    private EclipseRadioButton include_box;
    private EclipseRadioButton exclude_box;
    private EclipseRadioButton only_box;
    private EButton update_button;
    private JLabel line_label;
    /**
     * Authorization level for CALLING.QUEUE, read in frameOpened. A level of -1 closes the window,
     * and any level below 2 locks the Writer filter to the signed-in user.
     */
    private int sec_level;
    /**
     * Columns and views of the current table, replaced by each createTable call. createMenus reads
     * its Change View menu, so the table must be built before the menus.
     */
    private DefaultViewManager view_manager;

    /**
     * Registers for ORDER_VIEWED broadcasts so messageReceived can refresh the queue; frameClosed
     * removes the registration.
     */
    public CustomerCallingQueue() {
        MessageDispatcher.addMessageListener("ORDER_VIEWED", this);
    }


    /**
     * Used when the window opens with preset parameters. frameOpened then fills the filters from
     * them through initParam and runs a search without waiting for the user.
     */
    public CustomerCallingQueue(WidgetParameters param) {
    	this();
    	this.param = param;
    }
    public boolean hasExternalMenus() { return true; }

    /**
     * Builds the NEW_ITEMS menus on the first request. This reads view_manager, so the table must
     * already exist.
     */
    public Component[] getExternalMenus() {
        if (menus == null) createMenus(1);
        return menus;
    }

    /**
     * Enables or disables each top-level item of every menu by its text. Exit, Priority
     * Maintenance, Auto Update, Bill-To and Set Preferred Search Length stay enabled, and every
     * other item follows the flag. Menus start disabled and are enabled only once a search returns
     * rows. Null items, which JMenu.getItem yields for separators, are skipped.
     */
    private void setMenusEnabled(boolean setting) {
        boolean condition = setting;
        if (menus == null) return;
        JMenuItem item;
        for (int i = 0; i < menus.length; i++) {
            for (int j = 0; j < menus[i].getItemCount(); j++) {
                item = menus[i].getItem(j);
                if (item != null) {
                    if (item.getText().equals("Exit") || item.getText().equals("Priority Maintenance") || item.getText().equals("Auto Update") || item.getText().equals("Bill-To") ||
                    	     item.getText().equals("Set Preferred Search Length")) {
                        item.setEnabled(true);
                    } else {
                        item.setEnabled(condition);
                    }
                }
            }
        }
    }

    /**
     * Only TROUBLE and CANCEL get their own ID. NEW_ITEMS, DIRECTS, the remaining types and
     * UNDEFINED all share the NEW_ITEMS ID, so DIRECTS yields "1".
     */
    public String getTableID(EclipseTable table) {
	    String return_value = new String("");
		switch (getType()) {
		case TROUBLE:
		    return_value = Integer.toString(TROUBLE);
		    break;
		case CANCEL:
		    return_value = Integer.toString(CANCEL);
		    break;
		default:
		    return_value = Integer.toString(NEW_ITEMS);
	        break;
		}
		return return_value;

    }
    public String getTitle() {
        return "Customer Calling Queue";
    }

    /**
     * Builds the table for NEW_ITEMS and for any type without its own case in createTable. The two
     * views show seven of the 21 columns: the ship-to view starts with column 0 and the bill-to
     * view with column 7. Both views then show phone, order, branch, PO, via and amount.
     */
    private void createNewItemTable() {
        EclipseTableColumn cols[] = new EclipseTableColumn[21];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Ship-to Customer", false, 30);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Phone Number", false, 15);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Order #", false, 12);
        cols[3] = TableColumnFactory.createBranchColumn("Br", false, 6);
        cols[4] = TableColumnFactory.createReadOnlyColumn("PO #", false, 15);
        cols[5] = TableColumnFactory.createReadOnlyColumn("Via", false, 8);
        cols[6] = TableColumnFactory.createReadOnlyColumn("Order Amount", "RIGHT", 15);
        cols[7] = TableColumnFactory.createReadOnlyColumn("Bill-to Customer", false, 30);
        cols[8] = TableColumnFactory.createReadOnlyColumn("GEN", false, 6);
        cols[9] = TableColumnFactory.createReadOnlyColumn("Status", false, 3);
        cols[10] = TableColumnFactory.createDateColumn("Ship Date", false, 12);
        cols[11] = TableColumnFactory.createDateColumn("Req'd Date", false, 12);
        cols[12] = TableColumnFactory.createReadOnlyColumn("Writer", false, 30);
        cols[13] = TableColumnFactory.createReadOnlyColumn("Ship-to ID", false, 8);
        cols[14] = TableColumnFactory.createReadOnlyColumn("Bill-to ID", false, 8);
        cols[15] = TableColumnFactory.createReadOnlyColumn("Inside SalesPerson", false, 30);
        cols[16] = TableColumnFactory.createReadOnlyColumn("Outside SalesPerson", false, 30);
        cols[17] = TableColumnFactory.createReadOnlyColumn("Total COGS", "RIGHT", 15);
        cols[18] = TableColumnFactory.createReadOnlyColumn("Total Cost", "RIGHT", 15);
	    cols[19] = TableColumnFactory.createDateColumn("Order Date", false, 12);
        cols[20] = TableColumnFactory.createReadOnlyColumn("Subtotal Amount", "RIGHT", 15);
        TableView[] views = new TableView[2];
        views[0] = new TableView("Ship-to", new int[] { 0, 1, 2, 3, 4, 5, 6 });
        views[1] = new TableView("Bill-to", new int[] { 7, 1, 2, 3, 4, 5, 6 });
        view_manager = new DefaultViewManager(cols, views, this);
        table = new EclipseTable(view_manager, false, true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Drops the current table and builds a new one for the given type, with its columns, named
     * views, popup items, double-click handler and search dialog. Every table variant keeps the
     * order number in column 2, which getSelectedOrder relies on. Callers must follow this with
     * buildLayout, because the pane still holds the old table's scroll container.
     */
    private synchronized void createTable(int type_code) {
        table = null;
        System.gc();
        switch (type_code) {
            case TROUBLE:
                EclipseTableColumn[] cols = new EclipseTableColumn[23];
                cols[0] = TableColumnFactory.createReadOnlyColumn("Ship-to Customer", false, 35);
                cols[1] = TableColumnFactory.createReadOnlyColumn("Phone", false, 12);
                cols[2] = TableColumnFactory.createReadOnlyColumn("Order #", false, 15);
                cols[3] = TableColumnFactory.createReadOnlyColumn("Br", false, 6);
                cols[4] = TableColumnFactory.createReadOnlyColumn("PO#", false, 15);
                cols[5] = TableColumnFactory.createDateColumn("Ship Date", false, 12);
                cols[6] = TableColumnFactory.createDateColumn("Req'd Date", false, 12);
                cols[7] = TableColumnFactory.createReadOnlyColumn("Earliest Date", false, 15);
                cols[8] = TableColumnFactory.createReadOnlyColumn("Code", false, 6);
                cols[9] = TableColumnFactory.createReadOnlyColumn("Trouble Days", false, 15);
                cols[10] = TableColumnFactory.createReadOnlyColumn("Bill-to Customer", false, 35);
                cols[11] = TableColumnFactory.createReadOnlyColumn("GEN", false, 6);
                cols[12] = TableColumnFactory.createReadOnlyColumn("Status", false, 3);
                cols[13] = TableColumnFactory.createReadOnlyColumn("Ship-to ID", false, 8);
                cols[14] = TableColumnFactory.createReadOnlyColumn("Bill-to ID", false, 8);
                cols[15] = TableColumnFactory.createReadOnlyColumn("Inside SalesPerson", false, 30);
                cols[16] = TableColumnFactory.createReadOnlyColumn("Outside SalesPerson", false, 30);
                cols[17] = TableColumnFactory.createReadOnlyColumn("Order Amount", "RIGHT", 15);
                cols[18] = TableColumnFactory.createReadOnlyColumn("Writer", false, 30);
                cols[19] = TableColumnFactory.createReadOnlyColumn("Total COGS", "RIGHT", 15);
                cols[20] = TableColumnFactory.createReadOnlyColumn("Total Cost", "RIGHT", 15);
                cols[21] = TableColumnFactory.createDateColumn("Order Date", false, 12);
                cols[22] = TableColumnFactory.createReadOnlyColumn("Subtotal Amount", "RIGHT", 15);

                // Orders numeric text by integer value before falling back to text. "5" against
                // "12" gives -1, where a text compare would put "12" first. A number against
                // non-numeric text ranks higher ("3" against "N/A" gives 1), and two non-numeric
                // strings use String.compareTo.
                ETableComparator com1 = new ETableComparator() {
                    public int compare(EDynArray data, int row1, int col1, int row2, int col2) {
                        String s1 = data.toString(row1, col1, 1);
                        String s2 = data.toString(row2, col2, 1);
                        if (Tools.isNumeric(s1) && Tools.isNumeric(s2)) {
                            int i1 = Tools.uniInt(s1);
                            int i2 = Tools.uniInt(s2);
                            if (i1 > i2) return 1;
                            else if (i1 == i2) return 0;
                            else return -1;
                        }
                        if (Tools.isNumeric(s1) && !Tools.isNumeric(s2)) {
                            return 1;
                        }
                        if (Tools.isNumeric(s2) && !Tools.isNumeric(s1)) {
                            return -1;
                        }
                        return s1.compareTo(s2);
                    }
                };
                // Earliest Date and Trouble Days are read-only text columns that can hold numbers,
                // so they get the numeric-first ordering.
                cols[7].setComparator(com1);
                cols[9].setComparator(com1);
                // The four trouble views share order, branch, status, PO, earliest date, code and
                // trouble days. They differ only in whether the ship-to (0) or bill-to (10) name
                // comes first, and whether Ship Date (5) or Req'd Date (6) is shown.
                TableView[] ttviews = new TableView[4];
                ttviews[0] = new TableView("Ship Date / Ship-to", new int[] { 0, 1, 2, 3, 12, 4, 5, 7, 8, 9 });
                ttviews[1] = new TableView("Required Date / Ship-to", new int[] { 0, 1, 2, 3, 12, 4, 6, 7, 8, 9 });
                ttviews[2] = new TableView("Ship Date / Bill-to", new int[] { 10, 1, 2, 3, 12, 4, 5, 7, 8, 9 });
                ttviews[3] = new TableView("Required Date / Bill-to", new int[] { 10, 1, 2, 3, 12, 4, 6, 7, 8, 9 });
                view_manager = new DefaultViewManager(cols, ttviews, this);
                table = new EclipseTable(view_manager, false, true);
                table.setName("table");
                table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                break;
            case CANCEL:
                // The cancel table puts the completion date in column 1 and a numeric Deposit
                // column at index 7.
                EclipseTableColumn[] cols1 = new EclipseTableColumn[20];
                cols1[0] = TableColumnFactory.createReadOnlyColumn("Ship-to Customer", false, 35);
                cols1[1] = TableColumnFactory.createDateColumn("Cmplt Date", false, 10);
                cols1[2] = TableColumnFactory.createReadOnlyColumn("Order #", false, 12);
                cols1[3] = TableColumnFactory.createReadOnlyColumn("Br", false, 6);
                cols1[4] = TableColumnFactory.createReadOnlyColumn("PO #", false, 12);
                cols1[5] = TableColumnFactory.createDateColumn("Ship Date", false, 10);
                cols1[6] = TableColumnFactory.createReadOnlyColumn("Order Amount", "RIGHT", 15);
                cols1[7] = TableColumnFactory.createNumberColumn("Deposit", 2, 0, false, 12);
                cols1[8] = TableColumnFactory.createReadOnlyColumn("NS", false, 6);
                cols1[9] = TableColumnFactory.createReadOnlyColumn("Bill-to Customer", false, 35);
                cols1[10] = TableColumnFactory.createReadOnlyColumn("GEN", false, 6);
                cols1[11] = TableColumnFactory.createReadOnlyColumn("Writer", false, 30);
                cols1[12] = TableColumnFactory.createReadOnlyColumn("Total COGS", "RIGHT", 15);
                cols1[13] = TableColumnFactory.createReadOnlyColumn("Ship-to ID", false, 8);
                cols1[14] = TableColumnFactory.createReadOnlyColumn("Bill-to ID", false, 8);
                cols1[15] = TableColumnFactory.createReadOnlyColumn("Inside SalesPerson", false, 30);
                cols1[16] = TableColumnFactory.createReadOnlyColumn("Outside SalesPerson", false, 30);
                cols1[17] = TableColumnFactory.createReadOnlyColumn("Total Cost", "RIGHT", 15);
	            cols1[18] = TableColumnFactory.createDateColumn("Order Date", false, 12);
                cols1[19] = TableColumnFactory.createReadOnlyColumn("Subtotal Amount", "RIGHT", 15);
                TableView[] cviews = new TableView[2];
                cviews[0] = new TableView("Ship-to", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });
                cviews[1] = new TableView("Bill-to", new int[] { 9, 1, 2, 3, 4, 5, 6, 7, 8 });
                view_manager = new DefaultViewManager(cols1, cviews, this);
                table = new EclipseTable(view_manager, false, true);
                table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                break;
            case DIRECTS:
                // DIRECTS uses the NEW_ITEMS layout plus a Vendor ID column at index 21, which
                // neither view shows.
                EclipseTableColumn[] cols2 = new EclipseTableColumn[22];
                cols2[0] = TableColumnFactory.createReadOnlyColumn("Ship-to Customer", false, 30);
                cols2[1] = TableColumnFactory.createReadOnlyColumn("Phone Number", false, 15);
                cols2[2] = TableColumnFactory.createReadOnlyColumn("Order #", false, 12);
                cols2[3] = TableColumnFactory.createBranchColumn("Br", false, 6);
                cols2[4] = TableColumnFactory.createReadOnlyColumn("PO #", false, 15);
                cols2[5] = TableColumnFactory.createReadOnlyColumn("Via", false, 8);
                cols2[6] = TableColumnFactory.createReadOnlyColumn("Order Amount", "RIGHT", 15);
                cols2[7] = TableColumnFactory.createReadOnlyColumn("Bill-to Customer", false, 30);
                cols2[8] = TableColumnFactory.createReadOnlyColumn("GEN", false, 6);
                cols2[9] = TableColumnFactory.createReadOnlyColumn("Status", false, 3);
                cols2[10] = TableColumnFactory.createDateColumn("Ship Date", false, 12);
                cols2[11] = TableColumnFactory.createDateColumn("Req'd Date", false, 12);
                cols2[12] = TableColumnFactory.createReadOnlyColumn("Writer", false, 30);
                cols2[13] = TableColumnFactory.createReadOnlyColumn("Ship-to ID", false, 8);
                cols2[14] = TableColumnFactory.createReadOnlyColumn("Bill-to ID", false, 8);
                cols2[15] = TableColumnFactory.createReadOnlyColumn("Inside SalesPerson", false, 30);
                cols2[16] = TableColumnFactory.createReadOnlyColumn("Outside SalesPerson", false, 30);
                cols2[17] = TableColumnFactory.createReadOnlyColumn("Total COGS", "RIGHT", 15);
                cols2[18] = TableColumnFactory.createReadOnlyColumn("Total Cost", "RIGHT", 15);
                cols2[19] = TableColumnFactory.createDateColumn("Order Date", false, 12);
                cols2[20] = TableColumnFactory.createReadOnlyColumn("Subtotal Amount", "RIGHT", 15);
                cols2[21] = TableColumnFactory.createReadOnlyColumn("Vendor ID", false, 30);
                TableView[] dviews = new TableView[2];
                dviews[0] = new TableView("Ship-to", new int[] { 0, 1, 2, 3, 4, 5, 6 });
                dviews[1] = new TableView("Bill-to", new int[] { 7, 1, 2, 3, 4, 5, 6 });
                view_manager = new DefaultViewManager(cols2, dviews, this);
                table = new EclipseTable(view_manager, false,true);
                table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                break;
            default:
                createNewItemTable();
                break;
        }
        // Popup items depend on getType, which reads the type field rather than type_code. On the
        // first build the field does not exist yet, so only the Order submenu and Log Call are
        // added.
        setPopupMenuItems(table);
        table.setHelpID("callingTable");
        // Double-clicking a row opens the order for editing, and viewEditOrder reads the selection
        // that the click made. A click below the last row gives -1 and is ignored.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int row = table.rowAtPoint(e.getPoint());
                    if (row >= 0) {
                        viewEditOrder(false);
                    }
                }
            }
        });
        // Each new table gets its own search dialog, so results load into the table currently
        // shown.
        search_dialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 30);
        search_dialog.addSearchListener(this);
        search_dialog.enableUDBackloading(table);
        search_dialog.setPreferedSearchLength(this,false);
    }

    /**
     * Builds the four menus for a type. File gains Consolidate only for NEW_ITEMS, and Options
     * gains Priority Maintenance only for TROUBLE. addMenuItemToMenus appends the type-specific
     * commands plus View Items to the View menu. The Auto Update item is recreated here and set
     * from auto_update, so the stored choice survives type changes.
     */
    private void createMenus(int type_code) {
        menus = new EMenu[4];
        if (type_code == NEW_ITEMS) {
            menus[0] = new EMenu("File",'F',this, this);
            menus[0].addItem("Log Call", (int)'L', (int)'L', false, false);
            menus[0].addItem("Consolidate", (int)'C', (int)'C', false, false);
            menus[0].addSeparator();
            menus[0].addExitItem();
        } else {
            menus[0] = new EMenu("File",'F',this, this);
            menus[0].addItem("Log Call", (int)'L', (int)'L', false, false);
            menus[0].addSeparator();
            menus[0].addExitItem();
        }
	    menus[1] = new EMenu("View", 'V', this, this);
		// Requires the view_manager of the table built for this type.
		JMenu change_view = view_manager.getViewMenu("Change View");
	    change_view.setMnemonic('C');
	    menus[1].add(change_view);
	    menus[2] = new EMenu("Order", 'O', this, this);
        menus[2].addItem("View Order", (int)'W', (int)'W', false, false);
        menus[2].addItem("Edit Order", (int)'E', (int)'E', false, false);
        menus[2].addSeparator();
	    menus[2].addItem("Header", (int)'H', (int)'H', false, false);
	    menus[2].addItem("Detail Scheduling", (int)'D', (int)'D', false, false);
        menus[2].addSeparator();
        menus[3] = new EMenu("Options", 'P', this, this);
        automatic_update =
            menus[3].addCheckBoxItem("Auto Update", (int) 'A', 0, false, false);
        automatic_update.setSelected(auto_update);
	    if (type_code == TROUBLE) {
            menus[3].add(createMenuItem("Priority Maintenance", 'M'));
        }
        menus[3].addSeparator();
        menus[3].addItem("Set Preferred Search Length", (int)'P', 0,this);
        // Adjust Ship Date is added only for TROUBLE and Change To Bid only for CANCEL, the same
        // types that get these commands in the popup.
        switch (type_code) {
            case TROUBLE:
                addMenuItemToMenus("Adjust Ship Date", 'S', 'S');
            break;
            case CANCEL:
                addMenuItemToMenus("Change To Bid", 'B', 'B');
            break;
        }
        addMenuItemToMenus("View Items", 'I', 'I');

    }

    /**
     * Appends an item to the end of the View menu with a Ctrl accelerator; View Items, for
     * example, gets "control I". It does nothing if the menus or the View menu have not been
     * built, so it must run after createMenus fills menus[1].
     */
    private void addMenuItemToMenus(String item, char mnemonic, char acc) {
        if (menus == null)
            return;
        if (menus[1] == null)
            return;
        EMenuItem item_menu = new EMenuItem(item, mnemonic);
        item_menu.addActionListener(this);
        item_menu.setParentPane(this);
        item_menu.setAccelerator(KeyStroke.getKeyStroke("control " + acc));
        int index = menus[1].getItemCount();
        menus[1].add(item_menu, index);
    }

	/**
	 * Builds every filter control once and lays them out on a two-row grid, with the Credits radio
	 * group to the right. Type starts as NEW ITEMS, Direct Options stays disabled until TROUBLE is
	 * chosen, and Include is the default credit choice. Only type and branch report changes to
	 * inputValueChanged; update reads the other fields when it builds the search arguments.
	 */
	private void createInputFields() {
        type_field =
            new InputField("Type", new DataValidation(new EDynArray(TYPE_IDS), new EDynArray(TYPES)), 20, true);
        type_field.setValue("1", "NEW ITEMS");
        type_field.addInputChangeListener(this);
        branch_field = new BranchInputField("Branch", 20, true, false, true);
        branch_field.addInputChangeListener(this);
        end_date_field = new DateInput("End Date");
        writer_field = new InputField("Writer", new Validation("INITIALS", "MCU"), 20, true, "Writer Selection", "");
        in_sls_field =
            new InputField("In Salesperson", new Validation("INITIALS", "MCU"), 20, true, "In Salesperson Selection", "");
        out_sls_field =
            new InputField("Out Salesperson", new Validation("INITIALS", "MCU"), 20, true, "Out Salesperson Selection", "");
        via_field = new InputField("Ship Via", new Validation("S:VERF.BR.SHIPVIA", ""), 20, true, "Via Selection", "");
        directs_field = new InputField("Direct Options", new DataValidation(new EDynArray("Include\u00fdExclude\u00fdOnly")), 20, true);
        customer_field = new InputField("Customers", new CustomerValidation(), -1, true, "Customer Selection", "");
	    all_ship_tos = new EclipseCheckBox("Ship-tos Option", "Include All Ship-tos For Selected Bill-tos");
        branch_field.setPreferredWidth(7);
        type_field.setPreferredWidth(7);
        end_date_field.setPreferredWidth(7);
        writer_field.setPreferredWidth(7);
        in_sls_field.setPreferredWidth(7);
        out_sls_field.setPreferredWidth(7);
        via_field.setPreferredWidth(7);
        directs_field.setPreferredWidth(7);
        directs_field.setEnabled(false);
        customer_field.setPreferredWidth(24);
        update_button = new EButton("Update", "Update");
        update_button.setMnemonic('d');
        update_button.addActionListener(this);
        include_box = new EclipseRadioButton("include_rd", "Include", true);
        include_box.setMnemonic('I');
        exclude_box = new EclipseRadioButton("exclude_rd", "Exclude");
        exclude_box.setMnemonic('x');
        only_box = new EclipseRadioButton("only_rd", "Only");
        only_box.setMnemonic('y');
        // Grouping makes the three credit choices mutually exclusive, so getCreditType sees
        // exactly one of them selected.
        ButtonGroup b = new ButtonGroup();
        b.add(include_box);
        b.add(exclude_box);
        b.add(only_box);
        JPanel box_panel = new JPanel(new GridLayout(3, 1));
        box_panel.add(include_box);
        box_panel.add(exclude_box);
        box_panel.add(only_box);
        box_panel.setBorder(BorderFactory.createTitledBorder("Credits"));
        JPanel fields_panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        JPanel pn = new JPanel(new BorderLayout());
        pn.add(branch_field, BorderLayout.CENTER);
        JLabel lbel = new JLabel("Branch");
        lbel.setDisplayedMnemonic('B');
        lbel.setLabelFor(branch_field);
        LabelBorder lbord = new LabelBorder(pn, lbel, LabelBorder.TOP_LEFT);
        pn.setBorder(lbord);
        fields_panel.add(pn, gc);
        gc.gridx++;
        fields_panel.add(createTitledBox("Type", type_field), gc);
        gc.gridx++;
        fields_panel.add(createTitledBox("Writer", writer_field), gc);
        gc.gridx++;
        fields_panel.add(createTitledBox("Via", via_field), gc);
        gc.gridx++;
        fields_panel.add(createTitledBox("Customer", customer_field), gc);
        // The second row starts again at column 0. The Update button takes the last cell with no
        // fill, so it keeps its natural size.
        gc.gridx = 0;
        gc.gridy = 1;
        fields_panel.add(createTitledBox("End Date", end_date_field), gc);
        gc.gridx++;
        fields_panel.add(createTitledBox("In Salesperson", in_sls_field), gc);
        gc.gridx++;
        fields_panel.add(createTitledBox("Out Salesperson", out_sls_field), gc);
        gc.gridx++;
        fields_panel.add(createTitledBox("Direct Options", directs_field), gc);
	    gc.gridx++;
	    fields_panel.add(createTitledBox("Ship-Tos Option", all_ship_tos), gc);
        gc.gridx++;
        gc.weightx = 0.20D;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.CENTER;
        fields_panel.add(update_button, gc);
        // The fields grid takes all extra width (weight 1), while the Credits box keeps its own
        // size (weight 0).
        input_field_panel = new JPanel(new GridBagLayout());
        GridBagConstraints g = Tools.createConstraints();
        g.weightx = 1.0;
        input_field_panel.add(fields_panel, g);
        g.gridx = 1;
        g.weightx = 0.0;
        input_field_panel.add(box_panel, g);
    }


    /**
     * Ends the ORDER_VIEWED subscription taken in the constructor, so a closed window no longer
     * reruns searches.
     */
    public void frameClosed(EclipseFrameEvent e) {

        MessageDispatcher.removeMessageListener("ORDER_VIEWED", this);

    }

    /**
     * Runs the access check and restores the user's Auto Update choice. It keeps the menus and the
     * Update button disabled until a branch is chosen or a search finishes. It uses
     * automatic_update and the input fields, so the menus and the layout must exist before the
     * frame opens. With preset parameters it fills the filters, rebuilds the screen for the preset
     * type and searches at once, without the trouble-days prompt.
     */
    public void frameOpened(EclipseFrameEvent e) {
        sec_level = Authorization.getLevel("CALLING.QUEUE");
        if (sec_level == -1) {
	        EclipseOptionPane.showErrorMessage("f11", this, "You do not have proper authorization to access this window!");
            closeWindow();
            return;
        }
	    // Auto Update is stored per user under a CONTROL key that ends in the user ID. A missing
	    // record is replaced by an empty array before conversion.
	    EDynArray au = Tools.readControlRecord("CALLING.Q.AUTO.UPDATE~" + EclipseSession.getUserID());
        if (au == null) au = new EDynArray("");
        auto_update = au.toBoolean();
	    automatic_update.setSelected(auto_update);
	    setMenusEnabled(false);
	    // Below level 2 the user's own ID is written into the Writer field and the field is
	    // locked.
	    if (sec_level < 2) {
	        writer_field.setValue(EclipseSession.getUserID());
		    writer_field.setEnabled(false);
        }
	    branch_field.requestFocus();
	    update_button.setEnabled(false);
	    if (param != null) {
	    	initParam();
	    	updateScreenOnType(getType());
	    	update(false);
	    	update_button.setEnabled(true);
	    }
	}
    
    protected void initParam() {
    	String type = param.getNonNullParamValue("type");
    	// The type is set only when it is found in TYPE_IDS, and its display name comes from the
    	// same position in TYPES, so "2" picks TROUBLE. An unknown type leaves the field as it
    	// was.
    	int pos = Tools.locate(type,TYPE_IDS,1,0);
    	if (pos > 0) {
    		type_field.setValue(type,new EDynArray(TYPES).toString(1,pos));
    	}
    	writer_field.setValue(param.getNonNullParamValue("writer").replace(',','\u00fd'));
    	in_sls_field.setValue(param.getNonNullParamValue("inside salesperson").replace(',','\u00fd'));
    	// A display branch of ALL is set as the field value directly. Otherwise the
    	// comma-separated branch list becomes the selected branches.
    	if(param.getNonNullParamValue("display branch").equals("ALL"))
    		branch_field.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
    	else
    		branch_field.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',','\u00fd')));
    	end_date_field.setDate(ToolsDateTime.convertDateEclipseToJava(ToolsDateTime.realDate(param.getNonNullParamValue("end date"))));
    	out_sls_field.setValue(param.getNonNullParamValue("outside salesperson").replace(',','\u00fd'));
    	via_field.setValue(param.getNonNullParamValue("ship via").replace(',','\u00fd'));
        // Trouble days and the direct option go straight into the fields that getPassedData sends,
        // because update(false) does not prompt for them.
        String tdays = param.getNonNullParamValue("trouble days");
        days_in_trouble = Tools.uniInt(tdays);
        directs_opt = param.getNonNullParamValue("direct option");
        customer_field.setValue(param.getNonNullParamValue("customer").replace('\u00fb', '\u00fd'));
        // With no customer, the ship-to option is cleared. Otherwise the customer IDs are
        // converted to display values for the field, and the all ship-tos flag is set only for
        // "1".
        if (customer_field.getID().isEmpty()) {
        	customer_field.setValue("");
        	all_ship_tos.setSelected(false);
        } else {
	        EDynArray disps = Tools.convertIDS(customer_field.getID(),"TENTITY;X;1;1");
	        customer_field.setValue(disps);
	    	all_ship_tos.setSelected(param.getNonNullParamValue("all ship-tos").equals("1"));
        }
    	// Type "2" is TROUBLE, the only type for which Direct Options is enabled.
    	if (type.equals("2")) {
        	directs_field.setEnabled(true);
        	directs_field.setValue(directs_opt);
    	}
    	
    	// Credit "1" selects Include and "3" selects Only. Any other value, including an empty
    	// one, selects Exclude, matching the codes that getCreditType returns.
    	String cred = param.getNonNullParamValue("credit");
		if (cred.equals("1"))
			include_box.setSelected(true);
		else if (cred.equals("3"))
			only_box.setSelected(true);
		else // default
			exclude_box.setSelected(true);
		
		// determine if we ought to use the original ship date field or not
		String oship = param.getNonNullParamValue("original shipdate"); 
		// Only "1" turns on the original ship date; the flag is sent to the search as argument 15.
		if (oship.equals("1"))
			use_orig_ship_date = true;
		else
			use_orig_ship_date = false;
    }
    
    
    private JPanel createTitledBox(String title, Component com) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(com, BorderLayout.CENTER);
        p.setBorder(BorderFactory.createTitledBorder(title));
        return p;
    }
    /**
     * The popup mirrors the Order menu and adds Log Call plus one type-specific command:
     * Consolidate for NEW_ITEMS, Adjust Ship Date for TROUBLE and Change To Bid for CANCEL.
     */
    private void setPopupMenuItems(EclipseTable table) {
        int type = getType();
	    EMenu m = new EMenu("Order");
        m.add(createMenuItem("View Order"));
        m.add(createMenuItem("Edit Order"));
	    m.add(createMenuItem("Header"));
	    m.add(createMenuItem("Detail Scheduling"));
	    m.add(createMenuItem("View Items"));
        table.addPopupItem(m);
        table.addPopupItem(createMenuItem("Log Call"), false, false);
        if (type == NEW_ITEMS) {
            table.addPopupItem(createMenuItem("Consolidate"), false, false);
        } else if (type == TROUBLE) {
            table.addPopupItem(createMenuItem("Adjust Ship Date"), false, false);
        } else if (type == CANCEL) {
            table.addPopupItem(createMenuItem("Change To Bid"), false, false);
        }
    }

    /**
     * Routes the item's action command, which is its label, back to actionPerformed.
     */
    private EMenuItem createMenuItem(String name) {
        EMenuItem item = new EMenuItem(name);
        item.setParentPane(this);
        item.addActionListener(this);
        return item;
    }


    private EMenuItem createMenuItem(String name, char mnemonic) {
        EMenuItem item = new EMenuItem(name);
        item.addActionListener(this);
        item.setMnemonic(mnemonic);
        item.setParentPane(this);
        return item;
    }



	/**
	 * The line-info label comes from the current table, so the status bar is rebuilt each time the
	 * table is.
	 */
	private void createStatusBar() {
        line_label = table.getLineInfoComponent();
        status_bar = new EclipseStatusBar();
        status_bar.add("", new JLabel(""), 1.0D);
        status_bar.add(line_label, 8, 0.0D);
    }

    /**
     * Builds the layout on first show and binds a search dialog to the resulting table, replacing
     * the dialog that createTable made.
     */
    public void initContent() {
	    buildLayout();
        search_dialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 30);
        search_dialog.addSearchListener(this);
        search_dialog.enableUDBackloading(table);
        search_dialog.setPreferedSearchLength(this,false);
	}

    /**
     * Rebuilds the whole pane around the current table. The input panel is created only once, so
     * filter values survive type changes, while the table and the status bar are replaced.
     * removeAll clears the old components before the new ones are added.
     */
    private void buildLayout() {
        if (this.table == null) createTable(NEW_ITEMS);
        if (this.input_field_panel == null) createInputFields();
        createStatusBar();
        this.removeAll();
        // give the scroll container a name it can be looked up by
        table.getScrollContainer().setName("scrollContainer");
        this.setLayout(new BorderLayout());
        this.add(input_field_panel, BorderLayout.NORTH);
        this.add(table.getScrollContainer(), BorderLayout.CENTER);
        this.add(status_bar, BorderLayout.SOUTH);
    }

    /**
     * Starts a search, which requires a branch. For TROUBLE with need_tdays set, the user is asked
     * for trouble days and whether to use the original ship date; cancelling aborts the search and
     * keeps the previous values. Refreshes pass false and reuse days_in_trouble,
     * use_orig_ship_date and directs_opt from the last prompt or from the parameters. Rows arrive
     * afterwards through itemFound and searchEnded.
     */
    private void update(boolean need_tdays) {
        if (branch_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("f3", this, "     Please enter a branch      ");
            branch_field.requestFocus();
            return;
        }
        if (getType() == TROUBLE && need_tdays) {
            NumberInput tdays_field = new NumberInput("Trouble Days", 0, true);
            tdays_field.setPreferredWidth(8);
	    	EclipseCheckBox shipDate_ckbox = new EclipseCheckBox("Check Box");
            InputPanel panel = new InputPanel();
            panel.setRequestFocusEnabled(false);
            panel.add(tdays_field, "Enter days in trouble");
	        panel.add(shipDate_ckbox, "Use original ship date to calculate trouble days");
	        // The checkbox starts from the saved screen setting, and its new state is saved back
	        // only when the user confirms with OK.
	        shipDate_ckbox.setSelected(getScreenSetting("USE_ORIG_SHIP_DATE").equals("1"));
            int result = EclipseOptionPane.showConfirmDialog("f2", this, panel, "Customer Calling Queue", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
            if (result != EclipseOptionPane.OK_OPTION) {
                return;
            }
	        setScreenSetting("USE_ORIG_SHIP_DATE", shipDate_ckbox.isSelected() ? "1" : "0");
            // getPassedData sends trouble days only when they are above zero, so a result of zero
            // leaves argument 9 unset.
            days_in_trouble = Tools.uniInt(tdays_field.getID());
	        use_orig_ship_date = shipDate_ckbox.isSelected();
            directs_opt = directs_field.getID();
        }

        // grab two new temporary files, tempFile and tempFile2
        generateTempFiles();


        // The temp files are created just above because getPassedData sends their names as
        // arguments 16 and 17. Row colours and data from the last search are then cleared, so
        // results start from an empty table.
        EclipseTableModel model = (EclipseTableModel) table.getModel();
        model.clearRowColors();
        table.setData(new EDynArray(""));
        table.requestFocus();

        // The ID selection and the per-item search both receive an argument array built from the
        // fields at this moment.
        search_dialog.startSearch("JAVA.CALLINGQ.SEL.IDS", getPassedData(), "JAVA.CALLINGQ.SEARCH.ITEM", getPassedData(), "", "");
    }


    /**
     * Calls the temp-file subroutine twice, keeping the first name in tempFile and the second in
     * tempFile2. A failure is logged and leaves the names that were not yet assigned unchanged.
     */
    private void generateTempFiles() {
    	try {
	    	// grab two new temporary files, tempFile and tempFile2
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.TEMPFILE.CREATE", 1);
			sub.call();
			tempFile = sub.getArg(0);
		
			// now grab the second file
			sub = new EclipseSubroutine("JAVA.TEMPFILE.CREATE", 1);
			sub.call();
			tempFile2 = sub.getArg(0);
		} catch(Exception ex) {
			LOGGER.error(this, ex);
		}    				  
    }
    

    /**
     * Called when a search ends; deletes both temp files and resets their names to empty. An empty
     * tempFile makes it return at once. If the first delete throws, both names stay as they were,
     * and the error is logged.
     */
    private void deleteTempFiles() {
    	if (tempFile.isEmpty())
    		return;
    	
		try {
			EclipseSubroutine sub = new EclipseSubroutine("UT.TEMPFILE.DELETE", 2);
			sub.setArg(0, tempFile);
			sub.call();
			tempFile = "";
		
			sub = new EclipseSubroutine("UT.TEMPFILE.DELETE", 2);
			sub.setArg(0, tempFile2);
			sub.call();
			tempFile2 = "";
		
		}catch(Exception ex) {
			LOGGER.error(this, ex);
		}
    }


    /**
     * Used by the Update button, so a TROUBLE search started by the user always prompts for
     * trouble days.
     */
    private void update() {
        update(true);
    }


    /**
     * Opens the call log dialog for the selected order, passing the generation and the ship-to
     * customer from the row's additional data. Rows without a positive generation are skipped. A
     * non-empty dialog result with Auto Update on reruns the search without prompting.
     */
    private void logCall() {
        String oid = getSelectedOrder();
        if (oid != null) {
            int row = table.getSelectedRow();
            String cus = table.getAdditionalData("Customers", row).toString();
            int gen = getGen(row);
            if (gen > 0) {
                CallingQueueLog log = new CallingQueueLog(getSelectedOrder(), gen, cus);
        	    String ret_val = EclipseMainWindow.showDialog(this, log ,true);
			    if (!ret_val.equals("") && auto_update) {
			        update(false);
			    }
            }
        }
    }



    /**
     * Opens the consolidating queue for the selected row's ship-to customer, with the current
     * search arguments and security level. Only rows with a positive generation qualify.
     */
    private void consolidateOrders() {
        int row = table.getSelectedRow();
        if (row < 0) {
	        EclipseOptionPane.showErrorMessage("f10", this, "A row must be selected");
            return;
        }
        if (getGen(row) <= 0) {
            return;
        }
        String cus = table.getAdditionalData("Customers", row).toString();
        OrderConsolidatingQueue ocq = new OrderConsolidatingQueue(cus, getPassedData(), sec_level, false);
        String ret_val = EclipseMainWindow.showDialog(this, ocq, true);
        if (!ret_val.equals("") && auto_update) {
            update(false);
        }
    }



    /**
     * Handles both Adjust Ship Date and Change To Bid for the selected order. It compares the
     * displayed values in columns 7 and 5, which in the TROUBLE table are Earliest Date and Ship
     * Date, and refuses when they are equal. After confirmation the ship-date subroutine gets the
     * order and the generation. It then gets either the bid flag in argument 3 or the
     * earliest-date ID in argument 4, and returns an error text in argument 2 that is empty on
     * success.
     */
    private void adjustShipDate(boolean chng_bid) {
        String oid = getSelectedOrder();
        if (oid == null) return;
        int row = table.getSelectedRow();
        // Only a negative generation stops here; a generation of zero passes.
        if (getGen(row) < 0) return;
        String edate = table.getDisplayValueAt(row, 7);
        String sdate = table.getDisplayValueAt(row, 5);
        if (sdate.equals(edate)) {
	   	    EclipseOptionPane.showErrorMessage("f9", this, "Ship Date is equal to Earliest Date");
            return;
        }
        String message = "";
        String title = "";
        if (chng_bid) {
            message = "Change status of this order to Bid ?";
            title = "Change Status To Bid";
        } else {
            message = "Change Ship Date from " + sdate + " to " + edate + "?";
            title = "Change Ship Date";
        }
        int op = EclipseOptionPane.showConfirmDialog("f8", this, message, title, EclipseOptionPane.YES_NO_OPTION);
        if (op == EclipseOptionPane.YES_OPTION) {
            EclipseSubroutine sub = new EclipseSubroutine("CALLINGQ.ADJ.SHIPDATE", 6);
	        try {
		        sub.setArg(0, oid);
		        sub.setArg(1, "" + getGen(row));
                if (chng_bid) {
                    sub.setArg(3, "1");
                } else {
                    sub.setArg(4, table.getIDValueAt(row, 7));
                }
                sub.call();
                String err = sub.getArg(2);
		        if (err.equals("")) {
                    if (!chng_bid) { // only a ship date change copies the earliest date into the ship date cell
                        table.setIDValueAt(table.getIDValueAt(row, 7), row, 5, false);
                    }
                    // Selecting the ship-date cell shows the result before any auto-update refresh
                    // replaces the rows.
                    table.selectCellAt(row, 5);
                    if (auto_update) {
                        update(false);
			        }
		        } else {
		            EclipseOptionPane.showErrorMessage("f9", this, err);
		        }
            } catch (Exception ex) {
	           LOGGER.error(this, ex);
			}

		}
    }




    /**
     * Reruns the search on ORDER_VIEWED when Auto Update is on. UPDATE_LOCK is static, so
     * message-driven updates from every open queue run one at a time.
     */
    public void messageReceived(MessageEvent e) {
        String type = e.getType();
        if (!type.equals("ORDER_VIEWED"))
            return;
	    if (auto_update) {
		    synchronized (UPDATE_LOCK) {
		    	update(false);
		    }
        }
    }


    /**
     * The Auto Update checkbox is saved first, writing "1" or an empty string for the user, and
     * its own command then matches no branch below. Every other command is dispatched by its label
     * text, so menu and popup items with the same label share one handler.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
	    if (e.getSource().equals(automatic_update)) {
		    auto_update = automatic_update.isSelected();
            String s = "";
            if (auto_update) s = "1";
		    Tools.writeRecord("CONTROL","CALLING.Q.AUTO.UPDATE~"+EclipseSession.getUserID(), s);
        }
        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Change To Bid")) {
            adjustShipDate(true);
        } else if (cmd.equals("Adjust Ship Date")) {
            adjustShipDate(false);
        } else if (cmd.equals("Consolidate")) {
            consolidateOrders();
        } else if (cmd.equals("Log Call")) {
            logCall();
        } else if (cmd.equals("Update")) {
            update();
        } else if (cmd.equals("Priority Maintenance")) {
            CallingQueuePriorityMaint maint = new CallingQueuePriorityMaint();
	        EclipseMainWindow.showDialog(this, maint,true);
        } else if (cmd.equals("View Order")) {
            viewEditOrder(true);
        } else if (cmd.equals("Edit Order")) {
            viewEditOrder(false);
	    } else if (cmd.equals("View Items")) {
            viewItems();
        } else if (cmd.equals("Header")) {
            viewHeader();
        } else if (cmd.equals("Detail Scheduling")) {
            viewScheduler();
	    } else if (cmd.equals("Set Preferred Search Length") && search_dialog != null) {
	        search_dialog.setPreferedSearchLength(this,true);
        }
    }


	/**
	 * Opens order entry on the Header screen for the selected order and generation. Nothing opens
	 * when no row is selected or the generation is zero or less.
	 */
	private void viewHeader() {
		String oid = getSelectedOrder();
		if (oid != null) {
		    int gen = getGen(table.getSelectedRow());
		    if (gen <= 0) {
		        return;
		    }
		    OrderEntry oe = new OrderEntry("S", oid, false, gen, true, "Header");
            EclipseMainWindow.createWindow(this, oe);
		}
	}


	/**
	 * Works like viewHeader but opens the Detail Scheduling screen.
	 */
	private void viewScheduler() {

		String oid = getSelectedOrder();
		if (oid != null) {
		    int gen = getGen(table.getSelectedRow());
		    if (gen <= 0) {
		        return;
		    }
            OrderEntry oe = new OrderEntry("S", oid, false, gen, true, "Detail Scheduling");
            EclipseMainWindow.createWindow(this, oe);
		}
	}



    /**
     * Reads the order's ledger and shows its items for the row's generation. Nothing is shown when
     * the ledger is null or the generation is zero or less.
     */
    private void viewItems() {
		String oid = getSelectedOrder();
		if (oid != null) {
            int row = table.getSelectedRow();
            int gen = Tools.uniInt(table.getAdditionalData("Gens", row));
            if (gen > 0) {

		        Ledger ledger = Ledger.readLedger(this, oid, true, null);
		        if (ledger != null) {
                    OEViewItems view_items = new OEViewItems(ledger, gen);
			        EclipseMainWindow.showDialog(this, view_items,true);
                }
            }
		}
	}



    /**
     * Returns UNDEFINED until createInputFields has run. An empty type ID counts as NEW_ITEMS, and
     * an ID that does not parse is logged and also treated as NEW_ITEMS.
     */
    private int getType() {
        if (type_field == null) {
            return UNDEFINED;
        }
        int i = NEW_ITEMS;
        String typeId = type_field.getID();
        try {
            if (typeId.compareTo("") != 0) {
                i = Integer.parseInt(type_field.getID());
            } else {
                i = NEW_ITEMS;
            }
        } catch (Exception ex) {
            String message = "Failed to convert type field to an integer.";
            String addlData = "The type (which should be numeric) was \"" + typeId + "\"!";
            LOGGER.error(message, ex, addlData);
            i = NEW_ITEMS;
        }
        return i;
    }


    /**
     * Packs the filters into the positional array the search subroutines read. Positions 1 to 8
     * carry branches, type, end date, via, writer, inside salesperson, outside salesperson and
     * credit code. Positions 9 and 11 carry trouble days and the direct option, and 12 to 17 carry
     * the branch display text, customers, all ship-tos flag, original ship date flag and the two
     * temp files. Position 10 is never set; 9 is set only when trouble days are above zero, and 11
     * only once directs_opt has been assigned.
     */
    private EDynArray getPassedData() {
        EDynArray u = new EDynArray("");
        u.set(1, branch_field.getSelectedBranches());
        u.set(2, "" + getType());
        u.set(3, end_date_field.getID());
        u.set(4, via_field.getID());
        u.set(5, writer_field.getID());
        u.set(6, in_sls_field.getID());
        u.set(7, out_sls_field.getID());
        u.set(8, "" + getCreditType());
        if (days_in_trouble > 0) u.set(9, "" + days_in_trouble);
        if (directs_opt != null) u.set(11, directs_opt);
        u.set(12, branch_field.getDisplayString());
        u.set(13, customer_field.getID());
        u.set(14, all_ship_tos.isSelected());
        u.set(15, use_orig_ship_date);
        u.set(16, tempFile);
        u.set(17, tempFile2);
        return u;
    }



    /**
     * With no row selected it shows an error, moves focus to the table, selects the first cell and
     * returns null, which every caller treats as a reason to stop.
     */
    private String getSelectedOrder() {
        int row = table.getSelectedRow();
        if (row < 0) {
	        EclipseOptionPane.showErrorMessage("f6", this, "A row must be selected!");
            table.requestFocus();
            table.selectCellAt(0, 0);
            return null;
        }
        // Every type, CANCEL included, reads the order number from column 2.
        String order_id = table.getDisplayValueAt(row, 2);
        return order_id;
    }



    /**
     * vonly opens order entry read-only; false opens it for editing, as the double-click does.
     */
    private void viewEditOrder(boolean vonly) {
        String oid = getSelectedOrder();
        if (oid != null) {
            int gen = getGen(table.getSelectedRow());
            if (gen <= 0) {
                return;
            }
            OrderEntry oe = new OrderEntry("S", oid, vonly, gen);
            EclipseMainWindow.createWindow(this, oe);
        }
    }


    /**
     * Returns the generation that itemFound stored for the row; callers treat zero or less as no
     * valid generation.
     */
    private int getGen(int row) {
        return Tools.uniInt(table.getAdditionalData("Gens", row));
    }


    /**
     * A type change enables Direct Options with Include only for TROUBLE, clears and disables it
     * for every other type, and rebuilds the table and menus for the new type. A branch change
     * enables Update, which frameOpened had disabled.
     */
    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(type_field)) {
            if (getType() == TROUBLE) {
                directs_field.setEnabled(true);
                directs_field.setValue("Include");
            } else {
                directs_field.setEnabled(false);
                directs_field.setValue("");
            }
            updateScreenOnType(getType());
            writer_field.requestFocus();
        } else if (e.getSource().equals(branch_field)) {
            update_button.setEnabled(true);
        }
    }



    /**
     * Called once the search finishes, and deletes the temp files first. With rows, it enables the
     * menus, recolours TROUBLE rows from their Color data and applies a default sort only when the
     * table has no saved sort. The default sort for TROUBLE is Trouble Days (column 9) and then
     * column 0; other types sort by column 0 alone. With no rows the user is told so and the menus
     * stay disabled.
     */
    public void searchEnded(Object source) {
    	
    	deleteTempFiles();
    	
        if (table.getRowCount() > 0) {
            setMenusEnabled(true);
            TableSortDescriptor table_sort = new TableSortDescriptor();
            boolean default_sort = !table.hasSavedSort();
            if (getType() == TROUBLE) {
				EclipseTableModel model = (EclipseTableModel)table.getModel();
	            for (int i = 0; i < table.getRowCount(); i++) {
			        String color = table.getAdditionalData("Color",i).toString();
		            model.clearRowColor(i);
			        // An empty colour leaves the row with its cleared default; any other value is
			        // parsed as an int RGB value for java.awt.Color.
			        if (!color.equals(""))
				    table.setRowColor(i, new Color(Tools.uniInt(color)));
		        }
                if (default_sort) table_sort.addColumn(9, 1);
            }
            if (default_sort) {
                table_sort.addColumn(0, 0);
                table.setSort(table_sort);
            } else {
                table.setSavedTableSort();
            }
        } else {
            EclipseOptionPane.showMessageDialog("f7", this, "No Orders found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
            setMenusEnabled(false);
        }
    }

    /**
     * Adds one search result, ignoring empty ones. Positions 14, 15, 24 and 25 of the row give the
     * bill-to customer, ship-to customer, generation and colour. addRow appends, so the new row's
     * index is the row count minus one, which is where the additional data is stored for getGen
     * and the order commands.
     */
    public void itemFound(Object source, String id, String data) {
	    if (id.isEmpty())
		    return;

        EDynArray temp = new EDynArray(id);
        String bt_cn = temp.toString(1, 14);
        String st_cn = temp.toString(1, 15);
        String gen = temp.toString(1, 24);
        String color = temp.toString(1, 25);
        table.addRow(temp);
        int row = table.getRowCount();
        table.setAdditionalData("Gens", gen, row - 1);
        table.setAdditionalData("Customers", st_cn, row - 1);
        table.setAdditionalData("Bill-to Customers", bt_cn, row - 1);
        if (getType() == TROUBLE) {
	        table.setAdditionalData("Color", color, row - 1);
        }
    }



    /**
     * Rebuilds the table, menus and layout for a type on the event thread. createTable must run
     * before createMenus because the menus read the new view manager. fireMenuChangeEvent
     * announces the replaced menus, and the menus are disabled because the new table is empty.
     */
    private void updateScreenOnType(final int type) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            public void run() {
                    CustomerCallingQueue.this.createTable(type);
                    CustomerCallingQueue.this.createMenus(type);
		    CustomerCallingQueue.this.fireMenuChangeEvent();
                    CustomerCallingQueue.this.buildLayout();
                    CustomerCallingQueue.this.setMenusEnabled(false);
                    CustomerCallingQueue.this.invalidate();
                    CustomerCallingQueue.this.revalidate();
            }
        });
    }


    /**
     * Maps the Credits group to 1 for Include, 2 for Exclude and 3 for Only; the code is sent as
     * argument 8 of the search.
     */
    private int getCreditType() {
        if (include_box.isSelected()) {
            return 1;
        } else if (exclude_box.isSelected()) {
            return 2;
        } else {
            return 3;
        }
    }


    /**
     * Built once by createInputFields; buildLayout treats null as a sign that it still has to
     * build the panel.
     */
    private JPanel input_field_panel = null;
    private EclipseStatusBar status_bar;
    private SearchItemDialog search_dialog;
    /**
     * Trouble days and the original-ship-date flag come from the trouble-days prompt or the preset
     * parameters, and later refreshes reuse them.
     */
    private int days_in_trouble = 0;
	private boolean use_orig_ship_date = false;
    /**
     * Null until the prompt or initParam sets it; getPassedData skips argument 11 while it is
     * null.
     */
    private String directs_opt;
    private ECheckBoxMenuItem automatic_update;
    private WidgetParameters param;
    
    /**
     * Temp file names for the running search; empty means no file is held.
     */
    private String tempFile = "";
    private String tempFile2 = "";
    
    /**
     * Per-user Auto Update choice. When it is on, successful dialogs and ORDER_VIEWED messages
     * rerun the search.
     */
    private boolean auto_update;
    private static final String TYPES =
        "NEW ITEMS\u00fdTROUBLE\u00fdCANCEL\u00fdDIRECTS\u00fdLOT ITEMS\u00fdCREDIT";
    private static final String TYPE_IDS = "1\u00fd2\u00fd3\u00fd4\u00fd5\u00fd6";
    /**
     * Shared by all instances; messageReceived holds it while it updates.
     */
    public static final Object UPDATE_LOCK = new Object();
    private static final Logger LOGGER =
        Logger.getLogger(CustomerCallingQueue.class);

}
