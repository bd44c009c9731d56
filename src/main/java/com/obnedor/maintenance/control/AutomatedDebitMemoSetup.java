/*
 * Edits the automated debit memo control record through two G/L account fields and two reason-list
 * fields, grouped into three titled panels. buildUI creates the fields first and then getData
 * reads record AUTO.DEBIT.MEMO.SETUP into them. Edits to either G/L field go through
 * inputValueChanged, which rejects certain standard posting accounts and puts back the previous
 * value. Saving builds attributes 1 to 4 from the fields, writes them against a fresh read of the
 * stored record, and then clears every field.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class AutomatedDebitMemoSetup extends ControlRecordEditor implements InputChangeListener {

  /**
   * Each field maps to one record attribute: costGL is 1, quantityGL is 2, quantityReasons is 3
   * and paybackReasons is 4, in both getNewRecord and getData.
   */
  private InputField costGL;
  private InputField quantityGL;
  private InputField quantityReasons;
  private InputField paybackReasons;
  private static final Logger LOGGER = Logger.getLogger(AutomatedDebitMemoSetup.class);

  protected JPanel buildUI() {

    JPanel input = buildInputPanel();
    // getData writes into the fields that buildInputPanel creates, so it must run second; in the
    // reverse order the fields would still be null.
    getData();
    return input;

  }

  private JPanel buildInputPanel() {

    // Cost Debit Memo Panel

    costGL = new InputField("CostGL", new Validation("S:VERF.GL.ID", "TGENLED;X;3;3"),
                            -1, true);
    costGL.setPreferredWidth(15);
    costGL.addInputChangeListener(this);

    // Quantity Debit Memo Panel

    quantityGL = new InputField("QuantityGL",
                                new Validation("S:VERF.GL.ID", "TGENLED;X;3;3"),
                                -1, true);
    quantityGL.setPreferredWidth(15);
    quantityGL.addInputChangeListener(this);

    // IDValidation calls field.getTable() and scans its first column, so this field has to supply
    // a table of reasons.
    quantityReasons = new InputField("QuantityReasons", new IDValidation(),
                                     20, true, "Quantity Debit Memo Reasons", "");
    quantityReasons.setPreferredWidth(15);
    quantityReasons.addInputChangeListener(this);

    // Payback Debit Memo Panel

    paybackReasons = new InputField("PaybackReasons", new IDValidation(), 20, true, "Payback Debit Memo Reasons", "");
    paybackReasons.setPreferredWidth(15);
    paybackReasons.addInputChangeListener(this);

    // Build the actual input panel

    InputPanel costPanel = new InputPanel();
    costPanel.add("Cost Debit Memo G/L Account", costGL);
    costPanel.setBorder(BorderFactory.createTitledBorder("Cost Debit Memo"));

    InputPanel qtyPanel = new InputPanel();
    qtyPanel.add("Quantity Debit Memo G/L Account", quantityGL);
    qtyPanel.add("Quantity Debit Memo Reasons", quantityReasons);
    qtyPanel.setBorder(BorderFactory.createTitledBorder("Quantity Debit Memo"));

    InputPanel pbPanel = new InputPanel();
    pbPanel.add("Pay Back Debit Memo Reasons", paybackReasons);
    pbPanel.setBorder(BorderFactory.createTitledBorder("Debit Memo Pay Back"));

    InputPanel panel = new InputPanel();
    panel.add(costPanel);
    panel.add(qtyPanel);
    panel.add(pbPanel);

    return panel;

  }

  public EDynArray getNewRecord() {

    EDynArray newRec = new EDynArray();
    newRec.set(1, costGL.getID());
    newRec.set(2, quantityGL.getID());
    newRec.set(3, quantityReasons.getID());
    newRec.set(4, paybackReasons.getID());
    return newRec;

  }

  public EDynArray getOldRecord() {

    // The record is read again on each call, so saveData compares against what is stored now
    // rather than against what getData loaded.
    return Tools.readControlRecord("AUTO.DEBIT.MEMO.SETUP");

  }

  protected int saveImpl() {

    boolean saveResult = saveData();
    // Returns 3 when saveData reports success and 0 otherwise.
    if(saveResult)
      return 3;
    else
      return 0;

  }

  private void getData() {

    EDynArray dataRec = new EDynArray();
    dataRec = Tools.readControlRecord("AUTO.DEBIT.MEMO.SETUP");

    String costGLID = dataRec.get(1).toString();
    String costGLName = "";
    // If the description lookup fails, the error is logged and the name stays empty, so the ID is
    // still shown with a blank description.
    try {
      costGLName = Tools.oconv(costGLID, "TGENLED;X;3;3");
    } catch(Exception ex) {
      LOGGER.error("Error reading G/L description for G/L Id", ex);
    }
    costGL.setID(costGLID);
    costGL.setDisplayString(costGLName);

    String qtyGLID = dataRec.get(2).toString();
    String qtyGLName = "";
    try {
      qtyGLName = Tools.oconv(qtyGLID, "TGENLED;X;3;3");
    } catch(Exception ex) {
      LOGGER.error("Error reading G/L description for G/L Id", ex);
    }
    quantityGL.setID(qtyGLID);
    quantityGL.setDisplayString(qtyGLName);

    // The reason lists are set as plain values, with no separate ID and display string as the G/L
    // fields have.
    quantityReasons.setValue(dataRec.get(3).toString());

    paybackReasons.setValue(dataRec.get(4).toString());

  }

  public void inputValueChanged(InputChangeEvent evt) {

    String newId = evt.getNewID();
    String oldId = evt.getOldID();
    String oldDisplay = evt.getOldDisplayString();
    Object src = evt.getSource();

    // G/L accounts used by standard postings are not allowed here
    if(src == costGL || src == quantityGL) {
      // Accounts matching GLAuto postings 1, 2, 3 or 11 are refused. The error dialog is shown,
      // and the event's old ID and display string go back into whichever field fired, so the
      // rejected account does not stay.
      if(newId.equals(GLAuto.getPosting(1)) ||
         newId.equals(GLAuto.getPosting(2)) ||
         newId.equals(GLAuto.getPosting(3)) ||
         newId.equals(GLAuto.getPosting(11))) {
        EclipseOptionPane.showMessageDialog("G/L Is Standard", this,
                                            "G/L Account cannot be a Standard Posting.",
                                            "Invalid G/L Account", EclipseOptionPane.ERROR_MESSAGE);
        if(src == costGL) {
          costGL.setID(oldId);
          costGL.setDisplayString(oldDisplay);
        }
        else {
          quantityGL.setID(oldId);
          quantityGL.setDisplayString(oldDisplay);
        }
        return;
      }
    }

  }

  private boolean saveData() {

    // Save the Auto Debit Memo Setup Control Record
    Tools.updateRecord(this, controlID , getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);

    // Fields are cleared after each write, so once the save is done the screen no longer shows the
    // saved values.
    resetFields();
    return true;

  }

  private void resetFields() {

    costGL.clearValue();
    quantityGL.clearValue();
    quantityReasons.clearValue();
    paybackReasons.clearValue();

  }

  /**
   * Compares the typed reason, ignoring case, with column 0 of every row except the selected one.
   * For example, if row index 1 already holds LATE and the user types late, the message says row
   * 2. On a match it returns 1; otherwise the base Validation decides.
   */
  public class IDValidation extends Validation {

    public int validate(InputField field, Object word, boolean help, String validationMode) {

      EclipseTable table = field.getTable();
      int newRow = table.getSelectedRow();
      int col = 0;

      for(int i = 0; i < table.getRowCount(); i++) {
        if(table.getIDValueAt(i, col).equalsIgnoreCase(word.toString()) && i != newRow) {
          EclipseOptionPane.showErrorMessage("duplicateIdError", AutomatedDebitMemoSetup.this, "Reason " + word + " was already entered in row " + (i + 1));
          // Blanking and reselecting the cell returns the user to the same row to enter a
          // different reason.
          table.setDisplayValueAt(" ", newRow, col, false);
          table.selectCellAt(newRow, col);
          return 1;
        }
      }

      return super.validate(field, word, help, validationMode);
    }

  }

}
