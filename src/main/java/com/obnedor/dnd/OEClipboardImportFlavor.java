/*
 * Accepts OEBodyExportFlavor.LineItems objects from the same JVM and appends them to the
 * OEClipboard. It returns null when asked for export data and keeps the table selection unchanged
 * while a drag passes over it.
 */
package com.obnedor.dnd;

import com.obnedor.orderentry.OEClipboard;
import com.obnedor.table.EclipseTable;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JComponent;

public class OEClipboardImportFlavor extends TableDataFlavor
{

	protected OEClipboard clipboard;

	public OEClipboardImportFlavor(OEClipboard clipboard)
	{
		super(EDataFlavor.createDataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType, OEBodyExportFlavor.LineItems.class));

		this.clipboard = clipboard;
	}

	public Object getTransferData(EclipseTable source, int[] sel_rows, boolean export_all)
	{
		return null;
	}

	public boolean importData(JComponent dest_comp, Object source_data)
	{
		// The items are appended and dest_comp is not consulted, so where the drop lands does not
		// affect their position.
		clipboard.appendLineItems((OEBodyExportFlavor.LineItems) source_data);

		return true;
	}

	protected boolean shouldChangeSelectionWhileDragging()
	{
		return false;
	}
}
