package com.obnedor.inputs;

import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * This class is a modification of the {@link javax.swing.text.DefaultCaret} to
 * draw a fat caret in overwrite mode; If the user is not overwriting, the caret
 * is identical to the {@link javax.swing.text.DefaultCaret} implementation.
 */
public class OverwritableCaret
  extends DefaultCaret
{
  // Minimum width of the overwrite caret when not over text
  private static final int MIN_WIDTH = 5;

  // ======================
  // Instance attributes
  // ======================

  /**
   * When set <code>true</code>, the insert/overwrite status is reset to insert
   * when the focus is lost.
   */
  private boolean reset_on_focus_loss = true;

  /**
   * Allows the class to track the current state of the caret.
   */
  private boolean is_overwriting;

  /** Logging facility */
  private static final Logger LOGGER = Logger.getLogger(OverwritableCaret.class);


  // ======================
  // Constructors
  // ======================

  /**
   * Create the object and set the swing caret blink rate to initialize the
   * overwrite caret blink rate.
   */
  public OverwritableCaret()
  {
    // Matches the platform blink rate, since DefaultCaret starts with its own default.
    setBlinkRate(UIManager.getInt("TextPane.caretBlinkRate"));
  }


  // ======================
  // Instance methods
  // ======================

  /**
   * Marks the area of the fat caret as damaged when in overwrite mode.
   */
  @Override
  protected synchronized void damage(Rectangle r)
  {
    // Update only if overwriting
    if (is_overwriting)
    {
      // DefaultCaret may pass null when nothing was painted yet; in overwrite mode this then does
      // nothing.
      if (r != null)
      {
        // The width spans to the next character's x position, and is at least MIN_WIDTH at the end
        // of the text or when the next position is not to the right.
        int width;
        try
        {
          // Get the component to calculate the damaged area
          JTextComponent comp = getComponent();

          // Get the view associated with the character to the right
          int next_char = getDot() + 1;

          // At the end of the document there is no next character to measure.
          if (next_char > comp.getDocument().getLength())
          {
            width = MIN_WIDTH;
          }
          else
          {
            // The fat caret input contains text
            Rectangle r2 = comp.modelToView(getDot() + 1);
            width = Math.max(r2.x - r.x, MIN_WIDTH);
          }

          // Mark the calculated area as damaged
          comp.repaint(r.x, r.y, width, r.height);
          // The bounds are stored so DefaultCaret later repaints the whole fat area, not just a
          // thin line.
          x = r.x;
          y = r.y;
          this.width = width;
          this.height = r.height;
        }
        catch (BadLocationException e)
        {
          // This should never happen
          LOGGER.error("Failed to provide fat caret in overwrite mode.", e);
        }
      }
    }
    else
    {
      // Otherwise, do the standard repaint
      super.damage(r);
    }
  }

  /**
   * Paints a "fat" caret when overwrite mode is set.
   */
  @Override
  public void paint(Graphics g)
  {
    // When overwriting, paint a "overwrite" caret
    if (is_overwriting)
    {
      // Paint the overwrite caret only if visible
      if (isVisible())
      {
        // Save the original graphics color value
        Color sv_color = g.getColor();

        // modelToView can fail or return null during layout; any error only skips the fat caret
        // for this paint.
        try
        {
          // Get the component to calculate the damaged area
          JTextComponent comp = getComponent();

          // Get the view associated with the character to the right
          int dot = getDot();
          Rectangle r1 = comp.modelToView(dot);

          int width;

          // Calculate the width of the overwrite caret
          if (dot + 1 > comp.getDocument().getLength())
          {
            width = MIN_WIDTH;
          }
          else
          {
            Rectangle r2 = comp.modelToView(dot + 1);
            width = Math.max(r2.x - r1.x, MIN_WIDTH);
          }

          // Paint the caret in the foreground color
          g.setColor(comp.getForeground());

          // XOR against the background so the text stays visible
          g.setXORMode(comp.getBackground());
          // XOR paint lets the character under the caret stay readable.
          g.fillRect(r1.x, r1.y, width, r1.height);
          // Paint mode must be restored, or later drawing on this Graphics would also XOR.
          g.setPaintMode();
        }
        catch (Exception e)
        {
          // This should never happen
          LOGGER.error("Failed to paint fat caret in overwrite mode.", e);
        }

        // Restore the original graphics color value
        g.setColor(sv_color);
      }
    }
    else
    {
      // Otherwise, do the standard repaint
      super.paint(g);
    }
  }

  /**
   * Resets the insert/overwrite mode to insert mode on focus loss.
   */
  @Override
  public void focusLost(FocusEvent e)
  {
    // Superclass handling runs first so the caret hides before the mode changes.
    super.focusLost(e);

    if (reset_on_focus_loss)
    {
      // Overwrite mode is not kept across focus changes unless reset is disabled.
      is_overwriting = false;
    }
  }

  /**
   * Sets if the caret will be reset to insert mode when it loses focus.
   */
  public void resetModeOnFocusLost(boolean reset)
  {
    reset_on_focus_loss = reset;
  }

  /**
   * Toggles the overwrite mode status.
   */
  public void toggleOverwriteMode()
  {
    // Repainting at once shows the new caret shape without waiting for the next blink.
    is_overwriting = !is_overwriting;
    repaint();
  }

  /**
   * Accessor to obtain the state of the caret. This is useful when the caret is
   * lost due to a refresh of the UI & the state needs to be restored.
   * 
   * @return the current state of the caret; <code>true</code> if in overwrite
   *           mode, <code>false</code> otherwise.
   */
  public boolean isOverwriting()
  {
    // Lets a replacement caret take the same mode after the UI is rebuilt.
    return is_overwriting;
  }

}
