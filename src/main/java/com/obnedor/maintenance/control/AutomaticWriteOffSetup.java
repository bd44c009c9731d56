/*
 * Edits control record AUTO.WRITEOFF.UTIL.XREF as a two-column table that pairs invoice status
 * codes with G/L accounts. buildUI creates the two validations, builds the table around them, and
 * then buildData loads rows from attributes 1 and 2. Edits in the status column are checked
 * against the other rows for duplicates. saveImpl asks for a change reason and writes the rows
 * from getNewRecord against the record that buildData kept in controlRec.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * <p>Title: AutomaticWriteOffSetup Control Record Editor</p>
 * <p>Description: Class that allows the user to control the automatic write off G/L accounts based on invoice status codes</p>
 */

public class AutomaticWriteOffSetup extends ControlRecordEditor {

  protected EDynArray newRec;
  /**
   * Holds the record as buildData loaded it; saveImpl passes it as the old record in the update.
   */
  protected EDynArray controlRec;
  protected EclipseTable table;
  protected Validation glValidation;
  protected ControlValidation invStatValidation;
  /**
   * Column constants are zero-based table columns, and attribute constants are one-based record
   * positions. Table row i corresponds to value i + 1 of each attribute.
   */
  protected final static int VAR_COL = 0;    // Column constants
  protected final static int GL_COL = 1;
  protected final static int VAR_ATB = 1;    // Attribute constants
  protected final static int GL_ATB = 2;
  private static final Logger LOGGER = Logger.getLogger(AutomaticWriteOffSetup.class); 

  protected JPanel buildUI() {

    // The validations must exist before createTable runs, because createTableColumns hands them to
    // the columns.
    invStatValidation = new ControlValidation("VALID.USER.INV.STATUSES");
    glValidation = new Validation("S:VERF.GL,AR~", "CALL SEL.CONV.GL.ID");

    InputPanel myPanel = new InputPanel();
    myPanel.setLayout(new GridLayout(1, 1));
    myPanel.add(createTable().getScrollContainer(), 0);
    // buildData fills the table that createTable has just assigned to the field.
    buildData();
    setTitle("Automatic Write Off Setup");
    return myPanel;

  }

  private EclipseTable createTable() {

    EclipseTableColumn cols[] = createTableColumns();

    table = new EclipseTable(cols, true);
    table.setEnterToTabMap();
    table.addTableInputChangeListener(this);

    table.setHelpID("writeOffTable");
    return table;

  }

  private EclipseTableColumn[] createTableColumns() {

    EclipseTableColumn cols[] = new EclipseTableColumn[2];

    cols[VAR_COL] = TableColumnFactory.createInputTableColumn("Invoice Status Code", invStatValidation, 20, true, false, 20);
    cols[GL_COL] = TableColumnFactory.createInputTableColumn("G/L Account", glValidation, 40, true, false, 40);
    return cols;

  }

  public void inputValueChanged(TableInputChangeEvent e) {

    int row = e.getRow();
    if(e.getColumn() == VAR_COL) {
      for(int i = 0; i < table.getRowCount(); i++) {
        if(i != row) {
          // Compares the edited row's status code with every other row, and an empty code never
          // counts as a duplicate. A match clears both cells of the edited row and reports the
          // other row one-based, so a clash with index 0 reads row 1.
          if(table.getDisplayValueAt(row, VAR_COL).equals(table.getDisplayValueAt(i, VAR_COL)) && !table.getDisplayValueAt(row, VAR_COL).equals("")) {
            table.setValueAt("", row, VAR_COL);
            table.setValueAt("", row, GL_COL);
            EclipseOptionPane.showMessageDialog("dup_exists", this, "Already exists at row " + (i + 1), "Error", EclipseOptionPane.ERROR_MESSAGE);
            return;
          }
        }
      }
    }

  }

  public EDynArray getNewRecord() {

    EDynArray retVal = new EDynArray("");
    int rowCount = table.getRowCount();

    for(int i = 0; i < rowCount; i++) {
      // A row with a status code stores the status and G/L ID at value i + 1 of attributes 1 and
      // 2. A row without one deletes that position from both attributes instead.
      if(!table.getIDValueAt(i, VAR_COL).toString().equals("")) {
        retVal.set(VAR_ATB, i + 1, table.getIDValueAt(i, VAR_COL));
        retVal.set(GL_ATB, i + 1, table.getIDValueAt(i, GL_COL));
      }
      else {
        retVal.delete(VAR_ATB, i + 1);
        retVal.delete(GL_ATB, i + 1);
      }
    }

    return retVal;

  }

  protected void buildData() {

    table.clearTable();
    controlRec = Tools.readControlRecord("AUTO.WRITEOFF.UTIL.XREF");
    // The loop count comes from attribute 1. Entries whose status is empty are skipped, which
    // leaves their table row blank.
    int ct = controlRec.dcount(1);

    for(int i = 0; i < ct; i++){
      if(!controlRec.get(VAR_ATB, i + 1).toString().equals("")) {
        String glName = "";

        try {
          // If the lookup fails, the error is logged and the account is shown with an empty
          // description.
          glName = Tools.oconv(controlRec.get(GL_ATB, i + 1).toString(), "TGENLED;X;3;3");
        } catch (Exception e) {
        	LOGGER.error( "Error G/L ID " + e.getStackTrace());
        }

        table.setValueAt(controlRec.get(VAR_ATB, i + 1), i, VAR_COL);
        // The G/L cell is given its ID and its description separately.
        table.setIDValueAt(controlRec.get(GL_ATB, i + 1), i, GL_COL, false);
        table.setDisplayValueAt(glName, i, GL_COL, false);
      }
    }
  }

  protected int saveImpl() {

    StringBuffer reason = new StringBuffer();
    // Only a YES answer writes the record and turns the result into 3; any other dialog result is
    // returned unchanged.
    int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("WriteOff Setup Reason", this, false, reason);

    if(reasonRetVal == EclipseOptionPane.YES_OPTION) {
      String changeReason = reason.toString();
      // An empty reason is replaced by ** so that the update always carries some reason text.
      if(changeReason.equals(""))
        changeReason = "**";
      Tools.updateRecord(this, controlID, getNewRecord(), controlRec, false, changeReason, "CONTROL", false, true);
      reasonRetVal = 3;
    }

    return reasonRetVal;

  }

}
