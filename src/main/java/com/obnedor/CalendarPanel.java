package com.obnedor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Handles a calendar month layout.
 * Includes two panels to handle selection of the month/year and rows for each
 * week of the month.
 * Listeners are notified when a new day is selected, or (if the use_dbl_clk
 * boolean is set to true) only when a day is double clicked or Enter is pressed.
 */

public class CalendarPanel extends JPanel implements ActionListener {

    /**
     * Private copy of the selected date; calendars passed in are cloned, so callers' objects never
     * share state with the panel.
     */
    private GregorianCalendar date;
    private DaysPanel days;
    private MonthYearPanel months;

    private boolean dbl_clk_to_activate;

    public CalendarPanel() {
        this(new GregorianCalendar(), false);
    }
    public CalendarPanel (boolean use_dbl_clk) {
        this(new GregorianCalendar(), use_dbl_clk);
    }

    public CalendarPanel(String ecl_date) {
        this(ecl_date, false);
    }
    /**
     * A new GregorianCalendar takes the JVM default zone, unlike CalendarDialog, which uses the
     * user's zone.
     */
    public CalendarPanel(String ecl_date, boolean use_dbl_clk) {
        date = new GregorianCalendar();
        date.setTime(ToolsDateTime.convertDateEclipseToJava(ecl_date));
        dbl_clk_to_activate = use_dbl_clk;
        initComponents();
    }

    public CalendarPanel(java.util.Date ini_date) {
        this(ini_date, false);
    }
    public CalendarPanel(java.util.Date ini_date, boolean use_dbl_clk) {
        date = new GregorianCalendar();
        date.setTime(ini_date);
        dbl_clk_to_activate = use_dbl_clk;
        initComponents();
    }

    public CalendarPanel(GregorianCalendar ini_date) {
        this(ini_date, false);
    }
    public CalendarPanel(GregorianCalendar ini_date, boolean use_dbl_clk) {
        dbl_clk_to_activate = use_dbl_clk;
        date = (GregorianCalendar)ini_date.clone();
        initComponents();
    }

    public Date getDate() {
        return date.getTime();
    }

    public String getEclipseDate() {
        return ToolsDateTime.convertDateJavaToEclipse(date.getTime());
    }

    public void setDate(String eclipse_date) {
        setDate(ToolsDateTime.convertDateEclipseToJava(eclipse_date));
    }
    /**
     * The Date is written into the existing calendar, so its time zone is kept. The sub-panels
     * must be given the new date after the change.
     */
    public void setDate(java.util.Date dt) {
        date.setTime(dt);

        months.setDate(date);
        days.setDate(date);
    }
    /**
     * Cloned so later changes made by the caller do not move the panel's date.
     */
    public void setDate(GregorianCalendar dt) {
    	date = (GregorianCalendar)dt.clone();
        months.setDate(date);
        days.setDate(date);
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src.equals(months)) {
            // Each sub-panel change is copied into the other so the month header and the day grid
            // always show the same date.
            date = (GregorianCalendar)months.getDate().clone();
            days.setDate(date);
            if (!dbl_clk_to_activate) {
                fireActionEvent();
            }
        }
        else if (src.equals(days)) {
            date = (GregorianCalendar)days.getDate().clone();
            months.setDate(date);
            // In double click mode, moving between days only updates the month header; listeners
            // hear only a double click or Enter.
            if (!dbl_clk_to_activate || (dbl_clk_to_activate && days.wasDoubleClickOrEnter())){
                fireActionEvent(); // it doesn't matter if they double click if we don't care
                //  but if we care, only do something when they double click on a day
            }
        }
    }

    public synchronized void addActionListener(ActionListener l){
        listenerList.add(ActionListener.class,l);
    }

    public synchronized void removeActionListener(ActionListener l){
        listenerList.remove(ActionListener.class,l);
    }

    protected void fireActionEvent(){

        ActionEvent e;

        // The listener list stores pairs of class and listener, so the step is 2. Walking
        // backwards notifies the most recently added listener first.
        Object[] listeners = listenerList.getListenerList();
        e = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"Date Changed");
            // go through listeners and update them all
        for (int i=listeners.length - 2;i>=0; i-=2){
            if (listeners[i] == ActionListener.class){
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }

    private void initComponents() {
        setLayout(new BorderLayout(0,5));
            months = new MonthYearPanel(date);
            months.addActionListener(this);
            months.setNextButtonToolTip("Ctrl - Right Arrow");
            months.setPreviousButtonToolTip("Ctrl - Left Arrow");

            days = new DaysPanel(date);
            days.addActionListener(this);

            add(days, BorderLayout.CENTER);
            add(months, BorderLayout.NORTH);

        // install the key strokes and actions so user can press control-arrow to change date
        ActionMap amap = getActionMap();
        amap.put("next-month", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                months.selectNextMonth();
            }
        });
        amap.put("prev-month", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                months.selectPreviousMonth();
            }
        });
        // Bound for the whole panel, so Ctrl plus an arrow changes the month while any child has
        // focus.
        InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, ActionEvent.CTRL_MASK), "next-month");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, ActionEvent.CTRL_MASK), "prev-month");
    }
}
