package com.obnedor.maintenance.control;

import com.obnedor.EclipseFrameEvent;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

/**
 * Allows users to edit the "Minimum Check Amount" and "Max Days Since Pay Date"
 * for each branch.
 */
public class MinCheckDisburseAmount extends BranchSpecificEditor {

	@Override
	protected EclipseTableColumn[] getTableColumns() {
		EclipseTableColumn[] cols = new EclipseTableColumn[3];

		// The branch column is read-only; only the two values per branch can be edited.
		cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);

		cols[1] = TableColumnFactory.createNumberColumn("Minimum Check Amount", 4, 
			2, 2, true, 20);
		
		cols[2] = TableColumnFactory.createNumberColumn("Max Days Since Pay Date", 4, 
				2, 0, true, 20);
		return cols;
	}

	public void frameOpened(EclipseFrameEvent ev) {
		
		// The get and set program names are assigned on every open, before setTableData loads the
		// table.
		dataGetProgram = "JAVA.GET.CHK.DIS.AMTS";
		dataSetProgram = "JAVA.PUT.CHK.DIS.AMTS";
		
		setTableData();
	}

}
