/*
 * Base for panels that edit the control record of default values for the cash-register transaction
 * made when a payment is received. The record holds invoice status in attribute 1, ship via in 2,
 * sales source in 3 and payment product in 4. buildInputPanel builds the four fields and then runs
 * loadData, which reads the record named by controlID into newRec and fills the fields. Every
 * input change first goes to the subclass hook inputValueChangedLocal, and then all four field IDs
 * are copied back into newRec. saveImpl writes newRec, over a fresh read of the record, only when
 * the required fields are filled.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JPanel;

/**
 * Panel that allows the user to setup the default values for the cash register transaction created when a payment is
 * received.
 */
public abstract class AbstractAccountPaymentSetup extends ControlRecordEditor {

    private InputField statusCode;
    private InputField salesSource;
    private InputField shipVia;
    private InputField ccProductInp;

    // Array used to store the new values
    private EDynArray newRec;

    protected JPanel buildInputPanel() {

        InputPanel panel = new InputPanel();

        statusCode = new InputField("invoice status", new ControlValidation("VALID.USER.INV.STATUSES"),
                -1, true);
        statusCode.setPreferredWidth(8);
        statusCode.addInputChangeListener(this);
        panel.add("Invoice Status Code", statusCode);

        shipVia = new InputField("ship via", new Validation("SHIP.VIAS", ""), -1, true);
        shipVia.setPreferredWidth(15);
        shipVia.addInputChangeListener(this);
        panel.add("Ship Via", shipVia);

        // The sales sources offered are those the current user is authorized for.
        EDynArray sources = UserInformation.getField(Initials.AUTH_SALE_SOURCES);
        // Id for sales source should come from GL.SALES.TYPE file not from Personnel file
        EDynArray glSourceIDs = new EDynArray(Tools.readControlRecord("GL.SALES.TYPE"));
        int count = Tools.dcount(sources, '\u00fd');
        EDynArray sources_ids = new EDynArray();
        for (int i = 1; i <= count; i++) {
            // Each source name is looked up in attribute 1 of GL.SALES.TYPE, and the value at the
            // same position in attribute 2 becomes its ID. For example, source 2 found at position
            // 5 takes attribute 2 value 5 as ID 2. A source with no match leaves its ID empty.
            int pos = glSourceIDs.locate(sources.toString(1, i), 1, 1);
            if (pos > 0) {
                sources_ids.set(1, i, glSourceIDs.get(2, pos));
            }
        }
        // The last constructor argument is true only when the user has no authorized sources.
        if (count == 0) {
            salesSource = new InputField("salesSouce", new DataValidation(sources_ids, sources), -1, true);
        } else {
            salesSource = new InputField("salesSouce", new DataValidation(sources_ids, sources), -1, false);
        }

        salesSource.setPreferredWidth(8);
        salesSource.addInputChangeListener(this);
        panel.add("Sales Source", salesSource);

        ccProductInp = new InputField(getPaymentProductDescription(), new ProductValidation(), -1, false);
        ccProductInp.setPreferredWidth(8);
        // The product field is set not to accept an empty value.
        ccProductInp.setNullsAllowed(false);
        ccProductInp.addInputChangeListener(this);
        panel.add(getPaymentProductDescription(), ccProductInp);

        // checkRequiredFields in saveData enforces these two fields before anything is written.
        addRequiredField(statusCode, "The Invoice Status code is required");
        addRequiredField(shipVia, "The default Ship Via is required");

        // loadData writes into all four fields, so it must run after they are created.
        loadData();
        return panel;
    }

    @Override
    public final void inputValueChanged(InputChangeEvent e) {
        // The subclass hook runs before the IDs are copied, so any field values it changes are
        // captured in newRec.
        inputValueChangedLocal(e);
            // The attribute numbers used here match the STAT_VAL, SHIP_VAL, SRC_VAL and PROD_VAL
            // constants used by loadData.
            newRec.set(1, statusCode.getID());
            newRec.set(3, salesSource.getID());
            newRec.set(2, shipVia.getID());
            newRec.set(4, ccProductInp.getID());
    }

    @Override
    public final EDynArray getNewRecord() {
        return newRec;
    }

    @Override
    public final EDynArray getOldRecord() {

        // The record is read fresh on every call, so saveData compares newRec against the
        // currently stored record.
        return Tools.readControlRecord(controlID);
    }

    @Override
    protected final int saveImpl() {
        boolean saveResult = saveData();
        if (saveResult) {
            return 3;
        }
        return 0;
    }

    private boolean saveData() {
        if (checkRequiredFields()) {
            // updateRecord's result is not checked, so saveData returns true whenever the required
            // fields are filled.
            Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false,
                    true);
            return true;
        }
        return false;
    }

    protected final void loadData() {
        // newRec starts as the stored record, so attributes beyond 4 are kept when it is saved.
        newRec = getOldRecord();
            try {
                EDynArray glSourceIDs = new EDynArray(Tools.readControlRecord("GL.SALES.TYPE"));
                statusCode.setValue(newRec.get(STAT_VAL).toString());
                // This is a reverse lookup. The stored source ID is found in attribute 2 of
                // GL.SALES.TYPE, and attribute 1 at that position gives the name shown. For
                // example, an ID at position 3 shows attribute 1 value 3.
                salesSource.setDisplayString(glSourceIDs.get(1, glSourceIDs.locate(newRec.get(SRC_VAL).toString(), 2, 1)).toString());
                salesSource.setID(newRec.get(SRC_VAL).toString());
                shipVia.setValue(newRec.get(SHIP_VAL).toString());

                ccProductInp.setValue(newRec.get(PROD_VAL).toString(), Tools.oconv(newRec.get(PROD_VAL), "TPRODUCT;X;1;1"));
            } catch (SessionException e) {
                LOGGER.error("Error converting Product ID " + e);
            }
    }

    protected abstract void getData();

    /**
     * Get the product description for the payment.
     *
     * @return payment product description
     */
    protected abstract String getPaymentProductDescription();

    protected abstract void inputValueChangedLocal(InputChangeEvent e);

    private static final Logger LOGGER = Logger.getLogger(AbstractAccountPaymentSetup.class);

    /**
     * These are attribute positions within the control record that loadData uses.
     */
    private static final int STAT_VAL = 1, SHIP_VAL = 2, SRC_VAL = 3, PROD_VAL = 4;

}
