/*
 * Lists possible duplicate orders in a read-only table and opens a selected one in order entry.
 * When the frame opens, display sends order_list and gen_list to JAVA.DUP.ORDER.DATA and loads the
 * returned rows into the table, attaching the per-row values from arg 3 under the key GENS. View
 * Order and Edit Order, from either the Edit menu or the table popup, go to viewEditOrder, which
 * reads the selected row's order ID and GENS value and opens an OrderEntry window. auth_ok decides
 * whether Edit Order is enabled in both places.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

// 
// +----------------------------------------------------------------------------
// Name \ Class \ Program :  SOEDuplicateOrderView
// Arguments : order_list, gen_list, auth_ok.
// Description : This program displays the details of 
//               possible Duplicate Orders in a list.
// +----------------------------------------------------------------------------
//

public class SOEDuplicateOrderView extends ContentPane
{
	/**
	 * Built by createTable from initContent; display and viewEditOrder both need it to exist.
	 */
	protected EclipseTable table;

	protected EMenu menus[];

	protected String order_list;
	protected String gen_list;
	protected boolean auth_ok;	

	/**
	 * Leaves both lists null and auth_ok false, so Edit Order starts disabled.
	 */
	public SOEDuplicateOrderView()
	{
	}

	public SOEDuplicateOrderView(String order_list, String gen_list, boolean auth_ok)
	{
		this.order_list = order_list;
		this.gen_list = gen_list;
		this.auth_ok = auth_ok;
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		display();

	}

	protected void display()
	{
		// Args 0 and 1 are sent; arg 2 comes back as the table rows and arg 3 as one extra value
		// per row.
		EclipseSubroutine sub = 
			new EclipseSubroutine("JAVA.DUP.ORDER.DATA", 4);

		try {
			sub.setArg(0, order_list);
			sub.setArg(1, gen_list);
			sub.call();

			EDynArray data = new EDynArray(sub.getArg(2));

			EDynArray gens = new EDynArray(sub.getArg(3));
			// The GENS key must match the one viewEditOrder reads with getAdditionalData.
			table.setData(data, true, "GENS", gens);
		}
		catch (Exception ex) {
			// On failure the error is logged and the table keeps whatever it held before.
			LOGGER.error("Failed to complete call to subroutine JAVA.DUP.ORDER.DATA.", ex);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);

		String cmd = e.getActionCommand();

		if (cmd.equals("Exit"))
			closeWindow();

		else if (cmd.endsWith("View Order")) 
			viewEditOrder(true);

		else if (cmd.equals("Edit Order"))
			viewEditOrder(false);
	}


	protected void viewEditOrder(boolean view_only)
	{
		int row = table.getSelectedRow();

		// A row below zero means nothing is selected, so no window opens.
		if (row < 0)
		{
			EclipseOptionPane.showErrorMessage("viewEditOrder", this,
					"           Please select a row           ");
			return;
		}
		
		int gen = Tools.uniInt(table.getAdditionalData("GENS",row));
		String order = table.getIDValueAt(row,0);
//		Extracting order number from the string
		int oid_length = Tools.uniInt(Common.getField(67));
		String id;
		if (order.length() < oid_length)
			id = order;
		else
			id = order.substring(0,oid_length);
		EclipseWindowController.createWindow(this, new OrderEntry("S",id,view_only, gen));//true for view only
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		// A new menu array is built on each call.
		menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addExitItem();

		menus[1] = new EMenu("Edit", 'E', this, this);
		// Edit Order is added first, so getItem(0) below is Edit Order; changing the addItem order
		// would disable View Order instead.
		menus[1].addItem("Edit Order", 'E', 'E', false, false);
		menus[1].addItem("View Order", 'V', 'V', false, false);
		if (!auth_ok)
			menus[1].getItem(0).setEnabled(false);	

		return menus;
	}

	public String getTitle()
	{
		return "Possible Duplicate Orders";
	}

	public void initContent()
	{
		createTable();

		JPanel p = new JPanel(new BorderLayout());
		p.add(table.getScrollContainer(), BorderLayout.CENTER);
		p.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
	}
	
	protected void createTable()
	{
		EclipseTableColumn col[] = new EclipseTableColumn[3];

		col[0] = TableColumnFactory.createReadOnlyColumn("Order #", false, 12);
		col[1] = TableColumnFactory.createReadOnlyColumn("Customer PO",
														  false, 32);
		col[2] = TableColumnFactory.createReadOnlyColumn("Ship Date", false, 12);
		table = new EclipseTable(col, false, false);

		// Here View Order is at index 0 and Edit Order at 1, the reverse of the menu bar, so
		// items[1] is the one disabled.
		EMenuItem[] items = new EMenuItem[2];
		items[0] = new EMenuItem("View Order");
		items[0].setParentPane(this);
		items[0].addActionListener(this);
		items[1] = new EMenuItem("Edit Order");
		items[1].setParentPane(this);
		items[1].addActionListener(this);
		if (!auth_ok)
			items[1].setEnabled(false);	
		table.setPopupMenuItems(items);
	}

	private static final Logger LOGGER = Logger.getLogger(SOEDuplicateOrderView.class);
}
