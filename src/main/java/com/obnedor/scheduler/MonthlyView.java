/*
 * Month calendar view, laid out as a row of weekday labels above a 6 by 7 grid of day cells, each
 * of which reports to this view as a listener. setSelectedDate fills the grid from the Sunday on
 * or before the first of the selected month and marks the selection in every cell. refreshData
 * then loads each cell's own events from the data model. Arrow and Tab keys move the selection
 * through dateSelected, which refreshes the view description and the model's data range when the
 * month or year changes. Grid lines are drawn over the cells in paintChildren instead of as cell
 * borders.
 */
package com.obnedor.scheduler;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class MonthlyView extends SchedulerView implements EComponent, SchedulerComponentListener
{
	public MonthlyView(SchedulerDataModel model)
	{	super(model);
		initContent();
		new EComponentDelegate(this);
	}
	
// EComponent API
	public boolean isCurrentFocusOwner()
	{	return hasFocus();
	}
	
	public void clearValue()
	{
	}

	public ContentPane getContentPane()
	{	return getDataModel().getScheduler();
	}
	
	public boolean isTableCellEditor()
	{	return false;
	}
	
	public EComponent getFocusParent()
	{	return null;
	}
	
	public int canReleaseFocus(EComponent new_focus, boolean help, boolean window_close)
	{	return 0;					// ALWAYS!
	}
	
	public String getHelpID()
	{	return help_id;
	}
	
	public void setHelpID(String help_id)
	{	this.help_id = help_id;
	}

// SchedulerView API
	public SchedulerDataModel.DataRange getDataRange()
	{	return new SchedulerDataModel.DataRange(getStartDate(), getEndDate(), true);
	}
	
	/**
	 * Each cell is queried with its own date as both start and end. The grid must have been filled
	 * by setSelectedDate first, because cells have no date before that.
	 */
	public void refreshData()
	{	for (int row=0; row<6; row++)
			for (int col=0; col<7; col++)
			{	Calendar dt = days[row][col].getDate();
				days[row][col].setData(getDataModel().getEvents(dt, dt));
			}
	}

// fills the six-week grid starting at the Sunday on or before the first of the month;
// also called from our own dateSelected() method

    protected void setSelectedDate(Calendar date)
	{	super.setSelectedDate(date);
		
		Calendar day_dt = (Calendar)date.clone();

		day_dt.set(Calendar.DAY_OF_MONTH, 1);
		// Example: if the first falls on a Wednesday, DAY_OF_WEEK is 4, so the offset is 3 and the
		// grid starts three days earlier on a Sunday. If the first is a Sunday, the offset is 0.
		int offset = day_dt.get(Calendar.DAY_OF_WEEK) - 1;		// 1 = sunday in Calendar
		day_dt.add(Calendar.DAY_OF_MONTH, -offset);
		
		for (int row=0; row<6; row++)
			for (int col=0; col<7; col++)
			{	days[row][col].setDate(day_dt);
				days[row][col].setSelectedDate(date);
				// 42 cells always cover the month, since an offset of at most 6 plus at most 31
				// days reaches 37.
				day_dt.add(Calendar.DATE, 1);			
			}
		
		if (!hasFocus())
			requestFocus();
	}

	public Calendar getStartDate()
	{	return days[0][0].getDate();
	}

	public Calendar getEndDate()
	{	return days[5][6].getDate();
	}
	
	protected Calendar getNext()
	{	Calendar dt = (Calendar)getSelectedDate().clone();
		
		// Calendar.add clamps the day to the target month's length, so 31 January moves to the
		// last day of February.
		dt.add(Calendar.MONTH, 1);
		return dt;
	}
	
	protected Calendar getPrevious()
	{	Calendar dt = (Calendar)getSelectedDate().clone();
		
		dt.add(Calendar.MONTH, -1);
		return dt;
	}

	protected String getViewDescription()
	{	setFormatPattern("MMMM yyyy");
		return formatDate(getSelectedDate());
	}

	protected java.awt.Component getDefaultFocusComponent()
	{	return this;
	}

	private void initContent()
	{	JPanel main_panel = new JPanel(new GridLayout(6, 7));
		days = new MonthlyCellRenderer[6][7];
		for (int row=0; row<6; row++)
			for (int col=0; col<7; col++)
			{	days[row][col] = new MonthlyCellRenderer(data_model);
				days[row][col].addSchedulerComponentListener(this);
				main_panel.add(days[row][col]);
			}
		
		top_panel = new JPanel(new GridLayout(1, 7));
		// Only the 15-pixel height is taken from this size, because GridLayout's parent,
		// BorderLayout NORTH, stretches the header to full width.
		top_panel.setPreferredSize(new java.awt.Dimension(0, 15));
		JLabel[] labels = new JLabel[7];
		String[] weekdays = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		for (int i=0; i<7; i++)
		{	labels[i] = new JLabel(weekdays[i], JLabel.CENTER);
			labels[i].setBackground(UIManager.getColor("blueText"));
			labels[i].setForeground(Color.white);
			labels[i].setOpaque(true);
			top_panel.add(labels[i]);
		}
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(top_panel, BorderLayout.NORTH);
		add(main_panel, BorderLayout.CENTER);
	}
	
	private void setShowSelection(boolean show)
	{	for (int row=0; row<6; row++)
			for (int col=0; col<7; col++)
				days[row][col].setShowSelection(show);
	}
	
// manually do all the grid painting here instead of forcing an empty border on all the
// renderer components.

	public void paintChildren(java.awt.Graphics g)
	{	java.awt.Color sv_color = g.getColor();
		
		super.paintChildren(g);
		
		g.setColor(Color.black);
		
		Insets insets = getInsets();
		Dimension size = getSize();
		
		int title_h = top_panel.getHeight();
		int w = size.width - (insets.left + insets.right);
		int h = size.height - (insets.top + insets.bottom);
		// Integer division can leave a few pixels uncovered at the right or bottom. For example, w
		// = 703 gives cell_w = 100 and lines spanning 700 pixels.
		int cell_w = w / 7;
		int cell_h = (h - title_h) / 6;
		
		int x1 = insets.left;
		int x2 = x1 + 7*cell_w;
		int y1 = insets.top;
		
		// This gives 8 horizontal lines in all: one above the header, one below it, and one at the
		// bottom of each of the six rows. The 8 vertical lines run from the top of the header to
		// the bottom of the last row.
		g.drawLine(x1, y1, x2, y1);
		y1 += title_h;
		for (int i=0; i<7; i++)
		{	g.drawLine(x1, y1, x2, y1);
			y1 += cell_h;
		}
		
		y1 = insets.top;
		int y2 = y1 + title_h + 6*cell_h;
		x1 = insets.left;
		for (int i=0; i<8; i++)
		{	g.drawLine(x1, y1, x1, y2);
			x1 += cell_w;
		}
		
		g.setColor(sv_color);
	}
	
	public boolean isManagingFocus()
	{	return true;
	}
	
	protected boolean processKeyBinding(javax.swing.KeyStroke ks, java.awt.event.KeyEvent e,
	                                    int condition, boolean pressed)
	{	boolean processed = super.processKeyBinding(ks, e, condition, pressed);
		
		// Only keys that no binding handled, and only while this view itself has focus, are turned
		// into navigation.
		if (!processed && (condition == WHEN_FOCUSED))
		{	int key = e.getKeyCode();
			int modifiers = e.getModifiers();
			
			if (pressed)
			{	if (modifiers == 0)
				{	processed = true;				
					switch (key)
					{	case KeyEvent.VK_TAB :
						case KeyEvent.VK_RIGHT : changeSelectedDay(1);  break;

						case KeyEvent.VK_LEFT : changeSelectedDay(-1);  break;
						
						case KeyEvent.VK_UP : changeSelectedDay(-7);  break;
						case KeyEvent.VK_DOWN : changeSelectedDay(7);  break;

						// Enter asks for the mode 0 view of the selected date, just as a double
						// click on a cell does.
						case KeyEvent.VK_ENTER : changeMode(getSelectedDate(), 0);  break;
						
						default : processed = false;  break;
					}
				}
				else if (modifiers == java.awt.event.InputEvent.SHIFT_MASK)
				{	if (key == KeyEvent.VK_TAB)
					{	changeSelectedDay(-1);
						processed = true;
					}
				}
			}
		}
		
		return processed;
	}
	
	/**
	 * Offsets of ±1 or ±7 move by a day or a week. Calendar carries the move into adjacent months,
	 * and dateSelected then redraws the grid for the new month.
	 */
	private void changeSelectedDay(int offset)
	{	Calendar new_sel = (Calendar)getSelectedDate().clone();
		new_sel.add(Calendar.DATE, offset);
		dateSelected(new_sel);
	}

// SchedulerViewListener API
//
// This method does NOT fire a dateSelected event, nor does it fire a schedulerViewChanged event. 
	public void dateSelected(Calendar sel_date)
	{	Calendar cur_sel = getSelectedDate();
		setSelectedDate(sel_date);
		if ((cur_sel.get(Calendar.YEAR) != sel_date.get(Calendar.YEAR)) ||
	    	(cur_sel.get(Calendar.MONTH) != sel_date.get(Calendar.MONTH)))
		{	updateViewDescription();
			// The description and the model's data range are only refreshed when the move crosses
			// into another month or year.
			refreshDataRangeInModel();
		}
		
		if (!hasFocus())
			requestFocus();
	}
	
	public void schedulerViewChanged(Calendar for_date, int mode)
	{	changeMode(for_date, mode);
	}

// SchedulerComponentListener API
	public void componentActivated(Object src)
	{	setShowSelection(true);

		if (!hasFocus())
			requestFocus();
	}
	
	public void componentDeactivated(Object src)
	{	setShowSelection(false);
	}
	
// instance variables
	private javax.swing.JPanel top_panel;
	private MonthlyCellRenderer[][] days;
	
	protected String help_id = "";
}
