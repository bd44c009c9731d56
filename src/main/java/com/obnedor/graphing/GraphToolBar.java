/*
 * A Swing toolbar lets the user pick how a graph is shown: bar, line or pie chart, or a data grid.
 * A fifth button opens an options dialog. A click writes the chosen graph type into the shared
 * GraphOptions. Because the toolbar also listens to that model, any later graph-type change
 * re-selects the matching toggle, wherever the change came from. The inner MenuBorder draws a
 * raised frame with a grip strip whose side follows the toolbar's orientation.
 */
package com.obnedor.graphing;

import com.obnedor.EButton;
import com.obnedor.EComponentDelegate;
import com.obnedor.EclipseContentPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class GraphToolBar
  extends JToolBar
  implements ActionListener, GraphChangeListener
{
  static protected ImageIcon LINE_2D_IC0N = ImageLoader.getImageIcon("chart_line_2d_dots32.png");
  static protected ImageIcon BAR_2D_IC0N = ImageLoader.getImageIcon("chart_column_2d_clustered32.png");
  static protected ImageIcon PIE_2D_IC0N = ImageLoader.getImageIcon("chart_pie_2d32.png");
  static protected ImageIcon DATA_GRID_ICON = ImageLoader.getImageIcon("table32.png");
  static protected ImageIcon OPTIONS_ICON = ImageLoader.getImageIcon("charts_color-repair32.png");
  /**
   * Keyed by action command; createButton looks tips up by that key, and a missing key yields
   * null, which leaves the button without a tooltip.
   */
  static protected Hashtable<String,String> button_tool_tips = new Hashtable<String,String>();

  static {
    button_tool_tips.put("line_2d", "Display the Line Chart");
    button_tool_tips.put("bar_2d", "Display the Bar Chart");
    button_tool_tips.put("pie_2d", "Display the Pie Chart");

    button_tool_tips.put("data_grid", "Display the Data Grid");

    button_tool_tips.put("options_dialog", "Open the Graph Options Dialog");
  }

  /**
   * The shared model: actionPerformed writes the graph type into it and setSelectedButton reads it
   * back.
   */
  protected GraphOptions graph_options;

  /**
   * Used only in actionPerformed, to find the content pane the options dialog is shown over.
   */
  private EComponentDelegate delegate;

  protected EclipseContentPane parent;

  protected MenuBorder menu_border;

  protected AbstractButton line_2d;
  protected AbstractButton bar_2d;
  protected AbstractButton pie_2d;

  protected AbstractButton grid;

  protected AbstractButton options;

  public GraphToolBar(JComponent parent, GraphOptions graph_options) {
    super("Graph Options");

    this.graph_options = graph_options;

    delegate = new EComponentDelegate(parent);

    // The four view buttons share one ButtonGroup so only one stays selected; options gets null
    // and so becomes a plain EButton outside the group.
    ButtonGroup group = new ButtonGroup();
    line_2d = createButton("2D Line", "line_2d", LINE_2D_IC0N, group);
    bar_2d = createButton("2D Bar", "bar_2d", BAR_2D_IC0N, group);
    pie_2d = createButton("2D Pie", "pie_2d", PIE_2D_IC0N, group);

    grid = createButton("Data Grid", "data_grid", DATA_GRID_ICON, group);

    options = createButton("Options", "options_dialog", OPTIONS_ICON, null);

    menu_border = new MenuBorder();

    // grid is already built here, so its preferred size can be copied to make the non-toggle
    // button line up with the toggles.
    options.setPreferredSize(grid.getPreferredSize());

    // On-screen order follows add order, not creation order, so bar comes before line.
    add(bar_2d);
    add(line_2d);
    add(pie_2d);

    add(grid);

    add(options);

    // Syncs the toggles with the model's current type before any change events arrive.
    setSelectedButton();

    setBorder(menu_border);

    // Registered last, after every button exists, so a callback never meets a null button field.
    graph_options.addGraphChangeListener(this);
  }

  /**
   * setSelected on a toggle fires no ActionEvent, so re-selecting here does not loop back into
   * actionPerformed and setGraphType.
   */
  public void stateChanged(Object source, int option, Object value) {
    // option 4: the graph type changed
    if (option == GraphOptions.GRAPH_TYPE) {
      setSelectedButton();
    }
  }

  protected void setSelectedButton() {
    int type = graph_options.getGraphType();
    // graph types: 0 bar, 2 line, 4 pie, 6 data grid
    switch (type) {
      case GraphPane.BAR_GRAPH_2D:
        bar_2d.setSelected(true);
        break;

      case GraphPane.LINE_GRAPH_2D:
        line_2d.setSelected(true);
        break;

      case GraphPane.PIE_GRAPH_2D:
        pie_2d.setSelected(true);
        break;

      case GraphPane.DATA_GRID:
        grid.setSelected(true);
        break;
    }
  }

  /**
   * A null group gives a push-style EButton, otherwise a grouped JToggleButton. The icon wins over
   * the title, which is shown only when icon is null. For example, ("Options", "options_dialog",
   * OPTIONS_ICON, null) gives an EButton with the tip "Open the Graph Options Dialog".
   */
  protected AbstractButton createButton(
    String title, final String action_command, ImageIcon icon, ButtonGroup group) {
    AbstractButton button;
    if (group == null) {
      button = new EButton("graphToolBarButton", "");
    }
    else {
      button = new JToggleButton();
      group.add(button);
    }

    button.setActionCommand(action_command);
    button.addActionListener(this);

    // Zero margins let the 32-pixel icon fill the button.
    button.setMargin(new Insets(0, 0, 0, 0));

    button.setToolTipText(button_tool_tips.get(action_command));

    if (icon != null) {
      button.setIcon(icon);
    }
    else {
      button.setText(title);
    }

    button.setFocusPainted(false);

    return button;
  }

  public void actionPerformed(ActionEvent evt) {
    // Dispatches on the action command string; an unmatched command does nothing.
    String cmd = evt.getActionCommand();

    if (cmd.equals("line_2d")) {
      graph_options.setGraphType(GraphPane.LINE_GRAPH_2D);
    }
    else if (cmd.equals("line_3d")) {
      graph_options.setGraphType(GraphPane.LINE_GRAPH_3D);
    }
    else if (cmd.equals("bar_2d")) {
      graph_options.setGraphType(GraphPane.BAR_GRAPH_2D);
    }
    else if (cmd.equals("bar_3d")) {
      graph_options.setGraphType(GraphPane.BAR_GRAPH_3D);
    }
    else if (cmd.equals("pie_2d")) {
      graph_options.setGraphType(GraphPane.PIE_GRAPH_2D);
    }
    else if (cmd.equals("pie_3d")) {
      graph_options.setGraphType(GraphPane.PIE_GRAPH_3D);
    }
    else if (cmd.equals("data_grid")) {
      graph_options.setGraphType(GraphPane.DATA_GRID);
    }
    else if (cmd.equals("options_dialog")) {
      // A new dialog is built on each click, bound to the same graph_options the toolbar edits.
      GraphOptionsDialog dialog = new GraphOptionsDialog(graph_options);
      EclipseWindowController.showDialog(
        delegate.getParentContentPane(), dialog, true);
    }
  }

  protected class MenuBorder
    extends AbstractBorder {

    /**
     * Delegates to the two-argument form with a fresh Insets, so the result is never shared.
     */
    public Insets getBorderInsets(Component c) {
      return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    public Insets getBorderInsets(Component c, Insets i) {
      if (i == null) { // Shouldn't get null with the above
        i = new Insets(0, 0, 0, 0); // implementation but no harm
      }

      // The 6-pixel side holds the grip strip: the top when vertical, the left when horizontal. A
      // horizontal bar gets top 1, left 6, bottom 1, right 1.
      if (GraphToolBar.this.getOrientation() == JToolBar.VERTICAL) {
        i.top = 6;
        i.left = i.bottom = i.right = 1;
      }
      else {
        i.top = i.bottom = i.right = 1;
        i.left = 6;
      }

      return i;
    }

    public void paintBorder(Component c,
                            Graphics g,
                            int x, int y,
                            int width, int height) {
      // The branch must match getBorderInsets so the grip lands inside the 6-pixel inset.
      if (GraphToolBar.this.getOrientation() == JToolBar.VERTICAL) {
        paintVertical(c, g, x, y, width, height);
      }
      else {
        paintHorizontal(c, g, x, y, width, height);
      }
    }

    public void paintVertical(Component c,
                              Graphics g,
                              int x, int y,
                              int width, int height) {
      // The color is saved and the origin translated, then both are restored at the end so the
      // caller's Graphics is left as it was.
      Color sv_color = g.getColor();
      Color shadow = UIManager.getColor("controlShadow");

      g.translate(x, y);

      // White top and left edges with shadow bottom and right edges give a raised bevel.
      g.setColor(Color.white);
      g.drawLine(0, 0, width - 1, 0);
      g.drawLine(0, 0, 0, height - 1);

      g.setColor(shadow);
      g.drawLine(width - 1, 0, width - 1, height - 1);
      g.drawLine(0, height - 1, width - 1, height - 1);

      g.setColor(Color.white);
      // Grip strip: with width 40, the white rectangle spans x 4..35 and y 3..5, and the shadow
      // lines redraw its bottom (y 5) and right (x 35). That keeps it within rows 0..5 of the top
      // inset.
      g.drawRect(4, 3, width - 9, 2);
      g.setColor(shadow);
      g.drawLine(4, 5, width - 5, 5);
      g.drawLine(width - 5, 3, width - 5, 5);

      g.translate(-x, -y);
      g.setColor(sv_color);
    }

    public void paintHorizontal(Component c,
                                Graphics g,
                                int x, int y,
                                int width, int height) {
      Color sv_color = g.getColor();
      Color shadow = UIManager.getColor("controlShadow");

      g.translate(x, y);

      g.setColor(Color.white);
      g.drawLine(0, 0, width - 1, 0);
      g.drawLine(0, 0, 0, height - 1);

      g.setColor(shadow);
      g.drawLine(width - 1, 0, width - 1, height - 1);
      g.drawLine(0, height - 1, width - 1, height - 1);

      g.setColor(Color.white);
      // Mirror of the vertical grip: x 3..5 and y 4..height-5, inside the 6-pixel left inset.
      g.drawRect(3, 4, 2, height - 9);
      g.setColor(shadow);
      g.drawLine(5, 4, 5, height - 5);
      g.drawLine(3, height - 5, 5, height - 5);

      g.translate(-x, -y);
      g.setColor(sv_color);
    }

  } // End class MenuBorder

}
