/*
 * Defines a filter for a branch code column: it reports branch validation as its column type, asks
 * the user for a value in a dialog holding a branch input field, and clones itself through its
 * copy constructor.
 */
package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;

/**
 * Create a Branch Code column
 */
public class EBranchDataFilter extends EFilterData
{

    /**
     * Constructs the objects.
     *
     * @param columHeading - Heading
     * @param Index - column index
     */
    public EBranchDataFilter(String columHeading, int Index)
    {
        super(columHeading,Index);
    }
    
    /**
     * Copy Constructor
     * @param data Filter to copy
     */
    public EBranchDataFilter(EFilterData data)
    {
        super(data);
    }
    
    @Override
    public EColumnValidation getColumnType()
    {
        return EColumnValidation.BRANCH_VAL;
    }
    
    @Override
    public EDynArray getPopUpValue(ContentPane parent, EDynArray OldValue)
    {
        // Preloads a branch input with the current value so the dialog opens showing it.
        BranchInputField br = new BranchInputField("branchInputPopup", 25,false,false);
        br.setPreferredWidth(25);
        br.setValue(OldValue);
        // Returns whatever the dialog returns, unchanged.
        EDynArray val = EclipseOptionPane.showInputDialog("textInput", parent, "Enter Value for " + getColumHeading(),
                br);
        return val;
    }

    @Override
    public EFilterData clone()
    {
        // Copies through the copy constructor, so the clone keeps the branch type.
        return new EBranchDataFilter(this);
    }
}
