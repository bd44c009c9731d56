/*
 * Accepts an OEClipboardExportFlavor.LineIDs object from the same JVM and passes it to the
 * OEBody's pasteLines. Export returns null. Returning false from
 * shouldChangeSelectionWhileDragging keeps the drop line and selection changes off.
 */
package com.obnedor.dnd;

import com.obnedor.orderentry.OEBody;
import com.obnedor.table.EclipseTable;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JComponent;

public class OEBodyImportClipboardFlavor extends TableDataFlavor
{
	protected OEBody oe_body;

	public OEBodyImportClipboardFlavor(OEBody oe_body)
	{
		super(EDataFlavor.createDataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType, OEClipboardExportFlavor.LineIDs.class));

		this.oe_body = oe_body;
	}

	public Object getTransferData(EclipseTable source, int[] sel_rows, boolean export_all)
	{
		return null;
	}

	public boolean importData(JComponent dest_comp, Object source_data)
	{
		// The cast relies on the transfer carrying the LineIDs class that the constructor built
		// the flavor from.
		oe_body.pasteLines((OEClipboardExportFlavor.LineIDs) source_data);

		return true;
	}

	protected boolean shouldChangeSelectionWhileDragging()
	{
		return false;
	}
}
