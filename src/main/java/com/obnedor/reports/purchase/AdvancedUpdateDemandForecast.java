/*
 * Lets the user choose which products get their advanced demand forecast updated, by group (All,
 * Changed, Buy Line or Product), branch and as-of date, plus which forecast methods to use and
 * whether to auto-set best fit. The group choice decides which extra field is shown and required.
 * For the Product group, runReportAllowed runs the PRD.DVR.DEMAND.CALC subroutine for that one
 * product behind a processing dialog, and runReport then clears the screen for the next entry.
 * getParameterList supplies the parameters for the PRD.PH.DEMAND phantom. The method checkbox
 * table feeds getMethodFlags, which both paths send.
 */
package com.obnedor.reports.purchase;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
* Title:        AdvancedUpdateDemandForecast
* Description:  Advanced Update Demand Forecast report.
*/
public class AdvancedUpdateDemandForecast extends AbstractReportPane  {

    /**
     * Holds the group choice; its ID is compared against All, Changed, Buy Line and Product in
     * several methods, so those strings must match the DataValidation list.
     */
    private InputField groupField;
    /**
     * Y/N choice sent last both to the subroutine and in the phantom parameters; it starts with ID
     * 0, shown as No.
     */
    private InputField autoBestFitInput;
    private BranchInputField branchField;
    private JLabel productLabel;
    private InputField productField;
    private JLabel lineLabel;
    private InputField lineField;
    private DateInput dateField;
    private EclipseTable table;
    /**
     * The two table columns: a checkbox and the read-only method name.
     */
    private EclipseTableColumn[] cols;
    
