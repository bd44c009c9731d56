/*
 * Marks a field disabled when its rules let the property execute, with an optional masked flag
 * fixed at construction. isMasked holds only when that flag is set and isDisabled would also
 * return true.
 */
package com.obnedor.customize.properties;

import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.files.SolarFieldUDConfig;

public class DisabledProperty extends AbstractProperty {
	
	private boolean is_masked = false;

	public DisabledProperty(SolarFieldUDConfig fieldConfig, String property_id, boolean is_masked) {
		super(fieldConfig, property_id);
		this.is_masked = is_masked;
	}

	@Override
	public String getPropertyDescription() {
		return "Disabled";
	}
	
	public boolean isDisabled(EclipseCustomizableComponent component)	{
		return isPropertyExecuted(component);
	}
	
	public boolean isMasked(EclipseCustomizableComponent component)	{
		return is_masked && isPropertyExecuted(component);
	}

}
