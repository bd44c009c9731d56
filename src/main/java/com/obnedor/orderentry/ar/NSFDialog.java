/*
 * Confirms and posts a non-sufficient-funds transaction for the cash receipt held by a
 * ReceiptWriteOff. frameOpened loads NSF setup and per-bank settings from NSF.SETUP.GET.DATA into
 * bankSettings, which updateTotals and findAssociatedProductID search by bank ID. initContent must
 * run first, since the totals are written into its inputs. The bank field starts locked to the
 * receipt's bank and is opened for a choice among configured banks only when that bank has no
 * settings. Create NSF posts through AR.NSF.INVOICE.POST and opens the new record.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class NSFDialog extends ContentPane
{

	private InputField bankInp;
	private String OID;	
	private ReceiptWriteOff receipt;
	
	/**
	 * Holds one attribute per bank: value 1 subvalue 1 is the product ID, value 2 holds bank ID
	 * (subvalue 1) and display (subvalue 2), and value 4 is the NSF charge.
	 */
	private EDynArray bankSettings;
	private EDynArray nsfSetupRec;
	/**
	 * Stays false until a post succeeds; getReturnValue turns it into the string "true" or
	 * "false".
	 */
	private boolean returnValue = false;
	
	private NumberInput crTotalInp;
	private NumberInput nsfInp;
	private NumberInput totalInp;
	
	private static final Logger LOGGER = Logger.getLogger(NSFDialog.class);
		
	public NSFDialog(ReceiptWriteOff rctWO)
	{
		this.receipt = rctWO;
	}
	
	@Override
	public String getReturnValue()
	{
		return new Boolean(returnValue).toString();
	}

	@Override
	public String getTitle()
	{
		return "Non-Sufficient Funds";
	}

	@Override
	public void initContent()
	{		
		this.setLayout( new BorderLayout() );
		InputPanel panel = new InputPanel();
		
		bankInp = new InputField ("Bank", new BankBranchValidation(),
				 -1, false);
		 
		 bankInp.setEditable (false);
		 bankInp.setID(receipt.getBankIdNumber()); 
		 bankInp.setDisplayString(receipt.getBankId()); 
		 // The listener only matters once frameOpened makes this field editable for a bank without
		 // settings.
		 bankInp.addInputChangeListener(this); //need to update info when bank changes		 
		 addRequiredField(bankInp, "Bank Input is required");
		 
		 panel.add("Bank", bankInp);
		 panel.add(new JSeparator()); 
		 
		this.add(panel, BorderLayout.NORTH);
		
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(new JLabel(" You are about to create an NSF transaction."),BorderLayout.NORTH);
		
		InputPanel amountPanel = new InputPanel();
		crTotalInp = new NumberInput ("cr total ", 2, 2, true);
		// All three amounts are disabled, so only updateTotals fills them.
		crTotalInp.setEnabled(false);

		nsfInp = new NumberInput ("nsf fee", 2, 9, true);
		nsfInp.setEnabled(false);	
		
	    totalInp = new NumberInput ("total", 2, 2, true);
		totalInp.setEnabled(false);
		
		amountPanel.add("Cash Receipt Total", crTotalInp);
		amountPanel.add("NSF Bank Charge", nsfInp);
		amountPanel.add(new JSeparator()); 
		amountPanel.add("Total", totalInp);
		
		bottomPanel.add(amountPanel, BorderLayout.CENTER);
		this.add(bottomPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EButton createButton = new EButton("Create NSF", "Create NSF",'N',this);
		EButton cancelButton = new EButton("Cancel","Cancel",'C',this);
		buttonPanel.add(createButton);
		buttonPanel.add(cancelButton);
		this.add(buttonPanel, BorderLayout.SOUTH );
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		EclipseSubroutine subr = new EclipseSubroutine("NSF.SETUP.GET.DATA",2);
		try
		{
			subr.call();
			bankSettings = new EDynArray(subr.getArg(1));
			// If this call fails, bankSettings is set to an empty array in the catch block.
			setNsfSetupRec(new EDynArray(subr.getArg(0)));			
		}
		catch (SessionException e)
		{
			LOGGER.error("Error calling NSF.SETUP.GET.DATA " + e.getStackTrace()); 
			bankSettings = new EDynArray();
		}	
		updateTotals(receipt.getBankIdNumber());
		
		int bankCt = bankSettings.dcount();
		boolean configured = false; // is this transactions bank configured
		EDynArray bankIDList = new EDynArray();
		EDynArray bankDisplayList = new EDynArray();
		// i runs from 0 to bankCt inclusive, so attributes 1 through bankCt+1 are read; blank bank
		// IDs are left out of the choice lists.
		for (int i = 0; i <= bankCt; i++)			
		{
			if (bankSettings.get(i+1, 2,1).equals(receipt.getBankIdNumber()))
			{
				configured = true;				
			}
			if (!bankSettings.get(i+1, 2,1).equals(""))
			{
				bankIDList.append(bankSettings.get(i+1, 2,1));
				bankDisplayList.append(bankSettings.get(i+1, 2,2));
			}
		}	
		
		// When the receipt's bank has no settings, the field is cleared, and the required-field
		// check blocks posting until one of the configured banks is picked.
		if (!configured)
		{
			bankInp.setEditable(true);
			bankInp.clearValue();
			bankInp.setValidation(new DataValidation(bankIDList.lower(1), bankDisplayList.lower(1)));
		}
	}
	
	@Override
	public void inputValueChanged( InputChangeEvent evt )
	{
		// Clearing the bank leaves the last totals in place.
		if (!evt.getNewID().equals(""))
		{
			updateTotals(evt.getNewID());
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getActionCommand().equals("Cancel"))
		{
			closeWindow();
			setReturnValue(false); // no NSF Transaction yet
		}
		// call ar.nsf.invoice.post
		else if (checkRequiredFields())
		{
			EclipseSubroutine subr = new EclipseSubroutine("AR.NSF.INVOICE.POST",4);
			subr.setArg(0,receipt.getReceiptId());
			// Slot 0 carries the receipt ID and slot 1 the product ID for the chosen bank. On
			// return, slot 2 holds the new ID and slot 3 any error text.
			subr.setArg(1,findAssociatedProductID(bankInp.getID()));
			String errMsg = "";
			try
			{
				subr.call();
				setOID(subr.getArg(2));
				errMsg = subr.getArg(3);							
			}
			catch (SessionException ex)
			{
				LOGGER.error("Error calling AR.NSF.INVOICE.POST "+ex);
				// A session failure clears the ID, so the error branch below runs with an empty
				// message.
				setOID("");
			}
			
			// Success needs both a new ID and no error text; the new record is opened before the
			// dialog closes.
			if (!this.getOID().equals("")&& errMsg.equals("")) 
			{
				Tools.viewEditString(this.getDialogParent(),this.getOID(),true);
				setReturnValue(true);
				closeWindow();
			}
			else
			{
				EclipseOptionPane.showErrorMessage("nsf", this,"Error creating NSF transaction. " + errMsg);	
			}
		}

	}
	private void setReturnValue(boolean val)
	{
		returnValue = val;
	}
	
	/**
	 * Returns the value 1 product ID of the last attribute whose bank ID matches, or "" when none
	 * does.
	 */
	private String findAssociatedProductID(String bankID)
	{
		int bankCt = bankSettings.dcount();
		String prodID = "";
		for (int i = 0; i <= bankCt; i++)			
		{
			if (bankSettings.get(i+1, 2,1).equals(bankID))
			{
				prodID = bankSettings.get(i+1, 1,1).toString();				
			}
		}
		return prodID;
	}
	
	/**
	 * Finds the bank's NSF charge the same way, with the last match winning and "" if none. It
	 * puts the check amount and the charge into the disabled inputs and shows their sum. For
	 * example, a cr total long value of 10000 and a charge converting to 2500 give 12500. An empty
	 * charge display counts as 0.
	 */
	private void updateTotals(String bankID)
	{	
		int bankCt = bankSettings.dcount();
		String sc = "";
		for(int i = 0; i <= bankCt;i++)
		{					
			if (bankSettings.get(i+1, 2,1).equals(bankID))
			{
				sc = bankSettings.get(i+1, 4).toString();				
			}
		}
		
		crTotalInp.setValue(Long.toString(receipt.getCheckAmount()));
		nsfInp.setValue(sc);
		
		Long nsfValue = 0l;
		if (!"".equals(nsfInp.getDisplayString()))
		{
			nsfValue =new Long(Tools.iconvMR(nsfInp.getDisplayString(),2));
		}
		totalInp.setValue(Long.toString(crTotalInp.getLongValue() 
					+ nsfValue));
	}
	
	public String getOID()
	{
		return OID;
	}

	public void setOID(String oID)
	{
		OID = oID;
	}

	public EDynArray getNsfSetupRec()
	{
		return nsfSetupRec;
	}

	public void setNsfSetupRec(EDynArray nsfSetupRec)
	{
		this.nsfSetupRec = nsfSetupRec;
	}
}
