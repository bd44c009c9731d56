/*
 * Edits a control record that maps term IDs to freight restrictions. Attribute 1 holds the term
 * IDs and attribute 2 holds, at the same position, that term's restrictions as 1-based positions
 * in the fixed restriction list. Choosing a term loads its restrictions into a one-column table.
 * saveEntry writes the table back into the working copy under lastTerm before another term is
 * loaded, when a row is deleted, and on save. saveImpl asks for a reason and writes the working
 * copy, compared against the record read at startup.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** Class to manage freight restrictions for each term.
 *
 */
public class VendorFreightTerms extends ControlRecordEditor implements TableInputChangeListener, DeleteabilityVerifier
{
  protected EclipseTable table;

  protected EDynArray record;

  /**
   * Working copy that all edits go to; record stays as first read and is passed to updateRecord as
   * the old value.
   */
  protected EDynArray newRecord;

  protected InputField termIdInput;

  /**
   * The position plus one is the code stored in attribute 2; for example, code 3 maps to
   * restrictArray[2], "Require A Freight Vendor".
   */
  protected String[] restrictArray;

  protected boolean changed=false;

  /**
   * Term whose restrictions the table currently shows; while it is empty, saveEntry writes
   * nothing.
   */
  protected String lastTerm="";

  /**
   * Table row last edited; checkUnique skips its check while this is -1.
   */
  protected int lastRow=-1;

