package com.obnedor.graphing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputListener;

/**
 * When the mouse is clicked anywhere in the 2d space the
 * angle will be reset to the value described by the point clicked.
 * If the mouse is dragged into the 2d space the angle will be
 * recalculated as the mouse passes through each point.
 */
public class AngleChooser extends JPanel implements MouseInputListener, FocusListener
{

// **************** CONSTRUCTORS_AND_INITIALIZERS ******************

  public AngleChooser(Component parent)
  {
    // Stored so that angle, focus and key changes can repaint it through parent.repaint(), which
    // is why the parent should contain this component.
    this.parent = parent;

    // Computes the geometry from the current size, which is usually 0x0 at this point; paint
    // recomputes it once the real size is known.
    calcBounds();

    addMouseListener(this);
    addMouseMotionListener(this);
    // Must exist before any angle change can happen, because fireEvent reads it.
    listener_list = new EventListenerList();

    addFocusListener(this);
    // Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the arrow keys also work while a child or
    // this panel has focus.
    createActionKeys();
  }

  /**
   * This returns true if the component can receive focus, which is
   * the case while it is enabled.
   *
   * @return true if the component is enabled
   */
  public boolean isFocusTraversable()
  {
    return is_enabled;
  }

  /**
   * This enables or disables the component. While disabled, mouse
   * input is ignored and the component is drawn in gray.
   *
   * @param enable true to enable this component
   */
  public void setEnabled(boolean enable)
  {
    // Only changes the flag read here; the JPanel enabled state is not updated, so Swing's own
    // enabled checks do not see this value.
    is_enabled = enable;
  }

  /**
   * This returns true if the component is enabled
   *
   * @return true if the component is enabled
   */
  public boolean isEnabled()
  {
    return is_enabled;
  }

// ****************** METHODS ***********************

  /**
   * Set the angle of the component. This overrides the user
   * selection
   *
   * @param new_angle the angle to change to
   */
  public void setAngle(int new_angle)
  {
    // Values outside 0..90 are clamped, e.g. 120 becomes 90 and -5 becomes 0.
    assignAngle(new_angle);
  }

  /**
   * Get the current chooser angle
   *
   * @return the current angle
   */
  public int getAngle()
  {
    return curr_angle;
  }

  /**
   * Draws the hash marks and the pointer at the current angle.
   *
   * @param graphics Graphics
   */
  public void paint(Graphics graphics)
  {
    Graphics2D g = (Graphics2D) graphics;

    // Geometry is only rebuilt when the size has changed since the last call; the pointer and hash
    // lines are then rebuilt from it.
    calcBounds();

    createPointer();
    createHashLines();

    if(is_enabled)
    {
      g.setColor(Color.black);
    }
    else
    {
      g.setColor(Color.gray);
    }
    // Draws 19 hash marks from 0 to 90 degrees in steps of 5; 0, 30, 60 and 90 get the long line.
    for(int ix = 0; ix <= 90; ix+=5)
    {
      AffineTransform hash_rotation = getRotationTransform(ix);
      Shape rotated_hash;
      if(ix % 30 == 0)
      {
        rotated_hash = hash_rotation.createTransformedShape(lg_hash_line);
      }
      else
      {
        rotated_hash = hash_rotation.createTransformedShape(sm_hash_line);
      }
      g.draw(rotated_hash);
    }

    AffineTransform rotation = getRotationTransform(curr_angle);

    // apply the rotation transform to the pointer
    Shape rotated = rotation.createTransformedShape(pointer);

    g.fill(rotated);

    // The white 2-pixel outline is the only focus indicator; the stroke is not reset, so nothing
    // should be drawn after it.
    if(has_focus)
    {
      g.setStroke(new BasicStroke(2));
      g.setColor(Color.white);
      g.draw(rotated);
    }
  }

  /**
   * The angle is negated because screen y grows downwards; a positive angle then turns
   * counter-clockwise about the focus point.
   */
  private AffineTransform getRotationTransform(int degree)
  {
    double degree_rad = Math.toRadians(degree);

    AffineTransform rotation = AffineTransform.getRotateInstance
      (-1 * degree_rad, focus_x, focus_y);
    return rotation;
  }

