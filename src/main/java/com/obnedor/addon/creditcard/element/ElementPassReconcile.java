/*
 * Report pane that runs the phantom routine ECC.PHR.PASS.RECONCILE under its title, with printing
 * off. Its only input area is a label, so it gathers no selection fields.
 */
package com.obnedor.addon.creditcard.element;

import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class ElementPassReconcile extends AbstractReportPane
{
	protected void buildComponents()
	{
		setLayout(new BorderLayout());
		add(buildPanel(), BorderLayout.CENTER);
	}

	protected String getPhantomRoutine()
	{
		return "ECC.PHR.PASS.RECONCILE";
	}

	protected String getReportTitle()
	{
		return "Element PASS Reconciliation Utility";
	}

	public boolean hasPrintAbility()
	{
		return false;
	}

	private InputPanel buildPanel()
	{
		InputPanel panel = new InputPanel();
		panel.add(new JLabel("Element PASS Reconciliation Utility"));
		return panel;
	}

}
