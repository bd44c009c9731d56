/*
 * Fetches a product's external references from the PRD.XREF.VIEW.GET.DATA subroutine, lets the
 * user pick one from a menu table, and opens the chosen reference through WebUtil.
 */
package com.obnedor.util;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

/**
 * This class encompasses methods that can be used to display External References
 * with WebUtil.
 */
public class ProductCrossReferenceViewer {
	
	//
	//  ATTRIBUTES
	//
    private ContentPane contentPane;
    private String productNumber;
    private final static Logger LOGGER = Logger.getLogger(ProductCrossReferenceViewer.class.getName());

    /**
     * Constructor.
     * @param contentPane
     * @param productNumber
     */
    public ProductCrossReferenceViewer(ContentPane contentPane, String productNumber) {
        this.contentPane = contentPane;
        this.productNumber = productNumber;
    }
    
    /**
     * This method finds the external references and creates a menu table to display them.
     */
    public void viewProductCrossReference() {
        EclipseSubroutine subr;
        // Three arguments: the product number goes in at 0, and the reference data and the menu
        // options come back in 1 and 2.
        subr = new EclipseSubroutine("PRD.XREF.VIEW.GET.DATA", 3);
        try {
            subr.setArg(0, productNumber);
            subr.call();
            EDynArray xrefData = new EDynArray(subr.getArg(1));
            EDynArray xrefOptions = new EDynArray(subr.getArg(2));

            // An empty options result means none exist, so the user is told and nothing else runs.
            if (xrefOptions.equals("")) {
                EclipseOptionPane.showErrorMessage("viewExternalReference1", this.contentPane, "No external references assigned.");
                return;
            }

            if (xrefOptions.dcount(1) > 0) {
                MenuTableDialog m = MenuTableDialog.create(contentPane,
                        "Product External Refs",
                        null,
                        xrefOptions, xrefOptions);
                m.showDialog();
                // Adding 1 turns the dialog's row index into a data position: index 0 reads
                // position 1, and -1 gives 0, which skips the open below.
                int selectedRow = m.getSelectedRow() + 1;

                String ddeAgent;
                String ddeData;

                // Values 1 and 3 at the selected position are the agent and the data handed to
                // openExternalReference.
                ddeAgent = xrefData.get(1, 1, selectedRow).toString();
                ddeData = xrefData.get(1, 3, selectedRow).toString();
                if (selectedRow != 0) {
                    WebUtil.openExternalReference(this.contentPane,ddeAgent, ddeData);
                }
            }
        } catch (Exception e) {
            // Any failure in the call, the dialog or the open is only logged, and the user sees no
            // message.
            LOGGER.error("Failed to complete call to subroutine PRD.XREF.VIEW.GET.DATA.", e);
        }
    }
    
}
