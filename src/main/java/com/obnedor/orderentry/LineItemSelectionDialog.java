package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;

/**
 * Purpose  : Displays all line items for the requested ledger so that the user may select various ones based on criteria.
 * An LineItemSelectionDialog has helper methods to return the selected items
 */



public class LineItemSelectionDialog extends ContentPane implements ActionListener {

	private Ledger ledger;
	private JMenu[] menus;
	private String exit_option;
	private EclipseTable table;
	private EDynArray line_items;
	private EDynArray line_ids;
	private EDynArray id_list;
	private EDynArray selected_ldids;
	private EDynArray products;
	private EDynArray quantities;
	private EDynArray comments;
	private EDynArray comment_types;
	private EDynArray prices;
	private EDynArray cogs;
	private EDynArray comms;
	private EDynArray kits;
	private EDynArray select_criteria;
	private EDynArray filter_data;
	private boolean get_detail_line_data;
	private boolean allowQtyPriceEdit;

	public LineItemSelectionDialog(Ledger led) {
		// A null initial selection starts with an empty id list.
		this(led, null);
	}

	public LineItemSelectionDialog(Ledger led, String initial_selection) {
		this(led, initial_selection, false, false);
	}

	public LineItemSelectionDialog(
		Ledger led,
		String initial_selection,
		boolean get_detail_line_data) {
		this(led, initial_selection, get_detail_line_data, false);
	}

	/**
	 Creates line item selection dialog with the indicated ledger and initial selection.<p>
	 @param led ledger to to display line items for
	 @param initial_selection line items indicated by id that have already been selected
	 @param get_detail_line_data if set to true when the user selects okay, this dialog will retrieve additional OE data for each id in the select set
	 @param allowQtyPriceEdit if set to true it allows the the user to edit order quantity and price in the pick list
	 */
	public LineItemSelectionDialog(
		Ledger led,
		String initial_selection,
		boolean get_detail_line_data,
		boolean allowQtyPriceEdit) {
		this(
			led,
			initial_selection,
			null,
			get_detail_line_data,
			allowQtyPriceEdit);
	}

	/**
	 Creates line item selection dialog with the indicated ledger and initial selection.  Will filter out all line
	 items that are not on the filter_data list.  The filter_data must all be in expanded format.<p>
	 Will filter lines based on EDynArray of ids, where this must be sent in expanded value mark format,
	 i.e. all value marks must be deTilded.
	 @param led ledger - to to display line items for
	 @param initial_selection line items indicated by id that have already been selected
	 @param filter_data	line items to display line items for - must be in expanded value mark format
	 @param get_detail_line_data if set to true when the user selects okay, this dialog will retrieve additional OE data for each id in the select set
	 @param allowQtyPriceEdit if set to true it allows the the user to edit order quantity and price in the pick list
	 */
	public LineItemSelectionDialog(
		Ledger led,
		String initial_selection,
		EDynArray filter_data,
		boolean get_detail_line_data,
		boolean allowQtyPriceEdit) {
		this(led, initial_selection, filter_data, get_detail_line_data, allowQtyPriceEdit, null);
	}

	/**
	 Creates line item selection dialog with the indicated ledger and initial selection.  Will filter out all line
	 items that are not on the filter_data list.  The filter_data must all be in expanded format.<p>
	 <b>NOTE</b>: the initial_selection strings must be expanded value marked. 
	 @param led ledger - to to display line items for
	 @param initial_selection line items indicated by id that have already been selected
	 @param filter_data	line items to display line items for - must be in expanded value mark format
	 @param get_detail_line_data if set to true when the user selects okay, this dialog will retrieve additional OE data for each id in the select set
	 @param allowQtyPriceEdit if set to true it allows the the user to edit order quantity and price in the pick list
	 @param initial_selection_ldids string containing the ldids that have already been selected. This string must be in expanded form
	 */
	public LineItemSelectionDialog(
		Ledger led,
		String initial_selection,
		EDynArray filter_data,
		boolean get_detail_line_data,
		boolean allowQtyPriceEdit,
		String initial_selection_ldids) {
		this(led, initial_selection, filter_data, get_detail_line_data, allowQtyPriceEdit, initial_selection_ldids, false);
	}

