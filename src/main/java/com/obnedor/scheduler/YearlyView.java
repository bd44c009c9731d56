/*
 * Shows a whole year as twelve CalendarView months in a 3-by-4 grid, each of which reports mode
 * changes back to this view. Each change of the selected date points every month at its place in
 * that date's year and marks the selection in it. refreshData then asks the data model for each
 * month's own date span. The year's data range runs from the first month's start to the last
 * month's end, and the description is just the year number.
 */
package com.obnedor.scheduler;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Calendar;

/**
 * A component that shows 12 months worth of calendar format displays of scheduler information.
 */
public class YearlyView extends SchedulerView implements SchedulerComponentListener {

    public YearlyView(SchedulerDataModel model) {
        super(model);
        initContent();
    }

    protected void setSelectedDate(Calendar sel_dt) {
        super.setSelectedDate(sel_dt);
        // Pointing the months here keeps them in step with every selection change, including those
        // that arrive through dateSelected.
        refreshCalendarMonths();
    }

    public SchedulerDataModel.DataRange getDataRange() {
        // After refreshCalendarMonths, index 0 holds January and index 11 holds December, so this
        // range covers the whole displayed year.
        return new SchedulerDataModel.DataRange(calendar_views[0].getStartDate(), calendar_views[11].getEndDate(), false);
    }

    public void refreshData() {
        for (int i = 0; i < 12; i++) {
            Calendar start = calendar_views[i].getStartDate();
            Calendar end = calendar_views[i].getEndDate();
            calendar_views[i].setData(getDataModel().getEvents(start, end));
        }
    }

    protected Calendar getNext() {
        Calendar sel_dt = getSelectedDate();
        sel_dt.add(Calendar.YEAR, 1);
        return sel_dt;
    }

    protected Calendar getPrevious() {
        Calendar sel_dt = getSelectedDate();
        sel_dt.add(Calendar.YEAR, -1);
        return sel_dt;
    }

    protected String getViewDescription() {
        return Integer.toString(getSelectedDate().get(Calendar.YEAR));
    }

    protected Component getDefaultFocusComponent() {
        // Calendar.MONTH is zero-based with JANUARY as 0, so it indexes the matching month
        // directly; a March selection focuses index 2.
        return calendar_views[getSelectedDate().get(Calendar.MONTH)];
    }

    private void refreshCalendarMonths() {
        Calendar sel_date = getSelectedDate();
        Calendar disp_date = (Calendar)sel_date.clone();
        // Only the month is set back to January; the year of the selected date is kept, so all
        // twelve months belong to that year.
        disp_date.set(Calendar.MONTH, Calendar.JANUARY);
        for (int i = 0; i < 12; i++) {
            calendar_views[i].setDate(disp_date);
            calendar_views[i].setSelectedDate(sel_date);
            // The same disp_date object is advanced after each setDate, so slot i receives month i
            // of the year.
            disp_date.add(Calendar.MONTH, 1);
        }
        int focus_month = sel_date.get(Calendar.MONTH);
        // Focus goes to the month holding the selection and is requested only when that month does
        // not have it already.
        if (!calendar_views[focus_month].hasFocus()) calendar_views[focus_month].requestFocus();
    }

    private void initContent() {
        SchedulerDataModel model = getDataModel();
        setLayout(new GridLayout(3, 4, 4, 4));
        for (int i = 0; i < 12; i++) {
            calendar_views[i] = new CalendarView(model);
            calendar_views[i].setChangeModeAllowed(true);
            calendar_views[i].addSchedulerComponentListener(this);
            add(calendar_views[i]);
        }
    }

    public void schedulerViewChanged(Calendar d, int view) {
        changeMode(d, view);
    }

    /**
     * Selects the date; the data range and description are refreshed only when the year changes.
     */
    public void dateSelected(Calendar date) {
        Calendar cur_sel = getSelectedDate();
        setSelectedDate(date);
        // The old selection was read before setSelectedDate replaced it. Within the same year the
        // months already cover the new date, so the model's range and the year title change only
        // when the year does.
        if (date.get(Calendar.YEAR) != cur_sel.get(Calendar.YEAR)) {
            refreshDataRangeInModel();
            updateViewDescription();
        }
    }


    /**
     * This field initializer creates the array before the constructor body calls initContent,
     * which fills slot i with month i.
     */
    private CalendarView calendar_views[] = new CalendarView[12];
}
