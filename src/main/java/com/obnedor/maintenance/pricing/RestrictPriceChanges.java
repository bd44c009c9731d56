package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Matrix;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.userdefined.UDAuthKeyMaint;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * This component contains the NAV Restrict Price changes checkbox and authorization levels table.
 * 
 */
public class RestrictPriceChanges extends JPanel implements TableInputChangeListener
{
    private ContentPane                 parent; // Parent pane
    private ArrayList<ActionListener>   listeners;
    private EclipseTable                auths_table;       // Table of auth keys and levels
    private EDynArray                   valid_keys;        // List of all valid authorization keys
    private EDynArray                   valid_lvls;        // Valid authorization levels for each auth key
    private EDynArray                   dflt_lvls;         // Default authorization level if one is not specified
    private EclipseCheckBox             restrict_price;    // Checkbox for "Restrict Price" field
    protected Matrix      matrix;
    protected String      title;
    public static final int COLUMNS = 2;
    public static final int UPDATED = 1;


    /**
     * Initializes a RestrictPriceChanges.
     * 
     * @param parent
     *            - The parent ContentPane of this panel.
     */
    public RestrictPriceChanges (ContentPane parent)
    {
        setLayout(new BorderLayout());
        this.parent = parent;
        listeners = new ArrayList<ActionListener>();
        buildPanelContent();
    }

    /**
     * buildPanelContent Builds the panel containing the UD Auth key info. Called from the constructor
     */
    protected void buildPanelContent ()
    {
        // Build the text panel
        restrict_price = new EclipseCheckBox("restrictprice", "Restrict Price Changes In Order Entry");
        InputPanel box_panel = new InputPanel();
        box_panel.add("", restrict_price);

        setLayout(new BorderLayout());
        add(box_panel, BorderLayout.NORTH);
        buildTable(); // Build the authorization keys table
        add(auths_table.getScrollContainer(), BorderLayout.CENTER);

    }

    /**
     * buildTable Builds the table used to hold each authorization key and its level.
     */
    private void buildTable ()
    {
        // Get list of valid authorization keys and their valid levels
        valid_keys = new EDynArray("");
        try
        {
            // Get the authorization keys/levels
            EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.UD.AUTH.KEYS", 2);
            sbr.call();
            EDynArray lvls_data = new EDynArray(sbr.getArg(1));
            // Only the first value of each key is kept, so valid_keys holds one key per position,
            // matching the rows of lvls_data.
            valid_keys = new EDynArray (sbr.getArg(0)).lower(1);

            // Extract valid levels and default levels
            valid_lvls = new EDynArray("");
            dflt_lvls = new EDynArray("");
            int num_rows = lvls_data.dcount();
            // Position i in valid_lvls and dflt_lvls matches key i in valid_keys; lookups in
            // inputValueChanged depend on that alignment.
            for (int i = 1; i <= num_rows; i++)
            {
                valid_lvls.set(1, i, lvls_data.get(i, 1)); // Low-High
                dflt_lvls.set (1, i, lvls_data.get(i, 2)); // Default
            }

            // Add special key for NAV
            valid_keys.insert(1, 1, "PRICE.CHANGE.OVRD");
            valid_lvls.insert(1, 1, "");
            dflt_lvls.insert (1, 1, "");
        }
        catch (SessionException ex)
        {
            // Present an error message to the user
            String msg = "Error communicating with host while getting valid authorization keys.";
            EclipseOptionPane.showErrorMessage("authKeyGetError", parent, msg);
        }

        // Build table
        EclipseTableColumn[] columns = new EclipseTableColumn[RestrictPriceChanges.COLUMNS];
        // The key column only accepts entries from valid_keys, which now includes the override
        // key.
        columns[0] = TableColumnFactory.createInputTableColumn ("Authorization Key", new Validation("D:" + valid_keys, ""), 20, true, false, true, 20);
        columns[1] = TableColumnFactory.createNumberColumn ("Level", 0, 0, true, true, false, false, 12, -1, -1, 0, null);
        auths_table = new EclipseTable(columns);
        // Rows are added and removed only by the change handler, never directly by the user.
        auths_table.setNewDeleleteOk(false);
        auths_table.setEnterToTabMap();
        auths_table.addTableInputChangeListener(this);
        auths_table.selectCellAt(0, 0);
        auths_table.requestFocus();
        auths_table.setHelpID("authTable");
    }

