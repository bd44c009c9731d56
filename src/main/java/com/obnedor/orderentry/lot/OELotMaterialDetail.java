package com.obnedor.orderentry.lot;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The material detail of a lot item: the parts the lot is made of with their quantities, unit
 * prices and unit costs (lot fields of the line item). OK writes the edited quantities, prices and
 * costs back to the line item and returns "updated"; Cancel returns "canceled". The price and cost
 * totals (quantity times unit price or cost, summed) and their change are given to the caller,
 * with the comment entered.
 */
public class OELotMaterialDetail extends ContentPane implements ActionListener {

	private static final int COL_PART = 0;
	private static final int COL_QTY_ORD = 1;
	private static final int COL_QTY_SHP = 2;
	private static final int COL_PRICE = 3;
	private static final int COL_COST = 4;

	private final Ledger order;
	private final LedgerDetail ld;
	private final boolean viewOnly;
	private boolean fromAP = false;
	private String returnValue = "canceled";
	private final long oldTotalPrice;
	private final long oldTotalCost;
	private long totalPrice;
	private long totalCost;
	private EclipseTable table;
	private InputField commentField;
	private OELotCommentData lotComment;

	public OELotMaterialDetail(Ledger order, LedgerDetail ld) {
		this(order, ld, false);
	}

	/**
	 * @param order the order
	 * @param ld the lot line item
	 * @param viewOnly true to only show the detail
	 */
	public OELotMaterialDetail(Ledger order, LedgerDetail ld, boolean viewOnly) {
		this.order = order;
		this.ld = ld;
		this.viewOnly = viewOnly;
		this.lotComment = new OELotCommentData(order.getID(), ld.getLDID());
		oldTotalPrice = total(ld.getEField(LedgerDetail.LOT_PRC_LIST));
		oldTotalCost = total(ld.getEField(LedgerDetail.LOT_CST_LIST));
		totalPrice = oldTotalPrice;
		totalCost = oldTotalCost;
	}

	private long total(EDynArray unitValues) {
		EDynArray qty = ld.getEField(LedgerDetail.LOT_QTY_ORD);
		int count = ld.getEField(LedgerDetail.LOT_PN_LIST).dcount(1);
		long sum = 0;
		for (int i = 1; i <= count; i++) {
			sum += Tools.uniLong(qty.get(1, i)) * Tools.uniLong(unitValues.get(1, i));
		}
		return sum;
	}

	/**
	 * Marks the detail as opened from A/P entry, where the parts shipped can't be changed either.
	 */
	public void setFromAP(boolean fromAP) {
		this.fromAP = fromAP;
	}

	@Override
	public void initContent() {
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		cols[COL_PART] = TableColumnFactory.createReadOnlyColumn("Product", false, 20);
		cols[COL_QTY_ORD] = TableColumnFactory.createNumberColumn("Qty Ordered", 0, false, !viewOnly && !fromAP);
		cols[COL_QTY_SHP] = TableColumnFactory.createNumberColumn("Qty Shipped", 0, false, false);
		cols[COL_PRICE] = TableColumnFactory.createNumberColumn("Unit Price", 0, false, !viewOnly);
		cols[COL_COST] = TableColumnFactory.createNumberColumn("Unit Cost", 0, false, !viewOnly);
		table = new EclipseTable(cols, false);
		table.setVisibleRowCount(10);

		commentField = new InputField("lotComment", null, 40, true);
		commentField.setEditable(!viewOnly);
		InputPanel ip = new InputPanel();
		ip.add(new JLabel("Comment"), commentField);

		JPanel buttons = new JPanel();
		EButton ok = new EButton("ok", "OK");
		ok.addActionListener(this);
		buttons.add(ok);
		if (!viewOnly) {
			EButton cancel = new EButton("cancel", "Cancel");
			cancel.addActionListener(this);
			buttons.add(cancel);
		}

		JPanel south = new JPanel(new BorderLayout());
		south.add(ip, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		EDynArray parts = ld.getEField(LedgerDetail.LOT_PN_LIST);
		EDynArray qtyOrd = ld.getEField(LedgerDetail.LOT_QTY_ORD);
		EDynArray qtyShp = ld.getEField(LedgerDetail.LOT_QTY_SHP);
		EDynArray prices = ld.getEField(LedgerDetail.LOT_PRC_LIST);
		EDynArray costs = ld.getEField(LedgerDetail.LOT_CST_LIST);
		EDynArray data = new EDynArray();
		int count = parts.dcount(1);
		for (int i = 1; i <= count; i++) {
			data.set(i, COL_PART + 1, parts.get(1, i));
			data.set(i, COL_QTY_ORD + 1, qtyOrd.get(1, i));
			data.set(i, COL_QTY_SHP + 1, qtyShp.get(1, i));
			data.set(i, COL_PRICE + 1, prices.get(1, i));
			data.set(i, COL_COST + 1, costs.get(1, i));
		}
		table.setData(data);
		table.requestFocus();
	}

	public void actionPerformed(ActionEvent evt) {
		if ("OK".equals(evt.getActionCommand()) && !viewOnly) {
			save();
			returnValue = "updated";
		}
		closeWindow();
	}

	/**
	 * Writes the edited rows back to the line item and works out the new totals.
	 */
	private void save() {
		EDynArray qtyOrd = new EDynArray();
		EDynArray prices = new EDynArray();
		EDynArray costs = new EDynArray();
		int rows = table.getRowCount();
		for (int row = 0; row < rows; row++) {
			qtyOrd.set(1, row + 1, table.getIDValueAt(row, COL_QTY_ORD));
			prices.set(1, row + 1, table.getIDValueAt(row, COL_PRICE));
			costs.set(1, row + 1, table.getIDValueAt(row, COL_COST));
		}
		ld.setField(LedgerDetail.LOT_QTY_ORD, qtyOrd);
		ld.setField(LedgerDetail.LOT_PRC_LIST, prices);
		ld.setField(LedgerDetail.LOT_CST_LIST, costs);
		totalPrice = total(prices);
		totalCost = total(costs);
		String comment = commentField.getID();
		if (!comment.isEmpty()) {
			lotComment.addComment("MATERIAL.DETAIL", comment);
		}
	}

	@Override
	public String getReturnValue() {
		return returnValue;
	}

	@Override
	public String getTitle() {
		return "Lot Material Detail - " + order.getID();
	}

	/** Sum of quantity times unit price over the parts. */
	public long getTotalPrice() {
		return totalPrice;
	}

	/** Sum of quantity times unit cost over the parts. */
	public long getTotalCost() {
		return totalCost;
	}

	/** Change of the price total, at the scale of the lot item's price. */
	public long getPriceChange() {
		return (totalPrice - oldTotalPrice) * 1000000;
	}

	/** Change of the cost total, at the scale of the lot item's cost. */
	public long getCostChange() {
		return (totalCost - oldTotalCost) * 1000000;
	}

	public OELotCommentData getLotComment() {
		return lotComment;
	}
}
