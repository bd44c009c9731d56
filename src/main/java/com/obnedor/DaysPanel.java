/*
 * Shows one month as a Sunday-first grid of 6 by 7 cells, keeps a selected date, and notifies
 * action listeners whenever the selection moves. Mouse clicks, arrow keys and Enter change the
 * internal calendar, then refreshDisplay rebuilds each cell's text and its enabled, highlighted
 * and selected state from it. After an event, listeners can call wasDoubleClickOrEnter to tell a
 * plain move from a confirming double click or Enter.
 */
package com.obnedor;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DaysPanel extends JPanel implements MouseListener, FocusListener {
    public DaysPanel () {
        this(new GregorianCalendar());
    }


    public DaysPanel (GregorianCalendar ini_date) {
        // Cloned so that later changes to the caller's calendar do not move the panel's selection.
        date = (GregorianCalendar) ini_date.clone();
        initComponents();
        // Enabling key events lets processComponentKeyEvent receive keystrokes even though no
        // KeyListener is registered.
        enableEvents(AWTEvent.KEY_EVENT_MASK);
        addFocusListener(this);
    }

    public boolean wasDoubleClickOrEnter () { return dbl_clk_or_enter; }

    public GregorianCalendar getDate () { return date; }

    public void setDate (GregorianCalendar new_date) {
        date = (GregorianCalendar) new_date.clone();
        refreshDisplay();
    }


    protected void processComponentKeyEvent (KeyEvent e) {
        // Only plain key presses are handled; releases, typed events and presses with Shift, Ctrl
        // or other modifiers pass through untouched.
        if (e.getID() != KeyEvent.KEY_PRESSED || e.getModifiers() != 0) return;

        // Cleared first so an arrow move reports false to listeners; only Enter sets it.
        dbl_clk_or_enter = false;
        boolean consume = true;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                dbl_clk_or_enter = true;
                fireActionEvent();
                break;
            case KeyEvent.VK_LEFT:
                changeSelectedDay(-1);
                break;
            case KeyEvent.VK_UP:
                changeSelectedDay(-7);
                break;
            case KeyEvent.VK_RIGHT:
                changeSelectedDay(1);
                break;
            case KeyEvent.VK_DOWN:
                changeSelectedDay(7);
                break;
            default:
                consume = false;
        }
        // Only the handled keys are consumed, so Tab and other keys stay available for focus
        // traversal and parent handling.
        if (consume) e.consume();
    }


    public void mouseClicked (MouseEvent e) {
        // Set before changeSelectedIndex, so a double click on the already selected cell still
        // fires an event, while a single click on it does nothing.
        dbl_clk_or_enter = (e.getClickCount() == 2);
        GridLabel l = (GridLabel) e.getSource();
        changeSelectedIndex(l.getRow(), l.getColumn());
        // Takes focus so the arrow keys and Enter work right after a click.
        requestFocus();
    }

    public void mousePressed (MouseEvent e) { }
    public void mouseReleased (MouseEvent e) { }
    public void mouseEntered (MouseEvent e) { }
    public void mouseExited (MouseEvent e) { }


    public synchronized void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }


    public synchronized void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }


    private void fireActionEvent () {
        Object[] listeners = listenerList.getListenerList();
        ActionEvent e = new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED, "Date Changed");
        // listenerList stores class and listener in pairs, so stepping by two from the end visits
        // each ActionListener, the most recently added first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }


    /**
     * Each of the 42 cells is told that the panel gained focus; focusLost reverses this.
     */
    public void focusGained (FocusEvent e) {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                days[row][col].setParentHasFocus(true);
            }
        }
    }


    public void focusLost (FocusEvent e) {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                days[row][col].setParentHasFocus(false);
            }
        }
    }


    private void initComponents () {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createLoweredBevelBorder());

        JPanel top_panel = new JPanel(new GridLayout(1, 7));
        top_panel.setBorder(BorderFactory.createRaisedBevelBorder());
        JLabel l = new JLabel("Su", SwingConstants.CENTER);
        top_panel.add(l);
        l = new JLabel("M", SwingConstants.CENTER);
        top_panel.add(l);
        l = new JLabel("T", SwingConstants.CENTER);
        top_panel.add(l);
        l = new JLabel("W", SwingConstants.CENTER);
        top_panel.add(l);
        l = new JLabel("Th", SwingConstants.CENTER);
        top_panel.add(l);
        l = new JLabel("F", SwingConstants.CENTER);
        top_panel.add(l);
        l = new JLabel("Sa", SwingConstants.CENTER);
        top_panel.add(l);
        add(top_panel, BorderLayout.NORTH);

        JPanel bottom_panel = new JPanel(new GridLayout(6, 7));
        bottom_panel.setOpaque(true);
        bottom_panel.setBackground(Color.white);
        days = new GridLabel[6][7];
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                days[row][col] = new GridLabel(row, col);
                days[row][col].addMouseListener(this);
                bottom_panel.add(days[row][col]);
            }
        }
        add(bottom_panel, BorderLayout.CENTER);

        setFocusCycleRoot(false);
        setFocusable(true);
        setFocusTraversalKeysEnabled(true);

        refreshDisplay();
    }


    private void refreshDisplay () {
        GregorianCalendar disp_date = (GregorianCalendar) date.clone();
        int this_month = date.get(Calendar.MONTH);
        GregorianCalendar today = new GregorianCalendar();

        disp_date.set(Calendar.DAY_OF_MONTH, 1);
        // Steps back to the Sunday on or before the 1st. If the 1st is a Wednesday, that is three
        // steps, so row 0 starts with three days of the previous month. With at most six leading
        // days and 31 days in the month, the 42 cells always reach past the month's end.
        while (disp_date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            disp_date.add(Calendar.DAY_OF_MONTH, -1);
        }

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                days[row][col].setText("" + disp_date.get(Calendar.DAY_OF_MONTH));

                if (disp_date.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                    disp_date.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
                    disp_date.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                    days[row][col].setHighlighted(true);
                } else {
                    days[row][col].setHighlighted(false);
                }

                // Cells outside the selected month are disabled, and changeSelectedIndex relies on
                // this to spot leading and trailing days.
                days[row][col].setEnabled(disp_date.get(Calendar.MONTH) == this_month);

                // disp_date is a clone of date moved by whole days, so it keeps date's time of day
                // and equals matches exactly on the selected day.
                if (disp_date.equals(date)) {
                    sel_row = row;
                    sel_col = col;
                    days[sel_row][sel_col].setSelected(true);
                } else {
                    days[row][col].setSelected(false);
                }

                disp_date.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }


    private void changeSelectedIndex (int new_row, int new_col) {
        if (sel_row == new_row && sel_col == new_col) {
            if (dbl_clk_or_enter) fireActionEvent();
        } else {
            sel_row = new_row;
            sel_col = new_col;

            // A disabled cell belongs to the previous (top row) or next month
            if (! days[sel_row][sel_col].isEnabled()) {
                // The month is moved before the day is set, so the day lands in the right month:
                // with January 31 selected, a disabled 1 in the bottom row first gives February 28
                // or 29, then February 1.
                if (sel_row == 0) {
                    date.add(Calendar.MONTH, -1);
                } else {
                    date.add(Calendar.MONTH, 1);
                }
            }

            date.set(Calendar.DAY_OF_MONTH,
                    Integer.parseInt(days[sel_row][sel_col].getText()));

            refreshDisplay();
            fireActionEvent();
        }
    }


    /**
     * Left and right move one day, up and down one week; the calendar itself rolls over month and
     * year boundaries, and the grid is rebuilt around the new date.
     */
    private void changeSelectedDay (int offset) {
        date.add(Calendar.DAY_OF_MONTH, offset);
        refreshDisplay();
        fireActionEvent();
    }


    private int sel_row = -1;
    private int sel_col = -1;
    private boolean dbl_clk_or_enter;
    private GregorianCalendar date;
    private GridLabel[][] days;
}
