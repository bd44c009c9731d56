/*
 * Builds a report form for aged cash requirements, with a branch field, three column age dates and
 * three radio choices for sort order, detail level and excluding vendors with credit balances.
 * buildComponents lays out the fields and the button panels and records today's host date once.
 * runReportAllowed checks the inputs in a fixed order and stops at the first failure.
 * getParameterList then packs the values into a nine-slot EDynArray for the AP.PHR.AGING routine.
 * The date checks share the check_date field and todays_date, using the REALDATE subroutine when a
 * date does not convert directly to a number.
 */
package com.obnedor.reports.ap;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Report pane whose form values become the parameters for the routine named by getPhantomRoutine.
 */
public class AgedCashRequirements extends AbstractReportPane implements ActionListener, InputChangeListener

{
	protected DateInput col1_age_date, col2_age_date, col3_age_date;		// age date
	protected BranchInputField rep_branches;							// branches field
	protected EclipseRadioButton sort_payto, sort_shipfrom;
	protected EclipseRadioButton detail, summary;	// display options
	protected EclipseRadioButton ev_yes, ev_no;	// exclude vendors
	/**
	 * Host date as an integer, taken once in buildComponents, so every later check compares
	 * against the date when the form was built.
	 */
	protected int todays_date;
	/**
	 * Scratch value overwritten by each column check in runReportAllowed; it holds no state
	 * between runs.
	 */
	protected int check_date;
	protected DataValidation display_validation;
	

	public AgedCashRequirements()
	{
		super( "P" );
	}

	public String getReportTitle()
	{
		return "Aged Cash Requirements";
	}

	protected void buildComponents()
	{
		// This must be set before any validation, because runReportAllowed and setRealdate both
		// read it.
		todays_date = Tools.uniInt( ToolsDateTime.getHostDate() );
		
		rep_branches = new BranchInputField( "Branch", 10, 1, false,false);
		rep_branches.setAsInitialIDField( true );

		col1_age_date = new DateInput( "Date1", true );
		col2_age_date = new DateInput( "Date2", true );
		col3_age_date = new DateInput( "Date3", true );
		
		InputPanel pane1 = new InputPanel();
		pane1.add( new JLabel( "Branch/Territory" ), rep_branches );
		pane1.add( new JLabel( "Col #1 Age Date" ), col1_age_date );
		pane1.add( new JLabel( "Col #2 Age Date" ), col2_age_date );
		pane1.add( new JLabel( "Col #3 Age Date" ), col3_age_date );
		

		setLayout( new BorderLayout() );
		add( pane1, BorderLayout.NORTH );
		add( buildButtonPanel(), BorderLayout.SOUTH );
	}

	//-----------------------------------------------------------------------
	// Button Panels and Related
	//-----------------------------------------------------------------------

	private JPanel buildButtonPanel()
	{

		JPanel button_panel = new JPanel( new GridLayout( 3, 1 ) );
		button_panel.add( buildSortBy() );
		button_panel.add( buildDisplayOptions() );
		button_panel.add( buildExcludeVendor() );
		
		return button_panel;
	}

	private JPanel buildSortBy()
	{

		sort_shipfrom = new EclipseRadioButton( "SortBy", "Ship From" );
		sort_shipfrom.setMnemonic( 'p' );

		sort_payto = new EclipseRadioButton( "SortBy", "Remit To" );
		sort_payto.setMnemonic( 'R' );

		// Ship From is the default, so slot 8 of the parameters is "Ship From" unless Remit To is
		// picked.
		sort_shipfrom.setSelected( true );
		
		ButtonGroup group = new ButtonGroup();
		group.add( sort_shipfrom );
		group.add( sort_payto );

		JPanel panel = new JPanel( new GridLayout( 1, 2 ) );
		panel.add( sort_shipfrom );
		panel.add( sort_payto );
		panel.setBorder( BorderFactory.createTitledBorder( "Sort By" ) );

		return panel;
	}
	
	private JPanel buildDisplayOptions()
	{

		detail = new EclipseRadioButton( "Display", "Detail" );
		detail.setMnemonic( 'D' );

		summary = new EclipseRadioButton( "Display", "Summary" );
		summary.setMnemonic( 'm' );

		// Summary is the default, which sends "S" in slot 6.
		summary.setSelected( true );
		
		ButtonGroup group = new ButtonGroup();
		group.add( detail );
		group.add( summary );

		JPanel panel = new JPanel( new GridLayout( 1, 2 ) );
		panel.add( detail );
		panel.add( summary );
		panel.setBorder( BorderFactory.createTitledBorder( "Display Options" ) );

		return panel;
	}
	
	private JPanel buildExcludeVendor()
	{
		ev_yes = new EclipseRadioButton( "Exclude", "Yes" );
		ev_yes.setMnemonic( 'Y' );
		ev_no= new EclipseRadioButton( "Exclude", "No" );
		ev_no.setMnemonic( 'N' );
		
		// Excluding vendors is the default, which sends "1" in slot 9.
		ev_yes.setSelected( true );
		
		ButtonGroup group = new ButtonGroup();
		group.add( ev_yes );
		group.add( ev_no );

		JPanel panel = new JPanel( new GridLayout( 1, 2 ) );
		panel.add( ev_yes );
		panel.add( ev_no );
		
		panel.setBorder( BorderFactory.createTitledBorder( "Exclude Vendor with Credit Balance" ) );


		return panel;
	}
	
