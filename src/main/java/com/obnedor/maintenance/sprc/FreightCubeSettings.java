/*
 * Freight variant of AbstractCubeSettings, supplying only the freight factor and modifier names
 * the base class asks for.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;

/**
 * Contains freight cubes.
 *
 */
public class FreightCubeSettings extends AbstractCubeSettings {

	public FreightCubeSettings(ContentPane parent) {
		super(parent);
	}

	@Override
	protected String getCubeFactorName() {
		return "Freight Cube Factors";
	}

	@Override
	protected String getCubeModifierName() {
		return "Freight Cube Modifiers";
	}

}
