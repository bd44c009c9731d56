/*
 * Shows a call-logging form for one order. When the frame opens, the JAVA.CALLINGQ.LOG subroutine
 * is called in read mode to fill the order and call details. The same subroutine is called in
 * update mode to write back the next-call date, mail-card flag and comments. Edits to those three
 * inputs set a changed flag that Save, the close prompt and job-queue creation consult and clear.
 * Creating a job queue asks JAVA.EXPQ.JOBQ for data, opens a call tracking entry for a new
 * tracking log, then files the call log with that log's ID.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CallingQueueLog extends ContentPane implements ActionListener, InputChangeListener {

	/**
	 * Defaults po_exp to false, so createJobQueue lets the user choose between the order and the
	 * customer or vendor.
	 */
	public CallingQueueLog(String oid, int gen, String cus) {
		this(oid, gen, cus, false);
	}

	/**
	 * With po_exp true, createJobQueue skips its menu and always uses choice 2.
	 */
	public CallingQueueLog(String oid, int gen, String cus, boolean po_exp) {
		this.oid = oid;
		this.gen = gen;
		this.cus = cus;
		this.po_exp = po_exp;
	}

	/**
	 * The two info panels are stacked at the top and the comments area fills the centre, so it
	 * takes any extra height. The panel builders create every input field, so this must run before
	 * frameOpened fills them.
	 */
	public void initContent() {
		Box b = Box.createVerticalBox();
		b.add(createOrderInfoPanel());
		b.add(createCallInfoPanel());
		setLayout(new BorderLayout());
		add(b, BorderLayout.NORTH);
		add(createCommentsPanel(), BorderLayout.CENTER);
	}
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Every item reports to this pane, and actionPerformed matches the "Create Job Queue" and
	 * "Save" labels as action commands.
	 */
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Create Job Queue", 'Q', KeyEvent.VK_Q, this);
		menus[0].addItem("Save",  'S', KeyEvent.VK_S,  this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}
	public String getReturnValue() {
		return ret_op;
	}

	public String getTitle() {
		return "Log Call";
	}
	/**
	 * Captions sit in columns 0 and 2 with no extra width, and value labels in columns 1 and 3
	 * with weight 1.0 so they absorb the width. The value labels start empty until frameOpened
	 * sets them.
	 */
	private JPanel createOrderInfoPanel() {
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		order_number = new JLabel("");
		customer =  new JLabel("");
		PO_number =  new JLabel("");
		ship_date =  new JLabel("");

		gc.gridy = 0;
		p.add(new JLabel("Order #"), gc);
		gc.gridy++;
		p.add(new JLabel("PO#"), gc);
		gc.gridx = 1; 
		gc.weightx = 1.0;
		gc.gridy = 0;
		p.add(order_number, gc);
		gc.gridy++;
		p.add(PO_number, gc);

		gc.gridx = 2;
		gc.weightx = 0.0;
		gc.gridy = 0;
		p.add(new JLabel("Ship Date"), gc);
		gc.gridy++;
		p.add(new JLabel("Customer"), gc);
		gc.gridx = 3;
		gc.weightx = 1.0;
		gc.gridy = 0;
		p.add(ship_date, gc);
		gc.gridy++;
		p.add(customer, gc);

		p.setBorder(BorderFactory.createTitledBorder("Order Information"));
		return p;
	}
	private JPanel createCallInfoPanel() {
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		// Only next_call, mail_card and comments get change listeners; completed and last_call are
		// made read-only in frameOpened and never mark the form changed.
		completed = new DateInput("completed");
		last_call = new DateInput("last_call");
		next_call = new DateInput("next_call");
		completed.setPreferredWidth(12);
		next_call.setPreferredWidth(12);
		next_call.addInputChangeListener(this);
		mail_card = new InputField("mail_card", new YNValidation(), 10, false);
		mail_card.addInputChangeListener(this);
		// The id "" is paired with "No" and "1" with "Yes", matching how frameOpened sets the flag
		// from the loaded record.
		mail_card.setValue("", "No");


		gc.gridy = 0;
		p.add(new JLabel("Completed"), gc);
		gc.gridy++;
		p.add(new JLabel("Last Call"), gc);
		gc.gridx = 1; 
		gc.gridy = 0;
		gc.weightx = 1.0;
		p.add(completed, gc);
		gc.gridy++;
		p.add(last_call, gc);


		gc.gridx = 2;
		gc.gridy = 0;
		gc.weightx = 0.0;
		p.add(new JLabel("Next Call"), gc);
		gc.gridy++;
		p.add(new JLabel("Mail Card"), gc);
		gc.gridx = 3;
		gc.gridy = 0;
		gc.weightx = 1.0;
		p.add(next_call, gc);
		gc.gridy++;
		p.add(mail_card, gc);

		p.setBorder(BorderFactory.createTitledBorder("Calls Information"));
		return p;
	}

	private JPanel createCommentsPanel() {

		comments = new TextAreaInput("comments", 5, 50);
		comments.addInputChangeListener(this);

		JPanel p = new JPanel();
		JLabel label = new JLabel("Comments");
		label.setDisplayedMnemonic('C');
		label.setLabelFor(comments);
		LabelBorder lb = new LabelBorder(p, label, LabelBorder.TOP_LEFT);
		p.setLayout(new BorderLayout(5,5));
		p.add(comments, BorderLayout.CENTER);
		p.setBorder(lb);
		return p;
	}
	private void disableFields() {
		completed.setEditable(false);
		last_call.setEditable(false);
	}
	/**
	 * Reads with update false and no data, then takes positions 1 to 8 of the returned array:
	 * order number, ship date, customer, PO, completed, last call, next call and the mail-card
	 * flag. The ship date is converted for display, and focus goes to next_call, the first
	 * editable field.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		EDynArray data = callSubroutine(false, null);

		order_number.setText(":   " + data.get(1).toString());
		ship_date.setText(":   " + ToolsDateTime.convertEclipseDate(data.get(2).toString()));
		customer.setText(":   " + data.get(3).toString());
		PO_number.setText(":   " + data.get(4).toString());
		completed.setID(data.get(5).toString());
		next_call.setID(data.get(7).toString());
		last_call.setID(data.get(6).toString());
		if (Tools.uniBoolean(data.get(8))) {
			mail_card.setValue("1", "Yes");
		}
		else {
			mail_card.setValue("", "No");
		}
		disableFields();
		next_call.requestFocus();
	}
	/**
	 * ret_op joins next call, mail card and comments with FM for getReturnValue. trackingID is
	 * empty unless createJobQueue has just created a tracking log. fileFailed is reset before the
	 * call so that only a failure inside callSubroutine sets it, and callers read it afterwards;
	 * changed is left for callers to clear.
	 */
	private void fileIt() {
		ret_op = next_call.getID()+FM+mail_card.getID()+FM+comments.getID();

		EDynArray data = new EDynArray();
		data.set(1, next_call.getID());
		data.set(2, mail_card.getID());
		data.set(3, comments.getID());
		data.set(4, trackingID);
		fileFailed = false;
		callSubroutine(true, data);
	}
	private void createJobQueue() {
		// Refuses when there is nothing to queue: no comments, no next call and the mail card not
		// set to yes.
		if (comments.getID().equals("") && next_call.getID().equals("") 
				&& !Tools.uniBoolean(mail_card.getID())) {
			EclipseOptionPane.showMessageDialog("createJobQueue", 
					this, "Can not create job queue because " +
					"all needed fields are empty");
			return;
		}
		ret_op = next_call.getID()+FM+mail_card.getID()+FM+comments.getID();
		EDynArray u = Tools.readRecord("ENTITY", cus, 7);
		String ctype = "";
		// A missing entity record is replaced by an empty array so the flag lookups below still
		// run.
		if (u == null) {
			u = new EDynArray();
		}
		// If either value 5 or value 6 of attribute 1 is true, the entity is labelled Vendor;
		// otherwise it is Customer.
		if (!Tools.uniBoolean(u.get(1,5)) && !Tools.uniBoolean(u.get(1,6))) {
			ctype = "Customer";
		}
		else {
			ctype = "Vendor";
		}
		// 1 means create for the order, 2 for the customer or vendor. The menu row index plus one
		// gives that number, so a selection below row 0 gives less than 1 and returns here with
		// trackingID cleared.
		int jq_num = 2;
		if (!po_exp) {
			EDynArray items = new EDynArray("Create for Order"+VM+"Create for "+ctype);
			MenuTableDialog mtd = new MenuTableDialog(this, "Create Job Queue", items, items);
			mtd.setTableSize(200, 30);
			mtd.showDialog();
			jq_num = mtd.getSelectedRow()+1;
		}
		if (jq_num < 1) {
			trackingID = "";
			return;
		}
		try {
			EDynArray data = new EDynArray();
			data.set(1, oid);
			data.set(2, gen);
			// Line breaks in the comments become VM so each line is a separate value; position 4
			// is left unset.
			data.set(3, comments.getDisplayString().replace('\n', VM));
			data.set(5, po_exp);
			data.set(6, jq_num);
			EDynArray jq_data = getJobQData(data);
			TrackingLog log = TrackingLog.createNew(cus);
			log.setField(63, jq_data.get(1));
			log.setField(5, jq_data.get(5));
			CallTrackingEntry cte = new CallTrackingEntry(log); 
			// The tracking window is opened and its log ID captured before filing, so fileIt sends
			// the new ID at position 4. Any exception clears trackingID and skips the filing.
			EclipseWindowController.createWindow(this, cte);
			trackingID = log.getID();
			fileIt();
			// Once the save is done, closing afterwards will not prompt again.
			changed = fileFailed;
		}
		catch(Exception ex) {
			LOGGER.error("Failed to create and display the call tracking entry window.", ex);
			trackingID = "";
		}
	}
	/**
	 * Argument 2 is both input and output; on failure an array built from "" is returned instead.
	 */
	private EDynArray getJobQData(EDynArray data) {
		try {
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.EXPQ.JOBQ", 3);
			sub.setParentPane(this);
			sub.setArg(2, data);
			sub.call();
			return new EDynArray(sub.getArg(2));
		}
		catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine JAVA.EXPQ.JOBQ.", ex);
			return new EDynArray("");
		}
	}
	/**
	 * Passes oid, gen as a string, the update flag and data as arguments 0 to 3, and returns
	 * argument 3. A failure in update mode sets fileFailed and shows a message; in read mode it is
	 * only logged.
	 */
	private EDynArray callSubroutine(boolean update, EDynArray data) {
		try {
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.CALLINGQ.LOG", 4);
			sub.setParentPane(this);
			sub.setArg(0, oid);
			sub.setArg(1, ""+gen);
			sub.setArg(2, update);
			sub.setArg(3, data);
			sub.call();
			return new EDynArray(sub.getArg(3));
		}
		catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine JAVA.CALLINGQ.LOG.", ex);
			if (update) {
				fileFailed = true;
				EclipseOptionPane.showMessageDialog("fileIt", this, "Unable to save the call log");
			}
			return new EDynArray("");
		}
	}
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		}
		else if (cmd.equals("Create Job Queue")) {
			createJobQueue();
		}
		else if (cmd.equals("Save")) {
			// The flag is reset even with nothing to file; only a failed filing leaves the window
			// marked as changed.
			if (changed) {
				fileIt();	
			}
			changed = changed && fileFailed;

		}
	}
	/**
	 * Yes files, and if filing fails the window stays open with changed still set. No discards the
	 * edits. Any other answer keeps the window open.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);
			// 6 is the dialog's "save" answer
			if (op == EclipseOptionPane.YES_OPTION) {
				fileIt();
				if (fileFailed) {
					return false;
				}
				changed = false;
				return true;
			}
			else if (op == JOptionPane.NO_OPTION) {
				changed = false;
				return true;
			}
			else {
				return false;
			}
		}
		return true;
	}
	/**
	 * Fires for edits to next_call, mail_card and comments, the only inputs that register this
	 * pane.
	 */
	public void inputValueChanged(InputChangeEvent e) {
		changed = true;
	}
	private JLabel order_number, customer, PO_number, ship_date;
	private DateInput completed, last_call, next_call;
	private InputField mail_card;
	private TextAreaInput comments;
	/**
	 * Set by input edits; cleared by a successful save, a No answer at the close prompt, or a
	 * completed job-queue filing.
	 */
	private boolean changed = false;
	/**
	 * True only after the most recent update-mode call to JAVA.CALLINGQ.LOG failed.
	 */
	private boolean fileFailed = false;
	private String oid, cus;
	private int gen;
	/**
	 * Stays "" until a save or job-queue attempt builds it.
	 */
	private String ret_op = "";
	private boolean po_exp;
	/**
	 * Holds the ID of the tracking log created by createJobQueue, or "" when none was created or
	 * the creation failed.
	 */
	private String trackingID = "";
	// field and value mark delimiters of dynamic arrays
	private static final char FM = '\u00FE';
	private static final char VM = '\u00FD';
	private static final Logger LOGGER = Logger.getLogger(CallingQueueLog.class);
}
