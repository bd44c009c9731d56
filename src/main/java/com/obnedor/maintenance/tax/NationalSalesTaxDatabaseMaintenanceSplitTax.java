/*
 * Edits the split rate table and the rate type for one of five tax levels (State, County, County
 * Local, City or City Local) in a tax record held as a multivalue array. The constructor maps the
 * level name to a max/min field and a rate field, and decodes the current type from field 13.
 * initContent builds the widgets, then frameOpened fills them through loadData, so initContent
 * must run first. Type edits go straight into the split-type array, while table edits only set the
 * changed flag until the caller passes its own array to setNewModifiedDataToEDynArray and reads
 * getSplitTypes and getIsChanged.
 */
package com.obnedor.maintenance.tax;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseRangeTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class NationalSalesTaxDatabaseMaintenanceSplitTax extends ContentPane implements TableRowListener
{
    /**
     * Range table whose columns 0 and 1 are saved as the min/max pair and column 2 as the rate.
     */
    private EclipseRangeTable splits;
    /**
     * Source record given by the caller; read by loadData and by the row-1 comparison when saving,
     * but never written here.
     */
    private EDynArray dataSplitRates;
    /**
     * Field 13 of the record; inputValueChanged writes this level's type flags into it at value
     * taxNamePos.
     */
    private EDynArray dataSplitTypes;
    private String geocode;
    private String taxName;
    private InputField type;
    /**
     * Field holding one min/max pair per row, with the minimum in subvalue 1 and the maximum in
     * subvalue 2; it is 32 to 36 by level.
     */
    private int taxMaxMinRow;
    /**
     * Field holding one rate per row, 2 to 6 by level; for row 1, subvalue 2 keeps the previous
     * rate.
     */
    private int taxRateRow;
    /**
     * "I" for item, "S" for ship-to, anything else for general; loadData turns it into the Type
     * choice.
     */
    private String taxType;
    private boolean readOnly;
    /**
     * Set by any event reaching either listener method and never reset here.
     */
    private boolean isChanged;
        
    public NationalSalesTaxDatabaseMaintenanceSplitTax(String inGeocode, String taxName, EDynArray dataSplitRates, boolean inReadOnly)
    {
        // Set input variables into global variables
        this.geocode = inGeocode;
        this.dataSplitRates = dataSplitRates;
        readOnly = inReadOnly;
        this.taxName = taxName;
        
        // Each level pairs a max/min field with a rate field 30 below it, and a value index into
        // field 13 (State 1 through City Local 5). A nonempty subvalue 1 means item; otherwise
        // subvalue 3 equal to "S" means ship-to, and anything else means general. For example,
        // County Tax with 13,2,1 "" and 13,2,3 "S" gives "S".
        if(taxName.equals("State Tax"))
        {
            taxMaxMinRow = 32;
            taxRateRow = 2;
            if(dataSplitRates.get(13,1,1).toString().equals(""))
            {
                if(dataSplitRates.get(13,1,3).toString().equals("S"))
                    taxType = "S";
                else
                    taxType = "G";
            }
            else
                taxType = "I";
        }
        else if(taxName.equals("County Tax"))
        {
            taxMaxMinRow = 33;
            taxRateRow = 3;
            if (dataSplitRates.get(13,2,1).toString().equals(""))
            {
                if(dataSplitRates.get(13,2,3).toString().equals("S"))
                    taxType = "S";
                else
                    taxType = "G";
            }
            else
                taxType = "I";
        }
        else if(taxName.equals("County Local Tax"))
        {
            taxMaxMinRow = 34;
            taxRateRow = 4;
            if (dataSplitRates.get(13,3,1).toString().equals(""))
            {
                if(dataSplitRates.get(13,3,3).toString().equals("S"))
                    taxType = "S";
                else
                    taxType = "G";
            }
            else
                taxType = "I";
        }
        else if(taxName.equals("City Tax"))
        {
            taxMaxMinRow = 35;
            taxRateRow = 5;
            if (dataSplitRates.get(13,4,1).toString().equals(""))
            {
                if(dataSplitRates.get(13,4,3).toString().equals("S"))
                    taxType = "S";
                else
                    taxType = "G";
            }
            else
                taxType = "I";
        }
        else if(taxName.equals("City Local Tax"))
        {
            taxMaxMinRow = 36;
            taxRateRow = 6;
            if (dataSplitRates.get(13,5,1).toString().equals(""))
            {
                if(dataSplitRates.get(13,5,3).toString().equals("S"))
                    taxType = "S";
                else
                    taxType = "G";
            }
            else
                taxType = "I";
        }
            
        // Set the data for split types
        dataSplitTypes = dataSplitRates.get(13);
    }

    /**
     * Only the Type field rewrites flags; every event that reaches here marks the panel changed.
     */
    public void inputValueChanged(InputChangeEvent evt)
    {
        if(evt.getSource() == type)
        {
            // Same value index the constructor reads for this level; it stays 0 for any other
            // name, so nothing is written.
            int taxNamePos = 0;
            if(taxName.equals("State Tax"))
                taxNamePos = 1;
            else if(taxName.equals("County Tax"))
                taxNamePos = 2;
            else if(taxName.equals("County Local Tax"))
                taxNamePos = 3;
            else if(taxName.equals("City Tax"))
                taxNamePos = 4;
            else if(taxName.equals("City Local Tax"))
                taxNamePos = 5;

            if(taxNamePos > 0)
            {
                // Inverse of the constructor's decoding: Item puts "1" in subvalue 1, Ship-To puts
                // "S" in subvalue 3, and Gen clears both, so reopening decodes the same choice.
                if(type.getID().equals("Item"))
                {
                    dataSplitTypes.set(1, taxNamePos, 1, "1");
                    dataSplitTypes.set(1, taxNamePos, 3, "");
                }
                else if(type.getID().equals("Gen"))
                {
                    dataSplitTypes.set(1, taxNamePos, 1, "");
                    dataSplitTypes.set(1, taxNamePos, 3, "");
                }
                else if(type.getID().equals("Ship-To"))
                {
                    dataSplitTypes.set(1, taxNamePos, 1, "");
                    dataSplitTypes.set(1, taxNamePos, 3, "S");
                }
            }
        }
        
        // Set saved data flag
        isChanged = true;
    }

    public void tableRowChanged(TableRowEvent evt)
    {
        // Set saved data flag
        isChanged = true;
    }
    
    public String getTitle()
    {
            return "Split Tax Rate Maintenance For Geocode " + geocode;
    }

    public void initContent()
    {
        // set the columns
        EclipseTableColumn[] cols = new EclipseTableColumn[]
        {
            TableColumnFactory.createNumberColumn("Rates", 2, 4, 4, true, 30),
        };
        
        // create the EclipseTable
        splits = new EclipseRangeTable(this, cols, 0, EclipseRangeTable.RangeOptions.LESS_THAN_MAX);
        // Registers for cell input and for row events; tableRowChanged sets isChanged.
        splits.addTableInputChangeListener(this);
        splits.addTableRowListener(this);
        splits.setMinimumColumnTitle("Min");
        splits.setMaximumColumnTitle("<Max");
        splits.setMinimumColumnPreferredWidth(200);
        splits.setMaximumColumnPreferredWidth(200);
        
        type = new InputField("Type", new Validation("D:Item\u00fdGen\u00fdShip-To", null), 7, false);
        type.addInputChangeListener(this);

        // layout the screen
        setLayout(new BorderLayout());
        InputPanel table = new InputPanel();
        table.add(new JLabel(""), new JLabel(taxName));
        table.add(new JLabel("Type"), type);
        table.add(splits.getScrollContainer());
        add(table, BorderLayout.SOUTH);
        
        // Read-only mode disables the whole panel and also makes Type uneditable.
        if (readOnly)
        {
                table.setEnabled(false);
                type.setEditable(false);
        }
    }

    public void frameOpened(EclipseFrameEvent evt)
    {
        // Runs only after the frame opens, when initContent has already created type and splits.
        loadData();
    }
    
    public boolean windowCloseAllowed()
    {
        return true;
    }
    
    private void loadData()
    {
        if(taxType.equals("I"))
            type.setValue("Item");
        else if(taxType.equals("S"))
            type.setValue("Ship-To");
        else
            type.setValue("Gen");

        // Row count comes from the entries in the max/min field; with none, one row still shows
        // the rate at taxRateRow,1,1.
        int sizeMaxMin = dataSplitRates.get(taxMaxMinRow).dcount(1);

        splits.clearTable();

        EDynArray rates = new EDynArray();
        EDynArray ranges = new EDynArray();

        if(sizeMaxMin == 0)
            ranges.set(1, dataSplitRates.get(taxRateRow, 1, 1));

        // Despite its name, rates collects each row's maximum (subvalue 2), while ranges collects
        // the rates. Row 1's rate reads only subvalue 1 because subvalue 2 holds the kept previous
        // rate; later rows are read whole.
        for (int row = 1; row <= sizeMaxMin; row++)
        {
            rates.set(row, dataSplitRates.get(taxMaxMinRow, row, 2));
            if(row == 1)
                ranges.set(row, dataSplitRates.get(taxRateRow, row, 1));
            else
                ranges.set(row, dataSplitRates.get(taxRateRow, row));
        }

        EDynArray split_rates = new EDynArray(rates);
        EDynArray split_ranges = new EDynArray(ranges);

        splits.setData(split_ranges, split_rates);

        // validate the table
        splits.validate();
    }
    
    /**
     * Writes the table into the caller's array at the same two fields, so table row N becomes
     * value N; values beyond the table's row count are left as they were.
     */
    public void setNewModifiedDataToEDynArray(EDynArray dataToSave)
    {
        // Get the new data and turn it into a fitting eDynArray
        for(int row = 1; row <= splits.getRowCount(); row++)
        {
            dataToSave.set(taxMaxMinRow, row, 2, splits.getIDValueAt(row - 1, 1));
            
            dataToSave.set(taxMaxMinRow, row, 1, splits.getIDValueAt(row - 1, 0));
            
            if(row == 1)
            {
                // If row 1's rate is unchanged, the stored subvalue 2 is copied through; otherwise
                // the old rate moves into subvalue 2. Example: stored 6.0000 and table 6.5000 give
                // subvalue 1 6.5000 and subvalue 2 6.0000.
                if(dataSplitRates.get(taxRateRow, row, 1).equals(splits.getIDValueAt(row - 1, 2)))
                {
                    dataToSave.set(taxRateRow, row, 2, dataSplitRates.get(taxRateRow, row, 2));
                    dataToSave.set(taxRateRow, row, 1, splits.getIDValueAt(row - 1, 2));
                }
                else
                {
                    dataToSave.set(taxRateRow, row, 2, dataSplitRates.get(taxRateRow, row, 1));
                    dataToSave.set(taxRateRow, row, 1, splits.getIDValueAt(row - 1, 2));
                }
            }
            else
            {
                // Later rows are written as a whole value, replacing any subvalues.
                dataToSave.set(taxRateRow, row, splits.getIDValueAt(row - 1, 2));
            }
        }
    }
    
    /**
     * Field 13 as edited through the Type choice, for the caller to write back.
     */
    public EDynArray getSplitTypes()
    {
        return dataSplitTypes;
    }
    
    /*
     * Get isChanged
     */
    public boolean getIsChanged()
    {
        return isChanged;
    }
    
}
