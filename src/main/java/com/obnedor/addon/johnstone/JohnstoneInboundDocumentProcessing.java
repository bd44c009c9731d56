/*
 * Offers a single document-type choice and runs JS.PH.TRANS.LOAD with it as the only parameter.
 * For 810DS, runReportAllowed asks whether to create payables and rewrites the chosen ID to
 * "810DS~1" or "810DS~" before getParameterList reads it. Printing is turned off.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;

/**
 *	Inbound Document Processing.  Runs JS.PH.TRANS.LOAD phr
 *
 */
public class JohnstoneInboundDocumentProcessing extends AbstractReportPane{

	protected InputField docType;
	/**
	 * The codes here and the descriptions in dispMode match by position, and DataValidation
	 * accepts only these codes.
	 */
	protected String mode = "855\u00fd856\u00fd810DS";
	protected String dispMode = "855 - Purchase Order Acknowledgement\u00fd856 - Advance Shipping Notice\u00fd810DS - Drop Ship Invoices";
	
	public JohnstoneInboundDocumentProcessing (){
		
	}
	
	@Override
	protected void buildComponents() {
		this.setTitle("Johnstone Inbound Document Processing");
		// This grid layout is replaced by BorderLayout inside build.
		this.setLayout(new GridLayout(2,2));
		build();		
	}

	@Override
	public boolean runReportAllowed() {
		if (docType.getID().equals("")){
			EclipseOptionPane.showErrorMessage("reportError",this,"You must select a document type.","Error");
			return false;
		}
		else if (docType.getID().startsWith("810DS")){
			// 6 = yes, 1 = no, anything else cancels
			int opt = EclipseOptionPane.showConfirmDialog("runReportAllowed",this,"Do you want to create Payables for DS Invs?","",
					EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
			// The rewritten ID is what getParameterList sends, so the suffix after "~" carries the
			// answer. startsWith lets an already rewritten ID match again on a later run. Any
			// answer other than yes or no cancels the run and leaves the ID unchanged.
			if (opt == EclipseOptionPane.YES_OPTION) docType.setID("810DS~1");
			else if (opt == EclipseOptionPane.NO_OPTION) docType.setID("810DS~");
			else return false;
		}
		return true;
	}
	
	@Override
	public boolean hasPrintAbility(){
		return false;
	}

	
	private void build() {	
		InputPanel input_panel = new InputPanel();
		JLabel typelabel = new JLabel("Document Type (855, 856 or 810DS)");
		docType = new InputField("docType", new DataValidation(new EDynArray(mode),new EDynArray(dispMode)), 60, true);
		docType.addInputChangeListener(this);
		docType.setValue("");
		input_panel.add(typelabel, docType);
	
		this.setLayout(new BorderLayout());
		this.add(input_panel);
		
	}

	@Override
	protected String getPhantomRoutine() {
		return "JS.PH.TRANS.LOAD";
	}

	@Override
	protected String getReportTitle() {
		return "Johnstone Inbound Document Processing";
	}

	@Override
	protected EDynArray getParameterList() {
		EDynArray parameter = new EDynArray();
		parameter.set(1,docType.getID());
		return parameter;
	}
}
