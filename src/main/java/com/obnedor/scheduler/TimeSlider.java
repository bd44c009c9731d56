package com.obnedor.scheduler;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;
import com.obnedor.EDynArray;
import com.obnedor.ToolsDateTime;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.GeneralPath;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** <p>Title: TimeSlider</p>
 *  <p>Description:
 *  A TimeSlider is a GUI component that stands as a simulation for a Time Slider.
 *  TimeSlider can be set to start
 *  and end at any time and can calculate a time based on position. Time is shown
 *  in seconds. Component is enabled and has no focus upon construction.

 *  <p>Key Events:
 *  HOME - send thumb to start of time range.
 *  END - send thumb to end of time range.
 *  SHIFT + RIGHT - move ahead five minutes.
 *  SHIFT + LEFT - move back five minutes.
 *  LEFT - move back fifteen minutes.
 *  RIGHT - move ahead fifteen minutes.
 *  SPACE BAR - move ahead one minute.
 *
 *  <p>Mouse Events:
 *  Drag the thumb.
 *  Click after the thumb moves the thumb so it ends at the clicked time.
 *  Click before the thumb moves the thumb so it starts at the clicked time.
 *  Click on right arrow will advance forward one minute.
 *  Click on left arrow will step back one minute.
 */
public class TimeSlider extends JPanel implements EComponent
{
  /**
   * Content pane handed to the key actions; only the one-argument constructor sets it, and it does
   * so after the chained constructor has already built those actions.
   */
  private ContentPane parent;

  /**
   * Top-left corner of the thumb in pixels. The y value stays 20 and the whole track is drawn
   * relative to it, so only x changes when the thumb moves.
   */
  private Point starting_point = new Point(0,20);

  // default time range is 8 am to 5 pm
  // if created without time range is given
  private int start_time = 28800;
  private int end_time = 61200;
  /**
   * Length of the thumb in minutes. The thumb covers this many minutes times PIXELS_PER_MINUTE
   * pixels, so 60 minutes gives 120 pixels.
   */
  private int minutes_in_duration = 60;

  private int thumb_height = 20;
  /**
   * Scale used by every time/pixel conversion. One pixel is 30 seconds, so positions map to
   * whole-minute steps only at even x.
   */
  private int PIXELS_PER_MINUTE = 2;

  private GeneralPath thumb;
  private String [] minutes;
  private String [] hours;

  // object status
  private boolean is_enabled = true;
  private boolean has_focus = false;

  // objects needed in implementing EComponent interface
  private EComponentDelegate comp_delegate;

  // keep track of starting time showing
  private int start_time_displaying;

  //values for displaying available times
  private EDynArray available_times = new EDynArray();
  private Color valid_time_color = UIManager.getColor("blueHighlight");
  /**
   * Taken once at construction, so a later setAvailableColor does not change the unfocused shade.
   */
  private Color unselected_valid_color = valid_time_color.darker();
  private Color conflict_time_color = Color.white;

  // help id - set from external source
  private String help_id = "";

  /**
   * Hit areas for the step arrows. They start empty and are rebuilt on each paint only while the
   * arrow is shown, so a hidden arrow keeps its last shape and still answers clicks.
   */
  private Polygon left_pol = new Polygon();
  private Polygon right_pol = new Polygon();



  public TimeSlider (ContentPane parent)
  {
    // Range 8:00 to 17:00 in seconds since midnight (28800 to 61200), a 20-pixel-high slider and a
    // 60-minute meeting.
    this(8 * 3600, 17 * 3600, 20, 60);
    this.parent = parent;
  }

  /**
    *
    * @param st_time Start of total available time expressed in seconds
    * @param e_time End of total available time expressed in seconds
    */

