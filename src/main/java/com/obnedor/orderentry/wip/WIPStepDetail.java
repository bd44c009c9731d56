/*
 * Shows the line items of one work-order step (the generation held in gen) in an editable table,
 * and sends each edit to host subroutines. displayData and refreshLines copy the step's WipData
 * fields into an EDynArray model for the table. A cell edit goes through inputValueChanged and
 * doTableInputChanged to doUpdateQuantity, doUpdateProduct or doUpdateCost. Each of those ends in
 * doUpdateLineItems, which loops over JAVA.WIP.UPD.LINES and then reloads through refreshWIPData,
 * or runs auto-reconcile when a mode is set. Menu and popup commands reach actionPerformed by
 * their label text, and verifyEditability decides which cells may be edited. installFields must
 * run before displayData, because the table is built there, and getWipViewMenus must run before
 * the auto-reconcile radio items are used.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PromptsManager;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderFieldKey;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.OrderEntryProductValidation;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.NotesMaintenance;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.orderentry.LineItemComments;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OEAssignLot;
import com.obnedor.orderentry.OECellNumberRenderer;
import com.obnedor.orderentry.OENonstockEntry;
import com.obnedor.orderentry.OEScheduleItem;
import com.obnedor.orderentry.OESerialNumberSearch;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OEVars;
import com.obnedor.orderentry.ProductSelection;
import com.obnedor.orderentry.wip.dao.SelectedItem;
import com.obnedor.orderentry.wip.dao.WipData;
import com.obnedor.orderentry.wip.dao.WipItem;
import com.obnedor.queues.WarehouseInProcessQueue;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseProductEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Serves as the table's input-change listener and editability verifier, as the action listener for
 * every menu item it builds, and as the listener for the table's row selection.
 */