  /**
   * The bounds are a square whose side is the smaller dimension minus 10, centered in the panel.
   * For a 210x110 panel: side 100, disp_x 55, disp_y 5, p_ht about 90.9, d_wd about 18.2, p_wd 20,
   * focus at (65, 95).
   */
  private void calcBounds()
  {
    int o_wd = getSize().width;
    int o_ht = getSize().height;

    // Skips the work when the size is unchanged; old_wd and old_ht start at 0, so a 0x0 size is
    // never computed.
    if(o_wd == old_wd && o_ht == old_ht)
    {
      return;
    }

    old_wd = o_wd;
    old_ht = o_ht;

    wd = o_wd - 10;
    ht = o_ht - 10;

    // make sure dimensions are square
    if(wd > ht)
    {
      wd = ht;
    }
    if(ht > wd)
    {
      ht = wd;
    }

    // calculate offset
    disp_x = (o_wd - wd)/2;
    disp_y = (o_ht - ht)/2;

    p_ht = ht * 10.0f / 11.0f;
    d_wd = ht * 2.0f / 11.0f;
    p_wd = ht * 2.0f / 10.0f;

    focus_x = disp_x + p_wd/2;
    focus_y = disp_y + ht - p_wd/2;
  }

  /**
   * Builds the pointer at angle 0: an arrow pointing right, with its tip at the right edge on
   * focus_y, its head d_wd long and p_wd tall, and its shaft half as tall.
   */
  private void createPointer()
  {
    pointer = new GeneralPath();

    // reset path
    pointer.moveTo(disp_x + wd, focus_y);
    pointer.lineTo(disp_x + wd - d_wd, disp_y + ht);
    pointer.lineTo(disp_x + wd - d_wd, disp_y + ht - p_wd/4);
    pointer.lineTo(disp_x + wd - p_ht, disp_y + ht - p_wd/4);
    pointer.lineTo(disp_x + wd - p_ht, disp_y + ht - p_wd * 3/4);
    pointer.lineTo(disp_x + wd - d_wd, disp_y + ht - p_wd * 3/4);
    pointer.lineTo(disp_x + wd - d_wd, disp_y + ht - p_wd);
    pointer.lineTo(disp_x + wd, focus_y);
  }

  /**
   * The hash marks lie along the 0-degree ray, ending at the right edge. They are 10% of the side
   * for the small marks and 20% for the large ones, and are later rotated into place.
   */
  private void createHashLines()
  {
    sm_hash_line = new Line2D.Float
      ((float) (disp_x + wd - wd * .10), focus_y, disp_x + wd, focus_y);
    lg_hash_line = new Line2D.Float
      ((float) (disp_x + wd - wd * .20), focus_y, disp_x + wd, focus_y);
  }

  /**
   * Maps a point to an integer angle in 0..90 around the focus point; atan truncates, so 44.9
   * becomes 44. Listeners are told only if the angle changed.
   */
  private void calculateAngle(double x, double y)
  {
    // horizontal distance from the focus point
    double delta_x = x - focus_x;
    // vertical distance from the focus point, inverted since screen y grows downwards
    double delta_y = focus_y - y;

    // check to see if the angle changes
    int old_angle = curr_angle;

    // Includes the axes, so a point right of the focus with delta_y of 0 gives 0, and a point
    // straight above it gives 90.
    if(delta_x >= 0 && delta_y >= 0)
    {
      // point is clicked in the upper right quadrant.

      if(delta_x != 0)
      {
        // given x and y, calculate angle
        curr_angle =  (int) Math.toDegrees(Math.atan(delta_y / delta_x));
      }
      else
      {
        // x = 0 would divide by zero
        curr_angle = 90;
      }
    }
    else
    {
      // delta on one of the points is less than zero

      if(x < focus_x && y < focus_y)
      {
        // we are above the screen
        curr_angle = 90;
      }
      else if(x > focus_x && y > focus_y)
      {
        // we are to the right of the screen
        curr_angle = 0;
      }
      else
      {
        // the points of x and y are crossed
        if(delta_x < delta_y)
        {
          // y is to the left of x, so we are above
          curr_angle = 90;
        }
        else
        {
          // x is to the left of y so we are below
          curr_angle = 0;
        }
      }
    }

    // only inform listeners if there was a change in angle
    if(old_angle != curr_angle)
    {
      // Fires while the mouse is being dragged, so listeners may see many events for one gesture.
      fireEvent();
    }
  }

  /**
   * Clamps to 0..90, fires only on a real change, and always repaints the parent.
   */
  private void assignAngle(int new_angle)
  {
    int use_angle = new_angle;

    if(new_angle > 90)
    {
      use_angle = 90;
    }

    if(new_angle < 0)
    {
      use_angle = 0;
    }

    if(use_angle != curr_angle)
    {
      curr_angle = use_angle;
      fireEvent();
    }
    // Repaints even when nothing changed, e.g. when a key is held at the limit.
    parent.repaint();
  }

// ***************** MOUSE LISTENING INTERFACE *******************

  /**
   * Find the angle of the point clicked.
   *
   * @param e MouseEvent
   */
  public void mouseClicked(MouseEvent e)
    {
      // Only the left button selects; others are ignored.
      if(!SwingUtilities.isLeftMouseButton(e))
    {
      return;
    }
    if(!is_enabled)
    {
      return;
    }
    calculateAngle(e.getX(), e.getY());
    parent.repaint();
    }

