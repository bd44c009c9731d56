/*
 * Report pane that takes one purge-as-of date and runs the PURGE.PH.MATRIX phantom with that date
 * as its only parameter. It shows a price-class warning when the frame opens and allows a run only
 * once a date is entered.
 */
package com.obnedor.maintenance.purging;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Date;

public class PurgeMatrixCells extends AbstractReportPane {
	private DateInput input_date;
	
	@Override
	protected void buildComponents() {
		InputPanel centerInput = new InputPanel();
		setLayout(new BorderLayout());
		input_date = new DateInput("Date", true);
		input_date.setPreferredWidth(8);
		input_date.addInputChangeListener(this);
		centerInput.add(new ELabel("date", "Purge As Of"), input_date);
		
		add(centerInput);
	}
	
	@Override
	protected String getPhantomRoutine() {
		return "PURGE.PH.MATRIX";
	}

	@Override
    public void inputValueChanged(InputChangeEvent e) {
        Object src = e.getSource();
        if (src.equals(input_date)) {
        	// Dates are compared as integers against the host date minus one, so today or later is
        	// cleared; with a host value of 100, an entry of 100 is above 99 and is rejected.
        	if (Tools.uniInt(input_date.getID()) > Tools.uniInt(ToolsDateTime.getHostDate()) - 1) {
	        	EclipseOptionPane.showErrorMessage("dateError", this, "The purge date can not be in the future.");
	        	input_date.clearValue();
	        }
	     }
    }
	@Override
	public void reportFrameOpened(EclipseFrameEvent evt) {
		EDynArray warningArray = new EDynArray();
        warningArray.set(1, "Warning !!! Before this Purge, be sure to Verify that All Valid");
        warningArray.set(2, "Customer Price Classes are Defined in Control Maintenance.");
        String warningMessage = warningArray.toString().replace("\u00FE", "\n");
        EclipseOptionPane.showMessageDialog("warningPrompt", this,
            warningMessage.toString().replace('\u00FD','\u00FE'));
    }
		
	@Override
	public EDynArray getParameterList() {
		
		String today = ToolsDateTime.convertDateJavaToEclipse(new Date());
		String sd = input_date.getID();
		// The entered ID and today's date in Eclipse format go to realDate, and its result is the
		// sole parameter, at position 1.
		String psd = ToolsDateTime.realDate(sd, today);
		EDynArray params = new EDynArray();
		params.set(1, psd);
		
		return params;
	}
	
	@Override
	protected boolean runReportAllowed() {
		// With no date entered the report cannot run.
		if (input_date.getID().isEmpty()) {
			return false;
		}
		else {
			return true;
		}
	}
	
	@Override
	protected String getReportTitle() {
		return "Purge Expired Matrix Cells";
	}
	
	@Override
	public boolean hasPrintAbility(){
	    return false;
	  }
}
