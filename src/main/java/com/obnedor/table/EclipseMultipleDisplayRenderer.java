/*
 * Shows position 1,1,2 of the value, or 1,1,1 when that is empty, like the plain display renderer,
 * but shows "**Multiple**" whenever the value raised two levels by Tools.raise has more than one
 * entry at position 1.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class EclipseMultipleDisplayRenderer extends AbstractEclipseCellRenderer
{
protected void setEditorValue(EDynArray value)
{
   String disp = value.toString(1, 1, 2);

   if (disp.equals(""))
   {
      disp = value.toString(1, 1, 1);
   }

   EDynArray tmp = new EDynArray(Tools.raise(value, 2));

   if (tmp.dcount(1) > 1)
   {
      disp = "**Multiple**";
   }

   setValue(disp);
}

public String getDisplayValue(Object value)
{
   EDynArray tmp  = new EDynArray(value);
   String disp = tmp.toString(1, 1, 2);

   if (disp.equals(""))
   {
      disp = tmp.toString(1, 1, 1);
   }

   if (new EDynArray(Tools.raise(tmp, 2)).dcount(1) > 1)
   {
      disp = "**Multiple**";
   }

   return disp;
}
}
