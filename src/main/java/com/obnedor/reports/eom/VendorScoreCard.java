/*
 * Collects the branch, date range, vendor and option inputs for the vendor scorecard report. It
 * packs them into a positional parameter array, which getParameterList returns along with the
 * routine name and title the report pane asks for. buildComponents creates the inputs, lays them
 * out and wires two change listeners. When a saved settings string was passed to the constructor,
 * buildComponents also loads it through setPresets, which reads positions 1 to 10 where
 * getParameterList writes them. The inventory metric inputs start disabled and follow the Show
 * Inventory Metrics box through checkMetrics, while a change to the end date fills an empty as-of
 * date.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Input dialog for the vendor scorecard report.
 * 
 */
public class VendorScoreCard extends AbstractReportPane implements InputChangeListener {

    // input fields
    private BranchInputField branchInput;

    // date fields
    private DateInput startDate, endDate;

    // vendor field
    private InputField vendorInput;

    // check boxes
    private EclipseCheckBox vendorPageBreak, showPODetail;

    /**
     * The three include flags become the subvalues of position 6, and showInventoryMetrics decides
     * whether position 10 is filled.
     */
    private EclipseCheckBox includeStock, includeDirect, includeProcure, showInventoryMetrics;

    // inventory options
    private DateInput asOfDate;

    /**
     * These are read into the parameter array only while showInventoryMetrics is selected;
     * otherwise position 10 stays empty.
     */
    private EclipseCheckBox inventoryIncludeStock, inventoryIncludeNonStock, inventoryIncludeConsign;

    /**
     * Saved settings, raised one level at construction; buildComponents applies them only when
     * their string form is not empty.
     */
    private EDynArray presets;

    /**
     * Creates the report input with no presets.
     */
    public VendorScoreCard() {
        this("");
    }

    /**
     * Creates the report input with preset values.
     * @param settings java.lang.String
     */
    public VendorScoreCard(String settings) {

        // This only stores the settings, because the inputs do not exist yet; buildComponents
        // applies them later. raise(1) here pairs with the lower(1) at the end of
        // getParameterList.
        presets = new EDynArray(settings).raise(1);
    }

    /**
     * Builds and lays out the input components.
     */
    protected void buildComponents() {

        // temp objects
        InputPanel myInputPanel = new InputPanel();
        // Two-row grids: the right column stacks Include over Options, and the left column stacks
        // the main inputs over the inventory panel.
        JPanel rightPanel = new JPanel(new GridLayout(2, 1));
        JPanel leftPanel = new JPanel(new GridLayout(2, 1));
        JPanel includePanel = new JPanel(new GridLayout(3, 1));
        includePanel.setBorder(new TitledBorder("Include"));
        JPanel optionPanel = new JPanel(new GridLayout(3, 1));
        optionPanel.setBorder(new TitledBorder("Options"));
        InputPanel inventoryPanel = new InputPanel();
        inventoryPanel.setBorder(new TitledBorder("Inventory Metrics"));

        // layout
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

        // create inputs
        createInputs();

        // add inputs
        myInputPanel.add("Branch", branchInput);
        // Vendor is optional: only branch and the two dates are registered as required below.
        myInputPanel.add("Start Date", startDate);
        myInputPanel.add("End Date", endDate);

        myInputPanel.add("Vendor", vendorInput);

        optionPanel.add(showInventoryMetrics);
        optionPanel.add(showPODetail);
        optionPanel.add(vendorPageBreak);

        includePanel.add(includeStock);
        includePanel.add(includeDirect);
        includePanel.add(includeProcure);

        inventoryPanel.add("As of Date", asOfDate);
        inventoryPanel.add(inventoryIncludeStock);
        inventoryPanel.add(inventoryIncludeNonStock);
        inventoryPanel.add(inventoryIncludeConsign);

        rightPanel.add(includePanel);
        rightPanel.add(optionPanel);
        leftPanel.add(myInputPanel);
        leftPanel.add(inventoryPanel);

        // add to frame
        add(leftPanel, BorderLayout.CENTER);
        add(rightPanel, BorderLayout.EAST);

        // register listener
        showInventoryMetrics.addInputChangeListener(this);
        // Only the metrics checkbox and the end date are watched; inputValueChanged tells them
        // apart by event source.
        endDate.addInputChangeListener(this);

        // initialize other stuff
        setMetricEnabled(false);

        // add required fields
        addRequiredField(branchInput, "Branch Field is required.");
        // runReportAllowed checks these three registrations through checkRequiredFields.
        addRequiredField(startDate, "Start Date is required.");
        addRequiredField(endDate, "End Date is required.");

        // This runs after the listeners are registered and after the inventory inputs were
        // disabled above, so checkMetrics re-enables them when the preset selects Show Inventory
        // Metrics.
        if (!presets.toString().equals("")) {
            setPresets(presets);
            checkMetrics();
        }
    }

