package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.PriceLine;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.AbstractEclipseCellRenderer;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PriceSheetMaint extends ContentPane implements ListSelectionListener
{
	public PriceSheetMaint(Product product, boolean view_only)
	{
		this(product, view_only, null);
	}

	public PriceSheetMaint(Product product, boolean view_only, EDynArray price_sheet_list)
	{
		this.product = product;
		this.price_sheet_list = price_sheet_list;
		setViewOnly(view_only);
		setOriginalHostPPData(null);				// will set current to null also
	}

	/**
	 * Gets the list of valid price sheets (from JAVA.PRICE.SHEET.LIST unless a list was given).
	 * If there is only one it is then loaded to be displayed in the table.
	 */
	public void getValidSheetsAndPossiblyDisplay()
	{
		changed = false;

		EDynArray sheet_list;
		if (price_sheet_list == null)
			sheet_list = getValidSheetsFromHost();
		else
		{
			// we already have a list of valid sheets. No use to call host again.
			sheet_list = price_sheet_list;
			setValidSheets(sheet_list);
		}
		// One valid sheet is selected and loaded at once; several are sorted and offered through
		// validation; none leaves the user to type a sheet.
		if (sheet_list.get(1).dcount(1) == 1)
		{
			sheet_validation.setDataList(sheet_list);
			String price_sheet_id = sheet_list.get(1, 1).toString();
			price_sheet.setValue(price_sheet_id);
			loadAndDisplaySheet(price_sheet_id);
		}
		else if (sheet_list.get(1).dcount(1) > 1)
		{
			// Sort valid price sheets and set the sorted list into sheet_validation
			String[] list = sheet_list.get(1).toString().split(Character.toString((char) 253));
			Arrays.sort(list);
			sheet_list = new EDynArray();
			int pos = 1;
			for (String sheetId : list)
			{
				sheet_list.set(1, pos++, sheetId);
			}
			sheet_validation.setDataList(sheet_list);
			// Runs validation on the now-sorted list so the user is prompted to pick from it.
			price_sheet.doValidation(true, true, true);
		}
		else
			price_sheet.requestFocus();

		// Loading a sheet can set changed, so it is cleared again after display.
		changed = false;
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		// A level of -1 means no access; the window is closed, although the following setup calls
		// still run.
		if (priceSheetMaintLevel == -1)
		{
			String msg = "You are not authorized to view Price Sheets.";
			EclipseOptionPane.showErrorMessage("UnauthPriceSheet", this, msg, "Not Authorized");
			closeWindow();
		}

		resetData();
		initializeSettings();
		getValidSheetsAndPossiblyDisplay();
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		EMenu[] result = new EMenu[3];
		result[0] = new EMenu("File", 'F', this, this);
		result[0].addItem("Maintenance Log", 'L', 0, false, false);
		result[0].addSeparator();
		result[0].addItem("Recall", 'R', 0, true, false);
		result[0].addItem("Save", 'S', 0, true, false);
		result[0].addSeparator();
		result[0].addExitItem();

		result[1] = new EMenu("Edit", 'E', this, this);
		result[1].addItem("Effective Dates", 'D', 0, false, false);


		result[2] = new EMenu("View", 'V', this, this);
		view_all_eff_datesCB = result[2].
		                        addCheckBoxItem("All Effective Dates", ACTION_CMD_ViewAllEffectiveDates, 'A', 0,
		                                        this, false, false);
		view_all_eff_datesCB.setSelected(false);

		return (result);
	}

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		// Save is ignored when nothing changed.
		if (command.equals("Save") && changed)
			fileIt(price_sheet.getID());
		else if (command.equals("Exit"))
		{
			closeWindow();
		}
		else if (command.equals("Effective Dates"))
			editEffectiveDates();
		else if (command.equals("Maintenance Log"))
			editMaintLog();
		else if (command.equals("Recall"))
			recallLastSaved();
		else if (command == ACTION_CMD_ViewAllEffectiveDates)
			toggleEffDates();
	}

	/**
	 * Recalls the current price sheet from the database. Any changes currently on screen are discarded.
	 */
	private void recallLastSaved()
	{
		// Check that current price sheet exists in the list of valid sheets.
		EDynArray valid_sheets = getValidSheets();
		String current_sheet = price_sheet.getDisplayString();
		int pos = Tools.locate(current_sheet, valid_sheets, 1, 1);

		if (pos > 0)
		{
			// The sheet is valid, so reload it.
			loadAndDisplaySheet(current_sheet);
		}
		else
		{
			// Do nothing if no current price sheet exists in the list of valid sheets.
			Toolkit.getDefaultToolkit().beep();
			resetData();
		}
	}

	private void editMaintLog()
	{
		String sheet_id = price_sheet.getID();
		// The PROD.PRICE key is the product id, a tilde, and the second tilde-separated field of
		// the sheet id.
		String pp_id = product.getID() + "~" + Tools.field(sheet_id, "~", 2);

		MaintenanceLog ml = new MaintenanceLog("PROD.PRICE", pp_id, product.getDescription());
		EclipseWindowController.showDialog(this, ml, false);
	}

	protected void editEffectiveDates()
	{
		String sheet_id = price_sheet.getID();
		if (sheet_id.equals(""))
		{
			EclipseOptionPane.showErrorMessage("editEffectiveDates(1)", this, "Must be viewing a price sheet", getTitle());
			return;
		}

		PriceLineDates pld = new PriceLineDates(sheet_id, isViewOnly());
		String result = EclipseWindowController.showDialog(this, pld, true);
		List<String> pldNewDates = pld.getNewDates();

		// New dates from each dialog pass are kept so empty rows for them survive until the sheet
		// is saved.
		if (pldNewDates != null && pldNewDates.size() > 0)
		{
			if (newDates == null)
				newDates = new ArrayList<String>();
			newDates.addAll(pldNewDates);
		}

		if (!isViewOnly() && result.equals("Update"))
		{
			changed = true;
			String pp_id = product.getID() + "~" + Tools.field(sheet_id, "~", 2);
			EDynArray host_pp_data = Tools.readRecord("PROD.PRICE", pp_id);
			if (host_pp_data == null)
			{
				host_pp_data = new EDynArray();
			}

			setCurrentHostPPData(host_pp_data);
			EDynArray pline_brch = pld.getPLNB();
			setPriceLineBranch(pline_brch);

			EDynArray old_pline_dates = pld.getOldDates();
			EDynArray changed_pline_dates = pline_brch.get(3);
			// The old and changed date lists are matched by position, so both must come from the
			// same pline.brch record.
			syncTablePriceLineDates(old_pline_dates, changed_pline_dates);

			// Builds the record from the grid before redisplay so edits on screen are not lost
			// when the row headers change.
			EDynArray merged_pp_data = buildProdPriceData();
			displaySheet(merged_pp_data);
			setCurrentHostPPData(merged_pp_data);
			String selDate = pld.getSelectedPriceDate();
			// ROW_HEADERS holds the Currency header at position 1, so a header at position pos is
			// grid row pos-1.
			int pos = ROW_HEADERS.locate(selDate, 0);
			if (pos > 0)
			{
				int row = pos - 1;
				data_grid.selectCellAt(row, 0);
			}
		}
		else if (!isViewOnly() && result.equals("Cancel"))
		{
			// The user pressed cancel, but may have created new dates so we need to check for blank rows.
			if (pld.isSelected())
			{
				int response = EclipseOptionPane.showYesNoCancelDialog("Edit Price Sheet Maint", this,
				               "To edit a price sheet that isn't shown you must toggle on effective dates. " + "Would you like to do that?");
				// 6 is the Yes reply used throughout this class.
				if (response == EclipseOptionPane.YES_OPTION)
				{
					if (!view_all_eff_datesCB.isSelected())
					{
						view_all_eff_datesCB.setSelected(true);
						toggleEffDates();
					}
				}
				else
				{
					if (view_all_eff_datesCB.isSelected())
					{
						view_all_eff_datesCB.setSelected(false);
						toggleEffDates();
					}
				}
			}

			if (!view_all_eff_datesCB.isSelected())
			{
				EDynArray table_data = getTableIDValues();
				int col_ct = data_grid.getColumnCount();
				int row_ct = data_grid.getRowCount();
				// With all dates hidden, rows left blank by the cancelled dialog are removed,
				// except dates still listed in newDates.
				int rows_deleted_ct = deleteRowsWithNothingButDate(table_data, row_ct, col_ct);
				if (rows_deleted_ct > 0)
				{
					data_grid.setRowHeaders(ROW_HEADERS);
					data_grid.setData(table_data);
				}
			}
		}
	}

	public void valueChanged(ListSelectionEvent e)
	{
		int row = data_grid.getSelectedRow();
		// No row selected, so the status bar keeps its values.
		if (row < 0)
			return;														// get out

		String value = data_grid.getIDValueAt(row, 0);						// get the UofM value
		// A blank UOM means the row inherits, so the nearest later row with a UOM supplies the
		// status bar values.
		if (value.equals(""))												// but keep looking if already blank
		{
			int row_ct = data_grid.getRowCount();
			for (int row_chk = row + 1; row_chk < row_ct; row_chk++)
			{
				String value_chk = data_grid.getIDValueAt(row_chk, 0);		// get the UofM value
				if (!value_chk.equals(""))
				{
					String uom_value = data_grid.getIDValueAt(row_chk, 0);
					String qty_value = data_grid.getIDValueAt(row_chk, 1);
					per_qty.setText(qty_value);
					per_um.setText(uom_value);
					break;														// get out
				}
			}
		}
		else
		{
			String qty_value = data_grid.getIDValueAt(row, 1);
			String uom_value = value;
			per_qty.setText(qty_value);
			per_um.setText(uom_value);
		}
	}

	public void inputValueChanged(InputChangeEvent evt)
	{
		if (evt.getSource().equals(price_sheet))
		{
			// Switching sheets first asks to save unsaved changes; if refused the old sheet id is
			// put back.
			if (windowCloseAllowed(evt.getOldID()))
			{
				changed = false;
				resetData();

				if (!"".equals(evt.getNewID()))
					loadAndDisplaySheet(evt.getNewID());
			}
			else
				price_sheet.setValue(evt.getOldID());
		}
	}

	public void inputValueChanged(TableInputChangeEvent evt)
	{
		changed = true;
		int rowNum = evt.getRow();
		int colNum = evt.getColumn();
		if (rowNum != -1 && colNum != -1)
		{
			String colType =
			    (String) data_grid.getColumnModel().getColumn(colNum).getIdentifier();
			// Only a Per Qty edit can rescale prices.
			if (colType.equals("Per Qty"))
				confirmRecalculateBasis(rowNum);
		}
		// Show the values inherited by the empty cells.
		setAllInheritedValues();
	}

	private void confirmRecalculateBasis(int rowNum)
	{
		EDynArray table_data = data_grid.getData();
		// Works on a copy so the stored current data is only replaced once the change is known.
		EDynArray ppdata = new EDynArray(getCurrentHostPPData());
		String eclipseEffectiveDate = row_dates.get(1, rowNum).toString();
		String effectiveDate = ToolsDateTime.convertEclipseDate(eclipseEffectiveDate);
		int pos = findDateInPPData(eclipseEffectiveDate, ppdata);
		int oldPerQty = 0;
		if (pos > 0)
			oldPerQty = ppdata.get(3, pos).toInt();
		// With no Per Qty at that date, the last non-zero Per Qty in the record is used, falling
		// back to 1 so the division cannot be by zero.
		if (oldPerQty == 0)
		{
			oldPerQty = 1;
			int effDatesCt = ppdata.get(3).dcount(1);
			for (int i = effDatesCt; i > 0; i--)
			{
				int tempPerQty = ppdata.get(3, i).toInt();
				if (tempPerQty > 0)
				{
					oldPerQty = tempPerQty;
					break;
				}
			}
		}
		String strNewPerQty = table_data.get(rowNum + 1, 2, 1).toString();
		int newPerQty = Tools.uniInt(strNewPerQty);
		if (oldPerQty == newPerQty)
			return;
		// update the current host price sheet date that was affected
		if (pos < 0)
		{
			ppdata.set(10, -1, eclipseEffectiveDate);
			ppdata.set(3, -1, strNewPerQty);
		}
		else
		{
			ppdata.set(3, pos, strNewPerQty);
		}
		setCurrentHostPPData(ppdata);
		boolean foundPrice = false;
		// Grid data columns are 1-based here; column 1 is UOM, 2 is Per Qty, 3 onward are prices.
		for (int col = 3; col <= data_grid.getColumnCount(); col++)
		{
			int testBasis = table_data.get(rowNum + 1, col, 1).toInt();
			if (testBasis > 0)
			{
				foundPrice = true;
				break;
			}
		}
		// All prices blank or zero, so the confirm dialog would change nothing.
		if (!foundPrice) // no point in questioning the user if there's nothing to change.
			return;
		String confirmQuestion = "Do you want to recalculate prices for " + effectiveDate
		                         + " to reflect the change in Per Qty from " + oldPerQty + " to " + newPerQty
		                         + "?";

		int userReply =
		    EclipseOptionPane.showConfirmDialog("Per_Quantity_Change", this, confirmQuestion, "Per Quantity Change",
		            EclipseOptionPane.YES_NO_OPTION);
		if (userReply == EclipseOptionPane.YES_OPTION)
		{
			for (int col = 3; col <= data_grid.getColumnCount(); col++)
			{
				int oldBasis = table_data.get(rowNum + 1, col, 1).toInt();
				// The multiply runs before the division, so only the final result is truncated;
				// e.g. basis 1000 at old qty 3 and new qty 6 gives 1000*6/3 = 2000.
				int newBasis = (int) ((long) oldBasis * newPerQty / oldPerQty);
				table_data.set(rowNum + 1, col, newBasis);
			}
			data_grid.setData(table_data);
		}
	}

	public boolean windowCloseAllowed()
	{
		return windowCloseAllowed(price_sheet.getID());
	}

	public boolean windowCloseAllowed(String sheet_id)
	{
		if (changed)
		{
			int result = EclipseOptionPane.showSaveDialog("PriceSheetMaintSave", this);
			switch (result)
			{
				// Reply 1 discards changes by reloading the sheet list and display.
				case EclipseOptionPane.NO_OPTION: getValidSheetsAndPossiblyDisplay();
					     changed = false;
					     return (true);

				// Reply 6 saves; the close proceeds only if the save returns true.
				case EclipseOptionPane.YES_OPTION: return fileIt(sheet_id);
					     // true if file was successful, false if not

				default: return (false);
			}
		}
		else
			return (true);
	}

	protected boolean fileIt(String sheet_id)
	{
		// Cleared before the view-only check, so a view-only save also drops the changed flag
		// without writing.
		changed = false;

		// Cannot save (write to database) if view only mode is on.
		if (isViewOnly())
			return (true);

		EDynArray new_rec = buildProdPriceData();
		String pp_id = product.getID() + "~" + Tools.field(sheet_id, "~", 2);
		// The original record is passed alongside the new one so the update can compare against
		// what was read.
		Tools.updateRecord(this, pp_id, new_rec, getOriginalHostPPData(), false, "", "PROD.PRICE", false, true);
		setCurrentHostPPData(new_rec);
		if (product.isNewItem())
		{
			// A new item takes its Per Qty and UOM from the last effective date written.
			int eff_pos = new_rec.dcount(10);
			product.setField(Product.PER_QTY, new_rec.get(3, eff_pos));
			product.setField(Product.PER_UM, new_rec.get(2, eff_pos));
		}
		new_item = false;
		status_label.setText("");
		newDates = null;
		return (true);
	}

	protected EDynArray buildProdPriceData()
	{
		EDynArray basis_numbers = getBasisNumbers();
		EDynArray ppdata = new EDynArray(getCurrentHostPPData());
		EDynArray table_data = data_grid.getData();

		// keep track of each sheet date found in the table so the others can be blanked afterwards
		int ppdate_ct = ppdata.dcount(10);
		// Slot 0 is never read; the array is sized one larger so positions match the 1-based date
		// positions of attribute 10.
		boolean[] is_ppdate_in_table = new boolean[ppdate_ct + 1];			// we only use 1 thru dcount(10)
		for (int i = 0; i <= ppdate_ct; i++)
			is_ppdate_in_table[i] = false;

		// Grid row 1 is the Currency row, so date rows start at 2 and row_dates is offset by one.
		for (int line = 2; line <= data_grid.getRowCount(); line++)
		{
			String cur_table_date = row_dates.get(1, line - 1).toString();
			int pos = findDateInPPData(cur_table_date, ppdata);

			if (pos > 0)
			{																// an existing date, so overlay
				is_ppdate_in_table[pos] = true;								// so we won't blank later
				ppdata.set(2, pos, table_data.get(line, 1, 1));
				ppdata.set(3, pos, table_data.get(line, 2, 1));
				for (int col = 3; col <= data_grid.getColumnCount(); col++)
				{
					int base = Tools.uniInt(basis_numbers.get(col - 2));
					// Each price column maps to attribute 10 plus its basis number, so basis 3 is
					// stored in attribute 13.
					ppdata.set(10 + base, pos, table_data.get(line, col, 1).toString().trim());
				}
			}
			else
			{
				// decide if a new entry then add it
				boolean update = false;
				String um = table_data.get(line, 1, 1).toString();			// have um or per?
				String qty = table_data.get(line, 2, 1).toString();

				if (um.equals("") && qty.equals(""))
				{
					// without um and per the row is only saved if at least one price is not blank
					for (int col = 3; col <= data_grid.getColumnCount(); col++)
					{
						if (!table_data.get(line, col, 1).toString().trim().equals(""))
						{
							update = true;
							break;
						}
					}
				}
				else
				{
					update = true;
				}

				if (update)
				{
					// pos is the negated position where the new date belongs:
					// past the last date it is set, otherwise it is inserted
					pos = -pos;
					int num_pos = ppdata.dcount(10);

					if (pos > num_pos)
					{
						is_ppdate_in_table = insertTrueAt(is_ppdate_in_table, pos);
						ppdata.set(2, pos, table_data.get(line, 1, 1));
						ppdata.set(3, pos, table_data.get(line, 2, 1));
						ppdata.set(10, pos, row_dates.get(1, line - 1));
						for (int col = 3; col <= data_grid.getColumnCount(); col++)
						{
							int base = Tools.uniInt(basis_numbers.get(col - 2));
							ppdata.set(10 + base, pos, table_data.get(line, col, 1).toString().trim());
						}
					}
					else
					{
						// otherwise insert a new price line
						is_ppdate_in_table = insertTrueAt(is_ppdate_in_table, pos);
						ppdata.insert(2, pos, table_data.get(line, 1, 1));
						ppdata.insert(3, pos, table_data.get(line, 2, 1));
						ppdata.insert(10, pos, row_dates.get(1, line - 1));
						for (int col = 3; col <= data_grid.getColumnCount(); col++)
						{
							int base = Tools.uniInt(basis_numbers.get(col - 2));
							ppdata.insert(10 + base, pos, table_data.get(line, col, 1).toString().trim());
						}
					}
				}
			}
		}

		// blank out the dates of the record that are not in the table
		String blank = "";
		// The flags follow every date added above, so each position is checked against the
		// record as it now stands.
		for (int i = 1; i < is_ppdate_in_table.length; i++)
		{
			if (!is_ppdate_in_table[i])
			{
				ppdata.set(2, i, blank);
				ppdata.set(3, i, blank);
				for (int col = 3; col <= data_grid.getColumnCount(); col++)
				{
					int base = Tools.uniInt(basis_numbers.get(col - 2));
					ppdata.set(10 + base, i, blank);
				}
			}
		}
		return ppdata;
	}

	private static boolean[] insertTrueAt(boolean[] flags, int pos)
	{
		boolean[] result = new boolean[Math.max(flags.length, pos) + 1];
		System.arraycopy(flags, 0, result, 0, Math.min(pos, flags.length));
		if (pos < flags.length)
			System.arraycopy(flags, pos, result, pos + 1, flags.length - pos);
		result[pos] = true;
		return result;
	}

	/**
	 * Loads and displays the selected price sheet in the table.
	 */
	public void loadAndDisplaySheet(String sheet_id)
	{
		// The record keyed by product id and a bare tilde is the default sheet, read for tilde
		// inheritance.
		dflt_pp_data = Tools.readRecord("PROD.PRICE", product.getID() + "~");
		if (dflt_pp_data == null)
			dflt_pp_data = new EDynArray();

		changed = false;
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("PRSHEET.MAINT.INIT.BASE", 6);
			subr.setArg(0, sheet_id);
			subr.setArg(1, product.getID());
			subr.setArg(2, product.getField(Product.PRICE_LINE));
			subr.call();
			// Argument 5 carries the error text; a non-empty value closes the window.
			String err_msg = subr.getArg(5);
			if (!"".equals(err_msg))
			{
				// Character 254 is the attribute mark; each becomes a new line in the message.
				err_msg = err_msg.replace((char) 254, '\n');
				EclipseOptionPane.showErrorMessage("loadSheet(1)", this, err_msg, getTitle());
				closeWindow();
				return;
			}

			setBasisNumbers(new EDynArray(subr.getArg(4)));
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling PRSHEET.MAINT.INIT.BASE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			// A failed call leaves the screen view only so nothing can be saved.
			setViewOnly(true);
			return;
		}

		if (getBasisNumbers().equals(""))
		{
			EclipseOptionPane.showErrorMessage("loadSheet(2)", this, "Not authorized for any bases!", getTitle());
			closeWindow();
			return;
		}

		String pp_id = product.getID() + "~" + Tools.field(sheet_id, "~", 2);
		price_line = new PriceLine(product.getField(Product.PRICE_LINE));
		EDynArray pp_data = Tools.readRecord("PROD.PRICE", pp_id);
		// when set, all effective dates are shown while the sheet is displayed
		// and the view is turned back off afterwards.
		boolean must_all_eff_dates_be_shown = false;

		if (pp_data != null && !pp_data.toString().equals(""))
		{
			new_item = false;
			setOriginalHostPPData(new EDynArray(pp_data));
			// A record with no dates cannot show rows unless all effective dates are listed.
			if ("".equals(pp_data.toString(10))) // handle bad data in prod.price with no price dates
				must_all_eff_dates_be_shown = true;
		}
		else
		{
			// no host data for product price so create valid data
			new_item = true;
			status_label.setText("New Item");
			setOriginalHostPPData(new EDynArray());
			pp_data = new EDynArray();
			// A new item starts with the price line default UOM and the product UOM quantity.
			pp_data.set(2, price_line.getEField(PriceLine.DFLT_PER_UM).get(1, 1));
			pp_data.set(3, product.getEField(Product.UOM_QTY).get(1, 1));
		}

		EDynArray pl_brch = Tools.readRecord("PLINE.BRCH", sheet_id);
		setPriceLineBranch(pl_brch);

		// Check to see if we have a pline.brch record, we will need to create it if we
		// do not have one.
		if (pl_brch == null || pl_brch.toString().trim().equals(""))
		{
			PriceLineDates pld = new PriceLineDates(sheet_id, new EDynArray(), isViewOnly());
			EclipseWindowController.showDialog(this, pld, true);
			pl_brch = pld.getPLNB();
			setPriceLineBranch(pl_brch);
			// Nothing to show if the user cancels out without creating the record.
			if (pl_brch == null || pl_brch.equals(""))
			{
				return;
			}
			must_all_eff_dates_be_shown = true;
		}

		// Determine if View All EffectiveDates MenuItem is on;
		// if off then turn on and then back off.
		boolean old_view_all_eff_dates = view_all_eff_datesCB.getState();
		// All dates are shown just for this display and the checkbox is restored afterwards,
		// without saving the setting.
		if (must_all_eff_dates_be_shown && !old_view_all_eff_dates)
			view_all_eff_datesCB.setSelected(true);
		displaySheet(sheet_id, pp_data);
		if (must_all_eff_dates_be_shown && !old_view_all_eff_dates)
			view_all_eff_datesCB.setSelected(false); // turn back off if it was off originally
	}

	public void displaySheet(EDynArray pp_data)
	{
		String price_sheet_id = price_sheet.getID();
		displaySheet(price_sheet_id, pp_data);
	}

	public void displaySheet(String sheet_id, EDynArray pp_data)
	{
		EDynArray pl_brch = getPriceLineBranch();
		price_sheet.setValue(sheet_id);
		setIDOnly(false);

		int date_ct = buildTableRowHeaders(pp_data, pl_brch);

		// A record with no price dates takes the price line branch dates so rows have a key.
		if ("".equals(pp_data.toString(10))) // if no price dates (bad price sheet!) use the price line branch dates
		{
			pp_data.set(10, pl_brch.get(3));
			setCurrentHostPPData(pp_data);
		}

		setTableData(pp_data, date_ct);
	}

	protected void resetData()
	{
		setBasisNumbers(new EDynArray());
		row_dates = new EDynArray();
		// Empty row headers leave only the Currency row.
		buildTableRowHeaders(new EDynArray(), new EDynArray());
		setTableData(new EDynArray(), 0);
		price_sheet.setValue("");

		setIDOnly(true);

		changed = false;
	}

	protected int buildTableRowHeaders(EDynArray pp_data, EDynArray pl_brch)
	{
		EDynArray row_headers = new EDynArray();
		row_dates = new EDynArray();
		EDynArray dates_ascending;
		if (view_all_eff_datesCB.isSelected())
		{
			// Use the Changed Effective Date (that are all dates).
			dates_ascending = pl_brch.get(3);
		}
		else
		{
			// Use just prod.price dates (effective dates).
			dates_ascending = pp_data.get(10);
			// Dates added in the dates dialog but not yet saved still get a row.
			if (newDates != null && newDates.size() > 0)
			{
				Iterator<String> it = newDates.iterator();
				while (it.hasNext())
				{
					String val = it.next();
					if (dates_ascending.locate(val, 1, 1) < 0)
					{
						dates_ascending.append(1, val);
					}
				}
			}
		}

		// Select dates in descending order
		int date_ct = dates_ascending.dcount(1);
		EDynArray tempRowDates = new EDynArray();
		int newDateCnt = 0;
		for (int line = 1; line <= date_ct; line++)
		{
			String temp = dates_ascending.get(1, line).toString();
			if (!"".equals(temp))
			{
				newDateCnt++;
				tempRowDates.set(1, newDateCnt, temp);
			}
		}
		// Stored dates are ascending; rows are filled in reverse so the newest date is at the top.
		for (int line = 1; line <= newDateCnt; line++)
		{
			String temp = tempRowDates.toString(1, line);
			int pos = newDateCnt - line + 1;
			row_dates.set(1, pos, temp);
			row_headers.set(pos, ToolsDateTime.convertEclipseDate(temp));
		}
		// Position 1 is reserved for the Currency header row.
		row_headers.insert(1, "Currency");
		ROW_HEADERS.setValue(row_headers);
		return newDateCnt;
	}

	/*
	 * Search in the passed in pricesheet data for the the date.
	 * This method will return a positive number which indicates the position of the date
	 * if found and a negative of the position the date should go.
	 *
	 * @param strDate
	 * @param pp_data
	 * @return pos the position of the date, the negated position it belongs at, or 0 if strDate is not a number.
	 */
	protected int findDateInPPData(String strDate, EDynArray pp_data)
	{
		int ppCt = pp_data.dcount(10);
		int pos = -1;
		int date = 0;
		int pp_date = 0;
		int ppII = ppCt;
		String strPPDate = null;
		try
		{
			date = Integer.parseInt(strDate);
		}
		catch (NumberFormatException e)
		{
			LOGGER.warn("PriceSheetMaint.findDateInPPData() - strDate not integer", e, " " + "Product=[" + product + "] "
			            + "strDate=[" + strDate + "]");
			return 0;
		}
		for (; ppII > 0; ppII--)
		{
			try
			{
				strPPDate = pp_data.get(10, ppII).toString();
				pp_date = Integer.parseInt(strPPDate);
				if (date == pp_date) // priceSheetLine already exists at date
				{
					pos = ppII;
					return pos;
				}
				if (date > pp_date)
				{
					// The dates are scanned from the last position back, so the first date smaller
					// than the target fixes the slot just after it; e.g. dates 100,200,300 and
					// target 250 stop at position 2 and return -3.
					pos = -ppII - 1;
					return pos;
				}
			}
			catch (NumberFormatException ex)
			{
				LOGGER.warn("PriceSheetMaint.findDateInPPData() - strPPDate not integer", ex,
				            " " + "Product=[" + product + "] " + "ppII=[" + ppII + "] " + "strPPDate=["
				            + strPPDate + "]");
			}
		}
		// When every stored date is larger than the target, or the record has no dates, -1 is
		// returned, so callers insert the new date at position 1.
		return pos;
	}

	protected EclipseTableColumn createPriceColumn(String name)
	{
		return TableColumnFactory.createNumberColumn(name, 3, 3, true, true,
		        false, false, PRICE_WIDTH, PRICE_WIDTH,
		        PRICE_WIDTH, 0, null, true);
	}

	protected EclipseTableColumn createUMColumn()
	{
		return TableColumnFactory.createInputTableColumn("UOM", null, -1, true,
		        false, UM_WIDTH, UM_WIDTH, UM_WIDTH);
	}

	protected EclipseTableColumn createPerColumn()
	{
		return TableColumnFactory.createNumberColumn("Per Qty", 0, 0, true, true,
		        false, false, PER_WIDTH, PER_WIDTH,
		        PER_WIDTH, 0, null);
	}

	protected void setTableData(EDynArray pp_data, int date_ct)
	{
		EDynArray basis_numbers = getBasisNumbers();
		int basis_ct = basis_numbers.dcount();
		// One slot per grid column: UOM, Per Qty and each basis.
		nextValidPastInheritanceRow = new int[basis_ct + 2];
		EclipseTableColumn[] columns = new EclipseTableColumn[basis_ct + 2];
		columns[0] = createUMColumn();
		columns[1] = createPerColumn();

		EDynArray data = new EDynArray();

		// if this sheet has no price dates show the first UOM and per qty
		if (date_ct > 0 && "".equals(pp_data.toString(10)))
		{
			data.set(2, 1, pp_data.get(2, 1));
			data.set(2, 2, pp_data.get(3, 1));
		}

		for (int col = 1; col <= basis_ct; col++)
		{
			int base = Tools.uniInt(basis_numbers.get(col));
			String name = new EDynArray(price_line.getField(PriceLine.BASIS)).get(1, base).toString();
			columns[col + 1] = createPriceColumn(name);

			// Currency row from price_line CURR.DATA
			EDynArray value = price_line.getEField(PriceLine.CURR_DATA).get(1, base);
			// The currency value fills both subvalues of the Currency row cell.
			data.set(1, col + 2, 1, value);
			data.set(1, col + 2, 2, value);

			if (!"".equals(pp_data.toString(10))) // Verify if the price sheet has price changes
			{
				for (int row = 1; row <= date_ct; row++)
				{
					String cur_date = row_dates.get(1, row).toString();
					String unitOfMeasure = "";
					String perQty = "";
					String basis = "";
					int pos = findDateInPPData(cur_date, pp_data);
					if (pos > 0)
					{
						unitOfMeasure = pp_data.get(2, pos).toString();
						perQty = pp_data.get(3, pos).toString();
						basis = pp_data.get(10 + base, pos).toString();
					}
					data.set(row + 1, 1, unitOfMeasure);
					data.set(row + 1, 2, perQty);
					data.set(row + 1, col + 2, basis);
				}
			}
		}

		// we filled a table with all dates - but not always showing all
		// if view all date options unselected don't show blank dates
		// only keep if other fields filled in.
		if (!view_all_eff_datesCB.isSelected())
			deleteRowsWithNothingButDate(data, date_ct + 1, basis_ct + 2);

		data_grid.setTableColumns(columns);
		data_grid.setRowHeaders(ROW_HEADERS);
		data_grid.setData(data);

		// More than two rows means there is a date row besides Currency; row 1 is then the newest
		// date.
		if (data_grid.getRowCount() > 2) // do not select cell on empty pricesheet
			data_grid.selectCellAt(1, 0);

		setAllInheritedValues();
	}

	private void setAllInheritedValues()
	{
		EDynArray basis_numbers = getBasisNumbers();
		int basis_ct = basis_numbers.dcount();
		int rowCount = data_grid.getRowCount();
		// The inheritance cursor is reset so each pass searches from the top.
		nextValidPastInheritanceRow = new int[basis_ct + 2];
		for (int row = 1; row < rowCount; row++)
		{
			// The loop bounds come from the basis count, so the UOM and Per Qty pass only runs
			// while col is 0 or 1 of this same loop.
			for (int col = 0; col < basis_ct; col++)
			{
				// Inherit any new values using a tilde to indicate inheritance.
				setOneInheritedValue(row, col);

				// UOM and per qty columns should always inherit from past if possible
				if (col == 0 || col == 1)
				{
					setInheritFromPast(row, col);
				}
			}
		}

	}

	private void setOneInheritedValue(int row, int col)
	{
		// Need to find the price line basis to see if we can inherit data from another price sheet.
		int base = Tools.uniInt(basis_numbers.get(col + 1));
		String name = new EDynArray(price_line.getField(PriceLine.BASIS)).get(1, base).toString();
		// The basis name is looked up again to find its slot in USE_TILDE.
		int pos = Tools.locate(name, price_line.getEField(PriceLine.BASIS), 1, 0);

		// If we find the position of the basis then check to see if we
		// are using a tilde.
		boolean inherit = false;
		if (pos > 0)
		{
			EDynArray inhs = price_line.getEField(PriceLine.USE_TILDE);
			inherit = Tools.uniBoolean(inhs.get(1, pos));

			// Disable tildes if we are on the default pricesheet.
			String defaultID = product.getField(Product.PRICE_LINE).toString() + "~";
			String priceSheetID = price_sheet.getID();
			if (priceSheetID.equals(defaultID))
			{
				inherit = false;
			}
		}

		if (Tools.trim(data_grid.getIDValueAtAbsolute(row, col + 2)).equals(""))
		{
			if (inherit)
			{
				int datePos = findDatePos(row, base);
				if (datePos != 0)
				{
					double value = 0;
					String dispVal = "";
					// Default prices are stored with three implied decimals; the oconv with 3
					// converts them for display.
					String rawPrice = Tools.trim(dflt_pp_data.get(base + 10, datePos).toString());
					if (!rawPrice.equals(""))
					{
						value = Tools.uniDouble(Tools.oconvMR(rawPrice, 3));
						DecimalFormat df = new DecimalFormat("#.000");
						dispVal = df.format(value);

						//set the ~ symbol
						dispVal = "~" + dispVal;
					}

					if (dispVal.equals(""))
					{
						setInheritFromPast(row, col + 2);
					}
					else
					{
						data_grid.setDisplayValueAt(dispVal, row, col + 2, false);
						((AbstractEclipseCellRenderer) data_grid.getCellRenderer(row, col + 2))
						.setDefaultValueAt(row, col + 2, true);
					}
				}
			}
			else
			{
				setInheritFromPast(row, col + 2);
			}
		}
		else
		{
			((AbstractEclipseCellRenderer) data_grid.getCellRenderer(row, col + 2))
			.setDefaultValueAt(row, col + 2, false);
		}
	}

	private void setInheritFromPast(int row, int col)
	{
		boolean inherited = false;
		int rowCount = data_grid.getRowCount();
		if (data_grid.getIDValueAtAbsolute(row, col).equals(""))
		{
			// nextValidPastInheritanceRow caches the row of the last found value per column so
			// later rows reuse it; -1 means none remains below.
			int nextRow = nextValidPastInheritanceRow[col];
			if (nextRow != -1)
			{
				if (nextRow <= row)
				{
					// look for a new one after our position.
					int start = row + 1;
					// From the last row the search starts at that row itself.
					if (start == rowCount)
						start = rowCount - 1;
					for (int trow = start; trow < rowCount && !inherited; trow++)
					{
						String value = Tools.trim(data_grid.getIDValueAtAbsolute(trow, col));
						if (!value.isEmpty())
						{
							setPastInheritedValue(value, row, col);
							inherited = true;
							nextValidPastInheritanceRow[col] = trow;
						}
					}
					if (!inherited)
						nextValidPastInheritanceRow[col] = -1;
				}
				else
				{
					String value = Tools.trim(data_grid.getIDValueAtAbsolute(nextRow, col));
					setPastInheritedValue(value, row, col);
					inherited = true;
				}
			}
		}
		((AbstractEclipseCellRenderer) data_grid.getCellRenderer(row, col))
		.setDefaultValueAt(row, col, inherited);
		if (!inherited)
			data_grid.setDisplayValueAt("", row, col, false);
	}

	private void setPastInheritedValue(String value, int row, int col)
	{
		String dispVal = value;

		// If it's not a basis then don't convert
		if (col >= 2)
		{
			try
			{
				double doubleValue = Double.parseDouble(Tools.oconvMR(dispVal, 3));
				DecimalFormat df = new DecimalFormat("#.000");
				dispVal = df.format(doubleValue);
				//set the ^ symbol
				dispVal = "^" + dispVal;
			}
			catch (Exception e)
			{
				dispVal = "";
				LOGGER.error("Could not perform the double conversion on " + value, e);
			}
		}
		data_grid.setDisplayValueAt(dispVal, row, col, false);
	}

	private int findDatePos(int row, int base)
	{
		// Get the current row's per qty and see find the per qty for the
		// best possible effective date.  First select using the current
		// row's date.
		String per = data_grid.getIDValueAtAbsolute(row, 1);
		if (per.equals(""))
		{
			// There is no per so search the following rows for another one
			int rowCount = data_grid.getRowCount();
			int start = row + 1;
			if (start == rowCount)
				start = rowCount - 1;
			for (int trow = start; trow < rowCount; trow++)
			{
				String value = data_grid.getIDValueAtAbsolute(trow, 1);
				if (!value.equals(""))
				{
					per = value;
					break;
				}
			}
		}
		// The default record is searched by this row's date, then by the latest earlier date with
		// a matching Per Qty and a non-blank price.
		int local_eff_date = row_dates.get(1, row).toInt();
		int datePos = dflt_pp_data.locate(local_eff_date, 10, 0);
		boolean perMatch = true;
		boolean blankDfltVal = false;
		if (datePos >= 1)
		{
			String dfltPer = dflt_pp_data.get(3, datePos).toString();
			if (dfltPer.equals(""))
			{
				// A blank Per Qty in the default record inherits from the nearest earlier date.
				for (int x = datePos - 1; x >= 1; x--)
				{
					String tPer = dflt_pp_data.get(3, x).toString();
					if (!tPer.equals(""))
					{
						dfltPer = tPer;
						break;
					}
				}
			}
			if (!per.equals(dfltPer))
				perMatch = false;
			if (!dflt_pp_data.get(base + 10, datePos).toString().equals(""))
				blankDfltVal = false;
			else
				blankDfltVal = true;

		}
		if (datePos < 1 || !perMatch || blankDfltVal)
		{
			// Traverse through all default pps and find the largest effective date just before the new
			// data is being added. and same per qty.
			int dpos = dflt_pp_data.dcount(10);
			for (; dpos >= 1; dpos--)
			{
				datePos = dpos;
				if (dflt_pp_data.get(10, dpos).toInt() < local_eff_date)
				{
					String dfltPer = dflt_pp_data.get(3, datePos).toString();
					if (dfltPer.equals(""))
					{
						for (int x = datePos - 1; x >= 1; x--)
						{
							String tPer = dflt_pp_data.get(3, x).toString();
							if (!tPer.equals(""))
							{
								dfltPer = tPer;
								break;
							}
						}
					}
					if (per.equals(dfltPer))
					{
						if (!dflt_pp_data.get(base + 10, datePos).toString().equals(""))
						{
							perMatch = true;
							break;
						}
					}
				}
			}
		}
		// 0 means no default price applies; the check also rejects the first default date when it
		// is later than this row.
		if (datePos == -1 || (datePos == 1 && dflt_pp_data.get(10, datePos).toInt() > local_eff_date) || !perMatch)
			datePos = 0;

		return datePos;
	}

	public void closeWindow()
	{
		super.closeWindow();
	}

	/**
	 * Calls JAVA.PRICE.SHEET.LIST to get a list of valid price sheets.
	 */
	protected EDynArray getValidSheetsFromHost()
	{
		EDynArray sheets = new EDynArray();
		try
		{
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.PRICE.SHEET.LIST", 3);
			sub.setArg(0, product.getID());
			sub.setArg(2, product.getField(Product.PRICE_LINE));
			sub.call();
			sheets.setValue(sub.getArg(1));
		}
		catch (Exception ex)
		{
			String msg = "Error encountered while calling JAVA.PRICE.SHEET.LIST\n" + " PriceSheetMaint.getValidSheets() - " +
			             "product id=[" + product.getID() + "]";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
		setValidSheets(sheets);
		return sheets;
	}

	// ---------------------------------------------------------------------------
	// design related methods
	// ---------------------------------------------------------------------------
	public void initContent()
	{
		priceSheetMaintLevel = Authorization.getLevel("PRICE.SHEET.MAINT");
		// create components
		data_grid = createDataGrid();
		data_grid.setName("priceSheetTable");
		data_grid.setEnterToTabMap();

		// set up this component
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(data_grid.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		setTitle("Price Sheet Maintenance - " + product.getField(Product.DESC_LINE_1));
	}

	protected DataGrid createDataGrid()
	{
		EclipseTableColumn[] column = new EclipseTableColumn[2];
		column[0] = createUMColumn();
		column[1] = createPerColumn();
		DataGrid grid = new DataGrid(column, new EDynArray("Currency"));
		today = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		// A missing or blank control record leaves editing unlimited.
		EDynArray crec = Tools.readControlRecord("DAYS.CAN.EDIT.PRICE");
		if (crec != null && !crec.get(1, 1).equals(""))
			editDays = crec.get(1, 1).toInt();
		else
			editDays = 99999; // unlimited

		boolean editingAllowed = (priceSheetMaintLevel > 1);
		grid.setEnabled(editingAllowed);
		setViewOnly(!editingAllowed);
		grid.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		grid.addTableInputChangeListener(this);
		grid.getSelectionModel().addListSelectionListener(this);
		grid.setVisibleRowCount(7);
		grid.setHelpID("gridTable");

		grid.setEditabilityVerifier(new EditabilityVerifier()
		{
			public boolean verifyEditability(int row, int col)
			{
				// Row 0 is the Currency row and cannot be edited.
				boolean editOk = row != 0; // header is never ok
				if (editOk)
				{
					// Level 2 may edit only prices on the newest date row, and an existing price
					// only while that date is at most editDays old.
					if (priceSheetMaintLevel == 2)
					{
						editOk = false;
						if (row == 1 && col > 1) // first entry row, price columns
						{
							// an existing price may only be changed while its date is recent enough;
							// a blank or zero price may always be entered
							if (!data_grid.getIDValueAt(row, col).equals("0") &&
							        !data_grid.getIDValueAt(row, col).isEmpty())
							{
								if (row_dates.get(1, 1).toInt() >=
								        today - editDays)
									editOk = true;
							}
							else
								editOk = true;
						}
					}
				}

				int base = Tools.uniInt(basis_numbers.get(col > 1 ? col - 1 : col + 1));
				String name = new EDynArray(price_line.getField(PriceLine.BASIS)).get(1, base).toString();
				int pos = Tools.locate(name, price_line.getEField(PriceLine.BASIS), 1, 0);

				// If we find the position of the basis then check to see if we
				// are using a tilde.
				boolean inherit = false;
				if (pos > 0)
				{
					EDynArray inhs = price_line.getEField(PriceLine.USE_TILDE);
					inherit = Tools.uniBoolean(inhs.get(1, pos));

					// Disable tildes if we are on the default pricesheet.
					String defaultID = product.getField(Product.PRICE_LINE).toString() +
					                   "~";
					String priceSheetID = price_sheet.getID();
					if (priceSheetID.equals(defaultID))
					{
						inherit = false;
					}
				}

				// On a sheet id with a second tilde field, tilde-inherited bases need level 4 to
				// edit.
				if (!Tools.field(price_sheet.getDisplayString(), '~', 2).equals(""))
					if (inherit && priceSheetMaintLevel < 4)
						editOk = false;

				// The default sheet, ending in a bare tilde, needs level 5 to edit.
				if (price_sheet.getDisplayString().endsWith("~") && Tools.field(price_sheet.getDisplayString(), '~', 2).equals(""))
					if (priceSheetMaintLevel < 5)
						editOk = false;

				return editOk;
			}
		});
		addViewOnlyComponent(grid);
		addIDOnlyComponent(grid);

		return grid;
	}

	protected JPanel createTopPanel()
	{
		description = new InputField("description_inp", null, -1, false);
		description.setDisplayString(product.getDescription());
		description.setEditable(false);

		sheet_validation = new DataValidation("");
		price_sheet = new InputField("price_sheet_inp", sheet_validation, -1, true);
		price_sheet.addInputChangeListener(this);

		JPanel top = new JPanel(new BorderLayout(5, 0));
		InputPanel p = new InputPanel();
		p.add("Description", description);
		p.add("Price Sheet", price_sheet);
		top.add(p, BorderLayout.NORTH);
		top.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 2));
		return top;
	}

	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar status_bar = new EclipseStatusBar();
		ELabel product_label = new ELabel("product_lbl", product.getID());
		per_qty = new ELabel("per_qty_lbl");
		status_label = new ELabel("status_lbl");	// shows "New Item" for a product without price data
		per_um = new ELabel("per_um_lbl");
		status_bar.add("Product : ", product_label, 25, 1);
		status_bar.add("Per UM : ", per_um, 10, 0);
		status_bar.add("Per Qty : ", per_qty, 10, 0);
		status_bar.add("", status_label, 10, 0);
		status_bar.add("", getViewOnlyLabel(), 10, 0);

		status_label.setForeground(Color.red);
		return status_bar;
	}

	public EDynArray getPriceLineBranch()
	{
		return pl_brch;
	}

	private void setPriceLineBranch(EDynArray pl_brch)
	{
		this.pl_brch = pl_brch;
	}

	public EDynArray getBasisNumbers()
	{
		return basis_numbers;
	}

	public EDynArray getValidSheets()
	{
		return valid_sheets;
	}

	private void setBasisNumbers(EDynArray basis_numbers)
	{
		this.basis_numbers = basis_numbers;
	}

	private void setValidSheets(EDynArray valid_sheets)
	{
		this.valid_sheets = valid_sheets;

	}

	protected void initializeSettings()
	{
		Boolean temp;
		temp = Boolean.valueOf(getScreenSetting(view_all_eff_dates_SETTING));
		view_all_eff_datesCB.setSelected(temp.booleanValue());
	}

	private void syncTablePriceLineDates(EDynArray old_pline_dates, EDynArray new_pline_dates)
	{
		EDynArray new_row_headers = new EDynArray(ROW_HEADERS);
		EDynArray new_row_dates = new EDynArray(row_dates);
		boolean is_header_changed = false;

		int row_ct = data_grid.getRowCount();
		// Matches each shown date to its old position in pline.brch and takes the changed date at
		// that same position.
		for (int table_row = 2; table_row <= row_ct; table_row++)
		{
			String table_date = row_dates.get(1, table_row - 1).toString();

			int pline_date_pos = old_pline_dates.locate(table_date, 1, 1);
			if (pline_date_pos > 0)
			{
				// The date was found in the pline.brch, so check the new value.
				String old_date = old_pline_dates.toString(1, pline_date_pos);
				String new_date = new_pline_dates.toString(1, pline_date_pos);
				if (!old_date.equals(new_date))
				{
					// Update the old screen row header and row_dates to reflect new date changes.
					is_header_changed = true;
					String formated_new_date = ToolsDateTime.convertEclipseDate(new_date);
					new_row_headers.set(table_row, formated_new_date);
					new_row_dates.set(1, table_row - 1, new_date);
				}
			}
		}

		if (is_header_changed)
		{
			data_grid.setRowHeaders(new_row_headers);
			ROW_HEADERS.setValue(new_row_headers);
			row_dates = new_row_dates;
		}
	}

	private EDynArray getCurrentHostPPData()
	{
		return current_host_pp_data;
	}

	private void setCurrentHostPPData(EDynArray current_host_pp_data)
	{
		this.current_host_pp_data = current_host_pp_data;
	}

	private EDynArray getOriginalHostPPData()
	{
		return original_host_pp_data;
	}

	private void setOriginalHostPPData(EDynArray original_host_pp_data)
	{
		this.original_host_pp_data = original_host_pp_data;
		setCurrentHostPPData(original_host_pp_data);
	}

	private void toggleEffDates()
	{
		// When menu item toggled, redisplay the sheet
		// and make sure the product price current data is updated
		if (getCurrentHostPPData() != null)
		{
			EDynArray merged_pp_data = buildProdPriceData();
			displaySheet(merged_pp_data);
			setCurrentHostPPData(merged_pp_data);
		}

		// Save state of view_all_eff_datesCB
		Boolean temp = view_all_eff_datesCB.isSelected();
		setScreenSetting(view_all_eff_dates_SETTING, temp.toString());
	}

	protected int deleteRowsWithNothingButDate(EDynArray data_for_table, int row_ct, int col_ct)
	{
		int deleted_row_ct = 0;
		boolean hasNewDates = newDates != null && newDates.size() > 0;
		boolean is_row_all_blank = true;
		// Rows are removed from the bottom up so earlier row indexes stay valid; row 1, the
		// Currency row, is kept.
		for (int row = row_ct; row >= 2; row--)
		{
			if (hasNewDates)
			{
				String value = row_dates.get(1, row - 1).toString();
				// Dates added in the dates dialog are kept even when blank.
				if (newDates.contains(value))
					continue;
			}
			is_row_all_blank = true;
			for (int col = 1; col <= col_ct; col++)
			{
				String value = data_for_table.get(row, col).toString();
				value = value.trim();
				if (value != null && !value.equals(""))
				{
					is_row_all_blank = false;
					break;
				}
			}

			if (is_row_all_blank)
			{
				deleted_row_ct += 1;
				data_for_table.delete(row);
				ROW_HEADERS.delete(row);
				// row_dates has no Currency entry, so row n maps to date n-1.
				row_dates.delete(1, row - 1);
			}
		}

		return deleted_row_ct;
	}

	protected EDynArray getTableIDValues()
	{
		int row_ct = data_grid.getRowCount();
		int col_ct = data_grid.getColumnCount();
		EDynArray id_values = new EDynArray();

		// Values are stored 1-based, so grid row 0 lands at position 1.
		for (int row = 0; row < row_ct; row++)
		{
			for (int col = 0; col < col_ct; col++)
			{
				String value = data_grid.getIDValueAt(row, col);
				id_values.set(row + 1, col + 1, value);
			}
		}
		return id_values;

	}

	// ---------------------------------------------------------------------------
	// instance variables
	// ---------------------------------------------------------------------------
	private List<String> newDates = new ArrayList<String>();
	protected boolean changed;
	protected boolean new_item;
	protected Product product;
	protected EDynArray price_sheet_list;               // Start with this list if not NULL.
	protected PriceLine price_line;
	protected EDynArray pl_brch; // this is a save of pline.brch record for effective date screen use
	protected EDynArray original_host_pp_data;
	protected EDynArray current_host_pp_data;
	protected EDynArray dflt_pp_data;
	protected EDynArray basis_numbers;
	protected DataGrid data_grid;
	protected JScrollPane scroll_pane;
	protected DataValidation sheet_validation;
	protected InputField price_sheet;
	protected InputField description;

	protected ELabel status_label;
	protected ELabel per_um;
	protected ELabel per_qty;
	protected int[] nextValidPastInheritanceRow;

	private EDynArray valid_sheets;                         // Contains the list of valid sheets.

	private EDynArray ROW_HEADERS = new EDynArray();   	// Row Headers
	protected EDynArray row_dates = new EDynArray();   	// Dates of the table rows
	private ECheckBoxMenuItem view_all_eff_datesCB;
	public static final String view_all_eff_dates_SETTING = "viewAllEffDates_SETTING";
	protected int priceSheetMaintLevel = 0;
	protected int editDays = 99999;
	protected int today;

	public final static String ACTION_CMD_ViewAllEffectiveDates = "ACTION_CMD_ViewAllEffectiveDates";
	protected static final int PRICE_WIDTH = 15;
	protected static final int UM_WIDTH = 6;
	protected static final int PER_WIDTH = 10;

	private static final String CLASS_NAME = PriceSheetMaint.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
