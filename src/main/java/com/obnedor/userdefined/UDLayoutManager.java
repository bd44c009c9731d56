package com.obnedor.userdefined;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Lays out a user-defined form: each item goes to its character cell position, as
 * UDComponentStructure.layoutComponents places them; the form's size is its width and height in
 * character cells.
 */
public class UDLayoutManager implements LayoutManager
{
	public UDLayoutManager(UDComponentStructure structure, int width, int height)
	{
		this.structure = structure;
		this.width = width;
		this.height = height;
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return new Dimension((width + 1) * UDFont.CHAR_WIDTH, (height + 1) * UDFont.CHAR_HEIGHT);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		structure.layoutComponents(parent.getSize());
	}

	private UDComponentStructure structure;
	private int width;
	private int height;
}
