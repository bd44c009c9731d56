/*
 * Defines the monthly sales type inquiry screen. It passes the selected type (All, Sales or
 * Returns) through unchanged as its extra data. It lays out seven columns that pair stock and
 * direct amounts with their GP% and share of sales.
 */
package com.obnedor.eis;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.Font;

public class MonthlySalesTypeInquiry extends AbstractMonthlyInquiry
{
	public MonthlySalesTypeInquiry()
	{
		super();
  	setTitle("Monthly Sales Type Inquiry");
  	display_subroutine = "MONTHLY.SALES.TYPE.GET";
	}


	protected String getMiscData()
	{
    // Sends the chosen type's ID as is, where MonthlySalesInquiry builds a flag list instead.
    return type_field.getID();
	}

	protected Validation createTypeValidation()
	{
  	// The three choices are joined with character 253 before being handed to EDynArray.
  	return new DataValidation(new EDynArray("All,Sales,Returns".replace(',',(char)253)));
	}

	protected EclipseTableColumn[] createTableColumns()
	{
  	final EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
  	renderer.setFont(EclipseFontManager.getEclipseMonoSpacedFont().deriveFont(Font.PLAIN));

  	// Columns 1-3 and 4-6 repeat the same amount, GP% and % Sales layout, first for stock and then
  	// for direct.
  	EclipseTableColumn cols[] = new EclipseTableColumn[7];

  	cols[0] = TableColumnFactory.createReadOnlyColumn("Month", renderer, false, 5);
  	cols[1] = TableColumnFactory.createNumberColumn("Stock", 0, 0, false, true, true, true, 10);
  	cols[2] = TableColumnFactory.createNumberColumn("GP%", 2, 0, false, true, true, true, 6);
  	cols[3] = TableColumnFactory.createNumberColumn("% Sales", 2, 0, false, true, true, true, 6);
  	cols[4] = TableColumnFactory.createNumberColumn("Direct", 0, 0, false, true, true, true, 10);
  	cols[5] = TableColumnFactory.createNumberColumn("GP%", 2, 0, false, true, true, true, 6);
  	cols[6] = TableColumnFactory.createNumberColumn("% Sales", 2, 0, false, true, true, true, 6);

  	return cols;
	}
}
