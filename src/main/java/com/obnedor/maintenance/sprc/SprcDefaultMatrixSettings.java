/*
 * Maintains the default SPRC pricing matrix: a grid of six customer sizes by the customer
 * categories read from a control record, where each cell holds a formula. The grid is loaded
 * through the SPRC.DEFAULT.MATRIX.GET subroutine for the chosen sell-group visibility and, when
 * the type is Branch/Territory, a branch. It is saved through SPRC.DEFAULT.MATRIX.UPD. Cell edits
 * are checked with PARSE.FORMULA and mark the data as changed. While edits are pending, a change
 * of type, branch or visibility, a switch away, a window close or Save first offers to save them,
 * and the change goes ahead only if that step is not cancelled.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.PromptsManager;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class SprcDefaultMatrixSettings
        extends
            Switchable
        implements
            ActionListener,
            InputChangeListener,
            TableInputChangeListener
{
    private EclipseTable dataTable;
    /**
     * True once a grid cell or the price/cost method is edited. It is cleared after a successful
     * save, or after the user declines to save and the data is reloaded. While it is true,
     * saveData prompts before the grid is reloaded or the pane is left.
     */
    private boolean dataChanged;
    private InputField methodData;
    private InputField visibility;
    private InputField hierarchyType;
    private BranchInputField branch;
    /**
     * Display string of the visibility whose data is loaded. A visibility change uses it to save
     * pending edits under the previous visibility, and to put the field back if that save is
     * cancelled.
     */
    private String oldVis;
    /**
     * Scope of the loaded data, used by saveData. Both values are updated only after pending edits
     * have been saved, so the edits are written to the scope they were loaded from and not to a
     * newly chosen type or branch.
     */
    private String saveType = "Default";
    private String currBranch = "";

    private static final Logger LOGGER = Logger.getLogger(SprcSensitivitySettings.class);

    /**
     * Only the components are built here; wasSelected does the first data load.
     */
    public SprcDefaultMatrixSettings()
    {
        super();
        setLayout(new BorderLayout(0, 5));
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        add(createDefaultFactorPanel(), BorderLayout.NORTH);
        add(createDataTable(), BorderLayout.CENTER);
    }

    /**
     * Clears before loading because getDefaultData leaves the grid untouched when the subroutine
     * returns an error message, so values from an earlier scope would otherwise stay on screen.
     */
    @Override
    protected void wasSelected()
    {
        clearData();
        getDefaultData();
    }

    /**
     * Each of the three items has a Ctrl shortcut (S, L, D), and each sends its action command to
     * actionPerformed on this pane.
     */
    @Override
    protected JMenuItem[] getAdditionalFileMenuItems()
    {
        EMenuItem[] items = new EMenuItem[3];
        items[0] = new EMenuItem("Save");
        items[0].setMnemonic(KeyEvent.VK_S);
        items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                InputEvent.CTRL_MASK, false));
        items[0].addActionListener(this);

        items[1] = new EMenuItem("Change Log");
        items[1].setMnemonic(KeyEvent.VK_L);
        items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
                InputEvent.CTRL_MASK, false));
        items[1].addActionListener(this);

        items[2] = new EMenuItem("Delete");
        items[2].setMnemonic(KeyEvent.VK_D);
        items[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,
                InputEvent.CTRL_MASK, false));
        items[2].addActionListener(this);
        return items;
    }

    /**
     * Converts a visibility display name to the code the subroutines expect; an empty argument
     * means the field's current display string. For example "Very High" becomes "VHIGH" and
     * "Default" becomes an empty code, while a string not in the list is returned unchanged.
     */
    private String getVisibility(String vis)
    {
        if (vis.equals(""))
            vis = visibility.getDisplayString();
        if (vis.equals("Default"))
            vis = "";
        else if (vis.equals("Very High"))
            vis = "VHIGH";
        else if (vis.equals("High"))
            vis = "HIGH";
        else if (vis.equals("Medium"))
            vis = "MED";
        else if (vis.equals("Low"))
            vis = "LOW";
        else if (vis.equals("Very Low"))
            vis = "VLOW";
        return vis;
    }

    /**
     * Loads the matrix for the current visibility and scope into the grid. It returns the
     * subroutine's matrix, or an empty array when the subroutine reports an error or the call
     * fails.
     */
    private EDynArray getDefaultData()
    {
        EDynArray tableData = new EDynArray(), displayTableData;
        EclipseSubroutine subr = new EclipseSubroutine(
                "SPRC.DEFAULT.MATRIX.GET", 5);

        try
        {
            // Arg 2 carries the visibility code and arg 4 the branch, which is sent only for
            // Branch/Territory. On return, arg 0 holds the price/cost method, arg 1 the matrix and
            // arg 3 an error message.
            String vis = getVisibility("");
            subr.setArg(2, vis);
            if (!hierarchyType.getID().equals("Default"))
                subr.setArg(4, branch.getDisplayString());
            subr.call();

            methodData.setValue(subr.getArg(0));
            String errMsg = subr.getArg(3);
            if (errMsg.equals("")) // no error
            {
                tableData = new EDynArray(subr.getArg(1));
                displayTableData = dataTable.getData();
                // Returned value n goes to grid column n+1 because grid column 1 holds the Size
                // labels. With 3 categories columnCt is 4, so returned values 1 to 3 fill grid
                // columns 2 to 4 in each of the six size rows.
                int columnCt = dataTable.getColumnCount();
                // set the data in the table
                for (int rowCt = 0; rowCt < 6; rowCt++)
                    for (int colCt = 1; colCt < columnCt; colCt++)
                        displayTableData.set(rowCt + 1, colCt + 1,
                                tableData.get(rowCt + 1, colCt));

                dataTable.setData(displayTableData);
            }
        }
        catch (SessionException e)
        {
            // A failed call leaves the grid blank rather than partly filled.
            LOGGER.error("Error while making call to subroutine SPRC.DEFAULT.MATRIX.GET", e);
            clearData();
        }
        return tableData;
    }

    /**
     * Returns whether the caller may go on. It returns true when nothing changed, when the user
     * declines to save (the edits are discarded and the grid reloaded), or after a successful
     * save. It returns false when the user cancels or the update call fails. vis is the visibility
     * code the data is saved under.
     */
    private boolean saveData(String vis)
    {
        boolean returnVal = true;
        if (dataChanged)
        {
            StringBuffer buffer = new StringBuffer();
            int op = EclipseOptionPane.showReasonForChangeDialog("reason",
                    getContentPane(), false,
                    "Do you want to save this default data?", buffer,
                    4);
            if (op == EclipseOptionPane.NO_OPTION)
            {
                dataChanged = false;
                clearData();
                getDefaultData();
                returnVal = true;
            }
            else if (op == EclipseOptionPane.CANCEL_OPTION)
                returnVal = false;
            else
            {
                // Reverses the load layout: the zero-based view cell (row, col) is stored at row+1
                // and value col, so the Size column is skipped and category 1 lands in value 1.
                // Empty cells are left out of the array sent to the server.
                EDynArray tableData = new EDynArray(), value;
                int columnCt = dataTable.getColumnCount();
                // Set all the table values. If no value is there then no
                // change'
                for (int rowCt = 0; rowCt < 6; rowCt++)
                {
                    for (int colCt = 1; colCt < columnCt; colCt++)
                    {
                        value = new EDynArray(dataTable.getValueAt(rowCt,
                                colCt)).get(1, 1, 1);
                        if (!value.toString().isEmpty())
                            tableData.set(rowCt + 1, colCt, value);
                    }
                }

                EclipseSubroutine subr = new EclipseSubroutine(
                        "SPRC.DEFAULT.MATRIX.UPD", 5);
                try
                {
                    // Arg 0 sends the method's ID, not its display string. The branch is sent only
                    // when the loaded scope was Branch/Territory.
                    subr.setArg(0, methodData.getID());
                    subr.setArg(1, tableData);
                    subr.setArg(2, vis);
                    if (!saveType.equals("Default"))
                        subr.setArg(4, currBranch);
                    subr.call();
                }
                catch (SessionException e)
                {
                    LOGGER.error("Error while making call to subroutine SPRC.DEFAULT.MATRIX.UPD", e);
                    // Returns without clearing dataChanged, so the next close or switch prompts
                    // again.
                    return false;
                }
                dataChanged = false;
                returnVal = true;
            }
        }
        return returnVal;
    }

    /**
     * Blanks every category cell in the six size rows; column 1 keeps its size labels.
     */
    private void clearData()
    {
        EDynArray displayTableData = dataTable.getData();
        int columnCt = dataTable.getColumnCount();
        for (int rowCt = 0; rowCt < 6; rowCt++)
            for (int colCt = 1; colCt < columnCt; colCt++)
                displayTableData.set(rowCt + 1, colCt + 1, "");
        dataTable.setData(displayTableData);

    }

    /**
     * Switching away runs the same save prompt as closing, and returns false when that prompt is
     * cancelled or the save fails.
     */
    @Override
    protected boolean willBeDeselected()
    {
        return windowCloseAllowed();
    }

    @Override
    public boolean windowCloseAllowed()
    {
        return saveData(getVisibility(""));
    }

    /**
     * Builds the header, which holds the Type choice and a branch field that stays hidden until
     * Branch/Territory is chosen. It also builds the visibility and price/cost method inputs.
     * Every input reports its changes to inputValueChanged.
     */
    private Container createDefaultFactorPanel()
    {
        EDynArray levelIDs, levelDisplay;
        InputPanel panel;

        // The two choices, Default and Branch/Territory, are given as one delimited string, and
        // the type starts at Default.
        hierarchyType = new InputField("hierarchyType", new DataValidation(
                new EDynArray("Default\u00fdBranch/Territory")), -1,
                false);
        hierarchyType.addInputChangeListener(this);
        hierarchyType.setValue("Default");
        branch = new BranchInputField("Branch", 10, 3, false, false);
        branch.addInputChangeListener(this);

        JPanel header = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JLabel blabel = new JLabel("Type", SwingConstants.CENTER);
        GridBagLayout gridbag = new GridBagLayout();
        header.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        gridbag.setConstraints(blabel, c);
        header.add(blabel);

        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 1;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        gridbag.setConstraints(hierarchyType, c);
        header.add(hierarchyType);

        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 2;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        gridbag.setConstraints(branch, c);
        header.add(branch);

        levelDisplay = new EDynArray();
        levelDisplay.set(1, 1, "Very Low");
        levelDisplay.set(1, 2, "Low");
        levelDisplay.set(1, 3, "Medium");
        levelDisplay.set(1, 4, "High");
        levelDisplay.set(1, 5, "Very High");

        levelIDs = new EDynArray();
        levelIDs.set(1, 1, "VLOW");
        levelIDs.set(1, 2, "LOW");
        levelIDs.set(1, 3, "MEDIUM");
        levelIDs.set(1, 4, "HIGH");
        levelIDs.set(1, 5, "VHIGH");

        methodData = new InputField("METHOD", new DataValidation(
                ",Strategic List,Strategic Cost"), -1, true);
        methodData.setPreferredWidth(20);
        methodData.addInputChangeListener(this);
        visibility = new InputField("VISIBILITY", new DataValidation(
                ",Default,Very High,High,Medium,Low,Very Low"), -1, true);
        visibility.setPreferredWidth(20);
        visibility.addInputChangeListener(this);
        // Visibility starts at Default, so the first load asks for the empty default code and
        // oldVis already matches the field.
        visibility.setDisplayString("Default");
        oldVis = "Default";
        branch.setVisible(false);

        panel = new InputPanel();
        panel.add(header);
        panel.addSeparator();
        panel.add("Sell Group Visibility", 's', visibility);
        panel.addSeparator();
        panel.add("Price/Cost Method", 'p', methodData);
        return panel;
    }

    /**
     * The six rows, Huge to Very Tiny, match the six rows that every load, save and clear loop
     * walks. Only column 1 is filled here.
     */
    private Container createDataTable()
    {
        EclipseTableColumn[] cols = createTableColumns();

        dataTable = new EclipseTable(cols, false, false);
        dataTable.setName("DEFAULT_SETTINGS");
        dataTable.setHelpID("DEFAULT_SETTINGS");
        dataTable.addTableInputChangeListener(this);

        EDynArray data = new EDynArray();
        data.set(1, 1, "Huge");
        data.set(2, 1, "Large");
        data.set(3, 1, "Medium");
        data.set(4, 1, "Small");
        data.set(5, 1, "Tiny");
        data.set(6, 1, "Very Tiny");
        dataTable.setData(data);

        return dataTable.getScrollContainer();
    }

    /**
     * Builds one read-only Size column, followed by one input column for each value in the
     * SPRC.CUST.CATEGORY control record, titled with that value. For example, 4 categories give 5
     * columns. The column count is fixed when the pane is built.
     */
    private EclipseTableColumn[] createTableColumns()
    {
        // get the categories from the control
        EDynArray categories = Tools.readControlRecord("SPRC.CUST.CATEGORY");
        int colCount = Tools.dcount(categories, '\u00fd');

        String colHelpId = "CUSTOM_CATEGORY";
        EclipseTableColumn[] cols = new EclipseTableColumn[colCount + 1];

        // The first column is the size display column
        cols[0] = TableColumnFactory.createReadOnlyColumn("Size", false, 10);

        // Now add the category columns
        for (int i = 1; i <= colCount; i++)
        {
            cols[i] = TableColumnFactory.createInputTableColumn(categories.get(
                    1, i).toString(), new Validation(), 10, true, false);
            cols[i].setHelpID(colHelpId);
        }
        return cols;
    }

    /**
     * Handles a grid cell edit. A non-empty value, reduced to its first value, is checked as a
     * formula. The edit marks the data as changed whether or not the check passes, and also when
     * the cell was cleared.
     */
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        String currValue, old_val;
        int row = evt.getRow();
        int col = evt.getColumn();

        // Strip out all the extra formatting characters
        currValue = new EDynArray(dataTable.getValueAt(row, col)).toString(1,
                1, 1);
        if (!currValue.equals(""))
        {
            old_val = evt.getOldID();
            checkFormula(currValue, old_val, row, col);
            dataChanged = true;
        }
        else
            dataChanged = true;
    }

    /**
     * For type and branch changes, windowCloseAllowed first saves or discards pending edits. If
     * that step is cancelled or fails, the field is set back to its old value and nothing reloads.
     * Any other source, such as the price/cost method, only marks the data as changed.
     */
    public void inputValueChanged(InputChangeEvent evt)
    {
        if (evt.getSource().equals(hierarchyType))
        {
            if (windowCloseAllowed())
            {
                if (hierarchyType.getID().equals("Default"))
                {
                    branch.setVisible(false);
                    branch.setValue("");
                    currBranch = "";
                    saveType = "Default";
                }
                else
                {
                    branch.setVisible(true);
                    // Branch/Territory starts at the first of the user's authorized branches.
                    currBranch = UserInformation
                            .getField(Initials.AUTH_BRANCHES).get(1, 1)
                            .toString();
                    branch.setValue(currBranch);
                    saveType = "Branch/Territory";
                }
                clearData();
                getDefaultData();
            }
            else
                hierarchyType.setValue(evt.getOldID());
        }
        else if (evt.getSource().equals(branch))
        {
            if (windowCloseAllowed())
            {
                // if branch is set then the type has to have been a
                // branch/territory
                saveType = "Branch/Territory";
                // A branch value implies Branch/Territory scope, so saveType is set along with the
                // branch.
                currBranch = branch.getDisplayString();
                clearData();
                getDefaultData();
            }
            else
                branch.setValue(evt.getOldID(), evt.getOldDisplayString());
        }
        else if (evt.getSource().equals(visibility))
        {
            // Pending edits are saved under the old visibility. An empty oldVis is passed through
            // directly, because getVisibility("") would read the new value from the field. If the
            // save is cancelled or fails, the field returns to oldVis.
            if (dataChanged && !saveData(oldVis.equals("") ? "" : getVisibility(oldVis)))
                visibility.setValue(oldVis, oldVis);
            else
            {
                clearData();
                getDefaultData();
                // Updated only after a reload, so a reverted change leaves oldVis naming the
                // visibility of the grid's data.
                oldVis = visibility.getDisplayString();
            }
        }
        else
            dataChanged = true;
    }

    /**
     * Sends the formula to PARSE.FORMULA as arg 0 and reads an error flag from arg 3. When
     * Tools.uniBoolean treats that flag as true, the user sees prompt %8, and the cell is set back
     * to old_value and reselected. Exceptions are printed and leave the new value in place.
     */
    protected void checkFormula(String form, String old_value, int row, int col)
    {

        EclipseSubroutine sub = new EclipseSubroutine("PARSE.FORMULA", 4);
        sub.setArg(0, form);
        try
        {
            sub.call();
            String err = sub.getArg(3);

            if (Tools.uniBoolean(err))
            {
                EclipseOptionPane.showMessageDialog("FormulaError",
                        getContentPane(), Tools
                                .raise(PromptsManager.getPrompt("%8")));
                dataTable.setValueAtAbsolute(old_value, row, col, false);
                dataTable.selectCellAt(row, col);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only the Save command is acted on; it saves under the visibility currently shown.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if (cmd.equals("Save"))
            saveData(getVisibility(""));
    }

}
