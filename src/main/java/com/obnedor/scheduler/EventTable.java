package com.obnedor.scheduler;

import com.obnedor.ContentPane;
import com.obnedor.EAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;

/**
 * A calendar event table.  This is the "top-level" component of the calendar 
 * which displays the row header (the times), column header (the days), and 
 * the events.
 *
 */
public class EventTable extends SchedulerComponent implements Scrollable, FocusListener
{
  //---------------------------------------------------------------------------
  // Private variables
  //---------------------------------------------------------------------------

  private ContentPane parent;
  private Calendar start_date;
  private int disp_mode;
  private Dimension pref_size;
  private Dimension pref_viewport_size;
  private EventTableRowHeader row_header;
  private EventTableHeader col_header;
  private EventTableBody body;
  private TimelessTable timeless_table;
  private EventComponent selected_event;

  //---------------------------------------------------------------------------
  // Constants
  //---------------------------------------------------------------------------

  private static final int DFLT_COL_WIDTH = 75;

  /** Display 7 days */
  public static final int SEVEN_DAY_VIEW = 0;

  /** Display 5 days (monday-friday) */
  public static final int FIVE_DAY_VIEW = 1;

  /** Display 1 day */
  public static final int ONE_DAY_VIEW = 2;

  //---------------------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------------------

  public EventTable(int mode, 
                    SchedulerDataModel data_model, 
                    ContentPane parent)
  {
    super(data_model);

    this.parent = parent;

    //--- Setup models ---

    disp_mode = mode;

    //--- Create components ---

    int num_days = getNumDaysShown();
    // The body grid always has 24 rows, one per hour; the page and Ctrl-Home/End actions clamp
    // rows to 0..23 on that basis.
    body = new EventTableBody(this, 24, num_days, parent);
    timeless_table = new TimelessTable(this, num_days, parent);

    row_header = new EventTableRowHeader (this);
    col_header = new EventTableHeader(this, timeless_table);

    //--- Setup layout ---

    setLayout(new BorderLayout());
    add(body);

    int row_height = body.getRowHeight();
    // Each column and row takes one extra pixel for its grid line, plus one closing line. In
    // seven-day view with 45-pixel rows this gives 7*76+1 = 533 wide and 24*46+1 = 1105 high.
    pref_size = new Dimension(num_days * (DFLT_COL_WIDTH+1) + 1, 
                              24 * (row_height+1) + 1);

    // The viewport asks for only 8 hour rows, so the table opens scrolled rather than at full
    // height. With 45-pixel rows that is 8*46+1 = 369 pixels.
    pref_viewport_size = new Dimension(num_days * (DFLT_COL_WIDTH+1) + 1,
                                       8 * (row_height+1) + 1);

    // Bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT because focus sits on the body or timeless
    // grid, never on this container.
    installActions();

    //--- Synchronize with data ---

    setSelectedDate(data_model.getSelectedDate());

    //--- Listen to events from subcomponents ---

    body.addFocusListener(this);
    timeless_table.addFocusListener(this);
  }

  /**
   * Get the height of a row in the table body, in pixels
   */
  public int getRowHeight()
  {
    return(body.getRowHeight());
  }

  /**
   * Get reference to particular event by its descriptor.
   */

  public EventComponent getEcomponentByDesc(EventDescriptor evt_desc) {
    return body.getEcomponentByDesc(evt_desc);
  }

  /**
   * Get the number of days currently displayed (based on the view mode)
   */
  public int getNumDaysShown()
  {
    // Any mode other than the three view constants is rejected. The constructor calls this, so an
    // unknown mode fails construction.
    switch (disp_mode) {
      case SEVEN_DAY_VIEW:
        return 7;
      case FIVE_DAY_VIEW:
        return 5;
      case ONE_DAY_VIEW:
        return 1;
    }

    throw new IllegalArgumentException("Invalid display mode!");
  }

  /**
   * Returns the first day of the current view.  For instance, in 1-day mode, 
   * the start date is the selected date, whereas in 7-day view, the start 
   * date is the previous Sunday (which might be considered "day one" of the 
   * week by the user).
   */
  public Calendar getStartDate()
  {
    return ((Calendar)start_date.clone());
  }

