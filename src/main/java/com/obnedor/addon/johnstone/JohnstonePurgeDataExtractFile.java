/*
 * Passes a branch, territory or all selection and a purge date to the phantom routine
 * JS.PHR.EXP.PURGE through the AbstractReportPane overrides.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * Purges the data extract file for a branch, a territory or all, up to a purge date.
 */
public class JohnstonePurgeDataExtractFile extends AbstractReportPane implements ActionListener {
	private BranchInputField branchField;
	private DateInput purgeDate;

	public JohnstonePurgeDataExtractFile() {
		super("S");
	}

	@Override
	protected void buildComponents() {
		initComponents();
	}

	@Override
	protected String getReportTitle() {
		return "Purge Data Extract File";
	}

	@Override
	protected String getPhantomRoutine() {
		return "JS.PHR.EXP.PURGE";
	}

	@Override
	protected EDynArray getParameterList() {
		// Attribute 1 carries the branch, territory or all ID, and attribute 2 the purge date ID.
		EDynArray params = new EDynArray();

		params.set(1, branchField.getID());
		params.set(2, purgeDate.getID());

		return params;
	}

	@SuppressWarnings("deprecation")
	protected void initComponents() {
		branchField = new BranchInputField("Branch", 10, 1, false, false);
		branchField.setAsInitialIDField(true);
		purgeDate = new DateInput("Purge Date", true);

		setLayout(new BorderLayout());

		InputPanel info_panel = new InputPanel();

		info_panel.add(new JLabel("Branch/Territory/All"), branchField);
		info_panel.add(new JLabel("Purge Date"), purgeDate);
		add(info_panel, BorderLayout.NORTH);
	}
}
