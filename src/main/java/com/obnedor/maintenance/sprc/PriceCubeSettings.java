/*
 * Price variant of AbstractCubeSettings, supplying only the price factor and modifier names the
 * base class asks for.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;

/**
 * Contains price cubes.
 *
 */
public class PriceCubeSettings extends AbstractCubeSettings {

    public PriceCubeSettings(ContentPane parent) {
        super(parent);
    }

	@Override
	protected String getCubeFactorName() {
		return "Price Cube Factors";
	}

	@Override
	protected String getCubeModifierName() {
		return "Price Cube Modifiers";
	}

}
