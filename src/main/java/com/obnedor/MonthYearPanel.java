/*
 * Swing picker that shows a year label between two arrow buttons, above a 2 by 6 grid of month
 * labels with January to June on top and July to December below. It keeps one GregorianCalendar:
 * the arrows move its year, while clicks and arrow keys on the grid move its month through
 * changeSelectedIndex. Each such change notifies the registered ActionListeners with the command
 * "Date Changed". setDate replaces the calendar and redraws the selection through refreshDisplay
 * without notifying anyone.
 */
package com.obnedor;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class MonthYearPanel extends JPanel implements MouseListener, ActionListener, FocusListener
{

	/*
	 * ----------------------------------------------------------------- CONSTRUCTOR
	 * -----------------------------------------------------------------
	 */

	public MonthYearPanel()
	{
		this(new GregorianCalendar());
	}

	public MonthYearPanel(GregorianCalendar ini_date)
	{
		// The given calendar is cloned so edits here leave the caller's object alone. getDate, by
		// contrast, returns the internal calendar itself.
		date = (GregorianCalendar) ini_date.clone();
		// Key events are enabled so processComponentKeyEvent receives presses while the panel has
		// focus.
		enableEvents(AWTEvent.KEY_EVENT_MASK);

		addFocusListener(this);

		initComponents();
	}

	/*
	 * ------------------------------------------------------------- UTILITY METHODS
	 * -------------------------------------------------------------
	 */

	public GregorianCalendar getDate()
	{
		return date;
	}

	public void setDate(GregorianCalendar d)
	{
		date = (GregorianCalendar) d.clone();
		refreshDisplay();
	}

	protected void processComponentKeyEvent(KeyEvent e)
	{
		// Only presses with no modifier keys are handled; all others pass through untouched.
		if((e.getID() == KeyEvent.KEY_PRESSED) && (e.getModifiers() == 0))
		{
			boolean consume = true;

			switch(e.getKeyCode())
			{
				case KeyEvent.VK_UP:
					// Up stops at the top row, while Down on the bottom row hands focus to the
					// next component instead. Left and Right stop at columns 0 and 5 without
					// wrapping.
					if(sel_row != 0)
					{
						changeSelectedIndex(sel_row - 1, sel_col);
					}

					break;

				case KeyEvent.VK_DOWN:
					if(sel_row != 1)
					{
						changeSelectedIndex(sel_row + 1, sel_col);
					}
					else
					{
						EFocusHandler.focusNextComponent(this);
					}

					break;

				case KeyEvent.VK_LEFT:
					if(sel_col != 0)
					{
						changeSelectedIndex(sel_row, sel_col - 1);
					}

					break;

				case KeyEvent.VK_RIGHT:
					if(sel_col != 5)
					{
						changeSelectedIndex(sel_row, sel_col + 1);
					}

					break;

				case KeyEvent.VK_ENTER:
					EFocusHandler.focusNextComponent(this);
					break;

				default:
					consume = false;
			}

			// Handled navigation keys are consumed so they go no further.
			if(consume)
			{
				e.consume();
			}
		}
	}

	/**
	 * Moves the date one year forward. Calendar.add pins the day, so Feb 29 becomes Feb 28 of the
	 * next year, and the selected month cell stays where it is.
	 */
	public void selectNextMonth()
	{
		date.add(Calendar.YEAR, 1);
		year_label.setText("" + date.get(Calendar.YEAR));
		fireActionEvent();
	}

	/**
	 * Moves the date one year back, with the same pinning of the day as selectNextMonth.
	 */
	public void selectPreviousMonth()
	{
		date.add(Calendar.YEAR, -1);
		year_label.setText("" + date.get(Calendar.YEAR));
		fireActionEvent();
	}

	public void setPreviousButtonToolTip(String tool_tip)
	{
		prev_button.setToolTipText(tool_tip);
	}

	public void setNextButtonToolTip(String tool_tip)
	{
		next_button.setToolTipText(tool_tip);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if(cmd.equals("plus"))
		{
			selectNextMonth();
		}
		else if(cmd.equals("minus"))
		{
			selectPreviousMonth();
		}

		// Focus returns to the panel after an arrow click, so the arrow keys keep working on the
		// grid.
		requestFocus();
	}

	public void mousePressed(MouseEvent e)
	{
		// The cast holds because this listener is added only to the month labels in
		// initComponents.
		GridLabel l = (GridLabel) e.getSource();
		changeSelectedIndex(l.getRow(), l.getColumn());

		requestFocus();
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public synchronized void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	public synchronized void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * listenerList stores the class and the listener in alternating slots, so the loop starts at
	 * length - 2 and steps by two.
	 */
	private void fireActionEvent()
	{
		Object[] listeners = listenerList.getListenerList();
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Date Changed");

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for(int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if(listeners[i] == ActionListener.class)
			{
				((ActionListener) listeners[i + 1]).actionPerformed(e);
			}
		}
	}

	public void focusGained(FocusEvent e)
	{
		// Each of the twelve labels is told that the panel gained focus; focusLost clears the same
		// flag.
		for(int row = 0; row < 2; row++)
		{
			for(int col = 0; col < 6; col++)
			{
				months[row][col].setParentHasFocus(true);
			}
		}
	}

	public void focusLost(FocusEvent e)
	{
		for(int row = 0; row < 2; row++)
		{
			for(int col = 0; col < 6; col++)
			{
				months[row][col].setParentHasFocus(false);
			}
		}
	}

	/**
	 * When the cell is already selected nothing happens, so a repeat click fires no event.
	 */
	private void changeSelectedIndex(int new_row, int new_col)
	{
		if((sel_row != new_row) || (sel_col != new_col))
		{
			// remove selection from old
			if((sel_row != -1) && (sel_col != -1))
			{
				months[sel_row][sel_col].setSelected(false);
			}

			sel_row = new_row;
			sel_col = new_col;

			// change selection to new
			months[sel_row][sel_col].setSelected(true);

			// update the date
			int month = sel_col;
			// The bottom row holds months 6 to 11, so row 1, column 2 maps to month 8, September.
			if(sel_row == 1)
			{
				month += 6;
			}

			int sel_day = date.get(Calendar.DATE);
			// The day is set to 1 before the month changes so the calendar cannot roll over, and
			// it is then clamped to the new month's length. January 31 moved to February in a
			// non-leap year gives February 28.
			date.set(Calendar.DATE, 1);
			date.set(Calendar.MONTH, month);
			int last_day_of_month = date.getActualMaximum(Calendar.DATE);
			sel_day = Math.min(sel_day, last_day_of_month);
			date.set(Calendar.DATE, sel_day);

			// fire action performed
			fireActionEvent();
		}
	}

	private void refreshDisplay()
	{
		year_label.setText("" + date.get(Calendar.YEAR));

		// determine new selection index
		int col = date.get(Calendar.MONTH);
		int row;
		// Calendar months run from 0 to 11. Months 0 to 5 land on the top row and the rest shift
		// down a row, so month 8 becomes row 1, column 2.
		if(col <= 5)
		{
			row = 0;
		}
		else
		{
			col -= 6;
			row = 1;
		}

		// remove selection from old
		if((sel_row != -1) && (sel_col != -1))
			months[sel_row][sel_col].setSelected(false);

		// change selection to new
		sel_row = row;
		sel_col = col;
		months[sel_row][sel_col].setSelected(true);
	}

	private void initComponents()
	{
		setLayout(new BorderLayout());

		JPanel top_panel = new JPanel(new BorderLayout());

		year_label = new JLabel();
		year_label.setHorizontalAlignment(SwingConstants.CENTER);
		prev_button = new EclipseArrowButton(2);
		prev_button.addActionListener(this);
		prev_button.setActionCommand("minus");
		prev_button.setBorderPainted(false);
		top_panel.add(prev_button, "West");
		top_panel.add(year_label, "Center");
		next_button = new EclipseArrowButton(3);
		next_button.addActionListener(this);
		next_button.setActionCommand("plus");
		next_button.setBorderPainted(false);
		top_panel.add(next_button, "East");

		add(top_panel, "North");

		JPanel p = new GridPanel(2, 6);
		p.setBorder(BorderFactory.createLoweredBevelBorder());
		p.setOpaque(true);
		p.setBackground(Color.white);

		String[] month_names =
		{
				"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
				"Nov", "Dec" };
		months = new GridLabel[2][6];

		int row = 0;
		int col = 0;
		// Once six labels are placed, col resets to 0 and row becomes 1, so the grid fills row by
		// row in month order.
		for(int i = 0; i < 12; i++, col++)
		{
			if(col == 6)
			{
				col = 0;
				row = 1;
			}

			months[row][col] = new GridLabel(month_names[i], row, col);
			months[row][col].addMouseListener(this);
			p.add(months[row][col]);
		}

		add(p, "Center");

		// refreshDisplay needs year_label and the months array, so it runs after both are built
		// and sets the first selection.
		refreshDisplay();

		setFocusable(true);
		addFocusListener(this);

		setFocusTraversalKeysEnabled(true);

		// The arrow buttons are kept out of focus traversal, so Tab moves only between the panel
		// and its neighbours.
		prev_button.setFocusable(false);
		next_button.setFocusable(false);

		HashSet<KeyStroke> ks = new HashSet<KeyStroke>();
		ks.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));

		// The traversal keys are limited to plain Tab forward and Shift-Tab back, replacing the
		// AWT defaults, which also include Ctrl-Tab and Ctrl-Shift-Tab.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, ks);

		HashSet<KeyStroke> bks = new HashSet<KeyStroke>();
		bks.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, bks);
	}

	/**
	 * Grid that draws black divider lines between its cells after painting the children, kept
	 * inside the border insets.
	 */
	private class GridPanel extends JPanel
	{
		public GridPanel(int rows, int cols)
		{
			setLayout(new GridLayout(rows, cols, 2, 1));
			this.rows = rows;
			this.cols = cols;
		}

		public void paintChildren(Graphics g)
		{
			super.paintChildren(g);

			g.setColor(Color.black);
			Border b = getBorder();
			Insets insets;
			if(b == null)
			{
				insets = new Insets(0, 0, 0, 0);
			}
			else
			{
				insets = b.getBorderInsets(this);
			}

			Dimension size = getSize();
			// Cell size comes from the whole panel size. A 120 by 40 panel with 2 by 6 cells gets
			// one horizontal line at y = 20 and vertical lines at x = 20, 40, 60, 80 and 100.
			double row_height = (double) size.height / (double) rows;
			double col_width = (double) size.width / (double) cols;

			for(int i = 1; i < rows; i++)
			{
				int y = (int) (row_height * (double) i);

				g.drawLine(insets.left, y, size.width - insets.right, y);
			}

			for(int i = 1; i < cols; i++)
			{
				int x = (int) (col_width * (double) i);

				g.drawLine(x, insets.top, x, size.height - insets.bottom);
			}
		}

		private int rows;
		private int cols;
	}

	/*
	 * -------------------------------------------------------------- CLASS VARIABLES
	 * --------------------------------------------------------------
	 */

	private GridLabel[][] months; // [row][col]
	private int sel_row = -1;
	private int sel_col = -1;
	private GregorianCalendar date;
	private JLabel year_label;
	private EButton next_button;
	private EButton prev_button;
}
