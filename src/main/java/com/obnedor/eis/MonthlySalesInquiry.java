/*
 * Defines the monthly sales inquiry screen on AbstractMonthlyInquiry. The constructor names the
 * server subroutine, and createTypeValidation fills type_array with thirteen sales-type choices.
 * getMiscData turns the chosen type into a six-slot flag list: stock, direct and misc sales, then
 * stock, direct and misc returns. Eight columns show current and prior sales, GP and GP% per
 * month, plus % change.
 */
package com.obnedor.eis;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.Font;

public class MonthlySalesInquiry extends AbstractMonthlyInquiry
{
	public MonthlySalesInquiry()
	{
  	super();
  	setTitle("Monthly Sales Inquiry");
  	display_subroutine = "MONTHLY.SALES.INQUIRY.GET";
	}


	/**
	 * Finds the 1-based position of the selected type in type_array and sets "1" in each slot that
	 * type covers. Fixed patterns go through value, with commas swapped for character 252;
	 * computed ones are set on array. Example: Net Direct is position 12, so slots 2 (12-10) and 5
	 * (12-7) are flagged.
	 */
	public String getMiscData()
	{
		String value = null;
		EDynArray array = new EDynArray();

		// Positions follow the order of the list in createTypeValidation, so reordering that list
		// changes the meaning of every branch below.
		int pos = Tools.locate(type_field.getID(), type_array, 1, 1);

		if (pos == 1)
		{
			value = "1,1,,1,1";
		}
		else if (pos == 2)
		{
			value = "1,1,1,1,1,1";
		}
		else
		{
			if (pos == 3)
			{
				value = "1,1";
			}
			else if (pos > 3 && pos < 7) // Stock, direct or misc sales
			{
				// Positions 4 to 6 map to sales slots 1 to 3, so Stock Sales at 4 sets slot 1.
				array.set(1,1, pos - 3,"1");
			}
			else if (pos == 7)  // Stock&Direct returns
			{
				value = ",,,1,1";
			}
			else if (pos > 7 && pos < 11) // Stock, direct or misc returns
			{
				// Positions 8 to 10 map to return slots 4 to 6, so Misc Returns at 10 sets slot 6.
				array.set(1,1, pos - 4,"1");
			}
			else if (pos > 10 && pos < 14) // Net stock, direct or misc
			{
				array.set(1,1, pos - 10,"1");
				array.set(1,1, pos - 7,"1");
			}
			else
			{
				value = "1,1,1,1,1,1";  // Show all if position not found.
			}
		}
		if (value != null)
		{
			value = value.replace(',',(char)252);
			return value;
		}
		return array.toString();
	}


	protected Validation createTypeValidation()
	{
		String temp = "Net Stock&Direct,All,Stock&Direct Sales,Stock Sales,Direct Sales,Misc Sales," +
		  							"Stock&Direct Returns,Stock Returns,Direct Returns,Misc Returns,Net Stock,Net Direct,Net Misc";

  	// type_array must be assigned here because getMiscData looks positions up in it.
  	type_array = new EDynArray(temp.replace(',',(char)253));
  	return new DataValidation(type_array);
	}

	protected EclipseTableColumn[] createTableColumns()
	{
  	final EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
  	renderer.setFont(EclipseFontManager.getEclipseMonoSpacedFont().deriveFont(Font.PLAIN));

  	EclipseTableColumn cols[] = new EclipseTableColumn[8];

  	cols[0] = TableColumnFactory.createReadOnlyColumn("Month", renderer, false, 5);
  	cols[1] = TableColumnFactory.createNumberColumn("Sales", 0, 0, false, true, true, true, 10);
  	cols[2] = TableColumnFactory.createNumberColumn("GP", 0, 0, false, true, true, true, 10);
  	cols[3] = TableColumnFactory.createNumberColumn("GP%", 2, 0, false, true, true, true, 6);
  	cols[4] = TableColumnFactory.createNumberColumn("Prior Sales", 0, 0, false, true, true, true, 10);
  	cols[5] = TableColumnFactory.createNumberColumn("Prior GP", 0, 0, false, true, true, true, 10);
  	cols[6] = TableColumnFactory.createNumberColumn("Prior GP%", 2, 0, false, true, true, true, 6);
  	cols[7] = TableColumnFactory.createNumberColumn("% Change", 2, 0, false, true, true, true, 6);

  	return cols;
	}
}
