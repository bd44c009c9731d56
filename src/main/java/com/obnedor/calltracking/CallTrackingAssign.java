package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.TrackingLog;
import com.obnedor.files.UDAssign;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.UserCommentMaintenance;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * The CallTrackingAssign allows the users to assign or update the information for a call tracking entry.
 * <p>
 * Usage	: This class is used when creating a new Tracker in Call Tracking or when a user decides to
 * 		  	  work on an already existing Tracker. (When they assign themself to work on it). It can
 * 			  also be used in a read only mode when the tracker_log is passed in with view only turned on. <br>
 */

public class CallTrackingAssign extends ContentPane implements ActionListener, InputChangeListener {

	// prefix for job tracker label
	private String trackerPrefix = "Call Tracking";

	/** The last pane to display this dialog */
	protected ContentPane parent_pane;
	/** This tracker_log that contains the current assignment that is displayed */
	protected TrackingLog tracking_log;
	/** A copy of the information before going into this dialog */
	protected TrackingLog old_log;
	/** This is the UDAssign information for the display */
	protected UDAssign assign_log;
	/**
	 * Sorted by user_id<BR>
	 * Multivalued with one alarm per user.
	 */
	protected EDynArray alarm_dates;
	/**
	 * A copy of the old alarm_dates, stored only for the purpose of
	 * determining if a change has been made or not. If they are equal,
	 * and no other changes are made, then the date was not changed.
	 */
	protected EDynArray old_alarm_dates;

	/**
	 * A copy of the old prerequisites, stored only for the purpose of
	 * determining if a change has been made or not.
	 */
	protected String old_prereqs;
	/** Set to true if the user that is assigned to this tracker changes */
	protected boolean assigned_to_user;
	/** Set to true if the information is ever displayed */
	protected boolean has_displayed;

	/** The stage that this tracker is assigned to for this user */
	protected InputField   stage_field;
	/** The current user that is assigned to this tracker */
	protected InputField   user_field;
	/** The current status of this assignment */
	protected InputField   priority_field;
	/** The total hours to completed this tracker assignment */
	protected NumberInput  total_hours_field;
	/** The maximum hours per day that this tracker can be adjusted to */
	protected NumberInput  hours_day_field;
	/** The suggested start date for this assignment */
	protected DateInput    start_date_field;
	/** The current expected date that the tracker will be completed */
	protected DateInput    end_date_field;
	/** The weight of the problem logged */
	protected InputField   weight_field;
	/** The resolution of the problem logged */
	protected InputField   resolution_field;
	/** The date this tracker was completed for this user */
	protected DateInput    completed_field;
	/** Specifies which call have to be fixed first */
	protected InputField   prereq_field;
	/** The associated comment for each stage & user */
	protected TextAreaInput comment_area;
	/** The suggested solution for this problem */
	protected TextAreaInput solution_area;
	/** The suggest button to suggest a start and end date */
	protected EButton	   suggest_button;

	/** This is a status display to show the total hours completed for this assignment */
	protected JLabel  completed_label;
	/** This is a status display to show the percent completed */
	protected JLabel   percent_label;
	/** This is a status display to show the quote hours */
	protected JLabel  quote_hours_label;
	/** This is a status display to show the delivery date */
	protected JLabel   delivery_label;

	/**
	 * The changed flag is set to true if the information in this class
	 * has changed in any way.
	 */
	protected boolean changed;
	/** This would be the same as the tracking_log passed in if defined */
	protected String init_tracking_id;
	/** This it the initial user id passed in to the constructor */
	protected String init_user_id;
	/** The revision being assigned; when set, the assignment is a call back */
	protected String revision;
	/** This is for formatting the hours display */
	protected static DecimalFormat number_format;
	/** This displays all the possible stages for this assignment */
	protected EDynArray all_stages;

// Constructor

	/**
	 * Constructor used when a job tracker entry is available.
	 * @param log JobTrackingLog numbers for the job tracking to be
	 * displayed/modifed.
	 */
	public CallTrackingAssign(TrackingLog log) {
		this.tracking_log     = log;
		init_tracking_id = null;
		init_user_id = null;
		old_log = (TrackingLog)log.clone();
	}

	/**
	 * Constructor used when a job tracker entry and tracker type are available.
	 * @param log JobTrackingLog numbers for the job tracking to be
	 * displayed/modifed.
	 */
	public CallTrackingAssign(TrackingLog log, TrackerEntry.TrackerType trackerType) {
		this(log);
		this.trackerType = trackerType;
		trackerPrefix = "Service Tracking";
	}

	/**
	 * Constructor used when only the tracking id is known.
	 * It is expected that the user is an input.
	 * @param tracking_id Specfies the tracking log id.
	 * @param user_id Specfies the user to edit.
	 */
	public CallTrackingAssign(String tracking_id, String user_id) {
		this.tracking_log     = null;
		this.init_tracking_id = tracking_id;
		this.init_user_id     = user_id;
	}

	/**
	 * Constructor used when a job tracker entry and revision are available.
	 * @param log JobTrackingLog numbers for the job tracking to be
	 * displayed/modifed.
	 */
	public CallTrackingAssign(TrackingLog log, String revision, String user_id) {
		this.tracking_log = log;
		this.revision     = revision;
		this.init_user_id = user_id;
		this.old_log = (TrackingLog)log.clone();
	}

	/**
	 * Constructor used when a job tracker entry, assigned user, stage and type are available.
	 * @param log JobTrackingLog numbers for the job tracking to be
	 * displayed/modifed.
	 */
	public CallTrackingAssign(TrackingLog log, String assigned, String stage, TrackerEntry.TrackerType trackerType) {
		this.skipInitDialog = true;
		this.assigned = assigned;
		this.assignedStage = stage;
		this.trackerType = trackerType;
		this.tracking_log     = log;
		this.old_log = (TrackingLog)log.clone();
		if (this.trackerType == TrackerEntry.TrackerType.SERVICE_TRACKER) {
			this.trackerPrefix = "Service Tracking";
		}
	}

// Abstract Method Implementation

