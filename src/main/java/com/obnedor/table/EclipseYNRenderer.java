/*
 * Shows a cell value as "Yes" or "No", decided by Tools.uniBoolean on the value's first delimited
 * field. When nulls are allowed, an empty field shows as blank instead. The editor text and
 * getDisplayValue share one private conversion.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

import javax.swing.SwingConstants;

public class EclipseYNRenderer extends AbstractEclipseCellRenderer
{
    public EclipseYNRenderer(boolean nulls_allowed)
    {
        setHorizontalAlignment(SwingConstants.LEFT);
        this.nulls_allowed = nulls_allowed;
    }

    @Override
	protected void setEditorValue(EDynArray value)
    {
        setText(getDisplayValue(value));
    }

    @Override
    public String getDisplayValue(Object value)
    {
        return getDisplayValue(new EDynArray(value));
    }

    private String getDisplayValue(EDynArray value)
    {
        String id = Tools.field(value, "\u00fc", 1);
        // When nulls are not allowed, an empty field still goes through uniBoolean and so shows
        // "Yes" or "No".
        if (nulls_allowed && id.equals(""))
            return "";
        else
            return Tools.uniBoolean(id)?"Yes":"No";
    }

    private boolean nulls_allowed;
}
