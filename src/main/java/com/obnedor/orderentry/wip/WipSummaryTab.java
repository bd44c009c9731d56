package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.orderentry.wip.dao.WipData;
import com.obnedor.orderentry.wip.dao.WipItem;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.util.List;

/**
 * The summary tab will provide a readonly summary of cost and products for each
 * step in the work order.
 */
public class WipSummaryTab extends WIPView {
	/** The summary table to use */
	protected EclipseTable itemTable;
	/** Holds data from the ledger for eclipseTable */
	protected EDynArray tableData;
	/** List of line ledger IDs in eclipseTable */
	protected EDynArray ldids;
	
	// Columns for table
	protected final static int COL_STEP = 0;
	/**
	 * Indexes are 0-based here. displayData writes column index + 1, and installFields fills the
	 * same slots.
	 */
	protected final static int COL_PROCESS = 1;
	protected final static int COL_VENDOR = 2;
	protected final static int COL_COST_IN = 3;
	protected final static int COL_COST_OUT = 4;
	protected final static int COL_BALANCE = 5;
	protected final static int COL_FREIGHT = 6;
	protected final static int COL_HANDLING = 7;

	// Column count
	protected static final int COLUMN_COUNT = 8;

	/**
	 * Create a new tab which displays key information from each step.
	 */
	public WipSummaryTab(ContentPane pane, FieldMap map, WIPManager manager) {
		super(pane, map, manager);
	}

	@Override
	public void displayData(WipData data, int init_gen, int line) {
		// Null data returns early and leaves the previous table contents in place.
		if (data == null) {
			return;
		}
		
		// Load data into the table
		tableData = new EDynArray();
		ldids = new EDynArray();
		// Generations are 1-based, so table row i + 1 holds generation i + 1.
		for(int i = 0; i < data.getGenCount(); i++) {
			// setup the variables for string generation
			int gen = i + 1;
			String prod_disp = "";
			WipItem[] col_data = new WipItem[COLUMN_COUNT];
			
			// Gather required summary level info
			col_data[COL_STEP] = data.getField(fieldMap.HEADER_STEP_FIELD, gen);
			col_data[COL_PROCESS] = data.getField(fieldMap.PROCESS_FIELD, gen);
			col_data[COL_VENDOR] = data.getField(fieldMap.VENDOR_FIELD, gen);
			col_data[COL_COST_IN] = data.getField(fieldMap.COST_IN_FIELD, gen);
			col_data[COL_COST_OUT] = data.getField(fieldMap.COST_OUT_FIELD, gen);
			col_data[COL_BALANCE] = data.getField(fieldMap.BALANCE_FIELD, gen);
			col_data[COL_FREIGHT] = data.getField(fieldMap.TOTAL_FREIGHT_FIELD, gen);
			col_data[COL_HANDLING] = data.getField(fieldMap.TOTAL_HANDLING_FIELD, gen);
			// add multivalues for Product Quantity / Description
			for (int j = 0; j < data.getLineCount(gen); j++){
				WipItem[] prod_info = new WipItem[2];
				int row = j+1;
				prod_info[0] = data.getLineField(fieldMap.MA_PROC_QTY, gen, row);
				prod_info[1] = data.getLineField(fieldMap.MA_PRODUCT_DESC_FIELD, gen, row);
				String prod_qty = String.format("%8s", prod_info[0].getDisplay());
				prod_disp += "\u00fb" + prod_qty + " " + prod_info[1].getDisplay();
				
			}

			// Fill the mv field info; product quantity and description go under the vendor
			String one_id = "", one_disp = "";
			for(int col = 0; col < COLUMN_COUNT; col++) {
				// A null item yields "" for both id and display instead of failing the row.
				try {
					one_id = col_data[col].getId();
				} catch(NullPointerException e) {
					one_id = "";
				}
				try {
					one_disp = col_data[col].getDisplay();
				} catch(NullPointerException e) {
					one_disp = "";
				}

				// Subvalue 1 holds the id for every column. Subvalue 2 is written only for the
				// first three columns, so the money columns carry only the id.
				tableData.set(i + 1, col + 1, 1, one_id);
				if(col < 3) {
					if (col == COL_VENDOR)
						one_disp += prod_disp;
					tableData.set(i + 1, col + 1, 2, one_disp);
				}
			}
		}
		
		itemTable.setData(tableData, true, "LDIDS", ldids); 
	}

	@Override
	public void installFields(List<FieldMeta> list) {
		EclipseTableColumn cols[] = new EclipseTableColumn[COLUMN_COUNT];
		cols[COL_STEP] = TableColumnFactory.createReadOnlyColumn("Step", false, 4);
		cols[COL_PROCESS] = TableColumnFactory.createReadOnlyColumn("Process", false, 16);
		cols[COL_VENDOR] = TableColumnFactory.createReadOnlyColumn("Vendor Name", true, 40);
		cols[COL_COST_IN] = TableColumnFactory.createNumberColumn("Cost In", 2, 0, false, true, true, false, 8);
		cols[COL_COST_OUT] = TableColumnFactory.createNumberColumn("Cost Out", 2, 0, false, true, true, false, 8);
		cols[COL_BALANCE] = TableColumnFactory.createNumberColumn("Balance", 2, 0, false, true, true, false, 8);
		cols[COL_FREIGHT] = TableColumnFactory.createNumberColumn("Freight", 2, 0, false, true, true, false, 8);
		cols[COL_HANDLING] = TableColumnFactory.createNumberColumn("Handling", 2, 0, false, true, true, false, 8);

		// Set Properties
		cols[COL_STEP].setIsTotaled(false);
		cols[COL_PROCESS].setIsTotaled(false);
		cols[COL_VENDOR].setIsTotaled(false);
		// Only the five money columns are totaled.
		cols[COL_COST_IN].setIsTotaled(true);
		cols[COL_COST_OUT].setIsTotaled(true);
		cols[COL_BALANCE].setIsTotaled(true);
		cols[COL_FREIGHT].setIsTotaled(true);
		cols[COL_HANDLING].setIsTotaled(true);

		// itemTable is created here, so displayData depends on installFields having run first.
		itemTable = new EclipseTable(cols, false, true, true);

		// Panel Layout
		setLayout(new BorderLayout());
		add(itemTable.getScrollContainer(), BorderLayout.CENTER);
	}

}
