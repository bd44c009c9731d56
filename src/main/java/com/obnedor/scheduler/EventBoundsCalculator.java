/*
 * Sets the on-screen bounds of a day's events so that overlapping ones sit side by side.
 * calculateBounds first inserts every event into a forest of interval trees, where an event that
 * starts inside an existing interval becomes that interval's child. It then walks each event down
 * the same path to find its depth, and gives it a horizontal slot from that depth and a vertical
 * extent from its times. The trees are cleared at the end, so one calculator can be reused.
 */
package com.obnedor.scheduler;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Calendar;

public class EventBoundsCalculator {
	/**
	 * Roots of the interval trees; each holds a group of overlapping events and lives only for one
	 * calculateBounds call.
	 */
	private ArrayList<RootNode> nodes;
	
	public EventBoundsCalculator(){
		nodes = new ArrayList<RootNode>();
	}
	
	public void calculateBounds(EventComponent comps[], int x_offset, int col_width, int row_height){
		for(int i=0;i<comps.length;i++){
			addComponent(comps[i]);
		}
		
		int node_ct = nodes.size();
		
		for(int i=0;i<comps.length;i++){
			for(int j=0;j<node_ct;j++){
				RootNode node = nodes.get(j);
				
				// An event goes to the first root whose interval contains its start time, the same
				// test addComponent uses.
				if(node.time_interval.includes(comps[i])){
					// Depth starts at -1 because the root holds no event, which puts its direct
					// children at depth 0.
					setComponentBounds(comps[i], node, -1, node.max_depth, x_offset, col_width, row_height);
					break;
				}
			}
		}
		
		nodes.clear();
	}
	
	private void addComponent(EventComponent comp){
		boolean added = false;
		int child_ct = nodes.size();
		
		for(int i=0;i<child_ct;i++){
			RootNode node = nodes.get(i);
			// add to the first root whose interval contains the event and track its deepest nesting
			if(node.time_interval.includes(comp)){
				int add_depth = addComponentToNode(comp, node, 0);
				
				if(add_depth > node.max_depth){
					node.max_depth = add_depth;
				}
				
				added = true;
				break;
			}
		}
		
		if(!added){
			// no overlapping root: start a new one
			RootNode node = new RootNode();
			// The root's first event sits at depth 0, so a lone event takes the full column width.
			node.max_depth = 0;
			
			addComponentToNode(comp, node, 0);
			nodes.add(node);
		}
	}
	
	/*
	 * Inserts the event under the given node, widening the node's interval
	 * as needed, and returns the depth at which the event was placed.
	 */
	private int addComponentToNode(EventComponent comp, Node node, int current_depth){
		int result = current_depth;
		
		if(node.time_interval == null){
			node.time_interval = new TimeInterval(
				comp.getStartTime(), comp.getEndTime());
		}else if(node.time_interval.end_tm.before(comp.getEndTime())){
			node.time_interval.end_tm = comp.getEndTime();
		}
		
		boolean added = false;
		
		if(node.children == null){
			node.children = new ArrayList<Node>();
		}
		
		int child_ct = node.children.size();
		
		for(int i=0;i<child_ct;i++){
			Node child = node.children.get(i);
			
			// The event descends into the first child that contains its start, one level deeper;
			// otherwise it becomes a new leaf here and keeps current_depth.
			if(child.time_interval.includes(comp)){
				result = addComponentToNode(comp, child, current_depth+1);
				added = true;
				break;
			}
		}
		
		if(!added){
			Node child = new Node();
			child.time_interval = new TimeInterval(
				comp.getStartTime(), comp.getEndTime());
			child.comp = comp;
			
			node.children.add(child);
		}
		
		return result;
	}
	
	public void setComponentBounds(EventComponent comp, Node node,
		int current_depth, int max_depth, int day_x_offset, int col_width, int row_height)
	{
		// This follows the same start-time path used when the event was inserted, until it reaches
		// the node that holds the event.
		if(node.comp != comp){
			int child_ct = node.children.size();
			
			for(int i=0;i<child_ct;i++){
				Node child = node.children.get(i);
				
				if(child.time_interval.includes(comp)){
					setComponentBounds(comp, child, current_depth+1, max_depth,
						day_x_offset, col_width, row_height);
					return;
				}
			}
			
			return;
		}
		
		// For example, a width of 120 with max_depth 2 gives 40-pixel segments, so depth 1 starts
		// at x offset + 41.
		int segment_width = col_width/(max_depth+1);
		Rectangle comp_rect = new Rectangle();
		
		comp_rect.x = day_x_offset + current_depth * segment_width + 1;
		comp_rect.y = calcY(comp.getStartTime(), row_height) + 2;
		comp_rect.height = calcY(comp.getEndTime(), row_height) - (comp_rect.y + 1);
		// Enforces a minimum height of half a row minus 3 pixels, so short events stay visible.
		if(comp_rect.height < (row_height/2)-3){
			comp_rect.height = (row_height/2)-3;
		}
		
		// A leaf stretches to the right edge of the column, while an event with nested children
		// keeps only its own segment and leaves room for them.
		if(node.children == null || node.children.size() == 0){
			comp_rect.width = col_width-(comp_rect.x-day_x_offset)-1;
		}else{
			comp_rect.width = segment_width-2;
		}
		
		comp.setBounds(comp_rect);
	}
	
	private int calcY(Calendar time, int row_height){
		// Rounds to half-hour rows: any nonzero minute adds 0.5. For example, 9:15 and 9:45 both
		// become 9.5, which at 40 pixels per hour is 380.
		double mult = time.get(Calendar.HOUR_OF_DAY);
		if(time.get(Calendar.MINUTE) > 0.0){
			mult = mult+0.5;
		}
		return (int)(mult * row_height); 
	}
	
	private static class RootNode extends Node{
		
		public int max_depth;
		
	}
	
	private static class Node{

		public TimeInterval time_interval;
		public ArrayList<Node> children;
		public EventComponent comp;
		
	}
	
	private static class TimeInterval{
		
		public Calendar start_tm;
		public Calendar end_tm;
		
		public TimeInterval(Calendar start_tm, Calendar end_tm){
			this.start_tm = start_tm;
			this.end_tm = end_tm;
		}
		
		public boolean includes(EventComponent comp){
			long evt_st = comp.getStartTime().getTime().getTime();
			
			long l_start_tm = start_tm.getTime().getTime();
			long l_end_tm = end_tm.getTime().getTime();
			
			// A half-open test on the start time only: for an interval from 9:00 to 10:00, an
			// event starting at 10:00 is not included. A zero-length interval includes only an
			// event starting at exactly that instant.
			return (evt_st >= l_start_tm && evt_st < l_end_tm) ||
				(l_start_tm == l_end_tm && l_start_tm == evt_st);
		}
	}
}