  public TimeSlider(int st_time, int e_time, int slider_height, int meeting_length)
  {
    start_time = st_time;
    end_time = e_time;
    start_time_displaying = start_time;
    thumb_height = slider_height;
    minutes_in_duration = meeting_length;

    addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // Arrows are checked before the thumb span. A click on the thumb itself is ignored, a
        // click to its right moves the thumb so it ends at the clicked time, and a click to its
        // left moves it so it starts there.
        if(!SwingUtilities.isLeftMouseButton(e)) return;

        if(!is_enabled) return;

        requestFocus();
        Point p = e.getPoint();
        if (left_pol.contains(p)) {
          decrementThumb(1);
          return;
        }
        else if (right_pol.contains(p)) {
          incrementThumb(1);
          return;
        }
        else if (p.x >= starting_point.x && p.x <=
                 starting_point.x + minutes_in_duration *
                 PIXELS_PER_MINUTE) {
          return;
        }
        else if (p.x > starting_point.x) {
          // Shifting back by the meeting length puts the thumb's end at the clicked time.
          moveToTime(getTimeAtPoint(p) - minutes_in_duration * 60);
        }
        else
          moveToTime(getTimeAtPoint(p));
      }
     });

    // Mouse-Drag in TimeSlider
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        if(!SwingUtilities.isLeftMouseButton(e)) return;

        // Dragging needs the focus flag from componentActivated, not just Swing focus, unlike
        // clicks.
        if(!is_enabled || !has_focus) return;

        Point p = e.getPoint();
        // starting_point.x is the thumb's left edge. A drag to its right places the end under the
        // cursor, and a drag at or left of it places the start there.
        if (p.x > starting_point.x) {
          moveToTime(getTimeAtPoint(p) - minutes_in_duration * 60);
        }
        else
          moveToTime(getTimeAtPoint(p));
      }
    });

    createActionKeys();

    // Created last, so the delegate receives a fully set-up component.
    comp_delegate = new EComponentDelegate(this);
   }


  public boolean isCurrentFocusOwner() {
    return hasFocus();
  }


/*
  * Set color for valid time
  */

  public void setAvailableColor(Color c)
  {
    valid_time_color = c;
    repaint();
  }

  /*
  * Set color indicating a time occupied
  */

  public void setConflictColor(Color c)
  {
    conflict_time_color = c;
    repaint();
  }

  /*
  * @return Color used to highlight available time.
  */

  public Color getAvailableColor()
  {
    return valid_time_color;
  }

  /*
  * @return Color used to indicate conflicting time.
  */

  public Color getConflictColor()
  {
    return conflict_time_color;
  }
  /**
   * Shows portions of component that are free.
   * @param avail_times EDynArray{1}starttime,{2} endtime
   */

  public void setAvailTimes(EDynArray avail_times)
  {
    available_times = avail_times;
    repaint();
  }

  /*
   * @return last time shown by TimeSlider
   */

  private int getEndDisplayingTime()
  {
    // Time at the right edge of the component, which depends on the scroll offset held in
    // start_time_displaying.
    int x = getSize().width;
    return getTimeAtPoint(new Point(x, 0));
  }
  /**
   * Builds the bow-tie thumb shape from the current starting point. With a 120-pixel width, the
   * notches sit w/7 = 17 pixels in from each end.
   */
  private void createThumb()
  {
    thumb = new GeneralPath();
    int x = (int) starting_point.getX();
    int y = (int) starting_point.getY();
    int w = PIXELS_PER_MINUTE * minutes_in_duration;
    int h = thumb_height;
    // top point, middle, right side & pointed down at end
    moveTo(thumb, x,y);
    lineTo(thumb, x + w / 7, y + h * 2 / 5);
    lineTo(thumb, x + w - w / 7, y + h * 2 / 5);
    lineTo(thumb, x + w, y);
    lineTo(thumb, x + w, y + h);
    lineTo(thumb, x + w - w / 7, y + h * 3 / 5);
    lineTo(thumb, x + w / 7, y + h * 3 / 5);
    lineTo(thumb, x, y + h);
    lineTo(thumb, x, y);
  }

  /** Moves thumb the minutes given minutes length.
   *  If at end of displaying, will do nothing.
   */

  public void incrementThumb(int minutes)
  {
    // The thumb's start time comes from its pixel position, so it carries 30-second pixel
    // rounding.
    int curr_time = getTimeAtPoint(starting_point);
    // The thumb already reaches the end of the range, so there is nothing to do.
    if (curr_time + minutes_in_duration * 60 >= end_time) return;
    // If the step would overrun, the thumb is clamped so it ends exactly at end_time.
    if (curr_time + (minutes + minutes_in_duration) * 60 >=
        end_time) {
      moveToTime(end_time - minutes_in_duration * 60);
    }
    else
     moveToTime(curr_time + minutes * 60);
  }
