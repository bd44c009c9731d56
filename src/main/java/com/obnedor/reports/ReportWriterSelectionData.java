package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DateValidation;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.VariableColumnEditor;
import com.obnedor.table.VariableColumnRenderer;
import com.obnedor.table.VariableColumnValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

/**
 * A selection screen tab for the report writer.
 */
public class ReportWriterSelectionData extends AbstractReportTabPanel
{
    /** Delete data menu item. */
    private EMenuItem       delete_item;

    /** Multiple entries menu item. */
    private EMenuItem       multi_item;

    /**
     * Whether the selection data has changed since the prompts were last loaded.
     */
    private boolean         changed;

    /** List of validations. */
    private EDynArray       validations;

    /** List of conversions. */
    private EDynArray       conversions;

    /**
     * The parent content pane.
     */
    private ContentPane     parent;

    // Name of the class and logger instance for logging purposes.
    private static final String CLASS_NAME = ReportWriterSelectionData.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Constructor for the ReportWriterSelectionData object
     * 
     * @param parent
     *            the parent content pane.
     */
    public ReportWriterSelectionData(ContentPane parent)
    {
        // The parent is kept here as well as passed up, because buildContent attaches it to the
        // popup menu item.
        super(parent);
        this.parent = parent;
    }

    /**
     * @param ev
     *            pressed item.
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();

        // The commands match the menu item labels set in buildContent; both the File menu item and
        // the popup item for multiple entries arrive here.
        if (cmd.equals("Delete Data"))
        {
            deleteData();
        }
        else if (cmd.equals("Multiple Entries"))
        {
            editMultipleEntries();
        }
    }

    /**
     * Sets the table data.
     */
    public void setTableData()
    {
        // Prompts, selection values and data are read as parallel lists, so position i in each
        // refers to the same selection row.
        EDynArray ss_prompts = report_data.getSSPrompts();
        EDynArray ss_vals = report_data.getSSVals();
        EDynArray ss_data = report_data.getSSData();

        EDynArray data = new EDynArray();
        // The row count comes from the selection values alone; a prompts, data or conversions list
        // shorter than that yields empty cells for the missing positions.
        int ct = ss_vals.dcount(1);

        for(int i=1; i<=ct; i++)
        {
            data.set(i, 1, ss_vals.get(1,i));
            data.set(i, 2, ss_prompts.get(1, i));
            
            // Conversions must already be loaded by initValidations, so setReportData has to run
            // before this method.
            String conv = conversions.get(i).toString();
            String value = ss_data.toString(1, i);
            
            // An MR conversion carries its decimal count after the prefix, so "MR2" gives 2 and
            // the stored value is shown with two decimals. A bare "MR" is left unconverted, and
            // any other text after "MR" makes parseInt throw.
            if (conv.startsWith("MR") && conv.length() > 2)
            {
                int dec = Integer.parseInt(conv.substring(2));
                value = Tools.oconvMR(value, dec);
            }
            
            data.set(i, 3, value);
        }

        EDynArray table_data = new EDynArray(data);

        // additional per-row data, looked up later by key
        Object[] keys = { "validations", "conversions" };
        Object[] addl = { validations, conversions };

        // The validation and conversion lists are attached to the table so each row can look up
        // its own entry by key and row index.
        table.setData(table_data, true, keys, addl);
    }

