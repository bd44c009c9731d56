/*
 * Calls JS.ML.GET.DATA when the pane is built. Argument 0 fills the store list and argument 1
 * fills a read-only last-sent date. Any run is allowed, the store ID is passed at position 3 of
 * the parameters to JS.PH.SENDMAIL, and printing is turned off.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;

/**
 * Mailing List Transmit.  runs JS.PH.SENDMAIL
 *
 */
public class JohnstoneMailingListTransmit extends AbstractReportPane {
	protected String changeSinceDisplay;
	protected InputField jsStore;
	protected DateInput lastSent;
	
	protected EDynArray jsStoreList;
	protected EDynArray lstSnt;
	private static final Logger LOGGER = Logger.getLogger(JohnstonePOTransmit.class);
	
	public JohnstoneMailingListTransmit() {
		super(AbstractReportPane.NO_SELECTION_TYPE);
	}
	
	@Override
	protected void buildComponents() {
		jsStoreList = new EDynArray("");
		// Both start empty, so a failed subroutine call leaves an empty store list and an empty
		// last-sent value.
		lstSnt = new EDynArray("");
		
		try {
			
			EclipseSubroutine sbr = new EclipseSubroutine("JS.ML.GET.DATA", 2);
			sbr.call();
			jsStoreList.setValue(sbr.getArg(0));
			lstSnt.setValue(sbr.getArg(1));
		} catch (Exception ue) {
			LOGGER.error("Failed to complete call to subroutine JS.ML.GET.DATA.",
			 ue);
		}
		
		this.setTitle("Johnstone Mailing List Transmit");
		this.setLayout(new GridLayout( 2,2));
		build();
	}
	
	protected void build() {	
		InputPanel input_panel = new InputPanel();
		JLabel storelabel = new JLabel("Johnstone Store # ");
		jsStore = new InputField("jsStore#", new DataValidation(new EDynArray(jsStoreList)),60, true);
		jsStore.addInputChangeListener(this);
		jsStore.setValue("");
		JLabel lslabel = new JLabel("Last Sent Date ");
		// Built from the text of lstSnt and made read-only, so it only displays the value.
		lastSent = new DateInput("lastSend",lstSnt.toString());	
		lastSent.setEditable(false);
		input_panel.add(storelabel, jsStore);
		input_panel.add(lslabel,lastSent);
		
		
		this.setLayout(new BorderLayout());
		this.add(input_panel);
	}
	
	@Override
	public String getPhantomRoutine() {
		return "JS.PH.SENDMAIL";
	}
	
	@Override
	public boolean runReportAllowed() {
		
		// No checks are made, so a run with no store chosen sends an empty value at position 3.
		return true;
	}
	
	@Override
	public String getReportTitle() {
		return "Johnstone Mailing List Transmission";
	}
	
	@Override
	public EDynArray getParameterList() {
		EDynArray parameter = new EDynArray();
		// Positions 1 and 2 are left empty; the store ID occupies position 3.
		parameter.set(3,jsStore.getID());
		return parameter;
	}
	
	@Override
	public boolean hasPrintAbility(){
		return false;
	}
	
}
