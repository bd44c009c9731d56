/*
 * A condition that passes for every component and user, with text saying it applies at all times.
 */
package com.obnedor.customize.conditions;

import com.obnedor.customize.EclipseCustomizableComponent;

public class AlwaysCondition extends AbstractCondition {

	@Override
	public boolean isConditionTrue(EclipseCustomizableComponent component) {
		return true;
	}

	@Override
	public String getConditionText() {
		return "At all times, for all users";
	}

}
