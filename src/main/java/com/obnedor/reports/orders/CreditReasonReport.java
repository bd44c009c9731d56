/*
 * Collects branch, date range, a salesperson selection, page break, customer level and
 * warehouse/direct choice for a credit reason report run by the phantom routine
 * SOE.PHR.CREDIT.REASON. buildComponents creates the inputs and reportFrameOpened sets their
 * defaults. runReportAllowed checks the required fields and turns both dates into integers, asking
 * the host to resolve variable dates. It stores them in startDate and endDate, which
 * getParameterList sends, so the parameters are correct only after runReportAllowed has passed.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class CreditReasonReport extends AbstractReportPane
{


	public CreditReasonReport()
	{
		super( "S" );
	}



	protected  void buildComponents()
	{
		InputPanel panel = new InputPanel();

		brTrAll = new BranchInputField( "branches", 10, true, false );
		brTrAll.setAsInitialIDField( true );
		startD = new DateInput( "startDate", true );
		endD = new DateInput( "endDate", true );
		// The minimum end date comes from the start date's value at build time.
		endD.setMinimumDateRequired( startD.getDate(), true );

		// Validations line up by position with the combo's options: Writer uses INITIALS, and both
		// salesperson options use S:VERF.SALESMAN. Outside Salesperson is selected first.
		Validation [] vals = new Validation[3];

		vals[0] = new Validation( "INITIALS", "" );
		vals[1] = new Validation( "S:VERF.SALESMAN", "" );
		vals[2] = new Validation( "S:VERF.SALESMAN", "" );

		combo_input =
				new SelectionComboInput("selectSortBy",
						new EDynArray("Writer"+'\u00FE'+"Inside Salesperson"+'\u00FE'+"Outside Salesperson"), "Outside Salesperson",
						vals, true, new String [] { "Writer", "Inside Salesperson", "Outside Salesperson" } );


		InputPanel slctSrtBy = new InputPanel();
		slctSrtBy.add( combo_input.getSelectionBox(),
		               combo_input.getInputField() );
		slctSrtBy.setBorder(  BorderFactory.createTitledBorder( "Select and Sort by" ) );

		pgBrkOnSrt = new InputField( "pageBreakOnSort", new YNValidation(), -1, false );

		Validation [] btStVals = new Validation[2];

		// Bill-To and Ship-To customer IDs are checked by separate verification routines with the
		// same parameter string.
		btStVals[0] = new Validation( "S:VERF.CUS.BT", "TENTITY;X;9;9" );
		btStVals[1] =  new Validation( "S:VERF.CUS.ST", "TENTITY;X;9;9" );

		btStCombo_input =
				new SelectionComboInput("customerLvl",
						new EDynArray("Bill-To"+'\u00FE'+"Ship-To"), "Bill-To", btStVals, true,
						new String [] { "Bill-To", "Ship-To"} );

		InputPanel custLvl = new InputPanel();
		custLvl.add( btStCombo_input.getSelectionBox(),
		             btStCombo_input.getInputField() );
		custLvl.setBorder( BorderFactory.createTitledBorder( "Customer Level" ) );

		whDirBoth = new InputField( "warehouseDirectBoth", new Validation( "D:Warehouse"+'\u00FD'+"Direct"+'\u00FD'+"Both", "" ), -1, false );

		panel.add( "Br/Tr/All", brTrAll );
		panel.add( "Start Date", startD );
		panel.add( "End Date", endD );
		panel.add( slctSrtBy );
		panel.add( "Page Break on Sort (Y/N)", pgBrkOnSrt );
		panel.add( custLvl );
		panel.add( "Warehouse/Direct/Both", whDirBoth  );

		setLayout( new BorderLayout( 5, 5 ) );
		setBorder( BorderFactory.createEmptyBorder( 7, 6, 6, 6 ) );
		add( panel );
	}


	protected String getPhantomRoutine()
	{
		return "SOE.PHR.CREDIT.REASON";
	}

	protected EDynArray getParameterList()
	{
		// Branch display uses the field's display string; the branch list parameter comes from
		// Tools with no argument.
		String br_disp =
				Tools.getBranchDisplayParameter(  brTrAll.getDisplayString(), "1" );
		String br_list = Tools.getBranchListParameter();

		EDynArray param = new EDynArray();

		// Positions 1 to 11: branch list, branch display, integer start and end dates, sort
		// selection and its ID, page break flag, customer level and its ID, warehouse/direct
		// choice, then the base class's selection criteria.
		param.set( 1, br_list );
		param.set( 2, br_disp );
		param.set( 3, startDate );
		param.set( 4, endDate );
		param.set( 5, combo_input.getCurrentSelectionValue() );
		param.set( 6, combo_input.getInputField().getID() );
		param.set( 7, pgBrkOnSrt.getID() );
		param.set( 8, btStCombo_input.getCurrentSelectionValue() );
		param.set( 9, btStCombo_input.getInputField().getID() );
		param.set( 10, whDirBoth.getID() );

		param.set( 11, getSelectionCriteria() );

		return param;
	}

	protected String getReportTitle()
	{
		return "Credit Reason Report ";
	}


	public void reportFrameOpened (EclipseFrameEvent ev )
	{
		// Today's host date is run through uniInt and turned back into a string so both dates
		// start on the same day.
		String today = ""+Tools.uniInt( ToolsDateTime.getHostDate() );

		startD.setDate( today );
		endD.setDate( today );

		// Page break defaults to ID "1", shown as "Yes".
		pgBrkOnSrt.setValue( "1", "Yes" );
		whDirBoth.setValue( "Both" );
	}

	public boolean runReportAllowed ()
	{
		// Required fields are checked in order: branch, start, end. The first empty one gets focus
		// and the run is refused without a message.
		if ( brTrAll.getID().equals("") )
		{
			brTrAll.requestFocus();
			return false;
		}

		if ( startD.getID().equals("") )
		{
			startD.requestFocus();
			return false;
		}

		if ( endD.getID().equals("") )
		{
			endD.requestFocus();
			return false;
		}

		startDate = 0;
		endDate = 0;
		String conv_var_date;
		// variable dates are resolved to real dates by the host
		if (!(Tools.isNumeric(startD.getEclipseDate())))
		{
			conv_var_date = getDateFromVariableDate(startD.getEclipseDate());
			startDate = Tools.uniInt(conv_var_date);
		}
		else
		{
			startDate = Tools.uniInt(startD.getEclipseDate());
		}
		if (!(Tools.isNumeric(endD.getEclipseDate())))
		{
			conv_var_date = getDateFromVariableDate(endD.getEclipseDate());
			endDate = Tools.uniInt(conv_var_date);
		}
		else
		{
			endDate = Tools.uniInt(endD.getEclipseDate());
		}
		// Equal dates pass; only a start date later than the end date, after variable dates are
		// resolved, is refused.
		if (startDate > endDate)
		{
			EclipseOptionPane.showMessageDialog("invalidDatesMessage", this, "Start Date must be before End Date");
			return false;
		}

		return true;
	}

	protected String getDateFromVariableDate(String variable_date)
	{
		String eclipse_date = "";
		try
		{
			// REALDATE has four argument slots: the variable date goes into slot 1 and the real
			// date comes back in slot 0.
			EclipseSubroutine sbr = new EclipseSubroutine("REALDATE",4);
			sbr.setArg(1,variable_date);
			sbr.call();
			eclipse_date = sbr.getArg(0);
		}
		catch( Exception e )
		{
			// Any exception is logged and an empty string is returned instead of a date.
			LOGGER.error("Failed to complete call to subroutine REALDATE.", e);
		}
		return eclipse_date;
	}



	private BranchInputField brTrAll;
	private DateInput startD;
	private DateInput endD;
	private SelectionComboInput combo_input;
	private SelectionComboInput btStCombo_input;
	private InputField pgBrkOnSrt;
	private InputField whDirBoth;
	private int startDate;
	private int endDate;
}
