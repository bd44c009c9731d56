/*
 * Builds the parameter form for the work order template report: vendor, product, product
 * description, process and a choice of in-stock, out-of-stock or both. The process choices come
 * from the "VALID.WIP.IDS" control record, or an empty list when none is returned. A product and a
 * description cannot both be given. inputValueChanged enforces this as either field receives a
 * value, and runReportAllowed checks it again before a run. getParameterList packs the fields into
 * five positions, with the stock radio buttons turned into In, Out or Both.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class WorkOrderTemplateReport extends AbstractReportPane implements ActionListener {
    
    
    /*
     * member Fields
     */
    
    protected InputField                vendor;
    /**
     * Used together with prodDesc, and checkProductDescription allows only one of the two to be
     * filled.
     */
    protected InputField                product;
    protected InputField                prodDesc;
    protected InputField                process;
    
    
    
    /**
     * The three buttons are placed in one ButtonGroup by createStockPanel, with Both selected at
     * start.
     */
    protected EclipseRadioButton        stockIn;
    protected EclipseRadioButton        stockOut;
    protected EclipseRadioButton        stockBoth;
    
    /*
     * Class Constructor
     */
    
    public WorkOrderTemplateReport()
    {
        /* call parent constructor*/
        super("S");
    }
    
    /*
     * Create all components for this report
     */
    @Override
    protected void buildComponents()
    {
        // The null check below means a missing record leaves the process list empty instead of
        // passing null to DataValidation.
        EDynArray validProcess = Tools.readControlRecord ("VALID.WIP.IDS");
        
        if (validProcess == null)
            validProcess = new EDynArray ();
        
        /*instantiate or call all components*/
        vendor           = new InputField("Vendor", 
                                new Validation ("S:VERF.VEN.ID", 
                                                "TENTITY;X;1;1"), 
                                                25, 
                                                true,
                                                "Vendors",
                                                "WO.TEMP.RPT.VENDORS");
        
        product          = new InputField("Product",
                                new Validation ("S:VERF.PRD.ID",
                                                "TPRODUCT;X;1;1"),
                                                25,
                                                true,"Products",
                                                "WO.TEMP.RPT.PRODUCTS");
        
        // Built with only its name, unlike the other inputs.
        prodDesc         = new InputField ("producDesc");
        
        process          = new InputField ("process",
                                new DataValidation (validProcess),
                                25,true);
         
        // Only product and prodDesc report changes to this pane, so inputValueChanged handles just
        // these two sources.
        product.addInputChangeListener (this);
        prodDesc.addInputChangeListener(this);
        
        
       
        
        /*add all components to mainPanel*/
        InputPanel mainPanel = new InputPanel();
        mainPanel.add ("Vendor",                vendor);
        mainPanel.add ("Product",               product);
        mainPanel.add ("Product Description",   prodDesc);
        mainPanel.add ("Process",               process);
        // createStockPanel also creates the radio buttons, so they exist before getParameterList
        // reads them.
        mainPanel.add (createStockPanel());
        
        /* Lay components on this report*/
        setLayout   (new BorderLayout());
        this.add    (mainPanel, BorderLayout.CENTER);
        
        
    }
    
    /**
     * Function to create all the stock components for in/out stock
     * 
     * @return the panel holding the stock radio buttons
     */
    
    private JPanel createStockPanel ()
    {
        stockIn   = new EclipseRadioButton ("In", "In Stock", false);
        stockIn.setMnemonic('I');
        stockOut  = new EclipseRadioButton ("Out", "Out Stock", false);
        stockOut.setMnemonic('O');
        stockBoth = new EclipseRadioButton ("Both", "Both", true);
        stockBoth.setMnemonic('B');
        
        // The ButtonGroup keeps the selection exclusive, so only one of the three can be selected
        // at a time.
        ButtonGroup bg = new ButtonGroup();
        bg.add (stockIn);
        bg.add (stockOut);
        bg.add (stockBoth);
        
        // A one-row, three-column grid lays the buttons out side by side.
        JPanel stockPanel = new JPanel (new GridLayout (1, 3));
        stockPanel.setBorder (BorderFactory.createTitledBorder("Stock Options"));
        
        stockPanel.add (stockIn);
        stockPanel.add (stockOut);
        stockPanel.add (stockBoth);
       
        return stockPanel;
    }
    
    /**
     * @see com.obnedor.inputs.InputChangeListener#inputValueChanged (com.obnedor.inputs.InputChangeEvent)
     */
    
    @Override
    public void inputValueChanged (InputChangeEvent ev)
    {
        Object src =  ev.getSource();
        
        String newVal = ev.getNewID();
        // Only a non-empty new value triggers the check, so clearing a field never raises the
        // error. On conflict, focus returns to the field just edited; otherwise it moves on to
        // process.
        if (src.equals (product) && !newVal.isEmpty() )
        {
            if (checkProductDescription())
                process.requestFocus();
            else
                product.requestFocus();
            
        }
        else if (src.equals (prodDesc) && !newVal.isEmpty())
        {
            if (checkProductDescription())
                process.requestFocus();
            else
                prodDesc.requestFocus();
        }
    }
    
    /**
     *  If the prodDesc and the product are filled out displays and error
     */
    
    public boolean checkProductDescription()
    {
        // The error needs both IDs to be non-empty; for example, product "A" with description "B"
        // shows the dialog and returns false, while either one alone returns true.
        if (!product.getID().isEmpty() && !prodDesc.getID().isEmpty())
        {
            EclipseOptionPane.showErrorMessage ("prodDescError", 
                                                this, 
                                                "You Cannot Specify Products and a Description.", 
                                                "Error");
            return false;
        }
        return true;
    }

    
    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#runReportAllowed()
     */
    
    @Override
    public boolean runReportAllowed ()
    {
        // On conflict, focus goes to product, whichever of the two fields was filled last.
        if (!checkProductDescription())
        {
            product.requestFocus();
            return false;
        }
        return true;
    }
    
    
    
    
    /* *
     * (non-Javadoc)
     * 
     * @see com.obnedor.reports.AbstractReportPane#getParameterList()
     */
    
    @Override
    public EDynArray getParameterList () 
    { 
        EDynArray params = new EDynArray();
        params.set (1, vendor.getID().toString());
        params.set (2, product.getID().toString());
        // The final else also covers a state with no button selected, which then sends "Both".
        if (stockIn.isSelected())
            params.set (3, "In");
        else if (stockOut.isSelected())
            params.set (3, "Out");
        else
            params.set (3, "Both");
        
        // Slots 4 and 5 take the IDs as returned, without the toString calls used for slots 1 and
        // 2.
        params.set (4, prodDesc.getID());
        
        params.set (5, process.getID());
        return params;
    }
    
    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
     */
    
    @Override
    protected String getPhantomRoutine ()
    {
        return "WIP.PHR.TEMPLATE";
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#getReportTitle()
     */
    @Override
    protected String getReportTitle ()
    {
        return "Work Order Template Report";
    }
}
