package com.obnedor.fx;

/**
 * The program's tooltip for JavaFX nodes (the program's screens import this one).
 */
public class Tooltip extends javafx.scene.control.Tooltip
{
	public Tooltip()
	{
		super();
	}

	public Tooltip(String text)
	{
		super(text);
	}
}
