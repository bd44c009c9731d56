package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Maintenance Editor for the Inventory Control record (Template ID - B2B.INVTY.CONTROL)
 */
public class B2bInventoryControlMaint extends ControlRecordEditor implements TableInputChangeListener {

  /**
   * Record layout per branch index b: attribute 1 holds the branch, 2 the branch input ID, and 3
   * the rank. Attributes 4 and 5 hold six subvalues each, for the basis and the multiplier of
   * ranks A to F.
   */
  protected EclipseTable table; //table with the rank data
  protected EDynArray newRecord; // new record we will save
  protected BranchInputField branchInput;
  protected InputField rankInput;
  protected String lastBranch="";

  protected String changedBranches = "";
  protected boolean changed = false;

  private static final String letters = "A\u00feB\u00feC\u00feD\u00feE\u00feF";


  /**
   * Builds the UI for the editor
   */
  
  @Override
  protected JPanel buildUI() {
    JPanel editPanel = new JPanel(new BorderLayout());
    newRecord = Tools.readRecord("MISC.DATA", "B2B.INVTY.CONTROL"); // read our template
    saveButton.setEnabled(false);

    controlID = "B2B.INVTY.CONTROL";
    editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
    return editPanel;
  }

  /**
   * Builds the UI panel
   *
   * @return JPanel the input panel built
   */
  protected JPanel buildSelectionPanel() {

    JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));

    InputPanel inputPanel = new InputPanel();

    // Builds UI
    Validation val = new Validation("D:,Available,Order Point,Line Point","");

    branchInput = new BranchInputField("branchInput", 20, true, false, false);
    branchInput.addInputChangeListener(this);
    inputPanel.add("Br/Tr/ALL", branchInput);

    rankInput = new InputField("rankInput", null, 24, false);
    rankInput.addInputChangeListener(this);
    inputPanel.add("Rank Number", rankInput);
    inputPanel.addSeparator();

    EclipseTableColumn cols[] = new EclipseTableColumn[3];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Rank",false, 10);
    cols[1] = TableColumnFactory.createInputTableColumn("Basis", val, 25 ,false, false, true,25);
    cols[2] = TableColumnFactory.createNumberColumn("Multiplier",6,2,2,true,10);

    table = new EclipseTable(cols,false);
    table.addTableInputChangeListener(this);
    table.setHelpID("invenTable");
    table.setEnterToTabMap();

    table.setBorder(BorderFactory.createLineBorder(Color.gray));

    selectionPanel.add(inputPanel, BorderLayout.NORTH);
    selectionPanel.add(table.getScrollContainer(),BorderLayout.CENTER);
    selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
    table.setEnabled(false);
    rankInput.setEnabled(false);
    return selectionPanel;
  }

  /**
   * Called on menu or button action
   *
   * @param evt the action occuring
   */
  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();
    if (cmd.equals("View Log")) {
      MaintenanceLog maintLog = new MaintenanceLog("MISC.DATA", "B2B.INVTY.CONTROL", cmpRec.get(1).toString());
      EclipseWindowController.showDialog(this,maintLog, true);
    }
    else {
      super.actionPerformed(evt);
    }
  }

  /**
   * Sets the data fro an edited section
   *
   * @param brIndex the branch index to get the data for
   */
  protected void setData(int brIndex) {
    EDynArray data = new EDynArray(letters);
    for (int i = 1; i <= 6; i++) {
      data.set(i,2, newRecord.toString(4,brIndex,i));
      data.set(i,3, newRecord.toString(5,brIndex,i));
    }

    rankInput.setValue(newRecord.toString(3,brIndex,1));
    table.setData(data);
    table.setEnabled(true);
    rankInput.setEnabled(true);
  }

  /**
   * Gets called on data change in the table
   *
   * @param ev info about the value changed
   */
  public void inputValueChanged(TableInputChangeEvent ev) {
    changed = true;
    saveButton.setEnabled(true);
  }

  /**
   * Gets called on data change in the input fields
   *
   * @param ev info about the value changed
   */
  public void inputValueChanged(InputChangeEvent ev) {
    Object src = ev.getSource();
    if (src.equals(branchInput)) {
      saveRecord();
      lastBranch = branchInput.getID();
      int index = getBranchIndex(lastBranch);
      setData(index);
    }
    else {
      changed =true;
      saveButton.setEnabled(true);
    }
  }

  /**
   * Saves the changes if there are any
   *
   * @return the result of the save
   */
  protected int saveImpl() {
    int reasonRetVal = 3;

    if (changed) {
      reasonRetVal = EclipseOptionPane.showSaveDialog("saveDialog", this);
      if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
        EDynArray record = getNewRecord();
        Tools.writeRecord("MISC.DATA", "B2B.INVTY.CONTROL", record);
        changed = false;
        saveButton.setEnabled(false);
        reasonRetVal = 3;
        Tools.addComment("MISC.DATA", "B2B.INVTY.CONTROL", "Changes made to branch data");
      }
      else if (reasonRetVal == 1) {
        reasonRetVal = 3;
      }
    }
    return reasonRetVal;
  }

  /**
   * gets the new record
   *
   * @return EDynArray the new record
   */
  public EDynArray getNewRecord() {
    saveRecord(); // gets folded away if nothing to do
    return newRecord;
  }

  /**
   * Gets the record index to use for a branch
   * 
   *
   * @param branch the branch to get the index for
   * @return int the record index to use this branch
   */
  protected int getBranchIndex(String branch) {
    int index = 0;
    int count = newRecord.dcount(1);
    for (int i=1; i <= count; i++) {
      String val = newRecord.toString(1,i,1);
      if (val.equals(branch)) {
        index = i;
        break;
      }
    }
    if (index == 0) index = count + 1;
    return index;
  }

  /**
   * Saves the current change for last branch
   */
  protected void saveRecord() {
    if (!lastBranch.equals("")) {
      int index= getBranchIndex(lastBranch);
      newRecord.set(1,index,1, lastBranch);
      newRecord.set(2,index,1, lastBranch);
      newRecord.set(3,index,1, rankInput.getID());

      EDynArray data = table.getData();
      for (int i = 1; i <= 6; i++) {
        newRecord.set(4, index, i, data.toString(i,2));
        newRecord.set(5, index, i, data.toString(i,3));
      }
    }
  }
}
