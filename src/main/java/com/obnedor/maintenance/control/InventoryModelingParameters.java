/*
 * Edits the inventory modeling control record: buildUI builds three inputs, reads INV.MODEL.PARAMS
 * into oldRecord and fills the inputs from attributes 1 to 3. buildRecordData turns the inputs
 * back into a three-attribute record for both getNewRecord and saveImpl. buildUI must run before
 * saveImpl, because saveImpl passes oldRecord as the prior data.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import javax.swing.JPanel;

/**
 * Inventory Modeling Parameters
 *  
 * The data is loaded into oldRecord in buildUI, and oldRecord is passed
 * back as the old data when saving in saveImpl.
 */
public class InventoryModelingParameters extends ControlRecordEditor {

    @Override
    protected JPanel buildUI() {
        InputPanel panel = new InputPanel();
        this.demandRounding = new NumberInput("Demand Rounding", 2, true);
        this.turns = new NumberInput("Turns");
        this.rank = new InputField("Rank", new DataValidation("1,2,3,4,5"), 1, false);
        panel.add("Demand Threshold Rounding", this.demandRounding);
        panel.add("Budgeted Turns", this.turns);
        panel.add("Rank Number for S.F. Calculation", this.rank);
        this.oldRecord = Tools.readControlRecord("INV.MODEL.PARAMS");
        // Attribute 1 is converted with Tools.oconvMR at scale 2 for display, and buildRecordData
        // reverses it with Tools.iconvMR at scale 2, so the two conversions must keep the same
        // scale.
        this.demandRounding.setValue(Tools.oconvMR(this.oldRecord.get(1), 2));
        this.turns.setValue(this.oldRecord.get(2));
        this.rank.setValue(this.oldRecord.get(3));
        return panel;
    }

    @Override
    public EDynArray getNewRecord() {
        return this.buildRecordData();
    }

    @Override
    protected int saveImpl() {
        Tools.updateRecord(this, controlID, this.buildRecordData(), this.oldRecord, false, "", "CONTROL", 0, true);
        // Always returns 3, the same code JobLienDaysByState.saveImpl treats as a confirmed save;
        // no reason-for-change prompt is shown here.
        return 3;
    }

    /**
     * Builds a fresh record holding only attributes 1 to 3, so anything else in the stored record
     * is not carried into the new data.
     */
    private EDynArray buildRecordData() {
        EDynArray recData = new EDynArray();
        recData.set(1, Tools.iconvMR(this.demandRounding.getID(), 2));
        recData.set(2, this.turns.getID());
        recData.set(3, this.rank.getID());
        return recData;
    }

    private NumberInput     demandRounding;
    private NumberInput     turns;
    private InputField      rank;
    /**
     * Filled only by buildUI; it stays null until the UI has been built.
     */
    private EDynArray         oldRecord;
}
