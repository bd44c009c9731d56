/*
 * Builds a day view with an EventTable for the selected day on the left and, on the right, a
 * vertical split holding a grid of month CalendarView components above a plain white panel.
 * Dragging either divider snaps it to calendar-sized steps through SnapSplitPaneUI, and each
 * divider move runs propertyChange, which works out how many calendar rows and columns now fit and
 * adds or removes CalendarViews to match. setCalendarsStart gives the calendars consecutive months
 * in list order. Picking a date in a calendar, or paging with its arrows, updates the selected
 * date, the table and the model's data range.
 */
package com.obnedor.scheduler;

import com.obnedor.ContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * This class represents the "daily" view of the scheduler.
 */
public class DailyView extends SchedulerView 
	implements PropertyChangeListener, SchedulerComponentListener, ActionListener
{
	private ContentPane parent;
	private ArrayList<CalendarView> calendars;
	private JPanel calendar_panel;
	private EventTable daily_table;
	/**
	 * Grid size used by CalendarPanelLayout and updateCalendarArrows; after propertyChange, rows
	 * times columns equals the number of calendars in the list.
	 */
	private int cal_rows;
	private int cal_cols;
	/**
	 * h_sp divides the day table from the calendar column and v_sp divides the calendar grid from
	 * the white panel below it; their divider moves drive propertyChange.
	 */
	private JSplitPane h_sp, v_sp;
	
	/**
	 * Constructs a <code>DailyView</code>
	 *
	 *	@param	model the data model
	 *	@param	parent the content pane within which this view exists
	 */
	public DailyView(SchedulerDataModel model, ContentPane parent){
		super(model);
		// Must be set before buildComponent, which passes it to the EventTable.
		this.parent = parent;
		buildComponent();
		setFormatPattern("EEEE, MMMM dd, yyyy");
	}
	
	/**
	 * Gets the range of dates associated with this view
	 */
	public SchedulerDataModel.DataRange getDataRange(){
		// The range runs from the first calendar's start to the last calendar's end, so it spans
		// every month shown in the grid.
		Calendar st = calendars.get(0).getStartDate();
		Calendar end = calendars.get(calendars.size()-1).getEndDate();
		
		return new SchedulerDataModel.DataRange(st, end, false);
	}

	public EventComponent getSelectedEvent(){
		return daily_table.getSelectedEvent();
	}

	public EventComponent getEcomponentByDesc(EventDescriptor evt_desc){
		return daily_table.getEcomponentByDesc(evt_desc);
	}

	protected String getViewDescription(){
		return formatDate(getSelectedDate());
	}

	protected Calendar getPrevious(){
		Calendar prev = getSelectedDate();
		// Calendar.add rolls across months and years, so March 1 steps back to the last day of
		// February.
		prev.add(Calendar.DATE, -1);
		return prev;
	}

	protected Calendar getNext(){
		Calendar next = getSelectedDate();
		next.add(Calendar.DATE, 1);
		return next;
	}
	
	/**
	 * Refreshes the data
	 */
	public void refreshData(){
		// The table and each calendar are loaded separately, each with events for its own start
		// and end dates.
		Calendar st = daily_table.getStartDate();
		Calendar end = daily_table.getEndDate();
		
		daily_table.setData(data_model.getEvents(st, end));
		
		int cal_ct = calendars.size();
		
		for(int i=0;i<cal_ct;i++){
			CalendarView cv = calendars.get(i);
			st = cv.getStartDate();
			end = cv.getEndDate();
			cv.setData(getDataModel().getEvents(st, end));
		}
	}

	protected void setSelectedDate(Calendar date){
		super.setSelectedDate(date);
		
		// The table follows the new date, and updateCalendarMonths keeps the calendars where they
		// are if the date is already shown, otherwise restarts them at the date.
		daily_table.setSelectedDate(date);
		updateCalendarMonths();
	}

	protected Component getDefaultFocusComponent(){
		return daily_table;
	}
	
	public void viewSelected(){
		// The table picks its default time before the base class handles the selection.
		daily_table.selectDefaultTime();
		super.viewSelected();
	}
	
	private void buildComponent(){
		
		// Starts as a one-by-one grid holding a single calendar; propertyChange grows it once the
		// dividers move.
		cal_cols = 1; cal_rows = 1;
		
		daily_table = new EventTable(2, getDataModel(),parent);
		calendar_panel = new JPanel(new CalendarPanelLayout(4));
		calendars = new ArrayList<CalendarView>();
		
		CalendarView cv = new CalendarView(getDataModel());
		
		cv.addSchedulerComponentListener(this);
		cv.addActionListener(this);
		
		// One calendar's preferred size is the snap step for both dividers: its width for the
		// horizontal split and its height for the vertical one, with the same 4 pixel gap as
		// CalendarPanelLayout, so snapped positions fall on calendar edges.
		Dimension size = cv.getPreferredSize();
		
		h_sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		v_sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		
		h_sp.setUI(new SnapSplitPaneUI(size.width, 4, false));
		v_sp.setUI(new SnapSplitPaneUI(size.height, 4, true));
		
		h_sp.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
		v_sp.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
		
		// A weight of 1.0 gives extra width to the day table, and 0 gives extra height to the
		// white panel, so the calendar area keeps its size when the window is resized.
		h_sp.setResizeWeight(1.0);
		v_sp.setResizeWeight(0);
		
		h_sp.setBorder(null);
		v_sp.setBorder(null);
		h_sp.setDividerSize(6);
		
		calendar_panel.add(cv);
		calendars.add(cv);
		
		// Keeps the split panes from shrinking the calendar area below one calendar.
		calendar_panel.setMinimumSize(size);
		
		JPanel todo = new JPanel();
		todo.setPreferredSize(new Dimension(50, 50));
		todo.setMinimumSize(todo.getPreferredSize());
		todo.setOpaque(true);
		todo.setBackground(Color.white);
		
		setLayout(new BorderLayout());
		h_sp.setLeftComponent(new JScrollPane(daily_table));
		h_sp.setRightComponent(v_sp);
		v_sp.setTopComponent(calendar_panel);
		v_sp.setBottomComponent(todo);
		
		add(h_sp, BorderLayout.CENTER);
		
		// Places the months and sets the arrows for the initial one-column grid;
		// updateCalendarArrows gives that single calendar arrow code 0.
		updateCalendarMonths();
		updateCalendarArrows();
	}
	
	private void shiftCalendars(int offset){
		// The first calendar's start is moved by offset months and handed to setCalendarsStart,
		// which works on a clone.
		Calendar st = calendars.get(0).getStartDate();
		
		st.add(Calendar.MONTH, offset);
		setCalendarsStart(st);
		
		Calendar sel_dt = getSelectedDate();
		
		// The selected date moves by the same number of months only when it has fallen out of the
		// new window: before the new start when paging forward, or after the new end when paging
		// back. The end is read after setCalendarsStart has moved the calendars.
		if((offset > 0 && sel_dt.before(st)) || 
			(offset < 0 && sel_dt.after(calendars.get(calendars.size()-1).getEndDate()))
		){
			sel_dt.add(Calendar.MONTH, offset);
			setSelectedDate(sel_dt);
			updateViewDescription();
		}
		
		// Runs on every shift because the visible range has changed.
		refreshDataRangeInModel();
	}
	
	private void updateCalendarMonths(){
		Calendar sel_dt = getSelectedDate();
		
		int cal_ct = calendars.size();
		
		Calendar cur_start = calendars.get(0).getStartDate();
		Calendar cur_end = calendars.get(cal_ct-1).getEndDate();
		
		Calendar dt;
		
		// If the selected date is inside the current span, the start stays put and the calendars
		// only refresh their selection; otherwise the selected date's month becomes the first
		// calendar.
		if(!cur_start.after(sel_dt) && !cur_end.before(sel_dt)){
			dt = cur_start;
		}else{
			dt = sel_dt;
		}
		
		setCalendarsStart(dt);
	}
	
	private void setCalendarsStart(Calendar new_start){
		
		// Focus is moved between calendars only when a calendar already owns keyboard focus, so
		// typing in the table is never pulled away.
		boolean do_focus = KeyboardFocusManager.
			getCurrentKeyboardFocusManager().getFocusOwner()
			instanceof CalendarView;
		
		Calendar sel_dt = getSelectedDate();
		// A clone is advanced one month per calendar, so the caller's Calendar is left unchanged.
		Calendar dt = (Calendar)new_start.clone();
		int cal_ct = calendars.size();
		
		for(int i=0;i<cal_ct;i++){
			CalendarView cv = calendars.get(i);
			
			cv.setDate(dt);
			cv.setSelectedDate(sel_dt);
			
			// Focus goes to the calendar whose month and year match the selected date, unless it
			// already has focus.
			if(do_focus && dt.get(Calendar.YEAR) == sel_dt.get(Calendar.YEAR) &&
				dt.get(Calendar.MONTH) == sel_dt.get(Calendar.MONTH) && !cv.hasFocus()
			){
				cv.requestFocus();
			}
			
			dt.add(Calendar.MONTH, 1);
		}
		
		calendar_panel.invalidate();
		calendar_panel.revalidate();
		calendar_panel.repaint();
	}
	
	private void updateCalendarArrows(){
		int cal_ct = calendars.size();
		
		for(int i=0;i<cal_ct;i++){
			CalendarView cv = calendars.get(i);
			// pos is the calendar's column. The first column gets code 1, or 0 when there is one
			// column; the last column gets 2; middle columns get -1. For example, with three
			// columns, index 4 is column 1 and gets -1. With one column the first branch always
			// wins.
			int pos = i % cal_cols;
			
			if(pos == 0){
				cv.setArrowButton(cal_cols == 1 ? 0 : 1);
			}else if(pos == cal_cols-1){
				cv.setArrowButton(2);
			}else{
				cv.setArrowButton(-1);
			}
		}
		
		calendar_panel.invalidate();
		calendar_panel.revalidate();
		calendar_panel.repaint();
	}
	
	public void dateSelected(Calendar date){
		Calendar cal_st = calendars.get(0).getStartDate();
		Calendar cal_end = calendars.get(calendars.size()-1).getEndDate();
		
		// This is worked out before setSelectedDate, because that call can move the calendars and
		// change their range.
		boolean do_refresh = date.before(cal_st) || date.after(cal_end);
		
		setSelectedDate(date);
		updateViewDescription();
		
		// A date outside the shown months reloads the model's data range; a date inside them only
		// reloads the table for its new day.
		if(do_refresh){
			refreshDataRangeInModel();
		}else{
			daily_table.setData(getDataModel().
				getEvents(daily_table.getStartDate(), daily_table.getEndDate()));
		}
	}

	public void schedulerViewChanged(Calendar for_date, int mode){
		changeMode(for_date, mode);
	}
	
	/**
	 * Lays out calendars row by row on a fixed cal_rows by cal_cols grid, giving every cell the
	 * first component's preferred size and putting gap pixels between cells. It reads the
	 * container's children at layout time, so the add and remove hooks do nothing.
	 */
	private class CalendarPanelLayout implements LayoutManager{
		
		private int gap;
		
		public CalendarPanelLayout(int gap){
			this.gap = gap;
		}
		
		public void addLayoutComponent(String name, Component c){
			
		}
		
		public void removeLayoutComponent(Component c){
			
		}
		
		public Dimension preferredLayoutSize(Container parent){
			int pref_width = 0;
			int pref_height = 0;
			
			Component c = parent.getComponent(0);
			
			if(c != null){
				Dimension d = c.getPreferredSize();
				
				// For example, two columns of 200 pixel calendars with a gap of 4 give a width of
				// 2*200 + 4 = 404.
				pref_width = cal_cols*d.width + gap*(cal_cols-1);
				pref_height = cal_rows*d.height + gap*(cal_rows-1);
			}
			
			return new Dimension(pref_width, pref_height);
		}
		
		public Dimension minimumLayoutSize(Container parent){
			// The calendar panel's minimum is set directly in buildComponent, so this is not used
			// for it.
			return new Dimension(0, 0);
		}
		
		public void layoutContainer(Container parent){
			Component comps[] = parent.getComponents();
			
			if(comps != null && comps.length > 0){
				int x = 0;
				int y = 0;
				int comp = 0;
				Dimension size = comps[0].getPreferredSize();
				
				for(int row=0;row<cal_rows;row++){
					x = 0;
					
					for(int col=0;col<cal_cols;col++){
						// Stops once the components run out; components beyond rows times columns
						// get no bounds.
						if(comp >= comps.length){
							return;
						}
						
						comps[comp++].setBounds(x, y, size.width, size.height);
						x += size.width + gap;
					}
					
					y += size.height + gap;
				}
			}
		}
	}
	
	public void propertyChange(PropertyChangeEvent evt){
		
		/*	if this object does not represent the current view of the
		 *	scheduler, then there is nothing to do.  This change to the
		 *	scheduler frame/setting was made while a different scheduler
		 *	view from this one was active.
		 */
		if(getDataModel().getScheduler().getCurrentView() != this){
			return;
		}
		
		// cur_width is the space to the right of the horizontal divider, and cur_height is the
		// space above the vertical one.
		int cur_width = h_sp.getSize().width - (h_sp.getDividerLocation() + h_sp.getDividerSize());
		int cur_height = v_sp.getDividerLocation();
		Dimension cv_size = ((Component)calendars.get(0)).getPreferredSize();
		Calendar last_month = calendars.get(calendars.size()-1).getStartDate();
		
		// Whole calendars that fit, never fewer than one; for example, 420 pixels with 200 pixel
		// calendars gives two columns.
		int new_cal_cols = Math.max(1, cur_width / cv_size.width);
		int new_cal_rows = Math.max(1, cur_height / cv_size.height);
		
		int dif = (new_cal_rows*new_cal_cols) - (cal_rows*cal_cols);
		
		cal_rows = new_cal_rows;
		cal_cols = new_cal_cols;
		
		// New calendars start at the last calendar's month; updateCalendarMonths below then gives
		// every calendar its own consecutive month. Removal always takes calendars from the end.
		while(dif != 0){
			if(dif > 0){
				CalendarView cv = new CalendarView(getDataModel(),last_month);
				
				cv.addSchedulerComponentListener(this);
				cv.addActionListener(this);
				
				calendars.add(cv);
				calendar_panel.add(cv);
				dif--;
			}else{
				CalendarView cv = calendars.remove(calendars.size()-1);
				
				cv.removeSchedulerComponentListener(this);
				
				calendar_panel.remove(cv);
				dif++;
			}
		}
		
		// Months are set before the arrows and the model range, so the refreshed range covers the
		// final set of calendars.
		updateCalendarMonths();
		updateCalendarArrows();
		refreshDataRangeInModel();
	}
	
	public void actionPerformed(ActionEvent e){
		String cmd = e.getActionCommand();
		
		// These commands come from the calendars' arrow buttons, and each one pages the grid by
		// one month.
		if(cmd.equals("cv-next")){
			shiftCalendars(1);
		}else if(cmd.equals("cv-previous")){
			shiftCalendars(-1);
		}
	}
	
	/**
	 * Split-pane UI whose divider jumps in steps of grid_size + gap instead of moving freely.
	 */
	private static class SnapSplitPaneUI extends BasicSplitPaneUI{
		
		private int grid_size, gap;
		private boolean show_border;
		
		public SnapSplitPaneUI(int grid_size, int gap, boolean keep_divider_border){
			this.grid_size = grid_size;
			this.gap = gap;
			show_border = keep_divider_border;
		}
		
		protected void installDefaults(){
			super.installDefaults();
			
			// The horizontal split is built with false and the vertical split with true, so only
			// the vertical divider keeps its border.
			if(!show_border){
				divider.setBorder(null);
			}
		}
		
		protected void dragDividerTo(int location){
			super.dragDividerTo(getSnapLocation(location));
		}
		
		protected void finishDraggingTo(int location){
			super.finishDraggingTo(getSnapLocation(location));
		}
		
		private int getSnapLocation(int loc){
			JSplitPane sp = getSplitPane();
			
			int min, max;
			
			// For a horizontal split, snapping is measured from the right edge, so the calendar
			// column's width becomes a multiple of the step. The limits keep at least the left
			// component's minimum width and one grid_size on the right.
			if(getOrientation() == JSplitPane.HORIZONTAL_SPLIT){
				/* need to adjust the value of loc so that it represents the negative location
				 * of the divider from the right side of the JSplitPane.
				 */
				
				loc = sp.getWidth() - (loc + sp.getDividerSize());
				min = sp.getLeftComponent().getMinimumSize().width;
				max = sp.getWidth() - grid_size;
			}else{
				// For a vertical split, the calendar area is at least one calendar tall, and the
				// bottom component keeps its minimum height plus the divider.
				min = grid_size;
				max = sp.getHeight() - (sp.getBottomComponent().getMinimumSize().height + sp.getDividerSize());
			}
			
			// Adding half a step and then dropping the remainder rounds to the nearest step. With
			// a height of 200 and a gap of 4 the step is 204, so a drag to 250 becomes 352, then
			// 352 - 148 = 204, and after removing the gap gives 200, which is exactly one
			// calendar.
			loc += (grid_size + gap)/2;
			
			loc -= (loc % (grid_size + gap));
			
			if(getOrientation() == JSplitPane.HORIZONTAL_SPLIT){
				/* we now need to adjust the value of loc so that it represents a positive distance
				 * from the left side of the JSplitPane.
				 */
				
				loc = sp.getWidth() - loc - sp.getDividerSize();
				loc += gap;
			}else{
				loc -= gap;
			}
			
			// A snapped position outside the limits leaves the divider at its last drag location.
			if(loc < min || loc > max){
				loc = getLastDragLocation();
			}
			
			return loc;
		}
	}
}
