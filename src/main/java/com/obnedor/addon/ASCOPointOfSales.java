/*
 * Shows a report pane that collects a branch, a start and end date, a selection type and a price
 * line, and sends them to the server routine returned by getPhantomRoutine. The caller first asks
 * shouldShowPane, which refuses the pane when add-on 85 is not enabled. buildComponents then
 * creates the inputs. Before a run, runReportAllowed checks the three required fields, and
 * getParameterList packs all five values into fixed positions.
 */
package com.obnedor.addon;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JLabel;

public class ASCOPointOfSales extends AbstractReportPane implements InputChangeListener {

	public ASCOPointOfSales() {
		super( NO_SELECTION_TYPE );
	}

	/**
	 * Shows the error before returning false, so a user without the add-on sees why the pane does
	 * not open.
	 */
	public boolean shouldShowPane( ContentPane i_desktop ) {
		// The add on product isnt authorized so let the user know the minute they attempt to use it
		if( !AddOnProducts.isAddOnEnabled( 85 ) ) {
			EclipseOptionPane.showErrorMessage( "ASCOPointOfSales_NoAuth", i_desktop, "Not authorized for ASCO POS report", "Not Authorized" );
			return( false );
		}
		return( true );
	}

	protected void buildComponents() {
		setTitle( "ASCO Point Of Sales" );
		// build() later swaps this grid for a BorderLayout holding a single input panel.
		setLayout( new GridLayout( 5, 2 ) );
		build();
	}

	public boolean runReportAllowed() {
		// Only branch and the two dates are required. An empty price line or selection type still
		// passes and is sent as an empty parameter.
		if( !branchInput.getID().equals( "" ) && !startDate.getID().equals( "" ) && !endDate.getID().equals( "" ) ) {
			return( true );
		}

		EclipseOptionPane.showErrorMessage( "reportError", this, "You must select a branch, a start date, and an end date.", "Error" );
		return( false );
	}

	private void build() {
		InputPanel input_panel = new InputPanel();
		branchInput = new BranchInputField( "Branch", 10, 1, false, false );
		branchInput.setValue( "ALL" );
		branchInput.setAsInitialIDField( true );
		// Both dates start at today, so with no edits the report covers a single day.
		startDate = new DateInput( "start_date", new Date(), true );
		startDate.addInputChangeListener( this );
		endDate = new DateInput( "end_date", new Date(), true );
		endDate.addInputChangeListener( this );
		// The verifier is given both date inputs and this pane. No reference to it is kept here.
		new StartEndDateVerifier( startDate, endDate, this );
		JLabel selectionlabel = new JLabel( "Selection Type (ASCO/Audit)" );
		// The allowed selection values come from selTypeDisp through a DataValidation. The field
		// defaults to "ASCO" on the next line.
		selType = new InputField( "selType", new DataValidation( new EDynArray( selTypeDisp ) ), -1, true );
		selType.setValue( "ASCO" );
		selType.addInputChangeListener( this );
		priceLine = new InputField( "Price Line", new Validation( "PRICE.LINE,1", "MCU" ), -1, true, "Price Lines", "" );
		input_panel.add( "Branch", branchInput );
		input_panel.add( "Start Date", startDate );
		input_panel.add( "End Date", endDate );
		input_panel.add( selectionlabel, selType );
		input_panel.add( "Price Line", priceLine );
		setLayout( new BorderLayout() );
		add( input_panel );
	}

	protected String getPhantomRoutine() {
		return "SLS.PHR.ASCO.DWNLOAD";
	}

	protected String getReportTitle() {
		return "ASCO Point Of Sales Report";
	}

	/**
	 * The positions are fixed. Selection type goes in slot 5, after price line in slot 4, even
	 * though it appears before price line on screen.
	 */
	protected EDynArray getParameterList() {
		EDynArray parameter = new EDynArray();
		parameter.set( 1, branchInput.getID() );
		parameter.set( 2, startDate.getID() );
		parameter.set( 3, endDate.getID() );
		parameter.set( 4, priceLine.getID() );
		parameter.set( 5, selType.getID() );
		return( parameter );
	}

	protected InputField selType;
	protected BranchInputField branchInput;
	protected DateInput startDate;
	protected DateInput endDate;
	protected InputField priceLine;
	protected String selTypeDisp = "ASCO\u00fdAudit";
}
