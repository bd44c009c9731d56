package com.obnedor.orderentry;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionListener;
import java.util.Date;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OEScheduleItem
extends ContentPane
implements ActionListener, InputChangeListener, TableInputChangeListener, EditabilityVerifier, ListSelectionListener
{
	protected long uom_qty;
	protected long pack_qty;
	
	protected Ledger order;
	
	protected String pack_alpha;
	protected EDynArray prd_br;
	private static final String CLASS_NAME = OEScheduleItem.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	protected boolean abc_logged;
	protected boolean abc_log_ok;
	protected String acd = "";
	protected int abc_logging_row = -1;
	protected boolean repriceKeepCost = false;
	protected String repriceShipId;
	protected EMenuItem view_tag_item;
	protected EMenuItem view_tag_mitem;
	protected EMenuItem create_work_item;
	protected EMenuItem create_work_mitem;
	protected LedgerDetail ld_array;
	protected String ldid;
	protected NumberInput open_qty_field;
	protected EclipseTable ship_table;
	protected EDynArray ship_ids;
	protected EDynArray ship_qtys;
	protected EDynArray ldidListWIP;
	protected Product product;
	protected OEScheduleRelatedItemData tagAlongData = new OEScheduleRelatedItemData();
	protected String update_ship_branch = "";
	
	protected ELabel messageLabel = new ELabel ("msg");
	
	protected void editSplitLocations (int selectedRow, LineData data)
	{
		if (order.getMode().equals("W"))
		{ // handle the WIP situation
			editSplitLocationsWIP (selectedRow, data);
		}
		else
		{
			if (order.getMode ().equals ("S"))
			{
				if ( Tools.uniBoolean (getProduct ().getField (Product.LICENSE_FLAG)) )
				{
					EclipseOptionPane.showErrorMessage ("licenseError", this, 
						"Cannot split locations on license products.");
					return;
				}
			}
				
			if ( isViewOnly() )
				return;
			
			if (data.getShipQuantity () == 0)
			{
				EclipseOptionPane.showErrorMessage ("InvalidGeneration", this, "Invalid Generation!");
				return;
			}
			
			if ( data.getQuantityType ().equals ("P") )
				return;
			
			EDynArray nshp_locs; 
			EDynArray nshp_qtys;
			int sv_gen;
			EDynArray pass_shp_qty;
			EDynArray pass_locs;
			if (data.getShipGen () > 0)
			{
				sv_gen = order.getGen ();
				order.setGen (data.getShipGen ());
				pass_shp_qty = new EDynArray (Long.toString (data.getShipQuantity ()));
				pass_locs = new EDynArray (data.getQuantityType () + "~" + data.getLocation ());
				// The gen switch is undone only after the dialog branch completes; a line with
				// ship gen 0 leaves the order gen untouched, so nothing is restored.
				OEScheduleSplitLocation splt_loc = new OEScheduleSplitLocation (order, ld_array, pass_shp_qty, pass_locs, "");
				String result = EclipseWindowController.showDialog (this, splt_loc, true);
				// Results are compared by reference, so this relies on the dialog returning the
				// same interned string literal; an equal but separately built string falls through
				// to no action.
				if (result == "kit updated" )
				{
					this.updateLine(data);
				}
				else
				{
					if (result == "updated")
					{
						nshp_locs = splt_loc.getSplitLocations ();
						nshp_qtys = splt_loc.getSplitQtys ();
						int ct = nshp_locs.dcount ();
						// The edited row's quantity is zeroed first, then each split location's
						// quantity is added back, either into a matching ship id or into a newly
						// inserted one.
						ship_qtys.set (selectedRow+1, "0");
						for (int i = 1; i <= ct; i++)
						{
							String qty_type = Tools.field (nshp_locs.toString(i), "~", 1);
							String location = Tools.field (nshp_locs.toString(i), "~", 2);
							long ship_qty = nshp_qtys.toLong (i);
							String ship_id = Tools.padRight (data.getShipDate (), '0', 6); // this is the current ship date
							ship_id += "~" + data.getShipBranch ();
							ship_id += "~" + qty_type;
							ship_id += "~" + location;
							ship_id += "~" + data.getShipStatus ();
							ship_id += "~" + data.getShipInvoice ();
							// The gen slot is left empty so the split quantity merges with any
							// existing ungenerated entry that has the same date, branch, type,
							// location, status, invoice and require date.
							ship_id += "~"; // no gen
							ship_id += "~" + data.getRequireDate ();
							// A negative result is the sorted insertion point, so ship_ids stays
							// in ascending order and ship_qtys gets a matching empty slot at the
							// same index to keep both arrays parallel.
							int pos = Tools.locate (ship_id, ship_ids, (int)0, "AL");
							int real_pos = -1;
							if (pos < 1)
							{ // the ID isn't in there
								real_pos = -1*pos;
								ship_ids.insert (real_pos, ship_id);
								ship_qtys.insert (real_pos, "");
							}
							else
							{
								real_pos = pos;
							}
							// An inserted slot holds "" and is read as 0, so a new id starts with
							// just the split quantity.
							long current_qty = ship_qtys.toLong (real_pos);
							ship_qtys.set (real_pos, current_qty + ship_qty);
						}
						this.updateLine (data);
					}
				}
				order.setGen (sv_gen);
			}
			
		}
	}
	
	/**
	 * WIP lines are split directly on the ledger detail for the current gen, then saved through
	 * OE.UPDATE.LDID and reloaded.
	 */
	protected void editSplitLocationsWIP (int selectedRow, LineData data)
	{
		if ( isViewOnly() )
			return;
		int sv_gen;
		EDynArray pass_shp_qty;
		EDynArray pass_locs;
		sv_gen = order.getGen ();
		
		pass_shp_qty = new EDynArray ();
		pass_locs = new EDynArray ();
		
		// Each product type entry is passed with its stock plus nonstock quantity; for example 5
		// shipped and 3 nonstock on one type is passed as 8.
		int typ_ct = ld_array.getEField(LedgerDetail.PROD_TYPE, order.getGen()).dcount(1, 1);
		for (int tn = 1; tn <= typ_ct; tn++)
		{
			pass_locs.set(tn, ld_array.getField(LedgerDetail.PROD_TYPE, order.getGen(), tn));
			
			int qty_sum = Tools.uniInt ( ld_array.getField(LedgerDetail.QTY_SHIPPED, order.getGen(), tn) )
				+ Tools.uniInt (ld_array.getField(LedgerDetail.QTY_NONSTK, order.getGen(), tn));
			
			pass_shp_qty.set(tn, qty_sum);
		}
		
		OEScheduleSplitLocation splt_loc = new OEScheduleSplitLocation (order, ld_array, pass_shp_qty, pass_locs, "");
		
		String result = EclipseWindowController.showDialog (this, splt_loc, true);
		if (result == "updated")
		{
			EDynArray nshp_locs = splt_loc.getSplitLocations();
			EDynArray nshp_qtys = splt_loc.getSplitQtys();
			int ct = nshp_locs.dcount ();
			// The three multivalued fields are cleared together so the split result fully replaces
			// them instead of being added to the old values.
			ld_array.setField(LedgerDetail.QTY_SHIPPED, order.getGen(), "");
			ld_array.setField(LedgerDetail.QTY_NONSTK, order.getGen(), "");
			ld_array.setField(LedgerDetail.PROD_TYPE, order.getGen(), "");
			for (int i = 1; i <= ct; i++)
			{
				String qty_type = Tools.field (nshp_locs.toString(i), "~", 1);
				// A location already added earlier in this loop is found and its quantity summed;
				// otherwise the negative insertion point is flipped to give the new position.
				int pos = Tools.locate(nshp_locs.toString(i), ld_array.getEField(LedgerDetail.PROD_TYPE, order.getGen()), 1);
				if (pos < 1)
					pos *= -1;
				ld_array.setField(LedgerDetail.PROD_TYPE, order.getGen(), pos, nshp_locs.toString(i));
				// Types S and E count as stock and go to QTY_SHIPPED; every other type counts as
				// nonstock.
				if(qty_type.equals("S") || qty_type.equals("E"))
				{
					int new_qty = ld_array.getEField(LedgerDetail.QTY_SHIPPED, order.getGen(), pos).toInt() + Integer.parseInt(nshp_qtys.toString(i));
					ld_array.setField(LedgerDetail.QTY_SHIPPED, order.getGen(), pos, new_qty);
				}
				else
				{
					int new_qty = ld_array.getEField(LedgerDetail.QTY_NONSTK, order.getGen(), pos).toInt() + Integer.parseInt(nshp_qtys.toString(i));
					ld_array.setField(LedgerDetail.QTY_NONSTK, order.getGen(), pos, new_qty);
				}
			}
			
			try
			{
				// The sign sent to the subroutine is 1 only when the summed ordered quantity is
				// positive; zero or negative sends -1.
				int wip_qsign = -1;
				if(Tools.sum(ld_array.getField(LedgerDetail.QTY_ORDERED)) > 0)
				{
					wip_qsign = 1;
				}
				OESubroutine subr = new OESubroutine(order, "OE.UPDATE.LDID", 7, true, ldid, ld_array.getValue().toString());
				subr.setArg(0, ldid);
				subr.setArg(1, order.getID());
				subr.setArg(2, "" + order.getGen());
				subr.setArg(4, wip_qsign);
				subr.setArg(5, ldidListWIP.lower(1));
				subr.call ();
				
				// The screen is reloaded only after a successful call; on failure the exception is
				// logged and the old view stays.
				getData();
			}
			catch (Exception ex)
			{
				LOGGER.error("Failed to complete subroutine call to OE.UPDATE.LDID.", ex );
			}
		}
		
		order.setGen (sv_gen);
	}
	
	// Returns the ordered quantity of a line (stock plus nonstock quantity)
	protected long getOrderQuantity ()
	{
		// Tools.sum returns doubles, so add them before converting to long.
		double stk_qty = Tools.sum (ld_array.getField (LedgerDetail.QTY_SHIPPED));
		double non_qty = Tools.sum (ld_array.getField (LedgerDetail.QTY_NONSTK) );
		return (long)(stk_qty + non_qty);
	} /* getOrderQuantity */
	
	// -------------------------------------------------------------------------------
	// InputChangeListener
	// -------------------------------------------------------------------------------
	public void inputValueChanged (InputChangeEvent evt)
	{
		Object src = evt.getSource();
		//Inputs on Header
		if (src.equals(this.open_qty_field))
		{
			String mode = order.getMode();
			String old_qty_string = evt.getOldID();
			long new_qty;
			// The first value of prd_br holds the minimum pack quantity in base units.
			long minimum_pack = Tools.uniLong (prd_br.get(1));
			boolean update_ok = true;
			
			// Do we have tag along products?
			// Are there related product rows set to be mandatory?
			
			long new_open = Tools.uniLong (open_qty_field.getID());
			

			
			if(tagAlongData.isTagAlong && tagAlongData.isTagAlongRequired())
			{
				// For a required related product, open quantity may not drop below the tag-along
				// quantity times the parent's ordered quantity, negated.
				if(new_open < (tagAlongData.getTagAlongQty()*-1*tagAlongData.getParentQo()))
				{
					String msg = "This is a required related product. Open Qty cannot be lower than what is required\u00fe by :" + tagAlongData.getProductDescription();
					EclipseOptionPane.showErrorMessage("e1", this, msg);
					open_qty_field.setValue(evt.getOldID());
					return;
				}
			}
			
			// use the old qty string here, not the ledger qty
			long qo_diff = (new_open - Tools.uniLong (old_qty_string))*uom_qty;
			
			if (mode.equals("S"))
			{
				if (new_open > 0 && qo_diff > 0 )
				{
					if ( Tools.uniBoolean (getProduct ().getField (Product.LICENSE_FLAG)) )
					{
						EclipseOptionPane.showErrorMessage ("licenseError", this, 
							"Cannot increase quantity on license products.");
						open_qty_field.setValue(old_qty_string);
						return;
					}
				}
			}
			
			// selling below minimum pack needs authorization
			new_qty =  Tools.uniLong (ld_array.getField(LedgerDetail.QTY_ORDERED)) * order.getQSign () + qo_diff;
			if ( mode.equals ("S") )
			{
				if (minimum_pack <= 1){ /* attempting to sell below minimum package qty is ok at 1 */ }
				else
				{
					// A multiple of the minimum pack passes without prompting; for example 24 with
					// a pack of 12.
					if ( new_qty % minimum_pack == 0 ){ /* attempting to do so on a minimum pack boundary is ok */ }
					else
					{
						
						// The minimum pack is shown in package units by dividing by pack_qty.
						String prompt = "Sell below the minimum package quantity of " + (minimum_pack/pack_qty) + pack_alpha;
						String user = OrderTools.isUserAuthorized (prompt,"SOE.PACKAGE.QTY", this, order);
						// An empty user back from the authorization means it was refused, and the
						// old quantity is put back.
						if( user.equals("")) {
							update_ok = false;
						}
					}
				}
			}
			
			if ( update_ok )
			{
				updateOpenQty(new_qty, new_open, old_qty_string);
			}
			else
			{ // return the old value to the open qty
				open_qty_field.setValue(old_qty_string);
			}
		}
	}
	
	// --------------------------------------------------------------------------------
	// TableInputChangeListener
	// --------------------------------------------------------------------------------
	public void inputValueChanged (TableInputChangeEvent evt)
	{
		boolean update_ok = true;
		String new_value = "";
		String old_value = "";
		String old_disp = "";
		int row = -1;
		int col = -1;
		
		row = evt.getRow ();
		col = evt.getColumn ();
		new_value = evt.getNewID ();
		old_value = evt.getOldID ();
		old_disp = evt.getOldDisplayString ();
		int changeDate;
		Date newDate;
		if ((row >= 0) && (col >= 0))
		{
			// Cleared before each cell edit so a branch change from an earlier edit does not carry
			// over.
			update_ship_branch = "";
			switch (col)
			{
				case 0: //Ship Date
					
					//Advanced Delivery scenario
					if (Tools.uniBoolean(order.getField(Ledger.ADVANCE_DELIVERY)))
					{
						// The date delta is the new ship date minus today in the Eclipse
						// day-number format.
						changeDate = Tools.uniInt(new_value) - Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new java.util.Date()));
						EDynArray out_svia = new EDynArray();
						int adv_terrID = OrderTools.locateAdvDelivInTerritory(order.getField(Ledger.STOCK_BRANCH),"", order.getField(Ledger.SHIP_VIA),order.getMode(), order.getOrderStatus(),true,out_svia,changeDate,order, false, null);
						// If adv_terrID > -1 then we are under advance delivery Territory terms
						
						if (adv_terrID > -1)
						{
							newDate = OrderTools.getAdvShipDate(order.getField(Ledger.SHIP_BRANCH), out_svia.get(1).toString(), changeDate, this);
							new_value = ToolsDateTime.convertDateJavaToEclipse(newDate);
						}
					}
					
					update_ok = updateShipDate (row, new_value, "");
					if (update_ok)
					{
						String comment = "Ship Date changed from : " + ToolsDateTime.convertEclipseDate(old_value).toString() + " to " + ToolsDateTime.convertEclipseDate(new_value).toString();
						OrderTools.addComment(order, comment , "" + order.getGen());
					}
					break;
				case 1: 
					update_ok = updateRequireDate (row, new_value);
					break;
				case 4: //Quantity
					update_ok = updateShipQty (row, new_value);
					// A pending reprice runs only after a successful quantity change, and
					// repriceGen clears the flag afterwards.
					if (update_ok && this.repriceKeepCost)
						repriceGen(order.getGen());
					break;
				case 5:	//Ship Status
					update_ok = updateShipStatus (row, new_value);
					if (update_ok)
					{
						String comment = "Ship Status changed from : " + old_value + " to " + new_value;
						OrderTools.addComment(order, comment , "" + order.getGen());

						//need to determine which gen to reprice
						if (this.repriceKeepCost)
						{
							String ship_via = order.getField(Ledger.SHIP_VIA);
							//get the rest of the repriceShipId
							String shipDate = Tools.field(this.repriceShipId, '~', 1);
							String shipBranch = Tools.field(this.repriceShipId, '~', 2);
							String shipLocation = Tools.field(this.repriceShipId, '~', 3);
							String shipStatus = Tools.field(this.repriceShipId, '~', 5); //this is the NEW ship staus

							// The gen matching the new status is looked up; 0 means none was
							// found, or the lookup failed, and no reprice is done.
							int repriceGen = findGen(ship_via, shipDate, shipBranch, shipStatus, shipLocation);
							if (repriceGen > 0)
								repriceGen(repriceGen);
						}
					}
					break;
				case 6:	//Branch
					if (!old_value.equals(new_value))
					{
						update_ok = updateShipBranch (row, new_value);
						update_ship_branch = "";
					}
					break;
				case 7: //Quantity Type
					update_ok = updateQtyType (row, new_value);
					break;
				case 8: //Location
					update_ok = updateLocation (row, new_value);
					break;
				default:
			}
		}
		
		// A rejected edit restores both the stored id and the shown text, and makes sure a cell
		// stays selected so focus can return to the table.
		if (!update_ok)
		{
			ship_table.setIDValueAt (old_value, row, col, false);
			ship_table.setDisplayValueAt (old_disp, row, col, false);
			if (ship_table.getSelectedRow () < 0 && ship_table.getRowCount () > 0)
				ship_table.selectCellAt (0, 0);
			ship_table.requestFocus ();
		}
	} /* inputValueChanged */
	
	/**
	 * Returns the gen found by OE.FIND.SHIPDATE for these ship keys, or 0 when the call throws.
	 */
	public int findGen(String shipVia, String shipDate, String shipBranch, String shipStatus, String shipLocation)
	{
		try
		{
			OESubroutine find_gen = new OESubroutine (order.getID(), "OE.FIND.SHIPDATE", 8);
			find_gen.setArg(1, Tools.uniInt(shipDate));
			find_gen.setArg (2, shipBranch);
			find_gen.setArg(3, shipStatus);
			find_gen.setArg(4, shipLocation);
			find_gen.setArg (5, shipVia);

			find_gen.call ();
			
			return Tools.uniInt(find_gen.getArg(0));
		}
		catch (SessionException e)
		{
			String msg = "Error encountered while calling OE.FIND.SHIPDATE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error (msg, e, addlInfo);
			
		}
		return 0;
	}
	
	/**
	 * Reprices one gen keeping sell overrides only; the pending flag is cleared only on success,
	 * so a failed call leaves it set.
	 */
	public void repriceGen(int repriceGen)
	{
		boolean include_sell_ovrd = true;
		boolean include_comm_ovrd = false;
		boolean include_cogs_ovrd = false;
		//call reprice
		try
		{
			OESubroutine subr = new OESubroutine (order, "OE.REPRICE.BID", 6, true);
			subr.setArg(0, order.getID());
			subr.setArg(1, Integer.toString(repriceGen));
			subr.setArg(2, Integer.toString(order.getQSign()));
			subr.setArg(3, include_sell_ovrd);
			subr.setArg(4, include_comm_ovrd);
			subr.setArg(5, include_cogs_ovrd);

			subr.call();
			order.fireChangeEvent ();
			this.repriceKeepCost = false;
		}
		catch (Exception e)
		{
			LOGGER.error("There was an error when repricing bid", e);
		}
	}

	public String getReturnValue() {
		return "";
	}
	
	/**
	 * Column 8 is locked for tagged lines, columns 4 and 5 are locked for cancelled DTS lines, and
	 * column 6 is locked for all DTS orders.
	 */
	@Override
	public boolean verifyEditability(int row, int column) {
		LineData data = getLineData(row);
		
		if(column == 8 && (Tools.uniBoolean(data.getTagOrderID())))
		{
			return false;
		}
		
		if(
			(
				(column == 5 || column == 4) 
				&& (order.isDTSPurchaseOrder() || order.isDTSShipment())
				&& data.getShipStatus().equals("X")
			)
		)
		{
			return false;
		}
		if(
			column == 6 
			&& (order.isDTSShipment() || order.isDTSCredit() || order.isDTSPurchaseOrder())
		)
		{
			return false;
		}
		//Setup Kit Instruction Warning only when user alters row that is eligible to change quantity
		if(
			data.getChangeAllowed()
			&& column == 8 
		)
		{
			if(product == null)
			{
				getProduct ();
			}
			
			// Without the detail or product the kit checks cannot run, so the edit is allowed.
			if(ld_array == null || product == null)
			{
				return true;
			}
			
			if(isKitItem())
			{
				this.setKitInstructionMessage();
				return false;
			}
			
			if(
				data.getQuantityType().equals("P")
				|| data.getQuantityType().equals("T")
			)
			{
				return false;
			}
		}
		
		this.unsetKitInstructionMessage();
		return data.getChangeAllowed();
	}
	
	// The line is a kit unless none of the kit markers on the ledger detail or the product are set
	private boolean isKitItem()
	{
		// Any one of the marker fields tested here being set makes the line count as a kit.
		if(
			!ld_array.getValue().toBoolean (30)
			&& (!ld_array.getValue().toBoolean (71, order.getGen())
				|| !product.getField(FieldKey.getFieldKey(106)).equals(""))
			&& product.getField(FieldKey.getFieldKey(53)).equals("")
		)
		{
			return false;
		}
		return true;
	}
	
	private void setKitInstructionMessage()
	{
		messageLabel.setText("This item is a kit! Please use Split Location Menu Item to edit.");
	}
	
	private void unsetKitInstructionMessage()
	{
		messageLabel.setText ("");
	}
	
	@Override
	public void valueChanged(ListSelectionEvent ev) {
		if (ev.getValueIsAdjusting())
		{
			return;
		}
		
		int selectedRow = ship_table.getSelectedRow ();
		
		if (selectedRow >= 0)
		{			
			// The view-tag menu items are enabled only when the row has a tag order id.
			if(getLineData(selectedRow).getTagOrderID().isEmpty())
			{
				view_tag_item.setEnabled(false);
				view_tag_mitem.setEnabled(false);
			}
			else
			{
				view_tag_item.setEnabled(true);
				view_tag_mitem.setEnabled(true);
			}
			if(order.getMode().equals("S"))
			{
				// Work can be created only in mode S, on a row with a non-zero ship quantity, when
				// the screen is editable.
				if (getLineData(selectedRow).getShipQuantity() != 0 && !view_only)
				{
					create_work_item.setEnabled(true);
					create_work_mitem.setEnabled(true);
				}else{
					create_work_item.setEnabled(false);
					create_work_mitem.setEnabled(false);
				}
			}
			
		}
	}
	
	protected LineData getLineData(int tableRow)
	{
		// Table rows are 0-based and the dynamic arrays are 1-based, so the line index is one more
		// than the row.
		int line = tableRow+1;
		LineData data = new LineData();
		if(line >= 1 && line <= ship_table.getRowCount())
		{
			data.setChangeAllowed(getLineChangeAllowed(line));
			data.setShipQuantity(ship_qtys.toLong(line));
			// The tilde-separated ship id is turned into a dynamic array so its fields can be read
			// by position.
			EDynArray ship_id = new EDynArray(ship_ids.toString(line).replace('~', '\u00fe'));
			data.setShipDate(Integer.toString(ship_id.toInt(1)));
			data.setShipBranch(ship_id.toString(2));
			data.setQuantityType(ship_id.toString(3));
			data.setLocation(ship_id.toString(4));
			data.setShipStatus(ship_id.toString(5));
			data.setShipInvoice(ship_id.toString(6));
			data.setShipGen(ship_id.toInt(7));
			data.setRequireDate(ship_id.toString(8));
			data.setDynamicKitLine(ship_id.toBoolean(11));
			// The location is treated as a tag order id only when the first dot-part of its second
			// caret-part is non-empty.
			if(Tools.field(Tools.field(data.getLocation(), "^", 2), ".", 1).equals(""))
			{
			}
			else
			{
				data.setTagOrderID(data.getLocation());
			}
			return data;
		}
		

		String message = "The 'line' passed in (" + line + ") was outside of the table bounds (1 - " + ship_table.getRowCount() + ")!";
		// Row is outside the table: throw exception!
		throw new IllegalArgumentException(message);
	}
	
	private boolean getLineChangeAllowed(int line)
	{
		return !Tools.uniBoolean(ship_table.getAdditionalData("no_qty_edit", line-1));
	}
	
	/**
	 * Runs the ACD subroutine at most once per row: rows marked as logged in the table, and new
	 * items, are skipped.
	 */
	private void setACD (long ship_qty, String new_val, int type, int row)
	{
		EDynArray u = ship_table.getAdditionalData ("ABC_LOGGED", row);
		if ( u == null)
			u = new EDynArray ("");
		abc_logged = Tools.uniBoolean (u.toString () );
		
		/* a new item is not logged. */
		if (order.isNewItem())
		{
			abc_logged = true;
		}
		
		if (abc_logged)
			return;
		
		OESubroutine sub = new OESubroutine (order, "JAVA.OE.SCHED.ITEM.ACD", 7);
		try
		{
			sub.setArg (0, order.getID ());
			sub.setArg (1, ""+ order.getGen ());
			sub.setArg (4, new_val);
			sub.setArg (5, "" + type);
			sub.setArg (6, "" + ship_qty);
			sub.call ();
			abc_log_ok = Tools.uniBoolean (sub.getArg (3));
			// Retrieve the override callout
			acd = sub.getArg (2);
			// keep track of the row
			abc_logging_row = row;
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling JAVA.OE.SCHED.ITEM.ACD.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error (msg, e, addlInfo);
		}
	}
	
	/**
	 * Restores the state from before any logging, with no row, no callout and logging not ok.
	 */
	private void resetACD ()
	{
		this.abc_logging_row = -1;
		this.abc_logged = false;
		this.acd = "";
		abc_log_ok = false;
	}

}