public class WIPStepDetail extends WIPView implements TableInputChangeListener,EditabilityVerifier,
													  ActionListener, ListSelectionListener {
	/**
	 * Set only when the parent pane is a WorkOrderEntry, and null otherwise. Most methods use it
	 * without a check, so this panel needs a WorkOrderEntry parent.
	 */
	private WorkOrderEntry workOrderEntry;
	private EclipseTable itemTable;  
	private EclipseTableColumn cols[];
	/**
	 * Table model rebuilt on each refreshLines. Rows are 1-based, attribute col+1 holds a column,
	 * value 1 is the ID, value 2 the display text and value 3 (unit cost only) the additional
	 * data.
	 */
	private EDynArray tableData; 
	/**
	 * Line detail ID for each table row, keyed by 1-based row. It is passed as a whole to
	 * OEScheduleItem.
	 */
	private EDynArray ldids;
	/**
	 * These radio items are created in getWipViewMenus, so they are null until the menus are
	 * built. setAutoRecType, setARChangeAllowed and verifyEditability rely on them.
	 */
	private ERadioButtonMenuItem arOff;
	private ERadioButtonMenuItem arStep;
	private ERadioButtonMenuItem arGroup;
	private ButtonGroup autoRecMode;
	/**
	 * One instance is shared by the product column's validator and its editor. refreshLines gives
	 * it the current ledger gen, and checkPDW reads its PDW tab indicator and record IDs.
	 */
	private OrderEntryProductValidation product_validation;
	
	public WIPStepDetail(ContentPane parent, FieldMap map, WIPManager manager) {
		super(parent, map, manager) ;
		if (parent instanceof WorkOrderEntry) {
			workOrderEntry = (WorkOrderEntry)parent;
		}
	}
	
	/**
	 * The field list is ignored. The table and its menus are built from fixed column definitions
	 * instead.
	 */
	@Override
	public void installFields(List<FieldMeta> list) {
		initContent();	
			
	}
	/**
	 * Builds the columns, the five views, the table and its key binding and popup menu, and reads
	 * the in-process quantity control setting.
	 */
	private void initContent(){
		
		product_validation = new OrderEntryProductValidation(null);
		EDynArray cmeth = Tools.readControlRecord("WIP.INPROC.QTY"); 
		// cmeth_opt defaults to "O". When the WIP.INPROC.QTY control record has content, it is
		// replaced by the first character of that record's attribute 1, and doReconcileNow later
		// passes it to WIP.AUTO.REC.
		cmeth_opt = "O";
		if (cmeth != null && !cmeth.toString().equals("")) {
			// Only the first character is kept, so a stored value "Xyz" yields "X".
			cmeth_opt = cmeth.get(1).toString().substring(0,1);
		}
		// Column objects are stored at the COL_ constant indices, and the views below refer to
		// them by those same indices.
		cols = new EclipseTableColumn[COLUMN_COUNT] ;
		cols[COL_QUANTITY_OUT] = TableColumnFactory.createInputTableColumn("Quantity Out", null, 10,
				 true, true, true, 10);
		cols[COL_QUANTITY_IN] = TableColumnFactory.createInputTableColumn("Quantity In", null,  10,
				 true, true, true, 10);		
		cols[COL_PROC_QTY] = TableColumnFactory.createReadOnlyColumn("Process Quantity", false, 10);
		cols[COL_PRODUCT] = TableColumnFactory.createInputTableColumn("Product Description", product_validation, 
				35,  true, true, true, 35);
		cols[COL_PRODUCT].setCellEditor(new EclipseProductEditor(product_validation,35,true)) ;
		cols[COL_UNIT_COST] = TableColumnFactory.createNumberColumn("Unit Cost", 3, 0, true, true, true, false, 10);
		cols[COL_UNIT_COST].setCellRenderer(new OECellNumberRenderer(3,0,true, true));
		cols[COL_EXT_COST] = TableColumnFactory.createNumberColumn("Extension",  2, 
				0, false, true, true, false, 10);
		cols[COL_LOCATION] = TableColumnFactory.createReadOnlyColumn("Location", false,  10);
		cols[COL_LOT] = TableColumnFactory.createReadOnlyColumn("Lot", false,  10);
		cols[COL_EXT_WEIGHT] = TableColumnFactory.createNumberColumn("Extended Weight", 2, 
				0, false,  true, true, false, 10);
		cols[COL_AVAILABLE] = TableColumnFactory.createDateColumn("Available", false);
		cols[COL_AVAIL_QTY] = TableColumnFactory.createReadOnlyColumn("Available Quantity",  false, 15);
		cols[COL_PRODUCT_ID] = TableColumnFactory.createReadOnlyColumn("Product ID",  false, 15);
		// The two quantity columns and the product column are flagged as required.
		cols[COL_QUANTITY_OUT].setIsUDRequired(true);
		cols[COL_QUANTITY_IN].setIsUDRequired(true);
		cols[COL_PRODUCT].setIsUDRequired(true);
   
		
		// Each view lists the column indices it shows, in order. COL_PRODUCT_ID is in none of
		// them, so the product ID column is never displayed.
		TableView[] views = new TableView[5];
		views[0] = new TableView("Extended Cost", 
			new int[] {COL_QUANTITY_OUT, COL_QUANTITY_IN, COL_PRODUCT, COL_UNIT_COST, COL_EXT_COST});
		views[1] = new TableView("Process Quantity",
			new int[] {COL_QUANTITY_OUT, COL_QUANTITY_IN, COL_PROC_QTY, COL_PRODUCT, COL_UNIT_COST, COL_EXT_COST});
		views[2] = new TableView("Available Information",
			new int[] {COL_QUANTITY_OUT, COL_QUANTITY_IN, COL_PRODUCT, COL_UNIT_COST, COL_EXT_COST, 
				COL_AVAILABLE, COL_AVAIL_QTY});
		views[3] = new TableView("Detail Lot",
			new int[] {COL_QUANTITY_OUT, COL_QUANTITY_IN, COL_PRODUCT, COL_UNIT_COST, 
				COL_LOCATION, COL_LOT});
		views[4] = new TableView("Weight",
			new int[] {COL_QUANTITY_OUT, COL_QUANTITY_IN, COL_PRODUCT, COL_UNIT_COST, COL_EXT_COST, COL_EXT_WEIGHT});
		DefaultViewManager viewManager = new DefaultViewManager(cols, views, workOrderEntry);
		itemTable = new EclipseTable(viewManager, true, false, false, false);
		itemTable.addTableInputChangeListener(this);
		itemTable.setEditabilityVerifier(this);
		// Enter moves between cells the way Tab does. After an insert or a delete, the cursor goes
		// back to the first column.
		itemTable.setEnterToTabMap();
		itemTable.setMoveToFirstColumnOnInsertDelete(true);
		itemTable.getSelectionModel().addListSelectionListener(this);
		itemTable.setHelpID("itemTable");
		// Alt+Delete runs deleteLineItem on the selected row, the same as the "Delete Line Item"
		// popup item.
		EAction eAction = new EAction(workOrderEntry){
			public void runAction(ActionEvent e) {
			 	deleteLineItem();
			}
		};
		installAction(itemTable, "Delete Line Item" , KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.ALT_MASK), eAction);

		setTableMenus();
		
		setLayout(new BorderLayout());
		add(itemTable.getScrollContainer(), BorderLayout.CENTER);
	}
	
	/**
	 * The binding uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the key also fires while focus is
	 * inside a child of the component, such as an open cell editor.
	 */
	private void installAction(JComponent comp, String command, KeyStroke key_stroke, Action a) {
		comp.getActionMap().put(command, a);
		comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key_stroke, command);
	}

	/**
	 * Builds the three menu-bar menus. Each item's label also serves as the command string that
	 * actionPerformed matches. The auto-reconcile radio items are created here and put in one
	 * ButtonGroup, so at most one of them is selected.
	 */
	@Override
	public Component[] getWipViewMenus() {
		EMenu[] menu = new EMenu[3];
		menu[0] = new EMenu("Search & Select", 'R', workOrderEntry);
		menu[0].addItem("Find Product", KeyEvent.VK_F, KeyEvent.VK_F, this,false, true);
		menu[0].addItem("Find Serial #", KeyEvent.VK_S, 0, this,false, true);
		menu[0].addItem("Go to line #", KeyEvent.VK_G, KeyEvent.VK_G, this, false, true);
		menu[0].addSeparator();
		menu[0].addItem("Select All", KeyEvent.VK_A, KeyEvent.VK_A, this);

		menu[1] = new EMenu("Step Detail", 'D', workOrderEntry, this);
		menu[1].addItem("Schedule", KeyEvent.VK_S, KeyEvent.VK_S, this, false, true);
		menu[1].addItem("NonStock (add/edit)", KeyEvent.VK_S, 0, this, false, true);
		menu[1].addSeparator();
		menu[1].addItem("Inventory History", KeyEvent.VK_H, 0, this, false, true);
		menu[1].addItem("Inventory Inquiry", KeyEvent.VK_I, 0, this, false, true);
		menu[1].addItem("Future Ledger", KeyEvent.VK_F, 0, this, false, true);
		menu[1].addItem("Split Quantities", KeyEvent.VK_Q, 0, this, false, true);
		menu[1].addItem("Comment", KeyEvent.VK_C, KeyEvent.VK_T, this, false, true);
		menu[1].addSeparator();
		menu[1].addItem("Product Maintenance", KeyEvent.VK_P, 0, this, false, true);
		menu[1].addItem("Product Notes Maintenance", KeyEvent.VK_N, 0, this, false, true);
		menu[1].addItem("Product Location Maintenance", KeyEvent.VK_L, 0, this, false, true);
		menu[1].addSeparator();
		menu[1].addItem("Inprocess Queue", KeyEvent.VK_Q, 0, this, false, true);

		menu[2] = new EMenu("Auto Reconcile", 'O', workOrderEntry, this);
		arOff = new ERadioButtonMenuItem("Off", KeyEvent.VK_O);
		arOff.addActionListener(this);
		arOff.setActionCommand(AUTO_REC_OFF);
		arOff.setParentPane(workOrderEntry);
		arStep = new ERadioButtonMenuItem("by Step", KeyEvent.VK_S);
		arStep.setParentPane(workOrderEntry);
		arStep.addActionListener(this);
		arStep.setActionCommand(AUTO_REC_STEP);
		arGroup = new ERadioButtonMenuItem("by In/Out Grouping",KeyEvent.VK_G);
		arGroup.addActionListener(this);
		arGroup.setActionCommand(AUTO_REC_GROUP);
		arGroup.setParentPane(workOrderEntry);
		autoRecMode = new ButtonGroup();
		autoRecMode.add(arOff);
		autoRecMode.add(arStep);
		autoRecMode.add(arGroup);
		// The radio items are registered with the parent pane's ID-only and view-only component
		// lists.
		workOrderEntry.addIDOnlyComponent(arOff);
		workOrderEntry.addIDOnlyComponent(arStep);
		workOrderEntry.addIDOnlyComponent(arGroup);
		workOrderEntry.addViewOnlyComponent(arOff);
		workOrderEntry.addViewOnlyComponent(arStep);
		workOrderEntry.addViewOnlyComponent(arGroup);
		// Ledger field 108 holds the saved auto-reconcile mode. setAutoRecType selects the
		// matching radio item and stores the mode in auto_rec_type. If no ledger is loaded yet,
		// auto_rec_type keeps its previous value.
		if (wipData != null && wipData.getLedger() != null) {
			String auto_rec_type = wipData.getLedger().getField(OrderFieldKey.getFieldKey(108, false));
			setAutoRecType(auto_rec_type);
		}
        menu[2].add(arOff);
        menu[2].add(arStep);
        menu[2].add(arGroup);
 		menu[2].addSeparator();
 		menu[2].addItem("Reconcile Now", KeyEvent.VK_R, KeyEvent.VK_R, this, true, true);
		
		return menu;
	}
		
	/**
	 * Sets up the table's right-click menu with nine entries. The two submenus and the seven plain
	 * items all route to actionPerformed, so their labels must match the commands handled there.
	 */
	public void setTableMenus() {
		JMenuItem[] items = new JMenuItem[9];
		items[0] = createTableInquiryMenu();
		items[1] = createTableProductMenu();
		items[2] = createMenuItem("Schedule");
		items[3] = createMenuItem("Find Serial #");
		items[4] = createMenuItem("Find Product");
		items[5] = createMenuItem("Delete Line Item");
		items[6] = createMenuItem("NonStock (add/edit)");
		items[7] = createMenuItem("Split Quantities");
		items[8] = createMenuItem("Comment");

		// One flag per popup item, and all of them are false.
		boolean[] multi = new boolean[items.length];
		for (int j = 0; j < multi.length; j++) {
			multi[j] = false;
		}
		itemTable.setPopupMenuItems(items, multi);
	}

	/**
	 * No action command is set, so the item's label text serves as the command, which is standard
	 * JMenuItem behaviour.
	 */
	private EMenuItem createMenuItem(String text) {
		EMenuItem result = new EMenuItem(text);
		result.setParentPane(workOrderEntry);
		result.addActionListener(this);
		return result;
	}
	private EMenu createTableInquiryMenu() {
		EMenu menu = new EMenu("Inquiries", (char)0, workOrderEntry, this);
		menu.addItem("Inventory Inquiry", 0, 0, this, false, false);
		menu.addItem("Inventory History", 0, 0, this, false, false);
		menu.addItem("Future Ledger", 0, 0, this, false, false);
		return menu;
	}
	
	private EMenu createTableProductMenu() {
		EMenu menu = new EMenu("Product", (char)0, workOrderEntry, this);
		menu.addItem("Product Maintenance", 0, 0, this, false, false);
		menu.addItem("Product Location Maintenance", 0, 0, this);
		menu.addItem("Product Notes Maintenance", 0, 0, this);
		return menu;
	}
	
	/**
	 * The keys must stay in the same order as the values from getTableAdditionalData, because
	 * setData pairs them by position.
	 */
	private Object[] getTableAdditionalKeys() {
		return new Object[] {ADDITIONAL_KEY, LDIDS_KEY, FLAGS_KEY};
	}
	
	/**
	 * Each value defaults to an empty string. Each one is replaced only when the ledger gen
	 * supplies it: line item additional data, the raised LDIDs, and line item flags.
	 */
	private Object[] getTableAdditionalData(LedgerGen ledger_gen) {
		Object[] addl = {"", "", ""};
		if (ledger_gen != null && ledger_gen.getLineItemAddl() != null) {
			addl[0] = ledger_gen.getLineItemAddl();
		}
		if (ledger_gen != null && ledger_gen.getLDIDs() != null) {
			addl[1] = Tools.raise(ledger_gen.getLDIDs());
		}
		if (ledger_gen != null && ledger_gen.getLineItemFlags() != null) {
			addl[2] = ledger_gen.getLineItemFlags();
		}
		return addl;
	}
	public void requestTableFocus() {
		itemTable.requestFocus();
	}
	
	/**
	 * Only data and gen are stored. The line argument is not used.
	 */
	@Override
	public void displayData(WipData data, int gen, int line) {
		this.wipData = data;
		this.gen = gen;
		refreshLines();
	}

	/**
	 * Like refreshLines(), but it first swaps in new data and then redraws the process, total and
	 * summary views through doUpdateTotals.
	 */
	public void refreshLines(WipData data) {
		this.wipData = data;
		refreshLines();
		doUpdateTotals();
	}
	
	/**
	 * Rebuilds the table model from wipData for the current gen and keeps the selection where it
	 * can. It also pushes view-only state to the panel and the content pane, and shows the
	 * paid/reconciled message.
	 */
	private void refreshLines() {
		// The selection is captured before setData replaces the rows, so it can be restored
		// afterwards.
		int selected_row = itemTable.getSelectedRow();

		if (wipData == null) {
			return;
		}
		if (wipData.getLedgerGen() != null) {
			// Order matters here. The forced view-only flag goes onto the ledger first, then the
			// gen is selected, and only then is the resulting view-only state read back from the
			// ledger gen and applied to the panes.
			wipData.getLedgerGen().getLedger().setViewOnly(wipData.getForcedViewOnly());
			wipData.getLedgerGen().setGen(workOrderEntry, gen);
			boolean view_only = wipData.getLedgerGen().isViewOnly();
			getContentPane().setViewOnly(view_only);
			setViewOnly(view_only);			
		}

		tableData = new EDynArray();
		ldids = new EDynArray();
		// j is 0-based, but WipData lines and EDynArray rows are 1-based, so row = j + 1.
		for (int j = 0; j < wipData.getLineCount(gen); j ++) {
			int row = j + 1;
			WipItem ldid = wipData.getLineField(fieldMap.MA_LDID, gen, row);
			WipItem[] col_data = new WipItem[12];
			col_data[COL_QUANTITY_OUT] = wipData.getLineField(fieldMap.MA_QTY_OUT_FIELD, gen, row);
			col_data[COL_QUANTITY_IN] = wipData.getLineField(fieldMap.MA_QTY_IN_FIELD, gen, row);
			col_data[COL_PROC_QTY] = wipData.getLineField(fieldMap.MA_PROC_QTY, gen, row);
			col_data[COL_PRODUCT] = wipData.getLineField(fieldMap.MA_PRODUCT_DESC_FIELD, gen, row);
			col_data[COL_UNIT_COST] = wipData.getLineField(fieldMap.MA_UNIT_COST_FIELD, gen, row);
			col_data[COL_EXT_COST] = wipData.getLineField(fieldMap.MA_EXTENSION_FIELD, gen, row);
			col_data[COL_LOCATION] = wipData.getLineField(fieldMap.MA_LOCATION_FIELD, gen, row);
			col_data[COL_LOT] = wipData.getLineField(fieldMap.MA_LOT_FIELD, gen, row);
			col_data[COL_EXT_WEIGHT] = wipData.getLineField(fieldMap.MA_EXTENDED_WT_FIELD, gen, row);
			col_data[COL_AVAILABLE] = wipData.getLineField(fieldMap.MA_AVAIL_FIELD, gen, row);
			col_data[COL_AVAIL_QTY] = wipData.getLineField(fieldMap.MA_AVAIL_QTY_FIELD, gen, row);
			col_data[COL_PRODUCT_ID] = wipData.getLineField(fieldMap.MA_PRODUCT_ID, gen, row);
			ldids.set(row, 1, ldid.getId()) ;			
			String one_id = "", one_disp = "", addl = "";
			// A column with no WipItem throws a NullPointerException, which is caught and stored
			// as empty ID, display and additional data. Null ID or display strings also become
			// empty.
			for (int col = 0; col < 12; col ++) {
				try {
					one_id = col_data[col].getId();
				} catch (NullPointerException e) {
					one_id = "";
				}
				try {
					one_disp = col_data[col].getDisplay();
				} catch (NullPointerException e) {
					one_disp = "";
				}
				try {
					addl = col_data[col].getAdditional();
				} catch (NullPointerException e) {
					 addl = "";
				}
				if (one_id == null) {
					one_id = "";
				}
				if (one_disp == null) {
					one_disp = "";
				}
				// Attributes are 1-based, so model column 3 (COL_PRODUCT) is written to attribute
				// 4.
				tableData.set(row, col + 1, 1, one_id);
				// Unit cost, extension and extended weight store only an ID and no display value.
				if (col != COL_UNIT_COST && col != COL_EXT_COST && col != COL_EXT_WEIGHT) {
					tableData.set(row, col + 1, 2, one_disp);
				}
				if (col == COL_UNIT_COST) {
					tableData.set(row, col + 1, 3, addl);
				}
			}
		}

		LedgerGen ledger_gen = wipData.getLedgerGen();
		Object[] keys = getTableAdditionalKeys();
		Object[] addl = getTableAdditionalData(ledger_gen);
		itemTable.setData(tableData, true, keys, addl);
		product_validation.setData(ledger_gen);

		// An out-of-range selection is clamped to the last row. For example, row 7 on a table that
		// now has 5 rows becomes row 4, and an empty table gives row 0.
		if (selected_row < 0 || selected_row > itemTable.getRowCount() - 1) {
			selected_row = itemTable.getRowCount() - 1;
			if (selected_row < 0) {
				selected_row = 0;
			}
		}
		int prev_selected_row = selected_row;
		int selected_col = itemTable.getSelectedColumn();
		if (selected_col < 0) {
			selected_col = 0;
		}
		int prev_selected_col = selected_col;
		// The cell is reselected only when the table already has focus, so a refresh does not take
		// focus from another component.
		if (itemTable.hasFocus()) {
			itemTable.selectCellAt(prev_selected_row, prev_selected_col);
		}

		// A non-empty PAID_OR_RECONCILED value for the gen is shown as a message, but only while
		// the panel is visible. isStepDetailViewOnly uses the same value to block edits.
		String paid_rec_message = wipData.getField(fieldMap.PAID_OR_RECONCILED,gen).getId();
		if ((!paid_rec_message.isEmpty())&&(isCurrentlyVisible())) {
			workOrderEntry.showMessage(paid_rec_message);
		}
	}
	
	/**
	 * Builds the action context from the given row, then shows the actions.
	 */
	private boolean displayActions(int row, EDynArray actions, EDynArray resps) {
		EDynArray addl_data = getActionAddlData(row);
		return displayActions(addl_data, actions, resps);
	}
	
	/**
	 * Removes actions that were already shown for the selected row, then hands the rest to
	 * OEActionManager together with the ledger. The result is true when the user aborts.
	 */
	private boolean displayActions(EDynArray addl_data, EDynArray actions, EDynArray resps) {
		Ledger ledger = wipData.getLedger();

		checkForDuplicateMessages(actions, resps);
		return OEActionManager.displayActions(workOrderEntry, ledger, addl_data, actions, resps, false);
	}
	
	/**
	 * For each action with a NO_REDISPLAY type, it looks up that type in the selected row's
	 * additional data. If it is already true, the action and its response are removed. Otherwise
	 * the type is marked for that row, so a later call with the same type removes it.
	 */
	private void checkForDuplicateMessages(EDynArray actions, EDynArray resps) {
		int count = actions.dcount();
		for (int i = 1; i < count + 1; i ++) {
			EDynArray action = actions.get(i);
			String no_redisp_type = new String("" +
					action.toString(ActionManager.NO_REDISPLAY));
			if (!no_redisp_type.equals("") &&
					itemTable.getAdditionalData(no_redisp_type, itemTable.getSelectedRow()) != null &&
					Boolean.valueOf(itemTable.getAdditionalData(no_redisp_type,
							itemTable.getSelectedRow()).toString())) {
				actions.remove(i);
				resps.remove(i);
				count --;
			} else if (!no_redisp_type.equals("")) {
				blockMessage(no_redisp_type, itemTable.getSelectedRow());
			}
		}
	}

	private void blockMessage(String message_type, int row) {
		setMessageBlock(message_type, row, true);
	}

	private void setMessageBlock(String message_type, int row, boolean viewed) {
		itemTable.setAdditionalData(message_type, Boolean.valueOf(viewed), row);
	}

	/**
	 * Returns the selected row's LDID as a string. It returns "" when no row is selected, and the
	 * text of an empty EDynArray when the row has no LDIDS data.
	 */
	public String getSelectedLineItemID() {
		int row = itemTable.getSelectedRow();
		if (row >= 0) {
			EDynArray e = itemTable.getAdditionalData(LDIDS_KEY, row);
			if (e == null) {
				e = new EDynArray();
			}
			return e.toString();
		}
		return "";
	}
	
	/**
	 * Dispatches a cell edit by column. Quantities use update type 2, product 3 and unit cost 4
	 * when they reach JAVA.WIP.UPD.LINES. Edits in other columns are reverted.
	 */
	private void doTableInputChanged(TableInputChangeEvent evt)  {
		int row = evt.getRow();
		int col = evt.getColumn();
		String new_id = evt.getNewID();
		String old_id = evt.getOldID();
		switch (col) {
		case COL_QUANTITY_IN:
		case COL_QUANTITY_OUT:
			if (new_id.equals(old_id)) {
				return;
			}
			// After Tools.trim, a zero quantity, optionally followed by letters, restores the old
			// value. "0" and "0EA" are reverted, while "10" goes on to doUpdateQuantity.
			String trimmed = Tools.trim(new_id, ' ', 4);
			if (trimmed.matches("0[A-Za-z]*")) {
				itemTable.setValueAtAbsolute(old_id, row, col, false);
				return;
			}
			doUpdateQuantity(row, 2, col);
			break;
		case COL_PRODUCT:
			if (!new_id.isEmpty() || old_id.isEmpty()) {
				doUpdateProduct(row, 3);
			} else {
				itemTable.setValueAtAbsolute(old_id + '\u00fc' + evt.getOldDisplayString(), evt.getRow(), evt.getColumn(), false);
			}
			break;
		case COL_UNIT_COST:
			doUpdateCost(row, 4);
			break;
		// The other columns are read-only here. If a value lands in one, the old ID is restored,
		// unless the old ID was empty.
		default:
			if (!old_id.isEmpty()) {
				itemTable.setValueAtAbsolute(old_id, row, col, false);
			}
			break;
		}
	}
	
	/**
	 * Does nothing on a row without a product. Otherwise it sends two attributes: the edited
	 * column index and that column's quantity ID.
	 */
	private void doUpdateQuantity(int row, int upd_type, int col) {
		String pn = itemTable.getIDValueAt(row, COL_PRODUCT);
		if (pn.equals("")) {
			return;
		}
		String qo_alpha = itemTable.getIDValueAt(row, col);
		EDynArray upd_data = new EDynArray();
        upd_data.set(1, col);
        upd_data.set(2, qo_alpha);
	    doUpdateLineItems(row, upd_type, upd_data.lower(1));
	}
	
	/**
	 * update is 0 when the PDW step was cancelled, and the row's quantities and product are then
	 * cleared. It is 1 for a normal product update. It is 2 for an entry starting with "/", which
	 * opens the keyword selection pad.
	 */
	private void doUpdateProduct(int row, int update_type) {
		int update = -1;
		String pn = itemTable.getIDValueAt(row, COL_PRODUCT); 
		EDynArray qo_alpha = getQOAlpha(row);
		EDynArray update_data = new EDynArray();
		
		if (!checkPDW(pn, row)) {
			update = 0;
		} else {
			// The ID is read again because checkPDW may have written a different product into the
			// cell.
			pn = itemTable.getIDValueAt(row, COL_PRODUCT);
			if (!newpn.equals("")) {
				pn = newpn; // product chosen in the PDW nonstock entry
				newpn = "";
			}
			if (!pn.startsWith("/")) {
				update = 1;
				// The update data is the quantity type and quantity from getQOAlpha, followed by
				// the product ID.
				update_data.set(1, qo_alpha.toString(1));
				update_data.set(2, qo_alpha.toString(2));
				update_data.set(3, pn);
				doUpdateLineItems(row, update_type, update_data.lower(1));
			} else {
				update = 2;
			}
		}
		switch (update) {
			case 0:
				itemTable.setValueAtAbsolute("", row, COL_QUANTITY_OUT, false);
				itemTable.setValueAtAbsolute("", row, COL_QUANTITY_IN, false);
				itemTable.setValueAtAbsolute("", row, COL_PRODUCT, false);
				itemTable.selectCellAt(row, COL_QUANTITY_OUT);
				break;
			case 2:
				doDisplayReorderPad(pn, row + "");
				break;
			default:
				break;
		}
	}
	
	/**
	 * An empty cost is sent as a single space, so the update data still holds one attribute.
	 */
	private void doUpdateCost(int row, int upd_type) {
		EDynArray upd_data = new EDynArray();
		String cost = itemTable.getIDValueAt(row, COL_UNIT_COST).toString();
		if (cost.isEmpty()) {
			cost = " ";
		}
	    upd_data.set(1, cost);
		doUpdateLineItems(row, upd_type, upd_data.lower(1));
	}

	/**
	 * Returns [type, quantity]. Type 0 means quantity out, and type 1 means quantity in, used when
	 * quantity out is empty. For example, out "" and in "5" gives [1, "5"].
	 */
	private EDynArray getQOAlpha(int row) {
		int type = 0;
		String qo = "";
		qo = itemTable.getDisplayValueAt(row, COL_QUANTITY_OUT);
		type = 0;
		if (qo.isEmpty()) {
			qo = itemTable.getDisplayValueAt(row, COL_QUANTITY_IN);
			type = 1;
		}
		EDynArray qo_alpha = new EDynArray();
		qo_alpha.append(1, type);
		qo_alpha.append(2, qo);
		return qo_alpha;
	}
	
	private void doDisplayReorderPad(String pn, String row) {
		displayReorderPadImpl(pn, row);
		
	}
	/**
	 * Lets the user pick products by keyword, or from the Ship-To or Bill-To list, and adds them
	 * to the row. It does nothing on a view-only ledger, and deletes the row when nothing is
	 * chosen.
	 */
	protected void displayReorderPadImpl(String new_value, String row)  {
		String defaultValue;
		EDynArray item_list;
		Ledger ledger = wipData.getLedger();
		if (ledger.isViewOnly()) {
			return;
		}
		EDynArray qo_alpha = getQOAlpha(Tools.uniInt(row));
		// When the OE.REORDER.PAD.DFLT control record is missing, the default is "Bill-To". Only
		// the exact value "Ship-To" switches the list used when no keyword is given.
		EDynArray controlRecordResult = Tools.
				readControlRecord("", "OE.REORDER.PAD.DFLT", true);
		if (controlRecordResult == null) {
			defaultValue = "Bill-To";	
		} else {
			defaultValue = controlRecordResult.toString();
		}
		int row_sel;
		if (new_value != null) {
			if (row != null) {
				// The quantity passed to the keyword search prefers quantity out, negated. "3"
				// becomes "-3", and a non-integer such as "2.5" becomes "". Quantity in is used as
				// it stands when quantity out is empty.
				String orderQty = itemTable.getIDValueAt(Integer.valueOf(row),COL_QUANTITY_OUT);
				if (orderQty.isEmpty()) {
					orderQty = itemTable.getIDValueAt(Integer.valueOf(row), COL_QUANTITY_IN);
				}
				else {
					int qo = 0;
					try {
						qo = Integer.parseInt(orderQty);
						orderQty = (qo * -1) + "";
					}
					catch (NumberFormatException nfe) {
						orderQty = "";
					}
				}
				item_list = ProductSelection.selectProductsFromKeyword(workOrderEntry,
						ledger, new_value, orderQty);
			} else {
				item_list = ProductSelection.selectProductsFromKeyword(workOrderEntry,
						ledger, new_value, "1");
			}
		}
		else {
 			if (defaultValue.equals("Ship-To")) {
				item_list = ProductSelection.selectProductsFromShipTo(workOrderEntry,
						ledger, "");
			} else {
				item_list = ProductSelection.selectProductsFromBillTo(workOrderEntry,
						ledger, "");
			}
		}
		row_sel = Tools.uniInt(row);
		// When nothing is picked, the row is deleted and the cursor goes back to quantity out on
		// the same row index.
		if (item_list == null || item_list.dcount(1) == 0) {
			itemTable.deleteRow(row_sel);
			itemTable.selectCellAt(row_sel, COL_QUANTITY_OUT);
		} else {
			EDynArray comments = item_list.get(3);
			comments.change('\u00fd', '\u00fe');
			EDynArray upd_data = new EDynArray();
			int item_count = item_list.dcount(1);
			// Each picked item becomes one attribute of the update data: the quantity type, then
			// the list's attribute 2 value, then its attribute 1 value for that item. Inserting at
			// position 1 reverses the order, so with two items the second one comes first.
			for (int item = 1; item <= item_count; item ++) {
				upd_data.insert(1, ""); // Make room
				upd_data.set(1, 1, qo_alpha.toString(1, 1));
				upd_data.set(1, 2, item_list.get(2, item));
				upd_data.set(1, 3, item_list.get(1, item));
			}
			doUpdateLineItems(row_sel, 3, upd_data);
		}
	}
	/**
	 * Runs JAVA.WIP.UPD.LINES until upd_pos, which starts as the number of update attributes, is
	 * no longer positive. Each pass shows the host's actions and sends the user's responses back
	 * on the next call. Afterwards it either saves and refreshes, or redraws the unchanged lines.
	 */
	private void doUpdateLineItems(int row, int upd_type, EDynArray upd_data) {
		LedgerGen ledger_gen = wipData.getLedgerGen();
		Ledger ledger = ledger_gen.getLedger();
		ledger_gen.setGen(workOrderEntry, gen);
	
		OEVars vars = getOEVars(row);

		String upd_loc = "";
		EDynArray addl_data = getActionAddlData(row);
		EDynArray li_data = new EDynArray();
		EDynArray ld_data = new EDynArray();
		EDynArray old_ld_data = new EDynArray(); 
		// The host uses 1-based line numbers, while table rows are 0-based.
		int line_num = row + 1;
		boolean abort = false;
		boolean msg_flag = false;
		EDynArray actions = new EDynArray();
		EDynArray resps = new EDynArray();
		EDynArray misc_data = new EDynArray();
		int upd_pos = upd_data.dcount();
		boolean end_part = false;
		boolean boqty = false;
		try {
			OESubroutine subr = new OESubroutine(ledger, "JAVA.WIP.UPD.LINES", 16, true);
			subr.setParentPane(workOrderEntry);
			do {
				// GEN is set from the ledger before every pass, so each call carries the ledger's
				// current gen.
				vars.set(OEVars.GEN, ledger.getGen());
				msg_flag = false;
				subr.setArg(0, vars);
				subr.setArg(1, upd_type);
	
				subr.setArg(2, upd_data);
				subr.setArg(3, upd_loc);
				subr.setArg(4, addl_data);
				subr.setArg(5, li_data);
				subr.setArg(6, ld_data);
				subr.setArg(7, old_ld_data);
				subr.setArg(8, line_num);
				subr.setArg(9, abort);
				subr.setArg(10, msg_flag);
				subr.setArg(11, actions);
				subr.setArg(12, resps);
				subr.setArg(13, misc_data);
				subr.setArg(14, upd_pos);
				subr.setArg(15, end_part);
				if (LOGGER.isDebugEnabled()) {
					StringBuffer sb = new StringBuffer("Calling JAVA.WIP.UPD.LINES passing ");
					sb.append("OE.VARS.DYM=").append(vars).append(",");
					sb.append("UPD.TYPE=").append(upd_type).append(",");
					sb.append("UPD.DATA=").append(upd_data).append(",");
					sb.append("UPD.LOC=").append(upd_loc).append(",");
					sb.append("ADDL.DATA=").append(addl_data).append(",");
					sb.append("LI.DATA=").append(li_data).append(",");
					sb.append("LD.DATA=").append(ld_data).append(",");
					sb.append("OLD.LD.DATA=").append(old_ld_data).append(",");
					sb.append("LINE.NUM=").append(row + 1).append(",");
					sb.append("ABORT=").append(abort).append(",");
					sb.append("MSG.FLAG=").append(msg_flag).append(",");
					sb.append("MSGS=").append(actions).append(",");
					sb.append("RESPS=").append(resps).append(",");
					sb.append("MISC.DATA=").append(misc_data).append(",");
					sb.append("UPD.POS=").append(upd_pos).append(",");
					sb.append("END.PART=").append(end_part);
					LOGGER.debug(sb.toString());
				}
				// All sixteen arguments are copied back after the call, because the host changes
				// them in place. setValue keeps the same EDynArray objects that are passed again
				// on the next pass.
				subr.call();
				vars.setValue(subr.getArg(0));
				upd_data.setValue(subr.getArg(2));
				upd_loc = subr.getArg(3);
				addl_data.setValue(subr.getArg(4));
				li_data.setValue(subr.getArg(5));
				ld_data.setValue(subr.getArg(6));
				old_ld_data.setValue(subr.getArg(7));
				line_num = Tools.uniInt(subr.getArg(8));
				abort = Tools.uniBoolean(subr.getArg(9));
				msg_flag = Tools.uniBoolean(subr.getArg(10));
				actions.setValue(subr.getArg(11));
				resps.setValue(subr.getArg(12));
				misc_data.setValue(subr.getArg(13));
				upd_pos = Tools.uniInt(subr.getArg(14));
				end_part = Tools.uniBoolean(subr.getArg(15));
				// misc_data attribute 3 is the gen that a split status change later applies to. A
				// true attribute 1 forces the ledger and the window into view-only.
				wipbogen = misc_data.toInt(3);
				if (misc_data.toBoolean(1)) {
					ledger.setViewOnly(true);
					workOrderEntry.setViewOnly(true);
				}
				
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Actions: " + actions.toString() +
							", Responses: " + resps.toString());
				}
				String test_prompt = "";
				// test_prompt is attribute 7 of the first action. An abort from the dialogs is
				// OR'd with the host's abort, so neither one is lost.
				if (!actions.equals("")) {
					test_prompt = actions.get(1, 7).toString();
					abort = displayActions(addl_data, actions, resps) || abort;
				}
				// For the split completion-date prompt, the WIP.SPLIT.QTY response is located. A
				// positive date sets boqty, which triggers the status change after the loop. A
				// zero or non-numeric date is cleared instead.
				if (test_prompt.equals("Enter New Completion Date For Remaining Quantity") &&
						!abort)	{
					int pos = Tools.locate("WIP.SPLIT.QTY", resps.get(1), 1, 0) ;
					if (pos > 0) {
						int newDate = Tools.uniInt(resps.get(2, pos));
						if (newDate  > 0) {
							boqty = true;
						} else {
							resps.set(2, pos,"") ;
						}
					}
				}
				
				// When a message came back and the user aborted, that item's messages and line
				// data are dropped and upd_pos is lowered by one. The loop then moves to the next
				// item, and abort is reset to false.
				if (msg_flag && abort) {
					abort = false;
					msg_flag = false;
					actions.setValue("");
					resps.setValue("");
					li_data.setValue("");
		            ld_data.setValue("");
		            old_ld_data.setValue("");
		            upd_pos --;
				}
			} while (upd_pos > 0);
			// Only the host's log MV is carried back to the ledger.
			setOEVars(vars);
			if (!abort) {
				wipData.setLedger(ledger_gen.getLedger());
				
				// misc_data attribute 2 equal to "1" opens lot assignment for the line whose LDID
				// is in attribute 1 of the action data.
				if (misc_data.get(2).equals("1")) {
					String ldid = addl_data.toString(1);
					OEAssignLot assignLot = new OEAssignLot(ledger, ldid, "-1");
					EclipseWindowController.showDialog(workOrderEntry, assignLot, true);
				}
				// Process costs are recalculated before the reload, so the refreshed data includes
				// them. doReconcileNow also reloads, so exactly one reload path runs.
				calcProcCosts();
				if (auto_rec_type.equals(AUTO_REC_OFF) || auto_rec_type.equals("")) {
					WipData newData = refreshWIPData(); 
					refreshLines(newData);
				} else {
					doReconcileNow();
				}
			} else	{
				// After an abort, the table is redrawn from the data already held, which drops the
				// user's edit, and the cursor goes back to quantity out.
				refreshLines();
				itemTable.selectCellAt(row, COL_QUANTITY_OUT);
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.WIP.UPD.LINES.";
			String addlInfo = ErrorLogDialog.showDialog(
					workOrderEntry, msg, CLASS_NAME, e);
			LOGGER.error(msg,e, addlInfo);
		}
		// After a split that set a new completion date, a user authorised for
		// WOE.CLOSED.ORDER.EDIT changes status field 3 from "O" (Open) to "I" on gen wipbogen.
		if (boqty) {
			workOrderEntry.redisplay(gen, line_num, true);
		    boolean pwstep = true;
		    String user = OrderTools.isUserAuthorized("Set Status to Inprocess",
		    		"WOE.CLOSED.ORDER.EDIT", contentPane, wipData.getLedger());
		    if (user == null || "".equals(user) ) {
		    	pwstep = false;
		    }
		    if (pwstep) {
		    	// Both the ledger gen and the tree's selected item are switched to wipbogen for
		    	// the update, then set back to gen, so later calls work on the displayed step.
		    	wipData.getLedgerGen().setGen(workOrderEntry, wipbogen);
		        WipFieldUpdateManager updManager = new WipFieldUpdateManager(contentPane, fieldMap, wipManager, wipData);
		        int fieldId = 3;
		    	String oldId = "O";
		    	String newId = "I";
		    	String oldDisp = "Open";
				EDynArray addlInfo = new EDynArray();
				SelectedItem item = workOrderEntry.treeView.getSelectedItem() ;
				item.setGen(wipbogen);
				updManager.updateField(fieldId, item, newId, oldId, oldDisp, false, addlInfo) ;
				wipData.getLedgerGen().setGen(workOrderEntry, gen);
				item.setGen(gen);
				
		    }
		    if (!auto_rec_type.equals(AUTO_REC_OFF) && !auto_rec_type.equals("")) {
		    	doReconcileNow();
		    }
		    
		}
	}
	
	/**
	 * Reloads all display data for the order from WIP.GET.DISP.DATA, sending the order ID and "0".
	 * It builds WipData from the returned gen data (argument 3) and line data (argument 2), and
	 * returns null after reporting a SessionException.
	 */
	public WipData refreshWIPData() {
		WipData newData = null;
		LedgerGen ledger_gen = wipData.getLedgerGen();
		Ledger ledger = ledger_gen.getLedger();
		ledger_gen.setGen(workOrderEntry, gen);
		EDynArray line_data = new EDynArray();
		EDynArray gen_data = new EDynArray();
		try {
			OESubroutine subr = new OESubroutine(ledger, "WIP.GET.DISP.DATA", 5);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, "0");
			subr.call();
			line_data.setValue(subr.getArg(2));
			gen_data.setValue(subr.getArg(3));
			newData = new WipData(ledger, ledger_gen, gen_data, line_data);
		} catch (SessionException e) {
			String msg = "Error encountered while calling WIP.GET.DISP.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(
					workOrderEntry, msg, CLASS_NAME, e);
			LOGGER.error(msg,e, addlInfo);
		}
		return newData;
	}

	private void deleteLineItem() {
		deleteLineItem(itemTable.getSelectedRow());
	}

	/**
	 * Precondition: row must be a valid table row. For example, -1 with nothing selected throws
	 * IllegalArgumentException.
	 */
	private void deleteLineItem(int row) {
		if (row < 0 || row >= itemTable.getRowCount()) {
			throw new IllegalArgumentException("Row #" + row + " does not exist in the table!");
		}
		String ldid = itemTable.getAdditionalData(LDIDS_KEY, row).toString();
		// A row without an LDID has not been saved yet, and a view-only or paid/reconciled step
		// cannot be changed. In both cases the table is just redrawn from wipData, which discards
		// the row's local edits.
		if(ldid == null || ldid.equals("") || workOrderEntry.isViewOnly() || isStepDetailViewOnly()) {
			refreshLines();
			itemTable.selectCellAt(row, COL_QUANTITY_OUT);
			itemTable.requestFocus();
			return;
		}

		Ledger ledger = wipData.getLedger() ;
		OESubroutine subr = new OESubroutine(ledger, "JAVA.WIP.SUBS.DEL.LINE", 
				7, true, ldid);
		subr.setParentPane(workOrderEntry);
		OEVars oe_vars = getOEVars(row);
		boolean delete_ok = false;
		boolean msg_flag = false;
		boolean abort = false;
		EDynArray actions = new EDynArray();
		EDynArray resps = new EDynArray();
		EDynArray gen_data = new EDynArray();
		EDynArray line_data = new EDynArray();


		try {
			// The host is called again while it reports a message (msg_flag) and the user has not
			// aborted. Each pass sends the responses collected from the previous one.
			do {
				subr.setArg(0, oe_vars);
				subr.setArg(1, delete_ok);
				subr.setArg(2, msg_flag);
				subr.setArg(3, actions);
				subr.setArg(4, resps);
				subr.call();
				delete_ok = Tools.uniBoolean(subr.getArg(1));
				msg_flag = Tools.uniBoolean(subr.getArg(2));
				oe_vars.setValue(subr.getArg(0));
				actions.setValue(subr.getArg(3));
				resps.setValue(subr.getArg(4));
				gen_data.setValue(subr.getArg(5));
				line_data.setValue(subr.getArg(6));
				if (!actions.equals("")) {
					abort = displayActions(row, actions, resps);
				}
			} while (!abort && msg_flag);
			setOEVars(oe_vars);

			// With auto-reconcile off, the order and lines are reloaded here. Otherwise
			// doReconcileNow reconciles and reloads.
			if (auto_rec_type.equals(AUTO_REC_OFF) || auto_rec_type.equals("")) {
				WipData newData = refreshWIPData(); 
				workOrderEntry.refreshOrder(newData);
				refreshLines(newData);
			} else {
				doReconcileNow();
			}
				itemTable.selectCellAt(row, COL_QUANTITY_OUT);
				itemTable.requestFocus();
				return;
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.WIP.SUBS.DEL.LINE.";
			String addlInfo = ErrorLogDialog.showDialog(
					workOrderEntry, msg, CLASS_NAME, e);
			LOGGER.error(msg,e, addlInfo);	

		}
	}

	/**
	 * Builds the context the host subroutines expect for one row: order ID, gen, LDID, mode,
	 * quantity sign, the new-order flag, view-only state and log MV. NEW_ITEM is true when the row
	 * has no LDID. The row must have LDIDS additional data.
	 */
	public OEVars getOEVars(int row) {
		LedgerGen ledger_gen = wipData.getLedgerGen();
		Ledger ledger = ledger_gen.getLedger();
		OEVars vars = new OEVars();
		String ldid = itemTable.getAdditionalData(LDIDS_KEY, row).toString();
		vars.set(OEVars.OID, ledger.getID());
		vars.set(OEVars.GEN, ledger.getGen());
		vars.set(OEVars.LDID, ldid);
		vars.set(OEVars.MODE, ledger.getMode());
		vars.set(OEVars.QSIGN, ledger.getQSign());
		vars.set(OEVars.NEW_ORDER, ledger.isNewItem());
		vars.set(OEVars.NEW_ITEM, ldid.equals(""));
		vars.set(OEVars.POST_ENTRY, false);
		vars.set(OEVars.VIEW_ONLY, ledger.isViewOnly());
		vars.set(OEVars.LOG_MV, ledger.getLogMV());
		return vars;
	}
	
	/**
	 * Only LOG_MV is merged back into the ledger. The other returned values are not kept.
	 */
	public void setOEVars(OEVars vars) {
		wipData.getLedger().addLogMV(vars.get(OEVars.LOG_MV));
	}

	/**
	 * Builds the action context for a row from its LI_FLAGS data, and returns an empty array when
	 * the row has no flags. The PN flag is true only when quantity in is positive: "4" gives true,
	 * and an empty value gives false.
	 */
	private EDynArray getActionAddlData(int row) {
		EDynArray flags = itemTable.getAdditionalData(FLAGS_KEY, row); 
		if (flags == null) {
			return new EDynArray(); 
		}
		EDynArray data = new EDynArray();
		boolean is_pn = (Tools.uniInt(itemTable.getIDValueAt(row, COL_QUANTITY_IN)) > 0);
		data.set(OEActionManager.ADDL_LDID, itemTable.getAdditionalData(LDIDS_KEY, row));
		data.set(OEActionManager.ADDL_LOT_ITEM_FLAG, false);
		data.set(OEActionManager.ADDL_SUBS_XFER, "");
		data.set(OEActionManager.ADDL_QTY_ORDERED, flags.toString(LedgerGen.LI_FLAGS_QTY_ORDERED)); 
		data.set(OEActionManager.ADDL_PRODUCT_ID, itemTable.getIDValueAt(row, COL_PRODUCT));
		data.set(OEActionManager.ADDL_PN_FLAG, is_pn);
		data.set(OEActionManager.ADDL_DUTY_ACTIVE, "");
		data.set(OEActionManager.ADDL_SHOULD_PROMPT_PAF, "");
		data.set(OEActionManager.ADDL_HAVE_PROMPTED_PAF, "");
		data.set(OEActionManager.ADDL_UPDATE_PAF, "");
		data.set(OEActionManager.ADDL_SCHED_ACTIVE, "2");
		return data;
	}
	
	protected String getSelectedProductID() {
		int row = itemTable.getSelectedRow();
		String pn = itemTable.getIDValueAt(row, COL_PRODUCT);
		return pn;
	}
	
	private void showProductError() {
		EclipseOptionPane.showErrorMessage("ValidProductWarn", workOrderEntry,
				"A valid product must be selected first.");
	}
	
	/**
	 * For each row whose product ID equals pn, it adds the 0-based row as an ID and a "Line #n /
	 * Quantity" entry as a list item, and returns how many matched. For example, matches on rows 2
	 * and 5 give IDs "2" and "5" and labels "Line #3" and "Line #6".
	 */
	private int findProductIDInTable(EDynArray ids, EDynArray list, String pn) {
		int list_ct = 0;
		int row_ct = itemTable.getRowCount();
		for (int row = 0; row < row_ct; row++) {
			String row_pn = itemTable.getIDValueAt(row, COL_PRODUCT);
			if (row_pn.equals(pn)) {
				EDynArray flags = new EDynArray(itemTable.getAdditionalData(FLAGS_KEY, row));
				String qty = flags.toString(LedgerGen.LI_FLAGS_QTY_ORDERED);
				list_ct++;
				ids.set(1, list_ct, Integer.toString(row));
				list.set(1, list_ct, 1, "Line #" + Integer.toString(row+1)) ;
				list.set(1, list_ct, 2, "Quantity : " + qty); 
			}
		}
		return list_ct;
	}
	
	private void doFindProduct() {
		String message = "Search for product";
		Validation val = new ProductValidation();
		EDynArray ans = EclipseOptionPane.showInputDialog("SearchForProduct", workOrderEntry, message,
				 val, 35);
		// An empty or cancelled search does nothing. Attribute 1 of the answer is the product ID,
		// and attribute 2 is the text used in the not-found message.
		if ((ans == null) || ans.equals(1, "")) {
			return;
		}
		String pn = ans.toString(1);
		EDynArray list = new EDynArray();
		EDynArray ids = new EDynArray();
		int list_ct = findProductIDInTable(ids, list, pn);
		if (list_ct < 1) {
			message = "\"" + ans.toString(2) + "\" is not on this step.";
			EclipseOptionPane.showErrorMessage("ProductNotOnGen",  workOrderEntry, 
					message);
		} 
		else if (list_ct == 1) {
			int line_to = ids.toInt(1,1);
			itemTable.selectCellAt(line_to, COL_PRODUCT);
		} else	{
	        // With several matches, the user picks one line from a chooser. A selected row of 0 or
	        // less means nothing was chosen.
	        MenuTableDialog menu_table = new MenuTableDialog(workOrderEntry, list, ids);
 			menu_table.showDialog();
			if (menu_table.getSelectedRow() > 0) {
				int line_to = Tools.uniInt(menu_table.getSelectedID());
				itemTable.selectCellAt(line_to, COL_PRODUCT);
			}
		}
	}
	
	private void doFindSerialNumber() {
		int row = itemTable.getSelectedRow();
		if (row < 0 || row >= itemTable.getRowCount()) {
			EclipseOptionPane.showErrorMessage("SerialSelectLine", workOrderEntry, 
					"You must select a line item first.");
			return;
		}
		String pn = itemTable.getIDValueAt(row, COL_PRODUCT);
		Ledger ledger = wipData.getLedger();
		OESerialNumberSearch dialog = new OESerialNumberSearch(ledger, pn);
		EclipseWindowController.showDialog(workOrderEntry, dialog, true);
		return;
	}
	
	/**
	 * The line number is 1-based, so entering 3 selects row 2. The current column is kept, or the
	 * product column is used when no column is selected.
	 */
	private void goToLineNumber() {
	    NumberInput field = new NumberInput("toLineInput", 0, 0, true);
		String message = "Enter a line #";
		EDynArray ans = EclipseOptionPane.showInputDialog("GotoSelectLine", workOrderEntry, message,
				field);
		if (ans == null) {
			return;
		}
		int line = ans.toInt(1);
		if (line < 1 || line > itemTable.getRowCount()) {
			EclipseOptionPane.showErrorMessage("GotoInvalidLine", workOrderEntry,
					"\"" + line + "\" is not a valid line number.");
		}
		else {
			int col = itemTable.getSelectedColumn();
			if (col < 0) {
				col = COL_PRODUCT;
			}
			itemTable.selectCellAt(line - 1, col);
		}
	}
	
	private void doSelectAll() {
		itemTable.selectAll();
	}
	
	/**
	 * Opens nonstock entry for the selected line. A line that already has a product must have
	 * status "2". When a new nonstock is created on an empty line, it asks for a quantity if none
	 * is set, fills in the product and runs the normal product update.
	 */
	private void doEditNonstocks() {
		int row = itemTable.getSelectedRow();
		String row_pn = getSelectedProductID();
		if (!row_pn.equals("")) {
			Product product = new Product(row_pn);
			if (!product.getField(Product.STATUS).equals("2")) {
				EclipseOptionPane.showMessageDialog("NotANonstock", workOrderEntry,
						 "The selected Product is not Nonstock.", getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}

		if (row < 0 || row >= itemTable.getRowCount()) {
			EclipseOptionPane.showErrorMessage("SelectLineWarn", workOrderEntry,
					"You must select a line item first.");
			return;  
		}
		String line_pn =  itemTable.getIDValueAt(row, COL_PRODUCT);
		String ldid = getSelectedLineItemID(); 
			// The dialog opens when the line already has a product, or when the ledger is
			// editable.
			if ((line_pn != null && !line_pn.equals("")) || !wipData.getLedger().isViewOnly()) {
			OENonstockEntry nonstock = new OENonstockEntry(wipData.getLedger(), line_pn,
					ldid, row + 1);
			String result = EclipseWindowController.showDialog(workOrderEntry, nonstock, true);
			if (result != null && line_pn.equals("") && !result.equals("")) {
				String qin = itemTable.getIDValueAt(row, COL_QUANTITY_IN);
				String qout = itemTable.getIDValueAt(row, COL_QUANTITY_OUT);
				if (qin.equals("") && qout.equals("")) {
					// On a line with no quantity, the quantity dialog is shown. If both answers
					// are empty, nothing more happens. Quantity in takes precedence over quantity
					// out.
					WipQuantityDialog wipQuantity = new WipQuantityDialog();
					EclipseWindowController.showDialog(workOrderEntry, wipQuantity, true);	
					qin = wipQuantity.getQin();
					qout = wipQuantity.getQout();		
					if (qin.equals("") && qout.equals("")) {
						return;
					}
			
					String qo;
					int temp_col;
					if (!qin.equals("")) {
						qo = qin;
						temp_col = COL_QUANTITY_IN;
					} else	{
						qo = qout;
						temp_col = COL_QUANTITY_OUT;
					}
					int row_f = row;
					itemTable.setIDValueAt(qo, row_f, temp_col, false);	
				}
				ldid = nonstock.getLDID();
				// The dialog result holds the product ID in attribute 1 and the description in
				// attribute 2.
				EDynArray nonStockResult= new EDynArray(result);
				String productID = nonStockResult.get(1).toString();
				String productDesc = nonStockResult.get(2).toString();
				int row_f = row;
				itemTable.setIDValueAt(productID, row_f, COL_PRODUCT, false);
				itemTable.setDisplayValueAt(productDesc,row_f, COL_PRODUCT, false);
				// While nonstkmenu is true, checkPDW returns at once, so the product just chosen
				// is not put through the PDW step again.
				nonstkmenu = true;
				doUpdateProduct(row_f, 3);
				nonstkmenu = false;
			} else if (result != null && !result.equals("")) {
				refreshLines();					
			} 
		}
	}
		
	/**
	 * Opens scheduling for the selected line, which must have a numeric product ID, on the current
	 * gen. The table is reloaded after the modal dialog closes.
	 */
	private void doLineItemSchedule() {
		int row = itemTable.getSelectedRow();
		if (row < 0 || row >= itemTable.getRowCount()) {
			EclipseOptionPane.showErrorMessage("SchedulerSelectLine", workOrderEntry, 
					"You must select a line item first.");
			return;  
		}
		String pn = getSelectedProductID();
		if (pn.equals("") || !Tools.isNumeric(pn)) {
			EclipseOptionPane.showErrorMessage("SchedulerForProducts", workOrderEntry, 
					"Scheduling is only valid for products.");
			return;
		}
		String ldid = itemTable.getAdditionalData(LDIDS_KEY, row).toString(); 
		wipData.getLedger().setGen(gen);
		OEScheduleItem dialog = new OEScheduleItem(wipData.getLedger(), ldid, pn, ldids);
		// The ledger is made view-only to match the window before the dialog opens.
		wipData.getLedger().setViewOnly(workOrderEntry.isViewOnly());
		dialog.setLedgerGen(wipData.getLedgerGen());
		EclipseWindowController.showDialog(workOrderEntry, dialog, true);
		WipData newData = refreshWIPData(); 
		refreshLines(newData);
	}
	
	/**
	 * With no product on an editable ledger, it opens blank product maintenance. With a positive
	 * numeric product ID, it opens that product. In any other case it beeps.
	 */
	private void doShowProductMaintenance() {
		String row_pn = getSelectedProductID(); 
		ProductMaint pm = null;
		 if ((row_pn == null || row_pn.equals("")) && !wipData.getLedger().isViewOnly()) {
			pm = new ProductMaint(); 	
		} else if (Tools.uniInt(row_pn) > 0) {
			pm = new ProductMaint(row_pn); 
		}
		if (pm == null) {
			Toolkit.getDefaultToolkit().beep();
		} else {
			EclipseWindowController.createWindow(workOrderEntry, pm); 
		}
	}

	/**
	 * IDs "C", "S" and empty are refused with the product error, and the inquiry uses the ledger's
	 * stock branch.
	 */
	private void doShowInventoryInquiry() { 
		String row_pn = getSelectedProductID();
		ContentPane comp = null;
		if (row_pn != null && !row_pn.equals("C") && 
				!row_pn.equals("S") && !row_pn.equals("")) {
			comp = new InventoryInquiry(row_pn, wipData.getLedger().
					getField(Ledger.STOCK_BRANCH));
		}
		if (comp == null) {
			showProductError();
		} else {
			EclipseWindowController.createWindow(workOrderEntry, comp);
		}
	}

	private void doShowInventoryHistory() {
		String branch = wipData.getLedger().getField(Ledger.STOCK_BRANCH);
		String item = getSelectedProductID();;
		ContentPane comp = null;
		if (item != null && !item.equals("") && !item.equals("C") && !item.equals("S")) { 
			comp = new InventoryHistoryLedger(item, "", branch);
		}
		if (comp == null) {
			showProductError();
		} else {
			EclipseWindowController.createWindow(workOrderEntry, comp);
		}
	}

	private void doShowFutureLedger() {
		String item = getSelectedProductID(); 
		ContentPane comp = null;
		if (item != null && !item.equals("C") && 
				!item.equals("S") && !item.equals("")) {
			String branch = wipData.getLedger().getField(Ledger.STOCK_BRANCH);
			comp = new ProductFutureLedger(item, branch);
		}
		if (comp == null) {
			showProductError();
		} else {
			EclipseWindowController.createWindow(workOrderEntry, comp);
		}
	}
	
	/**
	 * Opens the split-quantity dialog for the selected numeric product on the current gen, then
	 * reloads the order, the lines and the whole window.
	 */
	private void doSplitQuantities() {
		int row = itemTable.getSelectedRow();
		if (row < 0 || row >= itemTable.getRowCount()) {
			EclipseOptionPane.showErrorMessage("SplitQuantitySelectLine", workOrderEntry,
					"You must select a line item first.");
			return;  
		}
		String pn = getSelectedProductID();
		if (pn.equals("") || !Tools.isNumeric(pn)) {
			EclipseOptionPane.showErrorMessage("SplitQuantityProducts", workOrderEntry,
					"Split Quantities is only valid for products.");
			return;
		}
		String ldid = itemTable.getAdditionalData(LDIDS_KEY, row).toString(); 
		wipData.getLedger().setGen(gen);
		LedgerGen ledger_gen = wipData.getLedgerGen();
		// Both the ledger and the ledger gen are set to gen, because the dialog gets the ledger
		// gen and the row's OEVars.
		ledger_gen.setGen(workOrderEntry, gen);
		WIPSplitQuantities dialog = new WIPSplitQuantities(wipData.getLedgerGen(), ldid, pn, getOEVars(row));
		wipData.getLedger().setViewOnly(workOrderEntry.isViewOnly());
		EclipseWindowController.showDialog(workOrderEntry, dialog, true, true);
		WipData newData = refreshWIPData(); 
		workOrderEntry.refreshOrder(newData);
	    refreshLines(newData);
		workOrderEntry.displayAll();

	}

	private void doShowProductNotes() {			
		Container cont = null;
		String row_pn =  getSelectedProductID();
		if (row_pn != null && !row_pn.equals("C") && 
				!row_pn.equals("S") && !row_pn.equals("")) {
			cont = new NotesMaintenance("P", row_pn, false);
		}
		if (cont == null) {
			showProductError();
		} else {
			EclipseWindowController.createWindow(workOrderEntry, cont);
		}
	}

	private void doShowProductLocation() {
		String row_pn = getSelectedProductID(); 
		ContentPane comp = null;
		if (row_pn != null && !row_pn.equals("C") && 
				!row_pn.equals("S") && !row_pn.equals("")) {
			comp = new ProductLocationMaintenance(new Product(row_pn), wipData.getLedger().getField(Ledger.STOCK_BRANCH));
		}
		if (comp == null) {
			showProductError();
		} else {
			EclipseWindowController.createWindow(workOrderEntry, comp);
		}
	}
	
	private void doShowInprocessQueue() {
		EclipseWindowController.createWindow(workOrderEntry, 
				new WarehouseInProcessQueue(wipData.getLedger().getID(), 0));
	}
	
	/**
	 * Opens line comments for the selected row's LDID and 0-based row, then reloads. Nothing
	 * happens when no row is selected.
	 */
	private void doAddComments() {
		LedgerGen ledger_gen = wipData.getLedgerGen();
		Ledger ledger = ledger_gen.getLedger();
		String ldid =  getSelectedLineItemID();
		int commentRow = itemTable.getSelectedRow();
		if (commentRow < 0) {
			return;
		}
		LineItemComments cmts = new LineItemComments(ledger, ldid, commentRow, true);
		EclipseWindowController.showDialog(workOrderEntry, cmts, true);
		wipData.setLedger(ledger_gen.getLedger());
		WipData newData = refreshWIPData(); 
		workOrderEntry.refreshOrder(newData);
		refreshLines(newData);
	}
	
	/**
	 * Saves the chosen mode to ledger field 108, storing "Off" as "". Any other mode recalculates
	 * process costs and reconciles at once. Off only writes the ledger. Choosing "by Step" stores
	 * "by Step".
	 */
	private void doToggleReconcile() {
		LedgerGen ledger_gen = wipData.getLedgerGen();
		Ledger ledger = ledger_gen.getLedger();
		if (auto_rec_type.equals(AUTO_REC_OFF)) {
			auto_rec_type = "";
		}
		ledger.setField(OrderFieldKey.getFieldKey(108, false), auto_rec_type);
		wipData.setLedger(ledger);
		if (!auto_rec_type.equals("")) {
			calcProcCosts();
			doReconcileNow();
		} else {
			ledger.update(workOrderEntry);
		}
	}
	
	/**
	 * Calls WIP.CALC.PROC.COSTS for the current gen, stores the lowered result in the ledger's
	 * SHIP_TO_ADDRESS field and writes the ledger. A failing call leaves the field unwritten, and
	 * the stack trace is only printed.
	 */
	private void calcProcCosts() {
		LedgerGen ledger_gen = wipData.getLedgerGen();
		Ledger ledger = ledger_gen.getLedger();
		EDynArray procCosts = new EDynArray();
		OESubroutine sub = new OESubroutine(ledger, "WIP.CALC.PROC.COSTS", 2); 
		sub.setArg(0, gen);
		try {
			sub.call();
			procCosts = new EDynArray(sub.getArg(1));
			ledger.setField(Ledger.SHIP_TO_ADDRESS, Tools.lower(procCosts));
			wipData.setLedger(ledger);
			ledger.update(workOrderEntry);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when the mode is off or empty. Otherwise it passes the order ID, the gen, "1",
	 * the mode and cmeth_opt to WIP.AUTO.REC, then reloads the order and the lines.
	 */
	public void doReconcileNow() {
		if ((!auto_rec_type.equals(AUTO_REC_OFF) && !auto_rec_type.equals(""))) {
			OESubroutine sub = new OESubroutine(wipData.getLedger(), "WIP.AUTO.REC", 5);
			sub.setArg(0, wipData.getLedger().getID()); 
			sub.setArg(1, gen);
			sub.setArg(2, "1");
			sub.setArg(3, auto_rec_type);
			sub.setArg(4, cmeth_opt);
			try {
				sub.call();
				WipData newData = refreshWIPData(); 
				workOrderEntry.refreshOrder(newData);
				refreshLines(newData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Any value other than the step or group modes selects Off, but the value itself is stored
	 * unchanged, so "" selects Off and auto_rec_type becomes "". The radio items must already
	 * exist.
	 */
	public void setAutoRecType(String rec_type) {
		if (rec_type.equals(AUTO_REC_STEP)) {
			arStep.setSelected(true);
		} else if (rec_type.equals(AUTO_REC_GROUP)) {
			arGroup.setSelected(true);
		} else {
			arOff.setSelected(true);
		}
		auto_rec_type = rec_type;
	}
	
	public void setARChangeAllowed(boolean allow) {
		arOff.setEnabled(allow);
		arStep.setEnabled(allow);
		arGroup.setEnabled(allow);
	}

	private void doUpdateTotals() {
			SelectedItem item = workOrderEntry.treeView.getSelectedItem() ;
			int curr_gen = item.getGen();
			int curr_line = item.getLine();
			workOrderEntry.processView.display(wipData, curr_gen, curr_line);
			workOrderEntry.totalView.display(wipData, curr_gen, curr_line);
			workOrderEntry.totalDetailView.display(wipData, curr_gen, curr_line);
			workOrderEntry.summaryView.display(wipData, 0, 0);
	}

	/**
	 * True when no data is loaded, or when the step has a paid/reconciled message.
	 */
	private boolean isStepDetailViewOnly() {
		if (wipData == null) {
			return true;
		}
		String paid_rec_message = wipData.getField(fieldMap.PAID_OR_RECONCILED, gen).getId();
		return !paid_rec_message.isEmpty();
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		doTableInputChanged(evt);
	}

	/**
	 * Commands are matched by exact label text. A radio item first stores its mode and then saves
	 * it through doToggleReconcile.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Delete Line Item")) {
			deleteLineItem();
		} else if (cmd.equals("Find Product")) {
			doFindProduct();
		} else if (cmd.equals("Find Serial #")) {
			doFindSerialNumber();
		} else if (cmd.equals("Go to line #")) {
			goToLineNumber();
		} else if (cmd.equals("Select All")) {
			doSelectAll();
		} else if (cmd.equals("Schedule")) {
			doLineItemSchedule();
		} else if (cmd.equals("NonStock (add/edit)")) {
			doEditNonstocks();
		} else if (cmd.equals("Product Maintenance")) {
			doShowProductMaintenance();
		} else if (cmd.equals("Inventory Inquiry")) {
			doShowInventoryInquiry();
		} else if (cmd.equals("Inventory History")) {
			doShowInventoryHistory();
		} else if (cmd.equals("Future Ledger")) {
			doShowFutureLedger();
		} else if (cmd.equals("Split Quantities")) {
			doSplitQuantities();
		} else if (cmd.equals("Product Notes Maintenance")) {
			doShowProductNotes();
		} else if (cmd.equals("Product Location Maintenance")) {
			doShowProductLocation();
		} else if (cmd.equals("Inprocess Queue")) {
			doShowInprocessQueue();
		} else if (cmd.equals("Comment")) {
			doAddComments();
		} else if (cmd.equals("Reconcile Now")) {
			doReconcileNow();
		} else if (cmd.equals(AUTO_REC_OFF) || cmd.equals(AUTO_REC_STEP) || cmd.equals(AUTO_REC_GROUP)) {
			setAutoRecType(cmd);
			doToggleReconcile();
		}
	}

	/**
	 * The checks run in order: no data, a view-only gen or pane, a process starting with "/" or
	 * status "X", then paid/reconciled. After that come the edit-key check and the per-column
	 * rules. Only the four input columns can ever be editable.
	 */
	@Override
	public boolean verifyEditability(int row, int col) {
		if (wipData == null) {
			return false;
		}
		String genStatus = wipData.getField(fieldMap.STATUS_FIELD, gen).getId();
		if (wipData.isGenViewOnly(gen, contentPane) || contentPane.isViewOnly() ||
				wipData.getField(fieldMap.PROCESS_FIELD, gen).getId().startsWith("/")
				|| genStatus.equals("X")) {
			return false;
		} else if (isStepDetailViewOnly()) {
			return false;
		}
		else if (!Authorization.checkKey("WOE.OPEN.ORDER.EDIT") && 
				"OIT".indexOf(genStatus)>=0 && itemTable.hasFocus()) {
			wipData.getLedger().setViewOnly(true);
			workOrderEntry.setViewOnly(true);
			contentPane.setViewOnly(true);
			workOrderEntry.mainHeaderView.setViewOnly(true);
			workOrderEntry.totalView.setViewOnly(true);
			workOrderEntry.headerView.setViewOnly(true);
			refreshLines(wipData);
			workOrderEntry.mainHeaderView.display(wipData, 0, 0);
			return false;
		}
		else if (col == COL_QUANTITY_OUT) {
			if (itemTable.getIDValueAt(row, COL_QUANTITY_IN).isEmpty()) {
				return true;
			} 
			return false;  
		}  else if (col == COL_QUANTITY_IN) {
			if (itemTable.getIDValueAt(row, COL_QUANTITY_OUT).isEmpty()) {
				return true;
			} 
			return false;  
		} else if (col == COL_PRODUCT) {
				if (itemTable.getIDValueAt(row, COL_QUANTITY_OUT).isEmpty()  &&
					itemTable.getIDValueAt(row, COL_QUANTITY_IN).isEmpty() &&
					itemTable.getIDValueAt(row, COL_PROC_QTY).isEmpty()) {
					return false;  
				} 
				return true;
		} else if (col == COL_UNIT_COST) {
			if (itemTable.getIDValueAt(row, COL_QUANTITY_OUT).isEmpty()  &&
					itemTable.getIDValueAt(row, COL_QUANTITY_IN).isEmpty() &&
					itemTable.getIDValueAt(row, COL_PROC_QTY).isEmpty() &&
					itemTable.getIDValueAt(row, COL_PRODUCT).isEmpty()) {
				return false;  
			} 
			if (!itemTable.getIDValueAt(row, COL_QUANTITY_IN).isEmpty() &&
					!arOff.isSelected()) {
				return false;  
			}
			return true;
		}	
		return false; 
	}
	
	/**
	 * Reacts only to a new single-row selection. When the row has no product and the cursor is not
	 * in quantity out, it moves the cursor there.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (itemTable.getRowCount() <= 0) {
			return;
		}
		int row = itemTable.getSelectedRow();
		int col = itemTable.getSelectedColumn();
		int row_ct = itemTable.getSelectedRowCount();
		if (row_ct > 1 || row == last_selected_row) {
			return;
		}
		if (row < 0 || row >= itemTable.getRowCount()) {
			return;
		}
		last_selected_row = row;
		if (itemTable.getValueAt(row, COL_PRODUCT).toString().equals("") && col != COL_QUANTITY_OUT) {
			// The move is delayed 50 ms on a one-shot Swing Timer, so it runs after the current
			// selection event has finished.
			Timer t = new Timer(50, new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					itemTable.selectCellAt(row, COL_QUANTITY_OUT);
				}
			});
			t.setRepeats(false);
			t.start();
		}
	}
	/**
	 * Returns false only when the user cancels the PDW nonstock entry, and doUpdateProduct then
	 * clears the row. Any other path, including a host error, returns true and lets the update
	 * continue.
	 */
	private boolean checkPDW(String pn, int row) {
		if (nonstkmenu) {
			return true;
		}
		else {
			try
			{
				boolean val_mode = product_validation.getPDWTabIndicator();
				// PDW handling applies only when the validator's PDW tab indicator is set and pn
				// is among its record IDs, where a locate result above 0 means found.
				if (!val_mode) {
					return true;
				}
				boolean userSelectedProduct = false;
				EDynArray record_ids = product_validation.getAllRecordIds();
				if (record_ids != null && record_ids.dcount(1) > 0) {
					userSelectedProduct = record_ids.locate(pn, 1, 0) > 0;
				}
	    		if (!val_mode || (userSelectedProduct == false)) {
	    			return true;
	    		}
	    		EclipseSubroutine subr = new EclipseSubroutine("PDW.GET.PRD.ID", 3);
	    		subr.setArg(0, pn);
	    		subr.call();
	    		String pdw_pn = subr.getArg(0);
	    	    String test = subr.getArg(1);
	    	    // A non-empty second argument is an existing product ID. It is written into the
	    	    // cell after prompt %52 is shown, and the nonstock dialog is skipped.
	    	    if (!test.equals("")) {
	    	    	String prompt = PromptsManager.getPrompt("%52");
	    	    	EclipseOptionPane.showMessageDialog("f1", workOrderEntry, prompt);
	    	    	itemTable.setIDValueAt(test, row, COL_PRODUCT, false);
	    	    	product_validation.clearPDWTabIndicator();
	    	    	return true;
	    	    }
	    	    // A prefix is added only when missing, so "123" becomes "IDW123" while "IDW123" is
	    	    // left as it is.
	    	    if (!pdw_pn.startsWith("IDW")) {
	    		  pdw_pn = "IDW"+pdw_pn;
	    	    }
	    	    String ldid = getSelectedLineItemID();
	    	    OENonstockEntry nonstock = new OENonstockEntry(wipData.getLedger(), pdw_pn, ldid);
	    	    String result = EclipseWindowController.showDialog(workOrderEntry, nonstock, true);
	    	    ldid = nonstock.getLDID();
	    	    if (result != null && !result.equals("")) {	
	    	    	EDynArray nonStockResult= new EDynArray(result);
	    	        String productID = nonStockResult.get(1).toString();
	    			String productDesc = nonStockResult.get(2).toString();
	    			itemTable.setIDValueAt(productID, row, COL_PRODUCT, false);
	    			itemTable.setDisplayValueAt(productDesc,row, COL_PRODUCT, false);
	    			itemTable.setAdditionalData(LDIDS_KEY, ldid, row);
	    			product_validation.clearPDWTabIndicator();
	    			// newpn is picked up and cleared by doUpdateProduct straight after checkPDW
	    			// returns.
	    			newpn = productID; // handle the non-stock product pdw flow 
	    			return true;
	    	    } 
	    	    else {  
	    	    	itemTable.setIDValueAt("", row, COL_PRODUCT, false);
	    		    return false;
	    	    }	 
			} 
			catch (SessionException exc) {
				String msg = "Error encountered while calling PDW.GET.PRD.ID.";
				String addlInfo = ErrorLogDialog.showDialog(
						workOrderEntry, msg, CLASS_NAME, exc);
				LOGGER.error(msg,exc, addlInfo);
				return true;

			}
		}
			
	}
	
	/**
	 * True only while doEditNonstocks runs doUpdateProduct.
	 */
	private boolean nonstkmenu = false;
	private WipData wipData;
	/**
	 * The step (generation) whose lines are shown. It is set by displayData and passed to every
	 * host call.
	 */
	private int gen;
	private String cmeth_opt;
	private String auto_rec_type;
	/**
	 * The gen returned in misc_data attribute 3 of JAVA.WIP.UPD.LINES. It is used for the status
	 * change after a split.
	 */
	private int wipbogen;
	private String newpn = "";
	/**
	 * Model column indices. The matching tableData attribute is index + 1.
	 */
	private static final int COL_QUANTITY_OUT = 0; 
	private static final int COL_QUANTITY_IN = 1; 
	private static final int COL_PROC_QTY = 2; 
	private static final int COL_PRODUCT = 3; 
	private static final int COL_UNIT_COST = 4; 
	private static final int COL_EXT_COST = 5; 
	private static final int COL_LOCATION = 6; 
	private static final int COL_LOT = 7; 
	private static final int COL_EXT_WEIGHT = 8; 
	private static final int COL_AVAILABLE = 9; 
	private static final int COL_AVAIL_QTY = 10; 
	private static final int COL_PRODUCT_ID = 11; 
	private static final int COLUMN_COUNT = 12;
	private int last_selected_row;
	
	private static final String CLASS_NAME = WIPStepDetail.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
		
   	/**
   	 * Keys for the per-row additional data that setData stores alongside the table.
   	 */
   	private static final String ADDITIONAL_KEY = "ADDL";
	private static final String LDIDS_KEY = "LDIDS";
	private static final String FLAGS_KEY = "LI_FLAGS";
	/**
	 * These mode values match the radio item labels and commands, and they are what ledger field
	 * 108 stores.
	 */
	private static final String AUTO_REC_OFF = "Off";
	private static final String AUTO_REC_STEP = "by Step";
	private static final String AUTO_REC_GROUP= "by In/Out Grouping";
	protected TreeView treeView;
}