	/**
	 Creates line item selection dialog with the indicated ledger and initial selection.  Will filter out all line
	 items that are not on the filter_data list.  The filter_data must all be in expanded format.<p>
	 <b>NOTE</b>: the initial_selection strings must be expanded value marked. 
	 @param led ledger - to to display line items for
	 @param initial_selection line items indicated by id that have already been selected
	 @param filter_data	line items to display line items for - must be in expanded value mark format
	 @param get_detail_line_data if set to true when the user selects okay, this dialog will retrieve additional OE data for each id in the select set
	 @param allowQtyPriceEdit if set to true it allows the the user to edit order quantity and price in the pick list
	 @param initial_selection_ldids string containing the ldids that have already been selected. This string must be in expanded form
	 @param fromPVRQueue needed for proper creation of pick list from P/O's in the PVRQueue
	 */
	public LineItemSelectionDialog(
		Ledger led,
		String initial_selection,
		EDynArray filter_data,
		boolean get_detail_line_data,
		boolean allowQtyPriceEdit,
		String initial_selection_ldids,
		boolean fromPVRQueue) {
		//keep the window open unless it has been validated
		setNoWindowCloseIfUnvalidated(true);

		// Without a selection string the id list is empty, so no rows start checked by id.
		if (initial_selection != null) {
			id_list = new EDynArray(initial_selection);
		} else {
			id_list = new EDynArray();
		}
        // When null, selected_ldids stays null and is passed to the subroutine as null.
        if(initial_selection_ldids != null) {
            selected_ldids = new EDynArray(initial_selection_ldids);
        }
        
		//set the filtered data
		this.filter_data = filter_data;

		ledger = led;
		this.get_detail_line_data = get_detail_line_data;
		exit_option = CANCEL_OPTION;
		
		this.allowQtyPriceEdit = allowQtyPriceEdit;
		
		this.fromPVRQueue =fromPVRQueue;
	}

	/**
	 * The result arrays are rebuilt on every init, so a reopened pane never returns a previous
	 * run's selection.
	 */
	public void initContent() {
		//initialize the selection criteria
		select_criteria = new EDynArray("");

		//initialize the arrays that will be returned
		line_items = new EDynArray();
		line_ids = new EDynArray();
		products = new EDynArray();
		quantities = new EDynArray();
		comments = new EDynArray();
		comment_types = new EDynArray();
		prices = new EDynArray();
		cogs = new EDynArray();
		comms = new EDynArray();
		kits = new EDynArray();

		setTitle("Line Item Selection - " + ledger.getID());

		//set the skin layout
		setLayout(new BorderLayout());

		//create teh table on the center
		table = new EclipseTable(createTableColumns(), false, true);
		table.setDeleteOk(true);
		add(table.getScrollContainer(), BorderLayout.CENTER);

		createMenus();
	}

	/**
	 * Columns 0 to 4 always exist; QTY_COL is 3, and the price, comm and cost indexes only refer
	 * to extra columns added below.
	 */
	private EclipseTableColumn[] createTableColumns() {
		EclipseTableColumn[] columns =
			{
				TableColumnFactory.createCheckBoxColumn("Selected"),
				TableColumnFactory.createNumberColumn("Line #", 0, 0, false, 8),
				TableColumnFactory.createNumberColumn("Item Sequence Number", 0, 0, false, 8),
				TableColumnFactory.createNumberColumn("Quantity", 0, 0, allowQtyPriceEdit, 8),
				TableColumnFactory.createReadOnlyColumn("Product Description", true, 45, 20, 90)};

		//Allow updating the numbers on the table.
		if (allowQtyPriceEdit) {
			EclipseTableColumn[] extraColumns = new EclipseTableColumn[0];
			// For sales ledgers with a direct gen, the extra columns start at index 5 with Unit
			// Price, matching PRICE_COL.
			if (ledger.getDirectGen() > 0 && ledger.getID().startsWith("S")) {
				if (!fromPVRQueue) {
					EclipseTableColumn[] extraColumnsDirects =
						{
							TableColumnFactory.createNumberColumn("Unit Price", 2, 9, false, 8),
							TableColumnFactory.createNumberColumn("P/O Cost", 3, 9, true, 8),
							TableColumnFactory.createReadOnlyColumn("UM", false, 8)};
					extraColumns = extraColumnsDirects;
				} else {
					EclipseTableColumn[] extraColumnsDirects =
						{
							TableColumnFactory.createNumberColumn("Unit Price", 2, 9, false, 8),
							TableColumnFactory.createNumberColumn("Comm Cost", 3, 9, true, 8),
							TableColumnFactory.createNumberColumn("P/O Cost", 3, 9, true, 8),
							TableColumnFactory.createReadOnlyColumn("UM", false, 8)};
					extraColumns = extraColumnsDirects;
					// Comm Cost takes index 6 here, so the cost column shifts to 7; otherwise
					// COGS_COL stays 6.
					COGS_COL = 7;
				}

			} else if (ledger.getID().startsWith("P")) {
				EclipseTableColumn[] extraColumnsPO =
					{
						TableColumnFactory.createNumberColumn("Unit Cost", 3, 9, true, 8),
						TableColumnFactory.createReadOnlyColumn("UM", false, 8)};
				extraColumns = extraColumnsPO;
			}
			// Ledgers matching neither branch add nothing, leaving only the five base columns.
			if (extraColumns.length > 0) {
				//copy the table columns
				EclipseTableColumn[] finalColumns = new EclipseTableColumn[columns.length + extraColumns.length];
				System.arraycopy(columns, 0, finalColumns, 0, columns.length);
				System.arraycopy(extraColumns, 0, finalColumns, columns.length, extraColumns.length);
				columns = finalColumns;
			}

		}

		return columns;
	}