	protected String getPhantomRoutine()
	{
		return "AP.PHR.AGING";
	}

	protected EDynArray getParameterList()
	{
		// The display form of the branch entry goes in slot 5 and the branch list in slot 4.
		String br_disp = Tools.getBranchDisplayParameter( rep_branches.getDisplayString(),"1" );
		String br_list = Tools.getBranchListParameter();
		
		EDynArray param_list = new EDynArray();
		// The slot positions are fixed: 1 to 3 are the column dates, 4 and 5 the branches, 6 the
		// display mode, 7 the selection criteria, 8 the sort label and 9 the exclude flag.
		param_list.set( 1, col1_age_date.getID() );
		param_list.set( 2, col2_age_date.getID() );
		param_list.set( 3, col3_age_date.getID() );
		param_list.set( 4, br_list );
		param_list.set( 5, br_disp );
		if( summary.isSelected() )
		{
			param_list.set( 6, "S" );
		}
		else
		{
			param_list.set( 6, "D" );
		}
		param_list.set( 7, getSelectionCriteria() );
		if( sort_shipfrom.isSelected() )
		{
			param_list.set( 8, "Ship From" );
		}
		else
		{
			param_list.set( 8, "Remit To" );
		}
		if( ev_yes.isSelected() )
		{
			param_list.set( 9, "1" );
		}
		else
		{
			param_list.set( 9, "" );
		}

		return param_list;
	}

	//-----------------------------------------------------------------------
	// Report Validation
	//-----------------------------------------------------------------------

	protected boolean runReportAllowed()
	{
		
		// Each check that fails shows its message and moves focus to the offending field before
		// returning false, so the user sees only the first problem.
		if( rep_branches.getID().equals( "" ) )
		{
			showErrorMsg( "Reporting Branches" );
			rep_branches.requestFocus();
			return false;
		}

		if( col1_age_date.getID().equals( "" ) )
		{
			showErrorMsg( "Col#1 Age Date" );
			col1_age_date.requestFocus();
			return false;
		}
		else
		{
			// A zero from uniInt means the entry did not convert directly to a number, so REALDATE
			// is asked to resolve it relative to today's date.
			check_date = Tools.uniInt( col1_age_date.getID() );
			if(check_date==0)
				check_date=setRealdate(col1_age_date.getID());
			
			// A date equal to todays_date passes, and only earlier dates are rejected. For
			// example, if todays_date is 20000, 19999 fails and 20000 or later passes.
			if( check_date < todays_date )
			{
				EclipseOptionPane.showErrorMessage( "runReportAllowed1", this, "Col#1 Date must be today's date or greater!", getTitle() );
				col1_age_date.requestFocus();
				return false;
			}
		}
		
		if( col2_age_date.getID().equals( "" ) )
		{
			showErrorMsg( "Col#2 Age Date" );
			col2_age_date.requestFocus();
			return false;
		}
		else
		{
			// Column 2 uses the same rule as column 1, with no check that it comes after column 1.
			check_date = Tools.uniInt( col2_age_date.getID() );
			if(check_date==0)
				check_date = setRealdate( col2_age_date.getID() );
			
			if( check_date < todays_date )
			{
				EclipseOptionPane.showErrorMessage( "runReportAllowed2", this, "Col#2 Date must be today's date or greater!", getTitle() );
				col2_age_date.requestFocus();
				return false;
			}
		}
		
		if( col3_age_date.getID().equals( "" ) )
		{
			showErrorMsg( "Col#3 Age Date" );
			col3_age_date.requestFocus();
			return false;
		}
		else
		{
			// Column 3 follows the same rule on its own.
			check_date =  Tools.uniInt(  col3_age_date.getID() );
			if(check_date==0)
				check_date = setRealdate( col3_age_date.getID() );
			
			if( check_date < todays_date )
			{
				EclipseOptionPane.showErrorMessage( "runReportAllowed3", this, "Col#3 Date must be today's date or greater!", getTitle() );
				col3_age_date.requestFocus();
				return false;
			}
		}
		
		return true;
	}
	
	private void showErrorMsg(String field_name)
	{
		EclipseOptionPane.showErrorMessage( "showErrorMsg", this, field_name + " is required and must be filled in", getTitle() );
	}
	
	/**
	 * Returns the REALDATE result, or 0 if the call or the parse throws. A 0 then fails the check
	 * against today whenever todays_date is above zero.
	 */
	private int setRealdate( String date )
	{
		int date_int = 0;
		
		try
		{
			// The subroutine takes the entered text in argument 1 and today's date in argument 2,
			// and returns its result in argument 0.
			EclipseSubroutine sbr = new EclipseSubroutine( "REALDATE", 4 );
			sbr.setArg( 1, date );
			sbr.setArg( 2, todays_date );
			sbr.call();
			// parseInt throws if the result is not numeric, and the catch below turns that case
			// into 0.
			date_int = Integer.parseInt( sbr.getArg( 0 ) );	
			
		}
		catch( Exception e )
		{
			LOGGER.error( this, e );
		}
		
		return date_int;
	}
	public void inputValueChanged( InputChangeEvent ev )
	{
	}

}
