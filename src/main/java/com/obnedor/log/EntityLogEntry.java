package com.obnedor.log;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Activity Log Entry dialog. */
public abstract class EntityLogEntry extends ContentPane {

	/** Security Level input field */
	protected NumberInput sec_level_input;

	/** Source input field */
	protected InputField source_input;

	/** Who entered the comment */
	protected InputField entered_by_input;

	/** Unique ID */
	private InputField id_input;

	/** Date time entered */
	private InputField date_input;

	/** Comment area */
	protected TextAreaInput comment_area;

	/** OK button */
	private EButton ok_button;

	/** The append it button */
	private EButton appendButton;

	/** Cancel button */
	private EButton cancel_button;

	/** Options for the log entry, passed to the host on init.
	 * Field 6 set to "A" opens the append dialog on open.
	 */
	private EDynArray type_array;

	/** Whether the entry is saved when the window closes. */
	protected boolean saveOk = false;
	/**
	 * Host record key returned by the init call and sent back unchanged on save.
	 */
	protected String id;

	/** Log ID parts, displayed as cn.lgn */
	protected String cn;
	protected String lgn;

	/** Lock flag passed to the host on save. */
	private boolean lock_it;

	/** Whether the append dialog is shown when the window opens. */
	protected boolean appendOnOpen;

	/** Activity Log entry to be edited in this dialog */
	protected EDynArray elog_rec;

	/** The sources for the current context. */
	protected EDynArray sources;

	/** the current date/time */
	protected String date_time;

	/** The authority level. */
	protected int edit_auth_level;

	/** Comment edit allowed. */
	protected boolean cmt_edit_ok;

	/** Host session used for the init and save calls. */
	private SessionId sid = new SessionId();

	protected abstract InputField getPrimaryInputField();

	protected abstract JLabel getPrimaryInputLabel();

	protected abstract String getActivityType();

	/** Constructor. */
	public EntityLogEntry(EDynArray type) {

		type_array = type;

		// Field 6 equal to "A" makes the window open the append dialog right after init.
		if(type_array.toString(6).equals("A")) {

			appendOnOpen = true;
		}
	}

	/** Initializes the components in the content pane. */
	public void initContent() {

		setLayout(new BorderLayout());
		buildTopPanel();
		buildCommentPanel();
		buildButtonPanel();
	}

	/** Implement action performed logic.
	 * @param evt the event that occurred. */
	public void actionPerformed(ActionEvent evt) {

		if(evt.getSource() == ok_button) {

			// set from form: security level, comment text and source
			elog_rec.set(4, sec_level_input.getID());
			elog_rec.set(5, comment_area.getID());

			elog_rec.set(6, source_input.getID());

			// Only OK sets this; cancel still closes through windowCloseAllowed, which files with
			// saveOk false.
			saveOk = true;
			closeWindow();

		} else if(evt.getSource() == appendButton) {

			appendIt();

		} else if(evt.getSource() == cancel_button) {

			closeWindow();
		}
	}

	/**
	 * Always runs the save call, even on cancel, so the host can release what init set up; the
	 * session is released afterwards.
	 */
	public boolean windowCloseAllowed() {

		fileIt();
		sid.release();
		return true;
	}

	/** File the log entry. */
	private void fileIt() {

		try {

			// Uses the same session as init so the host sees the state init left.
			EclipseSubroutine subr = new EclipseSubroutine("ENTITY.LOG.ENTRY.SAVE", 6, sid.getSessionID());

			subr.setArg(0, saveOk);
			subr.setArg(1, lock_it);
			subr.setArg(2, id);
			subr.setArg(3, cn);
			subr.setArg(4, lgn);
			subr.setArg(5, elog_rec);
			subr.call();

		} catch (SessionException se) {

			final String msg = "Error encountered while calling ENTITY.LOG.ENTRY.SAVE.";
			final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, se);
			LOGGER.error(msg, se, addlInfo);
		}

