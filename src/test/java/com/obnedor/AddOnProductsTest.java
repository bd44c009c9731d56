package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Add-on products are licensed features: Common option 63 holds one flag per product, the slot
 * being the product number, as the host sends it in the Common container (subvalues of value 63).
 */
class AddOnProductsTest {

	/** the Common container with option 63 as given and the other options empty */
	private static void common(String option63) {
		EDynArray opts = new EDynArray();
		opts.set(1, 60, "1");
		opts.set(1, 63, option63);
		Common.getInstance().setData(opts);
	}

	@Test
	void noAddOnIsEnabledUnlessItsSlotIsSet() {
		common("");
		assertFalse(AddOnProducts.isAddOnEnabled(AddOnProducts.IMAGE_VIEW));
		assertFalse(AddOnProducts.isAddOnEnabled(108));
	}

	@Test
	void theSlotOfTheProductNumberEnablesThatProductOnly() {
		common("0\u00fc0\u00fc1");
		assertTrue(AddOnProducts.isAddOnEnabled(AddOnProducts.EGRAPH));
		assertFalse(AddOnProducts.isAddOnEnabled(AddOnProducts.IMAGE_VIEW));
		assertFalse(AddOnProducts.isAddOnEnabled(AddOnProducts.IMAGE_SCAN));
		assertFalse(AddOnProducts.isAddOnEnabled(AddOnProducts.EMANIFEST));
	}
}
