package com.obnedor.importutils;

import com.obnedor.EDynArray;
import com.obnedor.files.ImportMap;
import com.obnedor.files.ImportProfile;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Container;

/**
 * Shows import errors as rows of file row and message, and keeps the rows the import should skip.
 */
public class ImportErrorPanel extends Switchable implements ImportPanelSwitchable
{

    private EclipseTable table;
    private EDynArray skipRows;

    /**
     * Import Error Panel Constructor
     * 
     * @param mapper
     *            Instance of ImportMapper
     */
    public ImportErrorPanel(ImportMapper mapper)
    {
        setLayout(new BorderLayout());
        add(createErrorTable(), BorderLayout.CENTER);
        // Runs after the table is built so skipRows is set before any setErrors call.
        skipRows = new EDynArray();
    }

    protected Container createErrorTable()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn(
                "Import File Row", //$NON-NLS-1$ 
                false, 10);
        cols[1] = TableColumnFactory.createReadOnlyColumn(
                "Reported Error", //$NON-NLS-1$ 
                false, 50);

        // OK, ready to create the table
        table = new EclipseTable(cols, false);
        table.setHelpID("errorTable"); //$NON-NLS-1$ 
        return table.getScrollContainer();
    }

    /**
     * Method which sets the dynarray data for this table
     */
    public void setErrors(EDynArray errors, EDynArray skipRows)
    {
        table.setData(errors);
        table.requestFocus();

        // Wraps the given rows in a new EDynArray so the panel keeps its own copy of the skip
        // rows.
        this.skipRows = new EDynArray(skipRows);
    }

    /**
     * Method that gets a rows that should be skipped during the import
     */
    public EDynArray getSkipRows()
    {
        return this.skipRows;
    }

    public void clearSkipRows()
    {
        this.skipRows = new EDynArray();
    }

    /**
     * Method which returns whether this table has errors or not
     * 
     * @return Whether there were any errors reported
     */
    public boolean hasErrors()
    {
        // Checks only the first row's second column, so a table whose first error message is empty
        // reports no errors.
        return !table.getIDValueAtAbsolute(0, 1).isEmpty();
    }

    /**
     * Method which configures the panel
     */
    @Override
    public void setImportProfile(ImportProfile profile, ImportMap importMap)
    {
        // The profile and map are not used; changing the profile just empties the table and skip
        // rows.
        clearDisplay();
    }

    /**
     * Method which always fails validation.
     */
    @Override
    public boolean doesPanelContainNoErrors(boolean continueAllowed)
    {
        // Always false, so this panel never counts as error free.
        return false;
    }

    @Override
    public void setPanelData(EDynArray data)
    {
        clearDisplay();
    }

    @Override
    public EDynArray getPanelData()
    {
        // The panel gives no data back; callers must handle null.
        return null;
    }

    @Override
    public void clearDisplay()
    {
        this.table.clearTable();
        // Resets the skip rows together with the table so old skips are not used for the next
        // import.
        this.skipRows = new EDynArray();
    }

}
