/*
 * Edits a search-and-replace table for a PDW file. Each row pairs a quoted search value with a
 * replacement, which is either a quoted value, an ID, or a formula built in PDWFormulaBuilder and
 * stored serialized in the third column. setConvertData must be called before initContent, because
 * buildTable loads convertData and derives each row's displayed replacement at build time.
 * inputValueChanged quotes typed values and rejects duplicate search values. A double-click on the
 * formula column opens the builder in a worker, and getConvertData returns the table data with
 * blank rows dropped.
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

public class PDWConvertScreen extends ContentPane implements TableInputChangeListener
{
	private static final long serialVersionUID = 1L;
	private String fileName;
	private EDynArray convertData;
	private EclipseTable convertTable;
	
	public PDWConvertScreen(String fileName)
	{
		this.fileName = fileName;
		// Starts empty, so a screen built without setConvertData shows an empty table.
		convertData = new EDynArray();
		
	}
	
	public void initContent()
	{
		setTitle("PDW Conversion Table");
		setLayout(new BorderLayout());
		add(buildTable(), BorderLayout.CENTER);
	}
	private Component buildTable()
	{//Build table for storing search and replace values
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createInputTableColumn("Search For Value", null, 35, false, false, true, 30);
		cols[1] = TableColumnFactory.createInputTableColumn("Replace With Value", null, 35, false, false, true);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Formula",false);
		
		ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(
				ImageLoader.getImageIcon("info.gif"),
				ImageLoader.getImageIcon("add.png"));
						  
		// The formula column is drawn by an image renderer rather than as its serialized text.
		cols[2].setCellRenderer(image_renderer);
		
		convertTable = new EclipseTable(cols, true, false){
			public boolean isCellEditable(int row, int col)
			{
				// A row whose replacement shows the formula marker must be changed through the
				// builder, so typing over it is blocked.
				if (col == 1 && "** FORMULA **".equals(getDisplayValueAt(row, col)))
				{//If the Formula is there, don't allow editing in this column
					return false;
				}
								return super.isCellEditable(row, col);
			}
			
			public void mouseReleased(MouseEvent e)
			{
				// Only a double-click on the formula column of a row that has a search value opens
				// the builder; every other release keeps normal table handling.
				if (e.getClickCount() == 2 && 
						convertTable.getSelectedColumn() == 2 && 
						!convertTable.getIDValueAt(convertTable.getSelectedRow(), 0).toString().isEmpty())
				{

					EclipseThreadWorker doRun = new EclipseThreadWorker(){
						@Override
						protected Void run()
						{
							// Column 2 holds the formula serialized as a string; when it is empty
							// there is no formula yet, and empty data is passed on.
							String testRecord = convertTable.getIDValueAt(convertTable.getSelectedRow(), 2);
							if (!testRecord.isEmpty())
							{
								testRecord = Tools.deserializeObjectFromString(testRecord).toString();
							}
							PDWFormulaBuilder convertViewer = new PDWFormulaBuilder(fileName,
									convertTable.getIDValueAt(convertTable.getSelectedRow(), 1).toString());
							convertViewer.setFormulaData(new EDynArray(testRecord));
							EclipseWindowController.showDialog(getContentPane(), convertViewer, true, true);
								
							EDynArray dataOut = PDWTools.getFlatFormulaData(convertViewer.getFormulaData());
							EDynArray checkDataOut = dataOut.clone();
							
							// The copy has the first value of field 1 blanked; value marks then
							// become spaces and the text is trimmed. If nothing is left, the
							// builder produced only that first value, which is kept as newID
							// rather than as a formula. A result with any other field still
							// contains char 254, so it counts as a formula.
							checkDataOut.set(1, 1, "");
							if (checkDataOut.toString().replace((char)253, ' ').trim().isEmpty())
							{
								dataOut.clearValue();
							}
							String dataOutString = dataOut.toString();
							
							// newID is the first value of field 1 of the flattened result, used as
							// the plain replacement when no formula remains.
							String newID = PDWTools.getFlatFormulaData(convertViewer.getFormulaData()).get(1, 1, 1).toString();
														
							if (!dataOutString.isEmpty())
							{
								dataOutString =	Tools.serializeObjectToString(dataOutString); 
								// A formula replaces the displayed replacement with the marker,
								// which also makes column 1 read-only.
								convertTable.setDisplayValueAt("** FORMULA **", convertTable.getSelectedRow(), 1, false);
							}
							else if (newID.startsWith("~"))
							{
								try{
									convertTable.setDisplayValueAt(Tools.readRecord("PDW.META", newID.substring(1), 1), convertTable.getSelectedRow(), 1, false);
								}
								catch(Exception e)
								{
									convertTable.setDisplayValueAt("**Error**", convertTable.getSelectedRow(), 1, false);
								}									
							}
							else
							{
								convertTable.setDisplayValueAt(newID, convertTable.getSelectedRow(), 1, false);
							}
							
							// Both IDs are set in every case: column 2 gets the serialized formula
							// or empty, so a later double-click reopens the same formula.
							convertTable.setIDValueAt(newID, convertTable.getSelectedRow(), 1, false);
							convertTable.setIDValueAt(dataOutString, convertTable.getSelectedRow(), 2, false);
							return null;
						}
					};
					doRun.runWithContentPane(getContentPane());
				}
				else
				{
					super.mouseReleased(e);
				}
			}
		};
		convertTable.addTableInputChangeListener(this);
		convertTable.setEnterToTabMap();
		convertTable.setData(convertData);
		
		int tableCount = convertTable.getRowCount();
		
		// Table rows are 0-based and convertData attributes are 1-based, hence row-1; loaded rows
		// get the same marker or PDW.META text that edited rows get after the builder closes.
		for (int row = 1; row<=tableCount; row++)
		{
			
			if (!convertTable.getValueAtAbsolute(row-1, 2).toString().isEmpty())
			{
				convertTable.setDisplayValueAt("** FORMULA **", row-1, 1, false);
			}
			else if (convertData.toString(row,2, 1).startsWith("~"))
			{
				try{
					convertTable.setDisplayValueAt(Tools.readRecord("PDW.META", convertData.toString(row, 2, 1).substring(1), 1), row-1, 1, false);
				}
				catch(Exception e)
				{
					convertTable.setDisplayValueAt("**Error**", row-1, 1, false);
				}
				
			}
			
			
		}
		JPanel outPanel = new JPanel(new BorderLayout());
		outPanel.add(convertTable.getScrollContainer(), BorderLayout.CENTER);
		outPanel.add(createStatusBar(),BorderLayout.SOUTH);
		return outPanel;
	}

	
	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{//When input changes, quote the value and reject a search value that already exists in another row
		if (evt.getColumn() == 0 && !evt.getNewDisplayString().isEmpty()) {
			String value = evt.getNewID();
			// Search values are stored quoted, so typing ABC stores "ABC", and that quoted form is
			// compared against the other rows.
			if (!value.isEmpty() && !value.startsWith("\"")) {
				value = "\"" + evt.getNewID() + "\"";
				convertTable.setValueAtAbsolute(value, evt.getRow(), evt.getColumn(), false);
			}
			EDynArray tableData = new EDynArray();
			// Every other row's search ID is gathered so that the edited row does not match
			// itself.
			for (int row = 0; row < convertTable.getRowCount(); row++) {
				if (row != evt.getRow()) {
					tableData.append(convertTable.getIDValueAtAbsolute(row, 0));
				}
			}
			if (Tools.locate(value, tableData, 1) > 0) {
				EclipseOptionPane.showWarningMessage("alreadyOnLayout", this, evt.getNewDisplayString() + " already exists!");
				// A duplicate is undone by restoring the previous display text.
				convertTable.setValueAt(evt.getOldDisplayString(), evt.getRow(), evt.getColumn());
			}
		}
		if (evt.getColumn() == 1) 
		{
			if (!evt.getNewID().isEmpty() && !evt.getNewID().startsWith("\"")) 
			{
				convertTable.setValueAtAbsolute( "\"" + evt.getNewID() + "\"" , evt.getRow(), evt.getColumn(), false);
			}
			// Typing a replacement discards any formula stored for the row.
			convertTable.setValueAtAbsolute("", evt.getRow(), 2, false);
		}
		
	}

	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("", new JLabel(""), 0.7d);
		bar.add("", convertTable.getLineInfoComponent(), 0.3d);    
		return bar;
	}

	
	public EDynArray getConvertData() {
		EDynArray newTable = convertTable.getData();
		int rows = newTable.dcount();
		
		// Fields are checked from last to first so that removing one does not shift those still to
		// be checked; a row counts as blank when only value marks and spaces remain.
		for (int column = rows; column >= 1; column--) {
			if (newTable.get(column).toString().replace((char)253, ' ').trim().isEmpty()) {
				newTable.remove(column);
			}
		}
		
		return newTable;
	}

	public void setConvertData(EDynArray convertData) {
		// Takes effect only if called before initContent, since buildTable is the only place
		// convertData is loaded into the table.
		this.convertData = convertData;
	}
}
