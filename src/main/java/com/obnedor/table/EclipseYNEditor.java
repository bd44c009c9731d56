/*
 * An input-field cell editor preset with YNValidation; the constructor passes 3 and the nulls flag
 * to the parent editor unchanged.
 */
package com.obnedor.table;

import com.obnedor.inputs.YNValidation;

import javax.swing.event.PopupMenuListener;

public class EclipseYNEditor extends EclipseInputFieldEditor implements PopupMenuListener
{
    public EclipseYNEditor(boolean nulls_allowed)
    {
        super(new YNValidation(), 3, nulls_allowed);
    }
}
