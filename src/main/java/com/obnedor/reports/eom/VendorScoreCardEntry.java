/*
 * Shows a line item's vendor, order, branch and product as read-only fields and lets the user edit
 * a one-column table of shipping inaccuracy codes for that item. frameOpened reads the IDs from
 * the active ID list, loads the item's stored inaccuracies into the table and fills the header
 * fields, so initContent must have built the panels first. Table edits set the changed flag and
 * reject a code that is already on another row. Save, from the File menu or from the close prompt,
 * sends the non-blank rows to a host subroutine as the new list.
 */
package com.obnedor.reports.eom;

import com.obnedor.ActiveIDList;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Entry screen for the vendor shipping inaccuracy codes of an order line item.
 * 
 */
public class VendorScoreCardEntry extends ContentPane implements TableInputChangeListener {

	private static final String CLASS_NAME = VendorScoreCardEntry.class.getName();

	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private InputField vendorInput;

	private InputField branchInput;

	private InputField orderNumberInput;

	private InputField date;

	private InputField time;

	private InputField productNumber;

	private EclipseTable table;

	private ActiveIDList activeIDs;

	/**
	 * Order, generation and line item IDs, captured in frameOpened and reused by save.
	 */
	private String ledgerDetID;

	private String orderNumber;

	private String orderGen;

	private Ledger order;

	/**
	 * Set by any table edit and cleared only when the close prompt is answered Yes or No; a menu
	 * Save leaves it set.
	 */
	private boolean changed = false;

	/**
	 * Line item record read in frameOpened; the table's inaccuracy list comes from its
	 * VEN_SHIP_ACCURACY field.
	 */
	protected LedgerDetail ld_array;

	/**
	 * Only this constructor sets activeIDs and order, which frameOpened and save use.
	 */
	public VendorScoreCardEntry(ActiveIDList activeIDs, Ledger order) {
		this.activeIDs = activeIDs;
		this.order = order;
	}

	public VendorScoreCardEntry() {
		super();
	}

	public String getTitle() {
		return "Vendor Scorecard Shipping Inaccuracies Entry";
	}

