/*
 * Provides the Ship Via maintenance screen, which loads, edits, saves and deletes one ship-via
 * record at a time through server subroutines. When an ID is chosen, getData fills new_rec from
 * the server and copies it into old_rec, and display pushes new_rec's attributes into the widgets.
 * Every widget change routes through inputValueChanged to updateRec, which rebuilds new_rec from
 * the widgets. doSave and closeOK compare old_rec with new_rec and call saveData, which resets
 * old_rec after a successful update. initContent must run initData before building the panels,
 * because the panel builders read the static useNST, statusOpts and procStat values it loads.
 */
package com.obnedor.maintenance;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.GeoCodeValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A content pane whose widgets map one-to-one onto numbered attributes (and values) of a SHIP.VIAS
 * record, as noted beside each field; updateRec and display are the two directions of that mapping
 * and must be changed together.
 */
public class ShipViaMaint extends ContentPane 
{
	//UI fields
	protected InputField		ship_via_input;				//INSHIP.VIAS, @ID
	protected InputField		short_name_input;			//1, MCU
	protected InputField 		geoCodeField; 				//2, MCU
	protected InputField		dflt_status_input;			//3, MCU
	protected EclipseCheckBox	frt_allowed_box;			//4, MCU
	protected InputField		ignore_cash_input;			//5, MCU
	protected InputField		process_status_input;		//7, MCU
	protected InputField		print_status_input;			//10, MCU
	protected NumberInput		pick_pri_input;				//11, MCU
	protected InputField		branchDemandOverrideInput; 	//13
	protected InputField		avalaraCodeField;           //39
	protected InputField		avalaraCodeIn;              //44
	protected InputField		avalaraCodeOut;             // 45
	protected InputField		deliveryBranchInput; 		// 51
	protected InputField   		deliveryDaysInput; 			// 52
	protected InputField		deliveryTimeInput; 			// 53
	
	protected EclipseCheckBox   excludeFromSOE;             //54,1 MCU
	protected EclipseCheckBox   excludeFromPOE;             //54,2 MCU
	protected EclipseCheckBox   excludeFromTOE;             //54,3 MCU

	protected InputField		quickshipInputField;		// 55,1 MCU
	/**
	 * Exists only when the QuickShip add-on is enabled, because getFreightOptionsPanel creates it;
	 * addQuickShipCodesToDataValidation refills it whenever the shared code list is loaded.
	 */
	protected DataValidation	quickShipdataValidation = null;
	
	protected NumberInput		frt_out_amt_input;			//8, MCU, 1
	protected NumberInput		frt_out_perc_input;			//12, MCU, 1
	protected NumberInput		frt_in_amt_input;			//8, MCU, 2
	protected NumberInput		frt_in_perc_input;			//12, MCU, 2	
	protected NumberInput		handling_amt_input;			//19, MCU, 1	
	protected NumberInput		handling_perc_input;		//19, MCU, 2	
	protected NumberInput		auto_charge_input;			//18, MCU
	protected InputField 		starship_input;				//14, MCU
	
	protected InputField 		ovrd_frt_out_input;			//30, MCU
	protected InputField 		ovrd_frt_with_input;		//31, MCU
	protected EclipseCheckBox	ovrd_min_box;				//35, MCU
	protected EclipseCheckBox	neg_frt_return_box;			//20, MCU
	
	protected InputField 		estimateFreight;			//50
	protected InputField 		freightCarrierCode;			//50

	
	/**
	 * The position of each choice is what is stored in attribute 50 value 1 (0, 1 or 2), so
	 * reordering these entries changes how saved records are read back.
	 */
	protected String[]			freightEstimationChoices = {"Never", "Prompt", "Required"};
	
	/**
	 * All six buttons share one ButtonGroup, so at most one is selected, and getTaxJurisdiction
	 * turns the selection into the text stored in attribute 2.
	 */
	protected EclipseRadioButton taxShipTo;
	protected EclipseRadioButton taxShipBranch;
	protected EclipseRadioButton taxPriceBranch;
	protected EclipseRadioButton taxBrShipTo;
	protected EclipseRadioButton taxPrBrShipTo;
	protected EclipseRadioButton taxGeoCode;
	
	/**
	 * Built in getPrimaryInformationPanel from the server status list, with the first character of
	 * each entry as its ID.
	 */
	protected DataValidation	statusValidation;
	/**
	 * Set by shouldShowPane when the user's authorization level is exactly 1; once true,
	 * setViewOnly ignores its argument and keeps the pane view-only.
	 */
	protected boolean           auth_view_only;
	protected JLabel 			new_item_label;
	
	/**
	 * new_rec is the working copy edited by updateRec; old_rec is the last loaded or saved state,
	 * and any difference between them triggers the reason-for-change prompt on save or close.
	 */
	protected EDynArray			new_rec;
	protected EDynArray			old_rec;
	/**
	 * Stays null until a record is created or loaded and is set back to empty after a delete;
	 * closeOK and deleteShipVia treat null or empty as no record open.
	 */
	private String 				orgShipViaID;				//Original ship via id, and the ship via id on the server
	
	protected InputField 		start_input;				//9, MCU 1
	protected InputField 		first_input;				//9, MCU 2
	protected NumberInput 		interval_input;				//9, MCU 3
	protected EclipseCheckBox   manifest_box;				//9, MCU 4
	protected EclipseCheckBox 	expediteBox; 				//9, MCU 5
	protected InputField		expediteKeyField; 			//9, MCU 6
	protected EclipseCheckBox	disable_rf_box;				//16, MCU
	protected EclipseCheckBox	place_orders_box;			//34, MCU
	protected EclipseCheckBox	bypass_pick_print;			//38, MCU
	
	protected NumberInput		lead_time_input;			//25, MCU

	protected NumberInput		perc_upcharge_input;		//28, MCU, 1
	protected NumberInput		min_upcharge_input;			//28, MCU, 2

	
	protected InputField		vehicle_input;
	protected InputField 		ud_docs_input;				//23, MCU
	protected InputField 		status_input;				//32, MCU
	protected InputField 		woe_input;					//33, MCU
	
	protected NumberInput		surchg_amount_input;		//36, MCU 2
	protected NumberInput		surchg_percent_input;	    //36, MCU 3
	protected NumberInput		surchg_autoapply_input;		//36, MCU 4
	protected InputField		surchg_product_input;		//36, MCU 1

	protected String			prd_desc;
	protected String 			prd_id;
		
	/**
	 * The session whose ID is passed to the load, update and delete subroutines;
	 * windowCloseAllowed releases it once closing is allowed.
	 */
	protected SessionId			sid = new SessionId ();	
	
	/**
	 * Static, so it is shared by every open instance of this screen and overwritten each time
	 * initData runs; when true the tax field uses GeoCodeValidation and is labelled Geo Code.
	 */
	private static boolean		useNST;
	/**
	 * Status choices returned by initData and passed to setStatusValidationList; read once when
	 * the Primary tab is built.
	 */
	private static EDynArray	statusOpts;
	
	/**
	 * AVALARA.OPTIONS control record, read in initContent only when Avalara is enabled; display
	 * checks its attributes 14 and 15 to decide which freight code fields stay editable.
	 */
	private static EDynArray	avaRec;
	/**
	 * Static and shared by all instances: value 1 holds display text and value 2 the matching ship
	 * code, appended in step by loadQuickShipCodes, so the list is fetched at most once while it
	 * stays non-empty.
	 */
	private static EDynArray    quickShipCodes = new EDynArray();
	private boolean    isQuickShipAddOnEnabled;
	
	private boolean			avalaraIsEnabled;
	
	/**
	 * Comma-separated process status codes from initData, prefixed with a comma when handed to the
	 * Process Status DataValidation.
	 */
	protected String			procStat;

	private static final String	PRINT_STATUS_OPTS 	= "N- No Print,P - Detailed Invoice Preview Report,Q - Invoice Preview Queue,B - Batch Print,M - Flag to be Placed on Manifest".replace(',', '\u00fd');
	private static final String PRINT_STATUS_OPTS_SYM = "N,P,Q,B,M".replace(',', '\u00fd');
	/**
	 * Only one of these two messages is shown by saveData, chosen by useNST, matching the Geo Code
	 * or Tax Jurisdiction label on the field.
	 */
	private static final String ERR_TAX_JUR			= "A Tax Jurisdiction Code must be entered when Tax Code is selected.";
	private static final String ERR_GEO				= "A Geo Code must be entered when Tax Code is selected.";
	private static final String CLASS_NAME = ShipViaMaint.class.getName(); 
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	/**
	 * Attribute positions in the AVALARA.OPTIONS record for the freight-in and freight-out codes;
	 * display reads the same positions with literal numbers.
	 */
	public static final int	AVALARA_FREIGHT_IN		= 14;
	public static final int	AVALARA_FREIGHT_OUT		= 15;
	
	/**
	 * Holds this pane so the anonymous EclipseThreadWorker in checkRequiredFields can pass it as
	 * the dialog owner, since `this` inside that class would mean the worker.
	 */
	private ContentPane parent = this;
	