/** Moves thumb point backwards the number of minutes given.
 * If that would pass the start of the time range, the thumb
 * is moved to the start time.
 */
  public void decrementThumb(int minutes)
  {
    int curr_time = getTimeAtPoint(starting_point);
    // The thumb is already at or before the range start.
    if (curr_time  <= start_time) return;

    if (curr_time - minutes * 60 <= start_time)
    {
      moveToTime(start_time);
    }
    else
      moveToTime(curr_time - minutes * 60);
  }

  /* Moves thumb so point's associated x coordinate is closests to time
     as possible. If time outside of range or too large for range,
     this does nothing.
   */
  public void moveToTime(int time)
  {
    // The whole meeting must fit inside [start_time, end_time], otherwise the call is ignored.
    if(time - start_time < 0 || (time + minutes_in_duration * 60)
       > end_time) return;

    // If the target is left of the visible window, the view scrolls back by whole hours until it
    // shows the target, and the thumb is then placed at the target time.
    if (time < start_time_displaying) {
      // Scrolling forward one hour can push the thumb past the last valid position, so it is
      // pulled back to the spot where it ends at end_time.
      while (time < start_time_displaying) start_time_displaying -= 3600;
    }
    else if (time + minutes_in_duration * 60 > getEndDisplayingTime()) {
      // check to see if moving to last time and left is past last
      start_time_displaying += 3600;
      Point p = getPointAtTime(end_time - minutes_in_duration * 60);
      if (starting_point.x > p.x) {
        starting_point.move(p.x, starting_point.y);
      }
    }
    // Whole minutes times scale. For example, 90 seconds past the view start gives 1 * 2 = 2
    // pixels, and the leftover 30 seconds is dropped.
    int x = (time - start_time_displaying) / 60 *
                                   PIXELS_PER_MINUTE;
    starting_point.move(x, starting_point.y);
    repaint();
  }


  private void moveTo(GeneralPath path, int x, int y) {
    path.moveTo(x, y);
  }
  private void lineTo(GeneralPath path, int x, int y) {
    path.lineTo(x, y);
  }

  public void paint(Graphics gr)
  {
    doPaint(gr);
  }

  private void doPaint(Graphics gr)
  {
    // Interval arrays and the thumb shape are rebuilt on every paint, so changes to the range or
    // meeting length show up without an explicit rebuild.
    super.paint(gr);
    calIntervals();
    createThumb();
    Graphics2D g = (Graphics2D) gr;

    g.setStroke(new BasicStroke(3));
    if(!has_focus) {
      g.setColor(java.awt.Color.gray);
    }
    else {
      g.setColor(conflict_time_color);
    }
    createTimeLine(g);

    String s = ToolsDateTime.convertEclipseTime(getTimeAtPoint(starting_point)) + " - " +
               ToolsDateTime.convertEclipseTime(getTimeAtPoint(starting_point) +
                                                minutes_in_duration * 60);
    s = s.toLowerCase();
    Font f = getFont();

    // Currently valid times repainted first
    colorAvailables(g);

    g.setFont(new Font(f.getName(), f.getStyle(), f.getSize() - 3));
    FontMetrics fm =getFontMetrics(g.getFont());
    int sw = fm.stringWidth(s);
    // Centres the time-range label over the thumb, and the label is drawn 10 pixels above it.
    int temp_w = (minutes_in_duration * PIXELS_PER_MINUTE - sw) / 2;
    g.setColor(java.awt.Color.black);
    g.drawString(s, starting_point.x + temp_w, starting_point.y - 10);
    int x = 0;
    // Ticks stop at whichever comes first, the right edge or end_time.
    int minutes_to_display = getSize().width / PIXELS_PER_MINUTE;
    int y = starting_point.y;

    for (int j = start_time_displaying;
         j <= start_time_displaying + minutes_to_display * 60 &&
         j <= end_time; j+=60)
    {
      // Tick sizes grow with importance: 5-minute ticks are 1/10 of the height, 15-minute ticks
      // 1/6, and hour ticks 1/4 with a label. The modulo tests assume times are seconds since
      // midnight.
      if (j % 300 == 0) {
        if(has_focus && is_enabled) {
          g.setColor(Color.blue.brighter());
        }
        else
          g.setColor(Color.darkGray);
        g.setStroke(new BasicStroke(.5f));
        g.drawLine(x, y, x, y + thumb_height / 10);
        g.drawLine(x, y + thumb_height, x, y + thumb_height - thumb_height / 10);
      }
      if (j % 900 == 0) {
        if(has_focus && is_enabled) {
          g.setColor(Color.blue.brighter());
        }
        else
          g.setColor(Color.darkGray);
        g.setStroke(new BasicStroke(1));
        g.drawLine(x, y, x, y + thumb_height / 6);
        g.drawLine(x, thumb_height + y, x, y + thumb_height - thumb_height / 6);
      }
      if(j % 3600 == 0) {
        if(has_focus && is_enabled) {
          g.setColor(Color.blue);
        }
        else
          g.setColor(Color.darkGray);
        g.setStroke(new BasicStroke(1.5f));
        g.drawLine(x, y, x, y + thumb_height / 4);
        g.drawLine(x, y + thumb_height, x, y + thumb_height - thumb_height / 4);
        g.setFont(new Font(f.getName(),
                                      f.getStyle(),
                                      f.getSize() - 3));

        if(has_focus && is_enabled) {
          g.setColor(Color.blue);
        }
        else
          g.setColor(Color.darkGray);
        g.drawString(ToolsDateTime.convertEclipseTime("" + j).
                     toLowerCase(),
                     (float) x, (float) (y + thumb_height + 10));
      }
      x += PIXELS_PER_MINUTE;
    }

      if(has_focus && is_enabled) {
        g.setColor(java.awt.Color.black);

      }
      else
        g.setColor(Color.darkGray);
      g.fill(thumb);

      if(has_focus && is_enabled) {
        g.setColor(new Color(255, 204, 204));
        g.setStroke(new BasicStroke(1));
        g.draw(thumb);
      }

      FontMetrics f_metrics = getFontMetrics(g.getFont());
      // Legend for available and conflicting times
      if(has_focus) {
        g.setColor(valid_time_color);
        g.fill3DRect(0, thumb_height + 35, 12, 12, true);
        g.setColor(UIManager.getColor("EclipseLabelValueColor"));
        float y_pos = thumb_height + 47 - f_metrics.getHeight() / 4;
        g.drawString(" = Available Time", 12, y_pos);
        int x_pos = f_metrics.stringWidth(" Available Time");
        g.setColor(conflict_time_color);
        g.fill3DRect(x_pos + 70, thumb_height + 35, 12, 12, true);
        g.setColor(UIManager.getColor("EclipseLabelValueColor"));
        g.drawString(" = Conflicting Time", x_pos + 12 + 70, y_pos);
      }
      else {
        g.setColor(unselected_valid_color);
        g.fill3DRect(0, thumb_height + 35, 12, 12, true);
        g.setColor(UIManager.getColor("EclipseLabelValueColor"));
        float y_pos = thumb_height + 47 - f_metrics.getHeight() / 4;
        g.drawString(" = Available Time", 12, y_pos);
        int x_pos = f_metrics.stringWidth(" Available Time");
        g.setColor(java.awt.Color.gray);
        g.fill3DRect(x_pos + 70, thumb_height + 35, 12, 12, true);
        g.setColor(UIManager.getColor("EclipseLabelValueColor"));
        g.drawString(" = Conflicting Time", x_pos + 12 + 70, y_pos);
      }
    int curr_time = getTimeAtPoint(starting_point);
    if(has_focus && is_enabled && curr_time > start_time)
      drawLeftArrow(g);
    if(has_focus && is_enabled &&
       curr_time + minutes_in_duration * 60 < end_time)
      drawRightArrow(g);
  }
  public Dimension getPreferredSize()
  {
    // Ensures minutes exists before the first layout. createTimeLine reads minutes.length during
    // paint.
    if(minutes == null) createMinutes();
    Dimension d = super.getPreferredSize();
    d.width += 20;
    // Fixed height leaves room for the labels above the track and the legend below it at
    // thumb_height + 35.
    d.height =  thumb_height + 50;
    return d;
  }

  private void createHours()
  {
    Vector<String> v = new Vector<String>();
    for (int i = start_time; i <= end_time; i+= 3600) v.addElement("" + i);
    hours = new String[v.size()];
    for (int i = 0; i < hours.length; i++) hours[i] = v.elementAt(i);
  }

  private void createMinutes()
  {
    Vector<String> v = new Vector<String>();
    for (int i = start_time; i <= end_time; i+= 60) v.add("" + i);
    minutes = new String[v.size()];
    for (int i = 0; i < minutes.length; i++) minutes[i] = v.elementAt(i);
  }

  private void createTimeLine(Graphics2D g)
  {
    // The track spans every minute of the full range, not just the visible window.
    int width = minutes.length * PIXELS_PER_MINUTE;
    g.fill3DRect(0, 18, width, thumb_height + 2, true);
    g.setColor(java.awt.Color.black);
    g.draw3DRect(0, 18, width, thumb_height + 2, true);
  }
  private void calIntervals()
  {
    createMinutes();
    createHours();
  }

  /** Returns the time corresponding to the point.
   * @param p Point to be returns the associated time.
   * Assumes point given relative to this slider's
   * coordinates.
   * Start of the days time is included in this time.
   */
  public int getTimeAtPoint(Point p) {
    int x = p.x;
    // Inverse of getPointAtTime. At 2 pixels per minute, x = 10 maps to start_time_displaying +
    // 300 seconds.
    int time = start_time_displaying + x  * 60 / PIXELS_PER_MINUTE;
    return time;
  }

  /*
  * Assumes time passed is valid time.
  */
  public Point getPointAtTime(int time) {
    int x = (time - start_time_displaying) / 60 * PIXELS_PER_MINUTE;
    return new Point(x, starting_point.y);
  }

  /*
  * Color Currently valid times.
  */
  private void colorAvailables(Graphics2D g)
  {
    // Each top-level entry holds a list of (start, end) pairs in seconds under field 1. Every pair
    // is filled as a block on the track.
    int ct = available_times.dcount();
    if(has_focus && is_enabled)  {
      g.setColor(valid_time_color);
    }
    else {
      g.setColor(unselected_valid_color);
    }
    for (int i = 1; i <= ct; i++)
    {
      EDynArray user_avail = available_times.get(i);
      int uct = user_avail.dcount(1);

      for (int j = 1; j <= uct; j++) {
        int start = user_avail.toInt(1, j, 1);
        int end = user_avail.toInt(1, j, 2);
        // The width is truncated to whole minutes before scaling.
        g.fillRect(getPointAtTime(start).x, starting_point.y,
                   (end -start) / 60 * PIXELS_PER_MINUTE,
                   thumb_height);
      }
    }
  }

  public void setEnabled(boolean b)
  {
    // This only stores the flag. The Swing enabled state, and with it repainting, is not changed.
    is_enabled = b;
  }

  public boolean isFocusTraversable()
  {
    return is_enabled;
  }

  public boolean isEnabled()
  {
    return is_enabled;
  }

  public boolean isRequestFocusEnabled()
  {
    return is_enabled;
  }

  private void createActionKeys()
  {
    InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap amap = getActionMap();

    EAction increment_one = new EAction(parent)
    {
      public void runAction(ActionEvent e)
      {
        incrementThumb(5);
      }
    };
    EAction increment_five = new EAction(parent)
     {
      public void runAction(ActionEvent e)
      {
        incrementThumb(15);
      }
    };
    EAction decrement_one = new EAction(parent)
    {
      public void runAction(ActionEvent e)
      {
        decrementThumb(5);
      }
    };
    EAction decrement_five = new EAction(parent)
     {
      public void runAction(ActionEvent e)
      {
        decrementThumb(15);
      }
    };
    EAction end = new EAction(parent)
     {
      public void runAction(ActionEvent e)
      {
        // Repeats 5-minute steps. The loop ends once the thumb reaches end_time.
        while (getTimeAtPoint(starting_point) +
               minutes_in_duration * 60 < end_time) {
          incrementThumb(5);
        }
      }
    };
    EAction home = new EAction(parent)
     {
      public void runAction(ActionEvent e)
      {
        // HOME resets the scroll and the pixel position directly rather than going through
        // moveToTime.
        start_time_displaying = start_time;
        starting_point.move(0, starting_point.y);
        repaint();
      }
    };

    EAction space_bar = new EAction(parent)
    {
      public void runAction(ActionEvent e)
      {
        incrementThumb(1);
      }
    };

    // The action key names do not match the step sizes: INC_ONE steps 5 minutes and INC_FIVE steps
    // 15.
    amap.put("INC_ONE", increment_one);
    amap.put("INC_FIVE", increment_five);
    amap.put("DEC_ONE", decrement_one);
    amap.put("DEC_FIVE", decrement_five);
    amap.put("GO_END", end);
    amap.put("GO_HOME",home);
    amap.put("SPACE_BAR", space_bar);



    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
             "DEC_FIVE");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
             "INC_FIVE");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.
      SHIFT_MASK),
             "INC_ONE");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.
      SHIFT_MASK),
             "DEC_ONE");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
             "GO_HOME");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),
             "GO_END");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),
             "SPACE_BAR");
  }

  // implementation of EComponent

  @Override
  public ContentPane getContentPane() {
    return comp_delegate.getParentContentPane();
  }

  @Override
  public boolean isTableCellEditor() {
    return false;
  }

  @Override
  public EComponent getFocusParent() {
    return null;
  }

  @Override
  public void clearValue() {
    moveToTime(start_time);
  }

  @Override
  public void componentActivated(Object source) {
    has_focus = true;
    repaint();
  }

  @Override
  public void componentDeactivated(Object source) {
    has_focus = false;
    repaint();
  }

  @Override
  public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window) {
    // Always returns 0, whatever the target or flags.
    return 0;
  }
  /**
   * Set's length of duration in minutes.
   * @param minutes length of duration.
   */

  public void setMeetingLength(int minutes)
  {
    // Neither this setter nor the range setters re-clamp the thumb, so it can overhang the range
    // until the next move.
    minutes_in_duration = minutes;
    repaint();
  }
