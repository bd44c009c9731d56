package com.obnedor.inputs;

import com.obnedor.EDynArray;

/**
 *
 * An <code>PlanValidation</code> is used for {@link InputField}s that
 * will be validating against the Plan file.

 */
public class TractPlanValidation extends PlanValidation {

/**
 *
 * Constructs a <code>PlanValidation</code> object using the predefined
 * validation string.
 *
 * @param prefix the text to validate on
 * @param show_expired whether or not to show only active plans
 *
 */
	public TractPlanValidation(String prefix, boolean show_expired) {
		super("VERF.PLAN.ID", prefix, show_expired);
	}

/**
 *
 * Constructs a <code>PlanValidation</code> object using the predefined
 * validation string.  Any additional optional parameters are passed into
 * the validation program as well.
 *
 * @param prefix the text to validate on
 * @param ship_to the ship to id to pass into validation
 * @param branch the branch to pass into validation
 * @param show_expired whether or not to show only active plans
 *
 */
	public TractPlanValidation(String prefix, String ship_to, String branch, boolean show_expired) {
		super("VERF.PLAN.ID", prefix, ship_to, branch, show_expired);
	}


	/**
	 * Keeps the base column widths and only renames the header row, so the base must run first to
	 * create hdr_info.
	 */
	@Override
	public void buildHeader(EDynArray list) {
		super.buildHeader(list);
		int cols;

		if (hdr_info != null){

			hdr_info.set(1, 1, "Plan Description");
			hdr_info.set(1, 2, "Project Type");
			hdr_info.set(1, 3, "Plan Price");
			hdr_info.set(1, 4, "Plan Cost");
			hdr_info.set(1, 5, "Plan Margin");

			// Only a list with a sixth display column gets an expiration header.
			cols = list.dcount(3,1);

			if (cols == 6){
				hdr_info.set(1, 6, "Expiration Date");
			}
		}
	}

}
