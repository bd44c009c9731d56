/*
 * Runs the JS.PHR.ITM.EXP phantom routine with no inputs and no parameters, and printing is turned
 * off. The pane shows only a label telling the user to start the run from the File menu.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class JohnstoneCorpItemDataExtract extends AbstractReportPane implements ActionListener {

	public JohnstoneCorpItemDataExtract() {
		super("S");

	}

	@Override
	protected void buildComponents() {
		this.initComponents();
	}

	@Override
	protected String getReportTitle() {
		return "Johnstone Corp Item Data Extract ";
	}

	@Override
	public boolean hasPrintAbility() {
		return false;
	}

	@Override
	protected String getPhantomRoutine() {
		return "JS.PHR.ITM.EXP";
	}

	@Override
	protected EDynArray getParameterList() {
		// The routine takes nothing from the user, so the list is returned empty.
		EDynArray params = new EDynArray();
				
		return params;
	}

	protected void initComponents() {
		this.setLayout(new BorderLayout());

		InputPanel info_panel = new InputPanel();

		info_panel.add(new JLabel("Please Click on Begin on the File menu"));

		this.add(info_panel, BorderLayout.NORTH);
		
	}

}
