package com.obnedor.scheduler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.UIManager;

/**
 * A small one-month calendar used beside the daily view and twelve times in the yearly view.
 * It shows the month's days, marks the days that have events in bold and the selected day
 * highlighted, and fires a date selection when a day is clicked or the arrow keys move the
 * selection. Optional arrow buttons in the title fire "cv-previous" and "cv-next" action
 * events.
 */
@SuppressWarnings("serial")
public class CalendarView extends SchedulerComponent
{
	/** Arrow buttons shown in the title: none, both, previous only, next only. */
	private static final int ARROWS_NONE = -1;
	private static final int ARROWS_BOTH = 0;
	private static final int ARROWS_PREVIOUS = 1;
	private static final int ARROWS_NEXT = 2;

	private static final Color TITLE_COLOR = new Color(138, 164, 173);

	/**
	 * Shows the month of the model's selected date.
	 */
	public CalendarView(SchedulerDataModel model)
	{	this(model, model.getSelectedDate());
	}

	public CalendarView(SchedulerDataModel model, Calendar date)
	{	super(model);
		setFormatPattern("MMMM yyyy");
		setFocusable(true);
		setOpaque(true);
		setBackground(Color.white);
		setFont(UIManager.getFont("Label.font").deriveFont(10.0f));
		setDate(date);
		installListeners();
	}

	/**
	 * Shows the month of the given date. The events of the previous month are dropped.
	 */
	public void setDate(Calendar date)
	{	month_start = (Calendar)date.clone();
		month_start.set(Calendar.DAY_OF_MONTH, 1);
		month_start.set(Calendar.HOUR_OF_DAY, 0);
		month_start.set(Calendar.MINUTE, 0);
		month_start.set(Calendar.SECOND, 0);
		month_start.set(Calendar.MILLISECOND, 0);
		event_days = new boolean[32];
		repaint();
	}

	/**
	 * The first day of the displayed month.
	 */
	public Calendar getStartDate()
	{	return (Calendar)month_start.clone();
	}

	/**
	 * The last day of the displayed month (inclusive).
	 */
	public Calendar getEndDate()
	{	Calendar end = getStartDate();
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		return end;
	}

	public void setSelectedDate(Calendar date)
	{	sel_date = (Calendar)date.clone();
		repaint();
	}

	/**
	 * Marks the days of the displayed month on which an event starts.
	 */
	public void setData(EventDescriptor[] events)
	{	event_days = new boolean[32];
		if (events != null)
		{	for (int i=0; i<events.length; i++)
			{	Calendar st = events[i].getStartTime();
				if (isInMonth(st))
					event_days[st.get(Calendar.DAY_OF_MONTH)] = true;
			}
		}
		repaint();
	}

	public void setArrowButton(int arrows)
	{	this.arrows = arrows;
		repaint();
	}

	/**
	 * When allowed, double clicking a day asks the scheduler to switch to the daily view of it.
	 */
	public void setChangeModeAllowed(boolean allowed)
	{	change_mode_allowed = allowed;
	}

	public void addActionListener(ActionListener l)
	{	listenerList.add(ActionListener.class, l);
	}

	protected void fireActionPerformed(String cmd)
	{	ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{	if (listeners[i] == ActionListener.class)
				((ActionListener)listeners[i + 1]).actionPerformed(evt);
		}
	}

	/**
	 * Seven columns of the widest day number, and a title row, a weekday row and six week rows.
	 * The size is the same for every month, so calendars can be laid out in a grid.
	 */
	public Dimension getPreferredSize()
	{	FontMetrics fm = getFontMetrics(getFont());
		int cell_w = fm.stringWidth("00") + 10;
		int cell_h = fm.getHeight() + 4;
		return new Dimension(cell_w * 7 + 2, cell_h * 8 + 2);
	}

	public Dimension getMinimumSize()
	{	return getPreferredSize();
	}

