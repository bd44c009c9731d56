/*
 * Edits one append (comment) or the description of a call-tracking log in a Swing pane, then
 * writes the result back into the log's numbered fields. The caller picks the target with
 * display(): a negative offset starts a new append, zero edits the description, and a positive
 * offset edits a stored append. display() loads text, type, recipients, status and next action
 * into the inputs. Menu actions and input-change events then change the recipients, status, text,
 * keywords and secure list; keywords and the secure list stay pending in fields until fileIt()
 * copies them, with the text, into the log. isChanged() compares the inputs with the stored
 * values, windowCloseAllowed() uses it to offer a save, and getReturnValue() reports whether
 * anything was filed.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.UserCommentMaintenance;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Content pane that handles both its menu items and its input-change events; one instance stays
 * bound to the single tracking log passed to its constructor.
 */
public class CallTrackingAppend extends ContentPane implements ActionListener, InputChangeListener
{
	/**
	 * Outcome of the close prompt: OK_OPTION after saving, CANCEL_OPTION after discarding, null
	 * until one of them is chosen.
	 */
	protected String return_value;
	/**
	 * Set by fileIt once a change has been written; reset by frameOpened and display.
	 */
	protected boolean any_change;
	/**
	 * True only when display was given a negative offset; makes fileIt record author, date and
	 * time.
	 */
	protected boolean new_item;
	protected TrackingLog tracking_log;
	/**
	 * Pending keyword text; null means not edited, so fileIt leaves field 32 alone.
	 */
	protected String key_words;
	/**
	 * Pending secure list; null means not edited, so fileIt leaves field 35 alone.
	 */
	protected EDynArray secure_list;
	/**
	 * Value position of the edited append inside the per-append fields; 0 selects the description
	 * instead.
	 */
	protected int offset;

	protected ECheckBoxMenuItem internal_append;
	protected ECheckBoxMenuItem external_append;
	protected ECheckBoxMenuItem secure_append;

	protected TextAreaInput text_area;
	protected JLabel append_label;

	/**
	 * Built on the first editUserList call and reused after that.
	 */
	protected MultipleInputDialog secure_list_dialog;

	protected ToUserInput user_input;
	protected InputField status_input;
	protected InputField next_action_input;

	/**
	 * The constructor.
	 */
	public CallTrackingAppend(TrackingLog log)
	{
		tracking_log = log;
		if (tracking_log != null)
		{
			// getTitle, frameOpened, display and fileIt all read tracking_log without a null
			// check, so a log must be supplied before the pane is shown.
			setActiveID("TRACKER_ID", tracking_log.getID());
			setActiveID("ACTIVE_ID", tracking_log.getID());
		}
		createContent();
	}

	/**
	 * Gets the return value.
	 * @return "Update" if a change was filed, otherwise the stored
	 * return value ("Ok" or "Cancel").
	 */
	@Override
	public String getReturnValue()
	{
		// any_change takes precedence. If a save happened earlier, the caller sees UPDATE_OPTION
		// even when the window is later closed with No.
		return any_change ? UPDATE_OPTION : return_value;
	}

	/**
	 * Gets the title
	 * @return the title
	 */
	@Override
	public String getTitle()
	{
		return "Append Comment - " + tracking_log.getID();
	}

	/**
	 * We have external menus.
	 * @return <b>true</b>
	 */
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Gets the menu.
	 * @return the menu
	 */
	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menu = new EMenu[3];
		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
		menu[0].addSeparator();
		menu[0].addItem("Set Tab Size", KeyEvent.VK_T, 0, this, true, true);
		menu[0].addSeparator();
		menu[0].addItem("Select Comment", KeyEvent.VK_C, KeyEvent.VK_S, this, true, true);
		menu[0].addItem("Edit Comments", KeyEvent.VK_E, KeyEvent.VK_E, this, true, true);
		menu[0].addItem("Keywords", KeyEvent.VK_K, 0, this, true, true);
		menu[0].addItem("Secure List", KeyEvent.VK_L, KeyEvent.VK_L, this, true, true);
		menu[0].addSeparator();
		menu[0].addExitItem(this);
		menu[2] = new EMenu("Add Cross-Reference", 'C', this, this);
		menu[2].addItem("Product",  KeyEvent.VK_P, 0, this, true, true);
		menu[2].addItem("Entity",   KeyEvent.VK_E, 0, this, true, true);
		menu[2].addItem("Tracker",  KeyEvent.VK_T, 0, this, true, true);
		menu[2].addItem("Order",    KeyEvent.VK_O, 0, this, true, true);
		menu[1] = new EMenu("Append Type");
		menu[1].setMnemonic('A');

		// The group keeps at most one type item selected at a time; getAppendType and
		// setAppendLabel read whichever one is selected.
		ButtonGroup group = new ButtonGroup();
		group.add(internal_append);
		group.add(external_append);
		group.add(secure_append);

