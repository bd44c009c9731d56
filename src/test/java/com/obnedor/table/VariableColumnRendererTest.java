package com.obnedor.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;

import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A cell whose row has an R conversion shows its number with that many decimals.
 * A table needs the user's preferences, hence the logon.
 */
class VariableColumnRendererTest
{
	@BeforeAll
	static void logOn() throws Exception
	{
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@Test
	void aBlankCellWithAnRConversionIsShownBlank()
	{
		EclipseTableColumn[] cols = { TableColumnFactory.createInputTableColumn("Value", null, 10, true, false, false, 10, -1, -1, 1) };
		EclipseTable table = new EclipseTable(cols);
		table.setData(new EDynArray("12.5\u00fe"));
		table.setAdditionalData("conversions", new EDynArray("R2\u00feR2"));
		VariableColumnRenderer renderer = new VariableColumnRenderer(table);

		assertEquals("12.50", renderer.getDisplayValue(new EDynArray("12.5"), 0));
		assertEquals("", renderer.getDisplayValue(new EDynArray(""), 1));
	}
}
