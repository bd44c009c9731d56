/*
 * Renders a cell value as a clock time. Field 1,1,1 is read as seconds, converted to milliseconds
 * and formatted in GMT as "h:mma", optionally followed by a value from Common. The renderer's own
 * text and getDisplayValue use the same formatting.
 */
package com.obnedor.table;

import com.obnedor.Common;
import com.obnedor.EDynArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.SwingConstants;

public class EclipseTimeRenderer extends AbstractEclipseCellRenderer
{
    public EclipseTimeRenderer()
    {
        this(true);
    }

    public EclipseTimeRenderer(boolean display_time_zone)
    {
        // Using GMT keeps the local offset from shifting the time. For example, 3600 seconds
        // becomes 3600000 ms, shown as "1:00AM" in an English locale.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        setHorizontalAlignment(SwingConstants.RIGHT);
        this.display_time_zone = display_time_zone;
    }

    @Override
	protected void setEditorValue(EDynArray value)
    {
        String text = format.format(new Date(1000*value.toInt(1, 1, 1)));
        if (display_time_zone)
            text += " " + Common.getField(65);
        setText(text);
    }

    @Override
    public String getDisplayValue(Object value)
    {
        String text = format.format(new Date(1000*new EDynArray(value).toInt(1, 1, 1)));
        if (display_time_zone)
            text += " " + Common.getField(65);
        return text;
    }

    protected SimpleDateFormat format = new SimpleDateFormat("h:mma");
    boolean display_time_zone;
}
