/*
 * Maps the short property codes to display names and fixed array slots, and maps component type
 * names to ComponentTypes. getPropertyIDs and getPropertyDescriptions fill arrays sized by the
 * Properties enum, placing each code at its index constant. The enum, the index constants and the
 * codes must therefore stay in step.
 */
package com.obnedor.customize.properties;

import com.obnedor.customize.EclipseCustomizableComponent;

public abstract class PropertyConstants {

	/**
	 * Matching is exact and case-sensitive, so any other name, such as "checkbox", gives Unknown.
	 */
	public static EclipseCustomizableComponent.ComponentTypes getComponentType(String type)	{
		if(type.equals("InputField"))	{
			return EclipseCustomizableComponent.ComponentTypes.InputField;
		}
		if(type.equals("CheckBox"))	{
			return EclipseCustomizableComponent.ComponentTypes.CheckBox;
		}
		return EclipseCustomizableComponent.ComponentTypes.Unknown;
	}
	
	public static final String DISABLED = "VO";
	public static final String REQUIRED = "REQ";
	public static final String BACKGROUND_COLOR = "BGC";
	public static final String FOREGROUND_COLOR = "FGC";
	
	/**
	 * The index values follow the Properties enum order, from Disabled at 0 to ForegroundColor at
	 * 3.
	 */
	public static final int DISABLED_INDEX = 0;
	public static final int REQUIRED_INDEX = 1;
	public static final int BACKGROUND_COLOR_INDEX = 2;
	public static final int FOREGROUND_COLOR_INDEX = 3;
	
	public static final String getPropertyDescription(String property_id)	{
		if(property_id.equals(DISABLED))	{
			return "Disabled";
		}
		if(property_id.equals(REQUIRED))	{
			return "Required";
		}
		if(property_id.equals(BACKGROUND_COLOR))	{
			return "Background Color";
		}
		if(property_id.equals(FOREGROUND_COLOR))	{
			return "Foreground Color";
		}
		// An unrecognized code still produces text, so "XYZ" gives "Unknown Property (XYZ)".
		return "Unknown Property (" + property_id + ")";
	}
	
	public static final int getPropertyCount()	{
		return Properties.values().length;
	}
	
	public static final String[] getPropertyIDs()	{
		// The array length comes from the enum. An enum value with no index constant leaves a null
		// slot, and an index past the enum length throws.
		String[] ids = new String[getPropertyCount()];
		ids[DISABLED_INDEX] = DISABLED;
		ids[REQUIRED_INDEX] = REQUIRED;
		ids[BACKGROUND_COLOR_INDEX] = BACKGROUND_COLOR;
		ids[FOREGROUND_COLOR_INDEX] = FOREGROUND_COLOR;
		return ids;
	}
	
	public static final String[] getPropertyDescriptions()	{
		String[] descs = new String[getPropertyCount()];
		descs[DISABLED_INDEX] = getPropertyDescription(DISABLED);
		descs[REQUIRED_INDEX] = getPropertyDescription(REQUIRED);
		descs[BACKGROUND_COLOR_INDEX] = getPropertyDescription(BACKGROUND_COLOR);
		descs[FOREGROUND_COLOR_INDEX] = getPropertyDescription(FOREGROUND_COLOR);
		return descs;
	}
	
	public enum Properties	{
		Disabled,
		Required,
		BackgroundColor,
		ForegroundColor
	}
	
	public static final Properties[] getProperties()	{
		return Properties.values();
	}
	
}
