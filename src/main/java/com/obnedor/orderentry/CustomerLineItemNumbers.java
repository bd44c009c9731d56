/*
 * Shows an order's line items in a table where the user enters one customer-supplied value per
 * line: P/O line numbers, customer part numbers with a location, or RGA numbers, chosen by the
 * screen type constant. initContent builds the labels, table and status bar, then frameOpened
 * fills them through loadData, which calls the OE.GET.LINES.REQD.DATA subroutine. Edits flag rows
 * as changed, and saveData sends only those rows, with the entities checked in the Entities menu,
 * to OE.UPD.LINES.REQD.DATA. windowCloseAllowed offers to save pending edits and records whether
 * every line has a value, which callers read through getLinesFilled and getRetValue.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.SessionException;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Displays customer line item numbers in a table. Can be used for P/O Line Numbers on normal orders, as well as RGA Numbers on return orders.
 *
 */
public class CustomerLineItemNumbers extends ContentPane implements
		TableInputChangeListener {

	/**
	 * Operation type passed to the line data lookup.
	 */
	private String operationType = "*AUTO*";

	/**
	 * Creates the Customer Line Item Numbers screen.
	 *
	 * @param type int type of screen
	 * @param order contains the order to be displayed
	 * @param allRequired true if all line item numbers are required
	 * @param showHelpMsg true if the help message needs to be displayed
	 */
	public CustomerLineItemNumbers(int type, Ledger order, boolean allRequired, boolean showHelpMsg) {
		screenType = type;
		this.order = order;
		// Needs this.order assigned on the line above; it derives btOk and altOk, which later
		// decide which Entities menu items exist.
		setBtAltOK();
		this.allRequired = allRequired;
		shouldShowHelp = showHelpMsg;
		retVal = 0;
		viewOnly = order.isViewOnly();
		linesFilled = false;
		// This constructor always sends an empty operation type to the lookup, replacing the
		// "*AUTO*" default.
		this.operationType = "";
	}

	/**
	 * Creates the Customer Line Item Numbers screen.
	 * 
	 * @param type
	 *            int type of screen
	 * @param order
	 *            contains the order to be displayed
	 * @param allRequired
	 *            true if all line item numbers are required
	 * @param showHelpMsg
	 *            true if the help message needs to be displayed
	 */
	public CustomerLineItemNumbers(int type, Ledger order,
			boolean allRequired, boolean showHelpMsg, String opType) {
		screenType = type;
		this.order = order;
		setBtAltOK();		
		this.allRequired = allRequired;
		shouldShowHelp = showHelpMsg;
		retVal = 0;
		viewOnly = order.isViewOnly();
		linesFilled = false;
		// An empty opType keeps the "*AUTO*" default; any other value replaces it.
		if (!opType.equals(""))
			this.operationType = opType;
	}

	/**
	 * Reads the bill-to and ship-to customer numbers from the order and the alternate customer of
	 * the ship-to entity. btOk is true when bill-to and ship-to differ; altOk is true only for a
	 * non-empty alternate that matches neither. Example: bill-to A, ship-to A and alternate B give
	 * btOk false and altOk true.
	 */
	protected void setBtAltOK() {
		btcn = order.getField(Ledger.BILL_TO_ENTITY);
		stcn = order.getField(Ledger.SHIP_TO_ENTITY);
		String altCn = new Entity(stcn).getField(Entity.ALT_CUS).toString();
		btOk = !btcn.equals(stcn);
		if (altCn.equals(""))
			altOk = false;
		else
			altOk = !(altCn.equals(stcn) || altCn.equals(btcn));
	}

	/**
	 * Relies on initContent having built the table and labels; data is loaded here, once the frame
	 * is open, and then editing is turned off for view-only orders.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		loadData();
		setAppliedProdLabel();
		if (viewOnly)
			table.setEditable(false);
	}

	/**
	 * Counts rows whose first input column (index 2) holds a non-empty value; for part numbers the
	 * Location column is not counted.
	 */
	private void setAppliedProdLabel() {
		int numApplied = 0;
		for (int x = 0; x < table.getRowCount(); x++) {
			if (!table.getIDValueAtAbsolute(x, 2).toString().equals(""))
				numApplied++;
		}
		appliedProdLabel.setText("Applied Line Items: " + numApplied);
	}

	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();

		// Clearing changed lets windowCloseAllowed close without asking to save; retVal 1 tells
		// the caller that entry was deferred.
		if (command.equals("Enter Later")) {
			retVal = 1;
			changed = false;
			closeWindow();
		} else if (command.equals("Save"))
			saveData();
		else if (command.equals("Exit"))
			closeWindow();
	}

	public void initContent() {
		String msg = "";
		int numCols = 0;
		int width = 0;
		// Column count and window width depend on the type: 3 columns and 500 wide for P/O and
		// RGA, 4 columns and 700 wide for part numbers. The column array below is sized from
		// numCols.
		switch (screenType) {
		case PO_LINE_NUM:
			msg = "<html><center>P/O Line Numbers are required for this customer. "
					+ "<br>You can skip entering them right now, but you will be prompted "
					+ "to enter them when you exit the order. " + " </center></html>";
			numCols = 3;
			width = 500;
			break;
		case CUST_PART_NUM:
			msg = "<html><center>Customer Part Numbers are required for this customer. "
					+ "<br>You can skip entering them right now, but you will be prompted "
					+ "to enter them when you exit the order. " + " </center></html>";
			numCols = 4;
			width = 700;
			break;
		case RGA_NUM:
			msg = "<html><center>Return Goods Authorization (RGA) Numbers are required for some line items.</center></html>";
			numCols = 3;
			width = 500;
		default:
		}

		// Read-only display fields; loadData later sets their IDs from stcn and btcn and their
		// text from the lookup results.
		shipToCust = new InputField("ship_to", null, -1, false);
		billToCust = new InputField("bill_to", null, -1, false);
		shipToCust.setEnabled(false);
		billToCust.setEnabled(false);

		InputPanel fieldPanel = new InputPanel();
		fieldPanel.add("Bill-To Customer", billToCust);
		fieldPanel.add("Ship-To Customer", shipToCust);
		fieldPanel.add(new JSeparator());

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(fieldPanel, BorderLayout.NORTH);

		// helpLabel and the Enter Later button are created only when help is shown; otherwise they
		// stay null.
		if (shouldShowHelp) {
			helpLabel = new ELabel("helpLabel", msg);
			enterLaterButton = new EButton("enter_later", "Enter Later", 'L', this);
			enterLaterButton.setSize(10, 3);
			JPanel buttonPanel = new JPanel(new FlowLayout());
			buttonPanel.add(enterLaterButton);
			topPanel.add(helpLabel, BorderLayout.CENTER);
			topPanel.add(buttonPanel, BorderLayout.SOUTH);
		}

		EclipseTableColumn cols[] = new EclipseTableColumn[numCols];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Qty", false, 5);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Product Description", true, 60);
		// Columns 0 and 1 are read-only; index 2 is the input column that setAppliedProdLabel and
		// windowCloseAllowed test for a value.
		switch (screenType) {
		case PO_LINE_NUM:
			cols[2] = TableColumnFactory.createInputTableColumn("Line Number",
					null, 8, true, false, 12);
			break;
		case CUST_PART_NUM:
			cols[2] = TableColumnFactory.createInputTableColumn(
					"Customer Part Number", null, 30, true, false, 30);
			cols[3] = TableColumnFactory.createInputTableColumn("Location",
					null, 15, true, false, 12);
			break;
		case RGA_NUM:
			cols[2] = TableColumnFactory.createInputTableColumn("RGA Number",
					null, -1, true, true, 20);
		default:
		}

		table = new EclipseTable(cols, false, true);
		table.addTableInputChangeListener(this);
		table.setHelpID("customerLineItemNumbersTable");

		orderLabel = new ELabel("orderLabel", order.getID());
		totalProdLabel = new ELabel("totalProdLabel", "Total Line Items: 0");
		appliedProdLabel = new ELabel("appliedProdLabel", "Applied Line Items: 0");
		totalProdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		appliedProdLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		statusBar = new EclipseStatusBar();
		// The status bar weights add up to 1 in both layouts: .2+.2+.35+.25 with the View Only
		// label, and .2+.5+.3 without it.
		if (viewOnly) {
			ELabel viewOnlyLabel = new ELabel("viewOnlyLabel", "View Only");
			viewOnlyLabel.setForeground(Color.red);
			statusBar.add(orderLabel, .2);
			statusBar.add(viewOnlyLabel, .2);
			statusBar.add(totalProdLabel, .35);
			statusBar.add(appliedProdLabel, .25);
		} else {
			statusBar.add(orderLabel, .2);
			statusBar.add(totalProdLabel, .5);
			statusBar.add(appliedProdLabel, .3);
		}

		this.setLayout(new BorderLayout());
		this.add(topPanel, BorderLayout.NORTH);
		this.add(table.getScrollContainer(), BorderLayout.CENTER);
		this.add(statusBar, BorderLayout.SOUTH);
		this.setSize(new Dimension(width, 300));
	}

	private void loadData() {
		try {
			// Argument slots 0 (order ID), 1 (generation, set only for RGA), 2 (screen type) and 7
			// (operation type) are inputs; slots 3 and 4 return the ship-to and bill-to display
			// text, 5 the row data and 6 the matching line IDs.
			OESubroutine subr = new OESubroutine(
					order, "OE.GET.LINES.REQD.DATA", 8);
			subr.setArg(0, order.getID());
			if (screenType == RGA_NUM)
				subr.setArg(1, order.getGen());
			subr.setArg(2, screenType);
			subr.setArg(7, operationType);
			subr.call();

			shipToCust.setID(stcn);
			billToCust.setID(btcn);
			shipToCust.setDisplayString(subr.getArg(3));
			billToCust.setDisplayString(subr.getArg(4));

			EDynArray data = new EDynArray(subr.getArg(5));
			EDynArray ldids = new EDynArray(subr.getArg(6));

			// The message names "P/O Line Numbers" for the P/O type and "Part Numbers" for both
			// other types.
			if (data.dcount() == 0) {
				String type = (screenType == PO_LINE_NUM ? "P/O Line Numbers"
						: "Part Numbers");
				String message = "No results found. Products must be in Stock, NonStock, or Delete Status for Customer "
						+ type + ".";
				EclipseOptionPane.showErrorMessage("no_products", this, message);
				closeWindow();
			}
			// Each row carries its line ID as "LDID" additional data, which saveData sends back
			// with the changed rows.
			table.setData(data, true, "LDID", ldids);
			totalProdLabel.setText("Total Line Items: " + table.getRowCount());

			// Puts the cursor on the input column of the last row so the user can start typing.
			if (shouldShowHelp) {
				int rows = table.getRowCount();
				table.requestFocus();
				table.selectCellAt(rows - 1, 2);
			}

		} catch (SessionException e1) {
			LOGGER
					.error("Error encountered during call to CUST.LINE.NUMS.GET.DATA");
		}
	}

	/**
	 * Saves changes to the order line items.
	 *
	 * @return true for success, false otherwise
	 */
	private boolean saveData() {
		// This condition reads no menu item when btOk and altOk are both false. Otherwise it reads
		// shipToMenu, and billToMenu or alternateMenu only when btOk or altOk allows them. These
		// are the items createMenus has built, as long as getExternalMenus has run.
		if ((!altOk && !btOk) || shipToMenu.isSelected() || (btOk && billToMenu.isSelected())
				|| (altOk && alternateMenu.isSelected())) {

			// saveEntities holds entities in attribute 1: only the bill-to when no entity check
			// boxes were built, otherwise each checked item in turn. Example: with ship-to and
			// alternate checked, value 1 is the ship-to customer and value 2 is the alternate
			// customer.
			EDynArray saveEntities = new EDynArray();
			if (shipToMenu == null && billToMenu == null && alternateMenu == null) {
				saveEntities.set(1, order.getField(Ledger.BILL_TO_ENTITY));
			} else { // User must check one of the boxes.
				int ct = 0;
				if (shipToMenu != null && shipToMenu.isSelected()) {
					ct++;
					saveEntities.set(1, ct, order.getField(Ledger.SHIP_TO_ENTITY));
				}
				if (billToMenu != null && billToMenu.isSelected()) {
					ct++;
					saveEntities.set(1, ct, order.getField(Ledger.BILL_TO_ENTITY));
				}
				if (alternateMenu != null && alternateMenu.isSelected()) {
					ct++;
					// The alternate is looked up again from the ship-to entity here rather than
					// kept from setBtAltOK.
					String cn = new Entity(order.getField(Ledger.SHIP_TO_ENTITY))
							.getField(Entity.ALT_CUS).toString();
					saveEntities.set(1, ct, cn);
				}
			}
			try {
				// Slots 0 to 2 match the lookup call; slots 3 and 4 take the changed rows and
				// their line IDs, 5 takes the entities, and 6 returns an error message that is
				// empty on success.
				OESubroutine subr = new OESubroutine(order,
						"OE.UPD.LINES.REQD.DATA", 7);
				subr.setArg(0, order.getID());
				if (screenType == RGA_NUM)
					subr.setArg(1, order.getGen());
				subr.setArg(2, screenType);

				int numChanged = 0;
				EDynArray passData = new EDynArray();
				EDynArray ldids = new EDynArray();

				// Only rows flagged "Changed" are sent, packed so that passData and ldids stay
				// aligned. getData is 1-based, hence x + 1: if rows 0 and 3 changed, entry 1 is
				// data row 1 and entry 2 is data row 4. The flags are not reset afterward.
				for (int x = 0; x < table.getRowCount(); x++) {
					if (table.getAdditionalData("Changed", x).toString().equals("1")) {
						numChanged++;
						passData.set(numChanged, table.getData().get(x + 1));
						ldids.set(numChanged, table.getAdditionalData("LDID", x));

					}
				}

				subr.setArg(3, passData);
				subr.setArg(4, ldids);
				subr.setArg(5, saveEntities);
				subr.call();
				String errorMessage = subr.getArg(6).toString();
				// A reported error leaves changed true, so closing the window asks to save again.
				if (!errorMessage.isEmpty()) {
					EclipseOptionPane.showErrorMessage("dupCusPart", this, errorMessage);
					return false;
				}
				changed = false;
				return true;
			} catch (SessionException e1) {
				LOGGER.error("Error encountered during call to CUST.LINE.NUMS.UPD");
				return false;
			}
		} else {
			EclipseOptionPane.showErrorMessage("windowCloseAllowed(2)", this, "You must specify an entity.");
			return false;
		}
	}


	/**
	 * Flags the currently selected row, so the edited cell must lie in that row, and then recounts
	 * the applied lines.
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		changed = true;
		int row = table.getSelectedRow();
		table.setAdditionalData("Changed", "1", row);
		setAppliedProdLabel();
	}

	public boolean getLinesFilled() {
		return linesFilled;
	}

	/**
	 * Returns false to keep the window open. linesFilled becomes true only if column 2 is
	 * non-empty in every row; the loop stops at the first empty one.
	 */
	public boolean windowCloseAllowed() {

		// Check that all data is filled in.
		linesFilled = true;
		for (int x = 0; x < table.getRowCount() && linesFilled == true; x++) {
			if (table.getIDValueAtAbsolute(x, 2).toString().isEmpty()) {
				linesFilled = false;
			}
		}
		// Cancel keeps the window open, Yes closes only if saveData succeeds, and No discards the
		// edits by treating the lines as unfilled.
		if (changed) {
			String message = "Do you want to save the changes?";
			int choice = EclipseOptionPane.showYesNoCancelDialog("save",
					this, message);
			// 0 is cancel, 6 is yes
			if (choice == EclipseOptionPane.CANCEL_OPTION)
				return false;
			else if (choice == EclipseOptionPane.YES_OPTION) {
				if (!saveData())
					return false;
			} else // declined to save
				linesFilled = false;
		}
		// The missing-entries warning does not block closing; the method still returns true.
		if (allRequired && !linesFilled) {
			String message = "Some entries are still missing. ";
			if (screenType == PO_LINE_NUM)
				message = message
						+ "Before exiting the order, you will be prompted"
						+ (char) 254
						+ "again to enter a Customer P/O Line Number for every line item.";
			else if (screenType == RGA_NUM)
				message = message
						+ "Cannot process the order until an RGA Number has"
						+ (char) 254
						+ "been entered for all line items requiring one.";
			else
				message = message
						+ "Before existing the order, you will be prompted"
						+ (char) 254
						+ "again to enter a Customer Part Number for every line item.";
			EclipseOptionPane.showErrorMessage("all_required", this, message);
		}
		return true;
	}

	/**
	 * 0 unless Enter Later was used, in which case it is 1.
	 */
	public int getRetValue() {
		return retVal;
	}

	public String getTitle() {
		String title = "";
		switch (screenType) {
		// The literals 1 to 3 match PO_LINE_NUM, CUST_PART_NUM and RGA_NUM.
		case 1:
			title = "Customer PO Line Numbers";
			break;
		case 2:
			title = "Customer Part Numbers";
			break;
		case 3:
			title = "Return Goods Authorization (RGA) Number for Return Items";
			break;
		default:
		}
		return title;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Menus are built once, on the first request; saveData reads the check box items this creates.
	 */
	public Component[] getExternalMenus() {
		if (menus == null)
			createMenus();
		return menus;
	}

	/**
	 * menus[1] stays null when neither btOk nor altOk is set, so no entity check boxes exist. The
	 * bill-to and alternate items appear only when allowed, while ship-to appears whenever the
	 * Entities menu does.
	 */
	private void createMenus() {
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');

		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		if (altOk || btOk) {
			menus[1] = new EMenu("Entities");
			menus[1].setMnemonic('E');

			if (btOk) {
				billToMenu = new JCheckBoxMenuItem("Bill-to Entity");
				billToMenu.setMnemonic('B');
				menus[1].add(billToMenu);
			}
			shipToMenu = new JCheckBoxMenuItem("Ship-to Entity");
			shipToMenu.setMnemonic('S');
			menus[1].add(shipToMenu);
			if (altOk) {
				alternateMenu = new JCheckBoxMenuItem("Alternate Entity");
				alternateMenu.setMnemonic('A');
				menus[1].add(alternateMenu);
			}

			// One item starts checked, preferring alternate, then bill-to, then ship-to, so a save
			// with no menu changes still names an entity.
			if (altOk)
				alternateMenu.setSelected(true);
			else if (btOk)
				billToMenu.setSelected(true);
			else
				shipToMenu.setSelected(true);
		}
	}
	private int retVal;
	private int screenType;
	private ELabel orderLabel;
	private ELabel totalProdLabel;
	private ELabel appliedProdLabel;
	private ELabel helpLabel;
	private EclipseTable table;
	private Ledger order;
	private boolean allRequired;
	private boolean shouldShowHelp;
	private boolean viewOnly;
	/**
	 * Set by windowCloseAllowed and read by callers through getLinesFilled.
	 */
	private boolean linesFilled;
	/**
	 * True after any cell edit; cleared by a successful save or by Enter Later.
	 */
	private boolean changed = false;
	private EclipseStatusBar statusBar;
	private EButton enterLaterButton;
	private EMenu[] menus;
	private boolean btOk;
	private boolean altOk;
	private JCheckBoxMenuItem shipToMenu;
	private JCheckBoxMenuItem billToMenu;
	private JCheckBoxMenuItem alternateMenu;
	private InputField shipToCust;
	private InputField billToCust;
	/**
	 * Ship-to and bill-to customer numbers read from the order in setBtAltOK.
	 */
	private String stcn;
	private String btcn;

	public static final int PO_LINE_NUM = 1;
	public static final int CUST_PART_NUM = 2;
	public static final int RGA_NUM = 3;
	private static final Logger LOGGER = Logger.getLogger(CustomerLineItemNumbers.class);
}
