/*
 * Draws the column header of an EventTable: a row of date labels in the form "EEE d" for the shown
 * days, above a caller-supplied timeless component, plus the two corner pieces placed beside it.
 * The date row exists only when more than one day is shown. Its height comes from the date label's
 * preferred height, and that height also sets where the groove borders and the corner button
 * begin. Labels are stamped through one shared JLabel and a CellRendererPane rather than held as
 * children, so paintComponent recomputes column positions from the current width on every repaint.
 * Presses and releases on the header and the left corner become columnHeaderClicked and
 * rowHeaderClicked calls on the table.
 */
package com.obnedor.scheduler;

import com.obnedor.EButton;
import com.obnedor.util.TimeZoneUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * This component is the header for the columns of an EventTable.  It displays
 * a date title for each column in the event table.
 */
public class EventTableHeader extends JComponent implements MouseListener {
  // constructor method

  public EventTableHeader( EventTable table, JComponent timeless_table ) {
    // Must run first: the date row height below is read from the renderer's preferred size, and
    // the left corner built later reads day_row_height for its border.
    buildDateRenderer();
    // Zero when only one day is shown, which hides the date row; paintComponent then draws
    // nothing.
    day_row_height = (table.getNumDaysShown() > 1)
                   ? renderer.getPreferredSize().height
                   : 0;
    this.table = table;

    renderer_pane = new CellRendererPane();
    left_corner_comp = new LeftCornerComponent();
    right_corner_comp = buildRightCornerComponent();
    this.timeless_table = timeless_table;
    // Reserves and draws a two-pixel groove across the top of the timeless table.
    timeless_table.setBorder( new TopGroveBorder(0) );

    setLayout( new BorderLayout() );
    add( renderer_pane, BorderLayout.CENTER );
    add( timeless_table, BorderLayout.SOUTH );

    // Reused for every cell in paintCell; only x and width change per cell.
    cell_rect = new Rectangle( 0, 0, 0, day_row_height );
    // Width stays 0 and only the height is recomputed in getPreferredSize, so the width is left to
    // the parent's layout.
    pref_size = new Dimension( 0, day_row_height );
	  // -1 means no column is highlighted.
	  sel_col = -1;

    installListeners();
  }

  // -- public methods ---------------------------------------------------

  public int getDayRowHeight() {  return( day_row_height );  }

  /**
   * A value that matches no painted column, such as -1, clears the highlight.
   */
  public void setSelectedColumn( int selected_col ) {
    sel_col = selected_col;
    repaint();
  }

  public Dimension getPreferredSize() {
    // The same Dimension object is returned on every call, with its height refreshed here each
    // time.
    pref_size.height = timeless_table.getPreferredSize().height +
                       day_row_height;
    return( pref_size );
  }

  /**
   * Returns the component used to fill the upper-left corner of the 
   * EventTable.
   */
  public JComponent getLeftCornerComponent() {  return( left_corner_comp );  }

  /**
   * Returns the component used to fill the upper-right corner of the
   * EventTable.
   */
  public JComponent getRightCornerComponent() {  return( right_corner_comp );  }

  public void paintComponent( Graphics g ) {
    int num_days = table.getNumDaysShown();
    if (num_days > 1) {
      int day_height = getDayRowHeight();
      int w = getWidth();
      Color sv_color = g.getColor();
      g.setColor( getBackground().darker() );
      // Two vertical lines at the right edge, the outer one a shade darker, frame the date row
      // only.
      g.drawLine( w - 2, 0, w - 2, day_height - 1 );
      g.setColor( g.getColor().darker() );
      g.drawLine( w - 1, 0, w - 1, day_height - 1 );
      g.setColor( sv_color );

	    Rectangle clip = g.getClip().getBounds();
	    Calendar day = table.getStartDate();

	    // Example: width 703 and 7 days give cell_width 100; a clip from x 150 to 349 gives st_col
	    // 1 and end_col 3, so the start date is moved forward one day and three cells are painted.
	    int cell_width = getWidth() / num_days;
	    int st_col = clip.x / cell_width;
	    day.add( Calendar.DAY_OF_WEEK, st_col );
	    // Clamped so that a clip reaching into the leftover pixels past the last full column still
	    // stops at the last day.
	    int end_col = Math.min( (clip.x + clip.width - 1) / cell_width,
      		                  (num_days - 1) );

	    for (int col=st_col ; col<=end_col ; col++) {
        // The last column is flagged so it can widen to take the remainder of the width.
        paintCell( g, col, cell_width, day, (col == num_days - 1) );
        // The same Calendar is advanced in place, so each cell's date follows from the previous
        // one.
        day.add( Calendar.DAY_OF_WEEK, 1 );
      }
    }
  }

