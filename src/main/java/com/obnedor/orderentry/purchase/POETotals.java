/*
 * Builds and runs the purchase-order totals tab, with subtotal, freight, handling, tax, FET and
 * total on the left and ship date, payables and freight carrier details on the right. Nearly every
 * refresh or edit goes through one server subroutine, POE.TOTALS.UPD. setData packs the fields
 * into a positional array, updateCall sends that array with an action key and value, and parseData
 * unpacks the returned array back into the fields, labels and cost masks. Input listeners route
 * each edited field to its own handler, which may first prompt the user or edit the order's
 * freight distribution before calling the subroutine. The freight rule flags read during
 * initialization gate later edits, and freight checks can refuse closing the window or leaving the
 * tab.
 */
package com.obnedor.orderentry.purchase;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.Currency;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OELotTotals;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OETotals;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.orderentry.sales.SOEViewAllTotals;
import com.obnedor.orderentry.sales.ShipDatePopup;
import com.obnedor.table.MenuTablePopup;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Reacts to both menu or button actions and input value changes. The order must be set through
 * orderLoaded or setOrder before any handler, setData or freight check runs, because nearly all of
 * them read it.
 */
public class POETotals extends OETotals implements ActionListener, InputChangeListener {

	/**
	 * Order ledger shared by every handler and passed to each subroutine call. It is replaced by
	 * orderLoaded or setOrder.
	 */
	protected Ledger order;

	protected NumberInput subtotal_field;
	protected NumberInput freight_field;
	protected NumberInput handling_field;
	protected NumberInput tax_field;
	protected NumberInput fet_field;
	protected NumberInput total_field;
	protected InputField carrier_field;
	/**
	 * Read-only display of the carrier freight dollars. parseData fills it from slot 27 of the
	 * returned array, and setData never sends it back.
	 */
	protected InputField freight_dollars;
	protected EclipseCheckBox bill_incoming_box;
	protected InputField bol_field;
	protected InputField capitalize_field;
	protected NumberInput pieces_field;
	protected NumberInput weight_field;
	protected NumberInput load_factor_field;
	protected InputField invoice_field;

	protected JTextField ship_date_field;
	protected JLabel ship_date_label;
	protected EButton change_ship_date;
	protected EButton view_payables;

	protected JLabel subtotal_label;
	protected JLabel freight_label;
	protected JLabel handling_label;
	protected JLabel total_label;
	protected JPanel tax_panel;
	protected JLabel lot_label;

	/**
	 * Created the first time more than one payable has to be listed, then reused with the current
	 * ids.
	 */
	protected MenuTablePopup payable_popup;

	protected ContentPane root;

	// freight rules returned when the tab is initialized
	protected boolean freight_allowed;
	/**
	 * Set from result slot 4 when the tab initializes. While true, doFreightField refuses any
	 * non-zero freight and reverts the field.
	 */
	protected boolean no_freight_entry;
	/**
	 * Set from result slot 5 when the tab initializes. While true, doCarrierField clears any
	 * carrier change and skips the update.
	 */
	protected boolean no_freight_vendor;

	/**
	 * Round-tripped through slot 5 of the subroutine data and passed to the reconciliation
	 * inquiry.
	 */
	protected boolean is_direct;
	// whether the user may see cost figures on this PO
	protected boolean displayCostPurchaseOrder;

	/**
	 * Payable ids for the order, with one value per payable in attribute 1. That count enables
	 * View Payables and blocks adding or removing a freight carrier.
	 */
	protected EDynArray ap_ids;
	/**
	 * Exchange rate and currency type, round-tripped through slots 8 and 9. doFreightField
	 * compares xtype with vn_xtype (slot 25) to detect a vendor versus freight vendor currency
	 * mismatch.
	 */
	protected double xrate;
	protected String xtype;
	protected String vn_xtype;

	/**
	 * A value of 1 switches the totals to the blue open-lot display with a zero subtotal. Any
	 * other value gives the normal display.
	 */
	protected int lot_status;

	/**
	 * Action keys sent as argument 1 of POE.TOTALS.UPD. Each handler picks the key that matches
	 * the input it is reacting to.
	 */
	protected static final String INIT_GEN = "0";
	protected static final String UPDATE_FREIGHT = "1";
	protected static final String UPDATE_FREIGHT_OVRD = "2";
	protected static final String UPDATE_HANDLING = "3";
	protected static final String UPDATE_TAX = "4";
	protected static final String UPDATE_CARRIER = "5";
	protected static final String UPDATE_BOL = "6";
	protected static final String UPDATE_ONLY = "7";

	/**
	 * initContent runs inside the constructor, so every input exists before an order is loaded.
	 * root keeps the pane for subroutine calls and required-field checks.
	 */
	public POETotals(ContentPane pane) {
		super(pane);
		root = pane;
		initContent();
	}

	@Override
	public void orderUpdated() {
	}

