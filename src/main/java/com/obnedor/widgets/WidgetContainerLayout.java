/*
 * Places widget components inside a container, at the x/y stored in each widget's data or, when
 * any widget has a negative coordinate, by auto-alignment. Auto-alignment sorts widgets largest
 * first, packs them into columns no taller than the tallest widget, then flows the columns left to
 * right, wrapping at the container width. calSize repeats that flow to report a size, with saved
 * width and height as floors. A warning icon is pinned to the bottom-right corner.
 */
package com.obnedor.widgets;

import com.obnedor.widgets.files.WidgetData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;
import java.util.Vector;

public class WidgetContainerLayout implements LayoutManager {
	
	public static final int SPACE=10;
	public static final int WSPACE=5;
	
	protected Vector<BasicWidgetComponent> components;
	/**
	 * Size floors for calSize: savedHeight applies on every call, savedWidth once before it is
	 * reset to -1.
	 */
	protected int  savedHeight=-1;
	protected int  savedWidth=-1;
	
	protected Component warningIcon;
	
	public WidgetContainerLayout(){
		
		components=new Vector<BasicWidgetComponent>();
	}
	
	protected boolean isAutoAligned()
	{
		for(BasicWidgetComponent bc : components)
		{
			
			WidgetData wd= bc.getWidgetData();
			if((wd!=null)&&(wd.getX()<0 || wd.getY()<0))
				return true;				
			
		}
		
		return false;
	}
	
	public void addLayoutComponent(String name, Component comp) {
		
		if(comp instanceof BasicWidgetComponent)
			components.addElement((BasicWidgetComponent) comp);
		
		if(name.equals("warningIcon"))
			warningIcon = comp;

	}

	public void layoutContainer(Container parent) {
		
		//if there is one widget is auto align, use auto align
		if(isAutoAligned()){
		
				
			Dimension p=parent.getSize();
			
			ArrayList<WidgetGroup> groups=getGroups();
			
			int x, y, w;
			
			x=SPACE;
			y=SPACE;
			
			w=0;
			
			Stack<WidgetGroup> stack = new Stack<WidgetGroup>();
			// Pushed in reverse so popping returns groups in getGroups order, largest widget
			// first.
			for(int i=groups.size()-1; i>=0; i--){
				stack.push(groups.get(i));
			}
				
			// Example: a container 300 wide with three groups 120 wide gives w=125 and 250 for the
			// first two, placed at x=10 and 135. The third gives 375, so y drops one widget
			// height, x restarts at 0 and that group is retried there.
			while(!stack.isEmpty()){
				
				WidgetGroup g=stack.pop();
				w+=g.getWidth()+WSPACE;
				
				//only wrap when the row already holds a group
				if(w>p.width && p.width>0 && w>g.getWidth()+WSPACE){
					
					//width is expanded over the container frame, new row
					y+=getComponentMaxHeight();
					x=0;
					w=0;
					
					stack.push(g);
					continue;
				}
						
				layoutGroup(g, x, y);						
				x+=g.getWidth()+WSPACE;
			}			
		}	
		//no auto alignment, fix the position
		else {
		    for(BasicWidgetComponent b : components)
			{			
				WidgetData wd=b.getWidgetData();
				if(wd==null)
					continue;
			    // Stored coordinates are truncated to int and used at preferred size; widgets
			    // without data are not moved.
			    b.setBounds((int)wd.getX(), (int)wd.getY(),b.getPreferredSize().width, b.getPreferredSize().height);
			}
		}
		
		Dimension p=parent.getSize();
		
		if(warningIcon!=null){
			Dimension wSize=warningIcon.getPreferredSize();
		    // 4-pixel margin from the right and bottom edges of the current container size.
		    warningIcon.setBounds(p.width-wSize.width-4, p.height-wSize.height-4, wSize.width, wSize.height);
		}
			
	}


	public Dimension minimumLayoutSize(Container parent) {
		
		return calSize(parent);
		
	}
	
	/**
	 * Always counts rows with the auto-align flow, whichever mode layoutContainer uses. h starts
	 * at one row of the tallest widget and grows by one row per wrap; a container width of 0 never
	 * wraps.
	 */
	protected Dimension calSize(Container parent){

		Dimension p=parent.getSize();
		Dimension d=new Dimension();
		
		ArrayList<WidgetGroup> groups=getGroups();
		
		int h=getComponentMaxHeight();
		int w=0;
		
		Stack<WidgetGroup> stack = new Stack<WidgetGroup>();
		for(int i=groups.size()-1; i>=0; i--){
			stack.push(groups.get(i));
		}
			
		while(!stack.isEmpty()){
			
			WidgetGroup g=stack.pop();
			w+=g.getWidth()+WSPACE;
			
			//only wrap when the row already holds a group
			if(w>p.width && p.width>0 && w>g.getWidth()+WSPACE){
								
				h+=getComponentMaxHeight();
				w=0;
				
				stack.push(g);
			}					
		}
	
		// With no widgets, or only zero-height ones, 20 pixels are still reserved. Two rows of a
		// 50-tall widget give 100, then 120 with the top and bottom SPACE.
		if(h==0)
			h=20;
		
		d.height=h+2*SPACE;
		d.width=p.width;
		
		
			
		if(d.height<savedHeight)
				d.height=savedHeight;

		// Once savedWidth wins it is reset, so later calls return the container's own width.
		if(d.width<savedWidth){
			
			d.width=savedWidth;
			savedWidth=-1;
		}
		
		return d;
		
	}

