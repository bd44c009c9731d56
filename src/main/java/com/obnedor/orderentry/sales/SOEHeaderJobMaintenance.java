/*
 * Shows and edits the master job bid settings of one sales order. These are its junior or change
 * link to a master order, the master flag, project manager, status, dates, estimated totals,
 * consolidated invoicing and the duplicate Type-SubType setting. initContent builds the input
 * fields and must run before frameOpened calls initValues, which fills them from the order and
 * control records and decides which ones are editable. Every edit reaches inputValueChanged, which
 * checks links with okChild and the master flag with okMaster, reverts rejected values and sets
 * the shared changed flag. Save, or a close the user confirms, sends the collected values to the
 * SOE.JOB.MTN.UPDATE subroutine through saveData.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.PromptsManager;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SOEHeaderJobMaintenance extends ContentPane
{
	/**
	 * Project statuses from the OE.JOB.BID.STATUS control record, with Closed added when missing;
	 * they replace the built-in status list for junior orders.
	 */
	private EDynArray valJobStat;
	private String noChgOrds, duptCtrl, conFlg;
	private String duptFlag, mjbPM;
	/**
	 * rem_Children is passed to the update subroutine on save; changed decides whether Save does
	 * anything and whether closing asks to save.
	 */
	private boolean rem_Children, changed = false;
	/**
	 * hasInvoice and onlyBid are computed over every gen in initValues; isJr tells okChild which
	 * link field is being checked.
	 */
	private boolean hasInvoice, onlyBid, isJr;
	private Ledger order;
	private InputField juniorMO, changeMO, masterOrder;
	private InputField prjctManager, prjctStatus, consInvoicing, allowDupTypeSt;
	private DateInput fllwUpDate, expctDate;
	private NumberInput estTotPrice, estTotCost;
	private ELabel entity_label;
	private EclipseStatusBar status_bar;
	

	public SOEHeaderJobMaintenance(Ledger current_order)
	{
		order = current_order;
	}


	@Override
	public void actionPerformed(ActionEvent event) 
	{
		// Save with no pending edits only shows a message, so the subroutine is never called for
		// an unchanged pane.
		if(event.getActionCommand().equals("Save"))
		{
			if(changed)
				saveData();
			else 
				EclipseOptionPane.showMessageDialog("noChangesToSaveMessage", this, "No Changes To Save");
		} 
		else if(event.getActionCommand().equals("Exit"))
			if(windowCloseAllowed())
				closeWindow();
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) { initValues(); }

	@Override
	public String getTitle() { return "Job Maintenance Settings - " + order.getID(); }

	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this );
		menu[0].addItem("Exit", 120, 0, this);
		return menu;
	}

	@Override
	public boolean hasExternalMenus() { return true; }



	public void initValues()
	{  
		// The flags are reset on each open, so values left over from an earlier call cannot carry
		// into the next checks.
		hasInvoice = false;
		rem_Children = false;
		onlyBid = true;

		setViewOnly(order.isViewOnly());

		// The number of gens decides onlyBid; e.g. two gens make it false whatever their statuses,
		// while one gen stays true only if its status is B.
		int gnCt = order.getAllGensEField(Ledger.GEN_ID).dcount(1);
		if(gnCt > 1) onlyBid = false;

		for(int idx=1; idx<=gnCt; idx++)
		{  
			if(!order.getField(Ledger.INVOICE_ID, idx).isEmpty())
				hasInvoice = true;
			
			if(!order.getField(Ledger.ORDER_STATUS, idx).equals("B"))
				onlyBid = false;
		}

		
		// A non-empty first child-order value means this order is a junior, and the project
		// manager then comes from value 2 of the master's job bid record.
		String jrChildOf = order.getField(Ledger.CHILD_ORDERS, 1);
		mjbPM = "";

		if(!jrChildOf.isEmpty())
		{  
			EDynArray mjbData = Tools.readRecord("LEDGER", jrChildOf, Ledger.MASTER_JOB_BID);
			mjbPM = mjbData.get(1, 2).toString();
		}

		duptFlag = order.getField(Ledger.MASTER_JOB_BID, 9);
		conFlg = order.getField(Ledger.CONSOLIDATED);

		valJobStat = Tools.readControlRecord("OE.JOB.BID.STATUS");

		if(valJobStat == null)
			valJobStat = new EDynArray();

		// An uppercased copy is searched so an existing entry such as closed or CLOSED counts as
		// present and no second Closed is added.
		EDynArray tempValJobStat = new EDynArray(valJobStat.get(1).toString().toUpperCase());

		if(tempValJobStat.locate("CLOSED", 1, 1)<0)
			valJobStat.set(1,-1,"Closed");

		duptCtrl = "";
		// The control defaults are kept as empty strings when the records are absent, so the later
		// isEmpty checks stay valid.
		EDynArray temp = Tools.readRecord("CONTROL", "OE.LOT.TAG.DUPLICATES", 1);
		if(temp!=null)
			duptCtrl = temp.toString();

		noChgOrds = "";
		EDynArray tempChgOrds = Tools.readRecord("CONTROL", "DISABLE.CHANGE.ORDERS", 1);
		if(tempChgOrds!=null)
			noChgOrds = tempChgOrds.toString();

		juniorMO.setValue(order.getField(Ledger.CHILD_ORDERS, 1));
		changeMO.setValue(order.getField(Ledger.CHILD_ORDERS, 2));
		masterOrder.setValue("", "No");
		if(Tools.uniBoolean(order.getField(Ledger.MASTER_JOB_BID, 1)))
			masterOrder.setValue("1", "Yes");
	
		prjctManager.setValue(order.getField(Ledger.MASTER_JOB_BID, 2));
		// A junior shows its master's project manager instead of the one stored on its own order.
		if(!mjbPM.isEmpty())
			prjctManager.setValue(mjbPM);
		
		prjctStatus.setValue("");
		if(!order.getField(Ledger.MASTER_JOB_BID, 3).isEmpty())
			prjctStatus.setValue(order.getField(Ledger.MASTER_JOB_BID, 3));
		
		fllwUpDate.setDate(order.getField(Ledger.MASTER_JOB_BID, 4));
		expctDate.setDate(order.getField(Ledger.MASTER_JOB_BID, 5));
		
		// Empty estimates are shown as 0; saveData reverses this by storing any value that is not
		// above zero as empty.
		if(order.getField(Ledger.MASTER_JOB_BID, 6).isEmpty())
			estTotPrice.setValue("0");
		else
			estTotPrice.setValue(order.getField(Ledger.MASTER_JOB_BID, 6));
		
		if(order.getField(Ledger.MASTER_JOB_BID, 7).isEmpty())
			estTotCost.setValue("0");
		else
			estTotCost.setValue(order.getField(Ledger.MASTER_JOB_BID, 7));
		
		consInvoicing.setValue("1", "Yes");
		
		// Consolidated invoicing shows Yes for any stored flag other than empty or 0.
		if(conFlg.isEmpty() || conFlg.equals("0"))
			consInvoicing.setValue("0", "No");
		
		allowDupTypeSt.setValue(duptCtrl);
		 
		// A value stored on the order wins over the control default and is marked as overridden.
		if(!duptFlag.isEmpty())
		{
			allowDupTypeSt.setValue(duptFlag);
			allowDupTypeSt.setOverriden(true);
		}
		
		// A non-master order has its job fields locked, but a junior may still edit status and
		// dates.
		if(!Tools.uniBoolean(masterOrder.getID()))
		{
			prjctManager.setEditable(false);
			prjctStatus.setEditable(false);
			fllwUpDate.setEditable(false);
			expctDate.setEditable(false);
			estTotPrice.setEditable(false);
			estTotCost.setEditable(false);

			if(!mjbPM.isEmpty())
			{
				prjctStatus.setEditable(true);
				prjctStatus.setValidation(new Validation( "D:," + Tools.replace(valJobStat.get(1), Character.valueOf('\u00FD'),","), ""));
				fllwUpDate.setEditable(true);
				expctDate.setEditable(true);
			}
		}

		// Any non-empty value in the DISABLE.CHANGE.ORDERS control record locks the change-order
		// link.
		if(!noChgOrds.isEmpty())
			changeMO.setEditable(false);

		entity_label.setText("Customer : " + order.getField(Ledger.DOLLAR_ENTITY));

		if ( order.isViewOnly() )
		{
			ELabel l = new ELabel("viewOnlyLbl", "View Only");
			l.setForeground( Color.red );
			status_bar.add("", l, .4 );
		}
	}



	@Override
	public void initContent()
	{
		setLayout( new BorderLayout() );

		InputPanel panel = new InputPanel();

		entity_label = new ELabel("entityLabel");
		status_bar = new EclipseStatusBar();
		status_bar.add("", entity_label, 0.6 );

		// The master-order lookup is built with this order's ship-to entity in its argument.
		juniorMO = new InputField("junior", new Validation("S:VERF.MASTER.ORDER," + order.getField(Ledger.SHIP_TO_ENTITY).toString(), "MCU"), -1, true );
		juniorMO.setMaximumCharacters( 10 );
		addViewOnlyComponent( juniorMO );
		juniorMO.addInputChangeListener( this );

		changeMO = new InputField( "change", new Validation("S:VERF.MASTER.ORDER," + order.getField(Ledger.SHIP_TO_ENTITY).toString(), "MCU"), -1, true );
		changeMO.setMaximumCharacters( 10 );
		addViewOnlyComponent( changeMO );
		changeMO.addInputChangeListener( this );

		masterOrder = new InputField( "masterOrder", new YNValidation(), -1, false );
		addViewOnlyComponent( masterOrder );
		masterOrder.addInputChangeListener( this );

		prjctManager = new InputField( "projectManager", new Validation("S:VERF.USER.ID", "MCU"), -1, true );
		prjctManager.setMaximumCharacters( 8 );
		addViewOnlyComponent( prjctManager );
		prjctManager.addInputChangeListener( this );

		prjctStatus = new InputField( "projectStatus", new Validation("D:In process\u00FDWorking\u00FDQuote\u00FDClosed", ""), -1, true );
		prjctStatus.setMaximumCharacters( 20 );
		addViewOnlyComponent( prjctStatus );
		prjctStatus.addInputChangeListener( this );

		fllwUpDate = new DateInput( "followUpDate", true );
		addViewOnlyComponent( fllwUpDate );
		fllwUpDate.addInputChangeListener( this );

		expctDate = new DateInput( "expectedDate", true );
		addViewOnlyComponent( expctDate );
		expctDate.addInputChangeListener( this );
		
		
		// The fixed date literal is parsed here and becomes the minimum date for both date inputs;
		// a parse failure is logged and the inputs are left without a minimum.
		try 
		{
		    SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
		    Date minimumDate = dateformat.parse("01/02/1968"); 
		    fllwUpDate.setMinimumDateRequired(minimumDate,true);
		    expctDate.setMinimumDateRequired(minimumDate,true);
		  }
		  catch(ParseException e){
			  //print error to log
			  LOGGER.error("Error parsing date",e);
			  e.printStackTrace();
		  }
		 

		// Both estimates keep two decimals and are capped at 99999999.00.
		estTotPrice = new NumberInput( "estimatedTotalPrice", 2, 2, true );
		estTotPrice.setMaximumRange( 99999999.00 );
		addViewOnlyComponent( estTotPrice );
		estTotPrice.addInputChangeListener( this );

		estTotCost = new NumberInput( "estimatedTotalCost", 2, 2, true );
		estTotCost.setMaximumRange( 99999999.00 );
		addViewOnlyComponent( estTotCost );
		estTotCost.addInputChangeListener( this );

		consInvoicing = new InputField( "consolidatedInvoicing", new YNValidation(), -1, false );
		addViewOnlyComponent( consInvoicing );
		consInvoicing.addInputChangeListener( this );

		allowDupTypeSt = new InputField( "allowDupTypeSubtype", new Validation( "D:Yes\u00FDNo\u00FDPrompt", ""), -1, false );
		addViewOnlyComponent( allowDupTypeSt );
		allowDupTypeSt.addInputChangeListener( this );

		panel.add( "Junior for Master Order # ", juniorMO );
		panel.add( "Change for Master Order # ", changeMO );
		panel.add( "Master Order ", masterOrder );
		panel.add( "Project Manager ", prjctManager );
		panel.add( "Project Status ", prjctStatus );
		panel.add( "Follow-Up Date ", fllwUpDate );
		panel.add( "Expected Date ", expctDate );
		panel.add( "Estimated Total Price ", estTotPrice );
		panel.add( "Estimated Total Cost ", estTotCost );
		panel.add( "Consolidated Invoicing ", consInvoicing );
		panel.add( "Allow Dup Type-SubType ", allowDupTypeSt );

		add(panel, BorderLayout.NORTH);
		add(status_bar, BorderLayout.SOUTH);
	}


	@Override
	public void inputValueChanged( InputChangeEvent evt )
	{
		if(evt.getSource().equals(juniorMO))
		{
			// isJr must be set before okChild runs, because okChild uses it for its wording and
			// for the authorization level it asks for.
			isJr = true;
			String childOf = juniorMO.getID();
			String errText = "";
			String msgText = "";

			if(!childOf.isEmpty())
			{
				EDynArray msgs = okChild(childOf);
				errText = msgs.get(1).toString();
				msgText = msgs.get(2).toString();
			}
			else if(!order.getField(Ledger.CHILD_ORDERS, 1).isEmpty())
				errText = "Junior Orders May Not Have Their MJB Links Removed!";

			if(!errText.isEmpty())
			{
				juniorMO.setValue(evt.getOldID(), evt.getOldDisplayString());
				EclipseOptionPane.showMessageDialog("errorText", this, errText);
			}
			else
				changed = true;

			if(!msgText.isEmpty()) 
				EclipseOptionPane.showMessageDialog("messageText", this, msgText);

			// This test runs after any revert, so it sees the value that actually stays in the
			// field.
			if(!juniorMO.getID().isEmpty())
			{
				// Linking a junior copies the master's project manager and opens status and dates
				// for editing; unlinking clears them unless this order is itself a master.
				prjctManager.setValue((Tools.readRecord("LEDGER", juniorMO.getID(), Ledger.MASTER_JOB_BID)).get(1,2).toString());
				prjctStatus.setEditable(true);
				fllwUpDate.setEditable(true);
				expctDate.setEditable(true);
			}
			else if(!Tools.uniBoolean(masterOrder.getID()))
			{
				prjctManager.setValue("");
				prjctStatus.setEditable(false);
				fllwUpDate.setEditable(false);
				expctDate.setEditable(false);
			}

		}
		else if(evt.getSource().equals(changeMO))
		{
			isJr = false;
			String childOf = changeMO.getID();
			String errText = "";
			String msgText = "";

			if(!childOf.isEmpty())
			{
				EDynArray msgs = okChild(childOf);
				errText = msgs.get(1).toString();
				msgText = msgs.get(2).toString();
			}
			else if(!order.getField(Ledger.CHILD_ORDERS, 2).isEmpty())
				errText = "Change Orders May Not Have Their MJB Links Removed!";

			if(!errText.isEmpty())
			{
				changeMO.setValue(evt.getOldID(), evt.getOldDisplayString());
				EclipseOptionPane.showMessageDialog("errorText", this, errText);
			}
			else
				changed = true;

			if(!msgText.isEmpty()) 
				EclipseOptionPane.showMessageDialog("messageText", this, msgText);

			// A change-order link locks every job field, including consolidated invoicing and the
			// duplicate setting; clearing the link unlocks only those two.
			if(!changeMO.getID().isEmpty())
			{
				prjctManager.setEditable(false);
				prjctStatus.setEditable(false);
				fllwUpDate.setEditable(false);
				expctDate.setEditable(false);
				estTotPrice.setEditable(false);
				estTotCost.setEditable(false);
				consInvoicing.setEditable(false);
				allowDupTypeSt.setEditable(false);
			}
			else
			{
				consInvoicing.setEditable(true);
				allowDupTypeSt.setEditable(true);
			}
		}
		else if(evt.getSource().equals(masterOrder))
		{
			// Set before okMaster, which can turn it false when the user declines removal of the
			// juniors; in that case the old master value is restored.
			rem_Children = true;
			String errTxt = okMaster();

			if(errTxt.isEmpty() && rem_Children)
			{
				if(!Tools.uniBoolean(masterOrder.getID()))
				{
					prjctManager.setEditable(false);
					prjctStatus.setEditable(false);
					fllwUpDate.setEditable(false);
					expctDate.setEditable(false);
					estTotPrice.setEditable(false);
					estTotCost.setEditable(false);
				}
				else
				{
					prjctManager.setEditable(true);
					prjctStatus.setEditable(true);
					fllwUpDate.setEditable(true);
					expctDate.setEditable(true);
					estTotPrice.setEditable(true);
					estTotCost.setEditable(true);
				}

				consInvoicing.requestFocus();
				changed = true;
			}
			else
			{
				if(!errTxt.isEmpty()) 
					EclipseOptionPane.showMessageDialog("masterOkErrorMessage", this, errTxt);

				if(Tools.uniBoolean(evt.getOldID()))
					masterOrder.setValue("1", "Yes");
				else
					masterOrder.setValue("", "No");
			}
		}
	
		
		
		else if(evt.getSource().equals(prjctManager))
			changed = true;
		else if(evt.getSource().equals(prjctStatus))
			changed = true;
		else if(evt.getSource().equals(fllwUpDate))
			changed = true;
		else if(evt.getSource().equals(expctDate))
			changed = true;
		else if(evt.getSource().equals(estTotPrice) || evt.getSource().equals(estTotCost))
		{
			// Values are compared as numbers, so a change such as 5 to 5.00 does not count as an
			// edit.
			if(Tools.uniDouble(evt.getOldID()) != Tools.uniDouble(evt.getNewID()))
				changed = true;
		}
		else if(evt.getSource().equals(consInvoicing))
			changed = true;
		else if(evt.getSource().equals(allowDupTypeSt))
		{
			// The change needs a confirmation first and then OE.LOT.OVRD.TYPE.DUPS authorization,
			// and only an authorized change updates duptFlag.
			String prompt = PromptsManager.getPrompt( "%412" );
			int answer = EclipseOptionPane.showConfirmDialog("allowDupTypeStChangeMessage",this,"You are about to " + prompt + "! Continue?","Duplicate Type-SubType");

			if(answer == EclipseOptionPane.OK_OPTION) 
			{
				String authOk = Authorization.getAuthorization(this, prompt, "OE.LOT.OVRD.TYPE.DUPS", 0 , order.getID());
				
				if(!authOk.isEmpty())
				{
					allowDupTypeSt.setOverriden(true);
					duptFlag = allowDupTypeSt.getID();
					changed = true;
				}
			}
			else if(answer == EclipseOptionPane.CANCEL_OPTION)
				allowDupTypeSt.setValue(evt.getOldID(), evt.getOldDisplayString());
		}
	}



	/**
	 * Returns an array with an error in attribute 1 or a warning in attribute 2. The checks run in
	 * order and the first failure returns; an empty array means the link is accepted.
	 */
	public EDynArray okChild(String childOf)
	{
		EDynArray msgs = new EDynArray();

		String jrCoStr = isJr?"Junior":"Change";

		// Uses the current field values, so the pane can never hold both a junior link and a
		// change link.
		if(!changeMO.getID().isEmpty() && !juniorMO.getID().isEmpty())
		{
			msgs.set(1, "Orders Cannot Be Juniors and Change Orders");
			return msgs;
		}

		if(Tools.uniBoolean(masterOrder.getID()))
		{
			msgs.set(1, "Master Order Cannot Be " + jrCoStr + " Of Another Order");
			return msgs;
		}

		// Callers pass only non-empty strings, so taking the first character cannot fail here.
		if(!childOf.substring(0,1).equals("S"))
		{
			msgs.set(1, "Master Order Must Be A Sales Order");
			return msgs;
		}

		EDynArray mastTest = Tools.readRecord("LEDGER", childOf, Ledger.MASTER_JOB_BID);

		if(mastTest == null)
		{
			msgs.set(1,"Invalid Order Specified");
			return msgs;
		}
		else if(mastTest.toString().isEmpty())
		{
			msgs.set(1,"Order Specified Not Flagged As Master Order");
			return msgs;
		}

		String billTo = Tools.readRecord("LEDGER", childOf, Ledger.BILL_TO_ENTITY).get(1, 1).toString();

		if(!billTo.equals(order.getField(Ledger.BILL_TO_ENTITY)))
		{
			msgs.set(1,"Bill-To Customer On Order Does Not Match Current Bill-To Customer");
			return msgs;
		}

		// A change order needs a single-gen bid, the onlyBid result from initValues.
		if(!isJr && !onlyBid)
		{
			msgs.set(1,"Only Single-Gen Bids May Become Change Orders");
			return msgs;
		}
		else
		{
			String keyReq = "SOE.MASTER.BID.EDIT";
			
			// Users below level 4 on the key must get authorization, at level 3 for a junior link
			// or level 1 for a change link.
			if(Authorization.getLevel(keyReq) < 4)
			{
				String prompt = "Link an Order to a Master Job Bid!";
				
				int keyLevel = isJr?3:1;
						
				String authOk = Authorization.getAuthorization(this, prompt, keyReq, keyLevel, order.getID());
				
				// An empty result from getAuthorization is treated as a refusal here, as in the
				// duplicate Type-SubType override, which treats a non-empty result as granted.
				if(authOk.isEmpty())
				{
					msgs.set(1, "You are not Authorized!");
					return msgs;
				}
			}
		}

		String shipTo = Tools.readRecord("LEDGER", childOf, Ledger.SHIP_TO_ENTITY).get(1, 1).toString();

		// A different ship-to is only a warning in attribute 2, so the caller keeps the link and
		// just shows the message.
		if(!shipTo.equals(order.getField(Ledger.SHIP_TO_ENTITY)))
		{
			msgs.set(2,"Warning!! Ship-To Customer On Order Does Not Match Current Ship-To Customer");
			return msgs;
		}

		return msgs;
	}


	/**
	 * Returns an error text, or empty when the master flag change may stand. Invoices block the
	 * change in either direction, and turning the flag off asks whether juniors may be removed.
	 */
	public String okMaster()
	{
		String msgs = "";

		if(hasInvoice)
		{
			msgs = "Invoices Found On Order. Cannot Create Master Order.";
			return msgs;
		}

		if(!Tools.uniBoolean(masterOrder.getID()))
		{
			int answer = EclipseOptionPane.showConfirmDialog("masterOrderConfirmDialog", this, "All Junior Orders Will Be Removed From This Order. Continue?", "Master Order");
			rem_Children = (answer == EclipseOptionPane.OK_OPTION);
		}
		else
		{
			// Turning the flag on is refused while this order is linked as a junior or change
			// order; the message names the junior link when both are set.
			if(!juniorMO.getID().isEmpty() || !changeMO.getID().isEmpty())
			{
				String jcStr = (!juniorMO.getID().isEmpty())?"Junior":"Change";
				msgs = "Order is A " + jcStr + " Order. Cannot Turn Order Into A Master Order";
			}
		}

		return msgs;
	}


	public void saveData()
	{
		// Attribute 1 holds the job bid values 1 to 9, attribute 2 the junior and change links,
		// and attribute 3 the consolidated invoicing flag.
		EDynArray gnrlJobInfo = new EDynArray();

		gnrlJobInfo.set(1,1, masterOrder.getID());
		gnrlJobInfo.set(1,2, prjctManager.getID());
		gnrlJobInfo.set(1,3, prjctStatus.getID());
		gnrlJobInfo.set(1,4, fllwUpDate.getID());
		gnrlJobInfo.set(1,5, expctDate.getID());

		if(Tools.uniDouble(estTotPrice.getID()) > 0)
			gnrlJobInfo.set(1,6, estTotPrice.getID());
		else
			gnrlJobInfo.set(1,6, "");

		if(Tools.uniDouble(estTotCost.getID()) > 0)
			gnrlJobInfo.set(1,7, estTotCost.getID());
		else
			gnrlJobInfo.set(1,7, "");

		// Value 8 is cleared when a change link was removed and set to O when one is newly added;
		// otherwise it is left out of the array.
		if(changeMO.getID().isEmpty() && !order.getField(Ledger.MASTER_JOB_BID, 8).isEmpty())
			gnrlJobInfo.set(1,8, "");

		if(!changeMO.getID().isEmpty() && order.getField(Ledger.MASTER_JOB_BID, 8).isEmpty())
			gnrlJobInfo.set(1,8, "O");

		// duptFlag changes only through an authorized override, so an unauthorized edit of the
		// duplicate field is not saved.
		gnrlJobInfo.set(1,9, duptFlag);

		gnrlJobInfo.set(2,1, juniorMO.getID());
		gnrlJobInfo.set(2,2, changeMO.getID());
		gnrlJobInfo.set(3, consInvoicing.getID());

		try
		{
			OESubroutine subr = new OESubroutine(order, "SOE.JOB.MTN.UPDATE", 4, true);
			subr.setArg(0, order.getID() );
			subr.setArg(1, order.getGen() );
			subr.setArg(2, rem_Children );
			subr.setArg(3, gnrlJobInfo );
			subr.call();

			// Reset only after the call succeeds; on a SessionException changed stays true, so the
			// window stays open and the edits are kept.
			changed = false;
		} 
		catch (SessionException e)
		{
			System.out.println(e.getMessage());
			EclipseOptionPane.showMessageDialog("saveErrorMessage", this, "Error Saving Job Maintenance Settings: " + e.getMessage());
		}
	}



	/**
	 * The pane is shown only to users holding the OE.JOB.MAINT key.
	 */
	@Override
	public boolean shouldShowPane(ContentPane parent) { return Authorization.checkKey("OE.JOB.MAINT"); }


	@Override
	public boolean windowCloseAllowed() 
	{            
		if(changed)          
		{            
			int ans = EclipseOptionPane.showSaveDialog("",this );             
			// 0 cancels the close, 6 saves first and stays open if the save fails, and any other
			// answer closes without saving.
			if(ans == EclipseOptionPane.CANCEL_OPTION) return false;             
			if ( ans == EclipseOptionPane.YES_OPTION ) { saveData(); return !changed; }
			return true;          
		} 
		else             
			return true;
	}

	  private static final String CLASS_NAME = SOEHeaderJobMaintenance.class.getName();
	  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
