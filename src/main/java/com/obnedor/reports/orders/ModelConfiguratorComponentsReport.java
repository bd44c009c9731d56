package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.LedgerIDValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Model Configurator Component Report.
 */
public class ModelConfiguratorComponentsReport extends AbstractReportPane {
    private static final String CLASS_NAME = ModelConfiguratorComponentsReport.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    protected InputField  orderNumber;
    protected DateInput   shipDate;
    private String orderID = "";					// Order ID entered by the user
    private int generationID = 0;                                // Generation id of orderID selected by the user
    
    public ModelConfiguratorComponentsReport() {
        super("");
    }
    
    @Override
    protected void buildComponents() {
        // Order ID Field
        orderNumber = new InputField("modelConfiguratorOrderReport-OrderID", new LedgerIDValidation(), 14, true);
        orderNumber.addInputChangeListener(new InputChangeListener() {
            public void inputValueChanged(InputChangeEvent evt) {
                // An empty Order ID clears the ship date, orderID and generationID; any other
                // value looks up generations and replaces it.
                if (!orderNumber.getID().equals(""))
                    generationID = validateOrderInput();
                else {
                    shipDate.setValue("", "");
                    orderID = "";
                    generationID = 0;
                }
               
            }
        }); 
        
        shipDate  = new DateInput("modelConfiguratorOrderReport-Shipdate",false);
        shipDate.setEditable(false);

        InputPanel panel = new InputPanel();
        panel.add(new JLabel("Order ID"),orderNumber);       
        panel.add(new JLabel("Shipment"),shipDate);
 
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }
   
    private int validateOrderInput() {
    	 // Initiate Built-in Java subroutine to call the subroutine and get the ship dates
    	int validOrderGID = 0;
        // orderID is kept for getParameterList and runReportAllowed, so it is set even when the
        // subroutine call below fails.
        orderID = orderNumber.getID();
        // Only the text before the first "." goes to the subroutine as the order, while the full
        // orderID is used to recall the ledger.
        String order = Tools.field(orderID, ".", 1);

        EDynArray genList = new EDynArray("");      // List of Generation ID's
        EDynArray genDispList = new EDynArray("");  // Display list of ship dates for the generations

        OESubroutine subr = new OESubroutine(orderID, "JAVA.GET.SHIP.DATES", 4);
        try {
            // Argument 0 is the order; arguments 1 and 2 return the generation and display lists.
            subr.setArg(0, order);
            // Argument 3 is sent as false; arguments 1 and 2 are read back after the call.
            subr.setArg(3, false);
            subr.call();
            genList.setValue(subr.getArg(1));
            genDispList.setValue(subr.getArg(2));
        }
        catch (Exception e) {
        	String msg = "Error encountered while calling JAVA.GET.SHIP.DATES";
            // On failure both lists stay empty, so genCount is 0 and the method goes on to read an
            // empty first entry.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        // selPos stays 0 for zero or one generation, so the first entry is always tried unless a
        // dialog is shown.
        int selPos = 0;
        int genCount = Tools.dcount(genList, '\u00fd');

        // If there is only one generation find it
        if (genCount == 1) {
            selPos = 0;
        }
      
        // If there is more than one generation ID, display the ship dates and generation ID's
        // and display it to the user for them to select the appropriate one
        else if (genCount > 1) {
                MenuTableDialog selectShipDate = new MenuTableDialog(this, "Select Ship Date", null, genDispList, genList);
                selectShipDate.showDialog();
                // A negative row from the dialog skips the lookup and returns 0.
                selPos = selectShipDate.getSelectedRow();
        }

        // get the generation ID they selected (at the index of selected row)
        if(selPos >= 0)
        {
            // Dynamic array positions are 1-based, so row 0 of the dialog is value 1; for example
            // row 2 reads value 3.
            String generation = genList.get(1, selPos + 1).toString();
            // An empty generation, as after a failed call, skips the recall and returns 0.
            if(!generation.equals("")) {
            	int validOrderGeneration = Integer.parseInt((genList.get(1, selPos + 1)).toString());
                // read in the order using the orderID and selected generation ID
                LedgerGen ledgerGen = LedgerGen.recallOrder(this, orderID, validOrderGeneration, true, "", null, true);
                
                // The returned ID comes from the recalled ledger's GEN_ID field, not from the list
                // entry.
                validOrderGID = Integer.parseInt(ledgerGen.getLedger().getField(Ledger.GEN_ID));
                shipDate.setValue(ledgerGen.getLedger().getShipDate());
            }
            
        }
        return validOrderGID;
    }

    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
     */
    @Override
    protected String getPhantomRoutine() {
        return "MC.PHR.PRINT.ORDER.COMPS";
    }

    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#getReportTitle()
     */
    @Override
    protected String getReportTitle() {
        return "Model Configurator Component Report";
    }

    /* (non-Javadoc)
     * @see com.obnedor.reports.AbstractReportPane#getParameterList()
     */
    @Override
    protected EDynArray getParameterList() {
        EDynArray params = new EDynArray();
        // Position 1 is the order ID and position 2 the generation, in the order the host routine
        // reads them.
        params.set(1, orderID);                 // Order ID
        params.set(2, generationID);        // Generation id of the selected order
        return params;
    }
    
    /**
     * Asserts that all data has been entered to successfully run this report.
     * 
     * @return True if OK to run the report, false otherwise.
     */
    @Override
    protected boolean runReportAllowed() {
    	// Only orderID is checked; a generationID of 0 still lets the report run.
    	if (orderID.equals("")) {
    		orderNumber.requestFocus();
    		EclipseOptionPane.showErrorMessage("modelConfiguratorComponentsReport-error1", this,
    				"Order ID is required to run report", getReportTitle());
    		return false;
    	}
    	return true;
    }    
}
