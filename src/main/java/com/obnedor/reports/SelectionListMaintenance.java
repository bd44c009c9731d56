package com.obnedor.reports;

import com.obnedor.inputs.MultipleInputDialog;

/**
 * SelectionListMaintenance provides a dialog for a user to select 
 * and maintain selection lists.
 */
public class SelectionListMaintenance extends MultipleInputDialog
{

    private static final long serialVersionUID = 1L;
    private static String helpID = "selectListMaint";
    private static String title  = "Import and Maintain Selection Lists";

    /**
     * Constructor
     */
    public SelectionListMaintenance()
    {
        // The dialog is created with no validation; the other numbers are sizing arguments of
        // MultipleInputDialog.
        super(helpID, title, null, 7, 75);
    }

    /**
     * @see com.obnedor.inputs.MultipleInputDialog#initContent()
     */
    @Override
    public void initContent()
    {
        super.initContent();
        // Stand-alone mode is set after the base content is built.
        setStandAlone(true);
    }

}
