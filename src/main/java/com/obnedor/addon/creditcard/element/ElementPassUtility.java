/*
 * Collects PASS selection criteria in a report pane whose phantom routine is ECC.PASS.UTILITY.PH:
 * acceptor id, PASS type, card brand, an expiry date range and a last activity age. Its extra File
 * item, View PASS Accounts, first checks the inputs with runReportAllowed. It then packs them with
 * getParameterList and opens ElementPassQueue with that list and the acceptor id. The field order
 * in getParameterList decides which subroutine argument each criterion reaches inside
 * ElementPassQueue.
 */
package com.obnedor.addon.creditcard.element;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ElementPassUtility extends AbstractReportPane implements ActionListener
{
	
	private NumberInput lastActivityDate;
	private DateInput expireStart,expireEnd;
	private InputField acceptorId,passType,cardBrand;
	
	protected void buildComponents()
	{
		// The acceptor id is checked by ElementAcceptorValidation. Type and brand take their
		// allowed values from fixed Validation lists.
		this.acceptorId = new InputField("Acceptor ID",new ElementAcceptorValidation(),35,true,"Acceptor IDs","ECC.PASS.UTILITY");
		this.passType = new InputField("ECC.PASS.UTILITY~IN.TYPE",new Validation("D:,Customer,Contact,Open Order,Closed Order,Temporary",""),-1,true);
		this.cardBrand = new InputField("ECC.PASS.UTILITY~IN.BRAND",new Validation("D:,Visa,MasterCard,Discover,Amex,Diners Club",""),-1,true);
		
		this.expireStart = new DateInput("ECC.PASS.UTILITY~IN.START",true);
		this.expireEnd = new DateInput("ECC.PASS.UTILITY~IN.END",true);
		
		// Holds up to three integer digits, negatives allowed; the value is read beside the Days
		// Ago label.
		this.lastActivityDate = new NumberInput("ECC.PASS.UTILITY~IN.ACTIVITY",0);
		this.lastActivityDate.setNegativesAllowed(true);
		this.lastActivityDate.setIntegerPlaces(3);

		// Labels fill column 0 in rows 0 to 5 and inputs fill column 1. The inputs span three
		// columns, except the activity field, which spans one so that Days Ago fits into column 2
		// of the same row.
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0; gc.gridwidth = 1; gc.gridy = 0;
		
		p.add(new JLabel("Acceptor ID"),gc);
		gc.gridy++;
		p.add(new JLabel("PASS Type"),gc);
		gc.gridy++;
		p.add(new JLabel("Card Brand"),gc);
		gc.gridy++;
		p.add(new JLabel("Expire Begin"),gc);
		gc.gridy++;
		p.add(new JLabel("Expire End"),gc);
		gc.gridy++;
		p.add(new JLabel("Last Activity Over"),gc);
		gc.gridy++;
		
		gc.gridx++;
		gc.weightx = 1;
		gc.gridy = 0;
		gc.gridwidth = 3;
		p.add(this.acceptorId,gc);
		gc.gridy++;
		p.add(this.passType,gc);
		gc.gridy++;
		p.add(this.cardBrand,gc);
		gc.gridy++;
		p.add(this.expireStart,gc);
		gc.gridy++;
		p.add(this.expireEnd,gc);
		gc.gridy++;
		gc.weightx = 0.05;
		gc.gridwidth = 1;
		p.add(this.lastActivityDate,gc);
		
		gc.gridx++;
		gc.weightx = 0.333;
		p.add(new JLabel("Days Ago"),gc);
		setLayout(new BorderLayout());
		add(p,BorderLayout.NORTH);
		
	}
	/**
	 * Add additional menu items to the File menu.
	 * 
	 * @return additional menu item objects to add to the panes File menu
	 * @see com.obnedor.EMenuItem
	 */
	protected EMenuItem[] addAdditionalFileMenuItems()
	{
		EMenuItem[] menu_items = new EMenuItem[1];
		
		menu_items[0] = new EMenuItem("View PASS Accounts", KeyEvent.VK_P);
		menu_items[0].addActionListener(this);
		menu_items[0].setParentPane(this);
		
		return menu_items;
	}

	@Override
	public void actionPerformed(ActionEvent e)	{
		// The base class handles its own commands first; the view command is then handled here.
		super.actionPerformed(e);
		// Open the PASS accounts view only when the selection input is valid
		if (e.getActionCommand().equals("View PASS Accounts") && runReportAllowed()) {
			//This is where we generate our data table for the pass utility
			EDynArray param = new EDynArray(getParameterList());
			ElementPassQueue eq = new ElementPassQueue(param,this.acceptorId.getID());
			EclipseWindowController.showDialog(this,eq,true);
		}
	}	
	
	/**
	 * The two expiry dates must be both filled or both blank; for example, a begin date with no
	 * end date fails. The acceptor id is always required. Each failure shows a message, moves
	 * focus and returns false.
	 */
	protected boolean runReportAllowed() {
		// first check to make sure if we have start and end dates that both are present 
		if((!this.expireEnd.getID().equals("") && this.expireStart.getID().equals("")) ||
				(!this.expireStart.getID().equals("") && this.expireEnd.getID().equals(""))) {
			EclipseOptionPane.showErrorMessage("REQUIRE_ERR", this, "Please Provide A Begin And End Expire Dt");
			this.cardBrand.requestFocus();
			return false;
		}
		if(this.acceptorId.getID().equals("")){
			EclipseOptionPane.showErrorMessage("REQUIRE_ERR", this, "Please provide an acceptor ID");
			acceptorId.requestFocus();
			return false;
		}
		// otherwise return true since nothing is wrong with the input
		return true;
	}
	
	protected String getPhantomRoutine()
	{
		return "ECC.PASS.UTILITY.PH";
	}

	protected String getReportTitle()
	{
		return "Credit Card PASS Utility";
	}

	public boolean hasPrintAbility()
	{
		return false;
	}

	/**
	 * Field 1 holds the acceptor id, 2 the type, 3 the brand, 4 the expiry dates as value 1 begin
	 * and value 2 end, and 5 the activity days. ElementPassQueue copies field n into argument n-1.
	 */
	public EDynArray getParameterList() {		
		EDynArray expireData = new EDynArray();
		expireData.set(1, 1, this.expireStart.getID());
		expireData.set(1, 2, this.expireEnd.getID());

		EDynArray param = new EDynArray();
		param.set(1,this.acceptorId.getID());
		param.set(2,this.passType.getID());
		param.set(3,this.cardBrand.getID());
		param.set(4,expireData);
		param.set(5,this.lastActivityDate.getID());
		return param;

	}	
}
