/*
 * Edits one user's job-queue and tracker defaults held on an Initials record, plus that user's
 * valid-status list kept in a separate CONTROL record keyed by the user's ID. initContent must run
 * before frameOpened, because frameOpened first fills the category choices from the WORK.AREAS
 * control record and then calls display(), which loads every input from the record. Any input
 * change, and either edit dialog, sets the changed flag. Save, or accepting the save prompt on
 * close, calls update(), which writes the inputs back to the same eleven default positions
 * display() reads. The maint_users and append_flags arrays are handed to UserMaintenanceSelection,
 * which rewrites them in place.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UserJobQueueOptions extends ContentPane implements InputChangeListener {

	public UserJobQueueOptions(Initials current_rec) {
		super();

		this.current_record = current_rec;
	}

	/**
	 * Save writes only when something changed and then clears the flag, so a second Save with no
	 * edits does nothing.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		if (cmd.equals("Save")) {
			if (changed) {
				update();
				changed = false;
			}
		} else if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Job Queue Maintenance Users")) {
			editMaintenanceUsers();
		} else if (cmd.equals("Call Tracking Project Stages")) {
			editProjectStages();
		}
	}

	/**
	 * The dialog rewrites the same maint_users and append_flags objects held here, so only the
	 * changed flag needs setting. It is set when the dialog result is non-empty, which the dialog
	 * does after it has saved.
	 */
	protected void editMaintenanceUsers() {
		UserMaintenanceSelection sel = new UserMaintenanceSelection(maint_users, append_flags);
		String s = EclipseWindowController.showDialog(this, sel, true);
		if (!s.equals("")) {
			changed = true;
		}
	}

	/**
	 * Stage edits go straight onto the record instead of into an input field. The record is
	 * updated only when the dialog ends with OK and the list differs from the stored one.
	 */
	protected void editProjectStages() {
		EDynArray stages = current_record.getField(Initials.PROJ_STAGES);
		MultipleInputDialog md = new MultipleInputDialog("editProjectStages", new ControlValidation("VALID.PROJ.STAGES"),
				null, "User Project Stages", stages.raise(1), 20, 8, true, "");

		String s = md.showDialog(this);
		if (s.equals("OK")) {
			EDynArray data = md.getData();
			if (!data.equals(stages)) {
				current_record.setField(Initials.PROJ_STAGES, data);
				changed = true;
			}
		}
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Job Queue Maintenance Users", KeyEvent.VK_M, KeyEvent.VK_M, this);
		menus[1].addItem("Call Tracking Project Stages", KeyEvent.VK_S, 0, this);

		return menus;
	}

	/**
	 * Positions 1 to 11 of the defaults must match the positions display() reads. The limit box is
	 * stored as "1" when ticked and as an empty value otherwise. The statuses go to their own
	 * CONTROL record, not to the user record.
	 */
	private void update() {
		EDynArray opts = new EDynArray();
		opts.set(1, 1, category_input.getID());
		opts.set(1, 2, source_input.getID());
		opts.set(1, 3, priority_input.getID());
		opts.set(1, 4, external_input.getID());
		opts.set(1, 5, internal_input.getID());
		opts.set(1, 6, display_input.getID());
		opts.set(1, 7, initial_input.getID());
		opts.set(1, 8, limit_box.isSelected() ? "1" : "");
		opts.set(1, 9, append_input.getID());
		opts.set(1, 10, send_input.getID());
		opts.set(1, 11, stage_input.getID());

		current_record.setField(Initials.JOB_TRACKING_DFLTS, "" + opts);
		current_record.setField(Initials.MAINT_USER_IDS, maint_users);
		current_record.setField(Initials.APPEND_FLAGS, append_flags);
		current_record.setField(Initials.JOB_QUEUE_SOURCES, valid_input.getID());
		Tools.writeRecord("CONTROL", "VALID.UQ.STATUSES:" + current_record.getID(), statuses_input.getID());
	}

	/**
	 * Each list-backed input is given both its stored ID and the display text found at that ID's
	 * position in the matching option list.
	 */
	private void display() {
		EDynArray opts = current_record.getField(Initials.JOB_TRACKING_DFLTS);

		category_input.setValue(opts.get(1, 1));
		source_input.setValue(opts.get(1, 2));
		priority_input.setValue(opts.get(1, 3));
		external_input.setValue(opts.get(1, 4));
		internal_input.setValue(opts.get(1, 5));

		// A stored send value of 2 sets the ID to "2" and shows "New". Any value outside 1 to 3,
		// including empty, clears the field after the ID has been set.
		int val = opts.toInt(1, 10);
		send_input.setID(opts.toString(1, 10));

		switch (val) {
		case 1:
			send_input.setDisplayString("Never");
			break;
		case 2:
			send_input.setDisplayString("New");
			break;
		case 3:
			send_input.setDisplayString("All");
			break;
		default:
			send_input.setValue("");
			break;
		}

		stage_input.setValue(opts.get(1, 11));

		String disp_id = opts.get(1, 6).toString();
		if (!disp_id.equals("")) {
			display_input.setID(disp_id);
			display_input.setDisplayString(disp_opts.get(1, Tools.uniInt(disp_id)).toString());
		}

		// An empty initial-entry value falls back to ID "1", so the field shows "Category".
		String init_id = opts.get(1, 7).toString();
		if (init_id.equals("")) {
			init_id = "1";
		}
		initial_input.setID(init_id);
		initial_input.setDisplayString(e_opts.get(1, Tools.uniInt(init_id)).toString());

		limit_box.setSelected(Tools.uniBoolean(opts.get(1, 8)));

		String app_id = opts.get(1, 9).toString();
		if (!app_id.equals("")) {
			append_input.setID(app_id);
			append_input.setDisplayString(c_opts.get(1, Tools.uniInt(app_id)).toString());
		}

		EDynArray sources = current_record.getField(Initials.JOB_QUEUE_SOURCES);
		valid_input.setValue(sources);

		// A user with no statuses record gets an empty list instead of null.
		EDynArray valid_uqs = Tools.readControlRecord("VALID.UQ.STATUSES:" + current_record.getID());
		if (valid_uqs == null) {
			valid_uqs = new EDynArray();
		}
		statuses_input.setValue(valid_uqs);

		// Fresh arrays are built from the record's text, so dialog edits reach the record only
		// through update().
		maint_users = new EDynArray(current_record.getField(Initials.MAINT_USER_IDS).toString());
		append_flags = new EDynArray(current_record.getField(Initials.APPEND_FLAGS).toString());
	}

	public void frameOpened(EclipseFrameEvent ev) {
		// When the record is missing, the category list is empty. Otherwise only its first
		// attribute supplies the valid categories.
		EDynArray valid_cats = Tools.readControlRecord("WORK.AREAS");
		if (valid_cats == null) {
			valid_cats = new EDynArray();
		} else {
			valid_cats = valid_cats.get(1);
		}
		cat_validation.setDataList(valid_cats);

		display();
	}

	public void initContent() {
		cat_validation = new DataValidation();
		category_input = new InputField("category_input", cat_validation, -1, true);
		category_input.addInputChangeListener(this);
		category_input.setPreferredWidth(15);

		source_input = new InputField("source_input", new ControlValidation("VALID.CUST.SOURCES"), -1, true);
		source_input.addInputChangeListener(this);

		priority_input = new InputField("priority_input", new ControlValidation("VALID.TRACKING.PRIS"), -1, true);
		priority_input.addInputChangeListener(this);

		external_input = new InputField("external_input", new ControlValidation("VALID.TRACKING.STATS"), -1, true);
		external_input.addInputChangeListener(this);

		internal_input = new InputField("internal_input", new ControlValidation("VALID.TRACKING.ISTATS"), -1, true);
		internal_input.addInputChangeListener(this);

		stage_input = new InputField("stage_input", new ControlValidation("VALID.PROJ.STAGES"), -1, true);
		stage_input.addInputChangeListener(this);

		// Each ID list and its display list are parallel: the ID at position n is shown with the
		// text at position n.
		e_opts = new EDynArray("Category\u00fdSub Area");

		initial_input = new InputField("initial_input", new DataValidation(new EDynArray("1\u00fd2"),
				e_opts), -1, true);
		initial_input.addInputChangeListener(this);

		String disp_ids = "1\u00fd2\u00fd3\u00fd4";
		disp_opts = new EDynArray("Comment\u00fdRelease Notes\u00fdKeywords\u00fdProblem/Solution");

		display_input = new InputField("display_input", new DataValidation(new EDynArray(disp_ids), disp_opts),
				-1, true);
		display_input.addInputChangeListener(this);

		String c_ids = "1\u00fd2\u00fd3\u00fd4\u00fd5\u00fd6";
		c_opts = new EDynArray("All\u00fdInternal\u00fdExternal\u00fdSecure\u00fdRelease Notes\u00fdAll-Note Secure");

		append_input =
			new InputField("append_input", new DataValidation(new EDynArray(c_ids), c_opts), -1, true);
		append_input.addInputChangeListener(this);

		valid_input =
			new InputField("valid_input", new ControlValidation("VALID.CUST.SOURCES"), -1, true, "Valid Sources", "");
		valid_input.addInputChangeListener(this);

		statuses_input =
			new InputField("statuses_input", null, -1, true, "User Job Queue Statuses", "");
		statuses_input.addInputChangeListener(this);


		EDynArray ids = new EDynArray("1\u00fd2\u00fd3");
		EDynArray disp = new EDynArray("Never\u00fdNew\u00fdAll");

		// Unlike the other inputs, this one is limited to a width of 5.
		send_input = new InputField("send_input", new DataValidation(ids, disp), 5, true);
		send_input.addInputChangeListener(this);

		limit_box = new EclipseCheckBox("limit_box", "Limit Access to Maintenance Users");
		limit_box.addInputChangeListener(this);

		InputPanel p = new InputPanel();
		p.add("Category", category_input);
		p.add("Source", source_input);
		p.add("Priority", priority_input);
		p.add("External Status", external_input);
		p.add("Internal Status", internal_input);
		p.add("Internal Stage", stage_input);
		p.add("Initial Entry", initial_input);
		p.add("Display Options", display_input);
		p.add("Append View Options", append_input);
		p.add("Valid Sources", valid_input);
		p.add("Valid Statuses", statuses_input);
		p.add("Send Tracker Message On Update/Addition by Owner", send_input);

		JPanel l = new JPanel();
		l.add(limit_box);

		JPanel main = new JPanel(new BorderLayout());
		main.add(p, "Center");
		main.add(l, "South");
		main.setBorder(BorderFactory.createTitledBorder(""));

		setLayout(new BorderLayout());
		add(main, "Center");

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("User : ", new JLabel(current_record.getID()), 1.0);
		add(bar, "South");
		setTitle("User Job Queue/Tracker Settings - " + current_record.getID());
	}

	public void inputValueChanged(InputChangeEvent e) {
		changed = true;
	}

	/**
	 * Yes saves and closes, No closes and drops the edits, and any other answer keeps the window
	 * open.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION) {
				update();
				return true;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				return true;
			} else {
				return false;
			}
		}

		return true;
	}

	private InputField category_input;
	private InputField source_input;
	private InputField priority_input;
	private InputField external_input;
	private InputField internal_input;
	private InputField initial_input;
	private InputField display_input;
	private InputField append_input;
	private InputField valid_input;
	private InputField statuses_input;
	private InputField stage_input;
	private InputField send_input;
	private EclipseCheckBox limit_box;
	private EDynArray c_opts;
	private EDynArray disp_opts;
	private EDynArray e_opts;
	private Initials current_record;
	/**
	 * Set by any input change or by either edit dialog, and cleared only by the Save command.
	 */
	private boolean changed = false;
	private DataValidation cat_validation;
	/**
	 * Parallel lists, where position n holds a user ID and that user's append flag. They stay null
	 * until display() runs.
	 */
	private EDynArray maint_users;
	private EDynArray append_flags;
}
