/*
 * Frames a body component with the look-and-feel titled border, using any component rather than
 * text as the title. The constructor adds the two children under the names "label" and "body",
 * which the private layout manager uses to tell them apart. It then sets a compound border whose
 * empty top gap pushes the border line down so it crosses the label's middle. The layout puts the
 * label in the top row at the chosen alignment and gives the body the area below it.
 */
package com.obnedor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class ComponentBorderPanel extends JPanel
{
   /**
    * Label alignments; any value other than TOP_LEFT or TOP_RIGHT centres the label, the same as
    * CENTER.
    */
   public static final int TOP_LEFT = 1;
   public static final int	TOP_RIGHT = 2;
   public static final int CENTER = 3;

	public ComponentBorderPanel(Component label, Component body)
	{
		this(label, body, TOP_LEFT);
	} //end constructor

	public ComponentBorderPanel(Component label, Component body,
                               int position)
	{
		setLayout(new ComponentTitleLayout(position));
		add("label", label);
		add("body", body);

		Border b = UIManager.getBorder("TitledBorder.border");
		Insets bi = b.getBorderInsets(this);
		int label_height = label.getPreferredSize().height;
		// Moves the border line to the label's middle: a 20-pixel label over a border with a
		// 2-pixel top inset gives (20-2)/2 = 9 pixels of empty space above the line.
		int top_offset = (label_height-bi.top)/2;

		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(top_offset, 0, 0, 0), b));
	} //end constructor

	private static class ComponentTitleLayout implements LayoutManager
	{
		private Component label;
		private Component body;
		private int label_position;

		public ComponentTitleLayout(int pos)
		{ label_position = pos;
		} //end constructor

		public void addLayoutComponent(String name, Component comp)
		{
			// Any name other than "label" is taken as the body, so each add call replaces the
			// earlier component of its kind.
			if (name.equals("label"))
				label = comp;
			else
				body = comp;
		} //end addLayoutComp

		public void removeLayoutComponent(Component comp) {}

		public Dimension preferredLayoutSize(Container parent)
		{	return calcCompSize(parent, label.getPreferredSize(),
            	body.getPreferredSize());
		} //end preferred

		public Dimension minimumLayoutSize(Container parent)
		{
			return calcCompSize(parent, label.getMinimumSize(),
            	body.getMinimumSize());
		} //end minimum

		public Dimension maximumLayoutSize(Container parent)
		{
			return calcCompSize(parent, label.getMaximumSize(),
            	body.getMaximumSize());
		} //end max

	  	private Dimension calcCompSize(Container parent, Dimension label_sz,
      		Dimension body_sz)
		{
			Insets i = parent.getInsets();
			Dimension result = new Dimension();

			// Adds 5 pixels for the label's indent and 5 below the body; the top inset is not
			// counted, matching layoutContainer, which puts the label row at y = 0.
			result.width = Math.max(label_sz.width+5, body_sz.width) +
            	i.left + i.right;
			result.height = body_sz.height + label_sz.height + i.bottom + 5;
			return result;
		} //end calc

		public void layoutContainer(Container parent)
		{
			Dimension label_sz = label.getPreferredSize();
			Dimension size = parent.getSize();
			Insets i = parent.getInsets();

			if(label_position == TOP_LEFT)
				label.setBounds(i.left+5, 0, label_sz.width, label_sz.height);
			else if(label_position == TOP_RIGHT)
				label.setBounds(size.width-label_sz.width-5, 0,
                	label_sz.width, label_sz.height);
			else
				label.setBounds((size.width-label_sz.width)/2+1, 0,
            	   label_sz.width, label_sz.height);


			body.setBounds(i.left, label_sz.height, size.width - (i.left + i.right),
				size.height - (label_sz.height+i.bottom + 5));
		} //end layout

	} //end class
} //end class
