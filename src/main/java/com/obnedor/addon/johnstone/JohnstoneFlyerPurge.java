/*
 * A report pane that runs the JS.PH.PURGE.FLYER phantom routine to purge flyer announcements dated
 * before a chosen date. The date is the only parameter, and runReportAllowed refuses to start
 * without it.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;

public class JohnstoneFlyerPurge extends AbstractReportPane  {

	private static final long serialVersionUID = 1L;
	protected DateInput purgeThru;




	public JohnstoneFlyerPurge (){
		// Passes NO_SELECTION_TYPE to the base class.
		super (NO_SELECTION_TYPE);
	}




	/** Find and set up our UI elements */
	protected void buildComponents(){
		setTitle("Johnstone Flyer Announcement Purging");
		setLayout(new GridLayout(2,2));
		build();
	}
	protected void build(){
		

		InputPanel input_panel = new InputPanel();
		JLabel ptLabel = new JLabel("Purge Less Than ");
		purgeThru = new DateInput("purgeThru", "", true);
		purgeThru.addInputChangeListener(this);

		purgeThru.getEclipseDate();
		input_panel.add(ptLabel, purgeThru);
		// Replaces the GridLayout set in buildComponents, so the input panel is laid out under
		// BorderLayout.
		setLayout(new BorderLayout());
		add(input_panel);	
	}
	
	/** Gets the routine you want attached */
	public String getPhantomRoutine(){
		return "JS.PH.PURGE.FLYER";
	}


	/** Override method */
	public boolean runReportAllowed(){
		// With no date entered, this shows an error, moves focus back to the date field and blocks
		// the run.
		if((purgeThru.getID().isEmpty()) ||  (purgeThru.getID().equals(""))){
			EclipseOptionPane.showErrorMessage("reportError", this,"A purge date is required. ", "Error");
			purgeThru.requestFocus();
			return false;
		}else{
			return true;
		}

	}
	/** Title of the report */
	public String getReportTitle(){
		return "Johnstone Flyer Announcement Purging";
	}

	public EDynArray getParameterList(){
		EDynArray parameter = new EDynArray();
		// The purge date is sent as attribute 1 of the parameter array.
		parameter.set(1, purgeThru.getID());
		return parameter;
	}

	public boolean hasPrintAbility()
	{
		return false;
	}

}