  /**
   * Get the ending date of the currently displayed calendar
   */
  public Calendar getEndDate()
  {
    Calendar end = getStartDate();
    // The end date is inclusive. In seven-day view it is six days after the start date.
    end.add(Calendar.DAY_OF_WEEK, getNumDaysShown()-1);

    return end;
  }

  /** Get currently set calendar display mode */
  public int getDisplayMode() { return disp_mode; }

  /** Set the calendar display mode (7-day, 5-day, or 1-day) */
  public void setDisplayMode(int mode) {
    // This runs only after construction. The body and timeless grids keep the column count they
    // were built with, so only the start date and the selected column are recomputed here.
    disp_mode = mode;

    // Resync anything that depends upon the display mode

    setSelectedDate(getDataModel().getSelectedDate());
    repaint();
  }

  /**
   * Called when the selected date is changed.  Usually, this is due to a 
   * user navigating through the daily schedules, but it can also be
   * called if the user switches between 1,5,7-day calendar views.
   */
  public void setSelectedDate(Calendar sel_date)
  {
    //--- Set start date according to current display mode ---

    start_date = (Calendar)sel_date.clone();

    // The offset is both the distance back to the first shown day and the column index of the
    // selected date. In five-day view a Sunday gives -1 and a Saturday gives 5, both outside the
    // five columns.
    int offset = 0;
    int day_of_week = start_date.get(Calendar.DAY_OF_WEEK);

    switch (disp_mode)
    {
      case SEVEN_DAY_VIEW:
        // A Wednesday (4) gives offset 3, so the start date moves back three days to Sunday and
        // column 3 is selected.
        offset = day_of_week - Calendar.SUNDAY;    // Sunday == 1 in java
        break;
      case FIVE_DAY_VIEW:
        offset = day_of_week - Calendar.MONDAY;    // Monday == 2 in java
        break;
      case ONE_DAY_VIEW:
        offset = 0;
        break;
    }

    // Set pointer to start of calendar

    start_date.add(Calendar.DAY_OF_WEEK, -offset);

    // Set selection on day grids

    timeless_table.selectCell(0, offset);
    // The selected hour row is kept; only the day column follows the new date.
    body.selectCell(body.getSelectedRow(), offset);

    col_header.setSelectedColumn(offset);
  }

  /**
   * Set cursor to default time. At present, set the selected row to 8 a.m. 
   * And scroll the row to the top of the visible area.
   */
  public void selectDefaultTime() {

    // Row 8 is the 8 a.m. hour because rows are whole hours counted from midnight.
    body.selectCell(8, body.getSelectedColumn());
    body.scrollSelectionToTop();
  }

  //---------------------------------------------------------------------------
  // Focus listener method
  //---------------------------------------------------------------------------

  public void focusGained(FocusEvent focusEvent) { 
  }

  /* A little roundabout, but we want to hold a reference to
     the selected event, even if the parent/viewport
     is redrawn to clear it.
  */

  public void focusLost(FocusEvent focusEvent) { 

    // The selection is captured when a grid loses focus, so it survives later repaints of the
    // grid.
    if (focusEvent.getSource().equals(timeless_table))
      selected_event = timeless_table.getSelectedEvent();
    else if (focusEvent.getSource().equals(body))
      selected_event = body.getSelectedEvent();

  } 

  //---------------------------------------------------------------------------
  // Selection and sizing
  //---------------------------------------------------------------------------

  public EventComponent getSelectedEvent() { return (selected_event); }

  /**
   * Return size for this object as a whole, based on the row height and 
   * number of hours and columns
   */
  public Dimension getPreferredSize()
  {
    return(pref_size);
  }

  /**
   * Set the preferred width of the component
   */
  public void setPreferredWidth(int width) {
    // The same Dimension objects are returned by the size getters, so changing them here changes
    // what the layout later reads.
    pref_size.width = width;
    pref_viewport_size.width = width;
  }

  /**
   * {@inheritDoc}
   */
  public void clearValue()
  {
  }

  /*
   * When this object is added to its parent, configure enclosing scroll-
   * pane.
   */
  public void addNotify()
  {
    super.addNotify();
    
    // The parent scroll pane exists only once this component has been added. The headers, corners
    // and border are installed then, not in the constructor.
    configureEnclosingScrollPane();
  }

