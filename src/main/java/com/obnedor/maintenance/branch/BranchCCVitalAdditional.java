/*
 * Edits thirteen processor settings held in attribute 1 of addl_data, using a form of input fields
 * and one check box. createMainPanel reads the control record CREDIT.CARD.VITAL.ADDL into
 * data_val, builds each input and registers this object as its listener; frameOpened then calls
 * displayData to copy stored values into the inputs. Each edit reaches inputValueChanged or
 * actionPerformed, is checked, is written back to its position in addl_data and marks the screen
 * changed. A rejected edit shows an error and restores the stored value. data_val supplies both
 * the code lists for four coded fields and the descriptions shown beside them.
 */
package com.obnedor.maintenance.branch;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class BranchCCVitalAdditional extends BranchCCAdditional implements ActionListener, InputChangeListener {

    protected EDynArray addl_data; // array of additional credit card
    // processor values
    protected EDynArray data_val; // array of validation codes
    /**
     * Kept to the range 100000 to 999999: the upper cap is set in createMainPanel and the lower
     * bound is checked in inputValueChanged.
     */
    protected NumberInput acquire_bin;
    protected InputField store_number;
    protected InputField industry_code, currency, country, time_zone;
    protected InputField merch_cat_code, term_number, bank_number, chain_number, location_number;
    protected InputField reimbursement;
    protected EclipseCheckBox daylight_savings;
    protected boolean view_only;

    /**
     * This class declares its own addl_data and view_only fields, so the constructor sets them as
     * well as passing them to super; every method here reads and writes these copies.
     */
    public BranchCCVitalAdditional(EDynArray addl_data, String branch_id, boolean view_only) {
        super(addl_data, branch_id, view_only);
        this.addl_data = addl_data;
        this.branch_id = branch_id;
        this.view_only = view_only;
    }


    /**
     * Creates Main Panel after creating the gui components.
     */
    protected JPanel createMainPanel() {

        // create primary panel
        JPanel main_panel = new JPanel(new BorderLayout());

        // define data validation codes for inputs
        data_val = Tools.readControlRecord("CREDIT.CARD.VITAL.ADDL");

        // create input components
        acquire_bin = new NumberInput("acquire_inp", 0, 0, true, new Validation("", "R%4"));
        // Together with the check in inputValueChanged that rejects values below 100000, this
        // holds the bin to six digits.
        acquire_bin.setMaximumRange(999999.0);
        initializeInput(acquire_bin);

        store_number = new InputField("store_inp", new Validation("", "MR%4"), 4, true);
        initializeInput(store_number);

        // Row 1 of data_val holds the industry codes in value 2 and their descriptions in value 1.
        // displayData relies on the same layout to look up a description, and rows 2 to 4 serve
        // currency, country and time zone the same way.
        industry_code = new InputField("industry_inp", new DataValidation(data_val.get(1, 2).raise(1), data_val.get(1, 1).raise(1)), 13, true);
        industry_code.setPreferredWidth(15);
        initializeInput(industry_code);

        currency = new InputField("curr_inp", new DataValidation(data_val.get(2, 2).raise(1), data_val.get(2, 1).raise(1)), 10, true);
        initializeInput(currency);

        country = new InputField("country_inp", new DataValidation(data_val.get(3, 2).raise(1), data_val.get(3, 1).raise(1)), 13, true);
        initializeInput(country);

        time_zone = new InputField("time_inp", new DataValidation(data_val.get(4, 2).raise(1), data_val.get(4, 1).raise(1)), 8, true);
        initializeInput(time_zone);

        merch_cat_code = new InputField("merch_inp", new Validation("", "MR%4"), 4, true);
        initializeInput(merch_cat_code);

        term_number = new InputField("term_inp", new Validation("", "MR%4"), 4, true);
        initializeInput(term_number);

        bank_number = new InputField("bank_inp", new Validation("", "MR%6"), 6, true);
        initializeInput(bank_number);

        chain_number = new InputField("chain_inp", new Validation("", "MR%6"), 6, true);
        initializeInput(chain_number);

        location_number = new InputField("loc_inp", new Validation("", "MR%5"), 5, true);
        initializeInput(location_number);

        // Reimbursement gets a plain Validation, and inputValueChanged stores it without the
        // numeric check the other free fields get.
        reimbursement = new InputField("reimbursement_inp", new Validation(), 1, true);
        initializeInput(reimbursement);

        // The check box is not an InputField, so its changes reach actionPerformed rather than
        // inputValueChanged.
        daylight_savings = new EclipseCheckBox("daylight_chbx");
        daylight_savings.addActionListener(this);
        addViewOnlyComponent(daylight_savings);

        // add components to input panel
        InputPanel main_input_panel = new InputPanel();
        main_input_panel.add("Acquirer Bin", acquire_bin);
        main_input_panel.add("Store Number", store_number);
        main_input_panel.add("Industry Code", industry_code);
        main_input_panel.add("Currency", currency);
        main_input_panel.add("Country", country);
        main_input_panel.add("Time Zone", time_zone);
        main_input_panel.add("Merchant Category Code", merch_cat_code);
        main_input_panel.add("Terminal Number", term_number);
        main_input_panel.add("Agent Bank Number", bank_number);
        main_input_panel.add("Agent Chain Number", chain_number);
        main_input_panel.add("Merchant Location Number", location_number);
        main_input_panel.add("Reimbursement Attribute", reimbursement);
        main_input_panel.add("Use Daylight Savings", daylight_savings);

        // add panel to primary panel
        main_panel.add(main_input_panel, BorderLayout.CENTER);

        return main_panel;
    }

    /**
     * Registering this object as listener is what routes every edit to inputValueChanged; the
     * field is also passed to addViewOnlyComponent.
     */
    private void initializeInput(InputField input) {
        input.addInputChangeListener(this);
        addViewOnlyComponent(input);
    }

    /**
     * Initiates final setup methods and fires after main window has been made
     * visible.
     */
    public void frameOpened(EclipseFrameEvent evt) {
        // displayData dereferences the inputs and data_val that createMainPanel creates, so it
        // must run only after that panel is built.
        setReturnValue("");
        displayData();
    }

    /**
     * Sets changed
     *
     * @param changed
     */
    private void setChanged(boolean changed) {
        // Sets the inherited changed flag; each accepted edit calls it with true.
        this.changed = changed;
    }

    /**
     * Displays data contained in addl_data dyn array.
     */
    protected void displayData() {
        // Positions in attribute 1 of addl_data are: 1 bin, 2 store, 3 industry, 4 currency, 5
        // country, 6 time zone, 7 daylight savings, 8 merchant category, 9 terminal, 10 bank, 11
        // chain, 12 location, 13 reimbursement.
        String tmp;
        int pos;

        acquire_bin.setValue(addl_data.get(1, 1));
        store_number.setValue(addl_data.get(1, 2));

        // retrieve descriptions for industry code
        // store in industry_code input
        tmp = addl_data.get(1, 3).toString();
        // locate searches the codes in value 2 of row 1 for the stored code and gives its
        // position, above 0 when found. For example, if the code is third in the list, pos is 3
        // and the description at (1, 1, 3) is shown. An unknown or empty code leaves the field
        // blank.
        pos = data_val.locate(tmp, 1, 2, 1);
        if (pos > 0) {
            industry_code.setValue(tmp, data_val.get(1, 1, pos).toString());
        } else {
            industry_code.setValue("");
        }

        // retrieve descriptions for currency
        // store in currency input
        tmp = addl_data.get(1, 4).toString();
        pos = data_val.locate(tmp, 2, 2, 1);
        if (pos > 0) {
            currency.setValue(tmp, data_val.get(2, 1, pos).toString());
        } else {
            currency.setValue("");
        }

        // retrieve descriptions for country
        // store in country input
        tmp = addl_data.get(1, 5).toString();
        pos = data_val.locate(tmp, 3, 2, 1);
        if (pos > 0) {
            country.setValue(tmp, data_val.get(3, 1, pos).toString());
        } else {
            country.setValue("");
        }

        // retrieve descriptions for time zone
        // store in time zone input
        tmp = addl_data.get(1, 6).toString();
        pos = data_val.locate(tmp, 4, 2, 1);
        if (pos > 0) {
            time_zone.setValue(tmp, data_val.get(4, 1, pos).toString());
        } else {
            time_zone.setValue("");
        }

        // update remaining inputs
        merch_cat_code.setValue(addl_data.get(1, 8));
        term_number.setValue(addl_data.get(1, 9));
        bank_number.setValue(addl_data.get(1, 10));
        chain_number.setValue(addl_data.get(1, 11));
        location_number.setValue(addl_data.get(1, 12));
        reimbursement.setValue(addl_data.get(1, 13));

        // determine if daylight savings exists or not
        // update daylight_savings checkbox accordingly
        if (addl_data.get(1, 7).equals("1")) {
            daylight_savings.setSelected(true);
        } else {
            daylight_savings.setSelected(false);
        }

        // Focus goes to the first field of the form.
        acquire_bin.requestFocus();
    } // displayData

    public void actionPerformed(ActionEvent evt) {
        // The base class handles its own actions first; this method then reacts only to the
        // daylight savings box.
        super.actionPerformed(evt);
        Object src = evt.getSource();

        if (src.equals(daylight_savings)) {
            // The box's selection is written to position 7, the position displayData reads it
            // from.
            addl_data.set(1, 7, daylight_savings.isSelected());
            setChanged(true);

        }

    }

    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        if (src.equals(acquire_bin)) {
            // Example: entering 12345 gives a value under 100000, so the error is shown and the
            // field is reset from position 1; entering 123456 is stored.
            if (Tools.uniInt(acquire_bin.getID()) < 100000) {
                String err_msg = "%373\u00feBIN\u00fe6";
                EclipseOptionPane.showErrorMessage("inputValueChanged", this, err_msg);
                acquire_bin.setValue(addl_data.get(1, 1));
            } else {
                addl_data.set(1, 1, acquire_bin.getID().toString());
                setChanged(true);
            }

        } else if (src.equals(store_number)) {

            try {
                // The parsed number is discarded; parseLong only serves as a check. Input such as
                // "12A4", or an empty field, throws, so the error is shown and the field is reset
                // from position 2.
                Long.parseLong(store_number.getID().toString());
                addl_data.set(1, 2, store_number.getID().toString());
                setChanged(true);
            } catch (NumberFormatException nex) {

                String err_msg = "Store Number must be a number";
                EclipseOptionPane.showErrorMessage("inputValueChanged", this, err_msg);
                store_number.setValue(addl_data.get(1, 2));
            }
        } else if (src.equals(industry_code)) {
            // The value from getID is what displayData later looks up among the codes in data_val
            // row 1.
            addl_data.set(1, 3, industry_code.getID().toString());
            setChanged(true);

        } else if (src.equals(currency)) {
            addl_data.set(1, 4, currency.getID().toString());
            setChanged(true);

        } else if (src.equals(country)) {
            addl_data.set(1, 5, country.getID().toString());
            setChanged(true);

        } else if (src.equals(time_zone)) {
            addl_data.set(1, 6, time_zone.getID().toString());
            setChanged(true);

        } else if (src.equals(merch_cat_code)) {

            try {
                // Same numeric check as store number, here for position 8. Terminal, bank, chain
                // and location below repeat it for positions 9 to 12.
                Long.parseLong(merch_cat_code.getID().toString());
                addl_data.set(1, 8, merch_cat_code.getID().toString());
                setChanged(true);
            } catch (NumberFormatException nex) {

                String err_msg = "Merchant Category Code must be a number";
                EclipseOptionPane.showErrorMessage("inputValueChanged", this, err_msg);
                merch_cat_code.setValue(addl_data.get(1, 8));
            }
        } else if (src.equals(term_number)) {

            try {
                Long.parseLong(term_number.getID().toString());
                addl_data.set(1, 9, term_number.getID().toString());
                setChanged(true);
            } catch (NumberFormatException nex) {

                String err_msg = "Terminal Number must be a number";
                EclipseOptionPane.showErrorMessage("inputValueChanged", this, err_msg);
                term_number.setValue(addl_data.get(1, 9));
            }
        } else if (src.equals(bank_number)) {

            try {
                Long.parseLong(bank_number.getID().toString());
                addl_data.set(1, 10, bank_number.getID().toString());
                setChanged(true);
            } catch (NumberFormatException nex) {

                String err_msg = "Bank Number must be a number";
                EclipseOptionPane.showErrorMessage("inputValueChanged", this, err_msg);
                bank_number.setValue(addl_data.get(1, 10));
            }
        } else if (src.equals(chain_number)) {

            try {
                Long.parseLong(chain_number.getID().toString());
                addl_data.set(1, 11, chain_number.getID().toString());
                setChanged(true);
            } catch (NumberFormatException nex) {

                String err_msg = "Chain Number must be a number";
                EclipseOptionPane.showErrorMessage("inputValueChanged", this, err_msg);
                chain_number.setValue(addl_data.get(1, 11));
            }
        } else if (src.equals(location_number)) {

            try {
                Long.parseLong(location_number.getID().toString());
                addl_data.set(1, 12, location_number.getID().toString());
                setChanged(true);
            } catch (NumberFormatException nex) {

                String err_msg = "Location Number must be a number";
                EclipseOptionPane.showErrorMessage("inputValueChang ed", this, err_msg);
                location_number.setValue(addl_data.get(1, 12));
            }
        } else if (src.equals(reimbursement)) {
            // Stored as entered, with no numeric check.
            addl_data.set(1, 13, reimbursement.getID().toString());
            setChanged(true);
        }

    }

}
