/*
 * Export-only flavor that wraps the clipboard's line IDs, either all of them or its selected ones,
 * in a serializable LineIDs object passed within the same JVM. canImportTo and importData both
 * return false, so it accepts no drops. OEBodyImportClipboardFlavor builds its flavor from the
 * same LineIDs class, which is how the two flavors pair up.
 */
package com.obnedor.dnd;

import com.obnedor.EDynArray;
import com.obnedor.orderentry.OEClipboard;
import com.obnedor.table.EclipseTable;

import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;

import javax.swing.JComponent;

public class OEClipboardExportFlavor extends TableDataFlavor
{

	protected OEClipboard clipboard;

	public OEClipboardExportFlavor(OEClipboard clipboard)
	{
		super(EDataFlavor.createDataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType, LineIDs.class));

		this.clipboard = clipboard;
	}

	public boolean canImportTo(JComponent dest_comp, JComponent source_comp)
	{
		return false;
	}

	public boolean importData(JComponent dest_comp, Object source_data)
	{
		return false;
	}

	public Object getTransferData(EclipseTable source, int[] sel_rows, boolean export_all)
	{
		EDynArray line_ids;
        // The choice comes from export_all and the clipboard's own selection; the table's sel_rows
        // argument is not consulted.
        if (export_all) {
        	line_ids = clipboard.getAllLines();
		}
        else {
            line_ids = clipboard.getSelectedLines();
		}
        return new LineIDs(line_ids);
	}

	public static class LineIDs implements Serializable
	{
		protected EDynArray line_ids;

		public LineIDs(EDynArray line_ids)
		{
			super();
			this.line_ids = line_ids;
		}

		public EDynArray getLineIDs()
		{
			return line_ids;
		}
	}
}
