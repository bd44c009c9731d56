/*
 * Paints a column of 24 hour labels, 12 am through 11 pm, beside an EventTable's grid and reports
 * clicks on them to the table. Cells are stamped with one shared EButton through a
 * CellRendererPane; each is the table's row height plus one pixel tall and 75 pixels wide. A press
 * records the row under the pointer so that cell paints pushed in, and a release over the same row
 * calls rowHeaderClicked with that row.
 */
package com.obnedor.scheduler;

import com.obnedor.EButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * This component is a row header for an EventTable, showing one cell per
 * hour of the day.
 */
public class EventTableRowHeader extends JComponent implements MouseListener
{
  public EventTableRowHeader( EventTable table ) {
    this.table = table;

    renderer = new EButton();
    renderer.setBorder( new CellBorder() );
    renderer_pane = new CellRendererPane();

    setLayout( new BorderLayout() );
    add( renderer_pane );

    tmp_rect = new Rectangle( 0, 0, CELL_WIDTH, 0 );
    pref_size = new Dimension( CELL_WIDTH, 0 );

    addMouseListener( this );
  }

  // -- public methods ---------------------------------------------------

  public Dimension getPreferredSize() {
    // A row height of 20 gives cells of 21 and a preferred height of 504.
    pref_size.height = (table.getRowHeight() + 1) * 24;
    return( pref_size );
  }

  public void paintComponent( Graphics g ) {
    Rectangle clip = g.getClip().getBounds();
    // Only rows meeting the clip are painted.
    int st_row = getRowAt( clip.y );
    int end_row = getRowAt( clip.y + clip.height - 1 );
    int cell_height = table.getRowHeight() + 1;

    for (int row=st_row ; row<=end_row ; row++)
      paintCell( g, row, cell_height );
  }

  public int getRowAt( int y ) {
    // Integer division: with cells of 21, y 50 falls in row 2; y beyond the 24th cell gives rows
    // above 23.
    int cell_height = table.getRowHeight() + 1;
    return( y / cell_height );
  }

  // -- private methods --------------------------------------------------

  private void paintCell( Graphics g, int row, int cell_height ) {
    // Compared before row is turned into a 12-hour value below.
    boolean pressed = pressed_row == row;
    tmp_rect.height = cell_height;
    tmp_rect.y = row * cell_height;

    String am_pm = " am";
    // Row 0 shows "12 am", row 12 "12 pm", row 15 "3 pm".
    if (row == 0)  row = 12;
    else if (row > 12)  { row -= 12; am_pm = " pm"; }
    else if (row == 12) { am_pm = " pm"; }

    // Set for every cell because the one renderer keeps the previous cell's state.
    renderer.getModel().setPressed( pressed );
    renderer.getModel().setArmed( pressed );
    renderer.setText( Integer.toString(row) + am_pm );

  	renderer_pane.paintComponent( g, renderer, this, tmp_rect );
  }

  // -- MouseListener interface methods ----------------------------------

  public void mousePressed( MouseEvent e ) {
    pressed_row = getRowAt( e.getPoint().y );
    invalidate();
    revalidate();
    repaint();
  }

  public void mouseReleased( MouseEvent e ) {
    // A release on a different row from the press sends no click.
    if (pressed_row == getRowAt( e.getPoint().y ))
      table.rowHeaderClicked( pressed_row );
    pressed_row = -1;
    invalidate();
    revalidate();
    repaint();
  }

  public void mouseClicked( MouseEvent e ) {}
  public void mouseEntered( MouseEvent e ) {}
  public void mouseExited( MouseEvent e ) {}

  // -- inner class: CellBorder ------------------------------------------

  public static class CellBorder extends BevelBorder {
    public CellBorder() {
      super( 
          BevelBorder.RAISED,
          UIManager.getColor("controlLtHighlight"),
          UIManager.getColor("control"),
          UIManager.getColor("controlDkShadow"),
          UIManager.getColor("controlShadow") );
    }

    public void paintBorder(
        Component c, Graphics g, int x, int y, int width, int height ) {
      // Expects an AbstractButton; a pressed one gets a flat rectangle in the outer shadow colour
      // instead of the raised bevel. The header's left corner button uses this border too.
      if (((AbstractButton)c).getModel().isPressed()) {
      	Color sv_color = g.getColor();
        g.setColor( getShadowOuterColor() );
        g.drawRect( x, y, width - 1, height - 1 );
        g.setColor( sv_color );
      }
      else
        super.paintBorder(c, g, x, y, width, height);
    }
  }

  // -- data members -----------------------------------------------------

  private EventTable          table;
  private Rectangle           tmp_rect;
  private EButton             renderer;
  private CellRendererPane    renderer_pane;
  private Dimension           pref_size;

  private int              pressed_row = -1;
  /**
   * Fixed width used for both the preferred size and every cell.
   */
  private static int       CELL_WIDTH = 75;

}