	private boolean isInMonth(Calendar dt)
	{	return dt != null && dt.get(Calendar.YEAR) == month_start.get(Calendar.YEAR) &&
		       dt.get(Calendar.MONTH) == month_start.get(Calendar.MONTH);
	}

	private int getCellWidth()
	{	return (getWidth() - 2) / 7;
	}

	private int getCellHeight()
	{	return (getHeight() - 2) / 8;
	}

	/**
	 * Column (0 to 6) of the first of the month, counted from the locale's first day of week.
	 */
	private int getFirstColumn()
	{	return (month_start.get(Calendar.DAY_OF_WEEK) - month_start.getFirstDayOfWeek() + 7) % 7;
	}

	/**
	 * The date of the day cell under the point, or null for the title, the weekday row and cells
	 * outside the month.
	 */
	private Calendar getDateAt(int x, int y)
	{	int cell_w = getCellWidth();
		int cell_h = getCellHeight();
		if (cell_w <= 0 || cell_h <= 0)
			return null;
		int row = (y - 1) / cell_h - 2;
		int col = (x - 1) / cell_w;
		if (row < 0 || row > 5 || col < 0 || col > 6)
			return null;
		int day = row * 7 + col - getFirstColumn() + 1;
		if (day < 1 || day > month_start.getActualMaximum(Calendar.DAY_OF_MONTH))
			return null;
		Calendar dt = getStartDate();
		dt.set(Calendar.DAY_OF_MONTH, day);
		return dt;
	}

	private boolean hasPrevious()
	{	return arrows == ARROWS_BOTH || arrows == ARROWS_PREVIOUS;
	}

	private boolean hasNext()
	{	return arrows == ARROWS_BOTH || arrows == ARROWS_NEXT;
	}

	private void installListeners()
	{	addMouseListener(new MouseAdapter()
		{	public void mousePressed(MouseEvent e)
			{	requestFocusInWindow();
			}

			public void mouseClicked(MouseEvent e)
			{	int cell_h = getCellHeight();
				// A click in the title row acts on the arrow at that side, if it is shown.
				if (e.getY() < cell_h + 1)
				{	if (hasPrevious() && e.getX() < getCellWidth() + 1)
						fireActionPerformed("cv-previous");
					else if (hasNext() && e.getX() >= getWidth() - getCellWidth() - 1)
						fireActionPerformed("cv-next");
					return;
				}
				Calendar dt = getDateAt(e.getX(), e.getY());
				if (dt == null)
					return;
				if (e.getClickCount() == 2 && change_mode_allowed)
					fireSchedulerViewChanged(dt, Scheduler.DAILY_VIEW);
				else if (!isSelectedDay(dt))
					fireDateSelected(dt);
			}
		});
		// The selected day is framed only while the calendar has the focus.
		addFocusListener(new FocusAdapter()
		{	public void focusGained(FocusEvent e)
			{	repaint();
			}

			public void focusLost(FocusEvent e)
			{	repaint();
			}
		});
		addKeyListener(new KeyAdapter()
		{	public void keyPressed(KeyEvent e)
			{	int days;
				switch (e.getKeyCode())
				{	case KeyEvent.VK_LEFT:	days = -1; break;
					case KeyEvent.VK_RIGHT:	days = 1; break;
					case KeyEvent.VK_UP:	days = -7; break;
					case KeyEvent.VK_DOWN:	days = 7; break;
					default:				return;
				}
				Calendar dt = (sel_date != null && isInMonth(sel_date)) ? (Calendar)sel_date.clone() : getStartDate();
				dt.add(Calendar.DATE, days);
				e.consume();
				fireDateSelected(dt);
			}
		});
	}

	private boolean isSelectedDay(Calendar dt)
	{	return isInMonth(sel_date) && sel_date.get(Calendar.DAY_OF_MONTH) == dt.get(Calendar.DAY_OF_MONTH);
	}

