/*
 * Edits two percentage values per branch. Three columns are defined: a read-only branch, variance
 * percent and cost reduction percent. Opening the frame names the get and put programs before
 * loading the table.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EclipseFrameEvent;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

/**
 * Allows users to edit the variance percent and cost reduction percent
 * for each branch.
 */
public class MinVarBeforeReduction extends BranchSpecificEditor {

	@Override
	protected EclipseTableColumn[] getTableColumns() {
		EclipseTableColumn[] cols = new EclipseTableColumn[3];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);

		cols[1] = TableColumnFactory.createNumberColumn("Variance Percent", 4, 
			2, 2, true, 20);
		
		cols[2] = TableColumnFactory.createNumberColumn("Cost Reduction Percent", 4, 
				2, 2, true, 20);
		return cols;
	}

	public void frameOpened(EclipseFrameEvent ev) {
		
		// Both program names must be set before setTableData runs.
		dataGetProgram = "JAVA.GET.VAR.BFR.RED";
		dataSetProgram = "JAVA.PUT.VAR.BFR.RED";
		
		setTableData();
	}

}
