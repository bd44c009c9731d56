/*
 * Edits the logged-in user's comments, or the company-wide comments, stored in the USER.DOCUMENTS
 * file under the keys "<userID>:DOCS" and "COMPANY:DOCS". In each record, attribute 1 lists the
 * comment IDs and attribute 2 holds each comment's text at the same value position. Choosing an ID
 * in comment_ID loads its text into the text area, and o_comment keeps that loaded text. Saving,
 * closing or editing compares the current text with o_comment to decide whether to offer a save.
 * The working arrays (user_docs, company_docs) take the edits, and original_user_docs and
 * original_company_docs are the baselines passed to Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

public class UserDocMaintenance extends ContentPane implements ActionListener,
		InputChangeListener {

	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		// Commands come from the File menu, the Options radio items and the New Comment button;
		// each if is tested in turn, so only the branch matching the label runs.
		if (cmd.equals("Save"))
			saveItem();
		if (cmd.equals("Copy"))
			copyItem();
		if (cmd.equals("Delete"))
			deleteUserComment();
		if (cmd.equals("Company Comments"))
			setValidation(company_docs);
		if (cmd.equals("User Comments"))
			setValidation(user_docs);
		if(cmd.equals("New Comment")) {
			// The ID field's drop-down is closed before the new-ID dialog opens over it.
			if (comment_ID.isPopupVisible())
				comment_ID.hidePopup();		
			newItem();
		}
		if (cmd.equals("Exit"))
			closeWindow();

	}// end actionPerfomed()

	protected void saveItem() {

		if (company.isSelected()) {
			// Save Company Comments

			String ID = "COMPANY:DOCS";
			// Value marks in the text are turned into subvalue marks, so a multi-line comment fits
			// in the single value that attribute 2 has for this ID.
			String com1 = Tools.replace(comment.getID(), EDynArray.AT_VM,
					EDynArray.AT_SVM);
			String comm_id = comment_ID.getDisplayString();
			// Finds the selected ID's position in attribute 1, and the text is stored at that same
			// position in attribute 2; any negative result is turned into -1.
			int place = company_docs.locate(comm_id, 1, 1);
			if (place < 0)
				place = -1;

			company_docs.set(2, place, com1);

			// firstRecord is set when setUpRecords had to create a missing record, so the first
			// save writes attributes 1 and 2 directly; later saves go through updateRecord against
			// the baseline.
			if (firstRecord) {
				Tools.writeRecord("USER.DOCUMENTS", "COMPANY:DOCS", company_docs
						.get(1), 1);
				Tools.writeRecord("USER.DOCUMENTS", "COMPANY:DOCS", company_docs
						.get(2), 2);

				firstRecord = false;
			} else {
				String reason = "";
				Tools.updateRecord(this, ID, company_docs,
						original_company_docs, false, reason,
						"USER.DOCUMENTS", false, true);
			}

			// Reloads both baselines, so the next update compares against what was just saved.
			resetValidation();
		} else {

			// Save User Comments

			String ID = EclipseSession.getUserID() + ":DOCS";
			String com1 = Tools.replace(comment.getID(), EDynArray.AT_VM,
					EDynArray.AT_SVM);
			// Unlike the company branch, the user branch strips carriage returns and refuses a
			// blank comment.
			com1 = Tools.replace(com1, "\r", "");
			String comm_id = comment_ID.getDisplayString();

			if (Tools.trim(com1).equals("")) {
				String msg = "Please enter a comment";
				EclipseOptionPane.showErrorMessage("EnterCommentError",this,msg,getTitle());
				return;
			}

			int place = user_docs.locate(comm_id, 1, 1);
			if (place < 0)
				place = -1;
			user_docs.set(2, place, com1);
			if (firstRecord) {
				Tools.writeRecord("USER.DOCUMENTS", EclipseSession.getUserID()
						+ ":DOCS", user_docs.get(1), 1);
				Tools.writeRecord("USER.DOCUMENTS", EclipseSession.getUserID()
						+ ":DOCS", user_docs.get(2), 2);

				firstRecord = false;
			} else {
				String reason = "";
				Tools.updateRecord(this, ID, user_docs,
						original_user_docs, false, reason, "USER.DOCUMENTS",
						false, true);
			}

			resetValidation();
		}

	}// end saveItem()

	/**
	 * Adds a new ID but keeps the current text in the text area, so saving stores a copy of that
	 * text under the new ID.
	 */
	protected void copyItem() {

		if (company.isSelected()) {
			newComment_ID = getNewID(company_docs);
			if (newComment_ID.trim().equals("")) {
				return;
			}
			// Only attribute 1 grows here; the text for the new ID is placed in attribute 2 when
			// saveItem finds this ID.
			company_docs.insert(1, -1, newComment_ID);
			setValidation(company_docs);
			comment_ID.setValue(newComment_ID);
		} else {
			newComment_ID = getNewID(user_docs);
			if (newComment_ID.trim().equals("")) {
				return;
			}
			user_docs.insert(1, -1, newComment_ID);
			setValidation(user_docs);
			comment_ID.setValue(newComment_ID);
		}
	}

	protected void newItem() {
		if (company.isSelected()) {
			newComment_ID = getNewID(company_docs);
			// If user cancels, return right away
			if (newComment_ID.trim().equals("")) {
				return;
			}
			company_docs.insert(1, -1, newComment_ID);
			setValidation(company_docs);
			comment_ID.setValue(newComment_ID);
			// The company branch calls clearValue() and the user branch calls clearValue(false).
			comment.clearValue();
		} else {
			newComment_ID = getNewID(user_docs);
			// If user cancels, return right away
			if (newComment_ID.trim().equals("")) {
				return;
			}
			user_docs.insert(1, -1, newComment_ID);
			setValidation(user_docs);
			comment_ID.setValue(newComment_ID);
			comment.clearValue(false);
		}
		// Makes ID and comment field editable for new comment.
		comment_ID.setEditable(true);
		comment.setEditable(true);
		comment.requestFocus();
	}

	/**
	 * Shows the ID dialog again until it is left empty or the ID passes the checks. It returns the
	 * ID in upper case, or "" when the dialog is left empty, which callers treat as a cancel.
	 */
	protected String getNewID(EDynArray CommentType) {

		InputField field = new InputField("new_field", null, 15, true);
		field.setPreferredWidth(20);

		boolean new_id_ok = false;
		EDynArray u = new EDynArray("");

		while (!new_id_ok) {
			u = EclipseOptionPane.showInputDialog("getNewID1",
					this, "Enter New ID", field,
					"New Message Group ID");

			if (u.get(1, 1).toString().equals("")) {
				new_id_ok = true;
			} else if (u.get(1, 1).toString().indexOf(' ') > 0) {
				String msg = "Comment ID cannot contain spaces.";
				EclipseOptionPane.showErrorMessage("getNewID2",
						this, msg, getTitle());
			} else if (CommentType.locate(u.get(1, 1).toString()
					.toUpperCase(), 1, 1) > 0) {
				String msg = u.get(1, 1).toString().toUpperCase()
						+ " has been assigned. Please choose another comment ID";
				EclipseOptionPane.showErrorMessage("getNewID4",
						this, msg, getTitle());
			} else {
				new_id_ok = true;
			}
		}// end while
		return u.get(1, 1).toString().toUpperCase();
	}

	public void deleteUserComment() {
		if (company.isSelected()) {
			String ID = "COMPANY:DOCS";
			String comm_id = comment_ID.getDisplayString();
			int place = company_docs.locate(comm_id, 1, 1);
			if (place < 0)
				return;
			// The ID and its text are removed at the same position, so the two attributes stay
			// aligned.
			company_docs.delete(1, place);
			company_docs.delete(2, place);
			String reason = "";
			Tools.updateRecord(this, ID, company_docs,
					original_company_docs, false, reason, "USER.DOCUMENTS",
					false, true);
			// The company branch rereads only its baseline and rebuilds the validation, while the
			// user branch calls resetScreen, which also clears both fields.
			original_company_docs = Tools.readRecord("USER.DOCUMENTS",
					"COMPANY:DOCS");
			setValidation(company_docs);

		} else {
			String ID = EclipseSession.getUserID() + ":DOCS";
			String comm_id = comment_ID.getDisplayString();
			int place = user_docs.locate(comm_id, 1, 1);
			if (place < 0)
				return;
			user_docs.delete(1, place);
			user_docs.delete(2, place);
			String reason = "";
			Tools.updateRecord(this, ID, user_docs,
					original_user_docs, false, reason, "USER.DOCUMENTS", false,
					true);		
			resetScreen();
		}
	}

	@Override
	public boolean windowCloseAllowed() {

		// A comment typed with no ID chosen has no place to go, so the close is refused and focus
		// moves to the ID field.
		if (!comment.getID().equals("")
				&& comment_ID.getDisplayString().equals("")) {
			String msg = "Please select a comment ID";
			String title = getTitle();
			EclipseOptionPane.showErrorMessage("SelectCommentIDError", this, msg,
					title);
			comment_ID.requestFocus();
			close_allowed = false;
			return close_allowed;
		}
		// save_checked skips the prompt when inputValueChanged has already asked about this same
		// change.
		if ((comment.getID() != null) && (!comment_ID.getDisplayString().equals(""))
				&& (!o_comment.equals(comment.getID())) && (!save_checked)) {
			close_allowed = verifySave();
		}
		// save_checked is cleared, so a prompt already answered in inputValueChanged is skipped on
		// this close attempt only.
		save_checked = false;
		// A refusal, either from here or from a Cancel stored earlier by inputValueChanged, is
		// returned once, and the flag goes back to true for the next attempt.
		if (!close_allowed) {
			close_allowed = true;
			return false;
		}

		return close_allowed;
	}

	/**
	 * Returns whether the pending action may go on. Cancel or closing the dialog stops it, No
	 * discards the edits by reloading the screen, and Yes saves first.
	 */
	private boolean verifySave() {
		boolean next_okay = true;
		int ans = EclipseOptionPane.showSaveDialog(this);
		switch (ans) {
		case EclipseOptionPane.CLOSED_OPTION:
		case EclipseOptionPane.CANCEL_OPTION:
			next_okay = false;
			break;
		case EclipseOptionPane.NO_OPTION:
			resetScreen();
			next_okay = true;
			break;
		case EclipseOptionPane.YES_OPTION:
			saveItem();
			next_okay = true;
			break;
		default:
			break;
		}

		return next_okay;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public java.awt.Component[] getExternalMenus() {
		com.obnedor.EMenu[] menu = new com.obnedor.EMenu[2];
		menu[0] = new com.obnedor.EMenu("File", 'F');
		// Only the Delete, Copy and Save labels here match a command tested in actionPerformed.
		menu[0].addItem("Append", 'A', 0, this);
		menu[0].addItem("Delete", 'D', 0, this);
		menu[0].addItem("Copy", 'C', 0, this);
		menu[0].addItem("Save", 'S', 0, this);
		menu[0].addExitItem(this);

		menu[1] = new com.obnedor.EMenu("Options");
		ButtonGroup b = new ButtonGroup();
		company = new JRadioButtonMenuItem("Company Comments");
		user = new JRadioButtonMenuItem("User Comments");

		b.add(company);
		b.add(user);
		menu[1].add(company);
		menu[1].add(user);
		company.addActionListener(this);
		// User Comments starts selected, which matches frameOpened loading the user validation.
		user.setSelected(true);
		user.addActionListener(this);

		return menu;
	}

	@Override
	public void frameOpened(com.obnedor.EclipseFrameEvent e) {
		setValidation(original_user_docs);

	}

	@Override
	public void inputValueChanged(com.obnedor.inputs.InputChangeEvent ie) {
		save_checked = false;
		Object src = ie.getSource();
		// An edit to the text is checked as soon as the text area reports a change. save_checked
		// then tells windowCloseAllowed that this change has already been handled.
		if ((src.equals(comment)) && (comment.getID() != null)
				&& (!comment_ID.getDisplayString().equals(""))
				&& (!o_comment.equals(comment.getID()))) {

			close_allowed = verifySave();
			save_checked = true;

		}
		if (src.equals(comment_ID)) {
			String id = ie.getNewID();
			// The ID field's new value is the stored text of the chosen comment. Subvalue marks
			// become line breaks for display, and o_comment takes the loaded text as the new point
			// of comparison.
			comment.setValue(id);
			comment.setDisplayString(Tools.replace(id, EDynArray.AT_SVM,
					System.getProperty("line.separator")));
			o_comment = comment.getID();
		}

	}// end inputValueChanged

	public void resetScreen() {
		comment.clearValue(false);
		comment_ID.clearValue();
		original_user_docs = Tools.readRecord("USER.DOCUMENTS",
				EclipseSession.getUserID() + ":DOCS");
		original_company_docs = Tools.readRecord("USER.DOCUMENTS",
		"COMPANY:DOCS");
		if (company.isSelected())
			setValidation(company_docs);
		else
			setValidation(user_docs);
		o_comment = comment.getID();
	}

	/**
	 * Does the same as resetScreen but leaves the fields as they are, so the saved comment stays
	 * on screen.
	 */
	public void resetValidation() {
		original_user_docs = Tools.readRecord("USER.DOCUMENTS",
				EclipseSession.getUserID() + ":DOCS");
		original_company_docs = Tools.readRecord("USER.DOCUMENTS",
		"COMPANY:DOCS");
		if (company.isSelected())
			setValidation(company_docs);
		else
			setValidation(user_docs);
		o_comment = comment.getID();
	}

	public void setValidation(EDynArray docs) {
		// Check for empty values in the arrays and handle them for validation.
		if ((docs.get(2).equals("")) && (docs.get(1).equals(""))) {
			comment_ID.setEditable(false);
			comment.setEditable(false);
		}
		// If the first ID has an empty text, a single space is put in its place before the
		// validation is built from it.
		if ((docs.get(2, 1).equals("")) && (!docs.get(1, 1).equals(""))) {
			docs.set(2, 1, " ");
		}

		// The validation pairs attribute 2 (texts) with attribute 1 (IDs), and the chosen ID's
		// text comes back through inputValueChanged.
		comment_ID.setValidation(new DataValidation(docs.get(2), docs.get(1)));
	}

	@Override
	public void initContent() {

		// Must run first, because it creates any missing record that the baseline reads below
		// depend on.
		setUpRecords();

		original_user_docs = Tools.readRecord("USER.DOCUMENTS",
				EclipseSession.getUserID() + ":DOCS");
		original_company_docs = Tools.readRecord("USER.DOCUMENTS",
				"COMPANY:DOCS");

		this.setLayout(new BorderLayout());

		JPanel toppanel = new JPanel(new BorderLayout());
		InputPanel inputpanel = new InputPanel();

		JLabel label = new JLabel("User ID  :  " + EclipseSession.getUserID());
		toppanel.add(label, BorderLayout.NORTH);

		comment_ID = new InputField("", new DataValidation(original_user_docs
				.get(2), original_user_docs.get(1)), -1, true);
		comment_ID.addInputChangeListener(this);
		inputpanel.add("Comment ID  ", comment_ID);
		toppanel.add(inputpanel, BorderLayout.CENTER);

		EButton new_button = new EButton("new_button", "New Comment");
		new_button.setMnemonic('n');
		new_button.addActionListener(this);
		// The button cannot take focus, so clicking it does not move focus away from or verify the
		// field being edited.
		new_button.setVerifyInputWhenFocusTarget(false);
		new_button.setFocusable(false);
		toppanel.add(new_button, BorderLayout.EAST);

		JPanel bottompanel = new JPanel(new BorderLayout());

		comment = new TextAreaInput("commentAreaInput", 10, 60);
		comment.addInputChangeListener(this);

		bottompanel.add(comment, BorderLayout.CENTER);

		this.add(toppanel, BorderLayout.NORTH);
		this.add(bottompanel, BorderLayout.CENTER);

		this.pack();
		this.setTitle("User Comments Maintenance");
	}// end initContent()

	/**
	 * Reads each record, creating it empty when it is missing. A single firstRecord flag covers
	 * both records.
	 */
	private void setUpRecords() {

		user_docs = null;
		user_docs = Tools.readRecord("USER.DOCUMENTS", EclipseSession.getUserID()
				+ ":DOCS");
		if (user_docs == null) {
			Tools.writeRecord("USER.DOCUMENTS", EclipseSession.getUserID()
					+ ":DOCS", "");
			user_docs = Tools.readRecord("USER.DOCUMENTS", EclipseSession
					.getUserID()
					+ ":DOCS");
			firstRecord = true;
		}

		company_docs = Tools.readRecord("USER.DOCUMENTS", "COMPANY:DOCS");
		if (company_docs == null) {
			Tools.writeRecord("USER.DOCUMENTS", "COMPANY:DOCS", "");
			company_docs = Tools.readRecord("USER.DOCUMENTS", "COMPANY:DOCS");
			firstRecord = true;
		}
	}

	protected InputField comment_ID;
	protected TextAreaInput comment;
	/**
	 * The comment text as last loaded or saved, compared with the text area to detect unsaved
	 * edits.
	 */
	protected String o_comment = "";

	protected EDynArray user_docs;
	protected EDynArray company_docs;

	/**
	 * Baselines reread after each save or delete and passed to Tools.updateRecord as the old
	 * record.
	 */
	protected EDynArray original_user_docs;
	protected EDynArray original_company_docs;

	protected JRadioButtonMenuItem company;
	protected JRadioButtonMenuItem user;
	protected String newComment_ID;

	/**
	 * Set when setUpRecords creates a record and cleared by the first save.
	 */
	private boolean firstRecord = false;
	/**
	 * Shared between windowCloseAllowed, inputValueChanged and verifySave, so a Cancel given
	 * during editing can refuse the next close.
	 */
	boolean close_allowed = true;
	boolean save_checked = false;

}// end class