  /**
   * Sets data for this object, given the events to show.  Timeless events
   * go to the timeless table, all others to the table body.
   */
  public void setData(EventDescriptor[] events)
  {
    //--- Clear existing data ---

    body.removeAll();
    // Both grids are emptied before refilling, so every call replaces the whole event set.
    timeless_table.removeAll();

    //--- Parse new data ---

    for (int i = 0; i < events.length; ++i)
    {
      if (events[i].isTimeless())
      {
        timeless_table.add(events[i]);
      }
      else
      {
        body.add(events[i]);
      }
    }

    //--- Redraw window components ---

    invalidate();
    revalidate();
    repaint();

    //--- Clear any references to selected events ---

    selected_event = null;

    // The timeless table is revalidated separately because it is shown in the column header,
    // outside this component's own hierarchy.
    timeless_table.invalidate();
    timeless_table.revalidate();
    timeless_table.repaint();
  }

  //---------------------------------------------------------------------------
  // Private methods
  //---------------------------------------------------------------------------

  /**
   * This method takes the scrollpane that encloses the event table and
   * installs the row and column headers, the corners and the border on it.
   */
  private void configureEnclosingScrollPane()
  {
    Container vp = getParent();

    // This does nothing unless the table sits directly in a JScrollPane's viewport.
    if (vp instanceof JViewport)
    {
      Container sp = vp.getParent();
      if (sp instanceof JScrollPane)
      {
        JScrollPane scrollPane = (JScrollPane) sp;

        // Setup headers and border

        scrollPane.setBorder(new ScrollPaneBorder(col_header.getDayRowHeight()));
        scrollPane.setRowHeaderView(row_header);
        scrollPane.setColumnHeaderView(col_header);

        scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER,
                             col_header.getLeftCornerComponent());

        scrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER,
                             col_header.getRightCornerComponent());

        // Always show vertical scrollbar

        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      }
    }
  }

  public boolean requestFocusEnabled() {
    return true;
  }

  /**
   * Request focus on one of our children
   */
  public void requestFocus() {
    // Focus is always redirected to the body grid.
    body.requestFocus();
  }

  /**
   * Return selected date.
   */
  private Calendar getDateForSelection()
  {
    Calendar sel_dt = getStartDate();
    // The date follows the body grid's selected column, which selectionChanged and
    // columnHeaderClicked keep equal to the timeless table's column.
    sel_dt.add(Calendar.DAY_OF_WEEK, body.getSelectedColumn());

    return(sel_dt);
  }

  private void installActions() {
    ActionMap amap = getActionMap();
    InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    amap.put("page-up", new PageAction(false));
    amap.put("page-down", new PageAction(true));
    amap.put("ctrl-home", new CtrlHomeEndAction(true));
    amap.put("ctrl-end", new CtrlHomeEndAction(false));

    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "page-up");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "page-down");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, KeyEvent.CTRL_DOWN_MASK), "ctrl-home");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, KeyEvent.CTRL_DOWN_MASK), "ctrl-end");
  }

  //---------------------------------------------------------------------------
  // Scrollable interface
  //---------------------------------------------------------------------------

  public Dimension getPreferredScrollableViewportSize()
  {
    return(pref_viewport_size);
  }

  public int getScrollableBlockIncrement(Rectangle visible_rect,
                                         int orientation, int direction)
  {
    if (orientation == SwingConstants.VERTICAL)
      return(visible_rect.height);
    else
      return(visible_rect.width);
  }

  public int getScrollableUnitIncrement(Rectangle visible_rect,
                                        int orientation, int direction)
  {
    if (orientation == SwingConstants.VERTICAL)
      return body.getRowHeight();
    else
      return DFLT_COL_WIDTH;
  }

  /**
   * Tracking the viewport width means columns stretch or shrink with the viewport, so only
   * vertical scrolling happens.
   */
  public boolean getScrollableTracksViewportWidth()   { return true; }
  public boolean getScrollableTracksViewportHeight()  { return false; }

  //---------------------------------------------------------------------------
  // Event table grid callbacks
  //---------------------------------------------------------------------------

  /**
   * Responds to selection changes in the various event table grids
   */
  public void selectionChanged(EventTableGrid src, int sel_row, int sel_col)
  {
    // The two grids share a selected column. Whichever grid did not change is updated so both show
    // the same day.
    if (src == body)
      timeless_table.selectCell(0, sel_col);
    else
      body.selectCell(body.getSelectedRow(), sel_col);

    col_header.setSelectedColumn(sel_col);

    // Don't use getDateForSelection(), rather compute date for current column only!

    Calendar new_sel = getStartDate();
    // The date is derived from sel_col and not from the body's column, which may not have been
    // updated yet when the timeless table is the source.
    new_sel.add(Calendar.DATE, sel_col);
    fireDateSelected(new_sel);
  }

  /**
   * Called when the selection crosses a border of one of the event table grids.
   */
  public void borderCrossed(EventTableGrid src, int border)
  {
    switch (border)
    {
      // Border codes used here: 1 is top, 3 is right, 5 is bottom, 7 is left.
      case 1:  // top border
        if (src == body)
          timeless_table.requestFocus();
        break;

      case 5:  // bottom border
        if (src == timeless_table)
        {
          // Place focus on body, at approximately the same location that the
          // event was dragged from in the time-less table

          int sel_row = body.getSelectedRow();
          int sel_col = body.getSelectedColumn();

          // Set selection at visible top of pane

          JViewport vp = (JViewport)SwingUtilities.
                         getAncestorOfClass(JViewport.class, this);

          if (vp != null)
          {
            // Entering the body from the timeless table selects the first visible hour rather than
            // the old row, which may be scrolled out of view.
            sel_row = body.getRowAtPoint(vp.getViewPosition());
          }

          body.requestFocus();
          body.selectCell(sel_row, sel_col);
        }
        break;

      case 7:  // left border
        if (disp_mode != ONE_DAY_VIEW)
        {
          // Moving one day past the left or right edge changes the selected date. The listeners
          // then move the visible week, so this happens only in multi-day views.
          Calendar new_sel = getDataModel().getSelectedDate();
          new_sel.add(Calendar.DATE, -1);

          fireDateSelected(new_sel);
        }
        break;

      case 3:  // right border
        if (disp_mode != ONE_DAY_VIEW)
        {
          Calendar new_sel = getDataModel().getSelectedDate();
          new_sel.add(Calendar.DATE, 1);

          fireDateSelected(new_sel);
        }
        break;

      default:
        break;
    }
  }

  public void rowHeaderClicked(int row)
  {
    EventTableGrid etg;

    // Row -1 stands for the timeless row above the hours, which maps to row 0 of the timeless
    // table.
    if (row == -1)
    {
      row = 0;
      etg = timeless_table;
    }
    else
    {
      etg = body;
    }

    // While either grid is editing, a click only moves the selection instead of starting a new
    // edit.
    if (timeless_table.isEditingCell() || body.isEditingCell())
    {
      if (!etg.hasFocus())
        etg.requestFocus();

      etg.selectCell(row, etg.getSelectedColumn());
    }
    else
    {
      etg.startEditingCell(row);
    }
  }

  public void columnHeaderClicked(int col, boolean was_doubleclick)
  {
    if (was_doubleclick)
    {
      Calendar new_day = getStartDate();
      new_day.add(Calendar.DAY_OF_WEEK, col);

      // A double click on a day header switches to the view for that single day.
      fireSchedulerViewChanged(new_day, 0);
    }
    else
    {
      timeless_table.selectCell(0, col);
      body.selectCell(body.getSelectedRow(), col);

      col_header.setSelectedColumn(col);
      fireDateSelected(getDateForSelection());
    }
  }

  /**
   * This class renders a border around the JScrollPane that is used to hold
   * all the event tables components (header, rowHeader, etc.)
   */
  private static class ScrollPaneBorder extends AbstractBorder
  {
    private int corner_pos;   // Height of the day-of-week cell

    public ScrollPaneBorder(int day_desc_height)
    {
      corner_pos = day_desc_height;
    }

    public Insets getBorderInsets(Component c)
    {
      return(getBorderInsets(c, new Insets(0,0,0,0)));
    }

    public Insets getBorderInsets(Component c, Insets i)
    {
      i.top = 0;
      // There is no top inset, so the column header lies flush against the scroll pane edge. The
      // left, right and bottom sides each take a 2-pixel bevel.
      i.left = 2;
      i.bottom = 2;
      i.right = 2;

      return(i);
    }

    public boolean isBorderOpaque()
    {
      return(false);
    }

    public void paintBorder(Component comp, Graphics g, int x, int y, 
                            int width, int height)
    {
      Color sv_color = g.getColor();
      g.translate(x, y);

      // Setup header colors
      
      Color base_color = comp.getBackground();

      Color highlight_outer = base_color.brighter().brighter();
      Color highlight_inner = base_color.brighter();
      Color shadow_outer = base_color.darker();
      Color shadow_inner = base_color.darker().darker();

      // Draw bevelled border for scroll pane, but make sure we don't overwrite
      // columm header

      g.setColor(shadow_outer);
      g.drawLine(0, 0, 0, height - 1);
      g.drawLine(width - 2,0, width - 1, 0);

      g.setColor(shadow_inner);
      g.drawLine(1,0, 1, height - 2);
      g.drawLine(width - 2, 1, width - 2, 1);

      g.setColor(highlight_outer);
      g.drawLine(width - 1, 1, width - 1, height - 2);
      g.drawLine(1, height - 1, width - 1, height - 1);

      g.setColor(highlight_inner);
      g.drawLine(width - 2, 2, width - 2, height - 3);
      g.drawLine(2, height - 2, width - 2, height - 2);

      // Fixup gap in upper left corner of table (where dayheader meets row header)

      g.setColor(shadow_outer);
      // Without this line the bevel leaves a gap at the header corner. The length 15 assumes the
      // row-header corner is 15 pixels wide.
      g.drawLine(1, corner_pos, 15, corner_pos);   // 15 = row_component width

      // Restore state

      g.setColor(sv_color);
      // The translation is undone and the colour restored, because the Graphics object is shared
      // with later painting.
      g.translate(-x, -y);
    }
  }

  /**
   * This action handles page up/down keys.  We set the selection to the
   * top or bottom of the *visible* area, only scrolling if the selection is
   * already at the top or bottom.
   */
  private class PageAction extends EAction
  {
    private boolean forward;

    public PageAction(boolean forward)
    {
      super(EventTable.this.parent);
      this.forward = forward;
    }

    public void runAction(ActionEvent e)
    {
      JViewport vp = (JViewport)SwingUtilities.
                     getAncestorOfClass(JViewport.class, EventTable.this);

      if (vp != null)
      {
        int sel_col = body.getSelectedColumn();
        int sel_row = body.getSelectedRow();

        Rectangle view_rect = vp.getViewRect();
        Point p = new Point(view_rect.x, view_rect.y);

        // Get cursor to edge of current visible area

        if (forward)
          p.y += (view_rect.height - 1);

        int edge_row = body.getRowAtPoint(p);
        // The first press moves the selection to the page edge. A second press at the edge scrolls
        // by a full page.
        if (sel_row != edge_row)
        {
          // Selection is somewhere on the page,
          // move selection to top (or bottom) of page

          sel_row = edge_row;
        }
        else
        {
          // Selection is already at side, page forward one screen

          if (forward)
            p.y += view_rect.height;
          else
            p.y -= view_rect.height;

          sel_row = body.getRowAtPoint(p);

          // Normalize row

          if (sel_row < 0)
            sel_row = 0;
          else if (sel_row > 23)
            sel_row = 23;
        }

        body.selectCell(sel_row, sel_col);
      }
    }
  } 

  /**
   * This action handles Cntl-Home and Cntl-End keys.  We set the selection to
   * top or bottom of time (12am/11pm respectively), but in the same column
   * as the original.
   */
  private class CtrlHomeEndAction extends EAction
  {
    private boolean home;

    public CtrlHomeEndAction(boolean home)
    {
      super(EventTable.this.parent);
      this.home = home;
    }

    public void runAction(ActionEvent e)
    {
      int sel_col = body.getSelectedColumn();

      // Row 23 is the 11 p.m. hour and row 0 is midnight.
      int sel_row = 23;
      if (home)
        sel_row = 0;

      body.selectCell(sel_row, sel_col);
    }
  } 

}