  // -- private methods --------------------------------------------------

  private void paintCell( Graphics g, int col, int cell_width, Calendar day,
  		                    boolean is_last_col ) {
	  renderer.setText( fmt.format(day.getTime()) );

    // Each cell starts one pixel right of its column boundary and is one pixel narrower; in the
    // 703-pixel example the last cell starts at x 601 with width 101.
    cell_rect.x = col * cell_width + 1;
    if (is_last_col)  cell_width = getWidth() - cell_rect.x;
    cell_rect.width = cell_width - 1;

    // The shared label keeps its state between cells, so both branches must set opacity, colour
    // and border.
    if (col == sel_col) {
      renderer.setOpaque( true );
      renderer.setForeground( Color.white );
      renderer.setBorder( sel_border );
    }
    else {
      renderer.setOpaque( false );
      renderer.setForeground( Color.black );
      renderer.setBorder( null );
    }

  	renderer_pane.paintComponent( g, renderer, this, cell_rect );
  }

  private void installListeners() {
    addMouseListener( this );
    left_corner_comp.addMouseListener( this );
  }

  private void buildDateRenderer() {
    // Short weekday name and day of month, formatted in the zone TimeZoneUtil reports as the
    // user's default.
    fmt = new SimpleDateFormat( "EEE d" );
    fmt.setTimeZone( TimeZoneUtil.getUsersDefaultTimeZone() );
    // The placeholder text gives the label a preferred height before any date is set; the
    // constructor uses it as the date row height.
    renderer = new JLabel( "000" );
    renderer.setHorizontalAlignment( JLabel.CENTER );
    // Seen only when a selected cell makes the label opaque.
    renderer.setBackground( UIManager.getColor("Table.selectionBackground") );
    sel_border = UIManager.getBorder( "Table.focusCellHighlightBorder" );
  }

  private JComponent buildRightCornerComponent() {
    JComponent comp = new JPanel();
    comp.setBorder( new TopGroveBorder(0) );
    return( comp );
  }

  // -- MouseListener interface methods ----------------------------------

  public void mousePressed( MouseEvent e ) {
    // A press on the corner arms the button only below the date row, where the button is stamped.
    if ((e.getSource() == left_corner_comp) &&
    	    (e.getPoint().y >= getDayRowHeight()))
      left_corner_comp.setPressed( true );
  }

  public void mouseReleased( MouseEvent e ) {
    Object src = e.getSource();
    // Any release ends a corner press, but rowHeaderClicked(-1) is sent only if the release is
    // back on the corner below the date row.
    if (left_corner_comp.isPressed()) {  
      left_corner_comp.setPressed( false );
      if ((src == left_corner_comp) && (e.getPoint().y >= getDayRowHeight()))
    	  table.rowHeaderClicked( -1 );
    }
    else if (src == this) {
      // Maps x to a column with the same integer division used for painting.
      int cell_width = getWidth() / table.getNumDaysShown();
      int col = (e.getPoint().x / cell_width);
      table.columnHeaderClicked( col, false );
    }
  }

  public void mouseClicked( MouseEvent e ) {
    // The release of each click has already sent columnHeaderClicked with false, so on a double
    // click the table sees those calls before this one with true.
    if ((e.getSource() == this) && (e.getClickCount() == 2)) {
      int cell_width = getWidth() / table.getNumDaysShown();
      int col = (e.getPoint().x / cell_width);
      table.columnHeaderClicked( col, true );
    }
  }

  public void mouseEntered( MouseEvent e ) {}
  public void mouseExited( MouseEvent e ) {}

  // -- inner class: LeftCornerComponent ---------------------------------

  /**
   * JComponent class that displays an EButton to fill the left-corner of
   * the target EventTable.
   */
  private class LeftCornerComponent extends JComponent {
    /**
     * The border's top margin equals the date row height, so the groove and the button begin below
     * the date row.
     */
    public LeftCornerComponent() {
      setLayout( new BorderLayout() );
      setBorder( new TopGroveBorder(day_row_height) );

      // These assign the inner class's own renderer_pane and renderer, which hide the header's
      // fields of the same names.
      renderer_pane = new CellRendererPane();
      add( renderer_pane, BorderLayout.CENTER );
      renderer = new EButton( "EventTableHeader", new DiamondIcon() );
      renderer.setBorder( new EventTableRowHeader.CellBorder() );
    }

