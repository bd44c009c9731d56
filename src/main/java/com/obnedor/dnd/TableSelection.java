/*
 * Captures a table's data for a transfer. The constructor asks each TableDataFlavor among the
 * table's export flavors for its data right away and stores the result by flavor. getTransferData
 * then only looks the result up, returning null for flavors that were not stored.
 */
package com.obnedor.dnd;

import com.obnedor.table.EclipseTable;

import java.util.HashMap;

public class TableSelection extends ETransferable
{
	public TableSelection(EclipseTable src_table)
	{
		this(src_table, false);
	}

	public TableSelection(EclipseTable src_table, boolean export_all)
	{
		super(src_table);

		int[] sel_rows;
		if (export_all) {
			// Exporting everything passes an empty row array; the flavors rely on export_all
			// instead.
			sel_rows = new int[0];
		} else {
			sel_rows = src_table.getSelectedRows();
		}

		EDataFlavor[] supported_flavors = src_table.getExportFlavors();

		for (EDataFlavor flavor: supported_flavors) {
			if (flavor instanceof TableDataFlavor) {
				Object datum =
					((TableDataFlavor) flavor).getTransferData(src_table, sel_rows, export_all);
				dataMap.put(flavor, datum);
			}
		}
	}

	public Object getTransferData(EDataFlavor flavor)
	{
		return dataMap.get(flavor);
	}

	HashMap<EDataFlavor, Object> dataMap = new HashMap<>();
}