	/**
	 * {@inheritDoc}
	 */
	public String getTitle() {
		if (tracking_log == null) {
			return trackerPrefix + " Assignment";
		} else if (revision == null) {
			return trackerPrefix + " Assignment - " + tracking_log.getID();
		} else {
			// A revision title appends the revision location padded to 3 characters.
			return trackerPrefix + " Assignment - " + tracking_log.getID() + "." +
				   Tools.padRight("" + tracking_log.findTrueRevArrayLocation(Tools.uniInt(revision)), '0', 3);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasExternalMenus() { return true; }

	/**
	 * {@inheritDoc}
	 */
	public Component[] getExternalMenus() {
		// Call trackers get a third "Additional" menu and the assign, delete and new items; others
		// get only File and Comments.
		EMenu[] menu = new EMenu[this.trackerType == TrackerEntry.TrackerType.CALL_TRACKER ? 3 : 2];
		menu[0] = new EMenu("File", 'F');
		menu[0].setParentPane(this);
		if (this.trackerType == TrackerEntry.TrackerType.CALL_TRACKER) {
			menu[0].addItem("Create New Assignment", KeyEvent.VK_N, KeyEvent.VK_N, this, true, false);
			menu[0].addSeparator();
			menu[0].addItem("Assign to User", 'A', 0, this, true, true);
			menu[0].addItem("Delete User", 'D', 0, this, true, true);	
		}
		menu[0].addItem("Complete Assignment", KeyEvent.VK_C, KeyEvent.VK_P, this, true, true);
		menu[0].addSeparator();
		menu[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

		menu[1] = new EMenu("Comments", 'C');
		menu[1].setParentPane(this);
		menu[1].addItem("Select Comment", 'S', 0, this, true, true);
		menu[1].addItem("Edit Comments", 'E', 0, this, true, true);

		if (this.trackerType == TrackerEntry.TrackerType.CALL_TRACKER) {
			menu[2] = new EMenu("Additional", 'A', this, this);
			menu[2].addItem("Detail Information", KeyEvent.VK_D, 0, this, true, true);
			menu[2].addItem("Programming Complete", KeyEvent.VK_P, 0, this, true, true);
		}
		return menu;
	}

// CallTrackingAssign Method Defintion

	/**
	 * Displays the detail or programming complete dialog.
	 * @param required true to display programming complete, fale to display detail
	 */
	protected void editPGComplete(boolean required) {
		CallTrackingDatabaseChange info = new CallTrackingDatabaseChange(tracking_log, required);
		String s = EclipseWindowController.showDialog(this, info, true);
		if (s.equals("OK") && required) {
			try {
				EDynArray stages = new EDynArray();
				EclipseSubroutine subr = new EclipseSubroutine("JOB.TRACK.PROB.COMPLETE", 4);
				subr.setArg(0, tracking_log.getID());
				subr.setArg(1, tracking_log.getEDynArray());
				subr.setArg(2, stages);
				subr.call();
				String err = subr.getArg(3);
				String stage = subr.getArg(2);
				// A non-empty stage from the completion routine means the user must pick a stage;
				// the routine is called again with the choice and its error replaces the first
				// one.
				if (!stage.equals("")) {
					stages.setValue(stage);
					EDynArray tmp = EclipseOptionPane.showInputDialog("editPGComplete(1)", this, err,
										 			  				  new InputField("", new DataValidation(stages), -1, false),
										 			  				  "Stages", true);
					if (!tmp.equals("")) {
						stages.setValue(tmp.toString(1, 1, 1));
						subr.setArg(2, stages);
						subr.call();
						err = subr.getArg(3);
					}
				}
				if (!err.equals("")) EclipseOptionPane.showErrorMessage("editPGComplete(1)", this, err);
				// The routine's changed record is copied back into the tracking log even when it
				// reported an error.
				tracking_log.setEDynArray(new EDynArray(subr.getArg(1)));
			} catch (Exception e) {
				e.printStackTrace();
				EclipseOptionPane.showErrorMessage("editPGComplete(2)", this,
							 "Encountered an error while completing programming.");
				return;
			}
			// An OK answer that completes without an exception marks the pane changed so closing will prompt to save.
			this.changed = true;
		} else if (s.equals("OK")) this.changed = true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();

		if (command.equals("Exit")) {
			closeWindow();

		} else if (command.equals("Suggest")) {
			autoSuggest();

		} else if (command.equals("Assign to User")) {
			if (stage_field.getID().equals("")) {
				String err = "You must define a stage before assigning.";
				EclipseOptionPane.showErrorMessage("actionPerformed", this, err);
				return;
			}
			assignTracker(user_field.getID(), stage_field.getID());

		} else if (command.equals("Complete Assignment")) {
			completeAssignment();

		} else if (command.equals("Delete User")) {
			deleteUser(this, true);

		} else if (command.equals("Select Comment")) {
			selectComment();

		} else if (command.equals("Edit Comments")) {
			editComments();

		} else if (command.equals("Detail Information")) {
			editPGComplete(false);
		} else if (command.equals("Programming Complete")) {
			editPGComplete(true);
		} else if (command.equals("Create New Assignment")) {
			if (updateOK()) {
				clearScreen();
				createNew();
			}
		}
	}

	/**
	 * Suggests a start and expected date once the priority and total hours are filled in.
	 */
	protected void autoSuggest() {
		if (priority_field.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("autoSuggest(1)", this, "You must fill in the priority first.");
			priority_field.requestFocus();
		} else if (total_hours_field.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("autoSuggest(2)", this, "You must fill in total hours first.");
			total_hours_field.requestFocus();
		} else autoSuggestImpl();
	}

	/**
	 * This actually does the autoSuggest() for this assignment.
	 */
	protected void autoSuggestImpl() {
		EDynArray info = new EDynArray();
		info.set(1, 1, assign_log.getField(UDAssign.PRIORITY));
		info.set(1, 2, assign_log.getField(UDAssign.TOTAL_TIME));
		info.set(1, 3, assign_log.getField(UDAssign.MAX_HOURS_PER_DAY));
		info.set(1, 4, assign_log.getField(UDAssign.START_DATE));
		info.set(1, 5, assign_log.getField(UDAssign.EXPECTED_DATE));
		String old_sdate = assign_log.getField(UDAssign.START_DATE);
		String old_edate = assign_log.getField(UDAssign.EXPECTED_DATE);
		boolean prompt = !old_sdate.equals("") && !old_edate.equals("");
		// When both dates already exist they are blanked so the schedule routine computes its own
		// pair, which is then shown beside the current pair for the user to choose.
		if (prompt) {
			// NOTE -- Important to let eclipse figure out the start date if
			// they are both defined even if it might not calculate the same
			// exact start date. They will be prompted to make the change.
			info.set(1, 4, "");
			info.set(1, 5, "");
		}
		try {
			EclipseSubroutine subr = new EclipseSubroutine("UD.JT.ASSIGN.SCHEDULE", 8);
			subr.setArg(0, assign_log.getField(UDAssign.USER));
			subr.setArg(1, tracking_log.getID());
			subr.setArg(2, info);
			subr.call();
			info = new EDynArray(subr.getArg(2));
			EDynArray errs = new EDynArray(subr.getArg(7));
			int ct = errs.dcount();
			for (int j = 1; j <= ct; j++) {
				String message = errs.toString(j);
				// A "Resuggest:" message carries a date after its 10 character prefix;
				// substring(10) strips that prefix. Peer review stages show these as plain
				// messages instead.
				if (!this.stage_field.getID().equals("PeerRevw") && message.startsWith("Resuggest:")) {
					message = "This assignment cannot be completed before " + message.substring(10) + "\nSuggest a new expected date?";
					int ans = EclipseOptionPane.showConfirmDialog("autoSuggestImpl(1)",
																  this, message,
																  getTitle(), EclipseOptionPane.YES_NO_OPTION,
																  EclipseOptionPane.QUESTION_MESSAGE);
					// 6 is the "yes" answer; the expected date is cleared and the whole suggestion
					// rerun, and this run returns so its stale dates are not applied.
					if (ans == EclipseOptionPane.YES_OPTION) {
						assign_log.setField(UDAssign.EXPECTED_DATE, "");
						autoSuggestImpl();
						return;
					}
				} else {
					showMessage(message);
				}
			}

			String new_sdate = info.toString(1, 4);
			String new_edate = info.toString(1, 5);
			boolean update = !prompt;

			if (prompt) {
				// If the recalculated dates match the current ones nothing needs confirming and
				// they are applied directly.
				if (old_sdate.equals(new_sdate) && old_edate.equals(new_edate)) {
					update = true;
				} else {
					String[] dates = new String[] { ToolsDateTime.convertEclipseDate(old_sdate),
													ToolsDateTime.convertEclipseDate(old_edate),
													ToolsDateTime.convertEclipseDate(new_sdate),
													ToolsDateTime.convertEclipseDate(new_edate) };
					JTextArea message = new JTextArea();
					message.setEnabled(false);
					message.setDisabledTextColor(Color.black);
					message.setOpaque(false);
					message.setFont(UIManager.getFont("EclipseFont"));
					message.setText(
						"             Start Date  Expected Date\n" +
						"Current    - " + dates[0] + "  " + dates[1] + "\n" +
						"Calculated - " + dates[2] + "  " + dates[3] + "\n" +
						"\n" +
						"Use the calculated values?");
					int ans = EclipseOptionPane.showConfirmDialog("autoSuggestImpl(2)",
																  this, message,
																  getTitle(), EclipseOptionPane.YES_NO_OPTION,
																  EclipseOptionPane.QUESTION_MESSAGE);
					if (ans == EclipseOptionPane.YES_OPTION) {
						update = true;
					}
				}
			}

			if (update) {
				// NOTE -- these set into assign_log are especially important
				// in the case when the user is currently displayed through a
				// dialog and then the prompt comes back with an OK option.
				start_date_field.setID(new_sdate);
				assign_log.setField(UDAssign.START_DATE, new_sdate);
				end_date_field.setID(new_edate);
				assign_log.setField(UDAssign.EXPECTED_DATE, new_edate);
			}

		} catch (SessionException e) {
			String msg = ("Encountered an error while attempting to suggest a start or expire date.");
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Assigns this tracker to the user with the new stage.
	 * @param user The user_id to assign the tracker.
	 * @param stage The stage to assign the tracker.
	 */
	private void assignTracker(String user, String stage) {
		assignTrackerImpl(user, stage);
	}

	/**
	 * Assigns this tracker to the user with the new stage.
	 * This has already been approved.
	 * @param user_id The user_id to assign the tracker.
	 * @param stage The stage to assign the tracker.
	 */
	private void assignTrackerImpl(String user_id, String stage) {
		assigned_to_user = true;

		// The gen index is taken before any writes so later reads of priority, hours and dates
		// come from this user and stage entry.
		int gen = assign_log.getGen(user_id, stage);

		// Need to lookup the full name and programming group of the user
		EDynArray data = getUserName(user_id);
		String user_name = data.toString(1);
		String pgm_group = data.toString(2);
		String job_code  = data.toString(3);

		// may add user to tracker_log / Job Alarm Date
		if (tracking_log.getFollowupPosistion(user_id) < 0) tracking_log.addFollowup(user_id);

		// set the user status
		int f_pos = tracking_log.getFollowupPosistion(user_id);
		tracking_log.setField(9, f_pos, assign_log.getField(UDAssign.PRIORITY, gen));

		// may mark programming team as assigned
		if (!pgm_group.equals("")) {
			int pos = tracking_log.getFollowupPosistion(pgm_group);
			if (pos < 0) pos = tracking_log.addFollowup(pgm_group);
			tracking_log.setField(9, pos, "Assigned");
		}

		// may set the expected date from assignment's expected date
		String new_date = assign_log.getField(UDAssign.EXPECTED_DATE, gen);
		String old_date = tracking_log.getField(36).toString();
		// An empty tracker expected date is filled silently; an existing different one needs
		// confirmation, except for peer review, which never changes it.
		if (!new_date.equals("") && !new_date.equals(old_date)) {
			if (old_date.equals("")) {
				tracking_log.setField(36, new_date);
			} else if (!stage.equals("PeerRevw")) {
				String msg = "Set the expected date to " + ToolsDateTime.convertEclipseDate(new_date) + "?";
				int ans = EclipseOptionPane.showConfirmDialog("assignTrackerImpl(1)", this, msg, getTitle(),
																	  EclipseOptionPane.YES_NO_OPTION,
																	  EclipseOptionPane.QUESTION_MESSAGE);
				if (ans == EclipseOptionPane.YES_OPTION) {
					tracking_log.setField(36, new_date);
				}
			}
		}

		// Note a programming assignment for users with a job code at the coding stage
		if (Tools.uniBoolean(job_code) && (revision == null || revision.equals("")) && stage.equals("Coding")) {
			String comment = "This tracker has been assigned to programming.";
			tracking_log.addAppend(EclipseSession.getUserID(), "X", comment);
		}

		// may modify the comment information
		if (revision == null) {
			String priority     = assign_log.getField(UDAssign.PRIORITY, gen);
			String hours        = Tools.oconvMR(assign_log.getField(UDAssign.TOTAL_TIME, gen), 2);
			String exp_dt       = assign_log.getField(UDAssign.EXPECTED_DATE, gen);
			String comment      = assign_log.getField(UDAssign.COMMENT, gen);

			if (!exp_dt.equals(""))
				exp_dt = ToolsDateTime.convertEclipseDate(exp_dt);

			// Set the standard comment field
			StringBuffer assign_cmt = new StringBuffer();

			assign_cmt.append("Assigned to : ").append(user_name);
			assign_cmt.append(", Priority : ").append(priority);
			assign_cmt.append(", Hours : ").append(hours);
			assign_cmt.append("\nExpected Dt : ").append(exp_dt);
			assign_cmt.append(", Stage : ").append(stage);

			if (!comment.equals(""))
				assign_cmt.append("\n\n").append(comment);

			tracking_log.addAppend(EclipseSession.getUserID(), "I", assign_cmt.toString());
		}

		if (!stage.equals("PeerRevw")) {
			// prompt for next actions, set user into job if they agree
			String prmpt_msg = "Set the next action by to " + user_id + "?";
			int res = EclipseOptionPane.showConfirmDialog("assignTrackerImpl(2)",
														  this,
														  prmpt_msg,
														  "Next Action By",
														  EclipseOptionPane.YES_NO_OPTION,
														  EclipseOptionPane.QUESTION_MESSAGE);
			if (res == EclipseOptionPane.YES_OPTION) tracking_log.setField(30, user_id);
		}

		// reset the completed date if just assigned
		assign_log.setField(UDAssign.COMPLETED_DATE, "");
		this.completed_field.setValue("");
	}

	/**
	 * Marks the assignment as completed for this user.
	 */
	protected void completeAssignment() {
		if (!completed_field.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("completeAssignment", this,
						 user_field.getID() + " has already completed this assignment");
		} else {
			completed_field.setID(ToolsDateTime.getHostDate());
			assign_log.setField(UDAssign.COMPLETED_DATE, completed_field.getID());
		}
	}

	/**
	 * Deletes the current user's assignment from this tracker after confirmation.
	 */
	private void deleteUser(ContentPane parent, boolean switchFocus) {
		String msg = "Remove all assignment information for " + assign_log.getField(UDAssign.USER) + "?";
		int ans = EclipseOptionPane.showConfirmDialog("deleteUser", parent, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION,
				EclipseOptionPane.QUESTION_MESSAGE);
		if (ans == EclipseOptionPane.YES_OPTION) {
			assign_log.deleteUser(assign_log.getField(UDAssign.USER), assign_log.getField(UDAssign.STAGE));
			if (switchFocus) {
				clearScreen();
				user_field.requestFocus();
			} else
				assign_log.update(parent, false);
		}
	}

	/**
	 * Deletes the passed is assignment and updates the tracking log to reflect
	 * any changes made that may be needed for this user
	 * @param assign_log the UDAssign record to delete the gen from
	 */
	public void deleteUser(ContentPane parent, UDAssign assign_log) {
		this.assign_log = assign_log;
		deleteUser(parent, false);
	}

	/**
	 * This displays the possible user comments to be inserted into the text area
	 */
	protected void selectComment() {
		Tools.selectUserComment(comment_area);
	}

	/**
	 * This displays the editable fields for the user comments
	 */
	protected void editComments() {
		UserCommentMaintenance cmt_maint = new UserCommentMaintenance();
		String comment = EclipseWindowController.showDialog(this, cmt_maint, true);
		if (!comment.equals("")) {
			EDynArray tid = new EDynArray(comment_area.getID());
			tid.set(1, -1, comment);
			comment_area.setID(tid.toString());
		}
	}

	/**
	 * Stores the changed input value into the assignment or tracking log.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();
		String new_id = evt.getNewID();
		if (src == user_field) {
			String disp = evt.getNewDisplayString();
			// The display string has the form "user - stage"; the stage is the text after the
			// first dash. With no dash, indexOf gives -1 and the whole string is used.
			int index = disp.indexOf('-');
			String stage = disp.substring(index + 1).trim();
			display(new_id, stage);
		} else if (src == priority_field) {
			assign_log.setField(UDAssign.PRIORITY, new_id);
			checkExpectedDate(new_id);
		} else if (src == stage_field) {
			assign_log.setField(UDAssign.STAGE, new_id);
			findAssignedHours();
		} else if (src == total_hours_field) {
			assign_log.setField(UDAssign.TOTAL_TIME, new_id);
			// The integer total feeds the call back hours difference written on save.
			this.tot_hours = Tools.uniInt(new_id);
		} else if (src == hours_day_field) {
			assign_log.setField(UDAssign.MAX_HOURS_PER_DAY, new_id);
		} else if (src == start_date_field) {
			assign_log.setField(UDAssign.START_DATE, new_id);
		} else if (src == end_date_field) {
			assign_log.setField(UDAssign.EXPECTED_DATE, new_id);
		} else if (src == comment_area) {
			assign_log.setField(UDAssign.COMMENT, new_id);
		} else if (src == completed_field) {
			assign_log.setField(UDAssign.COMPLETED_DATE, new_id);
		} else if (src ==  prereq_field) {
			// Tracker fields 73, 81, 82 and 59 belong to the whole tracker, not to the displayed
			// user's assignment.
			tracking_log.setField(73, prereq_field.getID());
		} else if (src ==  weight_field) {
			tracking_log.setField(81, new_id);
		} else if (src ==  resolution_field) {
			tracking_log.setField(82, new_id);
		} else if (src ==  solution_area) {
			tracking_log.setField(59, new_id);
		}
		// Every input change, including a user switch, marks the pane changed.
		this.changed = true;
	}

	/**
	 * This attempts to identfy how many hours are assigned to the user with this assignment
	 */
	protected void findAssignedHours() {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("UD.JT.FIND.ASSIGNED.HOURS", 4);
			sbr.setArg(0, tracking_log.getID());
			sbr.setArg(1, user_field.getID());
			sbr.setArg(2, stage_field.getID());
			sbr.call();
			String hours = sbr.getArg(3);
			if (!hours.equals("")) {
				assign_log.setField(UDAssign.TOTAL_TIME, hours);
				total_hours_field.setValue(hours);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Checks the expected date based on the priority, if there is no
	 * expected date then this will automatically determine it.
	 * @param priority The priority of the assignment.
	 */
	protected void checkExpectedDate(String priority) {
		if (end_date_field.getID().equals("")) checkExpectedDateImpl(priority);
	}

	/**
	 * Does the work of determining the expected date and adding it in.
	 * @param priority Which is a code to designate a priority.
	 */
	protected void checkExpectedDateImpl(String priority) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("GET.NEXT.WORKDAY.PRI", 3);
			subr.setArg(0, assign_log.getField(UDAssign.USER));
			subr.setArg(1, priority);
			subr.call();
			String expected_date = subr.getArg(2);
			if (!expected_date.equals("")) {
				end_date_field.setDate(expected_date);
				assign_log.setField(UDAssign.EXPECTED_DATE, expected_date);
			}
		} catch (SessionException e) {
			String msg = ("Could not automatically enter the expected date.");
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * This attempts to create an additional assignment for the job tracker.
	 * If the assignment is successful, then it will return true.  Otherwise
	 * it will return false.
	 */
	protected boolean createNew() {
		EDynArray new_user = new EDynArray();
		String prompt = "Enter new user";
		Validation validation = new Validation("S:VERF.USER.ID,*JOBQ*", "MCU");
		InputField field = new InputField("", validation, -1, false);
		field.setPreferredWidth(8);

		do {
			new_user = EclipseOptionPane.showInputDialog("createNew", this, prompt, field);
			if (new_user.equals("")) {
				// On cancel the user field returns to the displayed assignment, or is reset when
				// none is displayed.
				if (assign_log.getGen() > 0) user_field.setValue(assign_log.getField(UDAssign.USER));
				else {
					user_field.setValue("");
					user_field.resetIDFieldState();
				}
				return false;
			}
		} while (new_user.equals(1, 1, 1, ""));

		user_field.setValue(new_user);
		String user_id = user_field.getID();

		// NOTE -- this handles all the prompting necessary to determine what
		// will actually be created. If the user enters an id that already
		// exists, then getUserData will make sure they modify the correct
		// entry. Once the correct entry has been identified, it will display.
		getUserData(user_id);

		return true;
	}

	/**
	 * Display the data for this user and stage.
	 * @param user The identfied user_id to display.
	 * @param stage The stage for the assignment.
	 */
	protected void display(String user, String stage) {
		assign_log.setGen(user, stage);
		String status = "Assigned";
		if (Tools.uniBoolean(assign_log.getField(UDAssign.COMPLETED_DATE))) status = "Completed";
		user_field.setDisplayString(user + " - " + status);
		user_field.setID(user);
		this.stage_field.setValue(assign_log.getField(UDAssign.STAGE));
		priority_field.setValue(assign_log.getField(UDAssign.PRIORITY));
		total_hours_field.setValue(assign_log.getField(UDAssign.TOTAL_TIME));
		// Only the first display records the starting total, so switching users later does not
		// move the baseline used for the call back hours.
		if (!has_displayed) {
			tot_hours_before = Tools.uniInt(assign_log.getField(UDAssign.TOTAL_TIME));
			tot_hours = tot_hours_before;
		}
		hours_day_field.setValue(assign_log.getField(UDAssign.MAX_HOURS_PER_DAY));
		start_date_field.setID(assign_log.getField(UDAssign.START_DATE));
		end_date_field.setID(assign_log.getField(UDAssign.EXPECTED_DATE));
		solution_area.setID(tracking_log.getField(59).toString());
		weight_field.setValue(tracking_log.getField(81).toString());
		comment_area.setID(assign_log.getField(UDAssign.COMMENT));
		resolution_field.setValue(tracking_log.getField(82).toString());
		completed_field.setID(assign_log.getField(UDAssign.COMPLETED_DATE));
		prereq_field.setValue(tracking_log.getField(73).toString());
		delivery_label.setText(ToolsDateTime.convertEclipseDate(tracking_log.getField(37)));
		this.old_prereqs = prereq_field.getID();

		// Field 16 holds hours for each followup user in hundredths; they are summed for this
		// user. Example: 150 and 250 give 400, shown as 4.00.
		int user_pos = Tools.locate(user, tracking_log.getField(15), 1, 1);
		EDynArray array = tracking_log.getField(16, user_pos);
		int ct = array.dcount(1, 1);
		int hours = 0;
		for (int j = 1; j <= ct;  j++) hours += array.toInt(1, 1, j);

		if (hours > 0) {
			completed_label.setText(formatHours(hours / 100.0, 2));
			// Percent uses the raw hundredths sum over the total hours value; example 400 over 800
			// gives 50%.
			percent_label.setText (formatHours(100.0 * hours / total_hours_field.getLongValue(), 0) + "%");
		} else {
			completed_label.setText("0.00");
			percent_label.setText ("0%");
		}

		setIDOnly(false);
		this.stage_field.requestFocus();
		this.has_displayed = true;
	}

	protected void clearScreen() {
		assign_log.setGen(null, null);
		clearAllFields();
		completed_label.setText("0.00");
		percent_label.setText ("0%");
		user_field.resetIDFieldState();
		setIDOnly(true);
	}

	/**
	 * Replaces the old date with the new date.
	 * @param date is the date to replace the value with.
	 */
	protected void updateAlarmDate(String date) {
		String user = user_field.getID();
		int pos = Tools.locate(user, alarm_dates, 1, 1);
		if (pos < 0) {
			// A user missing from the alarm list is appended at the end, so the list stays keyed
			// by user in column 1 and date in column 2.
			pos = alarm_dates.dcount(1) + 1;
			alarm_dates.set(1, pos, user);
		}
		alarm_dates.set(2, pos, date);
	}

	/**
	 * Stored for the user selected.
	 * @return A String date for the field.
	 */
	protected String getAlarmDate() {
		String user = user_field.getID();
		int pos = Tools.locate(user, alarm_dates, 1, 1);
		if (pos < 0) return "";
		return alarm_dates.toString(2, pos);
	}

	/**
	 * Asks the user if they would like to create a new assignment
	 * or view an existing one.  Also indicates the user/tracking
	 * status for each assignment.
	 */
	protected void selectAssignment() {
		selectAssignment(null);
	}

	/**
	 * Asks the user if they would like to create a new assignment
	 * or view an existing one.  Also indicates the user/tracking
	 * status for each assignment.
	 * @param user_id An optional parameter that specifies the user
	 * to display by default. If this is null, then no default
	 * will be identified.
	 */
	protected void selectAssignment(String user_id) {
		String title = getTitle();
		EDynArray list = assign_log.getUserList(user_id);
		EDynArray ids = list.get(1);
		EDynArray disps = list.get(2);

		// In view only, the "new" entry is dropped so only
		// existing assignments can be displayed.
		if (tracking_log.isViewOnly()) {
			if (ids.toString(1, 1, 1).equalsIgnoreCase("new")) {
				ids.delete(1, 1);
				disps.delete(1, 1);
			}
			// Nothing to display, so close the window
			if (ids.dcount(1) == 0) {
				EclipseOptionPane.showMessageDialog("selectAssignment", this, "No Assignment Available!");
				this.closeWindow(false);
				return;
			}
		}

		MenuTableDialog dialog = new MenuTableDialog(this, title, disps, ids);
		Dimension d = dialog.getPreferredSize();
		d.width += 225;
		d.height += 25;
		dialog.setPreferredSize(d);

		boolean done = false;
		// Choosing "new" loops back to the list if creation is cancelled; an empty selection
		// closes the window.
		while (!done) {
			dialog.showDialog();
			String user = dialog.getSelectedID();
			if (!user.equals("")) {
				if (user.equalsIgnoreCase("NEW")) {
					done = createNew();
				} else{
					EDynArray display = dialog.getSelectedDisplayData();
					String t_user = display.toString(1, 1, 1);
					String stage = display.toString(1, 1, 2);
					display(t_user, stage);
					// Hours are looked up only when a stage is known and no total is shown yet.
					if (stage != null && !stage.equals("") && total_hours_field.getID().equals("")) findAssignedHours();
					done = true;
				}
			} else {
				closeWindow();
				done = true;
			}
		}
	}

	/**
	 * Prepares the display and selects the assignment to show when the frame opens.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		user_field.resetIDFieldState();
		assigned_to_user = false;
		has_displayed = false;

		//  Check for call back display
		if (this.revision != null && !this.revision.equals("")) {
			this.call_back = true;
		} else this.call_back = false;

		if (this.call_back) {
			this.stage_field.setValidation(new DataValidation("CallBack"));
		}

		// The return value starts as cancel and is changed only by a close or a save.
		setReturnValue(CANCEL_OPTION);
		setIDOnly(true);
		System.out.println("init user id = " + init_user_id);
		// The constructor with assigned user and stage skips the selection dialog and shows that
		// entry directly.
		if (!this.skipInitDialog) {
			if (init_user_id != null && tracking_log != null) {
				user_field.setValue(init_user_id);
				selectAssignment(init_user_id);
			} else selectAssignment();
		} else {
			display(assigned, this.assignedStage);
			if (this.assignedStage != null && !this.assignedStage.equals("") && total_hours_field.getID().equals("")) findAssignedHours();
		}
		setViewOnly(tracking_log.isViewOnly());
	}

	/**
	 * This will get the user data for the associated user into the assign_log.
	 * If the user already has an assignment with the default stage, they are
	 * asked whether to use it or create a new one.
	 * @param user_id is the user for which to get assignment info.
	 */
	private void getUserData(String user_id) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("UD.JT.ASSIGN.GET.USER", 6);
			subr.setArg(0, user_id);
			subr.call();
			String stage = subr.getArg(4);
			// An existing entry for the user's default stage offers reuse; "Create New" (answer 0)
			// blanks the stage so a new entry is made.
			if (this.assign_log.getGen(user_id, stage) > 0) {
				String msg = user_id + " already has an assignment with user's default stage of " + stage + ".\n  Do you want to use the existing stage or create a new one?";
				int ret = EclipseOptionPane.showOptionDialog("getUserData", this,
																		   msg, "Assign User Stage", EclipseOptionPane.QUESTION_MESSAGE,
																		   new String[]{"Create New", "Use Existing"},
																		   new char[]{'C', 'U'}, 0);
				if (ret == 0) stage = "";
			}
			assign_log.setGen(user_id, stage);
			assign_log.setField(UDAssign.PROGRAMMING_GROUP, subr.getArg(2));
			assign_log.setField(UDAssign.JOB_CODE, subr.getArg(3));
			assign_log.setField(UDAssign.STAGE, stage);
			display(user_id, stage);
			if (stage != null && !stage.equals("") && total_hours_field.getID().equals("")) findAssignedHours();
		} catch (SessionException e) {
			String msg = ("Error encountered while finding the programming group and job code for \"" + user_id + "\".");
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Looks up the full user name, programming group and job code of the user_id.
	 * @param user_id The associated user.
	 * @return user_name, pgm_group and job_code for this user.
	 */
	private EDynArray getUserName(String user_id) {
		EDynArray data = new EDynArray();
		try {
			EclipseSubroutine subr = new EclipseSubroutine("UD.JT.ASSIGN.GET.USER", 6);
			subr.setArg(0, user_id);
			subr.call();
			data.set(1, subr.getArg(1));
			data.set(2, subr.getArg(2));
			data.set(3, subr.getArg(3));
		} catch (SessionException e) {
			String msg = ("Error encountered when reading the user data.");
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		return data;
	}

	/**
	 * Verifies that the user and stage combination has not already been
	 * inserted into the log.
	 * @return true if the input is ok, otherwise false.
	 */
	protected boolean updateOK() {

		// no assignment has been defined
		if (assign_log.getGen() < 1) return true;

		// a stage must be defined
		if (assign_log.getField(UDAssign.COMPLETED_DATE).equals("") &&
				this.stage_field.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("updateOK(1)", this,
					"Stage is a required field.");
			this.stage_field.requestFocus();
			return false;
		}

		EDynArray log = assign_log.getValue();
		String stage = this.stage_field.getID();
		int gen = assign_log.getGen();
		int u_ct = log.dcount(1);
		String user = user_field.getID();
		// Scans every other entry for the same user and stage; the current gen is skipped so it
		// does not match itself.
		for (int i = 1 ; i <= u_ct ; i++) {
			if ((i != gen) &&
					(log.toString(12, i).equals(stage)) &&
					(log.toString(1, i).equals(user))) {
				String err = log.toString(1, i) + " has already been assigned with stage : " + stage + ".";
				EclipseOptionPane.showErrorMessage("updateOK(2)", this, err);
				return false;
			}
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean windowCloseAllowed() {
		setReturnValue(OK_OPTION);
		String prereqs = prereq_field.getID();
		// A save prompt appears when any handler set changed, or once something has displayed and
		// the assignment, alarm dates, prerequisites or assigned user differ from their starting
		// copies.
		if (changed || // prompt if initial causes changes to occur
				(has_displayed &&
						(assign_log.isChanged() || !this.old_alarm_dates.equals(this.alarm_dates) ||
								!this.old_prereqs.equals(prereqs) || assigned_to_user))) {
			int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
			// A 0 answer keeps the window open; 6 saves; any other answer discards the changes.
			if (ans == EclipseOptionPane.CANCEL_OPTION) return false;
			if (ans == EclipseOptionPane.YES_OPTION) {
				// A duplicate user and stage blocks the close so the record is never written with
				// two identical assignments.
				if (!updateOK()) return false;
				updateRecord();

			} else {
				// On a "no" answer the tracking log is restored from the clone taken at
				// construction, undoing field writes made directly by the input handlers.
				tracking_log.setEDynArray(old_log.getEDynArray());
				setReturnValue(CANCEL_OPTION);
			}
		}
		return true;
	}

	/**
	 * This updates the current job tracking record.  This method is defined only
	 * if the user confirms that they would like to update the tracking record.
	 */
	protected void updateRecord() {
		assign_log.update(this, false);
		// When no assignment was made through the menu, each new user and stage in the assignment
		// log is offered for assignment here before saving.
		if (!this.assigned_to_user) updateAssignedUser();
		updateAlarmDates();
		updatePriorities();
		// The tracking log is written here only when the pane was built from a tracking id;
		// otherwise the caller that passed the log in is left to write it.
		if (this.init_tracking_id != null) tracking_log.update(this);

		// NOTE -- call back check is done here
		if (this.call_back) {
			EDynArray est_rec = Tools.readRecord("PROJ.HOURS", tracking_log.getID());
			if (est_rec == null) est_rec = new EDynArray();
			EDynArray old_rec = new EDynArray(est_rec);
			// The CallBack entry is located in field 6 but its hours are read and written in field
			// 1 at the same position.
			int pos = Tools.locate("CallBack", est_rec, 6, 0);
			if (pos < 1) {
				pos = est_rec.dcount(6) + 1;
				est_rec.set(6, pos, "CallBack");
			}

			// NOTE -- use hours previously written to file before saving
			int hour = est_rec.toInt(1, pos) + this.tot_hours - this.tot_hours_before;
			est_rec.set(1, pos, "" + hour);
			Tools.updateRecord(this, tracking_log.getID(), est_rec, old_rec, false, "PROJ.HOURS");
		}

		setReturnValue(UPDATE_OPTION);
	}

	/**
	 * This goes through and updates all the assigned users found in the assign log.
	 */
	private void updateAssignedUser() {
		int user_ct = new EDynArray(assign_log.getField(UDAssign.USER, 0)).dcount(1);
		for (int j = 1; j <= user_ct; j++) {
			String user = assign_log.getField(UDAssign.USER, j);
			String stage = assign_log.getField(UDAssign.STAGE, j);
			if (assign_log.isNewAssignment(user, stage)) {
				String msg = "Assign this tracker to " + user + " with stage " + stage + "?";
				int ans = EclipseOptionPane.showConfirmDialog("updateAssignedUser", this, msg, getTitle(),
						EclipseOptionPane.YES_NO_OPTION,
						EclipseOptionPane.QUESTION_MESSAGE);
				if (ans == EclipseOptionPane.YES_OPTION) assignTrackerImpl(user, stage);
			}
		}
	}

	/**
	 * Walks through the alarm dates and updates the corresponding values.
	 */
	private void updateAlarmDates() {
		int user_ct = alarm_dates.dcount(1);
		for (int j = 1; j <= user_ct; j++) {
			String user = alarm_dates.toString(1, j);
			int pos = tracking_log.getFollowupPosistion(user);
			// Only users already in the followup list receive their alarm date; others are
			// skipped.
			if (pos > 0) tracking_log.setField(12, pos, alarm_dates.get(2, j));
		}
	}

	/**
	 * Walks through the assigned users, and updates the corresponding values.
	 */
	private void updatePriorities() {
		int user_ct = new EDynArray(assign_log.getField(UDAssign.USER, 0)).dcount(1);
		for (int j = 1; j <= user_ct; j++) {
			String user = assign_log.getField(UDAssign.USER, j);
			int pos = tracking_log.getFollowupPosistion(user);
			if (pos > 0) {
				String priority = assign_log.getField(UDAssign.PRIORITY, j);
				// A priority is written only where the user's followup status is not already set.
				if (!tracking_log.getField(9, pos).toBoolean()) {
					tracking_log.setField(9, pos, priority);
				}
			}
		}
	}

// Overwritten AbstractDialog Methods

	/**
	 * {@inheritDoc}
	 */
	public boolean shouldShowPane(ContentPane parent_pane) {
		this.parent_pane = parent_pane;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void initContent() {
		// Loading for a known user runs under a processing dialog; other paths load directly.
		if (init_user_id != null) {
			EclipseOptionPane.showProcessingDialog("initContent", this.parent_pane, "Loading...", getTitle(), new Runnable() {
					public void run() {
						initContentImpl();
					}
				});
		} else initContentImpl();
	}

	/**
	 * Actually does the initContent action, from within the processing thread if necessary.
	 */
	public void initContentImpl() {
		// Initialize data
		if (tracking_log == null) {
			tracking_log = new TrackingLog(init_tracking_id);
			old_log = (TrackingLog)tracking_log.clone();
		}
		assign_log = new UDAssign(tracking_log.getID());
		// A revision switches the assignment log to the revision key, the id plus a padded
		// revision location, matching the title.
		if (this.revision != null && !this.revision.equals(""))
			assign_log = new UDAssign(tracking_log.getID() + "." + Tools.padRight("" + tracking_log.findTrueRevArrayLocation(Tools.uniInt(revision)), '0', 3));

		alarm_dates = buildAlarmDates();
		// The copy lets a close detect whether any alarm date changed.
		old_alarm_dates = new EDynArray(alarm_dates);

		// Create panels
		JPanel user_panel = createUserPanel();
		user_panel.setBorder(BorderFactory.createTitledBorder(""));

		JPanel field_panel = createFieldPanel();

		JPanel comment_panel = createCommentPanel();

		JPanel status_bar = createStatusBar();

		// Layout panels
		setLayout(new BorderLayout());
		add(user_panel, BorderLayout.NORTH);
		add(field_panel, BorderLayout.WEST);
		add(comment_panel, BorderLayout.CENTER);
		add(status_bar, BorderLayout.SOUTH);

		addIDOnly();
		addListeners();
		setViewOnly(tracking_log.isViewOnly());
	}

	/**
	 * Constructs the alarm date field from the last followup dates.
	 * It is sorted by User.
	 * @return the multivalued alarm date field.
	 */
	protected EDynArray buildAlarmDates() {
		EDynArray dates = tracking_log.getField(8);
		int ct = dates.dcount(1);
		// Column 1 holds the followup users from field 8, column 2 their alarm dates from field 12
		// at the same position.
		for (int j = 1; j <= ct ; j++) dates.set(2, j, tracking_log.getField(12, j));
		return dates;
	}

	/**
	 * Creates the user panel area, to contain the user field and suggest button.
	 * @return a JPanel that contains all the input components for this area.
	 */
	protected JPanel createUserPanel() {
		// Create components
        suggest_button = new EButton("CallTrackingAssign~suggest", "Suggest", 'S', this);

		user_field = new InputField("CallTrackingAssign~user_field", assign_log.getUserValidation(), -1, false);
		// Service trackers lock the user field and hide the Suggest button.
		if (this.trackerType == TrackerEntry.TrackerType.SERVICE_TRACKER) {
			user_field.setEnabled(false);
		} else {
			addViewOnlyComponent(user_field);
			user_field.setAsInitialIDField(true);	
		}

		// Layout panels
		InputPanel input_panel = new InputPanel();
		input_panel.add("User", 'R', user_field);

		JPanel panel = new JPanel(new BorderLayout(4, 0));
		panel.add(input_panel, BorderLayout.CENTER);
		if (this.trackerType != TrackerEntry.TrackerType.SERVICE_TRACKER) {
			panel.add(suggest_button, BorderLayout.EAST);
		}
		return panel;
	}

	/**
	 * Creates the dynamic editable field panel area for the job tracker assignment.
	 */
	protected JPanel createFieldPanel() {

		int stageWidth = 10;
		if (this.trackerType == TrackerEntry.TrackerType.CALL_TRACKER) {
			stage_field = new InputField("CallTrackingAssign~stage", new ControlValidation("VALID.PROJ.STAGES"), -1, false);
			prereq_field = new InputField("CallTrackingAssign~prereq", new CallTrackingValidation(this), -1, true, "Prerequisites", null);
			addViewOnlyComponent(stage_field);
		} else {
			stage_field = new InputField("CallTrackingAssign~stage", new Validation("SERVICE.TYPES","MCU"), -1, false);
			prereq_field = new InputField("CallTrackingAssign~prereq", new CallTrackingValidation(this), -1, true, "Prerequisites", null);
			stage_field.setEnabled(false);
			stageWidth = 20;
		}

		addViewOnlyComponent(prereq_field);
		stage_field.setPreferredWidth(stageWidth);

		priority_field = new InputField("CallTrackingAssign~priority", new ControlValidation("VALID.UQ.STATUSES"), -1, false);
		addViewOnlyComponent(priority_field);

		total_hours_field = new NumberInput("CallTrackingAssign~totalhours", 2, 2, true);
		addViewOnlyComponent(total_hours_field);

		hours_day_field = new NumberInput("CallTrackingAssign~hoursday", 2, 2, true);
		addViewOnlyComponent(hours_day_field);

		start_date_field = new DateInput("CallTrackingAssign~startdate");
		addViewOnlyComponent(start_date_field);

		end_date_field = new DateInput("CallTrackingAssign~endate");
		addViewOnlyComponent(end_date_field);

		weight_field = new InputField("CallTrackingAssign~weight", new DataValidation(",Easy,Moderate,Difficult"), -1, true);
		addViewOnlyComponent(weight_field);
		resolution_field = new InputField("CallTrackingAssign~resolution", new ControlValidation("JOB.TRACKING.RESOLUTION"), -1, true);
		addViewOnlyComponent(resolution_field);

		completed_field = new DateInput("CallTrackingAssign~completedate");
		addViewOnlyComponent(completed_field);

		InputPanel p = new InputPanel();
		p.add("Stage", stage_field);
		p.add("Priority", priority_field);
		p.add("Total Hours", total_hours_field);
		p.add("Expected Date", end_date_field);
		p.add("Weight", weight_field);
		p.add("Start Date", start_date_field);
		p.add("Max Hours/Day", hours_day_field);
		if (this.trackerType == TrackerEntry.TrackerType.CALL_TRACKER) {
			p.add("Prerequisites", prereq_field);
		}
		p.add("Completed Date", completed_field);
		p.add("Resolution", resolution_field);
		p.setBorder(BorderFactory.createTitledBorder(""));

		return p;
	}

	/**
	 *
	 * Creates the dynamic editable comments panel area for this job tracker assignment.
	 *
	 * @return a <code>JPanel</code> containing the panel for the job tracker comments
	 *
	 */
	protected JPanel createCommentPanel() {

		comment_area = new TextAreaInput("CallTrackingAssign~commentarea", 5, 50);
		addViewOnlyComponent(comment_area);

		solution_area = new TextAreaInput("CallTrackingAssign~solutionarea", 5, 50);
		addViewOnlyComponent(solution_area);

		JLabel cl = new JLabel("Additional Comments");
		cl.setDisplayedMnemonic('d');
		cl.setLabelFor(comment_area);
		JLabel sl = new JLabel("Solution");
		sl.setDisplayedMnemonic('O');
		sl.setLabelFor(solution_area);

		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(comment_area, BorderLayout.CENTER);
		p1.setBorder(new LabelBorder(comment_area, cl, LabelBorder.TOP_CENTER));
		JPanel p2 = new JPanel(new BorderLayout());
		p2.add(solution_area, BorderLayout.CENTER);
		p2.setBorder(new LabelBorder(solution_area, sl, LabelBorder.TOP_CENTER));
		JPanel p = new JPanel(new GridLayout(2, 1));
		p.add(p1);
		p.add(p2);
		p.setBorder(BorderFactory.createTitledBorder(""));

		return p;
	}

	/**
	 * Creates a status bar for the assign dialog.
	 * @return an <code>EclipseStatusBar</code> that contains all necessary information
	 * for the status bar area of the assign dialog
	 */
	protected JPanel createStatusBar() {

		delivery_label = new JLabel();
		completed_label = new JLabel();
		percent_label = new JLabel();
		quote_hours_label = new JLabel();

		EclipseStatusBar bar=new EclipseStatusBar();
		bar.add("Delivery: ", delivery_label,12,0.0);
		bar.add("Hours Completed: ",completed_label,.3);
		bar.add("Percent Completed: ", percent_label,.4);	
		bar.add("Quoted Hours : ", quote_hours_label,.3);

		return bar;
	}

	/**
	 * Adds components to the addViewOnly components list.
	 */
	protected void addViewOnly() {
		if (this.trackerType == TrackerEntry.TrackerType.CALL_TRACKER) {
			addViewOnlyComponent(stage_field);
		}
		addViewOnlyComponent(priority_field);
		addViewOnlyComponent(total_hours_field);
		addViewOnlyComponent(hours_day_field);
		addViewOnlyComponent(start_date_field);
		addViewOnlyComponent(end_date_field);
		addViewOnlyComponent(comment_area);
		addViewOnlyComponent(completed_field);
		addViewOnlyComponent(prereq_field);
		addViewOnlyComponent(suggest_button);
		addViewOnlyComponent(solution_area);
		addViewOnlyComponent(resolution_field);
		addViewOnlyComponent(weight_field);
	}

	/**
	 * Adds components to the setIDOnly components list.
	 */
	protected void addIDOnly() {
		if (this.trackerType == TrackerEntry.TrackerType.CALL_TRACKER) {
			addIDOnlyComponent(stage_field);
		}
		addIDOnlyComponent(priority_field);
		addIDOnlyComponent(total_hours_field);
		addIDOnlyComponent(hours_day_field);
		addIDOnlyComponent(start_date_field);
		addIDOnlyComponent(end_date_field);
		addIDOnlyComponent(comment_area);
		addIDOnlyComponent(completed_field);
		addIDOnlyComponent(prereq_field);
		addIDOnlyComponent(suggest_button);
		addIDOnlyComponent(solution_area);
		addIDOnlyComponent(resolution_field);
		addIDOnlyComponent(weight_field);
	}

	/**
	 * Adds the appropriate listeners.
	 */
	protected void addListeners() {
		user_field.addInputChangeListener(this);
		priority_field.addInputChangeListener(this);
		total_hours_field.addInputChangeListener(this);
		hours_day_field.addInputChangeListener(this);
		start_date_field.addInputChangeListener(this);
		end_date_field.addInputChangeListener(this);
		comment_area.addInputChangeListener(this);
		completed_field.addInputChangeListener(this);
		prereq_field.addInputChangeListener(this);
		resolution_field.addInputChangeListener(this);
		weight_field.addInputChangeListener(this);
		solution_area.addInputChangeListener(this);
		this.stage_field.addInputChangeListener(this);
	}

	/**
	 * Properly formats and returns hours.
	 *
	 * @param hours a <code>double</code> containing the number of hours to format
	 * @param fraction_digits a <code>int</code> containing the number
	 * of fraction digits to allow
	 * 
	 * @return a <code>String</code> containing the hours formated correctly
	 */
	protected static String formatHours(double hours, int fraction_digits) {
		// The formatter is shared and created once; fraction digits are set on every call because
		// each caller may need a different count.
		if (number_format == null) {
			number_format = new DecimalFormat();
			number_format.setGroupingUsed(true);
			number_format.setMinimumIntegerDigits(1);
		}
		number_format.setMaximumFractionDigits(fraction_digits);
		number_format.setMinimumFractionDigits(fraction_digits);
		return number_format.format(hours);
	}

// Public Methods

	/**
	 * Returns the current assigned user for this tracker.
	 * @return The User ID.
	 */
	public String getAssignedUser() {
		return user_field.getID();
	}

	/**
	 * Returns the current assigned status for this tracker.
	 * @return The assigned status for this issue.
	 */
	public String getAssignedStatus() {
		return priority_field.getID();
	}

	/**
	 * Returns the current expected date for this tracker.
	 * @return The expected date.
	 */
	public String getExpectedDate() {
		return end_date_field.getID();
	}

// Class Attributes

	/** Set when a revision is displayed, making this a call back assignment */
	protected boolean call_back = false;
	protected int tot_hours = 0;
	protected int tot_hours_before = 0;

	protected TrackerEntry.TrackerType trackerType = TrackerEntry.TrackerType.CALL_TRACKER;

	protected boolean skipInitDialog = false;

	private String assigned = "";
	private String assignedStage = "";

	/** This specifies that the assignment was cancelled */
	public static final String CANCEL_OPTION = "CANCEL";
	/** This specifies that the assignment was updated */
	public static final String UPDATE_OPTION = "UPDATE";
	/** This specifies that the assignment closed without cancelling */
	public static final String OK_OPTION = "OK";

	/** Class name */
	private static final String CLASS_NAME = CallTrackingAssign.class.getName();

	/** The logger */
	private static final Logger LOGGER = Logger.getLogger(CallTrackingAssign.CLASS_NAME);
}