	public Dimension preferredLayoutSize(Container parent) {
		
		return calSize(parent);
	
		
	}

	
	protected int getComponentMaxHeight(){
		
		int h=0;
		for(BasicWidgetComponent bwc: components){
			
			h=Math.max(h, bwc.getPreferredSize().height);
		}
		
		return h;
		
	}
	
	
	/**
	 * Stacks the group top to bottom from yPos with no gap, every widget left-aligned at xPos at
	 * its preferred size.
	 */
	protected void layoutGroup(WidgetGroup g, int xPos, int yPos){
		
		int y=yPos;
		
		for(BasicWidgetComponent b: g.group){		
			
		    b.setBounds(xPos, y,b.getPreferredSize().width, b.getPreferredSize().height);				
			y+=b.getPreferredSize().height;			
		}
		
	}
	
	/**
	 * Each group starts with the largest remaining widget and takes the next one while the column
	 * is shorter than the tallest widget. A widget that would overflow is pushed back and ends the
	 * group, so smaller ones are not tried. Heights 100, 60, 50, 40 give [100], [60] (60+50
	 * overflows), [50, 40].
	 */
	public ArrayList<WidgetGroup> getGroups(){
		
		ArrayList<WidgetGroup> group=new ArrayList<WidgetGroup>();
		
		Stack<BasicWidgetComponent> stack=getStack();
		
		int mxHeight=getComponentMaxHeight();
		
		while(!stack.isEmpty()){
			
			BasicWidgetComponent w=stack.pop();
			WidgetGroup g=new WidgetGroup();
			g.group.add(w);
			
			int h=w.getPreferredSize().height;
			
			while(h<mxHeight && !stack.isEmpty()){
				
				BasicWidgetComponent w2=stack.pop();				
				h+=w2.getPreferredSize().height;
				
				if(h>mxHeight){
					stack.push(w2);
					continue;
				}
				
				g.group.add(w2);
			
			}
			
			group.add(g);			
		}
		
		return group;
	}
	
	/**
	 * Sorts by height, then width, both ascending, so getStack leaves the tallest, then widest,
	 * widget on top.
	 */
	protected Comparator<BasicWidgetComponent> getComparator(){
		
		Comparator<BasicWidgetComponent> comp=new Comparator<BasicWidgetComponent>(){

			public int compare(BasicWidgetComponent o1, BasicWidgetComponent o2) {

				Dimension d1=o1.getPreferredSize();
				Dimension d2=o2.getPreferredSize();
						   	
			   	if(d1.height>d2.height)
			   		return 1;
			   	else if (d1.height==d2.height)
			   	{
			   		if(d1.width==d2.width)
			   			return 0;
			   		else if(d1.width>d2.width)
			   			return 1;
			   		else
			   			return -1;	
			   	}
			   	else
			   		return -1;				
			}
			
		};
			
		return comp;	
	}
	
	protected Stack<BasicWidgetComponent> getStack(){
		
		BasicWidgetComponent bComps[]=components.toArray(new BasicWidgetComponent[components.size()]);
			   
		Arrays.sort(bComps, getComparator());
		
		Stack<BasicWidgetComponent> stack=new Stack<BasicWidgetComponent>();
		
		for(int i=0; i<bComps.length; i++){
			stack.push(bComps[i]);
		}
				
	   return stack;	
	}

	
	public void removeLayoutComponent(Component comp) {
		if(comp instanceof BasicWidgetComponent)
			components.remove((BasicWidgetComponent) comp);
		else if (warningIcon!=null && warningIcon == comp){
			warningIcon = null;
		}
	}
	
	protected class WidgetGroup{
		
		public ArrayList<BasicWidgetComponent> group;
		
		public WidgetGroup(){
			
			group = new ArrayList<BasicWidgetComponent>();
		}
		
		/**
		 * The widest member sets the column width; an empty group is 0.
		 */
		public int getWidth(){
			
			int w=0;
			for(BasicWidgetComponent b: group){
				w=Math.max(w, b.getPreferredSize().width);
			}
			
			return w;
			
		}
		
	}


	public int getSavedHeight() {
		return savedHeight;
	}


	public void setSavedHeight(int savedHeight) {
		this.savedHeight = savedHeight;
	}


	public int getSavedWidth() {
		return savedWidth;
	}


	public void setSavedWidth(int savedWidth) {
		this.savedWidth = savedWidth;
	}

}
