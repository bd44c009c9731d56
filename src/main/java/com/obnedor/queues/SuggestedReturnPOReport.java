/*
 * Report pane that starts a suggested return purchase order run for a buy line and purchasing
 * branch, by either days supply or surplus point. buildComponents fills the inputs from the values
 * given to the constructor. runReportAllowed stops a days-supply run that has no day count.
 * getParameterList packs the inputs, the no-print flag and the calculation choice into the
 * report's parameter array.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class SuggestedReturnPOReport extends AbstractReportPane {

	private  InputField buyLine;
	private  BranchInputField purchaseBranch;
	private String bline;
	private String branches;
	private EclipseRadioButtonGroup daysSupplyOrSurplus;
	private NumberInput daysSupply;
	private boolean noPrint = false;

	/**
	 * The ordinals are written to value 6: DAYS_SUPPLY sends 0 and SURPLUS sends 1, so reordering
	 * the constants changes what is sent.
	 */
	private static enum CalcOpt {
		DAYS_SUPPLY,
		SURPLUS
	}

	public SuggestedReturnPOReport( ) {
		// Empty values leave both inputs blank, and a blank buy line means all buy lines.
		this( "", "" );
	}

	public SuggestedReturnPOReport( String bline, String branch ) {
		this.bline = bline;
		this.branches = branch;
	}

	public ContentPane getMessageReceiverContentPane( ) {
		return null;
	}

	public void buildComponents( ) {
		buyLine = new InputField( "Buy Line", new Validation( "S:VERF.BLNE.ID", "MCU" ),
				20, true, "Buy Lines", "BLINES" );
		purchaseBranch = new BranchInputField( "PurchaseBranch", 20, true, false );
		purchaseBranch.setAsInitialIDField( true );
		buyLine.setValue( new EDynArray( bline ) );
		purchaseBranch.setValue( new EDynArray( branches ) );
		String[] choices = { "Days Supply", "Surplus Point" };
		daysSupplyOrSurplus = new EclipseRadioButtonGroup(
				"overwriteManual", choices, 1, 2, 0, "Return Product Calculation", this );
		daysSupply = new NumberInput( "daysDemand", 0 );
		InputPanel p = new InputPanel();
		p.add( "Buy Line (Blank = ALL)", buyLine );
		p.add( "Purchasing Branch", purchaseBranch );
		p.add( daysSupplyOrSurplus );
		p.add( "Number of Days", daysSupply );
		add( p );
	}

	public String getReportTitle( ) {
		return "Suggested Return Purchase Order";
	}

	public String getPhantomRoutine( ) {
		return "PRD.PH.RETURN.PO";
	}

	protected EMenuItem[] addAdditionalFileMenuItems( ) {
		EMenuItem[] menu_items = new EMenuItem[ 1 ];
		menu_items[ 0 ] = new EMenuItem( "Begin (No Print)", KeyEvent.VK_B );
		menu_items[ 0 ].addActionListener( this );
		menu_items[ 0 ].setParentPane( this );
		return menu_items;
	}

	public void actionPerformed( ActionEvent e ) {
		super.actionPerformed( e );
		String cmd = e.getActionCommand();
		if( cmd.equals( "Begin (No Print)" ) ) {
			noPrint = true;
			// noPrint is set only for this run, so later runs from this pane send "0" in
			// attribute 4.
			if( runReportAllowed() ) {
				runReport( 3 );
			}
			noPrint = false;
		} else if( cmd.equals( "Surplus Point" ) ) {
			// Choosing Surplus Point clears and locks the day count. Choosing Days Supply unlocks
			// it again but does not restore the old value.
			daysSupply.setDisplayString( "" );
			daysSupply.setEditable( false );
		} else if( cmd.equals( "Days Supply" ) ) {
			daysSupply.setEditable( true );
		}
	}

	protected boolean runReportAllowed( ) {
		String daysOrSurpl = daysSupplyOrSurplus.getValue();
		// Only "" and "0" count as missing here; any other value goes on to the base class check.
		if( "Days Supply".equals( daysOrSurpl )
				&& ( daysSupply.getID().equals( "" ) || daysSupply.getID().equals( "0" ) ) ) {
			EclipseOptionPane.showErrorMessage(
					"daysDmdError", this, "You must enter Days Supply" );
			return false;
		}
		return super.runReportAllowed();
	}

	public EDynArray getParameterList( ) {
		EDynArray u = new EDynArray();
		// Value 5 is left unset. Value 6 comes from CalcOpt, and value 7 is sent even when the
		// surplus choice has cleared it.
		u.set( 1, purchaseBranch.getDisplayString() );
		u.set( 2, purchaseBranch.getID() );
		u.set( 3, buyLine.getID() );
		u.set( 4, noPrint ? "1" : "0" );
		String daysOrSurpl = daysSupplyOrSurplus.getValue();
		if( "Days Supply".equals( daysOrSurpl ) ) {
			u.set( 6, CalcOpt.DAYS_SUPPLY.ordinal() );
		} else {
			u.set( 6, CalcOpt.SURPLUS.ordinal() );
		}
		u.set( 7, daysSupply.getID() );
		u = u.lower( 1 );
		return u;
	}

}
