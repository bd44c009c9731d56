/*
 * Lets the user pick a load type and starts the phantom routine JS.PH.OHQ.LOAD with it, with
 * printing turned off.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class JohnstoneQuantityOnHandLoad extends AbstractReportPane {

	private InputField loadChoice;

	@Override
	protected void buildComponents() {
		InputPanel myInputPanel = new InputPanel();

		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

		// Only the selected ID of this choice reaches the routine.
		loadChoice = new InputField("loadChoice", new DataValidation(",Full,Corp Qtys Only"), -1, true);
		myInputPanel.add(new JLabel("Load Type"), loadChoice);

		add(myInputPanel);
	}

	@Override
	public boolean hasPrintAbility() {
		return false;
	}

	@Override
	public EDynArray getParameterList() {
		// The load type choice is the only value, in attribute 1, and the array is returned
		// through lower(1) rather than as built.
		EDynArray retVal = new EDynArray();
		retVal.set(1, loadChoice.getID());
		return retVal.lower(1);
	}

	@Override
	protected String getReportTitle() {
		return "Johnstone Quantity Onhand Loading";
	}

	@Override
	protected String getPhantomRoutine() {
		return "JS.PH.OHQ.LOAD";
	}
}