    /**
     * Verifies that run may continue
     * @return boolean flag.
     */
    protected boolean runReportAllowed() {
        // Returns the result of checkRequiredFields, so a run is refused whenever a required field
        // registered in buildComponents fails its check.
        boolean retVal = false;
        if (checkRequiredFields()) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Retrieves the parameter dynamic array.
     * @return The application parameter dynamic array.
     */
    public EDynArray getParameterList() {

        // Builds a ten-position array in which each option is "1" when selected and an empty
        // string otherwise.
        EDynArray retVal = new EDynArray();
        EDynArray includeOpts = new EDynArray();
        EDynArray selectOpts = new EDynArray();

        // create subvalues
        includeOpts.set(1, 1, includeStock.isSelected() ? "1" : "");
        includeOpts.set(1, 2, includeDirect.isSelected() ? "1" : "");
        includeOpts.set(1, 3, includeProcure.isSelected() ? "1" : "");

        // With metrics off, selectOpts stays empty, so position 10 is blank and the as-of date is
        // not sent even if one was entered.
        if (showInventoryMetrics.isSelected()) {
            selectOpts.set(1, 1, asOfDate.getID());
            selectOpts.set(1, 2, inventoryIncludeStock.isSelected() ? "1" : "");
            selectOpts.set(1, 3, inventoryIncludeNonStock.isSelected() ? "1" : "");
            selectOpts.set(1, 4, inventoryIncludeConsign.isSelected() ? "1" : "");
        }

        // Position 1 holds the branch display text and position 2 holds its ID.
        retVal.set(1, branchInput.getDisplayString());
        retVal.set(2, branchInput.getID());
        retVal.set(3, startDate.getID());
        retVal.set(4, endDate.getID());
        // Only the vendor ID is sent at position 5, with no display text.
        retVal.set(5, vendorInput.getID());
        // Example: Stock POs checked and Directs and Procurements cleared give the subvalues "1",
        // "", "" at position 6.
        retVal.set(6, includeOpts);
        retVal.set(7, vendorPageBreak.isSelected() ? "1" : "");
        retVal.set(8, showPODetail.isSelected() ? "1" : "");
        retVal.set(9, showInventoryMetrics.isSelected() ? "1" : "");
        retVal.set(10, selectOpts);

        // Lowered one level, the reverse direction of the raise(1) applied to presets in the
        // constructor.
        return retVal.lower(1);
    }

    /**
     * Toggles the metric inputs and defaults the as-of date to the end date.
     */
    public void inputValueChanged(InputChangeEvent evt) {

        Object src = evt.getSource();

        // Any event source other than the two registered inputs is ignored.
        if (src.equals(showInventoryMetrics)) {
            checkMetrics();
        } else if (src.equals(endDate)) {
            // Copies the end date only while the as-of date is empty, so a date the user entered
            // is never overwritten and later end date changes leave a filled as-of date alone.
            if (asOfDate.getID().equals("")) {
                asOfDate.setDisplayString(endDate.getDisplayString());
                asOfDate.setID(endDate.getID());
            }
        }
    }

    protected String getPhantomRoutine() {

        return "VEN.PHR.SCORECARD.RPT";
    }

    protected String getReportTitle() {

        return "Vendor Scorecard Report";
    }

    /**
     * Must run before the layout and listener code in buildComponents, since that code uses the
     * fields created here.
     */
    private void createInputs() {

        // branch
        branchInput = new BranchInputField("Branch", 20, true, false);
        branchInput.setAsInitialIDField(true);

        // dates
        startDate = new DateInput("Start Date", true);
        endDate = new DateInput("End Date", true);

        // end date verifier.
        new StartEndDateVerifier(startDate, endDate, this);

        // The StartEndDateVerifier above is built only after both dates exist, and its reference
        // is not kept.
        vendorInput = new InputField("Vendor", new VendorValidation(), 35, true, "Multiple Vendor Selection", "");

        // Defaults: page break, PO detail and Stock POs start selected; Directs, Procurements and
        // metrics start cleared.
        vendorPageBreak = new EclipseCheckBox("Page Break on Vendor", "Page Break on Vendor", true);
        showPODetail = new EclipseCheckBox("showPODetail", "Show PO Detail", true);
        includeStock = new EclipseCheckBox("Stock POs", "Stock POs", true);
        includeDirect = new EclipseCheckBox("Directs", "Directs", false);
        includeProcure = new EclipseCheckBox("Procurements", "Procurements", false);
        showInventoryMetrics = new EclipseCheckBox("showMetrics", "Show Inventory Metrics", false);
        asOfDate = new DateInput("As Of Date", true);
        // The inventory defaults include stock and consignments but not nonstock.
        inventoryIncludeStock = new EclipseCheckBox("invIncStock", "Include Stock", true);
        inventoryIncludeNonStock = new EclipseCheckBox("invIncNonStock", "Include Nonstock", false);
        inventoryIncludeConsign = new EclipseCheckBox("invIncConsign", "Include Consignments", true);
    }

    /**
     * Keeps the inventory inputs' enabled state in step with the metrics checkbox; it is called on
     * each toggle and after presets are loaded.
     */
    private void checkMetrics() {

        if (showInventoryMetrics.isSelected()) {
            setMetricEnabled(true);
        } else {
            setMetricEnabled(false);
        }
    }

    /**
     * Enables or disables the inventory metric inputs.
     * @param enabled boolean
     */
    private void setMetricEnabled(boolean enabled) {

        asOfDate.setEnabled(enabled);
        inventoryIncludeStock.setEnabled(enabled);
        inventoryIncludeNonStock.setEnabled(enabled);
        inventoryIncludeConsign.setEnabled(enabled);
    }

    /**
     * Fills the inputs from a saved parameter array.
     * @param data EDynArray
     */
    private void setPresets(EDynArray data) {

        // Reads the positions getParameterList writes, except that position 5 is read as an ID in
        // subvalue 1 and a display string in subvalue 2; each flag is true only when its value is
        // exactly "1".
        branchInput.setDisplayString(data.get(1).toString());
        branchInput.setID(data.get(2).toString());
        startDate.setID(data.get(3).toString());
        endDate.setID(data.get(4).toString());
        vendorInput.setID(data.get(5, 1).toString());
        vendorInput.setDisplayString(data.get(5, 2).toString());
        includeStock.setSelected(data.get(6, 1).toString().equals("1"));
        includeDirect.setSelected(data.get(6, 2).toString().equals("1"));
        includeProcure.setSelected(data.get(6, 3).toString().equals("1"));
        vendorPageBreak.setSelected(data.get(7).toString().equals("1"));
        showPODetail.setSelected(data.get(8).toString().equals("1"));
        showInventoryMetrics.setSelected(data.get(9).toString().equals("1"));
        // The as-of date and inventory flags are restored even when metrics are off; they then
        // stay disabled after checkMetrics.
        asOfDate.setID(data.get(10, 1).toString());
        inventoryIncludeStock.setSelected(data.get(10, 2).toString().equals("1"));
        inventoryIncludeNonStock.setSelected(data.get(10, 3).toString().equals("1"));
        inventoryIncludeConsign.setSelected(data.get(10, 4).toString().equals("1"));
    }
}
