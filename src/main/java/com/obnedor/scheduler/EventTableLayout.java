package com.obnedor.scheduler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Event components are grouped by the day of month of their start time, and each displayed day is
 * laid out as one column.
 */
public abstract class EventTableLayout implements LayoutManager {
  // constructor method

  public EventTableLayout( EventTableGrid table ) {
    this.table = table;
    evt_comps = new HashMap<>();
  }

  // -- LayoutManager interface methods ----------------------------------

  public void addLayoutComponent( String name, Component comp ) {
    // The component must be an EventComponent. The key holds only the day of month, so events on
    // the same day number in different months share one list.
    Integer day = new Integer( ((EventComponent)comp).getStartTime().get(Calendar.DATE) );
    ArrayList comps_in_day = evt_comps.get( day );
    if (comps_in_day == null) {
      comps_in_day = new ArrayList();
      evt_comps.put( day, comps_in_day );
    }
    comps_in_day.add( comp );
  }

  public void removeLayoutComponent( Component comp ) {
    // DAY_OF_MONTH is the same field as DATE, so this looks up the same key used when adding.
    Integer day = new Integer( ((EventComponent)comp).getStartTime().get(Calendar.DAY_OF_MONTH) );
    ArrayList comps_in_day = evt_comps.get( day );
    // Removing a component whose day has no list does nothing.
    if (comps_in_day != null)  comps_in_day.remove( comp );
  }

  public void layoutContainer( Container parent ) {
    Calendar date = table.getStartDate();
    int num_days = table.getNumDaysShown();
    Dimension size = parent.getSize();
    // Integer division, so any leftover pixels on the right are unused. For example, 703 / 7 gives
    // columns starting at 0, 100, ..., 600.
    int col_width = size.width / num_days;
    int row_height = table.getRowHeight();

    for (int day=0, col_x=0 ; day<num_days ; day++, col_x+=col_width) {
      Integer disp_day = new Integer( date.get(Calendar.DATE) );
      ArrayList comps = evt_comps.get( disp_day );
      if ((comps != null) && (comps.size() > 0)) {
        EventComponent[] comps_in_col = (EventComponent[])(comps.toArray(new EventComponent[0]));
        // The added pixel accounts for the one-pixel line between rows.
        setBoundsForComps( comps_in_col, col_x, col_width, row_height + 1 );
      }
      date.add( Calendar.DAY_OF_WEEK, 1 );
    }
  }

  /**
   * Minimum and preferred sizes are both 0x0, so the parent's size has to be set by its container.
   */
  public Dimension minimumLayoutSize( Container parent ) {
    return( new Dimension(0, 0) );
  }

  public Dimension preferredLayoutSize( Container parent ) {
    return( minimumLayoutSize(parent) );
  }

  // -- protected methods ------------------------------------------------

  /**
   * This is the key method for subclasses to implement.  It will set the
   * bounds for the specified EventComponent array.
   *
   * @param comps   array of event components to set the bounds for.
   * @param col_x   x position in the parent Container where the column
   *                for this set of components begins.
   * @param col_width width of the column allocated for these components.
   * @param row_height height of one row in the grid of the EventTable.
   */
  protected abstract void setBoundsForComps(
      EventComponent[] comps, int col_x, int col_width, int row_height );

  // -- data members -----------------------------------------------------

  protected HashMap<Integer, ArrayList>          evt_comps;
  protected EventTableGrid table;
}
