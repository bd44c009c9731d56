package com.obnedor.scheduler;

import com.obnedor.ContentPane;
import com.obnedor.ToolsDateTime;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DropTargetDragEvent;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The body area for a week/one day calendar view.  Unlike the superclass, this 
 * version displays a "single cell" depth that is divided into hours.
 *
 */
public class EventTableBody extends EventTableGrid {
    private static final int ROW_HEIGHT = 45;

    public EventTableBody(EventTable parent_table, int rows, int cols,
            ContentPane parent) {
        super(parent_table, rows, cols, true, true, parent);

        this.setLayout(new EventTableBodyLayout(this));
    }

    /**
     * {@inheritDoc}
     */
    public int getRowHeight() {
        return ROW_HEIGHT;
    }

    protected Rectangle getDropPaneBounds() {
        // The drop pane covers only the visible rectangle, so it cannot extend the scrollable area
        // while a drag is in progress.
        return (getVisibleRect()); // Only cover the visible area to prevent scrolling!
    }

    protected JComponent createDropPane() {
        return (new AutoscrollPanel());
    }

    /**
     * {@inheritDoc}
     */
    protected EventDescriptor createNewEventDescriptor(int row, int col) {
        Calendar dt = getStartDate();
        dt.add(Calendar.DAY_OF_WEEK, col);

        String ecl_dt = ToolsDateTime.convertDateJavaToEclipse(dt.getTime());

        // The start time is in seconds since midnight. Row 9 gives 32400, and the end is one hour
        // later at 36000.
        int ecl_st = (row * 3600); // Eclipse
                                   // measures
                                   // time
                                   // from
                                   // midnight
        int ecl_end = (ecl_st + 3600); // 1 hour default in Eclipse

        // New events share the placeholder id "&NEW&" until they are saved.
        return (new EventDescriptor("&NEW&", ecl_dt, Integer.toString(ecl_st),
                Integer.toString(ecl_end)));
    }

    // ///////////////////////////////////////////////////////////////
    // EventTableGrid overrides, drop methods
    // ///////////////////////////////////////////////////////////////

    protected void selectNextCellAfterEditing() {
        moveSelectionDown();
    }

    // Drag types: 0 = whole event, 1 = top edge, 2 = bottom edge
    protected int calcDragType(Point drag_pt_offset, EventComponent src_comp) {
        // Grabbing within 5 pixels of the top resizes the start. Grabbing within 3 pixels of the
        // bottom resizes the end.
        if (drag_pt_offset.y <= 5) {
            return (1);
        } else if (drag_pt_offset.y >= (src_comp.getSize().height - 3)) {
            return (2);
        } else {
            return (0);
        }
    }

    protected int calcDragRectHeight(EventComponent comp) {
        // Ensure at least :30 is displayed
        int dur = Math.max(30, comp.getFullDuration());

        // With 45-pixel rows, a 90-minute event gives a 67-pixel rectangle, and anything under 30
        // minutes gives 22 pixels.
        return ((int) (getRowHeight() * (dur / 60.0)));
    }

    protected void updateDragRect(DropTargetDragEvent evt) {
        Component src_comp = evt.getDropTargetContext().getComponent();

        if (drag_rect != null) {
            // A half-hour step is (45+1)/2 = 23 pixels, so positions snap to multiples of 23.
            int half_hour_height = ((getRowHeight() + 1) / 2);
            int new_y;

            // Compute new drag rectangle's coordinates

            Point p = SwingUtilities.convertPoint(src_comp, evt.getLocation(),
                    this);

            int y;
            int new_height;

            switch (drag_type) {
            case 0:
                drag_rect.x = p.x - drag_pt_offset.x;

                drag_rect.y = ((p.y - drag_pt_offset.y) / half_hour_height)
                        * half_hour_height;
                break;

            case 1:
                // Drag the top of the component up/down
                new_y = (p.y / half_hour_height) * half_hour_height;

                // The top edge moves only while at least half an hour of height remains.
                if ((drag_rect.height - (new_y - drag_rect.y)) >= half_hour_height) {
                    drag_rect.height += (drag_rect.y - new_y);
                    drag_rect.y = new_y;
                }

                break;

            case 2:
                // Drag the bottom of the component up/down
                y = (p.y / half_hour_height) * half_hour_height;
                // The +1 makes the rectangle reach the snapped line inclusively.
                new_height = (y - drag_rect.y) + 1;

                if (new_height >= half_hour_height) {
                    drag_rect.height = new_height;
                }

                break;
            }

            repaint();
        }
    }