	/*
	 * Event Handling Logic
	 */
	public void actionPerformed(ActionEvent  ev)
	{
		// The command strings match the menu item names built in getExternalMenus and the New
		// button's action command; any other command is ignored.
		String cmd = ev.getActionCommand();

		if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("Save"))
		{
			doSave();
		}
		else if (cmd.equals("New"))
		{
			createNew();
		}
		else if (cmd.equals("Delete"))
		{
			deleteShipVia();
		}
		else if (cmd.equals("Change Log"))
		{
			showChangeLog();
		}
	}
	
	private void deleteShipVia ()
	{
		// An empty ID means nothing is loaded, so there is nothing to delete.
		String id = orgShipViaID;
		
		if (id.length() == 0)
			return;
		
		StringBuffer buffer = new StringBuffer();
		
		// The buffer collects the delete reason typed in the dialog, and that reason is sent to
		// the server as the comment argument.
		int ans = EclipseOptionPane.showDeleteDialog("delete_reason", this, "SHIP.VIAS", buffer);
		String comment = buffer.toString();		
		// 6 = confirmed
		if (ans != EclipseOptionPane.YES_OPTION) return;

		String err_msg = "";
		
		try
		{
			// The subroutine takes five arguments: ID, both record copies, the reason, and slot 4,
			// which comes back with an error message or empty on success.
			EclipseSubroutine sub = new EclipseSubroutine ("SHIP.VIA.MAINT.DEL.SVIA", 5, sid.getSessionID());
			sub.setArg(0, id);
			sub.setArg(1, new_rec);
			sub.setArg(2, old_rec);
			sub.setArg(3, comment);
			sub.call();
			
			err_msg = sub.getArg(4);
		}
		catch (Exception ex)
		{
			// A thrown exception is treated the same as a server error and shown to the user
			// instead of clearing the screen.
			err_msg = ex.getMessage();
		}

		if (err_msg.length() > 0)
		{
			EclipseOptionPane.showErrorMessage("delete_err", this, err_msg);
		}
		else
		{
			// After a successful delete both copies are emptied before display so the widgets are
			// cleared, then the pane returns to ID-only mode with focus on the ID field;
			// orgShipViaID is cleared last so a later closeOK sees no open record.
			new_rec=new EDynArray();
			old_rec=new EDynArray();			
			new_item_label.setText("");
			setViewOnly(false);
			display();
			setIDOnly(true);
			ship_via_input.clearValue();
			ship_via_input.resetIDFieldState();
			ship_via_input.requestFocus();
			orgShipViaID="";
		}
	}

	protected void createNew()
	{
		// closeOK may save or discard the current record's edits; if the user cancels, it returns
		// false and no new record is started.
		if (closeOK())
		{
			InputField	field;

			field = new InputField("newShipViaField", new Validation("", "MCU"), 16, true);
			field.setPreferredWidth(10);
			EDynArray ret = EclipseOptionPane.showInputDialog("new_ship_via_dialog", this, "Enter new ship via's name", field, "New Ship Via", true);
			
			// The dialog's answer is read from attribute 1, value 1, subvalue 1 and trimmed; an
			// empty answer, including a cancelled dialog, ends the method.
			String	id = ret.toString(1, 1, 1).trim();

			if (id.equals(""))
				return;

			// A non-null read means a SHIP.VIAS record with this ID already exists, so creating it
			// would overwrite an existing ship via.
			EDynArray rec = Tools.readRecord("SHIP.VIAS", id);

			if (rec != null)
			{
				EclipseOptionPane.showErrorMessage("ship_via_exists_err", this, "Ship Via \"" + id + "\" already exists.");
				return;
			}

			ship_via_input.setValue(id);            
			orgShipViaID = id;
			
			// A fresh record starts with attribute 30 set to N, which display shows as N in the
			// Override Freight Out Exempt field; old_rec is left empty so the first save or close
			// always sees a change and prompts for a reason.
			new_rec=new EDynArray();
			new_rec.set(30,"N");
			old_rec=new EDynArray();
			
			new_item_label.setText("New Item");				
			setViewOnly(false);
			setIDOnly(false);
			display();		
		}
	}	

	public void inputValueChanged(InputChangeEvent ev)
	{
		Object	src = ev.getSource();
		
		// Choosing a different ship via first lets closeOK save or discard the current one; the
		// new record is loaded only if that succeeds, but the active ID is recorded either way.
		if (src.equals(ship_via_input) && !ship_via_input.getID().equals("") )
		{
			if (closeOK())
			{
				getData();
			}
			this.setActiveID("ACTIVE_ID", ship_via_input.getID());
		}
		else if (src.equals(taxBrShipTo) || src.equals(taxGeoCode) || src.equals(taxPrBrShipTo) ||src.equals(taxPriceBranch) || src.equals(taxShipBranch) ||
				src.equals(taxShipTo))
		{
			// The geo code field must be enabled or cleared before updateRec, because
			// getTaxJurisdiction reads its value when Tax Code is selected.
			updateGeoCodeField();
			updateRec();
		}
		else if (src.equals(ovrd_frt_out_input))
		{
			// Y enables Override Freight Out Exempt With and shows N as its starting display; any
			// other answer disables and clears it, so updateRec writes an empty attribute 31.
			boolean enabled = ovrd_frt_out_input.getID().equals("Y");
			ovrd_frt_with_input.setEnabled(enabled);

			if (!enabled)
			{
				ovrd_frt_with_input.clearValue();
			}
			else
			{
				ovrd_frt_with_input.setDisplayString("N");
			}			
			
			updateRec();
		}
		else if (src.equals(surchg_product_input))
		{
			// Surcharge product changes skip the plain updateRec path because the product must be
			// checked first.
			validateSurchargeProduct(ev);
		}
		else if (src.equals(expediteBox))
		{
			// The authorization key only applies to expedited ship vias, so turning the box off
			// also clears the key before new_rec is rebuilt.
			if (expediteBox.isSelected())
			{
				expediteKeyField.setEnabled(true);
			}
			else
			{
				expediteKeyField.setEnabled(false);
				expediteKeyField.clearValue();
			}
			updateRec();
		}
		else if(src.equals(avalaraCodeIn))
		{
			// Freight In and Freight Out codes are required as a pair: for example, entering In
			// makes Out required; clearing In while Out is still set makes In required; clearing
			// both removes both requirements. The same rules are mirrored for Out below.
			if (!avalaraCodeIn.getID().isEmpty())
			{
				addRequiredField(avalaraCodeOut, "If Freight In is set, Freight Out is required");
			}
			else
			{
				if (!avalaraCodeOut.getID().isEmpty())
				{
					addRequiredField(avalaraCodeIn, "If Freight Out is set, Freight In is required");
				}
				else
				{
					removeRequiredField(avalaraCodeOut);
               		removeRequiredField(avalaraCodeIn);
				}
			}
			updateRec();
		}
		else if(src.equals(avalaraCodeOut))
		{
			if (!avalaraCodeOut.getID().isEmpty())
			{
				addRequiredField(avalaraCodeIn, "If Freight Out is set, Freight In is required");
			}
			else
			{
				if (!avalaraCodeIn.getID().isEmpty())
				{
					addRequiredField(avalaraCodeOut, "If Freight In is set, Freight Out is required");
				}
				else
				{
					removeRequiredField(avalaraCodeOut);
               		removeRequiredField(avalaraCodeIn);
				}
			}
			updateRec();
		}
		else
		{
			updateRec();
		}
	}

	
	
	private void validateSurchargeProduct(InputChangeEvent ev){
		
		// An empty product just disables the amount, percent and auto-apply fields and is stored
		// as is.
		if (ev.getNewID().length() == 0)
		{
			setSurchargeFieldState();
			updateRec();
			return;
		}
		else
		{
			// Reads only attribute 3 of the product record; a null result (no such product) is
			// rejected the same as a wrong status.
			EDynArray prd_stat = Tools.readRecord("PRODUCT" , ev.getNewID(), 3); //3 = PROD.STATUS

			if (prd_stat != null && Tools.uniInt(prd_stat) == 3)	//Misc Charge
			{
				setSurchargeFieldState();
				updateRec();
			}
			else
			{
				// On rejection the old ID and display text are restored and updateRec is not
				// called, so new_rec keeps the previous product.
				EclipseOptionPane.showErrorMessage("prod_err", this, "Auto-Surcharge Product must have a status of MiscChrg.");
				surchg_product_input.setValue(ev.getOldID(), ev.getOldDisplayString());
				setSurchargeFieldState();
				surchg_product_input.requestFocus();
			}

		}

	}
	
	private void setSurchargeFieldState()
	{
		// The amount, percent and auto-apply fields are usable only when a product is set; display
		// and validateSurchargeProduct call this to keep the two in step.
		boolean enabled = surchg_product_input.getID().length() > 0;
		
		surchg_amount_input.setEnabled(enabled);
		surchg_percent_input.setEnabled(enabled);
		surchg_autoapply_input.setEnabled(enabled);
	}
	
	/*
	 * App Setup code
	 */
	private void initData ()
	{
		try 
		{
			// This call takes no session ID; argument 0 is the NST flag, 1 the status option list
			// and 2 the process status codes. On a SessionException the static values keep
			// whatever an earlier run set.
			EclipseSubroutine subr = new EclipseSubroutine ("SHIP.VIA.MAINT.INIT", 3);
			
			subr.call();

			useNST = Tools.uniBoolean(subr.getArg(0));
			statusOpts = new EDynArray (subr.getArg(1));
			procStat = (subr.getArg(2));
		} 
		catch (SessionException ex) 
		{
			String msg = "Error encountered during screen init";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}
	
	protected void getData ()
	{
		try 
		{	
			// Argument 0 is the ID to load; on return 1 holds the record, 2 the view-only flag and
			// 3 any error text.
			EclipseSubroutine subr = new EclipseSubroutine ("SHIP.VIA.MAINT.LOAD", 4, sid.getSessionID());
			subr.setArg(0, ship_via_input.getID());
			
			subr.call();
			
			new_rec = new EDynArray (subr.getArg(1));
			// old_rec is an independent copy taken before any edit, so later comparisons show only
			// the user's changes.
			old_rec = new EDynArray (new_rec);
			orgShipViaID = ship_via_input.getID();
			
			setIDOnly(false);
			setViewOnly (Tools.uniBoolean(subr.getArg(2)));
			
			String	err = subr.getArg(3);
			
			// An error message is shown but the returned record is still displayed.
			if (!err.equals(""))
			{
				EclipseOptionPane.showErrorMessage("subr_err", this, err);
			}				
			
			new_item_label.setText("");
			display();
		} 
		catch (Exception e) 
		{
			String msg = "Error encountered while building screen data";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	private void loadQuickShipCodes()
	{
		try
		{
			// Argument 0 returns a JSON array of objects with shipCode and shipCodeAndDescription;
			// argument 1 returns an error message, which stops the load before any parsing.
			EclipseSubroutine subr = new EclipseSubroutine ("QUICKSHIP.GET.SHIPCODES", 2); 
			
			subr.call();
			
			String errorMsg = subr.getArg(1);
			
			if (!errorMsg.equals(""))
			{
				EclipseOptionPane.showErrorMessage("load_shipcodes_error", this, errorMsg);
				return;
			}
			
			String response = subr.getArg(0);
			
			JSONArray shipCodesJsonArray = new JSONArray(response);
			
			if ((shipCodesJsonArray != null) && (shipCodesJsonArray.length() > 0))
			{
				JSONObject shipCodeJsonObject = null;
				for (int i = 0; i < shipCodesJsonArray.length(); i++)
				{
					shipCodeJsonObject = (JSONObject) shipCodesJsonArray.get(i);
					// The -1 position appends, so entry i of value 1 and entry i of value 2
					// describe the same code.
					quickShipCodes.set(1, -1, shipCodeJsonObject.get("shipCodeAndDescription").toString());
					quickShipCodes.set(2, -1, shipCodeJsonObject.get("shipCode").toString());
				}
				
				// The validation is refreshed only when at least one code arrived; an empty array
				// leaves quickShipCodes empty, so the next focus gain tries again.
				addQuickShipCodesToDataValidation();
			}
		}
		catch(SessionException e)
		{
			LOGGER.error("Error while fetching the ship codes from QuickShip: " + e.fillInStackTrace());
		}
	}
	
	private void setStatusValidationList(EDynArray list)
	{	EDynArray ids = new EDynArray();
		// Each entry's first character becomes its ID; an entry whose text begins with X is stored
		// as X while the full text is kept for display.
		int count = list.dcount(1);
		
		for (int j = 1; j <= count; j++ )
		{
			ids.set(1,j, list.toString(1,j).substring(0,1));
		}
		
		statusValidation.setDataList(ids, ids, list);
	}

/*************	
 * Display Code
 * ***********/
	
	protected void updateRec() 
	{
		// The widget shows Y, N or B while the record stores 1 for Y and empty for N; B is stored
		// unchanged.
		String ovrdFrtOut = ovrd_frt_out_input.getID();
		
		if (ovrdFrtOut.equals("Y"))
		{
			ovrdFrtOut = "1";
		}
		else if (ovrdFrtOut.equals("N"))
		{
			ovrdFrtOut = "";
		}
		
		new_rec.set(1, short_name_input.getID());				
		new_rec.set(2, getTaxJurisdiction());
		new_rec.set(3, dflt_status_input.getID());
		new_rec.set(4, frt_allowed_box.isSelected() ? "1" : "");
		new_rec.set(5, ignore_cash_input.getID());
		new_rec.set(7, process_status_input.getID());
		new_rec.set(10, print_status_input.getID());
		new_rec.set(13, branchDemandOverrideInput.getID());
		new_rec.set(11, pick_pri_input.getID());
		// Attribute 9 groups the delivery settings in six values in a fixed order: start time,
		// first time, interval, auto manifest, expedite flag and expedite key.
		new_rec.set(9, 1, start_input.getID());
		new_rec.set(9, 2, first_input.getID());
		new_rec.set(9, 3, interval_input.getID());
		new_rec.set(9, 4, manifest_box.isSelected());
		new_rec.set(9, 5, expediteBox.isSelected());
		new_rec.set(9, 6, expediteKeyField.getID());
		new_rec.set(8, 1, frt_out_amt_input.getID());
		new_rec.set(8, 2, frt_in_amt_input.getID());
		new_rec.set(12, 1, frt_out_perc_input.getID());
		new_rec.set(12, 2, frt_in_perc_input.getID());
		new_rec.set(19, 1, handling_amt_input.getID());
		new_rec.set(19, 2, handling_perc_input.getID());
		new_rec.set(18, auto_charge_input.getID());
		new_rec.set(14, starship_input.getID());
		new_rec.set(15, vehicle_input.getID());
		new_rec.set(16, disable_rf_box.isSelected());
		new_rec.set(20, neg_frt_return_box.isSelected() ? "1" : "");
		// User-defined document and status lists are stored lowered, while display raises them one
		// level to feed the input fields.
		new_rec.set(23, Tools.lower(ud_docs_input.getID()));
		new_rec.set(25, lead_time_input.getID());
		new_rec.set(28,1, perc_upcharge_input.getID());
		new_rec.set(28,2, min_upcharge_input.getID());
		new_rec.set(30, ovrdFrtOut);

		// The override-with answer is kept only when the override is 1; otherwise attribute 31 is
		// blanked so a stale answer is not saved.
		if (ovrdFrtOut.equals("1"))
		{
			new_rec.set(31, ovrd_frt_with_input.getID());
		}
		else
		{
			new_rec.set(31, "");
		}
		
		new_rec.set(32, Tools.lower(status_input.getID()));
		new_rec.set(33, woe_input.getID());
		new_rec.set(34, place_orders_box.isSelected());
		new_rec.set(35, ovrd_min_box.isSelected() ? "1" : "");
		new_rec.set(36, 1, surchg_product_input.getID());
		new_rec.set(36, 2, surchg_amount_input.getID());
		new_rec.set(36, 3, surchg_percent_input.getID());
		new_rec.set(36, 4, surchg_autoapply_input.getID());
		new_rec.set(38, bypass_pick_print.isSelected());
		new_rec.set(39,avalaraCodeField.getID());
		new_rec.set(44,avalaraCodeIn.getID());
		new_rec.set(45,avalaraCodeOut.getID());
		
		// The chosen text is stored as its index, for example Prompt becomes 1 in attribute 50
		// value 1; a value not in freightEstimationChoices leaves the old index unchanged.
		String st = estimateFreight.getID();
		for (int i = 0; i < freightEstimationChoices.length; i++)
		{
			if (st.equals(freightEstimationChoices[i]))
			{
				new_rec.set(50,1,i);
				break;
			}
		}
		new_rec.set(50,2,freightCarrierCode.getID());
		
		// 102 = advance delivery settings add-on
		if (AddOnProducts.isAddOnEnabled(102))
		{
			// These attributes are written only with add-on 102, because the delivery input fields
			// are only built in getAdvanceDeliverySettingsPanel when it is on.
			new_rec.set(51, deliveryBranchInput.getID());
	    	new_rec.set(52, deliveryDaysInput.getID());
	    	new_rec.set(53, deliveryTimeInput.getID());
		}
		
		new_rec.set(54,1,excludeFromSOE.isSelected() ? "1" : "");
		new_rec.set(54,2,excludeFromPOE.isSelected() ? "1" : "");
		new_rec.set(54,3,excludeFromTOE.isSelected() ? "1" : "");
		
		if (isQuickShipAddOnEnabled)
    {
      // Both the code and its display text are stored so display can show the description without
      // reloading the QuickShip list.
      new_rec.set(55, 1, quickshipInputField.getID());
      new_rec.set(55, 2,quickshipInputField.getDisplayString());
    }
	}
	
	protected void doSave()
	{
		// Rebuild new_rec first so the comparison reflects the latest widget values.
		updateRec();
		
		if (	!old_rec.equals(new_rec))
		{
			StringBuffer buffer = new StringBuffer();
			int opt = EclipseOptionPane.showReasonForChangeDialog("reason_change", this, false, buffer);
			String comment = buffer.toString();
			
			if (opt == EclipseOptionPane.YES_OPTION)
			{
				// The lock is kept (release_lock false) because the record stays open after a
				// save.
				saveData (false, true, comment);
			}
		}
	}
	
	protected boolean saveData (boolean release_lock, boolean do_upd, String comment)
	{
	// Required-field and tax checks apply only when the record is actually being written; a
	// discard call with do_upd false goes straight to the server to release the lock.
	if ((do_upd == true) && (checkRequiredFields()==false))
	{
		return false;
		}
		
		try
		{
			// When Tax Code is the chosen jurisdiction, an empty code would store an empty
			// attribute 2, so the save stops here with focus on that field.
			if ( do_upd && taxGeoCode.isSelected() && "".equals(geoCodeField.getID())  ){
			EclipseOptionPane.showErrorMessage("", this, useNST ? ERR_GEO : ERR_TAX_JUR );
				geoCodeField.requestFocus();
				return false;
			}
		
			// Argument 0 is the ID as it exists on the server, 6 is always false, and 7 returns
			// the error text; an empty error means the update or lock release succeeded.
			EclipseSubroutine sbr = new EclipseSubroutine ("SHIP.VIA.MAINT.UPD",8, sid.getSessionID());
			sbr.setArg(0, orgShipViaID);
			sbr.setArg(1, new_rec);
			sbr.setArg(2, release_lock);
			sbr.setArg(3, do_upd);
			sbr.setArg(4, old_rec);
			sbr.setArg(5, comment);
			sbr.setArg(6, false);
			sbr.call();
			
			String error_message = sbr.getArg(7);

			if (!error_message.isEmpty())
			{ 
				EclipseOptionPane.showErrorMessage(getTitle(), this, error_message);
				return false;
			}
			
			// Must run before old_rec is reset, because it compares attributes 41 and 42 of the
			// old and new copies.
			updateADS();
			
			String identifier = "SHIP.VIA.LAST.ID";
			
			if (identifier  != null && !ship_via_input.getID().equals("")) 
			{
				// Remembers the saved ID under SHIP.VIA.LAST.ID, skipped when the ID field is
				// empty.
				StaticDataManager.setData(identifier, ship_via_input.getID(), true, false);
			}
			
			// Resetting old_rec to the saved values means later closeOK or doSave calls see no
			// change until the user edits again.
			old_rec.setValue(new_rec);
		}
		catch (Exception e) 
		{
			String msg = "Error encountered while preparing to/updating data.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return false;
		}
		
		return true;
	}
	
	protected void display()
	{
		short_name_input.setValue(new_rec.get(1));				
		setTaxJurisdiction(new_rec.toString(2));
		dflt_status_input.setValue(new_rec.get(3));
		frt_allowed_box.setSelected(new_rec.toBoolean(4));
		ignore_cash_input.setValue(new_rec.get(5));
		process_status_input.setValue(new_rec.get(7));
		// The ID and description are set separately, with getPrintStatusDescription giving the
		// text for the stored one-letter code.
		print_status_input.setID(new_rec.get(10).toString());
		print_status_input.setDisplayString(getPrintStatusDescription(new_rec.get(10).toString()));
		avalaraCodeField.setValue(new_rec.get(39));
        avalaraCodeIn.setValue(new_rec.get(44));
        avalaraCodeOut.setValue(new_rec.get(45));
		branchDemandOverrideInput.setValue(new_rec.get(13));
		excludeFromSOE.setSelected(new_rec.toBoolean(54,1));
		excludeFromPOE.setSelected(new_rec.toBoolean(54,2));
		excludeFromTOE.setSelected(new_rec.toBoolean(54,3));		
		pick_pri_input.setValue(new_rec.get(11));
		
		// The stored index picks the choice text, for example 2 shows Required; an empty value is
		// expected to convert to 0 and show Never.
		estimateFreight.setValue(freightEstimationChoices[new_rec.get(50,1).toInt()]);
		freightCarrierCode.setValue(new_rec.get(50,2));

		frt_out_amt_input.setValue(new_rec.get(8, 1));
		frt_out_perc_input.setValue(new_rec.get(12, 1));
		frt_in_amt_input.setValue(new_rec.get(8, 2));
		frt_in_perc_input.setValue(new_rec.get(12, 2));
		handling_amt_input.setValue(new_rec.get(19, 1));
		handling_perc_input.setValue(new_rec.get(19, 2));
		auto_charge_input.setValue(new_rec.get(18));
		starship_input.setValue(new_rec.get(14));

		String frt_exempt_flag = new_rec.toString(30);

		// The inverse of updateRec's mapping: empty or 0 shows N, 1 shows Y and B shows B; only Y
		// enables the override-with field.
		if (frt_exempt_flag.length() == 0 || frt_exempt_flag.equals("0"))
		{
			frt_exempt_flag = "N";
		}
		else if (frt_exempt_flag.equals("1"))
		{
			frt_exempt_flag = "Y";
		}
		
		ovrd_frt_out_input.setValue(frt_exempt_flag);
		
		if(frt_exempt_flag.equals("Y"))
		{
			ovrd_frt_with_input.setEnabled(true);
			ovrd_frt_with_input.setValue(new_rec.get(31));
			
			// The display string is forced to Y or N from the stored value's truth, independent of
			// the ID.
			if (Tools.uniBoolean(new_rec.get(31)))
			{
				ovrd_frt_with_input.setDisplayString("Y");
			}
			else
			{
				ovrd_frt_with_input.setDisplayString("N");
			}
		}
		else
		{
			ovrd_frt_with_input.setEnabled(false);
		}
		
		ovrd_min_box.setSelected(new_rec.toBoolean(35));
		neg_frt_return_box.setSelected(new_rec.toBoolean(20));
	
		
		// Use ToolsDateTime methods for accurate time conversions
		
		start_input.setDisplayString(ToolsDateTime.convertEclipseTime( new_rec.get(9, 1)));
		// The time fields keep the stored internal time as their ID and show it converted for
		// display, so updateRec writes back the unconverted value.
		start_input.setID ( new_rec.toString(9,1) );
		first_input.setDisplayString(ToolsDateTime.convertEclipseTime( new_rec.get(9, 2)));
		first_input.setID ( new_rec.toString(9,2) );
		interval_input.setValue(new_rec.get(9, 3));

		manifest_box.setSelected(new_rec.toBoolean(9, 4));
		
		expediteBox.setSelected(new_rec.toBoolean(9, 5));
		// The key field is cleared and disabled when expediting is off, mirroring the rule in
		// inputValueChanged.
		if (expediteBox.isSelected() == false)
		{
			expediteKeyField.setEnabled(false);
			expediteKeyField.clearValue(false);
		}
		else
		{
			expediteKeyField.setEnabled(true);
			expediteKeyField.setValue(new_rec.get(9, 6));
		}

		disable_rf_box.setSelected(new_rec.toBoolean(16));
		lead_time_input.setID(new_rec.toString(25));
		place_orders_box.setSelected(new_rec.toBoolean(34));
		bypass_pick_print.setSelected(new_rec.toBoolean(38));
		perc_upcharge_input.setValue(new_rec.get(28,1));
		min_upcharge_input.setValue(new_rec.get(28,2));
		status_input.setValue(new_rec.get(32).raise(1));
		ud_docs_input.setValue(new_rec.get(23).raise(1));
		woe_input.setValue(new_rec.get(33));
		vehicle_input.setValue(new_rec.get(15));
	
		surchg_product_input.setValue(new_rec.get(36, 1));
		// The product description is fetched separately each time a record is shown; if the call
		// throws, prd_desc keeps the previous description.
		EDynArray prd_id = new EDynArray(new_rec.get(36, 1));
		EclipseSubroutine sub = new EclipseSubroutine ("JAVA.GET.PRD.DESC", 2);
		try {
			sub.setArg(0,prd_id);
			sub.call();
			prd_desc = sub.getArg(1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		surchg_product_input.setDisplayString(prd_desc);
		surchg_amount_input.setValue(new_rec.get(36, 2));
		surchg_percent_input.setValue(new_rec.get(36, 3));
		surchg_autoapply_input.setValue(new_rec.get(36, 4));
		// Called after the product is set so the dependent fields match whether a product exists.
		setSurchargeFieldState();
	
		if (AddOnProducts.isAddOnEnabled(102))
		{
			deliveryBranchInput.setValue(new_rec.get(51));
	    	deliveryDaysInput.setValue(new_rec.get(52));
	    	deliveryTimeInput.setValue(new_rec.get(53));
		}
		
		if (isQuickShipAddOnEnabled)
		{
      quickshipInputField.setID(new_rec.get(55, 1).toString());
      quickshipInputField.setDisplayString(new_rec.get(55, 2).toString());
    }
    
    if (avalaraIsEnabled)
		{
      // If the control record has no freight-in or freight-out codes, only the default code can be
      // edited; otherwise the default code field is disabled and the In and Out fields stay
      // editable.
      if (avaRec.toString(14).trim().equals("") && avaRec.toString(15).trim().equals(""))
      {
				avalaraCodeIn.setEnabled(false);
				avalaraCodeOut.setEnabled(false);
        } else {
        avalaraCodeField.setEnabled(false);
      }
		}
		
		short_name_input.requestFocus();
	}
	

	public boolean closeOK()
	{
		// With no open record there is nothing to save or unlock.
		if (orgShipViaID == null || orgShipViaID.isEmpty())
		{
			return true;
		}

		if (old_rec != null || new_rec != null)
		{
			boolean ok = true;
			// Rebuild new_rec from the widgets before comparing, so unsaved edits are detected.
			updateRec();

			if (!old_rec.equals(new_rec))
			{
				StringBuffer buffer = new StringBuffer();
				int ret = EclipseOptionPane.showReasonForChangeDialog("reason_change", this, false, buffer);
				String comment = buffer.toString();			
				
				// 6 = save with reason, 1 = discard changes
				if (ret == EclipseOptionPane.YES_OPTION)
				{
					// Yes saves with the reason and releases the lock, No releases the lock
					// without writing, and any other answer cancels the close.
					ok = saveData(true, true, comment);
				}
				else if (ret == EclipseOptionPane.NO_OPTION)
				{
					ok = saveData(true, false, "");
				}
				else
				{
					ok = false;
				}
			}
			else if (!isViewOnly())
			{
				// Even an unchanged, editable record is sent with do_upd false so the server
				// releases the lock; view-only records skip this call.
				ok = saveData(true, false, "");
			}			
			return ok;
		}
	
		return true;
	}
	
	private void updateADS()
	{
		// Attributes 41 and 42 are compared between the last loaded copy and the one just saved;
		// only a change starts the branch update report, passing the ship via ID followed by both
		// new values.
		if		(	!old_rec.get(41).equals(new_rec.get(41)) ||
					!old_rec.get(42).equals(new_rec.get(42))
				)
		{
			String			title = "Update Advance Delivery Settings on Branches";
			EDynArray		parameters = new EDynArray();
			
			parameters.append(ship_via_input.getID());			// Ship Via
			parameters.append(new_rec.get(41));
			parameters.append(new_rec.get(42));
					
			PhantomExecute.startReport(this, 3, title, "UT.PH.UPD.ADS.BRS", parameters, null, "");
		}											
	}
	
	
	public boolean windowCloseAllowed()
	{
		// The session is released only when closeOK succeeded; a cancelled or failed save keeps
		// the window open and the session held.
		if (closeOK())
		{
			sid.release();
		}
		else 
			return false;
		
		return true;
	}
	
	public boolean hasExternalMenus()
	{
		return true;
	}
		
	public Component[] getExternalMenus()
	{						
		EMenu[]	menus = new EMenu[1];
		int		f = 0;
		
		// Item names double as action commands, so they must match the strings tested in
		// actionPerformed.
		menus[f] = new EMenu("File", 'F');
		menus[f].setParentPane(this);
		menus[f].addItem("New", 'N', 'N', this);
		menus[f].addItem("Delete", 'D', 0, this, true, true);
		menus[f].addSeparator();
		menus[f].addItem("Save", 'S', 'S', this, true, true);
		menus[f].addItem("Change Log", 'H', 'H', this, false, true);
		menus[f].addSeparator();
		menus[f].addItem("Exit", 120, 0, this);

		return menus;
	}
	
	public boolean shouldShowPane(ContentPane parent)
	{
		// Level 0 hides the screen, level 1 opens it view-only, and level 2 or higher allows
		// editing.
		int level = Authorization.getLevel("SHIP.VIA.MAINT");
				
		if (level < 1)
			return false;

		if (level < 2)
			auth_view_only = true;

		return true;
	}
	
	public void setViewOnly(boolean value)
	{
		if (auth_view_only)
		{
			super.setViewOnly(true);
		}
		else
		{
			super.setViewOnly(value);
		}
	}

	/**
	 * Five fixed keywords select the matching radio button; anything else, including an empty
	 * value, is treated as a tax code and placed in the geo code field. With NST, the display
	 * shows only the first ~-delimited part, for example abc~def displays abc.
	 */
	private void setTaxJurisdiction(String value){
		if ( value.equals("SHIPTO") ){
			taxShipTo.setSelected(true);
		}else if ( value.equals("BRANCH") ){
			taxShipBranch.setSelected(true);
		}else if ( value.equals("BRANCH.PRC")  ){
			taxPriceBranch.setSelected(true);
		}else if ( value.equals("BRSHIPTO")  ){
			taxBrShipTo.setSelected(true);
		}else if ( value.equals("PBRSHIPTO")  ){
			taxPrBrShipTo.setSelected(true);
		}else{
			taxGeoCode.setSelected(true);
			geoCodeField.setValue(value);
			if ( useNST ) geoCodeField.setDisplayString( Tools.field(value, "~", 1) );
		}
		updateGeoCodeField();
	}
	/**
	 * The inverse of setTaxJurisdiction; when no keyword button is selected, the geo code field's
	 * ID is returned, which may be empty.
	 */
	private String getTaxJurisdiction(){
		if ( taxShipTo.isSelected() ){
			return "SHIPTO";
		}else if ( taxShipBranch.isSelected() ){
			return "BRANCH";
		}else if ( taxPriceBranch.isSelected() ){
			return "BRANCH.PRC";
		}else if ( taxBrShipTo.isSelected() ){
			return "BRSHIPTO";
		}else if ( taxPrBrShipTo.isSelected() ){
			return "PBRSHIPTO";
		}else{
			return geoCodeField.getID();
		}
	}
	private void updateGeoCodeField()
	{
		// The geo code field is added to the view-only and ID-only groups only while Tax Code is
		// selected, so the pane's mode switches can enable it; otherwise it is removed from both,
		// cleared and disabled so it stays off.
		if ( taxGeoCode.isSelected() ){
			geoCodeField.setEnabled(true);
			geoCodeField.requestFocus();
			addViewOnlyComponent(geoCodeField);
			addIDOnlyComponent(geoCodeField);
		}else{
			removeViewOnlyComponent(geoCodeField);
			removeIDOnlyComponent(geoCodeField);
			geoCodeField.setValue("");
			geoCodeField.setEnabled(false);
		}
	}
/*************
 * UI Setup
 ************/
	
	public void initContent()
	{
		// initData must come first because the panel builders below read useNST, statusOpts and
		// procStat, and the Avalara and QuickShip flags must be set before getPrimaryTab and
		// getFreightTab decide which fields to build.
		initData();
        avalaraIsEnabled = Tools.isAvalaraEnabled();
        // 116 = QuickShip add-on
        isQuickShipAddOnEnabled = AddOnProducts.isAddOnEnabled(116);
    
        if (avalaraIsEnabled)
        {
            // The cache is cleared first so the control record read below reflects current
            // settings rather than a cached copy.
            Tools.clearControlRecordCache("AVALARA.OPTIONS");
            
            avaRec = Tools.readControlRecord("", "AVALARA.OPTIONS", false);
        }
        
		// set up the tabpanel
		
		EclipseTabbedPane tabPanel = new EclipseTabbedPane();
		tabPanel.addTab("Primary", getPrimaryTab(), 'P');
		tabPanel.addTab("Freight", getFreightTab(), 'R');
		tabPanel.addTab("Surcharge", getSurchargeTab(), 'G');
		tabPanel.addTab("Additional Information", getAdditionalDataTab(), 'A');
		
		// set the layout
		
		setLayout(new BorderLayout());
		add(getIDPanel(), BorderLayout.NORTH);
		add(tabPanel, BorderLayout.CENTER);
		add(getStatusBar(), BorderLayout.SOUTH);
		
		// The pane starts in ID-only mode so only the ship via field can be used until a record is
		// loaded or created.
		setIDOnly(true);
		setTitle("Ship Via Maintenance");
	}
	
	private JPanel getPrimaryTab()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		// The left and right columns share the width equally; the padding row below takes the
		// remaining height so the panels stay at the top.
		c.weightx = 0.5;
		
		// left primary column
		JPanel leftPanel = new JPanel(new GridBagLayout());
		GridBagConstraints lc = new GridBagConstraints();
		
		lc.fill = GridBagConstraints.HORIZONTAL;
		lc.weightx = 1.0;
		lc.gridx = 0;
		lc.gridy = 0;
		
		leftPanel.add(getPrimaryInformationPanel(), lc);
		lc.gridy++;
		leftPanel.add(getExcludePanel(), lc);
		
		panel.add(leftPanel, c);
		
		// Right primary column
		c.gridx = 1;
		
		JPanel taxPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.fill = GridBagConstraints.HORIZONTAL;
			
		taxPanel.add(getTaxJurisdictionPanel(), gc);
		
		// The Avalara freight code fields are always created by getTaxJurisdictionPanel, but they
		// appear on screen only when Avalara is enabled.
		if(avalaraIsEnabled)
		{
			InputPanel avataxPanel = new InputPanel();
			avataxPanel.add("Default Code" , avalaraCodeField);
			avataxPanel.add("Freight In" , avalaraCodeIn);
			avataxPanel.add("Freight Out" , avalaraCodeOut);
			avataxPanel.setBorder(BorderFactory.createTitledBorder("Avalara Freight Codes"));
			
			taxPanel.add(avataxPanel , gc);
		}
		
		panel.add(taxPanel, c);
		
		// padding
		
		c.gridy = 1;
		c.gridx = 0;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		
		panel.add(new JLabel(), c);
		
		// additional components such as advanced delivery settings (ADA)
		
		if (AddOnProducts.isAddOnEnabled(102))
		{
			panel.add(getAdvanceDeliverySettingsPanel(), c);
		}
		
		return panel;
	}
	
	private JPanel getFreightTab()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		// The auto-charge panel spans two rows so the freight options and estimation panels stack
		// beside it in the second column.
		c.gridheight = 2;
		
		panel.add(getAutoChargePanel(), c);

		c.gridx = 1;
		c.gridheight = 1;
		panel.add(getFreightOptionsPanel(), c);
		c.gridy = 1;
		panel.add(getFreightEstimationPanel(), c);
		
		// padding
		
		c.gridy = 2;
		c.gridx = 0;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		
		panel.add(new JLabel(), c);

		return panel;
	}
	
	private JPanel getSurchargeTab()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getSurchargeInfoPanel(), BorderLayout.NORTH);

		return panel;
	}
	
	private JPanel getAdditionalDataTab()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		c.gridheight = 2;
		
		panel.add(getAdditionalDataPanel(), c);

		c.gridx = 1;
		c.gridheight = 1;
		panel.add(getDeliveryInfoPanel(), c);
		c.gridy = 1;
		panel.add(getCreditCardInfoPanel(), c);
		
		// padding
		
		c.gridy = 2;
		c.gridx = 0;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		
		panel.add(new JLabel(), c);

		return panel;
	}
	
	private JPanel getIDPanel()
	{
		// The ID field is the pane's initial ID field; its input changes reach inputValueChanged,
		// which loads the chosen record.
		ship_via_input = new InputField("SHIP.VIA", new Validation("S:VERF.BR.SHIPVIA", "MCU"), 30, false);
		ship_via_input.setAsInitialIDField(true);
    	ship_via_input.addInputChangeListener(this);

		EButton	new_button = new EButton("new_button",  "New Ship Via");
		new_button.setMnemonic('N');
		new_button.setActionCommand("New");
		new_button.addActionListener(this);

		new_button.setMargin(new Insets(2, 3, 2, 3));
		// The New button takes no focus and does not force input verification, so clicking it does
		// not first trigger validation of the field that has focus.
		new_button.setVerifyInputWhenFocusTarget(false);
		new_button.setFocusable(false);
		
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		JLabel	lbl;
		
		lbl = new JLabel("Ship Via");
		lbl.setDisplayedMnemonic('S');
		lbl.setLabelFor(ship_via_input);
		panel.add(lbl, BorderLayout.WEST);
		panel.add(ship_via_input, BorderLayout.CENTER);
		panel.add(new_button, BorderLayout.EAST);
		panel.setBorder(BorderFactory.createTitledBorder(""));
		
		return panel;
	}
	
	private JPanel getStatusBar()
	{
		new_item_label = new JLabel("");
		new_item_label.setForeground (Color.red);

		EclipseStatusBar sbar = new EclipseStatusBar ();
		
		sbar.add(getViewOnlyLabel(), 0.5);
		sbar.add(new_item_label, 0.5);

		return sbar;
	}		
	
	private String getPrintStatusDescription(String id)
	{
	// The code is looked up in the symbol list and the text at the same position is returned, for
	// example Q at position 3 gives Q - Invoice Preview Queue; an unknown code returns an empty
	// string.
	EDynArray prt_disps = new EDynArray(PRINT_STATUS_OPTS);
	EDynArray prt_ids = new EDynArray(PRINT_STATUS_OPTS_SYM);

		int pos = Tools.locate(id, prt_ids, 1, 0);

		if (pos > 0)
			return prt_disps.toString(1, pos);

		return "";
	}	
	
	private JPanel getPrimaryInformationPanel()
	{
		EDynArray prt_disps = new EDynArray(PRINT_STATUS_OPTS);
		EDynArray prt_ids = new EDynArray(PRINT_STATUS_OPTS_SYM);
		
		statusValidation = new DataValidation();
		// Requires statusOpts from initData; calling this before initData would leave statusOpts
		// unset.
		setStatusValidationList(statusOpts);

		//shortname
		short_name_input = new InputField("SHORT.NAME", null, 4, true);
		//default status
		dflt_status_input = new InputField("DEFAULT.STATUS", statusValidation, 20, true);
		//freight allowed
		frt_allowed_box = new EclipseCheckBox("FRT.ALLOWED", "Freight Allowed");
		//ignore cash
		ignore_cash_input = new InputField("IGNORE.CASH", new DataValidation("," + "Y" + "," + "N" + "," + "P"), 1, true);
		//process status
		process_status_input = new InputField("PROCESS.STATUS", new DataValidation("," + procStat), 1, true);			
		//print status
		print_status_input = new InputField("PRINT.STATUS", new DataValidation(prt_ids, prt_disps, prt_disps), -1, true);			
		print_status_input.addInputChangeListener(this);
		//pick priority
		pick_pri_input = new NumberInput("PICK.PRIORITY", 0);
		pick_pri_input.addInputChangeListener(this);
        //Branch to Use for Demand
        branchDemandOverrideInput = new BranchInputField("branchDemandOverrideInput", 20, -1, false, true);
        branchDemandOverrideInput.addInputChangeListener(this);

		short_name_input.addInputChangeListener(this);
		dflt_status_input.addInputChangeListener(this);
		frt_allowed_box.addInputChangeListener(this);
		ignore_cash_input.addInputChangeListener(this);
		process_status_input.addInputChangeListener(this);
		
		// Every editable widget is registered in both the ID-only and view-only groups so
		// setIDOnly and setViewOnly switch them all together; a new widget needs both calls.
		addIDOnlyComponent(short_name_input);
		addIDOnlyComponent(dflt_status_input);
		addIDOnlyComponent(ignore_cash_input);
		addIDOnlyComponent(process_status_input);
		addIDOnlyComponent(print_status_input);
		addIDOnlyComponent(pick_pri_input);
		addIDOnlyComponent(branchDemandOverrideInput);
		addIDOnlyComponent(frt_allowed_box);
		
		addViewOnlyComponent(short_name_input);
		addViewOnlyComponent(dflt_status_input);
		addViewOnlyComponent(ignore_cash_input);
		addViewOnlyComponent(process_status_input);
		addViewOnlyComponent(print_status_input);
		addViewOnlyComponent(pick_pri_input);
		addViewOnlyComponent(branchDemandOverrideInput);
		addViewOnlyComponent(frt_allowed_box);
		
		
		
		short_name_input.setPreferredWidth(10);		
		
		InputPanel panel = new InputPanel();
	
		panel.add("Short Name", short_name_input);
		panel.add("Default Status", dflt_status_input);
		panel.add("Ignore Cash Required", ignore_cash_input);
		panel.add("Process Status", process_status_input);
		panel.add("Print Status", print_status_input);
		panel.add("Pick Priority", pick_pri_input);
		panel.add("Branch Demand Override", branchDemandOverrideInput);
		panel.add(frt_allowed_box);


		panel.setBorder(BorderFactory.createTitledBorder("Primary Information"));
		
		return panel;
	}
	
	private JPanel getExcludePanel()
	{
		
		excludeFromSOE = new EclipseCheckBox("EXCL.FROM.SOE", "Sales");		
		excludeFromPOE = new EclipseCheckBox("EXCL.FROM.POE", "Purchases");
		excludeFromTOE = new EclipseCheckBox("EXCL.FROM.TOE", "Transfers");
		
		excludeFromSOE.addInputChangeListener(this);
		excludeFromPOE.addInputChangeListener(this);
		excludeFromTOE.addInputChangeListener(this);
		
		addIDOnlyComponent(excludeFromSOE);
		addIDOnlyComponent(excludeFromPOE);
		addIDOnlyComponent(excludeFromTOE);
		
		addViewOnlyComponent(excludeFromSOE);
		addViewOnlyComponent(excludeFromPOE);
		addViewOnlyComponent(excludeFromTOE);
		
		
		JPanel excludePanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		
		c.gridx = 0;
		c.gridy = 0;
		// The three exclusion boxes share the row equally and map to attribute 54 values 1 to 3 in
		// this order.
		c.weightx = 0.33;	
		
		excludePanel.add(excludeFromSOE, c);
		c.gridx++;
		excludePanel.add(excludeFromPOE, c);
		c.gridx++;	
		excludePanel.add(excludeFromTOE, c);
		
		
		
		excludePanel.setBorder(BorderFactory.createTitledBorder("Exclude From"));


		return excludePanel;
	}
	
	private InputPanel getAdvanceDeliverySettingsPanel()
	{
		InputPanel panel = new InputPanel();
		
		// Delivery Branch
		
    	deliveryBranchInput = new BranchInputField("deliveryBranchInput", 10, -1, false, true);
    	
    	// Delivery Days validation
		
    	final String DELIV_DAYS_OPTS = ",Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday";
    	// Day names are stored as the literal text chosen, starting with an empty choice.
    	DataValidation 	delivDaysVal = new DataValidation(DELIV_DAYS_OPTS);
		
		deliveryDaysInput = new InputField("deliveryDaysInput", delivDaysVal, 20, true, "Delivery Days", "");
		deliveryDaysInput.setPreferredWidth(10);
		
		// Delivery Time validation
		
		EDynArray		delivDaysOpts = Tools.readControlRecord("ADV.DELIVERY.TIME");
		DataValidation 	delivTimeVal = new DataValidation("," + Tools.replace(delivDaysOpts.toString(), Character.valueOf('\u00fd'), ","));
		
		deliveryTimeInput = new InputField("deliveryTimeInput", delivTimeVal, 20, true);
		deliveryTimeInput.setPreferredWidth(10);
		
		// add listeners and components
		
		deliveryBranchInput.addInputChangeListener(this);
    	deliveryDaysInput.addInputChangeListener(this);
    	deliveryTimeInput.addInputChangeListener(this);
		
		addIDOnlyComponent(deliveryBranchInput);
    	addIDOnlyComponent(deliveryDaysInput);
    	addIDOnlyComponent(deliveryTimeInput);
    	
    	addViewOnlyComponent(deliveryBranchInput);
    	addViewOnlyComponent(deliveryDaysInput);
    	addViewOnlyComponent(deliveryTimeInput);
        
    	// add to panel
    	
    	panel.add("Delivery Branch", deliveryBranchInput);
    	panel.add("Delivery Days", deliveryDaysInput);
    	panel.add("Delivery Time", deliveryTimeInput);
	
        panel.setBorder(BorderFactory.createTitledBorder("Advance Delivery Settings"));
		
		return panel;
	}
	
	private JPanel getTaxJurisdictionPanel()
	{
		// The validation depends on useNST, so initData must already have run.
		Validation taxVal = useNST ? new GeoCodeValidation() : new Validation("TAX.CODES", "");
		geoCodeField = new InputField("TAX", taxVal, 18, true);
		geoCodeField.setValidateOnEnter(true);
		avalaraCodeField = new InputField("AvaTaxCodeField" ,new Validation() ,20 ,true);
		avalaraCodeField.setValidateOnEnter(true);
		avalaraCodeIn = new InputField("AvaTaxCodeIn" ,new Validation() ,20 ,true);
		avalaraCodeIn.setValidateOnEnter(true);
		avalaraCodeOut = new InputField("AvaTaxCodeOut" ,new Validation() ,20 ,true);
		avalaraCodeOut.setValidateOnEnter(true);
		taxShipTo = new EclipseRadioButton("taxShipTo", "Ship-To");
		taxShipBranch = new EclipseRadioButton("taxShipBranch", "Shipping Branch");
		taxPriceBranch = new EclipseRadioButton("taxPriceBranch", "Pricing Branch");
		taxBrShipTo = new EclipseRadioButton("taxBrShipTo", "Branch Ship-To");
		taxPrBrShipTo = new EclipseRadioButton("taxPrBrShipTo", "Pricing Branch Ship-To");		
		taxGeoCode = new EclipseRadioButton("taxGeoCode", "Tax Code");
		ButtonGroup group = new ButtonGroup();
		group.add(taxShipTo);
		group.add(taxShipBranch);
		group.add(taxPriceBranch);
		group.add(taxBrShipTo);
		group.add(taxPrBrShipTo);
		group.add(taxGeoCode);
		
		avalaraCodeField.addInputChangeListener(this);
		avalaraCodeIn.addInputChangeListener(this);
		avalaraCodeOut.addInputChangeListener(this);
		geoCodeField.addInputChangeListener(this);
		taxShipTo.addInputChangeListener(this);
		taxShipBranch.addInputChangeListener(this);
		taxPriceBranch.addInputChangeListener(this);
		taxBrShipTo.addInputChangeListener(this);
		taxPrBrShipTo.addInputChangeListener(this);
		taxGeoCode.addInputChangeListener(this);
		
		addViewOnlyComponent(avalaraCodeField);
		addViewOnlyComponent(avalaraCodeIn);
		addViewOnlyComponent(avalaraCodeOut);
		addViewOnlyComponent(geoCodeField);
		addViewOnlyComponent(taxShipTo);
		addViewOnlyComponent(taxShipBranch);
		addViewOnlyComponent(taxPriceBranch);
		addViewOnlyComponent(taxBrShipTo);
		addViewOnlyComponent(taxPrBrShipTo);
		addViewOnlyComponent(taxGeoCode);
		
		addIDOnlyComponent(avalaraCodeField);
		addIDOnlyComponent(avalaraCodeIn);
		addIDOnlyComponent(avalaraCodeOut);
		addIDOnlyComponent(geoCodeField);
		addIDOnlyComponent(taxShipTo);
		addIDOnlyComponent(taxShipBranch);
		addIDOnlyComponent(taxPriceBranch);
		addIDOnlyComponent(taxBrShipTo);
		addIDOnlyComponent(taxPrBrShipTo);
		addIDOnlyComponent(taxGeoCode);
		
		InputPanel geoPanel = new InputPanel();
		geoPanel.add((useNST ? "Geo Code" : "Tax Jurisdiction"), geoCodeField);
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weightx = 1.0;
		
		panel.add(taxShipTo, c);
		panel.add(taxShipBranch, c);
		panel.add(taxPriceBranch, c);
		panel.add(taxBrShipTo, c);
		panel.add(taxPrBrShipTo, c);
		panel.add(taxGeoCode, c);
		panel.add(geoPanel, c);
		
		panel.setBorder(BorderFactory.createTitledBorder("Tax Jurisdiction"));
		
		return panel;
	}
	
	private JPanel getAutoChargePanel() 
	{
		frt_out_amt_input = new NumberInput("FRT.OUT.AMT", 2, 2, true);
		frt_out_perc_input = new NumberInput("FRT.OUT.PERC", 2, 2, true);
		frt_in_amt_input = new NumberInput("FRT.IN.AMT", 2, 2, true);
		frt_in_perc_input = new NumberInput("FRT.IN.PERC", 2, 2, true);
		handling_amt_input = new NumberInput("HANDLING.AMT", 2, 2, true);
		handling_perc_input = new NumberInput("HANDLING.PERC", 2, 2, true);
		auto_charge_input = new NumberInput("AUTO.CHARGE", 2, 2, true);
		neg_frt_return_box = new EclipseCheckBox("NEG.FRT.RTN", "Negative Freight/Handling on Returns");
		
		frt_out_amt_input.addInputChangeListener(this);
		frt_out_perc_input.addInputChangeListener(this);
		frt_in_amt_input.addInputChangeListener(this);
		frt_in_perc_input.addInputChangeListener(this);
		handling_amt_input.addInputChangeListener(this);
		handling_perc_input.addInputChangeListener(this);
		auto_charge_input.addInputChangeListener(this);
		neg_frt_return_box.addInputChangeListener(this);
		
		addIDOnlyComponent(frt_out_amt_input);
		addIDOnlyComponent(frt_out_perc_input);
		addIDOnlyComponent(frt_in_amt_input);
		addIDOnlyComponent(frt_in_perc_input);
		addIDOnlyComponent(handling_amt_input);
		addIDOnlyComponent(handling_perc_input);
		addIDOnlyComponent(auto_charge_input);
		addIDOnlyComponent(neg_frt_return_box);
		
		addViewOnlyComponent(frt_out_amt_input);
		addViewOnlyComponent(frt_out_perc_input);
		addViewOnlyComponent(frt_in_amt_input);
		addViewOnlyComponent(frt_in_perc_input);
		addViewOnlyComponent(handling_amt_input);
		addViewOnlyComponent(handling_perc_input);
		addViewOnlyComponent(auto_charge_input);
		addViewOnlyComponent(neg_frt_return_box);
			
		auto_charge_input.setPreferredWidth(5);

		
		InputPanel panel = new InputPanel();		
		
		panel.add("Auto-Charge Freight Out Amount", frt_out_amt_input);
		panel.add("Auto-Charge Freight Out Percent", frt_out_perc_input);
		panel.add("Auto-Charge Freight In Amount", frt_in_amt_input);
		panel.add("Auto-Charge Freight In Percent", frt_in_perc_input);
		panel.add("Auto-Charge Handling Amount", handling_amt_input);
		panel.add("Auto-Charge Handling Percent", handling_perc_input);
		panel.add("Apply Auto-Charge on Orders Less Than", auto_charge_input);
		panel.add(neg_frt_return_box);
		
		panel.setBorder(BorderFactory.createTitledBorder("Auto-Charge Options"));		
		
		return panel;
	}
	
	private JPanel getFreightOptionsPanel()
	{
		starship_input = new InputField("STARSHIP", new Validation("", "MCU"), 28, true);
		// Allowed answers are Y, N, B or empty; updateRec and display translate Y and N but pass B
		// through unchanged.
		ovrd_frt_out_input = new InputField("OVRD.FRT.OUT", new DataValidation( ",Y,N,B"), 1, true);
		ovrd_frt_with_input = new InputField("OVRD.FRT.WITH", new YNValidation(), 1, true);
		ovrd_min_box = new EclipseCheckBox("OVRD.MIN", "Override Minimum Amount to Exempt Freight");
		
		starship_input.addInputChangeListener(this);
		ovrd_frt_out_input.addInputChangeListener(this);
		ovrd_frt_with_input.addInputChangeListener(this);
		ovrd_min_box.addInputChangeListener(this);

		addIDOnlyComponent(starship_input);
		addIDOnlyComponent(ovrd_frt_out_input);
		addIDOnlyComponent(ovrd_frt_with_input);
		addIDOnlyComponent(ovrd_min_box);
		
		addViewOnlyComponent(starship_input);
		addViewOnlyComponent(ovrd_frt_out_input);
		addViewOnlyComponent(ovrd_frt_with_input);
		addViewOnlyComponent(ovrd_min_box);
		
		starship_input.setPreferredWidth(10);
		
		InputPanel panel = new InputPanel();
		
		panel.add("StarShip/ClipperShip Keywords", starship_input);
		panel.add("Override Customer Freight Out Exempt", ovrd_frt_out_input);
		panel.add("Override Freight Out Exempt With", ovrd_frt_with_input);
		panel.add(ovrd_min_box);
		if(isQuickShipAddOnEnabled)
		{
		  quickShipdataValidation = new DataValidation();
		  // The validation is filled from whatever codes are already shared; an empty list is
		  // loaded later, on first focus.
		  addQuickShipCodesToDataValidation();
		  quickshipInputField = new InputField("Quick_Ship", quickShipdataValidation, -1, true);
		  quickshipInputField.getEditor().addFocusListener(new FocusListener()
        {
          public void focusLost(FocusEvent e)
          {
          }
          
          public void focusGained(FocusEvent e)
          {
            // load the ship codes on first use only
            if (quickShipCodes.dcount() == 0)
              callLoadShipCodes();
          }
        });
		  
		  addIDOnlyComponent(quickshipInputField);
		  addViewOnlyComponent(quickshipInputField);
		  panel.add("QuickShip Keyword", quickshipInputField);
		}
		panel.setBorder(BorderFactory.createTitledBorder("Freight Options"));
		
		return panel;
	}
	
	private void addQuickShipCodesToDataValidation()
	{
    EDynArray idsArray = quickShipCodes.get(2);
    // Codes (value 2) are the IDs, and the whole two-value array is passed as the display data.
    quickShipdataValidation.setDataList(idsArray, quickShipCodes);
	}
	
	private void callLoadShipCodes()
	{
    // The load runs inside a processing dialog showing Loading ShipCodes; loadQuickShipCodes shows
    // any server error itself.
    EclipseOptionPane.showProcessingDialog("load_shipcodes", this, "Loading ShipCodes...", getTitle(),
            new Runnable()
            {
              public void run(){
                loadQuickShipCodes();
              }
            });
  	}
	
	private JPanel getFreightEstimationPanel()
	{
		EDynArray controlRecord = Tools.readRecord("CONTROL", "FRT.SERVER.INFO"); //Move to validation
		String codes = "";
		// A missing control record gives zero carriers and an empty carrier-code list.
		int count = controlRecord == null ? 0 : controlRecord.dcount();

		for(int cn = 1; cn <= count; cn++)
		{
			EDynArray carrier = controlRecord.get(cn);
			// Value 9 of each carrier lists its services and value 5 their active flags, matched
			// by position; for example, services A and B with flags 1 and 0 add only ,A.
			EDynArray services = carrier.get(1,9).raise(1);
			EDynArray active = carrier.get(1,5).raise(1);
			
			for(int i = 1; i <= services.dcount(1); i++)
			{
				if(active.get(1, i).toString().equals("1"))
					codes = codes + ","+services.get(1,i).toString();
			}
		}

		// Builds ,Never,Prompt,Required from freightEstimationChoices, so the leading empty choice
		// matches the other lists.
		StringBuilder choices = new StringBuilder(",");
		choices.append(freightEstimationChoices[0]); choices.append(",");
		choices.append(freightEstimationChoices[1]); choices.append(",");
		choices.append(freightEstimationChoices[2]);
		
		estimateFreight = new InputField("estimateFreight", new DataValidation(choices.toString()), 10, true);
		// Never is the default until display sets the stored index.
		estimateFreight.setValue("Never");
		estimateFreight.addInputChangeListener(this);
		freightCarrierCode = new InputField("freightCarrierCode", new DataValidation(codes), 30, true);
		freightCarrierCode.addInputChangeListener(this);
		
		InputPanel panel = new InputPanel();
		panel.add("Estimate Outbound Freight?", estimateFreight);
		panel.add("Freight Carrier Code/Keyword", freightCarrierCode);
		panel.setBorder(BorderFactory.createTitledBorder("Freight Estimation"));

		addViewOnlyComponent(estimateFreight);
		addViewOnlyComponent(freightCarrierCode);
		
		addIDOnlyComponent(estimateFreight);
		addIDOnlyComponent(freightCarrierCode);
		return panel;
	}
	
	private JPanel getAdditionalDataPanel()
	{
		Validation shipFormatVal = new ControlValidation ("C:UD.SHIP.FORMATS,2");
		Validation equipmentVal = new Validation ("EQUIPMENT,1", "MCU");
		Validation statusVal = new ControlValidation ("VALID.INPROCESS.STATUSES");

		vehicle_input = new InputField("vehicle_input", equipmentVal, 10, true);
		ud_docs_input = new InputField("ud_docs_input", shipFormatVal, 30, true, "SOE User Defined Docs", "");
		status_input = new InputField("status_input", statusVal, 20, true, "Order In-Process Statuses", "");
		woe_input = new InputField("woe_input", null, 45, true);
		// Lead time is written by display with setID and read back by updateRec as attribute 25.
		lead_time_input = new NumberInput("lead_time_input");	

		disable_rf_box = new EclipseCheckBox("disable_rf_box", "Disable RF");			
		place_orders_box = new EclipseCheckBox("place_orders_box", "Place Orders On Review");
		bypass_pick_print = new EclipseCheckBox("bypass_pick_print", "Bypass Pick Ticket Print");

		status_input.addInputChangeListener(this);			
		vehicle_input.addInputChangeListener(this);			
		ud_docs_input.addInputChangeListener(this);			
		woe_input.addInputChangeListener(this);			
		lead_time_input.addInputChangeListener(this);
		disable_rf_box.addInputChangeListener(this);
		place_orders_box.addInputChangeListener(this);
		bypass_pick_print.addInputChangeListener(this);
		
		vehicle_input.setPreferredWidth(5);		
		
		addViewOnlyComponent(vehicle_input);
		addViewOnlyComponent(ud_docs_input);
		addViewOnlyComponent(status_input);
		addViewOnlyComponent(woe_input);
		addViewOnlyComponent(lead_time_input);
		addViewOnlyComponent(disable_rf_box);
		addViewOnlyComponent(place_orders_box);
		addViewOnlyComponent(bypass_pick_print);	
		
		addIDOnlyComponent(vehicle_input);
		addIDOnlyComponent(ud_docs_input);
		addIDOnlyComponent(status_input);
		addIDOnlyComponent(woe_input);
		addIDOnlyComponent(lead_time_input);
		addIDOnlyComponent(disable_rf_box);
		addIDOnlyComponent(place_orders_box);
		addIDOnlyComponent(bypass_pick_print);
		
		InputPanel panel = new InputPanel();
		
		panel.add("Associate Equipment ID (Vehicle)", vehicle_input);
		panel.add("SOE User Defined Documents", ud_docs_input);
		panel.add("Order Inprocess Statuses", status_input);
		panel.add("WOE Description", woe_input);
		panel.add("Lead Time Days", lead_time_input);
		panel.add(disable_rf_box);
		panel.add(place_orders_box);
		panel.add(bypass_pick_print);
		
		
		panel.setBorder(BorderFactory.createTitledBorder("Additional Data"));
		
		return panel;
	}
	
	private JPanel getSurchargeInfoPanel()
	{
		surchg_product_input = new InputField("SUR.CHG.PRD", new ProductValidation(), -1, true);
		surchg_amount_input = new NumberInput("SUR.CHG.AMT", 2, 2, true);
		surchg_percent_input = new NumberInput("SUR.CHG.PERC", 2, 2, true);
		surchg_autoapply_input = new NumberInput("SUR.AUTO.APPLY", 2, 2, true);

		surchg_product_input.addInputChangeListener(this);
		surchg_amount_input.addInputChangeListener(this);
		surchg_percent_input.addInputChangeListener(this);
		surchg_autoapply_input.addInputChangeListener(this);
		
		addViewOnlyComponent(surchg_product_input);
		addViewOnlyComponent(surchg_amount_input);
		addViewOnlyComponent(surchg_percent_input);
		addViewOnlyComponent(surchg_autoapply_input);
		
		addIDOnlyComponent(surchg_product_input);
		addIDOnlyComponent(surchg_amount_input);
		addIDOnlyComponent(surchg_percent_input);
		addIDOnlyComponent(surchg_autoapply_input);
		
		InputPanel panel = new InputPanel();
				
		panel.add("Auto-Surcharge Product", surchg_product_input);
		panel.add("Auto-Surcharge Amount", surchg_amount_input);
		panel.add("Auto-Surcharge Percentage", surchg_percent_input);
		panel.add("Apply Auto Surcharge on Orders Less Than", surchg_autoapply_input);
		
		panel.setBorder(BorderFactory.createTitledBorder("Surcharge Information"));		
		
		return panel;
	}
	
	
	private JPanel getCreditCardInfoPanel()
	{
		// Percent upcharge uses one decimal place and minimum upcharge uses two; they map to
		// attribute 28 values 1 and 2.
		perc_upcharge_input = new NumberInput("perUpchargeInput", 1, 1, true);
		min_upcharge_input = new NumberInput("minUpchargeInput", 2, 2, true);

		perc_upcharge_input.addInputChangeListener(this);
		min_upcharge_input.addInputChangeListener(this);
		
		addViewOnlyComponent(perc_upcharge_input);
		addViewOnlyComponent(min_upcharge_input);
		
		addIDOnlyComponent(perc_upcharge_input);
		addIDOnlyComponent(min_upcharge_input);

		InputPanel panel = new InputPanel();
				
		panel.add("Percent Upcharge %", perc_upcharge_input);
		panel.add("Minimum Upcharge", min_upcharge_input);

		panel.setBorder(BorderFactory.createTitledBorder("Credit Card Information"));
		
		return panel;
	}
	
	private JPanel getDeliveryInfoPanel()
	{
		// Both times use TimeValidation, while display shows them through convertEclipseTime and
		// keeps the stored value as the ID.
		start_input = new InputField("start_input", new TimeValidation(), 10, true);
		first_input = new InputField("first_input", new TimeValidation(), 10, true);
		interval_input = new NumberInput("interval_input");

		manifest_box = new EclipseCheckBox("manifest_box", "Auto Manifest Load");
		expediteBox = new EclipseCheckBox("expeidte_box", "Ship Via for Expedited Shipments");
		// The key field is enabled only while the expedite box is checked; inputValueChanged and
		// display enforce this.
		expediteKeyField = new InputField("expedite_key", new Validation("S:VERF.AUTH.KEY", "MCU"), 25, true);
		
		start_input.addInputChangeListener(this);			
		first_input.addInputChangeListener(this);			
		interval_input.addInputChangeListener(this);
		manifest_box.addInputChangeListener(this);
		expediteBox.addInputChangeListener(this);
		expediteKeyField.addInputChangeListener(this);
		
		start_input.setPreferredWidth(10);		
		
		addViewOnlyComponent(start_input);
		addViewOnlyComponent(first_input);
		addViewOnlyComponent(interval_input);
		addViewOnlyComponent(manifest_box);
		addViewOnlyComponent(expediteBox);
		addViewOnlyComponent(expediteKeyField);
		
		addIDOnlyComponent(start_input);
		addIDOnlyComponent(first_input);
		addIDOnlyComponent(interval_input);
		addIDOnlyComponent(manifest_box);
		addIDOnlyComponent(expediteBox);
		addIDOnlyComponent(expediteKeyField);

		InputPanel panel = new InputPanel();

		panel.add("Delivery Start Time", start_input);
		panel.add("First Delivery Time", first_input);
		panel.add("Delivery Interval", interval_input);
		panel.add(manifest_box);
		panel.add(expediteBox);
		panel.add("Auth Key Required to Expedite", expediteKeyField);
		
		panel.setBorder(BorderFactory.createTitledBorder("Delivery Info"));
		
		return panel;
	}
	
	public boolean checkRequiredFields()
	{
		// The required_fields and required_prompts lists come from the parent pane and are read by
		// the same index; with no list there is nothing to check.
		if (required_fields == null)
		{
			return true;
		}

		int size = required_fields.size();
		int	i = 0;
		
		while	(		i < size
					)
		{
			InputField	field = required_fields.get(i);
			String		prompt = required_prompts.get(i);
			
			// Only the first empty field that has a prompt is reported; focus and the error dialog
			// run through an EclipseThreadWorker bound to this pane, and the method returns false
			// without waiting for it.
			if (		field.getID().equals("")
					&&	prompt != null
				)
			{			
				new EclipseThreadWorker()
				{
					protected Void run()
					{	
						field.requestFocus();
						
						EclipseOptionPane.showErrorMessage("checkRequiredFields", parent, prompt);
						
						return null;
					}							
				}.runWithContentPane(this);
				
				return false;
			}
			
			i++;
		}
	
		return true;
	}
	
	protected void showChangeLog()
	{			
		// The log is keyed by the SHIP.VIAS file and the ID currently in the field, passed as both
		// identifiers.
		MaintenanceLog	log = new MaintenanceLog("SHIP.VIAS", ship_via_input.getID(), ship_via_input.getID());
		
		EclipseWindowController.showDialog(this, log, true);
	}	
}
