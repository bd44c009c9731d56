/*
 * Edits a priority-colour cell through a PriorityColorInput, splitting the cell value into an id
 * and a display text before passing both to the input.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.PriorityColorInput;

public class EclipsePriorityColorCellEditor extends AbstractInputFieldCellEditor
{
    /** Default constructor. */
    public EclipsePriorityColorCellEditor()
    {
	setInputField(new PriorityColorInput());
    }
    @Override
    public void setValue( Object value )
    {
        EDynArray array = new EDynArray(Tools.raise(value.toString(), 2));
        String id = array.toString(1);
        String disp =  array.toString(2);
        // An empty display part falls back to the id.
        if (disp.equals(""))
        {
            disp = id;
        }
        input.setValue(id, disp);
    }

}
