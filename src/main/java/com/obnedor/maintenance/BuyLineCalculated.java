/*
 * Shows a read-only table of calculated values for one buy line, filtered by branch. The
 * constructor only stores the id. initContent builds the branch field, the table and the Close
 * button. frameOpened must run after it: it seeds the branch field, fetches all rows once through
 * a host subroutine into full_data, and fills the table. Later branch changes filter full_data
 * again without calling the host, and an empty result shows an error and closes the window.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * A dialog to display buyline calculated values.
 *
 */

public class BuyLineCalculated
  extends ContentPane
  implements InputChangeListener, ActionListener
{
  private BranchInputField branch_field;
  private EclipseTable table;

  /**
   * Every row returned for this buy line, kept whole so branch changes can be filtered locally;
   * value 1 of each row holds its branch.
   */
  private EDynArray full_data;
  private String buy_line_id;

  /**
   * Constructor.
   *
   *@param  id The buy line id
   */

  public BuyLineCalculated(
    String id)
  {
    super("Buy Line Calculated Values - " +id);
    buy_line_id = id;
  }

  /**
   * Called by system when frame opens.
   *
   *@param  evt The event
   */

  public void frameOpened(EclipseFrameEvent evt)
  {
    // The branch field must hold a selection before setTableData runs, because rows are kept only
    // for selected branches.
    branch_field.setValue(new EDynArray("ALL"));
    getData();
    setTableData();
    if (full_data.equals(""))
    {
      EclipseOptionPane.showErrorMessage("frameOpened", this,
        "There are no calculated values for this buy line.");
      closeWindow();
    }
  }

  /**
   * Get the data to put in the table.
   */

  private void getData()
  {
    try
    {
      // Two arguments: the buy line id goes in at position 0, and the result comes back in
      // position 1.
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.BUYLINE.GET.CALCED", 2);
      subr.setArg(0, buy_line_id);
      subr.call();
      full_data = new EDynArray(subr.getArg(1));
    }
    catch(SessionException e)
    {
      String msg = "Error encountered while calling JAVA.BUYLINE.GET.CALCED.";
      // The message is logged along with whatever extra detail the error dialog returns, and the
      // window then closes.
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      closeWindow();
    }
  }

  /**
   * Set table data for selected branches.
   */

  private void setTableData()
  {
    EDynArray data = new EDynArray();
    EDynArray brs = branch_field.getSelectedBranches();
    int ct = full_data.dcount();
    for(int j = 1; j <= ct; j++)
    {
      String branch = full_data.get(j,1).toString();
      // Tools.locate returns a positive position only when the row's branch is in the selection.
      // For example, rows for branches 10, 20 and 30 with only 20 selected leave one row, which is
      // appended whole with set(-1, ...).
      int pos = Tools.locate(branch, brs, 1, 1);
      if (pos > 0)
      {
        data.set(-1, full_data.get(j));
      }
    }
    table.setData(data);
  }

  /**
   * Called by system when an input value changes.
   *
   *@param evt The event
   */

  public void inputValueChanged(InputChangeEvent evt)
  {
    // Only the branch field triggers a refresh, and the data is filtered again rather than fetched
    // again.
    if (evt.getSource().equals(branch_field))
    {
      setTableData();
    }
  }

  /**
   * Called by system when an action is performed.
   *
   *@param  evt The event
   */

  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getActionCommand().equals("Close"))
    {
      closeWindow();
    }
  }

  /**
   * Initialize content pane.
   */

  public void initContent()
  {
    EclipseTableColumn[] columns = new EclipseTableColumn[4];
    columns[0] = TableColumnFactory.createBranchColumn("Branch", false, 8, false, false, 8);
    columns[1] = TableColumnFactory.createNumberColumn("Average\nLead Time", 0, 0, false, 12);
    columns[2] = TableColumnFactory.createDateColumn("Last\nLine Buy", false, 12);
    columns[3] = TableColumnFactory.createDateColumn("Last\nSuggested", false, 12);
    table = new EclipseTable(columns, false, true, false);
    table.setHelpID("buyTable");
    setLayout(new BorderLayout());
    add(createTopPanel(), BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(createButtonPanel(), BorderLayout.SOUTH);
    addF12Action();
  }

  /**
   * Create the top panel.
   *
   *@return  panel
   */

  private JPanel createTopPanel()
  {
    // The field is created here, so initContent must run before frameOpened or inputValueChanged
    // use it.
    branch_field = new BranchInputField("branch_inp", 8, 1,
      false, true);
    branch_field.addInputChangeListener(this);
    InputPanel panel = new InputPanel();
    panel.add("Branch/Territory", 'B', branch_field);
    return panel;
  }

  /**
   * Create the button panel.
   *
   *@return  panel
   */

  private JPanel createButtonPanel()
  {
    // The action command Close is the one actionPerformed checks.
    EButton button = new EButton("", "Close", 'C', this);
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    panel.add(button);
    return panel;
  }

  /**
   * CLASS_NAME comes before LOGGER because static fields initialize in text order and LOGGER reads
   * it.
   */
  private final static String CLASS_NAME = BuyLineCalculated.class.getName();
  private final static Logger LOGGER = Logger.getLogger(BuyLineCalculated.CLASS_NAME);

}
