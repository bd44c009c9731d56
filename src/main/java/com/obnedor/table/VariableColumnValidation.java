/*
 * Validates table cell input by reloading the selected row's validation and conversion strings
 * into this object before each check. MT conversions go to a TimeValidation, and "D:" validations
 * go to a DataValidation built from the text after the prefix. MR conversions with a digit count
 * reformat the input before the base validation runs. validate requires a table, which the
 * no-argument constructor leaves unset until setTable is called.
 */
package com.obnedor.table;

import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberDocument;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;

import java.text.DecimalFormat;

public class VariableColumnValidation extends Validation
{
	protected EclipseTable table;
	
	public VariableColumnValidation()
	{
	    super("","");
	}
	
	public VariableColumnValidation(EclipseTable the_table)
	{
	    super("","");
		setTable(the_table);
	}
	
	public void setTable(EclipseTable the_table)
	{
		table = the_table;
	}
	
	/**
	 * Reports a button only when a row is selected and that row has a non-empty validation string.
	 */
	public boolean hasButton()
	{
		if(table != null)
		{
			int row = table.getSelectedRow();
			if(row >= 0)
			{
				String val = table.getAdditionalData("validations",row).toString();
				return val.length() > 0;
			}
		}
		return false;
	}
	
	public int validate(InputField field,
			Object word,
			boolean help,
			String validation_mode)
	{
		int i = table.getSelectedRow();
		String validation_string = table.getAdditionalData("validations",i).toString();
		// The row's strings are stored on this shared instance on every call, so its state always
		// reflects the most recently validated row.
		setValidationString(validation_string);
		String conversion_string = table.getAdditionalData("conversions",i).toString();		
		setConversion(table.getAdditionalData("conversions",i).toString());
		
		if(conversion_string.startsWith("MT"))
		{
			TimeValidation tv = new TimeValidation();
			return tv.validate(field,word,help,validation_mode);
		}		
		else
		{	
			if(validation_string.startsWith("D:"))
			{
				DataValidation dv = new DataValidation(validation_string.substring(2));
				return dv.validate(field,word,help,validation_mode);
			}
			
			if(conversion_string.startsWith("MR") && conversion_string.length() > 2)
			{
				// For "MR2" this gives 2, and the input is parsed and reformatted to that many
				// decimals.
				int dec = Integer.parseInt(conversion_string.substring(2));
				DecimalFormat format = NumberDocument.createFormater(dec,true,false);
				Object tword = word;
				
				try
				{
					word = format.format(format.parse(word.toString()));
					// The conversion is cleared only after a successful reformat, so the base
					// validation then sees the formatted word with no conversion code.
					setConversion("");
				}
				catch(Exception e)
				{
					// If parsing fails, the original input is restored and validated as entered.
					word = tword;
				}
				return super.validate(field,word,help, validation_mode);
			}
			return super.validate(field,word,help, validation_mode);
				
		}
	}	
}
