/*
 * Edits the selection criteria for a user's job queue as twelve rows, each pairing a match type
 * with a value. The criteria live in an EDynArray where line n holds the match type in attribute 1
 * and the value in attribute 2, and row n-1 of the parallel input_types and input_values arrays
 * edits it. createContent builds the fields when the dialog is constructed, and frameOpened then
 * loads the current values into them. OK or a Yes at close time writes them back through fileIt,
 * and callers read the result with getValues. The status list merges a standard control record
 * with a per-user one, both when built and again in setUser.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Dialog for setting user job queue selection criteria.
 */
public class CallTrackingCriteriaDialog extends ContentPane implements 
											ActionListener,
											TableInputChangeListener
{
	protected String					return_value = "";
	/**
	 * Set only by inputValueChanged for row 2; it decides whether closing asks to save.
	 */
	protected boolean					changed;
	/**
	 * Line n holds the match type in attribute 1 and the value in attribute 2 for criterion n,
	 * where n runs from 1 to 12.
	 */
	protected EDynArray				values;
	protected InputField []			input_types;
	protected InputField []			input_values;
	protected String					user_id;
	/**
	 * Kept as a field so setUser can replace the status list on the existing Status field.
	 */
	protected DataValidation			status_validation;
	
	/** Default constructor, uses current user */
	public CallTrackingCriteriaDialog ()
	{
		this (new EDynArray ());
	}
	
	/** Constructor 
   * @param user_id User for user job queue.
  */
	public CallTrackingCriteriaDialog (String user_id)
	{
		this (user_id, new EDynArray ());
	}
	
	/** Constructor 
   * @param initial_data Criteria values for dialog.
  */
	public CallTrackingCriteriaDialog (EDynArray initial_data)
	{
		this ("", initial_data);
	}

	/** Constructor 
   * @param user_id User for user job queue.
   * @param initial_data Criteria values for dialog.
  */
	public CallTrackingCriteriaDialog (String user_id, EDynArray initial_data)
	{
		// The array is used directly, so fileIt writes into the caller's object.
		values = initial_data;
		// A null or empty user falls back to the logged-in session user.
		if (user_id != null 
			&& 
			!user_id.equals (""))
		{
			this.user_id = user_id;
		}
		else
		{	
			this.user_id = EclipseSession.getUserID ();
		}
		
		createContent ();
	}

	/** Gets the return value for the dialog.
  */
	public String	getReturnValue ()
	{
		return return_value.equals ("") ? CLOSE_OPTION : return_value;
	}
	
	public String getTitle ()
	{
		return "User Job Queue Selection Criteria";
	}
	
	/** Handles button actionPerformed.
  */
	public void		actionPerformed (ActionEvent	evt)
	{
		String	command = evt.getActionCommand ();
		
		// The fields are filed into values before the OK result is set and the window closes.
		if (command.equals ("OK"))
		{
			fileIt ();
			return_value = OK_OPTION;
			closeWindow ();
		}
		else if (command.equals ("Cancel"))
		{
			return_value = CANCEL_OPTION;
			closeWindow ();
		}
	}
	
	/** Input value changed listener
  */
	public void inputValueChanged (TableInputChangeEvent evt)
	{
		// Only an input change on row 2 marks the dialog as changed; edits on other rows do not
		// prompt on close.
		if (evt.getRow () == 2)
			changed = true;
	}
	
	/** Files the results
  */
	protected void fileIt ()
	{
		String value;

		for (int line = 1;
			  line <= input_types.length;
			  line++)
		{
			// The value is trimmed first, so a field holding only spaces counts as empty and
			// clears its line.
			value = input_values [line-1].getID ().trim ();
			// With an empty value, the whole line is cleared and the match type is not stored.
			if (value.equals (""))
				values.set (line, "");
			else
			{
				values.set	(	line, 1
								,	input_types [line-1].getID ()
								);

				// Values are stored lower-cased, so " Smith" with Containing files as Containing
				// and smith.
				values.set	(	line, 2
								,	Tools.lower (value)
								);
			}
		}
	}
	
	/** Sets the initial value of the selected options.
   * @param values Values to set.
  */
	public void setValues (EDynArray values)
	{
		// Must be called before the window opens, since frameOpened reads values into the fields.
		this.values = values;
	}
	
	/** Sets the user and reloads the status lists.
  */
	public void setUser (String user)
	{
		user_id = user;
		
		// The standard status list is read first, and an empty list replaces a missing record.
		String status_rec = "VALID.UQ.STATUSES";

		EDynArray status_vals = Tools.readControlRecord (status_rec);

		if (status_vals == null)
			status_vals = new EDynArray ("");
		
		// If user has own status values, merge the lists.
		String user_rec = status_rec + ":" + user_id;
		EDynArray user_status_vals = Tools.readControlRecord (user_rec);
		if (user_status_vals == null
			||
			user_status_vals.equals (""))
		{
			;
		}			
		else
		{		
			int valid_count = user_status_vals.dcount (1);
			int x;

			for (int i = 1;
				  i <= valid_count;
				  i++)
			{
				// Each user status that locate cannot find in the standard list (negative result)
				// is inserted, so duplicates are skipped; with standard Open and Closed and user
				// Closed and Hold, only Hold is added.
				x = status_vals.locate (user_status_vals.toString (1,i), 1, 1);
				if (x < 0)
					status_vals.insert (1, -1, user_status_vals.get (1,i));
			}
		}

		// Relies on status_validation already existing, which createCenterPanel guarantees by the
		// time the constructor returns.
		status_validation.setDataList (status_vals, status_vals);
	}
	
	/** Gets the new values.
   * @return values
  */
	public EDynArray getValues ()
	{
		return values;
	}
	
	/** Initializes the content.
  */
	public void	frameOpened (EclipseFrameEvent	evt)
	{
		// Resets the result and the changed flag so each opening starts clean.
		return_value = "";
		changed = false;

		for (int line = 1;
			  line <= input_types.length;
			  line++)
		{
			// With no stored match type, row 1 defaults to the first text mode, Containing, and
			// every other row defaults to Equal To.
			if  (  values.equals (line, 1, "")
				 )
			{
				if (line == 1)
					input_types [line-1].setValue (string_validations.toString (1, 1, 1));
				else
					input_types [line-1].setValue (value_validations.toString (1, 1, 1));
			}
			else
			{
				input_types [line-1].setValue (values.toString (line,1));
			}

			// The value field is loaded from attribute 2 of the line whether or not a match type
			// was stored.
			input_values [line-1].setValue 
										(	values.raiseString (line, 2, 1)

										);
		}
	}
	
	/** Called when frame may be closed. 
   * @return If window can be closed.
  */
	public boolean windowCloseAllowed ()
	{
		// An unchanged dialog closes with no prompt.
		if (changed)
		{
			int result = EclipseOptionPane.showConfirmDialog
						(	"windowCloseAllowed"
						,	this	// parentComponent
						,	"Save Changes?"
						,	getTitle ()
						,	EclipseOptionPane.YES_NO_CANCEL_OPTION
						,	EclipseOptionPane.QUESTION_MESSAGE
						);
			
			// Cancel keeps the window open; Yes files the fields first; No closes without filing.
			if (result == EclipseOptionPane.CANCEL_OPTION)
				return false;

			if (result == EclipseOptionPane.YES_OPTION)
				fileIt ();
		}

		return true;
	}
	
	/** Creates the content of the dialog.
  */
	protected void createContent ()
	{
		setLayout (new BorderLayout ());
		add (createCenterPanel (), BorderLayout.CENTER);
		add (createButtonPanel (), BorderLayout.SOUTH);
	}
	
	/** Creates center panel.
	*@return JPanel center panel.
  */
	protected JPanel createCenterPanel ()
	{
		String status_rec = "VALID.UQ.STATUSES";
	
		CallTrackingCategories categories = new CallTrackingCategories ();

		DataValidation string_validation = new DataValidation (string_validations);
		DataValidation value_validation = new DataValidation (value_validations);
	
		JPanel panel;

		// Read the standard status values
		EDynArray status_vals = Tools.readControlRecord (status_rec);

		// If user has own status values, merge the lists.
		String user_rec = status_rec + ":" + user_id;
		// Same merge as setUser: user statuses missing from the standard list are appended, with
		// missing records treated as empty.
		EDynArray user_status_vals = Tools.readControlRecord (user_rec);
		
		if (status_vals == null)
			status_vals = new EDynArray ("");

		if (user_status_vals == null)
			user_status_vals = new EDynArray ("");
			
		if (user_status_vals.equals (""))
			;
		else
		{		
			int valid_count = user_status_vals.dcount (1);
			int x;

			for (int i = 1;
				  i <= valid_count;
				  i++)
			{
				x = status_vals.locate (user_status_vals.toString (1,i), 1, 1);
				if (x < 0)
					status_vals.insert (1, -1, user_status_vals.get (1,i));
			}
		}

		// The merged list is given as both arguments, so every status is offered and accepted.
		status_validation = new DataValidation (status_vals, status_vals);
		
		// Index i here is criterion line i+1 in values, and fileIt and frameOpened depend on this
		// order.
		input_types = new InputField [12];
		input_values = new InputField [12];
		
		input_values [0] = new InputField	(	"text_inp"
											,	new Validation
													(	""
													,	"MCU"
													)
											,	-1
											,	true
											,	"Text String"
											,	""
											);
		input_values [1] = new InputField	(	"security_inp"
											,	null
											,	-1
											,	true
											,	"Security Level"
											,	""
											);
		input_values [2] = new InputField	(	"from_inp"
											,	new Validation
													(	"S:VERF.USER.ID,*JOBQ*"
													,	"MCU"
													)
											,	-1
											,	true
											,	"From User"
											,	""
											);
		input_values [3] = new InputField	(	"source_inp"
											,	new ControlValidation
													(	"VALID.CUST.SOURCES"
												)
											,	-1
											,	true
											,	"Source"
											,	""
											);
		input_values [4] = new InputField	(	"status_inp"
											,	status_validation
											,	-1
											,	true
											,	"Status"
											,	""
											);
		input_values [5] = new InputField	(	"entity_inp"
											,	new Validation
													(	"S:VERF.ENT.ID"
													,	"TENTITY;X;9;9"
												)
											,	-1
											,	true
											,	"Entity"
											,	""
											);
		// Category, work area and sub area fields come ready-built from CallTrackingCategories.
		input_values [6] = categories.getCategoryField (true);

		input_values [7] = categories.getWorkAreaField (true);

		input_values [8] = categories.getSubAreaField (true);

		input_values [9] = new InputField	(	"priority_inp"
											,	new ControlValidation
													(	"VALID.TRACKING.PRIS"
													)
											,	-1
											,	true
											,	"Priority"
											,	""
											);
		input_values [10] = new InputField	(	"internal_inp"
											,	new ControlValidation
													(	"VALID.TRACKING.ISTATS"
													)
											,	-1
											,	true
											,	"Internal Status"
											,	""
											);
		input_values [11] = new InputField	(	"external_inp"
											,	new ControlValidation
													(	"VALID.TRACKING.STATS"
													)
											,	-1
											,	true
											,	"External Status"
											,	""
											);

		// Only the text row offers the five string match modes; the other eleven share the Equal
		// To / Not Equal To validation.
		input_types [0] = new InputField	(	"val_text_inp"
											,	string_validation
											,	-1
											,	true
											);
		input_types [1] = new InputField	(	"val_security_inp"
											,	value_validation
											,	-1
											,	true
											);
		input_types [2] = new InputField	(	"val_from_inp"
											,	value_validation
											,	-1
											,	true
											);
		input_types [3] = new InputField	(	"val_source_inp"
											,	value_validation
											,	-1
											,	true
											);
		input_types [4] = new InputField	(	"val_status_inp"
											,	value_validation
											,	-1
											,	true
											);
		input_types [5] = new InputField	(	"val_entity_inp"
											,	value_validation
											,	-1
											,	true
											);
		input_types [6] = new InputField	(	"val_category_inp"
											,	value_validation
											,	-1
											,	true
											);
		input_types [7] = new InputField	(	"val_work_inp"
											,	value_validation
											,	-1
											,	true
											);
		input_types [8] = new InputField	(	"val_subArea_inp"
											,	value_validation
											,	-1
											,	true
											);
		input_types [9] = new InputField	(	"val_priority_inp"
											,	value_validation
											,	-1
											,	true
											);
		input_types [10] = new InputField	(	"val_internal_inp"
											,	value_validation
											,	-1
											,	true
											);
		input_types [11] = new InputField	(	"val_external_inp"
											,	value_validation
											,	-1
											,	true
											);

		// The text row is widened to 300 pixels for its value and 120 for its match type; the
		// other rows keep their default sizes.
		Dimension size = input_values [0].getPreferredSize ();
		size.width = 300;
		input_values [0].setPreferredSize (size);
		input_values [0].setMinimumSize (size);
		size.width = 120;
		input_types [0].setPreferredSize (size);
		input_types [0].setMinimumSize (size);

		panel = new JPanel (new GridBagLayout ());
		GridBagConstraints c = Tools.createConstraints ();

		// The labels fill the first column in criterion order.
		panel.add (Tools.createLabel ("Text String", 'T', input_values [0]), c);
		panel.add (Tools.createLabel ("Security Level", 'L', input_values [1]), c);
		panel.add (Tools.createLabel ("From User", 'U', input_values [2]), c);
		panel.add (Tools.createLabel ("Source", 'S', input_values [3]), c);
		panel.add (Tools.createLabel ("Status", 'A', input_values [4]), c);
		panel.add (Tools.createLabel ("Entity", 'E', input_values [5]), c);
		panel.add (Tools.createLabel ("Category", 'G', input_values [6]), c);
		panel.add (Tools.createLabel ("Work Area", 'W', input_values [7]), c);
		panel.add (Tools.createLabel ("Sub Area", 'B', input_values [8]), c);
		panel.add (Tools.createLabel ("Priority", 'P', input_values [9]), c);
		panel.add (Tools.createLabel ("Internal Status", 'I', input_values [10]), c);
		panel.add (Tools.createLabel ("External Status", 'X', input_values [11]), c);

		// The match types go in the next column and the values in the one after, added in the same
		// index order so each criterion lines up with its label.
		c.gridx++;
		
		for (int i=0;
			  i<input_types.length;
			  i++)
		{
			panel.add (input_types [i], c);
		}
		
		c.gridx++;
		// Only the value column has horizontal weight, so it alone takes any extra width.
		c.weightx = 1.0;
		
		for (int i=0;
			  i<input_types.length;
			  i++)
		{
			panel.add (input_values [i], c);
		}
		
		panel.setBorder (BorderFactory.createTitledBorder ("") );

  	return panel;
  }
		
	/** Creates button panel.
    @return JPanel button panel.
  */
	protected JPanel createButtonPanel ()
	{
		JPanel panel = new JPanel (new FlowLayout (FlowLayout.CENTER));
		EButton ok = new EButton ("", "OK");
		EButton cancel = new EButton ("", CANCEL_OPTION);
		
		ok.setMnemonic ('O');
		ok.setActionCommand ("OK");
		ok.addActionListener (this);
		
		cancel.setMnemonic ('C');
		cancel.setActionCommand ("Cancel");
		cancel.addActionListener (this);
	
		panel.add (ok);
		panel.add (cancel);
		
		return panel;
	}
	
	/** Static validations **/
	protected final static EDynArray string_validations = new EDynArray 
										(	"Containing\u00fd"
										+	"Not Containing\u00fd"
										+	"Beginning With\u00fd"
										+	"Ending With\u00fd"
										+	"Exact Match"
										);

	/**
	 * Shared by eleven of the rows; Equal To is the default that frameOpened applies to rows with
	 * no stored type.
	 */
	public final static EDynArray value_validations = new EDynArray 
										(	"Equal To\u00fd"
										+	"Not Equal To"
										);

	// Return values
	public static final String OK_OPTION = "Ok";
	public static final String CANCEL_OPTION = "Cancel";
	public static final String CLOSE_OPTION = "Close";

}
