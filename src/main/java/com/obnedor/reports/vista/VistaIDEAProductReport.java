package com.obnedor.reports.vista;

import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

/**
 * <h3>VistaIDEAProductReport</h3>
 * <h5>Description:</h5>
 * <p>The purpose of this report is to allow entry of various fields used in the 
 * &quot;Vista / IDEA Product Report&quot;.  There are two editable fields on
 * this report: Branch/Territory and Last Sale Date.</p>
 * <p>Branch/Territory and Last Sale Date are required fields.</p>
 *
 */

public class VistaIDEAProductReport extends AbstractReportPane {
    
    /**The Constant serialVersionUID.*/
    private static final long serialVersionUID = 7195575849191937416L;

    //region Class Members
    /**
     * Stores a reference to the branch field.  this fields lets user
     * enter a valid branch, territory or ALL.
     */
    private BranchInputField branchField;
    
    /**
     * Stores a reference to the last sale date field.  This field lets
     * the user enter the date to be used as the last sale date.
     */
    private DateInput lastSaleDate;         // One date field
    //endregion
    
    //region Ctors
    /**
     * Default constructor, calls super. 
     */
    public VistaIDEAProductReport() {
        // Passes NO_SELECTION_TYPE, so this pane runs from its input fields alone.
        super(NO_SELECTION_TYPE);
    }
    //endregion

    //region AbstractPane Overrides
    /**
     * Builds the report components.
     */
    @Override
    protected void buildComponents() {
        initComponents();
    }

	/**
	 * Initialize Branch/Territory entry field and Date field. Both of these are
	 * required fields. So add them to list.
	 */
    private void initComponents() {
        //Variable allocation
        branchField = new BranchInputField("Branch", 10, 1, true, false);
        // Marks the branch as the initial ID field of the pane.
        branchField.setAsInitialIDField(true);
        lastSaleDate = new DateInput("lastSaleDate",true);
        // Both fields are registered here so checkRequiredFields in runReportAllowed can block a
        // run when either is empty.
        addRequiredField(branchField, "Branch Field is Required");
        addRequiredField(lastSaleDate, "Last Sale Date is Required");
        InputPanel panel = new InputPanel();
        // Labels are passed as plain strings here, while the other reports pass JLabel instances.
        panel.add("Br/Tr/All", branchField);
        panel.add("Last Sale>=", lastSaleDate);
        this.setLayout(new BorderLayout());
        this.add(panel);
    }
    
    /**
     * Returns the report name.
     */
    @Override
    protected String getReportTitle() {
        return "Vista/IDEA Product Report";
    }
    
    /**
     * Returns the phantom routine.
     */
    @Override
    protected String getPhantomRoutine() {
        return "VISTA.PHR.PRODUCT";
    }
    
    /**
     * Overrides boolean - checks if required fields are entered.
     * 
     * @return Returns true if all required fields are entered.
     * @see com.obnedor.reports.AbstractReportPane#runReportAllowed()
     */
    @Override
    protected boolean runReportAllowed() {
        return checkRequiredFields();
    }
    
    /**
     * Passes Branch/Territory entry field and Date field to 
     * a one-dimensional dynamic array.
     * 
     * @return Returns paramList array.
     */
    @Override
    protected EDynArray getParameterList() {
        // Send parameters
        EDynArray paramList = new EDynArray();
        
        paramList.set(1,branchField.getSelectedBranches());
        paramList.set(2,lastSaleDate.getID());

        return paramList;
    }
    //endregion
}
