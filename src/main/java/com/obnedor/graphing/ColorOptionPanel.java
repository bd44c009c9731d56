package com.obnedor.graphing;

import com.obnedor.DynArray;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.EclipseColorEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Panel for choosing the legend colors of a graph as well as its axis,
 * grid and background colors.
 */

public class ColorOptionPanel extends JPanel implements GraphChangeListener,
  TableInputChangeListener, ActionListener
{
  public ColorOptionPanel(GraphOptions graphOpts)
  {
    go = graphOpts;
    go.addGraphChangeListener(this);
    table = createTable();
    table.addTableInputChangeListener(this);

    updateTableData();
    scroll = new JScrollPane(table);
    scroll.setPreferredSize(new Dimension(500, 350));
    scroll.setBorder(new TitledBorder("Grouping Colors"));

    setLayout(new BorderLayout());
    add(scroll, BorderLayout.CENTER);
    add(makeButtonPanel(), BorderLayout.SOUTH);
  }

  /**
   * Returns a panel containing buttons to set axis, grid, and background
   * colors
   *
   * @return JPanel
   */
  private JPanel makeButtonPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(2, 4, 5, 5));
    panel.setBorder(new TitledBorder("Graph Colors"));

    // The integers are the GraphOptions field numbers that each button edits; stateChanged and
    // actionPerformed use the same numbers.
    createSet(axisColorButton, axisColorPatch, "Axis Color", axisColorID,
      17);
    createSet(gridColorButton, gridColorPatch, "Grid Color", gridColorID,
      16);
    createSet(backColorButton, backColorPatch, "Background", backColorID,
      0);

    axisColorButton.setToolTipText("Set Axis and Pie Border Color");
    gridColorButton.setToolTipText("Set Color of Helper Grid");
    backColorButton.setToolTipText("Set Background For Graphing Area");

    panel.add(axisColorButton);
    panel.add(gridColorButton);
    panel.add(backColorButton);

    panel.add(axisColorPatch);
    panel.add(gridColorPatch);
    panel.add(backColorPatch);

    return panel;
  }

  private void updateTableData()
  {
    EDynArray data = new EDynArray();

    for(int ix = 1; ix <= go.getLegendCount(); ix++)
    {
      data.set(ix, 1, go.getLegendText(ix));

      // get the color by the index of the bar being displayed
      String colorString = Tools.colorToHexString(go.getLegendColor(ix));

      data.set(ix, 2, colorString);
    }

    table.setData(data);
    table.repaint();
  }

  private EclipseTable createTable()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[2];

    cols[0] = TableColumnFactory.createInputTableColumn
      ("Status", null, 12, false, false, false, 12);

    cols[1] = new EclipseTableColumn("Graphic Color",
      new EclipseColorEditor(), new ColorPatchRenderer(), null, true, 10);

    return new EclipseTable(cols, false, false, false);
  }

  /**
   * This reacts to changes in the graph options for the legend items
   * and the axis, grid and background colors
   *
   * @param source Object
   * @param option int
   * @param value Object
   */
  public void stateChanged(Object source, int option, Object value)
  {
    // Options 27 and 19 both rebuild the whole table from the legend entries.
    if(option == GraphOptions.LEGEND_TEXT
      || option == GraphOptions.LEGEND_COLORS)
    {
      updateTableData();
    }
    else if(option == GraphOptions.AXIS_COLOR)
    {
      axisColorPatch.setColor((Color) value);
     }
    else if(option == GraphOptions.GRID_COLOR)
    {
      gridColorPatch.setColor((Color) value);
      }
    else if(option == GraphOptions.BACKGROUND_COLOR)
    {
      backColorPatch.setColor((Color)value);
    }
  }

  /**
   * Update the GraphOptions legend colors from the colors entered
   * in the table
   *
   * @param e TableInputChangeEvent
   */
  public void inputValueChanged(TableInputChangeEvent e)
  {
    DynArray temp = new DynArray();
    for(int ix = 1; ix <= go.getLegendCount(); ix++)
    {
      // Table rows are zero-based while the legend entries are one-based.
      String disp_value = table.getIDValueAt(ix - 1, 1);

      // filter out transparency bits from incoming color
      int colorInt = Integer.decode(disp_value).intValue()
        & Integer.decode("#ffffff").intValue();

      // Masking removes the alpha part; toHexString has no leading zeros, so 0x0000ff becomes
      // "#ff".
      String colorString = "#" + Integer.toHexString(colorInt);

      temp.set(ix, colorString);
    }
    go.setLegendColors(temp);
  }

  /**
   * Set up a button that will call for a color chooser
   *
   * @param button EButton
   * @param patch ColorPatch
   * @param text String
   * @param ID String
   * @param option int
   */
  private void createSet(EButton button, ColorPatch patch, String text,
    String ID, int option)
  {
    button.setText(text);
    button.setActionCommand(ID);
    button.addActionListener(this);
    patch.setColor((Color) go.getField(option));
  }

  public void actionPerformed(ActionEvent e)
  {
    String ID = e.getActionCommand();
    if(ID.equals(axisColorID))
    {
      getColor(axisColorButton, axisColorPatch, 17,
        "Axis");
    }
    else if(ID.equals(gridColorID))
    {
      getColor(gridColorButton, gridColorPatch, 16,
        "Grid");
    }
    else if(ID.equals(backColorID))
    {
      getColor(backColorButton, backColorPatch, 0,
        "Background");
    }
  }

  private void getColor(EButton button, ColorPatch patch, int option, String visibleName)
  {
    Color localColor = (Color) go.getField(option);
    localColor = JColorChooser.showDialog(button, "Choose " + visibleName +
      " Color", localColor);

    // A null result means the chooser was cancelled, and the color is left unchanged.
    if(localColor == null)
    {
      return;
    }

    patch.setColor(localColor);
    // This call also reaches stateChanged, which sets the same patch color again.
    go.setField(option, localColor);
  }


  ///////////////////////
  // MEMBER DATA

  private JScrollPane scroll;
  private EclipseTable table;
  private GraphOptions go;

  private EButton axisColorButton = new EButton("axisColorButton", "");
  private ColorPatch axisColorPatch = new ColorPatch();
  private String axisColorID = "axisColor";

  private EButton gridColorButton = new EButton("gridColorButton", "");
  private ColorPatch gridColorPatch = new ColorPatch();
  private String gridColorID = "gridColor";

  private EButton backColorButton = new EButton("backColorButton", "");
  private ColorPatch backColorPatch = new ColorPatch();
  private String backColorID = "backColor";
}
