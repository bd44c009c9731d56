/*
 * Edits the ZOOM360.SETUP control record through four validated input fields: counter and
 * delivered ship vias, and counter and delivered sales sources. buildUI fills the fields from
 * getOldRecord, and getNewRecord writes their IDs back to the same positions. saveImpl calls
 * saveData, which writes through Tools.updateRecord only when checkRequiredFields passes.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JPanel;

/**
 * Control Record for ZOOM360 Interface (ZOOM360.SETUP)
 */
public class Zoom360Setup extends ControlRecordEditor {

  private InputField counterVia;
  private InputField counterSource;
  private InputField deliveredVia;
  private InputField deliveredSource;
 
  private static final Logger LOGGER = Logger.getLogger(NSFSetup.class);

  /**
   * Builds the UI that is displayed on the control record
   */
  @Override
  protected JPanel buildUI() {
    InputPanel ip = new InputPanel();

    // Both ship via fields share one validation and both sales source fields share another.
    counterVia = new InputField("counterVias", new Validation("S:VERF.BR.SHIPVIA", "MCU"), 20, true, "Ship Via's", "");
    deliveredVia = new InputField("deliveredVia", new Validation("S:VERF.BR.SHIPVIA", "MCU"), 20, true, "Ship Via's", "");
    counterSource = new InputField("counterSource", new Validation("S:VERF.GL.SALES.TYPE", "MCU"), 20, true, "Sales Source", "");
    deliveredSource = new InputField("deliveredSource", new Validation("S:VERF.GL.SALES.TYPE", "MCU"), 20, true, "Sales Source", "");

    ip.add("Counter Ship Via's",counterVia);
    ip.add("Counter Sales Sources",counterSource);
    ip.add("Delivered Ship Via's",deliveredVia);
    ip.add("Delivered Sales Sources",deliveredSource);
    
    // load saved control record data
    EDynArray data = getOldRecord();
    // Fields 1 to 4 map to counter via, counter source, delivered via and delivered source;
    // getNewRecord must keep the same order.
    counterVia.setValue(data.get(1));
    counterSource.setValue(data.get(2));
    deliveredVia.setValue(data.get(3));
    deliveredSource.setValue(data.get(4));
    return ip;
  }

  @Override
  public EDynArray getNewRecord() {
    EDynArray newRec = new EDynArray();
    newRec.set(1, counterVia.getID()); //Ship Via Counter
    newRec.set(2, counterSource.getID()); //Sales Source Counter
    newRec.set(3, deliveredVia.getID()); //Ship Via Delivered
    newRec.set(4, deliveredSource.getID()); //Sales Source Delivered
    return newRec;
  }

  @Override
  public EDynArray getOldRecord() {
    // Reads by the fixed record name, while saveData writes under controlID.
    return Tools.readControlRecord("ZOOM360.SETUP");
  }

  @Override
  protected int saveImpl() {
    boolean saveResult = saveData();
    if (saveResult) {
      return 3;
    }

    return 0;
  }

  /**
   * Writes setup data to control record
   * @return true if successfully saved
   */
  private boolean saveData() {
    // When the required-field check fails, nothing is written and saveImpl returns 0.
    if (checkRequiredFields()) {
      Tools.updateRecord(this,controlID,getNewRecord(),getOldRecord(),false,"","CONTROL",false,true);
      return true;
    }

    return false;
  }

}