    protected void buildComponents() {
        InputPanel myInputPanel = new InputPanel();
        this.setLayout(new BorderLayout(5,5));
        this.setBorder(BorderFactory.createEmptyBorder(6,5,5,5));
        this.setPreferredSize(new Dimension(500, 200));
        // The leading comma gives a blank first choice; the pane listens to this field so
        // inputValueChanged can swap the product and line fields.
        groupField = new InputField("groupField", new DataValidation(",All,Changed,Buy Line,Product"), 30, false);
        groupField.setValue("All");
        groupField.addInputChangeListener(this);
        branchField = new BranchInputField("branchField", 30, 1, false, false);
        branchField.setAsInitialIDField(false);
        productField = new InputField("productField", new ProductValidation(), -1, true);
        productLabel = new JLabel("Product");
        // The product and line fields start hidden and not required, matching the default All
        // group.
        productField.setVisible(false);
        productLabel.setVisible(false);
        lineField = new InputField("lineInput", new Validation("S:VERF.BLNE.ID", ""), -1, true);
        lineLabel = new JLabel("Line");
        lineField.setVisible(false);
        lineLabel.setVisible(false);
        dateField = new DateInput("dateField", true);
        dateField.setValue("MO/DA/YR");        
        
        // Branch is required for every group; product or line become required only for their own
        // group.
        addRequiredField(branchField, "Missing required field: Branch.");
        // ***** top row  *****
        myInputPanel.add(new JLabel("Select Group"), groupField);
        myInputPanel.add(new JLabel("Branch"), branchField);
        myInputPanel.add(productLabel, productField);
        myInputPanel.add(lineLabel, lineField);
        myInputPanel.add(new JLabel("As of Date"), dateField);
        
        //**** middle row ***
        // create the table.  If changed, need to update getMethodFlags.    
        createTable();
        
        //**** bottom row ****
        InputPanel bottomPanel = new InputPanel();        
        autoBestFitInput = new InputField("AutoSetBestFit", new YNValidation(), 5, false);
        autoBestFitInput.setValue("0", "No");
        bottomPanel.add(new JLabel("Auto-Set Best Fit"), autoBestFitInput);
        
        //  ***add components to report pane ****
        add(myInputPanel, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Posts the field swap to the Swing event thread with invokeLater instead of doing it inside
     * the change event. Each branch sets visibility and the required list together, so a hidden
     * field is not left required; choosing Product, for example, shows the product field, hides
     * the line field and makes only product required. A group ID outside the four names leaves the
     * fields as they were.
     */
    public void inputValueChanged(InputChangeEvent e) {
        Runnable doRun = new Runnable() {
            public void run() {
                // must set additional fields depending on which group is selected
                if (groupField.getID().equals("All")) {
                    productField.setVisible(false);
                    lineField.setVisible(false);
                    productLabel.setVisible(false);
                    lineLabel.setVisible(false);
                    removeRequiredField(lineField);
                    removeRequiredField(productField);
                } else if (groupField.getID().equals("Changed")) {
                    productField.setVisible(false);
                    lineField.setVisible(false);
                    productLabel.setVisible(false);
                    lineLabel.setVisible(false);
                    removeRequiredField(lineField);
                    removeRequiredField(productField);
                } else if (groupField.getID().equals("Product")) {
                    productField.setVisible(true);
                    lineField.setVisible(false);
                    productLabel.setVisible(true);
                    lineLabel.setVisible(false);
                    removeRequiredField(lineField);
                    addRequiredField(productField, "Missing required field: Product");
                } else if (groupField.getID().equals("Buy Line")) {
                    productField.setVisible(false);
                    lineField.setVisible(true);
                    productLabel.setVisible(false);
                    lineLabel.setVisible(true);
                    addRequiredField(lineField, "Missing required field: Line");
                    removeRequiredField(productField);
                }
            }
        };
        
        SwingUtilities.invokeLater(doRun);
    }
    
    public boolean hasPrintAbility() {
        return false;
    }
    
    protected String getPhantomRoutine() {
        return "PRD.PH.DEMAND";
    }

    protected String getReportTitle() {
        return "Update Advanced Demand Forecast";
    }
    
    /**
     * Returns false only when a required field is empty. For the Product group it also runs the
     * demand calculation for the one product behind a Calculating dialog before returning true.
     */
    protected boolean runReportAllowed() {
        boolean retVal = true;
        boolean requiredFields = checkRequiredFields();
        if (requiredFields) {
            if (groupField.getID().equals("Product")) {
                EclipseOptionPane.showProcessingDialog("productType", this, "Calculating, please wait...", "Run Report",
                getProductRunnable(new EDynArray(branchField.getID()), productField.getID(), dateField.getID(), getMethodFlags(), autoBestFitInput.getID(), this));
            }
        } else {
            retVal = false;
        }
        return retVal;
    }
    
    /**
     * Builds the task that recalculates one product's demand forecast; the inputs are captured in
     * a local class so the task can run later from the processing dialog.
     */
    public static Runnable getProductRunnable (final EDynArray brs, final String pn, final String asOf,
                          final EDynArray methodFlags, final String autoBstFit, final ContentPane parent) {
        class RunClass implements Runnable {
            EDynArray brsList;
            String prId;
            String asOfDate;
            EDynArray demandMethodsFlags;
            String autoBestFit;
            ContentPane parentPane;
            
            RunClass (EDynArray brs, String pn, String asOf, EDynArray methodFlags, String autoBstFit, ContentPane parent) {
                brsList = brs;
                prId = pn;
                asOfDate = asOf;
                demandMethodsFlags = methodFlags;
                autoBestFit = autoBstFit;
                parentPane = parent;
            }

            public void run() {
                // Six arguments in fixed order: branch list as text, product ID, as-of date, the
                // constant true, the method flags and the auto best fit ID.
                EclipseSubroutine productSubr = new EclipseSubroutine("PRD.DVR.DEMAND.CALC", 6);
                try {
                    productSubr.setArg(0, brsList.toString());
                    productSubr.setArg(1, prId);
                    productSubr.setArg(2, asOfDate);
                    productSubr.setArg(3, true);
                    productSubr.setArg(4, demandMethodsFlags);
                    productSubr.setArg(5, autoBestFit);
                    productSubr.call();
                } catch(SessionException e){
                    EclipseOptionPane.showErrorMessage("", parentPane, "Error updating the product demand forecast.", parentPane.getTitle() + " Error");
                }
            }
        }
        return new RunClass(brs, pn, asOf, methodFlags, autoBstFit, parent);
    }
    
    /**
     * Parameters for the PRD.PH.DEMAND phantom, numbered from 1. Position 1 carries the line ID
     * for Buy Line and the group ID otherwise, so the Product group sends the word Product rather
     * than a product ID. Position 4 is the constant true and position 5 the method flags from the
     * table.
     */
    public EDynArray getParameterList() {
        EDynArray retVal = new EDynArray();
        if (groupField.getID().equals("Buy Line")) {
            retVal.set(1, lineField.getID());
        } else {
            retVal.set(1, groupField.getID());
        }
        retVal.set(2, dateField.getID());
        retVal.set(3, branchField.getID());
        retVal.set(4, true);
        retVal.set(5, getMethodFlags());
        retVal.set(6, autoBestFitInput.getID());
        return retVal;
    }
      
    /**
     * Passes false to the inherited runReport for the Product group and true for every other
     * group; after a Product run the entry fields are cleared so the next product can be entered.
     */
    public void runReport(int option) {
        if (groupField.getID().equals("Product")) {
            runReport(option, false);
            clearScreen();
        } else {
            runReport(option, true);
        }
    }
    
    /**
     * Blanks and focuses the field the user fills next: branch for All or Changed, product for
     * Product, and the line field for anything else, in practice Buy Line. It reads the display
     * string, not the ID.
     */
    private void clearScreen() {
        String option = groupField.getDisplayString();
        if (option.equals("All") || option.equals("Changed")) {
            branchField.setValue("");
            branchField.requestFocus();
        } else if ((option.equals("Changed")) || (option.equals("Product"))) {
            productField.setValue("");
            productField.requestFocus();
        } else {            
            lineField.setValue("");
            lineField.requestFocus();
        }    
    }
        
    /**
     * Builds the six-row method table; row order must match getMethodFlags, which reads rows 1 to
     * 6.
     */
    private void createTable() {
        cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createCheckBoxColumn("", true, 6);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Forecast Methods", true, 40);

        table = new EclipseTable(cols, false) {
            // Row indices 0 to 2 are locked, so Standard, Seasonal and Seasonal with Auto-Trend
            // cannot be changed in the table.
            public boolean isCellEditable(int row, int column) {
                if (row <= 2) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        
        table.setHelpID("forecastMethodsTable");
        table.setEditable(true);
        EclipseTableHeader hed=(EclipseTableHeader)table.getTableHeader();
        hed.setSortable(false);
        EDynArray values = new EDynArray();
        values.set(1, "1\u00fdStandard");
        values.set(2, "1\u00fdSeasonal");
        values.set(3, "1\u00fdSeasonal with Auto-Trend");
        values.set(4, "1\u00fdSingle Exponential Smoothing");
        values.set(5, "1\u00fdHolt");
        values.set(6, "1\u00fdHolt-Winters");
        table.setData(values);
        // grey out rows one through three because they should never be editable
        for (int i = 0; i < table.getRowCount(); i++) {
            Color color = Color.WHITE;
            if (i <= 2) {
                color = new Color(224,224,224);
            }
            table.setRowColor(i, color);
        } 
    }
    
    /**
     * Collects the checkbox column into one attribute whose value i is row i's first-column entry;
     * with the rows untouched it holds six values of 1. It reads exactly six rows, matching
     * createTable.
     */
    private EDynArray getMethodFlags() {
        EDynArray data = table.getData();
        EDynArray result = new EDynArray();
        for (int i = 1; i <= 6; i++) {
            result.set(1, i, data.get(i, 1, 1));
        }
        return result;
    }   
}
