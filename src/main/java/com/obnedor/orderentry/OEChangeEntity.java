/*
 * Provides the pane where a user changes the ship-to or ship-from entity of an order Ledger and
 * edits its shipping address. For transfers (order ID starting with "T") a branch is chosen;
 * otherwise a customer or vendor is chosen. initContent builds the fields and layout, then
 * frameOpened applies authorization checks that can lock the entity, loads the data through
 * display and showData, and may offer alternate ship-to addresses. inputValueChanged reacts to
 * edits, and for entity changes it runs doCheck, which loops the OE.CHG.BT.ST.CHK subroutine and
 * stores its actions, responses and ids in fields. The OK button or window close leads to doSave,
 * which passes that stored state to doUpd; doUpd calls the update subroutines, sets export flags,
 * writes the address to one or all generations and calls order.update. The changed, abort,
 * addrChanged, altAddrSelected and dfltAddrSelected flags carry state between these steps.
 */
package com.obnedor.orderentry;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.OEAuthorization;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.addon.maps.MapHandler;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.AddressComponentInput;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.OrderEntityInput;
import com.obnedor.inputs.OrderTransferInput;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.inputs.ZipcodeInputField;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class provides an interface change the entity (Branch, Customer, Vendor)
 *  on a Order Entry order.
 *
 */
public class OEChangeEntity extends ContentPane implements ActionListener, InputChangeListener
{
	/**
	 * Constructor
	 *
	 * @param order the Ledger to edit
	 * @param disp_message true to display message
	 * @param parent_pane The parent pane for this one
	 */
	public OEChangeEntity(Ledger order, boolean disp_message, ContentPane parent_pane, String selectedCopyMode)
	{
		this.order = order;
		// mode is the first character of the order ID, so the ID must not be empty. Later checks
		// in this class test mode, not order.getMode(), to tell transfer ("T") from other orders.
		this.mode = "" + order.getID().charAt(0);
		this.disp_message = disp_message;
		this.parent_pane = parent_pane;
		this.selectedCopyMode = selectedCopyMode;
		this.setNoWindowCloseIfUnvalidated(true);
	}

	/**
	 * Constructor
	 *
	 * @param order the Ledger to edit
	 * @param parent_pane The parent pane for this one
	 */
	public OEChangeEntity(Ledger order, ContentPane parent_pane, String selectedCopyMode)
	{
		// Passes disp_message false, so frameOpened does not retitle the pane or show the
		// verification message.
		this(order, false, parent_pane, selectedCopyMode);
	}

	/**
	 * @return Returns the return_value.
	 */
	public String getReturnValue()
	{
		// Holds null until frameOpened sets "Cancel", and becomes UPDATE_OPTION once doUpd starts.
		return return_value;
	}

	/**
	 * Action Listener implementation
	 *
	 * @param evt ActionEvent
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// A non-empty initial_vendor counts as a pending change, so OK saves even if the user
		// edited nothing. blockEntityChanges nulls initial_vendor, which removes this effect. Once
		// set, changed stays true until doSave clears it.
		changed = changed || (initial_vendor != null && !initial_vendor.equals(""));
		String cmd = evt.getActionCommand();

		if (cmd.equals("button_ok"))
		{
			// With no change, or when the address change is not authorized (getAllowAddrChg may
			// prompt here), OK closes without saving.
			if(this.changed && getAllowAddrChg(restrictAddressChange, true))
			{
				//If changes have been made but no entity exists.
				if (mode.equals("T"))
				{
					// Transfers need a branch ID, while other orders need a ship-to on the entity
					// field.
					if (branch_field.getID().equals(""))
					{
						EclipseOptionPane.showErrorMessage("Invalid Entity", this, "Invalid Entity !", "Error");
						return;
					}
				}
				else
				{
					if (entity_field.getSt().equals(""))
					{
						EclipseOptionPane.showErrorMessage("Invalid Entity", this, "Invalid Entity !", "Error");
						return;
					}
				}
				// Check the city before running the validator
				if (city_field.getID() != null && city_field.getID().equals(""))
				{
					EclipseOptionPane.showErrorMessage("cityFieldRequired",this,"City field is required");
					city_field.requestFocus();
					return;
				}

				// Service validation runs only when the validator saw a change; a failed
				// validation leaves the pane open.
				if(validator.isChanged() && !validator.doValidateWithService())
					return;

				// The note is added before saveAndClose, so it is already on the order when doSave
				// and order.update run.
				if(altAddrSelected)
					OrderTools.addComment(order, "Alternate Ship-To Address Selected");

				saveAndClose(); //pane closed from here if successful
			}
			else
			{
				this.closeWindow(false);
			}
		}
		else if (cmd.equals("button_cancel"))
		{
			this.closeWindow(false);
		}
		else if(cmd.contains("View Map"))
		{
			showMap();
		}
	}

	/**
	 * Get the title for this pane.
	 *
	 * @return The title
	 */
	public String getTitle()
	{
		String title;
		// Purchase ("P") and "W" orders, or any order with status "Y", are treated as ship-from;
		// all other orders are ship-to.
		if((order != null && (order.getMode().equals("P") || order.getMode().equals("W") ||
			order.getField(Ledger.ORDER_STATUS).equals("Y"))))
			title = "Change Ship-From";
		else
			title = "Change Ship-To";
		if (order.isViewOnly())
			title += "        [View Only]";

		return title;
	}

	/**
	 * Clears city, state, country, zip and coordinates so that the user must enter them again.
	 * With disableEntityField true, the entity is also locked. Called with false when a US address
	 * is edited, and with true from display when an address to verify was given.
	 */
	private void warnCityVerification(boolean disableEntityField)
	{
		EclipseOptionPane.showMessageDialog("mess", this, "Shipping Address Changed. City Verification Is Required");
		city_field.setValue("");
		state_field.setValue("");
		country_field.setValue("");
		zip_field.setValue("");
		latitude_field.setValue("");
		longitude_field.setValue("");

		if(disableEntityField)
		{
			blockEntityChanges();
		}
		city_field.requestFocus();
	}

