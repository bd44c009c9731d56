package com.obnedor.maintenance.tax;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.ZipCodeMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.RowFilter;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * This class allows a user to search for and select tax codes 
 */
@SuppressWarnings("serial")
public class TaxCodeSearchDialog extends ContentPane
{
 
    /**
     * Holds the selected state; an empty string means no state is preset when the content is
     * built.
     */
    private String state = "";                     
    private EButton addButton;               // selects the chosen tax codes
    private EButton cancelButton;    

    private InputField stateField;           // the state code
    private InputField searchField;          // free text search field
    private EclipseTable searchTable;        // holds the search results
    
    private EDynArray selectedData;          // dyn array returned to be added to selected table
    
    private TableRowSorter<TableModel> sorter;
    private boolean useStax = true;
    private TitledBorder border;
    private int selectedRowCount = 0;
    
    private static final String CLASS_NAME = TaxCodeSearchDialog.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    // popup items
    private static final String ZIP_CODE_MAINTENANCE = "Zip Code Maintenance";
    private static final String SELECT_ALL_ROWS = "Select Rows";
    private static final String REMOVE_SELECTED_ROW = "Remove Selection of Rows";
    
    
    
    /**
     * Constructs a TaxCodeSearchDialog panel
     * @param state String
     */
    public TaxCodeSearchDialog(String state)
    {
        this.state = state;
        // Common field 52 chooses between geocode mode and zip mode. This changes the columns, the
        // sort, the watermark text, the confirm text and which column is returned.
        useStax = Tools.uniBoolean(Common.getField(52));
    }
    
