/*
 * Lets the user edit a list of split rates with their maximum ranges, plus a split type, for one
 * tax jurisdiction whose description and G/L account are shown read-only. initContent builds the
 * fields and the range table, then loads the arrays passed to the constructor. Any edit sets the
 * changed flag. Closing is refused until every maximum is filled; a successful close replaces
 * split_rates and split_ranges with arrays built from the table, which the caller then reads
 * through the getters along with getType and wasChanged.
 */
package com.obnedor.maintenance.tax;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseRangeTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Dimension;

/** Dialog for maintaining split tax rates and ranges.
 * 
 */
@SuppressWarnings("serial")
public class SplitTaxRateMaintenance extends ContentPane implements TableRowListener
{

    private InputField taxJurisdiction;
    private InputField jusrisdictionGLAccount;
    private InputField type;
    private EclipseRangeTable table;
    /**
     * Shown as passed in the read-only Description field.
     */
    private String taxJur;
    /**
     * Holds the converted display form, or the raw account if conversion failed.
     */
    private String glAcct;
    /**
     * Initial display string for the Type field.
     */
    private String initType;

    /**
     * Hold the constructor's arrays until windowCloseAllowed succeeds, then new arrays with one
     * plain value per row.
     */
    private EDynArray split_rates;
    private EDynArray split_ranges;
    
    public SplitTaxRateMaintenance(
            EDynArray split_rates, EDynArray split_ranges, String taxJur, String glAcct,
            String initType, int tax_pos)
    {
        this.split_rates = split_rates;
        this.split_ranges = split_ranges;
        this.taxJur = taxJur;
        // convert the G/L account to its display form; keep it unchanged if that fails
        try
        {
            glAcct = Tools.oconv(glAcct, "TGENLED;X;3;3");
        }
        catch (SessionException e)
        {
        }
        this.glAcct = glAcct;
        this.initType = initType;
         
        setTitle("Split Tax Rate Maintenance");
    }

    public void initContent()
    {
        setLayout(new BorderLayout());

        // create the top section controls
        InputPanel inputs = new InputPanel();
        taxJurisdiction = new InputField("tax code", new Validation(), 25, true);
        taxJurisdiction.setPreferredWidth(25);
        taxJurisdiction.setEnabled(false);
        taxJurisdiction.setDisplayString(taxJur);
        inputs.add("Description", taxJurisdiction);

        jusrisdictionGLAccount = new InputField("gl", new Validation(), 25, true);
        jusrisdictionGLAccount.setPreferredWidth(25);
        jusrisdictionGLAccount.setEnabled(false);
        jusrisdictionGLAccount.setDisplayString(glAcct);
        inputs.add("G/L Account", jusrisdictionGLAccount);

        // getType returns the display string, so callers receive text such as "Ship-To" rather
        // than an ID.
        type = new InputField("type", new DataValidation(",Item,Extended,Order,Ship-To"), 8, false);
        type.setDisplayString(initType);
        type.addInputChangeListener(this);

        inputs.add("Type", type);
        add(inputs, BorderLayout.NORTH);
        
        // create table
        EclipseTableColumn[] columns = new EclipseTableColumn[1];
        columns[0] = TableColumnFactory.createNumberColumn("Rate", 4, 4, true, 7);

        // create the EclipseRangeTable
        table = new EclipseRangeTable(this, columns, 3, EclipseRangeTable.RangeOptions.LESS_THAN_MAX);
        table.setVisibleRowCount(10);
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);

        table.setPreferredScrollableViewportSize(new Dimension(
                table.getColumnModel().getTotalColumnWidth(), 150));
        
        table.setHelpID("splitTaxTable");
        
        add(table.getScrollContainer(), BorderLayout.CENTER);

        // Loading must follow table creation, since loadData calls table.setData.
        loadData();
   }

    private void loadData()
    {
        // load the data
        table.setData(split_rates, split_ranges);
    }

    /*
     * Check to see if the data was changed
     */
    public boolean wasChanged()
    {
        // changed is initialised to false at its declaration at the end of the class, which still
        // runs before the constructor body.
        return changed;
    }

    // return the selected type
    public String getType()
    {
        return type.getDisplayString();
    }

    public EDynArray getSplitRates()
    {
        return split_rates;
    }

    public EDynArray getSplitRanges()
    {
        return split_ranges;
    }   
    
    /* 
     * Before the user can close the dialog, they must fill in all cells in the table
     */
    public boolean windowCloseAllowed()
    {
        // Closing is refused, with an error message, while any maximum cell is empty.
        if(!table.isTableComplete())
        {
            // Display error message asking for all cells to be filled in
            String message = "All maximum values must be specified!";
            EclipseOptionPane.showErrorMessage("table_incomplete", this, message);
            return false;
        }
        
        EDynArray rates = new EDynArray();
        EDynArray ranges = new EDynArray();
        EDynArray temp_rates = table.getDataWithoutRanges();
        EDynArray temp_ranges = table.getMaximumRanges();
        
        // Only subvalue 1 of each row is kept, giving flat lists with one entry per table row; for
        // example, two rows give two rates and their two maxima.
        for (int row = 1; row <= table.getRowCount(); row++)
        {
            rates.set(row, temp_rates.toString(row, 1, 1));
            ranges.set(row, temp_ranges.toString(row,1,1));
        }
        // These are assigned only on a successful close; until then the getters return the arrays
        // given to the constructor.
        split_rates = new EDynArray(rates);
        split_ranges = new EDynArray(ranges);
        return true;
    }

    /*
     * A change of the type field sets the changed flag
     */
    public void inputValueChanged(InputChangeEvent evt)
    {
        // Re-selecting the same type does not count as a change.
        if (!evt.getNewDisplayString().equals(evt.getOldDisplayString()))
            changed = true;
    }

    public void inputValueChanged(TableInputChangeEvent evt)
    {
        // Any cell edit in the table marks the data changed.
        changed = true;
    }

    /*
     * Checks if the user changes any of the rows
     * 
     */
    public void tableRowChanged(TableRowEvent evt)
    {
        changed = true;
    }

    /* Data fields */
    private boolean changed = false;    
}
