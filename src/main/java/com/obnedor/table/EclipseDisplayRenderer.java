/*
 * Picks the display text for a coded cell value: position 1,1,2 of the EDynArray, or position
 * 1,1,1 when that is empty, replaced by "**Multiple**" when it contains character 251.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;

/* EclipseDisplayRenderer - Renders the display part of a coded value
 *
 */
public class EclipseDisplayRenderer extends AbstractEclipseCellRenderer
{
protected void setEditorValue(EDynArray value)
{
   setValue(getDisplayValue(value));
}

public String getDisplayValue(Object value)
{
   EDynArray tmp  = new EDynArray(value);
   String disp = tmp.toString(1, 1, 2);

   if (disp.equals(""))
   {
      disp = tmp.toString(1, 1, 1);
   }

   if (disp.indexOf(251) >= 0)
   {
      disp = "**Multiple**";
   }

   return disp;
}
}