/** Set's new beginning time in form of ecl time
  * @param ecl_time Eclipse format time.
  */

  public void setStartTime(int ecl_time)
  {
    start_time = ecl_time;
    start_time_displaying = start_time;
    repaint();
  }

/** Set's new ending time.
  * @param ecl_time Eclipse format time.
  */
  public void setEndTime(int ecl_time)
  {
    end_time = ecl_time;
    repaint();
  }

/** Determine if a meeting can be selected...
*  Checks all times to give a duration greater than
*  the starting point.
*/

  public boolean isSelectable()
  {
    // Reads pairs from field 1 of available_times directly, a different level of the structure
    // than colorAvailables iterates. Returns true as soon as one pair contains the whole meeting.
    int ct = available_times.dcount(1);
    for(int i = 1; i <= ct; i++) {
      int start = available_times.toInt(1, i, 1);
      int end = available_times.toInt(1, i, 2);
      int time = getTimeAtPoint(starting_point);
      if (time >= start && time + minutes_in_duration * 60 <= end) {
        return true;
      }
    }
    return false;
  }
  // return starting point time;
  public int getCurrentTime()
  {
    return getTimeAtPoint(starting_point);
  }


  private void drawLeftArrow(Graphics2D g)
  {
    left_pol = new java.awt.Polygon();
    left_pol.addPoint(12, 18);
    left_pol.addPoint(12, 8);
    left_pol.addPoint(0, 13);
    g.setColor(Color.black);
    g.fillPolygon(left_pol);
  }

  private void drawRightArrow(Graphics2D g)
  {
    right_pol = new java.awt.Polygon();
    // Drawn 12 pixels in from the current width, so the hit area follows resizing only after a
    // repaint.
    int x = getSize().width - 12;
    right_pol.addPoint(x, 18);
    right_pol.addPoint(x, 8);
    right_pol.addPoint(x + 12, 13);
    g.setColor(Color.black);
    g.fillPolygon(right_pol);
  }

  public String getHelpID() {
    return help_id;
  }

  public void setHelpID(String help_id) {
    this.help_id = help_id;
  }
}