	/**
	 * Only stores the ledger, because orderUpdated does nothing here. The fields are filled later,
	 * when displayInformation runs init.
	 */
	@Override
	public void orderLoaded(LedgerGen ledger_gen) {
		order = ledger_gen.getLedger();

		orderUpdated();
	}

	public void setOrder(Ledger order) {
		this.order = order;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// This check is separate from the chain below, so a match on the ship date button does not
		// stop the command checks. Menu items are matched by their text, and the payables button
		// and popup by source.
		if (e.getSource().equals(change_ship_date)) {
			doChangeShipDate();
		}
		
		if (e.getActionCommand().equals("View All Totals")) {
			doViewAllTotals();
		} else if (e.getActionCommand().equals("View Lot Totals")) {
			doViewLotTotals();
		} else if (e.getActionCommand().equals("P/O Reconciliation Inquiry")) {
			doViewReconciliationInquiry();
		} else if (e.getSource().equals(view_payables)) {
			doViewPayables();
		} else if (e.getSource().equals(payable_popup)) {
			doViewPayable(payable_popup.getSelectedID());
		}
	}

	@Override
	public Component[] getExternalMenus() {
		// Cost authorization is read here each time the menus are built. The reconciliation item
		// is disabled when it is false, and parseData uses the same flag to mask cost fields.
		displayCostPurchaseOrder = OrderTools.orderEntryWriterCostAuth(order);

		EMenu menu[] = new EMenu[1];
		menu[0] = new EMenu("Additional", 'I', parent_pane);
		menu[0].addItem("View All Totals", KeyEvent.VK_V, 0, this, false, false);
		menu[0].addItem("View Lot Totals", KeyEvent.VK_L, 0, this, false, false);
		menu[0].addItem("P/O Reconciliation Inquiry", KeyEvent.VK_I, 0, this, false, false).setEnabled(
				displayCostPurchaseOrder);
		return menu;
	}

	protected void viewPayable(String id) {
		EclipseWindowController.createWindow(parent_pane, new APEntry(id, true));
	}

	protected void showMessage(String text) {
		parent_pane.showMessage(text);
	}

	/**
	 * When freight is masked as "***", the real amount comes from the first value of the field's
	 * stored array instead of the display text.
	 */
	@Override
	public boolean windowCloseAllowed() {
		String freight_display = freight_field.getDisplayString();
		if (freight_field.getDisplayString().equals("***")) {
			freight_display = freight_field.getValue().get(1, 1).toString();
		}
		if (freight_display.trim().length() == 0) {
			// freight is blank, so reload the totals before checking it
			init();
			freight_display = freight_field.getDisplayString();
			if (freight_field.getDisplayString().equals("***")) {
				freight_display = freight_field.getValue().get(1, 1).toString();
			}
		}

		// checkFreight returns -1 when no freight rule is broken. Any other code is shown by
		// showFreightPrompt and the close is refused. For example, a blank freight that reloads as
		// 0.00 is checked as 0.0.
		double freight = Tools.uniDouble(freight_display);
		int check_freight = OrderTools.checkFreight(freight, order);
		if (check_freight == -1) {
			return true;
		} else {
			showFreightPrompt(check_freight);
			return false;
		}
	}

	@Override
	public boolean isLeavingTabAllowedImpl() {
		// For a mode S order with status Y, leaving for any tab other than index 1 first switches
		// the pane to the order's direct gen, but only when that gen is positive.
		if (parent_pane instanceof OrderEntry) {
			int index = ((OrderEntry) parent_pane).getTabbedPane().getAttemptedIndex();
			if (order.getMode().equals("S") && order.getField(Ledger.ORDER_STATUS).equals("Y") && index != 1) {
				int x = order.getDirectGen();
				if (x > 0) {
					((OrderEntry) parent_pane).setGen(x, false, true);
				}
			}
		}
		// Freight is read from the display text. When the subtotal is masked, the stored freight
		// value is read instead. Unlike windowCloseAllowed, this check also passes the order's
		// current gen.
		double freight = Tools.uniDouble(freight_field.getDisplayString());
		if (subtotal_field.getDisplayString().equals("***")) {
			freight = Tools.uniDouble(freight_field.getValue().get(1, 1).toString());
		}
		int check_freight = OrderTools.checkFreight(freight, order, order.getGen());
		if (check_freight == -1) {
			return true;
		} else {
			showFreightPrompt(check_freight);
			return false;
		}
	}

	@Override
	protected boolean checkRequiredFieldsByRule() {
		return root.checkRequiredFieldsByRule(this);
	}

