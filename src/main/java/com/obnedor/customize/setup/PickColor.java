package com.obnedor.customize.setup;

import com.obnedor.customize.EclipsePickBasicCustomCaller;

import java.awt.Color;

// This class extends the Java Color class so that we can save the PickBASIC code information
public class PickColor extends Color
{
	/**
	 * Null for a static color; readers check for null before asking it for code.
	 */
	EclipsePickBasicCustomCaller pickCaller;

	public PickColor() { super(255,255,255); }
	public PickColor(EclipsePickBasicCustomCaller pickCaller)
	{
		// Not plain white (255,255,255), so setting this color on a chooser model that holds white
		// still fires a change.
		super(253, 254, 255);
		setPickCaller(pickCaller);
	}
	public PickColor(int r, int g, int b) { super(r, g, b); }
	public void setPickCaller(EclipsePickBasicCustomCaller pickCaller) { this.pickCaller = pickCaller; }
	public EclipsePickBasicCustomCaller getPickCaller() { return(pickCaller); }
}