	private void updateZip(String zip)
	{
		EDynArray actions = new EDynArray();
		EDynArray resps = new EDynArray();

		// Uses the Ledger's own mode, so this also returns early for transfers and purchase orders
		// when updateSingleGen calls it.
		if (!order.getMode().equalsIgnoreCase("S"))
		{
			// Zip updates only apply to sales orders.
			return;
		}

		// Seven arguments: order ID, generation, zip, copy-tax flag, actions, responses and the
		// addrChanged flag.
		OESubroutine subr = new OESubroutine(order, "JAVA.OE.UPD.ZIP", 7, true);
		try
		{

			int loop_count = 0;
			// Runs at most two calls. The loop stops early when no actions come back, or when the
			// responses already hold a VIA.CHECK entry. Otherwise the actions are shown, the
			// user's answer is stored as a VIA.CHECK response, and the subroutine is called again
			// with it.
			do
			{
				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen());
				subr.setArg(2, zip);
				// copyTax is evaluated on each pass, so its question can appear again on the
				// second call.
				subr.setArg(3, copyTax());
				subr.setArg(4, actions);
				subr.setArg(5, resps);
				subr.setArg(6, addrChanged);

				subr.call();
				actions.setValue(subr.getArg(4));
				resps.setValue(subr.getArg(5));

				if ((resps.locate("VIA.CHECK", 1, 1) > 0) || (actions.equals("")))
				{
					break;
				}

				// Sets the shared abort flag, which doUpd also reads.
				abort = ActionManager.displayActions(this, actions, resps);

				// now set ViA Check response
				int count = resps.dcount(1) + 1;
				resps.set(1, count, "VIA.CHECK");
				// "0" records that the user aborted and "1" that the user continued.
				resps.set(2, count, (abort ? "0" : "1"));
				loop_count++;
			}while(loop_count < 2);
			// Reached only when the calls did not throw, so after an exception addrChanged keeps
			// its value until doUpd resets it.
			addrChanged = false;

		}
		catch (Exception ex)
		{

			String msg = "There was an error updating zip code";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}

	}

	/**
	 * Returns 1 only when the current generation already has an invoice ID on a sales order and
	 * the user answers Yes in the dialog. Otherwise it returns 0.
	 */
	private int copyTax()
	{
		int copy_tax = 0;
		EDynArray invoices = order.getAllGensEField(Ledger.INVOICE_ID);
		int gen = order.getGen();

		// Only the current generation's invoice entry is checked. The question is shown over
		// parent_pane, not over this pane.
		if (!invoices.equals(1, gen, "") && order.getMode().equals("S"))
		{
			int ret_val = EclipseOptionPane.showConfirmDialog("Keep Customer's Current Tax Exempt Status", parent_pane,
			"Keep Customer's Current Tax Exempt Status?", "Tax Exempt Status", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if(ret_val == EclipseOptionPane.YES_OPTION)
				copy_tax = 1;
		}
		return copy_tax;
	}

	/**
	 * InputChangeListener implementation
	 *
	 * @param ev InputChangeEvent being sent
	 */
	public void inputValueChanged(InputChangeEvent ev)
	{
		// Editing any of these four fields clears the coordinates, since the old latitude and
		// longitude may no longer match. Country and coordinate edits do not clear them.
		if(ev.getSource().equals(address_field) || ev.getSource().equals(city_field) || ev.getSource().equals(zip_field) || ev.getSource().equals(state_field))
		{
			latitude_field.clearValue();
			longitude_field.clearValue();
		}

		if (ev.getSource().equals(address_field))
		{
			// The text of the address area is compared with the order's stored SHIP_ADDRESS. If
			// they match, processing falls through to the entity logic below.
			EDynArray address = new EDynArray(address_field.getID());
			//Check to see if the address has changed
			if (!address.toString().equals(order.getField(Ledger.SHIP_ADDRESS)))
			{
				String country = country_field.getID().trim();
				// A blank country counts as US, so city verification also applies when no country
				// is set.
				boolean USCountry =
					(country.equalsIgnoreCase("US") ||
						country.equalsIgnoreCase("United States") ||
							country.isBlank() ||
								country.equalsIgnoreCase("USA"));

				// City verification applies to US addresses only.
				if(city_verf && USCountry)
				{
					warnCityVerification(false);
				}
				// Clearing both selection flags marks the address as hand-edited, so
				// getAllowAddrChg applies the address-change restriction again.
				dfltAddrSelected = false;
				altAddrSelected = false;
				changed = true;
				// Returning here keeps an address edit from reaching the entity checks below.
				return;
			}
		}
		// Outside transfer mode, every event that gets this far sets changed. In transfer mode,
		// only a branch selection sets it.
		if (!mode.equals("T"))
		{
			if (ev.getSource().equals(entity_field))
			{
				// Both ship-to and bill-to must be filled before any entity checks run.
				if (!entity_field.getSt().equals("") && !entity_field.getBt().equals(""))
				{
					if(mode.equals("S") && !order.getField(Ledger.ORDER_STATUS).equals("Y"))
					{
						// At level 2 of SOE.EDIT.CUSTOMER, on an open sales order, the bill-to may
						// change only if the current ship-to's record has value 7 set (isCashCus).
						// Otherwise the field reverts to its old ID and display string.
						int soeEditCusLvl = Authorization.getLevel("SOE.EDIT.CUSTOMER");
						if(soeEditCusLvl == 2)
						{
							boolean isCashCus = Tools.uniBoolean(Tools.readRecord("ENTITY", order.getField(Ledger.SHIP_TO_ENTITY), 7, 7));
							if(isCashCus == false && !order.getField(Ledger.BILL_TO_ENTITY).equals(entity_field.getBt()))
							{
								EclipseOptionPane.showErrorMessage("noChangeCustomer", this, "Not Authorized to Change Customer.");
								entity_field.setValue(ev.getOldID(), ev.getOldDisplayString());
								entity_field.requestFocus();
								return;
							}
						}
					}
					// A refusal from OrderTools.isOEAllowed also reverts the field.
					if (!OrderTools.isOEAllowed(this, order, ev.getNewID()))
					{
						entity_field.setValue(ev.getOldID(), ev.getOldDisplayString());
						entity_field.requestFocus();
						return;
					}
					// Compares against the entities stored on the order, not the field's previous
					// value.
					boolean ent_change = hasBtStChanged();
					if (ent_change)
					{
						// The new ship-to must pass the branch authorization for the order's price
						// branch. If it fails, the old value is restored, but focus is not moved.
						boolean isActive = BranchAuthorization.checkEntityAuthorization(this, entity_field.getSt(), order.getField(Ledger.PRICE_BRANCH));
						if (!isActive)
						{
							entity_field.setValue(ev.getOldID(), ev.getOldDisplayString());
							return;
						}

						// Clears position (1,1,6) of SHIP_ADDRESS directly on the order, before
						// any save.
						EDynArray e = order.getEField(Ledger.SHIP_ADDRESS);
						e.set(1, 1, 6, "");
						order.setField(Ledger.SHIP_ADDRESS, e);
					}
					// doCheck returns at once when ent_change is false.
					doCheck(ent_change);
				}
			}
			changed = true;
		}
		else
		{
			if (ev.getSource().equals(branch_field))
			{
				if (!branch_field.getSt().equals("") && !branch_field.getBt().equals(""))
				{
					changed = true;
					// Loads the new branch's ship-to Entity to show its name and, if the user
					// confirms, to copy its address.
					Entity ent = new Entity(branch_field.getSt());
					branch_field.setDisplayString(ent.getField(Entity.NAME).get(1, 1).toString());

					String msg = "Change Ship-to address to new customer's?";
					int ret_val = EclipseOptionPane.showConfirmDialog("VerifyEntityChange", this, msg, "Verify Entity Change", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
					if (ret_val == EclipseOptionPane.YES_OPTION)
					{
						address_field.setID(ent.getField(Entity.ADDRESS).toString());
						city_field.setValue(ent.getField(Entity.CITY));
						String zip = ent.getField(Entity.ZIP_CODE).toString();
						zip_field.setValue(zip);
						// With null arguments, getCountry falls back to the order's stored ship-to
						// entity and skips the international ZIP lookup.
						country_field.setValue(getCountry(zip, null, null));
						state_field.setValue(ent.getField(Entity.STATE));
						latitude_field.setValue(ent.getField(Entity.LATITUDE));
						longitude_field.setValue(ent.getField(Entity.LONGITUDE));
						setAddressInformation();
					}
				}
			}
		}
	}

	/**
	 * addressInfo is shared with the address area, the zip field and the validator (see
	 * createContent), so this keeps their view of the address current. The zip is split on "-":
	 * "12345-6789" gives ZIPCODE "12345" and ZIP_EXT "6789".
	 */
	private void setAddressInformation()
	{
		addressInfo.setField(AddressInformation.ADDRESS, address_field.getID());
		addressInfo.setField(AddressInformation.STATE, state_field.getID());
		addressInfo.setField(AddressInformation.CITY, city_field.getID());
		addressInfo.setField(AddressInformation.ZIPCODE, Tools.field(zip_field.getID(), "-", 1));
		addressInfo.setField(AddressInformation.ZIP_EXT, Tools.field(zip_field.getID(), "-", 2));
		addressInfo.setField(AddressInformation.COUNTRY, country_field.getID());
	}

	/**
	 * Returns the country for the given zip code, based on the order's ship-to entity
	 *
	 * @param zip
	 */
	public String getCountry(String zip)
	{
		// Passes no current country, so the international ZIP lookup is skipped.
		return getCountry(zip, null, null);
	}
	/**
	 * Returns the country for the given zip code, based on shipTo (if null will use the order's ship-to entity)
	 *
	 * @param zip
	 * @param shipTo
	 */
	public String getCountry(String zip, String shipTo, String currentCountry)
	{
		// Resolution order: first, the international ZIP record keyed zip~country; then the
		// entity's country, if ZipCodeValidator.setMode gives it a nonzero mode; then the ZIP
		// record for the part of the zip before the dash; otherwise "". For example, with
		// international addresses off, zip "12345-6789" and an entity country with mode 0, the
		// result is value 5 of ZIP record "12345".
		if (shipTo == null)
			shipTo = this.order.getField(Ledger.SHIP_TO_ENTITY);

		// The entity country is value 6 of the ship-to's ENTITY record.
		String entityCountry = Tools.readRecord("ENTITY",  shipTo, 6).toString();
		// With international addresses enabled, look up the zip code combined
		// with the current country in the ZIP file first
		if ((ZipCodeValidator.isInternationalAddressEnabled()) && (currentCountry != null))
		{
			// For example, zip "12345" and country "US" give the key "12345~US".
			String intZip = zip + "~" + currentCountry;
			EDynArray country = Tools.readRecord("ZIP", intZip, 5);
			if (country != null)
				return country.toString(1,1);
			else
				if ((!latitude_field.getID().isBlank())
					&& (!longitude_field.getID().isBlank()))
					return currentCountry;
		}
		// Use the entity's country if it has a validation mode
		if (ZipCodeValidator.setMode(entityCountry, false)
				!= 0)
			return entityCountry;

		zip = Tools.field(zip, "-", 1);
		if(!zip.isEmpty())
		{
			EDynArray country = Tools.readRecord("ZIP", zip, 5);
			if (country != null)
				return country.toString(1,1);
		}

		return "";
	}

	/**
	 * Called when the frame is opened
	 *
	 * @param evt frame event being sent
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		// These order types never allow the entity or branch to change.
		if(order.isDTSPurchaseOrder() || order.isDTSShipment() || order.isJobMgmt())
		{
			if(mode.equals("T"))
				branch_field.setEditable(false);
			else
				blockEntityChanges();
		}

		// If this is a transfer
		if(mode.equals("T"))
		{
			// Check for an invoice
			if(!order.getField(Ledger.INVOICE_ID, 1).equals("") || !order.getField(Ledger.INVOICE_ID, 2).equals(""))
			{
				// If invoice exists, cannot change branch however you can change with the authorization key
				boolean closed_change_br = Authorization.checkKey("TOE.CLOSED.CHANGE.BRANCH");
				if(!closed_change_br)
				{
					String prompt = "You Are Not Authorized to Move a Closed Transfer";
					String auth_user = OEAuthorization.getAuthorization(this, prompt,
							"TOE.CLOSED.CHANGE.BRANCH", 1, order, "Move a Closed Transfer");
					if(auth_user.equals(""))
					{
						EclipseOptionPane.showErrorMessage("Not Authorized", this, "You are not authorized to Move a Closed Transfer!");
						return_value = "Cancel";
						this.closeWindow(false);
						return;
					}
				}
			}
		}

		boolean hasAltSTAddrs = false;
	    // On sales orders, reads the ship-to's address-change restriction and alternate addresses.
	    // getAllowAddrChg with no prompt then sets whether zip and country are editable.
	    if(mode.equals("S"))
		{
			String entity = order.getField(Ledger.PRODUCT_ENTITY);
			EDynArray cdata = Tools.readRecord("ENTITY", entity);
			restrictAddressChange = cdata.get(Entity.ADDR_CHANGE_FLAG).toBoolean();
			if(!cdata.get(Entity.ALT_ST_ADDRS).toString().equals("")) hasAltSTAddrs = true;
			authAddrChgAllowed = getAllowAddrChg(restrictAddressChange, false);
		}

		/* If mode is Sales order,
		   and gen is invoiced (invoice field has value)
		   and no update authorization keys,
		   don't allow entities to be changed
		 */
		if(mode.equals("S") && hasInvoicedGens() &&
				!checkUpdateAuth(order.getID(), order.getGen()))
		{
			blockEntityChanges();
		}
		else if(mode.equals("W") && order.getField(Ledger.ORDER_STATUS).equals("C"))
		{
			blockEntityChanges();
		}
		// Disable entity change if permission is checked
		if(mode.equals("S") && !order.getField(Ledger.ORDER_STATUS).equals("Y"))
		{
			// Level -1 always locks the entity, and level 1 locks it unless the ship-to's value 7
			// flag is set. Level 2 is enforced per edit in inputValueChanged.
			int soeEditCusLvl = Authorization.getLevel("SOE.EDIT.CUSTOMER");
			if(soeEditCusLvl == -1)
			{
				blockEntityChanges();
			}

			if(soeEditCusLvl == 1)
			{
				boolean isCashCus = Tools.uniBoolean(Tools.readRecord("ENTITY", order.getField(Ledger.SHIP_TO_ENTITY), 7, 7));
				if(isCashCus == false)
				{
					blockEntityChanges();
				}
			}
		}
		if (disp_message)
		{
			setTitle("Shipping Address Verification");
			showMessage("Shipping Address Verification Required!");
		}
		message_shown = false;
		// Stays "Cancel" unless doUpd later sets UPDATE_OPTION.
		return_value = "Cancel";
		// When setAddressVerification supplied an address, display(true) loads it and then forces
		// city verification with the entity locked.
		display(!addressVerification.equals(""));
		// Runs after display, so a chosen alternate address overwrites the loaded one.
		if(hasAltSTAddrs) selectAltShipToAddrs();
	}

	/**
	 * This method will prevent the user from making edits to the Entity
	 */
	private void blockEntityChanges()
	{
		// entity_field exists only outside transfer mode (see createContent). Nulling
		// initial_vendor also makes display read the order's product entity, and stops
		// actionPerformed from treating the vendor as a change.
		entity_field.setEditable(false);
		initial_vendor = null;
	}

	/**
	 * @return true if authorized to change ship to address
	 */
	private boolean getAddrChangeAuth(boolean promptForAuth)
	{
		boolean allowAddrChng = false;
		String prompt = "Change ship to address";
		// An empty user returns false only when promptForAuth is true; then the error is shown and
		// return_value is set to "Cancel". Any other case returns true.
		String auth_user = OEAuthorization.getAuthorization(this, prompt, "SOE.ALLOW.ADDR.CHANGE", 1, order, "");
		if(auth_user.equals("") && promptForAuth)
		{
			EclipseOptionPane.showErrorMessage("Not Authorized", this, "You are not authorized to change this ship to address!");
			return_value = "Cancel";
		}
		else
			allowAddrChng = true;

		return allowAddrChng;
	}

	private void selectAltShipToAddrs()
	{
		getAltShipToAddrs();
		// Counts the address entries; with none, for example after a failed subroutine call, no
		// dialog is shown.
		int ct = Tools.dcount(altSTAddrs.get(), '\u00fe');
		if(ct == 0) return;// nothing for us to do
		//Build list for address selection
		// The first position in the list will be the default address, the remaining will be alternates
		for(int i = 1 ; i <= ct; i++)
		{
			addrList.set(1,i,1,altSTAddrs.get(i, 1, 1).toString());
			addrList.set(1,i,2,altSTAddrs.get(i, 1, 2).toString());
			addrList.set(1,i,3,altSTAddrs.get(i, 2).toString());
			addrList.set(1,i,4,altSTAddrs.get(i, 3).toString());
			addrList.set(1,i,5,altSTAddrs.get(i, 4).toString());
			addrIDs.set(1,i,"" + i);
		}
		// Display dialog
		MenuTableDialog mt = new MenuTableDialog(this, "Defined Addresses", columnHeadings, addrList, addrIDs);
		mt.showDialog();
		String id = mt.getSelectedID();

		String currentAddress = address_field.getValue().get(1).toString();
		String selectedAddress = mt.getSelectedDisplayData().get(1,1,1).toString();

		// An empty ID means nothing was picked, so the loaded address stays.
		if(id.equals("")) return;
		int addrPos = Integer.parseInt(id);
		EDynArray address = new EDynArray();
		address.set(1, 1, altSTAddrs.get(addrPos, 1, 1));
		address.set(1, 2, altSTAddrs.get(addrPos, 1, 2));
		for (int i = 3; i<= 5; i++)
		{
			String value = altSTAddrs.get(addrPos, 1, i).toString();
			if(!value.isEmpty())
				address.set(1, i, value);
		}
		address_field.setID(address.toString());
		city_field.setValue(altSTAddrs.get(addrPos, 2).toString());
		state_field.setValue(altSTAddrs.get(addrPos, 3).toString());
		zip_field.setValue(altSTAddrs.get(addrPos, 4));
		country_field.setValue(altSTAddrs.get(addrPos, 5));

		// Coordinates are kept only when the first line matches, ignoring case.
		if(!currentAddress.equalsIgnoreCase(selectedAddress)) 
		{
			latitude_field.setValue("");
			longitude_field.setValue("");
		}

		setAddressInformation();
		// Position 1 marks the default address and any other position an alternate. Either choice
		// exempts the address from the restriction in getAllowAddrChg.
		if(addrPos > 1)
		{
			altAddrSelected = true;
			dfltAddrSelected = false;
		}
		else
		{
			altAddrSelected = false;
			dfltAddrSelected = true;
		}
		// This comparison is case-sensitive, unlike the coordinate check above, so a change in
		// letter case alone still marks the pane changed.
		if(!selectedAddress.equals(currentAddress)) changed = true;
	}

	/**
	 * Call OE.GET.ALT.ST.ADDRS for alternate ship to addresses
	 */
	private void getAltShipToAddrs()
	{
		// Headings are set before the call, so they exist even when the call fails.
		setAltSTAddrHeadings();
		try
		{
			OESubroutine sbr = new OESubroutine(order, "OE.GET.ALT.ST.ADDRS", 2);
			sbr.setArg(0, order.getField(Ledger.SHIP_TO_ENTITY));
			sbr.call();
			// If the call throws, altSTAddrs keeps its previous value, which is empty on the first
			// call.
			altSTAddrs = new EDynArray(sbr.getArg(1));
		}
		catch(Exception e)
		{
			String msg = "Error encountered while calling OE.GET.ALT.ST.ADDRS.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * These are the table headings for selecting the ship to address.
	 */
	private void setAltSTAddrHeadings()
	{
		columnHeadings = new EDynArray();
		// Attribute 1 holds the column titles and attribute 2 the column widths.
		columnHeadings.set(1, 1, "Street Address 1"); columnHeadings.set(2, 1, "20");
		columnHeadings.set(1, 2, "Street Address 2"); columnHeadings.set(2, 2, "20");
		columnHeadings.set(1, 3, "City");columnHeadings.set(2, 3, "20");
		columnHeadings.set(1, 4, "State"); columnHeadings.set(2, 4, "20");
		columnHeadings.set(1, 5, "Zip"); columnHeadings.set(2, 5, "20");
	}

	/**
	 * The restriction applies only when the flag is set, no listed address was picked, and the
	 * ship-to field still holds the order's product entity, so picking a different customer
	 * bypasses it. For example: the flag is on, an address was typed, the entity is unchanged,
	 * there is no SOE.ALLOW.ADDR.CHANGE key and promptForAuth is false. The result is false, zip
	 * and country become read-only, and focus moves to the entity field.
	 */
	private boolean getAllowAddrChg(boolean restrictAddrChg, boolean promptForAuth)
	{
		boolean authdAddrChg = true;
		String entity = order.getField(Ledger.PRODUCT_ENTITY);
		//<-- Restrict ship to change if necessary
		if(restrictAddrChg && !altAddrSelected && !dfltAddrSelected && entity.equals(entity_field.getSt()))
		{
			authdAddrChg = Authorization.checkKey("SOE.ALLOW.ADDR.CHANGE");
			if(!authdAddrChg && promptForAuth) authdAddrChg = getAddrChangeAuth(promptForAuth);
		}
		addrChngEnable(authdAddrChg);
		return authdAddrChg;
	}

	private void addrChngEnable (boolean allowEdit)
	{
		zip_field.setEditable(allowEdit);
		// With international addresses enabled, country editability is left as createContent set
		// it.
		if (!ZipCodeValidator.isInternationalAddressEnabled())
			country_field.setEditable(allowEdit);
		if(!allowEdit && entity_field.isEnabled()) entity_field.requestFocus();
	}

	private boolean hasInvoicedGens()
	{
		// For closed sales orders, only the current generation and the direct generation are
		// checked.
		if(mode.equals("S") && order.getField(Ledger.ORDER_STATUS).equals("Y"))
		{
			if(!order.getField(Ledger.INVOICE_ID).equals("")) return true;
			int dgen = order.getDirectGen();
			if(!order.getField(Ledger.INVOICE_ID, dgen).equals("")) return true;
		}
		else
		{
			// Otherwise, uses the count of entries in attribute 9 of the order record as the
			// number of generations and scans each one.
			int gen_ct = order.getValue().dcount(9);
			for(int tgen = 1; tgen <= gen_ct; tgen++)
			{
				if(!order.getField(Ledger.INVOICE_ID, tgen).equals("")) return true;
			}
		}
		return false;
	}

	/**
	 * @see com.obnedor.ContentPane#display()
	 */
	protected void display()
	{
		this.display(false);
	}

	protected void display(boolean checkVerf)
	{
		String entity = "";
		// A set initial_vendor overrides which ENTITY record is loaded. A missing record becomes
		// an empty array, so showData still runs and fills blanks.
		if(null != initial_vendor && !"".equals(initial_vendor))
			entity = initial_vendor;
		else
			entity = order.getField(Ledger.PRODUCT_ENTITY);

		EDynArray cdata = Tools.readRecord("ENTITY", entity);
		if (cdata == null)
			cdata = new EDynArray();

		EDynArray cus_data = new EDynArray(cdata.toString());

		String copy_mode = "";
		// A copy mode passed to the constructor wins; an empty one falls back to the OE.COPY.CHNGS
		// control record.
		if(selectedCopyMode.equals(""))
		{
			EDynArray copy_setting = Tools.readControlRecord("OE.COPY.CHNGS");
			if (copy_setting == null)
				copy_setting = new EDynArray();
			copy_mode = copy_setting.toString();
		}
		else
			copy_mode = selectedCopyMode;
		showData(cus_data, copy_mode);
		address_field.requestFocus();

		if(checkVerf)
		{
			address_field.setID(addressVerification);
			warnCityVerification(true);	
		}
	}

	protected void showData(EDynArray cus_data, String copy_mode)
	{
		boolean isInitialVendorSet = !"".equals(initial_vendor) && null != initial_vendor;

		// "On" copies a changed address to all open generations, "Prompt" asks first, and any
		// other value updates only the current generation (see doUpd).
		if (copy_mode.equals("On"))
			header_copy_mode = 1;
		else if (copy_mode.equals("Prompt"))
			header_copy_mode = 2;
		else
			header_copy_mode = 0;

		//Fill in the address
		EDynArray address = new EDynArray();
		EDynArray tmp = null;
		// Without a vendor, the order's stored ship address is used after Tools.raise; with one,
		// getShipAddressData builds it from the vendor record.
		if(!isInitialVendorSet)
		{
			tmp = order.getEField(Ledger.SHIP_ADDRESS);

			tmp.setValue(Tools.raise(tmp));
		}
		else
			tmp = getShipAddressData(cus_data);

		address.set(1, 1, tmp.get(1, 1));
		address.set(1, 2, tmp.get(1, 2));

		// Extra lines come from the subvalues of position (1,7) and go from position 3 on. For
		// example, "Suite 5" and "Bldg B" fill positions 3 and 4. An empty subvalue leaves its
		// position unset, which skips a line.
		for (int i = 1; i<=tmp.dcount(1, 7); i++)
		{
			String line = tmp.get(1,7,i).toString();
			if(!line.isEmpty())
			{
				address.set(1, i+2, line);
			}
		}

		if (mode.equals("T"))
		{
			// Transfers show the branch stored in value 2 of STOCK_BRANCH; doUpd passes value 1 as
			// the branch being replaced.
			String branch = order.getField(Ledger.STOCK_BRANCH, 2);

			branch_field.setDisplayString(BranchTerritoryList.getItemName(branch));
			branch_field.setID(branch);
			branch_field.setSt(order.getField(Ledger.PRODUCT_ENTITY));
		}
		else
		{
			entity_field.setValue(cus_data.get(1,1,1).toString());
			if(!isInitialVendorSet)
			{
				entity_field.setSt(order.getField(Ledger.PRODUCT_ENTITY));
				entity_field.setBt(order.getField(Ledger.DOLLAR_ENTITY));
			}
			else
			{
				entity_field.setSt(initial_vendor);
				// Value 11 of the vendor record gives the bill-to. When it is empty, the vendor
				// bills itself.
				String billTo = cus_data.get(11).toString();
				if("".equals(billTo))
				{
					billTo = initial_vendor;
				}
				entity_field.setBt(billTo);
			}
		}

		if (isEmpty(address))
			address_field.setID("");
		else
			address_field.setID(address.toString());

		city_field.setValue(tmp.get(1,4).toString());
		state_field.setValue(tmp.get(1,5).toString());
		latitude_field.setID(tmp.get(1, 9, 1).toString());
		longitude_field.setID(tmp.get(1, 9, 2).toString());

		// The vendor path takes the zip from value 5 of its record. The order path uses
		// SHIPTO_ZIP, because getShipAddressData does not fill the zip.
		String zip = "";
		if(isInitialVendorSet)
			zip = cus_data.get(5).toString();
		else
			zip = order.getField(Ledger.SHIPTO_ZIP);
		
		zip_field.setValue(zip);
		// A blank position 8, always the case for vendor data, passes null, so getCountry skips
		// the international lookup.
		String currentCountry = !tmp.get(1,8).toString().isBlank() ? tmp.get(1,8).toString() : null;
		country_field.setValue(getCountry(zip, entity_field.getSt(), currentCountry));

		setAddressInformation();
	}

	/**
	 * Converts EDynArray data from ENTITY file to data for Ship-To
	 *
	 * @param cus_data from Entity file
	 */
	private EDynArray getShipAddressData(EDynArray cus_data)
	{
		// Places the vendor's address values in the positions that showData reads from a stored
		// SHIP_ADDRESS. Position 3 becomes "city,state", and the coordinates come from subvalues 1
		// and 2 of value 234.
		EDynArray ShipAddressData = new EDynArray();
		//Line 1: Street Address
		ShipAddressData.set(1, 1, cus_data.get(2,1));
		//Line 2: Street Address
		ShipAddressData.set(1, 2, cus_data.get(2,2));
		//Line 3: City, State
		ShipAddressData.set(1, 3, cus_data.get(3,1) + "," + cus_data.get(4,1));
		//Line 4: City
		ShipAddressData.set(1, 4, cus_data.get(3,1));
		//Line 5: State
		ShipAddressData.set(1, 5, cus_data.get(4,1));
		//Line 9: Latitude
		ShipAddressData.set(1, 9, 1, cus_data.get(234, 1));
		//Line 9: Longitude
		ShipAddressData.set(1, 9, 2, cus_data.get(234, 2));
		return ShipAddressData;
	}

	/**
	 * Tells if the given address data is empty
	 *
	 * @param array EDynArray
	 */
	private boolean isEmpty(EDynArray array)
	{
		// Counts entries with Tools.dcount and the given delimiter. The result is true when every
		// counted position of attribute 1 is empty, and also when the count is zero.
		int count = Tools.dcount(array, '\u00fd');
		boolean empty = true;
		for (int i = 0; i < count; i++)
		{
			if (!array.get(1, i + 1).equals(""))
			{
				empty = false;
			}
		}
		return empty;
	}

	/**
	 * @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
	public boolean windowCloseAllowed()
	{
		// An unchanged pane always closes. A changed one must pass validation and the
		// required-field check. Then Yes saves and closes only on success, No closes with
		// CANCEL_OPTION, and any other answer keeps the pane open.
		if (changed)
		{

			if(validator.isChanged() && !validator.doValidateWithService())
			    return false;

			if(!checkRequiredFields())
				return false;

			int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
			if (op == EclipseOptionPane.YES_OPTION)
			{
				if (mode.equals("T"))
				{
					if (branch_field.getID().equals(""))
					{
						EclipseOptionPane.showErrorMessage("Invalid Entity", this, "Invalid Entity !", "Error");
						return false;
					}
				}
				else
				{
					if (entity_field.getSt().equals(""))
					{
						EclipseOptionPane.showErrorMessage("Invalid Entity", this, "Invalid Entity !", "Error");
						return false;
					}
				}

				if (!doSave())
					return false;
				else
					return true;
			}
			else if (op == EclipseOptionPane.NO_OPTION)
			{
				setReturnValue(CANCEL_OPTION);
				return true;
			}
			else
			return false;
		}
		return true;
	}

	/**
	 * Save document and close window
	 */
	protected void saveAndClose()
	{
		//Update the address information
		if (!order.isViewOnly() && !doSave())
			return;
		//Close window
		super.closeWindow();
	}

	/**
	 * Save document
	 *
	 * @return true if successful
	 */
	protected boolean doSave()
	{
		// Returning true here lets saveAndClose and windowCloseAllowed close view-only panes.
		if(order.isViewOnly())
			return true;

		EDynArray address = new EDynArray(address_field.getID());
		String address1 = address.get(1, 1).toString();
		String address2 = address.get(1, 2).toString();
		EDynArray addlAddress = new EDynArray();
		for (int i = 1; i <= 3; i++)
		{
			String line = address.get(1,i+2).toString();
			if(!line.isEmpty()) addlAddress.set(1,i,line);
		}
		addlAddress.setValue(addlAddress.lower(2));
		String city = city_field.getID();
		String state = state_field.getID();
		String zip = zip_field.getID();
		String country = country_field.getID();
		String latitude = latitude_field.getID();
		String longitude = longitude_field.getID();
		// Latitude and longitude are joined with the same separator used in position (1,1,9), so
		// the pair compares as one value.
		String coordinates = latitude + "\u00fb" + longitude;
		boolean bt_st_change = hasBtStChanged();

		// Any difference in street, extra lines, city, state, zip, country or coordinates counts
		// as an address change.
		boolean address_change = !order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 1).toString().equals(address1) ||
					 !order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 2).toString().equals(address2) ||
					 !order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 7).toString().equals(addlAddress.toString()) ||
					 !order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 4).toString().equals(city) ||
					 !order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 5).toString().equals(state) ||
					 !order.getField(Ledger.SHIPTO_ZIP).equals(zip) ||
					 !order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 8).toString().equals(country) ||
					 !order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 9).toString().equals(coordinates);
		if (bt_st_change || address_change)
		{
			// When doUpd fails, the method returns without clearing changed, so closing the window
			// asks again.
			if(!doUpd(bt_st_change, address_change))
				return false;
			else if (parent_pane instanceof OrderEntry)
			{
				//Update associated pane
				int gen = order.getGen();
				OrderEntry oe = (OrderEntry)parent_pane;
				oe.getOEBody().doDisplayInformation();

				if (gen != order.getGen())
				{
					//Display generation of changes when restored and invoiced
					order.setGen(gen);
					oe.getLedgerGen().setGen(this, gen, true);
					oe.displayLedger(false);
				}

				//Update the currently displayed tab
				EclipseTabbedPane tab = oe.getTabbedPane();
				Component comp = tab.getSelectedComponent();
				// The body was refreshed above, so only another selected tab needs its own
				// refresh.
				if (comp instanceof TabPanel && !(comp instanceof OEBody))
				{
					TabPanel panel = (TabPanel)comp;
					panel.displayInformation();
				}
				order.setChangedEntity(true);
				oe.updateShipmentPane();
				oe.setExportOnlyEnabled();
			}
		}
		// Reached also when nothing differed, so changed is cleared without any update.
		changed = false;
		return true;
	}

	/**
	 * Apply update
	 *
	 * @param bt_st_change true if branch, customer or vendor has changed
	 */
	protected boolean doUpd(boolean bt_st_change, boolean address_change)
	{
		// Set before any work, so it stays UPDATE_OPTION even when this method later returns
		// false.
		return_value = UPDATE_OPTION;
		if (mode.equals("T"))
		{
			//Update Order Mode vars
			String bt = order.getField(Ledger.DOLLAR_ENTITY);
			try
			{
				OESubroutine sbr = new OESubroutine(order, "TOE.CHANGE.BR", 6);
				sbr.setArg(0, order.getID());
				sbr.setArg(1, order.getGen());
				// Passes the current branch from value 1 of STOCK_BRANCH, and the chosen branch
				// after it; the sixth argument is not set.
				sbr.setArg(2, order.getField(Ledger.STOCK_BRANCH, 1));
				sbr.setArg(3, branch_field.getID());
				sbr.setArg(4, order.getLogMV());
				sbr.call();

				order.setField(Ledger.PRODUCT_ENTITY, branch_field.getSt());
				order.setField(Ledger.DOLLAR_ENTITY, bt);
			}
			catch(Exception e)
			{
				String msg = "Error encountered while calling TOE.CHANGE.BR.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}
		if(!mode.equals("T") && bt_st_change)
		{
			try
			{
				// An abort chosen in doCheck skips the entity update, but the address is still
				// saved below.
				if (!abort)
				{
					//Make Changes
					OESubroutine subr = new OESubroutine(order, "OE.CHG.BT.ST.UPD", 6);
					// Passes the ids, actions, responses and closed-GL generations gathered by
					// doCheck, so doCheck must run before this for an entity change.
					subr.setArg(0, getCBTSTVars());
					subr.setArg(1, order.getLogMV());
					subr.setArg(2, ids_to_change);
					subr.setArg(3, actions);
					subr.setArg(4, responses);
					subr.setArg(5, closedGLGens);
					subr.call();
					actions.setValue(subr.getArg(3));
					responses.setValue(subr.getArg(4));

					if(!actions.toString().equals(""))
					{
						abort = ActionManager.displayActions(this, actions, responses);
						// Only DTS sales orders undo the pick on abort: the ship-to reverts,
						// display reloads the order's data, and false is returned. Other orders
						// still take the new entities.
						if(abort && order.isDTSSalesOrder())
						{
							String init_st = order.getField(Ledger.PRODUCT_ENTITY);
							entity_field.setSt(init_st);
							display();
							return false;
						}
					}

					//Set Entity vars on the order
					order.setField(Ledger.PRODUCT_ENTITY, entity_field.getSt());
					order.setField(Ledger.DOLLAR_ENTITY, entity_field.getBt());
				}
			}
			catch(Exception e)
			{
				String msg = "Unable to update entity information on the order.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}

		if(mode.equals("S") && (address_change || bt_st_change))
		{

			EDynArray CBTCSVars = getCBTSTVars();
			int pos = 0;
			String disp_CR_country = "";
			String disp_st_country = "";
			// AUTO.EXPORT value 1 switches automatic export on, value 2 holds the home country
			// code, and value 3 holds extra lines for the export question.
			EDynArray countries = Tools.readControlRecord("VALID.COUNTRIES");
			EDynArray auto = Tools.readControlRecord("AUTO.EXPORT");

			String st_cn = CBTCSVars.get(4).toString();
			String bt_cn = CBTCSVars.get(5).toString();
			String st_export = Tools.readRecord("ENTITY", st_cn, Entity.EXPORT_ONLY).toString();
			String bt_export = Tools.readRecord("ENTITY", bt_cn, Entity.EXPORT_ONLY).toString();

			// Codes of two or three characters are looked up in VALID.COUNTRIES, with their length
			// passed to locate. The name at the same position of attribute 1 is what gets
			// compared, so the home and ship-to countries are matched by name.
			String CR_country = auto.get(2).toString();
			int CR_length = CR_country.length();

			if(CR_length == 2 || CR_length == 3)
			{
				pos = countries.locate(CR_country, CR_length, 1);
				if ( pos > 0)
				disp_CR_country = countries.get(1, pos).toString();
			}

			String st_country = country_field.getID();
			int st_length = st_country.length();
			if(st_length == 2 || st_length == 3)
			{
				pos = countries.locate(st_country, st_length, 1);;
				if(pos > 0)
				disp_st_country = countries.get(1, pos).toString();
			}

			// Export and lock are set first when automatic export is on and the ship-to country's
			// name differs from the home name. Otherwise, a "Yes" on either entity's EXPORT_ONLY
			// value sets them. "Prompt" asks the user and sets only EXPORT_ONLY. In every other
			// case, both flags are cleared.
			if(auto.get(1).toString().equals("1") && !disp_st_country.equals(disp_CR_country) && !disp_st_country.equals(""))
			{
				order.setField(Ledger.EXPORT_ONLY, "1");
				order.setField(Ledger.EXPORT_LOCKED, "1");
			}
			else if(bt_export.equals("Yes") || st_export.equals("Yes"))
			{
				order.setField(Ledger.EXPORT_ONLY, "1");
				order.setField(Ledger.EXPORT_LOCKED, "1");
			}
			else if(st_export.equals("Prompt") || bt_export.equals("Prompt"))
			{
				String message = "The selected customer is setup for Export Compliance. \nIs this an export order?";
				if(!auto.get(3).equals(""))
					for(int iter = 1; iter <= auto.dcount(3); iter++)
					message = message + "\n" +auto.get(3,iter).toString();
				String[] opts = {"Yes","No"};
				int id = -1;
				String val = "0";
				// Asks again until Yes (0) or No (1) is chosen; Yes stores "1" and No stores "0".
				while(id == -1)
				{
					id = EclipseOptionPane.showOptionDialog("export",this,message,"Export Order",EclipseOptionPane.QUESTION_MESSAGE,opts,-1);
					if(id == 0) val = "1";
				}
				order.setField(Ledger.EXPORT_ONLY, val);
			}
			else
			{
				order.setField(Ledger.EXPORT_ONLY, "0");
				order.setField(Ledger.EXPORT_LOCKED, "0");
			}
		}

		EDynArray disk_address = order.getEField(Ledger.SHIP_ADDRESS);
		EDynArray disk_zip = order.getEField(Ledger.SHIPTO_ZIP);
		EDynArray address = new EDynArray(address_field.getID());
		String address1 = address.get(1, 1).toString();
		String address2 = address.get(1, 2).toString();
		EDynArray addlAddress = new EDynArray();
		for (int i = 1; i <= 3; i++)
		{
			String line = address.get(1,i+2).toString();
			if(!line.isEmpty()) addlAddress.set(1,i,line);
		}
		addlAddress.setValue(addlAddress.lower(2));
		String city = city_field.getID();
		String state = state_field.getID();
		String zip = zip_field.getID();
		String country = country_field.getID();
		String latitude = latitude_field.getID();
		String longitude = longitude_field.getID();
		String coordinates = latitude + "\u00fb" + longitude;

		// The display line takes at most 22 characters of the city plus a comma, padded to 23,
		// then a space and the state padded to 3. For example, "Springfield" becomes
		// "Springfield," padded to 23 characters.
		String city_line = ((city.length() > 22) ? city.substring(0, 22) : city)  +",";
		city_line = Tools.padLeft(city_line, ' ', 23) + " " + Tools.padLeft(state, ' ', 3);

		// Starts from the stored address, so positions this pane does not edit, such as 6, are
		// kept.
		address = new EDynArray(disk_address.toString());
		address.set(1, 1, 1, address1);
		address.set(1, 1, 2, address2);
		address.set(1, 1, 3, city_line);
		address.set(1, 1, 4, city);
		address.set(1, 1, 5, state);
		address.set(1, 1, 7, addlAddress.toString());
		address.set(1, 1, 8, country);
		address.set(1, 1, 9, coordinates);

		// By default, only the current generation is logged; updateAllGens replaces this with
		// every generation it touched.
		EDynArray gen_mv = new EDynArray("" + order.getGen());

		// The zip is compared after trimming, so whitespace alone does not count as a change.
		if (!address.equals(disk_address) || !zip.trim().equals(disk_zip.toString().trim()))
		{
			//The address changed
			addrChanged = true;
			// Addresses are copied to other generations only when the entities did not change and
			// the order status is not "Y". Copy mode 2 asks, mode 1 always copies, and mode 0
			// never does.
			if (!bt_st_change && !order.getEField(Ledger.ORDER_STATUS).equals("Y"))
			{
				//The entities didn't change, so decide whether to copy the address to all shipments
				int return_opt = EclipseOptionPane.NO_OPTION;
				if(header_copy_mode == 2)
				{
					String msg = "Copy the new address to all shipments?";
					return_opt = EclipseOptionPane.showConfirmDialog("VerifyAddressCopy", this, msg, "Verify Address Copy", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				}
				else if(header_copy_mode == 1)
					return_opt = EclipseOptionPane.YES_OPTION;

				if (return_opt == EclipseOptionPane.YES_OPTION)
					gen_mv = updateAllGens(address, zip);
				else
					updateSingleGen(address, zip);
			}
			else
				updateSingleGen(address, zip);
			addrChanged = false;
		}
		// The generation list is logged and the order is written even when only the entities
		// changed.
		order.addLogMV(gen_mv);
		order.update(this);
		return true;
	}

	/**
	 * Check if user has update authorization keys for closed orders and generations
	 *
	 * @param oid order id
	 * @param gen generation number
	 * @return true if authorized
	 */
	private boolean checkUpdateAuth(String oid, int gen)
	{
		boolean auth = false;
		try
		{
			// Arguments: order ID, generation and the SOE.CLOSED.ORDER.EDIT key, with "1" in the
			// fifth slot. The answer comes back in the fourth slot.
			OESubroutine subr = new OESubroutine(oid, "CHECK.OE.CLOSED.AUTH.KEYS", 6);

			subr.setArg(0, oid);
			subr.setArg(1, gen);
			subr.setArg(2, "SOE.CLOSED.ORDER.EDIT");
			subr.setArg(4, "1");
			subr.call();
			auth = Tools.uniBoolean(subr.getArg(3));

		}
		catch (Exception e)
		{
			// Any failure leaves auth false, so the caller locks the entity.
			LOGGER.error("Failed to complete call to subroutine CHECK.OE.CLOSED.AUTH.KEYS.", e);
		}
		return auth;
	}

	/**
	 * Do changes Checking
	 */
	protected void doCheck(boolean ent_change)
	{
		if(!ent_change)
			return;
		try
		{
			// Resets the state that doUpd later passes to OE.CHG.BT.ST.UPD, so each new entity
			// pick starts clean.
			actions = new EDynArray();
			responses = new EDynArray();
			closedGLGens = new EDynArray();
			ids_to_change = new EDynArray();
			boolean reentry = false;
			// Repeats while the subroutine reports reentry. Each pass shows the returned actions,
			// and the user's responses feed the next call.
			do
			{
				//Check for changes
				OESubroutine subr = new OESubroutine(order , "OE.CHG.BT.ST.CHK", 8);
				subr.setArg(0, getCBTSTVars());
				subr.setArg(2, ids_to_change);
				subr.setArg(3, actions);
				subr.setArg(4, responses);
				subr.setArg(5, reentry);
				subr.setArg(6, credit_msg);
				subr.setArg(7, closedGLGens);
				subr.call();
				ids_to_change = new EDynArray(subr.getArg(2));
				actions = new EDynArray(subr.getArg(3));
				responses = new EDynArray(subr.getArg(4));
				reentry = Tools.uniBoolean(subr.getArg(5));
				credit_msg = subr.getArg(6).toString();
				closedGLGens = new EDynArray(subr.getArg(7));

				abort = ActionManager.displayActions(this, actions, responses);
				if (abort)
					break;
			} while (reentry);

			// On abort, display reloads the entity and address from the order, which undoes the
			// user's pick.
			if (abort)
			{
				display();
				return;
			}

			int pos = 0;
			boolean chng_address;
			// Purchase and "W" orders always take the new entity's address. Other orders take it
			// when no ST.ADDR response exists, or when its attribute 2 answer is true.
			if(order.getMode().equals("P") || order.getMode().equals("W"))
			{
				chng_address = true;
			}
			else
			{
				pos = Tools.locate("ST.ADDR", responses, 1, 1);
				if(pos > 0)
					chng_address = Tools.uniBoolean(responses.get(2, pos));
				else
					chng_address = true;
			}

			if (chng_address)
			{
				// Fills the fields from the new ship-to's Entity record, and then addressInfo to
				// match.
				Entity ent = new Entity(entity_field.getSt());
				address_field.setID(ent.getField(Entity.ADDRESS).toString());
				city_field.setValue(ent.getField(Entity.CITY));
				state_field.setValue(ent.getField(Entity.STATE));
				zip_field.setValue(ent.getField(Entity.ZIP_CODE));
				country_field.setValue(ent.getField(Entity.COUNTRY));
				latitude_field.setValue(ent.getField(Entity.LATITUDE));
				longitude_field.setValue(ent.getField(Entity.LONGITUDE));
				setAddressInformation();
				if(order.getMode().equals("S"))
				{
					boolean hasAltSTAddrs = false;
					// This local value shadows the field, so the OK button's check still uses the
					// restriction read in frameOpened. Authorization is asked for only when an
					// ST.ADDR response was found.
					boolean restrictAddressChange = ent.getField(Entity.ADDR_CHANGE_FLAG).toBoolean();
					if(!ent.getField(Entity.ALT_ST_ADDRS).equals("")) hasAltSTAddrs = true;
					boolean promptForAuth = pos > 0;
					authAddrChgAllowed = getAllowAddrChg(restrictAddressChange, promptForAuth);
				}
			}
		}
		catch (Exception e)
		{
			String msg = "Unable to retrieve entity information.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Return true if entities changed
	 *
	 * @return true if entities changed
	 */
	protected boolean hasBtStChanged()
	{
		boolean bt_st_change = false;
		// Check wether bt & st has been changed at all
		if (mode.equals("T"))
			 bt_st_change = !order.getField(Ledger.DOLLAR_ENTITY).equals(branch_field.getBt())  ||
				!order.getField(Ledger.PRODUCT_ENTITY).equals(branch_field.getSt());
		else
		{
			bt_st_change = !order.getField(Ledger.DOLLAR_ENTITY).equals(entity_field.getBt())  ||
				!order.getField(Ledger.PRODUCT_ENTITY).equals(entity_field.getSt());
		}
		return bt_st_change;
	}

	/**
	 * Return the product entity value
	 *
	 * @return The ship to
	 */
	public String getShipTo()
	{
		// Reads entity_field, which is created only outside transfer mode.
		return entity_field.getSt();
	}

	/**
	 * Return the billto value
	 *
	 * @return The bill to
	 */
	public String getBillTo()
	{
		return entity_field.getBt();
	}

	/**
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent()
	{
		// Fields must exist before buildLayout places them.
		createContent();
		buildLayout();
		message_shown = true;
		EDynArray e = Tools.readControlRecord("OE.CITY.VERF");
		if(e == null)e = new EDynArray();
		// OE.CITY.VERF decides whether US address edits force city verification.
		city_verf = e.toBoolean();
	}

	/**
	 * @see com.obnedor.ContentPane#createContent()
	 */
	protected void createContent()
	{
		if(this.mode.equals("T"))
		{
			branch_field = new OrderTransferInput("branch", false);
			branch_field.addInputChangeListener(this);
		}
		else
		{
			// The entity input is opened in "P" mode for "W" orders and for sales orders with
			// status "Y"; otherwise, the order's own mode is used.
			String mode = order.getMode();
			if(mode.equals("S"))
			{
				String status = order.getField(Ledger.ORDER_STATUS);
				if(status.equals("Y")) mode = "P";
			}
			else if(mode.equals("W")) mode = "P";
			String prc_br = order.getField(Ledger.PRICE_BRANCH);
			entity_field = new OrderEntityInput(mode, prc_br, true, true);
			entity_field.addInputChangeListener(this);
			entity_field.setPreferredWidth(30);
		}
		mapHandler = new MapHandler();
		address_field = new AddressInputArea("address_field", 5, 35, addressInfo);
		city_field = new AddressComponentInput("city_field", null, -1, true);
		state_field = new AddressComponentInput("state_field", null, -1, true);
		country_field = new AddressComponentInput("country_field", null, -1, true);

		boolean isJurisdiction = true;
		// A "1" found in attribute 3 of ADDRESS.VERF turns isJurisdiction off, which changes how
		// state and country are set up below.
		EDynArray verificationRec = Tools.readControlRecord("ADDRESS.VERF");
		if (verificationRec.locate("1", 3, 1) > 0)
			isJurisdiction = false;
		zip_field = new ZipcodeInputField("zipfield", addressInfo);
		address_field.addInputChangeListener(this);
		city_field.addInputChangeListener(this);
		state_field.addInputChangeListener(this);
		zip_field.addInputChangeListener(this);
		country_field.addInputChangeListener(this);

		// One validator serves all five address inputs and shares addressInfo with them.
		// Validation is switched off for orders that are not sales orders.
		validator = new ZipCodeValidator(zip_field, city_field, state_field,
				country_field, address_field, addressInfo, null, null);
		validator.setNoValidationFlag(!order.getMode().equals("S"));
		validator.setPromptForZip4Override(false);
		validator.addInputChangeListener(this);
		validator.setParent(this);
		city_field.setValidator(validator);
		state_field.setValidator(validator);
		country_field.setValidator(validator);
		zip_field.setValidator(validator);
		address_field.setValidator(validator);
		validator.setId(order.getID());

		// With jurisdiction off and no international addresses, state and country are registered
		// as ID-only and view-only. Otherwise they are disabled, except that state is enabled and
		// registered as ID-only and view-only when international addresses are on.
		if (! isJurisdiction && !ZipCodeValidator.isInternationalAddressEnabled())
		{
			addIDOnlyComponent(state_field);
			addViewOnlyComponent(state_field);
			addIDOnlyComponent(country_field);
			addViewOnlyComponent(country_field);
		}
		else
		{
			state_field.setEnabled(false);
			country_field.setEnabled(false);
			// The state stays enabled when international addresses are enabled.
			if (ZipCodeValidator.isInternationalAddressEnabled())
			{
				state_field.setEnabled(true);
				addIDOnlyComponent(state_field);
				addViewOnlyComponent(state_field);
			}
		}
		// Set required fields
		addRequiredField(city_field, "City field is required.");
		address_field.setPreferredSize(address_field.getPreferredSize());
		address_field.setMinimumSize(address_field.getPreferredSize());
		city_field.setPreferredWidth(10);
		state_field.setPreferredWidth(3);
		zip_field.setPreferredWidth(7);
		country_field.setPreferredWidth(10);

		latitude_field = new NumberInput("latitudeField", 7, false);
		addIDOnlyComponent(latitude_field);
		addViewOnlyComponent(latitude_field);
		latitude_field.setNegativesAllowed(true);
		latitude_field.addInputChangeListener(this);

		longitude_field = new NumberInput("longitudeField", 7, false);
		addIDOnlyComponent(longitude_field);
		addViewOnlyComponent(longitude_field);
		longitude_field.setNegativesAllowed(true);
		longitude_field.addInputChangeListener(this);

		viewMap = new EButton("view_button", EclipseIcon.MAP_ALT.getImage(16.0f, EclipseColorManager.TEAL));
		viewMap.setMnemonic('m');
		viewMap.setToolTipText("View Map");
		viewMap.setActionCommand("View Map");
		viewMap.addActionListener(this);
		// The map button takes no focus and skips input verification, so clicking it does not
		// validate the field being edited.
		viewMap.setVerifyInputWhenFocusTarget(false);
		viewMap.setFocusable(false);

		// Uses the pane's own view-only state, while the block below uses the order's.
		if(!mapHandler.isMapServiceEnabled() && !isViewOnly())
			viewMap.setEnabled(false);

		// A view-only order locks the entity or branch, the address, the city and the zip.
		if (order.isViewOnly())
		{
			if(this.mode.equals("T"))
				branch_field.setEditable(false);
			else
				blockEntityChanges();
			//don't allow changes to the address either
			address_field.setEditable(false);
			city_field.setEditable(false);
			zip_field.setEditable(false);
		}
	}

	/**
	 * @see com.obnedor.ContentPane#buildLayout()
	 */
	protected void buildLayout()
	{
		JLabel city_label;
		JLabel state_label;
		JLabel zip_label;
		JLabel country_label;
		JLabel lat_label;
		JLabel lon_label;

		city_label = Tools.createLabel("City", 'y', city_field);
		state_label = Tools.createLabel("State", 'S', state_field);
		zip_label = Tools.createLabel("Zip", 'Z', zip_field);
		country_label = Tools.createLabel("Country", 'u', country_field);
		lat_label = Tools.createLabel("Latitude", 'l', latitude_field);
		lon_label = Tools.createLabel("Longitude", 'o', longitude_field);

		JLabel entity_label;
		// The label matches getTitle's rule: vendor for ship-from orders, otherwise customer for
		// sales orders or branch for transfers.
		if(order.getMode().equals("P") || order.getMode().equals("W") ||
					order.getField(Ledger.ORDER_STATUS).equals("Y"))
			entity_label = Tools.createLabel("Vendor", 'V', entity_field);
		else
		{
			if(mode.equals("S"))
				entity_label = Tools.createLabel("Customer", 'U', entity_field);
			else
				entity_label = Tools.createLabel("Branch", 'B', branch_field);
		}

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		c.gridy = 0;
		c.gridx = GridBagConstraints.RELATIVE;
		c.insets.left = 0;
		c.weightx = 0.25;
		// State, zip and country share the row labelled "State", with fields weighted 0.25 and
		// labels 0.12.
		panel.add(state_field,c);
		c.weightx = 0.12;
		panel.add(zip_label,c);
		c.weightx = 0.25;
		panel.add(zip_field,c);
		c.weightx = 0.12;
		panel.add(country_label,c);
		c.insets.right = 0;
		c.weightx = 0.25;
		panel.add(country_field,c);

		JPanel paneLoc = new JPanel(new GridBagLayout());
		c = Tools.createConstraints();
		c.gridy = 0;
		c.gridx = GridBagConstraints.RELATIVE;
		c.insets.left = 0;
		c.weightx = 0.25;
		// Latitude, longitude and the map button share the row labelled "Latitude".
		paneLoc.add(latitude_field,c);
		c.weightx = 0.12;
		paneLoc.add(lon_label,c);
		c.weightx = 0.25;
		paneLoc.add(longitude_field,c);
		c.weightx = 0.12;
		paneLoc.add(viewMap,c);

		InputPanel main = new InputPanel();
		if(mode.equals("T"))
			main.add(entity_label, branch_field);
		else
			main.add(entity_label, entity_field);
		main.add("Address", 'A', address_field);
		main.add(city_label, city_field);
		main.add(state_label, panel);
		main.add(lat_label, paneLoc);

		EButton ok_button = new EButton("", "OK");
		ok_button.setActionCommand("button_ok");
		ok_button.setMnemonic('O');
		ok_button.addActionListener(this);

		EButton cancel_button = new EButton("", "Cancel");
		cancel_button.setActionCommand("button_cancel");
		cancel_button.setMnemonic('C');
		cancel_button.addActionListener(this);
		// Cancel skips input verification, so a field holding an invalid value cannot block
		// leaving the pane.
		cancel_button.setVerifyInputWhenFocusTarget(false);

		JPanel buttons= new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok_button);
		buttons.add(cancel_button);

		setLayout(new BorderLayout());
		add(main, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Create a EDynArray of values representing the current Customer, Branch or Vendor
	 * to pass to OE.CHG.BT.ST.CHK.
	 *
	 * @return EDynArray of values representing the current Customer, Branch or Vendor
	 */
	private EDynArray getCBTSTVars()
	{
		// Layout: 1 order ID, 2 generation, 3 price branch, 4 bill-to, 5 ship-to, 6 quantity sign.
		EDynArray cbtst_vars = new EDynArray();
		cbtst_vars.set(1, order.getID());
		cbtst_vars.set(2, order.getGen());
		cbtst_vars.set(3, order.getField(Ledger.PRICE_BRANCH));
		cbtst_vars.set(4, entity_field.getBt());
		cbtst_vars.set(5, entity_field.getSt());
		String qsign = "" + order.getQSign();
		// For a direct PO generation, the sign is forced to "1".
		if(order.isDirectPOGen())qsign = "1";

		cbtst_vars.set(6, qsign);
		return cbtst_vars;
	}

	/**
	* @return The String to display pertaining to the credit, if any, on the ship to change
	*/
	public String getCreditMessage()
	{
		return credit_msg;
	}

	/**
	 * Update Entity information on the current generation only.
	 *
	 * @param address The address
	 * @param zip the zip code
	 */
	private void updateSingleGen(EDynArray address, String zip)
	{
		// Old values are read before the address is replaced, because they feed the zip decision
		// and the change comment.
		String oldZip = order.getField(Ledger.SHIPTO_ZIP);
		String oldCity = order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 4).toString();
		String oldState = order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 5).toString();
		String oldAddress = order.getEField(Ledger.SHIP_ADDRESS).toString();
		String oldAddress1 = order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 1).toString();
		String oldAddress2 = order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 2).toString();
		String oldCountry = order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 8).toString();
		String oldCoordinates = order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 9).toString();
		order.setField(Ledger.SHIP_ADDRESS, address.toString());
		String city = order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 4).toString();
		String state = order.getEField(Ledger.SHIP_ADDRESS).get(1, 1, 5).toString();

		// When zip, city and state are unchanged, updateZip runs only if the date in value 1 of
		// the CONTROL options record is set and not after this generation's ship date, and the
		// address text changed. A change to zip, city or state always calls updateZip, which
		// itself returns for orders that are not sales orders.
		if(oldZip.equals(zip) && oldCity.equals(city) && oldState.equals(state))
		{
			String avalaraDate = Tools.readRecord(
					"CONTROL", "AVALARA.OPTIONS").get(1).toString();
			String shipDate = "0";
			if(order != null)
			{
				shipDate = order.getField(Ledger.SHIP_DATE,
						order.getGen());
			}
			boolean use_ava = (!avalaraDate.equals("")
				&& Tools.uniInt(avalaraDate) <= Tools.uniInt(shipDate));
			if(use_ava && !oldAddress.equals(address.toString()))
				updateZip(zip);
		}
		else
		{
			updateZip(zip);
		}

		// Builds a note with the old value of each part that changed. For example, a city changed
		// from "Austin" gives "City was : Austin". The note is added to the current generation
		// only when something changed.
		String logCmt = "";
		if(!address.get(1,1,1).toString().equals(oldAddress1) || !address.get(1,1,2).toString().equals(oldAddress2))
			logCmt = "Address was: " + oldAddress1 + "\n" + oldAddress2 +"\n";
		if(!address.get(1,1,4).toString().equals(oldCity)) 
			logCmt += "City was : " + oldCity + "\n";
		if(!address.get(1,1,5).toString().equals(oldState)) 
			logCmt += "State was : " +oldState + "\n";
		if(!oldZip.equals(zip)) 
			logCmt += "Zip Code was : " + oldZip + "\n";
		if(!address.get(1,1,8).toString().equals(oldCountry)) 
			logCmt += "Country was : " +oldCountry + "\n";
		if(!address.get(1, 1, 9).toString().equals(oldCoordinates))
			logCmt += "Coordinates were : " + oldCoordinates + "\n";
		if(!logCmt.isEmpty())
		{
			OrderTools.addComment(order, logCmt, Integer.valueOf(order.getGen()));
		}
		// The zip is written last, so updateZip above runs before SHIPTO_ZIP holds the new value.
		order.setField(Ledger.SHIPTO_ZIP, zip);
	}

	/**
	 * Update Entity information on all uninvoiced generations.
	 *
	 * @param address The address
	 * @param zip the zip code
	 * @return EDynArray of generations updated
	 */
	private EDynArray updateAllGens(EDynArray address, String zip)
	{
		int gen_ct = order.getNumGens();
		EDynArray gen_status = order.getAllGensEField(Ledger.ORDER_STATUS);
		EDynArray invoices = order.getAllGensEField(Ledger.INVOICE_ID);
		EDynArray gen_mv = new EDynArray();

		int save_gen = order.getGen();
		String curr_gen = ""+save_gen;
		//Update current gen first
		updateSingleGen(address, zip);
		gen_mv.set(1, -1, save_gen);
		// In a closed edit period, only the current generation is updated.
		if(!order.isEditClosedPeriod())
		{
		    for (int gen = 1; gen <= gen_ct; gen++)
		    {
		        // Skips the current generation, invoiced ones, and those with status "Y" or "$".
		        // For example, with three generations, current 2, generation 1 invoiced and
		        // generation 3 open, the list is [2, 3].
		        if (invoices.equals(1, gen, "") && !curr_gen.equals("" + gen) && !gen_status.equals(1, gen, "Y") && !gen_status.equals(1, gen, "$"))
		        {
		            order.setGen(gen);
		            gen_mv.set(1, -1, gen);
		            updateSingleGen(address, zip);
		        }
		    }
		}
		//Set generation back to original
		order.setGen(save_gen);
		return gen_mv;
	}

	/**
	 * Sets the address to display initially, if one was specified
	 *
	 * @param address The address
	 */
	public void setAddressVerification(String address) 
	{
		// Must be called before frameOpened, which passes a non-empty value to display(true).
		addressVerification = address;
	}

	/**
	 * show the map based on location
	 */
	protected void showMap()
	{
		// The map is shown by a worker handed to EclipseThreadHelper.executeWithoutUI. A location
		// change reported by the map handler is ORed into changed.
		ContentPane cp = this;
		EclipseThreadResultsWorker<Boolean> fxRun = new EclipseThreadResultsWorker<Boolean>()
		{
			@Override
			public Boolean run()
			{
				boolean address_changed = mapHandler.showMapOnBrowser(cp, latitude_field, longitude_field,
						address_field, city_field, state_field, country_field, zip_field);
				changed = changed || address_changed;
				return changed;
			}
		};
		EclipseThreadHelper.executeWithoutUI(fxRun);
	}

    public String getInitial_vendor() 
    {
        return initial_vendor;
    }

    public void setInitial_vendor(String initial_vendor) 
    {
        // Must be set before frameOpened for display and showData to load this vendor's record
        // instead of the order's entity.
        this.initial_vendor = initial_vendor;
    }

	/** The order being edited */
	protected Ledger order;
	/** The OrderEntityInput for selecting the Ship To and Bill To*/
	protected OrderEntityInput entity_field;
	/** The OrderTransferInput for selecting the Branch*/
	protected OrderTransferInput branch_field;
	/** The AddressInputArea for entering the address */
	protected AddressInputArea address_field;
	/** The AddressComponentInput for entering the city */
	protected AddressComponentInput city_field;
	/** The AddressComponentInput for entering the state */
	protected AddressComponentInput state_field;
	/** The zipcodeComponentInput for entering the zip */
	protected ZipcodeInputField zip_field;
	/** The AddressComponentInput for entering the country */
	protected AddressComponentInput country_field;
	/**
	 * Set by edits, by a chosen alternate address, by the map and by a non-empty initial_vendor.
	 * Cleared only at the end of doSave.
	 */
	protected boolean changed = false;
	/** Order entry mode, taken from the first character of the order ID */
	protected String mode;
	/**
	 * When true, frameOpened retitles the pane and shows the verification message.
	 */
	protected boolean disp_message = false;
	/** Flag indicates if an alt ship to address selected */
	protected boolean altAddrSelected = false;
	/** Entity records to change */
	protected EDynArray ids_to_change = new EDynArray();
	/** Actions to be displayed to the user */
	protected EDynArray actions = new EDynArray();
	/** Possible responses */
	protected EDynArray responses = new EDynArray();
	/** GL credits in closed gens exist */
	protected EDynArray closedGLGens = new EDynArray();
	/** Alternate Ship To addresses */
	protected EDynArray altSTAddrs = new EDynArray();
	/** Headers for alternate addresses for selection */
	protected EDynArray columnHeadings = new EDynArray();
	/** List for alternate addressess table */
	protected EDynArray addrList = new EDynArray();
	/**
	 * Row IDs "1" to "n", parallel to addrList, so the selected ID is the address's position in
	 * altSTAddrs.
	 */
	protected EDynArray addrIDs = new EDynArray();
	/** reentry flag */
	protected String reentry = "";
	/** Abort flag */
	protected boolean abort = false;
	/** credit message */
	protected String credit_msg = "";
	/**
	 * A vendor to load instead of the order's product entity. Nulled by blockEntityChanges.
	 */
	protected String initial_vendor;
	/** Address information for zip code retreival */
	protected AddressInformation addressInfo = new AddressInformation();
	/**
	 * Shared by all address inputs; checked before saving in actionPerformed and
	 * windowCloseAllowed.
	 */
	protected ZipCodeValidator validator;
	protected InputField phone_field;
	/** Determines if this change address pane should by default update all gens */
	protected int header_copy_mode = 0;
	/**
	 * "On", "Prompt" or any other value; an empty value means the OE.COPY.CHNGS control record
	 * decides.
	 */
	protected String selectedCopyMode = "";
	protected boolean message_shown;
	/** Set from the OE.CITY.VERF control record */
	private boolean city_verf = false;
	/**
	 * "Cancel" or UPDATE_OPTION once the pane has opened; read by callers through getReturnValue.
	 */
	protected String return_value;
	/** Value indicating that changes should be updated */
	public static final String UPDATE_OPTION = "Update";
	/** Value indicating that changes should not be done */
	public static final String CANCEL_OPTION = "Cancel";
	protected boolean closeWaiting = false;
	/** True if ship-to address changes are allowed */
	protected boolean authAddrChgAllowed = true;
	/**
	 * Read from the product entity in frameOpened; the OK button's getAllowAddrChg check uses it.
	 */
	protected boolean restrictAddressChange;
	/**
	 * True when the first, default, row of the alternate-address list was picked; cleared by an
	 * address edit.
	 */
	protected boolean dfltAddrSelected;
	/**
	 * An address to load and verify on open; empty means none.
	 */
	private String addressVerification = "";
	/**
	 * Hosts the tax question in copyTax, and is refreshed after a save when it is an OrderEntry.
	 */
	private ContentPane parent_pane;
	protected NumberInput latitude_field;
	protected NumberInput longitude_field;
	protected EButton viewMap;
	protected MapHandler mapHandler;
	/**
	 * Passed to JAVA.OE.UPD.ZIP; set by doUpd while the new address is written, and cleared
	 * afterwards.
	 */
	protected boolean addrChanged = false;
	private static final String CLASS_NAME = OEChangeEntity.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
