/*
 * Shows one lot line of an order detail record and lets the user spread its ordered quantity
 * across the order's generations as ship quantities. initContent builds the description, price and
 * quantity labels and a table whose third column is editable. frameOpened then runs getData, which
 * needs those components, to load the line at refLine and one row per matching generation. Edits
 * set changed and refresh the shipped and unscheduled totals. Closing with changes prompts to
 * save, and update writes back only when the quantities add up exactly to the ordered quantity;
 * the close result is UPDATED or CANCELED.
 */
package com.obnedor.orderentry.lot;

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
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class OELotDetailScheduling extends ContentPane implements ActionListener,
		TableInputChangeListener {
	protected Ledger order;

	protected String ldid;
	protected LedgerDetail ld;
	protected TextAreaInput desc_input;
	protected EclipseTable table;
	protected JLabel price_label;
	protected JLabel cost_label;
	protected JLabel oqty_label;
	protected JLabel sqty_label;
	protected JLabel uqty_label;
	protected String prd_desc;
	protected String pn;
	/**
	 * Total of the line's ordered quantities, set by getData and used by update as the figure the
	 * ship quantities must match.
	 */
	protected int ordered_qty;
	/**
	 * Position of the lot line within the detail's lot fields, copied from refLine in getData;
	 * update writes to this position.
	 */
	protected int pos;

	public OELotDetailScheduling(Ledger order, String ldid, LedgerDetail ld, String prd_desc,
			String prd_id, boolean force_view_only, int refLine) {
		super();
		this.order = order;
		this.ldid = ldid;
		this.prd_desc = prd_desc;
		pn = prd_id;
		this.ld = ld;
		this.refLine = refLine;
		// The window is view-only when the order is view-only or the caller forces it.
		setViewOnly(order.isViewOnly() || force_view_only);
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		}
	}

	@Override
	public boolean windowCloseAllowed() {
		if (changed) {
			int opt = EclipseOptionPane.showSaveDialog("save~schedule", this);
			if (opt == EclipseOptionPane.YES_OPTION) {
				// A failed update shows its error and leaves through the final return false, so
				// the window stays open with changed still set.
				if (update()) {
					setReturnValue(UPDATED);
					return true;
				}
			} else if (opt == EclipseOptionPane.NO_OPTION) {
				setReturnValue(CANCELED);
				return true;
			} else {
				return false;
			}
		} else {
			setReturnValue(CANCELED);
			return true;
		}
		return false;
	}

	protected boolean update() {
		EDynArray data = table.getData();
		int ct = data.dcount();
		int sum = 0;

		EDynArray shp_qtys = new EDynArray();
		EDynArray gens = table.getAdditionalData("GENS");

		// Field 3 of each row holds the ship quantity, and the row's generation number comes from
		// the GENS data stored beside the rows, so the quantity lands in that generation's slot.
		for (int i = 1; i <= ct; i++) {
			sum += Tools.uniInt(data.get(i, 3, 1));
			int gen = Tools.uniInt(gens.get(i));
			String qty = data.get(i, 3, 1).toString();
			if (qty.equals("0")) {
				qty = "";
			}
			shp_qtys.set(1, gen, data.get(i, 3, 1));
		}

		// The sum must equal ordered_qty exactly: with 10 ordered, rows of 4 and 6 pass, while 4
		// and 5 give 9 and fail with the second message.
		if (sum > ordered_qty) {
			EclipseOptionPane.showErrorMessage("update1", this,
					"Ship quantity exceeds ordered quantity.");
			return false;
		}

		if (sum < ordered_qty) {
			EclipseOptionPane.showErrorMessage("update2", this,
					"Ordered quantity exceeds ship quantity.");
			return false;
		}

		// Only when the totals match is the lowered array written into the line's shipped-quantity
		// field at pos.
		ld.setField(LedgerDetail.LOT_QTY_SHP, pos, Tools.lower(shp_qtys));
		return true;
	}

	protected void getData() {
		desc_input.setID(prd_desc);

		pos = refLine;
		// A refLine below 1 leaves the labels and table empty and ordered_qty unchanged.
		if (pos < 1) {
			return;
		}
		String price = ld.getField(LedgerDetail.LOT_PRC_LIST, pos);
		String cost = ld.getField(LedgerDetail.LOT_CST_LIST, pos);
		EDynArray qty_ord = ld.getEField(LedgerDetail.LOT_QTY_ORD, pos).raise(1);
		EDynArray qty_shp = ld.getEField(LedgerDetail.LOT_QTY_SHP, pos).raise(1);
		// Hold flags are read across all positions and indexed below by generation, while price
		// and cost are taken at pos.
		EDynArray holdFlags = ld.getEField(LedgerDetail.LOT_HOLD_FLAG);
		try {
			price_label.setText("" + Tools.oconv(price, "MR3"));
			cost_label.setText("" + Tools.oconv(cost, "MR3"));
		} catch (Exception e) {
			LOGGER.error("Failed to convert price and cost amounts.", e);
		}

		// Unscheduled is ordered minus shipped; for example, 10 ordered and 6 shipped shows 4.
		ordered_qty = (int) Tools.sum(qty_ord);
		int sqty = (int) Tools.sum(qty_shp);
		int uqty = ordered_qty - sqty;
		oqty_label.setText("" + ordered_qty);
		sqty_label.setText("" + sqty);
		uqty_label.setText("" + uqty);

		// d, date; t, invoice/hold; q, qty shipped; g, gen
		EDynArray lot_flags = order.getAllGensEField(Ledger.LOT_BILL_FLAG);
		EDynArray gids = order.getAllGensEField(Ledger.GEN_ID);
		EDynArray stats = order.getAllGensEField(Ledger.ORDER_STATUS);
		EDynArray sdates = order.getAllGensEField(Ledger.SHIP_DATE);
		EDynArray invoices = order.getAllGensEField(Ledger.INVOICE_ID);
		int ct = lot_flags.dcount(1);
		EDynArray data = new EDynArray();
		SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yy");
		EDynArray gens = new EDynArray();
		int idex = 1;

		for (int i = 1; i <= ct; i++) {
			// A generation gets a row only when its lot bill flags contain this ldid and its
			// status is not X.
			if (Tools.locate(ldid, lot_flags.get(1, i), 1, 1, 0) > 0
					&& !stats.get(1, i).toString().equals("X")) {
				String dt = sdates.get(1, i).toString();
				java.util.Date date = ToolsDateTime.convertDateEclipseToJava(dt); 
				String text = fmt.format(date);
				String inv = invoices.get(1, i).toString();
				boolean hold = holdFlags.get(1, i).toBoolean();
				// The invoice column shows the padded invoice number after a dot; without an
				// invoice it shows Hold or Release from the generation's hold flag.
				if (!inv.equals("")) {
					inv = "." + Tools.padRight(inv, '0', 3);
				} else if (hold) {
					inv = "Hold";
				} else {
					inv = "Release";
				}
				// The row packs the stored date, the date formatted as MM/dd/yy, the invoice text
				// and this generation's shipped quantity, joined with the array's delimiter
				// characters.
				String tmp = dt + "\u00fc" + text + "\u00fd" + inv + "\u00fd" + qty_shp.get(1, i);
				// The generation number is the position of this generation's id in the order's
				// list of generation ids, and it is kept in gens in step with the rows.
				int gen = Tools.locate(gids.get(1, i), order.getAllGensField(Ledger.GEN_ID), 1, 0);
				data.set(idex, tmp);
				gens.set(idex, gen);
				idex++;
			}
		}
		table.setData(data, true, "GENS", gens);
	}

	// EVENT HANDLER
	@Override
	public void frameOpened(EclipseFrameEvent ev) {
		// Loading waits for the frame to open, after initContent has created the labels and table
		// that getData fills.
		getData();
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// Exit is the only item, so saving happens only through the prompt when the window closes.
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Exit", 120, 0, this);
		return menus;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		// Any edit marks the window changed. The shipped label becomes the sum of the third
		// column's id values over every row, and unscheduled is the ordered label minus that sum;
		// for example, 10 ordered with rows 3 and 4 gives 7 and 3.
		changed = true;
		int total = 0;
		for (int i = 0; i < table.getRowCount(); i++) {
			total += Tools.uniInt(table.getIDValueAt(i, 2));
		}
		sqty_label.setText("" + total);
		uqty_label.setText("" + (Tools.uniInt(oqty_label.getText()) - total));
	}

	@Override
	public void initContent() {
		desc_input = new TextAreaInput("descinput", 3, 35);
		desc_input.setEditable(false);
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Ship Date", false, 20);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Invoice #", false, 20);
		cols[2] = TableColumnFactory.createNumberColumn("Ship Qty", 0,
				0, true, 12);
		// Ship Qty is created editable and totaled, while the date and invoice columns are
		// read-only.
		cols[2].setIsTotaled(true);
		table = new EclipseTable(cols, false, false, true);
		table.setHelpID("table");
		table.addTableInputChangeListener(this);
		addViewOnlyComponent(table);

		price_label = new JLabel();
		price_label.setHorizontalTextPosition(SwingConstants.RIGHT);
		price_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		cost_label = new JLabel();
		cost_label.setHorizontalTextPosition(SwingConstants.RIGHT);
		cost_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		oqty_label = new JLabel();
		oqty_label.setHorizontalTextPosition(SwingConstants.RIGHT);
		oqty_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		sqty_label = new JLabel();
		sqty_label.setHorizontalTextPosition(SwingConstants.RIGHT);
		sqty_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		uqty_label = new JLabel();
		uqty_label.setHorizontalTextPosition(SwingConstants.RIGHT);
		uqty_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(new JLabel("Order : " + order.getID()), 10, 1.0);

		if (isViewOnly()) {
			JLabel vonly = new JLabel("View Only");
			vonly.setForeground(Color.red);
			sbar.add(vonly, 5, .15);
		}
		JPanel lp = new JPanel(new GridLayout(1, 2));
		InputPanel p1 = new InputPanel();
		p1.add("Unit Price", price_label);
		p1.add("Unit Cost", cost_label);
		p1.add("", new JLabel(""));
		InputPanel p2 = new InputPanel();
		p2.add("Ordered Quantity", oqty_label);
		p2.add("Shipped Quantity", sqty_label);
		p2.add("Unscheduled Quantity", uqty_label);
		lp.add(p1);
		lp.add(p2);
		lp.setBorder(BorderFactory.createTitledBorder(""));
		JPanel top = new JPanel(new BorderLayout());
		top.add(desc_input, BorderLayout.CENTER);
		top.add(lp, BorderLayout.SOUTH);
		setLayout(new BorderLayout());

		add(top, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(sbar, BorderLayout.SOUTH);
		setTitle("Lot Item Detail Scheduling");
	}

	protected boolean changed = false;
	protected int refLine;
	private static final Logger LOGGER = Logger.getLogger(OELotDetailScheduling.class);

	/**
	 * Return values set on close: UPDATED after a successful save, CANCELED when the user declines
	 * to save or nothing changed.
	 */
	public static final String UPDATED = "updated";
	public static final String CANCELED = "canceled";
}
