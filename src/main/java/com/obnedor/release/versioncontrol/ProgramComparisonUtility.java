/*
 * A form for choosing a base program version, a version to compare it with, and an account, then
 * opening a PgmComparisonResults window with those seven values. The constructor keeps the initial
 * file, program and version, and initContent builds the inputs and reads the valid account list.
 * When an initial file is given, frameOpened prefills both sides, reading the PGM.VERSION record
 * if no version was passed. setCompareVersion then proposes the version one below the base. Begin
 * reads the fields as typed, and close_on_view decides whether this form closes after opening the
 * results.
 */
package com.obnedor.release.versioncontrol;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class ProgramComparisonUtility extends ContentPane
{

	public ProgramComparisonUtility ()
	{
		this ("", "");
	}


	/**
	 * No version and close_on_view false, so frameOpened reads the version from PGM.VERSION.
	 */
	public ProgramComparisonUtility (String flnm, String pgm_name)
	{
		this (flnm, pgm_name, null, false);
	}


	public ProgramComparisonUtility (String flnm, String pgm_name, String version, boolean close_on_view)
	{
		super ("Program Source Code Comparison Utility");
		ini_flnm = flnm;
		ini_pgm = pgm_name;
		ini_version = version;
		this.close_on_view = close_on_view;
	}


	public void frameOpened (EclipseFrameEvent e)
	{
		// An empty or null file leaves every field blank and only the account is set.
		if (ini_flnm != null && ! ini_flnm.equals (""))
		{
			String ver;
			if (ini_version != null && ! ini_version.equals (""))
			{
				ver = ini_version;
			}
			else
			{
				// The record key is file~program. The version is attribute 4, with attribute 8
				// appended in brackets when present: "12" and "3" give "12[3]".
				readPver (ini_flnm + "~" + ini_pgm);
				ver = pver.toString (4);
				String inc = pver.toString (8);
				if (! inc.equals (""))
					ver += ("[" + inc + "]");
			}
			base_file_inp.setValue (ini_flnm);
			base_pgm_inp.setValue (ini_pgm);
			base_ver_inp.setValue (ver);
			// Both sides start on the same file and program, so by default two versions of one
			// program are compared.
			cmp_file_inp.setValue (ini_flnm);
			cmp_pgm_inp.setValue (ini_pgm);
			setCompareVersion ();
		}
		else
		{
			base_file_inp.setValue ("");
			base_pgm_inp.setValue ("");
			base_ver_inp.setValue ("");
			cmp_file_inp.setValue ("");
			cmp_pgm_inp.setValue ("");
		}
		// AT_WHO starts as "develop" but is replaced in initContent by session variable 0.
		acct_inp.setValue (AT_WHO);
	}


	public void actionPerformed (ActionEvent e)
	{
		String cmd = e.getActionCommand ();
		if (cmd.equals ("Begin"))
			doComparison ();
		else if (cmd.equals ("Close"))
			closeWindow ();
	}


	/**
	 * Values are passed as typed; only the account field carries a validation.
	 */
	private void doComparison ()
	{
		String base_pgm_file = base_file_inp.getID ();
		String base_pgm_name = base_pgm_inp.getID ();
		String base_ver_str = base_ver_inp.getID ();
		String cmp_pgm_file = cmp_file_inp.getID ();
		String cmp_pgm_name = cmp_pgm_inp.getID ();
		String cmp_ver_str = cmp_ver_inp.getID ();
		String cmp_acct = acct_inp.getID ();

		PgmComparisonResults cpr = new PgmComparisonResults (base_pgm_file, base_pgm_name, base_ver_str, cmp_pgm_file, cmp_pgm_name, cmp_ver_str, cmp_acct);
		EclipseWindowController.createWindow (this, cpr);

		if (close_on_view)
			closeWindow ();
	}


	/**
	 * Drops any bracketed suffix, reads the rest as a number, subtracts one, floors, and never
	 * goes below zero. "12[3]" gives "12" and then "11", while "0" gives max(0, -1), which is "0".
	 * An empty base gives an empty compare version.
	 */
	private void setCompareVersion ()
	{
		String base_ver = base_ver_inp.getID ();
		String comp_ver;
		if (! base_ver.equals (""))
		{
			int index = base_ver.indexOf ('[');
			if (index >= 0)
				base_ver = base_ver.substring (0, index);
			comp_ver = Integer.toString ((int) Math.floor (Math.max (0, Tools.uniDouble (base_ver) - 1)));
		}
		else
			comp_ver = "";

		cmp_ver_inp.setValue (comp_ver);
	}


	public void initContent ()
	{
		base_file_inp = new InputField ("**help**", null, -1, false);
		base_pgm_inp = new InputField ("**help**", null, -1, false);
		base_ver_inp = new InputField ("**help**", null, -1, false);
		cmp_file_inp = new InputField ("**help**", null, -1, false);
		cmp_pgm_inp = new InputField ("**help**", null, -1, false);
		cmp_ver_inp = new InputField ("**help**", null, -1, false);

		AT_WHO = EclipseSession.getAtVariable (0);
		// The account input only accepts values from the list held in attribute 1 of GLOBAL.DATA
		// ACCOUNTS.
		String valid_accts = Tools.readRecord ("GLOBAL.DATA", "ACCOUNTS", 1).toString ();
		acct_inp = new InputField ("**help**", new Validation ("D:" + valid_accts, ""), 20, false);


		base_file_inp.setPreferredWidth (20);

		JLabel base_file_lbl = new JLabel ("File");
		base_file_lbl.setDisplayedMnemonic ('F');
		base_file_lbl.setLabelFor (base_file_inp);

		JLabel base_pgm_lbl = new JLabel ("Program");
		base_pgm_lbl.setDisplayedMnemonic ('P');
		base_pgm_lbl.setLabelFor (base_pgm_inp);

		JLabel base_ver_lbl = new JLabel ("Version");
		base_ver_lbl.setDisplayedMnemonic ('V');
		base_ver_lbl.setLabelFor (base_ver_inp);

		JLabel cmp_file_lbl = new JLabel ("File");
		cmp_file_lbl.setDisplayedMnemonic ('L');
		cmp_file_lbl.setLabelFor (cmp_file_inp);

		JLabel cmp_pgm_lbl = new JLabel ("Program");
		cmp_pgm_lbl.setDisplayedMnemonic ('G');
		cmp_pgm_lbl.setLabelFor (cmp_pgm_inp);

		JLabel cmp_ver_lbl = new JLabel ("Version");
		cmp_ver_lbl.setDisplayedMnemonic ('R');
		cmp_ver_lbl.setLabelFor (cmp_ver_inp);

		setLayout (new BorderLayout ());
		setBorder (BorderFactory.createEmptyBorder (5, 5, 0, 5));

		// Labels go down column 0, then inputs down column 1 in the same order, with gridy
		// RELATIVE. Row alignment therefore depends on both sequences keeping the same order,
		// separators included.
		JPanel p = new JPanel (new GridBagLayout ());
		int indent = 20;
		GridBagConstraints gc = new GridBagConstraints ();

		gc.gridx = 0;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.WEST;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.insets = new Insets (3, 0, 3, 0);

		p.add (new JLabel ("Base Program"), gc);
		// Indents the field labels under their section headings; reset to 0 for each heading.
		gc.insets.left = indent;
		p.add (base_file_lbl, gc);
		p.add (base_pgm_lbl, gc);
		p.add (base_ver_lbl, gc);
		gc.insets.left = 0;

		p.add (new JLabel ("Compare To"), gc);
		gc.insets.left = indent;
		p.add (cmp_file_lbl, gc);
		p.add (cmp_pgm_lbl, gc);
		p.add (cmp_ver_lbl, gc);
		p.add (new JLabel ("Account"), gc);
		gc.insets.left = 0;

		p.add (new JLabel ("Show Types"), gc);
		gc.insets.left = 10;

		gc.gridx = 1;
		gc.gridwidth = 2;
		gc.weightx = 1;

		p.add (new JSeparator (JSeparator.HORIZONTAL), gc);
		p.add (base_file_inp, gc);
		p.add (base_pgm_inp, gc);
		p.add (base_ver_inp, gc);
		p.add (new JSeparator (JSeparator.HORIZONTAL), gc);
		p.add (cmp_file_inp, gc);
		p.add (cmp_pgm_inp, gc);
		p.add (cmp_ver_inp, gc);
		p.add (acct_inp, gc);

		add (p, BorderLayout.CENTER);

		p = new JPanel (new FlowLayout (FlowLayout.CENTER, 10, 5));
		EButton b = new EButton ("**help**", "Begin");
		b.addActionListener (this);
		b.setMnemonic ('B');
		p.add (b);
		b = new EButton ("**help**", "Close");
		b.addActionListener (this);
		b.setMnemonic ('C');
		p.add (b);

		add (p, BorderLayout.SOUTH);
	}


	/**
	 * A missing record becomes an empty EDynArray, so the toString(4) and toString(8) calls in
	 * frameOpened still work and give an empty version.
	 */
	private void readPver (String pver_id)
	{
		pver = Tools.readRecord ("PGM.VERSION", pver_id);
		if (pver == null)
			pver = new EDynArray ();
	}

	private String AT_WHO = "develop";

	private InputField base_file_inp;
	private InputField base_pgm_inp;
	private InputField base_ver_inp;
	private InputField cmp_file_inp;
	private InputField cmp_pgm_inp;
	private InputField cmp_ver_inp;
	private InputField acct_inp;

	private EDynArray pver;

	private String ini_flnm;
	private String ini_pgm;
	private String ini_version;
	/**
	 * When true, doComparison closes this form right after opening the results window.
	 */
	private boolean close_on_view;
}
