/*
 * Loads the store list through the JS.ML.GET.DATA subroutine when the pane is built and makes it
 * the only accepted values for the store field. A store is required before the run, and it is
 * passed as the only parameter to JS.PHR.MAIL.LIST.RPT.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;

/**
 * Mailing List Report.  Runs JS.PHR.MAIL.LIST.RPT phantom
 */
public class JohnstoneMailingListReport extends AbstractReportPane{
	protected InputField jsStore;
	protected EDynArray jsStoreList;
	
	@Override
	protected void buildComponents() {
		// Starts empty, so if the subroutine call fails the field is still built, just with an
		// empty list.
		jsStoreList = new EDynArray("");
		
		try {
			
			EclipseSubroutine sbr = new EclipseSubroutine("JS.ML.GET.DATA", 2);
			sbr.call();
			// Only argument 0, the store list, is used here.
			jsStoreList.setValue(sbr.getArg(0));
		} catch (Exception ue) {
			LOGGER.error("Failed to complete call to subroutine JS.ML.GET.DATA.",
			 ue);
		}
		
		this.setTitle("Johnstone Mailing List Report");
		this.setLayout(new GridLayout( 5,2));
		// build must follow the subroutine call because it turns jsStoreList into the field's
		// validation.
		build();
	}
	
	protected void build() {	
		InputPanel input_panel = new InputPanel();
		JLabel storelabel = new JLabel("Johnstone Store # ");
		jsStore = new InputField("jsStore#", new DataValidation(new EDynArray(jsStoreList)),60, true);
		jsStore.addInputChangeListener(this);
		jsStore.setValue("");
		
		input_panel.add(storelabel, jsStore);
		
		this.setLayout(new BorderLayout());
		this.add(input_panel);
	}

	@Override
	protected String getPhantomRoutine() {
		return "JS.PHR.MAIL.LIST.RPT";
	}

	@Override
	public boolean runReportAllowed() {
		if ("".equals(jsStore.getID())){
			EclipseOptionPane.showErrorMessage("reportError",this,"You must select a store before running report.","Error");
			return false;
		}
		return true;
	}

	@Override
	protected String getReportTitle() {
		return " Johnstone Mailing List Report";
	}

	@Override
	protected EDynArray getParameterList() {
		EDynArray parameter = new EDynArray();
		parameter.set(1,jsStore.getID());
		return parameter;
	}
}
