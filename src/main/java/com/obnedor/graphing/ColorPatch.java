/*
 * Shows a solid color inside a 2 pixel black border; setColor changes the background and repaints,
 * and the default color is blue.
 */
package com.obnedor.graphing;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class ColorPatch extends JPanel
{
  public ColorPatch(Color color)
  {
    super.setBorder(new LineBorder(Color.black, 2));
    setBackground(color);
  }

  public ColorPatch()
  {
    this(Color.blue);
  }

  public void setColor(Color color)
  {
    setBackground(color);
    repaint();
  }
}
