package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
  * This class is part of the Call Tracking application. It's primary job is
  * to provide users with a means of updating a call tracking monitor's
  * information. This enables the user to supply and change information needed
  * at different times in the tracker's lifecycle.
  */
public class CallTrackingDetailInfo extends ContentPane implements ActionListener, InputChangeListener
{
	//CONSTRUCTORS
	/**
	  * Constructs a new CallTrackingDetailInfo for a detailed display of a
	  * call tracking monitor's information.
	  * @param   log             Call Tracking Log that is currently being worked with
	  */
	public CallTrackingDetailInfo(TrackingLog log)
	{
		//instantiate instance variables
		tracking_log         = log;

		initComponents();
		createContent();
		
		// View-only state must be set after initComponents registers the view-only components.
		setViewOnly(tracking_log.isViewOnly());
	}



	//UTILITIES
	/*
    * override the superclass
    * get the title
    */
	@Override
	public String getTitle()
	{
		return("Call Tracking Detail Information - " + tracking_log.getID());
	}

	/*****************************************************************
	  * Determine if the window has external menus or not
	  * @return    True if there are external menus for this window,
	  *            false if there are not
	  ****************************************************************/
	@Override
	public boolean hasExternalMenus()
	{
		return(true);
	}

	/*****************************************************************
	  * Returns the external menu for the window
	  * Build the File Menu
	  * @return    The menu
	  ****************************************************************/
	@Override
	public Component[] getExternalMenus()
	{
		//build array for menus, only the File Menu is needed
		EMenu[] menu = new EMenu[1];

		//
		//File Menu
		//
		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("Install Concerns", 'I', KeyEvent.VK_I, this);
		menu[0].addSeparator();
		menu[0].addItem("Exit", KeyEvent.VK_UNDEFINED, KeyEvent.VK_UNDEFINED, this);

		return(menu);
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		changed = true;
	}

