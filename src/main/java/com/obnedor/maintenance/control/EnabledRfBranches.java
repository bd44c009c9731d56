package com.obnedor.maintenance.control;

import com.obnedor.AddOnProducts;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Read-only view of the RF-enabled branches; it is shown only when the security check passes.
 */
public class EnabledRfBranches extends ControlRecordEditor
{
  /**
   * Table used for displaying the enabled Branches
   */
  protected EclipseTable table;
  protected InputField authField;
  protected InputField enabledField;

  protected boolean authorized = false;

  @Override
  protected JPanel buildUI()
  {
    // eliminate the save button, only exit is allowed
    buttonPanel.remove(saveButton);
    // Nothing here is editable, so the save and log buttons are removed.
    buttonPanel.remove(logButton);

    JPanel selectionPanel = new JPanel(new BorderLayout(2,15));

    InputPanel labelPanel = new InputPanel();
    // show the authorized branches
    authField = new InputField("authInput", null, 20, true);
    authField.setEditable(false);
    labelPanel.add("Authorized Branches", authField);
    // show the enabled branches
    enabledField = new InputField("enableInput", null, 20, true);
    enabledField.setEditable(false);
    labelPanel.add("Enabled Branches", enabledField);
    // add the panel
    selectionPanel.add(labelPanel, BorderLayout.NORTH);

    EclipseTableColumn[] cols = new EclipseTableColumn[1];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Branches", false, 40);
    table = new EclipseTable(cols, false);
    table.setHelpID("brTable");
    table.setBorder(BorderFactory.createLineBorder(Color.gray));

    selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
    // now even a border for the window
    selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

    // set the initial values
    setTableData();
    return selectionPanel;
  }

  /**
   * check authorization and set the table values if authorized
   * 
   */
  protected void setTableData()
  {
    try
    {
      // find out if the we are authorized to do this or not
      EclipseSubroutine subr = new EclipseSubroutine("UT.SEC3", 4);
      // Argument 0 "8" and argument 3 "1" are passed to UT.SEC3, and a "1" back in argument 1
      // means authorized.
      subr.setArg(0, "8");
      subr.setArg(3, "1");
      subr.call();
      String auth = subr.getArg(1);
      if (auth.equals("1"))
      {
      authorized = true;
      // we are authorized to see the authorized branches
      subr = new EclipseSubroutine("CALC.RF.ENABLED", 1);
      // returns the enabled branches
      subr.call();
      EDynArray data = new EDynArray(subr.getArg(0));
      // get the authorized branches
      int val = AddOnProducts.getLicenseCount(8);
      table.setData(data);
      authField.setValue("" + val);
      // The enabled count is the number of values in the returned list.
      enabledField.setValue("" + data.dcount());
      }
    }
    catch (SessionException ex)
    {
      // On a session error, authorized stays false, so frameOpened then closes the window.
      EclipseOptionPane.showErrorMessage("getError", this, "Error fetching enabled branch data: " + ex.getMessage());
    }
  }

  /**
   * We need to catch the frameOpened event to close the frame if the add-on authorization failed
   */
  public void frameOpened(EclipseFrameEvent evt)
  {
      // The window is closed here rather than in buildUI, after the frame is open.
      if (!authorized)
      {
        EclipseOptionPane.showErrorMessage("authError", this, "Add-on authorization check failed");
        closeWindow();
      }
  }

  @Override
  protected int saveImpl()
  {
    // nothing is saved here, so just report success
    return 3;
  }

  @Override
  public EDynArray getNewRecord()
  {
    // nothing is saved here, so just return an empty record
    EDynArray newRec = new EDynArray();
    return newRec;
  }
}
