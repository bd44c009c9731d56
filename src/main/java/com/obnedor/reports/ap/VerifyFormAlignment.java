/*
 * Shows a small dialog asking the user to verify form alignment, with Reprint, Continue, Next and
 * Abort buttons that all report back to actionPerformed. A click stores the button's action
 * command in cmd and closes the window. getReturnValue hands that command to the caller, and
 * windowCloseAllowed answers false while cmd is still empty.
 */
package com.obnedor.reports.ap;

import com.obnedor.ContentPane;
import com.obnedor.EButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class VerifyFormAlignment extends ContentPane
	{
	public void	actionPerformed(ActionEvent ev)
		{
		cmd = ev.getActionCommand();
		closeWindow();

		}
	public String getReturnValue()
		{
		return(cmd);
		}
	public void initContent()
		{
		EButton reprint = new EButton("Reprint", "Reprint", 'R', this);
		EButton continue_button = new EButton("Continue", "Continue", 'C', this);
		EButton next = new EButton("Next", "Next", 'N', this);
		EButton abort = new EButton("Abort", "Abort", 'A', this);
		JPanel toppanel = new JPanel();
		toppanel.add(new JLabel("Verify Form Alignment"));
		JPanel bottompanel = new JPanel();
		bottompanel.add(reprint);
		bottompanel.add(continue_button);
		bottompanel.add(next);
		bottompanel.add(abort);
		setLayout(new BorderLayout());
		add(toppanel, BorderLayout.CENTER);
		add(bottompanel, BorderLayout.SOUTH);
		pack();
		setTitle("Verify Form Alignment");
		}
		public boolean windowCloseAllowed()
		{
			return(cmd.length() > 0);
		}
	/**
	 * Starts empty, so windowCloseAllowed reports false until a button has been pressed.
	 */
	private String cmd = "";
	}
