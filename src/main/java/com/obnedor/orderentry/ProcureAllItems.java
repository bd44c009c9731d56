/*
 * Shows an order's lines in an editable table so that procure quantities and ship vias can be set,
 * then writes those edits back. Rows are loaded by calling the server subroutine
 * OE.PROCURE.ALL.LOAD.DATA in "INIT" mode; each row carries an extra data array under ADDL_DATA
 * and a ship via under SHIP_VIAS. Table edits and menu commands call setLineInformation, which
 * copies one row's extra data into shared fields, then check those fields and mark the pane as
 * changed. verifyChanges asks whether to save, and saveChanges calls the same subroutine in
 * "UPDATE" mode, repeating the call while the server returns PIL checks or actions to show.
 * Because the row fields are shared, each handler must load the row it works on before reading
 * them.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class ProcureAllItems extends ContentPane implements ActionListener,
		InputChangeListener, TableInputChangeListener, EditabilityVerifier

{

	/**
	 * Opens with the filters set to Nonstock, Unavailable and All. They stay editable, and no data
	 * is loaded until Update is pressed.
	 */
	public ProcureAllItems(Ledger current_order)
	{
		this.order = current_order;
		initType = "Nonstock";
		initStatus = "Unavailable";
		initShipDate = "All";
		setNoWindowCloseIfUnvalidated(true);
	}

	/**
	 * Opens on a given list of line ids, with every filter set to All and locked because cuttable
	 * is true. The list is sent as argument 17 on every load and save, and frameOpened loads the
	 * rows at once.
	 */
	public ProcureAllItems(Ledger current_order, EDynArray ldid_list)
	{
		this.order = current_order;
		initType = "All";
		initStatus = "All";
		initShipDate = "All";
		cuttable = true;
		ldids = ldid_list;
		setNoWindowCloseIfUnvalidated(true);
	}

	/**
	 * Only the line-id constructor sets ldids, so only that pane loads its rows when it opens.
	 * Because changed starts as false, verifyChanges shows no save prompt here.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		if(ldids != null && !ldids.equals(""))
		{
			verifyChanges();
			displayData();
		}
	}

	public void initContent()
	{
		setTitle("Order Procurement - " + order.getID());
		createMenus();
		this.item_table = new EclipseTable(createTableColumns(), false, true);
		this.item_table.addTableInputChangeListener(this);
		this.item_table.setVisibleRowCount(17);
		// Lets this pane decide, cell by cell, whether a cell can be edited, through
		// verifyEditability.
		this.item_table.setEditabilityVerifier(this);
		this.item_table.setHelpID("oeProcureAllItemsTable");
		this.item_table.setPopupMenuItems(createTablePopup());
		createContent();
	}

	/**
	 * A user without the PROCUREMENT key sees an error and the pane is not shown. The override
	 * flag is set only here, so until this runs it keeps Java's default of false.
	 */
	public boolean shouldShowPane(ContentPane parent)
	{
		if(!Authorization.checkKey("PROCUREMENT") )
		{
			EclipseOptionPane.showErrorMessage("shouldShowPane", parent, "You do not have authorization to view Order Procurement.", "Order Procurement");
			return false;
		}
		// Override key allows procuring more than the source has available
		override_avail_ok = Authorization.checkKey("PROCUREMENT.OVERRIDE.AVL");
		return true;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		return menus;
	}

	/**
	 * Closing is refused only when verifyChanges returns false, which happens when the user
	 * cancels the save prompt.
	 */
	public boolean windowCloseAllowed()
	{
		boolean close_ok = true;
		close_ok = verifyChanges();
		return close_ok;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The commands are the labels of the menu items and popup items. Because of that, a
		// renamed label must be renamed here as well.
		String cmd = e.getActionCommand();

		if(cmd.equals("Inventory Inquiry"))
		{
			String pn = this.getSelectedItemID();
			String branch = order.getField(Ledger.STOCK_BRANCH);
			EclipseWindowController.createWindow(this, new InventoryInquiry(pn, branch, true));
		}
		else if(cmd.equals("History Ledger"))
		{
			int row = item_table.getSelectedRow();
			String pn = this.getSelectedItemID();
			// Field 4 of the row's data is the procure source. A source such as "B12" points the
			// ledger at branch "12" instead of the order's stock branch.
			String source = item_table.getAdditionalData(ADDL_DATA, row).get(1, 4).toString();
			String branch = order.getField(Ledger.STOCK_BRANCH);
			if(source.startsWith("B"))
			{
				branch = source.substring(1);
			}
			EclipseWindowController.createWindow(this, new InventoryHistoryLedger(pn, "", branch));
		}
		else if(cmd.equals("Future Ledger"))
		{
			int row = item_table.getSelectedRow();
			String pn = this.getSelectedItemID();
			String source = item_table.getAdditionalData(ADDL_DATA, row).get(1, 4).toString();
			String branch = order.getField(Ledger.STOCK_BRANCH);
			if(source.startsWith("B"))
			{
				branch = source.substring(1);
			}
			EclipseWindowController.createWindow(this, new ProductFutureLedger(pn, branch));
		}
		else if(cmd.equals("Procure Item"))
		{
			int row = item_table.getSelectedRow();
			// Nothing is selected when getSelectedRow returns a negative row, so the command does
			// nothing.
			if(row < 0)
			{
				return ;
			}
			// Field 1 of the row's data is the line id that is passed to the line procurement
			// dialog.
			String ldid = item_table.getAdditionalData(ADDL_DATA, row).get(1, 1).toString();
			editItemProcure(ldid, row);
		}
		else if(cmd.equals("Procure All"))
		{
			// Procure available qty for all procure lines
			int row_ct = item_table.getRowCount();
			for(int row = 0; row < row_ct; row++)
			{
				setLineInformation(row);

				// Only lines with no saved procure quantity, no quantity already entered and a
				// known source are filled in. A second Procure All therefore leaves lines that
				// were just set alone.
				if(old_procure_qty == 0 && new_procure_qty == 0 && !procure_source.equals(""))
				{
					changed = true;
					// Fields 12 and 13 are in per-unit terms, while the open qty in field 6 holds
					// lowest-unit quantities. The result is capped at the open qty in field 6. For example,
					// with max 10, available 4 and a UM qty of 12, the result is 72. If the open
					// qty is 50, it becomes 50, and the per-unit value is 50/12 = 4.
					long procure_qty = (max_procure_qty - available_now) * um_qty;
					if(open_qty < procure_qty)
					{
						procure_qty = open_qty;
					}
					long per_proc_qty = procure_qty / um_qty;
					// Fields 17 and 18 both get the per-unit quantity. Field 17 is later changed
					// to lowest units by convertQuantities during a save.
					line_info.set(1, 17, per_proc_qty + "");
					line_info.set(1, 18, per_proc_qty + "");
					item_table.setAdditionalData(ADDL_DATA, line_info, row);
					item_table.setValueAtAbsolute("" + per_proc_qty, row, PROCURE_QTY_COL, false);
				}
			}
		}
		else if(cmd.equals("Procure Earliest"))
		{
			// Procure from earliest source for all procure lines
			int row_ct = item_table.getRowCount();
			for(int row = 0; row < row_ct; row++)
			{
				setLineInformation(row);
				// A line is changed only when it has no saved procure quantity and an earliest
				// source exists in field 19.
				if(old_procure_qty == 0 && !earliest_source_id.equals(""))
				{
					// The earliest source, its display text, its date and its quantity go into
					// fields 4, 5, 9 and 10. Field 19 is cleared, so running this command again
					// skips the line.
					line_info.set(1, 4, earliest_source_id);
					line_info.set(1, 5, earliest_source_display);
					line_info.set(1, 9, earliest_avail_date);
					line_info.set(1, 10, earliest_avail_qty);
					line_info.set(1, 19, "");
					item_table.setValueAtAbsolute(earliest_source_id + '\u00FC' + earliest_source_display, row, 1, false);
					item_table.setValueAtAbsolute(earliest_avail_date, row, 5, false);
					item_table.setAdditionalData(ADDL_DATA, line_info, row);
				}
			}
		}
		else if(cmd.equals("Update"))
		{
			// The user may save pending edits before the rows are reloaded with the current
			// filters. The reload happens even if the save prompt is cancelled.
			verifyChanges();
			displayData();
		}
		else if(cmd.equals("Exit"))
		{
			this.closeWindow();
		}
	}

	/**
	 * Runs when a filter changes, and offers to save. It then empties the table and makes the pane
	 * view-only until Update loads rows for the new filters.
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
		verifyChanges();
		this.item_table.setData(new EDynArray(""));
		setViewOnly(true);
	}

	/**
	 * Method called when a table edit is successful.
	 * 
	 * @param e
	 *            The event object.
	 */
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int col = e.getColumn();
		int row = e.getRow();
		// Loads this row into the shared fields that the checks below read.
		setLineInformation(row);
		if(col == PROCURE_QTY_COL)
		{
			long new_qty = Tools.uniLong(e.getNewID());
			long old_qty = Tools.uniLong(e.getOldID());
			// A line that already has a saved procurement is edited in the line dialog instead.
			// The dialog then reloads the table with this row selected.
			if(old_procure_qty != 0)
			{
				editItemProcure(line_id, row);
			}
			else
			{
				// The limit is in per-unit terms. For example, max 10 with 4 available now allows
				// at most 6.
				if(new_qty > max_procure_qty - available_now)
				{
					item_table.setValueAtAbsolute(Long.toString(old_qty), row, col, false);
					EclipseOptionPane.showErrorMessage("inputValueChanged(1)", this, "Maximum procure quantity : " + (max_procure_qty - available_now));
					return ;
				}
				// Field 10 holds lowest units, so the entry is first scaled by the UM qty. For
				// example, 5 × 12 = 60 is more than an available 50 and is refused unless the
				// override key is held. A non-numeric available value skips this check.
				if(Tools.isNumeric(available_qty) && new_qty * um_qty > Tools.uniLong(available_qty))
				{
					if (!this.override_avail_ok)
					{
						item_table.setValueAtAbsolute(Long.toString(old_qty), row, col, false);
						EclipseOptionPane.showErrorMessage("inputValueChanged(2)",this,"Cannot procure more than is available from this source : " + available_qty);
						return ;
					}
				}
				// A row whose source column shows this text has no source to procure from.
				if(item_table.getDisplayValueAt(row, 1).equalsIgnoreCase("*** No Source Fnd"))
				{
					item_table.setValueAtAbsolute(Long.toString(old_qty), row, col, false);
					EclipseOptionPane.showErrorMessage("Procure Source not found", this, "No Procurement Source Available ");
					return ;
				}
				changed = true;
				String set_qty = Long.toString(new_qty);
				// A quantity of zero is stored as an empty string in fields 17 and 18.
				if(new_qty == 0)
				{
					set_qty = "";
				}
				line_info.set(1, 17, set_qty);
				line_info.set(1, 18, set_qty);
				item_table.setAdditionalData(ADDL_DATA, line_info, row);
				// Copies the quantity to the other lines in the same parallel group.
				checkParallelUpdate(set_qty, row, PROCURE_QTY_COL);
			}
		}
		else if(col == SHIP_VIA_COL)
		{
			changed = true;
			item_table.setAdditionalData(SHIP_VIAS, e.getNewID(), row);
			String shipViaCheck=e.getNewID();
			// The lead time is the row's Available Date (column 5) minus today, with both values
			// in converted date numbers.
			int leadTime = Tools.uniInt(item_table.getValueAt(row, 5).toString())-Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()));
			int j = OrderTools.locateAdvDelivInTerritory(order.getField(Ledger.STOCK_BRANCH), "", shipViaCheck,order.getMode(), order.getOrderStatus(), true, null, 0, order, true, null, leadTime,false);
			// When a territory is found (index -1 means none), the ship date is worked out again
			// from the order's stock branch and SHIP_VIA field. It is stored in field 8 and in the
			// Ship Date column 4.
			if (j > -1) 
			{
				Date newDate = OrderTools.getAdvShipDate(order.getField(Ledger.STOCK_BRANCH),order.getField(Ledger.SHIP_VIA),leadTime);
				String pickDate=ToolsDateTime.convertDateJavaToEclipse(newDate);
				line_info.set(1, 8, pickDate);
				item_table.setAdditionalData(ADDL_DATA, line_info, row);
				item_table.setValueAtAbsolute(pickDate,row,4);
			}
			checkParallelUpdate(e.getNewID(), row, SHIP_VIA_COL);
		}
	}

	/**
	 * Field 27 marks a line as parallel and field 28 holds its group. The new value is copied to
	 * every other parallel row in the same group. For quantities, this call reloads the shared row
	 * fields for each of those rows, so afterwards they describe the last row updated.
	 */
	private void checkParallelUpdate(String newID, int row, int col)
	{
		boolean isParallel = Tools.uniBoolean(item_table.getAdditionalData(ADDL_DATA, row).get(1, 27));
		if(isParallel)
		{
			String curGroup = item_table.getAdditionalData(ADDL_DATA, row).get(1, 28).toString();
			int rowCnt = item_table.getRowCount();
			for(int i = 0; i < rowCnt; i++)
			{
				String testGroup = item_table.getAdditionalData(ADDL_DATA, i).get(1, 28).toString();
				boolean testParallel = Tools.uniBoolean(item_table.getAdditionalData(ADDL_DATA, i).get(1, 27));
				if(i != row && testParallel && curGroup.equals(testGroup))
				{
					switch(col)
					{
					case SHIP_VIA_COL:
						item_table.setAdditionalData(SHIP_VIAS, newID, i);
						item_table.setValueAtAbsolute(newID, i, SHIP_VIA_COL, false);
						break;
					case PROCURE_QTY_COL:
						setLineInformation(i);
						line_info.set(1, 17, newID);
						line_info.set(1, 18, newID);
						item_table.setAdditionalData(ADDL_DATA, line_info, i);
						item_table.setValueAtAbsolute(newID, i, PROCURE_QTY_COL, false);
						break;
					}
				}
			}
		}
	}

	/**
	 * Nothing can be edited on a view-only order. The Via column can be edited only where field 26
	 * of the row is true, and other columns are left to their column settings.
	 */
	public boolean verifyEditability(int row, int col)
	{
		boolean allow_edit = true;
		if(order.isViewOnly())
		{
			allow_edit = false;
		}
		else if(col == SHIP_VIA_COL)
		{
			allow_edit = false;
			if(Tools.uniBoolean(item_table.getAdditionalData(ADDL_DATA, row).get(1, 26)))
			{
				allow_edit = true;
			}
		}
		return allow_edit;
	}

	/**
	 * Builds the File, Edit and Inquiry menus that getExternalMenus returns. In File, only the
	 * first item (Find Item) is registered as a view-only component, so Exit is not. Every item in
	 * Edit and Inquiry is registered.
	 */
	private void createMenus()
	{
		menus = new EMenu[3];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Find Item", 'F', KeyEvent.VK_F, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 'x', (char)0, this);
		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Procure Item", 'P', KeyEvent.VK_P, this);
		menus[1].addItem("Procure All", 'A', (char)0, this);
		menus[1].addItem("Procure Earliest", 'E', KeyEvent.VK_E, this);
		menus[2] = new EMenu("Inquiry", 'Q');
		menus[2].addItem("Inventory Inquiry", 'I', (char)0, this);
		menus[2].addItem("Future Ledger", 'F', (char)0, this);
		menus[2].addItem("History Ledger", 'H', (char)0, this);

		for(int menu_pos = 0; menu_pos < 3; menu_pos++)
		{
			JMenu menu = menus[menu_pos];
			if(menu_pos == 0)
			{
				this.addViewOnlyComponent(menu.getMenuComponent(0));
			}
			else
			{
				int comp_ct = menu.getMenuComponentCount();
				for(int comp_pos = 0; comp_pos < comp_ct; comp_pos++)
				{
					this.addViewOnlyComponent(menu.getMenuComponent(comp_pos));
				}
			}
		}
	}

	/**
	 * Code elsewhere reads and writes columns by position: 1 for source, 2 for Via, 4 for ship
	 * date, 5 for available date and 7 for procure qty. Reordering these columns would point those
	 * calls at the wrong data.
	 */
	private EclipseTableColumn[] createTableColumns()
	{
		ship_via_validation = new BRShipViaValidation();

		EclipseTableColumn[] columns = new EclipseTableColumn[9];
		columns[0] = TableColumnFactory.createReadOnlyColumn(
				"Item Description", true, 25);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Procure Source",
				false, 20);
		columns[2] = TableColumnFactory.createInputTableColumn("Via",
				ship_via_validation, -1, true, false, true, 12);
		columns[3] = TableColumnFactory
				.createDateColumn("Required Date", false, 12);
		columns[4] = TableColumnFactory.createDateColumn("Ship Date", false, 12);
		columns[5] = TableColumnFactory.createDateColumn("Available Date",
				false, 12);
		columns[6] = TableColumnFactory.createNumberColumn("Open Qty", 0, 0,
				false, true, false, true, 6);
		columns[7] = TableColumnFactory.createNumberColumn("Procure Qty", 0, 0,
				true, true, false, true, 6);
		columns[8] = TableColumnFactory.createReadOnlyColumn("UM", false, 4);
		return columns;
	}

	/**
	 * The popup items send their labels to the same actionPerformed as the menu items.
	 */
	private EMenuItem[] createTablePopup()
	{
		EMenuItem[] mitems = new EMenuItem[4];
		mitems[0] = new EMenuItem("Procure Item");
		mitems[0].setParentPane(this);
		mitems[1] = new EMenuItem("Inventory Inquiry");
		mitems[1].setParentPane(this);
		mitems[2] = new EMenuItem("Future Ledger");
		mitems[2].setParentPane(this);
		mitems[3] = new EMenuItem("History Ledger");
		mitems[3].setParentPane(this);
		mitems[0].addActionListener(this);
		mitems[1].addActionListener(this);
		mitems[2].addActionListener(this);
		mitems[3].addActionListener(this);
		return mitems;
	}

	/**
	 * Builds the filter row, the table and the status bar. Each filter list starts with an empty
	 * choice. When the filters are locked no change listener is added; otherwise a change runs
	 * inputValueChanged(InputChangeEvent). The pane starts view-only until rows are loaded.
	 */
	private void createContent()
	{
		this.setLayout(new BorderLayout());
		EButton update_button = new EButton("", "Update");
		update_button.setMnemonic('p');
		update_button.addActionListener(this);
		type_input = new InputField("type_input", new DataValidation(
				",Nonstock,All"), 10, false);
		status_input = new InputField("status_input", new DataValidation(
				",Unavailable,All,Past Required"), 14, false);
		ship_date_input = new InputField("ship_date_input",
				new DataValidation(",All,Current Only"), 12, false);
		type_input.setPreferredWidth(8);
		status_input.setPreferredWidth(8);
		ship_date_input.setPreferredWidth(8);
		type_input.setValue(initType);
		status_input.setValue(initStatus);
		ship_date_input.setValue(initShipDate);
		if(cuttable)
		{
			type_input.setEditable(false);
			status_input.setEditable(false);
			ship_date_input.setEditable(false);
		}
		else
		{
			type_input.addInputChangeListener(this);
			ship_date_input.addInputChangeListener(this);
			status_input.addInputChangeListener(this);
		}
		JPanel top_panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		// A gridx of -1 places each added component to the right of the previous one in row 0.
		gc.gridx = -1;
		gc.gridy = 0;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.NONE;
		gc.weighty = 0;
		gc.weightx = 0;
		gc.insets = new Insets(0, 5, 0, 0);
		top_panel.add(Tools.createLabel("Item Type", 'I', type_input), gc);
		gc.weightx = 0.3;
		gc.fill = GridBagConstraints.HORIZONTAL;
		top_panel.add(type_input, gc);
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		top_panel.add(new JLabel("Ship Status"), gc);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.3;
		top_panel.add(status_input, gc);
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		top_panel.add(new JLabel("Ship Date"), gc);
		gc.weightx = 0.3;
		gc.fill = GridBagConstraints.HORIZONTAL;
		top_panel.add(ship_date_input, gc);
		gc.insets = new Insets(0, 5, 0, 5);
		gc.weightx = 0.1;
		top_panel.add(update_button, gc);
		EclipseStatusBar status_bar = new EclipseStatusBar();
		status_bar.add(new JLabel("Order # : " + order.getID()), 15);
		status_bar.add(new JLabel(""), 1.0);
		status_bar.add(this.item_table.getLineInfoComponent(), 8);
		add(top_panel, BorderLayout.NORTH);
		add(item_table.getScrollContainer(), BorderLayout.CENTER);
		add(status_bar, BorderLayout.SOUTH);
		setViewOnly(true);
	}

	private void displayData()
	{
		displayData(0);
	}
	
	/**
	 * Sends the order id, generation, sign, stock branch, "INIT" mode, the three filters and the
	 * line ids. It reads the line count from argument 8, the table rows from 13, the per-row data
	 * from 10 and the ship vias from 11.
	 */
	private void displayData(int selRow)
	{
		try
		{
			OESubroutine subr = new OESubroutine(order, "OE.PROCURE.ALL.LOAD.DATA", 18);
			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen() + "");
			subr.setArg(2, order.getQSign() + "");
			subr.setArg(3, order.getField(Ledger.STOCK_BRANCH));
			subr.setArg(4, "INIT");
			subr.setArg(5, ship_date_input.getID());
			subr.setArg(6, type_input.getID());
			subr.setArg(7, status_input.getID());
			subr.setArg(17, this.ldids);
			subr.call();
			int line_ct = Tools.uniInt(subr.getArg(8));
			if(line_ct > 0)
			{
				EDynArray tableInfo = new EDynArray(subr.getArg(13));
				EDynArray subrData=new EDynArray(subr.getArg(10));
				String shipViaCheck="";
				// The rows are 1-based. Field 3 of a table row is the ship via, field 6 the
				// available date and field 5 the ship date, which matches field 8 of the row data.
				for (int i=1;i<=line_ct;i++)
				{
					shipViaCheck=tableInfo.get(i,3).toString();
					// Ship dates are worked out again only on orders that have advance delivery
					// set.
					if(Tools.uniBoolean(order.getField(Ledger.ADVANCE_DELIVERY)))
					{
						int leadTime = tableInfo.get(i, 6).toInt()-Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()));
						int j = OrderTools.locateAdvDelivInTerritory(order.getField(Ledger.STOCK_BRANCH), "", shipViaCheck,order.getMode(), order.getOrderStatus(), true, null, 0, order, false, null, leadTime,false);
						if (j > -1) 
						{
							Date newDate = OrderTools.getAdvShipDate(order.getField(Ledger.STOCK_BRANCH),order.getField(Ledger.SHIP_VIA),leadTime);
							String pickDate=ToolsDateTime.convertDateJavaToEclipse(newDate);
							tableInfo.set(i,5,pickDate);
							subrData.set(i,8,pickDate);
						}
					}
				}
				Object[] keys = {ADDL_DATA, SHIP_VIAS};
				Object[] data = {subrData, subr.getArg(11)};

				item_table.setData(tableInfo, true, keys, data);
				setViewOnly(false);
				// Reselects the requested row in Procure Qty when it still exists, for example
				// after the line dialog reloads the table.
				if(this.item_table.getRowCount() > selRow && selRow >= 0)
				{
					item_table.selectCellAt(selRow, PROCURE_QTY_COL);
				}
				item_table.requestFocus();
			}
			else
			{
				EclipseOptionPane.showErrorMessage("displayData", this, "No procurable items found.", this.getTitle());
				setViewOnly(true);
				type_input.requestFocus();
			}
		}
		catch(Exception e)
		{
			String msg = "Error encountered while calling OE.PROCURE.ALL.LOAD.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	private String getSelectedItemID()
	{
		int row = item_table.getSelectedRow();
		return item_table.getAdditionalData(ADDL_DATA, row).get(1, 2).toString();
	}

	/**
	 * Copies one row's data (attribute 1, values by position) into the shared fields. Fields 12,
	 * 13 and 17 are per-unit, while 6 and 10 are lowest units. Every handler calls this before
	 * reading those fields.
	 */
	private void setLineInformation(int row)
	{
		line_info = item_table.getAdditionalData(ADDL_DATA, row);
		line_id = line_info.get(1, 1).toString();
		procure_source = line_info.get(1, 4).toString();
		open_qty = Tools.uniLong(line_info.get(1, 6));
		available_qty = line_info.get(1, 10).toString();
		old_procure_qty = Tools.uniLong(line_info.get(1, 11));
		max_procure_qty = Tools.uniLong(line_info.get(1, 12));
		available_now = Tools.uniLong(line_info.get(1, 13));
		um_qty = Tools.uniLong(line_info.get(1, 15));
		new_procure_qty = Tools.uniLong(line_info.get(1, 17));
		earliest_source_id = line_info.get(1, 19).toString();
		earliest_source_display = line_info.get(1, 20).toString();
		earliest_avail_date = line_info.get(1, 21).toString();
		earliest_avail_qty = line_info.get(1, 22).toString();
		divOpt = line_info.get(1,23).toString();
		buyPkg = Tools.uniInt(line_info.get(1,24));
	}

	/**
	 * Field 17 is changed to lowest units before the "UPDATE" call and back again afterwards.
	 * Because the second change is outside the try, it runs even when the call fails. The order's
	 * log value goes out in argument 12, and what comes back is added to the order.
	 */
	private void saveChanges()
	{
		this.convertQuantities(true);
		try
		{
			OESubroutine subr = new OESubroutine(this.order,"OE.PROCURE.ALL.LOAD.DATA", 18);
			subr.setArg(0, this.order.getID());
			subr.setArg(1, this.order.getGen() + "");
			subr.setArg(2, this.order.getQSign() + "");
			subr.setArg(3, this.order.getField(Ledger.STOCK_BRANCH));
			subr.setArg(4, "UPDATE");
			subr.setArg(5, this.ship_date_input.getID());
			subr.setArg(6, this.type_input.getID());
			subr.setArg(7, this.status_input.getID());
			subr.setArg(8, this.item_table.getRowCount() + "");
			subr.setArg(10,item_table.getAdditionalData(ADDL_DATA));
			subr.setArg(11,item_table.getAdditionalData(SHIP_VIAS));
			subr.setArg(12, this.order.getLogMV());
			subr.setArg(17, this.ldids);
			subr.call();
			this.order.addLogMV(subr.getArg(12));
			
			EDynArray pil_data = new EDynArray(subr.getArg(14));
			EDynArray actions = new EDynArray(subr.getArg(15));
			EDynArray resps = new EDynArray(subr.getArg(16));

			EDynArray new_pil_data = new EDynArray("");

			boolean pilAbort = false;

			// The loop runs while the server returns PIL data (argument 14) or actions (argument
			// 15). If PIL data is present it is checked; otherwise the actions are shown with
			// their responses.
			while (!pilAbort && (!actions.toString().trim().equals("") || !pil_data.equals("")))
			{

				if(!pil_data.equals(""))
				{
					int pil_count = pil_data.dcount(1);
					for (int pil_pos = 1; pil_pos <= pil_count; pil_pos++)
					{
						String pn = pil_data.get(1, pil_pos).toString();
						String desc = Tools.raise(pil_data.get(2, pil_pos));
						int pil_qty = Tools.uniInt(pil_data.get(3, pil_pos));
						String ldid  = pil_data.get(4, pil_pos).toString();
						// Each PIL entry holds a part number, a description, a quantity and a line
						// id, taken from attributes 1 to 4 at the same position. Accepted part
						// numbers are added to new_pil_data, which is sent on the next call; any
						// refusal sets pilAbort.
						if (OECheckPIL.checkPIL(this, this.order, pn, desc, pil_qty,ldid))
						{
							new_pil_data.set(-1, pn);
						}
						else
						{
							pilAbort = true;
						}
					}
				}
				else
				{
					OEActionManager.displayActions(this, actions, resps);
				}

				// After an abort no further call is made and the loop ends. Otherwise the call
				// repeats with the accepted part numbers, actions and responses, and its new PIL
				// data and actions decide whether the loop goes on.
				if (!pilAbort)
				{
					subr = new OESubroutine(this.order,"OE.PROCURE.ALL.LOAD.DATA", 18);
					subr.setArg(0, this.order.getID());
					subr.setArg(1, this.order.getGen() + "");
					subr.setArg(2, this.order.getQSign() + "");
					subr.setArg(3, this.order.getField(Ledger.STOCK_BRANCH));
					subr.setArg(4, "UPDATE");
					subr.setArg(5, this.ship_date_input.getID());
					subr.setArg(6, this.type_input.getID());
					subr.setArg(7, this.status_input.getID());
					subr.setArg(8, this.item_table.getRowCount() + "");
					subr.setArg(10,this.item_table.getAdditionalData(ADDL_DATA));
					subr.setArg(11, this.item_table.getAdditionalData(SHIP_VIAS));
					subr.setArg(12, this.order.getLogMV());
					subr.setArg(14, new_pil_data);
					subr.setArg(15, actions);
					subr.setArg(16, resps);
					subr.setArg(17, this.ldids);
					subr.call();
					this.order.addLogMV(subr.getArg(12));
					pil_data = new EDynArray(subr.getArg(14));
					actions = new EDynArray(subr.getArg(15));
					resps = new EDynArray(subr.getArg(16));
				}
			}
		}
		catch(Exception e)
		{
			String msg = "Error encountered while calling OE.PROCURE.ALL.LOAD.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		this.convertQuantities(false);
	}
	
	/**
	 * Multiplies field 17 by the UM qty in field 15 when changing to lowest units, and divides it
	 * when changing back. For example, 4 with a UM qty of 12 becomes 48, and 48 becomes 4 again.
	 */
	private void convertQuantities(boolean convertToLowest)
	{
		EDynArray itemData = new EDynArray();
		int row_ct = item_table.getRowCount();
		for(int row = 0 ; row < row_ct ; row++)
		{
			itemData = item_table.getAdditionalData(ADDL_DATA, row);
			long quantityToConvert = itemData.get(1, 17).toLong();
			long uomQty = itemData.get(1, 15).toLong();
			if(convertToLowest)
			{
				itemData.set(1, 17, quantityToConvert * uomQty);
			}
			else
			{
			itemData.set(1, 17, quantityToConvert / uomQty);
			}
			item_table.setAdditionalData(ADDL_DATA, itemData, row);
		}
	}

	/**
	 * Asks only when changed is set. Cancel returns false and keeps the edits pending. Yes saves,
	 * and any other answer throws the edits away, because changed is cleared either way.
	 */
	private boolean verifyChanges()
	{
		boolean save_ok = true;
		if(changed)
		{
			int save_option = EclipseOptionPane.showSaveDialog("save", this);
			switch (save_option)
			{
			case EclipseOptionPane.YES_OPTION:
				String status = order.getOrderStatus();
				// For an order with status "Y" whose direct generation is above 0 and differs from
				// its current one, the order is switched to that generation first. The save then
				// sends it as argument 1.
				if (status.equals("Y"))
				{
					int dir_gen = order.getDirectGen();
					if (dir_gen > 0 && dir_gen != order.getGen()) 
					{
						order.setGen(dir_gen);
					}
				}
				saveChanges();
				break;
			case EclipseOptionPane.CANCEL_OPTION:
				save_ok = false;
				return save_ok;
			default:
				break;
			}
			save_ok = true;
			changed = false;
		}
		return save_ok;
	}

	/**
	 * Opens the line procurement dialog for one line, then reloads every row from the server and
	 * selects the given row again.
	 */
	private void editItemProcure(String ldid, int selRow)
	{
		EclipseWindowController.showDialog(this, new LineItemProcurement(order, ldid) , true);
		displayData(selRow);
	}

	/**
	 * Checks Via cells against the validation string built from the order's mode; validate only
	 * calls up to Validation.
	 */
	protected class BRShipViaValidation extends Validation
	{
		public BRShipViaValidation()
		{
			super("S:VERF.BR.SHIPVIA,," + order.getMode(), "MCU");
		}

		public int validate(InputField field, Object word, boolean help, String validation_mode)
		{
			return super.validate(field, word, help, validation_mode);
		}
	}

	/**
	 * Returned to the frame by getExternalMenus.
	 */
	private EMenu[] menus;
	private EclipseTable item_table;

	private InputField type_input;
	private InputField status_input;
	private InputField ship_date_input;

	private String initType;
	private String initStatus;
	private String initShipDate;

	// No input edits allowed
	private boolean cuttable = false;

	/**
	 * Set by quantity edits, ship via edits and Procure All, and cleared by verifyChanges unless
	 * the prompt is cancelled.
	 */
	private boolean changed = false;

	/**
	 * The fields from here to line_info hold the last row loaded by setLineInformation, apart from
	 * override_avail_ok, which shouldShowPane sets.
	 */
	private boolean override_avail_ok;
	private long max_procure_qty;
	private long available_now;
	private long um_qty;
	private long open_qty;
	private long old_procure_qty;
	private long new_procure_qty;
	private String line_id;
	private String procure_source;
	private String available_qty;
	private String earliest_source_id;
	private String earliest_source_display;
	private String earliest_avail_date;
	private String earliest_avail_qty;
	protected String divOpt;
	protected int buyPkg;
	private Ledger order;
	private EDynArray line_info;

	/**
	 * Null when the single-argument constructor is used, so frameOpened does not load rows.
	 */
	private EDynArray ldids;
	
	private BRShipViaValidation ship_via_validation;

	/**
	 * These keys name the per-row data stored in the table. The column numbers must match
	 * createTableColumns.
	 */
	private static final String ADDL_DATA = "DATA";
	private static final String SHIP_VIAS = "SHIP_VIAS";
	private static final int SHIP_VIA_COL = 2;
	private static final int PROCURE_QTY_COL = 7;
	private static final String CLASS_NAME = ProcureAllItems.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
}