	protected void paintComponent(Graphics g)
	{	Color sv_color = g.getColor();
		Font sv_font = g.getFont();

		int cell_w = getCellWidth();
		int cell_h = getCellHeight();
		int width = cell_w * 7;
		Font font = getFont();
		Font bold = font.deriveFont(Font.BOLD);
		FontMetrics fm = getFontMetrics(font);

		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.translate(1, 1);

		// Title: the month and year, with the arrows that are switched on.
		g.setColor(TITLE_COLOR);
		g.fillRect(0, 0, width, cell_h);
		g.setColor(Color.black);
		g.setFont(bold);
		FontMetrics bfm = getFontMetrics(bold);
		String title = formatDate(month_start);
		int base = (cell_h - bfm.getHeight()) / 2 + bfm.getAscent();
		g.drawString(title, (width - bfm.stringWidth(title)) / 2, base);
		int mid = cell_h / 2;
		if (hasPrevious())
		{	int x = cell_w / 2 - 2;
			g.fillPolygon(new int[] { x, x + 4, x + 4 }, new int[] { mid, mid - 4, mid + 4 }, 3);
		}
		if (hasNext())
		{	int x = width - cell_w / 2 + 2;
			g.fillPolygon(new int[] { x, x - 4, x - 4 }, new int[] { mid, mid - 4, mid + 4 }, 3);
		}

		// Weekday initials, starting at the locale's first day of week.
		g.setFont(font);
		String[] names = new DateFormatSymbols().getShortWeekdays();
		int first_dow = month_start.getFirstDayOfWeek();
		base = cell_h + (cell_h - fm.getHeight()) / 2 + fm.getAscent();
		for (int col=0; col<7; col++)
		{	String name = names[(first_dow - 1 + col) % 7 + 1];
			name = name.length() > 0 ? name.substring(0, 1) : name;
			g.drawString(name, col * cell_w + (cell_w - fm.stringWidth(name)) / 2, base);
		}
		g.drawLine(0, cell_h * 2 - 1, width, cell_h * 2 - 1);

		// Days of the month.
		Calendar today = Calendar.getInstance(month_start.getTimeZone());
		boolean today_here = isInMonth(today);
		boolean sel_here = isInMonth(sel_date);
		int first_col = getFirstColumn();
		int days = month_start.getActualMaximum(Calendar.DAY_OF_MONTH);
		Color sel_bg = UIManager.getColor("Table.selectionBackground");
		Color sel_fg = UIManager.getColor("Table.selectionForeground");
		for (int day=1; day<=days; day++)
		{	int pos = first_col + day - 1;
			int x = (pos % 7) * cell_w;
			int y = (pos / 7 + 2) * cell_h;
			String txt = Integer.toString(day);
			boolean selected = sel_here && sel_date.get(Calendar.DAY_OF_MONTH) == day;
			if (selected)
			{	g.setColor(sel_bg != null ? sel_bg : Color.blue);
				g.fillRect(x, y, cell_w, cell_h);
				if (hasFocus())
				{	g.setColor(Color.black);
					g.drawRect(x, y, cell_w - 1, cell_h - 1);
				}
			}
			g.setFont(event_days[day] ? bold : font);
			FontMetrics dfm = getFontMetrics(g.getFont());
			if (today_here && today.get(Calendar.DAY_OF_MONTH) == day)
				g.setColor(Color.red);
			else if (selected && sel_fg != null)
				g.setColor(sel_fg);
			else
				g.setColor(Color.black);
			g.drawString(txt, x + (cell_w - dfm.stringWidth(txt)) / 2,
			             y + (cell_h - dfm.getHeight()) / 2 + dfm.getAscent());
		}

		g.translate(-1, -1);
		g.setColor(sv_color);
		g.setFont(sv_font);
	}

	private Calendar month_start;
	private Calendar sel_date;
	private boolean[] event_days;
	private int arrows = ARROWS_NONE;
	private boolean change_mode_allowed;
}