    /**
     * Loads the validations and conversions for the selection prompts.
     */
    private void initValidations()
    {
        validations = new EDynArray();
        conversions = new EDynArray();
        EDynArray ss_prompts = report_data.getSSPrompts();
        EDynArray ss_vals = report_data.getSSVals();
        EDynArray ss_dvals = report_data.getSSDVals();

        // create a subroutine object with name and number of args
        EclipseSubroutine subr = new EclipseSubroutine("REP.SEL.DATA.INIT", 9);

        // provide the arguments to the call
        subr.setArg(0, report_data.getFileName());
        subr.setArg(1, ss_vals);
        subr.setArg(2, ss_dvals);
        subr.setArg(3, ss_prompts);

        try
        {
            subr.call();

            validations.setValue(subr.getArg(7));
            conversions.setValue(subr.getArg(6));
        }
        catch (SessionException e)
        {
            // On failure, validations and conversions stay as the empty lists created above, so
            // later per-row lookups find empty strings.
            String msg = "Error encountered while calling REP.SEL.DATA.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(getDialogParent(),
                                                        msg,
                                                        CLASS_NAME,
                                                        e);
            
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Lets the user edit multiple values for the selected row.
     */
    protected void editMultipleEntries()
    {
        // Table rows are zero-based while EDynArray positions start at 1, hence the row+1 below.
        int row = table.getSelectedRow();

        if (row < 0)
            return;
        
        // Flagged prompts numbered below 5 don't allow multiple entries.
        if(report_data.getSSDVals().toBoolean(1, row+1, 2))
        {
            int prompt_num = report_data.getSSDVals().toInt(1, row+1, 2);
            if(prompt_num < 5)
                return;
        }

        EDynArray data = report_data.getSSData();
        // The row's existing values are raised one level so each value becomes a separate entry in
        // the dialog.
        EDynArray rdata = data.get(1,row+1).raise(2);
        String prompt = table.getDisplayValueAt(row, 1);
        String vald = table.getAdditionalData("validations", row).toString();
        String conv = table.getAdditionalData("conversions", row).toString();

        Validation validation = new Validation();
        
        // The checks run in order: a date conversion wins over a BRANCH validation, and any R
        // conversion cancels the dialog before a general validation is built.
        if (conv.equals("D4/") || conv.equals("D2/") || conv.equals("VD4/")) 
        {
            validation = new DateValidation();
        }
        else if(vald.equals("BRANCH"))
        {
            validation = new BranchValidation();
        }
        else if (conv.startsWith("R")) // don't allow for any R conversions
        {
            return;
        }
        else
        {
            validation = new Validation(vald, conv);
        }
        
        MultipleInputDialog mid;
        
        mid = new MultipleInputDialog("editMultipleEntries", 
                                      validation, 
                                      "Data", 
                                      prompt, 
                                      rdata, 
                                      25, 
                                      6,
                                      true,
                                      "");
        

        String ret = mid.showDialog(parent_content_pane);

        // Any result other than "OK" leaves both the table and the report data unchanged.
        if(ret.equals("OK"))
        {
            rdata = mid.getData();
            // The edited entries are lowered back into one value for the table cell and for the
            // stored row, the reverse of the raise above.
            table.setValueAtAbsolute(rdata.lower(2), row, 2, false);

            data.set(1, row+1, rdata.lower(2));
            
            report_data.setSSData(data);
            changed = true;
        }
    }

    /**
     * 
     * Method to delete the data
     */
    protected void deleteData()
    {
        int ct = table.getRowCount();
        for(int i=0; i<ct; i++)
        {
            // Every Data cell is cleared without firing input-change events, so inputValueChanged
            // does not rewrite each row on the way.
            table.setValueAtAbsolute("", i, 2, false);
        }
        
        // The stored data is replaced in a single step, and the changed flag is not set, so
        // prompts are not reloaded when the tab is left.
        report_data.setSSData(new EDynArray());
    }

    /**
     * Called when the data in a cell is changed. Stores the new value in the
     * report data and reloads the prompts.
     * 
     * @param ev
     *            the change event
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent ev)
    {
        int row= ev.getRow();
        EDynArray data = report_data.getSSData();
        String value = ev.getNewID();
        // The reverse of setTableData: an MR conversion turns the displayed decimal value back
        // into its stored form before it is saved.
        String conv = table.getAdditionalData("conversions", row).toString();
        
        if (conv.startsWith("MR") && conv.length() > 2)
        {
            int dec = Integer.parseInt(conv.substring(2));
            value = Tools.iconvMR(value, dec); 
        }
        
        data.set(1, row+1, value);
        report_data.setSSData(data);
        // Prompts are reloaded at once because a new value can change them; changed still forces
        // one more reload when the tab is left.
        report_data.loadPrompts();
        changed = true;
    }

    /**
     * Set the data associated with the report in the panel. An object of type
     * ReportData is passed in. All the necessary data is stored in it and
     * should be transfered to the GUI.
     * 
     * @param report_data
     *            is the data associated with the report
     */
    @Override
    public void setReportData(ReportData report_data)
    {
        super.setReportData(report_data);
        // Validations are loaded each time the report data changes, before displayInformation
        // needs the conversions.
        initValidations();
    }

    /**
     * Display the data associated with the panel. This method is responsible
     * for transferring the data in "report_data" to the GUI
     */
    @Override
    public void displayInformation()
    {
        setTableData();
    }

    /**
     * Gets the additionalFileMenuItems attribute of the ReportWriterSelectionData object
     * 
     * @return The additionalFileMenuItems value
     */
    @Override
    public EMenuItem[] addAdditionalFileMenuItems()
    {
        return new EMenuItem[]
                  { 
                    delete_item,
                    multi_item
                  };
    }

    /**
     * Perform any required UI setup.
     */
    @Override
    protected void buildContent()
    {
        // These File menu items are built here and returned by addAdditionalFileMenuItems, which
        // therefore needs buildContent to have run first.
        delete_item = new EMenuItem("Delete Data");
        delete_item.setMnemonic('D');
        delete_item.addActionListener(this);

        multi_item = new EMenuItem("Multiple Entries");
        multi_item.setMnemonic('M');
        multi_item.addActionListener(this);

        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Selection", false, 25);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Prompt", false, 25);

        VariableColumnValidation validation = new VariableColumnValidation();
        
        // Only the Data column takes input; its editor, renderer and validation are linked to the
        // table after the table exists, so each row can use its own validation.
        cols[2] = TableColumnFactory.createInputTableColumn("Data",
                                                            validation,
                                                            45,
                                                            true,
                                                            false,
                                                            true,
                                                            25);
        table = new EclipseTable(cols, false);

        table.addTableInputChangeListener(this);


        cols[2].setCellEditor(new VariableColumnEditor(table));
        cols[2].setCellRenderer(new VariableColumnRenderer(table));
        validation.setTable(table);
        
        table.setHelpID("selectionDataTable");
        
        EMenuItem[] items = new EMenuItem[1];
        // The popup menu uses its own item with the same command, so it is handled by
        // actionPerformed like the File menu item.
        items[0] = new EMenuItem("Multiple Entries");
        items[0].addActionListener(this);
        items[0].setParentPane(parent);
        table.setPopupMenuItems(items);
        
        table.setGraphEnabled(false);
        setLayout(new BorderLayout());
        add(table.getScrollContainer(), BorderLayout.CENTER);
    }

    /**
     * Reloads the prompts if the data has changed.
     * 
     * @return true
     */
    @Override
    public boolean isLeavingTabAllowed()
    {
        // Prompts are reloaded only after an edit, and leaving the tab is never blocked.
        if (changed)
        {
            report_data.loadPrompts();
            changed = false;
        }
        
        return true;
    }

}
