package com.obnedor.scheduler;

import com.obnedor.ContentPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Calendar;

import javax.swing.JScrollPane;

/**
 * A component that shows 7 days worth of time table format display of scheduler information using
 * EventTable
 */
public class WeeklyView extends SchedulerView implements SchedulerComponentListener {
    /**
     * Shows the week around the selected date; its start and end dates define this view's data
     * range.
     */
    private EventTable table;

    public WeeklyView(SchedulerDataModel model, ContentPane parent) {
        super(model);
        setLayout(new BorderLayout());
        table = new EventTable(0, model, parent);
        table.addSchedulerComponentListener(this);
        add(new JScrollPane(table), BorderLayout.CENTER);
        setFormatPattern("MMMM dd, yyyy");
    }

    public EventComponent getSelectedEvent() {
        return table.getSelectedEvent();
    }

    public EventComponent getEcomponentByDesc(EventDescriptor evt_desc) {
        return table.getEcomponentByDesc(evt_desc);
    }

    public int getDisplayMode() {
        return table.getDisplayMode();
    }

    public void setDisplayMode(int mode) {
        table.setDisplayMode(mode);
        // The table's shown dates can change with the mode, so the model's data range is updated
        // to match.
        refreshDataRangeInModel();
    }

    public SchedulerDataModel.DataRange getDataRange() {
        return new SchedulerDataModel.DataRange(table.getStartDate(), table.getEndDate(), false);
    }

    public void refreshData() {
        table.setData(data_model.getEvents(table.getStartDate(), table.getEndDate()));
    }

    protected String getViewDescription() {
        return formatDate(table.getStartDate()) + " to " + formatDate(table.getEndDate());
    }

    protected Component getDefaultFocusComponent() {
        return table;
    }

    protected Calendar getNext() {
        // Cloned so that moving a week ahead does not alter the selected date itself.
        Calendar next = (Calendar) getSelectedDate().clone();
        next.add(Calendar.WEEK_OF_MONTH, 1);
        return next;
    }

    protected Calendar getPrevious() {
        Calendar prev = (Calendar) getSelectedDate().clone();
        prev.add(Calendar.WEEK_OF_MONTH, -1);
        return prev;
    }

    protected void setSelectedDate(Calendar date) {
        // Base class first, then the table, so both hold the same date.
        super.setSelectedDate(date);
        table.setSelectedDate(date);
    }

    /**
     * View was just selected in the parent pane; selects the table's default time
     * before the base class handles the selection.
     */
    public void viewSelected() {
        // Runs before the base class handles the selection, so the table already has its default
        // time selected.
        table.selectDefaultTime();
        super.viewSelected();
    }

    /**
     * Pass selection to the data model, and move the table to the selected date
     * when it lies outside the currently shown range.
     */
    public void dateSelected(Calendar sel_date) {
        getDataModel().setSelectedDate(sel_date);
        // A date inside the shown week only moves the selection; a date outside it moves the table
        // and resets the model's range.
        if (sel_date.before(table.getStartDate()) || sel_date.after(table.getEndDate())) {
            table.setSelectedDate(sel_date);
            getDataModel().setDataRange(getDataRange());
        }
        updateViewDescription();
    }

    /**
     * Switches the scheduler to the requested mode for the given date.
     */
    public void schedulerViewChanged(Calendar for_date, int mode) {
        changeMode(for_date, mode);
    }




}
