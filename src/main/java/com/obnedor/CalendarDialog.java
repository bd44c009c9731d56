/*
 * A date-picker dialog that wraps a CalendarPanel with OK and Cancel buttons and reports which one
 * closed it. Each showDialog overload turns its input into a GregorianCalendar in the user's
 * default time zone and loads it into the panel. It then hands the pane to
 * EclipseWindowController.showDialog and returns return_value once that call returns.
 * actionPerformed sets return_value and closes the window. The chosen date is then read with
 * getDate or getEclipseDate.
 */
package com.obnedor;

import com.obnedor.util.TimeZoneUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CalendarDialog extends ContentPane implements ActionListener {

    public final static int OK_OPTION = 0; // return value code for 'OK'
    public final static int CANCEL_OPTION = 2; // return value code for 'Cancel'

    private CalendarPanel calendar;
    private EButton ok_button;
    private EButton cancel_button;
    private int return_value;

    public CalendarDialog() {
        initComponents();
    }

    public java.util.Date getDate() {
        return calendar.getDate();
    }

    public String getEclipseDate() {
        return calendar.getEclipseDate();
    }

    public int showDialog(ContentPane parent) {
        // With no date given, the picker opens on the current moment in the user's default time
        // zone.
        return showDialog(parent, new GregorianCalendar(TimeZoneUtil.getUsersDefaultTimeZone()));
    }

    public int showDialog(ContentPane parent, String ecl_date) {
        return showDialog(parent, ToolsDateTime.convertDateEclipseToJava(ecl_date));
    }

    public int showDialog(ContentPane parent, java.util.Date date) {
        // The Date is placed into a calendar in the user's zone, so day and month fields follow
        // that zone rather than the JVM default.
        GregorianCalendar dt = new GregorianCalendar(TimeZoneUtil.getUsersDefaultTimeZone());
        dt.setTime(date);
        return showDialog(parent, dt);
    }

    public int showDialog(ContentPane parent, GregorianCalendar date) {
        // The value 2 matches CANCEL_OPTION, so closing the window without either button reports
        // Cancel.
        return_value = 2;
        calendar.setDate(date);
        EclipseWindowController.showDialog(parent, this, true);
        return return_value;
    }

    public String getTitle () {
        return "Choose Date";
    }

    public String getReturnValue () {
        return "";
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        // The panel is built with double-click activation, so it only fires on a day double-click
        // or Enter; that is treated the same as pressing OK.
        if (src.equals(ok_button) || src.equals(calendar)) {
            return_value = OK_OPTION;
            closeWindow();
        }
        else if (src.equals(cancel_button)) {
            return_value = CANCEL_OPTION;
            closeWindow();
        }
    }

    public void frameOpened(EclipseFrameEvent ev) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run () {
                // Deferred with invokeLater so it runs after events already queued, then moves
                // focus forward from whichever component owns it.
                EFocusHandler.focusNextComponent(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
            }
        });
    }

    private void initComponents() {
        // Passing true means changing the month or clicking a single day does not notify this
        // dialog.
        calendar = new CalendarPanel(true);
        calendar.addActionListener(this);

        ok_button = new EButton("","OK");
        ok_button.addActionListener(this);
        ok_button.setMnemonic('O');

        cancel_button = new EButton("","Cancel");
        cancel_button.addActionListener(this);
        cancel_button.setMnemonic('C');

        JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
            button_panel.add(ok_button);
            button_panel.add(cancel_button);

        setLayout(new BorderLayout(0, 5));
            add(calendar, BorderLayout.CENTER);
            add(button_panel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)); // leave 5 px boarder on all sides
    }
}
