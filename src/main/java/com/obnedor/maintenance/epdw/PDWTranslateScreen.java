/*
 * Shows an editable three-column translation table of From and To values, where the third column
 * holds a serialized formula built in a PDWFormulaBuilder dialog. Rows passed to setTranslateData
 * are loaded once, when initContent builds the table, so that call must come first. While
 * building, the table gains a "** Any Other Data **" row if none exists, and each To cell shows a
 * formula marker, a PDW.META lookup for "~" IDs, or its own value. Edits pass through
 * inputValueChanged, which quotes values, rejects duplicate From values and drops a formula when
 * To is typed. getTranslateData returns the table rows with blank rows removed.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PDWTranslateScreen extends ContentPane implements TableInputChangeListener
{

	private static final long serialVersionUID = 1L;
	private String fileName;
	/**
	 * Given to the table only in buildTable, so replacing it after initContent does not change
	 * what is shown.
	 */
	private EDynArray translateData;
	private EclipseTable translateTable;

	public PDWTranslateScreen(String fileName)
	{
		this.fileName = fileName;
		translateData = new EDynArray();
	}

	@Override
	public void initContent()
	{
		setTitle("PDW Translation Table");
		setLayout(new BorderLayout());
		add(buildTable(), BorderLayout.CENTER);
	}

	private Component buildTable()
	{

		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createInputTableColumn("From Value", null, 35, false, false, true, 30);
		cols[1] = TableColumnFactory.createInputTableColumn("To Value", null, 35, false, false, true);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Formula", false);

		ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(ImageLoader.getImageIcon("info.gif"),
				ImageLoader.getImageIcon("add.png"));
		cols[2].setCellRenderer(image_renderer);
		translateTable = new EclipseTable(cols, true, false)
		{
			@Override
			public boolean isCellEditable(int row, int col)
			{
				// A To cell showing the formula marker is locked and can only change through the
				// formula dialog.
				if (col == 1 && "** FORMULA **".equals(getDisplayValueAt(row, col)))
					return false;
				// The catch-all row's From key is fixed.
				if (col == 0 && "** Any Other Data **".equals(getIDValueAt(row, col)))
					return false;
				return super.isCellEditable(row, col);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				// Only a double-click on the Formula column of a row with a non-empty From ID
				// opens the builder; every other release gets the table's default handling.
				if (e.getClickCount() == 2 && translateTable.getSelectedColumn() == 2
						&& !translateTable.getIDValueAt(translateTable.getSelectedRow(), 0).toString().isEmpty())
				{
					EclipseThreadWorker doRun = new EclipseThreadWorker()
					{
						@Override
						protected Void run()
						{
							// GET DATA
							String testRecord = translateTable.getIDValueAt(translateTable.getSelectedRow(), 2);
							// An empty column 2 means no formula is stored yet, so there is
							// nothing to deserialize.
							if (!testRecord.isEmpty())
								testRecord = Tools.deserializeObjectFromString(testRecord).toString();

							PDWFormulaBuilder translateViewer = new PDWFormulaBuilder(fileName, translateTable
									.getIDValueAt(translateTable.getSelectedRow(), 1).toString());
							translateViewer.setFormulaData(new EDynArray(testRecord));
							EclipseWindowController.showDialog(getContentPane(), translateViewer, true, true);
							// SET DATA
							EDynArray dataOut = PDWTools.getFlatFormulaData(translateViewer.getFormulaData());

							EDynArray checkDataOut = dataOut.clone();
							checkDataOut.set(1, 1, "");

							if (checkDataOut.toString().replace('\u00fd', ' ').trim().isEmpty())
								dataOut.clearValue();

							String dataOutString = dataOut.toString();

							// Stored as the To ID in every case; it is only displayed when no
							// formula is kept.
							String newID = PDWTools.getFlatFormulaData(translateViewer.getFormulaData()).get(1, 1, 1)
									.toString();
							// A kept formula is serialized into column 2 and the To cell shows the
							// marker; otherwise a "~" ID shows field 1 of its PDW.META record,
							// with "**Error**" if the read fails.
							if (!dataOutString.isEmpty())
							{
								dataOutString = Tools.serializeObjectToString(dataOutString);
								translateTable.setDisplayValueAt("** FORMULA **", translateTable.getSelectedRow(), 1, false);
							}
							else
							{
								if (newID.startsWith("~"))
								{
									try
									{
										translateTable.setDisplayValueAt(
												Tools.readRecord("PDW.META", newID.substring(1), 1),
												translateTable.getSelectedRow(), 1, false);
									}
									catch (Exception e)
									{
										translateTable
												.setDisplayValueAt("**Error**", translateTable.getSelectedRow(), 1, false);
									}
								}
								else
								{
									translateTable.setDisplayValueAt(newID, translateTable.getSelectedRow(), 1, false);
								}
							}
							translateTable.setIDValueAt(newID, translateTable.getSelectedRow(), 1, false);
							translateTable.setIDValueAt(dataOutString, translateTable.getSelectedRow(), 2, false);
							return null;
						}
					};
					doRun.runWithContentPane(getContentPane());
				} else
						super.mouseReleased(e);
			}

		};
		translateTable.addTableInputChangeListener(this);
		translateTable.setEnterToTabMap();
		translateTable.setData(translateData);

		// Looks for the catch-all key among the first-column values and, if absent (locate below
		// 0), inserts it before the last row, e.g. at index 2 of a three-row table.
		if (Tools.locate("** Any Other Data **", translateData.transpose().get(1).raise(1), 1) < 0)
			translateTable.insertRow(translateTable.getRowCount() - 1, new EDynArray("** Any Other Data **"));
		int tableCount = translateTable.getRowCount();
		// row is 1-based for the EDynArray reads and row - 1 is the matching table row.
		for (int row = 1; row <= tableCount; row++)
		{
			if (!translateTable.getValueAtAbsolute(row - 1, 2).toString().isEmpty())
				translateTable.setDisplayValueAt("** FORMULA **", row - 1, 1, false);
			else
			{
				if (translateData.toString(row, 2, 1).startsWith("~"))
				{
					try
					{
						translateTable.setDisplayValueAt(
								Tools.readRecord("PDW.META", translateData.toString(row, 2, 1).substring(1), 1), row - 1, 1,
								false);
					}
					catch (Exception e)
					{
						translateTable.setDisplayValueAt("**Error**", row - 1, 1, false);
					}
				}
			}
		}

		JPanel outPanel = new JPanel(new BorderLayout());
		outPanel.add(translateTable.getScrollContainer(), BorderLayout.CENTER);
		outPanel.add(createStatusBar(), BorderLayout.SOUTH);
		return outPanel;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{

		// A From value such as ABC is stored as "ABC" unless it already starts with a quote; it is
		// then checked against the From IDs of every other row and, if found, the old display
		// value is restored.
		if (evt.getColumn() == 0 && !evt.getNewDisplayString().isEmpty())
		{
			String value = evt.getNewID();
			if (!value.isEmpty() && !value.startsWith("\""))
			{
				value = "\"" + evt.getNewID() + "\"";
				translateTable.setValueAtAbsolute(value, evt.getRow(), evt.getColumn(), false);
			}
			EDynArray tableData = new EDynArray();
			for (int row = 0; row < translateTable.getRowCount(); row++)
			{
				if (row != evt.getRow())
					tableData.append(translateTable.getIDValueAtAbsolute(row, 0));
			}
			if (Tools.locate(value, tableData, 1) > 0)
			{
				EclipseOptionPane.showWarningMessage("alreadyOnLayout", this, evt.getNewDisplayString()
						+ " already exists!");
				translateTable.setValueAt(evt.getOldDisplayString(), evt.getRow(), evt.getColumn());
			}
		}
		// A typed To value is quoted the same way and replaces any formula, so column 2 is
		// cleared.
		if (evt.getColumn() == 1)
		{
			if (!evt.getNewID().isEmpty() && !evt.getNewID().startsWith("\""))
				translateTable.setValueAtAbsolute("\"" + evt.getNewID() + "\"", evt.getRow(), evt.getColumn(), false);
			translateTable.setValueAtAbsolute("", evt.getRow(), 2, false);
		}
	}

	/**
	 * Must be called after buildTable has created translateTable, since it reads its line info
	 * component.
	 */
	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("", new JLabel(""), .70);
		bar.add("", translateTable.getLineInfoComponent(), .30);
		return bar;
	}

	public EDynArray getTranslateData()
	{
		EDynArray newTable = translateTable.getData();
		int rows = newTable.dcount();
		// Walks from the last row back to the first so that removing a row does not shift rows
		// still to be checked. With five rows and row 3 blank, rows 5 and 4 are checked first,
		// then row 3 is removed.
		for (int column = rows; column >= 1; column--)
		{
			if (newTable.get(column).toString().replace('\u00fd', ' ').trim().isEmpty())
				newTable.remove(column);
		}
		return newTable;
	}

	public void setTranslateData(EDynArray translateData)
	{
		this.translateData = translateData;
	}
}