    /**
     * Handles button clicks from the dialog
     */
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource().equals(cancelButton))
        {
            // cancel searches
            selectedData = null;
            closeWindow();
        }
        else if (evt.getSource().equals(addButton))
        {
            // get a list of rows selected
            try
            {
                // Filters column 0 down to rows whose check value matches "1", so getViewRowCount
                // gives the count for the confirmation text. The filter stays in place if the add
                // is declined.
                sorter.setRowFilter(RowFilter.regexFilter("1", 0));
            }
            catch (PatternSyntaxException pse)
            {
                // this should never occur
                LOGGER.error("Error displaying list of rows that the user has selected");
            }
           
            String confirmText = "You are about to add " + sorter.getViewRowCount();
            if(useStax)
            {
                confirmText+= " Geocodes";
            }
            else
            {
                confirmText+= " Zip Codes";
            }
            
            int option = EclipseOptionPane.showConfirmDialog("confirm add", this, confirmText);
            // Any answer other than option 3 is treated as a decline. It clears the result but
            // leaves the dialog open.
            if(option != EclipseOptionPane.OK_OPTION)
            {
                selectedData = null;
                return;
            }
            else
            {
                // return selected rows
                selectedData = new EDynArray();
                // Loops over the table's rows and skips rows whose column 0 is empty or "0", so a
                // row set to "0" by Remove Selection is not returned.
                for (int i=0; i<searchTable.getRowCount(); i++)
                {
                    Object selected = searchTable.getValueAt(i,0);
                    if (!selected.equals("") && !selected.equals("0"))
                    {
                        if (useStax)
                        {
                            // Geocode mode returns column 1 (geocode); zip mode returns column 2
                            // (zip code).
                            selectedData.append(searchTable.getValueAt(i,1));
                        }
                        else
                        {
                            selectedData.append(searchTable.getValueAt(i,2));
                        }
                    }
                }
                closeWindow();
            }
        }
        else if (evt.getActionCommand().equals(ZIP_CODE_MAINTENANCE))
        {
            // display Zip code maintenance table for selected zip in search table
            String zip = searchTable.getDisplayValueAt(searchTable.getSelectedRow(), 2);
            ZipCodeMaintenance zipMaint = new ZipCodeMaintenance(zip);
            EclipseWindowController.showDialog(this, zipMaint, false);
        }
        else if (evt.getActionCommand().equals(SELECT_ALL_ROWS))
        {
            // get list of rows selected by user and add it 
            int[] selectedRows = searchTable.getSelectedRows();
            
            // Marks every highlighted row as checked without updating selectedRowCount directly;
            // the count only changes through table input events.
            for (int i=0; i < selectedRows.length; i++)
            {
                searchTable.setValueAt("1", selectedRows[i], 0);
            }
        }
        else if (evt.getActionCommand().equals(REMOVE_SELECTED_ROW))
        {
            int[] selectedRows = searchTable.getSelectedRows();
            
            for (int i = 0; i < selectedRows.length; i++)
            {
                searchTable.setValueAt("0", selectedRows[i], 0);
            }
        }
        
    }
    
    /**
     * Triggered when user tabs off of data entry fields.
     * Initiates search for taxing data
     */
    public void inputValueChanged(InputChangeEvent evt)
    {
        // A new state resets the search text and filter, then reloads all data for that state from
        // the server.
        if (evt.getSource().equals(stateField))
        {
            // clear the taxes searching
            searchField.setValue(new EDynArray());
            sorter.setRowFilter(null);
            
            // The subroutine is called with two arguments: the state ID goes in as argument 0, and
            // the result rows come back in argument 1.
            EclipseSubroutine subr = new EclipseSubroutine(
                    "TAX.SEARCH.DATA.GET", 2);
            
            try
            {
                subr.setArg(0, stateField.getID());
                subr.call();
            }
            catch (SessionException ex)
            {
                LOGGER.error("Error calling subroutine TAX.SEARCH.DATA.GET " + ex);
                // When the call fails, the error is logged and the previous table data stays as it
                // was.
                return;
            }
            searchTable.setData(new EDynArray(subr.getArg(1)));
        }
        else if (evt.getSource().equals(searchField))
        {
            String text = searchField.getDisplayString();
            // highlight the first row
            searchTable.selectCellAt(0, 0);
            if (text.length() == 0)
            {
                sorter.setRowFilter(null);
            }
            else
            {
                try
                {
                    // The search text is used as a case-insensitive regex over all columns. Text
                    // that is not a valid regex is logged and leaves the previous filter in place.
                    sorter.setRowFilter(RowFilter.regexFilter("(?i)" + text));
                }
                catch (PatternSyntaxException pse)
                {
                    LOGGER.error("Error parsing search string " + text);
                }   
            }
        }
    }
    
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        // An empty or "0" value counts as unchecking a row; anything else counts as checking it.
        // The count is a running tally with no lower bound, so it depends on each event matching a
        // real toggle.
        if (evt.getColumn() == 0)
        {
            if (evt.getNewID().equals("") || evt.getNewID().equals("0"))
            {
                selectedRowCount--;
            }
            else
            {
                selectedRowCount++;
            }
        }
        // The title is refreshed on every table edit, even for edits outside the select column.
        border.setTitleColor(Color.RED);
        border.setTitle(selectedRowCount + " rows selected");
    }

    /**
     * Returns the title of this window
     * @return String title
     */
    public String getTitle()
    {
        return "Tax Exception Group Search";
    }
    
    /**
     * Creates the panel with the tax search data
     */
    public void initContent()
    {
        // layout dialog
        setLayout(new BorderLayout());
        
        // set white space around the dialog
        setBorder(BorderFactory.createEmptyBorder(10,5,10,5));
        
        // set a flow layout to take up all available horizontal space
        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        // search criteria
        InputPanel searchInputs = new InputPanel();
        
        // state that we are searching for
        stateField = new InputField("state", new ControlValidation("VALID.STATES"), 2, false);
        stateField.setPreferredWidth(5);
        stateField.addInputChangeListener(this);
        searchInputs.add("State", 'S', stateField);
        
        // input field
        searchField = new InputField("search", new Validation(), 40, false);
        if(useStax)
        {
            searchField.setWatermarkText("Search for County, City or Zip");
        }
        else
        {
            searchField.setWatermarkText("Search for City or Zip");
        }
        searchField.setPreferredWidth(30);
        searchField.addInputChangeListener(this);
        searchInputs.add("Enter Search Criteria", 'E', searchField);
        topPanel.add(searchInputs);
        
        // add panels to window
        add(topPanel, BorderLayout.NORTH);
        
        // create middle panel
        JPanel selectPanel = new JPanel(new BorderLayout());
        border = BorderFactory.createTitledBorder(
                BorderFactory.createTitledBorder(""), 
                "", 
                TitledBorder.RIGHT, 
                TitledBorder.BOTTOM);
        selectPanel.setBorder(border);
        border.setTitleColor(Color.RED);
        border.setTitle("0 rows selected");
        
        
        TableSortDescriptor tsd;
        // set up the table data depending on whether user uses stax or not
        EclipseTableColumn[] searchColumns;
        if (useStax)
        {
            // setting up default sort
            tsd = new TableSortDescriptor();
            // Geocode mode sorts by County (column 4), then City (column 3); zip mode sorts by
            // City (column 1).
            tsd.addColumn(4, 0);
            tsd.addColumn(3, 0);
            searchColumns = new EclipseTableColumn[5];
            searchColumns[0] = TableColumnFactory.createCheckBoxColumn("Select", true);
            searchColumns[0].setMaxWidth(40);
            searchColumns[1] = TableColumnFactory.createReadOnlyColumn("Geocode", false, 30);
            searchColumns[2] = TableColumnFactory.createReadOnlyColumn("Zip", false, 10);
            searchColumns[3] = TableColumnFactory.createReadOnlyColumn("City", false, 30);
            searchColumns[4] = TableColumnFactory.createReadOnlyColumn("County", false, 30);
        }
        else
        {
            // setting up default sort
            tsd = new TableSortDescriptor();
            tsd.addColumn(1, 0);
            searchColumns = new EclipseTableColumn[3];
            searchColumns[0] = TableColumnFactory.createCheckBoxColumn("Select", true);
            searchColumns[0].setMaxWidth(40);
            searchColumns[1] = TableColumnFactory.createReadOnlyColumn("City", false, 30);
            searchColumns[2] = TableColumnFactory.createReadOnlyColumn("Zip Code", false, 10);
        }
        // create model for table
        EclipseTableModel model =new EclipseTableModel();
        //create sorter for table
        sorter = new TableRowSorter<TableModel>(model);
        //create table and add table to center panel
        searchTable = new EclipseTable(model, searchColumns, false, false, true, false);
        searchTable.addTableInputChangeListener(this);
        searchTable.setVisibleRowCount(10);
        searchTable.setSortOnChange(true);
        searchTable.setHelpID("taxCodeSearchDialogTable");
        searchTable.setSort(tsd);
        // The sorter is shared between the table and the regex filters, so filtering hides rows
        // but does not change the model row indexes that getValueAt reads when adding.
        searchTable.setRowSorter(sorter);
        searchTable.addPopupItem(ZIP_CODE_MAINTENANCE,this);
        searchTable.addPopupItem(SELECT_ALL_ROWS, this, true, false);
        searchTable.addPopupItem(REMOVE_SELECTED_ROW, this, true, false);
        selectPanel.add(searchTable.getScrollContainer(), BorderLayout.CENTER);
        
        // add buttons to the window
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        addButton = new EButton("Add", "Add", 'A', this);
        cancelButton = new EButton("Cancel", "Cancel", 'C', this);
        buttonPanel.add(addButton);
        buttonPanel.add(cancelButton);
        selectPanel.add(buttonPanel, BorderLayout.SOUTH);

        add(selectPanel, BorderLayout.CENTER);
        
        // default initial state if passed in 
        if (!state.equals(""))
        {
            // Presetting the state is expected to fire stateField's change event, which loads the
            // search data at once.
            stateField.setValue(state, state, true);
        }
    }
    
    /**
     * Returns the selected codes, or an empty string if none were added
     */
    public String getReturnValue()
    {
        // A null result means the dialog was cancelled or the add was declined; an empty string is
        // returned for both.
        if (selectedData != null)
        {
            return selectedData.toString();
        }
        else
        {
            return "";
        }
    }
    
    
}
