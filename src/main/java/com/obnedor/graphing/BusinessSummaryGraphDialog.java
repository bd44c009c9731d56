/*
 * Builds a dialog where the user ticks up to three category columns and up to five value rows,
 * then on Create copies the matching cells of the data table into a grid and opens a graph window
 * for it. The constructor only stores the headers and data, and initContent builds the check
 * boxes, title field, buttons and toolbar around a fresh GraphOptions that this dialog listens to.
 * The title field and the graph options' north title are kept in step in both directions, and Exit
 * or F12 closes the window.
 */
package com.obnedor.graphing;

import com.obnedor.ContentPane;
import com.obnedor.DynArray;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A dialog for displaying the basic options for a business summary bar graph.
 */

public class BusinessSummaryGraphDialog extends ContentPane implements
  GraphChangeListener
{
  /**
   * col_headers supplies the category labels at positions 1 to 3, and data is indexed by value row
   * and category column in createGraph.
   */
  public BusinessSummaryGraphDialog(String title, DynArray col_headers, DynArray data)
  {
    this.col_headers = col_headers;
    this.data = data;
    setTitle(title);
  }

  public void initContent()
  {
    gop = new GraphOptions();
    gop.addGraphChangeListener(this);
    last_graph_type = gop.getGraphType();

    // Labels come from header positions 1, 2 and 3, so col_headers needs at least those entries;
    // getSelectedCategories reads the same positions back.
    day_box = new EclipseCheckBox("dayCheckBox", col_headers.get(1).toString());
    month_box = new EclipseCheckBox("monthCheckBox", col_headers.get(2).toString());
    year_box = new EclipseCheckBox("yearCheckBox", col_headers.get(3).toString());

    sales_box = new EclipseCheckBox("salesCheckBox", "Sales");
    cogs_box = new EclipseCheckBox("cogsCheckBox", "COGS");
    gp_box = new EclipseCheckBox("gpCheckBox", "GP $");
    gp_perc_box = new EclipseCheckBox("gpPerCheckBox", "GP %");
    purch_box = new EclipseCheckBox("purchCheckBox", "Purchases");

    JPanel p = new JPanel(new GridLayout(3, 1));
    p.add(day_box);
    p.add(month_box);
    p.add(year_box);

    graph_title = new InputField("", null, -1, true);
    graph_title.setPreferredWidth(30);
    graph_title.setValue(getTitle());
    // Each edit of the title field is pushed into the graph options as the north title.
    graph_title.addInputChangeListener(new InputChangeListener()
    {
      public void inputValueChanged(InputChangeEvent e)
      {
        gop.setNorthTitle(e.getNewDisplayString());
      }
    });

    InputPanel inp = new InputPanel();
    inp.add("Graph Title", graph_title);

    JPanel p1 = new JPanel(new GridLayout(5, 1));
    p1.add(sales_box);
    p1.add(cogs_box);
    p1.add(gp_perc_box);
    p1.add(gp_box);
    p1.add(purch_box);

    p.setBorder(BorderFactory.createTitledBorder("Categories"));
    p1.setBorder(BorderFactory.createTitledBorder("Values"));

    JPanel total_panel = new JPanel(new BorderLayout());
    setLayout(new BorderLayout());
    total_panel.add(inp, BorderLayout.NORTH);

    JPanel pp1 = new JPanel(new GridLayout(1, 2));
    pp1.add(p);
    pp1.add(p1);

    total_panel.add(pp1, BorderLayout.CENTER);

    JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    bp.add(new EButton("", "Create", 'C', this));
    bp.add(new EButton("", "Exit", 'x', this));
    total_panel.add(bp, BorderLayout.SOUTH);

    add(total_panel, BorderLayout.CENTER);
    // The toolbar is given the same gop that this dialog listens to.
    GraphToolBar gtb = new GraphToolBar(this, gop);
    add(gtb, BorderLayout.NORTH);

    createActionMap();
  }

  public void actionPerformed(ActionEvent e)
  {
    // Dispatches on the action command of the Create and Exit buttons built in initContent; any
    // other command is ignored.
    if(e.getActionCommand().equals("Exit"))
    {
      closeWindow();
    }
    else if(e.getActionCommand().equals("Create"))
    {
      createGraph();
    }
  }

  /**
   * Gather the selections from the panels and open a graph window
   * for them.
   */
  private void createGraph()
  {
    // Each check returns early with an error message, so no window opens unless at least one
    // category and one value are ticked.
    EDynArray sel_cats = getSelectedCategories();
    if(sel_cats == null)
    {
      EclipseOptionPane.showErrorMessage("createGraph1", this,
        "Please select a category to graph");
      return;
    }

    EDynArray sel_values = getSelectedValues();
    if(sel_values == null)
    {
      EclipseOptionPane.showErrorMessage("createGraph2", this,
        "Please select a value to graph");
      return;
    }

    // get the data for every combination of category and value
    EDynArray graph_data = new EDynArray();
    int val_ct = sel_values.dcount();
    int cat_ct = sel_cats.dcount();
    // Row i of graph_data is the i-th selected value and column j the j-th selected category. Each
    // cell is read from data at the value's position in HEADER_VALUES and the category's position
    // in col_headers. For example, with GP % and the month header ticked, the cell comes from data
    // at row 4 and column 2.
    for(int i = 1; i <= val_ct; i++)
    {
      int val_pos = Tools.locate(sel_values.get(i), HEADER_VALUES, 1);
      for(int j = 1; j <= cat_ct; j++)
      {
        int cat_pos = Tools.locate(sel_cats.get(j), col_headers, 1);
        String value = data.get(val_pos, cat_pos).toString();
        graph_data.set(i, j, value);
      }
    }

    // graph_data goes through its string form into a new DynArray, and the selected names become
    // the primary and secondary labels.
    gop.setGraphData(new DynArray(graph_data.toString()));

    gop.setPrimaryLabels(new DynArray(sel_values));
    gop.setSecondaryLabels(new DynArray(sel_cats));

    // The window gets its own GraphOptions built from gop, and its title adds the current text of
    // the title field.
    GraphTableContainer gpc = new GraphTableContainer
      (new GraphOptions(gop), "Graph - " + graph_title.getDisplayString());
    EclipseWindowController.createWindow(gpc, gpc);
  }

  private EDynArray getSelectedCategories()
  {
    EDynArray selected_cats = new EDynArray();
    if(day_box.isSelected())
    {
      selected_cats.set(-1, col_headers.get(1).toString());
     }
    if(month_box.isSelected())
    {
      selected_cats.set(-1, col_headers.get(2).toString());
     }
    if(year_box.isSelected())
    {
      selected_cats.set(-1, col_headers.get(3).toString());
     }

    // An empty string form means no box was ticked; the null return tells createGraph to show its
    // error.
    if(selected_cats.toString().equals(""))
    {
      selected_cats = null;
    }

    return selected_cats;
  }

  /**
   * Return the values that are to be displayed.
   *
   * @return EDynArray
   */
  private EDynArray getSelectedValues()
  {
    // Values are collected in the order Sales, COGS, GP $, GP %, Purchases, which differs from the
    // panel's order of GP % before GP $.
    EDynArray sel = new EDynArray();
    if(sales_box.isSelected())
    {
      sel.set(-1, "Sales");
    }
    if(cogs_box.isSelected())
    {
      sel.set(-1, "COGS");
    }
    if(gp_box.isSelected())
    {
      sel.set(-1, "GP $");
    }
    if(gp_perc_box.isSelected())
    {
      sel.set(-1, "GP %");
    }
    if(purch_box.isSelected())
    {
      sel.set(-1, "Purchases");
    }
    if(sel.toString().equals(""))
    {
      sel = null;
    }
    return sel;
  }

  private void createActionMap()
  {
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets F12 close the dialog while focus is on any component
    // inside it.
    InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap amap = getActionMap();

    EAction f12 = new EAction(this)
    {
      public void runAction(ActionEvent e)
      {
        BusinessSummaryGraphDialog.this.closeWindow();
      }
    };

    amap.put("f12", f12);
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "f12");
  }

  /**
   * Listens to changes of the graph options: remembers the graph type
   * when it changes and keeps the title field in step with the
   * graph title.
   *
   * @param source Object
   * @param option int
   * @param value Object
   */
  public void stateChanged(Object source, int option, Object value)
  {
    // Only graph type and north title changes are handled here; other options are ignored.
    if(option == GraphOptions.GRAPH_TYPE)
    {
      last_graph_type = gop.getGraphType();
    }
    else if(option == GraphOptions.NORTH_TITLE)
    {
        graph_title.setDisplayString(gop.getNorthTitle());
    }
  }

  /**
   * The position of each name here is the row of data it is read from, so this order must match
   * the rows of the data passed to the constructor.
   */
  private final EDynArray HEADER_VALUES
    = new EDynArray("Sales\u00feCOGS\u00feGP $\u00feGP %\u00fePurchases");

  ///////////////////
  // MEMBER DATA

  private EclipseCheckBox day_box;
  private EclipseCheckBox month_box;
  private EclipseCheckBox year_box;

  private EclipseCheckBox sales_box;
  private EclipseCheckBox cogs_box;
  private EclipseCheckBox gp_box;
  private EclipseCheckBox gp_perc_box;
  private EclipseCheckBox purch_box;

  private DynArray col_headers;
  private DynArray data;
  private InputField graph_title;

  protected GraphOptions gop;

  protected int last_graph_type;
}
