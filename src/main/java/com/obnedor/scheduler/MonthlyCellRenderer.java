/*
 * A single day cell of the month grid, made of a title label showing the day number, or the full
 * date on the first of the month, above a panel listing the day's events as time and description
 * lines. setDate resets the title and clears the events only when the calendar day really changes,
 * and setData then fills the event panel. Every date change and every selection change compares
 * the shown day with the selected date: a cell in the selected month is enabled with an opaque
 * event panel, and the selected day itself gets a thick outline while show_selection is on.
 * Releasing the mouse over the title or the event list reports this cell's date as selected, and a
 * double click asks for a view change to that date with mode 0. The cell and its event panel each
 * set the cell's shared format pattern before formatting.
 */
package com.obnedor.scheduler;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MonthlyCellRenderer extends SchedulerComponent implements MouseListener
{
	public MonthlyCellRenderer(SchedulerDataModel data_model)
	{	super(data_model);
		// Components must exist before installListeners attaches this cell to them.
		buildComponents();
		installListeners();
	}
	
	public void setData(EventDescriptor[] events)
	{	events_panel.setEvents(events);
	}
	
	public void setSelectedDate(Calendar sel_date)
	{	this.sel_date = (Calendar)sel_date.clone();
		refreshBackgroundAndBorder();
	}

	public void setDate(Calendar date)
	{	if ((disp_date == null) ||
	    	(disp_date.get(Calendar.YEAR) != date.get(Calendar.YEAR)) ||
			(disp_date.get(Calendar.MONTH) != date.get(Calendar.MONTH)) ||
	    	(disp_date.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH)))
		{
			// Events of the previous day are dropped here and stay empty until setData is called
			// for the new day.
			clearInfo();
			disp_date = (Calendar)date.clone();
			// The first of each month shows the full month name, day and year, and every other day
			// shows just the day number, which marks where a month starts in the grid.
			if (disp_date.get(Calendar.DAY_OF_MONTH) == 1)
				setFormatPattern("MMMM d, yyyy");
			else
				setFormatPattern("d");
			title_label.setText(formatDate(disp_date));
		
			Calendar today = Calendar.getInstance();
			// Today's date is drawn in red and every other day in black, so the colour is set
			// again on each day change.
			if ((disp_date.get(Calendar.YEAR) == today.get(Calendar.YEAR)) &&
		    	(disp_date.get(Calendar.MONTH) == today.get(Calendar.MONTH)) &&
				(disp_date.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)))
				title_label.setForeground(Color.red);    	
			else
				title_label.setForeground(Color.black);
		
			refreshBackgroundAndBorder();
		}    	
	}
	
	/**
	 * Requires setDate to have been called first, because disp_date starts out null.
	 */
	public Calendar getDate()
	{	return (Calendar)disp_date.clone();
	}
	
	public void setShowSelection(boolean show)
	{	show_selection = show;
		invalidate();
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize()
	{	Dimension result = new Dimension();
		result.width = 110;
		// Height is one title line plus two event lines plus 6 pixels: with font heights of 13,
		// that gives 13 + 26 + 6 = 45.
		result.height = title_label.getFontMetrics(title_label.getFont()).getHeight();
		result.height += (events_panel.getFontMetrics(events_panel.getFont()).getHeight() * 2);
		result.height += 6;

		return result;
	}

	private void clearInfo()
	{	events_panel.setEvents(null);
		events_panel.invalidate();
		events_panel.revalidate();
		events_panel.repaint();
	}
	
	private void refreshBackgroundAndBorder()
	{	boolean enabled = (sel_date != null) && (disp_date != null) &&
		                  (disp_date.get(Calendar.YEAR) == sel_date.get(Calendar.YEAR)) &&
						  (disp_date.get(Calendar.MONTH) == sel_date.get(Calendar.MONTH));
		events_panel.setEnabled(enabled);
		// Short-circuiting on enabled keeps the day comparison from running while either date is
		// still null.
		setSelected(enabled && (disp_date.get(Calendar.DAY_OF_MONTH) == sel_date.get(Calendar.DAY_OF_MONTH)));
		invalidate();
		revalidate();
		repaint();
	}
	
	private void setSelected(boolean selected)
	{	is_selected = selected;
	}

	private void buildComponents()
	{	Font font = UIManager.getFont("Label.font").deriveFont(10.0f);
	
		// Tooltips for the title and the event list both come from the data model's day tooltip.
		title_label = new JLabel()
							{	public JToolTip createToolTip()
								{	return getDataModel().getDayToolTip(this);
								}
							};
		title_label.setHorizontalAlignment(JLabel.RIGHT);
		title_label.setFont(font);
		title_label.setBackground(TITLE_COLOR);
		title_label.setOpaque(true);
		title_label.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));

		events_panel = new EventPanel();
		events_panel.setFont(font);
        events_panel.setBackground(Color.white);
		// The event panel starts transparent, and its setEnabled switches opacity, so only cells
		// in the selected month paint its white background.
		events_panel.setOpaque(false);
		events_panel.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));

		setLayout(new BorderLayout());
		add(title_label, BorderLayout.NORTH);
		add(events_panel, BorderLayout.CENTER);
	}
	
	private void installListeners()
	{	title_label.addMouseListener(this);
		events_panel.addMouseListener(this);
	}
	
	/**
	 * The outline is drawn after the children so it lies on top of them, and the stroke and colour
	 * are put back afterwards for later painting.
	 */
	public void paintChildren(java.awt.Graphics g)
	{	super.paintChildren(g);
		
		if (is_selected && show_selection)
		{	Stroke sv_stroke = ((Graphics2D)g).getStroke();
			Color sv_color = g.getColor();
			
			((Graphics2D)g).setStroke(WIDE_LINES);
			g.setColor(UIManager.getColor("Table.selectionBackground"));
			
			// A 3-pixel stroke on a rectangle inset by one pixel keeps the outline within the
			// cell's edges.
			g.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
			
			((Graphics2D)g).setStroke(sv_stroke);
			g.setColor(sv_color);
		}
	}

