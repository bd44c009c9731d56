/*
 * Base for flavors that turn an EclipseTable into transfer data. Each subclass's getTransferData
 * builds the object for its flavor, and TableSelection calls it once per export flavor. The nested
 * text and HTML flavors delegate that work to table parsers.
 */
package com.obnedor.dnd;

import com.obnedor.table.EclipseTable;
import com.obnedor.table.HTMLTableDataParser;
import com.obnedor.table.TextTableDataParser;

import java.awt.datatransfer.DataFlavor;

public abstract class TableDataFlavor extends EDataFlavor
{
	public TableDataFlavor(DataFlavor flavor)
	{
		super(flavor);
	}

	public abstract Object getTransferData(EclipseTable source, int[] sel_rows, boolean export_all);

	/**
	 * True lets TableDropPointHandler draw its drop line and move the selection during a drag;
	 * import-only flavors override it with false.
	 */
	protected boolean shouldChangeSelectionWhileDragging()
	{
		return true;
	}

	public static class TextDataFlavor extends TableDataFlavor
	{
		public TextDataFlavor()
		{
			super(EDataFlavor.TEXT_FLAVOR);
		}

		public Object getTransferData(EclipseTable source, int[] sel_rows, boolean export_all)
		{
			// The parser receives the inverse of export_all and not sel_rows, so the rows it uses
			// are decided inside the parser.
			TextTableDataParser parser =
				new TextTableDataParser(source, !export_all);
			return parser.parseTableData();
		}
	}

	public static class HTMLDataFlavor extends TableDataFlavor
	{
		public HTMLDataFlavor()
		{
			super(EDataFlavor.HTML_FLAVOR);
		}

		public Object getTransferData(EclipseTable source, int[] sel_rows, boolean export_all)
		{
			HTMLTableDataParser parser =
				new HTMLTableDataParser(source, !export_all);
			return parser.parseTableData();
		}
	}
}
