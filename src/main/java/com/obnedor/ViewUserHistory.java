/*
 * A dialog pane that lists IDs from the user's history for one type (orders, customers, products,
 * trackers and so on) and hands back the one picked. The constructors fix the starting type.
 * frameOpened clears the result and calls startSearch, which picks the routines for the current
 * type, resets the table, columns and optional panels, and starts the search dialog. Each hit
 * comes back through itemFound with its ID kept as additional data under "IDS". The type selector,
 * the cancel filter and Narrow Selection all rerun startSearch, and selectID stores the chosen
 * row's ID in return_value before closing the window.
 */
package com.obnedor;

import com.obnedor.calltracking.CallTrackingCriteriaDialog;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Listens to its own buttons, popup items, table clicks, the search dialog's results and both
 * input fields; every listener ends in startSearch, selectID, viewItem or closeWindow.
 */
public class ViewUserHistory extends ContentPane implements ActionListener, MouseListener, SearchListener,
        InputChangeListener {

    /**
     * Chains to the one-type constructor, which folds DIRECTS and CARTONS into SALES_ORDERS, and
     * only then records filterType.
     */
    public ViewUserHistory(int type, int filterType) {
        this(type);
        this.filterType = filterType;
    }

    /**
     * No zone requirement and no ledger, so a products search never takes the ledger branch in
     * startSearch.
     */
    public ViewUserHistory(int type) {
        this(type, false, null);
    }

    public ViewUserHistory(int type, boolean zone_required, Ledger ledger) {

        // Directs and cartons are sales order lists with an extra flag set
        if (type == DIRECTS) {
            type = SALES_ORDERS;
            directsOnly = true;
        } else if (type == CARTONS) {
            type = SALES_ORDERS;
            cartonID = true;
        }

        // original_type is never changed after this and decides which other types the user may
        // switch to; history_type follows the selector.
        original_type = type;

        history_type = type;
        // Null makes setColumns build columns on the first search.
        old_type = null;
        this.zone_required = zone_required;
        this.ledger = ledger;
    }

    public String getTitle() {
        return "User Quick Access List";
    }

    public String getReturnValue() {
        return return_value;
    }

    public void frameOpened(EclipseFrameEvent evt) {
        // Reset so a window closed without a pick returns an empty string.
        return_value = "";
        startSearch();
    }

    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        String old_id = evt.getOldID();

        if (src.equals(select_field)) {
            // valid_selections is indexed by the type constants (Products sits at 8, the value of
            // PRODUCTS), so the position found for the chosen name is used directly as the new
            // history type; only a positive position is acted on.
            int pos = Tools.locate(evt.getNewID(), valid_selections, 1, 1);

            if (pos > 0) {
                boolean allow_new_list = false;
                int previous_type = history_type;
                // Wahoo! We got a good selection!
                history_type = pos;
                // The message names the starting type; non-carton sales orders and purchase orders
                // get wording that also covers their partner list.
                String name = valid_selections.toString(1, original_type);

                if (original_type == SALES_ORDERS && !cartonID) {
                    name = "Sales Orders or Customers";
                } else if (original_type == PURCHASE_ORDERS) {
                    name = "Purchase Orders or Vendors";
                }

                // switchable_ids holds type numbers as text, so the new type is turned into a
                // string before the lookup.
                boolean switch_ok = Tools.locate("" + history_type, switchable_ids, 1, 0) > 0;

                // A switch is allowed to a type listed in switchable_ids, or to the partner type:
                // CUSTOMERS from non-carton sales orders, VENDORS from purchase orders.
                if ((
                        (original_type == SALES_ORDERS && history_type == CUSTOMERS && !cartonID) ||
                                (original_type == PURCHASE_ORDERS && history_type == VENDORS) ||
                                switch_ok
                )) {
                    allow_new_list = true;
                }

                // Each non-empty switchable entry is a type number whose name is appended after a
                // comma; with purchase orders as the start and 8 in switchable_ids, the text reads
                // "from the Purchase Orders or Vendors,Products list!".
                String alternate_list = "";
                for (int i = 1; i <= switchable_ids.dcount(1); i++) {
                    if (!switchable_ids.toString(1, i).equals("")) {
                        alternate_list += "," + valid_selections.get(1, Tools.uniInt(switchable_ids.get(1, i)));
                    }
                }

                // Going back to the starting type always passes, because original_type then equals
                // history_type.
                if ((original_type != history_type) && !allow_new_list) {
                    String message = "You must select an ID from the " + name + alternate_list + " list!";
                    EclipseOptionPane.showErrorMessage("", this, message);
                    // Restores the previous type and selection text so the selector and the shown
                    // list agree again.
                    history_type = previous_type;
                    select_field.setValue(old_id);
                    return;
                } else // We should start a search!
                {
                    startSearch();
                }
            }
        } else if (src.equals(cancel_field)) //do search
        {
            // The Include/Exclude choice is read by startSearch, so changing it just reruns the
            // search.
            startSearch();
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Commands come from the OK and Cancel buttons, the popup items (Select ID sends "OK") and
        // the Narrow Selection button.
        String cmd = e.getActionCommand();

        if (cmd.equals("Cancel")) {
            closeWindow();
        } else if (cmd.equals("OK")) {
            selectID();
        } else if (cmd.equals("View Item")) {
            viewItem();
        } else if (cmd.equals("Narrow Selection")) {
            String result = EclipseWindowController.showDialog(this, criteria_dialog, true);
            // Only a result of exactly "Ok" reruns the search, which for trackers sends the
            // dialog's values as search data.
            if (result.equals("Ok")) {
                startSearch();
            }
        }
    }

    public void itemFound(Object source, String id, String data) {
        // The row count is read before addRow, so it is the index of the new row when its ID is
        // stored under "IDS".
        int row = table.getRowCount();

        table.addRow(new EDynArray(Tools.raise(data)));
        table.setAdditionalData("IDS", id, row);
    }

    public void searchEnded(Object source) {
        // Focus goes to the first cell when anything was found, otherwise back to the selector so
        // another type can be picked.
        if (table.getRowCount() > 0) {
            table.selectCellAt(0, 0);
            table.requestFocus();
        } else {
            select_field.requestFocus();
        }

        // The Enter and F12 bindings are put in place again after every search.
        installEnterF12Action();
    }

    public void mouseClicked(MouseEvent e) {
        // A click count above one picks the selected row, just as OK does.
        if (e.getClickCount() > 1) {
            selectID();
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    protected void selectID() {
        int row = table.getSelectedRow();
        // With no selected row nothing happens and the window stays open; otherwise the stored ID,
        // not the visible text, becomes the return value.
        if (row < 0) {
            return;
        }
        return_value = table.getAdditionalData("IDS", row).toString();
        closeWindow();
    }

    protected void viewItem() {
        String id = table.getAdditionalData("IDS", table.getSelectedRow()).toString();

        // Prefix the ID so the view screen knows which kind of item it is
        switch (history_type) {
            case TRACKERS:
                id = "EL#" + id;
                break;
            case CUSTOMERS:
                id = "CN#" + id;
                break;
            case VENDORS:
                id = "VN#" + id;
                break;
            // Products get a bare caret prefix; types with no case here, such as orders, cash
            // receipts, payables, work orders and manifests, are passed without a prefix.
            case PRODUCTS:
                id = "^" + id;
                break;
            case PDW:
                id = "PDW#" + id;
                break;
            case LOCATIONS:
                id = "LOC#" + id;
                break;
        }

        Tools.viewEditString(this, id, true, false, true);
    }

    protected void startSearch() {
        // Builds the five strings SearchItemDialog.startSearch takes: a fixed select routine with
        // the type number as its data, an optional search routine with its data, and a conversion
        // routine chosen by type.
        String select_subr, select_data, search_subr, search_data, id_conv;

        // Setup...
        select_subr = "USER.VIEW.HISTORY.SELECT";
        select_data = "" + history_type;
        search_subr = "";
        search_data = "";

        // A type with no conversion routine returns before the table is touched, so the previous
        // list stays on screen.
        switch (history_type) {
            case SALES_ORDERS:
            case PURCHASE_ORDERS:
                id_conv = "LED.SELECT.CONV";
                break;

            case TRANSFER_ORDERS:
                id_conv = "XFER.SELECT.CONV";
                break;

            case CASH_RECEIPTS:
                id_conv = "SEL.CONV.CASH.RECEIPT";
                break;

            case TRACKERS:
                id_conv = "USER.VIEW.HIST.CONV.TK";
                break;

            case CUSTOMERS:
            case VENDORS:
                id_conv = "SEL.CONV.CUS.LONG";
                break;

            case PRODUCTS:
                id_conv = "SEL.CONV.PRD.ID";
                break;

            case PDW:
                id_conv = "SEL.CONV.PDW";
                break;

            case LOCATIONS:
                id_conv = "LOC.CONV";
                break;

            case PAYABLES:
                id_conv = "SEL.CONV.PAYABLE";
                break;

            case WIP:
                id_conv = "USER.VIEW.HIST.WIP.CONV";
                break;

            case MANIFESTS:
                id_conv = "SEL.CONV.MANIFEST";
                break;

            default:
                return;
        }

        // Determine which search routine we need to use...
        boolean excludeCanceled = cancel_field.getID().equals("Exclude");

        // Types below CASH_RECEIPTS (sales, purchase and transfer orders) use the filtering search
        // when cancelled orders are excluded or only directs are wanted; purchase orders with
        // Exclude send 2, "1", "0" in slots 1.1 to 1.3.
        if (
                (history_type < CASH_RECEIPTS) &&
                        (excludeCanceled || directsOnly)
        ) {
            search_subr = "USER.VIEW.HISTORY.SEARCH";
            EDynArray passerData = new EDynArray();

            passerData.set(1, 1, history_type);
            passerData.set(1, 2, excludeCanceled ? "1" : "0");
            passerData.set(1, 3, directsOnly ? "1" : "0");

            search_data = passerData.toString();
        }

        // Trackers ignore the cancel filter and search on the criteria dialog's values, passed
        // through Tools.lower.
        if (history_type == TRACKERS) {
            search_subr = "CALL.TRACKING.SEARCH.IDS";
            search_data = Tools.lower(criteria_dialog.getValues());
        }

        // The routine changes but search_data is left as set above, which is empty for customers
        // because type 6 fails the order test.
        if (history_type == CUSTOMERS && filterType == 3) {
            search_subr = "CUS.VIEW.HISTORY.SEARCH";
        }

        // Clear the table and set it up for the current history type.
        table.setData(new EDynArray(), true, "IDS", "");
        // Columns are rebuilt only when the type changes, while setAdditional adds or removes the
        // cancel panel and Narrow button on every search.
        setColumns();
        setAdditional();

        // Runs only when a Ledger was given and overrides any routine chosen above for products.
        if (history_type == PRODUCTS && ledger != null) {
            search_subr = "PRD.VIEW.HISTORY.SEARCH";

            // Note passerData will be two deep...
            // Position 1 is filterType...
            // Position 2 is ledger.
            EDynArray passerData = new EDynArray();
            // This local string hides the int field of the same name; it holds PRD.ZONE when
            // zone_required is set and stays empty otherwise.
            String filterType = "";

            if (zone_required) {
                filterType = "PRD.ZONE";
            }

            passerData.set(1, filterType);
            passerData.set(2, 1, ledger.getID());
            passerData.set(2, 2, ledger.getGen());

            search_data = passerData.toString();
        }
        // The dialog reports each hit through itemFound and finishes with searchEnded.
        search_dialog.startSearch(select_subr, select_data, search_subr, search_data, id_conv);
    }

    protected void setAdditional() {
        // The cancel filter applies only to the order types below CASH_RECEIPTS, and the Narrow
        // button only to trackers; both panels are laid out again so the added or removed
        // component shows.
        if (history_type < CASH_RECEIPTS) {
            north_panel.add(cancel_panel, BorderLayout.CENTER);
        } else {
            north_panel.remove(cancel_panel);
        }

        if (history_type == TRACKERS) {
            south_panel.add(narrow_selection_button);
        } else {
            south_panel.remove(narrow_selection_button);
        }

        north_panel.doLayout();
        south_panel.doLayout();
    }

    protected void setColumns() {
        // old_type holds the type whose columns are showing, so repeated searches of the same type
        // keep the existing columns; a type with no case gets an empty column set.
        if ((old_type == null) || (old_type.intValue() != history_type)) {
            old_type = new Integer(history_type);

            EclipseTableColumn[] columns;
            switch (history_type) {
                case SALES_ORDERS:
                case PURCHASE_ORDERS:
                    columns = new EclipseTableColumn[]{
                            TableColumnFactory.createReadOnlyColumn("Order", false, 20),
                            TableColumnFactory.createReadOnlyColumn("Br", false, 6),
                            TableColumnFactory.createReadOnlyColumn("Ship Dt", false, 12),
                            TableColumnFactory.createReadOnlyColumn("PO", false, 20),
                            TableColumnFactory.createReadOnlyColumn("Ship-To", false, 38)
                    };
                    break;

                case TRANSFER_ORDERS:
                    columns = new EclipseTableColumn[]{
                            TableColumnFactory.createReadOnlyColumn("Order", false, 20),
                            TableColumnFactory.createReadOnlyColumn("Ship Br", false, 8),
                            TableColumnFactory.createReadOnlyColumn("Recv Br", false, 8),
                            TableColumnFactory.createReadOnlyColumn("Ship Dt", false, 12),
                            TableColumnFactory.createReadOnlyColumn("Recv Dt", false, 12)
                    };
                    break;

                case CASH_RECEIPTS:
                    columns = new EclipseTableColumn[]{
                            TableColumnFactory.createReadOnlyColumn("Order", false, 20),
                            TableColumnFactory.createReadOnlyColumn("Check #", false, 12),
                            TableColumnFactory.createReadOnlyColumn("G/L Date", false, 12),
                            TableColumnFactory.createNumberColumn("Amount", 2, 2, false, 12),
                            TableColumnFactory.createReadOnlyColumn("Ship-To", false, 38)
                    };
                    break;

                case TRACKERS:
                    columns = new EclipseTableColumn[]{
                            TableColumnFactory.createReadOnlyColumn("ID", false, 20),
                            TableColumnFactory.createReadOnlyColumn("Status", false, 12),
                            TableColumnFactory.createReadOnlyColumn("Description", false, 40),
                            TableColumnFactory.createReadOnlyColumn("Entity", false, 38)
                    };
                    break;

                case CUSTOMERS:
                case VENDORS:
                    columns = new EclipseTableColumn[]{
                            TableColumnFactory.createReadOnlyColumn("ID", false, 20),
                            TableColumnFactory.createReadOnlyColumn("Name", false, 38),
                            TableColumnFactory.createReadOnlyColumn("Address", false, 38),
                            TableColumnFactory.createReadOnlyColumn("City", false, 15),
                            TableColumnFactory.createReadOnlyColumn("St", false, 15),
                            TableColumnFactory.createReadOnlyColumn("Zip", false, 15)
                    };
                    break;

                case PRODUCTS:
                    columns = new EclipseTableColumn[]{
                            TableColumnFactory.createReadOnlyColumn("ID", false, 20),
                            TableColumnFactory.createReadOnlyColumn("Description", false, 50),
                            TableColumnFactory.createReadOnlyColumn("Keywords", false, 38)
                    };
                    break;

                case WIP:
                    columns = new EclipseTableColumn[]{
                            TableColumnFactory.createReadOnlyColumn("Type", false, 20),
                            TableColumnFactory.createReadOnlyColumn("Description", false, 50),
                            TableColumnFactory.createReadOnlyColumn("ID", false, 20)
                    };
                    break;

                case PDW:
                    columns = new EclipseTableColumn[]{
                            TableColumnFactory.createReadOnlyColumn("ID", false, 10),
                            TableColumnFactory.createReadOnlyColumn("Description", false, 50)
                    };
                    break;

                case LOCATIONS:
                    columns = new EclipseTableColumn[]{
                            TableColumnFactory.createReadOnlyColumn("Location", false, 20)
                    };
                    break;

                case PAYABLES:
                    columns = new EclipseTableColumn[]{
                            TableColumnFactory.createReadOnlyColumn("ID", false, 15),
                            TableColumnFactory.createReadOnlyColumn("Invoice Date", false, 15),
                            TableColumnFactory.createReadOnlyColumn("Invoice #", false, 20),
                            TableColumnFactory.createReadOnlyColumn("Vendor", false, 50)
                    };
                    break;

                case MANIFESTS:
                    columns = new EclipseTableColumn[]{
                            TableColumnFactory.createReadOnlyColumn("Type", false, 10),
                            TableColumnFactory.createReadOnlyColumn("ID", false, 10),
                            TableColumnFactory.createReadOnlyColumn("Manifest Desc", false, 50)
                    };
                    break;

                default:
                    columns = new EclipseTableColumn[0];
            }

            table.setColumns(columns);
        }
    }

    public void initContent() {
        // Must run before frameOpened: it builds the table, fields and search dialog that
        // startSearch and the listeners use, then places them.
        createContent();
        buildLayout();
    }

    protected void buildLayout() {
        south_panel = createButtonPanel();
        north_panel = new JPanel(new BorderLayout());
        // north_panel starts with only the selector at WEST; setAdditional later puts the cancel
        // panel at CENTER.
        north_panel.add(createSelectPanel(), BorderLayout.WEST);

        JPanel center_panel = new JPanel(new BorderLayout());
        center_panel.add(table.getScrollContainer());
        // The table's line-info component is drawn into the border at the bottom right.
        center_panel.setBorder(new LabelBorder(center_panel, table.getLineInfoComponent(), LabelBorder.BOTTOM_RIGHT));

        setLayout(new BorderLayout());
        add(north_panel, BorderLayout.NORTH);
        add(center_panel, BorderLayout.CENTER);
        add(south_panel, BorderLayout.SOUTH);
    }

    public int getSelectionType() {
        // Turns the selector's current name back into its type number through its position in
        // valid_selections.
        return Tools.locate(select_field.getID(), valid_selections, 1, 0);
    }

    protected void createContent() {
        // Build the selection field...
        EDynArray temp = new EDynArray();

        // The gaps in valid_selections (positions 9 to 14 and 19) are empty and skipped, so the
        // selector offers only real type names.
        for (int i = 1; i <= valid_selections.dcount(1); i++) {
            if (!valid_selections.toString(1, i).equals("")) {
                temp.set(1, -1, valid_selections.toString(1, i));
            }
        }

        // As with the cancel field below, the allowed names follow a "D:" prefix in the Validation
        // string.
        select_field = new InputField("select_inp", new Validation("D:" + temp, ""), -1, false);
        select_field.setPreferredWidth(15);
        select_field.addInputChangeListener(this);
        // Shows the starting type's name; this works because positions in valid_selections equal
        // the type numbers.
        select_field.setValue(valid_selections.toString(1, history_type));

        // Narrow button works only with tracking
        narrow_selection_button = new EButton("selection_btn", "Narrow Selection");
        narrow_selection_button.setMnemonic('N');
        narrow_selection_button.setActionCommand("Narrow Selection");
        narrow_selection_button.addActionListener(this);

        criteria_dialog = new CallTrackingCriteriaDialog();

        // A placeholder column that setColumns replaces on the first search, because old_type
        // starts null.
        EclipseTableColumn[] columns = {
                TableColumnFactory.createReadOnlyColumn("Description", false, 100)
        };

        JMenuItem items[] = new JMenuItem[2];
        items[0] = new JMenuItem("Select ID");
        // Select ID is bold and sends the same "OK" command as the button, so both go through
        // selectID.
        items[0].setFont(items[0].getFont().deriveFont(Font.BOLD));
        items[0].setActionCommand("OK");
        items[0].addActionListener(this);

        items[1] = new JMenuItem("View Item");
        items[1].setActionCommand("View Item");
        items[1].addActionListener(this);

        table = new EclipseTable(columns, false, true, false);

        // The table's own Enter handling is switched off; Enter is bound on this pane in
        // installEnterF12Action to pick the selected row.
        table.disableEnterKey();

        table.setVisibleRowCount(10);

        table.addMouseListener(this);
        table.setPopupMenuItems(items);
        table.setGraphEnabled(false);
        table.setHelpID("historyTable");

        search_dialog = new SearchItemDialog(this, "User History", "Search History Database...", 10);
        search_dialog.addSearchListener(this);
        search_dialog.enableUDBackloading(table);

        // The canceled panel.  Default is exclude canceled
        cancel_panel = new InputPanel();
        // Starting on Exclude means the first search of an order type goes through
        // USER.VIEW.HISTORY.SEARCH.
        cancel_field = new InputField("cancel_inp", new Validation("D:,Include,Exclude", ""), -1, false);
        cancel_field.addInputChangeListener(this);
        cancel_field.setValue("Exclude");

        cancel_panel.add("Canceled Orders", 'R', cancel_field);

    }

    private void installEnterF12Action() {
        // Binds on this pane for any focused descendant: Enter picks the selected row if there is
        // one, and F12 closes the window; the Enter action checks table for null because the
        // binding belongs to the pane, not the table.
        InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        AbstractAction action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                if (table == null) return;
                int row = table.getSelectedRow();
                if (row >= 0) {
                    selectID();
                }
            }
        };

        AbstractAction f12action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        };

        ActionMap amap = getActionMap();
        amap.put("EnterAction", action);
        amap.put("F12", f12action);

        // Enter is registered by its newline character, F12 by its key name.
        im.put(KeyStroke.getKeyStroke('\n'), "EnterAction");
        im.put(KeyStroke.getKeyStroke("F12"), "F12");
    }


    protected JPanel createSelectPanel() {
        InputPanel panel = new InputPanel();
        panel.add("Select", 'S', select_field);

        return panel;
    }


    protected JPanel createButtonPanel() {
        EButton ok = new EButton("", "OK");
        EButton cancel = new EButton("", "Cancel");

        ok.addActionListener(this);
        // Each button carries its own command so actionPerformed can tell them apart.
        ok.setActionCommand("OK");
        ok.setMnemonic('O');
        cancel.addActionListener(this);
        cancel.setActionCommand("Cancel");
        cancel.setMnemonic('C');

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(ok);
        panel.add(cancel);

        return panel;
    }

    public void setSwitchableIDs(EDynArray array) {
        // Takes an edyn array of switchable ID history types.  A DIRECTS entry is turned into sales orders and the directs flag set.
        for (int tx = 1; tx <= array.dcount(1); tx++) {
            int type = Integer.parseInt(array.get(1, tx).toString());
            if (type == DIRECTS) {
                // DIRECTS is linked to sales orders 100% of the time!
                array.set(1, tx, SALES_ORDERS);
                directsOnly = true;
                break;
            }
        }
        switchable_ids.setValue(array);
    }

    // Module variables
    protected Ledger ledger;
    protected EclipseTable table;
    protected InputField select_field;
    protected JPanel north_panel;
    protected JPanel south_panel;
    protected InputPanel cancel_panel;
    protected InputField cancel_field;
    protected JButton narrow_selection_button;
    /**
     * Empty after frameOpened and set only by selectID.
     */
    protected String return_value;
    protected int history_type;
    protected int original_type;
    protected Integer old_type;
    protected EDynArray found_ids = null;
    protected EDynArray id_list = null;
    protected SearchItemDialog search_dialog = null;
    protected CallTrackingCriteriaDialog criteria_dialog = null;
    /**
     * Type numbers, as text, that the user may switch to besides the starting type.
     */
    protected EDynArray switchable_ids = new EDynArray();
    protected boolean directsOnly = false;
    protected boolean cartonID = false;
    protected boolean zone_required = false;

    // This one is static for everyone's sake...
    protected static final EDynArray valid_selections = new EDynArray();

    static {
        // Each name sits at the position equal to its type constant, which is how a selector
        // position becomes a history type; DIRECTS (19) and CARTONS (21) have no entry because the
        // constructors fold them into SALES_ORDERS.
        valid_selections.set(1, 1, "Sales Orders");
        valid_selections.set(1, 2, "Purchase Orders");
        valid_selections.set(1, 3, "Transfer Orders");
        valid_selections.set(1, 4, "Cash Receipts");
        valid_selections.set(1, 5, "Trackers");
        valid_selections.set(1, 6, "Customers");
        valid_selections.set(1, 7, "Vendors");
        valid_selections.set(1, 8, "Products");
        valid_selections.set(1, 15, "Work Orders");
        valid_selections.set(1, 16, "PDW Data");
        valid_selections.set(1, 17, "Locations");
        valid_selections.set(1, 18, "Payables");
        valid_selections.set(1, 20, "Manifests");
    }

    /**
     * Set only by the two-argument constructor.
     */
    protected int filterType;
    // Various history types
    public static final int SALES_ORDERS = 1;
    public static final int PURCHASE_ORDERS = 2;
    public static final int TRANSFER_ORDERS = 3;
    public static final int CASH_RECEIPTS = 4;
    public static final int TRACKERS = 5;
    public static final int CUSTOMERS = 6;
    public static final int VENDORS = 7;
    public static final int PRODUCTS = 8;
    public static final int WIP = 15;
    public static final int PDW = 16;
    public static final int LOCATIONS = 17;
    public static final int PAYABLES = 18;
    public static final int DIRECTS = 19;
    public static final int MANIFESTS = 20;
    public static final int CARTONS = 21;
}
