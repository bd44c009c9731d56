package com.obnedor.maintenance.control;

import com.obnedor.inputs.BranchValidation;
import com.obnedor.maintenance.ControlBranchMaint;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

public class AdditionalBrsProductController extends ControlBranchMaint {

	private static final long serialVersionUID = -4561967939431973201L;

	/**
	 * our constructor which allows us to define that our UI should render a "multi
	 * value" branch validation
	 */
	public AdditionalBrsProductController() {
		super();
		// Multi-value mode lets one control record hold a list of branches rather than a single
		// branch.
		setMultiValue(true);
	}  /* End of Method*/

	/**
	 * creates the table column that will be used in the UI
	 */
	@Override
	public EclipseTableColumn createTableColumn() {
		// Every entry is checked by BranchValidation, so the list can only hold valid branch IDs.
		return TableColumnFactory.createInputTableColumn("Additional Branches to Show",
				new BranchValidation(), -1, true, false, 10, "Additional Branches to Show", "");
	}  /* End of Method*/
	
}  /* End of Class*/
