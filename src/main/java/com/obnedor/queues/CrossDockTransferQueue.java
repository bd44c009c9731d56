/*
 * Presents the cross-dock items waiting on one purchase order and source branch, lets the user
 * tick rows, and turns the ticked rows into transfers through host subroutines. When the frame
 * opens, setTransferData fills the table from XDOCK.XFER.QUEUE.INIT. The Edit menu and the close
 * check both lead to transferItems, passing either an empty branch-to-transfer list or one chosen
 * in getOpenTransfers. getTransferInfo reads the ticked rows for both subroutine calls, and the
 * transferFailed field carries a failure from transferItems back to windowCloseAllowed. Created
 * orders are either offered for shipping and printed through shipTransfer or opened in order
 * entry, and the queue is then reloaded.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JLabel;

public class CrossDockTransferQueue extends ContentPane {

	/**
	 * Keys read from this map are StockFromBranch, PONbr, ToPNS and ToBranch; the constructor
	 * keeps the caller's map itself rather than a copy.
	 */
	private HashMap<String, String> data;

	private EclipseTable queueTable;

	/**
	 * Set only by transferItems, to true when XDOCK.XFER.ITEMS throws; windowCloseAllowed resets
	 * it and returns its negation, so the window stays open after a failed transfer.
	 */
	private boolean transferFailed;

	private static final long serialVersionUID = 5947372850605296857L;
	
	/**
	 * Value of the Transfer checkbox column (index 5) for a ticked row, as tested in
	 * windowCloseAllowed and getTransferInfo.
	 */
	private static final String HOST_TRUE = "1";

	public CrossDockTransferQueue(String title, HashMap<String, String> data) {
		super(title);
		this.data = data;
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		
		InputPanel panel = new InputPanel();
		panel.add("From Branch:", new JLabel(data.get("StockFromBranch")));
		panel.add("Purchase Order:", new JLabel(data.get("PONbr")));
		
		add(panel, BorderLayout.NORTH);
		// queueTable is assigned here and filled later by setTransferData from frameOpened, so
		// this must run first.
		queueTable = getQueueTable();
		add(queueTable.getScrollContainer(), BorderLayout.CENTER);		
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		setTransferData();
	}


	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[3];

		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Edit", 'E');
		// These labels are the same strings that actionPerformed compares against, so renaming a
		// label needs its branch there changed too.
		menus[1].addItem("Create Transfer", KeyEvent.VK_T, 'T', this);
		menus[1].addItem("Add Transfer", KeyEvent.VK_F3, 'R', this);
		menus[1].addSeparator();
		menus[1].addItem("Deselect All", KeyEvent.VK_D, 'D', this);
		menus[1].addItem("Select Highlighted Rows", KeyEvent.VK_S, 'S', this);

		menus[2] = new EMenu("View", 'V');
		menus[2].setParentPane(this);
		menus[2].addItem("Inventory Inquiry", KeyEvent.VK_I, 'I', this);

		return menus;
	}

	// Build the Queue table
	private EclipseTable getQueueTable() {
		EclipseTableColumn[] columns = createTableColumns();
		EclipseTable table = new EclipseTable(columns, false, true);

		return table;
	}

	private EclipseTableColumn[] createTableColumns() {
		// The indexes here are the ones used by getIDValueAt and setIDValueAt elsewhere: 1 buy
		// line, 2 to branch, 4 suggested quantity, 5 transfer flag, while the ID value of column 0
		// is read as the product ID.
		int colCount = 6;
		EclipseTableColumn[] cols = new EclipseTableColumn[colCount];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Description", false, 35);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Buy Line", false);
		cols[2] = TableColumnFactory.createReadOnlyColumn("To Branch", false);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Unit of Measure", false, 15);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Suggested Quantity", false, 18);
		cols[5] = TableColumnFactory.createCheckBoxColumn("Transfer", true, 8);
		return cols;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Create Transfer")) {
			createTransfer();
		} else if (cmd.equals("Add Transfer")) {
			addTransfer();
		} else if (cmd.equals("Inventory Inquiry")) {
			viewInventory();
		} else if (cmd.equals("Deselect All")) {
			deselectAll();
		} else if (cmd.equals("Select Highlighted Rows")) {
			selectHighlighted();
		}
	}

	private void setTransferData() {

		queueTable.clearTable();

		EDynArray returnInfo = new EDynArray(); // dynarray returned from
												// subroutine
		EDynArray tableData = new EDynArray(); // dynarray used in table

		// Arguments 0 to 2 are ToPNS, the source branch and the destination branch; argument 3
		// comes back with the queue, one attribute per field and one value per row.
		EclipseSubroutine subr = new EclipseSubroutine(
				"XDOCK.XFER.QUEUE.INIT", 4);
		subr.setArg(0, data.get("ToPNS"));
		subr.setArg(1, data.get("StockFromBranch")); // FromBranch
		subr.setArg(2, data.get("ToBranch"));

		try {
			subr.call();
			returnInfo = new EDynArray(subr.getArg(3));
		} catch (Exception e) {
			LOGGER.error(
					"Failed to complete call to subroutine XDOCK.XFER.QUEUE.INIT.",
					e);
		}

		// If the call threw, returnInfo is still empty, count is 0 and the table is set to no
		// rows.
		int count = returnInfo.dcount(1);

		// Host data is transposed so that attribute n, value r becomes table row r; for example
		// row 2's buy line comes from returnInfo.get(7, 2). Column 1 holds two sub-values, product
		// ID and then description.
		for (int rowCounter = 1; rowCounter <= count; rowCounter++) {

			tableData.set(rowCounter, 1, 1, returnInfo.get(1, rowCounter)); // ProductId
			tableData.set(rowCounter, 1, 2, returnInfo.get(6, rowCounter)); // Description
			tableData.set(rowCounter, 2, returnInfo.get(7, rowCounter)); // BuyLine
			tableData.set(rowCounter, 3, returnInfo.get(2, rowCounter)); // ToBranch
			tableData.set(rowCounter, 4, returnInfo.get(5, rowCounter)); // UoM
			tableData.set(rowCounter, 5, returnInfo.get(3, rowCounter)); // Transfer
																			// quantity
			tableData.set(rowCounter, 6, returnInfo.get(4, rowCounter)); // TransferFlag
		}

		queueTable.setData(tableData, true);
	}

	private void deselectAll() {
		// Writes 0, the unticked value, into the Transfer column of every row, including rows with
		// an empty buy line.
		for (int i = 0; i < queueTable.getRowCount(); i++) {
			queueTable.setIDValueAt(0, i, 5, false);
		}
	}

	private void selectHighlighted() {
		// Ticks the Transfer column with 1 for each highlighted row; rows that are not highlighted
		// keep their current value.
		int[] selectedRows = queueTable.getSelectedRows();
		int count = selectedRows.length;

		for (int x = 0; x < count; x++) {
			queueTable.setIDValueAt(1, selectedRows[x], 5, false);
		}
	}

	private void viewInventory() {
		// The product ID is the ID value of the first column, set in setTransferData; the inquiry
		// opens for the source branch.
		int row = queueTable.getSelectedRow();
		String productID = queueTable.getIDValueAt(row, 0);

		EclipseWindowController.createWindow(this, new InventoryInquiry(
				productID, data.get("StockFromBranch")));
	}

	private void createTransfer() {
		// With an empty list, XDOCK.XFER.ITEMS is given no existing transfer to add to.
		transferItems(new EDynArray());
	}

	private void addTransfer() {
		// The user picks an open transfer for each destination branch before the same
		// transferItems call.
		EDynArray addToTransfers = getOpenTransfers();
		transferItems(addToTransfers);
	}

	// Called when the window would like to be closed; if the return value is
	// false the window
	// will remain open
	@Override
	public boolean windowCloseAllowed() {
		// Reset so that the result of an earlier transferItems call cannot block this close.
		transferFailed = false;
		int rowCount = queueTable.getRowCount();

		// does anything need to be transfered?
		for (int i = 0; i < rowCount; i++) {
			// The first checked row is enough to ask; break stops more prompts, and the window
			// closes whatever is picked, unless creating the transfers fails.
			if (queueTable.getIDValueAt(i, 5).equals(HOST_TRUE)
					&& !queueTable.getIDValueAt(i, 1).equals("")) {
				String msg = "You have selected items to transfer.  Do you want exit with without transfering?";
				String[] buttons = { "Exit", "Create transfers then exit",
						"Add to open transfers then exit" };
				char[] mnemonics = { 'E', 'C', 'A' };
				int choice = EclipseOptionPane
						.showOptionDialog("Confirm Exit", this, msg,
								"Confirm Exit", EclipseOptionPane.QUESTION_MESSAGE, buttons, mnemonics, 0);
				// Any choice other than 1 or 2, including 0 for Exit, skips the transfer and
				// leaves transferFailed false, so the window closes.
				if (choice == 1) {
					createTransfer();
				} else if (choice == 2) {
					addTransfer();
				}
				break;
			}
		}
		return !transferFailed;
	}

	private EDynArray getOpenTransfers() {
		// what are the open transfers from this branch to every other branch?
		EDynArray addToTransfers = new EDynArray();

		// Argument 0 is the ticked rows and argument 1 the source branch; argument 2 returns one
		// destination branch per attribute, and argument 3 returns each branch's open transfers at
		// the same attribute position.
		EclipseSubroutine subr = new EclipseSubroutine("XDOCK.GET.OPEN.XFERS",
				4);
		subr.setArg(0, getTransferInfo());
		subr.setArg(1, data.get("StockFromBranch"));

		try {
			subr.call();
		} catch (Exception e) {
			LOGGER.error(
					"Failed to complete call to subroutine XDOCK.GET.OPEN.XFERS.",
					e);
		}

		EDynArray toBranches = new EDynArray(subr.getArg(2));
		EDynArray openTransfers = new EDynArray(subr.getArg(3));

		int branchCount = toBranches.dcount();
		for (int brPos = 1; brPos <= branchCount; brPos++) {
			String toBranch = toBranches.toString(brPos);
			// Position brPos of attribute 1 (branch) pairs with position brPos of attribute 2
			// (chosen transfer); attribute 2 stays empty for a branch with no open transfer.
			addToTransfers.set(1, brPos, toBranch);
			int transferCount = openTransfers.dcount(brPos);
			// A branch with no open transfers shows a notice and leaves its slot empty, exactly
			// one is used without asking, and two or more open a menu whose selected ID is stored.
			switch (transferCount) {
			case 0:
				String msg = "There are no open transfers to branch "
						+ toBranch + ".  A new transfer will be created.";
				EclipseOptionPane.showMessageDialog("NO.OPEN.XFERS", this, msg);
				break;
			case 1:
				addToTransfers.set(2, brPos, openTransfers.get(brPos));
				break;
			default:
				MenuTableDialog dialog = new MenuTableDialog(this,
						"Open Transfers Br to " + toBranch,
						openTransfers.get(brPos), openTransfers.get(brPos));
				dialog.showDialog();
				addToTransfers.set(2, brPos, dialog.getSelectedID());
				break;
			}
		}
		// With no branches an error is shown and the empty list is returned, and addTransfer still
		// passes it to transferItems.
		if (branchCount == 0) {
			EclipseOptionPane.showErrorMessage("NO.BRACHES", this,
					"No items are selected to transfer to other branches");
		}
		return addToTransfers;
	}

	private EDynArray getTransferInfo() {

		// count numbers ticked rows from 1 so they are packed without gaps; for example, ticked
		// table rows 0 and 3 become values 1 and 2.
		int count = 0;
		EDynArray transferInfo = new EDynArray();
		for (int i = 0; i < queueTable.getRowCount(); i++) {
			// A row counts only if its Transfer column is 1 and its buy line is not empty, the
			// same test that windowCloseAllowed uses.
			if (queueTable.getIDValueAt(i, 5).equals(HOST_TRUE)
					&& !queueTable.getIDValueAt(i, 1).equals("")) {
				count += 1;
				transferInfo.set(1, count, queueTable.getIDValueAt(i, 0)); // ProductID
				transferInfo.set(2, count, queueTable.getIDValueAt(i, 2)); // ToBranch
				transferInfo.set(3, count, queueTable.getIDValueAt(i, 4)); // Qty
				transferInfo.set(4, count, queueTable.getIDValueAt(i, 5)); // Flag
			}
		}
		return transferInfo;
	}

	private void transferItems(EDynArray addToTransfers) {
		transferFailed = false;
		// Arguments 0 to 2 go in; 3 returns the created orders, 4 the auto-process flag and 5 the
		// messages to show.
		EclipseSubroutine subr = new EclipseSubroutine("XDOCK.XFER.ITEMS", 6);
		subr.setArg(0, getTransferInfo());
		subr.setArg(1, data.get("StockFromBranch"));
		subr.setArg(2, addToTransfers);

		try {
			subr.call();
		} catch (Exception e) {
			LOGGER.error(
					"Failed to complete call to subroutine XDOCK.XFER.ITEMS.",
					e);
			// Returning here skips messages and orders, and the flag keeps the window open when
			// the call came from windowCloseAllowed.
			transferFailed = true;
			EclipseOptionPane.showErrorMessage("XDOCK.XFER.ITEMS", this,
					"The transfers could not be created.");
			return;
		}

		// Each message is shown in its own error dialog, one after another, before any created
		// order is handled.
		EDynArray messages = new EDynArray(subr.getArg(5));
		int messageCount = messages.dcount();
		// Messages are numbered from 1, as dcount counts them.
		for (int i = 1; i <= messageCount; i++) {
			EclipseOptionPane.showErrorMessage("XDOCK.XFER.ITEMS", this,
					messages.get(i));
		}

		// Process the orders returned from the subroutine
		EDynArray ordersCreated = new EDynArray(subr.getArg(3));// (OID.GEN
																// OID.GEN ...)
																// dynarray of
																// succesfull
																// orders
																// created
		boolean autoProcess = Tools.uniBoolean(subr.getArg(4)); // YES/NO

		if (!ordersCreated.equals("")) {
			// After raise, the list is walked with dcount and toString(xx), one order per entry.
			ordersCreated = ordersCreated.raise(1, 1);
			String oid;
			int oid_ct = ordersCreated.dcount();
			for (int xx = 1; xx <= oid_ct; xx++) {
				int gen;
				oid = ordersCreated.toString(xx);
				// Each entry has the form order ID, dot, generation: for "1234.2", gen is 2 and
				// oid becomes "1234".
				gen = Tools.uniInt(Tools.field(oid, ".", 2));
				oid = Tools.field(oid, ".", 1);
				// With auto-processing, each order goes through shipTransfer; otherwise it opens
				// in an order entry dialog, one order after another.
				if (autoProcess) {
					shipTransfer(this, oid, gen);
				}else{
					OrderEntry oe = new OrderEntry("T", oid, false, gen);
					EclipseWindowController.showDialog(this, oe, true);
				}
			}
			// The queue is reloaded only when orders came back, so transferred rows are refreshed
			// from the host.
			setTransferData();
		}
	}

	/**
	 * Static, so it needs only a parent pane and the order. Ledger read errors are shown, but work
	 * goes on whenever a ledger is still returned. Shipping is offered only when this generation
	 * has no invoice ID; either way, the print status is set to Y through OE.UPD.PRINT.STAT and
	 * the order is printed.
	 */
	protected static void shipTransfer(ContentPane parent, String oid, int gen) {
		EDynArray errors = new EDynArray();
		Ledger led = Ledger.readLedger(parent, oid, false, errors);
		if (errors != null && !errors.equals("")) {
			EclipseOptionPane.showErrorMessage("ledgerReadError", parent,
					errors);
		}
		if (led != null) {
			if (led.getField(Ledger.INVOICE_ID, gen).equals("")) {
				String shipDate = ToolsDateTime.convertEclipseDate(led
						.getField(Ledger.SHIP_DATE));
				if (EclipseOptionPane
						.showConfirmDialog("shipTransfer", parent,
								"Ship quantity on " + shipDate, "Ship Transfer",
								EclipseOptionPane.YES_NO_OPTION) == EclipseOptionPane.YES_OPTION) {
					// Status S is set for this generation only when the user answers Yes.
					OrderTools.updateStatus(parent, led, "S", gen);
				}
			}
			OESubroutine subr = new OESubroutine(led, "OE.UPD.PRINT.STAT", 3);
			subr.setArg(0, oid);
			subr.setArg(1, gen);
			subr.setArg(2, "Y");
			try {
				subr.call();
			} catch (Exception e) {
				LOGGER.error(
						"Failed to complete call to subroutine OE.UPD.PRINT.STAT.",
						e);
			}
			OrderTools.printOrder(parent, led, false);
			// The ledger is unlocked here unless isPrevLock reports true.
			if (!led.isPrevLock()) {
				led.unlock();
			}
		}
	}
	
	private static final Logger LOGGER = Logger
	        .getLogger(CrossDockTransferQueue.class);

}