    protected void processDrop(Point drop_pt, EventComponent comp, int drag_type) {
        EventChange change = null;

        int half_hour_height = ((getRowHeight() + 1) / 2);

        // Consider the following
        // (a) new day changes start and end times
        // (b) top move moves start time (by half hour)
        // (c) bottom move moves end time (by half hour)

        EventDescriptor desc = comp.getEventDescriptor();
        EventDetail detail = comp.getEventDetail();
        int new_st, new_end;

        switch (drag_type) {
        case 0:
            // Sweeten drop point
            drop_pt.y -= drag_pt_offset.y;

            // note that we aren't able to 'snap' the y position of the table,
            // instead account for user's offset when "grabbing" the drag
            // rectangle

            Calendar evt_st = desc.getStartTime();
            int old_col;

            // We can't just compute the date for the event by assuming that
            // the start of the calendar is one day before it - its easier to
            // instead consider where in the calendar grid the event was, then
            // see if that position has changed

            switch (table.getDisplayMode()) {
            case EventTable.SEVEN_DAY_VIEW:
                // The old column is found from the weekday of the event, as in the table's
                // start-date logic.
                old_col = evt_st.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

                break;

            case EventTable.FIVE_DAY_VIEW:
                old_col = evt_st.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
                break;

            case EventTable.ONE_DAY_VIEW:
                old_col = 0;
                break;

            default:
                throw new IllegalArgumentException("Invalid display mode");
            }

            int new_col = drop_pt.x / getColumnWidth();

            // Check for relevant observable changes ...
            int old_y = comp.getLocation().y;

            // If neither the column nor the y position changed, no change is built and nothing is
            // sent to the table.
            if (new_col != old_col || drop_pt.y != old_y) {
                change = new EventChange(desc, detail);

                if (new_col != old_col) {
                    Calendar new_dt = table.getStartDate();
                    new_dt.add(Calendar.DAY_OF_WEEK, new_col);

                    // In the change, field 1 is the date, 2 is the start in seconds and 3 is the
                    // duration in minutes.
                    change.addChange(1, ToolsDateTime
                            .convertDateJavaToEclipse(new_dt.getTime()));
                }

                if (drop_pt.y != old_y) {
                    // A drop at y = 230 gives 230/23 = 10 half hours, which is 18000 seconds
                    // (5:00).
                    new_st = (drop_pt.y / half_hour_height) * 1800;
                    change.addChange(2, Integer
                            .toString(new_st));
                }
            }

            break;

        case 1:
            // New start time is the drop position snapped to the half hour
            new_st = (drop_pt.y / half_hour_height) * 1800;

            // And then we recalculate duration needed
            Calendar old_st_tm = desc.getStartTime();
            int old_st = (old_st_tm.get(Calendar.HOUR_OF_DAY) * 3600)
                    + (old_st_tm.get(Calendar.MINUTE) * 60);

            int old_dur = detail.getFullDuration() * 60;

            int new_dur = old_dur - (new_st - old_st);

            // If the start moves within 30 minutes of the end, the end is kept fixed and the start
            // is pulled back to leave 30 minutes.
            if (new_dur < 1800) {
                // Try to squeeze into minimum of 30 minutes

                new_st = old_st + old_dur - 1800;
                new_dur = 1800;
            }

            if (new_st != old_st) {
                change = new EventChange(desc, detail);
                change.addChange(2, Integer
                        .toString(new_st));
                change.addChange(3, Integer
                        .toString(new_dur / 60));
            }

            break;

        case 2:
            // New end time is sweetened drop point
            new_end = (drop_pt.y / half_hour_height) * 1800;

            // And then we calculate duration based upon event start time

            old_st_tm = desc.getStartTime();
            old_st = (old_st_tm.get(Calendar.HOUR_OF_DAY) * 3600)
                    + (old_st_tm.get(Calendar.MINUTE) * 60);

            // Duration as seconds is
            // end_time - start_time

            new_dur = Math.max((new_end - old_st), 1800) / 60; // From seconds
                                                               // to minutes

            if (new_dur != detail.getFullDuration()) {
                change = new EventChange(desc, detail);
                change.addChange(3, Integer
                        .toString(new_dur));
            }

            break;
        }

        if (change != null) {
            table.updateEvent(change);
        }
    }

    public String getHelpID() {
        return help_id;
    }

    public void setHelpID(String help_id) {
        this.help_id = help_id;
    }

    private static class EventTableBodyLayout extends EventTableLayout {
        private EventBoundsCalculator event_bounds_calculator = new EventBoundsCalculator();

        public EventTableBodyLayout(EventTableGrid table) {
            super(table);
        }

        protected void setBoundsForComps(EventComponent[] comps_in_col,
                int col_x, int col_width, int row_height) {
            // The +1 and -1 leave room for the column's grid line to the left.
            event_bounds_calculator.calculateBounds(comps_in_col, col_x + 1,
                    col_width - 1, row_height);
        }
    }

    // ///////////////////////////////////////////////////////////////
    // Inner classes
    // ///////////////////////////////////////////////////////////////

    private class AutoscrollPanel extends JPanel implements Autoscroll {
        private Insets scroll_insets = new Insets(8, 0, 8, 0);

        public AutoscrollPanel() {
        }

        public Insets getAutoscrollInsets() {
            return (scroll_insets);
        }

        public void autoscroll(Point location) {
            JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(
                    JScrollPane.class, EventTableBody.this);

            if (sp != null) {
                JScrollBar scrollbar = sp.getVerticalScrollBar();

                // Within 8 pixels of the top edge, autoscroll moves one unit up.
                if (location.y <= scroll_insets.top) {
                    scrollbar.setValue(scrollbar.getValue()
                            - scrollbar.getUnitIncrement(-1));
                } else if (location.y >= scroll_insets.bottom) {
                    scrollbar.setValue(scrollbar.getValue()
                            + scrollbar.getUnitIncrement(1));
                }
            }
        }
    }

    private String help_id = "";

}