    /**
     * Adds the specified action listener to receive action events from this panel.
     * 
     * @param <code>ActionListener</code> the listener to add.
     */
    public synchronized void addActionListener (ActionListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Removes the specified action listener so that it no longer receives action events from this panel.
     * 
     * @param <code>ActionListener</code> the listener to remove.
     */
    public synchronized void removeActionListener (ActionListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * setData Sets the auth check box and table based on contents passed in as parameters.
     * 
     * @param ovrd
     *            - Whether the override is used
     * @param auths
     *            - Actual authorization keys
     */
    public void setData (boolean ovrd, EDynArray auths)
    {
        restrict_price.setSelected(ovrd);      // Load "Restrict Price" field
        // Only the value at position 1,1 of auths is passed on as the key and level data.
        loadAuthsTable(auths.get(1, 1));      // Load Authorization table
    }

    /**
     * Loads authorization keys and levels into the table.
     */
    public void loadAuthsTable (EDynArray auths)
    {
        // Extract the keys and levels
        EDynArray tbl_data = new EDynArray();
        // Column one holds the keys and column two holds the levels; each is taken as a list from
        // the matching subvalue position.
        tbl_data.set(1, 1,auths.toString(1,1,1));
        tbl_data.set(1, 2,auths.toString(1,1,2));
        auths_table.setData(tbl_data);      
    }

    /**
     * getData Gets the data from the auth check box and table.
     * 
     * @return EDynArray containing the authorization key info.
     */
    public EDynArray getData ()
    {
        EDynArray data = new EDynArray();
        EclipseTable table = auths_table;

        // Extract the actual authorization keys/levels
        EDynArray e = new EDynArray();
        int num_keys = table.getRowCount();
        // Rows with a blank key are skipped but their position is still used, so the output can
        // have gaps. For example, a blank row 2 leaves value 2 empty while row 3 goes to position
        // 3.
        for (int i = 0; i < num_keys; i++)
        {
            String key = table.getIDValueAt(i, 0).toString();
            if (!key.equals(""))
            {
                e.set(1, i+1, 1, key);
                e.set(1, i+1, 2, table.getIDValueAt(i, 1));
            }
        }

        // Check the box
        if (restrict_price.isSelected()) data.set(1, "1");
        else data.set(1, "");

        // Add the actual auth keys to the dyn array
        data.set(2, e);
        return data;
    }

    /**
     * inputValueChanged Responds to keys and levels table changes.
     */
    @Override
    public void inputValueChanged (TableInputChangeEvent evt)
    {
        int row = evt.getRow();
        int col = evt.getColumn();
        // Used to decide whether clearing a key deletes the row or only empties it; the last row
        // is kept so there is always one to type into.
        int last_row = auths_table.getRowCount() - 1;   // Last row set in the Auths table

        // Extract the current authorization key and level
        String key = auths_table.getIDValueAt(row, 0);
        String lvl = auths_table.getIDValueAt(row, 1);
        String low_level = "";
        String high_level = "";
        String dflt_level = "";

        // If the key still exists, extract its valid levels
        if (!key.equals(""))
        {
            // The key column is restricted to valid_keys, so pos should point at a loaded entry.
            int pos = valid_keys.locate(key, 1, 1);
            String range = valid_lvls.get(1, pos, 1).toString();
            // The range is stored as "low-high". For example, "1-5" gives low 1 and high 5; an
            // empty range leaves both empty, meaning the key takes no level.
            low_level    = Tools.field(range, "-", 1);
            high_level   = Tools.field(range, "-", 2);
            dflt_level   = dflt_lvls.get(1, pos).toString();
        }

        // Handle auth keys
        if (col == 0)
        {
            // Auth key isn't empty
            if (!key.equals(""))
            {
                // Just in case, make sure key isn't already specified
                int num_rows = auths_table.getRowCount();
                for (int i = 0; i < num_rows; i++)
                {
                    if (i==row) continue;
                    if (auths_table.getIDValueAt(i, 0).equals(key))
                    {
                        String msg = "Auth key " + key + " is already specified.";
                        EclipseOptionPane.showErrorMessage("authDupError", parent, msg);
                        // The duplicate key is cleared and focus stays on it, so the user can
                        // enter a different key.
                        setValue("", row, 0, row, 0);
                        return;
                    }
                }

                // Fill in the default level if the key allows levels, otherwise make sure level column is cleared
                if (!low_level.equals("") && lvl.equals(""))
                {
                    setValue(dflt_level, row, 1, row, 1);
                }
                else setValue("", row, 1, row+1, 0);
            }

            // Auth key was cleared
            else
            {
                // If this was the last row, just clear its level, otherwise delete current row
                if (row != last_row) auths_table.deleteRow(row);
                else setValue("", row, 1, row, 0);
                auths_table.selectCellAt(row, 0);
            }
        }

        // Handle auth key levels. Level just changed
        else if (col == 1)
        {
            // Level just changed. Only test if key and level are not empty
            if (!key.equals("") && !lvl.equals(""))
            {
                // Current key specifies no levels
                if (high_level.equals(""))
                {
                    String msg = "Levels not allowed for this authorization key";
                    EclipseOptionPane.showErrorMessage("authLevelError", parent, msg);
                    setValue("", row, col, row+1, 0);
                    return;
                }

                // Current config allows levels. Make sure level is in valid range
                else
                {
                    // Throws NumberFormatException if the range or the typed level is not an
                    // integer.
                    int low = Integer.parseInt(low_level);
                    int high = Integer.parseInt(high_level);
                    int colValue = Integer.parseInt(lvl);
                    if (colValue < low || colValue > high)
                    {
                        int len = key.length();
                        if (!key.equals("") && key.substring(len,len).equals("$"))
                            key = key.substring(1, key.length()-1);
                        String msg;
                        // If auth specifies no levels, clear the level column
                        if (high > 0)
                        {
                            msg = "Level must be between " + low_level + " and " + high_level + ".";
                            setValue(dflt_level, row, 1, row, 1);
                        }
                        else
                        {
                            msg = "Auth key " + key + " does not allow levels.";
                            setValue("", row, 1, row, 1);
                        }
                        EclipseOptionPane.showErrorMessage("authLevelError", parent, msg);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets the vales of the current row.
     * 
     * @param val
     *            - Vlaue for column
     * @param row
     *            - Current Row
     * @param col
     *            - Current Column
     * @param focus_row
     *            - New Row
     * @param focus_col
     *            - New col
     */
    private void setValue (String val, int row, int col, int focus_row, int focus_col)
    {
        // The stored ID value and the displayed value are set together so they stay the same; the
        // false flag is passed through to the table.
        auths_table.setIDValueAt(val, row, col, false);
        auths_table.setDisplayValueAt(val, row, col, false);
        auths_table.selectCellAt(focus_row, focus_col);
    }

    /**
     * clear Clears the check box and table inputs.
     */
    public void clear()
    {
        restrict_price.setSelected(false);
        // Deletes from the row count down to 0, removing every row.
        for (int i = auths_table.getRowCount(); i>=0; i--) auths_table.deleteRow(i);
    }



    public String getTitle()
    {
        return title;
    }
    private static final String CLASS_NAME = UDAuthKeyMaint.class.getName();
    private static final Logger LOGGER = Logger.getLogger(RestrictPriceChanges.CLASS_NAME);
}
