/*
 * A dialog that collects a tracking log number and a change description for one program entry, and
 * reports which button closed it. showDialog copies its arguments into fields, resets ret_val to
 * CANCEL_OPTION and hands the pane to EclipseWindowController. It then returns whatever ret_val
 * holds when that call returns. frameOpened starts a background job that fills plog_data, either
 * fresh with the current user or from the JAVA.GET.PROGRAM.LOG subroutine, then calls display on
 * the Swing thread to fill the labels. Any change to the tracker field starts a background lookup
 * of its description, and actionPerformed validates the inputs before setting ret_val.
 */
package com.obnedor.release.versioncontrol;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ThreadManager;
import com.obnedor.Tools;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PgmTrackerInfoDialog extends ContentPane implements InputChangeListener
{
	/**
	 * Return codes of showDialog: OK_OPTION comes from "OK", ALL_OPTION from "Use For All", and
	 * CANCEL_OPTION from every other way of closing.
	 */
	public static final int OK_OPTION = 0;
	public static final int ALL_OPTION = 1;
	public static final int CANCEL_OPTION = 2;


	public PgmTrackerInfoDialog ()
	{
		super ("Program Tracking Log Entry");
	}


	/**
	 * Same as the full form, with an empty edit_lgn.
	 */
	public int showDialog (ContentPane parent, String filename, String pgm_name, String version, boolean new_log_entry, boolean view_only, boolean all_ok)
	{
		return showDialog (parent, filename, pgm_name, "", version, new_log_entry, view_only, all_ok);
	}


	/**
	 * Same as the full form, with cancel_ok true, so Cancel and window closing stay enabled.
	 */
	public int showDialog (ContentPane parent, String filename, String pgm_name, String edit_lgn, String version, boolean new_log_entry, boolean view_only, boolean all_ok)
	{
		return showDialog (parent, filename, pgm_name, edit_lgn, version, new_log_entry, view_only, all_ok, true);
	}

	/**
	 * The fields set here are read later by frameOpened and display, so they must be set before
	 * the window opens. A null version is filled in by display.
	 */
	public int showDialog (ContentPane parent, String filename, String pgm_name, String edit_lgn, String version, boolean new_log_entry, boolean view_only, boolean all_ok, boolean cancel_ok)
	{
		this.filename = filename;
		this.pgm_name = pgm_name;
		this.edit_lgn = edit_lgn;
		this.new_entry = new_log_entry;
		// Reset before showing so that a dialog closed without OK or Use For All reports cancel,
		// even on reuse.
		this.ret_val = CANCEL_OPTION;
		this.all_ok = all_ok;
		this.cancel_ok = cancel_ok;
		this.ver_str = version;
		EclipseWindowController.showDialog (parent, this, true);
		return ret_val;
	}


	public String getTrackerID ()
	{
		return tracker_input.getID ();
	}


	public String getComment ()
	{
		// Unlike getTrackerID, this value is trimmed, matching the blank check in actionPerformed.
		return change_desc.getID ().trim ();
	}



	public void initContent ()
	{
		setLayout (new BorderLayout ());
		setBorder (BorderFactory.createEmptyBorder (5, 10, 0, 10));

		add (buildTopPanel (), BorderLayout.NORTH);
		add (buildCommentPanel (), BorderLayout.CENTER);
		add (buildButtonPanel (), BorderLayout.SOUTH);
	}


	private JPanel buildTopPanel ()
	{
		Color fg = UIManager.getColor ("EclipseLabelValueColor");

		// Create labels here
		pgm_name_label = new JLabel ();
		pgm_name_label.setForeground (fg);

		version_label = new JLabel ();
		version_label.setForeground (fg);

		entered_by_label = new JLabel ();
		entered_by_label.setForeground (fg);

		// Validated with CallTrackingValidation, and listened to so that every value change
		// refreshes the description label through inputValueChanged.
		tracker_input = new InputField ("", new CallTrackingValidation (this), -1, true);
		tracker_input.addInputChangeListener (this);

		tracker_desc_label = new JLabel ();
		tracker_desc_label.setForeground (fg);

		rel_level_label = new JLabel ();
		rel_level_label.setForeground (fg);

		JPanel top_panel = new JPanel (new GridBagLayout ());
		GridBagConstraints gc = new GridBagConstraints ();
		gc.insets = new Insets (5, 0, 0, 10);
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridy = 0;
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.weighty = 0.0;
		gc.weightx = 0.0;

		// Pgm Name Label
		top_panel.add (new JLabel ("Program"), gc);
		gc.weightx = 1.0;
		top_panel.add (pgm_name_label, gc);

		// Version Label
		gc.weightx = 0.0;
		// Sizes the label from six placeholder characters and pins that size, so later version
		// text does not change the column width.
		version_label.setText ("000000");
		version_label.setPreferredSize (version_label.getPreferredSize ());
		version_label.setText ("");
		top_panel.add (new JLabel ("Version"), gc);
		top_panel.add (version_label, gc);

		// Entered by label
		gc.gridy ++;
		top_panel.add (new JLabel ("Entered By"), gc);
		gc.weightx = 1.0;
		top_panel.add (entered_by_label, gc);

		// Tracker Field and Desc
		gc.gridy ++;
		gc.weightx = 0.0;
		top_panel.add (new JLabel ("Tracking Log #"), gc);
		gc.weightx = 1.0;
		top_panel.add (new JLabel ("Description"), gc);
		gc.gridy ++;
		gc.weightx = 0.0;
		top_panel.add (tracker_input, gc);
		gc.weightx = 1.0;
		// The description spans three columns, so it lines up under the Program, Version and value
		// columns of the rows above; gridwidth is reset to 1 before the next row.
		gc.gridwidth = 3;
		top_panel.add (tracker_desc_label, gc);

		// Release level label
		gc.gridwidth = 1;
		gc.gridy ++;
		gc.weightx = 0.0;
		top_panel.add (new JLabel ("Release Level"), gc);
		gc.weightx = 1.0;
		top_panel.add (rel_level_label, gc);

		return top_panel;
	}


	private JPanel buildCommentPanel ()
	{
		JPanel desc_panel = new JPanel (new BorderLayout ());
		desc_panel.setBorder
			(BorderFactory.createCompoundBorder (
				BorderFactory.createTitledBorder ("Change Description"),
				BorderFactory.createEmptyBorder (0, 5, 5, 5))
			);

		change_desc = new TextAreaInput ("changeDescInput", 5, 50);
		desc_panel.add (change_desc);

		return desc_panel;
	}


	private JPanel buildButtonPanel ()
	{
		JPanel button_panel = new JPanel (new FlowLayout ());
		// actionPerformed dispatches on the commands "OK", "Use For All", "Cancel" and "View Log",
		// so these labels and those strings must stay in step.
		EButton ok_button = new EButton ("", "OK");
		ok_button.setMnemonic ('O');
		ok_button.addActionListener (this);
		button_panel.add (ok_button);

		all_button = new EButton ("", "Use For All");
		all_button.setMnemonic ('A');
		all_button.addActionListener (this);
		button_panel.add (all_button);

		cancel_button = new EButton ("", "Cancel");
		cancel_button.setMnemonic ('C');
		cancel_button.addActionListener (this);
		// Clicking Cancel skips the focused field's input verifier, so an invalid tracker number
		// cannot block cancelling.
		cancel_button.setVerifyInputWhenFocusTarget (false);
		button_panel.add (cancel_button);

		EButton view_log_button = new EButton ("", "View Log");
		view_log_button.setMnemonic ('L');
		view_log_button.addActionListener (this);
		button_panel.add (view_log_button);

		return button_panel;
	}


	/**
	 * Needs plog_data to be filled first, so it runs only from frameOpened's invokeLater. It reads
	 * attributes 1 (entered by), 5 (change text), 7 (release level), 8 (tracker id) and 9
	 * (version).
	 */
	private void display ()
	{
		pgm_name_label.setText (pgm_name);

		// Set the version string first in case it was not passed
		// We had better be able to get it from the PLOG record then
		if (ver_str == null)
		{
			// A new entry with no version given starts at "1"; otherwise the stored attribute 9 is
			// used.
			if (new_entry)
				ver_str = "1";
			else
				ver_str = plog_data.get (9).toString ();
		}

		version_label.setText (ver_str);

		entered_by_label.setText (plog_data.get (1).toString ());
		tracker_input.setValue (plog_data.get (8).toString ());
		setTrackerDesc ();

		rel_level_label.setText (plog_data.get (7).toString ());
		change_desc.setID (plog_data.get (5).toString ());

		// A new entry needs a tracker number first, while an existing one usually needs only its
		// text edited.
		if (new_entry)
			tracker_input.requestFocus ();
		else
			change_desc.requestFocus ();
	}


	/**
	 * With an empty tracker id nothing runs, and the label keeps its previous text. Otherwise a
	 * job reads attribute 5 of the TRACKING.LOG record for that id. A missing record gives an
	 * empty text, and longer text is cut to 35 characters. The pane is set busy until the job
	 * finishes.
	 */
	private void setTrackerDesc ()
	{
		final String trkr_id = tracker_input.getID ();

		if (!trkr_id.equals (""))
		{
			Runnable r = new Runnable ()
			{
				public void run ()
				{
					String result = "";
					EDynArray tmp = Tools.readRecord ("TRACKING.LOG", trkr_id, 5);
					if (tmp != null)
						result = tmp.toString ();

					if (result.length () > 35)
						result = result.substring (0, 35);

					tracker_desc_label.setText (result);
					setBusy (false);
				}
			};
			setBusy (true);
			ThreadManager.startJob ("PGMTrackerInfoDialog.setTrackerDesc()", r);
		}
	}


	/**
	 * Loads plog_data off the Swing thread, then shows it on the Swing thread. If the subroutine
	 * throws, the error is logged and plog_data stays empty, so display shows blanks.
	 */
	public void frameOpened (EclipseFrameEvent evt)
	{
		Runnable r = new Runnable ()
		{
			public void run ()
			{
				plog_data = new EDynArray ();
				if (new_entry)
				{
					// a new entry is entered by the current user
					plog_data.set (1, EclipseSession.getUserID ());
				}
				else
				{
					// Pull Previous comment
					try {
						// Four arguments: file, program and edit_lgn go in, and the log record
						// comes back in argument 3.
						EclipseSubroutine subr = new EclipseSubroutine ("JAVA.GET.PROGRAM.LOG", 4);
						subr.setArg (0, filename);
						subr.setArg (1, pgm_name);
						subr.setArg (2, edit_lgn);
						subr.call ();
						plog_data.setValue (subr.getArg (3));
					}
					catch (Exception e) { LOGGER.error ("Failed to complete call to subroutine JAVA.GET.PROGRAM.LOG.", e); }

				}

				setBusy (false);
				SwingUtilities.invokeLater (new Runnable ()
				{
					public void run ()
					{
						display ();
						// The button states are applied only here, after loading, because all_ok
						// and cancel_ok are set per showDialog call.
						all_button.setEnabled (all_ok);
						cancel_button.setEnabled (cancel_ok);
					}
				});
			}
		};

		setBusy (true);
		ThreadManager.startJob ("PGMTrackerInfoDialog.frameOpened()", r);
	}


	public void inputValueChanged (InputChangeEvent e)
	{
		// Only changes to the tracker field trigger a lookup.
		if (e.getSource ().equals (tracker_input))
			setTrackerDesc ();
	}




	/**
	 * OK and Use For All need a non-empty tracker id and a non-blank description. On failure an
	 * error is shown, focus moves to the field at fault, ret_val is left unchanged and the dialog
	 * stays open. View Log opens a CallTrackingEntry window only for a non-empty id.
	 */
	public void actionPerformed (ActionEvent e)
	{
		String cmd = e.getActionCommand ();
		if (cmd.equals ("Cancel"))
		{
			ret_val = CANCEL_OPTION;
			closeWindow ();
		}
		else if (cmd.equals ("OK") || cmd.equals ("Use For All"))
		{
			if (tracker_input.getID ().equals (""))
			{
				EclipseOptionPane.showErrorMessage ("actionPerformed1", this, "You must fill in a tracking log number.");
				tracker_input.requestFocus ();
			}
			else if  (change_desc.getID ().trim ().equals (""))
			{
				EclipseOptionPane.showErrorMessage ("actionPerformed2", this, "You must fill in a change description.");
				change_desc.requestFocus ();
			}
			else
			{
				if (cmd.equals ("OK"))
					ret_val = OK_OPTION;
				else
					ret_val = ALL_OPTION;

				closeWindow ();
			}
		}
		else if (cmd.equals ("View Log"))
		{
			String id = tracker_input.getID ();
			if (!id.equals (""))
				EclipseWindowController.createWindow (this, new CallTrackingEntry (tracker_input.getID ()));
		}
	}


	/**
	 * With cancel_ok false, the window may close only after OK or Use For All has set ret_val. For
	 * example, ret_val 2 with cancel_ok false refuses the close.
	 */
	public boolean windowCloseAllowed ()
	{
		return cancel_ok || ret_val != CANCEL_OPTION;
	}



	private JLabel pgm_name_label;
	private JLabel version_label;
	private JLabel entered_by_label;
	private JLabel tracker_desc_label;
	private JLabel rel_level_label;

	private InputField tracker_input;
	private TextAreaInput change_desc;
	/**
	 * Attribute record behind the displayed values: built from scratch for a new entry, or loaded
	 * from the subroutine.
	 */
	private EDynArray plog_data;

	private String filename;
	private String pgm_name;
	private String edit_lgn;
	private String ver_str;

	private EButton all_button;
	private EButton cancel_button;
	/**
	 * Default only; showDialog overwrites it on every call.
	 */
	private boolean new_entry = true;
	private boolean all_ok;
	private boolean cancel_ok;

	private int ret_val;

	private static final Logger LOGGER = Logger.getLogger (PgmTrackerInfoDialog.class);
}
