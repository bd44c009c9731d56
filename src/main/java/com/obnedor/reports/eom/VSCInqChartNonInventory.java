/*
 * An abstract chart pane whose header collects a vendor, a branch, a start and end date, and three
 * "Include" check boxes for Stock POs, Directs and Procurements. The constructor only stores
 * starting values. buildHeader creates the widgets and seeds them from those values, so it must
 * run before getFilters or inputValueChanged, which use the widgets directly. getFilters reads the
 * widgets back into a map of strings. Subclasses supply action handling and the value-column
 * choice, and can read the protected include boxes.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.AbstractChartPane;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class VSCInqChartNonInventory extends AbstractChartPane {

    /**
     * The input widgets stay null until buildHeader creates them.
     */
    private BranchInputField branchInput;
    private DateInput startDate;
    private DateInput endDate;
    private InputField vendorInput;
    /**
     * These are protected so subclasses can compare an event source with them and read whether
     * each is checked.
     */
    protected EclipseCheckBox includeStock;
    protected EclipseCheckBox includeDirect;
    protected EclipseCheckBox includeProcure;
    
    /**
     * These starting values are only read in buildHeader to seed the widgets; later edits in the
     * widgets are not written back here.
     */
    private EDynArray branch;
    private EDynArray startDateValue;
    private EDynArray endDateValue;
    private EDynArray vendor;
    private boolean stock;
    private boolean direct;
    private boolean procure;
    
    public VSCInqChartNonInventory(EDynArray branch, EDynArray startDate, EDynArray endDate, EDynArray vendor, boolean stock, boolean direct, boolean procure) {
        this.branch = branch;
        this.startDateValue = startDate;
        this.endDateValue = endDate;
        this.vendor = vendor;
        this.stock = stock;
        this.direct = direct;
        this.procure = procure;
    }

    @Override
    public JPanel buildHeader() {
        JPanel panel = new InputPanel();
        
        // Vendor, Branch
        // Start Date - End Date
        vendorInput = new InputField("Vendor", new VendorValidation(), 35, false);
        vendorInput.setValue(vendor);
        // Only the vendor input has a change listener; inputValueChanged uses it to clear the
        // branch and date fields.
        vendorInput.addInputChangeListener(this);
        panel.add("Vendor", vendorInput);

        branchInput = new BranchInputField("Branch", 20, true, false);
        branchInput.setValue(branch);
        panel.add("Branch", branchInput);
                
        startDate = new DateInput("Start Date", false);
        startDate.setValue(startDateValue);
        panel.add("Start Date", startDate);
        
        endDate = new DateInput("End Date", false);
        endDate.setValue(endDateValue);
        panel.add("End Date", endDate);
        
        // The verifier is bound to both date inputs and this pane, and no reference to it is kept
        // here.
        new StartEndDateVerifier(startDate, endDate, this);
        
        // Include [] Stock POs
        //         [] Directs
        //         [] Procurements
        
        InputPanel includePanel = new InputPanel();
        includePanel.setLayout(new FlowLayout());
        includePanel.setBorder(BorderFactory.createTitledBorder("Include"));
        
        includeStock = new EclipseCheckBox("Stock POs", "Stock POs", true);
        // The constructor flag decides the shown state, replacing whatever state the box was
        // created with.
        includeStock.setSelected(stock);
        // Each include box reports clicks to this pane; the purchase subclass matches the event
        // source against these fields to enable or disable its total columns.
        includeStock.addActionListener(this);
        includePanel.add(includeStock);
        
        includeDirect = new EclipseCheckBox("Directs", "Directs", false);
        includeDirect.setSelected(direct);
        includeDirect.addActionListener(this);
        includePanel.add(includeDirect);
        
        includeProcure = new EclipseCheckBox("Procurements", "Procurements", false);
        includeProcure.setSelected(procure);
        includeProcure.addActionListener(this);
        includePanel.add(includeProcure);
        
        // Only these four inputs are required, so all three include boxes may be left unchecked.
        addRequiredField(vendorInput, "Vendor is required.");
        addRequiredField(branchInput, "Branch is required.");
        addRequiredField(startDate, "Start Date is required.");
        addRequiredField(endDate, "End Date is required.");
        
        panel.add(includePanel);
        
        return panel;
    }
    
    @Override
    public Map<String, String> getFilters() {
        Map<String, String> filters = new HashMap<String, String>();
        filters.put("Branch", branchInput.getID().replace('\u00fd', ','));
        filters.put("Start Date", startDate.getID());
        filters.put("End Date", endDate.getID());
        filters.put("Vendor", vendorInput.getID());
        // A checked box is sent as "1" and an unchecked one as an empty string.
        filters.put("Include Stock", includeStock.isSelected() ? "1" : "");
        filters.put("Include Directs", includeDirect.isSelected()  ? "1" : "");
        filters.put("Include Procurements", includeProcure.isSelected() ? "1" : "");
        
        return filters;
    }
    
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // A change of vendor empties branch and both dates; because all three are required, the
        // user must enter them again before running.
        if (evt.getSource().equals(vendorInput)) {
            branchInput.clearValue();
            startDate.clearValue();
            endDate.clearValue();
        }
    }
    
    /**
     * Re-declaring these as abstract makes every concrete chart supply its own action and
     * value-column behaviour.
     */
    @Override
    public abstract void handleAction(ActionEvent evt);
    
    @Override
    public abstract boolean checkValueColumns();

    @Override
    public abstract void createValueColumns(JPanel columnPanel);

    @Override
    public abstract List<String> getShowValueColumns();

}
