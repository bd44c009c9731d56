/*
 * Shows one customer's inventory history as a paged table, read from the JAVA.CUS.INV.HISTORY host
 * subroutine using the customer, branch, as-of date and a selection-criteria array. Each page that
 * has been shown is cached by page number, so paging back and then forward again replays cached
 * rows. Only a move past the highest page fetched so far calls the host again, and that call
 * resumes from the lastRoot cursor the previous call returned. Menu, popup and button commands all
 * pass through actionPerformed, which opens related inquiry windows for the selected row or
 * changes the criteria and reloads from page 1. In select mode, closing records the chosen row's
 * IDS value as the pane's return value.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.ProductCrossReferenceViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The pane is its own listener for menu commands, input changes, paging, list selection, table
 * input changes and cell editability, so each of those callbacks lands in a method below.
 */
public class HistoryLedger extends ContentPane implements ActionListener, InputChangeListener, PageScrollListener, 
ListSelectionListener, TableInputChangeListener, EditabilityVerifier {

    public HistoryLedger() {}
    
	/**
	 * Only stores the starting values; nothing is fetched until frameOpenedInit runs. When
	 * selectLedger is true, the File menu gains "Select Return Order" and closing the window may
	 * ask the user to pick a line.
	 */
	public HistoryLedger(String cn, String br, String aod, EDynArray sel_data, boolean selectLedger) {
		customerNumber = cn;
		branch = br;
		asOfDate = aod;
		selectionCriteria = sel_data;
		this.selectLedger = selectLedger;
	}
	
	/**
	 * Commands are matched by exact string, so menu and popup labels must stay in step with these
	 * literals; the "View Reference (Ctrl-Enter)" item passes "View Reference" as its command.
	 * Unknown commands are ignored.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit")) { closeWindow();
		} else if (cmd.equals("View Reference")) { viewReference(true);
		} else if (cmd.equals("Edit Reference")) { viewReference(false);
		} else if (cmd.equals("Future Ledger")) { viewFutureLedger();
		} else if (cmd.equals("Inventory Inquiry")) { viewInventoryInquiry();
		} else if (cmd.equals("Customer Inventory History")) { viewInventoryHistoryLedger(true);		
		} else if (cmd.equals("Inventory History")) { viewInventoryHistoryLedger(false);
		} else if (cmd.equals("Select Criteria")) { selectCriteria();
		} else if (cmd.equals("Clear Selection")) { clearCriteria();
		} else if (cmd.equals("Select Return Order")) { selectItem();
		} else if (cmd.equals("View External Reference")) { viewExternalReference();
		} else if (cmd.equals("Update")) { update();
		}
	}
	
	/**
	 * Every cell passes this check; the Type column's editability is set on the column itself in
	 * initContent.
	 */
	public boolean verifyEditability(int row, int col) {
		return true;
	}
	
	/**
	 * Uses the hidden IDS data of the selected row as the result. With no selection, it shows an
	 * error and leaves returnValue and the window as they were.
	 */
	protected void selectItem() {
		int row = table.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("noLineSelected", this, "No line item is selected.");
			return;
		}
		returnValue = table.getAdditionalData("IDS", row).toString();
		closeWindow();
	}
	
	/**
	 * Closing is always allowed outside select mode or once a value has been chosen. In select
	 * mode with rows showing, Yes takes the current line, No closes with an empty result and
	 * Cancel keeps the window open; an empty table closes without asking.
	 */
	public boolean windowCloseAllowed() {
		if (!selectLedger || !returnValue.equals("")) { return true; }
		if (table.getRowCount() > 0) {
			String message = "Select the current line item and exit?";
			int ans = EclipseOptionPane.showYesNoCancelDialog("selectCurrent", this, message);
			// Yes selects the current line, No closes without a selection
			if (ans == EclipseOptionPane.YES_OPTION) {
				selectItem();
				return true;
			} else if (ans == EclipseOptionPane.NO_OPTION) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Empty string when no line was chosen.
	 */
	public String getReturnValue() {
		return returnValue;
	}
	
	/**
	 * The ID behind column 5 (Product Description) is the product number handed to the
	 * cross-reference viewer; with no selection nothing happens.
	 */
	protected void viewExternalReference() {
		int row = table.getSelectedRow();
		if (row < 0) { return; }
		String pn = table.getIDValueAt(row, 5);		
		ProductCrossReferenceViewer viewer = new ProductCrossReferenceViewer(this, pn);
		viewer.viewProductCrossReference();
	}

	/**
	 * The dialog is prefilled from attribute 13, value 1 of selectionCriteria, and the first value
	 * the user enters replaces it. The Select Criteria button's visibility follows attribute 14.
	 * The method ends in update, so it reloads from page 1 each time it runs.
	 */
	protected void selectCriteria() {
		InputField select_input = new InputField("select_input", new Validation("", "MCU"), -1, true);
		select_input.setPreferredWidth(25);
		select_input.setDisplayString(selectionCriteria.toString(13, 1));
		EDynArray tmp = EclipseOptionPane.showInputDialog("selectCriteria", this, "Select Pattern", select_input, getTitle(), true);
		if (!tmp.equals("")) {
			selectionCriteria.set(13, 1, tmp.get(1, 1, 1).toString());
		}
		if (selectionCriteria.toString(14, 1).equals("")) {
			selectButton.setVisible(false);
		} else {
			selectButton.setVisible(true);
		}
		update();
	}
	
	/**
	 * Does nothing when no pattern is set; otherwise it blanks the pattern, hides the button and
	 * reloads from page 1.
	 */
	protected void clearCriteria() {
		if (selectionCriteria.toString(13, 1).equals("")) { return; }
		selectionCriteria.set(13, 1, "");
		selectButton.setVisible(false);
		update();
	}
	
	public void valueChanged(ListSelectionEvent ev) {
	}
	
	/**
	 * The product comes from column 5's ID and the branch from column 4's ID, trimmed. When
	 * with_cus is false the customer is blanked, so both customer arguments reach
	 * InventoryHistoryLedger empty.
	 */
	protected void viewInventoryHistoryLedger(boolean with_cus) {
		int row = table.getSelectedRow();
		if (row < 0) { return; }
		String prd = table.getIDValueAt(row, 5);
		String br = table.getIDValueAt(row, 4).trim();
		String cn = customerInput.getID();
		if (!with_cus) {
			cn = "";
		}
		InventoryHistoryLedger ihl = new InventoryHistoryLedger(prd, asOfDate, br, cn, cn, "S");
		EclipseWindowController.createWindow(this, ihl);
	}
	
	/**
	 * Opens an inventory inquiry for the selected row's product and branch IDs; the branch is
	 * passed untrimmed.
	 */
	protected void viewInventoryInquiry() {
		int row = table.getSelectedRow();
		if (row < 0) { return; }
		String prd = table.getIDValueAt(row, 5);
		String br = table.getIDValueAt(row, 4);
		InventoryInquiry ii = new InventoryInquiry(prd, br);
		EclipseWindowController.createWindow(this, ii);
	}
	
	protected void viewFutureLedger() {
		int row = table.getSelectedRow();
		if (row < 0) { return; }
		String prd = table.getIDValueAt(row, 5);
		String br = table.getIDValueAt(row, 4);
		ProductFutureLedger pfl = new ProductFutureLedger(prd, br);
		EclipseWindowController.createWindow(this, pfl);
	}

	/**
	 * view_only is true for "View Reference" and false for "Edit Reference"; the reference is
	 * column 0's ID.
	 */
	protected void viewReference(boolean view_only) {
		int row = table.getSelectedRow();
		if (row < 0) { return; }
		String ref = table.getIDValueAt(row, 0);
		Tools.viewEditString(this, ref, view_only);
	}
	
	/**
	 * Only the customer input triggers a reload. A new customer wipes every selection criterion
	 * except attribute 10, which is saved first and put back, so any pattern in attribute 13 is
	 * lost and the select button is hidden. The branch field keeps its value; only the branch
	 * input's display is reset to All when it is empty.
	 */
	public void inputValueChanged(InputChangeEvent ev) {
		Object src = ev.getSource();
		if (src.equals(customerInput)) {
			customerNumber = ev.getNewID();
			String product = selectionCriteria.get(10).toString();
			selectionCriteria.clearValue();
			selectionCriteria.set(10, product);
			
			if (branch.equals("")) {
				branchInput.setSelectedBranchesToAll();
				branchInput.setDisplayString("All");
			}
			asOfDate = asOfInput.getID();
			if (asOfDate.equals("")) {
				asOfDate = ToolsDateTime.getHostDate();
				asOfInput.setDate(asOfDate);
			}
			selectButton.setVisible(false);			
			update();
		}
	}

	/**
	 * Sends the selected row's IDS value with the new and old type. Argument 3 comes back empty
	 * when the change is accepted; otherwise it holds the message shown to the user, and false is
	 * returned.
	 */
	public boolean updateType(String new_type, String old_type) {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.UPD.ORDER.STOCK.TYPE", 4);
			String id = table.getAdditionalData("IDS", table.getSelectedRow()).toString();
			sbr.setArg(0, id);
			sbr.setArg(1, new_type);
			sbr.setArg(2, old_type);
			sbr.call();
			String err_msg = sbr.getArg(3);
			if (err_msg.equals("")) {
				return true;					
			} else {
				EclipseOptionPane.showErrorMessage("updateError", this, err_msg);
				return false;
			}
		} catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine JAVA.UPD.ORDER.STOCK.TYPE.", e);
		}
		// When the session call fails the change is reported as not accepted, after logging.
		return false;
	}

	/**
	 * A customer is required; without one the method beeps and focuses the customer input.
	 * Blanking lastRoot makes the next fetch start from the first record, and clearing the page
	 * cache with page reset to 1 keeps cached pages from an earlier search from being replayed.
	 */
	public void update() {
		if (customerInput.getID().equals("")) {
			Toolkit.getDefaultToolkit().beep();
			customerInput.requestFocus();
			return;
		}
		
		lastRoot = "";
		hashTable.clear();
		page = 1;
		totalPages = 0;
		table.setData(new EDynArray());
		scrollPane.enablePageUp(false);
		scrollPane.enablePageDowm(false);
		customerNumber = customerInput.getID();
		asOfDate = asOfInput.getID();
		if (asOfDate.equals("")) {
			asOfDate = ToolsDateTime.getHostDate();
			asOfInput.setDate(asOfDate);
		}
		orderNumber = orderInput.getID();
		displayData();
	}

	/**
	 * The current page is cached under its number before moving on, which is what
	 * previousPageSelected later reads back. If the next page is already cached, because the user
	 * paged back earlier, it is restored without a host call, and fewer than MAX_LINES_STORED rows
	 * marks it as the last page. Otherwise displayData fetches from lastRoot. lastRoot only
	 * advances on fetches, so it always points past the highest page fetched. For example: pages 1
	 * to 3 fetched, back to 2, then forward shows cached page 3, and one more forward fetches page
	 * 4.
	 */
	public void nextPageSelected() {
		hashTable.put("" + page, table.getData());
		idsTableHash.put("" + page, table.getAdditionalData("IDS"));
		page++;
		Object tmp = hashTable.get("" + page);
		if (tmp != null) {
			EDynArray data = new EDynArray(tmp);
			EDynArray ids = idsTableHash.get("" + page);
			table.setData(data, true, "IDS", ids);
			if (data.dcount() < MAX_LINES_STORED) {
				scrollPane.enablePageDowm(false);
			}
			scrollPane.enablePageUp(true);
			pageLabel.setText("Page " + page);
		} else {
			displayData();
		}
	}
	
	/**
	 * The previous page is always cached, because every forward move stores the page it leaves.
	 * Page-down is re-enabled because a later page now exists.
	 */
	public void previousPageSelected() {
		hashTable.put("" + page, table.getData());
		idsTableHash.put("" + page, table.getAdditionalData("IDS"));
		page--;
		pageLabel.setText("Page " + page);
		EDynArray data = new EDynArray(hashTable.get("" + page));
		EDynArray ids = idsTableHash.get("" + page);
		table.setData(data, true, "IDS", ids);
		if (page == 1) {
			scrollPane.enablePageUp(false);
		}
		scrollPane.enablePageDowm(true);
	}
	
	public void gotoPageSelected() {
	}
	
	/**
	 * The order number is written into attribute 11, value 1 of the criteria before each call.
	 * Arguments 0 to 3 are inputs, argument 4 is the cursor passed in and read back, 5 holds the
	 * rows and 6 their IDs. Page-down is offered only when a full page came back: 150 rows enables
	 * it, 37 rows disables it. On any exception the failure is logged and the table keeps whatever
	 * it held.
	 */
	protected void displayData() {
		try {
			selectionCriteria.set(11, 1, orderNumber);
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.CUS.INV.HISTORY", 7);
			sbr.setArg(0, customerNumber);
			sbr.setArg(1, branch);
			sbr.setArg(2, asOfDate);
			sbr.setArg(3, selectionCriteria);
			sbr.setArg(4, lastRoot);
			sbr.call();
			lastRoot = sbr.getArg(4);
			EDynArray data = new EDynArray(sbr.getArg(5));
			EDynArray ids = new EDynArray(sbr.getArg(6));
			totalPages++;
			pageLabel.setText("Page " + page);
			table.setData(data, true, "IDS", ids);
			if (data.dcount() < MAX_LINES_STORED) {
				scrollPane.enablePageDowm(false);
			} else {
				scrollPane.enablePageDowm(true);
			}
			if (page > 1) {
				scrollPane.enablePageUp(true);
			}
			setMenusEnabled(true);
			setTitle(getTitle() + " - " + customerInput.getDisplayString());
			
			// restore return quantities entered earlier for the same lines
			for (int i = 1; i <= data.dcount(); i++) {
				// The line's key is value 1 of attribute i in the IDs array; the same key indexes
				// previousHashTable.
				String rowId = ids.toString(i, 1);
				EDynArray previousLineData = previousHashTable.get(rowId);
				if (previousLineData != null) {
					String returnQTY = previousLineData.toString(1, 10, 1);
					if (!returnQTY.equals("")) {
						// Table rows are 0-based while EDynArray attributes are 1-based, hence i -
						// 1; column 9 is "# to Return". The stored quantity is read from attribute
						// 1, value 10, sub-value 1 of the earlier line data.
						table.setValueAtAbsolute(returnQTY, i - 1, 9, false);
					}
				}
			}
			
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine JAVA.CUS.INV.HISTORY.", e);
		}
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	/**
	 * Built once and reused. setMenusEnabled iterates this array, so this method must have run
	 * before that call. "Select Return Order" is added only in select mode.
	 */
	public Component[] getExternalMenus() {
		if (menus == null) {
			menus = new EMenu[3];
			menus[0] = new EMenu("File", 'F');
			menus[0].addItem("View Reference (Ctrl-Enter)", "View Reference", KeyEvent.VK_V, 0, this, false, false);
			menus[0].addItem("Edit Reference", KeyEvent.VK_E, 0, this);
			menus[0].addItem("View External Reference", KeyEvent.VK_R, 0, this);
			if (selectLedger) {
				menus[0].addItem("Select Return Order", KeyEvent.VK_O, 0, this);
			}
			menus[0].addSeparator();
			menus[0].addExitItem(this);
			menus[1] = new EMenu("Inquiry", 'q');
			menus[1].addItem("Future Ledger", KeyEvent.VK_F, 0, this);
			menus[1].addItem("Inventory Inquiry", KeyEvent.VK_I, 0, this);
			menus[1].addItem("Customer Inventory History", KeyEvent.VK_C, 0, this);
			menus[1].addItem("Inventory History", KeyEvent.VK_H, 0, this);
			menus[2] = new EMenu("Selection", 'S');
			menus[2].addItem("Select Criteria", KeyEvent.VK_S, 0, this);
			menus[2].addItem("Clear Selection", KeyEvent.VK_C, 0, this);
		}
		return menus;
	}
	
	/**
	 * Exit always stays enabled so the window can be closed while the other items are disabled;
	 * null entries are skipped. Each item is also told its parent pane.
	 */
	protected void setMenusEnabled(boolean enabled) {
		for (int i = 0; i < menus.length; i++) {
			int ct = menus[i].getItemCount();
			for (int j = 0; j < ct; j++) {
				EMenuItem item = (EMenuItem) menus[i].getItem(j);
				if (item != null) {
					item.setParentPane(this);
					if (!item.getText().equals("Exit")) {
						item.setEnabled(enabled);
					} else {
						item.setEnabled(true);
					}
				}
			}
		}
	}
	
	/**
	 * With a preset customer, the inputs are filled and the first page is loaded at once. An empty
	 * branch becomes all branches, and branch is then set to the text of that selected list, so
	 * later host calls send the list. Without a customer, the menus stay disabled until one is
	 * entered. The customer's display text is attribute 1 of its ENTITY record.
	 */
	public void frameOpenedInit() {
		if (!customerNumber.equals("")) {
			if (branch.equals("")) {
				branchInput.setSelectedBranchesToAll();
				branchInput.setDisplayString("All");
				branch = branchInput.getSelectedBranches().toString();
			} else {
				branchInput.setSelectedBranches(new EDynArray(branch));
			}
			asOfDate = asOfInput.getID();
			if (asOfDate.equals("")) {
				asOfDate = ToolsDateTime.getHostDate();
				asOfInput.setDate(asOfDate);
			} else {
				asOfInput.setDate(asOfDate);
			}
			customerInput.setID(customerNumber);
			EDynArray desc = Tools.readRecord("ENTITY", customerNumber, 1).get(1, 1);
			customerInput.setDisplayString(desc.toString());
			displayData();
		} else {
			setMenusEnabled(false);
		}
		customerInput.requestFocus();
	}
	
	/**
	 * Wraps one component in a panel with a titled border so the selection inputs line up in the
	 * flow panel.
	 */
	protected JPanel createTitledBox(String title, Component com1) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(com1, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	public void initContent() {
		hashTable = new Hashtable<String, EDynArray>();
		idsTableHash = new Hashtable<String, EDynArray>();
		previousHashTable = new Hashtable<String, EDynArray>();

		// These column positions are relied on elsewhere: 0 reference, 4 branch and 5 product for
		// getIDValueAt, and 9 for restoring return quantities.
		cols = new EclipseTableColumn[12];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Reference", false, 13);
		cols[1] = TableColumnFactory.createDateColumn("Ship Date", false, 6);
		DataValidation type_validation = new DataValidation(",Stock,Except");
		typeColumn = TableColumnFactory.createInputTableColumn("Type", type_validation, 4, false, false);
		cols[2] = typeColumn;

		// The Type column stays editable only for users holding the OE.PRODUCT.TYPE.EDIT key.
		typeOk = Authorization.checkKey("OE.PRODUCT.TYPE.EDIT");
		if (!typeOk) {
			cols[2].setEditable(false);
		}
		cols[3] = TableColumnFactory.createReadOnlyColumn("Quantity", "RIGHT", 4);
		cols[4] = TableColumnFactory.createBranchColumn("Branch", false, 5, false, false, 2);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Product Description", false, 25);
		cols[6] = TableColumnFactory.createReadOnlyColumn("Quantity Returned", "RIGHT", 6);
		cols[7] = TableColumnFactory.createReadOnlyColumn("Customer Allowed", false, 5);
		cols[8] = TableColumnFactory.createReadOnlyColumn("Vendor Allowed", false, 5);
		cols[9] = TableColumnFactory.createNumberColumn("# to Return", 0, 0, true, 5);
		cols[10] = TableColumnFactory.createReadOnlyColumn("Replacement Description", true, 25);
		cols[11] = TableColumnFactory.createReadOnlyColumn("LdidNum", false, 6);
		
		// Each view lists column indices in display order; view 1, "Return Queue", is the starting
		// view and puts the product description first.
		views = new TableView[2];
		views[0] = new TableView("Customer Inv Hist", new int[] { 0, 1, 2, 3, 4, 5 });		
		views[1] = new TableView("Return Queue", new int[] { 5, 0, 2, 4, 3, 6, 7, 8, 9 });
		viewManager = new DefaultViewManager(cols, views, this);
		viewManager.setView(1);
		
		table = new EclipseTable(viewManager, false);
		table.setEditabilityVerifier(this);
        // Selection events are routed through the wrapper below rather than reaching valueChanged
        // directly.
        table.getSelectionModel().addListSelectionListener(new ListSelectionThreadsafeWrapper(this));
        table.addTableInputChangeListener(this);
        table.setHelpID("historyTable");
		scrollPane = table.getPageableScrollContainer();
		scrollPane.addPageScrollListener(this);
		table.setVisibleRowCount(14);
		table.addPopupItem("View Reference", this, true);
		table.addPopupItem("Edit Reference", this);
		// On the first row, with page-up enabled, PageUp goes to the previous page. Otherwise it
		// moves the selection up one screen, clamped at row 0 and keeping the column (column 0
		// when none is selected): from row 20 with 14 visible rows it goes to row 6, and from row
		// 5 to row 0. With no row selected it does nothing.
		EAction pageUpAction = new EAction(this) {
			public void runAction(ActionEvent e) {
				int vis_row_count = table.getVisibleRowCount();
				if (table.getSelectedRow() == 0 && scrollPane.isPageUpEnabled()) {
					previousPageSelected();
				} else if (table.getSelectedRow() > 0) {
					int sel_row = table.getSelectedRow() - vis_row_count;
					if (sel_row < 0) {
						sel_row = 0;
					}
					int col = table.getSelectedColumn();
					if (col < 0) { col = 0; }
					table.selectCellAt(sel_row, col);
				}
			}
		};
		table.getActionMap().put("page_up_key", pageUpAction);
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "page_up_key");
		// Mirror of PageUp: on the last row, with page-down enabled, it fetches or restores the
		// next page. Otherwise it moves down one screen, clamped to the last row: with 30 rows and
		// 14 visible, row 20 goes to 29, not 34.
		EAction pageDownAction = new EAction(this) {
			public void runAction(ActionEvent e) {
				int row_count = table.getRowCount();
				int vis_row_count = table.getVisibleRowCount();
				if (table.getSelectedRow() == row_count - 1 && scrollPane.isPageDownEnabled()) {
					nextPageSelected();
				} else if (table.getSelectedRow() < row_count - 1) {
					int sel_row = table.getSelectedRow() + vis_row_count;
					if (sel_row >= row_count) {
						sel_row = row_count - 1;
					}
					int col = table.getSelectedColumn();
					if (col < 0) { col = 0; }
					table.selectCellAt(sel_row, col);
				}
			}
		};
		table.getActionMap().put("page_down_key", pageDownAction);
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "page_down_key");
		
		JPanel mainpanel = new JPanel(new BorderLayout());
		mainpanel.add(scrollPane, BorderLayout.CENTER);
		scrollPane.enablePageUp(false);
		scrollPane.enablePageDowm(false);
		statusBar = new EclipseStatusBar();
		pageLabel = new JLabel();
        // Starts hidden and is shown only after selectCriteria finds attribute 14 of the criteria
        // set.
        selectButton = new EButton("selectButton", "Select Criteria");
        selectButton.addActionListener(this);
        selectButton.setMnemonic('l');
		selectButton.setVisible(false);
		statusBar.add(new JLabel(), 30, 1.0);
		statusBar.add(table.getLineInfoComponent(), 10, 0.5);
		statusBar.add(pageLabel, 10, 0.5);
		statusBar.addButton(selectButton);
		
		setLayout(new BorderLayout());
		add(mainpanel, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		// The subclasses build their own selection inputs after this; the ledger opened on its own
		// gets the customer, branch, as-of date and order inputs here. Its update sends the branch it
		// was opened with and does not read the branch input, so that one is kept off the panel.
		if (getClass() == HistoryLedger.class) {
			// Listening here is what makes choosing a customer run inputValueChanged and reload.
			customerInput = new InputField("customerInput", new CustomerValidation(), 30, false);
			customerInput.addInputChangeListener(this);
			branchInput = new BranchInputField("branchInput", 15, true, false);
			branchInput.setValidation(new BranchValidation(18, false));
			asOfInput = new DateInput("asOfInput");
			orderInput = new InputField("orderInput", new Validation("", "MCU"), 25, true);
			update = new EButton("Update_button", "Update");
			update.setMnemonic('p');
			update.addActionListener(this);
			selectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			selectionPanel.add(createTitledBox("Customer", customerInput));
			selectionPanel.add(createTitledBox("As Of Date", asOfInput));
			selectionPanel.add(createTitledBox("Order #", orderInput));
			selectionPanel.add(createTitledBox("  ", update));
			add(selectionPanel, BorderLayout.NORTH);
		}
	}
	
	/**
	 * Hands each selection event to an EclipseThreadWorker bound to the enclosing pane instead of
	 * calling the listener on the caller's thread; the event is final so the worker can read it.
	 */
	public class ListSelectionThreadsafeWrapper implements ListSelectionListener {
		
		private ListSelectionListener listener;
		
		public ListSelectionThreadsafeWrapper(ListSelectionListener listener) {
			this.listener = listener;
		}

		@Override
		public void valueChanged(final ListSelectionEvent evt) {
			new EclipseThreadWorker() {

				@Override
				protected Void run() {
					listener.valueChanged(evt);
					return null;
				}
				
			}.runWithContentPane(HistoryLedger.this);
		}	
	}
	
	protected String customerNumber = "";
	protected String branch = "";
	protected String asOfDate = "";
	protected String orderNumber = "";
	/**
	 * Positions used in this class: 10 keeps the product across customer changes, 11 gets the
	 * order number, 13 holds the select pattern and 14 controls the select button.
	 */
	protected EDynArray selectionCriteria = new EDynArray();
	protected EclipseTable table;
	protected InputField customerInput;
	protected InputField orderInput;
	protected BranchInputField branchInput;
	protected DateInput asOfInput;
	protected PageableScrollPane scrollPane;
	protected EclipseStatusBar statusBar;
	/**
	 * Cursor returned by the host call; blank means start from the first record.
	 */
	protected String lastRoot = "";
	protected EMenu[] menus;
	protected JLabel pageLabel;
	/**
	 * Cached page rows keyed by the page number as a string; idsTableHash holds each page's IDS
	 * data under the same keys.
	 */
	protected Hashtable<String, EDynArray> hashTable;
	protected Hashtable<String, EDynArray> idsTableHash;
	/**
	 * Earlier line data keyed by row ID, read by displayData to refill "# to Return".
	 */
	protected Hashtable<String, EDynArray> previousHashTable;
	protected EclipseTableColumn[] cols;
	protected boolean typeOk;
	/**
	 * 1-based current page number shown in pageLabel.
	 */
	protected int page = 1;
	protected int totalPages = 0;
	protected EButton update;
	protected EButton selectButton;
	protected boolean selectLedger = false;
	protected String returnValue = "";
	protected TableView[] views;
	protected DefaultViewManager viewManager;
	protected JPanel selectionPanel;
	protected EclipseTableColumn typeColumn;
	
	/**
	 * A page returning fewer rows than this is treated as the last one and disables page-down.
	 */
	public final static int MAX_LINES_STORED = 150;

	protected static final Logger LOGGER = Logger.getLogger(CusInventoryHistLedger.class);
}
