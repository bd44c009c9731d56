package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.MultiplePricelineInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;

public class CustProductSalesHistory
extends AbstractReportPane
implements ActionListener, InputChangeListener
{
	protected BranchInputField branch_input;
	protected DateInput date_input;
	protected InputField customer_input;
	protected InputField specific_input;
	protected InputField level_input;

	/**
	 * The two commands are tested separately, and each one edits only its own field.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		if (  ev.getActionCommand().equals("Price Lines") )
		{
			// The price line dialog opens with the current plines, and its result replaces them.
			plines.setValue(EclipseWindowController.showDialog( this, new MultiplePricelineInputDialog(plines),true ));
		}
		if (  ev.getActionCommand().equals("Status") )
		{
			String str = ",ALL"+",ACTIVE ONLY,"+controlstring.replace('\u00FD',',');

			Validation val = new DataValidation(str.toUpperCase());

			MultipleInputDialog dialog = new MultipleInputDialog(
					"actionPerformed",
					"Status Selection",
					val, 11, 15 );

			dialog.setData( new EDynArray(statusIDs) );

			dialog.showDialog( this );

			// statusIDs changes only when the dialog ends with OK and its table was edited. An
			// empty result falls back to "ALL".
			if ( dialog.getReturnValue().equals("OK") &&
					dialog.tableHasChanged() )
				statusIDs = dialog.getData().toString();

			if (statusIDs.equals(""))
				statusIDs="ALL";
		}
	}


	public void inputValueChanged(
			InputChangeEvent ev )
	{
		String new_id = ev.getNewID();

		// The customer ID is cleared because an ID chosen at one level would be checked against
		// the other level's validation.
		if ( ev.getSource().equals(level_input) )
		{
			customer_input.setValue("");

			if ( new_id.equals("Bill-To") )
				customer_input.setValidation(
						new Validation(
								"S:VERF.CUS.BT", "" ) );
			else
				customer_input.setValidation(
						new Validation(
								"S:VERF.CUS.ST", "" ) );

			level_label.setText(
					new_id + " Customer" );
		}
	}

	public boolean runReportAllowed ()
	{
		String branch =
				branch_input.getID();

		// When the branch field has no ID, its display string is accepted instead.
		if ( branch.equals("") )
			branch = branch_input.getDisplayString();

		if ( branch.equals("") ||
				date_input.getID().equals("") ||
				customer_input.getID().equals("") )
		{
			EclipseOptionPane.showErrorMessage(
					"runReportAllowed1",
					this,
					"You must select a Branch, an As Of Date, and a Customer.",
					"Insufficient Information" );
			return false;
		}

		int x = Tools.locate("ALL", statusIDs, 1, 0);
		if ( x > 0 )
			statusIDs = controlstring.toUpperCase().replace('\u00DD', '\u00FD');

		// With no customer-specific filter and no price lines, the user confirms running for all
		// of them. Answering No opens an empty price line dialog, and the run goes ahead either
		// way.
		if ( specific_input.getID().equals("No") && plines.equals("") )
		{
			int ret_val = EclipseOptionPane.showConfirmDialog(
					"runReportAllowed2",
					this,
					"Run Report for All Pricelines?",
					"", EclipseOptionPane.YES_NO_OPTION );

			if ( ret_val == EclipseOptionPane.NO_OPTION )
			{
				MultiplePricelineInputDialog mip =
						new MultiplePricelineInputDialog();

				plines.setValue(  EclipseWindowController.showDialog(
						this,
						mip,true ));
			}
		}

		return true;
	}

	public JMenu [] createAdditionalMenus ()
	{
		EMenu [] menu = new EMenu[1];

		menu[0] = new EMenu( "Selection", 'S' );
		menu[0].addItem( "Price Lines", KeyEvent.VK_L, 0, this );
		menu[0].addItem( "Status", KeyEvent.VK_F5, 0, this );

		return menu;
	}



	public String  getReportTitle () { return "Customer Product Sales History"; }

	public String getPhantomRoutine ()
	{
		return "CUS.PHR.PRD.SLS.HIST";
	}

	public EDynArray getParameterList ()
	{
		String br_disp =
				Tools.getBranchDisplayParameter( branch_input.getDisplayString(), "1" );
		String br_list = Tools.getBranchListParameter();
		String cust_spec = "";

		// Position 6 is "1" only when the specific input's ID is "1"; otherwise it is empty.
		if ( specific_input.getID().equals("1") ) cust_spec = "1";

		// Positions: branch list, branch display, as-of date, price lines, statuses,
		// customer-specific flag, customer, directs, customer level.
		String param =
				br_list + '\u00FE' +
				br_disp + '\u00FE' +
				date_input.getID() + '\u00FE' +
				plines + '\u00FE' +
				statusIDs + '\u00FE' +
				cust_spec + '\u00FE' +
				customer_input.getID() + '\u00FE' +
				directs_input.getID() + '\u00FE' +
				level_input.getID();

		return new EDynArray( param );
	}


	public void buildComponents ()
	{
		// The status control record is read once here; both the Status menu and runReportAllowed
		// use it.
		controlstring = Tools.readControlRecord("PROD.STATUS").toString();
		plines = new EDynArray();

		branch_input = new BranchInputField( "branch_input", 20, true, false );
		branch_input.setAsInitialIDField( true );
		date_input = new DateInput( "date_input", true );
		date_input.setNullsAllowed( false );
		customer_input = new InputField( "customer_input", new CustomerValidation(), 25, false );
		specific_input = new InputField( "specific_input", new YNValidation(), 5, false );
		level_input = new InputField( "level_input", new DataValidation(",Bill-To,Ship-To"), 10, false );
		level_input.addInputChangeListener( this );
		directs_input = new InputField( "directs_input", new DataValidation(",Include,Exclude,Only"), 10, false );

		// Defaults: not customer-specific, Bill-To level with a matching label, and directs
		// excluded.
		specific_input.setValue("No");
		level_input.setValue("Bill-To");
		level_label = new JLabel("Bill-To Customer");

		directs_input.setValue("Exclude");

		InputPanel panel = new InputPanel();

		panel.add( "Branch/Territory/All", branch_input );
		panel.add( "As of Date", date_input );
		panel.add( "Customer Level", level_input  );
		panel.add( level_label, customer_input  );
		panel.add( "Directs", directs_input );
		panel.add( "Select Customer Specific Only", specific_input );
		panel.setBorder( BorderFactory.createTitledBorder("") );

		setLayout( new BorderLayout() );
		add( panel, BorderLayout.CENTER );
		pack();
	}

	/**
	 * Starts as "ALL", so a run without the Status menu expands to every status.
	 */
	protected String statusIDs = "ALL";
	protected String controlstring;
	protected EDynArray plines;
	protected JLabel level_label;
	protected InputField directs_input;
}
