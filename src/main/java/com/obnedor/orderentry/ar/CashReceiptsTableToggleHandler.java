package com.obnedor.orderentry.ar;

import com.obnedor.EDynArray;

/**
 * Handles toggling rows in the receipts table.
 */
public interface CashReceiptsTableToggleHandler {

	/**
	 * Takes the row(s) specified in the (int [] of) param, and handles it/them
	 * toggling each row.
	 * <p/>
	 * The Implementer of this Interface will sort out the rest of the details.
	 *
	 * @param rows The int [] of rows, for which, the values are toggled.
	 */
	public void toggleRows(int[] rows);

	/**
	 * Used to repopulate the displayed data.
	 */
	public void displayData(EDynArray data, EDynArray[] details, EDynArray totals, EDynArray summary, boolean viewOnly);

	/**
	 * Supplies the aging data shown alongside the receipts.
	 */
	public void setAgingData(EDynArray agingData);

	/**
	 * Returned as a long, in the same integer amount form the receipt values use.
	 */
	public long getUnappliedAmount();
}