	/**
	 * All verification for freight has completed, display the results
	 * 
	 * @param freight_status
	 *            status to display
	 */
	public void showFreightPrompt(int freight_status) {
		// Code 1 means a missing freight vendor, 0 a missing bill of lading and 2 a missing
		// amount. Each shows its error and moves focus to the field to fix, and any other code
		// shows nothing.
		if (freight_status == 1) {
			EclipseOptionPane.showErrorMessage("Vendor Required", parent_pane,
					"     " + "Freight Vendor is Required" + "     ");
			requestFocus(carrier_field);
		} else if (freight_status == 0) {
			EclipseOptionPane.showErrorMessage("BOL Required", parent_pane, "     " + "Bill of Lading is Required"
					+ "     ");
			requestFocus(bol_field);
		} else if (freight_status == 2) {
			EclipseOptionPane.showErrorMessage("Freight Amt Required", parent_pane, "     " + "Freight Amount is Required"
					+ "     ");
			requestFocus(freight_field);
		}
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public void displayInformation() {
		// Every display refresh reruns the INIT_GEN call, so the tab shows the server's current
		// totals for the order's current gen.
		init();
	}

	/**
	 * Packs the order and field state into a 1-based positional array. Positions 1 to 25 must line
	 * up with what POE.TOTALS.UPD and parseData expect, so reordering a slot breaks both sides.
	 * Slot 3 is always sent empty.
	 */
	protected EDynArray setData() {
		EDynArray data = new EDynArray();
		// --------------------------------------
		data.set(1, order.getID());
		data.set(2, "" + order.getGen());
		data.set(3, "");
		data.set(4, order.isViewOnly() ? "1" : "0");
		data.set(5, is_direct ? "1" : "0");
		data.set(6, "" + lot_status);
		data.set(7, ap_ids);
		data.set(8, "" + xrate);
		data.set(9, xtype);
		data.set(10, subtotal_field.getID());
		// round freight, handling and tax when a non-default exchange rate applies
		
		Currency cur = tax_field.getCurrency();
		// When the currency rate is not 1, freight, handling and tax are sent as whole numbers
		// through Math.round. For example, 12.60 is sent as 13 and 12.40 as 12.
		if (cur != null && cur.getRate() != 1) {
			data.set(11, Math.round(Tools.uniDouble(freight_field.getID())));
			data.set(12, Math.round(Tools.uniDouble(handling_field.getID())));
			data.set(13, Math.round(Tools.uniDouble(tax_field.getID())));
		} else {
			data.set(11, freight_field.getID());
			data.set(12, handling_field.getID());
			data.set(13, tax_field.getID());
		}
		
		data.set(14, fet_field.getID());
		data.set(15, carrier_field.getID());
		data.set(16, bol_field.getID());
		data.set(17, capitalize_field.getID());
		data.set(18, pieces_field.getID());
		data.set(19, weight_field.getID());
		data.set(20, load_factor_field.getID());
		data.set(21, invoice_field.getID());
		data.set(22, tax_field.isOverriden() ? "1" : "0");
		data.set(23, freight_field.isOverriden() ? "1" : "0");
		data.set(24, carrier_field.getDisplayString());
		data.set(25, vn_xtype);
		return data;
	}

	/**
	 * Unpacks the array returned by the subroutine. Slot 10 goes into a local first, because the
	 * open-lot case replaces the subtotal with 0 before it is stored. Slot 27, which setData never
	 * sends, fills freight_dollars.
	 */
	protected void parseData(EDynArray data) {
		// --------------------------------------
		parent_pane.setViewOnly(Tools.uniBoolean(data.get(4)));
		is_direct = Tools.uniBoolean(data.get(5));
		lot_status = Tools.uniInt(data.get(6));
		ap_ids = data.get(7);
		xrate = Tools.uniDouble(data.get(8));
		xtype = data.get(9).toString();
		vn_xtype = data.get(25).toString();
		String subtotal = data.get(10).toString();
		freight_field.setValue(data.get(11).toString());
		freight_field.setOverriden(Tools.uniBoolean(data.get(23)));
		handling_field.setValue(data.get(12).toString());
		tax_field.setValue(data.get(13).toString());
		tax_field.setOverriden(Tools.uniBoolean(data.get(22)));
		fet_field.setValue(data.get(14).toString());
		carrier_field.setValue(data.get(15).toString());
		carrier_field.setDisplayString(data.get(24).toString());
		bol_field.setValue(data.get(16).toString());
		capitalize_field.setValue(data.get(17).toString());
		pieces_field.setValue(data.get(18).toString());
		weight_field.setID(data.get(19).toString());
		load_factor_field.setValue(data.get(20).toString());
		invoice_field.setValue(data.get(21).toString());
		freight_dollars.setValue(data.get(27).toString());

		// In open-lot mode the tax input in tax_panel is swapped for the Lot label, and the else
		// branch swaps it back. This is why tax sits in its own panel.
		if (lot_status == 1) {
			ship_date_label.setText("<html>Shipdate Totals: <font color=blue>Open Lot Items</font></html>");
			subtotal = "0";
			subtotal_label.setForeground(Color.blue);
			freight_label.setForeground(Color.blue);
			handling_label.setForeground(Color.blue);
			total_label.setForeground(Color.blue);
			lot_label.setForeground(Color.blue);
			tax_panel.remove(tax_field);
			tax_panel.add(lot_label);
		} else {
			ship_date_label.setText("Shipdate Totals");
			subtotal_label.setForeground(Color.black);
			freight_label.setForeground(Color.black);
			handling_label.setForeground(Color.black);
			total_label.setForeground(Color.black);
			tax_panel.remove(lot_label);
			tax_panel.add(tax_field);
		}
		subtotal_field.setID(subtotal);

		// Any one of the three authorization keys unmasks the subtotal. Without them it shows
		// "***", which makes calcTotal return a masked total.
		boolean cogsAllowed = Authorization.checkKey("COST.PO.VIEW") || Authorization.checkKey("COGS.VIEW")
				|| Authorization.checkKey("COGS.EDIT");

		if (!cogsAllowed) {
			subtotal_field.setDisplayString("***");
		}

		String total = calcTotal();
		if (total.equals("***")) {
			total_field.setDisplayString(total);
		} else {
			total_field.setValue(total);
		}

		// --- View button
		if (ap_ids.dcount(1) != 0 && displayCostPurchaseOrder) {
			view_payables.setEnabled(true);
		} else {
			view_payables.setEnabled(false);
		}
		// Runs after the total is set, so without cost authorization the masks replace any values
		// shown above. Tax also becomes read-only.
		if (!displayCostPurchaseOrder) {
			subtotal_field.setDisplayString("***");
			tax_field.setDisplayString("***");
			fet_field.setDisplayString("***");
			total_field.setDisplayString("***");
			tax_field.setEditable(false);
		}

		// The Bill Incoming box mirrors the order field rather than the subroutine data.
		bill_incoming_box.setValue(order.getField(Ledger.FRT_EXEMPT_IN));
	}

	/**
	 * Sums the stored ids of subtotal, freight, handling, tax and FET, and returns "***" if the
	 * subtotal is masked. For example, 100 + 12.5 + 0 + 8.25 + 0 gives "120.75".
	 */
	protected String calcTotal() {
		if (subtotal_field.getDisplayString().equals("***")) {
			return "***";
		}
		double total = Tools.uniDouble(subtotal_field.getID());
		total += Tools.uniDouble(freight_field.getID());
		total += Tools.uniDouble(handling_field.getID());
		total += Tools.uniDouble(tax_field.getID());
		total += Tools.uniDouble(fet_field.getID());
		return "" + total;
	}

	/**
	 * BUILD AND INITIALIZE THE CONTENT
	 */
	public void initContent() {
		// The components must exist before the panel builders that place them run.
		buildComponents();

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createTotals(), BorderLayout.WEST);
		panel.add(createRight(), BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	/**
	 * INITIALIZE THE FIELDS ON THE TAB
	 */
	protected void init() {
		// Sends INIT_GEN with updateInit set, so the ship date, capitalize choices and freight
		// rule flags are reloaded along with the totals.
		doUpdate(INIT_GEN, "", true);
	}

	/**
	 * BUILD/INITIALIZE THE COMPONENTS
	 */
	public void buildComponents() {
		// The carrier input uses a lookup validation. The capitalize input starts with a single
		// None choice, and doUpdate later replaces its list with choices from the server.
		Validation ven = new Validation("S:VERF.VEN.FGHT", "TENTITY;X;1;1");
		Validation cap = new Validation("D:,None", "");

		// initialize variables
		is_direct = false;
		lot_status = 0;
		xrate = 1.0;
		xtype = "";
		vn_xtype = "";
		ap_ids = new EDynArray();

		// create empty inputs
		subtotal_field = new NumberInput("Subtotal", 2, 2, true);
		subtotal_field.setNegativesAllowed(true);
		freight_field = new NumberInput("Freight", 2, 2, true);
		freight_field.setNegativesAllowed(true);
		handling_field = new NumberInput("Handling", 2, 2, true);
		handling_field.setNegativesAllowed(true);
		tax_field = new NumberInput("Tax", 2, 2, true);
		tax_field.setNegativesAllowed(true);
		fet_field = new NumberInput("FET", 2, 2, true);
		fet_field.setNegativesAllowed(true);
		total_field = new NumberInput("Total", 2, 2, true);
		total_field.setNegativesAllowed(true);
		carrier_field = new InputField("Carrier", ven, -1, true);
		bol_field = new InputField("BOL", null, -1, true);
		capitalize_field = new InputField("Cap Freight", cap, -1, true);
		pieces_field = new NumberInput("Pieces", 0, 0, true);
		pieces_field.setNegativesAllowed(true);
		// Both precision arguments of the weight input come from common field 51 and are raised to
		// 4 when lower.
		String s = Common.getField(51);
		int weight = Tools.uniInt(s);
		if (weight < 4) {
			weight = 4;
		}
		weight_field = new NumberInput("Weight", weight, weight, true);
		weight_field.setNegativesAllowed(true);
		load_factor_field = new NumberInput("Load Factor", 0, 4, true);
		load_factor_field.setNegativesAllowed(true);
		invoice_field = new InputField("Invoice", null, -1, true);

		bill_incoming_box = new EclipseCheckBox("Bill Incoming", "Bill Incoming Freight to Tagged Sales Order");
		freight_dollars = new InputField("Freight$", null, -1, true);

		ship_date_field = new JTextField();
		ship_date_label = new JLabel();
		change_ship_date = new EButton("Change Ship Date", "Change Ship Date");
		change_ship_date.setMnemonic('C');
		
		view_payables = new EButton("View Payables", "View Payable");
		subtotal_label = new JLabel("Subtotal");
		freight_label = new JLabel("Freight");
		handling_label = new JLabel("Handling");
		total_label = new JLabel("Total");
		tax_panel = new JPanel(new BorderLayout());
		lot_label = new JLabel("Lot", JLabel.CENTER);

		// set sizes of components
		Dimension size = ship_date_field.getPreferredSize();
		size.width = 75;
		ship_date_field.setPreferredSize(size);
		ship_date_field.setHorizontalAlignment(JTextField.CENTER);
		size = subtotal_field.getPreferredSize();
		size.width = 150;
		subtotal_field.setPreferredSize(size);

		// set editable fields
		subtotal_field.setEditable(false);
		fet_field.setEditable(false);
		total_field.setEditable(false);
		pieces_field.setEditable(false);
		weight_field.setEditable(false);
		load_factor_field.setEditable(false);
		invoice_field.setEditable(false);
		ship_date_field.setEditable(false);
		freight_dollars.setEditable(false);

		// add some fields to the view-only component list
		parent_pane.addViewOnlyComponent(bill_incoming_box);
		parent_pane.addViewOnlyComponent(freight_field);
		parent_pane.addViewOnlyComponent(handling_field);
		parent_pane.addViewOnlyComponent(tax_field);
		parent_pane.addViewOnlyComponent(carrier_field);
		parent_pane.addViewOnlyComponent(bol_field);
		parent_pane.addViewOnlyComponent(capitalize_field);

		// listeners
		freight_field.addInputChangeListener(this);
		handling_field.addInputChangeListener(this);
		tax_field.addInputChangeListener(this);
		carrier_field.addInputChangeListener(this);
		bol_field.addInputChangeListener(this);
		capitalize_field.addInputChangeListener(this);
		bill_incoming_box.addInputChangeListener(this);
		view_payables.addActionListener(this);
		change_ship_date.addActionListener(this);
		tax_panel.add(tax_field);

		// put the inputs in the list
		num_inputs.add(subtotal_field);
		num_inputs.add(freight_field);
		num_inputs.add(handling_field);
		num_inputs.add(tax_field);
		num_inputs.add(fet_field);
		num_inputs.add(total_field);
	}

	// input change listener

	/**
	 * CALLED IF THE VALUE IN ONE OF THE INPUTS THAT WE HAVE REGISTERED AS A SOURCE CHANGES
	 * 
	 * @param e
	 *            event specifying the change and containing both old and new values
	 */
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		// Tax sends an empty value because the subroutine reads the tax from setData. Handling
		// passes its new id as the value as well.
		Object src = e.getSource();
		if (src.equals(bill_incoming_box)) {
			doBillIncomingBox(e);
		} else if (src.equals(capitalize_field)) {
			doCapitalizeFreight();
		} else if (src.equals(bol_field)) {
			doBOLField();
		} else if (src.equals(carrier_field)) {
			doCarrierField(e);
		} else if (src.equals(tax_field)) {
			doUpdate(UPDATE_TAX, "", false);
		} else if (src.equals(handling_field)) {
			doUpdate(UPDATE_HANDLING, handling_field.getID(), false);
		} else if (src.equals(freight_field)) {
			doFreightField(e);
		}
	}

	/**
	 * CREATE THE TOTALS PANEL [JPanel]
	 */
	public JPanel createTotals() {
		// Tax is placed inside tax_panel rather than directly in the form, so parseData can swap
		// it for the Lot label. The border title is ship_date_label, whose text parseData sets.
		InputPanel panel = new InputPanel();
		panel.add(subtotal_label, subtotal_field);
		panel.add(freight_label, freight_field);
		panel.add(handling_label, handling_field);
		panel.add("Sales Tax", 'O', tax_panel);
		panel.add("F.E.T. Due", fet_field);
		panel.addSeparator();
		panel.add(total_label, total_field);
		panel.setBorder(new LabelBorder(panel, ship_date_label, 2));
		return panel;
	}

	/**
	 * CREATE THE RIGHT-SIDE PANEL [JPanel]
	 */
	public JPanel createRight() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createShipDate(), BorderLayout.NORTH);
		panel.add(createInfo(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * CREATE THE SHIP DATE PANEL [JPanel]
	 */
	public JPanel createShipDate() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
		panel.add(new JLabel("Ship Date"));
		panel.add(ship_date_field);
		panel.add(change_ship_date);
		panel.add(view_payables);
		panel.setBorder(BorderFactory.createTitledBorder(""));
		Insets insets = panel.getInsets();
		insets.left -= 5;
		return panel;
	}

	/**
	 * CREATE THE INFO PANEL [JPanel]
	 */
	public JPanel createInfo() {
		// The grid uses four columns, with labels in columns 0 and 2 and inputs in columns 1 and
		// 3. The carrier spans columns 1 to 3 on row 0, and the invoice spans columns 1 and 2 on
		// row 4.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();

		c.gridx = 0;
		c.gridy = 0;
		panel.add(new JLabel("Freight Carrier"), c);
		c.gridy = 4;
		panel.add(new JLabel("Payable Invoice #"), c);

		c.weightx = 1;
		c.gridwidth = 3;
		c.gridx = 1;
		c.gridy = 0;
		panel.add(carrier_field, c);
		c.gridwidth = 2;
		c.gridy = 4;
		panel.add(invoice_field, c);

		// gridx moves from 1 to 3, putting the Bill Incoming box beside the invoice on row 4.
		c.gridx += 2;
		c.gridwidth = 1;
		c.weightx = 0;
		panel.add(bill_incoming_box, c);

		c.gridwidth = 1;
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 1;
		panel.add(new JLabel("Bill of Lading"), c);
		c.gridx = 2;
		panel.add(new JLabel("Freight Carrier $'s"), c);
		c.gridy = 2;
		c.gridx = 0;
		panel.add(new JLabel("Capitalize Freight"), c);
		c.gridx = 2;
		panel.add(new JLabel("Pieces"), c);
		c.gridy = 3;
		c.gridx = 0;
		panel.add(new JLabel("Weight"), c);
		c.gridx = 2;
		panel.add(new JLabel("Load Factor"), c);

		c.weightx = .33;
		c.gridx = 1;
		c.gridy = 1;
		panel.add(bol_field, c);
		c.gridx = 3;
		panel.add(freight_dollars, c);
		c.gridy = 2;
		c.gridx = 1;
		panel.add(capitalize_field, c);
		c.gridx = 3;
		panel.add(pieces_field, c);
		c.gridy = 3;
		c.gridx = 1;
		panel.add(weight_field, c);
		c.gridx = 3;
		panel.add(load_factor_field, c);

		panel.setBorder(BorderFactory.createTitledBorder(""));
		return panel;
	}

	/**
	 * Argument 0 carries the packed data in and the updated data out. Argument 1 is the action
	 * key, argument 2 the action value in and a result out, and argument 3 an error text. A
	 * non-empty error is shown but the call still finishes, and log entries from slot 26 are added
	 * to the order.
	 */
	private OESubroutine updateCall(String key, Object value) {
		OESubroutine subr = new OESubroutine(order, "POE.TOTALS.UPD", 4, true);
		subr.setParentPane(root);
		try {
			subr.setArg(0, setData());
			subr.setArg(1, key);
			subr.setArg(2, value);
			subr.call();

			String err = subr.getArg(3);
			if (!err.equals("")) {
				EclipseOptionPane.showErrorMessage(err, parent_pane, err);
			}

			EDynArray out_data = new EDynArray(subr.getArg(0));
			order.addLogMV(out_data.get(26));
		} catch(Exception e) {
			LOGGER.error("Failed to complete call to subroutine POE.TOTALS.UPD.", e);
		}
		return subr;
	}

	/**
	 * Sends the new and old freight ids, the currency choice and the skip flag as a four-value
	 * array. When the returned flag is true, the user must confirm a freight below the item
	 * overrides, and the answer is sent with UPDATE_FREIGHT_OVRD.
	 */
	private OESubroutine updateFreightCall(String new_id, String old_id, boolean use_freight_currency, boolean skip_inp) {
		setCurrency(order);
		
		EDynArray value = new EDynArray();
		value.set(1, new_id);
		value.set(2, old_id);
		value.set(3, use_freight_currency ? "1" : "0");
		value.set(4, skip_inp ? "1" : "0");

		OESubroutine subr = updateCall(UPDATE_FREIGHT, value);
		EDynArray return_value = new EDynArray(subr.getArg(2));
		if (Tools.uniBoolean(return_value)) {
			String message = "Freight entered is less than the item overrides, Continue?";
			int result = EclipseOptionPane.showConfirmDialog("Less than Item Override", parent_pane, message,
					parent_pane.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);

			// Clearing the array first means a No sends no values. A Yes restores only slots 1 and
			// 2, the two ids.
			value.setValue("");
			if (result == EclipseOptionPane.YES_OPTION) {
				value.set(1, new_id);
				value.set(2, old_id);
			}

			subr = updateCall(UPDATE_FREIGHT_OVRD, value);
		}

		return subr;
	}
	
	/**
	 * With updateInit set, result slots 1 to 5 give the ship date text, the capitalize choices and
	 * the three freight rule flags. Focus then moves to freight.
	 */
	private void doUpdate(String key, String value, boolean updateInit) {
		setCurrency(order);
		OESubroutine subr = updateCall(key, value);
		parseData(new EDynArray(subr.getArg(0)));

		if (updateInit) {
			EDynArray result = new EDynArray(subr.getArg(2));
			ship_date_field.setText(result.get(1).toString());
			capitalize_field.getValidation().setValidationString("D:," + result.get(2));
			freight_allowed = Tools.uniBoolean(result.get(3));
			no_freight_entry = Tools.uniBoolean(result.get(4));
			no_freight_vendor = Tools.uniBoolean(result.get(5));
			freight_field.requestFocus();
		}
	}

	/**
	 * A single payable opens directly. Otherwise a popup lists the ids below the button, and a
	 * choice comes back through actionPerformed with the popup as source.
	 */
	private void doViewPayables() {
		int ct = ap_ids.dcount(1);
		if (ct == 1) {
			viewPayable(ap_ids.toString());
		} else {
			if (payable_popup == null) {
				payable_popup = new MenuTablePopup(new EDynArray("þ20"), ap_ids, ap_ids);
				payable_popup.addActionListener(this);
			} else {
				payable_popup.setData(ap_ids);
			}
			payable_popup.show(view_payables, 0, view_payables.getSize().height);
		}
	}

	private void doViewPayable(String id) {
		viewPayable(id);
	}

	private void doChangeShipDate() {
		// The tab reloads only when the popup returns a positive gen that differs from the current
		// one. A zero, negative or unchanged selection leaves everything as it is.
		int old_ = order.getGen();
		ShipDatePopup ship_date_popup = new ShipDatePopup(root, order, "", false, false);
		ship_date_popup.showDialog();
		int new_gen = Tools.uniInt(ship_date_popup.getSelectedID());
		if (new_gen > 0 && old_ != new_gen) {
			order.setGen(new_gen);
			displayInformation();
		}
	}

	private void doViewAllTotals() {
		SOEViewAllTotals totals = new SOEViewAllTotals(order, 1, false);
		EclipseWindowController.showDialog(parent_pane, totals, true);
		// Reloads the tab once the modal dialog closes.
		displayInformation();
	}

	private void doViewLotTotals() {
		OELotTotals totals = new OELotTotals(order);
		EclipseWindowController.showDialog(parent_pane, totals, true);
	}

	private void doViewReconciliationInquiry() {
		POEReconciliationInquiry poReconciliation = new POEReconciliationInquiry(parent_pane, order,
				1, is_direct);
		EclipseWindowController.showDialog(parent_pane, poReconciliation, true, true);
	}

	private void doFreightField(InputChangeEvent evt) {
		String new_id = evt.getNewID();
		String old_id = evt.getOldID();
		String fght = order.getField(Ledger.FREIGHT_OUT_BILLABLE);

		// Confirm Currency
		boolean use_freight_currency = false;
		// When the vendor and freight vendor currency types differ, the user is asked which to
		// use. Any answer other than Yes keeps use_freight_currency false.
		if (!xtype.equals(vn_xtype)) {
			String message = "Vendor and Freight Vendor currencies do not match.\n" + "Use Freight Vendor currency?";
			int result = EclipseOptionPane.showConfirmDialog("Currency Mismatch", parent_pane, message,
					parent_pane.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
			if (result == EclipseOptionPane.YES_OPTION) {
				use_freight_currency = true;
			}
		}

		// When freight entry is barred, the field reverts to the old id and no subroutine call is
		// made.
		if (no_freight_entry) {
			String newFr = freight_field.getID();
			// Only a non-zero freight is refused; a blank or zero value passes.
			if ((newFr != null) && (!"".equals(newFr)) && (Tools.uniDouble(newFr) != 0)) {
				showMessage("Cannot enter freight for freight " + fght);
				freight_field.setID(old_id);
				return;
			}
		}

		// A freight-allowed vendor only gets a warning, and the update still runs.
		if (freight_allowed) {
			showMessage("Warning, vendor is freight allowed!");
		}

		doUpdateFreight(new_id, old_id, use_freight_currency, false);
	}

	private void doUpdateFreight(String new_id, String old_id, boolean use_freight_currency, boolean skip_inp) {
		OESubroutine subr = updateFreightCall(new_id, old_id, use_freight_currency, skip_inp);
		parseData(new EDynArray(subr.getArg(0)));
	}

	/**
	 * Three checks can refuse the change, and each clears the carrier and skips the update. They
	 * cover removing a carrier from a view-only order that has payables, adding one where none
	 * existed while payables exist, and any change while the vendor bars freight carriers.
	 */
	private void doCarrierField(InputChangeEvent evt) {
		boolean doUpdate = true;
		String new_id = evt.getNewID();
		String old_id = evt.getOldID();

		String fght = order.getField(Ledger.FRT_EXEMPT_OUT);

		if (ap_ids.dcount(1) > 0 && order.isViewOnly() && new_id.equals("")) {
			showMessage("Cannot remove freight carrier after PO has been paid!");
			carrier_field.setValue("");
			doUpdate = false;
		} else if (ap_ids.dcount(1) > 0 && old_id.equals("") && !new_id.equals("")) {
			showMessage("Order has already been reconciled on " + ap_ids.get(1, 1) + ". Cannot enter freight carrier");
			carrier_field.setValue("");
			doUpdate = false;
		}

		if (no_freight_vendor && doUpdate) {
			showMessage("Cannot enter freight carrier for freight " + fght);
			carrier_field.setValue("");
			doUpdate = false;
		}

		if (doUpdate) {
			OESubroutine subr = updateCall(UPDATE_CARRIER, "");
			parseData(new EDynArray(subr.getArg(0)));
		}
	}

	/**
	 * The BOL is first written into value 3 of the first freight distribution entry, so the order
	 * handed to the subroutine already holds it.
	 */
	private void doBOLField() {
		EDynArray temp = order.getEField(Ledger.FREIGHT_DISTRIBUTION);
		temp.set(1, 1, 3, bol_field.getID());
		order.setField(Ledger.FREIGHT_DISTRIBUTION, temp);

		OESubroutine subr = updateCall(UPDATE_BOL, "");
		parseData(new EDynArray(subr.getArg(0)));
	}

	/**
	 * Value 1 of the first freight distribution entry holds the distribution method. Switching
	 * into Freight Factor with zero freight forces a recalculation (code 6). With non-zero freight
	 * the user is asked instead, and a No restores the old method.
	 */
	private void doCapitalizeFreight() {
		EDynArray temp = order.getEField(Ledger.FREIGHT_DISTRIBUTION);
		String old_dist_method = temp.get(1, 1, 1).toString();
		temp.set(1, 1, 1, capitalize_field.getID());

		String new_dist_method = capitalize_field.getID();
		order.setField(Ledger.FREIGHT_DISTRIBUTION, temp);

		String freight = freight_field.getID();
		int recalc_freight = 1;
		if (new_dist_method.equals("Freight Factor") && !old_dist_method.equals("Freight Factor")) {
			recalc_freight = 6;
			if (Tools.uniDouble(freight) != 0) {
				String message = "Changing to Freight Factor will cause Freight to be Recalculated, Continue?";
				recalc_freight = EclipseOptionPane.showConfirmDialog("Change to Freight Factor", parent_pane, message,
						parent_pane.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);

				if (recalc_freight == EclipseOptionPane.NO_OPTION) {
					capitalize_field.setValue(old_dist_method, old_dist_method);
					EDynArray val = order.getEField(Ledger.FREIGHT_DISTRIBUTION);
					val.set(1, 1, 1, capitalize_field.getID());
					order.setField(Ledger.FREIGHT_DISTRIBUTION, val);
				}
			}
		}

		// Freight is resent unchanged whenever it is non-zero or a recalculation was forced. The
		// inputs are skipped, and the currency flag is false.
		if (Tools.uniDouble(freight) != 0 || recalc_freight == 6) {
			doUpdateFreight(freight, freight, false, true);
		}
	}

	/**
	 * Checking the box changes a Freight Factor distribution to Dollars, then stores the flag on
	 * the order. A non-zero freight goes through the freight path, and otherwise UPDATE_ONLY is
	 * sent. A final INIT_GEN call reloads the data, and only that result is parsed.
	 */
	private void doBillIncomingBox(InputChangeEvent evt) {
		EDynArray temp = order.getEField(Ledger.FREIGHT_DISTRIBUTION);
		if (Tools.uniBoolean(evt.getNewID()) && temp.get(1, 1, 1).toString().equals("Freight Factor")) {
			temp.set(1, 1, 1, "Dollars");
			order.setField(Ledger.FREIGHT_DISTRIBUTION, temp);
		}
		order.setField(Ledger.FRT_EXEMPT_IN, evt.getNewID());
		String freight = freight_field.getID();

		if (Tools.uniDouble(freight) != 0) {
			updateFreightCall(freight, freight, false, true);
		} else {
			updateCall(UPDATE_ONLY, "");
		}

		OESubroutine subr = updateCall(INIT_GEN, "");
		parseData(new EDynArray(subr.getArg(0)));
	}

	@Override
	public void clearAllData() {
		subtotal_field.setValue("");
		freight_field.clearValue(false);
		handling_field.setValue("");
		tax_field.setValue("");
		fet_field.setValue("");
		total_field.setValue("");
		carrier_field.setValue("");
		freight_dollars.setValue("");
		bol_field.setValue("");
		capitalize_field.setValue("");
		pieces_field.setValue("");
		weight_field.setValue("");
		load_factor_field.setValue("");
		invoice_field.setValue("");
		ship_date_field.setText("");
		ship_date_label.setText("");
	}
	
	/**
	 * Used only by updateCall to record subroutine failures.
	 */
	private static final Logger LOGGER = Logger.getLogger(POETotals.class);
}