    /**
     * Setting both armed and pressed makes the model report pressed so the stamped button paints
     * pushed in; the explicit repaint is needed because the button is only stamped, not a live
     * child.
     */
    public void setPressed( boolean pressed ) {
      renderer.getModel().setArmed( pressed );
      renderer.getModel().setPressed( pressed );
      repaint();
    }

    public boolean isPressed() {
      return( renderer.getModel().isPressed() );
    }

    public void paint( Graphics g ) {
      super.paint( g );

      int day_height = getDayRowHeight();
      if (day_height > 0) {
    	Color sv_color = g.getColor();
        // Highlight line down the left edge of the date row area above the border.
        g.setColor( getBackground().brighter().brighter() );
        g.drawLine( 0, 0, 0, day_height - 1 );
        g.setColor( sv_color );
      }
 	  
      // The button is stamped inside the border insets, that is, below the groove.
      Insets i = getInsets();
      int x = i.left;
      int y = i.top;
      int width = getWidth() - (i.left + i.right);
      int height = getHeight() - (i.top + i.bottom);
      renderer_pane.paintComponent( g, renderer, this, x, y, width, height );
    }

    private EButton         renderer;
    private CellRendererPane renderer_pane;
  }

  // -- inner class: DiamondIcon -----------------------------------------

  /**
   * Simple icon class that just draws a diamond.
   */
  private static class DiamondIcon implements Icon {
    public DiamondIcon() {
      // The four midpoints of the 7 by 7 box: left, bottom, right and top.
      x_pts[0] = 0;  y_pts[0] = 3;
      x_pts[1] = 3;  y_pts[1] = 6;
      x_pts[2] = 6;  y_pts[2] = 3;
      x_pts[3] = 3;  y_pts[3] = 0;
    }

    public int getIconHeight() {  return( 7 );  }
    public int getIconWidth() {  return( 7 );  }

    public void paintIcon( Component c, Graphics g, int x, int y ) {
    	Color sv_color = g.getColor();
      g.translate( x, y );

      g.setColor( c.getBackground() );
      // Clears an 11 by 11 area in the component's background before drawing the diamond.
      g.fillRect( 0, 0, 11, 11 );

      g.setColor( Color.black );
      g.drawPolygon( x_pts, y_pts, 4 );
      g.fillPolygon( x_pts, y_pts, 4 );

      g.setColor( sv_color );
      g.translate( -x, -y );
    }

    private int[] x_pts = new int[4];
    private int[] y_pts = new int[4];
  }

  // -- data members -----------------------------------------------------

  private int                 sel_col;
  private int                 day_row_height;
  private Border              sel_border;
  private EventTable          table;
  private JComponent          timeless_table;
  private CellRendererPane    renderer_pane;
  private JLabel              renderer;
  private Rectangle           cell_rect;
  private Dimension           pref_size;
  private SimpleDateFormat    fmt;
  private LeftCornerComponent left_corner_comp;
  private JComponent          right_corner_comp;

  // -- inner class: TopGroveBorder --------------------------------------

  private class TopGroveBorder extends AbstractBorder {
    public TopGroveBorder( int extra_top_margin ) {
      this.extra_top_margin = extra_top_margin;
    }

    public Insets getBorderInsets( Component c ) {
      return( getBorderInsets(c, new Insets(0, 0, 0, 0)) );
    }

    public Insets getBorderInsets( Component c, Insets i ) {
      // Reserves the extra margin plus two pixels for the groove; the other sides get no inset.
      i.top = extra_top_margin + 2;
      i.left = 0;
      i.bottom = 0;
      i.right = 0;
      return( i );
    }

    public boolean isBorderOpaque() {  return( true );  }

    public void paintBorder(
        Component comp, Graphics g, int x, int y, int width, int height ) {
      // Lines are drawn below the extra margin, so on the left corner they appear under the date
      // row.
      y += extra_top_margin;
      height -= extra_top_margin;

      Color sv_color = g.getColor();
      g.translate( x, y );

      // getBackground here is the enclosing header's, since AbstractBorder has none, so every
      // TopGroveBorder takes its shades from the header.
      Color base_color    = getBackground();
      Color shadow_outer  = base_color.darker();
      Color shadow_inner  = base_color.darker().darker();

      g.setColor( shadow_outer );
      g.drawLine( 0, 0, width - 1, 0 );
      g.setColor( shadow_inner );
      g.drawLine( 0, 1, width - 1, 1 );

      g.setColor( sv_color );
      g.translate( -x, -y );
    }

    private int extra_top_margin;
  }

}