  /**
   * Drags may move from inside the bounds to outside the bounds.
   *
   * @param e MouseEvent
   */
  public void mouseDragged(MouseEvent e)
  {
    // A drag may leave the component; calculateAngle clamps those points to 0 or 90.
    if(!SwingUtilities.isLeftMouseButton(e))
    {
      return;
     }
    if(!is_enabled)
    {
      return;
    }
    calculateAngle(e.getX(), e.getY());
    parent.repaint();
  }

  /**
   * No action
   *
   * @param e MouseEvent
   */
  public void mouseEntered(MouseEvent e)
    {
    }

  /**
   * No action
   *
   * @param e MouseEvent
   */
  public void mouseExited(MouseEvent e)
    {
    }

  /**
   * No action
   *
   * @param e MouseEvent
   */
  public void mousePressed(MouseEvent e)
    {
    }

  /**
   * No action
   *
   * @param e MouseEvent
   */
  public void mouseReleased(MouseEvent e)
    {
    }

  /**
   * No action
   *
   * @param e MouseEvent
   */
  public void mouseMoved(MouseEvent e)
    {
    }

// ************* EVENT LISTENING ******************

  private EventListenerList listener_list;

  /**
   * Add listener for angle changes. Events are fired when the value changes
   * to a new angle
   *
   * @param listener ActionListener
   */
  public void addActionListener(ActionListener listener)
  {
    listener_list.add(ActionListener.class, listener);
  }

  /**
   * Remove specified listener
   *
   * @param listener ActionListener
   */
  public void removeActionListener(ActionListener listener)
    {
      listener_list.remove(ActionListener.class, listener);
    }

  private void fireEvent()
  {
    Object[] listeners = listener_list.getListenerList();

    // Swing stores listeners as pairs of class and instance; walking backwards calls the most
    // recently added listener first.
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == ActionListener.class)
      {
        // One event is created per listener; it carries no angle, so receivers call getAngle().
        ActionEvent e = new ActionEvent(this, 0, "");
        ( (ActionListener) listeners[i + 1]).actionPerformed(e);
      }
    }
  }

  public void focusGained(FocusEvent e)
  {
    has_focus = true;
    parent.repaint();
  }

  public void focusLost(FocusEvent e)
   {
     has_focus = false;
    parent.repaint();
   }

  /**
   * Create input actions for arrow keys to modify selection
   */
  public void createActionKeys()
  {
    InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap amap = getActionMap();

    AbstractAction add_one = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        assignAngle(curr_angle + 1);
      }
    };

    AbstractAction sub_one = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        assignAngle(curr_angle - 1);
      }
    };

    AbstractAction add_five = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Shift steps snap to the next multiple of 5, e.g. 47 goes to 50 and 50 goes to 55; above
        // 90 the value is clamped.
        if(curr_angle % 5 == 0)
        {
          assignAngle(curr_angle + 5);
        }
        else
        {
          int increment = curr_angle % 5;
          increment = 5 - increment;
          assignAngle(curr_angle + increment);
        }
      }
    };

    AbstractAction sub_five = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Snaps down, e.g. 47 goes to 45 and 45 goes to 40.
        if(curr_angle % 5 == 0)
        {
          assignAngle(curr_angle - 5);
        }
        else
        {
          int increment = curr_angle % 5;
          assignAngle(curr_angle - increment);
        }
      }
    };

    amap.put("add_one_action", add_one);
    amap.put("sub_one_action", sub_one);
    amap.put("add_five_action", add_five);
    amap.put("sub_five_action", sub_five);

    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "add_one_action");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "sub_one_action");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, 0), "add_one_action");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0), "sub_one_action");

    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK),
      "add_five_action");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK),
      "sub_five_action");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, KeyEvent.SHIFT_MASK),
      "add_five_action");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, KeyEvent.SHIFT_MASK),
      "sub_five_action");
  }


// *************** MEMBER ATTRIBUTES ***************

  private int curr_angle = 45;

  private Component parent;

  // Point 1, focus
  private float focus_x, focus_y;

  private int old_wd, old_ht;
  private int wd, ht;
  private int disp_x, disp_y;

  private float p_ht;
  private float p_wd;
  private float d_wd;

  // the general path for the arrow
  private GeneralPath pointer;

  private Line2D sm_hash_line;
  private Line2D lg_hash_line;

  // the pointer is outlined in white while the component has focus
  private boolean has_focus = false;

  // when not enabled, mouse input is ignored and the display is gray
  private boolean is_enabled = true;

}
