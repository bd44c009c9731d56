/*
 * Shows the products chosen for one price sheet in a read-only table, and keeps the product list
 * that was passed in in step with row deletions so the caller can read it back through
 * getProductList. initContent builds the header fields from the "~"-separated price sheet id, then
 * builds the table, which loads its rows from subroutine EPDW.BATCH.UPD.ITEMS.GET during
 * construction. File menu commands open product maintenance or the PDW data viewer for the
 * selected row, or clear everything.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PDWFileBatchScanItems extends ContentPane implements TableRowListener
{

	public PDWFileBatchScanItems(String priceSheetId, EDynArray productList)
	{

		// Tilde-separated id whose first three fields fill the Price Line, Price Sheet and
		// Discount Class fields.
		this.priceSheetId = priceSheetId;
		// Kept raised two levels; readTableData lowers it one level before sending it, and
		// tableRowChanged deletes entries from it by position.
		this.productList = productList.raise(2);

	}

	public void initContent()
	{
		setTitle("PDW Batch Update Items");
		setLayout(new BorderLayout());
		add(buildFields(), BorderLayout.NORTH);
		add(buildTable(), BorderLayout.CENTER);
	}

	private Component buildFields()
	{
		pLineField = new InputField("pLineField");
		pSheetField = new InputField("pSheetField");
		discField = new InputField("discField");
		pLineField.setEditable(false);
		pSheetField.setEditable(false);
		discField.setEditable(false);
		pLineField.setValue(Tools.field(priceSheetId, "~", 1));
		pSheetField.setValue(Tools.field(priceSheetId, "~", 2));
		discField.setValue(Tools.field(priceSheetId, "~", 3));
		InputPanel ip = new InputPanel();
		ip.add("Price Line", pLineField);
		ip.add("Price Sheet", pSheetField);
		ip.add("Discount Class", discField);
		return ip;
	}

	private Component buildTable()
	{

		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Product Number", false, 15);
		cols[1] = TableColumnFactory.createReadOnlyColumn("PDW ID", false, 15);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Description", false, 30);
		// The table must exist and have this listener before readTableData fills it, so that later
		// deletions reach productList.
		table = new EclipseTable(cols, false, true, false, false, true);
		table.addTableRowListener(this);
		table.setEnterToTabMap();
		readTableData();

		JPanel outPanel = new JPanel(new BorderLayout());
		outPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		outPanel.add(createStatusBar(), BorderLayout.SOUTH);
		return outPanel;
	}

	private void readTableData()
	{
		EclipseSubroutine sub = new EclipseSubroutine("EPDW.BATCH.UPD.ITEMS.GET", 5);
		sub.setArg(0, "");
		// Argument 3 returns the row data and argument 4 an error message; an empty message means
		// success.
		sub.setArg(1, productList.lower(1));
		try
		{
			sub.call();
			if (sub.getArg(4).isEmpty())
				table.setData(new EDynArray(sub.getArg(3)));
			// if an error is returned show the message and close window
			else
			{
				EclipseOptionPane.showErrorMessage("error", this, sub.getArg(4));
				// Runs while initContent is still building the window, so an error closes it
				// before it is shown.
				closeWindow(false);
			}
		}
		catch (Exception ex)
		{
			// On an exception the table is left empty and the window stays open.
			LOGGER.error("Failed to complete call to subroutine EPDW.BATCH.UPD.ITEMS.GET.", ex);
		}
	}

	public void actionPerformed(ActionEvent ev)
	{

		String cmd = ev.getActionCommand();
		if (cmd.equals("Clear All"))
		{
			table.clearTable();
			// Resets to an empty list, so getProductList returns nothing after Clear All.
			productList = new EDynArray();
		}

		else if (cmd.equals("Product Maint"))
		{
			if (table.getRowCount() == 0)
				return;
			// Column 0 holds the product number; a row without one opens nothing.
			String pn = table.getIDValueAt(table.getSelectedRow(), 0);
			if (pn.isEmpty())
				return;
			ProductMaint productMaint = new ProductMaint(pn);
			EclipseWindowController.createWindow(this, productMaint);
		}

		else if (cmd.equals("PDW Data Viewer"))
		{
			if (table.getRowCount() == 0)
				return;
			String pn = table.getIDValueAt(table.getSelectedRow(), 0);
			// The viewer is opened only when the selected row has a PDW id, even if it has no
			// product number.
			String pdw_id = table.getIDValueAt(table.getSelectedRow(), 1);
			if (pdw_id.isEmpty())
				return;
			PDWDataViewer pdwViewer = new PDWDataViewer(pn, pdw_id, true);
			EclipseWindowController.createWindow(this, pdwViewer);
		}

		else if (cmd.equals("Exit"))
			closeWindow();
	}

	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();

		// The empty label takes 70% of the bar and the table's line information takes the other
		// 30%.
		bar.add("", new JLabel(""), .70);
		bar.add("", table.getLineInfoComponent(), .30);

		return bar;

	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		EMenu menus[] = { new EMenu("File", 'F') };
		menus[0].addItem("Product Maint", 'P', KeyEvent.VK_P, this);
		menus[0].addItem("PDW Data Viewer", 'D', KeyEvent.VK_D, this);
		menus[0].addItem("Clear All", 'L', KeyEvent.VK_L, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 'X', 123, this);
		return menus;
	}

	@Override
	public void tableRowChanged(TableRowEvent ev)
	{
		// row deleted from the table
		if (ev.getType() == TableRowEvent.ROW_DELETED)
			productList.delete(ev.getRow() + 1);
	}

	/**
	 * Returns the working list, with any entries removed by row deletion or Clear All.
	 */
	public EDynArray getProductList()
	{
		return productList;
	}

	private EclipseTable table;
	private EDynArray productList;
	private String priceSheetId;
	private InputField pLineField, pSheetField, discField;
	private static final long serialVersionUID = 1L;
	public static final Logger LOGGER = Logger.getLogger(PDWFileBatchScanItems.class);

}
