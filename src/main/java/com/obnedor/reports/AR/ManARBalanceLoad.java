/*
 * Lets a user hand-enter a customer's opening A/R balance as six aging buckets, and turns each
 * non-zero bucket into an invoice through the AR.WRITE.INVOICE subroutine. inputValueChanged ties
 * the form together: a branch with an AR.LOAD.PN control record enables Save, a customer change
 * pulls payment terms from the customer entity, and any bucket change recomputes the total and the
 * saveNeeded flag. save dates each invoice to the first of a month counted from the Age From Date
 * by bucket position. frameClosed offers one more save while saveNeeded is set.
 */
package com.obnedor.reports.AR;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class ManARBalanceLoad extends ContentPane implements ActionListener, InputChangeListener
{

	protected BranchInputField branch;
	protected DateInput ageFromDate;
	protected InputField customerId;
	protected InputField paymentTerms;
	protected EclipseLabel outstandingTotal;
	/**
	 * Holds the six bucket fields in screen order Future, Current, 30-60, 61-90, 91-120, over120;
	 * save and inputValueChanged index it 0 to 5 and rely on that order.
	 */
	protected ArrayList<NumberInput> outstandingList = new ArrayList<NumberInput>();

	private EMenuItem saveMenuItem;
	/**
	 * Recomputed on every bucket change as whether any bucket is non-zero; cleared after a menu
	 * save that reports no error, and checked by frameClosed.
	 */
	private boolean saveNeeded;
	private static final Logger LOGGER = Logger.getLogger(ManARBalanceLoad.class);

	@Override
	public String getTitle()
	{
		return "Manual A/R Balance Loading";
	}

	@Override
	public void initContent()
	{
		branch = new BranchInputField( "Branch", 16, false );
		branch.addInputChangeListener( this );
		branch.setAsInitialIDField(true);
		customerId = new InputField( "customer", new CustomerValidation(), 35, false);
		customerId.addInputChangeListener(this);
		ageFromDate = new DateInput( "agefromdate", new Date(), true );
		ageFromDate.addInputChangeListener(this);
		paymentTerms = new InputField( "paymentterms", new Validation( "TERMS,1", "MCU" ), 10, true );


		InputPanel centerPanel = new InputPanel();

		centerPanel.add( branch.getBranchLabel(), 'B', branch );
		centerPanel.add("Customer", customerId);
		centerPanel.add("Age From Date", ageFromDate);
		centerPanel.add("Payment Terms", paymentTerms);

		InputPanel southPanel = new InputPanel();
		southPanel.setBorder( BorderFactory.createTitledBorder( "Balance Outstanding" ) );
		// Negatives are enabled on every bucket so a bucket can carry a credit balance.
		NumberInput outstandingField = new NumberInput( "future", 2, 2, true );
		outstandingField.setNegativesAllowed(true);
		outstandingField.addInputChangeListener(this);
		outstandingList.add(outstandingField);
		southPanel.add( "Future", outstandingField );
		outstandingField = new NumberInput( "current", 2, 2, true );
		outstandingField.setNegativesAllowed(true);
		outstandingField.addInputChangeListener(this);
		outstandingList.add(outstandingField);
		southPanel.add( "Current", outstandingField );
		outstandingField = new NumberInput( "30-60", 2, 2, true );
		outstandingField.setNegativesAllowed(true);
		outstandingField.addInputChangeListener(this);
		outstandingList.add(outstandingField);
		southPanel.add( "30-60", outstandingField );
		outstandingField = new NumberInput( "61-90", 2, 2, true );
		outstandingField.setNegativesAllowed(true);
		outstandingField.addInputChangeListener(this);
		outstandingList.add(outstandingField);
		southPanel.add( "61-90", outstandingField );
		outstandingField = new NumberInput( "91-120", 2, 2, true );
		outstandingField.setNegativesAllowed(true);
		outstandingField.addInputChangeListener(this);
		outstandingList.add(outstandingField);
		southPanel.add( "91-120", outstandingField );
		outstandingField = new NumberInput( "over120", 2, 2, true );
		outstandingField.setNegativesAllowed(true);
		outstandingField.addInputChangeListener(this);
		outstandingList.add(outstandingField);
		southPanel.add( "over120", outstandingField );
		southPanel.addSeparator();
		outstandingTotal = new EclipseLabel("total", "0.00");
		outstandingTotal.setHorizontalTextPosition(SwingConstants.RIGHT);
		southPanel.add( "Total A/R", outstandingTotal );
		
		setLayout(new BorderLayout());
		add(centerPanel, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
	}
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}
	
	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		
		menus[0] = new EMenu("File",'F',this);
		// Save starts disabled and is enabled only in inputValueChanged, after the branch passes
		// the control-record check.
		saveMenuItem = menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		saveMenuItem.setEnabled(false);
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this, false, false);
		
		return menus;
	}
	

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		
		if ( cmd.equals("Save") ) 
		{
			// save returns true on error, so the window closes only after a save that reported no
			// error, including one where every bucket was empty; after an error the form stays
			// open.
			if (!save()) 
			{
				saveNeeded = false;
				closeWindow();
			}
		}
		else if ( cmd.equals("Exit") ) 
		{
			closeWindow();
		}
	}

	@Override
	public boolean shouldShowPane( ContentPane parent ) {
			// Level -1 refuses the pane with a message and a logged warning; level 1 forces
			// view-only and falls through to the default, which shows the pane.
			int level = Authorization.getLevel( "AR.STATEMENT" );
			switch( level ) {
				case -1:
					String user = EclipseSession.getUserID();
					EclipseOptionPane.showMessageDialog("frameOpened", null, "You do not have the proper authority for this operation", this.getTitle(), EclipseOptionPane.ERROR_MESSAGE );
				    LOGGER.warn( "Unauthorized user " + user + " attempted to create A/R invoices" );
					return false;
				case 1:
					setForcedViewOnly(true); //fall through
				default: return true;
			}
		}


	/**
	 * Returns true when an invoice call threw or reported an error, and false otherwise, including
	 * when every bucket is empty or zero.
	 */
	public boolean save()
	{
		int yr;
		int mn;
		boolean saveError = false;
		String customer = customerId.getID();
		
		// Relies on a month/day/year display split by slashes, so d[0] is the month and d[2] the
		// year.
		String[] d = ageFromDate.getDisplayString().split("/");
		yr = Integer.parseInt(d[2]);
		mn = Integer.parseInt(d[0]);
		
		int invoiceCount = 0;
		// index starts at -1 and rises after every bucket, empty or not, so the month depends only
		// on position: Future uses month+1, Current the month itself, 30-60 month-1, up to over120
		// at month-4.
		int index = -1;
		outer:
		for(int i = 0; i < 6; i++)
		{
			String outstandingValue = outstandingList.get(i).getID();
			if(!outstandingValue.equals("") && !outstandingValue.equals("0"))
			{
				int currentMonth = mn - index;
				int currentYear = yr;
				// Wraps across year ends: with month 1, over120 gives 1-4 = -3, which becomes
				// month 9 of the previous year; with month 12, Future gives 13, which becomes
				// month 1 of the next year.
				if(currentMonth > 12)
				{
					currentYear = yr+1;
					currentMonth-=12;
				}
				else if(currentMonth < 1)
				{	
					currentYear = yr-1;
					currentMonth+=12;
				}
				
				String date = currentMonth + "/" + "01" + "/" + currentYear;
	
				// Arguments 0 to 4 carry branch, customer, invoice date, amount and terms;
				// argument 6 is read back after the call, and YES there stops the loop with an
				// error.
				EclipseSubroutine eclipseSubroutine = new EclipseSubroutine("AR.WRITE.INVOICE",7);
				eclipseSubroutine.setArg(0,branch.getID());
				eclipseSubroutine.setArg(1,customerId.getID());
				eclipseSubroutine.setArg(2,date);
				eclipseSubroutine.setArg(3, outstandingValue);
				eclipseSubroutine.setArg(4, paymentTerms.getDisplayString());
				try 
				{
					eclipseSubroutine.call();
					String error = eclipseSubroutine.getArg(6);
	
					if(error.equals("YES"))
					{
						EclipseOptionPane.showMessageDialog("GL", null, "Product could not be found", this.getTitle(), EclipseOptionPane.ERROR_MESSAGE);
						LOGGER.error("Product could not be found");
						saveError = true;
						// Breaking out leaves invoiceCount at the invoices already written, but no
						// count message follows because saveError is set.
						break outer;
					}
				}
				catch (SessionException ex)
				{
					EclipseOptionPane.showMessageDialog("GL", null, "Conversion caused an error: " + ex.getMessage(), this.getTitle(), EclipseOptionPane.ERROR_MESSAGE);
					LOGGER.error("Invoice creation attempt resulted in an exception.", ex);
					saveError = true;
					break outer;
				}
				invoiceCount++;
			}
			index++;
		}

		// No message is shown when nothing was written, such as when all buckets are empty or
		// zero.
		if( !saveError && invoiceCount > 0)
		{
			EclipseOptionPane.showMessageDialog("", null,"Number of invoices saved: " + invoiceCount,this.getTitle(),EclipseOptionPane.WARNING_MESSAGE);
			LOGGER.info(invoiceCount + " A/R balance invoices created for customer " + customer);
		}

		return saveError;
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		if ( src.equals(customerId))
		{
			// The customer's TERMS field overwrites whatever terms were typed before.
			Entity entity = new Entity(customerId.getID());
			if ( entity != null )
			{
				//Fetch terms from entity
				paymentTerms.setDisplayString(entity.getField(Entity.TERMS).toString());
			}
		}
		else if ( src.equals(branch))
		{
			if ( !branch.getDisplayString().equals("") )
			{
				// The branch needs an AR.LOAD.PN control record; without one it is cleared and
				// focus returns to it.
				EDynArray controlData = Tools.readRecord("CONTROL.BR", "AR.LOAD.PN~" + branch.getID());
				if ( controlData.dcount() > 0 )
				{
					saveMenuItem.setEnabled(true);
				}
				else
				{
					EclipseOptionPane.showMessageDialog("GL", null, "There is no A/R product associated with branch " + branch.getDisplayString(), this.getTitle(), EclipseOptionPane.ERROR_MESSAGE);
					branch.setID("");
					branch.setDisplayString("");
					branch.requestFocus();
				}
			}
			else
			{
				saveMenuItem.setEnabled(false);
			}
		}
		else
		{
			//Check if it was one of the money fields that was changed so I can
			//summarize totals.
			boolean outstandingFieldChange = false;
			// Only changes from the six bucket fields reach the total; other sources, such as
			// ageFromDate, change nothing here.
			for ( int i=0; i<6; i++)
			{
				if ( src.equals(outstandingList.get(i)) )
				{
					outstandingFieldChange = true;
					break;
				}
			}
			if ( outstandingFieldChange )
			{
				// The total is rebuilt from scratch each time; for example IDs 12345 and -2345 in
				// two buckets add 123.45 and -23.45, shown as 100.00.
				double total = 0;
				saveNeeded = false;
				for ( int i=0; i<6; i++)
				{
					String outstandingValue = outstandingList.get(i).getID();
					if(!outstandingValue.equals("") && !outstandingValue.equals("0")){
						total += Double.parseDouble(outstandingValue) / 100;
						saveNeeded = true;
					}					
					DecimalFormat formatter = new DecimalFormat("#.00");
					outstandingTotal.setText(formatter.format(total));
				}
			}
		}
	}
	

	@Override
	public void frameClosed(EclipseFrameEvent event)
	{
		// Answering yes runs save once; its return value is not used because the frame is already
		// closing.
		if (saveNeeded)
		{
			String message = "Do you want to save this A/R Balance information before exiting?";
			int answer = EclipseOptionPane.showConfirmDialog("Confirm Save", this, message, this.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
			if (answer == EclipseOptionPane.YES_OPTION)
			{
				save();
			}
		}
	}
}