	private void createMenus() {
		// Menus are built after the table, and getExternalMenus returns this array.
		menus = new EMenu[2];

		//create the file menu
		menus[0] = new EMenu("File", 'F');
		((EMenu) menus[0]).addItem("Select All", KeyEvent.VK_A, 'A', this);

		//only show the filter menu item if the filter contains data
		if (filter_data != null)
			showAllItemsBox =
				((EMenu) menus[0]).addCheckBoxItem(
					"Show All Items In Gen",
					"Show All Items In Gen",
					KeyEvent.VK_G,
					'G',
					this,
					false,
					false);

		menus[0].addSeparator();
		((EMenu) menus[0]).addItem("Exit", 'x', 0, this);

		//create the selection menu
		menus[1] = new EMenu("Selection", 'S');
		((EMenu) menus[1]).addItem("Select Criteria", KeyEvent.VK_L, 'L', this);
		((EMenu) menus[1]).addItem("Clear Selection", KeyEvent.VK_C, 0, this);
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		return menus;
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		retrieveInformation();
	}

	/**
	 * Called before closing; returning false keeps the window open, since the constructor sets
	 * setNoWindowCloseIfUnvalidated.
	 */
	public boolean windowCloseAllowed() {
		boolean next_okay = true;
		int ans;

		//return if there are no items
		if (table.getRowCount() <= 0)
			return true;

		//display a save dialog to the user
		ans = EclipseOptionPane.showSaveDialog("save_items", this);
		// 6 is taken as yes and 1 as no; any other answer keeps the window open.
		if (ans == EclipseOptionPane.YES_OPTION) {
			exit_option = OK_OPTION;
		} else if (ans == EclipseOptionPane.NO_OPTION) {
			exit_option = CANCEL_OPTION;
		} else {
			//cancel the process
			next_okay = false;
		}

		//only retrieve the information if the user clicked on yes
		if (exit_option.equals(CANCEL_OPTION) || !next_okay)
			return next_okay;

		//check if at least one item is selected
		int row_count = table.getRowCount();
		int checkSelectedItems = 0;
		for (int table_row = 0; table_row < row_count; table_row++) {
			String val = table.getIDValueAt(table_row, SELECTED_COL);
			if (Tools.uniBoolean(val)) {
				checkSelectedItems += 1;
			}
		}
		// Blocks a yes with nothing checked so callers never get an empty OK result.
		if (checkSelectedItems == 0) {
			EclipseOptionPane.showErrorMessage(
				"noItemsSelected",
				getDialogParent(),
				"At least one item needs to be selected to continue");
			return false;
		}

		//reset the line items
		line_items.setValue("");

		//loop and set the column values
		for (int table_row = 0; table_row < row_count; table_row++) {
			String val = table.getIDValueAt(table_row, SELECTED_COL);
			if (Tools.uniBoolean(val)) {
				// Row numbers are 1-based, so table row 0 is stored as "1".
				line_items.set(1, -1, "" + (table_row + 1));
				line_ids.set(1, -1, table.getAdditionalData(LDID_LIST_KEY, table_row));
			}
		}

		//get the detailed information for the selected items
		if (row_count > 0 && get_detail_line_data) {
			int gen = ledger.getGen();
			EDynArray kit_temp = new EDynArray();
			int line_item_count = line_ids.dcount(1);
			for (int ldn = 1; ldn <= line_item_count; ldn++) {
				String ldid = line_ids.toString(1, ldn);
				LedgerDetail ledger_det = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);

				double stk_qs = 0;
				double ns_qs = 0;

				// A failure reading or summing either quantity counts it as 0 instead of stopping
				// the loop.
				try {
					stk_qs = Tools.sum(ledger_det.getField(LedgerDetail.QTY_SHIPPED, gen));
				} catch (Exception e) {
				}
				try {
					ns_qs = Tools.sum(ledger_det.getField(LedgerDetail.QTY_NONSTK, gen));
				} catch (Exception e) {
				}

				int qsign = ledger.getQSign();
				// Shipped stock and non-stock quantities are added, then the ledger sign applied;
				// stock 3 plus non-stock 2 with sign -1 gives -5.0.
				double qty_shp = (stk_qs + ns_qs) * qsign;

				products.set(1, ldn, ledger_det.getField(LedgerDetail.PRODUCT_ID));
				quantities.set(1, ldn, "" + qty_shp);
				comments.set(1, ldn, new EDynArray(ledger_det.getField(LedgerDetail.COMMENT)).lowerString(1));
				comment_types.set(1, ldn, new EDynArray(ledger_det.getField(LedgerDetail.FLAG)).lowerString(1));
				prices.set(1, ldn, ledger_det.getField(LedgerDetail.PRICE));
				cogs.set(1, ldn, ledger_det.getField(LedgerDetail.COGS));

				//read the kit sequences				
				String kit_check = ledger_det.getField(LedgerDetail.KIT_PN);
				// Kit data is stored only for lines with a kit part number; other lines leave that
				// position of kits empty.
				if (!kit_check.equals("")) {
					//get the kit qtys
					kit_temp = new EDynArray(ledger_det.getField(LedgerDetail.KIT_QTY));
					kits.set(1, ldn, 1, kit_temp.lowerString(2));
					//get the kit pn 
					kit_temp = new EDynArray(ledger_det.getField(LedgerDetail.KIT_PN));
					kits.set(1, ldn, 2, kit_temp.lowerString(2));
					//get the component
					kit_temp = new EDynArray(ledger_det.getField(LedgerDetail.KIT_COMP));
					kits.set(1, ldn, 3, kit_temp.lowerString(2));
					//get the kit opts
					kit_temp = new EDynArray(ledger_det.getField(LedgerDetail.KIT_OPTS));
					kits.set(1, ldn, 4, kit_temp.lowerString(2));
					//get the spoage
					kit_temp = new EDynArray(ledger_det.getField(LedgerDetail.SPOILAGE));
					kits.set(1, ldn, 5, kit_temp.lowerString(2));
				}
			}
		}

