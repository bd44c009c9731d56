/*
 * Shows a dialog that copies or moves a tracking log to an entity or a user chosen by the
 * operator. The constructors store the log and tracker type, then build the fields in
 * initComponents and lay them out in createContent; both read trackerType, so it must be set
 * first. Button commands arrive in actionPerformed: Entity and User swap the validation on the
 * shared entity_field, while Copy and Move pass its ID and the chosen comment type to copyNew on
 * the log. The pressed button is recorded in return_value, and getReturnValue reports Close when
 * no button set it.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EToggleButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
Dialog for copying or moving a tracking log to another entity or user.
*/
public class CallTrackingCopy extends ContentPane implements
													ActionListener
{
	/**
	 * Empty until Copy, Move or Cancel sets it; frameOpened clears it again each time the window
	 * opens.
	 */
	protected String return_value;
	protected InputField type_field;
	protected TrackingLog tracking_log;
	protected InputField entity_field;
	/**
	 * Validations swapped onto entity_field by the toggles, so a single input field serves both
	 * target kinds.
	 */
	protected Validation user_validation;
	protected Validation entity_validation;
	protected EToggleButton user_toggle;
	protected EToggleButton entity_toggle;

	// Return values
	public static final String OK_OPTION = "Ok";
	public static final String CANCEL_OPTION = "Cancel";
	public static final String CLOSE_OPTION = "Close";
	
	/** Constructor
   * @param log Tracking log to copy.
  */
	public CallTrackingCopy (TrackingLog log)
	{
		return_value = "";
		
		tracking_log = log;
		initComponents ();
		createContent ();
	}

	/**
	 * The tracker type is assigned before initComponents and createContent run, because both
	 * choose options and layout from it.
	 */
	public CallTrackingCopy (TrackingLog log, TrackerEntry.TrackerType trackerType)
	{
		return_value = "";
		
		tracking_log = log;
		this.trackerType = trackerType;
		initComponents ();
		createContent ();
	}
	
	/** Gets the return value for the dialog.
  */
	public String	getReturnValue ()
	{
		// An empty value means the window was closed without a button, for example from the title
		// bar, so Close is reported.
		return return_value.equals ("") ? CLOSE_OPTION : return_value;
	}
	
	public String getTitle ()
	{
		// Any type other than CALL_TRACKER gets the service log title.
		if (trackerType == TrackerEntry.TrackerType.CALL_TRACKER)
			return "Tracking Log Copy - " + tracking_log.getID ();
		else
			return "Service Log Copy - " + tracking_log.getID ();
	}
	
	/** Called when parent window opens.
  */
	public void	frameOpened (EclipseFrameEvent	evt)
	{
		// Clearing here means a reopened dialog reports Close unless a button is pressed again.
		entity_field.requestFocus ();
		return_value = "";
	}
	
	/** Handles button actionPerformed.
  */
	public void		actionPerformed (ActionEvent	evt)
	{
		String	command = evt.getActionCommand ();
	
		if (command.equals ("Entity"))
		{
			entity_field.setValidation (entity_validation);
			// The old ID is cleared because it was checked against the other validation and may
			// not be valid for the new target kind.
			entity_field.setID ("");
			entity_field.requestFocus ();
		}
		else if (command.equals ("User"))
		{
			entity_field.setValidation (user_validation);
			entity_field.setID ("");
			entity_field.requestFocus ();
		}
		else if (command.equals ("Copy"))
		{
			// true copies the log; false, from Move, is passed for a move.
			copyTracker (true);
		}
		else if (command.equals ("Move"))
		{
			copyTracker (false);
		}
		else if (command.equals (CANCEL_OPTION))
		{
			return_value = CANCEL_OPTION;
			closeWindow ();
		}
	}
	
	/** Copies or moves the tracking log to the new entitys tracking buffer.
	*/
	protected void copyTracker (boolean copy)
	{
		String type = type_field.getID ();
		String entity_id = entity_field.getID ();
		// The comment type comes from type_field, which defaults to All.
		TrackingLog new_log = tracking_log.copyNew (entity_id, type, copy, true);
		
		// A follow-up entry window opens only for call trackers and only when copyNew returned a
		// log; the dialog closes with OK either way.
		if (new_log != null && trackerType == TrackerEntry.TrackerType.CALL_TRACKER)
		{
			EclipseWindowController.createWindow (this, new CallTrackingEntry (new_log));
		}

		return_value = OK_OPTION;
		closeWindow ();
	}

	/** Called by the constructor, initialises member data.
  */
	protected void initComponents ()
	{
		user_validation = new Validation ("S:VERF.USER.ID,*JOBQ*", "MCU");
		entity_validation = new Validation ("S:VERF.ENT.ID", "");
		
		// Create toggle buttons
		entity_toggle = new EToggleButton ("","Entity");
		entity_toggle.setMnemonic ('E');
		entity_toggle.addActionListener (this);
		entity_toggle.setSelected (true);
		
		user_toggle = new EToggleButton ("","User");
		user_toggle.setMnemonic ('U');
		user_toggle.addActionListener (this);
	
		entity_field = new InputField	(	""
										,	entity_validation
										,	-1	// Field width
										,	true // Not read only		
										);
		entity_field.setPreferredWidth (20);
		
		// Call trackers can choose All, Internal, External or Secure comments; other trackers are
		// offered only All.
		if (trackerType == TrackerEntry.TrackerType.CALL_TRACKER)
		{
			type_field = new InputField	(	""
									,	new Validation ("D:,All,Internal,External,Secure", "")
									,	8	// Field width
									,	true // Not read only		
									);
		}	
		else
		{
			type_field = new InputField	(	""
									,	new Validation ("D:,All", "")
									,	8	// Field width
									,	true // Not read only		
									);		
		}
		type_field.setValue ("All");
	}
	
	/** Creates the content of dialog.
  */
	protected void createContent ()
	{
		JPanel toggle_panel = new JPanel (new GridLayout (1,2));
		if (trackerType == TrackerEntry.TrackerType.CALL_TRACKER)
		{
			// The button group makes the two toggles exclusive, so exactly one target kind is
			// shown as active.
			ButtonGroup toggle_group = new ButtonGroup ();

			toggle_panel.add (entity_toggle);
			toggle_panel.add (user_toggle);
			toggle_group.add (entity_toggle);
			toggle_group.add (user_toggle);
		}
		else
		{
			// Non-call trackers get a fixed Customer label and no toggles, so entity_field keeps
			// entity_validation.
			toggle_panel.add (new JLabel ("Customer"));
		}

		// Create an Input Panel
		InputPanel panel = new InputPanel ();
	
		// The toggle panel takes the place of a text label beside entity_field.
		panel.add (toggle_panel, entity_field);
		panel.add  ("Comments to Copy", 't', type_field);

		JPanel buttons = new JPanel (new FlowLayout (FlowLayout.CENTER));
	
		EButton copy = new EButton ("", "Copy");
		EButton move = new EButton ("", "Move");
		EButton cancel = new EButton ("", CANCEL_OPTION);
		copy.addActionListener (this);
		copy.setMnemonic ('y');
		move.addActionListener (this);
		move.setMnemonic ('M');
		cancel.addActionListener (this);
		cancel.setMnemonic ('C');
		
		buttons.add (copy);
		buttons.add (move);
		buttons.add (cancel);
		
		setLayout (new BorderLayout ());

		add (panel, BorderLayout.NORTH);
		add (buttons, BorderLayout.SOUTH);
	}
	
	// Member data
	private TrackerEntry.TrackerType trackerType = TrackerEntry.TrackerType.CALL_TRACKER;
}
