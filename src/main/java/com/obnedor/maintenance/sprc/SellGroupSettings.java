/*
 * Builds a maintenance screen for one sell group's strategic pricing settings: vendor, default
 * visibility, core status, coreness score, a factor-disable flag, the price cube tables and, at
 * the gold and platinum data levels, a visibility table by customer category. Choosing a sell
 * group, hierarchy type or branch first runs saveData to settle pending edits, then clearData and
 * getData reload the fields through the SPRC.SELL.GRP.GET subroutine. Edits to other inputs or to
 * the table set isChanged and changedGroupID, which saveData reads to decide whether to prompt and
 * which group to write through SPRC.SELL.GRP.UPD. saveType and currBranch carry the branch scope
 * from the last hierarchy or branch change into that save.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Acts as its own listener for menu and button actions, table cell edits and input changes, so
 * every edit reaches the same change flags.
 */
public class SellGroupSettings
    extends Switchable
    implements ActionListener, TableInputChangeListener, InputChangeListener
{

    private static final Logger LOGGER = Logger.getLogger(SellGroupSettings.class);

    private InputField sellGroupInput;
    private InputField vendorInput;
    private InputField visibilityInput;
    private InputField statusInput;
    private InputField corenessScoreInput;
    private InputField hierarchyType;
    private BranchInputField branch;
    private EclipseCheckBox disableFactors;
    private PriceCubeSettings priceCubeSettings;
    private EclipseTable customerVisibilityTable;
    /**
     * Set by edits on this screen; price cube edits are tracked separately by
     * priceCubeSettings.isChanged(), and saveData checks both.
     */
    private boolean isChanged;
    private SprcDataLevel sprcDataLevel;
    /**
     * Sell group ID sent as argument 0 of the update call; set to the old ID before a group switch
     * so pending edits are written to the group they were made on, and cleared after a save or
     * discard.
     */
    private String changedGroupID;
    /**
     * Any value other than "Default" makes saveData pass currBranch as argument 1 of the update
     * call.
     */
    private String saveType = "Default";
    private String currBranch = "";
    private EButton gpButton;

    public SellGroupSettings()
    {
        sprcDataLevel = SprcDataLevel.getLevel();
        setLayout(new BorderLayout(0, 5));
        add(createInputs(), BorderLayout.NORTH);
        add(createPriceCubeSettings(), BorderLayout.CENTER);
        // At other data levels customerVisibilityTable stays null, which is why every use of it
        // repeats this level check.
        if ((sprcDataLevel == SprcDataLevel.GOLD) || (sprcDataLevel == SprcDataLevel.PLATINUM))
        {
            createTable();
            add(createTitledBox("Visibility by Customer Category", customerVisibilityTable.getScrollContainer()),
                BorderLayout.SOUTH);
        }
        // Fields stay locked until getData loads a sell group without error.
        setComponentsEditable(false);
    }

    protected JMenuItem[] getAdditionalFileMenuItems()
    {
        EMenuItem[] items = new EMenuItem[1];
        items[0] = new EMenuItem("Save");
        items[0].setMnemonic('S');
        // Ctrl+S fires the same "Save" command that actionPerformed handles.
        items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
        items[0].addActionListener(this);
        return items;
    }

    protected boolean willBeDeselected()
    {
        // Leaving the screen follows the same rule as closing the window: pending edits are
        // settled first, and a false return keeps the screen selected.
        return windowCloseAllowed();
    }

    protected boolean windowCloseAllowed()
    {
        // Points the save at the group currently shown, so a save from this path writes to the
        // displayed sell group.
        changedGroupID = sellGroupInput.getID();
        {
            return saveData();
        }
    }

    public void inputValueChanged(TableInputChangeEvent evt)
    {
        // A table cell edit marks the screen dirty for the group currently shown.
        changedGroupID = sellGroupInput.getID();
        isChanged = true;
    }

    protected void wasSelected()
    {
        // Each time the screen is shown it returns to a blank state: no group, hierarchy back to
        // Default, branch hidden and all fields locked until a group is picked.
        sellGroupInput.clearValue();
        hierarchyType.setValue("Default");
        branch.clearValue();
        branch.setVisible(false);
        clearData();
        // the customer visibility table only exists for the gold and platinum levels
        if ((sprcDataLevel == SprcDataLevel.GOLD) || (sprcDataLevel == SprcDataLevel.PLATINUM))
        {
            // Reloads the category rows from the control record, replacing the values of the
            // previously shown group.
            EDynArray cusCatRec = Tools.readControlRecord("SPRC.CUST.CATEGORY").raise(1);
            customerVisibilityTable.setData(cusCatRec);
        }
        visibilityInput.setValue("");
        statusInput.setValue("");
        corenessScoreInput.setValue("");
        disableFactors.setValue("");
        setComponentsEditable(false);
        // Cleared last so the screen starts with no pending edits.
        isChanged = false;
    }

    public void inputValueChanged(InputChangeEvent ev)
    {
        if (ev.getSource().equals(sellGroupInput))
        {
            // Pending edits belong to the previous group, so its old ID is the save target.
            changedGroupID = ev.getOldID();
            if (!saveData())
            {
                // On Cancel or a failed save the previous group is put back in the field and its
                // edits are kept.
                sellGroupInput.setValue(ev.getOldID(), ev.getOldDisplayString());
                return;
            }
            // The hierarchy selector, disabled at creation, is enabled once a group has been
            // chosen, and each new group starts on Default.
            hierarchyType.setEnabled(true);
            hierarchyType.setValue("Default");
            clearData();
            // Only after the old edits are settled is the target switched to the new group before
            // it is loaded.
            changedGroupID = ev.getNewID();
            getData();
        }
        else if (ev.getSource().equals(hierarchyType))
        {
            // The field already holds the new hierarchy; if settling edits is refused, the old
            // value is restored and nothing is reloaded.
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
                    // Branch/Territory starts on the entry at position (1, 1) of the user's
                    // authorized branches.
                    currBranch = UserInformation.getField(Initials.AUTH_BRANCHES).get(1, 1).toString();
                    branch.setValue(currBranch);
                    saveType = "Branch/Territory";
                }
                clearData();
                getData();
            }
            else
            {
                hierarchyType.setValue(ev.getOldID());
            }
        }
        else if (ev.getSource().equals(branch))
        {
            if (windowCloseAllowed())
            {
                // A branch change always means a branch-scoped save, and currBranch takes the
                // branch's display text.
                saveType = "Branch/Territory";
                currBranch = branch.getDisplayString();
                clearData();
                getData();
            }
            else
            {
                branch.setValue(ev.getOldID(), ev.getOldDisplayString());
            }
        }
        else
        {
            // Any other input, such as vendor, visibility, status, coreness score or the factor
            // checkbox, marks the screen dirty for the group shown.
            isChanged = true;
            changedGroupID = sellGroupInput.getID();
        }
    }

    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();
        // The save prompt still appears here; with no edits the command does nothing.
        if (cmd.equals("Save"))
        {
            saveData();
        }
        else if (cmd.equals("GP Restrictions"))
        {
            // The restrictions dialog is built from the group, hierarchy type and branch as they
            // currently show, whether or not edits are pending.
            String type = hierarchyType.getID();
            String br = branch.getDisplayString();
            String sellGroup = sellGroupInput.getID();
            EclipseWindowController.showDialog(getContentPane(), new SprcGPRestrictions(sellGroup, type, br), true);
        }
    }

    /**
     * Prompts only when this screen or the price cube tables have unsaved edits, and returns false
     * when the user chooses to stay or the save call fails. Any other dialog result leaves the
     * data unsaved and returns true.
     */
    private boolean saveData()
    {
        boolean retVal = true;
        int ans;
        // With no edits anywhere no prompt appears and true is returned.
        if (isChanged || priceCubeSettings.isChanged())
        {
            ans = EclipseOptionPane.showSaveDialog("save_cube", getContentPane());
            switch (ans)
            {
            case EclipseOptionPane.CANCEL_OPTION:
                retVal = false;
                break;
            case EclipseOptionPane.NO_OPTION:
                // Discarding clears both change flags and the target group without any server
                // call.
                priceCubeSettings.resetChanged();
                isChanged = false;
                changedGroupID = "";
                retVal = true;
                break;
            // The dialog result 6 writes the edits. If the call throws a SessionException, retVal
            // is false and the change flags stay set, so the caller keeps the user on this screen
            // with the edits.
            case EclipseOptionPane.YES_OPTION:
                try
                {
                    // The 11 argument slots line up with those getData reads back: vendor 2,
                    // visibility 3, modifiers 4, factors 5, status 6, categories 7, category
                    // values 8, coreness score 9, factor flag 10.
                    EclipseSubroutine subr = new EclipseSubroutine("SPRC.SELL.GRP.UPD", 11);
                    subr.setArg(0, changedGroupID);
                    // Argument 1 stays unset for the Default hierarchy and carries currBranch
                    // otherwise; getData follows the same rule when reading.
                    if (!saveType.equals("Default"))
                    {
                        subr.setArg(1, currBranch);
                    }
                    subr.setArg(2, vendorInput.getID());
                    subr.setArg(3, visibilityInput.getID());
                    // Modifier data goes in slot 4 and factor data in slot 5, each passed through
                    // lower(1); getData splits them back in this order.
                    subr.setArg(4, priceCubeSettings.getModifierData().lower(1));
                    subr.setArg(5, priceCubeSettings.getFactorData().lower(1));
                    subr.setArg(6, statusInput.getID());
                    // coreness score
                    subr.setArg(9, corenessScoreInput.getID());
                    
                    // Sent as "1" when selected and empty otherwise, matching the "1" test in
                    // getData.
                    subr.setArg(10, disableFactors.isSelected() ? "1" : "");
                    
                    if ((sprcDataLevel == SprcDataLevel.GOLD) || (sprcDataLevel == SprcDataLevel.PLATINUM))
                    {
                        // Category IDs and their visibility IDs are sent as two parallel arrays,
                        // table row n filling position n + 1 of each; the third row, for example,
                        // fills position 3.
                        int typeCt = customerVisibilityTable.getRowCount();
                        EDynArray typeCats = new EDynArray(), typeValues = new EDynArray();
                        for (int typePos = 0; typePos < typeCt; typePos++)
                        {
                            typeCats.set(1, typePos + 1, customerVisibilityTable.getIDValueAt(typePos, 0));
                            typeValues.set(1, typePos + 1, customerVisibilityTable.getIDValueAt(typePos, 1));
                        }
                        subr.setArg(7, typeCats);
                        subr.setArg(8, typeValues);
                    }
                    subr.call();
                    // Flags are cleared only once the call returns without an exception.
                    priceCubeSettings.resetChanged();
                    isChanged = false;
                    changedGroupID = "";
                    retVal = true;
                }
                catch (SessionException e)
                {
                    LOGGER.error("Error while making call to subroutine SPRC.SELL.GRP.UPD", e);
                    EclipseOptionPane.showErrorMessage(getContentPane(), "Unable to save the sell group settings.");
                    retVal = false;
                }
                break;
            default:
                break;
            }
        }

        return retVal;
    }

    /**
     * Builds the inputs and wires each to this listener; the hierarchy selector starts on Default
     * and disabled, and the branch field starts hidden, until a group is chosen.
     */
    private Container createInputs()
    {

        sellGroupInput = new InputField("SELL_GRP", new Validation("PRICE-GRP,1", "MCU"), -1, true);
        sellGroupInput.setPreferredWidth(20);
        sellGroupInput.addInputChangeListener(this);

        vendorInput = new InputField("SPRC_VENDOR", new VendorValidation(), -1, true);
        vendorInput.addInputChangeListener(this);
        visibilityInput =
            new InputField("VISIBILITY", new DataValidation(",Very High,High,Medium,Low,Very Low"), -1, true);
        visibilityInput.addInputChangeListener(this);
        
        statusInput = new InputField("CORE_STATUS", new DataValidation(",CORE A,CORE B,NON CORE C,NON CORE D"), -1, true);
        statusInput.addInputChangeListener(this);
        // coreness score
        corenessScoreInput = new NumberInput("corenessScore", 1, 4, 4, true, null, null);
        corenessScoreInput.addInputChangeListener(this);

        disableFactors = new EclipseCheckBox("disableFactors");
        disableFactors.addInputChangeListener(this);

        // Offers the two choices, "Default" and "Branch/Territory", that inputValueChanged and
        // saveData compare against by exact text.
        hierarchyType =
            new InputField("hierarchyType", new DataValidation(new EDynArray("Default\u00fdBranch/Territory")), -1,
                false);
        hierarchyType.addInputChangeListener(this);
        hierarchyType.setValue("Default");

        hierarchyType.setEnabled(false);

        branch = new BranchInputField("Branch", 10, 3, false, false);
        branch.addInputChangeListener(this);
        branch.setVisible(false);

        gpButton = new EButton("gpButton", "GP Restrictions");
        gpButton.addActionListener(this);

        // The FlowLayout given here is replaced by the GridBagLayout set just below, so only the
        // grid constraints place the Type label, hierarchy selector and branch field in one row.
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
        // Selector and branch field each take weight 0.5, sharing extra width equally, while the
        // label keeps its preferred width.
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

        InputPanel p = new InputPanel();
        p.add("Sell Group", 'S', sellGroupInput);
        p.add(header);
        p.add(new JSeparator());
        p.add(new ForExportLabel("Strategic Pricing Vendor"), vendorInput);
        String vendVisLabel = "Vendor Visibility";
        if ((sprcDataLevel == SprcDataLevel.GOLD) || (sprcDataLevel == SprcDataLevel.PLATINUM))
        {
            // At these levels the vendor visibility is labeled as a default, shown alongside the
            // visibility table by customer category.
            vendVisLabel = "Default " + vendVisLabel;
        }
        p.add(new JLabel(vendVisLabel), visibilityInput);
        JPanel corePanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        corePanel.setLayout(layout);
        constraints.anchor = GridBagConstraints.BASELINE_LEADING;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        // The right inset of 29 separates each cell from the next in this row; the inputs get
        // weight 2.0 so they take up the extra width.
        constraints.insets = new Insets(0,0,0,29);
        corePanel.add(new JLabel("Default Core Status"), constraints);
        constraints.weightx = 2.0;
        constraints.gridx = 1;
        corePanel.add(statusInput, constraints);
        
        // Coreness score
        constraints.weightx = 0.0;
        constraints.gridx = 2;
        corePanel.add(new JLabel("Default Coreness Score"), constraints);
        constraints.weightx = 2.0;
        constraints.gridx = 3;
        corePanel.add(corenessScoreInput, constraints);
        p.add(corePanel);
        p.add("Disable Price Cube Factors", disableFactors);
        p.add(gpButton);
        return p;
    }

    /**
     * Loads the displayed group, scoped to the branch when the hierarchy is not Default, and fills
     * every field; on success it clears isChanged and unlocks the fields, and on a
     * SessionException it logs and locks them.
     */
    private void getData()
    {
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("SPRC.SELL.GRP.GET", 11);
            subr.setArg(0, sellGroupInput.getID());
            if (!hierarchyType.getID().equals("Default"))
            {
                subr.setArg(1, branch.getDisplayString());
            }
            subr.call();
            String vendorId = subr.getArg(2).toString();
            // An empty vendor ID leaves the vendor field as clearData left it; otherwise value 1
            // of the vendor record supplies the display text.
            if (!vendorId.equals(""))
            {
                String displayVendor = Tools.readRecord("VENDOR", vendorId, 1).toString();
                vendorInput.setValue(vendorId, displayVendor);
            }
            visibilityInput.setValue(subr.getArg(3).toString());
            statusInput.setValue(subr.getArg(6).toString());
            // An empty coreness score is shown as "10000".
            String score = subr.getArg(9).toString().isEmpty() ? "10000" : subr.getArg(9).toString().toString();
            corenessScoreInput.setValue(score);
            
            disableFactors.setSelected(subr.getArg(10).toString().equals("1"));

            // Arguments 4 and 5 are joined into one array so raise(1, 1) and raise(2, 1) hand the
            // modifier part and the factor part to the price cube tables, in the order saveData
            // sends them.
            EDynArray settings = new EDynArray(subr.getArg(4).toString() + "\u00fe" + subr.getArg(5).toString());
            priceCubeSettings.setData(settings.raise(1, 1), settings.raise(2, 1));

            if ((sprcDataLevel == SprcDataLevel.GOLD) || (sprcDataLevel == SprcDataLevel.PLATINUM))
            {
                // Each row looks up its category in the returned category list; a match at
                // position n takes value n from the value list, so a category found at position 2
                // takes the second visibility value, and a category missing from the reply is set
                // to empty.
                int typeCt = customerVisibilityTable.getRowCount();
                EDynArray typeCats = new EDynArray(subr.getArg(7)), typeValues = new EDynArray(subr.getArg(8));
                for (int typePos = 0; typePos < typeCt; typePos++)
                {
                    int valuePos = typeCats.locate(customerVisibilityTable.getValueAt(typePos, 0).toString(), 1, 1);
                    String typeValue = "";
                    if (valuePos > 0)
                    {
                        typeValue = typeValues.get(1, valuePos).toString();
                    }
                    customerVisibilityTable.setValueAtAbsolute(typeValue, typePos, 1, false);
                }
            }

            // Reset after all fields are filled, so the screen starts clean on the loaded group.
            isChanged = false;
            setComponentsEditable(true);
        }
        catch (SessionException e)
        {
            LOGGER.error("Error while making call to subroutine SPRC.SELL.GRP.GET", e);
            setComponentsEditable(false);
        }
    }

    /**
     * Resets only the vendor and the price cube tables; the other fields are overwritten by the
     * next successful getData.
     */
    private void clearData()
    {
        vendorInput.clearValue(false);
        priceCubeSettings.setData(new EDynArray(), new EDynArray());
    }

    private JComponent createPriceCubeSettings()
    {
        priceCubeSettings = new PriceCubeSettings(getContentPane());
        return priceCubeSettings;
    }

    /**
     * Wraps a component in a panel with a titled border, the component filling the center.
     */
    protected JPanel createTitledBox(String title, Component component)
    {
        JPanel p = new JPanel(new BorderLayout());
        p.add(component, BorderLayout.CENTER);
        p.setBorder(BorderFactory.createTitledBorder(title));
        return p;
    }

    private void createTable()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        // Column 0 holds the read-only category; column 1 is the editable visibility, offering the
        // same choices as the vendor visibility input.
        cols[0] = TableColumnFactory.createReadOnlyColumn("Customer Category", false, 30);
        cols[1] =
            TableColumnFactory.createInputTableColumn("Visibility", new DataValidation(",Very High,High,Medium,Low,Very Low"), 30,
                true, false, 30);
        customerVisibilityTable = new EclipseTable(cols, false, true);
        // Cell edits arrive in inputValueChanged(TableInputChangeEvent), which marks the screen
        // dirty.
        customerVisibilityTable.addTableInputChangeListener(this);
        EDynArray cusCatRec = Tools.readControlRecord("SPRC.CUST.CATEGORY").raise(1);
        customerVisibilityTable.setData(cusCatRec);
    }

    /**
     * The sell group input and the branch field are not in this list, so a group can be picked
     * while everything else is locked.
     */
    private void setComponentsEditable(boolean editable)
    {
        hierarchyType.setEditable(editable);
        vendorInput.setEditable(editable);
        visibilityInput.setEditable(editable);
        statusInput.setEditable(editable);
        // Coreness score
        corenessScoreInput.setEditable(editable);
        disableFactors.setEnabled(editable);
        priceCubeSettings.setTablesEditable(editable);
        if ((sprcDataLevel == SprcDataLevel.GOLD) || (sprcDataLevel == SprcDataLevel.PLATINUM))
        {
            customerVisibilityTable.setEditable(editable);
        }
        // The GP Restrictions button follows the same lock, so it is enabled only after a group
        // loads without error.
        gpButton.setEnabled(editable);
    }
}
