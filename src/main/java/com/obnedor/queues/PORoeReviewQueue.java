package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.widgets.files.WidgetParameters;

/**
 * An entry point to show the ROE Review queue filtered for P/O Data.
 */

public class PORoeReviewQueue extends ROEReviewQueue {

	/**
	 * Construct the queue without parameters.
	 */
	public PORoeReviewQueue() {
		// Access level comes from the POE.REMOTE.REVIEW authorization in both constructors.
		super(null, Authorization.getLevel("POE.REMOTE.REVIEW"));
	}

	/**
	 * Construct the queue and set the paramter.
	 * 
	 * @param param if non-null input fields pre-loaded from this object.
	 */
	public PORoeReviewQueue(WidgetParameters param) {
		super(param, Authorization.getLevel("POE.REMOTE.REVIEW"));
	}

	/**
	 * Get the mode for this review queue which for PO Remote Entry is "P".
	 * 
	 * @return the single character mode designator.
	 */
	protected String getMode() {
		// Mode "P" selects purchase order data in the shared ROE review queue.
		return "P";
	}

	/**
	 * @see com.obnedor.queues.ROEReviewQueue#getTitle()
	 */
	public String getTitle() {
		return "Remote Purchase Order Entry Review Queue";
	}

	/**
	 * @see com.obnedor.queues.ROEReviewQueue#getCustomerInputField()
	 */
	protected InputField getCustomerInputField() {
		// Vendors replace customers in this queue, using vendor validation in the customer input
		// slot.
		return new InputField("vendor", new VendorValidation(), -1, true);
	}

	/**
	 * @see com.obnedor.queues.ROEReviewQueue#getCustomerLabel()
	 */
	protected String getCustomerLabel() {
		return "Vendor";
	}

	protected String getBillToLabel() {
		return "Remit-To Vendor";
	}

	protected String getShipToLabel() {
		return "Ship-From Vendor";
	}

	/**
	 * Perform the actual search.
	 * 
	 */
	protected void getData() {

		EDynArray selectCriteria = getSelectCriteria();

		/** Hard code the seventh criteria field to 1. * */
		selectCriteria.set(7, "1");

		searchDialog.startSearch("QUEUE.SELECT.RORQ", selectCriteria, "QUEUE.FILTER.RORQ", selectCriteria, "", "");

	}

}