		return next_okay;
	}

	/**
	 * Returns the 1-based table row numbers of the selected items.
	 * Each entry lines up with the LDID from getSelectedLineIDs() at the same position.
	 */
	public EDynArray getSelectedItems() {
		// Each getter returns a new array built from the field, so callers work on their own
		// array.
		return new EDynArray(line_items);
	}

	/**
	 Returns an EDynArray list of the line ids (LDIDs) of the selected rows.
	 @see EclipseTable
	 */
	public EDynArray getSelectedLineIDs() {
		return new EDynArray(line_ids);
	}

	public EDynArray getSelectedProducts() {
		return new EDynArray(products);
	}

	public EDynArray getSelectedQuantities() {
		return new EDynArray(quantities);
	}

	public EDynArray getSelectedComments() {
		return new EDynArray(comments);
	}

	public EDynArray getSelectedCommentTypes() {
		return new EDynArray(comment_types);
	}

	public EDynArray getSelectedPrices() {
		return new EDynArray(prices);
	}

	public EDynArray getSelectedCOGS() {
		return new EDynArray(cogs);
	}

	public EDynArray getSelectedComm() {
		return new EDynArray(comms);
	}

	public EDynArray getSelectedKits() {
		return new EDynArray(kits);
	}
	
	/**
	 * This method retrieves the prices value from the unit price column
	 * for the selected rows.
	 * This is used for when the user is editing the values
	 * @return Returns the prices from the table.
	 */
	public EDynArray getTablePrices() {
		int row_count = table.getRowCount();
		EDynArray prices = new EDynArray();
		for (int table_row = 0; table_row < row_count; table_row++) {
			String val = table.getIDValueAt(table_row, SELECTED_COL);
			if (Tools.uniBoolean(val)) {

				//get the table col value
				String rowPrice = table.getIDValueAt(table_row, PRICE_COL);
				prices.append(1, rowPrice);
			}
		}
		return prices;
	}

	public EDynArray getTableCosts() {
		int row_count = table.getRowCount();
		EDynArray prices = new EDynArray();
		for (int table_row = 0; table_row < row_count; table_row++) {
			String val = table.getIDValueAt(table_row, SELECTED_COL);
			if (Tools.uniBoolean(val)) {

				// COGS_COL is 6 or 7 depending on the columns built in createTableColumns.
				String rowPrice = table.getIDValueAt(table_row, COGS_COL);
				prices.append(1, rowPrice);
			}
		}
		return prices;
	}

	public EDynArray getTableComm() {
		int row_count = table.getRowCount();
		EDynArray prices = new EDynArray();
		// Comm values exist only for PVR queue sales ledgers; otherwise an empty array is
		// returned.
		if (fromPVRQueue) {
			if (ledger.getID().startsWith("S")) {
				for (int table_row = 0; table_row < row_count; table_row++) {
					String val = table.getIDValueAt(table_row, SELECTED_COL);
					if (Tools.uniBoolean(val)) {

						String rowPrice = table.getIDValueAt(table_row, COMM_COL);
						prices.append(1, rowPrice);
					}
				}
			}
		}
		return prices;
	}

	public EDynArray getTableQtys() {
		int row_count = table.getRowCount();
		EDynArray qtys = new EDynArray();
		for (int table_row = 0; table_row < row_count; table_row++) {
			String val = table.getIDValueAt(table_row, SELECTED_COL);
			if (Tools.uniBoolean(val)) {

				String rowQty = table.getIDValueAt(table_row, QTY_COL);
				qtys.append(1, rowQty);
			}
		}
		return qtys;
	}

	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Select All")) {
			int row_ct = table.getRowCount();
			for (int sel_row = 0; sel_row < row_ct; sel_row++) {
				// Changing checks does not reload, and the criteria are cleared so they no longer
				// describe the selection.
				table.setValueAtAbsolute("1", sel_row, SELECTED_COL, false);
			}
			select_criteria.setValue("");
		} else if (cmd.equals("Clear Selection")) {
			int row_ct = table.getRowCount();
			for (int sel_row = 0; sel_row < row_ct; sel_row++) {
				table.setValueAtAbsolute("", sel_row, SELECTED_COL, false);
			}
			select_criteria.setValue("");
		} else if (cmd.equals("Select Criteria")) {
			LineItemSelectionCriteria li = new LineItemSelectionCriteria(ledger, select_criteria);
			EclipseWindowController.showDialog(this, li, true);

			// Reloads only on OK; select_criteria was already changed in place by the criteria
			// pane.
			if (li.getReturnValue().equals(LineItemSelectionCriteria.OK_OPTION)) {
				retrieveInformation();
			}
		}else if(cmd.equalsIgnoreCase("Show All Items In Gen")){
			// Checked means show every item in the gen, so the filter list is not sent.
			if(showAllItemsBox.isSelected())
				filterItems = false;
			else
				filterItems = true;
			retrieveInformation();
		}
	}

	public String getReturnValue() {
		return exit_option;
	}

	private void retrieveInformation() {
		OESubroutine subr;

		try {
			//clear the id list if this is load based on criteria
			if (!select_criteria.equals(""))
				id_list.setValue("");

			subr = new OESubroutine(ledger.getID(), "VERF.OE.LINE.ITEM.INIT", 16);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, ledger.getGen() + "");
			subr.setArg(2, ledger.getQSign() + "");
			subr.setArg(9, id_list);
			subr.setArg(10, select_criteria);
			subr.setArg(12, "1");
			subr.setArg(14, selected_ldids);
			subr.setArg(15, fromPVRQueue? "1" : "");
			// With no filter, argument 13 is left unset.
			if(filterItems)
				subr.setArg(13, filter_data);

			subr.call();

			//get the data from the subroutine
			EDynArray table_data = new EDynArray(subr.getArg(8));
			EDynArray ldid_data = new EDynArray(subr.getArg(11));

			// The LDID list goes in as extra table data, so windowCloseAllowed can read each row's
			// LDID under LDID_LIST_KEY.
			table.setData(table_data, false, LDID_LIST_KEY, ldid_data);
			if (table.getRowCount() > 0)
				table.setRowSelectionInterval(0, 0);
			table.requestFocus();
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine VERF.OE.LINE.ITEM.INIT.", e);
		}
	}
	
	/**
	 * These fields are initialised before the constructor body, so fromPVRQueue set there is in
	 * place before initContent builds the columns.
	 */
	private boolean filterItems = true;
	private boolean fromPVRQueue = false;
	private ECheckBoxMenuItem showAllItemsBox;
	private static final String LDID_LIST_KEY = "ldid_list";
	private static final int SELECTED_COL = 0;
	private static final int QTY_COL = 3;
	private static final int PRICE_COL = 5;
	private static final int COMM_COL = 6;
	/**
	 * Not final, because createTableColumns moves the cost column to 7 when a Comm Cost column is
	 * present.
	 */
	private int COGS_COL = 6;
	public static final String CANCEL_OPTION = "0";
	public static final String OK_OPTION = "1";
	
	private static final Logger LOGGER = Logger.getLogger(LineItemSelectionDialog.class);

}
