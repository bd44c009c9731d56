/*
 * A background-color property that returns the color worked out by AbstractColorProperty, either a
 * fixed code or the Pick "Color" program, when its rules allow it. getBackgroundColor returns null
 * when the property is not executed.
 */
package com.obnedor.customize.properties;

import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.EclipsePickBasicCustomCaller;
import com.obnedor.files.SolarFieldUDConfig;

import java.awt.Color;

public class BackgroundColorProperty extends AbstractColorProperty {	
	
	public BackgroundColorProperty(SolarFieldUDConfig fieldConfig, String property_id, String color_code, EclipsePickBasicCustomCaller pickCaller) {
		super(fieldConfig, property_id, color_code, pickCaller);
	}

	@Override
	public String getPropertyDescription() {
		return "Background Color";
	}
	
	public Color getBackgroundColor(EclipseCustomizableComponent component)	{
		return super.getColor(component);
	}
	
}