		// Reset so a later save in the same window does not reuse an earlier OK.
		saveOk = false;
	}

	/** Build the button panel which is the south panel. */
	protected void buildButtonPanel() {

		ok_button = new EButton("ok", "OK", 'O', this);
		appendButton = new EButton("Append", "Append", 'A', this);
		cancel_button = new EButton("cancel", "Cancel", 'C', this);

		JPanel panel = new JPanel();
		panel.add(appendButton);
		panel.add(ok_button);
		panel.add(cancel_button);
		add(panel, BorderLayout.SOUTH);
	}

	/** Build the top panel, which is North. */
	protected void buildTopPanel() {

		sec_level_input = new NumberInput("sec_level", 0);

		// Security level is limited to 0 through 99.
		sec_level_input.setMinimumRange(0.0);
		sec_level_input.setMaximumRange(99.0);

		source_input = new InputField("source", new DataValidation(), 30, true);
		entered_by_input = new InputField("entered_by", null, 30, true);
		entered_by_input.setEnabled(false);

		id_input = new InputField("id", null, 30, true);
		id_input.setEnabled(false);
		date_input = new InputField("date", null, 30, true);
		date_input.setEnabled(false);

		JPanel panel = new JPanel(new GridLayout(1, 2));

		InputPanel left_panel = new InputPanel();

		InputField primary_input = getPrimaryInputField();

		// Subclasses without a primary field still get their label shown alone.
		if (primary_input != null) {

			left_panel.add(getPrimaryInputLabel(), primary_input);

		} else {

			left_panel.add(getPrimaryInputLabel());
		}

		left_panel.add(Tools.createLabel("Sec Level", 'L', sec_level_input), sec_level_input);
		left_panel.add(Tools.createLabel("Source", 'S', source_input), source_input);
		panel.add(left_panel);

		InputPanel right_panel = new InputPanel();

		right_panel.add(new JLabel("Log ID"), id_input);
		right_panel.add(new JLabel("Entered By"), entered_by_input);
		right_panel.add(new JLabel("Entered On"), date_input);
		panel.add(right_panel);
		add(panel, BorderLayout.NORTH);
	}

	/** Build the comment panel, which is center. */
	protected void buildCommentPanel() {

		comment_area = new TextAreaInput("comment_area", 10, 50);

		JPanel panel = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Comment");
		label.setDisplayedMnemonic('C');
		label.setLabelFor(comment_area);

		LabelBorder lb = new LabelBorder(this, label, 1);
		panel.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		panel.add(comment_area, BorderLayout.CENTER);
		add(panel, BorderLayout.CENTER);
	}

	/** Returns the title for the window.
	 * @return the window title. */
	public String getTitle() {
		return getActivityType() + " Activity Log Entry";
	}

	/** Called when a window is opened. Use this method to add focus. */
	public void frameOpened(EclipseFrameEvent evt) {

		// Init runs on open rather than in initContent so the window exists for error dialogs and
		// closing.
		initLog();
		comment_area.requestFocus();
	}

	private void initLog() {

		try {

			EclipseSubroutine subr = new EclipseSubroutine("ENTITY.LOG.ENTRY.INIT", 13, sid.getSessionID());
			subr.setArg(0, type_array);
			subr.call();

			// A non-empty message in slot 12 means init refused; the window closes before any
			// field is read.
			String err_msg = subr.getArg(12);

			if(err_msg.length() > 0) {

				EclipseOptionPane.showErrorMessage("init_err", this, err_msg);
				closeWindow();
				return;
			}

			id = subr.getArg(1);
			cn = subr.getArg(2);
			lgn = subr.getArg(3);
			elog_rec = new EDynArray(subr.getArg(4));
			lock_it = Tools.uniBoolean(subr.getArg(6));
			setViewOnly(Tools.uniBoolean(subr.getArg(7)));
			edit_auth_level = Tools.uniInt(subr.getArg(8));
			cmt_edit_ok = Tools.uniBoolean(subr.getArg(9));
			sources = new EDynArray(subr.getArg(10));

			// Assumes source_input was built with a DataValidation, as buildTopPanel does.
			DataValidation source_val = (DataValidation)source_input.getValidation();
			source_val.setDataList(sources);
			date_time = subr.getArg(11);

			display();

			// Only after display() so the append dialog works on the loaded record.
			if(appendOnOpen) {

				appendIt();
			}

		} catch (SessionException se) {

			final String msg = "Error encountered while calling ENTITY.LOG.ENTRY.INIT.";
			final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, se);
			LOGGER.error(msg, se, addlInfo);
			// Closed with false, unlike the error-message path above.
			closeWindow(false);
		}
	}

	/** Display the data. */
	private void display() {

		if(isViewOnly()) {

			setTitle(getTitle() + " [View Only]");
		}

		// Shown as cn.lgn, e.g. cn "12" and lgn "3" display as "12.3".
		id_input.setValue(cn + "." + lgn);
		date_input.setValue(date_time);
		sec_level_input.setValue(elog_rec.toString(4));
		source_input.setValue(elog_rec.toString(6));
		entered_by_input.setValue(elog_rec.toString(1));
		comment_area.setID(elog_rec.toString(5));
		comment_area.setEnabled(cmt_edit_ok);
	}

	/** Show the comment append dialog. */
	private void appendIt() {

		// Carry unsaved form edits into the record sent with the append.
		elog_rec.set(4, sec_level_input.getID());
		elog_rec.set(5, comment_area.getID());
		elog_rec.set(6, source_input.getID());
		EclipseWindowController.showDialog(this, new AppendDialog(), true);
		// Redisplays so text appended by the host appears in the comment area.
		display();
	}

	/** Dialog for appending a message to the comment. */
	private class AppendDialog extends ContentPane {

		/** The ok append button. */
		private EButton okButton;

		/** The cancel append button. */
		private EButton cancelButton;

		/** The enter append field.  Note this isn't the original input field, but a new field. */
		private TextAreaInput appendArea;

		/** Initialize the content pane. */
		public void initContent() {

			setTitle("Append Message");
			setLayout(new BorderLayout());

			okButton = new EButton("okAppend", "OK", 'O', this);
			cancelButton = new EButton("cancelAppend", "Cancel", 'C', this);
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			appendArea = new TextAreaInput("appendArea", 5, 50);

			add(appendArea, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.SOUTH);
		}

		/** Handles the action performed.
		 * @param evt the event that occurred.
		 */
		public void actionPerformed(ActionEvent evt) {

			if(evt.getSource() == okButton) {

				// Blank text skips the host call; the dialog still closes.
				if(!appendArea.getID().equals("")) {

					EclipseSubroutine subr = new EclipseSubroutine("ENTITY.LOG.ENTRY.APPEND", 2);
					subr.setArg(0, elog_rec);
					subr.setArg(1, appendArea.getID());

					try {
						subr.call();
						// The host returns the whole updated record, which replaces the outer one.
						elog_rec = new EDynArray(subr.getArg(0));
					} catch (SessionException se) {

						final String msg = "Error encountered while calling ENTITY.LOG.ENTRY.APPEND.";
						final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, se);
						LOGGER.error(msg, se, addlInfo);
					}
				}
			}

			closeWindow();
		}
	}

	/** The Log Class Name. */
	private static final String CLASS_NAME = EntityLogEntry.class.getName();

	/** The Log. */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
