package com.obnedor.orderentry.ar;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 *  Dialog the user sees when selecting "new" cash receipt from the cash
 *  receipt main screen.  Allows the user to specify a batch, branch, bank
 *  and payment date.
 */

public class NewCRDialog
	extends ContentPane
	implements ActionListener, InputChangeListener
{

	/**
	 *   Constant used to determine that the OK option was chosen.
	 */
	public static final String OK_OPTION = "OK";


	/**
	 *   Constant used to determine that the cancel option was chosen.
	 */
	public static final String CANCEL_OPTION = "Cancel";


	/**
	 *   Do-nothing constructor.
	 */
	public NewCRDialog()
	{
	}


	/**
	 *   Return the title of the dialog.
	 */

	public String getTitle()
	{

		return "New Cash Receipt";
	}


	/**
	 *   Return OK or Cancel.
	 */

	public String getReturnValue()
	{

		return return_value;
	}


	/**
	 *   Default to cancel and load the GL close date.
	 */

	public void frameOpened( EclipseFrameEvent e )
	{

		return_value = CANCEL_OPTION;

		String c_date = GLAuto.getGLCloseDate( 'C' );
		// The close date is kept as an internal day number so it can be compared with the date
		// input below.
		gl_close_date = Tools.uniInt( c_date );
	}


	/**
	 *   Return the batch typed in.
	 */

	public String getBatch()
	{

		return batch_field.getID();
	}


	/**
	 *   Return the branch typed in.
	 */

	public String getBranch()
	{

		return branch_field.getID();
	}


	/**
	 *   Return the bank typed in.
	 */

	public String getBank()
	{

		return bank_field.getID();
	}


	/**
	 *   Return the payment date typed in.
	 */

	public String getPostDate()
	{

		return date_field.getID();
	}


	/**
	 *   Respond to OK / Cancel button presses.
	 */

	public void actionPerformed( ActionEvent e )
	{

		String cmd = e.getActionCommand();

		if( cmd.equals( OK_OPTION ) )
		{
			return_value = OK_OPTION;
			closeWindow();
		}
		else if( cmd.equals( CANCEL_OPTION ) )
		{
			return_value = CANCEL_OPTION;
			closeWindow();
		}
	}


	/**
	 *   Method called when data of the input component changes.
	 */

	public void inputValueChanged( InputChangeEvent ev )
	{

		Object src = ev.getSource();

		if( src.equals( date_field ) && !ev.getNewID().equals("") )
		{
			int input_date = Tools.uniInt( ev.getNewID() );
			boolean post_ok = true;

			// A payment date on or before the GL close date falls in a closed period and is
			// cleared.
			if( gl_close_date >= input_date  )
			{
				post_ok = false;
			}

			if( !post_ok )
			{

	        	String msg = "You may not enter a new cash receipt in " +
	        				 "a closed GL period.";
	        	EclipseOptionPane.showErrorMessage( "inputValueChanged", this, msg );
	        	date_field.setID( "" );
	        	date_field.requestFocus();
			}

		}
		else if( src.equals( branch_field ) )
		{
			// Changing the branch clears the bank, because the bank validation is limited to the
			// selected branch.
			bank_field.setValue( "" );
			bank_validation.setBranch( ev.getNewID() );
		}
	}


	/**
	 *    Override method to check for required field.  If the required
	 *    field is not set, give the user a message requesting data be
	 *    present.
	 */

	public boolean windowCloseAllowed()
	{

		boolean result = false;
		String msg = "";
		Component to_focus = null;


		// Cancel closes without checking; the same string constant is assigned everywhere, so a
		// reference compare works here.
		if( return_value == CANCEL_OPTION )
		{
			return true;
		}

		if( branch_field.getID().equals("") )
		{
			msg = "You must enter a branch.";
			to_focus = branch_field;
		}
		else if( bank_field.getID().equals("") )
		{
			msg = "You must enter a bank";
			to_focus = bank_field;
		}
		else if( date_field.getID().equals("") )
		{
			msg = "You must enter a payment date";
			to_focus = date_field;
		}
		else
		{
			result = true;
		}

		if( !result )
		{
	        EclipseOptionPane.showErrorMessage( "windowCloseAllowed", this, msg );
	        to_focus.requestFocus();
	        // A failed check resets the result to cancel, so a later close by other means will not
	        // report OK.
	        return_value = CANCEL_OPTION;
		}

		return result;
	}

	public void initContent()
	{

		setLayout( new BorderLayout( 10, 5 ) );
		setBorder( BorderFactory.createEmptyBorder( 6, 5, 5, 5 ) );
		//
		//          The input panel
		//
		batch_field = new InputField( "batch_field", null, 12, true );
		branch_field = new BranchInputField( "branch_field", 12, false, false);
	    branch_field.setAsInitialIDField( true );
		branch_field.addInputChangeListener( this );

		bank_validation = new BankBranchValidation();
		bank_field = new InputField( "bank_field", bank_validation, -1, false );


		date_field = new DateInput( "date_field", new Date() );
		date_field.addInputChangeListener( this );

		batch_field.setPreferredWidth( 20 );


		InputPanel ip = new InputPanel();
		ip.add( "Batch",  'B',  batch_field );
		ip.add( "Branch", branch_field );
		ip.add( "Bank", bank_field );
		ip.add( "Payment Date", date_field );
		add( ip, BorderLayout.CENTER );
		//
		//        The OK / Cancel buttons
		//
		JPanel p = new JPanel( new FlowLayout( FlowLayout.CENTER, 10, 0 ) );

		EButton b = new EButton( "ok_button", "OK" );
		b.setMnemonic( 'O' );
		b.addActionListener( this );
		p.add( b );

		b = new EButton( "", "Cancel" );
		b.setMnemonic( 'C' );
		b.addActionListener( this );
		p.add( b );

		add( p, BorderLayout.SOUTH );
	}

	private InputField batch_field;
	private BranchInputField branch_field;
	private InputField bank_field;
	private DateInput date_field;

	private String return_value;
	private int gl_close_date;
	private BankBranchValidation bank_validation;
}
