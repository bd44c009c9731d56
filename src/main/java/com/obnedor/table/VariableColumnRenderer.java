/*
 * Turns a variable-column cell value into display text according to the row's "conversions" and
 * "validations" codes, using the same code cases as the editor. The display text starts as field 2
 * of the value and falls back to field 1. It is then formatted as a date, a branch list, a
 * fixed-decimal number, a time or Yes/No, or it is collapsed when it holds several values.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;

public class VariableColumnRenderer extends AbstractEclipseCellRenderer
{
	protected EclipseTable table;

	private final static long serialVersionUID = 1;
	
	public VariableColumnRenderer(EclipseTable the_table)
	{
		table = the_table;
	}

	protected void setEditorValue(EDynArray value)
	{					
		setValue(getDisplayValue(value));
	}

	public String getDisplayValue(Object value)
	{
	    // Uses the renderer's row field, and a negative row falls back to the table's selected
	    // row.
	    return getDisplayValue(value,row);
	}

	public String getDisplayValue(Object value, int l_row)
	{
		EDynArray tmp = new EDynArray(value);
		String disp = tmp.toString(1,1,2);
		if(disp.equals(""))
	   		disp = tmp.toString(1,1,1);	
	   	int row;
	   	// A negative row means no specific row was given, so the codes come from the selected row.
	   	if(l_row < 0)
	   	    row = table.getSelectedRow();
	   	else
	   	    row = l_row;
	   
		String conv = table.getAdditionalData("conversions",row).toString();
		String vald = table.getAdditionalData("validations",row).toString();
  			
		if(conv.equals("D4/") || conv.equals("D2/") || conv.equals("D/") || conv.equals("VD4/"))
		{
			// A zero or non-numeric date is shown as it is, without conversion.
			if(Tools.uniInt(disp) != 0)
				disp = ToolsDateTime.convertEclipseDate(disp);
		}
		else
		{
			if(vald.equals("BRANCH"))
			{
				// Each separator character in a branch list is shown as a comma.
				disp = disp.replace('\u00fb',',');
			}
			else
			{
				if(conv.startsWith("R"))
				{
					int dp = Tools.uniInt(conv.substring(1));
					NumberFormat df = NumberFormat.getInstance();
					df.setMinimumFractionDigits(dp);
					df.setMaximumFractionDigits(dp);
					// Double.valueOf throws on blank or non-numeric text, so a blank
					// R-conversion cell is shown as it is.
					if(disp.trim().length() > 0)
					{
						double ddp = Double.valueOf(disp);
						// With "R2" in an English locale, 1234.5 formats as "1,234.50", and
						// removing the grouping commas gives "1234.50".
						disp = df.format(ddp).replaceAll(",","");
					}
				}
				else
				{
					if(conv.startsWith("MT"))
					{
						// A time row shows field 2 when it is set, otherwise it converts field 1,
						// and when neither is set it keeps the display text found earlier.
						if(tmp.toBoolean(1,1,2))
						{
							disp = tmp.toString(1,1,2);
						}
						else
						{
							if(tmp.toBoolean(1,1,1))
							{
								disp =  ToolsDateTime.convertEclipseTime(tmp.toString(1,1,1));
							}
						}
					}
					else
					{
			 	   	    if(conv.equals("YN_"))
			 	   	    {
			 	   	    	disp = tmp.toBoolean(1,1,1) ? "Yes" : "No";
			 	   	    }
			 	   	    else
			 	   	    {
							// Any other value that still contains the separator character holds
							// several entries, so it is shown as a single placeholder.
							if(disp.indexOf('\u00fb') >=0)							
								disp = "**Multiple**";
						}
					}
				}
			}
		}
		return disp;
	}

    public Component getTableCellRendererComponent(JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int column)
    {
    
        Component comp = super.getTableCellRendererComponent(table, value, isSelected,
                                                                hasFocus, row, column);
        // The painted row is passed explicitly so that each row is formatted by its own codes
        // rather than by the selection's.
        setValue(getDisplayValue(value,row));                                                        
        return comp;
    }
                                                    

}