	/*****************************************************************
	  * If the source is a JCheckBox, set this as changed
	  * Else, handle the menu options
	  * @param    evt External Action Event
	  ****************************************************************/
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String the_command = evt.getActionCommand();
		if (the_command.equals("Install Concerns"))
		{
				editInstallConcerns();
		}
		else if (the_command.equals("Exit"))
		{
			closeWindow();
		}
		else if (evt.getSource() instanceof JCheckBox)
		{
			changed = true;
		}
	}

	/*****************************************************************
	  * Will open a TextAreaDialog for a user to enter in Install Concerns
	  ****************************************************************/
	protected void editInstallConcerns()
	{
		TextAreaDialog install_dialog = new TextAreaDialog("editInstallConcerns", "Install Concerns", 5, 60, isViewOnly(), !isViewOnly());
		install_dialog.setID(install_value.toString());
		EclipseWindowController.showDialog(this, install_dialog, true);

		// The concerns are replaced only when editable and the text actually changed, so an
		// unchanged dialog does not flag changes.
		if (isViewOnly() == false && (install_dialog.getID().equals(install_value.toString()) == false))
		{
			install_value = new EDynArray(install_dialog.getID());
			changed       = true;
		}
	}

	/*****************************************************************
	  * External Call Tracking Detail has been told to close, Save, Close, or cancel detailInfo
	  * Update if needed
	  ****************************************************************/
	@Override
	public boolean windowCloseAllowed()
	{
		boolean complete_assignment = false;

		//if content changed, ask the user if the information should be saved
		if (changed)
		{
			// Result 0 cancels, 6 saves; any other result closes without saving and without
			// completing the assignment.
			int result = EclipseOptionPane.showConfirmDialog("windowCloseAllowed", this,
				"Save changes before exiting?", getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION,
				EclipseOptionPane.WARNING_MESSAGE);

			//if cancel, don't exit
			if (result == EclipseOptionPane.CANCEL_OPTION)
				return(false);
			//if yes, update
			else if (result == EclipseOptionPane.YES_OPTION)
			{
				update();
				complete_assignment = true;
			}
		}
		else
		{
			complete_assignment = true;
		}

		//finish assignment if the user is assigned and the assignment is being completed
		if(assigned && complete_assignment)
		{
			String id = tracking_log.getID();
			String user = EclipseSession.getUserID();

			completeTracker(id, user);
		}

		//any other result, we can exit
		return(true);
	}

   /**
	* Completes a tracker by the passed in user id
	* @param id tracker id
	* @param user userid to complete tracker for
	*/
	private void completeTracker(String id, String user)
	{
		try
		{
			// The subroutine takes 3 arguments; only the tracker id and the session user are
			// passed.
			EclipseSubroutine subr = new EclipseSubroutine("UD.JT.ASSIGN.COMPLETE", 3);
			subr.setArg(0, id);
			subr.setArg(1, user);
			subr.call();
		}
		catch (SessionException e)
		{
			String msg = "Could not complete the tracker.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);					
		}		
	}

	/*****************************************************************
	  * When modified, update page back to tracking_log
	  ****************************************************************/
	protected void update()
	{
		// Field 60 holds four check flags as "1"/"0" in values 1 to 4, with the early release
		// option in value 5.
		tracking_log.setField(60,1, conversion_box.isSelected() ? "1" : "0");
		tracking_log.setField(60,2, files_added_box.isSelected() ? "1" : "0");
		tracking_log.setField(60,3, indexes_added_box.isSelected() ? "1" : "0");
		tracking_log.setField(60,4, dicts_added_box.isSelected() ? "1" : "0");
		tracking_log.setField(60,5, early_release_field.getID());
		tracking_log.setField(57, release_field.getID());

		tracking_log.setField(63, tracker_type_field.getID());
		tracking_log.setField(37, required_date.getID());
		tracking_log.setField(64, control_records.getID());
		tracking_log.setField(61, config_required.getID());
		// install_value is only set in frameOpened, so update must not run before the frame opens.
		tracking_log.setField(62, install_value);
	}

   /**
	* This method is called by the framework when the Frame that hosts
	* this class has been opened. This method will display ALL of the
	* information for the selected Call Tracking reference.
	*/
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		//check if user is assigned to tracker
		try 
		{
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.JT.DETAIL.INFO",3);
			subr.setArg(0,tracking_log.getID());
			subr.call();
			// Argument 2 returns the assignment flag; only argument 0 is supplied.
			assigned = Tools.uniBoolean(subr.getArg(2));
		}
		catch (SessionException e)
		{
			String msg = "Error encountered while calling JAVA.JT.DETAIL.INFO.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);					
			
			// On failure the user is treated as not assigned, so closing will not complete the
			// tracker.
			assigned = false;
		}		

		//get the data
		conversion_box.setSelected(Tools.uniBoolean(tracking_log.getField(60, 1)));
		files_added_box.setSelected(Tools.uniBoolean(tracking_log.getField(60, 2)));
		indexes_added_box.setSelected(Tools.uniBoolean(tracking_log.getField(60, 3)));
		dicts_added_box.setSelected(Tools.uniBoolean(tracking_log.getField(60, 4)));
		early_release_field.setValue(tracking_log.getField(60, 5).toString());
		// An empty early release falls back to the default release control record.
		if(early_release_field.getID().equals(""))
		{
			early_release_field.setValue(Tools.readControlRecord("JOB.TRACKING.DFLT.REL"));
		}
		release_field.setValue(tracking_log.getField(57).toString());

		tracker_type_field.setValue(tracking_log.getField(63).toString());

		required_date.setDate(tracking_log.getField(37).toString());

		control_records.setID(tracking_log.getField(64).toString());
		config_required.setID(tracking_log.getField(61).toString());
		install_value = tracking_log.getField(62);
	}
	/*---------------------*/


	//INTERNAL METHODS
	/*****************************************************************
	  * Intializes the components for the window
	  ****************************************************************/
	protected void initComponents()
	{
		Validation rel_val  = new ControlValidation("VALID.RELS");
		Validation type_val = new ControlValidation("JOB.TRACKING.TYPE");
		Validation early_val = new ControlValidation("JOB.TRACKING.RELEASE.OPTS");

		conversion_box    = new EclipseCheckBox("conversionCheckBox");
		files_added_box   = new EclipseCheckBox("filesAddedCheckBox");
		indexes_added_box = new EclipseCheckBox("indexesAddedCheckBox");
		dicts_added_box   = new EclipseCheckBox("dictionariesAddedCheckBox");

		release_field  = new InputField("releaseInput", rel_val, -1, true);

		tracker_type_field  = new InputField("trackerTypeInput", type_val, -1, true);
		early_release_field = new InputField("earlyReleaseInput", early_val, -1, true);

		required_date = new DateInput("requiredDateInput");

		control_records  = new TextAreaInput("controlRecordsInput", 2, 15);
		config_required  = new TextAreaInput("configRequiredInput", 2, 15);

		//set widths
		release_field.setPreferredWidth(15);

		//add listeners
		conversion_box.addActionListener(this);
		files_added_box.addActionListener(this);
		indexes_added_box.addActionListener(this);
		dicts_added_box.addActionListener(this);
		release_field.addInputChangeListener(this);
		tracker_type_field.addInputChangeListener(this);
		early_release_field.addInputChangeListener(this);					  
		required_date.addInputChangeListener(this);
		control_records.addInputChangeListener(this);
		config_required.addInputChangeListener(this);

		//view only
		addViewOnlyComponent(conversion_box);
		addViewOnlyComponent(files_added_box);
		addViewOnlyComponent(indexes_added_box);
		addViewOnlyComponent(dicts_added_box);
		addViewOnlyComponent(release_field);
		addViewOnlyComponent(early_release_field);
		addViewOnlyComponent(required_date);
		addViewOnlyComponent(control_records);
		addViewOnlyComponent(config_required);

		// Value 7 of field 53 locks tracker type: it stays non-editable and is left out of
		// view-only toggling so it is never re-enabled.
		if (Tools.uniBoolean(tracking_log.getField(53,7)))
		{
			tracker_type_field.setEditable(false);
		}
		else
		{
			addViewOnlyComponent(tracker_type_field);
		}
	}

	/*****************************************************************
	  * Create the content pane comprised of the center panel and
	  * status bar.
	  ****************************************************************/
	protected void createContent()
	{
		setLayout(new BorderLayout());
		add(createCenterPanel(),BorderLayout.CENTER);
		add(createStatusBar(),BorderLayout.SOUTH);
	}

	/*****************************************************************
	  * Create the multi column center panel of the labels and
	  * inputs
	  ****************************************************************/
	protected JPanel createCenterPanel()
	{
		//base content panel
		JPanel panel = new JPanel(new GridBagLayout());

		//get base constraints
		java.awt.GridBagConstraints c = Tools.createConstraints();
		c.fill = java.awt.GridBagConstraints.BOTH;

		//add labels first
		panel.add(Tools.createLabel("Conversion Required", 'C', conversion_box), c);
		panel.add(Tools.createLabel("Files Added", 'A', files_added_box), c);
		panel.add(Tools.createLabel("Indexes Added", 'I', indexes_added_box), c);
		panel.add(Tools.createLabel("Dictionaries Added", 'D', dicts_added_box), c);
		panel.add(Tools.createLabel("Release Level", 'R', release_field), c);
		panel.add(Tools.createLabel("Tracker Type", 'T', tracker_type_field), c);
		panel.add(Tools.createLabel("Early Releaase", 'E', early_release_field), c);
		panel.add(Tools.createLabel("Required Date", 'Q', required_date), c);
		// Mnemonic 'C' is also used by Conversion Required.
		panel.add(Tools.createLabel("Control Records", 'C', control_records), c);
		panel.add(Tools.createLabel("Configuration Required", 'G', config_required), c);

		//assign a weight so inputs will fill up space
		c.gridx++;
		c.weightx = 1.0;

		panel.add(conversion_box, c);
		panel.add(files_added_box, c);
		panel.add(indexes_added_box, c);
		panel.add(dicts_added_box, c);
		panel.add(release_field, c);
		panel.add(tracker_type_field, c);
		panel.add(early_release_field, c);
		panel.add(required_date, c);

		//add components that will change the vertical weight
		c.weighty = 1.0;
		panel.add(control_records, c);
		panel.add(config_required, c);

		return(panel);
	}

	/*****************************************************************
	  * Create the statusbar
	  ****************************************************************/
	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();

		//show the tracker
		bar.add("Tracker: ", new JLabel(tracking_log.getID()), 10);
		//show the parent tracker
		bar.add("Parent Tracker: ", new JLabel(tracking_log.getField(43).toString()), 15, 1.0);

		return(bar);
	}

	//UTILITY VALUES
	private final static String CLASS_NAME = CallTrackingDetailInfo.class.getName();
	private final static Logger LOGGER  = Logger.getLogger(CLASS_NAME);
	//---------------------

	//INSTANCE VARIABLES
	protected TrackingLog       tracking_log;

	protected JCheckBox     conversion_box;
	protected JCheckBox     files_added_box;
	protected JCheckBox     indexes_added_box;
	protected JCheckBox     dicts_added_box;

	protected InputField release_field;
	protected InputField tracker_type_field;
	protected InputField early_release_field;

	protected DateInput required_date;

	protected TextAreaInput control_records;
	protected TextAreaInput config_required;

	protected boolean changed  = false;

	protected boolean assigned;
	protected EDynArray install_value;
	//------------------
}
