/*
 * A color-valued property that yields a color only when its rules let it execute. The color comes
 * either from a fixed hex code parsed at construction or, when a Pick caller is supplied, from
 * that caller's "Color" program on every request. In the second case the fixed color is not used.
 */
package com.obnedor.customize.properties;

import com.obnedor.EComponent;
import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.EclipsePickBasicCustomCaller;
import com.obnedor.files.SolarFieldUDConfig;

import java.awt.Color;

public abstract class AbstractColorProperty extends AbstractProperty {
	
	private Color color = new Color(0, 0, 0);
	private EclipsePickBasicCustomCaller pickCaller;
	
	public AbstractColorProperty(SolarFieldUDConfig fieldConfig, String property_id, String color_code, EclipsePickBasicCustomCaller pickCaller) {
		super(fieldConfig, property_id);
		setColor(color_code);
		this.pickCaller = pickCaller;
	}
	
	/**
	 * This constructor leaves pickCaller null and the color black until setColor is called.
	 */
	public AbstractColorProperty(SolarFieldUDConfig fieldConfig, String property_id) {
		super(fieldConfig, property_id);
	}
	
	/**
	 * Accepts "RRGGBB" with an optional "#", so "#FF8000" gives red 255, green 128 and blue 0.
	 * Codes that are too short or not hex leave the current color unchanged.
	 */
	public void setColor(String color_code)	{
		if(color_code.startsWith("#"))	{
			color_code = color_code.substring(1); //Remove the "#" prefix
		}
		
		try {
			String red_hex = color_code.substring(0, 2);
			String green_hex = color_code.substring(2, 4);
			String blue_hex = color_code.substring(4, 6);
			
			int red = Integer.parseInt(red_hex, 16);
			int green = Integer.parseInt(green_hex, 16);
			int blue = Integer.parseInt(blue_hex, 16);
			setColor(red, green, blue);
		} catch(Exception e) {
			//Not a color
		}
	}
	
	public void setColor(int red, int green, int blue)	{
		color = new Color(red, green, blue);
	}
	
	/**
	 * Returns null when the property is not executed, so callers can tell "no override" apart from
	 * an actual color.
	 */
	public Color getColor(EclipseCustomizableComponent component)	{
		if(isPropertyExecuted(component))	{
			return calculateColor(component);
		}
		return null;
	}

	private Color calculateColor(EclipseCustomizableComponent component) {
		if(pickCaller == null)	{
			return color;
		}
		// Only an EComponent hands its content pane to the caller before the program runs.
		if(component instanceof EComponent)	{
			pickCaller.setContentPane(((EComponent)component).getContentPane());
		}
		String color_code = pickCaller.callProgram(component, "Color");
		// An empty reply from the program is treated as white.
		if(color_code.isEmpty())	{
			color_code = "FFFFFF";
		}
		// A reply shorter than six characters or with bad hex digits falls back to white.
		try {
			String red_hex = color_code.substring(0, 2);
			String green_hex = color_code.substring(2, 4);
			String blue_hex = color_code.substring(4, 6);
			int red = Integer.parseInt(red_hex, 16);
			int green = Integer.parseInt(green_hex, 16);
			int blue = Integer.parseInt(blue_hex, 16);
			
			return new Color(red, green, blue);
		} catch(NumberFormatException | IndexOutOfBoundsException nfe) {
			return Color.white;
		}
	}
	
}
