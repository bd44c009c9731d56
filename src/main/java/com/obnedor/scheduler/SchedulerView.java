package com.obnedor.scheduler;

import com.obnedor.util.TimeZoneUtil;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JPanel;

/**
 * SchedulerView is a class that defines a framework for the different views that can be shown within the Scheduler
 * dialog. It provides a way for all of the views to get at the common instance of the underlying data model configured
 * in the Scheduler dialog as well as providing some cached date formatters and generic api to change the view's.
 * 
 */
public abstract class SchedulerView extends JPanel
{
   
    protected SchedulerDataModel data_model;

    /**
     * One formatter is shared by each view, so setFormatPattern changes the output of every later
     * formatDate call on that view.
     */
    protected SimpleDateFormat formatter;

    /**
     * Returns the data range related to the current scheduler view. This is primarily used to determine what data to
     * re-request from the server.
     * 
     * @return the date range
     */
    public abstract SchedulerDataModel.DataRange getDataRange();

    /**
     * Refreshes the data in the the view. The view needs to go out and pick up it's data and refresh itself.
     */
    public abstract void refreshData();

    /**
     * Called when the user presses the 'next' button. It is declared in SchedulerView so that the buttons above the
     * tabbed pane can control the navigation in each scheduler view.
     * 
     * @return the 'next' calendar that the view should display
     */
    protected abstract Calendar getNext();

    /**
     * Called when the user presses the 'previous' button. It is declared in SchedulerView so that the buttons above
     * the tabbed pane can control the navigation in each scheduler view.
     * 
     * @return the 'previous' calendar that the view should display
     */
    protected abstract Calendar getPrevious();

    /**
     * Gets a string describing the current view so that it can be used as default text for the activity.
     * 
     * @return a description of the view
     */
    protected abstract String getViewDescription();

    /**
     * Returns the component that receives the focus when the view is selected.
     * 
     * @return the default focus component
     */
    protected abstract Component getDefaultFocusComponent();

    /**
     * Contruct a new view.
     * 
     * @param model
     *            the actual underlying data model knows best about the data to be presented in the view.
     */
    public SchedulerView(SchedulerDataModel model)
    {
        data_model = model;
        formatter = new SimpleDateFormat();
        // Dates are formatted in the user's default time zone from TimeZoneUtil, not the JVM
        // default.
        formatter.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
    }

    /**
     * When a view is selected in the tabbed pane it should refresh itself based on changes that _may_ have occured on
     * another view.
     * 
     */
    public void viewSelected()
    {
        // The focus request comes before the refresh; the refresh reuses the model's selected date
        // so a date picked in another view carries over.
        getDefaultFocusComponent().requestFocus();
        refreshToDate(data_model.getSelectedDate());
    }

    /**
     * Called to cause the current view to reset itself to the calendar of this date. Changing the time should have no
     * effect on the display of the calendar itself.
     * 
     * @param date
     *            the date to set to.
     */
    public void gotoDate(Calendar date)
    {
        refreshToDate(date);
    }

    /**
     * Called to cause the current view to make it's display the 'next' relative item. If the view is showing, June 3rd,
     * 2004, then calling this method will cause the view to change to showing June 4th, 2004 (assuming the view is
     * currently in the 'day' mode.
     */
    public void gotoNext()
    {
        // getNext is evaluated against the current selected date before it is replaced, so each
        // call moves one step from the date now shown.
        refreshToDate(getNext());
    }

    /**
     * Called to cause the current view to make it's display the 'previous' relative item. If the view is showing, June
     * 3rd, 2004, then calling this method will cause the view to change to showing June 2nd, 2004 (assuming the view is
     * currently in the 'day' mode.
     */
    public void gotoPrevious()
    {
        refreshToDate(getPrevious());
    }

    /**
     * Returns the underlying data model used in this view
     * 
     * @return the data model
     */
    protected SchedulerDataModel getDataModel()
    {
        return data_model;
    }

    /**
     * Causes the description of the current view to be set so that the scheduler diaog can pick it up, determine if it
     * needs to set default text and display the description if it is needed.
     */
    protected void updateViewDescription()
    {
        getDataModel().getScheduler().setViewDescription(getViewDescription());
    }

    /**
     * Selects the date, updates the model's data range and the view description.
     * 
     * @param date
     *            the date to show
     */
    protected void refreshToDate(Calendar date)
    {
        // The selected date is set first because getDataRange and getViewDescription in the
        // subclasses may read it; changing this order would compute the range or description from
        // the old date.
        setSelectedDate(date);
        // The model receives the new range so it knows what data to ask the server for again.
        refreshDataRangeInModel();
        updateViewDescription();
    }
    
    /**
     * Sets the DataRange in the underlying model to the range of this view.
     */
    protected void refreshDataRangeInModel()
    {
        data_model.setDataRange(getDataRange() );
    }
    
    /**
     * Sets the date that's currently selected in the underlying data model so that it may be shared and viewed across
     * the other scheduler views.
     * 
     * @param date
     *            the date to select.
     */
    protected void setSelectedDate(Calendar date)
    {
        data_model.setSelectedDate(date);
    }

    /**
     * Retrieves the date that's currently selected in the underlying model.
     * 
     * @return the date
     */
    protected Calendar getSelectedDate()
    {
        return data_model.getSelectedDate();
    }

    /**
     * Sets the format pattern for the internal date formatter.
     * 
     * @param pattern
     *            the pattern to use.
     */
    protected void setFormatPattern(String pattern)
    {
        formatter.applyPattern(pattern);
    }

    /**
     * Formats a date.
     * 
     * @param date
     *            the date to format
     * @return the date as a string
     */
    protected String formatDate(Calendar date)
    {
        // The Calendar's own time zone is ignored; only its instant is formatted in the
        // formatter's time zone.
        return formatter.format(date.getTime());
    }

    /**
     * Sets the selected date and changes the scheduler view mode.
     * 
     * @param to_date
     *            the date to set selected
     * @param mode
     *            the mode to change to
     */
    protected void changeMode(Calendar to_date, int mode)
    {
        // The date is stored before the mode switch so the view being switched to can pick it up
        // from the model.
        setSelectedDate(to_date);
        getDataModel().getScheduler().setCurrentView(mode);
    }
}
