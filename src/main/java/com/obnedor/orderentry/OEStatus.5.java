package com.obnedor.orderentry;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Territory;
import com.obnedor.files.Zip;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.warehouse.PackOrderStatus;
import com.obnedor.orderentry.sales.SOEDeliverySchedule;
import com.obnedor.queues.CrossDockConfirmationQueue;
import com.obnedor.queues.ProcurementConfirmation;
import com.obnedor.queues.SOEManifestQueue;
import com.obnedor.queues.ShipmentCreationQueue;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.userdefined.UserDefinedDocumentPrint;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.Date;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class OEStatus extends OETabPanel implements EditabilityVerifier, ListSelectionListener, ActionListener, TableInputChangeListener
{

	private static final String CLASS_NAME = OEStatus.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	private int inProcEditLvl;

	private OrderEntry order_entry;
	private Ledger order;
	private LedgerGen ledger_gen;
	private EclipseTable table;
	
	/**
	* This function tests the ship_via, current status, and batch number to
	* assess if the ship via is valid for the PO or Order
	*/
	private int checkVias() {
		// Returns -1 when every checked gen has a valid ship via.
		int edit_ln = -1;
		int row, gen_ct, gn;
		char stat;
		String batch;
		EDynArray batch_nos;
		EDynArray statuses;
		EDynArray vias;
		String via;
	
		// Initialize the run time fields.
		batch_nos = order.getAllGensEField(Ledger.BATCH);
		statuses = order.getAllGensEField(Ledger.ORDER_STATUS);
		vias = order.getAllGensEField(Ledger.SHIP_VIA);
	
		// Check each gen.
		gen_ct = statuses.dcount(1);
		for (gn = 1; gn <= gen_ct; ++gn) {
			// Get the status, batch and ship via of the gen.
			stat = statuses.get(1, gn).toString().charAt(0);
			batch = batch_nos.get(1, gn).toString();
			via = vias.get(1, gn).toString();
	
			// Find the table row for this gen.
			row = getRowForGen(gn);
	
			// Evaluate ship_via only if edit level allows.
			if (!Tools.uniBoolean(table.getAdditionalData("GENS_INPROC", row)) || inProcEditLvl >= 2)
				if (!OrderTools.isShipViaValid(stat, batch, via))
					if (row >= 0 && getEditable(row)) {
						edit_ln = row;
						break;
					}
	
		}
	
		return edit_ln;
	}

	private void setAuthPrompt(String stat)
	{
		if ( (stat.equals("P") || stat.equals("I")) )
		{
			try
			{
				OESubroutine subr = new OESubroutine (order, "CREDIT.CARD.AUTO.AUTH.OK", 5, true);
				subr.setParentPane(order_entry);									
				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen());
				subr.call();
				
				String amount_due = subr.getArg(2);							
				boolean auth_ok = Tools.uniBoolean(subr.getArg(3));				
						
				// The prompt shows only when authorization is allowed and the amount due is
				// negative. A blank amount is tested first so parseDouble never sees an empty
				// string.
				if ( auth_ok && !amount_due.equals("") && Double.parseDouble(amount_due) < 0 )
				{
					String[] button_titles = {"Yes", "No"};
					char[] mnemonics = {'Y', 'N'};
					
					int ret = EclipseOptionPane.showOptionDialog("confirmReturnCreditAuth", order_entry,
							"There is credit card information on this order.  Authorize Credit Card on Order Close?",
							"Authorize Credit Card?", 2,
							button_titles, mnemonics, 1);
				
					// 1 is the "No" button.
					if (ret == 1)
						ledger_gen.setReturnAuthOK(false);
					else
						ledger_gen.setReturnAuthOK(true);															
				}				
			}
			catch (SessionException e)
			{				
				e.printStackTrace();
			}
		}			
	}


	private void doTrackShipment()
	{
		// Get the selected row.
		int row = table.getSelectedRow();
		if (row < 0)
		{
			Toolkit.getDefaultToolkit().beep();
			return; // EXIT POINT // 
		}
		
		EclipseSubroutine subr = new EclipseSubroutine("GET.WEB.TRACKING", 3);
		subr.setArg(0, order.getID());
		int gen = getGen(row);
		subr.setArg(1, gen);
		
		try 
		{
			subr.call();			
		}
		catch (SessionException e)
		{
			String msg = "There was an error getting shipment information";
			String addlInfo = ErrorLogDialog.showDialog(this.parent_content_pane, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return; // EXIT POINT // 
		}
		
		EDynArray shipData = new EDynArray(subr.getArg(2));
		int numShipData = shipData.dcount();
		// With no tracking data there is nothing to show, so the dialog is not opened.
		if (numShipData == 0)
		{
			EclipseOptionPane.showErrorMessage("No Ship Data",order_entry,"No Shipment Tracking Options");
			return; // EXIT POINT // 
		}
		
		String[] address = new String[5];
		EDynArray full_address =order.getEField(Ledger.SHIP_ADDRESS,gen);
		address[0] = full_address.get(1,1,1).toString();		
		address[1] = full_address.get(1,1,4).toString();
		address[2] = full_address.get(1,1,5).toString();
		// Address slots are name, lines 4 and 5 of the ship address, zip, then country.
		address[3] = order.getField(Ledger.SHIPTO_ZIP,gen);;
		String country = full_address.get(1,1,8).toString();
		address[4] = country;
		// A blank country is taken from the zip code record instead.
		if(country.isBlank())
		{
			Zip zipcode = new Zip(address[3]);
			if(zipcode != null)
				address[4] = zipcode.getField(Zip.COUNTRY);
		}
		WebShipmentTracking dialog = new WebShipmentTracking(order.getID(), address, shipData);
		EclipseWindowController.showDialog(order_entry, dialog, true);
		
	}
	
	private void doViewExpeditedShipViaInformation()
	{
		String ship_via = order.getField(Ledger.SHIP_VIA);
		ShipViaExpediteInformation expediteWindow = new ShipViaExpediteInformation(order_entry, order, ship_via);
		expediteWindow.showDialog();
	}
	
	/**
	* Passes a single field update on to updateValue, unless the order
	* entry has been deleted.
	*
	* @param field_name The field name to change.
	* @param value The value to set.
	* @param line The table row to set.
	*/
	private void doUpdateValue (
		String field_name, 
		String value, 
		int line
	) {
		// Verify the order entry is still active.
		if ( ! order_entry.isDeleted() ) {
			updateValue (
				new EDynArray(field_name), 
				new EDynArray(value),
				line
			);
		}
	}
	
	/**
	* Passes the field updates on to updateValue, unless the order entry
	* has been deleted.
	*
	* @param field_name The field names to change.
	* @param value The values to set.
	* @param line The table row to set.
	*/
	private void doUpdateValue(
	    EDynArray field_name,
	    EDynArray value,
	    int line
	) {
	    // Verify this is still a active panel.
	    if ( ! order_entry.isDeleted() ) {
	        updateValue ( field_name, value, line );	        
	    }
	    
	}
	
	/**
	 * Allows the user to view the shipment manifest information
	 */
	private void doShippingManifest()
	{
		String manifest_id = null;
		boolean open_queue = true;
		
		// Field 17 of the LEDGER.LOG record holds one manifest ID per gen, indexed by gen number.
		EDynArray u = Tools.readRecord("LEDGER.LOG", order.getID(), 17);;
		
		int row = table.getSelectedRow();
		
		if(row>=0 && u!=null)
		{
			int gen = getGen(row);
			manifest_id = u.get(1,gen).toString();
			// A gen with no manifest ID shows an error and returns, so the queue never opens with
			// an empty ID.
			if(manifest_id.equals(""))
			{
				EclipseOptionPane.showErrorMessage("Not on Manifet",order_entry,"This generation is not on a manifest");
				open_queue = false;
				return;
			}
		}
		else
		{
			Toolkit.getDefaultToolkit().beep();
			open_queue = false;
			return;

		}
		
		if (open_queue)
		{
			SOEManifestQueue squeue = new SOEManifestQueue(manifest_id, order.isViewOnly(), 0);
			EclipseWindowController.showDialog(this.order_entry, squeue, true);
		}
		
	}
	
	private void doCrossDock()
	{
		int gen = getGen(table.getSelectedRow());

		// Cross dock confirmation opens only for a gen in status R; other statuses do nothing.
		if (order.getField(Ledger.ORDER_STATUS, gen).equals("R"))
		{
			CrossDockConfirmationQueue dock = new CrossDockConfirmationQueue (order, gen);	
			EclipseWindowController.showDialog(order_entry, dock, true);
		}
	}
	
	
	private void doDropPoint()
	{
		EclipseWindowController.showDialog(order_entry, new OEDropPointMaintenance(order,getGen(table.getSelectedRow())), true);
	}	
	
	private void doShowOrderProc()
	{
		if ( order.isViewOnly() )
			return;
		EclipseWindowController.showDialog(order_entry, new ProcureAllItems(order), true);
		// PROC.ALL and CONF.PROC are sent with row -1 after their dialogs so the panel applies
		// them to the order rather than one row.
		updateValue("PROC.ALL","",-1);
		
	}
	
	
	private void doBidFollowup()
	{
		int gen, ct;
		EDynArray bidGens = new EDynArray();
		
		ct = order.getNumGens();
		for( gen = 1; gen <= ct; ++gen)
		{
			if (order.getField(Ledger.ORDER_STATUS, gen).equals("B"))
			{
				bidGens.append(1,gen);
			}
		}
		// bidGens stays an empty string when no gen has status B; more than one bid gen opens the
		// selection dialog, exactly one opens the follow-up directly.
		if (bidGens.equalsString(""))
		{
			EclipseOptionPane.showErrorMessage("No Bids",order_entry,"No bids to follow up on.");
			return;
		}
		else if (bidGens.dcount(1) > 1)
		{
			OEBidFollowUpSelect dialog = new OEBidFollowUpSelect(order_entry, bidGens, false);
			EclipseWindowController.showDialog(order_entry, dialog, true);
		}
		else
		{
			// The ledger's current gen is saved, switched to the only bid gen for the follow-up
			// dialog, then restored so the rest of the order entry keeps its gen.
			int svGen = order_entry.getLedger().getGen();
			order_entry.getLedger().setGen(Tools.uniInt(bidGens.get(1, 1)));
			OEBidFollowup dialog = new OEBidFollowup(order_entry.getLedger(), "", order.isViewOnly(), false);
			EclipseWindowController.showDialog(order_entry, dialog, true);
			order_entry.getLedger().setGen(svGen);
		}
	}

	
	private void doViewItems()
	{
		int row = table.getSelectedRow();
		if(row==-1)
		{
			EclipseOptionPane.showErrorMessage("No Ship Selected",order_entry,"No shipment selected to view items for");
		}
		else
			EclipseWindowController.createWindow(order_entry, new OEViewItems (order, getGen(row)));
	}
	
	private void openFreightDistribution()
	{
		OEFreightDistribution oeDis = new OEFreightDistribution (order, order.getQSign(), new EDynArray());
		EclipseWindowController.showDialog (order_entry, oeDis, true);
		this.setUpdateRequired(true);
		checkForUpdate();
	}
	
	private void openShipmentCreation()
	{
		String status = order.getField(Ledger.ORDER_STATUS);
		// Statuses I, D, X, T, K and Y cannot have a shipment created.
		if ( status.equals("I") || status.equals("D") || status.equals("X") || status.equals("T") || status.equals("K") || status.equals("Y") )
		{
			EclipseOptionPane.showErrorMessage("Invalid generation status", order_entry, "The generation you selected is not valid for Create Shipment");
			return;
		}
		ShipmentCreationQueue oeDis = new ShipmentCreationQueue (this.order_entry, this.order);
		EclipseWindowController.showDialog(this.order_entry, oeDis, true, true);
		this.setUpdateRequired(true);
		int newGen = oeDis.getNewShipmentGen();
		// When the queue reports a new shipment gen (not -1), the order moves to that gen before
		// refreshing.
		if ( newGen != -1 )
		{
			order.setGen(newGen);
			checkForUpdate();
		}
	}

	
	private void doViewPackStatus()
	{
		int row = table.getSelectedRow();
		if(row>=0)
		{
			int gen = getGen(row);
			EclipseWindowController.createWindow (order_entry, new PackOrderStatus (order.getARID(gen), order.getField(Ledger.STOCK_BRANCH, gen)));
		}
		else
		{
			EclipseOptionPane.showErrorMessage("No Invoice Selected", order_entry, "Select invoice to view Pack Order Status.");
		}
	}
	
	private void doPrintOptions()
	{
		// For mode P or a direct PO gen, the target check must pass before any printing.
		if (order.getMode().equals("P") || order.isDirectPOGen())
			if (!doTargetCheck(null))
				return;
		
		// Create and show print options dialog
		double total = getTotal();
		boolean actionOk = checkAuth(this.order, total);		

		// Printing is refused while a tax error exists, even if authorization passed.
		if ( this.getAvalaraError() )
		{
			EclipseOptionPane.showErrorMessage("Avalara Error", order_entry, "You can't print if an Avalara error exists.");
			return;
		}
		
		
		if (actionOk)
		{
			OEPrintOptions options = new OEPrintOptions(this.order, "", "", getGen(table.getSelectedRow()));
			EclipseWindowController.showDialog(this.order_entry, options, true, true);
		}				
	}
	
	private double getTotal()
	{
		double total = 0.0D;
		try 
		{
			OESubroutine subr = new OESubroutine (order, "OE.ORDER.TOTAL", 11);
			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen());
			subr.setArg(2, order.getQSign());
			// In view-only mode argument 10 is set for the total subroutine.
			if ( order.isViewOnly() )
				subr.setArg(10, true);
			subr.call();
			// A failed total call leaves the total at 0.0, which then takes the non-negative
			// authorization path.
			total = Tools.uniDouble(subr.getArg(3));
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		return total;
	}
	private boolean checkAuth(Ledger order, double total)
	{
		String poStatus = order.getField(Ledger.ORDER_STATUS, getGen(table.getSelectedRow()));
		// The total amount check for printing runs for every mode; only mode P with status O, B or
		// V also needs POE.OPEN.ORDER.PRINT.
		if(!order_entry.checkTotalAmount(OrderEntry.EnumPOLevelAuthActions.ACTION_PRINT, true))
			return false;
		if (order.getMode().equalsIgnoreCase("P"))
		{
			if(poStatus.equals("O") || poStatus.equals("B") || poStatus.equals("V"))
			{
				// A negative total asks for authorization level 1, any other total level 2; an
				// empty reply denies printing.
				if (total < 0)
				{
				    String auth = Authorization.getAuthorization(order_entry, "You are not authorized to Print an Open PO.", "POE.OPEN.ORDER.PRINT", 1);
				    if ( auth.isEmpty() )
				        return false;					
				}
				else
				{
				    String auth = Authorization.getAuthorization(order_entry, "You are not authorized to Print an Open PO.", "POE.OPEN.ORDER.PRINT", 2);
	                if ( auth.isEmpty() )
	                    return false;					
				}
			}
		
		}
		
		return true;
	}
	private void doPrintLabels()
	{
		UserDefinedDocumentPrint udPrint = new UserDefinedDocumentPrint (order.getID(),getGen(table.getSelectedRow()), ""); 
		EclipseWindowController.showDialog (order_entry, udPrint, true);
	}
		
	private void doConsolidateAllOpenToNew()
	{
		try
		{
			int currentGen = order.getGen();
			
			OESubroutine subr = new OESubroutine (order, "OE.CONS.ALL.OPEN.TO.NEW",5);
			subr.setArg(0, order.getID());
			subr.setArg(1, currentGen);
			subr.call();
			
			String error = subr.getArg(4);
			// An empty error means the consolidation succeeded; only then is this panel refreshed
			// and the new order, returned in argument 2, opened in mode S.
			if (error.isEmpty())
			{
				this.displayInformation(false);

				// Open order entry
				String new_oid = subr.getArg(2);				
				OrderEntry oe = new OrderEntry("S"/*mode*/, new_oid, false, 1);
				EclipseWindowController.createWindow(this.order_entry, oe);
			}	
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//procurement_confirmation
	private void doProcurementConfirmation()
	{
		if ( order.isViewOnly() )
			return;
		
		ProcurementConfirmation pc = new ProcurementConfirmation(order);
		EclipseWindowController.showDialog(order_entry, pc, true);
		
		if(pc.purchOrderCreated())
			order_entry.setPossiblePriceChanged(true);

		updateValue("CONF.PROC","",-1);
	}
	
	private void doScheduleDelivery()
	{
		SOEDeliverySchedule delSchedule = new SOEDeliverySchedule(order);
		EclipseWindowController.showDialog(order_entry, delSchedule, true);
	}
	
	/**
	 * If the shipping via has been changed for any reason, then the advance delivery needs to be reset.
	 */
	private void doResetAdvDelivery()
	{
		// Advance delivery applies only to mode S or an empty mode, and only to a status that
		// allows it.
		if(!order.getMode().isEmpty() && !order.getMode().equals("S") )
		{
			EclipseOptionPane.showErrorMessage("Adv delivery update", order_entry,"Advance delivery is not active with this order.");
			return;
		}
		if(!OrderTools.isStatusValidtoUseADS(order.getOrderStatus()))
		{
			EclipseOptionPane.showErrorMessage("Adv delivery update", order_entry,"Advance delivery is not active with this order.");
			return;		
		}
		
		int changeDate = 0;
		boolean preferNextAvail = false;		
		int today = Tools.uniInt(ToolsDateTime.getHostDate());
		int earliestDate = OrderTools.checkAvail(order_entry, order,order.getGen());
		// When stock is first available after today, the difference in days becomes the offset and
		// next-available is preferred. Example: today 20000, earliest 20003, so the offset is 3.
		if(earliestDate>today)
		{
			changeDate = earliestDate - today;
			preferNextAvail=true;
		}		
		Entity cust = new Entity(order.getField(Ledger.SHIP_TO_ENTITY));
		Territory branch = new Territory(order.getField(Ledger.SHIP_BRANCH));
		String orderSvia;
		// A ship-to zip that matches the customer's zip uses the customer-based via lookup;
		// otherwise the extra flags ask for a lookup by the order's own zip.
		if(order.getField(Ledger.SHIPTO_ZIP).equals(cust.getField(Entity.ZIP_CODE).toString()))
			orderSvia = OrderTools.getShipViaForAdvDelivery(cust, branch,changeDate,order,-1,preferNextAvail);		
		else
			orderSvia = OrderTools.getShipViaForAdvDelivery(cust, branch,changeDate,order,-1,preferNextAvail,"","",true, true);
		
		 // With no via found, or a via not in the branch, advance delivery is cleared and saved
		 // instead of changing the ship date.
		 if(!orderSvia.isEmpty()) 
		 {
			int row = table.getSelectedRow();
			doUpdateValue("SHIP.VIA", orderSvia,row);
			int shipViaPos = OrderTools.locateShipViaInBranch(branch, orderSvia);
			if(shipViaPos>-1)
				doUpdateShipDateThroughADS(null,shipViaPos,row);
			else
			{
				order.setField(Ledger.ADVANCE_DELIVERY,"");
				order.update(order_entry);
				order_entry.displayStatusBar();
			}
		}
		else
		{
			order.setField(Ledger.ADVANCE_DELIVERY,"");
			order.update(order_entry);
			order_entry.displayStatusBar();
		}
	}
	
	/**
	 * Updates the ship date and required date of the row's gen from the
	 * advance delivery schedule of its ship via.
	 * @param parent the parent pane, may be null
	 * @param shipViaPos position of the ship via, 0 to look it up
	 * @param line the table row
	 */
	private void doUpdateShipDateThroughADS(ContentPane parent, int shipViaPos,int line)
	{
		boolean preferNextAvail = false;
		int changeDate = 0;
		int today = Tools.uniInt(ToolsDateTime.getHostDate());
		int earliestDate = OrderTools.checkAvail(order_entry, order,order.getGen());
		if(earliestDate>today)
		{
			changeDate = earliestDate - today;
			preferNextAvail=true;
		}		
		doUpdateShipDateThroughADS(parent,shipViaPos,changeDate,line,preferNextAvail,"");		
	}
	
	private void doUpdateShipDateThroughADS(ContentPane parent, int shipViaPos,int changeDate,int line,boolean preferNextAvail, String shipVia)
	{
		doUpdateShipDateThroughADS(parent,shipViaPos,changeDate,line,preferNextAvail,shipVia,false,false);
	}
	
	private void doUpdateShipDateThroughADS(ContentPane parent, int shipViaPos,int changeDate,int line,boolean preferNextAvail, String shipVia, boolean preferZVia, boolean forceZipChk)
	{
		Date newDate;
		int currGen = getGen(line);
		String br = order.getField(Ledger.SHIP_BRANCH, currGen).toString();
		// An empty via argument means the gen's current ship via is used.
		if(shipVia.isEmpty())
			shipVia = order.getField(Ledger.SHIP_VIA, currGen).toString();		
		// Position 0 means the advance delivery position is looked up; if it is not found (-1),
		// the dates are left unchanged.
		if(shipViaPos==0)
		{
			shipViaPos = OrderTools.locateAdvDelivInTerritory(br, null, shipVia, order.getMode(),
					order.getField(Ledger.ORDER_STATUS, currGen).toString(), false, null, changeDate, order, true,
					order_entry, -1, preferNextAvail,"",preferZVia,forceZipChk);
			if (shipViaPos == -1)
				return;
		}		
		newDate = OrderTools.getAdvShipDate(br, shipVia,changeDate,parent,-1, preferNextAvail);
		String shipDate = ToolsDateTime.convertDateJavaToEclipse(newDate);
		EDynArray fieldNames = new EDynArray();
		EDynArray values = new EDynArray();
		// Ship date and required date are both set to the same advance ship date in one update.
		fieldNames.append("SHIP.DT");
		values.append(shipDate);
		fieldNames.append("REQ.DATE");
		values.append(shipDate);		
		updateValue(fieldNames, values, line);
	}
	
	@Override
	public void inputValueChanged(TableInputChangeEvent e) 
	{
		// Focus is held on the table while the edit is applied, so the cell cannot be left during
		// the update.
		table.vetoTableFocusMove();
		int row;
		// Earliest and latest times are read from the row before the switch, so cases 12 and 13
		// compare the new value against the other column's stored value, not against this edit.
		int earl_time = Tools.uniInt(table.getIDValueAt(e.getRow(), 12));
		int last_time = Tools.uniInt(table.getIDValueAt(e.getRow(), 13));
		
		row = e.getRow();
		
		switch ( e.getColumn() )
		{
		
			case 2:
			{
				doStatusColTable(e);
				break;
			}
			case 3:
			{
				doPrintColTable(e);
				break;
			}
			case 4:
			{
				doShipDateTable(e);
				break;
			}	

			case 5:
			{
				// A ship via edit is applied only when the ID really changed; then freight
				// distribution is checked and the ship date is recalculated with position 0, so
				// the advance delivery position is looked up again for the new via.
				if(!e.getOldID().equals(e.getNewID()))
				{
				doUpdateValue("SHIP.VIA", e.getNewID(),row);
				checkFreightDistribution();
				doUpdateShipDateThroughADS(order_entry,0,row); // refresh ship date
				}
				break;
			}	
			case 6:
			{
				doReqdDateTableTask(e);			
				break;
			}
			case 8:
			{
				doUpdateValue("DELIV.TM",e.getNewID(),row);
				break;
			}
			case 10:
			{
				doUpdateShipViaRoute(e);
				break;
			}
			case 11:
			{
				doUpdateMaterialReceived(e);
				break;
			}
			case 12:
			{
				//earliest time
				if(!table.getIDValueAt(e.getRow(), 13).equals("") && last_time < Tools.uniInt(e.getNewID()) ){
					EclipseOptionPane.showErrorMessage("Latest Time prior",order_entry,"Latest Time prior than Earliest Time, Please set a valid Time");
					doUpdateValue("EARL.TM","",row);
					table.requestFocus();
				}else
					doUpdateValue("EARL.TM",e.getNewID(),row);	
				
				break;
				
			}
			case 13:
			{
				//last time
				if(!e.getNewID().equals("") && Tools.uniInt(e.getNewID()) < earl_time){
					EclipseOptionPane.showErrorMessage("Latest Time prior",order_entry,"Latest Time prior than Earliest Time, Please set a valid Time");
					doUpdateValue("LAST.TM","",e.getRow());
					table.requestFocus();
				}
				else
					doUpdateValue("LAST.TM",e.getNewID(),e.getRow());								
				
			}
			default: 
			{
			
			}
		}
		
	}

	private void doStatusColTable(TableInputChangeEvent e)
	{
		// Each column task runs first and then updates the UI, so the screen shows the result of
		// the task.
		StatusColTableTask task = new StatusColTableTask(e);
		task.run();
		task.updateUI();
	}
	
	private void doPrintColTable(TableInputChangeEvent e)
	{
		PrintColTableTask task = new PrintColTableTask(e);
		task.run();
		task.updateUI();
	}
	
	private void doShipDateTable(TableInputChangeEvent e)
	{
		ShipDateTableTask task = new ShipDateTableTask(e);
		task.run();
		task.updateUI();
	}	
	private void doReqdDateTableTask(TableInputChangeEvent e)
	{
		ReqdDateTableTask task = new ReqdDateTableTask(e);
		task.run();
		task.updateUI();
	}
}
