/*
 * Edits the control record that chooses how nonstock order entries are announced. Its first field
 * holds the "Notify via" choice. Its second and third fields hold, at matching positions, the
 * branches and the user to notify for each. loadData runs when the frame opens: it reads that
 * record and builds one table row per branch. getNewRecord rebuilds the record from the field and
 * the table, and saveImpl writes it only when the changed flag is set.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OENonstockNotify extends BranchSpecificEditor
{
  private InputField notifyViaField;
  private EDynArray newRec;
  private EDynArray oldRec;

  protected JPanel buildUI()
  {
    JPanel editPanel = new JPanel(new BorderLayout());
    // newRec is created here once, and getNewRecord clears and refills it on each call.
    newRec = new EDynArray();

    InputPanel retVal = new InputPanel();
    notifyViaField = new InputField("notifyVia", new Validation("D:,Eclipse Message,Tracker", ""), 42,   true);

    retVal.add(new JLabel("Notify via"), notifyViaField);
    retVal.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

    editPanel.add(retVal, BorderLayout.NORTH);
    editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
    return editPanel;
  }

  protected EclipseTableColumn[] getTableColumns()
  {
    EclipseTableColumn[] cols;
    cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Branch",false,10);

    cols[1] = TableColumnFactory.createInputTableColumn("User to Notify",
                                  new Validation("S:VERF.USER.ID", "MCU"), 30, true, false);
    return cols;
  }

  // reads the control record and fills the notify field and the branch table
  private void loadData()
  {
    oldRec = Tools.readControlRecord("OE.NONSTOCK.NOTIFY");
    notifyViaField.setValue(oldRec.get(1));
    // Must follow the read, because setTableData looks up each branch's user in oldRec.
    setTableData();
  }

  // builds the new record from the notify field and the branches that have a user
  public EDynArray getNewRecord()
  {
      newRec.clearValue();
      newRec.set(1, notifyViaField.getID());
      // A change of the "Notify via" choice alone is enough to mark the record changed.
      if (! newRec.get(1).equals(oldRec.get(1)))
      {
        changed = true;
      }

      saveData(table.getData());

      int dataCount = record.dcount();
      int brWithValue = 1;

      // Only rows whose user cell is non-empty are kept, packed without gaps. Example: for
      // branches 10, 20 and 30 with users only on 20 and 30, field 2 becomes 20,30 and field 3
      // holds their users at positions 1 and 2.
      for (int i = 1; i <= dataCount; i++)
      {
          if (!record.toString(i, 2, 1).isEmpty())
          {
              newRec.set(2, brWithValue, record.get(i, 1));
              newRec.set(3, brWithValue, record.get(i, 2, 1));
              brWithValue++;
          }
      }

      return newRec;
  }

  // method to update the data
  protected int saveImpl()
  {
    // saveImpl writes newRec as built by the last getNewRecord call. It returns 3 whether or not a
    // write was made.
    if (changed)
    {
       Tools.updateRecord(this, controlID, newRec, oldRec, false, 
                    "", "CONTROL", 1, true);
    }
    return 3;
  }


  // lists every branch, with the user stored for it in the control record
  @Override
protected void setTableData()
  {
    EDynArray allBranches = new EDynArray();
    record = new EDynArray();

    try
    {
        /* fetch branch list */
        EclipseSubroutine subr =
        new EclipseSubroutine("BRS.ALL.GET", 4);
        subr.call();
        allBranches.setValue(subr.getArg(0));
        int brCt = allBranches.dcount();
        for (int i = 1; i <= brCt; i++)
        {
            String br = allBranches.get(i).toString();
            // locate gives the branch's position in field 2 of the stored record. A result of 0 or
            // less means the branch has no stored user, so that row gets only its branch.
            int pos = oldRec.locate(br, 2, 0);
            record.set(i, 1, br);
            if (pos > 0)
            {
                // The user is taken from field 3 at the same position, which keeps branches and
                // users paired.
                record.set(i, 2, oldRec.get(3, pos));
            }
          }
      table.setData(record);
      } // end try
      catch (SessionException ex)
      {
        EclipseOptionPane.showErrorMessage("getError", this,
                    "Error fetching data: " + ex.getMessage());
      }
  }

  // load data when the frame is opened
  public void frameOpened(EclipseFrameEvent evt)
  {
    loadData();
  }

  // Method called to open the maintenance log dialog
  protected void viewLog()
  {
	MaintenanceLog maintLog = new MaintenanceLog("CONTROL",
                                   controlID, cmpRec.get(1).toString());
    EclipseWindowController.showDialog(this, maintLog, true);
  }
}
