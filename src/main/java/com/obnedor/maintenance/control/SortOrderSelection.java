/*
 * Edits a control record that holds a list of codes, using a one-column table whose validation and
 * window title are chosen by controlID in buildUI. The current record is loaded into the table
 * when the UI is built. Cell edits are checked by checkUnique, and edits, confirmed deletes,
 * clears and recalls all set the shared changed flag and enable the save button. saveImpl writes
 * the packed list from getNewRecord back to the control record with a reason for change, and
 * resets changed only when that update succeeds. Save Work and Recall Work store and fetch the
 * list under a user-chosen ID in WORK.MISC, and that ID is kept in workID.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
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

/** Control file editor for the sort order file.  Works for the <CODE>CUST.CLASS.SORT</CODE>,
* <CODE>VEND.CLASS.SORT</CODE>, <CODE>PROD.CLASS.SORT</CODE>, and
* <CODE>CONTACT.CLASS.SORT</CODE> records of the control file.
*/
public class SortOrderSelection extends ControlRecordEditor
    implements TableInputChangeListener, DeleteabilityVerifier {

  protected EclipseTable table;
  /**
   * Last work ID that was recalled or saved; saveList offers it as the default answer.
   */
  protected String workID = "";
  /**
   * Set by every accepted user change and cleared only by a successful saveImpl, which returns 3
   * straight away while it is false.
   */
  protected boolean changed = false;

  private static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);

  public SortOrderSelection() {
    super();
  }

  protected JPanel buildUI() {
	EButton button;
    EclipseTableColumn[] cols;

    JPanel selectionPanel = new JPanel(new BorderLayout());

    // Save starts disabled and is enabled only by the handlers that set changed.
    saveButton.setEnabled(false);
    Validation val;
    // Any controlID other than the first three falls through to the contact validation and title.
    if (controlID.equals("CUST.CLASS.SORT")) {
      val = new Validation("S:VERF.DICT,CUST.CLASS", "MCU");
      setTitle("Customer Sort Order Selection");
    }
    else if (controlID.equals("VEND.CLASS.SORT")) {
      val = new Validation("S:VERF.DICT,VEND.CLASS", "MCU");
      setTitle("Vendor Sort Order Selection");
    }
    else if (controlID.equals("PROD.CLASS.SORT")) {
      val = new Validation("S:VERF.DICT,PROD.CLASS", "MCU");
      setTitle("Product Sort Order Selection");
    }
    else {
    	val = new Validation("S:VERF.DICT,CONTACT.CLASS", "MCU");
        setTitle("Contact Sort Order Selection");
    }
    cols = new EclipseTableColumn[1];
    cols[0] = TableColumnFactory.createInputTableColumn
      ("", val, 50, false, false, true, 25);

    table = new EclipseTable(cols, true);
    table.addTableInputChangeListener(this);
    table.setDeleteabilityVerifier(this);
    table.setHelpID("levelTable");
   
      table.setEnterToTabMap();
  
    table.setBorder(BorderFactory.createLineBorder(Color.gray));
    
    selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
    selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

    button = new EButton("clearButton", "Clear List");
    button.setMnemonic('C');
    button.addActionListener(this);
    buttonPanel.add(button);

    button = new EButton("saveButton", "Save Work");
    button.setMnemonic('V');
    button.addActionListener(this);
    buttonPanel.add(button);

    button = new EButton("recallButton", "Recall Work");
    button.setMnemonic('E');
    button.addActionListener(this);
    buttonPanel.add(button);

    button = new EButton("recallButton", "Remove");
    button.setMnemonic('R');
    button.addActionListener(this);
    buttonPanel.add(button);

    // The table must exist before this call, because setTableData writes into it; loading here
    // does not mark the list as changed.
    setTableData(getOldRecord());
    
    return selectionPanel;
  }

  protected void setTableData(EDynArray record) {
    EDynArray data = new EDynArray(Tools.raise(record));
    table.setData(data);
  }

  public void actionPerformed(ActionEvent ev) {
    int row;
    int result;

    // Commands are matched against the same strings used as button labels above; anything else is
    // passed to the parent editor.
    String cmd = ev.getActionCommand();
    if (cmd.equals("Remove")) {
      row = table.getSelectedRow();
      table.deleteRow(row,false);
    }
    else if (cmd.equals("Clear List")) {
      // Clearing asks for confirmation first; cancelling leaves both the data and the changed flag
      // untouched.
      result = EclipseOptionPane.showConfirmDialog
          ("clearAllConfirm", this, "This will clear all values in the list.\n\nContinue?", getTitle(),
           EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
      if (result == EclipseOptionPane.OK_OPTION) {
        table.setData(new EDynArray());
        changed = true;
        saveButton.setEnabled(true);
      }
    }
    else if (cmd.equals("Recall Work")) {
      recallList();
    }
    else if (cmd.equals("Save Work")) {
      saveList();
    }
    else {
      super.actionPerformed(ev);
    }
  }

  public boolean verifyDeleteability(int row) {
    boolean ok = false;
    // Only a non-blank row with a valid index prompts; answering anything but Yes returns false,
    // so the table keeps the row.
    String value = table.getDisplayValueAt(row, 0).trim();

    if (row > -1 && !value.equals("")) {
      String message = "Do you want to delete the entry \"" + value + "\"";
      int ans = EclipseOptionPane.showYesNoCancelDialog("deleteOption", this, message);
      if (ans == EclipseOptionPane.YES_OPTION) {
        changed = true;
        saveButton.setEnabled(true);
        ok = true;
      }
    }

    return(ok);
  }

  protected void recallList() {
    EDynArray record;
    Validation val;
    EDynArray answer;
    EDynArray data;
    int ans;
    String message;

    val = new Validation("WORK.MISC,~", "");
    // An empty answer means the dialog produced nothing, and the method then does nothing.
    answer = EclipseOptionPane.showInputDialog("newID", this, "Recall Work ID", val, 15);

    if (answer.length() > 0) {
      workID = answer.get(1, 1, 1).toString().trim();

      record = Tools.readRecord("WORK.MISC", workID);
      // A missing work record is treated as an empty list, so replacing with it empties the table.
      if (record == null) record = new EDynArray();

      message = "Append new IDs to the current list?";
      // Yes appends the recalled codes after the current rows, No replaces the list, and Cancel
      // leaves everything unchanged.
      ans = EclipseOptionPane.showYesNoCancelDialog("appendOption", this, message);

      if (ans != EclipseOptionPane.CANCEL_OPTION) {
      
        if (ans == EclipseOptionPane.YES_OPTION) {
          data = table.getData();
          data.append(data.dcount(), 1, Tools.raise(record));
          table.setData(data);
          // The warning does not undo the append: duplicates stay in the table, and saveImpl
          // refuses them until they are removed.
          if (checkUnique() != -1) {
            EclipseOptionPane.showMessageDialog
                ("ErrDialog", this,
                 "Codes must be unique and non-blank.\nDuplicates will have to be removed before you save this list",
                 getTitle(), EclipseOptionPane.ERROR_MESSAGE);
          }
          changed = true;
          saveButton.setEnabled(true);
        }
        else {
          // Replacing the list marks it changed, so it can be saved right after a plain recall.
          setTableData(record);
          changed = true;
          saveButton.setEnabled(true);
        }
      }
      
    }
  }

  protected void saveList() {
    // The previous workID is offered as the default, so saving again after a recall writes back to
    // the same work record.
    EDynArray answer = EclipseOptionPane.showInputDialog("saveID", this, "Save to Work ID", workID, 15);

    if (answer.length() > 0) {
      workID = answer.get(1, 1, 1).toString().trim();

      // A blank ID writes nothing. This path only stores the work copy and leaves the changed flag
      // and the control record alone.
      if (!workID.equals("")) {
        EDynArray newRecord = this.getNewRecord();
        Tools.writeRecord("WORK.MISC", workID, newRecord);
      }
    }
  }

  protected int saveImpl() {
    StringBuffer reason;
    int reasonRetVal;
    String message;
    String errMsg;
    EDynArray newRecord;

    // Returns 3 for nothing to save, 0 for a duplicate or failed update, and otherwise the reason
    // dialog's result, with a successful update also giving 3.
    if (!changed) {
      return 3;
    }

    int row = checkUnique();
    if (row != -1) {
    	EclipseOptionPane.showMessageDialog(
                "ErrDialog", this,
                "Codes must be unique and non-blank.", getTitle(),
                EclipseOptionPane.ERROR_MESSAGE);
        // The later duplicate of the pair is selected and blanked so the user can retype it; 0
        // stops the save.
        table.selectCellAt(row, 0);
        table.setValueAtAbsolute("", row, 0, false);
        return 0;
    } else {

    	reason = new StringBuffer();
    	reasonRetVal = EclipseOptionPane.showReasonForChangeDialog
    			(getTitle(), this, false, reason);
    	if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
    		newRecord = getNewRecord();

    		String changeReason = reason.toString();
    		// An empty reason is stored as "**" so the update always carries some reason text.
    		if (changeReason.equals("")) changeReason = "**";

    		errMsg = Tools.updateRecord(this, controlID, newRecord, getOldRecord(), false, changeReason, "CONTROL", false, true);
    		// The flag is reset only when the update succeeds, so a failed save can be retried.
    		if ( ! errMsg.equals("")) {
    			reasonRetVal = 0;
    			message = "Control file could not be updated: " + errMsg;
    			EclipseOptionPane.showMessageDialog
    			("ErrDialog", this, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
    			LOGGER.error(message);
    		} else {
    			changed = false;
    			reasonRetVal = 3;
    		}
    	}

    	return reasonRetVal;
    }
    
  }

  /**
  * Invoked whenever the "table"'s data model is changed because of user
  * interaction.  Keeps only the code part of the entered value and clears
  * the offending cell when the codes are not unique and non-blank.
  * @param ev The object containing information regarding the change.
  * @see TableInputChangeEvent
  */
  public void inputValueChanged(TableInputChangeEvent ev) {

	int row = table.getSelectedRow();
	// Takes the second '~' field of the trimmed display text and writes it back as both the
	// display value and the ID value, so the two always match in that cell.
	String value = Tools.field(table.getDisplayValueAt(row, 0).trim(), Character.valueOf('~'), 2).toString();
	  
	table.setDisplayValueAt(value, row, 0, false);
	table.setIDValueAt(value, row, 0, false);
	row = checkUnique();
	if (row != -1) {
      EclipseOptionPane.showMessageDialog
          ("ErrDialog", this, "Codes must be unique and non-blank",
           getTitle(), EclipseOptionPane.ERROR_MESSAGE);
      table.selectCellAt(row, 0);
      table.setValueAtAbsolute("", row, 0, false);
	}
    else {
      saveButton.setEnabled(true);
      changed = true;
    }
  }

  public EDynArray getNewRecord() {
	EDynArray data = table.getData();  
    EDynArray newRecord = new EDynArray();
    // Rows are 1-based. Blank rows are skipped and the rest are packed with no gaps, so rows "A",
    // "", "B" become values 1="A" and 2="B" in attribute 1.
    int count = data.dcount();
    int index = 1;
    String value;

    if (count > 0) {
      for (int i = 1; i <= count; i++) {
        value = data.toString(i, 1, 1);
        if (! value.equals("")) {
          newRecord.set(1, index++, value);
        }
      }
    }

    return(newRecord);
  }


  /**
   * Determine if any two values are identical (ignoring case) or a value is
   * blank.  If so, return the row index of the later of the compared rows.
   *
   * @return the offending row index, or -1 if all values are unique and non-blank.
   */
  protected int checkUnique() {
    String value;
    String code;
    int count;

    count = table.getRowCount();
    // Compares every pair once. For rows "ab", "x", "AB", the pair j=0, i=2 matches ignoring case,
    // so the method returns 2.
    for (int j = 0; j < count; j++) {
        value = table.getDisplayValueAt(j,0).trim();
        for (int i = j + 1; i < count; i++) {
           code = table.getDisplayValueAt(i,0).trim();
           if (code.equalsIgnoreCase(value) || value.equals("")) {
               return(i);
           }
        }
     }
     return(-1);
  }
}
