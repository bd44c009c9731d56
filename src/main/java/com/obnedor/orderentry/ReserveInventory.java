/*
 * Runs a Swing screen for entering and maintaining reserve orders. The top field takes an order ID
 * starting with "S", a "." plus a numeric bill-to ID, or search text, and the last two lead
 * through menu dialogs to pick a customer and then an existing order or a new one. Table lines of
 * quantity and product are checked and filled in by OE.RESERVE.GET.LINE, orders are loaded through
 * OE.RESERVE.RECALL, and saving and cancelling go through OE.RESERVE.UPD.LED. The methods share
 * billto, shipto, ledger, the changed flag and saveList; saveList records the lines loaded from
 * the ledger so that a save can work out which lines were added, deleted or changed. The table
 * accepts input only once billto and shipto are both set, and nextItem clears all of this state
 * and unlocks the ledger.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.OrderEntryProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.userdefined.ScreenSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ReserveInventory extends ContentPane implements
		ActionListener, InputChangeListener {
	/**
	 * Ship-to ID, taken from the customer's first ship-to or from the recalled ledger; while it is
	 * empty the editability verifier blocks every table cell.
	 */
	protected String shipto = "";

	/**
	 * Bill-to customer ID, with an empty string meaning none has been chosen; cusMaint and the
	 * editability verifier both test for empty.
	 */
	protected String billto = "";

	/**
	 * Top input for an order ID, a "." bill-to ID or search text; its changes go to getBtSt and do
	 * not set changed.
	 */
	protected InputField btOrderField;

	protected BranchInputField brField;

	protected InputField poField;

	protected InputField orderByField;

	protected EclipseTable table;

	protected DateInput dateField;

	protected JLabel orderLabel;

	/**
	 * Set by header or table edits, row deletes and createNewOrder; cleared by nextItem and by a
	 * save that yields a ledger. It gates saveData and the close prompt.
	 */
	protected boolean changed;

	/**
	 * Current order, null while a new order is being built. When it is present, saves use "UPDATE"
	 * and subroutines are built as OESubroutine on it, and it is unlocked on next item and, unless
	 * view only, on close.
	 */
	protected Ledger ledger;

	protected EButton saveOrder;

	protected EButton cancelOrder;

	/**
	 * Added as the first row of the order menu and compared for equality with the selected ID, so
	 * this text is both what the user sees and what marks the new-order choice.
	 */
	private static String NEW_LABEL = "<html><b>Create New Order</b></html>";

	/**
	 * Snapshot taken at recall: attribute 1 holds ledger line IDs, 2 quantities and 3 product IDs,
	 * with one value position per loaded line; getUpdateData compares the current rows against it.
	 */
	private EDynArray saveList = new EDynArray();

	/**
	 * Its label holds the view state: while it reads "Expanded View", synopsis mode is on.
	 */
	private EButton viewButton;

	public ReserveInventory() {
		super("Reserve Order Entry");
	} // end Constructor

	public boolean hasExternalMenus() {
		return true;
	} // end hasExternalMenus()

	/**
	 * These labels match the command strings compared in actionPerformed, so a label and its
	 * branch there must change together.
	 */
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this);
		menus[0].addItem("Next Item", java.awt.event.KeyEvent.VK_N,
				java.awt.event.KeyEvent.VK_PERIOD, this);
		menus[0].addItem("Save Order", java.awt.event.KeyEvent.VK_S, java.awt.event.KeyEvent.VK_S,
				this, true, true);
		menus[0].addItem("Cancel Order", java.awt.event.KeyEvent.VK_L, java.awt.event.KeyEvent.VK_L,
				this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Change Log", 103, 0, this, true, true);
		menus[0].addExitItem(this);
		menus[1] = new EMenu("Maintenance", 'M', this);
		menus[1].addItem("Product Maintenance", 0, 0, this, true, true);
		menus[1].addItem("Bill-To Customer Maintenance", 0, 0, this, true, true);
		return menus;
	} //end getExternalMenus()

	/**
	 * Returns the ledger line ID kept under "LDIDS" for the row, or "0" when none is stored; "0"
	 * marks an unsaved line, which getUpdateData sends as an add and recallOrder leaves out of
	 * saveList.
	 */
	private String getLdid(int row) {
		String ldid = "0";
		Object o = table.getAdditionalData("LDIDS", row);
		if ((o != null) && (!o.toString().equals("")))
			ldid = o.toString();

		return ldid;
	} //end getLdid(int)

	/**
	 * Column 0 is quantity and column 1 is product. A product edit always rechecks the line, and a
	 * quantity edit rechecks it only when a product is already present. On rejection the cell's ID
	 * and display go back to the old ID without firing events, and changed is set in either case.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {

		if (e.getColumn() == 1) {
			if (updatePN(e.getRow()) == false) {
				table.setIDValueAt(e.getOldID(), e.getRow(), e.getColumn(),
						false);
				table.setDisplayValueAt(e.getOldID(), e.getRow(), e.getColumn(),
						false);
			} //end if

		} else if (e.getColumn() == 0) {
			if (table.getIDValueAt(e.getRow(), 1).equals("") == false) {
				if (updatePN(e.getRow()) == false) {
					table.setIDValueAt(e.getOldID(), e.getRow(), e.getColumn(),
							false);
					table.setDisplayValueAt(e.getOldID(), e.getRow(), e
							.getColumn(), false);
				} //end if

			} //end if

		} //end if

		changed = true;

	} //end inputValueChanged(TableInputChangeEvent)

	/**
	 * True while synopsis mode is on, that is, while the button offers the expanded view.
	 */
	private boolean sypnosis() {
		return viewButton.getText().equals("Expanded View");
	} //end sypnosis()

	/**
	 * Opens customer maintenance only after a bill-to has been chosen.
	 */
	private void cusMaint() {
		if (! "".equals(billto))
			EclipseWindowController.createWindow(this, new CustomerMaint(billto));
	} //end cusMaint()

	/**
	 * Does nothing when no row is selected or the selected row has no product ID.
	 */
	private void productMaint() {
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		
		String pn = table.getIDValueAt(row, 1);
		if ("".equals(pn)) {
            return;
        }
		EclipseWindowController.createWindow(this, new ProductMaint(pn));

	} //end productMaint()

	/**
	 * Checks one row's quantity and product, then asks OE.RESERVE.GET.LINE for the line values and
	 * writes them into columns 0 to 4. Returns false when the row should be rolled back. Returns
	 * true on success, and also when the call throws.
	 */
	private boolean updatePN(int row) {
		String qoAlpha = table.getIDValueAt(row, 0);

		String err = "";

		// A quantity starting with '0', such as "0" or "05", counts as not positive.
		if ((qoAlpha.length() > 0) && (qoAlpha.charAt(0) == '0')) {
			err = "Please enter a positive quantity!";
		} //end if

		// A blank quantity replaces the earlier message; both checks run before the product is
		// looked at.
		if (qoAlpha.trim().toString().equals(""))
			err = "Please enter a valid quantity!";

		if (! "".equals(err)) {
			EclipseOptionPane.showErrorMessage("pe3", this, err);
			return false;
		} //end if

		String pn = table.getIDValueAt(row, 1);
		// A non-numeric product ID fails with no message, and the caller simply restores the old
		// cell value.
		if (!Tools.isNumeric(pn, true))
			return false;

		if (qoAlpha.trim().startsWith("-")) {
			EclipseOptionPane.showErrorMessage("pe2", this, "Only Positive Quantity is Allowed! ");
			return false;
		} //end if

		Product product = new Product(pn);

		// Only product status "1" or "2" passes; any other status shows the stock/nonstock error.
		if (!product.getField(Product.STATUS).equals("1")
				&& !product.getField(Product.STATUS).equals("2")) {
			EclipseOptionPane.showErrorMessage("pe1", this, "Only Stock and Nonstock items are Allowed!");
			return false;
		} //end if

		// Arguments 0 to 2, 6 and 7 are inputs. After the call, argument 3 holds the line data, 4
		// the unit-of-measure choices and 5 a status word.
		EclipseSubroutine sub = new EclipseSubroutine("OE.RESERVE.GET.LINE", 8);
		sub.setArg(0, qoAlpha);
		sub.setArg(1, pn);
		sub.setArg(2, brField.getID());
		sub.setArg(6, billto);
		sub.setArg(7, shipto);

		try {
			sub.call();
			String updOk = sub.getArg(5);
			EDynArray lineData = new EDynArray(sub.getArg(3));

			// "SEL.UM" means the user must choose a unit. The quantity text is rebuilt from the
			// choice, written into column 0, and the method calls itself so the subroutine sees
			// the new quantity. If position 2 is 3, position 3 is "X" and position 4 is 0, the
			// result is "3X".
			if (updOk.equals("SEL.UM")) {
				EDynArray data = new EDynArray(sub.getArg(4));

				EDynArray sel_data = OEActionManager.selectUM(this, data.get(1),
						data.get(2), data.get(3, 1).toString(), data.get(3, 2)
								.toString(), data.get(3, 3).toString(), data
								.get(3, 4).toString());

				if ((sel_data != null) && (!sel_data.toString().equals(""))) {
					qoAlpha = "";
					if (sel_data.toInt(2) > 0) {
						qoAlpha = sel_data.get(2).toString()
								+ sel_data.get(3).toString();
					} //end if

					if (sel_data.toInt(4) > 0)
						qoAlpha = qoAlpha + sel_data.get(4).toString()
								+ sel_data.get(5).toString();

					table.setValueAtAbsolute(qoAlpha, row,
							0, false);
					return updatePN(row);
				}  else{
                    return false;
                } //end if

			} //end if

			// The full description is kept under "DESCS" so displayView can switch views later
			// without another call.
			table.setAdditionalData("DESCS", lineData.toString(1, 2, 2), row);
			table.setValueAtAbsolute(lineData.toString(1, 1), row,
					0, false);

			// In synopsis mode the product cell shows the product ID joined by a separator
			// character to only the first value of the raised description.
			if (sypnosis()) {
				String x = lineData.get(1, 2, 2).raise(1).toString(1, 1, 1);
				String id = lineData.toString(1, 2, 1);
				lineData.set(1, 2, id + "ü" + x);
			} //end if

			table.setValueAtAbsolute(lineData.toString(1, 2), row,
					1, false);
			table.setValueAtAbsolute(lineData.toString(1, 3), row,
					2, false);
			table.setValueAtAbsolute(lineData.toString(1, 4), row,
					3, false);
			table.setValueAtAbsolute(lineData.toString(1, 5), row,
					4, false);

		} catch (Exception ex) {
			// Errors are only printed, so the row keeps its new value.
			ex.printStackTrace();
		} //end try & catch

		return true;
	} //end updatePN(int)

	/**
	 * Changes to the top field go to getBtSt and leave changed alone; a change to any other header
	 * field marks the order changed.
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(btOrderField)) {
			getBtSt(e.getNewID());
		} else{
            changed = true;
        } //end if

	} //end InputValueChanged(InputChangeEvent)

	/**
	 * Closes at once when the user lacks the SOE.RESERVE.ORDER.EDIT key. Otherwise it checks the
	 * control record, takes the default branch from TTYData field 1, sets the date to today and
	 * switches on ID-only mode for the components registered with addIDOnlyComponent.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		if (! Authorization.checkKey("SOE.RESERVE.ORDER.EDIT")) {
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow(false);
			return;
		}

		EDynArray data = Tools.readControlRecord("USE.RESERVE.INTY");
		if (data.equals("")) {
			EclipseOptionPane.showErrorMessage("reserveInventory", this,
							"ERROR: The control record 'Use Reserve Inventory' is currently disabled!");
			closeWindow();
		} //end if

		
		String br = TTYData.getField(1);
		brField.setValue(br);

		dateField.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		setIDOnly(true);
	} //end frameOpened(EclipseFrameEvent)

	/**
	 * Saves the view choice under "view_opt", which createTable reads back at the next open, and
	 * releases the ledger lock unless the screen was view only.
	 */
	public void frameClosed(EclipseFrameEvent e) {
		String viewOpt = "sypnosis";
		if (viewButton.getText().equals("Synopsis View"))
			viewOpt = "expanded";
		ScreenSettings.setSetting("view_opt", getScreenID(), viewOpt);
		if ((ledger != null) && (!view_only))
			ledger.unlock();
	} //end frameClosed(EclipseFrameEvent)

	/**
	 * Handles the three top-field forms in turn: an order ID starting with "S" is recalled
	 * directly, ".id" is checked as a bill-to, and anything else goes to search.
	 */
	private void getBtSt(String value) {
		if (Tools.isOrderId(value) && value.startsWith("S")) {
			String msg = "";
			EDynArray rec = Tools.readRecord("LEDGER", value);
			if (rec == null) {
				msg = "Invalid Order ID";
			} else {
				// The ledger is built before its status is checked; on any error nextItem unlocks
				// it and sets it back to null.
				ledger = new Ledger(value, rec, false, false);
				if (! ledger.getAllGensField(Ledger.ORDER_STATUS)
						.equals("R")) {
					msg = value + " is not a Reserve Order";
				} //end if

			} //end if

			if (! "".equals(msg)) {
				EclipseOptionPane.showErrorMessage("e5", this, msg);
				nextItem();
			} else {
				// Recalls the order and asks for a lock.
				recallOrder(value, true);
			} //end if

		} else if (value.startsWith(".")) {
			// Takes the text after the first "."; ".1234" gives "1234". A non-numeric ID does
			// nothing.
			String id = Tools.field(value, ".", 2);
			if (Tools.isNumeric(id)) {
				Entity ent = new Entity(Tools.field(value, ".", 2));
				String err = "";

				// Three checks run in order (bill-to flag, at least one ship-to, not a branch cash
				// account), and the first failure decides the message.
				if (! ent.getField(Entity.BILL_TO_FLAG)
						.toBoolean())
					err = value + " - "
							+ ent.getField(Entity.NAME).toString()
							+ " is not a Bill-To Customer";

				if (err.equals("")
						&& ent.getField(Entity.SHIP_TOS).toString().trim()
								.equals(""))
					err = "There is not a Ship-To associated with this customer - "
							+ ent.getField(Entity.NAME);

				if (err.equals("")
						&& ent.getField(
								Entity.ENTITY_TYPE).toBoolean(1,
										7))
					err = value + " - "
							+ ent.getField(Entity.NAME).toString()
							+ " is a Branch Cash Account!";

				if (! err.equals("")) {
					EclipseOptionPane.showErrorMessage("e1", this, err);
					btOrderField.selectAll();
					btOrderField.requestFocus();
					return;
				} //end if

				billto = id;
				// Uses the customer's first ship-to.
				shipto = ent.getField(Entity.SHIP_TOS)
						.toString(1, 1, 1);
				btOrderField.setValue(id, ent.getField(Entity.NAME)
						.toString());

				// Still runs search so the user can choose between that customer's orders and a
				// new one.
				search("." + billto);

			} //end if

		} else {
			search(value);
		} //end if

	} //end getBtSt(String)

	/**
	 * OE.RESERVE.SELECT returns arrays that line up by position: argument 2 holds the IDs, 3 the
	 * descriptions, 4 the ship-tos, 5 the order lists and 6 the display rows. A customer dialog
	 * comes first, then an order dialog. Any cancel or unknown choice clears the top field and
	 * returns focus to it.
	 */
	protected void search(String value) {
		EclipseSubroutine sub = new EclipseSubroutine("OE.RESERVE.SELECT", 7);
		sub.setArg(1, value);

		try {
			sub.call();
			EDynArray btIds = new EDynArray(sub.getArg(2));
			if (btIds.equals("")) {
				String err = "No records found matching this Bill-To information. Please Try again.";
				EclipseOptionPane.showErrorMessage("e1", this, err);
				btOrderField.selectAll();
				btOrderField.requestFocus();
				return;

			} //end if

			EDynArray btDescs = new EDynArray(sub.getArg(3));
			EDynArray stIds = new EDynArray(sub.getArg(4));
			EDynArray oList = new EDynArray(sub.getArg(5));
			EDynArray btDisps = new EDynArray(sub.getArg(6));
			MenuTableDialog d;
			EDynArray heading = new EDynArray();
			heading.set(1, 1, "Customer Name");
			heading.set(1, 2, "Address");
			heading.set(1, 3, "City");
			heading.set(1, 4, "State");
			heading.set(1, 5, "Zipcode");

			d = new MenuTableDialog(this, heading, btDisps.lower(1), btIds
					.lower(1));
			d.setTitle("Bill-To Customers");
			d.showDialog();
			billto = d.getSelectedID();
			if (billto.equals("")) {
				btOrderField.setValue("");
				btOrderField.requestFocus();
				return;
			} //end if

			// The position of the chosen ID indexes the parallel arrays; a negative result means
			// it was not found.
			int pos = Tools.locate(billto, btIds, 0);
			if (pos < 0) {
				btOrderField.setValue("");
				btOrderField.requestFocus();
				return;
			} //end if

			btOrderField.setValue(billto, btDescs.toString(pos));
			((DefaultInputEditor) btOrderField.getEditor()).setToolTipText(btDisps
					.toString(pos).replace('ý', ' '));
			shipto = stIds.toString(pos);

			EDynArray orderList = oList.get(pos);
			heading = new EDynArray();
			heading.set(1, 1, "Order ID");
			heading.set(1, 2, "Branch");
			heading.set(1, 3, "Order Date");
			heading.set(1, 4, "PO#");

			// Puts the new-order row first, using the same text as both display and ID.
			orderList.insert(1, 1, NEW_LABEL);

			d = new MenuTableDialog(this, heading, orderList, orderList);
			d.setTitle("Reserve Orders");
			d.showDialog();
			String selOrder = d.getSelectedID();
			if ("".equals(selOrder)) {
				btOrderField.setValue("");
				btOrderField.requestFocus();
				return;
			} //end if

			if (selOrder.equals(NEW_LABEL)) {
				createNewOrder();
			} else {
				// The selected ID is a whole row; the order ID is its first value.
				recallOrder(new EDynArray(selOrder).toString(1, 1, 1), true);
			} //end if

		} catch (Exception ex) {
			ex.printStackTrace();
		} //end try & catch

	} //end search(String)

	/**
	 * Starts an order with no ledger and sets changed so that saveData will go ahead. Focus goes
	 * to the branch if it is empty, otherwise to the table, and ID-only mode is turned off.
	 */
	protected void createNewOrder() {
		btOrderField.setEnabled(false);
		orderLabel.setText("***New Order***");
		changed = true;

		if (brField.getID().equals("")) {
			brField.requestFocus();
		} else{
            table.requestFocus();
        } //end if

		setIDOnly(false);
	} //end createNewOrder()

	/**
	 * Recalls with no error lines to append.
	 */
	protected void recallOrder(String selOrder, boolean lock) {
		recallOrder(selOrder, lock, new EDynArray());
	} //end recalOrder(String, boolean<lock>)

	/**
	 * Rewrites the product column display of every row from its stored "DESCS": the synopsis view
	 * shows only the first value of the raised description, and the expanded view shows all of it.
	 * Rows with no stored description stay as they are.
	 */
	protected void displayView(boolean syp) {
		for (int i = 0; i < table.getRowCount(); i++) {
			Object o = table.getAdditionalData("DESCS", i);
			if ((o != null) && (! "".equals(o))) {
				EDynArray disp = new EDynArray(o);
				if (syp)
					table.setDisplayValueAt(disp.raise(1)
							.toString(1, 1, 1), i, 1, false);
				else
					table.setDisplayValueAt(disp, i, 1, false);
			}
		}
	}
	
	/**
	 * Loads an order into the form. After the call, argument 1 holds the display lines, 2 the
	 * ledger record, 3 the options (1 customer name, 2 tooltip, 3 line IDs), 4 an error message
	 * and 5 the view-only flag. Argument 3 also carries the no-lock flag in.
	 */
	protected void recallOrder(String selOrder, boolean lock,
			EDynArray errorLines) {
		btOrderField.setEnabled(false);

		//attempt lock...
		EclipseSubroutine sub = new EclipseSubroutine("OE.RESERVE.RECALL", 6);

		// When a ledger is already held, the call goes through OESubroutine bound to it.
		if (ledger != null)
			sub = new OESubroutine(ledger, "OE.RESERVE.RECALL", 6);

		sub.setArg(0, selOrder);
		sub.setArg(3, !lock);

		try {
			sub.call();
			EDynArray ledRec = new EDynArray(sub.getArg(2));
			EDynArray dispData = new EDynArray(sub.getArg(1));
			EDynArray opts = new EDynArray(sub.getArg(3));

			String err = sub.getArg(4); //error message...
			boolean vonly = Tools.uniBoolean(sub.getArg(5)); //use this to see if we should set view only mode...

			// An error alone aborts to nextItem. If view-only is also set, the order still loads
			// and the error is then shown as a warning.
			if ((! "".equals(err)) && (!vonly)) { //if view only, we will display warning msg..
				//error occurred..
				EclipseOptionPane.showErrorMessage("e2", this, err);
				nextItem();
			} else {
				//lock ok to use normal view...
				ledger = new Ledger(selOrder, ledRec, false, false);
				ledger.setGen(1);

				billto = ledger.getField(Ledger.DOLLAR_ENTITY);
				shipto = ledger.getField(Ledger.PRODUCT_ENTITY);
				btOrderField.setValue(ledger
					.getField(Ledger.DOLLAR_ENTITY), opts.toString(1));
				((DefaultInputEditor) btOrderField.getEditor()).setToolTipText(opts.toString(2));
				dateField.setID(ledger.getField(Ledger.ORDER_DATE));
				brField.setValue(ledger.getField(Ledger.PRICE_BRANCH));
				poField.setValue(ledger.getField(Ledger.TRANSACTION_ID));
				orderByField.setValue(ledger.getField(Ledger.ORDERED_BY));

				int xc = dispData.dcount();
				EDynArray descs = new EDynArray();
				for (int i = 1; i <= xc; i++) {
					// Each line's full description, by line position, is kept for the "DESCS"
					// data.
					descs.set(i, dispData.get(i, 2, 2));
				} //end for

				// Line IDs and descriptions are attached as per-row data so that getLdid and
				// displayView can find them.
				table.setData(dispData, false, new String[]{"LDIDS", "DESCS"}, new Object[]{opts.get(3).raise(1), descs});
				displayView(sypnosis());

				// Lines that failed the last save are appended after the ledger lines so the user
				// can correct them.
				if (! errorLines.toString().equals("")) {
					int ct = errorLines.dcount();
					for (int k = 1; k <= ct; k++) {
						table.addRow(errorLines.get(k));
					} //end for

				} //end if

				orderLabel.setText(selOrder);
				setIDOnly(false);
			} //end if

			if (vonly) { //order locked.. view only...
				setViewOnly(true);
				EclipseOptionPane.showErrorMessage("m1", this, err);
			} //end if

			// Rebuilds the snapshot from rows that have a line ID. Rows with IDs 7, 0 and 9 fill
			// saveList positions 1 and 2 with 7 and 9.
			int ct = 1;
			saveList.setValue("");
			for (int i = 0; i < table.getRowCount(); i++) {
				if (! "0".equals(getLdid(i))) { //nonzero means editable row which
                                                // came from ledger...
					saveList.set(1, ct, getLdid(i));
					saveList.set(2, ct, table.getIDValueAt(i,
							0));
					saveList.set(3, ct, table.getIDValueAt(i,
							1));
					ct++;
				} //end if

			} //end for

		} catch (Exception ex) {
			ex.printStackTrace();
		} //end try & catch

	} //end recallOrder(String, boolean<lock>, EDynArray<error rows>)

	/**
	 * createTable has to run before createStatusBar, because the status bar uses
	 * table.getLineInfoComponent().
	 */
	public void initContent() {
		this.setLayout(new BorderLayout());
		this.add(createTable(), BorderLayout.CENTER);
		this.add(createInputs(), BorderLayout.NORTH);
		this.add(createStatusBar(), BorderLayout.SOUTH);
	} //end initContent()

	/**
	 * Splits the bar 30/40/30 between the order number, the view-only label and the table's line
	 * info.
	 */
	protected EclipseStatusBar createStatusBar() {
		orderLabel = new JLabel();
		orderLabel.setForeground(UIManager
				.getColor("EclipseLabelValueColor"));
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Order#: ", orderLabel, .30);
		bar.add("", getViewOnlyLabel(), .40);
		bar.add("", table.getLineInfoComponent(), .30);
		return bar;
	} //end createStatusBar()

	/**
	 * Lays out three rows: the top field spanning four columns, then branch and order date, then
	 * PO and ordered-by. The date is disabled and is only ever set by code.
	 */
	protected JPanel createInputs() {
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;

		// Not registered as view-only or ID-only, so it stays usable in both modes.
		btOrderField = new InputField("order", new BTValidation(), -1,true);

		btOrderField.addInputChangeListener(this);

		brField = new BranchInputField("br", 10, false, false);
		addViewOnlyComponent(brField);
		addIDOnlyComponent(brField);
		brField.addInputChangeListener(this);

		poField = new InputField("po", null, 20, true);
		poField.setPreferredWidth(20);
		addViewOnlyComponent(poField);
		addIDOnlyComponent(poField);
		poField.addInputChangeListener(this);

		orderByField = new InputField("ob", null, 25, true);
		orderByField.setPreferredWidth(25);
		addViewOnlyComponent(orderByField);
		addIDOnlyComponent(orderByField);
		orderByField.addInputChangeListener(this);

		dateField = new DateInput("date");
		dateField.setEnabled(false);

		gc.weightx = 0.0;
		p.add(new JLabel("Bill-To Customer/Order #"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		gc.gridwidth = 4;
		p.add(btOrderField, gc);

		gc.gridx = 0;
		gc.weightx = 0.0;
		gc.gridy++;
		gc.gridwidth = 1;
		p.add(new JLabel("Branch"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(brField, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		p.add(new JLabel("Order Date"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(dateField, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		p.add(new JLabel("PO #"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(poField, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		p.add(new JLabel("Order By"), gc);

		gc.gridx++;
		gc.weightx = 1.0;
		p.add(orderByField, gc);

		return p;
	} //end createInputs()

	/**
	 * Builds five columns: quantity, product, available, sell price and extended, with sell price
	 * and extended totalled. The Save and Cancel buttons are disabled in view-only and ID-only
	 * modes.
	 */
	protected JPanel createTable() {
		JPanel p = new JPanel(new BorderLayout());
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		cols[0] = TableColumnFactory.createInputTableColumn("Quantity", null, 12, true, false);
		cols[1] = TableColumnFactory.createInputTableColumn("Product Description", new PValidation(), -1, true, true, 40);

		cols[2] = TableColumnFactory.createReadOnlyColumn("Available", "RIGHT", 12, -1, -1);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Sell Price", "RIGHT", 12, -1, -1);
		cols[3].setIsTotaled(true);
        cols[3].setOverridenTotalValue("Order Total");
		cols[4] = TableColumnFactory.createNumberColumn("Extended", 2, 2, false, true, false, true, 15, -1, -1, 0, null, true);
		cols[4].setIsTotaled(true);
        cols[4].setEditable(false);

		table = new EclipseTable(cols, true, false, true) {
			private static final long serialVersionUID = 1L;
            
            public void deleteRow(int row) {
                super.deleteRow(row);
                // Deleting a row counts as a change, so the save and close prompts notice it.
                ReserveInventory.this.changed = true;
            } //end deleteRow(int)

			public void insertRow(int row) {
				super.insertRow(row);
				// Puts the cursor on the quantity cell of the new row, since product input needs a
				// quantity first.
				selectCellAt(row, 0);
			} //end insertRow(int)

			// skip adding another row while the last one is still empty
			public void addRow() {
				int ct = this.getRowCount();
				if ((ct > 0)
						&& ("".equals(this
								.getIDValueAt(ct - 1, 0)))
						&& ("".equals(this
								.getIDValueAt(ct - 1, 1))))
					return;
				super.addRow();
			}
		};
		table.setEnterToTabMap();

		// Blocks all editing until both bill-to and ship-to are known, and blocks the product cell
		// while the quantity is empty.
		table.setEditabilityVerifier(new EditabilityVerifier() {
			public boolean verifyEditability(int row, int col) {
				boolean b = true;
				if (shipto.equals("") || billto.equals(""))
					return false;

				if ((col == 1)
						&& (table.getIDValueAt(row, 0)
								.equals("")))
						return false;
				return b;
			} //end verifyEditability(int, int)
		});

		addViewOnlyComponent(table);
		table.addTableInputChangeListener(this);
		table.setHelpID("reserveTable");

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		EButton sb = new EButton("save", "Save Order", 'S', this);
		addViewOnlyComponent(sb);
		addIDOnlyComponent(sb);

		// Not registered as view-only, so the view can still be switched in view-only mode.
		viewButton = new EButton("vb", "Synopsis View");
		viewButton.setForeground(Color.red);
		viewButton.addActionListener(this);

		// Restores the last saved view by setting the button label.
		String s = ScreenSettings.getSetting("view_opt", getScreenID());
		if (s.equals("sypnosis")) {
			viewButton.setText("Expanded View");
		} //end if

		bp.add(sb);
		EButton cb = new EButton("cancel", "Cancel Order", 'C', this);
		addViewOnlyComponent(cb);
		addIDOnlyComponent(cb);
		bp.add(cb);
		bp.add(viewButton);
		p.add(table.getScrollContainer(), BorderLayout.CENTER);
		p.add(bp, BorderLayout.SOUTH);

		return p;
	} //end createTable()

	/**
	 * Sends each command to its handler; the view button toggles its own label and then redisplays
	 * with the new mode.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save Order")) {
			// saveData clears changed only when the save goes through.
			saveData(true);
		} else if (cmd.equals("Cancel Order")) {
			cancelOrder();
		} else if (cmd.equals("Next Item")) {
			// Goes through windowCloseAllowed so unsaved changes are offered for saving first.
			if (windowCloseAllowed())
				nextItem();
		} else if (cmd.equals("Change Log")) {
			changeLog();
		} else if (cmd.equals("Product Maintenance")) {
			productMaint();
		} else if (cmd.equals("Bill-To Customer Maintenance")) {
			cusMaint();
		} else if (e.getSource().equals(viewButton)) {
			boolean sypnosis = true;
			if (viewButton.getText().equals("Synopsis View")) {
				sypnosis = true;
				viewButton.setText("Expanded View");
			} else {
				sypnosis = false;
				viewButton.setText("Synopsis View");
			} //end if
			displayView(sypnosis);
		} //end if

	} //end actionPerformed(ActionEvent)

	/**
	 * Only opens when an order is loaded.
	 */
	private void changeLog() {
		if (ledger != null) {
			OEViewComment oc = new OEViewComment(ledger);
			EclipseWindowController.createWindow(this, oc);
		} //end if

	} //end changeLog()

	/**
	 * Builds the update record: attribute 1 is the order ID (blank when new), 2 the date, 3 the
	 * PO, 4 ordered-by, 5 the price branch, 6 quantities, 7 products, 8 bill-to, 9 ship-to, 10
	 * adds, 11 deletes and 12 changes.
	 */
	private EDynArray getUpdateData() {
		EDynArray e = new EDynArray();
		if (ledger != null)
			e.set(1, ledger.getID());
		e.set(2, dateField.getID());
		e.set(3, poField.getID());
		e.set(4, orderByField.getID());
		e.set(5, brField.getID()); //price branch

		EDynArray pns = new EDynArray();
		EDynArray qtys = new EDynArray();
		EDynArray ldids = new EDynArray();

		int x = 1;
		// Only rows with a quantity and a numeric product are kept, packed into positions 1, 2 and
		// so on with no gaps.
		for (int i = 0; i < table.getRowCount(); i++) {
			if (! table.getIDValueAt(i, 0).equals("")
					&& Tools.isNumeric(table.getIDValueAt(i, 1),true)) {
				pns.set(1, x, table.getIDValueAt(i, 1));
				qtys.set(1, x, table.getIDValueAt(i, 0));
				ldids.set(1, x, getLdid(i));
				x++;
			} //end if

		} //end for

		e.set(6, qtys);
		e.set(7, pns);
		e.set(8, billto);
		e.set(9, shipto);

		EDynArray addList = new EDynArray();
		// A line whose ID is "0" becomes an add entry of quantity and product joined by a
		// separator character.
		int ct = ldids.dcount(1);
		for (int i = 1; i <= ct; i++) {
			if (ldids.toString(1, i).equals("0"))
				addList.set(1, -1, qtys.toString(1, i) + "ü"
						+ pns.toString(1, i));
		} //end for

		e.set(10, addList);

		EDynArray deleteList = new EDynArray();
		EDynArray changeList = new EDynArray();
		ct = saveList.dcount(1);
		for (int i = 1; i <= ct; i++) {
			int pos = Tools.locate(saveList.toString(1, i), ldids,
					1, 0);
			if (pos <= 0) {
				deleteList.set(1, -1, saveList.toString(1, i));
			} else if ((!saveList.toString(2, i).toString()
					.equals(qtys.toString(1, pos)))
						|| (!saveList.toString(3, i).equals(
								pns.toString(1, pos)))) {
				changeList
						.set(1, -1, ldids.toString(1, pos) + "ü"
								+ qtys.toString(1, pos) + "ü"
								+ pns.toString(1, pos));
			} //end if

		} //end for

		e.set(11, deleteList);
		e.set(12, changeList);
		return e;
	} //end getUpdateData()

	/**
	 * Returns the screen to its empty start state; the ledger is unlocked before being dropped.
	 */
	private void nextItem() {
		btOrderField.setEnabled(true);
		btOrderField.setValue("");
		btOrderField.resetIDFieldState();
		setViewOnly(false);
		table.clearTable();
		shipto = "";
		billto = "";
		poField.setValue("");
		orderByField.setValue("");
		dateField.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		changed = false;
		btOrderField.requestFocus();
		if (ledger != null)
			ledger.unlock();
		ledger = null;
		orderLabel.setText("");
		saveList.setValue("");
		setIDOnly(true);
	} //end nextItem()

	/**
	 * After confirmation, an existing order is sent as "CANCEL" with its ID in arguments 0 and 1.
	 * Errors are printed and the form is reset anyway.
	 */
	private void cancelOrder() {
		String msg = "Are you sure you want to cancel this Reserve Order?";
		if (ledger == null)
			msg = "Are you sure you want to discard all changes?";
		int opt = EclipseOptionPane.showConfirmDialog("c11", this, msg, "Cancel Reserve Order",
				EclipseOptionPane.YES_NO_OPTION);
		if (opt != EclipseOptionPane.YES_OPTION)
			return;
		if (ledger != null) {
			OESubroutine sub = new OESubroutine(ledger, "OE.RESERVE.UPD.LED", 5);
			sub.setArg(0, ledger.getID());
			sub.setArg(1, ledger.getID());
			sub.setArg(2, "CANCEL");
			try {
				sub.call();
			} catch (Exception ex) {
				ex.printStackTrace();
			} //end try & catch

		} //end if

		nextItem();
	} //end cancelOrder()

	/**
	 * Returns early when nothing has changed, when the branch is empty or when the user declines.
	 * Uses "CREATE" without a ledger and "UPDATE" with one, then optionally recalls the result.
	 */
	private void saveData(boolean recall) {
		if (! changed)
			return;
		if (brField.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("showErrorMsg", this, "Please enter a branch", getTitle());
			brField.requestFocus();
			return;
		} //end if

		String update = "UPDATE";
		int opt;
		if (ledger == null) {
			update = "CREATE";
			opt = EclipseOptionPane.showConfirmDialog("o1", this,
							"A New Reserve Order Will Be Created. Do you want to continue?", "Create New Reserve Order",
							EclipseOptionPane.YES_NO_OPTION);
			if (opt != EclipseOptionPane.YES_OPTION)
				return;
		} else {
			opt = EclipseOptionPane.showConfirmDialog("o1", this, "The Current Reserve Order Will Be Updated. Do you want to continue?",
							"Update Reserve Order", EclipseOptionPane.YES_NO_OPTION);
			if (opt != EclipseOptionPane.YES_OPTION)
				return;
		} //end if

		EclipseSubroutine sub = new EclipseSubroutine("OE.RESERVE.UPD.LED", 5);

		if (ledger != null)
			sub = new OESubroutine(ledger, "OE.RESERVE.UPD.LED", 5);

		// Argument 1 is the update record and 2 the mode. After the call, 0 holds the order ID, 3
		// the ledger record and 4 the errors.
		sub.setArg(1, getUpdateData());
		sub.setArg(2, update);

		try {
			sub.call();
			EDynArray led = new EDynArray(sub.getArg(3));
			EDynArray err = new EDynArray(sub.getArg(4));
			EDynArray errLines = new EDynArray();
			boolean createLedger = true;
			// "CREATE.ERR" means no order exists, so no ledger is kept. Other errors are line
			// errors: Continue (0) drops them, and Edit (1) collects the matching rows so the
			// recall adds them back.
			if (! "".equals(err.toString(1, 1, 1))) {
				if (err.toString(1, 1).equals("CREATE.ERR")) {
					EclipseOptionPane.showErrorMessage("e3", this, err);
					createLedger = false;
				} else { //errors, lets ask if they wish to remove...
					String msg = "<html><font color=red>";
					msg += "Some items were not added to order due to errors.<br>"
							+ "Click <b>Continue</b> to remove items with errors. Click <b>Edit</b> to fix the errors";
					msg += "</font><br/>";
					int ct = err.dcount();
					for (int i = 1; i <= ct; i++) {
						msg = msg + "<b>" + err.toString(i, 2, 2) + " of "
								+ err.toString(i, 3) + "</b> : "
								+ err.toString(i, 4) + "<br/>";
					} //end for

					opt = EclipseOptionPane.showOptionDialog("o1", this,
							msg, "Line Item Errors",
							EclipseOptionPane.ERROR_MESSAGE,
							new String[]{"Continue", "Edit"}, 0);

					System.out.println("opt = " + opt);
					if (opt == 1) {
						findErrorLines(errLines, err);
					} //end if

				} //end if

			} //end if

			if (createLedger) {
				ledger = new Ledger(sub.getArg(0), led, false, false);
				orderLabel.setText(ledger.getID());
			} //end if

			// The recall asks for a lock only after a create.
			if (recall) {
				recallOrder(sub.getArg(0), update.equals("CREATE"),
						errLines);
			} //end if

			// changed stays set when creation failed, which windowCloseAllowed uses to keep the
			// window open.
			if (createLedger)
				changed = false;

		} catch (Exception ex) {
			ex.printStackTrace();
		} //end try & catch

	} //end saveData()

	/**
	 * For each table row, looks for an error entry with the same trimmed quantity (value i,2,2)
	 * and product (value i,2,1). Matched rows are copied column by column as the ID and a red HTML
	 * display joined by a separator character, into rows 1, 2 and so on of lines.
	 */
	private void findErrorLines(EDynArray lines, EDynArray err) {
		lines.setValue("");
		int idex = 1;
		int ct = err.dcount();
		for (int i = 0; i < table.getRowCount(); i++) {
			boolean found = false;
			for (int j = 1; j <= ct; j++) {
				String pn = err.toString(j, 2, 1);
				String qo = err.toString(j, 2, 2);
				if (table.getIDValueAt(i, 0).trim().equals(qo) && (pn
						.equals(table.getIDValueAt(i, 1).trim()))) {
					found = true;
					break;
				} //end if

			} //end for

			if (found) {
				for (int c = 0; c < table.getColumnCount(); c++) {
					String id = table.getIDValueAt(i, c);
					String disp = table.getDisplayValueAt(i, c);
					String val = "<html><font color=red>" + disp
							+ "</font></html>";
					lines.set(idex, c + 1, id + "ü" + val);
				} //end for

				idex++;
			} //end if

		} //end for

	} //end findErrorLines(EDynArray, EDynArray)

	/**
	 * Without unsaved changes the close goes ahead with no prompt.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			String msg = "Changes have been made. Do you want to update this Reserve Order?";
			int opt = EclipseOptionPane.showConfirmDialog("cc1", this,
					msg, "Save Changes",
					EclipseOptionPane.YES_NO_CANCEL_OPTION);
			// Returns 0 to keep the window open and 1 to close without saving; 6 saves without a
			// recall and closes only if the save went through. Any other answer also allows the close.
			if (opt == EclipseOptionPane.CANCEL_OPTION)
				return false;
			else if (opt == EclipseOptionPane.NO_OPTION)
				return true;
			else if (opt == EclipseOptionPane.YES_OPTION) {
				saveData(false);
				return !changed;
			}
		} //end if

		return true;
	} //end windowCloseAllowed()

	/**
	 * Product validation used by the product column.
	 */
	public class PValidation extends OrderEntryProductValidation {
		public PValidation() {
			super("", false);
		} //end Constructor
	} //end inner-class PValidation

	/**
	 * When help is requested, shows the user's reserve order history from OE.RESERVE.HIST and
	 * passes the chosen order ID on as both ID and display. Otherwise, or when the dialog is
	 * cancelled, passes the typed word on unchanged. Returns 1 only when the history call throws.
	 */
	public class BTValidation extends Validation {
		
		public BTValidation() {
            super("what","what");
        }

        public int validate(InputField field, Object word, boolean help, String validation_mode) {
            if (help) {
                EclipseSubroutine sub = new EclipseSubroutine("OE.RESERVE.HIST", 2);
                sub.setArg(0, EclipseSession.getUserID());

                try {
                    sub.call();
                    EDynArray data = new EDynArray(sub.getArg(1));
                    String header = "Order #ýCustomer NameýAddressýCityýStateýZipcode";
                    MenuTableDialog d = new MenuTableDialog(field.getContentPane(),
                        new EDynArray(header), data, data);
                    d.setTitle("User Reserve Order History");
                    d.showDialog();

                    EDynArray selected = new EDynArray(d.getSelectedID());

                    if (! selected.toString().equals("")) {
                        fireAllData(field, selected.toString(1, 1, 1),
                            selected.toString(1, 1, 1));

                        return 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    fireInvalidData(field);

                    return 1;
                }
            }

            fireAllData(field, word, word);

            return 0;
        } //end validate(InputField, Object, boolean<help>)
		
		
	} //end inner-class BTValidation

}
