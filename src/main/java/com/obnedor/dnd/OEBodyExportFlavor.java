/*
 * Export-only table flavor for the Order Entry body. Rows become transfer data through the
 * OEBody's copyLines, and both import checks return false, so nothing is accepted through this
 * flavor.
 */
package com.obnedor.dnd;

import com.obnedor.EDynArray;
import com.obnedor.orderentry.OEBody;
import com.obnedor.table.EclipseTable;

import java.io.Serializable;

import javax.swing.JComponent;

/**
 * This class handles the export of table rows from Order Entry Body,
 * which copies the lines instead of moving them.
 */


public class OEBodyExportFlavor extends TableDataFlavor
{
	
	public OEBodyExportFlavor(OEBody oe_body) {
		// A plain DataFlavor is built here rather than a ReferenceDataFlavor, so no source
		// component is attached to it.
		super(EDataFlavor.createDataFlavor("application/x-java-jvm-local-objectref", LineItems.class));
		this.oe_body = oe_body;
	}

	public boolean canImportTo(JComponent target, JComponent source)
	{
		return false;
	}

	public boolean importData(JComponent target, Object data)
	{
		return false;
	}

	/**
	 * The all_data flag is passed straight through to copyLines.
	 */
	public Object getTransferData(EclipseTable source, int[] rows, boolean all_data) {
		return oe_body.copyLines(rows, all_data);
	}

	/**
	 * For OEBody copy/paste
	 */
	public static class LineItems implements Serializable
	{
		/**
		 * The serializable payload holds an order ID together with the gen and ldids values.
		 */
		public LineItems(String oid, String gen, EDynArray ldids)
		{
			this.oid = oid;
			this.gen = gen;
			this.ldids = ldids;
		}
		public String getOrderID()
		{
			return oid;
		}
		public String getGen()
		{
			return gen;
		}
		public EDynArray getLineItems()
		{
			return ldids;
		}
		protected String oid;
		protected String gen;
		protected EDynArray ldids;
	}
	
	protected OEBody oe_body;

}
