package com.obnedor.reports.orders;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class CommissionChargeBacks
extends ContentPane
implements ActionListener
{
	protected DateInput start_date;
	protected DateInput end_date;
	protected NumberInput percent_input;
	/**
	 * Packed six-position string: the constructor supplies it, frameOpened reads it, Clear empties
	 * it and getReturnValue rebuilds it from the current inputs.
	 */
	protected String data; // return value is the data

	public CommissionChargeBacks ()
	{
		this( "" );
	}

	/**
	 * An empty input_vals makes frameOpened fill in defaults instead of restoring values.
	 */
	public CommissionChargeBacks ( String input_vals )
	{
		data = input_vals;
	}


	public void actionPerformed(
			ActionEvent ev )
	{
		String cmd = ev.getActionCommand();

		// Clear resets the inputs to the same defaults a new window uses, except the percent,
		// which is emptied rather than set to "10000"; the check boxes go back to "0".
		if ( cmd.equals("Clear") )
		{
			data = "";
			start_date.setValue( "" );
			end_date.setValue( "" );
			percent_input.setValue( "" );
			charge_back_input.setValue( "Invoice Amount" );
			creditsInput.setValue( "0" );
			freightInput.setValue( "0" );
		}
		else if ( cmd.equals("Recall") )
			recallIt();
		else if ( cmd.equals("Save") )
			saveIt();
		else if ( cmd.equals("Exit") )
			closeWindow();
	}

	protected void recallIt ()
	{
		try
		{
			// The subroutine has one argument slot; after call(), argument 0 holds the list of
			// saved work IDs, which is passed twice to the dialog's DataValidation.
			EclipseSubroutine sbr =
					new EclipseSubroutine(
							"JAVA.GET.CBACK.FILES", 1 );

			sbr.call();

			String filelist = sbr.getArg(0);

			// get(1,1,1) of the dialog result is the chosen ID; it is kept in recall_id so a later
			// Save writes back to the same record without prompting.
			recall_id =
					EclipseOptionPane.showInputDialog(
							"recallIt", this, "Recall Work ID",
							new DataValidation(
									new EDynArray( filelist ),
									new EDynArray( filelist ) ),
									25 ).get(1,1,1).toString();

			if ( !recall_id.equals("") )
			{
				// The record key is filecode, "~" and the ID, for example "CBACK~JUNE" for ID
				// "JUNE".
				EDynArray inpdata =
						Tools.readRecord(
								"WORK.MISC",
								filecode +
								"~" + recall_id );

				// Dates are restored with VariableDating.ALLOW; frameOpened restores them without
				// that option.
				start_date.setID(
						inpdata.get(1,1).toString(),
						com.obnedor.inputs.DateInput.VariableDating.ALLOW );
				end_date.setID(
						inpdata.get(1,2).toString(),
						com.obnedor.inputs.DateInput.VariableDating.ALLOW );
				percent_input.setValue(
						inpdata.get(1,3) );
				charge_back_input.setValue(
						inpdata.get(1,4) );
				// Check boxes take the string form of positions 5 and 6, matching the getValue
				// strings that saveIt stores.
				creditsInput.setValue(
						inpdata.toString(1,5) );
				freightInput.setValue(
						inpdata.toString(1,6) );
			}
		}
		catch (  SessionException ue )
		{
			// On a session failure the error is only logged and the inputs are left unchanged.
			LOGGER.error("Failed to complete call to subroutine JAVA.GET.CBACK.FILES.", ue);
		}
	}


	protected void saveIt ()
	{
		// Dates, percent and charge back are saved by ID, the check boxes by value, in the same
		// order recallIt reads them.
		String sd = start_date.getID();
		String ed = end_date.getID();
		String pc = percent_input.getID();
		String cb = charge_back_input.getID();
		String ec = creditsInput.getValue();
		String ef = freightInput.getValue();

		// After a Recall the record is overwritten under the recalled ID; otherwise the user is
		// asked for a new ID.
		if ( !recall_id.equals("") )
			save_id = recall_id;
		else if ( recall_id.equals("") )
			save_id =
			EclipseOptionPane.showInputDialog(
					"saveIt", this, "Recall Work ID",
					new Validation(), 25 ).get(1,1,1).toString();

		String temp =
				sd + '\u00FD' + ed + '\u00FD' + pc + '\u00FD' + cb + '\u00FD' + ec + '\u00FD' + ef;

		// The ID is upper-cased, so "june" is stored under "CBACK~JUNE".
		String file_id =
				filecode + "~" + save_id.toUpperCase();

		Tools.writeRecord(
				"WORK.MISC", file_id, temp );
	}

	public boolean WindowCloseAllowed ()
	{
		return true;
	}

	public String getReturnValue ()
	{
		String sd = start_date.getID();
		String ed = end_date.getID();
		String pc = percent_input.getID();
		String cb = charge_back_input.getID();
		String ec = creditsInput.getValue();
		String ef = freightInput.getValue();
		// Builds the same string saveIt writes and also keeps it in data.
		data = sd + '\u00FD' + ed + '\u00FD' + pc + '\u00FD' + cb + '\u00FD' + ec + '\u00FD' + ef;
		return data;
	}

	public boolean hasExternalMenus ()
	{
		return true;
	}

	public java.awt.Component []  getExternalMenus ()
	{
		EMenu [] menu =  new EMenu[1];

		// Each item's label is also its action command, which actionPerformed compares against.
		menu[0] = new EMenu( "File", 'F' );

		menu[0].addItem(
				"Clear", KeyEvent.VK_L, 0, this );
		menu[0].addItem(
				"Recall", KeyEvent.VK_R, 0, this );
		menu[0].addItem(
				"Save", KeyEvent.VK_S, 0, this );
		menu[0].addSeparator();
		menu[0].addExitItem( this );

		return menu;
	}

	public void frameOpened (
			EclipseFrameEvent ev )
	{
		// A non-empty data string restores all six positions. With none, only the percent
		// ("10000") and the charge back target get defaults.
		if ( !data.equals("") )
		{
			EDynArray input = new EDynArray(data);

			start_date.setID( input.get(1,1).toString() );
			end_date.setID( input.get(1,2).toString() );
			percent_input.setValue( input.get(1,3) );
			charge_back_input.setValue( input.get(1,4) );
			creditsInput.setValue( input.toString(1,5) );
			freightInput.setValue( input.toString(1,6) );
		}
		else
		{
			percent_input.setValue( "10000" );
			charge_back_input.setValue( "Invoice Amount" );
		}


	}

	public void initContent()
	{
		InputPanel ip = new InputPanel();

		start_date = new DateInput( "startInput", true );
		end_date = new DateInput( "endInput", true );

		// The verifier links the two date inputs to each other and is not kept in a field.
		new StartEndDateVerifier( start_date, end_date, this );

		percent_input = new NumberInput( "percentInput", 2, 2, true );
		percent_input.setPreferredWidth(15);

		// Offers two choices, "Invoice Amount" and "Remaining Balance".
		charge_back_input =
				new InputField( "charge_back", new DataValidation(",Invoice Amount,Remaining Balance"),
						17,true );

		creditsInput =
				new EclipseCheckBox("excludeCredits","Exclude Credits");
		freightInput =
				new EclipseCheckBox("excludeFreight","Exclude Unbilled Freight");


		ip.add( "Start Date", start_date );
		ip.add( "End Date", end_date );
		ip.add( "Charge Back Percent", percent_input );
		ip.add( "Apply Charge Back to", charge_back_input );

		// The labelled inputs fill the centre, and a nested pane along the south edge holds the
		// two check boxes.
		setLayout( new BorderLayout() );

		add( ip, BorderLayout.CENTER );

		ContentPane bp = new ContentPane();

		bp.setLayout( new BorderLayout() );

		bp.add(freightInput, BorderLayout.EAST);
		bp.add(creditsInput, BorderLayout.CENTER);

		add( bp, BorderLayout.SOUTH );

		pack();
		setTitle( "Commission Charge Backs" );
	}




	/**
	 * Stays set after a Recall until the window closes; Clear does not reset it.
	 */
	protected String recall_id = "";
	protected String save_id = "";
	protected String filecode =  "CBACK";
	protected InputField charge_back_input;
	protected EclipseCheckBox creditsInput;
	protected EclipseCheckBox freightInput;
	private static final Logger LOGGER = Logger.getLogger(CommissionChargeBacks.class);
}
