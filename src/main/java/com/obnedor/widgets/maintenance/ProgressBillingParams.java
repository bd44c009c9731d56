/*
 * Collects a ship branch, a price branch and a next billing date in one bordered input panel for a
 * progress-billing widget. getParameters saves each branch ID as a comma list next to its display
 * string, plus the date ID. loadData reads the same keys back, applying each branch selection
 * first and then the saved display text. windowCloseAllowed never blocks closing.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;

/**
 * Widget Parameters Panel for Progress Billing Widget
 * 
 * 
 */

@SuppressWarnings("serial")
public class ProgressBillingParams extends AbstractWidgetParamPanel {
	
	protected BranchInputField shipBranchField;
	protected BranchInputField priceBranchField;
	protected DateInput nextBillingDateField;
	
	/**
	 * Constructor 
	 */
	public ProgressBillingParams() {
		shipBranchField = new BranchInputField("shipBranchInput", 10, true, false, true);
		shipBranchField.setPreferredWidth(15);
		priceBranchField = new BranchInputField("priceBranchInput", 10, true, false, true);
		priceBranchField.setPreferredWidth(15);
		nextBillingDateField = new DateInput("StartDate",true);

		
		// InputPanel pairs each label with its field in the order they are added. The titled
		// border has an empty title, so it draws only a frame.
		InputPanel ip = new InputPanel();
		ip.add(new ELabel("shipLabel", "Ship Branch:"), shipBranchField);
		ip.add(new ELabel("priceLabel", "Price Branch:"), priceBranchField);
		ip.add(new ELabel("dateLabel", "Next Billing Date:"), nextBillingDateField);
		ip.setBorder( BorderFactory.createTitledBorder("" ));
		
		// A leading FlowLayout keeps the input panel at its preferred size against the leading
		// edge instead of stretching it.
		setLayout( new FlowLayout(FlowLayout.LEADING) );
		add(ip);
		
	}

	/**
	 * Use to construct the parameters object
	 * 
	 * @return A complete parameters object
	 */
	public WidgetParameters getParameters() {
		WidgetParameters param = new WidgetParameters();
		param.addParameter("shipBranch", shipBranchField.getID().replace('\u00fd', ','));
		param.addParameter("shipBranchDisp", shipBranchField.getDisplayString());
		param.addParameter("priceBranch", priceBranchField.getID().replace('\u00fd', ','));
		param.addParameter("priceBranchDisp", priceBranchField.getDisplayString());
		param.addParameter("billingDate", nextBillingDateField.getID());
		return param;
	}

	/**
	 * Override this method if you want to put up a dialog stopping the close
	 * 
	 */
	public boolean windowCloseAllowed(ContentPane contentPane)
	{
		return true;
	}

	/**
	 * Load the parameters.
	 * 
	 * @param param The parameters
	 */
	public void loadData(WidgetParameters param) {
		// The selection is applied first and the saved display string second, so the saved text is
		// the last one set on the field.
		shipBranchField.setSelectedBranches( new EDynArray( param.getNonNullParamValue("shipBranch").replace(',','\u00fd') ) );
		shipBranchField.setDisplayString(param.getNonNullParamValue("shipBranchDisp").toString());
		priceBranchField.setSelectedBranches( new EDynArray( param.getNonNullParamValue("priceBranch").replace(',','\u00fd') ) );
		priceBranchField.setDisplayString(param.getNonNullParamValue("priceBranchDisp").toString());
		String nextBillingDate = param.getNonNullParamValue("billingDate");
		// A saved billing date that is not numeric is restored with setValue; a numeric one goes
		// through setDate.
		if(!Tools.isNumeric(nextBillingDate)){
			nextBillingDateField.setValue(nextBillingDate);
		}else{
			nextBillingDateField.setDate(nextBillingDate);
		}
	}
}