		menu[1].add(internal_append);
		menu[1].add(external_append);
		menu[1].add(secure_append);

		return menu;
	}

	/**
	 * Frame opened.  Initialize.
	 * @param evt The event
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// Clears pending keyword and secure-list edits so a reopened pane does not file stale
		// values.
		key_words = null;
		return_value = null;
		any_change = false;
		secure_list = null;

		setViewOnly(tracking_log.isViewOnly());
	}

	/**
	 * Tests if the window can be closed.
	 * @return <b>true</b> if the window can be closed, <b>false</b> otherwise
	 */
	@Override
	public boolean windowCloseAllowed()
	{
		// The save prompt appears only when isChanged finds a difference; an empty text area
		// counts as unchanged.
		if (isChanged())
		{
			int result = EclipseOptionPane.showSaveDialog("CallTrackingAppendSave", this);
			switch (result)
			{
				case EclipseOptionPane.YES_OPTION:
					// Saving is refused while a required field is blank; the To field is required
					// only when dev_flag is set. Focus returns to To and the window stays open.
					if (!checkRequiredFields())
					{
						user_input.requestFocus();
						return false;
					}
					fileIt();
					return_value = OK_OPTION;
					return true;

				case EclipseOptionPane.NO_OPTION:
					return_value = CANCEL_OPTION;
					return true;

				// Any other answer, such as cancelling the prompt, keeps the window open.
				default:
					return false;
			}
		}
		return true;
	}

	/**
	 * Action Performed
	 * @param evt The event
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		Object src = evt.getSource();

		// Type items are matched by source before any action command is checked, so their labels
		// never reach the command chain below.
		if (src instanceof ECheckBoxMenuItem)
		{
			// Choosing Secure opens the secure list at once; if the edited list is non-empty,
			// editUserList selects secure_append itself.
			if (src.equals(secure_append))
				editUserList();

			setAppendLabel();

			// External always addresses CLIENT and disables status and next action.
			if (src.equals(external_append) && external_append.isSelected())
			{
				user_input.setValue("CLIENT");
				status_input.setEnabled(false);
				next_action_input.setEnabled(false);
			}
			else if (src.equals(internal_append) && internal_append.isSelected())
			{
				if (user_input.getID().equals("CLIENT"))
					user_input.setValue("");

				// For the description (offset 0), status and next action stay as display left
				// them. Otherwise status is enabled only for one non-empty recipient other than
				// NOTE or CLIENT, because fileIt writes status to a single forward-list entry.
				if (offset != 0)
				{
					String id = user_input.getID();
					next_action_input.setEnabled(true);
					status_input.setEnabled(!id.equals("") && Tools.dcount(id, '\u00fd') == 1 &&
					  !id.equals("NOTE") && !id.equals("CLIENT"));
				}
			}
		}
		else if (command.equals("Save"))
			fileIt();
		else if (command.equals("Keywords"))
			editKeywords();
		else if (command.equals("Secure List"))
			editUserList();
		else if (command.equals("Exit"))
			closeWindow();
		else if (command.equals("Product"))
			addProduct();
		else if (command.equals("Tracker"))
			addTracker();
		else if (command.equals("Contact"))
			addContact();
		else if (command.equals("Entity"))
			addEntity();
		else if (command.equals("Select Comment"))
			selectComment();
		else if (command.equals("Set Tab Size"))
			setTabSize();
		else if (command.equals("Edit Comments"))
			editComments();
	}

	/**
	 *  Bring up a dialog to set the Tab Size.
	 */
	protected void setTabSize()
	{
		int tab_size = text_area.getTabSize();
		String message = "Enter new tab size";
		NumberInput input = new NumberInput("sizeInput", 0);
		input.setID("" +  tab_size);
		EDynArray ans = EclipseOptionPane.showInputDialog("Set_Tab_Size", this, message, input);
		// An empty first value in the answer means the dialog was cancelled.
		if (!ans.equals(1, 1, 1, ""))
		{
			int new_size = (int)input.getLongValue();
			if (new_size != tab_size)
			{
				text_area.setTabSize(new_size);
				// Stored as a screen setting so that initContent applies the same size next time.
				setScreenSetting("tab_size", "" + new_size);
			}
		}
	}

	/**
	 *  Select the comment.
	 */
	protected void selectComment()
	{
		try
		{
			// The subroutine returns its list in argument 0. Value i of attribute 1 is one
			// comment: subvalue 1 is its ID, and subvalue 2, once raised, holds the table text in
			// part 1 and the text to insert in part 2.
			EclipseSubroutine sbr = new EclipseSubroutine("SEL.USER.DOC", 1);
			sbr.call();
			EDynArray ids = new EDynArray(sbr.getArg(0));
			EDynArray disp = new EDynArray();
			EDynArray table_ids = new EDynArray();

			for (int i = 1; i <= ids.dcount(1); i++)
			{
				String id = ids.toString(1, i, 1);
				table_ids.set(1, i, ids.get(1, i, 1));
				id = id.replace('\u00FC', '\n');
				int length = id.length();

				// Pads the ID to 8 characters so the second column lines up and substring(0, 2)
				// cannot fail; for example, "ABC" becomes "ABC     ".
				if (length < 8)
					for (int j = 0; j < 8 - length; j++)
						id = id + " ";

				String temp = id.substring(0, 2);

				// IDs starting with "C~" lose that prefix and get "* " to match the "(*)" in the
				// title; other IDs get two spaces so both kinds stay aligned. For example,
				// "C~GREET" padded to "C~GREET " shows as "* GREET ".
				if (temp.equals("C~"))
					id = "* " + id.substring(2);
				else
					id = "  " + id;

				String tmp = id + "        " + ids.raiseString(1, i, 2, 1);

				disp.set(1, i, tmp);
			}

			MenuTableDialog mtd = new MenuTableDialog
				(this, "User / Company(*) Defined Comments", new EDynArray("Comments"), disp, table_ids);
			mtd.setTableSize(400, 100);
			mtd.showDialog();
			// A negative row means the dialog closed with nothing selected.
			int ret_val = mtd.getSelectedRow();

			if (ret_val >= 0)
			{
				// The text is treated as a dynamic array whose attribute-1 values are lines, so
				// the chosen text becomes a new line near the caret.
				EDynArray tid = new EDynArray(text_area.getID());
				JTextArea area = text_area.getTextArea();
				int line = 0;
				boolean line_start = false;

				try
				{
					int caret_pos = area.getCaretPosition();
					// If the caret lookup throws, line stays 0 and the text is still inserted,
					// ahead of the first line.
					line = area.getLineOfOffset(caret_pos);

					if (caret_pos == area.getLineStartOffset(line))
						line_start = true;
				}
				catch (Exception ex)
				{
				}

				line++;
				String new_text = ids.raiseString(1, ret_val + 1, 2, 2);

				if (!line_start)
					tid.insert(1, line + 1, new_text);
				else
					tid.insert(1, line, new_text);

				text_area.setID(tid.toString());
			}
		}
		catch (SessionException ue)
		{
			LOGGER.error("Failed to complete call to subroutine SEL.USER.DOC.", ue);
		}
	}

	/**
	 *  Bring up the comment maintenance menu
	 */
	protected void editComments()
	{
		UserCommentMaintenance cmt_maint = new UserCommentMaintenance();
		String comment = EclipseWindowController.showDialog(this, cmt_maint, true);

		// An empty result means no comment was chosen.
		if (!comment.equals(""))
		{
			EDynArray tid = new EDynArray(text_area.getID());
			tid.set(1, -1, comment);	// Append the chosen comment as a new line
			text_area.setID(tid.toString());
		}
	}

	/**
	 *  Add a product to the text
	 */
	protected void addProduct()
	{
		// called from the menu add cross reference
		InputField inp = new InputField("", new ProductValidation(),-1, true);
		inp.setPreferredWidth(20);
		EDynArray result = EclipseOptionPane.showInputDialog("Enter_Product", this,
		  "Enter the product", inp, "Product Xref");
		// The entered ID is in attribute 1 of the result. It is appended to the text as a new
		// value with a PN# prefix; trackers and contacts use AL#, and entities use CN#.
		if (result != null && !result.equals(1, ""))
		{
			text_area.setID(text_area.getID() + "\u00fdPN#" + result.toString(1));
		}
	}

	/**
	 *  Add a tracker to the text
	 */
	protected void addTracker()
	{
		// called from the menu add cross reference
		InputField inp = new InputField("", new CallTrackingValidation(this),-1, true);
		inp.setPreferredWidth(20);
		EDynArray result = EclipseOptionPane.showInputDialog("Enter_Tracker", this,
		  "Enter the tracker", inp, "Call Tracking Xref");
		if (result != null && !result.equals(1, ""))
		{
			text_area.setID(text_area.getID() + "\u00fdAL#" + result.toString(1));
		}
	}

	/**
	 * Add a contact to the text - not currently used.
	 */
	protected void addContact()
	{
		ContactValidation contact_val = new ContactValidation("S:VERF.CONTACT.ID", "CALL SEL.CONV.CONTACT.SHORT");

		InputField	inp	= new InputField("", contact_val,-1, true);
		inp.setPreferredWidth(20);
		EDynArray result = EclipseOptionPane.showInputDialog("Enter_Contact", this, "Enter the contact", inp, "Call Tracking Xref");

		if (result != null && !result.equals(1, ""))
			text_area.setID(text_area.getID() + "\u00fdAL#" + result.toString(1));
	}

	/**
	 * Add an entity to the text.
	 */
	protected void addEntity()
	{
		// called from the menu add cross reference
    	Validation entity_val = new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1");
		InputField inp = new InputField("", entity_val, -1, true);
		inp.setPreferredWidth(20);
		EDynArray result = EclipseOptionPane.showInputDialog("Enter_Entity", this, "Enter the entity", inp, "Call Tracking Xref");

		if (result != null && !result.equals(1, ""))
			text_area.setID(text_area.getID() + "\u00fdCN#" + result.toString(1));
	}

	/**
	 *  File the append back to the tracker
	 */
	protected void fileIt()
	{
		int x;
		EDynArray date_time;
		String f_user = EclipseSession.getUserID();

		// When the log names someone to notify, that name replaces the session user as author and
		// as the default secure-list member.
		if (tracking_log.getNameToNotify() != null)
			f_user = tracking_log.getNameToNotify();

		boolean changed = isChanged();
		// any_change only accumulates, so a later save with no changes does not clear it.
		any_change = changed || any_change;

		// Log has been changed
		if (changed)
		{
			// Pending edits are cleared once written, so isChanged stops counting them and a
			// second save does not write them again.
			if (key_words != null)
			{
				tracking_log.setField(32, key_words);
				key_words = null;
			}

			if (secure_list != null)
			{
				// Stored with Tools.lower, matching the Tools.raise that editUserList and display
				// apply when reading it back.
				tracking_log.setField(35, offset, Tools.lower(secure_list));
				secure_list = null;
			}

			// Make sure a secure list exists
			if (secure_append.isSelected() && tracking_log.getField(35, offset).toString().equals(""))
				tracking_log.setField(35, offset, f_user);

			// Offset 0 writes only the description field; any other offset writes that append's
			// text and type at its position.
			if (offset == 0)	// Description
				tracking_log.setField(5, text_area.getID());
			else
			{
				tracking_log.setField(23, offset, Tools.lower(text_area.getID()));
				tracking_log.setField(24, offset, getAppendType());
			}

			// The recipients are written at this offset. Each one missing from the forward list
			// (field 8) is inserted at the position locate reports, with status "Newitem"; NOTE
			// and CLIENT are skipped.
			EDynArray to_ids = new EDynArray(user_input.getID());

			if (!to_ids.equals(""))
			{
				tracking_log.setField(100, offset, to_ids.lower(1));
				int ct = to_ids.dcount(1);

				for (int i = 1; i <= ct; i++)
				{
					x = Tools.locate(to_ids.toString(1, i), tracking_log.getField(8), 1, 0);

					if ((x < 0) && !(to_ids.toString(1, i).equals("NOTE")) &&
					  !(to_ids.toString(1, i).equals("CLIENT")))
					{
						// Not on the forward list yet: add at the insert position
						x *= -1;
						tracking_log.setField(8, x, to_ids.toString(1,i));
						tracking_log.setField(9, x, "Newitem");
					}
				}

				// Users accepted through the next-action prompt are added the same way, but only
				// on this branch, that is, when To is not empty.
				if (!new_follow_bys.equals(""))
				{
					int follow_ct;
					follow_ct = new_follow_bys.dcount(1);

					for (int i = 1; i <= follow_ct; i++)
					{
						x = Tools.locate(new_follow_bys.toString(1, i), tracking_log.getField(8), 1, 0);

						if (x < 0)
						{
							x *= -1;
							tracking_log.setField(8, x, new_follow_bys.toString(1, i));
							tracking_log.setField(9, x, "Newitem");
						}
					}
				}
			}
			else
				tracking_log.setField(100, offset, "");

			// Author, host date and host time are stamped only for new appends, so editing an old
			// append keeps its original stamp.
			if (new_item)
			{
				date_time = ToolsDateTime.getHostDateTime();
				String date = date_time.toString(1);
				String time = date_time.toString(2);
				tracking_log.setField(25, offset, f_user);
				tracking_log.setField(21, offset, date);
				tracking_log.setField(22, offset, time);
			}

			// Next action is a single log-wide field, not stored per offset; an empty input keeps
			// the stored value.
			if (!next_action_input.getID().equals(""))
				tracking_log.setField(30, next_action_input.getID());

			// Status is written to the forward-list entry that matches the whole To value; if no
			// entry matches, nothing is written.
			if (!status_input.getID().equals(""))
			{
				f_user = user_input.getID();
				int pos = Tools.locate(f_user, tracking_log.getField(8), 1, 0);

				if (pos > 0)
					tracking_log.setField(9, pos, status_input.getID());
			}
		}
	}

	/**
	 *  @return true if the text, type, or user has changed; false otherwise
	 */
	protected boolean isChanged()
	{
		// Returns false for an empty text area before pending keywords or secure list are
		// considered.
		if (text_area.getID().equals(""))
			return false;

 		if (key_words != null)
 			return true;

		if (secure_list != null)
			return true;

		// Changed if the text differs
		String old_comment = getComment().replace('\u00fd', ' ');
		String new_comment = text_area.getID().replace('\u00fd', ' ');

		if (!old_comment.equals(new_comment))
	  		return true;

		String old_type = tracking_log.getField(24, offset).toString();
		String new_type = getAppendType();

		// The type of the description is not compared
		if (!new_type.equals(old_type))
		{
			// For the description a type difference is ignored, since display forces External
			// there.
			if (offset != 0)
				return true;
		}

		// Check user
		String users = tracking_log.getField(100, offset).toString();

		// Recipients are compared in lowered form, the form fileIt stores; the description skips
		// this check.
		if (offset != 0)
		{
			if (!users.equals(Tools.lower(user_input.getID())))
				return true;
		}

		return false;
	}

	/**
	 * Gets the append type
	 * @return one of "X" = External, "P" = secure, or "I" = internal
	 */
	protected String getAppendType()
	{
		if (external_append.isSelected())
			return "X";
		else if (secure_append.isSelected())
			return "P";
		// With neither External nor Secure selected, including when nothing is selected, the type
		// is internal.
		return "I";
	}

	/**
	 *  Edit the keywords dialog
	 */
	protected void editKeywords()
	{
		String words;

		// Reopening the dialog shows the pending text rather than the stored value.
		if (key_words == null)
			words = tracking_log.getField(32).toString();
		else
			words = key_words;

		TextAreaDialog key_words_dialog = new TextAreaDialog("keyWords", "Key Words", 5, 80, isViewOnly());
		key_words_dialog.setID(words);
		String result = EclipseWindowController.showDialog(this, key_words_dialog, true);

		if (result.equals("OK"))
		{
			String old_key_words = tracking_log.getField(32).toString();

			// Once keywords are pending, every OK replaces them. Before that, only text that
			// differs from the stored value becomes pending, so OK without edits leaves key_words
			// null.
			if (key_words != null || !key_words_dialog.getID().equals(old_key_words))
				key_words = key_words_dialog.getID();
		}
	}

	/**
	 *  Edit the secure list dialog
	 */
	protected void editUserList()
	{
		if (secure_list_dialog == null)
		{
			// The list accepts the same user IDs and job-queue entries as the next-action field.
			secure_list_dialog = new MultipleInputDialog("secureList", "Secure List", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), 5, 40);
			secure_list_dialog.setViewOnly(isViewOnly());
		}

		EDynArray ids;

		if (secure_list == null)
			ids = new EDynArray(Tools.raise(tracking_log.getField(35, offset)));
		else
			ids = secure_list;

		if (ids.toString().equals(""))
	 		ids.set(1, EclipseSession.getUserID());

		secure_list_dialog.setData(ids);
		String result = EclipseWindowController.showDialog(this, secure_list_dialog, true);

		if (result.equals("OK"))
		{
			String old = Tools.raise(tracking_log.getField(35, offset));
			EDynArray list = secure_list_dialog.getData();

			// Same pending rule as editKeywords: only a real change, or an already pending list,
			// is kept.
			if (secure_list != null || !list.toString().equals(old))
				secure_list = list;

			// A non-empty pending list switches the type to Secure, and the label is then
			// refreshed.
			if (secure_list != null)
				if (!secure_list.toString().equals(""))
					secure_append.setSelected(true);

			setAppendLabel();
		}
	}

	/**
	 *  Set the append label correctly based on the setting
	 */
	protected void setAppendLabel()
	{
		// Checked in the order external, internal, secure; with none selected the label keeps its
		// previous text.
		if (external_append.isSelected())
		{
			append_label.setText("External Append");
			append_label.setForeground(Color.red);
		}
		else if (internal_append.isSelected())
		{
			append_label.setText("Internal Append");
			append_label.setForeground(Color.blue);
		}
		else if (secure_append.isSelected())
		{
			append_label.setText("Secure Append");
			append_label.setForeground(new Color(0, 127, 0));
		}
	}

	/**
	 *  Display the tracking log.  This is done to display an existing
	 *  old comment.
	 *  @param offs The offset of the comment
	 */
	public void display(int offs)
	{
		// Stored appends load their own type and text, so "I" and the empty comment matter only
		// for a negative offset.
		display(offs, "I", "");
	}

	/**
	 *  Display a new or existing comment.  A new comment
	 *  can be given an initial comment and type.
	 *  @param offs The offset of the comment
	 *  @param init_type The initial append type.  This is one of
	 *                   "X" = External, "P" = secure, or "I" = internal
	 *  @param init_comment The initial comment.
	 */
	public void display(int offs, String init_type, String init_comment)
	{
		// Save the offset: a negative offset is a new item
		offset = offs;
		any_change = false;
		new_item = false;

		if (offset < 0)
		{
			new_item = true;
			// A new append goes one past the number of values in field 25; for example, 3 stored
			// authors gives offset 4. The inputs are then cleared for fresh entry.
			offset = tracking_log.getField(25).dcount(1) + 1;
			selectAppendType(init_type);
			text_area.setID(init_comment);
			user_input.setValue("");
			status_input.setValue("");
			user_input.setEnabled(true);
			status_input.setEnabled(true);
			setDefaultFocus(user_input);
		}
		else if (offset == 0)	// Description is always external
		{
			// The description needs no recipient: To is made optional and removed from the
			// required fields, and the type is fixed to External with To, status and next action
			// disabled.
			user_input.setNullsAllowed(true);
			removeRequiredField(user_input);
			external_append.setSelected(true);
			user_input.setEnabled(false);
			next_action_input.setEnabled(false);
			status_input.setEnabled(false);
			text_area.setID(getComment());
			user_input.setValue("");
			next_action_input.setValue("");
			setDefaultFocus(text_area);
		}
		else
		{
			selectAppendType(tracking_log.getField(24, offset).toString());
			text_area.setID(getComment());
			EDynArray id = tracking_log.getField(100, offset);
			user_input.setValue(Tools.raise(id));

			// As in actionPerformed, status is editable only for one recipient other than NOTE or
			// CLIENT. Its value comes from that user's forward-list entry, and its choices come
			// from setStatusValidation.
			if ((Tools.dcount(user_input.getID(), '\u00fd') < 2) &&
			    !user_input.getID().equals("NOTE") &&
			    !user_input.getID().equals("CLIENT"))
			{
				String user = user_input.getID();
				setStatusValidation(user);
				int pos = Tools.locate(user, tracking_log.getField(8), 1, 0);

				if (pos > 0)
				{
					status_input.setValue(tracking_log.getField(9, pos).toString());
				}
				status_input.setEnabled(true);
			}
			else
				status_input.setEnabled(false);

			setDefaultFocus(text_area);
		}

		// Runs for all three cases, so for the description it replaces the empty value set above
		// with the stored next action.
		next_action_input.setValue(tracking_log.getField(30).toString());
		setAppendLabel();
	}

	/**
	 *  If the append type is "X", set the radio button for External
	 *  If the append type is "P", set the radio button for Secure
	 *  Otherwise, set the radio button for Internal
	 *  @param t The append type
	 */
	protected void selectAppendType(String t)
	{
		// Any other value, such as an empty stored type, selects Internal.
		if (t.equals("X"))
			external_append.setState(true);
		else if (t.equals("P"))
			secure_append.setState(true);
		else
			internal_append.setState(true);
	}

	/**
	 *  Get the comment
	 *  @return the description if the offset is 0, or the text at the field
	 *  with the defined offset otherwise
	 */
	protected String getComment()
	{
		if (offset == 0)
			return tracking_log.getField(5).toString();

		// Append text is raised for display; the description is returned as stored.
		return Tools.raise(tracking_log.getField(23, offset));
	}

	/**
	 * Initialize the content.
	 */
	@Override
	public void initContent()
	{
		// Tab size
		int tab_size = Tools.uniInt(getScreenSetting("tab_size"));

		// A missing or non-positive setting falls back to 4; for example, a saved size of 0 from
		// setTabSize opens as 4.
		if (tab_size < 1)
			tab_size = 4;

		text_area.setTabSize(tab_size);
	}

	protected void createContent()
	{
		Object val = StaticDataManager.getData("$ECLIPSE.ACCOUNT$");
		// The static value is cast and unboxed to a boolean; it decides whether To is a required
		// field.
		dev_flag = (Boolean)val;
		text_area = new TextAreaInput("IN.MSG", 7, 77);
		text_area.setFont(EclipseFontManager.getEclipseMonoSpacedFont().deriveFont(Font.PLAIN));
		text_area.setUseTabs(true);
		text_area.addInputChangeListener(this);
		addViewOnlyComponent(text_area);
		user_input = new ToUserInput();
		addViewOnlyComponent(user_input);
		if (dev_flag)
		{
			addRequiredField(user_input, "To field can not be blank !");
		}
		user_input.addInputChangeListener(this);
		// This validation is a placeholder that setStatusValidation replaces once a user is known.
		status_input = new InputField("IN.PRI.INP", new Validation("  ", "MCU"), -1, true);
		addViewOnlyComponent(status_input);
		status_input.addInputChangeListener(this);
		status_input.setPreferredWidth(8);
		next_action_input = new InputField("IN.NEXT.ACTION", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), -1, true);
		addViewOnlyComponent(next_action_input);
		next_action_input.addInputChangeListener(this);
		// A single grid row. Labels keep fixed width, To and Next Action share spare width
		// equally, and Status takes a 0.3 share.
		JPanel ip = new JPanel(new GridBagLayout());
    	GridBagConstraints gc = Tools.createConstraints();
    	gc.gridx = 0;
    	gc.weightx = 0; // Fixed size
		gc.gridy = 0;
    	ip.add(Tools.createLabel("To", 'T', user_input), gc);
		gc.gridx++;
		gc.weightx = 1;
		ip.add(user_input, gc);
		gc.gridx++;
		gc.weightx = 0;
		ip.add(Tools.createLabel("Status", 'S', status_input), gc);
		gc.gridx++;
		gc.weightx = 0.3;
		ip.add(status_input, gc);
		gc.gridx++;
		gc.weightx = 0;
		ip.add(Tools.createLabel("Next Action", 'N', next_action_input), gc);
		gc.gridx++;
		gc.weightx = 1;
		ip.add(next_action_input, gc);
		ip.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));

		internal_append = new ECheckBoxMenuItem("Internal");
		external_append = new ECheckBoxMenuItem("External");
		secure_append   = new ECheckBoxMenuItem("Secure");

		internal_append.addActionListener(this);
		internal_append.setMnemonic('I');
		external_append.addActionListener(this);
		external_append.setMnemonic('E');
		secure_append.addActionListener(this);
		secure_append.setMnemonic('S');

		addViewOnlyComponent(text_area);
		addViewOnlyComponent(user_input);
		addViewOnlyComponent(internal_append);
		addViewOnlyComponent(external_append);
		addViewOnlyComponent(secure_append);

		setLayout(new BorderLayout());
		add(ip, BorderLayout.NORTH);
		add(text_area, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar status_bar = new EclipseStatusBar();
		// setAppendLabel writes to this label, so createStatusBar must run before any type change.
		append_label = new JLabel();
		status_bar.add(append_label, 1.0);
		return status_bar;
	}

	@Override
	public void inputValueChanged(InputChangeEvent e)
	{
        String new_id = e.getNewID();

        if (e.getSource().equals(user_input))
        {
			// A To value enables status only when it is a single, non-empty user other than NOTE
			// or CLIENT.
			status_input.setEnabled(true);
			String user = new_id;
			setStatusValidation(user);

			if (new_id.equals("") || (Tools.dcount(new_id, '\u00fd') != 1) || new_id.equals("NOTE") ||
			    new_id.equals("CLIENT"))
				status_input.setEnabled(false);
			else
				status_input.setEnabled(true);

			// ALL.LIST or ALL expands To into the whole forward list and disables status.
			if (new_id.equals("ALL.LIST") || new_id.equals("ALL"))
			{
				user_input.setValue(tracking_log.getField(8));
				status_input.setEnabled(false);
			}

			// *MULTI* clears To and opens the multi-select list.
			if (new_id.equals("*MULTI*"))
			{
				user_input.setValue("");
				user_input.doMultiSelect();
			}

			// Addressing CLIENT switches the append to External.
			if (new_id.equals("CLIENT"))
			{
				external_append.setSelected(true);
				setAppendLabel();
			}
		}

        if (e.getSource().equals(user_input))
        {
  			// Prompt - add to text
			if (text_area.getID().equals("") && !new_id.equals("") &&
		    	!new_id.equals("ALL.LIST") && !new_id.equals("*MULTI*") &&
		    	!new_id.equals("ALL") && !new_id.equals("CLIENT"))
			{
				status_input.setValue("Newitem");
				String dummy;
				dummy = new_id.replace('\u00fd', ',');
				StringBuffer list = new StringBuffer(dummy);
				int len = list.length();

				for (int i = 0; i < len; i++)
				{
					if (list.charAt(i) == ',')
					{
						list.insert(i + 1, ' ');
						len++;
					}
				}
				text_area.setID(list.toString() + ", ");
			}
        }
        else if (e.getSource().equals(next_action_input))
        {
			// A next-action user must be on the forward list or among the To users; if not, the
			// user is asked. Yes queues the name for fileIt, and No clears the field and returns
			// focus to it.
			EDynArray follow_bys = tracking_log.getField(8);
			int pos;
			EDynArray to_users = new EDynArray(user_input.getID());

			if (!new_id.equals("") && !new_id.equals("CLIENT"))
			{
				pos = Tools.locate(new_id, follow_bys, 1, 0);

				if (pos < 0)
					pos = Tools.locate(new_id, to_users, 1, 0);

				if (pos < 0)
				{
					int op = EclipseOptionPane.showConfirmDialog(
						"Add_To_Forward", this, new_id + " is not on the forward list. " +
						"Do you want to add this user to the forward list?",
						getTitle(), EclipseOptionPane.YES_NO_OPTION);

					if (op != EclipseOptionPane.YES_OPTION)
					{
						next_action_input.setValue("");
						next_action_input.requestFocus();
					}
					else
						new_follow_bys.set(1, -1, new_id);
				}
			}
		}
	}

	private void setStatusValidation(String user)
	{
		// Does nothing for an empty user, keeping the current status and validation.
		if (user == null || user.equals(""))
			return;
		int pos = Tools.locate(user, tracking_log.getField(8), 1, 0);
		String stat = "";

		// Preloads the user's current status from the forward list when the user is on it.
		if (pos > 0)
		{
			stat = tracking_log.getField(9, pos).toString();
			status_input.setValue(stat);
		}

		// Reads a user-specific status list and the general list; a missing record counts as
		// empty.
		EDynArray tst = Tools.readControlRecord("VALID.UQ.STATUSES:" + user);

		if (tst == null)
			tst = new EDynArray();
		else
			tst = tst.get(1);

		EDynArray val = Tools.readControlRecord("VALID.UQ.STATUSES");

		if (val == null)
			val = new EDynArray();
		else
			val = val.get(1);

		EDynArray data_val = new EDynArray();
		int valid_ct = tst.dcount(1);

		// Keeps only the user's statuses that are missing from the general list.
		for (int i = 1; i <= valid_ct; i++)
		{
			int ppos = Tools.locate(tst.toString(1, i), val, 1, 0);

			if (ppos < 1)
				data_val.set(1, -1, tst.toString(1, i));
		}

		// When the user's record tests true, choices are those extra statuses followed by the
		// general ones; for example, user HOLD and OPEN with general OPEN and DONE gives HOLD,
		// OPEN, DONE. Otherwise only the general list is offered.
		if (tst.toBoolean())
		{
			data_val.setValue(data_val.toString() + "\u00fd" + val.toString());
			status_input.setValidation(new DataValidation(data_val, data_val));
		}
		else
			status_input.setValidation(new DataValidation(val, val));
	}

	/**
	 * Users accepted from the next-action prompt; fileIt adds any that are not yet on the forward
	 * list.
	 */
	protected EDynArray new_follow_bys = new EDynArray();


	/**
	 * Input for the users the append is sent to.
	 */
	public class ToUserInput extends InputField
	{
		/**
		 * Forward list of the log, loaded lazily as the default pick list for the multi-select.
		 */
		private EDynArray all_users;

		public ToUserInput()
		{
			super("IN.TO.ID1", new Validation("S:VERF.USER.ID,*JOBQ*,NOTE", "MCU"),-1, false, "Multiple To Users","");
		}

		@Override
		public int canReleaseFocus(EComponent new_target, boolean help, boolean window_close)
		{
			// Returns 0 without validating when the window is closing, so a blank To does not hold
			// the window open.
			if (window_close)
				return 0;

			return super.canReleaseFocus(new_target, help, window_close);
		}

		/**
		 * Do the validation implementation.
		 * An empty value brings up the multi-select list.
		 * @param help If <b>true</b>, we are doing help.
		 * @param validation_mode The validation mode
		 * @param new_disp The new display value.
		 */
		@Override
		protected int doValidationImpl(boolean help, int validation_mode,
			String new_disp)
		{
			String text = new_disp.toUpperCase();

			// Help requests and non-empty text use normal validation. A blank value opens the
			// multi-select instead and returns 1 while still nothing is chosen, otherwise 0.
			if (help || !text.equals(""))
				return super.doValidationImpl(help, validation_mode, new_disp);

			all_users = tracking_log.getField(8);
			// Bring up multi-select list
			doMultiSelect();

			// If nothing was selected, we force the user to select something
			return internalGetID().equals("") ? 1 : 0;
		}

		/**
		 * Do a multi-select from the tracker's user list.
		 */
		@Override
		protected void doMultiSelect()
		{
			if ((all_users == null || all_users.toString().equals("")) &&
			     internalGetID().equals(""))
				all_users = tracking_log.getField(8);

			EDynArray data = new EDynArray();
			EDynArray values = internalGetValue();
			int ct = values.dcount(1);

			// Copies the current selection into rows: row i holds value i of attribute 1 and
			// attribute 2 as subvalues 1 and 2.
			for (int i = 1; i <= ct; i++)
			{
				data.set(i, 1, 1, values.get(1, i));
				data.set(i, 1, 2, values.get(2, i));
			}

			// Bring up a list of all users
			if (data.toString().equals("") && all_users != null)
				data = all_users.raise(1);

			EDynArray list_data = data.lower(1);
			CallTrackingUserList list = new CallTrackingUserList(list_data, tracking_log.getID(), "Multiple Append User List");
			String ret_val = "";
			ret_val = list.showDialog(CallTrackingAppend.this);

			// After OK, each row with a non-empty first part is used as both ID and display value.
			if (ret_val.equals("OK") && !list_data.toString().equals(""))
			{
				values = new EDynArray();
				ct = list_data.dcount(1);

				for (int i = 1; i <= ct; i++)
				{
					if (!list_data.get(1, i, 1).equals(""))
					{
						values.set(1, i, list_data.get(1, i, 1));
						values.set(2, i, list_data.get(1, i, 1));
					}
				}

				// Update the multi user list
				selectionMade(values.toString(1), values.toString(2));
				// Moves focus on once a selection has been applied.
				transferFocus();
			}
		}
	}


	private boolean dev_flag;
	private static final Logger LOGGER = Logger.getLogger(CallTrackingAppend.class);
	/**
	 * Return values reported through getReturnValue.
	 */
	public static String OK_OPTION = "Ok";
	public static String CANCEL_OPTION = "Cancel";
	public static String UPDATE_OPTION = "Update";
}
