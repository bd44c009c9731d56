package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class SalesSummaryBySalesSourceReport extends AbstractReportPane {
    
    /**
     * These two strings are the labels given to the sortBy radio group.
     */
    private static final String SALESPERSON_BY_PRICE_LINE = "Salesperson by Price Line";
    private static final String PRICE_LINE_BY_SALESPERSON = "Price Line by Salesperson";
    
    protected InputField brTrAll;
    protected DateInput startDate;
    protected DateInput endDate;
    protected InputField salesPerson;
    protected InputField salesSource;
    protected EclipseRadioButtonGroup sortBy;
    protected InputField priceLine;

    public SalesSummaryBySalesSourceReport() {
        super("S");
    }
    
    /**
     * Lets a caller supply the module code in place of the default "S".
     */
    public SalesSummaryBySalesSourceReport(String moduleCode) {
        super(moduleCode);
    }

    @Override
    protected JMenu[] createAdditionalMenus() {
        // Returns an empty array, so this report adds no menus of its own.
        return new EMenu[0];
    }

    @Override
    public String getReportTitle() {
        return "Sales Summary by Sales Source";
    }

    @Override
    public String getPhantomRoutine() {
        return "SLS.PHR.SLSM.SRC";
    }

    @Override
    public EDynArray getParameterList() {
        String br_disp = Tools.getBranchDisplayParameter(brTrAll.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        StringBuilder sb = new StringBuilder();
        sb.append(br_list + "\u00fe");
        sb.append(br_disp + "\u00fe");
        sb.append(startDate.getID() + "\u00fe");
        sb.append(endDate.getID() + "\u00fe");
        sb.append(sortBy.getValue() + "\u00fe");
        sb.append(salesPerson.getID() + "\u00fe");
        sb.append(salesSource.getID() + "\u00fe");
        sb.append(priceLine.getID() + "\u00fe");
        sb.append(getSelectionCriteria());
        return new EDynArray(sb.toString());
    }

    @Override
    public boolean runReportAllowed() {
        // Only the three fields registered in createInputPanel are checked; salesperson, source
        // and price line may stay blank.
        return checkRequiredFields();
    }

    @Override
    public void buildComponents() {
        setLayout(new BorderLayout());
        // The fields exist only after this runs, so getParameterList depends on buildComponents
        // having been called.
        add(createInputPanel(), BorderLayout.CENTER);
    }
    
    private JPanel createInputPanel() {
        InputPanel ip = new InputPanel();

        brTrAll = new BranchInputField("Branch And Territory", 10, 1, false, false);
        startDate = new DateInput("Start Date", true);
        endDate = new DateInput("End Date", true);
        salesPerson = new InputField("Sales Person", new Validation("S:VERF.SALESMAN", "TINITIALS;X;3;3"), -1, true);
        salesSource = new InputField("Sales Source", new ControlValidation("GL.SALES.TYPE"), -1, true);
        sortBy = new EclipseRadioButtonGroup("Sort by", new String[] {
            SALESPERSON_BY_PRICE_LINE, PRICE_LINE_BY_SALESPERSON
        }, 1, 2, 0, "Sort by");
        priceLine = new InputField("Price Line", new Validation("PRICE.LINE", "MCU"), -1, true);

        ip.add("Br/Tr/All", 'B', brTrAll);
        ip.add("Start Date", startDate);
        ip.add("End Date", endDate);
        ip.add("Salesperson", salesPerson);
        ip.add("Sales Source", salesSource);
        ip.add(sortBy);
        ip.add("Price Line", priceLine);
        
        // The titled border has an empty title, so it draws only a frame around the panel.
        ip.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        
        // Registration pairs each field with the message the base check reports when that field is
        // blank.
        addRequiredField(brTrAll, "Br/Tr/All cannot be blank.");
        addRequiredField(startDate, "Start Date cannot be blank.");
        addRequiredField(endDate, "End Date cannot be blank.");
        
        return ip;
    }
}