	public void initContent() {
		this.setLayout(new BorderLayout());
		this.add(getTopPanel(), BorderLayout.NORTH);
		this.add(getBottomPanel(), BorderLayout.CENTER);
		this.add(createStatusBar(), BorderLayout.SOUTH);
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F');
		// actionPerformed matches "Save" and "Exit" as action commands.
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 120, this);
		return menus;
	}

	/**
	 * Loads the line item and its recorded shipping inaccuracies when the frame opens.
	 */
	public void frameOpened(EclipseFrameEvent ev) {
		// convertIDS turns each ID into a description array, and toString(2) of each supplies the
		// vendor and product text set below.
		String productID = activeIDs.get("PRODUCT_ID").toString();
		EDynArray productDesc = Tools.convertIDS(productID, "TPRODUCT;X;1;1");

		String entityID = activeIDs.get("ENTITY_ID").toString();
		EDynArray entityDesc = Tools.convertIDS(entityID, "TENTITY;X;1;1");

		orderNumber = activeIDs.get("ORDER_ID").toString();
		orderGen = activeIDs.get("ORDER_GEN").toString();

		String branch = activeIDs.get("BRANCH_ID").toString();

		ledgerDetID = activeIDs.get("LINE_ITEM_ID").toString();

		// Reads the line item by order number and line item ID; its inaccuracy field is raised two
		// levels before filling the table, matching the lower(2) in save.
		ld_array = LedgerDetail.readLedgerDetail(orderNumber, ledgerDetID);

		EDynArray inaccuracyDescs = ld_array.getEField(LedgerDetail.VEN_SHIP_ACCURACY).raise(2);

		vendorInput.setValue(entityDesc.toString(2));
		productNumber.setValue(productDesc.toString(2));
		orderNumberInput.setValue(orderNumber);
		branchInput.setValue(branch);

		table.setData(inaccuracyDescs);

	}

	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save")) {
			save();
		}
	}

	public void inputValueChanged(TableInputChangeEvent evt) {
		int col = evt.getColumn();
		int row = evt.getRow();
		String id = evt.getNewID();

		String disp = evt.getNewDisplayString();

		changed = true;

		// Only the Code column with a non-empty new ID is checked, so clearing a cell is never
		// flagged as a duplicate.
		if (col == 0 && !id.equals("")) {

			int newRow = checkDups(id, row, col);
			if (newRow >= 0) {
				String msg = disp + " is already on line " + (newRow + 1);
				EclipseOptionPane.showErrorMessage("inputValueChanged", this, msg, getTitle());

				// Puts back the edited cell's previous ID and display text.
				table.setIDValueAt(evt.getOldID(), row, col, false);
				table.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);
			}
		}
	}

	public boolean windowCloseAllowed() {
		// Yes saves and then closes, No discards the edits and closes, and any other answer keeps
		// the window open.
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION) {
				save();
				changed = false;
				return true;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				changed = false;
				return true;
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the index of the first other row in column col with the same ID, or -1 if there is
	 * none; the edited row itself is skipped.
	 */
	protected int checkDups(String id, int row, int col) {
		int ct = table.getRowCount();
		for (int r = 0; r < ct; r++) {
			if (r != row) {
				if (id.equals(table.getIDValueAt(r, col))) {
					return r;
				}
			}
		}
		return -1;
	}

	private void save() {
		try {
			//get the inaccuracies for the table and then send to OESubroutine
			EDynArray shipInaccuracies = getInaccuracies();
			// Six arguments: the order number, the generation, the line item ID, the constant 133,
			// the inaccuracy list lowered two levels, and slot 5, which is read back after the
			// call as an error message.
			OESubroutine subr = new OESubroutine(order, "JAVA.LD.UPD", 6);
			subr.setArg(0, orderNumber);
			subr.setArg(1, orderGen);
			subr.setArg(2, ledgerDetID);
			subr.setArg(3, 133);
			subr.setArg(4, shipInaccuracies.lower(2));
			subr.call();
			String errorMsg = subr.getArg(5);
			// An empty string in slot 5 means the update reported no error.
			if (!"".equals(errorMsg)) {
				EclipseOptionPane.showErrorMessage("errormessage", this, errorMsg);
			}

		} catch (Exception e) {
			// The exception is shown in the error log dialog, and the extra text entered there is
			// logged with it.
			String msg = "Error saving data in Vendor Scorecard Entry";

			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);

			LOGGER.error(msg, e, addlInfo);

		}
	}

	private EDynArray getInaccuracies() {
		EDynArray shipInaccuracies = new EDynArray();
		// Uses the display text of column 0, stored at position row+1; blank rows are skipped but
		// keep their position, so rows "Wrong Part#", "", "Carrier Claims" set only positions 1
		// and 3.
		int ct = table.getRowCount();
		String inaccuracyDesc = "";
		for (int r = 0; r < ct; r++) {
			inaccuracyDesc = table.getDisplayValueAt(r, 0);
			if (!inaccuracyDesc.equals("")) {
				shipInaccuracies.set(r + 1, inaccuracyDesc);
			}
		}
		return shipInaccuracies;
	}

	private Container getTopPanel() {
		InputPanel leftPanel = new InputPanel();
		InputPanel rightPanel = new InputPanel();
		JPanel midPanel = new JPanel(new GridLayout(1, 2));

		// Every header field is disabled, so this screen edits only the table.
		vendorInput = new InputField("vendor", null, 35, true);
		vendorInput.setEnabled(false);

		branchInput = new InputField("branch", null, 20, true);
		branchInput.setEnabled(false);

		orderNumberInput = new InputField("orderNumber", null, 20, true);
		orderNumberInput.setEnabled(false);

		date = new InputField("date");
		// Date and time are taken from the host when the panel is built and are not refreshed
		// afterwards.
		date.setDisplayString(ToolsDateTime.convertEclipseDate(ToolsDateTime.getHostDate()));
		date.setEnabled(false);

		time = new InputField("time");
		time.setDisplayString(ToolsDateTime.convertEclipseTime(ToolsDateTime.getHostTime()));
		time.setEnabled(false);

		productNumber = new InputField("productNumber", null, 35, true);
		productNumber.setEnabled(false);

		leftPanel.add("Vendor", vendorInput);
		leftPanel.add("Order #", orderNumberInput);
		leftPanel.add("Date", date);
		leftPanel.add("Product #", productNumber);

		rightPanel.add("Branch", branchInput);
		rightPanel.add("Time", time);

		midPanel.add(leftPanel);
		midPanel.add(rightPanel);

		return midPanel;
	}

	private Container getBottomPanel() {

		InputPanel myInputPanel = new InputPanel();
		myInputPanel.setBorder(BorderFactory.createTitledBorder("Shipping Inaccuracy Code"));

		// columns
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		// The Code column takes its values from this fixed list of inaccuracy descriptions.
		DataValidation validation = new DataValidation(",Wrong Part#,Wrong Quantity,Item not on P/O,Packing List Error,Carrier Claims");
		cols[0] = TableColumnFactory.createInputTableColumn("Code", validation, 20, true, true);

		table = new EclipseTable(cols);
		table.addTableInputChangeListener(this);

		myInputPanel.add(table.getScrollContainer());

		return myInputPanel;
	}

	/**
	 * Uses table, so getBottomPanel must run first, as it does in initContent.
	 */
	protected JPanel createStatusBar() {
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(table.getLineInfoComponent(), 5, .5);

		return sbar;
	}

}
