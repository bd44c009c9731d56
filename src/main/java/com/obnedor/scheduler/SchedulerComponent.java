package com.obnedor.scheduler;

import com.obnedor.util.TimeZoneUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JPanel;

/**
 * Base class for all scheduler components.
 */
@SuppressWarnings("serial")
public abstract class SchedulerComponent extends JPanel {
    /**
     * Shared by all formatting in this component. Its pattern stays set until setFormatPattern is
     * called again.
     */
    protected SimpleDateFormat date_formatter;
    protected SchedulerDataModel data_model;

    public abstract void setData(EventDescriptor[] events);

    public abstract void setSelectedDate(Calendar date);

    /**
     * Constructor - sets the data model and initializes a date formatter
     * in the user's default time zone.
     */
    public SchedulerComponent(SchedulerDataModel model) {
        // Set the data model and the date formatter
        this.data_model = model;
        // The formatter starts with the default pattern. Subclasses set their own pattern through
        // setFormatPattern.
        this.date_formatter = new SimpleDateFormat();

        // Set the timezone of the date formatter. Daylight saving time will be handled automatically by the SimpleDateFormat.
        this.date_formatter.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
    }

    /**
     * Return the data model.
     */
    public SchedulerDataModel getDataModel() {
        return this.data_model;
    }

    /**
     * Return the detail for the given event.
     */
    protected EventDetail getEventDetail(EventDescriptor id) {
        return this.data_model.getEventDetail(id);
    }

    /**
     * Set the formatting pattern to be used with the formatDate() method.
     */
    protected void setFormatPattern(String pattern) {
        this.date_formatter.applyPattern(pattern);
    }

    /**
     * Format the given date using the current format.
     */
    protected String formatDate(Calendar date) {
        // The output follows whatever pattern was applied last. Its time zone comes from the
        // formatter, not from the Calendar's own zone.
        return this.date_formatter.format(date.getTime());
    }

    public void updateEvent(EventChange change) {
        this.data_model.updateEvent(change);
    }

    public void addSchedulerComponentListener(SchedulerComponentListener l) {
        // This uses JComponent's listenerList, which stores entries as (class, listener) pairs.
        this.listenerList.add(SchedulerComponentListener.class, l);
    }

    public void removeSchedulerComponentListener(SchedulerComponentListener l) {
        this.listenerList.remove(SchedulerComponentListener.class, l);
    }

    // When a date is selected in one of the child components,
    // call this method to notify the listeners.
    protected void fireDateSelected(Calendar date) {
        Object[] listeners = this.listenerList.getListenerList();
        // The array alternates class and listener, so the loop steps by 2. Walking backwards
        // notifies the listener added most recently first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SchedulerComponentListener.class) {
                ((SchedulerComponentListener)listeners[i + 1]).dateSelected(date);
            }
        }
    }


    // Call this method to notify the listeners that the scheduler view
    // should change to the given mode at the given date.
    protected void fireSchedulerViewChanged(Calendar date, int new_mode) {
        Object[] listeners = this.listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SchedulerComponentListener.class) {
                ((SchedulerComponentListener)listeners[i + 1]).schedulerViewChanged(date, new_mode);
            }
        }
    }
}
