/*
 * Lays out a widget card: the title across the top, with the icon and text side by side below it,
 * all inside a 2-pixel margin and gap. Each constraint name keeps one component, and all three
 * must be added before layout or sizing.
 */
package com.obnedor.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public class WidgetLayoutManager implements LayoutManager{
	
	 static final String TITLE="title";
	 static final String ICON="icon";
	 static final String TEXT="text";
	
	 public static final int SPACE =2;
	 
	 protected JComponent titleComponent;
	 protected JComponent iconComponent;
	 protected JComponent textComponent;
	
	
	public void addLayoutComponent(String name, Component comp) {
		
		if(name.equals(TITLE))
		    this.titleComponent=(JComponent) comp;		
		else if(name.equals(ICON))
		    this.iconComponent=(JComponent) comp;
		else if(name.equals(TEXT))
		    this.textComponent=(JComponent) comp;
	
	}

	public void layoutContainer(Container parent) {
		
		int x, y;
		
		x = SPACE;		
		y = SPACE;
		
		Dimension td=this.titleComponent.getPreferredSize();
		Dimension txd=this.textComponent.getPreferredSize();
		Dimension it=this.iconComponent.getPreferredSize();
		
		Dimension pref=preferredLayoutSize(parent);
		
		// Bounds come from the preferred size, not from the container's actual size; subtracting 4
		// removes the two side margins.
		this.titleComponent.setBounds(x, y, pref.width-4, td.height);
		y+=td.height+SPACE;
		
		int h=Math.max(txd.height, it.height);
		iconComponent.setBounds(x, y, it.width, h);		
		x+=it.width+SPACE;		
		
		textComponent.setBounds(x, y, txd.width , h);
		
		
	}

	public Dimension minimumLayoutSize(Container parent) {
		
		return preferredLayoutSize(parent);
		
	}

	public Dimension preferredLayoutSize(Container parent) {
		
		
		Dimension td=this.titleComponent.getPreferredSize();
		Dimension txd=this.textComponent.getPreferredSize();
		Dimension it=this.iconComponent.getPreferredSize();
		
		
		// Example: title 80x20, icon 16x16, text 100x18 give width max(118, 80)+4 = 122 and height
		// 18+2+20+4 = 44, which layoutContainer fills exactly.
		int width=txd.width+SPACE+it.width;
                int height = 0;
		
		//for the case where the title length great than the other two;
		if(width<td.width)
		{
			width=td.width;
		}
		
		width+=4;
		
		//use the max of the text, and the icon
		height=Math.max(txd.height, it.height)+SPACE;
		
		height+=td.height;
		height+=4;
		
		
		return new Dimension(width, height);
	}

	/**
	 * Removing does nothing, so the stored references remain.
	 */
	public void removeLayoutComponent(Component comp) {

		
	}

}