// MouseListener API
	public void mousePressed(MouseEvent e)
	{
	}
	
	/**
	 * An already selected cell fires nothing on release, so repeated clicks on it do not send
	 * duplicate selection events.
	 */
	public void mouseReleased(MouseEvent e)
	{	if (!is_selected)
			fireDateSelected(getDate());
	}
	
	public void mouseClicked(MouseEvent e)
	{	if (e.getClickCount() == 2)
			fireSchedulerViewChanged(getDate(), 0);
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}

// instance variables
	private JLabel title_label;
	private Calendar disp_date;
	private Calendar sel_date;
	private EventPanel events_panel;
	private boolean is_selected;
	private boolean show_selection;
	
// Lists the day's events as time/description lines. When not all of them fit,
// a small "more data" icon is drawn in the bottom right corner of the panel.
	private class EventPanel extends JPanel
	{
		/**
		 * The three rectangles are reused by every paintText call, which overwrites them before
		 * each layout.
		 */
		public EventPanel()
		{	more_icon = new DownIcon();
			view_rect = new Rectangle();
			icon_rect = new Rectangle();
			text_rect = new Rectangle();
		}
		
		public JToolTip createToolTip()
		{	return getDataModel().getDayToolTip(this);
		}
		
		public void setEnabled(boolean enabled)
		{	super.setEnabled(enabled);
			
			setOpaque(enabled);
		}
		
		/**
		 * times and descs are parallel arrays indexed by event, and times_w holds the pixel width
		 * of the widest time string to size the time column. A null argument clears both arrays.
		 */
		public void setEvents(EventDescriptor[] events)
		{	times_w = 0;
			
			if (events == null)
			{	times = null;
				descs = null;
			}
			else
			{	times = new String[events.length];
				descs = new String[events.length];

				// Start times use hour, minutes and an AM/PM marker, lowercased. Timeless events
				// get a dash placeholder, which paintComponent recognises so it can centre it.
				setFormatPattern("h:mma");
				FontMetrics fm = getFontMetrics(getFont());
			
				for (int i=0; i<events.length; i++)
				{	if (events[i].isTimeless())
						times[i] = "-----";
					else
						times[i] = formatDate(events[i].getStartTime()).toLowerCase();
					descs[i] = getEventDetail(events[i]).getDescription();

					times_w = Math.max(times_w, fm.stringWidth(times[i]));
				}
			}
			
			String tooltip_txt = getDataModel().buildDayToolTipText(events);
			title_label.setToolTipText(tooltip_txt);
			// The same tooltip text goes on both the title and the event list, so hovering
			// anywhere in the cell shows it.
			events_panel.setToolTipText(tooltip_txt);
		}

		public void paintComponent(Graphics g)
		{	java.awt.Font sv_font = g.getFont();
			java.awt.Color sv_color = g.getColor();
		
			Dimension size = getSize();
			Insets insets = getInsets();
			Font font = getFont();
			FontMetrics fm = getFontMetrics(font);
			int line_h = fm.getHeight();
			int w = size.width - (insets.left + insets.right);
			int h = size.height - (insets.top + insets.bottom);
			
			g.setFont(font);
			g.translate(insets.left, insets.top);

			if (isOpaque())
			{	g.setColor(getBackground());
				g.fillRect(0, 0, size.width, size.height);
			}
			
			if (times != null)
			{	int num_drawn = (h / line_h);
				if (num_drawn < times.length)
					num_drawn = (h - more_icon.getIconHeight()) / line_h;
				else
					num_drawn = times.length;
				
				// The description column starts 4 pixels past the widest time string, so
				// descriptions line up across rows.
				int x = insets.left + times_w + 4;
				int y = insets.top;

				int just;

				for (int i=0; i<num_drawn; i++)
				{	just = (times[i].equals("-----") ? SwingConstants.CENTER : SwingConstants.LEFT);
					paintText(g, fm, times[i], insets.left, y, times_w, line_h, just);
					paintText(g, fm, descs[i], x, y, w - x, line_h, SwingConstants.LEFT);
					y += line_h;
				}
				
				if (num_drawn < times.length)
					more_icon.paintIcon(this, g, w - more_icon.getIconWidth(), h - more_icon.getIconHeight());
			}

			g.setFont(sv_font);
			g.setColor(sv_color);
			g.translate(-insets.left, -insets.top);
		}

		private void paintText(Graphics g, FontMetrics fm, String text, int x, int y, int allowed_width, int allowed_height, int justification)
		{	view_rect.x = x;
			view_rect.y = y;
			view_rect.width = allowed_width;
			view_rect.height = allowed_height;
			text_rect.x = text_rect.y = text_rect.width = text_rect.height = 0;
			icon_rect.x = icon_rect.y = icon_rect.width = icon_rect.height = 0;

			// With no icon, layoutCompoundLabel fits the text into view_rect, shortening it when
			// it is too wide, and returns the text to draw together with its position in
			// text_rect. The baseline is that top plus the font ascent.
			String clip_txt = SwingUtilities.layoutCompoundLabel(fm, text, null,
			                                                     SwingConstants.CENTER, justification, SwingConstants.CENTER, justification,
																 view_rect, icon_rect, text_rect, 0);
			
			if (isEnabled())
				paintEnabledText(g, clip_txt, text_rect.x, text_rect.y + fm.getAscent());
			else
				paintDisabledText(g, clip_txt, text_rect.x, text_rect.y + fm.getAscent());
		}
	
		private void paintEnabledText(Graphics g, String s, int x, int y)
		{	g.setColor(getForeground());
			g.drawString(s, x, y);
		}

		private void paintDisabledText(Graphics g, String s, int x, int y)
		{	g.setColor(getBackground().darker().darker());
			g.drawString(s, x, y);
		}
		
		private String[] times;
		private String[] descs;
		private int times_w;
		private Icon more_icon;
		private Rectangle view_rect;
		private Rectangle icon_rect;
		private Rectangle text_rect;
	}

	/**
	 * Draws a 7 by 4 pixel downward triangle as four shrinking horizontal lines. It is black when
	 * the component is enabled and uses the darkened background otherwise.
	 */
	private static class DownIcon implements Icon
	{	public int getIconHeight()
		{	return 4;
		}	public int getIconWidth()
		{	return 7;
		}	public void paintIcon(Component c, Graphics g, int x, int y)
		{	Color sv_color = g.getColor();
			
			g.translate(x, y);
			
			if (c.isEnabled())
				g.setColor(Color.black);
			else
				g.setColor(c.getBackground().darker().darker());
			g.drawLine(0, 0, 6, 0);
			g.drawLine(1, 1, 5, 1);
			g.drawLine(2, 2, 4, 2);
			g.drawLine(3, 3, 3, 3);
			
			g.translate(-x, -y);
			
			g.setColor(sv_color);
		}
	}
		
// static variables
	private static Color TITLE_COLOR = new Color(138, 164, 173);
	/**
	 * A 3-pixel stroke used only for the selection outline.
	 */
	private static Stroke WIDE_LINES = new BasicStroke(3.0f);
}