  private static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);

  // IMPORTANT: These are in the order they should appear in the table and the order that
  // is stored in the control record. DO NOT CHANGE!!!
  private static final String
    restrictions="Warn On Freight Entry,Do Not Allow Freight,Require A Freight Vendor,Require Freight When Received,Do Not Allow A Freight Vendor,Require BOL When Received";

  protected JPanel buildUI()
  {
    saveButton.setEnabled(false);

    record=getOldRecord();
    newRecord=new EDynArray(record);

    restrictArray=restrictions.split(",");

    return buildSelectionPanel();
  }

  protected JPanel buildSelectionPanel()
  {
    // main selection panel
    JPanel selectionPanel=new JPanel(new BorderLayout(2, 15));

    InputPanel termPanel=new InputPanel();

    // Term choices come from attribute 1 of newRecord; this validation is rebuilt whenever a term
    // is added or removed.
    Validation termValidation=new Validation("D:,"+newRecord.get(1),null);
    Validation resValidation=new Validation("D:,"+restrictions,null);

    termIdInput=new InputField("idInput",termValidation,30,true);
    termIdInput.addInputChangeListener(this);

    termPanel.add("Term ID",termIdInput);
    selectionPanel.add(termPanel,BorderLayout.NORTH);

    EclipseTableColumn[] cols=new EclipseTableColumn[1];

    cols[0]=TableColumnFactory.createInputTableColumn("Freight Restrictions",resValidation,35,true,false,true,40);

    table=new EclipseTable(cols,true);
    table.addTableInputChangeListener(this);
    table.setHelpID("valueTable");
    // Stays disabled until setTableData loads a term.
    table.setEnabled(false);
    table.setDeleteabilityVerifier(this);
    table.setBorder(BorderFactory.createLineBorder(Color.gray));

    selectionPanel.add(table.getScrollContainer(),BorderLayout.CENTER);
    selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

    EButton newButton=new EButton("newButton","New");
    newButton.setMnemonic('N');
    newButton.addActionListener(this);
    buttonPanel.add(newButton);

    EButton deleteButton=new EButton("deleteButton","Delete ID");
    deleteButton.setMnemonic('D');
    deleteButton.addActionListener(this);
    buttonPanel.add(deleteButton);

    return selectionPanel;
  }

  protected void setTableData(String termID)
  {
    EDynArray data=new EDynArray();

    int index=getIndex(termID);

    // An index of 0 means the term is not stored yet, so the table is shown empty.
    if (index>0)
    {
      int count=newRecord.dcount(2,index);
      for (int i=1; i<=count; i++)
      {
        String sIndex=newRecord.toString(2,index,i);

        try
        {
          // Non-numeric or out-of-range codes throw and are skipped; for example, "7" overruns the
          // six-entry array.
          int pos=Integer.parseInt(sIndex);

          data.set(i,restrictArray[pos-1]);
        }
        catch (Exception ex)
        {
          // skip invalid restriction entries
        }
      }
    }

    table.setData(data);

    table.setEnabled(true);
  }

  public void actionPerformed(ActionEvent ev)
  {
    String cmd=ev.getActionCommand();

    // Writes the current table into newRecord and marks the record as changed.
    if (cmd.equals("Delete"))
    {
      saveEntry();

      changed=true;
      saveButton.setEnabled(true);
    }
    else if (cmd.equals("Delete ID"))
    {
      String termID=termIdInput.getID();

      if (!termID.equals(""))
      {
        String message="Do you want to delete the entry for "+termID+"?";
        int ans=EclipseOptionPane.showYesNoCancelDialog("deleteOption",this,message);

        if (ans==EclipseOptionPane.YES_OPTION)
        {
          int index=getIndex(termID);
          if (index>0)
          {
            // Removes the term and its codes at the same index, so attributes 1 and 2 stay
            // aligned.
            newRecord.remove(1,index);
            newRecord.remove(2,index);
            changed=true;
            saveButton.setEnabled(true);

            Validation termValidation=new Validation("D:,"+newRecord.get(1),null);
            termIdInput.setValidation(termValidation);

            // Clearing lastTerm keeps a later saveEntry from appending the deleted term again.
            lastTerm="";
            lastRow=-1;
          }

          termIdInput.setValue("","",true);
        }
      }
    }
    else if (cmd.equals("New"))
    {
      EDynArray newGroupID=EclipseOptionPane.showInputDialog("newTermId",this,"Enter a new term ID name");
      // The ID is trimmed and upper-cased; it is stored in newRecord only when saveEntry finds it
      // as lastTerm and, with getIndex returning 0, appends it.
      String newID=Tools.trim(newGroupID.toString(1),3);
      newID=newID.toUpperCase();

      if (!newID.equals(""))
      {
        termIdInput.setValue(newID,newID,true);

        changed=true;
        saveButton.setEnabled(true);
      }
    }
    else if (cmd.equals("Save"))
    {
      // Saving goes ahead only if the shown table has no duplicate restriction.
      if (saveEntry()) super.actionPerformed(ev);
    }
    else
    {
      super.actionPerformed(ev);
    }
  }

  public void inputValueChanged(TableInputChangeEvent ev)
  {
    saveButton.setEnabled(true);

    changed=true;

    lastRow=table.getSelectedRow();

    checkUnique();
  }

  /**
   * Compares the ID at lastRow with every other non-blank row. At the first duplicate it shows an
   * error, blanks the selected row and returns false. For example, with "Do Not Allow Freight" in
   * rows 0 and 2 and lastRow 2, row 2 is cleared.
   */
  public boolean checkUnique()
  {
    boolean ok=true;

    int row=table.getSelectedRow();

    if (lastRow>-1)
    {
      String value=table.getIDValueAt(lastRow,0);

      int count=table.getRowCount();
      for (int i=0; i<count; i++)
      {
        String res=table.getIDValueAt(i,0);

        if (i!=lastRow && !res.equals("") && res.equals(value))
        {
          String message="The restriction \""+res+"\" is already\nspecified and cannot be entered again";
          EclipseOptionPane.showMessageDialog("ErrDialog",this,message,getTitle(),EclipseOptionPane.ERROR_MESSAGE);

          table.setValueAtAbsolute("",row,0,false);
          table.selectCellAt(row,0);

          ok=false;
          break;
        }
      }
    }

    return ok;
  }

  public void inputValueChanged(InputChangeEvent ev)
  {
    Object src=ev.getSource();

    if (src.equals(termIdInput))
    {
      String termID=termIdInput.getID();

      // The order matters: the old term's table is stored under lastTerm before it is replaced.
      // Reversing the two steps would file the new term's rows under the old term.
      saveEntry();
      setTableData(termID);

      lastTerm=termID;
    }
  }

  protected int saveImpl()
  {
    // With no changes, it reports status 3 without showing a dialog.
    if (!changed) return 3;

    StringBuffer reason = new StringBuffer();
    String label = "Changes have been made. Do you want to save the changes?";
    int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("reasonDialogScreen",this, false, label, reason,
      2);
    if (reasonRetVal == EclipseOptionPane.OK_OPTION)
    {
      String changeReason = reason.toString();
      // A blank reason is stored as "**".
      if (changeReason.equals("")) changeReason = "**";
      String errMsg = Tools.updateRecord(this,controlID,getNewRecord(),record,false,
        changeReason, "CONTROL", false, true);

      // A failed update returns 0 and keeps changed set; success returns 3. Any other dialog
      // answer is returned unchanged.
      if (!errMsg.equals(""))
      {
        reasonRetVal=0;
        String message = "Control file could not be updated: " + errMsg;
        EclipseOptionPane.showMessageDialog("ErrDialog",this,message,getTitle(),EclipseOptionPane.ERROR_MESSAGE);
        LOGGER.error(message);
      }
      else
      {
        changed=false;
        reasonRetVal=3;
      }
    }

    return reasonRetVal;
  }

  public EDynArray getNewRecord()
  {
    EDynArray newrec=record;

    // If the table holds a duplicate, the original record is returned instead of the working copy.
    if (saveEntry()) newrec=newRecord;

    return newrec;
  }

  /**
   * Linear search of attribute 1 that returns the first exact match, 1-based, or 0 if the term is
   * absent.
   */
  protected int getIndex(String termID)
  {
    int index=0;

    int count=newRecord.dcount(1);

    for (int i=1; i<=count; i++)
    {
      String term=newRecord.toString(1,i);

      if (term.equals(termID))
      {
        index=i;
        break;
      }
    }

    return index;
  }

  protected boolean saveEntry()
  {
    boolean ok=true;

    // The assignment in the condition runs checkUnique only when a term is loaded; otherwise ok
    // stays true and nothing is written.
    if (!lastTerm.equals("") && (ok=checkUnique()))
    {
      EDynArray newEntry=new EDynArray();

      int resCount=restrictArray.length;
      int count=table.getRowCount();
      for (int i=0; i<count; i++)
      {
        String res=table.getIDValueAt(i,0);

        if (!res.equals(""))
        {
          // Converts each restriction name to its 1-based code; names not in the list are dropped.
          // For example, "Require BOL When Received" has j=5 and is stored as 6.
          for (int j=0; j<resCount; j++)
          {
            if (restrictArray[j].equals(res))
            {
              newEntry.append(1,j+1);

              break;
            }
          }
        }
      }

      int index=getIndex(lastTerm);

      if (index>0)
      {
        newRecord.set(1,index,lastTerm);
        newRecord.set(2,index,newEntry.lowerString(1));
      }
      else
      {
        // A new term and its codes are appended together so both attributes get the same new
        // position.
        newRecord.append(1,lastTerm);
        newRecord.append(2,newEntry.lowerString(1));

        Validation termValidation=new Validation("D:,"+newRecord.get(1),null);
        termIdInput.setValidation(termValidation);
      }
    }

    return ok;
  }

 /**
    * Confirm the deletion of a restriction row
    */
    public boolean verifyDeleteability(int row)
    {
      boolean ok=false;

      // A row of -1 returns false, so nothing is deleted.
      if (row>-1)
      {
        String message="Do you want to delete the entry for \""+table.getDisplayValueAt(row,0)+"\"";
        int ans=EclipseOptionPane.showYesNoCancelDialog("deleteOption",this,message);

        if (ans==EclipseOptionPane.YES_OPTION)
        {
          // Writes the table into newRecord and marks the record as changed before letting the
          // deletion go ahead.
          saveEntry();

          ok=true;
          changed=true;
          saveButton.setEnabled(true);
        }
      }

      return ok;
    }

}
