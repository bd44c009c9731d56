/*
 * Builds the customer price comparison pane, which collects a branch, a date range, price line,
 * product, comparison basis, column heading and a three-way nonstock choice. getParameterList
 * packs these into ten ordered slots for the routine. runReportAllowed requires a branch and both
 * dates before a run, shows an error and moves focus to the first blank one. buildComponents sets
 * the defaults: basis COGS-COST, heading Ext List and Include selected.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CustomerPriceComparisonReport extends AbstractReportPane  
{
	/**
	 * The three buttons share one ButtonGroup, so at most one is selected; the selected one
	 * becomes slot 10 of the parameter list.
	 */
	protected EclipseRadioButton include;
	protected EclipseRadioButton exclude;
	protected EclipseRadioButton only;
	
	protected BranchInputField branch_field;
	
	protected DateInput start_date_field;
	protected DateInput end_date_field;

	protected InputField price_line_field;
	protected InputField product_field;
	protected InputField comp_basis_field;
	protected InputField comp_col_head_field;
	
	protected JLabel nonstocks;
	
	public CustomerPriceComparisonReport() 
	{
		super( "S" );
	}
	
	@Override
	protected void buildComponents()
	{
		setLayout( new BorderLayout( 5, 5 ) );
		
		// Setup branch field
		branch_field = new BranchInputField( "Branch", 10, 1, false, false );
		branch_field.setAsInitialIDField( true );
		
		start_date_field = new DateInput( "Start Date", true );
		end_date_field = new DateInput( "End Date", true );
		
		// Links the two date inputs to each other and to this pane.
		new StartEndDateVerifier( start_date_field, end_date_field, this );
		
		price_line_field = new InputField( "Price Line", new Validation( "PRICE.LINE,1", "MCU" ), -1, true, "Price Lines", "" );
		product_field = new InputField( "Product", new Validation( "S:VERF.PRD.ID", "TPRODUCT;X;1;1" ), -1, true );
		comp_basis_field = new InputField( "Basis", new Validation( "S:VERF.GLOBAL.BASIS", "" ), -1, true );
		comp_col_head_field = new InputField( "Comparison Column" );
		
		// These defaults are sent as given unless the user edits the fields.
		comp_basis_field.setValue( "COGS-COST" );
		comp_col_head_field.setValue( "Ext List" );
		
		include = new EclipseRadioButton( "Inc/Excl/Only", "Include" );
		exclude = new EclipseRadioButton( "Inc/Excl/Only", "Exclude" );
		only = new EclipseRadioButton( "Inc/Excl/Only", "Only" );
		
		ButtonGroup buttons = new ButtonGroup();
		buttons.add( include );
		buttons.add( exclude );
		buttons.add( only );
		
		// Preselecting Include makes the group start with exactly one choice, which matches the
		// fallback in getParameterList.
		include.setSelected( true );
		
		InputPanel ipnorth = new InputPanel();
		ipnorth.add( new JLabel( "Branch/Territory" ), branch_field );
		ipnorth.add( new JLabel( "Start Date" ), start_date_field );
		ipnorth.add( new JLabel( "End Date" ), end_date_field );
		ipnorth.add( new JLabel( "Price Line" ), price_line_field );
		ipnorth.add( new JLabel( "Product" ), product_field );
		ipnorth.add( new JLabel( "Comparison Basis" ), comp_basis_field );
		ipnorth.add( new JLabel( "Comparison Column Heading" ), comp_col_head_field );
		
		JPanel jpsouth = new JPanel();
		jpsouth.setLayout( new BoxLayout( jpsouth, BoxLayout.X_AXIS ) );
		
		// The Nonstocks label carries mnemonic N and is bound to the Include button by
		// setLabelFor, so pressing the mnemonic moves focus to Include.
		nonstocks = new JLabel( "Nonstocks" );
		nonstocks.setDisplayedMnemonic( 'N' );
		nonstocks.setLabelFor( include );
		
		JPanel jpnonstocks = new JPanel();
		jpnonstocks.setLayout( new GridLayout( 1,3 ) );
		jpnonstocks.setBorder( new LabelBorder( jpnonstocks, nonstocks, 2 ) );
		jpnonstocks.add( include );
		jpnonstocks.add( exclude );
		jpnonstocks.add( only);
		
		jpsouth.add( jpnonstocks );
		
		this.add( ipnorth, BorderLayout.NORTH );
		this.add( jpsouth, BorderLayout.SOUTH );
	}

	@Override
	public EDynArray getParameterList() 
	{
		// The display value comes from the branch field's display string, but the branch list is
		// fetched from Tools without reading branch_field here.
		String br_disp = Tools.getBranchDisplayParameter( branch_field.getDisplayString(), "1" );
		String br_list = Tools.getBranchListParameter();
		
		// Slot layout: 1 branch list, 2 branch display, 3 and 4 start and end dates, 5 price line,
		// 6 product, 7 basis, 8 column heading, 9 selection criteria, 10 nonstock choice.
		EDynArray list1 = new EDynArray();
		list1.set( 1, br_list );
		list1.set( 2, br_disp );
		list1.set( 3, start_date_field.getID() );
		list1.set( 4, end_date_field.getID() );
		list1.set( 5, price_line_field.getID() );
		list1.set( 6, product_field.getID() );
		list1.set( 7, comp_basis_field.getID() );
		list1.set( 8, comp_col_head_field.getID() );
		list1.set( 9, this.getSelectionCriteria() );
		
		// Buttons are checked in the order Include, Exclude, Only, and if none is selected the
		// value falls back to Include.
		if ( include.isSelected() )
		{
			list1.set( 10, "Include" );
		}
		else if ( exclude.isSelected() )
		{
			list1.set( 10, "Exclude" );
		}
		else if ( only.isSelected() )
		{
			list1.set( 10, "Only" );
		}
		else
		{
			// None selected
			list1.set( 10, "Include" );
		}
		
		return list1;
	}

	@Override
	protected String getPhantomRoutine() 
	{
		return "SLS.PHR.SELL.COMPARE";
	}

	@Override
	protected String getReportTitle() 
	{
		return "Customer Price Comparison Report";
	}
	
	@Override
	public boolean runReportAllowed()
    {
		// Checks run in field order and stop at the first blank one; with branch and end date both
		// blank, only the branch message shows and focus goes to the branch.
		if ( branch_field.getID().equals( "" ) )
		{
			showErrorMsg( "Branch field" );
			branch_field.requestFocus();
			return false;
		}
		if ( start_date_field.getID().equals( "" ) )
		{
			showErrorMsg( "Start date field" );
			start_date_field.requestFocus();
			return false;
		}
		if ( end_date_field.getID().equals( "" ) )
		{
			showErrorMsg( "End date field" );
			end_date_field.requestFocus();
			return false;
		}
    	return true;
    }
	
	/**
	 * Display the error message 
	 * @param what_error the field(s) that contain the error.
	 */
	public void showErrorMsg( String what_error )
	{
		// The message is the field name followed by " must not be blank!", for example "Start date
		// field must not be blank!", and the pane's title is used as the dialog title.
		EclipseOptionPane.showErrorMessage( "showErrorMsg", this, what_error + " must not be blank!", this.getTitle() );
	}

}
