/*
 * A one-row event grid where each column is a day counted from the table's start date, with each
 * day's events stacked top to bottom in fixed 22-pixel slots. Dragging an event across columns
 * rewrites only its date: the drag rectangle follows the pointer, and on drop the old and new
 * columns are compared and a change goes to the owning table only when they differ. The nested
 * layout sizes the grid to fit the busiest shown day.
 */
package com.obnedor.scheduler;

import com.obnedor.ContentPane;
import com.obnedor.ToolsDateTime;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.SwingUtilities;

public class TimelessTable extends EventTableGrid {
  private static final int EVT_SIZE = 22;

  private String help_id = "";

  public TimelessTable(EventTable parent_table, int cols,ContentPane parent) {
    super(parent_table, 1, cols, false, false,parent);
    setLayout(new TimelessTableLayout(this));
  }

  public int getRowHeight() {
    return getHeight() - 1;
  }

  /**
   * Every drag is reported as type 0, the only type processDrop acts on.
   */
  protected int calcDragType(Point drag_pt_offset, EventComponent src_comp) {
    return 0;
  }

  protected EventDescriptor createNewEventDescriptor(int row, int col) {
    Calendar dt = getStartDate();
    // Column n gives the date n days after the start date, so column 3 is three days later.
    dt.add(Calendar.DAY_OF_WEEK, col);
    String ecl_dt = ToolsDateTime.convertDateJavaToEclipse(dt.getTime());
    return new EventDescriptor("&NEW&", ecl_dt, "0", "");
  }

  protected void selectNextCellAfterEditing() {
    moveSelectionRight();
  }

  protected int calcDragRectHeight(EventComponent comp) {
    return comp.getHeight();
  }

  protected void updateDragRect(DropTargetDragEvent evt) {
    Component src_comp = evt.getDropTargetContext().getComponent();
    if (drag_rect != null) {
      Point p = SwingUtilities.convertPoint(src_comp, evt.getLocation(),
                                            this);
      // Subtracting the grab offset keeps the rectangle under the pointer at the spot where the
      // event was picked up.
      drag_rect.x = p.x - drag_pt_offset.x;
      drag_rect.y = p.y - drag_pt_offset.y;
      repaint();
    }
  }

  protected void processDrop(Point drop_pt, EventComponent comp, int drag_type) {
    EventChange change = null;

    EventDescriptor desc = comp.getEventDescriptor();
    EventDetail detail = comp.getEventDetail();

    if (drag_type == 0) {
      Calendar evt_st = desc.getStartTime();

      int old_col;
      // Maps the event's weekday to its current column: mode 0 puts Sunday (DAY_OF_WEEK 1) in
      // column 0 and mode 1 puts Monday there, so a Wednesday event sits in column 3 or 2, while
      // mode 2 has a single column.
      switch(table.getDisplayMode()) {
        case 0:
          old_col = evt_st.get(Calendar.DAY_OF_WEEK) - 1;
          break;

        case 1:
          old_col = evt_st.get(Calendar.DAY_OF_WEEK) - 2;
          break;

        case 2:
          old_col = 0;
          break;

        default:
          throw new IllegalArgumentException("Invalid display mode");
      }
      // Integer division picks the column, e.g. x 250 with 100-pixel columns gives column 2.
      int new_col = drop_pt.x / getColumnWidth();

      if (new_col != old_col) {
        change = new EventChange(desc, detail);
        Calendar new_dt = table.getStartDate();
        new_dt.add(Calendar.DAY_OF_WEEK, new_col);
        change.addChange(1,
                         ToolsDateTime.convertDateJavaToEclipse(new_dt.getTime()));
        table.updateEvent(change);
      }
    }
  }

  private static class TimelessTableLayout extends EventTableLayout {
    public TimelessTableLayout(EventTableGrid table) {
      super(table);
    }

    public Dimension preferredLayoutSize(Container parent) {
      Calendar date = table.getStartDate();
      int num_days = table.getNumDaysShown();
      int max_comps = 1;

      // Events are looked up by day of month while the date advances one day per shown column; one
      // slot is kept even when no day has events. Example: a busiest day with 3 events gives a
      // height of 3 * 22 + 2 = 68.
      for (int day = 0; day < num_days; day++) {
        Integer disp_day = new Integer(date.get(Calendar.DAY_OF_MONTH));
        ArrayList comps = evt_comps.get(disp_day);
        if (comps != null) max_comps = Math.max(max_comps, comps.size());
        date.add(Calendar.DAY_OF_WEEK, 1);
      }

      return new Dimension(0, max_comps * EVT_SIZE + 2);
    }

    protected void setBoundsForComps(EventComponent[] comps_in_col,
                                     int col_x, int col_width, int row_height) {
      int y = 2;
      int comp_width = table.getColumnWidth() - 2;
      // Each event is 2 pixels shorter than its slot and inset 1 pixel from the column's left
      // edge, leaving a gap between stacked events.
      int comp_height = EVT_SIZE - 2;

      for (int i = 0; i < comps_in_col.length; i++) {
        comps_in_col[i].setBounds(col_x + 1, y, comp_width, comp_height);
        y += EVT_SIZE;
      }
    }
  }

  public String getHelpID() {
    return help_id;
  }

  public void setHelpID(String help_id) {
    this.help_id = help_id;
  }
}
